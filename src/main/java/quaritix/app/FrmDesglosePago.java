/*
 * Splits an amount, passed in as the pdPagado extra, over a set of amount fields (etEfectivo,
 * etTarjeta, etAppMovil, etTalon, etPagare, etTransferencia, etPicos, etNoEfec), shows their
 * running total in etsuma and, on accept, checks that total against the amount through
 * ControlCobrado. onCreate opens the database, loads the general record and agent, reads the
 * "parametros" preferences, wires the listeners in Eventos and fills the fields in RellenarDatos,
 * in that order. The card button loads the saved terminal, initializes the card SDK and, from its
 * completion callback, starts FrmPagoTarjeta. That screen's reply arrives in onActivityResult,
 * which writes an audit row and locks the card field. Accepting stores the amounts in preferences
 * and returns them with result code 1, while the exit button returns RESULT_CANCELED.
 */
package quaritix.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.lanranex.ecoa10.Device;
import com.lanranex.ecoa10.DeviceBluetooth;
import com.lanranex.ecoa10.DeviceSerial;
import com.lanranex.ecoa10.DeviceTcpip;
import com.lanranex.ecoa10.EcoA10;
import com.lanranex.ecoa10.Environment;
import com.lanranex.ecoa10.Events;
import com.lanranex.ecoa10.Information;
import com.lanranex.ecoa10.LogLevel;

import java.util.Calendar;
import java.util.Locale;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.uti.DatePickerFragment;
import quaritix.uti.ServicioGPS;

import static quaritix.beans.MdShared.Redondea;
import static quaritix.beans.MdShared.StringToFloat;
import static quaritix.beans.MdShared.bSuma;
import static quaritix.beans.MdShared.fFormataVer;
import static quaritix.beans.MdShared.isNumerico;

/**
 * Implements the SDK's initialization and log callbacks so the activity can pass itself to
 * EcoA10.initialize as both listeners.
 */
public class FrmDesglosePago extends Activity implements Events.Initialization,Events.Log   {

    private EditText etCobrado, etEfectivo, etTarjeta, etAppMovil, etTalon, etPagare, etTransferencia, etPicos, etNoEfec,etPagareNUm,etPagareVto,etsuma;
    private Button btnAceptar,btnSalir,btnPagare,btnFecha,btnTarjeta,btnMenos;
    private LinearLayout lydatopaga,lypagare;

    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private General oGeneral;
    private Agente oAgente;

    private TextView tvTitulo;

    /**
     * Values taken from the intent extras. After RellenarDatos only two are read again:
     * ControlCobrado compares against pdCobrado, and pdEfectivo is reloaded from etEfectivo by
     * TotalSuma, but only when plMultiple is set.
     */
    private float pdCobrado,pdEfectivo,pdTarjeta,pdAppsMovil,pdTalon,pdPagare,pdTransferencia,pdPicos,pdOtros;
    private String pcPagareNUM,pcPagareVto,pcCliente;
    /**
     * plBtnPagare keeps its default true and plMultiple its default false unless the pantCobro
     * extra is true.
     */
    private Boolean  plCobros=false;
    private Boolean  plBtnPagare=true;
    private Boolean  plMultiple=false;
    private int piDeCli;
    /**
     * Request codes: 1 for FrmMensaje notices and 2 for FrmPagoTarjeta. Of these, onActivityResult
     * acts only on 2.
     */
    private int piResulMensaje=1;
    private int piResulTarjeta=2;
    /**
     * Splash shown while the SDK initializes. Both init callbacks dismiss it, so it must be
     * assigned before initialize is called.
     */
    ProgressDialog progressDialog;
    /**
     * Set by loadSavedDevice. It keeps an earlier device when the stored settings build no new
     * one.
     */
    Device selectedDevice = null;
    /**
     * True once FrmPagoTarjeta has returned RESULT_OK. While it is true, the exit button asks for
     * confirmation before leaving.
     */
    private Boolean plCobradoTarje=false;

    public ServicioGPS ServGPS;
    /**
     * Loaded from the sdGPS preference in leeParametros. GrabarAuditoria decides on each call
     * whether to create a ServicioGPS from it.
     */
    public boolean plshServicioGPS=false;

    /**
     * pcShEmisor is passed through Integer.parseInt as the terminal number in audit rows, so it
     * must hold an integer or the card audit paths throw NumberFormatException.
     */
    private String pcShEmisor,pcShEmpresa,pcShDelegacion,pcShLicencia;
    /**
     * customDialog and handler belong to DialogoAviso.
     */
    private Dialog customDialog = null;
    private Handler handler = null;
    /**
     * plResul holds the last Si/No answer from DialogoAviso. plDispositivo records whether
     * loadSavedDevice found a usable terminal.
     */
    private boolean plResul = false,plDispositivo=true;


