package quaritix.app;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Constructor;
import java.util.Collection;

import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Answers the app's blocking dialogs: they run a nested Looper.loop() that a button's Handler ends
 * by throwing, and the app's catch carries on. Robolectric's paused main looper keeps such an
 * exception as a crash and never returns; once it is marked crashed this puts it back to paused,
 * so Looper.loop() returns to the app's code as on a device (Robolectric 4.18 internals).
 */
final class Dialogos {
    private Dialogos() {}

    /** Runs r inside the next blocking dialog's loop (post it before the tap that opens it). */
    static void luego(Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> { reanuda(); r.run(); });
    }

    /**
     * Runs an AsyncTask's background part on a plain thread, which has no Looper as AsyncTask's
     * worker has none, and gives what escaped it (null when nothing did).
     */
    static Throwable enHilo(Runnable tarea) throws InterruptedException {
        Throwable[] fallo = new Throwable[1];
        Thread hilo = new Thread(tarea);
        hilo.setUncaughtExceptionHandler((t, e) -> fallo[0] = e);
        hilo.start();
        hilo.join();
        return fallo[0];
    }

    /**
     * After a load ran with enHilo (fallo: what escaped it): the text of the last notice shown, read
     * inside the notice's loop, which is then left. Nothing may have escaped the worker.
     */
    static String avisoSale(Throwable fallo) {
        String[] aviso = new String[1];
        luego(() -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                android.widget.TextView t = d.findViewById(R.id.tvMsj1);
                if (t != null) aviso[0] = t.getText().toString();
            }
            if (aviso[0] != null) throw new RuntimeException("fin del diálogo");
        });
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        org.junit.Assert.assertNull(fallo == null ? "" : String.valueOf(fallo.getCause()), fallo);
        return aviso[0];
    }

    /** Taps a button of the next blocking dialog. */
    static void pulsa(int boton) {
        luego(() -> ShadowDialog.getLatestDialog().findViewById(boton).performClick());
    }

    /**
     * Taps a button of the next blocking dialog whose button only dismisses it (no Handler ends
     * its loop), then leaves the loop, as a device's loop would go on serving the screen.
     */
    static void pulsaYSale(int boton) {
        luego(() -> {
            ShadowDialog.getLatestDialog().findViewById(boton).performClick();
            throw new RuntimeException("fin del diálogo");
        });
    }

    private static void reanuda() {
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
        try {
            Object servicio = campo(Shadow.extract(Looper.getMainLooper()), "looperControlService");
            Class<?> estado = Class.forName(servicio.getClass().getName() + "$State", true, servicio.getClass().getClassLoader());
            Object crashed = Enum.valueOf((Class) estado, "CRASHED"), paused = Enum.valueOf((Class) estado, "PAUSED");
            Constructor<?> vacio = Class.forName(servicio.getClass().getName() + "$EmptyCancelableFuture", true,
                    servicio.getClass().getClassLoader()).getDeclaredConstructor();
            vacio.setAccessible(true);
            Object lock = campo(servicio, "lock");
            Field state = servicio.getClass().getDeclaredField("state");
            state.setAccessible(true);
            Thread t = new Thread(() -> {
                try {
                    for (int i = 0; i < 400; i++) {
                        synchronized (lock) {
                            if (state.get(servicio) == crashed) {
                                state.set(servicio, paused);
                                ((Collection<Object>) campo(servicio, "controlQueue")).add(vacio.newInstance());
                                ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
                                return;
                            }
                        }
                        Thread.sleep(25);
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            t.setDaemon(true);
            t.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object campo(Object o, String nombre) throws Exception {
        Field f = o.getClass().getDeclaredField(nombre);
        f.setAccessible(true);
        return f.get(o);
    }
}
