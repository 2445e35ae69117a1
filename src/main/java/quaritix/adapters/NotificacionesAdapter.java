/*
 * Adapts a list of EEOportunidades notices into rows styled by notice type: orange for "OP", blue
 * for "NT" and red for "DN". Rows whose iTipoLin is 1 are header rows that show only the centred
 * bold message. Other rows are detail rows. For "OP" and "DN" detail rows, getView reads an extra
 * description from the shared SQLiteDatabase: an article description through GestorArt, a grouping
 * name through AgruProm, or a lot description through GestorLotProm. The database handle is passed
 * in by the caller and kept for every lookup, so it must stay open while the list is shown. Each
 * row's visibility follows the item's lVisible flag.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import quaritix.app.R;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorLotProm;
import quaritix.beans.EEOportunidades;

public class NotificacionesAdapter extends BaseAdapter {

	protected Activity activity;
    protected ArrayList<EEOportunidades> items;
    
    /**
     * Nothing in this class assigns these public coordinates, and the two getters below return
     * them whatever position is passed.
     */
    public float lastTouchedX = 0.0f, lastTouchedY = 0.0f;
    private SQLiteDatabase db;
    
    public NotificacionesAdapter(Activity activity, ArrayList<EEOportunidades> items,SQLiteDatabase db) {
        this.activity = activity;
        this.items = items;
        this.db=db;
    }
    
    @Override 
    public int getItemViewType(int position) {
    	EEOportunidades obj = items.get(position);
    	
    	// View type is 0 when the trimmed cPermiteAnu flag is "0" and 2 for any other value.
    	return (obj.getcPermiteAnu().trim().equals("0") == true ? 0 : 2);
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
        // The row id comes from the bean's iID.
        return items.get(position).getiID();
    }
    
    public float getlastTouchedX(int posi) {
        return lastTouchedX;
    }
    
    public float getlastTouchedY(int posi) {
        return lastTouchedY;
    }
    
    public String getCodigoArt(int posi){
    	return items.get(posi).getcArticulo();
    }
    
    public int getPresArt(int posi){
    	return items.get(posi).getiPress();
    }
    public String getcAgru(int posi){
    	return items.get(posi).getcAgru();
    }
    public int getiLotProm(int posi){
    	return items.get(posi).getiLotProm();    	
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        EEOportunidades item = items.get(position);
        String sCad="";
        // Rows are recycled, so every style below is set again on each call. Otherwise a reused
        // row would keep the previous item's look.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            	vi = inflater.inflate(R.layout.item_notificaciones, null);
        }   
        TextView tvDesc = (TextView) vi.findViewById(R.id.tvDescripcion);
        TextView tvTexto = (TextView) vi.findViewById(R.id.tvTexto);
        LinearLayout ly1 = (LinearLayout) vi.findViewById(R.id.fondo1);
        LinearLayout princ = (LinearLayout) vi.findViewById(R.id.princ);
        // A header row hides tvTexto and shows the message itself in tvDesc. A type other than OP,
        // NT or DN leaves whatever background the row already had.
        if(item.getiTipoLin()==1){
        	if(item.getcTipo().trim().equals("OP"))ly1.setBackgroundResource(R.drawable.efecto_redondeo_naranja);
        	else{if(item.getcTipo().trim().equals("NT"))ly1.setBackgroundResource(R.drawable.efecto_redondeo_azul);
        		else{if(item.getcTipo().trim().equals("DN"))ly1.setBackgroundResource(R.drawable.efecto_redondeo_rojo);
        		}
        	}
        	tvTexto.setVisibility(View.GONE);        	
        	tvDesc.setVisibility(View.VISIBLE);
        	tvDesc.setGravity(Gravity.CENTER);
        	tvDesc.setTypeface(tvDesc.getTypeface(), Typeface.BOLD);
        	tvDesc.setText(item.getcMess().trim());
        	// Height is reset to WRAP_CONTENT in both branches so a recycled row takes the height
        	// of its new content.
        	ly1.getLayoutParams().height=FrameLayout.LayoutParams.WRAP_CONTENT; 
        	ly1.setGravity(Gravity.CENTER);
        }
        else {	        
        	// A detail row shows the message in tvTexto and a left-aligned description above it.
        	tvTexto.setVisibility(View.VISIBLE);
        	ly1.getLayoutParams().height=FrameLayout.LayoutParams.WRAP_CONTENT;
           	tvDesc.setGravity(Gravity.LEFT);
           	ly1.setGravity(Gravity.LEFT);
	        if(item.getcTipo().trim().equals("OP"))
	        {
	        	tvDesc.setVisibility(View.VISIBLE);
	        	ly1.setBackgroundResource(R.drawable.efecto_redondeo_narajaclaro);
	        	// The description source goes by priority: article code first, then grouping code,
	        	// then lot number. If all three are empty, tvDesc is left blank.
	        	tvDesc.setText("");
	        	if(!item.getcArticulo().trim().equals("")){
	        		// The article description is looked up with both the article code and its
	        		// presentation number.
	        		sCad= new GestorArt(db).leeDescripcion((item.getcArticulo()),(item.getiPress()));
		    		tvDesc.setText(item.getcArticulo().trim() + "\n" + sCad);
	    		}
	    		else{if(!item.getcAgru().trim().equals("")) {
		    			sCad = AgruProm(item.getcAgru());
		    			tvDesc.setText(item.getcAgru().trim() + "\n" + sCad);
		    		
	    			}
	    			else{if(item.getiLotProm()!=0) {
				    		sCad= new GestorLotProm(db).DescripcionLote(item.getiLotProm());	
				    		// The lot number is an int, so the text reads, for example, "42" on
				    		// the first line and the lot description on the next.
				    		tvDesc.setText(item.getiLotProm() + "\n" + sCad);	    				
	    				}
	    			}
	    		}	    			
	        	// OP detail rows put the looked-up description in italics and the message in bold.
	        	tvDesc.setTypeface(tvDesc.getTypeface(), Typeface.ITALIC);
	        	
	        	tvTexto.setTypeface(tvTexto.getTypeface(), Typeface.BOLD);	
	        	tvTexto.setText(item.getcMess().trim());
	        	        	        		                	
	        }        		          
	        // NT detail rows need no lookup: the description is hidden and the message is shown
	        // without trimming.
	        if(item.getcTipo().trim().equals("NT"))	  {
	        	tvDesc.setVisibility(View.GONE);
	        	ly1.setBackgroundResource(R.drawable.efecto_redondeo_azulclaro);     
	    		tvDesc.setText("");
	    		tvTexto.setText(item.getcMess());      	
	        	       	
			}
	        if(item.getcTipo().trim().equals("DN"))	
			{
				tvDesc.setVisibility(View.VISIBLE);
				ly1.setBackgroundResource(R.drawable.efecto_redondeo_rojoclaro);    		    		
				tvDesc.setText("");
				// DN uses the same article, grouping and lot priority as OP, but the description
				// is bold and the message italic.
				if(!item.getcArticulo().trim().equals("")) {
					sCad= new GestorArt(db).leeDescripcion((item.getcArticulo()),(item.getiPress()));
		    		tvDesc.setText(item.getcArticulo().trim() + "\n" + sCad);		   
				}else{if(!item.getcAgru().trim().equals("")) {
						sCad = AgruProm(item.getcAgru());
						tvDesc.setText(item.getcAgru().trim() + "\n" + sCad);
					}else{if(item.getiLotProm()!=0) 
							{
							sCad= new GestorLotProm(db).DescripcionLote(item.getiLotProm());
							tvDesc.setText(item.getiLotProm() + "\n" + sCad);
							}
						}
				}				
				tvDesc.setTypeface(tvDesc.getTypeface(), Typeface.BOLD);
	        	
	        	// tvTexto is hidden when the DN message is blank, so the row shrinks to the
	        	// description alone.
	        	if(!item.getcMess().trim().equals("")){
	        		tvTexto.setVisibility(View.VISIBLE);
	            	tvTexto.setTypeface(tvTexto.getTypeface(), Typeface.ITALIC);	            	
	        		tvTexto.setText(item.getcMess().trim());
		        	
	        	}	    
	        	else{	        		
	        		tvTexto.setVisibility(View.GONE);
	        	}
	        	       	
			}			
        }       
        // A hidden item still counts in getCount. Its row is set to GONE rather than removed from
        // the list.
        if (items.get(position).islVisible()) {
            vi.setVisibility(View.VISIBLE);                
        }           
        else {
            vi.setVisibility(View.GONE);
        }
        return vi;
    }
   
    /**
     * Returns the name of the promotion grouping whose trimmed code matches the trimmed cagru.
     * Both sides are trimmed, so padding in the table or in the argument does not stop a match. If
     * no row matches or any exception is thrown, the result is "". If several rows match, the
     * first is used.
     */
    public String AgruProm(String cagru){
    	String cAux= "";
    	String StrQry="";
    	try{
    		StrQry ="SELECT fcAgPNombre FROM AGPROMOS WHERE TRIM(fcAgPAgrupacion) = ?";
    		Cursor c = db.rawQuery(StrQry,new String[]{cagru.trim()});
	    	if (c.moveToFirst()){
	    		cAux = c.getString(0);     		    		
	    	}
	    	c.close();
    	}catch(Exception e){}	    		
    	return cAux;
    }
    
}
