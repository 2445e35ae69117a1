package quaritix.app;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Answers the app's blocking dialogs (a nested Looper.loop() that a button's Handler ends by
 * throwing). On a device the throw leaves loop(); Robolectric's paused main looper instead parks
 * itself as crashed. Marking it crashed beforehand makes the throw leave loop() as on a device;
 * the state is put back once the dialog has returned.
 */
final class Responde {
    private static Object estadoAntes;

    private Responde() {}

    /** Before the tap that opens the dialog: the nested loop will tap this button of the latest dialog. */
    static void conBoton(int boton) {
        con(d -> d.findViewById(boton).performClick());
    }

    /** Before the tap that opens the dialog: the nested loop will do this on the latest dialog (ending with a tap). */
    static void con(java.util.function.Consumer<android.app.Dialog> accion) {
        new Handler(Looper.getMainLooper()).post(() -> {
            accion.accept(ShadowDialog.getLatestDialog());
            ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
            estadoAntes = estado("CRASHED");
        });
    }

    /**
     * For a dialog that blocks with no Handler to end it (its button only dismisses): the nested
     * loop taps the button and then leaves, as a device's loop would go on serving the screen.
     */
    static void conBotonYSale(int boton) {
        con(d -> d.findViewById(boton).performClick());
        new Handler(Looper.getMainLooper()).post(() -> {
            throw new RuntimeException("fin del diálogo");
        });
    }

    /** After the tap: the looper runs normally again. */
    static void fin() {
        if (estadoAntes != null) estado(estadoAntes);
        estadoAntes = null;
        ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object estado(Object nuevo) {
        try {
            Object sl = Shadow.extract(Looper.getMainLooper());
            Field fc = ShadowPausedLooper.class.getDeclaredField("looperControlService");
            fc.setAccessible(true);
            Object control = fc.get(sl);
            Field fe = control.getClass().getDeclaredField("state");
            fe.setAccessible(true);
            Object antes = fe.get(control);
            if (nuevo instanceof String) nuevo = Enum.valueOf((Class) fe.getType(), (String) nuevo);
            fe.set(control, nuevo);
            return antes;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
