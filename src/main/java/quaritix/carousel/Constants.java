package quaritix.carousel;

/**
 * Constantes de presentación del carrusel.
 */
public class Constants {
    /** Tamaño (sp) del texto pequeño bajo cada imagen. */
    public static final float m_nTextSizeSmall = 12f;
}
