/*
 * Starts the app's first screen against local office servers and reports what it shows. An Oficina
 * instance is started, and its FTP and web-service ports go into the "parametros" settings with
 * loopback addresses and the identification values read from system properties. FrmStart is then
 * built. muestra prints the visible texts and buttons of its view tree, and the window is laid out
 * at 720 × 1280 and drawn to target/inicio.png. The server is stopped in finally, whether or not a
 * step fails.
 */
package quaritix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import servidor.Oficina;

/**
 * The program's start under its host here (README: mvn test -Dtest=Inicio). Starts the office
 * server stand-ins on loopback, points the identification settings at them (values from -D
 * properties: licencia, emisor, empresa, delegacion), grants the permissions as a user would,
 * opens FrmStart, prints what the start screen shows and saves target/inicio.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Inicio {

    @Test
    public void inicio() throws Exception {
        Oficina oficina = new Oficina();
        // The ports written to the settings are read back from the server with getPuertoFtp and
        // getPuertoWS, not taken from these arguments.
        oficina.start(0, 0, new File("target/oficina"), "u", "p", null);
        try {
            Application app = RuntimeEnvironment.getApplication();
            AlmacenPrueba.permisos();
            AlmacenPrueba.proveedores();
            // Each identification value is an empty string when its -D property is absent; the
            // same FTP port serves both the internal and the external connection.
            app.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
                    .putString("licencia", System.getProperty("licencia", ""))
                    .putString("emisor", System.getProperty("emisor", ""))
                    .putString("empresa", System.getProperty("empresa", ""))
                    .putString("delegacion", System.getProperty("delegacion", ""))
                    .putString("conexion", "127.0.0.1").putString("puerto", "" + oficina.getPuertoFtp())
                    .putString("externa", "127.0.0.1").putString("puertoext", "" + oficina.getPuertoFtp())
                    .putString("puertoWS", "" + oficina.getPuertoWS())
                    .putString("usuario", "u").putString("contraseña", "p").commit();

            FrmStart a = Robolectric.buildActivity(FrmStart.class).setup().get();
            View raiz = a.getWindow().getDecorView();
            System.out.println("== FrmStart (oficina: FTP 127.0.0.1:" + oficina.getPuertoFtp() + ", WS 127.0.0.1:" + oficina.getPuertoWS() + ")");
            muestra(a.findViewById(android.R.id.content));
            // 720 × 1280 pixels is the w360dp-h640dp screen at xhdpi, two pixels per dp; measure
            // and layout are forced so the tree has a size to draw.
            raiz.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            raiz.layout(0, 0, 720, 1280);
            Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            raiz.draw(new Canvas(b));
            // PNG is lossless, so the quality of 100 has no effect.
            try (FileOutputStream o = new FileOutputStream("target/inicio.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
            System.out.println("== captura: target/inicio.png");
        } finally {
            oficina.stop();
        }
    }

    private static void muestra(View v) {
        // An invisible view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        // Button is a subclass of TextView, so it is excluded here and reported by the button
        // branch instead.
        if (v instanceof TextView && !(v instanceof Button) && ((TextView) v).getText().length() > 0) {
            System.out.println("texto  " + id + ": " + ((TextView) v).getText());
        } else if (v.isClickable() || v instanceof Button) {
            System.out.println("boton  " + id + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "")
                    + (v.isEnabled() ? "  activo" : "  inactivo"));
        }
        // Walks the children depth-first, so the output follows the layout's nesting order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) muestra(((ViewGroup) v).getChildAt(i));
        }
    }
}
