package quaritix.ficha;

/**
 * Recibe los desplazamientos de una ObservableScrollView.
 */
public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
