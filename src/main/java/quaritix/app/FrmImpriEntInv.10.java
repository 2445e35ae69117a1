package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import java.io.OutputStream;
import java.util.Locale;
import quaritix.bbdd.GestorBD;
import quaritix.beans.Agente;
import quaritix.beans.MdShared;

public class FrmImpriEntInv extends Activity {

	private Agente oAgente;
	private String pcShEmisor;
	private String pcShLicencia;
	private int    piRetardoBT, piRetardoBTli, piXXPapel, piXXCorte, piAge;
	private ProgressDialog progress, progress2;
	/**
	 * Shared by both tasks. A non-empty pcERROR_MENS is the error test; the code only picks the
	 * context text.
	 */
	private Integer piERROR_CODE = 0;
	private String pcERROR_MENS = "";
	private boolean plEmpieza = false, plImprimiendo = false, plFind = false, plOpen = false, plBT = false, plPDF = false, plExcell = false;
	/**
	 * Column layout in pairs: an even index is a column width, and a nonzero value at the next odd
	 * index adds one separator space. Order: 0 code, 2 description or lot, 4 existencias, 6
	 * agrupada, 8 resuelta, 10 tarifa, 12 importe, 14 undid.
	 */
	private int[]  piWLIN = new int[50];
	// Config. Impresión.
	private static String pcIExi, pcITar, pcIAgr, pcIRes, pcIImp, pcIDes, pcIUnd;
	// DEFINICION DE OBJETOS
	OutputStream mmOutputStream;
	private String pcWTITU = "";

