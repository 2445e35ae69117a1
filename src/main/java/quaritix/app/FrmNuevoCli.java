/*
 * Collects the data of a new client, or edits a pending one, checks and normalises its tax
 * identifier, and then either stores it locally or creates it on a remote SOAP service. onCreate
 * reads the prior values (the pcFR* fields) from the launching intent, opens the SQLite database,
 * loads the general and agent records, fills every spinner from its lookup table and, when a prior
 * name exists, pushes those values into the widgets through CargaDatos. On accept, GrabarCliente
 * validates the form and writes a NUEVOCLI row plus an audit row, then Grabar copies the final
 * widget values back into the pcFR* fields and Salida returns them to the caller as result extras.
 * In the online path the two callbacks WSAltaCliente and WSEnvioCliente create the client remotely
 * and then fetch it back into CLIENTES. A GPS reading can be reverse-geocoded in a background task
 * to prefill the address, and DialogoAviso can block its caller in a nested message loop until the
 * user answers.
 */
package quaritix.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import quaritix.WeService.WSAltaCliente;
import quaritix.WeService.WSEnvioCliente;
import quaritix.adapters.IncilinAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorNuevoCli;
import quaritix.bbdd.GestorOrdRutas;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.ClienteNuevo;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.OrdRutas;
import quaritix.uti.DialogoAcotaCata;
import quaritix.uti.ServicioGPS2;

/**
 * Activity that also acts as the result listener for the two web-service tasks:
 * FinalCorrectoAltaCli and FinalErrorAltaCli receive the outcome of the remote creation, and
 * FinalCorrectoRecibeCli and FinalErrorRecibeCli receive the outcome of fetching the created
 * client back.
 */
public class FrmNuevoCli extends Activity implements WSAltaCliente.AsyncResponse, WSEnvioCliente.AsyncResponse {
 public DialogoAcotaCata.Acotaciones myListener;
 
 /**
  * Request code passed to requestPermissions in PermisoUbicacion; onRequestPermissionsResult acts
  * only when the reply carries this value.
  */
 private static final int MULTIPLE_PERMISSIONS_REQUEST_CODE = 3;
 
 /**
  * Helper and writable database opened by AbrirBD and shared by every Gestor built in
  * CargaGestores; Salida closes them before finishing, and onDestroy closes them again only if
  * they are still open.
  */
 private GestorBD myBDAdapter;
 private SQLiteDatabase db;
 
 private General             oGeneral;
 private Agente              oAgente;
 private Cliente             oCliente;
 private OrdRutas            oOrdRutas;
 
 private GestorGeneral       gestorGEN;
 private GestorAgente        gestorAGE;
 private GestorCliente       gestorCLI;
 private GestorOrdRutas      gestorOrdRut;
 private GestorAuditoria     gestorAUDI;
 private GestorAuditoriaGPS  gestorAUDIGPS;
 
 /**
  * Writes and updates the pending-client rows (NUEVOCLI), reads stored e-mails and tells whether
  * an originating client already has a removal record.
  */
 private GestorNuevoCli 	 gestorNueCli;

 /**
  * Opening and closing times are split into hour and minute boxes; GrabarCliente and Grabar
  * concatenate each pair into a four-character HHMM string, for example "09" and "30" become
  * "0930".
  */
 private EditText 		etNomF, etCom, etCif, etDir, etTac, etPob, etCodpo, etProv, etTlf, etNum, etEmail,
						etHoraMAper, etHoraMCier, etHoraTAper, etHoraTCier, etMinMAper, etMinMCier, etMinTAper, etMinTCier;
 /**
  * Latitude and longitude boxes stay hidden until reverse geocoding succeeds; GrabarCliente parses
  * their text as floats and stores 0 when a box is empty.
  */
 private EditText		etlat, etlong;
 Spinner				spReg, spRut, spFrecu, spSiglas, spEstab, spMotivo;
 Spinner spTipDoc, spTar;
 private Button btCancelar, btOk, btnDatos, btnWS;
 private TextView       lblRut, lblEstab, lbllat, lbllon;
 
 private CheckBox chkDetall, chKL, chKM, chKX, chKJ, chKV, chKS, chKD;
 private LinearLayout   lyDiaVisita; 
 
 // Para el Web Service de comprobar CIF
 SoapObject         request = null;
 /**
  * SOAP request, envelope and transport shared by the two CIF lookup tasks; each task builds fresh
  * instances in doInBackground, so only one lookup may run at a time.
  */
 SoapSerializationEnvelope envelope = null;
 HttpTransportSE    androidHttpTransport= null;
 /**
  * progress is shown by CIFWebService and dismissed by pWSCifExiTera or on the first step's error;
  * progressCliOnline is reused by both steps of the online creation.
  */
 private ProgressDialog         progress;
 private ProgressDialog         progress2;
 private ProgressDialog         progressCliOnline;// WB CreaCliOnline
 /**
  * Results of the CIF lookups live in fields because doInBackground writes them on a worker thread
  * and onPostExecute reads them on the UI thread; plErrWS is reset to false once its message has
  * been shown.
  */
 boolean            plErrorDgExiWS = false;
 String 			pcErrWS, pcAeatCif, pcAeatNombre, pcAeatMensaje, pcTeraCod, pcTeraCif, pcTeraNom;
 boolean			plErrWS;
 private ArrayAdapter<String> TipDocAdapter, TarAdapter, FrecuAdapter;
 /**
  * Label order defines the stored invoice type: index 0 to 3 equals the tipofac code, so
  * CargaDatos selects the index directly and GrabarCliente maps each label back to 0 to 3.
  */
 private final String[] pcTipDoc = { "Factura", "Alb.Semanal", "Alb.Quincenal", "Alb.Mensual" };
 private final ArrayList<String> ArrTipDoc = new ArrayList<String>(); 
 /**
  * Tariff labels are parsed back as numbers, so a label's text is the tariff code and its index is
  * that code minus one.
  */
 private final String[] pcTar = { "1", "2", "3", "4", "5", "6" };
 private final ArrayList<String> ArrTar = new ArrayList<String>(); 
 private final ArrayList<Combo> arrReg = new ArrayList<Combo>();
 private final ArrayList<Combo> arrRut = new ArrayList<Combo>();
 private final ArrayList<Combo> arrEstab = new ArrayList<Combo>();
 private final ArrayList<Combo> arrSiglas = new ArrayList<Combo>();
 /**
  * Frequency labels in the order of the stored six-character codes; GrabarCliente maps "Semanal"
  * to "Semana", "Quin.Im" to "Qui(I)" and so on, and CargaDatos maps each code back to the same
  * index.
  */
 private final String[] pcFrecu = { "Semanal", "Quin.Im", "Quin.Par", "Mens(1)", "Mens(2)", "Mens(3)", "Mens(4)", "TriS(1)", "TriS(2)", "TriS(3)" };
 private final ArrayList<String> ArrFrecu = new ArrayList<String>();
 private final ArrayList<Combo> arrMotivo = new ArrayList<Combo>();
 /**
  * Settings read in leeParametros from the "parametros" preferences; pcShEmisor must parse as an
  * integer because GrabarCliente and the online calls call Integer.parseInt on it.
  */
 private String		pcShLicencia, pcShEmisor,pcShURL, pcWSAgente;
 private boolean 	plTieneWS;

 /**
  * Whether to start the GPS service at all; overwritten by the "sdGPS" preference, which defaults
  * to true.
  */
 private boolean    plshServicioGPS = true;

 // Datos Anteriores de Frame Real (FR) modificada
 private String pcFRnomfis, pcFRnomcom, pcFRtacto, pcFRdirecc, pcFRpobla, pcFRcodpo, pcFRprovi, pcFRcif, 
  pcFRTlf, pcFRdias, pcFRfrecu, pcFRMotivo, pcFRCheck, pcFRMAper, pcFRMCier, pcFRTAper, pcFRTCier,
  pcFRCod, pcFRsigla, pcFRemail, pcFRnum;
 private int    piFRregi, piFRtari, piFRtipofac, piFRruta, piFRestab, piFRIndice, piFRDe, piFRAgen, piFRFormaPago;  
 /**
  * Code and fiscal name of the first record found with the same CIF, filled by ExisteCif and
  * cleared right after the duplicate warning.
  */
 private String pcCodExist="", pcNomExis=""; // Existe Cliente por otra ruta 

 /**
  * plSwFR decides between RESULT_OK with data and RESULT_CANCELED in Salida; plTiempo is set when
  * a SOAP call returned a fault body, so a later exception in that task does not raise the error
  * flag.
  */
 private boolean    plSwFR, plTiempo;
 public ServicioGPS2       ServGPS;

 public Activity    Actividad;
 /**
  * Code and "de" value of the existing client a new record replaces when motive "997" is chosen;
  * stored with the record and returned to the caller, and reset to empty and 0 for any other
  * motive.
  */
 private String     pcFRCodBaja = "";
 /**
  * Filled only from the FrmConsuNuevoCli result; when non-empty, GrabarCliente inserts a fresh
  * NUEVOCLI row and calls UpdateDatos2 instead of updating the row in place.
  */
 private String     pcFRPedido = "";
 private int piFRDeBaja = 0;
 /**
  * Coordinates handed back to the caller in Salida; Grabar copies the current reading in
  * pdLatitudNEW and pdLongitudNEW into them.
  */
 public double      pdFRLatitudNEW=0, pdFRLongitudNEW=0;
 private Dialog     customDialog = null;
 /**
  * Handler whose callback throws, used by DialogoAviso to leave its nested message loop once a yes
  * or no button is pressed.
  */
 private Handler    handler = null;
 boolean            plYaDialog = false, plINI=true;
 /**
  * Latest GPS reading, set by ObtenerDireccion or by a FrmConsuNuevoCli result, and used to build
  * the reverse-geocoding request and the map extras.
  */
 public double      pdLatitudNEW=0, pdLongitudNEW=0;
 /**
  * piSiModifi is 1 while an existing pending record is being edited; piFoco becomes 1 once the
  * initial filling is done, and only then do the time-field watchers reveal the OK button.
  */
 private int        piSiModifi=0, piFoco=0;
 /**
  * plDiasVisita turns false when route mode "3" is active and no weekday is ticked; plVisDiaria
  * selects the RUTASWW route table; plResul holds the answer of the last yes/no dialog.
  */
 private boolean    plDiasVisita=true, plVisDiaria, plResul;
 private String pcCliEnvio;
 private Combo oCombo;
 private IncilinAdapter adapReg, adapRut, adapSiglas, adapEstab, adapMotivo, adapForpa;
 private ImageButton        btLupa, btGPSNEW;
 private Button btGPS;
 private final ArrayList<Combo> arrForpa = new ArrayList<Combo>();
 /**
  * Motive code selected before the current one, so the spinner listener can clear the prefilled
  * fields when the user leaves motive "997".
  */
 private String piMotiAnte = "";
 private Spinner spFormaPago;
 private int piPosSiglas;
 
 /**
  * Both location permissions must be granted before ServicioGPS2 is created.
  */
 private String[] permissions = new String[]{
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
		};
 boolean plPermiso = true;
 
 /**
  * Set by FinalCorrectoRecibeCli after a successful online creation; Salida then returns only this
  * flag and the new code instead of the form values.
  */
 private boolean plAltaOnline;
 
