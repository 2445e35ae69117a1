/*
 * Works out, for one order named by the intent extras, which promotions the order has not yet
 * completed and how many units each still lacks, then lists them. onCreate opens the database,
 * builds the managers on that one handle and loads the General row. CargarOfertas clears TmpPROM,
 * sums order lines per offer key and per external-promotion key, computes the missing units from a
 * lot size or a threshold table, and writes each positive result to TmpPROM. ConsulPedLin then
 * shows that table. The database, oGeneral, oOferta and oPromExt are shared fields, so this call
 * order matters.
 */
package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.SQLException;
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

import quaritix.adapters.LinPedListAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorOfertas;
import quaritix.bbdd.GestorPromExt;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.Ofertas;
import quaritix.beans.PedidosLin;
import quaritix.beans.PromExt;

/**
 * Screen that ends with RESULT_CANCELED when the exit button is pressed and with result code 60
 * when a listed promotion is tapped. In both cases it also closes the database it opened. It also
 * finishes by itself, leaving the default canceled result, when no promotion is pending.
 */
public class FrmCompletaProm extends Activity {
	private ProgressDialog progress;	
	private ListView lv;
	/**
	 * Rows shown in the list. ConsulPedLin rebuilds them from TmpPROM and clears the list before
	 * each load.
	 */
	private ArrayList<PedidosLin> Lista_pedlin= new ArrayList<PedidosLin>();
	private Button btnSalir;
	/**
	 * Scratch object reused by ConsulPedLin for each row added to Lista_pedlin.
	 */
	private PedidosLin oPedidosLin;
	/**
	 * Offer found by the last BuscarOferta call with type 1. Every BuscarOferta call resets it to
	 * null, so it is only meaningful right after a type 1 lookup.
	 */
	private Ofertas oOferta; 
	/**
	 * Configuration row loaded by CargaGenerales. CargarOfertas reads its getPlus string for the
	 * key padding switch, so it must be loaded before that runs.
	 */
	private General oGeneral;
	public GestorOfertas gestorOFERTA;
	private GestorGeneral gestorGEN;
	/**
	 * Writable database opened by AbrirBD and shared by every manager and query here. It is closed
	 * by the exit button, by an item tap, or when TmpPROM turns out empty.
	 */
	private SQLiteDatabase db;
	/**
	 * Helper that opened db; it is closed together with it.
	 */
	private GestorBD myBDAdapter;
	/**
	 * External promotion found by the last BuscarOferta call with type 2; it is null after any
	 * other call.
	 */
	private PromExt oPromExt;
	private GestorPromExt gestorPROMEXT;
	private TextView tvTotal;
	/**
	 * Order identity taken from the intent extras. The six values together select the order lines
	 * in both PedidosLin queries.
	 */
	private String pcPed;
	private String pcSerie;
	/**
	 * Decimal counts copied from the General row in onCreate.
	 */
	private int piDeciCan;
	private int piDeciDto;
	private int piDeciPre;
	private int piDeciPV;
	private int piEjer;
	private int piCen;
	private int piTer;
	private float pdNum;
	/**
	 * Grouping names indexed by their code. CargaAgrupaciones fills them with 100 slots and
	 * NombreAgru reads them.
	 */
	private String pcNomAgru[];
	/**
	 * Grouping codes copied from the General row by cargarNombreAgru.
	 */
	private int piAgLog;
	private int piAgCom;
	private int piAgAlm;
	private int piAgBas;
	private int piAgCsm;
	private TextView tvTitulo;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		  
	 	setContentView(R.layout.pantalla_listainven);
		 progress = new ProgressDialog(this);
		 // The activity must be started with these extras, because getExtras returns null without
		 // them and the next line would fail.
		 Bundle extras = getIntent().getExtras();
		 pcPed = extras.getString("Pedido");
		 pcSerie = extras.getString("Serie");
		 piEjer = extras.getInt("Ejercicio");
		 piCen = extras.getInt("Centro");
		 // Terminal arrives as text and is parsed here without a guard, so it must hold a whole
		 // number.
		 piTer = Integer.parseInt(extras.getString("Terminal"));
		 // Numero is a float and is later written into SQL text as a decimal literal.
		 pdNum = extras.getFloat("Numero"); 
		 lv = (ListView) findViewById(R.id.listView1);
		 tvTotal = (TextView) findViewById(R.id.tvTotal);
		 tvTotal.setVisibility(View.GONE);			
		 tvTitulo = (TextView) findViewById(R.id.tvTitulo);
		 tvTitulo.setText("ESTADO PROMOS");
				
		btnSalir = (Button) findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			   public void onClick(View v) {
				// finish only schedules the closing of the screen, so the lines after it still run
				// and release the database.
				setResult(RESULT_CANCELED);					  
				finish();
				 if (db != null) {
					 		db.close(); 
					 }
				    	myBDAdapter.close(); 
				  }
		});
		 if (AbrirBD()) {
			 cargaGestores();		
			 if (CargaGenerales()) {
			 	// oGeneral is non-null here, because CargaGenerales returns true only when it
			 	// found a row.
			 	piDeciCan = oGeneral.getDeciCan();
			 	piDeciDto = oGeneral.getDeciDto();
			 	piDeciPre = oGeneral.getDeciPre();
			 	piDeciPV = oGeneral.getDeciPV();
		
				  CargarOfertas();
				 }
			
			 }
	}
/**
 * Rebuilds TmpPROM for the current order in two passes, one over regular offers and one over
 * external promotions, then shows the result. Each pass groups the order's main lines by promotion
 * key, sums their quantities, looks the promotion up with BuscarOferta and computes nUniPromo, the
 * units still missing. Only positive values are stored. An exception anywhere aborts the remaining
 * work, including the list display, and shows a toast.
 */
