/*
 * Supplies rows and filtering for an auto-complete list of Cliente items. getCount, getItem and
 * getView read the dataList field, and ListFilter swaps that field for each pass's result on
 * publishing. The first pass copies the starting list into dataListAllItems, and every later pass
 * searches only that copy, so clearing the text brings back all customers. A chosen suggestion
 * fills the field with the customer's code alone.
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
import quaritix.beans.Cliente;

public class AutoCompletaCLIAdapter extends ArrayAdapter<Cliente> {

    private Context mContext;
    private int itemLayout;
    private List<Cliente> dataListAllItems;
    private ListFilter listFilter = new ListFilter();
    private List<Cliente> dataList;
    private Context context;

    /**
     * The list also goes to the ArrayAdapter constructor, but the overrides below read the field,
     * so the shown rows follow the filter's results.
     */
    public AutoCompletaCLIAdapter(Context context, ArrayList<Cliente> dataList) {
        super(context, android.R.layout.simple_list_item_1, dataList);
        this.dataList = dataList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Cliente getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cliente cliente = getItem(position);
        // check if the view already exists
        // if so, no need to inflate again!
        if (convertView == null) {
            // This cast requires the stored context to be an Activity. A row is inflated only when
            // no recycled view is passed in.
            convertView = ((Activity) context).getLayoutInflater()
                    .inflate(R.layout.customer_row, parent, false);
        }

        TextView customerNameView = (TextView) convertView.findViewById(androidx.media.R.id.text);
        // The trimmed code and getNomCom value are joined by one space, so code "C7 " with
        // getNomCom "BAR SOL " shows "C7 BAR SOL".
        customerNameView.setText(cliente.getCodigo().trim()+" "+cliente.getNomCom().trim());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return listFilter;
    }

    /**
     * Filters the customers by code, trade name or legal name.
     */

    public class ListFilter extends Filter {

        private Object lock = new Object();

        /**
         * The returned code is what the auto-complete field writes in when a row is picked.
         */
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            Cliente cliente = ((Cliente)resultValue);
            return cliente.getCodigo();
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The copy is made once, on the first pass, from whatever dataList holds then. Later
            // passes never read dataList again.
            if (dataListAllItems == null) {
                synchronized (lock) {
                    dataListAllItems = new ArrayList<Cliente>(dataList);
                }
            }

            if (TextUtils.isEmpty(prefix)) {
                synchronized (lock) {
                    results.values = dataListAllItems;
                    results.count = dataListAllItems.size();
                }
            } else {
                String searchStrLowerCase = prefix.toString().toLowerCase();

                ArrayList<Cliente> matchValues = new ArrayList<Cliente>();

                for (Cliente dataItem : dataListAllItems) {
                    // Lowercased text is searched for anywhere in the code, getNomCom or
                    // getNomFis, so typing "sol" finds a customer whose getNomFis is "SOLANA SL"
                    // even if the other two don't contain it.
                    if ((dataItem.getCodigo().toLowerCase().startsWith(searchStrLowerCase))||(dataItem.getCodigo().toLowerCase().contains(searchStrLowerCase))||(dataItem.getNomCom().toLowerCase().startsWith(searchStrLowerCase))|| (dataItem.getNomCom().toLowerCase().contains(searchStrLowerCase))||(dataItem.getNomFis().toLowerCase().startsWith(searchStrLowerCase))|| (dataItem.getNomFis().toLowerCase().contains(searchStrLowerCase))) {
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
                dataList = (ArrayList<Cliente>) results.values;
            } else {
                dataList = null;
            }
            // When nothing matches, observers are told the data is invalid instead of changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }

    }

}
