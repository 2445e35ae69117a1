/*
 * Shows suppliers as single-line rows with only the supplier's name. The row id is the supplier's
 * Prov_Ind value, and getCodProv returns the supplier code by position so a caller can act on the
 * tapped row. Views are recycled, and only the name text is set again on each bind.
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
import quaritix.beans.NEProveedores;

public class ProveedoresAdapter extends BaseAdapter {

	protected Activity activity;
    protected ArrayList<NEProveedores> items;

    public ProveedoresAdapter(Activity activity, ArrayList<NEProveedores> items) {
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
        // The id is the bean's Prov_Ind value rather than the list position, so it stays with the
        // supplier if the list order changes.
        return items.get(position).getProv_Ind();
    }
    
    /**
     * Returns the supplier code, as opposed to the numeric value used as the row id.
     */
    public String getCodProv(int position) {
        return items.get(position).getProv();
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A row is inflated only when no recycled view is offered. Otherwise the existing row just
        // has its name replaced.
        if (convertView == null) {
        	LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	vi = inflater.inflate(R.layout.item_proveedor, null);
        }
        NEProveedores item = items.get(position);
        TextView any_prov = (TextView) vi.findViewById(R.id.texto_principal);
        any_prov.setText(item.getNombre());       
        return vi;
    }
}
