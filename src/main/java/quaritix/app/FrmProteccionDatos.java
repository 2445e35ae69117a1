package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dravalor.jpos.printer.CPCLPrinter;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorOrdRutas;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.uti.ServicioGPS;

/**
 * One instance serves one client, fixed by the extras read in onCreate. Every later step works on
 * fields shared by the UI thread, the AsyncTask background threads and the printer reader thread.
 * savedInstanceState is not read, so each creation reloads everything from the extras and the
 * database.
 */
public class FrmProteccionDatos extends Activity {

    /**
     * Created in GuardarDatos only when the sdGPS preference is on, and stopped before that method
     * returns. When it can get a location, the client-consent event is recorded with latitude and
     * longitude.
     */
    public ServicioGPS ServGPS;
    /**
     * Recipient, subject and body of the email. EnviarEmail fills them after a PDF is built, and
     * SendEmail sends whatever the user leaves in them.
     */
    EditText etRecep,etAsun,etMensa;
    /**
     * Client values from the extras Cif, PTC, PTT and NomFis. PTC and PTT hold the stored consent
     * flags, and "1" starts the matching checkbox checked. GuardarDatos keeps them as the saved
     * value when a checkbox was not touched. pcNomF and pcCif go under the signature line of every
     * document.
     */
    String pcCif,pcPTC,pcPTT,pcNomF;
    /**
     * Company and delegation from the preferences, parsed by StringToInteger, so a missing or
     * non-numeric value becomes 0. LeeEmpresa uses them as the EMPRESAS key.
     */
    private int pishDelegacion,pishEmpresa;
    /**
     * Preference sdGPS; when false, GuardarDatos records events without coordinates.
     */
    private boolean plshServicioGPS = false;
    /**
     * Settings row from gestorGEN.leeGeneral. Its getVarios string gives pcOpcion, and getAge
     * selects the agent and is stored with each event record.
     */
    private General oGeneral;
    /**
     * Agent for oGeneral.getAge(). getImpresora chooses the printer path (1 writes text through
     * mmOutputStream, 3 uses BluetoothPort), and getLinImp gives piXXPapel.
     */
    private Agente oAgente;
    // LOS GESTORES ///////////
    private GestorBD myBDAdapter;
    /**
     * Writable database shared by every gestor and by the raw queries here. AbrirBD must set it
     * before CargaGestores builds the gestores on it.
     */
    private SQLiteDatabase db;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorOrdRutas gestorORDRUT;

    //Variables ///////////////
    private String pcCodCli,pcEmpresa,pcshLicencia,pcNomDoc,pcPoblacionCli;
    /**
     * Second client key, from the DE extra. It goes with pcCodCli in every CLIENTES, CLIMAIL and
     * ORDRUT query. For a new client it alone selects the NUEVOCLI and NEWCLI row.
     */
    private int piDE;
    /**
     * piXXPapel is the agent's line count: the print tasks compare it with 48 to pick their paper
     * feeds, and ImprimiendoBTDistri feeds piXXPapel - 35 lines. piXXRuta comes from the Ruta
     * extra. piXXOrden is the client's order in that route and is looked up only when piXXRuta is
     * not 0.
     */
    int piXXPapel, piXXOrden, piXXRuta, counter;
    /**
     * plDistri records which button row started the request: true for the client buttons, false
     * for the third-party ones. Impresion reads it to set the checkboxes and pick the document.
     * plNuevoCli comes from the CLINUEVO extra and switches reads and writes from CLIENTES to the
     * new-client tables.
     */
    private boolean plDistri = true, plNuevoCli = false;
    /////////////////////////////////
    private String pcDia, pcMes,pcAno;
    /**
     * Recipient for a new client, which has no CLIMAIL rows. It must not be null in that case,
     * because EnviarEmail trims it.
     */
    private String pcFREmailCli;
    /**
     * Name fragments that mark a paired device as the printer. findBT takes the first paired
     * device, in the order getBondedDevices returns them, whose name contains any of these
     * fragments.
     */
    private static String[] pcTiposBT = {"BT-PTR","BT-200","BT-100","BT230","BT220","XXXXJ","Mobile Printer",
            "MOVILGES RV003141","PANBT260-V2","PANBT260","PANBT"};
    ImageButton btnImpri,btnImpriProv,imgPDF,imgPDFProv;
    Button btnCancelar, btnAceptar,btnEnvEmail;
    CheckBox chkDistribuidor,chkProveedor;
    LinearLayout lyEmail,lyProveedor;
    private LinearLayout lyProveedo;
    /**
     * Company details read by LeeEmpresa. Each becomes "" instead of null whenever a row is read
     * or the query fails, and every document variant prints them.
     */
    private String pcEmpDir,pcEmpTelf,pcEmpNom,pcEmpCif,pcEmpEmail;
    /**
     * Bluetooth delays in milliseconds from the retardobt and retardobtli preferences, both 0 by
     * default. Retardo sleeps for piRetardoBT between Bluetooth steps and print stages.
     */
    private Integer piRetardoBT,piRetardoBTli;
    private boolean plSD;
/////// Bluetooth ////////
    private Integer piERROR_CODE = 0;
    /**
     * pcERROR_MENS is the failure signal: Hilo, the print tasks and their onPostExecute treat any
     * non-blank message as an error and stop. piERROR_CODE only chooses the context text shown
     * with the message. pcProveedor collects the names that ProveedoresEE appends.
     */
    private String  pcProveedor = "",pcERROR_MENS = "";
    /**
     * plFind and plOpen hold Hilo's result and gate ImpresionBT. A print task sets plEmpieza after
     * its last write, and that tells the reader thread to stop. plBT marks the pending request as
     * printing (true) or PDF (false).
     */
    private boolean plFind = false, plOpen = false,plEmpieza = false, plBT = false;
    //Bluetooth
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Socket and streams opened by openBT for every printer type except 3. The print tasks write
     * the document to mmOutputStream, and the reader thread polls mmInputStream.
     */
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    /**
     * Bytes received since the last newline. readBufferPosition is the next free index and goes
     * back to 0 at each newline.
     */
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Written by closeBT and by the reader thread, and read by the reader loop on its own thread,
     * so the loop sees changes without other locking.
     */
    volatile boolean stopWorker;  // para leer datos ///
    /**
     * Used only for printer type 3: findBT takes the BluetoothPort instance, connects it to the
     * matched device, and starts a RequestHandler on hThread.
     */
    private BluetoothPort bluetoothPort;
    private Thread hThread;
    private ESCPOSPrinter escposPrinter;
    private CPCLPrinter cpclPrinter;
    /**
     * progress covers the PDF and print tasks; progress2 covers Hilo's search and connection. The
     * two are shown in turn, not through one shared dialog.
     */
    private ProgressDialog progress,progress2;
    /**
     * Set at the start of every PDF task. Titu and Texto read arial from here, so it must be set
     * before either builds a cell.
     */
    private Font arial ,arialSmall,arial15,arial20;
    /**
     * Result of gestorGEN.DistribuidorGRE(), or false if that call throws. Together with the
     * license it decides whether the combined client and third-party document is produced.
     */
    private boolean plDistriGRE=false;
    /**
     * At most one dialog is tracked; DialogoAviso and AvisoSale dismiss the previous one before
     * building a new one.
     */
    private Dialog customDialog = null;      // Dialogo personalizado de aviso
    /**
     * Set by the checkbox listeners on any change, including setChecked calls made by the code
     * itself. onCreate and the save path clear them, and salida asks for confirmation while either
     * one is true.
     */
    private boolean plCambioD = false, plCambioP = false;
    //Variables //
    private String pcOpcion="";
    /**
     * Handler whose callback throws, created by DialogoAviso when it shows Sí/No. Posting to it is
     * how No breaks the nested Looper.loop.
     */
    private Handler handler = null;

