/*
 * Exercises Configuración → Identificación: saving the identification fields, rejecting a licence
 * that is not three letters, and saving an option and then restoring the backup copy after the
 * prefs are wiped. siguiente and opcion walk the screen chain. They read the intent each screen
 * recorded and build the next screen from it, because Robolectric does not launch activities
 * itself. Saved values are checked in the "parametros" prefs, in files under MiBaseDeDatos, and on
 * the start screen once results are passed back.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Configuración → Identificación (FrmVPConfigurar: FrmConfigurar, FrmConfigurar2). */
@RunWith(RobolectricTestRunner.class)
public class FrmConfigurarTest {

    /**
     * Runs before each test so no screen stops to ask for permissions.
     */
    @Before
    public void permisos() {
        AlmacenPrueba.permisos();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE);
    }

    /** The screen the last one started (it must be cls), built as Android builds it. */
    static <T extends Activity> T siguiente(Activity desde, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // screen started.
        Intent i = shadowOf(desde).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, i).setup().get();
        // Idling lets posted work, such as building pager pages, run before the test touches
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Taps the enabled option pos of Configuración. */
    static void opcion(FrmMenuConfig m, int pos) {
        ListView l = m.findViewById(R.id.listView1);
        // A disabled row would make the click a silent no-op, so the test fails here instead.
        assertTrue(l.getAdapter().isEnabled(pos));
        shadowOf(l).performItemClick(pos);
    }

    private static void escribe(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /**
     * Kept so tests can pass results back through Configuración after Identificación closes.
     */
    private FrmMenuConfig menu;

    private FrmVPConfigurar identificacion(FrmStart inicio) {
        inicio.findViewById(R.id.Configuracion).performClick();
        menu = siguiente(inicio, FrmMenuConfig.class);
        // Option 0 opens Identificación.
        opcion(menu, 0);
        return siguiente(menu, FrmVPConfigurar.class);
    }

    private static File carpeta() {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MiBaseDeDatos");
    }

    private static String lee(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void identificacion_grabaParametrosYVuelveAlInicio() throws Exception {
        FrmStart inicio = Robolectric.buildActivity(FrmStart.class).setup().get();
        FrmVPConfigurar id = identificacion(inicio);
        escribe(id, R.id.etlicencia, "ABC");
        escribe(id, R.id.etemisor, "5");
        escribe(id, R.id.etempresa, "1");
        escribe(id, R.id.etdelegacion, "0");
        escribe(id, R.id.ethttp, "127.0.0.1");
        escribe(id, R.id.etExterna, "127.0.0.1");
        escribe(id, R.id.etpuerto, "2121");
        escribe(id, R.id.etpuertoext, "2122");
        escribe(id, R.id.etPuertoWS, "8081");
        escribe(id, R.id.etusername, "u");
        escribe(id, R.id.etpass, "p");
        id.findViewById(R.id.btnsignin).performClick();

        assertTrue(id.isFinishing());
        SharedPreferences p = prefs();
        assertEquals("ABC", p.getString("licencia", ""));
        // Numeric fields are zero-padded when saved: emisor 5 → 05, empresa 1 → 001, delegacion 0
        // → 00.
        assertEquals("05", p.getString("emisor", ""));
        assertEquals("001", p.getString("empresa", ""));
        assertEquals("00", p.getString("delegacion", ""));
        assertEquals("127.0.0.1", p.getString("conexion", ""));
        assertEquals("127.0.0.1", p.getString("externa", ""));
        assertEquals("2121", p.getString("puerto", ""));
        assertEquals("2122", p.getString("puertoext", ""));
        assertEquals("8081", p.getString("puertoWS", ""));
        assertEquals("u", p.getString("usuario", ""));
        assertEquals("p", p.getString("contraseña", ""));
        // usbemi.txt holds the emisor unpadded, followed by a newline.
        assertEquals("5\n", lee(new File(carpeta(), "usbemi.txt")));
        // Saving also writes a copy of the prefs XML under CopiasParam.
        assertTrue(lee(new File(carpeta(), "CopiasParam/parametros")).contains("<string name=\"licencia\">ABC</string>"));

        // Back through Configuración (which closes after an identification) to the start screen.
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, 0, null);
        assertTrue(menu.isFinishing());
        // The start screen updates its header and buttons only once the menu's result 1 reaches
        // it.
        shadowOf(inicio).receiveResult(new Intent(inicio, FrmMenuConfig.class), 1, null);
        // The header shows the licence and the padded emisor; Sincronización becomes enabled while
        // Ventas stays off.
        assertEquals("(ABC) Emisor 05  Ver(3.8)", ((TextView) inicio.findViewById(R.id.tvInf)).getText().toString());
        assertTrue(inicio.findViewById(R.id.Sincronizacion).isEnabled());
        assertFalse(inicio.findViewById(R.id.Ventas).isEnabled());
    }

    @Test
    public void licenciaQueNoTieneTresLetras_noGraba() {
        FrmVPConfigurar id = identificacion(Robolectric.buildActivity(FrmStart.class).setup().get());
        escribe(id, R.id.etlicencia, "AB");
        escribe(id, R.id.etemisor, "5");
        escribe(id, R.id.etusername, "u");
        escribe(id, R.id.etpass, "p");
        id.findViewById(R.id.btnsignin).performClick();
        // Rejection keeps the screen open, moves focus to the licence field and saves nothing.
        assertFalse(id.isFinishing());
        assertTrue(id.findViewById(R.id.etlicencia).hasFocus());
        assertEquals("", prefs().getString("licencia", ""));
    }

    @Test
    public void opcionesYRestauracionDeParametrosGuardados() throws Exception {
        BDPrueba.identifica();
        FrmVPConfigurar id = identificacion(Robolectric.buildActivity(FrmStart.class).setup().get());
        ((ViewPager) id.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        id.findViewById(R.id.chkReciFich).performClick();
        // btnok saves the option and rewrites the backup copy.
        id.findViewById(R.id.btnok).performClick();
        assertTrue(id.isFinishing());
        assertTrue(prefs().getBoolean("ReciFich", false));
        File copia = new File(carpeta(), "CopiasParam/parametros");
        String guardado = lee(copia);
        assertTrue(guardado.contains("<boolean name=\"ReciFich\" value=\"true\" />"));

        // The terminal loses its settings; Identificación offers the saved copy and puts it back.
        prefs().edit().clear().commit();
        id = identificacion(Robolectric.buildActivity(FrmStart.class).setup().get());
        assertEquals(View.VISIBLE, id.findViewById(R.id.btnparam).getVisibility());
        id.findViewById(R.id.btnparam).performClick();
        // Restoring ends with result 25, writes the saved XML back as the prefs file byte for
        // byte, and deletes the copy.
        assertEquals(25, shadowOf(id).getResultCode());
        assertTrue(id.isFinishing());
        assertEquals(guardado, lee(new File(id.getApplicationInfo().dataDir, "shared_prefs/parametros.xml")));
        assertFalse(copia.exists());
        // Configuración hands the 25 on (the start screen then restarts the app to read it).
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, 25, null);
        assertEquals(25, shadowOf(menu).getResultCode());
    }
}
