package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import quaritix.bbdd.GestorBD;
import quaritix.beans.Agente;

/**
 * Screen that sends a recharge ticket to an Epson ePOS2 printer over Bluetooth or writes it as a
 * PDF built from the TmpImp table.
 */
public class FrmImpriRecarga extends Activity implements ReceiveListener {

	/**************************** Control Super ***********************************/
	// 0. Declaracion de variables globales de la clase
	public static Printer mPrinter;														// Impresora epson
	private ProgressDialog progress;													// Para las barras de progreso
	private ProgressDialog progress2;													// Para las barras de progreso
	private Integer piERROR_CODE = 0; 													// Código error tratado con las excepciones, para imprimir
	private String pcERROR_MENS = ""; 													// Mensaje error tratado con las excepciones, para imprimir
	private boolean plFind = false; 													// Si ha encontrado el dispositivo
	private boolean plOpen = false; 													// SI se ha podido abrir conexión con el dispositivo
	private boolean plBT = false;														// Si se debe imprimir el bluetooth
	private boolean plPDF = false;														// Si se debe imprimir PDF
	private int piRetardoBT;															// Milisegundos de retardo para evitar problemas con la conexion BT
	private Agente oAgente;																// El agente
	private Font arialSmall;															// Letra para el detalle del pdf
	private Font arial; 																// Letra para el detalle
	private Font arial15; 																// Letra para el cabezero
	private Font arial20;																// Letra para el nombre de empresa
	private String pcNomFac;															// Nombre del pdf
	private String pcNomLogo;															// Path del logo
	private final String[] listaCampos;													// Nombres de las columnas del detalle
	public int piNumCamposMinimo;														// Ultima columna del detalle que se rellena

	private String pcDirEpson;															// Direccion epson

