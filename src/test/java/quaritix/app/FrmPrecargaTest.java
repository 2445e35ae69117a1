package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quaritix.app.AlmacenPrueba.*;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Pre-load order from the warehouse menu, its line and its send to the office. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BucleAnidado.class)
public class FrmPrecargaTest {

    @Before
    public void datos() throws Exception {
        permisos();
        base("0").close();
    }

    /** Warehouse menu → Precarga. */
    static FrmVPPrecarga precarga() {
        FrmMenuAlmacen menu = menuAlmacen();
        ((ListView) menu.findViewById(R.id.listView1)).performItemClick(null, 1, 1);
        FrmVPPrecarga preca = Robolectric.buildActivity(FrmVPPrecarga.class, siguiente(menu)).setup().get();
        idle();
        return preca;
    }

    @Test(timeout = 120000)
    public void precargaDesdeElMenu_grabaLinea() {
        FrmVPPrecarga preca = precarga();
        ((EditText) preca.findViewById(R.id.etCodigArt)).setText(ART);
        preca.findViewById(R.id.btnOK).performClick();
        idle();
        android.app.Dialog linea = ShadowDialog.getLatestDialog();
        ((EditText) linea.findViewById(R.id.editText4)).setText("3");   // 3 boxes of 6
        linea.findViewById(R.id.btnaceptar).performClick();
        idle();
        assertEquals(18, numero("SELECT fdPreCan FROM PRECARGA WHERE fcPreArti = 'ART1'"), 0.001);
    }

    /** An article packed at two levels keeps both tares: reading the first envase must not replace the article. */
    @Test(timeout = 120000)
    public void articuloConDosEnvases_grabaAmbasTaras() {
        dosEnvases();
        FrmVPPrecarga preca = precarga();
        ((EditText) preca.findViewById(R.id.etCodigArt)).setText(ART);
        preca.findViewById(R.id.btnOK).performClick();
        idle();
        android.app.Dialog linea = ShadowDialog.getLatestDialog();
        ((EditText) linea.findViewById(R.id.editText4)).setText("1");
        linea.findViewById(R.id.btnaceptar).performClick();
        idle();
        assertEquals(0.5, numero("SELECT fdPreEnvAlmTar FROM PRECARGA WHERE fcPreArti = 'ART1'"), 0.001);
        assertEquals(0.25, numero("SELECT fdPreEnvBasTar FROM PRECARGA WHERE fcPreArti = 'ART1'"), 0.001);
    }

    /** A weighed article's unit count typed with a decimal on the phone keypad, then Enter: the line stays open. */
    @Test(timeout = 120000)
    public void articuloAPeso_unidadesConDecimal_noRompe() {
        aPeso();
        FrmVPPrecarga preca = precarga();
        ((EditText) preca.findViewById(R.id.etCodigArt)).setText(ART);
        preca.findViewById(R.id.btnOK).performClick();
        unidadesConDecimal();
    }