 private String pcCodAltaOnli="";
 
 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.pantalla_nuevocli);
  setTitle("Nuevo cliente");
  
  // Kept for listeners and inner classes that need the activity as a Context.
  Actividad = this;
  
  // The launching intent must carry extras; string keys that are absent come back as null, and a
  // null fiscal name later makes onCreate treat the screen as a brand-new client.
  Bundle bundle = this.getIntent().getExtras();
  pcFRnomfis = bundle.getString("nomf");
  pcFRnomcom = bundle.getString("nomc");
  pcFRtacto  = bundle.getString("tact");
  pcFRdirecc = bundle.getString("dirr");
  pcFRpobla  = bundle.getString("pobl");
  pcFRcodpo  = bundle.getString("codpo");
  pcFRprovi  = bundle.getString("prov");
  pcFRcif    = bundle.getString("ciff");
  pcFRTlf    = bundle.getString("telf");
  piFRregi   = bundle.getInt("regi", 0);
  // A missing tariff defaults to 1, which CargaDatos maps to the first spinner entry.
  piFRtari   = bundle.getInt("tari", 1);
  piFRtipofac= bundle.getInt("tifa", 0);
  piFRruta   = bundle.getInt("ruta", 0);
  pcFRdias   = bundle.getString("dias");
  pcFRfrecu  = bundle.getString("frecu");
  piFRestab  = bundle.getInt("estab", 0 );
  pcFRsigla  = bundle.getString("sigla");
  pcFRemail  = bundle.getString("email");
  pcFRnum    = bundle.getString("num");
  // The coordinates travel as floats in the bundle and are widened to double here.
  pdFRLatitudNEW  = bundle.getFloat("latitud");
  pdFRLongitudNEW = bundle.getFloat("longitud");
  pcFRMotivo = bundle.getString("motivo");
  pcFRMAper  = bundle.getString("maper");
  pcFRMCier  = bundle.getString("mcier");
  pcFRTAper  = bundle.getString("taper");
  pcFRTCier  = bundle.getString("tcier");
  piFRIndice = bundle.getInt("indice", 0);
  pcFRCodBaja= bundle.getString("codigoBaja");
  piFRDeBaja = bundle.getInt("deBaja");
  pcFRCod    = bundle.getString("codigo");
  piFRDe     = bundle.getInt("de");
  pcFRCheck =  bundle.getString("check");
  piFRAgen = bundle.getInt("agente");
  piFRFormaPago = bundle.getInt("formapago");
  
  // Map button; it stays disabled until ObtenerDireccion obtains a non-zero latitude.
  btGPSNEW = (ImageButton) findViewById(R.id.btGPSOLD);
  btGPSNEW.setOnClickListener(new OnClickListener() {
   @Override
   public void onClick(View arg0) {
    MostrarMapa(false);
   }
  });
  btGPSNEW.setEnabled(false);
  
  // Reads the current GPS position and starts reverse geocoding to prefill the address.
  btGPS = (Button) findViewById(R.id.btGPS);
  btGPS.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View arg0) {
	 ObtenerDireccion();
	}
   });
  
  progress = new ProgressDialog(this);       // WB
  progressCliOnline = new ProgressDialog(this);       // Envio Cliente Online
  
  lyDiaVisita = (LinearLayout)findViewById(R.id.lyDiaVisita);
  
  lblRut      = (TextView) findViewById(R.id.lblRut);
  lblEstab    = (TextView) findViewById(R.id.lblEstab);	
  
  // Coordinate widgets start hidden; getCityAddress reveals them after a successful lookup.
  lbllat	   = (TextView) findViewById(R.id.lbllat);
  lbllat.setVisibility(View.GONE);
  etlat	   = (EditText) findViewById(R.id.etlat);
  etlat.setVisibility(View.GONE);
  lbllon	   = (TextView) findViewById(R.id.lbllon);
  lbllon.setVisibility(View.GONE);
  etlong	   = (EditText) findViewById(R.id.etlong);
  etlong.setVisibility(View.GONE);
  
  etNomF      = (EditText) findViewById(R.id.etNomF);	
  etCom       = (EditText) findViewById(R.id.etCom);	
  etTac       = (EditText) findViewById(R.id.etTac);	
  etNum       = (EditText) findViewById(R.id.etNum);	
  etEmail     = (EditText) findViewById(R.id.etEmail);	
  etDir       = (EditText) findViewById(R.id.etDir);	
  etPob		   = (EditText) findViewById(R.id.etPob);	
  etCodpo  	= (EditText) findViewById(R.id.etCodpo);
  etProv	  	= (EditText) findViewById(R.id.etProv);
  etTlf	   	= (EditText) findViewById(R.id.etTlf);	
  etCif	   = (EditText) findViewById(R.id.etCif);
  chkDetall   = (CheckBox) findViewById(R.id.chkDetall);
  chkDetall.setOnCheckedChangeListener(new myCheckBoxChnageClicker());
  
  chKL		= (CheckBox) findViewById(R.id.chLunes);
  chKM		= (CheckBox) findViewById(R.id.chMartes);
  chKX		= (CheckBox) findViewById(R.id.chMiercoles);
  chKJ		= (CheckBox) findViewById(R.id.chJueves);
  chKV		= (CheckBox) findViewById(R.id.chViernes);
  chKS		= (CheckBox) findViewById(R.id.chSabado);
  chKD		= (CheckBox) findViewById(R.id.chDomingo);
  
  etHoraMAper = (EditText) findViewById(R.id.ethmaper);
  etMinMAper 	= (EditText) findViewById(R.id.etmmaper);
  etHoraMCier = (EditText) findViewById(R.id.ethmcie);
  etMinMCier 	= (EditText) findViewById(R.id.etmmcie);
  etHoraTAper = (EditText) findViewById(R.id.ethtaper);
  etMinTAper 	= (EditText) findViewById(R.id.etmtaper);
  etHoraTCier = (EditText) findViewById(R.id.ethtcie);
  etMinTCier 	= (EditText) findViewById(R.id.etmtcie);
  
  
  // CIF check button, shown later only when the agent's web-service settings allow it.
  btnWS	    = (Button) findViewById(R.id.btnwebservice);
  btnWS.setVisibility(View.GONE);
  
  // On leaving a non-empty CIF box, fxCif normalises the value unless the Enter key already did so
  // (lYaCalculado); gaining focus, or leaving while empty, rearms the check, and an empty result
  // or one containing a space clears the box after an alert.
  etCif.setOnFocusChangeListener(new OnFocusChangeListener() {
   @Override
   public void onFocusChange(View v, boolean gainFocus) {
    if (!gainFocus && !etCif.getText().toString().trim().equals("")) {
     if (lYaCalculado == false) {
      String pcFRCif = fxCif(etCif.getText().toString().trim());
      if (pcFRCif.trim().equals("") || pcFRCif.trim().contains(" ")) {
       Aviso("Cif erróneo");
       etCif.setText("");
      }	else {
       etCif.setText(pcFRCif);
      }
     }
    } else lYaCalculado = false;
   }
  });
  
  // The Enter key runs the same normalisation as losing focus and consumes the key; a successful
  // fxCif sets lYaCalculado so the following focus loss does not repeat the work.
  etCif.setOnKeyListener(new OnKeyListener() {			
   @Override
   public boolean onKey(View v, int keyCode, KeyEvent event) {
    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)
      && !etCif.getText().toString().trim().equals("")) {
     if (lYaCalculado == false) {
      String pcFRCif = fxCif(etCif.getText().toString().trim());
      if (pcFRCif.trim().equals("") || pcFRCif.trim().contains(" ")) {
       Aviso("Cif erróneo");
       etCif.setText("");
      }	else {
       etCif.setText(pcFRCif);
      }
     }
     return true;
    }
    return false;
   }
  });

  spTipDoc       = (Spinner) findViewById(R.id.spinner1);
  spTar          = (Spinner) findViewById(R.id.spinner2);
  spReg          = (Spinner) findViewById(R.id.spinner3);
  spRut          = (Spinner) findViewById(R.id.spinner4);
  spFrecu        = (Spinner) findViewById(R.id.spinner6);
  spSiglas       = (Spinner) findViewById(R.id.spinnerSg);
  spEstab        = (Spinner) findViewById(R.id.spinnerEstab);
  spMotivo		   = (Spinner) findViewById(R.id.spMotivo);
  spFormaPago    = (Spinner) findViewById(R.id.spFp);
  
  // Opens the pending-client list with the filter "%" (every client); the choice comes back in
  // onActivityResult under request code 1.
  btLupa	    = (ImageButton) findViewById(R.id.btnbuscar);
  btLupa.setOnClickListener(new OnClickListener() {
   @Override
   public void onClick(View v) {
    String pcFltCli = "%";
    consultaClientes(pcFltCli);
   }
  });
  
  // With a non-null prior name only that name decides: non-empty asks for confirmation, empty
  // exits straight away; with no prior name the typed fiscal name decides instead, and an empty
  // form exits with RESULT_CANCELED.
  btCancelar  = (Button) findViewById(R.id.btncancelar);
  btCancelar.setOnClickListener(new OnClickListener() {
   @Override
   public void onClick(View v) {
    if (pcFRnomfis != null) if (!pcFRnomfis.trim().equals("")) Avisar();
    else {
     plSwFR = false;
     Salida();
    }
    else  if (!etNomF.getText().toString().trim().equals("")) Avisar();
    	   else {
    		plSwFR = false;
    		Salida();
    	   }
   }
  });
  
  // Hidden by default; CargaDatos shows it in edit mode when the general "Varios" flag at index 34
  // is not "0", and it hands the saved name, CIF, route and e-mail to FrmProteccionDatos.
  btnDatos	    = (Button) findViewById(R.id.btnDatos);
  btnDatos.setVisibility(View.GONE);
  btnDatos.setOnClickListener(new OnClickListener() {
   @Override
   public void onClick(View v) {
    Intent intent = new Intent(Actividad, FrmProteccionDatos.class);
    Bundle abundle = new Bundle();
    Integer codigoBaja = piFRIndice;
    abundle.putString("CODIGO", "NUEVO CLIE");
    abundle.putInt("DE", codigoBaja);
    abundle.putString("NomFis", pcFRnomfis );
    abundle.putString("Cif", pcFRcif );
    abundle.putString("PTC", "0");
    abundle.putString("PTT", "0");
    abundle.putInt("Ruta", piFRruta );
    abundle.putBoolean("CLINUEVO", true);
    abundle.putString("email",pcFRemail);
    intent.putExtras(abundle);
    startActivity(intent);
   }
  });
  
  // With web service enabled and character 13 of the agent's WS string equal to "1", the client is
  // created online (true); otherwise it is stored locally (false); that string must have at least
  // 14 characters.
  btOk	        = (Button) findViewById(R.id.btnaceptar);
  btOk.setOnClickListener(new OnClickListener() {
   @Override
   public void onClick(View v) {
    if (plTieneWS) {
     String pcSi = oAgente.getcVarWS().substring(13, 14);
     if (pcSi.equals("1")) GrabarCliente(true);
     else GrabarCliente(false);
    } else GrabarCliente(false);
   }
  });
  
  // Runs the two-step CIF lookup only when MdShared reports a connection; the first task chains
  // the second on success.
  btnWS.setOnClickListener(new OnClickListener() {
   @Override
   public void onClick(View v) {
    if (MdShared.isOnlineNet()) {
     plErrorDgExiWS = false;
     new CIFWebService().execute();
    } else {
     plErrorDgExiWS = true;
     Aviso("Sin Conexion a internet");
    }
   }
  });
  
  // PRIMERO: Cargamos la BBDD
  if (AbrirBD()) {
   CargaGestores();
   
   // -------------------------------------------------------------
   // LEEMOS PARAMETROS
   // -------------------------------------------------------------
   leeParametros();
   
   if (plshServicioGPS){ 
    // Without permission the service is not built now; onRequestPermissionsResult builds it if the
    // user grants both permissions.
    if (PermisoUbicacion()) { 
     ServGPS = new ServicioGPS2(Actividad);
    }
   }
   
   // CargaGenerales y Agente
   if (CargaGenerales())
    if (CargaAgente() == true) {
     pcWSAgente = oAgente.getcVarWS();
     // MOSTRAR O NO COMBOS DEPENDIENDO DEL SELCLI
     pcCliEnvio = oGeneral.getSelCli();
     // Character 2 of the general "Fun" flags must be "1" and SelCli must be "3" for the route
     // spinner to use the RUTASWW table.
     String pcSi = oGeneral.getFun().substring(2, 3).trim();
     if (pcSi.equals("1") && pcCliEnvio.trim().equals("3")) plVisDiaria = true;
     
     CargaSpinner();
     CargaSpReg();       // TODOS los regimanes	
     CargaSpSiglas();
     CargaSpEstab();
     cargarspMotivo();
     CargaSpForpa();
     
     // SELCLI : USAR RUTAS O NO
     if (oGeneral.getSelCli().trim().equals("2") || oGeneral.getSelCli().trim().equals("3")) {
      CargaSpRut();
      if (pcCliEnvio.trim().equals("3")) CargaSpVisita();
      else lyDiaVisita.setVisibility(View.GONE);
     } else {  // NO UTILIZAMOS LAS RUTAS
      lblRut.setVisibility(View.GONE);
      spRut.setVisibility(View.GONE);
      lyDiaVisita.setVisibility(View.GONE);
     }
     
     // Licence "GRE" locks the tariff spinner at whatever CargaSpinner or CargaDatos selected.
     if (pcShLicencia.trim().equals("GRE")) spTar.setEnabled(false);
     
     // Web Servicio
     if (plTieneWS) {
      if (pcWSAgente == null) pcWSAgente = "";
      // The CIF check button appears only when the agent's WS string is longer than 10 characters
      // and its character 9 is "1".
      if (pcWSAgente.trim().length() > 10) {
       String pcSiVerif = pcWSAgente.trim().substring(9, 10);
       if (pcSiVerif.equals("1")) btnWS.setVisibility(View.VISIBLE);
      }
     }
    } else Aviso("Error Cargando Agente");
   else Aviso("Error Cargando Generales");
  }

  // A non-empty prior fiscal name means edit mode: CargaDatos fills the form and sets piFoco;
  // otherwise piFoco is set here so edits reveal the OK button at once.
  if (pcFRnomfis != null) {
   if (!pcFRnomfis.trim().equals("")) {
    piSiModifi = 1;
    CargaDatos();
   } else piFoco = 1;
  } else piFoco = 1;

  // Listeners are attached only after the initial filling, so the setText calls in CargaDatos do
  // not reach the text watchers.
  EventosSpinner();
  EventosEditText();
 }
 
 /**
  * Starts the pending-client search screen for a result; a failure to start it is shown as a
  * toast.
  */
 public void consultaClientes(String lcString) {
  try {
   Intent intent = new Intent(Actividad, FrmConsuNuevoCli.class);
   Bundle abundle = new Bundle();
   abundle.putString("Cliente", lcString);
   intent.putExtras(abundle);
   startActivityForResult(intent, 1);
  } catch (Exception e) {
   Toast.makeText(Actividad, "consultaClientes() " + e.getMessage(), Toast.LENGTH_LONG).show();
  }
 }
 
 // PANTALLA ANTERIOR: FrmConsuNuevoCli()
 @Override
 public void onActivityResult(int requestCode, int resultCode, Intent data) {
  // Only the search screen's reply (request code 1) with RESULT_OK is handled; results from
  // FrmMensaje (code 0) are ignored.
  if (requestCode == 1 && resultCode == RESULT_OK) {
   try {
    // Each key is read with toString or parseInt, so a missing or non-numeric extra jumps to the
    // catch, leaving the fields read so far updated and the form not reloaded.
    pcFRnomfis = data.getExtras().get("nomf").toString();
    pcFRnomcom = data.getExtras().get("nomc").toString();
    pcFRtacto  = data.getExtras().get("tact").toString();
    pcFRdirecc = data.getExtras().get("dirr").toString();
    pcFRpobla  = data.getExtras().get("pobl").toString();
    pcFRcodpo  = data.getExtras().get("codpo").toString();
    pcFRprovi  = data.getExtras().get("prov").toString();
    pcFRcif    = data.getExtras().get("ciff").toString();
    pcFRTlf    = data.getExtras().get("telf").toString();
    piFRregi   = Integer.parseInt(data.getExtras().get("regi").toString());
    piFRtari   = Integer.parseInt(data.getExtras().get("tari").toString());
    piFRtipofac= Integer.parseInt(data.getExtras().get("tifa").toString());
    piFRruta   = Integer.parseInt(data.getExtras().get("ruta").toString());
    pcFRdias   = data.getExtras().get("dias").toString();
    pcFRfrecu  = data.getExtras().get("frecu").toString();
    pcFRsigla  = data.getExtras().get("sigla").toString();
    pcFRemail  = data.getExtras().get("email").toString();
    piFRestab  = Integer.parseInt(data.getExtras().get("estab").toString());
    pcFRnum    = data.getExtras().get("num").toString();
    pdFRLatitudNEW= data.getExtras().getFloat("latitud");
    pdFRLongitudNEW	= data.getExtras().getFloat("longitud");
    // The current reading takes the returned coordinates too, so Grabar hands them back unchanged
    // unless a new GPS reading is taken.
    pdLatitudNEW	= pdFRLatitudNEW;
    pdLongitudNEW	= pdFRLongitudNEW;
    pcFRMotivo = data.getExtras().get("motivo").toString();
    pcFRMAper  = data.getExtras().get("maper").toString();
    pcFRMCier  = data.getExtras().get("mcier").toString();
    pcFRTAper  = data.getExtras().get("taper").toString();
    pcFRTCier  = data.getExtras().get("tcier").toString();
    piFRIndice = Integer.parseInt(data.getExtras().get("indice").toString());
    pcFRCodBaja= data.getExtras().get("codigoBaja").toString();
    piFRDeBaja = Integer.parseInt(data.getExtras().get("deBaja").toString());
    pcFRCheck =  data.getExtras().get("check").toString();
    
    
    piFRAgen = Integer.parseInt(data.getExtras().get("agente").toString());
    piFRFormaPago = Integer.parseInt(data.getExtras().get("formapago").toString());
    pcFRPedido = data.getExtras().get("pedido").toString();
    
    // A record saved with motive "997" keeps that motive locked, because its replacement link was
    // fixed when it was created.
    if (pcFRMotivo.trim().equals("997")) spMotivo.setEnabled(false);
    else spMotivo.setEnabled(true);
    
    // Switches to edit mode so GrabarCliente updates this record instead of inserting one and
    // ExisteCif excludes it from the duplicate check.
    piSiModifi = 1;
    CargaDatos();
   } catch (Exception e) { Toast.makeText(this, "onActivityResult() " + e.getMessage(), Toast.LENGTH_LONG).show(); }
  }
 }
 
 /**
  * Copies the pcFR* values into the widgets; the address strings must be non-null because they are
  * uppercased, and any exception stops the filling part-way and shows a toast.
  */
 private void CargaDatos() {
  try {
   // BOTON DE PROTECCION DE DATOS
   if (!oGeneral.getVarios().substring(34, 35).trim().equals("0")) btnDatos.setVisibility(Button.VISIBLE);
   
   etNomF.setText(pcFRnomfis);
   etCom.setText(pcFRnomcom);
   etTac.setText(pcFRtacto);
   etNum.setText(pcFRnum);
   etEmail.setText(pcFRemail);
   etDir.setText(pcFRdirecc.toUpperCase());
   etPob.setText(pcFRpobla.toUpperCase());
   etCodpo.setText(pcFRcodpo);
   etProv.setText(pcFRprovi.toUpperCase());
   etTlf.setText(pcFRTlf);
   etCif.setText(pcFRcif);
   
   // In edit mode the detail checkbox is shown only for records saved with check "1", and then it
   // is ticked.
   if (pcFRCheck.trim().equals("1")) {
    chkDetall.setChecked(true);
    chkDetall.setVisibility(View.VISIBLE);
   } else {
    chkDetall.setChecked(false);
    chkDetall.setVisibility(View.GONE);
   }
   
   // Linear search for the regime whose three-digit code parses to piFRregi; lnPos tracks k until
   // the first match, and without a match the selection from CargaSpReg stays.
   int lnPos = 0; boolean lYaSelec=false;
   int lnTot = arrReg.size();
   for (int k = 0; k < lnTot; k++) {
    if (!lYaSelec) {
     int lnModi = StringToInteger(arrReg.get(k).getCod());
     if (piFRregi==lnModi) { spReg.setSelection(lnPos); lYaSelec = true;}
     else lnPos = lnPos + 1;
    }
   }
   
   // Tariffs 1 to 6 map to indices 0 to 5; any other value leaves the current selection.
   if (piFRtari == 1) spTar.setSelection(0);
   if (piFRtari == 2) spTar.setSelection(1);
   if (piFRtari == 3) spTar.setSelection(2);
   if (piFRtari == 4) spTar.setSelection(3);
   if (piFRtari == 5) spTar.setSelection(4);
   if (piFRtari == 6) spTar.setSelection(5);
   // The stored invoice type is used directly as the index, matching the order of pcTipDoc.
   spTipDoc.setSelection(piFRtipofac);

   //siSelecRuta
   if (piFRruta != 0) {
    lnPos=0; lYaSelec=false;
    lnTot = arrRut.size();
    for (int k=0; k<lnTot; k++) {
     if (!lYaSelec) {
      int lnModi = StringToInteger(arrRut.get(k).getCod());
      if (piFRruta==lnModi) { spRut.setSelection(lnPos); lYaSelec = true;}
      else lnPos = lnPos + 1;
     }
    }
   }  
   
   if (piFRestab != 0) {
    lnPos=0; lYaSelec=false;
    lnTot = arrEstab.size();
    for (int k=0; k<lnTot; k++) {
     if (!lYaSelec) {
      int lnModi = StringToInteger(arrEstab.get(k).getCod());
      if (piFRestab==lnModi) {spEstab.setSelection(lnPos); lYaSelec = true;}
      else lnPos = lnPos + 1;
     }
    }
   }
   
   if (piFRFormaPago != 0) {
    lnPos=0; lYaSelec=false;
    lnTot = arrForpa.size();
    for (int k=0; k<lnTot; k++) {
     if (!lYaSelec) {
      int lnModi = StringToInteger(arrForpa.get(k).getCod());
      if (piFRFormaPago==lnModi) {spFormaPago.setSelection(lnPos); lYaSelec = true;}
      else lnPos = lnPos + 1;
     }
    }
   }
   
   // Abbreviations are matched by trimmed code string, for example "CL"; without a match the
   // default chosen in CargaSpSiglas stays.
   lnPos=0; lYaSelec=false;
   lnTot = arrSiglas.size();
   for (int k = 0; k < lnTot; k++) {
    if (!lYaSelec) {
     if (pcFRsigla.trim().equals(arrSiglas.get(k).getCod().toString().trim())) { spSiglas.setSelection(lnPos); lYaSelec = true;}
     else lnPos = lnPos + 1;
    }
   }
   
   
   // DIA DE VISITA Y FRECUENCIA  [_dVWV....]
   if (!pcFRdias.trim().equals("")) {
    if (pcFRdias.substring(0, 1).equals("1")) chKL.setChecked(true);
    if (pcFRdias.substring(1, 2).equals("1")) chKM.setChecked(true);
    if (pcFRdias.substring(2, 3).equals("1")) chKX.setChecked(true);
    if (pcFRdias.substring(3, 4).equals("1")) chKJ.setChecked(true);
    if (pcFRdias.substring(4, 5).equals("1")) chKV.setChecked(true); 
    if (pcFRdias.substring(5, 6).equals("1")) chKS.setChecked(true);
    if (pcFRdias.substring(6, 7).equals("1")) chKD.setChecked(true);
   }
   if (pcFRfrecu.trim().equals("Semana"))  spFrecu.setSelection(0);
   if (pcFRfrecu.trim().equals("Qui(I)"))  spFrecu.setSelection(1);
   if (pcFRfrecu.trim().equals("Qui(P)"))  spFrecu.setSelection(2);
   if (pcFRfrecu.trim().equals("Men(1)")) spFrecu.setSelection(3);
   if (pcFRfrecu.trim().equals("Men(2)")) spFrecu.setSelection(4);
   if (pcFRfrecu.trim().equals("Men(3)")) spFrecu.setSelection(5);
   if (pcFRfrecu.trim().equals("Men(4)")) spFrecu.setSelection(6);
   if (pcFRfrecu.trim().equals("Tri(1)")) spFrecu.setSelection(7);
   if (pcFRfrecu.trim().equals("Tri(2)")) spFrecu.setSelection(8);
   if (pcFRfrecu.trim().equals("Tri(3)")) spFrecu.setSelection(9);
   
   
   // Motive "0" skips the search and keeps the spinner's first entry.
   if (!pcFRMotivo.trim().equals("0")) {
    lnPos=0; lYaSelec=false;
    lnTot = arrMotivo.size();
    for (int k=0; k<lnTot; k++) {
     if (!lYaSelec) {
      String lcModi = arrMotivo.get(k).getCod().trim();
      if (pcFRMotivo.trim().equals(lcModi)) {spMotivo.setSelection(lnPos); lYaSelec = true;}
      else lnPos = lnPos + 1;
     }
    }
   }
   
   // Times are stored as HHMM; only exact four-character values are split, for example "0930"
   // gives hour "09" and minutes "30".
   if (pcFRMAper.length() == 4) {
    etHoraMAper.setText(pcFRMAper.substring(0,2));
    etMinMAper.setText(pcFRMAper.subSequence(2,4));
   }
   if (pcFRMCier.length() == 4) {
    etHoraMCier.setText(pcFRMCier.substring(0,2));
    etMinMCier.setText(pcFRMCier.substring(2,4));
   }
   if (pcFRTAper.length() == 4) {
    etHoraTAper.setText(pcFRTAper.substring(0,2));
    etMinTAper.setText(pcFRTAper.subSequence(2,4));
   }
   if (pcFRTCier.length() == 4) {
    etHoraTCier.setText(pcFRTCier.substring(0,2));
    etMinTCier.setText(pcFRTCier.substring(2,4));
   }
   
   // From here on, time edits reveal the OK button.
   piFoco = 1;
   
  } catch (Exception e) { Toast.makeText(this, "CargaDatos() " + e.getMessage(), Toast.LENGTH_LONG).show(); }
 }
 
 /**
  * Shared by fxCif and the two CIF listeners: true after a successful normalisation, so the next
  * focus loss does not run it again.
  */
 boolean lYaCalculado = false;
 /**
  * Returns the normalised identifier or an empty string, picking a branch by the first character.
  * All digits: up to eight digits are zero-padded and a check letter is appended, chosen by the
  * number modulo 23 as an index into the letter table; "12345678" leaves remainder 14 and becomes
  * "12345678Z". Digits followed by one trailing character: that character is dropped and the
  * letter is recomputed, so "12345678A" also becomes "12345678Z". A leading company letter goes to
  * fxEmpresaCIF; L, K, X, Y, M or Z followed by seven digits gets the same check letter, with X, Y
  * and Z first replaced by 0, 1 and 2.
  */
 private String fxCif(String pcCif) {
  String lcCifPet = "", lcCif = pcCif, lcCifXXX = ""; 
  boolean lSwMal=false;
  try{
   lcCif = lcCif.trim();
   // An empty input throws here and is caught, which sets the error flag and returns "".
   String lcCaracter = lcCif.substring(0, 1);
   if (lcCif.trim().equals("")) {
    lSwMal = false; lcCifPet = ""; 
   } else if (MdShared.isNumerico(lcCaracter, 0)) {
    if (MdShared.isNumerico(lcCif, 0)) {
     // More than eight digits, or a negative value, is rejected.
     if ((lcCif.length()>8) || (Double.parseDouble(lcCif)<0)) {lSwMal = true; lcCifPet = "";}
     else {
      if (!lcCif.trim().equals("")) {
       double ldCif = Double.parseDouble(lcCif);
       // Zero is rejected as well, leaving lcCifPet empty.
       if (ldCif > 0 && ldCif < 100000000) {
        lcCifPet = String.format(Locale.getDefault(), "%08.0f",ldCif);
        double ldNIF = (ldCif%23);
        int lnNIF = (int) ldNIF;
        lcCifPet = lcCifPet + "TRWAGMYFPDXBNJZSQVHLCKE".substring(lnNIF, (lnNIF+1)); 
       }
      }
     }
    } else {
     // When the text without its last character is not numeric, no branch fills lcCifPet and the
     // method returns "".
     lcCifXXX = pcCif.substring(0, (lcCif.length()-1)); // Le quitamos el último
     if (MdShared.isNumerico(lcCifXXX, 0)) {
      if ((Double.parseDouble(lcCifXXX)<0) || (lcCifXXX.length()>8)) {lSwMal = true; lcCifPet = ""; }
      else {
       double ldCif = Double.parseDouble(lcCifXXX);
       if (ldCif > 0 && ldCif < 100000000) {	
        lcCifPet = String.format(Locale.getDefault(), "%08.0f",ldCif);
        double ldNIF = (ldCif%23);
        int lnNIF = (int) ldNIF;
        lcCifPet = lcCifPet + "TRWAGMYFPDXBNJZSQVHLCKE".substring(lnNIF,(lnNIF+1));
       } 
      }
     }
    }
   } else { // pruebo el CIF de Empresa
    // Company-type first letters; the middle must be numeric either without the last character or
    // without the last two, and then fxEmpresaCIF computes or checks the control character.
    if (lcCaracter.equals("A") || lcCaracter.equals("B") || lcCaracter.equals("C") || lcCaracter.equals("D") ||
     lcCaracter.equals("E") || lcCaracter.equals("F") || lcCaracter.equals("G") || lcCaracter.equals("H") || 
     lcCaracter.equals("J") || lcCaracter.equals("P") || lcCaracter.equals("Q") || lcCaracter.equals("R") || 
     lcCaracter.equals("S") || lcCaracter.equals("U") || lcCaracter.equals("V") || lcCaracter.equals("N") || 
     lcCaracter.equals("W")) {
     lcCifXXX = lcCif.substring(1, (lcCif.length()-1));
     if (MdShared.isNumerico(lcCifXXX, 0)) lcCifPet = fxEmpresaCIF(lcCif);
     else {
      lcCifXXX = lcCif.substring(1, (lcCif.length()-2));
      if (MdShared.isNumerico(lcCifXXX, 0)) lcCifPet = fxEmpresaCIF(lcCif);
     }   
    } else { // pruebo el CIF de Resto
     int lnLong = lcCif.length();
     // Both halves accept the same letters; together they allow any length up to nine, and a
     // nine-character value loses its last character before the letter is recomputed.
     if ((lnLong<9 && (lcCaracter.equals("L") || lcCaracter.equals("K") || 
       lcCaracter.equals("X") || lcCaracter.equals("Y") || lcCaracter.equals("M") || lcCaracter.equals("Z"))) ||
       ( lnLong == 9 && (lcCaracter.equals("L") || lcCaracter.equals("K") || 
         lcCaracter.equals("X") || lcCaracter.equals("Y") || lcCaracter.equals("M") || lcCaracter.equals("Z")))) {	 
      if (lnLong == 9) lcCif = lcCif.substring(0, 8);
      // Takes the seven characters after the letter; an input shorter than eight characters throws
      // here, and the catch marks it as an error.
      lcCifXXX = lcCif.substring(1, 8);
      if (lcCifXXX.length() > 7 || lcCifXXX.length() == 0 || !(MdShared.isNumerico(lcCifXXX, 0))) lSwMal = true; 
      else {
       if (lcCaracter.equals("X"))  lcCifXXX = "0" + lcCifXXX;
       if (lcCaracter.equals("Y"))  lcCifXXX = "1" + lcCifXXX;
       // Example "X1234567": the prefix gives 01234567, 1234567 modulo 23 is 19, and the result is
       // "X1234567L".
       double ldCif = Double.parseDouble(lcCaracter.equals("Z") ? "2" + lcCifXXX : lcCifXXX);
       if (ldCif > 0 && ldCif < 100000000) {
        lcCifPet = lcCif.substring(1, 8);
        double ldNIF = (ldCif%23);
        int lnNIF = (int) ldNIF;
        // The original first letter is kept in front of the seven digits and the new check letter.
        lcCifPet = lcCaracter + lcCifPet + "TRWAGMYFPDXBNJZSQVHLCKE".substring(lnNIF, (lnNIF+1)); 
       }
      }	
     } else lSwMal = true;
    }
   }
  } catch (Exception e) { lSwMal = true; } 
  // lYaCalculado is set whenever no error was flagged, even when the result is empty.
  if (!lSwMal) lYaCalculado = true;
  return lcCifPet;
 }
 
 /**
  * Computes the control character of a company identifier made of a letter and seven digits, and
  * either accepts the given ninth character or appends the computed one. Digits at positions 2, 4
  * and 6 are added as they are; digits at 1, 3, 5 and 7 are doubled and their two digits added;
  * the control is ten minus the last digit of the total, and a result of 10 counts as 0.
  */
 private String fxEmpresaCIF(String pcCIF) {
  String lcNIF="", lcTipo="", lcFinal="";
  String[] lcDig = {"A","B","C","D","E","F","G","H","I","J"};
  try {
   if (pcCIF.length()>8) lcNIF = pcCIF.substring(8, 9); 
   int lnPar = 0, lnNon = 0;
   
   // Posiciones 1, 3 y 5: doble de la cifra; posiciones 2, 4 y 6: suma directa
   for (int k = 1; k < 6; k = k + 2) {
    lnNon = lnNon + StringToInteger(pcCIF.substring(k + 1, k + 2));
    int lnDoble = StringToInteger(pcCIF.substring(k, k + 1)) * 2;
    lnPar = (int) (lnPar + lnDoble % 10 + Trunca(0, lnDoble / 10));
   }
   int lnUltimo = StringToInteger(pcCIF.substring(7, 8)) * 2; 
   int lnTotal = (10 - (lnNon + (int) (lnPar + lnUltimo % 10 + Trunca(0, lnUltimo / 10))) % 10) % 10;
   String lcTipoIni = pcCIF.substring(0, 1);
   if (lcTipoIni.equals("K") || lcTipoIni.equals("P") || lcTipoIni.equals("Q") ||
     lcTipoIni.equals("R") || lcTipoIni.equals("S") || lcTipoIni.equals("W")) { // Primer caracter K,P,Q,R,S, W
    // Letter-control group: the control 1 to 9 picks "A" to "I", and 0 picks "J" from lcDig.
    int lnIdx = (lnTotal == 0 ? 10 : lnTotal) - 1;
    lcTipo = lcDig[lnIdx];
    lcFinal = lcDig[lnIdx];
    
   } else if	(lcTipoIni.equals("A") || lcTipoIni.equals("B") || 
     lcTipoIni.equals("E") || lcTipoIni.equals("H")) { // A,B,E,H
    // Digit-control group: the control digit itself, so "B1234567" becomes "B12345674".
    lcTipo = String.valueOf(lnTotal);
    lcFinal = String.valueOf(lnTotal);
    
   } else { // Primer caracter C,D,F,G,J,N,U,V
    // Mixed group: a given ninth character matching either lcTipo (where 0 is shown as 9) or the
    // plain digit is accepted.
    if (lnTotal==0) lcTipo = String.valueOf(9);
    else lcTipo = String.valueOf(lnTotal);
    
    lcFinal = String.valueOf(lnTotal);
   }
   
   // A matching ninth character returns the input unchanged; with no ninth character and an
   // eight-character input, the control is appended; anything else gives "".
   if (lcNIF.trim().equals(lcTipo) || lcNIF.trim().equals(lcFinal)) lcFinal = pcCIF;
   else if (lcNIF.trim().equals("") && pcCIF.length() + lcFinal.length() == 9)  lcFinal = pcCIF + lcFinal;
     else lcFinal = "";
  } catch (Exception e) { lcFinal = "";}
  
  return lcFinal;
 }
 
 /**
  * True when another record already uses the CIF: first in CLIENTES, then in NUEVOCLI, leaving out
  * the record being edited (index piFRIndice) so saving an edit does not match itself. The first
  * match's code and name go into pcCodExist and pcNomExis for the warning.
  */
 private boolean ExisteCif(String pcCif) {
  String query = "", lcUpNif = ""; 
  boolean lSwExiCif = false;
  
  lcUpNif = pcCif;

  // The stored column is trimmed before comparison, so values saved with padding still match.
  query = "Select fcCliCif, fcCliCod, fcCliNomFis FROM CLIENTES" + " WHERE TRIM(fcCliCif) = ?";
  Cursor c = db.rawQuery(query, new String[] { lcUpNif.trim() });
  if (c.moveToFirst()) {
   lSwExiCif = true;
   pcCodExist = c.getString(1);
   pcNomExis = c.getString(2);
  }
  c.close();
  if (!lSwExiCif) {// SI NO EXISTE EN LA RUTA FRecuencial
   if (piSiModifi == 1) {  // SI MODIFICAMOS QUITAMOS EL ACTUAL DE LA BBDD
    query = "SELECT fcNCliCif, fcNCliCod, fcNCliNomFis FROM NUEVOCLI" + " WHERE TRIM(fcNCliCif) = ? AND fiNCli_Ind <> " + piFRIndice;
    c = db.rawQuery(query, new String[] { lcUpNif.trim() });
    if (c.moveToFirst()) { 
     lSwExiCif = true;
     pcCodExist = c.getString(1);
     pcNomExis = c.getString(2);
    }
   } else {
    query = "SELECT fcNCliCif, fcNCliCod, fcNCliNomFis FROM NUEVOCLI" + " WHERE TRIM(fcNCliCif) = ?";
    c = db.rawQuery(query, new String[] { lcUpNif.trim() });
    if (c.moveToFirst()) { 
     lSwExiCif = true;
     pcCodExist = c.getString(1);
     pcNomExis = c.getString(2);
    }
   }
   c.close();
  }
  return lSwExiCif;
 }
 
 /**
  * Copies the final widget values into the pcFR* fields, which Salida returns to the caller;
  * nothing is written to the database here. It runs after the record is stored, with the index
  * assigned during storage and the removal link in use.
  */
 private void Grabar(int pnFRIndice, String pcFRCodBaja, int piFRDeBaja ) {
  try {
   pcFRdias = ""; pcFRfrecu = "";
   pcFRnomfis = Filtro(etNomF.getText().toString());
   pcFRnomcom = Filtro(etCom.getText().toString());
   pcFRtacto  = Filtro(etTac.getText().toString());
   pcFRdirecc = Filtro(etDir.getText().toString());
   pcFRpobla  = Filtro(etPob.getText().toString());
   pcFRcodpo  = Filtro(etCodpo.getText().toString());
   pcFRprovi  = Filtro(etProv.getText().toString());
   pcFRcif    = etCif.getText().toString();
   pcFRTlf    = etTlf.getText().toString();
   pcFRnum    = etNum.getText().toString();
   pcFRemail  = etEmail.getText().toString();
   
   // The selected spinner items must exist; an empty adapter gives a null Combo, which throws into
   // the catch and stops the copy.
   oCombo   = (Combo) spSiglas.getSelectedItem();
         pcFRsigla  = oCombo.getCod();
   
   oCombo			= (Combo) spEstab.getSelectedItem();
   if (spEstab.getVisibility()==View.GONE) piFRestab=0;
   else piFRestab = StringToInteger(oCombo.getCod());
   
   oCombo			= (Combo) spFormaPago.getSelectedItem();
   piFRAgen = oAgente.getCodigo();
   piFRFormaPago = StringToInteger(oCombo.getCod());

   // Marks the result as accepted, so Salida answers RESULT_OK with the data.
   plSwFR = true;
   pdFRLatitudNEW = pdLatitudNEW;
   pdFRLongitudNEW = pdLongitudNEW;
   
   oCombo    = (Combo) spReg.getSelectedItem();
   piFRregi   = StringToInteger(oCombo.getCod());
   piFRtari   = StringToInteger(spTar.getSelectedItem().toString());
   piFRtipofac = 0;
   if (spTipDoc.getSelectedItem().toString().equals("Alb.Semanal"))    piFRtipofac = 1;
   if (spTipDoc.getSelectedItem().toString().equals("Alb.Quincenal"))    piFRtipofac = 2;
   if (spTipDoc.getSelectedItem().toString().equals("Alb.Mensual")) piFRtipofac = 3;
   piFRruta = 0;
   if (oGeneral.getSelCli().trim().equals("2") || oGeneral.getSelCli().trim().equals("3")) {
    oCombo   = (Combo) spRut.getSelectedItem();
    piFRruta   = StringToInteger(oCombo.getCod());
    // The visit days and frequency are built only in route mode "3" and stay empty otherwise.
    pcFRdias = ""; pcFRfrecu = ""; 
    if (oGeneral.getSelCli().trim().equals("3")) {
     pcFRdias = "";
     if (chKL.isChecked()) pcFRdias = "1"; else pcFRdias="0"; 
     if (chKM.isChecked()) pcFRdias = pcFRdias + "1"; else pcFRdias += "0"; 
     if (chKX.isChecked()) pcFRdias = pcFRdias + "1"; else pcFRdias += "0"; 
     if (chKJ.isChecked()) pcFRdias = pcFRdias + "1"; else pcFRdias += "0"; 
     if (chKV.isChecked()) pcFRdias = pcFRdias + "1"; else pcFRdias += "0";
     if (chKS.isChecked()) pcFRdias = pcFRdias + "1"; else pcFRdias += "0"; 
     if (chKD.isChecked()) pcFRdias = pcFRdias + "1"; else pcFRdias += "0";
     if (spFrecu.getSelectedItem().toString().equals("Semanal")) pcFRfrecu = "Semana";
     if (spFrecu.getSelectedItem().toString().equals("Quin.Im")) pcFRfrecu = "Qui(I)";
     if (spFrecu.getSelectedItem().toString().equals("Quin.Par")) pcFRfrecu = "Qui(P)";
     if (spFrecu.getSelectedItem().toString().equals("Mens(1)")) pcFRfrecu = "Men(1)";
     if (spFrecu.getSelectedItem().toString().equals("Mens(2)")) pcFRfrecu = "Men(2)";
     if (spFrecu.getSelectedItem().toString().equals("Mens(3)")) pcFRfrecu = "Men(3)";
     if (spFrecu.getSelectedItem().toString().equals("Mens(4)")) pcFRfrecu = "Men(4)";
     if (spFrecu.getSelectedItem().toString().equals("TriS(1)")) pcFRfrecu = "Tri(1)";
     if (spFrecu.getSelectedItem().toString().equals("TriS(2)")) pcFRfrecu = "Tri(2)";
     if (spFrecu.getSelectedItem().toString().equals("TriS(3)")) pcFRfrecu = "Tri(3)";
    }	
   }
   
   oCombo      = (Combo) spMotivo.getSelectedItem();
         pcFRMotivo		= oCombo.getCod();
         pcFRMAper		= Filtro(etHoraMAper.getText().toString() + etMinMAper.getText().toString());
         pcFRMCier		= Filtro(etHoraMCier.getText().toString() + etMinMCier.getText().toString());
         pcFRTAper		= Filtro(etHoraTAper.getText().toString() + etMinTAper.getText().toString());
         pcFRTCier		= Filtro(etHoraTCier.getText().toString() + etMinTCier.getText().toString());  	
         piFRIndice	    = pnFRIndice;
         this.pcFRCodBaja	= pcFRCodBaja;
         this.piFRDeBaja 	= piFRDeBaja;
         
   if (chkDetall.isChecked()) pcFRCheck = "1";
   else pcFRCheck = "0";
   
  } catch (Exception e) { Toast.makeText(this, "Grabar() " + e.getMessage(), Toast.LENGTH_LONG).show();}
 }
 
 /**
  * Reads the form, validates it and stores the client: locally when plPreguntar is false,
  * otherwise through the online creation chain. The checks run in this order: fiscal name, CIF
  * (unless the detail box is ticked), CIF format, non-zero regime, no equivalence-surcharge regime
  * for detail clients (except licence "GRE"), visit days, and finally address, postcode and town.
  * A duplicate CIF asks a blocking question before anything is written.
  */
 private void GrabarCliente(boolean plPreguntar) {
  try {
   int lnEje = oGeneral.getEje();
   int lnCentro = oAgente.getCentro();
   // The emitter preference must parse as an integer; otherwise the catch shows a toast and
   // nothing is saved.
   String lcEmisor = pcShEmisor; int lnEmisor = Integer.parseInt(lcEmisor);
   String pcNomF =  Filtro(etNomF.getText().toString());  
   String pcCom  =  Filtro(etCom.getText().toString());
   String pcTac  =  Filtro(etTac.getText().toString());
   String pcCiF  =  Filtro(etCif.getText().toString());
   oCombo      =  (Combo) spSiglas.getSelectedItem();
   String pcSiglas = oCombo.getCod();
   String pcNum  =  Filtro(etNum.getText().toString());
   String pcDomi =  Filtro(etDir.getText().toString());
   String pcCoPo =  Filtro(etCodpo.getText().toString());
   String pcPobl =  Filtro(etPob.getText().toString());
   String pcProv =  Filtro(etProv.getText().toString());
   String pcTfno =  Filtro(etTlf.getText().toString());
   String pcMail =  Filtro(etEmail.getText().toString());
   oCombo = (Combo) spReg.getSelectedItem();
   int lnRegimen = StringToInteger(oCombo.getCod());
   int lnTarifa = StringToInteger(spTar.getSelectedItem().toString());
   int lnTipoFac = 0;
   if (spTipDoc.getSelectedItem().toString().equals("Alb.Semanal")) lnTipoFac = 1;
   if (spTipDoc.getSelectedItem().toString().equals("Alb.Quincenal")) lnTipoFac = 2;
   if (spTipDoc.getSelectedItem().toString().equals("Alb.Mensual")) lnTipoFac = 3;
   oCombo = (Combo) spEstab.getSelectedItem();
   int nEstab = 0;
   if (spEstab.getVisibility()==View.GONE) nEstab=0;
   else nEstab = StringToInteger(oCombo.getCod());
   
   oCombo = (Combo) spFormaPago.getSelectedItem();
   int nAgenFP	= oAgente.getCodigo();
   int lnFormaPago = StringToInteger(oCombo.getCod());
   
   String lcClienteDe;
   if (!chkDetall.isChecked()) lcClienteDe = "0";
   else lcClienteDe = "1";
   
   // In mode "3" the chosen route goes into lnRuOr together with days and frequency; in mode "2"
   // it goes into lnRuta; in any other mode both stay 0.
   int lnRuta = 0, lnRuOr = 0; String lcDias = "", lcFrec = "";
   if (oGeneral.getSelCli().trim().equals("2") || oGeneral.getSelCli().trim().equals("3")) {
    oCombo = (Combo) spRut.getSelectedItem();
    if (oGeneral.getSelCli().trim().equals("3")) {
     lcDias = "";
     if (chKL.isChecked()) lcDias = "1"; else lcDias="0"; 
     if (chKM.isChecked()) lcDias = lcDias + "1"; else lcDias += "0"; 
     if (chKX.isChecked()) lcDias = lcDias + "1"; else lcDias += "0"; 
     if (chKJ.isChecked()) lcDias = lcDias + "1"; else lcDias += "0"; 
     if (chKV.isChecked()) lcDias = lcDias + "1"; else lcDias += "0";
     if (chKS.isChecked()) lcDias = lcDias + "1"; else lcDias += "0"; 
     if (chKD.isChecked()) lcDias = lcDias + "1"; else lcDias += "0";	
     
     // No ticked weekday blocks saving; outside mode "3" plDiasVisita keeps its last value, true
     // at start.
     if (lcDias.trim().equals("0000000")) plDiasVisita = false;
     else  plDiasVisita = true;
     
     lcFrec = "";
     if (spFrecu.getSelectedItem().toString().equals("Semanal")) lcFrec = "Semana";
     if (spFrecu.getSelectedItem().toString().equals("Quin.Im")) lcFrec = "Qui(I)";
     if (spFrecu.getSelectedItem().toString().equals("Quin.Par")) lcFrec = "Qui(P)";
     if (spFrecu.getSelectedItem().toString().equals("Mens(1)")) lcFrec = "Men(1)";
     if (spFrecu.getSelectedItem().toString().equals("Mens(2)")) lcFrec = "Men(2)";
     if (spFrecu.getSelectedItem().toString().equals("Mens(3)")) lcFrec = "Men(3)";
     if (spFrecu.getSelectedItem().toString().equals("Mens(4)")) lcFrec = "Men(4)";
     if (spFrecu.getSelectedItem().toString().equals("TriS(1)")) lcFrec = "Tri(1)";
     if (spFrecu.getSelectedItem().toString().equals("TriS(2)")) lcFrec = "Tri(2)";
     if (spFrecu.getSelectedItem().toString().equals("TriS(3)")) lcFrec = "Tri(3)";
     
     lnRuOr = StringToInteger(oCombo.getCod());
    } else lnRuta = StringToInteger(oCombo.getCod());
   }
   
   // Coordinates come from the text boxes, filled by ObtenerDireccion or BuscarCliente; an empty
   // box stores 0.
   float lnCliGPSLati = etlat.getText().toString().trim().equals("") ? 0f : Float.parseFloat(etlat.getText().toString());
   float lnCliGPSLong = etlong.getText().toString().trim().equals("") ? 0f : Float.parseFloat(etlong.getText().toString());
   String pcMAper = Filtro(etHoraMAper.getText().toString() + etMinMAper.getText().toString());
   String pcMCier = Filtro(etHoraMCier.getText().toString() + etMinMCier.getText().toString());
   String pcTAper = Filtro(etHoraTAper.getText().toString() + etMinTAper.getText().toString());
   String pcTCier = Filtro(etHoraTCier.getText().toString() + etMinTCier.getText().toString());
   oCombo = (Combo) spMotivo.getSelectedItem();
   String lcMotivo	= oCombo.getCod();
   
   String  pcFRCodBaja2 = this.pcFRCodBaja;
   int     piFRDeBaja2  = this.piFRDeBaja;
   // A screen started without a removal code stores an empty code and 0.
   if (pcFRCodBaja == null) {
    pcFRCodBaja2 = "";
    piFRDeBaja2 = 0;
   }
   // The save date is today's date formatted day/month/year.
   SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy");
   String lcHoy = formatoFecha.format(new Date());
   
   // "NUEVO CLIE" is the placeholder client code written to the record and to the audit row.
   String pcCliCod = "", pcCodCli = "NUEVO CLIE", pcOPPedir = "";
   float lnVentaNeta=0.00f;
   
   if (pcNomF.trim().equals(""))  {
    Aviso("Nombre fiscal obligatorio");
    etNomF.requestFocus();
    
   } else if (pcCiF.trim().equals("") && !chkDetall.isChecked()) {
    Aviso("Cif obligatorio");
    etNomF.requestFocus();
    
   } else {
    String lcCifRev = "";
    // The CIF is normalised again at save time, so a value typed without leaving the box is still
    // checked and formatted.
    lcCifRev = fxCif(etCif.getText().toString().trim());
    if ((lcCifRev.trim().equals("") || lcCifRev.trim().contains(" ")) && !chkDetall.isChecked()) {
     Aviso("Cif erróneo");
     etCif.setText("");
     
    } else {
     etCif.setText(lcCifRev);
     pcFRcif = etCif.getText().toString();
     pcCiF = pcFRcif;
     if (lnRegimen == 0) { 
      Aviso("Regimen fiscal obligatorio");
      etNomF.requestFocus();
     } else if (chkDetall.isChecked() && RecEquiv(lnRegimen) && !pcShLicencia.trim().equals("GRE")) { 
      Aviso("Regimen fiscal con Rec.Equiv. no permitido en clientes Detall");
      etNomF.requestFocus();
      
     } else if (!plDiasVisita) Aviso("Dias de visita obligatorios");
      else if (pcDomi.trim().equals("") || pcCoPo.trim().equals("") || pcPobl.trim().equals("")) 
       Aviso("Campos Direccion, Codigo postal y Poblacion Obligatorios");
      else {
       boolean lOk = true;
       if (!lcCifRev.trim().equals("") && ExisteCif(lcCifRev)) {
        // Blocks in a nested message loop until yes or no is pressed, then reads plResul; the
        // message text is passed as a single string.
        DialogoAviso("Existe Cif","Exite el cif asignado al clienten" + pcCodExist + " / " + pcNomExis, "¿Desea continuar?", true, true, false, false);
        if (plResul) lOk = true;
        else lOk = false;		
        
        pcCodExist ="";
        pcNomExis ="";
       }
       
       if (lOk == true) {// SI
        if (!plPreguntar) {
         int pnFRIndice;
         if (piSiModifi == 1) { // SI QUIERE MODIFICAR
          // An edited record with no linked order is updated in place by its index.
          if (pcFRPedido.trim().equals("")) {  // No llega de un pedido--> modificaremos el registro de nuevocli
           gestorNueCli.UpdateDatos(pcCodCli, 0, pcNomF, pcCom, pcTac, pcCiF, pcSiglas, pcNum, pcDomi, 
             pcCoPo, pcPobl, pcProv, pcTfno, pcMail, lnRegimen, lnTarifa, lnTipoFac, nEstab, lnRuta, lnRuOr, lcDias, lcFrec, 
             lnCliGPSLati, lnCliGPSLong, pcMAper, pcMCier, pcTAper, pcTCier, lcMotivo, pcFRCodBaja2, piFRDeBaja2, lcHoy,
             piFRIndice, lcClienteDe, nAgenFP, lnFormaPago);
           
           pnFRIndice = piFRIndice;
          } else { // Si llega de un pedido 
           // The new index is the highest stored index plus one, so numbering continues after the
           // largest existing row.
           Cursor cConsulta = db.rawQuery("SELECT MAX(fiNCli_Ind) FROM NUEVOCLI", null);
           if (cConsulta.moveToFirst()) { 
            pnFRIndice = cConsulta.getInt(0);
            cConsulta.close(); 
           } else pnFRIndice = 0;
           pnFRIndice = pnFRIndice + 1;
           
           // The audit row takes the route-order code when there is one, else the plain route.
           int nRutaAudi = lnRuOr;
           if (nRutaAudi == 0) nRutaAudi = lnRuta;
           
           // Se graba porque no existe en nuevocli
           gestorNueCli.Graba(pnFRIndice, pcCliCod, lnEje, pcOPPedir, lnCentro, lnEmisor, 
             lnVentaNeta, pcCodCli, piFRIndice, pcNomF, pcCom, pcTac, pcCiF, pcSiglas, pcNum, pcDomi, 
             pcCoPo, pcPobl, pcProv, pcTfno, pcMail, lnRegimen, lnTarifa, lnTipoFac, nEstab, lnRuta, lnRuOr, lcDias, lcFrec, 
             lnCliGPSLati, lnCliGPSLong, pcMAper, pcMCier, pcTAper, pcTCier, lcMotivo, pcFRCodBaja2, piFRDeBaja2, lcHoy, 
             lcClienteDe, nAgenFP, lnFormaPago);
           MarcarAuditoria(nRutaAudi, 0, "", "", pnFRIndice, lnEmisor, lnVentaNeta);
           // Se Actualiza en EnviaPeds (usamos piFRIndice del cliente que quiere modificar el usuario)
           
           gestorNueCli.UpdateDatos2(pcCodCli, pcNomF, pcCom, pcTac, pcCiF, pcSiglas, pcNum, pcDomi, 
             pcCoPo, pcPobl, pcProv, pcTfno, pcMail, lnRegimen, lnTarifa, lnTipoFac, nEstab, lnRuta, lnRuOr, lcDias, lcFrec,
             lnCliGPSLati, lnCliGPSLong, pcMAper, pcMCier, pcTAper, pcTCier, lcMotivo, pcFRCodBaja2, piFRDeBaja2, lcHoy,
             piFRIndice, lcClienteDe, nAgenFP, lnFormaPago );
          }
         } else  {  // SI ES NUEVO CLIENTE
          Cursor cConsulta = db.rawQuery("SELECT MAX(fiNCli_Ind) FROM NUEVOCLI", null);
          if (cConsulta.moveToFirst()) { 
           pnFRIndice = cConsulta.getInt(0);
           cConsulta.close(); 
          } else pnFRIndice = 0;
          pnFRIndice = pnFRIndice + 1;
          
          int nRutaAudi = lnRuOr;
          if (nRutaAudi == 0) nRutaAudi = lnRuta;
          
          gestorNueCli.Graba(pnFRIndice, pcCliCod, lnEje, pcOPPedir, lnCentro, lnEmisor, 
            lnVentaNeta, pcCodCli, 0, pcNomF, pcCom, pcTac, pcCiF, pcSiglas, pcNum, pcDomi, 
            pcCoPo, pcPobl, pcProv, pcTfno, pcMail, lnRegimen, lnTarifa, lnTipoFac, nEstab, lnRuta, lnRuOr, lcDias, lcFrec, 
            lnCliGPSLati, lnCliGPSLong, pcMAper, pcMCier, pcTAper, pcTCier, lcMotivo, pcFRCodBaja2, piFRDeBaja2, lcHoy, 
            lcClienteDe, nAgenFP, lnFormaPago);
          MarcarAuditoria(nRutaAudi, 0, "", "", pnFRIndice, lnEmisor, lnVentaNeta);
         }
         
         // Copies the saved values back for the caller and leaves; Grabar sets plSwFR, so Salida
         // answers RESULT_OK.
         Grabar(pnFRIndice, pcFRCodBaja2, piFRDeBaja2 );
         Salida();
         
        } else {
         // The online path writes nothing locally here; on failure FinalErrorAltaCli offers a
         // dialog whose accept button saves locally instead.
         ClienteNuevo oClienteNuevo= new ClienteNuevo(pcNomF, pcCom, pcTac, pcCiF, pcSiglas, pcNum, pcDomi, 
           pcCoPo, pcPobl, pcProv, pcTfno, pcMail, lnRegimen, lnTarifa, lnTipoFac, nEstab, lnRuta, lnRuOr, lcDias, lcFrec,
           lnCliGPSLati, lnCliGPSLong, pcMAper, pcMCier, pcTAper, pcTCier, lcMotivo, pcFRCodBaja2, piFRDeBaja2, lcHoy,
           lcClienteDe, nAgenFP, lnFormaPago, "0", "0");
         LlamadaCreaCliOnline(oClienteNuevo);
        }
       }
      }
    }
   }
  } catch (Exception e) { 
   Toast.makeText(this, "GrabarCliente() " + e.getMessage(), Toast.LENGTH_SHORT).show(); 
  }
 }
 
 /**
  * Closes the database first, so nothing may use db after this call; then builds the result, stops
  * GPS updates and finishes the activity.
  */
 private void Salida() {
  if (db != null) db.close();
  myBDAdapter.close();
 
  Intent intentMisDatos = new Intent();
  
  // After an online creation only the flag and the new client code are returned.
  if (plAltaOnline) {
   intentMisDatos.putExtra("ONLINECLI", plAltaOnline);
   intentMisDatos.putExtra("ONLINECLICOD", pcCodAltaOnli);
   setResult(RESULT_OK, intentMisDatos);
   
  } else {
   if (plSwFR) {
    intentMisDatos.putExtra("nomf", pcFRnomfis);
    intentMisDatos.putExtra("nomc", pcFRnomcom);
    intentMisDatos.putExtra("tact", pcFRtacto);
    intentMisDatos.putExtra("dirr", pcFRdirecc);
    intentMisDatos.putExtra("pobl", pcFRpobla);
    intentMisDatos.putExtra("codpo", pcFRcodpo);
    intentMisDatos.putExtra("prov", pcFRprovi);
    intentMisDatos.putExtra("ciff", pcFRcif);
    intentMisDatos.putExtra("telf", pcFRTlf);
    intentMisDatos.putExtra("regi", piFRregi);
    intentMisDatos.putExtra("tari", piFRtari);
    intentMisDatos.putExtra("tifa", piFRtipofac);
    intentMisDatos.putExtra("ruta", piFRruta);
    intentMisDatos.putExtra("dias", pcFRdias);
    intentMisDatos.putExtra("frecu", pcFRfrecu);
    intentMisDatos.putExtra("sigla", pcFRsigla);
    intentMisDatos.putExtra("email", pcFRemail);
    intentMisDatos.putExtra("estab", piFRestab);
    intentMisDatos.putExtra("num", pcFRnum);
    intentMisDatos.putExtra("latitud", pdFRLatitudNEW);
    intentMisDatos.putExtra("longitud", pdFRLongitudNEW);
    intentMisDatos.putExtra("motivo", pcFRMotivo);
    intentMisDatos.putExtra("maper", pcFRMAper);
    intentMisDatos.putExtra("mcier", pcFRMCier);
    intentMisDatos.putExtra("taper", pcFRTAper);
    intentMisDatos.putExtra("tcier", pcFRTCier);
    intentMisDatos.putExtra("indice", piFRIndice);
    intentMisDatos.putExtra("codigoBaja", pcFRCodBaja );
    intentMisDatos.putExtra("deBaja", piFRDeBaja);
    intentMisDatos.putExtra("check", pcFRCheck );
    intentMisDatos.putExtra("agente", piFRAgen);
    intentMisDatos.putExtra("formapago", piFRFormaPago);
    intentMisDatos.putExtra("ONLINECLI", plAltaOnline);
    intentMisDatos.putExtra("ONLINECLICOD", pcCodAltaOnli);
    setResult(RESULT_OK, intentMisDatos);
   } else setResult(RESULT_CANCELED, intentMisDatos);
  }
  if (ServGPS != null) {
   ServGPS.stopUsingGPS();
   ServGPS = null;
  }
  this.finish();
 }
 
 /**
  * Replaces the listed accented or special characters and copies any other character unchanged;
  * for example "Muñoz O'Neil" becomes "MuNoz O-Neil", and both ñ and Ñ become "N".
  */
 private String Filtro(String pcCaracter) {
  String lcCaracter = "", lcCadena="", lcCom = "";
  for (int k = 0; k < pcCaracter.length(); k++) {
   lcCadena = pcCaracter.substring(k, k + 1);
   lcCaracter = "";
   // Each character is trimmed before comparison, so whitespace never matches and is copied as it
   // is.
   if (lcCadena.trim().equals("ç") || lcCadena.trim().equals("Ç")) lcCaracter = "c";
   if (lcCadena.trim().equals("'") || lcCadena.trim().equals("´")) lcCaracter = "-";
   if (lcCadena.trim().equals("Ñ") || lcCadena.trim().equals("ñ")) lcCaracter = "N";
   if (lcCadena.trim().equals("á") || lcCadena.trim().equals("à")) lcCaracter = "a";
   if (lcCadena.trim().equals("é") || lcCadena.trim().equals("è")) lcCaracter = "e";
   if (lcCadena.trim().equals("í") || lcCadena.trim().equals("ì")) lcCaracter = "i";
   if (lcCadena.trim().equals("ó") || lcCadena.trim().equals("ò")) lcCaracter = "o";
   if (lcCadena.trim().equals("ú") || lcCadena.trim().equals("ù")) lcCaracter = "u";
   if (lcCadena.trim().equals("Á") || lcCadena.trim().equals("À")) lcCaracter = "A";
   if (lcCadena.trim().equals("É") || lcCadena.trim().equals("È")) lcCaracter = "E";
   if (lcCadena.trim().equals("Í") || lcCadena.trim().equals("Ì")) lcCaracter = "I";
   if (lcCadena.trim().equals("Ó") || lcCadena.trim().equals("Ò")) lcCaracter = "O";
   if (lcCadena.trim().equals("Ú") || lcCadena.trim().equals("Ù"))  lcCaracter = "U";
   if (!lcCaracter.trim().equals("")) lcCom = lcCom + lcCaracter;
   else lcCom = lcCom + pcCaracter.substring(k, k+1);  
  }
  return lcCom;
 }
 