	private class Hilo extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			progress2.setTitle("leyendo información....");
			progress2.setMessage("Por favor espere.......");
			progress2.setCancelable(false);
			progress2.setIndeterminate(true);
			progress2.show();
		}//onPreExecute() ------------------------------------------------------
		@Override
		protected Integer doInBackground(String... datos) {
			//Si se va a imprimir por bluetooth
			if (plBT) {
				// 7. BUSCA DISPOSITIVO BLUETOOTH
				plFind = findBT();

				//No se ha encontrado ningún dispositivo
				if (!plFind) {
					// The error exits return before CargaDatos(), so no data is loaded when the
					// device is missing or cannot be opened.
					piERROR_CODE = 4;
					pcERROR_MENS = "No encuentra dispositivo";
					return null;
				}//if (!plFind)

				//9. ABRE LA CONEXION CON EL BLUETOOTH
				//Con la impresora de tipo 3 no se abre la conexión a mano
				if (oAgente.getImpresora() != 3) {
					plOpen = openBT();
				}   else {
					plOpen= true;
				}

				//No se ha podido establecer conexion con el dispositivo bluetooht
				if (!plOpen) {
					piERROR_CODE = 3;
					pcERROR_MENS="No se ha podido establecer conexion";
					return null;
				}//Error abriendo el dispositivo bluetooth
				CargaDatos();
			} else if (plPDF) CargaDatos();

			return null;
		}//doInBackground() ----------------------------------------------------
		@Override
		protected void onPostExecute(Integer pnValor) {
			progress2.dismiss();
			// The Bluetooth delay runs on the UI thread before any message or print.
			Retardo(piRetardoBT);

			String lcMensajeExtra = "";
			String lcMensaje = pcERROR_MENS;
			//Si hay error de impresion
			switch (piERROR_CODE) {
			case 3:
				lcMensajeExtra = "(Error en la conexion bluetooth)";
				break;
			case 4:
				lcMensajeExtra = "(Buscando dispositivo)";
				break;
			case 5:
			case 6:
				lcMensajeExtra = "(Abriendo dispositivo)";
				break;
			case 7:
			case 8:
				lcMensajeExtra = "(Imprimiendo en dispositivo)";
				break;
			case 9:
				lcMensajeExtra = "(Cerrando dispositivo)";
				break;
			default:
				lcMensajeExtra = "";
				break;
			}//switch (piERROR_CODE)

			//Si hay error de impresion
			if (!lcMensaje.trim().equals(""))AvisoSale("ERROR IMPRESION", lcMensajeExtra, lcMensaje);
			//SI NO HAY ERROR IMPRIMO
			else {
				//Imprimir Bluetooth
				if(plBT) ImpresionBT();
				//Imprimir Pdf
				else if(plPDF) {
					new CreandoPDF().execute();
				}
				plPDF = false;
				plBT = false;
			}//SI NO HAY ERROR IMPRIMO
		}
	}//private class Hilo extends AsyncTask<String, Integer, Integer> -----------------------------------------------------------------

	/**
	 * Builds the PDF in the background from TmpImp detail ('L' and 'M') and footer ('T') rows,
	 * then opens it.
	 */
	private class CreandoPDF extends AsyncTask<String, Integer, Integer> {
		private GestorBD myBBDAdapter;
		private SQLiteDatabase dbb;

		@Override
		protected void onPreExecute() {
			progress.setTitle("Generando pdf....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();
		}//onPreExecute() ------------------------------------------------------

		@Override
		protected Integer doInBackground(String... datos) {

			String[] lcCampos = new String[9];
			String lcCodigo, lcDescripcion, lcUnidad, lcCampo1, lcCampo2, lcCampo3, lcCampo4, lcCampo5, lcSql;
			int lnLinea, lnCont, lnCabecera;
			Element oPrrafo = null;
			Cursor oCursor = null;

			myBBDAdapter = new GestorBD(getApplicationContext());
			// Detail is read from TmpImp through this connection; it stays open until
			// onPostExecute.
			dbb = myBBDAdapter.getWritableDatabase(); //Abro la base de dados para escribir


			try {
				arial = FontFactory.getFont("Arial", 8);
				arial.setStyle(Font.BOLD);
				arialSmall = FontFactory.getFont("Arial", 6);
				arialSmall.setStyle(Font.BOLD);
				arial15 = FontFactory.getFont("Arial", 15);
				arial15.setStyle(Font.BOLD);
				arial20 = FontFactory.getFont("Arial", 20);
				arial20.setStyle(Font.BOLD);

				// 4. Creo el documento pdf

				Document oDocumento = new Document(PageSize.LETTER);

				oDocumento.setMargins(36, 36, 36, 36);

				// 5. Genero el pdf
				PdfWriter.getInstance(oDocumento, new FileOutputStream(pcNomFac));

				// 6. Abro el documento creado
				oDocumento.open();

				// 7. Especifico una nueva pagina en el PDF
				oDocumento.newPage();

				// 8. Cargo el logo
				Image oLogo;
				try {
					oLogo = Image.getInstance(pcNomLogo);

					// 9. Fijo el tamaño
					oLogo.scaleAbsolute(540, 75);

					// 10. Inserto el Iogo
					oDocumento.add(oLogo);
				} catch (FileNotFoundException ofe) {
					//No se encuentra el archivo
				}
				// 12. Introducir información
				oDocumento.add(new Paragraph("     "));

				// 99. Lectura de datos
				lcSql = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
						" FROM TmpImp " +
						" WHERE TmpImp.fcImpTip = 'L'  OR TmpImp.fcImpTip = 'M' " +
						" ORDER BY fcImpTip, fiImpLin";
				oCursor = dbb.rawQuery(lcSql,null);    

				// 15. Monto lineas
				if (oCursor.moveToFirst()) {
					// lnCont is 0 here and is raised before each header is drawn, so the first
					// page gets header 1 and later pages 2, 3 and so on.
					lnCabecera = 1;
					lnCont = 0;
					lnLinea = 0;
					do {
						//3. Mirar si meto la cabecera
						if (lnCabecera == 1) {
							lnCont++;
							// 21. Cabezera
							Element oCabe = CABPDF(lnCont);
							oDocumento.add(oCabe);
							lnCabecera = 0;
						}// Cabecera

						// 35. Me guardo los valores especificos a campo que necesite
						if (oCursor.getString(2).trim().equals("TZ")){
							lcCodigo = "LOTE:" + oCursor.getString(3).trim();

							if (!oCursor.getString(4).trim().equals("")) {
								lcCampo1 = oCursor.getString(4).trim();
								lcCodigo = lcCodigo + " Cad:" + lcCampo1;
							}
							if (!oCursor.getString(5).trim().equals("")) {
								lcCampo1 = oCursor.getString(5).trim();
								lcCodigo = lcCodigo + " Con:" + lcCampo1;
							}
							if (!oCursor.getString(10).trim().equals("")) {
								lcCampo1 = oCursor.getString(10).trim();
								lcCodigo = lcCodigo + " Env:" + lcCampo1;
							}
							if (!oCursor.getString(11).trim().equals("")) {
								lcCampo1 = oCursor.getString(11).trim();
								lcCodigo = lcCodigo + " Fab:" + lcCampo1;
							}
							//4. Descripcion
							lcDescripcion = oCursor.getString(6).trim();

							lcCampos[1] = "";
							lcCampos[2] = lcCodigo;
							lcCampos[3] = lcDescripcion;
							lcCampos[4] = "";
							lcCampos[5] = "";
							lcCampos[6] = "";
							lcCampos[7] = "";
							lcCampos[8] = "";

							// lcCampos only has slots 1 to 8 and listaCampos is indexed the same
							// way, so piNumCamposMinimo must not exceed 8; columns after it stay
							// empty.
							for (int lnI=4; lnI<=piNumCamposMinimo; lnI++) {
								if (!listaCampos[lnI].equals("")) {
									if (listaCampos[lnI].equals(" Agrupación")) lcCampos[lnI] = oCursor.getString(8).trim();          
									if (listaCampos[lnI].equals(" Resto")) lcCampos[lnI] = oCursor.getString(9).trim();          
									if (listaCampos[lnI].equals(" Unid.")) lcCampos[lnI] = oCursor.getString(7).trim();          
								}//Campos que pueden estar vacios
							} //for (int lnI=4; lnI<=piNumCamposMinimo; lnI++

							lcCampo3 = lcCampos[4].trim();
							lcCampo4 = lcCampos[5].trim();
							lcCampo5 = lcCampos[6].trim();
							lcUnidad = lcCampos[7].trim();
							lcCampo1 = lcCampos[8].trim();


							oPrrafo = LINEAPDF("", lcCodigo, lcDescripcion, lcCampo3, lcCampo4, lcCampo5, lcUnidad, lcCampo1);
						}else{
							//1. Datos codigo y descripccion
							lcCodigo = oCursor.getString(4).trim();
							lcDescripcion = oCursor.getString(5).trim();
							lcUnidad = oCursor.getString(6).trim();

							lcCampos[1] = lcCodigo;
							lcCampos[2] = lcDescripcion;
							lcCampos[3] = lcUnidad;
							lcCampos[4] = "";
							lcCampos[5] = "";
							lcCampos[6] = "";
							lcCampos[7] = "";
							lcCampos[8] = "";


							// Each optional column takes its cursor field from the header text in
							// listaCampos, so those texts, including the leading space, must match
							// exactly.
							for (int lnI=4; lnI<=piNumCamposMinimo; lnI++) {
								if (!listaCampos[lnI].equals("")) {
									if (listaCampos[lnI].equals(" Agrupación")) lcCampos[lnI] = oCursor.getString(8).trim();          
									if (listaCampos[lnI].equals(" Resto")) lcCampos[lnI] = oCursor.getString(9).trim();          
									if (listaCampos[lnI].equals(" Valor")) lcCampos[lnI] = oCursor.getString(10).trim();          
									if (listaCampos[lnI].equals(" Importe")) lcCampos[lnI] = oCursor.getString(11).trim();          
									if (listaCampos[lnI].equals(" Unid.")) lcCampos[lnI] = oCursor.getString(7).trim();          
								}//Campos que pueden estar vacios
							} //for (int lnI=4; lnI<=piNumCamposMinimo; lnI++

							lcCampo3 = lcCampos[4].trim();
							lcCampo4 = lcCampos[5].trim();
							lcCampo5 = lcCampos[6].trim();
							lcCampo2 = lcCampos[7].trim();
							lcCampo1 = lcCampos[8].trim();


							oPrrafo = LINEAPDF(lcCodigo, lcDescripcion, lcUnidad, lcCampo3, lcCampo4, lcCampo5, lcCampo2, lcCampo1);
						}

						oDocumento.add(oPrrafo);
						lnLinea++;

						// 70. Siguiente pagina
						if (lnLinea > 40) {
							lnCont++;
							oDocumento.newPage();
							Image oLogo1;
							try {
								oLogo1 = Image.getInstance(pcNomLogo);
								// 75. Fijo el tamaño
								oLogo1.scaleAbsolute(540, 75);
								// 74. Inserto el Iogo
								oDocumento.add(oLogo1);
							} catch (FileNotFoundException ofe) {
								//Do nothing
							}
							Element oCabe = CABPDF(lnCont);
							oDocumento.add(oCabe);
							lnLinea = 0;
						}// Cambio pagina
					} while(oCursor.moveToNext());
				}//oCursor.moveToFirst()
				oCursor.close();
				//fcImpTip = T Pie
				lcSql="SELECT  fcImpTx FROM TmpImp WHERE TmpImp.fcImpTip = 'T'  AND TmpImp.fiImpLin = 1 ";

				oCursor = dbb.rawQuery(lcSql,null);

				// 45. Monto pie
				if (oCursor.moveToFirst()) {
					do {
						oDocumento.add(new Paragraph(" "));
						lcCampo1 = oCursor.getString(0).trim();
						oPrrafo = PIEPDF(lcCampo1,"","","","","","","");
						oDocumento.add(oPrrafo);
					} while(oCursor.moveToNext());
				}//oCursor.moveToFirst()

				//4. Cerrar cursor
				oCursor.close();

				//7. Cierro el documento
				oDocumento.close();
			} catch (FileNotFoundException e) {
				Aviso(e.getMessage());
			} catch (DocumentException e) {
				Aviso(e.getMessage());
			} catch (Exception e) {
				Aviso(e.getMessage());
			}

			return null;
		}//doInBackground() ----------------------------------------------------
		@Override
		protected void onPostExecute(Integer pnValor) {
			progress.dismiss();
			// The database opened in doInBackground is closed here, after the document is
			// finished.
			dbb.close();
			AbrirPDF();
		}
	}//PRIVATE CLASS CreandoPDF -------------------------------------------------------------------------------------------------------------


	// 59. TRUNCA UN NUMERO
	public float Trunca(int n, float num) {
		int p;
		float x;

		// With no decimals the integer part is returned, converted back to float.
		if (n == 0) return (int)num;

		p = 1;
		for (int i = 0; i < n; i++)	p = p * 10;

		// Truncates toward zero instead of rounding: n=2, num=3.14159 gives p=100,
		// (int)314.159=314, then 3.14; num=-1.239 gives -1.23. The int cast saturates at
		// Integer.MAX_VALUE, so num*p above about 2.1e9 no longer yields the original value.
		x=(int)(num * p) / (float)p;
		return (x);
	}//Trunca() ------------------------------------------------------------

	// 27.01 TRATAMIENTO IMPRESION
	private boolean printData() {

		//SI NO TENGO OBJETO IMPRESORA
		if (mPrinter == null) return false;

		//SI NO CONECTO
		if (!connectPrinter()) {
			// Clearing the buffer on a failed connect keeps the queued commands from being sent
			// with the next job.
			mPrinter.clearCommandBuffer();
			return false;
		}//SI NO CONECTO

		//MANDO A IMPRIMIR
		try {
			mPrinter.sendData(Printer.PARAM_DEFAULT);
			return true;

			//ERROR
		} catch (Exception e) {
			// After a send failure the buffer is emptied and a disconnect is attempted; the result
			// is false whether or not the disconnect works.
			mPrinter.clearCommandBuffer();
			try {
				mPrinter.disconnect();
				return false;
			} catch (Exception er) {
				return false;
			}
		}
	}// PRIVATE BOOLEAN PRINTDATA() -------------------------------------------------------------------------------------------------------------------------------------------------------------------- 

	// 27.01.02 TRATAMIENTO CONEXION IMPRESORA
	private boolean connectPrinter() {
		//BOOLEAN PARA SABER SI TODO HA ID BIEN
		boolean plCorrecto = true;

		//SI NO TENGO IMPRESORA
		if (mPrinter == null)return false;

		//SI NO ME PUEDO CONECTAR
		try {
			mPrinter.connect(pcDirEpson, Printer.PARAM_DEFAULT);
		} catch (Exception e) {
			plCorrecto = false;
		}
		return plCorrecto;
	}//PRIVATE BOOLEAN CONNECTPRINTER ------------------------------------------------------------------------------------------------------------------------------------------------------------------ 

	// 27.01.02.01 BUCLE DESCONEXIÓN + CONTROL IMPRESORA
	private void disconnectPrinter() {
		//OBJETO IMPRESORA SIN CONFIGURAR
		if (mPrinter == null)return;

		//BUCLE HASTA QUE ME PERMITA DESCONECTAR
		while (true) {
			//SI ESTÁ PROCESANDO, PAUSA DE MEDIO SEGUNDO Y REINTENTO
			try {
				mPrinter.disconnect();
				//CIERRO CUANDO YA ME HA DICHO QUE ME DEJA
				break;
			} catch (final Exception e) {
				if (e instanceof Epos2Exception) {
					//REINTENTA
					if (((Epos2Exception) e).getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
						try {
							Thread.sleep(500L);
						} catch (Exception ex) {
							//Do nothing
						}
						continue;
					}//ERROR PROCESANDO ESPERO
					runOnUiThread(new Runnable() {
						@Override
						public synchronized void run() {
							//DE MOMENTO NADA
						}
					});
					break;
				}//SI ERROR ES INSTANCIA DE EPSON
				//OTRO ERROR
				runOnUiThread(new Runnable() {
					@Override
					public synchronized void run() {
						//DE MOMENTO NADA
					}
				});
				break;
			}//TRY
		}//WHILE

		//LIMPIAR BUFFER IMPRESORA
		mPrinter.clearCommandBuffer();

		Salida();        
	}//PRIVATE VOID DISCONNECTPRINTER() --------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------- 

	// 27.01.03 AVISOS DE LA IMPRESORA (DE MOMENTO NO HACE NADA)
	private void dispPrinterWarnings(PrinterStatusInfo status) {
	}//PRIVATE VOID DISPPRINTERWARNINGS
	
	//ENVIO DEL ESTADO DE LA IMPRESORA (SIN IMPLEMENTAR)
	protected void SendEmail() {
	}// protected void SendEmail() --------------------------------------------------------------------------------------------------
}