private void CargarOfertas() {
		
try {
	 // TmpPROM must be emptied first, since GrabarPromo only inserts and ConsulPedLin lists every
	 // row in the table.
	 Acerado();
	/* Paso 2.- Bucle para insertar las promociones que no tienen planificadas promociones ****************************************************************************************************************************************************************************************/
	float fdNumVend=0;
	// Holds first the number of whole lots and then, reused, the leftover units after those lots.
	float  NumCom=0;
	String Clave="";
	String Desc= "";
	float nUniPromo=0;
	// Sums quantities per offer key over the order's main lines, those with fiSubLinea 0. It
	// excludes lines whose fcTeleventa is '1' and keeps only offer types 2, 3 and 7. Result
	// columns are: 0 the sum, 1 the key, 2 the type.
	String cSql = "SELECT SUM(B.fdCan), B.fcOfeCla, B.fiOfeTip"+
			  " FROM PedidosLin as B"+
			  " WHERE  B.fcPed = ? AND B.fiEje = "+ String.format(Locale.getDefault(), "%04d",piEjer )+" AND B.fcSer = ?"+
			  " AND B.fiCen = "+String.format(Locale.getDefault(), "%d",piCen)+" AND B.fiTer = "+String.format(Locale.getDefault(), "%02d",piTer)+" AND B.fdNum = "+String.format(Locale.getDefault(), "%f",pdNum).replace(",",".")+""+
			  " AND B.fcTeleventa <> '1' AND (B.fcPrECla <> '' OR B.fcOfeCla <> '' OR B.fcCoECla <> '')"+
			  " AND (fiOfeTip = 3 OR fiOfeTip = 7 OR fiOfeTip = 2)  AND B.fiSubLinea = 0 GROUP BY B.fcOfeCla  ORDER BY  B.fcOfeCla, B.fiLinea ";
	
	// Only the order and series go in as bound parameters; the other four values were written into
	// the SQL text above. pdNum is formatted with the default locale, which may give a comma,
	// hence the replace: 12.5 becomes 12,500000 and then 12.500000. piEjer is padded to four
	// digits and piTer to two, so 5 becomes 05, which SQL still reads as the number 5.
	Cursor c2 = db.rawQuery(cSql, new String[]{pcPed, pcSerie});
	  // An order with no qualifying lines goes straight on to the external-promotion pass.
	  if (c2.moveToFirst()) {  //recorrer las cabeceras
	    do {
		fdNumVend = c2.getFloat(0);
		Clave= c2.getString(1);
		// BuscarOferta decodes the raw key into its fields and leaves the offer in oOferta; its
		// returned string is not used.
		BuscarOferta( c2.getString(1),c2.getFloat(0),1);
		nUniPromo = 0;
	  	// oOferta must be non-null here. Otherwise the exception ends the whole pass in the outer
	  	// catch.
	  	Desc= oOferta.getDesc();
		// Type 7 offers are sized from the threshold table OFETABPROCAN. Types 2 and 3 use the
		// single lot size of the offer in the else branch.
		if ( c2.getInt(2)==7){//llama a buscar las tablas de promociones
			 // When the seventh character of the General plus string is 1, the first 15 characters
			 // of the key are rebuilt with MdShared.RPAD and the rest of the key is kept
			 // unchanged.
			 if ( oGeneral.getPlus().substring(6,7) .equals("1") ){
			 	Clave=MdShared.RPAD(Clave.substring(0,15),15)+Clave.substring(15,Clave.length());	
			 }
			 // Only the first 85 characters are kept, followed by MdShared.Repite of a space 35
			 // times, to form the table key. A raw key shorter than 85 characters throws here, and
			 // the outer catch ends the whole pass.
			 Clave = Clave.substring(0,85) + MdShared.Repite(" ",35);
			 String cSql2 = "SELECT * FROM OFETABPROCAN WHERE fcOfeTClave = ?";	
			 // Every matching table row is evaluated. Each row recomputes nUniPromo from scratch,
			 // so with several rows only the last one counts.
			 Cursor cTablas = db.rawQuery(cSql2, new String[]{Clave});
			 if (cTablas.moveToFirst()) {
			     do{
				// Columns 2 to 11 are treated as successive quantity thresholds, and columns 12 to
				// 21 as a switch for each, with column k+10 pairing with threshold k. This default
				// is the gap to the first threshold: with 10 as the first threshold and 8 sold, 2
				// units are missing.
				nUniPromo = cTablas.getFloat(2) - fdNumVend;
					// A threshold counts as passed only if the sum reaches it, it is non-zero and
					// its switch is non-zero. Each deeper level repeats the same test on the next
					// column, so the deepest passed threshold sets the result.
					if (fdNumVend >= cTablas.getFloat(2) && cTablas.getFloat(2) != 0 && cTablas.getFloat(12) != 0) {
				            // A zero next threshold makes this the top level. The leftover after
				            // whole lots is then sent to OfeCant to size what is missing for
				            // another lot.
				            if (cTablas.getFloat(3) == 0) {
			                	// Example: threshold 10 with 25 sold gives (int)(25/10) = 2 lots,
			                	// leaving 25 - 20 = 5 units, which go to OfeCant.
			                	NumCom = (int) (fdNumVend / cTablas.getFloat(2));
			                	NumCom = fdNumVend - (NumCom * cTablas.getFloat(2));   
			                    if (NumCom != 0) {
			                    	nUniPromo = OfeCant(Clave, NumCom); 
			                    }else{
		                    		// An exact multiple of the threshold leaves nothing missing.
		                    		nUniPromo = 0;
		                    	}
				            }
				            else {
		                		// When a higher threshold exists, the result is the gap to it:
		                		// thresholds 10 and 20 with 15 sold give 20 - 15 = 5. Selling
		                		// exactly the current threshold gives 0 here, though a deeper
		                		// level may still overwrite it.
		                		if ( cTablas.getFloat(2)-fdNumVend !=0){
		                		  	nUniPromo = cTablas.getFloat(3) - fdNumVend; 
				                }else{
				                	nUniPromo = 0;
				                }
				            }
		                   
				            // Second level, with the same pattern on columns 3 and 4 and switch
				            // 13. Example: thresholds 10 and 20 with no third, and 25 sold. The
				            // first level gave 20 - 25. This level sees column 4 at zero, takes
				            // (int)(25/20) = 1 lot with 5 left over, and asks OfeCant, which
				            // returns 10 - 5 = 5 for first threshold 10.
				            if (fdNumVend >= cTablas.getFloat(3) && cTablas.getFloat(3) != 0 && cTablas.getFloat(13) != 0) {
		                    	
		                        if(cTablas.getFloat(4) == 0){     
		                        	NumCom = (int) (fdNumVend / cTablas.getFloat(3));
		                        	NumCom = fdNumVend - NumCom * cTablas.getFloat(3);                        
		                        	if (NumCom != 0){
		                        		nUniPromo =OfeCant( Clave, NumCom);  
		                        	}else{
		                        		nUniPromo = 0;
		                        	}
		                        }
		                        else {
		                        	if ( cTablas.getFloat(3)-fdNumVend !=0){
		                        		nUniPromo = cTablas.getFloat(4) - fdNumVend;  
		                        	}else{
				                	    nUniPromo = 0;
		                        	}
		                        }
		                        
		                        // Third level, on columns 4 and 5 with switch 14. The levels
		                        // continue one column deeper each time, up to column 11.
		                        if(fdNumVend >= cTablas.getFloat(4) && cTablas.getFloat(4) != 0 && cTablas.getFloat(14) !=0) {    
					            	
		                            if (cTablas.getFloat(5) == 0) {
		                            	NumCom = (int) (fdNumVend / cTablas.getFloat(4));               
		                            	NumCom = fdNumVend - NumCom * cTablas.getFloat(4);                        
		                            	if ( NumCom     != 0){
		                            		nUniPromo = OfeCant( Clave, NumCom);  
		                            	}else{
		                            		nUniPromo = 0;
		                            	}
		                            }
		                            else {
		                            	if ( (cTablas.getFloat(4)-fdNumVend) !=0){
		                            		nUniPromo = cTablas.getFloat(5) - fdNumVend;  
		                            	}else{
				                	        nUniPromo =0;
		                            	}
		                            }
		                            if(fdNumVend >= cTablas.getFloat(5) && cTablas.getFloat(5) != 0 && cTablas.getFloat(15) != 0) {    
		                                if (cTablas.getFloat(6) == 0) {
		                                	NumCom = (int) (fdNumVend / cTablas.getFloat(5));               
		                                	NumCom = fdNumVend - NumCom * cTablas.getFloat(5);                        
		                                	if (NumCom != 0){
		                                		nUniPromo = OfeCant( Clave, NumCom);
		                                	}else{
					                	        nUniPromo = 0;
		                                	}                                 	
		                                }
		                                else {
		                                    if (( cTablas.getFloat(5)-fdNumVend) !=0){
		                                    	nUniPromo = cTablas.getFloat(6) - fdNumVend;
		                                    }else{
		                                   	    nUniPromo = 0;
		                                    }
		                                }
		                                if (fdNumVend>= cTablas.getFloat(6) && cTablas.getFloat(6) != 0 && cTablas.getFloat(16) != 0) {
			                        
		                                    if (cTablas.getFloat(7) == 0) {
		                                    	NumCom = (int) (fdNumVend / cTablas.getFloat(6));                    
		                                    	NumCom = fdNumVend - (NumCom * cTablas.getFloat(6));                     
		                                    	if ( NumCom != 0){
		                                    		nUniPromo = OfeCant(Clave, NumCom);                          
		                                    	}else{
		                                    		nUniPromo = 0;
		                                    	}	  
		                                    } 
		                                    else {
		                                    	if ( (cTablas.getFloat(6)-fdNumVend) !=0){
		                                    		nUniPromo = (cTablas.getFloat(7) - fdNumVend);
		                                    	}else{
		                                   	        nUniPromo = 0;
		                                   	    }	
		                                    }
		                                    if (fdNumVend>= cTablas.getFloat(7) && cTablas.getFloat(7) != 0 && cTablas.getFloat(17) != 0) {
		                                        if (cTablas.getFloat(8) == 0) {
		                                        	NumCom = (int) (fdNumVend / cTablas.getFloat(7));                    
		                                        	NumCom = fdNumVend - (NumCom * cTablas.getFloat(7));                     
		                                        	if ( NumCom != 0){
		                                        		nUniPromo = OfeCant(Clave, NumCom);   
		                                        	}else{
		                               	                nUniPromo = 0;
		                                        	}
		                                        } 
		                                        else {
		                                        	if ( (cTablas.getFloat(7)-fdNumVend) !=0){
		                                        		nUniPromo = ( cTablas.getFloat(8) - fdNumVend);
		                                        	}else{
		                                    	        nUniPromo = 0;
		                                    	    }	
		                                        }
		                                        if( fdNumVend >= cTablas.getFloat(8) && cTablas.getFloat(8) != 0 && cTablas.getFloat(18) != 0) {    
		                                            if (cTablas.getFloat(9) == 0) {
		                                            	NumCom = (int) (fdNumVend / cTablas.getFloat(8));           
		                                            	NumCom = fdNumVend - (NumCom * cTablas.getFloat(8));                             
		                                            	if (  NumCom != 0){
		                                            		nUniPromo = OfeCant (Clave, NumCom); 
		                                            	}else{
		                                            		nUniPromo = 0;
		                                            	}
		                                            } 
		                                            else {
		                                            	if ( (cTablas.getFloat(8)-fdNumVend) !=0){
		                                            		nUniPromo = (cTablas.getFloat(9) - fdNumVend );
		                                            	}else{
		                                        	        nUniPromo = 0;
		                                        	    }	
		                                            }
		                                            if (fdNumVend >= cTablas.getFloat(9) && cTablas.getFloat(9) != 0 && cTablas.getFloat(19) != 0) {
		                                                if (cTablas.getFloat(10) == 0) {
		                                                	NumCom = (int) (fdNumVend / cTablas.getFloat(9));          
		                                                	NumCom = fdNumVend - (NumCom * cTablas.getFloat(9));                         
		                                                	if (NumCom != 0){
		                                                		cTablas.getFloat(9);
		                                                	}
		                                                	if ( NumCom != 0){
		                                                		nUniPromo = OfeCant(Clave, NumCom); 
		                                                	}else{
		                                                		nUniPromo = 0;
		                                                	}											
		                                                }
		                                                else {
		                                                	if ( cTablas.getFloat(9)-fdNumVend !=0){
		                                                		nUniPromo = ( cTablas.getFloat(10) -  fdNumVend );
		                                                	}else{
		                                            	        nUniPromo = 0;
		                                            	    }	
		                                                }
		                                                if ( fdNumVend >= cTablas.getFloat(10) && cTablas.getFloat(10) != 0 && cTablas.getFloat(20) != 0) {
		                                                    if (cTablas.getFloat(11) == 0) {
		                                                    	NumCom = (int) (fdNumVend / cTablas.getFloat(10));                  
		                                                    	NumCom = fdNumVend - (NumCom * cTablas.getFloat(10));               
		                                                    	if (NumCom != 0){
		                                                    		cTablas.getFloat(10);
		                                                    	}
		                                                    	if (NumCom != 0){
		                                                    		nUniPromo = OfeCant(Clave, NumCom);
		                                                    	}else{
		                                                    		nUniPromo = 0;
		                                                    	}
		                                                    } else {
		                                                    	if ( cTablas.getFloat(10)-fdNumVend !=0){
		                                                    		nUniPromo = (cTablas.getFloat(11) - fdNumVend);                        
		                                                    	}else{
		                                                	        nUniPromo = 0;
		                                                	    }	
		                                                    }
		                                                    // Last level. Column 11 has no next column to test,
		                                                    // so reaching it sends the leftover after whole lots
		                                                    // straight to OfeCant.
		                                                    if (fdNumVend >= cTablas.getFloat(11) && cTablas.getFloat(11) != 0 && cTablas.getFloat(21) != 0) {
		                                                    	NumCom = (int) (fdNumVend / cTablas.getFloat(11));                  
		                                                    	NumCom = fdNumVend - (NumCom * cTablas.getFloat(11));                
		                                                    	if (NumCom != 0){
		                                                    		cTablas.getFloat(11);
		                                                    	}  
		                                                    	if ( NumCom !=0){
		                                                    		nUniPromo = OfeCant(Clave, NumCom);      
		                                                    	}else{
		                                                    		nUniPromo = 0;
		                                                    	}
		                                                    }
		                                                }
		                                            }
		                                        }           
		                                    }
		                                } 
		                            }
		                        }
		                    }
		                }     
	    	  }while(cTablas.moveToNext());
		    
		}
			
			cTablas.close();
		}//aqui llama al calculo de una promo del tipo 2 o 3
		else {
			// Types 2 and 3 use the offer's lot size. With getCan 6 and 14 sold, (int)(14/6) is 2
			// and the leftover is 14 - 12 = 2, so 6 - 2 = 4 units are missing. A sum that is an
			// exact multiple gives 0.
			if (c2.getInt(2)  == 3 || c2.getInt(2)  == 2) {
				NumCom = (int) (fdNumVend / (oOferta.getCan()));
		        NumCom = fdNumVend - (NumCom * oOferta.getCan());
			if (NumCom != 0) {
		           	nUniPromo = (oOferta.getCan() -  NumCom);
		        }	   
				else {
					nUniPromo = 0;
		        }	
				}
		}
		// Only a positive shortfall is stored, so completed promotions stay out of TmpPROM.
		if (nUniPromo>0){
			// Stores the raw key from the query, not the padded table key, together with the sold
			// sum and the missing units.
			GrabarPromo(c2.getString(1), Desc, c2.getFloat(0),  nUniPromo);
		}
		  } while(c2.moveToNext()); 
		
	  }
	  
	  c2.close();
		/* Paso 3.- Bucle para las promociones por externo *******************************************************************************************************************************************/
		String cPrECla ;
	
		// Same grouping for external promotions: it sums per fcPrECla, column 2 holds fiPrETipo,
		// and only types 3 and 7 are kept. The order filters match the first query.
		String cSql2 ="SELECT SUM(B.fdCan), B.fcPrECla, B.fiPrETipo "+
				  " FROM PedidosLin as B "+
				  " WHERE  B.fcPed = ? AND B.fiEje = "+ String.format(Locale.getDefault(), "%04d",piEjer )+" AND B.fcSer = ?"+
				  " AND B.fiCen = "+String.format(Locale.getDefault(), "%d",piCen)+" AND B.fiTer = "+String.format(Locale.getDefault(), "%02d",piTer)+" AND B.fdNum = "+String.format(Locale.getDefault(), "%f",pdNum).replace(",",".")+""+
				  " AND B.fcTeleventa <> '1' AND (B.fcPrECla <> '' OR B.fcOfeCla <> '' OR B.fcCoECla <> '')"+
				  " AND (fiPrETipo = 3 OR fiPrETipo = 7) AND B.fiSubLinea = 0 GROUP BY  B.fcPrECla  ORDER BY B.fcPrECla, B.fiLinea ";
				
		// Order and series are bound; the other values were written into the SQL text the same way
		// as in the first pass.
		Cursor c3 = db.rawQuery(cSql2, new String[]{pcPed, pcSerie});
		    if (c3.moveToFirst()) {
		    	do{
		    	fdNumVend = c3.getFloat(0);
		    	// Type 2 lookup: the promotion lands in oPromExt, and oOferta is reset to null.
		    	BuscarOferta( c3.getString(1), c3.getFloat(0), 2);	
		    	// oPromExt must be non-null for its description to be read; otherwise the outer
		    	// catch ends the pass.
		    	Desc = oPromExt.getDesc();
		    	/* Paso X para buscar la cantidad de promociones que se pueden servir. Depende del tipo de promoción. Puede ser por columnas o por escala *********************/
		    	if ( c3.getInt(2)  ==7){//llama a buscar las tablas de promociones	
		    		// Unlike the first pass, the key is truncated to 85 characters first. It is
		    		// then extended with MdShared.Repite of a space, sized 120 minus that length,
		    		// before the optional 15-character MdShared.RPAD step. The result is matched
		    		// against PrxTabProCan.
		    		cPrECla = c3.getString(1);
		    		cPrECla = cPrECla.substring(0,85) ;
		    		Clave = cPrECla+ MdShared.Repite(" ",120-cPrECla.length());
		    		if ( oGeneral.getPlus().substring(6,7) .equals("1") ){
		    			Clave=MdShared.RPAD(Clave.substring(0,15),15)+Clave.substring(15,Clave.length());	
		    		}
		    		String cSql3 = "SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = ?";	
					// Rows are read with the same column positions as OFETABPROCAN: thresholds at
					// 2 to 11 and switches at 12 to 21. Each row overwrites nUniPromo, so the last
					// one counts.
					Cursor c5 = db.rawQuery(cSql3, new String[]{Clave});
					if (c5.moveToFirst()) {
					     do{
		        	nUniPromo = c5.getFloat(2) - fdNumVend;
					// Same cascade as the offer pass, except that the top-level leftover goes to
					// PromoCant, which reads PrxTabProCan.
					if (fdNumVend >= c5.getFloat(2) && c5.getFloat(2) != 0 && c5.getFloat(12) != 0) {
		            if (c5.getFloat(3) == 0) {
		            	NumCom = (int) (fdNumVend / c5.getFloat(2));
		                NumCom = fdNumVend - (NumCom * c5.getFloat(2));    
		            	if (NumCom != 0){
		                	nUniPromo = PromoCant(Clave, NumCom); 
		              	}else{
		              		nUniPromo = 0;
		              	}
		            }else{
		            	if ( c5.getFloat(2)-fdNumVend !=0){
		            		nUniPromo = c5.getFloat(3) - fdNumVend; 
		            	}else{
		                	nUniPromo = 0;
		               }
		           }
		            if (fdNumVend >= c5.getFloat(3) && c5.getFloat(3) != 0 && c5.getFloat(13) != 0) {
		                if (c5.getFloat(4) == 0){
		                	NumCom = (int) (fdNumVend / c5.getFloat(3));
		                	NumCom = fdNumVend - NumCom * c5.getFloat(3);    
		                	if ( NumCom     != 0){
		                		nUniPromo = PromoCant(Clave, NumCom);  
		               		}else{
		               			nUniPromo = 0;
		               		}
		                }else{
		                	if ( c5.getFloat(3)-fdNumVend !=0){
		                	nUniPromo = c5.getFloat(4) - fdNumVend;                     
		                	}else{
		                	  nUniPromo = 0;
		                	}
		                }
		                if(fdNumVend >= c5.getFloat(4) && c5.getFloat(4) != 0 && c5.getFloat(14) !=0) {    
				            	
		                    if (c5.getFloat(5) == 0) {
		                    	NumCom = (int) (fdNumVend / c5.getFloat(4));               
		                    	NumCom = fdNumVend - NumCom * c5.getFloat(4);                        
		                    	if ( NumCom     != 0){
		                    		nUniPromo = PromoCant(Clave, NumCom);  
		                    	}else{
		                    		nUniPromo = 0;
		                    	}
		                    }else{
		                    	if ( (c5.getFloat(4)-fdNumVend) !=0){
		                    		nUniPromo = c5.getFloat(5) - fdNumVend;  
		                    	}else{
		                	       nUniPromo =0;
		                    	}
		                    }
		                    if(fdNumVend >= c5.getFloat(5) && c5.getFloat(5) != 0 && c5.getFloat(15) != 0) {    
		                        if (c5.getFloat(6) == 0) {
		                        	NumCom = (int) (fdNumVend / c5.getFloat(5));               
		                        	NumCom = fdNumVend - NumCom * c5.getFloat(5);                        
		                        	if (NumCom != 0){
		                        		nUniPromo = PromoCant(Clave, NumCom);
		                        	}else{
			                	       nUniPromo = 0;
		                        	}                                 	
		                        }else{
		                            if (( c5.getFloat(5)-fdNumVend) !=0){
		                            	nUniPromo = c5.getFloat(6) - fdNumVend;
		                            }else{
		                           	    nUniPromo = 0;
		                            }
		                        }
		                        if (fdNumVend>= c5.getFloat(6) && c5.getFloat(6) != 0 && c5.getFloat(16) != 0) {
		                            if (c5.getFloat(7) == 0) {
		                            	NumCom = (int) (fdNumVend / c5.getFloat(6));                    
		                            	NumCom = fdNumVend - (NumCom * c5.getFloat(6));                     
		                            	if ( NumCom != 0){
		                            		nUniPromo = PromoCant(Clave, NumCom);                          
		                            	}else{
		                            		nUniPromo = 0;
		                            	}	  
		                            }else{
		                            	if ( (c5.getFloat(6)-fdNumVend) !=0){
		                            		nUniPromo = (c5.getFloat(7) - fdNumVend);
		                            	}else{
		                           	        nUniPromo = 0;
		                           	    }	
		                            }
		                            if (fdNumVend>= c5.getFloat(7) && c5.getFloat(7) != 0 && c5.getFloat(17) != 0) {
		                                if (c5.getFloat(8) == 0) {
		                                	NumCom = (int) (fdNumVend / c5.getFloat(7));                    
		                                	NumCom = fdNumVend - (NumCom * c5.getFloat(7));                     
		                                	if ( NumCom != 0){
		                                		nUniPromo = PromoCant(Clave, NumCom);
		                                	}else{
		                                		nUniPromo = 0;
		                                	}
		                                }
		                                else {
		                                	if ( (c5.getFloat(7)-fdNumVend) !=0){
		                                		nUniPromo = ( c5.getFloat(8) - fdNumVend);
		                                	}else{
		                            	        nUniPromo = 0;
		                            	    }	
		                                }
		                                if( fdNumVend >= c5.getFloat(8) && c5.getFloat(8) != 0 && c5.getFloat(18) != 0) {    
		                                    if (c5.getFloat(9) == 0) {
		                                    	NumCom = (int) (fdNumVend / c5.getFloat(8));           
		                                    	NumCom = fdNumVend - (NumCom * c5.getFloat(8));                             
		                                    	if ( NumCom != 0){
		                                    		nUniPromo = PromoCant(Clave, NumCom); 
		                                    	}else{
		                                    		nUniPromo = 0;
		                                    	}
		                                    } 
		                                    else {
		                                    	if ( (c5.getFloat(8)-fdNumVend) !=0){
		                                    		nUniPromo = (c5.getFloat(9) - fdNumVend );
		                                    	}else{
		                                        nUniPromo = 0;
		                                    }	
		                                    }
		                                    if (fdNumVend >= c5.getFloat(9) && c5.getFloat(9) != 0 && c5.getFloat(19) != 0) {
		                                        if (c5.getFloat(10) == 0) {
		                                        	NumCom = (int) (fdNumVend / c5.getFloat(9));          
		                                        	NumCom = fdNumVend - (NumCom * c5.getFloat(9));                         
		                                        	if (  NumCom !=0){
		                                        		nUniPromo = PromoCant( Clave, NumCom); 
		                                        	}else{
		                                        		nUniPromo = 0;
		                                        	}											
		                                        }else {
		                                       	 if ( c5.getFloat(9)-fdNumVend !=0){
		                                            nUniPromo = ( c5.getFloat(10) -  fdNumVend );
		                                       	 }else{
		                                       		 nUniPromo = 0;
		                                       	 }
		                                        }
		                                        if ( fdNumVend >= c5.getFloat(10) && c5.getFloat(10) != 0 && c5.getFloat(20) != 0) {
		                                            if (c5.getFloat(11) == 0) {
		                                            	NumCom = (int) (fdNumVend / c5.getFloat(10));                  
		                                            	NumCom = fdNumVend - (NumCom * c5.getFloat(10));               
		                                            	if (NumCom != 0){
		                                            		nUniPromo = PromoCant( Clave, NumCom);
		                                            	}else{
		                                            		nUniPromo = 0;
		                                            	}
		                                            } else {
		                                            	if ( c5.getFloat(10)-fdNumVend !=0){
		                                            		nUniPromo = (c5.getFloat(11) - fdNumVend);                        
		                                            	}else{
		                                           	        nUniPromo = 0;
		                                           	    }	
		                                            }
		                                            // Last level: reaching column 11 sends the leftover
		                                            // after whole lots to PromoCant.
		                                            if (fdNumVend >= c5.getFloat(11) && c5.getFloat(11) != 0 && c5.getFloat(21) != 0) {
		                                            	NumCom = (int) (fdNumVend / c5.getFloat(11));                  
		                                            	NumCom = fdNumVend - (NumCom * c5.getFloat(11));                
		                                            	if (NumCom != 0){
		                                            		nUniPromo = PromoCant( Clave, NumCom);        
		                                            	}else{
		                                            		nUniPromo = 0;
		                                            	}
		                                            }
		                                        }									
		                        			}
		                                }                        
		                            }
		                        }
		                    }
		                }     
		            }
		        }
		    	}while(c5.moveToNext());
		        }else{
		        	// With no table row for the key, nothing is reported for it.
		        	nUniPromo = 0;
		        }
					c5.close();
					}//termina el calculo de las escalas
		    	 else if ( c3.getInt(2) == 3){//aqui llama al calculo de una promo del tipo 3
		    		 	       // Type 3 uses getCan1 as the lot size. With getCan1 4 and 10 sold
		    		 	       // there are 2 lots and 2 left over, so 4 - 2 = 2 units are missing.
		    		 	       NumCom = (int) (fdNumVend / (oPromExt.getCan1()));
		        	           NumCom = fdNumVend - (NumCom * oPromExt.getCan1());
		        	if (NumCom != 0) {
		        		nUniPromo = (oPromExt.getCan1() -  NumCom);
		        	}else{
		        		nUniPromo = 0;
		        	}
		    	 }else{
		    		 nUniPromo = 0;
		    	 }
		    	// As in the first pass, only a positive shortfall reaches TmpPROM.
		    	if (nUniPromo> 0 ){
	    			GrabarPromo(c3.getString(1), Desc, c3.getFloat(0),  nUniPromo);
	    			}										
			
		    	}while(c3.moveToNext()); 		
		    }
		
		    c3.close();
	// The list is built only after both passes have filled TmpPROM.
	ConsulPedLin();		
	}catch(Exception e){
		// The toast names the method but not the exception, and ConsulPedLin is skipped, so no
		// list is shown.
		Toast.makeText(this, "CargarOfertas()",Toast.LENGTH_LONG).show();;
	}
	
}
/**
 * Returns the units missing to complete another lot of the highest threshold that NumCom reaches
 * in the OFETABPROCAN rows for Clave. It repeats the threshold cascade of CargarOfertas with one
 * difference: at a top level it computes the gap from the leftover directly instead of looking
 * anything up again. With several rows the last row's value is returned. With no row, or on an
 * exception, the result is 0.
 */
