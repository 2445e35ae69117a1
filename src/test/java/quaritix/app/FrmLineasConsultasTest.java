/*
 * Robolectric tests that drive the document lines screen FrmVPArtVenta into the screens it opens
 * for lookups, and feed their results back. Each test builds the opened activity from the intent
 * the caller started and reads its views. For screens started for a result, it takes RESULT_OK and
 * the result intent from the shadow and passes them to receiveResult with the original request
 * intent, then checks the line dialog or the database. Per-test rows go in through BDPrueba.fila
 * on a connection closed by try-with-resources before any screen opens the database. Small static
 * helpers hold the steps that several tests share.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import quaritix.uti.ArtiDialogFragment;

/**
 * Screens the lines screen opens to look things up: the article search FrmConArtVenta, article
 * info FrmInfoArt, line info FrmInfoLinea → its lots on FrmListaPedTRZ, suggested articles FrmSugeridos,
 * the document's header FrmDocActual, a promotion lot's detail FrmLotPromDes and a grouping line's
 * choices FrmAgruPromModfLin. Data and steps from FrmVPVentasTest, FrmLineasTest, FrmOfertasTest and
 * FrmPromocionesTest.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmLineasConsultasTest {

    @Before
    public void datos() throws Exception {
        // prepara() lays down the shared sale data; art2 then adds the second article on a
        // connection closed before any screen runs.
        FrmVPVentasTest.prepara();
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            FrmLineasTest.art2(db);
        }
    }

    static View dialogoLinea(FrmVPArtVenta av) {
        // The line dialog is an ArtiDialogFragment; its decor view is returned so its fields can
        // be found by id as on an activity.
        return FrmVPVentasTest.dialogo(av, ArtiDialogFragment.class).getDialog().getWindow().getDecorView();
    }

    /** The lines list of the document, reloaded. */
    static ListView listaLineas(FrmVPArtVenta av) {
        FrmLineasPedido lp = null;
        // Keeps the last FrmLineasPedido among the fragments; the lines fragment must be attached,
        // since lp is used without a null check.
        for (Fragment f : av.getSupportFragmentManager().getFragments()) if (f instanceof FrmLineasPedido) lp = (FrmLineasPedido) f;
        // Reloading first puts lines added since the screen opened into the adapter read below.
        lp.CargarLineasPed();
        return lp.getView().findViewById(R.id.lvlineasPed);
    }

    /** The lines screen's magnifier → FrmConArtVenta: "zumo" searched, ART2 picked, the line dialog opens on it. */
    @Test(timeout = 120000)
    public void buscaArticulo_laLineaLoRecibe() {
        FrmVPArtVenta av = FrmLineasTest.lineas();
        av.findViewById(R.id.btnbuscar).performClick();
        // btnbuscar starts FrmConArtVenta for a result; the request is kept so its intent can be
        // passed back to receiveResult.
        ShadowActivity.IntentForResult r = shadowOf(av).getNextStartedActivityForResult();
        assertEquals(FrmConArtVenta.class.getName(), r.intent.getComponent().getClassName());
        FrmConArtVenta ca = Robolectric.buildActivity(FrmConArtVenta.class, r.intent).setup().get();
        ((EditText) ca.findViewById(R.id.etbusqueda)).setText("zumo");
        ca.findViewById(R.id.btnBuscarArt).performClick();
        ListView lv = ca.findViewById(R.id.lvart);
        // Only one article matches "zumo" in the test data, the ART2 added by art2.
        assertEquals(1, lv.getAdapter().getCount());
        // The row view comes from the adapter because performItemClick hands that view to the
        // click listener.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(ca).getResultCode());
        // Hands FrmConArtVenta's result to the lines screen as if it had finished, which opens the
        // line dialog on the chosen article.
        shadowOf(av).receiveResult(r.intent, Activity.RESULT_OK, shadowOf(ca).getResultIntent());
        FrmVPVentasTest.idle();
        View art = dialogoLinea(av);
        assertEquals("1.00", ((TextView) art.findViewById(R.id.editText7)).getText().toString());
    }

    /** The line dialog's info button → FrmInfoArt with the article's names, tariff and truck stock. */
    @Test(timeout = 120000)
    public void infoArticulo_desdeElDialogoDeLinea() {
        FrmVPArtVenta av = FrmLineasTest.lineas();
        // Typing ART1 into the autocomplete opens the line dialog on that article.
        FrmVPVentasTest.intro(av.findViewById(R.id.autocomplete_region), "ART1");
        dialogoLinea(av).findViewById(R.id.btnInfo).performClick();
        FrmVPVentasTest.idle();
        Intent i = shadowOf(av).getNextStartedActivity();
        assertEquals(FrmInfoArt.class.getName(), i.getComponent().getClassName());
        FrmInfoArt ia = Robolectric.buildActivity(FrmInfoArt.class, i).setup().get();
        assertEquals("AGUA 1.5L", ((TextView) ia.findViewById(R.id.tvDes)).getText().toString());
        assertEquals("2.50", ((TextView) ia.findViewById(R.id.tvTarifa1)).getText().toString());
        // The stock field shows two figures, 100.00 and 100, compared as one string.
        assertEquals("100.00 / 100", ((TextView) ia.findViewById(R.id.tvExistencias)).getText().toString());
    }

    /** A traced ART1 line with lot L1 (FrmLineasTest's invoice data) → the line's info button → FrmInfoLinea → its lots on FrmListaPedTRZ. */
    @Test(timeout = 120000)
    public void infoLinea_yLotesDeLaLinea() {
        // lotes() runs before lineas() so that lot L1 exists when the line is entered.
        FrmLineasTest.lotes();
        FrmVPArtVenta av = FrmLineasTest.lineas();
        FrmVPVentasTest.intro(av.findViewById(R.id.autocomplete_region), "ART1");
        View art = dialogoLinea(av);
        ((EditText) art.findViewById(R.id.etLote)).setText("L1");
        // Quantity 6 with lot L1; at ART1's tariff of 2.50 this gives the 15.00 amount checked on
        // FrmInfoLinea.
        FrmVPVentasTest.intro(art.findViewById(R.id.editText5), "6");
        art.findViewById(R.id.btnaceptar).performClick();
        FrmVPVentasTest.idle();

        ListView lv = listaLineas(av);
        // Row 0 is the only line; its own info button opens FrmInfoLinea, not an item click.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btninfo).performClick();
        Intent i = shadowOf(av).getNextStartedActivity();
        assertEquals(FrmInfoLinea.class.getName(), i.getComponent().getClassName());
        FrmInfoLinea il = Robolectric.buildActivity(FrmInfoLinea.class, i).setup().get();
        assertEquals("ART1", ((TextView) il.findViewById(R.id.tvarticulo)).getText().toString());
        assertEquals("6.00", ((TextView) il.findViewById(R.id.tvcantidad)).getText().toString());
        assertEquals("15.00", ((TextView) il.findViewById(R.id.tvImporte)).getText().toString());
        View trz = il.findViewById(R.id.btntrz);
        // btntrz must be visible because the line carries a lot.
        assertEquals(View.VISIBLE, trz.getVisibility());
        trz.performClick();
        i = shadowOf(il).getNextStartedActivity();
        assertEquals(FrmListaPedTRZ.class.getName(), i.getComponent().getClassName());
        FrmListaPedTRZ t = Robolectric.buildActivity(FrmListaPedTRZ.class, i).setup().get();
        FrmVPVentasTest.idle();
        // One row: the single lot L1 of the line.
        assertEquals(1, ((ListView) t.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    /**
     * Menu "Articulos Sugeridos" → FrmSugeridos lists the client's SUGELIN articles but ART1, already a line;
     * ART2 long-pressed and taken: the line dialog opens on it.
     */
    @Test(timeout = 120000)
    public void sugeridos_sinLosYaPedidos_alDocumento() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // fiCliTabSuge = 3 points every client at suggestion table 3, the number used by both
            // SUGELIN rows.
            db.execSQL("UPDATE CLIENTES SET fiCliTabSuge = 3");
            BDPrueba.fila(db, "SUGELIN", "fiSugNum", 3, "fcSugArt", "ART1", "fiSugPres", 0);
            BDPrueba.fila(db, "SUGELIN", "fiSugNum", 3, "fcSugArt", "ART2", "fiSugPres", 0);
        }
        FrmVPArtVenta av = FrmLineasTest.lineas();
        // ART1 is entered as a line first, so FrmSugeridos leaves it out and ART2 is the only row
        // left.
        FrmLineasTest.linea(av, "ART1", "6");
        // Menu item id 8 is the suggestions entry.
        shadowOf(av).clickMenuItem(8);
        ShadowActivity.IntentForResult r = shadowOf(av).getNextStartedActivityForResult();
        assertEquals(FrmSugeridos.class.getName(), r.intent.getComponent().getClassName());
        FrmSugeridos su = Robolectric.buildActivity(FrmSugeridos.class, r.intent).setup().get();
        ListView lv = su.findViewById(R.id.listView1);
        assertEquals(1, lv.getAdapter().getCount());
        // A long press opens a yes/no dialog; btSi confirms taking the article.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btSi).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(su).getResultCode());
        shadowOf(av).receiveResult(r.intent, Activity.RESULT_OK, shadowOf(su).getResultIntent());
        FrmVPVentasTest.idle();
        assertEquals("1.00", ((TextView) dialogoLinea(av).findViewById(R.id.editText7)).getText().toString());
    }

    /** Opens the menu "Datos Cabecera" of the lines screen: FrmDocActual on the document being written. */
    static FrmDocActual docActual(FrmVPArtVenta av, ShadowActivity.IntentForResult[] r) {
        // Menu item id 3 opens FrmDocActual for a result; r[0] returns the request so the caller
        // can pass the result back.
        shadowOf(av).clickMenuItem(3);
        r[0] = shadowOf(av).getNextStartedActivityForResult();
        assertEquals(FrmDocActual.class.getName(), r[0].intent.getComponent().getClassName());
        FrmDocActual d = Robolectric.buildActivity(FrmDocActual.class, r[0].intent).setup().get();
        FrmVPVentasTest.idle();
        // Before any change, the header must show the test client and the CONTADO payment method.
        assertEquals(FrmVPVentasTest.CLI, ((TextView) d.findViewById(R.id.tvcodigo)).getText().toString());
        assertEquals("CONTADO", ((TextView) d.findViewById(R.id.tvforpago)).getText().toString());
        return d;
    }

    /** An agent allowed to (fcAgeCAM[5]) changes the payment method on FrmDocActual: the document takes it. */
    @Test(timeout = 120000)
    public void docActual_cambiaFormaDePago() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // Replaces the first six characters of fcAgeCAM with '000001' and keeps the rest, so
            // position 5 (the sixth character) becomes 1.
            db.execSQL("UPDATE AGENTES SET fcAgeCAM = '000001' || substr(fcAgeCAM, 7)");
            BDPrueba.fila(db, "FORPAGO", "fiFopCodigo", 2, "fcFopNombre", "TRANSFERENCIA", "fiFopRecibos", 1);
        }
        FrmVPArtVenta av = FrmLineasTest.lineas();
        ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
        FrmDocActual d = docActual(av, r);
        Spinner sp = d.findViewById(R.id.spForpa);
        assertTrue(sp.isEnabled());
        // Selection index 2 is the third spinner entry; the stored fiForPago must then read 2.
        sp.setSelection(2);
        FrmVPVentasTest.idle();
        d.findViewById(R.id.btnaceptar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        shadowOf(av).receiveResult(r[0].intent, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        FrmVPVentasTest.idle();
        // Reads the first PEDIDOSCAB row, which is the document under test.
        try (SQLiteDatabase db = FrmVPVentasTest.bd(); Cursor c = db.rawQuery("SELECT fiForPago FROM PEDIDOSCAB", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(0));
        }
    }

    /** The agent's fcAgeCAM[5] at "0": the payment method cannot be changed there. */
    @Test(timeout = 120000)
    public void docActual_agenteSinPermiso_noCambiaFormaDePago() {
        // Without the fcAgeCAM update the prepared agent keeps 0 at position 5, so the spinner
        // stays disabled.
        FrmDocActual d = docActual(FrmLineasTest.lineas(), new ShadowActivity.IntentForResult[1]);
        assertFalse(d.findViewById(R.id.spForpa).isEnabled());
    }

    /** FrmLotProm (FrmOfertasTest's lot) → a lot's info button → FrmLotPromDes lists its articles. */
    @Test(timeout = 120000)
    public void lotePromocional_detalle() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            BDPrueba.fila(db, "LOTESPROM", "fiLPNum", 1, "fcLPNom", "LOTE VERANO", "fcLPFec", "0");
            BDPrueba.fila(db, "LOTESPROMC", "fiLPCNum", 1, "fcLPCCli", "          ", "fcLPCTipologia", "   ");
            // Two article rows make up lot 1, so FrmLotPromDes later lists 2.
            BDPrueba.fila(db, "LOTESPROMA", "fiLPANum", 1, "fcLPACodigo", "ART1", "fdLPACan", 6.0, "fcLPATipo", "P", "fdLPAValor", 2.0);
            BDPrueba.fila(db, "LOTESPROMA", "fiLPANum", 1, "fcLPACodigo", "ART2", "fdLPACan", 2.0, "fcLPATipo", "P", "fdLPAValor", 0.5);
        }
        FrmVPArtVenta av = FrmLineasTest.lineas();
        av.findViewById(R.id.btnLotProm).performClick();
        // Only the started intent is used; no result is passed back to the lines screen here.
        FrmLotProm lp = Robolectric.buildActivity(FrmLotProm.class, shadowOf(av).getNextStartedActivityForResult().intent).setup().get();
        FrmVPVentasTest.idle();
        ListView lv = lp.findViewById(R.id.listView1);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btninfo).performClick();
        Intent i = shadowOf(lp).getNextStartedActivity();
        assertEquals(FrmLotPromDes.class.getName(), i.getComponent().getClassName());
        FrmLotPromDes d = Robolectric.buildActivity(FrmLotPromDes.class, i).setup().get();
        assertEquals("LOTE VERANO", ((TextView) d.findViewById(R.id.tvNom)).getText().toString());
        assertEquals(2, ((ListView) d.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    /** FrmAgruPromLin (FrmPromocionesTest's grouping) → its sale line long-pressed → FrmAgruPromModfLin. */
    static FrmAgruPromModfLin abreModfLin() {
        // abreAgrupacion gives the grouping's line screen, whose row 0 is its sale line.
        FrmAgruPromLin lin = FrmPromocionesTest.abreAgrupacion();
        ListView lv = lin.findViewById(R.id.listView1);
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
        ShadowActivity.IntentForResult r = shadowOf(lin).getNextStartedActivityForResult();
        assertEquals(FrmAgruPromModfLin.class.getName(), r.intent.getComponent().getClassName());
        return Robolectric.buildActivity(FrmAgruPromModfLin.class, r.intent).setup().get();
    }

    /** The same, ART1's quantity typed. */
    static FrmAgruPromModfLin modificaLinea(String cantidad) {
        FrmAgruPromModfLin m = abreModfLin();
        ListView arts = m.findViewById(R.id.listView1);
        // In the base grouping only ART1 is offered for the line.
        assertEquals(1, arts.getAdapter().getCount());
        arts.getOnItemLongClickListener().onItemLongClick(arts, arts.getAdapter().getView(0, null, arts), 0, 0);
        android.app.Dialog can = ShadowDialog.getLatestDialog();
        ((EditText) can.findViewById(R.id.editText1)).setText(cantidad);
        // btSi submits the typed quantity; a refused value shows a message dialog, which the
        // refusal test reads.
        can.findViewById(R.id.btSi).performClick();
        return m;
    }

    /** ART1's quantity in the grouping's TmpAP sale rows. */
    static double cantidadTmpAP() {
        // Only sale rows, fcTmpAPTiL 'V', are read; the code is trimmed before comparing, so
        // padding does not matter.
        try (SQLiteDatabase db = FrmVPVentasTest.bd(); Cursor c = db.rawQuery("SELECT fcTmpAPCod, fdTmpAPCan FROM TmpAP WHERE fcTmpAPTiL = 'V'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("ART1", c.getString(0).trim());
            // Returns the first sale row's quantity, which must belong to ART1.
            return c.getDouble(1);
        }
    }

    /** 8 set on FrmAgruPromModfLin and accepted: the grouping's sale row keeps 8. */
    @Test(timeout = 120000)
    public void agrupacion_modificaLinea() {
        // Starting quantity 6 is set up before the line is changed to 8.
        FrmPromocionesTest.agrupacion(6.0);
        FrmAgruPromModfLin m = modificaLinea("8");
        m.findViewById(R.id.btnAceptar).performClick();
        // isFinishing shows that btnAceptar closed the screen after saving.
        assertTrue(m.isFinishing());
        assertEquals(8.0, cantidadTmpAP(), 0.001);
    }

    /** ART1 listed twice in the sale line (no negotiation table): ART2, listed after it, is still offered. */
    @Test(timeout = 120000)
    public void agrupacion_articuloRepetido_noOcultaLosSiguientes() {
        FrmPromocionesTest.agrupacion(6.0);
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            for (Object[] f : new Object[][] {{4, 2, "ART1"}, {5, 3, "ART2"}})
                BDPrueba.fila(db, "AGPROMOSLINS", "fiAgPLsInd", f[0], "fcAgPLsAgrupacion", "AG1", "fcAgPLsTipoLinea", "V", "fiAgPLsLinea", 1,
                        "fiAgPLsSublinea", f[1], "fcAgPLsTipoCodigo", "ART", "fcAgPLsCodigo", f[2], "fdAgPLsCantidad", 6.0);
        }
        ListView arts = abreModfLin().findViewById(R.id.listView1);
        assertEquals(2, arts.getAdapter().getCount());
    }

    /** A line whose article must be taken 6 at least (fdAgPLsCanObliga): 2 is refused and the row keeps 6. */
    @Test(timeout = 120000)
    public void agrupacion_cantidadBajoLaObligatoria_rechazada() {
        FrmPromocionesTest.agrupacion(6.0);
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // Sets a minimum of 6 on every sale line of the grouping.
            db.execSQL("UPDATE AGPROMOSLINS SET fdAgPLsCanObliga = 6 WHERE fcAgPLsTipoLinea = 'V'");
        }
        FrmAgruPromModfLin m = modificaLinea("2");
        // The refusal message names the minimum 6; only its start is checked.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()
                .startsWith("LA CANTIDAD OBLIGATORIA DE ESTA REFERENCIA ES: 6"));
        m.findViewById(R.id.btnAceptar).performClick();
        // After 2 is refused and the screen accepted, the row still holds the starting 6.
        assertEquals(6.0, cantidadTmpAP(), 0.001);
    }
}
