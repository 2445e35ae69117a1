package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import java.util.Locale;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

/*************************************************************************************************
 *  Nombre  :FrmImpriRecarga.java																 *	
 *	Activity para imprimir por termicas de bluetooth una relacion de carga.  				     *	
 /************************************************************************************************/
public class FrmImpriRecarga extends Activity implements ReceiveListener {
	
	private int piUSUImp;
	private ProgressDialog progress;	
	private int piAge;
	private String pcShEmisor;
	private String pcFechaRecarga;
	private String pcHoraRecarga;
	private String pcITar;
    private String pcIImp;
    private String pcIUnd;
    private String pcIRes;
    private String pcIAgr;
    private String pcIExi;
    private String pcIDes;
	
	private Integer piERROR_CODE=0;
	private String pcERROR_MENS="";
	private boolean plImprimiendo = false;
	int piRecarga;
	private int piRetardoBT;
	private int piRetardoBTli;
	private String pcWTITU;
	
	private String pcAccion;
	
	// Anchos de columna de la linea de detalle (pares ancho-separador)
	private final int[] piWLIN;

	private ESCPOSPrinter escposPrinter;
	BluetoothSocket mmSocket;
// ************************************************************************************************
	private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {
		
		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;
		
		@Override
            protected void onPreExecute() {
				progress.setTitle("Imprimiendo relación de carga...."); 
				progress.setMessage("Por favor espere.......");
				progress.setCancelable(false);
				progress.setIndeterminate(true);
				progress.show();            
            }

        @Override
        protected Integer doInBackground(String... values) {
          	myBBTAdapter = new GestorBD(getApplicationContext());
      		dbT = myBBTAdapter.getWritableDatabase();
      		escposPrinter = new ESCPOSPrinter();
    		String pcIImpTx1 = "";
    		String pcIImpT1;
    		String pcIImpcampo;
    		String pcILinea;
    		int cabe = 0;
    		boolean termina = false;
    		int ultima = 0;
    		
        	try {
        			// A pending error message means an earlier step failed, so nothing is printed
        			// and onPostExecute shows that message instead.
        			if (!pcERROR_MENS.trim().equals("")) {
        	           return null;
        	        }
 
					// Delay before the first output to the printer.
					Retardo(piRetardoBT);
                    													
		            /****************************/
		            /*CARGA CABECERA*/
					CargaCABEBT2();  
					
					/*Seleccionamos registros del resto de la impresion*/
					Cursor Crgt = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, " + 
							 "fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp " +
							 "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin",null);													
					
					// Running sum of fdImpo (index 12) over the rows printed. The total line
					// appears only when the sum is nonzero.
					Float WTOTI = 0F;
					if (Crgt.moveToFirst()) {  
						do {
					    /********************************************************************************/
					    /* Impresion                                                                    */
					    /********************************************************************************/
						if (cabe == 0){    // Cabecera del listado (solo la primera vez)
							pcILinea = "LISTADO RECARGA("+String.format(Locale.getDefault(),"%03d",piRecarga)+")";
							pcILinea = pcILinea + MdShared.Repite(" ",3);
							pcILinea = pcILinea + "Agente("+String.format(Locale.getDefault(), "%03d", piAge)+")";
							
							pcILinea = pcILinea + MdShared.Repite(" ",2);
							pcILinea = pcILinea + "Emisor("+pcShEmisor+") ";
							// Header lines are padded to the same 60-column width as the detail
							// lines.
							pcILinea = MdShared.LPAD(pcILinea,60);
							escposPrinter.printNormal("      " + pcILinea + "\n");
							pcILinea = MdShared.LPAD("Fecha :"+ pcFechaRecarga.trim() + "  " +pcHoraRecarga.trim(),59);
							pcILinea = pcILinea + " ";
							escposPrinter.printNormal("      " + pcILinea + "\n");
							pcILinea = MdShared.Repite("-",60);
							escposPrinter.printNormal("      " + pcILinea + "\n");
							pcILinea = pcWTITU;
							escposPrinter.printNormal("      " + pcILinea + "\n");
							pcILinea = MdShared.Repite("-",60);
							escposPrinter.printNormal("      " + pcILinea + "\n");
							if (piRetardoBTli != 0){
								Retardo(piRetardoBTli);
							}
							cabe =1;
						}
					
							// The TZ branch is chosen from fcImpCond (column 2), not from
							// fcImpTip.
							pcIImpT1 = Crgt.getString(2).trim();
							
							// A TZ row leaves column 1 blank and puts the lot text, with its
							// optional Cad/Con/Env/Fab parts, into the column 2 width.
							if (pcIImpT1.equals("TZ")) {
								// piWLIN holds pairs: an even index is a column width, and a
								// nonzero odd index adds one separator space after that column.
								if (piWLIN[0] != 0) {
									pcIImpcampo = MdShared.Repite(" ",piWLIN[0]);
									pcIImpTx1 = pcIImpTx1 + pcIImpcampo;
								}
								if (piWLIN[1] != 0){
									pcIImpTx1 = pcIImpTx1 + " ";
								}
								pcIImpT1 = "LOTE:"+Crgt.getString(3).trim();
								if (!Crgt.getString(4).trim().equals("")){
									pcIImpT1 = pcIImpT1 + " Cad:"+Crgt.getString(4).trim();
								}
								if (!Crgt.getString(5).trim().equals("")){
									pcIImpT1 = pcIImpT1 + " Con:"+Crgt.getString(5).trim();
								}
								if (!Crgt.getString(10).trim().equals("")){
									pcIImpT1 = pcIImpT1 + " Env:"+Crgt.getString(10).trim();
								}
								if (!Crgt.getString(11).trim().equals("")){
									pcIImpT1 = pcIImpT1 + " Fab:"+Crgt.getString(11).trim();
								}
								if (pcIImpT1.length() > piWLIN[2]) {
									pcIImpTx1 = pcIImpTx1 + pcIImpT1.substring(0,piWLIN[2]);
								}
								else {
									pcIImpTx1 = pcIImpTx1 + MdShared.RPAD(pcIImpT1,piWLIN[2]);
								}
								if (piWLIN[3] != 0){
									pcIImpTx1 = pcIImpTx1 + " ";
								}
							}
							else {
								/*Columna 1*/
								if (piWLIN[0] != 0){
									pcIImpcampo = Crgt.getString(4).trim();
									if (pcIImpcampo.length() > piWLIN[0]) {
										pcIImpTx1 = pcIImpTx1 + pcIImpcampo.substring(0,piWLIN[0]);
									}
									else {
										pcIImpTx1 = pcIImpTx1 + MdShared.RPAD(pcIImpcampo,piWLIN[0]);
									}
								}
								if (piWLIN[1] != 0){
									pcIImpTx1 = pcIImpTx1 + " ";
								}
							
								/*Columna 2*/
								if (pcIDes.trim().equals("1")) {
									pcIImpcampo = Crgt.getString(5).trim();
									if (pcIImpcampo.length() > piWLIN[2]) {
										pcIImpTx1 = pcIImpTx1 + pcIImpcampo.substring(0,piWLIN[2]);
									}
									else {
										pcIImpTx1 = pcIImpTx1 + MdShared.RPAD(pcIImpcampo,piWLIN[2]);
									}
									if (piWLIN[3] != 0){
										pcIImpTx1 = pcIImpTx1 + " ";
									}
								}
							}
						
					    /*Columna 3*/
							if (pcIExi.trim().equals("1")) {
								pcIImpcampo = Crgt.getString(6).trim();
								if (pcIImpcampo.length() > piWLIN[4]) {
									pcIImpTx1 = pcIImpTx1 + pcIImpcampo.substring(0,piWLIN[4]);
								}
								else {
									pcIImpTx1 = pcIImpTx1 + MdShared.LPAD(pcIImpcampo,piWLIN[4]);
								}
								if (piWLIN[5] != 0){
									pcIImpTx1 = pcIImpTx1 + " ";
								}
							}
							
						/*Columna 4*/
							if (pcIAgr.trim().equals("1")) {
								pcIImpcampo = Crgt.getString(8).trim();
								if (pcIImpcampo.length() > piWLIN[6]) {
									pcIImpTx1 = pcIImpTx1 + pcIImpcampo.substring(0,piWLIN[6]);
								}
								else {
									pcIImpTx1 = pcIImpTx1 + MdShared.LPAD(pcIImpcampo,piWLIN[6]);
								}
								if (piWLIN[7] != 0){
									pcIImpTx1 = pcIImpTx1 + " ";
								}
							}
							
							
						/*Columna 5*/
							if (pcIRes.trim().equals("1")) {
								pcIImpcampo = Crgt.getString(9).trim();
									if (pcIImpcampo.length() > piWLIN[8]) {
										pcIImpTx1 = pcIImpTx1 + pcIImpcampo.substring(0,piWLIN[8]);
									}
									else {
										pcIImpTx1 = pcIImpTx1 + MdShared.LPAD(pcIImpcampo,piWLIN[8]);
									}
									if (piWLIN[9] != 0){
										pcIImpTx1 = pcIImpTx1 + " ";
									}
							}
						
						/*Columna 6*/
							if (pcITar.trim().equals("1")) {
								pcIImpcampo = Crgt.getString(10).trim();
								if (pcIImpcampo.length() > piWLIN[10]) {
									pcIImpTx1 = pcIImpTx1 + pcIImpcampo.substring(0,piWLIN[10]);
								}
								else {
									pcIImpTx1 = pcIImpTx1 + MdShared.LPAD(pcIImpcampo,piWLIN[10]);
								}
								if (piWLIN[11] != 0){
									pcIImpTx1 = pcIImpTx1 + " ";
								}
							}
							
						/*Columna 7*/
							if (pcIImp.trim().equals("1")) {
								pcIImpcampo = Crgt.getString(11).trim();
								if (pcIImpcampo.length() > piWLIN[12]) {
									pcIImpTx1 = pcIImpTx1 + pcIImpcampo.substring(0,piWLIN[12]);
								}
								else {
									pcIImpTx1 = pcIImpTx1 + MdShared.LPAD(pcIImpcampo,piWLIN[12]);
								}
								if (piWLIN[13] != 0){
									pcIImpTx1 = pcIImpTx1 + " ";
								}
							}
					
							/*Columna 8*/
							if (pcIUnd.trim().equals("1")) {
								pcIImpcampo = Crgt.getString(7).trim();
								if (pcIImpcampo.length() > piWLIN[14]) {
									pcIImpTx1 = pcIImpTx1 + pcIImpcampo.substring(0,piWLIN[14]);
								}
								else {
									pcIImpTx1 = pcIImpTx1 + MdShared.LPAD(pcIImpcampo,piWLIN[14]);
								}
								if (piWLIN[15] != 0){
									pcIImpTx1 = pcIImpTx1 + " ";
								}
							}								
			
							// Every detail line is forced to exactly 60 characters before the
							// 6-space margin is added, giving 66 in all.
							if (pcIImpTx1.length() > 60) {
								pcIImpTx1 = pcIImpTx1.substring(0,60);
							}
							else {
								pcIImpTx1 = MdShared.RPAD(pcIImpTx1,60);
							}
							
							// A failed write does not end the job. It reconnects and rewinds
							// instead. If the reconnect itself throws, the outer catch records
							// error 8.
							try {
								escposPrinter.printNormal("      " + pcIImpTx1 + "\n");
								// ultima holds the fiImpLin of the last line written. The line
								// buffer is emptied only after a successful write.
								ultima = Crgt.getInt(1);
								pcIImpTx1 = "";
								termina = false;
							}
			                catch (Exception e) {
			                	
			            		/***************************************************************/
								/*****REABRO CONEXION BLUETOOTH Y RECOLOCO EL CURSOR***********/
								/***************************************************************/
								mmSocket.connect(); // Abro la conexion bluetooth
								Crgt.close();	
								/*ABRO EL CURSOR DE IMPRESION*/
								Crgt = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, " + 
										 "fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp " +
										 "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin",null);													
								termina = false;
								if (Crgt.moveToFirst()) {  
									do {
										// After a reconnect, the rebuilt cursor is scanned for the
										// row whose fiImpLin is three less than the last line that
										// printed. When that row matches, the loop condition still
										// calls moveToNext before it tests termina.
										if (Crgt.getInt(1) == ultima - 3){
											termina = true;
										}
									} while (Crgt.moveToNext() && !termina);
				    			}
								// This text is not cleared, so the next detail line printed begins
								// with "Reconnect" and the columns are appended after it.
								pcIImpTx1 = "Reconnect";
							}
							// The amount is added only when this row printed normally. A row that
							// hit a reconnect adds nothing on this pass.
							if (!termina){
								WTOTI = WTOTI + Crgt.getFloat(12);
								if (piRetardoBTli != 0){
									Retardo(piRetardoBTli);
								}
							}
						} while (Crgt.moveToNext());		    	
					}
				    Crgt.close();								
					if (WTOTI != 0){
		    			pcIImpTx1 = " TOTAL RECARGA " + fFormataImp(WTOTI,piUSUImp,2);
						pcIImpTx1 = MdShared.LPAD(pcIImpTx1,59);
						pcIImpTx1 = pcIImpTx1 + " ";
						escposPrinter.printNormal("      " + pcIImpTx1 + "\n");
					}	
					// Delay before feeding and cutting, after the last line has been sent.
					Retardo(piRetardoBT);
					escposPrinter.lineFeed(4); 
					escposPrinter.cutPaper();
					// Set only when the whole listing, including the cut, completed without an
					// exception.
					plImprimiendo = true;
        	}
        	catch(NullPointerException e) {
        		// Codes 7 and 8 both map to the "Imprimiendo" text in onPostExecute.
        		piERROR_CODE = 7;
           	 	pcERROR_MENS = "Imprimiendo "+e.getMessage();
            }	
        	catch(Exception e) {
        		piERROR_CODE = 8;
           	 	pcERROR_MENS = "Imprimiendo "+e.getMessage();	
            }
            return null;
     	}
     	
     	@Override
            protected void onPostExecute(Integer result) {
     	 		
     	 		String pcTITU;
     	 		String pcMensuti;
     	 		Retardo(piRetardoBT);
     	 		progress.dismiss(); 

        	 	// An empty error message means success, and the user is then asked to confirm that
        	 	// printing finished.
        	 	pcTITU = pcERROR_MENS;
				switch (piERROR_CODE){
					case 3: case 4:	// Buscando		
						pcMensuti = "(Buscando dispositivo)";
						break;
					
					case 5: case 6:	// Abriendo
						pcMensuti = "(Abriendo dispositivo)";
						break;

					case 7: case 8:	// Imprimiendo
						pcMensuti = "(Imprimiendo en dispositivo)";
						break;
					
					case 9:	// Cerrando
						pcMensuti = "(Cerrando dispositivo)";
						break;
					
					default:
						pcMensuti = "";	
				}	 
				
				if (!pcTITU.trim().equals("")){
					AvisoSale("ERROR IMPRESION",pcMensuti,pcTITU);	          	    
				}
				else {
	       			 pcAccion = "Salir";
			         DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?","",true,true,true);
				}
     	 }
	}
}
