/*
 * Shows clients in a filterable list whose rows give names, an address line, code and DE, plus an
 * info button opening FrmInfoCli. The items field is what count, getItem and getView read;
 * filtering replaces it with a new list in publishResults. On its first run ListFilter copies the
 * current items into dataListAllItems and matches every later query against that copy, so the full
 * set comes back when the query is cleared. The four-argument constructor picks the field to match
 * and whether it must start with or merely contain the query.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import quaritix.app.FrmInfoCli;
import quaritix.app.R;
import quaritix.beans.Cliente;

public class ClientesListAdapter extends ArrayAdapter<Cliente> {
	
	protected Activity activity;
	protected ArrayList<Cliente> items;
	/**
	 * 1 fiscal name, 2 commercial name, 3 code, 4 address; any other value matches nothing. With
	 * the two-argument constructor it stays 0.
	 */
	protected int piOpcion;
	/**
	 * true for prefix matching, false for substring matching; false by default.
	 */
	protected boolean plComienza;
	/**
	 * Snapshot of the unfiltered list, taken by the first filtering run and not refreshed
	 * afterwards.
	 */
	private List<Cliente> dataListAllItems;

	private ListFilter listFilter = new ListFilter();

	public ClientesListAdapter(Activity activity, ArrayList<Cliente> items) {
		super(activity, android.R.layout.simple_list_item_1, items);
		this.activity = activity;
		this.items = items;
	}
	
	public ClientesListAdapter(Activity activity, ArrayList<Cliente> items, boolean plComienza, int piOpcion) {
		super(activity, android.R.layout.simple_list_item_1, items);
		this.activity = activity;
		this.items = items;
		this.piOpcion = piOpcion;
		this.plComienza = plComienza;
	}	
	
	@Override
	public int getCount() {
		// Counts the current, possibly filtered, items field rather than the list handed to the
		// superclass.
		return items.size();
	}
	
	@Override
	public Cliente getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return items.get(position).get_id();
	}

	public String getCodigo(int position) {
		return items.get(position).getCodigo();
	}
	
	public int getDE(int position) {
		return items.get(position).getDE();
	}
	
	public String getNombreFis(int position) {
		return items.get(position).getNomFis();
	}
	
	public String getNombreCom(int position) {
		return items.get(position).getNomCom();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inf.inflate(R.layout.item_cliente, null);
		}
		
		final Cliente item = items.get(position);
		((TextView) vi.findViewById(R.id.tvnombre)).setText(item.getNomFis());
		((TextView) vi.findViewById(R.id.tvres)).setText(item.getNomCom());
		TextView tvCif = (TextView) vi.findViewById(R.id.tvcif);
		// Builds the line from address parts: sigla "C", domicilio "Mayor", numero "5" gives
		// "C/Mayor ,5"; a blank sigla omits "C/", and a blank domicilio leaves the line empty even
		// if the other parts are set.
		if(!item.getDomicilio().trim().equals("")){
			String sDom = item.getSigla();
			if(!sDom.trim().equals(""))
				sDom = sDom + "/";
			sDom = sDom + item.getDomicilio();
			if(!item.getNumero().trim().equals(""))
				sDom = sDom + " ," + item.getNumero();
			tvCif.setText(sDom);
		}else{
			tvCif.setText("");
		}
		
		((TextView) vi.findViewById(R.id.tvcod)).setText(item.getCodigo().trim());
		((TextView) vi.findViewById(R.id.tvde)).setText(String.format(Locale.getDefault(), "%03d", item.getDE() ));
		
		((Button) vi.findViewById(R.id.btninfo)).setOnClickListener(new View.OnClickListener() {	
			// Uses the captured row bean, so a recycled row opens the client it currently shows,
			// passing its code and DE under CODIGO and DE.
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), FrmInfoCli.class);
				Bundle bundle = new Bundle();
				String codigo = item.getCodigo();
				Integer de = item.getDE();
				bundle.putString("CODIGO",codigo);
				bundle.putInt("DE",de);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});	
		
		return vi;
	}
	
	@Override
	public Filter getFilter() {
		return listFilter;
	}	
	
	/**
	* Sintaxis para la acción de filtrado
	*/
	
	public class ListFilter extends Filter{
		private Object lock = new Object();
	    @Override
		public CharSequence convertResultToString(Object resultValue) {
	        // When a suggestion is picked, the client's code is the text written back.
	        return ((Cliente)resultValue).getCodigo();
	    }
	    @Override
	    protected FilterResults performFiltering(CharSequence prefix) {
	        FilterResults results = new FilterResults();
	        // performFiltering runs on a worker thread, so the copy is taken under the lock.
	        if (dataListAllItems == null) {
	            // Hace una copia de la lista original para no perder la información
	            // de ésta
	                synchronized (lock) {
	                    dataListAllItems = new ArrayList<Cliente>(items);
	                }
	            
	        }
	        // An empty or null query returns the whole snapshot itself, not a copy.
	        if (prefix == null || prefix.length() == 0) {
	            // Si no se ha ingresado nada en el cuadro de texto
	            // Establece los valores de la lista original
	                synchronized (lock) {
	                    results.values = dataListAllItems;
	                    results.count = dataListAllItems.size();
	                }
	        } else {
	            // Convierte el texto con el que se filtrará a minúsculas
	        	String prefixString = prefix.toString().toLowerCase();

	            // Almacena temporalmente la lista con todos los valores.
	            final List<Cliente> values = dataListAllItems;

	            // Crea la lista con los items filtrados
	            final int count = values.size();
	            final ArrayList<Cliente> newValues = new ArrayList<Cliente>();

	            // Both sides are lower-cased with the default locale, so matching ignores case;
	            // e.g. query "ma" with plComienza true and piOpcion 1 keeps "Martín SL" but not
	            // "Ramas", while with plComienza false both are kept.
	            for (int i = 0; i < count; i++) {
	            	Cliente value = values.get(i);
	                
					if (plComienza){
						
						//Comienza con...
	                  	if(piOpcion==1){ //Nombre Fiscal
	                  		if (value.getNomFis().toLowerCase().startsWith(prefixString)) {
	                  			newValues.add(value);
	                  		}
	                  	}
	                  	if(piOpcion==2){ //Nombre Comercial
	                  		if (value.getNomCom().toLowerCase().startsWith(prefixString)) {
	                  			newValues.add(value);
	                  		}
	                  	}
	                  	if(piOpcion==3){ //Código
	                  		if (value.getCodigo().toLowerCase().startsWith(prefixString)) {
	                  			newValues.add(value);
	                  		}
	                  	}
	                  	if(piOpcion==4){ //Domicilio
	                  		if (value.getDomicilio().toLowerCase().startsWith(prefixString)) {
	                  			newValues.add(value);
	                  		}
	                  	}					
						
					}else{
						
						//Contiene...
	                  	if(piOpcion==1){ //Nombre Fiscal
	                  		if (value.getNomFis().toLowerCase().contains(prefixString)) {
	                  			newValues.add(value);
	                  		}
	                  	}
	                  	if(piOpcion==2){ //Nombre Comercial
	                  		if (value.getNomCom().toLowerCase().contains(prefixString)) {
	                  			newValues.add(value);
	                  		}
	                  	}
	                  	if(piOpcion==3){ //Código
	                  		if (value.getCodigo().toLowerCase().contains(prefixString)) {
	                  			newValues.add(value);
	                  		}
	                  	}
	                  	if(piOpcion==4){ //Domicilio
	                  		if (value.getDomicilio().toLowerCase().contains(prefixString)) {
	                  			newValues.add(value);
	                  		}
	                  	}						
						
					}
	            }
	            // Establece los valores con los items filtrados
	            results.values = newValues;
	            results.count = newValues.size();
	        }
	        return results;
	    }
	    @Override
	    protected void publishResults(CharSequence constraint, FilterResults results) {
	        if (results.values != null) {
	            // Asigna el valor de regreso
	            items = (ArrayList<Cliente>) results.values;
	        } else {
	            items = null;
	        }
	        // A non-empty result redraws the list; an empty one marks the data invalid.
	        if (results.count > 0) {
	            notifyDataSetChanged();
	        } else {
	            notifyDataSetInvalidated();
	        }
	    }
	}

}