// -------------------------------------------------------------
// ABRO BBDD
// -------------------------------------------------------------
 public boolean AbrirBD() {
  try {
   myBDAdapter = new GestorBD(this);
   db = myBDAdapter.getWritableDatabase();
  } catch (Exception b) {
   Toast.makeText(this, "AbrirBD() " + b.getMessage(), Toast.LENGTH_LONG).show();
   return false;
  }
  return true;
 }
 // ------------------------------------------------------------- CARGO GESTORES
 private void CargaGestores() {
  try{
   gestorGEN		= new GestorGeneral(db);
   gestorNueCli 	= new GestorNuevoCli(db, this);
   gestorAGE  		= new GestorAgente(db);
   gestorCLI  		= new GestorCliente(db);
   gestorOrdRut 	= new GestorOrdRutas(db);
   gestorAUDI		= new GestorAuditoria(db);
   gestorAUDIGPS 	= new GestorAuditoriaGPS(db);
  } catch(Exception e) { Toast.makeText(getApplicationContext(), "CargaGestores() " + e, Toast.LENGTH_SHORT).show(); }
 }
 // ------------------------------------------------------------- CARGO EN REGISTROS LOS GENERALES
 private boolean CargaGenerales() {
  try {
   oGeneral = gestorGEN.leeGeneral();
   return true;
  } catch (Exception e) {
   Toast.makeText(this, "CargaGenerales() " + e.getMessage(), Toast.LENGTH_LONG).show();
   return false;
  }
 }
 
 // -------------------------------------------------------------
