package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import java.io.OutputStream;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

public class FrmImpriRegula extends Activity {
	OutputStream mmOutputStream;

	//constantes
	private int piUSUImp;
	private int piRetardoBT; //retardos
	private int piRetardoBTli;
	//para el calculo de los tamaños de cada campo de la linea.
	private int[] piWLIN = new int[50];

	//varaibles privadas
	private Integer piERROR_CODE = 0; //3-4 buscando, 5-6 abriendo, 7-8 imprimiendo, 9 cerrando dispositivo
	private String pcERROR_MENS = "";
	private ProgressDialog progress;
	private String pcFechaRegularizacion;

	private String pcIAgr;
	private String pcIDes;
	private String pcIExi;
	private String pcIImp;
	private String pcIRes;
	private String pcITar;
	private String pcIUnd;

	private String pcWTITU = "";
	private boolean plEmpieza = false;
	private boolean plImprimiendo = false;

	private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer> {
		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;

		@Override
		protected void onPreExecute()
		{
			progress.setTitle("Imprimiendo documento....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false); // no se puede cancelar
			progress.setIndeterminate(true);
			progress.show();
		}

		@Override
		protected Integer doInBackground(final String... args)
		{
			float nTot = 0;String cLin = "";String cLinea;String cCodigo;String cCampos;
			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();
			try {
				// If an earlier step left an error message, nothing is printed, and onPostExecute
				// shows that message instead.
				if(!pcERROR_MENS.trim().equals("")) {
					return null;
				}
				Retardo(piRetardoBT);
				CargaCABEBT2();

				//imprimir detalles (1)
				Cursor dt = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin", null);
				// vRepite makes the header print only once, just before the first row. If the
				// query returns no rows, no header or detail lines are printed.
				int vRepite = 1;
				boolean vSw = true;
				if (dt.moveToFirst()) {
					while (vSw) {
						if (vRepite ==1){
							// The header rows also total 48 characters: 13 spaces, the
							// 22-character title and 13 spaces.
							cLin = MdShared.Repite(" ", 13) + "LISTADO REGULARIZACION" + MdShared.Repite(" ", 13);
							mmOutputStream.write(cLin.getBytes()); ;
							cLin = MdShared.LPAD("Fecha :" + pcFechaRegularizacion.trim(), 47) + " ";
							mmOutputStream.write(cLin.getBytes()); ;
							cLin = " " + MdShared.Repite("-", 46) + " ";
							mmOutputStream.write(cLin.getBytes()); ;
							//titulo
							cLin = pcWTITU;
							mmOutputStream.write(cLin.getBytes()); ;
							// The per-line pause runs only when a nonzero delay is configured.
							if (piRetardoBTli!=0)
								Retardo(piRetardoBTli);
							vRepite = 0;
						}
						pSUBRANO();
						//proceso de linea.
						cLin = "";cCampos = "";
						//lineas de lote (TZ)
						if (dt.getString(2).trim().equals("TZ")) {
							// piWLIN holds pairs: an even index is a field width, and the odd
							// index after it adds one separating space when it is nonzero. A zero
							// width skips the code field.
							if (piWLIN[0] != 0) {
								cLin = MdShared.Repite(" ", piWLIN[0]);
							}
							if (piWLIN[1] != 0) {
								cLin = cLin + " ";
							}
							//Campo 2
							cCodigo = "LOTE:" + dt.getString(3).trim();
							if (!dt.getString(4).trim().equals("")){ cCodigo = cCodigo + " Cad:" + dt.getString(4).trim();}
							if (!dt.getString(5).trim().equals("")){ cCodigo = cCodigo + " Con:" + dt.getString(5).trim();}
							if (!dt.getString(10).trim().equals("")){ cCodigo = cCodigo + " Env:" + dt.getString(10).trim();}
							if (!dt.getString(11).trim().equals("")){ cCodigo = cCodigo + " Fab:" + dt.getString(11).trim();}
							// Lot text fills the description slot, so it is cut to the piWLIN[2]
							// width.
							if(cCodigo.length() > piWLIN[2]){cCodigo = cCodigo.substring(0, piWLIN[2]);}else{cCodigo = MdShared.RPAD(cCodigo, piWLIN[2]);}cLin = cLin + cCodigo;
							if (piWLIN[3] != 0) {
								cLin = cLin + " ";
							}
						}else {
							if (piWLIN[0] != 0) {
								cCodigo = dt.getString(4).trim();
								if (cCodigo.length() > piWLIN[0]) {
									cCodigo = cCodigo.substring(0, piWLIN[0]);
								} else {
									cCodigo = MdShared.RPAD(cCodigo, piWLIN[0]);
								}
								cLin = cLin + cCodigo;
							}
							//punto 2
							if (piWLIN[1] != 0) {cLin = cLin + " ";}
							//Campo 3
							if (pcIDes.trim().equals("1")) {
								cCampos = dt.getString(5).trim();
								if (cCampos.length() > piWLIN[2]) {
									cCampos = cCampos.substring(0, piWLIN[2]);
								} else {
									cCampos = MdShared.RPAD(cCampos, piWLIN[2]);
								}
								cLin = cLin + cCampos;
								if (piWLIN[3] != 0) {cLin = cLin + " ";}
							}
						}
						//Campo 4 Existencia. (fcImpT4)
						if (pcIExi.trim().equals("1")) {
							cCampos = dt.getString(6).trim();
							if (cCampos.length() > piWLIN[4]) {
								cCampos = cCampos.substring(0, piWLIN[4]);
							} else {
								// Numeric columns are left-padded so they line up on the right,
								// while the code and description are right-padded.
								cCampos = MdShared.LPAD(cCampos, piWLIN[4]);
							}
							cLin = cLin + cCampos;
							if (piWLIN[5] != 0) {
								cLin = cLin + " ";
							}
						}
						//Campo 5 Agregado. (fcImpT6)
						cCampos = "";
						if (pcIAgr.trim().equals("1")) {
							cCampos = dt.getString(8).trim();
							if (cCampos.length() > piWLIN[6]) {
								cCampos = cCampos.substring(0, piWLIN[6]);
							} else {
								cCampos = MdShared.LPAD(cCampos, piWLIN[6]);
							}
							cLin = cLin + cCampos;
							if (piWLIN[7] != 0) {
								cLin = cLin + " ";
							}
						}
						//Campo 6 Restado. (fcImpT7)
						cCampos = "";
						if (pcIRes.trim().equals("1")) {
							cCampos = dt.getString(9).trim();
							if (cCampos.length() > piWLIN[8]) {
								cCampos = cCampos.substring(0, piWLIN[8]);
							} else {
								cCampos = MdShared.LPAD(cCampos, piWLIN[8]);
							}
							cLin = cLin + cCampos;
							if (piWLIN[9] != 0) {
								cLin = cLin + " ";
							}
						}
						//Campo 7 tarifa (fcImpT8)
						cCampos = "";
						if (pcITar.trim().equals("1")) {
							cCampos = dt.getString(10).trim();
							if (cCampos.length() > piWLIN[10]) {
								cCampos = cCampos.substring(0, piWLIN[10]);
							} else {
								cCampos = MdShared.LPAD(cCampos, piWLIN[10]);
							}
							cLin = cLin + cCampos;
							if (piWLIN[11] != 0) {
								cLin = cLin + " ";
							}
						}
						//importe
						cCampos = "";
						if (pcIImp.trim().equals("1")){
							cCampos = dt.getString(11).trim();
							if (cCampos.length()>piWLIN[12]) {
								cCampos = cCampos.substring(0, piWLIN[12]);
							} else {
								cCampos = MdShared.LPAD(cCampos, piWLIN[12]);
							}
							cLin = cLin + cCampos;
							if (piWLIN[13]!=0) {cLin = cLin + " ";}
						}
						//und (Campo 9)
						cCampos = "";
						if (pcIUnd.trim().equals("1")){
							cCampos = dt.getString(7).trim();
							if (cCampos.length()>piWLIN[14]) {
								cCampos = cCampos.substring(0, piWLIN[14]);
							} else {
								cCampos = MdShared.LPAD(cCampos, piWLIN[14]);
							}
							cLin = cLin + cCampos;
							if (piWLIN[15]!=0) {cLin = cLin + " ";}
						}
						cLinea = cLin;
						// Every detail row is cut or right-padded to exactly 48 characters and no
						// line break is sent, so each write fills one printer row. For example, a
						// 30-character line gets 18 trailing spaces.
						if(cLinea.length() > 48){cLinea = cLinea.substring(0, 48);}else{cLinea = MdShared.RPAD(cLinea, 48);}
						mmOutputStream.write(cLinea.getBytes());
						// The total adds fdImpo from every row, lot rows included, whether or not
						// the importe column is printed.
						nTot = nTot + dt.getFloat(12);
						if (piRetardoBTli!=0)
							Retardo(piRetardoBTli);
						//siguiente
						vSw=dt.moveToNext();
					}
				}
				dt.close();
				//total
				if (nTot!=0) {
					// LPAD to 47 plus one space keeps this row at 48 characters.
					cLin = MdShared.LPAD(" TOTAL REGULARIZACION " + fFormataImp(nTot, piUSUImp, 2) , 47) + " ";
					mmOutputStream.write(cLin.getBytes());
				}
				Retardo(piRetardoBT);
				//pie cuatro lineas blancas
				cLin = " " + MdShared.Repite(" ", 46) + " ";mmOutputStream.write(cLin.getBytes());
				cLin = " " + MdShared.Repite(" ", 46) + " ";mmOutputStream.write(cLin.getBytes());
				cLin = " " + MdShared.Repite(" ", 46) + " ";mmOutputStream.write(cLin.getBytes());
				cLin = " " + MdShared.Repite(" ", 46) + " ";mmOutputStream.write(cLin.getBytes());
				// These flags are set only when every write has succeeded. An exception skips
				// them.
				plEmpieza = true;
				plImprimiendo = true;
			}catch(NullPointerException e) {
				// Codes 7 and 8 map to "(Imprimiendo en dispositivo)" in onPostExecute.
				piERROR_CODE=7;
				pcERROR_MENS = "Imprimiendo " + e.getMessage();
			} catch (Exception e) {
				piERROR_CODE=8;
				pcERROR_MENS = "Imprimiendo " + e.getMessage();
			}
			// This always returns null. The outcome is passed through pcERROR_MENS and
			// piERROR_CODE, not through the result.
			return null;
		}

		@Override
		protected void onPostExecute(final Integer success) {
			String cErrores = "";String cTipo = "";
			cErrores = pcERROR_MENS;
			// Any code not listed leaves cTipo empty, and the error dialog still shows the
			// message.
			switch (piERROR_CODE){
				case 3:
				case 4:
					cTipo = "(Buscando dispositivo)";break;
				case 5:
				case 6:
					cTipo = "(Abriendo dispositivo)";break;
				case 7:
				case 8:
					cTipo = "(Imprimiendo en dispositivo)";break;
				case 9:
					cTipo = "(Cerrando dispositivo)";break;
			}
			if (!cErrores.trim().equals("")){
				AvisoSale("ERROR IMPRESION", cTipo, cErrores);
			}else {
				DialogoAviso("Impresion", "\u00bfConfirma que ha finalizado la impresion?", "", true, true, true);
			}
		}
	}
}
