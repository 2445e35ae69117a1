package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.Font;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpImpInv;
import quaritix.beans.Agente;
import quaritix.beans.Almacen;
import quaritix.beans.General;
import quaritix.beans.MdShared;

public class FrmImpriInven extends Activity implements ReceiveListener {

    // Configuración
    private GestorBD myBDAdapter;
    private GestorTmpImpInv gestorIMP;
    private SQLiteDatabase db;
    private GestorArt gestorArt;
    private GestorAlmacenTRZ gestorALMTRZ;
    private GestorAlmacen gestorALM;
    private GestorAgente gestorAGE;
    private GestorGeneral gestorGEN;

    private ProgressDialog progress;
    private ProgressDialog progress2;

    private Button btnEmail;
    private Button btnSalir;
    private ImageButton imgBT;
    private ImageButton imgPDF;
    private LinearLayout lyEmail;
    private TextView tvTitu;
    private Dialog customDialog = null;
    private Handler handler = null;

    // Cargo Parámetros
    private String pcOrd;
    private String pcVal;
    private String pcExi;
    private String pcAgru;
    private String pcCampos;
    private String pcICod;
    private String pcIDes;
    private String pcIExi;
    private String pcIAgr;
    private String pcIRes;
    private String pcITar;
    private String pcIImp;
    private String pcIUnd;
    private String pcVerTRZ;
    private String pcTipoTRZ; //Si controla trazabilidad (12)

    // Datos commones
    private General oGeneral;
    private Agente oAgente;
    private Almacen oAlmacen;
    private boolean plSD;
    private int piUSUCod;
    private int piUSUDes;
    private int piUSUDto;
    private int piUSUCan;
    private int piUSUPre;
    private int piUSUTip;
    private int piUSUImp;
    private int piUSUAgru;
    private int piUSUTipAgru;
    private int piUSULot;
    private boolean plUSUSepCod;
    private boolean plUSUSepDes;
    private boolean plUSUSepDto;
    private boolean plUSUSepCan;
    private boolean plUSUSepPre;
    private boolean plUSUSepTip;
    private boolean plUSUSepImp;
    private boolean plUSUSepLog;
    private boolean plUSUDto;
    private boolean plUSUImpPress;

    // Impresora
    private int piXXCab;
    private int piXXLin;
    private int piXXPie;
    private int piXXLibre;
    private int piXXPapel;
    private int piXXCorte;
    private int piHuecoP = 0;
    private int piHuecoG = 0;
    private final int[] piLinporPag = new int[50];

    // Cambio de Decimales
    private int piDeciCan;   // Decimales de Cantidad
    private int piDeciPre;   // Decimales de Precio

    // Generales
    private String pcShEmisor;
    private String pcShLicencia;
    private int piAge;              // Agente

    // Bluetooth
    private static String[] pcTiposBT = {"BT-PTR", "BT-200", "BT-100", "BT230", "BT220", "XXXXJ", "Mobile Printer",
            "MOVILGES RV003141", "PANBT260-V2", "PANBT260", "PANBT", "TM-P20", "SW_", "K419_6688"};
    private BluetoothPort bluetoothPort;
    private Thread hThread;
    BluetoothAdapter mBluetoothAdapter;
    BluetoothDevice mmDevice;
    BluetoothSocket mmSocket;
    InputStream mmInputStream;
    OutputStream mmOutputStream;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    int counter;
    volatile boolean stopWorker;

    // Propios
    public static Printer mPrinter = null;
    private static String pcNomFichero;
    private String pcNomFac;
    private boolean plEmpieza = false;
    private boolean plImprimiendo = false;
    private boolean plFind = false;
    private boolean plOpen = false;
    private boolean plBT = false;
    private boolean plPDF = false;
    private boolean plK419 = false;
    private boolean plDravalorGrande = false;
    private int piRetardoBT;
    private int piRetardoBTli;
    private final String pcFValorada = "1";     // Directamente Valorada
    private String pcWTITU = "";
    private float pdTOTAL;
    private float pdTOTLI;
    /**
     * Line buffers for one page hold at most 50 lines.
     */
    private final String[] pcWL = new String[50];   //Máx.50 líneas
    private final int[] piWLIN = new int[50];     //Máx.50 líneas
    private final String[] listaCampos = new String[9];
    public int piNumCamposMinimo;
    private ESCPOSPrinter escposPrinter;
    private String pcDirEpson;

    private String pcTXTCAB1;
    private String pcTXTCAB2;
    private String pcTXTCAB3;
    private String pcTXTCAB4;
    private String pcTXTCAB5;
    private String pcTXTPIE1;
    private String pcTXTPIE2;
    private String pcTXTPIE3;
    private String pcTXTPIE4;
    private String pcTXTPIE5;

