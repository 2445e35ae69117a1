/*
 * Drives the sales screens through Robolectric against a seeded SQLite database to check three
 * things: the article statistics chain down to its lots, the client's notices and the search of
 * new clients. Each test starts from FrmCobrosRiesgoTest's fixture plus article A1, one ESTCLI
 * movement and one FICHATRZ lot row for the shared client. It then adds the rows its own case
 * needs through escribe(). Screens are followed by taking the intent each one started and building
 * the next activity from it, so a test fails at the first screen that opens the wrong class. List
 * taps go through toca, which lays out the rows first.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import quaritix.beans.AvisosLista;
import quaritix.beans.Est2Det;

/** New clients entered, an article's statistics down to its lots, and the client's notices. */
@RunWith(RobolectricTestRunner.class)
public class FrmAvisosEstadisticasTest {
    /**
     * The client code is taken from FrmCobrosRiesgoTest so that every row inserted here belongs to
     * the same client its fixture selects in Ventas.
     */
    static final String CLI = FrmCobrosRiesgoTest.CLI;

    @Before
    public void datos() throws Exception {
        // The other test's fixture runs first and must leave the database and the client in place;
        // the rows below are written afterward into that same file.
        new FrmCobrosRiesgoTest().datos();
        try (SQLiteDatabase db = escribe()) {
            // Article A1 with presentation 1, which the screens show as "A1/001" in the assertions
            // below.
            BDPrueba.fila(db, "ARTICULOS", "fcArtCodigo", "A1", "fiArtPrese", 1, "fcArtDes", "AGUA 1L", "fcArtRes", "AGUA");
            // One movement of the client: 12 units at 0.5 in document "ALB 7", with fcEstDOS "0"
            // so that it is listed.
            BDPrueba.fila(db, "ESTCLI", "fiEstCli_Ind", 1, "fcEstCli", CLI, "fcEstFecha", "20240301",
                    "fcEstArt", "A1", "fiEstPre", 1, "fcEstDocum", "ALB 7", "fdEstCan", 12.0, "fdEstPrec", 0.5, "fcEstDOS", "0");
            // Lot L-24 of A1; its two quantities, 5.0 and 2.5, are what the detail screen adds up
            // to the 7.5 asserted below.
            BDPrueba.fila(db, "FICHATRZ", "fiChaz_Ind", 1, "fcChazCli", CLI, "fcChazDia", "20240301", "fcChazArt", "A1",
                    "fiChazPress", 1, "fcChazLote", "L-24", "fcChazFechaCad", "31/12/2024", "fdChazAC", 5.0, "fdChazACD", 2.5);
        }
    }

