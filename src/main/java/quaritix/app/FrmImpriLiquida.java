/*
 * Prints a settlement report ("Liquidacion") built from the rows of the TmpImp table. It can send
 * the report to a Bluetooth receipt printer or write it to a PDF file. onCreate opens the
 * database, reads preferences, loads the general record and the agent, and sizes the pages in
 * TestOcupa; unless FrmStart.lshSiPDF is set, it then starts printing by itself. Printing runs in
 * stages: Hilo finds a paired device (findBT) and opens a socket (openBT), then ImpresionBT picks
 * an AsyncTask by the agent's printer type, or builds an Epson job whose completion arrives in
 * onPtrReceive. The PDF path runs CargaPath, then CreandoPDF2 writes pages with iText, then
 * AbrirPDF opens the result. The background stages report failures through piERROR_CODE and
 * pcERROR_MENS, which each onPostExecute reads. Dialogs block inside a nested Looper.loop that
 * ends when a handler throws.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;

/**
 * The class implements ReceiveListener so that the Epson Printer built in initializeObject can
 * report a finished job to onPtrReceive. That callback then disconnects the printer and leaves the
 * screen through disconnectPrinter and Salida.
 */
public class FrmImpriLiquida extends Activity implements ReceiveListener {
    /**
     * findBT tests each bonded device name against these fragments with indexOf, so any name that
     * contains a fragment matches. The devices are walked in the bonded set's iteration order, and
     * the first device with any match is chosen. Because matching is by substring, an entry such
     * as "PANBT" also matches every name that the longer "PANBT260" entries match. Besides
     * selecting the device, two entries also set flags: the last one sets plK419, and "SW_" sets
     * plDravalorGrande for printer type 3.
     */
    private static final String[] pcTiposBT = {"BT-PTR", "BT-200", "BT-100", "BT230", "BT220", "XXXXJ", "Mobile Printer", "MOVILGES RV003141", "PANBT260-V2", "PANBT260", "PANBT", "TM-P20", "SW_", "K419_6688"};
    /* El objeto 'mBluetoothAdapter' guarda el adaptador */
    BluetoothAdapter mBluetoothAdapter;
    /* El objeto 'mmDevice' guarda el dispositivo bluetooth */
    BluetoothDevice mmDevice;
    /* El objeto 'mmSocket' guarda el socket */
    BluetoothSocket mmSocket;
    /* Los objetos 'mmOutputStream' y 'mmInputStream' se utilizan para escribir y leer datos hacia y desde el dispositivo bluetooth */
    OutputStream mmOutputStream;
    /**
     * openBT fills this stream from the RFCOMM socket. Only the worker thread started by
     * beginListenForData reads from it, and it stays null for printer type 3, which never opens
     * that socket.
     */
    InputStream mmInputStream;
    /**
     * This is the listener thread started by beginListenForData. It polls mmInputStream until
     * stopWorker is set, the thread is interrupted, or a read throws IOException.
     */
    Thread workerThread;
    /**
     * Bytes received from the printer collect here until a '\n' arrives, and readBufferPosition
     * then goes back to 0. beginListenForData allocates 1024 bytes each time it starts.
     */
    byte[] readBuffer;
    /**
     * This is the next free index in readBuffer. Only the worker thread touches it after
     * beginListenForData has reset it to 0.
     */
    int readBufferPosition;
    int counter;
    /**
     * The field is volatile because two threads write it: closeBT and beginListenForData run on
     * the UI side, and the worker thread sets it to end its own loop. The worker reads it in its
     * loop condition.
     */
    volatile boolean stopWorker;

    /*
     * botones
     */
    private Button btnSalir;
    /**
     * Clicking this button starts the Bluetooth search and print. onCreate also clicks it in code
     * for automatic printing, and the PDF button hides it.
     */
    private ImageButton imgBT;
    private Button btnEmail;
    private LinearLayout lyEmail;
    /**
     * AvisoSale and DialogoAviso both store their dialog here. Their button listeners dismiss the
     * dialog through this field, so a newer dialog replaces the reference.
     */
    private Dialog customDialog = null;
    /**
     * DialogoAviso sets this only when plSale is true, to a handler whose only job is to throw.
     * btnNo posts to it so that the RuntimeException ends the nested Looper.loop in DialogoAviso.
     */
    private Handler handler = null;
    /*
     * vistas
     */
    private ImageButton imgPDF;
    private TextView tvTitu;
    private TextView tvPedido;
    /*
     * Objeto usados por toda la actividad
     */
    private GestorBD myBDAdapter;
    /**
     * AbrirBD opens this database on the UI thread. CargaGestores, TestOcupa and createReceiptData
     * use it, and Salida closes it. The AsyncTasks open their own GestorBD connection instead.
     */
    private SQLiteDatabase db;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private General oGeneral;
    /**
     * CargaAgente loads this agent, and several places read it. getImpresora() picks the print
     * path (1 to 4). getLinImp() gives the paper length used in TestOcupa. The agent code and name
     * go into the PDF page header.
     */
    private Agente oAgente;
    /*
     * sharedpreferences
     */
    private String pcShLicencia;
    private boolean plSD;
    /*
     * bd
     */
    public int piNumCamposMinimo = 0;
    /*
     * Variables globales de trabajo
     */
    private Integer piERROR_CODE = 0;
    /**
     * Together with piERROR_CODE, this holds the last error of the background stages. ImpresionBT
     * resets both, and findBT, openBT, Hilo and the print tasks set them. Each onPostExecute
     * treats any non-blank message as failure, whatever the code. The codes map to labels as
     * follows: 1 and 2 come from findBT's own checks, 3 and 4 from findBT's catches or from Hilo,
     * 5 and 6 from openBT, and 7 and 8 from the print tasks.
     */
    private String pcERROR_MENS = "";
    /**
     * TestOcupa fills this with the number of body lines for each printed page, in page order. The
     * first zero entry marks the end, and ImprimiendoBT prints one page for each non-zero entry
     * among the 50.
     */
    private int[] piLinporPag = new int[50];
    /**
     * This counts the TmpImp header rows of type C or D. TestOcupa adds to it once per matching
     * row, starting from the field's default of 0.
     */
    private int piXXCab;
    /**
     * This counts the body rows of types L, M, N, Q, R, O and P. TestOcupa uses it to split pages
     * for Bluetooth, and CreandoPDF2 uses it to split pages of 40 for the PDF.
     */
    private int piXXLin;
    /**
     * This counts the footer rows of type V. TestOcupa subtracts them, together with the header,
     * from the paper length when it computes piHueco.
     */
    private int piXXPie;
    /**
     * This is the total number of lines on the paper, taken from oAgente.getLinImp().
     * ImprimiendoBT feeds each page up to this count.
     */
    private int piXXPapel;
    /**
     * This is a fixed allowance of 6 lines, set in TestOcupa and subtracted from the usable page
     * height.
     */
    private int piXXCorte;
    /**
     * This is an extra footer allowance of 3 lines when the license is "CML", and 0 otherwise.
     */
    private int piXXPieTinta;
    /**
     * This is the number of body lines that fit on one page after the header, footer and
     * allowances. TestOcupa computes it, and ImprimiendoBT uses it to size the blank feeds between
     * pages.
     */
    private int piHueco = 0;
    /**
     * This delay in milliseconds comes from preference "retardobt" (default 0). Retardo applies it
     * between Bluetooth search, connect and print stages.
     */
    private int piRetardoBT;
    /**
     * This delay in milliseconds comes from preference "retardobtli" (default 0). The print loops
     * apply it after each line when it is not zero.
     */
    private int piRetardoBTli;

    /**
     * findBT sets this on Hilo's background thread, and ImpresionBT reads it on the UI thread to
     * choose the 60-column or the 48-column type 3 task.
     */
    volatile boolean plDravalorGrande = false;
    /**
     * findBT sets this from the chosen device's name. ImpresionBT reads it for printer type 1 to
     * choose ImprimiendoBT_1 over the paged ImprimiendoBT.
     */
    volatile boolean plK419 = false;
    /**
     * ImprimiendoBT and ImprimiendoBT2 set this after their last write. The listener thread then
     * stops as soon as no input is pending, flushes the stream and closes the progress dialog.
     */
    private boolean plEmpieza = false;
    /**
     * The print tasks set this once all data has been written. From then on btnSalir asks for
     * confirmation through DialogoAviso instead of leaving directly.
     */
    private boolean plImprimiendo = false;
    /**
     * Hilo stores the result of findBT here on its background thread, and ImpresionBT reads it
     * afterwards on the UI thread.
     */
    private boolean plFind;
    /**
     * Hilo stores the result of openBT here, or true for printer type 3. ImpresionBT prints only
     * when this and plFind are both true.
     */
    private boolean plOpen;

    /**
     * findBT sets this to "BT:" followed by the matched device's address. connectPrinter passes it
     * to the Epson Printer.
     */
    private String pcDirEpson = "";
    /*
     * Variables para el pdf
     */
    private String pcNomFac;
    /**
     * This counts the body rows already emitted. The print loops start it at 0 and print a row
     * only if its fiImpLin is greater than this count. CreandoPDF2 starts it at 1 and accepts
     * fiImpLin at or above it.
     */
    private int piLinYaImp;
    /**
     * CargaPath sets this to logo.jpg in the PDF folder. CreandoPDF2 loads it, and if the file is
     * missing the PDF is written without a logo.
     */
    private String pcNomLogo;
    /**
     * CreandoPDF2 creates this bold 8-point Arial font before it builds any table. The TipoDocu,
     * Titu* and LINEAPDF* builders read this and the other font fields, so they must run after
     * that step.
     */
    private Font arial = null;
    private Font arialSmall = null;
    private Font arial15 = null;
    private Font arial20 = null;
    /*
     * Progress
     */
    private ProgressDialog progress;
    /**
     * Hilo shows this second dialog during the device search. It is a separate dialog from
     * progress because Hilo dismisses it just before the print task shows progress.
     */
    private ProgressDialog progress2;
    // -------------
    // INICIO DRAVALOR
    // -------------
    private BluetoothPort bluetoothPort;
    /**
     * ImprimiendoBT3 and ImprimiendoBT3_1 each create a new ESCPOSPrinter at the start of
     * doInBackground and write every line through it.
     */
    private ESCPOSPrinter escposPrinter;
    /**
     * findBT starts a library RequestHandler on this thread for printer type 3.
     */
    private Thread hThread;
    // -----------
    // FIN DRAVALOR
    // -----------

