package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static quaritix.app.AlmacenPrueba.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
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

/** The pre-load and adjustment listings printed on a bonded printer (agent printer type 1); a reload's finish opens its preparation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BucleAnidado.class)
public class FrmAlmacenImpresoTest {
    private final ByteArrayOutputStream impreso = new ByteArrayOutputStream();
    private final LinkedBlockingQueue<Runnable> tareas = new LinkedBlockingQueue<>();
    private SQLiteDatabase db;

    @Before
    public void datos() throws Exception {
        permisos();
        db = base("0");
        db.execSQL("UPDATE AGENTES SET fiAgeImpresora = 1, fiAgeLin = 40");
    }

    /** Confirms the acota screen's listing to the printer named so, opens the printer screen and runs its search/load task. */
    private void abreImpresion(Activity acota, Class<?> impri, String impresora) throws Exception {
        FrmImpriTest.impresora(impresora, impreso);
        confirmaImpresion(acota, impri);
        tareas.poll(10, TimeUnit.SECONDS).run();
    }

    /** Confirms the acota screen's listing to the printer: the printer screen it opens, whose tasks go to tareas. */
    private Activity confirmaImpresion(Activity acota, Class<?> impri) {
        return Robolectric.buildActivity(impri.asSubclass(Activity.class), pideImpresion(acota, impri)).setup().get();
    }

    /** Confirms the acota screen's listing to the printer: the start of the printer screen, whose tasks go to tareas. */
    private Intent pideImpresion(Activity acota, Class<?> impri) {
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        ((RadioButton) acota.findViewById(R.id.rbImpresora)).setChecked(true);
        luegoPulsa(R.id.btSi);   // "¿Confirma listado?"
        acota.findViewById(R.id.btnOK).performClick();
        Intent i = siguiente(acota);
        assertEquals(impri.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Prints on the known printer BT-200 and waits for its bytes to match. */
    private String imprime(Activity acota, Class<?> impri, String esperado) throws Exception {
        abreImpresion(acota, impri, "BT-200");
        idle();
        tareas.poll(10, TimeUnit.SECONDS).run();   // the print task
        String texto = "";
        for (int n = 0; n < 100 && !texto.matches(esperado); n++) {
            Thread.sleep(50);
            synchronized (impreso) { texto = new String(impreso.toByteArray(), StandardCharsets.ISO_8859_1); }
        }
        return texto;
    }

    /** The adjustment saved by the user: one box of ART1 out by breakage, adjustment 2. */
    private Activity acotaRegula() {
        BDPrueba.fila(db, "CONCEPTOSMOV", "fiCovConcepto", 5, "fcCovTexto", "ROTURA", "fcCovSigno", "S");
        BDPrueba.fila(db, "REGULIN", "fiRegu_Ind", 1, "fiReguNum", 2, "fiReguLin", 1, "fcReguArti", ART, "fdReguCan", 6.0,
                "fdReguCANCom", 1.0, "fiReguConcepto", 5, "fcReguSigno", "S", "fcReguFecha", "16/12/2026");
        db.close();
        inicio();
        // As FrmRegula's menu "Consulta Regularizaciones" starts it
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmAcotaRegula.class).putExtra("Regularizacion", 2);
        return Robolectric.buildActivity(FrmAcotaRegula.class, i).setup().get();
    }

    @Test(timeout = 120000)
    public void precargaImpresa() throws Exception {
        BDPrueba.fila(db, "PRECARGA", "fiPre_Ind", 1, "fcPreArti", ART, "fiPrePress", 0, "fdPreCan", 18.0, "fdPreCANCom", 3.0);
        db.close();
        inicio();
        Activity acota = Robolectric.buildActivity(FrmAcotaPrecarga.class).setup().get();
        String esperado = "(?s).*LISTADO PRECARGA  Agente\\(007\\).*DESCRIPCION +CANTIDAD.*AGUA 1L +18.00 .*";
        String texto = imprime(acota, FrmImpriPrecarga.class, esperado);
        assertTrue(texto, texto.matches(esperado));
    }

    @Test(timeout = 120000)
    public void regularizacionImpresa() throws Exception {
        String esperado = "(?s).*LISTADO REGULARIZACION.*Fecha :16/12/2026.*DESCRIPCION +CANTIDAD.*AGUA 1L +6.00 .*";
        String texto = imprime(acotaRegula(), FrmImpriRegula.class, esperado);
        assertTrue(texto, texto.matches(esperado));
    }

    /** Lot detail on and the line valued at tariff 1: the printed total is the line's value, its lot row adds nothing. */
    @Test(timeout = 120000)
    public void regularizacionConLotes_totalDeLaLinea() throws Exception {
        StringBuilder fun = new StringBuilder(String.format("%50s", "").replace(' ', '0'));
        fun.setCharAt(12, '1');   // traceability on (GENERAL.fcGenFun[12])
        db.execSQL("UPDATE GENERAL SET fcGenFun = ?", new Object[] {fun.toString()});
        db.execSQL("UPDATE ARTICULOS SET fcArtTrz = '1', fdArtTar1 = 1.5");
        Activity acota = acotaRegula();
        try (SQLiteDatabase b = abre()) {   // 8 units out, in boxes of 6, all of lot L-77
            b.execSQL("UPDATE REGULIN SET fdReguCan = 8");
            BDPrueba.fila(b, "REGULINTRZ", "fiTrzuCod", 2, "fiTrzuLin", 1, "fdTrzuCan", 8.0, "fcTrzuLote", "L-77");
        }
        ((android.widget.CheckBox) acota.findViewById(R.id.chkVal)).setChecked(true);   // Tarifa-1
        ((android.widget.Spinner) acota.findViewById(R.id.spagru)).setSelection(1);   // Comercial
        ((android.widget.CheckBox) acota.findViewById(R.id.chkTrz)).setChecked(true);
        String esperado = "(?s).*L-77.*TOTAL REGULARIZACION +\\S+.*";
        String texto = imprime(acota, FrmImpriRegula.class, esperado);
        assertTrue(texto, texto.matches("(?s).*TOTAL REGULARIZACION +12,00\\D.*"));
    }

    /** An empty logo.jpg (a download cut short) stops the adjustment's PDF: the error is shown and no viewer opens the unfinished file. */
    @Test(timeout = 120000)
    public void regularizacionEnPdf_logoIlegible_avisaYNoLaAbre() throws Exception {
        raicesDeFileProvider();
        // "Imprimir en PDF", files on the external storage (FrmConfigurar's default)
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", 0).edit().putBoolean("impripdf", true).putBoolean("sdBD", true).commit();
        Activity acota = acotaRegula();
        new java.io.FileOutputStream(new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MiBaseDeDatos/logo.jpg")).close();
        Activity frm = confirmaImpresion(acota, FrmImpriRegula.class);
        frm.findViewById(R.id.imgmail).performClick();
        tareas.poll(10, TimeUnit.SECONDS).run();   // the load
        idle();
        Throwable fallo = Dialogos.enHilo(tareas.poll(10, TimeUnit.SECONDS));   // the PDF
        idle();
        org.junit.Assert.assertNull(fallo == null ? "" : String.valueOf(fallo.getCause()), fallo);
        String aviso = String.valueOf(org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(aviso, aviso.contains("logo.jpg"));
        org.junit.Assert.assertNull(org.robolectric.Shadows.shadowOf(frm).getNextStartedActivity());
    }

    /** Stock in the truck's second store too (fcAlmDOS '1'): the printed stock listing adds it, as the on-screen one does. */
    @Test(timeout = 120000)
    public void existenciasDeLosDosAlmacenesImpresas() throws Exception {
        String codigo = quaritix.beans.MdShared.LPAD(ART, 15);   // codes as the office sends them (GestorAlmacen.leeAlmacen looks them up so)
        db.execSQL("UPDATE ARTICULOS SET fcArtCodigo = ?", new Object[] {codigo});
        db.execSQL("UPDATE ALMACEN SET fcAlmCod = ?", new Object[] {codigo});
        BDPrueba.fila(db, "ALMACEN", "fiAlm_Ind", 2, "fcAlmCod", codigo, "fiAlmPres", 0, "fcAlmDOS", "1", "fdAlmCan", 4.0, "fdAlmUni", 0);
        db.close();
        inicio();
        String esperado = "(?s).*LISTADO INVENTARIO.*AGUA 1L +24.00 .*";
        String texto = imprime(Robolectric.buildActivity(FrmInven.class).setup().get(), FrmImpriInven.class, esperado);
        assertTrue(texto, texto.matches(esperado));
    }

    /** An adjustment with no lines yet: the load, on the task's worker thread, says there is nothing to list, and nothing goes to print. */
    @Test(timeout = 120000)
    public void regularizacionSinLineas_avisa() throws Exception {
        db.close();
        inicio();
        Activity acota = Robolectric.buildActivity(FrmAcotaRegula.class,
                new Intent(RuntimeEnvironment.getApplication(), FrmAcotaRegula.class).putExtra("Regularizacion", 3)).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        FrmImpriTest.impresora("BT-200", impreso);
        ((RadioButton) acota.findViewById(R.id.rbImpresora)).setChecked(true);
        luegoPulsa(R.id.btSi);   // "¿Confirma listado?"
        acota.findViewById(R.id.btnOK).performClick();
        Robolectric.buildActivity(FrmImpriRegula.class, siguiente(acota)).setup();
        Throwable fallo = Dialogos.enHilo(tareas.poll(10, TimeUnit.SECONDS));
        assertEquals("No existen datos en las acotaciones", Dialogos.avisoSale(fallo));
        assertTrue("tarea de impresion", tareas.isEmpty());
    }

    /** An empty truck: the stock listing's load says there is nothing to list, and nothing goes to print. */
    @Test(timeout = 120000)
    public void existenciasSinDatos_avisaYNoImprime() throws Exception {
        db.execSQL("DELETE FROM ALMACEN");
        db.close();
        inicio();
        FrmImpriTest.impresora("BT-200", impreso);
        confirmaImpresion(Robolectric.buildActivity(FrmInven.class).setup().get(), FrmImpriInven.class);
        Throwable fallo = Dialogos.enHilo(tareas.poll(10, TimeUnit.SECONDS));
        assertEquals("No existen datos en las acotaciones", Dialogos.avisoSale(fallo));
        assertTrue("tarea de impresion", tareas.isEmpty());
    }

    /**
     * The adjustment's, the stock's and the count's printer screens, started from their listings, on a database that has
     * lost its general record: Aceptar on the exit notice closes each screen and its start returns.
     */
    @Test(timeout = 120000)
    public void avisoDeSalida_cierraYVuelve() throws Exception {
        Activity regula = acotaRegula();
        Activity inven = Robolectric.buildActivity(FrmInven.class).setup().get();
        Activity recuento = Robolectric.buildActivity(FrmAcotaInvEnt.class).setup().get();
        Intent[] impresiones = {pideImpresion(regula, FrmImpriRegula.class), pideImpresion(inven, FrmImpriInven.class),
                pideImpresion(recuento, FrmImpriEntInv.class)};
        try (SQLiteDatabase b = abre()) {
            b.execSQL("DELETE FROM GENERAL");
        }
        for (Intent i : impresiones) {
            Dialogos.pulsa(R.id.btAceptar);   // "Error generales"
            Class<? extends Activity> impri = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
            assertTrue(impri.getSimpleName(), Robolectric.buildActivity(impri, i).setup().get().isFinishing());
        }
    }

    /** A paired device whose name is no known printer model: the screen reports it and prints nothing. */
    @Test(timeout = 120000)
    public void impresoraDesconocida_seRechaza() throws Exception {
        abreImpresion(acotaRegula(), FrmImpriRegula.class, "AURICULARES");
        String[] aviso = new String[2];
        new Handler(Looper.getMainLooper()).post(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            aviso[0] = ((TextView) d.findViewById(R.id.tvTitulo)).getText().toString();
            aviso[1] = ((TextView) d.findViewById(R.id.tvMsj2)).getText().toString();
            BucleAnidado.sal();
        });
        idle();   // the search's result: "ERROR IMPRESION"
        assertEquals("ERROR IMPRESION", aviso[0]);
        assertEquals("No encuentra dispositivo", aviso[1]);
        assertTrue(tareas.isEmpty());
        assertEquals(0, impreso.size());
    }

    /** A reload whose lines are saved unprepared opens the preparation by scan from its own finish button (FrmRecarga.FinDOCU). */
    @Test(timeout = 120000)
    public void recargaSinPreparar_alFinalizarAbrePreparacion() {
        db.close();
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", 0).edit().putBoolean("LinNoTRZRec", true).commit();
        inicio();
        FrmIniRecarga ini = Robolectric.buildActivity(FrmIniRecarga.class).setup().get();
        ini.findViewById(R.id.button1).performClick();
        FrmVPRecarga reca = Robolectric.buildActivity(FrmVPRecarga.class, siguiente(ini)).setup().get();
        idle();
        ((EditText) reca.findViewById(R.id.etCodigArt)).setText(ART);
        reca.findViewById(R.id.btnOK).performClick();
        idle();
        Dialog linea = ShadowDialog.getLatestDialog();
        ((EditText) linea.findViewById(R.id.editText4)).setText("1");
        luegoAlerta(AlertDialog.BUTTON_POSITIVE);   // "¿Iniciamos recarga (1)?"
        linea.findViewById(R.id.btnaceptar).performClick();
        idle();
        assertEquals(1, numero("SELECT COUNT(*) FROM TRASLIN WHERE fiTralNum = 1 AND fcTralPreparada = '0'"), 0);   // as FrmComm.RecargasPreparadas reads it

        reca.findViewById(R.id.btnCancelar).performClick();   // empty article: the reload is finished
        Intent i = siguiente(reca);
        assertEquals(FrmVPXm.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("Recarga", 0));
        FrmVPXm xm = Robolectric.buildActivity(FrmVPXm.class, i).setup().get();
        idle();
        assertEquals(1, ((ListView) xm.findViewById(R.id.lvlineas)).getAdapter().getCount());
    }

    /** The stock listing on a type 4 (Epson) printer, no logo.jpg on the device: the listing prints without the logo and the screen closes. */
    @Test(timeout = 120000)
    public void existenciasEpson_sinLogo_imprime() throws Exception {
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);   // as on a device, the missing logo decodes to null
        db.execSQL("UPDATE AGENTES SET fiAgeImpresora = 4");
        db.close();
        inicio();
        FrmImpriTest.impresora("BT-200", impreso);
        Activity frm = confirmaImpresion(Robolectric.buildActivity(FrmInven.class).setup().get(), FrmImpriInven.class);
        tareas.poll(10, TimeUnit.SECONDS).run();   // the search/load task
        for (int n = 0; n < 100 && !frm.isFinishing(); n++) {   // the Epson answer disconnects and leaves the screen
            idle();
            Thread.sleep(50);
        }
        String texto;
        synchronized (impreso) { texto = new String(impreso.toByteArray(), StandardCharsets.ISO_8859_1); }
        assertTrue(texto, texto.matches("(?s).*LISTADO INVENTARIO.*AGUA 1L .*"));
        assertTrue(texto, texto.endsWith("\u001dVB\u0000"));
        assertTrue(frm.isFinishing());
    }
}
