/*
 * Robolectric tests of imported orders, run on a database built from the project's SQL scripts
 * BDMOV.sql and ejemplo.sql and received through FrmComm. Setup builds that database in a
 * temporary folder under the name the app expects, serves it from Oficina, runs the download
 * inline on the test thread, and checks the received notice. The first test picks the imported
 * order in FrmDocPedImpor, confirms it on the client screen, and saves it from FrmVPArtVenta. It
 * then checks that a new order with its lines and VAT was written and that the imported tables are
 * empty. The second test marks the imported order as a return and checks that FrmDesgArtVend lists
 * it.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import quaritix.beans.MdShared;
import servidor.Oficina;

/** Imported orders (Ventas menu "Pedidos Importados"): the pre-loaded order's lines become the document's. */
@RunWith(RobolectricTestRunner.class)
public class FrmDocPedImporTest {
    /**
     * Started in recibeLaBaseDeDatos and stopped in para.
     */
    private Oficina oficina;

    /**
     * The office's database built as the README says (sqlite3: the schema, then the example rows with
     * imported order TV-0000007), served by the office stand-in and received through Sincronización.
     */
    @Before
    public void recibeLaBaseDeDatos() throws Exception {
        File carpeta = Files.createTempDirectory("oficina").toFile();
        // The built file takes the name MdShared.FormaNombreBD gives the test keys, so the file
        // received is the one the app opens.
        Oficina.construirBD(carpeta, MdShared.FormaNombreBD(BDPrueba.LIC, BDPrueba.EMI, BDPrueba.EMP, BDPrueba.DEL),
                new String[]{"src/main/sql/BDMOV.sql", "src/main/sql/ejemplo.sql"});
        oficina = FrmCommTest.oficina(carpeta);
        BDPrueba.identifica();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the download runs on the test thread
        // button1 on FrmComm starts the download, and btAceptar confirms it in the dialog.
        FrmCommTest.abreComm().findViewById(R.id.button1).performClick();
        Dialogos.pulsa(R.id.btAceptar);
        FrmVPVentasTest.idle();
        // The shared notice text shows the download finished.
        assertEquals("Fichero recibido correctamente.", FrmVPVentasTest.avisoComun());
    }

    @After
    public void para() {
        oficina.stop();
    }

    @Test(timeout = 120000)
    public void pedidoImportado_susLineasPasanAlDocumento() {
        FrmStart inicio = Robolectric.buildActivity(FrmStart.class).setup().get(); // the app's start names the database
        // Ventas is enabled on the start screen with the received database in place.
        assertTrue(inicio.findViewById(R.id.Ventas).isEnabled());
        FrmDocPedImpor p = Robolectric.buildActivity(FrmDocPedImpor.class).setup().get();
        ListView lv = p.findViewById(R.id.listView1);
        // The example data holds exactly one imported order.
        assertEquals(1, lv.getAdapter().getCount());
        // Tapping the row ends the screen with the order code and its customer as the result.
        lv.performItemClick(lv, 0, 0);
        Intent r = shadowOf(p).getResultIntent();
        assertEquals("TV-0000007", r.getStringExtra("TVPedido"));
        assertEquals(FrmVPVentasTest.CLI, r.getStringExtra("TVCli"));

        // the client's OK asks "Cliente con pedido pendiente - ¿Realizamos Documento?"
        FrmVPVentas[] v = new FrmVPVentas[1];
        // Opens the client screen for CLI and answers the pending-order question with btSi. The
        // Intent it returns opens line entry.
        Intent lineas = FrmVPVentasTest.cliente(FrmVPVentasTest.CLI, v, () -> Dialogos.pulsa(R.id.btSi));
        // PedImp and TVPedido carry the imported order into FrmVPArtVenta, which starts from its
        // lines.
        assertTrue(lineas.getBooleanExtra("PedImp", false));
        assertEquals("TV-0000007", lineas.getStringExtra("TVPedido"));
        FrmVPArtVenta av = Robolectric.buildActivity(FrmVPArtVenta.class, lineas).setup().get();
        FrmVPVentasTest.idle();
        DialogFragment fin = FrmVPVentasTest.fin(av);
        assertEquals("12.10", ((TextView) fin.getDialog().findViewById(R.id.editText3)).getText().toString()); // 10.00 + 21% VAT
        // btSi saves the document.
        fin.getDialog().findViewById(R.id.btSi).performClick();
        FrmVPVentasTest.idle();

        try (SQLiteDatabase db = FrmVPVentasTest.bd();
             Cursor c = db.rawQuery("SELECT fcPed, fcArticulo, fdCan, fdPrecio FROM PEDIDOSLIN", null)) {
            assertTrue(c.moveToFirst());
            // The document is saved under the app's own code PV-0000042, not the imported code,
            // with a single line of 4 × 2.5.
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
                // Bruto is 4 × 2.5 = 10.00.
                assertEquals(10.0, c.getDouble(2), 0.001);
            }
            try (Cursor c = db.rawQuery("SELECT fiIvTip, fdIvIva, fdIvBas, fdIvCiva FROM PEDIDOSIVA", null)) { // ART1's VAT type 1, 21%
                assertTrue(c.moveToFirst());
                assertEquals(1, c.getInt(0));
                assertEquals(21.0, c.getDouble(1), 0.001);
                assertEquals(10.0, c.getDouble(2), 0.001);
                // 21% of the 10.00 base is 2.10 VAT, the amount added in the 12.10 total.
                assertEquals(2.1, c.getDouble(3), 0.001);
                assertEquals(1, c.getCount());
            }
            for (String t : new String[]{"PEDIMPCAB", "PEDIMPLIN"}) // the served order leaves the imported list
                try (Cursor c = db.rawQuery("SELECT 1 FROM " + t, null)) { assertEquals(t, 0, c.getCount()); }
        }
    }

    /** Returned-articles breakdown of the imported orders (FrmArtDevueltos with PedImp, all recovery codes): the returned order is listed. */
    @Test(timeout = 120000)
    public void devolucionImportada_desgloseListaElPedido() {
        Robolectric.buildActivity(FrmStart.class).setup(); // the app's start names the database
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // Marks the imported order with document type 'D'.
            db.execSQL("UPDATE PEDIMPCAB SET fcPicTipoDoc = 'D'");
            // Article codes are right-aligned in 15 characters, as the office writes them.
            db.execSQL("UPDATE PEDIMPLIN SET fcPilArticulo = printf('%15s', fcPilArticulo)");
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmDesgArtVend.class)
                .putExtra("codigo", "ART1").putExtra("prese", 0).putExtra("descripcion", "AGUA 1.5L")
                .putExtra("TipArt", "1").putExtra("Med", "").putExtra("devueltos", 1).putExtra("Opcion", "T").putExtra("PedImp", true);
        FrmDesgArtVend dv = Robolectric.buildActivity(FrmDesgArtVend.class, i).setup().get();
        FrmVPVentasTest.idle();
        ListView docs = dv.findViewById(R.id.listView1);
        // The one imported return is listed.
        assertEquals(1, docs.getAdapter().getCount());
    }
}
