/*
 * Fragment screen that builds a recarga document one line at a time. The user enters an article by
 * typing, scanning a barcode, picking from FrmConArtVenta or picking from the catalog; every entry
 * path runs leeArt and TestArticulo, all but the EAN answer also run ComprobarArt, and then
 * DialogoLin opens a RecaDialogFragment for quantities. The dialog's answer returns through
 * setOnSubmitListener, where NuevaLinea inserts or RegrabaLinea updates TrasLin, rebuilds
 * TrasLinTRZ lot rows from TmpONE, adjusts stock and tells the host through PintarListener.
 * FinDOCU may send the recarga to FrmVPXm (request 666), and FinDOCU2 confirms, may ask for a key,
 * recalculates containers, offers printing and closes. Yes/no questions block inside a nested
 * Looper.loop that a Handler callback ends by throwing a RuntimeException.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpEnv;
import quaritix.bbdd.GestorTmpONE;
import quaritix.bbdd.GestorTmpXma;
import quaritix.bbdd.GestorTmpXml;
import quaritix.bbdd.GestorTrasCAB;
import quaritix.bbdd.GestorTrasENV;
import quaritix.bbdd.GestorTrasLIN;
import quaritix.bbdd.GestorTrasLinTRZ;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.TmpByRef;
import quaritix.beans.TmpEnvase;
import quaritix.beans.TmpONE;
import quaritix.beans.TmpXma;
import quaritix.beans.TrasCab;
import quaritix.beans.TrasLin;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoClave;
import quaritix.uti.DialogoEAN;
import quaritix.uti.RecaDialogFragment;

/**
 * Implements four dialog listener interfaces, so RecaDialogFragment, DialogoEAN, DialogoClave and
 * DialogoBarras each call back into this fragment: the two setOnSubmitListener overloads,
 * setOnFINSubmitListener and setDevolver. Every dialog is given this fragment as mListener before
 * it is shown.
 */
public class FrmRecarga extends Fragment implements RecaDialogFragment.onSubmitListener,DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener, DialogoBarras.onSubmitListener{
	// Referencias VARIABLES
	private TrasLin oTrasLin;	private TrasCab oTrasCab;	private Articulo oArticulo;	private General oGeneral; private Agente oAgente; private TmpONE oTmpONE; private TmpByRef oByRef;
	/**
	 * oArtEnv is filled by leeArtEnv, so looking up a container's tara never replaces oArticulo.
	 * oTmpXma and oTmpEnv hold the row that AcumDifeTRZ and fxOrdenaRC just read, and a null value
	 * means the row must be inserted rather than updated.
	 */
	private Articulo oArtEnv; private TmpXma oTmpXma;	private TmpEnvase oTmpEnv;
	// Referencias VARIABLES
	private String pcCodArt, pcPrese, pcAgruBarras, pcBloqueo, pcPreparaLin = "1", pcParTrasEnv;
	/**
	 * Static fields: newInstance writes them and every instance reads them, so the last
	 * newInstance call decides the DOS flag and the TRZ type for the screen.
	 */
	private static String pcShDos, pcShTipoTRZ;
	// ENTEROS PRIVADOS
	private static int piShEmiCarga,piShRecarga, piShAlmacen, pcTipoRecarga;
	/**
	 * piFoco records the field to refocus after a dialog: 1 for the article field, 2 for the
	 * presentation field, and any other value is treated as 1 by PonerFoco. icodResp (1) is the
	 * request code for both the article search and the catalog. piDeciCan is the number of
	 * quantity decimals from Generales.
	 */
	private int piDeciCan, piFoco, icodResp = 1, piEnvNum;
	// BOOLEANOS PRIVADOS
	private boolean plCerrado,plPulsaOK,plYaArti, plBarras,plResul,plKEY, plTesteandoEAN, plYaCancelar, plHayImg, plCalMaxUV, plLinSinTRZ, plPreparaLin, plShCatalogo;
	// FLOTANTES privados
	private float pdCanAntes,pdUndAntes, pdEnvTara;
	// BASE DATOS Y GESTORES
	private GestorBD myBDAdapter; private SQLiteDatabase db; private GestorGeneral gestorGEN; private GestorAgente gestorAGE; private GestorArt gestorART; private GestorAuditoria gestorAUDI;
	private GestorTrasCAB gestorTRASCAB; private GestorTrasLIN gestorTRASLIN; private GestorTrasLinTRZ gestorTRASLinTRZ; private GestorAlmacen gestorALMA; private GestorAlmacenTRZ gestorALMATRZ;
	private GestorTmpONE gestorONE; private GestorTmpXma gestorTMPXMA;	private GestorTmpXml gestorTMPXML; private GestorTrasENV gestorTRASENV; private GestorTmpEnv gestorTMPENV;
	// VISTA CONTROLES
	private EditText etArticulo, etPrese;	private TextView tvDescripcion,tvRes, tvTacto;
	private Button btnOK,btnCancelar, btnCatalogo, btnSalir;private ImageButton  ImgBlupa;
	/**
	 * handler is shared by DialogoAviso, DialogoImprimir and DialogoAvisoArt, and each of them
	 * replaces it. Button listeners read the field when clicked, so a click reaches whichever
	 * handler was created last. plResul2 is the answer of DialogoAvisoArt only.
	 */
	private Handler handler = null;	private Dialog customDialog = null, customDialog2=null;	private boolean plResul2 = false;
	RecaDialogFragment RecaDialogo;
	//INTERFACE CON LA ACTIVIDAD PADRE
	PintarListener mCallback;
	private static final int piImpReca = 1, piMNEnvase = 2,piMNSalida = 3;

	/**
	 * PintamosLinea receives an action code (88 after a new line, 999 after a rewrite, 111 after a
	 * request-3 result), a position and the open database. MoveraSRCD is called only after a
	 * rewrite.
	 */
	public interface PintarListener {
		void PintamosLinea(int opcion, int posicion, SQLiteDatabase arg0);	void MoveraSRCD();
	}