    private String pcNomLogo;

    private Font arial, arial15, arial20, arialSmall;

    private String pcAdemas = "";
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";

    private static final int DISCONNECT_INTERVAL = 500;

    public FrmImpriInven() {

        piNumCamposMinimo = 0;

        pcTXTCAB1 = "";
        pcTXTCAB2 = "";
        pcTXTCAB3 = "";
        pcTXTCAB4 = "";
        pcTXTCAB5 = "";

        pcTXTPIE1 = "";
        pcTXTPIE2 = "";
        pcTXTPIE3 = "";
        pcTXTPIE4 = "";
        pcTXTPIE5 = "";

        pcDirEpson = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pantalla_impri_inventario);

        progress = new ProgressDialog(this);
        progress2 = new ProgressDialog(this);

        Bundle bundle = getIntent().getExtras();
        pcOrd = bundle.getString("Ord");
        pcVal = bundle.getString("Val");
        pcExi = bundle.getString("Exi");
        pcAgru = bundle.getString("Agru");
        pcVerTRZ = bundle.getString("TRZ");
        pcCampos = bundle.getString("Camp");
        pcNomFichero = "Inventario";

        // pcCampos must hold at least 8 characters, one "0"/"1" flag per column, or substring
        // throws. Positions 0 to 2 are read but not consulted, because code, description and stock
        // are always listed.
        pcICod = pcCampos.substring(0, 1);
        pcIDes = pcCampos.substring(1, 2);
        pcIExi = pcCampos.substring(2, 3);
        pcIAgr = pcCampos.substring(3, 4);
        pcIRes = pcCampos.substring(4, 5);
        pcITar = pcCampos.substring(5, 6);
        pcIImp = pcCampos.substring(6, 7);
        pcIUnd = pcCampos.substring(7, 8);

        // listaCampos is filled from index 1 and index 0 stays unused. With every optional flag
        // set the count reaches 3 + 5 = 8, the last slot of the 9-element array.
        piNumCamposMinimo = 3; //por defecto: artículo, descripción y existencia
        listaCampos[1] = " Articulo";
        listaCampos[2] = " Descripción";
        listaCampos[3] = " Existencia";

        if (pcIAgr.trim().equals("1")) {
            listaCampos[++this.piNumCamposMinimo] = " Agrupación";
        }

        if (pcIRes.trim().equals("1")) {
            listaCampos[++this.piNumCamposMinimo] = " Resto";
        }

        if (pcITar.trim().equals("1")) {
            listaCampos[++this.piNumCamposMinimo] = " Valor";
        }

        if (pcIImp.trim().equals("1")) {
            listaCampos[++this.piNumCamposMinimo] = " Importe";
        }

        if (pcIUnd.trim().equals("1")) {
            listaCampos[++this.piNumCamposMinimo] = " Unid.";
        }