    /**
     * Builds the screen in a fixed order: views, extras, database, general data, preferences,
     * visibility rules, listeners, then values. On a database or load failure it shows a toast and
     * closes through Salida.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_desglosecob);

        etCobrado = findViewById(R.id.etCobrado);
        etEfectivo = findViewById(R.id.etefectivo);
        etTarjeta = findViewById(R.id.ettarjeta);
        etAppMovil = findViewById(R.id.etappmovil);
        etTalon = findViewById(R.id.ettalon);
        etPagare = findViewById(R.id.etpagare);
        etTransferencia = findViewById(R.id.ettransferencia);
        etPicos = findViewById(R.id.etpicos);
        etNoEfec = findViewById(R.id.etnoefe);
        etPagareNUm=findViewById(R.id.etNumero);
        etPagareVto=findViewById(R.id.etFechaVto);
        etsuma=findViewById(R.id.etsuma);
        lydatopaga=findViewById(R.id.lydatopaga);
        lypagare=findViewById(R.id.lypagare);

        btnAceptar=findViewById(R.id.btnAceptar);
        btnSalir=findViewById(R.id.btnSalir);
        btnPagare=findViewById(R.id.btnPagare);
        tvTitulo=findViewById(R.id.tvTitulo);
        btnFecha=findViewById(R.id.btnfecha);
        btnTarjeta=findViewById(R.id.btnTarjeta);
        btnMenos=findViewById(R.id.btnMenos);

        // The due date can only be set through the date picker, never typed.
        etPagareVto.setEnabled(false);

        //CARGAMOS SERVICIOGPS
        ServGPS=null;
        // ServGPS is created here only if plshServicioGPS is already true at this point.
        // GrabarAuditoria creates its own instance on every call anyway.
        if (plshServicioGPS) {
            ServGPS = new ServicioGPS(FrmDesglosePago.this);
        }

// RECOGER VARIABLES DEL INTENT

        Bundle b = getIntent().getExtras();
        // The caller must pass extras, since b is used without a check. pantCobro selects
        // collection mode and gates reading of the btnPagare and multiple flags.
        plCobros = b.getBoolean("pantCobro");
        if (plCobros) {
            plBtnPagare = b.getBoolean("btnPagare");
            plMultiple = b.getBoolean("multiple");
        }

        // Requests storage permission on API 23 and above. Startup does not wait for the answer.
        isStoragePermissionGranted();

        // pdPagado becomes pdCobrado, the target every total is compared against. Missing float
        // keys read as 0.
        pdCobrado = b.getFloat("pdPagado");
        pdEfectivo = b.getFloat("pdEfectivo");
        pdAppsMovil = b.getFloat("pdAppsMovil");
        pdTarjeta = b.getFloat("pdTarjeta");
        pdTalon = b.getFloat("pdTalon");
        pdPagare = b.getFloat("pdPagare");
        pdTransferencia = b.getFloat("pdTransferencia");
        pdPicos = b.getFloat("pdPicos");
        pdOtros = b.getFloat("pdOtros");
        pcPagareNUM = b.getString("pcPagareNUM");
        pcPagareVto = b.getString("pcPagareVto");
        pcCliente = b.getString("pcCliente");
        piDeCli = b.getInt("piDeCli");


        // AbrirBD must succeed first, because CargaGenerales uses the db, gestorGEN and gestorAGE
        // it creates.
        if (AbrirBD()) {
            if (CargaGenerales()) {
               leeParametros();
               // btnPagare appears only in collection mode. When the btnPagare extra is false, the
               // whole pagare block is hidden and, in multiple mode, etEfectivo is made editable.
               if (plCobros) { btnPagare.setVisibility(View.VISIBLE); } else {btnPagare.setVisibility(View.GONE); }
               if (!plBtnPagare) {
                   lydatopaga.setVisibility(View.GONE);
                   btnPagare.setVisibility(View.GONE);
                   lypagare.setVisibility(View.GONE);
                   if (plMultiple) { etEfectivo.setEnabled(true);}
               }

                // Listeners are attached before RellenarDatos, so its setText calls already fire
                // the TextWatchers and give etsuma its first total.
                Eventos();
                RellenarDatos();
                // Focus starts on cash in multiple mode and on the card field otherwise.
                if (plMultiple) {etEfectivo.requestFocus(); } else {etTarjeta.requestFocus();}

            } else {
                Toast.makeText(FrmDesglosePago.this, "FrmAgruPrimLin - Error Cargando generales", Toast.LENGTH_SHORT).show();
                Salida();
            }
        } else {
            Toast.makeText(FrmDesglosePago.this, "FrmAgruPrimLin - Error Abrir BD", Toast.LENGTH_SHORT).show();
            Salida();
        }

    }// FIN ONCREATE


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returning result first clears plCobradoTarje. Only request code 2 with RESULT_OK
        // sets it again, so a later FrmMensaje or pagare reply also clears it.
        super.onActivityResult(requestCode, resultCode, data);
        plCobradoTarje=false;
        if (requestCode == piResulTarjeta) {
            if(resultCode== Activity.RESULT_OK){
                plCobradoTarje=true;
                // The datostarje extra is stored as the data of a type 957 audit row. The card
                // field is then disabled so the paid amount can't be edited afterwards.
                String datos=data.getStringExtra("datostarje");
                GrabarAuditoria(957,pcCliente,piDeCli,0,0,datos,"",oAgente.getCentro(),Integer.parseInt(pcShEmisor),0.00f,0.00f,"COBRO TARJETA ACEPTADO");
                etTarjeta.setEnabled(false);
                etAppMovil.requestFocus();
              }
            else
                {
                plCobradoTarje = false;
                  }
           }
    }


    //region AUX

    private void RellenarDatos() {
        // Writes the extras into the fields with two decimals. Each setText fires that field's
        // TextWatcher, if it has one, which recomputes etsuma.
        etCobrado.setText(fFormataVer(pdCobrado, 2));

        etEfectivo.setText(fFormataVer(pdEfectivo, 2));
        etTarjeta.setText(fFormataVer(pdTarjeta, 2));
        etAppMovil.setText(fFormataVer(pdAppsMovil, 2));
        etTalon.setText(fFormataVer(pdTalon, 2));
        etPagare.setText(fFormataVer(pdPagare, 2));
        etTransferencia.setText(fFormataVer(pdTransferencia, 2));
        etPicos.setText(fFormataVer(pdPicos, 2));
        etNoEfec.setText(fFormataVer(pdOtros, 2));
        etPagareNUm.setText(String.valueOf(pcPagareNUM));
        etPagareVto.setText(String.valueOf(pcPagareVto));
    }

    /**
     * Wires every listener. Each amount field reformats itself to two decimals on losing focus,
     * and most also refresh etsuma on every edit through a TextWatcher. etEfectivo and etCobrado
     * have only the focus listener.
     */
    private void Eventos() {

        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(plCobradoTarje){
                    // DialogoAviso with plspera true blocks here in a nested loop until Si or No
                    // is tapped, so plResul already holds the answer on the next line.
                    DialogoAviso("MENSAJE","Cobro con tarjeta aceptado", "\u00bfDesea continuar?", true);

                    if (plResul) {
                        plCobradoTarje=true;
                        // On Si the abandoned card payment is audited as type 956 before
                        // cancelling. On No the screen stays open and the flag stays set.
                        GrabarAuditoria(956,pcCliente,piDeCli,0,0,"","",oAgente.getCentro(),Integer.parseInt(pcShEmisor),0.00f,0.00f,"COBRO TARJETA ACEPTADO NO GUARDADO");
                        setResult(RESULT_CANCELED);
                        Salida();
                       }
                } else {
                    setResult(RESULT_CANCELED);
                    Salida();
                }
            }
        });


        // First of two watchers on etPagare. Outside collection mode a positive amount shows
        // lydatopaga, and anything else, including a negative amount, hides it. The second
        // watcher, further down, updates etsuma.
        etPagare.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                if (StringToFloat(etPagare.getText().toString().trim())>0 && (!plCobros)){
                    lydatopaga.setVisibility(View.VISIBLE);
                } else {
                    lydatopaga.setVisibility(View.GONE);
                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });



        btnFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        // Accept runs the full check and exit logic in ComprobarAceptar.
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComprobarAceptar();
            }
        });


        etTarjeta.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    etTarjeta.setText(fFormataVer(StringToFloat(etTarjeta.getText().toString()), 2));
                    etsuma.setText(fFormataVer(TotalSuma(), 2));
                }
            }
        });

        // The card payment starts only when the total equals the amount (0), or is below it
        // outside multiple mode (-2). Over the amount (-1) shows a notice. A -3 result, short in
        // multiple mode, does nothing.
        btnTarjeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int re=ControlCobrado();
                if (re == 0 || re==-2) {
                    // Normalizes the field text first, because lanzarPagoConTarjeta later strips
                    // marks from this text to get the amount in cents.
                    etTarjeta.setText(fFormataVer(StringToFloat(etTarjeta.getText().toString()), 2));

                    // Sets selectedDevice and plDispositivo from preferences; initialization needs
                    // both.
                    loadSavedDevice();

                    if (plDispositivo){
                    // Display splash while initializing SDK
                    progressDialog = ProgressDialog.show(FrmDesglosePago.this, "Initializing Device", "Please wait...");
                    // The environment is set before initialize. The result comes back
                    // asynchronously through onInitializationComplete or onInitializationError.
                    EcoA10.setEnvironment(Environment.REAL); //Set Environment here
                    // Initialize device
                    EcoA10.initialize(selectedDevice, FrmDesglosePago.this, FrmDesglosePago.this);
                    } else {
                        Aviso("Aviso", "Debe seleccionar el dispositivo en Utilitarios");
                    }


                } else if (re==-1) {
                    Aviso("Aviso", "Importe superior al cobrado");
                }
            }
        });

        etCobrado.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    // Reformatting etCobrado changes only the shown text. ControlCobrado keeps
                    // comparing against pdCobrado from the extras.
                    etCobrado.setText(fFormataVer(  StringToFloat(etCobrado.getText().toString()), 2));
                    etsuma.setText(fFormataVer(TotalSuma(), 2));
                }
            }
        });

        etEfectivo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    // In multiple mode, this call to TotalSuma is where a cash edit reaches
                    // pdEfectivo, since etEfectivo has no TextWatcher.
                    etEfectivo.setText(fFormataVer(  StringToFloat(etEfectivo.getText().toString()), 2));
                    etsuma.setText(fFormataVer(TotalSuma(), 2));
                }
            }
        });

        etAppMovil.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    etAppMovil.setText(fFormataVer(  StringToFloat(etAppMovil.getText().toString()), 2));
                    etsuma.setText(fFormataVer(TotalSuma(), 2));
                }
            }
        });

        etTalon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    etTalon.setText(fFormataVer(  StringToFloat(etTalon.getText().toString()), 2));
                    etsuma.setText(fFormataVer(TotalSuma(), 2));
                }
            }
        });

        etPagare.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    etPagare.setText(fFormataVer(  StringToFloat(etPagare.getText().toString()), 2));
                    etsuma.setText(fFormataVer(TotalSuma(), 2));
                }
            }
        });


        etTransferencia.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    etTransferencia.setText(fFormataVer(  StringToFloat(etTransferencia.getText().toString()), 2));
                    etsuma.setText(fFormataVer(TotalSuma(), 2));
                }
            }
        });

        etPicos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    etPicos.setText(fFormataVer(  StringToFloat(etPicos.getText().toString()), 2));
                    etsuma.setText(fFormataVer(TotalSuma(), 2));
                }
            }
        });

        etNoEfec.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    etNoEfec.setText(fFormataVer(  StringToFloat(etNoEfec.getText().toString()), 2));
                    etsuma.setText(fFormataVer(TotalSuma(), 2));
                }
            }
        });

        // These watchers fire on every keystroke and on every programmatic setText, including the
        // reformatting in the focus listeners and btnMenos, so etsuma follows the latest text.
        etTarjeta.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                etsuma.setText(fFormataVer(TotalSuma(), 2));
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        etTalon.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                etsuma.setText(fFormataVer(TotalSuma(), 2));
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });


        etAppMovil.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                etsuma.setText(fFormataVer(TotalSuma(), 2));
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Second watcher on etPagare; both watchers run on each change.
        etPagare.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                etsuma.setText(fFormataVer(TotalSuma(), 2));
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        etTransferencia.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                etsuma.setText(fFormataVer(TotalSuma(), 2));
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        etPicos.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                etsuma.setText(fFormataVer(TotalSuma(), 2));
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        etNoEfec.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                etsuma.setText(fFormataVer(TotalSuma(), 2));
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Opens FrmVPPagare for any non-zero pagare amount, negative included. A zero amount only
        // shows a notice.
        btnPagare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringToFloat(etPagare.getText().toString())!= 0) {
                    NewPagare(StringToFloat(etPagare.getText().toString()),"");
                } else {
                    Aviso("AVISO", "Debe introducir el importe de pagare");
                }
            }
        });

        // Flips the sign of whichever amount field has focus, provided its text passes isNumerico
        // with two decimals. etEfectivo and etCobrado are not covered. The handler relies on the
        // field keeping focus while the button is tapped, which holds because buttons don't take
        // focus in touch mode by default.
        btnMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (etTarjeta.hasFocus()) {
                   if (isNumerico(etTarjeta.getText().toString().trim(),2)) {
                       float val = StringToFloat(etTarjeta.getText().toString());
                       etTarjeta.setText(fFormataVer(0.00f - val, 2));
                   }
               }

                if (etTalon.hasFocus()) {
                    if (isNumerico(etTalon.getText().toString().trim(),2)) {
                        float val = StringToFloat(etTalon.getText().toString());
                        // The new text fires the field's watcher. With etsuma at 100 and etTalon
                        // at 25, etTalon becomes -25 and etsuma drops to 50, twice the old value
                        // lower.
                        etTalon.setText(fFormataVer(0.00f - val, 2));
                    }
                }

                if (etAppMovil.hasFocus()) {
                    if (isNumerico(etAppMovil.getText().toString().trim(),2)) {
                        float val = StringToFloat(etAppMovil.getText().toString());
                        etAppMovil.setText(fFormataVer(0.00f - val, 2));
                    }
                }

                if (etPagare.hasFocus()) {
                    if (isNumerico(etPagare.getText().toString().trim(),2)) {
                        float val = StringToFloat(etPagare.getText().toString());
                        etPagare.setText(fFormataVer(0.00f - val, 2));
                    }
                }

                if (etTransferencia.hasFocus()) {
                    if (isNumerico(etTransferencia.getText().toString().trim(),2)) {
                        float val = StringToFloat(etTransferencia.getText().toString());
                        etTransferencia.setText(fFormataVer(0.00f - val, 2));
                    }
                }

                if (etPicos.hasFocus()) {
                    if (isNumerico(etPicos.getText().toString().trim(),2)) {
                        float val = StringToFloat(etPicos.getText().toString());
                        etPicos.setText(fFormataVer(0.00f - val, 2));
                    }
                }

                if (etNoEfec.hasFocus()) {
                    if (isNumerico(etNoEfec.getText().toString().trim(),2)) {
                        float val = StringToFloat(etNoEfec.getText().toString());
                        etNoEfec.setText(fFormataVer(0.00f - val, 2));
                    }
                }

            }
        });

    }//FIIN EVENTOS

    /**
     * Saves the breakdown to the same "parametros" preferences that leeParametros and
     * loadSavedDevice read. commit writes synchronously, so the values are stored before the
     * screen closes. Cash and the collected amount are not stored here; in collection mode they
     * are returned only in the result intent.
     */
    private void GrabarShares() {
        android.content.SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        prefe.edit().putFloat("pdAppsMovil", StringToFloat(etAppMovil.getText().toString()))
                .putFloat("pdTarjeta", StringToFloat(etTarjeta.getText().toString()))
                .putFloat("pdTalon", StringToFloat(etTalon.getText().toString()))
                .putFloat("pdPagare", StringToFloat(etPagare.getText().toString()))
                .putFloat("pdTransferencia", StringToFloat(etTransferencia.getText().toString()))
                .putFloat("pdPicos", StringToFloat(etPicos.getText().toString()))
                .putFloat("pdOtros", StringToFloat(etNoEfec.getText().toString()))
                .putString("pcPagareNUM", etPagareNUm.getText().toString())
                .putString("pcPagareVto", etPagareVto.getText().toString()).commit();
    }


    /**
     * Closes the database and its helper, then finishes. The exit and accept paths end here, so
     * nothing may use db afterwards.
     */
    private void Salida() {
        if (db != null) {
            db.close();
        }
        myBDAdapter.close();
        finish();
    }

    /**
     * Loads the general record, then the agent it names through getAge, and builds both audit
     * managers on the open db. Any exception shows a toast and returns false, which onCreate
     * treats as fatal.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
//CARGAR AGENTE
            oAgente=gestorAGE.leeAgente(oGeneral.getAge());
            gestorAUDI=new GestorAuditoria(db);
            gestorAUDIGPS=new GestorAuditoriaGPS(db);

        } catch (Exception e) {
            Toast.makeText(FrmDesglosePago.this, "CargaGenerales() " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


    /**
     * Opens the writable database plus the general and agent managers. It returns false on any
     * exception, after a toast with the exception's message.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(FrmDesglosePago.this);
            db = myBDAdapter.getWritableDatabase();
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
        } catch (Exception e) {
            Toast.makeText(FrmDesglosePago.this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


    /**
     * Formats the picked date as day/month/year with two-digit day and month. month is zero-based,
     * hence the +1: day 5 with month index 2 gives "05/03/" followed by the year.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            etPagareVto.setText(String.format(Locale.getDefault(), "%02d", dayOfMonth)
                    + "/" + String.format(Locale.getDefault(), "%02d", (month+1)) + "/" + String.valueOf(year));
        }
    };


    /**
     * Seeds the picker with today's year, month and day through its arguments, passes ondate as
     * the callback and shows it through the platform fragment manager.
     */
    private void showDatePicker()
    {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        date.show(getFragmentManager(), "datePicker");
    }

    /**
     * Non-blocking notice with a single Aceptar button. It returns at once, unlike DialogoAviso
     * with plspera, and setCancelable(false) stops back presses and outside taps from closing it.
     */
    public void Aviso(String titulo, String mensaje) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        alertDialogBuilder.setTitle(titulo);
        alertDialogBuilder.setMessage(mensaje)
                .setCancelable(false)
                .setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Reads the emisor, empresa, delegacion, sdGPS and licencia keys, defaulting to empty strings
     * and false. A failure only shows a toast and leaves earlier values in place.
     */
    public void leeParametros() {

        String PARAMETROS_ECO="parametros";
        try {

            android.content.SharedPreferences settings = getSharedPreferences(PARAMETROS_ECO, Context.MODE_PRIVATE);
            pcShEmisor = settings.getString("emisor","");
            pcShEmpresa = settings.getString("empresa","");
            pcShDelegacion = settings.getString("delegacion","");
            plshServicioGPS = settings.getBoolean("sdGPS",false);
            pcShLicencia = settings.getString("licencia","");


        } catch (Exception ex)   {
            Toast.makeText(FrmDesglosePago.this, "leeParametros() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a Si/No dialog and, with plspera, blocks the caller. The handler's callback throws a
     * RuntimeException, while Looper.loop below runs the main message loop nested inside this
     * call. When a button posts its message, the throw ends the nested loop and is caught, so the
     * method returns with plResul already set.
     */
    @SuppressLint("HandlerLeak")
    public void DialogoAviso(String titulo, String msj1,String msj2,boolean plspera) {

        if (plspera) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw (new RuntimeException());
                }
            });
        }

        customDialog = new Dialog(FrmDesglosePago.this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tv = customDialog.findViewById(R.id.tvTitulo);
        tv.setText(titulo);

        TextView tvMsj1 = customDialog.findViewById(R.id.tvMsj1);
        tvMsj1.setText(msj1);

        TextView tvMsj2 = customDialog.findViewById(R.id.tvMsj2);
        tvMsj2.setText(msj2);

        LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

        tvMsj1.setText(msj1);

        // Only the Si/No row is shown; the single-button row stays hidden.
        lyBtYN.setVisibility(View.VISIBLE);
        lyBtAcep.setVisibility(View.GONE);

        Button btNo = customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // plResul is set before the message is posted, so it holds the answer when the
                // waiting caller resumes.
                plResul=false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        Button btSi = customDialog.findViewById(R.id.btSi);
        btSi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                plResul=true;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        customDialog.show();

        if (plspera) {
            try {
                Looper.loop();
            } catch (RuntimeException e2) {
            }
        }
    }

