/*
 * Tests grouped promotions, the incomplete-promotion screen and offer types 4 and 8 on an order
 * built from FrmVPVentasTest data. agrupacion writes a grouping's rows and must run before
 * abreAgrupacion. abreAgrupacion walks from the lines screen to FrmAgruProm and then to
 * FrmAgruPromLin, asserting each step, and leaves the activities and start intents in static
 * fields. Results then travel back in reverse: FrmAgruPromLin to FrmAgruProm, then FrmAgruProm to
 * the lines activity in FrmOfertasTest.av, each matched to the intent that started it.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Promotions not covered by FrmOfertasTest (whose data and steps this reuses): a grouped promotion
 * (AGPROMOS*) chosen from the lines screen on FrmAgruProm / FrmAgruPromLin, the incomplete-promotion
 * screen FrmCompletaProm the close opens with the "CompletaProm" preference, and offer types 4
 * (line discount) and 8 (amount off).
 */
@RunWith(RobolectricTestRunner.class)
public class FrmPromocionesTest {
    /**
     * Set by abreAgrupacion so that a test can hand FrmAgruPromLin's result back to it; static, so
     * each call overwrites it.
     */
    static FrmAgruProm ap;
    /** The intents FrmAgruProm (0) and FrmAgruPromLin (1) were started with. */
    static ShadowActivity.IntentForResult[] ida = new ShadowActivity.IntentForResult[2];

    @Before
    public void datos() throws Exception {
        // Each test starts from the sale data that FrmVPVentasTest prepares.
        FrmVPVentasTest.prepara();
    }

