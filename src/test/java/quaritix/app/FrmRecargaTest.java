package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quaritix.app.AlmacenPrueba.*;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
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
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Truck reload from FrmStart through the warehouse menu, its line, stock and print. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BucleAnidado.class)
public class FrmRecargaTest {

    @Before
    public void datos() throws Exception {
        permisos();
        base("0").close();
        inicio();
    }

    @Test(timeout = 120000)
    public void recargaDesdeElInicio_sumaStockYPideImprimir() {
        FrmMenuAlmacen menu = menuAlmacen();
        ((ListView) menu.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        FrmIniRecarga ini = Robolectric.buildActivity(FrmIniRecarga.class, siguiente(menu)).setup().get();
        ini.findViewById(R.id.button1).performClick();
        Intent vp = siguiente(ini);
        assertEquals(1, vp.getIntExtra("Almacen", 0));
        FrmVPRecarga reca = Robolectric.buildActivity(FrmVPRecarga.class, vp).setup().get();
        idle();

        ((EditText) reca.findViewById(R.id.etCodigArt)).setText(ART);
        reca.findViewById(R.id.btnOK).performClick();
        idle();
        android.app.Dialog linea = ShadowDialog.getLatestDialog();
        ((EditText) linea.findViewById(R.id.editText4)).setText("2");   // 2 boxes of 6
        luegoAlerta(AlertDialog.BUTTON_POSITIVE);      // "¿Iniciamos recarga (1)?"
        linea.findViewById(R.id.btnaceptar).performClick();
        idle();

        assertEquals(1, numero("SELECT COUNT(*) FROM TRASCAB WHERE fiTrasNum = 1 AND fiTrasAlmaD = 1 AND fiTrasAge = 7"), 0);
        assertEquals(12, numero("SELECT fdTralCan FROM TRASLIN WHERE fiTralNum = 1 AND fcTralArti = 'ART1'"), 0.001);
        assertEquals(32, numero("SELECT fdAlmCan FROM ALMACEN WHERE fcAlmCod = 'ART1'"), 0.001);

        SQLiteDatabase db = abre();   // a lot screen's backup copy, cleared when the recarga ends
        BDPrueba.fila(db, "TMPXXML", "fiXXml_Ind", 1, "fcXXmlCodigo", ART, "fcXXmlLote", "L1", "fdXXmlCan", 6.0);
        db.close();
        luegoPulsa(R.id.btSi);   // "¿Confirma finalizar recarga (1)?"
        luegoPulsa(R.id.btSi);   // "¿Confirma Imprimir recarga (1)?"
        reca.findViewById(R.id.btnCancelar).performClick();
        Intent acota = siguiente(reca);
        assertEquals(FrmAcotaRecarga.class.getName(), acota.getComponent().getClassName());
        assertEquals(1, acota.getIntExtra("Recarga", 0));
        assertTrue(reca.isFinishing());
        assertEquals(0, numero("SELECT COUNT(*) FROM TMPXXML"), 0);
    }

    @Test(timeout = 120000)
    public void cantidadCero_noGrabaLinea() {
        FrmVPRecarga reca = nuevaRecarga();
        ((EditText) reca.findViewById(R.id.etCodigArt)).setText(ART);
        reca.findViewById(R.id.btnOK).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnaceptar).performClick();
        idle();
        assertEquals("Cantidad no puede ser cero",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(0, numero("SELECT COUNT(*) FROM TRASLIN"), 0);
        assertEquals(0, numero("SELECT COUNT(*) FROM TRASCAB"), 0);
        assertEquals(20, numero("SELECT fdAlmCan FROM ALMACEN WHERE fcAlmCod = 'ART1'"), 0.001);
    }

    @Test(timeout = 120000)
    public void recargaGuardada_listadoEnPantallaEImpresora() {
        SQLiteDatabase db = abre();
        BDPrueba.fila(db, "TRASCAB", "fiTrasNum", 3, "fcTrasFecha", "16/12/2026", "fcTrasHora", "08:00:00", "fiTrasAlmaD", 1, "fiTrasAge", 7);
        BDPrueba.fila(db, "TRASLIN", "fiTral_Ind", 1, "fiTralNum", 3, "fiTralLin", 1, "fcTralArti", ART, "fdTralCan", 24.0, "fdTralCANCom", 4.0);
        db.close();
        FrmIniRecarga ini = Robolectric.buildActivity(FrmIniRecarga.class).setup().get();
        ((Spinner) ini.findViewById(R.id.spinner2)).setSelection(1);
        idle();
        ini.findViewById(R.id.button2).performClick();
        Intent acota = siguiente(ini);
        assertEquals(3, acota.getIntExtra("Recarga", 0));

        FrmAcotaRecarga pantalla = Robolectric.buildActivity(FrmAcotaRecarga.class, acota).setup().get();
        ((RadioButton) pantalla.findViewById(R.id.rbPantalla)).setChecked(true);
        luegoPulsa(R.id.btSi);   // "¿Confirma listado?"
        pantalla.findViewById(R.id.btnOK).performClick();
        FrmListaRecarga lista = Robolectric.buildActivity(FrmListaRecarga.class, siguiente(pantalla)).setup().get();
        assertEquals(1, ((ListView) lista.findViewById(R.id.listView1)).getAdapter().getCount());

        FrmAcotaRecarga impresora = Robolectric.buildActivity(FrmAcotaRecarga.class, acota).setup().get();
        ((RadioButton) impresora.findViewById(R.id.rbImpresora)).setChecked(true);
        impresora.findViewById(R.id.btnOK).performClick();
        Intent impri = siguiente(impresora);
        assertEquals(FrmImpriRecarga.class.getName(), impri.getComponent().getClassName());
        assertEquals(3, impri.getIntExtra("Recarga", 0));
    }

    /** A weighed article's unit count typed with a decimal on the phone keypad, then Enter: the line stays open. */
    @Test(timeout = 120000)
    public void articuloAPeso_unidadesConDecimal_noRompe() {
        aPeso();
        FrmVPRecarga reca = nuevaRecarga();
        ((EditText) reca.findViewById(R.id.etCodigArt)).setText(ART);
        reca.findViewById(R.id.btnOK).performClick();
        unidadesConDecimal();
    }

    /** A saved reload chosen, then "Nueva recarga" again: the new reload's warehouse can be chosen. */
    @Test(timeout = 120000)
    public void nuevaTrasGuardada_almacenElegible() {
        SQLiteDatabase db = abre();
        BDPrueba.fila(db, "TRASCAB", "fiTrasNum", 3, "fcTrasFecha", "16/12/2026", "fcTrasHora", "08:00:00", "fiTrasAlmaD", 1, "fiTrasAge", 7);
        db.close();
        FrmIniRecarga ini = Robolectric.buildActivity(FrmIniRecarga.class).setup().get();
        Spinner recargas = ini.findViewById(R.id.spinner2);
        recargas.setSelection(1);
        idle();
        recargas.setSelection(0);
        idle();
        assertTrue(ini.findViewById(R.id.spinner1).isEnabled());
    }

    /** A saved traced line with three lots, edited and accepted as it stands: its lots keep the numbers 1, 2 and 3. */
    @Test(timeout = 120000)
    public void lineaConTresLotes_modificada_numeraLotesSinRepetir() {
        SQLiteDatabase db = abre();
        db.execSQL("UPDATE GENERAL SET fcGenFun = '0000000000001' || substr(fcGenFun, 14), fcGenTrzObli = '00000'");   // traceability in use, no field required
        db.execSQL("UPDATE ARTICULOS SET fcArtTrz = '1' WHERE fcArtCodigo = 'ART1'");
        BDPrueba.fila(db, "TRASCAB", "fiTrasNum", 3, "fcTrasFecha", "16/12/2026", "fcTrasHora", "08:00:00", "fiTrasAlmaD", 1, "fiTrasAge", 7);
        BDPrueba.fila(db, "TRASLIN", "fiTral_Ind", 1, "fiTralNum", 3, "fiTralLin", 1, "fcTralArti", ART, "fdTralCan", 6.0, "fdTralCANCom", 1.0);
        for (int n = 1; n <= 3; n++) {
            BDPrueba.fila(db, "TRASLINTRZ", "fiTrzlCod", 3, "fiTrzlLin", 1, "fiTrzlNum", n, "fdTrzlCan", 2.0, "fcTrzlLote", "L" + n);
        }
        db.close();
        FrmVPRecarga reca = recargaGuardada();
        ListView lineas = reca.findViewById(R.id.lvlineasPed);
        lineas.performItemClick(null, 0, 0);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnaceptar).performClick();
        idle();

        assertEquals(3, numero("SELECT COUNT(DISTINCT fiTrzlNum) FROM TRASLINTRZ WHERE fiTrzlCod = 3 AND fiTrzlLin = 1"), 0);
        assertEquals(3, numero("SELECT MAX(fiTrzlNum) FROM TRASLINTRZ WHERE fiTrzlCod = 3 AND fiTrzlLin = 1"), 0);
    }

