/*
 * Lets the user open, fill, close and print a circulation note for the vehicle set in the general
 * settings, keeping the header in ALBCIRCAB and one row per article and presentation in ALBCIRLIN.
 * onCreate opens the database, builds the Gestor helpers on it, reads the stored preferences and
 * loads the general and agent records. LeerAlbaranAbi then decides whether a note is open, and
 * PintarPantalla shows either the opening panel or the data-entry panel. Confirmation, lookup and
 * print screens are started for a result, and onActivityResult carries on each flow by request
 * code. The open header (oAlbCirCab), the resolved article (oArticulo) and the flags plAbierto,
 * plYaArti and plModifica are shared by the listeners and helpers.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlbCirCab;
import quaritix.bbdd.GestorAlbCirLin;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorSeriePlus;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.Agente;
import quaritix.beans.AlbCirCab;
import quaritix.beans.AlbCirLin;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.SeriesPlus;

/**
 * All database work runs on the UI thread through db. CREWebService is the only code that runs off
 * that thread, and it makes only the SOAP call.
 */
public class FrmAlbaranCircu extends Activity {

	/**
	 * These are menu item ids. onCreateOptionsMenu adds them in this order, so TestMENU's
	 * getItem(0) and getItem(1) reach the same entries by position.
	 */
	private static final int piHistoricoAlb = 0;
	private static final int piLinAlb = 1;
	private EditText etArt;
	private EditText etCamion;
	private EditText etPres;
	private EditText etDescri;
	private EditText etCRE;
	private EditText etCRE2;
	private EditText etCargado;
	private EditText etVendido;
	private EditText etResto;
	private EditText etNumAlb;
	private LinearLayout lyNumAlb;
	private LinearLayout lyDatos;
	private LinearLayout lyApertura;
	private LinearLayout lyNext;
	private TextView tvNext;
	private TextView tvEstado;
	/**
	 * Holds the result of the last LeerAlbaranAbi call that was assigned to it. PintarPantalla and
	 * TestMENU read it to pick the panels and the menu state.
	 */
	private boolean plAbierto       = false;
	private Button btnOk;
	private Button btnSalir;
	private Button btnApertura;
	private Button btncerrar;
	private Button btnWS;
	private ImageButton imgLupa;
	private General oGeneral;
	private Agente oAgente;
	private SeriesPlus oSeriePlus;
	private Articulo oArticulo;
	/**
	 * LeerAlbaranAbi loads the open header into this field. That method assigns it only when it
	 * finds a row, so a search that finds none leaves the previous header in place.
	 */
	private AlbCirCab oAlbCirCab;
	private AlbCirLin oAlbCirLin;
	private int     piVehiculo;
	/**
	 * Request codes for startActivityForResult. Each value matches one branch of onActivityResult,
	 * so the values must stay distinct.
	 */
	private int     piRConsulArt                = 1;
	private int     piRMensajeAper              = 2; 		// aviso albaran apertura o abierto
	private int     piRMensajeCierr             = 3; 		// aviso cierre albaran apertura
	private int     piRHistoALbaranes           = 4; 		// Historico albaranes
	private int     piRLineasAlbaran            = 5; 		// Lineas de albaranes
	private int     piRMenImpresion             = 6;
	private int     piRFrmImpri                 = 7; 		// menu impresion
	private String  pcAlbCircu                  = "";
	private String  pcMatricula;
	/**
	 * LeerLin fills both fields from CantVendido for the loaded line. CantVendido also sets
	 * pdRESTO back to 0 each time it runs.
	 */
	private float   pdRESTO                     = 0;
	private float   pdVendido                   = 0;
	private String  pcCodArt;
	private String  pcPrese;
	private String  pcCRE;
	private String  pcErrWS;
	/**
	 * LeerLin sets this to true when a line already exists for the current article and
	 * presentation. The OK button then updates that line instead of inserting a new one.
	 */
	private boolean plModifica = false;
	/**
	 * Set once the article and its presentation are resolved and the line is loaded. The next
	 * focus change on etArt or etPres then skips a second lookup and sets the flag back to false.
	 */
	private boolean plYaArti;
	private boolean plshServicioGPS;
	private String  pcshEmpresa;
	private String  pcshDelegacion;
	private String  pcShLicencia;
	private String  pcShEmisor;
	private String  pcShURL;
	private Menu    myMenu = null;
	/**
	 * HistoricoAlb and ConsultaLinAlb fill these lists, and both lists go to FrmConsAlbCir as
	 * intent extras.
	 */
	private ArrayList<AlbCirCab> Lista_AlbCab = new ArrayList<>();
	private ArrayList<AlbCirLin> Lista_AlbLin = new ArrayList<>();
	SoapObject request                  = null;
	SoapSerializationEnvelope envelope  = null;
	HttpTransportSE androidHttpTransport = null;
	/**
	 * The SOAP objects are rebuilt on each CREWebService run. plErrWS is set in the background and
	 * then read and cleared in onPostExecute.
	 */
	boolean plErrorDgExiWS              = false;
	boolean plErrWS;
	/**
	 * Set only by the fault-body branch of CREWebService. Once it is true, generic exceptions in
	 * later runs no longer set plErrWS.
	 */
	private boolean plTiempo;
	private GestorAgente        gestorAGE;
	private GestorArt           gestorART;
	private GestorGeneral       gestorGEN;
	private GestorSeriePlus     gestorSERIEPlus;
	private GestorAlbCirCab     gestorAlbCirCab;
	private GestorAlbCirLin     gestorAlbCirLin;
	private GestorTmpImp		gestorIMP;
	private GestorBD 			myBDAdapter;
	private SQLiteDatabase 		db;
	ProgressDialog              dialogAs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_albarancircu);
		etNumAlb        = findViewById(R.id.etAlbcircu);
		etCamion        = findViewById(R.id.etcamion);
		etArt           = findViewById(R.id.etarticulo);
		etPres          = findViewById(R.id.etpres);
		etDescri        = findViewById(R.id.etdescri);
		etCRE           = findViewById(R.id.etcre);
		etCRE2          = findViewById(R.id.etcre2);
		etCargado       = findViewById(R.id.etcargado);
		etVendido       = findViewById(R.id.etvendido);
		etResto         = findViewById(R.id.etresto);
		lyNumAlb        = findViewById(R.id.lyNumAlb);
		lyDatos         = findViewById(R.id.lyDatos);
		lyApertura      = findViewById(R.id.lyApertura);
		lyNext          = findViewById(R.id.lyNext);
		tvEstado        = findViewById(R.id.tvestado);
		tvNext          = findViewById(R.id.tvNext);
		btnOk           = findViewById(R.id.btnOK);
		btnSalir        = findViewById(R.id.btnSalir);
		btnApertura     = findViewById(R.id.btnapertura);
		btncerrar       = findViewById(R.id.btncerrar);
		imgLupa         = findViewById(R.id.btnbuscar);
		btnWS           = findViewById(R.id.btnwebservice);
		// The web-service button starts hidden, so its listener runs only if that button is made
		// visible again.
		btnWS.setVisibility(View.GONE);
		// Each step needs the one before it: the gestores need db, and CargaAgente needs oGeneral.
		// Any failure goes to CerrarActivity, which shows a notice and finishes.
		if (AbrirBD()) {                                            // BASE DE DATOS
			// Fields are reset before Eventos attaches the text watchers, so these setText calls
			// do not trigger them.
			Limpia(true);
			CargaGestores();
			leeParametros();
			if (CargaGenerales()) {
				if (CargaAgente()){
					piVehiculo = oGeneral.getVeh();
					// A vehicle code of 0 in the general record means no truck is assigned, so the
					// screen cannot work and closes.
					if (piVehiculo==0) {
						CerrarActivity("No hay camion asignado");
					}else {
						LeerDatosVehiculo(piVehiculo);
						// LeerAlbaranAbi also stores the open header in oAlbCirCab, which the
						// later painting and line helpers depend on.
						plAbierto = LeerAlbaranAbi();       // existe un albaran abierto
						etArt.setPadding(5, 0, 5, 0);
						etCRE.setPadding(5, 0, 5, 0);
						etCRE2.setPadding(5, 0, 5, 0);
						etCargado.setPadding(5, 0, 5, 0);
						etCRE.setInputType(InputType.TYPE_CLASS_TEXT);
						etCargado.setInputType(InputType.TYPE_CLASS_NUMBER);
						Eventos();
						// When FrmStart.lshEan is false, the seventh character of the Plus setting
						// picks the keyboard: "0" gives a numeric one, anything else a text one.
						// The Plus string must be at least seven characters long, or substring
						// throws.
						if (!FrmStart.lshEan){
							if (oGeneral.getPlus().substring(6, 7).equals("0")){
								etArt.setInputType(InputType.TYPE_CLASS_NUMBER);
							}else{
								etArt.setInputType(InputType.TYPE_CLASS_TEXT);
							}
						}else{
							etArt.setInputType(InputType.TYPE_CLASS_TEXT);
						}
						PintarPantalla();
					}
				}else{
					CerrarActivity("Agente " + oGeneral.getAge() + " no encontrado");
				}
			}else{
				CerrarActivity("Error cargando generales");
			}
		}else {
			CerrarActivity("No exite Base de Datos");
		}
		// With an open note, PintarPantalla has already asked for the keyboard, so it is hidden
		// only for the closed layout.
		if(!plAbierto) OcultaTeclado();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request-code checks are separate ifs. Branches that read data do so only on
		// RESULT_OK, because a cancelled child may return no intent.
		super.onActivityResult(requestCode, resultCode, data);	// control pulsacion sobre una de las opciones
		if ((requestCode == piRConsulArt) && resultCode ==  RESULT_OK) {
			pcCodArt = data.getExtras().get("codigo").toString();
			pcPrese  = data.getExtras().get("prese").toString();
			etArt.setText(pcCodArt);
			etPres.setText(pcPrese);
			leeArt(pcCodArt, pcPrese);
			// On a successful lookup, an article with presentations sends focus to the
			// presentation field. Otherwise the presentation is fixed at "000", the line is loaded
			// through LeerLin, and plYaArti stops the next focus-loss handler from repeating the
			// lookup.
			if (leeArt(etArt.getText().toString(), etPres.getText().toString())) {
				if (TienePrese(etArt.getText().toString())) {
					etPres.setFocusableInTouchMode(true);
					etPres.setFocusable(true);
					etPres.requestFocus();
				}else{
					etPres.setFocusable(false);
					etPres.setText("000");
					pcCodArt = etArt.getText().toString();
					pcPrese = etPres.getText().toString();
					etArt.setNextFocusDownId(R.id.etcre);
					LeerLin();
					plYaArti = true;
				}
			}else {
				// The lookup failed with the default presentation, but the article has
				// presentations, so the next-focus target becomes the presentation field.
				if (etPres.getText().toString().equals("000") && TienePrese(etArt.getText().toString())) {
					etArt.setNextFocusDownId(R.id.etPrese);
				}
			}
		}
		if (requestCode == piRMensajeAper){
			// Confirmed opening: inserts a new header, reloads it into oAlbCirCab and repaints, so
			// the data panel appears with the new number.
			if(resultCode == RESULT_OK){
				etArt.requestFocus();
				GrabarCabe();
				plAbierto = LeerAlbaranAbi();
				PintarPantalla();
				View view = this.getCurrentFocus();       // poner visible teclado
				VerTeclado2();
				etArt.setPadding(5, 0, 5, 0);
			} else if (resultCode == RESULT_CANCELED) {
				if (db != null) {
					db.close();
				}
				myBDAdapter.close();
				finish();
			}
		}
		if (requestCode == piRMensajeCierr) {
			if(resultCode == RESULT_OK){
				// Confirmed closing: CerrarAlbaran marks the header closed, builds the print data
				// and asks whether to print.
				CerrarAlbaran();
			}else if (resultCode == RESULT_CANCELED) {
				Limpia(true);
			}
		}
		if (requestCode == piRHistoALbaranes) {
			if(resultCode  ==  RESULT_OK){
				String lcValor = data.getExtras().get("Codigo").toString();
				// The last argument is true only when the chosen header's Abierta value, trimmed,
				// is not "1". Example: " 1" trims to "1", giving false and the short layout
				// without the delivered and sold columns.
				impresion(lcValor, data.getExtras().getInt("Ejercicio"),
						data.getExtras().getInt("Terminal"),
						data.getExtras().getFloat("Numero"),
						!(data.getExtras().get("Abierta").toString().trim()).equals("1"));
				// The print data is already in the temporary table. The answer to this question
				// arrives in the piRMenImpresion branch.
				Intent it = new Intent(this, FrmMensaje.class);
				it.putExtra("titulo", "AVISO");
				it.putExtra("tv1", "¿Desea Imprimir Albaran de circulacion?");
				it.putExtra("tv2", lcValor);
				it.putExtra("tv3", "");
				it.putExtra("Ventana", "FrmAlbaranCircuYN");	// Ventana de la que se llama
				startActivityForResult(it, piRMenImpresion);
			}else if (resultCode == RESULT_CANCELED) {
				Limpia(true);
			}
		}
		if (requestCode == piRLineasAlbaran){
			if(resultCode == RESULT_OK){
				// The line picked from the list is loaded into the entry fields in the same way as
				// a result from the article lookup. Limpia(true) first clears the fields of any
				// line being edited.
				Limpia(true);
				pcCodArt = data.getExtras().get("ARTI").toString();
				pcPrese  = data.getExtras().get("PRES").toString();
				leeArt(pcCodArt, pcPrese);
				etArt.setText(pcCodArt);
				etPres.setText(pcPrese);
				if (leeArt(etArt.getText().toString(), etPres.getText().toString())) {
					if (TienePrese(etArt.getText().toString())) {
						etPres.setFocusableInTouchMode(true);
						etPres.setFocusable(true);
						etPres.requestFocus();
					}else{
						etPres.setFocusable(false);
						etPres.setText("000");
						pcCodArt = etArt.getText().toString();
						etArt.setNextFocusDownId(R.id.etcre);
						LeerLin();
						plYaArti = true;
					}
				}else {
					if (etPres.getText().toString().equals("000") && TienePrese(etArt.getText().toString())) {
						etArt.setNextFocusDownId(R.id.etPrese);
					}
				}
			} else if (resultCode == RESULT_CANCELED) {
				Limpia(true);
			}
		}
		if (requestCode == piRMenImpresion){
			// Yes to printing opens FrmImpri with the lAlbCir flag. No closes the database and
			// ends this screen.
			if(resultCode  ==  RESULT_OK){	// Impresion directa cerrar albaran no abierto que existe
				Intent inImpr = new Intent(getApplicationContext(), FrmImpri.class);
				inImpr.putExtra("lAlbCir",true);
				startActivityForResult(inImpr, piRFrmImpri);
			}else if (resultCode == RESULT_CANCELED) {
				if (db  !=  null) {
					db.close();
				}
				myBDAdapter.close();
				finish();
			}
		}
		// Whatever the print screen returns, this screen closes its database and finishes.
		if (requestCode == piRFrmImpri) {
			if (db  !=  null) {
				db.close();
			}
			myBDAdapter.close();
			finish();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, piHistoricoAlb, Menu.NONE, "Historico Albaranes");
		menu.add(Menu.NONE, piLinAlb, Menu.NONE, "Lineas Albaran");
		// myMenu is stored before TestMENU runs, because TestMENU does nothing while myMenu is
		// null.
		myMenu = menu;
		TestMENU();
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
				case piHistoricoAlb:
					// HistoricoAlb loads every header and clears the line list. The history screen
					// opens only if at least one header exists.
					HistoricoAlb();
					if(!Lista_AlbCab.isEmpty()) {
						Intent it = new Intent(getApplicationContext(), FrmConsAlbCir.class);
						it.putExtra("historico", true);
						it.putExtra("arraAlb", Lista_AlbCab);
						it.putExtra("arraAlbLin", Lista_AlbLin);
						startActivityForResult(it, piRHistoALbaranes);
					}else{
						Aviso("Aviso", "No Existen Albaranes de circulacion");
					}
					return true;
				case piLinAlb:
					// ConsultaLinAlb reads oAlbCirCab, so this item needs an open note. TestMENU
					// enables it only while plAbierto is true.
					ConsultaLinAlb();
					Intent it = new Intent(getApplicationContext(), FrmConsAlbCir.class);
					it.putExtra("historico", false);
					it.putExtra("arraAlbLin", Lista_AlbLin);
					it.putExtra("arraAlb", Lista_AlbCab);
					startActivityForResult(it, piRLineasAlbaran);
					return true;
			}
		} catch (Exception e) {
			// Any exception in these menu actions, such as a missing header, is reported in a
			// toast instead of crashing the screen.
			Toast.makeText(this, "OptionsItemSelected " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return super.onOptionsItemSelected(item);
	}
	// test facilitar acceso a menu
	private void TestMENU(){
		if (myMenu != null) {
			// History is always available, while the lines item follows plAbierto.
			myMenu.getItem(0).setEnabled(true);
			if (plAbierto) {
				myMenu.getItem(1).setEnabled(true);
			}else{
				myMenu.getItem(1).setEnabled(false);
			}
		}
	}
	/**
	 * Must run after the views are found and oGeneral and the gestores exist, because several
	 * handlers use them immediately.
	 */
	private void Eventos() {
		imgLupa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The fields, article included, are cleared first, so ConsultaArticulos sees an
				// empty article and sends an empty presentaciones extra.
				Limpia(true);
				ConsultaArticulos();
			}
		});
		etArt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				try {
					// A lookup happens only when the field loses focus with text in it and the
					// line was not already loaded. Any other focus change, including gaining
					// focus, resets plYaArti. Example: after Enter loads a line, focus moves away,
					// this event sees the flag set, skips the lookup and sets it back to false.
					if (!hasFocus && !plYaArti && !etArt.getText().toString().trim().equals("")) {
						if (leeArt(etArt.getText().toString(), etPres.getText().toString())) {
							if (TienePrese(etArt.getText().toString())) {
								etPres.setFocusableInTouchMode(true);
								etPres.setFocusable(true);
								etPres.requestFocus();
							}else{
								etPres.setFocusable(false);
								etPres.setText("000");
								pcCodArt = etArt.getText().toString();
								pcPrese = etPres.getText().toString();
								etArt.setNextFocusDownId(R.id.etcre);
								LeerLin();
								plYaArti = true;
							}
						}else {
							// A failed lookup with the default presentation, for an article that
							// has presentations, only redirects the next focus to the presentation
							// field.
							if (etPres.getText().toString().equals("000")) {
								if (TienePrese(etArt.getText().toString())) {
									etArt.setNextFocusDownId(R.id.etPrese);
								}
							}
						}
					}else{
						plYaArti = false;
					}
					if (hasFocus) {
						VerTeclado2();
					}
				}catch (Exception e) {
					Toast.makeText(v.getContext(), "etArticulo " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
		etArt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				try {
					// Enter is consumed only when the article field has text. Otherwise it returns
					// false, so the default key handling still runs.
					if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_ENTER) {
						if (!etArt.getText().toString().trim().equals("")) {
							if (leeArt(etArt.getText().toString(), etPres.getText().toString())) {
								if (TienePrese(etArt.getText().toString())) {
									etPres.setFocusableInTouchMode(true);
									etPres.setFocusable(true);
									etPres.requestFocus();
								}else{
									etPres.setFocusable(false);
									etPres.setText("000");
									pcCodArt = etArt.getText().toString();
									pcPrese = etPres.getText().toString();
									etArt.setNextFocusDownId(R.id.etcre);
									LeerLin();
									plYaArti = true;
								}
							}else {
								// The article plus presentation was not found. If the article has
								// presentations, the user is moved to the presentation field to
								// pick one. Otherwise a notice is shown with the presentation
								// padded to three digits, such as "7/005", and the fields are
								// cleared. A non-numeric presentation makes parseInt throw, and
								// the catch below reports it.
								if (TienePrese(etArt.getText().toString())) {
									etArt.setNextFocusDownId(R.id.etPrese);
									etPres.setFocusableInTouchMode(true);
									etPres.setFocusable(true);
									etPres.requestFocus();
								}else{
									Intent it = new Intent(v.getContext(), FrmMensaje.class);
									it.putExtra("titulo", "AVISO");
									it.putExtra("tv1", "Articulo inexistente");
									it.putExtra("tv2", etArt.getText() +
											"/" + String.format(Locale.getDefault(),"%03d",
											Integer.parseInt(etPres.getText().toString())));
									it.putExtra("tv3", "");
									it.putExtra("Ventana", "FrmAlbaranCircu");	// Ventana de la que se llama
									startActivity(it);
									Limpia(true);
								}
							}
							return true;
						}
					}
					return false;
				}catch (Exception e) {
					Toast.makeText(v.getContext(), "etArticulo " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
				return false;
			}
		});
		etPres.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the presentation field with an article typed checks the pair. A miss
				// shows a notice, in which an empty presentation prints as 000, and clears both
				// fields.
				if (!hasFocus && !plYaArti && !etArt.getText().toString().trim().equals("")) {
					if (leeArt(etArt.getText().toString(), etPres.getText().toString())) {
						pcCodArt = etArt.getText().toString();
						pcPrese = etPres.getText().toString();
						etPres.setNextFocusDownId(R.id.etcre);
						LeerLin();
						plYaArti = true;
					}else {
						Intent it = new Intent(v.getContext(), FrmMensaje.class);
						it.putExtra("titulo", "AVISO");
						it.putExtra("tv1", "Articulo inexistente");
						it.putExtra("tv2", etArt.getText() + "/" + String.format(Locale.getDefault(),"%03d",
								etPres.getText().toString().trim().isEmpty() ? 0 : Integer.parseInt(etPres.getText().toString().trim())));
						it.putExtra("tv3","");
						it.putExtra("Ventana", "FrmAlbaranCircu");	// Ventana de la que se llama
						startActivity(it);
						Limpia(true);
					}
				}else{
					plYaArti = false;
				}
			}
		});
		etPres.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On success the presentation is shown again with three digits, for example "5"
				// becoming "005", before LeerLin reads the line with it.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_ENTER) {
					if (!etArt.getText().toString().trim().equals("")) {
						if (leeArt(etArt.getText().toString(), etPres.getText().toString())) {
							pcCodArt = etArt.getText().toString();
							pcPrese = etPres.getText().toString();
							etPres.setText(String.format(Locale.getDefault(),"%03d", Integer.parseInt(pcPrese)));
							etPres.setNextFocusDownId(R.id.etcre);
							LeerLin();
							plYaArti = true;
						} else {
							Intent it = new Intent(v.getContext(), FrmMensaje.class);
							it.putExtra("titulo", "AVISO");
							it.putExtra("tv1", "Articulo inexistente");
							it.putExtra("tv2", etArt.getText() + "/" + String.format(Locale.getDefault(),
									"%03d", etPres.getText().toString().trim().isEmpty() ? 0 : Integer.parseInt(etPres.getText().toString().trim())));
							it.putExtra("tv3", "");
							it.putExtra("Ventana", "FrmAlbaranCircu");    // Ventana de la que se llama
							startActivity(it);
							Limpia(true);
						}
						return true;
					}
				}
				return false;
			}
		});
		etCRE.setOnKeyListener(new View.OnKeyListener() {	// INTRO
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter in the CRE field is consumed only when the loaded quantity has a value, so
				// focus stays put instead of moving on.
				return (event.getAction() == KeyEvent.ACTION_DOWN) &&
						keyCode == KeyEvent.KEYCODE_ENTER &&
						!etCargado.getText().toString().trim().equals("");
			}
		});
		etCRE.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) { }
			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
				@SuppressWarnings("unused")
				int piLen = etCRE.getText().toString().trim().length();
			}

		});
		etCargado.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter with a quantity moves focus to the CRE field and hides the keyboard.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_ENTER) {
					if (!etCargado.getText().toString().trim().equals("")) {
						etCRE.requestFocus();
						OcultaTeclado();
						return true;
					}
				}
				return false;
			}
		});
		etCargado.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable pe) {
				// A '#' typed as the last character is replaced by '.', so a decimal can be typed
				// on a numeric keypad. For example, "12#" becomes "12.". The setText call runs
				// this watcher again, but the last character is then '.', so no loop follows, and
				// the cursor is put back at the end.
				if (etCargado.getText().toString().trim().length() > 0) {
					Character lcULT = etCargado.getText().toString().charAt(pe.length() - 1);
					if (lcULT == '#') {
						String lcNUEVO = pe.toString().substring(0, pe.length() -1) + ".";
						etCargado.setText(lcNUEVO);
						etCargado.setSelection(etCargado.length());
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		etCRE2.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable etCre2) {
				// Whenever the check value changes, including when LeerLin or Limpia fill it, the
				// CRE cursor is moved to the end of its text.
				etCRE.setSelection(etCRE.getText().length());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){

			}
		});
		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exit works only with no article and no description typed; otherwise the button
				// just clears the fields. With no lines, the open header, if there is one, is
				// deleted before finishing. Example: no note open means oAlbCirCab is null, so
				// HayLineas is false, BorrarAlbaran does nothing and the screen finishes.
				if (etArt.getText().toString().trim().equals("") && etDescri.getText().toString().trim().equals("")) {
					if (!HayLineas()) {
						BorrarAlbaran();
						if (db != null) {
							db.close();
						}
						myBDAdapter.close();
						finish();
					}else{		// impresion
						// With lines, the short print layout is built first. The print question
						// appears only while the header's open flag is "1"; otherwise the screen
						// stays as it is.
						impresion(oAlbCirCab.getcCodigo(),
								oAlbCirCab.getiEje(),
								oAlbCirCab.getiTer(),
								oAlbCirCab.getdNum(),
								false);
						if (oAlbCirCab.getcSWOpen().trim().equals("1")) {
							Intent it = new Intent(v.getContext(), FrmMensaje.class);
							it.putExtra("titulo", "AVISO");
							it.putExtra("tv1", "¿Desea Imprimir Albaran de circulacion?");
							it.putExtra("tv2", oAlbCirCab.getcCodigo());
							it.putExtra("tv3", "");
							it.putExtra("Ventana", "FrmAlbaranCircuYN");    // Ventana de la que se llama
							startActivityForResult(it, piRMenImpresion);
						}
					}
				}else{
					Limpia(true);
				}
			}
		});
		btnApertura.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it = new Intent(v.getContext(), FrmMensaje.class);
				it.putExtra("titulo", "AVISO");
				it.putExtra("tv1", "¿Desea aperturar Albaran de circulacion?");
				it.putExtra("tv2", "");
				it.putExtra("tv3", "");
				it.putExtra("Ventana", "FrmAlbaranCircuYN");	// Ventana de la que se llama
				// The answer is handled in the piRMensajeAper branch, where OK inserts the header
				// and cancel leaves the screen.
				startActivityForResult(it, piRMensajeAper);
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: article, description, a CRE of exactly 21 characters after
				// trimming, then a non-empty check value. Example: a 20-character CRE shows the
				// error and returns the cursor to the end of the CRE field. plModifica, set by
				// LeerLin, picks update or insert.
				if (!etArt.getText().toString().trim().equals("")) {
					if (!etDescri.getText().toString().trim().equals("")) {
						if (!etCRE.getText().toString().trim().equals("") &&
								etCRE.getText().toString().trim().length() == 21) {
							if (!etCRE2.getText().toString().trim().equals("")) {
								if (plModifica) {
									ActualizaLin();
								}else{
									GrabarLin();
								}
								etArt.requestFocus();
							}else{
								Aviso("", "Error CRE check ");
							}
						}else{
							Aviso("", "Error CRE debe contener 21 digitos ");
							etCRE.requestFocus();
							etCRE.setSelection(etCRE.getText().length());

						}
					}else{
						Aviso("", "Falta Descripcion ");
						etArt.requestFocus();
					}
				}else{
					etArt.requestFocus();
					Aviso("", "Falta codigo de Articulo");
				}
			}
		});
		btncerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(v.getContext(), FrmMensaje.class);
				it.putExtra("titulo", "AVISO");
				// oAlbCirCab is read here, so this must not run without a header. PintarPantalla
				// enables the button only when HayLineas finds lines, which needs a header.
				it.putExtra("tv1","¿Desea Cerrar albaran " + oAlbCirCab.getcCodigo() + " ?");
				it.putExtra("tv2", "");
				it.putExtra("tv3", "");
				it.putExtra("Ventana", "FrmAlbaranCircuYN");	// Ventana de la que se llama
				startActivityForResult(it, piRMensajeCierr);
			}
		});
		btnWS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CREWebService().execute();
			}
		});
	}
	/**
	 * PintarPantalla
	 * activar paneles
	 * informar campos ALBARAN
	 * visualizar albaranes
	 */
	private void PintarPantalla() {
		// An open note shows its number and the data fields. A closed one shows the opening panel
		// and a preview of the next number from ProximoAlb.
		if (plAbierto) {
			lyNext.setVisibility(View.GONE);
			lyNumAlb.setVisibility(View.VISIBLE);
			lyApertura.setVisibility(View.GONE);
			lyDatos.setVisibility(View.VISIBLE);
			tvEstado.setText("(ABIERTO)");
		}else{
			lyNext.setVisibility(View.VISIBLE);
			ProximoAlb();
			lyNumAlb.setVisibility(View.GONE);
			lyApertura.setVisibility(View.VISIBLE);
			lyDatos.setVisibility(View.GONE);
			tvEstado.setText("(CERRADO)");
		}
		etCamion.setText(pcMatricula);
		if (oAlbCirCab != null) {
			etNumAlb.setText(oAlbCirCab.getcCodigo());
		}
		// The close button depends on whether the current header has any lines stored.
		if (HayLineas()) {
			btncerrar.setEnabled(true);
			VerTeclado2();
		}else{
			btncerrar.setEnabled(false);
		}
		etArt.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(etArt, InputMethodManager.SHOW_IMPLICIT);
	}
	/**
	 *	Proximo numero albaran
	 */
	private void ProximoAlb() {
		try {
			// The number is the emitter as two digits followed by the next series "A" counter as
			// seven digits with no decimals. Example: emitter "3" and counter 42 give "030000042".
			// A non-numeric emitter throws, and the label keeps its old text.
			String lcNext = String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor)) + String.format(Locale.getDefault(), "%07.0f", gestorSERIEPlus.LeeNext("A"));
			tvNext.setText(lcNext);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * lectura: datos vehiculo
	 * @param tnCodigo codigo del vehiculo
	 * @return pcMatricula
	 */
	private String LeerDatosVehiculo(int tnCodigo) {
		// The plate is column 2 of the VEHICU row, or empty when the code has no row. The result
		// is also stored in pcMatricula, so impresion, which calls this for the printed note's
		// truck, overwrites the plate shown on screen.
		pcMatricula ="";
		String lcSelect = "SELECT * FROM VEHICU WHERE fiVehCod = " + tnCodigo;
		Cursor myCursor = db.rawQuery(lcSelect, null);
		if (myCursor.moveToFirst()) {
			pcMatricula = myCursor.getString(2);
		}
		myCursor.close();
		return pcMatricula;
	}
	/**
	 * grabar cabecera albaran de circula
	 */
	private void GrabarCabe() {
		try {
			SimpleDateFormat sdf       = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
			oSeriePlus                 = new SeriesPlus();
			// The new number is the series "A" counter plus one, or 1 when the series row is
			// missing. Example: counter 41 with emitter "3" gives 42 and the code "030000042". The
			// counter itself is not advanced here; CerrarAlbaran does that when the note is
			// closed.
			oSeriePlus                 = gestorSERIEPlus.LeeSerie("A");
			float lnConta              = 0;
			if(oSeriePlus != null) {
				lnConta = oSeriePlus.getdConta();
			}
			lnConta                  = lnConta + 1;
			int lnId                 = gestorAlbCirCab.siguienteID();
			String  lcNumero   		 = String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor)) +
					String.format(Locale.getDefault(), "%07.0f", lnConta);
			String  lcFecha          = sdf.format(new Date());
			int     lnEjer           = oGeneral.getEje();
			int     lnTerminal       = Integer.parseInt(pcShEmisor);
			int     lnVehiculo       = piVehiculo;
			// The header is inserted with the open flag '1', today's date as dd/MM/yyyy and 0 km.
			// The year is written with four digits, which the database still reads as a plain
			// number.
			String lcSql ="INSERT INTO ALBCIRCAB (fiAbc_Ind, fcAbcCod, fiAbcEje, fiAbcTermi,  fdAbcNumero, fcAbcAbierta, fiAbcVehi, fcAbcFecha, fdAbcKM) VALUES (" +
					String.format(Locale.getDefault(), "%d", lnId) + ",'" + lcNumero + "'," + String.format(Locale.getDefault(), "%04d", lnEjer) + "," + String.format(Locale.getDefault(), "%d", lnTerminal) + ","  + lnConta+ ",'" +
					"1"  + "'," + lnVehiculo + ",'" +  lcFecha + "'," +
					0.0f + ")";
			db.execSQL(lcSql);
		}catch (Exception e) {
			// An insert error is only shown as a toast, so the following LeerAlbaranAbi may find
			// no open header.
			Toast.makeText(this, "GrabarCabe() " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * leer albaran circulacion abierto
	 * @return verdadero si hay albaran abierto
	 */
	private boolean LeerAlbaranAbi(){
		// The local flag shadows the field; the caller assigns the result. The header columns are
		// read by position, in table order.
		boolean plAbierto = false;
		try {
			String selectQuery = "SELECT * FROM ALBCIRCAB  WHERE fcAbcAbierta = '1'";
			Cursor myCursor = db.rawQuery(selectQuery, null);
			if (myCursor.moveToFirst()) {
				oAlbCirCab  = new AlbCirCab(
						myCursor.getInt(0),
						myCursor.getString(1),
						myCursor.getInt(2),
						myCursor.getInt(3),
						myCursor.getFloat(4),
						myCursor.getString(5),
						myCursor.getInt(6),
						myCursor.getString(7),
						myCursor.getFloat(8));
				plAbierto = true;
			}
			myCursor.close();
			// TestMENU runs before the caller stores the result, so at this point it still sees
			// the previous value of the field.
			TestMENU();
		}catch (Exception e){
			plAbierto = false;
			Toast.makeText(this, "LeerAlbaranAbi() " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return plAbierto;
	}
	/**
	 * cerrar Abaran cirulacion  ABIERTO
	 */
	private void CerrarAlbaran(){
		// Code and number are captured before Limpia and LeerAlbaranAbi run, because those steps
		// change what the screen holds.
		String lcCod = oAlbCirCab.getcCodigo();
		float lnNum = oAlbCirCab.getdNum();
		try {
			// Only the open header matching year, emitter terminal, vehicle, code and number is
			// marked closed.
			String lcSql = "UPDATE ALBCIRCAB SET fcAbcAbierta = '0' WHERE fcAbcAbierta = '1' AND fiAbcEje = " + oGeneral.getEje() +
					" AND fiAbcTermi = " + Integer.parseInt(pcShEmisor) + " AND fiAbcVehi = " + piVehiculo +
					" AND fcAbcCod = '" + lcCod + "' AND fdAbcNumero = " + lnNum;
			db.execSQL(lcSql);
			// The print data uses the full layout, with delivered and sold amounts. The series
			// counter is then set to this note's number, so the next GrabarCabe gets that number
			// plus one.
			impresion(lcCod,oGeneral.getEje(), Integer.parseInt(pcShEmisor),lnNum,true);
			gestorSERIEPlus.ActuContadorA("A",lnNum);
			Limpia(true);
			plAbierto = LeerAlbaranAbi();
			PintarPantalla();
			etNumAlb.setText("");
			Intent it = new Intent(this, FrmMensaje.class);
			it.putExtra("titulo", "AVISO");
			it.putExtra("tv1", "¿Desea Imprimir Albaran de circulacion?");
			it.putExtra("tv2", lcCod);
			it.putExtra("tv3", "");
			it.putExtra("Ventana", "FrmAlbaranCircuYN");	// Ventana de la que se llama
			startActivityForResult(it, piRMenImpresion);
		}catch (Exception e) {
			Toast.makeText(this, "CerrarAlbaran() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * grabar linea albaran de circula
	 */
	private void GrabarLin() {
		try {
			// The line takes its article and presentation from oArticulo, as resolved by leeArt,
			// and not from the text fields. The quantity comes from parseFloat of etCargado.
			int     lnId     = gestorAlbCirLin.siguienteID();
			String  lcCod    = oAlbCirCab.getcCodigo();
			String  lcArt    = oArticulo.getCodigo();
			String  lcDescri = oArticulo.getDes();
			String  lcCRE    = etCRE.getText().toString();
			String  lcCRE2   = etCRE2.getText().toString();
			int     lnEjer   = oGeneral.getEje();
			int     lnTer    = Integer.parseInt(pcShEmisor);
			int     lnPress  = oArticulo.getPrese();
			float   lnNum    = oAlbCirCab.getdNum();
			float   lnCarg   = Float.parseFloat(etCargado.getText().toString());
			String lcSql ="INSERT INTO ALBCIRLIN (" +
					"fiAbl_Ind , " +
					"fcAblCodigo , " +
					"fiAblEje , " +
					"fiAblTermi , " +
					"fdAblNumero , " +
					"fcAblArt  ," +
					"fiAblPrese , " +
					"fcAblDesc , " +
					"fdAblCarga , " +
					"fcAblCRE, " +
					"fcAblCheck" +
					") VALUES (" +
					String.format(Locale.getDefault(), "%d", lnId) + ",'" + lcCod + "'," +
					String.format(Locale.getDefault(), "%04d", lnEjer) + "," +
					String.format(Locale.getDefault(), "%d", lnTer) + "," +
					lnNum + ",'" +
					lcArt + "'," +
					lnPress + ",?," +
					lnCarg + ",?,?)";
			// descripcion y CRE como parametros
			db.execSQL(lcSql, new Object[]{lcDescri, lcCRE, lcCRE2});
		}catch (Exception e) {
			// On failure the method returns before clearing, so the typed values stay for another
			// try.
			Toast.makeText(this, "GrabarLin() " + e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}
		// The first stored line makes the note closable and refreshes the menu.
		if (HayLineas()){
			btncerrar.setEnabled(true);
			TestMENU();
		}
		Limpia(true);
		VerTeclado2();
	}
	/**
	 * Leer linea de albaran linea
	 */
	private void LeerLin() {
		try {
			// Limpia(false) keeps the article and presentation that the query below needs. The
			// article is padded to 15 characters to match the stored key.
			Limpia(false);
			float lnId     = oAlbCirCab.getdNum();
			String lcId    = oAlbCirCab.getcCodigo();
			plModifica      = false;
			String lcSelect = " SELECT * FROM ALBCIRLIN " +
					" WHERE fdAblNumero = " + lnId +
					" AND fiAblEje = " + oGeneral.getEje() +
					" AND fiAblTermi = " + Integer.parseInt(pcShEmisor) +
					" AND fcAblArt = ?" +
					" AND fiAblPrese = " + Integer.parseInt(etPres.getText().toString()) +
					" AND fcAblCodigo = '" +  lcId  + "'";
			Cursor myCursor = db.rawQuery(lcSelect, new String[]{MdShared.LPAD(etArt.getText().toString(),15)});
			if (myCursor.moveToFirst()) {
				plModifica = true;
				// For an existing line, an empty CRE is filled with the 21 characters at positions
				// 7 to 27 of the general cVar2 value, the same length btnOk requires. An empty
				// check asks the line gestor for the next one.
				etCargado.setText(String.valueOf(myCursor.getFloat(8)));
				etDescri.setText(oArticulo.getDes());
				if (myCursor.getString(9).trim().equals("")) {
					etCRE.setText(oGeneral.getcVar2().substring(7,28).trim());
					etCRE.requestFocus();
					etCRE.setSelection(etCRE.getText().length());
				}else{
					etCRE.setText(myCursor.getString(9).trim());
				}
				if ( myCursor.getString(10).trim().equals("")) {
					etCRE2.setText(gestorAlbCirLin.LeeNextCheck(oGeneral.getEje(), Integer.parseInt(pcShEmisor),oAlbCirCab.getcCodigo(), oAlbCirCab.getdNum()));
				}else{
					etCRE2.setText(myCursor.getString(10));
				}
				// Remaining equals loaded minus sold. Example: 1000 loaded and 350 sold show 650.
				pdVendido = CantVendido(oAlbCirCab.getcCodigo(), oAlbCirCab.getiEje(), oAlbCirCab.getiTer(), oArticulo.getCodigo(), oArticulo.getPrese());
				etVendido.setText(String.valueOf(pdVendido));
				pdRESTO = myCursor.getFloat(8) - pdVendido;
				etResto.setText(String.valueOf(pdRESTO));
			} else {
				// A new line starts from the article description, the default CRE from cVar2 and
				// the next check value.
				plModifica = false;
				etDescri.setText(oArticulo.getDes());
				etCRE.setText(oGeneral.getcVar2().substring(7,28).trim());
				etCRE2.setText(String.valueOf(gestorAlbCirLin.LeeNextCheck(oGeneral.getEje(),Integer.parseInt(pcShEmisor),oAlbCirCab.getcCodigo(),oAlbCirCab.getdNum())));
			}
			myCursor.close();
		}catch (Exception e) {
			Toast.makeText(this, "LeerLin() " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Actualiza linea de albaran circu
	 */
	private void ActualizaLin() {
		try {
			// Quantity, CRE and check are passed as bound arguments. The quantity goes in as the
			// field's text. The row is matched by year, terminal, article, presentation, note code
			// and number.
			String lcDescri = oAlbCirCab.getcCodigo();
			float lnCod = oAlbCirCab.getdNum();
			String lcSql = "UPDATE ALBCIRLIN  " +
					"SET fdAblCarga = ?, " +
					"fcAblCRE = ?, " +
					"fcAblCheck = ? " +
					" WHERE fiAblEje = " + oGeneral.getEje() +
					" AND fiAblTermi = " + Integer.parseInt(pcShEmisor) +
					" AND fcAblArt = '"  + oArticulo.getCodigo() +
					"' AND fiAblPrese = " + oArticulo.getPrese() +
					" AND fcAblCodigo = '" + lcDescri + "'" +
					" AND fdAblNumero = " + lnCod;
			// carga y CRE como parametros
			db.execSQL(lcSql, new Object[]{etCargado.getText().toString(), etCRE.getText().toString(), etCRE2.getText().toString()});
		}catch (Exception e) {
			Toast.makeText(this, "ActualizaLin() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		Limpia(true);
	}
	/**
	 * Existen detalles informados para poder cerrar el albaran
	 * @return verdadero si el albaran abierto tiene lineas
	 */
	private boolean HayLineas(){
		// Counts the lines of the current header. It returns false when no header is loaded, which
		// the exit and paint logic depend on.
		boolean lbExiste = false;
		if (oAlbCirCab != null) {
			String lcSql = "SELECT COUNT(fiAbl_Ind) FROM ALBCIRLIN WHERE fdAblNumero = " + oAlbCirCab.getdNum() + " AND fiAblEje = " + oGeneral.getEje() +
					" AND fiAblTermi = " + Integer.parseInt(pcShEmisor) + " AND fcAblCodigo = '" + oAlbCirCab.getcCodigo() + "'";
			Cursor liCuantos = db.rawQuery(lcSql, null);
			int   lnTotal  = 0;
			if (liCuantos.moveToFirst()) {
				lnTotal = liCuantos.getInt(0);
			}
			liCuantos.close();
			if (lnTotal == 0) {
				lbExiste = false;
			}  else{
				lbExiste = true;
			}
		}
		return lbExiste;
	}
	/**
	 * Borra Albaran abierto
	 */
	private void BorrarAlbaran(){
		// Deletes only the open header that matches this year, terminal, vehicle, code and number.
		// The exit button calls it only when HayLineas found no lines.
		try {
			if (oAlbCirCab != null) {
				String lcSql = "DELETE FROM ALBCIRCAB  WHERE fcAbcAbierta = '1' AND fiAbcEje = " + oGeneral.getEje() +
						" AND fiAbcTermi = " + Integer.parseInt(pcShEmisor) + " AND fiAbcVehi = " + piVehiculo +
						" AND fcAbcCod = '" + oAlbCirCab.getcCodigo() + "' AND fdAbcNumero = " + oAlbCirCab.getdNum();
				db.execSQL(lcSql);
			}
		}catch (Exception e) {
			Toast.makeText(this, "BorrarAlbaran() " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 *  Cantidad vendida del articulo
	 * @param tcAlb     codigo del albaran
	 * @param tnEje     ejercicio
	 * @param tnTer     terminal
	 * @param tnCodigo  codigo del articulo
	 * @param tnPress   presentacion
	 * @return cantidad vendida en los pedidos del albaran
	 */
	private float CantVendido(String tcAlb, int tnEje, int tnTer, String tnCodigo, int tnPress){
		// Walks each ALBCIRHIS row of the note and uses columns 2 to 7 as the order key. It sums
		// fdCan of the main order lines (fiSubLinea 0) for the given article and presentation.
		// Example: two linked orders with 200 and 150 give 350, and no history gives 0.
		float lnTotal  = 0;
		pdRESTO        = 0;
		String lcSql   = "SELECT * FROM ALBCIRHIS WHERE fcHRCod = '" + tcAlb + "' AND fiHREje = " + tnEje + " AND fiHRTer = " + tnTer;
		Cursor myCursor = db.rawQuery(lcSql, null);
		if (myCursor.moveToFirst()) {
			do{
				String lcPed = "SELECT fdCan FROM PEDIDOSLIN  WHERE trim(fcPed) = '" + myCursor.getString(2).trim() + "'"+
						" AND fiEje = " + myCursor.getInt(3) + " AND fcSer = '" + myCursor.getString(4) + "' AND fiCen = " +
						myCursor.getInt(5) + " AND fiTer = " + myCursor.getInt(6) + " AND fdNum = " +
						myCursor.getInt(7) + " AND fcArticulo = '" + tnCodigo + "' AND fiPress = " + tnPress + " AND fiSubLinea = 0";
				Cursor liPedido = db.rawQuery(lcPed, null);
				if (liPedido.moveToFirst()) {
					do{
						lnTotal += liPedido.getFloat(0);
					}while (liPedido.moveToNext());
				}
				liPedido.close();
			}while (myCursor.moveToNext());
		}
		myCursor.close();
		return lnTotal;
	}
	/**
	 * Historico albaranes circulacion
	 */
	private void HistoricoAlb(){
		// Loads every header of every vehicle and year, and empties the line list, so the history
		// screen gets headers only.
		Lista_AlbLin.clear();
		Lista_AlbCab.clear();
		String lcSelect = "SELECT * FROM ALBCIRCAB";
		Cursor liTodos = db.rawQuery(lcSelect, null);
		if (liTodos.moveToFirst()) {
			do{
				AlbCirCab poCab;
				poCab = new AlbCirCab(
						liTodos.getInt(0),
						liTodos.getString(1),
						liTodos.getInt(2),
						liTodos.getInt(3),
						liTodos.getFloat(4),
						liTodos.getString(5),
						liTodos.getInt(6),
						liTodos.getString(7),
						liTodos.getFloat(8));
				Lista_AlbCab.add(poCab);
			}while (liTodos.moveToNext());
		}
		liTodos.close();
	}
	/**
	 * Consultar Linea albaran abierto actual
	 * arranca despues de pulsar menu>lineas
	 */
	private void ConsultaLinAlb() {
		// Reads all eleven columns of each line of the current open note and empties the header
		// list. It needs oAlbCirCab to be set.
		Lista_AlbLin.clear();
		Lista_AlbCab.clear();
		float lnId = oAlbCirCab.getdNum();
		String lcId = oAlbCirCab.getcCodigo();
		String lcSelect = " SELECT * FROM ALBCIRLIN " +
				" WHERE fdAblNumero = " + lnId +
				" AND fiAblEje = " + oGeneral.getEje() +
				" AND fiAblTermi = " + Integer.parseInt(pcShEmisor) +
				" AND fcAblCodigo = '" +  lcId  + "'";
		Cursor myCursor = db.rawQuery(lcSelect, null);
		if (myCursor.moveToFirst()) {
			do {
				AlbCirLin poLin  = new AlbCirLin(
						myCursor.getInt(0),
						myCursor.getString(1),
						myCursor.getInt(2),
						myCursor.getInt(3),
						myCursor.getFloat(4),
						myCursor.getString(5),
						myCursor.getInt(6),
						myCursor.getString(7),
						myCursor.getFloat(8),
						myCursor.getString(9),
						myCursor.getString(10));
				Lista_AlbLin.add(poLin);
			}while (myCursor.moveToNext());
		}
		myCursor.close();
	}
	/**
	 * Apertura de la base de datos
	 * @return verdadero si existe
	 */
	public boolean AbrirBD() {
		// Returns false only when creating the helper or opening the database throws; the message
		// is shown in a toast.
		boolean lbAbre = false;
		try  {
			myBDAdapter  = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			lbAbre = true;
		}catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return lbAbre;
	}
	/**
	 * Cerrar la actividad
	 * @param tcMensaje mensaje a mostrar
	 */
	private void CerrarActivity(String tcMensaje) {
		// The notice is shown and the activity finishes straight after, closing the database and
		// its helper.
		Aviso("", tcMensaje);
		if (db != null) {
			db.close();
		}
		myBDAdapter.close();
		finish();
	}
	/**
	 * Cuadro de dialogo aviso
	 * @param tcTitulo titulo del dialogo
	 * @param tcAviso  texto del aviso
	 */
	public void Aviso(String tcTitulo, String tcAviso){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// A blank title is replaced by a fixed default title. The dialog cannot be cancelled by
		// touching outside it, only through its single button.
		if (tcTitulo.trim().equals("")) {
			alertDialogBuilder.setTitle("Teradroid (Ejemplo)");
		}else {
			alertDialogBuilder.setTitle(tcTitulo);
		}
		alertDialogBuilder.setMessage(tcAviso);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id){
				dialog.cancel();			// aceptar y salir
				dialog.dismiss();
			}
		});
		alertDialogBuilder.create().show();
	}
	/*
	 *  leer parametros
	 */
	public void leeParametros() {
		SharedPreferences prefs = getSharedPreferences("parametros", MODE_PRIVATE);
		pcshEmpresa     = prefs.getString("empresa", "");
		pcshDelegacion  = prefs.getString("delegacion", "");
		plshServicioGPS = prefs.getBoolean("sdGPS", false);
		pcShLicencia	= prefs.getString("licencia", "");
		pcShEmisor      = prefs.getString("emisor", "");
		pcShURL	        = "http://" + prefs.getString("externa", "") + ":" + prefs.getString("puertoWS", "") + "/wsa/wsa1";
	}
	/**
	 * Carga gestores de datos
	 */
	@SuppressWarnings("CatchMayNotWork")
	private void CargaGestores() {
		try{
			// All gestores share the same db, so they must be created after AbrirBD succeeds.
			gestorGEN       = new GestorGeneral(db);
			gestorAGE       = new GestorAgente(db);
			gestorART       = new GestorArt(db);
			gestorAlbCirCab = new GestorAlbCirCab(db);
			gestorAlbCirLin = new GestorAlbCirLin(db);
			gestorSERIEPlus = new GestorSeriePlus(db);
			gestorIMP       = new GestorTmpImp(db);
		}catch (Exception e) {
			Toast.makeText(this, "CargaGestores()" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * cargar generales
	 * @return verdadero si se leen los generales
	 */
	private boolean CargaGenerales() {
		boolean lbGen = false;
		try {
			// Returns true whenever leeGeneral does not throw. A null result then shows up in
			// CargaAgente, whose exception is caught there and turns into false.
			oGeneral = gestorGEN.leeGeneral();
			lbGen = true;
		}catch (Exception e) {
			Toast.makeText(this, "CargaGenerales() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return lbGen;
	}
	/**
	 * cargar datos Agente
	 * @return verdadero si existe el agente
	 */
	private boolean CargaAgente() {
		boolean lbAge = false;
		try {
			// The agent code comes from the general record. A null agent counts as not found.
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			if (oAgente != null) lbAge = true;
		}catch (Exception e){
			Toast.makeText(this, "CargaAgente() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return lbAge;
	}
	/**
	 * test articulo tiene definido presentaciones
	 * @param tcCodigo	codigo articulo
	 * @return	true si tiene presentaciones
	 */
	private boolean TienePrese(String tcCodigo) {
		boolean lbTienePrese = false;
		try {
			// The article code is padded to 15 characters to match the stored key before asking
			// the article gestor.
			String lcCodigo = MdShared.LPAD(tcCodigo, 15);
			if (gestorART.TienePrese(lcCodigo)) {
				lbTienePrese = true;
			}
		}catch (Exception e) {
			Toast.makeText(this, "PintaArticulo()  " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return lbTienePrese;
	}
	/**
	 * consulta maestro de articulos
	 */
	private void ConsultaArticulos() {
		String lcPress = "";
		// The article code goes out as the presentaciones extra only when the presentation field
		// has focus and the article has presentations; otherwise an empty string is sent.
		if (etPres.isFocused() && !etArt.getText().toString().trim().equals("")) {
			if (TienePrese(etArt.getText().toString())) {
				lcPress = etArt.getText().toString();
			}
		}
		Intent it = new Intent(this, FrmConArtVenta.class);
		it.putExtra("proveedor", "");
		it.putExtra("agevar", oAgente.getVAR());
		it.putExtra("tipo", "");
		it.putExtra("decican", oGeneral.getDeciCan());
		it.putExtra("presentaciones", lcPress);
		it.putExtra("Tabnego", 0);
		startActivityForResult(it, piRConsulArt);
	}
	/**
	 * Leer articulo
	 * @param tcCodigo  codigo del articulo
	 * @param tcPress   contiene el codigo presentacion
	 * @return verdadero si se lee el articulo correctamente
	 */
	private boolean leeArt(String tcCodigo, String tcPress) {
		boolean lbExiste = false;
		try {
			// The texts are passed unchanged, with true as the third argument. oArticulo is
			// replaced by the result, including null on a miss, and a thrown exception is reported
			// and counted as not found.
			oArticulo = gestorART.leeArt(tcCodigo, tcPress,true);
			if (oArticulo != null) {
				lbExiste = true;
			}
		}catch (Exception e) {
			Toast.makeText(this, "leeArt() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return lbExiste;
	}
	/**
	 * Limpia los campos de la linea
	 * @param segunda si true tambien vacía articulo y presentacion
	 */
	public void Limpia(boolean segunda) {
		try{
			// Quantity, sold and remaining reset to "0", the descriptions and CRE empty, and the
			// check to "0". Only segunda=true also clears the article, resets the presentation to
			// "000" and drops oArticulo.
			etCargado.setText("0");
			etVendido.setText("0");
			etResto.setText("0");
			etDescri.setText("");
			etCRE.setText("");
			etCRE2.setText("0");
			if (segunda) {
				etArt.setText("");
				etPres.setText("000");
				oArticulo = null;
			}
		}catch (Exception e) {
			Toast.makeText(this, "limpia()  " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Genera en la tabla temporal de impresion el albaran de circulacion
	 * @param pcCodigo   codigo del albaran
	 * @param pnEje      ejercicio
	 * @param pnTerminal terminal
	 * @param pnNumero   numero del albaran
	 * @param plAbierto  si true incluye lo descargado y lo vendido
	 */
	private void impresion(String pcCodigo, int pnEje, int pnTerminal, float pnNumero, boolean plAbierto) {
		// gestorIMP.Acera() is called before any print rows are written. All rows then go through
		// GrabaTmp with a type ("C" for header rows, "L" for body rows) and a running line number.
		gestorIMP.Acera();
		String lcSelect = "SELECT * FROM ALBCIRCAB  WHERE fcAbcCod = '" + pcCodigo + "' AND fiAbcEje = " + pnEje + " AND fiAbcTermi = " + pnTerminal + " AND fdAbcNumero = " + pnNumero;
		Cursor myCursor   = db.rawQuery(lcSelect, null);
		String lcLinea    ="";
		if (myCursor.moveToFirst()) {
			String  lcTermi = String.format(Locale.getDefault(), "%02d", pnTerminal);
			String  lcAlb   = String.format(Locale.getDefault(), "%07.0f", pnNumero);
			String  lcCamion= String.valueOf(myCursor.getInt(6));
			String  lcMatri = LeerDatosVehiculo(myCursor.getInt(6));
			// The driver name is cut to 33 characters and then padded to 33, so the third header
			// line has a fixed width.
			String  lcNom   = (oAgente.getNom()).trim();
			if (lcNom.length() > 33) {lcNom = lcNom.substring(0, 33);}
			String  Conductor = MdShared.RPAD(lcNom, 33);
			String lcCabe  = "    *** ALBARAN CIRCULACION ("+ lcTermi + "-" + lcAlb +  ") * " + myCursor.getString(7) +" **    ";
			String lcCabe2 = "    *** CAMION " + lcCamion + " ****************** (" + lcMatri + ") ******" ;
			String lcCabe3 = "    ** Conductor ** " + Conductor + " **";
			String lcCabecera;
			// The open layout has code, description, loaded and delivered columns. The other
			// layout has wider code and description columns and only the loaded column.
			if (plAbierto) {
				lcCabecera = "CODIGO DESCRIPCION                CARGADO       DESCARGADO  ";
			}else{
				lcCabecera = "      CODIGO DESCRIPCION                   CARGADO ";
			}
			int lnLineas = 0;
			gestorIMP.GrabaTmp("C", ++lnLineas, "",lcCabe,"","","","","","","","","",0.0f);
			gestorIMP.GrabaTmp("C", ++lnLineas, "",lcCabe2,"","","","","","","","","",0.0f);
			gestorIMP.GrabaTmp("C", ++lnLineas, "","    ***** GRADO DE LLENADO 98% DE CADA DEPOSITO ********","","","","","","","","","",0.0f);// 3
			gestorIMP.GrabaTmp("C", ++lnLineas, "","    ***** TRASNPORTE CONFORME A LOS TERMINOS DE ********","","","","","","","","","",0.0f);// 4
			gestorIMP.GrabaTmp("C", ++lnLineas, "","    ***** LA SECCION 1.5.1 DEL ADR (M300).      ********","","","","","","","","","",0.0f);// 5
			gestorIMP.GrabaTmp("C", ++lnLineas, "","    ********** PROCEDIMIENTO DE VENTA EN RUTA  *********","","","","","","","","","",0.0f);// 6
			gestorIMP.GrabaTmp("C", ++lnLineas, "","    *** CARTA DE PORTE **** UN 1202 GASOLEO 3 GE III  **","","","","","","","","","",0.0f);// 7
			gestorIMP.GrabaTmp("C", ++lnLineas, "",lcCabe3,"","","","","","","","","",0.0f);// 8
			if (plAbierto) {
				gestorIMP.GrabaTmp("C", ++lnLineas, "s",lcCabecera,"","","","","","","","","",0.0f);
			}else{
				gestorIMP.GrabaTmp("C", ++lnLineas, "s",lcCabecera, "F", "","","","","","","","",0.0f);
			}
			String lcSql = "SELECT * FROM ALBCIRLIN  WHERE fcAblCodigo = '" + pcCodigo + "' AND fiAblEje = " + pnEje + " AND fiAblTermi = " + pnTerminal;
			Cursor lcLineas = db.rawQuery(lcSql, null);
			String lcAblCodigo;
			String lcDesc;
			String lcCarga;
			String lcResto;
			if (lcLineas.moveToFirst()) {
				// The nine header rows use numbers 1 to 9, so the body continues from 10.
				lnLineas = 9;
				do{
					lcAblCodigo = lcLineas.getString(5);
					lcDesc      = lcLineas.getString(7);
					lcCarga     = fFormataImp(lcLineas.getFloat(8),  7, 0) + " lts";
					if (plAbierto) {
						// Delivered equals loaded minus what CantVendido finds for that article
						// and presentation. Each line also gets a second row with its CRE value.
						lcResto  = fFormataImp(lcLineas.getFloat(8) - CantVendido(pcCodigo, pnEje, pnTerminal, lcAblCodigo, lcLineas.getInt(6)), 7, 0) + " lts";
						lcLinea  = MdShared.LPAD(lcAblCodigo,6) + " " +
								MdShared.RPAD(lcDesc, 26) + " " +
								MdShared.LPAD(lcCarga, 13) +
								MdShared.LPAD(lcResto, 13);
					}else{
						lcLinea  = MdShared.LPAD(lcAblCodigo,12) + " " +
								MdShared.RPAD(lcDesc, 30) + "    " +
								MdShared.LPAD(lcCarga, 12);
					}
					gestorIMP.GrabaTmp("L", ++lnLineas, "",lcLinea,"","","","","","","","","",0.0f);
					if (plAbierto) {
						lcLinea      = "       " + MdShared.RPAD("(CRE) " + lcLineas.getString(9), 53);
					}else{
						lcLinea      = "             " + MdShared.RPAD("(CRE) " + lcLineas.getString(9), 47);
					}
					gestorIMP.GrabaTmp("L", ++lnLineas, "",lcLinea,"","","","","","","","","",0.0f);
				}while (lcLineas.moveToNext());
			}
			lcLineas.close();
			// Two blank rows separate the lines from the sales section.
			gestorIMP.GrabaTmp("L", ++lnLineas, "","","","","","","","","","","",0.0f);
			gestorIMP.GrabaTmp("L", ++lnLineas, "","","","","","","","","","","",0.0f);
			if (plAbierto) {
				// Only the open layout lists sales: each main order line (fiSubLinea 0) of every
				// order linked in ALBCIRHIS, with document, description and quantity. The column
				// header row is written only when at least one linked order exists.
				lcSql       =  "SELECT * FROM ALBCIRHIS WHERE fcHRCod = '" + pcCodigo + "' AND fiHREje = " + pnEje + " AND fiHRTer = " + pnTerminal;
				Cursor  lcHistorico = db.rawQuery(lcSql, null);
				if (lcHistorico.moveToFirst()) {
					gestorIMP.GrabaTmp("L", ++lnLineas, "s","DOCUMENTO           ARTICULO                   VENDIDO   ","","","","","","","","","",0.0f);
					do{
						lcSql            = "SELECT fcPed,fcDesc ,fdCan FROM PEDIDOSLIN  WHERE trim(fcPed) = '" + lcHistorico.getString(2).trim() + "'"+
								" AND fiEje = " + lcHistorico.getInt(3) + " AND fcSer = '" + lcHistorico.getString(4) + "' AND fiCen = " +
								lcHistorico.getInt(5) + " AND fiTer = " + lcHistorico.getInt(6) + " AND fdNum = " +
								lcHistorico.getInt(7) + " AND fiSubLinea = 0 ";
						String lcPedido    = "";
						String lcArticulo  = "";
						String lcVendido   = "";
						Cursor lcPedidos = db.rawQuery(lcSql, null);
						if (lcPedidos.moveToFirst()) {
							do{
								lcPedido   = MdShared.RPAD(lcPedidos.getString(0) ,19);
								lcArticulo = MdShared.RPAD(lcPedidos.getString(1), 26);
								lcVendido  = MdShared.LPAD(fFormataImp(lcPedidos.getFloat(2), 7, 0), 9) + " lts";
								lcLinea    = lcPedido + " " + lcArticulo + " " + lcVendido;
								gestorIMP.GrabaTmp("L", ++lnLineas, "",lcLinea,"","","","","","","","","",0.0f);
							}while (lcPedidos.moveToNext());
						}
						lcPedidos.close();
					}while (lcHistorico.moveToNext());
				}
				lcHistorico.close();
			}
		}
		myCursor.close();
	}
	/**
	 * Formatea un importe para impresion
	 * @param pnNumero  importe
	 * @param pnEnteros numero de posiciones enteras
	 * @param pnDecimal numero de decimales
	 * @return importe formateado con signo al final
	 */
	private String fFormataImp(Float pnNumero, int pnEnteros,int pnDecimal) {
		String lcSalida;
		// The sign is removed before formatting and added back as a trailing "-", or a trailing
		// space for non-negative values. Example: -50 with 7 integer places and 0 decimals prints
		// as the padded 50 followed by "-".
		if (pnNumero < 0) {
			pnNumero = 0 - pnNumero;
			lcSalida = "SI";
		}else{
			lcSalida = "NO";
		}
		pnNumero          = MdShared.Redondea(pnNumero, pnDecimal);
		int     lnImpImp  = pnNumero.intValue();
		// The integer part is formatted to seven places, cut to pnEnteros, trimmed and padded
		// again with LPAD. pnEnteros must therefore be at most 7 and pnDecimal at most 5, or
		// substring throws.
		String  lcEnte    = MdShared.RPAD(String.format(Locale.getDefault(),"%7d", lnImpImp), 7);
		lcEnte            = lcEnte.substring(0,pnEnteros);
		lcEnte            = MdShared.LPAD(lcEnte.trim(), pnEnteros);
		float   lnImpFra  = pnNumero - lnImpImp;
		lnImpFra          = MdShared.Redondea(lnImpFra, pnDecimal);
		// The fraction is printed with five digits, its first two characters (the zero and the
		// separator) are dropped, and the first pnDecimal digits are kept after a comma. Example:
		// 0.25 with 2 decimals gives ",25".
		String  lcImpFra  = String.format(Locale.getDefault(),"%.5f", lnImpFra);
		lcImpFra          = MdShared.RPAD(lcImpFra.substring(2,lcImpFra.length()), 5);
		lcImpFra          = lcImpFra.substring(0,pnDecimal);
		if (pnDecimal == 0) {
			lcImpFra = "";
		}else{
			lcImpFra = "," + lcImpFra;
		}
		return  lcEnte + lcImpFra+(lcSalida.equals("SI")?"-":" ");
	}
	/*
	 *esperarXsegundos
	 */
	private void esperarXsegundos(int tiempo_en_segundos) {	// tiempo de espera en segundos
		try{
			// Blocks the calling thread. Its only caller is CREWebService.doInBackground, so the
			// UI thread is not held. The interrupt flag is restored if the sleep is interrupted.
			Thread.sleep(tiempo_en_segundos * 1000);
		}catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
	/**
	 * proceso en background  llama al webservice
	 */
	private class CREWebService extends AsyncTask<String, Integer, Integer> {
		/**
		 * The task writes pcCRE, pcErrWS, plErrWS and plTiempo on the background thread, and
		 * onPostExecute reads them on the UI thread once the call ends.
		 */
		@Override
		protected void onPreExecute() {	// antes de ejecución en segundo plano
		}
		@Override
		protected Integer doInBackground(String... params) {	// procesamos en segundo plano
			// Waits one second before building the pLeeCRE request.
			int a = 1;
			request = new SoapObject(MdShared.NAMESPACE , "pLeeCRE" );
			esperarXsegundos(a);
			request.addProperty("pcAlbCir",   "ADM");
			request.addProperty("pcCodArt",   "ADM");
			request.addProperty("piPresArt",  0);
			// The request uses a SOAP 1.1 envelope, not in .NET style, and is posted to the URL
			// built in leeParametros.
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet=false;
			envelope.bodyIn = true;
			envelope.setOutputSoapObject(request);
			androidHttpTransport = new HttpTransportSE(pcShURL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			androidHttpTransport.debug = false;
			try {
				androidHttpTransport.call(MdShared.SOAP_ACTION + "pLeeCRE", envelope);
				// A fault returned as the body empties pcCRE and sets plTiempo without setting
				// plErrWS, so no error dialog appears and the CRE field is simply cleared.
				if (envelope.bodyIn instanceof SoapFault){
					String str = ((SoapFault)envelope.bodyIn).faultstring;
					envelope.setAddAdornments(false);
					pcCRE = "";
					plTiempo = true;
				}else {
					SoapObject rssSoap = (SoapObject)envelope.bodyIn;
					// Only a body of exactly the SoapObject class is accepted; its second
					// property, trimmed, becomes the CRE. Any other body type is reported as an
					// envelope error.
					if (rssSoap.getClass() == SoapObject.class) {
						pcCRE = rssSoap.getProperty(1).toString().trim();
					} else {
						plErrWS  = true;
						pcErrWS  = "SoapEnvelope Error";
					}
				}
			} catch (SoapFault e) {
				plErrWS  = true;
				pcErrWS  = e.getMessage().toString();
				e.printStackTrace();
			} catch (Exception e) {
				// Other exceptions raise the error dialog only while plTiempo is false. plTiempo
				// is set only in the fault branch above and is not cleared in this class.
				if (!plTiempo) {
					plErrWS  = true;
				}
				pcErrWS  = e.getMessage().toString();
				e.printStackTrace();
			}
			androidHttpTransport.reset();
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {	// Actualizamos el progreso
			int progreso = values[0].intValue();
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPostExecute(Integer bytes) {			// Después de la ejecución en segundo plano
			// etCRE is overwritten with whatever pcCRE holds, even after an error. The error flag
			// is cleared before the dialog so the next run starts clean.
			etCRE.setText(pcCRE);
			if (plErrWS) {
				plErrWS = false;
				Aviso("Aviso","(Error Web-Service)" + pcErrWS);
			}
		}
	}
	/*
	 * Desactivar boton back
	 */
	@Override
	public void onBackPressed() {
	}
	/*
 	* Mostrar teclado
 	*/
	public void VerTeclado2(){	// mostrar teclado
		// The window is switched to always show the keyboard, which is then requested for the
		// focused view. Nothing is requested when no view has focus.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		InputMethodManager inputManager = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = this.getCurrentFocus();
		if (view != null) {
			inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	/*
 	* Ocultar teclado
 	*/
	public  void OcultaTeclado(){	// ocultar teclado
		// The window is switched to keep the keyboard hidden, and it is closed through the focused
		// view's window token when there is one.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager inputManager = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = this.getCurrentFocus();
		if (view != null) {
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),0);
		}
	}
}