        tvTitu = (TextView) findViewById(R.id.tvTitu);
        if (pcVerTRZ.trim().equals("1")) {
            tvTitu.setText("Inventario (Desglose lotes)");
        }

        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // While a print is running, leaving requires confirmation instead of exiting
                // directly.
                if (plImprimiendo) {
                    DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
                } else {
                    Salida();
                }
            }
        });

        imgBT = (ImageButton) findViewById(R.id.imgBt);
        imgBT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The PDF button is hidden so Bluetooth and PDF output are never started together.
                imgPDF.setVisibility(View.GONE);
                plBT = true;
                CargaParametros();
                new Hilo().execute();
            }
        });

        //Abrir PDF
        imgPDF = (ImageButton) findViewById(R.id.imgmail);
        imgPDF.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // plPDF is set before CargaPath so the later data load takes the PDF layout.
                plPDF = true;
                if (CargaPath()) {
                    imgBT.setVisibility(View.GONE);
                    // Disabled so a second tap cannot start another generation.
                    imgPDF.setEnabled(false);
                    CargaParametros();
                    new Hilo().execute();
                } else {
                    AvisoSale("Creacion PDF", "ERROR: No puedo crear fichero.", "");
                }
            }
        });

        btnEmail = (Button) findViewById(R.id.btAceptar);
        btnEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                SendEmail();
                // The screen closes right after the mail intent is launched.
                finish();
            }
        });
        lyEmail = (LinearLayout) findViewById(R.id.lyEmail);
        // The email row is hidden until there is output to send.
        lyEmail.setVisibility(View.GONE);

        // Leo Parametros ini
        leeParametros();

        //Abro_Base_Datos
        if (AbrirBD()) {
            CargaGestores();
            CargaRetardoBT();
            if (CargaGenerales()) {
                piDeciCan = oGeneral.getDeciCan();
                piDeciPre = oGeneral.getDeciPre();
                // getFun() must be at least 13 characters long; the character at index 12 is the
                // traceability flag.
                pcTipoTRZ = oGeneral.getFun().substring(12, 13);

                piAge = oGeneral.getAge();
                // With agent 0 nothing more is loaded and no message is shown, so the screen stays
                // idle.
                if (piAge != 0) {
                    // Cargo Agente
                    if (CargaAgente()) {
                      initializeObject();

                      // Unless the PDF preference is on, printing starts by itself through the
                      // Bluetooth button's handler.
                      if (!FrmStart.lshSiPDF) {
                            imgBT.performClick();
                          }
                    }
                }
            } else {
                AvisoSale("Inicio inventario", "Error generales", "");
            }
        } else {
            // The notice is followed by finish, so the activity closes with no database.
            AvisoSale("Inicio inventario", "No existe Base de Datos", "");
            finish();
        }
    }

    public void CargaRetardoBT() {
        SharedPreferences settings = getSharedPreferences("parametros", Context.MODE_PRIVATE);

        // Both delays default to 0 ms, which means no waiting between Bluetooth steps.
        piRetardoBT = settings.getInt("retardobt", 0);
        piRetardoBTli = settings.getInt("retardobtli", 0);
    }

    private void CargaParametros() {
        try {
            // Cargo la Cabecera de los campos
            CargaParamCAB();

            // Cargo los parámetros de usuario
            CargaParamUSU();

            // Cargo las Lineas de los campos
            CargaParamLIN();

            // Vacío la tabla de cualquier dato
            gestorIMP.Acera();
        } catch (Exception err) {
            AvisoSale("Error en CargaParametros", err.getMessage(), "");
        }
    }

    private void CargaDatos() {
        try {
            // PDF mode takes this branch whatever printer type the agent has, so plPDF must be set
            // before CargaDatos runs.
            if ((oAgente.getImpresora() == 1) || (plPDF)) {
                if (pcShLicencia.trim().equals("HIE")) {
                    // Cargo la Cabecera
                    if (CargaCABEEpson()) {
                        if (CargaCUERPOEpson()) {
                            if (CargaPIEEpson()) {
                                TestOcupa();
                            } else {
                                AvisoSale("Error cargando Pie", "", "");
                            }
                        } else {
                            AvisoSale("Error cargando Cuerpo", "", "");
                        }
                    } else {
                        AvisoSale("Error cargando Cabecera", "", "");
                    }
                } else {
                    // Cargo la Cabecera
                    if (CargaCABE1()) {
                        if (CargaCUERPO1()) {
                            if (CargaPIE1()) {
                                TestOcupa();
                            } else {
                                AvisoSale("Error cargando Pie", "", "");
                            }
                        } else {
                            AvisoSale("Error cargando Cuerpo", "", "");
                        }
                    } else {
                        AvisoSale("Error cargando Cabecera", "", "");
                    }
                }
            } else if ((oAgente.getImpresora() == 2) || (oAgente.getImpresora() == 3)) {
                if (plDravalorGrande) {
                    // Cargo la Cabecera
                    if (CargaCABE1()) {
                        if (CargaCUERPO1()) {
                            if (CargaPIE1()) {
                                TestOcupa();
                            } else {
                                AvisoSale("Error cargando Pie", "", "");
                            }
                        } else {
                            AvisoSale("Error cargando Cuerpo", "", "");
                        }
                    } else {
                        AvisoSale("Error cargando Cabecera", "", "");
                    }
                } else {
                    // Cargo la Cabecera
                    if (CargaCABE2()) {
                        if (CargaCUERPO2()) {
                            if (CargaPIE2()) {
                                TestOcupa();
                            } else {
                                AvisoSale("Error cargando Pie", "", "");
                            }
                        } else {
                            AvisoSale("Error cargando Cuerpo", "", "");
                        }
                    } else {
                        AvisoSale("Error cargando Cabecera", "", "");
                    }
                }
            } else if (oAgente.getImpresora() == 4) {
                // Cargo la Cabecera
                if (CargaCABEEpson()) {
                    if (CargaCUERPOEpson()) {
                        if (CargaPIEEpson()) {
                            TestOcupa();
                        } else {
                            AvisoSale("Error cargando Pie", "", "");
                        }
                    } else {
                        AvisoSale("Error cargando Cuerpo", "", "");
                    }
                } else {
                    AvisoSale("Error cargando Cabecera", "", "");
                }
            }
        } catch (Exception err) {
            AvisoSale("Error cargando Datos", "", "");
        }
    }

    private void ImpresionBT() {
        piERROR_CODE = 0;
        pcERROR_MENS = "";

        // Printing only starts when findBT and openBT have both succeeded in this session.
        if (plFind && plOpen) {
            // Type 3 talks through BluetoothPort, so the raw-socket reader is not started for it.
            if (!(oAgente.getImpresora() == 3)) {
                beginListenForData();
            }

            if (oAgente.getImpresora() == 1) {
                if (pcShLicencia.trim().equals("HIE")) {
                    runPrintReceiptSequence();
                } else if (plK419) {
                    new ImprimiendoBT_1().execute();
                } else {
                    new ImprimiendoBT().execute();
                }
            } else if (oAgente.getImpresora() == 2) {
                new ImprimiendoBT2().execute();
            } else if (oAgente.getImpresora() == 3) {
                if (plDravalorGrande) {
                    new ImprimiendoBT3_1().execute();
                } else {
                    new ImprimiendoBT3().execute();
                }
            } else if (oAgente.getImpresora() == 4) {
                runPrintReceiptSequence();
            }
        }
    }

    /**
     * Picks the first paired device whose name contains any entry of pcTiposBT. The delay runs
     * once per tested name, so a device that matches nothing with 14 names at 100 ms costs 1.4 s.
     */
    private boolean findBT() {
        String description = "";
        boolean salida;
        salida = false;

        // Buscando Dispositivo
        try {
            Retardo(piRetardoBT);
            if (oAgente.getImpresora() == 3) {
                bluetoothPort = BluetoothPort.getInstance();
            }
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                piERROR_CODE = 1;
                pcERROR_MENS = "No bluetooth adapter available";
                salida = false;
            } else {
                // The enable request is asynchronous; the paired list is read straight away,
                // whether or not the user has agreed.
                if (mBluetoothAdapter.isEnabled() == false) {
                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetooth, 0);
                }

                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.
                        getBondedDevices();

                Retardo(piRetardoBT);

                // With no paired devices salida stays false and piERROR_CODE is left at 0.
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        if (!salida) {
                            for (int i = 0; i < pcTiposBT.length; i++) {
                                Retardo(piRetardoBT);
                                description = pcTiposBT[i];
                                if (device.getName().indexOf(description) != -1) {
                                    mmDevice = device;
                                    // The Epson target string is "BT:" followed by the device's
                                    // string form, which on Android is its hardware address.
                                    pcDirEpson = "BT:" + device;
                                    // The K419 and Dravalor flags are reset on every match, so they
                                    // always describe the device just chosen.
                                    if (device.getName().indexOf("K419_6688") != -1) {
                                        plK419 = true;
                                    } else {
                                        plK419 = false;
                                    }

                                    if (oAgente.getImpresora() == 3) {
                                        if (device.getName().indexOf("SW_") != -1) {
                                            plDravalorGrande = true;
                                        } else {
                                            plDravalorGrande = false;
                                        }
                                        bluetoothPort.connect(mmDevice);
                                    }

                                    salida = true;
                                    // This break only leaves the name loop; the outer loop skips
                                    // the remaining devices through salida.
                                    break;
                                }
                            }
                        }
                    }

                    if (!salida) {
                        piERROR_CODE = 2;
                        pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
                    }

                    // The request handler thread is started for type 3 even when no printer was
                    // found.
                    if (oAgente.getImpresora() == 3) {
                        RequestHandler rh = new RequestHandler();
                        hThread = new Thread(rh);
                        hThread.start();
                    }
                }
            }
        } catch (NullPointerException e) {
            piERROR_CODE = 3;
            pcERROR_MENS = "Buscando Dispositivo " + e.getMessage();
        } catch (Exception e) {
            piERROR_CODE = 4;
            pcERROR_MENS = "Buscando Dispositivo " + e.getMessage();
        }
        return salida;
    }

    private boolean openBT() {
        try {
            Retardo(piRetardoBT);
            // UUID del perfil de puerto serie (SPP)
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            // If socket creation fails, mmSocket keeps its previous value or null; a null then
            // ends up in the NullPointerException handler with code 5.
            try {
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            } catch (Exception s) {
            }
            Retardo(piRetardoBT);
            // A socket that is still connected is closed before connect is called on it.
            if (mmSocket.isConnected()) {
                mmSocket.close();
            }
            try {
                mmSocket.connect();
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();
            } catch (IOException io) {
                // One retry with a fresh socket. If that also fails, the message carries the first
                // failure and piERROR_CODE is left unchanged.
                try {
                    mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                    mmSocket.connect();
                    mmOutputStream = mmSocket.getOutputStream();
                    mmInputStream = mmSocket.getInputStream();
                } catch (Exception r) {
                    pcERROR_MENS = "Abriendo Dispositivo " + io.getMessage();
                    return false;
                }
            }
        } catch (NullPointerException e) {
            piERROR_CODE = 5;
            pcERROR_MENS = "Abriendo Dispositivo " + e.getMessage();
            return false;
        } catch (Exception e) {
            piERROR_CODE = 6;
            pcERROR_MENS = "Abriendo Dispositivo " + e.getMessage();
            return false;
        }

        return true;
    }

    void closeBT() throws IOException {
        try {
            // stopWorker is raised first so the reader loop exits before its streams are closed. A
            // NullPointerException here means the streams were never opened.
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pSUBRASI() throws IOException {
        // ESC - 1 turns single underline on.
        mmOutputStream.write(0x1B);

        // Subrayado simple
        mmOutputStream.write(0x2D);
        mmOutputStream.write(0x01);
    }

    public void pSUBRANO() throws IOException {
        // ESC - 0 turns underline off.
        mmOutputStream.write(0x1B);

        // Sin subrayado
        mmOutputStream.write(0x2D);
        mmOutputStream.write(0x00);
    }

    public void pDOBLESI() throws IOException {
        // A single control byte: 0x0E switches double mode on, and 0x14 below switches it off.
        mmOutputStream.write(0x0E);
    }

    public void pDOBLENO() throws IOException {
        mmOutputStream.write(0x14);
    }

    public void pSALTA(int piSALTA) throws IOException {
        // ESC a n, with n as the line count. write(int) keeps only the low 8 bits, so 300 is sent
        // as 44.
        mmOutputStream.write(0x1B);

        // Salta (Líneas)
        mmOutputStream.write(0x61);
        mmOutputStream.write((char) piSALTA);
    }

    public void pSALTAFINAL(int piSALTA) throws IOException {
        // Nothing is sent for 0 or a negative count. For 3 it feeds 2 lines, then sends 60 spaces
        // as the last line.
        if (piSALTA > 0) {
            mmOutputStream.write(0x1B);

            // Salta (Líneas)
            mmOutputStream.write(0x61);
            mmOutputStream.write((char) (piSALTA - 1));

            String pcLinea = MdShared.Repite(" ", 60);
            mmOutputStream.write(pcLinea.getBytes());

        }
    }

    void beginListenForData() {
        try {
            // Handler() binds to the calling thread's Looper, so this must be called from a thread
            // that has one.
            final Handler handler = new Handler();

            // This is the ASCII code for a newline character
            final byte delimiter = 10;

            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                public void run() {

                    // Reads whatever is pending and splits it into lines at LF, keeping partial
                    // lines in readBuffer.
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {

                        try {

                            int bytesAvailable = mmInputStream.available();

                            if (bytesAvailable > 0) {

                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);

                                for (int i = 0; i < bytesAvailable; i++) {

                                    byte b = packetBytes[i];
                                    if (b == delimiter) {

                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0,
                                                encodedBytes.length);
                                        readBufferPosition = 0;

                                        handler.post(new Runnable() {
                                            public void run() {

                                            }

                                        });

                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            } else {
                                // Once printing has begun, an empty input buffer is taken to mean
                                // the printer is done: the loop stops, output is flushed and the
                                // progress dialog closes.
                                if (plEmpieza) {
                                    stopWorker = true;

                                    mmOutputStream.flush();

                                    progress.dismiss();
                                }
                            }

                        } catch (IOException ex) {
                            // Any read error ends the listener silently.
                            stopWorker = true;
                        }

                    }
                }
            });

            workerThread.start();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A delay of 0 returns at once. Interruption and negative values are swallowed, so the caller
     * never learns the wait was cut short.
     */
    public void Retardo(int piRETAR) {
        try {
            Thread.sleep(piRETAR);
        } catch (Exception err) {

        }
    }

    private void AbrirPDF() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        // The read grant lets the external viewer open the content URI without storage permission.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The authority must match the FileProvider declared for the app, and pcNomFac must lie
        // under a path it exposes, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(FrmImpriInven.this, "quaritix.app.provider", new File(pcNomFac));
        intent.setDataAndType(uri, "application/pdf");

        startActivity(intent);
    }
}