// CARGO EN REGISTRO EL AGENTE
// -------------------------------------------------------------
 private boolean CargaAgente() {
  try {
   oAgente = gestorAGE.leeAgente(oGeneral.getAge());
   if (oAgente != null) return true;
  } catch (Exception b) {
   Toast.makeText(this, " CargaAgente()" + b.getMessage(), Toast.LENGTH_LONG).show();
   return false;
  }
  return false;
 }
 
 /**
  * Reads GPS, licence, emitter and web-service settings, and builds the SOAP endpoint from the
  * "externa" host and "puertoWS" port preferences.
  */
 public void leeParametros() {
  SharedPreferences prefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);
  plshServicioGPS = prefs.getBoolean("sdGPS", true);
  pcShLicencia 	= prefs.getString("licencia", "");
  pcShEmisor 		= prefs.getString("emisor", "");
  pcShURL 		= "http://" + prefs.getString("externa", "") + ":" + prefs.getString("puertoWS", "") + "/wsa/wsa1";
  plTieneWS  = prefs.getBoolean("tieneWS", false);
 }
 
 /**
  * The lists are final fields filled with addAll, so a second call would duplicate their entries.
  */
 private void CargaSpinner() {
  try {
   ArrTipDoc.addAll(Arrays.asList(pcTipDoc));
   TipDocAdapter = new ArrayAdapter<String>(this, R.layout.item_spventa, ArrTipDoc);
   TipDocAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
   spTipDoc.setAdapter(TipDocAdapter);
   spTipDoc.setSelection(0);
   
   ArrTar.addAll(Arrays.asList(pcTar));
   TarAdapter = new ArrayAdapter<String>(this, R.layout.item_spventa, ArrTar);
   TarAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
   spTar.setAdapter(TarAdapter);
   spTar.setSelection(0);
  } catch (Exception e) { Toast.makeText(this, "CargarSpinner() " + e.getMessage(), Toast.LENGTH_LONG).show(); }
 }
 
