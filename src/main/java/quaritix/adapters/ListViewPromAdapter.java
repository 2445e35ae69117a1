/*
 * Lists Combo code and name pairs in item_lvprom rows. A flag chosen at construction decides
 * whether the code is shown as a tariff name or kept in a hidden code field. getCodigo lets
 * callers read back the code for a picked position.
 */
package quaritix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import quaritix.app.R;
import quaritix.beans.Combo;

public class ListViewPromAdapter extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<Combo> arrAgProm;
    /**
     * Defaults to false for the two-argument constructor. True routes the code into the
     * tariff-name view.
     */
    private boolean plTarifas = false;

    public ListViewPromAdapter(Activity activity, ArrayList<Combo> arrAgProm) {
        this.activity = activity;
        this.arrAgProm = arrAgProm;
    }

    public ListViewPromAdapter(Activity activity, ArrayList<Combo> arrAgProm, boolean plTarifas) {
        this.activity = activity;
        this.arrAgProm = arrAgProm;
        this.plTarifas = plTarifas;
    }

    @Override
    public int getCount() {
        return arrAgProm.size();
    }

    public String getCodigo(int position) {
        return arrAgProm.get(position).getCod();
    }

    @Override
    public Object getItem(int position) {
        return arrAgProm.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        try {
            if (vi == null) {
                LayoutInflater li = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                vi = li.inflate(R.layout.item_lvprom, null);
            }

            TextView tvCodigoProm = vi.findViewById(R.id.tvCodigoProm);
            // The promotion code view is always hidden. In non-tariff mode it still receives the
            // code text, but the user never sees it.
            tvCodigoProm.setVisibility(View.GONE);

            // Only the tariff branch makes tvNomTarifa visible. It is never hidden again, so a
            // recycled row keeps it visible, with no new text in non-tariff mode.
            if (plTarifas == true) {
                TextView tvNomTarifa = vi.findViewById(R.id.tvNomTarifa);
                tvNomTarifa.setVisibility(View.VISIBLE);
                tvNomTarifa.setText(arrAgProm.get(position).getCod());
            } else {
                tvCodigoProm.setText(arrAgProm.get(position).getCod());
            }

            TextView tvDescProm = vi.findViewById(R.id.tvDescProm);
            tvDescProm.setText(arrAgProm.get(position).getNom());

        } catch (Exception e) {
            // A failing row shows a toast instead of breaking the list.
            Toast.makeText(activity, "Error (AdaptadorAgruProm)", Toast.LENGTH_SHORT).show();
        }
        return vi;
    }
}
