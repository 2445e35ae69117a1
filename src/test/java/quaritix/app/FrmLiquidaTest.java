package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * End-of-day settlement (job 28): Ventas menu "Liquidacion" → FrmVPLiquida (FrmLiqui1), its totals
 * screen FrmLiquiTotales, the day's expenses FrmVPGastos (FrmGastos, FrmLineasGastos) and the
 * printed settlement FrmImpriLiquida.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmLiquidaTest {

    @Before
    public void datos() throws Exception {
        FrmVPVentasTest.prepara();
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            db.execSQL("UPDATE AGENTES SET fiAgeImpresora = 1, fiAgeLin = 40");
            BDPrueba.fila(db, "INCIDENCIAS", "fiIncCod", 5, "fcIncNombre", "GASOIL", "fcIncTipo", "G", "fcIncSigno", "2", "fcIncAuto", "N");
        }
    }

    /** Start screen → Ventas → menu "Liquidacion": the settlement pager with FrmLiqui1. */
    private FrmLiqui1 liquidacion() {
        FrmStart s = Robolectric.buildActivity(FrmStart.class).setup().get();
        s.findViewById(R.id.Ventas).performClick();
        FrmVPVentas v = Robolectric.buildActivity(FrmVPVentas.class, shadowOf(s).getNextStartedActivity()).setup().get();
        FrmVPVentasTest.idle();
        shadowOf(v).clickMenuItem(10);
        Intent i = shadowOf(v).getNextStartedActivity();
        assertEquals(FrmVPLiquida.class.getName(), i.getComponent().getClassName());
        FrmVPLiquida l = Robolectric.buildActivity(FrmVPLiquida.class, i).setup().get();
        FrmVPVentasTest.idle();
        return (FrmLiqui1) l.getSupportFragmentManager().getFragments().get(0);
    }

    private static String texto(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test(timeout = 120000)
    public void pantalla_totalesDelDia() {
        FrmVPVentasTest.grabaPedido();
        FrmLiqui1 f = liquidacion();
        f.getView().findViewById(R.id.btnOK).performClick();
        Intent i = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(FrmLiquiTotales.class.getName(), i.getComponent().getClassName());
        FrmLiquiTotales t = Robolectric.buildActivity(FrmLiquiTotales.class, i).setup().get();
        assertEquals("18.15", texto(t, R.id.tvIPV));
    }
}
