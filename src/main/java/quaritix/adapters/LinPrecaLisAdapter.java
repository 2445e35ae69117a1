/*
 * Binds a list of Precarga rows to list items built from the item_lineasrecarga layout, for
 * display in an Android list view. getView fills one row at a time. Rows whose article code trims
 * to "***" get a reduced promotional-lot look. Other rows show code, presentation, formatted
 * quantity, a split of the quantity into logistic groups plus remainder, an optional kit button
 * and a thumbnail loaded from the image folder. The positional getters read single fields of the
 * same list for callers that hold only a position, and tapping the thumbnail or kit button starts
 * another screen with the row's data as Intent extras.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import quaritix.app.FrmGaleria;
import quaritix.app.FrmKittDes;
import quaritix.app.R;
import quaritix.beans.MdShared;
import quaritix.beans.Precarga;

public class LinPrecaLisAdapter extends BaseAdapter {

    protected Activity activity;
    /**
     * The row list exactly as handed to the constructor; every getter and getView read it at call
     * time, so getCount follows its current size.
     */
    protected ArrayList<Precarga> Precarga;

    /**
     * Stores both references as given; the activity supplies the layout inflater and starts the
     * screens opened from a row.
     */
    public LinPrecaLisAdapter(Activity activity,ArrayList<Precarga> Precarga) {
        this.activity = activity;
        this.Precarga = Precarga;
    }


    @Override
    public int getCount() {
        return Precarga.size();
    }
    @Override
    public Object getItem(int position) {
        return Precarga.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Returns the row's own iInd value rather than the position, so that value is what the
        // list view reports as the item id.
        return Precarga.get(position).getiInd();
    }
    /**
     * Each positional getter reads one field of the row at pos; a pos outside 0 to size-1 throws
     * IndexOutOfBoundsException from ArrayList.get.
     */
    public String getArticulo (int pos){
        return Precarga.get(pos).getcArti();
    }
    public int getPress (int pos){
        return Precarga.get(pos).getiPress();
    }
    public String getDesc(int pos){
        return Precarga.get(pos).getcDes();
    }
    public String getRes(int pos){
        return Precarga.get(pos).getcRes();
    }
    public String getTipoArt(int pos){
        return Precarga.get(pos).getcTipoArt();
    }
    public float getCanLog(int pos){
        return Precarga.get(pos).getdCANLog();
    }
    public float getCan(int pos){
        return Precarga.get(pos).getdCantidad();
    }
    public float getUnd(int pos){
        return Precarga.get(pos).getdUnidades();
    }
    public int getDeciCan(int pos){
        return Precarga.get(pos).getiDeciCan();
    }
    public String getImagen(int pos){
        return Precarga.get(pos).getcImagen();
    }
    public String getTrz(int pos){
        return Precarga.get(pos).getcTrz();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so widget states are set explicitly in both branches
        // below, overwriting whatever the previous row left in the view.
        View vi=convertView;
        try {
            if(convertView==null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Inflated with a null parent, so the layout_ attributes on the root element of
                // the layout file are not applied to the row.
                vi = inflater.inflate(R.layout.item_lineasrecarga, null);
            }
            LinearLayout fondo = (LinearLayout) vi.findViewById(R.id.fondo);
            // Final so the click listeners created below can capture this item; they are set again
            // on each call, so a recycled view opens the item it currently shows.
            final Precarga ITMLINE = Precarga.get(position);
            TextView tvDescripcion=(TextView)vi.findViewById(R.id.tvDescripcion);
            TextView tvCantidad = (TextView)vi.findViewById(R.id.tvCantidad);
            TextView tvInf=(TextView)vi.findViewById(R.id.tvInf);
            TextView lblLog=(TextView)vi.findViewById(R.id.lblLog);
            TextView tvLog = (TextView)vi.findViewById(R.id.tvLog);
            TextView lblRes=(TextView)vi.findViewById(R.id.lblRes);
            TextView tvRes = (TextView)vi.findViewById(R.id.tvRes);
            TextView tvLin = (TextView)vi.findViewById(R.id.tvLin);
            TextView tvCodigo = (TextView)vi.findViewById(R.id.tvCodigo);
            TextView tvPres = (TextView)vi.findViewById(R.id.tvpres);
            ImageButton imagen = (ImageButton)vi.findViewById(R.id.imagen);
            Button btninfo = (Button)vi.findViewById(R.id.btninfo);
            Button btnKitt = (Button)vi.findViewById(R.id.btnKitt);
            TextView txt3 = (TextView)vi.findViewById(R.id.textView3);
            TextView txt4 = (TextView)vi.findViewById(R.id.textView4);
            TextView txt1 = (TextView)vi.findViewById(R.id.textView1);
            // The line number is hidden for every row, and the info button is hidden here and
            // again in the normal-row branch, so this list never shows it.
            tvLin.setVisibility(View.GONE);
            tvDescripcion.setText((CharSequence) ITMLINE.getcDes());
            String pcTipoart=ITMLINE.getcTipoArt();
            btninfo.setVisibility(View.GONE);

            // Rows whose article code trims to "***" show only the description in a fixed color
            // and a fixed lot label; labels, logistic figures, kit button and thumbnail are hidden
            // and the text fields cleared.
            if (ITMLINE.getcArti().trim().equals("***")){
                txt3.setVisibility(View.GONE);
                txt4.setVisibility(View.GONE);
                txt1.setVisibility(View.GONE);
                lblLog.setVisibility(View.GONE);
                lblRes.setVisibility(View.GONE);
                tvRes.setVisibility(View.GONE);
                btnKitt.setVisibility(View.GONE);

                tvDescripcion.setTextColor(Color.parseColor("#50C0D9"));
                tvCodigo.setText("(Lote Promocional " + ("") + ")");
                tvPres.setText("");
                tvCantidad.setText("");
                tvInf.setText("");
                tvLog.setText("");
                imagen.setVisibility(View.GONE);
            }else{
                txt3.setVisibility(View.VISIBLE);
                txt4.setVisibility(View.VISIBLE);
                txt1.setVisibility(View.VISIBLE);
                btninfo.setVisibility(View.VISIBLE);
                imagen.setVisibility(View.VISIBLE);
                tvDescripcion.setTextColor(Color.parseColor("#000000"));
                tvCodigo.setText((CharSequence)ITMLINE.getcArti().trim());
                // Presentation padded to three digits, for example 7 becomes "007".
                tvPres.setText(String.format(Locale.getDefault(),"%03d",ITMLINE.getiPress()));
                tvCantidad.setText(MdShared.fFormataVer(ITMLINE.getdCantidad(),ITMLINE.getiDeciCan()));
                float pnCan=ITMLINE.getdCantidad();
                float sn;
                float vals;
                float valsR;
                boolean lneg;
                // Units per logistic group; zero when either unit factor is missing
                if (ITMLINE.getdArtUndLog()!=0 && ITMLINE.getdArtUndCom()!=0){
                    sn=ITMLINE.getdArtMult()*ITMLINE.getdArtUndCom()*ITMLINE.getdArtUndLog();
                }else{
                    sn =0;
                }
                // The split works on the absolute quantity and reapplies the sign afterwards, so a
                // negative quantity yields a negative group count and remainder.
                if (pnCan<0){
                    lneg=true;
                    pnCan=0-pnCan;
                }else{
                    lneg=false;
                }
                // Whole groups are the truncated quotient and the remainder the float modulo; for
                // example multiplier 1, commercial units 6 and logistic units 4 give sn 24, and a
                // quantity of -50 gives 2 groups and 2 left, shown as -2 and -2.
                if (sn != 0){
                    vals = (int) (pnCan / sn);
                    valsR=pnCan % sn;
                    if (lneg){
                        vals = 0-vals;
                        valsR= 0-valsR;
                    }

                }else{
                    vals = 0;
                    valsR=0;
                }
                // The group label and count appear only with at least one whole group, and the
                // remainder only when it is also nonzero; a quantity below one group, or sn of
                // zero, hides all four fields.
                if (vals != 0) {
                    lblRes.setVisibility(View.GONE);
                    tvRes.setVisibility(View.GONE);
                    lblLog.setVisibility(View.VISIBLE);
                    tvLog.setVisibility(View.VISIBLE);
                    lblLog.setText(ITMLINE.getcArtAgLog());
                    tvLog.setText(String.format(Locale.getDefault(),"%.0f",vals));
                    if (valsR != 0) {
                        lblRes.setVisibility(View.VISIBLE);
                        tvRes.setVisibility(View.VISIBLE);
                        tvRes.setText(String.format(Locale.getDefault(),"%.0f", valsR));
                    }
                } else {
                    lblLog.setVisibility(View.GONE);
                    tvLog.setVisibility(View.GONE);
                    lblRes.setVisibility(View.GONE);
                    tvRes.setVisibility(View.GONE);
                }
                // The kit button appears only when the article type trims to "6".
                if (pcTipoart.trim().equals("6")){
                    btnKitt.setVisibility(View.VISIBLE);
                }else{
                    btnKitt.setVisibility(View.GONE);
                }
                btninfo.setVisibility(View.GONE);
                tvInf.setText("");

                // The image name is appended straight to the folder path with no separator added;
                // a null name falls back to "no.jpg".
                String pathCarpeta = MdShared.FormaPathIMG(vi.getContext());
                String pathArchivo;
                if (ITMLINE.getcImagen() == null) {
                    pathArchivo = "no.jpg";
                }else {
                    pathArchivo = ITMLINE.getcImagen().trim();
                }
                File pFile = new File(pathCarpeta + pathArchivo);
                if(pFile.exists()){
                    // Files larger than 0.9 MiB, the byte length divided by 1024 twice, are not
                    // decoded and show the placeholder drawable; a 1,000,000-byte file gives about
                    // 0.95 and is skipped.
                    if ((pFile.length()/1024f)/1024f > 0.9) {
                        imagen.setImageResource(R.drawable.no);
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 4 makes BitmapFactory decode at a quarter of the width
                        // and height, one sixteenth of the pixels.
                        options.inSampleSize = 4;
                        imagen.setImageBitmap(BitmapFactory.decodeFile(pFile.getAbsolutePath(),
                                options));
                    }
                }else{
                    // A missing file, including a missing "no.jpg" fallback, also shows the
                    // placeholder drawable.
                    imagen.setImageResource(R.drawable.no);
                }
            }
            // Attached on every row, promotional ones included, where the image is GONE and cannot
            // be tapped; it opens FrmGaleria with the article code and presentation under
            // "ARTICULOS" and "Presentacion".
            imagen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageButton bnt = (ImageButton)v;
                    String pcArticulo = ITMLINE.getcArti();
                    Integer pnPresentacion= ITMLINE.getiPress();
                    Intent intent = new Intent(v.getContext(), FrmGaleria.class);

                    // Instancia Bundle para manejar los datos del Intent
                    Bundle bndDatos = new Bundle();
                    // Se ponen los datos en Bundle
                    bndDatos.putString("ARTICULOS", pcArticulo);
                    bndDatos.putInt("Presentacion", pnPresentacion);
                    // Agregar datos al Intent
                    intent.putExtras(bndDatos);

                    activity.startActivity(intent);
                }
            });
            // Opens FrmKittDes with article, presentation and description; the started screen
            // receives them only under these exact key names.
            btnKitt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), FrmKittDes.class);

                    // Instancia Bundle para manejar los datos del Intent
                    Bundle bndDatos = new Bundle();
                    // Se ponen los datos en Bundle
                    bndDatos.putString("Articulo", ITMLINE.getcArti()); // Los datos que se quieren enviar
                    bndDatos.putInt("Press", ITMLINE.getiPress()); // Los datos que se quieren enviar
                    bndDatos.putString("Des", ITMLINE.getcDes());
                    // Agregar datos al Intent
                    intent.putExtras(bndDatos);

                    activity.startActivity(intent);
                }
            });
        }catch(Exception e){
            // Any exception while binding is only printed; the view is still returned,
            // part-filled, or null if the failure came before inflation.
            System.err.println("Error occured: "+e.getMessage());
            e.printStackTrace();
        }
        return vi;
    }

}
