/*
 * Tests which parts of FrmStart are usable in each setup state. No saved emitter leaves only
 * Configuración. An emitter without a database leaves only Sincronización. A database with a
 * matching agent enables Ventas and Catálogo, and a version mismatch falls back to Sincronización.
 * The character of fcGenPlus checked here switches between the warehouse-only, collection and
 * reload modes. Other tests cover the menu route to FrmMenuAlmacen, the about links, the rating
 * dialog, and the exit confirmation, which must also cancel the work tagged LocationUpdate. Each
 * case sets up preferences or the database first and then builds a new FrmStart.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start screen in the states TESTPanta decides before a database exists. */
@RunWith(RobolectricTestRunner.class)
public class FrmStartTest {

    @Before
    public void permisos() {
        AlmacenPrueba.permisos();
    }

    @Test
    public void sinEmisor_soloConfiguracion() {
        // No preferences are written, so FrmStart finds no emitter.
        FrmStart a = Robolectric.buildActivity(FrmStart.class).setup().get();
        assertTrue(a.findViewById(R.id.Configuracion).isEnabled());
        assertFalse(a.findViewById(R.id.Sincronizacion).isEnabled());
        assertFalse(a.findViewById(R.id.Catalogo).isEnabled());
        assertFalse(a.findViewById(R.id.Ventas).isEnabled());
    }

    @Test
    public void emisorSinBaseDeDatos_soloSincronizacion() {
        // commit writes the preferences synchronously, so they are in place before FrmStart is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
                .putString("licencia", "ABC").putString("emisor", "05").putString("empresa", "001")
                .putString("delegacion", "00").commit();
        FrmStart a = Robolectric.buildActivity(FrmStart.class).setup().get();
        // The info line joins the license, the emitter and the app version 3.8.
        assertEquals("(ABC) Emisor 05  Ver(3.8)", ((TextView) a.findViewById(R.id.tvInf)).getText().toString());
        assertTrue(a.findViewById(R.id.Sincronizacion).isEnabled());
        assertFalse(a.findViewById(R.id.Catalogo).isEnabled());
        assertFalse(a.findViewById(R.id.Ventas).isEnabled());
    }

    @Test
    public void conBaseDeDatos_ventasYCatalogo() throws Exception {
        SQLiteDatabase db = BDPrueba.crea();
        // The company label combines the company code with fcGenNomFiscal.
        BDPrueba.general(db, "fiGenAge", 7, "fcGenNomFiscal", "Distribuciones Norte");
        BDPrueba.fila(db, "AGENTES", "fiAgeCod", 7, "fcAgeNom", "PEREZ", "fcAgeFAC", "1");
        db.close();
        FrmStart a = Robolectric.buildActivity(FrmStart.class).setup().get();
        assertEquals("(001)Distribuciones Norte", ((TextView) a.findViewById(R.id.tvIniEmp)).getText().toString());
        assertEquals("(7) PEREZ", ((TextView) a.findViewById(R.id.tvIniAge)).getText().toString());
        assertTrue(a.findViewById(R.id.Ventas).isEnabled());
        assertTrue(a.findViewById(R.id.Catalogo).isEnabled());
        assertTrue(a.findViewById(R.id.Sincronizacion).isEnabled());
    }

    @Test
    public void versionDistinta_soloSincronizacion() throws Exception {
        SQLiteDatabase db = BDPrueba.crea();
        // Version 3.7 differs from the app's 3.8, so only Sincronización stays enabled.
        BDPrueba.general(db, "fcVersion", "3.7");
        db.close();
        FrmStart a = Robolectric.buildActivity(FrmStart.class).setup().get();
        assertFalse(a.findViewById(R.id.Ventas).isEnabled());
        assertFalse(a.findViewById(R.id.Catalogo).isEnabled());
        assertTrue(a.findViewById(R.id.Sincronizacion).isEnabled());
    }

    @Test
    public void modosDeGeneral() throws Exception {
        SQLiteDatabase db = BDPrueba.crea();
        // With the tenth character set to 1, Ventas is off and btnInvcen is shown.
        BDPrueba.general(db, "fcGenPlus", "0000000001000000000000000000000000000000");
        db.close();
        FrmStart a = Robolectric.buildActivity(FrmStart.class).setup().get();
        assertFalse(a.findViewById(R.id.Ventas).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnInvcen).getVisibility());