    /** Grouping AG1 for every client, from 2024 to 2099: buy 6 of ART1 (sale line 1), get 1 of ART1 (gift line 1); venta: the set sale quantity. */
    static void agrupacion(double venta) {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // Header of AG1; the from and to date columns are stored as yyyyMMdd and FrmAgruProm
            // lists them as dd/MM/yyyy.
            BDPrueba.fila(db, "AGPROMOS", "fiAgPInd", 1, "fcAgPAgrupacion", "AG1", "fcAgPNombre", "PACK VERANO", "fcAgPFechas", "1",
                    "fcAgPDeFecha", "20240101", "fcAgPHaFecha", "20991231");
            BDPrueba.fila(db, "AGPROMOSLINS", "fiAgPLsInd", 1, "fcAgPLsAgrupacion", "AG1", "fcAgPLsTipoLinea", "C", "fiAgPLsLinea", 1,
                    "fcAgPLsTipoCodigo", "TOD");
            BDPrueba.fila(db, "AGPROMOSLINS", "fiAgPLsInd", 2, "fcAgPLsAgrupacion", "AG1", "fcAgPLsTipoLinea", "V", "fiAgPLsLinea", 1,
                    "fiAgPLsSublinea", 1, "fcAgPLsTipoCodigo", "ART", "fcAgPLsCodigo", "ART1", "fdAgPLsCantidad", 6.0);
            BDPrueba.fila(db, "AGPROMOSLINS", "fiAgPLsInd", 3, "fcAgPLsAgrupacion", "AG1", "fcAgPLsTipoLinea", "O", "fiAgPLsLinea", 1,
                    "fiAgPLsSublinea", 1, "fcAgPLsTipoCodigo", "ART", "fcAgPLsCodigo", "ART1", "fdAgPLsCantidad", 1.0);
            // Quantities preset on FrmAgruPromLin: venta units on the sale line, 1 on the gift
            // line. With 6 they match the line and are accepted; with 4 they are refused.
            BDPrueba.fila(db, "AGPROMOSADEF", "fiAgPDfInd", 1, "fcAgPDfAgrupacion", "AG1", "fcAgPDfTipoLinea", "V", "fiAgPDfLinea", 1,
                    "fiAgPDfSublinea", 1, "fcAgPDfArticulo", "ART1", "fcAgPDfTipoCantidad", "U", "fdAgPDfCantidad", venta);
            BDPrueba.fila(db, "AGPROMOSADEF", "fiAgPDfInd", 2, "fcAgPDfAgrupacion", "AG1", "fcAgPDfTipoLinea", "O", "fiAgPDfLinea", 1,
                    "fiAgPDfSublinea", 1, "fcAgPDfArticulo", "ART1", "fcAgPDfTipoCantidad", "U", "fdAgPDfCantidad", 1.0);
        }
    }

    /** Lines screen → its grouping button → FrmAgruProm → AG1 tapped → FrmAgruPromLin (the sale lines shown). */
    static FrmAgruPromLin abreAgrupacion() {
        // The chained assignment keeps the lines activity in FrmOfertasTest.av, where the tests
        // and FrmOfertasTest's helpers read it.
        FrmVPArtVenta av = FrmOfertasTest.av = Robolectric.buildActivity(FrmVPArtVenta.class,
                FrmVPVentasTest.cliente(FrmVPVentasTest.CLI, new FrmVPVentas[1])).setup().get();
        FrmVPVentasTest.idle();
        View boton = av.findViewById(R.id.btnAgruprom);
        assertEquals(View.VISIBLE, boton.getVisibility());
        boton.performClick();
        // Keeps the intent and request code so the result can later be routed back to this start.
        ida[0] = shadowOf(av).getNextStartedActivityForResult();
        assertEquals(FrmAgruProm.class.getName(), ida[0].intent.getComponent().getClassName());
        FrmAgruProm ap = Robolectric.buildActivity(FrmAgruProm.class, ida[0].intent).setup().get();
        ListView lv = ap.findViewById(R.id.listView1);
        // Only AG1 was written, so exactly one row is listed.
        assertEquals(1, lv.getAdapter().getCount());
        // Builds the row straight from the adapter to read its texts and pass it as the clicked
        // view.
        View fila = lv.getAdapter().getView(0, null, lv);
        assertEquals("AG1", FrmFichaRentaTest.texto(fila, R.id.tvCodProm));
        assertEquals("PACK VERANO", FrmFichaRentaTest.texto(fila, R.id.tvdescripcion));
        assertEquals("01/01/2024", FrmFichaRentaTest.texto(fila, R.id.tvdfecha));
        assertEquals("31/12/2099", FrmFichaRentaTest.texto(fila, R.id.tvhfecha));
        lv.performItemClick(fila, 0, 0);
        ida[1] = shadowOf(ap).getNextStartedActivityForResult();
        assertEquals(FrmAgruPromLin.class.getName(), ida[1].intent.getComponent().getClassName());
        FrmAgruPromLin lin = Robolectric.buildActivity(FrmAgruPromLin.class, ida[1].intent).setup().get();
        FrmVPVentasTest.idle();
        assertEquals(1, ((ListView) lin.findViewById(R.id.listView1)).getAdapter().getCount());
        // Stored for the test, which returns the lines screen's result to this FrmAgruProm.
        FrmPromocionesTest.ap = ap;
        return lin;
    }

    /** Grouped promotion: accepted on FrmAgruPromLin, the order gets its header line, the 6 sold and the 1 given. */
    @Test(timeout = 120000)
    public void agrupacion_desdeLasLineas() {
        agrupacion(6.0);
        FrmAgruPromLin lin = abreAgrupacion();
        lin.findViewById(R.id.btnAceptar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(lin).getResultCode());
        // FrmAgruPromLin's result reaches FrmAgruProm, which finishes OK itself; its own result
        // then goes to the lines activity.
        shadowOf(ap).receiveResult(ida[1].intent, Activity.RESULT_OK, shadowOf(lin).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(ap).getResultCode());
        shadowOf(FrmOfertasTest.av).receiveResult(ida[0].intent, Activity.RESULT_OK, shadowOf(ap).getResultIntent());
        FrmVPVentasTest.idle();
        try (SQLiteDatabase db = FrmVPVentasTest.bd(); Cursor c = db.rawQuery("SELECT fcArticulo, fdCan, fdPrecio, fdDto, fcClaveAP, fcDesc"
                + " FROM PEDIDOSLIN ORDER BY fiLinea", null)) {
            // Three lines: the grouping's header, the 6 sold, and the 1 given.
            assertEquals(3, c.getCount());
            c.moveToFirst(); // the grouping's header line
            assertEquals("***", c.getString(0));
            assertEquals("PACK VERANO", c.getString(5));
            // fcClaveAP starts with the grouping code, a tab and the line's letter: T for the
            // header, V for sold, O for given.
            assertTrue(c.getString(4).startsWith("AG1\tT"));
            c.moveToNext(); // sold
            assertEquals("ART1", c.getString(0));
            assertEquals(6.0, c.getDouble(1), 0.001);
            // The sold line keeps the article's 2.50 price with no discount.
            assertEquals(2.5, c.getDouble(2), 0.001);
            assertEquals(0.0, c.getDouble(3), 0.001);
            assertTrue(c.getString(4).startsWith("AG1\tV"));
            c.moveToNext(); // given: 100 % off
            assertEquals("ART1", c.getString(0));
            assertEquals(1.0, c.getDouble(1), 0.001);
            // The gift line is charged nothing through a 100 % discount.
            assertEquals(100.0, c.getDouble(3), 0.001);
            assertTrue(c.getString(4).startsWith("AG1\tO"));
        }
    }

    /** The grouping's sale line asks for exactly 6: with 4 set, Aceptar is refused and nothing comes back. */
    @Test(timeout = 120000)
    public void agrupacion_cantidadIncorrecta_rechazada() {
        agrupacion(4.0);
        FrmAgruPromLin lin = abreAgrupacion();
        // Set up before the click so the refusal dialog's Aceptar gets pressed.
        Dialogos.pulsa(R.id.btAceptar);
        lin.findViewById(R.id.btnAceptar).performClick();
        assertTrue(FrmVPVentasTest.avisoComun().contains("Las cantidades en la linea de venta  01 no son correctas."));
        // Refused: FrmAgruPromLin finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lin).getResultCode());
        assertTrue(lin.isFinishing());
    }

    /** With "CompletaProm" set, closing 7 units of a 3 x 2 offer opens FrmCompletaProm: 2 units missing. */
    @Test(timeout = 120000)
    public void completaProm_alCerrar() {
        // Seven units is two groups of 3 plus 1. The next group, 9, needs 2 more, which is the
        // missing count asserted from TmpPROM.
        FrmOfertasTest.oferta("fiOfeTipo", 2, "fdOfeCan", 3.0, "fdOfeAdi", 2.0);
        // Set before cierra, since the close reads it to open FrmCompletaProm.
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
                .putBoolean("CompletaProm", true).commit();
        DialogFragment fin = FrmOfertasTest.cierra(FrmOfertasTest.linea(), "7");
        ShadowActivity.IntentForResult r = shadowOf(FrmOfertasTest.av).getNextStartedActivityForResult();
        assertEquals(FrmCompletaProm.class.getName(), r.intent.getComponent().getClassName());
        FrmCompletaProm cp = Robolectric.buildActivity(FrmCompletaProm.class, r.intent).setup().get();
        try (SQLiteDatabase db = FrmVPVentasTest.bd(); Cursor c = db.rawQuery("SELECT PROmCantVend, PROmCantFalt FROM TmpPROM", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(7.0, c.getDouble(0), 0.001);
            assertEquals(2.0, c.getDouble(1), 0.001);
        }
        ListView lv = cp.findViewById(R.id.listView1);
        assertEquals(1, lv.getAdapter().getCount());
        // The close dialog is still shown while FrmCompletaProm is open.
        assertTrue(fin.isAdded());
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        // Picking the row ends FrmCompletaProm with result code 60. Handing 60 back to the lines
        // activity removes the close dialog.
        assertEquals(60, shadowOf(cp).getResultCode());
        shadowOf(FrmOfertasTest.av).receiveResult(r.intent, 60, null);
        FrmVPVentasTest.idle();
        assertFalse(fin.isAdded()); // the close is called off, to complete the promotion
    }

    /** The discount of order line 1 (main subline), which carries offer type tipo. */
    static double dtoLinea(int tipo) {
        try (SQLiteDatabase db = FrmVPVentasTest.bd(); Cursor c = db.rawQuery("SELECT fdDto, fiOfeTip, fdPrecio FROM PEDIDOSLIN"
                + " WHERE fiLinea = 1 AND fiSubLinea = 0", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(tipo, c.getInt(1));
            return c.getDouble(0);
        }
    }

    /** Type 4 applied as a percentage (fiOfeApli 1): the price stays 2.50 and the line takes 10 % off. */
    @Test(timeout = 120000)
    public void tipo4_descuento() {
        FrmOfertasTest.oferta("fiOfeTipo", 4, "fdOfeDto1", 10.0, "fiOfeApli", 1);
        View art = FrmOfertasTest.linea();
        assertEquals("2.50", FrmOfertasTest.precio(art));
        FrmOfertasTest.graba(FrmOfertasTest.cierra(art, "6"));
        assertEquals(10.0, dtoLinea(4), 0.001);
        // 6 × 2.50 = 15.00, less 10 % gives the 13.50 gross.
        assertEquals(13.5, FrmOfertasTest.bruto(), 0.001);
    }

    /** Type 8, amount off: 0.50 taken off the 2.50 price, no line discount. */
    @Test(timeout = 120000)
    public void tipo8_importe() {
        FrmOfertasTest.oferta("fiOfeTipo", 8, "fdOfePre1", 0.5);
        View art = FrmOfertasTest.linea();
        // 2.50 less the 0.50 off shows as 2.00.
        assertEquals("2.00", FrmOfertasTest.precio(art));
        FrmOfertasTest.graba(FrmOfertasTest.cierra(art, "6"));
        // Checks subline 0 holds ART1, 6, 2.0 and offer type 8.
        FrmOfertasTest.subLinea(0, "ART1", 6, 2.0, 8);
        assertEquals(0.0, dtoLinea(8), 0.001);
        // 6 × 2.00 = 12.00 gross, with nothing taken off the line.
        assertEquals(12.0, FrmOfertasTest.bruto(), 0.001);
    }
}
