/*
 * Displays newly created client records in rows reusing the item_cliente layout, with the info
 * button hidden. Beyond the BaseAdapter methods it exposes one getter per bean field taking a list
 * position, so callers read any stored field of a row, from names and address to schedule, billing
 * and GPS values, without casting getItem. Every getter indexes the list given to the constructor
 * directly, so a position outside 0..getCount()-1 throws IndexOutOfBoundsException, and changes to
 * that list show up after notifyDataSetChanged.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.app.R;
import quaritix.beans.NuevoCli;

public class ClientesListNuevoAdapter extends BaseAdapter {
	
	protected Activity activity;
	/**
	 * Held by reference; this adapter never copies or filters it.
	 */
	protected ArrayList<NuevoCli> items;

	public ClientesListNuevoAdapter(Activity activity, ArrayList<NuevoCli> items) {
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
		// The row id is the bean's iNCli_Ind value, not the position.
		return items.get(position).getiNCli_Ind();
	}
	
	/**
	 * These getters return the raw strings; only getView trims the code before showing it.
	 */
	public String getCodigo(int position) {
		return items.get(position).getcNCliCod();
	}
	
	public String getPedido(int position) {
		return items.get(position).getcNCliPed();
	}
	
	public int getDE(int position) {
		return items.get(position).getiNCliDE();
	}
	
	public String getNombreFis(int position) {
		return items.get(position).getcNCliNomFis();
	}
	
	public String getNombreCom(int position) {
		return items.get(position).getcNCliNomCom();
	}
	
	public String getDomicilio(int position) {
		return items.get(position).getcNCliDom();
	}

	public String getPersona(int position) {
		return items.get(position).getcNCliPers();
	}
	
	public String getTelefono1(int position) {
		return items.get(position).getcNCliTf1();
	}
	
	public int getEstab(int position) {
		return items.get(position).getiNCliEstable();
	}
	
	public String getEmail(int position) {
		return items.get(position).getcNCliEmail();
	}	
	
	public String getPoblacion(int position) {
		return items.get(position).getcNCliPob();
	}	
	
	public String getCodPos(int position) {
		return items.get(position).getcNCliCodPos();
	}		
	
	public String getSigla(int position) {
		return items.get(position).getcNCliSig();
	}
	
	public String getNumero(int position) {
		return items.get(position).getcNCliNum();
	}	
	
	public String getProvincia(int position) {
		return items.get(position).getcNCliProv();
	}
	
	public String getCif(int position) {
		return items.get(position).getcNCliCif();
	}	
	
	public String getDias(int position) {
		return items.get(position).getcNCliDias();
	}
	
	public int getTarifa(int position) {
		return items.get(position).getiNCliTarifa();
	}	
	
	public int getRegimen(int position) {
		return items.get(position).getiNCliRegFis();
	}
	
	public int getTipoFac(int position) {
		return items.get(position).getiNCliTipoFac();
	}	
	
	public int getRutaMov(int position) {
		return items.get(position).getiNCliRutMov();
	}
	
	public String getFrecuencia(int position) {
		return items.get(position).getcNCliFreq();
	}
	
	public float getLatitud(int position) {
		// Latitude and longitude come back as float, as stored in the bean's GPS entry fields.
		return items.get(position).getdNCliGPSLatEnt();
	}
	
	public float getLongitud(int position) {
		return items.get(position).getdNCliGPSLonEnt();
	}
	
	public String getMAper(int position) {
		return items.get(position).getcNCliMAper();
	}
	
	public String getTAper(int position) {
		return items.get(position).getcNCliTAper();
	}
	
	public String getMCier(int position) {
		return items.get(position).getcNCliMCier();
	}
	
	public String getTCier(int position) {
		return items.get(position).getcNCliTCier();
	}
	
	public String getMotivo(int position) {
		return items.get(position).getcNCliMotivo();
	}
	
	public String getCodBaja(int position) {
		return items.get(position).getcNCliCodBaja();
	}	
	
	public int getDeBaja(int position) {
		return items.get(position).getiNCliDEBaja();
	}
	
	public String getCheck(int position) {
		return items.get(position).getcNCliCheck();
	}
	
	public int getAgen(int position) {
		return items.get(position).getcNCliAge();
	}	
	
	public int getFormaPago(int position) {
		return items.get(position).getiNCliForPago();
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// Recycled rows are refilled in place; only a null convertView inflates a new item_cliente
		// row.
		View vi = convertView;
		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inf.inflate(R.layout.item_cliente, (ViewGroup) null);
		}

		// The DE column is filled from iNCli_Ind padded to three digits, e.g. 12 becomes "012",
		// and btninfo is set GONE so these rows offer no info action.
		NuevoCli item = items.get(position);
		((TextView) vi.findViewById(R.id.tvnombre)).setText(item.getcNCliNomFis() );
		((TextView) vi.findViewById(R.id.tvres)).setText(item.getcNCliNomCom());
		((TextView) vi.findViewById(R.id.tvcif)).setText(item.getcNCliCif());
		((TextView) vi.findViewById(R.id.tvcod)).setText(item.getcNCliCod().trim());
		((TextView) vi.findViewById(R.id.tvde)).setText(String.format(Locale.getDefault(), "%03d", item.getiNCli_Ind()) );
		
		((Button) vi.findViewById(R.id.btninfo)).setVisibility(View.GONE);
		return vi;
	}

}
