/*
 * Binds rows the same way as the inventory adapter, over TrasLinTRZ records and the same
 * item_lintrastrz layout. A recycled or newly inflated row gets its grouping and remainder, its
 * quantity with an optional unit count, its lot and four optional dates. The record getters have
 * different names (getNum, getCan, getUnidades) but feed the same views in the same order. Each
 * toggled field has its visibility set on every bind, so a recycled row does not keep its previous
 * item's state. No exception is caught here.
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
import java.util.Locale;

import quaritix.app.R;
import quaritix.beans.MdShared;
import quaritix.beans.TrasLinTRZ;

public class LinTrzTrasAdapter extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<TrasLinTRZ> items;


    public LinTrzTrasAdapter(Activity activity, ArrayList<TrasLinTRZ> items) {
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
        // The row id is the record's getNum, which is also written zero-padded into the hidden
        // line-number view.
        return items.get(position).getNum();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // Only a null convertView is inflated. Otherwise the recycled row is refilled in place.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_lintrastrz, null);
        }

        TrasLinTRZ item = items.get(position);

        TextView tvLin;
        TextView tvCantidad;
        TextView lblAgru;
        TextView tvAgru;
        TextView lblRes;
        TextView tvRes;
        TextView tvLote;
        TextView lblFcad;
        TextView lblFcon;
        TextView lblFenv;
        TextView lblFfab;
        TextView tvFcad;
        TextView tvFcon;
        TextView tvFenv;
        TextView tvFfab;

        tvLin = (TextView) vi.findViewById(R.id.tvLin);
        tvCantidad = (TextView) vi.findViewById(R.id.tvCantidad);
        lblAgru = (TextView) vi.findViewById(R.id.lblAgru);
        tvAgru = (TextView) vi.findViewById(R.id.tvAgru);
        lblRes = (TextView) vi.findViewById(R.id.lblRes);
        tvRes = (TextView) vi.findViewById(R.id.tvRes);
        tvLote = (TextView) vi.findViewById(R.id.tvLote);
        lblFcad = (TextView) vi.findViewById(R.id.lblFcad);
        lblFcon = (TextView) vi.findViewById(R.id.lblFcon);
        lblFenv = (TextView) vi.findViewById(R.id.lblFenv);
        lblFfab = (TextView) vi.findViewById(R.id.lblFfab);
        tvFcad = (TextView) vi.findViewById(R.id.tvFcad);
        tvFcon = (TextView) vi.findViewById(R.id.tvFcon);
        tvFenv = (TextView) vi.findViewById(R.id.tvFenv);
        tvFfab = (TextView) vi.findViewById(R.id.tvFfab);

        // These fields are hidden by default on each bind. Only a non-zero grouping below makes
        // them visible again.
        lblRes.setVisibility(View.GONE);
        tvRes.setVisibility(View.GONE);
        lblAgru.setVisibility(View.GONE);
        tvAgru.setVisibility(View.GONE);

        float agru = item.getAgru();
        float resto = item.getResto();

        // Grouping and remainder print with no decimals in the default locale, e.g. 4.0 shows as
        // "4". resto is only checked when agru is non-zero.
        if (agru != 0) {
            lblAgru.setVisibility(View.VISIBLE);
            tvAgru.setVisibility(View.VISIBLE);
            lblAgru.setText(item.getNomAgru());
            tvAgru.setText(String.format(Locale.getDefault(), "%.0f", agru));

            if (resto != 0) {
                lblRes.setVisibility(View.VISIBLE);
                tvRes.setVisibility(View.VISIBLE);
                tvRes.setText(String.format(Locale.getDefault(), "%.0f", resto));
            }
        }

        // The number is padded to three digits (12 gives "012") and then hidden, so it stays off
        // screen.
        tvLin.setText(String.format(Locale.getDefault(), "%03d", item.getNum()));
        tvLin.setVisibility(View.GONE);


        // A non-zero unit count appends five spaces and "(Und: n)", with n at zero decimals and
        // trimmed. Otherwise only the quantity at getDeciCan decimals is shown.
        if (item.getUnidades() != 0) {
            tvCantidad.setText(MdShared.fFormataVer(item.getCan(), item.getDeciCan()) + "     " + "(" + "Und: " + MdShared.fFormataVer(item.getUnidades(), 0).trim() + ")");
        } else {
            tvCantidad.setText(MdShared.fFormataVer(item.getCan(), item.getDeciCan()));
        }
        // trim() is called directly on the lot and on each date, so these getters must not return
        // null.
        tvLote.setText(item.getLote().trim());

        // A date whose trimmed text is empty hides both its label and its value. Otherwise both
        // are shown with the trimmed text, so a label appears only when a value exists.
        if (item.getFecCad().trim().equals("")) {
            lblFcad.setVisibility(View.GONE);
            tvFcad.setVisibility(View.GONE);
        } else {
            lblFcad.setVisibility(View.VISIBLE);
            tvFcad.setVisibility(View.VISIBLE);
            tvFcad.setText(item.getFecCad().trim());
        }

        if (item.getFecCon().trim().equals("")) {
            lblFcon.setVisibility(View.GONE);
            tvFcon.setVisibility(View.GONE);
        } else {
            lblFcon.setVisibility(View.VISIBLE);
            tvFcon.setVisibility(View.VISIBLE);
            tvFcon.setText(item.getFecCon().trim());
        }

        if (item.getFecEnv().trim().equals("")) {
            lblFenv.setVisibility(View.GONE);
            tvFenv.setVisibility(View.GONE);
        } else {
            lblFenv.setVisibility(View.VISIBLE);
            tvFenv.setVisibility(View.VISIBLE);
            tvFenv.setText(item.getFecEnv().trim());
        }

        if (item.getFecFab().trim().equals("")) {
            lblFfab.setVisibility(View.GONE);
            tvFfab.setVisibility(View.GONE);
        } else {
            lblFfab.setVisibility(View.VISIBLE);
            tvFfab.setVisibility(View.VISIBLE);
            tvFfab.setText(item.getFecFab().trim());
        }

        return vi;
    }



}
