/*
 * Exercises FrmUtilitarios as reached from the start screen's Configuración menu, and the stock
 * regeneration it opens. The regenera tests seed a base database with a stock copy (via copia),
 * current stock and documents, then run FrmRegenera through regenera, which waits until the
 * progress dialog gives way to the result dialog; consulta then reads the stock back. The expected
 * figures show stock rebuilt from the copy minus the documents, whatever the stock held before the
 * run. The lot tests reset Robolectric's CloseGuard record before the run and then require that
 * FrmRegenera left no cursor open.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quaritix.app.FrmConfigurarTest.opcion;
import static quaritix.app.FrmConfigurarTest.siguiente;
import static quaritix.app.FrmMenuConfigTest.base;
import static quaritix.app.FrmMenuConfigTest.claveDelDia;
import static quaritix.app.FrmMenuConfigTest.consulta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

/** Utilitarios and Regenera from Configuración. */
@RunWith(RobolectricTestRunner.class)
public class FrmUtilitariosTest {

    @Before
    public void permisos() {
        AlmacenPrueba.permisos();
    }

    private static FrmUtilitarios utilitarios() {
        // Reaches the screen the way a user does: the start screen's Configuración button, then
        // option 4 of the configuration menu.
        FrmStart inicio = Robolectric.buildActivity(FrmStart.class).setup().get();
        inicio.findViewById(R.id.Configuracion).performClick();
        FrmMenuConfig menu = siguiente(inicio, FrmMenuConfig.class);
        opcion(menu, 4);
        return siguiente(menu, FrmUtilitarios.class);
    }

    @Test
    public void wifiBluetoothPagoYCuentaGoogle() throws Exception {
        // The database is created and closed before any screen opens it.
        base().close();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        FrmUtilitarios u = utilitarios();

        u.findViewById(R.id.btnWiffi).performClick();
        assertEquals(Settings.Panel.ACTION_WIFI, shadowOf(u).getNextStartedActivity().getAction());

        // With Bluetooth on, the button turns it off; pressed again with it off, it asks the
        // system to turn it on.
        u.findViewById(R.id.btnBTT).performClick();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        u.findViewById(R.id.btnBTT).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(u).getNextStartedActivity().getAction());

        u.findViewById(R.id.btnSisPago).performClick();
        assertEquals(FrmSelecDispositivo.class.getName(), shadowOf(u).getNextStartedActivity().getComponent().getClassName());

