/*
 * Tests the new-client form opened from the sales screen's menu, both offline and against a local
 * office server. The offline path writes the client to NUEVOCLI and AUDITORIA and then closes the
 * form. The online path asks the server to register the client, waits for its answer in a dialog,
 * and checks both the server's store and the local CLIENTES table. Each test builds on the shared
 * database prepared by FrmCobrosRiesgoTest, and a test calls conServidor first only if it needs
 * the server.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A new client from Ventas → menu "Nuevos Clientes". */
@RunWith(RobolectricTestRunner.class)
public class FrmNuevoCliTest {

    @Before
    public void datos() throws Exception {
        // Reuses the other test's fixture, then adds one row to each catalogue the form reads.
        // These are the fiscal regime, street abbreviation, establishment type, status reason and
        // payment method; fiRegCod 1 here is the value later asserted as fiNCliRegFis.
        new FrmCobrosRiesgoTest().datos();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(FrmCobrosRiesgoTest.abre().getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            BDPrueba.fila(db, "REGIMEN", "fiRegCod", 1, "fcRegTex", "GENERAL", "fcRegReca", "0");
            BDPrueba.fila(db, "SIGLAS", "fiSig_Ind", 1, "fcSigCod", "CL", "fcSigNombre", "CALLE");
            BDPrueba.fila(db, "ESTAB", "fiEstCod", 1, "fcEstNombre", "BAR");
            BDPrueba.fila(db, "MOTISITU", "fiMtvCod", 1, "fcMtvNombre", "ALTA", "fcMtvTipo", "1");
            BDPrueba.fila(db, "FORPAGO", "fiFopCodigo", 1, "fcFopNombre", "CONTADO");
        }
    }

    /**
     * Stays null unless conServidor ran, which is why the teardown checks it before stopping.
     */
    private servidor.Oficina oficina;

    @org.junit.After
    public void para() {
        if (oficina != null) oficina.stop();
    }

    /** The office server stand-in on loopback, and tieneWS with the agent's online-register flag (VarWS[13]). */
    private void conServidor() throws Exception {
        oficina = new servidor.Oficina();
        oficina.start(0, 0, new java.io.File("target/oficina-nuevocli"), "u", "p", null);
        // The WS port is read back from the running server, so the preferences point at the port
        // it actually opened.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("parametros", android.content.Context.MODE_PRIVATE).edit()
                .putBoolean("tieneWS", true).putString("externa", "127.0.0.1").putString("puertoWS", "" + oficina.getPuertoWS()).commit();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(FrmCobrosRiesgoTest.abre().getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // In this flag string the only '1' sits at position 13, counting from 0.
            db.execSQL("UPDATE AGENTES SET fcAgeVarWS = '00000000000001000000'");
        }
    }

