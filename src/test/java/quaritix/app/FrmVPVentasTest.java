/*
 * Drives a sales visit end to end under Robolectric. prepara seeds a new database before each
 * test; cliente walks the start screen into FrmVPVentas and types a client; grabaPedido continues
 * into FrmVPArtVenta, sells one article and closes the document. The helpers share state only
 * through the database file and the main looper, so each UI step is followed by idle() before its
 * effects are checked. The tests then read the saved order rows, the route marks, the autocomplete
 * rows or the error dialog.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import quaritix.beans.MdShared;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.FinDialogoFragment;

/**
 * The sales visit from the start screen: Ventas, a client typed on FrmVentas, an article line on
 * FrmLineas / ArtiDialogFragment, and the document closed in FinDialogoFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmVPVentasTest {
    /**
     * A run of '0' characters used as filler for flag columns: appended after a prefix (fcGenVar2,
     * fcAgeFAC, fcAgePED) or written whole into blank text columns by ceros.
     */
    static final String CEROS = "0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
    /**
     * The one client seeded in CLIENTES; the tests expect it back unchanged in the CodCli extra
     * and in the saved order header.
     */
    static final String CLI = "0000004321";

    /**
     * Runs before every test, so each test starts from a newly created database holding the same
     * rows.
     */
    @Before
    public void datos() throws Exception {
        prepara();
    }

    /** The terminal, company, agent, client PV series and one article the visit sells (shared by the Ventas tests). */
    static void prepara() throws Exception {
        AlmacenPrueba.permisos();
        // crea returns an open handle to the terminal's database; it is closed at the end so the
        // activities open the file themselves.
        SQLiteDatabase db = BDPrueba.crea();
        // Today's date and the current year fill the working date and fiscal year, so the seed
        // follows the clock the test runs on. The decimal settings of 2 are why the price shows as
        // "2.50" and the total as "18.15". fcGenSelCli "1" is overridden with "4" by the route
        // test, and fcGenVar2 is 30 spaces, then the version padded to 10, then CEROS.
        BDPrueba.general(db, "fiGenAge", 7, "fcGenNomFiscal", "Distribuciones Norte", "fcGenNomComer", "DN",
                "fcFecWork", new SimpleDateFormat("dd/MM/yyyy").format(new Date()),
                "fiGenEje", Calendar.getInstance().get(Calendar.YEAR),
                "fiGenDeciPre", 2, "fiGenDeciCan", 2, "fiGenDeciDto", 2, "fiGenDeciPV", 2,
                "fcGenRutero", "0", "fcGenManual", "0", "fcGenVisita", "0", "fcYaCli", " ", "fcGenSelCli", "1",
                "fcGenPV", "PV", "fcGenAV", "AV", "fcGenFV", "FV", "fcGenNV", "NV",
                "fcGenPD", "PD", "fcGenAD", "AD", "fcGenFD", "FD", "fcGenND", "ND",
                "fcGenVar2", String.format("%-30s%-10s", "", MdShared.cshVerTeragest) + CEROS);
        // Called after the GENERAL row exists, because ceros reads that first row to find which
        // text columns were left blank.
        ceros(db, "GENERAL");
        // Agent 7 matches fiGenAge above and fiUsuAgente below; its FAC and PED flags are a '1'
        // followed by zeros.
        BDPrueba.fila(db, "AGENTES", "fiAgeCod", 7, "fcAgeNom", "PEREZ", "fcAgeFAC", "1" + CEROS, "fcAgePED", "1" + CEROS);
        ceros(db, "AGENTES");
        BDPrueba.fila(db, "USUARIOS", "fiUsuAgente", 7, "fcUsuCod", "PEREZ");
        // fcCliNomCom "BAR PEPE" is the name the client autocomplete row shows after the code;
        // tariff 1, payment 1 and regime 1 link to fdArtTar1, FORPAGO and REGIMEN.
        BDPrueba.fila(db, "CLIENTES", "fcCliCod", CLI, "fiCliDE", 0, "fcCliNomFis", "BAR PEPE SL", "fcCliNomCom", "BAR PEPE",
                "fcCliCif", "B12345678", "fiCliTar", 1, "fiCliFPag", 1, "fiCliRegimen", 1, "fcCliVarSW", CEROS);
        BDPrueba.fila(db, "REGIMEN", "fiRegCod", 1, "fcRegTex", "GENERAL", "fiRegCodIva", 1, "fcRegTipIva", "1",
                "fcRegBase", "0", "fcRegReca", "0");
        BDPrueba.fila(db, "FORPAGO", "fiFopCodigo", 1, "fcFopNombre", "CONTADO", "fiFopRecibos", 1);
        // The PV counter stands at 41, so the next order gets number 42, is saved as PV-0000042,
        // and the counter is then expected at 42.
        BDPrueba.fila(db, "SERIES", "fiSerCentro", 0, "fcSerie", "PV", "fcSerNom", "PEDIDO VENTA",
                "fcSerFor1", "SN000000000000-", "fdSerConta", 41.0);
        // Tariff 1 price is 2.50 with VAT type 1; the article autocomplete row shows fcArtDes
        // "AGUA 1.5L", not fcArtRes.
        BDPrueba.fila(db, "ARTICULOS", "fcArtCodigo", "ART1", "fiArtPrese", 0, "fcArtDes", "AGUA 1.5L", "fcArtRes", "AGUA",
                "fiArtTiva", 1, "fdArtTar1", 2.5, "fiArtSituacion", 1, "fdArtUndCsm", 1.0, "fdArtMult", 1.0);
        ceros(db, "ARTICULOS");
        // VAT type 1 is 21 %: six units at 2.50 give a base of 15.00 and a quota of 3.15; none of
        // the expected totals includes the 5.2 surcharge.
        BDPrueba.fila(db, "IVAS", "fiIvaCod", 1, "fdIvaVal", 21.0, "fdIvaRec", 5.2);
        // 100 units in stock for ART1, more than the six the visit sells.
        BDPrueba.fila(db, "ALMACEN", "fcAlmCod", "ART1", "fiAlmPres", 0, "fcAlmDOS", "0", "fdAlmCan", 100.0, "fdAlmUni", 100.0);
        // Closed here; the screens and bd() reopen the file themselves.
        db.close();
    }

    /** The flag columns the office leaves blank in the row filled with zeros, as its real rows carry them. */
    static void ceros(SQLiteDatabase db, String tabla) {
        // Collects CEROS for each text column that holds an empty string in the first row; NULL
        // columns report another type and stay as they are.
        ContentValues cv = new ContentValues();
        // Reads one row only, so the table must already hold a row: on an empty table moveToFirst
        // fails and reading a column type throws.
        try (Cursor c = db.rawQuery("SELECT * FROM " + tabla + " LIMIT 1", null)) {
            c.moveToFirst();
            for (int i = 0; i < c.getColumnCount(); i++)
                if (c.getType(i) == Cursor.FIELD_TYPE_STRING && c.getString(i).isEmpty()) cv.put(c.getColumnName(i), CEROS);
        }
        // No where clause, so every row of the table receives the zero-filled columns.
        db.update(tabla, cv, null, null);
    }

    /**
     * Robolectric's main looper is paused here, so work posted by the screens (dialogs, fragments,
     * started screens) runs only when it is idled.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void intro(EditText et, String texto) {
        et.requestFocus();
        et.setText(texto);
        // The screens look the code up on Enter rather than on the text change, so the key is sent
        // after the text is set, then the looper is idled to run what it posted.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    static String avisoComun() {
        // Text of tvMsj1 in the most recent dialog; this fails with a null pointer if no dialog
        // has been shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsj1)).getText().toString();
    }

    /** The latest message asks for no key and offers no risk info: neither shows. */
    static void sinClaveNiInfo() {
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.lyClave).getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btnInfo).getVisibility());
    }

    /** Start screen → Ventas → client typed → OK; returns the screen it starts (null when none). */
    static Intent cliente(String codigo, FrmVPVentas[] ventas) {
        // The same flow with nothing run before the OK tap.
        return cliente(codigo, ventas, () -> {});
    }

    /** As above; antesOK runs just before the OK tap (e.g. to answer the dialog it opens). */
    static Intent cliente(String codigo, FrmVPVentas[] ventas, Runnable antesOK) {
        // Under Robolectric the Ventas tap only records the intent, so it is read back and
        // FrmVPVentas is built from it by hand.
        FrmStart s = Robolectric.buildActivity(FrmStart.class).setup().get();
        s.findViewById(R.id.Ventas).performClick();
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(FrmVPVentas.class.getName(), i.getComponent().getClassName());
        FrmVPVentas v = Robolectric.buildActivity(FrmVPVentas.class, i).setup().get();
        // Stored before the steps that may start no screen, so a caller still reaches the activity
        // when the method returns null.
        ventas[0] = v;
        idle();
        intro(v.findViewById(R.id.etCodigoCli), codigo);
        antesOK.run();
        v.findViewById(R.id.btnOK).performClick();
        idle();
        // Null when the OK tap started no screen, as for an unknown client; otherwise the
        // FrmVPArtVenta intent.
        return shadowOf(v).getNextStartedActivity();
    }

    static DialogFragment dialogo(FrmVPArtVenta av, Class<?> clase) {
        // Returns the first fragment that is an instance of the given class, or null when the
        // screen holds none.
        for (Fragment f : av.getSupportFragmentManager().getFragments()) if (clase.isInstance(f)) return (DialogFragment) f;
        return null;
    }

    /** Cancelar with no article typed closes the document: returns the closing dialog. */
    static DialogFragment fin(FrmVPArtVenta av) {
        // Takes the first fragment in the manager as the lines fragment whose view holds
        // btnCancelar.
        av.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.btnCancelar).performClick();
        idle();
        return dialogo(av, FinDialogoFragment.class);
    }

    static SQLiteDatabase bd() {
        // Opens the same file the app uses, its name formed from the identification values
        // BDPrueba seeds; flag 0 is read-write.
        return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/MiBaseDeDatos/"
                + MdShared.FormaNombreBD(BDPrueba.LIC, BDPrueba.EMI, BDPrueba.EMP, BDPrueba.DEL), null, 0);
    }

    /** Ventas → client → six of ART1 → document closed: order PV-0000042 saved. */
    static void grabaPedido() {
        FrmVPVentas[] v = new FrmVPVentas[1];
        Intent lineas = cliente(CLI, v);
        assertEquals(FrmVPArtVenta.class.getName(), lineas.getComponent().getClassName());
        // The client's OK starts the lines screen as an order ("Pedido") for that client.
        assertEquals("Pedido", lineas.getStringExtra("DocDoc"));
        assertEquals(CLI, lineas.getStringExtra("CodCli"));

        FrmVPArtVenta av = Robolectric.buildActivity(FrmVPArtVenta.class, lineas).setup().get();
        idle();
        intro(av.findViewById(R.id.autocomplete_region), "ART1");
        // Entering ART1 opens ArtiDialogFragment; its fields live in the dialog window, so they
        // are found through its decor view. The price shows fdArtTar1 2.5 at two decimals.
        View art = dialogo(av, ArtiDialogFragment.class).getDialog().getWindow().getDecorView();
        assertEquals("2.50", ((TextView) art.findViewById(R.id.editText7)).getText().toString());
        // Quantity 6, entered with Enter like the other fields.
        intro(art.findViewById(R.id.editText5), "6");
        art.findViewById(R.id.btnaceptar).performClick();
        idle();

        // Cancelar with no article typed closes the document
        DialogFragment fin = fin(av);
        // 6 × 2.50 = 15.00 base plus 21 % VAT of 3.15 gives the 18.15 shown in the closing dialog.
        assertEquals("18.15", ((TextView) fin.getDialog().findViewById(R.id.editText3)).getText().toString());
        // btSi confirms the closing dialog, and that saves the order.
        fin.getDialog().findViewById(R.id.btSi).performClick();
        idle();
    }

    @Test(timeout = 120000)
    public void pedido_delClienteAlDocumentoGrabado() {
        grabaPedido();

        try (SQLiteDatabase db = bd()) {
            try (Cursor c = db.rawQuery("SELECT fcPedido, fdNumero, fcCliente, fcDocDoc, fdBruto, fdBasesIVA, fdCuotasIVA FROM PEDIDOSCAB", null)) {
                assertTrue(c.moveToFirst());
                assertEquals("PV-0000042", c.getString(0));
                assertEquals(42, c.getInt(1));
                assertEquals(CLI, c.getString(2));
                assertEquals("Pedido", c.getString(3));
                assertEquals(15.0, c.getDouble(4), 0.001);
                assertEquals(15.0, c.getDouble(5), 0.001);
                assertEquals(3.15, c.getDouble(6), 0.001);
                // Checked after reading the columns: exactly one order header was saved.
                assertEquals(1, c.getCount());
            }
            try (Cursor c = db.rawQuery("SELECT fcPed, fcArticulo, fdCan, fdPrecio FROM PEDIDOSLIN", null)) {
                assertTrue(c.moveToFirst());
                assertEquals("PV-0000042", c.getString(0));
                assertEquals("ART1", c.getString(1));
                assertEquals(6.0, c.getDouble(2), 0.001);
                assertEquals(2.5, c.getDouble(3), 0.001);
            }
            try (Cursor c = db.rawQuery("SELECT fcIvPed, fiIvTip, fdIvIva, fdIvBas, fdIvCiva FROM PEDIDOSIVA", null)) {
                assertTrue(c.moveToFirst());
                assertEquals("PV-0000042", c.getString(0));
                assertEquals(1, c.getInt(1));
                assertEquals(21.0, c.getDouble(2), 0.001);
                assertEquals(15.0, c.getDouble(3), 0.001);
                assertEquals(3.15, c.getDouble(4), 0.001);
            }
            try (Cursor c = db.rawQuery("SELECT fdSerConta FROM SERIES WHERE fcSerie = 'PV'", null)) {
                assertTrue(c.moveToFirst());
                // 41 + 1: the counter advanced by the one order saved.
                assertEquals(42, c.getInt(0));
            }
        }
    }

    /** Send mode "4" and the client on two routes whose marks differ: the order marks both visited and keeps each one's marks. */
    @Test(timeout = 120000)
    public void pedidoMarcaLaVisitaEnCadaRutaSinPerderSusMarcas() {
        try (SQLiteDatabase db = bd()) {
            db.execSQL("UPDATE GENERAL SET fcGenSelCli = '4'");
            // The client sits on route 3 at position 5 with its third mark set, and on route 4 at
            // position 2 with its second mark set.
            BDPrueba.fila(db, "ORDRUT", "fiOrd_Ind", 1, "fiOrdRuta", 3, "fiOrdOrden", 5, "fcOrdCli", CLI, "fiOrdDE", 0,
                    "fcOrdSwVis", "0010000000");
            BDPrueba.fila(db, "ORDRUT", "fiOrd_Ind", 2, "fiOrdRuta", 4, "fiOrdOrden", 2, "fcOrdCli", CLI, "fiOrdDE", 0,
                    "fcOrdSwVis", "0100000000");
        }
        grabaPedido();
        // Ordered by route, so the first row read is route 3 and the second is route 4.
        try (SQLiteDatabase db = bd(); Cursor c = db.rawQuery("SELECT fcOrdSwVis FROM ORDRUT ORDER BY fiOrdRuta", null)) {
            assertTrue(c.moveToFirst());
            // Route 3: "0010000000" becomes "1010000000", the first mark set and the third one
            // kept.
            assertEquals("1010000000", c.getString(0));
            assertTrue(c.moveToNext());
            // Route 4: "0100000000" becomes "1100000000", the first mark set and the second one
            // kept.
            assertEquals("1100000000", c.getString(0));
        }
    }

    /** With the "autoCli"/"autoArt" settings the client and article codes are autocompleted: each row shows the code and name. */
    @Test(timeout = 120000)
    public void autocompletar_muestraCodigoYNombre() {
        // Written with commit before either screen is built, so both see the settings when they
        // are created.
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
                .putBoolean("autoCli", true).putBoolean("autoArt", true).commit();
        FrmVPVentas[] v = new FrmVPVentas[1];
        Intent lineas = cliente(CLI, v);
        AutoCompleteTextView cli = v[0].findViewById(R.id.etCodigoCli);
        // Row 0 of the client adapter shows the code, a space, then the commercial name.
        assertEquals(CLI + " BAR PEPE", ((TextView) cli.getAdapter().getView(0, null, null).findViewById(R.id.text)).getText().toString());
        FrmVPArtVenta av = Robolectric.buildActivity(FrmVPArtVenta.class, lineas).setup().get();
        idle();
        AutoCompleteTextView art = av.findViewById(R.id.autocomplete_region);
        assertEquals("ART1 AGUA 1.5L", ((TextView) art.getAdapter().getView(0, null, null).findViewById(R.id.text)).getText().toString());
    }

    @Test(timeout = 120000)
    public void clienteInexistente_noAbreDocumento() {
        FrmVPVentas[] v = new FrmVPVentas[1];
        // 0000009999 has no CLIENTES row, so OK starts no screen.
        assertNull(cliente("0000009999", v));
        assertEquals("Cliente inexistente", avisoComun());
        sinClaveNiInfo();
    }

    @Test(timeout = 120000)
    public void articuloInexistente_noAbreLinea() {
        FrmVPVentas[] v = new FrmVPVentas[1];
        FrmVPArtVenta av = Robolectric.buildActivity(FrmVPArtVenta.class, cliente(CLI, v)).setup().get();
        idle();
        // NOHAY matches no ARTICULOS row.
        intro(av.findViewById(R.id.autocomplete_region), "NOHAY");
        assertEquals("Articulo inexistente", avisoComun());
        sinClaveNiInfo();
        // The article line dialog was never opened.
        assertNull(dialogo(av, ArtiDialogFragment.class));
    }
}
