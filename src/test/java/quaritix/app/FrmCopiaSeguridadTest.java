/*
 * Robolectric tests of the database backup: one sent by e-mail, and two where printing an order
 * starts the automatic copy that FrmComm uploads to the office web service. Setup starts an
 * Oficina server on a temporary folder, reports external storage as mounted, writes a test
 * database holding one order header, and runs FrmStart. The field bd points at the database file
 * the app uses, so tests can compare it with the e-mailed copy or reopen it to add rows.
 * copiaAutomatica links the screens by hand. It takes each screen's started Intent from its shadow
 * and builds the next screen from it, flushing background tasks and the main looper between steps.
 * The "parametros" preferences hold the server address and the count of copies uploaded.
 */
package quaritix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import quaritix.beans.MdShared;
import servidor.Oficina;

/** Backup of the database: by e-mail, and the automatic copy uploaded to the office web service. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.LEGACY)
public class FrmCopiaSeguridadTest {
    /**
     * Started in arranca and stopped in para, so each test gets a fresh server and its own folder.
     */
    private Oficina oficina;
    /**
     * Path of the database as the app keeps it: folder MiBaseDeDatos in the external files dir,
     * with the name that MdShared.FormaNombreBD builds from the test keys.
     */
    private File bd;

    @Before
    public void arranca() throws Exception {
        // A new temporary folder each run means an upload left by an earlier run cannot pass the
        // file check in copiaAutomaticaAlServidor.
        oficina = FrmCommTest.oficina(Files.createTempDirectory("oficina").toFile());
        // The database path below comes from getExternalFilesDir, so storage is reported as
        // mounted before anything is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SQLiteDatabase db = BDPrueba.crea();
        // Agent 7 is written to GENERAL; copiaAutomatica later adds an AGENTES row with that same
        // code.
        BDPrueba.general(db, "fiGenAge", 7, "fcGenFun", "00000000000000000000", "fcGenTrzObli", "00000");
        // Order 1 / 2024 / P / centre 1 / terminal 5 / number 12. Its customer name BAR PEPE is
        // the text later searched for in the uploaded copy.
        BDPrueba.fila(db, "PEDIDOSCAB", "fcPedido", "1", "fiEje", 2024, "fcSerie", "P", "fiCentro", 1, "fiTermi", 5,
                "fdNumero", 12.0, "fcDocDoc", "Pedido", "fcCliente", "43000001", "fcNomFis", "BAR PEPE");
        // Closed before any screen opens the same file.
        db.close();
        bd = new File(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MiBaseDeDatos"),
                MdShared.FormaNombreBD(BDPrueba.LIC, BDPrueba.EMI, BDPrueba.EMP, BDPrueba.DEL));
        // The app's start runs once per test, before any backup screen opens.
        Robolectric.buildActivity(FrmStart.class).setup();
    }

    @After
    public void para() {
        oficina.stop();
    }

    /**
     * Builds FrmCopiaSeguridad through its full lifecycle, passing the "auto" extra unchanged.
     */
    private static FrmCopiaSeguridad abre(boolean auto) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmCopiaSeguridad.class).putExtra("auto", auto);
        return Robolectric.buildActivity(FrmCopiaSeguridad.class, i).setup().get();
    }

    @Test
    public void copiaPorCorreo() throws Exception {
        FrmCopiaSeguridad a = abre(false);
        // The copy runs in the background. Flushing it and then idling the main looper lets the
        // end dialog and the chooser appear before the checks.
        a.findViewById(R.id.btnCorreo).performClick();
        Robolectric.flushBackgroundThreadScheduler();
        ShadowLooper.idleMainLooper();

        assertEquals("Copia de Seguridad FINALIZADA", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsj1)).getText().toString());
        // The started activity is a chooser, and the e-mail Intent sits inside it as EXTRA_INTENT.
        Intent eleccion = shadowOf(a).getNextStartedActivity();
        Intent correo = eleccion.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("soporte@correo.example", correo.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri adjunto = correo.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment's last path segment names a file in CopiasCorreo, next to the database.
        // It must match the database byte for byte.
        File copia = new File(bd.getParentFile(), "CopiasCorreo/" + adjunto.getLastPathSegment());
        assertArrayEquals(Files.readAllBytes(bd.toPath()), Files.readAllBytes(copia.toPath()));
    }

    @Test
    public void copiaAutomaticaAlServidor() throws Exception {
        // The real port of the office server is given as puertoMDI, so the upload reaches it.
        FrmComm comm = copiaAutomatica("" + oficina.getPuertoWS());

        // Expected name of the upload: "CopiaTLXREC" followed by MdShared.FormaNomFICH of the same
        // keys. The server stores it under ANDROIDCOPIAS/<license>/ with the prefix "1".
        String nombre = "CopiaTLXREC" + MdShared.FormaNomFICH(BDPrueba.LIC, BDPrueba.EMI, BDPrueba.EMP, BDPrueba.DEL);
        File subida = new File(oficina.getAlmacen().carpetaFicheros, "ANDROIDCOPIAS/" + BDPrueba.LIC + "/1" + nombre);
        String txt = new String(Files.readAllBytes(subida.toPath()), "UTF-8");
        // The whole text is passed as the assertion message, so a failure shows what was uploaded.
        assertTrue(txt, txt.contains("BAR PEPE") && txt.endsWith("***Final\r\n"));
        // A successful upload leaves copiaSrv at 1; the default 0 is returned if the key was never
        // written.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE).getInt("copiaSrv", 0));
        // FrmComm closes itself once the upload is done.
        assertTrue(comm.isFinishing());
    }

    /** The web service on loopback can't be reached: the copy is not counted and its error shows. */
    @Test
    public void copiaAutomaticaAlServidor_sinConexion_avisa() throws Exception {
        // On port 1 of loopback the connection fails. copiaSrv must stay at its default 0, a toast
        // must carry the error, and FrmComm must still finish.
        FrmComm comm = copiaAutomatica("1");
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE).getInt("copiaSrv", 0));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(comm.isFinishing());
    }

    /** Prints an order whose totals disagree, which opens the automatic copy to the web service at puertoMDI. */
    private FrmComm copiaAutomatica(String puertoMDI) throws Exception {
        // commit writes the preferences synchronously, so the screens built below read the new
        // address.
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
                .putString("ipMDI", "127.0.0.1").putString("puertoMDI", puertoMDI).commit();
        // the order's lines (100) disagree with its VAT subtotal (110): printing it opens the automatic copy
        SQLiteDatabase db = SQLiteDatabase.openDatabase(bd.getPath(), null, 0);
        // Agent 7 matches fiGenAge in GENERAL; the row also sets fiAgeImpresora 1 and fiAgeLin 40.
        BDPrueba.fila(db, "AGENTES", "fiAgeCod", 7, "fiAgeImpresora", 1, "fiAgeLin", 40);
        FrmImpriTest.ceros(db, "AGENTES");
        db.execSQL("UPDATE GENERAL SET fcGenVar2 = fcGenVar2 || ?", new Object[] {FrmImpriTest.Z});
        FrmImpriTest.ceros(db, "GENERAL");
        // The customer code matches fcCliente of the order header written in arranca.
        BDPrueba.fila(db, "CLIENTES", "fcCliCod", "43000001", "fcCliNomFis", "BAR PEPE", "fcCliVarSW", "0000000000001" + FrmImpriTest.Z);
        // One line of 10 × 10 = 100. The VAT row below gives a subtotal of 110, and that mismatch
        // is what sends printing on to the copy. fdNum 12 matches the header's number.
        BDPrueba.fila(db, "PEDIDOSLIN", "fcPed", "1", "fiEje", 2024, "fcSer", "P", "fiCen", 1, "fiTer", 5, "fdNum", 12f,
                "fiLinea", 1, "fcArticulo", "A1", "fcDesc", "AGUA MINERAL", "fdCan", 10.0, "fdPrecio", 10.0);
        BDPrueba.fila(db, "PEDIDOSIVA", "fcIvPed", "1", "fiIvEje", 2024, "fcIvSer", "P", "fiIvCen", 1, "fiIvTer", 5,
                "fdIvNum", 12f, "fdIvIva", 21.0, "fdIvSub", 110.0);
        db.close();
        // The printer writes into a memory buffer, so printing needs no device.
        FrmImpriTest.impresora("BT-200", new ByteArrayOutputStream());
        // as FrmDocRecogidos.Impresion starts it
        Intent impri = new Intent(RuntimeEnvironment.getApplication(), FrmImpri.class).putExtra("Pedido", "1")
                .putExtra("Ejercicio", 2024).putExtra("Serie", "P").putExtra("Centro", 1).putExtra("Terminal", "05").putExtra("Numero", 12f);
        // The extras match the header of order 1 written in arranca.
        FrmImpri frm = Robolectric.buildActivity(FrmImpri.class, impri).setup().get();
        Robolectric.flushBackgroundThreadScheduler();
        ShadowLooper.idleMainLooper();
        // The Intent that FrmImpri started is used unchanged, so FrmCopiaSeguridad gets exactly
        // the extras the print passed it.
        FrmCopiaSeguridad a = Robolectric.buildActivity(FrmCopiaSeguridad.class, shadowOf(frm).getNextStartedActivity()).setup().get();
        Robolectric.flushBackgroundThreadScheduler();
        ShadowLooper.idleMainLooper();
        Intent i = shadowOf(a).getNextStartedActivity();
        // FrmCopiaSeguridad hands on to FrmComm with copiaGD set.
        assertTrue(i.getBooleanExtra("copiaGD", false));
        FrmComm comm = Robolectric.buildActivity(FrmComm.class, i).setup().get();
        Robolectric.flushBackgroundThreadScheduler();
        ShadowLooper.idleMainLooper();
        // Returned only after FrmComm's background work and the main looper have run, so callers
        // can check the final state.
        return comm;
    }
}
