package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import quaritix.beans.MdShared;
import servidor.Oficina;

/** Sincronización → "Reenvio fichero": an earlier upload (Copias/) sent again to the office FTP. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.LEGACY)
public class FrmReenvioTest {
    private Oficina oficina;
    private File carpeta;

    @Before
    public void arranca() throws Exception {
        carpeta = Files.createTempDirectory("oficina").toFile();
        oficina = FrmCommTest.oficina(carpeta);
    }

    @After
    public void para() {
        oficina.stop();
    }

    @Test
    public void reenviaUnaCopiaConLaClaveDeSupervisor() throws Exception {
        SQLiteDatabase db = BDPrueba.crea();
        BDPrueba.general(db, "fiGenAge", 7, "fcGenFun", "00000000000000000000", "fcGenTrzObli", "00000");
        db.close();
        File misDatos = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MiBaseDeDatos");
        new File(misDatos, "Copias").mkdirs();
        String enviado = "***Generales\r\n***Final\r\n";
        Files.write(new File(misDatos, "Copias/00100202403251030.TXT").toPath(), enviado.getBytes("UTF-8"));

        FrmComm comm = FrmCommTest.abreComm();
        shadowOf(comm).clickMenuItem(2);
        Intent i = shadowOf(comm).getNextStartedActivity();
        ActivityController<FrmReenvio> c = Robolectric.buildActivity(FrmReenvio.class, i).setup();
        FrmReenvio r = c.get();
        assertEquals(View.GONE, r.findViewById(R.id.btnok).getVisibility());
        ((EditText) r.findViewById(R.id.etClave)).setText("81318");
        r.findViewById(R.id.btverreenvio).performClick();
        assertEquals("0010020240325" + "1030.TXT", shadowOf(r).getNextStartedActivity().getStringExtra("nombreFichero"));
        r.findViewById(R.id.btnok).performClick();
        assertEquals("Fichero generado CORRECTAMENTE",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsj1)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btAceptar).performClick();
        assertTrue(r.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());

        comm = FrmCommTest.abreComm();
        assertEquals("ENVIAR FICHERO A PC", ((TextView) comm.findViewById(R.id.textView1)).getText().toString());
        comm.findViewById(R.id.button1).performClick();
        assertEquals("Archivo enviado CORRECTAMENTE", FrmCommTest.aceptaAviso());
        String fich = "ACXREC" + MdShared.FormaNomFICH(BDPrueba.LIC, BDPrueba.EMI, BDPrueba.EMP, BDPrueba.DEL);
        assertEquals(enviado, new String(Files.readAllBytes(new File(carpeta, fich).toPath()), "UTF-8"));
    }
}
