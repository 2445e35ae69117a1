/*
 * Tests that a saved document reaches the office web service and that the terminal records the
 * reply. Each test starts a local Oficina server in a temporary folder, builds a fresh database
 * through BDPrueba, and runs FrmStart so the settings load. It then opens FrmCommOnline, either
 * with the extras a saved document carries or through FrmDocRecogidos. The shared aceptaAviso
 * helper runs the background send and dismisses the result dialog. The tests then inspect what the
 * server stored, what was written back to the database, and whether the screen closed.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import quaritix.beans.MdShared;
import servidor.Oficina;

/** A finished document sent online to the office web service (stand-in on loopback), with TicketBAI. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.LEGACY)
public class FrmCommOnlineTest {
    /**
     * Server shared by setup, the test and teardown; a fresh one is started for each test.
     */
    private Oficina oficina;

    @Before
    public void arranca() throws Exception {
        // FrmCommTest.oficina also writes the connection prefs, so it must run before any activity
        // reads them.
        oficina = FrmCommTest.oficina(Files.createTempDirectory("oficina").toFile());
    }

    @After
    public void para() {
        // Stopping in @After releases the server even when an assertion failed.
        oficina.stop();
    }

    @Test
    public void enviaLaFacturaYGuardaSuCodigoTBAI() throws Exception {
        SQLiteDatabase db = BDPrueba.crea();
        // fcGenVar2[40] = "1": invoices go online with TicketBAI
        BDPrueba.general(db, "fiGenEje", 2024, "fcGenVar2", String.format("%-30s%-10s1", "", MdShared.cshVerTeragest));
        BDPrueba.fila(db, "PEDIDOSCAB", "fcPedido", "F1", "fiEje", 2024, "fcSerie", "FV", "fiCentro", 1, "fiTermi", 5,
                "fdNumero", 12.0, "fcDocDoc", "Factura", "fcCliente", "43000001", "fcNomFis", "BAR PEPE");
        // Closed before any activity opens the same database file.
        db.close();
        // FrmStart must run first because it loads the settings FrmCommOnline reads.
        Robolectric.buildActivity(FrmStart.class).setup();
        // the extras FrmLineas sets when the document is saved
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmCommOnline.class)
                .putExtra("pcPantalla", "FrmLineas").putExtra("pcPedido", "F1").putExtra("pcSer", "FV")
                .putExtra("piEje", 2024).putExtra("piCen", 1).putExtra("piTer", 5).putExtra("pdNum", 12f)
                .putExtra("plModifi", false).putExtra("pcNuevo", "43000001").putExtra("pcDocDoc", "Factura");
        FrmCommOnline a = Robolectric.buildActivity(FrmCommOnline.class, i).setup().get();

        // Runs the queued send and returns the text of the dialog it shows.
        assertEquals("DOCUMENTO ENVIADO", FrmCommTest.aceptaAviso());

        // The server keys each document by year|series|centre|terminal|number taken from the row,
        // so fdNumero 12.0 shows up as 12.
        List<String> recibido = oficina.getAlmacen().documentos.get("2024|FV|1|5|12");
        // The second stored entry starts with the document id padded to 40, then year and series,
        // then centre 1 as 001 and terminal 5 as 05.
        assertTrue(recibido.get(1), recibido.get(1).startsWith(MdShared.RPAD("F1", 40) + "2024FV00105"));
        // Reopened from the app's external files folder, under the name FormaNombreBD builds from
        // the test identity.
        db = SQLiteDatabase.openDatabase(new File(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MiBaseDeDatos"),
                MdShared.FormaNombreBD(BDPrueba.LIC, BDPrueba.EMI, BDPrueba.EMP, BDPrueba.DEL)).getPath(), null, 0);
        try (Cursor c = db.rawQuery("SELECT fiPedEnviado, fcTBAI FROM PEDIDOSCAB", null);
             Cursor q = db.rawQuery("SELECT fcURL FROM QRTBAI", null)) {
            assertTrue(c.moveToFirst() && q.moveToFirst());
            assertEquals(1, c.getInt(0));
            // The code returned by the server is stored in fcTBAI, and the saved QR URL must carry
            // that same value after id=.
            assertTrue(c.getString(1), c.getString(1).startsWith("TBAI-B00000001-"));
            assertTrue(q.getString(0), q.getString(0).contains("id=" + c.getString(1)));
        } finally {
            db.close();
        }
        // After a successful send the screen closes itself.
        assertTrue(a.isFinishing());
    }

    @Test
    public void desdeRecogidosEnviaDeUnaVezTodosLosPedidosPendientes() throws Exception {
        SQLiteDatabase db = BDPrueba.crea();
        BDPrueba.general(db, "fiGenEje", 2024, "fcGenVar2", String.format("%-30s%-10s0", "", MdShared.cshVerTeragest));
        for (int n = 12; n <= 13; n++)
            BDPrueba.fila(db, "PEDIDOSCAB", "fcPedido", "P" + n, "fiEje", 2024, "fcSerie", "PV", "fiCentro", 1, "fiTermi", 5,
                    "fdNumero", (float) n, "fcDocDoc", "Pedido", "fcCliente", "43000001", "fcNomFis", "BAR PEPE");
        db.close();
        Robolectric.buildActivity(FrmStart.class).setup();
        FrmDocRecogidos d = Robolectric.buildActivity(FrmDocRecogidos.class).setup().get();
        // The tap only records an intent; the test builds FrmCommOnline from it, since Robolectric
        // does not launch it.
        d.findViewById(R.id.btnCommOnli).performClick();
        FrmCommOnline a = Robolectric.buildActivity(FrmCommOnline.class, shadowOf(d).getNextStartedActivity()).setup().get();

        assertEquals("DOCUMENTO ENVIADO", FrmCommTest.aceptaAviso());
        // Both pending rows, numbers 12 and 13, arrive in a single run, keyed in that order.
        assertEquals("[2024|PV|1|5|12, 2024|PV|1|5|13]", oficina.getAlmacen().documentos.keySet().toString());
        assertTrue(a.isFinishing());
    }
}
