package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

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

    /** "PAGADO documento" on a saved invoice: a negative Pagado and Enter give the notice, whose Aceptar returns to the field. */
    @Test(timeout = 120000)
    public void pagado_erroneo_avisoYVuelve() {
        FrmVPVentasTest.grabaPedido();
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // char 30 of the agent's VAR flags lets it change what an invoice was paid
            db.execSQL("UPDATE AGENTES SET fcAgeVar = ?", new Object[]{FrmVPVentasTest.CEROS.substring(0, 29) + "1" + FrmVPVentasTest.CEROS});
            db.execSQL("UPDATE PEDIDOSCAB SET fcDocDoc = 'Factura'");
        }
        FrmDocRecogidos d = Robolectric.buildActivity(FrmDocRecogidos.class).setup().get();
        FrmVPVentasTest.idle();
        ListView lv = d.findViewById(R.id.listView1);
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv, 0, 0);
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rb3)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btAceptar).performClick();
        EditText pagado = ShadowDialog.getLatestDialog().findViewById(R.id.editText4), efectivo = ShadowDialog.getLatestDialog().findViewById(R.id.editText5);
        pagado.setText("-5");
        // the notice's Aceptar, then (had its loop not ended) leave it as the user's next step would
        boolean[] enTecla = {true}, sigue = {false};
        Dialogos.luego(() -> {
            ShadowDialog.getLatestDialog().findViewById(R.id.btAceptar).performClick();
            Dialogos.luego(() -> { if (enTecla[0]) { sigue[0] = true; throw new RuntimeException("fin del diálogo"); } });
        });
        pagado.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        enTecla[0] = false;
        FrmVPVentasTest.idle();
        assertFalse("Aceptar left the notice waiting", sigue[0]);
        assertEquals("Importe PAGADO erróneo", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsj1)).getText().toString());
        assertEquals("-5", efectivo.getText().toString()); // the Enter key went on past the notice
    }
}
