/*
 * Serves two unrelated kinds of row, chosen once by the constructor. With plInfoCli false it lists
 * IncDay entries as expense lines with description, paid amount and cash amount, negated and red
 * when the sign is "2". With plInfoCli true it lists InfoCli entries, using one layout for survey
 * rows (month "MES") and another for monthly sales rows. Sales rows compare current and previous
 * sales and promotions as percentage changes, and plClave hides the sales figures. Only the list
 * that matches the flag is set, and count, item and id read that list.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import quaritix.app.R;
import quaritix.beans.IncDay;
import quaritix.beans.InfoCli;
import quaritix.beans.MdShared;

public class LinGastosAdapter extends BaseAdapter{
	protected Activity activity;
    /**
     * Set only by the first constructor and left null in InfoCli mode.
     */
    protected ArrayList<IncDay> IncDay;
    /**
     * Set only by the second and third constructors.
     */
    protected ArrayList<InfoCli> lista_infoCli;
    private boolean plInfoCli = false;
    /**
     * When true, sales rows hide current sales, previous sales and the sales change.
     */
    private boolean plClave = false;
    
    
    public LinGastosAdapter (Activity activity, ArrayList<IncDay> IncDay) {
        this.activity = activity;
        this.IncDay=IncDay;
        
    }
    
    public LinGastosAdapter (Activity activity, ArrayList<InfoCli> lista_infoCli, boolean plInfoCli) {
        this.activity = activity;
        this.plInfoCli = plInfoCli;
        this.lista_infoCli =lista_infoCli;
    }
    
    public LinGastosAdapter (Activity activity, ArrayList<InfoCli> lista_infoCli, boolean plInfoCli,boolean plClave) {
        this.activity = activity;
        this.plInfoCli = plInfoCli;
        this.lista_infoCli =lista_infoCli;
        this.plClave = plClave;
    }
    
    
    /**
     * Count, item and id all follow plInfoCli, so the list of the other mode is never read.
     */
    @Override
    public int getCount() {
    	if(!plInfoCli){
    		return IncDay.size();
    	}else{
        	return lista_infoCli.size();
        }
    	
    }
    
    @Override
    public Object getItem(int arg0) {
    	if(!plInfoCli){
    		return IncDay.get(arg0);
    	}else{
        	return lista_infoCli.get(arg0);
        }
    }
    
    /**
     * Ids come from the items: the order number for expense lines and the InfoCli id otherwise.
     */
    @Override
    public long getItemId(int arg0) {
    	if(!plInfoCli){
    		return IncDay.get(arg0).getiOrd();
    	}else{
        	return lista_infoCli.get(arg0).getiID();
        }
    }
    
    /**
     * Position-based accessors for callers. getOrden through getAge read the expense list and work
     * only in that mode; getID works only in InfoCli mode.
     */
    public int getOrden(int posicion){
    	return IncDay.get(posicion).getiOrd();
    }
    public int getInci(int posicion){
    	return IncDay.get(posicion).getiInci();
    }
    public String getDesc(int posicion){
    	return IncDay.get(posicion).getcDes();
    }
    public String getSigno(int posicion){
    	return IncDay.get(posicion).getcSigno();
    }
    public float getPagado(int posicion){
    	return IncDay.get(posicion).getdPagado();
    }
    public float getEfec(int posicion){
    	return IncDay.get(posicion).getdEfec();
    }
    public String getFecha(int posicion){
    	return IncDay.get(posicion).getcFecha();
    }
    public String getHora(int posicion){
    	return IncDay.get(posicion).getcHora();
    }
    public int getAge(int posicion){
    	return IncDay.get(posicion).getiAge();
    }
    public int getID(int posicion){
    	return lista_infoCli.get(posicion).getiID();
    }
    
    @Override
    public View getView(int posicion, View convertView, ViewGroup parent) {
    	View vi=convertView;
    	if(!plInfoCli){
    	// Any exception while binding is printed and swallowed, and the view is returned as it
    	// stands.
    	try{
    		final IncDay dir = IncDay.get(posicion);
            if(convertView==null){
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.item_lineasgastos, null);
            }
            LinearLayout fondo=(LinearLayout)vi.findViewById(R.id.fondo);
            TextView tvDes=(TextView)vi.findViewById(R.id.tvDes);
            TextView tvImp=(TextView)vi.findViewById(R.id.tvImp);
            TextView tvEfec=(TextView)vi.findViewById(R.id.tvEfec);
            
            int lnOrd=dir.getiOrd();
            
            tvDes.setText(dir.getcDes());
            // Sign "2" marks an outgoing amount. Both values are negated before being formatted
            // with two decimals, e.g. paid 12.5 is formatted from -12.5, and both are drawn red.
            if(dir.getcSigno().trim().equals("2")){
            	tvImp.setTextColor(Color.parseColor("#F50D0D"));
            	tvEfec.setTextColor(Color.parseColor("#F50D0D"));
            	tvImp.setText(MdShared.fFormataVer(0-dir.getdPagado(), 2));
            	tvEfec.setText(MdShared.fFormataVer(0-dir.getdEfec(), 2));
            }
            else{
            	// Reset to black so a recycled row that was red does not keep that colour.
            	tvImp.setTextColor(Color.parseColor("#000000"));
            	tvEfec.setTextColor(Color.parseColor("#000000"));
            	tvImp.setText(MdShared.fFormataVer(dir.getdPagado(), 2));
            	tvEfec.setText(MdShared.fFormataVer(dir.getdEfec(), 2));
            	
            }
            
            
    	}catch(Exception e){
    		System.err.println("Error occured: " + e.getMessage ());
    		e.printStackTrace();
    	}
        
    	}else{	
    		try{InfoCli dir = lista_infoCli.get(posicion);
	            // Two layouts share this list, so a recycled view is reused only if it is the same
	            // kind. A view without tvMes is the survey layout; one with it is the sales
	            // layout. A mismatch, e.g. a sales view offered for a "MES" row, forces a new
	            // inflate.
	            if(convertView==null || (vi.findViewById(R.id.tvMes)==null) != dir.getcMES().trim().equals("MES")){
	                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                if(dir.getcMES().trim().equals("MES")){//=================MUESTRA ENCUESTA
	                	vi = inflater.inflate(R.layout.item_encuesta, null);
	                }else{//===============================Muestra Venta anterior item_infovencli
	                	vi = inflater.inflate(R.layout.item_infovencli, null);
	                }
	                
	            }
	            
	            if(dir.getcMES().trim().equals("MES")){//=================MUESTRA ENCUESTA
	            	TextView tvArticulo=(TextView)vi.findViewById(R.id.tvArticulo);//MES
		            TextView tvDescripcionArt=(TextView)vi.findViewById(R.id.tvDescripcionArt);//Descripcion
		            
		            tvArticulo.setText("");
		            // Survey rows leave the article field empty and show the key in brackets
		            // before the name.
		            tvDescripcionArt.setText("("+dir.getcKEy()+")  "+dir.getcNom());
	            }else{
	            	TextView tvmes=(TextView)vi.findViewById(R.id.tvMes);//MES
	            	
		            TextView tvventaact=(TextView)vi.findViewById(R.id.tvVenAct);//Ventas
		            TextView tvventasant=(TextView)vi.findViewById(R.id.tvVenAnt);//VentasAnt
		            TextView tvprommat=(TextView)vi.findViewById(R.id.tvPrAct);//Promocion de la materia
		            TextView tvpromant=(TextView)vi.findViewById(R.id.tvPrAnt);//Promocion Anterior
		            TextView tvprompor=(TextView)vi.findViewById(R.id.tvPrPorc);
		            TextView tvprompVen=(TextView)vi.findViewById(R.id.tvVenPorc);
		            LinearLayout lycolor=(LinearLayout)vi.findViewById(R.id.lycolorventas);
		            LinearLayout lyColorPromociones=(LinearLayout)vi.findViewById(R.id.lycolorpromo);
		            if(plClave){
		            	tvventaact.setVisibility(View.GONE);
		            	tvventasant.setVisibility(View.GONE);
		            	tvprompVen.setVisibility(View.GONE);
		            }else{
		            	tvventaact.setVisibility(View.VISIBLE);
		            	tvventasant.setVisibility(View.VISIBLE);
		            	tvprompVen.setVisibility(View.VISIBLE);
		            }
		            // The pattern prints up to three fraction digits and drops trailing zeros,
		            // e.g. 12.5 gives "12.5" and 7.0 gives "7".
		            DecimalFormat formate = new DecimalFormat("##.###");
		            tvmes.setText(dir.getcMES());
		            tvventaact.setText(String.valueOf(formate.format(dir.getVentas())));
		            tvventasant.setText(String.valueOf(formate.format(dir.getVentasAnt())));
		            // Promotion totals add the internal and external figures, for both the current
		            // and the previous period.
		            tvprommat.setText(String.valueOf(formate.format(dir.getPromInt()+dir.getPromEx())));
		            tvpromant.setText(String.valueOf(formate.format((dir.getPromIntAnt()+dir.getPromExtAnt()))));
		            // The totals row (month "TOT") gets the same border on both blocks; monthly
		            // rows get two different borders.
		            if(dir.getcMES().trim().equals("TOT")){
		            	lycolor.setBackgroundResource(R.drawable.bordecliente);
		            	lyColorPromociones.setBackgroundResource(R.drawable.bordecliente);
		            }else{
		            	lycolor.setBackgroundResource(R.drawable.bordeladoright);
		            	lyColorPromociones.setBackgroundResource(R.drawable.bordeverde);
		            }
		            // Percentage change of sales against the previous period. No current sales
		            // gives -100. Current sales with no previous sales gives Redondea(100,2).
		            // Otherwise the result is (current/previous*100)-100 rounded by Redondea to 2
		            // places, e.g. 150 against 120 gives 25.
		            float calculo=0;
		            if(dir.getVentas()==0){
		            	calculo=-100;
		            }else{
		            	if(dir.getVentasAnt()==0){
			            	calculo=MdShared.Redondea(100,2);
			            }else{
			            	
			            	calculo=MdShared.Redondea(((dir.getVentas()/dir.getVentasAnt())*100)-100,2);
			            	 
			            	
			            }
		            }
		            
		            // Only strictly positive changes are green; zero and negative changes are red.
		            if(calculo>0 ){
		            	tvprompVen.setTextColor(Color.parseColor("#4EE621"));
		            	
		            }else{
		            	tvprompVen.setTextColor(Color.parseColor("#F32D20"));
		            }
		            // Splits the float's text at the point. A whole value such as 25.0 has
		            // fraction part "0" and is printed through the pattern as "25 %", while 12.34
		            // is printed as is, "12.34 %".
		            String [] afectado=String.valueOf(calculo).split("\\.");
			        if(String.valueOf(afectado[1]).equals("0")){
			        	tvprompVen.setText(formate.format(calculo)+" %");
			        }else{
			        	tvprompVen.setText(calculo+" %");
			        }
		            
		           
		            
		            
		            // The same rules are applied to the promotion totals, reusing calculo and
		            // writing to tvprompor.
		            if((dir.getPromInt()+dir.getPromEx())==0){
		            	calculo=-100;
		            }else{
		            	if((dir.getPromIntAnt()+dir.getPromExtAnt())==0){
			            	calculo=MdShared.Redondea(100,2);
			            }else{
			            	calculo=MdShared.Redondea((((dir.getPromInt()+dir.getPromEx())
		     		    			/(dir.getPromIntAnt()+dir.getPromExtAnt()))*100)-100,2);
			            }
		            }
		            if(calculo>0 ){
		            	tvprompor.setTextColor(Color.parseColor("#4EE621"));
		            	
		            }else{
		            	tvprompor.setTextColor(Color.parseColor("#F32D20"));
		            }
		            
		            // The same whole-number check as for sales, applied to the promotion change.
		            String [] afectado1=String.valueOf(calculo).split("\\.");
			        if(String.valueOf(afectado1[1]).equals("0")){
			        	tvprompor.setText(formate.format(calculo)+" %");
			        }else{
			        	tvprompor.setText(calculo+" %");
			        }
	            }
	            
            
    	}catch(Exception e){
    		System.err.println("Error occured: " + e.getMessage ());
    		e.printStackTrace();
    	}
    	}
        return vi;
    }
    
}
