package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The day's documents (Ventas menu "Documentos Recogidos") after an order was saved from FrmStart. */
@RunWith(RobolectricTestRunner.class)
public class FrmDocRecogidosTest {

    @Before
    public void datos() throws Exception {
        FrmVPVentasTest.prepara();
    }

    @Test(timeout = 120000)
    public void anulaPedido_borraDocumentoYAudita() {
        FrmVPVentasTest.grabaPedido();
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // char 3 of the agent's PED flags lets it cancel orders
            db.execSQL("UPDATE AGENTES SET fcAgePED = ?", new Object[]{"1111" + FrmVPVentasTest.CEROS});
        }
        FrmDocRecogidos d = Robolectric.buildActivity(FrmDocRecogidos.class).setup().get();
        FrmVPVentasTest.idle();
        ListView lv = d.findViewById(R.id.listView1);
        assertEquals(1, lv.getAdapter().getCount());

        lv.getOnItemLongClickListener().onItemLongClick(lv, lv, 0, 0);
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rb2)).setChecked(true);
        Dialogos.pulsa(R.id.btSi);
        ShadowDialog.getLatestDialog().findViewById(R.id.btAceptar).performClick();
        FrmVPVentasTest.idle();

        assertEquals(0, lv.getAdapter().getCount());
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            for (String t : new String[]{"PEDIDOSCAB", "PEDIDOSLIN", "PEDIDOSIVA"})
                try (Cursor c = db.rawQuery("SELECT 1 FROM " + t, null)) { assertFalse(t, c.moveToFirst()); }
            try (Cursor c = db.rawQuery("SELECT fcAudCliente, fcAudDocu FROM AUDITORIA WHERE fiAudCodigo = 997", null)) {
                assertTrue(c.moveToFirst());
                assertEquals(FrmVPVentasTest.CLI, c.getString(0));
                assertEquals("PV-0000042", c.getString(1));
            }
        }
    }
}