	/**
	 * Rejects any host that does not implement PintarListener by throwing a RuntimeException, so
	 * mCallback is never null once the fragment is attached.
	 */
	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		try {
			if(context instanceof PintarListener){
				mCallback = (PintarListener) context;
			}
			else{
				throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
			}
        }
        catch(ClassCastException ex){
            throw new ClassCastException(context.toString() + " se debe implementar PintarListener");
        }
	}

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Copies the bundle values into the static fields as well as setting them as arguments. With a
	 * null bundle the statics keep whatever an earlier call stored. For example, Emisor 0, Recarga
	 * 12 and TipoTRZ "1" open recarga 12 with lot handling.
	 */
	public static FrmRecarga newInstance(Bundle bundle, int indice) {
		FrmRecarga newFragment = new FrmRecarga();
		if (bundle != null) {
			newFragment.setArguments(bundle);
			piShRecarga  = bundle.getInt("Recarga");
			piShAlmacen = bundle.getInt("Almacen");
			piShEmiCarga = bundle.getInt("Emisor");
			pcShDos = bundle.getString("DOS");
			pcShTipoTRZ = bundle.getString("TipoTRZ");
			pcTipoRecarga= bundle.getInt("TipRecarga");
		}
		return newFragment;
	}

	public static void onBackPressed() { }
	/**
	 * Uses the same path as the cancel button: with an empty article field, Cancelar ends the
	 * document; otherwise it only clears the entry. The catalog preferences are then removed.
	 */
	public void backButtonWasPressed() {
		Cancelar();
		DeleteCataPosi();
	}

	/**
	 * The order of steps matters: views and listeners first, then the database, preferences,
	 * gestores, Generales and agent, each of which needs the one before it. Any failure shows a
	 * message and finishes the activity, but the view is still returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		View v = inflater.inflate(R.layout.pantalla_recarga, container, false);
		Activity oAct= getActivity();
        setHasOptionsMenu(true);
        if (oAct != null) {
        	oAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		// Keeps the soft keyboard up while the screen is shown, because the article code is
		// usually typed.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		// The menu does not exist yet; TestMENU checks for null because it can run before
		// onCreateOptionsMenu.
		this.myMenu= null;

		etArticulo = (EditText) v.findViewById(R.id.etCodigArt);
		etPrese = (EditText) v.findViewById(R.id.etPrese);
		// The presentation field stays unfocusable until an article turns out to have
		// presentations; the entry handlers then enable it.
		etPrese.setFocusable(false);
		ImgBlupa =  (ImageButton) v.findViewById(R.id.btnbuscar);

		tvDescripcion = (TextView) v.findViewById(R.id.tvDescripcion);
		tvRes= (TextView) v.findViewById(R.id.tvRes);
		tvTacto = (TextView) v.findViewById(R.id.tvtacto);
		btnOK = (Button) v.findViewById(R.id.btnOK);
		btnCancelar= (Button) v.findViewById(R.id.btnCancelar);
		btnCatalogo = (Button) v.findViewById(R.id.btCata);
		btnSalir = (Button) v.findViewById(R.id.btnSalir);

		if ( ! FrmStart.lshCatalogo) btnCatalogo.setVisibility(View.GONE);
		else btnCatalogo.setVisibility(View.VISIBLE);

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { PulsaOK(); }
		});

		// The first press cancels and sets plYaCancelar; a press while the flag is set only clears
		// it. onActivityResult, FinDOCU2 and a failed FrmVPXm launch also clear it. plCerrado
		// stops the article focus handler from forcing the keyboard back while the screen closes.
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				if (!plYaCancelar) {
					plCerrado=true;
					plYaCancelar= true;
					Cancelar();
					DeleteCataPosi();
				}
				else plYaCancelar= false;
			}
		});

		btnCatalogo.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) { consultaCatalogo();}
		});

		ImgBlupa.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) { consultaArticulos();	}
		});

		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) { Salida();}
		});

		Inicio();
		eventosEDIT();
		if (AbrirBD()) {
			leeParametros();
			CargaGestores();
			if (CargaGenerales()) {
				// Must be read before LOADFrmRecarga, which tests pcParTrasEnv to decide whether
				// TmpEnvase is emptied.
				pcParTrasEnv = oGeneral.getPlus().substring(0, 1);
				if (CargaAgente()) {
					LOADFrmRecarga();
					// RECARGA DESDE EMISOR DETALLES
					if (piShEmiCarga != 0) {
						if (piShRecarga != 0) {
                            if (CargaCABEmi()) {
                                // LOADRecaLineas always returns true, so this branch depends only
                                // on the header being found.
                                if (LOADRecaLineas()) {
                                    getActivity().setTitle("Recarga ( EMISOR " + String.format(Locale.getDefault(),"%d", piShRecarga) + " )");
                                    Inicio();
                                }else
                                    CerrarActivity("Error al cargar lineas recarga");
                            }
                            else
                                CerrarActivity("Error al cargar recarga " + String.format(Locale.getDefault(),"%03d", piShRecarga));
                        }else
                            getActivity().setTitle("Recarga ( EMISOR " + String.format(Locale.getDefault(),"%d", piShEmiCarga) + " )");

                        // RECARGA (continuación)
                    }else if (piShRecarga!= 0) {
                        if (CargaCAB()){
                            if (LOADRecaLineas()){
                                getActivity().setTitle("Recarga (" + String.format(Locale.getDefault(),"%d", piShRecarga) + ")");
                                Inicio();
                            }
                            else
                                CerrarActivity("Error al cargar lineas recarga");
                        }
                        else
                            CerrarActivity("Error al cargar recarga " + String.format(Locale.getDefault(),"%03d", piShRecarga));

                        // Inicio RECARGA
                    } else {
                        getActivity().setTitle("Inicio Recarga");
                    }
                // Agente no encontrado
				} else {
					CerrarActivity("Agente " + oGeneral.getAge() + " no encontrado.");
				}
			// No se han encontrado generales
			} else {
				CerrarActivity("ERROR en tabla GENERALES");
			}
		} else {
			CerrarActivity("No existe BD");
		}
		return v;
	}

	/**
	 * Carga valores iniciales en los controles de la pantalla
	 */
	private void Inicio() {
		tvDescripcion.setText("");tvRes.setText(""); tvTacto.setText("");
		etArticulo.requestFocus();
	}


	/**
	 * Carga de modo de entrada y decimales; borra TmpEnvase si es una recarga nueva con envases
	 */
	private void LOADFrmRecarga() {
		piDeciCan = oGeneral.getDeciCan();

		if (!FrmStart.lshEan){
			if (oGeneral.getPlus().substring(6, 7).equals("0")) {
				etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			else
				etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
		}else
			etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);


		if(!oGeneral.getEnvases().trim().equals("0") && !this.pcParTrasEnv.trim().equals("0") && this.piShRecarga == 0) {
			String sSql = "DELETE FROM TmpEnvase";	db.execSQL(sSql);
		}

	}
	
	// INICIO MENU ====================================================================================================
	private Menu myMenu;
	/**
	 * The character at index 9 of Plus equal to "2" selects the emisor layout, with a third item
	 * "Salida" and a visible exit button. Item ids 1 to 3 match the cases in
	 * onOptionsItemSelected. Item index 1 ("Envases") starts disabled, and TestMENU decides its
	 * final state.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (oGeneral.getPlus().substring(9, 10).trim().equals("2")) {  // RECARGA SUBTIPO EMISOR
			getActivity().setTitle("Recarga Emisor "+ String.format(Locale.getDefault(),"%d", this.piShEmiCarga));
			getActivity().getMenuInflater().inflate(R.menu.frm_start, menu);
			menu.add(0, 1, 0, "Consulta Recarga").getIntent();		menu.getItem(0).setEnabled(true);
			menu.add(0, 2, 0, "Envases").getIntent();				menu.getItem(1).setEnabled(false);
			menu.add(0, 3, 0, "Salida").getIntent();				menu.getItem(1).setEnabled(false);

			btnSalir.setVisibility(View.VISIBLE);
		}else {
			getActivity().setTitle("Recarga de mercancías");
			getActivity().getMenuInflater().inflate(R.menu.frm_start, menu);
			menu.add(0, 1, 0, "Consulta Recarga").getIntent();		menu.getItem(0).setEnabled(true);
			menu.add(0, 2, 0, "Envases").getIntent();				menu.getItem(1).setEnabled(false);

			btnSalir.setVisibility(View.GONE);
		}

		// myMenu must be stored before TestMENU runs, because TestMENU enables items through it.
		this.myMenu = menu;		TestMENU();
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Id 1 opens FrmAcotaRecarga for the current recarga, as Imprimir does. Id 2 opens FrmEnvases
	 * in "Recarga" mode with empty order fields and zero numbers. Id 3 leaves through Salida,
	 * which closes the database.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		int itemId = item.getItemId();
		switch (itemId) {
		case 1:
			intent = new Intent(getActivity(), FrmAcotaRecarga.class);
			intent.putExtra("Recarga", this.piShRecarga);
			startActivity(intent);
			break;
		case 2:
			intent = new Intent(getActivity(), FrmEnvases.class);
			intent.putExtra("Pedido","");				intent.putExtra("Ejercicio", oGeneral.getEje());
			intent.putExtra("Serie", "");				intent.putExtra("Centro",  0);
			intent.putExtra("Terminal","");				intent.putExtra("Numero",  0);
			intent.putExtra("Tarifa",  0);				intent.putExtra("Accion", "Recarga");
			intent.putExtra("Recarga", this.piShRecarga);intent.putExtra("ParCliEnvases",0);
			startActivity(intent);
			break;
		case 3:
			Salida();
			break;
		default:
			return super.onOptionsItemSelected(item);
	   }
		return true;
	}

	/**
	 * Forgets a recarga number that has no lines by setting it to 0, which disables "Envases". The
	 * item is enabled when lines exist, and in every case when both container settings are active.
	 * Any exception ends the method without a message.
	 */
	public void TestMENU(){
		try {
			if (!gestorTRASLIN.HayLineas(this.piShRecarga))
				this.piShRecarga = 0 ;

			if (this.myMenu != null) {
				if (this.piShRecarga == 0) this.myMenu.getItem(1).setEnabled(false);
				else this.myMenu.getItem(1).setEnabled(true);
			}

			if (!oGeneral.getEnvases().trim().equals("0") && !this.pcParTrasEnv.trim().equals("0")) this.myMenu.getItem(1).setEnabled(true);

		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Gestión de los controles en la pantalla de entrada
	 */
	  public void eventosEDIT() {
		  etArticulo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			  public void onFocusChange(View view, boolean hasFocus) {
				  // Runs only when focus leaves a non-empty article field whose article is not
				  // shown yet. Every other focus change falls to the else branch below.
				  if (!hasFocus && !plYaArti && !(etArticulo.getText().toString().trim().equals(""))) {
					  if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
						  // An article with presentations waits for the presentation field.
						  // Otherwise the presentation is fixed at "000" and the chain continues
						  // at once.
						  if (TienePrese(etArticulo.getText().toString())) {
							  etPrese.setFocusableInTouchMode(true);etPrese.setFocusable(true);
							  etPrese.requestFocus();
						  } else {
							  etPrese.setFocusable(false);
							  etPrese.setText("000");
							  pcCodArt = etArticulo.getText().toString();
							  pcPrese = etPrese.getText().toString();plPulsaOK = false;
							  if (TestArticulo()) {
								  // ComprobarArt returns false when the article is not yet in the
								  // recarga, or when the user chose to add it again.
								  if (!ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
									  PintaArticulo();
									  DialogoLin("", "", 0);
								  } else Limpia();
							  }
							  else Limpia();
						  }
					  } else {
						  // A code that fails with presentation "000" but has presentations is not
						  // an error: the presentation field is enabled so the user can type one.
						  if (etPrese.getText().toString().equals("000") && TienePrese(etArticulo.getText().toString())){
							  etPrese.setFocusableInTouchMode(true);etPrese.setFocusable(true);
							  // Foco escribir presentacion.
							  etArticulo.setNextFocusDownId(R.id.etPrese);
						  }else {
							  // While an EAN or barcode dialog is open, the focus moves to the
							  // dialog, and this message would otherwise appear for the scanned
							  // code.
							  if (!plTesteandoEAN) {
								  DialogoAviso("", "Artículo inexistente", "", false);
								  Limpia();
							  }
						  }
					  }
				  }
				  else {
					  // Gaining focus, unless the screen is closing, resets piFoco and plYaArti.
					  // If the field is empty it also resets the keyboard type from the same Plus
					  // character as LOADFrmRecarga and forces the soft keyboard open.
					  if (!plCerrado) {
						  piFoco = 1;plYaArti= false;
					  	  if (etArticulo.getText().toString().trim().equals("")) {
							  gestorONE.Acerado();
							  if (!FrmStart.lshEan)
							  {
								  if (oGeneral.getPlus().substring(6, 7).equals("0")) {
									  etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
									  etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
								  } else
									  etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
							  }
							  else
							  {
								  etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
								  if (oGeneral.getPlus().substring(6, 7).equals("0"))
									  etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
							  }
							  InputMethodManager imm = (InputMethodManager) FrmRecarga.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							  imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
						  }
					  }
				  }
			  }
		  });

		  // Enter consumes the event only when the field has text. Unlike focus loss, an unknown
		  // code longer than 7 characters is treated as a scan. Example: "8412345678901" (13
		  // characters) goes to LeidoScan and then LeeBarras, while the unknown "1234567" shows
		  // "Artículo inexistente".
		  etArticulo.setOnKeyListener(new View.OnKeyListener() {
			  @Override
			  public boolean onKey(View v, int keyCode, KeyEvent event) {
				  if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					  if (!etArticulo.getText().toString().trim().equals("")) {
						  if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
							  if (TienePrese(etArticulo.getText().toString())) {
								  etPrese.setFocusableInTouchMode(true);etPrese.setFocusable(true);
								  etPrese.requestFocus();
							  } else {
								  etPrese.setFocusable(false);
								  etPrese.setText("000"); // numero de presentación
								  pcCodArt = etArticulo.getText().toString();
								  pcPrese = etPrese.getText().toString();plPulsaOK = false;
								  if (TestArticulo()) {
									  if (!ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
										  PintaArticulo();DialogoLin("", "", 0);
									  } else Limpia();
								  }
								  else Limpia();
							  }
						  } else {
							  if (etPrese.getText().toString().equals("000") && TienePrese(etArticulo.getText().toString())){
								  etPrese.setFocusableInTouchMode(true);etPrese.setFocusable(true);
								  // Foco escribir presentacion.
								  etArticulo.setNextFocusDownId(R.id.etPrese);
							  }else {
								  if (etArticulo.getText().toString().trim().length() > 7){
									  LeidoScan(etArticulo.getText().toString().trim()); // Codigo de 8 o mas digitos
								  }else {
									  DialogoAviso("", "Artículo inexistente", "", false);
									  Limpia();
								  }

							  }
						  }
						  return true;
					  }
					  return false;
				  }
				  return false;
			  }
		  });

		  // Always posts a request to show the keyboard, so it runs after the focus change has
		  // completed. Losing focus validates the article with the typed presentation; gaining
		  // focus sets piFoco to 2 so dialogs return here.
		  etPrese.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			  @Override
			  public void onFocusChange(View v, boolean hasFocus) {

				  etPrese.post(new Runnable() {
					  @Override
					  public void run() {
						  InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						  imm.showSoftInput(etPrese, InputMethodManager.SHOW_IMPLICIT);
					  }
				  });
				  
				  if (!hasFocus && !plYaArti && !( etArticulo.getText().toString().trim().equals(""))) {
					if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
						pcCodArt = etArticulo.getText().toString();
						pcPrese = etPrese.getText().toString();

						if (TestArticulo()) {
							if (!ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
								PintaArticulo();
								DialogoLin("", "", 0);
							} else Limpia();
						}
						else Limpia();
					} else {
						DialogoAviso("", "Artículo inexistente", "", false);
						Limpia();
					}
				}
				  else {
					  piFoco = 2;
					  plYaArti =false;
				  }
			  }
		  });

		  // Enter shows the presentation padded to three digits through StringToInteger: "5" is
		  // shown as "005", and non-numeric text shows "000". pcPrese keeps the typed text, and
		  // TestArticulo writes it back into the field.
		  etPrese.setOnKeyListener(new View.OnKeyListener() {
			  
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

					if (!etArticulo.getText().toString().trim().equals("")) {
						if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString()) ) {

							pcCodArt = etArticulo.getText().toString();
							pcPrese = etPrese.getText().toString();
							etPrese.setText(String.format(Locale.getDefault(),"%03d",StringToInteger(pcPrese)));

							if (TestArticulo()) {
								if (!ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
									PintaArticulo();
									DialogoLin("", "", 0);
								} else Limpia();
							}
							else Limpia();
						} else {
							DialogoAviso("", "Artículo inexistente", "", false);
							Limpia();
						}
						return true;
					}
					return false;
				}
				 return false;
			}
		});
	}

	/**
	 * Testeo ART para comprobar si se puede o no tocar en recargas
	 */
	public boolean TestArticulo() {
		try {
			plHayImg= false;
			
			etArticulo.setText(pcCodArt);
			etPrese.setText(pcPrese);
			
			String pcMsg="" ;

			if (pcShDos.trim().equals("1") && oArticulo.getDOS().trim().equals("0")) pcMsg="No gestina RECIBO.";

			if (pcMsg.trim().equals("")) {
				if (gestorART.TieneIMG(pcCodArt, pcPrese)) plHayImg=true;
				return true;
			}
			else {
				DialogoAviso("Articulo no gestionable", pcMsg, "", false);
				etArticulo.setText("");
				return false;
			}

		} catch (Exception ex){
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Muestra la descripción y resumen solo si se encuentra el Articulo/Presentación
	 */
	private void PintaArticulo(){
		tvDescripcion.setText(oArticulo.getDes());
		tvRes.setText(oArticulo.getRes());
		tvTacto.setText("");
		plYaArti=true;

	}

	// BUSQUEDA de articulos y recogida codigo+presentacion
	/**
	 * Consulta Articulos de venta. 
	 */
	public void consultaArticulos() {
		try {
			String pcPresentaciones="";
			if (piFoco == 2 && !etArticulo.getText().toString().trim().equals("") && TienePrese(etArticulo.getText().toString()) ) pcPresentaciones=  etArticulo.getText().toString();
			
			Intent StartBuscaArtVenta = new Intent(getActivity(),FrmConArtVenta.class);
			
	  		StartBuscaArtVenta.putExtra("proveedor", "");
	  		StartBuscaArtVenta.putExtra("agevar", oAgente.getVAR());
	  		StartBuscaArtVenta.putExtra("tipo", "");
	  		StartBuscaArtVenta.putExtra("decican", oGeneral.getDeciCan());
	  		StartBuscaArtVenta.putExtra("presentaciones", pcPresentaciones); 
	 		startActivityForResult(StartBuscaArtVenta, icodResp);
		} catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Consulta al catalogo, antes de ir ponemos a false los sharedpreferences de catalogo
	 */
	public void consultaCatalogo() {
		try {
			SharedPreferences sSharedPreferences= getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
			sSharedPreferences.edit().putBoolean("siCata",false).putBoolean("filtros", false).commit();
			
			Intent StartCatalogo = new Intent(getActivity(), FrmGridViewCata.class);
			Bundle bundle = new Bundle();
			bundle.putInt("CODIGO", 1); bundle.putInt("filtro", 1);
			StartCatalogo.putExtras(bundle);
			startActivityForResult(StartCatalogo, icodResp);
		} catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Resultados de startactivitesforResult de FrmConArtVenta y del Catalogo
	 */
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
		  this.plYaCancelar=false;
			if(!db.isOpen()) AbrirBD();

		  if (requestCode == 3) {
			  mCallback.PintamosLinea(111, this.piShRecarga, db);
		  }
		  else {
			  if (resultCode != 2) {
				  if (requestCode == 5 && resultCode == 8)
				  {
					  this.pcCodArt = data.getExtras().get("codigo").toString();
					  if (this.pcCodArt.trim().equals("FIN")) FinDOCU();
					  else if (this.pcCodArt.trim().equals("CONTINUA")) Limpia();
				  }
				  else if ((requestCode == 4 || requestCode == 5) && resultCode == Activity.RESULT_OK) {
						pcCodArt  = data.getExtras().get("codigo").toString();
						pcPrese = data.getExtras().get("prese").toString();
						if (leeArt(pcCodArt, pcPrese)) {
							if (TestArticulo()) {
								if (!ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
									PintaArticulo();
									DialogoLin("", "", 0);
								} else Limpia();
							}
							else Limpia();
						}else{
							DialogoAviso("", "Artículo inexistente", "", false);
							Limpia();
						}
				  }
				  // Recogemos codigo Venta
				  else if (requestCode == icodResp && resultCode == Activity.RESULT_OK) {
					  pcCodArt  = data.getExtras().get("codigo").toString();
					  pcPrese = data.getExtras().get("prese").toString();
					  if (leeArt(pcCodArt, pcPrese)) {
						  if (TestArticulo()) {
							  if (!ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
								  PintaArticulo();
								  DialogoLin("", "", 0);
							  } else Limpia();
						  }
						  else Limpia();
					  }else{
						  DialogoAviso("", "Artículo inexistente", "", false);
						  Limpia();
					  }
				  }
				  else {
                      // SRCD y TRZ
					  if (requestCode == 666){
						  String pcRetorno = data.getStringExtra("Resultado");
						// Recarga con nuevos LOTES/FECHAS TRZ y PREPARADAS
						if (pcRetorno.trim().equals("OK")) {
							Barajea();
							if (AcumDifeTRZ(false)) {
								if (customDialog != null && customDialog.isShowing())  customDialog.dismiss();
								if (this.plPreparaLin)
									DialogoAviso("", "Diferencias en Trazabilidad/Preparacion", "", false);
								else
									DialogoAviso("", "Diferencias en Trazabilidad", "", false);
								
								Limpia();
							} else {
									if (!this.pcBloqueo.trim().equals("")) {
										DialogoAviso("", this.pcBloqueo,"",false);
										Limpia();
									}else FinDOCU2();			// FIN RECARGA POR SRCD
							}
						}
						else  if (pcRetorno.trim().equals("PREPARADO"))  {
							FinDOCU2();		// FIN RECARGA
						}
						else{
							if (customDialog!= null && customDialog.isShowing()) customDialog.dismiss();
							if (this.plPreparaLin) DialogoAviso("","Diferencias en Trazabilidad/Preparacion", "Proceso abortado", false);
							else DialogoAviso("","Diferencias en Trazabilidad", "Proceso abortado", false);

							gestorTMPXML.GuardaCopiaX(this.piDeciCan);
							Limpia();
						}
					}
					else {	// Mostramos qué habrá seleccionado en el catalogo
						// The catalog leaves its choice in preferences. The "catalogo" flag
						// defaults to true when absent, so an article is loaded whenever code and
						// presentation were left there.
						this.pulsadoCatalogo();
						 if (plShCatalogo){
							if (leeArt(pcCodArt, pcPrese))
							{
								if (TestArticulo()) {
									if (! ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
										PintaArticulo();
										DialogoLin("", "", 0);
									} else
										Limpia();
								}
								else Limpia();
							}else
								Limpia();
						 }
					}
				  }
			  }
			  
		  }
	  }

	/**
	 * Funcion para obtener el articulo tras el pulsado en el catalogo
	 */
	public void pulsadoCatalogo(){
		SharedPreferences getPosiArt = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcCodArt  = getPosiArt.getString("codigoArt", "");
		pcPrese = getPosiArt.getString("presentacion", "");
		plShCatalogo  = getPosiArt.getBoolean("catalogo", true);

		//Limpiamos los parametros
		getPosiArt.edit().remove("codigoArt").remove("presentacion").commit();
	}	
	
	// Limpia PANTALLA
	/**
	 * Borra valores en la pantalla
	 */
	public void Limpia(){
		gestorONE.Acerado();
		etArticulo.setText("");etPrese.setText("000");
		tvDescripcion.setText("");tvRes.setText("");
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		etArticulo.requestFocus();
	}


	/**
	 * Lectura del Articulo con su codigo de presentacion correspondiente
	 * @param pcCodigo
	 * @param pcPres
	 * @return
	 */
	private boolean leeArt(String pcCodigo, String pcPres) {
		try {
			oArticulo = gestorART.leeArt(pcCodigo,pcPres,this.plCalMaxUV);
			if (oArticulo != null) return true;
			return false;

		} catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Lectura del Articulo Envase
	 * @param pcCodigo
	 * @param pcPres
	 * @return
	 */
	private boolean leeArtEnv(String pcCodigo, String pcPres) {
		try {
			oArtEnv = gestorART.leeArt(pcCodigo,pcPres,this.plCalMaxUV);
			if (oArtEnv != null) return true;
			return false;

		} catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}	

	/**
	 * Comprueba si el articulo tiene presentaciones
	 * @param pcCodigo
	 * @return
	 */
	private boolean TienePrese(String pcCodigo) {
		String pcCodi= MdShared.LPAD(pcCodigo, 10);
		return gestorART.TienePrese(pcCodi);				
	}

	/**
	 * Cuenta las filas que devuelve la consulta (-1 si hay error)
	 * @param pcSQL
	 * @return
	 */
	public int ExecuteScalar(String pcSQL) {
		 int piValor=0;
		 Cursor pcContenido= db.rawQuery(pcSQL, null);
		 try {
			 if (pcContenido.moveToFirst()) {
				 do {	piValor++;
				 }  while  (pcContenido.moveToNext());
			 }
			 pcContenido.close();
			 return piValor; 
			 
		 } catch (Exception e){
			 pcContenido.close();
			 return -1;
		 }
	}

	/**
	 * Solo cuando pulsemos sobre el BOTON OK.
	 */
	private void PulsaOK() {
		if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
			pcCodArt = etArticulo.getText().toString();
			pcPrese = etPrese.getText().toString();
			this.plPulsaOK = true;
				
			if (TestArticulo()) {
				if (!ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
					PintaArticulo();
					DialogoLin("", "", 0);
				} else
					Limpia();
			}
			else Limpia();
		} else {
			if (etArticulo.getText().toString().trim().length() > 7){
				LeidoScan(etArticulo.getText().toString().trim()); // Codigo de 8 o mas digitos
			}else {
				DialogoAviso("", "Artículo inexistente", "", false);
				Limpia();
			}
		}
	}

	/**
	 * Respuesta del dialogo EAN.
	 */
	@Override
	public void setOnSubmitListener(String pcNomActi, TmpONE oTmpONE, int posicion) {
		this.plTesteandoEAN=false;

		if (pcNomActi.trim().equals("LeeBarras")){
				pcCodArt = oTmpONE.getCodArt();
				pcPrese = String.format(Locale.getDefault(),"%03d", oTmpONE.getPress());
				pcAgruBarras= oTmpONE.getAgru();
				plBarras= true;

				if (leeArt(pcCodArt, pcPrese)){
					if (TestArticulo())	{
						PintaArticulo(); DialogoLin("", "", 0);
					}
					else Limpia();
				}else {
					DialogoAviso("", "Artículo inexistente", "", false);
					Limpia();
				}
		}
		else if (pcNomActi.trim().equals("Maximo")) {
			Limpia();
		}
		else if (pcNomActi.trim().equals("Cancelar")) {
			Limpia();
		}
	   EANDialogo.dismiss();
	}

	DialogoEAN EANDialogo;
	/**
	 * Dialogo para leer EAN
	 */
	private void DialogoEAN(String pcEAN) {
		this.plTesteandoEAN=true;
		EANDialogo = new DialogoEAN();
		EANDialogo.mListener = this;
		EANDialogo.setCancelable(false);
		EANDialogo.pcLeido = pcEAN;
		EANDialogo.pcYaArticulo = "";
		EANDialogo.piYaPress = 0;
		EANDialogo.db = db;
		EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();
		EANDialogo.piDeciCan= oGeneral.getDeciCan();
		EANDialogo.gestorONE= gestorONE;
		EANDialogo.oGeneral= oGeneral;
		EANDialogo.pcLoteAnt= "0";
		
		EANDialogo.show(getFragmentManager(), "");
	}

	/**
	 * Respuesta al DIALOG con setOnSubmitlistener
	 */
	@Override
	public void setOnSubmitListener(String opcion, TrasLin olin,boolean plSRCD ,int posicion) {
		if (opcion.trim().equals("Grabar")){
			if (this.NuevaLinea(olin, plSRCD)) {
				TestMENU();	mCallback.PintamosLinea(88,posicion , db);
			}
			else Aviso("","Error grabando linea");
		}else if (opcion.trim().equals("ReGrabar")){
			if (this.RegrabaLinea(olin)) mCallback.PintamosLinea(999,posicion , db);
			else Aviso("","Error grabando linea");
		}
		else if (opcion.trim().equals("Cancelar")) { }

		Cancelar();

		// A rewrite comes from a modification that the host started through Modifica, so the host
		// is told to move on with MoveraSRCD; new lines return the focus to the article field.
		if (opcion.trim().equals("ReGrabar")){
			mCallback.MoveraSRCD();
		}else{
			etArticulo.requestFocus();
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	/**
	 * DialogoLin
	 *
	 *@param	String 		*pcVueEstado<code>String</code>
	 *@param	String 		*pcModi<code>String</code>
	 *@param	Integer	 	*piLinea<code>Integer</code>
	 *@return	Void
	 * Solo creamos el dialogo en caso de RecargaNueva/parcial/Completa/ModiLinea
	 */
	private void DialogoLin(String pcVueEstado,String pcModi,int piLinea ) {

		try {

			boolean plPonerDialogo=false;

			// TESTEO ARTICULO INACTIVO
			if (oArticulo.getSituacion()==0) {
				AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?",getActivity());
				if (plResul) plPonerDialogo=true;
			}
			else plPonerDialogo=true;

			// CREACION DIALOGO para la Recarga que depende del argumento pcVueEstado
			if (plPonerDialogo){
				
				String pcQuery = "";
				float pdUnidades= 0, pdCantidad=0;
				
				// RECOGIDA UNIDADES Y CANTIDAD POR ARTICULO SI HUBIERA
				if (this.piShRecarga!= 0) {
					pcQuery = "SELECT fdTralUnd, fdTralCan FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(),"%d", this.piShRecarga) +
							" AND TrasLin.fcTralArti = '" +  oArticulo.getCodigo() + "' AND TrasLin.fiTralPress = " + String.format(Locale.getDefault(),"%d", oArticulo.getPrese());
					Cursor cLineas = db.rawQuery(pcQuery, null);
					if (cLineas.moveToFirst()) {
						do {
							pdUnidades = pdUnidades + cLineas.getFloat(0);
							pdCantidad = pdCantidad + cLineas.getFloat(1);
						} while (cLineas.moveToNext());
					}
					cLineas.close();		
				}
				
				RecaDialogo = new RecaDialogFragment();
				RecaDialogo.mListener = this;
	            RecaDialogo.setCancelable(false);
				RecaDialogo.db = this.db;
				RecaDialogo.gestorAUDI = this.gestorAUDI;
				RecaDialogo.gestorTRASCAB = this.gestorTRASCAB;
				RecaDialogo.gestorTRASLIN = this.gestorTRASLIN;
				RecaDialogo.gestorALMA = this.gestorALMA;
				RecaDialogo.gestorONE = gestorONE;	
				RecaDialogo.oArticulo = this.oArticulo;	
				RecaDialogo.oGeneral = this.oGeneral;		
				RecaDialogo.oTrasCab = this.oTrasCab;
				// The dialog gets the TmpONE row read with index 1 through leeInd.
				this.oTmpONE = gestorONE.leeInd(1);
				RecaDialogo.oTmpONE = this.oTmpONE;

				RecaDialogo.piRecarga = this.piShRecarga;		
				RecaDialogo.piAlmacen = this.piShAlmacen;		
				RecaDialogo.piEmiReca = this.piShEmiCarga;
				RecaDialogo.pcTipoTRZ = this.pcShTipoTRZ;		
				RecaDialogo.pcAgruDef = oAgente.getAgruDef();
				RecaDialogo.pcCodArt = oArticulo.getCodigo();	
				RecaDialogo.piPress = oArticulo.getPrese();
				RecaDialogo.pcDes = tvDescripcion.getText().toString();
				RecaDialogo.pcResum= tvRes.getText().toString();
				RecaDialogo.plBarras = this.plBarras;
				RecaDialogo.pcAgruBarras = this.pcAgruBarras;
				RecaDialogo.piDeciCan = oGeneral.getDeciCan();	
				RecaDialogo.piDeciDto = oGeneral.getDeciDto();	
				RecaDialogo.piDeciPre = oGeneral.getDeciPre();	
				RecaDialogo.piDeciPV = oGeneral.getDeciPV();	
				RecaDialogo.pcGenFun = oGeneral.getFun();
				RecaDialogo.pcUsuFUN = oAgente.getFUN();
				RecaDialogo.pcUsuREC = oAgente.getREC();		
				RecaDialogo.pcUsuVAR = oAgente.getVAR();			
				RecaDialogo.pcUsuNomArt = oAgente.getNomArt();
				RecaDialogo.pcDos = "0";
				RecaDialogo.pcGenEnvases = oGeneral.getEnvases();
				RecaDialogo.plHayImg = this.plHayImg;
				RecaDialogo.pdSumCan =    pdCantidad;
				RecaDialogo.pdSumUnd =  pdUnidades;
				RecaDialogo.plValidadoBoton = this.plPulsaOK;	
				RecaDialogo.pcUsuExiControl = oAgente.getExiControl();
                RecaDialogo.plRecarga = true;
				
				// Modify mode. The code and presentation come from the stored line so the fields
				// show it, and its quantity and units are kept as the "before" values;
				// RegrabaLinea later passes them to ActuAlmacen. pcVueEstado "1" marks the edit as
				// a SRCD line.
				if (pcModi.trim().equals("1")){
					RecaDialogo.pcModi="1";
					RecaDialogo.piLinea= piLinea;
					RecaDialogo.plYaGrabada=true;

					// Guardamos codigo+Presentacion de la linea
					this.pcCodArt= oTrasLin.getcArti();
					this.pcPrese= String.format(Locale.getDefault(),"%03d", oTrasLin.getiPress());
					etArticulo.setText(this.pcCodArt);
					etPrese.setText(this.pcPrese);

					if (pcVueEstado.trim().equals("1"))
						RecaDialogo.plSRCDLin = true;		// En modificaciones SRCD.
					else
						RecaDialogo.plSRCDLin = false;

					if (oTrasLin!= null ){
						this.pdCanAntes= oTrasLin.getdCantidad();
						this.pdUndAntes= oTrasLin.getdUnidades();	
						RecaDialogo.oTrasLin = oTrasLin;
						RecaDialogo.pdUndAntes = oTrasLin.getdUnidades();	
						RecaDialogo.pdCanAntes= oTrasLin.getdCantidad();
					} 
				}
				else {
					RecaDialogo.pcModi="0";
					RecaDialogo.piLinea= 0;
					RecaDialogo.plYaGrabada=false;
					RecaDialogo.plSRCDLin = false;
					RecaDialogo.pdUndAntes = 0;	
					RecaDialogo.pdCanAntes= 0;
				}
				RecaDialogo.show(getFragmentManager(), "");
			}
			else Cancelar();
		} catch (Exception e) {
            AvisoYN("ERROR (Enlace dialogo)", e.getMessage(), getActivity());
		}
	}


	/**
	 * NuevaLinea
	 *@param TrasLin			*oTrasLin<code>TrasLin</code>
	 *@param boolean 			*plSRCD<code>boolean</code>
	 *@return	boolean
	 */
	private boolean NuevaLinea(TrasLin oTrasLin, boolean plSRCD){
		int piSiguiente=0, piTrasTrz=0;
		String pcCadenaValor="", pcQuery="";
		float pdAlmTar=0, pdBasTar=0, pdLogTar=0, pdComTar=0, pdCsmTar=0, pdPesTar=0;
		String pcAlmTav="0", pcBasTav="0", pcLogTav="0", pcComTav="0", pcCsmTav="0", pcPesTav="0";

		// The LinNoTRZRec preference makes new lines start as not prepared ("0"); without it they
		// are stored as prepared ("1").
		if (!this.plPreparaLin) this.pcPreparaLin="1";
		else this.pcPreparaLin="0";

		boolean plRegraba= true;


		try {
			// BUSCAMOS TARA Y TOLERANCIA DE ENVASES
			if (!oGeneral.getEnvases().trim().equals("0")) {
				if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1") ) {
					if (leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreEAlm()) )) {
						this.oArtEnv = gestorART.leeArt(this.oArticulo.getEAlm(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreEAlm()),this.plCalMaxUV);
						if (this.oArtEnv != null) {
							pdAlmTar = this.oArtEnv.getTara();
							pcAlmTav = this.oArtEnv.getVArTara();
						}
					}
				}

				if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1") ) {
					if (leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreEBas()) )) {
						this.oArtEnv = gestorART.leeArt(this.oArticulo.getEBas(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreEBas()),this.plCalMaxUV);
						if (this.oArtEnv != null) {
							pdBasTar = this.oArtEnv.getTara();
							pcBasTav = this.oArtEnv.getVArTara();
						}
					}
				}

				if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1") ) {
					if (leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreELog()) )) {
						this.oArtEnv = gestorART.leeArt(this.oArticulo.getELog(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreELog()),this.plCalMaxUV);
						if (this.oArtEnv != null) {
							pdLogTar = this.oArtEnv.getTara();
							pcLogTav = this.oArtEnv.getVArTara();
						}
					}
				}

				if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1") ) {
					if (leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreECom())) ) {
						this.oArtEnv = gestorART.leeArt(this.oArticulo.getECom(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreECom()),this.plCalMaxUV);
						if (this.oArtEnv != null) {
							pdComTar = this.oArtEnv.getTara();
							pcComTav = this.oArtEnv.getVArTara();
						}
					}
				}

				if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1") ) {
					if (leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreECsm())) ) {
						this.oArtEnv = gestorART.leeArt(this.oArticulo.getECsm(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreECsm()),this.plCalMaxUV);
						if (this.oArtEnv != null) {
							pdCsmTar = this.oArtEnv.getTara();
							pcCsmTav = this.oArtEnv.getVArTara();
						}
					}
				}

				if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1") ) {
					if (leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreEPes())) ) {
						this.oArtEnv = gestorART.leeArt(this.oArticulo.getEPes(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreEPes()),this.plCalMaxUV);
						if (this.oArtEnv != null) {
							pdPesTar = this.oArtEnv.getTara();
							pcPesTav = this.oArtEnv.getVArTara();
						}
					}
				}

			}
			oTrasLin.setdEnvAlmTar(pdAlmTar); oTrasLin.setdEnvBasTar(pdBasTar); oTrasLin.setdEnvLogTar(pdLogTar);
			oTrasLin.setdEnvComTar(pdComTar); oTrasLin.setdEnvCsmTar(pdCsmTar); oTrasLin.setdEnvPesTar(pdPesTar);

			oTrasLin.setcEnvAlmTav(pcAlmTav);   oTrasLin.setcEnvBasTav(pcBasTav); oTrasLin.setcEnvLogTav(pcLogTav);
			oTrasLin.setcEnvComTav(pcComTav);   oTrasLin.setcEnvCsmTav(pcCsmTav); oTrasLin.setcEnvPesTav(pcPesTav);
				
			piSiguiente =  gestorTRASLIN.LineaNEXT(oTrasLin.getiNum());
			// The line number is written with three digits, so 999 lines is the limit. Example: if
			// LineaNEXT returns 1000, a message is shown and the method returns false without
			// inserting anything.
			if (piSiguiente > 999) {
				this.Aviso("","Máximo numero de lineas ya grabadas");	plRegraba = false;
			} else plRegraba = true;

			if (plRegraba) {
				if (!oArticulo.getTrz().trim().equals("1") || this.pcShTipoTRZ.trim().equals("0")) {
					if (!this.plPreparaLin) this.pcPreparaLin = "1";
				}

				// sacamos el nuevo identificador.
				int piInd = gestorTRASLIN.siguienteID();
				// From here on, the menu, later lines and the finish flow use the line's recarga
				// number, which is how a new recarga gets its number on this screen.
				this.piShRecarga = oTrasLin.getiNum();

				// The values must follow the column order of the INSERT below. Units are written
				// with 0 decimals, the main quantity with piDeciCan decimals and the container
				// taras with 2 decimals, all through MdShared.FloatToString. Text fields are
				// wrapped in single quotes.
				pcCadenaValor = String.format(Locale.getDefault(),"%d",piInd) + "," + String.format(Locale.getDefault(),"%d",oTrasLin.getiNum()) + "," + String.format(Locale.getDefault(),"%03d",piSiguiente) + ",'" + oTrasLin.getcArti() + "'," + oTrasLin.getiPress() + ",'" 
								+ oTrasLin.getcSiUnid() + "'," + MdShared.FloatToString(oTrasLin.getdUndCan(), 4) + "," + MdShared.FloatToString(oTrasLin.getdUndTol(), 4) + ","
								+ String.format(Locale.getDefault(),"%d",oTrasLin.getiMedida()) + "," + MdShared.FloatToString(oTrasLin.getdTamU(), 6) + "," + MdShared.FloatToString(oTrasLin.getdTamC(), 6) + ","
								+ MdShared.FloatToString(oTrasLin.getdMulti(), 2) + "," + MdShared.FloatToString(oTrasLin.getdUCom(), 0) + "," + MdShared.FloatToString(oTrasLin.getdULog(), 0) + "," + MdShared.FloatToString(oTrasLin.getdULoB(), 0) + ","
								+ MdShared.FloatToString(oTrasLin.getdCalB(), 0) + "," + MdShared.FloatToString(oTrasLin.getdUAlm(), 2) + "," + MdShared.FloatToString(oTrasLin.getdUnidades(), 0) + ","
								+ MdShared.FloatToString(oTrasLin.getdCANAlm(), 2) + "," + MdShared.FloatToString(oTrasLin.getdCANBas(), 2) + "," + MdShared.FloatToString(oTrasLin.getdCANLog(), 2) + "," 
								+ MdShared.FloatToString(oTrasLin.getdCANCom(), 2) + "," + MdShared.FloatToString(oTrasLin.getdCANCsm(), 2) + "," + MdShared.FloatToString(oTrasLin.getdCantidad(), this.piDeciCan) + ","
								+ MdShared.FloatToString(oTrasLin.getdTara(), this.piDeciCan) + ",'" + oTrasLin.getcSiEnv() + "','" + oTrasLin.getcEnvAlmCod() + "',"
								+ String.format(Locale.getDefault(),"%d", oTrasLin.getiEnvAlmPrs()) + "," + MdShared.FloatToString(oTrasLin.getdEnvAlmTar(), 2) + ",'" + oTrasLin.getcEnvAlmTav() + "'," 
								+ MdShared.FloatToString(oTrasLin.getdEnvAlmCan(), this.piDeciCan) + ",'" + oTrasLin.getcEnvBasCod() + "'," + String.format(Locale.getDefault(), "%d",oTrasLin.getiEnvBasPrs()) + "," 
								+ MdShared.FloatToString(oTrasLin.getdEnvBasTar(), 2) + ",'" + oTrasLin.getcEnvBasTav() + "'," + MdShared.FloatToString(oTrasLin.getdEnvBasCan(), this.piDeciCan) + ",'";

				pcCadenaValor= pcCadenaValor + oTrasLin.getcEnvLogCod() + "'," + String.format(Locale.getDefault(),"%d", oTrasLin.getiEnvLogPrs()) + "," + MdShared.FloatToString(oTrasLin.getdEnvLogTar(), 2)
								+ ",'" + oTrasLin.getcEnvLogTav() + "'," + MdShared.FloatToString(oTrasLin.getdEnvLogCan(), this.piDeciCan) + ",'" + oTrasLin.getcEnvComCod() + "',"
								+ String.format(Locale.getDefault(),"%d", oTrasLin.getiEnvComPrs()) + "," + MdShared.FloatToString(oTrasLin.getdEnvComTar(), 2) + ",'" + oTrasLin.getcEnvComTav() + "',"
								+ MdShared.FloatToString(oTrasLin.getdEnvComCan(), this.piDeciCan) + ",'" + oTrasLin.getcEnvCsmCod() + "'," + String.format(Locale.getDefault(),"%d", oTrasLin.getiEnvCsmPrs()) + "," + MdShared.FloatToString(oTrasLin.getdEnvCsmTar(), 2)
								+ ",'" + oTrasLin.getcEnvCsmTav() + "'," + MdShared.FloatToString(oTrasLin.getdEnvCsmCan(), this.piDeciCan) + ",'" + oTrasLin.getcEnvPesCod() + "'," + String.format(Locale.getDefault(),"%d", oTrasLin.getiEnvPesPrs()) + "," + MdShared.FloatToString(oTrasLin.getdEnvPesTar(), 2) + ","
								+ "'" + oTrasLin.getcEnvPesTav() + "'," + MdShared.FloatToString(oTrasLin.getdEnvPesCan(), this.piDeciCan) + ","
								+ "'" + oTrasLin.getcTipoArt() + "'" + ",'" + this.pcPreparaLin + "')";

				pcQuery="INSERT INTO TrasLin(fiTral_Ind, fiTralNum, fiTralLin, fcTralArti, fiTralPress, fcTralSiUnd, fdTralUndCan, fdTralUndTol, fiTralMedi, fdTralTamU, fdTralTamC, fdTralMulti, fdTralUCom, fdTralULog, fdTralULoB, fdTralCalB, fdTralUAlm, fdTralUnd, fdTralCANAlm, fdTralCANBas,"
							+ "\tfdTralCANLog, fdTralCANCom, fdTralCANCsm, fdTralCan, fdTralTara, fcTralSiEnv, fcTralEnvAlmCod, fiTralEnvAlmPrs, fdTralEnvAlmTar, fcTralEnvAlmTaV, fdTralEnvAlmCan, fcTralEnvBasCod, fiTralEnvBasPrs, fdTralEnvBasTar, fcTralEnvBasTaV, fdTralEnvBasCan,"
							+ " fcTralEnvLogCod, fiTralEnvLogPrs, fdTralEnvLogTar, fcTralEnvLogTaV, fdTralEnvLogCan, fcTralEnvComCod, fiTralEnvComPrs, fdTralEnvComTar, fcTralEnvComTaV, fdTralEnvComCan, fcTralEnvCsmCod, fiTralEnvCsmPrs, fdTralEnvCsmTar, fcTralEnvCsmTaV, fdTralEnvCsmCan,"
							+ " fcTralEnvPesCod, fiTralEnvPesPrs, fdTralEnvPesTar, fcTralEnvPesTaV, fdTralEnvPesCan, fcTralTipArt, fcTralPreparada ) VALUES (" + pcCadenaValor;
				db.execSQL(pcQuery);

				// Actualizamos stock sin trz
				String CodEmi="R", dos="V";
				// Stock for the whole line, with the previous quantity and units passed as 0
				// because the line is new. "R" and "V" are the codes the other stock calls in this
				// fragment pass as well.
				this.gestorALMA.ActuAlmacen(oTrasLin.getcArti(), oTrasLin.getiPress(), this.pcShDos, 0, 0, CodEmi, oTrasLin.getdCantidad(), oTrasLin.getdUnidades(), dos, CodEmi, this.piDeciCan);

				// TRAZABLE DIRECTO A LAS RECARGAS
				if (oArticulo.getTrz().trim().equals("1") && !this.pcShTipoTRZ.trim().equals("0")){
					// Every TmpONE row left by the line dialog becomes one TrasLinTRZ row. Columns
					// are read by position: 4 is the lot, padded to 20, 5 to 8 are dates, 11 is
					// the quantity and 12 the units. fdTrzlSinMulti is always written as 0.
					Cursor oCurLoteFec = db.rawQuery("SELECT * FROM TmpONE ORDER BY fiONE_ind", null);
					if (oCurLoteFec.moveToFirst()) {
						do {
							// Each lot gets the next sub-number within this recarga and line, so
							// lots are numbered in the fiONE_ind order of the query.
							piTrasTrz = gestorTRASLinTRZ.LineaNEXT(this.piShRecarga, piSiguiente);
							pcQuery = String.format(Locale.getDefault(),"%d", this.piShRecarga) + "," + String.format(Locale.getDefault(),"%d", piSiguiente)
									+ "," + String.format(Locale.getDefault(),"%d", piTrasTrz) + "," + MdShared.FloatToString((float) oCurLoteFec.getInt(12), 0) + "," + MdShared.FloatToString(0, 4) + "," + MdShared.FloatToString(oCurLoteFec.getFloat(11), this.piDeciCan) 
									+ ",'" + MdShared.LPAD(oCurLoteFec.getString(4).trim(), 20) + "','" + oCurLoteFec.getString(5) + "','"	+ oCurLoteFec.getString(6) + "','" + oCurLoteFec.getString(7) + "','" + oCurLoteFec.getString(8) + "')";
							// Inserto LineaTrz
							pcQuery = "INSERT INTO TrasLinTRZ(fiTrzlCod, fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab) VALUES (" + pcQuery;
							db.execSQL(pcQuery);
							// Actualizamos ALMACENTRZ
							gestorALMATRZ.ActuAlmaTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), oCurLoteFec.getString(4), oCurLoteFec.getString(5), oCurLoteFec.getString(6), oCurLoteFec.getString(7), oCurLoteFec.getString(8), 0, 0, 0, CodEmi, oCurLoteFec.getFloat(11), oCurLoteFec.getInt(12), 0, dos, CodEmi, oGeneral.getDeciCan(), "0");

							// Actualizamos si está preparado
							gestorTRASLIN.Preparar(this.piShRecarga, piSiguiente);
						} while (oCurLoteFec.moveToNext());
					}
					oCurLoteFec.close();
					// TmpONE is emptied so the next line does not reuse these lots.
					db.delete("TmpONE", null, null);
				}

				// AUDITORIA SRCD
				if (plSRCD) gestorAUDI.Graba(990, "", 0, 0, 0, "", "", 0, 0, 0, oAgente.getCodigo(), 0, "Recarga " + String.format(Locale.getDefault(),"%d", this.piShRecarga));
			}

		} catch (Exception e) {
			// The error is shown with a blocking question and the method returns false. No
			// transaction is opened here, so statements that ran before the error stay applied.
			AvisoYN("ERROR (NuevaLinea)", e.getMessage(), getActivity());
			plRegraba= false;
		}
		return plRegraba;
	}

	/**
	 * RegrabaLinea
	 *@param TrasLin			*oTrasLin<code>TrasLin</code>
	 *@return	boolean
	 */
	private boolean RegrabaLinea(TrasLin oTrasLin){
		String pcQuery= "";
		String pcTipoEmi="", pcCampoWhere="";
		float pdAlmTar=0, pdBasTar=0, pdLogTar=0, pdComTar=0, pdCsmTar=0, pdPesTar=0;
		String pcAlmTav="0", pcBasTav="0", pcLogTav="0", pcComTav="0", pcCsmTav="0", pcPesTav="0";
		int piTralTrz=0;
		boolean plRegraba= true;


		if (!this.plPreparaLin) this.pcPreparaLin="1";
		else this.pcPreparaLin="0";

		try {
			// BUSCAMOS TARA Y TOLERANCIA DE ENVASES
			if (!oGeneral.getEnvases().trim().equals("0")) {
				if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1") ) {
					if (leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreEAlm()) )) {
						pdAlmTar = this.oArtEnv.getTara();
						pcAlmTav = this.oArtEnv.getVArTara();
					}
				}

				if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1") ) {
					if (leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreEBas()) )) {
						pdBasTar = this.oArtEnv.getTara();
						pcBasTav = this.oArtEnv.getVArTara();
					}
				}

				if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1") ) {
					if (leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreELog()) )) {
						pdLogTar = this.oArtEnv.getTara();
						pcLogTav = this.oArtEnv.getVArTara();
					}
				}

				if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1") ) {
					if (leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreECom()) )) {
						pdComTar = this.oArtEnv.getTara();
						pcComTav = this.oArtEnv.getVArTara();
					}
				}

				if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1") ) {
					if (leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreECsm()) )) {
						pdCsmTar = this.oArtEnv.getTara();
						pcCsmTav = this.oArtEnv.getVArTara();
					}
				}

				if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1") ) {
					if (leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreEPes()) )) {
						pdPesTar = this.oArtEnv.getTara();
						pcPesTav = this.oArtEnv.getVArTara();
					}
				}
			}
			
			oTrasLin.setdEnvAlmTar(pdAlmTar); oTrasLin.setdEnvBasTar(pdBasTar); oTrasLin.setdEnvLogTar(pdLogTar);
			oTrasLin.setdEnvComTar(pdComTar); oTrasLin.setdEnvCsmTar(pdCsmTar);	oTrasLin.setdEnvPesTar(pdPesTar);

			oTrasLin.setcEnvAlmTav(pcAlmTav); oTrasLin.setcEnvBasTav(pcBasTav); oTrasLin.setcEnvLogTav(pcLogTav);
			oTrasLin.setcEnvComTav(pcComTav); oTrasLin.setcEnvCsmTav(pcCsmTav);	oTrasLin.setcEnvPesTav(pcPesTav);


			int piRecarga  = oTrasLin.getiNum();
			int piLin=oTrasLin.getiLin();
			pcQuery = "SELECT fcTralArti FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(),"%d",piRecarga) + " AND TrasLin.fiTralLin  = " + String.format(Locale.getDefault(),"%d",piLin);

			if ( this.ExecuteScalar(pcQuery)> 0) {
				if (!oArticulo.getTrz().trim().equals("1") || this.pcShTipoTRZ.trim().equals("0")) {
					// Unlike NuevaLinea, a non-traceable article, or lot handling turned off,
					// forces prepared "1" even when LinNoTRZRec made it "0".
					this.pcPreparaLin="1";
				}

				// En donde procede
				pcCampoWhere = " WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(),"%d",piRecarga) + " AND TrasLin.fiTralLin  = " + String.format(Locale.getDefault(),"%d",piLin);

				pcQuery = "UPDATE TrasLin SET fdTralUnd = " + MdShared.FloatToString(oTrasLin.getdUnidades(), 0)
						+ ", fdTralCANAlm = " + MdShared.FloatToString(oTrasLin.getdCANAlm(), 2) + ", fdTralCANBas = " + MdShared.FloatToString(oTrasLin.getdCANBas(), 2)
						+ ", fdTralCANLog = " + MdShared.FloatToString(oTrasLin.getdCANLog(), 2) + ", fdTralCANCom = " + MdShared.FloatToString(oTrasLin.getdCANCom(), 2)
						+ ", fdTralCANCsm = " + MdShared.FloatToString(oTrasLin.getdCANCsm(), 2) + ", fdTralCan = " + MdShared.FloatToString(oTrasLin.getdCantidad(), this.piDeciCan)
						+ ", fdTralTara = "	+ MdShared.FloatToString(oTrasLin.getdTara(), this.piDeciCan);
				pcQuery = pcQuery + ", fcTralSiEnv = '" + oTrasLin.getcSiEnv()	+ "', fcTralEnvAlmCod = '" + oTrasLin.getcEnvAlmCod()
						+ "', fiTralEnvAlmPrs = " + String.format(Locale.getDefault(),"%d", oTrasLin.getiEnvAlmPrs())
						+ ", fdTralEnvAlmTar = " + MdShared.FloatToString(oTrasLin.getdEnvAlmTar(), 2) + ", fcTralEnvAlmTaV = '" + oTrasLin.getcEnvAlmTav()
						+ "', fdTralEnvAlmCan = " + MdShared.FloatToString(oTrasLin.getdEnvAlmCan(), this.piDeciCan)
						+ ", fcTralEnvBasCod = '" + oTrasLin.getcEnvBasCod() + "', fiTralEnvBasPrs = " + String.format(Locale.getDefault(),"%d",oTrasLin.getiEnvBasPrs())
						+ ", fdTralEnvBasTar = " + MdShared.FloatToString(oTrasLin.getdEnvBasTar(), 2)	+ ", fcTralEnvBasTaV = '" + oTrasLin.getcEnvBasTav()
						+ "', fdTralEnvBasCan = " + MdShared.FloatToString(oTrasLin.getdEnvBasCan(), this.piDeciCan);

				pcQuery = pcQuery + ", fcTralEnvLogCod = '" + oTrasLin.getcEnvLogCod() + "', fiTralEnvLogPrs = " + String.format(Locale.getDefault(),"%d", oTrasLin.getiEnvLogPrs())
						+ ", fdTralEnvLogTar = " + MdShared.FloatToString(oTrasLin.getdEnvLogTar(), 2)	+ ", fcTralEnvLogTaV = '" + oTrasLin.getcEnvLogTav()
						+ "', fdTralEnvLogCan = " + MdShared.FloatToString(oTrasLin.getdEnvLogCan(), this.piDeciCan)
						+ ", fcTralEnvComCod = '" + oTrasLin.getcEnvComCod() + "', fiTralEnvComPrs = " + String.format(Locale.getDefault(),"%d", oTrasLin.getiEnvComPrs())
						+ ", fdTralEnvComTar = " + MdShared.FloatToString(oTrasLin.getdEnvComTar(), 2)	+ ", fcTralEnvComTaV = '" + oTrasLin.getcEnvComTav()
						+ "', fdTralEnvComCan = " + MdShared.FloatToString(oTrasLin.getdEnvComCan(), this.piDeciCan)
						+ ", fcTralEnvCsmCod = '" + oTrasLin.getcEnvCsmCod() + "', fiTralEnvCsmPrs = " + String.format(Locale.getDefault(),"%d", oTrasLin.getiEnvCsmPrs())
						+ ", fdTralEnvCsmTar = " + MdShared.FloatToString(oTrasLin.getdEnvCsmTar(), 2)	+ ", fcTralEnvCsmTaV = '" + oTrasLin.getcEnvCsmTav()
						+ "', fdTralEnvCsmCan = " + MdShared.FloatToString(oTrasLin.getdEnvCsmCan(), this.piDeciCan)
						+ ", fcTralEnvPesCod = '" + oTrasLin.getcEnvPesCod() + "', fiTralEnvPesPrs = " + String.format(Locale.getDefault(),"%d", oTrasLin.getiEnvPesPrs())
						+ ", fdTralEnvPesTar = " + MdShared.FloatToString(oTrasLin.getdEnvPesTar(), 2)	+ ", fcTralEnvPesTaV = '" + oTrasLin.getcEnvPesTav()
						+ "', fdTralEnvPesCan = " + MdShared.FloatToString(oTrasLin.getdEnvPesCan(), this.piDeciCan)
						+ ", fcTralPreparada = '" + this.pcPreparaLin + "'";			
				pcQuery = pcQuery + pcCampoWhere;

				db.execSQL(pcQuery);

				pcTipoEmi = "R";pcTipoEmi=pcTipoEmi.trim();
				this.gestorALMA.ActuAlmacen(oTrasLin.getcArti(),oTrasLin.getiPress(),this.pcShDos, pdCanAntes, pdUndAntes, pcTipoEmi, oTrasLin.getdCantidad(), oTrasLin.getdUnidades(),"V", pcTipoEmi, this.piDeciCan);

				if (oArticulo.getTrz().trim().equals("1") && !this.pcShTipoTRZ.trim().equals("0")) {

					// Old lot rows are read by position (3 units, 5 quantity, 6 lot, 7 to 10
					// dates). Each one is sent to ActuAlmaTRZ with negated quantity and units and
					// a final "1", which undoes its stock effect before the rows are deleted.
					pcQuery = "SELECT * FROM TraslinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(),"%d",piRecarga) + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(),"%d",piLin);
					Cursor oCurLote = db.rawQuery(pcQuery, null);
					if (oCurLote.moveToFirst()) {
						do {
							// Actualizo regresando con la cantidad estaba antes.
							this.gestorALMATRZ.ActuAlmaTRZ(oTrasLin.getcArti(),oTrasLin.getiPress(),oCurLote.getString(6), oCurLote.getString(7), oCurLote.getString(8), oCurLote.getString(9),oCurLote.getString(10), 0, 0, 0, pcTipoEmi,
													0 - oCurLote.getFloat(5), 0 - oCurLote.getFloat(3), 0, "V", pcTipoEmi, this.piDeciCan, "1");
						} while (oCurLote.moveToNext());
					}

					oCurLote.close();
	                
					pcQuery = "DELETE FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(),"%d",piRecarga) + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(),"%d",piLin);
					db.execSQL(pcQuery);
	
					// The new lots are inserted and booked exactly as in NuevaLinea, reusing this
					// line's number, and TmpONE is emptied afterwards.
					Cursor oCurLoteFec = db.rawQuery("SELECT * FROM TmpONE ORDER BY fiONE_ind", null);				
					if (oCurLoteFec.moveToFirst()) {
						do {
							piTralTrz =  gestorTRASLinTRZ.LineaNEXT(piRecarga,piLin);
							pcQuery = String.format(Locale.getDefault(),"%d", this.piShRecarga) + "," + String.format(Locale.getDefault(),"%d", piLin)
										+ "," + String.format(Locale.getDefault(),"%d", piTralTrz) + "," + MdShared.FloatToString((float) oCurLoteFec.getInt(12),0) + "," + MdShared.FloatToString(0, 4) + "," + MdShared.FloatToString(oCurLoteFec.getFloat(11), this.piDeciCan) 
										+ ",'" + MdShared.LPAD(oCurLoteFec.getString(4).trim(), 20) + "','" + oCurLoteFec.getString(5) + "','"	+ oCurLoteFec.getString(6) + "','" + oCurLoteFec.getString(7) + "','" + oCurLoteFec.getString(8) + "')";
							// Inserto LineaTrz
							pcQuery = "INSERT INTO TrasLinTRZ(fiTrzlCod, fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab) VALUES (" + pcQuery;
							db.execSQL(pcQuery);
                          
							// Actualizamos Almacen.
							gestorALMATRZ.ActuAlmaTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), oCurLoteFec.getString(4), oCurLoteFec.getString(5), oCurLoteFec.getString(6), oCurLoteFec.getString(7), oCurLoteFec.getString(8), 0, 0, 0, pcTipoEmi, oCurLoteFec.getFloat(11),
														oCurLoteFec.getInt(12), 0, "V", pcTipoEmi, oGeneral.getDeciCan(), "0");

							// Actualizamos si está preparado
							gestorTRASLIN.Preparar(piRecarga, piLin);
						}  while  (oCurLoteFec.moveToNext());
					}
					oCurLoteFec.close();
					db.delete("TmpONE", null, null);
          	    }
			}
		}  catch (Exception e) {
            AvisoYN("ERROR (RegrabaLinea)", e.getMessage(), getActivity());
			plRegraba= false;
		}
		return plRegraba;
	}

	// CANCELAR ================================================================================
	/**
	 * Con articulo vacio finaliza el documento; si no, borra los campos.
	 */
	private void Cancelar() {		
		if (etArticulo.getText().toString().trim().equals("")) this.FinDOCU();
		else {
			etArticulo.setText("");etPrese.setText("000");etPrese.setFocusable(false);
			tvDescripcion.setText("");tvRes.setText("");tvTacto.setText("");plYaArti=false;
			this.pdCanAntes=0;this.pdUndAntes=0;this.piFoco=1;
			this.plBarras=false;this.pcAgruBarras= "";
			gestorONE.Acerado();
			this.oTmpONE=null;	PonerFoco();
		}
	}

    /**
     * Trata un codigo leido por escaner segun su longitud.
     */
	private void LeidoScan( String pcLeido) {
			int lc_iTama=pcLeido.length();
			// Mas de 15 caracteres: dialogo EAN
			if (lc_iTama > 15 ){  DialogoEAN(pcLeido);}
			else
			{	// Codigos de barras de 8, 12, 13 o 14 digitos
				if  (lc_iTama == 13 || lc_iTama == 8  || lc_iTama == 14 || lc_iTama == 12 ) LeeBarras(pcLeido);
				else
				{	etArticulo.setText("");etArticulo.requestFocus();
				}
			}		
	}

    /**
     * Lee BARRAS
     * Ejecuta SQL para localizar BARRAS.
     * @String pcLeido = código de barra leído
     */

   private  void LeeBarras(String pcLeido){	
		try {			
			String pcSQL;
			pcAgruBarras= "";

			pcLeido = MdShared.LPAD(pcLeido, 15); 

			// EJECUTAMOS SQL BARRAS
			pcSQL = "SELECT * FROM CODBARR WHERE fcBarrCod  = ?";
			int piPanel=0;
			String pcArticulo="";
			int piPress=0;
			Cursor BarraLee= db.rawQuery(pcSQL, new String[] { pcLeido });
			if (BarraLee.moveToFirst()) {
				do {
					pcArticulo = BarraLee.getString(2);
					piPress = BarraLee.getInt(3);
					pcAgruBarras= BarraLee.getString(4);
					piPanel++;
				} while (BarraLee.moveToNext());
			}
			BarraLee.close();
			// FIN SQL BARRAS
			if (piPanel==0){
				DialogoAviso("","Artículo inexistente", "", false);
				Limpia();
			}
			else {
				if (piPanel > 1)
					EligeDialogoBarras(pcLeido);
				else 
					LocalizadoArt(pcArticulo, String.format(Locale.getDefault(), "%03d", piPress));
			}
		}

		catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
	  }    		
   }


    /**
     * EligeBarras [DialogoBarras].
     * Por si hay varios artículos para ese código de barra.
     * @param String pcBarras = código de barra leído
     * @return void
     */

   private void EligeDialogoBarras(String pcBarras){
		this.plTesteandoEAN=true;
		BarrDialogo = new DialogoBarras();
		BarrDialogo.mListener = this;
		BarrDialogo.setCancelable(false);
		BarrDialogo.db = db;
		BarrDialogo.pcBarras = pcBarras;
		BarrDialogo.show(getFragmentManager(), "");
	}
   DialogoBarras BarrDialogo;

    /**
     * Respuesta al cuadro de Dialogo ElegirBARRAS
     * @param String pcYN = S/N
     * @param String pcArt=Código Artículo
     * @param String pcPres=Presentación
     * @return void
     */

   @Override
   public void setDevolver(String pcYN, String pcArt, String pcPres){
		this.plTesteandoEAN=false;
		if (pcYN.trim().equals("Y") && ! pcArt.trim().equals("") ) LocalizadoArt(pcArt, pcPres);
		else Limpia();
		// Cerramos dialogo	
		BarrDialogo.dismiss();	
   }

    /**
     * Carga el articulo localizado por codigo de barras.
     * @param String pcArt=Código Artículo
     * @param String pcPres=Presentación
     * @return void
     */

   private void LocalizadoArt(String pcArt, String pcPres){
		try	{	
			pcCodArt=pcArt; pcPrese=pcPres;
			this.plBarras = true;
			if (leeArt(pcCodArt, pcPres)) {
				if (TestArticulo()) {
					if (! ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
						PintaArticulo();	DialogoLin("","", 0);
					}else	Limpia();
				}else Limpia();
			}
			else {	
				DialogoAviso("","Artículo inexistente", "", false);
				Limpia();
			}
		}
		catch (Exception ex)	{
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Carga punteros en Gestores.
     * @return Void
     */

   private void CargaGestores(){
		gestorGEN =  new GestorGeneral(this.db); 
		gestorAGE = new GestorAgente(this.db); 	
		gestorART =  new GestorArt(this.db);	
		gestorAUDI =  new GestorAuditoria(this.db); 
		gestorTRASCAB = new GestorTrasCAB(this.db); 	
		gestorTRASLIN = new GestorTrasLIN(this.db); 
		gestorTRASLinTRZ  = new GestorTrasLinTRZ(this.db);
		gestorALMA = new GestorAlmacen(this.db);	
		gestorALMATRZ = new GestorAlmacenTRZ(this.db);
		gestorONE = new GestorTmpONE (this.db);	
		gestorTMPXMA= new GestorTmpXma(this.db);
		gestorTMPXML= new GestorTmpXml(this.db);
		gestorTRASENV = new GestorTrasENV(this.db);
		gestorTMPENV = new GestorTmpEnv(this.db);
	}

    /**
     * Carga general y retorna True o False según correcto o no.
     * @return boolean
     */

   private boolean CargaGenerales(){			
		try {				
			oGeneral = gestorGEN.leeGeneral();
			return true;
		}
		catch (Exception ex)	{
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

    /**
     * Carga agente y retorna True o False según correcto o no.
     * @return boolean
     */

   private boolean CargaAgente(){
		try {
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());

			if (oAgente != null) {
				return true;
			}
			return false;
		}
		catch (Exception ex)	{
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

    /**
     * Carga la cabecera y retorna True o False según correcto o no.
     * @return boolean
     */

   private boolean CargaCAB(){
		try {
			// Leemos el CABECERA.
			oTrasCab = gestorTRASCAB.leeCabReca(this.piShRecarga);
			if (oTrasCab != null)  return true;
			else return false;
		}
		catch (Exception ex)	{
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

    /**
     * Carga la cabecera (Con emisor) y retorna True o False según correcto o no.
     * @return boolean
     */

   private boolean CargaCABEmi(){
		try {
			// Leemos el CABECERA.
			oTrasCab = gestorTRASCAB.leeCabReca(this.piShEmiCarga);
			if (oTrasCab != null) {
				this.piShRecarga = this.piShEmiCarga;
                return true;
            }
			return false;
		}
		catch (Exception ex) {
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

    /**
     * Siempre retorna true.
     * @return boolean
     */

	private boolean LOADRecaLineas(){
		return true;
	}

    /**
     * Borra las preferencias de catalogo.
     */
	public void  DeleteCataPosi(){
		((Activity) getActivity()).getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
		.remove("division").remove("familiaArt").remove("subfamiliaArt").remove("Filtro").remove("SubFiltro")
		.remove("posiArt").remove("divCata").remove("famCata").remove("subfCata").remove("posiCata").commit();
	}


    /**
     *  Muestra un dialogo de aviso; con plEsperar muestra SI/NO y espera la respuesta.
     *  SI graba envases (si procede) y pregunta si se imprime la recarga.
     * @param String  titulo
     * @param  String msj1
     * @param  String msj2
     * @param        boolean: Y necesita respuesta.
     */

	public void DialogoAviso(String pcTitulo, String pcMsj1, String pcMsj2, boolean plEsperar) {

		try {

			if (plEsperar) {
				this.handler = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						throw new RuntimeException();
					}
				});
			}

			this.customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
			this.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.customDialog.setCancelable(false);
			this.customDialog.setContentView(R.layout.dialogo_comun);

			TextView txtTitulo = (TextView) this.customDialog.findViewById(R.id.tvTitulo);
			txtTitulo.setText(pcTitulo);

			TextView txtMensaje = (TextView) this.customDialog.findViewById(R.id.tvMsj1);
			txtMensaje.setText(pcMsj1);

			TextView txtMensaje2 = (TextView) this.customDialog.findViewById(R.id.tvMsj2);
			txtMensaje2.setText(pcMsj2);

			LinearLayout lyButtonYN = (LinearLayout) this.customDialog.findViewById(R.id.lyBtYN);
			LinearLayout lyButtonAcep = (LinearLayout) this.customDialog.findViewById(R.id.lyBtAcep);

			txtMensaje.setText(pcMsj1);
			if (!plEsperar) {
				lyButtonYN.setVisibility(View.GONE);
				lyButtonAcep.setVisibility(View.VISIBLE);
			} else {
				lyButtonYN.setVisibility(View.VISIBLE);
				lyButtonAcep.setVisibility(View.GONE);
			}


			Button btnNo = (Button) this.customDialog.findViewById(R.id.btNo);
			btnNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					plResul=false;
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();
				}
			});

			Button btnSi = (Button) this.customDialog.findViewById(R.id.btSi);
			btnSi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// SI is used by every waiting call here, and with containers enabled it
					// recalculates and saves them before printing. Order matters: fxOrdenaRC fills
					// the delivered counts in TmpEnvase, fxOrdenaTRC balances them, and
					// GrabarEnvases copies the result to TrasEnv and stock.
					if (! oGeneral.getEnvases().trim().equals("0") && ! pcParTrasEnv.trim().equals("0")) {
						fxOrdenaRC();
						fxOrdenaTRC();
						GrabarEnvases();
					}
					// DialogoImprimir runs its own nested loop, which its buttons end. The lines
					// after this call run only once that inner loop has ended.
					DialogoImprimir("Imprimir recarga","","¿Confirma Imprimir recarga ("+  String.format(Locale.getDefault(),"%d",piShRecarga) +")?", true);
					// By now DialogoImprimir has replaced handler and customDialog with its own.
					// Its handler also throws, so this message still ends this method's outer
					// loop, and plResul is true when that happens.
					plResul=true;
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();
				}
			});


			Button btnAceptar = (Button) this.customDialog.findViewById(R.id.btAceptar);
			btnAceptar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customDialog.dismiss();
					PonerFoco();
				}
			});

			if (this.customDialog.isShowing()) this.customDialog.dismiss();
			this.customDialog.show();

			if (plEsperar) {
				try {
					Looper.loop();
				}
				catch(RuntimeException e) {
					this.customDialog.dismiss();
				}
			}

		} catch (Exception ex) {
			this.customDialog.dismiss();
		}
	}
    // Alert para la impresión de la recarga

    /**
     *  Muestra un dialogo que pregunta si se imprime.
     *  SI imprime; SI y NO acaban la espera, y quien lo llama termina la recarga y sale.
     * @param String  titulo
     * @param  String msj1
     * @param  String msj2
     * @param        boolean: Y necesita respuesta.
     */

    public void DialogoImprimir(String pcTitulo, String pcMsj1, String pcMsj2, boolean plEsperar) {

        try
		{
            this.customDialog.dismiss();
            if (plEsperar)
			{
                this.handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }

            this.customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            this.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.customDialog.setCancelable(false);
            this.customDialog.setContentView(R.layout.dialogo_comun);

            TextView txtTitulo = (TextView) this.customDialog.findViewById(R.id.tvTitulo);
            txtTitulo.setText(pcTitulo);

            TextView txtMensaje = (TextView) this.customDialog.findViewById(R.id.tvMsj1);
            txtMensaje.setText(pcMsj1);

            TextView txtMensaje2 = (TextView) this.customDialog.findViewById(R.id.tvMsj2);
            txtMensaje2.setText(pcMsj2);

            LinearLayout lyButtonYN = (LinearLayout) this.customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lyButtonAcep = (LinearLayout) this.customDialog.findViewById(R.id.lyBtAcep);

            txtMensaje.setText(pcMsj1);
            if (!plEsperar)
			{
                lyButtonYN.setVisibility(View.GONE);
                lyButtonAcep.setVisibility(View.VISIBLE);
            }
			else
			{
                lyButtonYN.setVisibility(View.VISIBLE);
                lyButtonAcep.setVisibility(View.GONE);
            }


            Button btnNo = (Button) this.customDialog.findViewById(R.id.btNo);
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { handler.sendMessage(handler.obtainMessage()); customDialog.dismiss();}
            });

            // Both answers end the nested loop so the caller can finish the recarga and exit; SI
            // first opens the print screen.
            Button btnSi = (Button) this.customDialog.findViewById(R.id.btSi);
            btnSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { Imprimir(); handler.sendMessage(handler.obtainMessage()); customDialog.dismiss();}
            });


            Button btnAceptar = (Button) this.customDialog.findViewById(R.id.btAceptar);
            btnAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();PonerFoco();
                }
            });

            if (!this.customDialog.isShowing()) this.customDialog.dismiss();
            this.customDialog.show();

            if (plEsperar)
			{
                try {
                    Looper.loop();
                }
				catch(RuntimeException e) {
                    this.customDialog.dismiss();
                }
            }

        }
		catch (Exception ex)
		{
            this.customDialog.dismiss();
        }
    }

    /**
     * Llama a FrmAcotaRecarga
     * Con el número de recarga.
     *
     * @return void
     */

    public void Imprimir() {
        try
		{
			Intent StartAcotaRecarga = new Intent(getActivity(), FrmAcotaRecarga.class);
			StartAcotaRecarga.putExtra("Recarga", this.piShRecarga);
			startActivity(StartAcotaRecarga);
		}
		catch (Exception ex)
		{
			Toast.makeText(getActivity(),ex.getMessage(),Toast.LENGTH_LONG).show();
		}
    }


    /**
     *  Muestra un alert con texto y el boton ACEPTAR.
     */
	public void Aviso(String pcTit,String pcMens){
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		if (pcTit.trim().equals("")) alert.setTitle("Teradroid (Soluciones Norte)");
		else alert.setTitle(pcTit);

		alert.setMessage(pcMens);
		alert.setCancelable(false);

		alert.setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();dialog.dismiss();
				PonerFoco();		
			}
		});

		AlertDialog alerta = alert.create();	
		alerta.show();
	}


	/**
	 *  Muestra un alert para confirmar la respuesta y espera a que se pulse SI o NO.
	 * @param String  pcTit
	 * @param  String pcMens
	 * @return boolean
	 */
    public boolean AvisoYN(String pcTit,String pcMens, Context pcondigo){
		
		  final Handler handler = new Handler()	{
		        @Override
		        public void handleMessage(Message msg) {
		          throw new RuntimeException();
		        }
          };
        
		  AlertDialog.Builder alert = new AlertDialog.Builder(pcondigo);
		  
		  alert.setTitle(pcTit);
		  alert.setMessage(pcMens);

		  alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
				  plResul = true;		
		          handler.sendMessage(handler.obtainMessage());
			  }		 	
		  });

		  alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		    	  plResul = false;
		    	  handler.sendMessage(handler.obtainMessage());
		      }			 	
		    });

		  alert.show();	
		  
		  try {Looper.loop();}
		  catch(RuntimeException e) {} 		
		  return plResul;
	}

    /**
     * Muestra un alert y cierra la actividad.
     * @param String pcMens
     */
	private void CerrarActivity(String pcMens){
		Aviso("",pcMens);
		getActivity().finish();
	}

	/**
	 * Pone el foco de nuevo al cerrar un DIALOG.
	 */
	 private void PonerFoco() {
		switch (piFoco) {		
		    case 1:
		    	etArticulo.requestFocus();
		         break;
		    case 2:
		    	etPrese.requestFocus();
		        break;
		    default: etArticulo.requestFocus();
		}			
	}	

	/**
	 * Creates a new GestorBD on each call, and onActivityResult calls it again whenever db is
	 * closed. Failure shows a toast and returns false.
	 */
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(getActivity());
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception ex) {
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Lets the host set plCerrado, which stops the article focus handler from resetting the
	 * keyboard while the screen is being left.
	 */
	public void ArrasTrado(boolean plCerrado) {
		this.plCerrado = plCerrado;
	}
	
	/**
	 * Turns commas into dots before Integer.parseInt, so any decimal text fails: "12" gives 12,
	 * but "1,5" becomes "1.5", throws NumberFormatException and gives 0.
	 */
	private int StringToInteger(String pcDato){
		int retval = 0;
		try {
			retval = Integer.parseInt(pcDato.trim().replace(",","."));
		} catch(NumberFormatException nfe) {
			retval=0;
		}
		return retval;
	}	
	
	/**
	 * Modifica(int piRecarga, int piLinea)
	 *@param int      				*piRecarga<code>int</code>
	 *@param int      				*piLinea<code>int</code>
	 *@return	Void
	 */
	public void Modifica(int piRecarga, int piTrasLin) {
		try {		
			// Lee TrasLin.
			this.oTrasLin = gestorTRASLIN.leeTrasLin(piRecarga, piTrasLin); 
			if (this.oTrasLin != null) {
				this.oArticulo = gestorART.leeArt(this.oTrasLin.getcArti(), String.format(Locale.getDefault(),"%03d",this.oTrasLin.getiPress()),this.plCalMaxUV);
				if (this.oArticulo != null) {
					pcCodArt= this.oArticulo.getCodigo();
					pcPrese= String.format(Locale.getDefault(),"%03d",oArticulo.getPrese());
					if (TestArticulo()) {
						PintaArticulo();DialogoLin("0", "1",piTrasLin);
					}
					else {
						Aviso("Modificación de linea", "Test Artículo erróneo");Cancelar();
					}
				} else {
					Aviso("Modificación de linea", "Objeto Artículo erróneo");Cancelar();
				}	
			} else {
				Aviso("Modificación de linea", "Objeto Linea erróneo");Cancelar();
			}
		} catch (Exception ex) {
			Aviso("Error", ex.getMessage());
		}
	}

    /**
     * FinDOCU
     *Llama a salida segun el caso
     *@return	Void
     */
	private void FinDOCU() {
		// PREPARADO
		if (!pcShTipoTRZ.trim().equals("0")) {
			if (AcumDifeTRZ(false) || TesteaSinPreparadas(this.piShRecarga )) { // PROCESO SRCD
				try {
					Intent StartVP = new Intent(getActivity(),FrmVPXm.class);
					Bundle bundleVP = new Bundle();
					bundleVP.putString("UsuVar", oAgente.getVAR());
					bundleVP.putInt("Recarga", this.piShRecarga);
					StartVP.putExtras(bundleVP);	startActivityForResult(StartVP, 666);
				} catch(Exception ex) {
					ex.printStackTrace(); plYaCancelar = false;
				}
			}
			else {
				if (!this.pcBloqueo.trim().equals("")) {
					DialogoAviso("", this.pcBloqueo,"",false); Limpia();
				}else  FinDOCU2();
			}
		} else {
			if (TesteaSinPreparadas(this.piShRecarga)) {
				Intent StartVP = new Intent(getActivity(),FrmVPXm.class);
				Bundle bundleVP = new Bundle();
				bundleVP.putString("UsuVar", oAgente.getVAR());
				bundleVP.putInt("Recarga", this.piShRecarga);
				bundleVP.putBoolean("SinPrepa", true);
				StartVP.putExtras(bundleVP);	startActivityForResult(StartVP, 666);
			}else {
				FinDOCU2();
			}
		}
	}
	
	
	/**
	 * FinDOCU2
	 *Llama a salida segun el caso
	 *@return	Void
	 */
	private void FinDOCU2() {
		// 1ª paso, borrar cabecera si se ha quedado sin lineas..
		if (!gestorTRASLIN.HayLineas(piShRecarga)) {
			// The number is padded to three digits here, as in the other header deletes: recarga 7
			// is written as 007.
			String pcQuery = "DELETE FROM TrasCab WHERE TrasCab.fiTrasNum = " + String.format(Locale.getDefault(),"%03d", this.piShRecarga);
			db.execSQL(pcQuery);
			this.piShRecarga=0;
		}
		
		if (this.piShRecarga != 0) {
			if (oAgente.getREC().substring(1, 2).trim().equals("1") && ( (oAgente.getREC().substring(4, 5).trim().equals("2")) || (oAgente.getREC().substring(4, 5).trim().equals("3")) )) {
				if (!plKEY) // Pedimos la clave
					DialogoClave();
			} else plKEY=true;

			if (plKEY) {
				DialogoAviso("Abandona recarga", "", "¿Confirma finalizar recarga (" + String.format(Locale.getDefault(),"%d", this.piShRecarga) + ")?", true);
				this.plYaCancelar=false;

				if (plResul) {
					if (!gestorTRASLIN.HayLineas(piShRecarga)) {
						String pcQuery = "DELETE FROM TrasCab WHERE TrasCab.fiTrasNum = " + String.format(Locale.getDefault(),"%03d", this.piShRecarga);
						db.execSQL(pcQuery);
					}
					// AceraCopia is called on the TmpXml gestor before leaving, on both exit paths
					// of this method.
					gestorTMPXML.AceraCopia();
					Salida();
				}

			}		
		}
		else {
			gestorTMPXML.AceraCopia();
			Salida();
		}		
	}

    /**
     * Salida
     *Sale de la actividad
     *@return	Void
     */
	private void Salida() {
		if (this.db!= null) db.close();
		myBDAdapter.close();
		getActivity().finish();
	}

	/**
	 * Dialogo clave
	 */
	private void DialogoClave(){
		DialogoClave DialogoK = new DialogoClave();
		DialogoK.mListener = this;
		DialogoK.ogeneral = this.oGeneral;
		DialogoK.setCancelable(false);
		DialogoK.show(getFragmentManager(), "");
	}

	/**
	 * A rejected key leaves plKEY false, so the next finish attempt asks for the key again.
	 */
	@Override
	public void setOnFINSubmitListener(boolean plPulsaSalir) {
		// Only a confirmed key continues; a confirmed finish then exits as in FinDOCU2.
		if (plPulsaSalir){
			plKEY = true;
			DialogoAviso("Abandona recarga", "","¿Confirma finalizar recarga (" + String.format(Locale.getDefault(),"%d", this.piShRecarga) + ")?",true);
			if (plResul) {

				if (!gestorTRASLIN.HayLineas(piShRecarga)) {
					String pcQuery = "DELETE FROM TrasCab WHERE TrasCab.fiTrasNum = " + String.format(Locale.getDefault(),"%03d", this.piShRecarga);
					db.execSQL(pcQuery);
				}
				gestorTMPXML.AceraCopia();
				Salida();
			}
		}
	}

	/**
	 * Acumula en TmpXma las diferencias de trazabilidad de las lineas de la recarga
	 * AcumDifeTRZ
	 *@param boolean  plSoloBloqueo<code>boolean</code>
	 *@return	boolean
	 */
	private boolean AcumDifeTRZ(boolean plSoloBloqueo) {
		boolean plCambios=false;
		String pcArticulo="", pcSQL;
		int piTrasLin, piUnidades;
		float pdCan=0,pdDesUnd=0;
		try {

			this.pcBloqueo="";
			gestorTMPXMA.Acerado();
			gestorTMPXML.Acerado();
			// LEO LINEA TrasLin
			pcSQL = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(),"%d", this.piShRecarga) + " ORDER BY TrasLin.fiTralLin";
			Cursor curMaxUnd = db.rawQuery(pcSQL, null);
			if (curMaxUnd.moveToFirst()) {
				do {
					pcArticulo = curMaxUnd.getString(0);
					int piPress = curMaxUnd.getInt(1);
					if (this.leeArt(pcArticulo, String.format(Locale.getDefault(),"%03d",piPress))) {
						pdCan = curMaxUnd.getFloat(2);		// Cantidad
						piUnidades = (int) curMaxUnd.getFloat(3);
						piTrasLin = curMaxUnd.getInt(4);
						if (oArticulo.getTrz().trim().equals("1")){		// Trazable

							oByRef = gestorTRASLinTRZ.LineaTRZCompleta(piShRecarga, piTrasLin, pdCan, piUnidades, curMaxUnd.getFloat(5), oArticulo.getTipArt(), oArticulo.getMult(), oArticulo.getGEsUnd());

							// Only the first blocked lot is reported: once pcBloqueo holds text,
							// later lines skip the check. Lines with zero or negative quantity are
							// never checked. A failing check counts as not blocked.
							if (pdCan > 0 && this.pcBloqueo.trim().equals("")) {
								// COMPROBAR SI LOTE ESTA BLOQUEADO
								try {
									pcBloqueo= gestorTRASLinTRZ.LoteBloqueado(this.piShRecarga, piTrasLin, this.oArticulo.getCodigo(), this.oArticulo.getPrese());
								} catch (Exception ex) {
									pcBloqueo="";
								}

								if (!pcBloqueo.trim().equals("")) pcBloqueo="Lote "+ pcBloqueo.trim()+" del Articulo "+oArticulo.getCodigo().trim()+"/"+String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) +" bloqueado.";						
							}		

							if (!oByRef.islValor1()) // true -->Linea completa
							{		
								// Hay diferencias en la linea
								plCambios=true;
								pdDesUnd= oByRef.getdValor1();
								if (pdDesUnd < 0) pdDesUnd = 0 - pdDesUnd; // en negativo.

								// The first difference for an article inserts a row; later ones
								// add units, quantity and the third value to that row.
								oTmpXma = gestorTMPXMA.Lee(oArticulo.getCodigo(), oArticulo.getPrese());
								if (oTmpXma == null) {
									String pcCadenaValor= gestorTMPXMA.siguienteID()
											+ ", '" + oArticulo.getCodigo() + "',"
											+ String.format(Locale.getDefault(),"%03d", oArticulo.getPrese())
											+ " ," + 	MdShared.FloatToString(oByRef.getdValor2(), 0)
											+ " ," + 	MdShared.FloatToString(pdDesUnd, this.piDeciCan)	// Cantidad
											+ " ," + 	MdShared.FloatToString(oByRef.getdValor3(), this.piDeciCan);

									pcSQL= "INSERT INTO TmpXma(fiXma_Ind, fcXmaCodigo, fiXmaPres, fdXmaUnd, fdXmaCan, fdXmaSin) VALUES (" + pcCadenaValor + ")";
									db.execSQL(pcSQL);
								}
								else {
									pdCan   =  pdDesUnd + oTmpXma.getCan();
									float pdUnid =  oByRef.getdValor2() + oTmpXma.getUnd();
									float fdTemp =  oByRef.getdValor3() + oTmpXma.getCanSin();

									String pcCadenaValor= "fdXmaUnd = " +	MdShared.FloatToString(pdUnid, 0)
											+ " ,fdXmaCan = " +  MdShared.FloatToString(pdCan, this.piDeciCan)
											+ " ,fdXmaSin = " +  MdShared.FloatToString(fdTemp, this.piDeciCan);
									pcSQL = "UPDATE TmpXma SET " + pcCadenaValor + " WHERE TmpXma.fcXmaCodigo = '" + oArticulo.getCodigo() + "' AND TmpXma.fiXmaPres = "+ String.format(Locale.getDefault(),"%03d", oArticulo.getPrese());
									db.execSQL(pcSQL);
								}
							}
						}
					}
				} while  (curMaxUnd.moveToNext());
			}
			curMaxUnd.close();
		} catch (Exception e){
			AvisoYN("ERROR (Testeando TRZ)", e.getMessage(), getActivity());
		}	
		return plCambios;	
	}


    /**
     * Barajea
     *Reordena los lotes existentes para mantener la cantidad de las preparadas.
     *@return	Void
     */
	private void Barajea() {
		String pcArticulo="", pcSQL="", pcDesUnd="";
		int piPress, piTrasLin, piUnidades, piCorrecto=0, piLote, piNumXml;
		float pdCan, pdUnitario, pdStartOtro, pdNoSuma, pdDisponible, pdUndLote, pdCanLote;

		try {
			gestorTMPXMA.Acerado();
			pcSQL = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(),"%d", this.piShRecarga) + " ORDER BY TrasLin.fiTralLin";
			Cursor curMaxUnd = db.rawQuery(pcSQL, null);
			if (curMaxUnd.moveToFirst()) {
				do {
					pcArticulo = curMaxUnd.getString(0);
					piPress = curMaxUnd.getInt(1);
					if (this.leeArt(pcArticulo, String.format(Locale.getDefault(),"%03d",piPress))) {
						pdCan = curMaxUnd.getFloat(2);		// Cantidad
						piUnidades = (int) curMaxUnd.getFloat(3);
						piTrasLin = curMaxUnd.getInt(4);
						if (oArticulo.getTrz().trim().equals("1")) {
							oByRef = gestorTRASLinTRZ.LineaTRZCompleta(this.piShRecarga, piTrasLin, pdCan, piUnidades, curMaxUnd.getFloat(5), oArticulo.getTipArt(), oArticulo.getMult(), oArticulo.getGEsUnd());
							if (!oByRef.islValor1()) { 
								pcDesUnd = "";
								pdUnitario = oByRef.getdValor1();
								String pcFiltro = "SELECT * FROM TmpXml WHERE TmpXml.fcXmlCodigo  = '" +  oArticulo.getCodigo() + "'  AND TmpXml.fiXmlPres = " + String.format(Locale.getDefault(),"%03d", oArticulo.getPrese());

								// A negative difference is handled as its absolute value, but
								// piCorrecto 1 makes the inserted units and quantity negative.
								if (pdUnitario < 0)	{
									pdUnitario = 0 - pdUnitario;
									piCorrecto = 1;
								}
								else  piCorrecto= 0;

								Cursor oCurLoteFec = db.rawQuery(pcFiltro, null);
								boolean plPasai=false;
								pdStartOtro = 0;
								piLote = 0;

								if (oCurLoteFec.moveToFirst()) {
									do {
										// Takes from each lot the smaller of its available
										// quantity (column 5) and what is still missing. Example:
										// a difference of 10 with lots of 6 and 8 takes 6,
										// deleting the first row, then 4, leaving 4 in the second
										// row. The next row then sets plPasai and ends the loop.
										if (pdStartOtro < pdUnitario) {
											pdDisponible = oCurLoteFec.getFloat(5);
											if (pdDisponible > 0) {
												if (pdDisponible > (pdUnitario  - pdStartOtro)) pdNoSuma = pdUnitario  - pdStartOtro;
												else pdNoSuma = pdDisponible;

												// Lot rows for the line are numbered from 1 again
												// each time this method runs.
												piLote++;
												piNumXml = oCurLoteFec.getInt(3);
												pdUndLote = oCurLoteFec.getFloat(4);

												// Diferencia negativa: unidades y cantidad en negativo
												if (piCorrecto == 1) {
													pdUndLote = 0 - pdUndLote;
													pdCanLote = 0 - pdNoSuma;
												}
												else pdCanLote = pdNoSuma;

												pcDesUnd = String.format(Locale.getDefault(),"%d", this.piShRecarga) + "," +  String.format(Locale.getDefault(),"%d", piTrasLin) 
													+ "," + String.format(Locale.getDefault(),"%d", piLote) + "," +  MdShared.FloatToString(pdUndLote, 0) + "," +  MdShared.FloatToString(0, 4) + "," +  MdShared.FloatToString(pdCanLote, this.piDeciCan) + ",'" 
													+  oCurLoteFec.getString(6) + "','" +  oCurLoteFec.getString(7) + "','" + oCurLoteFec.getString(8) + "','" +  oCurLoteFec.getString(9) + "','" + oCurLoteFec.getString(10) + "')";

												// Inserto LineaTrz
												pcSQL = "INSERT INTO TrasLinTRZ(fiTrzlCod, fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, "
														+ "fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab) VALUES (" + pcDesUnd;
												db.execSQL(pcSQL);

												// Lot stock is booked only when lot handling is on
												// and the lot code is not blank.
												if (!this.pcShTipoTRZ.trim().equals("0") && (oArticulo.getTrz().trim().equals("1") && !oCurLoteFec.getString(6).trim().equals("")))
													this.ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), pdCanLote, (int) pdUndLote, "R", 0, 0, "R", MdShared.LPAD(oCurLoteFec.getString(6), 20), oCurLoteFec.getString(7), oCurLoteFec.getString(8), oCurLoteFec.getString(9), oCurLoteFec.getString(10));

												//Y ponemos bien la del XMLVirtual.
												pdCan =  pdDisponible - pdNoSuma;
												if (pdCan == 0)
												{
													pcSQL= "fcXmlLote = '" + oCurLoteFec.getString(6) + "'";
													// borrado en xml server virtual
													pcSQL = "DELETE FROM TmpXml WHERE fcXmlCodigo  = '" +  oArticulo.getCodigo() + "'  AND fiXmlPres = " + String.format(Locale.getDefault(),"%03d", oArticulo.getPrese()) + " AND fiXmlNum = " + String.format(Locale.getDefault(),"%d", piNumXml) + " AND " + pcSQL;
													db.execSQL(pcSQL);
												}
												else {
													pcSQL ="fdXmlCan = ";
													pcSQL = "UPDATE TmpXml SET  " +  pcSQL +  MdShared.FloatToString(pdCan, this.piDeciCan) + " WHERE TmpXml.fcXmlCodigo = '" +  oArticulo.getCodigo() + "'  AND fiXmlPres = " + String.format(Locale.getDefault(),"%03d", oArticulo.getPrese()) + " AND fiXmlNum = " + String.format(Locale.getDefault(),"%d", piNumXml) + " AND fcXmlLote = '" +  oCurLoteFec.getString(6) + "'";
													db.execSQL(pcSQL);
												}
												pdStartOtro=  pdStartOtro + pdNoSuma;
											}
										}
										else  plPasai = true;
									} while (oCurLoteFec.moveToNext() && plPasai == false);
								}
								oCurLoteFec.close();		

								// The lots did not cover the whole difference, so AnulaLinea and
								// AnuLinLotesTras are called for this line.
								if (pdStartOtro < pdUnitario) {
									this.gestorTRASLinTRZ.AnulaLinea(this.piShRecarga, piTrasLin);
									this.gestorALMATRZ.AnuLinLotesTras(this.piShRecarga,"V",piTrasLin, this.piDeciCan);
								}	
							}		
						}
					}
				} while (curMaxUnd.moveToNext());
			}
			curMaxUnd.close();
		}	
		catch (Exception ex)
		{
			AvisoYN("ERROR Barajeando", ex.getMessage(),getActivity());
		}
	}


    /**
     * ActuExiUnLote
     *Actualiza existencias de lote en particular.
     *@param	String			*lc_CodArti<code>String</code>
     *@param	int     		*liPress<code>int</code>
     *@param	float			*valor<code>float</code>
     *@param	int 			*liUnidades<code>int</code>
     *@param	String			*ico1<code>String</code>
     *@param	float			*vCompr<code>float</code>
     *@param	float			*vVenta<code>float</code>
     *@param	String			*ico2<code>String</code> (No se usa)
     *@return	Void
     */
	private void ActuExiUnLoteTRZ(String lc_CodArti, int liPress,  float valor, int liUnidades, String ico1, float vCompr, float vVenta, String ico2, String lcLote, String lcFecCad, String lcFecCon, String lcFecEnv, String lcFecFab) {
		if (!lc_CodArti.trim().equals("***"))
		{
			gestorALMATRZ.ActuAlmaTRZ(lc_CodArti,liPress,lcLote, lcFecCad, lcFecCon, lcFecEnv, lcFecFab, valor, liUnidades, 0,ico1, vCompr, vVenta,0, "D", "R", oGeneral.getDeciCan(),"0");
		}
	}

	/**
	 * Replaces the stored containers of the recarga with the TmpEnvase working rows. Columns 8 and
	 * 9 of each old TrasEnv row go to ActuAlmacen in the previous-quantity position, the one
	 * RegrabaLinea fills with pdCanAntes. The rows are then deleted, and each TmpEnvase row is
	 * inserted and booked with columns 9 and 10 as the new quantity.
	 */
	private void GrabarEnvases()
	{
		// Borrado de entregas en Almacen.
		// Leo TrasEnv, si recarga-->BORRARLAS, ACUMULAR EL TOTAL Y GRABAR LO NUEVO
		String pcQuery;
		float pnTOTENTOTH, pnTOTENTOTM;
		try	{	
			pcQuery = "SELECT * from TrasEnv WHERE TrasEnv.fiTravNum = " + String.format(Locale.getDefault(),"%d", this.piShRecarga);
			Cursor oCurEnvasex = db.rawQuery(pcQuery, null);
			if (oCurEnvasex.moveToFirst()) {
				do {
					// ENTREGAS
					pnTOTENTOTH = oCurEnvasex.getFloat(8);		
					// RECIBOS
					pnTOTENTOTM = oCurEnvasex.getFloat(9);		
					// Grabo Entrega
					if (pnTOTENTOTH != 0)
						this.gestorALMA.ActuAlmacen(oCurEnvasex.getString(1), oCurEnvasex.getInt(2), this.pcShDos, pnTOTENTOTH, 0, "R", 0, 0, "V", "R", this.piDeciCan);
					// grabo Recibo
					if (pnTOTENTOTM != 0)
						this.gestorALMA.ActuAlmacen(oCurEnvasex.getString(1), oCurEnvasex.getInt(2), this.pcShDos, pnTOTENTOTM, 0, "R", 0, 0, "V", "R", this.piDeciCan);
				} while (oCurEnvasex.moveToNext());
			}
			oCurEnvasex.close();

			// LIMPIO TODOS LOS ENVASES
			gestorTRASENV.BorraLineas(this.piShRecarga);	

			// GRABAR, pasando la tabla temporal a la bd.
			// INSERTO DATOS Y ACTUALIZO ALMACEN
			Cursor oCurEnvCAB = db.rawQuery("SELECT * FROM TmpEnvase", null);
			if (oCurEnvCAB.moveToFirst()) {
				do {
					pcQuery = String.format(Locale.getDefault(),"%d", this.piShRecarga) + ",'" + oCurEnvCAB.getString(1) + "'," + oCurEnvCAB.getInt(2) + ",'"
							+ this.pcShDos + "','" + oCurEnvCAB.getString(3) + "','" + oCurEnvCAB.getString(6) + "',"
							+ MdShared.FloatToString(oCurEnvCAB.getFloat(7), 2) + "," + MdShared.FloatToString(oCurEnvCAB.getFloat(8), 2) + "," + MdShared.FloatToString(oCurEnvCAB.getFloat(9), 2)
							+ "," + MdShared.FloatToString(oCurEnvCAB.getFloat(10), 2)	+ "," + MdShared.FloatToString(oCurEnvCAB.getFloat(11), 2) + ")";

					pcQuery = "INSERT INTO TrasEnv(fiTravNum, fcTravArt, fiTravPres, fcTravDOS, fcTravDesc, fcTravSwDep, fdTravEnt, fdTravRec, fdTravDepo, fdTravVenta, fdTravPrecio) VALUES (" + pcQuery;
					db.execSQL(pcQuery);
					
					pnTOTENTOTM = oCurEnvCAB.getFloat(9);		
					pnTOTENTOTH = oCurEnvCAB.getFloat(10);		

					if (pnTOTENTOTM != 0)
						this.gestorALMA.ActuAlmacen(oCurEnvCAB.getString(1), oCurEnvCAB.getInt(2), this.pcShDos, 0, 0, "R", pnTOTENTOTM,0, "V", "R", this.piDeciCan);
					if (pnTOTENTOTH != 0)
						this.gestorALMA.ActuAlmacen(oCurEnvCAB.getString(1), oCurEnvCAB.getInt(2), this.pcShDos, 0, 0, "R", pnTOTENTOTH, 0, "V", "R", this.piDeciCan);
				} while (oCurEnvCAB.moveToNext());
			}
			oCurEnvCAB.close();		
		} catch (Exception ex) {
			AvisoYN("ERROR (GrabarEnvases)", ex.getMessage(), getActivity());
		}
	}

	/**
	 * First sets fdEnvEnt to 0 on every row with a code. Then, for each line and each of its six
	 * container slots with a real code, it creates the TmpEnvase row from the container article if
	 * needed and adds the number of containers through ActuEntradas. These counts are then
	 * balanced by fxOrdenaTRC.
	 */
	private void fxOrdenaRC(){
	  try {
	  	String pcQuery = "UPDATE TmpEnvase SET fdEnvEnt = " + MdShared.FloatToString(0, 0) + " WHERE TmpEnvase.fcEnvCod <> ''";
		db.execSQL(pcQuery);
	  } catch (Exception Ex) {
			Aviso("ERROR (fxOrdena(1))",Ex.getMessage());
	  }
	  try {
		String	pcTipoEnvase ="";
		int pnDivEnv ; 
		float pnEntrada=0, pnCantidadEnv=0, pnDivisorEnv=0;
			  				
		String pcQuery = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fcTralEnvAlmCod, fiTralEnvAlmPrs, fdTralCANAlm, fdTralEnvAlmCan, fcTralEnvBasCod, fiTralEnvBasPrs, fdTralCANBas, fdTralEnvBasCan, fcTralEnvLogCod, fiTralEnvLogPrs, fdTralCANLog, fdTralEnvLogCan, "
				 +  "fcTralEnvComCod, fiTralEnvComPrs, fdTralCANCom, fdTralEnvComCan, fcTralEnvCsmCod, fiTralEnvCsmPrs, fdTralCANCsm, fdTralEnvCsmCan, fcTralEnvPesCod, fiTralEnvPesPrs, fdTralEnvPesCan, fdTralEnvPesTar FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(),"%d", this.piShRecarga);
		Cursor oCurLineas = db.rawQuery(pcQuery, null);
		if (oCurLineas.moveToFirst()) {
			do {
				//	Este lazo cubre todos los envases posibles Almacen, Base, Logistico, Compra, Consumo y Peso
				for (int piEnvase=1; piEnvase < 7; piEnvase++) {
					switch(piEnvase) {
						case 1: 	// Envases de almacen
							pcTipoEnvase = oCurLineas.getString(5);
							pnDivEnv = oCurLineas.getInt(6);
							pnCantidadEnv = oCurLineas.getFloat(7);pnDivisorEnv = oCurLineas.getFloat(8);
							break;
						case 2: 	// Envases de base
							pcTipoEnvase = oCurLineas.getString(9);
							pnDivEnv = oCurLineas.getInt(10);
							pnCantidadEnv = oCurLineas.getFloat(11);pnDivisorEnv = oCurLineas.getFloat(12);
							break;
						case 3:		// Envases logisticos
							pcTipoEnvase = oCurLineas.getString(13);
							pnDivEnv = oCurLineas.getInt(14);
							pnCantidadEnv = oCurLineas.getFloat(15);pnDivisorEnv = oCurLineas.getFloat(16);
							break;
						case 4: 	// Envases de compra
							pcTipoEnvase = oCurLineas.getString(17);
							pnDivEnv = oCurLineas.getInt(18);
							pnCantidadEnv = oCurLineas.getFloat(19);pnDivisorEnv = oCurLineas.getFloat(20);
							break;
						case 5: 	// Envases de consumo
							pcTipoEnvase = oCurLineas.getString(21);
							pnDivEnv = oCurLineas.getInt(22);
							// For the consumption slot, when the value at select position 12 reads
							// "2", the line's units (position 3) are used instead of the
							// consumption quantity.
							if ( oCurLineas.getString(12).trim().equals("2"))
								pnCantidadEnv = oCurLineas.getInt(3);
							else
								pnCantidadEnv = oCurLineas.getFloat(23);

							pnDivisorEnv = oCurLineas.getFloat(24);
							break;
						default: 	// 6: Envases de peso
							pcTipoEnvase = oCurLineas.getString(25);
							pnDivEnv = oCurLineas.getInt(26);
							pnCantidadEnv = oCurLineas.getFloat(2);
							pnDivisorEnv = oCurLineas.getFloat(27);
							break;
					} // Fin SWITCH
					// ENVASES, buscamos informacion y grabamos. 
					if (!pcTipoEnvase.trim().equals("")) {
						if (!pcTipoEnvase.trim().equals("-1")) {
							// This reads the container article into oArticulo, replacing the line
							// article that other methods expect there.
							oArticulo = gestorART.leeArt(pcTipoEnvase, String.format(Locale.getDefault(),"%03d",pnDivEnv), this.plCalMaxUV);
							if (oArticulo != null) {
								oTmpEnv = gestorTMPENV.lee(pcTipoEnvase, pnDivEnv); 
								if (oTmpEnv == null) {
									int piTiva = oArticulo.getTiva();
									String pcQuery2= this.gestorTMPENV.siguienteID() + ", '" + pcTipoEnvase + "'," + String.format(Locale.getDefault(),"%03d",pnDivEnv) + " ,'" + oArticulo.getDes() + "',' " + String.format(Locale.getDefault(),"%01d",piTiva) +
													 "','" + oArticulo.getDtopp() + "','" + oArticulo.getSwD() + "'," + MdShared.FloatToString(0, 0) + "," 
													+ MdShared.FloatToString(0, 0) + "," + MdShared.FloatToString(0, 0) + "," + MdShared.FloatToString(0, 0)	+ "," 
													+ MdShared.FloatToString(0, this.oGeneral.getDeciPre()) + " ," + MdShared.FloatToString(oArticulo.getFi(), this.oGeneral.getDeciPre()) + "," + MdShared.FloatToString(0, 0) + ","
							                        + MdShared.FloatToString(0, this.oGeneral.getDeciPre()) + " ," + MdShared.FloatToString(oArticulo.getFi(), this.oGeneral.getDeciPre()) + ")";

									pcQuery ="INSERT INTO TmpEnvase(fiEnv_Ind, fcEnvCod, fiEnvPres, fcEnvDes, fcEnvTiV, fcEnvDtoPP, fcEnvSwDep, fdEnvEnt, fdEnvCamb, fdEnvDepo, fdEnvVenta, fdEnvPreci, fdEnvFianza, fdEnvImpo, fdEnvTarCli, fdEnvFianCli) VALUES (" + pcQuery2;
									db.execSQL(pcQuery);
									oTmpEnv = gestorTMPENV.lee(pcTipoEnvase, pnDivEnv); 
								}
								
								// A zero divisor becomes 1, so a slot without a divisor counts one
								// container per unit of quantity.
								if (pnDivisorEnv== 0) pnDivisorEnv=1; // para no dividir por 0

								// The weight slot counts containers through fxEnvaPeso "N", using
								// the line quantity and the stored weight tara (position 28).
								// Example: quantity 50 with divisor 20 gives 2.5, rounded up to 3
								// containers.
								if (piEnvase== 6){
									this.piEnvNum = 0;
									this.pdEnvTara = 0;
									this.fxEnvaPeso("N", oCurLineas.getFloat(28), pnDivisorEnv, pnCantidadEnv, 0, 0);
									pnEntrada = this.piEnvNum;
								}
								else{
									// Calculo entregas redondeando hacia arriba
									float pdResto;	pdResto = pnCantidadEnv / pnDivisorEnv;
									pnEntrada = TruncaENT(pdResto);
									if (pdResto != pnEntrada) {
										if  (pdResto  > pnEntrada) pnEntrada = pnEntrada + 1;
										else pnEntrada = pnEntrada -1;
									}
								}
								gestorTMPENV.ActuEntradas(pcTipoEnvase, pnDivEnv, pnEntrada, oGeneral.getDeciCan());
							}				
						}
					}	
				}
			} while (oCurLineas.moveToNext());
		}
		oCurLineas.close();
	  } catch (Exception Ex) {
		Aviso("ERROR (fxOrdena(2))",Ex.getMessage());
	  }
	}
	  
	 /**
	  * Balances each TmpEnvase row: any gap between delivered and the sum of exchanged, deposited
	  * and sold is booked according to the Envases setting. Rows that end at zero everywhere are
	  * deleted, and the rest are written back with the sale amount. Column positions 7 to 12 are
	  * read as delivered, exchanged, deposit, sale, price and deposit fee.
	  */
	 private void fxOrdenaTRC(){
	  // CALCULAMOS NUEVOS RECIBOS Y MERCANCIA
	  // RECORREMOS LAS LINEAS PARA PODER BORRAR SI ES NECESARIO
	  try {
		String pcQuery;
		float pnEntregas=0, pnCambios=0, pnVenta=0, pnImpVen=0, pnPrecio=0, pnFianza=0;
		float pnDepositos=0,  pnGap=0;
		boolean plBorra;
				  				
		pcQuery = "SELECT * from TmpEnvase";
		Cursor oCurDBTmpxx = db.rawQuery(pcQuery, null);
		if (oCurDBTmpxx.moveToFirst()) {
			do {
				plBorra=false;
				pnEntregas=oCurDBTmpxx.getFloat(7); 
				pnCambios=oCurDBTmpxx.getFloat(8); 
				pnDepositos=oCurDBTmpxx.getFloat(9);
				pnVenta=oCurDBTmpxx.getFloat(10); 
				pnPrecio=oCurDBTmpxx.getFloat(11); 
				pnFianza=oCurDBTmpxx.getFloat(12);
				pnGap= pnEntregas - (pnCambios + pnDepositos + pnVenta);
				// gap
				if (pnGap != 0){
					String pcEnvases=  oGeneral.getEnvases();
					// Setting "1" puts the gap in exchanges and "2" in deposits. A container whose
					// deposit flag (column 6) is "0" has its gap treated as a sale, like setting
					// "3".
					if (pcEnvases.trim().equals("2") && oCurDBTmpxx.getString(6).trim().equals("0") ) pcEnvases = "3";

					if (pcEnvases.trim().equals("1")) pnCambios = pnCambios + pnGap;
					if (pcEnvases.trim().equals("2")) pnDepositos = pnDepositos + pnGap;
					if (pcEnvases.trim().equals("3")) pnVenta = pnVenta + pnGap;
				} 

				if (pnEntregas==0 && pnCambios==0 && pnDepositos==0 && pnVenta==0){				
					// BORRO LINEA
					pcQuery = "DELETE FROM TmpEnvase WHERE TmpEnvase.fcEnvCod  = '" + oCurDBTmpxx.getString(1) + "'  AND TmpEnvase.fiEnvPres = " + String.format(Locale.getDefault(),"%03d", oCurDBTmpxx.getInt(2));
					db.execSQL(pcQuery);
					plBorra=true; 
				}
				else{
					// A negative exchange is moved into deliveries. Example: with setting "1",
					// delivered -2 gives a gap of -2 and exchanges of -2, which become delivered 0
					// and exchanges 0. The row is still updated, because the zero check came
					// first.
					if (pnCambios < 0) {
						// ENTREGAS NEGATIVA
						pnEntregas = pnEntregas - pnCambios;
						pnCambios = 0;
					}

					// PRECIOS Y FIANZAS
					if (pnDepositos != 0 || pnVenta !=0) pnImpVen= MdShared.Redondea(((pnVenta * pnPrecio)+ (pnDepositos * pnFianza)), 2);
					else pnImpVen=0; 
				}
				
				if (!plBorra){
					// Each value is formatted with two decimals and any comma is turned into a
					// dot, so the SQL stays valid in locales that use a decimal comma.
					pcQuery = "UPDATE TmpEnvase SET fdEnvEnt = " + String.format(Locale.getDefault(),"%.2f",pnEntregas).replace(',', '.') + ", fdEnvCamb = " 
								 + String.format(Locale.getDefault(),"%.2f",pnCambios).replace(',', '.')+ ",fdEnvDepo = "+ String.format(Locale.getDefault(),"%.2f",pnDepositos).replace(',', '.')+ ",fdEnvVenta = "+ String.format(Locale.getDefault(),"%.2f",pnVenta).replace(',', '.') + ",fdEnvImpo = "+ String.format(Locale.getDefault(),"%.2f",pnImpVen).replace(',', '.') + ",fdEnvPreci = "+ String.format(Locale.getDefault(),"%.2f",pnPrecio).replace(',', '.') + ",fdEnvFianza = "+ String.format(Locale.getDefault(),"%.2f",pnFianza).replace(',', '.')+
								 " WHERE  TmpEnvase.fcEnvCod = '" + oCurDBTmpxx.getString(1) + "' AND TmpEnvase.fiEnvPres = " + String.format(Locale.getDefault(),"%03d", oCurDBTmpxx.getInt(2));
					db.execSQL(pcQuery);
				}
			} while (oCurDBTmpxx.moveToNext());
		}
		oCurDBTmpxx.close();
	  } catch (Exception Ex) {
				Aviso("ERROR (fxOrdenaT)",Ex.getMessage());
	  }
	}
	 /**
	  * The int cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2. The rounding steps in
	  * fxOrdenaRC and fxEnvaPeso rely on this.
	  */
	 public float TruncaENT(float dato)
	 {   
	     return (int) dato;
	 }	
	 /**
	  * Results go to piEnvNum and pdEnvTara. In "N" mode, count = quantity / gross rounded away
	  * from zero, and tara = count × empty weight. A non-positive gross keeps the passed count and
	  * tara. In "B" mode, net ≥ empty weight adds the empty weight to gross and counts up from 2:
	  * empty 1, gross 10, net 25 gives gross 11, 11 × 2 < 25, so 3. fxOrdenaRC uses "N".
	  */
	 private void fxEnvaPeso( String pcTipo, float pnPesoHueco, float pnPesoBruto, float pnPesoNetoCLi, int pnEnvTPORBOT, float pdTaraKgs){
	    if (pcTipo.trim().equals("B"))
	    {
	    	pnEnvTPORBOT=0;
	    	// PESOS
	    	if (pnPesoNetoCLi > 0){
	    		if (pnPesoNetoCLi >= pnPesoHueco){
	    			pnPesoBruto = pnPesoHueco + pnPesoBruto;
	    			pnEnvTPORBOT = 1;
	    			do
	    				pnEnvTPORBOT = pnEnvTPORBOT + 1;
	    			while (pnPesoBruto * pnEnvTPORBOT < pnPesoNetoCLi);
	    			
	    			pdTaraKgs = pnEnvTPORBOT * pnPesoHueco;
	    		}
	    		else {
	    			pdTaraKgs = pnPesoNetoCLi;
	    			pnEnvTPORBOT = 1;
	    		}
	    	}		
	    	else pdTaraKgs = 0; 
	    } 
	    
	    if (pcTipo.trim().equals("N")){
	    	
	    	if (pnPesoBruto > 0){
	    		float pdResto;
				pdResto =  pnPesoNetoCLi/pnPesoBruto;
				pnEnvTPORBOT = (int)TruncaENT(pdResto) ;
				if (pdResto != pnEnvTPORBOT)	{
						if  (pdResto  > pnEnvTPORBOT) pnEnvTPORBOT +=1;
						else pnEnvTPORBOT-=1;
				}
				pdTaraKgs = pnEnvTPORBOT * pnPesoHueco;
	    	} 
	}
	    this.piEnvNum = pnEnvTPORBOT;
	    this.pdEnvTara = pdTaraKgs;
	}


    /**
     * Testea en la tabla TrasLin existen artículos SIN PREPARADOS para
     * TRAZABLES, para SRCD
     * @param int piTrans=Número de Recarga
     * @return boolean
     */

	private boolean TesteaSinPreparadas(int piTrans) {
		String pcQuery= "Select fcTralPreparada FROM TRASLIN  WHERE fiTralNum  = " + piTrans + " AND  TRIM(fcTralPreparada) = '0'";
		Cursor curMaxUnd = db.rawQuery(pcQuery, null);
		boolean plHay =  curMaxUnd.getCount() != 0;
		curMaxUnd.close();
		return  plHay;
	}

    /**
     * leeParametros
     * @return Void
     */

	private void leeParametros() {
		SharedPreferences getPosiArt = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
		plPreparaLin  = getPosiArt.getBoolean("LinNoTRZRec", false);
		plCalMaxUV =  getPosiArt.getBoolean("MaxUV", true);
	}

	/**
	 * Si devuelve FALSE es que ha quedado bien
	 * @param pcArticulo
	 * @param pdPress
	 * @return boolean
	 */
	private boolean ComprobarArt(String pcArticulo, int pdPress){
		boolean plRepe=false;

		pcArticulo =  MdShared.LPAD(pcArticulo, 15);

		String pcQuery ="SELECT * FROM TrasLin  where fiTralNum ="  + String.format(Locale.getDefault(),"%d", this.piShRecarga) + " AND fcTralArti = ? AND fiTralPress = " + pdPress;
		Cursor curComp = db.rawQuery(pcQuery, new String[] { pcArticulo });
		plRepe=curComp.moveToFirst();
		curComp.close();

		if(plRepe){
			DialogoAvisoArt("Articulo ", "Articulo ya en documento ", "¿Desea continuar?", true);
			if (plResul2) plRepe=false;
		}
		return plRepe;
	}


	/**
	 * Same blocking mechanism as DialogoAviso, but with its own dialog field and plResul2, and SI
	 * does nothing besides ending the wait. customDialog is therefore left to whichever
	 * DialogoAviso window is open.
	 */
	public void DialogoAvisoArt(String pcTitulo, String pcMsj1, String pcMsj2, boolean plEsperar) {

		try {

			if (plEsperar) {
				this.handler = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						throw new RuntimeException();
					}
				});
			}

			this.customDialog2 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
			this.customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.customDialog2.setCancelable(false);
			this.customDialog2.setContentView(R.layout.dialogo_comun);

			TextView txtTitulo = (TextView) this.customDialog2.findViewById(R.id.tvTitulo);
			txtTitulo.setText(pcTitulo);

			TextView txtMensaje = (TextView) this.customDialog2.findViewById(R.id.tvMsj1);
			txtMensaje.setText(pcMsj1);

			TextView txtMensaje2 = (TextView) this.customDialog2.findViewById(R.id.tvMsj2);
			txtMensaje2.setText(pcMsj2);

			LinearLayout lyButtonYN = (LinearLayout) this.customDialog2.findViewById(R.id.lyBtYN);
			LinearLayout lyButtonAcep = (LinearLayout) this.customDialog2.findViewById(R.id.lyBtAcep);

			txtMensaje.setText(pcMsj1);
			if (!plEsperar) {
				lyButtonYN.setVisibility(View.GONE);
				lyButtonAcep.setVisibility(View.VISIBLE);
			} else {
				lyButtonYN.setVisibility(View.VISIBLE);
				lyButtonAcep.setVisibility(View.GONE);
			}


			Button btnNo = (Button) this.customDialog2.findViewById(R.id.btNo);
			btnNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					plResul2=false;
					handler.sendMessage(handler.obtainMessage());
					customDialog2.dismiss();
				}
			});

			Button btnSi = (Button) this.customDialog2.findViewById(R.id.btSi);
			btnSi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					plResul2=true;
					handler.sendMessage(handler.obtainMessage());
					customDialog2.dismiss();
				}
			});

			Button btnAceptar = (Button) this.customDialog2.findViewById(R.id.btAceptar);
			btnAceptar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customDialog2.dismiss();
				}
			});

			if (this.customDialog2.isShowing()) this.customDialog2.dismiss();
			this.customDialog2.show();

			if (plEsperar) {
				try {
					Looper.loop();
				}
				catch(RuntimeException e) {
					this.customDialog2.dismiss();
				}
			}

		} catch (Exception ex) {
			this.customDialog2.dismiss();
		}
	}

}