        db = BDPrueba.crea();
        // With 3 in the same place, Ventas stays on and the collection-only label is shown.
        BDPrueba.general(db, "fcGenPlus", "0000000003000000000000000000000000000000");
        db.close();
        a = Robolectric.buildActivity(FrmStart.class).setup().get();
        assertTrue(a.findViewById(R.id.Ventas).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvSolocobro).getVisibility());
    }

    @Test
    public void soloRecargas_almacenSinVentas() throws Exception {
        SQLiteDatabase db = BDPrueba.crea();
        // With 2 in the same place, Ventas is off, btnReccen is shown, LinNoTRZRec is saved as
        // true and menu item 0 reaches FrmMenuAlmacen.
        BDPrueba.general(db, "fcGenPlus", "0000000002000000000000000000000000000000");
        db.close();
        FrmStart a = Robolectric.buildActivity(FrmStart.class).setup().get();
        assertFalse(a.findViewById(R.id.Ventas).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnReccen).getVisibility());
        assertTrue(a.getSharedPreferences("parametros", Context.MODE_PRIVATE).getBoolean("LinNoTRZRec", false));
        shadowOf(a).clickMenuItem(0);
        assertEquals(FrmMenuAlmacen.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void almacenCamion_soloConAgenteQueFactura() throws Exception {
        // Both values are run in one test: with fcAgeFAC 0, menu item 0 starts nothing; with 1, it
        // starts FrmMenuAlmacen.
        for (String fac : new String[] {"0", "1"}) {
            SQLiteDatabase db = BDPrueba.crea();
            BDPrueba.general(db, "fiGenAge", 7);
            BDPrueba.fila(db, "AGENTES", "fiAgeCod", 7, "fcAgeNom", "PEREZ", "fcAgeFAC", fac);
            db.close();
            FrmStart a = Robolectric.buildActivity(FrmStart.class).setup().get();
            shadowOf(a).clickMenuItem(0);
            Intent i = shadowOf(a).getNextStartedActivity();
            if (fac.equals("0")) assertNull(i);
            else assertEquals(FrmMenuAlmacen.class.getName(), i.getComponent().getClassName());
        }
    }

    @Test
    public void acercaDeVersionesYValoracion() {
        FrmStart a = Robolectric.buildActivity(FrmStart.class).setup().get();
        // Menu item 1 opens the store page for the app.
        shadowOf(a).clickMenuItem(1);
        assertEquals("https://play.google.com/store/apps/details?id=terandroid.app", shadowOf(a).getNextStartedActivity().getDataString());
        // A long press on the logo opens the versions page.
        a.findViewById(R.id.btnlogo).performLongClick();
        assertEquals("https://www.appvendor.example/versiones/", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.button8).performClick();
        // Accepting the rating dialog opens a search, and saves dontshowagain so the dialog is not
        // offered again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btAceptar).performClick();
        assertEquals("https://www.google.com/search?q=teradroid", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(a.getSharedPreferences("apprater", Context.MODE_PRIVATE).getBoolean("dontshowagain", false));
    }

    /** A location job waiting under the tag FrmStart cancels. */
    public static class Localiza extends Worker {
        /**
         * The worker does nothing; only its tag matters, so that there is queued work to cancel.
         */
        public Localiza(Context c, WorkerParameters p) { super(c, p); }
        @Override public Result doWork() { return Result.success(); }
    }

    @Test(timeout = 60000)
    public void salir_noSeQuedaSiVaAlInicioYCancelaLocalizacion() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AlmacenPrueba.proveedores();
        // The one-hour delay keeps the job waiting, and getResult().get() blocks until the enqueue
        // has finished.
        WorkManager.getInstance(ctx).enqueue(new OneTimeWorkRequest.Builder(Localiza.class)
                .setInitialDelay(1, TimeUnit.HOURS).addTag("LocationUpdate").build()).getResult().get();
        FrmStart a = Robolectric.buildActivity(FrmStart.class).setup().get();
        // The answer is set before the click that opens the confirmation: No leaves the screen
        // open and starts nothing.
        Dialogos.pulsa(R.id.btNo);
        a.findViewById(R.id.Salir).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        Dialogos.pulsa(R.id.btSi);
        a.findViewById(R.id.Salir).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        // Yes sends the user to the home screen and finishes FrmStart.
        assertTrue(i.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(a.isFinishing());
        WorkInfo.State estado = null;
        // Cancellation is applied asynchronously, so the state is polled up to 100 times at 50 ms,
        // about 5 seconds in all.
        for (int n = 0; n < 100 && estado != WorkInfo.State.CANCELLED; n++) {
            Thread.sleep(50);
            estado = WorkManager.getInstance(ctx).getWorkInfosByTag("LocationUpdate").get().get(0).getState();
        }
        assertEquals(WorkInfo.State.CANCELLED, estado);
    }
}