        // Google account: the sign-in screen opens; backing out of it leaves no account and closes Utilitarios.
        u.findViewById(R.id.btnDrive).performClick();
        Intent signIn = shadowOf(u).getNextStartedActivityForResult().intent;
        assertNull(com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(u));
        // Cancelling sign-in leaves no account and makes Utilitarios finish.
        shadowOf(u).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(u.isFinishing());
    }

    @Test
    public void ajustesTrasLaClaveDeSupervisor() throws Exception {
        base().close();
        FrmUtilitarios u = utilitarios();
        shadowOf(u).clickMenuItem(R.id.action_settings);
        Dialog clave = ShadowDialog.getLatestDialog();
        EditText et = clave.findViewById(R.id.etClave);
        // The accept button's visibility follows the typed key: hidden for a wrong one, shown for
        // the day's key.
        et.setText("00000");
        assertEquals(View.GONE, clave.findViewById(R.id.btnaceptar).getVisibility());
        et.setText(claveDelDia());
        assertEquals(View.VISIBLE, clave.findViewById(R.id.btnaceptar).getVisibility());
        clave.findViewById(R.id.btnaceptar).performClick();

        FrmSettings ajustes = siguiente(u, FrmSettings.class);
        // Ticking chkdocu stores DocAbi as true in the parametros preferences.
        ajustes.findViewById(R.id.chkdocu).performClick();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE).getBoolean("DocAbi", false));
    }

    @Test(timeout = 60000)
    public void regenera_stockDesdeLaCopiaYLosDocumentos() throws Exception {
        // Copy 10 of A1, current stock 99 and one sale line of 3: the run gives 10 − 3 = 7, so the
        // 99 plays no part.
        SQLiteDatabase db = base();
        copia(db, "(1, 'A1', 1, '0', 10, 0)");
        BDPrueba.fila(db, "ALMACEN", "fiAlm_Ind", 1, "fcAlmCod", "A1", "fiAlmPres", 1, "fcAlmDOS", "0", "fdAlmCan", 99);
        // The header and its line share document, year, series, centre, terminal and number.
        BDPrueba.fila(db, "PEDIDOSCAB", "fcPedido", "F", "fiEje", 2024, "fcSerie", "FV", "fiCentro", 1, "fiTermi", 5,
                "fdNumero", 12, "fcDos", "0", "fcDocDoc", "Factura", "fcTipoDoc", "V");
        BDPrueba.fila(db, "PEDIDOSLIN", "fcPed", "F", "fiEje", 2024, "fcSer", "FV", "fiCen", 1, "fiTer", 5, "fdNum", 12,
                "fcArticulo", "A1", "fiPress", 1, "fdCan", 3, "fcRecu", "R");
        db.close();
        assertEquals("Regeneración finalizada", shadowOf(regenera()).getTitle().toString());
        assertEquals(7.0, Double.parseDouble(consulta("SELECT fdAlmCan FROM ALMACEN WHERE fcAlmCod = 'A1'")), 0.001);
    }

    /** 99 document headers stop the run in the background task: its notice is shown and the stock stays. */
    @Test(timeout = 60000)
    public void regenera_99Documentos_avisaYNoCambiaElStock() throws Exception {
        // 99 headers with no lines are enough to stop the run.
        SQLiteDatabase db = base();
        copia(db, "(1, 'A1', 1, '0', 10, 0)");
        BDPrueba.fila(db, "ALMACEN", "fiAlm_Ind", 1, "fcAlmCod", "A1", "fiAlmPres", 1, "fcAlmDOS", "0", "fdAlmCan", 99);
        for (int n = 1; n <= 99; n++) {
            BDPrueba.fila(db, "PEDIDOSCAB", "fcPedido", "F" + n, "fiEje", 2024, "fcSerie", "FV", "fdNumero", n, "fcDos", "0", "fcDocDoc", "Factura", "fcTipoDoc", "V");
        }
        db.close();
        assertEquals("Exceso de documentos para regenerar", shadowOf(regenera()).getMessage().toString());
        // The stock is still the 99 from before the run.
        assertEquals(99.0, Double.parseDouble(consulta("SELECT fdAlmCan FROM ALMACEN WHERE fcAlmCod = 'A1'")), 0.001);
    }

    /** 60 document headers, fewer than the limit: every one moves stock, the last one's line too. */
    @Test(timeout = 60000)
    public void regenera_60Documentos_aplicaTodos() throws Exception {
        SQLiteDatabase db = base();
        copia(db, "(1, 'A1', 1, '0', 10, 0)");
        // Only F60, the last header, has a line, so the rebuilt 7 shows the run reached it.
        for (int n = 1; n <= 60; n++) {
            BDPrueba.fila(db, "PEDIDOSCAB", "fcPedido", "F" + n, "fiEje", 2024, "fcSerie", "FV", "fiCentro", 1, "fiTermi", 5,
                    "fdNumero", n, "fcDos", "0", "fcDocDoc", "Factura", "fcTipoDoc", "V");
        }
        BDPrueba.fila(db, "PEDIDOSLIN", "fcPed", "F60", "fiEje", 2024, "fcSer", "FV", "fiCen", 1, "fiTer", 5, "fdNum", 60,
                "fcArticulo", "A1", "fiPress", 1, "fdCan", 3, "fcRecu", "R");
        db.close();
        assertEquals("Documentos: 60\n", shadowOf(regenera()).getMessage().toString());
        assertEquals(7.0, Double.parseDouble(consulta("SELECT fdAlmCan FROM ALMACEN WHERE fcAlmCod = 'A1'")), 0.001);
    }

    /** A sale's container line takes its deposit and sale out of the container's own stock; its units stay. */
    @Test(timeout = 60000)
    public void regenera_envasesDeUnaVenta_salenDeSuStock() throws Exception {
        SQLiteDatabase db = base();
        // E1's copy holds 20 in quantity and 5 in units.
        copia(db, "(1, 'A1', 1, '0', 10, 0), (2, 'E1', 1, '0', 20, 5)");
        BDPrueba.fila(db, "PEDIDOSCAB", "fcPedido", "F", "fiEje", 2024, "fcSerie", "FV", "fiCentro", 1, "fiTermi", 5,
                "fdNumero", 12, "fcDos", "0", "fcDocDoc", "Factura", "fcTipoDoc", "V");
        BDPrueba.fila(db, "PEDIDOSLIN", "fcPed", "F", "fiEje", 2024, "fcSer", "FV", "fiCen", 1, "fiTer", 5, "fdNum", 12,
                "fcArticulo", "A1", "fiPress", 1, "fdCan", 3, "fcRecu", "R");
        BDPrueba.fila(db, "ENVASELIN", "fcLevPedido", "F", "fiLevEje", 2024, "fcLevSerie", "FV", "fiLevCentro", 1, "fiLevTermi", 5,
                "fdLevNumero", 12, "fcLevArt", "E1", "fiLevPres", 1, "fdLevDepo", 2, "fdLevVenta", 1);
        db.close();
        assertEquals("Regeneración finalizada", shadowOf(regenera()).getTitle().toString());
        // 20 − (2 deposit + 1 sale) = 17, while the units stay at 5.
        assertEquals(17.0, Double.parseDouble(consulta("SELECT fdAlmCan FROM ALMACEN WHERE fcAlmCod = 'E1'")), 0.001);
        assertEquals(5.0, Double.parseDouble(consulta("SELECT fdAlmUni FROM ALMACEN WHERE fcAlmCod = 'E1'")), 0.001);
    }

    /** With lots on, a transfer's and an adjustment's lot lines reach the lot stock and leave no cursor open. */
    @Test(timeout = 60000)
    public void regenera_lotesDeTraspasosYRegularizaciones_sinCursoresAbiertos() throws Exception {
        SQLiteDatabase db = base("fcGenFun", LOTES);
        copia(db, "(1, 'A1', 1, '0', 10, 10)");
        BDPrueba.fila(db, "TRASLIN", "fiTralNum", 1, "fiTralLin", 1, "fcTralArti", "A1", "fiTralPress", 1, "fdTralCan", 4, "fdTralUnd", 4);
        BDPrueba.fila(db, "TRASLINTRZ", "fiTrzlCod", 1, "fiTrzlLin", 1, "fcTrzlLote", "L1", "fdTrzlCan", 4, "fdTrzlUnd", 4);
        BDPrueba.fila(db, "REGULIN", "fiReguLin", 1, "fcReguArti", "A1", "fiReguPress", 1, "fdReguCan", 1, "fdReguUnd", 1, "fcReguSigno", "S");
        BDPrueba.fila(db, "REGULINTRZ", "fiTrzuLin", 1, "fcTrzuLote", "L1", "fdTrzuCan", 1, "fdTrzuUnd", 1);
        db.close();
        // Cleared so that only cursors from this run are counted.
        ShadowCloseGuard.reset();
        assertEquals("Documentos: 0\nTraspasos de Almacen: 1\nRegularizaciones : 1\n", shadowOf(regenera()).getMessage().toString());
        // From the empty lot copy, the transfer's 4 with the adjustment's 1 taken off leaves 3 for
        // A1's lot.
        assertEquals(3.0, Double.parseDouble(consulta("SELECT fdTRZCanti FROM ALMACENTRZ WHERE fcTRZCodigo = 'A1'")), 0.001);
        assertEquals("[]", cursoresAbiertos().toString());
    }

    /** With lots on, a sale's lot line takes its lot out of stock and leaves no cursor open. */
    @Test(timeout = 60000)
    public void regenera_lotesDeUnaVenta_sinCursoresAbiertos() throws Exception {
        SQLiteDatabase db = base("fcGenFun", LOTES);
        copia(db, "(1, 'A1', 1, '0', 10, 10)");
        BDPrueba.fila(db, "PEDIDOSCAB", "fcPedido", "F", "fiEje", 2024, "fcSerie", "FV", "fiCentro", 1, "fiTermi", 5,
                "fdNumero", 12, "fcDos", "0", "fcDocDoc", "Factura", "fcTipoDoc", "V");
        BDPrueba.fila(db, "PEDIDOSLIN", "fcPed", "F", "fiEje", 2024, "fcSer", "FV", "fiCen", 1, "fiTer", 5, "fdNum", 12, "fiLinea", 1,
                "fcArticulo", "A1", "fiPress", 1, "fdCan", 2, "fiUnd", 2, "fcRecu", "R");
        BDPrueba.fila(db, "PEDLINTRZ", "fcTRZPedido", "F", "fiTRZEje", 2024, "fcTRZSerie", "FV", "fiTRZCentro", 1, "fiTRZTermi", 5,
                "fdTRZNumero", 12, "fiTRZLin", 1, "fcTRZLote", "L1", "fdTRZCan", 2, "fdTRZUnd", 2);
        db.close();
        ShadowCloseGuard.reset();
        assertEquals("Documentos: 1\n", shadowOf(regenera()).getMessage().toString());
        // The sale's 2 of lot L1 come off an empty lot copy, leaving −2.
        assertEquals(-2.0, Double.parseDouble(consulta("SELECT fdTRZCanti FROM ALMACENTRZ WHERE fcTRZCodigo = 'A1'")), 0.001);
        assertEquals("[]", cursoresAbiertos().toString());
    }

    /** fcGenFun with lots on ([12]). */
    private static final String LOTES = "0010000000001000000000000000000000000000";

    /** Cursors FrmRegenera opened and never closed (Robolectric keeps each open CloseGuard with where it was opened). */
    private static java.util.List<String> cursoresAbiertos() {
        java.util.List<String> abiertos = new java.util.ArrayList<>();
        for (Throwable t : ShadowCloseGuard.getErrors()) {
            for (StackTraceElement e : t.getStackTrace()) {
                // Keeps errors whose message mentions Cursor and whose stack passes through
                // FrmRegenera or a nested class, named by the first such frame; break stops there
                // so each error is listed once.
                if (String.valueOf(t.getMessage()).contains("Cursor") && e.getClassName().startsWith(FrmRegenera.class.getName())) {
                    abiertos.add(e.getMethodName() + ":" + e.getLineNumber());
                    break;
                }
            }
        }
        return abiertos;
    }

    /** The stock copy the run starts from (ALMACENII), with the given rows, and an empty lot copy (ALMACENIITRZ). */
    private static void copia(SQLiteDatabase db, String filas) {
        // filas goes into the SQL as written: parenthesised rows in the column order fiAlmII_Ind,
        // fcAlmIICod, fiAlmIIPres, fcAlmIIDOS, fdAlmIICan, fdAlmIIUni.
        db.execSQL("CREATE TABLE IF NOT EXISTS ALMACENII (fiAlmII_Ind INT, fcAlmIICod NVARCHAR(15), fiAlmIIPres INT, fcAlmIIDOS NVARCHAR(1), fdAlmIICan FLOAT, fdAlmIIUni FLOAT)");
        db.execSQL("INSERT INTO ALMACENII VALUES " + filas);
        // Created with no rows, so lot stock starts from nothing.
        db.execSQL("CREATE TABLE IF NOT EXISTS ALMACENIITRZ (fiTRZII_Ind INT, fcTRZIICodigo NVARCHAR(15), fiTRZIIPres INT, fcTRZIILote NVARCHAR(20), fcTRZIIFecCad NVARCHAR(10), "
                + "fcTRZIIFecCon NVARCHAR(10), fcTRZIIFecEnv NVARCHAR(10), fcTRZIIFecFab NVARCHAR(10), fcTRZIIOtros NVARCHAR(20), fdTRZIIUnd FLOAT, fdTRZIISinMulti FLOAT, "
                + "fdTRZIICanti FLOAT, fcTRZIILoteInt NVARCHAR(1), fcTRZIIFecAlta NVARCHAR(10))");
    }

    /** Utilitarios -> Regenera -> Regenerar; the dialog the run ends with. */
    private static AlertDialog regenera() throws Exception {
        FrmUtilitarios u = utilitarios();
        u.findViewById(R.id.btnRegenera).performClick();
        siguiente(u, FrmRegenera.class).findViewById(R.id.btnregenerar).performClick();
        // Up to 200 rounds of 50 ms, about 10 s, while a progress dialog is the latest; the result
        // must then be an AlertDialog, or the cast throws.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() instanceof ProgressDialog; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void regenera_enUnDispositivoSinBluetooth() throws Exception {
        base().close();
        // Without Bluetooth support, Regenera still opens.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        FrmUtilitarios u = utilitarios();
        u.findViewById(R.id.btnRegenera).performClick();
        assertEquals(FrmRegenera.class.getName(), shadowOf(u).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void regenera_bloqueadaConLineasPendientes() throws Exception {
        SQLiteDatabase db = base();
        // One pending line in ALMAWW is enough to block the regeneration.
        BDPrueba.fila(db, "ALMAWW", "fcWWCod", "A1", "fiWWPres", 1, "fcWWDOS", "0", "fdWWCan", 4);
        db.close();
        FrmUtilitarios u = utilitarios();
        u.findViewById(R.id.btnRegenera).performClick();
        // No screen is started; only the Lineas Pendientes notice is shown.
        assertNull(shadowOf(u).getNextStartedActivity());
        assertEquals("Lineas Pendientes", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsj1)).getText().toString());
    }
}
