/*
 * Lets the user edit one customer's data and status, then stores the edit in a local SQLite table
 * of pending customer modifications along with an audit record. onCreate opens the database,
 * builds the Gestor* data helpers and fills the sigla, status and establishment spinners, plus the
 * visit-frequency spinner when SelCli is "3". CargarCliente then fills the form either from an
 * existing modification row or from the customer, delivery and route tables. Listeners on every
 * field, spinner and checkbox reveal btOk and set piSiModf only after loading has finished, using
 * piFoco and per-spinner first-call flags. GuardarModf validates the fiscal name and tax id
 * through fxCif and fxEmpresaCIF, writes or updates the modification row and audits it. The
 * address button reverse-geocodes the current GPS position through the Google geocoding web
 * service in a background Hilo task.
 */
package quaritix.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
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

import quaritix.adapters.IncilinAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliModf;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorEntrega;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorOrdRutas;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.ClienteEmail;
import quaritix.beans.ClienteModif;
import quaritix.beans.Combo;
import quaritix.beans.Entrega;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.OrdRutas;
import quaritix.uti.ServicioGPS2;

/**
 * All state lives in instance fields shared by the listeners, the loader and the saver. The
 * listeners, dialogs and loaders run on the main thread. Hilo.doInBackground runs off it and
 * writes only jsonObject.
 */
public class FrmCliModf extends Activity {

    /**
     * myBDAdapter opens db in AbrirBD, and Salida and onDestroy close both together. Every Gestor*
     * helper below is built on this same db handle, so they can only be created after AbrirBD
     * succeeds.
     */
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private GestorGeneral gestorGEN;
    private GestorCliente gestorCLI;
    private GestorEntrega gestorENT;
    private GestorCliModf gestorCliM;
    private GestorAgente gestorAGE;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;

    private Combo oCombo;
    private General oGeneral;
    /**
     * Set by fxCif when it ends without an error. Cleared when etCif gains focus or loses it while
     * empty. While true, leaving etCif does not run the validation again, so a tax id that was
     * already completed is not reprocessed on the next focus change.
     */
    private boolean lYaCalculado;
    private Cliente oCliente;
    private Entrega oEntrega;
    private ClienteModif oCliM;
    private ClienteEmail oCliMail;
    private Agente oAgente;

    /**
     * Form fields. etCod and etDe hold the client code and its DE number; etDe must stay an
     * integer because several calls parse it with Integer.parseInt.
     */
    private EditText etCod,etDe,etNomF,etCom,etTac,etCif,etNum,etDir,etCodpo,etPob,etProv,etEmail,etTlf,etLat,etLon;
    /**
     * Opening and closing time fields, split into hour and minute boxes. GuardarModf joins each
     * pair into one "HHMM" string, for example "09" and "30" into "0930", and CargarCliente splits
     * it back.
     */
    private EditText etHoraMAper,etMinMAper,etHoraMCier,etMinMCier,etHoraTAper,etMinTAper,etHoraTCier,etMinTCier;
    private ScrollView sv;
    /**
     * pcSigla holds the code, not the label, of the chosen street-type row. pcFrecuencia holds the
     * long frequency label, such as "Men(2)", that GuardarModf saves. pcMotivo is the code of the
     * chosen reason. pcCliEnvio copies the general SelCli setting, where "3" turns on visit days
     * and frequency.
     */
    private String pcCod, pcDe,pcSigla="",pcFrecuencia="",pcMotivo,pcCliEnvio;
    /**
     * Position captured by ObtenerDireccion and read by Hilo to build the geocoding request, so
     * both must be set before the task starts.
     */
    private double pdLatitudNEW,pdLongitudNEW;
    private Button btOk,btCancelar,btDireccion;
    private ImageButton btGPS;

    /**
     * Int flags used as booleans. piSiModifi is 1 when the client already has a modification row,
     * which makes GuardarModf update instead of insert. piSiModf is 1 once anything changed, which
     * makes Cancel ask first. piFoco becomes 1 only at the end of CargarCliente. The piPri*,
     * piSibtOk*, pibtOk* and piPrimera* flags gate the spinner listeners so that selections made
     * while loading do not reveal btOk.
     */
    private int piSiModifi=0, piPriSiglas=0, piPriSitu=0,piSibtOk=0,piSibtOk2=0,pibtOkSig=0,pibtOkEstab=0,piFoco=0, piPrimerEstab = 0,
            piTipoCli,piSiModf=0,piPosEstab,piPosSiglas,piPosMotivo,piRutaMov,piRutaRep,piCliInac=0,piPrimeraFreq=0,piEstab;
    /**
     * plshServicioGPS comes from the "sdGPS" preference (default true) and decides whether ServGPS
     * is created. plModDatosFis is set from the agent's VAR flag and unlocks the fiscal name and
     * CIF fields.
     */
    private boolean plshServicioGPS = false,plModDatosFis = false;

    private ArrayAdapter<String> EstadoAdapter;
    private final ArrayList<Combo> arrSiglas = new ArrayList<>();
    /**
     * The order fixes spinner positions 0 Activo, 1 Inactivo and 2 Baja. The status listener
     * passes that position to cargarspMotivo, and GuardarModf maps the labels to the saved codes
     * "1", "0" and "2".
     */
    private final String[] pcEstado = new String []{"Activo","Inactivo","Baja"};
    private final ArrayList<String> arrEstado = new ArrayList<>();
    private IncilinAdapter adapSiglas,adapMotivo,adapEstab;
    private final ArrayList<Combo> arrMotivo = new ArrayList<>();

    /**
     * Labels shown by spFrecu. Position i is mapped to a stored code both in the spFrecu listener
     * and in CargarCliente, so this order must match those two mappings.
     */
    private final String[] pcFrecu = new String [] {"Semanal","Quin.Im","Quin.Par","Mens(1)","Mens(2)","Mens(3)","Mens(4)","TriS(1)","TriS(2)","TriS(3)"};
    private final ArrayList<String> ArrFrecu = new ArrayList<>();
    private ArrayAdapter<String> FrecuAdapter;
    /**
     * Route-order record for this client on route piRutaMov. It is read only when pcCliEnvio is
     * "3", and visit days and frequency are loaded only when it is not null.
     */
    private OrdRutas oOrdRuta;
    Spinner spSiglas,spEstado,spMotivo,spEstab,spFrecu;
    private LinearLayout lyDiaVisita;
    private CheckBox chkL,chkM,chkX,chkJ,chkV,chkS,chkD;
    private final ArrayList<Combo> arrEstab = new ArrayList<>();
    private GestorOrdRutas gestorOrdRuta;

