package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfWriter;
import com.dravalor.jpos.printer.CPCLPrinter;
import com.dravalor.jpos.printer.ESCPOSPrinter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

public class FrmImpri extends Activity implements ReceiveListener {

	private ESCPOSPrinter escposPrinter;
	private CPCLPrinter  cpclPrinter;
	private  ProgressDialog progress;
	private  String  pcNomLogo;
	private  String  pcNomLogoPie;
	private String pcNomFac;
	private String pcCarpetaDest; 
	/**
	 * The error code and message are shared by the tasks. onPostExecute maps codes 3 to 9 to the
	 * stage that failed.
	 */
	private Integer piERROR_CODE=0;
	private String pcERROR_MENS="";
 
	private int piLinYaImp;
	private Integer piRetardoBT;
	private Integer piRetardoBTli;
	private int piXXLin;
	private Font arial;
	private Font arial15;
	private Font arial20;
	private Font arialSmall;
	private String pcFValorada="1";
	private boolean plImprimiendo = false;
	private boolean plWhatsapp=false;
	private boolean plBtPDF=false;	

	// Asíncrona que imprime el documento en la impresora ESC/POS
	private class ImprimiendoBT3_1 extends AsyncTask<String,Integer,Integer>{
		private GestorBD dbAdapter;
		private SQLiteDatabase database;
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
			escposPrinter = new ESCPOSPrinter();
			cpclPrinter  = new CPCLPrinter() ;

			Cursor cursor;
			dbAdapter = new GestorBD(getApplicationContext());
			database = dbAdapter.getWritableDatabase();
			try {
				// Nothing prints if an earlier step left an error message. onPostExecute then just
				// shows that error.
				if (pcERROR_MENS.trim().equals("")){

					Retardo(piRetardoBT);
					piLinYaImp=0;
					cpclPrinter.setForm(0,200, 100, 350, 1);
					cpclPrinter.setMedia(2);	

					CargaPath();
					Bitmap logo1 = getBitmap(pcNomLogo);
					if (logo1 !=null) {
						escposPrinter.printBitmap(pcNomLogo, 1);
					}

					// The per-line delay applies only when piRetardoBTli is not zero.
					if (piRetardoBTli!=0){
						Retardo(piRetardoBTli);
					}

					cursor = database.rawQuery(
							"SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin",
							null);
					if (cursor.moveToFirst()) {
						do {
							cursor.getInt(1);//línea
							String entrada = cursor.getString(3);
							cursor.getString(0).trim().equals("C");
							String lcCond = cursor.getString(2);

							// "d" prints the text as stored, "s" adds a 60-dash rule, and any
							// other condition passes through ISOESP.
							if (lcCond.trim().equals("d")) {
								entrada.length();
								String Salto = entrada + "\n";
								escposPrinter.printNormal("      " + Salto);

							} else if (lcCond.trim().equals("s")) {
								String Salto = ISOESP(entrada) + "\n";
								escposPrinter.printNormal("      " + Salto);
								Salto = MdShared.Repite("-", 60) + "\n";
								escposPrinter.printNormal("      " + Salto);
							}else{
								String Salto = ISOESP(entrada) + "\n";
								Salto.length();
								escposPrinter.printNormal("      " + Salto);
							}
							if (piRetardoBTli!=0){
								Retardo(piRetardoBTli);
							}							
						} while (cursor.moveToNext());
					}
					cursor.close();
					cursor = database.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin",null);
					if (cursor.moveToFirst()) {
						do {
							if (cursor.getInt(1)> piLinYaImp) {

								String entrada =  cursor.getString(3) + "\n";
								String lcCond = cursor.getString(2);
								if (lcCond.trim().equals("d")) {
									entrada.length();
									String Salto = entrada;
									escposPrinter.printNormal("      " + Salto);
								}else if (lcCond.trim().equals("s")) {
									entrada.length();
									String Salto = entrada;
									escposPrinter.printNormal("      " + Salto);
									Salto = MdShared.Repite("-", 60) + "\n";
									escposPrinter.printNormal("      " + Salto);
								}else{
									entrada.length();
									String Salto = entrada;
									escposPrinter.printNormal("      " + Salto);
								}
								piLinYaImp++;

								if (piRetardoBTli!=0){
									Retardo(piRetardoBTli);
								}								
								cursor.getFloat(4);
							}
						} while (cursor.moveToNext());
					}
					cursor.close();
					Retardo(piRetardoBT);

					// imprime los pies
					cursor = database.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'ORDER BY fcImpTip, fiImpLin",null);
					if (cursor.moveToFirst()) {
						do {
							String entrada = cursor.getString(3) + "\n";
							String lcCond = cursor.getString(2);
							if (lcCond.trim().equals("d")) {
								// A line number of 0 gets a blank spacing line before its text.
								if (cursor.getInt(1)==0){
									String Salto = MdShared.Repite(" ", 60) + "\n";
									escposPrinter.printNormal(Salto);	
								} 
								escposPrinter.printText(entrada, 0, 10, 31);
							}else if (lcCond.trim().equals("s")) {
								entrada.length();
								String Salto = "      "+entrada;							
								escposPrinter.printNormal(Salto);

								Salto = MdShared.Repite("-", 60) + "\n";
								escposPrinter.printNormal("      "+Salto);							
								// An 'X' row with the "s" condition also gets a blank line after
								// its rule.
								if (cursor.getString(0).equals("X")){
									String Espacio = MdShared.Repite(" ", 60) + "\n";
									escposPrinter.printNormal("      "+Espacio);								
								}
							}else{
								entrada.length();
								String Salto = "      "+entrada;
								escposPrinter.printNormal(Salto);
							}
						} while (cursor.moveToNext());				
					}
					cursor.close();

					Bitmap logo2 = getBitmap(pcNomLogo);
					if (logo2 !=null) {
						escposPrinter.printBitmap(pcNomLogoPie, 1);
					}					

					if (piRetardoBTli!=0){
						Retardo(piRetardoBTli);
					}

					String Salto = MdShared.Repite(" ", 60) + "\n";
					escposPrinter.printNormal(Salto);	
					escposPrinter.printNormal(Salto);	

					escposPrinter.lineFeed(4);
					escposPrinter.cutPaper();
					// Set only after the paper cut has been sent without an exception.
					plImprimiendo = true;					
				}
			} catch (NullPointerException e) {
				piERROR_CODE = 7;
				pcERROR_MENS = "Imprimiendo "  + e.getMessage();	
			} catch (Exception e) {
				piERROR_CODE = 8;
				pcERROR_MENS = "Imprimiendo "  + e.getMessage();	
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(Integer result) {
			Retardo(piRetardoBT);

			progress.dismiss();
			String cError="";
			// Cases 3, 5 and 7 fall through to the next case's text. Codes outside 3 to 9 leave
			// cError empty, but the dialog still shows whenever pcERROR_MENS is not empty.
			switch (piERROR_CODE) {
			case 3 : ;
			case 4 : cError =  "(Buscando dispositivo)" ; break;
			case 5 : ;
			case 6 : cError =  "(Abriendo dispositivo)" ; break;
			case 7 : ;
			case 8 : cError =  "(Imprimiendo en dispositivo)"; break;
			case 9 : cError =  "(Cerrando dispositivo)" ; break;

			}
			if (!pcERROR_MENS.trim().equals("")){
				AvisoSale ("ERROR IMPRESION", cError,pcERROR_MENS);	
			} 


		}
	}	

