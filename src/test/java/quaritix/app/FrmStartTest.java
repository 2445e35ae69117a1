package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start screen in the states TESTPanta decides before a database exists. */
@RunWith(RobolectricTestRunner.class)
public class FrmStartTest {

    @Before
    public void permisos() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    @Test
    public void sinEmisor_soloConfiguracion() {
        FrmStart a = Robolectric.buildActivity(FrmStart.class).setup().get();
        assertTrue(a.findViewById(R.id.Configuracion).isEnabled());
        assertFalse(a.findViewById(R.id.Sincronizacion).isEnabled());
        assertFalse(a.findViewById(R.id.Catalogo).isEnabled());
        assertFalse(a.findViewById(R.id.Ventas).isEnabled());
    }

    @Test
    public void emisorSinBaseDeDatos_soloSincronizacion() {
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
                .putString("licencia", "ABC").putString("emisor", "05").putString("empresa", "001")
                .putString("delegacion", "00").commit();
        FrmStart a = Robolectric.buildActivity(FrmStart.class).setup().get();
        assertEquals("(ABC) Emisor 05  Ver(3.8)", ((TextView) a.findViewById(R.id.tvInf)).getText().toString());
        assertTrue(a.findViewById(R.id.Sincronizacion).isEnabled());
        assertFalse(a.findViewById(R.id.Catalogo).isEnabled());
        assertFalse(a.findViewById(R.id.Ventas).isEnabled());
    }

    @Test
    public void conBaseDeDatos_ventasYCatalogo() throws Exception {
        SQLiteDatabase db = BDPrueba.crea();
        BDPrueba.general(db, "fiGenAge", 7, "fcGenNomFiscal", "Distribuciones Norte");
        BDPrueba.fila(db, "AGENTES", "fiAgeCod", 7, "fcAgeNom", "PEREZ", "fcAgeFAC", "1");
        db.close();
        FrmStart a = Robolectric.buildActivity(FrmStart.class).setup().get();
        assertEquals("(001)Distribuciones Norte", ((TextView) a.findViewById(R.id.tvIniEmp)).getText().toString());
        assertEquals("(7) PEREZ", ((TextView) a.findViewById(R.id.tvIniAge)).getText().toString());
        assertTrue(a.findViewById(R.id.Ventas).isEnabled());
        assertTrue(a.findViewById(R.id.Catalogo).isEnabled());
        assertTrue(a.findViewById(R.id.Sincronizacion).isEnabled());
    }

    @Test
    public void versionDistinta_soloSincronizacion() throws Exception {
        SQLiteDatabase db = BDPrueba.crea();
        BDPrueba.general(db, "fcVersion", "3.7");
        db.close();
        FrmStart a = Robolectric.buildActivity(FrmStart.class).setup().get();
        assertFalse(a.findViewById(R.id.Ventas).isEnabled());
        assertFalse(a.findViewById(R.id.Catalogo).isEnabled());
        assertTrue(a.findViewById(R.id.Sincronizacion).isEnabled());
    }

    @Test
    public void modosDeGeneral() throws Exception {
        SQLiteDatabase db = BDPrueba.crea();
        BDPrueba.general(db, "fcGenPlus", "0000000001000000000000000000000000000000");
        db.close();
        FrmStart a = Robolectric.buildActivity(FrmStart.class).setup().get();
        assertFalse(a.findViewById(R.id.Ventas).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnInvcen).getVisibility());

        db = BDPrueba.crea();
        BDPrueba.general(db, "fcGenPlus", "0000000003000000000000000000000000000000");
        db.close();
        a = Robolectric.buildActivity(FrmStart.class).setup().get();
        assertTrue(a.findViewById(R.id.Ventas).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvSolocobro).getVisibility());
    }
}
