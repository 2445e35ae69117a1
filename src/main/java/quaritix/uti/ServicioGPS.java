package quaritix.uti;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * Posición del dispositivo a través del LocationManager de Android. Al crearse toma la última
 * posición conocida del GPS o de la red y se queda escuchando cambios hasta stopUsingGPS.
 * canGetLocation es true cuando hay permiso de ubicación y algún proveedor activo.
 */
public class ServicioGPS implements LocationListener {

    private static final long piMinTiempo = 60000;   // ms entre actualizaciones
    private static final float pdMinDistancia = 10;  // metros entre actualizaciones

    private final LocationManager locationManager;
    private Location oLocation;
    private boolean plCanGetLocation = false;

    public ServicioGPS(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            for (String pcProveedor : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (!locationManager.isProviderEnabled(pcProveedor)) continue;
                plCanGetLocation = true;
                locationManager.requestLocationUpdates(pcProveedor, piMinTiempo, pdMinDistancia, this, Looper.getMainLooper());
                Location oUltima = locationManager.getLastKnownLocation(pcProveedor);
                // GPS se mira después de la red y, si tiene posición, la prefiere.
                if (oUltima != null) oLocation = oUltima;
            }
        } catch (SecurityException e) {
            plCanGetLocation = false;
        }
    }

    public boolean canGetLocation() {
        return plCanGetLocation;
    }

    public double getLatitude() {
        return oLocation != null ? oLocation.getLatitude() : 0;
    }

    public double getLongitude() {
        return oLocation != null ? oLocation.getLongitude() : 0;
    }

    public void stopUsingGPS() {
        if (locationManager != null) locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        oLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
