package quaritix.app;

/**
 * Información del artículo abierta desde el carrusel del catálogo: la misma pantalla que
 * FrmInfoArt, con los mismos extras "ARTICULOS" / "Presentacion".
 */
public class FrmInfoArtCatalogo extends FrmInfoArt {
}
