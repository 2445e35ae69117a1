/*
 * Shows the traceability lines of one order line for a single article and presentation. onCreate
 * takes the order key, line, article and decimal count from the intent extras, opens the database
 * through AbrirBD and then runs Listado. Listado first reads the article's multiples and type,
 * then loads the matching PedLinTRZ rows into Lista_trz, splitting each quantity into whole groups
 * and a remainder, and hands the list to LinTrzTrasAdapter. Listado needs db, so it runs only
 * after AbrirBD succeeds.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.LinTrzTrasAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.beans.TrasLinTRZ;

public class FrmListaPedTRZ extends Activity{
      private Button btnSalir;
	  private GestorBD myBDAdapter;
	  private SQLiteDatabase db;
	  private TrasLinTRZ oLinTRZ;
	  private ListView lv;
	  private int piEje, piTer, piLinea, piSubLinea,piPress, piCen, piDeciCan;
	  private float pdNum;
	  /**
	   * pcNomAgru picks the grouping level for the multiple in Listado; onCreate sets it to
	   * Logistica, so the multiple used is fdArtMult times fdArtUndCom times fdArtUndLog.
	   */
	  private String pcPedido, pcSer, pcArticulo, pcDes,pcNomAgru;
	  private TextView tvTitu;
	  private ArrayList<TrasLinTRZ> Lista_trz = new ArrayList<TrasLinTRZ>();
		
    @Override
    protected void onCreate(Bundle savedInstanceState) {        
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_listatratrz);
        
        // recupero informacion pasada en el intent
        Bundle bValores = getIntent().getExtras();
		// getExtras is read without a null check, so the screen must be started with these extras;
		// a missing int or float key reads as 0.
		pcPedido = bValores.getString("pedido");
		piLinea = bValores.getInt("linea");
		piSubLinea = bValores.getInt("sublinea");
		pcArticulo = bValores.getString("codigo");
		piPress = bValores.getInt("presentacion");
		pcDes = bValores.getString("descripcion");
		piEje = bValores.getInt("ejercicio");
		pcSer = bValores.getString("serie");
		piCen = bValores.getInt("centro");
		piTer = bValores.getInt("terminal");
		pdNum = bValores.getFloat("numero");
		piDeciCan = bValores.getInt("decican");
		pcNomAgru = "Logistica";
		
		tvTitu = (TextView) findViewById(R.id.tvTitulo);
		tvTitu.setText(pcDes);
		lv = (ListView) findViewById(R.id.listView1);
		
		btnSalir = (Button)findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {  
		public void onClick(View v) { 
			finish();
		}
		});
		
	
		// Listado runs only when the database opened; otherwise the warning is shown and the
		// activity finishes once the warning is accepted.
		if (AbrirBD()==true){
			Listado();
		}else{
			Aviso("No existe Base de Datos",""); 
		}

    }
    
    private void Listado() 
	{
    	// These values stay 0 and the type stays empty when no article row matches, which makes
    	// the multiple 0 below.
    	float pdArtMult=0,pdArtUndCom=0, pdArtUndLog=0, pdArtUndAlm=0;
    	float Cantidad, decCan, lsPreCan;
    	String pcArtTrz="";

    	// Only the article code is bound as a parameter; the presentation is appended as text. Of
    	// the selected columns, only indexes 4, 6, 7, 8 and 9 are read.
    	String qrPre = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, Articulos.fcArtRes, "+
    		           "Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm, "+
			           "Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3, Articulos.fdArtTar4,Articulos.fdArtTar5, Articulos.fdArtTar6 " +
			           "FROM Articulos "+
			           "WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = "+piPress;
	    try
			   {
				   Cursor c = db.rawQuery(qrPre, new String[]{String.valueOf(pcArticulo)});
				   Lista_trz.clear(); // limpio el array por si tiene movimientos antiguos
				   // If several rows match, the loop keeps the values of the last one.
				   if (c.moveToFirst()) {
				        //Recorremos el c con el bucle Do-while
				       	
				        do {
				           pdArtMult   = c.getFloat(4);
				           pdArtUndCom = c.getFloat(6);
				           pdArtUndLog = c.getFloat(7);
				           pdArtUndAlm = c.getFloat(8);
				           pcArtTrz    = c.getString(9);
				           } while(c.moveToNext());
					  
				     }
				     c.close();
			    }
		    catch (Exception ex)
		    {
		    	Toast.makeText(this, ex.getMessage(),Toast.LENGTH_LONG).show();
		    }
	
	    	
	    	if (piLinea!=0)
    		{
	    	 // The year is padded to four digits and the terminal to two. %f writes six decimals,
	    	 // which may use a comma under the default locale, so the comma is replaced by a dot:
	    	 // 57 becomes 57.000000. Order and series are bound as parameters.
	    	 String qrySQLTRZ = "SELECT *  "+
    			 				"  FROM PedLinTRZ  "+
    			 				"  WHERE PedLinTRZ.fcTRZPedido = ?"+
    			 				" AND PedLinTRZ.fiTRZEje = "+ String.format( Locale.getDefault(), "%04d" ,piEje)+
    			 				" AND PedLinTRZ.fcTRZSerie = ?"+
    			 				" AND PedLinTRZ.fiTRZCentro = "+ String.format( Locale.getDefault(), "%d" ,piCen)+ 
    			 				" AND PedLinTRZ.fiTRZTermi = "+ String.format( Locale.getDefault(), "%02d" ,piTer)+
    			 				" AND PedLinTRZ.fdTRZNumero = "+ String.format( Locale.getDefault(), "%f" ,pdNum).replace(",", ".")+
    			 				" AND PedLinTRZ.fiTRZLin  = "+ String.format( Locale.getDefault(), "%d" ,piLinea)+
    			 				" AND PedLinTRZ.fiTRZSub = "+ String.format( Locale.getDefault(), "%d" ,piSubLinea);
    			 				
	    	 
	    	 Cursor c = null;
	    	 try
	  		   {
	   		   c = db.rawQuery(qrySQLTRZ, new String[]{String.valueOf(pcPedido), String.valueOf(pcSer)});
	   		   Lista_trz.clear(); // limpio el array por si tiene movimientos antiguos
	   		   if (c.moveToFirst()) {
	   		        //Recorremos el c con el bucle Do-while
	   		       	
	   		        do {
	   		            // SELECT * is used, so indexes 7 and 9 to 17 follow the column order of
	   		            // PedLinTRZ; index 11 is taken as the quantity.
	   		            lsPreCan=c.getFloat(11); // cantidad
	   		            
	   		            float Cocientes=0;
		  				float mul=0;
		  				int valneg=0;
		  				
		  				// Type 2 rows are not split, so decCan and Cocientes stay 0.
		  				if (pcArtTrz.trim().equals("2")) // con tipo 2 no se desglosa la cantidad
		  				{
		  					decCan=0;
		  				}
		  				else
		  				{
		  					Cantidad=lsPreCan; // cantidad
		  					
		  					// multiplo segun la forma de agrupacion
		  					if (pcNomAgru.trim().equals("Consumo")) mul=pdArtMult;
		  					if (pcNomAgru.trim().equals("Comercial")) mul=pdArtMult*pdArtUndCom;
		  					if (pcNomAgru.trim().equals("Logistica")) mul=pdArtMult*pdArtUndCom*pdArtUndLog;
		  					if (pcNomAgru.trim().equals("Almacenaje")) mul=pdArtMult*pdArtUndCom*pdArtUndLog*pdArtUndAlm;
		  					
		  					
		  					// A zero multiple, as when no article row matched, skips the split and
		  					// leaves both parts 0.
		  					if (mul!=0)
		  					{
		  						
		  						// The split works on the absolute value and puts the sign back on
		  						// both parts: -25 with a multiple of 12 gives 25/12 truncated to 2
		  						// and 25 % 12 = 1, so -2 and -1.
		  						if (Cantidad<0){ // cojo el valor absoluto
		  							Cantidad=0-Cantidad; 
		  							valneg=1;
		  						}
		  						
		  						decCan = Trunca(0,Cantidad/mul); // parte entera
	  							Cocientes = Cantidad % mul; //resto
	  							
		  						if (valneg==1)
		  						{
		  							decCan= 0-decCan; // parte entera
		  							Cocientes = 0-Cocientes;
		  						}
		  						
		  						
		  					}
		  					else
		  					{
		  						decCan=0;
		  						Cocientes=0;
		  					}
	  				}
		  				
	  				// oLinTRZ is overwritten on every row and ends up holding the last line built.
	  				TrasLinTRZ trz = oLinTRZ = new TrasLinTRZ(0,c.getInt(7),c.getInt(9),c.getFloat(10),
							c.getFloat(11),c.getFloat(12),c.getString(13),
							c.getString(14),c.getString(15),c.getString(16),
							c.getString(17),piDeciCan, pcNomAgru,decCan, Cocientes);
	  			
					Lista_trz.add(trz); // añado la linea al vector de movimientos
	  		        } while(c.moveToNext());
	  		     	}
				        c.close();
				        
				        lv.setTextFilterEnabled(true);
				        LinTrzTrasAdapter trzadapter = new LinTrzTrasAdapter(this, Lista_trz); // paso actividad y el array almacenado
				        lv.setAdapter(trzadapter);
			    }
		  		   catch (Exception ex)
		  		   {
		  			Toast.makeText(this, ex.getMessage(),Toast.LENGTH_LONG).show();
		  		   }
		  		   finally
		  		   {
		  			// Closes the cursor only when an exception left it open; a normal pass already
		  			// closed it.
		  			if (c != null && !c.isClosed()) c.close();
		  		   }
	    	 
    		}
	}
    //fin Listado

    @Override
    protected void onDestroy() {
    	if (myBDAdapter != null) myBDAdapter.close();
    	super.onDestroy();
    }
    
    /**
     * Creates the GestorBD helper and opens a writable database into db. On failure it shows the
     * message, leaves db null and returns false, which makes Aviso's button finish the activity.
     */
    public boolean AbrirBD(){ 
        try{
                myBDAdapter=new GestorBD(this); 
               
                db=myBDAdapter.getWritableDatabase();
                return true;
            }catch(Exception e){
                Toast.makeText(this, e.getMessage(),Toast.LENGTH_LONG).show();
                return false;
            }  
    }
    
    /**
     * Cuts Cantidad toward zero to piDecimales places, without rounding. With 0 it returns the int
     * cast, so 2.9 gives 2 and -2.9 gives -2. Otherwise it scales by a power of ten, casts and
     * scales back: Trunca(2, 3.14159) gives 314 / 100 = 3.14.
     */
    public float Trunca(int piDecimales, float Cantidad){
		  		    int AuxImporte=0;
		  		    
		  		    if (piDecimales == 0)      // Sin decimales
		  		    {
		  		        AuxImporte=(int) Cantidad;
		  		        return AuxImporte;
		  		    }
		  		    else                          // Con decimales
		  		    {
		  		    	int Factor=1;
		  		    	for ( int i=0; i < piDecimales; i++) 
		  		    		Factor=Factor*10;
		  		    	float Divisor=Factor;
		  		    	return (int) (Cantidad*Divisor) / Divisor;
		  		    } 
		  	}
    
	  /**
	   * An empty title is replaced by a default. The dialog cannot be cancelled, so only the
	   * button closes it; when the database could not be opened, the button also closes the screen.
	   */
	  public void Aviso(String titulo, String mensaje) 
		{               
				AlertDialog.Builder dialogo=new AlertDialog.Builder(this);
				if (titulo.trim().equals(""))
				{
					dialogo.setTitle("Terminal (Ejemplo)");
				}
				else
				{
					dialogo.setTitle(titulo);
				}
				dialogo.setMessage(mensaje);
				dialogo.setCancelable(false);
				dialogo.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() 
				{   public void onClick(DialogInterface dialogo1, int id) {
				    	dialogo1.cancel();
				    	dialogo1.dismiss();
				    	if (db == null) finish();
				    }				    		
				});
		
				dialogo.create().show();
	}


}