// --------------------------------------
// CARGA REGIMANES FISCALES -> ESPAÑAS.
// --------------------------------------
 private void CargaSpReg() {
  try {
   String lcReg = "";
   
   if (oGeneral.getRegi() != 0) {
    String query = "SELECT * FROM REGIMEN" + " WHERE fiRegCod = " + oGeneral.getRegi() + " ORDER By fiRegCod ";	   
    Cursor c = db.rawQuery(query, null);
    // Only the first row's name is kept, even if the query returned more.
    if (c.moveToFirst()) do { if (lcReg.trim().equals("")) lcReg = c.getString(1); } while (c.moveToNext());	
    c.close();
   }
   int lnPos=0; boolean lSwFind = false;
   Cursor c = db.rawQuery("SELECT * FROM REGIMEN ORDER BY fiRegCod", null);
   if (c.moveToFirst()) {
    do {
     String lcCod = String.format(Locale.getDefault(), "%03d", c.getInt(0));
     String lcNom = c.getString(1);
     if (pcShLicencia.trim().equals("GRE")) {
      lnPos = 1;
      lSwFind = true;
     } else if (lcNom.trim().equals(lcReg.trim())) {
      lnPos = arrReg.size(); 
      lSwFind = true;
     }
     oCombo = new Combo(lcCod, lcNom.trim());
     arrReg.add(oCombo);
     
    } while (c.moveToNext());
   }
   c.close();
   adapReg = new IncilinAdapter(this, arrReg);
   spReg.setAdapter(adapReg);
   if (lSwFind) spReg.setSelection(lnPos);
   else spReg.setSelection(0);
  } catch (Exception e) {Aviso("Error cargando regimenes fiscales"); }  
 }
// ----------------------------------------------------------------
// SIGLAS
// ----------------------------------------------------------------
 private void CargaSpSiglas() {
  try {
   int lnPos=0, lnTot = 0; boolean lSwFind = false;
   Cursor c = db.rawQuery("SELECT * FROM SIGLAS ORDER BY fcSigCod", null);
   if (c.moveToFirst()) {
    do {
     String lcCod = c.getString(1); String lcNom = c.getString(2);
     if (lcCod.trim().equals("CL")) {
      lnPos = lnTot;
      lSwFind = true;
     }
     oCombo = new Combo(lcCod, lcNom.trim());
     arrSiglas.add(oCombo);
     lnTot = lnTot + 1;
    } while (c.moveToNext());
   }
   c.close();
   if (lnTot == 0) {
    oCombo = new Combo("CL", "CALLE");
    arrSiglas.add(oCombo);
   }
   adapSiglas = new IncilinAdapter(this, arrSiglas);
   spSiglas.setAdapter(adapSiglas);
   if (lSwFind == true) spSiglas.setSelection(lnPos);
   else spSiglas.setSelection(0);
  } catch (Exception e) { Aviso("Error cargando siglas"); }
 }
 
 // ----------------------------------------------------------------
 // CARGA spEstab.
 // ----------------------------------------------------------------
  private void CargaSpEstab() {
  try { 
   int lnTot = 0;
   Cursor c = db.rawQuery("SELECT * FROM ESTAB ORDER BY fiEstCod", null);
   if (c.moveToFirst()) {
    do {
     String lcCod = String.format(Locale.getDefault(), "%03d", c.getInt(0));
     String lcNom = c.getString(1);
     oCombo = new Combo(lcCod, lcNom.trim());
     arrEstab.add(oCombo);
     lnTot = lnTot + 1;
    } while (c.moveToNext());
   }
   c.close();
   
   adapEstab = new IncilinAdapter(this, arrEstab);
   spEstab.setAdapter(adapEstab);
   spEstab.setSelection(0);
   if (lnTot == 0) {
    spEstab.setVisibility(View.GONE);
    lblEstab.setVisibility(View.GONE);
   }
  } catch (Exception e) { Aviso("Error cargando esatblecimientos"); }
 }
 
 /**
  * The daily-visit mode reads route names from column 1 of RUTASWW; every other mode reads column
  * 2 of RUTAS, ordered by route and order; codes are formatted with three digits for later integer
  * matching.
  */
 private void CargaSpRut() {
  try {
   if (pcCliEnvio.trim().equals("3") && plVisDiaria) {
    Cursor c = db.rawQuery("SELECT * FROM RUTASWW ORDER BY fiRutWCod", null);
    if (c.moveToFirst()) {
     do {
      String lcCod = String.format(Locale.getDefault(),"%03d", c.getInt(0));
      String lcNom = c.getString(1);		    				
      oCombo = new Combo(lcCod, lcNom.trim());
      arrRut.add(oCombo);
     } while (c.moveToNext());
    }
    c.close();
    adapRut = new IncilinAdapter(this, arrRut);
    spRut.setAdapter(adapRut);
    spRut.setSelection(0);
   } else {
    Cursor c = db.rawQuery("SELECT * FROM RUTAS ORDER BY fiRutCod, fiRutOrd" , null);
    if (c.moveToFirst()) {
     do {
      String lcCod = String.format(Locale.getDefault(),"%03d", c.getInt(0));
      String lcNom = c.getString(2);			    				
      oCombo = new Combo(lcCod, lcNom.trim());
      arrRut.add(oCombo);
     } while (c.moveToNext());
    }
    c.close();
    adapRut = new IncilinAdapter(this, arrRut);
    spRut.setAdapter(adapRut);
    spRut.setSelection(0);
   }
  } catch (Exception e) { Aviso("Error cargando rutas"); }
 }

 /**
  * Called only in route mode "3"; GrabarCliente and Grabar read the frequency spinner only in that
  * mode.
  */
 private void CargaSpVisita() {
  ArrFrecu.addAll(Arrays.asList(pcFrecu));
  FrecuAdapter = new ArrayAdapter<String>(this, R.layout.item_spventa, ArrFrecu);
  FrecuAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  spFrecu.setAdapter(FrecuAdapter);
  spFrecu.setSelection(0);
 }
 