//FIN DE AUX

    private void ComprobarAceptar() {
        // Acts on ControlCobrado. A result of 0 returns the breakdown, -1 and -3 open FrmMensaje
        // and keep the screen, and -2 saves and closes. Results use code 1, RESULT_FIRST_USER,
        // which the caller must check for rather than RESULT_OK.
        int re=ControlCobrado();
               if (re==0) { // EL IMPORTE ES IGUAL
                    if (plCobros) {
                        // In collection mode a non-zero pagare needs at least one row in
                        // TmpPagares. Otherwise FrmMensaje reports missing data and the method
                        // returns without closing.
                        if (ComprobarDatosPagare()) {
                            GrabarShares();
                            Intent intent = new Intent();
                            // The number and due date are put as CharSequence extras (the Editable
                            // itself) and the amounts as floats. Only collection mode adds the
                            // collected amount and cash.
                            intent.putExtra("pcPagareNUMDes", etPagareNUm.getText());
                            intent.putExtra("pcPagareVtoDes", etPagareVto.getText());
                            intent.putExtra("pdAppsMovilDes", StringToFloat(etAppMovil.getText().toString()));
                            intent.putExtra("pdTarjetaDes", StringToFloat(etTarjeta.getText().toString()));
                            intent.putExtra("pdTalonDes", StringToFloat(etTalon.getText().toString()));
                            intent.putExtra("pdPagareDes", StringToFloat(etPagare.getText().toString()));
                            intent.putExtra("pdTransferenciaDes", StringToFloat(etTransferencia.getText().toString()));
                            intent.putExtra("pdPicosDes", StringToFloat(etPicos.getText().toString()));
                            intent.putExtra("pdOtrosDes", StringToFloat(etNoEfec.getText().toString()));
                            //Pasar el importe cobrado y efectivo si es multiple
                            intent.putExtra("pdCobrado", StringToFloat(etCobrado.getText().toString()));
                            intent.putExtra("pdEfectivo", StringToFloat(etEfectivo.getText().toString()));
                            setResult(1, intent);

                        } else {
                            Intent intent = new Intent(FrmDesglosePago.this, FrmMensaje.class);
                            intent.putExtra("titulo", "AVISO");
                            intent.putExtra("tv1", "Faltan datos del pagare");
                            intent.putExtra("tv2", "");
                            intent.putExtra("tv3", "");
                            intent.putExtra("Ventana", "FrmDesglosePAgo");
                            startActivityForResult(intent, piResulMensaje);
                            return;
                        }
                    } else { //GUARDAN LOS PAGARES
                        //Para que grabe los parametros
                        if (isNumerico(etPagare.getText().toString(),2)) {
                            if (StringToFloat(etPagare.getText().toString()) == 0) {
                                etPagareNUm.setText("");
                                etPagareVto.setText("");
                            }
                        } else  {
                            etPagareNUm.setText("");
                            etPagareVto.setText("");
                        }
                        GrabarShares();
                        Intent intent = new Intent();
                        intent.putExtra("pcPagareNUMDes", etPagareNUm.getText());
                        intent.putExtra("pcPagareVtoDes", etPagareVto.getText());
                        intent.putExtra("pdAppsMovilDes", StringToFloat(etAppMovil.getText().toString()));
                        intent.putExtra("pdTarjetaDes", StringToFloat(etTarjeta.getText().toString()));
                        intent.putExtra("pdTalonDes", StringToFloat(etTalon.getText().toString()));
                        intent.putExtra("pdPagareDes", StringToFloat(etPagare.getText().toString()));
                        intent.putExtra("pdTransferenciaDes", StringToFloat(etTransferencia.getText().toString()));
                        intent.putExtra("pdPicosDes", StringToFloat(etPicos.getText().toString()));
                        intent.putExtra("pdOtrosDes", StringToFloat(etNoEfec.getText().toString()));
                        setResult(1, intent);
                        }
                    Salida();
               } else if (re == -1) {
                   Intent intent = new Intent(FrmDesglosePago.this, FrmMensaje.class);
                   intent.putExtra("titulo", "AVISO");
                   intent.putExtra("tv1", "Total recogido superior al Pagado Total");
                   intent.putExtra("tv2", "");
                   intent.putExtra("tv3", "");
                   intent.putExtra("Ventana", "FrmDesglosePAgo");
                   startActivityForResult(intent, piResulMensaje);
               } else if (re == -2) {   //SI DEJA EN BLANCO O NO PAGA TODO EL IMPORTE SOLO NO GRABA EL PAGARE
                   if (plCobros) {
                       GrabarShares();  // SOLO PARA QUE SALVE EL IMPORTE DEL PAGARE
                   } else {
                       GrabarShares();
                       Intent intent = new Intent();
                       intent.putExtra("pcPagareNUMDes", etPagareNUm.getText());
                       intent.putExtra("pcPagareVtoDes", etPagareVto.getText());
                       intent.putExtra("pdAppsMovilDes", StringToFloat(etAppMovil.getText().toString()));
                       intent.putExtra("pdTarjetaDes", StringToFloat(etTarjeta.getText().toString()));
                       intent.putExtra("pdTalonDes", StringToFloat(etTalon.getText().toString()));
                       intent.putExtra("pdPagareDes", StringToFloat(etPagare.getText().toString()));
                       intent.putExtra("pdTransferenciaDes", StringToFloat(etTransferencia.getText().toString()));
                       intent.putExtra("pdPicosDes", StringToFloat(etPicos.getText().toString()));
                       intent.putExtra("pdOtrosDes", StringToFloat(etNoEfec.getText().toString()));
                       setResult(1, intent);
                   }
                   Salida();
               } else if (re == -3) {
                   Intent intent = new Intent(FrmDesglosePago.this, FrmMensaje.class);
                   intent.putExtra("titulo", "AVISO");
                   intent.putExtra("tv1", "El importe de los metodos de pago debe ser igual al cobrado");
                   intent.putExtra("tv2", "");
                   intent.putExtra("tv3", "");
                   intent.putExtra("Ventana", "FrmDesglosePAgo");
                   startActivityForResult(intent, piResulMensaje);
               }


    }//FIN COMPROBARACEPTAR

    /**
     * Adds cash to the seven other fields with bSuma and rounds to two decimals; etCobrado is not
     * part of the sum. For example, cash 40, card 35.50 and transfer 24.50, with the rest at 0,
     * gives 100.00.
     */
    private float TotalSuma(){
        float pdTotal=0.00f;
        float imp1=StringToFloat(etTarjeta.getText().toString());
        float imp2=StringToFloat(etTalon.getText().toString());
        float imp3=StringToFloat(etPagare.getText().toString());
        float imp4=StringToFloat(etTransferencia.getText().toString());
        float imp5=StringToFloat(etPicos.getText().toString());
        float imp6=StringToFloat(etNoEfec.getText().toString());
        float imp7=StringToFloat(etAppMovil.getText().toString());
        // This is the only place pdEfectivo changes after onCreate, and ControlCobrado reads that
        // field.
        if (plMultiple) {pdEfectivo=StringToFloat(etEfectivo.getText().toString()); }
        pdTotal=bSuma(bSuma(bSuma(bSuma(bSuma(bSuma(bSuma(pdEfectivo,imp1),imp2),imp3), imp4), imp5), imp6),imp7);
        return Redondea(pdTotal,2);
    }

    /**
     * Same sum as TotalSuma, but cash comes from pdEfectivo as last stored, not from etEfectivo.
     * Equal to pdCobrado gives 0, over gives -1, and under gives -3 in multiple mode or -2
     * otherwise. With pdCobrado 100 and cash 40: card 60 gives 0, card 70 gives -1, and card 50
     * gives -2.
     */
    private int ControlCobrado(){

        int reSult=0;
        float imp1=StringToFloat(etTarjeta.getText().toString());
        float imp2=StringToFloat(etTalon.getText().toString());
        float imp3=StringToFloat(etPagare.getText().toString());
        float imp4=StringToFloat(etTransferencia.getText().toString());
        float imp5=StringToFloat(etPicos.getText().toString());
        float imp6=StringToFloat(etNoEfec.getText().toString());
        float imp7=StringToFloat(etAppMovil.getText().toString());
        float pdTotal=bSuma(bSuma(bSuma(bSuma(bSuma(bSuma(bSuma(pdEfectivo,imp1),imp2),imp3), imp4), imp5), imp6),imp7);
        pdTotal=Redondea(pdTotal,2);
        if (pdTotal==pdCobrado) {
            reSult=0;
        } else if (pdTotal<pdCobrado){
            if (plMultiple) {
                reSult=-3;
            } else {
                reSult = -2;
            }
        } else if (pdTotal>pdCobrado){
            reSult=-1;
        }
        return reSult;
    }



    /**
     * Returns true unless etPagare holds a numeric non-zero amount and TmpPagares has no rows. A
     * non-numeric field counts as no pagare and passes.
     */
    public boolean ComprobarDatosPagare(){
        boolean re=true;
        if (isNumerico(etPagare.getText().toString(),2)) {
            if (StringToFloat(etPagare.getText().toString()) != 0) {
                // Only whether the table has rows decides the result; their content is not
                // checked.
                Cursor cF = db.rawQuery("SELECT * FROM TmpPagares ", null);
                if (cF.moveToFirst()) {
                    while (cF.moveToNext()) {
                        //PARA PODER TENER ACCESO A MAS DE UNO HAY QUE HACER UN BUCLE
                    }
                    cF.close();
                } else {
                    cF.close();
                    re = false;
                }
            }
        }
     return re;
    }//FIN DE COMPROBAR PAGARE

    /**
     * Starts FrmVPPagare with the amount and due date under request code 555. onActivityResult
     * does nothing for that code beyond clearing plCobradoTarje.
     */
    private void NewPagare(float pdCobrado,String dFvto) {
        Intent intent = new Intent(this,FrmVPPagare.class);
        intent.putExtra( "Importe" ,pdCobrado);
        intent.putExtra( "Fvto" ,dFvto);
        startActivityForResult(intent,555);
    }


    /**
     * Builds selectedDevice from the DEVICE_* preferences, treating a missing DEVICE_TYPE as
     * Bluetooth. Bluetooth needs both a name and an address; otherwise plDispositivo is false and
     * the card button shows a notice. An unknown type leaves both fields as they were.
     */
    @SuppressLint("WrongConstant")
    private void loadSavedDevice() {
        SharedPreferences settings = getSharedPreferences("parametros", MODE_PRIVATE);
        String devType = settings.getString("DEVICE_TYPE", "BLUETOOTH");
        switch (devType) {
            case "BLUETOOTH":
                String btName = settings.getString("DEVICE_NAME", "");
                String btAddress = settings.getString("DEVICE_ADDRESS", "");
                plDispositivo=false;
                if (!btName.isEmpty() && !btAddress.isEmpty()) {
                    plDispositivo=true;
                    selectedDevice = new DeviceBluetooth(btName, btAddress);
                }
                break;
            // SERIAL leaves plDispositivo as it was. TCPIP counts as configured and creates a
            // device only with a name, an IP and a port above 0.
            case "TCPIP":
                String ipName = settings.getString("DEVICE_NAME", "");
                String ipAddress = settings.getString("DEVICE_IP_ADDRESS", "");
                int ipPort = settings.getInt("DEVICE_PORT", 0);
                plDispositivo=false;
                if (!ipName.isEmpty() && !ipAddress.isEmpty() && ipPort>0) {
                    plDispositivo=true;
                    selectedDevice = new DeviceTcpip(ipName, ipAddress, ipPort);
                }
                break;
            case "SERIAL":
                selectedDevice = new DeviceSerial();
                break;
            default:
                break;
        }
    }


    /**
     * On API 23 and above, returns whether WRITE_EXTERNAL_STORAGE is granted and, if not, requests
     * it with code 1 and returns false. Older versions grant at install time, so it returns true.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else {
            return true;
        }
    }

    /**
     * Gathers the environment and commerce fields from EcoA10.getInformation into a local string.
     * commerceCurrency must be non-null, so call this only after initialization has completed.
     */
    private void setDeviceInformation() {
        Information info = EcoA10.getInformation();

        String details = "";
        details += "Environment: " + info.environment + "\r\n";
        details += "Commerce name: " + info.commerceName + "\r\n";
        details += "Commerce address: " + info.commerceAddress + "\r\n";
        details += "Commerce number: " + info.commerceNumber + "\r\n";
        details += "Commerce currency: " + info.commerceCurrency.getAlpha() + "\r\n";
    }

    /**
     * Posted to the UI thread because it dismisses the splash and starts an activity; it then
     * moves straight on to the sale in lanzarPagoConTarjeta.
     */
    @Override
    public void onInitializationComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                setDeviceInformation();
                lanzarPagoConTarjeta();
            }
        });
    }

    /**
     * After " EUR", commas and dots (decimal and thousands marks) are removed, the text is parsed
     * as an int, so "1.250,00" gives 125000 cents. It must then contain only an optional sign and
     * digits, or parseInt throws.
     */
    private void lanzarPagoConTarjeta() {
        Intent intent = new Intent(FrmDesglosePago.this, FrmPagoTarjeta.class);
        String transactionType="SALE";
        intent.putExtra("TRANSACTION_TYPE", transactionType);
        String amount = etTarjeta.getText().toString().replace(" EUR", "").replace(",", "").replace(".", "");
        // An amount negated with btnMenos parses negative and takes the else branch, and so does
        // zero.
        if (Integer.parseInt(amount) > 0) {
            intent.putExtra("AMOUNT", amount);
            startActivityForResult(intent, piResulTarjeta);
        } else {
            // No sale follows, so the SDK initialized by the card button is terminated before the
            // notice is shown.
            EcoA10.terminate();

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FrmDesglosePago.this);
            alertDialogBuilder.setTitle("Incorrect amount");
            alertDialogBuilder.setMessage("Amount must be great than zero");
            alertDialogBuilder.setPositiveButton("OK", null);
            alertDialogBuilder.show();
        }

    }

    /**
     * SDK log callback registered through initialize; its messages are dropped here.
     */
    @Override
    public void onNewMessageLogged(LogLevel level, String message) {

    }

    /**
     * Dismisses the splash and shows the SDK error code and message. The card field and flags are
     * left unchanged, so the button can be tried again.
     */
    @Override
    public void onInitializationError(com.lanranex.ecoa10.Error error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                Aviso("Initialization error:", error.getCode() + " - " + error.getMessage());
            }
        });
    }

    /**
     * Writes one audit row, with coordinates when sdGPS is enabled and ServicioGPS can get a
     * location, and without them otherwise. Each call creates a fresh ServicioGPS, overwriting
     * ServGPS, and stops it at the end. Both Graba calls take the agent from oGeneral.getAge().
     */
    private void GrabarAuditoria(int pcTipoAuditoria,String pcCliente,int piDeCli,int piResultado,int piResulNo,String pcDatos, String pcdifer,int piCentro,int piTerminal, float pdImporte,float pdSaldo, String pcNota) {
//Si existe el servicio
        ServGPS=null;
        if (plshServicioGPS) {ServGPS = new ServicioGPS(this);}
        if (ServGPS!=null && ServGPS.canGetLocation()) {
            gestorAUDIGPS.Graba(pcTipoAuditoria, pcCliente, piDeCli, piResultado, piResulNo, pcDatos, pcdifer, piCentro, piTerminal, pdImporte, oGeneral.getAge(), 0.00f, pcNota,ServGPS.getLatitude(),ServGPS.getLongitude());
        } else {
            gestorAUDI.Graba(pcTipoAuditoria, pcCliente, piDeCli, piResultado, piResulNo, pcDatos, pcdifer, piCentro, piTerminal, pdImporte, oGeneral.getAge(), 0.00f, pcNota);
        }
        if (ServGPS!=null) {ServGPS.stopUsingGPS();}
    }
}//FIN DE LA CLASE
