/*
 * Binds each ImageItemCarousel to a cell inflated from the layout id given at construction,
 * setting its title and bitmap, while the base ArrayAdapter holds the list and count.
 */
package quaritix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import quaritix.app.R;
import quaritix.beans.ImageItemCarousel;

/**
 * Rejilla de imágenes del artículo elegido en el carrusel: imagen y título por casilla, con el
 * diseño de fila recibido.
 */
public class ArtImgGaleriaAdapter extends ArrayAdapter<ImageItemCarousel> {

    private final int layoutResourceId;

    public ArtImgGaleriaAdapter(Context context, int layoutResourceId, ArrayList<ImageItemCarousel> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled cell is reused as-is; both title and image are overwritten below, so nothing
        // from the previous item stays.
        if (v == null) v = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        ImageItemCarousel item = getItem(position);
        TextView tvTitulo = (TextView) v.findViewById(R.id.tvTituloImg);
        ImageView imgGaleria = (ImageView) v.findViewById(R.id.imgGaleria);
        tvTitulo.setText(item.getTitle());
        // The item's bitmap is shown as held, with no decoding or scaling here.
        imgGaleria.setImageBitmap(item.getImage());
        return v;
    }
}
