/*
 * Runs a printer test: a tap on the Bluetooth image builds a sample invoice from the stored header
 * texts, the agent's column layout and fixed sample values, then prints it on a paired Bluetooth
 * printer. Hilo finds and opens the printer, stores the rows through gestorIMP.GrabaTmp under type
 * letters (C, D, F header; L, M body; P to V footer), and lets TestOcupa split the body into
 * pages. ImpresionBT then picks one of five AsyncTasks by printer type and device name, and that
 * task reads the rows back from TmpImp. Errors pass between steps in piERROR_CODE and
 * pcERROR_MENS, where an empty message means success.
 */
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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.itextpdf.text.Font;
import com.dravalor.jpos.printer.CPCLPrinter;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorSerie;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.Series;

/**
 * The fields carry one test print's state from step to step. The background tasks read and write
 * them without locks, and only stopWorker, plDravalorGrande and plK419 are volatile. Two
 * overlapping prints would share pcWL, the page counters and the error fields.
 */
public class FrmTestImpresion extends Activity {
    //VARIABLES
    // Bluethooth
    BluetoothAdapter mBluetoothAdapter;
    /**
     * RFCOMM socket that openBT creates and connects for printer types other than 3; Salida closes
     * it.
     */
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    /**
     * The p* command methods, ImprimiendoBT_1, ImprimiendoBT and ImprimiendoBT2 write to this
     * stream; the type 3 tasks print through escposPrinter instead.
     */
    OutputStream mmOutputStream;
    /**
     * The beginListenForData worker polls this stream for bytes the printer sends back.
     */
    InputStream mmInputStream;
    Thread workerThread;
    /**
     * Holds the bytes of the current reply line, 1024 at most, until a newline byte arrives;
     * readBufferPosition is the next free index.
     */
    byte[] readBuffer;
    int readBufferPosition;
    int counter;
    /**
     * Loop flag of the listening worker. beginListenForData clears it, and the worker sets it
     * itself on an IOException, or once plEmpieza is true and no input is pending.
     */
    volatile boolean stopWorker;
    private General oGeneral;
    /**
     * findBT obtains this only for printer type 3 and connects it to the matched device; Salida
     * disconnects it when it is set.
     */
    private BluetoothPort bluetoothPort;
    /**
     * Runs a RequestHandler. findBT starts it for printer type 3 whenever at least one paired
     * device exists, even when no name matched.
     */
    private Thread hThread;
    /**
     * Indeterminate dialog that each print task shows in onPreExecute. For types 1 and 2 the
     * listening worker dismisses it; the type 3 tasks dismiss it in their onPostExecute.
     */
    private ProgressDialog progress;
    // Base de Datos
    private GestorBD myBDAdapter;
    /**
     * AbrirBD opens this handle writable. The four managers and the SELECTs in CargaParamCAB,
     * CargaParamCAB2 and TestOcupa share it, while each print task opens its own.
     */
    private SQLiteDatabase db;
    // GESTORES
    private GestorGeneral gestorGEN;
    /**
     * CargaGestores builds these managers on db: general record, agent, temporary print rows and
     * series.
     */
    private GestorAgente gestorAGE;
    private GestorSerie gestorSERIE;
    private GestorTmpImp gestorIMP;
    //BEANS
    private Agente oAgente;
    private Series oSerie;
    /**
     * Holds whichever dialog AvisoSale or DialogoAviso built last; their button listeners dismiss
     * it through this field.
     */
    private Dialog customDialog = null;
    /**
     * Any value other than "0" fills the price, discount and amount cells and makes TestOcupa
     * reserve one extra free body row. The PRECIO, DTO and IMP. titles appear only when the value
     * is exactly "1".
     */
    private String pcFValorada = "1";
    /**
     * Chooses which text row the header SELECTs read. "0" also adds the client address rows D 2 to
     * D 4 and the VAT footer rows, and "1" marks the fiscal name and takes the series' second
     * name.
     */
    private String pcDos = "0";
    /**
     * Column title row. CargaParamLIN builds it from the width-cut pieces of pcWL; CargaCABE1 cuts
     * or pads it to 60 and stores it as row F 8.
     */
    private String pcWTITU = "";
    /**
     * Chooses between the two client-block layouts of CargaCABE1 and CargaCABE2. Nothing in this
     * class assigns it after construction, so the false branch is the one taken.
     */
    private boolean plSWFR = false;
    /**
     * Header texts 1 to 5, read from TextosImp for printer type 1 or from Textostic for types 2
     * and 3. The header builders store each non-blank one as C rows 1 to 5.
     */
    private String pcTXTCAB1 = "";
    private String pcTXTCAB2 = "";
    private String pcTXTCAB3 = "";
    private String pcTXTCAB4 = "";
    private String pcTXTCAB5 = "";
    private String pcTXTPIE1 = "";
    /**
     * Cells of one body row, 50 slots: 0 code, 2 description, 3 grouping, 4 quantity, 5 type, 7
     * price, 8 discount, 9 amount and 10 lot. Slots 1, 6 and 11 to 16 are the one-blank
     * separators. CargaParamLIN fills the slots with titles, CargaCUERPO1 refills them per row
     * after AceraWL, and CargaPIE1 reuses slot 0 as scratch.
     */
    private final String[] pcWL = new String[50];
    // Variables de Usuario
    private int piUSUCod;
    private boolean plUSUSepCod;
    private int piUSUDes;
    private boolean plUSUResum;
    private int piUSUCan;
    private int piUSUTip;
    private boolean plUSUSepTip;
    private int piUSUPre;
    private int piUSUDto;
    private boolean plUSUDto;
    private int piUSUImp;
    private int piUSULot;
    private int piUSUAgru;
    private int piUSUTipAgru;
    /**
     * When set, the code cell grows by four columns for a "/NNN" suffix, in both the title width
     * and each body row.
     */
    private boolean plUSUImpPress;
    private boolean plUSUSepDes;
    private boolean plUSUSepLog;
    private boolean plUSUSepCan;
    private boolean plUSUSepPre;
    private boolean plUSUSepDto;
    private boolean plUSUSepLot;
    private boolean plUSULotSub;
    /**
     * Width per pcWL slot, which CargaParamLIN copies from the piUSU values. Slot 0 includes the
     * four press columns, and slots 1 and 6 are 1 when their separator is on.
     */
    private final int[] piWLIN = new int[50];
    /**
     * 1 when the general record gives decimals for that value, else 0. It adds the comma's column
     * to the title width in the layout used by licenses other than GRE and SDM.
     */
    private int piComaCan;
    private int piComaDto;
    private int piComaPre;
    //Variables ImpresionTest
    private int piTOTBultos;
    /**
     * When not zero, it is appended to the client code as "/" plus three digits; 7 gives
     * "00000/007".
     */
    private int piDE;
    //
    private String pcShLicencia;
    private String pcNomSerie;
    private String pcTipoTRZ;
    private boolean plPropios;
    // VARIABLES IMPRESORA
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    /**
     * Page length in rows, taken from the agent's getLinImp and shown in etPapel. TestOcupa sizes
     * the pages from it, and ImprimiendoBT sizes the final feeds.
     */
    private int piXXPapel;
    /**
     * TestOcupa counts the header, footer and body rows into these fields. It also sets the fixed
     * cut allowance of 6 and the one free row of valued documents.
     */
    private int piXXCab;
    private int piXXPie;
    private int piXXCorte;
    private int piXXLin;
    private int piXXLibre;
    /**
     * Body rows per page, filled from index 0 by TestOcupa; the first zero ends the page list for
     * ImprimiendoBT.
     */
    private final int[] piLinporPag = new int[50];
    /**
     * Body rows that fit on a page carrying both header and footer: piXXPapel - piXXCab - piXXPie
     * - piXXCorte.
     */
    private int piHuecoP = 0;
    /**
     * Body rows on a page with a header but no footer: paper minus header minus cut, minus three
     * more. A page of exactly this many rows ends in "Suma y Sigue".
     */
    private int piHuecoG = 0;
    /**
     * Body rows already sent. The paged task keeps it across pages so each page resumes after the
     * last row printed. This relies on L rows numbered 1, 2, 3 and so on, with the M row numbered
     * right after them.
     */
    private int piLinYaImp;
    private float pdTOTAL;
    /**
     * The type 1 and 2 tasks set this after their last write. The listening worker then stops at
     * the first moment no input is pending, flushes the stream and dismisses progress.
     */
    private boolean plEmpieza = false;
    private boolean plImprimiendo = false;
    private boolean plFind = false;
    private boolean plOpen = false;
    /**
     * The Bluetooth tap sets this and a successful Hilo run clears it; Hilo only searches and
     * prints while it is true.
     */
    private boolean plBT = false;
    private boolean plPDF = false;
    /**
     * findBT sets this for printer type 3 when the device name contains "SW_". It chooses
     * ImprimiendoBT3_1 and the 60-column header and body builders.
     */
    volatile boolean plDravalorGrande = false;
    //HANDLER
    private Handler handler = null;
    // Retardo para evitar cortes en impresion
    private int piRetardoBT;
    /**
     * Milliseconds, from "retardobtli", slept after each header and body row when not zero.
     */
    private int piRetardoBTli;
    //Views
    Button btnSalir;
    EditText etPapel;
    ImageButton imgBt;
    EditText etImprimir;
    /**
     * Each type 3 task creates this afresh in doInBackground and prints through it instead of
     * mmOutputStream.
     */
    private ESCPOSPrinter escposPrinter;
    private CPCLPrinter cpclPrinter;
    private ProgressDialog progress2;
    /**
     * True when the chosen device name contains "K419_6688"; printer type 1 then prints in one
     * pass with ImprimiendoBT_1.
     */
    volatile boolean plK419 = false;
    //Tipos Bluetooth
    private static String[] pcTiposBT = {"BT-PTR", "BT-200", "BT-100", "BT230", "BT220", "XXXXJ", "Mobile Printer", "MOVILGES RV003141", "PANBT260-V2", "PANBT260", "PANBT", "K419_6688", "SW_"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate reads the license before opening the database, because CargaCABE1 and
        // CargaParamLIN branch on it when printing.
        super.onCreate(savedInstanceState);
        //Carga Pantalla
        setContentView(R.layout.pantalla_testimpresion);
        //Progreso
        progress = new ProgressDialog(this);
        progress2 = new ProgressDialog(this);
        //Instacias Boton Imagen BT
        imgBt = findViewById(R.id.imgBt);
        btnSalir = findViewById(R.id.btnSalir);
        etPapel = findViewById(R.id.editText1);
        etImprimir = findViewById(R.id.editText2);
        // The parameters load on the UI thread because their failures show Toasts and AvisoSale.
        // Hilo then runs the Bluetooth search, the row building and the page split in the
        // background.
        imgBt.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                plBT = true;
                CargaParametros();
                new FrmTestImpresion.Hilo().execute();
            }
        });
        btnSalir.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Cargamos archivo de parámetros
        leeParametros();
        //Abrir base de datos
        if (AbrirBD()) {
            // The order matters here. The managers need the open db, CargaAgente reads the agent
            // named by oGeneral.getAge() so CargaGenerales must run first, and CargaAgente sets
            // the piXXPapel shown in etPapel.
            CargaRetardoBT();
            CargaGestores();
            if (CargaGenerales()) {
                if (CargaAgente()) {
                    etPapel.setText(String.valueOf(piXXPapel));
                } else {
                    // AvisoSale waits in a nested loop until Aceptar, which closes everything and
                    // finishes the activity, so the screen ends without any print attempt.
                    AvisoSale("Error al cargar el agente", "", "");
                }
            } else {
                AvisoSale("Error al cargar generales", "", "");
            }
        } else {
            AvisoSale("No existe Base de Datos", "", "");
        }
    }
