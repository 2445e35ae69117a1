/*
 * Shows each Divisiones in the given list as an item_division row with its trimmed name; positions
 * index the list directly and the row id is the division code, so selection listeners receive that
 * code as id.
 */
package quaritix.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import quaritix.app.R;
import quaritix.beans.Divisiones;

/**
 * Spinner de divisiones del catálogo. El id de cada elemento es el código de división.
 */
public class DivListAdapter extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<Divisiones> items;

    public DivListAdapter(Activity activity, ArrayList<Divisiones> items) {
        this.activity = activity;
        // The caller's list is kept by reference; changes to it show after notifyDataSetChanged.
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
        return items.get(position).getFiDivCod();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused and only its text is reset.
        if (v == null) v = activity.getLayoutInflater().inflate(R.layout.item_division, parent, false);
        TextView tvDivision = (TextView) v.findViewById(R.id.tvDivision);
        tvDivision.setText(items.get(position).getFcInlNom().trim());
        return v;
    }
}
