/*
 * Tests the screens reached from a client's page and from the sales screen's menu, using the data
 * FrmCobrosRiesgoTest builds plus a CIF and a town added before each test. Each test builds its
 * screen from the intent the previous screen started, acts on it and then checks either the views
 * or the rows written to CLIENTES, AUDITORIA or WEBNOTAS. The printing test holds AsyncTask work
 * in a queue so it can run the printer search itself and then read the notice that follows.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Consent, client information, statistics, a notice and the online client account. */
@RunWith(RobolectricTestRunner.class)
public class FrmPaginaClienteTest {

    /**
     * Runs before every test. The UPDATE has no WHERE, so every CLIENTES row gets the CIF and the
     * town the information test checks.
     */
    @Before
    public void datos() throws Exception {
        new FrmCobrosRiesgoTest().datos();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(FrmCobrosRiesgoTest.abre().getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL("UPDATE CLIENTES SET fcCliCif = '12345678Z', fcCliPob = 'MADRID'");
        }
    }

    @Test(timeout = 60000)
    public void consentimientoDelClienteSeGuarda() {
        // btnDatos on the client page starts FrmProteccionDatos for that client.
        Intent i = FrmCobrosRiesgoTest.desdeLaPaginaDelCliente(R.id.btnDatos);
        assertEquals(FrmProteccionDatos.class.getName(), i.getComponent().getClassName());
        FrmProteccionDatos p = Robolectric.buildActivity(FrmProteccionDatos.class, i).setup().get();
        ((CheckBox) p.findViewById(R.id.checkBox)).setChecked(true);
        Dialogos.pulsaYSale(R.id.btSi);
        // OK saves with the consent box ticked, which is what the stored flags and the audit row
        // reflect.
        p.findViewById(R.id.btnOK).performClick();
        try (SQLiteDatabase db = FrmCobrosRiesgoTest.abre();
             Cursor c = db.rawQuery("SELECT fcCliVarSW FROM CLIENTES", null)) {
            assertTrue(c.moveToFirst());
            // Of the first 23 characters of fcCliVarSW, only the 20th is '1' once the consent is
            // saved.
            assertEquals("00000000000000000001000", c.getString(0).substring(0, 23));
        }
        try (SQLiteDatabase db = FrmCobrosRiesgoTest.abre();
             Cursor c = db.rawQuery("SELECT fiAudCodigo FROM AUDITORIA", null)) {
            assertTrue(c.moveToFirst());
            // Saving also writes an AUDITORIA row; the first one read must carry code 961.
            assertEquals(961, c.getInt(0));
        }
        assertTrue(p.isFinishing());
    }