    /** A saved reload with two lines of ART1, "agrupar" pressed: the list on screen keeps its two rows while the reload runs, then shows the one summed line. */
    @Test(timeout = 120000)
    public void lineasAgrupadas_listaEnPantallaIntactaMientrasRecarga() throws Exception {
        SQLiteDatabase db = abre();
        BDPrueba.fila(db, "TRASCAB", "fiTrasNum", 3, "fcTrasFecha", "16/12/2026", "fcTrasHora", "08:00:00", "fiTrasAlmaD", 1, "fiTrasAge", 7);
        for (int n = 1; n <= 2; n++) {
            BDPrueba.fila(db, "TRASLIN", "fiTral_Ind", n, "fiTralNum", 3, "fiTralLin", n, "fcTralArti", ART, "fdTralCan", 6.0, "fdTralCANCom", 1.0);
        }
        db.close();
        FrmVPRecarga reca = recargaGuardada();
        ListView lineas = reca.findViewById(R.id.lvlineasPed);
        shadowOf(lineas).populateItems();
        LinkedBlockingQueue<Runnable> tareas = new LinkedBlockingQueue<>();
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        reca.findViewById(R.id.btnPlus).performClick();
        assertNull(Dialogos.enHilo(tareas.poll(10, TimeUnit.SECONDS)));
        lineas.requestLayout();
        shadowOf(lineas).populateItems();   // a frame drawn before the result reaches the screen
        assertEquals(2, lineas.getChildCount());
        idle();
        assertEquals(1, lineas.getAdapter().getCount());
    }

