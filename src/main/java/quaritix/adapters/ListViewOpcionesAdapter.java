/*
 * Displays a fixed array of option strings, one per recycled item_opcion row, with the array
 * length as the row count.
 */
package quaritix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import quaritix.app.R;

public class ListViewOpcionesAdapter extends BaseAdapter {
    protected Activity activity;
    protected String[] arrOpciones;

    public ListViewOpcionesAdapter(Activity activity, String[] arrOpciones) {
        this.activity = activity;
        this.arrOpciones = arrOpciones;
    }

    @Override
    public int getCount() {
        return arrOpciones.length;
    }

    @Override
    public String getItem(int position) {
        return arrOpciones[position];
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0. Selection handlers have to rely on the position, which indexes
        // arrOpciones directly.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {
            if (vi == null) {
                LayoutInflater li = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                vi = li.inflate(R.layout.item_opcion, null);
            }
            TextView tvDescripcion = vi.findViewById(R.id.tvDescripcion);
            tvDescripcion.setText(arrOpciones[position]);

        } catch (Exception e) {
            // Errors show a toast and the method still returns whatever view it has, which keeps
            // the list from crashing on one bad row.
            Toast.makeText(activity, "Error (AdaptadorAgruProm)", Toast.LENGTH_SHORT).show();
        }
        return vi;
    }
}