    /** Fills the form as a salesman does and taps Aceptar; waits for the server's answer. */
    static void rellenaYAcepta(FrmNuevoCli n, String aviso) throws InterruptedException {
        escribe(n, R.id.etNomF, "BAR NUEVO SL");
        escribe(n, R.id.etCif, "12345678");
        // An Enter key on the CIF field confirms it as a salesman would before moving on.
        n.findViewById(R.id.etCif).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        escribe(n, R.id.etDir, "MAYOR");
        escribe(n, R.id.etCodpo, "28001");
        escribe(n, R.id.etPob, "MADRID");
        n.findViewById(R.id.btnaceptar).performClick();
        // Idles the main looper so results posted from the server call get delivered, then looks
        // for the aviso text in the latest dialog. It tries up to 200 rounds of 50 ms (about 10 s)
        // and fails with an AssertionError if the text never shows.
        for (int k = 0; k < 200; k++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(R.id.tvMsj1) != null
                    && ((android.widget.TextView) d.findViewById(R.id.tvMsj1)).getText().toString().contains(aviso)) return;
            Thread.sleep(50);
        }
        throw new AssertionError("sin aviso " + aviso);
    }

    @Test(timeout = 60000)
    public void altaEnLineaEnElServidor() throws Exception {
        conServidor();
        FrmNuevoCli n = abreAlta();
        rellenaYAcepta(n, "Cliente creado correctamente");
        // The server now holds the client under the completed CIF: 12345678 mod 23 = 14, which is
        // the check letter Z.
        assertEquals("12345678Z", oficina.getAlmacen().clientePorCif("12345678Z").get("fcCliCif"));
        try (SQLiteDatabase db = FrmCobrosRiesgoTest.abre();
             Cursor c = db.rawQuery("SELECT fcCliNomFis FROM CLIENTES WHERE fcCliCif = '12345678Z'", null)) {
            assertTrue(c.moveToFirst());
            // The trim tolerates padding in the stored name.
            assertEquals("BAR NUEVO SL", c.getString(0).trim());
        }
    }

    @Test(timeout = 60000)
    public void cifQueElServidorYaTieneSeRechaza() throws Exception {
        conServidor();
        java.util.Map<String, String> otro = new java.util.LinkedHashMap<>();
        otro.put("fcCliCod", "77");
        otro.put("fiCliDE", "0");
        otro.put("fcCliNomFis", "OTRO SL");
        otro.put("fcCliCif", "12345678Z");
        // Seeds the server with another client under the same CIF so the registration collides.
        oficina.getAlmacen().clientes.add(otro);
        FrmNuevoCli n = abreAlta();
        rellenaYAcepta(n, "ALTA NO PERMITIDA");
        // Neither side gains a client: the server still has only the seeded one, and nothing is
        // copied locally.
        assertEquals(1, oficina.getAlmacen().clientes.size());
        assertEquals(0, filas("SELECT * FROM CLIENTES WHERE fcCliCif = '12345678Z'"));
    }

    static FrmNuevoCli abreAlta() {
        FrmVPVentas v = FrmCobrosRiesgoTest.ventasConCliente();
        // Menu item 4 of the sales screen is expected to start FrmNuevoCli, and the intent is
        // checked before the form is built from it.
        shadowOf(v).clickMenuItem(4);
        Intent i = shadowOf(v).getNextStartedActivity();
        assertEquals(FrmNuevoCli.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(FrmNuevoCli.class, i).setup().get();
    }

    static void escribe(FrmNuevoCli n, int id, String texto) {
        ((EditText) n.findViewById(id)).setText(texto);
    }

    static int filas(String sql) {
        try (SQLiteDatabase db = FrmCobrosRiesgoTest.abre(); Cursor c = db.rawQuery(sql, null)) {
            return c.getCount();
        }
    }

    /**
     * With no server configured, the form saves locally. It writes one NUEVOCLI row with the
     * completed CIF and regime 1, logs one AUDITORIA row, and finishes.
     */
    @Test(timeout = 60000)
    public void altaDeClienteNuevo() {
        FrmNuevoCli n = abreAlta();
        escribe(n, R.id.etNomF, "BAR NUEVO SL");
        escribe(n, R.id.etCif, "12345678"); // Aceptar without leaving the field: the stored CIF is still the checked one
        escribe(n, R.id.etDir, "MAYOR");
        escribe(n, R.id.etCodpo, "28001");
        escribe(n, R.id.etPob, "MADRID");
        n.findViewById(R.id.btnaceptar).performClick();
        try (SQLiteDatabase db = FrmCobrosRiesgoTest.abre();
             Cursor c = db.rawQuery("SELECT fcNCliNomFis, fcNCliCif, fcNCliPob, fiNCliRegFis FROM NUEVOCLI", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("BAR NUEVO SL", c.getString(0));
            assertEquals("12345678Z", c.getString(1));
            assertEquals("MADRID", c.getString(2));
            assertEquals(1, c.getInt(3));
        }
        assertEquals(1, filas("SELECT * FROM AUDITORIA"));
        assertTrue(n.isFinishing());
    }

    /** A CIF of a public body (P...) whose control is 0 ends in J, and is saved as typed. */
    @Test(timeout = 60000)
    public void cifConControlJSeGraba() {
        FrmNuevoCli n = abreAlta();
        escribe(n, R.id.etNomF, "AYUNTAMIENTO");
        escribe(n, R.id.etCif, "P3912345J");
        escribe(n, R.id.etDir, "MAYOR");
        escribe(n, R.id.etCodpo, "28001");
        escribe(n, R.id.etPob, "MADRID");
        n.findViewById(R.id.btnaceptar).performClick();
        assertEquals(1, filas("SELECT * FROM NUEVOCLI WHERE fcNCliCif = 'P3912345J'"));
    }

    @Test(timeout = 60000)
    public void sinCifNoSeGraba() {
        FrmNuevoCli n = abreAlta();
        escribe(n, R.id.etNomF, "BAR NUEVO SL");
        escribe(n, R.id.etDir, "MAYOR");
        escribe(n, R.id.etCodpo, "28001");
        escribe(n, R.id.etPob, "MADRID");
        n.findViewById(R.id.btnaceptar).performClick();
        // A missing CIF stops the save with an alert, writes nothing and keeps the form open.
        assertEquals("Cif obligatorio", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, filas("SELECT * FROM NUEVOCLI"));
        assertFalse(n.isFinishing());
    }
}
