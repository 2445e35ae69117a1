package quaritix.app;

import android.widget.Spinner;

/**
 * El mismo aviso de apertura/cierre de Spinner que OnOpenListener (nombre usado en FrmFichaGRE).
 */
public abstract class OnOpenListenerSpin extends OnOpenListener {

    public OnOpenListenerSpin(Spinner spinner) {
        super(spinner);
    }
}
