/*
 * Lists Articulo records and picks a layout per row: a full layout with a thumbnail, or a compact
 * one without it, based on islSimple. Each row shows the summary or full description depending on
 * the static FrmStart.lshResumida flag, the presentation as at least three digits, the code, and
 * optional stock text coloured red when negative. Buttons on the row open the gallery, the article
 * info screen or, for type 6 articles, the kit screen; each passes the article code and
 * presentation in a Bundle. Binding errors are printed to standard error, and the row is returned
 * as far as it was filled.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

import quaritix.app.FrmGaleria;
import quaritix.app.FrmInfoArt;
import quaritix.app.FrmKittDes;
import quaritix.app.FrmStart;
import quaritix.app.R;
import quaritix.beans.Articulo;
import quaritix.beans.MdShared;

public class ArtListAdapter extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<Articulo> articulo;

    String pcResp;
    /**
     * When true, stock is shown only as (NO) or (OK) instead of the stock text itself; the
     * two-argument constructor leaves it false.
     */
    boolean plAvisoExi;

    public ArtListAdapter(Activity activity, ArrayList<Articulo> listarticulos) {

        super();
        this.activity = activity;
        articulo = listarticulos;
        plAvisoExi=false;
    }

    public ArtListAdapter(Activity activity, ArrayList<Articulo> listarticulos,boolean plAvisoExiL) {

        super();
        this.activity = activity;
        articulo = listarticulos;
        plAvisoExi=plAvisoExiL;
    }


    @Override
    public int getCount() {
        return articulo.size();
    }

    @Override
    public Object getItem(int position) {
        return articulo.get(position);
    }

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

    public  String getRes(int position){
        return articulo.get(position).getRes();
    }



    public  String getTipArt(int position){
        return articulo.get(position).getTipArt();
    }

    public  String getExiAlm(int position){
        return articulo.get(position).getExiAlm();
    }


    /**
     * Decides both the layout and the view type for the row.
     */
    public  boolean islSimple(int position){ return articulo.get(position).islSimple();}

    /**
     * Two view types match the two layouts, so the list only hands getView a recycled row built
     * from the same layout as the current article; without this, a row could be reused for an
     * article of the other kind.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return islSimple(position) ? 1 : 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            final Articulo art = articulo.get(position);
            String texto="";
            // New rows are inflated against the parent without being attached, so the layout's own
            // size parameters apply; the view type split keeps the layout choice consistent when
            // rows are reused.
            if (convertView==null){
                LayoutInflater inflater =(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (!art.islSimple()) {
                    convertView= inflater.inflate(R.layout.item_articulo,parent,false);
                }else{
                    convertView= inflater.inflate(R.layout.item_articulomin,parent,false);
                }

            }



            // The static flag is read at bind time, so a change to it shows up as rows are
            // rebound.
            if (FrmStart.lshResumida) {
                texto = art.getRes();
            } else {
                texto = art.getDes();
            }

    TextView textLin = (TextView) convertView.findViewById(R.id.textView1);
    TextView textView_Desc = (TextView) convertView.findViewById(R.id.texto);
    textView_Desc.setText(texto);


    TextView textView_Press = (TextView) convertView.findViewById(R.id.tvprese);
    // The presentation is padded to at least three digits: 7 shows as "007", while 1234 keeps all
    // four digits.
    textView_Press.setText(String.format(Locale.getDefault(), "%03d", art.getPrese()));

    TextView textView_cod = (TextView) convertView.findViewById(R.id.tvCodigo);
    textView_cod.setText(art.getCodigo().trim());



    TextView textView_Exi = (TextView) convertView.findViewById(R.id.tvExi);
    TextView textView_P1 = (TextView) convertView.findViewById(R.id.tvP1);
    TextView textView_P2 = (TextView) convertView.findViewById(R.id.tvP2);
            // An empty stock text blanks the value and its brackets, which also clears whatever a
            // recycled row showed before.
            if (art.getExiAlm().trim().equals("")) {
                textView_Exi.setText("");
                textView_P1.setText("");
                textView_P2.setText("");
            } else {
                textView_P1.setText(" (");
                textView_P2.setText(")");
                if (plAvisoExi) {
                    // Only the first character of the trimmed stock decides the sign: in notice
                    // mode "-3" gives (NO) and "12" gives (OK), while plain mode shows "-3" or
                    // "12".
                    if (art.getExiAlm().trim().substring(0, 1).equals("-")) {
                        textView_Exi.setText("(NO)");
                    } else {
                        textView_Exi.setText("(OK)");
                    }
                } else {
                    textView_Exi.setText(art.getExiAlm().trim());
                }

                // Negative stock turns the value and both brackets red, and anything else turns
                // them near black; both branches set the colour, so a recycled row does not keep
                // the previous one.
                if (art.getExiAlm().trim().substring(0, 1).equals("-")) {
                    textView_P1.setTextColor(Color.parseColor("#FE0303"));
                    textView_Exi.setTextColor(Color.parseColor("#FE0303"));
                    textView_P2.setTextColor(Color.parseColor("#FE0303"));
                } else {
                    textView_P1.setTextColor(Color.parseColor("#030000"));
                    textView_Exi.setTextColor(Color.parseColor("#030000"));
                    textView_P2.setTextColor(Color.parseColor("#030000"));
                }
            }



    // Compact rows skip the image and the gallery button entirely.
    if (art.islSimple()){
        //no sacamos la imagen
    }else {


        ImageButton btn_InfoArt = (ImageButton) convertView.findViewById(R.id.imagen);
        //Nombre imatge del bitmap + path

        /*Sacamos la imagen*/
        String strpathIMG = MdShared.FormaPathIMG(convertView.getContext());

        // The image path is the shared image folder with the file name appended directly; a null
        // or blank name falls back to no.jpg.
        String pcFich = art.getImagen();

        //Si no hay imagen ponemos una
        if(pcFich ==null || pcFich.trim().equals("")  )  pcFich="no.jpg";else pcFich=art.getImagen().trim();

        File imgFile = new File(strpathIMG + pcFich);
        if(imgFile.exists())
        {

            // Files over 0.90 MiB show the placeholder instead of being decoded; smaller ones are
            // decoded at half width and height.
            if (imgFile.length() / 1024.0f / 1024.0f > 0.90) {
                btn_InfoArt.setImageResource(R.drawable.no);
            } else {

                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inSampleSize = 2;

                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), opt);



                btn_InfoArt.setImageBitmap(myBitmap);
            }
        }else{
            btn_InfoArt.setImageResource(R.drawable.no);
        }

        // Tapping the image opens the gallery for this article, with the code under ARTICULOS and
        // the presentation under Presentacion. The listener captures the final art, so a recycled
        // row gets a new listener for its new article on each bind.
        btn_InfoArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String codi = art.getCodigo();
                Integer PresentacionCod = art.getPrese();
                Intent i = new Intent(v.getContext(), FrmGaleria.class);
                Bundle bundle = new Bundle();
                bundle.putString("ARTICULOS", codi);
                bundle.putInt("Presentacion", PresentacionCod);


                i.putExtras(bundle);
                activity.startActivity(i);

            }
        });


    }  //fin de no es simple

    final Button btnInfo = (Button) convertView.findViewById(R.id.btninfo);

            // The code NOINFO marks a row without article details: the info button, code,
            // presentation and textView1 label are hidden, and they are shown again otherwise so
            // recycled rows get them back.
            if (art.getCodigo().trim().equals("NOINFO")) {
                btnInfo.setVisibility(View.GONE);
                textView_cod.setVisibility(View.GONE);
                textView_Press.setVisibility(View.GONE);
                textLin.setVisibility(View.GONE);
            } else {
                btnInfo.setVisibility(View.VISIBLE);
                textView_cod.setVisibility(View.VISIBLE);
                textView_Press.setVisibility(View.VISIBLE);
                textLin.setVisibility(View.VISIBLE);
            }


    // Opens the info screen, using the same ARTICULOS and Presentacion keys as the gallery.
    btnInfo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            Intent i = new Intent(v.getContext(),FrmInfoArt.class);
            Bundle b = new Bundle();

            String codi = art.getCodigo();
            Integer PresentacionCod = art.getPrese();

            b.putString("ARTICULOS", codi);
            b.putInt("Presentacion", PresentacionCod);

            //Ponemos en el intent el Bundel
            i.putExtras(b);



            activity.startActivity(i);

        }
    });


    final Button btnKittdes = (Button) convertView.findViewById(R.id.btnKitt);
    // The kit button is hidden by default. The type check after the listener sets its final
    // visibility and shows it only for type 6, while the listener itself is attached on every row.
    btnKittdes.setVisibility(View.GONE);
    // The kit screen is sent different keys: Articulo, Press and Des, with Des carrying the full
    // description whatever the summary flag says.
    btnKittdes.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            Intent i = new Intent(v.getContext(), FrmKittDes.class);
            Bundle b = new Bundle();

            String codi = art.getCodigo();
            Integer PresentacionCod = art.getPrese();
            String sdes = art.getDes();

            b.putString("Articulo", codi);
            b.putInt("Press", PresentacionCod);
            b.putString("Des", sdes);


            //Ponemos en el intent el Bundel
            i.putExtras(b);



            activity.startActivity(i);

        }
    });


    //Mantenemos visible el boton de kit si es tipo 6

    if (art.getTipArt().trim().equals("6")) {
        btnKittdes.setVisibility(View.VISIBLE);
    }else{
        btnKittdes.setVisibility(View.GONE);
    }

        }catch ( Exception ex){
            // Errors are only logged; the row is still returned, possibly with some fields left
            // over from its previous use.
            System.err.println("Error occured: "+ex.getMessage());
            ex.printStackTrace();
        }

    return convertView;

}


    public void llama() {

    }
}
