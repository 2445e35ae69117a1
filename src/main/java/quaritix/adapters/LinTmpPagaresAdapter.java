/*
 * Fills a list widget with one row per TmpPagares record, from a list held by reference. getView
 * reuses or inflates the row layout and shows the record's pagare text, date text and amount. The
 * extra getters read those same fields by position.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import quaritix.app.R;
import quaritix.beans.MdShared;
import quaritix.beans.TmpPagares;

public class LinTmpPagaresAdapter extends BaseAdapter {
    protected Activity activity;
    /**
     * As in the envases adapter, the field shares its name with the type, so TmpPagares.get(...)
     * reads this list.
     */
    protected ArrayList<TmpPagares> TmpPagares;

    public LinTmpPagaresAdapter(Activity activity, ArrayList<TmpPagares> items) {
        this.activity = activity;
        TmpPagares = items;
    }

    @Override
    public int getCount() {
        return TmpPagares.size();
    }

    @Override
    public Object getItem(int position) {
        return TmpPagares.get(position);
    }

    @Override
    public long getItemId(int position) {
        return TmpPagares.get(position).getiInd();
    }

    public String getPagare(int position) {
        return TmpPagares.get(position).getcPagare();
    }

    public String getFecha(int position) {
        return TmpPagares.get(position).getcFec();
    }

    public float getImp(int position) {
        return TmpPagares.get(position).getdImp();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;


        try {

            // The record is read before the row exists. If this throws, the catch below logs it
            // and convertView is returned unchanged.
            TmpPagares ePag = TmpPagares.get(position);

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.item_lineastmppagares, null);
            }

            LinearLayout layout = (LinearLayout) vi.findViewById(R.id.fondo);
            TextView tvPagare;
            TextView tvFecha;
            TextView tvImp;


            tvPagare = (TextView) vi.findViewById(R.id.tvPagare);
            tvFecha = (TextView) vi.findViewById(R.id.tvFecha);
            tvImp = (TextView) vi.findViewById(R.id.tvImp);


            int position2 = ePag.getiInd();

            tvPagare.setText(ePag.getcPagare());
            tvFecha.setText(ePag.getcFec());
            // The amount always uses two decimals, unlike the envases rows, which take the count
            // from the record.
            tvImp.setText(MdShared.fFormataVer(ePag.getdImp(), 2));

        } catch (Exception ie) {

            // Errors are only logged, and the row is returned with whatever was set before the
            // failure. Nothing is cleared first, so a recycled row may keep values from its
            // previous item.
            System.err.println("Error occured: " + ie.getMessage());
            ie.printStackTrace();

        }

        return vi;
    }


}
