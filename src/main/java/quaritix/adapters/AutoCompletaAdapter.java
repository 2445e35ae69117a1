/*
 * Supplies rows and filtering for an auto-complete list of Articulo items. getCount, getItem and
 * getView all read the dataList field, which ListFilter replaces each time a filtering pass
 * publishes its results. The first pass copies the starting list into dataListAllItems, and every
 * later pass searches that copy, so the full set comes back when the typed text is cleared.
 * Picking a suggestion puts only its code into the text field.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import quaritix.app.R;
import quaritix.beans.Articulo;

public class AutoCompletaAdapter extends ArrayAdapter<Articulo> {

    private Context mContext;
    private int itemLayout;
    private List<Articulo> dataListAllItems;
    private ListFilter listFilter = new ListFilter();
    private List<Articulo> dataList;
    private Context context;

    /**
     * The list also goes to the ArrayAdapter constructor, but the overrides below read the field,
     * so what is shown follows the filter's results.
     */
    public AutoCompletaAdapter(Context context, ArrayList<Articulo> dataList) {
        super(context, android.R.layout.simple_list_item_1, dataList);
        this.dataList = dataList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Articulo getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Articulo cliente = getItem(position);
        // check if the view already exists
        // if so, no need to inflate again!
        if (convertView == null) {
            // The stored context must be an Activity for this cast. A row is inflated only when
            // there is no view to reuse.
            convertView = ((Activity) context).getLayoutInflater()
                    .inflate(R.layout.customer_row, parent, false);
        }

        TextView customerNameView = (TextView) convertView.findViewById(androidx.media.R.id.text);
        // The trimmed code and description are joined by one space, so code " A12 " with
        // description "TORNILLO " shows "A12 TORNILLO".
        customerNameView.setText(cliente.getCodigo().trim()+" "+cliente.getDes().trim());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return listFilter;
    }

    /**
     * Filters the items by code or description.
     */

    public class ListFilter extends Filter {

        private Object lock = new Object();

        /**
         * Selecting a suggestion writes this string into the field, so the code replaces the typed
         * text.
         */
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            Articulo cliente = ((Articulo)resultValue);
            return cliente.getCodigo();
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The snapshot is taken once, on the first pass, from whatever dataList holds then.
            // Later passes never read dataList again.
            if (dataListAllItems == null) {
                synchronized (lock) {
                    dataListAllItems = new ArrayList<Articulo>(dataList);
                }
            }

            if (TextUtils.isEmpty(prefix)) {
                synchronized (lock) {
                    results.values = dataListAllItems;
                    results.count = dataListAllItems.size();
                }
            } else {
                String searchStrLowerCase = prefix.toString().toLowerCase();

                ArrayList<Articulo> matchValues = new ArrayList<Articulo>();

                for (Articulo dataItem : dataListAllItems) {
                    // The test compares lowercased values and looks anywhere in the code or
                    // description, so typing "NIL" matches an item described "Tornillo".
                    if ((dataItem.getCodigo().toLowerCase().startsWith(searchStrLowerCase))||(dataItem.getCodigo().toLowerCase().contains(searchStrLowerCase))||(dataItem.getDes().toLowerCase().startsWith(searchStrLowerCase))|| (dataItem.getDes().toLowerCase().contains(searchStrLowerCase))) {
                        matchValues.add(dataItem);
                    }
                }

                results.values = matchValues;
                results.count = matchValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if (results.values != null) {
                // After an empty-text pass, dataList is the snapshot object itself.
                dataList = (ArrayList<Articulo>) results.values;
            } else {
                dataList = null;
            }
            // When nothing matches, observers are told the data is invalid rather than changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }

    }

}
