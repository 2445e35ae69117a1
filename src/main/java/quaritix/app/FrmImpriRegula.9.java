package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import java.io.OutputStream;
import quaritix.bbdd.GestorBD;
import quaritix.beans.Agente;
import quaritix.beans.MdShared;

/**
 * Prints the regularization listing to a Bluetooth printer, or builds a PDF, from the rows in
 * TmpImp.
 */
public class FrmImpriRegula extends Activity {

	private Agente oAgente;

	private ProgressDialog progress;
	private ProgressDialog progress2;
	
	private Integer piERROR_CODE = 0;			//Codigo de error, 0 sin error
	private String pcERROR_MENS	= "" ;

	private int piRetardoBT;
	private int piRetardoBTli;
	private int piXXCorte;
	private int piXXPapel;

	private String pcFechaRegularizacion;
	private String pcShLicencia;
	private String pcWTITU = "";

	private String pcITar;
	private String pcIImp;
	private String pcIUnd;
	private String pcIExi;
	private String pcIAgr;
	private String pcIRes;
	private String pcIDes;

	// Anchos de las columnas de la linea de detalle
	private int[] piWLIN = new int[50];

	OutputStream mmOutputStream;

	private boolean plEmpieza = false;
	private boolean plImprimiendo = false;

	private boolean plFind = false;
	private boolean plOpen = false;

	private boolean plBT = false;
	private boolean plPDF = false;

