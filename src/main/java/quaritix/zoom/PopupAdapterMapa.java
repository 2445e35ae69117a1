/*
 * Builds the inside of the map's marker info windows: getInfoWindow returns null, so Google Maps
 * keeps its default frame and asks getInfoContents, which fills popup_mapa's two text views with
 * the marker's title and snippet.
 */
package quaritix.zoom;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import quaritix.app.R;

/**
 * Ventana de información de los marcadores del mapa de ruta: título y texto del marcador.
 */
public class PopupAdapterMapa implements GoogleMap.InfoWindowAdapter {

    private final LayoutInflater inflater;

    public PopupAdapterMapa(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Each call inflates a fresh view with no parent; the map itself displays the view
        // returned.
        View popup = inflater.inflate(R.layout.popup_mapa, null);
        TextView tvTitulo = (TextView) popup.findViewById(R.id.tvTituloMapa);
        TextView tvTexto = (TextView) popup.findViewById(R.id.tvTextoMapa);
        tvTitulo.setText(marker.getTitle());
        tvTexto.setText(marker.getSnippet());
        return popup;
    }
}
