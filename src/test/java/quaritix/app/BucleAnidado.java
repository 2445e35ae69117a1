package quaritix.app;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The app's blocking dialogs run a nested Looper.loop() on the main thread that a button's Handler
 * ends by throwing. Robolectric's paused main looper keeps such an exception as a crash and never
 * returns; here the throw of an app Handler ends the nested loop instead, as on a device (the
 * loop's next read finds no queue and returns; the queue is back at the next message sent).
 * Use with @Config(shadows = BucleAnidado.class).
 */
@Implements(Handler.class)
public class BucleAnidado {
    @RealObject Handler real;
    private static long guardado;

    @Implementation
    protected void dispatchMessage(Message msg) {
        try {
            reflector(Real.class, real).dispatchMessage(msg);
        } catch (RuntimeException e) {
            Handler.Callback cb = reflector(Real.class, real).getCallback();
            if (cb == null || !cb.getClass().getName().startsWith("quaritix.") || !Looper.getMainLooper().isCurrentThread()) throw e;
            sal();
        }
    }

    @Implementation
    protected boolean enqueueMessage(MessageQueue queue, Message msg, long uptimeMillis) {
        if (guardado != 0) {
            reflector(Cola.class, Looper.getMainLooper().getQueue()).setPtr(guardado);
            guardado = 0;
        }
        return reflector(Real.class, real).enqueueMessage(queue, msg, uptimeMillis);
    }

    /** Ends the nested loop the main thread is in, after the message being handled. */
    static void sal() {
        Cola cola = reflector(Cola.class, Looper.getMainLooper().getQueue());
        if (guardado == 0) guardado = cola.getPtr();
        cola.setPtr(0);
    }

    @ForType(Handler.class)
    interface Real {
        @Direct void dispatchMessage(Message msg);
        @Direct boolean enqueueMessage(MessageQueue queue, Message msg, long uptimeMillis);
        @Accessor("mCallback") Handler.Callback getCallback();
    }

    @ForType(MessageQueue.class)
    interface Cola {
        @Accessor("mPtr") long getPtr();
        @Accessor("mPtr") void setPtr(long p);
    }
}
