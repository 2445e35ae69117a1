/*
 * Binds each TmpXma line to one recycled row of the item_lineasxm layout for a list view. getView
 * fills the row's text and colours, and splits the quantity into whole logistic units plus
 * leftover units. Unless the adapter is in simple mode, it also loads the article image from local
 * storage. Its click listeners open the gallery or kit screens with the line's article and
 * presentation. The typed getters let callers read fields of the item at a position, and setCan
 * changes its quantity in the shared list, so the list the caller passed in is the one that gets
 * changed.
 */
package quaritix.adapters;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import quaritix.app.FrmGaleria;
import quaritix.app.FrmKittDes;
import quaritix.app.R;
import quaritix.beans.MdShared;
import quaritix.beans.TmpXma;

public class LinXmAdapter extends BaseAdapter {
    protected Activity activity;
    /**
     * The backing list is used by reference and never copied. Its size and order give the row
     * count and position mapping, so callers must call notifyDataSetChanged after changing it.
     */
    protected ArrayList<TmpXma> arrTmpXma;
    /**
     * True hides the article image and skips image loading and the gallery listener, which keeps
     * rows lighter.
     */
    protected boolean plSimple = false;
    /**
     * Only 0 and 1 choose a background in getView. Any other value leaves whatever background the
     * recycled row already had.
     */
    protected int piColor = 0; // 0=verde,1=azul

    public LinXmAdapter(Activity activity, ArrayList<TmpXma> arrTmpXma, boolean plSimple) {
        this.activity = activity;
        this.arrTmpXma = arrTmpXma;
        this.plSimple = plSimple;
    }

    public LinXmAdapter(Activity activity, ArrayList<TmpXma> arrTmpXma, boolean plSimple, int piColor) {
        this.activity = activity;
        this.arrTmpXma = arrTmpXma;
        this.plSimple = plSimple;
        this.piColor = piColor;
    }

    @Override
    public int getCount() {
        return arrTmpXma.size();
    }

    @Override
    public Object getItem(int position) {
        return arrTmpXma.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the line's own index, not the position, so stable lookups by id follow the
        // TmpXma record even if the list is reordered.
        return arrTmpXma.get(position).getInd();
    }

    public String getArticulo(int position) {
        return arrTmpXma.get(position).getArti();
    }

    public int getPress(int position) {
        return arrTmpXma.get(position).getPress();
    }

    public String getDesc(int position) {
        return arrTmpXma.get(position).getDes();
    }

    public String getRes(int position) {
        return arrTmpXma.get(position).getRes();
    }

    public String getTipoArt(int position) {
        return arrTmpXma.get(position).getTipoArt();
    }

    public float getCan(int position) {
        return arrTmpXma.get(position).getCan();
    }

    public float getUnd(int position) {
        return arrTmpXma.get(position).getUnd();
    }

    public int getDeciCan(int position) {
        return arrTmpXma.get(position).getDeciCan();
    }

    public String getImagen(int position) {
        return arrTmpXma.get(position).getImg();
    }

    public int getSinTRZ(int position) {
        return arrTmpXma.get(position).getSinTRZ();
    }

    public int getNumLin(int position) {
        return arrTmpXma.get(position).getNumLin();
    }

