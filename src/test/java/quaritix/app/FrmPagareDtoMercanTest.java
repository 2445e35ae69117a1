/*
 * Drives two flows of the sales app on a seeded database through Robolectric. The goods-discount
 * tests share dtoMercancia, which changes the client and GENERAL rows, closes a ten-unit sale of
 * ART1 and builds FrmVPDtoMercan from the intent the sales screen started. regala then enters an
 * article and a quantity, and each test checks the screen or the PEDIDOSLIN and PEDIDOSCAB rows.
 * The promissory-note tests go from FrmPendCobro through FrmVPPagare to its FrmPagares fragment.
 * The static pendCobro keeps that FrmPendCobro so a test can hand it results, mark more rows and
 * finish the collection after anota has typed a note.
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import quaritix.uti.ArtiDialogFragment;

/**
 * Discount in goods (FrmVPDtoMercan from the closing dialog), and a receivable
 * collected with a promissory note through FrmVPPagare.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmPagareDtoMercanTest {

    /** Client with a 10% goods discount, GENERAL fcGenVar2 position 7 = '1'; ten ART1 sold and Sí: FrmVPDtoMercan. */
    static FrmVPDtoMercan dtoMercancia(FrmVPArtVenta[] av) throws Exception {
        // The updates below come after FrmVPVentasTest.prepara so the data it prepares carries
        // them; try-with-resources closes the database before any screen opens it.
        FrmVPVentasTest.prepara();
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            db.execSQL("UPDATE CLIENTES SET fdCliDtoMer = 10");
            // substr keeps characters 1 to 6, puts '1' in place of character 7 and appends
            // everything from 8 on, so only position 7 of fcGenVar2 changes; e.g. 0000000000
            // becomes 0000001000.
            db.execSQL("UPDATE GENERAL SET fcGenVar2 = substr(fcGenVar2, 1, 6) || '1' || substr(fcGenVar2, 8)");
        }
        // cierra closes the sale of ten ART1 on av[0] and returns its closing dialog; pressing Sí
        // there is what starts FrmVPDtoMercan.
        DialogFragment fin = FrmTotalesTest.cierra(av, "ART1", "10");
        fin.getDialog().findViewById(R.id.btSi).performClick();
        FrmVPVentasTest.idle();
        // getNextStartedActivity takes the intent off the queue, so it is read once here and
        // reused to build the screen.
        Intent i = shadowOf(av[0]).getNextStartedActivity();
        assertEquals(FrmVPDtoMercan.class.getName(), i.getComponent().getClassName());
        // BaseDTOMER of 2.5 is 10% of the 25.00 sold, ten units at 2.50 (the header's fdBruto
        // checked later), which is the value that can be given away.
        assertEquals(2.5f, i.getFloatExtra("BaseDTOMER", 0), 0.001);
        // setup runs create, start and resume, so etAplicar is already filled when the screen is
        // returned.
        FrmVPDtoMercan d = Robolectric.buildActivity(FrmVPDtoMercan.class, i).setup().get();
        FrmVPVentasTest.idle();
        return d;
    }

    /** The goods picked on FrmVPDtoMercan: article, quantity, accepted in the line dialog. */
    static void regala(FrmVPDtoMercan d, String art, String cant) {
        // Typing the code into the autocomplete field opens an ArtiDialogFragment for the line; if
        // none opens, dlg stays null and the next line throws a NullPointerException, failing the
        // test.
        FrmVPVentasTest.intro(d.findViewById(R.id.autocomplete_region), art);
        DialogFragment dlg = null;
        for (Fragment f : d.getSupportFragmentManager().getFragments()) if (f instanceof ArtiDialogFragment) dlg = (DialogFragment) f;
        View v = dlg.getDialog().getWindow().getDecorView();
        // The quantity goes into the dialog's own window, reached through its decor view, not into
        // the activity's views.
        FrmVPVentasTest.intro(v.findViewById(R.id.editText5), cant);
        v.findViewById(R.id.btnaceptar).performClick();
        FrmVPVentasTest.idle();
    }

    /**
     * One ART1 at 2.50 uses exactly the 2.50 allowed, so closing keeps it as a free sub-line and
     * leaves the header's totals at 25.
     */
    @Test(timeout = 120000)
    public void dtoMercancia_elRegaloSeGrabaComoSublinea() throws Exception {
        FrmVPArtVenta[] av = new FrmVPArtVenta[1];
        FrmVPDtoMercan d = dtoMercancia(av);
        assertEquals("2.50", ((TextView) d.findViewById(R.id.etAplicar)).getText().toString());
        regala(d, "ART1", "1");
        // One unit at 2.50 makes the calculated gift 2.50, equal to the amount to apply, so
        // closing is allowed.
        assertEquals("2.50", ((TextView) d.findViewById(R.id.etCalculado)).getText().toString());
        // btnCancelar is the way out of this screen; with the gift inside the discount it finishes
        // with RESULT_OK.
        d.findViewById(R.id.btnCancelar).performClick();
        assertTrue(d.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        // The sales screen is given RESULT_OK for the activity it started for a result, as it
        // would be when that activity returned, before the tables are read.
        shadowOf(av[0]).receiveResult(shadowOf(av[0]).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        FrmVPVentasTest.idle();
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // the ten sold, then the one given away as a free sub-line of the same line
            try (Cursor c = db.rawQuery("SELECT fcPed, fiLinea, fiSubLinea, fcArticulo, fdCan, fdPrecio FROM PEDIDOSLIN ORDER BY fiLinea, fiSubLinea", null)) {
                assertEquals(2, c.getCount());
                // Rows are sorted by line and then sub-line, so the last one is the gift, under
                // the same order number as the sale.
                c.moveToLast();
                assertEquals("PV-0000042", c.getString(0));
                assertEquals(1, c.getInt(1));
                assertEquals(1, c.getInt(2));
                assertEquals("ART1", c.getString(3));
                assertEquals(1.0, c.getDouble(4), 0.001);
                assertEquals(0.0, c.getDouble(5), 0.001);
            }
            try (Cursor c = db.rawQuery("SELECT fdDtoMer, fdBruto, fdBasesIVA FROM PEDIDOSCAB WHERE fcPedido = 'PV-0000042'", null)) {
                assertTrue(c.moveToFirst());
                // fdDtoMer keeps the client's 10. fdBruto and fdBasesIVA stay 25 (ten at 2.50)
                // because the sub-line at price 0 adds nothing to them.
                assertEquals(10.0, c.getDouble(0), 0.001);
                assertEquals(25.0, c.getDouble(1), 0.001);
                assertEquals(25.0, c.getDouble(2), 0.001);
            }
        }
    }

    /** An order on tariff 4: the goods line keeps the article's tariff 4 price, not its tariff 3 one. */
    @Test(timeout = 120000)
    public void dtoMercancia_tarifa4_seGrabaSuPrecio() throws Exception {
        FrmVPArtVenta[] av = new FrmVPArtVenta[1];
        // Only the intent of this first FrmVPDtoMercan is kept. A second screen is built from it
        // after the updates, so it works on tariff 4 and the new prices.
        Intent i = dtoMercancia(av).getIntent();
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // Tariff 3 at 1.8 and tariff 4 at 2.2 differ, so a stored fdPrTarifa of 2.2 can only
            // have come from tariff 4.
            db.execSQL("UPDATE PEDIDOSCAB SET fiTari = 4");
            db.execSQL("UPDATE ARTICULOS SET fdArtTar3 = 1.8, fdArtTar4 = 2.2 WHERE fcArtCodigo = 'ART1'");
        }
        FrmVPDtoMercan d = Robolectric.buildActivity(FrmVPDtoMercan.class, i).setup().get();
        FrmVPVentasTest.idle();
        regala(d, "ART1", "1");
        d.findViewById(R.id.btnCancelar).performClick();
        try (SQLiteDatabase db = FrmVPVentasTest.bd();
             Cursor c = db.rawQuery("SELECT fdPrTarifa FROM PEDIDOSLIN WHERE fiSubLinea = 1", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2.2, c.getDouble(0), 0.001);
        }
    }

    /** An article named with an apostrophe is given away all the same. */
    @Test(timeout = 120000)
    public void dtoMercancia_regaloConApostrofo_seGraba() throws Exception {
        FrmVPArtVenta[] av = new FrmVPArtVenta[1];
        FrmVPDtoMercan d = dtoMercancia(av);
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // The doubled quote is SQL's escape for one apostrophe, so the stored description is
            // AGUA D'OR; it changes after the screen has opened.
            db.execSQL("UPDATE ARTICULOS SET fcArtDes = 'AGUA D''OR' WHERE fcArtCodigo = 'ART1'");
        }
        regala(d, "ART1", "1");
        d.findViewById(R.id.btnCancelar).performClick();
        assertTrue(d.isFinishing());
        try (SQLiteDatabase db = FrmVPVentasTest.bd();
             Cursor c = db.rawQuery("SELECT fcDesc FROM PEDIDOSLIN WHERE fiSubLinea = 1", null)) {
            assertTrue(c.moveToFirst());
            // The message argument shows the stored text if the check fails.
            assertTrue(c.getString(0), c.getString(0).contains("AGUA D'OR"));
        }
    }

    /** A pending recharge of a traced article blocks the goods only while its lot is obligatory and not fully lotted. */
    @Test(timeout = 120000)
    public void dtoMercancia_recargaSinLotes_soloBloqueaSiElLoteEsObligatorio() throws Exception {
        FrmVPArtVenta[] av = new FrmVPArtVenta[1];
        FrmVPDtoMercan d = dtoMercancia(av);
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // ART9 is traced (fcArtTrz '1') and has a pending TRASLIN recharge of 5 units; its
            // ARTITRZ row starts with fcArtTRZObli '00000', and with that the gift of ART1 goes
            // through.
            BDPrueba.fila(db, "ARTICULOS", "fcArtCodigo", "ART9", "fiArtPrese", 0, "fcArtDes", "LECHE", "fcArtTrz", "1");
            BDPrueba.fila(db, "TRASLIN", "fiTralNum", 1, "fiTralLin", 1, "fcTralArti", "ART9", "fiTralPress", 0, "fdTralCan", 5.0);
            BDPrueba.fila(db, "ARTITRZ", "fcArtTRZCod", "ART9", "fiArtTRZPres", 0, "fcArtTRZObli", "00000");
        }
        // a wrong refusal is answered No, so the test fails instead of waiting
        Dialogos.luego(() -> {
            // Both checks keep the runnable from clicking a dialog that is no longer showing or
            // has no No button.
            View no = ShadowDialog.getLatestDialog().findViewById(android.R.id.button2);
            if (ShadowDialog.getLatestDialog().isShowing() && no != null) no.performClick();
        });
        regala(d, "ART1", "1");
        // With the first flag string, the gift is accepted and calculated at 2.50, as in the plain
        // case.
        assertEquals("2.50", ((TextView) d.findViewById(R.id.etCalculado)).getText().toString());
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // Only the first character of fcArtTRZObli becomes '1'; from here the same entry must
            // be refused.
            db.execSQL("UPDATE ARTITRZ SET fcArtTRZObli = '10000'");
        }
        Dialogos.pulsa(android.R.id.button2);
        FrmVPVentasTest.intro(d.findViewById(R.id.autocomplete_region), "ART1");
        // Refused: no line dialog is open, so no fragment is an ArtiDialogFragment, including the
        // one from the earlier gift.
        for (Fragment f : d.getSupportFragmentManager().getFragments()) assertFalse(f instanceof ArtiDialogFragment);
    }

    /** Goods worth more than 3% over the discount: warned, the screen stays and nothing is given away. */
    @Test(timeout = 120000)
    public void dtoMercancia_regaloMayorQueElDescuento_noGraba() throws Exception {
        FrmVPArtVenta[] av = new FrmVPArtVenta[1];
        FrmVPDtoMercan d = dtoMercancia(av);
        // Two units at 2.50 make 5.00, far over 2.50 plus 3% (2.575), so closing must be refused.
        regala(d, "ART1", "2");
        d.findViewById(R.id.btnCancelar).performClick();
        // The warning comes as a FrmMensaje activity with its text in the tv1 extra, not as a
        // dialog.
        Intent m = shadowOf(d).getNextStartedActivity();
        assertEquals(FrmMensaje.class.getName(), m.getComponent().getClassName());
        assertEquals("Descuento calculado mayor que descuento a aplicar", m.getStringExtra("tv1"));
        assertFalse(d.isFinishing());
        try (SQLiteDatabase db = FrmVPVentasTest.bd();
             Cursor c = db.rawQuery("SELECT 1 FROM PEDIDOSLIN WHERE fiSubLinea <> 0", null)) {
            assertFalse(c.moveToFirst());
        }
    }

    /**
     * FrmPendCobro built by the last abrePagare call. Because it is static, it outlives the call,
     * and each new call replaces it; tests use it to answer FrmVPPagare's result, reread its list
     * and press OK.
     */
    static FrmPendCobro pendCobro;

    /** FrmCobrosRiesgoTest's client with its 120,50 invoice, an agent allowed promissory notes (fcAgeVar position 11). */
    static void datosPagare() throws Exception {
        // datos builds the client, the agent and the invoice; the agent update must come after it.
        new FrmCobrosRiesgoTest().datos();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(FrmCobrosRiesgoTest.abre().getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // substr keeps characters 1 to 10, sets character 11 to '1' and keeps the rest from 12
            // on, so only that position of fcAgeVar changes.
            db.execSQL("UPDATE AGENTES SET fcAgeVar = substr(fcAgeVar, 1, 10) || '1' || substr(fcAgeVar, 12)");
        }
    }

    /** The same data: client page → pending → the invoice marked → Pagaré: FrmPagares of FrmVPPagare. */
    static FrmPagares pagare() throws Exception {
        datosPagare();
        FrmPagares f = abrePagare();
        // Importe 120.5 is the amount the notes must cover, the whole of the one marked invoice.
        assertEquals(120.5f, f.getActivity().getIntent().getFloatExtra("Importe", 0), 0.001);
        return f;
    }

    /** Client page → pending → the first row marked → Pagaré: FrmPagares of FrmVPPagare. */
    static FrmPagares abrePagare() throws Exception {
        pendCobro = Robolectric.buildActivity(FrmPendCobro.class, FrmCobrosRiesgoTest.desdeLaPaginaDelCliente(R.id.button1)).setup().get();
        ListView lv = pendCobro.findViewById(R.id.lvlineasCob);
        // populateItems lays out the ListView's rows under Robolectric so getChildAt returns
        // views.
        shadowOf(lv).populateItems();
        // chkPag marks the first row, whichever invoice it holds; btnPagare then starts
        // FrmVPPagare with the marked amount in Importe.
        lv.getChildAt(0).findViewById(R.id.chkPag).performClick();
        pendCobro.findViewById(R.id.btnPagare).performClick();
        Intent i = shadowOf(pendCobro).getNextStartedActivity();
        assertEquals(FrmVPPagare.class.getName(), i.getComponent().getClassName());
        FrmVPPagare p = Robolectric.buildActivity(FrmVPPagare.class, i).setup().get();
        FrmVPVentasTest.idle();
        // FrmVPPagare hosts FrmPagares as a fragment, found by type; null comes back if none is
        // attached.
        for (Fragment f : p.getSupportFragmentManager().getFragments()) if (f instanceof FrmPagares) return (FrmPagares) f;
        return null;
    }

    /** Number, due date (dd/MM/yyyy, days from today) and amount typed, then Aceptar. */
    static void anota(View v, String numero, int dias, String importe) {
        Calendar c = Calendar.getInstance();
        // Calendar rolls over the month and year, so any number of days gives a valid date; it is
        // then written as dd/MM/yyyy with Locale.ROOT so the digits stay ASCII.
        c.add(Calendar.DAY_OF_MONTH, dias);
        ((EditText) v.findViewById(R.id.etpagare)).setText(numero);
        ((EditText) v.findViewById(R.id.etvencimiento)).setText(new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(c.getTime()));
        ((EditText) v.findViewById(R.id.etimporte)).setText(importe);
        // Only Aceptar is pressed here; closing FrmVPPagare is left to the caller.
        v.findViewById(R.id.btnAceptar).performClick();
    }

    /** A due date on 29 February of a leap year after this one is kept as typed. */
    @Test(timeout = 120000)
    public void pagare_vencimiento29DeFebreroDeOtroAnoBisiesto() throws Exception {
        FrmPagares f = pagare();
        // Takes next year and counts up to the next multiple of 4; a year leaving remainder 2
        // takes two steps. The date is set straight into the field and read back, so the check is
        // that the field does not rewrite it.
        int ano = Calendar.getInstance().get(Calendar.YEAR) + 1;
        while (ano % 4 != 0) ano++;
        EditText vto = f.getView().findViewById(R.id.etvencimiento);
        vto.setText("29/02/" + ano);
        assertEquals("29/02/" + ano, vto.getText().toString());
    }

    /**
     * One note covering the 120.50 invoice is listed for its entry, and on OK the collection is
     * stored with no cash and tied to the note through the entry number.
     */
    @Test(timeout = 120000)
    public void pagare_cobraElPendienteConUnPagare() throws Exception {
        FrmPagares f = pagare();
        anota(f.getView(), "PG-1", 30, "120.50");
        // amount 0 (the cleared form) with the notes adding up to the total: back to the collection
        f.getView().findViewById(R.id.btnAceptar).performClick();
        assertTrue(f.getActivity().isFinishing());
        // FrmPendCobro is handed RESULT_CANCELED for the FrmVPPagare it started; the note still
        // shows afterwards, so it was kept before that screen closed.
        shadowOf(pendCobro).receiveResult(shadowOf(pendCobro).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // the row's info button lists the note kept for its entry
        ListView lv = pendCobro.findViewById(R.id.lvlineasCob);
        shadowOf(lv).populateItems();
        // The info button starts FrmListadoSimple with the notes kept for the row.
        lv.getChildAt(0).findViewById(R.id.btninfo).performClick();
        FrmListadoSimple l = Robolectric.buildActivity(FrmListadoSimple.class, shadowOf(pendCobro).getNextStartedActivity()).setup().get();
        ListView ll = l.findViewById(R.id.listView1);
        assertEquals(1, ll.getAdapter().getCount());
        String linea = ((TextView) ll.getAdapter().getView(0, null, ll).findViewById(R.id.tvSimple)).getText().toString();
        assertTrue(linea, linea.startsWith("(PG-1)") && linea.endsWith("(120.50)"));
        Dialogos.pulsa(R.id.btSi);
        // OK on FrmPendCobro writes the COBROS row read below.
        pendCobro.findViewById(R.id.btnOK).performClick();
        try (SQLiteDatabase db = FrmCobrosRiesgoTest.abre()) {
            int apunte;
            try (Cursor c = db.rawQuery("SELECT fcCobCod, fdCobCobrado, fdCobEfectivo, fiCobApunte FROM COBROS", null)) {
                assertTrue(c.moveToFirst());
                assertEquals(FrmCobrosRiesgoTest.CLI, c.getString(0));
                // Collected 120.50 with fdCobEfectivo at 0: the whole amount went through the
                // note, none of it as cash.
                assertEquals(120.5, c.getDouble(1), 0.001);
                assertEquals(0.0, c.getDouble(2), 0.001);
                apunte = c.getInt(3);
                assertTrue(apunte != 0);
            }
            try (Cursor c = db.rawQuery("SELECT fiPGApunte, fcPGPagare, fdPGImp FROM PAGARES", null)) {
                assertTrue(c.moveToFirst());
                // The PAGARES row carries the same entry number as the COBROS row, which ties the
                // note to that collection; exactly one note is stored.
                assertEquals(apunte, c.getInt(0));
                assertEquals("PG-1", c.getString(1));
                assertEquals(120.5, c.getDouble(2), 0.001);
                assertEquals(1, c.getCount());
            }
        }
    }

    /** Two invoices: the first collected with a pagaré, then the second in cash; only the first cobro keeps the pagaré's entry. */
    @Test(timeout = 120000)
    public void pagare_elCobroSiguienteEnEfectivoNoLlevaSuApunte() throws Exception {
        datosPagare();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(FrmCobrosRiesgoTest.abre().getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // A second invoice, FRA A-16 for 30.00, due ten days ago, for the same client and
            // agent 7.
            BDPrueba.fila(db, "PCOB", "fiPco_Ind", 2, "fcPcoCod", FrmCobrosRiesgoTest.CLI, "fiPcoEje", 2024, "fcPcoSer", "A", "fdPcoNum", 16.0,
                    "fcPcoDocum", "FRA A-16", "fdPcoDocImp", 30.0, "fdPcoDeb", 30.0, "fcPcoFeV", FrmCobrosRiesgoTest.fecha(-10),
                    "fcPcoFea", "01/01/2024", "fiPcoAge", 7, "fcPcoDOS", "0", "fcPcoTip", "F");
        }
        FrmPagares f = abrePagare();
        // The amount is Importe formatted with two decimals and a dot by Locale.ROOT; e.g. 120.5f
        // gives 120.50, so the note covers the marked row exactly.
        anota(f.getView(), "PG-1", 30, String.format(Locale.ROOT, "%.2f", f.getActivity().getIntent().getFloatExtra("Importe", 0)));
        // This second Aceptar, on the cleared form, closes FrmVPPagare.
        f.getView().findViewById(R.id.btnAceptar).performClick();
        shadowOf(pendCobro).receiveResult(shadowOf(pendCobro).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ListView lv = pendCobro.findViewById(R.id.lvlineasCob);
        shadowOf(lv).populateItems();
        // The second row is marked after the note; on OK it is collected in cash.
        lv.getChildAt(1).findViewById(R.id.chkPag).performClick();
        Dialogos.pulsa(R.id.btSi);
        pendCobro.findViewById(R.id.btnOK).performClick();
        try (SQLiteDatabase db = FrmCobrosRiesgoTest.abre();
             Cursor c = db.rawQuery("SELECT fdCobEfectivo, fiCobApunte FROM COBROS ORDER BY fdCobEfectivo", null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getInt(1) != 0);      // the pagaré's cobro
            assertTrue(c.moveToNext());
            assertTrue(c.getDouble(0) != 0);   // the cash one
            // The cash cobro's entry number is 0, so the pagaré's entry did not carry over to it.
            assertEquals(0, c.getInt(1));
        }
    }
}
