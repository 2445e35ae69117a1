/*
 * Tests the route page of Ventas. datos builds on FrmVPVentasTest.prepara and adds route 3 with
 * one ORDRUT row for the test client, a pending receivable together with the agent's collection
 * flag, and incident 12. The first test opens Ventas from FrmStart, finds FrmRutero and FrmVentas
 * among the fragments, checks the expanded route rows and the collection button, then picks the
 * client and records incident 12 through DialogoInci. Its results are read from AUDITORIA and the
 * ORDRUT visit flags. The second test sets the liquidador flag and an incident on today's route
 * row, and checks that Quincenar is disabled.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import java.util.Calendar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quaritix.uti.DialogoInci;

/** Route visit: a client picked from today's route (FrmRutero, page 0 of Ventas) and a no-sale incident recorded. */
@RunWith(RobolectricTestRunner.class)
public class FrmRuteroTest {

    @Before
    public void datos() throws Exception {
        FrmVPVentasTest.prepara();
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // Updates every client row, which here is only the test client.
            db.execSQL("UPDATE CLIENTES SET fcCliSitu = '1'"); // an active client
            BDPrueba.fila(db, "RUTAS", "fiRutCod", 3, "fiRutOrd", 1, "fcRutNom", "RUTA CENTRO");
            // Route 3, order 5, for the test client; fcOrdSwVis starts all zeros, and the first
            // test later reads its index 2.
            BDPrueba.fila(db, "ORDRUT", "fiOrd_Ind", 1, "fiOrdRuta", 3, "fiOrdOrden", 5, "fcOrdCli", FrmVPVentasTest.CLI,
                    "fiOrdDE", 0, "fcOrdDias", "1111111", "fcOrdSwVis", "0000000000", "fcOrdFreq", "S", "fcOrdDiaSem", "1", "fcOrdTurno", "1");
            // a pending receivable and the agent collecting: the route row offers the collection button
            db.execSQL("UPDATE AGENTES SET fcAgeCOB = '1' || substr(fcAgeCOB, 2)");
            // The receivable of 120.5 for the client is what, with the agent's flag, brings the
            // collection button onto the row.
            BDPrueba.fila(db, "PCOB", "fiPco_Ind", 1, "fcPcoCod", FrmVPVentasTest.CLI, "fcPcoDocum", "FRA A-15", "fdPcoDeb", 120.5);
            // Code 12 is the value AUDITORIA is searched by at the end.
            BDPrueba.fila(db, "INCIDENCIAS", "fiIncCod", 12, "fcIncNombre", "CERRADO", "fcIncTipo", "C");
        }
    }

    @Test(timeout = 120000)
    public void clienteDelRutero_incidenciaSinVenta() {
        FrmStart s = Robolectric.buildActivity(FrmStart.class).setup().get();
        s.findViewById(R.id.Ventas).performClick();
        Intent i = shadowOf(s).getNextStartedActivity();
        FrmVPVentas v = Robolectric.buildActivity(FrmVPVentas.class, i).setup().get();
        FrmVPVentasTest.idle();
        FrmRutero rutero = null;
        FrmVentas ventas = null;
        // The fragments are picked by type, so the order in which the pager holds them does not
        // matter.
        for (Fragment f : v.getSupportFragmentManager().getFragments()) {
            if (f instanceof FrmRutero) rutero = (FrmRutero) f;
            if (f instanceof FrmVentas) ventas = (FrmVentas) f;
        }
        ExpandableListView rutas = rutero.getView().findViewById(R.id.expandableListView1);
        // One group, because there is only one route.
        assertEquals(1, rutas.getExpandableListAdapter().getGroupCount());
        rutas.expandGroup(0);
        FrmVPVentasTest.idle();
        // the header shows the route's name; under it the client's row, with the buttons its state shows
        shadowOf(rutas).populateItems();
        View cabecera = rutas.getChildAt(0), fila = rutas.getChildAt(1);
        assertEquals("RUTA CENTRO (1)", FrmFichaRentaTest.texto(cabecera, R.id.textView1));
        assertNull(cabecera.findViewById(R.id.button1));
        assertEquals("BAR PEPE SL", FrmFichaRentaTest.texto(fila, R.id.textView1));
        assertEquals(FrmVPVentasTest.CLI, FrmFichaRentaTest.texto(fila, R.id.textView3));
        // For this client button1 and tvPedImp are hidden.
        assertEquals(View.GONE, fila.findViewById(R.id.button1).getVisibility());
        assertEquals(View.GONE, fila.findViewById(R.id.tvPedImp).getVisibility());
        // button4 starts FrmPendCobro for a result, with the client's code in the Cliente extra.
        fila.findViewById(R.id.button4).performClick();
        Intent cobros = shadowOf(v).getNextStartedActivityForResult().intent;
        assertEquals(FrmPendCobro.class.getName(), cobros.getComponent().getClassName());
        assertEquals(FrmVPVentasTest.CLI, cobros.getStringExtra("Cliente"));
        // Flat position 1 is the client row, and its id comes from the adapter for group 0, child
        // 0; picking it copies the client's code into Ventas.
        rutas.performItemClick(rutas, 1, rutas.getExpandableListAdapter().getChildId(0, 0));
        FrmVPVentasTest.idle();
        assertEquals(FrmVPVentasTest.CLI, ((EditText) v.findViewById(R.id.etCodigoCli)).getText().toString());

        v.findViewById(R.id.btninci).performClick();
        FrmVPVentasTest.idle();
        DialogFragment inci = null;
        // DialogoInci is looked up in the fragment manager of FrmVentas's parent.
        for (Fragment f : ventas.getParentFragmentManager().getFragments()) if (f instanceof DialogoInci) inci = (DialogFragment) f;
        ((Spinner) inci.getDialog().findViewById(R.id.spInci)).setSelection(1);
        FrmVPVentasTest.idle();
        inci.getDialog().findViewById(R.id.btnaceptar).performClick();
        FrmVPVentasTest.idle();

        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // Recording the incident writes an AUDITORIA row with code 12 and the client.
            try (Cursor c = db.rawQuery("SELECT fcAudCliente FROM AUDITORIA WHERE fiAudCodigo = 12", null)) {
                assertTrue(c.moveToFirst());
                assertEquals(FrmVPVentasTest.CLI, c.getString(0));
            }
            try (Cursor c = db.rawQuery("SELECT fcOrdSwVis FROM ORDRUT WHERE fcOrdCli = ?", new String[]{FrmVPVentasTest.CLI})) {
                assertTrue(c.moveToFirst());
                assertEquals('1', c.getString(0).charAt(2)); // the route row is marked with an incident
            }
        }
    }

    /** Liquidador without daily visits: a client of today's weekday already has an incident, so "Quincenar" is not offered. */
    @Test(timeout = 120000)
    public void liquidadorSinVisitaDiaria_conTrabajoHechoNoQuincena() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // char 9 of GENERAL's Varios: Liquidador; the route row is today's, with its incident flag set
            db.execSQL("UPDATE GENERAL SET fcGenVarios = '000000001' || substr(fcGenVarios, 10)");
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the route row falls on
            // today's weekday; the third character of fcOrdSwVis is the incident flag.
            db.execSQL("UPDATE ORDRUT SET fcOrdDiaSem = ?, fcOrdSwVis = '0010000000'",
                    new Object[]{String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK))});
        }
        FrmStart s = Robolectric.buildActivity(FrmStart.class).setup().get();
        s.findViewById(R.id.Ventas).performClick();
        FrmVPVentas v = Robolectric.buildActivity(FrmVPVentas.class, shadowOf(s).getNextStartedActivity()).setup().get();
        FrmVPVentasTest.idle();
        ((ViewPager) v.findViewById(R.id.pager)).setCurrentItem(0); // to the route list
        FrmVPVentasTest.idle();
        // The menu item with id 2 is titled Quincenar and is shown disabled, not removed.
        assertEquals("Quincenar", shadowOf(v).getOptionsMenu().findItem(2).getTitle().toString());
        assertFalse(shadowOf(v).getOptionsMenu().findItem(2).isEnabled());
    }
}
