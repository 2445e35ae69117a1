package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * End-of-day settlement: Ventas menu "Liquidacion" → FrmVPLiquida (FrmLiqui1), its totals
 * screen FrmLiquiTotales, the day's expenses FrmVPGastos (FrmGastos, FrmLineasGastos) and the
 * printed settlement FrmImpriLiquida.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmLiquidaTest {

    @Before
    public void datos() throws Exception {
        FrmVPVentasTest.prepara();
        AlmacenPrueba.raicesDeFileProvider();
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            db.execSQL("UPDATE AGENTES SET fiAgeImpresora = 1, fiAgeLin = 40");
            BDPrueba.fila(db, "INCIDENCIAS", "fiIncCod", 5, "fcIncNombre", "GASOIL", "fcIncTipo", "G", "fcIncSigno", "2", "fcIncAuto", "N");
        }
    }

    /** Start screen → Ventas → menu "Liquidacion": the settlement pager with FrmLiqui1. */
    private FrmLiqui1 liquidacion() {
        FrmStart s = Robolectric.buildActivity(FrmStart.class).setup().get();
        s.findViewById(R.id.Ventas).performClick();
        FrmVPVentas v = Robolectric.buildActivity(FrmVPVentas.class, shadowOf(s).getNextStartedActivity()).setup().get();
        FrmVPVentasTest.idle();
        assertEquals("Liquidacion", shadowOf(v).getOptionsMenu().findItem(10).getTitle().toString());
        shadowOf(v).clickMenuItem(10);
        Intent i = shadowOf(v).getNextStartedActivity();
        assertEquals(FrmVPLiquida.class.getName(), i.getComponent().getClassName());
        FrmVPLiquida l = Robolectric.buildActivity(FrmVPLiquida.class, i).setup().get();
        FrmVPVentasTest.idle();
        return (FrmLiqui1) l.getSupportFragmentManager().getFragments().get(0);
    }

    private static String texto(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String texto(android.app.Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The order saved in Ventas (6 x 2.50 + 21% VAT) appears in the settlement's totals screen. */
    @Test(timeout = 120000)
    public void pantalla_totalesDelDia() {
        FrmVPVentasTest.grabaPedido();
        FrmLiqui1 f = liquidacion();
        f.getView().findViewById(R.id.btnOK).performClick();
        Intent i = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(FrmLiquiTotales.class.getName(), i.getComponent().getClassName());
        FrmLiquiTotales t = Robolectric.buildActivity(FrmLiquiTotales.class, i).setup().get();
        assertEquals("18.15", texto(t, R.id.tvIPV));
    }

    /** FrmLiqui1's menu "Gastos diarios" → FrmVPGastos: FrmGastos and the lines page FrmLineasGastos. */
    private FrmVPGastos gastos(FrmLiqui1 f) {
        assertEquals("Gastos diarios", shadowOf(f.getActivity()).getOptionsMenu().findItem(1).getTitle().toString());
        shadowOf(f.getActivity()).clickMenuItem(1);
        Intent i = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(FrmVPGastos.class.getName(), i.getComponent().getClassName());
        FrmVPGastos g = Robolectric.buildActivity(FrmVPGastos.class, i).setup().get();
        FrmVPVentasTest.idle();
        return g;
    }

    /** The expense form: incidence at spinner position inci, paid and cash typed, Aceptar. */
    private static void gasto(FrmVPGastos g, int inci, String pagado, String efectivo) {
        android.view.View v = g.getSupportFragmentManager().getFragments().get(0).getView();
        ((Spinner) v.findViewById(R.id.spInci)).setSelection(inci);
        FrmVPVentasTest.idle();
        ((EditText) v.findViewById(R.id.editText1)).setText(pagado);
        ((EditText) v.findViewById(R.id.editText3)).setText(efectivo);
        v.findViewById(R.id.btnAceptar).performClick();
        FrmVPVentasTest.idle();
    }

    private static int filasIncDay() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd(); Cursor c = db.rawQuery("SELECT * FROM IncDay", null)) {
            return c.getCount();
        }
    }

    @Test(timeout = 120000)
    public void gastos_graba30DeGasoil() {
        FrmVPGastos g = gastos(liquidacion());
        gasto(g, 1, "30", "30");
        try (SQLiteDatabase db = FrmVPVentasTest.bd();
             Cursor c = db.rawQuery("SELECT fiDayOrd, fiDayInc, fcDayDes, fcDaySig, fdDayImp, fdDayEfe, fiDayAge FROM IncDay", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertEquals(5, c.getInt(1));
            assertEquals("GASOIL", c.getString(2));
            assertEquals("2", c.getString(3));
            assertEquals(30.0, c.getDouble(4), 0.001);
            assertEquals(30.0, c.getDouble(5), 0.001);
            assertEquals(7, c.getInt(6));
            assertEquals(1, c.getCount());
        }
        // The lines page shows it, subtracted (sign 2)
        android.view.View lineas = g.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals("-30.00", ((TextView) lineas.findViewById(R.id.tvTot)).getText().toString());
    }

    @Test(timeout = 120000)
    public void gastoSinImporte_noSeGraba() {
        FrmVPGastos g = gastos(liquidacion());
        gasto(g, 1, "0", "0");
        assertEquals(0, filasIncDay());
        assertEquals("Sin Importes", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** Paid 12.50 shows as "12.50"; cash 20 above it is refused and nothing is stored. */
    @Test(timeout = 120000)
    public void gastoConEfectivoMayorQueElPagado_noSeGraba() {
        FrmVPGastos g = gastos(liquidacion());
        gasto(g, 1, "12.50", "20");
        assertEquals(0, filasIncDay());
        assertEquals("Importe EFECTIVO erróneo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test(timeout = 120000)
    public void lineasGastos_muestraYLlevaAModificar() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // As FrmGastos.NuevaLinea writes it
            BDPrueba.fila(db, "IncDay", "fiDayOrd", 1, "fiDayInc", 5, "fcDayDes", "GASOIL", "fcDaySig", "2",
                    "fdDayImp", 12.5, "fdDayEfe", 12.5, "fcDayFec", "01/01/2024", "fcDayHora", "10:00:00", "fiDayAge", 7);
        }
        FrmVPGastos g = gastos(liquidacion());
        android.view.View lineas = g.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals(1, g.pagerr.getCurrentItem());
        assertEquals("-12.50", ((TextView) lineas.findViewById(R.id.tvTot)).getText().toString());
        ListView lv = lineas.findViewById(R.id.lvlineasPed);
        assertEquals(1, lv.getAdapter().getCount());
        // A tap takes the line back to the form to modify it
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        FrmVPVentasTest.idle();
        assertEquals(0, g.pagerr.getCurrentItem());
        android.view.View form = g.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("12.50", ((EditText) form.findViewById(R.id.editText1)).getText().toString());
    }

    @Test(timeout = 120000)
    public void totales_porFormaDePago() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // An invoice of 121 paid, 100 of it cash; a collection of 50, 20 cash; 30 of diesel paid in cash
            BDPrueba.fila(db, "PEDIDOSCAB", "fcPedido", "FV-0000012", "fiEje", 2024, "fcSerie", "FV", "fdNumero", 12f,
                    "fcDocDoc", "Factura", "fcTipoDoc", "V", "fcDos", "0", "fcCliente", FrmVPVentasTest.CLI, "fiAge", 7,
                    "fdPagado", 121.0, "fdEfec", 100.0);
            BDPrueba.fila(db, "PEDIDOSIVA", "fcIvPed", "FV-0000012", "fiIvEje", 2024, "fcIvSer", "FV", "fdIvNum", 12f,
                    "fdIvBas", 100.0, "fdIvCiva", 21.0);
            BDPrueba.fila(db, "COBROS", "fiCob_Ind", 1, "fcCobDos", "0", "fiCobAgente", 7, "fdCobCobrado", 50.0, "fdCobEfectivo", 20.0);
            BDPrueba.fila(db, "IncDay", "fiDayOrd", 1, "fiDayInc", 5, "fcDayDes", "GASOIL", "fcDaySig", "2",
                    "fdDayImp", 30.0, "fdDayEfe", 30.0, "fiDayAge", 7);
        }
        FrmLiqui1 f = liquidacion();
        f.getView().findViewById(R.id.btnOK).performClick();
        FrmLiquiTotales t = Robolectric.buildActivity(FrmLiquiTotales.class, shadowOf(f.getActivity()).getNextStartedActivity()).setup().get();
        assertEquals("121.00", texto(t, R.id.tvIFV));
        assertEquals("121.00", texto(t, R.id.tvICV));
        assertEquals("50.00", texto(t, R.id.tvICA));
        assertEquals("-30.00", texto(t, R.id.tvIGA));
        assertEquals("90.00", texto(t, R.id.tvITE));   // cash: 100 + 20 - 30
        assertEquals("51.00", texto(t, R.id.tvITNE));  // the rest: 121 + 50 - 30 - 90
        assertEquals("141.00", texto(t, R.id.tvITOT));
    }

    // ---- the printed settlement ----

    private final ByteArrayOutputStream recibido = new ByteArrayOutputStream();
    private final LinkedBlockingQueue<Runnable> tareas = new LinkedBlockingQueue<>();

    /** A bonded BT-200 whose socket's bytes are read into recibido (FrmImpriTest's printer). */
    private void impresora() throws Exception {
        FrmImpriTest.impresora("BT-200", recibido);
    }

    private String recibido() {
        synchronized (recibido) { return new String(recibido.toByteArray(), StandardCharsets.ISO_8859_1); }
    }

    /** Impresora → "¿Confirma IMPRESION?" yes → FrmImpriLiquida prints documents, collections and expenses. */
    @Test(timeout = 120000)
    public void impresora_liquidacionImpresa() throws Exception {
        FrmVPVentasTest.grabaPedido();
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            BDPrueba.fila(db, "COBROS", "fiCob_Ind", 1, "fcCobCod", FrmVPVentasTest.CLI, "fcCobDocum", "FV-0000007", "fcCobDos", "0",
                    "fiCobAgente", 7, "fdCobCobrado", 50.0, "fdCobEfectivo", 20.0);
            BDPrueba.fila(db, "IncDay", "fiDayOrd", 1, "fiDayInc", 5, "fcDayDes", "GASOIL", "fcDaySig", "2",
                    "fdDayImp", 30.0, "fdDayEfe", 30.0, "fiDayAge", 7);
        }
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        impresora();
        FrmLiqui1 f = liquidacion();
        f.getView().findViewById(R.id.rbImpresora).performClick();
        Dialogos.pulsa(R.id.btSi);
        f.getView().findViewById(R.id.btnOK).performClick();
        FrmVPVentasTest.idle();
        Intent i = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(FrmImpriLiquida.class.getName(), i.getComponent().getClassName());
        tareas.clear();
        Robolectric.buildActivity(FrmImpriLiquida.class, i).setup();
        // the search/open task, its result, then the print task
        tareas.poll(10, TimeUnit.SECONDS).run();
        FrmVPVentasTest.idle();
        tareas.poll(10, TimeUnit.SECONDS).run();
        for (int n = 0; n < 100 && !recibido().contains("CODIGO  CLIENTE"); n++) Thread.sleep(50);
        String impreso = recibido();
        assertTrue(impreso, impreso.contains("LIQUIDACION EMISOR 05"));
        assertTrue(impreso, impreso.contains("PV-0000042      18,15"));
        assertTrue(impreso, impreso.contains("FV-0000007                 50,00      20,00"));
        assertTrue(impreso, impreso.contains("GASOIL                 30,00-     30,00-"));
    }

    /** Impresora on a type 4 (Epson) printer, no logo.jpg on the device: the liquidation prints without the logo and the screen closes. */
    @Test(timeout = 120000)
    public void impresoraEpson_sinLogo_imprime() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // as on a device, the missing logo decodes to null
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            db.execSQL("UPDATE AGENTES SET fiAgeImpresora = 4");
            BDPrueba.fila(db, "IncDay", "fiDayOrd", 1, "fiDayInc", 5, "fcDayDes", "GASOIL", "fcDaySig", "2",
                    "fdDayImp", 30.0, "fdDayEfe", 30.0, "fiDayAge", 7);
        }
        impresora();
        FrmImpriLiquida frm = impresionDeLiquidacion();
        tareas.poll(10, TimeUnit.SECONDS).run();   // the search/open task
        for (int n = 0; n < 100 && !frm.isFinishing(); n++) {   // the Epson answer disconnects and leaves the screen
            FrmVPVentasTest.idle();
            Thread.sleep(50);
        }
        String impreso = recibido();
        assertTrue(impreso, impreso.contains("LIQUIDACION EMISOR 05"));
        assertTrue(impreso, impreso.contains("GASOIL"));
        assertTrue(impreso, impreso.endsWith("\u001dVB\u0000"));
        assertTrue(frm.isFinishing());
    }

    /** Impresora with no printer paired: the print's exit notice "No encuentra dispositivo"; Aceptar closes the screen and the notice returns. */
    @Test(timeout = 60000)
    public void impresora_sinImpresora_avisaYSale() throws Exception {
        FrmImpriLiquida frm = impresionDeLiquidacion();
        tareas.poll(10, TimeUnit.SECONDS).run();   // the search/open task finds no printer
        String[] aviso = new String[1];
        Dialogos.luego(() -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            aviso[0] = texto(d, R.id.tvMsj1) + " " + texto(d, R.id.tvMsj2);
            d.findViewById(R.id.btAceptar).performClick();   // ends the notice's wait
        });
        FrmVPVentasTest.idle();
        assertEquals("(Buscando dispositivo) No encuentra dispositivo", aviso[0]);
        assertTrue(frm.isFinishing());
    }

    /** "Imprimir en PDF" on and the invoice bases broken down: the one-page PDF keeps the breakdown's recargo column. */
    @Test(timeout = 120000)
    public void pdf_desgloseBasesConRecargo() throws Exception {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            BDPrueba.fila(db, "PEDIDOSCAB", "fcPedido", "FV-0000012", "fiEje", 2024, "fcSerie", "FV", "fdNumero", 12f,
                    "fcDocDoc", "Factura", "fcTipoDoc", "V", "fcDos", "0", "fcCliente", FrmVPVentasTest.CLI, "fiAge", 7);
            BDPrueba.fila(db, "PEDIDOSIVA", "fcIvPed", "FV-0000012", "fiIvEje", 2024, "fcIvSer", "FV", "fdIvNum", 12f,
                    "fiIvTip", 1, "fdIvBas", 50.0, "fdIvIva", 21.0, "fdIvCiva", 10.5, "fdIvReq", 5.2, "fdIvCreq", 2.6);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", 0).edit().putBoolean("impripdf", true).commit();
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        FrmLiqui1 f = liquidacion();
        f.getView().findViewById(R.id.rbImpresora).performClick();
        ((CheckBox) f.getView().findViewById(R.id.chkDesgloBas)).setChecked(true);
        Dialogos.pulsa(R.id.btSi);
        f.getView().findViewById(R.id.btnOK).performClick();
        FrmVPVentasTest.idle();
        tareas.clear();
        FrmImpriLiquida frm = Robolectric.buildActivity(FrmImpriLiquida.class, shadowOf(f.getActivity()).getNextStartedActivity()).setup().get();
        frm.findViewById(R.id.imgmail).performClick();
        tareas.poll(10, TimeUnit.SECONDS).run();
        FrmVPVentasTest.idle();
        File pdf = new File(frm.getExternalFilesDir(null), "MiBaseDeDatos/Liquidacion-" + new SimpleDateFormat("yyyy_MM_dd").format(new Date()) + ".pdf");
        String texto = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        assertTrue(texto, texto.contains("TIP BASE %IVA IMP.IVA BASE %REQ REQ"));
        assertTrue(texto, texto.contains("(1) 50,00 21,00 10,50 50,00 5,20 2,60"));
    }

    /** The PDF with a logo from the office that is no image: the background task reports the error in a notice, no viewer opens the unfinished file. */
    @Test(timeout = 120000)
    public void pdf_logoQueNoEsImagen_avisa() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", 0).edit().putBoolean("impripdf", true).commit();
        FrmImpriLiquida frm = impresionDeLiquidacion();
        File logo = new File(frm.getExternalFilesDir(null), "MiBaseDeDatos/logo.jpg");
        logo.getParentFile().mkdirs();
        Files.write(logo.toPath(), "no es una imagen".getBytes());
        frm.findViewById(R.id.imgmail).performClick();
        Dialogos.enHilo(tareas.poll(10, TimeUnit.SECONDS));
        String[] aviso = {"sin aviso"};
        Dialogos.luego(() -> {
            if (ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) return;  // no notice, no loop to leave
            aviso[0] = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
            throw new RuntimeException("fin del diálogo");
        });
        FrmVPVentasTest.idle();
        assertTrue(aviso[0], aviso[0].contains("logo.jpg"));
        org.junit.Assert.assertNull(shadowOf(frm).getNextStartedActivity());
    }

    /** The liquidation listed on the printer, as the user confirms it: the printer screen, its tasks queued in tareas. */
    private FrmImpriLiquida impresionDeLiquidacion() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        FrmLiqui1 f = liquidacion();
        f.getView().findViewById(R.id.rbImpresora).performClick();
        Dialogos.pulsa(R.id.btSi);
        f.getView().findViewById(R.id.btnOK).performClick();
        FrmVPVentasTest.idle();
        tareas.clear();
        FrmImpriLiquida frm = Robolectric.buildActivity(FrmImpriLiquida.class, shadowOf(f.getActivity()).getNextStartedActivity()).setup().get();
        return frm;
    }
}