private float OfeCant(String Clave, float NumCom ) {
	/* Paso X para buscar la cantidad de promociones que se pueden servir. Depende del tipo de promoción. Puede ser por columnas o por escala *********************/
	float NumPromo=0;
float nNumPromo=0;
float nRetPromo=0;
try {
	String cSql = "SELECT * FROM OFETABPROCAN WHERE fcOfeTClave = ?";	
	Cursor c4 = db.rawQuery(cSql, new String[]{Clave});
if (c4.moveToFirst()) {
     do{
	// Default is the gap to the first threshold: first threshold 10 and NumCom 5 give 5.
	nNumPromo = c4.getFloat(2) - NumCom;
			if (NumCom >= c4.getFloat(2) &&  c4.getFloat(2) != 0 && c4.getFloat(12) != 0) {
            // Top level example: threshold 10 and NumCom 23 give 2 whole lots, 3 left over, and 10
            // - 3 = 7 missing. An exact multiple gives 0.
            if (c4.getFloat(3) == 0) {
            	NumPromo = (int) (NumCom / c4.getFloat(2));
                NumPromo = NumCom - (NumPromo * c4.getFloat(2));                      
                if (NumPromo != 0){
                	nNumPromo = c4.getFloat(2) - NumPromo;
                	}else{
                		nNumPromo = 0;
                	}
            }else{
            	// When a higher threshold exists, the gap to it is the answer, unless NumCom
            	// equals the current threshold, which gives 0.
            	if ( c4.getFloat(2)-NumCom !=0){
            		nNumPromo = c4.getFloat(3) - NumCom;
            	}else{
                	nNumPromo = 0;
               }
           }
            // Each deeper level repeats the test on the next column and its switch ten columns
            // later, overwriting the value set above.
            if (NumCom >= c4.getFloat(3) && c4.getFloat(3) != 0 && c4.getFloat(13) != 0) {
                if (c4.getFloat(4) == 0){
                	NumPromo = (int) (NumCom / c4.getFloat(3));
                	NumPromo = NumCom - NumPromo * c4.getFloat(3);                      
                	if ( NumPromo     != 0){
                		nNumPromo = c4.getFloat(3) - NumPromo;  
               		}else{
               			nNumPromo = 0;
               		}
                }else{
                	if ( c4.getFloat(3)-NumCom !=0){
                	nNumPromo = c4.getFloat(4) - NumCom;                     
                	}else{
                	  nNumPromo = 0;
                	}
                }
                if(NumCom >= c4.getFloat(4) && c4.getFloat(4) != 0 && c4.getFloat(14) !=0) {    		            	
                    if (c4.getFloat(5) == 0) {               
                    	NumPromo = (int) (NumCom / c4.getFloat(4));               
                    	NumPromo = NumCom - NumPromo * c4.getFloat(4);                        
                    	if ( NumPromo     != 0){
                    		nNumPromo = c4.getFloat(4) - NumPromo;  
                    	}else{
                    		nNumPromo = 0;
                    	}
                    }else{
                    	if ( (c4.getFloat(4)-NumCom) !=0){
                    		nNumPromo = c4.getFloat(5) - NumCom;  
                    	}else{
                	       nNumPromo =0;
                    	}
                    }
                    if(NumCom >= c4.getFloat(5) && c4.getFloat(5) != 0 && c4.getFloat(15) != 0) {    
                        if (c4.getFloat(6) == 0) {
                        	NumPromo = (int) (NumCom / c4.getFloat(5));               
                        	NumPromo = NumCom - NumPromo * c4.getFloat(5);                        
                        	if (NumPromo != 0){
                        		nNumPromo = c4.getFloat(5) - NumPromo;
                        	}else{
	                	       nNumPromo = 0;
                        	}                                 	
                        }else{
                            if (( c4.getFloat(5)-NumCom) !=0){
                            	nNumPromo = c4.getFloat(6) - NumCom;
                            }else{
                           	    nNumPromo = 0;
                            }
                        }
                        if (NumCom>= c4.getFloat(6) && c4.getFloat(6) != 0 && c4.getFloat(16) != 0) {
                            if (c4.getFloat(7) == 0) {
                            	NumPromo = (int) (NumCom / c4.getFloat(6));                    
                            	NumPromo = NumCom - (NumPromo * c4.getFloat(6));                     
                            	if ( NumPromo != 0){
                            		nNumPromo = c4.getFloat(6) - NumPromo;                          
                            	}else{
                            		nNumPromo = 0;
                            	}	  
                            }else{
                            	if ( (c4.getFloat(6)-NumCom) !=0){
                            		nNumPromo = (c4.getFloat(7) - NumCom);
                            	}else{
                           	        nNumPromo = 0;
                           	    }	
                            }
                            if (NumCom>= c4.getFloat(7) && c4.getFloat(7) != 0 && c4.getFloat(17) != 0) {
                                if (c4.getFloat(8) == 0) {
                                	NumPromo = (int) (NumCom / c4.getFloat(7));                    
                                	NumPromo = NumCom - (NumPromo * c4.getFloat(7));                     
                                	if ( NumPromo != 0){
                                		nNumPromo = c4.getFloat(7) - NumPromo;                          
                                	}else{
                                		nNumPromo = 0;
                                	}
                                }
                                else {
                                	if ( (c4.getFloat(7)-NumCom) !=0){
                                		nNumPromo = ( c4.getFloat(8) - NumCom);
                                	}else{
                            	        nNumPromo = 0;
                            	    }	
                                }
                                if( NumCom >= c4.getFloat(8) && c4.getFloat(8) != 0 && c4.getFloat(18) != 0) {    
                                    if (c4.getFloat(9) == 0) {
                                    	NumPromo = (int) (NumCom / c4.getFloat(8));           
                                    	NumPromo = NumCom - (NumPromo * c4.getFloat(8));                             
                                    	if ( NumPromo != 0){
                                    		nNumPromo = c4.getFloat(8) - NumPromo;                          
                                    	}else{
                                    		nNumPromo = 0;
                                    	}
                                    } 
                                    else {
                                    	if ( (c4.getFloat(8)-NumCom) !=0){
                                    		nNumPromo = (c4.getFloat(9) - NumCom );
                                    	}else{
                                        nNumPromo = 0;
                                    }	
                                    }
                                    if (NumCom >= c4.getFloat(9) && c4.getFloat(9) != 0 && c4.getFloat(19) != 0) {
                                        if (c4.getFloat(10) == 0) {
                                        	NumPromo = (int) (NumCom / c4.getFloat(9));          
                                        	NumPromo = NumCom - (NumPromo * c4.getFloat(9));                         
                                        	if (  NumPromo !=0){
                                        		nNumPromo = c4.getFloat(9) - NumPromo;  
                                        	}else{
                                        		nNumPromo = 0;
                                        	}											
                                        }else {
                                       	 if ( c4.getFloat(9)-NumCom !=0){
                                            nNumPromo = ( c4.getFloat(10) -  NumCom );
                                       	 }else{
                                       		 nNumPromo = 0;
                                       	 }
                                        }
                                        if ( NumCom >= c4.getFloat(10) && c4.getFloat(10) != 0 && c4.getFloat(20) != 0) {
                                            if (c4.getFloat(11) == 0) {
                                            	NumPromo = (int) (NumCom / c4.getFloat(10));                  
                                            	NumPromo = NumCom - (NumPromo * c4.getFloat(10));               
                                            	if (NumPromo != 0){
                                            		nNumPromo = c4.getFloat(10) - NumPromo;
                                            	}else{
                                            		nNumPromo = 0;
                                            	}
                                            } else {
                                            	if ( c4.getFloat(10)-NumCom !=0){
                                            		nNumPromo = (c4.getFloat(11) - NumCom);                        
                                            	}else{
                                           	        nNumPromo = 0;
                                           	    }	
                                            }
                                            // Column 11 is the last threshold and is always
                                            // handled as a top level.
                                            if (NumCom >= c4.getFloat(11) && c4.getFloat(11) != 0 && c4.getFloat(21) != 0) {
                                            	NumPromo = (int) (NumCom / c4.getFloat(11));                  
                                            	NumPromo = NumCom - (NumPromo * c4.getFloat(11));                
                                            	if (NumPromo !=0){
                                            		nNumPromo = c4.getFloat(11) - NumPromo;        
                                            	}else{
                                            		nNumPromo = 0;
                                            	}
                                            }
                                        }									
                        			}
                                }                        
                            }
                        }
                    }
                }     
            }
        }
    	}while(c4.moveToNext());
     // Only the value from the last row evaluated is returned.
     nRetPromo = nNumPromo;
	}	
	c4.close();
} catch (Exception e) {
	// On failure the toast shows the message and 0 is returned, so the caller stores nothing for
	// that key.
	Toast.makeText(this, "ofeCant()"+e.getMessage(),Toast.LENGTH_SHORT).show();;
}
	return nRetPromo;
}
/**
 * Same calculation as OfeCant, run against the PrxTabProCan rows matched by fcPrxTClave; the
 * external-promotion pass uses it. It returns 0 when no row matches or the query fails.
 */
