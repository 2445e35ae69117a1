package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Locale;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorEntrega;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorGesFac;
import quaritix.bbdd.GestorLogi;
import quaritix.bbdd.GestorNECli;
import quaritix.bbdd.GestorOfertas;
import quaritix.bbdd.GestorPedCAB;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorPedLinTRZ;
import quaritix.bbdd.GestorPromExt;
import quaritix.bbdd.GestorRenta;
import quaritix.bbdd.GestorResiduos;
import quaritix.bbdd.GestorTmpCalOfe;
import quaritix.bbdd.GestorTmpCalProm;
import quaritix.bbdd.GestorTmpIvas;
import quaritix.bbdd.GestorTmpNew;
import quaritix.bbdd.GestorTmpSel;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.NEClientes;
import quaritix.beans.PedidosCab;
import quaritix.beans.TabGesFac;
import quaritix.beans.TabLogi;
import quaritix.beans.TabRenta;

/**
 * Activity that works on one document header (oPedidosCab) and its lines through Gestor objects
 * that all share the single SQLite connection held in db.
 */
public class FrmRenta extends Activity {

	private float pdShNumero, pdTamC, pdTamU, pdPieLogPes = 0, pdPieLogVol = 0, pdPieLogImp = 0, pdRenta;
	private int piShEjer, piDE, piShCentro, piDeciCan, piDeciPV, piDeciDto, piDeciPre, piDeciLin, piCalculoRenta;
	private int piAgAlm, piAgBas, piAgLog, piAgCom, piAgCsm, piPrecioRenta;
	private String pcShPedido, pcShSerie, pcShEmisor, pcShLicencia, pcCli, pcTipoTRZ, pcProvNota, pcDos, pcDocReco;
	private String[] pcNomAgru;
	private boolean plSD, plSWFR;
	private SQLiteDatabase db;
	private GestorGeneral gestorGEN;private GestorAgente gestorAGE;private GestorPedCAB gestorPEDCAB;private GestorPedLIN gestorPEDLIN;private GestorArt gestorART;private GestorOfertas gestorOFERTA;private GestorRenta gestorRENTA;
	private GestorResiduos gestorTR;private GestorPedLinTRZ gestorPEDLINTRZ;private GestorTmpCalOfe gestorTMPOF;private GestorTmpCalProm gestorTMPROM;private GestorGesFac gestorGESFAC;
	private GestorCliente gestorCLI;private GestorNECli gestorNECLI;private GestorEntrega gestorENT;private GestorLogi gestorTABLOGI;private GestorPromExt gestorPROMEXT;private GestorTmpIvas gestorTMPIVAS;
	private GestorTmpNew gestorTmpNew;private GestorTmpSel gestorTmpSel;
	private General oGeneral;private Agente oAgente;private PedidosCab oPedidosCab;private Articulo oArticulo, oArtEnv;private Cliente oCliente;private NEClientes oNECli; 
	private TabLogi oTabLogi;private TabGesFac oTabGesFac;private TabRenta oTabRenta;
	private Dialog customDialog = null;
	private GestorBD myBDAdapter;

	// Valor del primer tramo de gastos cuyo límite alcanza el importe (límite 0 = sin límite)
	private float CalGes(float pnVal) {
		int pnNeg = 0;
		float lvalor = 0;
		if (pnVal < 0) {
			// Negative amounts are looked up by their absolute value and the sign is put back at
			// the end. For example, -150 is looked up as 150, and a bracket value of 5 is returned
			// as -5.
			pnVal = pnVal - (pnVal * 2);
			pnNeg = 1;
		}
		// The first bracket whose limit reaches the amount wins, so the order of the brackets
		// matters. A limit of 0 means "no limit" and ends the search there. With Hasta1=100 and
		// Hasta2=0, an amount of 250 gets Valor2. If no bracket matches, the result is 0.
		if ((pnVal <= oTabGesFac.getHasta1()) || (oTabGesFac.getHasta1() == 0))
			lvalor=oTabGesFac.getValor1();
			else
		if ((pnVal <= oTabGesFac.getHasta2()) || (oTabGesFac.getHasta2() == 0))
			lvalor=oTabGesFac.getValor2();
			else
		if ((pnVal <= oTabGesFac.getHasta3()) || (oTabGesFac.getHasta3() == 0))
			lvalor=oTabGesFac.getValor3();
			else
		if ((pnVal <= oTabGesFac.getHasta4()) || (oTabGesFac.getHasta4() == 0))
			lvalor=oTabGesFac.getValor4();
			else
		if ((pnVal <= oTabGesFac.getHasta5()) || (oTabGesFac.getHasta5() == 0))
			lvalor=oTabGesFac.getValor5();
			else
		if ((pnVal <= oTabGesFac.getHasta6()) || (oTabGesFac.getHasta6() == 0))
			lvalor=oTabGesFac.getValor6();
			else
		if ((pnVal <= oTabGesFac.getHasta7()) || (oTabGesFac.getHasta7() == 0))
			lvalor=oTabGesFac.getValor7();
			else
		if ((pnVal <= oTabGesFac.getHasta8()) || (oTabGesFac.getHasta8() == 0))
			lvalor=oTabGesFac.getValor8();
			else
		if ((pnVal <= oTabGesFac.getHasta9()) || (oTabGesFac.getHasta9() == 0))
			lvalor=oTabGesFac.getValor9();
			else
		if ((pnVal <= oTabGesFac.getHasta10()) || (oTabGesFac.getHasta10() == 0))
			lvalor=oTabGesFac.getValor10();
		if (pnNeg == 1)
			lvalor = lvalor - (lvalor * 2);
		return lvalor;
	}
	