// ----------------------------------------------------------------
// CARGA MOTIVOS.
// ----------------------------------------------------------------
 private void cargarspMotivo() {
  try {
   Cursor c = db.rawQuery("SELECT * FROM MOTISITU WHERE fcMtvTipo = '1' ORDER BY fiMtvCod DESC", null);
   arrMotivo.clear();
   if (c.moveToFirst()) {
    do {
     String lcCod = c.getString(0); 
     String lcNom = c.getString(1);
     oCombo = new Combo(lcCod, lcNom.trim());
     arrMotivo.add(oCombo);
    } while (c.moveToNext());
   }
   c.close();
   adapMotivo = new IncilinAdapter(this, arrMotivo);
   spMotivo.setAdapter(adapMotivo);
   spMotivo.setSelection(0);
  } catch (Exception e) { Aviso("Error cargando motivos"); }
 }
 
 /**
  * Starts with a "000" entry for no payment form, then adds the stored forms. The default is the
  * code in characters 5 to 7 of the general "Varios" flags or, when that code is 0, the entry
  * named "CONTADO". Character 5 of the agent's CAM flags equal to "0" locks the choice, and a
  * failure hides the spinner.
  */
 private void CargaSpForpa() {
  try {
   oCombo = new Combo("000","Sin forma de pago");
   arrForpa.add(oCombo);
   
   Cursor c = db.rawQuery("SELECT ForPago.fiFopCodigo, ForPago.fcFopNombre FROM ForPago ORDER BY ForPago.fiFopCodigo", null);
   if (c.moveToFirst()) {
    do {
     String lcCod 	= String.format(Locale.getDefault(), "%03d", c.getInt(0));
     String lcNom 	= c.getString(1);
     oCombo 			= new Combo(lcCod, lcNom);
     arrForpa.add(oCombo);	
    } while (c.moveToNext());
   }
   c.close();
   
   adapForpa = new IncilinAdapter(this, arrForpa);
   spFormaPago.setAdapter(adapForpa);
   spFormaPago.setSelection(0);
   
   // Forma de pago por defecto de generales o CONTADO
   int lnForpa = StringToInteger(oGeneral.getVarios().substring(5, 8));
   if (lnForpa != 0) {
    spFormaPago.setSelection(0);
    for (int j=0; j < arrForpa.size(); j++) {
     int lnPeriodoRut = StringToInteger(arrForpa.get(j).getCod());
     if (lnPeriodoRut == lnForpa) {
      spFormaPago.setSelection(j);
      break;
     }
    }
    
   } else {
    spFormaPago.setSelection(0);
    for (int j=0; j < arrForpa.size(); j++) {
     String lcPeriodoRut = arrForpa.get(j).getNom();
     if (lcPeriodoRut.trim().equals("CONTADO")) {
      spFormaPago.setSelection(j);
      break;
     }
    }
   }
   
   // Permiso del agente para cambiar la forma de pago
   String lcCambiaFP = oAgente.getCAM().substring(5, 6);
   if (!lcCambiaFP.equals("0")) spFormaPago.setEnabled(true);
   else spFormaPago.setEnabled(false);
   
  } catch (Exception e) { 
   Aviso("Error cargando Forma Pago"); 
   spFormaPago.setVisibility(View.GONE);
  }
 }
 
 /**
  * True when any REGIMEN row with this code has "1" in column 6, the flag GrabarCliente uses to
  * block detail clients.
  */
 private boolean RecEquiv(int pnRegimen) {
  String query = "";
  boolean lSwRecEqui = false;
  
  query = "SELECT * FROM REGIMEN WHERE Regimen.fiRegCod = " + pnRegimen;
  Cursor c = db.rawQuery(query, null);
  if (c.moveToFirst()) {
   do { String lcRecEqui = c.getString(6).trim();
    if (lcRecEqui.equals("1")) lSwRecEqui = true;
   } while (c.moveToNext()); 
  }
  c.close();
  return lSwRecEqui;
 }
 
 // PASO DE CADENA DE CARACTERES A ENTERO. CONVERTIMOS COMA(,)--> PUNTO(.)
 private int StringToInteger(String pcCadena) {
  int lnCadena = 0;
  try { lnCadena = Integer.parseInt(pcCadena.trim().replace(",", "."));
  } catch (NumberFormatException nfe) { lnCadena = 0; }
  return lnCadena;
 }
 
 /**
  * Runs one ping and blocks the calling thread until it ends; true only for exit status 0.
  */
 public Boolean isOnlineNet() { 
  try { 
   Process p = java.lang.Runtime.getRuntime().exec("ping -c 1 www.google.es");
   int val = p.waitFor();
   return (val == 0);
   
  } catch (Exception e) {
   e.printStackTrace();
   return false;
  }
 }
 
 /**
  * Non-blocking, non-cancelable alert with a single button; the caller keeps running while it is
  * shown.
  */
 public void Aviso(String pcMensaje) {
  AlertDialog.Builder builder = new AlertDialog.Builder(this);
  builder.setTitle("Teradroid (Ejemplo)"); builder.setMessage(pcMensaje);  builder.setCancelable(false);
  builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
   @Override
   public void onClick(DialogInterface dialog, int id) { 
                        dialog.cancel();
    dialog.dismiss();
   }
  });
  AlertDialog alert11 = builder.create(); alert11.show();
 }	
 
 /**
  * Asks for confirmation and waits for the answer; yes leaves with RESULT_CANCELED, no keeps the
  * form open.
  */
 private void Avisar() {
  DialogoAviso("Nuevo cliente", "¿Confirma abandonar datos?", "", true, true, false, false);
  if (plResul) {
   plSwFR = false;
   Salida();
  }
 }
 
// ---------------------------------------------------------------------------
// CONTROL DIALOGOS. true (SI/NO), true (PARO) ----------------------------
// ---------------------------------------------------------------------------
 public void DialogoAviso(String pcT, String pcT1, String pcT2, boolean plSiNO, boolean plWaitWV, boolean plSalida, boolean plGrabar) {
  if (plSiNO) handler = new Handler(new Handler.Callback() { 
   @Override 
   public boolean handleMessage(Message msg) {
    throw new RuntimeException(); }}); 
  
  customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
  customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  customDialog.setCancelable(false);
  customDialog.setContentView(R.layout.dialogo_comun);
  TextView lblTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
  lblTitulo.setText(pcT);
  TextView lbl1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
  lbl1.setText(pcT1);
  TextView lbl2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
  lbl2.setText(pcT2);
  LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
  LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
  
  TextView lblTitulo2 = (TextView) customDialog.findViewById(R.id.tvMsj1);
  lblTitulo2.setText(pcT1);
  Button btnNO = (Button) customDialog.findViewById(R.id.btNo);
  Button btnYES = (Button) customDialog.findViewById(R.id.btSi);
  Button btOK = (Button) customDialog.findViewById(R.id.btAceptar);
  btnNO.setBackgroundResource(R.drawable.degradado_verde);
  btnYES.setBackgroundResource(R.drawable.degradado_verde);
  btOK.setBackgroundResource(R.drawable.degradado_verde);
  LinearLayout layout2  = (LinearLayout)customDialog.findViewById(R.id.linearLayout2);
  layout2.setBackgroundResource(R.drawable.degradado_verde);
  // Callers use (true, true) for blocking questions and (false, false) for plain notices.
  if (!plSiNO) {  // BOTON DE ACEPTAR
   lyBtYN.setVisibility(View.GONE);
   lyBtAcep.setVisibility(View.VISIBLE);
  } else {  // BOTONES DE SI O NO
   lyBtYN.setVisibility(View.VISIBLE);
   lyBtAcep.setVisibility(View.GONE);
  }
  btnNO.setOnClickListener(new View.OnClickListener() {
   public void onClick(View arg0) { 
    plResul = false;
    handler.sendMessage(handler.obtainMessage()); 
    customDialog.dismiss();
   }
  });
  btnYES.setOnClickListener(new View.OnClickListener() {
   public void onClick(View arg0) {
    plResul = true;
    handler.sendMessage(handler.obtainMessage());
    customDialog.dismiss(); 
   }
  });
  btOK.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    customDialog.dismiss();
    if (plGrabar) GrabarCliente(false);
    if (plSalida) Salida();
   }
  });
  customDialog.show();
  // The nested loop keeps dispatching UI events, so other listeners can run while the caller waits
  // here.
  if (plWaitWV) {
   try { 
    Looper.loop(); } 
   catch (RuntimeException e2) { 
    } 
  }
 }

 /**
  * Opens FrmMapaRuta with at most one address entry, for example "CL MAYOR 5,MADRID,MADRID,ESPAÑA
  * 28001"; with an empty street the four lists are sent empty.
  */
 public void MostrarMapa(boolean pbapp){
  Intent intent = new Intent(this, FrmMapaRuta.class);
  try{
   ArrayList<String> lcaarr = new ArrayList<String>();
   ArrayList<String> lcanom = new ArrayList<String>();
   ArrayList<String> lcalat = new ArrayList<String>();
   ArrayList<String> lcalon = new ArrayList<String>();

   String lcLocGPS = "";
   
   String lcDomi = etDir.getText().toString().trim();
   oCombo = (Combo) spSiglas.getSelectedItem();
   String lcSiglas = oCombo.getCod();
   String lcNum = etNum.getText().toString().trim();
   String lcPobl = etPob.getText().toString().trim();
   String lcProv = etProv.getText().toString().trim();
   String lcCoPo = etCodpo.getText().toString().trim();
   String lcNom = etCom.getText().toString().trim();
   String latitud = String.valueOf(pdLatitudNEW);
   String longitud = String.valueOf(pdLongitudNEW);
   
   if (!lcDomi.trim().equals("")) {
    lcLocGPS = lcSiglas + " " + lcDomi + " " + lcNum + 
      "," + lcPobl + "," + lcProv +
      ",ESPAÑA " + lcCoPo; 
   }
   if (!lcLocGPS.trim().equals("")) {
    lcaarr.add(lcLocGPS);
    lcanom.add(lcNom);
    lcalat.add(latitud);
    lcalon.add(longitud);
   }
   
   Bundle extras2 = new Bundle();
   extras2.putStringArrayList("LocGPS", lcaarr);
   extras2.putStringArrayList("NomClien", lcanom);
   extras2.putStringArrayList("GPSLatitud", lcalat);
   extras2.putStringArrayList("GPSLongitud", lcalon);
   intent.putExtras(extras2);
   startActivity(intent);

  } catch (Exception e) {
   e.printStackTrace();
  }
 }
 
 /**
  * Does nothing without a GPS service able to report a position; a non-zero latitude enables the
  * map button and locks the coordinate boxes, and the geocoding request starts on any successful
  * read.
  */
 protected void ObtenerDireccion() {
  if((ServGPS != null) && (ServGPS.canGetLocation())){
   pdLatitudNEW = ServGPS.getLatitude();
   pdLongitudNEW = ServGPS.getLongitude();
   if(pdLatitudNEW!=0){
	btGPSNEW.setEnabled(true);
	etlong.setEnabled(false);
    etlong.setText(String.valueOf(pdLongitudNEW));
    etlat.setEnabled(false);
    etlat.setText(String.valueOf(pdLatitudNEW));
   }
   Toast.makeText(this,  "Lat: " + String.valueOf(pdLatitudNEW).toString() +", Long: " + String.valueOf(pdLongitudNEW).toString(), Toast.LENGTH_LONG).show();
   new Hilo().execute();
  }
 }
 
//--------------------------------------
// HILOS 
//--------------------------------------
 JSONObject jsonObject;
 
 /**
  * Fetches the Google reverse-geocoding JSON for the current reading on a worker thread; network
  * errors leave the text empty, parsing then fails, and an empty object reaches getCityAddress,
  * which changes nothing.
  */
 private class Hilo extends AsyncTask<String, Integer, Integer> {
  @Override
  protected Integer doInBackground(String... params) {
   HttpGet httpGet = new HttpGet("https://maps.googleapis.com/maps/api/geocode/json?latlng="+pdLatitudNEW+","+pdLongitudNEW+MdShared.API_GEOLOCALIZA);
   httpGet.setHeader("content-type", "application/json; charset=ISO-8859-1");
   HttpClient client = new DefaultHttpClient();
   HttpResponse response;
   StringBuilder stringBuilder = new StringBuilder();
   try {
    response = client.execute(httpGet);
    HttpEntity entity = response.getEntity();
    InputStream stream = entity.getContent();
    int b;
    BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
    try {
     while ((b = reader.read()) != -1) stringBuilder.append((char) b);
    } finally { reader.close(); }
   } catch (ClientProtocolException e) {} catch (IOException e) {}
   // The shared field is written here and read in onPostExecute on the UI thread after this method
   // has returned.
   jsonObject = new JSONObject();
   try {
    jsonObject = new JSONObject(stringBuilder.toString());
   } catch (JSONException e) {
    e.printStackTrace();
   }
   return null;
  }
  @Override
  protected void onPreExecute() {
   super.onPreExecute();
  }   
  @Override
  protected void onPostExecute(Integer result) {
   // Runs on the UI thread, so filling the widgets from here is allowed.
   getCityAddress(jsonObject);
  }
 };   
 
 /**
  * Uses only the first result and copies street number, street, locality, second-level area and
  * postcode into the form; returns them joined by spaces, or null when there is no result.
  */
 protected String getCityAddress(JSONObject object) {
  if (object.has("results")) {
   String cNombre = "", cNombre2="", cNombre3="", cNombre4="", cNombre5="", cNombre6="";
   JSONArray addressArray = null;
   try {
    JSONArray resultsArray = object.getJSONArray("results");
    if (resultsArray.length() > 0) {
     JSONObject bestResult = resultsArray.getJSONObject(0);
     addressArray = bestResult.getJSONArray("address_components");
     for (int i = 0; i < addressArray.length(); i++) {
      JSONObject comp_n = addressArray.getJSONObject(i);
      JSONArray mTypes = comp_n.getJSONArray("types");
      for (int j = 0; j < mTypes.length(); j++) {
       if (mTypes.getString(j).equals("street_number")) cNombre3 = comp_n.getString("long_name");
       if (mTypes.getString(j).equals("route")) cNombre2 = comp_n.getString("long_name"); 
       if (mTypes.getString(j).equals("locality")) cNombre4 = comp_n.getString("long_name");
       if (mTypes.getString(j).equals("administrative_area_level_2")) cNombre5 = comp_n.getString("long_name");
       if (mTypes.getString(j).equals("postal_code")) cNombre6 = comp_n.getString("long_name"); 
      }
     }
     cNombre = cNombre2 + " " + cNombre3 + " " + cNombre4 + " " +  cNombre5 + " " + cNombre6;

     String lcSigla = "";
     // The abbreviation is guessed from words in the street name; later checks override earlier
     // ones, so "Calle Camino Real" ends as "CM".
     if (cNombre2 != null) {
      if (cNombre2.indexOf("Calle") != -1 || cNombre2.indexOf("Carrer") != -1) lcSigla = "CL";
      if (cNombre2.indexOf("Plaza") != -1 || cNombre2.indexOf("Plaça") != -1) lcSigla = "PZ";
      if (cNombre2.indexOf("Avenida") != -1 || cNombre2.indexOf("Avinguda") != -1) lcSigla = "AV";	
      if (cNombre2.indexOf("Poligono") != -1 || cNombre2.indexOf("Polígon") != -1) lcSigla = "PG";
      if (cNombre2.indexOf("Travesia") != -1 || cNombre2.indexOf("Travessia") != -1) lcSigla = "TR";
      if (cNombre2.indexOf("Carretera") != -1) lcSigla = "CR";
      if (cNombre2.indexOf("Paseo") != -1 || cNombre2.indexOf("Passeig") != -1) lcSigla = "PS";
      if (cNombre2.indexOf("Camino") != -1 || cNombre2.indexOf("Camí") != -1) lcSigla = "CM";
      if (cNombre2.indexOf("Autopista") != -1) lcSigla = "AT";
      if (cNombre2.indexOf("Glorieta") != -1) lcSigla = "GL";
     }

     // Selects the last spinner entry whose code equals the guess.
     if (!lcSigla.equals("")) {
      for(int i=0; i<adapSiglas.getCount(); i++)
       if(adapSiglas.getCodigo(i).toString().trim().equals(lcSigla)) {
        piPosSiglas = i; 
        spSiglas.setSelection(i);
       }
     }
     
     String lcCalle = "";
     if (cNombre2 != null) {
      // Keeps the text after the first space, leading space included, so "Calle Mayor" becomes "
      // MAYOR"; a name without a space is kept whole.
      int lnPos = cNombre2.indexOf(" ");
      if (lnPos > 0) lcCalle = cNombre2.substring(lnPos);
      else lcCalle = cNombre2;
     }
     
     etDir.setText(lcCalle.toUpperCase());
     etNum.setText(cNombre3);
     etCodpo.setText(cNombre6);
     etPob.setText(cNombre4.toUpperCase());
     etProv.setText(cNombre5.toUpperCase());

     // ENSEÑAMOS LAT Y LONG
     etlat.setVisibility(View.VISIBLE);
     lbllat.setVisibility(View.VISIBLE);
     etlong.setVisibility(View.VISIBLE);
     lbllon.setVisibility(View.VISIBLE);
     
     return cNombre;
    }
   } catch (JSONException e) { e.printStackTrace(); }
  }
  return null;
 } 
 
 /**
  * Reacts to motive changes; motive "997" on a new record looks up the originating client and
  * prefills the form from it.
  */
 private void EventosSpinner() {
  spMotivo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
   @Override
   public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
    oCombo = (Combo) spMotivo.getSelectedItem();
    String lcFRMotivoCod = oCombo.getCod();
    
    // The originating client is pcFRCod and piFRDe from the launching intent; ComprobarCli tells
    // whether a removal record already exists for it.
    if (lcFRMotivoCod.trim().equals("997") && piSiModifi != 1) {	// ES UN NUEVO REGISTRO (No se ha modificado todavía)
     spReg.setEnabled(true);
     
     boolean lSwAlta = gestorNueCli.ComprobarCli(pcFRCod, piFRDe);	// True cliente YA CREADO. false cliente NO creado Todavia
     if (!lSwAlta) {
      BuscarCliente(pcFRCod, piFRDe, piFRruta);
      // The originating client becomes the removal source only if none was recorded yet.
      if (pcFRCodBaja.trim().equals("")) {
       pcFRCodBaja = pcFRCod;
       piFRDeBaja  = piFRDe;
      }
     }	else Aviso("Cliente " + pcFRCod.trim() + " ya esta en baja");
    } else {  
     // Any other motive, or an edited record, drops the removal link.
     pcFRCodBaja 	= "";
     piFRDeBaja  = 0;	 
    }
    
    // Leaving "997" clears everything BuscarCliente may have prefilled.
    if (piMotiAnte.trim().equals("997") && !lcFRMotivoCod.trim().equals("997")) {
     etNomF.setText("");
     etCom.setText("");
     etCif.setText("");
     etTac.setText("");
     etNum.setText("");
     etDir.setText("");
     etCodpo.setText("");
     etlat.setText("");
     etlong.setText("");
     etPob.setText("");
     etProv.setText("");
     etTlf.setText("");
     etEmail.setText("");
     etMinMAper.setText("");
     etMinMCier.setText("");
     etMinTAper.setText("");
     etMinTCier.setText("");
     etHoraMAper.setText("");
     etHoraMCier.setText("");
     etHoraTAper.setText("");
     etHoraTCier.setText("");
    }
    piMotiAnte = lcFRMotivoCod;
   }
   @Override
   public void onNothingSelected(AdapterView<?> arg0) {}
  });
 }
		
 /**
  * Time boxes are padded to two digits on every focus change, for example "7" becomes "07"; text
  * that is not a number makes parseInt throw. Enter moves focus from the e-mail through each time
  * box in order and back to a name box, and text watchers reveal the OK button once piFoco is 1.
  */
 private void EventosEditText() {
  etHoraMAper.setOnFocusChangeListener(new OnFocusChangeListener() {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
     if (!etHoraMAper.getText().toString().equals(""))  {
      String horaInterfaz = String.format(Locale.getDefault(),"%02d", Integer.parseInt(etHoraMAper.getText().toString()));
      etHoraMAper.setText(horaInterfaz);
     }
     if (hasFocus) etHoraMAper.selectAll();
    }
   });
  
  etMinMAper.setOnFocusChangeListener(new OnFocusChangeListener() {
   @Override
   public void onFocusChange(View v, boolean hasFocus) {
    if (!etMinMAper.getText().toString().equals(""))  {
     String horaInterfaz = String.format(Locale.getDefault(), "%02d", Integer.parseInt(etMinMAper.getText().toString()));
     etMinMAper.setText(horaInterfaz);
    }
    if (hasFocus) etMinMAper.selectAll();
   }
  });
  
  etHoraMCier.setOnFocusChangeListener(new OnFocusChangeListener() {
   @Override
   public void onFocusChange(View v, boolean hasFocus) {
    if (!etHoraMCier.getText().toString().equals(""))  {
     String horaInterfaz = String.format(Locale.getDefault(),"%02d", Integer.parseInt(etHoraMCier.getText().toString()));
     etHoraMCier.setText(horaInterfaz);
    }
    if (hasFocus) etHoraMCier.selectAll();
   }
  });
  
  etMinMCier.setOnFocusChangeListener(new OnFocusChangeListener() {
   @Override
   public void onFocusChange(View v, boolean hasFocus) {
    if (!etMinMCier.getText().toString().equals(""))  {
     String horaInterfaz = String.format(Locale.getDefault(),"%02d", Integer.parseInt(etMinMCier.getText().toString()));
     etMinMCier.setText(horaInterfaz);
    }
    if (hasFocus) etMinMCier.selectAll();
   }
  });	
  
  etHoraTAper.setOnFocusChangeListener(new OnFocusChangeListener() {
   @Override
   public void onFocusChange(View v, boolean hasFocus) {
    if (!etHoraTAper.getText().toString().equals(""))  {
     String horaInterfaz = String.format(Locale.getDefault(),"%02d", Integer.parseInt(etHoraTAper.getText().toString()));
     etHoraTAper.setText(horaInterfaz);
    }
    if (hasFocus) etHoraTAper.selectAll();
   }
  });
  
  etMinTAper.setOnFocusChangeListener(new OnFocusChangeListener() {
   @Override
   public void onFocusChange(View v, boolean hasFocus) {
    if (!etMinTAper.getText().toString().equals(""))  {
     String horaInterfaz = String.format(Locale.getDefault(),"%02d", Integer.parseInt(etMinTAper.getText().toString()));
     etMinTAper.setText(horaInterfaz);
    }
    if (hasFocus) etMinTAper.selectAll();
   }
  });
  
  etHoraTCier.setOnFocusChangeListener(new OnFocusChangeListener() {
   @Override
   public void onFocusChange(View v, boolean hasFocus) {
    if (!etHoraTCier.getText().toString().equals(""))  {
     String horaInterfaz = String.format(Locale.getDefault(),"%02d", Integer.parseInt(etHoraTCier.getText().toString()));
     etHoraTCier.setText(horaInterfaz);
    }
    if (hasFocus) etHoraTCier.selectAll();
   }
  });
  
  etMinTCier.setOnFocusChangeListener(new OnFocusChangeListener() {
   @Override
   public void onFocusChange(View v, boolean hasFocus) {
    if (!etMinTCier.getText().toString().equals(""))  {
     String horaInterfaz = String.format(Locale.getDefault(),"%02d", Integer.parseInt(etMinTCier.getText().toString()));
     etMinTCier.setText(horaInterfaz);
    }
    if (hasFocus) etMinTCier.selectAll();
   }
  });
  