    /** A saved reload with lines of ART1 and ART2, "AGUA" typed in the search box and the second row tapped meanwhile: that row's line opens, then the one match shows. */
    @Test(timeout = 120000)
    public void busquedaDeLineas_filaTocadaMientrasBusca() throws Exception {
        SQLiteDatabase db = abre();
        BDPrueba.fila(db, "ARTICULOS", "fiArt_Ind", 2, "fcArtCodigo", "ART2", "fcArtDes", "ZUMO 1L", "fcArtRes", "ZUMO",
                "fiArtSituacion", 1, "fdArtMult", 1.0, "fdArtUndCom", 6.0, "fdArtUndCsm", 1.0);
        BDPrueba.fila(db, "TRASCAB", "fiTrasNum", 3, "fcTrasFecha", "16/12/2026", "fcTrasHora", "08:00:00", "fiTrasAlmaD", 1, "fiTrasAge", 7);
        BDPrueba.fila(db, "TRASLIN", "fiTral_Ind", 1, "fiTralNum", 3, "fiTralLin", 1, "fcTralArti", ART, "fdTralCan", 6.0, "fdTralCANCom", 1.0);
        BDPrueba.fila(db, "TRASLIN", "fiTral_Ind", 2, "fiTralNum", 3, "fiTralLin", 2, "fcTralArti", "ART2", "fdTralCan", 6.0, "fdTralCANCom", 1.0);
        db.close();
        FrmVPRecarga reca = recargaGuardada();
        ListView lineas = reca.findViewById(R.id.lvlineasPed);
        LinkedBlockingQueue<Runnable> tareas = new LinkedBlockingQueue<>();
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        ((SearchView) shadowOf(reca).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery("AGUA", false);
        assertNull(Dialogos.enHilo(tareas.poll(10, TimeUnit.SECONDS)));
        lineas.performItemClick(null, 1, 0);
        idle();
        assertEquals("ZUMO 1L", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDescripcion)).getText().toString().trim());
        assertEquals(1, lineas.getAdapter().getCount());
    }

    /** A saved reload's weighed line (4 units, 2 kg) with a consumo envase, then menu "Envases": the envases are counted by units. */
    @Test(timeout = 120000)
    public void envasesDeRecarga_articuloAPesoCuentaUnidades() {
        dosEnvases();
        SQLiteDatabase db = abre();
        db.execSQL("UPDATE GENERAL SET fcGenEnvases = '1', fcGenPlus = '1' || substr(fcGenPlus, 2)");
        BDPrueba.fila(db, "TRASCAB", "fiTrasNum", 3, "fcTrasFecha", "16/12/2026", "fcTrasHora", "08:00:00", "fiTrasAlmaD", 1, "fiTrasAge", 7);
        BDPrueba.fila(db, "TRASLIN", "fiTral_Ind", 1, "fiTralNum", 3, "fiTralLin", 1, "fcTralArti", ART, "fdTralCan", 2.0, "fdTralUnd", 4.0,
                "fdTralCANCsm", 2.0, "fcTralEnvCsmCod", "ENV1", "fdTralEnvCsmCan", 1.0, "fcTralTipArt", "2");
        db.close();
        FrmVPRecarga reca = recargaGuardada();
        ((androidx.viewpager.widget.ViewPager) reca.findViewById(R.id.pager)).setCurrentItem(0);   // back to the form page, whose menu has "Envases"
        idle();
        shadowOf(reca).clickMenuItem(2);
        Intent env = siguiente(reca);
        assertEquals(FrmEnvases.class.getName(), env.getComponent().getClassName());
        Robolectric.buildActivity(FrmEnvases.class, env).setup();
        assertEquals(4, numero("SELECT fdEnvEnt FROM TmpEnvase WHERE fcEnvCod = 'ENV1'"), 0.001);
    }

    /** A saved weighed line (net 9.5, tare 0.5) of an article packed in ENV1, edited and accepted as it stands: its tare stays. */
    @Test(timeout = 120000)
    public void lineaAPesoConTara_modificada_conservaTara() {
        aPeso();
        dosEnvases();
        SQLiteDatabase db = abre();
        BDPrueba.fila(db, "TRASCAB", "fiTrasNum", 3, "fcTrasFecha", "16/12/2026", "fcTrasHora", "08:00:00", "fiTrasAlmaD", 1, "fiTrasAge", 7);
        BDPrueba.fila(db, "TRASLIN", "fiTral_Ind", 1, "fiTralNum", 3, "fiTralLin", 1, "fcTralArti", ART, "fdTralCan", 9.5, "fdTralTara", 0.5,
                "fcTralTipArt", "2");
        db.close();
        FrmVPRecarga reca = recargaGuardada();
        ((ListView) reca.findViewById(R.id.lvlineasPed)).performItemClick(null, 0, 0);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnaceptar).performClick();
        idle();
        assertEquals(9.5, numero("SELECT fdTralCan FROM TRASLIN WHERE fiTralNum = 3 AND fiTralLin = 1"), 0.001);
        assertEquals(0.5, numero("SELECT fdTralTara FROM TRASLIN WHERE fiTralNum = 3 AND fiTralLin = 1"), 0.001);
    }

    /** A saved reload with no lines printed on a type 2 printer: the load, on the task's worker thread, says so and the app goes on. */
    @Test(timeout = 120000)
    public void impresionDeRecargaSinLineas_avisa() throws Exception {
        SQLiteDatabase db = abre();
        db.execSQL("UPDATE AGENTES SET fiAgeImpresora = 2");
        BDPrueba.fila(db, "TRASCAB", "fiTrasNum", 3, "fcTrasFecha", "16/12/2026", "fcTrasHora", "08:00:00", "fiTrasAlmaD", 1, "fiTrasAge", 7);
        db.close();
        FrmImpriTest.impresora("BT-200", new ByteArrayOutputStream());
        LinkedBlockingQueue<Runnable> tareas = new LinkedBlockingQueue<>();
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmImpriRecarga.class).putExtra("Recarga", 3).putExtra("Ord", "1")
                .putExtra("Val", "0").putExtra("Agru", "Consumo").putExtra("TRZ", "0").putExtra("Camp", "11111111");
        Robolectric.buildActivity(FrmImpriRecarga.class, i).setup();   // prints straight away (no PDF asked)
        Throwable fallo = Dialogos.enHilo(tareas.poll(10, TimeUnit.SECONDS));
        assertEquals("No existen datos en las acotaciones", Dialogos.avisoSale(fallo));
    }

    /** A reload as PDF with an empty logo.jpg (a download cut short): the PDF task's error is shown, no viewer opens the unfinished file. */
    @Test(timeout = 120000)
    public void recargaEnPdf_logoIlegibleSeAvisa() throws Exception {
        raicesDeFileProvider();
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", 0).edit().putBoolean("impripdf", true).putBoolean("sdBD", true).commit();
        inicio();
        new FileOutputStream(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MiBaseDeDatos/logo.jpg")).close();
        LinkedBlockingQueue<Runnable> tareas = new LinkedBlockingQueue<>();
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmImpriRecarga.class).putExtra("Recarga", 3).putExtra("Ord", "1")
                .putExtra("Val", "0").putExtra("Agru", "Consumo").putExtra("TRZ", "0").putExtra("Camp", "11111111");
        FrmImpriRecarga frm = Robolectric.buildActivity(FrmImpriRecarga.class, i).setup().get();
        pdfConLogoIlegible(frm, tareas);
    }

    /** A saved reload printed on a type 1 printer that sends a line (a newline byte) as printing starts: the print goes on and its progress closes. */
    @Test(timeout = 120000)
    public void impresionDeRecarga_impresoraQueEnviaLinea_cierraProgreso() throws Exception {
        SQLiteDatabase db = abre();
        db.execSQL("UPDATE AGENTES SET fiAgeImpresora = 1");
        BDPrueba.fila(db, "TRASCAB", "fiTrasNum", 3, "fcTrasFecha", "16/12/2026", "fcTrasHora", "08:00:00", "fiTrasAlmaD", 1, "fiTrasAge", 7);
        BDPrueba.fila(db, "TRASLIN", "fiTral_Ind", 1, "fiTralNum", 3, "fiTralLin", 1, "fcTralArti", ART, "fdTralCan", 24.0, "fdTralCANCom", 4.0);
        db.close();
        FrmImpriTest.impresora("BT-200", new ByteArrayOutputStream());
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator().next();
        shadowOf(d.createRfcommSocketToServiceRecord(FrmImpriTest.SPP)).getInputStreamFeeder().write('\n');   // the printer's line
        LinkedBlockingQueue<Runnable> tareas = new LinkedBlockingQueue<>();
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmImpriRecarga.class).putExtra("Recarga", 3).putExtra("Ord", "1")
                .putExtra("Val", "0").putExtra("Agru", "Consumo").putExtra("TRZ", "0").putExtra("Camp", "11111111");
        FrmImpriRecarga frm = Robolectric.buildActivity(FrmImpriRecarga.class, i).setup().get();   // prints straight away (no PDF asked)
        assertNull(Dialogos.enHilo(tareas.poll(10, TimeUnit.SECONDS)));   // finds, opens and loads
        idle();   // the printer's listener starts, then the print task
        assertNull(Dialogos.enHilo(tareas.poll(10, TimeUnit.SECONDS)));
        frm.workerThread.join(10000);
        Dialogos.pulsa(R.id.btNo);   // "¿Confirma que ha finalizado la impresion?"
        idle();
        for (android.app.Dialog p : ShadowDialog.getShownDialogs()) {
            if (p instanceof ProgressDialog) assertFalse(String.valueOf(shadowOf(p).getTitle()), p.isShowing());
        }
    }

    /** A saved reload printed on a type 4 (Epson) printer, no logo.jpg on the device: the reload prints without the logo and the screen closes. */
    @Test(timeout = 120000)
    public void impresionDeRecargaEpson_sinLogo_imprime() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // as on a device, the missing logo decodes to null
        SQLiteDatabase db = abre();
        db.execSQL("UPDATE AGENTES SET fiAgeImpresora = 4");
        BDPrueba.fila(db, "TRASCAB", "fiTrasNum", 3, "fcTrasFecha", "16/12/2026", "fcTrasHora", "08:00:00", "fiTrasAlmaD", 1, "fiTrasAge", 7);
        BDPrueba.fila(db, "TRASLIN", "fiTral_Ind", 1, "fiTralNum", 3, "fiTralLin", 1, "fcTralArti", ART, "fdTralCan", 24.0, "fdTralCANCom", 4.0);
        db.close();
        ByteArrayOutputStream recibido = new ByteArrayOutputStream();
        FrmImpriTest.impresora("BT-200", recibido);
        LinkedBlockingQueue<Runnable> tareas = new LinkedBlockingQueue<>();
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmImpriRecarga.class).putExtra("Recarga", 3).putExtra("Ord", "1")
                .putExtra("Val", "0").putExtra("Agru", "Consumo").putExtra("TRZ", "0").putExtra("Camp", "11111111");
        FrmImpriRecarga frm = Robolectric.buildActivity(FrmImpriRecarga.class, i).setup().get();   // prints straight away (no PDF asked)
        assertNull(Dialogos.enHilo(tareas.poll(10, TimeUnit.SECONDS)));   // finds, opens and loads
        for (int n = 0; n < 100 && !frm.isFinishing(); n++) {   // the Epson answer disconnects and leaves the screen
            idle();
            Thread.sleep(50);
        }
        String impreso;
        synchronized (recibido) { impreso = new String(recibido.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1); }
        assertTrue(impreso, impreso.contains("RECARGA(003)"));
        assertTrue(impreso, impreso.endsWith("\u001dVB\u0000"));
        assertTrue(frm.isFinishing());
    }

    /** The saved reload (FrmIniRecarga's second entry) opened on its lines screen. */
    private FrmVPRecarga recargaGuardada() {
        FrmIniRecarga ini = Robolectric.buildActivity(FrmIniRecarga.class).setup().get();
        ((Spinner) ini.findViewById(R.id.spinner2)).setSelection(1);
        idle();
        ini.findViewById(R.id.button1).performClick();
        FrmVPRecarga reca = Robolectric.buildActivity(FrmVPRecarga.class, siguiente(ini)).setup().get();
        idle();
        return reca;
    }

    private FrmVPRecarga nuevaRecarga() {
        FrmIniRecarga ini = Robolectric.buildActivity(FrmIniRecarga.class).setup().get();
        ini.findViewById(R.id.button1).performClick();
        FrmVPRecarga reca = Robolectric.buildActivity(FrmVPRecarga.class, siguiente(ini)).setup().get();
        idle();
        return reca;
    }

    // ---- issue 42, RecaDialogFragment
    /** Quantities with two decimals, ART1 weighed (type 2) and packed in ENV1/ENV2 (tare shown): 9.5 weighed on a new reload shows 9.50 net and is saved. */
    @Test(timeout = 120000)
    public void lineaAPesoConDecimales_netoYGrabada() {
        aPesoConEnvases();
        FrmVPRecarga reca = nuevaRecarga();
        ((EditText) reca.findViewById(R.id.etCodigArt)).setText(ART);
        reca.findViewById(R.id.btnOK).performClick();
        idle();
        android.app.Dialog linea = ShadowDialog.getLatestDialog();
        assertEquals("9.50", pesa(linea, "9.5"));
        luegoAlerta(AlertDialog.BUTTON_POSITIVE);      // "¿Iniciamos recarga (1)?"
        linea.findViewById(R.id.btnaceptar).performClick();
        idle();
        assertEquals(9.5, numero("SELECT fdTralCan FROM TRASLIN WHERE fiTralNum = 1 AND fcTralArti = 'ART1'"), 0.001);
    }
    // ---- end issue 42, RecaDialogFragment
}
