/*
 * Drives the route map screen under Robolectric without Google Play services. The setup gives the
 * test client an address and GPS coordinates and links it to route 3. One test reaches FrmMapaRuta
 * through the Ventas screen and a long tap on that route; the other builds it from an intent
 * carrying the same client and recreates it as on rotation. Both give the map, the bitmap
 * descriptor factory and the camera update factory dynamic proxies from renderer. These proxies
 * record each addMarker argument in marcadores, so the assertions read the markers the activity
 * asked for.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The route's map: Ventas → route page → long tap on the route → FrmMapaRuta with a marker per client. */
@RunWith(RobolectricTestRunner.class)
public class FrmMapaRutaTest {
    /**
     * Filled by the proxies' addMarker calls; JUnit builds a new test instance for each test
     * method, so every test starts with an empty list.
     */
    private final List<MarkerOptions> marcadores = new ArrayList<>();

    @Before
    public void datos() throws Exception {
        FrmVPVentasTest.prepara();
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // Every client row gets situation '1', the address parts and the coordinates 42.6 /
            // -5.57 that the marker assertions later check.
            db.execSQL("UPDATE CLIENTES SET fcCliSitu = '1', fcCliSig = 'C/', fcCliDom = 'MAYOR', fcCliNum = '3', fcCliPob = 'LEON', "
                    + "fcCliProv = 'LEON', fcCliCodPos = '24001', fdGPSLatFis = 42.6, fdGPSLonFis = -5.57");
            BDPrueba.fila(db, "RUTAS", "fiRutCod", 3, "fiRutOrd", 1, "fcRutNom", "RUTA CENTRO");
            // Links the test client to route 3, the route whose long tap opens the map.
            BDPrueba.fila(db, "ORDRUT", "fiOrd_Ind", 1, "fiOrdRuta", 3, "fiOrdOrden", 5, "fcOrdCli", FrmVPVentasTest.CLI,
                    "fiOrdDE", 0, "fcOrdDias", "1111111", "fcOrdSwVis", "0000000000", "fcOrdFreq", "S", "fcOrdDiaSem", "1", "fcOrdTurno", "1");
        }
    }

    /** What Google Play services' renderer would hand over: an answer for each call, the markers recorded. */
    private <T> T renderer(Class<T> tipo) {
        // Answers each interface call by its return type: an IObjectWrapper return wraps the first
        // argument, or an empty string when the call has no arguments (the proxy then receives a
        // null array); boolean gives false, other non-void primitives 0, and everything else null.
        return tipo.cast(Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[]{tipo}, (p, m, a) -> {
            if (m.getName().equals("addMarker")) marcadores.add((MarkerOptions) a[0]);
            if (m.getReturnType() == com.google.android.gms.dynamic.IObjectWrapper.class) return ObjectWrapper.wrap(a == null ? "" : a[0]);
            if (m.getReturnType() == boolean.class) return false;
            if (m.getReturnType().isPrimitive() && m.getReturnType() != void.class) return 0;
            return null;
        }));
    }

    @Test(timeout = 120000)
    public void mapaDeLaRuta_unMarcadorPorCliente() {
        FrmStart s = Robolectric.buildActivity(FrmStart.class).setup().get();
        s.findViewById(R.id.Ventas).performClick();
        FrmVPVentas v = Robolectric.buildActivity(FrmVPVentas.class, shadowOf(s).getNextStartedActivity()).setup().get();
        FrmVPVentasTest.idle();
        FrmRutero rutero = null;
        // The route list lives in the FrmRutero page, so the test picks that fragment out of the
        // pager's fragments.
        for (Fragment f : v.getSupportFragmentManager().getFragments()) if (f instanceof FrmRutero) rutero = (FrmRutero) f;
        ExpandableListView rutas = rutero.getView().findViewById(R.id.expandableListView1);
        // Set up before the long tap, because the long tap is what asks the question.
        Dialogos.pulsa(R.id.btSi); // "¿Desea ver el mapa de la ruta?"
        // A long tap on group 0, with that group's packed position passed as the item id.
        rutas.getOnItemLongClickListener().onItemLongClick(rutas, rutas, 0, ExpandableListView.getPackedPositionForGroup(0));
        Intent i = shadowOf(v).getNextStartedActivity();
        assertEquals(FrmMapaRuta.class.getName(), i.getComponent().getClassName());

        FrmMapaRuta m = Robolectric.buildActivity(FrmMapaRuta.class, i).setup().get();
        assertNotNull(((SupportMapFragment) m.getSupportFragmentManager().findFragmentById(R.id.map)).getView());
        // The descriptor and camera factories also get proxies, so any marker icon or camera
        // update built during onMapReady is answered without Play services.
        BitmapDescriptorFactory.zza(renderer(com.google.android.gms.internal.maps.zzi.class));
        CameraUpdateFactory.zza(renderer(ICameraUpdateFactoryDelegate.class));
        m.onMapReady(new GoogleMap(renderer(IGoogleMapDelegate.class)));
        FrmVPVentasTest.idle();

        // One client on the route gives one marker, placed at the coordinates stored in the setup.
        assertEquals(1, marcadores.size());
        assertEquals("(1) BAR PEPE", marcadores.get(0).getTitle());
        assertEquals(42.6, marcadores.get(0).getPosition().latitude, 0.001);
        assertEquals(-5.57, marcadores.get(0).getPosition().longitude, 0.001);
        // The spinner's adapter holds one entry, matching the single client.
        assertEquals(1, ((Spinner) m.findViewById(R.id.spinner1)).getAdapter().getCount());
    }

    /** Turning the device rebuilds the map from a saved state: the route's clients are still drawn. */
    @Test(timeout = 120000)
    public void mapaDeLaRuta_alGirarConservaLosClientes() {
        // The four lists run in parallel, one element per client; here each holds the single
        // client's address, name, latitude and longitude.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmMapaRuta.class)
                .putStringArrayListExtra("LocGPS", new ArrayList<>(Arrays.asList("C/ MAYOR 3 LEON")))
                .putStringArrayListExtra("NomClien", new ArrayList<>(Arrays.asList("BAR PEPE")))
                .putStringArrayListExtra("GPSLatitud", new ArrayList<>(Arrays.asList("42.6")))
                .putStringArrayListExtra("GPSLongitud", new ArrayList<>(Arrays.asList("-5.57")));
        ActivityController<FrmMapaRuta> c = Robolectric.buildActivity(FrmMapaRuta.class, i).setup();
        // recreate saves the instance state and builds a new activity from it, so the markers must
        // come through the restored state.
        c.recreate();
        BitmapDescriptorFactory.zza(renderer(com.google.android.gms.internal.maps.zzi.class));
        CameraUpdateFactory.zza(renderer(ICameraUpdateFactoryDelegate.class));
        // After recreate, c.get() returns the rebuilt activity, not the first one.
        c.get().onMapReady(new GoogleMap(renderer(IGoogleMapDelegate.class)));

        assertEquals(1, marcadores.size());
        assertEquals("(1) BAR PEPE", marcadores.get(0).getTitle());
    }
}