	private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {
		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;

		/**
		 * Prints nothing if an earlier step has already set pcERROR_MENS. liLI counts the lines on
		 * the current page so that the final feed can fill out the sheet.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			Cursor myCursorII;

			String lcLINEAN = "";
			String lcLINEA1;
			String lcLINEA2;
			String lcLINEA3;
			String lcLINEA4;
			String lcLINEA5;
			String lcLINEA6;
			String lcLINEA7;
			String lcLINEA8;

			boolean llPDE = true;
			int liLI = 0;

			Float nSumImporte = 0.00f;

			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();

			try {
				if (pcERROR_MENS.trim().equals("")) {
					liLI = 0;

					Retardo(piRetardoBT);
					CargaCABEBT();					

					// Rows come ordered by fcImpTip then fiImpLin, so all 'L' lines print first,
					// then 'M', then 'TZ'. The column indexes used below follow this SELECT list:
					// 2 is fcImpCond, 4 is fcImpT1, and 12 is fdImpo.
					myCursorII = dbT.rawQuery(
							"SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"
									+ "ORDER BY fcImpTip, fiImpLin", null);

					liLI = 0;

					if(myCursorII.moveToFirst()){
						llPDE = true;

						do {
							if ( llPDE ) {
								llPDE = false;

								// For these licences every page starts with two blank lines, so
								// the line count starts at 2.
								if(pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")) {
									lcLINEAN = MdShared.Repite(" ", 60);
									mmOutputStream.write(lcLINEAN.getBytes());
									lcLINEAN = MdShared.Repite(" ", 60);
									mmOutputStream.write(lcLINEAN.getBytes());
									liLI = liLI + 1 + 1; 
								}

								lcLINEAN = MdShared.Repite(" ", 19) + "LISTADO REGULARIZACION" + MdShared.Repite(" ", 19);
								mmOutputStream.write(lcLINEAN.getBytes());
								liLI = liLI + 1;

								// LPAD to 60 pushes the date to the right edge. The date and title
								// writes are wrapped in pSUBRASI/pSUBRANO.
								lcLINEAN = MdShared.LPAD("Fecha :" + pcFechaRegularizacion.trim(), 60);
								pSUBRASI();
								mmOutputStream.write(lcLINEAN.getBytes());
								pSUBRANO();
								liLI = liLI + 1;

								lcLINEAN = pcWTITU;
								pSUBRASI();
								mmOutputStream.write(lcLINEAN.getBytes());
								pSUBRANO();

								liLI = liLI + 1;

								if ( piRetardoBTli!= 0 )
									Retardo(piRetardoBTli);

							}

							// pSUBRANO runs before every detail line so that the setting used for
							// the header never carries into it.
							pSUBRANO();

							// A lot row is flagged by fcImpCond, not by fcImpTip. Column 1 is only
							// blanked here so the lot text still lines up under the description
							// column.
							if (myCursorII.getString(2).trim().equals("TZ") ) { 
								lcLINEA1 = "";
								if ( piWLIN[0] != 0 )
									lcLINEA1 = MdShared.Repite(" ", piWLIN[0]);
								if ( piWLIN[1] != 0 )
									lcLINEA1 = lcLINEA1 + " ";

								lcLINEA2 = "LOTE:" + myCursorII.getString(3).trim();
								if ( !myCursorII.getString(4).trim().equals("") )
									lcLINEA2 = lcLINEA2 + " Cad:" + myCursorII.getString(4).trim();
								if ( !myCursorII.getString(5).trim().equals("") )
									lcLINEA2 = lcLINEA2 + " Con:" + myCursorII.getString(5).trim(); 
								if ( !myCursorII.getString(10).trim().equals("") )
									lcLINEA2 = lcLINEA2 + " Env:" + myCursorII.getString(10).trim(); 
								if ( !myCursorII.getString(11).trim().equals("") )
									lcLINEA2 = lcLINEA2 + " Fab:" + myCursorII.getString(11).trim(); 

								// Each column is cut to its piWLIN width (even index), or padded
								// out to it. A nonzero odd index adds one separator space after
								// the column.
								if ( lcLINEA2.length() > piWLIN[2] )
									lcLINEA2 = lcLINEA2.substring(0, piWLIN[2]);
								else
									lcLINEA2 = MdShared.RPAD(lcLINEA2, piWLIN[2]);

								if ( piWLIN[3] != 0 )
									lcLINEA2 = lcLINEA2 + " ";

							} else {
								lcLINEA1 = "";
								if ( piWLIN[0] != 0 ) {
									lcLINEA1 = myCursorII.getString(4).trim();
									if ( lcLINEA1.length() > piWLIN[0] )
										lcLINEA1 = lcLINEA1.substring(0, piWLIN[0]);
									else
										lcLINEA1 = MdShared.RPAD(lcLINEA1, piWLIN[0]);
								}

								if ( piWLIN[1] != 0 )
									lcLINEA1 = lcLINEA1 + " ";

								lcLINEA2 = "";
								if ( pcIDes.trim().equals("1") ) {
									lcLINEA2 = myCursorII.getString(5).trim();
									if ( lcLINEA2.length() > piWLIN[2] )
										lcLINEA2 = lcLINEA2.substring(0, piWLIN[2]);
									else
										lcLINEA2 = MdShared.RPAD(lcLINEA2, piWLIN[2]);

									if ( piWLIN[3] != 0 )
										lcLINEA2 = lcLINEA2 + " ";
								}
							} //x TZ   

							lcLINEA3 = "";
							if ( pcIExi.trim().equals("1") ) {
								// Numeric columns use LPAD, so they are right-aligned. Their print
								// order (Exi, Agr, Res, Tar, Imp, Und) does not follow the SELECT
								// order.
								lcLINEA3 = myCursorII.getString(6).trim();
								if ( lcLINEA3.length() > piWLIN[4] )
									lcLINEA3 = lcLINEA3.substring(0, piWLIN[4]);
								else
									lcLINEA3 = MdShared.LPAD(lcLINEA3, piWLIN[4]);

								if ( piWLIN[5] != 0 )
									lcLINEA3 = lcLINEA3 + " ";
							}

							lcLINEA4 = "";
							if ( pcIAgr.trim().equals("1")  ) {
								lcLINEA4 = myCursorII.getString(8).trim();
								if ( lcLINEA4.length() > piWLIN[6] )
									lcLINEA4 = lcLINEA4.substring(0, piWLIN[6]);
								else
									lcLINEA4 = MdShared.LPAD(lcLINEA4, piWLIN[6]);

								if ( piWLIN[7] != 0 )
									lcLINEA4 = lcLINEA4 + " ";
							}

							lcLINEA5 = "";
							if ( pcIRes.trim().equals("1") ) {
								lcLINEA5 = myCursorII.getString(9).trim();
								if ( lcLINEA5.length() > piWLIN[8] )
									lcLINEA5 = lcLINEA5.substring(0, piWLIN[8]);
								else
									lcLINEA5 = MdShared.LPAD(lcLINEA5, piWLIN[8]);

								if ( piWLIN[9] != 0 )
									lcLINEA5 = lcLINEA5 + " ";
							}

							lcLINEA6 = "";
							if ( pcITar.trim().equals("1") ) {
								lcLINEA6 = myCursorII.getString(10).trim();
								if ( lcLINEA6.length() > piWLIN[10] )
									lcLINEA6 = lcLINEA6.substring(0, piWLIN[10]);
								else
									lcLINEA6 = MdShared.LPAD(lcLINEA6, piWLIN[10]);

								if ( piWLIN[11] != 0 )
									lcLINEA6 = lcLINEA6 + " ";
							}

							lcLINEA7 = "";
							if ( pcIImp.trim().equals("1") ) {
								lcLINEA7 = myCursorII.getString(11).trim();
								if ( lcLINEA7.length() > piWLIN[12] )
									lcLINEA7 = lcLINEA7.substring(0, piWLIN[12]);
								else
									lcLINEA7 = MdShared.LPAD(lcLINEA7, piWLIN[12]);

								if ( piWLIN[13] != 0 )
									lcLINEA7 = lcLINEA7 + " ";
							}

							lcLINEA8 = "";
							if ( pcIUnd.trim().equals("1") ){
								lcLINEA8 = myCursorII.getString(7).trim();
								if ( lcLINEA8.length() > piWLIN[14] )
									lcLINEA8 = lcLINEA8.substring(0, piWLIN[14]);
								else
									lcLINEA8 = MdShared.LPAD(lcLINEA8, piWLIN[14]);

								if ( piWLIN[15] != 0 )
									lcLINEA8 = lcLINEA8 + " ";
							}

							// Writes carry no line break, so each printed line must be exactly 60
							// characters. The header is also 60: 19 + 22 + 19.
							lcLINEAN = lcLINEA1 + lcLINEA2 + lcLINEA3 + lcLINEA4 + lcLINEA5 + lcLINEA6 + lcLINEA7 + lcLINEA8;
							if (lcLINEAN.length() > 60 )
								lcLINEAN = lcLINEAN.substring(0, 60);
							else
								lcLINEAN = MdShared.RPAD(lcLINEAN, 60);  

							mmOutputStream.write(lcLINEAN.getBytes());

							liLI = liLI + 1;

							// Every row is added to the total, lot rows included. The subtotal and
							// total lines only print when the sum is nonzero.
							nSumImporte = nSumImporte + myCursorII.getFloat(12);

							if ( piRetardoBTli != 0 )
								Retardo(piRetardoBTli); 

							// Page full. With piXXPapel 66 and piXXCorte 6, this fires once liLI
							// reaches 58. Both branches below use piXXCorte + 3 lines: either the
							// subtotal line plus piXXCorte + 2 feeds, or piXXCorte + 3 feeds.
							if ( liLI > (piXXPapel - piXXCorte - 3) ) {	//Pagina llena: salto y nueva cabecera

								if ( nSumImporte != 0 ) {
									lcLINEAN= MdShared.LPAD(" Suma y Sigue " + fFormataImp(nSumImporte, 5, 2), 60);

									mmOutputStream.write(lcLINEAN.getBytes());

									pSALTA(piXXCorte + 2);

								} else {
									pSALTA(piXXCorte + 3);

								}

								if(pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")) {
									lcLINEAN = MdShared.Repite(" ", 60);
									mmOutputStream.write(lcLINEAN.getBytes());

									lcLINEAN = MdShared.Repite(" ", 60);
									mmOutputStream.write(lcLINEAN.getBytes());
									liLI = 2; 
								} else {
									liLI = 0;
								}

								lcLINEAN = MdShared.Repite(" ", 19) + "LISTADO REGULARIZACION" + MdShared.Repite(" ", 19);
								mmOutputStream.write(lcLINEAN.getBytes());
								liLI = liLI + 1;															

								lcLINEAN = MdShared.LPAD("Fecha :" + pcFechaRegularizacion.trim(), 60);
								pSUBRASI();
								mmOutputStream.write(lcLINEAN.getBytes());
								pSUBRANO();
								liLI = liLI + 1;

								lcLINEAN = pcWTITU;
								pSUBRASI();
								mmOutputStream.write(lcLINEAN.getBytes());
								pSUBRANO();

								liLI = liLI + 1;

								if ( piRetardoBTli != 0 )
									Retardo(piRetardoBTli);

							} 											

						} while(myCursorII.moveToNext());
					}

					myCursorII.close();

					if ( nSumImporte != 0) {
						lcLINEAN = MdShared.LPAD(" TOTAL REGULARIZACION " + fFormataImp(nSumImporte, 5, 2), 60);

						mmOutputStream.write(lcLINEAN.getBytes());

						liLI = liLI +1;
					}

					//Zona final
					Retardo(piRetardoBT);
					// Feeds the rest of the sheet so the next print starts at the top of a page.
					pSALTAFINAL(piXXPapel - liLI);		//Saltos fin de folios

					plEmpieza = true;
					plImprimiendo = true;

				} else {
					return null;
				}
			} catch (NullPointerException e){
				piERROR_CODE = 7;
				pcERROR_MENS = "Imprimiendo " + e.getMessage();
			} catch (Exception e){
				piERROR_CODE = 8;
				pcERROR_MENS = "Imprimiendo " + e.getMessage();
			}

			return null;
		}

		protected void onPreExecute() {

			progress.setTitle("Imprimiendo documento....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();
		}

		protected void onPostExecute(Integer result) {

			String lcTitulo = pcERROR_MENS;
			String lcMensa = "";
			switch (piERROR_CODE) {
			case 3:
				lcMensa = "(Buscando dispositivo)";
				break;
			case 4:
				lcMensa = "(Buscando dispositivo)";
				break;
			case 5:
				lcMensa = "(Abriendo dispositivo)";
				break;
			case 6:
				lcMensa = "(Abriendo dispositivo)";
				break;
			case 7:
				lcMensa = "(Imprimiendo en dispositivo)";
				break;
			case 8:
				lcMensa = "(Imprimiendo en dispositivo)";
				break;
			case 9:
				lcMensa = "(Cerrando dispositivo)";
				break;
			}

			// A non-empty message means failure, whatever the code. Otherwise the user is asked to
			// confirm that printing finished.
			if (!lcTitulo.trim().equals("")) {

				AvisoSale("ERROR IMPRESION", lcMensa,lcTitulo );

			}else{

				DialogoAviso("Impresion", "\u00bfConfirma que ha finalizado la impresion?", "", true, true, true);
			}
		}

	}

	/**
	 * Finds the device and loads the data in the background. For PDF output the device search is
	 * skipped entirely.
	 */
	private class Hilo extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... param) {

