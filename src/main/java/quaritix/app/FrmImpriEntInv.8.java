package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import java.io.OutputStream;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

public class FrmImpriEntInv extends Activity {
	OutputStream mmOutputStream;
	private int piRetardoBT, piRetardoBTli, piUSUImp;
	private static String pcIExi, pcIAgr, pcIRes, pcIImp, pcITar, pcIUnd, pcIDes;
	private Integer piERROR_CODE = 0;
	private String pcERROR_MENS = "";
	private ProgressDialog progress;
	private boolean plEmpieza = false;
	private boolean plImprimiendo = false;
	private String pcWTITU = "";
	/**
	 * Even indexes hold column widths and the odd index after each one flags a single separator
	 * space, so index 0 is column 1 width and index 1 its gap.
	 */
	private int[] piWLIN = new int[50];

	// ENVIO IMPRESION AL DOCUMENTO
	// --------------------------------------------------------------------------------------
	private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer> {

		private SQLiteDatabase dbT;
		private GestorBD myBBTAdapter;

		@Override
		protected void onPreExecute() {
			// Muestra el dialogo de progreso mientras se imprime
			progress.setTitle("Imprimiendo documento....");
			progress.setMessage("Por favor espere.......");
			// The dialog stays up until printing ends because it cannot be dismissed.
			progress.setCancelable(false); // No se cancela el proceso
			progress.setIndeterminate(true);
			progress.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// ENVIO AL DISPOSITIVO de las lineas de TmpImp
			int liEnc = 1, liAnc = 46;
			float lfTLifV = 0;
			String lcWLin = "", lcCol1 = "", lcCol2 = "", lcCol3 = "", lcCol4 = "", lcCol5 = "", lcCol6 = "", lcCol7 = "";

			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();
			Cursor Datos;

			try {
				// Printing runs only when no earlier step left an error message; otherwise nothing
				// is sent and onPostExecute reports that stored message.
				if (pcERROR_MENS.trim().equals("") == true) {
					// -- Espera una determinad cantidad de milisegundos
					Retardo(piRetardoBT);

					// -- Grabacion de la cabecera del documento
					CargaCABEBT2();

					// -- TmpImp: lineas a imprimir de forma ordenada
					Datos = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR" + " TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ' ORDER BY fcImpTip, fiImpLin", null);
					lfTLifV = 0;
					if (Datos.moveToFirst()) {
						do {
							// The header is written once, before the first row, so an empty query
							// prints only the closing blank rows.
							if (liEnc == 1) {
								String title = "";
								title = " " + MdShared.Repite(" ", 46) + " ";
								mmOutputStream.write(title.getBytes());
								mmOutputStream.write(title.getBytes());
								mmOutputStream.write(title.getBytes());
								title = MdShared.Repite(" ", 14) + "=ENTRADA INVENTARIO=" + MdShared.Repite(" ", 14);
								mmOutputStream.write(title.getBytes());
								// -- Titulo 1 FECHA
								String tit = "Fecha :" + getFechaActual() + "  " + getHoraActual();
								tit = MdShared.LPAD(tit, 47);
								tit += " ";
								mmOutputStream.write(tit.getBytes());
								// -- Titulo 1
								tit = " " + MdShared.Repite("-", liAnc) + " ";
								mmOutputStream.write(tit.getBytes());
								tit = pcWTITU;
								mmOutputStream.write(tit.getBytes());
								tit = " " + MdShared.Repite("-", liAnc) + " ";
								mmOutputStream.write(tit.getBytes());
								liEnc = 0;
								if (piRetardoBTli != 0) {
									Retardo(piRetardoBTli);
								}
							}
							// -- Marca Texto
							String lcData = Datos.getString(2).trim();
							// A condition of "TZ" marks a lot row that is printed beneath the item
							// columns instead of as an item.
							if (lcData.equals("TZ")) {
								// -- Columna 1
								lcCol1 = "";
								// Column 1 is blanked to its full width so the lot text lines up
								// under column 2.
								if (piWLIN[0] != 0) {
									lcCol1 = MdShared.Repite(" ", piWLIN[0]);
								}
								if (piWLIN[1] != 0) {
									lcCol1 += " ";
								}
								// -- Columna 2
								String lcAux = "LOTE:" + Datos.getString(3).trim();
								if (Datos.getString(4).trim().equals("") == false) {
									lcAux += " Cad:" + Datos.getString(4).trim();
								}
								if (Datos.getString(5).trim().equals("") == false) {
									lcAux += " Con:" + Datos.getString(5).trim();
								}
								// Lot rows reuse fcImpT8 and fcImpT9 as Env and Fab, the same
								// fields printed as columns 7 and 8 on item rows.
								if (Datos.getString(10).trim().equals("") == false) {
									lcAux += " Env:" + Datos.getString(10).trim();
								}
								if (Datos.getString(11).trim().equals("") == false) {
									lcAux += " Fab:" + Datos.getString(11).trim();
								}
								// Text longer than the width is cut and shorter text padded, so
								// the column is always exactly piWLIN[2] wide.
								if (lcAux.length() > piWLIN[2]) {
									lcCol2 = lcAux.substring(0, piWLIN[2]);
								} else {
									lcCol2 = MdShared.RPAD(lcAux, piWLIN[2]);
								}
								if (piWLIN[3] != 0) {
									lcCol2 += " ";
								}
								// -- Columna 3
								lcCol3 = "";
							} else {
								// -- Columna 1
								lcCol1 = "";
								if (piWLIN[0] != 0) {
									lcCol1 = Datos.getString(4).trim();
									if (lcCol1.length() > piWLIN[0]) {
										lcCol1 = lcCol1.substring(0, piWLIN[0]);
									} else {
										lcCol1 = MdShared.RPAD(lcCol1, piWLIN[0]);
									}
								}
								if (piWLIN[1] != 0) {
									lcCol1 += " ";
								}
								// -- Columna 2
								lcCol2 = "";
								if (pcIDes.trim().equals("1") == true) {
									lcCol2 = Datos.getString(5).trim();
									if (lcCol2.length() > piWLIN[2]) {
										lcCol2 = lcCol2.substring(0, piWLIN[2]);
									} else {
										lcCol2 = MdShared.RPAD(lcCol2, piWLIN[2]);
									}
									if (piWLIN[3] != 0) {
										lcCol2 += " ";
									}
								}
								// -- Columna 3
								lcCol3 = "";
							}

							// -- Columna 4
							lcCol4 = "";
							if (pcIExi.trim().equals("1") == true) {
								lcCol4 = Datos.getString(6).trim();
								if (lcCol4.length() > piWLIN[4]) {
									lcCol4 = lcCol4.substring(0, piWLIN[4]);
								} else {
									lcCol4 = MdShared.LPAD(lcCol4, piWLIN[4]);
								}
								if (piWLIN[5] != 0) {
									lcCol4 += " ";
								}
							}
							// -- Columna 5
							lcCol5 = "";
							if (pcIAgr.trim().equals("1") == true) {
								lcCol5 = Datos.getString(8).trim();
								if (lcCol5.length() > piWLIN[6]) {
									lcCol5 = lcCol5.substring(0, piWLIN[6]);
								} else {
									lcCol5 = MdShared.LPAD(lcCol5, piWLIN[6]);
								}
								if (piWLIN[7] != 0) {
									lcCol5 += " ";
								}
							}
							// -- Columna 6
							lcCol6 = "";
							if (pcIRes.trim().equals("1")) {
								lcCol6 = Datos.getString(9).trim();
								if (lcCol6.length() > piWLIN[8]) {
									lcCol6 = lcCol6.substring(0, piWLIN[8]);
								} else {
									lcCol6 = MdShared.LPAD(lcCol6, piWLIN[8]);
								}
								if (piWLIN[9] != 0) {
									lcCol6 += " ";
								}
							}
							// -- Columna 7
							lcCol7 = "";
							if (pcITar.trim().equals("1") == true) {
								lcCol7 = Datos.getString(10).trim();
								if (lcCol7.length() > piWLIN[10]) {
									lcCol7 = lcCol7.substring(0, piWLIN[10]);
								} else {
									lcCol7 = MdShared.LPAD(lcCol7, piWLIN[10]);
								}
								if (piWLIN[11] != 0) {
									lcCol7 += " ";
								}
							}
							// -- Columna 8
							String lcCol8 = "";
							if (pcIImp.trim().equals("1") == true) {
								lcCol8 = Datos.getString(11).trim();
								if (lcCol8.length() > piWLIN[12]) {
									lcCol8 = lcCol8.substring(0, piWLIN[12]);
								} else {
									lcCol8 = MdShared.LPAD(lcCol8, piWLIN[12]);
								}
								if (piWLIN[13] != 0) {
									lcCol8 += " ";
								}
							}
							// -- Columna 9
							String lcCol9 = "";
							if (pcIUnd.trim().equals("1") == true) {
								lcCol9 = Datos.getString(7).trim();
								if (lcCol9.length() > piWLIN[14]) {
									lcCol9 = lcCol9.substring(0, piWLIN[14]);
								} else {
									lcCol9 = MdShared.LPAD(lcCol9, piWLIN[14]);
								}
								if (piWLIN[15] != 0) {
									lcCol9 += " ";
								}
							}

							// -- Escribe en la impresora
							lcWLin = lcCol1 + lcCol2 + lcCol3 + lcCol4 + lcCol5 + lcCol6 + lcCol7 + lcCol8 + lcCol9;
							// Every row is cut or padded to exactly 48 characters, the same width
							// as the title rows (1 + 46 + 1, 14 + 20 + 14, 47 + 1), and no line
							// break is written.
							if (lcWLin.length() > 48) {
								lcWLin = lcWLin.substring(0, 48);
							} else {
								lcWLin = MdShared.RPAD(lcWLin, 48);
							}
							mmOutputStream.write(lcWLin.getBytes());
							// The total adds fdImpo from every row returned, lot rows included.
							lfTLifV += Datos.getFloat(12);

							// -- Espera entre lineas
							if (piRetardoBTli != 0) {
								Retardo(piRetardoBTli);
							}
						} while (Datos.moveToNext());
						// --------------------------------
					}
					Datos.close();
					// -- Grabacion del TOTAL
					if (lfTLifV != 0) {
						// -- Escribe en la impresora
						String lcTLinV = MdShared.LPAD(" TOTAL ENTRADA INVENTARIO " + fFormataImp(lfTLifV, piUSUImp, 2), 47);
						lcTLinV += " ";
						mmOutputStream.write(lcTLinV.getBytes());
					}
					// -- Lineas en blanco de cierre
					Retardo(piRetardoBT);
					String title = "";
					title = " " + MdShared.Repite(" ", liAnc) + " ";
					mmOutputStream.write(title.getBytes());
					mmOutputStream.write(title.getBytes());
					mmOutputStream.write(title.getBytes());
					mmOutputStream.write(title.getBytes());
					mmOutputStream.write(title.getBytes());

					// These flags are set only after the whole document was written without an
					// exception.
					plEmpieza = true;
					plImprimiendo = true;
				}

			} catch (NullPointerException e) {
				piERROR_CODE = 7;
				pcERROR_MENS = "Imprimiendo " + e.getMessage();
			} catch (Exception e) {
				piERROR_CODE = 8;
				pcERROR_MENS = "Imprimiendo " + e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Retardo(piRetardoBT);
			String lcOri = "";
			String lcMens = pcERROR_MENS;
			switch (piERROR_CODE) {
			case 3: // Buscando blueTooth
			case 4:
				lcOri = "(Buscando dispositivo)";
				break;
			case 5: // Abriendo blueTooth
			case 6:
				lcOri = "(Abriendo dispositivo)";
				break;
			case 7: // Imprimiendo en blueTooth
			case 8:
				lcOri = "(Imprimiendo en dispositivo)";
				break;
			case 9: // Cerrando blueTooth
				lcOri = "(Cerrando dispositivo)";
				break;
			}
			// Success or failure is decided by the message text, not by the code.
			if (lcMens.trim().equals("") == false) {
				AvisoSale("ERROR IMPRESION", lcOri, lcMens);
			} else {
				DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
			}

			return;
		}
	}
// --------------------------------------------------------------------------------------
}