    /** Printing the consent with no printer paired: the error notice's Aceptar closes it and the print step returns. */
    @Test(timeout = 60000)
    public void consentimientoSinImpresora_avisaYVuelve() throws Exception {
        Intent i = FrmCobrosRiesgoTest.desdeLaPaginaDelCliente(R.id.btnDatos);
        FrmProteccionDatos p = Robolectric.buildActivity(FrmProteccionDatos.class, i).setup().get();
        LinkedBlockingQueue<Runnable> tareas = new LinkedBlockingQueue<>();
        // AsyncTask work now goes into tareas instead of running, so the printer search runs only
        // when the test takes it from the queue.
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        Dialogos.pulsaYSale(R.id.btSi);   // "¿Desea imprimir documento?"
        // imgBt starts printing; with no printer paired, the search it queues finds none.
        p.findViewById(R.id.imgBt).performClick();
        // poll waits up to 10 seconds; if no task was queued, it returns null, run throws and the
        // test fails.
        tareas.poll(10, TimeUnit.SECONDS).run();   // the printer search
        String[] aviso = new String[1];
        // The runnable reads the notice's second text and presses its Aceptar; the one-element
        // array lets the lambda hand the text out.
        Dialogos.luego(() -> {
            aviso[0] = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsj2)).getText().toString();
            ShadowDialog.getLatestDialog().findViewById(R.id.btAceptar).performClick();
        });
        // Idling the main looper runs what the search posted back, so the notice shows and the
        // runnable acts on it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No encuentra dispositivo", aviso[0]);
        // Aceptar dismissed the notice, so the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test(timeout = 60000)
    public void fichaDelCliente() {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(FrmCobrosRiesgoTest.abre().getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // Hours are stored as four-digit HHMM strings: 0900 and 1400 give the morning pair
            // (09:00 - 14:00), and 1700 and 2030 give the afternoon pair (17:00 - 20:30).
            db.execSQL("UPDATE CLIENTES SET fcCliMAper = '0900', fcCliMCier = '1400', fcCliTAper = '1700', fcCliTCier = '2030'");
        }
        Intent i = FrmCobrosRiesgoTest.desdeLaPaginaDelCliente(R.id.btninfo);
        FrmInfoCli f = Robolectric.buildActivity(FrmInfoCli.class, i).setup().get();
        // Name, CIF and town are compared after trimming; the hours line must match exactly.
        assertEquals("BAR PEPE SL", ((TextView) f.findViewById(R.id.textView6)).getText().toString().trim());
        assertEquals("12345678Z", ((TextView) f.findViewById(R.id.textView12)).getText().toString().trim());
        assertEquals("MADRID", ((TextView) f.findViewById(R.id.textView19)).getText().toString().trim());
        assertEquals("(09:00 - 14:00) / (17:00 - 20:30)", ((TextView) f.findViewById(R.id.tvHora)).getText().toString());
    }

    @Test(timeout = 60000)
    public void consultaOnLineDelCliente() {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(FrmCobrosRiesgoTest.abre().getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // %-35s of an empty string gives 35 spaces and %-5s pads 8080 to five characters, so
            // fcGenVarios holds 40 characters with 8080 at positions 36 to 39, the port the URL
            // must show.
            db.execSQL("UPDATE GENERAL SET fcGenVarios = ?", new Object[]{String.format("%-35s%-5s", "", "8080")});
        }
        // commit writes the external address synchronously, before the menu is used.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("parametros", android.content.Context.MODE_PRIVATE)
                .edit().putString("externa", "127.0.0.1").commit();
        FrmVPVentas v = FrmCobrosRiesgoTest.ventasConCliente();
        // Menu item 9 of the sales screen starts FrmWebView.
        shadowOf(v).clickMenuItem(9);
        Intent i = shadowOf(v).getNextStartedActivity();
        assertEquals(FrmWebView.class.getName(), i.getComponent().getClassName());
        FrmWebView w = Robolectric.buildActivity(FrmWebView.class, i).setup().get();
        // The WebView shadow records the last URL loaded during setup: the host comes from the
        // parametros preference and the port from GENERAL.
        String url = shadowOf((android.webkit.WebView) w.findViewById(R.id.wvWeb)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:8080/TeraWeb/ConsulCliAndroid.aspx?Usu=PEREZ&Emp=001"));
        // CliCod and DirEnv are checked separately with contains because other parameters may sit
        // between them and the start.
        assertTrue(url, url.contains("&CliCod=4300000000&DirEnv=0&"));
    }

    @Test(timeout = 60000)
    public void avisoInterno() {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(FrmCobrosRiesgoTest.abre().getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            BDPrueba.fila(db, "USUWEB", "fiUsuw_Ind", 1, "fcUsuwCod", "OFICINA", "fcUsuwNom", "OFICINA CENTRAL");
        }
        FrmVPVentas v = FrmCobrosRiesgoTest.ventasConCliente();
        // Menu item 11 starts FrmNotas.
        shadowOf(v).clickMenuItem(11);
        Intent i = shadowOf(v).getNextStartedActivity();
        assertEquals(FrmNotas.class.getName(), i.getComponent().getClassName());
        FrmNotas n = Robolectric.buildActivity(FrmNotas.class, i).setup().get();
        ((android.widget.EditText) n.findViewById(R.id.etTextoAviso)).setText("Llamar al encargado");
        n.findViewById(R.id.btnaceptar).performClick();
        // an internal notice needs its date
        assertEquals("La fecha no es correcta.", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // btnfechahoy fills in today's date; with it, Aceptar saves the notice and closes the
        // screen.
        n.findViewById(R.id.btnfechahoy).performClick();
        n.findViewById(R.id.btnaceptar).performClick();
        try (SQLiteDatabase db = FrmCobrosRiesgoTest.abre();
             Cursor c = db.rawQuery("SELECT fcWNTexto, fcWNUsuario, fcWNAUsuario, fcWNAviso FROM WEBNOTAS", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Llamar al encargado", c.getString(0));
            // fcWNUsuario is the agent PEREZ; trim drops any padding around it.
            assertEquals("PEREZ", c.getString(1).trim());
            assertEquals("*", c.getString(2).trim());
            assertEquals("1", c.getString(3));
        }
        assertTrue(n.isFinishing());
    }

    /** A date typed only up to the month ("12/03/YYYY") is refused, not saved. */
    @Test(timeout = 60000)
    public void avisoConFechaIncompletaNoSeGraba() {
        FrmVPVentas v = FrmCobrosRiesgoTest.ventasConCliente();
        shadowOf(v).clickMenuItem(11);
        FrmNotas n = Robolectric.buildActivity(FrmNotas.class, shadowOf(v).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) n.findViewById(R.id.etTextoAviso)).setText("Llamar al encargado");
        ((android.widget.EditText) n.findViewById(R.id.etFecha)).setText("1203");
        // Only four digits were typed, which is not a full date, so Aceptar refuses and writes
        // nothing.
        n.findViewById(R.id.btnaceptar).performClick();
        try (SQLiteDatabase db = FrmCobrosRiesgoTest.abre(); Cursor c = db.rawQuery("SELECT * FROM WEBNOTAS", null)) {
            assertEquals(0, c.getCount());
        }
        assertEquals("La fecha no es correcta.", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test(timeout = 60000)
    public void estadisticasDelCliente() {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(FrmCobrosRiesgoTest.abre().getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // One article A1 and one ESTCLI line for the client (12 at 0.50 on ALB 7), so the
            // statistics list must hold exactly one row.
            BDPrueba.fila(db, "ARTICULOS", "fcArtCodigo", "A1", "fiArtPrese", 1, "fcArtDes", "AGUA 1L", "fcArtRes", "AGUA");
            BDPrueba.fila(db, "ESTCLI", "fiEstCli_Ind", 1, "fcEstCli", FrmCobrosRiesgoTest.CLI, "fcEstFecha", "20240301",
                    "fcEstArt", "A1", "fiEstPre", 1, "fcEstDocum", "ALB 7", "fdEstCan", 12.0, "fdEstPrec", 0.5, "fcEstDOS", "0");
        }
        // button3 on the client page starts FrmEstadisticas.
        Intent i = FrmCobrosRiesgoTest.desdeLaPaginaDelCliente(R.id.button3);
        FrmEstadisticas e = Robolectric.buildActivity(FrmEstadisticas.class, i).setup().get();
        android.widget.ListView lv = e.findViewById(R.id.listView1);
        assertEquals(1, lv.getAdapter().getCount());
    }
}
