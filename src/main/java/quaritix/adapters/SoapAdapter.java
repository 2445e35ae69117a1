/*
 * Renders EmisorTRZ entries into the item_linsoap layout. Each row shows a quantity and a lot, up
 * to four optional dates, and a title line built from grouping data. A date is shown with its
 * label only when it is non-blank after trimming. Every show or hide is set explicitly on each
 * bind because row views are recycled.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import quaritix.app.R;
import quaritix.beans.EmisorTRZ;
import quaritix.beans.MdShared;

public class SoapAdapter extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<EmisorTRZ> items;


    public SoapAdapter(Activity activity, ArrayList<EmisorTRZ> items) {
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
        // The row id is the entry's getId widened to long.
        return (long) items.get(position).getId();
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inf.inflate(R.layout.item_linsoap, null);

        }

        EmisorTRZ mostrador = items.get(position);

        TextView tvtitulo = (TextView) v.findViewById(R.id.lblAgru);

        TextView tvcantidad = (TextView) v.findViewById(R.id.tvCantidad);
        TextView tvlote = (TextView) v.findViewById(R.id.tvLote);

        TextView tvlfcad = (TextView) v.findViewById(R.id.lblFcad);
        TextView tvlfcon = (TextView) v.findViewById(R.id.lblFcon);
        TextView tvlfenv = (TextView) v.findViewById(R.id.lblFenv);
        TextView tvlffab = (TextView) v.findViewById(R.id.lblFfab);

        TextView tvfcad = (TextView) v.findViewById(R.id.tvFcad);
        TextView tvfcon = (TextView) v.findViewById(R.id.tvFcon);
        TextView tvfenv = (TextView) v.findViewById(R.id.tvFenv);
        TextView tvffab = (TextView) v.findViewById(R.id.tvFfab);


        // The quantity uses the entry's own decimal count from getDeciCan instead of a fixed one.
        tvcantidad.setText(MdShared.fFormataVer(mostrador.getdCan(), mostrador.getDeciCan()));
        tvlote.setText(mostrador.getLote().trim());

        // A date that is empty or only spaces hides both its label and value. The visible case
        // sets both back on, so a recycled view from an earlier row never keeps them hidden.
        if(mostrador.getFecCad().trim().equals("")) {
            tvlfcad.setVisibility(View.GONE);
            tvfcad.setVisibility(View.GONE);
        }else{
            tvlfcad.setVisibility(View.VISIBLE);
            tvfcad.setVisibility(View.VISIBLE);
            tvfcad.setText(mostrador.getFecCad().trim());
        }

        if(mostrador.getFecCon().trim().equals("")) {
            tvlfcon.setVisibility(View.GONE);
            tvfcon.setVisibility(View.GONE);
        }else{
            tvlfcon.setVisibility(View.VISIBLE);
            tvfcon.setVisibility(View.VISIBLE);
            tvfcon.setText(mostrador.getFecCon().trim());
        }

        if(mostrador.getFecEnv().trim().equals("")) {
            tvlfenv.setVisibility(View.GONE);
            tvfenv.setVisibility(View.GONE);
        }else{
            tvlfenv.setVisibility(View.VISIBLE);
            tvfenv.setVisibility(View.VISIBLE);
            tvfenv.setText(mostrador.getFecEnv().trim());
        }

        if(mostrador.getFecFab().trim().equals("")) {
            tvlffab.setVisibility(View.GONE);
            tvffab.setVisibility(View.GONE);
        }else{
            tvlffab.setVisibility(View.VISIBLE);
            tvffab.setVisibility(View.VISIBLE);
            tvffab.setText(mostrador.getFecFab().trim());
        }

        // The title stays empty, and so the label shows no text, unless the grouping count is
        // non-zero.
        String contenido  = "";

        // For example a grouping of 3 with remainder 0 gives the trimmed grouping name, ": " and 3
        // formatted with no decimals. A non-zero remainder appends " Resto: " and that remainder.
        if(mostrador.getAgru() !=0) {
            contenido = mostrador.getNomAgruLog().trim() + ": ";
            contenido = contenido + MdShared.fFormataVer(mostrador.getAgru(), 0).trim();

            if (mostrador.getResto() != 0) {
                // The remainder is formatted with the quantity's decimal count, while the grouping
                // count above always uses 0 decimals.
                contenido = contenido + " Resto: " + MdShared.fFormataVer(mostrador.getResto(), mostrador.getDeciCan()).trim();
            }
        }


        tvtitulo.setText(contenido);



        return v;
    }

}
