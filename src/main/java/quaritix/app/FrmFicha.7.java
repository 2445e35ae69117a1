package quaritix.app;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import quaritix.adapters.ArtListAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmaWW;
import quaritix.bbdd.GestorAlmaWWTRZ;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorArtiDat;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorNECli;
import quaritix.bbdd.GestorOfertas;
import quaritix.bbdd.GestorOrdRutas;
import quaritix.bbdd.GestorPedCAB;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorPedLinTRZ;
import quaritix.bbdd.GestorPromExt;
import quaritix.bbdd.GestorRenta;
import quaritix.bbdd.GestorResiduos;
import quaritix.bbdd.GestorTmpIvas;
import quaritix.bbdd.GestorTmpONE;
import quaritix.beans.Agente;
import quaritix.beans.ArtiDat;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.TabRenta;
import quaritix.ficha.ScrollViewListener;
import quaritix.uti.ArtiDialogFragment;

public class FrmFicha extends Fragment implements View.OnClickListener,
		ArtiDialogFragment.onSubmitListener, ScrollViewListener {

	private boolean plArtRepe = false;

	private Dialog customDialog3 = null;
	private Dialog customDialog = null;

	private static String pcShEmpresa;
	private static String pcshDelegacion;

	private static String pcShURL;
	private boolean plFichaModifica;
	private static String pcShLicencia;

	private boolean plshServicioGPS = false;
	private boolean plTieneWS;
	
	/**
	 * The soft input mode is always set, but the keyboard is hidden explicitly only when some view
	 * holds focus.
	 */
	public void OcultaTeclado() {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Obtenemos su gestor
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		// Obtenemos la vista que tiene el foco
		View v = getActivity().getCurrentFocus();

		// Y le decimos al gestor que oculte el teclado
		if (v != null)
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

	}

	private SQLiteDatabase db = null;

	private GestorBD myBDAdapter;
	private GestorAgente gestorAGE;
	private GestorGeneral gestorGEN;
	private GestorCliente gestorCLI;
	private GestorArt gestorART;
	private GestorPedCAB gestorPEDCAB;
	private GestorPedLIN gestorPEDLIN;
	private GestorPedLinTRZ gestorPEDLINTRZ;
	private GestorTmpIvas gestorTMPIVAS;
	private GestorOfertas gestorOFERTA;
	private GestorPromExt gestorPROMEXT;
	private GestorAuditoria gestorAUDI;
	private GestorAuditoriaGPS gestorAUDIGPS;
	private GestorOrdRutas gestorORDRUT;
	private GestorAlmacen gestorALMA;
	private GestorArtiDat gestorARTDAT;
	private GestorNECli gestorNECli;
	private GestorAlmacenTRZ gestorALMATRZ;
	private GestorAlmaWW gestorALMAWW;
	private GestorAlmaWWTRZ gestorALMAWWTRZ;
	private GestorTmpONE gestorONE;
	private GestorRenta gestorRENTA;
	private GestorResiduos gestorTR;

	private Agente oAgente;
	private General oGeneral;
	private Cliente oCliente;
	private PedidosCab oPedidosCab;
	private ArtiDat oArtiDat;
	private Articulo oArticulo;

	private int piDE;
	private TabRenta oTabRenta;

	private int piDeciCan;
	private int piDeciDto;
	private int piDeciPre;

	private String pcCli;

	private static int piSize;

	private static String pcShPedido;

	private PedidosLin oPedidosLin;

	private boolean plYaAviso = false;

	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(getActivity());
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Exception ee = e;
			Toast.makeText(getActivity(), ee.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}
	}

	/**
	 * Every manager shares db, so AbrirBD must succeed before this runs.
	 */
	private void CargaGestores() {
		try {
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gestorCLI = new GestorCliente(db);
			gestorNECli = new GestorNECli(db);
			gestorART = new GestorArt(db);
			gestorPEDCAB = new GestorPedCAB(db);
			gestorPEDLIN = new GestorPedLIN(db);
			gestorPEDLINTRZ = new GestorPedLinTRZ(db);

			gestorTMPIVAS = new GestorTmpIvas(db);
			gestorOFERTA = new GestorOfertas(db);
			gestorPROMEXT = new GestorPromExt(db);

			gestorTR = new GestorResiduos(db);

			gestorAUDI = new GestorAuditoria(db);
			gestorAUDIGPS = new GestorAuditoriaGPS(db);
			gestorORDRUT = new GestorOrdRutas(db);

			gestorALMA = new GestorAlmacen(db);

			gestorALMATRZ = new GestorAlmacenTRZ(db);

			gestorALMAWW = new GestorAlmaWW(db);

			gestorALMAWWTRZ = new GestorAlmaWWTRZ(db);

			gestorONE = new GestorTmpONE(db);

			gestorARTDAT = new GestorArtiDat(db);

			gestorRENTA = new GestorRenta(db);

		} catch (Exception e) {
			Exception ee = e;
			Toast.makeText(getActivity(), "" + ee, Toast.LENGTH_SHORT).show();
		}

	}

	public void leeParametros() {
		SharedPreferences prefs1 = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);

		pcShEmpresa = prefs1.getString("empresa", "");
		pcshDelegacion = prefs1.getString("delegacion", "0");

		plshServicioGPS = prefs1.getBoolean("sdGPS", false);

		pcShLicencia = prefs1.getString("licencia", "");

		plYaAviso = prefs1.getBoolean("avisoficha", false);

		plFichaModifica = prefs1.getBoolean("ModFicha", false);

		// The URL is built even when host or port are empty. The path is always /wsa/wsa1.
		pcShURL = "http://" + prefs1.getString("externa", "") + ":"
				+ prefs1.getString("puertoWS", "") + "/wsa/wsa1";

		plTieneWS = prefs1.getBoolean("tieneWS", false);

	}

	private boolean CargaGenerales() {
		try {
			oGeneral = gestorGEN.leeGeneral();
			piDeciCan = oGeneral.getDeciCan();
			piDeciDto = oGeneral.getDeciDto();
			piDeciPre = oGeneral.getDeciPre();
			return true;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}
	}

	/**
	 * Needs oGeneral from CargaGenerales, since the agent code comes from it.
	 */
	private boolean CargaAgente() {
		try {
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			return oAgente != null;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}
	}

	private void CargaTabRenta() {
		try {

			// When there is no renta table, oTabRenta stays as it was, which may be null.
			if (gestorRENTA.HayTabla()) {
				oTabRenta = gestorRENTA.leeTabRenta();
			}

		} catch (Exception e) {
			Toast.makeText(getActivity(), "CargaRenta() " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

	}


	private boolean CargaCliente() {
		try {
			// The delegation number is passed as its decimal text.
			oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(), "%d",piDE));
			return oCliente != null;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}
	}

	private boolean leePedido(String pcEmpresa, int piEje, String pcSer,
							  int piCen, int piTer, float pfNum) {
		try {
			oPedidosCab = gestorPEDCAB.leePedido(pcEmpresa, piEje, pcSer, piCen,
					piTer, pfNum);
			return oPedidosCab != null;
		} catch (Exception e) {
			Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}
	}

	private boolean leeArt(String pcArticulo, String pcPress) {
		try {
			oArticulo = gestorART.leeArt(pcArticulo, pcPress, true);
			return oArticulo != null;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}
	}

	/**
	 * Counts the rows by walking the cursor, not by reading a value from it, so a "SELECT
	 * COUNT(*)" query gives 1. Returns -1 only if moving through the cursor fails. An error in
	 * rawQuery itself is not caught here.
	 */
	public int ExecuteScalar(String sqlSelectCount) {

		Cursor cr = db.rawQuery(sqlSelectCount, null);
		int result = 0; // numero de filas devueltas
		try {
			if (cr.moveToFirst()) {
				do {
					result++;
				} while (cr.moveToNext());
			}
			cr.close();
		} catch (Exception e1) {

			cr.close();
			result = -1; // Se produjo algún error
		}

		return result;
	}

	
	/**
	 * Closes the database, then the helper, and returns RESULT_OK to the calling activity before
	 * finishing it.
	 */
	private void Salida() {
		if (db != null)
			db.close();
		myBDAdapter.close();

		getActivity().setResult(Activity.RESULT_OK);

		getActivity().finish();
	}

	private boolean TienePrese(String pcArt) {
		// The article code is left-padded to 10 characters before the lookup.
		pcArt = MdShared.LPAD(pcArt, 10);
		return gestorART.TienePrese(pcArt);
	}

	/**
	 * Formats a quantity with a comma as decimal separator, whatever the locale. The sign is
	 * removed first so the fraction is never negative, and it goes back on only at the end.
	 * DeciCan is how many characters of the 7-wide, right-aligned integer part are kept. DeciDto
	 * is how many of the five fraction digits are kept, so it must be 0 to 5. With DeciDto 0 there
	 * is no comma and no fraction.
	 */
	private String fFormataCan(Float pfCan, int DeciCan, int DeciDto) {
		String lcCan, lcDeci;
		boolean negativo = false;

		if (pfCan < 0) {
			pfCan = 0 - pfCan;
			negativo = true;
		}

		lcCan = MdShared.LPAD(MdShared.RPAD(
				String.format(Locale.getDefault(), "%7d", pfCan.intValue()), 7)
				.substring(0, DeciCan).trim(), DeciCan);

		// Only the fraction is left here, in [0, 1). Example: 12.345 gives about 0.345.
		Float pf1 = pfCan - pfCan.intValue();

		// "%.5f" of a value in [0, 1) starts with "0" and a separator, so substring(2) drops "0."
		// or "0," in any locale. Example: "0.34500" becomes "34500", and DeciDto 2 keeps "34".
		lcDeci = MdShared.RPAD(
				String.format(Locale.getDefault(), "%.5f", pf1).substring(2, String.format(Locale.getDefault(), "%.5f", pf1).length()),
				5).substring(0, DeciDto);

		if (DeciDto != 0)
			lcCan = lcCan + "," + lcDeci;

		return ((negativo == true) ? "-" + lcCan.trim() : lcCan);

	}

	/**
	 * Swapping the comma for a dot means any decimal input, such as "3,5", fails Integer.parseInt
	 * and returns 0, as blank or non-numeric text also does. A null argument throws outside the
	 * catch.
	 */
	private int StringToInteger(String pcNum) {

		int piReturn = 0;

		try {

			piReturn = Integer.parseInt(pcNum.trim().replace(",", "."));

		} catch (NumberFormatException nfe) {

			piReturn = 0;

		}

		return piReturn;

	}

	/**
	 * Accepts a comma or a dot as the decimal separator. Blank or invalid text gives 0, and null
	 * throws.
	 */
	private float StringToFloat(String pcNum) {

		float piReturn = 0;

		try {

			piReturn = Float.parseFloat(pcNum.trim().replace(",", "."));

		} catch (NumberFormatException nfe) {

			piReturn = 0;

		}

		return piReturn;

	}

	private String FloatToString(float pfNum, int piLong) {

		// "%f" always gives six decimals, and the comma swap makes the separator a dot in every
		// locale.
		return (String.format(Locale.getDefault(), "%f", pfNum).replace(",", "."));
	}

	public void AvisoChulo(String pcTit, String pcMsg1, String pcMsg2) {
		// Not cancelable, so the only way out is the accept button. The yes/no row is hidden.
		customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		TextView text = (TextView) customDialog.findViewById(R.id.tvTitulo);
		text.setText(pcTit);
		text = (TextView) customDialog.findViewById(R.id.tvMsj1);
		text.setText(pcMsg1);
		text = (TextView) customDialog.findViewById(R.id.tvMsj2);
		text.setText(pcMsg2);
		LinearLayout ly1 = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout ly2 = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

		text = (TextView) customDialog.findViewById(R.id.tvMsj1);
		text.setText(pcMsg1);

		ly1.setVisibility(View.GONE);
		ly2.setVisibility(View.VISIBLE);

		Button btYes = (Button) customDialog.findViewById(R.id.btAceptar);
		btYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});

		customDialog.show();
	}

	public void dialogoAviso(String pcTit, String pcMsg1, String pcMsg2,
			 ArtListAdapter dataAdapter) {
		customDialog3 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
		customDialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog3.setCancelable(false);
		customDialog3.setContentView(R.layout.dialgo_avisofi);

		TextView text = (TextView) customDialog3.findViewById(R.id.tvTitulo);
		text.setText(pcTit);
		text = (TextView) customDialog3.findViewById(R.id.tvMsj1);
		text.setText(pcMsg1);
		text = (TextView) customDialog3.findViewById(R.id.tvMsj2);
		text.setText(pcMsg2);



		ListView lista = (ListView) customDialog3.findViewById(R.id.listView1);
		lista.setAdapter(dataAdapter);

		text = (TextView) customDialog3.findViewById(R.id.textView2);
		text.setText("(" + piSize + ")");

		LinearLayout ly = (LinearLayout) customDialog3.findViewById(R.id.lyreferencias);
		// piSize is static and must be set before this dialog is built. A value of zero hides the
		// reference list block.
		if (piSize == 0) {
			ly.setVisibility(View.GONE);
		}

		ly = (LinearLayout) customDialog3.findViewById(R.id.lyBtAcep);

		text = (TextView) customDialog3.findViewById(R.id.tvMsj1);
		text.setText(pcMsg1);

		ly.setVisibility(View.VISIBLE);

		// A tapped reference opens a new line only when the ficha is not in modify mode. Rows with
		// an empty code or presentation are ignored.
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Al pulsar una referencia se abre su linea si el articulo existe
				ArtListAdapter ad = (ArtListAdapter) adapterView.getAdapter();

				String codigo = ad.getCodigo(position);
				String press = String.valueOf(ad.getPress(position));

				if (codigo.trim().equals("") || press.trim().equals(""))
					return;

				if (!plFichaModifica) {

					if (gestorART.Existe(codigo, press)) {

						// plArtRepe is read right after this call, so it must run first.
						ComprobarArt(pcShPedido);

						if (plArtRepe == false) {

							DialogoLin2("", "", 0, 0, codigo,
									Integer.parseInt(press));
						} else
							NoRepeArt();

					} else {

						AvisoChulo("", "Articulo no existe", "");

					}
				}

			}

		});

		final Button btClose = (Button) customDialog3
				.findViewById(R.id.btAceptar);
		// Saves "avisoficha" synchronously with commit, so leeParametros later reads plYaAviso as
		// true and the notice counts as already seen.
		btClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				siAvisoShared(true);

				plYaAviso = true;
				customDialog3.dismiss();

			}
		});
		customDialog3.show();
	}

	private void siAvisoShared(boolean plFlag) {

		SharedPreferences prefs1 = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs1.edit();

		editor.putBoolean("avisoficha", plFlag);

		editor.commit();

	}

	/**
	 * A missing record and a read error both return false. Only the error shows a toast.
	 */
	private boolean leeArtDat(String pcArt, String pcAtriCod) {
		boolean flag;
		try {
			this.oArtiDat = this.gestorARTDAT.leer(pcArt, pcAtriCod);
			if (oArtiDat != null) {
				flag = true;
			} else {
				flag = false;
			}
			return flag;
		} catch (Exception localException) {

			Toast.makeText(getActivity(), localException.getMessage(),
					Toast.LENGTH_LONG).show();
		}
		return false;
	}

	/**
	 * Only lines marked televenta "1" are removed. Renumera runs after QuitaLin over the same
	 * order key. A null oPedidosLin ends in the catch and only shows a toast.
	 */
	private void AnulaLineaTeleventa(int piECN , int piLIN ) {

		try {

			if (oPedidosLin.getTeleventa().trim().equals("1")) {

				gestorPEDLIN.QuitaLin(pcShPedido, piECN, piLIN,
						oPedidosLin.getEje(), oPedidosLin.getSer(),
						oPedidosLin.getCen(), oPedidosLin.getTer(),
						oPedidosLin.getNum());

				gestorPEDLIN.Renumera(pcShPedido, oPedidosLin.getEje(),
						oPedidosLin.getSer(), oPedidosLin.getCen(),
						oPedidosLin.getTer(), oPedidosLin.getNum());

			}

		} catch (Exception e) {

			Toast.makeText(getActivity(), e.getMessage(),
					Toast.LENGTH_LONG).show();

		}

	}
	
}
