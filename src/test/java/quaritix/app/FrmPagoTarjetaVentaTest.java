/*
 * Drives a card charge through two flows and checks what each one saves: a sale's close
 * (PEDIDOSCAB) and a client's pending receivables (COBROS). Before each test a pinpad is started
 * and a bank host is started on a port. After each test, cerrar closes both. desgloseDeLaVenta
 * leaves the close dialog's view, the lines activity and the split screen's intent in fields, and
 * vuelve reads them. So vuelve only works after desgloseDeLaVenta in the same test. pagaConTarjeta
 * opens FrmPagoTarjeta from a split screen, runs it until it finishes, and hands its result back.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanranex.ecoa10.EcoA10;
import com.lanranex.ecoa10.display.logo.PinpadStandIn;
import com.lanranex.ecoa10.message.BankHostStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Card payment inside a sale and a collection: the sale's close (FinDialogoFragment -> FrmDesglosePago) and
 * the client's pending receivables (FrmPendCobro -> FrmDesglosePago) charge the card amount on
 * FrmPagoTarjeta against the pinpad and bank host stand-ins, and the code writes it to the
 * document (PEDIDOSCAB.fdFacTarjeta) or the collection (COBROS.fdCobTarjeta).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES", shadows = FrmPagoTarjetaTest.PdfEnImagenes.class)
public class FrmPagoTarjetaVentaTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own pinpad and host
     * objects.
     */
    private final PinpadStandIn pinpad = new PinpadStandIn();
    private final BankHostStandIn host = new BankHostStandIn();
    /**
     * The port returned by host.start(0), passed to sistemaDePago so that the payment setup
     * reaches this host.
     */
    private int puertoHost;
    /**
     * Set by desgloseDeLaVenta: lineas is the lines activity that started FrmDesglosePago and
     * takes its result. fin is the close dialog's decor view, and aDesglose is the intent the
     * result must be matched to.
     */
    private FrmVPArtVenta lineas;
    private View fin;
    private Intent aDesglose;

    @Before
    public void pinpad() throws Exception {
        // The pinpad is started before the host; cerrar closes both, pinpad first.
        FrmPagoTarjetaTest.arranca(pinpad);
        puertoHost = host.start(0);
    }

    @After
    public void cerrar() throws Exception {
        // Polls EcoA10.terminate() up to 200 times, 50 ms apart (about 10 s), and stops as soon as
        // it returns true. Either way, the pinpad and host are closed afterwards.
        for (int n = 0; n < 200 && !EcoA10.terminate(); n++) Thread.sleep(50);
        pinpad.close();
        host.close();
    }

    /** Ventas -> client -> 6 x ART1 -> close, PAGADO 18,15 with nothing in cash -> Desglose. */
    private FrmDesglosePago desgloseDeLaVenta() throws Exception {
        // Test data first, then the payment setup tied to this pinpad's id and the host's port,
        // all before the close is opened.
        FrmVPVentasTest.prepara();
        FrmTotalesTest.factura();
        FrmPagoTarjetaTest.sistemaDePago(pinpad.pinpadId, puertoHost);
        // One-element array used as an out-parameter: cierra puts the lines activity in av[0] and
        // returns the close dialog.
        FrmVPArtVenta[] av = new FrmVPArtVenta[1];
        fin = FrmTotalesTest.cierra(av, "ART1", "6").getDialog().getWindow().getDecorView();
        lineas = av[0];
        ((EditText) fin.findViewById(R.id.editText4)).setText("18,15");
        ((EditText) fin.findViewById(R.id.editText5)).setText("0,00");
        // Desglose starts FrmDesglosePago from the lines activity; its intent is taken from the
        // shadow's started activities.
        fin.findViewById(R.id.btnDesglose).performClick();
        aDesglose = shadowOf(lineas).getNextStartedActivity();
        // setup() takes the split screen through create, start and resume before it is returned.
        return Robolectric.buildActivity(FrmDesglosePago.class, aDesglose).setup().get();
    }

    /** FrmDesglosePago closed: its result handed to the closing dialog. */
    private void vuelve(FrmDesglosePago d) {
        assertTrue(d.isFinishing());
        // Delivers the split screen's result code and intent to lineas against aDesglose, so the
        // close dialog sees the split.
        shadowOf(lineas).receiveResult(aDesglose, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
    }

    /** The card button, FrmPagoTarjeta to its end, and its result handed back; returns the result code. */
    private static int pagaConTarjeta(FrmDesglosePago d) throws Exception {
        d.findViewById(R.id.btnTarjeta).performClick();
        // Waits until the split screen has started FrmPagoTarjeta and returns that intent.
        Intent aPago = FrmPagoTarjetaTest.esperarActividad(d);
        FrmPagoTarjeta pago = Robolectric.buildActivity(FrmPagoTarjeta.class, aPago).setup().get();
        // Up to 2400 rounds of 50 ms (about 120 s), idling the main looper each time so that work
        // posted by the payment runs. The 180 s test timeout covers this wait.
        for (int n = 0; n < 2400 && !pago.isFinishing(); n++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("FrmPagoTarjeta sigue abierta", pago.isFinishing());
        shadowOf(d).receiveResult(aPago, shadowOf(pago).getResultCode(), shadowOf(pago).getResultIntent());
        // The tests expect RESULT_OK when the bank accepts and RESULT_CANCELED when it denies.
        return shadowOf(pago).getResultCode();
    }

    @Test(timeout = 180000)
    public void cierreDeVenta_tarjetaAceptada_enLaCabecera() throws Exception {
        FrmDesglosePago d = desgloseDeLaVenta();
        ((EditText) d.findViewById(R.id.ettarjeta)).setText("18,15");
        // The card amount equals the whole PAGADO, so nothing is left for cash.
        assertEquals(Activity.RESULT_OK, pagaConTarjeta(d));
        // Once charged, the card amount field must be disabled.
        assertFalse(d.findViewById(R.id.ettarjeta).isEnabled());
        d.findViewById(R.id.btnAceptar).performClick();
        vuelve(d);

        // Sí confirms the close; idle lets the save run before the table is read.
        fin.findViewById(R.id.btSi).performClick();
        FrmVPVentasTest.idle();
        try (SQLiteDatabase db = FrmVPVentasTest.bd();
             Cursor c = db.rawQuery("SELECT fcPedido, fdPagado, fdEfec, fdFacTarjeta FROM PEDIDOSCAB", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("FV-0000010", c.getString(0));
            // Paid 18.15, cash 0, card 18.15: the whole amount went on the card.
            assertEquals(18.15, c.getDouble(1), 0.001);
            assertEquals(0.0, c.getDouble(2), 0.001);
            assertEquals(18.15, c.getDouble(3), 0.001);
        }
    }

    /** The bank denies 10,99 (the host stand-in denies any amount ending in 99): the split is left with Salir, the close refuses PAGADO
     * until it is typed as cash, and the document is saved with nothing by card. */
    @Test(timeout = 180000)
    public void tarjetaDenegada_elDocumentoNoQuedaPagadoConTarjeta() throws Exception {
        FrmDesglosePago d = desgloseDeLaVenta();
        ((EditText) d.findViewById(R.id.ettarjeta)).setText("10,99");
        // A denied charge must leave the card field enabled.
        assertEquals(Activity.RESULT_CANCELED, pagaConTarjeta(d));
        assertTrue(d.findViewById(R.id.ettarjeta).isEnabled());
        d.findViewById(R.id.btnSalir).performClick();
        vuelve(d);

        // nothing of PAGADO is split any more: refused until it is typed as cash
        fin.findViewById(R.id.btSi).performClick();
        assertEquals("El desglose de pagos no coincide con el PAGADO",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) fin.findViewById(R.id.editText5)).setText("18,15");
        // With 18,15 typed as cash, the split equals PAGADO and the close goes through.
        fin.findViewById(R.id.btSi).performClick();
        FrmVPVentasTest.idle();
        try (SQLiteDatabase db = FrmVPVentasTest.bd();
             Cursor c = db.rawQuery("SELECT fdPagado, fdEfec, fdFacTarjeta FROM PEDIDOSCAB WHERE fcPedido <> ''", null)) {
            assertTrue(c.moveToFirst());
            // Paid and cash are both 18.15, and the card column stays 0.
            assertEquals(18.15, c.getDouble(0), 0.001);
            assertEquals(18.15, c.getDouble(1), 0.001);
            assertEquals(0.0, c.getDouble(2), 0.001);
        }
    }

    /** Client page -> pending receivables: 120,50 marked, Desglose 100,00 cash + 20,50 card -> COBROS. */
    @Test(timeout = 180000)
    public void cobroPendiente_parteConTarjeta_enElCobro() throws Exception {
        // Reuses FrmCobrosRiesgoTest's own set-up method for the client and its receivables.
        new FrmCobrosRiesgoTest().datos();
        FrmPagoTarjetaTest.sistemaDePago(pinpad.pinpadId, puertoHost);
        Intent i = FrmCobrosRiesgoTest.desdeLaPaginaDelCliente(R.id.button1);
        FrmPendCobro pc = Robolectric.buildActivity(FrmPendCobro.class, i).setup().get();
        ListView lv = pc.findViewById(R.id.lvlineasCob);
        // populateItems lays out the rows so that getChildAt(0) exists.
        shadowOf(lv).populateItems();
        // Checking the first receivable marks its 120,50 for collection.
        lv.getChildAt(0).findViewById(R.id.chkPag).performClick();
        pc.findViewById(R.id.btnDesglose).performClick();
        Intent aDesglose = shadowOf(pc).getNextStartedActivity();
        FrmDesglosePago d = Robolectric.buildActivity(FrmDesglosePago.class, aDesglose).setup().get();
        ((EditText) d.findViewById(R.id.etefectivo)).setText("100,00");
        ((EditText) d.findViewById(R.id.ettarjeta)).setText("20,50");
        // 100,00 cash plus 20,50 card makes the 120,50 marked; only the 20,50 goes through the
        // pinpad.
        assertEquals(Activity.RESULT_OK, pagaConTarjeta(d));
        d.findViewById(R.id.btnAceptar).performClick();
        assertTrue(d.isFinishing());
        // The split's result goes to FrmPendCobro against the intent it started the split with.
        shadowOf(pc).receiveResult(aDesglose, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());

        Dialogos.pulsa(R.id.btSi);
        pc.findViewById(R.id.btnOK).performClick();
        try (SQLiteDatabase db = FrmCobrosRiesgoTest.abre();
             Cursor c = db.rawQuery("SELECT fdCobCobrado, fdCobEfectivo, fdCobTarjeta FROM COBROS", null)) {
            assertTrue(c.moveToFirst());
            // Collected 120.5 = 100.0 cash + 20.5 card.
            assertEquals(120.5, c.getDouble(0), 0.001);
            assertEquals(100.0, c.getDouble(1), 0.001);
            assertEquals(20.5, c.getDouble(2), 0.001);
        }
    }

}
