/*
 * Supplies code and name pairs from Combo beans to a spinner or list, each row of
 * spcombo_list_item showing the code in txtsp1 and the name in txtsp2. The position getters read
 * the same list directly.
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

public class ComboAdapter extends BaseAdapter {

	private ArrayList<Combo> lista_combo = new ArrayList<>();
	private Activity activity;
	private Combo oCombo;
	
	public ComboAdapter(Activity activity, ArrayList<Combo> lista_combo){

		this.activity = activity;
		this.lista_combo = lista_combo;
		
	}

	public int getCount(){
		
		return lista_combo.size();
		
	}

	public Object getItem(int position) {

		return lista_combo.get(position);	
		
	}

	public long getItemId (int position) {
		// Every row reports id 0, so a choice is identified by position or through getCodigo.
		return 0;
	}
	
	public String getCodigo(int position){
	  	return lista_combo.get(position).getCod();
	}
	
	public String getNombre(int position){
	  	return lista_combo.get(position).getNom();
	}

	public View getView (int position, View convertView, ViewGroup parent){
		
		View item = convertView;
		try{
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				item = inflater.inflate(R.layout.spcombo_list_item, null);
			} else{
				
				item = convertView;
			}
			// oCombo keeps the bean of the last row bound and is overwritten on each call.
			oCombo = lista_combo.get(position);
						
			TextView sp1 = (TextView) item.findViewById(R.id.txtsp1);
			TextView sp2 = (TextView) item.findViewById(R.id.txtsp2);
			sp1.setText(oCombo.getCod());
			sp2.setText(oCombo.getNom());
			
		}catch(Exception e){
			// Any failure while binding is shown as a Toast and the view is still returned.
			Toast.makeText(activity, ""+e, Toast.LENGTH_SHORT).show();
		}
		return item;							
	}
	
}
