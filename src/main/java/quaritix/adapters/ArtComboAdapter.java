/*
 * Backs a spinner or list of ComboArt entries, showing each entry's code, presentation and name in
 * three text views of one row layout. Besides the standard adapter methods, it has per-position
 * getters so a caller can read the chosen entry's fields without casting getItem.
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
import quaritix.beans.ComboArt;

public class ArtComboAdapter extends BaseAdapter {
    /**
     * The constructor replaces this with the caller's list, so the adapter reads that same list
     * and not a copy.
     */
    private ArrayList<ComboArt> lista_combo = new ArrayList<ComboArt>();
    private Activity activity;
    /**
     * Holds the entry bound most recently in getView; every call overwrites it.
     */
    private ComboArt oCombo;

    public ArtComboAdapter(Activity activity, ArrayList<ComboArt> listarticulos){
        super();
        this.activity=activity;
        lista_combo = listarticulos;
    }

    @Override
    public int getCount() {
        return lista_combo.size();
    }

    @Override
    public Object getItem(int position) {
        return lista_combo.get(position);
    }

    /**
     * Every item reports id 0, so callers identify entries by position or through the getters.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }


    public  String getCodigo(int position){
        return lista_combo.get(position).getCod();
    }

    public  String getPress(int position){
        return lista_combo.get(position).getPress();
    }

    public  String getNombre(int position){
        return lista_combo.get(position).getNom();
    }

    public  String getNomRes(int position){
        return lista_combo.get(position).getNomRes();
    }


    public View getView(int position, View convertView, ViewGroup parent) {

        try {

            if (convertView==null){
                LayoutInflater inflater =(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView= inflater.inflate(R.layout.spcomboart_list_item,null);
            }


            oCombo = lista_combo.get(position);

            TextView textView_cod = (TextView) convertView.findViewById(R.id.txtsp1);
            TextView textView_press = (TextView) convertView.findViewById(R.id.txtsp2);
            TextView textView_Nombre = (TextView) convertView.findViewById(R.id.txtsp3);


            textView_cod.setText(oCombo.getCod());
            textView_press.setText(oCombo.getPress());
            textView_Nombre.setText(oCombo.getNom());

            //hacemos la ID INVISIBLE
            ViewGroup.LayoutParams lp = textView_cod.getLayoutParams();
            // The code view keeps its text, so the code stays bound to the row while the 1-pixel
            // width keeps it out of sight; a null layout params object is left alone.
            if (lp != null) {
                lp.width = 1;
            }

            // The cast assumes the name view's parent uses margin layout params; if it does not,
            // the ClassCastException lands in the catch below.
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) textView_Nombre.getLayoutParams();
            layoutParams.leftMargin = 0;
            textView_Nombre.setLayoutParams(layoutParams);


        }catch ( Exception ex){
            // Any failure while binding shows the exception text as a short toast and still
            // returns the row, which may be only partly filled.
            Toast.makeText(activity,""+ex,Toast.LENGTH_SHORT).show();
        }

        return convertView;

    }
}
