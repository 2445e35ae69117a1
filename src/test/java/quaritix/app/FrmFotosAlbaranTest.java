/*
 * Robolectric tests that drive client photo capture, the fuel circulation note and the monthly
 * client sales screen through the app's own activities and SQLite database, then read the results
 * back from tables, files and started intents. The @Before step mounts the external storage and
 * reuses FrmCobrosRiesgoTest's setup, so every test starts from that fixture's client and agent.
 * For the note, gasoleos seeds its data, abre opens the screen from the sales menu and
 * abreConLinea opens a note and saves one line; each builds on the one before. The sales test runs
 * a local Oficina server and points the app at it before the screen starts.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.github.mikephil.charting.charts.CombinedChart;

import servidor.Oficina;

/** Client photos (gallery, e-mail), the fuel circulation note and the monthly sales with chart from the client page. */
@RunWith(RobolectricTestRunner.class)
public class FrmFotosAlbaranTest {
    /**
     * Exactly 21 characters, the length the note screen accepts; creDeOtraLongitud_noGrabaLinea
     * shows a shorter one refused.
     */
    static final String CRE = "ES0000000000000000042";

    @Before
    public void datos() throws Exception {
        // a device's storage: mounted, the public folders (Pictures) and the app's own inside it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Puts the public folders at the storage root, so DIRECTORY_PICTURES and every album()
        // folder resolve below it.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Reuses the other test's @Before, which builds the database and the client that
        // FrmCobrosRiesgoTest.abre and CLI refer to.
        new FrmCobrosRiesgoTest().datos();
    }

    /**
     * Opens the file behind FrmCobrosRiesgoTest.abre()'s database read-write, for seeding rows;
     * callers close it with try-with-resources.
     */
    static SQLiteDatabase rw() {
        return SQLiteDatabase.openDatabase(FrmCobrosRiesgoTest.abre().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Runs every pending main-looper task, so posted UI steps and dialog results settle before the
     * next assertion.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * The album folder named by a string resource, inside the public Pictures folder.
     */
    static File album(int nombre) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                RuntimeEnvironment.getApplication().getString(nombre));
    }

