/*
 * Shows the lots of one article and presentation, taken either from EmisorTRZ joined with
 * Articulos (option 1) or from the AlmacenTRZ and AlmaWWTRZ rows merged into TmpTRZ through
 * GestorTmpTrz. onCreate reads the intent extras, opens the database, builds the managers, loads
 * the General record and then picks one of the two list methods. Both methods build an ORDER BY
 * from the sort extras, split each quantity into whole multiples and a remainder, fill Lista_trz
 * with EmisorTRZ objects and bind them to a SoapAdapter. Tapping a row returns its adapter id to
 * the caller and closes the screen.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.SoapAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpTrz;
import quaritix.beans.EmisorTRZ;
import quaritix.beans.General;

public class FrmSoap extends Activity {
	
	private ListView lvSoap;
	private Button btnSalir;
	/**
	 * piOpci picks the list source (1 or any other value), piDeciCan is copied from General by
	 * CargaGenerales, and piPress is the presentation used in every query.
	 */
	private int    piOpci, piDeciCan, piPress;
	private TextView tvTitu;
 	/**
 	 * pcTipoCla selects one of six sort keys ("1" to "6"); pcOrdeCla "0" means ascending, and any
 	 * other value sorts both columns descending.
 	 */
 	private String pcArticulo, pcTipoCla, pcOrdeCla; 
	private SQLiteDatabase db;
	/**
	 * Both list methods reuse this one cursor for several queries in turn, closing it after each
	 * one.
	 */
	private Cursor rdr;
	private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    private GestorTmpTrz gestorTMPTRZ;
	private General oGeneral;
	private EmisorTRZ oEmiTRZ;
	/**
	 * Cleared and refilled on every load; the SoapAdapter is built over this same list.
	 */
	private ArrayList<EmisorTRZ> Lista_trz = new ArrayList<EmisorTRZ>();
	/**
	 * Set when startup fails, so that pressing the button in the Aviso dialog also closes the
	 * activity.
	 */
	private boolean pbSalir = false;

	 @Override
	    public void onConfigurationChanged(final Configuration newConfig)
	    {
	        // Only passes the change to the base class; nothing is reloaded here.
	        super.onConfigurationChanged(newConfig);
	    }
	 

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Expects the keys Articulo, Presentacion, TipoCla, OrdeCla and Opcion; getInt gives 0 for
	    // a missing key.
	    Bundle extra = getIntent().getExtras();
	    pcArticulo = extra.getString("Articulo");
	    piPress   = extra.getInt("Presentacion");
	    pcTipoCla = extra.getString("TipoCla");
	    pcOrdeCla = extra.getString("OrdeCla");
	    piOpci    = extra.getInt("Opcion");
	    

		setContentView(R.layout.pantalla_soap);
		tvTitu   = (TextView) findViewById(R.id.tvTitu);
		// Option 1 is the central-warehouse listing; every other value uses the truck title and
		// ListaCAMION.
		if (piOpci ==1) tvTitu.setText("Lotes en almacen central");
		   else  tvTitu.setText("Lotes en camión");
				
		lvSoap  = (ListView) findViewById(R.id.listView1); 
		lvSoap.setOnItemClickListener(new AdapterView.OnItemClickListener()
		 {
			  public void onItemClick(AdapterView<?> a, android.view.View v, int position, long id) {
				  int lnIndex;
				  Intent mIntent ;
					AdapterView<?> adapter = a;
					// The value sent back is whatever SoapAdapter.getItemId returns for the tapped
					// position, cast to int.
					lnIndex  = (int) ((SoapAdapter)adapter.getAdapter()).getItemId(position);
				    mIntent = new Intent();
				    mIntent.putExtra("ind", lnIndex);
				    // Result code 1 with extra "ind" tells the caller a lot was chosen; the exit
				    // button finishes without setting a result.
				    setResult(1, mIntent);
				    Salida();
			  }           
		 });
		
		btnSalir = (Button) findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
		   public void onClick(View v) {
		    	Salida();
		   }
		});
		// The order matters: the managers need the open db, CargaGenerales needs gestorGEN, and
		// both list methods read oGeneral and piDeciCan.
		if (AbrirBD ()) {
            CargaGestores ();
            if (CargaGenerales ()) {
            	if (piOpci ==1) ListaSOAP ();
            	  else ListaCAMION (); 
            }else {
				// pbSalir must be set before the dialog is shown, because its button handler reads
				// it.
				pbSalir = true;
				Aviso("Error cargando general", "");
            }	
		}else {
			pbSalir = true;
			Aviso("No existe Base de Datos", "");
		}			
	}
   
    
    /**
     * Lists the EmisorTRZ lots of the article, joined row by row with Articulos to get the
     * conversion factors.
     */
    private void ListaSOAP () { 
   	try {
			String lcBuscar = "", lcSQL = "";
			float lnUndLog = 0, lnUndCom =0;
			float lnArtMul = 0, lnMultiplo = 0, lnCan = 0, lnDecCan=0, lnEnteros=0; 
			int lnSigno=0;
			int lnAgLog =0;
			String lcNombreAgru = "";
   	    
   	    //Arma SQL segun criterios de ordenación 
   	    if  (pcTipoCla.trim().equals("1"))
   	       if  (pcOrdeCla.trim().equals("0"))  lcBuscar = "fcETRZFecAlta, fcETRZLote";
   	       else lcBuscar = "fcETRZFecAlta DESC, fcETRZLote DESC";
   	       
   	    if  (pcTipoCla.trim().equals("2"))
   	          if  (pcOrdeCla.trim().equals("0"))  lcBuscar = "fcETRZLote";
   		      else lcBuscar = "fcETRZLote DESC";
   	    if  (pcTipoCla.trim().equals("3"))
   	         if  (pcOrdeCla.trim().equals("0"))  lcBuscar = "fcETRZFecCad, fcETRZLote";
   	         else lcBuscar = "fcETRZFecCad DESC, fcETRZLote DESC";
   	    if  (pcTipoCla.trim().equals("4"))
   	       if  (pcOrdeCla.trim().equals("0"))  lcBuscar = "fcETRZFecCon, fcETRZLote";
   	       else lcBuscar = "fcETRZFecCon DESC, fcETRZLote DESC";
   	    if  (pcTipoCla.trim().equals("5"))
   	       if  (pcOrdeCla.trim().equals("0"))  lcBuscar = "fcETRZFecEnv, fcETRZLote";
   	       else lcBuscar = "fcETRZFecEnv DESC, fcETRZLote DESC";
   	    if  (pcTipoCla.trim().equals("6"))
   	       if  (pcOrdeCla.trim().equals("0"))  lcBuscar = "fcETRZFecFab, fcETRZLote";
   	       else lcBuscar = "fcETRZFecFab DESC, fcETRZLote DESC";
   	
   	// The presentation is inlined as three-digit zero-padded text (piPress 5 gives "005"), while
   	// the article code is bound as a parameter; code and presentation are fixed by the WHERE
   	// clause, so lcBuscar decides the real order.
   	lcSQL = "SELECT Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fiArtAgLog, EmisorTRZ.fiETRZ_Ind, " + 
    		"EmisorTRZ.fcETRZCodigo, EmisorTRZ.fiETRZPres, EmisorTRZ.fcETRZLote,EmisorTRZ.fcETRZFecCad, EmisorTRZ.fcETRZFecCon, EmisorTRZ.fcETRZFecEnv," +
    		"EmisorTRZ.fcETRZFecFab, EmisorTRZ.fcETRZOtros, EmisorTRZ.fdETRZUnd, EmisorTRZ.fdETRZSinMulti," +
    		"EmisorTRZ.fdETRZCanti, EmisorTRZ.fcETRZLoteInt, EmisorTRZ.fcETRZFecAlta FROM EmisorTRZ, Articulos  WHERE EmisorTRZ.fcETRZCodigo = Articulos.fcArtCodigo " +
   			"AND EmisorTRZ.fcETRZCodigo = ? AND  EmisorTRZ.fiETRZPres = Articulos.fiArtPrese AND  EmisorTRZ.fiETRZPres = " + 
   					String.format(Locale.getDefault(), "%03d",piPress) +
   			" ORDER BY fcETRZCodigo, fiETRZPres, " + lcBuscar ;
 
   	rdr = db.rawQuery(lcSQL, new String[] { String.valueOf(pcArticulo) });
  	Lista_trz.clear();
  	lnCan = 0; lnUndLog=0;
	if (rdr.moveToFirst()) {
	    do {
		 // Column indices follow the SELECT list: 0 multiplier, 2 purchase units, 3 logistic
		 // units, 4 grouping code, 16 quantity.
		 lnCan   = rdr.getFloat(16);       //Cantidad
		 lnUndLog= rdr.getFloat(3);        //Unidades Logisticas
		 lnUndCom= rdr.getFloat(2);        //Unidades de Compra
		 lnArtMul = rdr.getFloat(0);       //Multiplicador del articulo
		 lnSigno     = 0;
		 
		 // Si faltan unidades se conserva el multiplo anterior
		 if  ((lnUndLog !=0) && (lnUndCom!= 0)) 
		     lnMultiplo= lnArtMul * lnUndCom * lnUndLog;
		 // With a zero multiple, lnEnteros and lnDecCan keep the values from the previous row, or
		 // 0 on the first row.
		 if  (lnMultiplo !=0) {
		     // The sign is removed before dividing and put back on both parts afterwards: -50 with
		     // multiple 24 gives 50, then 2 whole and 2 remainder, then -2 and -2.
		     if  (lnCan < 0) {
		    	 lnCan = 0 -  lnCan;
		    	 lnSigno =1;
		     }	 
		     lnEnteros   = (int) (lnCan/lnMultiplo);
		     // Float remainder keeps fractions: 50.5 % 24 gives 2.5.
		     lnDecCan    = (lnCan % lnMultiplo);
		     if  (lnSigno ==1) {
		    	 lnEnteros = 0 - lnEnteros;
		    	 lnDecCan  = 0 - lnDecCan;
		     }	 
		 }
		 lnAgLog = rdr.getInt(4);
		 // The article's grouping code wins over the General one; with no match the label stays
		 // "Und.Log".
		 lcNombreAgru = NombreAgru (lnAgLog, oGeneral.getAgLog(), "Und.Log");
		 // Columns 5 to 18 are passed in SELECT order, followed by the decimal count, the whole
		 // multiples, the remainder and the grouping label.
		 oEmiTRZ = new EmisorTRZ(
	   			   rdr.getInt(5),
	   			   rdr.getString(6),       //Articulo
	   			   rdr.getInt(7),          //Presentación
	   			   rdr.getString(8),
	   			   rdr.getString(9),
	   			   rdr.getString(10),
	   			   rdr.getString(11),
	   			   rdr.getString(12),
	   			   rdr.getString(13),
	   			   rdr.getFloat(14),       //Unidades de camion
	   			   rdr.getFloat(15),
	   			   rdr.getFloat(16),
	   			   rdr.getString(17),
	   			   rdr.getString(18),
	   			piDeciCan,  lnEnteros, lnDecCan,lcNombreAgru);  
		 Lista_trz.add(oEmiTRZ);
		} while (rdr.moveToNext());    
	}	
	// The cursor is closed before the adapter is bound, since the list already holds copies of the
	// values.
	rdr.close();
     lvSoap.setTextFilterEnabled(true);
     SoapAdapter mSoap = new  SoapAdapter(this, Lista_trz );
     lvSoap.setAdapter(mSoap);
    }
    catch (Exception ex){
       Toast toast1 = Toast.makeText(FrmSoap.this, ex.getMessage(), Toast.LENGTH_LONG);
       toast1.show(); 
        }         
  }
    
    /**
     * Builds the truck listing: reads the article factors once, feeds the lots of both stock
     * tables into TmpTRZ, then lists TmpTRZ.
     */
    private void ListaCAMION () { 
       	try {
   			String lcBuscar = "", lcSQL = "";
   			float lnUndLog = 0, lnUndCom =0;
   			float lnArtMul = 0, lnMultiplo = 0, lnCan = 0, lnDecCan=0, lnEnteros=0; 
   			int lnSigno=0;
   			int lnAgLog =0;
   			String lcNombreAgru = "";
   			
   	    //En primer lugar, obtengo multiplicador, UndLog y UndCom
   			
   			lcSQL = "SELECT Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, " +
       		          "Articulos.fiArtAgLog FROM Articulos  WHERE Articulos.fcArtCodigo = ? AND  Articulos.fiArtPrese = "  
   		                                                     + String.format(Locale.getDefault(), "%03d",piPress);
   		    
   		    // If several Articulos rows match, the last one's factors are kept; with no row the
   		    // factors stay 0, so every lot shows 0 whole and 0 remainder.
   		    rdr = db.rawQuery(lcSQL, new String[] { String.valueOf(pcArticulo) });
   		    if (rdr.moveToFirst()) {
   		       do {		
   		        	lnUndLog= rdr.getFloat(3);        //Unidades Logisticas
   			        lnUndCom= rdr.getFloat(2);        //Unidades de Compra
   			        lnArtMul= rdr.getFloat(0);        //Multiplicador
   			        lnAgLog = rdr.getInt(4);
   			   } while (rdr.moveToNext());				
   		    }else{
   		        lnAgLog = 0;
   		    }   
   		    rdr.close();   
   		    
   	    //Ahora, cargo datos de almacenTRZ
   		  	Lista_trz.clear();
   		  	// Acerado is called on the temporary-table manager before either stock table is read.
   		  	gestorTMPTRZ.Acerado();
   		  	lcSQL = "SELECT fcTRZLote, fdTRZCanti, fdTRZUnd, fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab " +
   		  		"FROM AlmacenTRZ WHERE AlmacenTRZ.fcTRZCodigo = ? AND AlmacenTRZ.fiTRZPres = " + 
   		  				String.format(Locale.getDefault(), "%03d",piPress);
   		 
   		  	rdr = db.rawQuery(lcSQL, new String[] { String.valueOf(pcArticulo) });
   		  	lnCan = 0; lnDecCan    = 0;
   		  	if (rdr.moveToFirst()) {
   		  		do {
   		        	// Each AlmacenTRZ row is passed to ActuUsoLis as lot, quantity, units, four
   		        	// dates and the decimal count from General.
   		        	gestorTMPTRZ.ActuUsoLis(rdr.getString(0), rdr.getFloat(1), rdr.getFloat(2) , rdr.getString(3), rdr.getString(4),
			                                     rdr.getString(5),  rdr.getString(6), oGeneral.getDeciCan());
   		  		} while (rdr.moveToNext());
   		   }
   		   rdr.close();
   		   
   	   //Ahora, recorro la WWTrz
   		  	lcSQL = "SELECT AlmaWWTRZ.fcWWTRZLote, AlmaWWTRZ.fdWWTRZCanti, AlmaWWTRZ.fdWWTRZUnd, AlmaWWTRZ.fcWWTRZFecCad,  " + 
   				   "AlmaWWTRZ.fcWWTRZFecCon, AlmaWWTRZ.fcWWTRZFecEnv, AlmaWWTRZ.fcWWTRZFecFab " +
   				" FROM AlmaWWTRZ   WHERE AlmaWWTRZ.fcWWTRZCodigo = ? AND  AlmaWWTRZ.fiWWTrzPres = " +
   				String.format(Locale.getDefault(), "%03d",piPress);
   		  	
   		    rdr = db.rawQuery(lcSQL, new String[] { String.valueOf(pcArticulo) });
   		    
   		    if (rdr.moveToFirst()) {
   		    	do {
   		    		// AlmaWWTRZ columns are selected in the same order as AlmacenTRZ, so both
   		    		// sources feed ActuUsoLis the same way.
   		    		gestorTMPTRZ.ActuUsoLis(rdr.getString(0), rdr.getFloat(1), rdr.getFloat(2) , rdr.getString(3), rdr.getString(4),
		                                    rdr.getString(5),  rdr.getString(6), oGeneral.getDeciCan());
   		    		
   		    	}while (rdr.moveToNext());    
   		      
   		    }	
   		    rdr.close();			
   		    
     			
     	    //Arma SQL segun criterios de ordenación 
     	    if  (pcTipoCla.trim().equals("1"))
     	       if  (pcOrdeCla.trim().equals("0"))  lcBuscar = "fcTmpTRZFea, fcTmpTRZLote";
     	       else lcBuscar = "fcTmpTRZFea DESC, fcTmpTRZLote DESC";
     	       
     	    if  (pcTipoCla.trim().equals("2"))
     	          if  (pcOrdeCla.trim().equals("0"))  lcBuscar = "fcTmpTRZLote";
     		      else lcBuscar = "fcTmpTRZLote DESC";
     	    if  (pcTipoCla.trim().equals("3"))
     	         if  (pcOrdeCla.trim().equals("0"))  lcBuscar = "fcTmpTRZFecCad, fcTmpTRZLote";
     	         else lcBuscar = "fcTmpTRZFecCad DESC, fcTmpTRZLote DESC";
     	    if  (pcTipoCla.trim().equals("4"))
     	       if  (pcOrdeCla.trim().equals("0"))  lcBuscar = "fcTmpTRZFecCon, fcTmpTRZLote";
     	       else lcBuscar = "fcTmpTRZFecCon DESC, fcTmpTRZLote DESC";
     	    if  (pcTipoCla.trim().equals("5"))
     	       if  (pcOrdeCla.trim().equals("0"))  lcBuscar = "fcTmpTRZFecEnv, fcTmpTRZLote";
     	       else lcBuscar = "fcTmpTRZFecEnv DESC, fcTmpTRZLote DESC";
     	    if  (pcTipoCla.trim().equals("6"))
     	       if  (pcOrdeCla.trim().equals("0"))  lcBuscar = "fcTmpTRZFecFab, fcTmpTRZLote";
     	       else lcBuscar = "fcTmpTRZFecFab DESC, fcTmpTRZLote DESC";
     	    
     	    lcSQL = "SELECT fiTmpTRZ_ind, fcTmpTRZLote, fcTmpTRZFecCad, fcTmpTRZFecCon, fcTmpTRZFecEnv, fcTmpTRZFecFab, fdTmpTRZCan, " +
     	    		"fiTmpTRZUnd FROM TmpTRZ ORDER BY " + lcBuscar ;
       
     	    // No parameters: the query reads the whole of TmpTRZ, which was filled only for this
     	    // article and presentation.
     	    rdr = db.rawQuery(lcSQL, null);
     	    Lista_trz.clear();
       	  	lnCan = 0;
       	  	
       	    if (rdr.moveToFirst()) {
       	    	do {
       	    		lnCan   = rdr.getFloat(6);       //Cantidad
       	    		lnSigno     = 0;
       	    		
       	    		// The factors come from the single Articulos read, so every row gets the same
       	    		// multiple.
       	    		if  ((lnUndLog !=0) && (lnUndCom!= 0)) 
       	    			lnMultiplo= lnArtMul * lnUndCom * lnUndLog;
       	    		if  (lnMultiplo !=0) {
       	    			if  (lnCan < 0) {
       	    				lnCan = 0 -  lnCan;
       	    				lnSigno =1;
       	    			}	                                  
       	    			lnEnteros   = (int) (lnCan/lnMultiplo);
       	    			lnDecCan    = (lnCan % lnMultiplo);
       	    			if  (lnSigno ==1) {
       	    				lnEnteros = 0 - lnEnteros;
       	    				lnDecCan  = 0 - lnDecCan;
       	    			}	 
       	    		}
       	    		lcNombreAgru = NombreAgru (lnAgLog, oGeneral.getAgLog(), "Und.Log"); 
       	    		// Article and presentation come from the extras, not the row; fields TmpTRZ
       	    		// lacks are passed as "" or 0.
       	    		oEmiTRZ = new EmisorTRZ(
       	    				rdr.getInt(0),
  		   			   pcArticulo,                  //Articulo
  		   			   piPress,                     //Presentación
  		   			   rdr.getString(1),            //Lote
  		   			   rdr.getString(2),            //Caducidad
  		   			   rdr.getString(3),            //Consumo
  		   			   rdr.getString(4),            //Envase
  		   			   rdr.getString(5),            //Fabricacion
	   			   "",
	   			   rdr.getFloat(7),       //Unidades de camion
	   			   0,
	   			   rdr.getFloat(6),
	   			   "",
	   			   "",
	   			piDeciCan,  lnEnteros, lnDecCan,lcNombreAgru);  
       	    		Lista_trz.add(oEmiTRZ);
       	    	} while (rdr.moveToNext());    
       	    }	
       	    rdr.close();
       	    
       	    lvSoap.setTextFilterEnabled(true);
       	    SoapAdapter mSoap = new  SoapAdapter(this, Lista_trz );
       	    lvSoap.setAdapter(mSoap);
    
       }
       catch (Exception ex){
          Toast toast1 = Toast.makeText(FrmSoap.this, ex.getMessage(), Toast.LENGTH_LONG);
          toast1.show(); 

           }         
       
     }	
    
    /**
     * Opens the database through the GestorBD helper; on failure it shows the message and returns
     * false so onCreate stops loading.
     */
    public  boolean AbrirBD () {
    	try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            
            return (true);
    	}
    	catch (Exception ex ) {
    		 Toast toast1 = Toast.makeText(FrmSoap.this, ex.getMessage(), Toast.LENGTH_LONG);
		      toast1.show(); 
    		return (false);
    	}
    }
    
	/**
	 * Closes the database and the helper, then finishes; reached from a row tap, the exit button
	 * and the error dialog.
	 */
	private void Salida() {
		if (db != null)	db.close();
		myBDAdapter.close();
		finish();
	}

	@Override
	protected void onDestroy() {
		// isOpen is checked because Salida may already have closed the database before onDestroy
		// runs.
		if (db != null && db.isOpen()) db.close();
		if (myBDAdapter != null) myBDAdapter.close();
		super.onDestroy();
	}
	
	/**
	 * Both managers share the db opened by AbrirBD; an exception is only shown as a short toast.
	 */
	private void CargaGestores() {
		try {
	       //Ahora, cargo clase gestor
		   gestorGEN   = new GestorGeneral(db);
		   gestorTMPTRZ   = new GestorTmpTrz(db);
				
		}catch (Exception ex){
		     Toast.makeText(getApplicationContext(), "" + ex, Toast.LENGTH_SHORT).show(); 
		}		
	}

	/**
	 * Returns false when leeGeneral gives null or throws; on success it caches the decimal count
	 * used for every lot.
	 */
	private boolean CargaGenerales() {
   	 try {
   	    oGeneral  = gestorGEN.leeGeneral();   
	    if (oGeneral !=null) {
			piDeciCan  = oGeneral.getDeciCan();	
 	        return (true);
	    }else 
	      return (false);
       }catch (Exception ex) {
  	       Toast toast1 = Toast.makeText(getApplicationContext(),ex.getMessage(), Toast.LENGTH_LONG);
		   toast1.show();  
           return (false);
	   }		
	}
	
	/**
	 * An empty title falls back to a default title; the dialog cannot be cancelled, so only its
	 * button closes it.
	 */
	public void Aviso(String titulo, String mensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if  (titulo.trim().equals(""))
		     builder.setTitle("Teradroid (Ejemplo)");
		else builder.setTitle(titulo);
		builder.setMessage(mensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int arg1) {
			// After closing, the button exits the screen when pbSalir was set by a startup error.
			dialog.cancel();
			dialog.dismiss();
			if (pbSalir) Salida();
		}
		});
		
		AlertDialog alert1 = builder.create();
		alert1.show();
		} //fin aviso

    /**
     * Returns the name of the article grouping when fiArtAgru is nonzero, otherwise of fiArtAgLog;
     * with both 0 or no matching row, lcResp comes back unchanged. For example, 0 and 7 look up
     * code 7.
     */
    private String NombreAgru (int fiArtAgru, int  fiArtAgLog, String lcResp) {	        		
		String lcSql = "";
    	Cursor cur2;		

    	if  ((fiArtAgru !=0) || (fiArtAgLog !=0) ) {
    		if  (fiArtAgru !=0) 
    			lcSql = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + fiArtAgru;
    		else 
    			lcSql = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + fiArtAgLog;
    		cur2 = db.rawQuery(lcSql, null);
    		if  (cur2.moveToFirst())
    		 do {
    			// If several rows match, the last name read is returned.
    			lcResp =  cur2.getString(0);                 
    		 } while (cur2.moveToNext());
    		cur2.close();     		
    	}
		return (lcResp);        		
	}

}
