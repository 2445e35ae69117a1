/*
 * Robolectric tests that drive the sales screens against the SQLite database prepared by
 * FrmVPVentasTest: each test edits rows with SQL, builds the activities, types codes and taps
 * dialogs, then checks the views or the rows saved in PEDIDOSLIN and related tables. The helpers
 * are meant to be used in order: lineas() opens the lines screen for the test client, linea() adds
 * one line through the article dialog, and the lines fragment must be reloaded with
 * CargarLineasPed or CargarLineasPedBusqueda before its ListView shows rows written straight to
 * the database. FrmVPVentasTest.idle() follows each click or entry before anything is checked.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;

/**
 * Ventas with a client searched in FrmConsuCli, and document lines: read by barcode (DialogoBarras,
 * DialogoEAN), changed and cancelled in the line list, a kit, a lot and a container.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmLineasTest {
    /**
     * Thirteen digits; the CODBARR rows store it behind two spaces, filling 15 characters.
     */
    static final String EAN = "8412345678901";

    /**
     * Runs before every test: the shared FrmVPVentasTest setup, then a barcode row pointing EAN at
     * ART1 and the article ART2 with stock, so both articles exist in every test.
     */
    @Before
    public void datos() throws Exception {
        FrmVPVentasTest.prepara();
        // The connection is closed by try-with-resources before any activity opens the database.
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // Right-aligned in 15 characters, two spaces plus 13 digits; the EAN-8 row in
            // codigoGS1_conEAN8 is padded the same way with seven spaces.
            BDPrueba.fila(db, "CODBARR", "fiBarr_Ind", 1, "fcBarrCod", "  " + EAN, "fcBarrArt", "ART1", "fiBarrPrese", 0);
            art2(db);
        }
    }

    /** ART2: a copy of ART1 at 1.00, with stock. */
    static void art2(SQLiteDatabase db) {
        // ART2 gets 1.00 as its tariff 1, the price the line dialog later shows for it.
        copia(db, "ART2", "ZUMO 1L", 1.0);
        // Stock of 100 in both quantity columns for presentation 0, so lines of ART2 can be sold.
        BDPrueba.fila(db, "ALMACEN", "fcAlmCod", "ART2", "fiAlmPres", 0, "fcAlmDOS", "0", "fdAlmCan", 100.0, "fdAlmUni", 100.0);
    }

    /** An article like ART1 under another code, name and price. */
    static void copia(SQLiteDatabase db, String codigo, String nombre, double precio) {
        // Every column of the new article keeps ART1's value except the four set next; with no
        // ART1 row, nothing is inserted.
        db.execSQL("CREATE TEMP TABLE A2 AS SELECT * FROM ARTICULOS WHERE fcArtCodigo = 'ART1'");
        // Description and short name both take nombre; fdArtTar1 is the tariff 1 price, compared
        // later with fdArtTar2 in precioBajoElMinimo_seRechaza.
        db.execSQL("UPDATE A2 SET fcArtCodigo = ?, fcArtDes = ?, fcArtRes = ?, fdArtTar1 = ?", new Object[]{codigo, nombre, nombre, precio});
        db.execSQL("INSERT INTO ARTICULOS SELECT * FROM A2");
        // Dropping A2 lets copia run again on the same connection, as lineaAPesoConTara does after
        // datos has already used it.
        db.execSQL("DROP TABLE A2");
    }

    @Test(timeout = 120000)
    public void clienteBuscadoEnConsuCli_abreLineas() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // Every client gets its own address as sign C, street MAYOR, number 5.
            db.execSQL("UPDATE CLIENTES SET fcCliSig = 'C', fcCliDom = 'MAYOR', fcCliNum = '5'");
            // A delivery address for the test client, which the search should show instead of its
            // own.
            BDPrueba.fila(db, "ENTREGA", "fcETCod", FrmVPVentasTest.CLI, "fiETDE", 0, "fcETSig", "AV", "fcETDom", "SOL", "fcETNum", "9");
            // A second client with its own address and no delivery row.
            BDPrueba.fila(db, "CLIENTES", "fcCliCod", "0000000077", "fcCliNomFis", "CAFE LUNA", "fcCliNomCom", "LUNA",
                    "fcCliSig", "C", "fcCliDom", "LUNA", "fcCliNum", "1");
        }
        // The Ventas button on the start screen starts FrmVPVentas; that intent builds the next
        // activity.
        FrmStart s = Robolectric.buildActivity(FrmStart.class).setup().get();
        s.findViewById(R.id.Ventas).performClick();
        FrmVPVentas v = Robolectric.buildActivity(FrmVPVentas.class, shadowOf(s).getNextStartedActivity()).setup().get();
        FrmVPVentasTest.idle();
        // The search button starts FrmConsuCli for a result, checked by class name.
        v.findViewById(R.id.btnbuscar).performClick();
        Intent busca = shadowOf(v).getNextStartedActivityForResult().intent;
        assertEquals(FrmConsuCli.class.getName(), busca.getComponent().getClassName());

        FrmConsuCli c = Robolectric.buildActivity(FrmConsuCli.class, busca).setup().get();
        ListView lista = c.findViewById(R.id.lvBusquedaCli);
        // The adapter appears only after setup returns, so this polls up to 100 times, about 50 ms
        // apart (about five seconds), before using the list.
        for (int i = 0; i < 100 && lista.getAdapter() == null; i++) espera();
        // the delivery address where the client has one, else the client's own
        assertEquals("AV/SOL ,9", direccion(lista, 0));
        assertEquals("C/LUNA ,1", direccion(lista, 1));
        ((EditText) c.findViewById(R.id.etbusqueda)).setText("pepe");
        FrmVPVentasTest.idle();
        assertEquals(1, lista.getAdapter().getCount());
        // Tapping the row finishes the search with a result.
        lista.performItemClick(lista, 0, 0);
        assertTrue(c.isFinishing());
        // Activities built one by one in Robolectric do not pass results between them, so the
        // result is handed to v by hand against the same request intent.
        shadowOf(v).receiveResult(busca, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        FrmVPVentasTest.idle();
        assertEquals(FrmVPVentasTest.CLI, ((EditText) v.findViewById(R.id.etCodigoCli)).getText().toString());

        // Accepting the client starts the lines screen with the client's code in the CodCli extra.
        v.findViewById(R.id.btnOK).performClick();
        FrmVPVentasTest.idle();
        Intent lineas = shadowOf(v).getNextStartedActivity();
        assertEquals(FrmVPArtVenta.class.getName(), lineas.getComponent().getClassName());
        assertEquals(FrmVPVentasTest.CLI, lineas.getStringExtra("CodCli"));
    }

    /**
     * Builds a fresh row view (no view to reuse) and reads its address field tvcif.
     */
    static String direccion(ListView lista, int fila) {
        return ((TextView) lista.getAdapter().getView(fila, null, lista).findViewById(R.id.tvcif)).getText().toString();
    }

    /**
     * One round of idle work and a 50 ms pause; an interrupt is rethrown unchecked so the test
     * fails instead of going on.
     */
    static void espera() {
        FrmVPVentasTest.idle();
        try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    /** Types a code on the lines screen and accepts the line dialog with a quantity. */
    static void linea(FrmVPArtVenta av, String codigo, String cantidad) {
        FrmVPVentasTest.intro(av.findViewById(R.id.autocomplete_region), codigo);
        // The fields belong to the dialog's window, not to the activity, so they are looked up
        // from its decor view.
        View art = FrmVPVentasTest.dialogo(av, ArtiDialogFragment.class).getDialog().getWindow().getDecorView();
        FrmVPVentasTest.intro(art.findViewById(R.id.editText5), cantidad);
        art.findViewById(R.id.btnaceptar).performClick();
        FrmVPVentasTest.idle();
    }

    @Test(timeout = 120000)
    public void lineaPorCodigoBarras_modificaYAnulaEnLaLista() {
        FrmVPArtVenta av = lineas();
        linea(av, EAN, "6");
        linea(av, "ART2", "2");

        FrmLineasPedido lp = null;
        // The lines fragment is found among the activity's fragments; the last match wins.
        for (Fragment f : av.getSupportFragmentManager().getFragments()) if (f instanceof FrmLineasPedido) lp = (FrmLineasPedido) f;
        // Reloads the list from the database so both saved lines are in the adapter.
        lp.CargarLineasPed();
        ListView lv = lp.getView().findViewById(R.id.lvlineasPed);
        assertEquals(2, lv.getAdapter().getCount());
        // tap the barcode line: back on the line dialog with its quantity changed to 3
        lv.performItemClick(lv, 0, 0);
        FrmVPVentasTest.idle();
        View art = FrmVPVentasTest.dialogo(av, ArtiDialogFragment.class).getDialog().getWindow().getDecorView();
        FrmVPVentasTest.intro(art.findViewById(R.id.editText5), "3");
        art.findViewById(R.id.btnaceptar).performClick();
        FrmVPVentasTest.idle();
        // long tap the second line: cancelled
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btSi).performClick();
        FrmVPVentasTest.idle();
        assertEquals(1, lv.getAdapter().getCount());

        // FrmVPVentasTest.fin opens the closing dialog; editText3 shows the document total, 9.08
        // with only the 3 units of ART1 left.
        DialogFragment fin = FrmVPVentasTest.fin(av);
        assertEquals("9.08", ((TextView) fin.getDialog().findViewById(R.id.editText3)).getText().toString());
        // Sí closes the document, after which its lines are read back.
        fin.getDialog().findViewById(R.id.btSi).performClick();
        FrmVPVentasTest.idle();

        try (SQLiteDatabase db = FrmVPVentasTest.bd();
             Cursor c = db.rawQuery("SELECT fcPed, fiLinea, fcArticulo, fdCan FROM PEDIDOSLIN", null)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("PV-0000042", c.getString(0));
            assertEquals(1, c.getInt(1));
            assertEquals("ART1", c.getString(2));
            assertEquals(3.0, c.getDouble(3), 0.001);
        }
    }

    /** An invoice line of ART1 saved as a weighed line (net 9.5, tare 0.5) of an article packed in ENV1, tapped in the list and accepted as it stands: its tare stays. */
    @Test(timeout = 120000)
    public void lineaAPesoConTara_modificada_conservaTara() {
        lineaAPesoConTara("0");
    }

    /** As above for a line that came from televenta, which the dialog reloads by its own path. */
    @Test(timeout = 120000)
    public void lineaAPesoConTaraDeTeleventa_modificada_conservaTara() {
        lineaAPesoConTara("1");
    }

    /**
     * televenta is written to fcTeleventa, "0" or "1", which picks the dialog's loading path as
     * the test comments say.
     */
    static void lineaAPesoConTara(String televenta) {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // A first character of '0' in fcAgePED makes the document an invoice.
            db.execSQL("UPDATE AGENTES SET fcAgePED = ?", new Object[]{"0" + FrmVPVentasTest.CEROS});   // an invoice
        }
        FrmVPArtVenta av = lineas();
        // The line is first saved as a plain 6 units of ART1.
        linea(av, "ART1", "6");
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            copia(db, "ENV1", "CAJA", 0.3);
            db.execSQL("UPDATE ARTICULOS SET fdArtTara = 0.5 WHERE fcArtCodigo = 'ENV1'");
            // After the line is saved, ART1 becomes type '2', managed by units, with ENV1 as its
            // container.
            db.execSQL("UPDATE ARTICULOS SET fcArtTipArt = '2', fcArtGesUnd = '1', fcArtEAlm = 'ENV1' WHERE fcArtCodigo = 'ART1'");
            // The single saved row becomes a weighed line: net 9.5, tare 0.5.
            db.execSQL("UPDATE PEDIDOSLIN SET fcTipArt = '2', fcSiUnd = '1', fdCan = 9.5, fdTara = 0.5, fcTeleventa = ?", new Object[]{televenta});
        }
        FrmLineasPedido lp = null;
        for (Fragment f : av.getSupportFragmentManager().getFragments()) if (f instanceof FrmLineasPedido) lp = (FrmLineasPedido) f;
        lp.CargarLineasPed();
        ListView lv = lp.getView().findViewById(R.id.lvlineasPed);
        lv.performItemClick(lv, 0, 0);
        FrmVPVentasTest.idle();
        // Aceptar with no field changed.
        FrmVPVentasTest.dialogo(av, ArtiDialogFragment.class).getDialog().findViewById(R.id.btnaceptar).performClick();
        FrmVPVentasTest.idle();
        try (SQLiteDatabase db = FrmVPVentasTest.bd();
             Cursor c = db.rawQuery("SELECT fdCan, fdTara FROM PEDIDOSLIN", null)) {
            // Both values come back unchanged: 9.5 net and 0.5 tare.
            assertTrue(c.moveToFirst());
            assertEquals(9.5, c.getDouble(0), 0.001);
            assertEquals(0.5, c.getDouble(1), 0.001);
        }
    }

    /** An agent without discount control (FUN '0') whose minimum is tariff 2 and who may not sell below it (mode 3): ART2 at 1.00 under its tariff 2 of 5.00 is refused. */
    @Test(timeout = 120000)
    public void precioBajoElMinimo_seRechaza() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // Applies to every agent row, so the test agent has minimum tariff 2 and mode 3.
            db.execSQL("UPDATE AGENTES SET fcAgeTarMin = '2', fcAgePreMin = '3'");
            db.execSQL("UPDATE ARTICULOS SET fdArtTar2 = 5.0 WHERE fcArtCodigo = 'ART2'");
        }
        FrmVPArtVenta av = lineas();
        // ART2's tariff 1 is 1.00 from art2(); 1.00 is under tariff 2's 5.00, so no row is saved
        // and the common warning shows the text checked below.
        linea(av, "ART2", "2");
        try (SQLiteDatabase db = FrmVPVentasTest.bd(); Cursor c = db.rawQuery("SELECT * FROM PEDIDOSLIN", null)) {
            assertEquals(0, c.getCount());
        }
        assertEquals("Precio inferior al MINIMO", FrmVPVentasTest.avisoComun());
    }

    /** Fuels (char 17 of GENERAL's FUN flags; truck 3, a circulation note open today) price with tax: 12.10 is 10.00 at the rate in force, 21 since 2012, not at the older 18. */
    @Test(timeout = 120000)
    public void precioConIva_usaElTipoVigente() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            db.execSQL("UPDATE GENERAL SET fcGenFun = ?, fiGenVeh = 3", new Object[]{"00000000000000000100000000000000000000000000000000"});
            // A circulation note dated today in dd/MM/yyyy and marked open.
            BDPrueba.fila(db, "ALBCIRCAB", "fcAbcCod", "A-1", "fcAbcAbierta", "1", "fcAbcFecha", new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date()));
            // Every existing VAT row becomes 18 from 20100701; the new code 1 row is 21 from
            // 20120901, both dates written as yyyyMMdd text.
            db.execSQL("UPDATE IVAS SET fdIvaVal = 18, fcIvaFec = '20100701'");
            BDPrueba.fila(db, "IVAS", "fiIvaCod", 1, "fdIvaVal", 21.0, "fdIvaRec", 5.2, "fcIvaFec", "20120901");
        }
        FrmVPArtVenta av = lineas();
        FrmVPVentasTest.intro(av.findViewById(R.id.autocomplete_region), "ART2");
        View art = FrmVPVentasTest.dialogo(av, ArtiDialogFragment.class).getDialog().getWindow().getDecorView();
        // button5 opens the dialog with editPrecioII, where a price with tax is typed.
        art.findViewById(R.id.button5).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editPrecioII)).setText("12.10");
        ShadowDialog.getLatestDialog().findViewById(R.id.btSi).performClick();
        // 12.10 / 1.21 = 10.00 in the net price field; at 18 it would be 12.10 / 1.18, about
        // 10.25.
        assertEquals("10.00", ((TextView) art.findViewById(R.id.editText7)).getText().toString());
    }

    /** An invoice by an agent who sees the truck's stock (char 1 of fcAgeEXI): 6 of ART2 sold in pairs (multiple 2) read as 3 consumption units. */
    @Test(timeout = 120000)
    public void existenciaDivisiblePorElMultiplo_muestraLasUnidades() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // The second character '1' of fcAgeEXI lets the agent see the truck's stock.
            db.execSQL("UPDATE AGENTES SET fcAgePED = ?, fcAgeEXI = ?", new Object[]{"0" + FrmVPVentasTest.CEROS, "01" + FrmVPVentasTest.CEROS});
            db.execSQL("UPDATE ARTICULOS SET fdArtMult = 2 WHERE fcArtCodigo = 'ART2'");
            // printf('%15s') right-aligns the code in 15 characters: 'ART2' becomes eleven spaces
            // then ART2, and its quantity becomes 6.
            db.execSQL("UPDATE ALMACEN SET fcAlmCod = printf('%15s', fcAlmCod), fdAlmCan = 6 WHERE fcAlmCod = 'ART2'");   // as the office writes them
        }
        FrmVPArtVenta av = lineas();
        FrmVPVentasTest.intro(av.findViewById(R.id.autocomplete_region), "ART2");
        View art = FrmVPVentasTest.dialogo(av, ArtiDialogFragment.class).getDialog().getWindow().getDecorView();
        // 6 in stock / multiple 2 = 3 consumption units.
        assertEquals("Ex: Csm(3)", ((TextView) art.findViewById(R.id.textView1)).getText().toString());
    }

    /**
     * The one-element array is passed as FrmVPVentasTest.cliente needs and is not read here.
     */
    static FrmVPArtVenta lineas() {
        FrmVPVentas[] v = new FrmVPVentas[1];
        // Opens the lines screen straight from the intent that cliente builds for the test client.
        FrmVPArtVenta av = Robolectric.buildActivity(FrmVPArtVenta.class, FrmVPVentasTest.cliente(FrmVPVentasTest.CLI, v)).setup().get();
        FrmVPVentasTest.idle();
        return av;
    }

    @Test(timeout = 120000)
    public void codigoDeDosArticulos_seEligeEnDialogoBarras() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // A second barcode row with the same code points it at ART2 as well.
            BDPrueba.fila(db, "CODBARR", "fiBarr_Ind", 2, "fcBarrCod", "  " + EAN, "fcBarrArt", "ART2", "fiBarrPrese", 0);
        }
        FrmVPArtVenta av = lineas();
        FrmVPVentasTest.intro(av.findViewById(R.id.autocomplete_region), EAN);
        // A code shared by two articles opens DialogoBarras instead of the line dialog.
        DialogFragment barras = FrmVPVentasTest.dialogo(av, DialogoBarras.class);
        Spinner arts = barras.getDialog().findViewById(R.id.spArti);
        assertEquals(2, arts.getAdapter().getCount());
        // Index 1 is ART2: the line dialog then shows 1.00, while ART1 shows 2.50 in
        // codigoGS1_leidoEnDialogoEAN.
        arts.setSelection(1);
        barras.getDialog().findViewById(R.id.btnaceptar).performClick();
        FrmVPVentasTest.idle();
        View art = FrmVPVentasTest.dialogo(av, ArtiDialogFragment.class).getDialog().getWindow().getDecorView();
        assertEquals("1.00", ((TextView) art.findViewById(R.id.editText7)).getText().toString());
    }

    /** The device turned with the chooser open: Cancelar on what is shown, then the code can be read again. */
    @Test(timeout = 120000)
    public void codigoDeDosArticulos_alGirarConDialogoBarras() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            BDPrueba.fila(db, "CODBARR", "fiBarr_Ind", 2, "fcBarrCod", "  " + EAN, "fcBarrArt", "ART2", "fiBarrPrese", 0);
        }
        // The controller is kept so the activity can be recreated; after recreate, c.get() returns
        // the new instance.
        ActivityController<FrmVPArtVenta> c = Robolectric.buildActivity(FrmVPArtVenta.class, FrmVPVentasTest.cliente(FrmVPVentasTest.CLI, new FrmVPVentas[1])).setup();
        FrmVPVentasTest.idle();
        FrmVPVentasTest.intro(c.get().findViewById(R.id.autocomplete_region), EAN);
        c.recreate();
        FrmVPVentasTest.idle();
        DialogFragment barras = FrmVPVentasTest.dialogo(c.get(), DialogoBarras.class);
        // The chooser may or may not be shown after recreate; if it is, Cancelar closes it.
        if (barras != null) barras.getDialog().findViewById(R.id.btncancelar).performClick();
        FrmVPVentasTest.intro(c.get().findViewById(R.id.autocomplete_region), EAN);
        // Reading the code again opens the chooser with both articles.
        assertEquals(2, ((Spinner) FrmVPVentasTest.dialogo(c.get(), DialogoBarras.class).getDialog().findViewById(R.id.spArti)).getAdapter().getCount());
    }

    @Test(timeout = 120000)
    public void lineaDeKit_muestraSusComponentes() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // Type '6' makes ART2 a kit; its one KITS row has 6 units of ART1, presentation 0.
            db.execSQL("UPDATE ARTICULOS SET fcArtTipArt = '6' WHERE fcArtCodigo = 'ART2'");
            BDPrueba.fila(db, "KITS", "fcKtsArticulo", "ART2", "fiKtsPresentacion", 0, "fcKtsComArticulo", "ART1",
                    "fiKtsComPresentacion", 0, "fdKtsCantidad", 6.0);
        }
        FrmVPArtVenta av = lineas();
        linea(av, "ART2", "1");
        FrmLineasPedido lp = null;
        for (Fragment f : av.getSupportFragmentManager().getFragments()) if (f instanceof FrmLineasPedido) lp = (FrmLineasPedido) f;
        lp.CargarLineasPed();
        ListView lv = lp.getView().findViewById(R.id.lvlineasPed);
        // A row view is built from the adapter so its btnKitt button can be clicked directly.
        View fila = lv.getAdapter().getView(0, null, lv);
        fila.findViewById(R.id.btnKitt).performClick();
        Intent i = shadowOf(av).getNextStartedActivity();
        assertEquals(FrmKittDes.class.getName(), i.getComponent().getClassName());
        FrmKittDes k = Robolectric.buildActivity(FrmKittDes.class, i).setup().get();
        ListView comp = k.findViewById(R.id.listView1);
        // One KITS row gives one component in FrmKittDes.
        assertEquals(1, comp.getAdapter().getCount());
    }

    /** A line under a special condition (fiCoETip 1, no external promotion) is labelled so in the list and in a search of it. */
    @Test(timeout = 120000)
    public void lineaConCondicionEspecial_enListaYBusqueda() {
        FrmVPArtVenta av = lineas();
        linea(av, "ART2", "2");
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // Every line row gets condition type 1 and promotion type 0.
            db.execSQL("UPDATE PEDIDOSLIN SET fiCoETip = 1, fiPrETipo = 0");
        }
        FrmLineasPedido lp = null;
        for (Fragment f : av.getSupportFragmentManager().getFragments()) if (f instanceof FrmLineasPedido) lp = (FrmLineasPedido) f;
        ListView lv = lp.getView().findViewById(R.id.lvlineasPed);
        lp.CargarLineasPed();
        assertEquals("(Condicion especial)", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvInf)).getText().toString());
        // A search for the article's name shows the same label as the full list.
        lp.CargarLineasPedBusqueda("ZUMO");
        assertEquals("(Condicion especial)", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvInf)).getText().toString());
    }

    /** A sub-line generated by line 1 (sub-line 1, no lot key), tapped in a search of the lines: refused as in the full list. */
    @Test(timeout = 120000)
    public void subLineaGenerada_enBusqueda_noSeModifica() {
        FrmVPArtVenta av = lineas();
        linea(av, "ART2", "2");
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            db.execSQL("CREATE TEMP TABLE L2 AS SELECT * FROM PEDIDOSLIN");
            db.execSQL("UPDATE L2 SET fiSubLinea = 1");
            db.execSQL("INSERT INTO PEDIDOSLIN SELECT * FROM L2");
        }
        FrmLineasPedido lp = null;
        for (Fragment f : av.getSupportFragmentManager().getFragments()) if (f instanceof FrmLineasPedido) lp = (FrmLineasPedido) f;
        ListView lv = lp.getView().findViewById(R.id.lvlineasPed);
        lp.CargarLineasPedBusqueda("ZUMO");
        assertEquals(2, lv.getAdapter().getCount());
        int sub = ((quaritix.adapters.LinPedListAdapter) lv.getAdapter()).getSubLinea(0) == 1 ? 0 : 1;
        lv.performItemClick(lv, sub, 0);
        FrmVPVentasTest.idle();
        // No line dialog opens; the common warning shows instead.
        assertEquals(null, FrmVPVentasTest.dialogo(av, ArtiDialogFragment.class));
        assertEquals("SubLinea generada ", FrmVPVentasTest.avisoComun());
    }

    /** Lots asked (char 12 of GENERAL's FUN flags), ART1 traced with lot L1 on the truck, and an agent that invoices (FV). */
    static void lotes() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            db.execSQL("UPDATE GENERAL SET fcGenFun = ?", new Object[]{"000000000000100000000000000000000000000000000000"});
            db.execSQL("UPDATE ARTICULOS SET fcArtTrz = '1' WHERE fcArtCodigo = 'ART1'");
            db.execSQL("UPDATE AGENTES SET fcAgePED = ?", new Object[]{"0" + FrmVPVentasTest.CEROS});
            // Series FV with its counter at 7.
            BDPrueba.fila(db, "SERIES", "fiSerCentro", 0, "fcSerie", "FV", "fcSerNom", "FACTURA VENTA",
                    "fcSerFor1", "SN000000000000-", "fdSerConta", 7.0);
            // Lot L1 holds 50 of ART1, presentation 0.
            BDPrueba.fila(db, "ALMACENTRZ", "fiTRZ_Ind", 1, "fcTRZCodigo", "ART1", "fiTrzPres", 0, "fcTRZLote", "L1", "fdTRZCanti", 50.0);
        }
    }

    @Test(timeout = 120000)
    public void facturaConArticuloDeLotes_grabaElLote() {
        lotes();
        FrmVPVentas[] v = new FrmVPVentas[1];
        Intent i = FrmVPVentasTest.cliente(FrmVPVentasTest.CLI, v);
        // The intent built for the client carries DocDoc "Factura", since the agent invoices.
        assertEquals("Factura", i.getStringExtra("DocDoc"));
        FrmVPArtVenta av = Robolectric.buildActivity(FrmVPArtVenta.class, i).setup().get();
        FrmVPVentasTest.idle();
        FrmVPVentasTest.intro(av.findViewById(R.id.autocomplete_region), "ART1");
        View art = FrmVPVentasTest.dialogo(av, ArtiDialogFragment.class).getDialog().getWindow().getDecorView();
        // The lot field shows because lots are asked and ART1 is traced.
        assertEquals(View.VISIBLE, art.findViewById(R.id.etLote).getVisibility());
        ((EditText) art.findViewById(R.id.etLote)).setText("L1");
        FrmVPVentasTest.intro(art.findViewById(R.id.editText5), "6");
        art.findViewById(R.id.btnaceptar).performClick();
        FrmVPVentasTest.idle();
        // the document closed: its lines and their lots take its number
        DialogFragment fin = FrmVPVentasTest.fin(av);
        fin.getDialog().findViewById(R.id.btSi).performClick();
        FrmVPVentasTest.idle();

        try (SQLiteDatabase db = FrmVPVentasTest.bd();
             Cursor c = db.rawQuery("SELECT fcTRZPedido, fiTRZLin, fcTRZLote, fdTRZCan FROM PEDLINTRZ", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("FV-0000008", c.getString(0));
            assertEquals(1, c.getInt(1));
            // The stored lot is trimmed before comparing.
            assertEquals("L1", c.getString(2).trim());
            assertEquals(6.0, c.getDouble(3), 0.001);
        }
    }

    @Test(timeout = 120000)
    public void articuloConEnvase_envasesDelDocumento() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            copia(db, "ENV1", "CAJA RETORNABLE", 0.3);
            // ART1 is consumed in ENV1, presentation 0, one container per unit; containers are
            // then switched on in GENERAL.
            db.execSQL("UPDATE ARTICULOS SET fcArtECsm = 'ENV1', fiArtPreECsm = 0, fdArtCanECsm = 1 WHERE fcArtCodigo = 'ART1'");
            db.execSQL("UPDATE GENERAL SET fcGenEnvases = '1'");
        }
        FrmVPArtVenta av = lineas();
        linea(av, "ART1", "6");
        // The assertion shows that the menu item with this id opens FrmEnvases.
        shadowOf(av).clickMenuItem(12);
        Intent i = shadowOf(av).getNextStartedActivity();
        assertEquals(FrmEnvases.class.getName(), i.getComponent().getClassName());
        FrmEnvases e = Robolectric.buildActivity(FrmEnvases.class, i).setup().get();
        ListView lv = e.findViewById(R.id.lvlineasPed);
        assertEquals(1, lv.getAdapter().getCount());
        try (SQLiteDatabase db = FrmVPVentasTest.bd();
             Cursor c = db.rawQuery("SELECT fcEnvCod, fdEnvEnt FROM TmpEnvase", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("ENV1", c.getString(0));
            assertEquals(6.0, c.getDouble(1), 0.001);
        }
    }

    @Test(timeout = 120000)
    public void codigoGS1_leidoEnDialogoEAN() {
        FrmVPArtVenta av = lineas();
        // GS1-128: (01) the article's GTIN, (37) six units
        FrmVPVentasTest.intro(av.findViewById(R.id.autocomplete_region), "0108412345678901" + "3706");
        View art = FrmVPVentasTest.dialogo(av, ArtiDialogFragment.class).getDialog().getWindow().getDecorView();
        // ART1's price, 2.50, shows that the GTIN found ART1.
        assertEquals("2.50", ((TextView) art.findViewById(R.id.editText7)).getText().toString());
    }

    /** An EAN-8 carried in the GS1 (01) GTIN behind six zeros finds its article (ART2 at 1.00). */
    @Test(timeout = 120000)
    public void codigoGS1_conEAN8() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // The EAN-8 is right-aligned in 15 characters behind seven spaces.
            BDPrueba.fila(db, "CODBARR", "fiBarr_Ind", 2, "fcBarrCod", "       12345670", "fcBarrArt", "ART2", "fiBarrPrese", 0);
        }
        FrmVPArtVenta av = lineas();
        // Six zeros plus the eight digits make the 14-digit GTIN.
        FrmVPVentasTest.intro(av.findViewById(R.id.autocomplete_region), "0100000012345670" + "3706");
        View art = FrmVPVentasTest.dialogo(av, ArtiDialogFragment.class).getDialog().getWindow().getDecorView();
        assertEquals("1.00", ((TextView) art.findViewById(R.id.editText7)).getText().toString());
    }

    // ---- issue 42, ArtiDialogFragment (finds 82, 88)

    /** A saved line of ART2 with an amount discount ('I') of 0.20, tapped in the list and accepted as it stands: the field shows its 0.20 and it is saved again. */
    @Test(timeout = 120000)
    public void lineaConDescuentoImporte_modificada_conservaDescuento() {
        lineaConDescuentoImporte("0");
    }

    /** As above for a line that came from televenta, which the dialog reloads by its own path. */
    @Test(timeout = 120000)
    public void lineaConDescuentoImporteDeTeleventa_modificada_conservaDescuento() {
        lineaConDescuentoImporte("1");
    }

    /**
     * televenta is written to fcTeleventa, "0" or "1", as in lineaAPesoConTara.
     */
    private static void lineaConDescuentoImporte(String televenta) {
        FrmVPArtVenta av = lineas();
        linea(av, "ART2", "2");
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // The only line becomes an amount discount ('I') of 0.2.
            db.execSQL("UPDATE PEDIDOSLIN SET fcTDto = 'I', fdDto = 0.2, fcTeleventa = ?", new Object[]{televenta});
        }
        FrmLineasPedido lp = null;
        for (Fragment f : av.getSupportFragmentManager().getFragments()) if (f instanceof FrmLineasPedido) lp = (FrmLineasPedido) f;
        lp.CargarLineasPed();
        ListView lv = lp.getView().findViewById(R.id.lvlineasPed);
        lv.performItemClick(lv, 0, 0);
        FrmVPVentasTest.idle();
        View art = FrmVPVentasTest.dialogo(av, ArtiDialogFragment.class).getDialog().getWindow().getDecorView();
        // The discount field shows two decimals once trimmed.
        assertEquals("0.20", ((TextView) art.findViewById(R.id.editText8)).getText().toString().trim());
        // Aceptar with no field changed; the type and the value must both be saved back as they
        // were.
        art.findViewById(R.id.btnaceptar).performClick();
        FrmVPVentasTest.idle();
        try (SQLiteDatabase db = FrmVPVentasTest.bd();
             Cursor c = db.rawQuery("SELECT fcTDto, fdDto FROM PEDIDOSLIN", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("I", c.getString(0).trim());
            assertEquals(0.2, c.getDouble(1), 0.001);
        }
    }

    /** Quantities without decimals, and ART1 weighed (type 2) into a weight container ENV1 set with no tare and no capacity: 10 weighed on an invoice is saved, its Enter does not hang. */
    @Test(timeout = 120000)
    public void lineaAPesoConEnvaseSinTaraNiCapacidad_seGraba() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // Quantities shown with no decimals.
            db.execSQL("UPDATE GENERAL SET fiGenDeciCan = 0");
            copia(db, "ENV1", "CAJA", 0.3);
            // ART1's weight container is ENV1, with capacity 0 and tare 0.
            db.execSQL("UPDATE ARTICULOS SET fcArtEPes = 'ENV1', fdArtCanEPes = 0, fdArtEnvPesTar = 0 WHERE fcArtCodigo = 'ART1'");
        }
        // Net shows as "10", without decimals, and 10 is saved.
        assertEquals("10", pesada("10"));
        assertEquals(10.0, cantidadGrabada(), 0.001);
    }

    /** ART1 weighed (type 2) on an invoice, quantities with two decimals: 9.5 weighed shows 9.50 net and is saved. */
    @Test(timeout = 120000)
    public void lineaAPesoConDecimales_netoYGrabada() {
        // With the default decimals, 9.5 shows as "9.50" and 9.5 is saved.
        assertEquals("9.50", pesada("9.5"));
        assertEquals(9.5, cantidadGrabada(), 0.001);
    }

    /** An invoice line of ART1 as a weighed article: the weight typed in Cantidad with Enter, then Aceptar; returns the net shown before Aceptar. */
    private static String pesada(String peso) {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            db.execSQL("UPDATE AGENTES SET fcAgePED = ?", new Object[]{"0" + FrmVPVentasTest.CEROS});   // an invoice
            // Type '2' makes ART1 a weighed article.
            db.execSQL("UPDATE ARTICULOS SET fcArtTipArt = '2' WHERE fcArtCodigo = 'ART1'");
        }
        FrmVPArtVenta av = lineas();
        FrmVPVentasTest.intro(av.findViewById(R.id.autocomplete_region), "ART1");
        View art = FrmVPVentasTest.dialogo(av, ArtiDialogFragment.class).getDialog().getWindow().getDecorView();
        // editText6 is the Cantidad field, where each weighing is typed.
        EditText can = art.findViewById(R.id.editText6);
        can.requestFocus();
        can.setText(peso);
        // Only a key-up Enter is sent, with the field focused.
        can.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));   // the weighing is added to the total
        FrmVPVentasTest.idle();
        // The net in editText12 is read before Aceptar saves the line.
        String neto = ((TextView) art.findViewById(R.id.editText12)).getText().toString().trim();
        art.findViewById(R.id.btnaceptar).performClick();
        FrmVPVentasTest.idle();
        return neto;
    }

    /**
     * Reads fdCan of the first row; the tests that use it save a single line.
     */
    private static double cantidadGrabada() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd(); Cursor c = db.rawQuery("SELECT fdCan FROM PEDIDOSLIN", null)) {
            assertTrue(c.moveToFirst());
            return c.getDouble(0);
        }
    }
    // ---- end issue 42, ArtiDialogFragment
}
