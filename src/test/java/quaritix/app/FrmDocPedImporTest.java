package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quaritix.uti.FinDialogoFragment;

/** Imported orders (Ventas menu "Pedidos Importados"): the pre-loaded order's lines become the document's. */
@RunWith(RobolectricTestRunner.class)
public class FrmDocPedImporTest {
    static final int EJE = Calendar.getInstance().get(Calendar.YEAR);

    @Before
    public void datos() throws Exception {
        FrmVPVentasTest.prepara();
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // The office's tables carry one column more (PEDIMPCAB, read at 48) and more lines columns
            // (PEDIMPLIN, read up to 133) than ComprobarVersion creates.
            db.execSQL("ALTER TABLE PEDIMPCAB ADD fdPicDtoMer float");
            int n;
            try (Cursor c = db.rawQuery("SELECT * FROM PEDIMPLIN", null)) { n = c.getColumnCount(); }
            for (; n <= 133; n++) db.execSQL("ALTER TABLE PEDIMPLIN ADD fcPilExtra" + n + " nvarchar(10)");
            BDPrueba.fila(db, "PEDIMPCAB", "fcPicPed", "TV-0000007", "fiPicEje", EJE, "fcPicSerie", "TV", "fiPicCentro", 0,
                    "fiPicTermi", 5, "fdPicNumero", 7.0, "fcPicDos", "0", "fcPicTipoDoc", "V", "fcPicCliente", FrmVPVentasTest.CLI,
                    "fiPicDE", 0, "fcPicNomFis", "BAR PEPE SL", "fiPicForPago", 1, "fiPicTari", 1, "fiPicRegFis", 1, "fiPicRegFisTiva", 1, "fcPicRegFisReq", "0");
            BDPrueba.fila(db, "PEDIMPLIN", "fcPilPed", "TV-0000007", "fiPilEje", EJE, "fcPilSer", "TV", "fiPilCen", 0,
                    "fiPilTer", 5, "fdPilNum", 7.0, "fiPilLinea", 1, "fcPilArticulo", "ART1", "fiPilPress", 0,
                    "fcPilDesc", "AGUA 1.5L", "fiPilTIVA", 1, "fdPilMulti", 1.0, "fdPilCan", 4.0, "fdPilCANCsm", 4.0, "fdPilPrecio", 2.5, "fcPilTeleventa", "0");
        }
    }

    @Test(timeout = 120000)
    public void pedidoImportado_susLineasPasanAlDocumento() {
        Robolectric.buildActivity(FrmStart.class).setup(); // the app's start names the database
        FrmDocPedImpor p = Robolectric.buildActivity(FrmDocPedImpor.class).setup().get();
        ListView lv = p.findViewById(R.id.listView1);
        assertEquals(1, lv.getAdapter().getCount());
        lv.performItemClick(lv, 0, 0);
        Intent r = shadowOf(p).getResultIntent();
        assertEquals("TV-0000007", r.getStringExtra("TVPedido"));
        assertEquals(FrmVPVentasTest.CLI, r.getStringExtra("TVCli"));

        // the client's OK asks "Cliente con pedido pendiente - ¿Realizamos Documento?"
        FrmVPVentas[] v = new FrmVPVentas[1];
        Intent lineas = FrmVPVentasTest.cliente(FrmVPVentasTest.CLI, v, () -> Dialogos.pulsa(R.id.btSi));
        assertTrue(lineas.getBooleanExtra("PedImp", false));
        assertEquals("TV-0000007", lineas.getStringExtra("TVPedido"));
        FrmVPArtVenta av = Robolectric.buildActivity(FrmVPArtVenta.class, lineas).setup().get();
        FrmVPVentasTest.idle();
        av.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.btnCancelar).performClick();
        FrmVPVentasTest.idle();
        DialogFragment fin = FrmVPVentasTest.dialogo(av, FinDialogoFragment.class);
        fin.getDialog().findViewById(R.id.btSi).performClick();
        FrmVPVentasTest.idle();

        try (SQLiteDatabase db = FrmVPVentasTest.bd();
             Cursor c = db.rawQuery("SELECT fcPed, fcArticulo, fdCan, fdPrecio FROM PEDIDOSLIN", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("PV-0000042", c.getString(0));
            assertEquals("ART1", c.getString(1));
            assertEquals(4.0, c.getDouble(2), 0.001);
            assertEquals(2.5, c.getDouble(3), 0.001);
            assertEquals(1, c.getCount());
        }
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            try (Cursor c = db.rawQuery("SELECT fcPedido, fcCliente, fdBruto FROM PEDIDOSCAB", null)) {
                assertTrue(c.moveToFirst());
                assertEquals("PV-0000042", c.getString(0));
                assertEquals(FrmVPVentasTest.CLI, c.getString(1));
                assertEquals(10.0, c.getDouble(2), 0.001);
            }
            for (String t : new String[]{"PEDIMPCAB", "PEDIMPLIN"}) // the served order leaves the imported list
                try (Cursor c = db.rawQuery("SELECT 1 FROM " + t, null)) { assertEquals(t, 0, c.getCount()); }
        }
    }
}
