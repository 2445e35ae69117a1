/*
 * Drives the synchronisation screen FrmComm against a local Oficina server: receiving the
 * database, generating and sending the day's work file, and sending client photos and signatures.
 * It also holds the helpers the other communication tests share. oficina starts a server and
 * points the "parametros" prefs at it, abreComm opens FrmComm the way the start screen does, and
 * aceptaAviso runs the queued background work and dismisses the result dialog. Each test gets its
 * own temporary server folder, while misDatos is where the app keeps its database and outgoing
 * files.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowLooper;

import quaritix.beans.MdShared;
import servidor.Oficina;

/** Sincronización (FrmComm) against the office server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.LEGACY)
public class FrmCommTest {
    private Oficina oficina;
    private File carpeta;
    /**
     * The app's working folder; tests compare it with the server folder carpeta to see which side
     * holds a file.
     */
    private File misDatos;

    @Before
    public void arranca() throws Exception {
        carpeta = Files.createTempDirectory("oficina").toFile();
        // A fresh temporary folder per test, so files left by one test cannot satisfy another's
        // asserts.
        oficina = oficina(carpeta);
        misDatos = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MiBaseDeDatos");
    }

    /**
     * Starts the office server stand-in on loopback serving carpeta, grants the permissions as a
     * user would and points Identificación's settings (prefs "parametros") at it.
     */
    static Oficina oficina(File carpeta) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted up front so no screen stops to ask.
        AlmacenPrueba.permisos();
        Oficina oficina = new Oficina();
        // The prefs below take the ports from getPuertoFtp and getPuertoWS instead of assuming
        // them, and use the same user and password passed here; a test that writes another
        // password gets a login error.
        oficina.start(0, 0, carpeta, "u", "p", null);
        // Inside and outside entries both point at the same host and FTP port, so either route
        // reaches the server; commit, not apply, so the write is finished before a screen reads
        // it.
        app.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
                .putString("conexion", "127.0.0.1").putString("puerto", "" + oficina.getPuertoFtp())
                .putString("externa", "127.0.0.1").putString("puertoext", "" + oficina.getPuertoFtp())
                .putString("puertoWS", "" + oficina.getPuertoWS())
                .putString("usuario", "u").putString("contraseña", "p").commit();
        return oficina;
    }

    @After
    public void para() {
        oficina.stop();
    }

    /** FrmStart → Sincronización: the FrmComm screen it starts. */
    static FrmComm abreComm() {
        FrmStart inicio = Robolectric.buildActivity(FrmStart.class).setup().get();
        // Checks that the start screen really launches FrmComm, then builds it from that intent so
        // its extras match the app.
        inicio.findViewById(R.id.Sincronizacion).performClick();
        Intent i = shadowOf(inicio).getNextStartedActivity();
        assertEquals(FrmComm.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(FrmComm.class, i).setup().get();
    }

    /**
     * Runs the AsyncTask started by the last tap (on the test thread) and its onPostExecute, then
     * taps Aceptar on the dialog (dialogo_comun) it shows; returns that dialog's message.
     */
    static String aceptaAviso() {
        // Flushing the background scheduler first queues onPostExecute on the main looper; idling
        // that looper then runs it and shows the dialog.
        Robolectric.flushBackgroundThreadScheduler();
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        String msj = ((TextView) d.findViewById(R.id.tvMsj1)).getText().toString();
        try {
            d.findViewById(R.id.btAceptar).performClick();
        } catch (RuntimeException e) { // the dialog's Handler ends its nested loop (here loop() already returned)
            // Only an exception whose top frame is handleMessage is swallowed; any other is
            // rethrown.
            if (!"handleMessage".equals(e.getStackTrace()[0].getMethodName())) throw e;
        }
        // Idles again so work posted by the button runs before the caller asserts.
        ShadowLooper.idleMainLooper();
        return msj;
    }

    @Test
    public void recibeLaBaseDeDatos() throws Exception {
        SQLiteDatabase db = BDPrueba.crea();
        BDPrueba.general(db, "fiGenAge", 7);
        db.close();
        String nombre = MdShared.FormaNombreBD(BDPrueba.LIC, BDPrueba.EMI, BDPrueba.EMP, BDPrueba.DEL);
        // the database built is the server's copy: it goes to the FTP folder, the terminal has none
        assertTrue(new File(misDatos, nombre).renameTo(new File(carpeta, nombre)));
        FrmComm comm = abreComm();
        // With no local database, the first step offered is receiving one.
        assertEquals("RECIBIR BD", ((TextView) comm.findViewById(R.id.textView1)).getText().toString());

        comm.findViewById(R.id.button1).performClick();
        assertEquals("Fichero recibido correctamente.", aceptaAviso());

        // The received copy lands in misDatos, and the server copy is removed.
        assertTrue(new File(misDatos, nombre).length() > 0);
        assertFalse(new File(carpeta, nombre).exists());
        // FECHABD is set to today's date formatted as yyyyMMdd.
        assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()),
                RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE).getString("FECHABD", ""));
        assertTrue(comm.isFinishing());
    }

    @Test
    public void generaYEnviaElTrabajoDelDia() throws Exception {
        SQLiteDatabase db = BDPrueba.crea();
        BDPrueba.general(db, "fiGenAge", 7, "fcGenFun", "00000000000000000000", "fcGenTrzObli", "00000");
        BDPrueba.fila(db, "AGENTES", "fiAgeCod", 7, "fcAgeNom", "PEREZ");
        // This PEDIDOSCAB row must appear in the generated file, under the ***PedidosCab block.
        BDPrueba.fila(db, "PEDIDOSCAB", "fcPedido", "1", "fiEje", 2024, "fcSerie", "P", "fiCentro", 1, "fiTermi", 5,
                "fdNumero", 12.0, "fcTipoDoc", "P", "fcCliente", "43000001", "fcFecha", "2024-03-25", "fcNomFis", "BAR PEPE");
        db.close();
        String fich = "REC" + MdShared.FormaNomFICH(BDPrueba.LIC, BDPrueba.EMI, BDPrueba.EMP, BDPrueba.DEL);
        FrmComm comm = abreComm();
        assertEquals("GENERAR FICHERO A ENVIAR", ((TextView) comm.findViewById(R.id.textView1)).getText().toString());

        comm.findViewById(R.id.button1).performClick();
        assertEquals("Fichero generado CORRECTAMENTE", aceptaAviso());
        // The generated file is kept locally in misDatos under the TLX name until it is sent.
        String txt = new String(Files.readAllBytes(new File(misDatos, "TLX" + fich).toPath()), "UTF-8");
        assertTrue(txt, txt.contains("***PedidosCab") && txt.contains("BAR PEPE") && txt.endsWith("***Final\r\n"));
        assertEquals("ENVIAR FICHERO A PC", ((TextView) comm.findViewById(R.id.textView1)).getText().toString());

        comm.findViewById(R.id.button1).performClick();
        assertEquals("Archivo enviado CORRECTAMENTE", aceptaAviso());
        // The server's ACX copy must match the generated text exactly; the local file is deleted
        // afterwards.
        assertEquals(txt, new String(Files.readAllBytes(new File(carpeta, "ACX" + fich).toPath()), "UTF-8"));
        assertFalse(new File(misDatos, "TLX" + fich).exists());
    }

    /** Two adjustments with a traced article on the same line number: each line's lots match its own quantity. */
    @Test
    public void generaConDosRegularizacionesConLotesEnLaMismaLinea() throws Exception {
        SQLiteDatabase db = BDPrueba.crea();
        // Unlike the other tests, fcGenFun has a 1 at index 12.
        BDPrueba.general(db, "fiGenAge", 7, "fcGenFun", "00000000000010000000", "fcGenTrzObli", "00000");
        BDPrueba.fila(db, "AGENTES", "fiAgeCod", 7, "fcAgeNom", "PEREZ");
        // fcArtTrz "1" marks A1 as traced, so its lines carry lots.
        BDPrueba.fila(db, "ARTICULOS", "fcArtCodigo", "A1", "fiArtPrese", 1, "fcArtTrz", "1");
        for (int n = 1; n <= 2; n++) {
            BDPrueba.fila(db, "REGULIN", "fiReguNum", n, "fiReguLin", 1, "fcReguArti", "A1", "fiReguPress", 1, "fdReguCan", 2.0 * n, "fcReguSigno", "E");
            BDPrueba.fila(db, "REGULINTRZ", "fiTrzuCod", n, "fiTrzuLin", 1, "fiTrzuNum", 1, "fdTrzuCan", 2.0 * n, "fcTrzuLote", "L" + n);
        }
        db.close();
        FrmComm comm = abreComm();
        comm.findViewById(R.id.button1).performClick();
        // The success message is the whole check: generation must not fail when two adjustments
        // share a line number.
        assertEquals("Fichero generado CORRECTAMENTE", aceptaAviso());
    }

    @Test
    public void enviaFotosDeClientesYFirmas() throws Exception {
        SQLiteDatabase db = BDPrueba.crea();
        BDPrueba.general(db, "fiGenAge", 7, "fcGenFun", "00000000000000000000", "fcGenTrzObli", "00000");
        db.close();
        // Client photos go in the public pictures album named by album_cli; signatures go in
        // Firmas under misDatos.
        File album = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES),
                RuntimeEnvironment.getApplication().getString(R.string.album_cli));
        album.mkdirs();
        Files.write(new File(album, "NEWCLI_0001.jpg").toPath(), new byte[] {1, 2, 3});
        File firmas = new File(misDatos, "Firmas");
        firmas.mkdirs();
        Files.write(new File(firmas, "P2024001.jpg").toPath(), new byte[] {4, 5});

        // Marks external storage as mounted, since the photos sit in public storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        // With a wrong password, both buttons must report a login error; each tap uses a freshly
        // opened FrmComm.
        app.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("contraseña", "mal").commit();
        for (int boton : new int[] {R.id.button2, R.id.button3}) {
            FrmComm comm = abreComm();
            comm.findViewById(boton).performClick();
            assertEquals("Error Usuario/Contraseña", aceptaAviso());
        }
        app.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("contraseña", "p").commit();

        FrmComm comm = abreComm();
        assertEquals(View.VISIBLE, comm.findViewById(R.id.button2).getVisibility());
        comm.findViewById(R.id.button2).performClick();
        assertEquals("Fotos enviados CORRECTAMENTE", aceptaAviso());
        // The 3-byte photo arrives intact on the server and is removed from the album.
        assertEquals(3, new File(carpeta, "NEWCLI_0001.jpg").length());
        assertFalse(new File(album, "NEWCLI_0001.jpg").exists());

        comm = abreComm();
        assertEquals(View.VISIBLE, comm.findViewById(R.id.button3).getVisibility());
        comm.findViewById(R.id.button3).performClick();
        assertEquals("Fotos enviados CORRECTAMENTE", aceptaAviso());
        // Likewise the 2-byte signature is copied to the server and removed from Firmas.
        assertEquals(2, new File(carpeta, "P2024001.jpg").length());
        assertFalse(new File(firmas, "P2024001.jpg").exists());
    }
}
