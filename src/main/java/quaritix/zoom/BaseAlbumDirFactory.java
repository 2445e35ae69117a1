package quaritix.zoom;

import android.os.Environment;

import java.io.File;

/**
 * Álbum bajo la carpeta de la cámara del almacenamiento externo (dcim/&lt;álbum&gt;).
 */
public class BaseAlbumDirFactory extends AlbumStorageDirFactory {

    private static final String pcDirCamara = "/dcim/";

    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStorageDirectory() + pcDirCamara + albumName);
    }
}
