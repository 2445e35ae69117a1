/*
 * Robolectric tests that drive the warehouse menu's screens end to end against a test database.
 * Each test first rewrites GENERAL, AGENTES, ARTICULOS or stock tables through base, BDPrueba.fila
 * and plain SQL. It then taps menu rows and buttons, builds each next activity from the Intent the
 * previous one started, and checks database rows, adapter counts, dialog texts, or printed and
 * exported output. Dialogs raised during a click are answered by luegoPulsa or luegoAlerta called
 * before that click, or by runnables posted to the main looper. Print, PDF and Excel tasks are
 * diverted into a queue through ShadowPausedAsyncTask.overrideExecutor, so each test runs them one
 * at a time in a known order.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static quaritix.app.AlmacenPrueba.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Reloads per emisor, the count per manufacturer and its listing, and the stock listings from the warehouse menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BucleAnidado.class)
public class FrmAlmacenListadosTest {

    @Before
    public void datos() throws Exception {
        // Runs before every test, ahead of the base(...) call each test makes to prepare its own
        // database.
        permisos();
    }

    /** Reload-only mode (GENERAL.fcGenPlus[9] = "2") with fcGenVarios[47] as given, two emisores. */
    private static void soloRecargas(char varios47) throws Exception {
        SQLiteDatabase db = base("2");
        // String.format("%-60s", "") yields 60 spaces, which become 60 '0' characters, so every
        // fcGenVarios flag is off except the one set next; the index must stay below 60 or
        // setCharAt throws.
        StringBuilder varios = new StringBuilder(String.format("%-60s", "").replace(' ', '0'));
        varios.setCharAt(47, varios47);
        db.execSQL("UPDATE GENERAL SET fcGenVarios = ?", new Object[] {varios.toString()});
        // Two emisores, codes 0 and 4; with flag '1' the start screen is expected to pass code 4
        // on to the reload screen.
        BDPrueba.fila(db, "EMISORES", "fiEmiCodigo", 0, "fcEmiNom", "SIN EMISOR");
        BDPrueba.fila(db, "EMISORES", "fiEmiCodigo", 4, "fcEmiNom", "BODEGAS SUR");
        db.close();
    }

    @Test(timeout = 120000)
    public void recargaDeEmisor_numeraConElEmisor() throws Exception {
        soloRecargas('1');
        FrmMenuAlmacen menu = menuAlmacen();
        ((ListView) menu.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        // abre checks that the started screen is FrmIniMAXReca, the start screen reached when flag
        // 47 is '1'.
        FrmIniMAXReca ini = abre(FrmIniMAXReca.class, menu);
        ini.findViewById(R.id.button1).performClick();
        // The Intent the start screen launched; its Emisor extra must be 4, since the default 0
        // passed to getIntExtra would mean the extra is missing.
        Intent vp = siguiente(ini);
        assertEquals(4, vp.getIntExtra("Emisor", 0));
        FrmVPRecarga reca = Robolectric.buildActivity(FrmVPRecarga.class, vp).setup().get();
        // idle() follows each setup and click so work posted to the main looper runs before the
        // next step reads views or dialogs.
        idle();
        ((EditText) reca.findViewById(R.id.etCodigArt)).setText(ART);
        reca.findViewById(R.id.btnOK).performClick();
        idle();
        // OK on the article code opens the line dialog as the newest dialog; its editText4 takes
        // the quantity in boxes.
        android.app.Dialog linea = ShadowDialog.getLatestDialog();
        ((EditText) linea.findViewById(R.id.editText4)).setText("1");
        // Armed before Aceptar so the AlertDialog raised while saving gets its positive button
        // pressed.
        luegoAlerta(AlertDialog.BUTTON_POSITIVE);
        linea.findViewById(R.id.btnaceptar).performClick();
        idle();
        // One box entered becomes 6 units (0.001 tolerance for the real column), and the line is
        // numbered 4, the emisor's code.
        assertEquals(6, numero("SELECT fdTralCan FROM TRASLIN WHERE fiTralNum = 4 AND fcTralArti = 'ART1'"), 0.001);
        // Exactly one TRASCAB header carries that number, so saving the line created a single
        // header.
        assertEquals(1, numero("SELECT COUNT(*) FROM TRASCAB WHERE fiTrasNum = 4"), 0);
    }

    /** No emisor: the notice says so and no recarga opens; Aceptar on it ends its wait, so the tap that showed it returns. */
    @Test(timeout = 120000)
    public void recargaSinEmisor_seRechaza() throws Exception {
        // With flag 47 at '0' the same menu row opens FrmIniPlusReca, and spinner3 is set to
        // position 0.
        soloRecargas('0');
        FrmMenuAlmacen menu = menuAlmacen();
        ((ListView) menu.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        FrmIniPlusReca ini = abre(FrmIniPlusReca.class, menu);
        ((Spinner) ini.findViewById(R.id.spinner3)).setSelection(0);
        idle();
        // One-element arrays let the posted lambdas hand back results, since captured locals must
        // be effectively final.
        String[] aviso = new String[1];
        boolean[] volvio = new boolean[1], seguia = new boolean[1];
        Handler main = new Handler(Looper.getMainLooper());
        // Posted before the click: while the notice waits inside performClick, the main looper
        // runs this, reads tvMsj1 and presses Aceptar.
        main.post(() -> {
            aviso[0] = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsj1)).getText().toString();
            ShadowDialog.getLatestDialog().findViewById(R.id.btAceptar).performClick();
            // Queued behind the Aceptar tap: if performClick has not returned by then, seguia
            // records it and BucleAnidado.sal() is called so the test ends instead of hanging.
            main.post(() -> {
                seguia[0] = !volvio[0];
                if (seguia[0]) BucleAnidado.sal();
            });
        });
        ini.findViewById(R.id.button1).performClick();
        // Set only once performClick returns, so seguia stays false when Aceptar alone ended the
        // wait.
        volvio[0] = true;
        idle();
        assertEquals("Emisor err\u00f3neo", aviso[0]);
        assertEquals(false, seguia[0]);
        // No started activity: without an emisor no reload screen opens.
        assertNull(shadowOf(ini).getNextStartedActivity());
    }

    @Test(timeout = 120000)
    public void existencias_listadoEnPantallaEImpresora() throws Exception {
        base("0").close();
        FrmMenuAlmacen menu = menuAlmacen();
        ((ListView) menu.findViewById(R.id.listView1)).performItemClick(null, 4, 4);
        listaEImprime(abre(FrmInven.class, menu), FrmListaInven.class, FrmImpriInven.class);
    }

    /** A terminal with no agent in GENERAL: the options screen says so and closes once accepted. */
    @Test(timeout = 120000)
    public void existenciasSinAgente_avisaYCierra() throws Exception {
        SQLiteDatabase db = base("0");
        // fiGenAge = 0 leaves the terminal without an agent.
        db.execSQL("UPDATE GENERAL SET fiGenAge = 0");
        db.close();
        inicio();
        String[] aviso = new String[1];
        // Posted before the activity is built, so it runs while setup shows the notice; it
        // captures the text and accepts it, after which the activity must be finishing.
        new Handler(Looper.getMainLooper()).post(() -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            aviso[0] = ((TextView) d.findViewById(R.id.tvMsj1)).getText().toString();
            d.findViewById(R.id.btAceptar).performClick();
        });
        FrmInven inven = Robolectric.buildActivity(FrmInven.class).setup().get();
        assertEquals("Agente no asignado", aviso[0]);
        assertEquals(true, inven.isFinishing());
    }

    @Test(timeout = 120000)
    public void inventarioPorFabricante_cuentaYListaElRecuento() throws Exception {
        SQLiteDatabase db = base("0");
        // fcGenSelCli '1' and manufacturer 3 on every article make menu row 3 start the count with
        // lInvFab true, a count for one manufacturer.
        db.execSQL("UPDATE GENERAL SET fcGenSelCli = '1'");
        // Article codes as the office sends them: right-aligned in 15 (GestorInventa.leeInventa looks them up so)
        String codigo = quaritix.beans.MdShared.LPAD(ART, 15);
        // Every article and stock row gets the same padded code, so ARTICULOS and ALMACEN still
        // match each other.
        db.execSQL("UPDATE ARTICULOS SET fiArtFab = 3, fcArtCodigo = ?", new Object[] {codigo});
        db.execSQL("UPDATE ALMACEN SET fcAlmCod = ?", new Object[] {codigo});
        BDPrueba.fila(db, "FABRICANTES", "fiFabCodigo", 3, "fcFabNombre", "AGUAS SA");
        db.close();
        FrmMenuAlmacen menu = menuAlmacen();
        ((ListView) menu.findViewById(R.id.listView1)).performItemClick(null, 3, 3);
        Intent i = siguiente(menu);
        assertEquals(true, i.getBooleanExtra("lInvFab", false));
        FrmVPInvEnt inv = Robolectric.buildActivity(FrmVPInvEnt.class, i).setup().get();
        idle();
        luegoPulsa(R.id.btSi);   // "¿Desea realizar el inventario del fabricante AGUAS SA?"
        // Accepts the dialog shown after the Sí, which lets the screen load the manufacturer's
        // lines.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnaceptar).performClick();
        ListView lineas = inv.findViewById(R.id.lvART);
        // The lines load off the main thread, so this waits up to 200 rounds of idle plus 25 ms
        // (about 5 seconds) until the adapter exists and has rows.
        for (int n = 0; n < 200 && (lineas.getAdapter() == null || lineas.getAdapter().getCount() == 0); n++) {
            idle();
            Thread.sleep(25);
        }
        assertEquals(1, lineas.getAdapter().getCount());   // ART1 pending, with its INVENTA row at 0
        // TRIM matches the 15-character padded code; fiSiInven 0 is the pending state of the one
        // line.
        assertEquals(0, numero("SELECT fiSiInven FROM INVENTA WHERE TRIM(fcInvArti) = 'ART1'"), 0);

        lineas.performItemClick(null, 0, 0);   // the pending line
        idle();
        android.app.Dialog linea = ShadowDialog.getLatestDialog();
        ((EditText) linea.findViewById(R.id.etCan)).setText("18");
        linea.findViewById(R.id.btnOk).performClick();
        idle();
        assertEquals(18, numero("SELECT fdInvCan FROM INVENTA WHERE TRIM(fcInvArti) = 'ART1' AND fiSiInven = 1"), 0.001);

        // The count's listing, as the count screen's menu "Consulta inventario recogido" starts it
        listaEImprime(Robolectric.buildActivity(FrmAcotaInvEnt.class).setup().get(), FrmListaEntInv.class, FrmImpriEntInv.class);
    }

    /** Builds the screen a started, checking it is the one expected. */
    private static <T extends android.app.Activity> T abre(Class<T> clase, android.app.Activity a) {
        Intent i = siguiente(a);
        // Compares class names so a wrong target fails here, then builds the activity from that
        // same Intent so its extras reach the new screen.
        assertEquals(clase.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(clase, i).setup().get();
    }

    /** Lists the documents the acota screen selects, on screen, then checks the printer screen it starts. */
    private static void listaEImprime(android.app.Activity acota, Class<? extends android.app.Activity> lista, Class<?> impri) {
        ((RadioButton) acota.findViewById(R.id.rbPantalla)).setChecked(true);
        // The confirmation appears during performClick, so the Sí answer is set up before the
        // click.
        luegoPulsa(R.id.btSi);   // "¿Confirma listado?"
        acota.findViewById(R.id.btnOK).performClick();
        android.app.Activity pantalla = abre(lista, acota);
        idle();
        // Exactly one listed row: each caller prepares a single ART1 document or line.
        assertEquals(1, ((ListView) pantalla.findViewById(R.id.listView1)).getAdapter().getCount());
        ((RadioButton) acota.findViewById(R.id.rbImpresora)).setChecked(true);
        luegoPulsa(R.id.btSi);
        acota.findViewById(R.id.btnOK).performClick();
        assertEquals(impri.getName(), siguiente(acota).getComponent().getClassName());
    }

    /** Types ART1 on the document screen and saves a line of the given boxes in its line dialog. */
    private static void linea(android.app.Activity doc, String cajas) {
        ((EditText) doc.findViewById(R.id.etCodigArt)).setText(ART);
        doc.findViewById(R.id.btnOK).performClick();
        idle();
        android.app.Dialog linea = ShadowDialog.getLatestDialog();
        ((EditText) linea.findViewById(R.id.editText4)).setText(cajas);
        linea.findViewById(R.id.btnaceptar).performClick();
        idle();
    }

    @Test(timeout = 120000)
    public void precargaGrabada_seListaEnPantallaEImpresora() throws Exception {
        base("0").close();
        FrmMenuAlmacen menu = menuAlmacen();
        ((ListView) menu.findViewById(R.id.listView1)).performItemClick(null, 1, 1);
        FrmVPPrecarga preca = Robolectric.buildActivity(FrmVPPrecarga.class, siguiente(menu)).setup().get();
        idle();
        linea(preca, "3");
        shadowOf(preca).clickMenuItem(2);   // "Consulta/Impresión" of the pre-load screen
        FrmAcotaPrecarga acota = abre(FrmAcotaPrecarga.class, preca);
        listaEImprime(acota, FrmListaPrecarga.class, FrmImpriPrecarga.class);
    }

    @Test(timeout = 120000)
    public void regularizacionGrabada_seListaEnPantallaEImpresora() throws Exception {
        SQLiteDatabase db = base("0");
        // Movement concept 5, ROTURA with sign S, for the regularisation line saved below.
        BDPrueba.fila(db, "CONCEPTOSMOV", "fiCovConcepto", 5, "fcCovTexto", "ROTURA", "fcCovSigno", "S");
        db.close();
        FrmMenuAlmacen menu = menuAlmacen();
        ((ListView) menu.findViewById(R.id.listView1)).performItemClick(null, 2, 2);
        FrmVPRegula regu = Robolectric.buildActivity(FrmVPRegula.class, siguiente(menu)).setup().get();
        idle();
        linea(regu, "1");
        shadowOf(regu).clickMenuItem(1);   // "Consulta Regularizaciones"
        FrmAcotaRegula acota = abre(FrmAcotaRegula.class, regu);
        listaEImprime(acota, FrmListaRegula.class, FrmImpriRegula.class);
    }

    @Test(timeout = 120000)
    public void existenciasConLotes_desgloseDelArticulo() throws Exception {
        SQLiteDatabase db = conLotes();
        // 20 units of ART1 in lot L-77 with presentation 0, the only lot the lots screen must
        // list.
        BDPrueba.fila(db, "ALMACENTRZ", "fiTRZ_Ind", 1, "fcTRZCodigo", ART, "fiTrzPres", 0, "fcTRZLote", "L-77", "fdTRZCanti", 20.0);
        db.close();
        FrmMenuAlmacen menu = menuAlmacen();
        ((ListView) menu.findViewById(R.id.listView1)).performItemClick(null, 4, 4);
        FrmInven inven = abre(FrmInven.class, menu);
        ((RadioButton) inven.findViewById(R.id.rbPantalla)).setChecked(true);
        ((android.widget.CheckBox) inven.findViewById(R.id.chkTrz)).setChecked(true);
        luegoPulsa(R.id.btSi);   // "¿Confirma listado?"
        inven.findViewById(R.id.btnOK).performClick();
        FrmListaInven lista = abre(FrmListaInven.class, inven);
        idle();
        ListView lv = lista.findViewById(R.id.listView1);
        lotes(lv).performClick();
        FrmListaInvTRZ lotes = abre(FrmListaInvTRZ.class, lista);
        idle();
        ListView lvLotes = lotes.findViewById(R.id.listView1);
        assertEquals(1, lvLotes.getAdapter().getCount());
    }

    /** The lots button of a listing's first row, shown only for a traced article with lots. */
    private static android.view.View lotes(ListView lv) {
        // getView with a null convertView inflates the first row straight from the adapter,
        // without laying out the ListView.
        android.view.View b = lv.getAdapter().getView(0, null, lv).findViewById(R.id.btntrz);
        assertEquals(android.view.View.VISIBLE, b.getVisibility());
        return b;
    }

    /** The base with traceability on (GENERAL.fcGenFun[12]) and ART1 traced. */
    private static SQLiteDatabase conLotes() throws Exception {
        SQLiteDatabase db = base("0");
        // "%50s" of "" gives 50 spaces, which become '0's, so only flag 12 of fcGenFun is on;
        // every article then gets fcArtTrz '1'.
        StringBuilder fun = new StringBuilder(String.format("%50s", "").replace(' ', '0'));
        fun.setCharAt(12, '1');
        db.execSQL("UPDATE GENERAL SET fcGenFun = ?", new Object[] {fun.toString()});
        db.execSQL("UPDATE ARTICULOS SET fcArtTrz = '1'");
        // Returned open so callers can add their lot rows before closing it.
        return db;
    }

    @Test(timeout = 120000)
    public void recuentoConLotes_desgloseDelArticulo() throws Exception {
        SQLiteDatabase db = conLotes();
        // A counted INVENTA line of 18 and its INVTRZ row of 18 in L-77, so both lot screens show
        // one row.
        BDPrueba.fila(db, "INVENTA", "fiInv_Ind", 1, "fcInvArti", ART, "fiInvPress", 0, "fdInvCan", 18.0, "fiSiInven", 1);
        BDPrueba.fila(db, "INVTRZ", "fiITrz_Ind", 1, "fcTrzCodigo", ART, "fiTrzPress", 0, "fdTrzCan", 18.0, "fcTrzLote", "L-77");
        db.close();
        inicio();
        FrmAcotaInvEnt acota = Robolectric.buildActivity(FrmAcotaInvEnt.class).setup().get();
        ((RadioButton) acota.findViewById(R.id.rbPantalla)).setChecked(true);
        ((android.widget.CheckBox) acota.findViewById(R.id.chkTrz)).setChecked(true);
        luegoPulsa(R.id.btSi);   // "¿Confirma listado?"
        acota.findViewById(R.id.btnOK).performClick();
        FrmListaEntInv lista = abre(FrmListaEntInv.class, acota);
        idle();
        ListView lv = lista.findViewById(R.id.listView1);
        lotes(lv).performClick();
        FrmDesgloInvEntTRZ desglose = abre(FrmDesgloInvEntTRZ.class, lista);
        idle();
        assertEquals(1, ((ListView) desglose.findViewById(R.id.listView1)).getAdapter().getCount());

        // The count screen's line button (LinInvEntListAdapter) shows the same lots
        Intent i = new Intent(lista, FrmListaInvEntTRZ.class).putExtra("Articulo", ART).putExtra("Press", 0)
                .putExtra("Descripcion", "AGUA 1L").putExtra("Decican", 2);
        FrmListaInvEntTRZ lotes = Robolectric.buildActivity(FrmListaInvEntTRZ.class, i).setup().get();
        idle();
        assertEquals(1, ((ListView) lotes.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test(timeout = 120000)
    public void lineaDeRecargaConLotes_desglose() throws Exception {
        SQLiteDatabase db = conLotes();
        BDPrueba.fila(db, "TRASCAB", "fiTrasNum", 3, "fcTrasFecha", "16/12/2026", "fiTrasAlmaD", 1, "fiTrasAge", 7);
        BDPrueba.fila(db, "TRASLIN", "fiTral_Ind", 1, "fiTralNum", 3, "fiTralLin", 1, "fcTralArti", ART, "fdTralCan", 12.0);
        BDPrueba.fila(db, "TRASLINTRZ", "fiTrzlCod", 3, "fiTrzlLin", 1, "fiTrzlNum", 1, "fdTrzlCan", 12.0, "fcTrzlLote", "L-77");
        db.close();
        inicio();
        // As the reload line's info button (LinRecaListAdapter) starts it
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FrmListaTraTRZ.class)
                .putExtra("Recarga", 3).putExtra("Linea", 1).putExtra("Descripcion", "AGUA 1L").putExtra("Decican", 2)
                .putExtra("Articulo", ART).putExtra("Press", 0).putExtra("Opci", "1");
        FrmListaTraTRZ lotes = Robolectric.buildActivity(FrmListaTraTRZ.class, i).setup().get();
        idle();
        assertEquals(1, ((ListView) lotes.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    /** The count's listing to a bonded printer (agent printer type 1), as FrmImpriTest checks printing. */
    @Test(timeout = 120000)
    public void recuentoImpreso() throws Exception {
        SQLiteDatabase db = base("0");
        // The agent gets printer type 1 and 40 columns.
        db.execSQL("UPDATE AGENTES SET fiAgeImpresora = 1, fiAgeLin = 40");
        BDPrueba.fila(db, "INVENTA", "fiInv_Ind", 1, "fcInvArti", ART, "fiInvPress", 0, "fdInvCan", 18.0, "fiSiInven", 1);
        db.close();
        String texto = imprimeRecuento(acota -> { }, "AGUA");
        // (?s) lets . span the printed line breaks; the text must hold the title and an AGUA 1L
        // line with 18.00.
        org.junit.Assert.assertTrue(texto, texto.matches("(?s).*ENTRADA INVENTARIO.*AGUA 1L +18.00 .*"));
    }

    /** The count's listing sent to BT-200 from FrmAcotaInvEnt with the given filters: what was printed once it holds hasta. */
    private static String imprimeRecuento(java.util.function.Consumer<FrmAcotaInvEnt> filtros, String hasta) throws Exception {
        inicio();
        java.util.concurrent.LinkedBlockingQueue<Runnable> tareas = new java.util.concurrent.LinkedBlockingQueue<>();
        // From here on every AsyncTask submission lands in tareas instead of running, so the test
        // decides when each runs.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        java.io.ByteArrayOutputStream impreso = new java.io.ByteArrayOutputStream();
        // Sets up a printer named BT-200 whose output is collected in impreso.
        FrmImpriTest.impresora("BT-200", impreso);

        FrmAcotaInvEnt acota = Robolectric.buildActivity(FrmAcotaInvEnt.class).setup().get();
        filtros.accept(acota);
        ((RadioButton) acota.findViewById(R.id.rbImpresora)).setChecked(true);
        luegoPulsa(R.id.btSi);
        acota.findViewById(R.id.btnOK).performClick();
        abre(FrmImpriEntInv.class, acota);
        // The first task is the load; after idle hands its result to the main thread, the second
        // queued task is run as the print.
        tareas.poll(10, java.util.concurrent.TimeUnit.SECONDS).run();
        idle();
        tareas.poll(10, java.util.concurrent.TimeUnit.SECONDS).run();
        String texto = "";
        // The print may write from another thread, so the buffer is read under its lock every 50
        // ms, up to 100 times (about 5 seconds), until it contains hasta; ISO-8859-1 maps each
        // byte to one char.
        for (int n = 0; n < 100 && !texto.contains(hasta); n++) {
            Thread.sleep(50);
            synchronized (impreso) { texto = new String(impreso.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1); }
        }
        return texto;
    }

    /** Nothing counted yet: the load, on the print task's worker thread, says there is nothing to list, and nothing goes to print. */
    @Test(timeout = 120000)
    public void recuentoVacioImpreso_avisa() throws Exception {
        SQLiteDatabase db = base("0");
        db.execSQL("UPDATE AGENTES SET fiAgeImpresora = 1, fiAgeLin = 40");
        db.close();
        inicio();
        java.util.concurrent.LinkedBlockingQueue<Runnable> tareas = new java.util.concurrent.LinkedBlockingQueue<>();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        FrmImpriTest.impresora("BT-200", new java.io.ByteArrayOutputStream());
        FrmAcotaInvEnt acota = Robolectric.buildActivity(FrmAcotaInvEnt.class).setup().get();
        ((RadioButton) acota.findViewById(R.id.rbImpresora)).setChecked(true);
        luegoPulsa(R.id.btSi);
        acota.findViewById(R.id.btnOK).performClick();
        abre(FrmImpriEntInv.class, acota);
        // Dialogos.enHilo runs the queued load on a separate thread and yields a Throwable, from
        // which avisoSale takes the notice text compared below.
        Throwable fallo = Dialogos.enHilo(tareas.poll(10, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals("No existen datos en las acotaciones", Dialogos.avisoSale(fallo));
        // No further task was queued, so nothing went to the printer.
        org.junit.Assert.assertTrue("tarea de impresion", tareas.isEmpty());
    }

    /** An empty logo.jpg (a download cut short) stops the count's PDF in the background task: the error is shown, no viewer opens the unfinished file. */
    @Test(timeout = 120000)
    public void recuentoEnPdf_logoIlegibleSeAvisa() throws Exception {
        SQLiteDatabase db = base("0");
        BDPrueba.fila(db, "INVENTA", "fiInv_Ind", 1, "fcInvArti", ART, "fiInvPress", 0, "fdInvCan", 18.0, "fiSiInven", 1);
        db.close();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // "Imprimir en PDF", files on the external storage (FrmConfigurar's default)
        app.getSharedPreferences("parametros", 0).edit().putBoolean("impripdf", true).putBoolean("sdBD", true).commit();
        inicio();
        // Creates a zero-byte logo.jpg in MiBaseDeDatos under external files; FileOutputStream
        // throws if that folder is absent.
        new java.io.FileOutputStream(new java.io.File(app.getExternalFilesDir(null), "MiBaseDeDatos/logo.jpg")).close();
        java.util.concurrent.LinkedBlockingQueue<Runnable> tareas = new java.util.concurrent.LinkedBlockingQueue<>();
        FrmImpriEntInv frm = recuentoAImprimir(tareas, acota -> { });
        // imgmail starts the PDF path: one load task, then one PDF task.
        frm.findViewById(R.id.imgmail).performClick();
        tareas.poll(10, java.util.concurrent.TimeUnit.SECONDS).run();   // the load
        idle();
        Throwable fallo = Dialogos.enHilo(tareas.poll(10, java.util.concurrent.TimeUnit.SECONDS));   // the PDF
        idle();
        // The PDF task must not throw (a failure shows its cause); the error must instead appear
        // in the latest AlertDialog naming logo.jpg, and no viewer may start.
        assertNull(fallo == null ? "" : String.valueOf(fallo.getCause()), fallo);
        String aviso = String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        org.junit.Assert.assertTrue(aviso, aviso.contains("logo.jpg"));
        assertNull(shadowOf(frm).getNextStartedActivity());
    }

    /** FrmAcotaInvEnt's listing with the given filters confirmed for the printer: the printer screen it opens, whose tasks go to tareas. */
    private static FrmImpriEntInv recuentoAImprimir(java.util.concurrent.LinkedBlockingQueue<Runnable> tareas,
            java.util.function.Consumer<FrmAcotaInvEnt> filtros) {
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        FrmAcotaInvEnt acota = Robolectric.buildActivity(FrmAcotaInvEnt.class).setup().get();
        filtros.accept(acota);
        ((RadioButton) acota.findViewById(R.id.rbImpresora)).setChecked(true);
        luegoPulsa(R.id.btSi);
        acota.findViewById(R.id.btnOK).performClick();
        return abre(FrmImpriEntInv.class, acota);
    }

    /** The count valued at tariff 1 exported to Excel by an agent whose printer is type 2 (no SW_ printer chosen): the sheet lists the counted article and its total. */
    @Test(timeout = 120000)
    public void recuentoEnExcel_impresoraTipo2_listaElArticulo() throws Exception {
        org.apache.poi.hssf.usermodel.HSSFSheet hoja = recuentoEnExcel(1);
        // Row 1 holds the description in cell 1 and the quantity 18.00 in cell 2.
        org.apache.poi.hssf.usermodel.HSSFRow fila = hoja.getRow(1);
        assertEquals("AGUA 1L", String.valueOf(fila.getCell(1)));
        assertEquals("18.00", String.valueOf(fila.getCell(2)));
        // The total row joins cells 0 and 1 with a space: 18 units × tariff 1.5 = 27.0.
        assertEquals("TOTAL Entrada Inventario 27.0", hoja.getRow(2).getCell(0) + " " + hoja.getRow(2).getCell(1));
    }

    /** The same count exported again on the same screen: the new sheet holds the article once and the same total. */
    @Test(timeout = 120000)
    public void recuentoEnExcelDosVeces_mismaHoja() throws Exception {
        org.apache.poi.hssf.usermodel.HSSFSheet hoja = recuentoEnExcel(2);
        // After two exports on one screen the sheet still totals 18 × 1.5 = 27.0, so the second
        // export did not add to the first.
        assertEquals("TOTAL Entrada Inventario 27.0", hoja.getRow(2).getCell(0) + " " + hoja.getRow(2).getCell(1));
    }

    /** 18 ART1 counted, valued at tariff 1 (1.5) and exported to Excel the given times on one printer screen by an agent with printer type 2: the last sheet. */
    private static org.apache.poi.hssf.usermodel.HSSFSheet recuentoEnExcel(int veces) throws Exception {
        SQLiteDatabase db = base("0");
        db.execSQL("UPDATE AGENTES SET fiAgeImpresora = 2, fiAgeLin = 40");
        db.execSQL("UPDATE ARTICULOS SET fdArtTar1 = 1.5");
        BDPrueba.fila(db, "INVENTA", "fiInv_Ind", 1, "fcInvArti", ART, "fiInvPress", 0, "fdInvCan", 18.0, "fiSiInven", 1);
        db.close();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        app.getSharedPreferences("parametros", 0).edit().putBoolean("impripdf", true).commit();   // no print on opening
        inicio();
        java.util.concurrent.LinkedBlockingQueue<Runnable> tareas = new java.util.concurrent.LinkedBlockingQueue<>();
        FrmImpriEntInv frm = recuentoAImprimir(tareas, acota -> acota.findViewById(R.id.chkVal).performClick());   // valued: Tarifa-1, price and amount
        // Each round taps Excel, runs the queued load and lets idle write data.xls; only the file
        // left by the last round is read.
        for (int n = 0; n < veces; n++) {
            frm.findViewById(R.id.imgExcell).performClick();
            tareas.poll(10, java.util.concurrent.TimeUnit.SECONDS).run();   // the load
            idle();   // data.xls written
        }
        // try-with-resources closes the stream; HSSFWorkbook reads the whole .xls on construction,
        // so the sheet stays usable after return.
        try (java.io.FileInputStream xls = new java.io.FileInputStream(new java.io.File(quaritix.beans.MdShared.RutaBD(app), "data.xls"))) {
            return new org.apache.poi.hssf.usermodel.HSSFWorkbook(xls).getSheetAt(0);
        }
    }

    /** The count printed valued at tariff 1 with lot detail: the total is the line's value, its lot row adds nothing. */
    @Test(timeout = 120000)
    public void recuentoConLotesImpreso_totalDeLaLinea() throws Exception {
        SQLiteDatabase db = conLotes();
        db.execSQL("UPDATE AGENTES SET fiAgeImpresora = 1, fiAgeLin = 40");
        db.execSQL("UPDATE ARTICULOS SET fdArtTar1 = 1.5");
        // 8 units counted, in boxes of 6, all of lot L-77
        BDPrueba.fila(db, "INVENTA", "fiInv_Ind", 1, "fcInvArti", ART, "fiInvPress", 0, "fdInvCan", 8.0, "fiSiInven", 1);
        BDPrueba.fila(db, "INVTRZ", "fiITrz_Ind", 1, "fcTrzCodigo", ART, "fiTrzPress", 0, "fdTrzCan", 8.0, "fcTrzLote", "L-77");
        db.close();
        // Filters set before confirming: valued at tariff 1, spagru at position 1 and lot detail;
        // the wait ends once TOTAL ENTRADA has printed.
        String texto = imprimeRecuento(acota -> {
            ((android.widget.CheckBox) acota.findViewById(R.id.chkVal)).setChecked(true);   // Tarifa-1
            ((Spinner) acota.findViewById(R.id.spagru)).setSelection(1);   // Comercial
            ((android.widget.CheckBox) acota.findViewById(R.id.chkTrz)).setChecked(true);
        }, "TOTAL ENTRADA");
        // 8 units × 1.5 = 12,00, printed with a decimal comma and followed by a non-digit, so the
        // lot row's 8 units were not added to the total.
        org.junit.Assert.assertTrue(texto, texto.matches("(?s).*TOTAL ENTRADA INVENTARIO +12,00\\D.*"));
    }
}
