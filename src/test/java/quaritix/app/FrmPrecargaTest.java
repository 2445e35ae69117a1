package quaritix.app;

import static org.junit.Assert.assertEquals;
import static quaritix.app.AlmacenPrueba.*;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 31: pre-load order from the warehouse menu, its line and its send to the office. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BucleAnidado.class)
public class FrmPrecargaTest {

    @Before
    public void datos() throws Exception {
        permisos();
        base("0").close();
    }

    @Test(timeout = 120000)
    public void precargaDesdeElMenu_grabaLinea() {
        FrmMenuAlmacen menu = menuAlmacen();
        ((ListView) menu.findViewById(R.id.listView1)).performItemClick(null, 1, 1);
        FrmVPPrecarga preca = Robolectric.buildActivity(FrmVPPrecarga.class, siguiente(menu)).setup().get();
        idle();
        ((EditText) preca.findViewById(R.id.etCodigArt)).setText(ART);
        preca.findViewById(R.id.btnOK).performClick();
        idle();
        android.app.Dialog linea = ShadowDialog.getLatestDialog();
        ((EditText) linea.findViewById(R.id.editText4)).setText("3");   // 3 boxes of 6
        linea.findViewById(R.id.btnaceptar).performClick();
        idle();
        assertEquals(18, numero("SELECT fdPreCan FROM PRECARGA WHERE fcPreArti = 'ART1'"), 0.001);
    }
}