    /** Client page → photo button; motive 7 chosen, the camera app answers with a picture; OK. Then Ventas → "Fotos Cliente" → e-mail it. */
    @Test(timeout = 120000)
    public void fotoDelClienteConMotivo_galeriaYEmail() throws Exception {
        try (SQLiteDatabase db = rw()) {
            // Motive 7 seeded; the saved file name later carries it, padded to three digits, as
            // MOTI007.
            BDPrueba.fila(db, "MOTIVOS", "fiMotCod", 7, "fcMotNombre", "ESCAPARATE", "fcMotAuto", "N");
        }
        // a camera app on the device
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "camara.app";
        ri.activityInfo.name = "camara.app.Captura";
        // Registers an activity for ACTION_IMAGE_CAPTURE, so a query for that intent finds a
        // camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ri);

        Intent i = FrmCobrosRiesgoTest.desdeLaPaginaDelCliente(R.id.Button01);
        assertEquals(FrmCamara.class.getName(), i.getComponent().getClassName());
        FrmCamara c = Robolectric.buildActivity(FrmCamara.class, i).setup().get();
        ((Spinner) c.findViewById(R.id.spInci)).setSelection(1);
        // Spinner item 1 is the motive seeded above; idling lets the selection's listener run
        // before the capture button.
        idle();
        c.findViewById(R.id.btnIntend).performClick();
        ShadowActivity.IntentForResult foto = shadowOf(c).getNextStartedActivityForResult();
        assertNotNull(foto);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, foto.intent.getAction());
        // The photo's destination is a content address from the app's file provider, not a plain
        // file path.
        Uri destino = foto.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("quaritix.app.provider", destino.getAuthority());
        // the camera app writes the picture to the file behind that address
        File tomada = new File(Environment.getExternalStorageDirectory(), destino.getPath().substring("/external/".length()));
        // The provider path's "/external/" prefix maps onto the storage root, so stripping it
        // gives the file, which must already exist before the camera writes to it.
        assertTrue(tomada.getPath(), tomada.isFile());
        // Writes a real 40x30 JPEG, as a camera would, so the saved photo has content.
        try (OutputStream o = new java.io.FileOutputStream(tomada)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // Returns RESULT_OK to the screen, as the camera app would after taking the picture.
        shadowOf(c).receiveResult(foto.intent, Activity.RESULT_OK, null);
        idle();
        c.findViewById(R.id.btnOK).performClick();
        assertTrue(c.isFinishing());

        // Exactly one photo in the history album after OK.
        String[] hist = album(R.string.album_cli_hist).list();
        assertEquals(1, hist.length);
        String nombre = hist[0];
        // The name starts NEWCLI, the client code, "000" and the BDPrueba EMP, DEL and LIC values
        // in that order.
        assertTrue(nombre, nombre.startsWith("NEWCLI" + FrmCobrosRiesgoTest.CLI + "000" + BDPrueba.EMP + BDPrueba.DEL + BDPrueba.LIC));
        assertTrue(nombre, nombre.contains("_MOTI007_AG_007_EM_" + BDPrueba.EMI + "_"));
        // the copy the office collects
        assertTrue(new File(album(R.string.album_cli), nombre).length() > 0);

        FrmVPVentas v = FrmCobrosRiesgoTest.ventasConCliente();
        // Menu item 7 is "Fotos Cliente", which must open the client's gallery.
        shadowOf(v).clickMenuItem(7);
        Intent g = shadowOf(v).getNextStartedActivity();
        assertEquals(FrmGaleriaCli.class.getName(), g.getComponent().getClassName());
        FrmGaleriaCli gal = Robolectric.buildActivity(FrmGaleriaCli.class, g).setup().get();
        gal.findViewById(R.id.btnEmail).performClick();
        FrmEnvioEmail e = Robolectric.buildActivity(FrmEnvioEmail.class, shadowOf(gal).getNextStartedActivity()).setup().get();
        ((EditText) e.findViewById(R.id.etreceptor)).setText("bar@pepe.es");
        e.findViewById(R.id.btAceptar).performClick();
        Intent elige = shadowOf(e).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, elige.getAction());
        Intent mail = elige.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("bar@pepe.es", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri adjunto = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment goes through the same file provider and names the photo just saved.
        assertTrue(adjunto.toString(), adjunto.toString().startsWith("content://quaritix.app.provider/") && adjunto.toString().endsWith(nombre));
    }

    /** The truck, the fuel flag, the CRE and the counter A the circulation note needs; one fuel article. */
    static void gasoleos() {
        try (SQLiteDatabase db = rw()) {
            // "%0100d" of 0 gives 100 zeros; char 17 set to '1' is the fuels flag that adds the
            // note to the sales menu.
            StringBuilder fun = new StringBuilder(String.format("%0100d", 0));
            fun.setCharAt(17, '1');
            // The new fcGenVar2 is 7 blanks then the CRE padded to 23, 30 characters that replace
            // chars 1 to 30, while substr(…, 31) keeps the rest; fiGenVeh 3 matches the VEHICU row
            // below.
            db.execSQL("UPDATE GENERAL SET fcGenFun = ?, fiGenVeh = 3, fcGenVar2 = ? || substr(fcGenVar2, 31)",
                    new Object[]{fun.toString(), String.format("%-7s%-23s", "", CRE)});
            BDPrueba.fila(db, "VEHICU", "fiVehCod", 3, "fcVehMode", "CISTERNA", "fcVehMat", "1234BCD", "fiVehCondu", 7);
            // Counter A at 41: the note opened takes 42, which ends its code 050000042 and is left
            // in the counter after closing.
            BDPrueba.fila(db, "SERIESPLUS", "fiSerP_Ind", 1, "fcSePrie", "A", "fdSerPConta", 41.0);
            // The fuel article 101 that abreConLinea types.
            BDPrueba.fila(db, "ARTICULOS", "fcArtCodigo", "101", "fiArtPrese", 0, "fcArtDes", "GASOLEO B", "fcArtRes", "GASOLEO");
        }
    }

