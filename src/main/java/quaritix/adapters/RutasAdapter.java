/*
 * Feeds a list of Combo code/name pairs into the spcombo_list_item layout. It keeps the code text
 * in each row but shrinks its view to one pixel and removes the name's left margin, so only the
 * name is seen. Any exception while binding a row is reported in a short Toast instead of being
 * thrown to the list.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import quaritix.app.R;
import quaritix.beans.Combo;

public class RutasAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<Combo> lista_combo = new ArrayList<Combo>();
    /**
     * oCombo holds the item bound last and is overwritten on every getView call, so it reflects
     * only the most recently drawn row.
     */
    private Combo oCombo;


    public RutasAdapter(Activity activity, ArrayList<Combo> lista_combo) {
        super();
        this.activity = activity;
        this.lista_combo = lista_combo;

    }

    @Override
    public int getCount() {
        return lista_combo.size();
    }

    @Override
    public Object getItem(int position) {
        return lista_combo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows can be told apart only by position, for example through
        // getCodigo or getNombre.
        return 0;
    }

    public String getCodigo(int position) {
        return lista_combo.get(position).getCod();
    }

    public String getNombre(int position) {
        return lista_combo.get(position).getNom();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inf.inflate(R.layout.spcombo_list_item, null);
            }

            oCombo = lista_combo.get(position);

            TextView txtCod  = (TextView) convertView.findViewById(R.id.txtsp1);
            TextView txtNom  = (TextView) convertView.findViewById(R.id.txtsp2);
            txtCod.setText(oCombo.getCod());
            txtNom.setText(oCombo.getNom());

            /** OJO! para que no salga el codigo*/

            ViewGroup.LayoutParams layoutParams = txtCod.getLayoutParams();
            // The width is changed in place on the existing params, and only when the view already
            // has some, which keeps the code text set while it takes up one pixel.
            if (layoutParams != null) {
                layoutParams.width = 1; // Establecer el ancho en píxeles
            }


            // The cast expects the parent layout to give MarginLayoutParams; if it does not, the
            // exception goes to the catch below.
            ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) txtNom.getLayoutParams();
            layoutParams2.leftMargin = 0; // Margen izquierdo en píxeles
            txtNom.setLayoutParams(layoutParams2);


        } catch (Exception e) {
            // After an error the partly bound view is still returned. If inflation itself failed,
            // that view is null.
            Toast.makeText(activity, e + "", Toast.LENGTH_SHORT).show();
        }
        return convertView;
    }
}