////////////////////////////////////////////////////////////////////////
  
  etEmail.setOnKeyListener(new OnKeyListener() {
   @Override
   public boolean onKey(View v, int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_UP) {
    	if (keyCode == KeyEvent.KEYCODE_ENTER ) {
    		etHoraMAper.requestFocus();
    		return true;
    	}
    }	
    return false;
   }
  });
  
  etHoraMAper.setOnKeyListener(new OnKeyListener() {
   @Override
   public boolean onKey(View v, int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_UP) {
    	if (keyCode == KeyEvent.KEYCODE_ENTER ) {
    		etMinMAper.requestFocus();
    		return true;
    	}
    }	
    return false;
   }
  });
  
  etMinMAper.setOnKeyListener(new OnKeyListener() {
   @Override
   public boolean onKey(View v, int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_UP) {
    	if (keyCode == KeyEvent.KEYCODE_ENTER) {
    		etHoraMCier.requestFocus();
    		return true;
    	}
    }	
    return false;
   }
  });
  
  etHoraMCier.setOnKeyListener(new OnKeyListener() {
   @Override
   public boolean onKey(View v, int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_UP) {
     if (keyCode == KeyEvent.KEYCODE_ENTER) {
    	etMinMCier.requestFocus();
      return true;
     }
    }	
    return false;
   }
  });
  
  etMinMCier.setOnKeyListener(new OnKeyListener() {
   @Override
   public boolean onKey(View v, int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_UP) {
     if (keyCode == KeyEvent.KEYCODE_ENTER) {
    	 etHoraTAper.requestFocus();
      return true;
     }
    }	
    return false;
   }
  });
  
  etHoraTAper.setOnKeyListener(new OnKeyListener() {
   @Override
   public boolean onKey(View v, int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_UP) {
     if (keyCode == KeyEvent.KEYCODE_ENTER) {
    	etMinTAper.requestFocus();
      return true;
     }
    }	
    return false;
   }
  });
  
  etMinTAper.setOnKeyListener(new OnKeyListener() {
   @Override
   public boolean onKey(View v, int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_UP) {
     if (keyCode == KeyEvent.KEYCODE_ENTER) {
    	etHoraTCier.requestFocus();
      return true;
     }
    }	
    return false;
   }
  });
  
  etHoraTCier.setOnKeyListener(new OnKeyListener() {
   @Override
   public boolean onKey(View v, int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_UP) {
     if (keyCode == KeyEvent.KEYCODE_ENTER) {
    	etMinTCier.requestFocus();
      return true;
     }
    }	
    return false;
   }
  });
  
  etMinTCier.setOnKeyListener(new OnKeyListener() {
   @Override
   public boolean onKey(View v, int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_UP) {
     if (keyCode == KeyEvent.KEYCODE_ENTER) {
    	 // The fiscal-name box may be disabled, so focus falls back to the commercial name.
    	 if (etNomF.isEnabled()) etNomF.requestFocus();
    	 else etCom.requestFocus();
      return true;
     }
    }	
    return false;
   }
  });
  
  //    ENSEÑAR BOTON DE GUARDAR CUANDO HAYA CAMBIOS  
  
  etHoraMAper.addTextChangedListener(new TextWatcher() {
    public void onTextChanged(CharSequence s, int start, int before, int count) {
     if (piFoco == 1) btOk.setVisibility(View.VISIBLE);
    }
    public void afterTextChanged(Editable s) {}
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
   });
   
   etMinMAper.addTextChangedListener(new TextWatcher() {
    public void onTextChanged(CharSequence s, int start, int before, int count) {
     if (piFoco == 1) btOk.setVisibility(View.VISIBLE);
    }
    public void afterTextChanged(Editable s) {}
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
   });
   
   etHoraMCier.addTextChangedListener(new TextWatcher() {
    public void onTextChanged(CharSequence s, int start, int before, int count) {
     if (piFoco == 1) btOk.setVisibility(View.VISIBLE);
    }
    public void afterTextChanged(Editable s) {}
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
   });
   
   etMinMCier.addTextChangedListener(new TextWatcher() {
    public void onTextChanged(CharSequence s, int start, int before, int count) {
     if (piFoco == 1) btOk.setVisibility(View.VISIBLE);
    }
    public void afterTextChanged(Editable s) {}
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
   });
   
   etHoraTAper.addTextChangedListener(new TextWatcher() {
    public void onTextChanged(CharSequence s, int start, int before, int count) {
     if (piFoco == 1) btOk.setVisibility(View.VISIBLE);
    }
    public void afterTextChanged(Editable s) {}
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
   });
   
   etMinTAper.addTextChangedListener(new TextWatcher() {
    public void onTextChanged(CharSequence s, int start, int before, int count) {
     if (piFoco == 1) btOk.setVisibility(View.VISIBLE);
    }
    public void afterTextChanged(Editable s) {}
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
   });
   
   etHoraTCier.addTextChangedListener(new TextWatcher() {
    public void onTextChanged(CharSequence s, int start, int before, int count) {
     if (piFoco == 1) btOk.setVisibility(View.VISIBLE);
    }
    public void afterTextChanged(Editable s) {}
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
   });
   
   etMinTCier.addTextChangedListener(new TextWatcher() {
    public void onTextChanged(CharSequence s, int start, int before, int count) {
     if (piFoco == 1) btOk.setVisibility(View.VISIBLE);
    }
    public void afterTextChanged(Editable s) {}
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
   });

 }
	
// -------------------------------------------------------------
// BUSCAR CLIENTE PARA PREDECIR EL REGISTRO
// -------------------------------------------------------------
 private void BuscarCliente( String pcFRCod, int piFRDe, int piFRruta) { 
  try {
   oCliente = gestorCLI.leeCliente(pcFRCod, String.valueOf(piFRDe));
   if (oCliente != null) {
    etNomF.setText(oCliente.getNomFis().toUpperCase());
    etCom.setText(oCliente.getNomCom().toUpperCase());
    etTac.setText(oCliente.getPersona().toUpperCase());
    
    etDir.setText(oCliente.getDomicilio().toUpperCase());
    etPob.setText(oCliente.getPoblacion().toUpperCase());
    etCodpo.setText(oCliente.getCodPos());
    etProv.setText(oCliente.getProvincia().toUpperCase());
    etCif.setText(oCliente.getCif());
    etTlf.setText(oCliente.getTelefono1());
    
    int lnPos = 0; boolean lYaSelec=false;
    int lnTot = arrReg.size();
    for (int k = 0; k < lnTot; k++) {
     if (!lYaSelec) {
      int lnModi = StringToInteger(arrReg.get(k).getCod());
      if (oCliente.getRegimen() == lnModi) { spReg.setSelection(lnPos); lYaSelec = true;}
      else lnPos = lnPos + 1;
     } 
    }
    if (oCliente.getTarifa() == 1) spTar.setSelection(0);
    if (oCliente.getTarifa() == 2) spTar.setSelection(1);
    if (oCliente.getTarifa() == 3) spTar.setSelection(2);
    if (oCliente.getTarifa() == 4) spTar.setSelection(3);
    if (oCliente.getTarifa() == 5) spTar.setSelection(4);
    if (oCliente.getTarifa() == 6) spTar.setSelection(5);
    spTipDoc.setSelection(oCliente.getTipoFac());
    if (piFRruta != 0) {
        //siSelecRuta
        lnPos = 0; lYaSelec=false;
        lnTot = arrRut.size();
        for (int k = 0; k < lnTot; k++) {
         if (!lYaSelec) {
           int lnModi = StringToInteger(arrRut.get(k).getCod());
          if (piFRruta == lnModi) {spRut.setSelection(lnPos); lYaSelec = true;}
          else lnPos = lnPos + 1;
         }
        }
       }
    if (oCliente.getEstab() != 0) {
     //siSelecEstab
        lnPos=0; lYaSelec=false;
        lnTot = arrEstab.size();
        for (int k=0; k<lnTot; k++) {
         if (!lYaSelec) {
          int lnModi = StringToInteger(arrEstab.get(k).getCod());
           if (oCliente.getEstab() == lnModi) { spEstab.setSelection(lnPos); lYaSelec = true;}
           else lnPos = lnPos + 1;
        }
      }
     }
    if (oCliente.getForPag() != 0) {
     //siSelecForpa
        lnPos=0; lYaSelec=false;
        lnTot = arrForpa.size();
        for (int k=0; k<lnTot; k++) {
         if (!lYaSelec) {
          int lnModi = StringToInteger(arrForpa.get(k).getCod());
           if (oCliente.getForPag() == lnModi) { spFormaPago.setSelection(lnPos); lYaSelec = true;}
           else lnPos = lnPos + 1;
        }
      }
     }
    lnPos=0; lYaSelec=false;
    lnTot = arrSiglas.size();
    for (int k = 0; k < lnTot; k++) {
     if (!lYaSelec) {
      if (oCliente.getSigla().trim().equals(arrSiglas.get(k).getCod().toString().trim())) { spSiglas.setSelection(lnPos); lYaSelec = true;}
      else lnPos = lnPos + 1;
     }
    }
          
    // DIA DE VISITA Y FRECUENCIA  [_dVWV....] se modifica
    oOrdRutas = gestorOrdRut.Frecuencia(pcFRCod, piFRDe, piFRruta);
    if (oOrdRutas != null) {
     if (!oOrdRutas.getcDias().trim().equals("")) {
      if (oOrdRutas.getcDias().substring(0, 1).equals("1")) chKL.setChecked(true);
      if (oOrdRutas.getcDias().substring(1, 2).equals("1")) chKM.setChecked(true);
      if (oOrdRutas.getcDias().substring(2, 3).equals("1")) chKX.setChecked(true);
      if (oOrdRutas.getcDias().substring(3, 4).equals("1")) chKJ.setChecked(true);
      if (oOrdRutas.getcDias().substring(4, 5).equals("1")) chKV.setChecked(true);
      if (oOrdRutas.getcDias().substring(5, 6).equals("1")) chKS.setChecked(true);
      if (oOrdRutas.getcDias().substring(6, 7).equals("1")) chKD.setChecked(true);
     }	 
     if (oOrdRutas.getcFreq().trim().equals("Semana")) spFrecu.setSelection(0);
     if (oOrdRutas.getcFreq().trim().equals("Qui(I)")) spFrecu.setSelection(1);
     if (oOrdRutas.getcFreq().trim().equals("Qui(P)")) spFrecu.setSelection(2);
     if (oOrdRutas.getcFreq().trim().equals("Men(1)")) spFrecu.setSelection(3);
     if (oOrdRutas.getcFreq().trim().equals("Men(2)")) spFrecu.setSelection(4);
     if (oOrdRutas.getcFreq().trim().equals("Men(3)")) spFrecu.setSelection(5);
     if (oOrdRutas.getcFreq().trim().equals("Men(4)")) spFrecu.setSelection(6);
     if (oOrdRutas.getcFreq().trim().equals("Tri(1)")) spFrecu.setSelection(7);
     if (oOrdRutas.getcFreq().trim().equals("Tri(2)")) spFrecu.setSelection(8);
     if (oOrdRutas.getcFreq().trim().equals("Tri(3)")) spFrecu.setSelection(9);
    }
    
    etNum.setText(oCliente.getNumero());
    String pcEmail = gestorNueCli.LeeEmail(pcFRCod, piFRDe);
    etEmail.setText(pcEmail);
    etlat.setText(String.valueOf(oCliente.getGPSLatEnt()));
    etlong.setText(String.valueOf(oCliente.getGPSLonEnt()));
   if (oCliente.getcMAper() != null && !oCliente.getcMAper().trim().equals("")) {
    etHoraMAper.setText(oCliente.getcMAper().toString().substring(0,2));
    if (oCliente.getcMAper().trim().length() == 4) etMinMAper.setText(oCliente.getcMAper().toString().substring(2,4));
   }
   if (oCliente.getcMCier() != null && !oCliente.getcMCier().trim().equals("")) {
    etHoraMCier.setText(oCliente.getcMCier().toString().substring(0,2));	   
    if (oCliente.getcMCier().trim().length() == 4) etMinMCier.setText(oCliente.getcMCier().toString().substring(2,4));
   }
   if (oCliente.getcTAper() != null && !oCliente.getcTAper().trim().equals("")) {
    etHoraTAper.setText(oCliente.getcTAper().toString().substring(0,2));
    if (oCliente.getcTAper().trim().length() == 4) etMinTAper.setText(oCliente.getcTAper().toString().substring(2,4));
   }
   if (oCliente.getcTCier() != null && !oCliente.getcTCier().trim().equals("")) {
    etHoraTCier.setText(oCliente.getcTCier().toString().substring(0,2));
    if (oCliente.getcTCier().length() == 4) etMinTCier.setText(oCliente.getcTCier().toString().substring(2,4));
   }
   }
  } catch (Exception e) { Toast.makeText(this, "BuscarCliente() " + e.getMessage(), Toast.LENGTH_LONG).show(); }
 }
  
 // -------------------------------------------------------------
