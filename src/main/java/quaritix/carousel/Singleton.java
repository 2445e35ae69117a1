package quaritix.carousel;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Medidas de pantalla compartidas por el carrusel. Scale pasa una medida pensada para una
 * pantalla de 800 píxeles de ancho a la pantalla actual.
 */
public class Singleton {

    private static final float pdAnchoBase = 800f;
    private static Singleton m_instance;

    private int m_nScreenW = (int) pdAnchoBase;

    private Singleton() {
    }

    public static synchronized Singleton getInstance() {
        if (m_instance == null) m_instance = new Singleton();
        return m_instance;
    }

    public void InitGUIFrame(Activity actividad) {
        DisplayMetrics dm = actividad.getResources().getDisplayMetrics();
        int piAncho = Math.min(dm.widthPixels, dm.heightPixels);
        if (piAncho > 0) m_nScreenW = piAncho;
    }

    public int Scale(int x) {
        return Math.round(x * m_nScreenW / pdAnchoBase);
    }
}