private float PromoCant(String Clave, float NumCom ) {
	/* Paso X para buscar la cantidad de promociones que se pueden servir. Depende del tipo de promoción. Puede ser por columnas o por escala *********************/
	float NumPromo=0;
	float nNumPromo=0;
	float nRetPromo=0;
	try {
		String cSql ="SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = ?";	
		Cursor c4 = db.rawQuery(cSql, new String[]{Clave});
		if (c4.moveToFirst()) {
		     do{
			// Gap to the first threshold, kept unless a level is passed.
			nNumPromo = c4.getFloat(2) - NumCom;
			if (NumCom >= c4.getFloat(2) && c4.getFloat(2) != 0 && c4.getFloat(12) != 0) {
               if (c4.getFloat(3) == 0) {
		            	   NumPromo = (int) (NumCom / c4.getFloat(2));
		                    NumPromo = NumCom - (NumPromo * c4.getFloat(2));                      
	                        if (NumPromo != 0){
		                    	nNumPromo = c4.getFloat(2) - NumPromo;
		                    	}else{
		                    		nNumPromo = 0;
		                    	}
		            }else{
                    	if ( c4.getFloat(2)-NumCom !=0){
                    		nNumPromo = c4.getFloat(3) - NumCom;
                    	}else{
	                    	nNumPromo = 0;
	                    }
                  }
		            if (NumCom >= c4.getFloat(3) && c4.getFloat(3) != 0 && c4.getFloat(13) != 0) {
		                if (c4.getFloat(4) == 0){
		                	NumPromo = (int) (NumCom / c4.getFloat(3));
		                	NumPromo = NumCom - NumPromo * c4.getFloat(3);                      
		                	if ( NumPromo     != 0){
		                		nNumPromo = c4.getFloat(3) - NumPromo;  
		               		}else{
		               			nNumPromo = 0;
		               		}
		                }else{
		                	if ( c4.getFloat(3)-NumCom !=0){
		                	nNumPromo = c4.getFloat(4) - NumCom;                     
		                	}else{
		                	  nNumPromo = 0;
		                	}
		                }
		                if(NumCom >= c4.getFloat(4) && c4.getFloat(4) != 0 && c4.getFloat(14) !=0) {    		            	
		                    if (c4.getFloat(5) == 0) {               
		                    	NumPromo = (int) (NumCom / c4.getFloat(4));               
		                    	NumPromo = NumCom - NumPromo * c4.getFloat(4);                        
		                    	if ( NumPromo     != 0){
		                    		nNumPromo = c4.getFloat(4) - NumPromo;  
		                    	}else{
		                    		nNumPromo = 0;
		                    	}
		                    }else{
		                    	if ( (c4.getFloat(4)-NumCom) !=0){
		                    		nNumPromo = c4.getFloat(5) - NumCom;  
		                    	}else{
		                	       nNumPromo =0;
		                    	}
		                    }
		                    if(NumCom >= c4.getFloat(5) && c4.getFloat(5) != 0 && c4.getFloat(15) != 0) {    
	                                if (c4.getFloat(6) == 0) {
	                                	NumPromo = (int) (NumCom / c4.getFloat(5));               
	                                	NumPromo = NumCom - NumPromo * c4.getFloat(5);                        
	                                	if (NumPromo != 0){
	                                		nNumPromo = c4.getFloat(5) - NumPromo;
	                                	}else{
			                	       nNumPromo = 0;
	                                	}                                 	
	                                }else{
	                                    if (( c4.getFloat(5)-NumCom) !=0){
	                                    	nNumPromo = c4.getFloat(6) - NumCom;
	                                    }else{
	                                   	    nNumPromo = 0;
	                                    }
	                                }
		                        if (NumCom>= c4.getFloat(6) && c4.getFloat(6) != 0 && c4.getFloat(16) != 0) {
		                            if (c4.getFloat(7) == 0) {
		                            	NumPromo = (int) (NumCom / c4.getFloat(6));                    
		                            	NumPromo = NumCom - (NumPromo * c4.getFloat(6));                     
		                            	if ( NumPromo != 0){
		                            		nNumPromo = c4.getFloat(6) - NumPromo;                          
		                            	}else{
		                            		nNumPromo = 0;
		                            	}	  
		                            }else{
		                            	if ( (c4.getFloat(6)-NumCom) !=0){
		                            		nNumPromo = (c4.getFloat(7) - NumCom);
		                            	}else{
		                           	        nNumPromo = 0;
		                           	    }	
		                            }
		                            if (NumCom>= c4.getFloat(7) && c4.getFloat(7) != 0 && c4.getFloat(17) != 0) {
		                                if (c4.getFloat(8) == 0) {
		                                	NumPromo = (int) (NumCom / c4.getFloat(7));                    
		                                	NumPromo = NumCom - (NumPromo * c4.getFloat(7));                     
		                                	if ( NumPromo != 0){
		                                		nNumPromo = c4.getFloat(7) - NumPromo;                          
		                                	}else{
		                                		nNumPromo = 0;
		                                	}
		                                }
		                                else {
		                                	if ( (c4.getFloat(7)-NumCom) !=0){
		                                		nNumPromo = ( c4.getFloat(8) - NumCom);
		                                	}else{
		                            	        nNumPromo = 0;
		                            	    }	
		                                }
		                                if( NumCom >= c4.getFloat(8) && c4.getFloat(8) != 0 && c4.getFloat(18) != 0) {    
		                                    if (c4.getFloat(9) == 0) {
		                                    	NumPromo = (int) (NumCom / c4.getFloat(8));           
		                                    	NumPromo = NumCom - (NumPromo * c4.getFloat(8));                             
		                                    	if ( NumPromo != 0){
		                                    		nNumPromo = c4.getFloat(8) - NumPromo;                          
		                                    	}else{
		                                    		nNumPromo = 0;
		                                    	}
		                                    } 
		                                    else {
		                                    	if ( (c4.getFloat(8)-NumCom) !=0){
		                                    		nNumPromo = (c4.getFloat(9) - NumCom );
		                                    	}else{
		                                        nNumPromo = 0;
		                                    }	
		                                    }
		                                    if (NumCom >= c4.getFloat(9) && c4.getFloat(9) != 0 && c4.getFloat(19) != 0) {
		                                        if (c4.getFloat(10) == 0) {
		                                        	NumPromo = (int) (NumCom / c4.getFloat(9));          
		                                        	NumPromo = NumCom - (NumPromo * c4.getFloat(9));                         
		                                        	if (  NumPromo !=0){
		                                        		nNumPromo = c4.getFloat(9) - NumPromo;  
		                                        	}else{
		                                        		nNumPromo = 0;
		                                        	}											
		                                        }else {
		                                       	 if ( c4.getFloat(9)-NumCom !=0){
		                                            nNumPromo = ( c4.getFloat(10) -  NumCom );
		                                       	 }else{
		                                       		 nNumPromo = 0;
		                                       	 }
		                                        }
		                                        if ( NumCom >= c4.getFloat(10) && c4.getFloat(10) != 0 && c4.getFloat(20) != 0) {
		                                            if (c4.getFloat(11) == 0) {
		                                            	NumPromo = (int) (NumCom / c4.getFloat(10));                  
		                                            	NumPromo = NumCom - (NumPromo * c4.getFloat(10));               
		                                            	if (NumPromo != 0){
		                                            		nNumPromo = c4.getFloat(10) - NumPromo;
		                                            	}else{
		                                            		nNumPromo = 0;
		                                            	}
		                                            } else {
		                                            	if ( c4.getFloat(10)-NumCom !=0){
		                                            		nNumPromo = (c4.getFloat(11) - NumCom);                        
		                                            	}else{
		                                           	        nNumPromo = 0;
		                                           	    }	
		                                            }
		                                            if (NumCom >= c4.getFloat(11) && c4.getFloat(11) != 0 && c4.getFloat(21) != 0) {
		                                            	NumPromo = (int) (NumCom / c4.getFloat(11));                  
		                                            	NumPromo = NumCom - (NumPromo * c4.getFloat(11));                
		                                            	if (NumPromo !=0){
		                                            		nNumPromo = c4.getFloat(11) - NumPromo;        
		                                            	}else{
		                                            		nNumPromo = 0;
		                                            	}
		                                            }
		                                        }									
		                        			}
		                                }                        
		                            }
		                        }
		                    }
		                }     
		            }
		        }
		    	}while(c4.moveToNext());
		     // The last row's value is the result.
		     nRetPromo = nNumPromo;
			}
			c4.close();
		} catch (Exception e) {
		Toast.makeText(this, "PromoCant()"+e.getMessage(),Toast.LENGTH_SHORT).show();;
		}
			return nRetPromo;
}


