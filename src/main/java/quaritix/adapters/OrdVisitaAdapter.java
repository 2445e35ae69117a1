/*
 * Lists the day's customer visit route and lets the order be changed by dropping a row at a new
 * position or removing it. Each row shows the customer's fiscal and trade names, code, delivery
 * address number, address and visit frequency, with a status label coloured by iBaja. The number
 * on each row is its current list position, so it follows any reordering rather than the stored
 * order value. onDrop and onRemove change only the backing list, which the caller also holds.
 * Aviso shows a blocking message dialog on the activity.
 */
package quaritix.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.app.R;
import quaritix.beans.OrdenDia;

public class OrdVisitaAdapter extends BaseAdapter {

	protected Activity activity;
    protected ArrayList<OrdenDia> items;
    
 	/**
 	 * item is overwritten with the bean being drawn on every getView call. Between calls it holds
 	 * the last row drawn, not a selected one.
 	 */
 	int posimg;
 	Context context;
	OrdenDia item;
	int orden = 0;

    public OrdVisitaAdapter(Activity activity, ArrayList<OrdenDia> items) {
        this.activity = activity;
        this.items = items;
        this.context = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {    	
        // Returns the position itself, boxed as an Integer, rather than the bean. Use the named
        // getters to read fields.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }
    
    public String getcNomFis(int posicion){
    	return items.get(posicion).getcNomFis();
    }
    
    public String getcNomCom(int posicion){
    	return items.get(posicion).getcNomCom();
    }
    
    public String getcCodigo(int posicion){
    	return items.get(posicion).getcOrdDiaCliente();
    }
    
    public int getiDE(int posicion){
    	return items.get(posicion).getiOrdDiaDirEnvio();
    }
    
    public int getiOrden(int posicion){
    	return items.get(posicion).getiOrdDiaOrden();
    }
    
    public String getcDireccion(int posicion){
    	return items.get(posicion).getcDireccion();
    }
    
    public String getcSigla(int posicion){
    	return items.get(posicion).getcSigla();
    }
    
    public int getiRuta(int posicion){
    	return items.get(posicion).getiOrdDiaRuta();
    }
    
    public String getcDias(int posicion) {
    	return items.get(posicion).getcOrdDiaDia();
	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
                
        if (convertView == null) { 
        	LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	vi = inflater.inflate(R.layout.item_ordvisita, null);        	
        }   
      //Asociamos tag al View        
        vi.setTag(new Integer(position));        
        
        LinearLayout ly1 = (LinearLayout) vi.findViewById(R.id.ly1);        
        
        //Asociamos tag a los TextView
        TextView tvDesc = (TextView) vi.findViewById(R.id.tvnombreFis); 
        tvDesc.setTag(new Integer(position));

        TextView tvNombreCom = (TextView) vi.findViewById(R.id.tvnombreCom);
        TextView tvcCodigo = (TextView) vi.findViewById(R.id.tvcod);
        TextView tvde = (TextView) vi.findViewById(R.id.tvde);
        TextView tvdire = (TextView) vi.findViewById(R.id.tvdireccion);
        TextView tvorden = (TextView) vi.findViewById(R.id.tvorden);
        TextView tvSituacion = (TextView) vi.findViewById(R.id.tvsituacion);
        TextView tvFreq = (TextView) vi.findViewById(R.id.tvfreq);
        
        item = items.get(position);
        String sDescFis="",sNombreCom="",scodigo="",sDireccion="",sSigla="";
        int iDirEnvioCli=0;
        sDescFis = item.getcNomFis();
        sNombreCom = item.getcNomCom();
        scodigo = item.getcOrdDiaCliente(); 
        sDireccion = item.getcDireccion();
        sSigla = item.getcSigla();
        iDirEnvioCli = item.getiOrdDiaDirEnvio();
        String freq= item.getcOrdDiaDia();
            
        // iBaja 2 marks the customer as cancelled (red), 0 as inactive (yellow) and 1 as active
        // (white, no label). Any other value leaves the recycled row's previous status.
        if(item.getiBaja() == 2)
        {
        	tvSituacion.setText("(BAJA)");
        	tvSituacion.setTextColor(Color.RED);
        	tvDesc.setBackgroundColor(Color.RED);
        }
        else{
            if(item.getiBaja() == 0){    	
            	tvSituacion.setText("(INACTIVO)");
            	tvSituacion.setTextColor(Color.parseColor("#D7DF01"));
            	tvDesc.setBackgroundColor(Color.YELLOW);
            }
            else{if(item.getiBaja() == 1){	
            		tvSituacion.setText("");
            		tvDesc.setBackgroundColor(Color.WHITE);
            	}
            }
        }
        // The frequency is shown in brackets, for example "(S)".
        tvFreq.setText("(" + item.getcFreq() + ")");
        
        tvDesc.setText(sDescFis);
        tvNombreCom.setText(sNombreCom);
        tvcCodigo.setText(scodigo.trim());
        // The delivery address number is zero-padded, so 7 shows as "007".
        tvde.setText(String.format(Locale.getDefault(), "%03d", iDirEnvioCli));
        // With an abbreviation, the address reads like "C/ Main Street". Without one, only the
        // address is shown.
        if(sSigla.trim().equals(""))
        	tvdire.setText(sDireccion);
        else
        	tvdire.setText(sSigla + "/ " + sDireccion);
        // The displayed order is position + 1, padded to three digits, so the first row reads
        // "001" whatever getiOrden returns.
        tvorden.setText(String.format(Locale.getDefault(), "%03d", (position + 1)));        
        return vi;
    }
    
    public void onRemove(int which) {
        // Negative indices are ignored. The adapter does not call notifyDataSetChanged itself, so
        // the caller must refresh the list.
        if (which < 0 || which > items.size()) return;
        items.remove(which);
    }
    
    /**
     * The item is removed before it is inserted, so to indexes the shortened list. Moving 0 to 2
     * in [A,B,C,D] gives [B,C,A,D]. Observers are not notified here.
     */
    public void onDrop(int from, int to) {
        OrdenDia temp = items.get(from);
        items.remove(from); //Elimina el item de la posición anterior
        items.add(to, temp); //Inserta el elemento en la nueva posición
    }
    
    /**
     * The dialog can be closed only with its single neutral button. It needs the activity context
     * given to the constructor.
     */
    public void Aviso(String str) {			
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle("Teradroid (Madinsa)");
	    builder.setMessage(str); 
	    builder.setCancelable(false);		
	    builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int id) {
		    	dialog.cancel();
		    	dialog.dismiss();
		    }
	     });

	    AlertDialog alert11 = builder.create();
	    alert11.show();
	 }
}