	// Coste logístico según el acumulado (1 peso, 2 volumen, 3 importe) y la tabla de tramos
	private float CalcuLogi() {
		String lcTipo = "";
		float lnImporteLog = 0,lvalorLog = 0;
		int pnNeg = 0;
		// Only the weight accumulator is made positive, and this overwrites the field. The sign
		// flag follows the weight alone, while volume and amount keep their own sign.
		if (pdPieLogPes < 0) {
			pdPieLogPes = pdPieLogPes - (pdPieLogPes * 2);
			pnNeg = 1;
		}
		// An Acum other than "1", "2" or "3" leaves the measured amount at 0.
		if (oTabLogi.getAcum().trim().equals("1"))
			lnImporteLog = pdPieLogPes;
		if (oTabLogi.getAcum().trim().equals("2"))
			lnImporteLog = pdPieLogVol;
		if (oTabLogi.getAcum().trim().equals("3"))
			lnImporteLog = pdPieLogImp;
		boolean lswImporte = true;
		// For document type "D" with Devol "0" the table is skipped. lcTipo stays empty, so the
		// cost comes out as 0.
		if (oPedidosCab.getTipoDoc().trim().equals("D") && oTabLogi.getDevol().trim().equals("0")) 
			lswImporte = false;
		if (lswImporte) {
			if ((lnImporteLog <= oTabLogi.getHasta1()) || (oTabLogi.getHasta1() == 0)) {
				lcTipo = oTabLogi.getTipo1();
				lvalorLog = oTabLogi.getValor1();
			} else
			if ((lnImporteLog <= oTabLogi.getHasta2()) || (oTabLogi.getHasta2() == 0)) {
				lcTipo = oTabLogi.getTipo2();
				lvalorLog = oTabLogi.getValor2();
			} else
			if ((lnImporteLog <= oTabLogi.getHasta3()) || (oTabLogi.getHasta3() == 0)) {
				lcTipo = oTabLogi.getTipo3();
				lvalorLog = oTabLogi.getValor3();
			} else
			if ((lnImporteLog <= oTabLogi.getHasta4()) || (oTabLogi.getHasta4() == 0)) {
				lcTipo = oTabLogi.getTipo4();
				lvalorLog = oTabLogi.getValor4();
			} else
			if ((lnImporteLog <= oTabLogi.getHasta5()) || (oTabLogi.getHasta5() == 0)) {
				lcTipo = oTabLogi.getTipo5();
				lvalorLog = oTabLogi.getValor5();
			} else
			if ((lnImporteLog <= oTabLogi.getHasta6()) || (oTabLogi.getHasta6() == 0)) {
				lcTipo = oTabLogi.getTipo6();
				lvalorLog = oTabLogi.getValor6();
			} else
			if ((lnImporteLog <= oTabLogi.getHasta7()) || (oTabLogi.getHasta7() == 0)) {
				lcTipo = oTabLogi.getTipo7();
				lvalorLog = oTabLogi.getValor7();
			} else
			if ((lnImporteLog <= oTabLogi.getHasta8()) || (oTabLogi.getHasta8() == 0)) {
				lcTipo = oTabLogi.getTipo8();
				lvalorLog = oTabLogi.getValor8();
			} else
			if ((lnImporteLog <= oTabLogi.getHasta9()) || (oTabLogi.getHasta9() == 0)) {
				lcTipo = oTabLogi.getTipo9();
				lvalorLog = oTabLogi.getValor9();
			} else
			if ((lnImporteLog <= oTabLogi.getHasta10()) || (oTabLogi.getHasta10() == 0)) {
				lcTipo = oTabLogi.getTipo10();
				lvalorLog = oTabLogi.getValor10();
			}
		}
		// Type "P" treats the bracket value as a rate per unit of the accumulated amount; for
		// example, 120 at a rate of 0.05 gives 6.00. Any other non-empty type uses the value as a
		// fixed amount.
		if (!lcTipo.trim().equals("")) {
			if (lcTipo.trim().equals("P"))
				lvalorLog = lnImporteLog * lvalorLog;
		} else
			lvalorLog = 0;
		// Rounding is done before the sign is restored.
		lvalorLog =  MdShared.Redondea(lvalorLog,piDeciLin)  ;
		if (pnNeg == 1)
			lvalorLog = lvalorLog - (lvalorLog * 2);
		return lvalorLog;
	}
	
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	public void leeParametros() {
		SharedPreferences parametros = getSharedPreferences("parametros",Context.MODE_PRIVATE);
		pcShLicencia = parametros.getString("licencia", "");
		plSD = parametros.getBoolean("sdBD", false);
	}

