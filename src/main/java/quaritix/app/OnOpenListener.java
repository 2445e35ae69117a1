package quaritix.app;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Spinner;

/**
 * Avisa cuando se abre (onOpen) y se cierra (onClose) la lista desplegable de un Spinner. La lista
 * se abre al soltar el dedo sobre el Spinner; al cerrarse la ventana recupera el foco.
 */
public abstract class OnOpenListener {

    private boolean plAbierto = false;

    @SuppressLint("ClickableViewAccessibility")
    public OnOpenListener(final Spinner spinner) {
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && !plAbierto) {
                    plAbierto = true;
                    onOpen();
                }
                return false;
            }
        });
        spinner.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                if (hasFocus && plAbierto) {
                    plAbierto = false;
                    onClose();
                }
            }
        });
    }

    public abstract void onOpen();

    public abstract void onClose();
}
