/*
 * Lists ArtiCondi articles, one row each. A row shows the description, the zero-padded
 * presentation, the code, two extra texts, a type letter coloured by type, and a thumbnail loaded
 * from the shared image folder. Rows are recycled, so getView sets every bound value again on each
 * call, including the type colour. Any exception during binding is printed to standard error, and
 * the row is returned as far as it got.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import quaritix.app.R;
import quaritix.beans.ArtiCondi;
import quaritix.beans.MdShared;

public class ArtCondiAdapter extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<ArtiCondi> articulo;
    String pcResp;
    public ArtCondiAdapter(Activity activity, ArrayList<ArtiCondi> listarticulos){

        super();
        this.activity=activity;
        articulo = listarticulos;

    }

    @Override
    public int getCount() {
        return articulo.size();
    }

    @Override
    public Object getItem(int position) {
        return articulo.get(position);
    }

    /**
     * Row ids come from the article's own _id field.
     */
    @Override
    public long getItemId(int position) {
        return articulo.get(position).get_id();
    }

    public  String getCodigo(int position){
        return articulo.get(position).getCodigo();
    }

    public  int getPress(int position){
        return articulo.get(position).getPrese();
    }

    public  String getDescripcion(int position){
        return articulo.get(position).getDes();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {

        if (convertView==null){
            LayoutInflater inflater =(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView= inflater.inflate(R.layout.item_articulocondicli,parent,false);

        }


            final ArtiCondi art = articulo.get(position);
        String texto = art.getDes();

        TextView textView = (TextView) convertView.findViewById(R.id.texto);
        textView.setText(texto);

        // The presentation is padded with zeros to the article's own width: for getTamanio() 3 and
        // presentation 7, the format string becomes "%03d" and the text "007".
        int iLen = art.getTamanio();
        TextView tvPrese = (TextView) convertView.findViewById(R.id.tvprese);
        tvPrese.setText(String.format(Locale.getDefault(), "%0" + String.valueOf(iLen) + "d", art.getPrese()));


        ImageButton btn_InfoArt = (ImageButton) convertView.findViewById(R.id.imagen);



            TextView tvCodigo = (TextView) convertView.findViewById(R.id.tvCodigo);
            tvCodigo.setText(art.getCodigo().trim());


            texto = art.getTexto();
            TextView tvTexto = (TextView) convertView.findViewById(R.id.tvTexto);
            tvTexto.setText(texto);

            texto = art.getTexto2();
            TextView tvTexto2 = (TextView) convertView.findViewById(R.id.tvTexto2);
            tvTexto2.setText(texto);

            texto = art.getcTipo();
            TextView tvTextoTipo = (TextView) convertView.findViewById(R.id.tvTextoTipo);
            tvTextoTipo.setText(texto);
            // The view's original colours are saved once, with its own id as the tag key, and
            // every bind starts by restoring them; without this, a recycled row that showed a
            // coloured type would keep that colour for a row of another type.
            if (tvTextoTipo.getTag(R.id.tvTextoTipo) == null) tvTextoTipo.setTag(R.id.tvTextoTipo, tvTextoTipo.getTextColors());
            tvTextoTipo.setTextColor((ColorStateList) tvTextoTipo.getTag(R.id.tvTextoTipo));
            // Types A, O and P each get their own text color. Any other type gets the view's
            // original text color back.
            if(texto.trim().equals("A")) {
                tvTextoTipo.setTextColor(Color.parseColor("#7FBF24"));
            }
            if(texto.trim().equals("O")) {
                tvTextoTipo.setTextColor(Color.parseColor("#368200"));
            }
            if(texto.trim().equals("P")) {
                tvTextoTipo.setTextColor(Color.parseColor("#014902"));
            }



        /*Sacamos la imagen*/
        String strpathIMG = MdShared.FormaPathIMG(convertView.getContext());

        // The file name is appended directly to the folder path from MdShared.FormaPathIMG. A null
        // or blank name falls back to no.jpg in the same folder; otherwise the trimmed name is
        // used.
        String pcFich = art.getImagen();

        //Si no hay imagen ponemos una
        if(pcFich ==null || pcFich.trim().equals("")  )  pcFich="no.jpg";else pcFich=art.getImagen().trim();

        File imgFile = new File(strpathIMG + pcFich);
        if(imgFile.exists())
        {

            // Files over 0.90 MiB are not decoded at all and show the placeholder: 1,000,000 bytes
            // is about 0.95 MiB, so that file gets the placeholder.
            if (imgFile.length() / 1024.0f / 1024.0f > 0.90) {
                btn_InfoArt.setImageResource(R.drawable.no);
            } else {

                BitmapFactory.Options opt = new BitmapFactory.Options();
                // A sample size of 2 decodes the image at half its width and height, a quarter of
                // the pixels, which keeps the thumbnail's memory small.
                opt.inSampleSize = 2;

                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), opt);



                btn_InfoArt.setImageBitmap(myBitmap);
            }
        }else{
            // If the file is missing, including the no.jpg fallback, the placeholder drawable is
            // used.
            btn_InfoArt.setImageResource(R.drawable.no);
        }


           }catch ( Exception ex){
            System.err.println("Error occured: "+ex.getMessage());

            ex.printStackTrace();
        }

        return convertView;
    }

    public void llama() {

    }


}
