/*
 * Builds a menu list from parallel arrays of titles, two description lines, enabled and disabled
 * icons, and enable flags. The row count comes from the titles array. Rows whose flag is not 1 are
 * drawn greyed with the disabled icon and are reported as not enabled, so the list ignores taps on
 * them.
 */
package quaritix.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import quaritix.app.R;

public class  menuconfigAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] opcion;
    private final String[] des1;
    private final String[] des2;
    private final Integer[] imageIdA;
    private final Integer[] imageIdD;
    private final Integer[] activado;

    /**
     * All arrays are read at the same position, so each must be at least as long as opcion, which
     * fixes the row count.
     */
    public menuconfigAdapter(Activity context, String[] opcion, String[] des1,String[] des2, Integer[] imageIdA,Integer[] imageIdD, Integer[] activado) {
        super(context, R.layout.item_menuconfig, opcion); //OPCION: LO MAS IMPORTANTE ES QUE POR ESTA OPCION SE REDUCE LA LISTA AL NUMERO DE ITEMS
        this.context = context; //APARTADOS EN EL ARRAY
        this.opcion = opcion;
        this.des1 = des1;
        this.des2 = des2;
        this.imageIdA = imageIdA;
        this.imageIdD = imageIdD;
        this.activado = activado;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater=context.getLayoutInflater();
        // A fresh row is inflated on every call and the recycled view is ignored, so grey text
        // from a disabled row never carries over to an enabled one.
        View rowView=inflater.inflate(R.layout.item_menuconfig, null,true);
        TextView txttitulo = (TextView) rowView.findViewById(R.id.texto);
        TextView txttdes1 = (TextView) rowView.findViewById(R.id.tvDes1);
        TextView txttdes2 = (TextView) rowView.findViewById(R.id.tvDes2);


        ImageButton imageView = (ImageButton) rowView.findViewById(R.id.imagen);

        txttitulo.setText(opcion[position]);
        txttdes1.setText(des1[position]);
        txttdes2.setText(des2[position]);
        imageView.setImageResource(imageIdA[position]);

        // Only the value 1 enables a row, and any other number, such as 0 or 2, shows the disabled
        // icon and grey text.
        if (activado[position]== 1) {

            imageView.setImageResource(imageIdA[position]);

        } else {
            // No habilitamos la opción del listview
            imageView.setImageResource(imageIdD[position]);

            txttitulo.setTextColor(Color.parseColor("#bdbdbd"));
            txttdes1.setTextColor(Color.parseColor("#bdbdbd"));
            txttdes2.setTextColor(Color.parseColor("#bdbdbd"));
        }

        return rowView;
    }

    @Override
    public boolean isEnabled(int position) {
        // The same rule as getView decides whether the list lets a row be selected.
        return activado[position] == 1;
    }

    //PARA QUE EL CONTROL SABAL QUE ITEMS SON SOLO LECTURA
    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row instead of treating all rows
        // as enabled.
        return false;
    }
}
