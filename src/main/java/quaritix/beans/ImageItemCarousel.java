package quaritix.beans;

import android.graphics.Bitmap;

/**
 * Una imagen de la galería del carrusel: la imagen, su título ("código/pres - descripción") y el
 * fichero completo ("" si es la imagen por defecto).
 */
public class ImageItemCarousel {

    private final Bitmap image;
    private final String title;
    private final String fichero;

    public ImageItemCarousel(Bitmap image, String title, String fichero) {
        this.image = image;
        this.title = title;
        this.fichero = fichero;
    }

    public Bitmap getImage() { return image; }

    public String getTitle() { return title; }

    public String getFichero() { return fichero; }
}
