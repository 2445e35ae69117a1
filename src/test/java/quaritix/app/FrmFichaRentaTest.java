/*
 * Robolectric tests that seed the test database through FrmVPVentasTest.bd and BDPrueba.fila, then
 * drive the sales screens and check which screen opens, what its lists show and which rows get
 * written. Before every test, datos runs FrmVPVentasTest.prepara. The tests then write their own
 * rows, directly or through a helper, before opening any screen, because the screens read the
 * tables while they load. The helpers renta, condiciones and articuloNegociadoConApostrofo hold
 * the shared seeding and navigation. textos flattens a view tree into bar-separated text for the
 * contains checks. Each follow-on screen is built from the Intent its caller started, because
 * Robolectric only records start requests and never launches the activity.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import quaritix.uti.ArtiDialogFragment;

/**
 * From the lines screen: the client-article history FrmVPFicha/FrmFichaGRE, the profitability screen FrmRenta
 * opened from the line dialog, the client conditions (FrmAcotaCondiCli → FrmCondiCli) from the lines menu, the
 * promotional policy bands FrmLinTramo from the client page, the central warehouse lots FrmSoap from DialogoTRZ while
 * a line is changed, the client's own document series (GestorCliSerie) and the supplier of a delivery note
 * (GestorNEProv) when the document is opened.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmFichaRentaTest {
    /**
     * Taken from FrmVPVentasTest so both test classes build their flag columns the same way. It is
     * appended after the characters a test sets, and its prefixes pad the positions in front of
     * them. substring(0, 39) below requires it to be at least 39 characters long.
     */
    static final String CEROS = FrmVPVentasTest.CEROS;

    /**
     * JUnit runs this before every test, so each test starts from the state
     * FrmVPVentasTest.prepara builds and adds only its own rows.
     */
    @Before
    public void datos() throws Exception {
        FrmVPVentasTest.prepara();
    }

    /** The texts of a table's cells, each after a bar. */
    static String textos(View v) {
        // Recursion ends at any TextView, including subclasses such as buttons and edit boxes, and
        // each one contributes a bar followed by its text.
        if (v instanceof TextView) return "|" + ((TextView) v).getText();
        // A view that is neither a TextView nor a ViewGroup adds nothing. Children are walked
        // depth-first in order, so a row holding cells "ART1" and "AGUA" yields "|ART1|AGUA". That
        // lets checks such as contains("|ART1|") match a whole cell rather than part of one.
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) b.append(textos(((android.view.ViewGroup) v).getChildAt(k)));
        return b.toString();
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView, and a
     * NullPointerException if the id is absent from v.
     */
    static String texto(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    @Test(timeout = 120000)
    public void fichaDelCliente_seAbreAlEntrarEnLineas() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // Sets the first character of fcGenVarios to "1" and pads the rest with CEROS.
            db.execSQL("UPDATE GENERAL SET fcGenVarios = ?", new Object[]{"1" + CEROS}); // ficha on, by division
            // The FICHACAB header row for the client; the sheet rows below hang off it by client,
            // fiChacDE and day.
            BDPrueba.fila(db, "FICHACAB", "fcChacCli", FrmVPVentasTest.CLI, "fiChacDE", 0, "fcChacDia", "20240101");
            // One sheet row for ART1 in family 1, with fdChagAC 12 and fdChagACD 6 on the same
            // day. The scrollable day column is expected to show their sum.
            BDPrueba.fila(db, "FICHAGRE", "fiChag_Ind", 1, "fcChagCli", FrmVPVentasTest.CLI, "fiChagDE", 0, "fcChagDia", "20240101",
                    "fiChagFam", 1, "fcChagTip", "0", "fcChagArt", "ART1", "fiChagPress", 0, "fdChagAC", 12.0, "fdChagACD", 6.0,
                    "fcChagTipCad", "0");
            // Division 1 matches fiChagFam 1 above, so its name "BEBIDAS" heads the article rows
            // in the fixed column.
            BDPrueba.fila(db, "DIVISIONES", "fiDivCod", 1, "fcInlNom", "BEBIDAS");
        }
        FrmVPArtVenta av = FrmLineasTest.lineas();
        // Opening the lines screen alone is enough for it to request FrmVPFicha; the test takes
        // that request instead of pressing anything.
        Intent i = shadowOf(av).getNextStartedActivity();
        assertEquals(FrmVPFicha.class.getName(), i.getComponent().getClassName());
        FrmVPFicha f = Robolectric.buildActivity(FrmVPFicha.class, i).setup().get();
        FrmVPVentasTest.idle();
        // The fixed column carries the division and article texts; the scrollable part carries the
        // per-day figures.
        String filas = textos(f.findViewById(R.id.fixed_column));
        assertTrue(filas, filas.contains("BEBIDAS") && filas.contains("ART1") && filas.contains("AGUA"));
        String dias = textos(f.findViewById(R.id.scrollable_part));
        // The leading bar makes the check match a cell that begins with 18 (12 + 6) rather than
        // any 18 inside another number.
        assertTrue(dias, dias.contains("|18")); // 12 + 6 on 01/01
    }

    /** 347 articles in BEBIDAS fill rows 1 to 348, so the LACTEOS row takes the count to 350: the sheet stops there without an error. */
    @Test(timeout = 120000)
    public void fichaDelCliente_llenaHastaElMaximoDeFilas() {
        // Same setup as the test above, but with two divisions so that the last article lands in a
        // second family after the first family has filled the sheet.
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            db.execSQL("UPDATE GENERAL SET fcGenVarios = ?", new Object[]{"1" + CEROS});
            BDPrueba.fila(db, "FICHACAB", "fcChacCli", FrmVPVentasTest.CLI, "fiChacDE", 0, "fcChacDia", "20240101");
            BDPrueba.fila(db, "DIVISIONES", "fiDivCod", 1, "fcInlNom", "BEBIDAS");
            BDPrueba.fila(db, "DIVISIONES", "fiDivCod", 2, "fcInlNom", "LACTEOS");
            // A one-row temporary copy of ART1's article row. Renaming it and inserting it back
            // clones the article under new codes without listing every ARTICULOS column.
            db.execSQL("CREATE TEMP TABLE ART AS SELECT * FROM ARTICULOS WHERE fcArtCodigo = 'ART1'");
            // 348 iterations: k = 0 reuses ART1, and k = 1..347 create A001..A347. The first 347
            // go to family 1, and A347 (k == 347) goes to family 2, LACTEOS.
            for (int k = 0; k < 348; k++) {
                String art = k == 0 ? "ART1" : String.format("A%03d", k);
                if (k > 0) {
                    // The temp table holds one row, so each pass renames that row and copies it,
                    // giving a distinct code each time.
                    db.execSQL("UPDATE ART SET fcArtCodigo = ?", new Object[]{art});
                    db.execSQL("INSERT INTO ARTICULOS SELECT * FROM ART");
                }
                // fiChag_Ind runs 1..348, giving each sheet row its own index.
                BDPrueba.fila(db, "FICHAGRE", "fiChag_Ind", k + 1, "fcChagCli", FrmVPVentasTest.CLI, "fiChagDE", 0, "fcChagDia", "20240101",
                        "fiChagFam", k == 347 ? 2 : 1, "fcChagTip", "0", "fcChagArt", art, "fiChagPress", 0, "fdChagAC", 1.0, "fcChagTipCad", "0");
            }
        }
        FrmVPArtVenta av = FrmLineasTest.lineas();
        FrmVPFicha f = Robolectric.buildActivity(FrmVPFicha.class, shadowOf(av).getNextStartedActivity()).setup().get();
        FrmVPVentasTest.idle();
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        // Filling up to the maximum may raise the "Ficha Completa" toast or no toast at all. Any
        // other toast text fails the test.
        assertTrue(toast, toast == null || toast.equals("Ficha Completa"));
        android.view.ViewGroup fija = f.findViewById(R.id.fixed_column), desliza = f.findViewById(R.id.scrollable_part);
        // The fixed and scrollable columns must stay in step row for row even when filling stops
        // at the limit, otherwise the two halves of the sheet would misalign.
        assertEquals(fija.getChildCount(), desliza.getChildCount());
        // The LACTEOS row is the last one added, so seeing it proves the rows up to the cap were
        // built without the sheet stopping early.
        assertTrue(textos(fija).contains("LACTEOS"));
    }

    /** The line dialog's profitability panel opens FrmRenta over the document's lines; returns it. */
    static FrmRenta renta(String calculo) {
        // fdGenRenta 22 is the minimum profitability the screen compares against. The format
        // places calculo at index 29 (after 29 blanks), followed by cshVerTeragest padded to 10
        // characters and then CEROS.
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            db.execSQL("UPDATE GENERAL SET fdGenRenta = 22, fcGenVar2 = ?",
                    new Object[]{String.format("%-29s%-1s%-10s", "", calculo, quaritix.beans.MdShared.cshVerTeragest) + CEROS});
            // Puts "1" at index 22 of the client's flags, with the CEROS prefix zeroing everything
            // before it.
            db.execSQL("UPDATE CLIENTES SET fcCliVarSW = ?", new Object[]{CEROS.substring(0, 22) + "1" + CEROS});
            // Puts "1" at index 39 of the agent's flags. Together with the client flag above,
            // these are the switches the test relies on to make the profitability panel visible.
            db.execSQL("UPDATE AGENTES SET fcAgeVar = ?", new Object[]{CEROS.substring(0, 39) + "1" + CEROS});
            // The ARTIDAT cost of ART1 (fdDATPreC 2.0) is the purchase price the profitability is
            // computed from.
            BDPrueba.fila(db, "ARTIDAT", "fiDAT_Ind", 1, "fcDATCod", "ART1", "fiDATPres", 0, "fdDATPreC", 2.0);
        }
        FrmVPArtVenta av = FrmLineasTest.lineas();
        // Adds a line of 6 units of ART1 first, so the profitability screen has a document line to
        // work on.
        FrmLineasTest.linea(av, "ART1", "6");
        // Entering ART1 again in the search box opens the line dialog, which holds the
        // profitability panel.
        FrmVPVentasTest.intro(av.findViewById(R.id.autocomplete_region), "ART1");
        View art = FrmVPVentasTest.dialogo(av, ArtiDialogFragment.class).getDialog().getWindow().getDecorView();
        // If the flags above did not make the panel visible, the click below would not reach
        // FrmRenta, so this is checked first.
        assertEquals(View.VISIBLE, art.findViewById(R.id.lyRenta).getVisibility());
        art.findViewById(R.id.lyRenta).performClick();
        Intent i = shadowOf(av).getNextStartedActivity();
        assertEquals(FrmRenta.class.getName(), i.getComponent().getClassName());
        FrmRenta r = Robolectric.buildActivity(FrmRenta.class, i).setup().get();
        // Lets the activity's queued work finish before the caller reads its views.
        FrmVPVentasTest.idle();
        return r;
    }

    @Test(timeout = 120000)
    public void rentabilidadSobreCoste_desdeLaLinea() {
        // Calculo "0" selects profitability over cost. With 6 × 2.50 = 15.00 sold and 6 × 2.00 =
        // 12.00 bought, (15 − 12) / 12 gives 25.00, which is at least the 22 set in renta.
        FrmRenta r = renta("0");
        assertEquals("Rentabilidad : 25.00", texto(r.getWindow().getDecorView(), R.id.tvTituPie)); // 6 x 2.50 sold, 6 x 2.00 bought
        // One row in the list, matching the single line added in renta.
        assertEquals(1, ((ListView) r.findViewById(R.id.lvlineasPed)).getAdapter().getCount());
        // getCreatedFromResId identifies which drawable was loaded, so this checks the green bar
        // that goes with reaching the minimum.
        assertEquals(R.drawable.degradado_verde, shadowOf(r.findViewById(R.id.lybarra).getBackground()).getCreatedFromResId());
    }

    @Test(timeout = 120000)
    public void rentabilidadSobreVenta_bajoElMinimoEnRojo() {
        // Calculo "1" selects profitability over sales: 3.00 / 15.00 gives 20.00, which is below
        // 22 and so drawn with the red bar.
        FrmRenta r = renta("1");
        assertEquals("Rentabilidad : 20.00", texto(r.getWindow().getDecorView(), R.id.tvTituPie)); // 3.00 over 15.00 sold, under the 22 wanted
        assertEquals(R.drawable.degradado_rojo, shadowOf(r.findViewById(R.id.lybarra).getBackground()).getCreatedFromResId());
    }

    /** Lines menu → Condiciones Cliente → OK with the condition kinds checked as given; returns FrmCondiCli once loaded. */
    static FrmCondiCli condiciones(boolean articulos) {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // the client's own condition table 1: 5% off ART1, valid today
            String art = String.format("%-15s", "ART1");
            // Table 1 is assigned at level 1 directly to the test client.
            BDPrueba.fila(db, "CONDIASIG", "fiCondiNum", 1, "fcCondiNom", "BAR", "fiCondiNiv", 1, "fcCondiCli", FrmVPVentasTest.CLI, "fiCondiDE", 0);
            // The line is valid from fcCondiLVal01 to fcCondiLVal13, a range that spans the run
            // date, and fcCondiLTip01 "1" is its first condition type.
            BDPrueba.fila(db, "CONDILIN", "fiCondiLNum", 1, "fiCondiLNiv", 1, "fcCondiLArt", art, "fiCondiLPrese", 0,
                    "fcCondiLVal01", "20000101", "fcCondiLVal13", "29991231", "fcCondiLTip01", "1");
            // The 5.0 value on the same table, level and article is the 5% discount the tests then
            // expect to see listed.
            BDPrueba.fila(db, "CONDISLIN", "fdCondiSVal", 5.0, "fiCondiSTip", 1, "fiCondiSNum", 1, "fiCondiSNiv", 1, "fcCondiSArt", art,
                    "fiCondiSPer", 1);
        }
        FrmVPArtVenta av = FrmLineasTest.lineas();
        // The options menu item that opens the client-conditions filter screen.
        shadowOf(av).clickMenuItem(9);
        Intent i = shadowOf(av).getNextStartedActivity();
        assertEquals(FrmAcotaCondiCli.class.getName(), i.getComponent().getClassName());
        FrmAcotaCondiCli a = Robolectric.buildActivity(FrmAcotaCondiCli.class, i).setup().get();
        FrmVPVentasTest.idle();
        ((android.widget.CheckBox) a.findViewById(R.id.cbCond1)).setChecked(articulos);
        a.findViewById(R.id.btnaceptar).performClick();
        Intent c = shadowOf(a).getNextStartedActivity();
        assertEquals(FrmCondiCli.class.getName(), c.getComponent().getClassName());
        FrmCondiCli cc = Robolectric.buildActivity(FrmCondiCli.class, c).setup().get();
        ListView li = cc.findViewById(R.id.lista_articulos);
        // Polls at most 100 times. It stops as soon as the list gets an adapter (conditions found)
        // or the latest dialog says "Sin condiciones" (nothing found), so both outcomes return
        // without waiting out the loop. The adapter check comes first and short-circuits the
        // dialog lookup.
        for (int k = 0; k < 100 && li.getAdapter() == null && !textos(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Sin condiciones"); k++)
            FrmLineasTest.espera();
        return cc;
    }

    @Test(timeout = 120000)
    public void condicionesDelCliente_descuentoDelArticulo() {
        FrmCondiCli cc = condiciones(true);
        ListView li = cc.findViewById(R.id.lista_articulos);
        // Only the client's own table 1 applies, so exactly one row is expected.
        assertEquals(1, li.getAdapter().getCount());
        // getView with a null convertView builds a fresh row view for adapter position 0 so its
        // cells can be read.
        String fila = textos(li.getAdapter().getView(0, null, li));
        assertTrue(fila, fila.contains("|ART1|") && fila.contains("Descuento en PVP") && fila.contains("5.00%"));
    }

    /** An exclusion row takes the client's own table 1 away from this client: none of its lines is listed. */
    @Test(timeout = 120000)
    public void condicionesDelCliente_tablaExcluidaParaElCliente_noSeLista() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // An exclusion key of 86 characters: "C", then 15 blanks, 26 zeros, the client
            // right-aligned in 10 characters, 25 zeros, 3 blanks and 6 zeros. The client therefore
            // starts at index 42.
            String clave = String.format("C%15s%026d%10s%025d%3s%06d", "", 0, FrmVPVentasTest.CLI, 0, "", 0);
            // The client code is right-aligned in 15 characters here, against the 10 used inside
            // the key.
            BDPrueba.fila(db, "CONDIEXC", "fiCondiExcNum", 1, "fcCondiExcClave", clave,
                    "fcCondiExcCodigo", String.format("%15s", FrmVPVentasTest.CLI), "fiCondiExcDE", 0);
        }
        FrmCondiCli cc = condiciones(true);
        // Once the only table is excluded, nothing is listed and the list gets no adapter.
        assertEquals(null, ((ListView) cc.findViewById(R.id.lista_articulos)).getAdapter());
        assertEquals("Cliente no afectado por condiciones especiales", FrmVPVentasTest.avisoComun());
    }

    /** Table 2 is assigned to the client's agency (level 8): its 8% on ART1 is listed beside the client's own 5%. */
    @Test(timeout = 120000)
    public void condicionesDelCliente_tablaDeSuAgencia() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            String art = String.format("%-15s", "ART1");
            // Gives the client agency 5, which the level 8 assignment below refers to.
            db.execSQL("UPDATE CLIENTES SET fiCliAgencia = 5");
            BDPrueba.fila(db, "AGENCIAS", "fiAgTAgencia", 5, "fcAgTDenominacion", "AGENCIA NORTE");
            // Table 2 is assigned by agency (fiCondiAgencia 5), not by client, so it only reaches
            // the client through CLIENTES.fiCliAgencia.
            BDPrueba.fila(db, "CONDIASIG", "fiCondiNum", 2, "fcCondiNom", "NORTE", "fiCondiNiv", 8, "fiCondiAgencia", 5, "fiCondiDE", 0);
            BDPrueba.fila(db, "CONDILIN", "fiCondiLNum", 2, "fiCondiLNiv", 1, "fcCondiLArt", art, "fiCondiLPrese", 0,
                    "fcCondiLVal01", "20000101", "fcCondiLVal13", "29991231", "fcCondiLTip01", "1");
            BDPrueba.fila(db, "CONDISLIN", "fdCondiSVal", 8.0, "fiCondiSTip", 1, "fiCondiSNum", 2, "fiCondiSNiv", 1, "fcCondiSArt", art,
                    "fiCondiSPer", 1);
        }
        FrmCondiCli cc = condiciones(true);
        ListView li = cc.findViewById(R.id.lista_articulos);
        // Two rows: the 5% from the client's own table and the 8% from the agency's table. The two
        // tables stack rather than replace each other.
        assertEquals(2, li.getAdapter().getCount());
        String filas = textos(li.getAdapter().getView(0, null, li)) + textos(li.getAdapter().getView(1, null, li));
        assertTrue(filas, filas.contains("5.00%") && filas.contains("8.00%"));
    }

    @Test(timeout = 120000)
    public void condicionesDelCliente_ofertaPorTablaDeCantidades() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // offer 1 for every article, type 7: its quantity table row (10 give 1) is marked by article
            String clave = String.format("%15s%026d%10s%025d%3s%06d", "", 0, "", 0, "", 0);
            // Offer 1 with a blank article and client, of type 7, which refers to a quantity table
            // instead of carrying its own figures.
            BDPrueba.fila(db, "OFERTAS", "fiOfeOrd", 1, "fcOfeArt", String.format("%15s", ""), "fcOfeCli", String.format("%10s", ""),
                    "fiOfeTipo", 7, "fcOfeFecha", "0", "fcOfeTipolo", "   ", "fcOfeUnico", "0");
            // The key is padded on the right to 120 characters. fdOfeTCan1 10 and fdOfeTAdi1 1
            // form the "10 give 1" step.
            BDPrueba.fila(db, "OFETABPROCAN", "fcOfeTClave", String.format("%-120s", clave), "fdOfeTCan1", 10.0, "fdOfeTAdi1", 1.0,
                    "fcOfeTTipo", "1");
        }
        FrmCondiCli cc = condiciones(true);
        ListView li = cc.findViewById(R.id.lista_articulos);
        // Two rows are expected: the client's 5% from condiciones and this offer. Position 0 is
        // the offer, as the next check shows.
        assertEquals(2, li.getAdapter().getCount());
        String fila = textos(li.getAdapter().getView(0, null, li));
        assertTrue(fila, fila.contains("|Todos|") && fila.contains("Promoción en cantidad segun Tabla"));
    }

    /** A condition line the condition reader can't take (level 0, article blank): its error is shown and the offers are still read. */
    @Test(timeout = 120000)
    public void condicionesDelCliente_errorDeLectura_seAvisaYSiguenLasOfertas() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // A CONDILIN row with level 0 and no article or presentation set, which makes the
            // condition read fail.
            BDPrueba.fila(db, "CONDILIN", "fiCondiLNum", 1, "fiCondiLNiv", 0, "fcCondiLVal01", "20000101", "fcCondiLVal13", "29991231",
                    "fcCondiLTip01", "1");
            // The same all-articles quantity-table offer as the test above, used to show that
            // offers are still read after the error.
            String clave = String.format("%15s%026d%10s%025d%3s%06d", "", 0, "", 0, "", 0);
            BDPrueba.fila(db, "OFERTAS", "fiOfeOrd", 1, "fcOfeArt", String.format("%15s", ""), "fcOfeCli", String.format("%10s", ""),
                    "fiOfeTipo", 7, "fcOfeFecha", "0", "fcOfeTipolo", "   ", "fcOfeUnico", "0");
            BDPrueba.fila(db, "OFETABPROCAN", "fcOfeTClave", String.format("%-120s", clave), "fdOfeTCan1", 10.0, "fdOfeTAdi1", 1.0,
                    "fcOfeTTipo", "1");
        }
        FrmCondiCli cc = condiciones(true);
        ListView li = cc.findViewById(R.id.lista_articulos);
        // The list still gets an adapter even though the condition read failed.
        assertTrue(li.getAdapter() != null);
        assertTrue(textos(li.getAdapter().getView(0, null, li)).contains("Promoción en cantidad segun Tabla"));
        boolean aviso = false;
        // Every dialog shown is searched, not just the latest, because the error notice may
        // already be covered by a later one.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) aviso |= textos(d.getWindow().getDecorView()).contains("ERROR (LeeCondiones)");
        assertTrue(aviso);
    }

    @Test(timeout = 120000)
    public void condicionesSinArticulos_clienteNoAfectado() {
        // With cbCond1 unchecked, the client's 5% table is not looked at, and the common notice
        // reports the client as unaffected.
        FrmCondiCli cc = condiciones(false);
        assertEquals(null, ((ListView) cc.findViewById(R.id.lista_articulos)).getAdapter());
        assertEquals("Cliente no afectado por condiciones especiales", FrmVPVentasTest.avisoComun());
    }

    @Test(timeout = 120000)
    public void politicaPromocional_tramosDelCliente() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // Sets the eighth character of fcGenPlus to "1".
            db.execSQL("UPDATE GENERAL SET fcGenPlus = ?", new Object[]{"00000001" + CEROS}); // promotional policy on
            // The band key uses the same 85-character layout as the offers, with the test client
            // in the 10-character client field. It holds one band: sales above 50.0 give 2 of
            // ART1.
            BDPrueba.fila(db, "PRXTABPOLPRO", "fiPrxTPP_Ind", 1, "fcPrxTPPClave", String.format("%15s%026d%10s%025d%3s%06d", "", 0, FrmVPVentasTest.CLI, 0, "", 0),
                    "fdPrxTPPDesde1", 50.0, "fcPrxTPPArticulo1", "ART1", "fiPrxTPPPrese1", 0, "fdPrxTPPCantidad1", 2.0, "fiPrxTPPNumArtObs1", 1);
        }
        // This test starts from the start screen rather than the lines screen, because the VIP
        // button lives on the client page in FrmVPVentas.
        FrmStart s = Robolectric.buildActivity(FrmStart.class).setup().get();
        s.findViewById(R.id.Ventas).performClick();
        FrmVPVentas v = Robolectric.buildActivity(FrmVPVentas.class, shadowOf(s).getNextStartedActivity()).setup().get();
        FrmVPVentasTest.idle();
        FrmVPVentasTest.intro(v.findViewById(R.id.etCodigoCli), FrmVPVentasTest.CLI);
        // The button only shows when the entered client has a band, so the rest of the test
        // depends on the key matching.
        assertEquals(View.VISIBLE, v.findViewById(R.id.btVIP).getVisibility());
        v.findViewById(R.id.btVIP).performClick();
        Intent i = shadowOf(v).getNextStartedActivity();
        assertEquals(FrmLinTramo.class.getName(), i.getComponent().getClassName());
        FrmLinTramo t = Robolectric.buildActivity(FrmLinTramo.class, i).setup().get();
        FrmVPVentasTest.idle();
        ListView lv = t.findViewById(R.id.listView1);
        assertEquals(1, lv.getAdapter().getCount());
        String tramo = textos(lv.getAdapter().getView(0, null, lv));
        // The row shows the article, the threshold text with 50.0 and the quantity 2.00 from the
        // band.
        assertTrue(tramo, tramo.contains("|ART1|") && tramo.contains("Venta superior a (50.0)") && tramo.contains("2.00"));
    }

    @Test(timeout = 120000)
    public void loteDelAlmacenCentral_alCambiarLaLinea() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // lots asked, listed by expiry date (GENERAL FUN chars 12, 13), an invoice, ART1 traced, one lot on the truck
            // and one in the central warehouse as the office sends it
            db.execSQL("UPDATE GENERAL SET fcGenFun = ?", new Object[]{"000000000000130000000000000000000000000000000000"});
            // Marks ART1 as traced, so its lines ask for a lot.
            db.execSQL("UPDATE ARTICULOS SET fcArtTrz = '1' WHERE fcArtCodigo = 'ART1'");
            // Sets the agent's fcAgePED to "0" followed by CEROS.
            db.execSQL("UPDATE AGENTES SET fcAgePED = ?", new Object[]{"0" + CEROS});
            // Series FV, named as an invoice, with counter 7. The document opened by
            // FrmLineasTest.lineas is expected to be numbered from it.
            BDPrueba.fila(db, "SERIES", "fiSerCentro", 0, "fcSerie", "FV", "fcSerNom", "FACTURA VENTA",
                    "fcSerFor1", "SN000000000000-", "fdSerConta", 7.0);
            // Lot L1 with 50 units is on the truck; the first line below takes it.
            BDPrueba.fila(db, "ALMACENTRZ", "fiTRZ_Ind", 1, "fcTRZCodigo", "ART1", "fiTrzPres", 0, "fcTRZLote", "L1", "fdTRZCanti", 50.0);
            // Lot LC9 with 80 units and its expiry date, as the office sends it. This is the row
            // FrmSoap is expected to list.
            BDPrueba.fila(db, "EMISORTRZ", "fiETRZ_Ind", 1, "fcETRZCodigo", "ART1", "fiETRZPres", 0, "fcETRZLote", "LC9",
                    "fcETRZFecCad", "31/12/2030", "fdETRZCanti", 80.0);
        }
        FrmVPArtVenta av = FrmLineasTest.lineas();
        FrmVPVentasTest.intro(av.findViewById(R.id.autocomplete_region), "ART1");
        View art = FrmVPVentasTest.dialogo(av, ArtiDialogFragment.class).getDialog().getWindow().getDecorView();
        ((android.widget.EditText) art.findViewById(R.id.etLote)).setText("L1");
        FrmVPVentasTest.intro(art.findViewById(R.id.editText5), "6");
        art.findViewById(R.id.btnaceptar).performClick();
        FrmVPVentasTest.idle();
        FrmLineasPedido lp = null;
        // The lines fragment is looked up among the activity's fragments. If none is found, lp
        // stays null and the next line fails.
        for (androidx.fragment.app.Fragment f : av.getSupportFragmentManager().getFragments()) if (f instanceof FrmLineasPedido) lp = (FrmLineasPedido) f;
        // Reloads the list, so the line just saved is at position 0 before it is clicked.
        lp.CargarLineasPed();
        ListView lv = lp.getView().findViewById(R.id.lvlineasPed);
        lv.performItemClick(lv, 0, 0); // the line changed: its lot button shows
        FrmVPVentasTest.idle();
        android.app.Dialog ad = FrmVPVentasTest.dialogo(av, ArtiDialogFragment.class).getDialog();
        assertEquals(View.VISIBLE, ad.findViewById(R.id.btnTRZ).getVisibility());
        // Changing the quantity from 6 to 8 is what makes the lot button available.
        FrmVPVentasTest.intro(ad.findViewById(R.id.editText5), "8");
        // Robolectric's spinner reports a selection on DialogoTRZ's empty lot list, which the dialog shows as an error
        aceptaTrasDialogo(ad, 0);
        ad.findViewById(R.id.btnTRZ).performClick();
        FrmVPVentasTest.idle();
        // The lot dialog's button for the central warehouse, which has to be visible before it is
        // clicked.
        View soap = ShadowDialog.getLatestDialog().findViewById(R.id.btnsoap);
        assertEquals(View.VISIBLE, soap.getVisibility());
        soap.performClick();
        Intent i = shadowOf(av).getNextStartedActivity();
        assertEquals(FrmSoap.class.getName(), i.getComponent().getClassName());
        FrmSoap fs = Robolectric.buildActivity(FrmSoap.class, i).setup().get();
        ListView l = fs.findViewById(R.id.listView1);
        // Only the EMISORTRZ row is listed. The truck lot L1 is not part of the central warehouse
        // list.
        assertEquals(1, l.getAdapter().getCount());
        String lote = textos(l.getAdapter().getView(0, null, l));
        // The lot, the quantity formatted to two decimals and the expiry date, each as a whole
        // cell.
        assertTrue(lote, lote.contains("|LC9|") && lote.contains("|80.00|") && lote.contains("|31/12/2030|"));
    }

    /** Once a dialog other than ad shows, taps its Aceptar, which ends its loop. */
    static void aceptaTrasDialogo(android.app.Dialog ad, int n) {
        // Re-posting to the main looper keeps checking after each idle pass. While ad is still the
        // latest dialog it tries again, up to 50 times. After that, or once another dialog shows,
        // it presses btAceptar through Dialogos.pulsa. A dialog that never appears therefore still
        // ends with a press after n reaches 50.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (ShadowDialog.getLatestDialog() == ad && n < 50) aceptaTrasDialogo(ad, n + 1);
            else Dialogos.pulsa(R.id.btAceptar);
        });
    }

    @Test(timeout = 120000)
    public void serieDelCliente_numeraElPedido() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // CLISERIE gives this client series PX for orders (fcCSePV), overriding the default
            // series.
            BDPrueba.fila(db, "CLISERIE", "fiCSe_Ind", 1, "fcCSeCliente", FrmVPVentasTest.CLI, "fiCSeDE", 0, "fcCSePV", "PX");
            // The PX series row with counter 9 has to exist for the client's series to be used.
            BDPrueba.fila(db, "SERIES", "fiSerCentro", 0, "fcSerie", "PX", "fcSerNom", "PEDIDO CLIENTE",
                    "fcSerFor1", "SN000000000000-", "fdSerConta", 9.0);
        }
        // A one-slot array so FrmVPVentasTest.cliente can hand back the client-page activity it
        // builds.
        FrmVPVentas[] v = new FrmVPVentas[1];
        Intent lineas = FrmVPVentasTest.cliente(FrmVPVentasTest.CLI, v);
        // The Intent for the lines screen carries the document kind and series as extras, so they
        // can be checked without opening it.
        assertEquals("Pedido", lineas.getStringExtra("DocDoc"));
        assertEquals("PX", lineas.getStringExtra("Serie"));
    }

    @Test(timeout = 120000)
    public void notaEntrega_delProveedorVinculado() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // Sets the first character of fcAgeNE to "1".
            db.execSQL("UPDATE AGENTES SET fcAgeNE = ?", new Object[]{"1" + CEROS}); // the agent takes supplier notes
            BDPrueba.fila(db, "NEPROVEEDORES", "fiNEPro_Ind", 1, "fcNEProProv", "PRV1", "fcNEProNombre", "LACTEOS SUR");
            // NECLIENTES links supplier PRV1 to the test client at address 0; this is what makes
            // the supplier spinner list LACTEOS SUR.
            BDPrueba.fila(db, "NECLIENTES", "fiNCli_Ind", 1, "fcNECliProv", "PRV1", "fcNECliCod", FrmVPVentasTest.CLI, "fiNECliDir", 0);
            BDPrueba.fila(db, "SERIES", "fiSerCentro", 0, "fcSerie", "NV", "fcSerNom", "NOTA", "fcSerFor1", "SN000000000000-", "fdSerConta", 3.0);
        }
        FrmVPVentas[] v = new FrmVPVentas[1];
        // Arrays let the lambda write its result, since captured locals must be effectively final.
        String[] proveedor = new String[1];
        // The callback runs while the client page asks about the delivery note. It reads the first
        // supplier in spProv, then answers yes.
        Intent lineas = FrmVPVentasTest.cliente(FrmVPVentasTest.CLI, v, () -> {
            android.widget.Spinner sp = v[0].findViewById(R.id.spProv);
            proveedor[0] = textos(sp.getAdapter().getView(0, null, sp));
            Dialogos.pulsa(R.id.btSi); // ¿Recogemos Nota de Entrega?
        });
        // A single bar: the spinner's row view is one TextView holding the supplier name.
        assertEquals("|LACTEOS SUR", proveedor[0]);
        assertEquals("Nota Entrega", lineas.getStringExtra("DocDoc"));
        assertEquals("NV", lineas.getStringExtra("Serie"));
        // Opening the lines screen with that Intent creates the document header, and only then can
        // the stored supplier be queried.
        Robolectric.buildActivity(FrmVPArtVenta.class, lineas).setup();
        FrmVPVentasTest.idle();
        try (SQLiteDatabase db = FrmVPVentasTest.bd(); android.database.Cursor c = db.rawQuery("SELECT fcProveedor FROM PEDIDOSCAB", null)) {
            assertTrue(c.moveToFirst());
            // The header column is trimmed because the stored code may be padded.
            assertEquals("PRV1", c.getString(0).trim());
        }
    }

    // --- issue 42, helper C: client conditions (FrmCondiCli) and GestorCliente ---

    /** A type 7 promotion for every article with the seventh Plus character "1": its 120-character table row (10 give 1) is found and shown. */
    @Test(timeout = 120000)
    public void condicionesDelCliente_promocionPorTablaConPlus7() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // external promotions on (Plus 8th, client switch 22nd), article part of table keys padded on the right (Plus 7th)
            db.execSQL("UPDATE GENERAL SET fcGenPlus = ?", new Object[]{"00000011" + CEROS});
            // Sets index 21 of the client's flags to "1", one place before the index 22 used by
            // renta.
            db.execSQL("UPDATE CLIENTES SET fcCliVarSW = ?", new Object[]{CEROS.substring(0, 21) + "1" + CEROS});
            // An external promotion of type 7 for every article and client (blank article and
            // client codes), applicable ("1") and described as TABLA.
            BDPrueba.fila(db, "PROMEXT", "fiProm_Ind", 1, "fcPromArticulo", String.format("%15s", ""), "fcPromCliente", String.format("%10s", ""),
                    "fcPromFecha", "0", "fiPromTipo", 7, "fcPromUnico", "0", "fcPromApliF", "1", "fcPromTipologia", "   ", "fcPromDesc", "TABLA");
            // The table key is the 85-character layout plus 35 trailing blanks, 120 characters in
            // all. fdPrxTCan1 10 and fdPrxTAdi1 1 are shown as "10.00+1.00".
            BDPrueba.fila(db, "PRXTABPROCAN", "fcPrxTClave", String.format("%15s%026d%10s%025d%3s%06d%35s", "", 0, "", 0, "", 0, ""),
                    "fdPrxTCan1", 10.0, "fdPrxTAdi1", 1.0, "fcPrxTTipo", "0", "fcPrxTTipo2", "1");
        }
        FrmCondiCli cc = condiciones(true);
        ListView li = cc.findViewById(R.id.lista_articulos);
        String filas = "";
        // All rows are joined because the position of the promotion among the client's conditions
        // is not fixed.
        for (int k = 0; k < li.getAdapter().getCount(); k++) filas += textos(li.getAdapter().getView(k, null, li));
        assertTrue(filas, filas.contains("|Todos|Promoción en cantidad segun Tabla|10.00+1.00|"));
    }

    /** Client "4321" has no loyalty band; the band of client "14321" (the key's client field, substring 41-51) is not taken for it: no VIP button. */
    @Test(timeout = 120000)
    public void politicaPromocional_tramoDeOtroClienteQueContieneElCodigo_noSeMuestra() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            db.execSQL("UPDATE GENERAL SET fcGenPlus = ?", new Object[]{"00000001" + CEROS}); // promotional policy on
            // Copies the test client's row and inserts it as client "4321", so a second complete
            // client exists without listing every column.
            db.execSQL("CREATE TEMP TABLE CLI AS SELECT * FROM CLIENTES WHERE fcCliCod = ?", new Object[]{FrmVPVentasTest.CLI});
            db.execSQL("UPDATE CLI SET fcCliCod = '4321'");
            db.execSQL("INSERT INTO CLIENTES SELECT * FROM CLI");
            // "14321" right-aligned in the 10-character client field reads as five blanks then
            // 14321. That field contains "4321" as a substring but is not equal to it padded to
            // the same width.
            BDPrueba.fila(db, "PRXTABPOLPRO", "fiPrxTPP_Ind", 1, "fcPrxTPPClave", String.format("%15s%026d%10s%025d%3s%06d", "", 0, "14321", 0, "", 0),
                    "fdPrxTPPDesde1", 50.0, "fcPrxTPPArticulo1", "ART1", "fiPrxTPPPrese1", 0, "fdPrxTPPCantidad1", 2.0, "fiPrxTPPNumArtObs1", 1);
        }
        FrmStart s = Robolectric.buildActivity(FrmStart.class).setup().get();
        s.findViewById(R.id.Ventas).performClick();
        FrmVPVentas v = Robolectric.buildActivity(FrmVPVentas.class, shadowOf(s).getNextStartedActivity()).setup().get();
        FrmVPVentasTest.idle();
        FrmVPVentasTest.intro(v.findViewById(R.id.etCodigoCli), "4321");
        // GONE rather than INVISIBLE: the band of "14321" must not be taken as client "4321"'s.
        assertEquals(View.GONE, v.findViewById(R.id.btVIP).getVisibility());
    }

    // Issue 42 find 80 (FrmFichaGRE.NuevaLinea): cases and helpers of this block.

    /** The sheet's notices list an objective on ART1, named with an apostrophe; its row tapped, 6 given: the new line is saved. */
    @Test(timeout = 120000)
    public void fichaGRE_lineaNuevaDeArticuloConApostrofo_seGraba() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            db.execSQL("UPDATE GENERAL SET fcGenVarios = ?", new Object[]{"1" + CEROS}); // ficha on
            BDPrueba.fila(db, "FICHACAB", "fcChacCli", FrmVPVentasTest.CLI, "fiChacDE", 0, "fcChacDia", "20240101");
            // An objective of type 3 on ART1 for the test client, with a validity range that spans
            // the run date. It is what fills the sheet's notice list.
            BDPrueba.fila(db, "OBJETIVOS", "fiObj_Ind", 1, "fcObjTip", "3", "fiObjNivel", 1, "fcObjArt", "ART1", "fiObjPre", 0,
                    "fcObjDes", "AGUA", "fcObjFeIni", "20000101", "fcObjFeFin", "20991231");
        }
        FrmVPArtVenta av = FrmLineasTest.lineas();
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // The rename happens after the lines screen opens and before the sheet is built, so
            // the sheet's notice and the new line both read the names with an apostrophe.
            db.execSQL("UPDATE ARTICULOS SET fcArtDes = ?, fcArtRes = ? WHERE fcArtCodigo = 'ART1'", new Object[]{"AGUA D'OR 1.5L", "AGUA D'OR"});
        }
        FrmVPFicha f = Robolectric.buildActivity(FrmVPFicha.class, shadowOf(av).getNextStartedActivity()).setup().get();
        FrmVPVentasTest.idle();
        // The notice dialog lists the objectives; tapping its single row opens the line dialog for
        // that article.
        ListView avisos = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        assertEquals(1, avisos.getAdapter().getCount());
        avisos.performItemClick(avisos, 0, 0);
        FrmVPVentasTest.idle();
        ArtiDialogFragment ad = null;
        // The line dialog is looked up among the sheet's fragments, because it is the sheet, not
        // the lines screen, that opens it.
        for (androidx.fragment.app.Fragment g : f.getSupportFragmentManager().getFragments()) if (g instanceof ArtiDialogFragment) ad = (ArtiDialogFragment) g;
        View art = ad.getDialog().getWindow().getDecorView();
        FrmVPVentasTest.intro(art.findViewById(R.id.editText5), "6");
        art.findViewById(R.id.btnaceptar).performClick();
        FrmVPVentasTest.idle();
        // If NuevaLinea failed, its error would appear in a dialog, so every dialog shown is
        // checked for that text.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            String t = textos(d.getWindow().getDecorView());
            assertTrue(t, !t.contains("ERROR (NuevaLinea)"));
        }
        try (SQLiteDatabase db = FrmVPVentasTest.bd();
             android.database.Cursor c = db.rawQuery("SELECT fcDesc, fdCan FROM PEDIDOSLIN WHERE fcArticulo = 'ART1'", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertTrue(c.getString(0), c.getString(0).contains("D'OR"));
            assertEquals(6.0, c.getDouble(1), 0.001);
        }
    }

    /** A client with negotiation table 1, negotiated on an article whose code has an apostrophe: its row on the sheet tapped, the line dialog opens. */
    @Test(timeout = 120000)
    public void fichaGRE_articuloNegociadoConApostrofo_abreLaLinea() {
        String art = articuloNegociadoConApostrofo();
        FrmVPArtVenta av = FrmLineasTest.lineas();
        FrmVPFicha f = Robolectric.buildActivity(FrmVPFicha.class, shadowOf(av).getNextStartedActivity()).setup().get();
        FrmVPVentasTest.idle();
        android.view.ViewGroup fija = f.findViewById(R.id.fixed_column);
        View fila = null;
        for (int k = 0; k < fija.getChildCount(); k++)
            if (fija.getChildAt(k).getId() == 3 && textos(fija.getChildAt(k)).startsWith("|" + art + "|")) fila = fija.getChildAt(k);
        // If no row matched, fila stays null and this call fails the test.
        fila.performClick();
        FrmVPVentasTest.idle();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            String t = textos(d.getWindow().getDecorView());
            assertTrue(t, !t.contains("Articulo no negociado"));
        }
        boolean linea = false;
        // The line dialog being present among the sheet's fragments is the sign that the tap
        // opened the line.
        for (androidx.fragment.app.Fragment g : f.getSupportFragmentManager().getFragments()) linea |= g instanceof ArtiDialogFragment;
        assertTrue(linea);
    }

    /** Ficha on by division; client on negotiation table 1, negotiated on A'1 (coded right-aligned, as its lookup pads codes), sold once and on the sheet; returns the code. */
    private static String articuloNegociadoConApostrofo() {
        // The code is right-aligned to 15 characters (12 blanks then A'1), matching how the
        // negotiation lookup pads codes.
        String art = String.format("%15s", "A'1");
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            db.execSQL("UPDATE GENERAL SET fcGenVarios = ?", new Object[]{"1" + CEROS}); // ficha on, by division
            // Puts the client on negotiation table 1. The NEGOLIN row below negotiates A'1 at
            // level 1 on that table.
            db.execSQL("UPDATE CLIENTES SET fiCliTabNego = 1");
            // Creates the article A'1 as a copy with description AGUA D'OR and price 2.5.
            FrmLineasTest.copia(db, art, "AGUA D'OR", 2.5);
            BDPrueba.fila(db, "NEGOLIN", "fiNegNum", 1, "fiNegNiv", 1, "fcNegArt", art, "fiNegPres", 0);
            // One past sale of 3 units at 2.5, so the article belongs to the client's history.
            BDPrueba.fila(db, "ESTCLI", "fiEstCli_Ind", 1, "fcEstCli", FrmVPVentasTest.CLI, "fiEstDE", 0, "fcEstFecha", "20240101",
                    "fcEstArt", art, "fiEstPre", 0, "fdEstCan", 3.0, "fdEstPrec", 2.5, "fcEstDOS", "0");
            BDPrueba.fila(db, "FICHACAB", "fcChacCli", FrmVPVentasTest.CLI, "fiChacDE", 0, "fcChacDia", "20240101");
            // The sheet row for the same article in family 1, matching division 1, BEBIDAS.
            BDPrueba.fila(db, "FICHAGRE", "fiChag_Ind", 1, "fcChagCli", FrmVPVentasTest.CLI, "fiChagDE", 0, "fcChagDia", "20240101",
                    "fiChagFam", 1, "fcChagTip", "0", "fcChagArt", art, "fiChagPress", 0, "fdChagAC", 3.0, "fcChagTipCad", "0");
            BDPrueba.fila(db, "DIVISIONES", "fiDivCod", 1, "fcInlNom", "BEBIDAS");
        }
        return art;
    }

    /** The same on the plain sheet (FrmFicha), with an objective on it for this year: it is listed, and the article's row shows and, tapped, opens its line dialog. */
    @Test(timeout = 120000)
    public void ficha_articuloNegociadoConApostrofo_abreLaLinea() {
        String art = articuloNegociadoConApostrofo();
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // An objective on the padded code. Its validity range makes it count for the run year,
            // so the notice list has one row.
            BDPrueba.fila(db, "OBJETIVOS", "fiObj_Ind", 1, "fcObjTip", "3", "fiObjNivel", 1, "fcObjArt", art, "fiObjPre", 0,
                    "fcObjDes", "AGUA", "fcObjFeIni", "20250101", "fcObjFeFin", "20991231");
        }
        // commit writes the preference synchronously, so the flag is false before the lines screen
        // reads it and the plain sheet is used.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("parametros", android.content.Context.MODE_PRIVATE)
                .edit().putBoolean("ficha", false).commit();
        FrmVPArtVenta av = FrmLineasTest.lineas();
        FrmVPFicha f = Robolectric.buildActivity(FrmVPFicha.class, shadowOf(av).getNextStartedActivity()).setup().get();
        FrmVPVentasTest.idle();
        android.app.Dialog avisos = ShadowDialog.getLatestDialog();
        assertTrue("sin avisos", avisos != null);
        assertEquals(1, ((ListView) avisos.findViewById(R.id.listView1)).getAdapter().getCount());
        android.view.ViewGroup fija = f.findViewById(R.id.fixed_column);
        View fila = null;
        for (int k = 0; k < fija.getChildCount(); k++)
            if (textos(fija.getChildAt(k)).startsWith("|" + art + "|")) fila = fija.getChildAt(k);
        assertTrue(textos(fija), fila != null);
        fila.performClick();
        FrmVPVentasTest.idle();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            String t = textos(d.getWindow().getDecorView());
            // Either message would mean the apostrophe broke the negotiation lookup or the read of
            // the order line.
            assertTrue(t, !t.contains("Articulo no negociado") && !t.contains("Error leyendo linea pedidos"));
        }
        boolean linea = false;
        for (androidx.fragment.app.Fragment g : f.getSupportFragmentManager().getFragments()) linea |= g instanceof ArtiDialogFragment;
        assertTrue(linea);
    }

    // Issue 42 find 87 (FrmRenta.fxCOfe)
    /** Type 3 gift whose base quantity is 0: the profitability screen rebuilds the offers and writes no gift subline. */
    @Test(timeout = 120000)
    public void rentabilidad_regaloConBaseCero_noGrabaSubLinea() {
        // A type 3 gift: base quantity 0 and 1 extra of ART2.
        FrmOfertasTest.oferta("fiOfeTipo", 3, "fdOfeCan", 0.0, "fdOfeAdi", 1.0, "fcOfeObs", "ART2");
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // Adds ART2, so the gift article exists.
            FrmLineasTest.art2(db);
            // renta() writes the client's flags anew: this keeps its offers (fcCliVarSW[16]) on
            db.execSQL("CREATE TRIGGER ofertas AFTER UPDATE ON CLIENTES BEGIN UPDATE CLIENTES SET fcCliVarSW ="
                    + " substr(fcCliVarSW, 1, 16) || '1' || substr(fcCliVarSW, 18) WHERE substr(fcCliVarSW, 17, 1) <> '1'; END");
        }
        // The result is not used; only the lines written while the profitability screen rebuilds
        // the offers matter.
        renta("0");
        try (SQLiteDatabase db = FrmVPVentasTest.bd();
             android.database.Cursor c = db.rawQuery("SELECT fcArticulo, fdCan FROM PEDIDOSLIN WHERE fiSubLinea > 0", null)) {
            // If a subline was written, the failure message shows its article and quantity.
            // Otherwise the message is empty and the count must be 0.
            assertTrue(c.moveToFirst() ? c.getString(0) + " " + c.getDouble(1) : "", c.getCount() == 0);
        }
    }
}