    /** Ventas → "Albaran Circulacion": the screen, no note opened yet. */
    static FrmAlbaranCircu abre() {
        gasoleos();
        FrmVPVentas v = FrmCobrosRiesgoTest.ventasConCliente();
        // offered only with the fuels flag of GENERAL
        assertEquals("Albaran Circulacion", shadowOf(v).getOptionsMenu().findItem(15).getTitle().toString());
        shadowOf(v).clickMenuItem(15);
        Intent i = shadowOf(v).getNextStartedActivity();
        assertEquals(FrmAlbaranCircu.class.getName(), i.getComponent().getClassName());
        FrmAlbaranCircu a = Robolectric.buildActivity(FrmAlbaranCircu.class, i).setup().get();
        assertFalse(a.isFinishing());
        return a;
    }

    /** The same, opened, one line typed; returns the screen. */
    static FrmAlbaranCircu abreConLinea(String cre) {
        FrmAlbaranCircu a = abre();
        // Opening asks for confirmation through an activity for result; answering RESULT_OK opens
        // the note.
        a.findViewById(R.id.btnapertura).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        EditText art = a.findViewById(R.id.etarticulo);
        art.requestFocus();
        art.setText("101");
        // Enter on the article field looks up 101, which fills the GASOLEO B description saved
        // with the line.
        art.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ((EditText) a.findViewById(R.id.etcargado)).setText("5000");
        ((EditText) a.findViewById(R.id.etcre)).setText(cre);
        // OK saves the line, unless the CRE check refuses it.
        a.findViewById(R.id.btnOK).performClick();
        return a;
    }

