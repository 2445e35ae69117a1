/*
 * Binds each LotesPromA to a recycled item_lineaslotprom row, showing code, presentation,
 * quantity, a promotion value labelled by its type letter, and the article image from local
 * storage. The info button opens the article information screen with that row's code and
 * presentation. The getters expose number, description and the res field for a position.
 */
package quaritix.adapters;

import android.app.Activity;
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
import quaritix.beans.LotesPromA;
import quaritix.beans.MdShared;

public class LotPromAAdapter extends BaseAdapter {
    protected Activity activity;
    /**
     * The shared list is read by position for every call, so changes made by the caller show after
     * a data-set refresh.
     */
    protected ArrayList<LotesPromA> LotesPromA;

    public LotPromAAdapter(Activity activity, ArrayList<LotesPromA> LotesPromA) {
        this.activity = activity;
        this.LotesPromA = LotesPromA;
    }

    @Override
    public int getCount() {
        return LotesPromA.size();
    }

    @Override
    public Object getItem(int position) {
        return LotesPromA.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public int getNumero(int position) {
        return LotesPromA.get(position).getiNum();
    }

    public String getDes(int position) {
        return LotesPromA.get(position).getcDes();
    }

    public String getRes(int position) {
        return LotesPromA.get(position).getcRes();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This getView has no try block, so a null code, type or similar error propagates to the
        // list instead of being swallowed.
        View view = convertView;
        // Para apuntar a los ficheros en main/res/layout
        if (view == null) {
            LayoutInflater li = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(R.layout.item_lineaslotprom, null);
        }
        final LotesPromA lotesPromA = LotesPromA.get(position);

        TextView tvDescripcion = view.findViewById(R.id.tvDescripcion);
        TextView tvCodigo = view.findViewById(R.id.tvCodigo);
        TextView tvpres = view.findViewById(R.id.tvpres);
        TextView tvCantidad = view.findViewById(R.id.tvCantidad);
        TextView tvInf = view.findViewById(R.id.tvInf);
        ImageButton imgArticulo = view.findViewById(R.id.imagen);
        Button btninfo = view.findViewById(R.id.btninfo);

        // This reads the same element as lotesPromA above. The listener uses one reference and the
        // binding uses the other, but both refer to the same object.
        final LotesPromA linXM = LotesPromA.get(position);
        tvDescripcion.setText(linXM.getcDes());
        tvCodigo.setText(linXM.getcCod().trim());
        // The presentation is zero-padded to three digits, so 5 shows as 005.
        tvpres.setText(String.format(Locale.getDefault(), "%03d", linXM.getiPress()));
        tvCantidad.setText(MdShared.fFormataVer(linXM.getdCan(), linXM.getiDeciCan()));
        // Cleared first so a recycled row does not keep the previous item's text when the type
        // matches none of the letters below.
        tvInf.setText("");
        if (linXM.getcTip().trim().equals("D")) {
            tvInf.setText("(% Dto) " + MdShared.fFormataVer(linXM.getdVal(), linXM.getiDeciCan()));
        }
        if (linXM.getcTip().trim().equals("I")) {
            tvInf.setText("(Importe Dto.) " + MdShared.fFormataVer(linXM.getdVal(), linXM.getiDeciPre()));
        }
        if (linXM.getcTip().trim().equals("P")) {
            tvInf.setText("(Precio) " + MdShared.fFormataVer(linXM.getdVal(), linXM.getiDeciPre()));
        }
        if (linXM.getcTip().trim().equals("R")) {
            tvInf.setText("(Regalo) ");
        }

        // Carga la imagen del artículo
        String imgPath = MdShared.FormaPathIMG(view.getContext());
        // A null image name falls back to "no.jpg", and the file is looked up in the shared image
        // folder.
        String imNombre = (linXM.getcImagen() == null ? "no.jpg" : linXM.getcImagen().trim());

        File imgFile = new File(imgPath + imNombre);
        boolean exists = imgFile.exists();
        if (exists) {
            // Para leer imagenes < de 1Mb
            float tamImagen = imgFile.length();
            tamImagen = (tamImagen / 1024.0f / 1024.0f);
            // Images over 0.9 MB show the placeholder. Smaller ones are decoded at half width and
            // height to limit memory.
            if (tamImagen > 0.9) {
                imgArticulo.setImageResource(R.drawable.no);
            } else {
                // El parámetro se utiliza para no consumir memoria
                // Escala a la mitad
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inSampleSize = 2;
                Bitmap imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), opt);
                imgArticulo.setImageBitmap(imageBitmap);
            }
        } else {
            imgArticulo.setImageResource(R.drawable.no);
        }

        // A new listener is set on every bind, so the captured item always matches the row's
        // current position.
        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), FrmInfoArt.class);

                Bundle bundle = new Bundle();
                String cArticulo = lotesPromA.getcCod();
                Integer iPress = lotesPromA.getiPress();
                bundle.putString("ARTICULOS", cArticulo);
                bundle.putInt("Presentacion", iPress);
                intent.putExtras(bundle);

                activity.startActivity(intent);
            }
        });
        return view;
    }

}
