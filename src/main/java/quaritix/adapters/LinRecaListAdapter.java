/*
 * Binds a list of TrasLin rows to list items, choosing per row between two layouts:
 * item_lineasregu when the row's cRes text is non-blank, shown in its tvRegu field, and
 * item_lineasrecarga otherwise. getView fills each row: promotional "***" rows get a reduced look,
 * while other rows show code, presentation, quantity, a split into logistic groups and remainder,
 * a traceability hint, a background picked by piSinPreparar and, unless plSimple is set, a
 * thumbnail. The positional getters read single fields of the same list. Row buttons start the
 * gallery, traceability list or kit screens, passing the row's fields as Intent extras.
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
import quaritix.app.FrmListaTraTRZ;
import quaritix.app.R;
import quaritix.beans.MdShared;
import quaritix.beans.TrasLin;

public class LinRecaListAdapter extends BaseAdapter {

    protected Activity activity;
    /**
     * Stored as given and read on every call, so getCount and getView follow the list's current
     * contents.
     */
    protected ArrayList<TrasLin> TrasLin;
    /**
     * Picks the row background in getView: 0, 1 and 2 each select one of three drawables, and any
     * other value sets none.
     */
    protected int piSinPreparar=0;
    /**
     * When true, normal rows hide the thumbnail and no image file is touched.
     */
    protected boolean plSimple=false;
    /**
     * Stores all four arguments as given; the activity supplies the inflater and starts the
     * screens opened from a row.
     */
    public LinRecaListAdapter(Activity activity, ArrayList<TrasLin> TrasLin,int piSinPreparar
            ,boolean plSimple) {
        this.activity = activity;
        this.TrasLin = TrasLin;
        this.piSinPreparar=piSinPreparar;
        this.plSimple=plSimple;
    }
    /**
     * Leaves piSinPreparar at its initial 0, so rows from this constructor get the first of the
     * three backgrounds.
     */
    public LinRecaListAdapter(Activity activity, ArrayList<TrasLin> TrasLin,boolean plSimple) {
        this.activity = activity;
        this.TrasLin = TrasLin;
        this.plSimple=plSimple;
    }


    @Override
    public int getCount() {
        return TrasLin.size();
    }
    @Override
    public Object getItem(int position) {
        return TrasLin.get(position);
    }
    @Override
    public long getItemId(int p) {
        // Returns the row's own iInd value rather than the position, so that is the item id the
        // list view reports.
        return TrasLin.get(p).getiInd();
    }
    /**
     * Each positional getter reads one field of the row at pos; a pos outside 0 to size-1 throws
     * IndexOutOfBoundsException from ArrayList.get.
     */
    public int getNum(int pos){
        return TrasLin.get(pos).getiNum();
    }
    public int getLinea(int pos){
        return TrasLin.get(pos).getiLin();
    }
    public String getArticulo (int pos){
        return TrasLin.get(pos).getcArti();
    }
    public int getPress (int pos){
        return TrasLin.get(pos).getiPress();
    }
    public String getDesc(int pos){
        return TrasLin.get(pos).getcDes();
    }
    public String getRes(int pos){
        return TrasLin.get(pos).getcRes();
    }
    public String getTipoArt(int pos){
        return TrasLin.get(pos).getcTipoArt();
    }
    public float getCanLog(int pos){
        return TrasLin.get(pos).getdCANLog();
    }
    public float getCan(int pos){
        return TrasLin.get(pos).getdCantidad();
    }
    public float getUnd(int pos){
        return TrasLin.get(pos).getdUnidades();
    }
    public int getDeciCan(int pos){
        return TrasLin.get(pos).getiDeciCan();
    }
    public String getImagen(int pos){
        return TrasLin.get(pos).getcImagen();
    }
    public String getTrz(int pos){
        return TrasLin.get(pos).getcTrz();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TrasLin ITMLINE;
        View vi=convertView;
        try {
            // Fetched before the recycling check because the layout choice depends on this row's
            // cRes.
            ITMLINE = TrasLin.get(position);
            // Only the regu layout contains tvRegu, so its presence identifies the recycled view's
            // layout; for example a view with tvRegu offered for a row with blank cRes gives true
            // == true and a fresh view is inflated.
            if(convertView==null || (convertView.findViewById(R.id.tvRegu)!=null) == ITMLINE.getcRes().trim().equals("")) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The layout is chosen by cRes. A recycled view of the other layout is not
                // reused; a new one is inflated instead.
                if (!ITMLINE.getcRes().trim().equals("")){
                    vi = inflater.inflate(R.layout.item_lineasregu, null);
                }else {
                    vi = inflater.inflate(R.layout.item_lineasrecarga, null);
                }
            }
            LinearLayout fondo = (LinearLayout) vi.findViewById(R.id.fondo);
            TextView tvDescripcion=(TextView)vi.findViewById(R.id.tvDescripcion);
            TextView tvCantidad = (TextView)vi.findViewById(R.id.tvCantidad);
            TextView tvInf=(TextView)vi.findViewById(R.id.tvInf);
            TextView lblLog=(TextView)vi.findViewById(R.id.lblLog);
            TextView tvLog = (TextView)vi.findViewById(R.id.tvLog);
            TextView lblRes=(TextView)vi.findViewById(R.id.lblRes);
            TextView tvRes = (TextView)vi.findViewById(R.id.tvRes);
            // tvRegu is looked up only for non-blank cRes, and the check above guarantees the view
            // then is the regu layout that contains it.
            if (!ITMLINE.getcRes().trim().equals("")){
                TextView tvRegu = (TextView)vi.findViewById(R.id.tvRegu);
                tvRegu.setVisibility(View.VISIBLE);
                tvRegu.setText(ITMLINE.getcRes());
            }
            TextView tvLin = (TextView)vi.findViewById(R.id.tvLin);
            TextView tvCodigo = (TextView)vi.findViewById(R.id.tvCodigo);
            TextView tvPres = (TextView)vi.findViewById(R.id.tvpres);
            ImageButton imagen = (ImageButton)vi.findViewById(R.id.imagen);
            Button btninfo = (Button)vi.findViewById(R.id.btninfo);
            Button btnKitt = (Button)vi.findViewById(R.id.btnKitt);
            TextView txt3 = (TextView)vi.findViewById(R.id.textView3);
            TextView txt4 = (TextView)vi.findViewById(R.id.textView4);
            TextView txt1 = (TextView)vi.findViewById(R.id.textView1);
            ITMLINE.getiLin();
            // The line number is hidden for every row, and the info button starts hidden, shown
            // again only by the traceability check further down.
            tvLin.setVisibility(View.GONE);
            tvDescripcion.setText((CharSequence) ITMLINE.getcDes());
            String pcTipoart=ITMLINE.getcTipoArt();
            btninfo.setVisibility(View.GONE);
            // Rows whose article code trims to "***" show only the description in a fixed color
            // and a fixed lot label; labels, logistic figures, kit button and thumbnail are
            // hidden, text fields are cleared, and neither background nor image listener is set.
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
                // example multiplier 1, commercial units 10 and logistic units 5 give sn 50, and a
                // quantity of 120 gives 2 groups and 20 left.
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
                // Hidden and cleared again here so that only the traceability check below decides
                // what the info button and tvInf show on this row.
                btninfo.setVisibility(View.GONE);
                tvInf.setText("");
                // A trimmed value of "MAS" shows the info button; any other value except "1", "0"
                // or blank is shown untrimmed in parentheses, so "L23" becomes "(L23)", and those
                // three leave tvInf empty.
                if (ITMLINE.getcTrz().trim().equals("MAS")) {
                    btninfo.setVisibility(View.VISIBLE);
                }else if (!ITMLINE.getcTrz().trim().equals("1") &&
                        !ITMLINE.getcTrz().trim().equals("0") &&
                        !ITMLINE.getcTrz().trim().equals("")) {
                    tvInf.setText("("+ITMLINE.getcTrz()+")");
                }
                // Background is set only on normal rows; a value other than 0, 1 or 2 sets
                // nothing, so the view keeps the background it already had.
                if (piSinPreparar==0){
                    fondo.setBackgroundResource(R.drawable.degradado_verdeclaro);
                }else if (piSinPreparar==1){
                    fondo.setBackgroundResource(R.drawable.degradado_azulclaro);
                }else if (piSinPreparar==2){
                    fondo.setBackgroundResource(R.drawable.degradado_rojoclaro);
                }
                if (!plSimple) {
                    // The image name is appended straight to the folder path with no separator
                    // added; a null name falls back to "no.jpg".
                    String pathCarpeta = MdShared.FormaPathIMG(vi.getContext());
                    String pathArchivo;
                    if (ITMLINE.getcImagen() == null) {
                        pathArchivo = "no.jpg";
                    } else {
                        pathArchivo = ITMLINE.getcImagen().trim();
                    }
                    File pFile = new File(pathCarpeta + pathArchivo);
                    if(pFile.exists()){
                        // Files larger than 0.9 MiB, the byte length divided by 1024 twice, are
                        // not decoded and show the placeholder; a 1,000,000-byte file gives about
                        // 0.95 and is skipped.
                        if ((pFile.length()/1024f)/1024f > 0.9) {
                            imagen.setImageResource(R.drawable.no);
                        } else {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // A sample size of 4 makes BitmapFactory decode at a quarter of the
                            // width and height, one sixteenth of the pixels.
                            options.inSampleSize = 4;
                            imagen.setImageBitmap(BitmapFactory.decodeFile(pFile.getAbsolutePath(),
                                    options));
                        }
                    }else{
                        imagen.setImageResource(R.drawable.no);
                    }
                } else {
                    imagen.setVisibility(View.GONE);
                }
                // Set only on normal rows, also when plSimple hides the image; it opens FrmGaleria
                // with article code and presentation under "ARTICULOS" and "Presentacion".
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
            }

            // Set on every row although the button shows only for "MAS" traceability; it sends
            // number, line, description, decimals, article and presentation, plus "Opci" of "2"
            // when cRes is non-blank and "1" otherwise.
            btninfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String pcOpci;
                    if (!ITMLINE.getcRes().trim().equals("")){
                        pcOpci="2";
                    }else{
                        pcOpci="1";
                    }
                    Intent intent = new Intent(v.getContext(), FrmListaTraTRZ.class);

                    // Instancia Bundle para manejar los datos del Intent
                    Bundle bndDatos = new Bundle();
                    // Se ponen los datos en Bundle
                    bndDatos.putInt("Recarga", ITMLINE.getiNum()); // Los datos que se quieren enviar
                    bndDatos.putInt("Linea", ITMLINE.getiLin()); // Los datos que se quieren enviar
                    bndDatos.putString("Descripcion", ITMLINE.getcDes());
                    bndDatos.putInt("Decican", ITMLINE.getiDeciCan());
                    bndDatos.putString("Articulo", ITMLINE.getcArti());
                    bndDatos.putInt("Press", ITMLINE.getiPress());
                    bndDatos.putString("Opci", pcOpci);
                    // Agregar datos al Intent
                    intent.putExtras(bndDatos);

                    activity.startActivity(intent);
                }
            });
            btnKitt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens FrmKittDes with article, presentation and description; the started
                    // screen receives them only under these exact key names.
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
