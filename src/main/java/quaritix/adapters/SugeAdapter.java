/*
 * Shows suggested articles from a Sugeridos list in the item_sugerido layout, with name, code,
 * zero-padded presentation and a thumbnail. Each row's info button opens FrmInfoArt with that
 * row's article code and presentation as extras. Thumbnails are read from the image folder given
 * by MdShared.FormaPathIMG. A file that is missing or too large is replaced by the "no" drawable.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import quaritix.app.FrmInfoArt;
import quaritix.app.R;
import quaritix.beans.MdShared;
import quaritix.beans.Sugeridos;

public class SugeAdapter extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<Sugeridos> items;


    public SugeAdapter(Activity activity, ArrayList<Sugeridos> items) {
        this.activity = activity;
        this.items = items;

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
        return (long) items.get(position).get_id();
    }

    public String getArt(int position) {
        return items.get(position).getcArt();
    }

    /**
     * These getters expose the article code, presentation and name of the row at a position
     * without casting getItem.
     */
    public int getPress(int position) {
        return items.get(position).getiPress();
    }

    public String getDescripcion(int position) {
        return items.get(position).getcNom();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inf.inflate(R.layout.item_sugerido, null);

        }

        Sugeridos mostrador = items.get(position);

        ImageButton imagen = (ImageButton) v.findViewById(R.id.imagen);
        TextView textotb = (TextView) v.findViewById(R.id.tvtexto);
        TextView codigo = (TextView) v.findViewById(R.id.tvCodigo);
        TextView tvprese = (TextView) v.findViewById(R.id.tvprese);
        TextView info = (TextView) v.findViewById(R.id.tvInfo);
        Button btninfo = (Button) v.findViewById(R.id.btninfo);

        textotb.setText(mostrador.getcNom());
        codigo.setText(mostrador.getcArt().trim());
        // The presentation is padded to three digits, so 5 becomes "005", while 123 and longer
        // values stay as they are.
        tvprese.setText(String.format(Locale.getDefault(),"%03d",mostrador.getiPress()));
        // The info text is cleared on every bind so a recycled view never shows text from another
        // row.
        info.setText("");


        // A new listener is set on each bind and captures this row's item, so a recycled button
        // always opens the article currently shown. The extras are keyed "ARTICULOS" and
        // "Presentacion".
        btninfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), FrmInfoArt.class);
                Bundle b = new Bundle();

                String art = mostrador.getcArt();
                Integer pres = mostrador.getiPress();

                b.putString("ARTICULOS", art);
                b.putInt("Presentacion", pres);

                intent.putExtras(b); //Activamos el paso de parametros

                activity.startActivity(intent); //iniciamos la actividad con el Intent
            }
        });


        String cRuta = MdShared.FormaPathIMG(v.getContext());
        // A null image name falls back to "no.jpg". The name is appended directly to the folder
        // path, so that path must end with its separator.
        String ficheroimagen = mostrador.getcImagen() == null ? "no.jpg" : mostrador.getcImagen().trim();

        File archivo = new File(cRuta + ficheroimagen);


        if (archivo.exists()) {
            long l = archivo.length();

            // Bytes are converted to megabytes. For example 1,048,576 bytes gives 1.0, above 0.9,
            // so the placeholder is shown, while 524,288 bytes gives 0.5 and is decoded.
            float size = (float) l / 1024 / 1024;
            if (size > 0.9) {
                imagen.setImageResource(R.drawable.no);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // An inSampleSize of 2 decodes the file at half its width and height, a quarter of
                // the pixels, which keeps the memory per row down.
                options.inSampleSize = 2;
                Bitmap bitmap = BitmapFactory.decodeFile(archivo.getAbsolutePath(), options);
                imagen.setImageBitmap(bitmap);
            }
        } else {
            imagen.setImageResource(R.drawable.no);
        }

        return v;
    }

}
