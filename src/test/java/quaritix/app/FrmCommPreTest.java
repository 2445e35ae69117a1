/*
 * Checks the two-step preload upload: the first tap on button1 of FrmCommPre writes the file, and
 * the second sends it to the folder a local Oficina serves. The server is started and stopped
 * inside the test rather than in fixtures. The received file must hold the general block, the
 * PRECARGA row and the end marker, and only the ACX name may appear in the server folder.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import quaritix.beans.MdShared;
import servidor.Oficina;

/** Envío de precarga (FrmCommPre) to the office FTP stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.LEGACY)
public class FrmCommPreTest {

    @Test
    public void generaYEnviaLaPrecarga() throws Exception {
        File carpeta = Files.createTempDirectory("oficina").toFile();
        // Started before the database so the prefs point at it; stopped in finally so a failed
        // assertion does not leave it running.
        Oficina oficina = FrmCommTest.oficina(carpeta);
        try {
            SQLiteDatabase db = BDPrueba.crea();
            // Agent code 7 must match the AGENTES row added next.
            BDPrueba.general(db, "fiGenAge", 7, "fcGenFun", "00000000000000000000", "fcGenTrzObli", "00000");
            BDPrueba.fila(db, "AGENTES", "fiAgeCod", 7, "fcAgeNom", "PEREZ");
            BDPrueba.fila(db, "PRECARGA", "fcPreArti", "ART1", "fiPrePress", 1, "fdPreCan", 18.0);
            db.close();
            // FrmStart loads the settings FrmCommPre reads; FrmPrecarga starts it with a plain Intent
            FrmStart inicio = Robolectric.buildActivity(FrmStart.class).setup().get();
            FrmCommPre pre = Robolectric.buildActivity(FrmCommPre.class, new Intent(inicio, FrmCommPre.class)).setup().get();
            // The label names the step the next tap will perform; it changes once generation
            // succeeds.
            assertEquals("GENERAR FICHERO A ENVIAR", ((TextView) pre.findViewById(R.id.textView1)).getText().toString());

            pre.findViewById(R.id.button1).performClick();
            assertEquals("Fichero generado CORRECTAMENTE", FrmCommTest.aceptaAviso());
            assertEquals("ENVIAR FICHERO A PC", ((TextView) pre.findViewById(R.id.textView1)).getText().toString());

            pre.findViewById(R.id.button1).performClick();
            assertEquals("Archivo enviado CORRECTAMENTE", FrmCommTest.aceptaAviso());
            // The base name is REC plus FormaNomFICH of the test identity; the server copy is
            // prefixed ACX, the local working file TLX.
            String fich = "REC" + MdShared.FormaNomFICH(BDPrueba.LIC, BDPrueba.EMI, BDPrueba.EMP, BDPrueba.DEL);
            String txt = new String(Files.readAllBytes(new File(carpeta, "ACX" + fich).toPath()), "UTF-8");
            // The article code is left-padded to 15 and followed by 001 for presentation 1; every
            // line ends in CRLF.
            assertTrue(txt, txt.startsWith("***Generales") && txt.contains("****Precarga\r\n" + MdShared.LPAD("ART1", 15) + "001")
                    && txt.endsWith("***Final\r\n"));
            // The local TLX name must not appear in the server folder.
            assertFalse(new File(carpeta, "TLX" + fich).exists());
        } finally {
            oficina.stop();
        }
    }
}
