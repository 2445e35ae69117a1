/*
 * Shows a list of ListadoSimple items in the item_listadosimple layout. Each row displays only the
 * item's getcSimple text, with its label view hidden, and reuses recycled row views.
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
import quaritix.beans.ListadoSimple;

public class SimpleAdapter extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<ListadoSimple> items;


    public SimpleAdapter(Activity activity, ArrayList<ListadoSimple> items) {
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
        // The row id comes from the item's getiInd value rather than from its position.
        return (long) items.get(position).getiInd();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A layout is inflated only for a fresh row. Recycled views are rebound below.
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inf.inflate(R.layout.item_listadosimple, null);
        }

        ListadoSimple mostrador = items.get(position);

        TextView tvtitulo = (TextView) v.findViewById(R.id.lblSimple);
        // The label is hidden on every bind, so no row ever shows it, whichever item the recycled
        // view held before.
        tvtitulo.setVisibility(View.GONE);


        TextView tvcontenido = (TextView) v.findViewById(R.id.tvSimple);

        tvcontenido.setText(mostrador.getcSimple());


        return v;
    }

}
