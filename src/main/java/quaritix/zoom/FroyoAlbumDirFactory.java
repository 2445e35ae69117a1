package quaritix.zoom;

import android.os.Environment;

import java.io.File;

/**
 * Álbum dentro de la carpeta pública de imágenes (Pictures/&lt;álbum&gt;).
 */
public class FroyoAlbumDirFactory extends BaseAlbumDirFactory {

    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
    }
}
