/*
 * Renders sales objectives as rows with a two-part horizontal bar: the achieved part and the
 * remaining part take LinearLayout weights that add up to 100. Types "2", "3", "4", "6" and "7"
 * are targets to reach, shown as Objetivo/Conseguido, with a rating bar once they are met. Type
 * "5" is a ceiling, shown as Permitido/Revisado with the bar colours reversed, and it never shows
 * the rating. A row of any other type is returned after only its views have been looked up, with
 * none of them changed. The getters expose bean fields by position for the calling screen.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.app.R;
import quaritix.beans.MdShared;
import quaritix.beans.Objetivos;

public class ObjetivosAdapter extends BaseAdapter {

	/**
	 * This static cache is shared by every instance of the adapter and is sized for 7 entries.
	 */
	static SparseArray<Bitmap> imagenesEscaladas = new SparseArray<Bitmap>(7);
	int pi = 0;
	int posi = -1;
	
	protected Activity activity;
    protected ArrayList<Objetivos> items;

    public ObjetivosAdapter(Activity activity, ArrayList<Objetivos> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * These listener constructors ignore the listener and leave activity null. getView then takes
     * its inflater from the parent's context instead.
     */
    public ObjetivosAdapter(AdapterView.OnItemClickListener inlistener,
			ArrayList<Objetivos> lista_objetivos) {
    	this.items = lista_objetivos;		
	}

	public ObjetivosAdapter(View.OnTouchListener inlistener,
			ArrayList<Objetivos> lista_objetivos) {
		this.items = lista_objetivos;		
	}

	@Override
    public int getCount() {
        return items.size();
    }
    
    public void clear() {
    	items.clear();
    }
    
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int posicion) {
        // The row id is the objective's iObjInd.
        return items.get(posicion).getiObjInd();
    }

    public String getcCodigo(int posicion){
    	return items.get(posicion).getcObjArt();
    }
    
    public int getiPre(int posicion){
    	return items.get(posicion).getiObjPre();
    }
        
    public String getcDesArt(int posicion){
    	return items.get(posicion).getcObjDes();
    }
    public float getdPorcentaje(int posicion){  
    	return items.get(posicion).getdObjPor();
    }
    
    public String getcTipo(int posicion){  
    	return items.get(posicion).getcObjTipo();
    }
    public float getdObjetivo(int posicion){
    	return  items.get(posicion).getdObjObjetivo();
    }
    public float getdConseguido(int posicion){
    	return items.get(posicion).getdObjActual();
    }    
    public float getdNeto(int posicion){     
    	return items.get(posicion).getdObjNeto();
    }  
    public String getcFeIni(int posicion){
    	return items.get(posicion).getcObjFeIni();
    }
    public String getcFeFin(int posicion){
    	return items.get(posicion).getcObjFeFin();
    }
    public String getcFeWork(int posicion){
    	return items.get(posicion).getcFechaWork();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {	    
    	View vi=convertView;	    	
    	try{
	    	if (convertView == null) {
	        	// A null activity happens only with the listener constructors. In that case the
	        	// inflater comes from the ListView's own context.
	        	LayoutInflater inflater = activity != null ? (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) : LayoutInflater.from(parent.getContext());
	        	vi = inflater.inflate(R.layout.item_objetivos, null);
	        }
		    TextView tvAux1 = (TextView) vi.findViewById(R.id.tvDescripcion);
		    TextView tvAux2 = (TextView) vi.findViewById(R.id.tvObjetivo);
		    TextView tvAux3 = (TextView) vi.findViewById(R.id.tvConseguido);
		    TextView tvRestan = (TextView) vi.findViewById(R.id.textView31);		    
		    TextView tvRestar = (TextView) vi.findViewById(R.id.textView41);
		    TextView tvcod = (TextView) vi.findViewById(R.id.tvcod);		    
		    TextView tvFin = (TextView) vi.findViewById(R.id.tvfinalizado);	
		    RatingBar rating = (RatingBar) vi.findViewById(R.id.ratingBar1);
		    LinearLayout lyBarraCon = (LinearLayout) vi.findViewById(R.id.lyBarraCon);
	    	LinearLayout lyBarraRes = (LinearLayout) vi.findViewById(R.id.lyBarraRes);
	    	LinearLayout.LayoutParams params1= (LinearLayout.LayoutParams)lyBarraCon.getLayoutParams(); 
	    	LinearLayout.LayoutParams params2= (LinearLayout.LayoutParams)lyBarraRes.getLayoutParams();	    	
		    Objetivos objetivos =items.get(position);
		    String ctipo = objetivos.getcObjTipo();		    
		    float dAux1= objetivos.getdObjObjetivo();
		    float dAux2= objetivos.getdObjActual();
		    float dPorcentaje = objetivos.getdObjPor();
		    String cinicio = objetivos.getcObjFeIni();
		    String cfin = objetivos.getcObjFeFin();
		    String cFeWork = objetivos.getcFechaWork();
		    // These five types are all shown as targets to reach, with the achieved part in blue.
		    if(ctipo.trim().equals("3") || ctipo.trim().equals("2") || ctipo.trim().equals("4") || ctipo.trim().equals("6") || ctipo.trim().equals("7")){
		    	lyBarraCon.setBackgroundResource(R.drawable.degradado_azul);
			    tvAux1.setText(objetivos.getcObjDes().trim());
			    if(!objetivos.getcObjArt().trim().equals("")){
			    	tvcod.setVisibility(View.VISIBLE);
			    	// The presentation is zero-padded to three digits, so article "A12" with
			    	// presentation 5 shows "A12/005". A presentation of -1 means none, and only
			    	// the code is shown.
			    	tvcod.setText(objetivos.getcObjArt().trim() + (objetivos.getiObjPre() != -1 ? "/" + String.format(Locale.getDefault(), "%03d", objetivos.getiObjPre()) : ""));
			    }
				else{
					tvcod.setVisibility(View.GONE);
				}			    
			    tvAux2.setText("Objetivo:"+MdShared.fFormataVer(dAux1, 2));
			    tvAux3.setText("Conseguido:"+MdShared.fFormataVer(dAux2, 2) + "  Porc: "  + MdShared.fFormataVer(dPorcentaje, 2)+"%");
			    tvRestan.setText(MdShared.fFormataVer(dAux2, 2));
			    // The remaining amount is objective minus achieved. For example, 500 and 320 give
			    // 180.
			    tvRestar.setText(MdShared.fFormataVer((dAux1-dAux2), 2));
				// Above 100% the weights are fixed at 80/20 so the bar does not overflow. The
				// right segment turns blue and the remaining text is cleared. Below 100%, 35%
				// gives weights 35 and 65.
				if(dPorcentaje >=100){
					params1.weight = 80;	
					params2.weight = 20;
					lyBarraRes.setBackgroundResource(R.drawable.degradado_azul);
					tvRestar.setText("");        
					rating.setVisibility(View.VISIBLE);		
				}
				else{
					params1.weight = dPorcentaje;	
					params2.weight = 100-dPorcentaje;
					rating.setVisibility(View.GONE);
					lyBarraRes.setBackgroundResource(R.drawable.degradado_rojo);
				}
				// The params are assigned back so the layout applies the new weights.
				lyBarraCon.setLayoutParams(params1); 
				lyBarraRes.setLayoutParams(params2);	
				// The end date is compared as a string. It orders by date only for fixed-width,
				// year-first formats such as yyyyMMdd. If either date is missing, tvFin keeps its
				// previous visibility.
				if(cfin!= null && !cfin.trim().equals("") && cFeWork!= null && !cFeWork.trim().equals("")){
					if(cfin.compareTo(cFeWork)<0){// negativo si cfin es anterior a cFeWork
						tvFin.setVisibility(View.VISIBLE);
					}
					else{
						tvFin.setVisibility(View.GONE);  	
					}
				}
		    }		    
		    else if(ctipo.trim().equals("5")){
		    	lyBarraCon.setBackgroundResource(R.drawable.degradado_rojo);
		    	tvFin.setVisibility(View.GONE);
			    tvAux1.setText(objetivos.getcObjDes().trim());
			    if(objetivos.getcObjArt().trim().equals("")){
			    	tvcod.setVisibility(View.VISIBLE);
			    	// Without an article, the code line shows the net amount in euros.
			    	tvcod.setText("Neto: "+ MdShared.fFormataVer(objetivos.getdObjNeto(), 2) + "\u20AC");
			    }
				else{
					tvcod.setVisibility(View.VISIBLE);
					// Unlike the target types, the presentation here is neither padded nor checked
					// for -1.
					tvcod.setText(objetivos.getcObjArt().trim() + "/" + objetivos.getiObjPre());
				}		
			    
			    tvAux2.setText("Permitido:"+MdShared.fFormataVer(dAux1, 2) + "\u20AC");
			    tvAux3.setText("Revisado:"+MdShared.fFormataVer(dAux2, 2) + "\u20AC Porc: "  + MdShared.fFormataVer(dPorcentaje, 2)+"%");
			    tvRestan.setText(MdShared.fFormataVer(dAux2, 2));
			    tvRestar.setText(MdShared.fFormataVer((dAux1-dAux2), 2));
				// Reaching 100% of the ceiling fills the bar in red. Below it, the unused
				// allowance shows in blue.
				if(dPorcentaje >=100){
					params1.weight = 80;	
					params2.weight = 20; 
					lyBarraRes.setBackgroundResource(R.drawable.degradado_rojo);
					tvRestar.setText("");        
					rating.setVisibility(View.GONE);		
				}
				else{
					params1.weight = dPorcentaje;	
					params2.weight = 100-dPorcentaje;
					rating.setVisibility(View.GONE);
					lyBarraRes.setBackgroundResource(R.drawable.degradado_azul);
				}	
				
				lyBarraCon.setLayoutParams(params1); 
				lyBarraRes.setLayoutParams(params2);
		    }
	    	
	    	return vi;
    	}
    	catch(Exception e){
    		 System.err.println("Error occured: " + e.getMessage());
		     e.printStackTrace();
    	}
    	return vi;
    }
    
    
    public void toColor(int position){
    	posi = position;
    }

    
}