    /** A saved weighed line (net 9.5, tare 0.5) of an article packed in ENV1, tapped in the lines list and accepted as it stands: its tare stays. */
    @Test(timeout = 120000)
    public void lineaAPesoConTara_modificada_conservaTara() {
        aPeso();
        dosEnvases();
        inicio();   // creates PRECARGA
        android.database.sqlite.SQLiteDatabase db = abre();
        db.execSQL("UPDATE AGENTES SET fcAgeVar = substr(fcAgeVar, 1, 40) || '1' || substr(fcAgeVar, 42)");   // may modify lines
        BDPrueba.fila(db, "PRECARGA", "fiPre_Ind", 1, "fcPreArti", ART, "fcPreSiUnd", "1", "fdPreCan", 9.5, "fdPreTara", 0.5, "fcPreTipArt", "2");
        db.close();
        FrmVPPrecarga preca = precarga();
        ((ListView) preca.findViewById(R.id.lvlineasPed)).performItemClick(null, 0, 0);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnaceptar).performClick();
        idle();
        assertEquals(9.5, numero("SELECT fdPreCan FROM PRECARGA WHERE fcPreArti = 'ART1'"), 0.001);
        assertEquals(0.5, numero("SELECT fdPreTara FROM PRECARGA WHERE fcPreArti = 'ART1'"), 0.001);
    }

    /** Menu "Genera Automáticamente": way 1 (each stocked article at zero) is the default, the pattern way greyed without patterns; Genera fills PRECARGA. */
    @Test(timeout = 120000)
    public void generaAutomaticamente_articulosACero() throws Exception {
        FrmVPPrecarga preca = precarga();
        shadowOf(preca).clickMenuItem(1);
        android.app.Dialog genera = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) genera.findViewById(R.id.rb1)).isChecked());
        assertFalse(genera.findViewById(R.id.rb3).isEnabled());
        assertEquals(View.GONE, genera.findViewById(R.id.lyPatron).getVisibility());
        genera.findViewById(R.id.btnGenera).performClick();
        for (int i = 0; i < 100 && numero("SELECT COUNT(*) FROM PRECARGA") < 1; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(0, numero("SELECT fdPreCan FROM PRECARGA WHERE fcPreArti = 'ART1'"), 0.001);
    }

    /** Menu "Consulta Precarga", listed as PDF with an empty logo.jpg (a download cut short): the error is shown, no viewer opens the unfinished file. */
    @Test(timeout = 120000)
    public void consultaEnPdf_logoIlegible_avisaYNoLaAbre() throws Exception {
        raicesDeFileProvider();
        // "Imprimir en PDF", files on the external storage (FrmConfigurar's default)
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", 0).edit().putBoolean("impripdf", true).putBoolean("sdBD", true).commit();
        inicio();   // creates PRECARGA
        SQLiteDatabase db = abre();
        BDPrueba.fila(db, "PRECARGA", "fiPre_Ind", 1, "fcPreArti", ART, "fiPrePress", 0, "fdPreCan", 18.0, "fdPreCANCom", 3.0);
        db.close();
        new FileOutputStream(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MiBaseDeDatos/logo.jpg")).close();
        FrmVPPrecarga preca = precarga();
        ((androidx.viewpager.widget.ViewPager) preca.findViewById(R.id.pager)).setCurrentItem(0);   // back from the lines it opened on
        idle();
        LinkedBlockingQueue<Runnable> tareas = new LinkedBlockingQueue<>();
        FrmImpriPrecarga frm = consultaEnImpresora(preca, tareas);
        pdfConLogoIlegible(frm, tareas);
    }

    /** Menu "Consulta Precarga" printed with no precarga lines: the load's notice shows as the print error, and nothing is sent to print. */
    @Test(timeout = 120000)
    public void consultaSinLineas_avisaYNoImprime() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", 0).edit().putBoolean("impripdf", true).putBoolean("sdBD", true).commit();
        inicio();   // creates PRECARGA
        FrmVPPrecarga preca = precarga();
        LinkedBlockingQueue<Runnable> tareas = new LinkedBlockingQueue<>();
        FrmImpriPrecarga frm = consultaEnImpresora(preca, tareas);
        frm.findViewById(R.id.imgmail).performClick();
        Throwable fallo = Dialogos.enHilo(tareas.poll(10, TimeUnit.SECONDS));   // the load
        String[] aviso = new String[1];
        Dialogos.luego(() -> {
            TextView t = ShadowDialog.getLatestDialog().findViewById(R.id.tvMsj2);
            if (t != null) aviso[0] = t.getText().toString();
            if (aviso[0] != null) throw new RuntimeException("fin del dialogo");
        });
        idle();
        assertNull(fallo == null ? "" : String.valueOf(fallo.getCause()), fallo);
        assertEquals("Listado precarga", aviso[0]);
        assertTrue("tarea del PDF", tareas.isEmpty());
    }

    /** Menu "Consulta Precarga", listed on the printer: the printer screen, its tasks queued in tareas. */
    private FrmImpriPrecarga consultaEnImpresora(FrmVPPrecarga preca, LinkedBlockingQueue<Runnable> tareas) {
        shadowOf(preca).clickMenuItem(2);   // "Consulta Precarga"
        Activity acota = Robolectric.buildActivity(FrmAcotaPrecarga.class, siguiente(preca)).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        ((RadioButton) acota.findViewById(R.id.rbImpresora)).setChecked(true);
        luegoPulsa(R.id.btSi);   // "¿Confirma listado?"
        acota.findViewById(R.id.btnOK).performClick();
        return Robolectric.buildActivity(FrmImpriPrecarga.class, siguiente(acota)).setup().get();
    }
}
