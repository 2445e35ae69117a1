package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

public class FrmImpriEntInv  extends Activity  {
 
	private ProgressDialog progress;
    private Integer piERROR_CODE=0;
	private String pcERROR_MENS="" ;
	private ESCPOSPrinter escposPrinter ; 
 	
	private boolean plEmpieza=false;
	private boolean plImprimiendo=false;
	
	private String  pcWTITU="";   
	
	private static String pcITar;
	private static String pcIImp;          
	private static String pcIUnd;       
	private static String pcIRes;
	private static String pcIAgr;
	private static String pcIExi;
	private static String pcIDes;
	
	private int     piUSUImp   ;
	private int 	piRetardoBT; 
 
	private int     piRetardoBTli   ; 
 
	private int[ ] piWLIN=new  int[50] ;
	
	/**
	 * Prints an inventory entry ticket in the background while a non-cancellable progress dialog
	 * is shown. The result is always null; outcome is passed through piERROR_CODE and
	 * pcERROR_MENS.
	 */
	private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {
		
		private GestorBD myBBTAdapter;
    	private SQLiteDatabase dbT ;
    	
        @Override
        protected void onPreExecute() {
        	progress.setTitle("Imprimiendo documento....");
        	progress.setMessage("Por favor espere.......");
        	progress.setCancelable(false);
        	progress.setIndeterminate(true);
        	progress.show();
        }
 
        @Override
        protected Integer doInBackground(String... params) {
	 
        	myBBTAdapter = new GestorBD(getApplicationContext());
	        dbT = myBBTAdapter.getWritableDatabase();

	     	String cTip = "";
	     	String cCod = "";
	     	String cLot = "";
	     	String cCan = "";
	     	String cTar = "";
	     	String cCos = "";
			float   fImporte=0f ; 
			float   fTotal=0f ;
			String cTmp1="";
			String cTmp2="";
			String cTmp3="";
			String cLinea="";
			
			String cAux="";   
			boolean lEncabezado=true;
 
    		escposPrinter = new ESCPOSPrinter(); 
			try {
				// Nothing is printed if an error message was already set before the task ran.
				if (pcERROR_MENS.trim().equals("") ) {
					Retardo(piRetardoBT);
 				 	CargaCABEBT2();

				 
			    	Cursor xRec=null;
			  	 	// Rows come out ordered by type and line number, so each type's lines print
			  	 	// together and in sequence.
			  	 	String ciSQL="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, "+
			  	 			         "fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, "+
			  	 			         "fcImpT8, fcImpT9, fdImpo FROM TmpImp "+
			  	 			 		"WHERE TmpImp.fcImpTip = 'L' OR "+
			  	 			 		"TmpImp.fcImpTip = 'M' OR "+
			  	 					"TmpImp.fcImpTip = 'TZ'"+
			  	 					"ORDER BY fcImpTip, fiImpLin";
					xRec=dbT.rawQuery(ciSQL, null);
 
					if (xRec.moveToFirst()) {     
						do {
	 
							// The header is printed once, before the first line
							if (lEncabezado) {

								cLinea=" "+MdShared.Repite(" ",46)+" ";
								escposPrinter.printNormal(cLinea+ "\n");									
								escposPrinter.printNormal(cLinea+ "\n");
								// 14 spaces + 20 title characters + 14 spaces = 48, the full
								// ticket width.
								cAux=MdShared.Repite(" ",14)+"=ENTRADA INVENTARIO="+MdShared.Repite(" ",14);
								escposPrinter.printNormal(cAux+ "\n");

								cLinea=getFechaActual()+"  "+getHoraActual();
								cAux="Fecha :"+cLinea;
								// Right-aligned to 47 plus a trailing space, giving 48 columns.
								cLinea=MdShared.LPAD(cAux,47)+" ";
								escposPrinter.printNormal(cLinea+ "\n");
								
								cLinea=" "+MdShared.Repite("-",46)+" ";
								escposPrinter.printNormal(cLinea);
								
								cLinea=pcWTITU;
								escposPrinter.printNormal(cLinea+ "\n");

								cLinea=" "+MdShared.Repite("-",46)+" ";
								escposPrinter.printNormal(cLinea+ "\n");

								if (piRetardoBTli!=0)   
								   Retardo(piRetardoBTli);
								
								lEncabezado=false;
								
							}
								
								// Column 2 is fcImpCond; a value of "TZ" switches the row to the
								// lot layout.
								cTip = xRec.getString(2).trim();
								
								if (cTip.equals("TZ")) {
									
									if (piWLIN[0]!=0) {
										cCod = MdShared.Repite(" ",piWLIN[0]);
									} else {
										cCod = "";
									}
									
									if (piWLIN[1]!=0) {
										cCod = cCod+" ";
									}

									cLot="LOTE:"+xRec.getString(3).trim();
									// Optional parts are appended only when non-empty. For
									// example, lot "A1" with only Cad "X" gives "LOTE:A1 Cad:X".
									if (!xRec.getString(4).trim().equals(""))
										cLot=cLot+" Cad:"+xRec.getString(4).trim();
										
									if (!xRec.getString(5).trim().equals(""))
										cLot=cLot+" Con:"+xRec.getString(5).trim();

									if (!xRec.getString(10).trim().equals(""))
										cLot=cLot+" Env:"+xRec.getString(10).trim();

									if (!xRec.getString(11).trim().equals(""))
										cLot=cLot+" Fab:"+xRec.getString(11).trim();

									// piWLIN holds pairs: an even index is a column width, and the
									// next odd index adds a separating space when non-zero. Text
									// columns are cut or right-padded to that width.
									if (cLot.length()>piWLIN[2]) {
										 cLot=cLot.substring(0, piWLIN[2]);
									} else {
									 	 cLot=MdShared.RPAD(cLot,piWLIN[2]);
									}
									
									if (piWLIN[3]!=0) {
										cLot = cLot+" ";
									}
									
								} else  {
									
									if (piWLIN[0]!=0) {
										cCod=xRec.getString(4).trim();
										if (cCod.length()>piWLIN[0]) {
											 cCod=cCod.substring(0, piWLIN[0]);
										} else {
										 	 cCod=MdShared.RPAD(cCod,piWLIN[0]);
										}
									} else {
										cCod = "";
									}

									if (piWLIN[1]!=0) {
										cCod = cCod+" ";
									}

									// Each pcI* flag enables its column only when it trims to "1".
									// If a flag is null, the NullPointerException becomes error
									// code 7.
									if (pcIDes.trim().equals("1")) {
										cLot=xRec.getString(5).trim();
										if (cLot.length()>piWLIN[2]) {
											 cLot=cLot.substring(0, piWLIN[2]);
										} else {
										 	 cLot=MdShared.RPAD(cLot,piWLIN[2]);
										}
										
										if (piWLIN[3]!=0) {
											cLot = cLot+" ";
										}
									} else {
										cLot="";
									}
									
									
								}
								
			 					if (pcIExi.trim().equals("1")) {
			 						cTmp1=xRec.getString(6).trim();
									// Numeric columns are left-padded so they align on the right.
									if (cTmp1.length()>piWLIN[4]) {
										cTmp1=cTmp1.substring(0, piWLIN[4]);
									} else {
									 	cTmp1=MdShared.LPAD(cTmp1,piWLIN[4]);
									}
									
									if (piWLIN[5]!=0) {
										cTmp1 = cTmp1+" ";
									}
			 						
			 					} else {
			 						cTmp1="";
			 					}

			 					if (pcIAgr.trim().equals("1")) {
			 						cTmp2=xRec.getString(8).trim();
									if (cTmp2.length()>piWLIN[6]) {
										cTmp2=cTmp2.substring(0, piWLIN[6]);
									} else {
									 	 cTmp2=MdShared.LPAD(cTmp2,piWLIN[6]);
									}
									
									if (piWLIN[7]!=0) {
										cTmp2 = cTmp2+" ";
									}
			 					} else {
			 						cTmp2="";
			 					}


			 					// Cleared before the test, unlike the other columns, which are
			 					// cleared in their else branches.
			 					cTmp3="";
			 					if (pcIRes.trim().equals("1")) {
			 						cTmp3=xRec.getString(9).trim();
									if (cTmp3.length()>piWLIN[8]) {
										cTmp3=cTmp3.substring(0, piWLIN[8]);
									} else {
									 	 cTmp3=MdShared.LPAD(cTmp3,piWLIN[8]);
									}
									
									if (piWLIN[9]!=0) {
										cTmp3 = cTmp3+" ";
									}			 						
			 					}
			 					
			 					if (pcITar.trim().equals("1")) {
			 						cTar=xRec.getString(10).trim();
									if (cTar.length()>piWLIN[10]) {
										cTar=cTar.substring(0, piWLIN[10]);
									} else {
									 	 cTar=MdShared.LPAD(cTar,piWLIN[10]);
									}
									
									if (piWLIN[11]!=0) {
										cTar = cTar+" ";
									}
			 					} else {
									cTar="";
								}

								if (pcIImp.trim().equals("1") ) {
									cCos=xRec.getString(11).trim();
									if (cCos.length()>piWLIN[12]) {
										 cCos=cCos.substring(0, piWLIN[12]);
									} else {
									 	 cCos=MdShared.LPAD(cCos,piWLIN[12]);
									}
									
									if (piWLIN[13]!=0) {
										cCos = cCos+" ";
									}
								} else {
									cCos="";
								}
					 				

								if (pcIUnd.trim().equals("1") ) {
									cCan=xRec.getString(7).trim();
									if (cCan.length()>piWLIN[14]) {
										 cCan=cCan.substring(0, piWLIN[14]);
									} else {
									 	 cCan=MdShared.LPAD(cCan,piWLIN[14]);
									}
									
									if (piWLIN[15]!=0) {
										cCan = cCan+" ";
									}
								} else {
									cCan="";
								}
						 		
								
								cLinea = cCod +cLot+ cTmp1+cTmp2+cTmp3+cTar+cCos+cCan;

								// Every detail line is forced to exactly 48 characters, so too
								// many enabled columns are cut off at the right edge.
								if (cLinea.length()>48) {
									cLinea = cLinea.substring(0, 48);
								} else {
								 	cLinea=MdShared.RPAD(cLinea,48);
								}
								
								escposPrinter.printNormal(cLinea+ "\n"); 
							
								// fdImpo is added for every selected row, lot rows included.
								fImporte=xRec.getFloat(12);
								
								fTotal=fTotal+fImporte;
								// An optional per-line pause is used only when a non-zero delay is
								// configured.
								if (piRetardoBTli!=0)   
									Retardo(piRetardoBTli);
							
						} while(xRec.moveToNext());
						
							
					}
					xRec.close();
 	           
					// A zero total prints no total line.
					if (fTotal!=0) {
						cAux = " TOTAL ENTRADA INVENTARIO "+ fFormataImp(fTotal,piUSUImp,2);
						cLinea=MdShared.LPAD(cAux,47)+" ";
						escposPrinter.printNormal(cLinea+ "\n");
					}


					Retardo(piRetardoBT);

					
					
					cLinea=" "+MdShared.Repite(" ",46)+" ";
					escposPrinter.printNormal(cLinea+ "\n");									
					escposPrinter.printNormal(cLinea+ "\n");									
					escposPrinter.printNormal(cLinea+ "\n");									
					escposPrinter.printNormal(cLinea+ "\n");									
							
					escposPrinter.lineFeed(4);	
					escposPrinter.cutPaper();
 
					
					// Both flags are set only after a complete print. An exception skips them.
					plEmpieza=true;
					plImprimiendo=true;
				}

				
			}  catch (NullPointerException e) {
				// Codes 7 and 8 map to the printing stage in onPostExecute.
				piERROR_CODE=7;
				pcERROR_MENS="Imprimiendo "+e.getMessage() ;	 	
			} catch (Exception e) {
				piERROR_CODE=8;
				pcERROR_MENS="Imprimiendo "+e.getMessage() ;	 	
			}

	        return null;
        }
 
        @Override
        protected void onPostExecute(Integer result) {
 
            	Retardo(piRetardoBT) ;
            	
				String cFun="";
				
				progress.dismiss();
				
				String cPUER= pcERROR_MENS ;
				// The code only picks the stage label. Whether an error dialog appears depends on
				// the message not being empty.
				switch (piERROR_CODE) {
					case 9:
						cFun="(Cerrando dispositivo)";
					break;
					case 3:
					case 4:
						cFun="(Buscando dispositivo)";
					break;
					case 5:
					case 6:
						cFun="(Abriendo dispositivo)";
					break;
					case 7:
					case 8:
						cFun="(Imprimiendo en dispositivo)";
					break;
				}
				
				if (!cPUER.trim().equals(""))	 {
					AvisoSale("ERROR IMPRESION", cFun  , cPUER);	 
				} else {
					DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?","",true,true,true);
				}
        	
        }
    }
	   
}
