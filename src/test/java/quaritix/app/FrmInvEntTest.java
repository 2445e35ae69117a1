/*
 * Robolectric test that counts a truck article from the warehouse menu and then checks that the
 * start screen refuses Ventas while that count is pending. The first half goes from the menu to
 * FrmVPInvEnt, then to the quantity dialog, and reads the stored INVENTA row. The second half
 * presses Ventas on FrmStart and captures the warning text through a task posted to the main
 * looper beforehand.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static quaritix.app.AlmacenPrueba.*;

import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Truck inventory count from the warehouse menu; a pending count blocks Ventas. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BucleAnidado.class)
public class FrmInvEntTest {

    @Before
    public void datos() throws Exception {
        permisos();
        // The database returned by base("0") is closed at once, so no handle stays open while the
        // screens use it.
        base("0").close();
    }

    @Test(timeout = 120000)
    public void recuentoDesdeElMenu_grabaInventarioYBloqueaVentas() {
        FrmMenuAlmacen menu = menuAlmacen();
        ((ListView) menu.findViewById(R.id.listView1)).performItemClick(null, 3, 3);
        FrmVPInvEnt inv = Robolectric.buildActivity(FrmVPInvEnt.class, siguiente(menu)).setup().get();
        idle();
        ((EditText) inv.findViewById(R.id.etCodigArt)).setText(ART);
        inv.findViewById(R.id.btnOK).performClick();
        idle();
        // The quantity entry is the latest dialog shown after btnOK, so it is taken from
        // ShadowDialog rather than found by id on the activity.
        android.app.Dialog linea = ShadowDialog.getLatestDialog();
        ((EditText) linea.findViewById(R.id.etCan)).setText("18");
        linea.findViewById(R.id.btnOk).performClick();
        idle();
        // The typed 18 must reach INVENTA's fdInvCan; the 0.001 delta allows for the value coming
        // back as a double.
        assertEquals(18, numero("SELECT fdInvCan FROM INVENTA WHERE fcInvArti = 'ART1'"), 0.001);

        FrmStart start = inicio();
        String[] aviso = new String[1];
        // aviso[0] is asserted straight after performClick, so this task has to run while the
        // click is still in progress; it reads tvMsj1 of the dialog shown by then and calls
        // BucleAnidado.sal(), and the one-element array hands the text out of the lambda.
        new Handler(Looper.getMainLooper()).post(() -> {
            aviso[0] = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsj1)).getText().toString();
            BucleAnidado.sal();
        });
        start.findViewById(R.id.Ventas).performClick();
        assertEquals("Entrada de inventario recogida", aviso[0]);
        // No next started activity means Ventas opened nothing after the warning.
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