    /**
     * Opens the fixture database read-write. The path is read from the handle
     * FrmCobrosRiesgoTest.abre() returns, that handle is closed, and a new one is opened on the
     * same file. Callers close the returned handle, so the rows they write are on disk before any
     * screen reads them.
     */
    static SQLiteDatabase escribe() {
        String ruta;
        try (SQLiteDatabase db = FrmCobrosRiesgoTest.abre()) {
            ruta = db.getPath();
        }
        return SQLiteDatabase.openDatabase(ruta, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Takes the next intent the activity started, checks that it names class c, and builds and
     * sets up that activity from the same intent so its extras arrive. If nothing was started, i
     * is null and the call throws NullPointerException instead of failing an assertion.
     */
    static <T extends Activity> T sigue(Activity de, Class<T> c) {
        Intent i = shadowOf(de).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static void toca(ListView lv, int pos) {
        // populateItems lays the list out so that getChildAt(pos) returns a real row view; without
        // it the clicked view would be null. The item id is taken from the adapter, so listeners
        // that work on ids get the real one.
        shadowOf(lv).populateItems();
        lv.performItemClick(lv.getChildAt(pos), pos, lv.getAdapter().getItemId(pos));
    }

    /** Ventas → menu "Estadisticas" → the article's movements → its lots. */
    static FrmEstadisticas2 movimientos() {
        FrmVPVentas v = FrmCobrosRiesgoTest.ventasConCliente();
        // Menu item 5 of Ventas must lead to FrmEstadisticas; row 0 there opens the movements
        // screen FrmEstadisticas2.
        shadowOf(v).clickMenuItem(5);
        FrmEstadisticas e = sigue(v, FrmEstadisticas.class);
        toca(e.findViewById(R.id.listView1), 0);
        return sigue(e, FrmEstadisticas2.class);
    }

    @Test(timeout = 60000)
    public void estadisticaDelArticuloHastaSusLotes() {
        try (SQLiteDatabase db = escribe()) {
            db.execSQL("UPDATE GENERAL SET fiGenDeciPre = 2"); // prices shown with two decimals
        }
        FrmEstadisticas2 m = movimientos();
        assertEquals("A1/001", ((TextView) m.findViewById(R.id.tvArticulo)).getText().toString());
        ListView mov = m.findViewById(R.id.lvArt);
        // A single row: the ESTCLI movement of the fixture.
        assertEquals(1, mov.getAdapter().getCount());
        View fila = mov.getAdapter().getView(0, null, mov);
        assertEquals("ALB 7", FrmFichaRentaTest.texto(fila, R.id.tvDoc));
        assertEquals("01/03/2024", FrmFichaRentaTest.texto(fila, R.id.tvFecha));
        assertEquals("12", FrmFichaRentaTest.texto(fila, R.id.tvCantidad));
        // 0.5 shown with the two decimals set in fiGenDeciPre gives "0.50".
        assertEquals("0.50", FrmFichaRentaTest.texto(fila, R.id.tvPrecio));
        // btnPlus opens the lot detail; it is visible here because FICHATRZ has a row for the
        // article.
        m.findViewById(R.id.btnPlus).performClick();
        FrmEstadisticas2Det d = sigue(m, FrmEstadisticas2Det.class);
        ListView lv = d.findViewById(R.id.lvArt);
        assertEquals(1, lv.getAdapter().getCount());
        Est2Det lote = (Est2Det) lv.getAdapter().getItem(0);
        assertEquals("L-24", lote.getLote());
        // 5.0 + 2.5 from the fixture's lot row gives 7.5.
        assertEquals(7.5, lote.getACSumaACD(), 0.001);
    }

    /** Movements marked DOS stay hidden, and without lot rows there is no detail to open. */
    @Test(timeout = 60000)
    public void sinTrazabilidadNoHayDetalleYLoDosNoSeVe() {
        try (SQLiteDatabase db = escribe()) {
            // With FICHATRZ emptied and a second movement added with fcEstDOS "1", the list still
            // counts one row and btnPlus is hidden.
            db.execSQL("DELETE FROM FICHATRZ");
            BDPrueba.fila(db, "ESTCLI", "fiEstCli_Ind", 2, "fcEstCli", CLI, "fcEstFecha", "20240302",
                    "fcEstArt", "A1", "fiEstPre", 1, "fcEstDocum", "ALB 8", "fdEstCan", 3.0, "fcEstDOS", "1");
        }
        FrmEstadisticas2 m = movimientos();
        assertEquals(1, ((ListView) m.findViewById(R.id.lvArt)).getAdapter().getCount());
        assertEquals(View.GONE, m.findViewById(R.id.btnPlus).getVisibility());
    }

    /** Ventas → menu "Avisos": the entries the client has, in order. */
    static FrmAvisosCli avisos() {
        FrmVPVentas v = FrmCobrosRiesgoTest.ventasConCliente();
        // Reads the date the sales page shows; the substrings below take it in dd/MM/yyyy
        // positions.
        String f = ((EditText) FrmCobrosRiesgoTest.pagina(v, FrmVentas.class).getView().findViewById(R.id.etFecha)).getText().toString();
        try (SQLiteDatabase db = escribe()) {
            // A general notice (user "*", no client) dated on the sales day: for example
            // "01/03/2024" becomes "20240301" by joining the year, month and day substrings.
            BDPrueba.fila(db, "AVISOS", "fiAvi_Ind", 1, "fcAviUsu", "*", "fcAviCli", "", "fcAviFecha",
                    f.substring(6, 10) + f.substring(3, 5) + f.substring(0, 2), "fcAviTexto", "Inventario el lunes");
            // A notice from OFICINA addressed to the client, with index 2, which the edit intent
            // carries later.
            BDPrueba.fila(db, "AVISOS", "fiAvi_Ind", 2, "fcAviUsu", "OFICINA", "fcAviCli", CLI, "fcAviFecha", "20240301",
                    "fcAviTexto", "Cobrar la factura");
            BDPrueba.fila(db, "FICHAGRE", "fiChag_Ind", 1, "fcChagCli", CLI, "fcChagDia", "20240301", "fcChagArt", "A1",
                    "fiChagPress", 1, "fdChagAC", 5.0, "fdChagACD", 2.5, "fcChagTipCad", "1");
        }
        // The menu item is clicked by its resource id, so it does not depend on the menu's order.
        shadowOf(v).clickMenuItem(R.id.action_avisos);
        return sigue(v, FrmAvisosCli.class);
    }

    static int tipo(FrmAvisosCli a, int pos) {
        // The kind of the entry at pos, read from the AvisosLista item behind the list row.
        return ((AvisosLista) ((ListView) a.findViewById(R.id.lvlineas)).getAdapter().getItem(pos)).getTipo();
    }

    @Test(timeout = 60000)
    public void avisosGeneralesYNotasDelCliente() {
        FrmAvisosCli a = avisos();
        ListView lv = a.findViewById(R.id.lvlineas);
        // Three entries, in this order of kinds.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals(1, tipo(a, 0));
        assertEquals(3, tipo(a, 1));
        assertEquals(5, tipo(a, 2));
        // the client's notes: a long press opens the notice to edit it
        toca(lv, 2);
        FrmAvisosWeb notas = sigue(a, FrmAvisosWeb.class);
        ListView ln = notas.findViewById(R.id.lvlineas);
        assertEquals(1, ln.getAdapter().getCount());
        shadowOf(ln).populateItems();
        // The long-click listener is called directly with the laid-out row, as a long press would
        // call it.
        ln.getOnItemLongClickListener().onItemLongClick(ln, ln.getChildAt(0), 0, 0);
        Intent i = shadowOf(notas).getNextStartedActivity();
        assertEquals(FrmNotas.class.getName(), i.getComponent().getClassName());
        // The edit screen receives notice number 2, the fiAvi_Ind of the client's notice.
        assertEquals(2, i.getIntExtra("piNumAvi", 0));
        // the day's general notices can't be edited
        toca(lv, 0);
        FrmAvisosWeb web = sigue(a, FrmAvisosWeb.class);
        ListView lw = web.findViewById(R.id.lvlineas);
        assertEquals(1, lw.getAdapter().getCount());
        shadowOf(lw).populateItems();
        lw.getOnItemLongClickListener().onItemLongClick(lw, lw.getChildAt(0), 0, 0);
        // Nothing is started; a toast gives the reason instead.
        assertNull(shadowOf(web).getNextStartedActivity());
        assertEquals("No se puede modificar un aviso general", ShadowToast.getTextOfLatestToast());
    }

    @Test(timeout = 60000)
    public void caducadosLlevanALaTrazabilidad() {
        FrmAvisosCli a = avisos();
        // Row 1 opens the FrmAvisosCaducados list, which has one row.
        toca(a.findViewById(R.id.lvlineas), 1);
        FrmAvisosCaducados c = sigue(a, FrmAvisosCaducados.class);
        ListView lv = c.findViewById(R.id.lvlineas);
        assertEquals(1, lv.getAdapter().getCount());
        // a tap on the row itself opens nothing
        toca(lv, 0);
        assertNull(shadowOf(c).getNextStartedActivity());
        // The tap is answered by an alert dialog, not by a new screen.
        assertEquals("Para acceder a la ficha, debe generar un documento al cliente",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The row's own btnEstadisticas button goes to the lot detail of A1, which shows the
        // fixture's lot L-24.
        lv.getChildAt(0).findViewById(R.id.btnEstadisticas).performClick();
        FrmEstadisticas2Det d = sigue(c, FrmEstadisticas2Det.class);
        assertEquals("A1/001", ((TextView) d.findViewById(R.id.tvArticulo)).getText().toString());
        assertEquals("L-24", ((Est2Det) ((ListView) d.findViewById(R.id.lvArt)).getAdapter().getItem(0)).getLote());
    }

    /** An objective on grouping AG1 (level 5) that the client's sale, applying AG2, doesn't meet: it is still notified. */
    @Test(timeout = 60000)
    public void objetivoDeAgrupacionPendiente_seAvisa() {
        try (SQLiteDatabase db = escribe()) {
            // AG1 is declared in AGPROMOS and gets an open objective of level 5 ending 20991231.
            // The client's order line P1 carries the key "AG2\t1", so the sale does not meet the
            // AG1 objective.
            BDPrueba.fila(db, "AGPROMOS", "fiAgPInd", 1, "fcAgPAgrupacion", "AG1");
            BDPrueba.fila(db, "OBJETIVOS", "fcObjTip", "3", "fiObjNivel", 5, "fcObjAgr", "AG1", "fcObjFeFin", "20991231");
            BDPrueba.fila(db, "PEDIDOSCAB", "fcPedido", "P1", "fcCliente", CLI, "fcTipoDoc", "V");
            BDPrueba.fila(db, "PEDIDOSLIN", "fcPed", "P1", "fcTeleventa", "0", "fcClaveAP", "AG2\t1");
        }
        ListView lv = avisos().findViewById(R.id.lvlineas);
        String objetivo = null;
        // Keeps the description of the last entry of kind 6; if there is none, objetivo stays null
        // and the assertion fails.
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (((AvisosLista) lv.getAdapter().getItem(i)).getTipo() == 6) objetivo = ((AvisosLista) lv.getAdapter().getItem(i)).getDescripcion();
        // The trailing space is part of the expected text.
        assertEquals("Revisar referencia objetivo DN (1) ", objetivo);
    }

    /** FrmNuevoCli's magnifier lists the new clients entered (DE 0 only); a pick fills the form. */
    @Test(timeout = 60000)
    public void consultaDeNuevosClientes() {
        try (SQLiteDatabase db = escribe()) {
            // Two rows leave fiNCliDE unset and the third sets it to 1; the magnifier lists only
            // the first two.
            BDPrueba.fila(db, "NUEVOCLI", "fiNCli_Ind", 1, "fcNCliNomFis", "BAR PEPE SL", "fcNCliCif", "12345678Z",
                    "fcNCliPob", "MADRID", "fcNCliMotivo", "1", "fcNCliCheck", "0");
            BDPrueba.fila(db, "NUEVOCLI", "fiNCli_Ind", 2, "fcNCliNomFis", "CAFE LUNA SL", "fcNCliCif", "87654321X",
                    "fcNCliMotivo", "1", "fcNCliCheck", "0");
            BDPrueba.fila(db, "NUEVOCLI", "fiNCli_Ind", 3, "fiNCliDE", 1, "fcNCliNomFis", "BAR DADO DE ALTA", "fcNCliMotivo", "1");
        }
        FrmNuevoCli n = FrmNuevoCliTest.abreAlta();
        n.findViewById(R.id.btnbuscar).performClick();
        // peek keeps the request intent so it can be handed back with the result after sigue has
        // consumed it.
        Intent pide = shadowOf(n).peekNextStartedActivity();
        FrmConsuNuevoCli c = sigue(n, FrmConsuNuevoCli.class);
        ListView lv = c.findViewById(R.id.lvBusquedaCli);
        assertEquals(2, lv.getAdapter().getCount());
        // "contains" finds PEPE inside the name; "starts with" doesn't
        c.findViewById(R.id.btnVer).performClick();
        ((EditText) c.findViewById(R.id.etbusqueda)).setText("pepe");
        // "pepe" in contains mode matches only BAR PEPE SL, whatever the case.
        c.findViewById(R.id.btnbuscar).performClick();
        assertEquals(1, lv.getAdapter().getCount());
        // Switching to starts-with re-runs the search at once, and no name starts with pepe.
        c.findViewById(R.id.rbEmpieza).performClick();
        assertEquals(0, lv.getAdapter().getCount());
        ((EditText) c.findViewById(R.id.etbusqueda)).setText("bar");
        // "bar" with starts-with matches BAR PEPE SL only; BAR DADO DE ALTA is already left out by
        // its fiNCliDE.
        c.findViewById(R.id.btnbuscar).performClick();
        assertEquals(1, lv.getAdapter().getCount());
        toca(lv, 0);
        // Picking the row finishes the search screen with a result.
        assertTrue(c.isFinishing());
        // Robolectric does not pass results between activities by itself, so the form is given the
        // search screen's result code and intent by hand.
        shadowOf(n).receiveResult(pide, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        // trim makes the comparison independent of any padding the form adds around the value.
        assertEquals("BAR PEPE SL", ((EditText) n.findViewById(R.id.etNomF)).getText().toString().trim());
        assertEquals("12345678Z", ((EditText) n.findViewById(R.id.etCif)).getText().toString().trim());
    }
}