    /**
     * Null when the preference turns GPS off or the location permissions are missing. Every use
     * checks it for null and then checks canGetLocation before reading a position.
     */
    public ServicioGPS2 ServGPS;
    private Dialog customDialog=null;
    private static final int MULTIPLE_PERMISSIONS_REQUEST_CODE = 3;
    private String[] permissions = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
    private boolean plPermiso = true;
    /**
     * Created by DialogoAviso for blocking dialogs. Sending any message to it ends the nested
     * Looper.loop that the dialog is waiting in.
     */
    private Handler handler=null;
    /**
     * Written by Hilo.doInBackground and read by onPostExecute. It is set to an empty object
     * before parsing, so getCityAddress never receives null.
     */
    JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pantalla_climodf);

        // Extras codCli and deCli identify the client; deCli is parsed as an int later. rutaMov
        // selects the route-order record, and both route numbers are passed on unchanged to the
        // saved modification.
        Bundle bundle = getIntent().getExtras();
        pcCod = bundle.getString("codCli");
        pcDe = bundle.getString("deCli");
        piRutaRep = bundle.getInt("rutaRep");
        piRutaMov = bundle.getInt("rutaMov");
        sv = findViewById(R.id.ScrollView1);

        etCod = findViewById(R.id.etcodigo);
        etDe = findViewById(R.id.etde);
        etNomF = findViewById(R.id.etNomF);
        etCom = findViewById(R.id.etCom);
        etTac = findViewById(R.id.etTac);
        etNum = findViewById(R.id.etNum);
        etEmail = findViewById(R.id.etEmail);
        etDir = findViewById(R.id.etDir);
        etPob = findViewById(R.id.etPob);
        etCodpo = findViewById(R.id.etCodpo);
        etProv = findViewById(R.id.etProv);
        etTlf = findViewById(R.id.etTlf);
        etCif = findViewById(R.id.etCif);
        etLat = findViewById(R.id.etlat);
        etLon = findViewById(R.id.etlong);

        spSiglas = findViewById(R.id.spinnerSg);
        spMotivo = findViewById(R.id.spMotivo);
        spEstado = findViewById(R.id.spEstado);

        spFrecu = findViewById(R.id.spinner6);
        spEstab = findViewById(R.id.spEstablecimiento);
        btGPS = findViewById(R.id.btGPSOLD);
        lyDiaVisita=findViewById(R.id.lyDiaVisita);

        chkL=findViewById(R.id.chLunes);
        chkM=findViewById(R.id.chMartes);
        chkX=findViewById(R.id.chMiercoles);
        chkJ=findViewById(R.id.chJueves);
        chkV=findViewById(R.id.chViernes);
        chkS=findViewById(R.id.chSabado);
        chkD=findViewById(R.id.chDomingo);

        etHoraMAper = findViewById(R.id.ethmaper);
        etMinMAper = findViewById(R.id.etmmaper);
        etHoraMCier = findViewById(R.id.ethmcie);
        etMinMCier = findViewById(R.id.etmmcie);
        etHoraTAper = findViewById(R.id.ethtaper);
        etMinTAper = findViewById(R.id.etmtaper);
        etHoraTCier = findViewById(R.id.ethtcie);
        etMinTCier = findViewById(R.id.etmtcie);


        // Opens the map screen with the address and coordinates currently typed in the form, not
        // the saved ones.
        btGPS.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MostrarMapa();
            }
        });

        btCancelar = findViewById(R.id.btncancelar);
        btCancelar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When something was changed, asks Yes/No in a blocking dialog, where Yes runs
                // Salida and No keeps the screen open. Without changes the screen closes at once.
                if(piSiModf==1)
                    DialogoAviso("Modificar datos","Perderemos los datos Modificados","¿Confirma Abandonar?",true,true,true);
                else
                    Salida();
            }
        });

        btOk = findViewById(R.id.btnaceptar);
        btOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // btOk stays hidden until a listener sees a change, so this save path can only
                // start after an edit.
                GuardarModf();
            }
        });

        btDireccion = findViewById(R.id.btdireccion);
        btDireccion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ObtenerDireccion();
            }
        });

        // The steps depend on each other. The helpers need db, CargaGenerales needs gestorGEN,
        // CargaAgente needs oGeneral, and CargarCliente needs the adapters filled so it can select
        // rows. Each failure shows a message through CerrarActivity and leaves the screen open
        // without listeners.
        if (AbrirBD()) {

            leeParametros();
            CargaGestores();

            // ServGPS is created here only when the preference allows it and both permissions are
            // already granted. Otherwise PermisoUbicacion asks for them, and
            // onRequestPermissionsResult may create it later.
            if (plshServicioGPS) {
                if(PermisoUbicacion()){
                    ServGPS = new ServicioGPS2(this);
                }
            }
            if (CargaGenerales()) {
                CargaSpSiglas();
                cargarspEstado();
                CargaSpEstab();
                pcCliEnvio = oGeneral.getSelCli();


                // Starts locked. It becomes true only if the agent flag checked below allows
                // fiscal data editing.
                plModDatosFis = false;

                // With SelCli "3" the frequency spinner is filled and the visit-day layout stays
                // visible. With "2" that layout is hidden. For any other value neither happens and
                // spFrecu gets no adapter.
                if ((oGeneral.getSelCli().trim().equals("2")) || (oGeneral.getSelCli().trim().equals("3"))) {

                    if(pcCliEnvio.trim().equals("3")){
                        CargaSpVisita();
                    }else{
                        lyDiaVisita.setVisibility(View.GONE);
                    }
                }
                if (CargaAgente()) {

                    // Character at index 26 of the agent's VAR string. A "1" there unlocks the
                    // fiscal name and CIF. substring(26, 27) needs VAR to have at least 27
                    // characters.
                    if (oAgente.getVAR().substring(26, 27).trim().equals("1"))
                        plModDatosFis = true;

                    btOk.setVisibility(View.GONE);
                    // Listeners are attached before CargarCliente, so its setText and setSelection
                    // calls reach them. piFoco and the first-call flags keep those calls from
                    // counting as user edits.
                    EventSpinner();
                    eventEditText();
                    CargarCliente(pcCod, pcDe);

                    if (plModDatosFis) {
                        etNomF.setEnabled(true);
                        etCif.setEnabled(true);
                        etNomF.requestFocus();
                    }

                    // Character at index 21 of VAR. Anything other than "1" locks the status
                    // spinner; OcultarET and MostrarET re-enable it only when the flag is "1".
                    if (!oAgente.getVAR().substring(21, 22).trim().equals("1"))
                        spEstado.setEnabled(false);

                } else {
                    CerrarActivity("Agente " + oGeneral.getAge() + " no encontrado.");
                }
            } else {
                CerrarActivity("ERROR en tabla GENERALES");
            }
        } else {
            CerrarActivity("No existe BD");
        }
    }

    /**
     * Attaches selection listeners to the five spinners and the seven day checkboxes. Each one
     * reveals btOk and sets piSiModf only after its gating flag shows the load-time selection has
     * already passed.
     */
    private void EventSpinner(){

        spEstado.setOnItemSelectedListener(new OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> av, View v, int pos,long id) {

                // Positions are looked up by label, so this comparison keeps working even if the
                // order of pcEstado changes.
                int posi = EstadoAdapter.getPosition("Activo");
                int posi1 = EstadoAdapter.getPosition("Inactivo");

                // Activo hides the reason spinner and re-enables the editable fields. btOk appears
                // only once piSibtOk is set, so the first Activo callback for a client loaded as
                // active is ignored.
                if (pos == posi) {

                    spMotivo.setVisibility(View.GONE);
                    MostrarET();

                    if (piSibtOk == 1) {
                        btOk.setVisibility(View.VISIBLE);
                        piSiModf = 1;
                    }
                } else {

                    // Leaving Activo warns when the client has pending collection rows. The
                    // warning does not block the change.
                    if(TienePCOB(etCod.getText().toString(),Integer.parseInt(etDe.getText().toString())))
                        Aviso("Tiene Pendiente De Cobro");

                    OcultarET();

                    // A client loaded as Inactivo (piCliInac) who stays Inactivo needs no reason,
                    // so the reason spinner stays hidden and nothing is marked as changed.
                    if ((piCliInac == 1) && (pos == posi1)) {
                        spMotivo.setVisibility(View.GONE);
                    } else {
                        spMotivo.setVisibility(View.VISIBLE);

                        // piPriSitu is 1 only when CargarCliente restored a saved reason. In that
                        // case this callback keeps the loaded reason list instead of reloading it,
                        // which would reset the selection to row 0. It is reset to 0 below, so
                        // later status changes do reload.
                        if (piPriSitu != 1) {
                            btOk.setVisibility(View.VISIBLE);
                            piSiModf = 1;

                            // pos doubles as the reason type. Position 1 (Inactivo) loads type "0"
                            // reasons, position 2 (Baja) loads type "2", and type "3" reasons
                            // appear with both.
                            cargarspMotivo(pos);
                        }

                    }

                    // Scrolls down so the reason spinner, placed near the end of the form, becomes
                    // visible after the change.
                    sv.scrollTo(0, sv.getBottom());

                }
                piPriSitu=0;
                piSibtOk = 1;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        spSiglas.setOnItemSelectedListener(new OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> av, View v, int pos,long id) {
                // Unless CargarCliente already set piPriSiglas because it found the client's
                // sigla, the first callback leaves pcSigla empty. The default CL selection is
                // therefore not saved as the client's sigla until the user picks one.
                if (piPriSiglas != 0) {
                    oCombo = (Combo) spSiglas.getSelectedItem();
                    pcSigla = oCombo.getCod();
                }

                // pibtOkSig is set after the first callback, so only later selections reveal btOk.
                if (pibtOkSig == 1) {
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }

                piPriSiglas = 1;
                pibtOkSig = 1;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });



        spMotivo.setOnItemSelectedListener(new OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> av, View v, int pos,long id) {
                // Every callback records the reason code, including the one caused by
                // cargarspMotivo's setSelection(0). pcMotivo therefore follows the visible row,
                // and only the very first callback skips btOk.
                oCombo = (Combo) spMotivo.getSelectedItem();

                pcMotivo = oCombo.getCod();

                if (piSibtOk2 == 1) {
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;

                }
                piSibtOk2 = 1;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        spFrecu.setOnItemSelectedListener(new OnItemSelectedListener() {

           public void onItemSelected(AdapterView<?> av, View v, int pos,long id) {

                // Maps the spinner position to the saved label; position 4, for example, gives
                // "Men(2)". The first callback comes from loading and is ignored, so pcFrecuencia
                // keeps the value CargarCliente set.
                if (piPrimeraFreq != 0) {

                    if (pos == 0)
                        pcFrecuencia = "Semana";
                        if (pos == 1)
                        pcFrecuencia = "Qui(I)";
                    if (pos == 2)
                        pcFrecuencia = "Qui(P)";
                        if (pos == 3)
                        pcFrecuencia = "Men(1)";
                        if (pos == 4)
                        pcFrecuencia = "Men(2)";
                        if (pos == 5)
                        pcFrecuencia = "Men(3)";
                        if (pos == 6)
                        pcFrecuencia = "Men(4)";
                    if (pos == 7)
                        pcFrecuencia = "Tri(1)";
                    if (pos == 8)
                        pcFrecuencia = "Tri(2)";
                    if (pos == 9)
                        pcFrecuencia = "Tri(3)";

                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;

                }

                piPrimeraFreq = 1;
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });


        // The day checkboxes reuse piPrimeraFreq, so they count as changes only after the
        // frequency spinner's first callback. That also keeps the checks set by CargarCliente from
        // counting as edits.
        chkL.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(piPrimeraFreq!=0){
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }
        });

        chkM.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(piPrimeraFreq!=0){
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }
        });

        chkX.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(piPrimeraFreq!=0){
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }
        });

        chkJ.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(piPrimeraFreq!=0){
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }
        });

        chkV.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(piPrimeraFreq!=0){
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }
        });

        chkS.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(piPrimeraFreq!=0){
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }
        });

        chkD.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(piPrimeraFreq!=0){
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }
        });

        //Establecimiento

        spEstab.setOnItemSelectedListener(new OnItemSelectedListener() {

           public void onItemSelected(AdapterView<?> av, View v, int pos,long id) {

               // arrEstab codes are three-digit strings such as "007". This parses them back to
               // the int 7 for piEstab, which GuardarModf saves.
               if (piPrimerEstab != 0) {
                   oCombo = (Combo) spEstab.getSelectedItem();
                   piEstab = Integer.parseInt(oCombo.getCod());
               }

               if (pibtOkEstab == 1) {
                   btOk.setVisibility(View.VISIBLE);
                   piSiModf = 1;
               }

               piPrimerEstab = 1;
               pibtOkEstab = 1;

            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });


    }

    /**
     * Registers change watchers on the text fields so that, once piFoco is 1, any edit reveals
     * btOk and sets piSiModf. It also pads the time fields to two digits, chains the Enter key
     * between fields and validates the CIF.
     */
    public void eventEditText(){

        // The same pattern repeats for each field below: only onTextChanged acts, and only after
        // loading has set piFoco to 1.
        etCom.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        etTac.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        etNum.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        etDir.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        etCodpo.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        etPob.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        etProv.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        etTlf.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        etEmail.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // btGPS is hidden while the latitude text is exactly "0.0", which is what String.valueOf
        // gives for a zero coordinate. The map button is therefore offered only when a position is
        // known. The same check runs in all three callbacks.
        etLat.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

                if (etLat.getText().toString().equals("0.0")) {
                    btGPS.setVisibility(View.GONE);
                } else {
                    btGPS.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if (etLat.getText().toString().equals("0.0")) {
                    btGPS.setVisibility(View.GONE);
                } else {
                    btGPS.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // A latitude change also counts as an edit, including one made by ObtenerDireccion
                // from the GPS position.
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }

                if (etLat.getText().toString().equals("0.0")) {
                    btGPS.setVisibility(View.GONE);
                } else {
                    btGPS.setVisibility(View.VISIBLE);
                }
            }
        });

        etLon.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // On both focus gain and focus loss, a non-empty value is rewritten with two digits, so
        // "9" becomes "09" and GuardarModf's joined value stays four characters, as in "0930".
        // Integer.parseInt throws if the field holds anything but digits.
        etHoraMAper.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (!etHoraMAper.getText().toString().equals("")) {
                    etHoraMAper.setText(String.format(Locale.getDefault(), "%02d",Integer.parseInt(etHoraMAper.getText().toString())));
                }
                // Selecting the whole text on entry lets the next keystrokes replace the value
                // instead of appending to it.
                if(arg1)
                    etHoraMAper.selectAll();
            }
        });
        etMinMAper.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (!etMinMAper.getText().toString().equals("")) {
                    etMinMAper.setText(String.format(Locale.getDefault(), "%02d",Integer.parseInt(etMinMAper.getText().toString())));
                }
                if(arg1)
                    etMinMAper.selectAll();
            }
        });
        etHoraMCier.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (!etHoraMCier.getText().toString().equals("")) {
                    etHoraMCier.setText(String.format(Locale.getDefault(), "%02d",Integer.parseInt(etHoraMCier.getText().toString())));
                }
                if(arg1)
                    etHoraMCier.selectAll();
            }
        });
        etMinMCier.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (!etMinMCier.getText().toString().equals("")) {
                    etMinMCier.setText(String.format(Locale.getDefault(), "%02d",Integer.parseInt(etMinMCier.getText().toString())));
                }
                if(arg1)
                    etMinMCier.selectAll();
            }
        });
        etHoraTAper.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (!etHoraTAper.getText().toString().equals("")) {
                    etHoraTAper.setText(String.format(Locale.getDefault(), "%02d",Integer.parseInt(etHoraTAper.getText().toString())));
                }
                if(arg1)
                    etHoraTAper.selectAll();
            }
        });
        etMinTAper.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (!etMinTAper.getText().toString().equals("")) {
                    etMinTAper.setText(String.format(Locale.getDefault(), "%02d",Integer.parseInt(etMinTAper.getText().toString())));
                }
                if(arg1)
                    etMinTAper.selectAll();
            }
        });
        etHoraTCier.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (!etHoraTCier.getText().toString().equals("")) {
                    etHoraTCier.setText(String.format(Locale.getDefault(), "%02d",Integer.parseInt(etHoraTCier.getText().toString())));
                }
                if(arg1)
                    etHoraTCier.selectAll();
            }
        });
        etMinTCier.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (!etMinTCier.getText().toString().equals("")) {
                    etMinTCier.setText(String.format(Locale.getDefault(), "%02d",Integer.parseInt(etMinTCier.getText().toString())));
                }
                if(arg1)
                    etMinTCier.selectAll();
            }
        });

        // Enter on the email field moves to the first time field. Each time field then passes
        // focus to the next: morning opening hour and minutes, morning closing, afternoon opening,
        // afternoon closing. Returning true consumes the Enter key event.
        etEmail.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        etHoraMAper.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });

        etHoraMAper.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        etMinMAper.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });

        etMinMAper.setOnKeyListener(new View.OnKeyListener() {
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
        etHoraMCier.setOnKeyListener(new View.OnKeyListener() {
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
        etMinMCier.setOnKeyListener(new View.OnKeyListener() {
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
        etHoraTAper.setOnKeyListener(new View.OnKeyListener() {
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
        etMinTAper.setOnKeyListener(new View.OnKeyListener() {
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
        etHoraTCier.setOnKeyListener(new View.OnKeyListener() {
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
        // After the last time field, focus returns to the fiscal name when it is editable,
        // otherwise to the trade name.
        etMinTCier.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (etNomF.isEnabled())
                            etNomF.requestFocus();
                        else
                            etCom.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });


        etHoraMAper.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });
        etMinMAper.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        etHoraMCier.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        etMinMCier.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });

        etHoraTAper.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        etMinTAper.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        etHoraTCier.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        etMinTCier.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        etCif.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                    piSiModf = 1;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // When etCif loses focus with text that was not yet validated, the completed id from fxCif
        // replaces the text. An empty result counts as invalid: the user is warned and the field
        // is cleared. A value of "0" is kept unchanged.
        etCif.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!(hasFocus) && !etCif.getText().toString().trim().equals("")) {
                    if (!lYaCalculado) {
                        String lcError = "0";
                        String pcCif = etCif.getText().toString().trim();

                        if (!pcCif.equals("0"))
                            lcError = (fxCif(etCif.getText().toString().trim()));

                        // lcError holds the completed id returned by fxCif, not an error text;
                        // only its emptiness signals an invalid value.
                        if (lcError.trim().equals("")) {
                            Aviso("Cif erróneo");
                            etCif.setText("");
                        } else
                            etCif.setText(lcError);
                    }
                } else
                    lYaCalculado = false;
            }
        });

        // Enter, on key down, runs the same validation as leaving the field. The key is consumed
        // only when the field has text, so an empty field lets Enter through.
        etCif.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER && !etCif.getText().toString().trim().equals("")) {
                        if (!lYaCalculado) {
                            String lcError = "0";
                            String pcCif = etCif.getText().toString().trim();

                            if (!pcCif.equals("0"))
                                lcError = (fxCif(etCif.getText().toString().trim()));

                            if (lcError.trim().equals("")) {
                                Aviso("Cif erróneo");
                                etCif.setText("");
                            } else
                                etCif.setText(lcError);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Used when the status is not Activo. It locks the address, contact, GPS, sigla,
     * establishment, frequency and day fields and leaves the reason and, if the agent flag at
     * index 21 allows, the status editable. Fiscal name and CIF keep their current state.
     */
    private void OcultarET() {
        etCom.setEnabled(false);
        etTac.setEnabled(false);
        etNum.setEnabled(false);
        etDir.setEnabled(false);
        etCodpo.setEnabled(false);
        etPob.setEnabled(false);
        etProv.setEnabled(false);
        etTlf.setEnabled(false);
        etEmail.setEnabled(false);
        etLat.setEnabled(false);
        etLon.setEnabled(false);
        spSiglas.setEnabled(false);
        spEstab.setEnabled(false);
        spFrecu.setEnabled(false);
        chkL.setEnabled(false);
        chkM.setEnabled(false);
        chkX.setEnabled(false);
        chkJ.setEnabled(false);
        chkV.setEnabled(false);
        chkS.setEnabled(false);
        chkD.setEnabled(false);

        if (oAgente.getVAR().substring(21, 22).trim().equals("1"))
            spEstado.setEnabled(true);

        spMotivo.setEnabled(true);

        // The address button is hidden rather than disabled, so a non-active client cannot have a
        // GPS address lookup started.
        btDireccion.setVisibility(View.GONE);
        btGPS.setEnabled(false);

    }

    /**
     * Undoes OcultarET when the status returns to Activo. The status spinner is re-enabled only
     * when the agent flag at index 21 is "1".
     */
    private void MostrarET() {

        etCom.setEnabled(true);
        etTac.setEnabled(true);
        etNum.setEnabled(true);
        etDir.setEnabled(true);
        etCodpo.setEnabled(true);
        etPob.setEnabled(true);
        etProv.setEnabled(true);
        etTlf.setEnabled(true);
        etEmail.setEnabled(true);
        etLat.setEnabled(true);
        etLon.setEnabled(true);

        btDireccion.setVisibility(View.VISIBLE);
        spSiglas.setEnabled(true);

        if (oAgente.getVAR().substring(21, 22).trim().equals("1"))
            spEstado.setEnabled(true);

        spMotivo.setEnabled(true);
        btGPS.setEnabled(true);

        spEstab.setEnabled(true);
        spFrecu.setEnabled(true);
        chkL.setEnabled(true);
        chkM.setEnabled(true);
        chkX.setEnabled(true);
        chkJ.setEnabled(true);
        chkV.setEnabled(true);
        chkS.setEnabled(true);
        chkD.setEnabled(true);

    }

    /**
     * Fills the form for one client. If LeeCliM finds a pending modification row, that row is the
     * source and piSiModifi becomes 1. Otherwise the data come from the client table, the delivery
     * address when one exists, the email table and the route order. Both branches end by setting
     * piFoco to 1. An exception shows a warning and leaves piFoco at 0, so later edits do not
     * reveal btOk.
     */
    private void CargarCliente(String cpCli, String cpDE) {

        try {
            if (gestorCliM.LeeCliM(cpCli, Integer.parseInt(cpDE)) == null) {
                oCliente = gestorCLI.leeCliente(cpCli, cpDE);
                piTipoCli = oCliente.getTipoCli();
                oCliMail = gestorCliM.LeeEmail(cpCli, Integer.parseInt(cpDE));
                oEntrega = gestorENT.lee(cpCli, cpDE);

                // The route-order record is needed only for visit days and frequency, which exist
                // only when SelCli is "3".
                if (pcCliEnvio.trim().equals("3"))
                    oOrdRuta = gestorOrdRuta.Frecuencia(cpCli, Integer.parseInt(cpDE), piRutaMov);

                // pcCod is replaced with the code stored in the table, which is the value
                // GuardarModf later saves under.
                pcCod = oCliente.getCodigo();
                etCod.setText(oCliente.getCodigo().toString());
                etDe.setText(String.valueOf(oCliente.getDE()).toString().trim());
                etNomF.setText(oCliente.getNomFis().toString().trim());
                etCom.setText(oCliente.getNomCom().toString().trim());
                etTac.setText(oCliente.getPersona().toString().trim());
                int pnEstab = oCliente.getEstab();
                String pcSigla;

                // A delivery record, when present, supplies the sigla, street, number, postcode,
                // town, province and phone in place of the client's own address fields.
                if (oEntrega != null) {
                    pcSigla = oEntrega.getSigla();
                    etNum.setText(oEntrega.getNumero().toString().trim());
                    etDir.setText(oEntrega.getDomicilio().toString().trim().toUpperCase());
                    etCodpo.setText(oEntrega.getCodPos().toString().trim());
                    etPob.setText(oEntrega.getPobla().toString().trim().toUpperCase());
                    etProv.setText(oEntrega.getProvincia().toString().trim().toUpperCase());
                    etTlf.setText(oEntrega.getTlf1().toString().trim());
                } else {
                    pcSigla = oCliente.getSigla();
                    etNum.setText(oCliente.getNumero().toString().trim());
                    etDir.setText(oCliente.getDomicilio().toString().trim().toUpperCase());
                    etCodpo.setText(oCliente.getCodPos().toString().trim());
                    etPob.setText(oCliente.getPoblacion().toString().trim().toUpperCase());
                    etProv.setText(oCliente.getProvincia().toString().trim().toUpperCase());
                    etTlf.setText(oCliente.getTelefono1().toString().trim());
                }

                etCif.setText(oCliente.getCif().toString().trim());
                // Coordinates are shown with String.valueOf, so a zero latitude appears as "0.0"
                // and the etLat watcher hides the map button.
                etLat.setText(String.valueOf(oCliente.getGPSLatEnt()).toString().trim());
                etLon.setText(String.valueOf(oCliente.getGPSLonEnt()).toString().trim());

                if (oCliMail != null)
                    etEmail.setText(oCliMail.getEmail().toString().trim());

                //HORAS

                if ((oCliente.getcMAper() != null) && (!oCliente.getcMAper().trim().equals(""))) {
                    // Times are stored as "HHMM": "0930" fills hour "09" and minutes "30", while a
                    // two-character value such as "09" fills only the hour. substring(0, 2) needs
                    // at least two characters.
                    etHoraMAper.setText(oCliente.getcMAper().toString().substring(0, 2));

                    if (oCliente.getcMAper().trim().length() == 4)
                        etMinMAper.setText(oCliente.getcMAper().toString().substring(2, 4));
                }

                if ((oCliente.getcMCier() != null) && (!oCliente.getcMCier().trim().equals(""))) {
                    etHoraMCier.setText(oCliente.getcMCier().toString().substring(0, 2));

                    if (oCliente.getcMCier().trim().length() == 4)
                        etMinMCier.setText(oCliente.getcMCier().toString().substring(2, 4));
                }

                if ((oCliente.getcTAper() != null) && (!oCliente.getcTAper().trim().equals(""))) {
                    etHoraTAper.setText(oCliente.getcTAper().toString().substring(0, 2));

                    if (oCliente.getcTAper().trim().length() == 4)
                        etMinTAper.setText(oCliente.getcTAper().toString().substring(2, 4));
                }

                if ((oCliente.getcTCier() != null) && (!oCliente.getcTCier().trim().equals(""))) {
                    etHoraTCier.setText(oCliente.getcTCier().toString().substring(0, 2));

                    if (oCliente.getcTCier().length() == 4)
                        etMinTCier.setText(oCliente.getcTCier().toString().substring(2, 4));
                }

                //Establecimiento

                if(pnEstab != 0){
                    // Finds the adapter row whose three-digit code parses to pnEstab, for example
                    // "007" for 7, and selects it. A value of 0 keeps the default first row and
                    // leaves piEstab at 0.
                    for (int i = 0; i < adapEstab.getCount(); i++) {
                        if (Integer.parseInt(adapEstab.getCodigo(i).toString()) ==  pnEstab) {
                            piPosEstab = i;
                            piEstab =  Integer.parseInt(adapEstab.getCodigo(i).toString());
                            spEstab.setSelection(i);
                        }
                    }
                }


                    // piPriSiglas is set before selecting, so the spinner's first callback already
                    // stores the sigla. With no match, pcSigla stays empty until the user picks a
                    // row.
                    if (!pcSigla.trim().equals("")) {

                        for (int i = 0; i < adapSiglas.getCount(); i++) {
                            if (adapSiglas.getCodigo(i).toString().trim().equals(pcSigla)) {
                                piPosSiglas = i;
                                piPriSiglas = 1;
                                this.pcSigla=pcSigla;
                                spSiglas.setSelection(i);
                            }
                        }
                    }

                    //Controlo estado
                    int lnSitu = Integer.parseInt(oCliente.getSiTu().trim());
                    // Situation "1" selects Activo, "0" selects Inactivo and "2" selects Baja. For
                    // "0", piCliInac records that the client started Inactivo, which lets the
                    // status listener hide the reason spinner while it stays that way.
                    int nposiActivo = EstadoAdapter.getPosition("Activo");
                    int nposiInac = EstadoAdapter.getPosition("Inactivo");
                    int nposiBaja = EstadoAdapter.getPosition("Baja");

                    if (lnSitu == 1)
                        spEstado.setSelection(nposiActivo);
                    else if (lnSitu == 0) {
                        spEstado.setSelection(nposiInac);
                        piCliInac = 1;
                        piSibtOk = 1;
                    } else if (lnSitu == 2) {
                        spEstado.setSelection(nposiBaja);
                        piSibtOk = 1;
                    }

                    if (pcCliEnvio.trim().equals("3")) {

                        if (oOrdRuta != null) {
                            String pcDias = oOrdRuta.getcDias();

                            // Seven characters, one per checkbox in the order chkL, chkM, chkX,
                            // chkJ, chkV, chkS, chkD; "1001000" checks chkL and chkJ. A non-empty
                            // value shorter than seven characters makes substring throw into the
                            // catch.
                            if (!pcDias.trim().equals("")) {
                                if (pcDias.substring(0, 1).equals("1"))
                                    chkL.setChecked(true);
                                if (pcDias.substring(1, 2).equals("1"))
                                    chkM.setChecked(true);
                                if (pcDias.substring(2, 3).equals("1"))
                                    chkX.setChecked(true);
                                if (pcDias.substring(3, 4).equals("1"))
                                    chkJ.setChecked(true);
                                if (pcDias.substring(4, 5).equals("1"))
                                    chkV.setChecked(true);
                                if (pcDias.substring(5, 6).equals("1"))
                                    chkS.setChecked(true);
                                if (pcDias.substring(6, 7).equals("1"))
                                    chkD.setChecked(true);
                            }
                        }
                    }

                    if (pcCliEnvio.trim().equals("3")) {

                        if (oOrdRuta != null) {
                            String pcFreq = oOrdRuta.getcFreq();

                            // Short route codes map to a spinner position and a saved label. "S"
                            // gives position 0 "Semana", "QI" 1, "QP" 2, "M1" to "M4" give 3 to 6,
                            // and "T1" to "T3" give 7 to 9. An unknown code leaves position 0
                            // showing and pcFrecuencia empty.
                            if (!pcFreq.trim().equals("")) {

                                if (pcFreq.toString().trim().equals("S")) {
                                        spFrecu.setSelection(0);
                                        pcFrecuencia = "Semana";
                                    }
                                    if (pcFreq.toString().trim().equals("QI")) {
                                        spFrecu.setSelection(1);
                                        pcFrecuencia = "Qui(I)";
                                    }
                                    if (pcFreq.toString().trim().equals("QP")) {
                                        spFrecu.setSelection(2);
                                        pcFrecuencia = "Qui(P)";
                                    }
                                    if (pcFreq.toString().trim().equals("M1")) {
                                        spFrecu.setSelection(3);
                                        pcFrecuencia = "Men(1)";
                                    }
                                    if (pcFreq.toString().trim().equals("M2")) {
                                        spFrecu.setSelection(4);
                                        pcFrecuencia = "Men(2)";
                                    }
                                    if (pcFreq.toString().trim().equals("M3")) {
                                        spFrecu.setSelection(5);
                                        pcFrecuencia = "Men(3)";
                                    }
                                    if (pcFreq.toString().trim().equals("M4")) {
                                        spFrecu.setSelection(6);
                                        pcFrecuencia = "Men(4)";
                                    }
                                    if (pcFreq.toString().trim().equals("T1")) {
                                        spFrecu.setSelection(7);
                                        pcFrecuencia = "Tri(1)";
                                    }
                                    if (pcFreq.toString().trim().equals("T2")) {
                                        spFrecu.setSelection(8);
                                        pcFrecuencia = "Tri(2)";
                                    }
                                    if (pcFreq.toString().trim().equals("T3")) {
                                        spFrecu.setSelection(9);
                                        pcFrecuencia = "Tri(3)";
                                    }
                                }
                        }
                    }
                // From here on every text change is a user edit, so watchers may reveal btOk.
                piFoco = 1;
            } else {
                // A pending modification already exists, so the form shows it and a later save
                // updates that row instead of inserting a new one.
                piSiModifi = 1;
                oCliM = gestorCliM.LeeCliM(cpCli, Integer.parseInt(cpDE));
                // The client type decides in GuardarModf whether the CIF may be empty (type 9).
                piTipoCli = gestorCliM.TipoCliente(cpCli, Integer.parseInt(cpDE));
                pcCod = oCliM.getcMCliCod();

                if (pcCliEnvio.trim().equals("3"))
                    oOrdRuta = gestorOrdRuta.Frecuencia(cpCli, Integer.parseInt(cpDE), piRutaMov);

                etCod.setText(oCliM.getcMCliCod().toString());
                etDe.setText(String.valueOf(oCliM.getiMCliDE()).toString().trim());
                etNomF.setText(oCliM.getcMCliNomFis().toString().trim());
                etCom.setText(oCliM.getcMCliNomCom().toString().trim());
                etTac.setText(oCliM.getcMCliPers().toString().trim());
                etNum.setText(oCliM.getcMCliNum().toString().trim());
                etDir.setText(oCliM.getcMCliDom().toString().trim().toUpperCase());
                etCodpo.setText(oCliM.getcMCliCodPos().toString().trim());
                etPob.setText(oCliM.getcMCliPob().toString().trim().toUpperCase());
                etProv.setText(oCliM.getcMCliProv().toString().trim().toUpperCase());
                etCif.setText(oCliM.getcMCliCif().toString().trim());
                etTlf.setText(oCliM.getcMCliTf1().toString().trim());
                etEmail.setText(oCliM.getcMCliOKMail().toString().trim());
                etLat.setText(String.valueOf(oCliM.getdGPSLatEnt()).toString().trim());
                etLon.setText(String.valueOf(oCliM.getdMCliGPSLonEnt()).toString().trim());

                if (!oCliM.getcMCliMAper().trim().equals("")) {
                    etHoraMAper.setText(oCliM.getcMCliMAper().toString().substring(0, 2));

                    if (oCliM.getcMCliMAper().length() == 4)
                        etMinMAper.setText(oCliM.getcMCliMAper().toString().substring(2, 4));
                }

                if (!oCliM.getcMCliMCier().trim().equals("")) {
                    etHoraMCier.setText(oCliM.getcMCliMCier().toString().substring(0, 2));

                    if (oCliM.getcMCliMCier().length() == 4)
                        etMinMCier.setText(oCliM.getcMCliMCier().toString().substring(2, 4));
                }

                if (!oCliM.getcMCliTAper().trim().equals("")) {
                    etHoraTAper.setText(oCliM.getcMCliTAper().toString().substring(0, 2));
                    if (oCliM.getcMCliTAper().length() == 4)
                        etMinTAper.setText(oCliM.getcMCliTAper().toString().substring(2, 4));
                }

                if (!oCliM.getcMCliTCier().trim().equals("")) {
                    etHoraTCier.setText(oCliM.getcMCliTCier().toString().substring(0, 2));
                    if (oCliM.getcMCliTCier().length() == 4)
                        etMinTCier.setText(oCliM.getcMCliTCier().toString().substring(2, 4));
                }

                //Controlo el combo
                int lnSitu = Integer.parseInt(oCliM.getcMCliSitu().trim());
                // tipo mirrors the spinner positions used by cargarspMotivo: 1 for Inactivo and 2
                // for Baja. An unknown situation code gets 1 and keeps the default Activo
                // selection.
                int nposiActivo = EstadoAdapter.getPosition("Activo");
                int nposiInac = EstadoAdapter.getPosition("Inactivo");
                int nposiBaja = EstadoAdapter.getPosition("Baja");
                int tipo = 0;

                if (lnSitu == 1) {
                    spEstado.setSelection(nposiActivo);
                    tipo = 0;
                } else if (lnSitu == 0) {
                    tipo = 1;
                    spEstado.setSelection(nposiInac);
                    piSibtOk = 1;
                } else if (lnSitu == 2) {
                    tipo = 2;
                    spEstado.setSelection(nposiBaja);
                    piSibtOk = 1;
                } else {
                    tipo = 1;
                }

                //Obtengo el Establecimiento

                int pnEstab = oCliM.getiMCliEstab();

                // Same lookup as for an unmodified client: a three-digit adapter code is parsed
                // and compared with the saved int, and 0 means no establishment.
                if (pnEstab != 0) {

                    for (int i = 0; i < adapEstab.getCount(); i++) {
                        if (Integer.parseInt(adapEstab.getCodigo(i)) == pnEstab) {
                            piEstab = Integer.parseInt(adapEstab.getCodigo(i));
                            piPosEstab = i;
                            spEstab.setSelection(i);
                        }
                    }
                }

                String pcSigla = oCliM.getcMCliSig();

                // Unlike the other branch, the matching adapter code itself is stored in pcSigla.
                // piPriSiglas then lets the spinner's first callback keep it.
                if(!pcSigla.equals("")){
                    for (int i = 0; i < adapSiglas.getCount(); i++) {
                        String sigla = adapSiglas.getCodigo(i);
                        if (sigla.toString().trim().equals(pcSigla)) {
                            this.pcSigla=sigla;
                            piPosSiglas = i;
                            piPriSiglas = 1;
                            spSiglas.setSelection(i);
                        }

                    }
                }

                // For a saved non-active situation, reloads the reasons of that type and reselects
                // the saved reason. piPriSitu = 1 stops the status listener's first callback from
                // reloading the list and losing that selection.
                if (lnSitu != 1) {
                    cargarspMotivo(tipo);
                    String pcMotiv = oCliM.getcMCliMotivo();

                    for (int i = 0; i < adapMotivo.getCount(); i++) {
                        if (adapMotivo.getCodigo(i).toString().trim().equals(pcMotiv)) {
                            piPosMotivo = i;
                            spMotivo.setSelection(i);
                            piPriSitu = 1;
                        }

                    }
                    }

                    // Days come from the modification row, and only when a route record exists.
                    // Here the string is not checked for emptiness, so it must have seven
                    // characters or substring throws into the catch.
                    if ((pcCliEnvio.trim().equals("3")) && (oOrdRuta != null)) {
                        String pcDias2 = oCliM.getcMCliDias();

                        if (pcDias2.substring(0, 1).equals("1"))
                            chkL.setChecked(true);
                        if (pcDias2.substring(1, 2).equals("1"))
                            chkM.setChecked(true);
                        if (pcDias2.substring(2, 3).equals("1"))
                            chkX.setChecked(true);
                        if (pcDias2.substring(3, 4).equals("1"))
                            chkJ.setChecked(true);
                        if (pcDias2.substring(4, 5).equals("1"))
                            chkV.setChecked(true);
                        if (pcDias2.substring(5, 6).equals("1"))
                            chkS.setChecked(true);
                        if (pcDias2.substring(6, 7).equals("1"))
                            chkD.setChecked(true);
                    }

                    // The saved frequency may be a short route code or a long label, since
                    // GuardarModf saves labels such as "Qui(I)". Both forms map to the same
                    // position and label.
                    if ((pcCliEnvio.trim().equals("3")) && (oOrdRuta != null)) {
                        String pcFreq = oCliM.getcMCliFreq();

                        if (pcFreq.toString().trim().equals("S") || pcFreq.toString().trim().equals("Semana")) {
                            spFrecu.setSelection(0);
                            pcFrecuencia = "Semana";
                        }
                        if (pcFreq.toString().trim().equals("QI") || pcFreq.toString().trim().equals("Qui(I)")) {
                            spFrecu.setSelection(1);
                            pcFrecuencia = "Qui(I)";
                        }
                        if (pcFreq.toString().trim().equals("QP") || pcFreq.toString().trim().equals("Qui(P)")) {
                            spFrecu.setSelection(2);
                            pcFrecuencia = "Qui(P)";
                        }
                        if (pcFreq.toString().trim().equals("M1") || pcFreq.toString().trim().equals("Men(1)")) {
                            spFrecu.setSelection(3);
                            pcFrecuencia = "Men(1)";
                        }
                        if (pcFreq.toString().trim().equals("M2") || pcFreq.toString().trim().equals("Men(2)")) {
                            spFrecu.setSelection(4);
                            pcFrecuencia = "Men(2)";
                        }
                        if (pcFreq.toString().trim().equals("M3") || pcFreq.toString().trim().equals("Men(3)")) {
                            spFrecu.setSelection(5);
                            pcFrecuencia = "Men(3)";
                        }
                        if (pcFreq.toString().trim().equals("M4") || pcFreq.toString().trim().equals("Men(4)")) {
                            spFrecu.setSelection(6);
                            pcFrecuencia = "Men(4)";
                        }
                        if (pcFreq.toString().trim().equals("T1") || pcFreq.toString().trim().equals("Tri(1)")) {
                            spFrecu.setSelection(7);
                            pcFrecuencia = "Tri(1)";
                        }
                        if (pcFreq.toString().trim().equals("T2") || pcFreq.toString().trim().equals("Tri(2)")) {
                            spFrecu.setSelection(8);
                            pcFrecuencia = "Tri(2)";
                        }
                        if (pcFreq.toString().trim().equals("T3") || pcFreq.toString().trim().equals("Tri(3)")) {
                            spFrecu.setSelection(9);
                            pcFrecuencia = "Tri(3)";
                        }
                    }
                // Loading is finished, so later text changes count as edits.
                piFoco = 1;
            }

        } catch (Exception e) {
            // Any failure, such as a non-numeric situation code, lands here after only part of the
            // form was filled.
            Aviso("Error cargando cliente");
            System.out.println(e);
        }
    }

    /**
     * Collects the form, derives the situation code and audit action, and validates the fiscal
     * name and CIF. It then writes the modification row and one audit record. Nothing is written
     * when validation fails, and any exception, for example a non-numeric latitude, shows a
     * generic warning.
     */
    private void GuardarModf() {

        try {
            String cpNomF,cpCom,cpTac,cpCif,cpProv,cpSitu,cpDir,cpCodPo,cpAcc,cpPob,cpNum,cpSig,cpTlf,cpOkMail;
            String cpMAper,cpMCier,cpTAper,cpTCier,cpDias;
            float cpLat, cpLon;
            String cpMotivo = "";
            String pcCifNew,pcCifEx;
            boolean pbOk = false;

            // Filtro is applied to free-text fields only. The CIF, number, postcode and phone are
            // saved as typed.
            cpNomF = Filtro(etNomF.getText().toString().trim());
            cpCom = Filtro(etCom.getText().toString().trim());
            cpTac = Filtro(etTac.getText().toString().trim());
            cpCif = etCif.getText().toString().trim();
            cpSig = pcSigla;
            cpNum = etNum.getText().toString().trim();
            cpDir = Filtro(etDir.getText().toString().trim());
            cpCodPo = etCodpo.getText().toString().trim();
            cpPob = Filtro(etPob.getText().toString().trim());
            cpProv = Filtro(etProv.getText().toString().trim());
            cpOkMail = Filtro(etEmail.getText().toString().trim());
            cpTlf = etTlf.getText().toString().trim();
            // Latitude and longitude are parsed as floats. An empty field throws and ends the save
            // in the catch.
            cpLat = Float.parseFloat(etLat.getText().toString());
            cpLon = Float.parseFloat(etLon.getText().toString());
            // Hour and minutes are joined as typed, for example "09" and "30" into "0930". Two
            // empty boxes give "".
            cpMAper = etHoraMAper.getText().toString().trim() + etMinMAper.getText().toString().trim();
            cpMCier = etHoraMCier.getText().toString().trim() + etMinMCier.getText().toString().trim();
            cpTAper = etHoraTAper.getText().toString().trim() + etMinTAper.getText().toString().trim();
            cpTCier = etHoraTCier.getText().toString().trim() + etMinTCier.getText().toString().trim();


            // Maps the status label to the saved situation code: "Activo" to "1", "Inactivo" to
            // "0" and "Baja" to "2". The spinner holds only these three labels.
            if (spEstado.getSelectedItem().toString().equals("Activo"))
                cpSitu = "1";
            else
                cpSitu = null;

            if (spEstado.getSelectedItem().toString().equals("Inactivo"))
                cpSitu = "0";

            if (spEstado.getSelectedItem().toString().equals("Baja"))
                cpSitu = "2";

            cpAcc = "MODIFICA CLIENTE";
            // pcMotivo is null until the reason spinner has delivered a callback, so it is saved
            // as "".
            cpMotivo = pcMotivo;

            if(cpMotivo == null)
                cpMotivo = "";

            String pcDias = "";

            // Builds one character per checkbox in the order chkL to chkD. Checking only chkL and
            // chkJ, for example, gives "1001000".
            if (chkL.isChecked())
                pcDias = "1";
            else
                pcDias = "0";

            if (chkM.isChecked())
                pcDias = pcDias + "1";
            else
                pcDias = pcDias + "0";

            if (chkX.isChecked())
                pcDias = pcDias + "1";
            else
                pcDias = pcDias + "0";

            if (chkJ.isChecked())
                pcDias = pcDias + "1";
            else
                pcDias = pcDias + "0";

            if (chkV.isChecked())
                pcDias = pcDias + "1";
            else
                pcDias = pcDias + "0";

            if (chkS.isChecked())
                pcDias = pcDias + "1";
            else
                pcDias = pcDias + "0";

            if (chkD.isChecked())
                pcDias = pcDias + "1";
            else
                pcDias = pcDias + "0";

            cpDias = pcDias;

            // With no day checked, an empty string is saved instead of seven zeros.
            if(cpDias.equals("0000000"))
                cpDias = "";

            // Audit codes: 969 activate, 970 modify, 971 deactivate, 972 remove
            int auditCode = 970;

            // Compares the chosen situation with the one the form was loaded from, either the
            // client table or the pending modification. An unchanged situation gives MODIFICA
            // CLIENTE with 970. Otherwise the action follows the new code: a change from "1" to
            // "0", for example, gives DESACTIVA CLIENTE with 971.
            if (piSiModifi == 0) {
                if (oCliente.getSiTu().trim().equals(cpSitu)) {
                    cpAcc = "MODIFICA CLIENTE";
                    auditCode = 970;
                } else {

                    if (cpSitu.trim().equals("0")) {
                        cpAcc = "DESACTIVA CLIENTE";
                        auditCode = 971;
                    }

                    if (cpSitu.trim().equals("2")) {
                        cpAcc = "BAJA CLIENTE";
                        auditCode = 972;
                    }

                    if (cpSitu.trim().equals("1")) {
                        cpAcc = "ACTIVA CLIENTE";
                        auditCode = 969;
                    }
                }

                }
            else{
                if (oCliM.getcMCliSitu().trim().equals(cpSitu)) {
                    cpAcc = "MODIFICA CLIENTE";
                    auditCode = 970;
                } else {

                    if(cpSitu.trim().equals("0")) {
                        cpAcc = "DESACTIVA CLIENTE";
                        auditCode = 971;
                    }

                    if(cpSitu.trim().equals("2")) {
                        cpAcc = "BAJA CLIENTE";
                        auditCode = 972;
                    }

                    if (cpSitu.trim().equals("1")) {
                        cpAcc = "ACTIVA CLIENTE";
                        auditCode = 969;
                    }
                }

            }

            // The fiscal name is always required. The CIF is required unless piTipoCli is 9.
            if (cpNomF.trim().equals("")) {
                Aviso("Nombre fiscal obligatorio");
                etNomF.requestFocus();
            } else {
                if (cpCif.trim().equals("")) {
                    if(piTipoCli != 9) {
                        Aviso("Cif obligatorio");
                        etNomF.requestFocus();
                    }else{
                        pbOk = true;
                    }
                }
                else
                    pbOk = true;

                if (pbOk) {

                    // The CIF is recomputed at save time even if the focus listener already
                    // completed it. "0" is kept as is.
                    if (etCif.getText().toString().trim().equals("0"))
                         pcCifNew = "0";
                    else{
                        pcCifNew = fxCif(etCif.getText().toString().trim());
                    }

                    // Since && binds tighter than ||, the row is saved when the recomputed id is
                    // non-empty and contains no spaces, or when piTipoCli is 9, or when the CIF is
                    // "0".
                    if (!pcCifNew.trim().equals("") && !pcCifNew.trim().contains(" ") || (piTipoCli == 9) || (etCif.getText().toString().trim().equals("0"))) {
                        // The field is set to the recomputed value first, so the saved pcCifEx is
                        // the completed id.
                        etCif.setText(pcCifNew);
                        pcCifEx = etCif.getText().toString();

                        // UpdateDatos rewrites the existing modification row and Grabar inserts a
                        // new one together with the agent number. The two methods take the CIF and
                        // the contact person in swapped positions.
                        if(piSiModifi==1)
                            gestorCliM.UpdateDatos(pcCod,Integer.parseInt(pcDe),cpNomF,cpCom,pcCifEx,cpTac,cpSig,cpNum,cpDir,cpCodPo,cpPob,cpProv,cpOkMail,cpTlf,cpSitu,cpLat,cpLon,cpMotivo,piRutaMov,piRutaRep,cpDias,pcFrecuencia,piEstab,cpMAper,cpMCier,cpTAper,cpTCier);
                        else
                            gestorCliM.Grabar(pcCod,Integer.parseInt(pcDe),cpNomF,cpCom,cpTac,pcCifEx,cpSig,cpNum,cpDir,cpCodPo,cpPob,cpProv,cpOkMail,cpTlf,cpSitu,cpLat,cpLon,cpMotivo,piRutaMov,piRutaRep,oGeneral.getAge(),cpDias,pcFrecuencia,piEstab,cpMAper,cpMCier,cpTAper,cpTCier);

                        // With a GPS fix the audit row also carries the current latitude and
                        // longitude; otherwise the plain audit helper is used.
                        if ((ServGPS != null) && (ServGPS.canGetLocation())) {

                            gestorAUDIGPS.Graba(auditCode,pcCod,Integer.parseInt(pcDe),0,0,"","", 0,
                                    0,0.0F,oGeneral.getAge(),0.0F,cpAcc,ServGPS.getLatitude(),ServGPS.getLongitude());
                        } else
                            gestorAUDI.Graba(auditCode,pcCod,Integer.parseInt(pcDe),0,0,"","", 0,
                                    0,0.0F,oGeneral.getAge(),0.0F,cpAcc);

                        // The dialog shows a single Accept button and blocks in a nested loop.
                        // Accept dismisses it and runs Salida before the loop is released.
                        DialogoAviso("Modifica clientes","Datos modificados","",false,true,true);
                        Salida();
                        piSiModf=0;
                        btOk.setVisibility(View.GONE);
                    } else {
                        // Reached when the recomputed id is empty or contains a space for a client
                        // that is not type 9. Nothing is written in that case.
                        Aviso("Cif erróneo");
                        etCif.setText("");
                    }

                }
            }

        } catch (Exception e) {
            Aviso("Error guardando modificaciones");
        }

    }

    /**
     * Fills spFrecu from pcFrecu. onCreate calls it only when pcCliEnvio is "3", and only once,
     * because ArrFrecu is appended to rather than cleared.
     */
    private void CargaSpVisita(){

        ArrFrecu.addAll(Arrays.asList(pcFrecu));

        FrecuAdapter = new ArrayAdapter<String>(this, R.layout.item_spventa, ArrFrecu);
        FrecuAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFrecu.setAdapter(FrecuAdapter);

    }

    /**
     * Reads every SIGLAS row ordered by code, taking column 1 as code and column 2 as label, and
     * preselects the "CL" row when there is one. An empty table yields a single CL/CALLE entry.
     */
    private void CargaSpSiglas() {

        try {
            String lcSql = "SELECT * FROM SIGLAS ORDER BY fcSigCod";
            Cursor c = db.rawQuery(lcSql, null);
            // i is the position of the row being read and piCantSist2 counts the rows read. An
            // empty table leaves both at 0.
            int i=0,cadenapsig=0, piCantSist2=0;
            boolean cantSig=false;

            if (c.moveToFirst()) {
                do {
                    String sigla1 = c.getString(1);
                    String sigla2 = c.getString(2);

                    // Remembers the position of the CL row so it can become the default selection
                    // after the adapter is set.
                    if (sigla1.trim().equals("CL")) {
                        cadenapsig = i;
                        cantSig = true;
                    }

                    oCombo = new Combo(sigla1, sigla2.trim());
                    arrSiglas.add(oCombo);

                    i++;
                    piCantSist2++;
                } while (c.moveToNext());
            }
            c.close();

            if (piCantSist2 == 0) {
                oCombo = new Combo("CL", "CALLE");
                arrSiglas.add(oCombo);
            }

            adapSiglas = new IncilinAdapter(FrmCliModf.this, arrSiglas);
            spSiglas.setAdapter(adapSiglas);

            if (cantSig == true)
                spSiglas.setSelection(cadenapsig);
            else
                spSiglas.setSelection(0);

        } catch (Exception e) {
            Aviso("Error cargando siglas");
        }

    }

    /**
     * Builds the status spinner from pcEstado and selects Activo. CargarCliente then changes the
     * selection to match the loaded situation.
     */
    private void cargarspEstado() {

        try {
            arrEstado.addAll(Arrays.asList(pcEstado));
            EstadoAdapter = new ArrayAdapter<String>(this, R.layout.item_spventa, arrEstado);
            EstadoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spEstado.setAdapter(EstadoAdapter);
            spEstado.setSelection(0);
        } catch (Exception e) {
            Aviso("Error cargando situacion");
        }
    }

    /**
     * pnTipo 1 selects reason type "0" and any other value selects "2"; type "3" rows are included
     * in both, so Baja (position 2) lists types "2" and "3". Each call clears the list, sets a new
     * adapter and selects row 0, which updates pcMotivo through the reason listener.
     */
    private void cargarspMotivo(int pnTipo){
        String pcTipo2;

       if (pnTipo == 1)
           pcTipo2 = "0";
       else
           pcTipo2 = "2";

        try {
            // Column 0 becomes the reason code and column 1 the label. pcTipo2 is only ever "0" or
            // "2", so the text placed in the query is fixed.
            String lcSql = "SELECT * FROM MOTISITU WHERE fcMtvTipo ='" + pcTipo2 + "' OR fcMtvTipo ='3'" + " ORDER BY fiMtvCod";
            Cursor c = db.rawQuery(lcSql, null);
            arrMotivo.clear();

            if (c.moveToFirst()) {
                do {
                    oCombo = new Combo(c.getString(0),c.getString(1).trim());
                    arrMotivo.add(oCombo);
                } while (c.moveToNext());
            }
            c.close();
            adapMotivo = new IncilinAdapter(FrmCliModf.this, arrMotivo);
            spMotivo.setAdapter(adapMotivo);
            spMotivo.setSelection(0);

        } catch (Exception e) {
            Aviso("Error cargando motivos");
        }
    }

    /**
     * Codes are zero-padded to three digits, so 7 becomes "007". CargarCliente parses them back
     * for comparison. With no rows the spinner is hidden and piEstab stays 0.
     */
    private void CargaSpEstab() {

        try {
            String lcSql = "SELECT * FROM ESTAB ORDER BY fiEstCod";
            Cursor c = db.rawQuery(lcSql, null);
            int i=0;
            if (c.moveToFirst()) {
                do {
                    String pcCod = String.format(Locale.getDefault(), "%03d",c.getInt(0));
                    String pcDes = c.getString(1);

                    oCombo = new Combo(pcCod, pcDes.trim());
                    arrEstab.add(oCombo);
                    i++;
                } while (c.moveToNext());
            }
            c.close();

            adapEstab = new IncilinAdapter(FrmCliModf.this, arrEstab);
            spEstab.setAdapter(adapEstab);
            spEstab.setSelection(0);

            if(i==0)
                spEstab.setVisibility(View.GONE);

        } catch (Exception e) {
            Aviso("Error cargando esatblecimientos");
        }

    }

    /**
     * Needs a GPS fix. It copies the position into the latitude and longitude fields, whose
     * watchers reveal btOk and the map button, and then starts Hilo to fill the address.
     * pdLatitudNEW and pdLongitudNEW are set before execute because doInBackground reads them.
     */
    protected void ObtenerDireccion() {

        if ((ServGPS != null) && (ServGPS.canGetLocation())) {
            pdLatitudNEW = ServGPS.getLatitude();
            pdLongitudNEW = ServGPS.getLongitude();
            etLat.setText(String.valueOf(pdLatitudNEW).toString());
            etLon.setText(String.valueOf(pdLongitudNEW).toString());
            Toast.makeText(this, "Lat: " + String.valueOf(pdLatitudNEW).toString() + ", " + "Long: " + String.valueOf(pdLongitudNEW).toString(), Toast.LENGTH_LONG).show();

            Hilo tarea = new Hilo();
            tarea.execute();
        } else {
            Aviso("No hay posicionamiento GPS");
        }

    }

    /**
     * Runs one reverse-geocoding request off the main thread. onPostExecute, which runs on the
     * main thread and may touch views, hands the parsed reply to getCityAddress.
     */
    private class Hilo extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {}


        @Override
        protected Integer doInBackground(String... arg0) {

            StringBuilder stringBuilder1 = new StringBuilder();

            // The query holds the coordinates as "lat,lng" followed by the rest of the parameters
            // from MdShared.API_GEOLOCALIZA, appended unchanged.
            String url2 = "https://maps.googleapis.com/maps/api/geocode/json?" + "latlng=" + pdLatitudNEW + "," + pdLongitudNEW + MdShared.API_GEOLOCALIZA;

            HttpGet httpGet = new HttpGet(url2);
            HttpClient client2 = new DefaultHttpClient();
            HttpResponse response;
            BufferedReader reader = null;

            try {
                response = client2.execute(httpGet);
                HttpEntity entity = response.getEntity();
                InputStream stream = entity.getContent();
                reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                int b;
                // Reads the UTF-8 body one character at a time into stringBuilder1. Network errors
                // are swallowed and leave whatever was read so far.
                while ((b = reader.read()) != -1) {
                    stringBuilder1.append((char) b);
                }
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            } finally {
                // The reader is closed and the client's connection manager is shut down whether or
                // not the request succeeded.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
                client2.getConnectionManager().shutdown();
            }

            // After a network failure the builder is empty and parsing throws, so the empty object
            // stays. getCityAddress then finds no "results" key and changes nothing.
            jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(stringBuilder1.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            getCityAddress(jsonObject);

        }
    }

    /**
     * Reads only the first result's address_components. For each wanted type it keeps the
     * long_name of the last component carrying that type. It fills the sigla, street, number,
     * postcode, town and province fields and returns the joined address, or null when there is no
     * usable result.
     */
    protected String getCityAddress(JSONObject locationData) {
        String ObtViaConNumero="";
        if (locationData.has("results")) {
            try {
                JSONArray results = locationData.getJSONArray("results");

                if (results.length() > 0) {
                    JSONArray addressComponents = results.getJSONObject(0).getJSONArray("address_components");
                    String streetNumber = "";
                    String route = "";
                    String sigla = "";
                    String locality="";
                    String province="";
                    String postal="";
                    for (int index = 0; index < addressComponents.length(); ++index) {
                        JSONObject component = addressComponents.getJSONObject(index);
                        JSONArray types = component.getJSONArray("types");

                        for (int j = 0; j < types.length(); ++j) {
                            if (types.getString(j).equals("street_number")){
                                streetNumber = component.getString("long_name");
                            }
                            if (types.getString(j).equals("route")) {
                                route = component.getString("long_name");
                            }
                            if (types.getString(j).equals("locality")) {
                                locality = component.getString("long_name");
                            }

                            if (types.getString(j).equals("administrative_area_level_2")) {
                                province = component.getString("long_name");
                            }

                            if (types.getString(j).equals("postal_code")) {
                                postal = component.getString("long_name");
                            }

                        }
                    }

                    // Joined with spaces in the order route, number, locality, province, postcode.
                    // Missing parts leave empty gaps between the spaces.
                    String streetAddress = route + " " + streetNumber + " " + locality + " " + province + " " + postal;
                    ObtViaConNumero = route;

                    if (route != null) {
                        // The sigla comes from words found anywhere in the route name, and each
                        // later check overrides an earlier match. "Camino de la Carretera", for
                        // example, first gives CR and then CM.
                        if (route.indexOf("Calle") != -1 || route.indexOf("Carrer") != -1) {
                            sigla = "CL";
                        }

                        if (route.indexOf("Plaza") != -1 || route.indexOf("Plaça") != -1)
                            sigla = "PZ";

                        if (route.indexOf("Avenida") != -1 || route.indexOf("Avinguda") != -1)
                            sigla = "AV";

                        if (route.indexOf("Poligono") != -1 || route.indexOf("Polígon") != -1)
                            sigla = "PG";

                        if (route.indexOf("Travesia") != -1 || route.indexOf("Travessia") != -1)
                            sigla = "TR";

                        if (route.indexOf("Carretera") != -1)
                            sigla = "CR";

                        if (route.indexOf("Paseo") != -1 || route.indexOf("Passeig") != -1)
                            sigla = "PS";

                        if (route.indexOf("Camino") != -1 || route.indexOf("Camí") != -1)
                            sigla = "CM";

                        if (route.indexOf("Autopista") != -1)
                            sigla = "AT";

                        if (route.indexOf("Glorieta") != -1)
                            sigla = "GL";

                        // Selecting the matching row makes the siglas listener store the code in
                        // pcSigla and reveal btOk. With no match the current sigla stays.
                        if (!sigla.equals("")) {
                            for (int i = 0; i < adapSiglas.getCount(); i++) {
                                    if (adapSiglas.getCodigo(i).toString().trim().equals(sigla)) {
                                        piPosSiglas = i;
                                        spSiglas.setSelection(i);
                                    }
                            }
                        }

                    }

                    int pnMax = 0;

                    if (route != null) {
                        // Drops the route's first word, taken as the street type, and keeps the
                        // leading space: "Calle Mayor" becomes " Mayor" and then " MAYOR" in
                        // etDir. A one-word route is kept whole.
                        pnMax = route.indexOf(" ");
                        if (pnMax > 0)
                            ObtViaConNumero = route.substring(pnMax);
                    }

                    // Each setText passes through the field's watcher, so the filled address
                    // counts as an edit.
                    etDir.setText(ObtViaConNumero.toUpperCase());
                    etNum.setText(streetNumber);
                    etCodpo.setText(postal);
                    etPob.setText(locality.toUpperCase());
                    etProv.setText(province.toUpperCase());

                    return streetAddress;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Runs the system ping command once against a public web host and reports true when it exits
     * with 0. waitFor blocks the calling thread until ping ends, and any failure to start it gives
     * false.
     */
    public Boolean isOnlineNet() {

        try {
            Process p = Runtime.getRuntime().exec("ping -c 1 www.google.es");

            int val = p.waitFor();
            return (val == 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Decides whether the client has pending collection rows. The check runs only when the first
     * character of the agent's COB string is "1". When its fourth character is also "1", only rows
     * of this agent count.
     */
    private boolean TienePCOB(String pcCliCod,int pnCliDE){
        String pcSql;

        // Salida may already have closed db, so it is reopened before querying.
        if (db == null || !db.isOpen())
            AbrirBD();

        // Single quotes in the code are doubled so that the value stays one SQL string literal.
        String pcCliCodSql = pcCliCod.replace("'", "''");

        if (oAgente.getCOB().substring(0, 1).equals("1")) {

            if (oAgente.getCOB().substring(3, 4).equals("1"))
                pcSql = "SELECT fcPcoDocum FROM Pcob WHERE Pcob.fcPcoCod = '" + pcCliCodSql + "' AND Pcob.fiPcoAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());
             else
                pcSql = "SELECT fcPcoDocum FROM Pcob WHERE Pcob.fcPcoCod = '" + pcCliCodSql  + "'";

        } else
            return false;

        // A count of -1, returned when reading fails, is treated like no rows.
        if (ExecuteScalar(pcSql)>0)
            return true;
        else
            return false;
    }

    /**
     * Counts the rows returned by psSql by stepping through the cursor. It returns 0 for none and
     * -1 if stepping throws.
     */
    public int ExecuteScalar(String psSql){
        int pnCont=0;

        Cursor cursor1 = db.rawQuery (psSql,null);
        try
        {if (cursor1.moveToFirst())
        { do
        { pnCont++;
        } while (cursor1.moveToNext());
        }
            cursor1.close();
            return pnCont;
        }
        catch (Exception e)
        {cursor1.close();
            return -1;
        }
    }

    /**
     * Creates the GestorBD helper and opens a writable database. A failure shows the exception
     * message and returns false. TienePCOB calls it again when db was closed.
     */
    public boolean AbrirBD(){

        try {
            myBDAdapter = new GestorBD(FrmCliModf.this);
            db = myBDAdapter.getWritableDatabase();
        } catch (Exception e) {
            Toast.makeText(FrmCliModf.this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * The agent number comes from the general settings, so CargaGenerales must run first. A
     * missing agent returns false.
     */
    private boolean CargaAgente() {

        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            return oAgente != null;
        } catch (Exception e1) {
            Toast.makeText(FrmCliModf.this, e1.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Every helper shares the db handle opened by AbrirBD. A failure here only shows a short
     * toast.
     */
    private void CargaGestores()
    {
        try
        {
            gestorGEN = new GestorGeneral(db);
            gestorCLI = new GestorCliente(db);
            gestorENT = new GestorEntrega(db);
            gestorCliM = new GestorCliModf(db);
            gestorAGE = new GestorAgente(db);
            gestorAUDI = new GestorAuditoria(db);
            gestorAUDIGPS = new GestorAuditoriaGPS(db);
            gestorOrdRuta = new GestorOrdRutas(db);

        }
        catch (Exception e)
        {
            Toast.makeText(this.getApplicationContext(), ""+e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the general settings that supply the agent number and SelCli. An exception shows its
     * message and returns false.
     */
    private boolean CargaGenerales() {

        try {
            oGeneral = gestorGEN.leeGeneral();
            return true;
        } catch (Exception e1) {
            Toast.makeText(FrmCliModf.this, e1.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }

    }

    /**
     * Shows a modal alert with a fixed title that can be closed only through its button. The call
     * does not wait, so code after Aviso runs before the user reads the message.
     */
    public void Aviso(String texto)
    {
        AlertDialog.Builder builder = new 	AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Soluciones Demo)");
        builder.setMessage(texto);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                arg0.cancel();
                arg0.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Same as Aviso, except that a blank title falls back to the fixed default title.
     */
    public void AvisoMensaje(String titulo,String texto)
    {
        AlertDialog.Builder builder = new 	AlertDialog.Builder(this);

        if (titulo.trim().equals(""))
            builder.setTitle("Teradroid (Soluciones Demo)");
        else
            builder.setTitle(titulo);

        builder.setMessage(texto);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                arg0.cancel();
                arg0.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shows the shared custom dialog. btnBoton true shows Yes and No, false shows a single Accept
     * button. lSalida makes Yes and Accept call Salida. lBloquear makes the call wait in a nested
     * Looper.loop until a button posts to handler.
     */
    public void DialogoAviso(String titulo,String mensaje1,String mensaje2,boolean btnBoton,final boolean lBloquear,final boolean lSalida){

        try
        {
            if(btnBoton || lBloquear) {
                // The handler belongs to the looper of the calling thread. Its callback throws so
                // that the nested Looper.loop below returns when No, Yes or accept is pressed.
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message inputMessage) {
                        throw new RuntimeException();
                    }
                });
            }

            customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);

            TextView tvTitulo = (TextView)customDialog.findViewById(R.id.tvTitulo);
            tvTitulo.setText(titulo);

            TextView tvMensaje1 = (TextView)customDialog.findViewById(R.id.tvMsj1);
            tvMensaje1.setText(mensaje1);

            TextView tvMensaje2 = (TextView)customDialog.findViewById(R.id.tvMsj2);
            tvMensaje2.setText(mensaje2);

            LinearLayout lyBtAcep=(LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
            TextView tvMensaje=(TextView)customDialog.findViewById(R.id.tvMsj1);
            tvMensaje.setText(mensaje1);
            lyBtAcep.setVisibility(View.VISIBLE);

            Button btnAcep = (Button)customDialog.findViewById(R.id.btAceptar);
            Button btnNo = (Button)customDialog.findViewById(R.id.btNo);
            Button btSi = (Button)customDialog.findViewById(R.id.btSi);

            // Accept alone for plain notices, Yes and No for confirmations. Only one set is
            // visible at a time.
            if(!btnBoton){
                btnAcep.setVisibility(View.VISIBLE);
                btnNo.setVisibility(View.GONE);
                btSi.setVisibility(View.GONE);
            }
            else{
                btnAcep.setVisibility(View.GONE);
                btnNo.setVisibility(View.VISIBLE);
                btSi.setVisibility(View.VISIBLE);
            }

            btnNo.setBackgroundResource(R.drawable.degradado_verde);
            btSi.setBackgroundResource(R.drawable.degradado_verde);
            btnAcep.setBackgroundResource(R.drawable.degradado_verde);

            LinearLayout ly=(LinearLayout)customDialog.findViewById(R.id.linearLayout2);
            ly.setBackgroundResource(R.drawable.degradado_verde);


            btnNo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // No always posts to the handler, ending any wait, and leaves the screen open.
                    // It is visible only when btnBoton is true, which is also when the handler was
                    // created.
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            btSi.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The dialog is dismissed and Salida finishes the activity before the nested
                    // loop is released, so the caller continues only after the exit has started.
                    customDialog.dismiss();
                    if(lSalida)
                        Salida();
                    if(lBloquear)
                        handler.sendMessage(handler.obtainMessage());
                }
            });


            btnAcep.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Accept follows the same order as Yes: dismiss, optional exit, then release
                    // of the waiting caller.
                    customDialog.dismiss();
                    if(lSalida)
                        Salida();
                    if(lBloquear)
                        handler.sendMessage(handler.obtainMessage());
                }

            });

            customDialog.show();

            // Nested message loop blocks the caller until the handler throws to leave it
            if(lBloquear){
                try {
                    Looper.loop();
                }
                catch(RuntimeException e2) {
                }
            }

        }
        catch(Exception e)
        {
            // Any failure building the dialog is reported as a short toast, and the caller
            // continues without waiting.
            Toast.makeText(this, "DialogoAviso() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Closes db and its helper, stops GPS updates, reports RESULT_OK and finishes. RESULT_OK is
     * returned both after saving and after cancelling.
     */
    private void Salida(){

        if (db != null) {
            db.close();
            myBDAdapter.close();
        }

        if(ServGPS!=null){
            ServGPS.stopUsingGPS();
            ServGPS=null;
        }

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Reads the "sdGPS" flag from the private "parametros" preferences. When the flag is absent
     * GPS stays on.
     */
    public void leeParametros() {
        SharedPreferences prefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        plshServicioGPS = prefs.getBoolean("sdGPS", true);
    }

    /**
     * Only shows the message and sets piFoco to 999, a value the text watchers ignore. The
     * activity stays open until the user leaves it.
     */
    private void CerrarActivity(String texto)
    {
        AvisoMensaje("",texto);
        piFoco = 999;
    }

    /**
     * Replaces accented vowels, ñ, ç and apostrophes character by character and copies every other
     * character unchanged. "Peña d'Ávila", for example, becomes "Pena d-Avila". Both ç and Ç
     * become lowercase c.
     */
    private String Filtro(String textToParse) {

        String sParserResult = "";
        String sFilteredChar;

        for (int i = 0; i < textToParse.length(); ++i) {
            sFilteredChar = "";
            String pcChar = textToParse.substring(i, i + 1);

            if (pcChar.trim().equals("ç") || pcChar.trim().equals("Ç"))
                sFilteredChar = "c";

            if (pcChar.trim().equals("'") || pcChar.trim().equals("´"))
                sFilteredChar = "-";

            if (pcChar.trim().equals("á") || pcChar.trim().equals("à"))
                sFilteredChar = "a";

            if (pcChar.trim().equals("é") || pcChar.trim().equals("è"))
                sFilteredChar = "e";

            if (pcChar.trim().equals("í") || pcChar.trim().equals("ì"))
                sFilteredChar = "i";

            if (pcChar.trim().equals("ó") || pcChar.trim().equals("ò"))
                sFilteredChar = "o";

            if (pcChar.trim().equals("ú") || pcChar.trim().equals("ù"))
                sFilteredChar = "u";

            if (pcChar.trim().equals("ñ"))
                sFilteredChar = "n";

            if (pcChar.trim().equals("Á") || pcChar.trim().equals("À"))
                sFilteredChar = "A";

            if (pcChar.trim().equals("É") || pcChar.trim().equals("È"))
                sFilteredChar = "E";

            if (pcChar.trim().equals("Í") || pcChar.trim().equals("Ì"))
                sFilteredChar = "I";

            if (pcChar.trim().equals("Ó") || pcChar.trim().equals("Ò"))
                sFilteredChar = "O";

            if (pcChar.trim().equals("Ú") || pcChar.trim().equals("Ù"))
                sFilteredChar = "U";

            if (pcChar.trim().equals("Ñ"))
                sFilteredChar = "N";

            // Characters with no replacement are appended exactly as found in the input.
            if (!sFilteredChar.trim().equals(""))
                sParserResult += sFilteredChar;
            else
                sParserResult += textToParse.substring(i, i + 1);
        }

        return sParserResult;
    }

    /**
     * Starts FrmMapaRuta with four parallel one-element lists under the keys LocGPS, NomClien,
     * GPSLatitud and GPSLongitud. The values are built from the current field contents, not from
     * the saved client.
     */
    public void MostrarMapa(){

        Intent i = new Intent(this, FrmMapaRuta.class);

        try {
            ArrayList<String> locGps = new ArrayList<String>();
            ArrayList<String> nomClien = new ArrayList<String>();
            ArrayList<String> gpsLatitud = new ArrayList<String>();
            ArrayList<String> gpsLongitud = new ArrayList<String>();

            String cpGPSLat = "";
            String cpGPSLon = "";
            String pcNomCom = "";

            cpGPSLat = etLat.getText().toString();
            cpGPSLon = etLon.getText().toString();
            String pcSigla = "";
            pcSigla = this.pcSigla;
            String pcDir ="";
            pcDir = etDir.getText().toString();
            String cpNum = "";
            cpNum = etNum.getText().toString();
            String cpPob ="";
            cpPob = etPob.getText().toString();
            String cpProv="";
            cpProv = etProv.getText().toString();
            String cpCodPo="";
            cpCodPo = etCodpo.getText().toString();
            pcNomCom = etCom.getText().toString();

            // Sigla code, street and number, then town, province, "España " and postcode,
            // separated by commas. Sigla "CL", street "MAYOR" and number "5", for example, start
            // the text with "CL MAYOR 5,".
            String cpDir = pcSigla + " " + pcDir + " " + cpNum + "," + cpPob + "," + cpProv + "," + "España " + cpCodPo;

            ///Cargamos la dirección

            if (!cpDir.trim().equals("")) {
                // cpDir always contains the commas and "España", so the emptiness check passes and
                // one entry is always added.
                locGps.add(cpDir);
                nomClien.add(pcNomCom);
                gpsLatitud.add(cpGPSLat);
                gpsLongitud.add(cpGPSLon);
            }

            Bundle extras = new Bundle();
            extras.putStringArrayList("LocGPS", locGps);
            extras.putStringArrayList("NomClien", nomClien);
            extras.putStringArrayList("GPSLatitud", gpsLatitud);
            extras.putStringArrayList("GPSLongitud", gpsLongitud);

            i.putExtras(extras);
            startActivity(i);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Validates a NIF/NIE/CIF and returns it completed with its control character, or "" if it is not valid
    private String fxCif(String pcCliCIF) {

        // fxCifRet stays "" unless a branch completes an id. plError only decides whether
        // lYaCalculado is set at the end.
        String pcCif, pcCif1, pcCif2, pcDivisor, pcNumero, fxCifRet = "";
        boolean plError = false;
        double pdCoc = 0;
        int piFinal = 0;

        try {

            pcCif = pcCliCIF.trim();
            pcDivisor = "TRWAGMYFPDXBNJZSQVHLCKE";
            // On empty input substring throws, so the catch marks an error and "" is returned.
            pcCif1 = pcCliCIF.trim().substring(0, 1);

            if (!pcCif.trim().equals("")){

                // A leading digit means a personal number: up to eight digits plus a control
                // letter from pcDivisor.
                if (MdShared.isNumerico(pcCif1,0)) {

                    if (!MdShared.isNumerico(pcCif,0)) {

                        // Drops the last character, taken as the letter, and recomputes it from
                        // the digits. A supplied letter is therefore replaced, not compared:
                        // "12345678Z" gives 12345678, which modulo 23 is 14, which is "Z".
                        pcCif2 = pcCliCIF.substring(0, pcCif.length() - 1);

                        if (MdShared.isNumerico(pcCif2,0)){

                            if ((Double.parseDouble(pcCif2) < 0) || (pcCif2.length() > 8))
                                plError = true;
                            else if ((!pcCif2.trim().equals(""))){

                                pdCoc = Double.parseDouble(pcCif2);

                                // Only numbers from 1 to 99999999 get a letter. 0 leaves the
                                // result empty.
                                if ((pdCoc > 0) && (pdCoc < 100000000)) {

                                    // Pads to eight digits and picks the letter at index number %
                                    // 23. 1234, for example, becomes "00001234", and 1234 % 23 =
                                    // 15 gives "S", so the result is "00001234S".
                                    pcNumero = String.format(Locale.getDefault(),"%08.0f",pdCoc);

                                    pdCoc = pdCoc % 23;
                                    piFinal = (int) pdCoc;
                                    fxCifRet = pcNumero + pcDivisor.substring(piFinal, piFinal + 1);
                                }

                            }
                        }
                    } else {

                        // An all-digit input has no letter yet. The same calculation appends one,
                        // so "12345678" becomes "12345678Z".
                        if ((Double.parseDouble(pcCif) < 0) || (pcCif.length() > 8))
                            plError = true;
                        else{

                            if (!pcCif.trim().equals("")) {

                                pdCoc = Double.parseDouble(pcCif);

                                if ((pdCoc > 0) && (pdCoc < 100000000)) {

                                    pcNumero = String.format(Locale.getDefault(),"%08.0f",pdCoc);

                                    pdCoc = pdCoc % 23;
                                    piFinal = (int) pdCoc;
                                    fxCifRet = pcNumero + pcDivisor.substring(piFinal, piFinal + 1);
                                }
                            }
                        }
                    }

                } else {

                    // A company id starts with one of these letters. Characters 1 to 6, or failing
                    // that 1 to 5, must be digits. Input shorter than seven characters throws and
                    // counts as an error.
                    if ((pcCif1.equals("A")) || (pcCif1.equals("B")) || (pcCif1.equals("C")) ||
                            (pcCif1.equals("D")) || (pcCif1.equals("E")) || (pcCif1.equals("F")) ||
                            (pcCif1.equals("G")) || (pcCif1.equals("H")) || (pcCif1.equals("J")) ||
                            (pcCif1.equals("P")) || (pcCif1.equals("Q")) || (pcCif1.equals("R")) ||
                            (pcCif1.equals("S")) || (pcCif1.equals("U")) || (pcCif1.equals("V")) ||
                            (pcCif1.equals("N")) || (pcCif1.equals("W"))) {

                        if (MdShared.isNumerico(pcCif.substring(1, 7),0))
                            fxCifRet = fxEmpresaCIF(pcCif);
                        else if (MdShared.isNumerico(pcCif.substring(1, 6),0)){
                            fxCifRet = fxEmpresaCIF(pcCif);
                        }

                    } else if (((pcCif.length() < 9) && ((pcCif1.equals("L")) || (pcCif1.equals("K")) || (pcCif1.equals("X")) ||
                            (pcCif1.equals("Y")) || (pcCif1.equals("M")) || (pcCif1.equals("Z")))) ||
                            ((pcCif.length() == 9) && ((pcCif1.equals("L")) || (pcCif1.equals("K")) || (pcCif1.equals("X")) ||
                            (pcCif1.equals("Y")) || (pcCif1.equals("M")) || (pcCif1.equals("Z"))))){

                            // For L, K, X, Y, M or Z prefixes of up to nine characters, a ninth
                            // character (the letter) is dropped and recomputed from the seven
                            // digits after the prefix.
                            if (pcCif.length() == 9)
                                pcCif = pcCif.substring(0, 8);

                            pcNumero = pcCif.substring(1, 8);

                            if ((pcNumero.length() > 7) || (pcNumero.length() == 0) || (!MdShared.isNumerico(pcNumero,0)))
                                plError = true;
                            else{
                                // X, Y and Z prepend 0, 1 and 2 for the calculation only, while L,
                                // K and M prepend nothing. "X1234567" gives 01234567, and 1234567
                                // % 23 = 19 gives "L", so the result is "X1234567L".
                                if (pcCif1.equals("X"))
                                    pcNumero = "0" + pcNumero;

                                if (pcCif1.equals("Y"))
                                    pcNumero = "1" + pcNumero;

                                if (pcCif1.equals("Z"))
                                    pcNumero = "2" + pcNumero;

                                pdCoc = Double.parseDouble(pcNumero);

                                if ((pdCoc > 0) && (pdCoc < 100000000)) {
                                    // The result keeps the original prefix letter and the seven
                                    // digits without the prepended digit, followed by the computed
                                    // letter.
                                    pcNumero = pcCif.substring(1, 8);
                                    pdCoc = pdCoc % 23;
                                    piFinal = (int) pdCoc;
                                    fxCifRet = pcCif1 + pcNumero + pcDivisor.substring(piFinal, piFinal + 1);
                                }
                            }
                    } else {
                        // Any other first character is rejected and the result stays "".
                        plError = true;
                    }
                }
            }

        } catch (Exception e) {
            plError = true;
        }

        // lYaCalculado is set even when a branch returned "" without flagging an error.
        if (!plError)
            lYaCalculado = true;

        return fxCifRet;
    }

    /**
     * Computes the company-id control for a letter plus seven digits. It returns the id unchanged
     * when the ninth character already matches, with the control appended when only eight
     * characters were given, and "" otherwise. For "B1234567", doubled digits at positions 1, 3, 5
     * and 7 give 2+6+1+5=14, positions 2, 4 and 6 add 12, and the total 26 gives control (10 - 6)
     * % 10 = 4, so the result is "B12345674".
     */
    private String fxEmpresaCIF(String pcCIF){

        String pcCifB,fxEmpresaCIFRet="";
        String pcVControl,pcVControl1,pcVControl2;
        double pdVControl=0;
        int pnContBarras,pnCarA,pnCarB,pnCarC,pnCarD,piX,piX2,piX1;

        try {
            // The ninth character, when present, is the control the caller supplied. An
            // eight-character id has none.
            if (pcCIF.length() > 8)
                pcVControl = pcCIF.substring(8, 9);
            else
                pcVControl = "";

            piX = 1;
            pdVControl = 0;
            piX2 = 0;

            // Runs three passes with piX at 1, 3 and 5. Each pass adds the digit at position piX+1
            // (2, 4, 6) to piX2, and the digit sum of twice the digit at piX (1, 3, 5) to
            // pdVControl. A digit 7, for example, doubles to 14 and adds 1 + 4 = 5.
            while (piX < 6) {

                pnCarA = (piX + 1);
                pnCarB = (pnCarA + 1);
                piX += 2;
                // A non-digit character reads as 0 through StringToInteger, so it contributes
                // nothing to the sums.
                piX1 = StringToInteger(pcCIF.substring(pnCarA, pnCarB));
                piX2 += piX1;
                pnCarC = StringToInteger(pcCIF.substring(piX - 2, piX - 1)) * 2;
                pdVControl += Trunca(0, pnCarC % 10);
                pnCarD = (int) Trunca(0, pnCarC / 10);
                pdVControl += pnCarD;
            }

            // Position 7 is doubled and digit-summed outside the loop, completing the four odd
            // positions.
            pdVControl += Trunca(0, StringToInteger(pcCIF.substring(7, 8)) * 2 % 10);
            pdVControl +=  Trunca(0, StringToInteger(pcCIF.substring(7, 8)) * 2 / 10);
            // Ten minus the last digit of the total, with 10 folded back to 0. A total of 26 gives
            // 4, and a total of 30 gives 0.
            pnContBarras = (10 - (piX2 + (((int) (pdVControl)))) % 10) % 10;
            pcCifB = pcCIF.substring(0, 1);

            // For these leading letters the control is a letter taken from "ABCDEFGHIJ" at index
            // control-1. A control of 0 is turned into 10 first, so it gives J.
            if (pcCifB.equals("K") || pcCifB.equals("P") || pcCifB.equals("Q") || pcCifB.equals("R") || pcCifB.equals("S") || pcCifB.equals("W")) {

                if (pnContBarras == 0){
                    pnContBarras = 10;
                    pcVControl1 = "ABCDEFGHIJ".substring(pnContBarras - 1, pnContBarras);
                    pcVControl2 = "ABCDEFGHIJ".substring(pnContBarras - 1, pnContBarras);
                } else {
                    pcVControl1 = "ABCDEFGHIJ".substring(pnContBarras - 1, pnContBarras);
                    pcVControl2 = "ABCDEFGHIJ".substring(pnContBarras - 1, pnContBarras);
                }
            } else {

                // For the remaining first letters both the digit and, when the control is 0, "9"
                // are accepted. A, B, E and H accept only the digit.
                if ((!pcCifB.equals("A") && !pcCifB.equals("B")) && !pcCifB.equals("E") && !pcCifB.equals("H")) {

                    pcVControl1 = String.valueOf(pnContBarras);

                    if (pnContBarras == 0)
                        pnContBarras = 9;

                    pcVControl2 = String.valueOf(pnContBarras);
                } else {
                    pcVControl1 = String.valueOf(pnContBarras);
                    pcVControl2 = String.valueOf(pnContBarras);
                }
            }

            // When the supplied control matches neither accepted form, a non-empty wrong control
            // gives "", so "B12345679" is rejected. A missing control is appended only when the
            // result would be exactly nine characters.
            if (!pcVControl.trim().equals(pcVControl1) && !pcVControl.trim().equals(pcVControl2)) {

                if (!pcVControl.trim().equals("") || (pcCIF.length() + pcVControl1.length() != 9))
                    pcCIF = "";
                else
                    pcCIF += pcVControl1;
            }

            return pcCIF;

        }catch (Exception e){
            // Input too short for the fixed positions throws here and yields "", which fxCif
            // treats as invalid.
            return fxEmpresaCIFRet;
        }
    }

    /**
     * Parses a digit string and gives 0 for anything that is not an integer. The comma replacement
     * turns "1,5" into "1.5", which also gives 0.
     */
    private int StringToInteger(String numero) {
        int num = 0;
        try {
            numero = numero.trim().replace(",", ".");
            num = Integer.parseInt(numero);
        } catch (NumberFormatException e) {
            return 0;
        }
        return num;
    }

    /**
     * Every call in this class passes 0 digits, which drops the fractional part through an int
     * cast, so 1.4 becomes 1.0.
     */
    public double Trunca(int pnDigitos, double pnNumero) {

        if (pnDigitos == 0) {
            pnNumero = (int) pnNumero;
        } else {
            for (int i = 0; i < pnDigitos; i++) {
            }
            pnNumero = (int) pnNumero * 0 / 0;
        }
        return pnNumero;
    }


    @Override
    protected void onPause()

    {
        super.onPause();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Stops GPS and closes the database when the activity is destroyed. The isOpen check skips a
     * database that Salida already closed.
     */
    @Override
    protected void onDestroy()
    {
        if(ServGPS!=null){
            ServGPS.stopUsingGPS();
            ServGPS=null;
        }

        if (db != null && db.isOpen()) {
            db.close();
            myBDAdapter.close();
        }
        super.onDestroy();
    }

    /**
     * Both coarse and fine location must be granted. Otherwise the permissions are requested and
     * false is returned, so ServGPS is not created in onCreate; onRequestPermissionsResult creates
     * it once the user grants them.
     */
    private boolean PermisoUbicacion()
    {
        boolean permiso=false;


        if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED&&ActivityCompat.checkSelfPermission(this, permissions[1]) == PackageManager.PERMISSION_GRANTED)
        {
            permiso=true;
        }
        else
        {
            ActivityCompat.requestPermissions(this, permissions, MULTIPLE_PERMISSIONS_REQUEST_CODE);

        }
        return permiso;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults)
    {
        // btDireccion is switched here, and ServGPS is created once the permissions are granted.
        if (requestCode == MULTIPLE_PERMISSIONS_REQUEST_CODE)
        {
            // grantResults can be empty when the permission request is interrupted, so its length
            // is checked before both entries are read.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED&&grantResults[1]==PackageManager.PERMISSION_GRANTED)
            {
                btDireccion.setEnabled(true);
                if (ServGPS == null) ServGPS = new ServicioGPS2(this);
            }
            else
            {
                // Without both permissions no GPS position can be read, so the address button is
                // disabled and the user is told why.
                btDireccion.setEnabled(false);
                Toast.makeText(this, " No tienes Permisor ubicacion",Toast.LENGTH_LONG).show();
            }
        }

    }
}
