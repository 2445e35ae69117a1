/*
 * Tests the reordering of a day's client visits in FrmOrdVisitas. Route 3 is seeded with two
 * clients, each in both the route order and the day order for day "2". One test moves the first
 * client to the last place through the row dialog, saves, and waits until both day rows are
 * flagged as modified. The other two drive the list with synthetic drag events and read the order
 * back from the adapter. FrmStart is always built first, before the screen under test.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.DragEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;

import quaritix.adapters.OrdVisitaAdapter;

/** Route planning (FrmRutero menu "Ordenar Visitas"): a client moved in the day's visit order is written to ORDENDIA. */
@RunWith(RobolectricTestRunner.class)
public class FrmOrdVisitasTest {
    static final String CLI2 = "0000005555";

    @Before
    public void datos() throws Exception {
        FrmVPVentasTest.prepara();
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            BDPrueba.fila(db, "CLIENTES", "fcCliCod", CLI2, "fiCliDE", 0, "fcCliNomFis", "CAFE LUIS SL", "fcCliVarSW", FrmVPVentasTest.CEROS);
            db.execSQL("UPDATE CLIENTES SET fcCliSitu = '1'");
            BDPrueba.fila(db, "RUTAS", "fiRutCod", 3, "fiRutOrd", 1, "fcRutNom", "RUTA CENTRO");
            int orden = 1;
            for (String cli : new String[]{FrmVPVentasTest.CLI, CLI2}) {
                // orden serves both tables, and it is only incremented after the ORDENDIA row. CLI
                // gets position 1 in both, CLI2 gets 2.
                BDPrueba.fila(db, "ORDRUT", "fiOrd_Ind", orden, "fiOrdRuta", 3, "fiOrdOrden", orden, "fcOrdCli", cli, "fiOrdDE", 0,
                        "fcOrdFreq", "S", "fcOrdSwVis", "0000000000");
                BDPrueba.fila(db, "ORDENDIA", "fiOrdDiaRuta", 3, "fcOrdDiaDia", "2", "fiOrdDiaOrden", orden++, "fcOrdDiaCliente", cli,
                        "fiOrdDiaDirEnvio", 0, "fcOrdDiaModificado", "0");
            }
        }
    }

    @Test(timeout = 120000)
    public void ordenVisitas_clienteAlFinalGrabaOrdenDia() throws Exception {
        Robolectric.buildActivity(FrmStart.class).setup(); // the app's start names the database
        FrmOrdVisitas o = Robolectric.buildActivity(FrmOrdVisitas.class).setup().get();
        FrmVPVentasTest.idle();
        ListView lv = o.findViewById(R.id.lvordruta);
        assertEquals(2, lv.getAdapter().getCount());
        // Tapping row 0 (CLI) opens the move dialog; its "last" button fills the target place and
        // btSi confirms.
        lv.performItemClick(lv, 0, 0);
        FrmVPVentasTest.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btultimo).performClick(); // fills in the last place
        ShadowDialog.getLatestDialog().findViewById(R.id.btSi).performClick();
        FrmVPVentasTest.idle();
        o.findViewById(R.id.btnOk).performClick();
        // Saving may finish off the main thread. The loop polls up to 100 times, 50 ms apart
        // (about 5 s), until grabado sees both rows flagged.
        for (int i = 0; i < 100 && !grabado(); i++) { FrmVPVentasTest.idle(); Thread.sleep(50); }

        try (SQLiteDatabase db = FrmVPVentasTest.bd();
             Cursor c = db.rawQuery("SELECT fcOrdDiaCliente, fiOrdDiaOrden, fcOrdDiaModificado FROM ORDENDIA WHERE fiOrdDiaRuta = 3 AND fcOrdDiaDia = '2' ORDER BY fiOrdDiaOrden", null)) {
            assertEquals(2, c.getCount());
            assertTrue(c.moveToFirst());
            // CLI2 has moved up to order 1 and is marked modified, while CLI now holds order 2.
            assertEquals(CLI2, c.getString(0));
            assertEquals("1", c.getString(2));
            assertTrue(c.moveToNext());
            assertEquals(FrmVPVentasTest.CLI, c.getString(0));
            assertEquals(2, c.getInt(1));
        }
    }

    /** The second client dragged onto the first row: the list shows it first. */
    @Test(timeout = 120000)
    public void ordenVisitas_arrastraSegundoArriba() {
        ListView lv = lista();
        // Half the first row's bottom lies inside row 0, so the drop lands on it.
        arrastra(lv, 1, lv.getChildAt(0).getBottom() / 2f);
        assertEquals(CLI2, ((OrdVisitaAdapter) lv.getAdapter()).getcCodigo(0));
    }

    /** The first client dragged and dropped in the blank under the last row: it goes last, no client leaves the list. */
    @Test(timeout = 120000)
    public void ordenVisitas_sueltaBajoLaUltimaFila() {
        ListView lv = lista();
        // 40 px below the last row's bottom is empty space inside the list.
        arrastra(lv, 0, lv.getChildAt(1).getBottom() + 40);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(FrmVPVentasTest.CLI, ((OrdVisitaAdapter) lv.getAdapter()).getcCodigo(1));
    }

    private static ListView lista() {
        Robolectric.buildActivity(FrmStart.class).setup();
        FrmOrdVisitas o = Robolectric.buildActivity(FrmOrdVisitas.class).setup().get();
        FrmVPVentasTest.idle();
        ListView lv = o.findViewById(R.id.lvordruta);
        // Lays out the rows so getChildAt returns views whose bounds the drag coordinates use.
        shadowOf(lv).populateItems();
        return lv;
    }

    /** Row fila long-pressed and dropped at height y: the events Android gives the list (the end at 0,0 once the drop is taken). */
    private static void arrastra(ListView lv, int fila, float y) {
        // The drag starts at the vertical middle of the dragged row and drops at y. X is 10 for
        // the start and drop, and every event carries a true result.
        float[] ys = {(lv.getChildAt(fila).getTop() + lv.getChildAt(fila).getBottom()) / 2f, y, 0};
        int[] acciones = {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED};
        for (int i = 0; i < 3; i++) {
            lv.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(acciones[i]).setX(i == 2 ? 0 : 10).setY(ys[i]).setResult(true).build());
        }
    }

    private static boolean grabado() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd();
             Cursor c = db.rawQuery("SELECT 1 FROM ORDENDIA WHERE fcOrdDiaModificado = '1'", null)) {
            // True only once both day rows carry the modified flag, not just one.
            return c.getCount() == 2;
        }
    }
}