    /**
     * Order matters. Views and extras come first, then the database, the preferences, the gestores
     * built on the database, and the general settings and agent. Company, checkbox states, client
     * town and date come last. If the database or the general settings fail to load, the method
     * returns early with the views shown and no data loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_protedatos);
        // Elementos de la pantalla ///////////////////
        TextView tvTitu = findViewById(R.id.tvTitu);    // Titulo
        tvTitu.setText("DATOS");
        lyEmail = findViewById(R.id.lyEmail);
        // The email fields stay hidden until Impresion starts a PDF, because SendEmail needs the
        // file path that CargaPath sets at that point.
        lyEmail.setVisibility(View.GONE);

        //////////
        lyProveedor = (LinearLayout) findViewById(R.id.lyProveedor);
        // lyProveedor and lyProveedo are the two third-party areas. Both are hidden together for
        // the GRE license and when pcOpcion is "1".
        lyProveedo = (LinearLayout) findViewById(R.id.lyproveedor2);

        // PEQUEÑOS BOTONES /////////////
        btnCancelar  = (Button) findViewById(R.id.btnSalir);
        btnAceptar  = (Button) findViewById(R.id.btnOK);
        btnEnvEmail = (Button) findViewById(R.id.btAceptar);
        //
        chkDistribuidor = (CheckBox) findViewById(R.id.checkBox);
        chkProveedor = (CheckBox) findViewById(R.id.checkBoxProv);

        btnImpri = (ImageButton) findViewById(R.id.imgBt);
        btnImpriProv = (ImageButton) findViewById(R.id.imgBtProv);
        imgPDF = (ImageButton) findViewById(R.id.imgmail);
        imgPDFProv = (ImageButton) findViewById(R.id.imgmailProv);

        etRecep = (EditText) findViewById(R.id.etreceptor);
        etAsun = (EditText)  findViewById(R.id.etasunto);
        etMensa = (EditText) findViewById(R.id.etMensaje);

        // Intent para recoger parametros //
        Bundle bundle = getIntent().getExtras();   // recogemos el bundle
        // The extras must exist, and CODIGO, Cif, PTC, PTT and NomFis are later used as non-null
        // strings; PTC and PTT are trimmed below. When absent, DE and Ruta default to 0 and
        // CLINUEVO to false.
        pcCodCli  = bundle.getString("CODIGO"); // Codigo del cliente
        piDE = bundle.getInt("DE");
        pcNomF = bundle.getString("NomFis");
        pcCif = bundle.getString("Cif");
        pcPTC = bundle.getString("PTC");
        pcPTT = bundle.getString("PTT");
        piXXRuta = bundle.getInt("Ruta");
        plNuevoCli = bundle.getBoolean("CLINUEVO");  // True es nuevo cliente
        pcFREmailCli = bundle.getString("email");

        // Both print buttons set plBT and plDistri before the dialog opens, because Impresion, run
        // by the dialog's Sí, reads them. The client button sets plDistri true; the third-party
        // button sets it false.
        btnImpri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    lyEmail.setVisibility(View.GONE);
                    plBT = true;
                    plDistri = true;
                    // Sí/No dialog that waits in a nested loop. With plSalida and plGuarda both
                    // false, Sí calls Impresion.
                    DialogoAviso("Proteccion de Datos", "¿Desea imprimir documento?", "", true, true, false, false);
                } catch (Exception e) {
                    Toast.makeText(v.getContext(), "Error", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnImpriProv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    lyEmail.setVisibility(View.GONE);
                    plBT = true;
                    plDistri = false;
                    DialogoAviso("Proteccion de datos", "¿Desea imprimir documento?", "", true, true, false, false);
                } catch (Exception e) {
                    Toast.makeText(v.getContext(), "Error", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The mail buttons mirror the print buttons with plBT false, so Impresion builds a PDF
        // instead of printing.
        imgPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    plBT = false;
                    plDistri = true;
                    DialogoAviso("Proteccion de datos","¿Deseas enviar documento por e-mail?","",true,true,false,false);
                }catch (Exception e) {
                    Toast.makeText(v.getContext(), "Error", Toast.LENGTH_SHORT).show();
                }
            }
        });

        imgPDFProv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    plBT = false;
                    plDistri = false;
                    DialogoAviso("Proteccion de datos","¿Deseas enviar documento por e-mail?","",true,true,false,false);
                }catch (Exception e) {
                    Toast.makeText(v.getContext(), "Error", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Control del botón Cancelar  //////////////////
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // salida finishes at once when nothing changed and asks first otherwise. The
                    // IOException it declares comes from closeBT.
                    salida();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Control del botón Aceptar  //////////////////
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // plGuarda true makes Sí save through GuardarDatos, clear the change flags and
                // leave through salida, which then finishes directly.
                DialogoAviso("Proteccion de Datos","¿Desea guardar los cambios? ","",true,true,false,true);
            }
        });

        // Control del botón envio por email  //////////////////
        btnEnvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SendEmail uses pcNomDoc, which is set only once a PDF request has run CargaPath.
                // The button sits in lyEmail, which becomes visible at that same point.
                SendEmail();
            }
        });


        ////////////
        chkDistribuidor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                plCambioD = true;
            }
        });

        chkProveedor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                plCambioP = true;
            }
        });


        /// iniciamos los objetos ProgressDialog del programa
        progress = new ProgressDialog(FrmProteccionDatos.this);
        progress2 = new ProgressDialog(FrmProteccionDatos.this);

        // Nothing else can load without a database, so onCreate stops here; the Toast in AbrirBD
        // reports why.
        if (!AbrirBD()) { return; }
        // Must run before LeeEmpresa and the license checks below, because it sets pishEmpresa,
        // pishDelegacion and pcshLicencia.
        CargaRetardoBT();
        // Needs the db set by AbrirBD.
        CargaGestores();
        // Lectura de los datos generales y del agente /////////////////
            if ( !CargaGenerales()) {
                return;
            }
            // Besides oAgente, this sets piXXPapel from the agent's line count.
            CargaAgente();

                // Takes the single character at index 34 of getVarios, so that string must have at
                // least 35 characters or substring throws. A blank at that position becomes ""
                // after trim.
                pcOpcion = oGeneral.getVarios().substring(34, 35).trim();
                plDistriGRE = DistribuidorGRE();

                // Leemos la empresa
                LeeEmpresa();

                // The GRE license hides the third-party section. GRE also keeps the combined
                // document variants from being chosen in Impresion and ImpresionBT.
                if ( pcshLicencia.trim().equals("GRE")) {
                    lyProveedor.setVisibility(View.GONE);
                    lyProveedo.setVisibility(View.GONE);
                }

                // Initial checkbox state comes from the stored flags, and only "1" after trimming
                // checks a box. These calls fire the listeners, which is why the change flags are
                // cleared at the end.
                if (pcPTC.trim().equals("1")) {chkDistribuidor.setChecked(true);}else {chkDistribuidor.setChecked(false);}
                if (pcPTT.trim().equals("1")) {chkProveedor.setChecked(true);}else {chkProveedor.setChecked(false);}

                // Es un nuevo cliente
                if (plNuevoCli) {
                    // For a new client, the NUEVOCLI row, when found, overrides the states just
                    // taken from PTC and PTT.
                    nuevoCliPD();
                }
                //Leemos la poblacion del cliente
                pcPoblacionCli = DireccionCli(pcCodCli, piDE, plNuevoCli);
                // Day, month and year for the signed documents are taken once here, when the
                // screen opens.
                calculaFecha();

                if ( pcOpcion.trim().equals("1")) {
                    lyProveedor.setVisibility(View.GONE);
                    lyProveedo.setVisibility(View.GONE);
                }

                // Cleared last because every setChecked above has set them through the listeners.
                // From here on, only the user's own changes count.
                plCambioP =false;
                plCambioD =false;
    }
    //////////////////////////////////  F I N   O N C R E A T E ///////////////////////////////////
    //Lee los proveedores de la empresa
    private void ProveedoresEE() {
        // Appends a space and the trimmed EEGeneral name for the company and delegation held in
        // FrmStart to pcProveedor; two calls starting from "" give " A A" for a name A. Only the
        // first row is read.
        String SQLc = "SELECT fcEENombre FROM EEGeneral WHERE EEGeneral.fiEEEmp = " + FrmStart.cshEmpresa + " AND EEGeneral.fiEEDel = " + FrmStart.cshDelegacion;
        Cursor c = db.rawQuery(SQLc, null);
        c.moveToFirst();
        pcProveedor = pcProveedor + " " +  c.getString(0).trim();
        c.close();
    }
    /// Bluetooht buscar //
    private boolean findBT() {
        // Runs on Hilo's background thread. It walks the paired devices and stops at the first
        // whose name contains an entry of pcTiposBT, storing it in mmDevice. For printer type 3 it
        // also connects BluetoothPort. Codes: 1 no adapter, 2 no name matched, 3 a
        // NullPointerException, 4 any other exception. When it returns false, Hilo overwrites code
        // and message with its own code 4 text.
        boolean plResul = false;
        // The line count is read from the agent again, so it is current for each search.
        piXXPapel = oAgente.getLinImp();
        try {
            Retardo(piRetardoBT);
            if (oAgente.getImpresora() == 3) {
                bluetoothPort = BluetoothPort.getInstance();
            }

            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                piERROR_CODE = 1;
                pcERROR_MENS = "No bluetooth adapter available";
            } else {
                // Enabling is only requested: the system dialog runs on its own, and
                // getBondedDevices is called right away, possibly while the adapter is still off.
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetooth, 0);
                }
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                Retardo(piRetardoBT);
                plResul = false;
                // With no paired devices, plResul stays false and no code is set here.
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        // The labelled block lets a match break out of the pattern loop, and the
                        // !plResul test then skips every later device. Example: for paired devices
                        // "Phone" and "BT-200 X", the first matches nothing and the second matches
                        // at pattern index 1.
                        n0:
                        if (!plResul) {
                            int l = pcTiposBT.length;
                            for (int k = 0; k < l; k++) {
                                // The delay runs once per pattern tried, so a device that matches
                                // nothing costs 11 times piRetardoBT; at 100 ms that is 1.1 s per
                                // device.
                                Retardo(piRetardoBT);
                                // A device whose getName returns null throws here, and the search
                                // ends with code 3.
                                if (device.getName().indexOf(pcTiposBT[k]) != -1) {
                                    mmDevice = device;
                                    if (oAgente.getImpresora() == 3)
                                        bluetoothPort.connect(mmDevice);
                                    plResul = true;
                                    break n0;
                                }
                            }
                        }
                    }
                    if (!plResul) {
                        piERROR_CODE = 2;
                        pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
                    }

                    // For type 3 the RequestHandler thread starts even when no device matched.
                    if (oAgente.getImpresora() == 3) {
                        RequestHandler rh = new RequestHandler();
                        hThread = new Thread(rh);
                        hThread.start();
                    }
                }
            }

        } catch (NullPointerException ex) {
            piERROR_CODE = 3;
            pcERROR_MENS = "Buscando Dispositivo " + ex.getMessage();
        } catch (Exception ex) {
            piERROR_CODE = 4;
            pcERROR_MENS = "Buscando Dispositivo " + ex.getMessage();
        }
        return plResul;
    }

    ///// A B R I R  //////
    private boolean openBT() {
        // Runs on Hilo's background thread for printer types other than 3. It needs mmDevice from
        // findBT, connects an RFCOMM socket to it, and keeps the socket's streams. The first
        // IOException on connect gets one retry with a fresh socket; if that also fails, only the
        // message is set and the method returns false. Codes 5 and 6 mark a NullPointerException
        // and any other exception. On false, Hilo overwrites both with code 3.
        try {
            Retardo(piRetardoBT);
            // Fixed service-record UUID passed to createRfcommSocketToServiceRecord, for both the
            // first socket and the retry.
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            // An earlier socket is closed first. A failure there or creating the new socket is
            // ignored, and mmSocket keeps its previous, closed, value. If it was never set, the
            // isConnected call below throws, which is reported as code 5.
            try {
                if (mmSocket != null) { mmSocket.close(); }
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            } catch (Exception e) {
            }

            Retardo(piRetardoBT);
            // The earlier socket is already closed above; a new socket is not yet connected.
            if (mmSocket.isConnected()) {
                mmSocket.close();
            }
            try {
                // connect blocks until the link is up or fails; the streams are valid only after
                // it succeeds.
                mmSocket.connect();
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();
            } catch (IOException ex) {
                // Retry path: the failed socket is closed and a new one from the same device and
                // UUID gets one more connect. The message reported comes from the first failure,
                // ex, not from ex2.
                try {
                    mmSocket.close();
                    mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                    mmSocket.connect();
                    mmOutputStream = mmSocket.getOutputStream();
                    mmInputStream = mmSocket.getInputStream();
                } catch (Exception ex2) {
                    pcERROR_MENS = "Abriendo Dispositivo "+ex.getMessage();
                    return false;
                }
            }
            return true;
        } catch (NullPointerException ex) {
            piERROR_CODE = 5;
            pcERROR_MENS = "Abriendo Dispositivo "+ex.getMessage();
            return false;
        } catch (Exception ex) {
            piERROR_CODE = 6;
            pcERROR_MENS = "Abriendo Dispositivo "+ex.getMessage();
            return false;
        }
    }

    // Retardo //
    public void Retardo(int piTime) {
        try{
            Thread.sleep(piTime);
        } catch ( Exception e)
        { }
    }

    /**
     * Reads the parametros preferences. Both Bluetooth delays default to 0, the sdBD and sdGPS
     * switches to false, and the license, company and delegation to ""; StringToInteger turns ""
     * into 0.
     */
    public void CargaRetardoBT() {
        SharedPreferences datos = getSharedPreferences("parametros", Context.MODE_PRIVATE);

        piRetardoBT = datos.getInt("retardobt", 0);
        piRetardoBTli = datos.getInt("retardobtli", 0);
        plSD = datos.getBoolean("sdBD", false);
        plshServicioGPS  = datos.getBoolean("sdGPS", false);
        pcshLicencia = datos.getString("licencia", "");
        pishEmpresa = StringToInteger(datos.getString("empresa", ""));
        pishDelegacion = StringToInteger(datos.getString("delegacion", ""));
    }

