/*
 * Fills grid cells from item_gvfamilia with each Familias name and picture, reading picture files
 * from the folder that MdShared.FormaPathIMG gives, resolved once in the constructor. The picture
 * is chosen by the trimmed file name: the marker vertodo uses a bundled drawable, an existing file
 * is decoded at reduced size, and anything else shows the fallback drawable.
 */
package quaritix.adapters;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import quaritix.app.R;
import quaritix.beans.Familias;
import quaritix.beans.MdShared;

/**
 * Casillas del catálogo (familias, marcas, grupos...): imagen y nombre. El id de cada casilla es
 * su código. La imagen "vertodo" es la de la casilla Ver todo; sin fichero se muestra "no".
 */
public class FamiliasGVAdapter extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<Familias> items;
    private final String pcPathIMG;

    public FamiliasGVAdapter(Activity activity, ArrayList<Familias> items) {
        this.activity = activity;
        this.items = items;
        pcPathIMG = MdShared.FormaPathIMG(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getFiFamCod();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) v = activity.getLayoutInflater().inflate(R.layout.item_gvfamilia, parent, false);
        Familias oFam = items.get(position);
        TextView tvFamilia = (TextView) v.findViewById(R.id.tvFamilia);
        ImageView imgFamilia = (ImageView) v.findViewById(R.id.imgFamilia);
        tvFamilia.setText(oFam.getFcFamNom().trim());
        // A null image name is treated as empty.
        String pcFich = oFam.getImagen() == null ? "" : oFam.getImagen().trim();
        File f = new File(pcPathIMG, pcFich);
        // Checked before the file lookup, so this marker needs no file on disk.
        if (pcFich.equals("vertodo")) {
            imgFamilia.setImageResource(R.drawable.vertodo);
        } else if (!pcFich.equals("") && f.exists()) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // A sample size of 4 decodes a quarter of the width and height, 1/16 of the pixels: an
            // 800x600 file gives 200x150.
            opt.inSampleSize = 4;
            imgFamilia.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath(), opt));
        } else {
            imgFamilia.setImageResource(R.drawable.no);
        }
        return v;
    }
}
