/*
 * Shows a list of ComboArt barcode entries, each as a name plus the code with its presentation
 * after a slash, in recycled item_lvean rows.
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
import quaritix.beans.ComboArt;

public class ListViewArticulosEanAdapter extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<ComboArt> arrEAN;

    public ListViewArticulosEanAdapter(Activity activity, ArrayList<ComboArt> arrEAN) {
        this.activity = activity;
        this.arrEAN = arrEAN;
    }

    @Override
    public int getCount() {
        return arrEAN.size();
    }

    @Override
    public ComboArt getItem(int position) {
        return arrEAN.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must use the position or getItem to tell entries
        // apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {
            // The row view is only inflated when the list has none to recycle, and the text is
            // rewritten each time so reused rows never keep an old entry.
            if (vi == null) {
                LayoutInflater li = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                vi = li.inflate(R.layout.item_lvean, null);
            }
            TextView tvDesc = vi.findViewById(R.id.tvDescEAN);
            TextView tvCod = vi.findViewById(R.id.tvCodEan);

            tvDesc.setText(arrEAN.get(position).getNom());
            // The code is trimmed before the presentation is appended: " 123 " with presentation 2
            // shows "123/2". A null code is shown as empty: "/2".
            String cod = arrEAN.get(position).getCod();
            tvCod.setText((cod == null ? "" : cod.trim()) + "/" + arrEAN.get(position).getPress());
        } catch (Exception e) {
            // Binding errors only raise a short toast, and the view, which may be null if
            // inflation failed, is still returned.
            Toast.makeText(activity, "Error (AdaptadorAgruProm)", Toast.LENGTH_SHORT).show();
        }
        return vi;
    }
}