    @Test(timeout = 120000)
    public void albaranDeCirculacion_seAbreLineaYCierra() {
        FrmAlbaranCircu a = abreConLinea(CRE);
        try (SQLiteDatabase db = FrmCobrosRiesgoTest.abre();
             Cursor c = db.rawQuery("SELECT fcAblCodigo, fcAblArt, fcAblDesc, fdAblCarga, fcAblCRE, fcAblCheck FROM ALBCIRLIN", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("050000042", c.getString(0));
            assertEquals("101", c.getString(1));
            assertEquals("GASOLEO B", c.getString(2));
            assertEquals(5000.0, c.getDouble(3), 0.001);
            assertEquals(CRE, c.getString(4));
            // A new line is saved with fcAblCheck "0".
            assertEquals("0", c.getString(5));
        }
        // Menu item 1 starts the query of the note's lines for result; it must list the one line
        // saved.
        shadowOf(a).clickMenuItem(1);
        Intent l = shadowOf(a).getNextStartedActivityForResult().intent;
        FrmConsAlbCir cons = Robolectric.buildActivity(FrmConsAlbCir.class, l).setup().get();
        assertEquals(1, ((ListView) cons.findViewById(R.id.lvlineasPed)).getAdapter().getCount());

        // Closing also waits for a confirmation result before it marks the note closed.
        a.findViewById(R.id.btncerrar).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        try (SQLiteDatabase db = FrmCobrosRiesgoTest.abre();
             Cursor c = db.rawQuery("SELECT fcAbcCod, fcAbcAbierta, fiAbcVehi, (SELECT fdSerPConta FROM SERIESPLUS WHERE fcSePrie = 'A') FROM ALBCIRCAB", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("050000042", c.getString(0));
            assertEquals("0", c.getString(1));
            assertEquals(3, c.getInt(2));
            // The counter has moved from 41 to 42.
            assertEquals(42, c.getInt(3));
        }
    }

    /** A CRE that isn't 21 characters is refused: no line. */
    @Test(timeout = 120000)
    public void creDeOtraLongitud_noGrabaLinea() {
        abreConLinea("ES123");
        // The exact message, trailing space included.
        assertEquals("Error CRE debe contener 21 digitos ",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        try (SQLiteDatabase db = FrmCobrosRiesgoTest.abre(); Cursor c = db.rawQuery("SELECT COUNT(*) FROM ALBCIRLIN", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
    }

    /** No note yet: "Historico Albaranes" says so and opens no empty list. */
    @Test(timeout = 120000)
    public void historicoSinAlbaranes_avisa() {
        FrmAlbaranCircu a = abre();
        // Clears the activities started so far, so the null check below sees only what menu item 0
        // started.
        shadowOf(a).clearNextStartedActivities();
        // Item 0, "Historico Albaranes", with no note saved yet.
        shadowOf(a).clickMenuItem(0);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals("No Existen Albaranes de circulacion",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Client page → "Info ventas" (distributor): monthly sales from the office web service, and their chart. */
    @Test(timeout = 120000)
    public void ventasMensualesConGrafico() throws Exception {
        Oficina oficina = new Oficina();
        // A local Oficina server answers the screen's web-service calls; finally stops it even
        // when an assertion fails.
        oficina.start(0, 0, new File("target/oficina-k5"), "u", "p", null);
        try {
            int anio = Calendar.getInstance().get(Calendar.YEAR);
            Map<String, String> venta = new HashMap<>();
            venta.put("cliente", FrmCobrosRiesgoTest.CLI); venta.put("de", "0");
            // This year's only sale: 250 in January.
            venta.put("fecha", anio + "-01-15"); venta.put("articulo", "A1"); venta.put("descripcion", "AGUA");
            venta.put("unidades", "10"); venta.put("importe", "250"); venta.put("regalo", "0");
            oficina.getAlmacen().ventas.add(venta);
            // last year: 30 in the current month, 240 in another
            int mes = Calendar.getInstance().get(Calendar.MONTH) + 1;
            // mes % 12 + 1 is the next month, wrapping December (12) to 1, so 240 never lands in
            // the current month.
            for (String[] v : new String[][] {{String.format("%d-%02d-10", anio - 1, mes), "30"}, {String.format("%d-%02d-10", anio - 1, mes % 12 + 1), "240"}}) {
                Map<String, String> antes = new HashMap<>(venta);
                antes.put("fecha", v[0]); antes.put("importe", v[1]);
                oficina.getAlmacen().ventas.add(antes);
            }
            RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
                    .putString("externa", "127.0.0.1").putString("puertoWS", "" + oficina.getPuertoWS()).commit();
            try (SQLiteDatabase db = rw()) {
                BDPrueba.fila(db, "EEGENERAL", "fiEENum", 1);
            }
            Intent i = FrmCobrosRiesgoTest.desdeLaPaginaDelCliente(R.id.btnInfoCli);
            assertEquals(FrmInfoVenCli.class.getName(), i.getComponent().getClassName());
            FrmInfoVenCli f = Robolectric.buildActivity(FrmInfoVenCli.class, i).setup().get();
            ListView lv = f.findViewById(R.id.listView1);
            // Polls up to 200 times 50 ms (10 s), idling each round, until the loaded data reaches
            // the list.
            for (int n = 0; n < 200 && lv.getAdapter() == null; n++) { idle(); Thread.sleep(50); }
            assertNotNull(lv.getAdapter());
            // Item 1 is January, so item mes is the current month.
            assertEquals("ENE", ((quaritix.beans.InfoCli) lv.getAdapter().getItem(1)).getcMES());
            assertEquals(30f, ((quaritix.beans.InfoCli) lv.getAdapter().getItem(mes)).getVentasAnt(), 0.01);
            // 270 is last year's total, 30 plus 240.
            assertEquals("270", ((EditText) f.findViewById(R.id.etVenAA)).getText().toString());
            // Tapping the sales layout builds the chart.
            f.findViewById(R.id.lyVentas).performClick();
            CombinedChart chart = f.findViewById(R.id.chart1);
            // January's 250 this year is the highest bar
            assertEquals(250f, chart.getData().getBarData().getYMax(), 0.01);
        } finally {
            oficina.stop();
        }
    }
}