    ///////////////////// IMPRESION BT ////////////////////////
    private void ImpresionBT() {
        // Called from Hilo.onPostExecute on the UI thread once no error message is set, and acts
        // only when plFind and plOpen are both true. For printer type 1, with plDistriGRE true and
        // a license other than GRE, GEV gives ImprimiendoBTDistriProvGEVE and any other license
        // ImprimiendoBTDistriProv, whatever plDistri is. Otherwise plDistri true gives
        // ImprimiendoBTDistri and false gives ImprimiendoBTProve. Types 2 and 3 start no task
        // here.
        try {
            // Cleared so that the print task's early-return check sees only errors from this run.
            piERROR_CODE = 0;
            pcERROR_MENS = "";
            if (plFind && plOpen) {
                // The reader thread must be running before the task writes, because it is what
                // flushes and dismisses progress after plEmpieza is set.
                if (oAgente.getImpresora() != 3)
                    beginListenForData();

                if (oAgente.getImpresora() == 1) {
                    if (plDistri) {
                        if ( plDistriGRE && !pcshLicencia.trim().equals("GRE")) {
                            if ( pcshLicencia.trim().equals("GEV")) {
                                new ImprimiendoBTDistriProvGEVE().execute();
                            } else {
                                new ImprimiendoBTDistriProv().execute();
                            }
                        } else {
                            new ImprimiendoBTDistri().execute();
                        }
                    } else {
                        if (plDistriGRE && !pcshLicencia.trim().equals("GRE")) {
                            if ( pcshLicencia.trim().equals("GEV")) {
                                new ImprimiendoBTDistriProvGEVE().execute();
                            } else {
                                new ImprimiendoBTDistriProv().execute();
                            }
                        } else {
                            new ImprimiendoBTProve().execute();
                        }
                    }
                } else  {
                        if (oAgente.getImpresora() == 2) {

                        } else {
                            if (oAgente.getImpresora() == 3) {

                            }
                        }
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "Error al conectar con la impresora", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Starts a thread that polls mmInputStream while stopWorker is false. Incoming bytes collect
     * in readBuffer until a newline, where the line is cut out and the buffer restarts; the posted
     * Runnable does nothing with it. When no bytes are waiting and plEmpieza is set, the thread
     * stops itself, flushes mmOutputStream and dismisses progress. An IOException also stops it.
     */
    void beginListenForData() {
        try {
            final Handler handler = new Handler();
            final byte delimiter = 10; //This is the ASCII code for a newline character

            // Reset before starting, so a plEmpieza left true by an earlier print does not end the
            // new thread at once.
            stopWorker = false;
            plEmpieza = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            // available() does not block, so the loop keeps polling without
                            // sleeping while the printer is silent.
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    if (b == delimiter) {
                                        // Example: the bytes 'O', 'K', 10 copy the two bytes "OK"
                                        // into encodedBytes and set readBufferPosition back to 0.
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        readBufferPosition = 0;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        });
                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            } else {
                                // plEmpieza is set only after a print task's last write, so the
                                // progress dialog stays up until the document is written and the
                                // printer has nothing more to send.
                                if ( plEmpieza) {
                                    stopWorker = true;
                                    mmOutputStream.flush();
                                    progress.dismiss();
                                }
                            }
                        } catch (IOException ex) {
                            stopWorker = true;
                        }
                    }
                }
            });
            workerThread.start();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes a block of output. It writes the three bytes 27, 97 and piLinea - 1, then the string
     * MdShared.Repite returns for a space and 60, then a newline. Each write(char) is widened to
     * int, and OutputStream.write keeps the low 8 bits. Example: pSALTAFINAL(12) writes 27, 97,
     * 11. For piLinea of 0 or below, nothing is written.
     */
    public void pSALTAFINAL(int piLinea) throws IOException {
        String pcCadena;
        if (piLinea > 0) {

            mmOutputStream.write((char) 27);
            mmOutputStream.write((char) 97);
            mmOutputStream.write((char) (piLinea - 1));
            pcCadena = MdShared.Repite(" ", 60) + "\n";
            mmOutputStream.write(pcCadena.getBytes());
        }
    }

    /**
     * Stops the reader loop and closes both streams and the socket. If one of them was never
     * opened, the NullPointerException is caught and printed, and the closes after it are skipped.
     * It is called on exit paths, possibly before any print.
     */
    void closeBT() throws IOException {
    try {
        stopWorker = true;
        mmOutputStream.close();
        mmInputStream.close();
        mmSocket.close();
    } catch (NullPointerException ex) {
        ex.printStackTrace();
    } catch (Exception ex) {
        ex.printStackTrace();
    }
    }

    /**
     * Writes 27, 45, 1; pSUBRANO writes the same two bytes followed by 0. The print tasks call the
     * two in pairs around heading lines, so the mode set by the last byte lasts from one call to
     * the next.
     */
    public void pSUBRASI() throws IOException {
        mmOutputStream.write((char) 27);
        mmOutputStream.write((char) 45);
        mmOutputStream.write((char) 1);
    }

    public void pSUBRANO() throws IOException {
        mmOutputStream.write((char) 27);
        mmOutputStream.write((char) 45);
        mmOutputStream.write((char) 0);
    }

    // Sustituye Ñ y ñ por N y n en la cadena codificada en ISO-8859-1
    private String ISOESP(String pcCadena) throws UnsupportedEncodingException {
        // Encodes to ISO-8859-1 bytes, where a character outside that set becomes '?', then swaps
        // the two bytes before decoding. Example: "Año" becomes "Ano". On any exception it shows a
        // Toast and returns "", so that block prints nothing. The print tasks run it after Filtro,
        // which already maps Ñ and ñ, so here it mostly affects text added without Filtro, such as
        // pcNomF and pcCif.
        try {
            byte[] bText = pcCadena.getBytes("ISO-8859-1");
            int dwNumberOfBytesToRead = bText.length;
            int i;
            for (i = 0; i < dwNumberOfBytesToRead; i++) {
                if (bText[i] == (byte) 0xD1) {
                    bText[i] = 'N';
                }
                if (bText[i] == (byte) 0xF1) {
                    bText[i] = 'n';
                }
            }
            // The bytes are decoded back as ISO-8859-1, so accented characters other than Ñ/ñ are
            // kept.
            pcCadena = new String(bText, "ISO-8859-1");
            return pcCadena;
        } catch (Exception ex) {
            Toast.makeText(this, "Error en ISOESP", Toast.LENGTH_LONG).show();
            return "";
        }
    }

   // Enviamos a crear el email  //////
   private void EnviarEmail(String pcEmpresa) {
       // Fills the email fields once a PDF task ends. A new client takes the address from the
       // email extra. An existing client takes column 3 of its CLIMAIL rows; the last row read
       // wins, and no row leaves "". An exception, for example a null pcFREmailCli reaching trim,
       // only shows a Toast and leaves the fields as they were.
       String pcEmail;

       try {
           if ( plNuevoCli ) {
              pcEmail = pcFREmailCli;
           } else {
              // Buscamos el email
              String cad = "SELECT * From CLIMAIL where fcEMCod = ? AND fiEMDE = " + piDE;
              // The client code is bound as a parameter, while piDE is an int joined into the SQL
              // text.
              Cursor c = db.rawQuery(cad, new String[]{String.valueOf(pcCodCli)});
              pcEmail = "";
              if (c.moveToFirst()) {
                  do {
                      // With several rows, each one overwrites pcEmail, so the address from the
                      // last row is kept.
                      pcEmail = c.getString(3);
                  } while (c.moveToNext());
              }
              c.close();
          }

           etRecep.setText(pcEmail.trim());
           etAsun.setText("Proteccion de datos  " + pcEmpNom);
           etMensa.setText("Documento contenido en fichero adjunto.");
       } catch (Exception ex) {
           Toast.makeText(this, "AbrirBD() " + ex.getMessage(), Toast.LENGTH_LONG).show();
       }
   }

    /**
     * Sends the last generated PDF through a chooser. The recipient is the single address in
     * etRecep. pcNomDoc is shared through FileProvider under the quaritix.app.provider authority,
     * so its folder must be one that provider exposes. The read-permission flag lets the receiving
     * app be granted access to the file. An ActivityNotFoundException is reported with a Toast.
     */
    protected void SendEmail() {
            String[] TO = {etRecep.getText().toString()};
            Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // message/rfc822 narrows the chooser to apps that handle mail messages.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, etAsun.getText().toString());
            emailIntent.putExtra(Intent.EXTRA_TEXT, etMensa.getText().toString());
            File fileWithinMyDir = new File(pcNomDoc);
            Uri uriToFile = FileProvider.getUriForFile(FrmProteccionDatos.this, "quaritix.app.provider",fileWithinMyDir);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uriToFile);
            try {
                startActivity(Intent.createChooser(emailIntent, "Seleccione gestor email ..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(FrmProteccionDatos.this, "No hay ningun gestor email instalado.", Toast.LENGTH_LONG).show();
            }
        }

    // Dialogo de salida
    public void AvisoSale(String pcTitulo,String pcMsj1,String pcMsj2) {
        // Shows an error dialog with a single Aceptar button and blocks its caller, an
        // onPostExecute on the UI thread, until Aceptar is pressed. The click closes the Bluetooth
        // connection and posts to hSalida, whose throw unwinds the Looper.loop below. Because the
        // loop returns only through an exception, any other RuntimeException thrown while it runs
        // is also caught there.
        if (customDialog != null) { customDialog.dismiss(); }
        customDialog = new Dialog(FrmProteccionDatos.this, R.style.Theme_Dialog_Translucent);  //
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);          //
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        // Elementos de la pantalla del dialogo //
        TextView tvTitulo   = (TextView) customDialog.findViewById(R.id.tvTitulo);
        TextView tvMensaje1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
        TextView tvMensaje2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        LinearLayout  lyBotonesAYN = (LinearLayout)customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lyBotonesA = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
        Button btAceptar = (Button)customDialog.findViewById(R.id.btAceptar);
        // This handler exists only to throw, so that the message posted by Aceptar breaks the
        // nested Looper.loop below.
        final Handler hSalida = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                throw new RuntimeException();
            }
        });

        tvTitulo.setText(pcTitulo);
        tvMensaje1.setText(pcMsj1);
        tvMensaje2.setText(pcMsj2);

        tvMensaje1.setText(pcMsj1);
        lyBotonesAYN.setVisibility(View.GONE);
        lyBotonesA.setVisibility(View.VISIBLE);

        // The steps run in order: dismiss, closeBT, then the post. The loop ends only when the
        // posted message is handled.
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                try {
                    closeBT();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                hSalida.sendMessage(hSalida.obtainMessage());
            }
        });

        // show must come first, because the dialog's events are dispatched by the nested loop that
        // follows.
        customDialog.show();
        try {
            Looper.loop();           // Loop para que el dialogo espere
        } catch (RuntimeException e2) {
            // Se sale del bucle con la RuntimeException que lanza el handler del dialogo
        }
    }

    ////// Filtramos la cadena ///////
    private String Filtro(String pcIncadena) {
        // Returns a copy of the string with a fixed set of characters replaced one at a time: ç
        // and Ç by c, ' and ´ by -, Ñ and ñ by N, and acute or grave vowels by the plain vowel of
        // the same case. Any other character is copied unchanged, including ü. Example: "Año
        // Camión" becomes "ANo Camion". A null argument throws NullPointerException.
        String pcCad, pcRes="";
        pcCad = pcIncadena;
        String pcOldc;
        String pcAnaliz="";

        for (int i = 0; i < pcCad.length() ; i++) {
            pcOldc = pcCad.substring(i,i+1);
                    pcAnaliz = "";
                    // trim() turns a whitespace character into "", which matches no entry, so
                    // spaces fall through unchanged to the copy below.
                    if (pcOldc.trim().equals("ç") || pcOldc.trim().equals("Ç")) {
                        pcAnaliz = "c";
                    }
                    if (pcOldc.trim().equals("'") || pcOldc.trim().equals("´")) {
                        pcAnaliz = "-";
                    }
                    if (pcOldc.trim().equals("Ñ") || pcOldc.trim().equals("ñ")) {
                        pcAnaliz = "N";
                    }
                    if (pcOldc.trim().equals("á") || pcOldc.trim().equals("à")) {
                        pcAnaliz = "a";
                    }
                    if (pcOldc.trim().equals("é") || pcOldc.trim().equals("è")) {
                        pcAnaliz = "e";
                    }
                    if (pcOldc.trim().equals("í") || pcOldc.trim().equals("ì")) {
                        pcAnaliz = "i";
                    }
                    if (pcOldc.trim().equals("ó") || pcOldc.trim().equals("ò")) {
                        pcAnaliz = "o";
                    }
                    if (pcOldc.trim().equals("ú") || pcOldc.trim().equals("ù")) {
                        pcAnaliz = "u";
                    }
                    if (pcOldc.trim().equals("Á") || pcOldc.trim().equals("À")) {
                        pcAnaliz = "A";
                    }

                    if (pcOldc.trim().equals("É") || pcOldc.trim().equals("È")) {
                        pcAnaliz = "E";
                    }
                    if (pcOldc.trim().equals("Í") || pcOldc.trim().equals("Ì")) {
                        pcAnaliz = "I";
                    }
                    if (pcOldc.trim().equals("Ó") || pcOldc.trim().equals("Ò")) {
                        pcAnaliz = "O";
                    }
                    if (pcOldc.trim().equals("Ú") || pcOldc.trim().equals("Ù")) {
                        pcAnaliz = "U";
                    }
                    // An empty pcAnaliz means no rule matched, so the original character is kept.
                    if (!pcAnaliz.trim().equals("")) { pcRes = pcRes + pcAnaliz; } else { pcRes = pcRes + pcCad.substring(i,i+1); }
        }
        return pcRes;
    }

    /// Cargamos el path //
    private boolean CargaPath() {
        // Points pcNomDoc at protecciondedatos.pdf in a MiBaseDeDatos folder under the app's
        // external files directory, creating the folder when missing. The file name is fixed, so
        // each new PDF overwrites the previous one and SendEmail attaches the latest. Returns
        // false only when an exception is thrown.
        boolean resul = false;
        try {
            File SDCARD = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
            if (!SDCARD.exists()) {
                System.out.println("creando directorio: MiBaseDeDatos");
                SDCARD.mkdirs();
            }
            pcNomDoc = SDCARD.getAbsolutePath() + "/protecciondedatos.pdf";
            resul = true;
        } catch (Exception ex) {
            resul = false;
        }
        return resul;

    }


    /**
     * Builds a one-cell heading table: 80% of the usable width, grey fill 0.75, centred text in
     * arial. The calling PDF task must already have set arial.
     */
    private Element Titu(String pcTexto) {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(80);                                                     // width
        PdfPCell cell = new PdfPCell(new Paragraph(pcTexto,arial));  // text
        cell.setPadding(2);                                                            // padding
        cell.setBorderWidth(0.3f);                                                     // border width
        cell.setGrayFill(0.75f);                                                         // background
        cell.setVerticalAlignment(Element.ALIGN_CENTER);                               // vertical alignment
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);                             // horizontal alignment
        table.addCell(cell);
        return table;
    }

    /**
     * Builds a label and value row with a light grey fill of 0.95. The widths 30 and 70 are
     * relative. On the LETTER pages used here (612 pt wide, 36 pt margins, 540 pt usable), the
     * table is 432 pt wide and the columns are 129.6 and 302.4 pt.
     */
    private Element Texto(String pcTexto,String pcTexto2) {
        float fntColumnWidths[] = {30f,70f};
        PdfPTable table = new PdfPTable(fntColumnWidths);
        table.setWidthPercentage(80);                                                     // width
        PdfPCell cell = new PdfPCell(new Paragraph(pcTexto,arial));  // text
        cell.setPadding(2);                                                            // padding
        cell.setBorderWidth(0.3f);                                                     // border width
        cell.setGrayFill(0.95f);                                                         // background
        cell.setVerticalAlignment(Element.ALIGN_TOP);                                  // vertical alignment
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(pcTexto2,arial));  // text
        cell.setPadding(2);                                                            // padding
        cell.setBorderWidth(0.3f);                                                     // border width
        cell.setGrayFill(0.95f);                                                         // background
        cell.setVerticalAlignment(Element.ALIGN_TOP);                                  // vertical alignment
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        return table;
    }

    /////// ABRIR BD ///////
    public  boolean AbrirBD() {
        // Gets the writable database from GestorBD. On failure it shows the message and returns
        // false, which makes onCreate stop.
        try{
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception ex) {
            Toast.makeText(this, "AbrirBD() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    ////// C A R G A  G E N E R A L E S /////////
    private boolean CargaGenerales() {
        // Returns true only when leeGeneral gives a non-null settings row. An exception is shown
        // as a Toast and counts as failure.
        try {
            oGeneral  = gestorGEN.leeGeneral();
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return oGeneral != null;
    }

/////// C A R G A  A G E N T E  /////////
private boolean CargaAgente() {
    // Loads the agent named in the settings and copies its line count into piXXPapel. Returns
    // false when no agent is found or the read throws.
    try {
        oAgente  = gestorAGE.leeAgente(oGeneral.getAge());
        if (oAgente != null) {
            piXXPapel = oAgente.getLinImp();
            return true;
        } else {
            return false;
        }
    } catch (Exception ex) {
        Toast.makeText(this, "CargaAgente() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        return false;
    }
}

    ///// C A R G A  D E  G E S T O R E S ///////
    private void CargaGestores() {
        // Builds the five gestores on the same db, so AbrirBD must run first. If one constructor
        // throws, the Toast shows it and the gestores after it stay unset.
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorAUDI = new GestorAuditoria(db);
            gestorORDRUT = new GestorOrdRutas(db);
            gestorAUDIGPS = new GestorAuditoriaGPS(db);
        }  catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "CargaGestores()" + ex, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any exception counts as false, which leads to the non-combined document variants.
     */
    private boolean DistribuidorGRE() {
        boolean plResul=false;
        try {
            plResul = gestorGEN.DistribuidorGRE();
        } catch ( Exception ex) { }
        return plResul;
    }

    //// DIALOGO DE AVISO /////
    public void DialogoAviso(String Titulo,String msj1,String msj2, boolean plSiNo, boolean plEspera,boolean plSalida,boolean plGuarda ) {
        // Generic Sí/No or notice dialog. plSiNo shows Sí and No instead of Aceptar and creates
        // the throwing handler; plEspera makes the call block in a nested Looper.loop. Sí runs one
        // action chosen by the flags: plSalida closes Bluetooth and finishes, otherwise plGuarda
        // saves and leaves through salida, otherwise Impresion runs. No posts to handler, whose
        // throw ends the nested loop; Sí does not post to it. Errors while building the dialog are
        // shown as a Toast.
        try {
            if (customDialog != null) {
                customDialog.dismiss();
            }
            if ( plSiNo) {
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }
            customDialog = new Dialog(FrmProteccionDatos.this, R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);          //
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);
            // Elementos de la pantalla del dialogo //
            TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
            TextView tvMensaje1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
            TextView tvMensaje2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            LinearLayout lyBotonesA = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
            tvTitulo.setText(Titulo);
            tvMensaje1.setText(msj1);
            tvMensaje2.setText(msj2);
            tvMensaje1.setText(msj1);
            lyBotonesA.setVisibility(View.VISIBLE);
            Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
            Button btnNo = (Button)customDialog.findViewById(R.id.btNo);
            Button btnSi = (Button)customDialog.findViewById(R.id.btSi);

            if (!plSiNo) {
                btAceptar.setVisibility(View.VISIBLE);
                btnNo.setVisibility(View.GONE);
                btnSi.setVisibility(View.GONE);
            } else {
                btAceptar.setVisibility(View.GONE);
                btnNo.setVisibility(View.VISIBLE);
                btnSi.setVisibility(View.VISIBLE);
            }
            btnNo.setBackgroundResource((R.drawable.degradado_verde));
            btnSi.setBackgroundResource((R.drawable.degradado_verde));
            btAceptar.setBackgroundResource((R.drawable.degradado_verde));
            LinearLayout  ly2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
            ly2.setBackgroundResource((R.drawable.degradado_verde));

            btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The post is what breaks the nested loop. The exception thrown by the handler
                    // is caught around Looper.loop, not in this listener.
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                } catch (Exception e) {
                    Toast.makeText(v.getContext(), "btnNO()  " +e.getMessage(), Toast.LENGTH_LONG).show();
                }
                }
            });

            btnSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                            // Checked in this order, so plSalida wins over plGuarda when both are
                            // true.
                            if (plSalida) {
                                closeBT();
                                finish();
                            } else {
                                if ( plGuarda) {
                                    // After saving, the change flags are cleared so salida
                                    // finishes instead of asking again.
                                    GuardarDatos();
                                    plCambioD = false;
                                    plCambioP = false;
                                    salida();
                                } else {
                                    Impresion();
                                }
                            }
                            customDialog.dismiss();
                        } catch (Exception e) {
                        Toast.makeText(v.getContext(), "btSi  " +e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });

            customDialog.show();

            // With plEspera false, the call returns right after show and the dialog runs on its
            // own.
            if (plEspera) {
                try {
                    Looper.loop();           // Loop para que el dialogo espere
                } catch (RuntimeException e2) {
                    // Se sale del bucle con la RuntimeException que lanza el handler del dialogo
                }
            }
        } catch (Exception ex) {
                Toast.makeText(this, "DialogoAviso() " +ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * Runs from the dialog's Sí. It first checks the boxes for the consents the chosen document
     * covers, which also sets the change flags through the listeners. For printing, it starts Hilo
     * and calls closeBT as soon as execute returns, without waiting for Hilo. For PDF, it sets the
     * path, starts one PDF task chosen the same way ImpresionBT chooses a print task, and shows
     * the email fields while the task runs.
     */
    private void Impresion() {
        try {
            if (plBT) {  // si es impresora
                if (plDistri) {
                    if (plDistriGRE && !pcshLicencia.trim().equals("GRE")) {
                        chkDistribuidor.setChecked(true);
                        chkProveedor.setChecked(true);
                    } else {
                        chkDistribuidor.setChecked(true);
                    }
                 } else {
                    // In the third-party branch, plDistriGRE alone checks both boxes, whatever the
                    // license. The task choice below still excludes GRE from the combined
                    // variants.
                    if (plDistriGRE) {
                        chkDistribuidor.setChecked(true);
                        chkProveedor.setChecked(true);
                    } else {
                        chkProveedor.setChecked(true);
                    }
                }
                new Hilo().execute();
                try {
                    closeBT();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else { // Generamos PDF
                if (plDistri) {
                    if (plDistriGRE && !pcshLicencia.trim().equals("GRE")) {
                        chkDistribuidor.setChecked(true);
                        chkProveedor.setChecked(true);
                    } else {
                        chkDistribuidor.setChecked(true);
                    }

                    if (CargaPath()) {
                        if ( plDistriGRE && !pcshLicencia.trim().equals("GRE")) {
                            if ( pcshLicencia.trim().equals("GEV")) {
                                new CreandoPDFDistriProvGEV().execute();
                            } else {
                                new CreandoPDFDistriProv().execute();
                            }
                        } else {
                            new CreandoPDFDistri().execute();
                        }
                        lyEmail.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (plDistriGRE) {
                        chkDistribuidor.setChecked(true);
                        chkProveedor.setChecked(true);
                    } else {
                        chkProveedor.setChecked(true);
                    }

                    if (CargaPath()) {
                        if ( plDistriGRE && !pcshLicencia.trim().equals("GRE")) {
                            if ( pcshLicencia.trim().equals("GEV")) {
                                new CreandoPDFDistriProvGEV().execute();
                            } else {
                                new CreandoPDFDistriProv().execute();
                            }
                        } else {
                            new CreandoPDFProve().execute();
                        }
                        lyEmail.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception ex) {
            Toast.makeText(this, "Error impresion  " +ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /// Salida //
    private void salida() throws IOException {
        // When neither change flag is set, it closes Bluetooth and finishes. Otherwise it asks
        // through DialogoAviso with plSalida set, whose Sí closes and finishes. The & between two
        // booleans evaluates both sides but gives the same result as &&.
        if (!plCambioD & !plCambioP  ) {
            closeBT();
            finish();
        } else {
            DialogoAviso("Proteccion de Datos", "Perderemos los cambios ", "¿Confirma abandonar?", true, true, true, false);
        }
    }

    /// Guardamos los datos del cliente ///////
    private void GuardarDatos() {
        // Saves the consent flags and writes one event record per changed checkbox. A changed,
        // checked box gives code 961 (client) or 960 (third party) with value "1". A changed,
        // cleared box gives 959 or 958 with value "0" and a NO literal. An unchanged box gives
        // "000" with the value from the extras. Example: only the client box newly checked, with
        // PTT "0", gives values "1" and "0" and one record, 961. There is no transaction, so an
        // exception after the update leaves it applied and skips the later records.
        try {
            Cursor c;
            String SQL;
            String pcNPTC, pcNPTT ;
            String pcOpcD = "";
            String pcLiteD = "AUTORIZACION CLIENTE (RGPD)";
            String pcLiteP = "AUTORIZACION TERCEROS (RGPD)";
            String pcOpcP = "";

            pcNPTC = pcPTC;
            pcNPTT = pcPTT;

            if ( plCambioD) {
                if (chkDistribuidor.isChecked()) {
                  pcOpcD = "961";
                  pcNPTC = "1";
                } else {
                    pcLiteD = "NO AUTORIZACION CLIENTE (RGPD)";
                    pcOpcD = "959";
                    pcNPTC = "0";
                }
            }  else {
                pcOpcD = "000";
                pcLiteD = "";
            }

            if ( plCambioP) {
                if (chkProveedor.isChecked()) {
                    pcOpcP = "960";
                    pcNPTT = "1";
                } else {
                    pcLiteP = "NO AUTORIZACION TERCEROS (RGPD)";
                    pcOpcP = "958";
                    pcNPTT = "0";
                }
            } else  {
                pcOpcP = "000";
                pcLiteP = "";
            }


             // Both flag values are written even when only one changed; the unchanged one keeps
             // its value from the extras.
             if ( plNuevoCli) {
                 // For a new client the row is matched on the index column, the same column
                 // nuevoCliPD reads from.
                 String SQLupdate = "UPDATE NUEVOCLI SET  \tfcNCliPDC = ? , fcNCliPDT = ? " +
                         "where fiNCli_Ind = " + piDE ;

                 db.execSQL(SQLupdate, new Object[]{pcNPTC, pcNPTT});

             } else {
                 SQL = "SELECT fcCliVarSW FROM CLIENTES WHERE fcCliCod = ?  AND fiCliDE  = " + piDE;
                 c = db.rawQuery(SQL, new String[]{String.valueOf(pcCodCli)});
                 // With no CLIENTES row, or a blank fcCliVarSW, nothing is written.
                 if (c.moveToFirst()) {
                     String pcClientesVarSW = c.getString(0);
                     if (!pcClientesVarSW.trim().equals("")) {
                         // The two flags sit at indexes 19 and 20 of fcCliVarSW. The first 19
                         // characters and those at 21 to 23 are kept, so the stored string becomes
                         // exactly 24 characters and must have at least 24 to begin with. Example:
                         // 19 characters then "00XYZ", with the client box checked and third party
                         // unchanged at "0", become those 19 characters then "10XYZ".
                         String newVarSw =   pcClientesVarSW.substring(0, 19) + pcNPTC + pcNPTT + pcClientesVarSW.substring(21, 24);
                         // Modificamos
                         final String SQLUpdata = "Update Clientes SET fcCliVarSW = ? WHERE fcCliCod = ?  AND fiCliDE  = " + piDE ;
                         db.execSQL(SQLUpdata, new Object[]{newVarSw, String.valueOf(pcCodCli)});
                     }
                 }
                 c.close();
             }


            piXXOrden = 0;
            // The route order is looked up only when the Ruta extra gave a non-zero route;
            // otherwise the records carry 0.
            if (piXXRuta != 0) {
                piXXOrden = OrdenRuta(piXXRuta, pcCodCli, piDE);
            }

            // Guardamos evento
            if ( plCambioD) {
                // A GPS service is created only for a changed client checkbox, and only when the
                // sdGPS preference is on.
                ServGPS = null;
                if ( plshServicioGPS) {
                    ServGPS = new ServicioGPS( FrmProteccionDatos.this );
                }
                // "000" means the box was not changed, so no record is written. The version with
                // coordinates is used when the service can give a location.
                if ( !pcOpcD.trim().equals("000")) {
                if((ServGPS != null) && (ServGPS.canGetLocation())) {
                    gestorAUDIGPS.Graba(StringToInteger(pcOpcD), pcCodCli, piDE, piXXRuta, piXXOrden, "", "", 0, 0, 0, oGeneral.getAge(), 0, pcLiteD, ServGPS.getLatitude(), ServGPS.getLongitude());
                } else {
                    gestorAUDI.Graba(StringToInteger(pcOpcD), pcCodCli, piDE, piXXRuta, piXXOrden, "", "", 0, 0, 0, oGeneral.getAge(), 0, pcLiteD);
                }
              }
            }


            if ( plCambioP) {
                // Any GPS service from the client event is stopped and released before the
                // third-party event.
                if ( ServGPS != null) { ServGPS.stopUsingGPS(); }
                ServGPS = null;
                // The third-party record follows the same "000" rule as the client record.
                if ( !pcOpcP.trim().equals("000")) {
                  if((ServGPS != null) && (ServGPS.canGetLocation())) {
                    gestorAUDIGPS.Graba(StringToInteger(pcOpcP), pcCodCli, piDE, piXXRuta, piXXOrden, "", "", 0, 0, 0, oGeneral.getAge(), 0, pcLiteP, ServGPS.getLatitude(), ServGPS.getLongitude());
                   } else {
                    gestorAUDI.Graba(StringToInteger(pcOpcP), pcCodCli, piDE, piXXRuta, piXXOrden, "", "", 0, 0, 0, oGeneral.getAge(), 0, pcLiteP);
                  }
                }
            }

            // Final stop for a service still held at this point.
            if ( ServGPS != null) { ServGPS.stopUsingGPS(); }

        } catch (Exception ex) {
            Toast.makeText(this, "Error GuardarDatos", Toast.LENGTH_SHORT).show();
        }
    }

    /// Lee el orden del cliente en la ruta (ORDRUT) ///////
    private int OrdenRuta(int piXXRuta, String pcCodCli, int piDE) {
        // Returns the client's fiOrdOrden in the given route. With several matching rows the last
        // one read wins; no row or an error gives 0. The parameters shadow the fields of the same
        // names.
        int piORDRUTxOrden = 0;
        try {
            String cad = "SELECT ORDRUT.fiOrdOrden FROM ORDRUT WHERE ORDRUT.fcOrdCli = ? AND" +
                    " ORDRUT.fiOrdDE = " + piDE + " AND ORDRUT.fiOrdRuta = " + piXXRuta;

            Cursor cORDRUTx = db.rawQuery(cad, new String[]{String.valueOf(pcCodCli)});
            if (cORDRUTx.moveToFirst()) {
                do {
                    piORDRUTxOrden = cORDRUTx.getInt(0);
                } while (cORDRUTx.moveToNext());
            }
            cORDRUTx.close();
        } catch ( Exception ex) {
            Toast.makeText(this, "OrdenRuta() " +ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return piORDRUTxOrden;
    }


    private void LeeEmpresa() {
        try {
            // Loads the company details for the company and delegation from the preferences.
            // Columns are read by position (2 name, 4 CIF, 5, 7 and 8 address parts, 9 phone, 10
            // email), so the EMPRESAS column order matters. With several rows the last one wins;
            // with none, the fields keep their previous values.
            String cad = "SELECT * FROM EMPRESAS WHERE  EMPRESAS.fiEmpEmpresa = " + pishEmpresa + " AND EMPRESAS.fiEmpDelegacion = " + pishDelegacion;

            Cursor cEmp = db.rawQuery(cad, null);
            if (cEmp.moveToFirst()) {
                do {
                    pcEmpNom = cEmp.getString(2);
                    pcEmpCif = cEmp.getString(4);
                    String pcDir2, pcDir3;
                    pcDir2 = cEmp.getString(5);
                    if (pcDir2 == null) {
                        pcDir2 = "";
                    }
                    pcDir3 = cEmp.getString(7);
                    if (pcDir3 == null) {
                        pcDir3 = "";
                    }
                    String pcDir4;
                    pcDir4 = cEmp.getString(8);
                    if (pcDir4 == null) {
                        pcDir4 = "";
                    }
                    // The parts are trimmed and joined by single spaces, so an empty middle part
                    // leaves two spaces: "Calle 1", "", "Town" give "Calle 1  Town".
                    pcEmpDir = pcDir2.trim() + " " + pcDir3.trim() + " " + pcDir4.trim();
                    pcEmpTelf = cEmp.getString(9);
                    pcEmpEmail = cEmp.getString(10);
                    if (pcEmpNom == null) { pcEmpNom = ""; }
                    if (pcEmpCif == null) { pcEmpCif  = ""; }
                    if (pcEmpDir == null) { pcEmpDir = ""; }
                    if (pcEmpTelf == null) { pcEmpTelf = ""; }
                    if (pcEmpEmail == null) { pcEmpEmail = ""; }
                } while (cEmp.moveToNext());
            }
            cEmp.close();
        } catch ( Exception ex) {
            // A failure partway through can leave some fields null; this replaces them with "".
            if (pcEmpNom == null) { pcEmpNom = ""; }
            if (pcEmpCif == null) { pcEmpCif  = ""; }
            if (pcEmpDir == null) { pcEmpDir = ""; }
            if (pcEmpTelf == null) { pcEmpTelf = ""; }
            if (pcEmpEmail == null) { pcEmpEmail = ""; }
        }
    }


    //En base a un string nos devuelve un valor entero
    private int StringToInteger(String pcCadena) {
        // Trims the text and replaces commas with dots before parseInt. " 12 " gives 12, while
        // "1,5" becomes "1.5" and, like "" or any other non-integer, gives 0. Only
        // NumberFormatException is caught, so the argument must not be null.
        int piTmpValue = 0;
        try {
            pcCadena = pcCadena.trim().replace(",", ".");
            piTmpValue = Integer.parseInt(pcCadena);
        } catch (NumberFormatException e) {
            piTmpValue = 0;
        }
        return piTmpValue;
    }

    private void nuevoCliPD() {
        // Sets both checkboxes from the NUEVOCLI row whose index equals piDE. "1" after trimming
        // checks a box; any other value, or NULL, clears it. With no row, the states from the PTC
        // and PTT extras stay.
        String cad = "Select fcNCliPDC, fcNCliPDT FROM NUEVOCLI WHERE  fiNCli_Ind = " + piDE;
        Cursor cur = db.rawQuery(cad, null);
        if (cur.moveToFirst()) {
            if ( cur.getString(0) != null ) {
                if ( cur.getString(0).trim().equals("1")) {chkDistribuidor.setChecked(true);} else { chkDistribuidor.setChecked(false);}
            } else { chkDistribuidor.setChecked(false);}

            if ( cur.getString(1) != null ) {
                if ( cur.getString(1).trim().equals("1")) { chkProveedor.setChecked(true);} else { chkProveedor.setChecked(false);}
            } else { chkProveedor.setChecked(false);}
        }
        cur.close();
    }


    /// Carga la poblacion del cliente //
    private String DireccionCli(String pcCliCod, int piCliDE,boolean plNuevo) {
        // Returns the client's town for the signed documents: from NEWCLI by index for a new
        // client, otherwise from CLIENTES by code and piDE. No row or any error gives "". A NULL
        // column is returned as null and later prints as "null" when concatenated.
        Cursor cur;
        String pcCadena, pcCliPob = "";
        try {
            if (plNuevo) {
                pcCadena = "SELECT fcNCliPob FROM NEWCLI  WHERE piFRIndice = " + piCliDE ;
            } else {
                pcCadena = "SELECT fcCliPob FROM CLIENTES  WHERE fcCliCod = ?  AND fiCliDE = " + piCliDE;
            }
            // Only the CLIENTES query has a placeholder, so the argument array is passed only in
            // that case.
            cur = db.rawQuery(pcCadena, plNuevo ? null : new String[]{String.valueOf(pcCliCod)});
            if (cur.moveToFirst()) {
                pcCliPob = cur.getString(0);
            }
            cur.close();
        } catch (Exception ex) {

        }
        return pcCliPob;
    }

    /**
     * Formats the current date as dd/MM/yyyy in the device's default time zone and splits it by
     * fixed positions: characters 0-1 are the day, 3-4 the month and 6-9 the year, all kept with
     * their leading zeros.
     */
    private void calculaFecha () {
        String pcFecha;

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = new Date();
        pcFecha = dateFormat.format(date);
        pcDia = pcFecha.substring(0,2);
        pcMes = pcFecha.substring(3,5);
        pcAno = pcFecha.substring( 6,10);
    }

    ////////////////// H I L O S    A S I N C R O N O S   ///////////////

    private class Hilo extends AsyncTask<String , Integer , Integer> {
        /**
         * First stage of every print. In the background it finds the printer and, except for type
         * 3, opens the socket. Then, on the UI thread, it either shows the error in AvisoSale or
         * calls ImpresionBT. doInBackground returns null, and onPostExecute does not use its
         * argument.
         */
        @Override
        protected void onPreExecute() {
            progress2.setTitle("leyendo informacion....");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false);
            progress2.setIndeterminate(true);
            progress2.show();
        }
        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Cleared so that only this run's failures reach onPostExecute.
                piERROR_CODE = 0;
                pcERROR_MENS = "";
                if ( plBT) {
                    plFind = findBT();
                    if (plFind) {
                        // Type 3 was already connected by findBT through BluetoothPort, so it
                        // counts as open without a socket.
                        if (oAgente.getImpresora() != 3) {
                            plOpen = openBT();
                        } else {
                            plOpen = true;
                        }
                        // These codes replace any set by findBT or openBT. Code 3 here means the
                        // connection failed, and code 4 means no device was found.
                        if (!plOpen) { piERROR_CODE = 3;  pcERROR_MENS = "No se ha podido establecer conexion"; }
                    } else { piERROR_CODE = 4; pcERROR_MENS = "No encuentra dispositivo"; }
                }
            }  catch (Exception e) { }
            return null;
        }
        /**
         * Runs on the UI thread: closes progress2, waits piRetardoBT, then either shows AvisoSale,
         * which blocks until Aceptar, or hands over to ImpresionBT.
         */
        @Override
        protected void onPostExecute(Integer bytes) {
            String pcContexto;
            try {
                progress2.dismiss();
                Retardo(piRetardoBT);
                 // Si hay error aqui ya no se sigue //
                switch (piERROR_CODE) {
                    // Hilo itself sets only 3 and 4; the other cases repeat the table the print
                    // tasks use. Example: a failed connection gives code 3 and the context "(Error
                    // en la conexion bluetooth)".
                    case 3:
                        pcContexto = "(Error en la conexion bluetooth)";
                        break;
                    case 4:
                        pcContexto = "(Buscando dispositivo)";
                        break;
                    case 5:
                        pcContexto = "(Abriendo dispositivo)";
                        break;
                    case 6:
                        pcContexto = "(Abriendo dispositivo)";
                        break;
                    case 7:
                        pcContexto = "(Imprimiendo en dispositivo)";
                        break;
                    case 8:
                        pcContexto = "(Imprimiendo en dispositivo)";
                        break;
                    case 9:
                        pcContexto = "(Cerrando dispositivo)";
                        break;
                    default:
                        pcContexto = "";
                }

                // The decision uses the message, not the code.
                if ( !pcERROR_MENS.trim().equals("")) {
                    AvisoSale("ERROR IMPRESION", pcContexto,pcERROR_MENS);
                } else {
                    if (plBT) {
                        ImpresionBT();
                    }
                    // Reset once printing has been handed to ImpresionBT. Every print or mail
                    // button sets it again before its dialog.
                    plBT = false;
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Writes the third-party-only PDF to pcNomDoc: the privacy-policy tables and a signature block
     * with the client's name and CIF. Company name, address and email pass through Filtro; CIF and
     * phone are used as they are. An exception while building ends the try without a message, and
     * onPostExecute still fills the email fields for whatever the file holds.
     */
    private class CreandoPDFProve extends AsyncTask<String , Integer , Integer> {
        @Override
        protected void onPreExecute() {
            progress.setTitle("Generando pdf....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            String  EmpNom = Filtro(pcEmpNom);
            String  EmpCif = pcEmpCif;
            // A dot is appended before filtering, so the address row ends with a full stop.
            String  EmpDir1 = Filtro(pcEmpDir + ".");
            String  EmpEmail = Filtro(pcEmpEmail);
            String  EmpTelf = pcEmpTelf;

            String IdentidadCab = EmpNom + " " + EmpCif;

            try {
                // Fuentes
                arial = FontFactory.getFont("Arial", 8);
                // The fonts are rebuilt for every PDF and kept in fields because Titu and Texto
                // read arial from there. Of the four fonts, only arial is used by the tables.
                arial.setStyle(Font.BOLD);
                arialSmall = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);
                arial15 = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);
                arial20 = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);

                // LETTER page with 36 pt, half an inch, on each side.
                Document document= new Document(PageSize.LETTER);
                document.setMargins(36, 36, 36, 36);
                // The writer must be attached before open. It streams the document into the file
                // as elements are added, and close below finishes the file.
                PdfWriter.getInstance(document, new FileOutputStream(pcNomDoc));
                document.open();
                document.newPage();

                // A blank paragraph adds space above the first table.
                document.add(new Paragraph("     "));

                document.add(Titu("Política de privacidad"));
                document.add(Titu("Datos responsable"));
                document.add(Texto("Identidad",IdentidadCab+ "    CIF:"+EmpCif+"\n\n"));
                document.add(Texto("Dirección física",EmpDir1 +"\n\n"));
                document.add(Texto("Correo electrónico",EmpEmail+"\n\n"));
                document.add(Texto("Teléfono",EmpTelf+"\n\n"));
                document.add(Titu("Finalidad en el tratamiento de sus datos"));
                document.add(Texto("Principal","Gestionar los datos de los detallistas a efectos de promover la comercialización y venta de productos " +
                        "de la marca _________________, y hacer la gestión de pedidos, albaranes, facturación, " +
                        "cobros y pagos.\n\n"));
                document.add(Texto("Plazos de conservación","Se conservarón durante el tiempo necesario para cumplir con la finalidad para la que se recabaron " +
                        "y para determinar las posibles responsabilidades que se pudieran derivar de dicha finalidad y " +
                        "del tratamiento de los datos, todo ello de conformidad con las normativas aplicables" +
                        "\n\n"));

                document.add(Titu("Legitimación en el tratamiento de sus datos"));
                document.add(Texto("Base legal"," Necesario para la ejecución de un acuerdo, relación " +
                        "comercial o contrato entre el distribuidor y el detallista" +
                        "\n\n"));

                document.add(Titu("Destinatarios de sus datos"));
                document.add(Texto("Cesionario(s)","Los datos no se cederán a terceros, salvo por obligaciones " +
                        "legales (por ejemplo, fiscales o tributarias)\n" +
                        "\n" +
                        "En caso de autorización expresa, a _____________________, quien recibe los datos de venta "+
                        "de sus distribuidores con motivo de elaborar estadísticas de venta, evolución respecto de la "+
                        "comercialización de sus marcas y posibilidades de nuevos productos, entre otros. " +
                        "Si no se autoriza, se utilizarán datos no identificativos*"+
                        "\n\n"));

                document.add(Titu("Ejercicio de derechos"));
                document.add(Texto("Acceso, rectificación, oposición, supresión, decisiones automatizadas, limitación, portabilidad\nPlazo de respuesta: 1 mes\n",
                        "Puede ejercer sus derechos a través del siguiente medio: \n" +
                                "Email a "+EmpEmail+", aportando documentación que acredite la identidad del solicitante " +
                                "(copia del anverso del Documento Nacional de Identidad, o equivalente)\n" +
                                "En cualquier caso, puede solicitar la tutela de la Agencia Española de Protección de Datos a través de su página web. \n" +
                                "\n"));

                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("*Firma para la cesión de datos a terceros según se describe en 'Destinatario de los datos'."));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("Fdo. "));  //
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("__________________________________________________ "));
                // The client's name and CIF are added without Filtro, so accented letters go into
                // the PDF unchanged.
                document.add(new Paragraph(" "+pcNomF));  //
                document.add(new Paragraph(" "+pcCif));
                document.add(new Paragraph(" "));

            // Closing ends the document and the file. It is skipped when an earlier add throws.
            document.close();
            } catch (Exception error) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            // Runs even after a failure in doInBackground; EnviarEmail prepares the mail for
            // whatever is in the file.
            progress.dismiss();
            EnviarEmail(pcEmpresa);
        }
    }

    /**
     * PDF variant for the GEV license in the combined case: an introductory letter, the policy
     * tables, an AUTORIZO / NO AUTORIZO line to tick by hand, and a signature block with the
     * client's town, today's date and the client code in brackets. pcCodCli is trimmed there, so
     * it must not be null.
     */
    private class CreandoPDFDistriProvGEV extends AsyncTask<String , Integer , Integer> {
        @Override
        protected void onPreExecute() {
            progress.setTitle("Generando pdf....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            String EmpNom = Filtro(pcEmpNom);
            String EmpCif = pcEmpCif;
            String EmpDir1 = Filtro(pcEmpDir + ".");
            String EmpEmail = Filtro(pcEmpEmail);
            String EmpTelf = pcEmpTelf;

            try {
                // Fuentes
                arial = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);
                arialSmall = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);
                arial15 = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);
                arial20 = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);

                Document document = new Document(PageSize.LETTER);
                document.setMargins(36, 36, 36, 36);

                PdfWriter.getInstance(document, new FileOutputStream(pcNomDoc));
                document.open();
                document.newPage();

                document.add(new Paragraph("     "));

                /////// Cabecera //
                String pcLine1;

                // The letter paragraph is built from constant text and the filtered company email;
                // its leading newlines add space above it.
                pcLine1 = "\n\n\nEstimado detallista,\nDesde el 25 de mayo de 2018, el nuevo Reglamento General de Protección de Datos (RGPD) es efectivo para todos los países miembros de la Unión Europea. Con el objetivo de cumplir con las nuevas obligaciones que este reglamento establece, hemos actualizado nuestra Política de Privacidad, y te invitamos a que la consultes en el anverso. No vamos a cambiar la forma en que manejamos tus datos, simplemente queremos cumplir con nuestro deber de transparencia e información sobre que datos usamos, como los utilizamos, con quien los podemos compartir o durante cuanto tiempo.\n" +
                        "Si tienes cualquier pregunta puedes contactarnos al email "+EmpEmail+"\n" +
                        "\nA la firma del presente documento usted  queda informado sobre sus derechos en materia de protección de datos personales.\n\n\n\n";

                document.add(new Paragraph("     "));
                document.add(new Paragraph(pcLine1));
                document.add(new Paragraph("     "));
                document.add(new Paragraph("     "));

                document.add(Titu("Política de privacidad"));
                document.add(Titu("Datos responsable"));
                document.add(Texto("Identidad",EmpNom+ "    CIF:"+EmpCif+"\n\n"));
                document.add(Texto("Dirección",EmpDir1+"\n\n"));
                document.add(Texto("Correo electrónico",EmpEmail+"\n\n"));
                document.add(Texto("Teléfono",EmpTelf+"\n\n"));
                document.add(Titu("Finalidad en el tratamiento de sus datos"));
                document.add(Texto("Principal","Gestionar los datos de los detallistas a efectos de promover la comercialización y venta de productos " +
                        "de la marca SNACKEX, y hacer la gestión de pedidos, albaranes, facturación, cobros y pagos.\n\n"));
                document.add(Texto("Plazos de conservación","Se conservarón durante el tiempo necesario para cumplir con la finalidad para la que se recabaron " +
                        "y para determinar las posibles responsabilidades que se pudieran derivar de dicha finalidad y " +
                        "del tratamiento de los datos, todo ello de conformidad con las normativas aplicables" +
                        "\n\n"));

                document.add(Titu("Legitimación en el tratamiento de sus datos"));
                document.add(Texto("Base legal"," Necesario para la ejecución de un acuerdo, relación " +
                        "comercial o contrato entre el distribuidor y el detallista" +
                        "\n\n"));

                document.add(Titu("Destinatarios de sus datos"));
                document.add(Texto("Cesionario(s).","Los datos no se cederán a terceros, salvo por obligaciones " +
                        "legales (por ejemplo, fiscales o tributarias). " +
                        "\n" +
                        "A la firma del presente documento (marcando la casilla AUTORIZO) usted esta autorizando la cesión de sus datos a  SNACKEX S.L., " +
                        "quien recibe los datos de venta "+
                        "de sus distribuidores con motivo de elaborar estadísticas de venta, evolución respecto de la "+
                        "comercialización de sus marcas y posibilidades de nuevos productos, entre otros. " +
                        "Si no se autoriza, se utilizarán datos no identificativos."));

                document.add(Titu("Ejercicio de derechos"));
                document.add(Texto("Sus derechos son",
                        "acceso, rectificación, oposición, supresión, decisiones automatizadas, limitación y portabilidad.\n" +
                                "Puede ejercer sus derechos a través del siguiente medio: por email a  "+EmpEmail+"\n" +
                                " aportando documentación que acredite la identidad del solicitante (copia del anverso del Documento de Nacional de Identidad, o equivalente). " +
                                "En cualquier caso, puede solicitar la tutela de la Agencia Española de Protección de datos a través de su página web.\n "+
                                "Plazo de respuesta: 1 mes" +
                                "\n\n"));

                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("                                     [ ] AUTORIZO          [ ] NO AUTORIZO   \n"));  //
                document.add(new Paragraph(" "));
                document.add(new Paragraph("Y para que así conste se firma en, "));  //
                document.add(new Paragraph(" "));
                // Town and date of signing. For town X and the parts from calculaFecha, the line
                // reads "X el dd de mm de yyyy" after six spaces.
                document.add(new Paragraph("      " + pcPoblacionCli + " el "+pcDia+" de "+pcMes+" de "+pcAno));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("Fdo. "));  //
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("__________________________________________________ "));  //
                document.add(new Paragraph(" "+pcNomF));  //
                // The client's CIF followed by its trimmed code in brackets, for example "B123   [
                // 4567 ]" for the code "4567 ".
                document.add(new Paragraph(" "+pcCif+"   [ "+pcCodCli.trim() +" ]"));
                document.add(new Paragraph(" "));

                document.close();
            } catch (Exception error) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            progress.dismiss();
            // Fills the email fields once the file is written, or after a failure.
            EnviarEmail(pcEmpresa);
        }
    }

    /**
     * Combined variant for licenses other than GEV and GRE. It has a letter with two signature
     * columns, one for the distributor and one for the client, and a place-and-date line left
     * blank. The policy tables and a third-party signature block follow.
     */
    private class CreandoPDFDistriProv extends AsyncTask<String , Integer , Integer> {
        @Override
        protected void onPreExecute() {
            progress.setTitle("Generando pdf....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            String EmpNom = Filtro(pcEmpNom);
            String EmpCif = pcEmpCif;
            String EmpDir1 = Filtro(pcEmpDir + ".");
            String EmpEmail = Filtro(pcEmpEmail);
            String EmpTelf = pcEmpTelf;

            // Company name and CIF joined, used for the identity row and the distributor's
            // signature column.
            String IdentidadCab = EmpNom + " " + EmpCif;

            try {
                // Fuentes
                arial = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);
                arialSmall = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);
                arial15 = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);
                arial20 = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);

                Document document = new Document(PageSize.LETTER);
                document.setMargins(36, 36, 36, 36);

                PdfWriter.getInstance(document, new FileOutputStream(pcNomDoc));
                document.open();
                document.newPage();

                document.add(new Paragraph("     "));

                /////// Cabecera //
                String pcLine1,pcLine;

               pcLine1 = "Estimado detallista,\nDesde el 25 de mayo de 2018, el nuevo Reglamento General de Protección de Datos (RGPD) se hará efectivo" +
                        " para todos los países miembros de la Unión Europea. Con el objetivo de cumplir con las nuevas obligaciones " +
                        "que este Reglamento establece, hemos actualizado nuestra Política de Privacidad y te invitamos a que la consultes en el anverso. " +
                        "No vamos a cambiar la forma en que manejamos tus datos, simplemente queremos cumplir con nuestro deber de transparencia " +
                        "e información sobre qué datos usamos, cómo los utilizamos, con quién los podemos compartir o durante cuánto tiempo.\n" +
                        "\n" +
                        "Si tienes cualquier pregunta, puedes contactarme en\n "+EmpEmail+"\n" +
                        "\n" +
                        "Sirva la presente para quedar informado sobre sus derechos en materia de protección de datos personales, y para que así conste se firma en\n\n";

                // Two signature columns: the two underscore runs, then "El Distribuidor" padded
                // with spaces before the client's name, then the client's CIF indented under it.
                pcLine = IdentidadCab + "\n" + EmpCif +
                        "\n__________________________     _____________________________\nEl Distribuidor                                         "
                        + pcNomF
                        + "\n                                                            "
                        + pcCif + "\n";

                document.add(new Paragraph("     "));
                // Place and date are blank lines to fill in by hand, unlike the GEV variant, which
                // prints the town and today's date.
                document.add(new Paragraph(pcLine1+" _____________________________ el ____ de _______ de 20__.\n\n\nAUTORIZO\n\n\nFdo.                                                Fdo.\n\n\n"
                        + pcLine));
                document.add(new Paragraph("     "));
                document.add(new Paragraph("     "));


                document.add(Titu("Política de privacidad"));
                document.add(Titu("Datos responsable"));
                document.add(Texto("Identidad",IdentidadCab+ "    CIF:"+EmpCif+"\n\n"));
                document.add(Texto("Dirección",EmpDir1+"\n\n"));
                document.add(Texto("Correo electrónico",EmpEmail+"\n\n"));
                document.add(Texto("Teléfono",EmpTelf+"\n\n"));
                document.add(Titu("Finalidad en el tratamiento de sus datos"));
                document.add(Texto("Principal","Gestionar los datos de los detallistas a efectos de promover la comercialización y venta de productos " +
                        "de la marca SNACKEX, y hacer la gestión de pedidos, albaranes, facturación, cobros y pagos.\n\n"));
                document.add(Texto("Plazos de conservación","Se conservarón durante el tiempo necesario para cumplir con la finalidad para la que se recabaron " +
                        "y para determinar las posibles responsabilidades que se pudieran derivar de dicha finalidad y " +
                        "del tratamiento de los datos, todo ello de conformidad con las normativas aplicables" +
                        "\n\n"));

                document.add(Titu("Legitimación en el tratamiento de sus datos"));
                document.add(Texto("Base legal"," Necesario para la ejecución de un acuerdo, relación " +
                        "comercial o contrato entre el distribuidor y el detallista" +
                        "\n\n"));

                document.add(Titu("Destinatarios de sus datos"));
                document.add(Texto("Cesionario(s)","Los datos no se cederán a terceros, salvo por obligaciones " +
                        "legales (por ejemplo, fiscales o tributarias)\n" +
                        "\n" +
                        "En caso de autorización expresa, a SNACKEX S.L., quien recibe los datos de venta "+
                        "de sus distribuidores con motivo de elaborar estadísticas de venta, evolución respecto de la "+
                        "comercialización de sus marcas y posibilidades de nuevos productos, entre otros. " +
                        "Si no se autoriza, se utilizarán datos no identificativos*"+
                        "\n\n"));

                document.add(Titu("Ejercicio de derechos"));
                document.add(Texto("Acceso, rectificación, oposición, supresión, decisiones automatizadas, limitación, portabilidad\nPlazo de respuesta: 1 mes\n",
                        "Puede ejercer sus derechos a través del siguiente medio: \n" +
                                "Email a "+EmpEmail+", aportando documentación que acredite la identidad del solicitante " +
                                "(copia del anverso del Documento Nacional de Identidad, o equivalente)\n" +
                                "En cualquier caso, puede solicitar la tutela de la Agencia Española de Protección de Datos a través de su página web. \n" +
                                "\n"));

                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("*Firma para la cesión de datos a Snackex según se describe en 'Destinatario de los datos'."));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("Fdo. "));  //
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("__________________________________________________ "));
                document.add(new Paragraph(" "+pcNomF));  //
                document.add(new Paragraph(" "+pcCif));
                document.add(new Paragraph(" "));

                document.close();
            } catch (Exception error) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            // Fills the email fields once the task ends, successful or not.
            progress.dismiss();
            EnviarEmail(pcEmpresa);
        }
    }

    /**
     * Letter-only PDF for the client consent: a single paragraph holding the letter, the blank
     * place-and-date line, AUTORIZO and the two signature columns, with no policy tables after it.
     * Only the company name and email pass through Filtro.
     */
    private class CreandoPDFDistri extends AsyncTask<String , Integer , Integer> {
        @Override
        protected void onPreExecute() {
            progress.setTitle("Generando pdf....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            String pcLine,pcLine2;
            String EmpNom = Filtro(pcEmpNom);
            String EmpCif = pcEmpCif;
            String EmpEmail = Filtro(pcEmpEmail);

            try {
                // Fuentes
                arial = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);
                arialSmall = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);
                arial15 = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);
                arial20 = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);

                Document document = new Document(PageSize.LETTER);
                document.setMargins(36, 36, 36, 36);

                PdfWriter.getInstance(document, new FileOutputStream(pcNomDoc));
                document.open();
                document.newPage();

                document.add(new Paragraph("     "));

                /////// Cabecera //

                pcLine = "Estimado detallista,\n" +
                        "Desde el 25 de mayo de 2018, el nuevo Reglamento General de Protección de Datos (RGPD) se hará efectivo para todos los países miembros de la Unión Europea. Con el objetivo de cumplir con las nuevas obligaciones que este Reglamento establece, hemos actualizado nuestra Política de Privacidad. No vamos a cambiar la forma en que manejamos tus datos, simplemente queremos cumplir con nuestro deber de transparencia e información sobre qué datos usamos, cómo los utilizamos, con quién los podemos compartir o durante cuánto tiempo.\n" +
                        "\n" +
                        "Si tienes cualquier pregunta, puedes contactarme en\n " +
                        ""+EmpEmail+"\n\nSirva la presente para quedar informado sobre sus derechos en materia de protección de datos personales, y para que así conste se firma en\n\n";

                // Same two-column signature layout as the combined variant; the first line holds
                // the company name alone, with the CIF on the next line.
                pcLine2 = EmpNom + "\n" + EmpCif +
                        "\n__________________________     _____________________________\nEl Distribuidor                                         "
                        + pcNomF
                        + "\n                                                            "
                        + pcCif + "\n";

                document.add(new Paragraph(pcLine+" _____________________________ el ____ de _______ de 20__.\n\n\nAUTORIZO\n\n\nFdo.                                                Fdo.\n\n\n"
                        + pcLine2));

                // One close ends both the document and the file; it is skipped if the add above
                // throws.
                document.close();
            } catch (Exception error) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            progress.dismiss();
            EnviarEmail(pcEmpresa);
        }
    }

    /**
     * Prints the third-party-only document as plain text of about 60 columns on mmOutputStream. It
     * returns at once if an earlier step left an error message. Otherwise it writes heading and
     * text blocks, each through Filtro and then ISOESP, with a paper feed after the first half and
     * another at the end. Exceptions become codes 7 (null pointer) and 8, which onPostExecute
     * reports.
     */
    private class ImprimiendoBTProve extends AsyncTask<String , Integer , Integer> {

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Three newlines written before the first heading.
            String pcBlanco ="\n\n\n";
            String  EmpNom = Filtro(pcEmpNom);
            String  EmpCif = pcEmpCif;
            String  EmpDir1 = Filtro(pcEmpDir+".");
            String  EmpEmail = Filtro(pcEmpEmail);
            String  EmpTelf = pcEmpTelf;

            String IdentidadCab = EmpNom + " " + EmpCif;

            // Identity and address are cut to 60 characters to fit a line; a 75-character name and
            // CIF keeps its first 60.
            if (IdentidadCab.length() > 60) { IdentidadCab = IdentidadCab.substring(0,60);}
            if (EmpDir1.length() > 60) { EmpDir1 = EmpDir1.substring(0,60);}

            try {
              /// Comprobamos que no haya habido algun error //
                if ( !pcERROR_MENS.trim().equals("")) {
                    // An error left by Hilo or an earlier task stops the print before anything is
                    // written.
                    return null;
                }

                /////// Cabecera //
                Retardo(piRetardoBT);
                String pcLine1,pcLine2,pcLine3,pcLine4,pcLine5,pcLine6,pcLine7,pcLine8,pcLine9,pcLine10,pcLine11,pcLine12,pcLine13;
                pcBlanco = ISOESP(pcBlanco);
                mmOutputStream.write(pcBlanco.getBytes());

                // Asignamos //
                pcLine1 = Filtro("                  Pol\u00edtica de Privacidad                    \n");
                pcLine2 = Filtro("                  Datos del Responsable                     \n");
                pcLine3 = Filtro(IdentidadCab+"\n"+EmpDir1+"\n"+EmpEmail+"\n"+EmpTelf+"\n");
                pcLine4 = Filtro("        Finalidad en el tratamiento de sus datos            \n");
                pcLine5 = Filtro("Principal.                                                  \n Gestionar los datos de los detallistas a efectos           \n de promover la comercializaci\u00f3n y venta de productos de la \n marca ___________________, y hacer la gesti\u00f3n de pedidos,  \n albaranes,facturaci\u00f3n, cobros y pagos.                     \nPlazos de conservaci\u00f3n.                                     \n Se conservar\u00f3n durante el tiempo                           \n necesario para cumplir con la finalidad para la que se     \n recabaron y para determinar las posibles responsabilidades \n que se pudieran derivar de dicha finalidad y del           \n tratamiento de los datos,todo ello de conformidad con las  \n normativas aplicables                                      \n \n");
                pcLine6 = Filtro("        Legitimaci\u00f3n en el tratamiento de sus datos         \n");
                pcLine7 = Filtro("Base legal.                                                 \n Necesario para la ejecuci\u00f3n de un acuerdo, relaci\u00f3n        \n comercial o contrato entre el distribuidor y el detallista.\n \n");
                pcLine8 = Filtro("                 Destinatarios de sus datos                 \n");
                pcLine9 = Filtro("Cesionario(s). \n Los datos no se ceder\u00e1n a terceros, salvo por obligaciones \n legales (por ejemplo, fiscales o tributarias)              \n En caso de autorizaci\u00f3n expresa, a_________________, quien \n recibe los datos de venta de sus distribuidores con motivo \n de elaborar estad\u00edsticas de venta, evoluci\u00f3n respecto de la\n comercializaci\u00f3n de sus marcas y posibilidades de nuevos   \n productos, entre otros. Si no se autoriza, se utilizar\u00f3n   \n datos no identificativos                                  \n  \n");

                // Each block is written with getBytes() in the platform's default charset after
                // ISOESP.
                pcLine1 = ISOESP(pcLine1);
                mmOutputStream.write(pcLine1.getBytes());
                // The section headings pcLine2, pcLine4, pcLine6 and pcLine8 are written between
                // pSUBRASI and pSUBRANO; the text blocks that follow them are not.
                pSUBRASI();
                pcLine2 = ISOESP(pcLine2);
                mmOutputStream.write(pcLine2.getBytes());
                pSUBRANO();
                pcLine3 = ISOESP(pcLine3);
                mmOutputStream.write(pcLine3.getBytes());
                pSUBRASI();
                pcLine4 = ISOESP(pcLine4);
                mmOutputStream.write(pcLine4.getBytes());
                pSUBRANO();
                pcLine5 = ISOESP(pcLine5);
                mmOutputStream.write(pcLine5.getBytes());
                pSUBRASI();
                pcLine6 = ISOESP(pcLine6);
                mmOutputStream.write(pcLine6.getBytes());
                pSUBRANO();
                pcLine7 = ISOESP(pcLine7);
                mmOutputStream.write(pcLine7.getBytes());
                pSUBRASI();
                pcLine8 = ISOESP(pcLine8);
                mmOutputStream.write(pcLine8.getBytes());
                pSUBRANO();
                pcLine9 = ISOESP(pcLine9);
                mmOutputStream.write(pcLine9.getBytes());

                // Feed after the first half: 12 for 48-line paper and 15 otherwise, sent as 11 or
                // 14 by pSALTAFINAL.
                if (piXXPapel == 48) {
                    pSALTAFINAL(12);
                } else {
                    pSALTAFINAL(15);
                }


                ////// Continuamos /////////
                pcLine10 = Filtro("                   Ejercicio de derechos                    \n");
                pcLine11 = Filtro("Acceso, rectificaci\u00f3n, oposici\u00f3n, supresi\u00f3n, decisiones     \nautomatizadas, limitaci\u00f3n, portabilidad                     \nPlazo de respuesta: 1 mes                                   \n  Puede ejercer sus derechos a trav\u00e9s del siguiente medio:  \n  Email a "
                        + EmpEmail
                        + ", \n  aportando documentaci\u00f3n que acredite la identidad del     \n  solicitante (copia del anverso del Documento Nacional de  \n  Identidad, o equivalente) En cualquier caso, puede        \n  solicitar la tutela de la Agencia Espa\u00f1ola de Protecci\u00f3n  \n  de Datos a trav\u00e9s de su p\u00e1gina web.                       \n                                                            \n");

                pcLine12 = Filtro("*Firma para la cesi\u00f3n de datos a terceros seg\u00fan se describe \nen 'Destinatario de los datos'.                             \n                                                         \n");

                // Only "Fdo." goes through Filtro. The signature name and CIF are appended
                // afterwards and only pass through ISOESP.
                pcLine13 = Filtro("Fdo.                                                      \n")
                        + "                                                         \n                                                         \n      _______________________________                    \n               "
                        + pcNomF + "\n               " + pcCif + "\n";

                // pcLine10 is the one heading in the second half written inside pSUBRASI/pSUBRANO.
                pSUBRASI();
                pcLine10 = ISOESP(pcLine10);
                mmOutputStream.write(pcLine10.getBytes());
                pSUBRANO();
                pcLine11 = ISOESP(pcLine11);
                mmOutputStream.write(pcLine11.getBytes());
                pcLine12 = ISOESP(pcLine12);
                mmOutputStream.write(pcLine12.getBytes());
                pcLine13 = ISOESP(pcLine13);
                mmOutputStream.write(pcLine13.getBytes());

                // Final feed: 24 or 27, sent as 23 or 26.
                if (piXXPapel == 48) {
                    pSALTAFINAL(24);
                } else {
                    pSALTAFINAL(27);
                }

                // Set after the last write. The reader thread sees it once the printer stops
                // sending, then flushes and dismisses progress.
                plEmpieza = true;

            } catch (NullPointerException ex) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            } catch (Exception ex) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            }
            return null;
        }

        /**
         * Reports failures from this task; only 7 and 8 can come from it. Here 3 and 4 both map to
         * the search text, unlike Hilo's table. Without an error it does nothing, since the reader
         * thread closes the progress dialog.
         */
        @Override
        protected void onPostExecute(Integer bytes) {
            String pcContexto;

            // This delay runs on the UI thread.
            Retardo(piRetardoBT);
            // Si hay error aqui ya no se sigue //
            switch (piERROR_CODE) {
                case 3:
                    pcContexto = "(Buscando dispositivo)";
                    break;
                case 4:
                    pcContexto = "(Buscando dispositivo)";
                    break;
                case 5:
                    pcContexto = "(Abriendo dispositivo)";
                    break;
                case 6:
                    pcContexto = "(Abriendo dispositivo)";
                    break;
                case 7:
                    pcContexto = "(Imprimiendo en dispositivo)";
                    break;
                case 8:
                    pcContexto = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    pcContexto = "(Cerrando dispositivo)";
                    break;
                default:
                    pcContexto = "";
            }

            if ( !pcERROR_MENS.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", pcContexto,pcERROR_MENS);
                return;
            }
        }
    }

    /**
     * Text print for the GEV license in the combined case: the letter first, then the policy in
     * lines of about 60 columns, the AUTORIZO / NO AUTORIZO line, the town and date, and a
     * signature with the client code. For a new client it empties the pcCodCli field itself, so
     * the code prints as "[  ]". The field stays empty for later saves and documents on this
     * screen.
     */
    private class ImprimiendoBTDistriProvGEVE extends AsyncTask<String , Integer , Integer> {

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            String  EmpEmail = Filtro(pcEmpEmail);
            String  EmpNom =  Filtro(pcEmpNom);
            if (EmpNom.length() > 40) { EmpNom.substring(0,40);}
            Filtro(pcEmpDir+".");

            try {
              /// Comprobamos que no haya habido algun error //
                if ( !pcERROR_MENS.trim().equals("")) {
                    // Stops before writing when an error message is already set.
                    return null;
                }

                /////// Cabecera //
                Retardo(piRetardoBT);

                String pcLine,pcLine1,pcLine2,pcLine3,pcLine4,pcLine5,pcLine6,pcLine7,pcLine8,pcLine9,pcLine10,pcLine11,pcLine12, pcLine13,pcLine14;

                // Written with getBytes but not through ISOESP; Filtro has already replaced ñ and
                // the accented vowels it maps.
                pcLine = Filtro("Estimado detallista,                             \nDesde el 25 de mayo de 2018, el nuevo Reglamento General de \nProtecci\u00f3n de Datos (RGPD) es efectivo para todos los pa\u00edses\nmiembros de la Uni\u00f3n Europea. Con el objetivo de cumplir con\nlas nuevas obligaciones que este reglamento establece, hemos\nactualizado nuestra Pol\u00edtica de Privacidad, y te invitamos a\nque la consultes en el anverso. No vamos a cambiar la forma \nen que manejamos tus datos, simplemente queremos cumplir con\nnuestro deber de transparencia e informaci\u00f3n sobre que datos\nusamos, como los utilizamos, con quien los podemos compartir\no durante cuanto tiempo.Si tienes cualquier pregunta puedes \ncontactarnos al email "
                        + EmpEmail
                        + "\nA la firma del presente documento usted  queda informado    \nsobre sus derechos en materia de protecci\u00f3n de datos        \npersonales.                                                 \n");

                mmOutputStream.write(pcLine.getBytes());

                String RespNom = Filtro(pcEmpNom);
                String RespCif = pcEmpCif;
                String RespDir = Filtro(pcEmpDir + ".");
                String RespEmail = Filtro(pcEmpEmail);
                String RespTelf = pcEmpTelf;
                // Cortamos //
                if (RespNom.length() > 60) {
                    // Name and address cut to 60 characters for the line width.
                    RespNom = RespNom.substring(0, 60);
                }
                if (RespDir.length() > 60) {
                    RespDir = RespDir.substring(0, 60);
                }
                // An email longer than 48 characters after trimming is cut to its first 45; a
                // 50-character address prints 45 characters.
                if ( RespEmail.trim().length() > 48) {
                    RespEmail = RespEmail.trim().substring(0,45);
                }
                // Asignamos //
                if ( plNuevoCli) {
                    pcCodCli = "";
                }

                // A line of spaces before the title prints as a blank line.
                pcLine1 = Filtro("                                                            \n")+
                      Filtro("                  Pol\u00edtica de Privacidad                    \n");
                pcLine2 =    Filtro("                  Datos del Responsable                     \n");
                pcLine3 =    Filtro(RespNom+"\n"+RespCif+"\n"+RespDir+"\n"+RespTelf+"\n" );
                pcLine4 =    Filtro("        Finalidad en el tratamiento de sus datos            \n");
                pcLine5 =    Filtro("Principal. Gestionar los datos de los detallistas a efectos \n de promover la comercializaci\u00f3n y venta de productos de la \n");
                pcLine6 =    Filtro(" marca SNACKEX, y hacer la gesti\u00f3n de pedidos, albaranes,   \n facturaci\u00f3n, cobros y pagos.                               \nPlazos de conservaci\u00f3n. Se conservar\u00f3n durante el tiempo    \n necesario para cumplir con la finalidad para la que se     \n recabaron y para determinar las posibles responsabilidades \n que se pudieran derivar de dicha finalidad y del           \n tratamiento de los datos,todo ello de conformidad con las  \n normativas aplicables                                      \n");
                pcLine7 =    Filtro("        Legitimaci\u00f3n en el tratamiento de sus datos         \n");
                pcLine8 =    Filtro("Base legal. Necesario para la ejecuci\u00f3n de un acuerdo,      \n relaci\u00f3n comercial o contrato entre el distribuidor y el   \n detallista.                                                \n");
                pcLine9 =    Filtro("                 Destinatarios de sus datos                 \n");
                pcLine10 =    Filtro("Cesionario(s).Los datos no se ceder\u00e1n a terceros, salvo por \n obligaciones legales (por ejemplo, fiscales o tributarias).\n A la firma del presente documento (marcando la casilla     \n'AUTORIZO') usted esta autorizando la cesi\u00f3n de sus datos a \n SNACKEX S.L., quien recibe los datos de venta de sus       \n distribuidores con motivo de elaborar estad\u00edsticas de venta\n, evoluci\u00f3n respecto de la comercializaci\u00f3n de sus marcas y \n posibilidades de nuevos productos, entre otros. Si no se   \n autoriza, se utilizar\u00e1n datos no identificativos.          \n");
                pcLine11 =    Filtro("                   Ejercicio de derechos                    \n");
                pcLine12 =    Filtro("Sus derechos son: acceso,rectificaci\u00f3n,oposici\u00f3n,supresi\u00f3n, \ndecisiones automatizadas, limitaci\u00f3n y portabilidad.        \nPuede ejercer sus derechos atrav\u00e9s del siguiente medio: por email a "
                        + RespEmail
                        + "\n aportando documentaci\u00f3n que acredite la identidad del      \nsolicitante (copia del anverso del Documento de Nacional de \nIdentidad, o equivalente). En cualquier caso, puede         \nsolicitar la tutela de la Agencia Espa\u00f1ola de Protecci\u00f3n de \ndatos a trav\u00e9s de su p\u00e1gina web.                            \nPlazo de respuesta: 1 mes      \n");

                pcLine13 =   Filtro("\n         [] AUTORIZO         [] NO AUTORIZO                \n                                   \n\nY para que as\u00ed conste se firma en,                          \n");
                // Town and date of signing, then the signature line with the client's name, CIF
                // and code in brackets.
                pcLine14 =     Filtro("\n" + pcPoblacionCli + " el " + pcDia + " de " + pcMes + " de " + pcAno
                        + "\n\n\n\nFdo.____________________________________                  \n   "
                        + pcNomF + "\n   " + pcCif + "  [ " + pcCodCli.trim() + " ]        \n");
                pcLine1 = ISOESP(pcLine1);
                mmOutputStream.write(pcLine1.getBytes());
                pSUBRASI();
                pcLine2 = ISOESP(pcLine2);
                mmOutputStream.write(pcLine2.getBytes());
                pSUBRANO();
                pcLine3 = ISOESP(pcLine3);
                mmOutputStream.write(pcLine3.getBytes());
                pSUBRASI();
                pcLine4 = ISOESP(pcLine4);
                mmOutputStream.write(pcLine4.getBytes());
                pSUBRANO();
                pcLine5 = ISOESP(pcLine5);
                mmOutputStream.write(pcLine5.getBytes());
                pcLine6 = ISOESP(pcLine6);
                mmOutputStream.write(pcLine6.getBytes());
                pSUBRASI();
                pcLine7 = ISOESP(pcLine7);
                mmOutputStream.write(pcLine7.getBytes());
                pSUBRANO();
                pcLine8 = ISOESP(pcLine8);
                mmOutputStream.write(pcLine8.getBytes());

                // Middle feed before the recipients section: 7 for 48-line paper or 10 otherwise,
                // sent as 6 or 9.
                if (piXXPapel == 48) {
                    pSALTAFINAL(7);
                } else {
                    pSALTAFINAL(10);
                }

                pSUBRASI();
                pcLine9 = ISOESP(pcLine9);
                mmOutputStream.write(pcLine9.getBytes());
                pSUBRANO();
                pcLine10 = ISOESP(pcLine10);
                mmOutputStream.write(pcLine10.getBytes());
                pSUBRASI();
                pcLine11 = ISOESP(pcLine11);
                mmOutputStream.write(pcLine11.getBytes());
                pSUBRANO();
                pcLine12 = ISOESP(pcLine12);
                mmOutputStream.write(pcLine12.getBytes());
                pcLine13 = ISOESP(pcLine13);
                mmOutputStream.write(pcLine13.getBytes());
                pcLine14= ISOESP(pcLine14);
                mmOutputStream.write(pcLine14.getBytes());

                // Final feed: 18 or 21, sent as 17 or 20.
                if (piXXPapel == 48) {
                    pSALTAFINAL(18);
                } else {
                    pSALTAFINAL(21);
                }

                // Lets the reader thread finish once the printer goes quiet.
                plEmpieza = true;

            } catch (NullPointerException ex) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            } catch (Exception ex) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            }
            return null;
        }

        /**
         * Same error report as the other print tasks; codes 7 and 8 come from doInBackground
         * above.
         */
        @Override
        protected void onPostExecute(Integer bytes) {
            String pcContexto;

            Retardo(piRetardoBT);
            // Si hay error aqui ya no se sigue //
            switch (piERROR_CODE) {
                case 3:
                    pcContexto = "(Buscando dispositivo)";
                    break;
                case 4:
                    pcContexto = "(Buscando dispositivo)";
                    break;
                case 5:
                    pcContexto = "(Abriendo dispositivo)";
                    break;
                case 6:
                    pcContexto = "(Abriendo dispositivo)";
                    break;
                case 7:
                    pcContexto = "(Imprimiendo en dispositivo)";
                    break;
                case 8:
                    pcContexto = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    pcContexto = "(Cerrando dispositivo)";
                    break;
                default:
                    pcContexto = "";
            }

            if ( !pcERROR_MENS.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", pcContexto,pcERROR_MENS);
                return;
            }
        }
    }

    /**
     * Text print of the combined document for licenses other than GEV and GRE: the two-signature
     * letter first, then the policy. The LZA license changes the layout. The purpose heading and
     * its first lines move after the middle feed, the feed lengths differ, and the final signature
     * is one compact line.
     */
    private class ImprimiendoBTDistriProv extends AsyncTask<String , Integer , Integer> {

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            String  EmpCif = pcEmpCif;
            String  EmpEmail = Filtro(pcEmpEmail);
            String  EmpNom =  Filtro(pcEmpNom);
            // Name capped at 40 characters for the first signature column.
            if (EmpNom.length() > 40) { EmpNom = EmpNom.substring(0,40);}
            Filtro(pcEmpDir+".");

            try {
              /// Comprobamos que no haya habido algun error //
                if ( !pcERROR_MENS.trim().equals("")) {
                    return null;
                }

                /////// Cabecera //
                Retardo(piRetardoBT);

                String pcLine,pcLine1,pcLine2,pcLine3,pcLine4,pcLine5,pcLine6,pcLine7,pcLine8,pcLine9,pcLine10,pcLine11,pcLine12,pcLine20,pcLine21;

                // The letter goes through Filtro with two short lines of space before it; it is
                // not passed through ISOESP.
                pcLine = "\n \n" + Filtro("Estimado detallista,\nDesde el 25 de mayo de 2018, el nuevo Reglamento General de \nProtecci\u00f3n de Datos (RGPD) se har\u00e1 efectivo para todos los  \npa\u00edses miembros de la Uni\u00f3n Europea. Con el objetivo de     \ncumplir con las nuevas obligaciones que este Reglamento     \nestablece, hemos actualizado nuestra Pol\u00edtica de Privacidad,\ny te invitamos a que la consultes en el anverso.            \nNo vamos a cambiar la forma en que manejamos tus datos,     \nsimplemente queremos cumplir con nuestro deber de           \ntransparencia e informaci\u00f3n sobre qu\u00e9 datos usamos, c\u00f3mo los\nutilizamos, con qui\u00e9n los podemos compartir o durante cu\u00e1nto\ntiempo.\nSi tienes cualquier pregunta, puedes contactarme en\n "
                        + EmpEmail
                        + "\nSirva la presente para quedar informado sobre sus derechos  \nen materia de protecci\u00f3n de datos personales, y para que as\u00ed\nconste se firma en\n\n");

                String pcLine01,pcLine02;
                pcLine01 = EmpNom + "\n" + EmpCif
                        + "\n__________________________     _____________________________\nEl Distribuidor               "
                        + pcNomF + "\n                              "
                        + pcCif + "\n";
                // The letter, the blank place-and-date line, AUTORIZO and the two signature
                // columns go out as one write. The client's name and CIF are not filtered.
                pcLine02 = pcLine
                        + " _____________________________ el ____ de _______ de 20__.\n\nAUTORIZO\n\nFdo.                              Fdo.\n\n"
                        + pcLine01;

                mmOutputStream.write(pcLine02.getBytes());

                String RespNom = Filtro(pcEmpNom);
                String RespCif = pcEmpCif;
                String RespDir = Filtro(pcEmpDir + ".");
                String RespEmail = Filtro(pcEmpEmail);
                String RespTelf = pcEmpTelf;
                String IdentidadCab = RespNom + " " + RespCif;

                //Cortamos //
                if ( IdentidadCab.length() > 60) {
                    // Identity and address cut to 60 characters.
                    IdentidadCab= IdentidadCab.substring(0,60);
                }

                if ( RespDir.length() > 60) {
                    RespDir= RespDir.substring(0,60);
                }


                // Asignamos //
                pcLine1 = Filtro("                                                            \n") +
                        Filtro("                  Pol\u00edtica de Privacidad                    \n");
                pcLine2 =    Filtro("                  Datos del Responsable                     \n");
                pcLine3 =    Filtro(IdentidadCab+"\n"+RespDir+"\n"+RespEmail+"\n"+RespTelf+"\n" );
                pcLine4 =    Filtro("        Finalidad en el tratamiento de sus datos            \n");
                pcLine5 =    Filtro("Principal. Gestionar los datos de los detallistas a efectos \n de promover la comercializaci\u00f3n y venta de productos de la \n");

                pcLine1 = ISOESP(pcLine1);
                mmOutputStream.write(pcLine1.getBytes());
                pSUBRASI();
                pcLine2 = ISOESP(pcLine2);
                mmOutputStream.write(pcLine2.getBytes());
                pSUBRANO();
                pcLine3 = ISOESP(pcLine3);
                mmOutputStream.write(pcLine3.getBytes());
                pSUBRASI();

                // Licenses other than LZA write the purpose heading (pcLine4) and its first lines
                // (pcLine5) now and then feed 9 or 12. LZA feeds 10 or 13 first and writes those
                // two blocks after the feed.
                if ( !pcshLicencia.trim().equals("LZA")) {
                    pcLine4 = ISOESP(pcLine4);
                    mmOutputStream.write(pcLine4.getBytes());
                    pSUBRANO();
                    pcLine5 = ISOESP(pcLine5);
                    mmOutputStream.write(pcLine5.getBytes());

                    if (piXXPapel == 48) {
                        pSALTAFINAL(9);
                    } else {
                        pSALTAFINAL(12);
                    }
                } else {
                    if (piXXPapel == 48) {
                        pSALTAFINAL(10);
                    } else {
                        pSALTAFINAL( 13);
                    }
                }

                // Cortamos //
                if ( RespEmail.trim().length() > 48) {
                    // An email over 48 characters after trimming is cut to its first 45.
                    RespEmail = RespEmail.trim().substring(0,45);
                }

                pcLine6 =    Filtro(" marca SNACKEX, y hacer la gesti\u00f3n de pedidos, albaranes,   \n facturaci\u00f3n, cobros y pagos.                               \nPlazos de conservaci\u00f3n. Se conservar\u00f3n durante el tiempo    \n necesario para cumplir con la finalidad para la que se     \n recabaron y para determinar las posibles responsabilidades \n que se pudieran derivar de dicha finalidad y del           \n tratamiento de los datos,todo ello de conformidad con las  \n normativas aplicables                                      \n");
                pcLine7 =    Filtro("        Legitimaci\u00f3n en el tratamiento de sus datos         \n");
                pcLine8 =    Filtro("Base legal. Necesario para la ejecuci\u00f3n de un acuerdo,      \n relaci\u00f3n comercial o contrato entre el distribuidor y el   \n detallista.                                                \n");
                pcLine9 =    Filtro("                 Destinatarios de sus datos                 \n");
                pcLine10 =    Filtro("Cesionario(s). Los datos no se ceder\u00e1n a terceros, salvo por\n obligaciones legales (por ejemplo, fiscales o tributarias) \n En caso de autorizaci\u00f3n expresa, a SNACKEX S.L., quien     \n recibe los datos de venta de sus distribuidores con motivo \n de elaborar estad\u00edsticas de venta, evoluci\u00f3n respecto de la\n comercializaci\u00f3n de sus marcas y posibilidades de nuevos   \n productos, entre otros. Si no se autoriza, se utilizar\u00e1n   \n datos no identificativos*                                  \n");
                pcLine11 =    Filtro("                   Ejercicio de derechos                    \n");
                pcLine12 =    Filtro("Acceso, rectificaci\u00f3n, oposici\u00f3n, supresi\u00f3n, decisiones     \nautomatizadas, limitaci\u00f3n, portabilidad                     \nPlazo de respuesta: 1 mes                                   \n  Puede ejercer sus derechos a trav\u00e9s del siguiente medio:  \n  Email a "
                        + RespEmail.trim()
                        + ", \n  aportando documentaci\u00f3n que acredite la identidad del     \n  solicitante (copia del anverso del Documento Nacional de  \n  Identidad, o equivalente) En cualquier caso, puede        \n  solicitar la tutela de la Agencia Espa\u00f1ola de Protecci\u00f3n  \n  de Datos a trav\u00e9s de su p\u00e1gina web.                       \n");

                pcLine20 =    Filtro("*Firma para la cesi\u00f3n de datos a Snackex seg\u00fan se\ndescribe en 'Destinatario de los datos'.         \n");

                // LZA puts the name on the "Fdo." line with the CIF under it. Other licenses print
                // a separate signature line with the name and CIF below it.
                if (pcshLicencia.trim().equals("LZA")) {
                    pcLine21 =   Filtro("Fdo.   "+pcNomF+"  \n") +
                            "       "+pcCif+"   \n";
                } else {
                    pcLine21 = Filtro("Fdo.                                            \n")
                            + "                                                \n      _______________________________           \n               "
                            + pcNomF + "\n               " + pcCif
                            + "\n";
                }

                // pcLine4 and pcLine5 for LZA, written after the middle feed.
                if (pcshLicencia.trim().equals("LZA")) {
                    String pcLZA1 = ISOESP(pcLine4);
                    mmOutputStream.write(pcLZA1.getBytes());
                    pSUBRANO();
                    String pcLZA2 = ISOESP(pcLine5);
                    mmOutputStream.write(pcLZA2.getBytes());
                }

                pcLine6 = ISOESP(pcLine6);
                mmOutputStream.write(pcLine6.getBytes());
                pSUBRASI();
                pcLine7 = ISOESP(pcLine7);
                mmOutputStream.write(pcLine7.getBytes());
                pSUBRANO();
                pcLine8 = ISOESP(pcLine8);
                mmOutputStream.write(pcLine8.getBytes());
                pSUBRASI();
                pcLine9 = ISOESP(pcLine9);
                mmOutputStream.write(pcLine9.getBytes());
                pSUBRANO();
                pcLine10 = ISOESP(pcLine10);
                mmOutputStream.write(pcLine10.getBytes());
                pSUBRASI();
                pcLine11 = ISOESP(pcLine11);
                mmOutputStream.write(pcLine11.getBytes());
                pSUBRANO();
                pcLine12 = ISOESP(pcLine12);
                mmOutputStream.write(pcLine12.getBytes());
                pcLine20 = ISOESP(pcLine20);
                mmOutputStream.write(pcLine20.getBytes());
                pcLine21 = ISOESP(pcLine21);
                mmOutputStream.write(pcLine21.getBytes());

                // Final feed: 9 or 12 for LZA and 7 or 10 otherwise, chosen by the 48-line paper
                // test.
                if (pcshLicencia.trim().equals("LZA")) {
                    if (piXXPapel == 48) {
                        pSALTAFINAL(9);
                    } else {
                        pSALTAFINAL(12);
                    }
                } else {
                    if (piXXPapel == 48) {
                        pSALTAFINAL(7);
                    } else {
                        pSALTAFINAL( 10);
                    }
                }

                // Set after the last write, so the reader thread can finish and close progress.
                plEmpieza = true;

            } catch (NullPointerException ex) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            } catch (Exception ex) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            }
            return null;
        }

        /**
         * Same error report as the other print tasks.
         */
        @Override
        protected void onPostExecute(Integer bytes) {
            String pcContexto;

            Retardo(piRetardoBT);
            // Si hay error aqui ya no se sigue //
            switch (piERROR_CODE) {
                case 3:
                    pcContexto = "(Buscando dispositivo)";
                    break;
                case 4:
                    pcContexto = "(Buscando dispositivo)";
                    break;
                case 5:
                    pcContexto = "(Abriendo dispositivo)";
                    break;
                case 6:
                    pcContexto = "(Abriendo dispositivo)";
                    break;
                case 7:
                    pcContexto = "(Imprimiendo en dispositivo)";
                    break;
                case 8:
                    pcContexto = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    pcContexto = "(Cerrando dispositivo)";
                    break;
                default:
                    pcContexto = "";
            }

            if ( !pcERROR_MENS.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", pcContexto,pcERROR_MENS);
                return;
            }
        }
    }

    /**
     * Text print of the client-only letter: the letter, a blank place-and-date line, AUTORIZO and
     * the two signature columns in one write, followed by a feed sized from the paper length.
     */
    private class ImprimiendoBTDistri extends AsyncTask<String , Integer , Integer> {

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The CIF is used as it is; the email reaches the letter through the Filtro call
            // applied to the whole text.
            String  AgeCif = pcEmpCif;
            String  AgeEmail = pcEmpEmail;
            String  AgeNom =  Filtro(pcEmpNom);
            // Company name capped at 40 characters for the first signature column.
            if (AgeNom.length() > 40) { AgeNom = AgeNom.substring(0,40);}

            try {
              /// Comprobamos que no haya habido algun error //
                if ( !pcERROR_MENS.trim().equals("")) {
                    return null;
                }

                /////// Cabecera //
                Retardo(piRetardoBT);

                String pcLine, pcLine01, pcLine02;

                pcLine = "\n \n" + Filtro("Estimado detallista,\n" +
                        "Desde el 25 de mayo de 2018, el nuevo Reglamento General de \n" +
                        "Protección de Datos (RGPD) se hará efectivo para todos los  \n" +
                        "países miembros de la Unión Europea. Con el objetivo de     \n" +
                        "cumplir con las nuevas obligaciones que este Reglamento     \n" +
                        "establece, hemos actualizado nuestra Política de Privacidad.\n" +
                        "No vamos a cambiar la forma en que manejamos tus datos,     \n" +
                        "simplemente queremos cumplir con nuestro deber de           \n" +
                    "transparencia e información sobre qué datos usamos, cómo los\n" +
                    "utilizamos, con quién los podemos compartir o durante cuánto\n" +
                    "tiempo.\n" +
                    "\n" +
                    "Si tienes cualquier pregunta, puedes contactarme en\n " +
                    ""+AgeEmail+"\n"+
                    "\n" +
                    "Sirva la presente para quedar informado sobre sus derechos  \n" +
                    "en materia de protección de datos personales, y para que así\n" +
                    "conste se firma en\n\n");

                // Signature columns: the company name and CIF, the underscore runs, then "El
                // Distribuidor" with the client's name and CIF placed by spaces.
                pcLine01 = AgeNom + "\n" + AgeCif
                        + "\n__________________________     _____________________________\nEl Distribuidor               "
                        + pcNomF + "\n                              "
                        + pcCif + "\n";
                pcLine02 = pcLine
                        + " _____________________________ el ____ de _______ de 20__.\n\n\nAUTORIZO\n\n\nFdo.                              Fdo.\n\n\n"
                        + pcLine01;

                // Written with getBytes and no ISOESP; only the letter part went through Filtro.
                mmOutputStream.write(pcLine02.getBytes());
                // Feed of piXXPapel - 35 lines: 48-line paper gives 13, sent as 12. A line count
                // of 35 or less writes no feed.
                pSALTAFINAL(piXXPapel - 35);

                // Marks the end of output so the reader thread can stop and close progress.
                plEmpieza = true;

            } catch (NullPointerException ex) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            } catch (Exception ex) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            }
            return null;
        }

        /**
         * Same error report as the other print tasks; codes 7 and 8 come from doInBackground
         * above.
         */
        @Override
        protected void onPostExecute(Integer bytes) {
            String pcContexto;

            Retardo(piRetardoBT);
            // Si hay error aqui ya no se sigue //
            switch (piERROR_CODE) {
                case 3:
                    pcContexto = "(Buscando dispositivo)";
                    break;
                case 4:
                    pcContexto = "(Buscando dispositivo)";
                    break;
                case 5:
                    pcContexto = "(Abriendo dispositivo)";
                    break;
                case 6:
                    pcContexto = "(Abriendo dispositivo)";
                    break;
                case 7:
                    pcContexto = "(Imprimiendo en dispositivo)";
                    break;
                case 8:
                    pcContexto = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    pcContexto = "(Cerrando dispositivo)";
                    break;
                default:
                    pcContexto = "";
            }

            if ( !pcERROR_MENS.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", pcContexto,pcERROR_MENS);
                return;
            }
        }
    }
}