/*******************************************************************************************************/
private void GrabarPromo(String Clave, String Desc, float nPromoUni, float NumCom ) {
	
	// Adds one row to TmpPROM: the key and description, the sold sum in PROmCantVend and the
	// missing units in PROmCantFalt. Whatever their names, nPromoUni carries the sold sum and
	// NumCom the missing units, as CargarOfertas passes them.
	try{								
		// The two floats are concatenated into the SQL text. Float.toString always uses a dot, so
		// no locale correction is needed. The key and description are bound, and String.valueOf
		// turns a null description into the text null.
		String sql = "INSERT INTO TmpPROM(PROMCla , PORMDes , PROmCantVend, PROmCantFalt ) VALUES (?,?,"+nPromoUni+","+NumCom+")";				
		db.execSQL(sql, new Object[]{Clave, String.valueOf(Desc)});			
	
		}catch(Exception e){
	// A failed insert only shows a toast, and the pass goes on with the next key.
	Toast.makeText(this, "GrabarPromo()",Toast.LENGTH_LONG).show();;		
	}
	
}
/**
 * Loads every TmpPROM row into Lista_pedlin and shows it. An empty table closes the database and
 * finishes the screen. Tapping any row ends the screen with result 60.
 */
private void ConsulPedLin() {		
	  
	try {
		// Columns are read by position, so the column order of TmpPROM matters here.
		Cursor c = db.rawQuery("Select * From TmpPROM", null);
		Lista_pedlin.clear();
		if (c.moveToFirst()) {
			do {			
				// Each row becomes a PedidosLin built from the second, third and fourth columns.
				oPedidosLin = new PedidosLin(c.getString(1), c.getFloat(2),c.getFloat(3));	
				Lista_pedlin.add(oPedidosLin);
			}
			while (c.moveToNext());
			c.close();
		} else {
			// With no pending promotion the screen closes and finishes. finish does not return, so
			// the adapter below is still set on the empty list.
			db.close();
	    	myBDAdapter.close(); 
			finish();		      
		}
							
LinPedListAdapter adapter = new LinPedListAdapter(this, Lista_pedlin,false,true);
	lv.setAdapter(adapter);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	 		@Override
	 		public void onItemClick(AdapterView<?>parent, View view, int position, long id) {			
	 		// Result code 60 is returned whichever row is tapped; the position and id are not
	 		// passed back.
	 		setResult(60);	
	 		finish();	
	 		db.close();
	 		myBDAdapter.close();
	 		}

	 		});	                					                

		 }catch(Exception e){
	 Toast.makeText(this, "ConsulPedLin()", Toast.LENGTH_SHORT).show();	
		}
}


