/*
 * Renders kit lines as list rows. Each row shows a description, code, presentation, quantity, a
 * summary text, a thumbnail from the image folder, and an info button that opens FrmInfoArt for
 * the row's article. A newly inflated row stores its original backgrounds in view tags. Each call
 * restores those backgrounds and the button's visible and enabled state before applying per-item
 * styling, so a recycled row keeps nothing from an earlier item. Lines whose res trims to "XXX"
 * are gift lines: their DeciPre flag picks the background colour and their DeciDto flag shows a
 * star or hides the button.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import quaritix.app.FrmInfoArt;
import quaritix.app.R;
import quaritix.beans.KittArt;
import quaritix.beans.MdShared;

public class KittDesAdapter extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<KittArt> KittArt;


    public KittDesAdapter(Activity activity, ArrayList<KittArt> KittArt) {
        super();

        this.activity = activity;
        this.KittArt = KittArt;
    }

    @Override
    public int getCount() {
        return KittArt.size();
    }

    @Override
    public Object getItem(int position) {
        return KittArt.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public int getNumero(int position) {
        return (KittArt.get(position).getNum());
    }

    public String getCodK(int position) {
        return (KittArt.get(position).getCodK());
    }

    public int getPresK(int position) {
        return (KittArt.get(position).getPresK());
    }

    /**
     * Returns the DeciPre flag that getView uses for the gift line's background colour.
     */
    public int getConseguido(int position) {
        return (KittArt.get(position).getDeciPre());
    }

    /**
     * Returns the DeciDto flag that getView uses to show the star or hide the info button.
     */
    public int getElejido(int position) {
        return (KittArt.get(position).getDeciDto());
    }

    public float getCan(int position) {
        return (KittArt.get(position).getCan());
    }

    public String getDes(int position) {
        return (KittArt.get(position).getDes());
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        View vi = convertView;

        if (convertView == null) {

            try {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.item_lineaskitt, null);
                View vFondo = vi.findViewById(R.id.fondo);
                vFondo.setTag(vFondo.getBackground());
                View vInfo = vi.findViewById(R.id.btninfo);
                vInfo.setTag(vInfo.getBackground());
            } catch (Exception ex) {
                Toast.makeText(activity, "Error al cargar las lineas", Toast.LENGTH_SHORT).show();
                // If inflation fails, vi is returned as it stands, which is null when no view was
                // recycled.
                return vi;
            }
        }


        try {
            final KittArt oKitlin = KittArt.get(position);
            LinearLayout fondo = (LinearLayout)vi.findViewById(R.id.fondo);

            TextView txtDescripcion = (TextView )vi.findViewById(R.id.tvDescripcion);
            TextView txtCodigo = (TextView )vi.findViewById(R.id.tvCodigo);
            TextView tvpres = (TextView )vi.findViewById(R.id.tvpres);
            TextView txtCantidad = (TextView )vi.findViewById(R.id.tvCantidad);
            TextView txtRes = (TextView )vi.findViewById(R.id.tvInf);
            ImageButton imagen = (ImageButton)vi.findViewById(R.id.imagen);
            Button btninfo = (Button)vi.findViewById(R.id.btninfo);

            // Declared final so the click listener below can capture this row's item.
            final KittArt oKitlin2 = KittArt.get(position);

            txtDescripcion.setText(oKitlin2.getDes());
            txtCodigo.setText(oKitlin2.getCodK().trim());
            tvpres.setText(String.format(Locale.getDefault(),"%03d",oKitlin2.getPresK()));
            txtCantidad.setText(MdShared.fFormataVer(oKitlin2.getCan(), oKitlin2.getDeciCan()));
            String sTemp = "";
            // Puts back the stored background before colouring, so a recycled row that was blue or
            // starred starts plain again.
            fondo.setBackgroundDrawable((Drawable) fondo.getTag());
            btninfo.setBackgroundDrawable((Drawable) btninfo.getTag());
            btninfo.setVisibility(View.VISIBLE);
            btninfo.setEnabled(true);

            if (oKitlin2.getRes() != null){

                if (oKitlin2.getRes().trim().equals("XXX")) {

                     // "%01d" prints the gift count with no padding, so 3 becomes "(3)".
                     txtCantidad.setText(MdShared.fFormataVer(oKitlin2.getCan(),oKitlin2.getDeciCan()) +
                            "   Articulos a regalar (" + (String.format(Locale.getDefault(),"%01d",oKitlin2.getiRegalos())) +")");

                    float fResto = oKitlin2.getCanCom();

                    /* con esto pinto todo, tema colores etc */
                    sTemp = "Venta superior a (" + String.format(Locale.getDefault(),"%s",oKitlin2.getCanLog()).trim() + ")";
                    if (fResto != 0){
                        // The RESTO part is added only for a nonzero getCanCom value, rounded by
                        // MdShared.Redondea to two places.
                        sTemp = sTemp + "  RESTO(" + MdShared.Redondea(fResto,2)+")";
                    }

                    int iDeciCon = oKitlin2.getDeciPre(); /* 0=no hay premio   1=si   */
                    int iDeciEle = oKitlin2.getDeciDto(); /* 0=No lo ha elejido   1=SI */

                    // CONSEGUIDO
                    if (iDeciCon == 0){
                        fondo.setBackgroundResource(R.drawable.degradado_verdeclaro);
                    }else{
                        // Only a DeciPre of 1 gives light blue. A value of 0 or any other value
                        // gives light green.
                        if (iDeciCon == 1) {
                            fondo.setBackgroundResource(R.drawable.degradado_azulclaro);
                        }else {
                            fondo.setBackgroundResource(R.drawable.degradado_verdeclaro);
                        }
                    }

                    // ELEJIDO
                    if (iDeciEle == 0){
                        // The button is hidden when DeciDto is 0. Any other value shows a star
                        // background and disables the button, so it no longer opens the info
                        // screen.
                        btninfo.setVisibility(View.GONE);
                        btninfo.setEnabled(true);
                    }else{
                        btninfo.setBackgroundResource(R.drawable.estrella);
                        btninfo.setVisibility(View.VISIBLE);
                        btninfo.setEnabled(false);
                    }

                }else {
                    btninfo.setEnabled(true);
                    // For a non-gift line, a zero getCanLog leaves the summary empty. Otherwise it
                    // shows "U.Log(...)".
                    if(oKitlin2.getCanLog() == 0){
                        sTemp = "";
                    }else{
                        sTemp = "U.Log(" + String .format(Locale.getDefault(),"%s",oKitlin2.getCanLog()) + ")";
                    }
                }
            }

            // A null res skips both branches, so the summary is cleared to an empty string.
            txtRes.setText(sTemp);

            // PONGO LA IMAGEN
            String SDWEB = MdShared.FormaPathIMG(vi.getContext());
            File img;
            String cargaimagen;

            // A null image name falls back to "no.jpg" in the same folder.
            if (oKitlin2.getImagen() == null){
                cargaimagen = "no.jpg";
            }else{
                cargaimagen = oKitlin2.getImagen().trim();
            }

            img = new File(SDWEB + cargaimagen);

            if (img.exists()) {

                long sizeImage = img.length();
                // Bytes are converted to megabytes. A 921600-byte file gives 0.879 and is decoded,
                // while a 1000000-byte file gives 0.954 and shows the placeholder.
                float sizeMega = ((sizeImage / 1024f)/1024f);

                if(sizeMega <= 0.9f) {

                    BitmapFactory.Options bf = new BitmapFactory.Options();
                    // An inSampleSize of 2 halves the width and height, so the bitmap keeps a
                    // quarter of the pixels.
                    bf.inSampleSize = 2;

                    Bitmap bm = BitmapFactory.decodeFile(img.getAbsolutePath(), bf);
                    imagen.setImageBitmap(bm);
                }else{
                    imagen.setImageResource(R.drawable.no);
                }
            }else {
                imagen.setImageResource(R.drawable.no);
            }


            // A new listener is set on every call, so a recycled button opens the current row's
            // article rather than an earlier one.
            btninfo.setOnClickListener(new View.OnClickListener()  {
                        @Override
                        public void onClick(View view) {

                            Intent ventana_info_articulo = new Intent(view.getContext(), FrmInfoArt.class);
                            Bundle b = new Bundle();

                            String sCodigo;
                            Integer iPresentacion;

                            sCodigo = oKitlin2.getCodK();
                            iPresentacion = oKitlin2.getPresK();

                            b.putString("ARTICULOS", sCodigo);
                            // FrmInfoArt receives the kit code under "ARTICULOS" and the
                            // presentation under "Presentacion".
                            b.putInt("Presentacion",iPresentacion);
                            ventana_info_articulo.putExtras(b);
                            activity.startActivity(ventana_info_articulo);

                        }
                    }
            );


        } catch (Exception ex) {
            Toast.makeText(activity, "Error al cargar las lineas", Toast.LENGTH_SHORT).show();
            return vi;
        }
        return vi;
    }

    private boolean IsPar (int numero){
        // Tests for even numbers with %. A negative odd number such as -3 gives -1, so it returns
        // false.
        return ((numero % 2) == 0);
    }
}
