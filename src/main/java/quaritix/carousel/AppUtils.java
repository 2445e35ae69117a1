package quaritix.carousel;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Utilidades de maquetación del carrusel.
 */
public class AppUtils {

    /**
     * Añade v a parent (un RelativeLayout) con ancho w y alto h (o -1 MATCH_PARENT / -2
     * WRAP_CONTENT), las reglas dadas ({verbo} o {verbo, id}) y, si no son -1, márgenes izquierdo
     * y superior en píxeles.
     */
    public static void AddView(RelativeLayout parent, View v, int w, int h, int[][] reglas, int izq, int sup) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        if (reglas != null) {
            for (int[] regla : reglas) {
                if (regla.length == 1) lp.addRule(regla[0]);
                else lp.addRule(regla[0], regla[1]);
            }
        }
        if (izq != -1) lp.leftMargin = izq;
        if (sup != -1) lp.topMargin = sup;
        parent.addView(v, lp);
    }

    /** El texto recortado a piMax caracteres, terminado en "..." si se recorta. */
    public static String ShortText(String texto, int piMax) {
        if (texto == null) return "";
        if (texto.length() <= piMax) return texto;
        return texto.substring(0, Math.max(0, piMax - 3)) + "...";
    }
}
