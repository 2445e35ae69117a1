package quaritix.zoom;

import java.io.File;

/**
 * Carpeta pública donde se guarda un álbum de fotos (clientes, artículos).
 */
public abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
