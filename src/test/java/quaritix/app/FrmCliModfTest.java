/*
 * Robolectric tests of the client-modification screen reached from the sale screen's menu. The
 * setup reuses the risk tests' database, then fills in the client's status, tax id and address and
 * adds one SIGLAS, ESTAB and MOTISITU row so the screen's choices are not empty. Each test opens
 * the screen through abreModificar, edits fields, presses accept or cancel, and checks CLIMODF and
 * AUDITORIA by a direct query or by counting rows with filas.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Modify a client from Ventas → menu "Modificar Cliente". */
@RunWith(RobolectricTestRunner.class)
public class FrmCliModfTest {

    @Before
    public void datos() throws Exception {
        // Running the other class's setup builds a fresh database with agent 7 and client CLI, so
        // every test here depends on that data.
        new FrmCobrosRiesgoTest().datos();
        // The shared abre() opens read-only, so its path is reopened read-write;
        // try-with-resources closes the connection before any activity opens its own.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(FrmCobrosRiesgoTest.abre().getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // There is no WHERE clause, so every CLIENTES row is updated, which here is just the
            // one client; fcCliSitu starts at '1' so the first test can see it become '0'.
            db.execSQL("UPDATE CLIENTES SET fcCliSitu = '1', fcCliCif = '12345678Z', fcCliDom = 'MAYOR', fcCliCodPos = '28001', fcCliPob = 'MADRID'");
            BDPrueba.fila(db, "SIGLAS", "fiSig_Ind", 1, "fcSigCod", "CL", "fcSigNombre", "CALLE");
            BDPrueba.fila(db, "ESTAB", "fiEstCod", 1, "fcEstNombre", "BAR");
            // fiMtvCod 1 matches the '1' that the first test expects, after trimming, in
            // fcMCliMotivo.
            BDPrueba.fila(db, "MOTISITU", "fiMtvCod", 1, "fcMtvNombre", "CIERRE", "fcMtvTipo", "0");
        }
    }

    /**
     * Going through menu item 12 tests the real wiring and passes the activity the extras the sale
     * screen puts in its Intent; the assertion fails early if the item starts another screen.
     */
    static FrmCliModf abreModificar() {
        FrmVPVentas v = FrmCobrosRiesgoTest.ventasConCliente();
        shadowOf(v).clickMenuItem(12);
        Intent i = shadowOf(v).getNextStartedActivity();
        assertEquals(FrmCliModf.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(FrmCliModf.class, i).setup().get();
    }

    /**
     * Returns the row count of any query on a fresh read-only connection; both the cursor and the
     * database are closed even if the query throws, and an empty result gives 0.
     */
    static int filas(String sql) {
        try (SQLiteDatabase db = FrmCobrosRiesgoTest.abre(); Cursor c = db.rawQuery(sql, null)) {
            return c.getCount();
        }
    }

    @Test(timeout = 60000)
    public void desactivaYCambiaLaDireccion() {
        FrmCliModf m = abreModificar();
        ((EditText) m.findViewById(R.id.etDir)).setText("NUEVA");
        ((Spinner) m.findViewById(R.id.spEstado)).setSelection(1);
        // Running the main looper delivers the spinner's selection callback before accept is
        // pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Arranged before the accept click, so the dialog that click raises is answered with
        // btAceptar and the save goes on.
        Dialogos.pulsa(R.id.btAceptar);
        m.findViewById(R.id.btnaceptar).performClick();
        // No alert dialog means no validation message stopped the save.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        try (SQLiteDatabase db = FrmCobrosRiesgoTest.abre();
             Cursor c = db.rawQuery("SELECT fcMCliCod, fcMCliDom, fcMCliSitu, fcMCliCif, fcMCliMotivo FROM CLIMODF", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(FrmCobrosRiesgoTest.CLI, c.getString(0));
            assertEquals("NUEVA", c.getString(1));
            // Spinner position 1 turned the situation from '1' to '0', while the untouched tax id
            // is copied unchanged from CLIENTES.
            assertEquals("0", c.getString(2));
            assertEquals("12345678Z", c.getString(3));
            assertEquals("1", c.getString(4).trim());
        }
        try (SQLiteDatabase db = FrmCobrosRiesgoTest.abre();
             Cursor c = db.rawQuery("SELECT fiAudCodigo, fcAudCom FROM AUDITORIA", null)) {
            assertTrue(c.moveToFirst());
            // The deactivation is also logged in AUDITORIA with code 971 and the comment checked
            // next.
            assertEquals(971, c.getInt(0));
            assertEquals("DESACTIVA CLIENTE", c.getString(1));
        }
        assertTrue(m.isFinishing());
    }

    @Test(timeout = 60000)
    public void cancelarConCambiosYSiSale() {
        FrmCliModf m = abreModificar();
        ((Spinner) m.findViewById(R.id.spEstado)).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // One-element arrays let the lambdas set flags the test reads afterwards, since captured
        // locals must be effectively final.
        boolean[] volvio = new boolean[1], seguia = new boolean[1];
        Dialogos.luego(() -> {
            ShadowDialog.getLatestDialog().findViewById(R.id.btSi).performClick();
            // Without Si ending the wait, this runs inside the dialog's loop and leaves it, so the
            // test fails instead of hanging.
            new Handler(Looper.getMainLooper()).post(() -> {
                // seguia ends true only if this posted task runs before the cancel click has
                // returned, because volvio is set just after performClick returns.
                seguia[0] = !volvio[0];
                if (seguia[0]) throw new RuntimeException("fin del diálogo");
            });
        });
        m.findViewById(R.id.btncancelar).performClick();
        volvio[0] = true;
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // false shows that the Si click ended the modal wait and control came back to the test
        // normally.
        assertEquals(false, seguia[0]);
        assertTrue(m.isFinishing());
        // Cancelling writes nothing, even though the state spinner was changed.
        assertEquals(0, filas("SELECT * FROM CLIMODF"));
    }

    @Test(timeout = 60000)
    public void sinNombreFiscalNoSeGraba() {
        FrmCliModf m = abreModificar();
        ((EditText) m.findViewById(R.id.etNomF)).setText("");
        m.findViewById(R.id.btnaceptar).performClick();
        // An empty fiscal name stops the save with this message and leaves CLIMODF empty.
        assertEquals("Nombre fiscal obligatorio", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, filas("SELECT * FROM CLIMODF"));
    }
}