/**
 * Decodes a fixed-width promotion key into its fields and looks the promotion up. Type 1 reads an
 * offer into oOferta, and type 2 an external promotion into oPromExt. Both fields are reset first,
 * so any other type leaves both null. The lookup result goes only into those fields; the returned
 * string is always empty.
 */
private String BuscarOferta(String cLinea,float nCan, int nTipo) {
		String cCodigoIni;
		String cCodigoMed;
		String cCodigoFin;

		// Text field at positions 0 to 15. An all-blank value becomes 15 spaces, and a value
		// starting with a non-blank is trimmed, so AB followed by 13 spaces becomes AB. A value
		// with leading blanks is kept as is.
		cCodigoIni = cLinea.substring(0, 15);
	    if (cCodigoIni.trim().equals("")){
	        cCodigoIni = "               " ;
	    }else {
	     	if (!cCodigoIni.substring(0,1).trim().equals("")){
	        		cCodigoIni=cCodigoIni.trim();       
	       }
	    }
	   
	    // Text field at positions 41 to 51, following the same rule with width 10.
	    cCodigoMed = cLinea.substring(41,51);
	     if (cCodigoMed.trim().equals("")){
	        cCodigoMed = "          " ;
	    }else {
	     	if (!cCodigoMed.substring(0,1).trim().equals("")){
	        		cCodigoMed=cCodigoMed.trim();       
	       }
	    }	
	    // Text field at positions 76 to 79, following the same rule with width 3.
	    cCodigoFin = cLinea.substring(76,79);
	     if (cCodigoFin.trim().equals("")){
	        cCodigoFin = "   " ;
	    }else {
	     	if (!cCodigoFin.substring(0,1).trim().equals("")){
	        		cCodigoFin=cCodigoFin.trim();       
	       }
	    }	
	oOferta = null;
	oPromExt=null;
	//Buscamos  la linea del pedido  a ofertar 
	if (nTipo ==1){
	// Type 1 also needs the numeric field at positions 85 to 91, so the key must be at least 91
	// characters long. The numeric fields between the text fields sit at fixed offsets with widths
	// 4 and 3. StringToInteger parses each one, so blank fields become 0.
	oOferta = gestorOFERTA.LeeOferta(StringToInteger(cLinea.substring(  85,  85+6)),cCodigoIni,
	StringToInteger(cLinea.substring(			15,  15+4)),
    StringToInteger(cLinea.substring(  19,   19+3)),
    StringToInteger(cLinea.substring(  22,   22+4)),
    StringToInteger(cLinea.substring(  26,   26+3)),
    StringToInteger(cLinea.substring(  29,   29+3)),
    StringToInteger(cLinea.substring(  32,   32+3)),
    StringToInteger(cLinea.substring(  35,   35+3)),
    StringToInteger(cLinea.substring(  38,   38+3)),
    cCodigoMed,
    StringToInteger(cLinea.substring(  51,   51+4)),
    StringToInteger(cLinea.substring(  55,   55+3)),
    StringToInteger(cLinea.substring(  58,   58+3)),
    StringToInteger(cLinea.substring(  61,   61+3)),
    StringToInteger(cLinea.substring(  64,   64+3)),
    StringToInteger(cLinea.substring(  67,   67+3)),
    StringToInteger(cLinea.substring(  70,   70+3)),
    StringToInteger(cLinea.substring(  73,   73+3)),
    cCodigoFin,
    StringToInteger(cLinea.substring(  79,   79+3)),
    StringToInteger(cLinea.substring(  82,   82+3)));
	}else{
	if (nTipo ==2 ){	
			// Type 2 takes the same fields without the one at position 85, so 85 characters are
			// enough; it passes 0 as the last argument.
			oPromExt = gestorPROMEXT.LeePromExt(cCodigoIni,
			StringToInteger(cLinea.substring(			15,  15+4)),
		    StringToInteger(cLinea.substring(  19,   19+3)),
		    StringToInteger(cLinea.substring(  22,   22+4)),
		    StringToInteger(cLinea.substring(  26,   26+3)),
		    StringToInteger(cLinea.substring(  29,   29+3)),
		    StringToInteger(cLinea.substring(  32,   32+3)),
		    StringToInteger(cLinea.substring(  35,   35+3)),
		    StringToInteger(cLinea.substring(  38,   38+3)),
		    cCodigoMed,
		    StringToInteger(cLinea.substring(  51,   51+4)),
		    StringToInteger(cLinea.substring(  55,   55+3)),
		    StringToInteger(cLinea.substring(  58,   58+3)),
		    StringToInteger(cLinea.substring(  61,   61+3)),	
		    StringToInteger(cLinea.substring(  64,   64+3)),
		    StringToInteger(cLinea.substring(  67,   67+3)),
		    StringToInteger(cLinea.substring(  70,   70+3)),
		    StringToInteger(cLinea.substring(  73,   73+3)),
		    cCodigoFin,
		    StringToInteger(cLinea.substring(  79,   79+3)),
		    StringToInteger(cLinea.substring(  82,   82+3)),0);
		}	
	}
		return "";
}
/**
 * Deletes every row of TmpPROM. A failure is only printed, so the later inserts would add to the
 * old rows.
 */