///////////****************IMPRESION*********************************///////////////////////

    //Rutina de impresion en Bluetooth
    private void ImpresionBT() {
        // Runs only when Hilo found and opened the printer. Every type except 3 starts the
        // listening worker first, because that worker ends the print and dismisses progress. Type
        // 1 uses ImprimiendoBT_1 for a K419 device and the paged ImprimiendoBT otherwise. Type 2
        // uses ImprimiendoBT2, and type 3 uses ImprimiendoBT3_1 on an "SW_" device and
        // ImprimiendoBT3 otherwise. Any other type starts no task.
        piERROR_CODE = 0;
        pcERROR_MENS = "";
        if (plFind && plOpen) {
            if (oAgente.getImpresora() != 3) {
                beginListenForData();
            }
            if (oAgente.getImpresora() == 1) {
                if (plK419) {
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
            }
        }
    }

    //Buscar Dispositivo bluethooth
    private boolean findBT() {
        // Returns whether a paired device matched, leaving it in mmDevice. A missing adapter sets
        // code 1 and no match sets code 2. A null pointer, for instance from a device with no
        // name, sets code 3, and any other failure code 4. An empty paired set returns false with
        // no code. Hilo replaces code and message with its own code 4 whenever the result is
        // false.
        boolean filtro = false;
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
                if (!mBluetoothAdapter.isEnabled()) {
                    // The enable request is only started; the search continues at once with
                    // whatever getBondedDevices returns now.
                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetooth, 0);
                }
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                Retardo(piRetardoBT);
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        // Once filtro is set, later devices are passed over; the break only leaves
                        // the name loop. The delay is slept before every fragment tested, so a
                        // device compared against all 13 fragments waits 13 times piRetardoBT.
                        if (!filtro) {
                            for (String s : pcTiposBT) {
                                Retardo(piRetardoBT);
                                if (device.getName().indexOf(s) != -1) {
                                    mmDevice = device;
                                    if (device.getName().indexOf("K419_6688") !=-1){
                                        plK419 = true;
                                    }else{
                                        plK419 = false;
                                    }
                                    // Type 3 connects through BluetoothPort here; the other types
                                    // connect later, in openBT.
                                    if (oAgente.getImpresora() == 3) {
                                        if (device.getName().indexOf("SW_") !=-1){
                                            plDravalorGrande = true;
                                        }else{
                                            plDravalorGrande = false;
                                        }
                                        bluetoothPort.connect(mmDevice);
                                    }

                                    filtro = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!filtro) {
                        piERROR_CODE = 2;
                        pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
                    }
                    // The RequestHandler thread starts even when no name matched, as long as some
                    // device is paired.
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
        return filtro;
    }

    //Abrir Dispositivo
    private boolean openBT() {
        // Returns true once a socket is connected and both streams are taken. A failed connect is
        // retried once on a fresh socket. If the retry fails as well, only pcERROR_MENS is set,
        // from the first failure, and piERROR_CODE keeps its value; Hilo then overwrites both with
        // code 3.
        try {
            Retardo(piRetardoBT);
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard Sirial Port Service ID
            // The earlier socket is closed first. A failure there or creating the new socket is
            // ignored, and the earlier, closed, socket, or null, is used below. A null socket ends
            // in the code-5 branch.
            try {
                if (mmSocket != null) { mmSocket.close(); }
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            } catch (Exception ignored) {
            }
            Retardo(piRetardoBT);
            // The earlier socket is already closed above; a new socket is not yet connected.
            if (mmSocket.isConnected()) {
                mmSocket.close();
            }
            try {
                mmSocket.connect();
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();
            } catch (IOException e1) {
                try {
                    mmSocket.close();
                    mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                    mmSocket.connect();
                    mmOutputStream = mmSocket.getOutputStream();
                    mmInputStream = mmSocket.getInputStream();
                } catch (Exception e2) {
                    pcERROR_MENS = "Abriendo Dispositivo " + e1.getMessage();
                    return false;
                }
            }
            return true;
        } catch (NullPointerException e) {
            piERROR_CODE = 5;
            pcERROR_MENS = "Abriendo Dispositivo " + e.getMessage();
            return false;
        } catch (Exception e) {
            piERROR_CODE = 6;
            pcERROR_MENS = "Abriendo Dispositivo " + e.getMessage();
            return false;
        }
    }

    //Comandos Impresion
    public void pSUBRASI() throws IOException {
        // Sends ESC, '-' and 1, the ESC/POS underline-on command; pSUBRANO sends the same with 0
        // to end it. The paged task brackets 's' rows with this pair.
        mmOutputStream.write(0x1B);
        mmOutputStream.write('-');
        mmOutputStream.write(0x01);
    }

    public void pSUBRANO() throws IOException {
        mmOutputStream.write(0x1B);
        mmOutputStream.write('-');
        mmOutputStream.write(0x00);
    }

    public void pDOBLESI() throws IOException {
        // The single control byte 0x0E goes before a 'd' row, and pDOBLENO's 0x14 after the row
        // ends that mode.
        mmOutputStream.write(0x0E);
    }

    public void pDOBLENO() throws IOException {
        mmOutputStream.write(0x14);
    }

    public void pSALTA(int linea) throws IOException {
        // Sends ESC, 'a' and the count as one byte. write(int) keeps only the low 8 bits, so a
        // count of 256 goes out as 0 and -1 as 255.
        mmOutputStream.write(0x1B);
        mmOutputStream.write('a');
        mmOutputStream.write((char) linea);
    }

    public void pSALTAFINAL(int linea) throws IOException {
        // Does nothing for zero or negative counts. For 5 it sends ESC 'a' with 4 and then one
        // 60-blank row ending in a newline.
        if ((linea != 0) && (linea > 0)) {
            mmOutputStream.write(0x1B);
            mmOutputStream.write('a');
            mmOutputStream.write((char) (linea - 1));

            String lcCad = MdShared.Repite(" ", 60) + "\n";
            mmOutputStream.write(lcCad.getBytes());
        }
    }

    /**
     * Starts a thread that drains mmInputStream, cutting replies at newline bytes; after each
     * complete line readBuffer restarts at 0. The thread also ends the print: once a task has set
     * plEmpieza and no byte is pending, the worker stops, flushes the stream and dismisses
     * progress. The Handler is bound to the calling thread, which is the UI thread here because
     * ImpresionBT runs from onPostExecute.
     */
    void beginListenForData() {
        try {
            final Handler handler = new Handler();
            final byte delimiter = 10; //This is the ASCII code for a newline character
            // Both flags are reset before each print so the worker does not stop on a plEmpieza
            // left by the previous print.
            stopWorker = false;
            plEmpieza = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable() {
                public void run() {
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
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        readBufferPosition = 0;
                                        handler.post(new Runnable() {
                                            public void run() {
                                            }
                                        });
                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            } else if (plEmpieza) {
                                // The stop only comes after the task has finished writing; before
                                // that, an empty poll simply loops again.
                                stopWorker = true;
                                mmOutputStream.flush();
                                progress.dismiss();
                            }
                        } catch (IOException ex) {
                            // A read failure stops the worker without dismissing progress.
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
    // TEST Impresion CARGA PARAMETROS, PREPARA LOS DATOS E IMPRIME PARA SABER LOS RENGLONES QUE OCUPA
    private void CargaParametros() {
        // Loads the layout in a fixed order. First come the header texts: from TextosImp for type
        // 1, or from Textostic cut to 48 for types 2 and 3. Then CargaParamUSU sets the widths
        // that CargaParamLIN needs to cut the titles, and gestorIMP.Acera runs last. CargaParamUSU
        // and CargaParamLIN catch their own errors with a Toast, so this exit dialog comes from
        // the header SELECT or from Acera. Other printer types load nothing.
        try {
            if (oAgente.getImpresora() == 1) {
                 CargaParamCAB();
                 CargaParamUSU();
                 CargaParamLIN();
                 gestorIMP.Acera();
            } else if ((oAgente.getImpresora() == 2)||(oAgente.getImpresora() == 3)){
                 CargaParamCAB2();
                 CargaParamUSU();
                 CargaParamLIN();
                 gestorIMP.Acera();
            }
        } catch (Exception e) {
            AvisoSale("Error cargando ParamCABUSULIN", "", "");
        }
    }
    /**
     * Printer types 1 to 3 build the sample here, as header, body and footer rows followed by
     * TestOcupa for the page split. Type 1, and type 3 on an "SW_" device, take the 60-column
     * header and body, as in FrmImpri; types 2 and 3 otherwise the 48-column ones. The footer is
     * CargaPIE1's for all. A failing step stops the chain with an exit dialog.
     */
    private void CargaDatos(){
       try {
           if ((oAgente.getImpresora() == 1) || (oAgente.getImpresora() == 2) || (oAgente.getImpresora() == 3)){
               // findBT set plDravalorGrande earlier in the same Hilo run, so a type 3 printer
               // named "SW_" takes the 60-column builders.
               boolean pl60 = (oAgente.getImpresora() == 1) || plDravalorGrande;
               if (pl60 ? CargaCABE1() : CargaCABE2()) {
                   if (pl60 ? CargaCUERPO1() : CargaCUERPO2()) {
                       if (CargaPIE1()) {
                           TestOcupa();
                       } else {
                           // CargaDatos runs in Hilo's background task, so each dialog is posted
                           // to the UI thread.
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   AvisoSale("Error cargando Pie", "", "");
                               }
                           });
                       }
                   } else {
                       runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               AvisoSale("Error cargando Cuerpo", "", "");
                           }
                       });
                   }
               } else {
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           AvisoSale("Error cargando Cabecera", "", "");
                       }
                   });
               }

           }
       }catch (Exception e){
           runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   AvisoSale("Error cargando Datos", "", "");
               }
           });
       }
    }

    private boolean CargaCABE1() {
        // Each failing step returns false. Rows are read back ordered by type and then by number,
        // so all C rows print before the D rows and F 8 prints last, whatever order they are
        // stored in.
        try {
            /// CABECERA ///
            // Graba CAB LINEA TEXTO
            if (!pcTXTCAB1.trim().equals("")) {
                gestorIMP.GrabaTmp("C", 1, "", pcTXTCAB1, "", "", "", "", "", "", "", "", "", 0);
            }
            if (!pcTXTCAB2.trim().equals("")) {
                gestorIMP.GrabaTmp("C", 2, "", pcTXTCAB2, "", "", "", "", "", "", "", "", "", 0);
            }
            if (!pcTXTCAB3.trim().equals("")) {
                gestorIMP.GrabaTmp("C", 3, "", pcTXTCAB3, "", "", "", "", "", "", "", "", "", 0);
            }
            if (!pcTXTCAB4.trim().equals("")) {
                gestorIMP.GrabaTmp("C", 4, "", pcTXTCAB4, "", "", "", "", "", "", "", "", "", 0);
            }
            if (!pcTXTCAB5.trim().equals("")) {
                gestorIMP.GrabaTmp("C", 5, "", pcTXTCAB5, "", "", "", "", "", "", "", "", "", 0);
            }
            //Rellena hueco segun licencia
            if (pcShLicencia.trim().equals("CML")  || pcShLicencia.trim().equals("CGM")  || pcShLicencia.trim().equals("BRR") ) {
                   // CML, CGM and BRR add one 60-blank row, and CDM and ETT add three. All are
                   // numbered C 5, so they share number 5 with the fifth text and print between
                   // rows C 4 and C 6.
                   gestorIMP.GrabaTmp("C", 5, "", MdShared.Repite(" ", 60), "", "", "", "", "", "", "", "", "", 0);
            }
            if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT")) {
                    gestorIMP.GrabaTmp("C", 5, "", MdShared.Repite(" ", 60), "", "", "", "", "", "", "", "", "", 0);
                    gestorIMP.GrabaTmp("C", 5, "", MdShared.Repite(" ", 60), "", "", "", "", "", "", "", "", "", 0);
                    gestorIMP.GrabaTmp("C", 5, "", MdShared.Repite(" ", 60), "", "", "", "", "", "", "", "", "", 0);
            }
            // The date row uses the working date with a fixed 00:00:00 time, passed through LPAD
            // with width 60.
            String lcLin = MdShared.LPAD("Fecha :" + oGeneral.getFecWork() + " 00:00:00", 60);
            gestorIMP.GrabaTmp("C", 6, "s", lcLin, "", "", "", "", "", "", "", "", "", 0);

            lcLin = MdShared.RPAD(pcNomSerie + " FV-01-1000001", 60);
            gestorIMP.GrabaTmp("C", 7, "s", Filtro(lcLin), "", "", "", "", "", "", "", "", "", 0);

            // 23 blanks, the 13-character title and 17 blanks give 53 columns; ImprimiendoBT
            // appends "Pag:NN" to this row, making 59.
            lcLin = MdShared.Repite(" ", 23) + "C L I E N T E" + MdShared.Repite(" ", 17);
            gestorIMP.GrabaTmp("C", 8, "s", lcLin, "", "", "", "", "", "", "", "", "", 0);
            // Graba CAB LINEA TEXTO Serie
            // Cliente Fiscal Simplificado Nº2 Formateo a 60
            if (!plSWFR) {
                lcLin = Filtro("Nombre Fiscal");
                // pcDos "1" marks the name with "(00000)" and leaves out the address rows D 2 to D
                // 4.
                if (pcDos.trim().equals("1")) {
                    lcLin = Filtro("Nombre Fiscal") + "(00000)";
                }
                gestorIMP.GrabaTmp("D", 1, "", lcLin, "", "", "", "", "", "", "", "", "", 0);
                //
                if (pcDos.trim().equals("0")) {
                    lcLin = "CL " + Filtro("Calle").trim() + ",1";
                    gestorIMP.GrabaTmp("D", 2, "", lcLin, "", "", "", "", "", "", "", "", "", 0);
                    //
                    lcLin = "00000 " + Filtro("Poblacion") + "   Tlf:000000000";
                    gestorIMP.GrabaTmp("D", 3, "", lcLin, "", "", "", "", "", "", "", "", "", 0);
                    //
                    lcLin = "     00000";
                    if (piDE != 0) {
                        // The format string is "%03d", since StringToInteger("3") is 3. piDE 7
                        // gives "     00000/007", and the trim below leaves "00000/007".
                        lcLin = lcLin + "/" + String.format(Locale.getDefault(), "%0" + StringToInteger("3") + "d", piDE);
                    }
                    lcLin = Filtro("Provincia") + " Cod:" + lcLin.trim() + "  CIF:00000000A";
                    gestorIMP.GrabaTmp("D", 4, "", lcLin, "", "", "", "", "", "", "", "", "", 0);
                    //
                }
                // The trade name, padded to 40 behind 20 blanks, fills 60 columns.
                lcLin = MdShared.RPAD(Filtro("Nombre Comercial"), 40);
                lcLin = MdShared.Repite(" ", 20) + lcLin;
                gestorIMP.GrabaTmp("D", 5, "s", lcLin, "", "", "", "", "", "", "", "", "", 0);

            } else {
                lcLin = Filtro("Nombre Fiscal");
                if (pcDos.trim().equals("1")) {
                    lcLin = "NombreFiscal(Nueva Alta)";
                }
                if (pcShLicencia.trim().equals("GRE")) {
                    lcLin = "VENTAS CONTADO";
                }
                gestorIMP.GrabaTmp("D", 1, "", lcLin, "", "", "", "", "", "", "", "", "", 0);
                //
                if (pcDos.trim().equals("0")) {
                    lcLin = "CL " + "Calle" + "1" ;
                    if (lcLin.length() > (60)) {
                        lcLin = lcLin.substring(0, (60));
                    }
                    gestorIMP.GrabaTmp("D", 2, "", lcLin, "", "", "", "", "", "", "", "", "", 0);
                    //
                    lcLin = "00000" + " " + "Poblacion";
                    gestorIMP.GrabaTmp("D", 3, "", lcLin, "", "", "", "", "", "", "", "", "", 0);
                    lcLin = Filtro("Provincia");
                    if (!pcShLicencia.trim().equals("GRE")) {
                        lcLin = lcLin + "  CIF:00000000A";
                    }
                    gestorIMP.GrabaTmp("D", 4, "", lcLin, "", "", "", "", "", "", "", "", "", 0);
                }
                // Nombre Comercial
                lcLin = MdShared.RPAD(Filtro("Nombre comercial"), 40);
                lcLin = MdShared.Repite(" ", 20) + lcLin;
                gestorIMP.GrabaTmp("D", 5, "s", lcLin, "", "", "", "", "", "", "", "", "", 0);
            }
            // Grabacion cabecera grande
            if (pcWTITU.length() > 60) {
                // CargaParamLIN rebuilds pcWTITU before each print, so cutting it in place here
                // does not carry over to the next one.
                pcWTITU = pcWTITU.substring(0, 60);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 60);
            }
            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "", "", "", 0);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Stores the same row keys as CargaCABE1, at 48 columns. Each client row gets a leading blank
     * and is cut and padded to 48. There are no license filler rows, and F 8 is a fixed
     * ARTICULO/Ag/CANT/PRECI/IMP. line instead of pcWTITU.
     */
    private boolean CargaCABE2() { // CABECERA
       try {
            // CargaParamCAB2 delivers the texts already padded to 48, so trim() is what detects a
            // blank one.
            String lcLin;
            // Graba CAB LINEA TEXTO
            if (!pcTXTCAB1.trim().equals("")) {
                gestorIMP.GrabaTmp("C", 1, "", pcTXTCAB1, "", "", "", "", "", "", "", "", "", 0);
            }
            //
            if (!pcTXTCAB2.trim().equals("")) {
                gestorIMP.GrabaTmp("C", 2, "", pcTXTCAB2, "", "", "", "", "", "", "", "", "", 0);
            }
            //
            if (!pcTXTCAB3.trim().equals("")) {
                gestorIMP.GrabaTmp("C", 3, "", pcTXTCAB3, "", "", "", "", "", "", "", "", "", 0);
            }
            //
            if (!pcTXTCAB4.trim().equals("")) {
                gestorIMP.GrabaTmp("C", 4, "", pcTXTCAB4, "", "", "", "", "", "", "", "", "", 0);
            }
            //
            if (!pcTXTCAB5.trim().equals("")) {
                gestorIMP.GrabaTmp("C", 5, "", pcTXTCAB5, "", "", "", "", "", "", "", "", "", 0);
            }
           // Graba CAB LINEA SERIE & PAGINA
            lcLin = MdShared.LPAD("Fecha :" + oGeneral.getFecWork() + " 00:00:00 ", 48);
            gestorIMP.GrabaTmp("C", 6, "s", lcLin, "", "", "", "", "", "", "", "", "", 0);
            //
            lcLin = " " + pcNomSerie + " FV-01-1000001";
            if (lcLin.length() > (48)) {
                lcLin = lcLin.substring(0, (48));
            }
            lcLin = MdShared.RPAD(lcLin, 48);
            gestorIMP.GrabaTmp("C", 7, "s", Filtro(lcLin), "", "", "", "", "", "", "", "", "", 0);
            //
            lcLin = MdShared.Repite(" ", 12) + "C L I E N T E" + MdShared.Repite(" ", 23);
            gestorIMP.GrabaTmp("C", 8, "s", lcLin, "", "", "", "", "", "", "", "", "", 0);
            //
            // Datos de Cliente
            // Cliente Fiscal Simplificado Nº2 Formateo a 48
            if (!plSWFR) {
                lcLin = " " + Filtro("Nombre Fiscal");
                if (pcDos.trim().equals("1")) {
                    lcLin = " " + Filtro("Nombre Fiscal") + "(00000)";
                }
                if (lcLin.length() > (48)) {
                    lcLin = lcLin.substring(0, (48));
                }
                lcLin = MdShared.RPAD(lcLin, 48);
                gestorIMP.GrabaTmp("D", 1, "", lcLin, "", "", "", "", "", "", "", "", "", 0);
                //
                if (pcDos.trim().equals("0")) {
                    lcLin = " " + "CL " + Filtro("calle").trim() + ",0";
                    if (lcLin.length() > (48)) {
                        lcLin = lcLin.substring(0, 48);
                    }
                    lcLin = MdShared.RPAD(lcLin, 48);
                    gestorIMP.GrabaTmp("D", 2, "", lcLin, "", "", "", "", "", "", "", "", "", 0);
                    //
                    lcLin = " " + "00000" + " " + Filtro("Poblacion") + "   Tlf:000000000";
                    if (lcLin.length() > (48)) {
                        lcLin = lcLin.substring(0, (48));
                    }
                    lcLin = MdShared.RPAD(lcLin, 48);
                    gestorIMP.GrabaTmp("D", 3, "", lcLin, "", "", "", "", "", "", "", "", "", 0);
                    //
                    lcLin = MdShared.RPAD("     00000", 48);
                    if (piDE != 0) {
                        lcLin = lcLin + "/" + String.format(Locale.getDefault(), "%0" + StringToInteger("3") + "d", piDE);
                    }
                    lcLin = " " + Filtro("provinc") + " Cod:" + lcLin.trim() + "  CIF:00000000A";
                    if (lcLin.length() > (48)) {
                        lcLin = lcLin.substring(0, (48));
                    }
                    lcLin = MdShared.RPAD(lcLin, 48);
                    gestorIMP.GrabaTmp("D", 4, "", lcLin, "", "", "", "", "", "", "", "", "", 0);
                    //
                }
                // Nombre Comercial
                lcLin = MdShared.RPAD(Filtro("Nombre comercial"), 48);
                // The 48-wide trade name behind 20 blanks is 68 long and is cut back to 48, which
                // keeps only its first 28 characters.
                lcLin = MdShared.Repite(" ", 20) + lcLin;
                if (lcLin.length() > (48)) {
                    lcLin = lcLin.substring(0, (48));
                }
                lcLin = MdShared.RPAD(lcLin, 48);
                gestorIMP.GrabaTmp("D", 5, "s", lcLin, "", "", "", "", "", "", "", "", "", 0);
                //
            } else {
                lcLin = Filtro("Nombre Fiscal");
                if (pcShLicencia.trim().equals("GRE")) {
                    lcLin = "VENTAS CONTADO";
                }
                if (lcLin.length() > (48)) {
                    lcLin = lcLin.substring(0, 48);
                }
                lcLin = MdShared.RPAD(" " + lcLin, 48);
                gestorIMP.GrabaTmp("D", 1, "", lcLin, "", "", "", "", "", "", "", "", "", 0);
                //
                if (pcDos.trim().equals("0")) {
                    lcLin = "CL " + "Callle" + "," + "1";
                    if (lcLin.length() > (48)) {
                        lcLin = lcLin.substring(0, 48);
                    }
                    lcLin = MdShared.RPAD(" " + lcLin, 48);
                    gestorIMP.GrabaTmp("D", 2, "", lcLin, "", "", "", "", "", "", "", "", "", 0);
                    //
                    lcLin = MdShared.RPAD(" " + "poblacion ", 48);
                    gestorIMP.GrabaTmp("D", 3, "", lcLin, "", "", "", "", "", "", "", "", "", 0);
                    //
                    lcLin = " " + Filtro("Provincia");
                    if (!pcShLicencia.trim().equals("GRE")) {
                        lcLin = lcLin + "  CIF:00000000A";
                    }
                    gestorIMP.GrabaTmp("D", 4, "", lcLin, "", "", "", "", "", "", "", "", "", 0);
                    //
                }
                // Nombre Comercial
                lcLin = MdShared.RPAD(Filtro("Nombre comercial"), 40);
                lcLin = MdShared.Repite(" ", 20) + lcLin;
                if (lcLin.length() > (48)) {
                    lcLin = lcLin.substring(0, (48));
                }
                lcLin = MdShared.RPAD(lcLin, 48);
                gestorIMP.GrabaTmp("D", 5, "s", lcLin, "", "", "", "", "", "", "", "", "", 0);
            }
            //Cabecera Grande
            lcLin = MdShared.RPAD(" " + "ARTICULO", 24) + MdShared.RPAD("Ag", 5) + MdShared.RPAD("CANT", 6) + MdShared.RPAD("PRECI", 6) + MdShared.RPAD("IMP.", 7);
            // 24 + 5 + 6 + 6 + 7 columns make exactly 48, the same widths CargaCUERPO2 gives each
            // body cell.
            if (lcLin.length() > (48)) {
                lcLin = lcLin.substring(0, (48));
            } else {
                lcLin = MdShared.RPAD(lcLin, 48);
            }
            gestorIMP.GrabaTmp("F", 8, "s", lcLin, "", "", "", "", "", "", "", "", "", 0);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Stores as many L rows as the number in etImprimir asks for, each built from fixed sample
     * values cut to the agent's widths, then one M totals row. An empty or non-numeric count makes
     * parseInt throw before the try, which reaches CargaDatos' general error. A negative count
     * stores only the M row. A description width over 50, or an IMP string shorter than 8, throws
     * inside the try and returns false.
     */
    private boolean CargaCUERPO1() {
        int i;
        int lnNumLin;
        float TotalCantidad = 0;
        String lcCicLin = etImprimir.getText().toString().trim();
        // trim() never returns null, so only "0" is replaced by 1. This runs in Hilo's background
        // task, so the field shows the 1 through the UI thread.
        if ((lcCicLin == null) || (lcCicLin.equals("0"))){
            lcCicLin = "1";
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    etImprimir.setText("1");
                }
            });
        }
        int lnCicLin = Integer.parseInt(lcCicLin);
        // Cargar Cuerpo para Calculo de Hueco
        try {
            AceraWL();
            float lnImp = 0;
            lnNumLin = 0;
            i = 0;
            while (i < lnCicLin) {
                // Every slot is cleared to "" so that cells this row does not use concatenate as
                // nothing rather than as "null".
                AceraWL();
                // Linea Articulo
                if (!plUSUImpPress) {
                    // With width 6, the code cell is "000" padded and cut to 6 columns.
                    pcWL[0] = MdShared.RPAD("000", piUSUCod);
                    pcWL[0] = pcWL[0].substring(0, piUSUCod);
                } else {
                    // The press suffix is "/" plus StringToInteger("00") formatted as %03d. The
                    // cell therefore starts "000/000" and takes piUSUCod + 4 columns, 10 for a
                    // code width of 6.
                    pcWL[0] = MdShared.RPAD("000" + "/" + String.format(Locale.getDefault(), "%0" + StringToInteger("3") + "d", StringToInteger("00")), piUSUCod + (3 + 1));
                    pcWL[0] = pcWL[0].substring(0, piUSUCod + (3 + 1));
                }
                if (plUSUSepCod) {
                    pcWL[1] = " ";
                }
                if (plUSUResum) {
                    pcWL[2] = MdShared.RPAD(Filtro("Articulo"), 50);
                    pcWL[2] = pcWL[2].substring(0, (piUSUDes));
                } else {
                    if (oAgente.getNomArt().trim().equals("2")) {
                        pcWL[2] = MdShared.RPAD(Filtro("Articulo"), 50);
                        pcWL[2] = pcWL[2].substring(0, (piUSUDes));
                    } else {
                        pcWL[2] = MdShared.RPAD("Articulo", 50);
                        pcWL[2] = pcWL[2].substring(0, (piUSUDes));
                    }
                }
                if (plUSUSepDes) {
                    pcWL[11] = " ";
                }
                // Lineas
                pcWL[3] = String.format(Locale.getDefault(), "%3.0f", 1d);
                pcWL[3] = fFormataImp(1f, piUSUAgru, 0);
                if (piUSUTipAgru == 2) {
                    pcWL[3] = String.format(Locale.getDefault(), "%3.0f", 1d);
                    pcWL[3] = fFormataImp(1f, piUSUAgru, 0);
                }
                if (piUSUTipAgru == 3) {
                    pcWL[3] = String.format(Locale.getDefault(), "%3.0f", 1d);
                    pcWL[3] = fFormataImp(1f, piUSUAgru, 0);
                }
                // The grouping cell is padded to 5 and cut to its width plus one, the same cut
                // CargaParamLIN applies to the grouping title.
                pcWL[3] = MdShared.RPAD(pcWL[3], 5);
                pcWL[3] = pcWL[3].substring(0, (piUSUAgru + 1));
                if (plUSUSepLog) {
                    pcWL[12] = " ";
                }
                // The eighth character of the agent's IMP string switches package counting on;
                // with every factor 1, Agrupacion adds 1 per row.
                if (oAgente.getIMP().substring(7, 8).equals("1")) {
                    piTOTBultos = piTOTBultos + Agrupacion(1, 1, 1,1);
                }
                //Cantidades...
                pcWL[4] = fFormataImp(1f, piUSUCan, oGeneral.getDeciCan());
                TotalCantidad = TotalCantidad + 1;
                pcWL[5] = " ";
                if (plUSUSepTip) {
                    pcWL[6] = " ";
                }
                if (!pcFValorada.trim().equals("0")) {
                    pcWL[7] = fFormataPre(1f, piUSUPre, oGeneral.getDeciPre());
                }
                if (!pcFValorada.trim().equals("0")) {
                    if (plUSUSepPre) {
                        pcWL[14] = " ";
                    }
                    if (plUSUDto) {
                        // The discount cell appears only when position 11 of LIN is "0"; the cell
                        // gets a "%" after the number.
                        pcWL[8] = fFormataImp(1f, piUSUDto, oGeneral.getDeciDto()) + "%";
                    }
                    if (plUSUSepDto) {
                        pcWL[15] = " ";
                    }
                    // Each sample row carries 0.99 rounded by MdShared.Redondea. The same value is
                    // passed as the row's amount, which the paged task sums for "Suma y Sigue", so
                    // ten rows add ten times that value.
                    lnImp = MdShared.Redondea(0.99f, 2);
                    pcWL[9] = fFormataImp(lnImp, piUSUImp, 2);
                    if (plUSUSepLot) {
                        pcWL[16] = " ";
                    }
                }
                // The sample lot fills the lot column only when its width is not zero; with a zero
                // width the column is left out, as in FrmImpri, and the row is still stored.
                lnNumLin = lnNumLin + 1;
                String lcDescRe = pcWL[0] + pcWL[1] + pcWL[2] + pcWL[11];
                if (piUSULot != 0) {
                    pcWL[10] = MdShared.LPAD("000", piUSULot);
                    pcWL[10] = pcWL[10].substring(0, (piUSULot));
                }
                String lcLinTmp;
                if ((pcShLicencia.trim().equals("GRE")) || (pcShLicencia.trim().equals("SDM"))) {
                    // GRE and SDM place the lot and its separator right after the description;
                    // other licenses put them last. The order matches pcWTITU's title order, so
                    // values sit under their titles.
                    lcLinTmp = lcDescRe + pcWL[10] + pcWL[16] + pcWL[3] + pcWL[12] + pcWL[4] + pcWL[13] + pcWL[5] + pcWL[6] + pcWL[7] + pcWL[14] + pcWL[8] + pcWL[15] + pcWL[9];
                } else {
                    lcLinTmp = lcDescRe + pcWL[3] + pcWL[12] + pcWL[4] + pcWL[13] + pcWL[5] + pcWL[6] + pcWL[7] + pcWL[14] + pcWL[8] + pcWL[15] + pcWL[9] + pcWL[16] + pcWL[10];
                }
                // Row numbers run 1, 2, 3 and so on. The print tasks compare them with piLinYaImp
                // to resume after rows already sent.
                gestorIMP.GrabaTmp("L", lnNumLin, "", lcLinTmp, pcWL[0], pcWL[2], pcWL[4], pcWL[7], pcWL[8], pcWL[9], pcWL[10], "", "", lnImp);
                i = (i + 1);
            }
            // The totals row uses the default locale's decimal mark, e.g. "T.R 1.00P.V 1.00", or
            // with commas.
            String pcWLT = "T.R " + String.format(Locale.getDefault(), "%.2f", 1d);
            pcWLT = pcWLT + "P.V " + String.format(Locale.getDefault(), "%.2f", 1d);
            if ((oAgente.getIMP().substring(7, 8).trim().equals("1")) && (piTOTBultos != 0)) {
                pcWLT = pcWLT + "(Bultos " + String.format(Locale.getDefault(), "%d", piTOTBultos) + "  ";
                pcWLT = pcWLT + "Unidades " + fFormataImp(TotalCantidad, piUSUCan, oGeneral.getDeciCan()) + ")";
            }
            // Numbered one past the last L row. As type M it sorts after all L rows, and its
            // number stays above piLinYaImp, so it prints last in the body.
            lnNumLin = (lnNumLin + 1);
            gestorIMP.GrabaTmp("M", lnNumLin, "", pcWLT, "", "", "", "", "", "", "", "", "", 0);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 48-column counterpart of CargaCUERPO1, using fixed widths instead of the agent's LIN widths.
     * The count is parsed inside the try, so an empty, blank-padded or non-numeric etImprimir
     * value returns false and shows "Error cargando Cuerpo". "0" stores only the M row.
     */
    private boolean CargaCUERPO2() {//Ahora CUERPO
        try {
            int lnNumLin = 0;
            String lcLinTmp;
            float TotalCantidad = 0;
            int lnCicLin = Integer.parseInt(etImprimir.getText().toString());
            float lnImp = 0;
            for (int i = 0; i < lnCicLin; i++) {
                // TEST IMPRESION
                AceraWL();
                // Linea Articulo
                if (oAgente.getNomArt().trim().equals("2")){
                    // The description is cut to 23 and padded to 24, leaving one blank before the
                    // grouping cell.
                    lcLinTmp = MdShared.RPAD(MdShared.RPAD(Filtro("Articulo"), 23).substring(0, (23)), 24);
                } else {
                    lcLinTmp = MdShared.RPAD(MdShared.RPAD("Articulo", 23).substring(0, (23)), 24);
                }
                // Lineas
                String lcUnid = String.format(Locale.getDefault(), "%3.0f", 1d);
                lcUnid = fFormataImp(1f, 3, 0);
                if (lcUnid.length() > (4)) {
                    lcUnid = lcUnid.substring(0, (4));
                }
                lcUnid = MdShared.RPAD(lcUnid, 5);
                //
                if (oAgente.getIMP().substring(7, 8).equals("1")) {
                    piTOTBultos = piTOTBultos + Agrupacion(1, 1, 1,1);
                }
                //Cantidades...
                String lcQta = fFormataImp(1f, 2, 0);
                TotalCantidad = TotalCantidad + 1;
                if (lcQta.length() > (4)) {
                    lcQta = lcQta.substring(0, (4));
                }
                lcQta = MdShared.RPAD(lcQta, 5);
                //
                String lcPre = "";
                String lcImp = "";
                if (!pcFValorada.trim().equals("0")) {
                    lcPre = fFormataPre(1f, 2, oGeneral.getDeciPre());
                    if (lcPre.length() > (5)) {
                        lcPre = lcPre.substring(0, (5));
                    }
                    lcPre = MdShared.RPAD(lcPre, 6);
                }
                if (!pcFValorada.trim().equals("0")) {
                    // Amounts are 0 in this layout, so these rows add nothing to any running
                    // total.
                    lnImp = MdShared.Redondea(0.00f, 2);
                    lcImp = fFormataImp(lnImp, 3, 2);
                    if (lcImp.length() > (7)) {
                        lcImp = lcImp.substring(0, (7));
                    }
                    lcImp = MdShared.LPAD(lcImp, 7);
                }
                // Linea 0
                String lcPos = MdShared.LPAD("0000", 5);
                lcPos = lcPos.substring(0, (5));
                //
                lcLinTmp = MdShared.RPAD(lcLinTmp, 24);
                lcUnid = MdShared.RPAD(lcUnid, 5);
                lcQta = MdShared.RPAD(lcQta, 6);
                lcPre = MdShared.RPAD(lcPre, 6);
                lcImp = MdShared.RPAD(lcImp, 7);
                lnNumLin = lnNumLin + 1;
                // 24 + 5 + 6 + 6 + 7 is already 48, so the cut below drops the five-column
                // position cell from the text. GrabaTmp still receives it as a separate field.
                String TmpLin = lcLinTmp + lcUnid + lcQta + lcPre + lcImp + lcPos;
                if (TmpLin.length() > (48)) {
                    TmpLin = TmpLin.substring(0, (48));
                }
                TmpLin = MdShared.RPAD(TmpLin, 48);
                gestorIMP.GrabaTmp("L", lnNumLin, "", TmpLin, "", lcLinTmp, lcQta, lcPre, " ", lcImp, lcPos, "", "", lnImp);
            }
            String pcWLT = "T.R " + String.format(Locale.getDefault(), "%.2f", 1d);
            pcWLT = pcWLT + "P.V " + String.format(Locale.getDefault(), "%.2f", 1d);
            if ((oAgente.getIMP().substring(7, 8).trim().equals("1")) && (piTOTBultos != 0)) {
                pcWLT = pcWLT + "(Bultos " + String.format(Locale.getDefault(), "%d", 1) + "  ";
                pcWLT = pcWLT + "Unidades " + fFormataImp(TotalCantidad, piUSUCan, oGeneral.getDeciCan()) + ")";
            }
            lnNumLin = (lnNumLin + 1);
            if (pcWLT.length() > (48)) {
                pcWLT = pcWLT.substring(0, (48));
            }
            pcWLT = MdShared.RPAD(pcWLT, 48);
            gestorIMP.GrabaTmp("M", lnNumLin, "", pcWLT, "", "", "", "", "", "", "", "", "", 0);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Stores the footer under the row types TestOcupa counts as footer. With pcDos "0" it first
     * stores the VAT heading P 2 and the value rows Q 7 and R 1. Every document then gets the
     * total rows T 0 and T 1, the signature row U 0 and two blank V 0 rows. The rows are 60
     * columns wide whatever the printer width.
     */
    private boolean CargaPIE1() {
        try {
            if (pcDos.trim().equals("0")) {
                // Datos de iva
                gestorIMP.GrabaTmp("P", 2, "s", " Subtotal Dto/Qto   Bases   %IVA   Imp.IVA    %RE   Imp.RE  ", "", "", "", "", "", "", "", "", "", 0);
                pcWL[0] = "    " + "1" + "." + "0" + "      " + "1" + "." + "0" + "      " + "1" + "." + "0" + "    " + "1" + "." + "0" + "       " + "1" + "." + "0" + "     " + "1" + "." + "0" + "     " + "1" + "." + "0" + "  ";
                if (pcWL[0].length() > (60)) {
                    pcWL[0] = pcWL[0].substring(0, 60);
                }
                gestorIMP.GrabaTmp("Q", 7, "", pcWL[0], "", "", "", "", "", "", "", "", "", 0);
                String lcLin = MdShared.Repite(" ", 9);
                String lcDto = MdShared.Repite(" ", 8);
                // The widths add up to exactly 60: 9 + 1 + 8 + 1 + 9 + 1 + 5 + 1 + 9 + 1 + 5 + 1 +
                // 9. fFormataImp(1, 5, 2) gives 5 + 1 + 2 characters plus a sign column, and
                // fFormataAImp(1, 2, 2) gives 2 + 1 + 2, so the cut to 60 changes nothing.
                String lcImpBIVA = fFormataImp(1f, 5, 2);
                String lcPorIVA = fFormataAImp(1f, 2, 2);
                String lcImpIVA = fFormataImp(1f, 5, 2);
                String lcINCRE = fFormataAImp(1f, 2, 2);
                String lcImpRE = fFormataImp(1f, 5, 2);
                pcWL[0] = lcLin + " " + lcDto + " " + lcImpBIVA + " " + lcPorIVA + " " + lcImpIVA + " " + lcINCRE + " " + lcImpRE;
                if (pcWL[0].length() > (60)) {
                    pcWL[0] = pcWL[0].substring(0, 60);
                }
                gestorIMP.GrabaTmp("R", 1, "", pcWL[0], "", "", "", "", "", "", "", "", "", 0);
            }
            // Graba total
            String pcWLT = fFormataImp(MdShared.Redondea(100f, 2), 7, 2);
            // Condition "d" doubles this row in the paged task, and ImprimiendoBT3_1 sends it
            // through printText.
            gestorIMP.GrabaTmp("T", 0, "d", "   TOTAL          PAGADO", "", "", "", "", "", "", "", "", "", 0);
            // 1 + 11 + 5 + 5 + 4 gives 26 columns, since fFormataImp(100, 7, 2) is "    100,00 ",
            // so the 30-column cut never applies.
            String lcTMP = " " + fFormataImp(100f, 7, 2) + MdShared.Repite(" ", 5) + "100.0" + MdShared.Repite(" ", 4);
            if (lcTMP.length() > 30) {
                lcTMP = lcTMP.substring(0, 30);
            }
            gestorIMP.GrabaTmp("T", 1, "d", lcTMP, fFormataImp(pdTOTAL, 7, 2), pcWLT, "", "", "", "", "", "", "", 0);
            //
            lcTMP = MdShared.Repite(" ", 9) + "Conforme Cliente" + MdShared.Repite(" ", 9) + "Conforme Vendedor" + MdShared.Repite(" ", 9);
            gestorIMP.GrabaTmp("U", 0, "s", lcTMP, "", "", "", "", "", "", "", "", "", 0);
            //
            lcTMP = MdShared.Repite(" ", 60);
            // The two blank rows share both type and number.
            gestorIMP.GrabaTmp("V", 0, "", lcTMP, "", "", "", "", "", "", "", "", "", 0);
            //
            lcTMP = MdShared.Repite(" ", 60);
            gestorIMP.GrabaTmp("V", 0, "", lcTMP, "", "", "", "", "", "", "", "", "", 0);

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    // (PARAMETROS)
    private void CargaParamCAB() {
        // Lee Parametro Cabecera
        String lcSql = "SELECT * FROM TextosImp WHERE TextosImp.fiTxtUsu = " + String.format(Locale.getDefault(), "%0" + StringToInteger("3") + "d", oGeneral.getAge());
        // The agent code goes into the SQL with three digits, so 5 becomes 005, which SQLite reads
        // as the number 5; pcDos is quoted. Columns 2 to 7 are read by position from SELECT *.
        // With several matching rows the last one wins; with none, the texts keep their earlier
        // values.
        lcSql += " AND TextosImp.fcTxtDos = '" + pcDos + "'";
        Cursor DescTextocur = db.rawQuery(lcSql, null);
        if (DescTextocur.moveToFirst()) {
            do {
                pcTXTCAB1 = DescTextocur.getString(2);
                pcTXTCAB2 = DescTextocur.getString(3);
                pcTXTCAB3 = DescTextocur.getString(4);
                pcTXTCAB4 = DescTextocur.getString(5);
                pcTXTCAB5 = DescTextocur.getString(6);
                pcTXTPIE1 = DescTextocur.getString(7);
            }
            while (DescTextocur.moveToNext());
        }
        DescTextocur.close();
    }

    // (PARAMETROS)
    private void CargaParamCAB2() {
        // Lee Parametro Cabecera
        String lcSql = "SELECT * FROM Textostic WHERE Textostic.fiTicUsu = " + oGeneral.getAge();
        // Reads texts 1 to 5 from columns 3 to 7 of the Textostic row with index 1. Each text is
        // trimmed, cut to 48 and padded to 48. A NULL column makes trim() throw, which
        // CargaParametros turns into its exit dialog.
        lcSql += " AND Textostic.fcTicDos = '" + pcDos + "' AND Textostic.fiTic_ind = 1 ";
        Cursor DescTextocur = db.rawQuery(lcSql, null);
        if (DescTextocur.moveToFirst()) {
            do {
                pcTXTCAB1 = DescTextocur.getString(3).trim();
                pcTXTCAB2 = DescTextocur.getString(4).trim();
                pcTXTCAB3 = DescTextocur.getString(5).trim();
                pcTXTCAB4 = DescTextocur.getString(6).trim();
                pcTXTCAB5 = DescTextocur.getString(7).trim();
                //Trocear a 48
                if (pcTXTCAB1.length() > (48)) {
                    pcTXTCAB1 = pcTXTCAB1.substring(0, 48);
                }
                if (pcTXTCAB2.length() > (48)) {
                    pcTXTCAB2 = pcTXTCAB2.substring(0, 48);
                }
                if (pcTXTCAB3.length() > (48)) {
                    pcTXTCAB3 = pcTXTCAB3.substring(0, 48);
                }
                if (pcTXTCAB4.length() > (48)) {
                    pcTXTCAB4 = pcTXTCAB4.substring(0, 48);
                }
                if (pcTXTCAB5.length() > (48)) {
                    pcTXTCAB5 = pcTXTCAB5.substring(0, 48);
                }
                //Rellenar con blancos las lineas hasta 48 caracteres
                pcTXTCAB1 = MdShared.RPAD(pcTXTCAB1, 48);
                pcTXTCAB2 = MdShared.RPAD(pcTXTCAB2, 48);
                pcTXTCAB3 = MdShared.RPAD(pcTXTCAB3, 48);
                pcTXTCAB4 = MdShared.RPAD(pcTXTCAB4, 48);
                pcTXTCAB5 = MdShared.RPAD(pcTXTCAB5, 48);
            } while (DescTextocur.moveToNext());
        }
        DescTextocur.close();
    }

    // (PARAMETROS)
    private void CargaParamUSU() {
        // Decodes the agent's LIN string by position: 0-1 code width, 2 code separator, 3-4
        // description width, 5 summary, 6 quantity width, 7 type width, 8 type separator, 9 price
        // width, 10 discount width, 11 discount switch, 12 amount width, 13 lot width, 14 grouping
        // width, 15-20 separators, 21 press code, 22 grouping kind and 23 lot flag. For example,
        // "06130..." gives code width 6 with a separator and description width 30.
        try {
            //LIN
            piUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
            // This method only ever sets the flags to true, so a true left by an earlier run
            // stays.
            if (oAgente.getLIN().substring(2, 2 + 1).equals("1")) {
                plUSUSepCod = true;
            }
            piUSUDes = StringToInteger(oAgente.getLIN().substring(3, 3 + 2));
            if (oAgente.getLIN().substring(5, 5 + 1).equals("1")) {
                plUSUResum = true;
            }
            piUSUCan = StringToInteger(oAgente.getLIN().substring(6, 6 + 1));

            piUSUTip = StringToInteger(oAgente.getLIN().substring(7, 7 + 1));
            if (oAgente.getLIN().substring(8, 8 + 1).equals("1")) {
                plUSUSepTip = true;
            }
            piUSUPre = StringToInteger(oAgente.getLIN().substring(9, 9 + 1));
            piUSUDto = StringToInteger(oAgente.getLIN().substring(10, (10 + 1)));
            // The discount switch works the other way round: "0" at this position turns the
            // discount column on.
            if (oAgente.getLIN().substring(11, 11 + 1).equals("0")) {
                plUSUDto = true;
            }
            piUSUImp = StringToInteger(oAgente.getLIN().substring(12, 12 + 1));
            piUSULot = StringToInteger(oAgente.getLIN().substring(13, 13 + 1));
            piUSUAgru = StringToInteger(oAgente.getLIN().substring(14, 14 + 1));
            if (oAgente.getLIN().substring(15, 15 + 1).equals("1")) {
                plUSUSepDes = true;
            }
            if (oAgente.getLIN().substring(16, 16 + 1).equals("1")) {
                plUSUSepLog = true;
            }
            if (oAgente.getLIN().substring(17, 17 + 1).equals("1")) {
                plUSUSepCan = true;
            }
            if (oAgente.getLIN().substring(18, 18 + 1).equals("1")) {
                plUSUSepPre = true;
            }
            if (oAgente.getLIN().substring(19, 19 + 1).equals("1")) {
                plUSUSepDto = true;
            }
            if (oAgente.getLIN().substring(20, 20 + 1).equals("1")) {
                plUSUSepLot = true;
            }
            if (oAgente.getLIN().substring(21, 21 + 1).equals("1")) {
                plUSUImpPress = true;
            }

            piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22, 22 + 1));

            if (oAgente.getLIN().substring(23, 23 + 1).equals("1")) {
                plUSULotSub = true;
            }
        } catch (Exception e) {
            // A LIN shorter than 24 characters throws at the first missing position. Values
            // decoded before that point keep their new values, later ones keep their earlier
            // values, and only a Toast reports the failure.
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    // (PARAMETROS)
    private void CargaParamLIN() {
        // Builds the column titles in pcWL, records each cell width in piWLIN, assembles pcWTITU
        // from them and picks the series name. Each title is padded with 50 blanks so substring
        // can cut it to any width within that padding. A wider setting throws and shows a Toast,
        // leaving pcWTITU partly built and the series name unread.
        try {
            pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);
            pcWL[0 + 1] = " ";
            pcWL[2] = MdShared.Repite(" ", 50);
            // Separator slots start empty and get a blank only when the matching LIN switch is on,
            // so the title row and the body rows gain the same columns.
            pcWL[11] = "";
            pcWL[3] = "Ag.  ";
            if (piUSUTipAgru == 3) {
                pcWL[3] = "U.C  ";
            }
            if (piUSUTipAgru == 1) {
                pcWL[3] = "U.S  ";
            }
            pcWL[12] = "";
            pcWL[4] = " CANTIDAD" + MdShared.Repite(" ", 50);
            pcWL[13] = "";
            pcWL[5] = "  ";
            pcWL[5 + 1] = " ";
            if (pcFValorada.trim().equals("1")) {
                //Rellenamos con Blancos o Lo Que Sea
                pcWL[7] = "PRECIO" + MdShared.Repite(" ", 50);
                pcWL[14] = "";
                pcWL[8] = "  DTO" + MdShared.Repite(" ", 50);

                pcWL[15] = "";
                pcWL[9] = "  IMP. " + MdShared.Repite(" ", 50);
            } else {
                pcWL[7] = "      " + MdShared.Repite(" ", 50);
                pcWL[14] = "";
                pcWL[8] = "     " + MdShared.Repite(" ", 50);
                pcWL[15] = "";
                pcWL[9] = "       " + MdShared.Repite(" ", 50);
            }
            //Lote
            pcWL[16] = "";
            if ((pcShLicencia.trim().equals("GRE")) || (pcShLicencia.trim().equals("SDM"))) {
                pcWL[10] = "LT. " + MdShared.Repite(" ", 50);
            } else {
                pcWL[10] = "LOTE" + MdShared.Repite(" ", 50);
            }
            //************Datos Personalizados a Cliente**********//
            if (pcShLicencia.trim().equals("PJL")) {
                    pcWL[3] = "Und  ";
                    pcWL[4] = " Cant.   " + MdShared.Repite(" ", 50);
                }
            if (pcShLicencia.trim().equals("GRE")) {
                pcWL[4] = " CANTID. " + MdShared.Repite(" ", 50);
            }
            //*****************************************************//
            piWLIN[0] = piUSUCod;
            if (plUSUImpPress) {
                // Adds four columns for the "/NNN" press suffix, matching the body cell in
                // CargaCUERPO1.
                piWLIN[0] = piWLIN[0] + (3 + 1);
            }
            if (plUSUSepCod) {
                piWLIN[0 + 1] = 1;
            }
            piWLIN[2] = piUSUDes;
            piWLIN[3] = piUSUAgru;
            piWLIN[4] = piUSUCan;
            piWLIN[5] = piUSUTip;
            if (plUSUSepTip) {
                piWLIN[5 + 1] = 1;
            }
            piWLIN[7] = piUSUPre;
            piWLIN[8] = piUSUDto;
            piWLIN[9] = piUSUImp;
            piWLIN[10] = piUSULot;
            // Datos por separadas
            if (plUSUSepDes) {
                pcWL[8 + 3] = " ";
            }
            if (plUSUSepLog) {
                pcWL[8 + 3 + 1] = " ";
            }
            if (plUSUSepCan) {
                pcWL[8 + 3 + 2] = " ";
            }
            if (plUSUSepPre) {
                pcWL[8 + 3 + 3] = " ";
            }
            if (plUSUSepDto) {
                pcWL[8 + 3 + 4] = " ";
            }
            if (plUSUSepLot) {
                pcWL[8 + 3 + 5] = " ";
            }
            //Coma cantidad, Coma Precio, coma descuento
            piComaCan = 0;
            piComaDto = 0;
            piComaPre = 0;
            if ((oGeneral.getDeciCan()) != 0) {
                piComaCan = 1;
            }
            if ((oGeneral.getDeciDto()) != 0) {
                piComaDto = 1;
            }
            if ((oGeneral.getDeciPre()) != 0) {
                piComaPre = 1;
            }
            ///WTITU//
            if ((pcShLicencia.trim().equals("GRE")) || (pcShLicencia.trim().equals("SDM"))) {
                // GRE and SDM put the lot title right after the description and count a comma
                // column even when there are no decimals.
                pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
                pcWTITU = pcWTITU + pcWL[11] + pcWL[10].substring(0, piWLIN[10]);
                pcWTITU = pcWTITU + pcWL[16] + pcWL[3].substring(0, piWLIN[3] + 1);
                pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);
                pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
                pcWTITU = pcWTITU + pcWL[5 + 1];
                pcWTITU = pcWTITU + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];
                if (plUSUDto) {
                    pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];
                }
                pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
            } else {
                // Each title is cut to the width of the value printed below it. The description
                // title takes code + separator + description, e.g. 6 + 1 + 30 = 37. Quantity takes
                // width + comma + decimals + 1 for the sign column, so width 4 with 2 decimals
                // gives 8, " CANTIDA". Price has no sign column, matching fFormataPre.
                pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
                pcWTITU = pcWTITU + pcWL[11] + pcWL[3].substring(0, piWLIN[3] + 1);
                pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + piComaCan + oGeneral.getDeciCan() + 1);
                pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
                pcWTITU = pcWTITU + pcWL[5 + 1];
                pcWTITU = pcWTITU + pcWL[7].substring(0, piWLIN[7] + piComaPre + oGeneral.getDeciPre()) + pcWL[14];
                if (plUSUDto) {
                    pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + piComaDto + oGeneral.getDeciDto() + 1) + pcWL[15];
                }
                pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
                pcWTITU = pcWTITU + pcWL[16] + pcWL[10].substring(0, piWLIN[10]);
            }
            // Serie
            oSerie = gestorSERIE.LeeSerie(oAgente.getCentro(), "FV");
            // The series comes from the agent's centre and the fixed type "FV". pcDos "1" takes
            // the second name, and a missing series gives "Factura VENTA".
            if (oSerie != null) {
                if (pcDos.trim().equals("1")) {
                    pcNomSerie = oSerie.getNom2();
                } else {
                    pcNomSerie = oSerie.getNom();
                }
            } else {
                pcNomSerie = "Factura VENTA";
            }
            //
        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    // (GESTORES)
    private void CargaGestores() {
        // A failure here only shows a Toast and leaves the later managers unset.
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorIMP = new GestorTmpImp(db);
            gestorSERIE = new GestorSerie(db);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
        }
    }

    // (BASE DE DATOS)
    public boolean AbrirBD() {
        // Returns false after a Toast when the database cannot be opened writable; onCreate then
        // shows the exit dialog.
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    // (BASE DE DATOS)
    private boolean CargaGenerales() {
        // Also returns false when leeGeneral gives null.
        try {
            oGeneral = gestorGEN.leeGeneral();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return oGeneral != null;
    }

    // (BASE DE DATOS)
    private boolean CargaAgente() {
        // Reads the agent named by the general record and copies its getLinImp into piXXPapel.
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente != null) {
                piXXPapel = oAgente.getLinImp();
                return true;
            } else
                return false;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    // (RECUPERA EL RETARDO PARA BLUETOOTH)
    public void CargaRetardoBT() {
        // Both delays default to 0 when the "parametros" preferences lack them.
        SharedPreferences preferencias = getSharedPreferences("parametros", android.content.Context.MODE_PRIVATE);
        piRetardoBT = preferencias.getInt("retardobt", 0);
        piRetardoBTli = preferencias.getInt("retardobtli", 0);
    }

    // CUADRO DE DIALOGO PARA SALIDA
    public void AvisoSale(String titulo, String mensaje1, String mensaje2) {
        // Shows a non-cancelable dialog with only Aceptar and blocks the caller in a nested
        // Looper.loop. Aceptar dismisses it and runs Salida, which closes the connections and the
        // database and finishes the activity. It then posts to hSalida, whose exception is caught
        // here, so the caller resumes while the screen is already finishing. The method needs a
        // thread with a Looper, which is why background code reaches it through runOnUiThread.
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        // Oculta el título por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable
        customDialog.setCancelable(false);
        // cargamos la vista del dialogo
        customDialog.setContentView(R.layout.dialogo_comun);
        //referenciamos los controles del dialogo
        final TextView tvTitulo = customDialog.findViewById(R.id.tvTitulo);
        final TextView tvMsj1 = customDialog.findViewById(R.id.tvMsj1);
        final TextView tvMsj2 = customDialog.findViewById(R.id.tvMsj2);
        final LinearLayout lyBtYN = customDialog.findViewById(R.id.lyBtYN);
        final LinearLayout lyBtAcep = customDialog.findViewById(R.id.lyBtAcep);
        //asignamos los valores
        tvTitulo.setText(titulo);
        tvMsj1.setText(mensaje1);
        tvMsj2.setText(mensaje2);
        lyBtYN.setVisibility(View.GONE);
        lyBtAcep.setVisibility(View.VISIBLE);
        Button btAceptar = customDialog.findViewById(R.id.btAceptar);
        // This handler exists only to throw, so that the message posted by Aceptar breaks the
        // nested Looper.loop below.
        final Handler hSalida = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                throw new RuntimeException();
            }
        });
        // click en Aceptar
        btAceptar.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                Salida();
                hSalida.sendMessage(hSalida.obtainMessage());
            }
        });
        // mostramos el dialogo
        customDialog.show();
        // esperar por la respuesta...
        try {
            Looper.loop();
        } catch (RuntimeException ignored) {
        }

    }

    // (TESTOCUPA)
    private void TestOcupa() {
        // Counts header rows (C, D, F), body rows (L, M) and footer rows (N, P to V, X), then
        // splits the body plus the free row into pages in piLinporPag. A body that fits beside
        // header and footer takes one page. Otherwise full pages of piHuecoG rows come first, and
        // the rest goes on a last page that holds the footer; that rest is split in two when it
        // exceeds piHuecoP. Any exception, such as a piHuecoG of 0, is swallowed and leaves
        // whatever pages were already set.
        try {
            int lnCont;
            lnCont = 0;
            // A new print on the same screen counts and splits its rows afresh.
            piXXCab = 0;
            piXXLin = 0;
            piXXPie = 0;
            Arrays.fill(piLinporPag, 0);
            Cursor DescTextocur = db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip", null);
            if (DescTextocur.moveToFirst()) {
                do {
                    String lcTipLin;
                    lcTipLin = DescTextocur.getString(0);
                    // Totaliza las lineas
                    if (lcTipLin.trim().equals("C") || lcTipLin.trim().equals("D") || lcTipLin.trim().equals("F")) {
                        piXXCab = piXXCab + 1;
                    }
                    if (lcTipLin.trim().equals("L") || lcTipLin.trim().equals("M")) {
                        piXXLin = piXXLin + 1;
                    }
                    if (lcTipLin.trim().equals("N") || lcTipLin.trim().equals("P") || lcTipLin.trim().equals("Q") || lcTipLin.trim().equals("R") || lcTipLin.trim().equals("S") || lcTipLin.trim().equals("T") || lcTipLin.trim().equals("U") || lcTipLin.trim().equals("V") || lcTipLin.trim().equals("X")) {
                        piXXPie = piXXPie + 1;
                    }
                    // Fin
                }
                while (DescTextocur.moveToNext());
            }
            DescTextocur.close();
            // Six rows are kept free on every page for the cut.
            piXXCorte = 6;
            if (pcFValorada.trim().equals("0")) {
                piXXLibre = 0;
            } else {
                piXXLibre = 1;
            }
            // Hueco de lineas en una pagina con cabecera y pie
            piHuecoP = piXXPapel - piXXCab - piXXPie - piXXCorte;
            // Calculo para saber si se imprime en doble pagina
            if ((piXXPapel - piXXCab - piXXPie - piXXCorte) > (piXXLin + piXXLibre)) {
                // Example: paper 60, header 12 and footer 8 give piHuecoP = 60 - 12 - 8 - 6 = 34.
                // Eleven body rows plus the free row make 12, so everything fits on one page of
                // 12.
                piLinporPag[0] = piXXLin + piXXLibre;
            } else {
                //Calculo y reparto del ticket para doble pagina
                piHuecoG = piXXPapel - piXXCab - piXXCorte - 3;
                // With paper 60 and header 12, piHuecoG is 60 - 12 - 6 - 3 = 39. A body of 82
                // gives 82 / 39 = 2 full pages with a rest of 4, which fits under 34, so the pages
                // are 39, 39 and 4.
                int lnPags = (piXXLin + piXXLibre) / piHuecoG;
                // Less than one full page, or exactly 39 or 40 rows, splits as 34 on the first
                // page and the rest on a second: 36 gives 34 and 2. A body of exactly 34 gives 34
                // and 0, which is one page.
                if ((lnPags < 1) || ((piXXLin + piXXLibre) == piHuecoG) || ((piXXLin + piXXLibre) == piHuecoG + 1)) {
                    //La linea de suma y sigue ya esta control en pie/son el mismo numero de lineas
                    piLinporPag[0] = (piHuecoP);
                    piLinporPag[1] = (piXXLin + piXXLibre) - piHuecoP;
                } else {
                    for (int lnCounter = 0; lnCounter < lnPags; lnCounter++) {
                       piLinporPag[lnCounter] = (piHuecoG);
                       lnCont = lnCont + 1;
                    }
                    int lnres = (piXXLin + piXXLibre) % piHuecoG;
                    // A rest too big for the footer page is split again: 75 gives one page of 39,
                    // and the remaining 36 becomes 34 and 2.
                    if (lnres > piHuecoP) {
                        piLinporPag[lnCont] = (piHuecoP);
                        piLinporPag[lnCont + 1] = (lnres - piHuecoP);
                    } else {
                        piLinporPag[lnCont] = lnres;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    // (PARAMETROS)
    private int StringToInteger(String lcVal) {
        // Trims and turns a comma into a dot before parsing, so any decimal such as "1,5" fails
        // and yields 0, as do empty and non-numeric strings. "07" gives 7. A null argument is not
        // caught.
        try {
            return (Integer.parseInt(lcVal.trim().replace(",", ".")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // (LEE PARAMETROS)
    public void leeParametros() {
        // Recupera la licencia
        SharedPreferences preferencias = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        // An absent license gives "", which matches none of the license branches.
        pcShLicencia = preferencias.getString("licencia", "");
    }

    //BOTON SALIR
    private void Salida() {
        // Closes the printer port, the streams and the socket in that order. The first failure
        // shows a Toast and skips the remaining closes; the database and its helper are closed and
        // the activity finished in every case.
        try {
            if (bluetoothPort != null) {
                bluetoothPort.disconnect();
            }
            if (mmOutputStream != null) {
                mmOutputStream.flush();
                mmOutputStream.close();
            }
            if (mmInputStream != null) {
                mmInputStream.close();
            }
            if (mmSocket != null) {
                mmSocket.close();
            }

        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        if (db != null) {
            db.close();
        }
        myBDAdapter.close();
        this.finish();
    }

    // (FILTRA)
    private String Filtro(String lcCadena) {
        // Cambia los codigos 209 y 165 (Ñ) a N, quita acentos y cambia ' por .
        char lcEle = (char) 209;
        // Example: "MUÑOZ D'ÁVILA" becomes "MUNOZ D.AVILA". A whitespace character trims to "", so
        // the second pass copies it unchanged from the first. Lower-case ñ is left as it is.
        char lcEne = (char) 165;
        String lcNuevaCadena = "";
        for (int i = 0; i < lcCadena.length(); i++) {
            if ((lcCadena.charAt(i) == lcEne) || (lcCadena.charAt(i) == lcEle)) {
                lcNuevaCadena = lcNuevaCadena + "N";
            } else {
                lcNuevaCadena = lcNuevaCadena + lcCadena.substring(i, i + 1);
            }
        }
        lcCadena = "";
        for (int i = 0; i < lcNuevaCadena.length(); i++) {
            String lcLetra = lcNuevaCadena.substring(i, i + 1);
            String lcNueva = "";

            if (lcLetra.trim().equals("á") || lcLetra.trim().equals("à")) {
                lcLetra = "a";
            }
            if (lcLetra.trim().equals("é") || lcLetra.trim().equals("è")) {
                lcLetra = "e";
            }
            if (lcLetra.trim().equals("í") || lcLetra.trim().equals("ì")) {
                lcLetra = "i";
            }
            if (lcLetra.trim().equals("ó") || lcLetra.trim().equals("ò")) {
                lcLetra = "o";
            }
            if (lcLetra.trim().equals("ú") || lcLetra.trim().equals("ù")) {
                lcLetra = "u";
            }
            if (lcLetra.trim().equals("Á") || lcLetra.trim().equals("À")) {
                lcLetra = "A";
            }
            if (lcLetra.trim().equals("É") || lcLetra.trim().equals("È")) {
                lcLetra = "E";
            }
            if (lcLetra.trim().equals("Í") || lcLetra.trim().equals("Ì")) {
                lcLetra = "I";
            }
            if (lcLetra.trim().equals("Ó") || lcLetra.trim().equals("Ò")) {
                lcLetra = "O";
            }
            if (lcLetra.trim().equals("Ú") || lcLetra.trim().equals("Ù")) {
                lcLetra = "U";
            }
            if (lcLetra.trim().equals("'")) {
                lcLetra = ".";
            }

            // EXTRAS
            if (!lcLetra.trim().equals("")) {
                lcNueva = lcNueva + lcLetra;
            } else {
                lcNueva = lcNueva + lcNuevaCadena.substring(i, i + 1);
            }
            lcCadena += lcNueva;
        }
        return lcCadena;
    }

    // (FORMATEA IMPORTE)
    private String fFormataImp(Float lnValor, int lnTamFinal, int lnDecimales) {
        // Formats a value as lnTamFinal integer columns, a comma and lnDecimales decimals,
        // followed by "-" for negatives or a blank. The result is lnTamFinal + 1 + lnDecimales + 1
        // long, or lnTamFinal + 1 with no decimals. (100, 7, 2) gives "    100,00 " and (-2.5, 7,
        // 2) gives "      2,50-". A width above 7 or more than 5 decimals makes substring throw.
        boolean lnSigno = false;
        if (lnValor < 0) {
            lnValor = 0 - lnValor;
            lnSigno = true;
        }
        int lnEntero = lnValor.intValue();
        //Debe tener 7 posiciones para que las recorte correctamente
        String lcEntero = String.format(Locale.getDefault(), "%7d", lnEntero);
        lcEntero = MdShared.RPAD(lcEntero, 7);
        lcEntero = lcEntero.substring(0, lnTamFinal).trim();
        lcEntero = MdShared.LPAD(lcEntero, lnTamFinal);
        //
        float lnDecRes = lnValor - lnEntero;
        // %.5f of the fraction gives "0.xxxxx", or "0,xxxxx" in a comma locale; substring(2) drops
        // the leading zero and mark either way.
        String lcDec = String.format(Locale.getDefault(), "%.5f", lnDecRes);
        lcDec = MdShared.RPAD(lcDec.substring(2, lcDec.length()), 5);
        lcDec = lcDec.substring(0, lnDecimales);
        //
        String lcRet;
        if (lnDecimales != 0) {

            lcRet = lcEntero + "," + lcDec;
        } else {
            lcRet = lcEntero;
        }
        if (lnSigno) {
            lcRet = lcRet + "-";
        } else {
            lcRet = lcRet + " ";
        }
        return lcRet;
    }

    // (FORMATEA PRECIO)
    private String fFormataPre(Float lnValor, int lnTamFinal, int lnDecimales) {
        // Uses the same integer and decimal steps as fFormataImp but has no sign column, so a
        // price takes lnTamFinal + 1 + lnDecimales columns. (12.5, 7, 2) gives "     12,50", and
        // the final substring keeps that whole width.
        int lnEntero = lnValor.intValue();
        //
        String lcEntero = String.format(Locale.getDefault(), "%7d", lnEntero);
        lcEntero = MdShared.RPAD(lcEntero, 7);
        lcEntero = lcEntero.substring(0, lnTamFinal).trim();
        lcEntero = MdShared.LPAD(lcEntero, lnTamFinal);
        //
        float lnDecRes = lnValor - lnEntero;
        String lcDec = String.format(Locale.getDefault(), "%.5f", lnDecRes);
        lcDec = MdShared.RPAD(lcDec.substring(2, lcDec.length()), 5);
        lcDec = lcDec.substring(0, lnDecimales);
        //
        String lcRet;
        if (lnDecimales == 0) {
            lcRet = lcEntero.substring(lcEntero.length() - lnTamFinal, lcEntero.length());
        } else {
            lcRet = lcEntero + "," + lcDec;
            lcRet = lcRet.substring(lcRet.length() - (lnTamFinal + 1 + lnDecimales), lcRet.length());
        }
        return lcRet;
    }

    // (AGRUPACIONES DE UNIDADES)
    private int Agrupacion(float lnUnid, float lnPro1, float lnPro2, float lnPro3) {
        // Returns how many whole packs of lnPro1 × lnPro2 × lnPro3 units lnUnid makes, rounded. 25
        // units in packs of 12 give round(2.08) = 2, and 30 units give round(2.5) = 3. Fewer units
        // than one pack, or a pack size of zero, give 0, and a negative count gives the negated
        // result.
        float lnPro = lnPro1 * lnPro2 * lnPro3;
        int lnVal = 0;
        boolean lnSigno = false;
        if (lnUnid < 0) {
            lnUnid = 0 - lnUnid;
            lnSigno = true;
        }
        if ((lnUnid >= lnPro) && (lnPro != 0)) {
            lnVal = Math.round(lnUnid / lnPro);
        }
        if (lnSigno) {
            lnVal = 0 - lnVal;
        }
        return lnVal;
    }


    // (ACERA VALORES PC-WL)
    private void AceraWL() {
        // Sets all 50 slots to "" so nothing left by an earlier row or by the titles reaches the
        // next row.
        for (int i = 0; i < 50; i++) {
            pcWL[i] = "";
        }
    }

    // (FORMATEA IMPORTE A)
    private String fFormataAImp(Float lnValor, int lnTamFinal, int lnDecimales) {
        // Like fFormataImp but with no trailing sign column. A negative value puts "-" straight
        // after its decimals, and with no decimals the sign is lost. (3.25, 7, 2) gives "
        // 3,25" and (-3.25, 7, 2) gives "      3,25-", so a positive result is one column narrower
        // than fFormataImp's.
        boolean lnSigno = false;
        if (lnValor < 0) {
            lnValor = 0 - lnValor;
            lnSigno = true;
        }
        int lnEntero = lnValor.intValue();
        //Debe tener 7 posiciones para que las recorte correctamente
        String lcEntero = String.format(Locale.getDefault(), "%7d", lnEntero);
        lcEntero = MdShared.RPAD(lcEntero, 7);
        lcEntero = lcEntero.substring(0, lnTamFinal).trim();
        lcEntero = MdShared.LPAD(lcEntero, lnTamFinal);
        //
        float lnDecRes = lnValor - lnEntero;
        String lcDec = String.format(Locale.getDefault(), "%.5f", lnDecRes);
        lcDec = MdShared.RPAD(lcDec.substring(2, lcDec.length()), 5);
        lcDec = lcDec.substring(0, lnDecimales);
        //
        String lcRet;
        if (lnDecimales != 0) {
            if (lnSigno) {
                lcDec = lcDec.trim() + "-";
            }
            lcRet = lcEntero + "," + lcDec;
        } else {
            lcRet = lcEntero;
        }

        return lcRet;
    }

    // Retardo
    public void Retardo(int Retardo) {
        try {
            // Sleeps the calling thread for the given milliseconds; 0 returns at once, and a
            // negative value throws inside and is ignored. When called from onPostExecute, it
            // holds the UI thread for that time.
            Thread.sleep(Retardo);
        } catch (Exception ignored) {
        }
    }


    // Caracteres especiales
    private String ISOESP(String cadena) throws UnsupportedEncodingException {
        //Codigo de la Ñ 209
        byte[] caracteres = cadena.getBytes("ISO-8859-1");
        // Ñ is byte -47 and ñ is byte -15 as signed bytes; they become N and n, so "AÑO" prints as
        // "ANO". Characters outside ISO-8859-1 turn into "?" during encoding. The caller's
        // getBytes() then uses the platform charset, so other accented letters can still go out as
        // several bytes.
        for (int i = 0; i < caracteres.length; i++) {
            if (caracteres[i] == -47) {
                caracteres[i] = 78;
            }
            //241 ñ
            if (caracteres[i] == -15) {
                caracteres[i] = 110;
            }
        }
        // The bytes are decoded back as ISO-8859-1.
        return new String(caracteres, "ISO-8859-1");
    }
    // Mensaje de pregunta de salida
    public void DialogoAviso(String titulo, String mensaje1, String mensaje2, boolean pcYN, boolean esperar,boolean lSalida) {
        // Shows the shared dialog with either Sí and No (pcYN) or Aceptar. With pcYN a throwing
        // Handler is built, so No can break the nested Looper.loop entered when esperar is true;
        // No dismisses the dialog and leaves the screen open. Sí dismisses it and runs Salida.
        // Aceptar runs Salida only when lSalida is true.
        if (pcYN) {
            handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        // Oculta el título por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable
        customDialog.setCancelable(false);
        // cargamos la vista del dialogo
        customDialog.setContentView(R.layout.dialogo_comun);

        //referenciamos los controles del dialogo
        final TextView tvTitulo = customDialog.findViewById(R.id.tvTitulo);
        final TextView tvMsj1 = customDialog.findViewById(R.id.tvMsj1);
        final TextView tvMsj2 = customDialog.findViewById(R.id.tvMsj2);
        final LinearLayout lyBtAcep = customDialog.findViewById(R.id.lyBtAcep);
        //asignamos los valores
        tvTitulo.setText(titulo);
        tvMsj1.setText(mensaje1);
        tvMsj2.setText(mensaje2);
        lyBtAcep.setVisibility(View.VISIBLE);
        Button btAceptar = customDialog.findViewById(R.id.btAceptar);
        Button btnN = customDialog.findViewById(R.id.btNo);
        Button btnS = customDialog.findViewById(R.id.btSi);
        if (!pcYN) {
            btAceptar.setVisibility(View.VISIBLE);
            btnN.setVisibility(View.GONE);
            btnS.setVisibility(View.GONE);
        } else {
            btAceptar.setVisibility(View.GONE);
            btnN.setVisibility(View.VISIBLE);
            btnS.setVisibility(View.VISIBLE);

        }
        btnN.setBackgroundResource(R.drawable.degradado_rojo);
        btnS.setBackgroundResource(R.drawable.degradado_rojo);
        btAceptar.setBackgroundResource(R.drawable.degradado_rojo);

        LinearLayout botones = customDialog.findViewById(R.id.linearLayout2);
        botones.setBackgroundResource(R.drawable.degradado_rojo);

        btnN.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        btnS.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                Salida();
            }
        });
        btAceptar.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                if (lSalida) {
                    Salida();
                }
            }
        });
        // mostramos el dialogo
        customDialog.show();
        if (esperar) {
            try {
                Looper.loop();
            } catch (RuntimeException ignored) {
            }
        }
    }


    //PROGRESOS BLUETOOTH
    private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer> {
        /**
         * Each print task opens its own GestorBD and database handle in doInBackground instead of
         * using db.
         */
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.setIndeterminate(true);
            progress.show();
        }

        /**
         * Sends header, body and footer in one pass, with no paging and no page feeds. 'd' rows go
         * out as plain text, 's' rows are followed by a line of 60 dashes, and only header rows
         * other than 'd' pass through ISOESP. The task ends with two 60-blank rows and sets
         * plEmpieza so the listening worker can stop and dismiss progress. Failures set codes 7
         * and 8.
         */
        @Override
        protected Integer doInBackground(String... params) {
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            try {
                if (pcERROR_MENS.trim().equals("")) {
                    Retardo(piRetardoBT);
                    piLinYaImp = 0;
                    String pcWLK;
                    Cursor DescTextocur = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin", null);
                    if (DescTextocur.moveToFirst()) {
                        do {
                            pcWLK = DescTextocur.getString(3);
                            pcWLK = pcWLK + "\n";
                            String lcCond = DescTextocur.getString(2);
                            if (lcCond.trim().equals("d")) {
                                mmOutputStream.write(pcWLK.getBytes());
                            } else {
                                if (lcCond.trim().equals("s")) {
                                    String lcPunto = ISOESP(pcWLK);
                                    mmOutputStream.write(lcPunto.getBytes());
                                    lcPunto = MdShared.Repite("-", 60) + "\n";
                                    mmOutputStream.write(lcPunto.getBytes());
                                } else {
                                    pcWLK = ISOESP(pcWLK);
                                    mmOutputStream.write(pcWLK.getBytes());
                                }
                            }

                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                        }
                        while (DescTextocur.moveToNext());
                    }
                    DescTextocur.close();
                    // Imprime Lineas
                    Cursor DescLintemcur = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin", null);
                    if (DescLintemcur.moveToFirst()) {
                        do {
                            // Rows numbered at or below piLinYaImp are skipped; since the count
                            // starts at 0, every L row and then the M row print in order.
                            if (DescLintemcur.getInt(1) > piLinYaImp) {
                                String lcLin = DescLintemcur.getString(3);
                                lcLin = lcLin + "\n";
                                String lcCond = DescLintemcur.getString(2);
                                if (lcCond.trim().equals("d")) {
                                    mmOutputStream.write(lcLin.getBytes());
                                } else {
                                    if (lcCond.trim().equals("s")) {
                                        mmOutputStream.write(lcLin.getBytes());
                                        lcLin = MdShared.Repite("-", 60) + "\n";
                                        mmOutputStream.write(lcLin.getBytes());
                                    } else {
                                        mmOutputStream.write(lcLin.getBytes());
                                    }
                                }
                                piLinYaImp = piLinYaImp + 1;
                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
                                }
                                DescLintemcur.getFloat(4);
                            }
                        }
                        while (DescLintemcur.moveToNext());
                    }
                    DescLintemcur.close();
                    Retardo(piRetardoBT);
                    Cursor DescPietemcur = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'ORDER BY fcImpTip, fiImpLin", null);
                    if (DescPietemcur.moveToFirst()) {
                        do {
                            String lcPie = DescPietemcur.getString(3);
                            lcPie += "\n";
                            String lcCond = DescPietemcur.getString(2);
                            if (lcCond.trim().equals("d")) {
                                mmOutputStream.write(lcPie.getBytes());
                            } else {
                                if (lcCond.trim().equals("s")) {
                                    mmOutputStream.write(lcPie.getBytes());
                                    lcPie = MdShared.Repite("-", 60) + "\n";
                                    mmOutputStream.write(lcPie.getBytes());
                                } else {
                                    mmOutputStream.write(lcPie.getBytes());
                                }
                            }
                        }
                        while (DescPietemcur.moveToNext());
                    }
                    DescPietemcur.close();
                    String lcLin = MdShared.Repite(" ", 60) + "\n";
                    mmOutputStream.write(lcLin.getBytes());
                    lcLin = MdShared.Repite(" ", 60) + "\n";
                    mmOutputStream.write(lcLin.getBytes());
                    plImprimiendo = true;
                    plEmpieza = true;
                }
            } catch (NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }
            return null;
        }

        /**
         * Only an error is reported here: success shows no confirmation, and the listening worker
         * dismisses progress.
         */
        @Override
        protected void onPostExecute(Integer result) {
            Retardo(piRetardoBT);
            String lcErr = pcERROR_MENS;
            String lcTip = "";
            switch (piERROR_CODE) {
                case 3:
                    lcTip = "(Buscando dispositivo)";
                    break;
                case 4:
                    lcTip = "(Buscando dispositivo)";
                    break;
                case 5:
                    lcTip = "(Abriendo dispositivo)";
                    break;
                case 6:
                    lcTip = "(Abriendo dispositivo)";
                    break;
                case 7:
                    lcTip = "(Imprimiendo en dispositivo)";
                    break;
                case 8:
                    lcTip = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcTip = "(Cerrando dispositivo)";
                    break;
            }
            if (!lcErr.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", lcTip, lcErr);
           }
        }
    }
    private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.setIndeterminate(true);
            progress.show();
        }

        /**
         * Prints one page per non-zero piLinporPag entry. Each page repeats the header with
         * "Pag:NN" on row C 8 and sends up to that entry's count of body rows, resuming where the
         * last page stopped. Next comes either "Suma y Sigue" with the running amount or blank
         * feeds up to piHuecoP; the last page then adds the footer. Every page ends with
         * pSALTAFINAL feeding up to piXXPapel rows. 'd' rows go between pDOBLESI and pDOBLENO, and
         * 's' rows between pSUBRASI and pSUBRANO.
         */
        @Override
        protected Integer doInBackground(String... params) {
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            try {
                if (pcERROR_MENS.trim().equals("")) {
                    Retardo(piRetardoBT);
                    piLinYaImp = 0;
                    int lnPag = 0;
                    // Running sum of the row amounts across all pages, printed in each "Suma y
                    // Sigue".
                    float lnTotLin = 0;
                    for (int i = 0; i < 50; i++) {
                        if (piLinporPag[i] != 0) {
                            String pcWLK;
                            lnPag = lnPag + 1;
                            Cursor DescTextocur = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin", null);
                            // Counts every row sent on this page: header, body, sums, skipped rows
                            // and footer. The final feed is piXXPapel minus this count.
                            int lnContImp = 0;
                            int lnCont = 0;
                            if (DescTextocur.moveToFirst()) {
                                do {
                                    int lnLin = DescTextocur.getInt(1);
                                    boolean lnPage = false;
                                    pcWLK = DescTextocur.getString(3);
                                    if (lnLin == 8) {
                                        lnPage = true;
                                    }
                                    // Row C 8, 53 columns wide in CargaCABE1, becomes 59 columns
                                    // with "Pag:01".
                                    if ((DescTextocur.getString(0).trim().equals("C")) & lnPage) { //PAGINA
                                        pcWLK = pcWLK + "Pag:" + String.format(Locale.getDefault(), "%02d", lnPag);
                                    }
                                    pcWLK = pcWLK + "\n";
                                    String lcCond = DescTextocur.getString(2);
                                    if (lcCond.trim().equals("d")) { //MAXIMA A 30 TENEMOS DOBLE
                                        pDOBLESI();
                                        mmOutputStream.write(pcWLK.getBytes());
                                        pDOBLENO();
                                    }else{
                                        if (lcCond.trim().equals("s")) {
                                            pSUBRASI();
                                            pcWLK = ISOESP(pcWLK);
                                            mmOutputStream.write(pcWLK.getBytes());
                                            pSUBRANO();
                                        }else{
                                            pcWLK = ISOESP(pcWLK);
                                            mmOutputStream.write(pcWLK.getBytes());
                                        }

                                    }
                                    if (piRetardoBTli != 0) {
                                        Retardo(piRetardoBTli);
                                    }
                                    lnContImp = lnContImp + 1;
                                }
                                while (DescTextocur.moveToNext());
                            }
                            DescTextocur.close();
                            // Imprime Lineas
                            Cursor DescLintemcur = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin", null);
                            if (DescLintemcur.moveToFirst()) {
                                lnCont = 0;
                                do {
                                    // A row prints only if its number is above piLinYaImp, so the
                                    // cursor re-queried for each page skips the rows earlier pages
                                    // sent.
                                    if (DescLintemcur.getInt(1) > piLinYaImp) {
                                        String lcLin = DescLintemcur.getString(3);
                                        lcLin = lcLin + "\n";
                                        String lcCond = DescLintemcur.getString(2);
                                        if (lcCond.trim().equals("d")) { //MAXIMA A 30 TENEMOS DOBLE
                                            pDOBLESI();
                                            mmOutputStream.write(lcLin.getBytes());
                                            pDOBLENO();
                                        }else{
                                            if (lcCond.trim().equals("s")) {//SUBRAYADO CAMBIA COMANDO Y LINEA
                                                pSUBRASI();
                                                mmOutputStream.write(lcLin.getBytes());
                                                pSUBRANO();
                                            }else{
                                                mmOutputStream.write(lcLin.getBytes());
                                            }
                                        }
                                        // The page stops once lnCont reaches this page's entry.
                                        // The loop test advances the cursor before checking the
                                        // count, but the next page queries again, so no row is
                                        // lost.
                                        piLinYaImp = piLinYaImp + 1;
                                        lnCont = lnCont + 1;
                                        lnContImp = lnContImp + 1;
                                        if (piRetardoBTli != 0) {
                                            Retardo(piRetardoBTli);
                                        }
                                        // Adds the row's stored amount, the last value
                                        // CargaCUERPO1 passed to GrabaTmp, to the running total.
                                        lnTotLin = lnTotLin + DescLintemcur.getFloat(4);
                                    }
                                }
                                while ((DescLintemcur.moveToNext()) && (lnCont < piLinporPag[i]));
                            }
                            DescLintemcur.close();
                            // Suma y sigue
                            if (piLinporPag[i] == piHuecoG) {
                                // A page of piHuecoG rows is a full middle page. It ends with the
                                // running total, preceded by 59 minus its length in blanks, and
                                // then pSALTA(1).
                                String lcSum = " Suma y Sigue " + fFormataImp(lnTotLin, piUSUImp, 2);
                                String lcLin = MdShared.Repite(" ", 59 - lcSum.length()) + lcSum.trim();
                                mmOutputStream.write(lcLin.getBytes());
                                pSALTA(1);
                                lnContImp = lnContImp + 1;
                            } else {
                                // A footer-sized page followed by another page also carries the
                                // running total. Otherwise the shortfall to piHuecoP is fed, so 4
                                // rows on a 34-row page feed 30.
                                if ((piLinporPag[i] == piHuecoP) && (piLinporPag[i + 1] != 0)) {
                                    String lcSum = " Suma y Sigue " + fFormataImp(lnTotLin, piUSUImp, 2);
                                    String lcLin = MdShared.Repite(" ", 59 - lcSum.length()) + lcSum.trim();
                                    mmOutputStream.write(lcLin.getBytes());
                                    pSALTA(1);
                                    lnContImp = lnContImp + 1;
                                } else {
                                    if ((piHuecoP - piLinporPag[i]) != 0) {
                                        pSALTA(piHuecoP - piLinporPag[i]);
                                        lnContImp = lnContImp + piHuecoP - piLinporPag[i];
                                    }
                                }
                            }
                            // Ultima pagina: imprime el pie
                            if (piLinporPag[i + 1] == 0) {
                                // The footer prints only on the page whose next entry is 0. Every
                                // page then feeds the rest of piXXPapel: 12 header rows, 39 body
                                // rows and 1 sum row on paper 60 feed 8.
                                Retardo(piRetardoBT);
                                Cursor DescPietemcur = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'ORDER BY fcImpTip, fiImpLin", null);
                                if (DescPietemcur.moveToFirst()) {
                                    do {
                                        String lcPie = DescPietemcur.getString(3);
                                        lcPie = lcPie + "\n";
                                        String lcCond = DescPietemcur.getString(2);
                                        if (lcCond.trim().equals("d")) {

                                            pDOBLESI();
                                            mmOutputStream.write(lcPie.getBytes());
                                            pDOBLENO();
                                        } else {
                                            if (lcCond.trim().equals("s")) {
                                                pSUBRASI();
                                                mmOutputStream.write(lcPie.getBytes());
                                                pSUBRANO();
                                            } else {
                                                mmOutputStream.write(lcPie.getBytes());
                                            }
                                        }
                                        lnContImp = lnContImp + 1;
                                    }
                                    while (DescPietemcur.moveToNext());
                                }
                                DescPietemcur.close();
                                if ((piXXPapel - lnContImp) != 0) {
                                    Retardo(piRetardoBT);
                                    pSALTAFINAL(piXXPapel - lnContImp);
                                }
                            } else {
                                if ((piXXPapel - lnContImp) != 0) { ///No mete pie
                                    Retardo(piRetardoBT);
                                    pSALTAFINAL(piXXPapel - lnContImp);
                                }
                            }
                        }
                    }
                    // These flags are set only after all pages are sent; the listening worker then
                    // stops at its next empty poll.
                    plEmpieza = true;
                    plImprimiendo = true;
                }
            } catch (NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }
            return null;
        }
        /**
         * On success, DialogoAviso asks in a nested loop whether printing finished. Sí closes
         * everything and finishes the activity; No leaves the screen open for another try.
         */
        @Override
        protected void onPostExecute(Integer result) {
            Retardo(piRetardoBT);
            String lcErr = pcERROR_MENS;
            String lcTip = "";
            switch (piERROR_CODE) {
                case 3:
                    lcTip = "(Buscando dispositivo)";
                    break;
                case 4:
                    lcTip = "(Buscando dispositivo)";
                    break;
                case 5:
                    lcTip = "(Abriendo dispositivo)";
                    break;
                case 6:
                    lcTip = "(Abriendo dispositivo)";
                    break;
                case 7:
                    lcTip = "(Imprimiendo en dispositivo)";
                    break;
                case 8:
                    lcTip = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcTip = "(Cerrando dispositivo)";
                    break;
            }
            if (!lcErr.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", lcTip, lcErr);
            }else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true,true);
            }
        }
    }
    private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.setIndeterminate(true);
            progress.show();
        }

        /**
         * One-pass 48-column print. Rows are written without an added newline, and 's' rows are
         * followed by a blank, 46 dashes and a blank, 48 columns in all. Header rows other than
         * 'd' pass through ISOESP. The task ends with two 48-blank strings and sets plEmpieza for
         * the listening worker.
         */
        @Override
        protected Integer doInBackground(String... params) {
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            try {
                if (pcERROR_MENS.trim().equals("")) {
                    Retardo(piRetardoBT);
                    piLinYaImp = 0;
                    String pcWLK;
                    Cursor DescTextocur = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin", null);
                    if (DescTextocur.moveToFirst()) {
                        do {
                            int lnLin = DescTextocur.getInt(1);
                            pcWLK = DescTextocur.getString(3);
                            boolean lnPage = false;
                            if (lnLin == 8) {
                                lnPage = true;
                            }
                            if ((DescTextocur.getString(0).trim().equals("C")) & lnPage) { //PAGINA
                                pcWLK.length();
                            }
                            String lcCond = DescTextocur.getString(2);
                            if (lcCond.trim().equals("d")) {
                                pcWLK.length();
                                mmOutputStream.write(pcWLK.getBytes());
                            } else {
                                if (lcCond.trim().equals("s")) {//SUBRAYADO
                                    Font font = new Font();
                                    font.setStyle(Font.BOLD | Font.UNDERLINE);
                                    pcWLK = ISOESP(pcWLK);
                                    mmOutputStream.write(pcWLK.getBytes());
                                    pcWLK = " " + MdShared.Repite("-", 46) + " ";
                                    mmOutputStream.write(pcWLK.getBytes());
                                } else {
                                    pcWLK = ISOESP(pcWLK);
                                    pcWLK.length();
                                    mmOutputStream.write(pcWLK.getBytes());
                                }
                            }
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                        }
                        while (DescTextocur.moveToNext());
                    }
                    DescTextocur.close();
                    // Imprime Lineas
                    Cursor DescLintemcur = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin", null);
                    if (DescLintemcur.moveToFirst()) {
                        do {
                            if (DescLintemcur.getInt(1) > piLinYaImp) {
                                String lcLin = DescLintemcur.getString(3);
                                String lcCond = DescLintemcur.getString(2);
                                if (lcCond.trim().equals("d")) {
                                    lcLin.length();
                                    mmOutputStream.write(lcLin.getBytes());
                                } else {
                                    if (lcCond.trim().equals("s")) {
                                        lcLin.length();
                                        mmOutputStream.write(lcLin.getBytes());
                                        lcLin = " " + MdShared.Repite("-", 46) + " ";
                                        mmOutputStream.write(lcLin.getBytes());
                                    } else {
                                        lcLin.length();
                                        mmOutputStream.write(lcLin.getBytes());
                                    }
                                }
                                piLinYaImp = piLinYaImp + 1;
                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
                                }
                                DescLintemcur.getFloat(4);
                            }
                        }
                        while (DescLintemcur.moveToNext());
                    }
                    DescLintemcur.close();
                    Retardo(piRetardoBT);
                    Cursor DescPietemcur = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'ORDER BY fcImpTip, fiImpLin", null);
                    if (DescPietemcur.moveToFirst()) {
                        do {
                            String lcPie = DescPietemcur.getString(3);
                            String lcCond = DescPietemcur.getString(2);
                            if (lcCond.trim().equals("d")) {
                                lcPie.length();
                                mmOutputStream.write(lcPie.getBytes());
                            } else {
                                if (lcCond.trim().equals("s")) {
                                    lcPie.length();
                                    mmOutputStream.write(lcPie.getBytes());
                                    lcPie = " " + MdShared.Repite("-", 46) + " ";
                                    mmOutputStream.write(lcPie.getBytes());
                                } else {
                                    lcPie.length();
                                    mmOutputStream.write(lcPie.getBytes());
                                }
                            }
                        }
                        while (DescPietemcur.moveToNext());
                    }
                    DescPietemcur.close();
                    String lcLin = MdShared.Repite(" ", 48);
                    mmOutputStream.write(lcLin.getBytes());
                    //
                    lcLin = MdShared.Repite(" ", 48);
                    mmOutputStream.write(lcLin.getBytes());
                    //
                    plEmpieza = true;
                    plImprimiendo = true;
                }
            } catch (NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }
            return null;
        }

        /**
         * Uses the same code-to-step mapping as the other tasks; on success it asks for
         * confirmation like ImprimiendoBT.
         */
        @Override
        protected void onPostExecute(Integer result) {
            Retardo(piRetardoBT);
            String lcErr = pcERROR_MENS;
            String lcTip = "";
            switch (piERROR_CODE) {
                case 3:
                    lcTip = "(Buscando dispositivo)";
                    break;
                case 4:
                    lcTip = "(Buscando dispositivo)";
                    break;
                case 5:
                    lcTip = "(Abriendo dispositivo)";
                    break;
                case 6:
                    lcTip = "(Abriendo dispositivo)";
                    break;
                case 7:
                    lcTip = "(Imprimiendo en dispositivo)";
                    break;
                case 8:
                    lcTip = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcTip = "(Cerrando dispositivo)";
                    break;
            }
            if (!lcErr.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", lcTip, lcErr);
            } else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true,true);
            }
        }
    }
    private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.setIndeterminate(true);
            progress.show();
        }

        /**
         * Prints the 60-column rows through escposPrinter in one pass. 's' rows are followed by 60
         * dashes, and footer 'X' rows also get a blank row after them. Footer 'd' rows go through
         * printText with fixed arguments, with a blank row first when numbered 0, so "TOTAL
         * PAGADO" gets a blank row above it. The task ends with two blank rows, lineFeed(4) and
         * cutPaper. It does not set plEmpieza, since no listening worker runs for type 3.
         */
        @Override
        protected Integer doInBackground(String... params) {
            escposPrinter = new ESCPOSPrinter();
            cpclPrinter = new CPCLPrinter();
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            try {
                if (pcERROR_MENS.trim().equals("")) {
                    Retardo(piRetardoBT);
                    piLinYaImp = 0;
                    String pcWLK;
                    cpclPrinter.setForm(0, 200, 100, 350, 1);
                    cpclPrinter.setMedia(2);
                    Cursor DescTextocur = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin", null);
                    if (DescTextocur.moveToFirst()) {
                        do {
                            int lnLin = DescTextocur.getInt(1);
                            pcWLK = DescTextocur.getString(3);

                            if ((DescTextocur.getString(0).trim().equals("C")) & (lnLin == 8)) {
                                pcWLK.length();
                            }

                            pcWLK = pcWLK + "\n";
                            String lcCond = DescTextocur.getString(2);
                            if (lcCond.trim().equals("d")) { //MAXIMA A 30 TENEMOS DOBLE
                                pcWLK.length();
                                escposPrinter.printNormal(pcWLK);
                            } else {
                                if (lcCond.trim().equals("s")) {
                                    String lcPunto = ISOESP(pcWLK);
                                    escposPrinter.printNormal(lcPunto);
                                    lcPunto = MdShared.Repite("-", 60) + "\n";
                                    escposPrinter.printNormal(lcPunto);
                                } else {
                                    pcWLK = ISOESP(pcWLK);
                                    pcWLK.length();
                                    escposPrinter.printNormal(pcWLK);
                                }
                            }

                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                        }
                        while (DescTextocur.moveToNext());
                    }
                    DescTextocur.close();
                    // Imprime Lineas
                    Cursor DescLintemcur = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin", null);
                    if (DescLintemcur.moveToFirst()) {
                        do {
                            if (DescLintemcur.getInt(1) > piLinYaImp) {
                                String lcLin = DescLintemcur.getString(3);
                                lcLin = lcLin + "\n";
                                String lcCond = DescLintemcur.getString(2);
                                if (lcCond.trim().equals("d")) {
                                    lcLin.length();
                                    escposPrinter.printNormal(lcLin);
                                } else {
                                    if (lcCond.trim().equals("s")) {
                                        lcLin.length();
                                        escposPrinter.printNormal(lcLin);
                                        lcLin = MdShared.Repite("-", 60) + "\n";
                                        escposPrinter.printNormal(lcLin);
                                    } else {
                                        lcLin.length();
                                        escposPrinter.printNormal(lcLin);
                                    }
                                }
                                piLinYaImp = piLinYaImp + 1;
                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
                                }
                                DescLintemcur.getFloat(4);
                            }
                        }
                        while (DescLintemcur.moveToNext());
                    }
                    DescLintemcur.close();
                    Retardo(piRetardoBT);
                    Cursor DescPietemcur = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'ORDER BY fcImpTip, fiImpLin", null);
                    if (DescPietemcur.moveToFirst()) {
                        do {
                            String lcPie = DescPietemcur.getString(3);
                            lcPie += "\n";
                            String lcCond = DescPietemcur.getString(2);
                            if (lcCond.trim().equals("d")) {
                                if (DescPietemcur.getInt(1) == 0) {
                                    String lcBlanco = MdShared.Repite(" ", 60) + "\n";
                                    escposPrinter.printNormal(lcBlanco);
                                }
                                escposPrinter.printText(lcPie,0,10,31);
                            } else {
                                if (lcCond.trim().equals("s")) {
                                    lcPie.length();
                                    escposPrinter.printNormal(lcPie);
                                    lcPie = MdShared.Repite("-", 60) + "\n";
                                    escposPrinter.printNormal(lcPie);
                                    if (DescPietemcur.getString(0).equals("X")) {
                                        lcPie = MdShared.Repite(" ", 60) + "\n";
                                        escposPrinter.printNormal(lcPie);
                                    }
                                } else {
                                    lcPie.length();
                                    escposPrinter.printNormal(lcPie);
                                }
                            }
                        }
                        while (DescPietemcur.moveToNext());
                    }
                    DescPietemcur.close();
                    String lcLin = MdShared.Repite(" ", 60);
                    escposPrinter.printNormal(lcLin);
                    escposPrinter.printNormal(lcLin);
                    escposPrinter.lineFeed(4);
                    // Cortar el papel ejecutando el comando de corte.
                    escposPrinter.cutPaper();
                    plImprimiendo = true;
                }
            } catch (NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }
            return null;
        }
        /**
         * Dismisses progress itself, since no listening worker runs for type 3; success shows no
         * confirmation.
         */
        @Override
        protected void onPostExecute(Integer result) {
            Retardo(piRetardoBT);
            progress.dismiss();
            String lcErr = pcERROR_MENS;
            String lcTip = "";
            switch (piERROR_CODE) {
                case 3:
                    lcTip = "(Buscando dispositivo)";
                    break;
                case 4:
                    lcTip = "(Buscando dispositivo)";
                    break;
                case 5:
                    lcTip = "(Abriendo dispositivo)";
                    break;
                case 6:
                    lcTip = "(Abriendo dispositivo)";
                    break;
                case 7:
                    lcTip = "(Imprimiendo en dispositivo)";
                    break;
                case 8:
                    lcTip = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcTip = "(Cerrando dispositivo)";
                    break;
            }
            if (!lcErr.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", lcTip, lcErr);
            }
        }
    }

    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {
            private GestorBD myBBTAdapter;
            private SQLiteDatabase dbT;

            @Override
            protected void onPreExecute() {
                progress.setTitle("Imprimiendo documento....");
                progress.setMessage("Por favor espere.......");
                progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
                progress.setIndeterminate(true);
                progress.show();
            }

            /**
             * 48-column one-pass print through escposPrinter. Before the header, cpclPrinter
             * prints a bitmap from a fixed storage path and then its form. 's' rows are followed
             * by a blank, 46 dashes and a blank. The task ends with two 48-blank rows, lineFeed(4)
             * and cutPaper.
             */
            @Override
            protected Integer doInBackground(String... params) {
                escposPrinter = new ESCPOSPrinter();
                cpclPrinter = new CPCLPrinter();
                myBBTAdapter = new GestorBD(getApplicationContext());
                dbT = myBBTAdapter.getWritableDatabase();
                try {
                    if (pcERROR_MENS.trim().equals("")) {
                        Retardo(piRetardoBT);
                        piLinYaImp = 0;
                        String pcWLK;
                        cpclPrinter.setForm(0, 200, 100, 350, 1);
                        cpclPrinter.setMedia(2);
                        //LOGO ANTES DEL ENCABEZADO
                        cpclPrinter.printBitmap("//sdcard//Download//MiBaseDeDatos//logo.bmp", 1, 1);
                        cpclPrinter.printForm();
                        // Imprime Cabecera
                        Cursor DescTextocur = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin", null);
                        if (DescTextocur.moveToFirst()) {
                            do {
                                int lnLin = DescTextocur.getInt(1);
                                pcWLK = DescTextocur.getString(3);
                                if (DescTextocur.getString(0).trim().equals("C")) {
                                    pcWLK.length();
                                }
                                pcWLK = pcWLK + "\n";
                                String lcCond = DescTextocur.getString(2);
                                if (lcCond.trim().equals("d")) { //MAXIMA A 30 TENEMOS DOBLE
                                    pcWLK.length();
                                    escposPrinter.printNormal(pcWLK);
                                } else {
                                    if (lcCond.trim().equals("s")) {
                                        pcWLK = ISOESP(pcWLK);
                                        escposPrinter.printNormal(pcWLK);
                                        pcWLK = " " + MdShared.Repite("-", 46) + " ";
                                        escposPrinter.printNormal(pcWLK);
                                    } else {
                                        pcWLK = ISOESP(pcWLK);
                                        pcWLK.length();
                                        escposPrinter.printNormal(pcWLK);
                                    }
                                }
                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
                                }
                            }
                            while (DescTextocur.moveToNext());
                        }
                        DescTextocur.close();
                        // Imprime Lineas
                        Cursor DescLintemcur = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin", null);
                        if (DescLintemcur.moveToFirst()) {
                            do {
                                if (DescLintemcur.getInt(1) > piLinYaImp) {
                                    String lcLin = DescLintemcur.getString(3);
                                    lcLin = lcLin + "\n";
                                    String lcCond = DescLintemcur.getString(2);
                                    if (lcCond.trim().equals("d")) {
                                        lcLin.length();
                                        escposPrinter.printNormal(lcLin);
                                    } else {
                                        if (lcCond.trim().equals("s")) {
                                            lcLin.length();
                                            escposPrinter.printNormal(lcLin);
                                            lcLin = " " + MdShared.Repite("-", 46) + " ";
                                            escposPrinter.printNormal(lcLin);
                                        } else {
                                            lcLin.length();
                                            escposPrinter.printNormal(lcLin);
                                        }
                                    }
                                    piLinYaImp = piLinYaImp + 1;
                                    if (piRetardoBTli != 0) {
                                        Retardo(piRetardoBTli);
                                    }
                                    DescLintemcur.getFloat(4);
                                }
                            }
                            while (DescLintemcur.moveToNext());
                        }
                        DescLintemcur.close();
                        Retardo(piRetardoBT);
                        Cursor DescPietemcur = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'ORDER BY fcImpTip, fiImpLin", null);
                        if (DescPietemcur.moveToFirst()) {
                            do {
                                String lcPie = DescPietemcur.getString(3);
                                lcPie = lcPie + "\n";
                                String lcCond = DescPietemcur.getString(2);
                                if (lcCond.trim().equals("d")) {
                                    escposPrinter.printNormal(lcPie);
                                } else {
                                    if (lcCond.trim().equals("s")) {
                                        lcPie.length();
                                        escposPrinter.printNormal(lcPie);
                                        lcPie = " " + MdShared.Repite("-", 46) + " ";
                                        escposPrinter.printNormal(lcPie);
                                    } else {
                                        lcPie.length();
                                        escposPrinter.printNormal(lcPie);
                                    }
                                }
                            }
                            while (DescPietemcur.moveToNext());
                        }
                        DescPietemcur.close();
                        String lcLin = MdShared.Repite(" ", 48);
                        escposPrinter.printNormal(lcLin);
                        lcLin = MdShared.Repite(" ", 48);
                        escposPrinter.printNormal(lcLin);
                        escposPrinter.lineFeed(4);
                        // Cortar el papel ejecutando el comando de corte.
                        escposPrinter.cutPaper();
                        plImprimiendo = true;
                    }
                } catch (NullPointerException e) {
                    piERROR_CODE = 7;
                    pcERROR_MENS = "Imprimiendo " + e.getMessage();
                } catch (Exception e) {
                    piERROR_CODE = 8;
                    pcERROR_MENS = "Imprimiendo " + e.getMessage();
                }
                return null;
            }

            /**
             * Dismisses progress itself and, on success, asks for confirmation through
             * DialogoAviso as ImprimiendoBT does.
             */
            @Override
            protected void onPostExecute(Integer result) {
                Retardo(piRetardoBT);
                progress.dismiss();
                String lcErr = pcERROR_MENS;
                String lcTip = "";
                switch (piERROR_CODE) {
                    case 3:
                        lcTip = "(Buscando dispositivo)";
                        break;
                    case 4:
                        lcTip = "(Buscando dispositivo)";
                        break;
                    case 5:
                        lcTip = "(Abriendo dispositivo)";
                        break;
                    case 6:
                        lcTip = "(Abriendo dispositivo)";
                        break;
                    case 7:
                        lcTip = "(Imprimiendo en dispositivo)";
                        break;
                    case 8:
                        lcTip = "(Imprimiendo en dispositivo)";
                        break;
                    case 9:
                        lcTip = "(Cerrando dispositivo)";
                        break;
                }
                if (!lcErr.trim().equals("")) {
                    AvisoSale("ERROR IMPRESION", lcTip, lcErr);
                }  else {
                    DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true,true);
                 }
            }
    }
    //********************************************************/////
    // Hilo Principal Imprimir
    private class Hilo extends AsyncTask<String, Integer, Integer> {
        //Para Imprimir
        @Override
        protected void onPreExecute() {
            // progress2 covers the search and the row building; the print tasks use progress.
            progress2.setTitle("leyendo información....");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress2.setIndeterminate(true);
            progress2.show();
        }

        /**
         * Runs only for a Bluetooth request. It finds the printer and opens the socket, except for
         * type 3, whose port findBT already connected. It then builds the rows and the page split
         * with CargaDatos. A failed open is reported as code 3 and a failed search as code 4,
         * replacing whatever findBT or openBT left.
         */
        @Override
        protected Integer doInBackground(String... params) {
            if (plBT) {
                plFind = findBT();
                if (plFind) {
                    if (oAgente.getImpresora() != 3) {
                        plOpen = openBT();
                    } else {
                        plOpen = true;
                    }
                    if (plOpen) {
                        CargaDatos();
                    } else {
                        piERROR_CODE = 3;
                        pcERROR_MENS = "No se ha podido establecer conexion";
                    }
                } else {
                    piERROR_CODE = 4;
                    pcERROR_MENS = "No encuentra dispositivo";
                }
            }
            return null;
        }

        // Evento al terminar el Hilo
        @Override
        protected void onPostExecute(Integer result) {
            // Maps the code to a step name for the error dialog; here code 3 names the Bluetooth
            // connection rather than the search.
            progress2.dismiss();
            Retardo(piRetardoBT);
            String lcErr = pcERROR_MENS;
            String lcTip = "";
            switch (piERROR_CODE) {
                case 3:
                    lcTip = "(Error en la conexion bluetooth)";
                    break;
                case 4:
                    lcTip = "(Buscando dispositivo)";
                    break;
                case 5:
                    lcTip = "(Abriendo dispositivo)";
                    break;
                case 6:
                    lcTip = "(Abriendo dispositivo)";
                    break;
                case 7:
                    lcTip = "(Imprimiendo en dispositivo)";
                    break;
                case 8:
                    lcTip = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcTip = "(Cerrando dispositivo)";
                    break;
            }


            ////Error para lectura impresora
            if (!lcErr.trim().equals("")) {
                // A message from the search or the open goes to AvisoSale together with the step
                // name; otherwise ImpresionBT starts the print.
                AvisoSale("ERROR IMPRESION", lcTip, lcErr);
            } else {
                if (plBT) {
                    ImpresionBT();
                }
                //Vuelvo a su Estado Inicial
                plPDF = false;
                // These flags are reset only on this success path.
                plBT = false;
            }
        }
    }
}