    // -----------
    // INICIO EPSON
    // -----------
    public static Printer mPrinter = null;
    /**
     * When the printer answers ERR_PROCESSING, disconnectPrinter waits this long before it tries
     * to disconnect again.
     */
    private static final int DISCONNECT_INTERVAL = 500;//millseconds
    // -----------
    // FIN EPSON
    // -----------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen reuses the pantalla_impri_inventario layout; onCreate then relabels the title
        // and order views as "Liquidacion".
        setContentView(R.layout.pantalla_impri_inventario);
        /*
         * progress dialog
         */
        progress = new ProgressDialog(this);
        progress2 = new ProgressDialog(this);
        /*
         * Titulo 
         */
        tvTitu = findViewById(R.id.tvTitu);
        tvPedido = findViewById(R.id.tvpedido);
        tvTitu.setText("Liquidacion");
        tvPedido.setText("Liquidacion");
        /*
         * Listener de los botones
         */
        btnSalir = findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Once a print task has written its data, leaving asks for confirmation in a
                // blocking Yes/No dialog; there, Sí runs Salida and No just returns. Before
                // printing has finished, the exit runs Salida directly.
                if (plImprimiendo) {
                    DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
                } else {
                    Salida();
                }
            }
        });
        /*
         * boton imprimir documento
         */
        imgBT = findViewById(R.id.imgBt);
        imgBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting the print hides the PDF button, and the PDF listener hides the print
                // button. After either output is chosen, the other button is no longer shown.
                imgPDF.setVisibility(View.GONE);
                // Hilo only searches for and connects to the device in the background. The actual
                // printing starts from its onPostExecute through ImpresionBT.
                new Hilo().execute();
            }
        });
        /*
         * Boton imagen PDF
         */
        imgPDF = findViewById(R.id.imgmail);
        imgPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CargaPath must succeed first, because CreandoPDF2 writes to pcNomFac and reads
                // pcNomLogo. Disabling imgPDF stops a second PDF task from starting over the same
                // file.
                if (CargaPath()) {
                    imgBT.setVisibility(View.GONE);
                    imgPDF.setEnabled(false);
                    new CreandoPDF2().execute();
                } else {
                    AvisoSale("Creacion PDF", "ERROR: No puedo crear fichero.", "");
                }

            }
        });
        /*
         * Boton btnEmail
         */
        btnEmail = findViewById(R.id.btAceptar);
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button leaves through finish() directly, without the stream, socket and
                // database closing that Salida performs.
                finish();
            }
        });
        /*
         * Linear layout del EMAIL
         */
        lyEmail = findViewById(R.id.lyEmail);
        // The email panel starts hidden.
        lyEmail.setVisibility(View.GONE);
        /*
         * abre bd
         */
        if (AbrirBD()) {
            // Delays and preferences are read before any step that calls Retardo or compares
            // pcShLicencia.
            CargaRetardoBT();
            // leeParametros must run before the print tasks and TestOcupa, because they compare
            // pcShLicencia with trim(). If it ran later, the field would still be null when they
            // read it.
            leeParametros();
            /*
             * instanciamos
             */
            if (CargaGestores()) {
                /*
                 * generales
                 */
                if (CargaGenerales()) {
                    /*
                     * agente
                     */
                    if (CargaAgente()) {
                        /*
                         * Epson
                         */
                        initializeObject();
                        /*
                         * Test ocupa
                         */
                        TestOcupa();
                        /*
                         * imprimimos
                         */
                        if (!FrmStart.lshSiPDF) {
                            // When FrmStart.lshSiPDF is false, printing starts automatically by
                            // clicking imgBT in code. When it is true, the screen waits for the
                            // user to choose the PDF.
                            imgBT.performClick();
                        }
                    } else {
                        // This message, like the three below it, blocks inside Aviso's nested
                        // loop, and the rest of onCreate never runs.
                        Aviso("Error Cargando Agente");
                    }
                } else {
                    Aviso("Error Cargando Generales");
                }
            } else {
                Aviso("Error Cargando gestores");
            }
        } else {
            Aviso("No existe BD");
        }
    }

    /*====================
     * IMPRESION BLUETOOTH
     *====================*/
    private void ImpresionBT() {
        /*
         * se encontro
         */
        piERROR_CODE = 0;
        // The error channel is cleared here, on the UI thread, just before the print task for the
        // chosen printer type is started.
        pcERROR_MENS = "";
        if (plFind) {
            if (plOpen) {
                // The listener thread needs mmInputStream, which only openBT opens. Printer type 3
                // goes through the Dravalor port instead and never gets a socket, so it is skipped
                // here.
                if (oAgente.getImpresora() != 3) {
                    beginListenForData();
                }
                // For printer type 1, license "HIE" sends the job through the Epson SDK. Other
                // licenses use the raw socket: ImprimiendoBT_1 when the matched name set plK419,
                // otherwise the paged ImprimiendoBT.
                if (oAgente.getImpresora() == 1) {
                    if (pcShLicencia.trim().equals("HIE")) {
                        runPrintReceiptSequence();
                    } else {
                        if (plK419) {
                            new ImprimiendoBT_1().execute();
                        } else {
                            new ImprimiendoBT().execute();
                        }
                    }
                } else if (oAgente.getImpresora() == 2) {
                    // Printer type 2 writes raw 48-column text to the socket with ImprimiendoBT2.
                    new ImprimiendoBT2().execute();
                } else if (oAgente.getImpresora() == 3) {
                    // Names containing "SW_" select the 60-column Dravalor layout. Other type 3
                    // devices use the 48-column one.
                    if (plDravalorGrande) {
                        new ImprimiendoBT3_1().execute();
                    } else {
                        new ImprimiendoBT3().execute();
                    }
                }else if (oAgente.getImpresora() == 4) {
                    // Printer type 4 uses the Epson SDK path with no progress dialog. Its result
                    // arrives later in onPtrReceive. Any type other than 1 to 4 prints nothing and
                    // shows no message.
                    runPrintReceiptSequence();
                }
            }
        }
    }

    /**
     * This runs on Hilo's background thread and returns true when a bonded device name contains
     * one of the pcTiposBT fragments. On success it sets mmDevice, pcDirEpson and the model flags.
     * On failure it leaves a code and message behind, except when the bonded set is empty.
     */
    private boolean findBT() {
        // The local variable hides the field of the same name. Hilo copies the returned value into
        // the field.
        boolean plFind = false;
        try {
            // Retardo(piRetardoBT) runs before the search, after the bonded set is read, and once
            // for each fragment tested. With 3 bonded devices and piRetardoBT = 100, a search that
            // matches nothing therefore waits 100 + 100 + 3 × 14 × 100 = 4,400 ms.
            Retardo(piRetardoBT);
            if (oAgente.getImpresora() == 3) {
                // For printer type 3 the library's BluetoothPort singleton is fetched before the
                // search, so that the match below can connect through it.
                bluetoothPort = BluetoothPort.getInstance();
            }
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                piERROR_CODE = 1;
                pcERROR_MENS = "No bluetooth adapter available";
            } else {
                // The enable request only launches the system dialog and does not wait for it. The
                // search continues at once, and Android returns an empty bonded set while
                // Bluetooth is off.
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetooth, 0);
                }
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                Retardo(piRetardoBT);
                // An empty bonded set sets no error here and returns false. Hilo then reports code
                // 4 "No encuentra dispositivo".
                if (pairedDevices.size() > 0) {
                    plFind = false;
                    for (BluetoothDevice device : pairedDevices) {
                        if (!plFind) {
                            for (String s : pcTiposBT) {
                                Retardo(piRetardoBT);
                                // getName() may return null for a bonded device. The
                                // NullPointerException is then caught below and reported as code
                                // 3.
                                if (device.getName().indexOf(s) != -1) {
                                    mmDevice = device;
                                    // The "BT:<address>" target that connectPrinter passes
                                    // to the Epson Printer.
                                    pcDirEpson = "BT:" + device.getAddress();
                                    // plK419 and plDravalorGrande are recomputed from the chosen
                                    // device's name each time. ImpresionBT reads them to pick the
                                    // task variant.
                                    if (device.getName().indexOf("K419_6688") != -1) {
                                        plK419 = true;
                                    } else {
                                        plK419 = false;
                                    }
                                    if(oAgente.getImpresora() == 3) {
                                        if (device.getName().indexOf("SW_") != -1) {
                                            plDravalorGrande = true;
                                        } else {
                                            plDravalorGrande = false;
                                        }
                                        // Only printer type 3 connects through the Dravalor
                                        // BluetoothPort. The other types open their own RFCOMM
                                        // socket later in openBT.
                                        bluetoothPort.connect(mmDevice);
                                    }
                                    plFind = true;
                                    // break leaves the fragment loop only. The outer loop keeps
                                    // iterating, but the !plFind test makes it skip every
                                    // remaining device.
                                    break;
                                }
                            }
                        }
                    }
                    // Code 2 is set when devices are bonded but none has a matching name. Hilo
                    // replaces it with code 4 because findBT returns false.
                    if (!plFind) {
                        piERROR_CODE = 2;
                        pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
                    }
                    // The Dravalor request handler thread is started for type 3 even when no device
                    // matched.
                    if (oAgente.getImpresora() == 3) {
                        // The RequestHandler runs on its own thread, stored in hThread, for as
                        // long as the library keeps it alive.
                        RequestHandler rh = new RequestHandler();
                        hThread = new Thread(rh);
                        hThread.start();
                    }
                }
            }

        } catch (NullPointerException e1) {
            piERROR_CODE = 3;
            pcERROR_MENS = "Buscando Dispositivo " + e1.getMessage();
        } catch (Exception e2) {
            piERROR_CODE = 4;
            pcERROR_MENS = "Buscando Dispositivo " + e2.getMessage();
        }
        return plFind;
    }

    /**
     * This opens an RFCOMM socket to mmDevice and keeps its streams in mmOutputStream and
     * mmInputStream. It returns true once both streams are obtained. If the first connect throws
     * IOException, the socket is rebuilt and connected once more before the method gives up.
     */
    private boolean openBT() {
        boolean plOpen = false;
        try {
            Retardo(piRetardoBT);
            // This is the standard Serial Port Profile UUID, which the connection uses to reach
            // the printer's serial service.
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            try {
                // A socket left from an earlier attempt is closed before a new one is created. Any
                // failure in this block is ignored, which can leave mmSocket null for the next
                // step.
                if (mmSocket != null) { mmSocket.close(); }
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            } catch (Exception ignored) {

            }
            Retardo(piRetardoBT);
            // A freshly created socket is not connected yet. This close only applies when the
            // socket reported connected.
            if (mmSocket.isConnected()) {
                mmSocket.close();
            }
            try {
                // After connect succeeds, the output and input streams are taken from the same
                // socket. A failure of either one skips to the second attempt.
                mmSocket.connect();
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();
            }catch (IOException e){
                try {
                    mmSocket.close();
                    mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                    mmSocket.connect();
                    mmOutputStream = mmSocket.getOutputStream();
                    mmInputStream = mmSocket.getInputStream();
                } catch (Exception e3) {
                    // When the second attempt also fails, only pcERROR_MENS is set and false is
                    // returned. Hilo then replaces both the code and the message with code 3 "No
                    // se ha podido establecer conexion".
                    pcERROR_MENS = "Abriendo Dispositivo " + e.getMessage();
                    return plOpen;
                }
            }
            plOpen = true;
        } catch (NullPointerException e4) {
            piERROR_CODE = 5;
            pcERROR_MENS = "Abriendo Dispositivo " + e4.getMessage();
        } catch (Exception e5) {
            piERROR_CODE = 6;
            pcERROR_MENS = "Abriendo Dispositivo " + e5.getMessage();
        }

        return plOpen;
    }

    /**
     * Setting stopWorker first lets the listener thread leave its loop at the next check. The two
     * streams and then the socket are closed next. A NullPointerException at any step, for example
     * from a stream that was never opened, skips the closes that follow.
     */
    void closeBT() throws IOException {
        try {
            stopWorker = true;

            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();

        } catch (NullPointerException e6) {
            e6.printStackTrace();
        } catch (Exception e7) {
            e7.printStackTrace();
        }
    }

    public void pSUBRASI() throws IOException {
        // This writes the three bytes 0x1B 0x2D 0x01. ImprimiendoBT sends it before a row whose
        // condition is "s" and sends pSUBRANO after that row.
        mmOutputStream.write(0x1B);
        mmOutputStream.write(0x2D);
        mmOutputStream.write(0x01);
    }

    public void pSUBRANO() throws IOException {
        // This is the same sequence as pSUBRASI, but the last byte is 0x00. It closes the mode
        // opened there, so that the next row prints plain.
        mmOutputStream.write(0x1B);
        mmOutputStream.write(0x2D);
        mmOutputStream.write(0x00);
    }

    public void pDOBLESI() throws IOException {
        // This single byte 0x0E is written before a row whose condition is "d" in ImprimiendoBT,
        // and pDOBLENO's 0x14 follows the row.
        mmOutputStream.write(0x0E);
    }

    public void pDOBLENO() throws IOException {
        // This byte pairs with pDOBLESI and is written right after the row text, so that only that
        // one row is affected.
        mmOutputStream.write(0x14);
    }

    /**
     * This feeds blank lines: for piNum > 1 it writes 0x1B 0x61 followed by the count piNum − 1,
     * and then one 60-space line ending in '\n'. So pSALTA(4) sends count 3 and then the blank
     * line. pSALTA(1) sends only the blank line, and zero or a negative value sends nothing.
     * write(int) keeps only the low 8 bits, so a count of 257 goes out as 1. Exceptions are
     * printed and swallowed.
     */
    public void pSALTA(int piNum) throws IOException {
        String pcSalto = MdShared.Repite(" ", 60);
        try {
            if (piNum > 1) {
                mmOutputStream.write(0x1b);
                mmOutputStream.write(0x61);
                mmOutputStream.write((char) (piNum - 1));
                pcSalto += "\n";
                mmOutputStream.write(pcSalto.getBytes());
            } else if (piNum == 1) {
                pcSalto += "\n";
                mmOutputStream.write(pcSalto.getBytes());
            }
        } catch (NullPointerException e8) {
            e8.printStackTrace();
        } catch (Exception e9) {
            e9.printStackTrace();
        }
    }

    /**
     * This starts the thread that reads the printer's replies while a raw-socket job is written.
     * It must run after openBT, because the thread reads mmInputStream, and before the print task
     * sets plEmpieza.
     */
    void beginListenForData() {
        try {
            // The Handler binds to the calling thread's Looper. ImpresionBT calls this from
            // onPostExecute, which runs on the main thread.
            final Handler handler = new Handler();
            // The flags and the buffer are reset on every call, so a second print on the same
            // screen starts with empty state.
            stopWorker = false;
            plEmpieza = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable() {
                public void run() {
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            int bytesAvailable = mmInputStream.available();
                            // The thread reads only what available() reports, so it never blocks
                            // in read. Each '\n' copies the collected bytes out and resets the
                            // position, and every other byte is appended.
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    if (b == '\n') {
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
                                stopWorker = true;
                                mmOutputStream.flush();
                                progress.dismiss();
                            }
                        } catch (IOException ex) {
                            stopWorker = true;
                        }
                    }
                }
            });
            workerThread.start();
        } catch (NullPointerException e10) {
            e10.printStackTrace();
        } catch (Exception e11) {
            e11.printStackTrace();
        }
    }

    /**
     * This sleeps for piTime milliseconds and returns at once for 0. An interruption is swallowed.
     * The onPostExecute methods call it on the main thread, so a nonzero delay holds the UI for
     * that long.
     */
    public void Retardo (int piTime){
        try {
            Thread.sleep(piTime);
        }catch (Exception ignored){
        }
    }


    /*===========================
    * CRERACION PDF
    *===========================*/
    private String ISOESP(String text) throws UnsupportedEncodingException {
        // This encodes the text as ISO-8859-1, where Ñ is byte 0xD1 (−47 signed) and ñ is 0xF1
        // (−15). It replaces them with 'N' (78) and 'n' (110) and decodes again, so "AÑO" becomes
        // "ANO". Characters that ISO-8859-1 cannot encode are already lost by getBytes.
        byte[] auxByte = text.getBytes("ISO-8859-1");
        for (int inta = 0; inta < auxByte.length; inta++) {
            if (auxByte[inta] == -47) {
                auxByte[inta] = 78;
            }
            if (auxByte[inta] == -15) {
                auxByte[inta] = 110;
            }
        }
        return new String(auxByte, "ISO-8859-1");

    }

    /*
     * Cabeceras para el pdf
     */
    private Element CABPDF(int piPagina) {
        //*****************
        //PINTO LA TABLA 
        //*****************
        PdfPTable table = new PdfPTable(1);
        // This wraps the TipoDocu block in a one-column, full-width table. CreandoPDF2 adds it at
        // the top of each page with a page number that starts at 1.
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorderWidth(0.5f);
        //*****************
        //PINTO LINEA
        //*****************
        Element ele = TipoDocu(piPagina);
        //*****************
        //CELDA TOTALES
        //*****************
        PdfPCell pdfPCell = createCell(1, 1);
        pdfPCell.addElement(ele);
        table.addCell(pdfPCell);
        return table;
    }

    /**
     * This builds the page header: a gray "Tipo documento" label row, then a cell with a fixed
     * height of 72 points. That cell holds the title with today's date in 15-point type, the agent
     * line and the page number.
     */
    private Element TipoDocu(int piPagina) {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);

        PdfPCell pdfPCell = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        pdfPCell.setPadding(2);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setBorderWidth(0.3f);
        table.addCell(pdfPCell);

        pdfPCell = new PdfPCell();
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setFixedHeight(72);
        String pcPrimera = "Liquidacion" + " " + getFechaActual();

        Paragraph paragraph = new Paragraph();
        paragraph.add(new Phrase(pcPrimera + "\n", arial15));

        // The agent code is padded to 3 places with %3d, so code 7 gives "Agente:   7 - " followed
        // by the name. MdShared.RPAD then pads the line to 195 characters.
        pcPrimera = MdShared.RPAD("Agente: "+ String.format(Locale.getDefault(),"%3d",oAgente.getCodigo()) +  " - " + oAgente.getNom(), 195);
        paragraph.add(new Phrase(pcPrimera + "\n", arial));

        // With %3d, page 12 prints as "Página:  12".
        pcPrimera = "Página: " + String.format(Locale.getDefault(),"%3d",piPagina);
        paragraph.add(new Phrase(pcPrimera + "\n", arial));

        pdfPCell.addElement(paragraph);

        table.addCell(pdfPCell);
        return table;
    }

    /**
     * The first argument becomes the colspan and the second the rowspan. Padding is 0, so the
     * wrapped element fills the cell.
     */
    private PdfPCell createCell(int pdfPCell, int rowspan) {
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0);
        cell.setBorderWidth(0.3f);
        cell.setColspan(pdfPCell);
        cell.setRowspan(rowspan);
        return cell;
    }

    /**
     * This is a one-column, full-width gray title bar with centered small text. CreandoPDF2 uses
     * it for a row whose fcImpT1 is "T", with the text taken from fcImpT2.
     */
    private Element CabeceraPart(String pcTexto) {
        float[] widths = new float[]{100};
        PdfPTable table = new PdfPTable(widths);
        table.setWidthPercentage(100);
        //----------------TITULO-------------------------------
        PdfPCell pdfPCell = new PdfPCell(new Paragraph(pcTexto, arialSmall));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(pdfPCell);

        return table;
    }

    /*
     * tituDesglose
     */

    private Element TituDesglose(String pcTex1, String pcTex2, String pcTex3, String pcTex4, String pcTex5, String pcTex6, String pcTex7) {
        // The relative widths 14,15,14,15,14,14,14 add up to 100 across the full page width. The
        // first column is left-aligned and the other six are right-aligned. CreandoPDF2 uses this
        // for L rows with condition "s" and fcImpT1 "R", and passes fcImpT2..fcImpT8.
        float[] widths = new float[]{14, 15, 14, 15, 14, 14, 14};
        PdfPTable table = new PdfPTable(widths);
        table.setWidthPercentage(100);
        //----------------CELDA 0-------------------------------
        PdfPCell pdfPCell = new PdfPCell(new Paragraph(pcTex1, arial));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(pdfPCell);
        //----------------CELDA 1-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex2, arial));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);
        //----------------CELDA 2-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex3, arial));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);
        //----------------CELDA 3-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex4, arial));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);
        //----------------CELDA 4-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex5, arial));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);
        //----------------CELDA 5-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex6, arial));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);
        //----------------CELDA 6-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex7, arial));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);

        return table;
    }

    /*
     * tituCobyGas
     */

    private Element TituCobyGas(String pcTex1, String pcTex2, String pcTex3) {
        // The three widths of 25 are relative, so each column takes a third of the page. Only the
        // first column is left-aligned. This heads the M rows (condition "s").
        float[] widths = new float[]{25, 25, 25};
        PdfPTable table = new PdfPTable(widths);
        table.setWidthPercentage(100);
        //----------------CELDA 0-------------------------------
        PdfPCell pdfPCell = new PdfPCell(new Paragraph(pcTex1, arial));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(pdfPCell);
        //----------------CELDA 1-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex2, arial));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);
        //----------------CELDA 2-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex3, arial));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);

        return table;
    }

    /*
     * tituDocyArt
     */

    private Element TituDocYArt(String pcTex1, String pcTex2, String pcTex3, String pcTex4) {
        // This is a title row of four columns with relative widths 40/20/20/20; the first two are
        // left-aligned and the last two right-aligned. It heads L, N and Q sections, and
        // LINEAPDFDocyArt uses the same widths so that the columns line up.
        float[] widths = new float[]{40, 20, 20, 20};
        PdfPTable table = new PdfPTable(widths);
        table.setWidthPercentage(100);
        //----------------CELDA 0-------------------------------
        PdfPCell pdfPCell = new PdfPCell(new Paragraph(pcTex1, arial));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(pdfPCell);
        //----------------CELDA 1-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex2, arial));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(pdfPCell);
        //----------------CELDA 2-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex3, arial));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);
        //----------------CELDA 3-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex4, arial));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);

        return table;
    }

    /*
     * tituResumen
     */

    private Element TituResumen(String pcTex1, String pcTex2, String pcTex3, String pcTex4, String pcTex5, String pcTex6, String pcTex7) {
        // The widths match TituDesglose, but here the first two columns are left-aligned. This
        // heads R (resumen) rows, and LINEAPDFResumen repeats the same layout.
        float[] widths = new float[]{14, 15, 14, 15, 14, 14, 14};
        PdfPTable table = new PdfPTable(widths);
        table.setWidthPercentage(100);
        //----------------CELDA 0-------------------------------
        PdfPCell pdfPCell = new PdfPCell(new Paragraph(pcTex1, arial));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(pdfPCell);
        //----------------CELDA 1-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex2, arial));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(pdfPCell);
        //----------------CELDA 2-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex3, arial));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);
        //----------------CELDA 3-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex4, arial));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);
        //----------------CELDA 4-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex5, arial));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);
        //----------------CELDA 5-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex6, arial));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);
        //----------------CELDA 6-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex7, arial));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);

        return table;
    }

    /*
     * tituLinSinvisita
     */

    private Element TituLinSinvisita(String pcTex1, String pcTex2, String pcTex3) {
        // This title has three columns of 15/45/40, all left-aligned, for O rows.
        // LINEAPDFNovisitado uses the same widths but right-aligns the last column.
        float[] widths = new float[]{15, 45, 40};
        PdfPTable table = new PdfPTable(widths);
        table.setWidthPercentage(100);
        //----------------CELDA 0-------------------------------
        PdfPCell pdfPCell = new PdfPCell(new Paragraph(pcTex1, arial));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(pdfPCell);
        //----------------CELDA 1-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex2, arial));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(pdfPCell);
        //----------------CELDA 2-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex3, arial));
        pdfPCell.setPadding(2);
        pdfPCell.setBorderWidth(0.3f);
        pdfPCell.setGrayFill(0.85f);
        pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(pdfPCell);

        return table;
    }

    /*
     * linea pdf Desglose
     */
    private Element LINEAPDFDesglose(String pcTex1, String pcTex2, String pcTex3, String pcTex4, String pcTex5, String pcTex6, String pcTex7) {
        // This is the borderless body row that matches TituDesglose column for column. CreandoPDF2
        // uses it for L rows with fcImpT1 "D" and passes fcImpT2..fcImpT8, so fcImpT1 itself is
        // not printed.
        float[] widths = new float[]{14, 15, 14, 15, 14, 14, 14};
        PdfPTable table = new PdfPTable(widths);
        table.setWidthPercentage(100);
        //----------------CELDA 0-------------------------------
        PdfPCell pdfPCell = new PdfPCell(new Paragraph(pcTex1, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(pdfPCell);
        //----------------CELDA 1-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex2, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);
        //----------------CELDA 2-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex3, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);
        //----------------CELDA 3-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex4, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);
        //----------------CELDA 4-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex5, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);
        //----------------CELDA 5-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex6, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);
        //----------------CELDA 6-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex7, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);

        return table;
    }

    /*
     * linea pdf DocyArt
     */
    private Element LINEAPDFDocyArt(String pcTex1, String pcTex2, String pcTex3, String pcTex4) {
        // This is the borderless body row under TituDocYArt. L, N and Q rows use it when fcImpT1
        // is neither "T", "D" nor empty, and it shows fcImpT1..fcImpT4.
        float[] widths = new float[]{40, 20, 20, 20};
        PdfPTable table = new PdfPTable(widths);
        table.setWidthPercentage(100);
        //----------------CELDA 0-------------------------------
        PdfPCell pdfPCell = new PdfPCell(new Paragraph(pcTex1, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(pdfPCell);
        //----------------CELDA 1-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex2, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(pdfPCell);
        //----------------CELDA 2-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex3, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);
        //----------------CELDA 3-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex4, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);

        return table;
    }

    /*
     * linea pdf costbygas
     */
    private Element LINEAPDFCobyGas(String pcTex1, String pcTex2, String pcTex3) {
        // This is the borderless body row for M (cobros y gastos) rows, three equal columns under
        // TituCobyGas.
        float[] widths = new float[]{25, 25, 25};
        PdfPTable table = new PdfPTable(widths);
        table.setWidthPercentage(100);
        //----------------CELDA 0-------------------------------
        PdfPCell pdfPCell = new PdfPCell(new Paragraph(pcTex1, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(pdfPCell);
        //----------------CELDA 1-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex2, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);
        //----------------CELDA 2-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex3, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);

        return table;
    }

    /*
     * linea pdf resumen
     */
    private Element LINEAPDFResumen(String pcTex1, String pcTex2, String pcTex3, String pcTex4, String pcTex5, String pcTex6, String pcTex7) {
        // This is the borderless body row for R rows under TituResumen. It receives
        // fcImpT1..fcImpT7, unlike LINEAPDFDesglose, which starts at fcImpT2.
        float[] widths = new float[]{14, 15, 14, 15, 14, 14, 14};
        PdfPTable table = new PdfPTable(widths);
        table.setWidthPercentage(100);
        //----------------CELDA 0-------------------------------
        PdfPCell pdfPCell = new PdfPCell(new Paragraph(pcTex1, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(pdfPCell);
        //----------------CELDA 1-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex2, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(pdfPCell);
        //----------------CELDA 2-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex3, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);
        //----------------CELDA 3-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex4, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);
        //----------------CELDA 4-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex5, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);
        //----------------CELDA 5-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex6, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);
        //----------------CELDA 6-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex7, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);

        return table;
    }

    /*
     * linea pdf novisitado
     */
    private Element LINEAPDFNovisitado(String pcTex1, String pcTex2, String pcTex3) {
        // This is the borderless body row for O rows under TituLinSinvisita, with the last column
        // right-aligned.
        float[] widths = new float[]{15, 45, 40};
        PdfPTable table = new PdfPTable(widths);
        table.setWidthPercentage(100);
        //----------------CELDA 0-------------------------------
        PdfPCell pdfPCell = new PdfPCell(new Paragraph(pcTex1, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(pdfPCell);
        //----------------CELDA 1-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex2, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(pdfPCell);
        //----------------CELDA 2-------------------------------
        pdfPCell = new PdfPCell(new Paragraph(pcTex3, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pdfPCell);

        return table;
    }

    /*
     * linea pdf incidencia
     */
    private Element LINEAPDFIncidencia(String pcTex1) {
        // This is a single full-width, left-aligned row for P rows that are not titles. It carries
        // only fcImpT1.
        float[] widths = new float[]{100};
        PdfPTable table = new PdfPTable(widths);
        table.setWidthPercentage(100);
        PdfPCell pdfPCell = new PdfPCell(new Paragraph(pcTex1, arial));
        pdfPCell.setBorderWidth(0);
        pdfPCell.setBorderWidthLeft(0);
        pdfPCell.setBorderWidthRight(0);
        pdfPCell.setBorderWidthTop(0);
        pdfPCell.setBorderWidthBottom(0);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(pdfPCell);

        return table;
    }

    /*
     * Utilidades
     */
    public static String getHoraActual() {
        Date ahora = new Date();
        // This uses 24-hour "HH:mm:ss" in the device's default time zone. The formatter is built
        // on every call.
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
        return (formateador.format(ahora));

    }

    public static String getFechaActual() {
        Date ahora = new Date();
        // This gives the day/month/year date that TipoDocu puts after "Liquidacion" in the PDF
        // header.
        SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
        return (formateador.format(ahora));
    }
    /*
     * 
     * shared preference
     * 
     */
    public void leeParametros() {
        SharedPreferences preferencias = getSharedPreferences("parametros", MODE_PRIVATE);
        // The license code comes from the "parametros" preferences and defaults to "". The
        // comparisons with "HIE", "ALI", "CML" and "DSG" change the print path and the page
        // arithmetic.
        pcShLicencia = preferencias.getString("licencia", "");
    }

    /*
    	 * 
    	 * salida
    	 */
    private void Salida() {
        try {
            // The resources are closed in this order: Dravalor port, streams, socket. An exception at
            // any step skips the remaining closes in this block, but the database is still closed
            // and the activity finished.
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
        } catch (Exception e1) {
            Toast.makeText(FrmImpriLiquida.this,
                    e1.getMessage(), Toast.LENGTH_LONG).show();
        }
        // The database is closed after the Bluetooth resources, whether or not that block threw.
        // The GestorBD helper is closed next and the activity finishes.
        if (db != null) {
            db.close();
        }
        myBDAdapter.close();
        finish();
    }

    /*
     * funciones basicas
     */

    /*
     *
     * bd
     */
    public boolean AbrirBD() {
        // This returns true once the GestorBD helper has produced a writable database. Any
        // exception returns false, and onCreate then shows "No existe BD".
        try {
            myBDAdapter = new GestorBD(FrmImpriLiquida.this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean CargaGestores() {
        // Both gestores wrap the same db, so AbrirBD must have succeeded before this runs.
        boolean plHecho = true;
        try {
            //gestores
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
        } catch (Exception e) {
            plHecho = false;
        }
        return plHecho;
    }

    private boolean CargaGenerales() {
        boolean plHecho = true;
        try {
            // A null general record counts as failure, like an exception.
            oGeneral = this.gestorGEN.leeGeneral();
            if (oGeneral == null) {
                plHecho = false;
            }
        } catch (Exception e) {
            plHecho = false;
        }
        return plHecho;
    }

    private boolean CargaAgente() {
        boolean plHecho = true;
        try {
            // The agent is looked up with the code from oGeneral.getAge(), so CargaGenerales must
            // have run first. A null result fails this step.
            oAgente = this.gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente == null) {
                plHecho = false;
            }
        } catch (Exception e) {
            plHecho = false;
        }
        return plHecho;
    }

    /*
     *
     * avisos
     */
    public void Aviso(String pcCadena) {
        // This shows a non-cancelable alert whose only button dismisses it. The method then blocks
        // in a nested Looper.loop on the calling thread. Only a RuntimeException thrown out of a
        // dispatched message leaves that loop, and it is swallowed here.
        AlertDialog.Builder oDialogo = new AlertDialog.Builder(this);
        oDialogo.setTitle("Teradroid (Softejemplo)");
        oDialogo.setMessage(pcCadena);
        oDialogo.setCancelable(false);
        oDialogo.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo, int id) {
                dialogo.cancel();
                dialogo.dismiss();
            }
        });
        AlertDialog oDialogo2 = oDialogo.create();
        oDialogo2.show();
        try {
            Looper.loop();
        } catch (RuntimeException ignored) {

        }
    }

    /*
     *
     * sharedpreferences
     */
    public void CargaRetardoBT() {
        SharedPreferences preferencias = getSharedPreferences("parametros", MODE_PRIVATE);
        // Both delays default to 0 when the preferences were never saved, and in that case every
        // Retardo and every per-line delay is skipped.
        piRetardoBT = preferencias.getInt("retardobt", 0);
        piRetardoBTli = preferencias.getInt("retardobtli", 0);
    }

    /**
     *
     * COSA EPSON
     */
    private boolean initializeObject() {
        // When the Printer constructor throws, mPrinter keeps its previous value (null on first
        // use), and every Epson step below returns false. onCreate ignores the boolean.
        try {
            // serie de impresora y modelo de idioma
            mPrinter = new Printer(6, 0, this);
        } catch (Exception e) {
            return false;
        }

        // Registering the activity as the receive listener is what routes the job result to
        // onPtrReceive once sendData completes.
        mPrinter.setReceiveEventListener(this);
        return true;
    }

    /**
     * The job is built in memory first and then connected and sent. The result is ignored by
     * ImpresionBT, so a failure here shows nothing to the user.
     */
    private boolean runPrintReceiptSequence() {
        if (!createReceiptData()) {
            return false;
        }

        if (!printData()) {
            return false;
        }

        return true;
    }

    private boolean createReceiptData() {
        Bitmap bm;
        int piCuentaImp;
        // The receipt logo is read from logo.jpg in the folder given by MdShared.FormaPathLOGO.
        // That is a different lookup from pcNomLogo, which the PDF uses.
        String pcPath = MdShared.FormaPathLOGO(getApplicationContext());
        File plik = new File(pcPath, "logo.jpg");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // If logo.jpg is missing, decodeFile returns null and the receipt is built without it.
        bm = BitmapFactory.decodeFile(plik.getAbsolutePath(), options);


        StringBuilder textData = new StringBuilder();

        // mPrinter is checked after the logo has been decoded. A missing printer object ends the
        // job before any command is buffered.
        if (mPrinter == null) {
            return false;
        }
        try {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);

            // color, modo, tramado, brillo y compresion del logo
            if (bm != null) mPrinter.addImage(bm, 0, 0,
                    bm.getWidth(),
                    bm.getHeight(),
                    1,
                    0,
                    0,
                    -2.0,
                    2);
            mPrinter.addTextAlign(Printer.ALIGN_LEFT);

            mPrinter.addFeedLine(1);

            textData.delete(0, textData.length());
            piLinYaImp = 0;

            Cursor cr;
            // Header rows of types C and D come first, ordered by type and then line, so every C
            // row precedes every D row.
            cr = db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                    "WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D'" +
                    "ORDER BY fcImpTip, fiImpLin", null);
            if (cr.moveToFirst()) {
                //recorremos el cursor hasta que no haya más registros
                String pcCondAlma="";
                do {
                    // The C row at fiImpLin 8 sets pcCondAlma, and the value carries over to every
                    // row read after it. For example, with C rows 1 to 10 and row 8 marked "s",
                    // rows 8, 9 and 10 and every D row each get a 40-dash line.
                    piCuentaImp = cr.getInt(1);
                    String pcTexto = cr.getString(3);
                    boolean plDivipor = (piCuentaImp == 8);
                    if (cr.getString(0).trim().equals("C") & plDivipor) {
                        pcCondAlma = cr.getString(2);
                    }
                    // ISOESP is applied only to header rows in this method. Body and footer text
                    // is added as stored.
                    pcTexto = ISOESP(pcTexto);
                    if (pcCondAlma.trim().equals("s")) {
                        textData.append(pcTexto + "\n");
                        String pcGuiones = MdShared.Repite("-", 40);
                        pcGuiones += "\n";
                        textData.append(pcGuiones);
                    } else {
                        textData.append(pcTexto + "\n");
                    }


                    // A nonzero per-line delay also runs here, although the text is only buffered
                    // and nothing is sent until printData.
                    if (piRetardoBTli != 0) {
                        Retardo(piRetardoBTli);
                    }


                } while (cr.moveToNext());
            }
            //cerramos el cursor
            cr.close();
            /*
             * Lineas de texto
             */
            cr = db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                    "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'N' OR " +
                    "TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'O' OR " +
                    "TmpImp.fcImpTip = 'P' ORDER BY fcImpTip, fiImpLin", null);
            if (cr.moveToFirst()) {
                //recorremos el cursor hasta que no haya más registros
                do {
                    // A body row is added only when its fiImpLin is greater than the number of
                    // rows added so far. If L rows are numbered 1 to 3 and M rows continue at 4
                    // and 5, every row passes. If the M rows restart at 1, they are all skipped.
                    piCuentaImp = cr.getInt(1);
                    //Si no hemos impreso d hasta aqui
                    boolean plImprime = (piCuentaImp > piLinYaImp);
                    if (plImprime) {
                        String pcTexto = cr.getString(3);
                        String pcCondicion = cr.getString(2);
                        // The conditions "d" and blank add the row the same way. Only "s" adds a
                        // 40-dash separator after the row.
                        if (pcCondicion.trim().equals("d")) {
                            pcTexto += "\n";
                            textData.append(pcTexto );
                        } else if (pcCondicion.trim().equals("s")) {
                            String pcGuiones;
                            pcTexto += "\n";
                            textData.append(pcTexto );
                            pcGuiones = MdShared.Repite("-", 40);
                            pcGuiones += "\n";
                            textData.append(pcGuiones);
                        } else {
                            pcTexto += "\n";
                            textData.append(pcTexto );
                        }


                        piLinYaImp += 1;

                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }

                        cr.getFloat(4);
                    }
                } while (cr.moveToNext());
            }
            cr.close();
            /*
             * linea visado historico
             */
            cr = db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                    "WHERE TmpImp.fcImpTip = 'V' " +
                    "ORDER BY fcImpTip, fiImpLin", null);
            // Footer rows of type V are added without the piLinYaImp test, so all of them are
            // printed.
            if (cr.moveToFirst()) {
                do {
                    String pcTexto = cr.getString(3);
                    String pcCondicion = cr.getString(2);
                    if (pcCondicion.trim().equals("d")) {
                        pcTexto += "\n";
                        textData.append(pcTexto );
                    } else if (pcCondicion.trim().equals("s")) {
                        pcTexto += "\n";
                        textData.append(pcTexto );
                        String pcGuiones = MdShared.Repite("-", 40);
                        pcGuiones += "\n";
                        textData.append(pcGuiones);
                    } else {
                       pcTexto += "\n";
                        textData.append(pcTexto );
                    }
                    if (piRetardoBTli != 0) {
                        Retardo(piRetardoBTli);
                    }
                } while (cr.moveToNext());
            }
            cr.close();

            // All the text goes to the printer buffer in one addText, followed by a cut with paper
            // feed. Nothing is sent until printData.
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());
            mPrinter.addCut(Printer.CUT_FEED);

        } catch (Exception e) {
            // On any failure the buffered commands are cleared, so that a half-built receipt does
            // not stay in mPrinter for the next attempt.
            mPrinter.clearCommandBuffer();
            return false;
        }

        return true;
    }

    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }

        // If the connect fails, the buffer is cleared. If sendData fails, the buffer is cleared
        // and the connection is dropped. After a successful send the connection stays open until
        // onPtrReceive runs disconnectPrinter.
        if (!connectPrinter()) {
            mPrinter.clearCommandBuffer();
            return false;
        }

        try {
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            mPrinter.clearCommandBuffer();
            try { mPrinter.disconnect(); } catch (Exception ignored) { }
            return false;
        }

        return true;
    }
    private boolean connectPrinter() {
        if (mPrinter == null) {
            return false;
        }

        try {
            // The target is the "BT:" address that findBT stored in pcDirEpson, with the library's
            // default timeout.
            mPrinter.connect(pcDirEpson, Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            return false;
        }


        return true;
    }
    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }

        // The loop retries the disconnect every DISCONNECT_INTERVAL ms for as long as the printer
        // answers ERR_PROCESSING, with no upper bound. Any other error ends the loop. Either way
        // the buffer is cleared afterwards and Salida closes the screen.
        while (true) {

            try {
                mPrinter.disconnect();
                break;
            } catch (final Exception e) {
                // Only the Epos2Exception status ERR_PROCESSING leads to a retry, and every other
                // exception type ends the loop.
                if (e instanceof Epos2Exception) {
                    //Note: If printer is processing such as printing and so on, the disconnect API returns ERR_PROCESSING.
                    if (((Epos2Exception) e).getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
                        try {
                            Thread.sleep(DISCONNECT_INTERVAL);
                        } catch (Exception ignored) {
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public synchronized void run() {
                            }
                        });
                        break;
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public synchronized void run() {
                        }
                    });
                    break;
                }
            }
        }
        mPrinter.clearCommandBuffer();
        Salida();
    }

    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        // The callback switches to the main thread to handle the status, then starts a new thread
        // for disconnectPrinter, so that its 500 ms retry sleeps do not block the UI.
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {

                dispPrinterWarnings(status);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        disconnectPrinter();
                    }
                }).start();
            }
        });
    }
    private void dispPrinterWarnings(PrinterStatusInfo status) {
    }

    /**
     * This is the 48-column print for printer type 3. Every line goes through the library's
     * ESCPOSPrinter. Blank margins surround the header (C/D), the body (L, M, N, Q, R, O, P) and
     * the footer (V), and the task then feeds 4 lines and cuts the paper.
     */
    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();

        }

        @Override
        protected Integer doInBackground(String... arg0) {
            // The task opens its own database connection on the background thread instead of using
            // the activity's db.
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            escposPrinter = new ESCPOSPrinter();
            String pcTexto;
            int piCuentaImp;

            try {
                Retardo(piRetardoBT);
                piLinYaImp = 0;
                pcTexto = MdShared.Repite(" ", 48);
                // Three blank 48-character lines are sent before and after the data as top and
                // bottom margin on the smaller Dravalor printer.
                escposPrinter.printNormal(pcTexto);
                escposPrinter.printNormal(pcTexto);
                escposPrinter.printNormal(pcTexto);

                Cursor cr;
                cr = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D'" +
                        "ORDER BY fcImpTip, fiImpLin", null);
                if (cr.moveToFirst()) {
                    //recorremos el cursor hasta que no haya más registros
                    do {
                        piCuentaImp = cr.getInt(1);
                        pcTexto = cr.getString(3);
                        boolean plDivipor = (piCuentaImp == 8);
                        // Here C row 8 only gets an extra newline. Unlike createReceiptData, each
                        // row's own condition decides whether a 48-dash line follows.
                        if (cr.getString(0).trim().equals("C") & plDivipor) {
                            pcTexto += "\n";
                        }
                        String pcCondicion = cr.getString(2);
                        pcTexto = ISOESP(pcTexto);
                        if (pcCondicion.trim().equals("s")) {
                            escposPrinter.printNormal(pcTexto);
                            String pcGuiones = MdShared.Repite("-", 48);
                            escposPrinter.printNormal(pcGuiones);
                        } else {
                            escposPrinter.printNormal(pcTexto);
                        }
                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }


                    } while (cr.moveToNext());
                }
                //cerramos el cursor
                cr.close();
                /*
                 * Lineas de texto
                 */
                cr = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'N' OR " +
                        "TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'O' OR " +
                        "TmpImp.fcImpTip = 'P' ORDER BY fcImpTip, fiImpLin", null);
                if (cr.moveToFirst()) {
                    //recorremos el cursor hasta que no haya más registros
                    do {
                        // The same piLinYaImp rule as createReceiptData applies. The counter is
                        // reset to 0 at the start of the task, so a second run prints every row
                        // again.
                        piCuentaImp = cr.getInt(1);
                        //Si no hemos impreso d hasta aqui
                        boolean plImprime = (piCuentaImp > piLinYaImp);
                        if (plImprime) {
                            pcTexto = cr.getString(3);
                            pcTexto = pcTexto + "\n";
                            String pcCondicion = cr.getString(2);
                            if (pcCondicion.trim().equals("d")) {
                                escposPrinter.printNormal(pcTexto);
                            } else if (pcCondicion.trim().equals("s")) {
                                escposPrinter.printNormal(pcTexto);
                                String pcGuiones = MdShared.Repite("-", 48);
                                escposPrinter.printNormal(pcGuiones);
                            } else {
                                escposPrinter.printNormal(pcTexto);
                            }


                            piLinYaImp += 1;

                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }

                            cr.getFloat(4);
                        }
                    } while (cr.moveToNext());
                }
                cr.close();
                /*
                 * linea visado historico
                 */
                cr = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'V' " +
                        "ORDER BY fcImpTip, fiImpLin", null);
                // All footer rows are printed, and an "s" row also gets a 48-dash line.
                if (cr.moveToFirst()) {
                    do {
                        pcTexto = cr.getString(3);
                        pcTexto = pcTexto + "\n";
                        String pcCondicion = cr.getString(2);
                        if (pcCondicion.trim().equals("d")) {
                            escposPrinter.printNormal(pcTexto);
                        } else if (pcCondicion.trim().equals("s")) {
                            escposPrinter.printNormal(pcTexto);
                            String pcGuiones = MdShared.Repite("-", 48);
                            escposPrinter.printNormal(pcGuiones);
                        } else {
                            escposPrinter.printNormal(pcTexto);
                        }
                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                    } while (cr.moveToNext());
                }
                cr.close();
                pcTexto = MdShared.Repite(" ", 48);
                escposPrinter.printNormal(pcTexto);
                escposPrinter.printNormal(pcTexto);
                escposPrinter.printNormal(pcTexto);
                // After the three blank bottom lines come four line feeds and the cut.
                // plImprimiendo is set only when that whole sequence completed without an
                // exception.
                escposPrinter.lineFeed(4);
                escposPrinter.cutPaper();

                plImprimiendo = true;
            } catch (NullPointerException e1) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e1.getMessage();
            } catch (Exception e2) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e2.getMessage();
            }
            return null;
        }

        /**
         * This task dismisses progress itself because type 3 has no listener thread. A blank
         * message leads to the blocking confirmation dialog, where Sí runs Salida.
         */
        @Override
        protected void onPostExecute(Integer unused) {
            String pcTipo = "";
            Retardo(piRetardoBT);
            progress.dismiss();
            String pcMensaje = pcERROR_MENS;
            // Codes 3 to 9 pick a label, and any other code leaves it empty. For code 8 with the
            // message "Imprimiendo x", the alert reads "ERROR IMPRESION-(Imprimiendo en
            // dispositivo)Imprimiendo x".
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    pcTipo = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    pcTipo = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    pcTipo = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    pcTipo = "(Cerrando dispositivo)";
                    break;
            }
            if (!pcMensaje.trim().equals("")) {
                Aviso("ERROR IMPRESION-" + pcTipo + pcMensaje);
            } else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }

    /**
     * This is the 60-column type 3 print selected when the device name contains "SW_". It sends
     * the same three sections as ImprimiendoBT3, but without the bottom margin lines.
     */
    private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();

        }

        @Override
        protected Integer doInBackground(String... arg0) {
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            escposPrinter = new ESCPOSPrinter();
            String pcTexto;
            int piCuentaImp;

            try {
                Retardo(piRetardoBT);
                piLinYaImp = 0;
                // The three top margin lines are 60 spaces each, with an explicit "\n" each.
                pcTexto = MdShared.Repite(" ", 60);
                escposPrinter.printNormal(pcTexto+"\n");
                escposPrinter.printNormal(pcTexto+"\n");
                escposPrinter.printNormal(pcTexto+"\n");

                Cursor cr;
                cr = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D'" +
                        "ORDER BY fcImpTip, fiImpLin", null);
                if (cr.moveToFirst()) {
                    //recorremos el cursor hasta que no haya más registros
                    do {
                        piCuentaImp = cr.getInt(1);
                        pcTexto = cr.getString(3);
                        boolean plDivipor = (piCuentaImp == 8);
                        if (cr.getString(0).trim().equals("C") & plDivipor) {
                            pcTexto += "\n";
                        }
                        String pcCondicion = cr.getString(2);
                        // ISOESP runs on the header text before the newline is added, so "AÑO" is
                        // sent as "      ANO\n".
                        pcTexto = ISOESP(pcTexto) + "\n";
                        if (pcCondicion.trim().equals("s")) {
                            // On the wide Dravalor, every line and separator is shifted six spaces
                            // right and ends with an explicit "\n".
                            pcTexto = "      " + pcTexto;
                            escposPrinter.printNormal(pcTexto);
                            String pcGuiones = MdShared.Repite("-", 60);
                            pcGuiones += "\n";
                            pcGuiones = "      " + pcGuiones;
                            escposPrinter.printNormal(pcGuiones);
                        } else {
                            pcTexto = "      " + pcTexto;
                            escposPrinter.printNormal(pcTexto);
                        }
                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }


                    } while (cr.moveToNext());
                }
                //cerramos el cursor
                cr.close();
                /*
                 * Lineas de texto
                 */
                cr = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'N' OR " +
                        "TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'O' OR " +
                        "TmpImp.fcImpTip = 'P' ORDER BY fcImpTip, fiImpLin", null);
                if (cr.moveToFirst()) {
                    //recorremos el cursor hasta que no haya más registros
                    do {
                        piCuentaImp = cr.getInt(1);
                        //Si no hemos impreso d hasta aqui
                        boolean plImprime = (piCuentaImp > piLinYaImp);
                        if (plImprime) {
                            pcTexto = cr.getString(3);
                            pcTexto = pcTexto + "\n";
                            String pcCondicion = cr.getString(2);
                            if (pcCondicion.trim().equals("d")) {
                                pcTexto = "      " + pcTexto;
                                escposPrinter.printNormal(pcTexto);
                            } else if (pcCondicion.trim().equals("s")) {
                                pcTexto = "      " + pcTexto;
                                escposPrinter.printNormal(pcTexto);
                                String pcGuiones = MdShared.Repite("-", 60);
                                pcGuiones += "\n";
                                pcGuiones = "      " + pcGuiones;
                                escposPrinter.printNormal(pcGuiones);
                            } else {
                                pcTexto = "      " + pcTexto;
                                escposPrinter.printNormal(pcTexto);
                            }


                            piLinYaImp += 1;

                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }

                            cr.getFloat(4);
                        }
                    } while (cr.moveToNext());
                }
                cr.close();
                /*
                 * linea visado historico
                 */
                cr = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'V' " +
                        "ORDER BY fcImpTip, fiImpLin", null);
                if (cr.moveToFirst()) {
                    do {
                        pcTexto = cr.getString(3);
                        pcTexto = pcTexto + "\n";
                        String pcCondicion = cr.getString(2);
                        if (pcCondicion.trim().equals("d")) {
                            pcTexto = "      " + pcTexto;
                            escposPrinter.printNormal(pcTexto);
                        } else if (pcCondicion.trim().equals("s")) {
                            pcTexto = "      " + pcTexto;
                            escposPrinter.printNormal(pcTexto);
                            String pcGuiones = MdShared.Repite("-", 60);
                            pcGuiones += "\n";
                            pcGuiones = "      " + pcGuiones;
                            escposPrinter.printNormal(pcGuiones);
                        } else {
                            pcTexto = "      " + pcTexto;
                            escposPrinter.printNormal(pcTexto);
                        }
                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                    } while (cr.moveToNext());
                }
                cr.close();
                // After the footer, the task feeds 4 lines and cuts, with no blank margin lines.
                escposPrinter.lineFeed(4);
                escposPrinter.cutPaper();

                plImprimiendo = true;
            } catch (NullPointerException e1) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e1.getMessage();
            } catch (Exception e2) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e2.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer unused) {
            String pcTipo = "";
            Retardo(piRetardoBT);
            progress.dismiss();
            String pcMensaje = pcERROR_MENS;
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    pcTipo = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    pcTipo = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    pcTipo = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    pcTipo = "(Cerrando dispositivo)";
                    break;
            }
            // On success this task shows nothing and does not ask for confirmation. On error
            // AvisoSale blocks until Aceptar, which runs Salida.
            if (!pcMensaje.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", pcTipo, pcMensaje);
            }
        }
        
    }

    /**
     * This is the print for printer type 2. It writes raw bytes straight to mmOutputStream at 48
     * columns, and the listener thread closes the progress dialog once plEmpieza is set.
     */
    private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();

        }

        @Override
        protected Integer doInBackground(String... arg0) {
            // The task's own database connection is opened here, separate from the activity's db.
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            String pcTexto;
            int piCuentaImp;
            try {
                Retardo(piRetardoBT);
                piLinYaImp = 0;
                // The row texts, the 48-space pads and the dash runs are written exactly as
                // stored, and no newline is added to any of them.
                pcTexto = MdShared.Repite(" ", 48);
                mmOutputStream.write(pcTexto.getBytes());
                mmOutputStream.write(pcTexto.getBytes());
                mmOutputStream.write(pcTexto.getBytes());
                Cursor cr;
                cr = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D'" +
                        "ORDER BY fcImpTip, fiImpLin", null);
                if (cr.moveToFirst()) {
                    //recorremos el cursor hasta que no haya más registros
                    String pcCondAlma = "";
                    do {
                        piCuentaImp = cr.getInt(1);
                        pcTexto = cr.getString(3);
                        boolean plDivipor = (piCuentaImp == 8);
                        if (cr.getString(0).trim().equals("C") & plDivipor) {
                            pcCondAlma = cr.getString(2);
                        }
                        pcTexto = ISOESP(pcTexto);
                        if (pcCondAlma.trim().equals("s")) {
                            mmOutputStream.write(pcTexto.getBytes());
                            String pcGuiones = MdShared.Repite("-", 48);
                            mmOutputStream.write(pcGuiones.getBytes());

                        } else {
                            mmOutputStream.write(pcTexto.getBytes());
                        }

                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                    } while (cr.moveToNext());
                }
                cr.close();
                cr = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'N' OR " +
                        "TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'O' OR " +
                        "TmpImp.fcImpTip = 'P' ORDER BY fcImpTip, fiImpLin", null);
                if (cr.moveToFirst()) {
                    //recorremos el cursor hasta que no haya más registros
                    do {
                        // Body rows follow the piLinYaImp rule: a row is written only if its
                        // fiImpLin is greater than the number already written.
                        piCuentaImp = cr.getInt(1);
                        //Si no hemos impreso d hasta aqui
                        boolean plImprime = (piCuentaImp > piLinYaImp);
                        if (plImprime) {
                            pcTexto = cr.getString(3);
                            String pcCondicion = cr.getString(2);
                            if (pcCondicion.trim().equals("d")) {
                                mmOutputStream.write(pcTexto.getBytes());
                            } else if (pcCondicion.trim().equals("s")) {

                                mmOutputStream.write(pcTexto.getBytes());
                                String pcGuiones = MdShared.Repite("-", 48);
                                mmOutputStream.write(pcGuiones.getBytes());
                            } else {
                                mmOutputStream.write(pcTexto.getBytes());
                            }


                            piLinYaImp += 1;

                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }

                            cr.getFloat(4);
                        }
                    } while (cr.moveToNext());
                }
                cr.close();
                /*
                 * linea visado hitorico
                 */
                cr = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'V' " +
                        "ORDER BY fcImpTip, fiImpLin", null);
                // Footer rows are written without the piLinYaImp test.
                if (cr.moveToFirst()) {
                    do {
                        pcTexto = cr.getString(3);
                        String pcCondicion = cr.getString(2);
                        if (pcCondicion.trim().equals("d")) {
                            mmOutputStream.write(pcTexto.getBytes());
                        } else if (pcCondicion.trim().equals("s")) {
                            mmOutputStream.write(pcTexto.getBytes());
                            String pcGuiones = MdShared.Repite("-", 48);
                            mmOutputStream.write(pcGuiones.getBytes());
                        } else {
                            mmOutputStream.write(pcTexto.getBytes());
                        }

                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                    } while (cr.moveToNext());
                }
                cr.close();
                pcTexto = MdShared.Repite(" ", 48);
                mmOutputStream.write(pcTexto.getBytes());
                mmOutputStream.write(pcTexto.getBytes());
                mmOutputStream.write(pcTexto.getBytes());
                // plEmpieza tells the listener thread that all data has been written. It stops at
                // the next moment with no input pending and dismisses progress.
                plEmpieza = true;
                plImprimiendo = true;
            } catch (NullPointerException e1) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e1.getMessage();
            } catch (Exception e2) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e2.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer unused) {

            String pcTipo = "";
            Retardo(piRetardoBT);
            String pcMensaje = pcERROR_MENS;
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    pcTipo = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    pcTipo = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    pcTipo = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    pcTipo = "(Cerrando dispositivo)";
                    break;
            }
            // onPostExecute leaves progress alone because the listener thread dismisses it. A
            // blank message opens the confirmation dialog.
            if (!pcMensaje.trim().equals("")) {
                Aviso("ERROR IMPRESION-" + pcTipo + pcMensaje);
            } else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }

    /**
     * This is the paged print for printer type 1. For each non-zero entry of piLinporPag it
     * reprints the header, prints up to that many body lines, and then feeds blank lines up to
     * piXXPapel. The last page also carries the footer rows (V).
     */
    private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();

        }

        @Override
        protected Integer doInBackground(String... arg0) {
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            String pcTexto;
            int piCuentaImp;
            try {
                Retardo(piRetardoBT);
                piLinYaImp = 0;
                // piP is the page number that is added to C row 8 on each page.
                int piP = 0;
                // The loop walks up to 50 entries, and each non-zero entry prints a page.
                // piLinporPag[i + 1] is read to tell whether the page is the last one.
                for (int i = 0; i < 50; i++) {
                    if (piLinporPag[i] != 0) {
                        piP += 1;
                        Cursor cr;
                        cr = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                                "WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D'" +
                                "ORDER BY fcImpTip, fiImpLin", null);
                        // piPrinco counts every line emitted on the current page, including
                        // header, body, feeds and footer, so that the final feed can fill the page
                        // up to piXXPapel.
                        int piPrinco = 0;
                        if (cr.moveToFirst()) {
                            //recorremos el cursor hasta que no haya más registros
                            do {
                                piCuentaImp = cr.getInt(1);
                                pcTexto = cr.getString(3);
                                boolean plDivipor = (piCuentaImp == 8);
                                if (cr.getString(0).trim().equals("C") & plDivipor) {
                                    // The page number is appended to C row 8 in two digits, so
                                    // page 3 adds "Pag:03".
                                    pcTexto = pcTexto + "Pag:" + String.format(Locale.getDefault(),"%02d",piP);
                                }
                                pcTexto = pcTexto + "\n";
                                String pcCondicion = cr.getString(2);
                                pcTexto = ISOESP(pcTexto);
                                if (pcCondicion.trim().equals("s")) {
                                    pSUBRASI();
                                    mmOutputStream.write(pcTexto.getBytes());
                                    pSUBRANO();
                                } else {
                                    mmOutputStream.write(pcTexto.getBytes());
                                }
                                piPrinco += 1;

                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
                                }
                            } while (cr.moveToNext());
                        }
                        cr.close();
                        int piFin;
                        // With license "ALI", R rows are left out of the body pages and printed in
                        // a separate block only on the last page.
                        if (pcShLicencia.trim().equals("ALI")) {
                            Cursor cr2;
                            cr2 = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                                    "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'N' " +
                                    " OR TmpImp.fcImpTip = 'Q' " +
                                    " OR TmpImp.fcImpTip = 'O' OR TmpImp.fcImpTip = 'P' ORDER BY fcImpTip, fiImpLin", null);
                            // piLinea counts the body lines on this page. Each page runs a fresh
                            // query and skips rows already printed through piLinYaImp. With 20
                            // lines per page and rows numbered 1 to 45, page 1 prints rows 1 to 20
                            // and page 2 prints rows 21 to 40.
                            int piLinea = 0;
                            if (cr2.moveToFirst()) {
                                // The do-while stops when the cursor runs out or piLinea reaches
                                // piLinporPag[i]. Rows already printed still advance the cursor
                                // but add nothing.
                                do {
                                    //Si no hemos impreso d hasta aqui
                                    piCuentaImp = cr2.getInt(1);
                                    boolean plImprime = (piCuentaImp > piLinYaImp);
                                    if (plImprime) {
                                        pcTexto = cr2.getString(3);
                                        pcTexto = pcTexto + "\n";
                                        String pcCondicion = cr2.getString(2);
                                        if (pcCondicion.trim().equals("d")) {
                                            pDOBLESI();
                                            mmOutputStream.write(pcTexto.getBytes());
                                            pDOBLENO();
                                        } else if (pcCondicion.trim().equals("s")) {
                                            pSUBRASI();
                                            mmOutputStream.write(pcTexto.getBytes());
                                            pSUBRANO();
                                        } else {
                                            mmOutputStream.write(pcTexto.getBytes());
                                        }
                                        piLinYaImp += 1;
                                        piLinea += 1;
                                        piPrinco += 1;
                                        if (piRetardoBTli != 0) {
                                            Retardo(piRetardoBTli);
                                        }

                                        cr2.getFloat(4);
                                    }
                                } while (cr2.moveToNext() && piLinea < piLinporPag[i]);
                            }
                            cr2.close();
                            // A page that ended short is padded with pSALTA(piHueco − (piLinea −
                            // 5)). With piHueco 30 and piLinea 12 that is pSALTA(23).
                            if (piLinea < piLinporPag[i]) {
                                pSALTA(piHueco - (piLinea - 5));
                            }
                            // On the last page the R rows are printed after the body, limited to
                            // piLinporPag[i] lines. They are still subject to the piLinYaImp test.
                            if (piLinporPag[i + 1] == 0) {
                                Cursor cr3;
                                cr3 = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                                        "WHERE TmpImp.fcImpTip = 'R'  ORDER BY fcImpTip, fiImpLin", null);
                                if (cr3.moveToFirst()) {

                                    //recorremos el cursor hasta que no haya más registros
                                    int piRes = 0;
                                    // piRes counts the R rows printed on this page, and the loop
                                    // ends when the cursor runs out or piRes reaches
                                    // piLinporPag[i].
                                    do {
                                        piCuentaImp = cr3.getInt(1);
                                        //Si no hemos impreso d hasta aqui
                                        boolean plImprime = (piCuentaImp > piLinYaImp);
                                        if (plImprime) {
                                            pcTexto = cr3.getString(3);
                                            pcTexto = pcTexto + "\n";
                                            String pcCondicion = cr3.getString(2);
                                            if (pcCondicion.trim().equals("d")) {
                                                pDOBLESI();
                                                mmOutputStream.write(pcTexto.getBytes());
                                                pDOBLENO();
                                            } else if (pcCondicion.trim().equals("s")) {
                                                pSUBRASI();
                                                mmOutputStream.write(pcTexto.getBytes());
                                                pSUBRANO();
                                            } else {
                                                mmOutputStream.write(pcTexto.getBytes());
                                            }
                                            piLinYaImp += 1;
                                            piRes += 1;
                                            piPrinco += 1;
                                            if (piRetardoBTli != 0) {
                                                Retardo(piRetardoBTli);
                                            }

                                            cr3.getFloat(4);
                                        }
                                    } while (cr3.moveToNext() && piRes < piLinporPag[i]);
                                }
                                cr3.close();
                                // The gap after the R rows is fed with pSALTA(piHueco −
                                // piLinporPag[i]). With piHueco 30 and 12 lines on this page it
                                // feeds 18 and adds 18 to piPrinco.
                                if (piLinporPag[i] == piHueco && piLinporPag[i + 1] != 0) {
                                    pSALTA(1);
                                    piPrinco += 1;
                                } else {
                                    if ((piHueco - piLinporPag[i]) != 0) {
                                        pSALTA(piHueco - piLinporPag[i]);
                                        piPrinco += piHueco - piLinporPag[i];
                                    }
                                }
                            }
                        } else {
                            Cursor cr2;
                            cr2 = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                                    "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'N' " +
                                    " OR TmpImp.fcImpTip = 'Q' " +
                                    " OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'O' OR TmpImp.fcImpTip = 'P' ORDER BY fcImpTip, fiImpLin", null);
                            // Without "ALI", R rows are part of the ordinary body query. The page
                            // stops when the cursor runs out or piLinea reaches piLinporPag[i].
                            int piLinea = 0;
                            if (cr2.moveToFirst()) {
                                //recorremos el cursor hasta que no haya más registros
                                do {
                                    piCuentaImp = cr2.getInt(1);
                                    //Si no hemos impreso d hasta aqui
                                    boolean plImprime = (piCuentaImp > piLinYaImp);
                                    if (plImprime) {
                                        pcTexto = cr2.getString(3);
                                        pcTexto = pcTexto + "\n";
                                        String pcCondicion = cr2.getString(2);
                                        if (pcCondicion.trim().equals("d")) {
                                            pDOBLESI();
                                            mmOutputStream.write(pcTexto.getBytes());
                                            pDOBLENO();
                                        } else if (pcCondicion.trim().equals("s")) {
                                            pSUBRASI();
                                            mmOutputStream.write(pcTexto.getBytes());
                                            pSUBRANO();
                                        } else {
                                            mmOutputStream.write(pcTexto.getBytes());
                                        }
                                        piLinYaImp += 1;
                                        piLinea += 1;
                                        piPrinco += 1;
                                        if (piRetardoBTli != 0) {
                                            Retardo(piRetardoBTli);
                                        }

                                        cr2.getFloat(4);
                                    }
                                } while (cr2.moveToNext() && piLinea < piLinporPag[i]);
                            }
                            cr2.close();
                            // A full page that is followed by another gets one blank line.
                            // Otherwise the page is padded by the difference. With piHueco 30, a
                            // last page of 30 lines gets no feed, and a last page of 25 lines gets
                            // pSALTA(5).
                            if (piLinporPag[i] == piHueco && piLinporPag[i + 1] != 0) {
                                pSALTA(1);
                                piPrinco += 1;
                            } else {
                                if ((piHueco - piLinporPag[i]) != 0) {
                                    pSALTA(piHueco - piLinporPag[i]);
                                    piPrinco += piHueco - piLinporPag[i];
                                }
                            }
                        }
                        // Only the last page prints the V footer rows, and each of them counts
                        // toward piPrinco.
                        if (piLinporPag[i + 1] == 0) {
                            Cursor cr3;
                            cr3 = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                                    "WHERE TmpImp.fcImpTip = 'V' ORDER BY fcImpTip, fiImpLin", null);
                            if (cr3.moveToFirst()) {
                                //recorremos el cursor hasta que no haya más registros
                                do {
                                    pcTexto = cr3.getString(3);
                                    pcTexto = pcTexto + "\n";
                                    String pcCondicion = cr3.getString(2);
                                    if (pcCondicion.trim().equals("d")) {
                                        pDOBLESI();
                                        mmOutputStream.write(pcTexto.getBytes());
                                        pDOBLENO();
                                    } else if (pcCondicion.trim().equals("s")) {
                                        pSUBRASI();
                                        mmOutputStream.write(pcTexto.getBytes());
                                        pSUBRANO();
                                    } else {
                                        mmOutputStream.write(pcTexto.getBytes());
                                    }

                                    piPrinco += 1;

                                    if (piRetardoBTli != 0) {
                                        Retardo(piRetardoBTli);
                                    }
                                } while (cr3.moveToNext());
                            }
                            cr3.close();
                            // The page is filled up to the full paper length. With piXXPapel 60
                            // and piPrinco 52, pSALTA(8) runs. A negative value reaches pSALTA,
                            // which sends nothing.
                            piFin = piXXPapel - piPrinco;
                            if (piFin != 0) {
                                pSALTA(piXXPapel - piPrinco);
                            }
                        } else {
                            piFin = piXXPapel - piPrinco;
                            if (piFin != 0) {
                                pSALTA(piXXPapel - piPrinco);
                            }
                        }
                    }
                }
                // plEmpieza is set only after every page has been written, so the listener thread
                // does not stop while pages are still being sent.
                plEmpieza = true;
                plImprimiendo = true;
            } catch (NullPointerException e1) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e1.getMessage();
            } catch (Exception e2) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e2.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer unused) {

            Retardo(piRetardoBT);
            String pcTipo = "";
            String pcMensaje = pcERROR_MENS;
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    pcTipo = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    pcTipo = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    pcTipo = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    pcTipo = "(Cerrando dispositivo)";
                    break;
            }
            if (!pcMensaje.trim().equals("")) {
                Aviso("ERROR IMPRESION-" + pcTipo + pcMensaje);
            } else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }

    /**
     * This is the unpaged 60-column print for printer type 1 when plK419 is set. It writes raw
     * text to the socket, adding a 60-dash line after each "s" row, and sends no margins and no
     * cut.
     */
    private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();

        }

        @Override
        protected Integer doInBackground(String... arg0) {
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            String pcTexto;
            int piCuentaImp;
            try {
                Retardo(piRetardoBT);
                piLinYaImp = 0;
                Cursor cr;
                cr = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D'" +
                        "ORDER BY fcImpTip, fiImpLin", null);
                if (cr.moveToFirst()) {
                    //recorremos el cursor hasta que no haya más registros
                    do {
                        piCuentaImp = cr.getInt(1);
                        pcTexto = cr.getString(3);
                        boolean plDivipor = (piCuentaImp == 8);
                        if (cr.getString(0).trim().equals("C") & plDivipor) {
                            pcTexto += "\n";
                        }
                        String pcCondicion = cr.getString(2);
                        // ISOESP runs before the newline is added. C row 8 can therefore end with
                        // two newlines, its own and this one.
                        pcTexto = ISOESP(pcTexto) + "\n";
                        if (pcCondicion.trim().equals("s")) {
                            mmOutputStream.write(pcTexto.getBytes());
                            // The dash lines here end in '\n', unlike the 48-column ones in
                            // ImprimiendoBT2.
                            String pcGuiones = MdShared.Repite("-", 60) + "\n";
                            mmOutputStream.write(pcGuiones.getBytes());
                        } else {
                            mmOutputStream.write(pcTexto.getBytes());
                        }
                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                    } while (cr.moveToNext());
                }
                //cerramos el cursor
                cr.close();
                /*
                 * Lineas de texto
                 */
                cr = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'N' OR " +
                        "TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'O' OR " +
                        "TmpImp.fcImpTip = 'P' ORDER BY fcImpTip, fiImpLin", null);
                if (cr.moveToFirst()) {
                    //recorremos el cursor hasta que no haya más registros
                    do {
                        piCuentaImp = cr.getInt(1);
                        //Si no hemos impreso d hasta aqui
                        boolean plImprime = (piCuentaImp > piLinYaImp);
                        if (plImprime) {
                            pcTexto = cr.getString(3);
                            pcTexto = pcTexto + "\n";
                            String pcCondicion = cr.getString(2);
                            if (pcCondicion.trim().equals("d")) {

                                mmOutputStream.write(pcTexto.getBytes());
                            } else if (pcCondicion.trim().equals("s")) {
                                mmOutputStream.write(pcTexto.getBytes());
                                String pcGuiones = MdShared.Repite("-", 60) + "\n";
                                mmOutputStream.write(pcGuiones.getBytes());
                            } else {
                                mmOutputStream.write(pcTexto.getBytes());
                            }


                            piLinYaImp += 1;

                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }

                            cr.getFloat(4);
                        }
                    } while (cr.moveToNext());
                }
                cr.close();
                /*
                 * linea visado histórico
                 */
                cr = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'V' " +
                        "ORDER BY fcImpTip, fiImpLin", null);
                if (cr.moveToFirst()) {
                    do {
                        pcTexto = cr.getString(3);
                        pcTexto = pcTexto + "\n";
                        String pcCondicion = cr.getString(2);
                        if (pcCondicion.trim().equals("d")) {
                            mmOutputStream.write(pcTexto.getBytes());
                        } else if (pcCondicion.trim().equals("s")) {
                            mmOutputStream.write(pcTexto.getBytes());
                            String pcGuiones = MdShared.Repite("-", 60) + "\n";
                            mmOutputStream.write(pcGuiones.getBytes());
                        } else {
                            mmOutputStream.write(pcTexto.getBytes());
                        }
                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                    } while (cr.moveToNext());
                }
                cr.close();

                // plImprimiendo is set so that leaving asks for confirmation. This task does not
                // set plEmpieza.
                plImprimiendo = true;
            } catch (NullPointerException e1) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e1.getMessage();
            } catch (Exception e2) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e2.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer unused) {

            Retardo(piRetardoBT);
            String pcTipo = "";
            String pcMensaje = pcERROR_MENS;
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    pcTipo = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    pcTipo = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    pcTipo = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    pcTipo = "(Cerrando dispositivo)";
                    break;
            }
            // On success nothing is shown, so the screen stays open with the progress dialog as
            // the task left it.
            if (!pcMensaje.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", pcTipo, pcMensaje);
            }
        }
    }

    /*
     * busqueda y apertura del dispositivo bluetooth
     */
    private class Hilo extends AsyncTask<String, Integer, Integer> {

        /**
         * The search and connect get their own dialog, progress2. onPostExecute closes it before
         * any print task shows progress.
         */
        @Override
        protected void onPreExecute() {
            progress2.setTitle("leyendo información....");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false);
            progress2.setIndeterminate(true);
            progress2.show();
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            // The result is stored in the field so that ImpresionBT can read it later on the UI
            // thread.
            plFind = findBT();
            if (plFind) {
                // Type 3 was already connected through bluetoothPort inside findBT, so no socket
                // is opened for it and plOpen is forced to true.
                if (oAgente.getImpresora() != 3) {
                    plOpen = openBT();
                } else {
                    plOpen = true;
                }
                // A failed open becomes code 3, replacing whatever openBT stored.
                if (!plOpen) {
                    piERROR_CODE = 3;
                    pcERROR_MENS = "No se ha podido establecer conexion";
                }
            } else {
                // Any search failure becomes code 4 with a fixed message. For example, a missing
                // adapter leaves code 1 "No bluetooth adapter available", which this line turns
                // into code 4 "No encuentra dispositivo".
                piERROR_CODE = 4;
                pcERROR_MENS = "No encuentra dispositivo";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer unused) {
            progress2.dismiss();
            Retardo(piRetardoBT);
            String pcTipo = "";
            String pcMensaje = pcERROR_MENS;
            // In this task code 3 means a connection failure, while the print tasks label code 3
            // as a search failure.
            switch (piERROR_CODE) {
                case 3:
                    pcTipo = "(Error en la conexion bluetooth)";
                    break;
                case 4:
                    pcTipo = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    pcTipo = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    pcTipo = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    pcTipo = "(Cerrando dispositivo)";
                    break;
            }
            // Printing starts only when the message is blank. An error goes to AvisoSale, and its
            // Aceptar runs Salida and closes the screen.
            if (!pcMensaje.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", pcTipo, pcMensaje);
            } else {
                ImpresionBT();
            }
        }
    }

    /*=================
     * PDF
     * =================*/
    private class CreandoPDF2 extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBBDAdapter;
        private SQLiteDatabase dbb;

        @Override
        protected void onPreExecute() {

            progress.setTitle("Generando pdf....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();

        }

        @Override
        protected Integer doInBackground(String... arg0) {
            myBBBDAdapter = new GestorBD(getApplicationContext());
            dbb = myBBBDAdapter.getWritableDatabase();

            try {
                // The four bold Arial fonts (8, 6, 15 and 20 points) are stored in the fields
                // before any table builder runs, because TipoDocu and the row builders read them.
                arial = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);
                arialSmall = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);
                arial15 = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);

                arial20 = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);

                // This is a Letter-size page with 36-point (half-inch) margins on every side. That
                // leaves 612 − 72 = 540 points of text width, which matches the logo width below.
                Document miDoc = new Document(PageSize.LETTER);
                miDoc.setMargins(36, 36, 36, 36);
                // The output stream opens pcNomFac, whose name carries only the date, so a second
                // run on the same day overwrites the earlier file.
                PdfWriter.getInstance(miDoc,
                        new FileOutputStream(pcNomFac));
                miDoc.open();
                miDoc.newPage();
                try {
                    // The logo is stretched to 540 × 75 points whatever its own size. Only
                    // FileNotFoundException is ignored; any other image error goes to the outer
                    // catch and aborts the PDF.
                    Image logo = Image.getInstance(pcNomLogo);
                    logo.scaleAbsolute(540, 75);
                    miDoc.add(logo);
                } catch (FileNotFoundException ignored) {
                }

                miDoc.add(new Paragraph("     "));
                Cursor cr;
                String piFila8 = "";
                int piPage=0;
                // Pages hold 40 body rows. With piXXLin 95 this gives nlTotPag 3 and piPartePag
                // 15, so the loop makes 2 full pages and a last page of 15 follows. With 80 it
                // makes 2 full pages and no last page. With 30 the loop is skipped and one page of
                // 30 is made.
                int nlTotPag = (piXXLin / 40) + 1;
                int piPartePag = piXXLin % 40;
                // The PDF starts the counter at 1 and accepts rows with fiImpLin at or above it,
                // so the row numbered 1 is included.
                piLinYaImp = 1;//Liquidacion empieza por 1 (no hay cabeceras)
                if (nlTotPag > 1) {
                    for (int i = 0; i < (nlTotPag - 1); i++) {
                        piPage += 1;
                        // Each page starts with the header table, and its page number counts up
                        // from 1.
                        miDoc.add(CABPDF(piPage));
                        cr = dbb.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx," +
                                "               fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                                "                                                  FROM TmpImp " +
                                "WHERE TmpImp.fcImpTip = 'L'  OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'N' " +
                                "OR TmpImp.fcImpTip = 'R'" +
                                " OR TmpImp.fcImpTip = 'O' OR TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q'" +
                                " ORDER BY fcImpTip, fiImpLin", null);
                        String piFila1="";
                        String piFila2="";
                        String piFila3="";
                        String piFila4="";
                        String piFila5="";
                        String piFila6="";
                        String piFila7="";
                        if (cr.moveToFirst()) {
                            //recorremos el cursor hasta que no haya más registros
                            int piLinea=0;
                            // The page ends when the cursor runs out or piLinea reaches 41. The
                            // next page runs a new query and skips rows below piLinYaImp.
                            do {
                                int piLine = cr.getInt(1);
                                // Only rows at or above the counter are drawn. Each drawn row
                                // moves the counter up by one, so every page continues where the
                                // last one stopped.
                                if (piLine >= piLinYaImp) {
                                    piFila1 = cr.getString(4).trim();
                                    piFila2 = cr.getString(5).trim();
                                    piFila3 = cr.getString(6).trim();
                                    piFila4 = cr.getString(7).trim();
                                    piFila5 = cr.getString(8).trim();
                                    piFila6 = cr.getString(9).trim();
                                    piFila7 = cr.getString(10).trim();
                                    piFila8 = cr.getString(11).trim();
                                    // L rows with condition "s" become a TituDesglose title when
                                    // fcImpT1 is "R" and a TituDocYArt title otherwise. Other L
                                    // rows choose by fcImpT1: "T" gives a title bar, "D" a
                                    // desglose line, empty a spacer, and anything else a DocyArt
                                    // line.
                                    if (cr.getString(0).trim().equals("L")) {//linea de documento
                                        boolean plTitu = cr.getString(2).trim().equals("s");
                                        if (plTitu) {
                                            if (cr.getString(4).trim().equals("R")) {//tituDesglose
                                                Element CabeceraPart = TituDesglose(piFila2, piFila3, piFila4, piFila5, piFila6, piFila7, piFila8);
                                                miDoc.add(CabeceraPart);
                                            } else {//tituDocyArt
                                                Element CabeceraPart = TituDocYArt(piFila1, piFila2, piFila3, piFila4);
                                                miDoc.add(CabeceraPart);
                                            }
                                        } else {
                                            if (cr.getString(4).trim().equals("T")) {

                                                Element CabeceraPart = CabeceraPart(piFila2);
                                                miDoc.add(CabeceraPart);
                                            } else if (cr.getString(4).trim().equals("D")) {//tLINEDesglose
                                                Element lineaTabla = LINEAPDFDesglose(piFila2, piFila3, piFila4, piFila5, piFila6, piFila7, piFila8);
                                                miDoc.add(lineaTabla);
                                            } else if (cr.getString(4).trim().equals("")) {
                                                miDoc.add(new Paragraph("     "));
                                            } else {//tLINEDocyArt
                                                Element lineaTabla = LINEAPDFDocyArt(piFila1, piFila2, piFila3, piFila4);
                                                miDoc.add(lineaTabla);
                                            }
                                        }
                                    } else if (cr.getString(0).trim().equals("M")) {//linea de cobros y gastos
                                        boolean plTitu = cr.getString(2).trim().equals("s");
                                        if (plTitu) {//tituCobyGas
                                            Element CabeceraPart = TituCobyGas(piFila1, piFila2, piFila3);
                                            miDoc.add(CabeceraPart);
                                        } else {
                                            if (cr.getString(4).trim().equals("T")) {

                                                Element CabeceraPart = CabeceraPart(piFila2);
                                                miDoc.add(CabeceraPart);
                                            } else if (cr.getString(4).trim().equals("")) {
                                                miDoc.add(new Paragraph("     "));
                                            } else {//tLINECobyGas
                                                Element lineaTabla = LINEAPDFCobyGas(piFila1, piFila2, piFila3);
                                                miDoc.add(lineaTabla);
                                            }
                                        }
                                    } else if (cr.getString(0).trim().equals("N")) {//linea de linea documento
                                        boolean plTitu = cr.getString(2).trim().equals("s");
                                        if (plTitu) {//tituDocyArt
                                            Element CabeceraPart = TituDocYArt(piFila1, piFila2, piFila3, piFila4);
                                            miDoc.add(CabeceraPart);
                                        } else {
                                            if (cr.getString(4).trim().equals("T")) {

                                                Element CabeceraPart = CabeceraPart(piFila2);
                                                miDoc.add(CabeceraPart);
                                            } else if (cr.getString(4).trim().equals("")) {
                                                miDoc.add(new Paragraph("     "));
                                            } else {//tLINEDocyArt
                                                Element lineaTabla = LINEAPDFDocyArt(piFila1, piFila2, piFila3, piFila4);
                                                miDoc.add(lineaTabla);
                                            }
                                        }
                                    } else if (cr.getString(0).trim().equals("Q")) {//titu + linea documento
                                        boolean plTitu = cr.getString(2).trim().equals("s");
                                        if (plTitu) {//tituDocyArt
                                            Element CabeceraPart = TituDocYArt(piFila1, piFila2, piFila3, piFila4);
                                            miDoc.add(CabeceraPart);
                                        } else {
                                            if (cr.getString(4).trim().equals("T")) {

                                                Element CabeceraPart = CabeceraPart(piFila2);
                                                miDoc.add(CabeceraPart);
                                            } else if (cr.getString(4).trim().equals("")) {
                                                miDoc.add(new Paragraph("     "));
                                            } else {//tLINEDocyArt
                                                Element lineaTabla = LINEAPDFDocyArt(piFila1, piFila2, piFila3, piFila4);
                                                miDoc.add(lineaTabla);
                                            }
                                        }
                                    } else if (cr.getString(0).trim().equals("O")) {//linea de novisitado
                                        boolean plTitu = cr.getString(2).trim().equals("s");
                                        if (plTitu) {//tituLinsinvisita
                                            Element CabeceraPart = TituLinSinvisita(piFila1, piFila2, piFila3);
                                            miDoc.add(CabeceraPart);
                                        } else {
                                            if (cr.getString(4).trim().equals("T")) {

                                                Element CabeceraPart = CabeceraPart(piFila2);
                                                miDoc.add(CabeceraPart);
                                            } else if (cr.getString(4).trim().equals("")) {
                                                miDoc.add(new Paragraph("     "));
                                            } else {//tLINENovisitado
                                                Element lineaTabla = LINEAPDFNovisitado(piFila1, piFila2, piFila3);
                                                miDoc.add(lineaTabla);
                                            }
                                        }
                                    } else if (cr.getString(0).trim().equals("R")) {//linea de resumen
                                        boolean plTitu = cr.getString(2).trim().equals("s");
                                        if (plTitu) {//tituResumen
                                            Element CabeceraPart = TituResumen(piFila1, piFila2, piFila3, piFila4, piFila5, piFila6, piFila7);
                                            miDoc.add(CabeceraPart);
                                        } else {
                                            if (cr.getString(4).trim().equals("T")) {

                                                Element CabeceraPart = CabeceraPart(piFila2);
                                                miDoc.add(CabeceraPart);
                                            } else if (cr.getString(4).trim().equals("")) {
                                                miDoc.add(new Paragraph("     "));
                                            } else {//tLINEResumen
                                                Element lineaTabla = LINEAPDFResumen(piFila1, piFila2, piFila3, piFila4, piFila5, piFila6, piFila7);
                                                miDoc.add(lineaTabla);
                                            }
                                        }
                                    } else if (cr.getString(0).trim().equals("P")) {//incidencias
                                        // P rows ignore the condition column: fcImpT1 "T" makes a
                                        // title bar from fcImpT2, and any other row prints fcImpT1
                                        // alone.
                                        boolean plTitu = (cr.getString(4).trim().equals("T"));
                                        if (plTitu) {

                                            Element CabeceraPart = CabeceraPart(piFila2);
                                            miDoc.add(CabeceraPart);
                                        } else {
                                            Element lineaTabla = LINEAPDFIncidencia(piFila1);
                                            miDoc.add(lineaTabla);
                                        }
                                    }
                                    piLinYaImp += 1;
                                    piLinea += 1;
                                }
                            } while (cr.moveToNext() && piLinea < 41);
                        }
                        cr.close();
                        // A new page is opened after each loop page, except after the last one
                        // when no partial page follows. With piXXLin 80 the second page ends the
                        // document with no blank page after it.
                        if (piPartePag != 0 || piPage != nlTotPag - 1) {
                            miDoc.newPage();
                        }
                    }//todas la hojas del medio
                }
                // The partial last page uses the same dispatch as the loop pages. It stops after
                // piPartePag + 1 drawn rows or when the cursor runs out.
                if (piPartePag != 0) {//ultima hoja
                    piPage += 1;
                    miDoc.add(CABPDF(piPage));
                    String piFila1="";
                    String piFila2="";
                    String piFila3="";
                    String piFila4="";
                    String piFila5="";
                    String piFila6="";
                    String piFila7="";
                    cr = dbb.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx," +
                            " fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                            "                                  FROM TmpImp " +
                            "WHERE TmpImp.fcImpTip = 'L'  OR TmpImp.fcImpTip = 'M' " +
                            "OR TmpImp.fcImpTip = 'N' OR TmpImp.fcImpTip = 'O' OR TmpImp.fcImpTip = 'P' " +
                            "OR TmpImp.fcImpTip = 'R'" +
                            " OR TmpImp.fcImpTip = 'Q'" +
                            " ORDER BY fcImpTip, fiImpLin", null);
                    if (cr.moveToFirst()) {
                        //recorremos el cursor hasta que no haya más registros
                        int piLinea=0;
                        do {
                            int piLine = cr.getInt(1);
                            if (piLine >= piLinYaImp) {
                                piFila1 = cr.getString(4).trim();
                                piFila2 = cr.getString(5).trim();
                                piFila3 = cr.getString(6).trim();
                                piFila4 = cr.getString(7).trim();
                                piFila5 = cr.getString(8).trim();
                                piFila6 = cr.getString(9).trim();
                                piFila7 = cr.getString(10).trim();
                                piFila8 = cr.getString(11).trim();
                                if (cr.getString(0).trim().equals("L")) {//linea de documento
                                    boolean plTitu = cr.getString(2).trim().equals("s");
                                    if (plTitu) {
                                        if (cr.getString(4).trim().equals("R")) {
                                            Element CabeceraPart = TituDesglose(piFila2, piFila3, piFila4, piFila5, piFila6, piFila7, piFila8);
                                            miDoc.add(CabeceraPart);
                                        } else {
                                            Element CabeceraPart = TituDocYArt(piFila1, piFila2, piFila3, piFila4);
                                            miDoc.add(CabeceraPart);
                                        }
                                    } else {
                                        if (cr.getString(4).trim().equals("T")) {

                                            Element CabeceraPart = CabeceraPart(piFila2);
                                            miDoc.add(CabeceraPart);
                                        } else if (cr.getString(4).trim().equals("D")) {//tLINEDesglose
                                            Element lineaTabla = LINEAPDFDesglose(piFila2, piFila3, piFila4, piFila5, piFila6, piFila7, piFila8);
                                            miDoc.add(lineaTabla);
                                        } else if (cr.getString(4).trim().equals("")) {
                                            miDoc.add(new Paragraph("     "));
                                        } else {//tLINEDocyArt
                                            Element lineaTabla = LINEAPDFDocyArt(piFila1, piFila2, piFila3, piFila4);
                                            miDoc.add(lineaTabla);
                                        }
                                    }
                                } else if (cr.getString(0).trim().equals("M")) {//linea de cobros y gastos
                                    boolean plTitu = cr.getString(2).trim().equals("s");
                                    if (plTitu) {
                                        Element CabeceraPart = TituCobyGas(piFila1, piFila2, piFila3);
                                        miDoc.add(CabeceraPart);
                                    } else {
                                        if (cr.getString(4).trim().equals("T")) {

                                            Element CabeceraPart = CabeceraPart(piFila2);
                                            miDoc.add(CabeceraPart);
                                        } else if (cr.getString(4).trim().equals("")) {
                                            miDoc.add(new Paragraph("     "));
                                        } else {
                                            Element lineaTabla = LINEAPDFCobyGas(piFila1, piFila2, piFila3);
                                            miDoc.add(lineaTabla);
                                        }
                                    }
                                } else if (cr.getString(0).trim().equals("N")) {//linea de linea documento
                                    boolean plTitu = cr.getString(2).trim().equals("s");
                                    if (plTitu) {
                                        Element CabeceraPart = TituDocYArt(piFila1, piFila2, piFila3, piFila4);
                                        miDoc.add(CabeceraPart);
                                    } else {
                                        if (cr.getString(4).trim().equals("T")) {

                                            Element CabeceraPart = CabeceraPart(piFila2);
                                            miDoc.add(CabeceraPart);
                                        } else if (cr.getString(4).trim().equals("")) {
                                            miDoc.add(new Paragraph("     "));
                                        } else {
                                            Element lineaTabla = LINEAPDFDocyArt(piFila1, piFila2, piFila3, piFila4);
                                            miDoc.add(lineaTabla);
                                        }
                                    }
                                } else if (cr.getString(0).trim().equals("Q")) {//titu + linea  de documento
                                    boolean plTitu = cr.getString(2).trim().equals("s");
                                    if (plTitu) {
                                        Element CabeceraPart = TituDocYArt(piFila1, piFila2, piFila3, piFila4);
                                        miDoc.add(CabeceraPart);
                                    } else {
                                        if (cr.getString(4).trim().equals("T")) {

                                            Element CabeceraPart = CabeceraPart(piFila2);
                                            miDoc.add(CabeceraPart);
                                        } else if (cr.getString(4).trim().equals("")) {
                                            miDoc.add(new Paragraph("     "));
                                        } else {
                                            Element lineaTabla = LINEAPDFDocyArt(piFila1, piFila2, piFila3, piFila4);
                                            miDoc.add(lineaTabla);
                                        }
                                    }
                                } else if (cr.getString(0).trim().equals("O")) {//linea de novisitado
                                    boolean plTitu = cr.getString(2).trim().equals("s");
                                    if (plTitu) {
                                        Element CabeceraPart = TituLinSinvisita(piFila1, piFila2, piFila3);
                                        miDoc.add(CabeceraPart);
                                    } else {
                                        if (cr.getString(4).trim().equals("T")) {

                                            Element CabeceraPart = CabeceraPart(piFila2);
                                            miDoc.add(CabeceraPart);
                                        } else if (cr.getString(4).trim().equals("")) {
                                            miDoc.add(new Paragraph("     "));
                                        } else {
                                            Element lineaTabla = LINEAPDFNovisitado(piFila1, piFila2, piFila3);
                                            miDoc.add(lineaTabla);
                                        }
                                    }
                                } else if (cr.getString(0).trim().equals("P")) {//incidencias
                                    boolean plTitu = (cr.getString(4).trim().equals("T"));
                                    if (plTitu) {

                                        Element CabeceraPart = CabeceraPart(piFila2);
                                        miDoc.add(CabeceraPart);
                                    } else {
                                        Element lineaTabla = LINEAPDFIncidencia(piFila1);
                                        miDoc.add(lineaTabla);
                                    }
                                } else if (cr.getString(0).trim().equals("R")) {//linea de resumen
                                    boolean plTitu = cr.getString(2).trim().equals("s");
                                    if (plTitu) {//tituResumen
                                        Element CabeceraPart = TituResumen(piFila1, piFila2, piFila3, piFila4, piFila5, piFila6, piFila7);
                                        miDoc.add(CabeceraPart);
                                    } else {
                                        if (cr.getString(4).trim().equals("T")) {

                                            Element CabeceraPart = CabeceraPart(piFila2);
                                            miDoc.add(CabeceraPart);
                                        } else if (cr.getString(4).trim().equals("")) {
                                            miDoc.add(new Paragraph("     "));
                                        } else {//tLINEResumen
                                            Element lineaTabla = LINEAPDFResumen(piFila1, piFila2, piFila3, piFila4, piFila5, piFila6, piFila7);
                                            miDoc.add(lineaTabla);
                                        }
                                    }
                                }
                                piLinYaImp += 1;
                                piLinea += 1;
                            }
                        } while (cr.moveToNext() && piLinea < piPartePag + 1);
                    }
                    cr.close();
                    // The last page is padded with 40 − piPartePag single-space paragraphs, so a
                    // last page of 15 rows gets 25 blank paragraphs.
                    for (int i = 0; i < 40 - piPartePag; i++) {//rellenamos hasta el final de pagina
                        miDoc.add(new Paragraph(" "));
                    }
                }
                // Closing the document writes the file. Returning 0 tells onPostExecute that the
                // PDF is complete.
                miDoc.close();
                return 0;
            } catch (final FileNotFoundException e) {
                // Errors are shown on the main thread because Aviso builds dialogs and runs a
                // Looper there. The task then returns null, so the viewer is not opened.
                runOnUiThread(new Runnable() { public void run() { Aviso(e.getMessage()); } });
            } catch (final DocumentException e) {
                runOnUiThread(new Runnable() { public void run() { Aviso(e.getMessage()); } });
            } catch (final Exception e) {
                runOnUiThread(new Runnable() { public void run() { Aviso(e.getMessage()); } });
            }
            return null;
        }

        protected void onPostExecute(Integer unused) {
            progress.dismiss();
            // The task's own database connection is closed on every outcome, after the progress
            // dialog.
            dbb.close();
            // This opens the viewer only once the document is closed; after an exception above the
            // result is null and the unfinished file is not opened.
            if (unused != null) AbrirPDF();
        }
    }

    /*
     * path pdf
     */
    private boolean CargaPath(){
        // This builds the file names for the PDF task and returns false only if an exception stops
        // it before pcNomFac and pcNomLogo are set.
        boolean plRetorno=false;
        File myFile;
        String pcTemp;
        try{
            // The name is "Liquidacion-" followed by the date in yyyy_MM_dd form. The catch runs
            // the same expression again.
            pcTemp = "Liquidacion" + "-" + new SimpleDateFormat("yyyy_MM_dd").format(new Date());
        }catch (Exception e){
            pcTemp = "Liquidacion" + "-" + new SimpleDateFormat("yyyy_MM_dd").format(new Date());
        }
        try {
            // The folder is "MiBaseDeDatos" inside the app-specific external files directory, and
            // it is created when missing.
            myFile = new File(getExternalFilesDir(null)+"/MiBaseDeDatos/");
            if (!myFile.exists()){
                System.out.println("creando directorio: MiBaseDeDatos");
                myFile.mkdirs();
            }
            // The PDF and the logo it embeds live in the same folder.
            pcNomFac = myFile.getAbsolutePath()+"/"+pcTemp+".pdf";
            pcNomLogo = myFile.getAbsolutePath()+"/logo.jpg";
            plRetorno=true;
        } catch (Exception ignored) {
        }
        return plRetorno;
    }
    /*
     * avisos con salida
     */
    public void AvisoSale(String titulo, String lin2, String lin3) {
        // This shows a non-cancelable dialog with a single Aceptar button. The method blocks in a
        // nested Looper.loop until that button is pressed. Its first message line is lin2 and its
        // second is lin3.
        customDialog = new Dialog(this,
                R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        TextView tvTitulo = customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(titulo);
        TextView tvMsj1 = customDialog
                .findViewById(R.id.tvMsj1);
        tvMsj1.setText(lin2);
        TextView tvMsj2 = customDialog.findViewById(R.id.tvMsj2);
        tvMsj2.setText(lin3);
        LinearLayout lyBtYN = customDialog
                .findViewById(R.id.lyBtYN);
        LinearLayout lyBtAcep = customDialog
                .findViewById(R.id.lyBtAcep);
        tvMsj1.setText(lin2);
        lyBtYN.setVisibility(View.GONE);
        lyBtAcep.setVisibility(View.VISIBLE);
        Button btnAcep = customDialog.findViewById(R.id.btAceptar);
        // This handler exists only to throw, so that the message posted by Aceptar breaks the
        // nested Looper.loop below.
        final Handler hSalida = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                throw new RuntimeException();
            }
        });
        btnAcep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Aceptar dismisses the dialog, runs Salida (which finishes the activity), and
                // then posts to hSalida. hSalida's throw ends the nested loop below, so AvisoSale
                // returns.
                customDialog.dismiss();
                Salida();
                hSalida.sendMessage(hSalida.obtainMessage());
            }
        });

        customDialog.show();
        try {
            // The exception thrown by hSalida surfaces here and is swallowed, which returns
            // control to whoever called AvisoSale.
            Looper.loop();
        } catch (RuntimeException ignored) {

        }
    }
    /*
     *
     * abre el pdf generado
     */
    private void AbrirPDF(){
        // This opens the finished PDF in an external viewer through a content URI.
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside
        // the paths configured for this authority. The read-permission flag lets the viewer open
        // the URI.
        target.setDataAndType(FileProvider.getUriForFile(this, "quaritix.app.provider", new File(pcNomFac)), "application/pdf");
        startActivity(target);
    }
    /**
     * Test de ocupacion
     */
    private void TestOcupa(){
        // This splits the body rows into pages for ImprimiendoBT. It counts the header, body and
        // footer rows, derives piHueco from the paper length, and fills piLinporPag. Any exception
        // is swallowed, leaving whatever was set so far.
        try {
            /*
             *
             * test ocupacion
             */
            piXXPapel = oAgente.getLinImp();
            // The 6-line allowance is always subtracted, whatever the printer.
            piXXCorte = 6;
            if (pcShLicencia.trim().equals("CML")){
                piXXPieTinta=3;
            }else{
                piXXPieTinta=0;
            }
            Cursor cr;
            // One pass over all TmpImp rows counts each row type. The counts add to fields that
            // start at 0, so this must run only once per screen.
            cr = db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                    "ORDER BY fcImpTip", null);
            if (cr.moveToFirst()) {
                do {
                    String pcTipoTip = cr.getString(0);
                    if (pcTipoTip.trim().equals("C") || pcTipoTip.trim().equals("D")) {
                        piXXCab = piXXCab + 1;
                    }
                    if (pcTipoTip.trim().equals("L") || pcTipoTip.trim().equals("M") || pcTipoTip.trim().equals("N")
                            || pcTipoTip.trim().equals("Q") || pcTipoTip.trim().equals("R") || pcTipoTip.trim().equals("O")
                            || pcTipoTip.trim().equals("P")) {
                        piXXLin = piXXLin + 1;
                    }
                    if (pcTipoTip.trim().equals("V")) {
                        piXXPie = piXXPie + 1;
                    }
                }while (cr.moveToNext());
            }
            cr.close();
            // piHueco is piXXPapel minus header, footer, tinta and corte. With paper 60, header
            // 10, footer 4, tinta 0 and corte 6, it is 40, and the "DSG" license makes it 37.
            piHueco = piXXPapel - piXXCab - piXXPie - piXXPieTinta - piXXCorte;
            if (pcShLicencia.trim().equals("DSG")) {
                piHueco -= 3;
            }
            int piPaginas;
            // When the body fits on one page, the only entry is the whole count. The next entry
            // stays 0, which makes that page the last one.
            if(piXXLin<=piHueco){
                piLinporPag[0] = piXXLin;
            }else{
                // piPaginas is the number of full pages. With 95 body lines and piHueco 40 that is
                // 2, so the entries become 40, 40 and then the remainder 15.
                piPaginas = piXXLin/piHueco;
                if (piPaginas<1){
                    piLinporPag[0] = piHueco;
                    piLinporPag[1] = piXXLin -piHueco;
                }else {
                    int piP = 0;
                    for (int i = 0;i < piPaginas; i++){
                        piLinporPag[i] = piHueco;
                        piP += 1;
                    }
                    // The remainder 95 % 40 = 15 goes into the entry after the full pages. A
                    // remainder of 0, as with 80 lines, leaves that entry 0, so the last full page
                    // ends the report.
                    int piRestantes = piXXLin%piHueco;
                    if (piRestantes > piHueco){
                        piLinporPag[piP] = piHueco;
                        piLinporPag[piP+1] = piRestantes -piHueco;
                    }else{
                        piLinporPag[piP] = piRestantes;
                    }
                }
            }

        } catch (Exception e) {
        }
    }
    /**
     *
     * Diálogos de aviso
     */
    @SuppressWarnings("unused")
    public void DialogoAviso(String pcTitulo, String lin2, String lin3, boolean plSale, boolean plEspera,boolean lSalida) {
        // With plSale true, the dialog shows Sí and No and creates the throwing handler. With
        // plSale false, it shows only Aceptar. plEspera makes the call block in a nested loop, and
        // lSalida makes Aceptar run Salida.
        if (plSale) {
            handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }

            });
        }
        customDialog = new Dialog(this,
                R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        TextView tvTitulo = customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(pcTitulo);
        TextView tvMsj1 = customDialog
                .findViewById(R.id.tvMsj1);
        tvMsj1.setText(lin2);
        TextView tvMsj2 = customDialog.findViewById(R.id.tvMsj2);
        tvMsj2.setText(lin3);
        LinearLayout lyBtAcep = customDialog
                .findViewById(R.id.lyBtAcep);
        tvMsj1.setText(lin2);
        lyBtAcep.setVisibility(View.VISIBLE);
        Button btnAcep = customDialog.findViewById(R.id.btAceptar);
        Button btnNo = customDialog.findViewById(R.id.btNo);
        Button btnSi = customDialog.findViewById(R.id.btSi);
        if (!plSale) {
            btnAcep.setVisibility(View.VISIBLE);
            btnNo.setVisibility(View.GONE);
            btnSi.setVisibility(View.GONE);
        } else {
            btnAcep.setVisibility(View.GONE);
            btnNo.setVisibility(View.VISIBLE);
            btnSi.setVisibility(View.VISIBLE);
        }
        btnNo.setBackgroundResource(R.drawable.degradado_verde);
        btnSi.setBackgroundResource(R.drawable.degradado_verde);
        btnAcep.setBackgroundResource(R.drawable.degradado_verde);
        LinearLayout layoutDialogoPrincipal = customDialog.findViewById(R.id.linearLayout2);
        layoutDialogoPrincipal.setBackgroundResource(R.drawable.degradado_verde);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No posts to handler, whose throw ends the nested loop. DialogoAviso then returns
                // and the user stays on the screen.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        btnSi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sí dismisses the dialog and runs Salida, which closes the Bluetooth resources
                // and the database and finishes the activity.
                customDialog.dismiss();
                Salida();
            }
        });

        btnAcep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Aceptar closes the screen only when lSalida is true. Otherwise it just dismisses
                // the dialog.
                customDialog.dismiss();
                if (lSalida){
                    Salida();
                }
            }
        });

        customDialog.show();
        // When plEspera is true the call blocks here until a RuntimeException from a dispatched
        // message, such as handler's throw, ends the loop.
        if (plEspera) {
            try {
                Looper.loop();
            } catch (RuntimeException ignored) {

            }
        }
    }

}
