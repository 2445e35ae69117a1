/*
 * Checks that the client record screen FrmInfoCli shows the web-orders button only under the "CML"
 * licence, and that tapping it makes FrmWebPedidos load the office's order page for that client.
 * Setup reuses FrmCobrosRiesgoTest's data, then writes a port into fcGenVarios and the external
 * address into the settings; the expected URL joins the two.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quaritix.beans.MdShared;

/** Client page → FrmInfoCli → "Web Pedidos" opens the client's web orders from the settings. */
@RunWith(RobolectricTestRunner.class)
public class FrmWebPedidosTest {

    @Before
    public void datos() throws Exception {
        // Seeds the database through FrmCobrosRiesgoTest's own @Before method.
        new FrmCobrosRiesgoTest().datos();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(FrmCobrosRiesgoTest.abre().getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // 35 spaces, then "8080" padded to five: the port the expected URL carries after
            // 127.0.0.1.
            db.execSQL("UPDATE GENERAL SET fcGenVarios = ?", new Object[]{String.format("%-35s%-5s", "", "8080")});
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
                .putString("externa", "127.0.0.1").commit();
    }

    private FrmInfoCli fichaDelCliente() {
        // The client page's info button yields the intent FrmInfoCli is built from.
        Intent i = FrmCobrosRiesgoTest.desdeLaPaginaDelCliente(R.id.btninfo);
        return Robolectric.buildActivity(FrmInfoCli.class, i).setup().get();
    }

    @Test(timeout = 60000)
    public void pedidosWebDelCliente() {
        // the "CML" licence: the terminal's database carries its name
        File bd;
        try (SQLiteDatabase db = FrmCobrosRiesgoTest.abre()) {
            bd = new File(db.getPath());
        }
        // Renamed to the name formed for licence CML, so that once the licencia setting is changed
        // the file still matches it.
        bd.renameTo(new File(bd.getParentFile(), MdShared.FormaNombreBD("CML", BDPrueba.EMI, BDPrueba.EMP, BDPrueba.DEL)));
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
                .putString("licencia", "CML").commit();
        FrmInfoCli f = fichaDelCliente();
        View boton = f.findViewById(R.id.btnWebPedidos);
        assertEquals(View.VISIBLE, boton.getVisibility());
        boton.performClick();
        // Under Robolectric the tap only records the intent; FrmWebPedidos is built from it by
        // hand.
        Intent i = shadowOf(f).getNextStartedActivity();
        FrmWebPedidos w = Robolectric.buildActivity(FrmWebPedidos.class, i).setup().get();
        assertEquals("http://127.0.0.1:8080/teraweb/ConsulCliAndroid.aspx?Emp=001&Del=00&CliCod=" + FrmCobrosRiesgoTest.CLI
                        + "&DirEnv=000&bbdd=CMLTera01&cConsul=pedidos",
                shadowOf((WebView) w.findViewById(R.id.wvWeb)).getLastLoadedUrl());
    }

    @Test(timeout = 60000)
    public void sinLicenciaCmlNoHayPedidosWeb() {
        // Without the licencia setting the button is hidden.
        assertEquals(View.GONE, fichaDelCliente().findViewById(R.id.btnWebPedidos).getVisibility());
    }
}
