/*
 * Builds list rows for InventaTRZ records: a quantity, a lot, up to four dates, and an optional
 * grouping count with a remainder. getView inflates item_lintrastrz only when no recycled row is
 * given, then resets and fills it. Every field it hides or shows gets its visibility set on each
 * bind, because a recycled row keeps the state of the item it last showed. Unlike the LinTmp
 * adapters, binding has no try/catch, so an exception from a record getter reaches the caller of
 * getView.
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
import quaritix.beans.InventaTRZ;
import quaritix.beans.MdShared;

public class LinTrzInvEntAdapter extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<InventaTRZ> items;

    public LinTrzInvEntAdapter(Activity activity, ArrayList<InventaTRZ> items) {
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
        // The row id is the record's getiNum, the same number written into the hidden tvLin view.
        return items.get(position).getiNum();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;


        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_lintrastrz, null);
        }

        InventaTRZ item = items.get(position);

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

        // The grouping and remainder fields start hidden on each bind and are shown only by the
        // checks below.
        lblRes.setVisibility(View.GONE);
        tvRes.setVisibility(View.GONE);
        lblAgru.setVisibility(View.GONE);
        tvAgru.setVisibility(View.GONE);

        float agru = item.getAgru();
        float resto = item.getResto();

        // A non-zero grouping shows its name and its count rounded to a whole number, e.g. 2.6
        // shows as "3". The remainder is only checked inside this branch, so a non-zero resto with
        // agru 0 stays hidden.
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

        // The line number is zero-padded to three digits, e.g. 7 gives "007". The view is then
        // hidden, so the text is kept but not displayed.
        tvLin.setText(String.format(Locale.getDefault(), "%03d", item.getiNum()));
        tvLin.setVisibility(View.GONE);

        // This text is replaced in both branches just below.
        tvCantidad.setText(MdShared.fFormataVer(item.getdCan(), item.getDeciCan()));

        // With a non-zero unit count, the quantity is followed by five spaces and the units in
        // parentheses, e.g. 3 units append "(Und: 3)". The unit count uses zero decimals and is
        // trimmed.
        if (item.getdUnd() != 0) {
            tvCantidad.setText(MdShared.fFormataVer(item.getdCan(), item.getDeciCan()) + "     " + "(" + "Und: " + MdShared.fFormataVer(item.getdUnd(), 0).trim() + ")");
        } else {

            tvCantidad.setText(MdShared.fFormataVer(item.getdCan(), item.getDeciCan()));
        }

        // getLote and the four date getters must return non-null strings, because trim() is called
        // on each one directly.
        tvLote.setText(item.getLote().trim());

        // Each date pair is hidden when the trimmed value is empty and shown with the trimmed text
        // otherwise. A date made only of spaces therefore counts as empty.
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
