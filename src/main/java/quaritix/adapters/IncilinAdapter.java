/*
 * Shows Combo code and name pairs in the spcombo_list_grande row layout. The code view is squeezed
 * to one pixel wide and the name is pulled to the left edge, so the name is what stays readable.
 * getCodigo and getNombre let a caller read the pair at a selected position. Every item id is 0.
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

public class IncilinAdapter extends BaseAdapter{
	
	private ArrayList<Combo> lista_combo = new ArrayList<>();
	private Activity activity;
	private Combo oCombo;

	public IncilinAdapter(Activity activity, ArrayList<Combo> lista) {
        super();
        
        this.activity = activity;
        this.lista_combo = lista;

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

        View vi = convertView;
        
        try {
           
                                       
            if (vi == null) {

                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.spcombo_list_grande, null);
            }
            
            // Overwritten with the current item on every getView call.
            oCombo = lista_combo.get(position);
            
            TextView txtcod = (TextView)vi.findViewById(R.id.txtsp1);            
            TextView txtnombre = (TextView)vi.findViewById(R.id.txtsp2);
            
            // The code is still set as text even though its view is narrowed, so it stays readable
            // from the view.
            txtcod.setText(oCombo.getCod());
            txtnombre.setText(oCombo.getNom());

            // PONGO OCULTO EL CODIGO
            ViewGroup.LayoutParams pp = txtcod.getLayoutParams();

            // la pongo directamente a 1
            if (pp != null) {
                // Layout widths are in pixels. The existing params object is changed in place,
                // with no new params set on the view.
                pp.width = 1;
            }

            // PARA QUE APAREZCA EL NOMBRE MAS PEGADO AL COD. Y QUE NO SALGA TANTA HUECO.
            // pillo el margin
            ViewGroup.MarginLayoutParams mMLP = (ViewGroup.MarginLayoutParams) txtnombre.getLayoutParams();
            // ponemos el nuevo valor
            mMLP.leftMargin = 0;
            // The cast needs the row's parent to supply MarginLayoutParams. A ClassCastException,
            // or a NullPointerException from missing params, falls to the catch after both texts
            // are already set.
            txtnombre.setLayoutParams(mMLP);


        } catch (Exception ex) {
        	
        	// The toast shows ex.toString(), and vi is still returned below with whatever was
        	// filled in.
        	Toast.makeText(activity, ex + "", Toast.LENGTH_SHORT).show();
        	
        }
        
        return vi;
    }
}
