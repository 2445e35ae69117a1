/*
 * Tests FrmVPXm preparing reload 3's unprepared line by barcode. Setup seeds one reload line of
 * ART, quantity 1, not prepared, plus a barcode row pointing at it, turns on the two settings and
 * opens FrmVPXm as the reload would. Reading that barcode finishes the screen with "PREPARADO",
 * while an unknown code raises a toast and keeps the line. A second test restores backed-up lots
 * that cover the pending quantity, which empties TMPXMA and closes the screen.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quaritix.app.AlmacenPrueba.*;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import quaritix.beans.MdShared;

/** A reload's unprepared lines prepared by scanning their barcodes (FrmVPXm → FrmXm). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BucleAnidado.class)
public class FrmXmTest {
    static final String EAN = "8412345678905";

    private FrmVPXm xm;

    @Before
    public void datos() throws Exception {
        permisos();
        SQLiteDatabase db = base("0");
        // Reload 3 for agent 7; its single line below has quantity 1 and fcTralPreparada "0".
        BDPrueba.fila(db, "TRASCAB", "fiTrasNum", 3, "fcTrasFecha", "16/12/2026", "fiTrasAlmaD", 1, "fiTrasAge", 7);
        BDPrueba.fila(db, "TRASLIN", "fiTral_Ind", 1, "fiTralNum", 3, "fiTralLin", 1, "fcTralArti", ART, "fdTralCan", 1.0,
                "fcTralPreparada", "0");
        // The code is stored through MdShared.LPAD at width 15, while the scans type the bare 13
        // digits.
        BDPrueba.fila(db, "CODBARR", "fiBarr_Ind", 1, "fcBarrCod", MdShared.LPAD(EAN, 15), "fcBarrArt", ART, "fiBarrPrese", 0);
        db.close();
        // Reload lines saved unprepared, prepared by scanning one unit at a time
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", 0).edit()
                .putBoolean("LinNoTRZRec", true).putBoolean("chkAutoSinTRZ", true).commit();
        inicio();
        // Any source gets empty media info, so the shadow player accepts the sound it is asked to
        // play.
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo());   // the alarm sound (res/raw/error.wav) plays
        // As FrmRecarga.FinDOCU starts it when the reload has unprepared lines (no traceability)
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmVPXm.class)
                .putExtra("UsuVar", "00000000000000000000000000001000000000000000000000")
                .putExtra("Recarga", 3).putExtra("SinPrepa", true);
        xm = Robolectric.buildActivity(FrmVPXm.class, i).setup().get();
        idle();
        // The one pending line is listed before any scan.
        assertEquals(1, ((ListView) xm.findViewById(R.id.lvlineas)).getAdapter().getCount());
    }

    private void lee(String codigo) {
        EditText ean = xm.findViewById(R.id.etEAN);
        ean.setText(codigo);
        // Enter on the field triggers the barcode lookup.
        ean.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    @Test(timeout = 120000)
    public void leerLaUltimaUnidad_devuelvePreparado() {
        lee(EAN);
        // One unit read against a quantity of 1 completes the only line, so the screen finishes.
        assertTrue(xm.isFinishing());
        assertEquals("PREPARADO", shadowOf(xm).getResultIntent().getStringExtra("Resultado"));
    }

    /** The backed-up lots (0.1 + 0.6) recovered against the 0.7 still pending: nothing stays pending and the screen closes. */
    @Test(timeout = 120000)
    public void recuperarCopia_queCubreLoPendiente_cierra() {
        SQLiteDatabase db = abre();
        // 0.7 is still pending for ART; the two backed-up lots add up to 0.1 + 0.6 = 0.7.
        BDPrueba.fila(db, "TMPXMA", "fiXma_Ind", 1, "fcXmaCodigo", ART, "fdXmaCan", 0.7);
        BDPrueba.fila(db, "TMPXXML", "fiXXml_Ind", 1, "fcXXmlCodigo", ART, "fcXXmlLote", "L1", "fdXXmlCan", 0.1);
        BDPrueba.fila(db, "TMPXXML", "fiXXml_Ind", 2, "fcXXmlCodigo", ART, "fcXXmlLote", "L2", "fdXXmlCan", 0.6);
        db.close();
        // Opened for reload 3 without the SinPrepa extra.
        FrmVPXm rec = Robolectric.buildActivity(FrmVPXm.class, new Intent(RuntimeEnvironment.getApplication(), FrmVPXm.class)
                .putExtra("UsuVar", "00000000000000000000000000001000000000000000000000").putExtra("Recarga", 3)).setup().get();
        idle();
        rec.findViewById(R.id.btnRecupera).performClick();
        idle();
        // No rows remain pending; the delta is 0 because a count is compared.
        assertEquals(0, numero("SELECT COUNT(*) FROM TMPXMA"), 0);
        assertTrue(rec.isFinishing());
    }

    @Test(timeout = 120000)
    public void codigoDesconocido_seRechaza() {
        lee("8400000000001");
        // The unknown barcode only raises a toast: the screen stays open and the line is still
        // listed.
        assertEquals("Artículo inexistente", ShadowToast.getTextOfLatestToast());
        assertFalse(xm.isFinishing());
        assertEquals(1, ((ListView) xm.findViewById(R.id.lvlineas)).getAdapter().getCount());
    }
}
