/*
 * Lists each Medios as an item_medios row showing its code, model and name, each trimmed, with
 * null shown as empty text; the row id is just the list position.
 */
package quaritix.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import quaritix.app.R;
import quaritix.beans.Medios;

/**
 * Medios (material en préstamo) del cliente: código, modelo y nombre por fila.
 */
public class MediosAdapter extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<Medios> items;

    public MediosAdapter(Activity activity, ArrayList<Medios> items) {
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
        // The rows have no stable key, so the id equals the position and changes when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused; all three text fields are overwritten below.
        if (v == null) v = activity.getLayoutInflater().inflate(R.layout.item_medios, parent, false);
        Medios oMedio = items.get(position);
        ((TextView) v.findViewById(R.id.tvMedio)).setText(texto(oMedio.getcMedio()));
        ((TextView) v.findViewById(R.id.tvModelo)).setText(texto(oMedio.getcModelo()));
        ((TextView) v.findViewById(R.id.tvNombre)).setText(texto(oMedio.getcNombre()));
        return v;
    }

    private static String texto(String pc) {
        // Null-safe trim shared by the three fields.
        return pc == null ? "" : pc.trim();
    }
}