	/**
	 * Every manager wraps db, so AbrirBD must succeed first. If a constructor throws, the managers
	 * after it stay null.
	 */
	private void CargaGestores() {
		try {
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gestorPEDCAB = new GestorPedCAB(db);
			gestorPEDLIN = new GestorPedLIN(db);
			gestorART = new GestorArt(db);
			gestorOFERTA = new GestorOfertas(db);
			gestorTMPOF = new GestorTmpCalOfe(db);
			gestorTMPROM = new GestorTmpCalProm(db);
			gestorTR = new GestorResiduos(db);
			gestorPROMEXT = new GestorPromExt(db);
			gestorTMPIVAS = new GestorTmpIvas(db);
			gestorCLI = new GestorCliente(db);
			gestorNECLI = new GestorNECli(db);
			gestorENT = new GestorEntrega(db);
			gestorTmpNew = new GestorTmpNew(db);
			gestorTmpSel = new GestorTmpSel(db);
			gestorPEDLINTRZ =new GestorPedLinTRZ(db);
			gestorRENTA = new GestorRenta(db);
		}catch (Exception e) {
			Toast.makeText(getApplicationContext(), "" + e,Toast.LENGTH_SHORT).show();
		}
	}

	
	private void CargaTabRenta() {
		try {
			if (gestorRENTA.HayTabla())
				oTabRenta = gestorRENTA.leeTabRenta();
		} catch (Exception e) {
        	// oTabRenta stays null when the table does not exist.
        	Toast.makeText(this,"CargaRenta() " + e.getMessage(),1).show();
		}
	}
	