	// Asíncrona que genera el PDF y después lo copia, lo envía por email o lo abre
	private class CreandoPDF extends AsyncTask<String,Integer,Integer>{
		private GestorBD dbAdapter;
		private SQLiteDatabase database;
		
		@Override
		protected void onPreExecute() {
				progress.setTitle("Generando pdf....");
				progress.setMessage("Por favor espere.......");
				progress.setCancelable(false);
				progress.setIndeterminate(true);
				progress.show();	
		}

		@Override
		protected Integer doInBackground(String... params) {
			dbAdapter = new GestorBD(getApplicationContext());
			database = dbAdapter.getWritableDatabase();
			try {
				arial = FontFactory.getFont("Arial", 8);
				arial.setStyle(Font.BOLD);
				
				
				arialSmall = FontFactory.getFont("Arial", 6);
				arialSmall.setStyle(Font.BOLD);
				
				
				arial15 = FontFactory.getFont("Arial", 15);
				arial15.setStyle(Font.BOLD);
				arial20 = FontFactory.getFont("Arial", 20);
				arial20.setStyle(Font.BOLD);
				Cursor cursor;
				Document document = new Document(PageSize.LETTER);
		        document.setMargins(36f, 36f, 36f, 36f);
		        
		        // Creación del documento PDF
		        PdfWriter.getInstance(document, new FileOutputStream(pcNomFac));
		        document.open();
		        document.newPage();
		        //Añade el logo
		        try {
			        // A missing logo file only leaves the PDF without a logo. Other errors go to
			        // the outer catch.
			        Image logo = Image.getInstance(pcNomLogo);
			        // Letter is 612 pt wide. With 36 pt margins on both sides that leaves 540 pt,
			        // so the logo spans the full text width.
			        logo.scaleAbsolute(540f,75f);
			        document.add(logo);		 
		        }catch (FileNotFoundException e){
		        	
		        }

		        // Calcula el nº de páginas
		        int XXlinPag;
		        // Lines per page: over 35 lines gives 35 per page; 16 to 35 gives piXXLin-1, so
		        // one line always spills onto a second page; 15 or fewer gives 15. Example: 20
		        // lines gives 19 per page, 2 pages, and 1 line on the last page.
		        if (piXXLin >15){
		        	XXlinPag=35;
		        	if (piXXLin<=35) {
		        		XXlinPag=piXXLin-1;
		        	}
		        } else {
		        	XXlinPag=15;
		        }
		        // Example: 70 lines gives 35 per page, piXXPags 3 and XXlinUltPag 0. The loop then
		        // writes 2 full pages and adds the footers on the second. With 0 lines there is no
		        // loop and no last page, so the PDF holds only the logo.
		        int piXXPags = (piXXLin/XXlinPag)+1;
		        int XXlinUltPag=piXXLin%XXlinPag;
		        // Counting starts at 1 and the test is >=, so each page resumes at the next
		        // unprinted line number. This assumes fiImpLin runs consecutively from 1.
		        piLinYaImp=1;
		        int contPags = 0;
		        if (piXXPags > 1){
		        	for (int j = 0; j < piXXPags-1; j++) {
		        		contPags ++;
		        		// Añade la cabecera
		        		document.add(CABPDF(contPags));
		        		// Cuerpo de la factura
						cursor = database.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin",null);
						if (cursor.moveToFirst()) {
							int cont = 0;
							do {
								if (cursor.getInt(1)>= piLinYaImp) {
									String entrada;
									
									// An 'M' row whose fcImpT1 is "13" is written as one text row
									// from fcImpT2. All other rows go to LINEAPDF.
									if (cursor.getString(4).trim().equals("13")&& cursor.getString(0).trim().equals("M")) {
										entrada = cursor.getString(5).trim();
										document.add(Cuerpogasoleos(entrada));
										piLinYaImp++;
									}else {
										String tot1 = cursor.getString(4).trim();
										String tot2 = cursor.getString(5).trim();
										// The third argument takes fcImpT4 and the fourth takes
										// fcImpT3, in that order.
										String tot3 = cursor.getString(7).trim();
										String tot4 = cursor.getString(6).trim();
										String tot5 = cursor.getString(8).trim();
										String tot6 = cursor.getString(9).trim();
										String tot7 = cursor.getString(10).trim();
										String tot8 = cursor.getString(11).trim();
										document.add(LINEAPDF (tot1, tot2, tot3, tot4, tot5, tot6, tot7, tot8));
										piLinYaImp++;
									}
									cont ++;
								}								
							}  while (cursor.moveToNext() && cont<XXlinPag);
						}
						cursor.close();				
						
						// Si es la última página imprime también los pies
						if (XXlinUltPag==0 && contPags==piXXPags-1){
	        		        String Alfalinea="";

							// A pcFValorada of "0" omits the footer titles.
							if (!pcFValorada.trim().equals("0")) {
			        			document.add(new Paragraph(" "));
			        			document.add(TITUPIEPDF());
							}
	        		        // If several rows match, the last one wins. If none match, Alfalinea
	        		        // stays empty.
	        		        cursor = database.rawQuery("SELECT fcImpT1, fcImpT2 FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1",null);
	        		        if (cursor.moveToFirst()) {
	        		        	do {
	        		        		Alfalinea = cursor.getString(0).trim();
	        		        	} while (cursor.moveToNext());
	        		        }
	        		        cursor.close();
	        		        cursor = database.rawQuery("SELECT fcImpTip, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9 FROM TmpImp WHERE TmpImp.fcImpTip = 'Q'ORDER BY fcImpTip, fiImpLin",null);
	        		        if (cursor.moveToFirst()) {
	        		        	int cont = 0;
	        		        	do {
	        		        	    String Alfabase = "";
	        		        	    // Solo imprime una vez el pie alfabético
	        		        	    if (cont==0) {
	        		        	    	Alfabase = Alfalinea ;
	        		        	    }
	        		        	    document.add(PIEPDF (cursor.getString(1).trim(), cursor.getString(2).trim(), cursor.getString(3).trim(), cursor.getString(4).trim(), cursor.getString(5).trim(), cursor.getString(6).trim(), cursor.getString(7).trim(), Alfabase));
	        		        	    cont++;
	        		        	} while (cursor.moveToNext());
	        		        }       
	        		        cursor.close();   
						}else{
							// Salto de página							
							document.newPage();
						}

		        	}
		        }
		        
		        // imprime la última página en el caso que no llegue a XXlinPag			
				if (XXlinUltPag!=0) {	
					contPags++;
					document.add(CABPDF(contPags));
					cursor = database.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin",null);
					if (cursor.moveToFirst()) {
						int cont = 0;
						do {
							if (cursor.getInt(1)>= piLinYaImp) {
								String entrada;
								
								if (cursor.getString(4).trim().equals("13")&& cursor.getString(0).trim().equals("M")) {
									entrada = cursor.getString(5).trim();
									document.add(Cuerpogasoleos(entrada));
									piLinYaImp++;
									cont ++;
								} else {
									String tot1 = cursor.getString(4).trim();
									String tot2 = cursor.getString(5).trim();
									String tot3 = cursor.getString(7).trim();
									String tot4 = cursor.getString(6).trim();
									String tot5 = cursor.getString(8).trim();
									String tot6 = cursor.getString(9).trim();
									String tot7 = cursor.getString(10).trim();
									String tot8 = cursor.getString(11).trim();
									document.add(LINEAPDF (tot1, tot2, tot3, tot4, tot5, tot6, tot7, tot8));
									piLinYaImp++;

									cont ++;
								}
								
							}								
						} while (cursor.moveToNext() && cont <XXlinUltPag+1);
					}
					cursor.close();
					// Rellena con líneas en blanco para imprimir los pies al final de la factura	
					int nAlturaPies = 15;
					// Pads with 15 minus the last page's line count so the footers land near the
					// bottom. Example: 10 lines adds 5 blanks; 15 or more adds none.
					for (int j = 0; j < (nAlturaPies-XXlinUltPag); j++){
						document.add(new Paragraph(" "));	
					}
	                String	Alfatit ="";
					// Imprime una línea con el texto de la formulación
					cursor = database.rawQuery("SELECT fcImpTx FROM TmpImp WHERE TmpImp.fcImpTip = 'N' AND TmpImp.fcImpTx LIKE '%En esta%'",null);
					if (cursor.moveToFirst()) {
						do {
							Alfatit = cursor.getString(0).trim();
						} while (cursor.moveToNext());
					}
					if (!Alfatit.equalsIgnoreCase("")){
						Paragraph p = new Paragraph();
						p.add(new Phrase(Alfatit, arial15));
						document.add(p);
						document.add(new Paragraph(" "));
					}	
					
					if (!pcFValorada.trim().equals("0")) {
						document.add(TITUPIEPDF());						
					}
					
					// Si no hay pie alfabético se conserva el texto anterior
	                String Alfalinea = Alfatit;
					cursor = database.rawQuery("SELECT fcImpT1, fcImpT2 FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1",null);
					if (cursor.moveToFirst()) {
						do {
							Alfalinea = cursor.getString(0).trim();
						} while (cursor.moveToNext());
					}
					
					cursor.close();
					cursor = database.rawQuery("SELECT fcImpTip, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9 FROM TmpImp WHERE TmpImp.fcImpTip = 'Q'ORDER BY fcImpTip, fiImpLin",null);
					if (cursor.moveToFirst()) {
						int cont = 0;
						do {
						    String Alfabase = "";
						    // Solo imprime una vez el pie alfabético
						    if (cont==0) {
						    	Alfabase = Alfalinea ;
						    }
						    document.add(PIEPDF (cursor.getString(1).trim(), cursor.getString(2).trim(), cursor.getString(3).trim(), cursor.getString(4).trim(), cursor.getString(5).trim(), cursor.getString(6).trim(), cursor.getString(7).trim(), Alfabase));
						    cont++;
						} while (cursor.moveToNext());
					}       
					cursor.close();  
					try {

						// A missing footer image is skipped without an error.
						document.add(ImgPiePDF(1));
					}catch (FileNotFoundException e){
      	
					}
				}				

		        // Cierre del documento
		        document.close();
			} catch (FileNotFoundException e) {
				// Errors are only reported. onPostExecute still runs and sends or opens the file.
				Aviso(e.getMessage());
			} catch (DocumentException e) {
				Aviso(e.getMessage());
			} catch (Exception e) {
				Aviso(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			progress.dismiss();	
			database.close();

			// Copia para WhatsApp, envía por email o abre el PDF
			if (plWhatsapp) {
				pcCarpetaDest = MdShared.RutaBD(getApplicationContext())+"Files/";
				File ficherofolder = new File(String.valueOf(pcCarpetaDest));
				if (!ficherofolder.exists()){
					ficherofolder.mkdirs();							
				}								
				if (pcCarpetaDest != null){
					new CrearCopiaFichero().execute();

				}				
			} else if (!plBtPDF) {
				EnviarEmail();
			}else {
				AbrirPDF();
			}
			// Reset so the next PDF defaults to email or opening unless it is set again.
			plWhatsapp = false;
			
		}
			
	}	

}
