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

/**
 * Fragment for the GRE ficha: reads the shared "parametros" preferences, opens the local database
 * and builds one manager per table on the same connection.
 */
public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener,
		ArtiDialogFragment.onSubmitListener {

	private static String pcShEmpresa;
	private static String pcshDelegacion;
	private static String pcShLicencia;
	private static String pcShURL;
	private static String pcShPedido;
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;
	private GestorAgente gestorAGE;
	private GestorArt gestorART;
	private GestorCliente gestorCLI;
	private GestorNECli gestorNECli;
	private GestorGeneral gestorGEN;
	private GestorPedCAB gestorPEDCAB;
	private GestorPedLIN gestorPEDLIN;
	private GestorPedLinTRZ gestorPEDLINTRZ;
	private GestorOfertas gestorOFERTA;
	private GestorPromExt gestorPROMEXT;
	private GestorTmpIvas gestorTMPIVAS;
	private GestorResiduos gestorTR;
	private GestorRenta gestorRENTA;
	private GestorAlmacen gestorALMA;
	private GestorAlmacenTRZ gestorALMATRZ;
	private GestorAlmaWW gestorALMAWW;
	private GestorAlmaWWTRZ gestorALMAWWTRZ;
	private GestorAuditoria gestorAUDI;
	private GestorAuditoriaGPS gestorAUDIGPS;
	private GestorOrdRutas gestorORDRUT;
	private GestorTmpONE gestorONE;
	private GestorArtiDat gestorARTDAT;


	private Dialog customDialog = null;
	private Dialog customDialog3 = null;

	private Cliente oCliente;
	private Agente oAgente;
	private General oGeneral;
	private Articulo oArticulo;
	private PedidosCab oPedidosCab;
	private PedidosLin oPedidosLin;
	private TabRenta oTabRenta;
	private ArtiDat oArtiDat;


	boolean plFichaModifica;
	private int piDE;
	private int piDeciCan;
	private int piDeciPre;
	private int piDeciDto;
	private String pcCli;
	private boolean plshServicioGPS = false;
	private boolean plTieneWS;
	boolean plYapulsado = false;
	boolean plYaAviso = false;
	boolean plArtRepe = false;

	public void OcultaTeclado() {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // Oculta
																	// teclado
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getActivity().getCurrentFocus();
		// The window token comes from the focused view, so the keyboard is hidden now only when
		// some view has focus; the soft-input mode above covers later input.
		if (v != null) // Lo oculta cuando un textView tiene el foco
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public boolean AbrirBD() {

		try {
			myBDAdapter = new GestorBD(getActivity());
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}

	}

	// Carga todos los gestores de la bbdd
	private void CargaGestores() {

		// Every manager shares the single connection from AbrirBD, so AbrirBD must succeed first.
		// If one constructor throws, a toast is shown and the managers after it stay null.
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
			Toast.makeText(getActivity(), "" + e, Toast.LENGTH_SHORT).show();
		}

	}

	public void leeParametros() {

		SharedPreferences preferences = getActivity()
				.getSharedPreferences("parametros",
						Context.MODE_PRIVATE);
		// -- Recupera datos generales
		pcShEmpresa = preferences.getString("empresa", "");
		pcshDelegacion = preferences.getString("delegacion", "");
		plshServicioGPS = preferences.getBoolean("sdGPS", false);
		pcShLicencia = preferences.getString("licencia", "");
		plYaAviso = preferences.getBoolean("avisoficha", false);
		plFichaModifica = preferences.getBoolean("ModFicha", false);
		pcShURL = "http://"+preferences.getString("externa", "") + ":"
				+ preferences.getString("puertoWS", "") + "/wsa/wsa1";
		plTieneWS = preferences.getBoolean("tieneWS", false);
	}

	// Leer tabla Generales
	private boolean CargaGenerales() {
		try {
			oGeneral = gestorGEN.leeGeneral();
			piDeciCan = oGeneral.getDeciCan();
			piDeciDto = oGeneral.getDeciDto();
			piDeciPre = oGeneral.getDeciPre();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}

		return true;
	}

	// Leer tabla Agente
	private boolean CargaAgente() {
		try {
			// Needs oGeneral, so CargaGenerales must run first. A null oGeneral throws here, the
			// error is shown in a toast, and the method returns false.
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());

		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}

		return (oAgente != null);
	}

	private void CargaTabRenta() {

		try {
			// When the table is missing, oTabRenta keeps its previous value.
			if (gestorRENTA.HayTabla()) {
				oTabRenta = gestorRENTA.leeTabRenta();
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "CargaRenta() " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

	}

	// Leer tabla Cliente
	private boolean CargaCliente() {
		try {
			// pcCli and piDE must be set before this call. The delegation is passed as a decimal
			// string.
			oCliente = gestorCLI.leeCliente(pcCli,
					String.format(Locale.getDefault(), "%d", piDE));
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}

		return (oCliente != null);
	}

	// Lee cabecera pedido
	private boolean leePedido(String pcEmp, int piDE, String Age, int NOrd,
			int Ejer, float Serie) {
		try {
			oPedidosCab = gestorPEDCAB.leePedido(pcEmp, piDE, Age, NOrd, Ejer,
					Serie);

		} catch (Exception e) {
			Toast.makeText(getActivity(), "" + e.getMessage(),
					Toast.LENGTH_LONG).show();
			return false;
		}

		return oPedidosCab != null;
	}

	// -- Lee tabla articulos
	private boolean leeArt(String pcArticulo, String pcPresen) {
		try {
			oArticulo = gestorART.leeArt(pcArticulo, pcPresen, true);
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}

		return (oArticulo != null);
	}

	// Devuelve el número de registros de la consulta, o -1 si falla
	public int ExecuteScalar(String cSql) {
		int retorno = 0;
		// rawQuery runs outside the try, so an invalid query throws to the caller instead of
		// returning -1; the -1 comes only from errors while iterating.
		Cursor Crs = db.rawQuery(cSql, null);

		try {
			int i = 0; // Contador
			if (Crs.moveToFirst()) {
				do {
					i = i + 1;
				} while (Crs.moveToNext());
			}

			Crs.close();
			retorno = i; // asignamos el número de registros de la consulta
		} catch (Exception ex) {
			Crs.close();
			retorno = -1;
		}

		return retorno;
	}

	/**
	 * Closes the connection before its helper, then returns RESULT_OK and finishes the host
	 * activity. It needs myBDAdapter, so AbrirBD must have run.
	 */
	private void Salida() {
		if (db != null)
			db.close();
		myBDAdapter.close();
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}

	private boolean TienePrese(String CodArt) {
		boolean Retorno = false;
		// Rellenamos el articulo
		String artaux = MdShared.LPAD(CodArt, 10);
		Retorno = gestorART.TienePrese(artaux);
		return Retorno;
	}

	// && piDeciCan Cuantos decimales mostar 1,2,3
	private String fFormataCanArt(Float NumDec, float NumDec2, int piLon,
			int piDeciCan) {
		int intInt;
		float intDec;
		String cadena;
		int Asterisco = 0;
		if (NumDec != 0 && NumDec2 != 0)
			Asterisco = 1;
		cadena = "";
		NumDec = NumDec + NumDec2;
		String GrupoDec;
		String datodec = "";

		// Obtenemos el signo
		int negativo = 0;
		// The sign is removed so the integer and fraction parts are built from a positive value;
		// "-" is put back after trimming the padding.
		if (NumDec < 0) {
			negativo = 1;
			NumDec = 0 - NumDec;
		}
		// Obtenemos la parte entera
		intInt = (NumDec.intValue());
		GrupoDec = String.format(Locale.getDefault(), "%7d", intInt);
		GrupoDec = MdShared.RPAD(GrupoDec, 7);

		// Cortamos la parte no utilizada
		GrupoDec = GrupoDec.substring(0, piLon);
		GrupoDec = GrupoDec.trim();
		GrupoDec = MdShared.LPAD(GrupoDec, piLon);

		intDec = NumDec - intInt;
		cadena = String.format(Locale.getDefault(), "%.5f", intDec);
		// coge la parte decimal
		datodec = cadena.substring(2, cadena.length());
		datodec = MdShared.RPAD(datodec, 5);
		// Cortamos la parte no utilizada
		datodec = datodec.substring(0, piDeciCan);
		if (piDeciCan != 0) {
			cadena = GrupoDec + "," + datodec;
		} else {
			cadena = GrupoDec;
		}

		// Editamos el signo
		if (negativo == 1) {
			cadena = "-" + cadena.trim();
		}
		if (Asterisco == 1) {
			cadena = cadena.trim() + "*";
		}
		return cadena;
	}

	/**
	 * Same layout as fFormataCanArt for a single value and without the "*" mark. Example: -3.25
	 * with piDeciCan 1 gives "-3,2".
	 */
	private String fFormataCan(Float NumDec, int piLon, int piDeciCan) {
		int intInt;
		float intDec;
		String cadena;
		cadena = "";
		String GrupoDec;
		String datodec = "";

		// Obtenemos el signo
		int negativo = 0;
		if (NumDec < 0) {
			negativo = 1;
			NumDec = 0 - NumDec;
		}
		// Obtenemos la parte entera
		intInt = (NumDec.intValue());
		GrupoDec = String.format(Locale.getDefault(), "%7d", intInt);
		GrupoDec = MdShared.RPAD(GrupoDec, 7);

		// Cortamos la parte no utilizada
		GrupoDec = GrupoDec.substring(0, piLon);
		GrupoDec = GrupoDec.trim();
		GrupoDec = MdShared.LPAD(GrupoDec, piLon);

		intDec = NumDec - intInt;
		cadena = String.format(Locale.getDefault(), "%.5f", intDec);
		// coge la parte decimal
		datodec = cadena.substring(2, cadena.length());
		datodec = MdShared.RPAD(datodec, 5);
		// Cortamos la parte no utilizada
		datodec = datodec.substring(0, piDeciCan);
		if (piDeciCan != 0) {
			cadena = GrupoDec + "," + datodec;
		} else {
			cadena = GrupoDec;
		}

		// Editramos el signo
		if (negativo == 1) {
			cadena = "-" + cadena.trim();
		}

		return cadena;
	}

	private int StringToInteger(String cadena) {
		int retorno = 0;

		try {
			// The comma becomes a point before parsing, so decimal text such as "1,5" does not
			// parse as an integer and returns 0. Null input is not caught.
			retorno = Integer.parseInt(cadena.trim().replace(",", "."));
		} catch (NumberFormatException nfe) {
			retorno = 0;
		}

		return retorno;
	}

	private float StringToFloat(String cadena) {
		float retorno = 0.0f;

		try {
			// Accepts either comma or point as decimal separator; unparsable text gives 0.
			retorno =  Float.parseFloat(cadena.trim().replace(",", "."));

		} catch (NumberFormatException nfe) {
			retorno = 0.0f;
		}

		return retorno;
	}

	private String FloatToString(float numero, int numDecim) {
		String retorno = "";
		String cadena = "";

		// "%f" always prints six decimals, and only the decimal separator can be a comma, so the
		// result always uses a point. Example: 1.5f gives "1.500000".
		cadena = String.format(Locale.getDefault(), "%f", numero);
		retorno = cadena.replace(",", ".");

		return retorno;
	}

	public void AvisoChulo(String Titulo, String Mensaje,
			String Mensaje2) {
		customDialog = new Dialog(getActivity(),
				R.style.Theme_Dialog_Translucent);
		// deshabilitamos el título por defecto
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// obligamos al usuario a pulsar los botones para cerrarlo
		customDialog.setCancelable(false);
		// establecemos el contenido de nuestro dialog
		customDialog.setContentView(R.layout.dialogo_comun);
		TextView txtTitulo = (TextView) customDialog
				.findViewById(R.id.tvTitulo);
		txtTitulo.setText(Titulo);
		TextView txtMensaje1 = (TextView) customDialog
				.findViewById(R.id.tvMsj1);
		txtMensaje1.setText(Mensaje);
		TextView txtMensaje2 = (TextView) customDialog
				.findViewById(R.id.tvMsj2);
		txtMensaje2.setText(Mensaje2);
		LinearLayout ly1 = (LinearLayout) customDialog
				.findViewById(R.id.lyBtYN);
		LinearLayout ly2 = (LinearLayout) customDialog
				.findViewById(R.id.lyBtAcep);
		txtMensaje1.setText(Mensaje);
		ly1.setVisibility(View.GONE);
		ly2.setVisibility(View.VISIBLE);
		// nos aseguramos de que el boton pueda cerrar el dialog
		Button dialogButton = (Button) customDialog
				.findViewById(R.id.btAceptar);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				customDialog.dismiss();

			}

		});
		customDialog.show();
	}

	int piSize = 0;

	public void dialogoAviso(String Titulo, String Mensaje,
			String Mensaje2, ArtListAdapter adapt) {
		customDialog3 = null;
		customDialog3 = new Dialog(getActivity(),
				R.style.Theme_Dialog_Translucent);
		// deshabilitamos el título por defecto
		customDialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// obligamos al usuario a pulsar los botones para cerrarlo
		customDialog3.setCancelable(false);
		// establecemos el contenido de nuestro dialog
		customDialog3.setContentView(R.layout.dialgo_avisofi);
		TextView txtTitulo = (TextView) customDialog3
				.findViewById(R.id.tvTitulo);
		txtTitulo.setText(Titulo);
		TextView txtMensaje1 = (TextView) customDialog3
				.findViewById(R.id.tvMsj1);
		txtMensaje1.setText(Mensaje);
		TextView txtMensaje2 = (TextView) customDialog3
				.findViewById(R.id.tvMsj2);
		txtMensaje2.setText(Mensaje2);
		ListView lv1 = (ListView) customDialog3.findViewById(R.id.listView1);
		lv1.setAdapter(adapt);
		TextView txtMensaje3 = (TextView) customDialog3
				.findViewById(R.id.textView2);
		// piSize must be set before calling; the counter shows it and a value of 0 hides the
		// reference list.
		txtMensaje3.setText("(" + piSize + ")");

		LinearLayout ly11 = (LinearLayout) customDialog3
				.findViewById(R.id.lyreferencias);
		// Si no hay datos que no se vea
		if (piSize == 0) {

			ly11.setVisibility(View.GONE);
		}

		LinearLayout ly2 = (LinearLayout) customDialog3
				.findViewById(R.id.lyBtAcep);
		txtMensaje1.setText(Mensaje);
		ly2.setVisibility(View.VISIBLE);
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				ArtListAdapter sAdapter = (ArtListAdapter) l.getAdapter();
				String Art = sAdapter.getCodigo(position);
				String Pre = String.valueOf(sAdapter.getPress(position));

				// Rows with a blank code or presentation, or the "NOINFO" row, do nothing when
				// tapped. Nothing happens either when plFichaModifica is set.
				if (!Art.trim().equals("")) {
					if (!Pre.trim().equals("")) {
						if (!Art.trim().equals("NOINFO")) {
							// Comprobamos si tiene modificaciones para no dar
							// el aviso.
							if (!(plFichaModifica)) {
								// consultamos si el articulo existe
								if (gestorART.Existe(Art, Pre)) {
									// Si existe preguntamos si repite
									ComprobarArt(pcShPedido);
									// plArtRepe is read straight after ComprobarArt, so its value
									// comes from that call or an earlier one.
									if (!plArtRepe) {
										// lanza dialogo
										DialogoLin2("", "", 0, 0, Art,
												Integer.parseInt(Pre));
									} else {
										NoRepeArt();
										// Desbloqueamos el pulsado así no se
										// repite avisa y puede modificar
										plYapulsado = false;
									}
								} else {
									AvisoChulo("", "Articulo no existe", "");
								}
							}

						}
					}
				}

			}
		});
		// nos aseguramos de que el boton pueda cerrar el dialog
		final Button btAceptar = (Button) customDialog3
				.findViewById(R.id.btAceptar);
		btAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving "avisoficha" makes leeParametros load plYaAviso as true on later runs.
				// commit writes synchronously.
				siAvisoShared(true);
				plYaAviso = true;
				customDialog3.dismiss();

			}

		});

		customDialog3.show();
	}

	private void siAvisoShared(boolean Aviso) {
		SharedPreferences preferences = getActivity()
				.getSharedPreferences("parametros", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("avisoficha", Aviso).commit();
	}

	private boolean leeArtDat(String pcCodigo, String pcPresen) {
		try {
			oArtiDat = gestorARTDAT.leer(pcCodigo, pcPresen);
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}

		return oArtiDat != null;

	}

	private void AnulaLineaTeleventa(int ln, int lna) {
		try {
			// Only lines flagged "1" are removed. Renumbering runs after the removal so the
			// remaining lines of the same order stay consecutive. oPedidosLin must already hold
			// the line.
			if (oPedidosLin.getTeleventa().trim().equals("1")) {
				gestorPEDLIN.QuitaLin(pcShPedido, ln, lna, oPedidosLin.getEje(),
						oPedidosLin.getSer(), oPedidosLin.getCen(),
						oPedidosLin.getTer(), oPedidosLin.getNum());
				gestorPEDLIN.Renumera(pcShPedido, oPedidosLin.getEje(),
						oPedidosLin.getSer(), oPedidosLin.getCen(),
						oPedidosLin.getTer(), oPedidosLin.getNum());
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}
}
