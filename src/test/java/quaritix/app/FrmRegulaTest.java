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

/** Truck stock adjustment by movement concept. */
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
        android.app.Dialog linea = linea("0");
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
        android.app.Dialog linea = linea("0");
        ((EditText) linea.findViewById(R.id.editText4)).setText("1");
        linea.findViewById(R.id.btnaceptar).performClick();
        idle();
        assertEquals(0.5, numero("SELECT fdReguEnvAlmTar FROM REGULIN WHERE fcReguArti = 'ART1'"), 0.001);
        assertEquals(0.25, numero("SELECT fdReguEnvBasTar FROM REGULIN WHERE fcReguArti = 'ART1'"), 0.001);
    }

    /** A traced article entered as three lots numbers its lot rows 1, 2, 3 (each next number is the line's largest plus one). */
    @Test(timeout = 120000)
    public void articuloTrazadoConTresLotes_numeraCadaLote() {
        SQLiteDatabase db = abre();
        db.execSQL("UPDATE ARTICULOS SET fcArtTrz = '1' WHERE fcArtCodigo = 'ART1'");
        db.execSQL("UPDATE GENERAL SET fcGenTrzObli = '00000', fcGenTrzPedi = '00000'");   // no lot field required
        db.close();
        android.app.Dialog linea = linea("1");
        EditText cajas = linea.findViewById(R.id.editText4);
        cajas.requestFocus();
        cajas.setText("1");   // 1 box of 6
        cajas.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        idle();
        FrmFichaRentaTest.aceptaTrasDialogo(linea, 0);   // the empty lot list's spinner error, as in FrmFichaRentaTest
        linea.findViewById(R.id.btnTRZ).performClick();
        idle();
        android.app.Dialog lotes = ShadowDialog.getLatestDialog();
        for (String lote : new String[]{"L1", "L2", "L3"}) {
            ((EditText) lotes.findViewById(R.id.etLote)).setText(lote);
            ((EditText) lotes.findViewById(R.id.etCan)).setText("2");
            lotes.findViewById(R.id.btnaceptar).performClick();
            idle();
        }
        assertEquals(3, numero("SELECT COUNT(*) FROM REGULINTRZ"), 0.001);
        assertEquals(3, numero("SELECT COUNT(DISTINCT fiTrzuNum) FROM REGULINTRZ"), 0.001);
    }

    /** A saved weighed line (net 9.5, tare 0.5) of an article packed in ENV1, opened again through the host's ModificaLin and accepted as it stands: its tare stays. */
    @Test(timeout = 120000)
    public void lineaAPesoConTara_modificada_conservaTara() {
        aPeso();
        dosEnvases();
        SQLiteDatabase db = abre();
        BDPrueba.fila(db, "REGULIN", "fiRegu_Ind", 1, "fiReguLin", 1, "fcReguArti", ART, "fcReguSiUnd", "1", "fdReguCan", 9.5, "fdReguTara", 0.5,
                "fcReguTipArt", "2", "fiReguConcepto", 5, "fcReguSigno", "S");
        db.close();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), FrmVPRegula.class).putExtra("TipoTRZ", "0").putExtra("DeciCan", 2);
        FrmVPRegula regu = Robolectric.buildActivity(FrmVPRegula.class, in).setup().get();
        idle();
        regu.ModificaLin(1);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnaceptar).performClick();
        idle();
        assertEquals(9.5, numero("SELECT fdReguCan FROM REGULIN WHERE fiReguLin = 1"), 0.001);
        assertEquals(0.5, numero("SELECT fdReguTara FROM REGULIN WHERE fiReguLin = 1"), 0.001);
    }

    /** FrmVPRegula opened as FrmMenuAlmacen.lanzarRegula opens it, ART1 typed and OK: the line's dialog. */
    private static android.app.Dialog linea(String tipoTRZ) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), FrmVPRegula.class)
                .putExtra("TipoTRZ", tipoTRZ).putExtra("DeciCan", 2);
        FrmVPRegula regu = Robolectric.buildActivity(FrmVPRegula.class, in).setup().get();
        idle();
        ((EditText) regu.findViewById(R.id.etCodigArt)).setText(ART);
        regu.findViewById(R.id.btnOK).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    // ---- issue 42, ReguDialogFragment
    /** Quantities with two decimals, ART1 weighed (type 2) and packed in ENV1/ENV2 (tare shown): 9.5 weighed shows 9.50 net and is saved. */
    @Test(timeout = 120000)
    public void lineaAPesoConDecimales_netoYGrabada() {
        aPesoConEnvases();
        android.app.Dialog linea = linea("0");
        assertEquals("9.50", pesa(linea, "9.5"));
        linea.findViewById(R.id.btnaceptar).performClick();
        idle();
        assertEquals(9.5, numero("SELECT fdReguCan FROM REGULIN WHERE fcReguArti = 'ART1'"), 0.001);
    }
    // ---- end issue 42, ReguDialogFragment
}