			if (plBT) {
				plFind = findBT();

				if (plFind){
					// Printer type 3 skips openBT and is treated as already open.
					if (oAgente.getImpresora() != 3) {
						plOpen = openBT();

					} else {
						plOpen = true;

					}

					if (plOpen) {
						CargaDatos();

					} else {
						piERROR_CODE = 3;
						pcERROR_MENS = "No se ha podido establecer conexion";
					}

				} else {
					piERROR_CODE = 4;
					pcERROR_MENS = "No encuentra dispositivo";

				}

			} else if (plPDF) {
				CargaDatos();
			}

			return null;
		}

		protected void onPreExecute() {

			progress2.setTitle("leyendo información....");
			progress2.setMessage("Por favor espere.......");
			progress2.setCancelable(false);
			progress2.setIndeterminate(true);
			progress2.show();
		}

		protected void onPostExecute(Integer result) {
			progress2.dismiss();
			Retardo(piRetardoBT);

			String lcTitulo = pcERROR_MENS;
			String lcMensa = "";
			switch (piERROR_CODE){
			case 3:
				lcMensa = "(Error en la conexion bluetooth)";
				break;
			case 4:
				lcMensa = "(Buscando dispositivo)";
				break;
			case 5:
				lcMensa = "(Abriendo dispositivo)";
				break;
			case 6:
				lcMensa = "(Abriendo dispositivo)";
				break;
			case 7:
				lcMensa = "(Imprimiendo en dispositivo)";
				break;
			case 8:
				lcMensa = "(Imprimiendo en dispositivo)";
				break;
			case 9:
				lcMensa = "(Cerrando dispositivo)";
				break;
			}

			if (!lcTitulo.trim().equals("")){
				AvisoSale("ERROR IMPRESION",lcMensa,lcTitulo);	

			}else{

				// Output only starts when no error was reported. The mode flags are then cleared,
				// so each run must set plBT or plPDF again.
				if (plBT)
					ImpresionBT();

				else if (plPDF){
					CreandoPDF oCreandoPDF = new CreandoPDF();
					oCreandoPDF.execute();

				}
				plPDF=false;
				plBT=false;
			}

		}

	}

}