	private boolean CargaGenerales() {
		try {
			oGeneral = gestorGEN.leeGeneral();
			// Takes the single character at position 12 of Fun. A shorter string throws here, and
			// the method returns false.
			pcTipoTRZ = oGeneral.getFun().substring(12, 13);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	private boolean CargaAgente() {
		try {
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		if (oAgente == null)
			return false;
		return true;
	}
	
	private boolean leePedido(String pcShPedido, int piShEjer, String pcShSerie, int piShCentro, int pcDE, float pdShNumero) {
		try {
			oPedidosCab = gestorPEDCAB.leePedido(pcShPedido, piShEjer, pcShSerie, piShCentro, pcDE, pdShNumero);
		} catch (Exception e) {
			Toast.makeText(this, "" +e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		if (oPedidosCab == null)
			return false;
		return true;
	}
	
	private boolean CargaCliente() {
		// For a new client (see CargaDatos) no client record is read.
		if (plSWFR)
			return true;
		try {
			oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(),"%d", piDE));
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		if (oCliente == null)
			return false;
		return true;
	}
	
	private boolean CargaCliNE() {
		// An empty provider means no NE client is needed.
		if (oPedidosCab.getProveedor().trim().equals("") )
			return true;
		try {
			oNECli = gestorNECLI.LeeNECli(oPedidosCab.getProveedor(), pcCli,
					String.format(Locale.getDefault(),"%d",piDE));
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		if (oNECli == null)
			return false;
		return true;
	}
	
	public void Aviso(String pcMsj) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Proveedora Ejemplo)");
		builder.setMessage(pcMsj);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	 public void AvisoSale(String titulo,String msj1, String msj2) {
			// Closes any earlier dialog so that only one is on screen.
			if (customDialog != null)
				customDialog.dismiss();
			customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.setCancelable(false);
			customDialog.setContentView(R.layout.dialogo_comun);
			TextView texto = (TextView) customDialog.findViewById(R.id.tvTitulo);
			texto.setText(titulo);
			TextView mensaje1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
			mensaje1.setText(msj1);
			texto = (TextView) customDialog.findViewById(R.id.tvMsj2);
			texto.setText(msj2);
			LinearLayout botones = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
			LinearLayout boton = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
			mensaje1.setText(msj1);
			botones.setVisibility(View.GONE);
			boton.setVisibility(View.VISIBLE);
			Button BtAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
			BtAceptar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					customDialog.dismiss();
					// Salida closes the database and ends the activity.
					Salida();
				}
			});
			customDialog.show();
			// Espera modal hasta que se pulse Aceptar
			try {
				// Any RuntimeException that leaves the nested loop is swallowed, so execution
				// carries on after the dialog.
				Looper.loop();
			} catch (RuntimeException e2) {
				;
			}
		}

	 
	 
	 
	private void Salida() {
		// Sublines are deleted unless DocReco is "1". Traceability sublines are deleted only when
		// the traceability type is not "0".
		if (!pcDocReco.trim().equals("1")) {
			gestorPEDLIN.BorraSubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro,
					StringToInteger(pcShEmisor), pdShNumero, 99999);
			if (!pcTipoTRZ.trim().equals("0")) {
				gestorPEDLINTRZ.BorraSubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro,
						StringToInteger(pcShEmisor), pdShNumero, 99999);
			}
		}
		// The database is closed only after the deletes above, because they need it.
		if (db != null)
			db.close();
		finish();
	}

	private int StringToInteger(String pcmiCampo) {
		int pimiEntero = 0;
		try {
			// Blank or non-numeric text gives 0, and so does a decimal such as "1,5". A null
			// argument is not caught.
			pimiEntero = Integer.parseInt(pcmiCampo.trim().replace(",", "."));
		} catch (NumberFormatException e) {
			pimiEntero = 0;
		}
		return pimiEntero;
	}

	private float StringTofloat(String pcmiCampo) {
		float pimiFloat = 0;
		try {
			// A comma is accepted as the decimal separator, so "1,5" gives 1.5. Unparseable text
			// gives 0.
			pimiFloat = (float) Float.parseFloat(pcmiCampo.trim().replace(",","."));
		} catch (NumberFormatException e) {
			pimiFloat = 0;
		}
		return pimiFloat;
	}

	
	private void CargaDatos() 
	{
		piDeciCan = oGeneral.getDeciCan();
		piDeciDto = oGeneral.getDeciDto();
		piDeciPre = oGeneral.getDeciPre();
		piDeciPV = oGeneral.getDeciPV();
		pdRenta = oGeneral.getRenta();
		// Single-character flags read at fixed positions of Varios and cVar2. A non-digit gives 0,
		// but a string that is too short throws, and that is not caught here.
		piPrecioRenta = StringToInteger(oGeneral.getVarios().substring(32, 33));
		piDeciLin = StringToInteger(oGeneral.getVarios().substring(30, 31));
		piCalculoRenta = StringToInteger(oGeneral.getcVar2().substring(29, 30));
		// Line amounts always use at least 2 decimals.
		if (piDeciLin < 2)
			piDeciLin = 2;
		plSWFR = false;
		if (oPedidosCab.getFacLog().trim().equals("1")) {
			gestorTABLOGI = new GestorLogi(db);
			oTabLogi = gestorTABLOGI.leelogi();
		}
		// The expense table is read only for documents other than "Pedido" whose GesFac is "1".
		// Otherwise oTabGesFac is not loaded, and CalGes depends on it.
		if (!oPedidosCab.getDocDoc().trim().equals("Pedido"))
			if (oPedidosCab.getGesFac().trim().equals("1")) {	
				gestorGESFAC = new GestorGesFac(db);
				oTabGesFac = gestorGESFAC.leeGesFac();
			}
		// This flag marks an order for a client not yet on file.
		if (oPedidosCab.getCliente().trim().equals("NUEVO CLIE"))
			plSWFR = true;
		pcProvNota = oPedidosCab.getProveedor();
		pcDos = oPedidosCab.getDos();
	}
	
	private float BuscaTarifa() {
		float pdPrecio = 0;
		// A tariff outside 1 to 6 gives a price of 0.
		switch (oPedidosCab.getTari()) {
		case 1:
			pdPrecio = oArticulo.getTar1();
			break;
		case 2:
			pdPrecio = oArticulo.getTar2();
			break;
		case 3:
			pdPrecio = oArticulo.getTar3();
			break;
		case 4:
			pdPrecio = oArticulo.getTar4();
			break;
		case 5:
			pdPrecio = oArticulo.getTar5();
			break;
		case 6:
			pdPrecio = oArticulo.getTar6();
			break;
		}
		return pdPrecio;
	}

	private boolean TienePrese(String pcArt) {
		// Article codes are left-padded to 10 characters before the lookup.
		pcArt = MdShared.LPAD(pcArt, 10);
		return gestorART.TienePrese(pcArt);
	}
	
	private boolean leeArtEnv(String pcArt, String pcTar) {
		try {
			oArtEnv = gestorART.leeArtEnva(pcArt,pcTar);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		if (oArtEnv == null)
			return false;
		return true;
	}

	
	private void fxTamC(String pctpux, float pnTamU, float pnSalVuEue, float pnTamVendE) {
		pdTamU = pnTamU;
		// A unit size of zero or less is treated as 1.
		if (pnTamU <= 0)
			pdTamU = 1;
		pdTamC = pdTamU / 1;
		// For example, TamU=12 and SalVuEue=6 give TamC=2. Type "2" always ends with both sizes at
		// 1.
		if (pnSalVuEue != 0 && !pctpux.trim().equals("2"))
			pdTamC = pdTamU / pnSalVuEue;
		if (pdTamC <= 0)
			pdTamC = 1;
		if (pctpux.trim().equals("2")) {
			pdTamU = 1;
			pdTamC = 1;
		}
	}

	
	/**
	 * Returns the number of rows in the result, not the value of a column. It returns -1 if
	 * reading the rows fails; an error raised by rawQuery itself is not caught.
	 */
	public int ExecuteScalar(String consulta) {
		int liValor = 0;
		liValor = 0;
		Cursor cursor = db.rawQuery(consulta, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					liValor += 1;
				} while (cursor.moveToNext());
			}
			cursor.close();
			return liValor;
		} catch (Exception e) {
			cursor.close();
			liValor = -1;
		}
		return liValor;
	}

	private void CargarNombreAgru() {
		piAgAlm = oGeneral.getAgAlm();
		piAgBas = oGeneral.getAgBas();
		piAgLog = oGeneral.getAgLog();
		piAgCom = oGeneral.getAgCom();
		piAgCsm = oGeneral.getAgCsm();
	}

	/**
	 * A code of 0 falls back to the general code. If the code is outside 0 to 99 or its entry is
	 * empty or null, the general name is returned.
	 */
	private String NombreAgru(int codigo, int codigoGe, String nombreGe) {
		String nombreAgru = nombreGe;
		if (codigo == 0)
			codigo = codigoGe;
		try {
			if (codigo != 0) {
				if (!pcNomAgru[codigo].trim().equals(""))
					nombreAgru = pcNomAgru[codigo];
			}
		} catch (Exception e1) {
		}
		return nombreAgru;
	}
	
	private void CargaAgrupaciones() {
		try {
			// Codes of 100 or above are skipped.
			pcNomAgru = new String[100];
			int nCodigo;
			String lsCon2 = "SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones";
			Cursor cursor = db.rawQuery(lsCon2, null);
			if (cursor.moveToFirst()) {
				do {
					nCodigo = cursor.getInt(0);
					if (nCodigo < 100)
						pcNomAgru[nCodigo] = cursor.getString(1);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
        catch(Exception e){
        };
	}

	
	public void OcultaTeclado() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();
		if (v != null) {
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	/**
	 * The cast truncates toward zero: 2.7 gives 2 and -2.7 gives -2.
	 */
	public float TruncaENT(float num) {
		return (int) num;
	}
	
}
