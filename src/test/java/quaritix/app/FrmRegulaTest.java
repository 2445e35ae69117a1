package quaritix.app;

import static org.junit.Assert.assertEquals;
import static quaritix.app.AlmacenPrueba.*;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 32: truck stock adjustment by movement concept. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BucleAnidado.class)
public class FrmRegulaTest {

    @Before
    public void datos() throws Exception {
        permisos();
        SQLiteDatabase db = base("0");
        BDPrueba.fila(db, "CONCEPTOSMOV", "fiCovConcepto", 5, "fcCovTexto", "ROTURA", "fcCovSigno", "S");
        db.close();
        inicio();
    }

    @Test(timeout = 120000)
    public void salidaPorRotura_restaStock() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), FrmVPRegula.class)
                .putExtra("TipoTRZ", "0").putExtra("DeciCan", 2);   // as FrmMenuAlmacen.lanzarRegula
        FrmVPRegula regu = Robolectric.buildActivity(FrmVPRegula.class, in).setup().get();
        idle();
        ((EditText) regu.findViewById(R.id.etCodigArt)).setText(ART);
        regu.findViewById(R.id.btnOK).performClick();
        idle();
        android.app.Dialog linea = ShadowDialog.getLatestDialog();
        ((EditText) linea.findViewById(R.id.editText4)).setText("1");   // 1 box of 6
        linea.findViewById(R.id.btnaceptar).performClick();
        idle();
        assertEquals(6, numero("SELECT fdReguCan FROM REGULIN WHERE fcReguArti = 'ART1' AND fiReguConcepto = 5 AND fcReguSigno = 'S'"), 0.001);
        assertEquals(14, numero("SELECT fdAlmCan FROM ALMACEN WHERE fcAlmCod = 'ART1'"), 0.001);
    }

    /** An article packed at two levels keeps both tares: reading the first envase must not replace the article. */
    @Test(timeout = 120000)
    public void articuloConDosEnvases_grabaAmbasTaras() {
        dosEnvases();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), FrmVPRegula.class)
                .putExtra("TipoTRZ", "0").putExtra("DeciCan", 2);
        FrmVPRegula regu = Robolectric.buildActivity(FrmVPRegula.class, in).setup().get();
        idle();
        ((EditText) regu.findViewById(R.id.etCodigArt)).setText(ART);
        regu.findViewById(R.id.btnOK).performClick();
        idle();
        android.app.Dialog linea = ShadowDialog.getLatestDialog();
        ((EditText) linea.findViewById(R.id.editText4)).setText("1");
        linea.findViewById(R.id.btnaceptar).performClick();
        idle();
        assertEquals(0.5, numero("SELECT fdReguEnvAlmTar FROM REGULIN WHERE fcReguArti = 'ART1'"), 0.001);
        assertEquals(0.25, numero("SELECT fdReguEnvBasTar FROM REGULIN WHERE fcReguArti = 'ART1'"), 0.001);
    }
}
