package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import java.io.OutputStream;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

@SuppressWarnings("ALL")
public class FrmImpri extends Activity implements ReceiveListener  {
    private Integer piRetardoBT, piRetardoBTli;
	private Integer piERROR_CODE = 0;
	private String pcERROR_MENS = "";
	private final int[] piLinporPag = new int [50];
	private int piLinYaImp, piXXPapel, piHuecoP = 0, piHuecoG = 0 ;
	private boolean plEmpieza = false, plImprimiendo = false;
	OutputStream mmOutputStream;
	private ProgressDialog progress;

	 private class ImpriALBBT extends AsyncTask<String, Integer, Integer> {
			private SQLiteDatabase dbT;
			private GestorBD myBBTAdapter;

			@Override
			protected void onPreExecute() {
				progress.setTitle("Imprimiendo documento....");
				progress.setMessage("Por favor espere.......");
				progress.setCancelable(false);
				progress.setIndeterminate(true);
				progress.show(); 
			}			
			@Override
			protected Integer doInBackground(String... arg0) {
				String cCadena = "";
				float ImpoTot=0;
				int laCursor = 0;
				int liSalta = 0;
				int liPagina;
				int fsILin;
				float fsIIm;
				String fsTx; 
				String fsCond;
				String fsT1;
				myBBTAdapter = new GestorBD(getApplicationContext());
				dbT = myBBTAdapter.getWritableDatabase(); 
				try {
				      // A message left by an earlier step skips printing; onPostExecute then shows
				      // it.
				      if (pcERROR_MENS.trim().equals("")==false) return null;
				      //-- Control de retardo entre carateres y comandos que se envian a la impresora.  --
				      Retardo(piRetardoBT);	    
				      //-- CABECERAS
				      piLinYaImp = 0;
				      ImpoTot=0;
				      // Each nonzero entry is one page holding that many body lines; zero entries
				      // are skipped.
				      for (liPagina = 0; liPagina<50; liPagina++ ) {
				      	if (piLinporPag[liPagina] !=0) {
				      		//Cabeceras y Detalles
						      	Cursor c = dbT.rawQuery(	"SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo,fcImpT1" +
					      								" FROM TmpImp" +
					      								" WHERE TmpImp.fcImpTip = 'C'" +
					      								" OR TmpImp.fcImpTip = 'D'" +
					      								" OR TmpImp.fcImpTip = 'F'" +
						      							" ORDER BY fcImpTip, fiImpLin",
				      									null);
					
				      		// Rows C, D and F are sent again on every page; liSalta counts lines
				      		// fed on the current page from here.
				      		liSalta = 0;
				      		if(c.moveToFirst()){
						        do{	     	
						        	fsILin = c.getInt(1);
						        	fsTx = c.getString(3);
						     	  	cCadena = fsTx +"\n";
						        	fsCond = c.getString(2);
							       	// A null fcImpCond throws on trim and ends the job with error
							       	// code 7.
							       	if (fsCond.trim().equals("d")) {pDOBLESI();mmOutputStream.write( cCadena.getBytes());pDOBLENO();}
							       	else{
							    		if (fsCond.trim().equals("s")) {
											if ((c.getInt(1) == 8)&&(c.getString(5).trim().equals("F"))) {
												  int ndato= c.getString(3).trim().length();
												  String cSumLin =  (MdShared.RPAD("", 6));
												  mmOutputStream.write(cSumLin.getBytes());
												  cSumLin =  (MdShared.RPAD(c.getString(3), ndato+2));
											  	  pSUBRASI();
												  String cCadeISO = ISOESP(cSumLin);
												  mmOutputStream.write(cCadeISO.getBytes());
											  	  pSUBRANO();
											  	  mmOutputStream.write( "\n".getBytes());
											} else {
											  	  pSUBRASI();
												  String cCadeISO = ISOESP(cCadena);
												  mmOutputStream.write(cCadeISO.getBytes());
											  	  pSUBRANO();
											}
										} else {
											String cCadeISO = ISOESP(cCadena);
											mmOutputStream.write(cCadeISO.getBytes());
										}
							       	}		      
							       	liSalta++;
							       	// The per-line delay is applied only when nonzero.
							       	if (piRetardoBTli != 0) {Retardo(piRetardoBTli);}
						        } while(c.moveToNext());
						     }
				      		c.close();
				      	// COLOCO LOS LIBRO	      	  
				      		Cursor cl = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo" +
				      	                  	" FROM TmpImp" +
				      	                  	" WHERE TmpImp.fcImpTip = 'L'" +
				      	                  	" OR TmpImp.fcImpTip = 'M'" +
				      	                  	" ORDER BY fcImpTip, fiImpLin",
				      	                  	null);
				      		// laCursor counts body lines on this page only, while piLinYaImp keeps
				      		// counting across pages.
				      		laCursor = 0;
				      		if(cl.moveToFirst()){
						        do{	     	
				      	    		fsILin = cl.getInt(1) ;
						        	if (fsILin> piLinYaImp) {	       		
						        		fsTx = cl.getString(3);
						        		cCadena = fsTx+"\n";
						        		fsCond = cl.getString(2);
						        		if (fsCond.trim().equals("d")) {
						            		pDOBLESI(); mmOutputStream.write( cCadena.getBytes()); pDOBLENO();
						            		}
						            	else {
						            		if (fsCond.trim().equals("s")) {
							              		pSUBRASI(); mmOutputStream.write( cCadena.getBytes()); pSUBRANO();
							              	}
						            		else {
						            			mmOutputStream.write( cCadena.getBytes());
						            		}
						            	}
							            piLinYaImp = piLinYaImp + 1; 
							            laCursor = laCursor + 1;
							            liSalta = liSalta + 1;

							            if (piRetardoBTli != 0) {Retardo(piRetardoBTli);}
				      	        		// Voy Sumando los Importes
						        		fsIIm = cl.getFloat(4);		
				      	        		ImpoTot=ImpoTot+fsIIm;	      	
						        	}
				      	       	} while((cl.moveToNext())&&(laCursor < piLinporPag[liPagina]));
				      		}
				      		cl.close();
				      	// SUMA Y SIGUE	      	  
				      		if (piLinporPag[liPagina] == piHuecoG) {	      		 	      		 		
					      		// Si Estoy en el Hueco Grande Inserto un SUMA Y SIGUE
					      		cCadena= new String(" Suma y Sigue "+ fFormataImp( ImpoTot, 5, 2));
					      		// Right-aligns the total: a 24-character text gets 35 spaces, and
					      		// trim drops its leading space.
					      		cCadena = MdShared.Repite(" ", 59 - cCadena.length()) + cCadena.trim();
				      	  		mmOutputStream.write( cCadena.getBytes());
					      		pSALTA(1);
					      		liSalta= liSalta + 1;}
				      		else {
				      			// The small gap gets Suma y Sigue only when another page follows.
				      			if (piLinporPag[liPagina] == piHuecoP && piLinporPag[liPagina+1]!=0) {
				      				// Es el Hueco Pequeo Inserto un SUMA Y SIGUE
				      	          	cCadena= new String(" Suma y Sigue "+ fFormataImp( ImpoTot, 5, 2));
				      	          	cCadena= MdShared.Repite(" ", 59 - cCadena.length()) + cCadena.trim();
				      		  		mmOutputStream.write( cCadena.getBytes());
				      	          	pSALTA(1);
				      	          	liSalta = liSalta + 1;
				      			}
				      			else {
				      				// Otherwise blank lines pad the page up to piHuecoP lines, so
				      				// shorter pages use the same room.
				      				if (piHuecoP - piLinporPag[liPagina] != 0){
				      					pSALTA(piHuecoP - piLinporPag[liPagina]);
				      	            	liSalta = liSalta + piHuecoP - piLinporPag[liPagina];
				      				}
				      			}
				      		}
				      	  //-- Solo para la ultima Pagina  ---------
				      		if (piLinporPag[liPagina+1]==0){
				      			// Only the last page, the one whose next entry is zero, gets the P
				      			// to X and N footer rows.
				      			Retardo(piRetardoBT);
				      	        Cursor cu = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo" +
												" FROM TmpImp" +
												" WHERE TmpImp.fcImpTip = 'P'" +
												" OR TmpImp.fcImpTip = 'Q'" +
												" OR TmpImp.fcImpTip = 'R'" +
												" OR TmpImp.fcImpTip = 'S'" +
												" OR TmpImp.fcImpTip = 'T'" +
												" OR TmpImp.fcImpTip = 'U'" +
												" OR TmpImp.fcImpTip = 'V'" +
												" OR TmpImp.fcImpTip = 'X'" +
												" OR TmpImp.fcImpTip = 'N'" +
												"ORDER BY fcImpTip, fiImpLin",
										null);
				      	        
				      	        if(cu.moveToFirst()){
							        do{	     
							        	fsTx = cu.getString(3) ;
							        	cCadena = fsTx+"\n";
							        	fsCond = cu.getString(2);
							        	if (fsCond.trim().equals("d")) {pDOBLESI();mmOutputStream.write( cCadena.getBytes());pDOBLENO();}
							        	else
							        	{
							        		if (fsCond.trim().equals("s")) {
							              		pSUBRASI();
							              		mmOutputStream.write( cCadena.getBytes());
							              		pSUBRANO(); }
							              	else
							              	{mmOutputStream.write( cCadena.getBytes());}
							        	}
								            liSalta++;
					      
							       	} while(cu.moveToNext());
							      }
				      	        
				      	        cu.close();
				      	        //-- AVANZO HASTA EL FINAL DEL PAPEL ----------------
				      	        if (piXXPapel-liSalta != 0){
				      	        	Retardo(piRetardoBT);
				      	        	pSALTAFINAL(piXXPapel-liSalta);
				      	        }
				      		} else {	      		
				      			// Feeds the rest of the sheet so the next page starts at the top
				      			// of the paper.
				      			if (piXXPapel-liSalta != 0) {
				      				Retardo(piRetardoBT);
				      				pSALTAFINAL(piXXPapel-liSalta);	      	        	
				      			}
				      		}
				      		// The line count restarts for each page.
				      		liSalta=0;
				      	} 
				      }
				      // Reached only when every page was written without an exception.
				      plEmpieza = true;
				      plImprimiendo = true; 
				}
				catch (NullPointerException e)
				{   
					// Codes 7 and 8 are shown as a printing error; the other codes in
					// onPostExecute are not set here.
					piERROR_CODE=7;
					pcERROR_MENS = "Imprimiendo "+ e.getMessage();
				}
				catch (Exception e)
				{   
					piERROR_CODE=8;
					pcERROR_MENS = "Imprimiendo "+ e.getMessage();
				}				
				return null;
			}			
			@Override
			protected void onPostExecute(Integer resultado) {
				Retardo(piRetardoBT);
				String cMensajePrin = pcERROR_MENS;
				String cMensajeSecu="";
				switch (piERROR_CODE) {
				  	case 3:
				  	case 4:
				  		cMensajeSecu = "(Buscando dispositivo)";
				  		break;
				  	case 5:			  		
				  	case 6:	  		
				  		cMensajeSecu = "(Abriendo dispositivo)";
				  		break;
				  	case 7:			  		
				  	case 8:	  		
				  		cMensajeSecu = "(Imprimiendo en dispositivo)";
				  		break;
				  	case 9:			  		
				  		cMensajeSecu = "(Cerrando dispositivo)";
				  		break;
				} 
				// An empty message counts as success and the user is asked to confirm the
				// printout.
				if (cMensajePrin.trim().equals("")==false) {	      
				    AvisoSale("ERROR IMPRESION", cMensajeSecu, cMensajePrin);
			  	} else {
				    DialogoAviso("Fin Impresion", "¿ Impresion correcta?", "", true,true,true);
				}				
			}			
		} // de la clase ImpriALBBT
}
