/*
 * Shows, in a list, the traceability lines for one article and presentation passed in the intent
 * extras, with each quantity optionally split into whole packs and a remainder. onCreate reads the
 * extras, opens the database through AbrirBD and then calls Listado. Listado first reads the
 * article's unit multipliers and type from Articulos. It then reads rows from RegulinTRZ,
 * AlmacenTRZ or TrasLinTRZ, chosen by piRecarga, and hands them to LinTrzTrasAdapter. The db field
 * is shared by AbrirBD, Listado, Aviso and onDestroy, and it is closed only in onDestroy.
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

import quaritix.adapters.LinTrzTrasAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.beans.TrasLinTRZ;

public class FrmListaInvTRZ extends Activity {
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;
	/**
	 * Backs the list adapter and is cleared before each fill, so rows from an earlier query never
	 * stay in the list.
	 */
	private ArrayList<TrasLinTRZ> Lista_trz = new ArrayList<TrasLinTRZ>();
	
	private ListView lv;
	private TextView tvTitu;
	private Button btnSalir;
	private TrasLinTRZ oLinTRZ;
	
	private String pcArti;
	private int piPress;
	private int piDeciCan;
	private String pcDes;
	/**
	 * Selects the source table in Listado: 99 reads RegulinTRZ by line, 0 reads AlmacenTRZ by
	 * article and presentation, and any other value is used as the TrasLinTRZ code.
	 */
	private int piRecarga;
	private int piLinea;
	private String pcNomAgru;
	/**
	 * Only the fourth character (index 3) is read, to switch on the pack split. A string shorter
	 * than four characters makes substring throw inside Listado's try, so a toast appears instead
	 * of the list.
	 */
	private String pcCampos;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.pantalla_listatratrz);
		
		// getExtras returns null when the intent carries no extras, and the next line would then
		// throw. A missing int key reads as 0, so an absent "Recarga" selects the AlmacenTRZ
		// branch.
		Bundle extras = getIntent().getExtras(); 
		pcArti = extras.getString("Articulo");
		piPress =  extras.getInt("Pres");
		piDeciCan = extras.getInt("Decican");
	    pcDes = extras.getString("Descripcion");
	    piRecarga = extras.getInt("Recarga");
	    piLinea = extras.getInt("Linea");
	    pcNomAgru = extras.getString("NomAgru");
	    pcCampos = extras.getString("Campos");
	    
	    tvTitu = (TextView) findViewById(R.id.tvTitulo);
	    tvTitu.setText(pcDes);
		
	    
        lv = (ListView)findViewById(R.id.listView1); 
        
        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
        // Without a database nothing is listed. The notice is shown and the screen closes once it is accepted.
        if (AbrirBD()) { 
        	Listado();
		} else {
			Aviso("No existe Base de Datos", "");
		}
		
 	} //Fin protected void onCreate(Bundle icicle)
	
	/**
	 * Closes the connection opened by AbrirBD. The check covers the case where opening failed.
	 */
	@Override
	protected void onDestroy() {
		if (db != null) db.close();
		super.onDestroy();
	}
	
	/**
	 * Runs two queries in order: article data first, then the traceability rows. The multipliers
	 * from the first query feed the split of every row in the second.
	 */
	private void Listado() {
		String lcSqlAr = "";
		String tiparticulo = "";
		float mult = 0;
		float lnundcom = 0;
		float lnundlog = 0;
		float lnundalm = 0;
		
		
		// pcArti is bound as a parameter, while piPress is concatenated as an int.
		lcSqlAr = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes," +
		" Articulos.fcArtRes, Articulos.fdArtMult, Articulos.fdArtUndCsm," +
		" Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm," +
		" Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2," +
		" Articulos.fdArtTar3, Articulos.fdArtTar4, Articulos.fdArtTar5," +
		" Articulos.fdArtTar6"+
		" FROM Articulos" +
		" WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = "+ piPress;

		
		Cursor c = null;
		try{
			c = db.rawQuery(lcSqlAr, new String[] { pcArti });	
				      
	        Lista_trz.clear();				
			// Only the values of the last matching row survive the loop. With no match, the
			// multipliers stay 0 and tiparticulo stays "", so lnundtip is 0 and no quantity is
			// split.
			if (c.moveToFirst()) {
				mult = 0;
				lnundcom = 0;
				lnundlog = 0;
				lnundalm = 0;
				//Recorremos el cursor hasta que no haya más registros
				do {
					// Indexes follow the SELECT order: 4 is fdArtMult, 6 to 8 are fdArtUndCom,
					// fdArtUndLog and fdArtUndAlm, and 9 is fcArtTipArt. fdArtUndCsm (5) is not
					// read.
					mult = c.getFloat(4);
					lnundcom = c.getFloat(6);
					lnundlog = c.getFloat(7);
					lnundalm = c.getFloat(8);
					tiparticulo = c.getString(9);
					
				} while(c.moveToNext());
			}
			c.close();
		}
		catch(Exception ex)
		{
			// After a failure here, the second query still runs, using the zeroed multipliers.
			if (c != null) c.close();
	        Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
	    }
		
		// The three branches share the same split logic and differ only in the table, the filter
		// and the column positions taken from SELECT *.
		if (piRecarga == 99){
    		String lcSqlTR = "SELECT * FROM RegulinTRZ" + 
	 		" WHERE RegulinTRZ.fiTrzuLin = "  + piLinea;
    		try{
    			c = db.rawQuery(lcSqlTR, null);
    				      
    	        Lista_trz.clear();				
    			if (c.moveToFirst()) {
    				int nLinea = 0;
    				float lnUndcon = 0;
    				float lnundfra = 0;
    				float lncanabs = 0;
    				//Recorremos el cursor hasta que no haya más registros
    				do {
    					nLinea = nLinea + 1;
    					lnUndcon = 0;
    					lnundfra = 0;
    					lncanabs = 0;
    					
    					float cantidad =  c.getFloat(5);
    					
			            // Type "2" is never split. A null type column makes trim throw, and the
			            // catch turns that into a toast.
			            if (!tiparticulo.trim().equals("2")) {
			            	if (pcCampos.substring(3, 4).trim().equals("1")){
	            				float lnundtip = 0;
	            				// Each grouping multiplies one more level onto the base
	            				// multiplier. For example, mult 2 and lnundcom 6 give a Comercial
	            				// pack of 12. An unrecognised name leaves lnundtip at 0, so both
	            				// parts stay 0.
	            				if (pcNomAgru.trim().equals("Consumo")){
	            					lnundtip = mult;
	            				}
	            				if (pcNomAgru.trim().equals("Comercial")){
	            					lnundtip = mult * lnundcom;
	            				}
	            				if (pcNomAgru.trim().equals("Logistica")){
	            					lnundtip = mult * lnundcom * lnundlog;
	            				}
	            				if (pcNomAgru.trim().equals("Almacenaje")){
	            					lnundtip = mult * lnundcom * lnundlog * lnundalm;
	            				}
	            				if (lnundtip != 0){
	            					// The split works on the absolute value and then negates both
	            					// parts, so both carry the quantity's sign. For example, -17
	            					// with a pack of 5 gives 17/5 = 3.4, truncated to 3, and 17 %
	            					// 5 = 2, so the result is -3 and -2. A quantity of 17 gives 3
	            					// and 2.
	            					if (cantidad < 0){
	            	    				lncanabs = 0 - cantidad;
	            	    				lnUndcon = Trunca(0,lncanabs / lnundtip);
	            	    				lnundfra = lncanabs % lnundtip;
	            	    				
	            	    				lnUndcon = 0 - lnUndcon;
	            	    				lnundfra = 0 - lnundfra;
	            	    			}else{
	            		    				lnUndcon = Trunca(0,cantidad / lnundtip);
	            		    				lnundfra = cantidad % lnundtip;
	            	    			}  
	            				}
			               
			            	}	 
			            }
					
    					 
						// nLinea is a running counter from 1 in cursor order, not a stored value.
						// Columns 3 to 10 are positions in RegulinTRZ.
						oLinTRZ = new TrasLinTRZ(0,0,nLinea,c.getFloat(3),c.getFloat(4),c.getFloat(5),c.getString(6),
				        		c.getString(7),c.getString(8),c.getString(9),c.getString(10),piDeciCan,pcNomAgru,
				        		lnUndcon,lnundfra);
				        
				        Lista_trz.add(oLinTRZ);
				        
    				} while(c.moveToNext());
    			}
    			c.close();
    			// The adapter is attached only after the whole cursor is read. If an exception
    			// occurs first, the list keeps whatever adapter it had before.
    			lv.setTextFilterEnabled(true);
    			LinTrzTrasAdapter ordenAdapter = new LinTrzTrasAdapter(this, Lista_trz);
    	        lv.setAdapter(ordenAdapter);
    		}
    		catch(Exception ex)
    		{
    	        if (c != null) c.close();
    	        Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
    	    }
    	}else if (piRecarga == 0){
    		// pcArti is bound and piPress is concatenated, as in the article query.
    		String lcSqlTA = "SELECT * FROM AlmacenTRZ" + 
    		 		" WHERE AlmacenTRZ.fcTrzCodigo = ? AND AlmacenTRZ.fiTrzPres = "  + piPress ;
    		try{
    			c = db.rawQuery(lcSqlTA, new String[] { pcArti });
    				      
    	        Lista_trz.clear();				
    			if (c.moveToFirst()) {
    				int nLinea = 0;
    				float lnUndcon = 0;
    				float lnundfra = 0;
    				float lncanabs = 0;
    				
    				//Recorremos el cursor hasta que no haya más registros
    				do {
    					nLinea = nLinea + 1;
    					lnUndcon = 0;
    					lnundfra = 0;
    					lncanabs = 0;
    					
    					// In AlmacenTRZ the quantity sits at column 11. The same column is passed
    					// again below, with columns 9 and 10 and strings 3 to 7.
    					float cantidad =  c.getFloat(11);
    					
			            if (!tiparticulo.trim().equals("2")) {
			            	if (pcCampos.substring(3, 4).trim().equals("1")){
	            				float lnundtip = 0;
	            				if (pcNomAgru.trim().equals("Consumo")){
	            					lnundtip = mult;
	            				}
	            				if (pcNomAgru.trim().equals("Comercial")){
	            					lnundtip = mult * lnundcom;
	            				}
	            				if (pcNomAgru.trim().equals("Logistica")){
	            					lnundtip = mult * lnundcom * lnundlog;
	            				}
	            				if (pcNomAgru.trim().equals("Almacenaje")){
	            					lnundtip = mult * lnundcom * lnundlog * lnundalm;
	            				}
	            				if (lnundtip != 0){
	            					if (cantidad < 0){
	            	    				lncanabs = 0 - cantidad;
	            	    				lnUndcon = Trunca(0,lncanabs / lnundtip);
	            	    				lnundfra = lncanabs % lnundtip;
	            	    				
	            	    				lnUndcon = 0 - lnUndcon;
	            	    				lnundfra = 0 - lnundfra;
	            	    			}else{
	            		    				lnUndcon = Trunca(0,cantidad / lnundtip);
	            		    				lnundfra = cantidad % lnundtip;
	            	    			}  
	            				}
			               
			            	}	 
			            }
					
						oLinTRZ = new TrasLinTRZ(0,0,nLinea,c.getFloat(9),c.getFloat(10),c.getFloat(11),c.getString(3),
				        		c.getString(4),c.getString(5),c.getString(6),c.getString(7),piDeciCan,pcNomAgru,
				        		lnUndcon,lnundfra);
				        
				        Lista_trz.add(oLinTRZ);
				        
    				} while(c.moveToNext());
    			}
    			c.close();
    			lv.setTextFilterEnabled(true);
    			LinTrzTrasAdapter ordenAdapter = new LinTrzTrasAdapter(this, Lista_trz);
    	        lv.setAdapter(ordenAdapter);
    		}
    		catch(Exception ex)
    		{
    	        if (c != null) c.close();
    	        Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
    	    }
   		
    	}else{
    		
    		// Both values are ints concatenated into the SQL. This table uses the same column
    		// positions as RegulinTRZ.
    		String lcSqlTL = "SELECT * FROM TrasLinTRZ" + 
    		 		" WHERE TrasLinTRZ.fiTrzlCod = " + piRecarga +" AND TrasLinTRZ.fiTrzlLin = "  + piLinea;
    		
    		try{
    			c = db.rawQuery(lcSqlTL, null);
    				      
    	        Lista_trz.clear();				
    			if (c.moveToFirst()) {
    				int nLinea = 0;
    				float lnUndcon = 0;
    				float lnundfra = 0;
    				float lncanabs = 0;
    				
    				//Recorremos el cursor hasta que no haya más registros
    				do {
    					nLinea = nLinea + 1;
    					lnUndcon = 0;
    					lnundfra = 0;
    					lncanabs = 0;
    					
    					float cantidad =  c.getFloat(5);
    					
			            if (!tiparticulo.trim().equals("2")) {
			            	if (pcCampos.substring(3, 4).trim().equals("1")){
	            				float lnundtip = 0;
	            				if (pcNomAgru.trim().equals("Consumo")){
	            					lnundtip = mult;
	            				}
	            				if (pcNomAgru.trim().equals("Comercial")){
	            					lnundtip = mult * lnundcom;
	            				}
	            				if (pcNomAgru.trim().equals("Logistica")){
	            					lnundtip = mult * lnundcom * lnundlog;
	            				}
	            				if (pcNomAgru.trim().equals("Almacenaje")){
	            					lnundtip = mult * lnundcom * lnundlog * lnundalm;
	            				}
	            				if (lnundtip != 0){
	            					if (cantidad < 0){
	            	    				lncanabs = 0 - cantidad;
	            	    				lnUndcon = Trunca(0,lncanabs / lnundtip);
	            	    				lnundfra = lncanabs % lnundtip;
	            	    				
	            	    				lnUndcon = 0 - lnUndcon;
	            	    				lnundfra = 0 - lnundfra;
	            	    			}else{
	            		    				lnUndcon = Trunca(0,cantidad / lnundtip);
	            		    				lnundfra = cantidad % lnundtip;
	            	    			}  
	            				}
			               
			            	}	 
			            }
					
    					 
						oLinTRZ = new TrasLinTRZ(0,0,nLinea,c.getFloat(3),c.getFloat(4),c.getFloat(5),c.getString(6),
				        		c.getString(7),c.getString(8),c.getString(9),c.getString(10),piDeciCan,pcNomAgru,
				        		lnUndcon,lnundfra);
				        
				        Lista_trz.add(oLinTRZ);
				        
    				} while(c.moveToNext());
    			}
    			c.close();
    			lv.setTextFilterEnabled(true);
    			LinTrzTrasAdapter ordenAdapter = new LinTrzTrasAdapter(this, Lista_trz);
    	        lv.setAdapter(ordenAdapter);
    		}
    		catch(Exception ex)
    		{
    	        if (c != null) c.close();
    	        Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
    	    }
    	}

	}
	/**
	 * Abrir Base de Datos
	 */
	public boolean AbrirBD(){
	   	try{
	       	myBDAdapter = new GestorBD(this);
	       	db = myBDAdapter.getWritableDatabase();
	       	
	   	}
	   	catch(Exception ex)
	   	{
	       Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
	       return false;
	   	}
	   	return true;
	}//Fin de public boolean AbrirBD()
	/**
	 * An empty or blank title is replaced by a fixed default title. Texto is shown as given.
	 */
	public void Aviso(String Titulo, String Texto){
		 AlertDialog.Builder adb= new AlertDialog.Builder(this);
		   if (Titulo.trim().equals("")){
		   	adb.setTitle("Teradroid (Empresa)");
		   }else{
			   adb.setTitle(Titulo);
		   }	
		   adb.setMessage(Texto);
		   // Because the dialog cannot be cancelled, only the button closes it, so the db check
		   // below always runs.
		   adb.setCancelable(false);
		   adb.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        	dialog.cancel();
			        	dialog.dismiss();
			        	// Closes the activity only when no database was opened, as in onCreate's
			        	// failure path.
			        	if (db == null) finish();
			        }
			    });
	       adb.create().show();
	       	
	}//Fin public void Aviso()
	
	/**
	 * precio is the number of decimals to keep, and the value is cut toward zero, not rounded.
	 * With precio 0, 3.4 gives 3 and -3.4 gives -3. With precio 2, 3.456 becomes 345.6, then 345,
	 * then 3.45.
	 */
	public float Trunca(int precio, float numero){
		float resultado;
		
		if (precio == 0){
			if (numero < 0){
				int number = (int)numero;
				resultado = number;
			}
			else
				resultado = (int)numero;
			}
		else{
			int multiplo = 1;
			// Builds 10 to the power of precio by repeated multiplication, so precio 3 gives 1000.
			for (int i=0; i<precio; i++){
				multiplo = multiplo * 10;
			}
			float number = numero * multiplo;
			number = (int) number;
			resultado = number / multiplo;
		}
		return resultado;
	} 
	
}//Fin public class FrmListaInvTRZ extends Activity {