// MARCARAUDITORIA 
// -------------------------------------------------------------
 private void MarcarAuditoria(int pnRuta, int pnNoEnt, String lcPedir, String lcAlbar, int lnCliente, int pnEmisor, float pnImporte) {
  boolean lSwcrearCli=false;
    
  oCombo    = (Combo) spMotivo.getSelectedItem();
  if (oCombo.getCod().trim().equals("997")) lSwcrearCli = true;
  
  try {
   String lcAudiObser = "";
   int lnAudicod = 973;
   if (lSwcrearCli) {   
    lcAudiObser = "ALTA POR CAMBIO FISCAL";
    lnAudicod = 965;
   }
   
   if ((ServGPS != null) && (ServGPS.canGetLocation())){
    gestorAUDIGPS.Graba(lnAudicod, "NUEVO CLIE", 0, pnRuta, pnNoEnt, lcPedir, lcAlbar, lnCliente, pnEmisor,
      pnImporte, oGeneral.getAge(), 0.0F, lcAudiObser, ServGPS.getLatitude(), ServGPS.getLongitude());  
   } else gestorAUDI.Graba(lnAudicod, "NUEVO CLIE", 0, pnRuta, pnNoEnt, lcPedir, lcAlbar, lnCliente,
     pnEmisor, pnImporte, oGeneral.getAge(), 0.0F, lcAudiObser);  
  } catch ( Exception e ) { e.printStackTrace(); }
 }

 @Override
 protected void onPause() { super.onPause(); }
 @Override
 protected void onResume() { super.onResume(); } 

 /**
  * Salida may already have closed the database, so it is closed only while still open.
  */
 @Override
 protected void onDestroy() {
  if (db != null && db.isOpen()) db.close();
  if (myBDAdapter != null) myBDAdapter.close();
  super.onDestroy();
 }

 // Comprueba los permisos de ubicación y los solicita si faltan
 private boolean PermisoUbicacion() {
  boolean plOK = true;
  if( (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED)&&
   (ActivityCompat.checkSelfPermission(this, permissions[1]) == PackageManager.PERMISSION_GRANTED)  ){
   plOK = true;
  }else{
   ActivityCompat.requestPermissions(this,  permissions,MULTIPLE_PERMISSIONS_REQUEST_CODE );
   plOK = false;   
  }
  return plOK;
 }
 
 @Override
 public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
  switch (requestCode) {
   case MULTIPLE_PERMISSIONS_REQUEST_CODE: {
    if( grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)&&
    		(grantResults[1] == PackageManager.PERMISSION_GRANTED) ) {
    	btGPS.setEnabled(true);
    	if (ServGPS == null) ServGPS = new ServicioGPS2(Actividad);
    }else{
    	btGPS.setEnabled(false);
    	Toast.makeText(this," No tienes Permisor ubicacion", Toast.LENGTH_LONG).show();
    	} 
    return;
   }
  }
 }
 
 /**
  * Shows up to three texts in FrmMensaje; its reply (request code 0) is ignored by
  * onActivityResult.
  */
 private void PantallaMensaje(String titulo,  String pcT1, String pcT2, String pcT3) {
  Intent intent = new Intent(this, FrmMensaje.class);
  intent.putExtra("titulo", titulo);
  intent.putExtra("tv1", pcT1);
  intent.putExtra("tv2", pcT2);
  intent.putExtra("tv3", pcT3);
  intent.putExtra("Ventana", "FrmNuevoCli");
  startActivityForResult(intent,0);
 }
 
 /**
  * Second step of the CIF check: asks the backend whether a client with this CIF exists for the
  * configured company and delegation, then combines both steps' answers in onPostExecute.
  */
 private class pWSCifExiTera extends AsyncTask<String, Integer, Integer>{
  String pcMensaje;
  String pcWSCif;
  @Override
   protected void onPreExecute(){
	pcWSCif =  etCif.getText().toString() ;
   } 
  @Override
   protected Integer doInBackground(String... params) {
   request = new SoapObject(MdShared.NAMESPACE, "pWSCifExiTera" );
   // Sleeps one second on the worker thread before building the request.
   esperarXsegundos(1);
   request.addProperty("pcCIF", pcWSCif);
   request.addProperty("piEmp", FrmStart.cshEmpresa);
   request.addProperty("piDel",  FrmStart.cshDelegacion);
   envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
   envelope.dotNet=false;
   envelope.bodyIn = true;
   envelope.setOutputSoapObject(request);
   androidHttpTransport= new HttpTransportSE(pcShURL);
   androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
   androidHttpTransport.debug=false;
   // Se realiza la llamada
   try {
    androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSCifExiTera", envelope);
    
    if(envelope.bodyIn instanceof SoapFault){
     plErrWS = true;
     String pcErrWSRet = ((SoapFault) envelope.bodyIn).faultstring;
     envelope.setAddAdornments(false);
     pcTeraCod = "";
     pcTeraCif = "";
     pcTeraNom = "";
     plTiempo = true;
    }else{
     SoapObject response1 = (SoapObject) envelope.bodyIn;
     Class<?> claseResp = response1.getClass();
     // Properties 1 to 3 carry code, CIF and name; property 0 is not read.
     if(claseResp == SoapObject.class){
    	plErrWS	= false;
    	pcTeraCod = response1.getProperty(1).toString().trim();
    	pcTeraCif = response1.getProperty(2).toString().trim();
    	pcTeraNom = response1.getProperty(3).toString().trim();
     }else{
      plErrWS = true;
      pcErrWS = "SoapEnvelope Error";
     }		
    }
   } catch (SoapFault e) {
    plErrWS 	= true;
    pcErrWS = e.getMessage().toString();
    e.printStackTrace();
   } catch (Exception e) {
    if(!plTiempo) plErrWS = true;
    pcErrWS = String.valueOf(e.getMessage());
    e.printStackTrace();
   }
   androidHttpTransport.reset();	
   return null;
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
   int progreso = values[0].intValue();
   super.onProgressUpdate(values);
  }

  @Override
  protected void onPostExecute(Integer result) {
   // Closes the progress dialog opened by CIFWebService.
   progress.dismiss();
   if(plErrWS){
    plErrWS = false;
    Aviso("(Error Web-Service)" + pcErrWS);
   } else {
    pcMensaje = "";
    String lcAeat, lcTera;
    // Fields filled by the first step; an empty message, or the no-reply text, drops that part.
    if (pcAeatMensaje.trim().equals("") || pcAeatMensaje.trim().equals("No se recibió respuesta de la AEAT")) lcAeat = "";
    else {
     if (pcAeatCif.trim().contains("anyType")) pcAeatCif = "";
     if (pcAeatNombre.trim().contains("anyType")) pcAeatNombre = "";
     lcAeat = pcAeatMensaje + "\n " + pcAeatCif + "\n " + pcAeatNombre;
    }
    
    if (pcTeraCod.trim().equals("") || pcTeraCod.trim().equals("no existe")) lcTera = "";
    else {
     if (pcTeraNom.trim().contains("anyType")) pcTeraNom = "";
    	 lcTera = "   Teragest    " + "\n" + pcTeraCod + "\n " + pcTeraNom + "\n " + pcTeraCif;
    }
    
    // With neither part there is a non-blocking notice; otherwise both parts go to FrmMensaje.
    if (lcAeat.trim().equals("") && lcTera.trim().equals("")) DialogoAviso("AVISO", "CIF NO EXISTE EN TERAGEST", "", false, false, false, false);
    else {
     PantallaMensaje("Comprobar CIF", lcAeat, lcTera, "");
    }
   }
  }
 }
 
 /**
  * First step of the CIF check: shows the progress dialog, captures CIF and name on the UI thread,
  * queries the remote service, and on success starts pWSCifExiTera.
  */
 private class CIFWebService extends AsyncTask<String, Integer, Integer>{
  String  pcWSCif, pcWSNomf;
  
  @Override
  protected void onPreExecute(){
   progress.setTitle("Conectando Web Service");
   progress.setMessage("Por favor espere.......");
   progress.setCancelable(false);
   progress.setIndeterminate(true);
   progress.show();
   pcWSCif =  etCif.getText().toString();
   pcWSNomf =  etNomF.getText().toString();
  } 
   
  @Override
  protected Integer doInBackground(String... params) { 
   
   request = new SoapObject(MdShared.NAMESPACE, "pWSExisteCIF" );
   esperarXsegundos(1);
   
   request.addProperty("pcCIF", pcWSCif);
   request.addProperty("pcNom", pcWSNomf);
   
   envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
   envelope.dotNet=false;
   envelope.bodyIn = true;
   envelope.setOutputSoapObject(request);
   androidHttpTransport= new HttpTransportSE(pcShURL);
   androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
   androidHttpTransport.debug=false;
   // Se realiza la llamada
   try {
    androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSExisteCIF", envelope);
    
    // A fault body clears the answer and sets plTiempo without raising plErrWS, so the chain still
    // continues to the second step.
    if(envelope.bodyIn instanceof SoapFault){
     String pcErrWSRet = ((SoapFault) envelope.bodyIn).faultstring;
     envelope.setAddAdornments(false);
     pcAeatMensaje  = "";
     pcAeatCif      = "";
     pcAeatNombre  = "";
     plTiempo = true;
    }else{
     SoapObject response1 = (SoapObject) envelope.bodyIn;
     Class<?> claseResp = response1.getClass();
     if(claseResp == SoapObject.class){
    	pcAeatMensaje   = response1.getProperty(1).toString().trim();
    	pcAeatCif     = response1.getProperty(2).toString().trim();
    	pcAeatNombre  = response1.getProperty(3).toString().trim();
    	
    	if (pcAeatMensaje.trim().contains("anyType")) pcAeatMensaje = "";
    	if (pcAeatCif.trim().contains("anyType")) pcAeatCif = "";
     	if (pcAeatNombre.trim().contains("anyType")) pcAeatNombre = "";
     }else{
      plErrWS = true;
      pcErrWS = "SoapEnvelope Error";
     }     
    }
   } catch (SoapFault e) {
    plErrWS   = true;
    pcErrWS = e.getMessage().toString();
    e.printStackTrace();
   } catch (Exception e) {
    // Once a fault body has been seen (plTiempo), a later exception does not raise the error flag.
    if(!plTiempo) plErrWS = true;
    pcErrWS = String.valueOf(e.getMessage());
    e.printStackTrace();
   }
   androidHttpTransport.reset(); 
   return null; 
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
   int progreso = values[0].intValue();
   super.onProgressUpdate(values);
  }

  @Override
  protected void onPostExecute(Integer result) {
   if(plErrWS){
    plErrWS = false;
    Aviso("(Error Web-Service)" + pcErrWS);
    progress.dismiss();
   } else new pWSCifExiTera().execute();
  }
 }
 
 /**
  * Ticking the detail box clears and disables the CIF, which GrabarCliente then does not require.
  */
 class myCheckBoxChnageClicker implements CompoundButton.OnCheckedChangeListener {
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
   if (buttonView == chkDetall) {
    if (isChecked) {
     etCif.setText("");
     etCif.setEnabled(false);
    } else etCif.setEnabled(true);
   }
  }
 }
 
 /**
  * Shows the progress dialog and starts the remote creation; its outcome arrives in
  * FinalCorrectoAltaCli or FinalErrorAltaCli.
  */
 private void LlamadaCreaCliOnline(ClienteNuevo oClienteWeb) { 
  if (progressCliOnline.isShowing()) progressCliOnline.dismiss();
  progressCliOnline.setTitle("Creando Cliente en Teragest....");
  progressCliOnline.setMessage("Por favor espere.......");
  progressCliOnline.setCancelable(false);
  progressCliOnline.setIndeterminate(true);
  progressCliOnline.show();
  WSAltaCliente pWS = new WSAltaCliente(pcShURL, this, Integer.parseInt(FrmStart.cshEmpresa), 
    Integer.parseInt(FrmStart.cshDelegacion),  oGeneral.getEje(), oAgente.getCentro(), Integer.parseInt(pcShEmisor), 
    "","", oClienteWeb); 
  pWS.respuestaWS=this;
  pWS.execute();
 }
 
 @Override
 public void FinalCorrectoAltaCli(String pcCodigoCli) {
  progressCliOnline.dismiss();
  
  SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
  try { 
   LlamadaRecibeCliOnline(pcCodigoCli, 0, formatoFecha.format(new Date()));
  } catch (Exception e) {}
 }
 
 @Override
 public void FinalErrorAltaCli(String pcMensaje) {
  progressCliOnline.dismiss();
  // The accept button saves locally (plGrabar true), so a failed online creation falls back to a
  // NUEVOCLI row.
  DialogoAviso("AVISO", pcMensaje, "", false, false, false, true); // true para grabar
 }

 /**
  * Shows the progress dialog and asks the service for the client just created; the reply comes in
  * FinalCorrectoRecibeCli or FinalErrorRecibeCli.
  */
 private void LlamadaRecibeCliOnline(String pcCodigoCli, int pnEstado, String pcFecha) {
  if (progressCliOnline.isShowing()) progressCliOnline.dismiss();
  progressCliOnline.setTitle("Recibiendo cliente ....");
  progressCliOnline.setMessage("Por favor espere.......");
  progressCliOnline.setCancelable(false);
  progressCliOnline.setIndeterminate(true);
  progressCliOnline.show();
  WSEnvioCliente pWS = new WSEnvioCliente(pcShURL, this, Integer.parseInt(FrmStart.cshEmpresa), Integer.parseInt(FrmStart.cshDelegacion), pcCodigoCli, pnEstado, pcFecha, oGeneral.getEje() );
  pWS.respuestaWS=this;
  pWS.execute();
 }

 @Override
 public void FinalCorrectoRecibeCli(String pcCliCod, int pnCliEje, String pcCliNomFis, String pcCliNomCom, String pcCliPersona,
   String pcCliCif, String pcSiglas, String pcNumero, String pcDomicilio, String pcCodPos, String pcPoblacion,
   String pcProvincia, String pcTelefono1, int pnRegimen, int pnTarifa, int pnTipoFac, int pnEstabl, int pnRuta,
   String plClieDetall, int pnDeClie, int pnCliAgen, float pnGPSLatEnt, float pnGPSLonEnt, String dias, String freq,
   int pnEmisor, int pnCentro, int pnIndice, int pnForPag, String pcMAper, float pnGPSLatSal, float pnGPSLonSal, int pnCliActiv, int pnCliGrupo,
   int pnCliComer, String pcMCier, float pnCliDto, float pnCliRE, int pnCliCobro, int pnCliMoneda, int pnCliIVA, 
   float pnCliREquiv, int pnCliBanco, String pcCliCtaBanco, String pcCliIBAN, String pcCliAlta, String pcCliObser,
   int pnCliBaja, String pcBaja, float pnCliAlteZona, float pnCliAlteUsuar, float pnCliBloqMot, float pnCliFechaAlta, 
   float pnCliFecRegistro, float pnCliAutonumerico, float pnCliImpRiesgAlb, float pnCliImpRiesTeo, float pnCliDirEnvio,
   float pnCliFaltaOrgDato,  float pnCliTipoFactura, float pnCliCanalClie, float pnCliFinPago, float pnCliImporte,
   String pcTextPoblor, String TipoTPV, String CodiTPV, String NombTPV, float pnCliImpMaximo) {

  gestorCLI.CrearCliente(pcCliCod, pnCliEje, pcCliNomFis, pcCliNomCom,  pcCliPersona, pcCliCif, pcSiglas, pcNumero, pcDomicilio, 
    pcCodPos, pcPoblacion, pcProvincia, pcTelefono1, pnRegimen, pnTarifa, pnTipoFac, pnEstabl, pnRuta, 
    plClieDetall,  pnDeClie, pnCliAgen, pnGPSLatEnt, pnGPSLonEnt,  dias,  freq, pnEmisor, 
    pnCentro, pnIndice, pnForPag,  pcMAper, pnGPSLatSal, pnGPSLonSal, pnCliActiv, pnCliGrupo,
    pnCliComer, pcMCier, pnCliDto, pnCliRE, pnCliCobro, pnCliMoneda, pnCliIVA, pnCliREquiv,  pnCliBanco,  pcCliCtaBanco, 
    pcCliIBAN, pcCliAlta,  pcCliObser,  pnCliBaja,  pcBaja, pnCliAlteZona, pnCliAlteUsuar, pnCliBloqMot, pnCliFechaAlta, 
    pnCliFecRegistro, pnCliAutonumerico, pnCliImpRiesgAlb, pnCliImpRiesTeo, pnCliDirEnvio, pnCliFaltaOrgDato,  pnCliTipoFactura, 
    pnCliCanalClie,  pnCliFinPago, pnCliImporte,  pcTextPoblor,  TipoTPV,  CodiTPV,  NombTPV,  pnCliImpMaximo);
     
  progressCliOnline.dismiss();
  pcCodAltaOnli = pcCliCod;
  plAltaOnline = true;
  DialogoAviso("AVISO", "Cliente creado correctamente", "Codigo Cliente : " + pcCliCod + "/"+ pnCliEje, false, false, true, false); // true para salir del formulario
 }

 @Override
 public void FinalErrorRecibeCli(String pcMensaje) {
  progressCliOnline.dismiss();
  plAltaOnline = false;
  DialogoAviso("AVISO", pcMensaje, "", false, false, false, false); 
 } 

 /**
  * Sleeps the current thread and restores its interrupt flag if interrupted.
  */
 private void esperarXsegundos(int sg) { try { Thread.sleep(sg* 1000); } catch (InterruptedException e) {Thread.currentThread().interrupt();} }
 /**
  * Truncates toward zero to Numero decimals; with 0 it just casts, so 1.9 gives 1, and Trunca(2,
  * 3.14159f) gives 314 / 100, about 3.14.
  */
 public float Trunca( int Numero, float Num ) {
  if( Numero == 0 ) return( (int)Num );
  int Base = 1;
  float fBase;
  for (int k = 0; k < Numero; k++)  Base = Base * 10;
  fBase = (float)Base;
  Num = (int)(Num * fBase);
  Num = Num / fBase;
  
  return( Num );
 }
}