	/**
	 * Finds and opens the printer and loads the data off the UI thread, then starts the chosen
	 * output.
	 */
	private class Hilo extends AsyncTask<String, Integer, Integer>{
		@Override
		protected void onPreExecute() {
			progress2.setTitle("leyendo información....");
			progress2.setMessage("Por favor espere.......");
			progress2.setCancelable(false);
			progress2.setIndeterminate(true);
			progress2.show();
		}
		@Override
		protected Integer doInBackground(String... params) {
			// Printer type 3 skips openBT and is treated as open. Not found gives code 4, and
			// failing to connect gives code 3.
			if (plBT){
				// 1.- Busca impresora...
				plFind = findBT();
				if (plFind){
					// 2.- Abre dispositivo...
					if (oAgente.getImpresora() != 3)
						plOpen = openBT();
					else
						plOpen = true;
					if (plOpen){
						// 3.- Carga datos a Imprimir...
						CargaDatos();
					} else {
						piERROR_CODE = 3;
						pcERROR_MENS = "No se ha podido establecer conexion";
					}
				} else {
					piERROR_CODE = 4;
					pcERROR_MENS = "No encuentra dispositivo";
				}
			} else
				if (plPDF || plExcell)
					// 3.- Carga datos a Imprimir...
					CargaDatos();
			return null;
		}
		@Override
		protected void onPostExecute(Integer result){
			String pcErrorAm = "";
			progress2.dismiss();
			Retardo(piRetardoBT);

			switch (piERROR_CODE) {
				case 3:
					pcErrorAm = "(Error en la conexion bluetooth)";
					break;
				case 4:
					pcErrorAm = "(Buscando dispositivo)";
					break;
				case 5: case 6:
					pcErrorAm = "(Abriendo dispositivo)" ;
					break;
				case 7: case 8:
					pcErrorAm = "(Imprimiendo en dispositivo)";
					break;
				case 9:
					pcErrorAm = "(Cerrando dispositivo)";
					break;
			}

			if (!pcERROR_MENS.trim().equals("")){
				AvisoSale("ERROR IMPRESION", pcErrorAm, pcERROR_MENS);
			} else {
				if (plBT)
					 ImpresionBT();
				else {
					if (plPDF) {
						new CreandoPDF().execute();
					} else if (plExcell = true) {
						try {
							writeExcel();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Output flags are cleared only on success; after an error they keep their values.
				plPDF = false;
				plBT = false;
				plExcell = false;
			}
		}
	}

	// Impresion BLUETOOTH
	private class ImprimiendoBT extends AsyncTask<String, Integer, Integer>{
		private GestorBD  myBBTAdapter;
		private SQLiteDatabase dbT;
		@Override
		protected void onPreExecute() {
			progress.setTitle("Imprimiendo documento....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();
		}

		/**
		 * Writes header, lines, page breaks and total straight to mmOutputStream. Errors are
		 * recorded, not thrown.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			Cursor  coImp;
			float nTImpo = 0;
			String lcImpre = "";
			String lcWClin = "";
			int liLinImp = 0, liMaxLin = 0, n = 0;
			boolean lPinto;
			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();
			try {

				// Stop before writing if an earlier step left an error; onPostExecute reports it.
				if (!pcERROR_MENS.trim().equals("")) {
					return null;
				}

				Retardo(piRetardoBT);

				// 1.- PREPARA CABECERA
				// ---------------------
				CargaCABEBT();

				// 2.- TRATAMIENTO DE LINEAS Y PIE
				// --------------------------------
				coImp = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, "+
									 "fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo "+
									 "FROM TmpImp "+
									 "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"+
									 "ORDER BY fcImpTip, fiImpLin", null);
				if (coImp.moveToFirst()){
					lPinto = true;
					nTImpo = 0;
					do {
						// The first header is printed only before the first row. Later headers
						// come from the page-break block.
						if (lPinto == true){
							// These licences start each page with two blank lines, and both count
							// toward the page limit.
							if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")){
								lcImpre = MdShared.Repite(" ", 60);
								mmOutputStream.write(lcImpre.getBytes());
								liLinImp++;
								lcImpre = MdShared.Repite(" ", 60);
								mmOutputStream.write(lcImpre.getBytes());
								liLinImp++;
							}
							// TITULO, AGENTE Y EMISOR
							lcImpre = "  =ENTRADA INVENTARIO=  " + MdShared.Repite(" ", 9);
							lcImpre = lcImpre + "Agente(" + String.format(Locale.getDefault(), "%03d", piAge) + ")";
							lcImpre = lcImpre + MdShared.Repite(" ", 9);
							lcImpre = MdShared.LPAD(lcImpre + "Emisor(" + pcShEmisor + ")", 60);
							mmOutputStream.write(lcImpre.getBytes());
							liLinImp++;
							//FECHA Y HORA IMPRESION
							lcImpre = MdShared.LPAD("Fecha :" + getFechaActual() + "  " + getHoraActual(), 60);
							pSUBRASI();
							mmOutputStream.write(lcImpre.getBytes());
							pSUBRANO();
							// TITULOS COLUMNAS
							pSUBRASI();
							mmOutputStream.write(pcWTITU.getBytes());
							pSUBRANO();
							// Counts the date line and the column titles.
							liLinImp++;
							liLinImp++;
							lPinto = false;
							// The pause between lines applies only when a delay is configured.
							if (piRetardoBTli != 0)
								Retardo(piRetardoBTli);
						}

						// Column 2 of the select is fcImpCond. Rows holding "TZ" there print as
						// lot lines instead of code and description.
						if (coImp.getString(2).trim().equals("TZ")){
							lcImpre = "";
							lcWClin = "";
							// Linea de lote: sangria en la columna del codigo
							if (piWLIN[0] != 0)
								lcWClin = MdShared.Repite(" ", piWLIN[0]);
							if (piWLIN[1] != 0)
								lcWClin = lcWClin + " ";

							lcImpre = "LOTE:"+coImp.getString(3).trim();
							if (!coImp.getString(4).trim().equals(""))
								lcImpre = lcImpre + " Cad:"+coImp.getString(4).trim();
							if (!coImp.getString(5).trim().equals(""))
								lcImpre = lcImpre + " Con:"+coImp.getString(5).trim();
							if (!coImp.getString(10).trim().equals(""))
								lcImpre = lcImpre + " Env:"+coImp.getString(10).trim();
							if (!coImp.getString(11).trim().equals(""))
								lcImpre = lcImpre + " Fab:"+coImp.getString(11).trim();

							// Truncate or pad every field to its exact width so the columns stay
							// aligned.
							if (lcImpre.length() > piWLIN[2])
								lcWClin = lcWClin + lcImpre.substring(0, piWLIN[2]);
							else
								lcWClin = lcWClin + MdShared.RPAD(lcImpre, piWLIN[2]);
							if (piWLIN[3] != 0)
								lcWClin = lcWClin + " ";
						} else {
							// INICIAR SALIDA POR IMPRESORA.
							lcWClin = "";
							if (piWLIN[0] != 0){
								lcImpre = coImp.getString(4).trim(); //CODIGO
								if (lcImpre.length() > piWLIN[0])
									lcWClin = lcImpre.substring(0, piWLIN[0]);
								else
									lcWClin = MdShared.RPAD(lcImpre, piWLIN[0]);
							}
							if (piWLIN[1] != 0)
								lcWClin = lcWClin + " ";
							if (pcIDes.trim().equals("1")){
								lcImpre = coImp.getString(5).trim(); //DESCRIPCION
								if (lcImpre.length() > piWLIN[2])
									lcWClin = lcWClin + lcImpre.substring(0, piWLIN[2]);
								else
									lcWClin = lcWClin + MdShared.RPAD(lcImpre, piWLIN[2]);
								if (piWLIN[3] != 0)
									lcWClin = lcWClin + " ";
							}
						}

						if (pcIExi.trim().equals("1")){
							lcImpre = coImp.getString(6).trim(); //EXISTENCIAS
							if (lcImpre.length() > piWLIN[4])
								lcWClin = lcWClin + lcImpre.substring(0, piWLIN[4]);
							else
								lcWClin = lcWClin + MdShared.LPAD(lcImpre, piWLIN[4]);
							if (piWLIN[5] != 0)
								lcWClin = lcWClin + " ";
						}
						if (pcIAgr.trim().equals("1")){
							lcImpre = coImp.getString(8).trim(); //CANTIDAD AGRUPADA
							if (lcImpre.length() > piWLIN[6])
								lcWClin = lcWClin + lcImpre.substring(0, piWLIN[6]);
							else
								lcWClin = lcWClin + MdShared.LPAD(lcImpre, piWLIN[6]);
							if (piWLIN[7] != 0)
								lcWClin = lcWClin + " ";
						}
						if (pcIRes.trim().equals("1")){
							lcImpre = coImp.getString(9).trim(); //CANTIDAD RESUELTA
							if (lcImpre.length() > piWLIN[8])
								lcWClin = lcWClin + lcImpre.substring(0, piWLIN[8]);
							else
								lcWClin = lcWClin + MdShared.LPAD(lcImpre, piWLIN[8]);
							if (piWLIN[9] != 0)
								lcWClin = lcWClin + " ";
						}

						if (pcITar.trim().equals("1")){
							lcImpre = coImp.getString(10).trim(); //TARIFA
							if (lcImpre.length() > piWLIN[10])
								lcWClin = lcWClin + lcImpre.substring(0, piWLIN[10]);
							else
								lcWClin = lcWClin + MdShared.LPAD(lcImpre, piWLIN[10]);
							if (piWLIN[11] != 0)
								lcWClin = lcWClin + " ";
						}

						if (pcIImp.trim().equals("1")){
							lcImpre = coImp.getString(11).trim(); //IMPORTE
							if (lcImpre.length() > piWLIN[12])
								lcWClin = lcWClin + lcImpre.substring(0, piWLIN[12]);
							else
								lcWClin = lcWClin + MdShared.LPAD(lcImpre, piWLIN[12]);
							if (piWLIN[13] != 0)
								lcWClin = lcWClin + " ";
						}

						if (pcIUnd.trim().equals("1")){
							lcImpre = coImp.getString(7).trim(); //UNDID
							if (lcImpre.length() > piWLIN[14])
								lcWClin = lcWClin + lcImpre.substring(0, piWLIN[14]);
							else
								lcWClin = lcWClin + MdShared.LPAD(lcImpre, piWLIN[14]);
							if (piWLIN[15] != 0)
								lcWClin = lcWClin + " ";
						}
						// MOSTRAR LINEA (mascara: 60 CARAC.)
						if(lcWClin.length() > 60)
							lcImpre = lcWClin.substring(0, 60);
						else
							lcImpre = MdShared.RPAD(lcWClin,60);
						mmOutputStream.write(lcImpre.getBytes());
						liLinImp++;
						// Not reset at a page break, so each "Suma y Sigue" line and the final
						// total show the running sum.
						nTImpo = (nTImpo + coImp.getFloat(12));
						if (piRetardoBTli != 0)
							Retardo(piRetardoBTli);
						// Body lines per page are paper length minus cut margin minus 3. For
						// example, piXXPapel 66 and piXXCorte 4 give 59, or 57 for licence DSG.
						liMaxLin = piXXPapel - piXXCorte - 3;
						if (pcShLicencia.trim().equals("DSG"))
							liMaxLin -= 2;
						// The argument to pSALTA is one smaller when the "Suma y Sigue" line is
						// written, so the written line plus the argument add up the same in both
						// branches.
						if (liLinImp > liMaxLin) {
							if (nTImpo != 0) {
								lcImpre = MdShared.LPAD(" Suma y Sigue " + fFormataImp(nTImpo, 5, 2), 60);
								mmOutputStream.write(lcImpre.getBytes());
								if (pcShLicencia.trim().equals("DSG"))
									pSALTA(piXXCorte + 4);
								else
									pSALTA(piXXCorte + 2);
							} else if (pcShLicencia.trim().equals("DSG"))
								pSALTA(piXXCorte + 5);
							else
								pSALTA(piXXCorte + 3);
							// PERMITIR SALTO DE PAGINA
							liLinImp = 0;
							if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")) {
								lcImpre = MdShared.Repite(" ", 60);
								mmOutputStream.write(lcImpre.getBytes());
								liLinImp++;
								lcImpre = MdShared.Repite(" ", 60);
								mmOutputStream.write(lcImpre.getBytes());
								liLinImp++;
							}
							lcImpre = MdShared.Repite(" ", 20) + "=ENTRADA INVENTARIO=" + MdShared.Repite(" ", 20);
							mmOutputStream.write(lcImpre.getBytes());
							liLinImp++;
							//FECHA Y HORA IMPRESION
							lcImpre = MdShared.LPAD("Fecha :" + getFechaActual() + "  " + getHoraActual(), 60);
							pSUBRASI();
							mmOutputStream.write(lcImpre.getBytes());
							pSUBRANO();
							liLinImp++;
							// TITULOS COLUMNAS
							pSUBRASI();
							mmOutputStream.write(pcWTITU.getBytes());
							pSUBRANO();
							liLinImp++;
							if (piRetardoBTli != 0)
								Retardo(piRetardoBTli);
						}
					} while (coImp.moveToNext());
				}
				coImp.close();
				if (nTImpo != 0){
					lcImpre = MdShared.LPAD(" TOTAL ENTRADA INVENTARIO " + fFormataImp(nTImpo, 5, 2), 60);
					mmOutputStream.write(lcImpre.getBytes());
					liLinImp++;
				}
				Retardo(piRetardoBT);
				// liLinImp counts only the current page, so n is what remains of the last page.
				n = piXXPapel - liLinImp;

				// FINALIZAR
				pSALTAFINAL(n);
				// Set only after the whole document is written without an exception.
				plEmpieza   = true;
				plImprimiendo = true;
			} catch (NullPointerException e) {
				piERROR_CODE = 7;
				pcERROR_MENS = "Imprimiendo "+e.getMessage();
			} catch (Exception e) {
				piERROR_CODE = 8;
				pcERROR_MENS = "Imprimiendo "+e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			String pcErrorAm = "";
			Retardo(piRetardoBT);

			switch (piERROR_CODE) {
				case 3: case 4:
					pcErrorAm = "(Buscando dispositivo)";
					break;
				case 5: case 6:
					pcErrorAm = "(Abriendo dispositivo)" ;
					break;
				case 7: case 8:
					pcErrorAm = "(Imprimiendo en dispositivo)";
					break;
				case 9:
					pcErrorAm = "(Cerrando dispositivo)";
					break;
			}

			if (!pcERROR_MENS.trim().equals(""))
				AvisoSale("ERROR IMPRESION", pcErrorAm, pcERROR_MENS);
			else
				DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true); //Muestra dialogo...
		}
	}

}