public void Acerado() throws SQLException {
	try {
		db.delete("TmpPROM", null, null);
		
	} catch (Exception e) {
		e.printStackTrace();
	}
	}
/**
 * Creates the database helper and opens a writable database in db. If that fails it shows a toast
 * and returns false, which stops onCreate from loading anything.
 */
public boolean AbrirBD( ) {
	try {
		myBDAdapter = new GestorBD(this);
		db = myBDAdapter.getWritableDatabase();
		return true;
	} catch (Exception ex) {
		Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		return false;
	}
}

/**
 * Builds the three managers on the shared db, so it must run after AbrirBD. A failure only shows a
 * toast and leaves any manager not yet built null.
 */
private void cargaGestores() {
    try {
	 gestorGEN = new GestorGeneral(db);
	 gestorOFERTA = new GestorOfertas(db);
	 gestorPROMEXT = new GestorPromExt(db);
    } catch (Exception e) {
		Toast.makeText(this, "(CargaGestores) " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
/**
 * Reads the General row into oGeneral. It returns true only when a row is found, and any exception
 * is swallowed as false.
 */
private boolean CargaGenerales() {
    boolean bRet = false;

    try {
        oGeneral = gestorGEN.leeGeneral();
        if (oGeneral !=null)
            bRet = true;
    } catch (Exception ex) {
    }
    return bRet;
}

/**
 * Copies the five grouping codes from oGeneral into fields, so oGeneral must already be loaded.
 */
private void cargarNombreAgru(){
	piAgAlm =oGeneral.getAgAlm();
	piAgBas =oGeneral.getAgBas();
	piAgLog =oGeneral.getAgLog();
	piAgCom =oGeneral.getAgCom();
	piAgCsm = oGeneral.getAgCsm();
}
/**
 * Returns the grouping name for a code, or cNombre when none applies. A non-zero NomAgru takes
 * priority over NomAgru1: NombreAgru(0, 5, X) looks at slot 5, while NombreAgru(7, 5, X) looks at
 * slot 7. A zero code, a blank name or any exception, such as pcNomAgru not loaded or a code
 * outside 0 to 99, returns cNombre unchanged.
 */
private String NombreAgru(int NomAgru, int NomAgru1, String cNombre) {	
int NomAgru2;

	NomAgru2=NomAgru;
	
	if (NomAgru2 != 0) {
		NomAgru1 = NomAgru2;
	}

	try {
		if (NomAgru1 != 0) {
			if (!pcNomAgru[NomAgru1].trim().equals("")) {
			cNombre = pcNomAgru[NomAgru1];
			}
		}
	} catch (Exception e) {
	}
			return cNombre;
}
/**
 * Fills pcNomAgru from Agrupaciones, putting each name at the slot of its code. Each call makes a
 * new 100-slot array, so names from an earlier load are dropped.
 */
private void CargaAgrupaciones(){
	
	try {
		pcNomAgru = new String[100];
		Cursor c2 = db.rawQuery("SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones", null);
		if (c2.moveToFirst()) {
			do {
				int i = c2.getInt(0);
				// Codes of 100 or more are skipped so the index stays inside the array. Any
				// exception ends the load silently, keeping the slots filled so far.
				if  (i<100){
				pcNomAgru[i] = c2.getString(1);
				}
			}while(c2.moveToNext());
		}	
		c2.close();	

	} catch (Exception e) {
		
	}
}
/**
 * Parses a trimmed field as an int and returns 0 for blank or non-numeric text. Commas become dots
 * first, so a decimal value such as 1,5 also fails to parse and yields 0.
 */
private int StringToInteger(String A){

int B;
try {
	B = Integer.parseInt(A.trim().replace(",","."));
} catch (NumberFormatException nfe) {
      B = 0;
}
return B;
}
}
