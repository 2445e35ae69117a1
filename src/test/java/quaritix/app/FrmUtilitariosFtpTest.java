/*
 * Runs FrmUtilitarios' image and logo downloads against the FTP server that FrmCommTest.oficina
 * starts over a temporary folder, and MyFTPClientFunctions directly against the same server. Each
 * test gets a fresh folder and server in arranca, and para stops the server again. Legacy looper
 * mode is set because the downloads run on Robolectric's background scheduler: the tests drain it
 * with flushBackgroundThreadScheduler, then idle the main looper so the files and notices are in
 * place before they are checked.
 */
package quaritix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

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
import org.robolectric.shadows.ShadowLooper;

import servidor.Oficina;

/** Utilitarios → Imágenes: article images and the logo from the office FTP (stand-in on loopback). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.LEGACY)
public class FrmUtilitariosFtpTest {
    private Oficina oficina;
    private File carpeta;

    @Before
    public void arranca() throws Exception {
        carpeta = Files.createTempDirectory("oficina").toFile();
        oficina = FrmCommTest.oficina(carpeta);
    }

    @After
    public void para() {
        // Runs even when a test fails, so the next test's server starts on its own folder.
        oficina.stop();
    }

    @Test
    public void descargaImagenesYLogo() throws Exception {
        // A database with fiGenAge 7, closed before FrmStart opens it.
        SQLiteDatabase db = BDPrueba.crea();
        BDPrueba.general(db, "fiGenAge", 7);
        db.close();
        // Writes into the imagenes and logo subfolders, which must already exist under the server
        // folder.
        Files.write(new File(carpeta, "imagenes/ART0001.jpg").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(carpeta, "logo/logo.bmp").toPath(), new byte[] {4, 5});
        Robolectric.buildActivity(FrmStart.class).setup();
        FrmUtilitarios a = Robolectric.buildActivity(FrmUtilitarios.class,
                new Intent(RuntimeEnvironment.getApplication(), FrmUtilitarios.class)).setup().get();

        a.findViewById(R.id.btnImagenes).performClick();
        a.findViewById(R.id.chkInterna).performClick();
        a.findViewById(R.id.btnDescarga).performClick();
        // Runs the download's background work and then its main-thread results before the next
        // button is pressed.
        Robolectric.flushBackgroundThreadScheduler();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.btnLogo).performClick();
        Robolectric.flushBackgroundThreadScheduler();
        ShadowLooper.idleMainLooper();

        File misDatos = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MiBaseDeDatos");
        // Images land in MiBaseDeDatos/Pictures, while the logo goes directly under MiBaseDeDatos,
        // byte for byte.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(misDatos, "Pictures/ART0001.jpg").toPath()));
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(new File(misDatos, "logo.bmp").toPath()));
    }

    /** MyFTPClientFunctions.ftpChangeDirectory reports whether the server changed to the folder. */
    @Test
    public void cambioDeCarpeta_indicaSiExiste() throws Exception {
        quaritix.uti.MyFTPClientFunctions ftp = new quaritix.uti.MyFTPClientFunctions();
        assertTrue(ftp.ftpConnect("127.0.0.1", "u", "p", oficina.getPuertoFtp()));
        assertTrue("carpeta que existe", ftp.ftpChangeDirectory("/imagenes/"));
        assertFalse("carpeta que no existe", ftp.ftpChangeDirectory("/noexiste/"));
        // The failed change leaves the working directory at /imagenes, reported without the
        // trailing slash.
        assertEquals("/imagenes", ftp.ftpGetCurrentWorkingDirectory());
        ftp.ftpDisconnect();
    }

    /**
     * Without /imagenes/ or /logo/ on the server, each download gives its "FTP no contesta!" notice
     * and fetches nothing from the server's root (there, the office copy of the database).
     */
    @Test
    public void sinCarpetaEnServidor_avisaYNoDescargaLaRaiz() throws Exception {
        SQLiteDatabase db = BDPrueba.crea();
        BDPrueba.general(db, "fiGenAge", 7);
        db.close();
        File misDatos = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MiBaseDeDatos");
        // The device database's file name, as the app forms it from the test license and company
        // values.
        String nombre = quaritix.beans.MdShared.FormaNombreBD(BDPrueba.LIC, BDPrueba.EMI, BDPrueba.EMP, BDPrueba.DEL);
        // delete succeeds only on an existing empty folder, so this also checks that both folders
        // were there and empty.
        assertTrue(new File(carpeta, "imagenes").delete() && new File(carpeta, "logo").delete());
        // A one-byte file at the server root with the device database's name.
        Files.write(new File(carpeta, nombre).toPath(), new byte[] {9});
        Robolectric.buildActivity(FrmStart.class).setup();
        FrmUtilitarios a = Robolectric.buildActivity(FrmUtilitarios.class,
                new Intent(RuntimeEnvironment.getApplication(), FrmUtilitarios.class)).setup().get();

        a.findViewById(R.id.btnImagenes).performClick();
        a.findViewById(R.id.chkInterna).performClick();
        a.findViewById(R.id.btnDescarga).performClick();
        Robolectric.flushBackgroundThreadScheduler();
        ShadowLooper.idleMainLooper();
        assertEquals("imagenes", "FTP no contesta!",
                String.valueOf(org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        a.findViewById(R.id.btnLogo).performClick();
        Robolectric.flushBackgroundThreadScheduler();
        ShadowLooper.idleMainLooper();
        assertEquals("logo", "FTP no contesta!",
                String.valueOf(org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        assertFalse(new File(misDatos, "Pictures/" + nombre).exists());
        // The device database is still longer than the one byte served, so the root file was not
        // copied over it.
        assertTrue("la base del dispositivo sigue", new File(misDatos, nombre).length() > 1);
    }
}