    /**
     * Writes straight into the shared TmpXma, so the row only shows the new quantity after the
     * adapter is refreshed.
     */
    public void setCan(int position, float cantidad) {
        arrTmpXma.get(position).setCan(cantidad);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a row from an earlier position, so every visibility and text
        // set below must be reset on each call, or stale state from the previous item would show.
        View view = convertView;
        try {
            // Para apuntar a los ficheros en main/res/layout
            if (view == null) {
                LayoutInflater li = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent skips the parent's layout params. The root view's
                // layout_* attributes are then not used for the row.
                view = li.inflate(R.layout.item_lineasxm, null);
            }

            // Fondo
            LinearLayout layFondo = view.findViewById(R.id.fondo);

            final TmpXma linXM = arrTmpXma.get(position);

            TextView tvDescripcion = view.findViewById(R.id.tvDescripcion);
            TextView tvCantidad = view.findViewById(R.id.tvCantidad);
            TextView tvInf = view.findViewById(R.id.tvInf);
            TextView tvCajas = view.findViewById(R.id.lblLog);
            TextView tvCajasImporte = view.findViewById(R.id.tvLog);
            TextView tvUnidNL = view.findViewById(R.id.lblRes);
            TextView tvUnidNLImp = view.findViewById(R.id.tvRes);
            TextView tvLinea = view.findViewById(R.id.tvLin);
            TextView tvCodigo = view.findViewById(R.id.tvCodigo);
            TextView tvpres = view.findViewById(R.id.tvpres);

            ImageButton imgArticulo = view.findViewById(R.id.imagen);
            Button btninfo = view.findViewById(R.id.btninfo);
            Button btnKitt = view.findViewById(R.id.btnKitt);

            TextView tvStatus1 = view.findViewById(R.id.textView3);
            TextView tvStatus2 = view.findViewById(R.id.textView4);
            TextView tvStatus3 = view.findViewById(R.id.textView1);

            int piLinea = linXM.getInd();
            // The index is zero-padded to three digits and framed by spaces, so index 7 shows "
            // 007 ".
            tvLinea.setText(" " + String.format(Locale.getDefault(), "%03d", piLinea) + " ");
            tvLinea.setTextColor(Color.parseColor("#C1098A"));
            tvDescripcion.setText(linXM.getDes());

            String tipoArticulo = linXM.getTipoArt();

            // These visibility calls run in order and the last one wins. btninfo ends up hidden by
            // the later call before tvInf is cleared, whatever is set here.
            btninfo.setVisibility(View.GONE);
            tvStatus1.setVisibility(View.VISIBLE);
            tvStatus2.setVisibility(View.VISIBLE);
            tvStatus3.setVisibility(View.VISIBLE);
            btninfo.setVisibility(View.VISIBLE);

            if (plSimple) {
                imgArticulo.setVisibility(View.GONE);
            } else {
                imgArticulo.setVisibility(View.VISIBLE);
            }

            tvDescripcion.setTextColor(Color.parseColor("#000000"));
            tvCodigo.setText(linXM.getArti().trim());
            tvpres.setText(String.format(Locale.getDefault(), "%d", linXM.getPress()));
            // The quantity is formatted with the line's own decimal count, so an integer article
            // and a weighed one can show different precision.
            tvCantidad.setText(MdShared.fFormataVer(linXM.getCan(), linXM.getDeciCan()));

            float nc = linXM.getCan();
            float dMAL = 0;

            // Divisor vale cero?
            if (linXM.getUndLog() != 0 && linXM.getUndCom() != 0) {
                // Units per logistic package is the product of the three factors. For example,
                // mult 1, undCom 6 and undLog 2 give 12 units per package. If either unit factor
                // is zero, dMAL stays 0 and no package split happens.
                dMAL = linXM.getMult() * linXM.getUndCom() * linXM.getUndLog();
            }

            float nCajas = 0;
            float nRestoUni = 0;
            if (dMAL != 0) {
                boolean plNegativo = false;
                // The split is done on the magnitude and the sign is put back after. With dMAL 12,
                // a quantity of 25 gives 2 packages and 1 loose unit, and -25 gives -2 and -1.
                if (nc < 0) {
                    plNegativo = true;
                    nc = 0 - nc;
                }
                nCajas = nc / dMAL;
                // Casting to int drops the fraction, so 25/12 = 2.083 becomes 2 whole packages.
                nCajas = (int) nCajas;
                nRestoUni = nc % dMAL;
                if (plNegativo) {
                    nCajas = 0 - nCajas;
                    nRestoUni = 0 - nRestoUni;
                }
            }

            // The package line only shows when there is at least one whole package. A quantity
            // below dMAL, such as 5 out of 12, hides both package and remainder fields, even
            // though the remainder is non-zero.
            if (nCajas != 0) {
                tvUnidNL.setVisibility(View.GONE);
                tvUnidNLImp.setVisibility(View.GONE);
                tvCajas.setVisibility(View.VISIBLE);
                tvCajasImporte.setVisibility(View.VISIBLE);

                tvCajas.setText(linXM.getAgLog());
                tvCajasImporte.setText(String.format(Locale.getDefault(), "%.0f", nCajas));

                // The remainder fields were hidden just above, so they reappear only when loose
                // units are left over. An exact multiple, such as 24 out of 12, shows packages
                // alone.
                if (nRestoUni != 0) {
                    tvUnidNL.setVisibility(View.VISIBLE);
                    tvUnidNLImp.setVisibility(View.VISIBLE);
                    tvUnidNLImp.setText(String.format(Locale.getDefault(), "%.0f", nRestoUni));
                }
            } else {
                tvCajas.setVisibility(View.GONE);
                tvCajasImporte.setVisibility(View.GONE);
                tvUnidNL.setVisibility(View.GONE);
                tvUnidNLImp.setVisibility(View.GONE);
            }

            if (piColor == 0) {
                layFondo.setBackgroundResource(R.drawable.degradado_verdeclaro);
                // With the green scheme, a line whose getSinTRZ is 0 overrides the green with the
                // grey gradient.
                if (linXM.getSinTRZ() == 0) {
                    layFondo.setBackgroundResource(R.drawable.degradado_grisfin);
                }
            } else if (piColor == 1) {
                layFondo.setBackgroundResource(R.drawable.degradado_azulclaro);
            }

            // Only article type "6" shows the kit button. A null type hides it.
            if (tipoArticulo != null && tipoArticulo.trim().equals("6")) {
                btnKitt.setVisibility(View.VISIBLE);
            } else {
                btnKitt.setVisibility(View.GONE);
            }

            btninfo.setVisibility(View.GONE);
            tvInf.setText("");

            if (!plSimple) {
                // Carga la imagen del artículo
                String imgPath = MdShared.FormaPathIMG(view.getContext());
                // A null image name falls back to "no.jpg" under the shared image folder, and the
                // name is trimmed because padded names would not match the file.
                String imNombre = (linXM.getImg() == null ? "no.jpg" : linXM.getImg().trim());

                File imgFile = new File(imgPath + imNombre);
                boolean exists = imgFile.exists();
                if (exists) {
                    // Para leer imagenes < de 1Mb
                    float tamImagen = imgFile.length();
                    // The byte count is turned into megabytes. Files above 0.9 MB, about 943,718
                    // bytes, get the placeholder drawable instead of being decoded.
                    tamImagen = (tamImagen / 1024.0f / 1024.0f);
                    if (tamImagen > 0.9) {
                        imgArticulo.setImageResource(R.drawable.no);
                    } else {
                        // El parámetro se utiliza para no consumir memoria
                        // Escala a la mitad
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        // A sample size of 2 halves both width and height, so the bitmap uses
                        // about a quarter of the full-size memory.
                        opt.inSampleSize = 2;
                        Bitmap imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), opt);
                        imgArticulo.setImageBitmap(imageBitmap);
                    }
                } else {
                    imgArticulo.setImageResource(R.drawable.no);
                }

                // The listener captures this position's linXM, so a recycled row always opens the
                // gallery for the item it now shows. In simple mode no new listener is set here,
                // and the recycled button keeps its previous one.
                imgArticulo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageButton imb = (ImageButton) v;
                        String cArticulo = linXM.getArti();
                        Integer iPress = linXM.getPress();

                        Intent intent = new Intent(v.getContext(), FrmGaleria.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("ARTICULOS", cArticulo);
                        bundle.putInt("Presentacion", iPress);
                        intent.putExtras(bundle);

                        activity.startActivity(intent);
                    }
                });
            }

            // The kit listener is attached even when the button is hidden. It passes article,
            // presentation and description to the kit screen.
            btnKitt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), FrmKittDes.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("Articulo", linXM.getArti());
                    bundle.putInt("Press", linXM.getPress());
                    bundle.putString("Des", linXM.getDes());
                    intent.putExtras(bundle);

                    activity.startActivity(intent);
                }
            });

        } catch (Exception e) {
            System.err.println("Error occured: " + e.getMessage());
            e.printStackTrace();
        }

        return view;
    }

}
