/*
 * Produces a listing of the Precarga table, priced and grouped by the caller's options, either on
 * a paired Bluetooth receipt printer or as a PDF that is then opened in a viewer. onCreate reads
 * the options and loads the general and agent records. A button, or an automatic click, starts
 * Hilo, which finds the printer (opening a socket for any printer type except 3) and then runs
 * CargaDatos to record header, line and total rows through gestorIMP.GrabaTmp. Hilo.onPostExecute
 * starts one of five printing tasks or CreandoPDF, and these read the TmpImp table. pcERROR_MENS
 * and piERROR_CODE carry failures from stage to stage, and a blank message lets the next stage
 * run.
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
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpImpInv;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import android.widget.Toast;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.database.Cursor;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Work runs on the main thread or in AsyncTask inner classes that share this activity's fields.
 * Hilo gathers the data, and its onPostExecute starts either the printing task chosen by
 * ImpresionBT or CreandoPDF, so those start only after Hilo's background work has ended.
 */
public class FrmImpriPrecarga extends Activity {
    /**
     * Thread that findBT starts to run a RequestHandler for printer type 3 once bonded devices
     * exist.
     */
    private Thread hThread;
    private LinearLayout lyEmail;
    private Button btnEmail;
    private Button btnSalir;
    private ImageButton imgPDF;
    private ImageButton imgBT;
    /**
     * Connection opened by AbrirBD on the main thread and used by the loaders that Hilo runs and
     * by TestOcupa; CreandoPDF and the printing tasks open their own GestorBD connections instead.
     */
    private android.database.sqlite.SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorAlmacenTRZ gestorALMTRZ;
    /**
     * Both records are loaded once in onCreate; most later steps read oAgente's printer type and
     * its LIN and IMP layout strings, so they assume CargaAgente succeeded.
     */
    private General oGeneral;
    private Agente oAgente;
    /**
     * First character of pcCampos; "1" lets CargaCABEBT and CargaCABEBT2 give the code column a
     * width, provided the agent's IMP string also has "1" at index 11.
     */
    private String pcICod;
    /**
     * Sort option from the Ord extra: "2", "3", "4" and, in CargaCUERPO1 only, "5" pick the ORDER
     * BY clause; any other value sorts by article code and presentation.
     */
    private String pcOrd;
    /**
     * Tariff option from the Val extra; only the texts "Tarifa-1" to "Tarifa-6" give a price, and
     * any other text prices every line at zero.
     */
    private String pcVal;
    /**
     * Grouping option from the Agru extra: "Consumo", "Comercial", "Logistica" or "Almacenaje"
     * choose how many unit factors multiply into the pack size; any other text leaves pack counts
     * at zero.
     */
    private String pcAgru;
    /**
     * Eight one-character column flags from the Camp extra; the whole string is also stored with
     * each line row passed to GrabaTmp.
     */
    private String pcCampos;
    /**
     * Read from the sdBD preference; true puts the PDF, logo.jpg and article pictures under
     * getExternalFilesDir(null)/MiBaseDeDatos, false under the app data directory.
     */
    private boolean plSD;
    /**
     * Substrings searched for in each bonded device's name by findBT, in this order; the first
     * device whose name contains any of them is used. "K419_6688" and "SW_" are also tested on
     * their own afterwards, to set plK419 and, for printer type 3, plDravalorGrande.
     */
    private static String[] pcTiposBT = {"BT-PTR", "BT-200", "BT-100", "BT230", "BT220", "XXXXJ", "Mobile Printer", "MOVILGES RV003141","PANBT260-V2","PANBT260","PANBT","SW_","K419_6688"};
    /**
     * Bluetooth state shared by findBT, openBT, the listener thread and the raw-byte printing
     * tasks; Salida and closeBT close the streams and the socket.
     */
    BluetoothAdapter mBluetoothAdapter;
    BluetoothDevice mmDevice;
    BluetoothSocket mmSocket;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    /**
     * Listener started by beginListenForData; it runs until stopWorker is set, the thread is
     * interrupted or a read fails.
     */
    Thread workerThread;
    /**
     * Bytes of the current incoming line, up to 1024, and how many are stored; the position
     * returns to 0 whenever a newline byte arrives.
     */
    byte[] readBuffer;
    int readBufferPosition;
    int counter;
    /**
     * Stop flag for the listener loop, written by closeBT on the caller's thread and by the
     * listener itself; volatile makes each write visible to the other thread without locking.
     */
    volatile boolean stopWorker;
    /**
     * Progress dialog used only by Hilo, while progress serves the printing tasks and CreandoPDF,
     * so each can be shown and dismissed on its own.
     */
    private ProgressDialog progress2;
    /**
     * Port object for printer type 3, taken from BluetoothPort.getInstance() and connected in
     * findBT; Salida disconnects it when it is set.
     */
    private BluetoothPort bluetoothPort;
    /**
     * Set by findBT for printer type 3 when the device name contains "SW_"; true makes CargaDatos
     * use the 60-column layout 1 and ImpresionBT pick ImprimiendoBT3_1.
     */
    private boolean plDravalorGrande = false;
    /**
     * Set by findBT when the chosen device's name contains "K419_6688"; ImpresionBT then uses
     * ImprimiendoBT_1 for printer type 1.
     */
    private boolean plK419 = false;
    /**
     * Character at index 12 of the general record's Fun string; "0" skips the HayTRZ lookup, so
     * every line row then gets the flag "0".
     */
    private String pcTipoTRZ;
     private TextView tvTitu;
    /**
     * Lines per page computed by TestOcupa, indexed by page from 0; its 50 slots bound how many
     * pages can be described.
     */
    private int[] piLinporPag = new int[50];
     /**
      * Last dialog built by AvisoSale or DialogoAviso; their button handlers dismiss whatever this
      * field holds when clicked, so a newer dialog replaces the reference.
      */
     private Dialog customDialog = null;
    /**
     * Created by DialogoAviso in yes/no mode; a message sent to it throws, and that exception ends
     * the dialog's nested message loop.
     */
    private Handler handler = null;
    /**
     * A value of "0" stops CreandoPDF from adding the footer built from the T row; it starts as
     * "1".
     */
    private String pcFValorada = "1";

    /**
     * Runs in a fixed order: options, buttons, preferences, database, managers, delays, general
     * record, agent. The managers need db and CargaAgente reads oGeneral, so reordering these
     * calls breaks later steps. When the agent loads and FrmStart.lshSiPDF is false, printing
     * starts at once through imgBT.performClick().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_impri_precarga);

        // Both dialogs are created before any task runs, so the tasks only set titles and show or
        // dismiss them.
        progress = new ProgressDialog(FrmImpriPrecarga.this);
        progress2 = new ProgressDialog(FrmImpriPrecarga.this);

        // Recojo parametros de la llamada
        Bundle bundle = getIntent().getExtras();
         // A missing extra yields null; a null Camp makes the substring calls below throw before
         // any button is set up.
         pcOrd = bundle.getString("Ord");
        pcVal = bundle.getString("Val");
        pcAgru = bundle.getString("Agru");
        pcCampos = bundle.getString("Camp");

        // Base of the PDF file name; CargaPath adds a hyphen, the date and the .pdf extension.
        pcNomFichero = "Precarga";
        // Camp needs at least eight characters. Position by position, a "1" enables the columns
        // that CargaCABEBT titles CODIGO, DESCRIPCION, CANTIDAD, AGRU, RESTO, TARIFA, IMPORTE and
        // UND; anything else, after trimming, leaves them off.
        pcICod = pcCampos.substring(0, 1);
        pcIDes = pcCampos.substring(1, 2);
        pcIExi = pcCampos.substring(2, 3);
        pcIAgr = pcCampos.substring(3, 4);
        pcIRes = pcCampos.substring(4, 5);
        pcITar = pcCampos.substring(5, 6);
        pcIImp = pcCampos.substring(6, 7);
        pcIUnd = pcCampos.substring(7, 8);
        piNumCamposMinimo = 3; // Por lo menos siempre hay 3 campo (Cod-Des-Exi)
        // The PDF has these three columns whatever the first three flags say. Each enabled
        // optional flag then takes the next index, so labels follow flag order: Camp "11101010"
        // gives listaCampos[4] = " Resto", listaCampos[5] = " Importe" and piNumCamposMinimo = 5.
        // All five optional flags set reach index 8, the last slot of the nine-element array.
        listaCampos[1] = " Articulo"; //Codigo
        listaCampos[2] = " Descripción"; //Descripcion
        listaCampos[3] = " Existencia"; // ETIQUETA EXISTENCIA
        if (pcIAgr.trim().equals("1"))
            listaCampos[++piNumCamposMinimo] = " Agrupación";
        if (pcIRes.trim().equals("1"))
            listaCampos[++piNumCamposMinimo] = " Resto";
        if (pcITar.trim().equals("1"))
            listaCampos[++piNumCamposMinimo] = " Valor";
        if (pcIImp.trim().equals("1"))
            listaCampos[++piNumCamposMinimo] = " Importe";
        if (pcIUnd.trim().equals("1"))
            listaCampos[++piNumCamposMinimo] = " Unid.";

        // Titulo
        tvTitu = (TextView) findViewById(R.id.tvTitu);
        tvTitu.setText("Precarga");

        // While plImprimiendo is true, that is after a printing task finished writing, leaving
        // first asks through the modal yes/no dialog, whose Yes button calls Salida; otherwise
        // Salida closes connections and the database at once.
        btnSalir = findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (plImprimiendo) {
                    DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
                } else {
                    Salida();
                }
            }
        });
 
        // Hides the PDF button, marks the Bluetooth route for Hilo and reloads the agent layout
        // through CargaParametros before Hilo starts, since Hilo's loaders and the heading line
        // read those values.
        imgBT = findViewById(R.id.imgBt);
        imgBT.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
                imgPDF.setVisibility(View.GONE);
                plBT = true;
                CargaParametros();
                new Hilo().execute();

            }
        });
        // plPDF is set even when CargaPath fails. CargaPath must succeed because CreandoPDF writes
        // to pcNomFac and reads pcNomLogo; the button is then disabled, so a second tap cannot
        // start another Hilo.
        imgPDF = findViewById(R.id.imgmail);
        imgPDF.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
                plPDF = true;
                if (CargaPath()) {
                    imgBT.setVisibility(View.GONE);
                    imgPDF.setEnabled(false);
                    CargaParametros();
                    new FrmImpriPrecarga.Hilo().execute();
                } else
                    AvisoSale("Creacion PDF", "ERROR: No puedo crear fichero.", "");
            }
        });
        // Calls SendEmail and then finishes the activity directly, without going through Salida.
        btnEmail = findViewById(R.id.btAceptar);
        btnEmail.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendEmail();
                finish();
            }
        });
        lyEmail = findViewById(R.id.lyEmail);
        lyEmail.setVisibility(View.GONE);


        // Must precede the loaders: plSD feeds CargaPath and the picture paths, and pcShLicencia
        // feeds CargaParamLIN and ImprimiendoBT.
        leeParametros();
        if (AbrirBD()) {
            CargaGestores();
            // The delays are read here, before any task sleeps on them.
            CargaRetardoBT();
            if (CargaGenerales()) {
                // Recojo datos generales
                piDeciCan = oGeneral.getDeciCan();
                piDeciPre = oGeneral.getDeciPre();
                // getFun() must be at least 13 characters long or substring throws here, inside
                // onCreate.
                pcTipoTRZ = oGeneral.getFun().substring(12, 13);
                // Recojo datos agente
                piAge = oGeneral.getAge();
                // With agent code 0 no agent record is loaded and nothing starts automatically;
                // oAgente then stays unset.
                if (piAge != 0) {
                    if (CargaAgente()) {
                        // performClick runs imgBT's listener synchronously on this thread, so Hilo
                        // is already started when onCreate returns.
                        if (!FrmStart.lshSiPDF)
                            imgBT.performClick();
                    }
                }
            } else AvisoSale("Impresion precarga", "Error generales", "");
        } else {
            // AvisoSale blocks inside its nested message loop, so finish runs only after an
            // exception has ended that loop.
            AvisoSale("Impresion precarga", "No existe Base de Datos", "");
            finish();
        }
    }

    /**
     * Both values are milliseconds handed to Retardo or Thread.sleep and default to 0. piRetardoBT
     * paces connection steps, every name test in findBT and the start and end of each task;
     * piRetardoBTli paces every printed line and heading block.
     */
    public void CargaRetardoBT() {
            SharedPreferences prefs =
                getSharedPreferences("parametros", Context.MODE_PRIVATE);
            piRetardoBT = prefs.getInt("retardobt", 0);
            piRetardoBTli = prefs.getInt("retardobtli", 0);
    }

    /**
     * Printer types 1, 2 and 3 (type 3 with or without PDF) all run the same three calls: parse
     * the agent's LIN string, build pcWL and pcWTITU, then gestorIMP.Acera. Any other type skips
     * them and leaves widths at their previous values. This runs on the main thread, so AvisoSale
     * here shows a real dialog.
     */
    private void CargaParametros() {
        try {
            if (oAgente.getImpresora() == 1) {
                CargaParamUSU();
                CargaParamLIN();
                gestorIMP.Acera();
            } else {
                if (oAgente.getImpresora() == 2 || (oAgente.getImpresora() == 3 && plPDF)) {
                    CargaParamUSU();
                    CargaParamLIN();
                    gestorIMP.Acera();
                } else {
                    if (oAgente.getImpresora() == 3 && !plPDF) {
                        CargaParamUSU();
                        CargaParamLIN();
                        gestorIMP.Acera();
                    }
                }
            }
        } catch (Exception ex) {
            AvisoSale("Error cargando ParamCABUSULIN", "", "");
        }
    }

    /**
     * Called from Hilo.doInBackground, so each AvisoSale below only stores its title in
     * pcERROR_MENS, for example "Error cargando Pie"; Hilo.onPostExecute then reports that title
     * and no printing or PDF task starts.
     */
    private void CargaDatos() {
        try {
            // Layout 1 is used for printer type 1, for PDF, and for types 2 or 3 with the large
            // Dravalor printer. Otherwise layout 2 is used. Each stage runs only if the previous one
            // succeeded, and TestOcupa runs only after all three.
            if (oAgente.getImpresora() == 1 || plPDF) {
                if (CargaCABE1()) {
                    if (CargaCUERPO1()) {
                        if (CargaPIE1())
                            TestOcupa();
                        else AvisoSale("Error cargando Pie", "", "");
                    } else AvisoSale("Error cargando Cuerpo", "", "");
                } else AvisoSale("Error cargando Cabecera", "", "");
            } else {
                if (oAgente.getImpresora() == 2 || oAgente.getImpresora() == 3) {
                    if (plDravalorGrande) {
                        if (CargaCABE1()) {
                            if (CargaCUERPO1()) {
                                if (CargaPIE1())
                                    TestOcupa();
                                else AvisoSale("Error cargando Pie", "", "");
                            } else AvisoSale("Error cargando Cuerpo", "", "");
                        } else AvisoSale("Error cargando Cabecera", "", "");
                    } else {
                        if (CargaCABE2()) {
                            if (CargaCUERPO2()) {
                                if (CargaPIE2())
                                    TestOcupa();
                                else AvisoSale("Error cargando Pie", "", "");
                            } else AvisoSale("Error cargando Cuerpo", "", "");
                        } else AvisoSale("Error cargando Cabecera", "", "");
                    }
                }
            }
        } catch (Exception ex) {
            AvisoSale("Error cargando Datos", "", "");
        }
    }

    /**
     * Starts the printing task that matches oAgente's printer type, but only when Hilo both found
     * the device and opened it (type 3 counts as opened). The error fields are cleared first
     * because each printing task checks pcERROR_MENS before writing anything.
     */
    private void ImpresionBT() {
        piERROR_CODE = 0;
        pcERROR_MENS = "";
        if (plFind && plOpen) {
            // Types 1 and 2 write through mmOutputStream and get the listener; type 3 prints
            // through ESCPOSPrinter and its tasks do not read mmInputStream.
            if (oAgente.getImpresora() != 3)
                beginListenForData();
            //Imprime
            if (oAgente.getImpresora() == 1) {
                // Type 1 splits by device: K419 names get ImprimiendoBT_1 (60-column lines ending
                // in newlines), the rest ImprimiendoBT (60-column writes without newlines and with
                // its own page breaks). Type 3 splits on the "SW_" name into ImprimiendoBT3_1 at
                // 60 columns or ImprimiendoBT3 at 48.
                if (plK419)
                    new ImprimiendoBT_1().execute();
                else new ImprimiendoBT().execute();
            } else {
                if (oAgente.getImpresora() == 2) {
                    new ImprimiendoBT2().execute();
                } else {
                    if (oAgente.getImpresora() == 3) {
                        if (plDravalorGrande)
                            new ImprimiendoBT3_1().execute();
                        else new ImprimiendoBT3().execute();
                    }
                }
            }
        }
    }

    /**
     * Returns true when a bonded device's name contains one of pcTiposBT, storing that device in
     * mmDevice. Failures leave codes 1 to 4 in piERROR_CODE, but whenever this returns false Hilo
     * replaces code and message with 4 and "No encuentra dispositivo".
     */
    private boolean findBT() {
        boolean bFind = false;
        try {
            Retardo(piRetardoBT);
            if (oAgente.getImpresora() == 3) {
                // Type 3 takes the shared BluetoothPort before the search because the matching
                // branch connects it to the chosen device.
                bluetoothPort = BluetoothPort.getInstance();
            }
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                piERROR_CODE = 1;
                pcERROR_MENS = "No bluetooth adapter available";
            } else {
                // startActivityForResult returns at once, so the search continues without waiting
                // for the user's answer to the enable request.
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetooth, 0);
                }
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                Retardo(piRetardoBT);
                // With no bonded devices nothing is set here and bFind stays false, so Hilo
                // reports "No encuentra dispositivo".
                if (pairedDevices.size() > 0) {
                    Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
                    // Every bonded device is visited, but once bFind is true the later ones are
                    // passed over without any name test.
                    while (iterator.hasNext()) {
                        BluetoothDevice device = iterator.next();
                        if (!bFind) {
                            for (int iRec = 0, iTope = pcTiposBT.length; iRec < iTope; iRec++) {
                                // The delay runs before each pattern test, so one non-matching
                                // device costs 13 delays: with piRetardoBT at 100 ms that is 1.3
                                // seconds per device.
                                Retardo(piRetardoBT);
                                String val = pcTiposBT[iRec];
                                // Matching is a case-sensitive substring test. A device whose
                                // getName() returns null throws NullPointerException here, which
                                // ends the search with code 3.
                                if ((device.getName().indexOf(val)) != -1) {
                                    mmDevice = device;
                                    // plK419 and plDravalorGrande are recomputed for the chosen
                                    // device, so values from an earlier search are replaced.
                                    if ((device.getName().indexOf("K419_6688")) != -1) {
                                        plK419 = true;
                                    } else {
                                        plK419 = false;
                                    }
                                    if (oAgente.getImpresora() == 3) {
                                        if ((device.getName().indexOf("SW_")) != -1) {
                                            plDravalorGrande = true;
                                        } else {
                                            plDravalorGrande = false;
                                        }
                                        // For type 3 the port is connected before bFind is set, so
                                        // an exception from connect leaves bFind false and lands
                                        // in the catch blocks with code 3 or 4.
                                        bluetoothPort.connect(mmDevice);
                                    }
                                    bFind = true;
                                    // break leaves only the pattern loop; the outer while keeps
                                    // stepping through devices but does no more tests.
                                    break;
                                }
                            }

                        }
                    }
                    // Code 2 marks bonded devices none of whose names match.
                    if (!bFind) {
                        piERROR_CODE = 2;
                        pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
                    }
                    // For type 3 a RequestHandler runs on hThread after the search, whether or not
                    // a device matched.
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
        return bFind;
    }

    /**
     * Opens an RFCOMM socket to mmDevice, retrying once with a fresh socket when the first connect
     * throws IOException; on success mmOutputStream and mmInputStream are set. Any false result
     * makes Hilo replace the error with code 3 and "No se ha podido establecer conexion", so the
     * messages set here are not the ones the user sees.
     */
    private boolean openBT() {
        try {
            Retardo(piRetardoBT);
            //Standard SerialPortService ID
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            try {
                // A socket left from an earlier run is closed before a new one is made. Failures
                // in this block are ignored; if mmSocket is still null afterwards, the isConnected
                // call below throws and the method returns false with code 5.
                if (mmSocket != null) { mmSocket.close(); }
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            } catch (Exception e124) {
            }
            Retardo(piRetardoBT);
            if (mmSocket.isConnected()) {
                mmSocket.close();
            }

            try {
                mmSocket.connect();
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();
            } catch (IOException IOException) {
                try {
                    mmSocket.close();
                    mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                    mmSocket.connect();
                    mmOutputStream = mmSocket.getOutputStream();
                    mmInputStream = mmSocket.getInputStream();
                } catch (Exception ex) {
                    pcERROR_MENS = "Abriendo Dispositivo " + IOException.getMessage();
                    return false;
                }
            }
            return true;
        } catch (NullPointerException ex) {
            piERROR_CODE = 5;
            pcERROR_MENS = "Abriendo Dispositivo " + ex.getMessage();
            return false;
        } catch (Exception ex) {
            piERROR_CODE = 6;
            pcERROR_MENS = "Abriendo Dispositivo " + ex.getMessage();
            return false;
        }
    }

    // Close the connection to bluetooth printer.
    void closeBT() throws IOException {
        // stopWorker is set before the streams close so the listener loop exits at its next check;
        // null fields or close failures are only printed, so the method returns normally.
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
     * Writes 27, 0x2d and 1 straight to the socket; pSUBRANO writes the same sequence ending in 0,
     * and ImprimiendoBT brackets its date line and column heading with this pair.
     */
    public void pSUBRASI() throws IOException {
        mmOutputStream.write(27);
        mmOutputStream.write(0x2d);
        mmOutputStream.write(1);
    }

    public void pSUBRANO() throws IOException {
        mmOutputStream.write(27);
        mmOutputStream.write(0x2d);
        mmOutputStream.write(0);
    }

    /**
     * pDOBLESI and pDOBLENO each write a single control byte, 0x0E and 0x14, with no parameter.
     */
    public void pDOBLESI() throws IOException {
        mmOutputStream.write(0x0E);
    }

    public void pDOBLENO() throws IOException {
        mmOutputStream.write(0x14);
    }

    /**
     * Writes 27, 97 and then the count. The count is cast to char and then passed to write(int),
     * which sends only its low 8 bits, so a count of 260 would go out as 4.
     */
    public void pSALTA(int pcNumSaltos) throws IOException {
        mmOutputStream.write(27);
        mmOutputStream.write(97);
        mmOutputStream.write((char) pcNumSaltos);
    }

    /**
     * Same three bytes as pSALTA followed by 60 spaces; ImprimiendoBT calls it last, with the
     * number of lines left on the page.
     */
    public void pSALTAFINAL(int pcNumSaltos) throws IOException {
        mmOutputStream.write(27);
        mmOutputStream.write(97);
        mmOutputStream.write((char) pcNumSaltos);
        String pcTXT = MdShared.Repite(" ", 60);
        mmOutputStream.write(pcTXT.getBytes());
    }

    /**
     * Starts a background thread that drains the printer's input stream, splitting it at newline
     * bytes, and stops once plEmpieza is set and no bytes are waiting. ImprimiendoBT and
     * ImprimiendoBT2 set plEmpieza after their last write, and the listener then flushes the
     * output and dismisses progress.
     */
    void beginListenForData() {
        try {

            // The Handler binds to the thread that calls this method; ImpresionBT calls it on the
            // main thread from Hilo.onPostExecute.
            final Handler handler = new Handler();
            final byte delimiter = 10; //This is the ASCII code for a newline character
            stopWorker = false;
            // plEmpieza is cleared so a value left from an earlier print does not stop this
            // listener at its first idle poll.
            plEmpieza = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable() {
                public void run() {
                    // The loop polls available() without sleeping between checks; it ends on
                    // interrupt, on stopWorker or on an IOException.
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    if (b == delimiter) {
                                        // A complete line is copied out and the buffer position
                                        // reset; the posted Runnable has an empty body, so the
                                        // line text goes no further.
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
                            } else {
                                // An idle stream after the last write ends the listener: it stops,
                                // flushes the output and closes the progress dialog.
                                if (plEmpieza) {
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
     * Sleeps for the given milliseconds on the calling thread. Interruption and negative values
     * (which make Thread.sleep throw) are ignored, so a delay of 0 or less returns at once.
     */
    public void Retardo(int iDELAY) {
        try {
            Thread.sleep(iDELAY);
        } catch (Exception ex) {
        }
    }

    /**
     * Opens pcNomFac in an app that handles application/pdf. FileProvider.getUriForFile needs a
     * provider with authority "quaritix.app.provider" whose paths cover the file, or it throws
     * IllegalArgumentException; the read-permission flag lets the viewer open the content URI.
     */
    private void AbrirPDF() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(FileProvider.getUriForFile(FrmImpriPrecarga.this, "quaritix.app.provider", new File(pcNomFac)),
                "application/pdf");
        startActivity(intent);
    }


    /**
     * Builds the block placed at the top of each PDF page: a cell holding TipoDocu, whose argument
     * is the page number, and below it the column headings from TituLin.
     */
    private Element CABPDF(int iTIPO) {
        PdfPTable tabla = new PdfPTable(1); // numero Columnas
        tabla.setWidthPercentage(100);
        tabla.getDefaultCell().setBorderWidth(0.5f);
        Element TegidoDocu = TipoDocu(iTIPO);
        PdfPCell columnTITU = createCell(1, 1);
        columnTITU.addElement(TegidoDocu);
        tabla.addCell(columnTITU);
        PdfPTable TituLin = (PdfPTable) TituLin();
        columnTITU = new PdfPCell(TituLin);
        columnTITU.setColspan(2);
        columnTITU.setBorderWidth(0.3f);
        tabla.addCell(columnTITU);
        return tabla;
    }

    /**
     * Static base name for the PDF; onCreate sets it to "Precarga" before CargaPath reads it.
     */
    private static String pcNomFichero;
    /**
     * Number of PDF columns, 3 to 8 after onCreate; LINEAPDF and TituLin size their tables from
     * it, and CreandoPDF loops up to it when filling lsArray.
     */
    public int piNumCamposMinimo = 0;

    /**
     * Builds one PDF row as a table whose column count follows piNumCamposMinimo. The parameter
     * names do not match what callers pass: CreandoPDF sends code, description, quantity and then
     * the optional columns in listaCampos order. Cells are borderless; the second and fourth cells
     * align left and the rest right.
     */
    private Element LINEAPDF(String idArti, String codBarras, String cantidad, String presentacion1,
                             String dto1, String dto2, String foto, String lote) {

        PdfPTable table;
        float[] anchuras;
        // Widths are relative: the first three columns take 9, 35 and 6 parts, the fourth 16 and
        // each later one 6. With 5 columns the parts add up to 72, so the description gets 35/72,
        // about 49% of the page width.
        switch (piNumCamposMinimo) {
            case 1: anchuras = new float[]{9, 35, 6};break;
            case 2: anchuras= new float[]{9,35,6};break;
            case 3: anchuras= new float[]{9,35,6};break;
            case 4: anchuras= new float[]{9,35,6,16};break;
            case 5: anchuras= new float[]{9,35,6,16,6};break;
            case 6: anchuras= new float[]{9,35,6,16,6,6};break;
            case 7: anchuras= new float[]{9,35,6,16,6,6,6};break;
            case 8: anchuras= new float[]{9,35,6,16,6,6,6,6};break;
            default: anchuras = new float[]{9, 35, 6};
        }
        table = new PdfPTable(anchuras);
        table.setWidthPercentage(100);
        PdfPCell celda;
        celda = new PdfPCell(new Paragraph(idArti, arial));
        celda.setBorderWidth(0);
        celda.setBorderWidthLeft(0);
        celda.setBorderWidthRight(0);
        celda.setBorderWidthTop(0);
        celda.setBorderWidthBottom(0);
        celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(celda);
        celda = new PdfPCell(new Paragraph(codBarras, arial));
        celda.setBorderWidth(0);
        celda.setBorderWidthLeft(0);
        celda.setBorderWidthRight(0);
        celda.setBorderWidthTop(0);
        celda.setBorderWidthBottom(0);
        celda.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(celda);
        celda = new PdfPCell(new Paragraph(cantidad, arial));
        celda.setBorderWidth(0);
        celda.setBorderWidthLeft(0);
        celda.setBorderWidthRight(0);
        celda.setBorderWidthTop(0);
        celda.setBorderWidthBottom(0);
        celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(celda);
        // Each extra cell is added only when the table has that many columns, so a row holds as
        // many cells as the widths array has entries.
        if (piNumCamposMinimo >= 4) {
            celda = new PdfPCell(new Paragraph(presentacion1, arial));
            celda.setBorderWidth(0);
            celda.setBorderWidthLeft(0);
            celda.setBorderWidthRight(0);
            celda.setBorderWidthTop(0);
            celda.setBorderWidthBottom(0);
            celda.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(celda);
        }

        if (piNumCamposMinimo >= 5) {
            celda = new PdfPCell(new Paragraph(dto1, arial));
            celda.setBorderWidth(0);
            celda.setBorderWidthLeft(0);
            celda.setBorderWidthRight(0);
            celda.setBorderWidthTop(0);
            celda.setBorderWidthBottom(0);
            celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(celda);
        }
        if (piNumCamposMinimo >= 6) {
            celda = new PdfPCell(new Paragraph(dto2, arial));
            celda.setBorderWidth(0);
            celda.setBorderWidthLeft(0);
            celda.setBorderWidthRight(0);
            celda.setBorderWidthTop(0);
            celda.setBorderWidthBottom(0);
            celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(celda);
        }
        // The seventh value is tried as a picture file name under MiBaseDeDatos/Pictures when plSD
        // is true, or under the app data directory otherwise. Load errors are printed and leave
        // imagen null.
        if (piNumCamposMinimo >= 7) {
            Image imagen = null;
            try {
                String path;
                if (plSD) {
                    File sdCard = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Pictures/").getAbsoluteFile();
                    path = sdCard.getAbsolutePath() + "/" + foto;
                } else {
                    File sdCard = new File(getFilesDir().getParentFile().getPath() + "/").getAbsoluteFile();
                    path = sdCard.getAbsolutePath() + "/" + foto;
                }
                imagen = Image.getInstance(path);
            } catch (BadElementException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A loaded picture is added as a Chunk offset 5 to the right and 5 down; without it,
            // the name itself goes into a right-aligned text cell.
            if (imagen != null) {
                celda.addElement(new Chunk(imagen, 5, -5));
            } else {
                celda = new PdfPCell(new Paragraph(foto, arial));
                celda.setBorderWidth(0);
                celda.setBorderWidthLeft(0);
                celda.setBorderWidthRight(0);
                celda.setBorderWidthTop(0);
                celda.setBorderWidthBottom(0);
                celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
            }
            table.addCell(celda);
        }
        if (piNumCamposMinimo >= 8) {
            celda = new PdfPCell(new Paragraph(lote, arial));
            celda.setBorderWidth(0);
            celda.setBorderWidthLeft(0);
            celda.setBorderWidthRight(0);
            celda.setBorderWidthTop(0);
            celda.setBorderWidthBottom(0);
            celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(celda);
        }

        return table;
    }


    /**
     * Builds the page heading box: a grey "Tipo documento" label over a 72-point-high cell with
     * the title and today's date, the agent line and the page number. The parameter, despite its
     * name, is the page number that CABPDF passes on.
     */
    private Element TipoDocu(int mesActual) {
        PdfPTable table1 = new PdfPTable(1);
        table1.setWidthPercentage(100);
        PdfPCell celdaTitulo = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        celdaTitulo.setPadding(2);
        celdaTitulo.setGrayFill(0.85f);
        celdaTitulo.setBorderWidth((float) 0.3);
        table1.addCell(celdaTitulo);

        PdfPCell celdaDatos = new PdfPCell();

        celdaDatos.setBorderWidth((float) 0.3);
        celdaDatos.setFixedHeight(72);
        String linea = "Listado de Precarga del " + getFechaActual();
        // The agent code is right-aligned in three places, so code 7 yields "Agente:   7 - "
        // followed by the name, and the line is then padded to 195 characters.
        String linea2 = "Agente: " + String.format(Locale.getDefault(), "%3d", oAgente.getCodigo()) + " - " + oAgente.getNom();
        linea2 = MdShared.RPAD(linea2, 195);
        String linea3 = "P\u00e1gina: " + String.format(Locale.getDefault(), "%3d", mesActual);
        Paragraph pp = new Paragraph();
        pp.add(new Phrase(linea + "\n", arial15));
        pp.add(new Phrase(linea2 + "\n", arial));
        pp.add(new Phrase(linea3 + "\n", arial));
        celdaDatos.addElement(pp);
        table1.addCell(celdaDatos);

        return table1;
    }

    /**
     * Builds the grey heading row with the same widths as LINEAPDF, so headings line up with the
     * row cells. The first four labels each get a cell; labels 5 to piNumCamposMinimo follow,
     * skipping any that are empty.
     */
    private Element TituLin() {
        PdfPTable table = null;

        float[] anchuras;
        switch (piNumCamposMinimo){
            case 1: anchuras = new float[]{9, 35, 6};break;
            case 2:anchuras= new float[]{9,35,6};break;
            case 3:anchuras= new float[]{9,35,6};break;
            case 4:anchuras= new float[]{9,35,6,16};break;
            case 5:anchuras= new float[]{9,35,6,16,6};break;
            case 6:anchuras= new float[]{9,35,6,16,6,6};break;
            case 7:anchuras= new float[]{9,35,6,16,6,6,6};break;
            case 8:anchuras= new float[]{9,35,6,16,6,6,6,6};break;
            default: anchuras = new float[]{9, 35, 6};
        }
        table = new PdfPTable(anchuras);
        table.setWidthPercentage(100);

        PdfPCell celda;

        celda = new PdfPCell(new Paragraph(listaCampos[1], arialSmall));
        celda.setPadding(2);
        celda.setBorderWidth((float) 0.3);
        celda.setGrayFill(0.85f);
        celda.setVerticalAlignment(Element.ALIGN_BOTTOM);
        celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(celda);

        celda = new PdfPCell(new Paragraph(listaCampos[2], arialSmall));
        celda.setPadding(2);
        celda.setBorderWidth((float) 0.3);
        celda.setGrayFill(0.85f);
        celda.setVerticalAlignment(Element.ALIGN_BOTTOM);
        celda.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(celda);

        celda = new PdfPCell(new Paragraph(listaCampos[3], arialSmall));
        celda.setPadding(2);
        celda.setBorderWidth((float) 0.3);
        celda.setGrayFill(0.85f);
        celda.setVerticalAlignment(Element.ALIGN_BOTTOM);
        celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(celda);

        celda = new PdfPCell(new Paragraph(listaCampos[4], arialSmall));
        celda.setPadding(2);
        celda.setBorderWidth((float) 0.3);
        celda.setGrayFill(0.85f);
        celda.setVerticalAlignment(Element.ALIGN_BOTTOM);
        celda.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(celda);

        // Starting at 5 keeps the heading cell count equal to the column count for 4 to 8 columns.
        for(int i=5; i<=piNumCamposMinimo;i++){
            if(!listaCampos[i].equals("")){
                celda = new PdfPCell(new Paragraph(listaCampos[i], arialSmall));
                celda.setPadding(2);
                celda.setBorderWidth((float) 0.3);
                celda.setGrayFill(0.85f);
                celda.setVerticalAlignment(Element.ALIGN_BOTTOM);
                celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table.addCell(celda);
            }
        }

        return table;
    }

    /**
     * Builds the footer as a one-cell table holding filaG1, right-aligned and borderless; the
     * other seven arguments are not read.
     */
    private Element PIEPDF(String filaG1, String filaG2, String filaG3, String filaG4, String filaG5,
                           String filaG6, String filaG7, String filaG8) {
        PdfPTable table4 = new PdfPTable(1);
        table4.setWidthPercentage(100);

        PdfPCell celda = new PdfPCell(new Paragraph(filaG1, arial));
        celda.setBorderWidth(0);
        celda.setBorderWidthLeft(0);
        celda.setBorderWidthRight(0);
        celda.setBorderWidthTop(0);
        celda.setBorderWidthBottom(0);
        celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table4.addCell(celda);
        return table4;
    }


    /**
     * Create a table cell
     *
     * @return a cell
     */
    private PdfPCell createCell(int colspan, int rowspan) {
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0);
        cell.setBorderWidth((float) 0.3);
        cell.setColspan(colspan);
        cell.setRowspan(rowspan);
        return cell;
    }

    /**
     * Sets pcNomFac to "Precarga-" plus the current date as yyyy_MM_dd and ".pdf", and pcNomLogo
     * to logo.jpg in the same folder, creating the folder when absent. Two runs on the same day
     * produce the same name, so CreandoPDF's FileOutputStream overwrites the earlier file. Returns
     * false only when an exception is thrown.
     */
    private boolean CargaPath() {

        boolean ok = true;
        pcNomFichero.trim();
        String fec = "";
        try {
            SimpleDateFormat formateador;
            // If date formatting throws, the name falls back to the bare base name.
            formateador = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
            Date fecha = new Date();
            fec = formateador.format(fecha);
            fec = pcNomFichero.trim() + "-" + fec;
        } catch (Exception e) {
            fec = pcNomFichero.trim();
        }
        try {
            if (plSD) {
                // The SD route uses mkdirs, which also creates missing parent folders; the other
                // route uses mkdir on the databases folder under the app data directory.
                File tarjetaSD = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
                if (!tarjetaSD.exists()) {
                    System.out.println("creando directorio: MiBaseDeDatos");
                    tarjetaSD.mkdirs();
                }
                pcNomFac = tarjetaSD.getAbsolutePath() + "/" + fec + ".pdf";
                pcNomLogo = tarjetaSD.getAbsolutePath() + "/logo.jpg";
            } else {
                File tarjetaSD = new File(getFilesDir().getParentFile().getPath() + "/databases/");
                if (!tarjetaSD.exists()) {
                    System.out.println("creando directorio: databases");
                    tarjetaSD.mkdir();
                }
                pcNomFac = tarjetaSD.getAbsolutePath() + "/" + fec + ".pdf";
                pcNomLogo = tarjetaSD.getAbsolutePath() + "/logo.jpg";
            }
        } catch (Exception e) {

            ok = false;
        }

        return ok;
    }


    /**
     * Builds the 60-column heading pcWTITU for ImprimiendoBT, ImprimiendoBT_1 and
     * ImprimiendoBT3_1, and stores the widths their row loops use in piWLIN: even slots 0 to 14
     * hold column widths, and odd slots 1 to 15 are 1 when a space follows the column. Only slots
     * 0 and 1 are reset here; later slots keep earlier values while their flag is off.
     */
    private void CargaCABEBT() {
        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;
        if (pcICod.trim().equals("1")) {
            String pcSIYU = oAgente.getIMP();
            // The code column needs both the first Camp flag and a "1" at index 11 of the agent's
            // IMP string; its width is piUSUCod from CargaParamUSU, plus 4 when plUSUImpPress is
            // set.
            if (pcSIYU.substring(11, 12).trim().equals("1")) {
                piWLIN[0] = piUSUCod;
                if (plUSUImpPress) {
                    piWLIN[0] = piWLIN[0] + 4;
                }
            }
        }
        // Widths up to 6 cut the heading, so width 4 gives "CODI"; wider ones pad "CODIGO" on the
        // right.
        if (piWLIN[0] != 0) {
            pcWTITU = "CODIGO";
            if (piWLIN[0] > 6) {
                pcWTITU = MdShared.RPAD("CODIGO", piWLIN[0]);
            } else {
                pcWTITU = "CODIGO".substring(0, piWLIN[0]);
            }
            piWLIN[1] = 1;
            pcWTITU = pcWTITU + " ";

        }
        // Fixed widths follow: DESCRIPCION 25, CANTIDAD 7, AGRU 4, RESTO 6, TARIFA 6, IMPORTE 7
        // and UND 3, each followed by one space. With a code width of 8 and only description and
        // quantity enabled, the row uses 8+1+25+1+7+1 = 43 positions before the final cut or pad.
        if (pcIDes.trim().equals("1")) {
            piWLIN[2] = 25;
            pcWTITU = pcWTITU + MdShared.RPAD("DESCRIPCION", piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIExi.trim().equals("1")) {
            piWLIN[4] = 7;
            pcWTITU = pcWTITU + MdShared.RPAD("CANTIDAD", piWLIN[4]);
            piWLIN[5] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIAgr.trim().equals("1")) {
            piWLIN[6] = 4;
            pcWTITU = pcWTITU + MdShared.RPAD("AGRU", piWLIN[6]);
            piWLIN[7] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIRes.trim().equals("1")) {
            piWLIN[8] = 6;
            pcWTITU = pcWTITU + MdShared.RPAD("RESTO ", piWLIN[8]);
            piWLIN[9] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcITar.trim().equals("1")) {
            piWLIN[10] = 6;
            pcWTITU = pcWTITU + MdShared.RPAD("TARIFA", piWLIN[10]);
            piWLIN[11] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIImp.trim().equals("1")) {
            piWLIN[12] = 7;
            pcWTITU = pcWTITU + MdShared.RPAD("IMPORTE ", piWLIN[12]);
            piWLIN[13] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIUnd.trim().equals("1")) {
            piWLIN[14] = 3;
            pcWTITU = pcWTITU + MdShared.RPAD("UND", piWLIN[14]);
            piWLIN[15] = 1;
            pcWTITU = pcWTITU + " ";
        }
        // The heading is cut or padded to exactly 60 characters.
        if (pcWTITU.length() > 60) {
            pcWTITU = pcWTITU.substring(0, 60);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 60);
        }
    }

    /**
     * Same as CargaCABEBT for 48-column printers, used by ImprimiendoBT2 and ImprimiendoBT3:
     * DESCRIPCION narrows to 20 and the heading is cut or padded to 48. The same 8-wide code with
     * description and quantity now takes 8+1+20+1+7+1 = 38 positions.
     */
    private void CargaCABEBT2() {
        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;
        if (pcICod.trim().equals("1")) {
            String pcSIYU = oAgente.getIMP();
            if (pcSIYU.substring(11, 12).trim().equals("1")) {
                piWLIN[0] = piUSUCod;
                if (plUSUImpPress) {
                    piWLIN[0] = piWLIN[0] + 4;
                }
            }
        }
        if (piWLIN[0] != 0) {
            pcWTITU = "CODIGO";
            if (piWLIN[0] > 6) {
                pcWTITU = MdShared.RPAD("CODIGO", piWLIN[0]);
            } else {
                pcWTITU = "CODIGO".substring(0, piWLIN[0]);
            }
            piWLIN[1] = 1;
            pcWTITU = pcWTITU + " ";

        }
        if (pcIDes.trim().equals("1")) {
            piWLIN[2] = 20;
            pcWTITU = pcWTITU + MdShared.RPAD("DESCRIPCION", piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIExi.trim().equals("1")) {
            piWLIN[4] = 7;
            pcWTITU = pcWTITU + MdShared.RPAD("CANTIDAD", piWLIN[4]);
            piWLIN[5] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIAgr.trim().equals("1")) {
            piWLIN[6] = 4;
            pcWTITU = pcWTITU + MdShared.RPAD("AGRU", piWLIN[6]);
            piWLIN[7] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIRes.trim().equals("1")) {
            piWLIN[8] = 6;
            pcWTITU = pcWTITU + MdShared.RPAD("RESTO ", piWLIN[8]);
            piWLIN[9] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcITar.trim().equals("1")) {
            piWLIN[10] = 6;
            pcWTITU = pcWTITU + MdShared.RPAD("TARIFA", piWLIN[10]);
            piWLIN[11] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIImp.trim().equals("1")) {
            piWLIN[12] = 7;
            pcWTITU = pcWTITU + MdShared.RPAD("IMPORTE ", piWLIN[12]);
            piWLIN[13] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIUnd.trim().equals("1")) {
            piWLIN[14] = 3;
            pcWTITU = pcWTITU + MdShared.RPAD("UND", piWLIN[14]);
            piWLIN[15] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcWTITU.length() > 48) {
            pcWTITU = pcWTITU.substring(0, 48);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 48);
        }
    }


    private boolean CargaCABE1() {

        boolean bResul = false;
        try {
            gestorIMP.GrabaTmp("C", 1, "d", "Listado Precarga",
                    "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
            // The date and time text is 26 characters ("Fecha :", 10 for the date, a space and 8
            // for the time) before MdShared.LPAD brings it to 60.
            String pcWREG = MdShared.LPAD("Fecha :" + getFechaActual() + " " + getHoraActual(), 60);
            gestorIMP.GrabaTmp("C", 6, "s", pcWREG,
                    "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
            if (pcWTITU.length() > 60) {
                pcWTITU = pcWTITU.substring(0, 60);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 60);
            }
            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "",
                    "", "", "", "", "", "", "", 0, 0, 0, "");
            bResul = true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return bResul;
    }

    /**
     * Layout 2 counterpart of CargaCABE1 for 48-column printers: the date line is brought to 47
     * plus a trailing space, and the heading is cut or padded to 48.
     */
    private boolean CargaCABE2() {
        boolean bResul = false;
        try {
            gestorIMP.GrabaTmp("C", 1, "d", "Listado Precarga",
                    "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
            String pcWREG = MdShared.LPAD("Fecha :" + getFechaActual() + " " + getHoraActual(), 47) + " ";
            gestorIMP.GrabaTmp("C", 6, "s", pcWREG,
                    "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
            if (pcWTITU.length() > 48) {
                pcWTITU = pcWTITU.substring(0, 48);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 48);
            }
            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU,
                    "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
            bResul = true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return bResul;
    }

	// region OBJETOS
    private GestorTmpImpInv gestorIMP;
	/**
	 * Column heading texts built by CargaParamLIN; slots 0 to 10 hold padded labels and slots 11
	 * to 16 hold the optional separator spaces.
	 */
	private String[] pcWL = new String[50];  // titulo normal
	// endregion

	// region VARIABLES INTEGERS
	private int   piUSUCod,piUSUDes,piUSUCan;
	/**
	 * Widths and settings parsed by CargaParamUSU from fixed positions of the agent's LIN string;
	 * unreadable numbers become 0.
	 */
	private int   piUSULot,piUSUAgru,piUSUPre,piUSUDto;
	private int   piUSUImp,piUSUTip, piUSUTipAgru;

	/**
	 * Decimal places for quantities and prices, taken from the general record.
	 */
	private int   piDeciPre,piDeciCan;
	// endregion

	// region VARIABLES BOOLEANAS
	private boolean plUSUSepCod=false,plUSUSepDes=false,plUSUSepLog=false;
	/**
	 * Separator and option flags from LIN; CargaParamUSU only ever sets them to true, so within
	 * one activity a flag once set stays set.
	 */
	private boolean plUSUSepCan=false,plUSUSepPre=false,plUSUSepDto=false;
	private boolean plUSUSepImp=false,plUSUSepTip=false,plUSUImpPress=false,plUSUDto=false;
	// endregion

	// region VARIABLES FLOAT
	private float pdTOTAL,pdTOTLI;
	// endregion



	// FUNCION DE PRECARGA
    private boolean CargaCUERPO1()
	{
		// Runs the Precarga query and records one type L row per article and presentation, with
		// quantity, pack count, remainder, price and amount as formatted text, adding each amount
		// to pdTOTAL for CargaPIE1. Used for layout 1: printer type 1, the PDF, and the type 3
		// printer whose name contains "SW_".
		try
		{

			String lcSQL,pcArti;
			int pcPrese;
			boolean llEncontrado;
			float   fnGrupo=0;
			float   fnUMult,fnUMComp,fnUMLog,fnUMAlm,fnTar1,fnTar2,fnTar3,fnTar4,fnTar5,fnTar6,fnPac1,fnPac2;
			Cursor  loTabla;
			int     liLinea = 0;
            float   fnEntPac;
            float   fnTotal,fnStocFis;
			String lcTiReg,lcOrd,lcNomArt="",lcRes;

			// pcOrd picks the ORDER BY: "2" by fcArtDes, or by fcArtRes when the agent's NomArt is
			// "1"; "3" by fiArtFam and fiArtSubf; "4" by fiPre_Ind; "5" by fiArtGru; any other
			// value by code and presentation.
			if (pcOrd.trim().equals("2"))
			{
				if (oAgente.getNomArt().trim().equals("1"))
					lcOrd = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
				else
					lcOrd = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
			}


			else if (pcOrd.trim().equals("3"))
				lcOrd = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
			else if (pcOrd.trim().equals("4"))
					lcOrd = "B.fiPre_Ind";
            else if (pcOrd.trim().equals("5"))
                lcOrd = "A.fiArtGru, A.fcArtCodigo, A.fiArtPrese";
				else   // por referencia
				lcOrd = "A.fcArtCodigo, A.fiArtPrese";

			liLinea = 0;

			// Column positions read below: 0 fcArtDes, 1 fcArtRes, 3 article code, 4 presentation,
			// 7 fdPreCan, 8 fdPreUnd, 9 fdArtMult, 11 to 13 the fdArtUndCom, Log and Alm factors,
			// 19 fcArtTipArt, 20 to 25 the six tariffs. Adding or moving a selected column shifts
			// these indexes.
			lcSQL = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fcPreArti, B.fiPrePress," +
					"B.fcPreTipArt, B.fdPreCanLog, B.fdPreCan, B.fdPreUnd," +
					"A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
					"A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM," +
					"A.fcArtTipArt, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6," +
					"C.fcArtImgFich as Img " +
					"FROM (Articulos as A INNER JOIN Precarga as B " +
					"On A.fcArtCodigo = B.fcPreArti AND A.fiArtPrese = B.fiPrePress) " +
					"LEFT OUTER JOIN ARTIMG AS C " +
					"ON B.fcPreArti = C.fcArtImgCod " +
					"AND B.fiPrePress = C.fiArtImgPrese " +
					"AND C.fcArtImgPredet=1 " +
                    "AND fdPreCan > 0 " +
					" ORDER BY "+lcOrd;

            // Runs on Hilo's thread through the connection opened in onCreate.
            loTabla = db.rawQuery (lcSQL,null);

            if (loTabla.moveToFirst()){
                do{
					liLinea = liLinea + 1;
                    fnGrupo=0;				//inicializa variables a la espera de calculos
                    llEncontrado = false;

                    pcArti  	= loTabla.getString(3);
                    pcPrese     = loTabla.getInt(4);
                    lcNomArt     = loTabla.getString(0);
					lcRes    	= loTabla.getString(1);
                    fnUMult     = loTabla.getFloat(9); // F
                    fnUMComp     = loTabla.getFloat(11); // F
                    fnUMLog     = loTabla.getFloat(12); // F
                    fnUMAlm     = loTabla.getFloat(13); // F
                   lcTiReg = loTabla.getString(19); //C
                    fnTar1 = loTabla.getFloat(20);
					fnTar2 = loTabla.getFloat(21);
					fnTar3 = loTabla.getFloat(22);
					fnTar4 = loTabla.getFloat(23);
					fnTar5 = loTabla.getFloat(24);
					fnTar6 =loTabla.getFloat(25);
                    fnTotal     = loTabla.getFloat(7); // F
                    fnStocFis       = loTabla.getFloat(8);


                    // A zero multiplier, or article type "2", is treated as 1 so it cannot zero
                    // the pack products below.
                    if (fnUMult == 0 || lcTiReg.trim().equals("2"))
                        fnUMult = 1;

                    // Articles of type "2" get no pack split.
                    if (lcTiReg.trim().equals("2"))
                    {
                        fnPac1 = 0;
                        fnPac2 = 0;
                    }
                    else
                    {	// AGRUPA UNIDADES

                        // pcAgru sets the pack size as a product of unit factors: Consumo uses
                        // fdArtMult alone, Comercial multiplies in fdArtUndCom, Logistica adds
                        // fdArtUndLog and Almacenaje adds fdArtUndAlm. Example: multiplier 1 and
                        // fdArtUndCom 12 with Comercial give a pack of 12.
                        if (pcAgru.trim().equals("Consumo"))
                            fnGrupo=fnUMult;
                        if (pcAgru.trim().equals("Comercial"))
                            fnGrupo=fnUMult*fnUMComp;
                        if (pcAgru.trim().equals("Logistica"))
                            fnGrupo=fnUMult*fnUMComp*fnUMLog;
                        if (pcAgru.trim().equals("Almacenaje"))
                            fnGrupo=fnUMult*fnUMComp*fnUMLog*fnUMAlm;

                        if (fnGrupo != 0)
                        {
                            // los totales deben ser siempre positivos para los saltos
                            if (fnTotal < 0){
                                fnTotal = 0 - fnTotal;
                                llEncontrado = true;
                            }

                            // Packs are the truncated quotient and the remainder is the float
                            // modulus. With 25 units and a pack of 12: 25/12 = 2.08, truncated to
                            // 2 packs, and 25 % 12 leaves 1. For -25 the sign is removed first and
                            // restored afterwards, giving -2 packs and -1, and lcCSalto later
                            // becomes "1".
                            fnPac1 = Trunca(0,(fnTotal/fnGrupo));
                            fnPac2 =  fnTotal % fnGrupo;

                            if (llEncontrado){

                                fnTotal = 0 - fnTotal;
                                fnPac1 =  0 -fnPac1;
                                fnPac2 =  0 - fnPac2;
                            }

                        }
                        else{
                            // Unknown grouping text, or a zero factor in the product, leaves packs
                            // and remainder at 0.
                            fnPac1 = 0;
                            fnPac2 = 0;
                        }
                    }


					// Only the tariff named by pcVal survives: fdArtTar1 is kept for "Tarifa-1",
					// replaced by the matching column for "Tarifa-2" to "Tarifa-6", and zeroed for
					// any other text.
					if (! pcVal.trim().equals("Tarifa-1"))
						fnTar1 = (float) 0;
					if (pcVal.trim().equals("Tarifa-2"))
						fnTar1 = fnTar2;
					if (pcVal.trim().equals("Tarifa-3"))
						fnTar1 = fnTar3;
					if (pcVal.trim().equals("Tarifa-4"))
						fnTar1 = fnTar4;
					if (pcVal.trim().equals("Tarifa-5"))
						fnTar1 = fnTar5;
					if (pcVal.trim().equals("Tarifa-6"))
						fnTar1 = fnTar6;


                    // The line amount is quantity times price rounded to 2 decimals: 25 units at
                    // 1.50 give 37.50.
                    fnEntPac = MdShared.Redondea(fnTotal * fnTar1,2); //  importe linea.

                    // pdTOTAL and pdTOTLI are fields, so each line adds to whatever they already
                    // hold.
                    pdTOTAL =  pdTOTAL +  fnEntPac;
                    pdTOTLI = pdTOTLI + 1; // lineas


                    // Control de Etiquetas
                   String lcSSTrazabilidad = "0";
                    // Unless pcTipoTRZ is "0", a line is flagged "1" when gestorALMTRZ.HayTRZ
                    // returns true for its article and presentation.
                    if(pcTipoTRZ.trim().equals("0")==false){
                        if(gestorALMTRZ.HayTRZ(pcArti, pcPrese)){
                            lcSSTrazabilidad = "1";
                        }
                    }


                    String prc_01, prc_03, prc_04, prc_05, prc_06;

                    String impTotal= MdShared.fFormataVer(fnEntPac,2);

                    // Quantity uses piDeciCan decimals, fdPreUnd and the pack count are shown with
                    // none, the remainder with piDeciCan and the price with piDeciPre.
                    prc_01 = MdShared.fFormataVer(fnTotal,piDeciCan);
                    prc_03 = MdShared.fFormataVer(fnStocFis,0);
                    prc_04 = MdShared.fFormataVer(fnPac1,0);
                    // The remainder is cleared after the pack count is formatted but before the
                    // remainder itself is formatted, so a line under one pack, such as 5 units in
                    // packs of 12, shows 0 packs and remainder 0.
                    if (fnPac1 == 0)
                        fnPac2 = 0;
                    prc_05 = MdShared.fFormataVer(fnPac2,piDeciCan);
                    prc_06 = MdShared.fFormataVer(fnTar1,piDeciPre);

                    String lcDescri;
                    // With the agent's NomArt set to "1", the short name fcArtRes is used when it
                    // is not blank, falling back to fcArtDes.
                    if (oAgente.getNomArt().trim().equals("1"))
                    {
                        if (!lcRes.trim().equals(""))
                            lcDescri = lcRes;
                        else
                            lcDescri = lcNomArt;
                    }

                       else
                        lcDescri = lcNomArt;

                    String lcCSalto;

                    lcCSalto = "0";
                    if (llEncontrado)
                        lcCSalto ="1";


                    // The code field joins article and presentation, zero-padding the presentation
                    // to three digits, so presentation 7 ends in "/007". The printing tasks and
                    // CreandoPDF read this row's text columns back by position, so the argument
                    // order here fixes what each printed column shows.
                    gestorIMP.GrabaTmp("L", liLinea, "", "", pcArti + "/" + String.format(Locale.getDefault(),"%03d",pcPrese),
                                    lcDescri,
                                    lcRes,
                                    prc_01,
                                    prc_03,
                                    prc_04,
                                    prc_05,
                                    prc_06,
                                    impTotal,
                                    lcSSTrazabilidad,
                                    pcCampos,
                                    lcTiReg,
                                    lcCSalto,fnEntPac, (int) fnPac1, piDeciCan,pcAgru);


                }while(loTabla.moveToNext());
			}

            // The cursor is closed before the empty-result check, which may not return at once.
            loTabla.close();

			// An empty result goes through AvisoSale, which on Hilo's thread sets pcERROR_MENS to
			// "Listado precarga". The method still returns true so the footer and TestOcupa run,
			// but Hilo then reports the error instead of printing.
			if (liLinea == 0)
			{
				AvisoSale("Listado precarga","No existen datos en las acotaciones","");
			}

			return true;
		}
		catch(Exception ex){Toast.makeText(this,ex.getMessage(),Toast.LENGTH_LONG).show(); return false;}
	}
    /**
     * Layout 2 twin of CargaCUERPO1, used for printer type 2 and for type 3 without the "SW_"
     * name. It differs in three points: there is no "5" sort option, so that value falls back to
     * code order; the line number is raised just before the row is written; and the description
     * choice is one condition. Rows and totals are otherwise built the same way.
     */
    private boolean CargaCUERPO2(){

        try{

         String   lcOrd;
            if (pcOrd.trim().equals("2"))
            {
                if (oAgente.getNomArt().trim().equals("1"))
                    lcOrd = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
                else
                    lcOrd = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
            }
            else if (pcOrd.trim().equals("3"))
                lcOrd = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
            else if (pcOrd.trim().equals("4"))
                lcOrd = "B.fiPre_Ind";
            else   // por referencia
                lcOrd = "A.fcArtCodigo, A.fiArtPrese";

            float fnUMult, fnUMComp, fnUMLog, fnUMAlm, fnTar1,fnTar2,fnTar3,fnTar4,fnTar5,fnTar6,fnTotal,fnPac1,fnPac2,fnGrupo,
            fnStocFis,fnEntPac;
            String lcRes, lcNomArt, lcTiReg, pcArti;
            int liLinea, pcPrese;
            boolean llEncontrado;
            liLinea = 0;

            String lcSQL = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fcPreArti, B.fiPrePress," +
                    "B.fcPreTipArt, B.fdPreCanLog, B.fdPreCan, B.fdPreUnd," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM," +
                    "A.fcArtTipArt, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6," +
                    "C.fcArtImgFich as Img " +
                    "FROM (Articulos as A INNER JOIN Precarga as B " +
                    "On A.fcArtCodigo = B.fcPreArti AND A.fiArtPrese = B.fiPrePress) " +
                    "LEFT OUTER JOIN ARTIMG AS C " +
                    "ON B.fcPreArti = C.fcArtImgCod " +
                    "AND B.fiPrePress = C.fiArtImgPrese " +
                    "AND C.fcArtImgPredet=1 " +
                    "AND fdPreCan > 0" +
                    " ORDER BY "+lcOrd;


            Cursor loTabla = db.rawQuery (lcSQL,null);

            if (loTabla.moveToFirst()){
            do{
            fnGrupo = 0;
            llEncontrado = false;

            pcArti = loTabla.getString(3);
            pcPrese = loTabla.getInt(4);
            lcNomArt     =loTabla.getString(0);
            lcRes    	=loTabla.getString(1);
            fnUMult     =loTabla.getFloat(9);
            fnUMComp     =loTabla.getFloat(11);
            fnUMLog     =loTabla.getFloat(12);
            fnUMAlm     =loTabla.getFloat(13);
            lcTiReg = loTabla.getString(19); //C
            fnTar1 = loTabla.getFloat(20);
            fnTar2 = loTabla.getFloat(21);
            fnTar3 =     loTabla.getFloat(22);
            fnTar4 =loTabla.getFloat(23);
            fnTar5 = loTabla.getFloat(24);
            fnTar6 =loTabla.getFloat(25);
            fnTotal     =loTabla.getFloat(7);
            fnStocFis =loTabla.getFloat(8);


            if (fnUMult == 0 || lcTiReg.trim().equals("2"))
                fnUMult = 1;

                if (lcTiReg.trim().equals("2")){
                    fnPac1 = 0;
                    fnPac2 = 0;
                }
                else{

                    if (pcAgru.trim().equals("Consumo"))
                        fnGrupo=fnUMult;
                    if (pcAgru.trim().equals("Comercial"))
                        fnGrupo=fnUMult*fnUMComp;
                    if (pcAgru.trim().equals("Logistica"))
                        fnGrupo=fnUMult*fnUMComp*fnUMLog;
                    if (pcAgru.trim().equals("Almacenaje"))
                        fnGrupo=fnUMult*fnUMComp*fnUMLog*fnUMAlm;

                    if (fnGrupo != 0)
                    {
                        // los totales deben ser siempre positivos para los saltos
                        if (fnTotal < 0){
                            fnTotal = 0 - fnTotal;
                            llEncontrado = true;
                        }

                        fnPac1 = Trunca(0,(fnTotal/fnGrupo));
                        fnPac2 =  fnTotal % fnGrupo;

                        if (llEncontrado){

                            fnTotal = 0 - fnTotal;
                            fnPac1 =  0 -fnPac1;
                            fnPac2 =  0 - fnPac2;
                        }

                    }
                    else{
                        fnPac1 = 0;
                        fnPac2 = 0;
                    }
                }


                if (!pcVal.trim().equals("Tarifa-1"))
                    fnTar1 = (float) 0;
                if (pcVal.trim().equals("Tarifa-2"))
                    fnTar1 = fnTar2;
                if (pcVal.trim().equals("Tarifa-3"))
                    fnTar1 = fnTar3;
                if (pcVal.trim().equals("Tarifa-4"))
                    fnTar1 = fnTar4;
                if (pcVal.trim().equals("Tarifa-5"))
                    fnTar1 = fnTar5;
                if (pcVal.trim().equals("Tarifa-6"))
                    fnTar1 = fnTar6;


                fnEntPac = MdShared.Redondea(fnTotal * fnTar1,2); //  importe linea.

                pdTOTAL =  pdTOTAL +  fnEntPac;
                pdTOTLI = pdTOTLI + 1; // lineas

                // Control de Etiquetas
                String lcSSTrazabilidad = "0";
                if(pcTipoTRZ.trim().equals("0")==false){
                    if(gestorALMTRZ.HayTRZ(pcArti, pcPrese)){
                        lcSSTrazabilidad = "1";
                    }

                }

                String prc_01, prc_03, prc_04, prc_05, prc_06;

                prc_01 = MdShared.fFormataVer(fnTotal,piDeciCan);
                 prc_03 = MdShared.fFormataVer(fnStocFis,0);
                 prc_04 = MdShared.fFormataVer(fnPac1,0);
                 if (fnPac1 == 0)
                     fnPac2 = 0;
                 prc_05 = MdShared.fFormataVer(fnPac2,piDeciCan);
                 prc_06 = MdShared.fFormataVer(fnTar1,piDeciPre);
                String impTotal = MdShared.fFormataVer(fnEntPac,2);

                String lcDescri;

               // fcArtRes is used only when the agent's NomArt is "1" and fcArtRes is not blank.
               if (oAgente.getNomArt().trim().equals("1") && !lcRes.trim().equals(""))
                        lcDescri = lcRes;
                else
                    lcDescri = lcNomArt;

              String  lcCSalto = "0";
                if (llEncontrado)
                    lcCSalto ="1";

                liLinea = liLinea + 1;

                gestorIMP.GrabaTmp("L", liLinea, "", "", pcArti + "/" + String.format(Locale.getDefault(),"%03d",pcPrese),
                        lcDescri,
                        lcRes,
                        prc_01,
                        prc_03,
                        prc_04,
                        prc_05,
                        prc_06,
                        impTotal,
                        lcSSTrazabilidad,
                        pcCampos,
                        lcTiReg,
                        lcCSalto,fnEntPac, (int) fnPac1, piDeciCan,pcAgru);


            }while(loTabla.moveToNext());
            }

            loTabla.close();

            if (liLinea == 0)
            {
                AvisoSale("Listado precarga","No existen datos en las acotaciones","");
            }

            return true;
        }
        catch(Exception ex){Toast.makeText(this,ex.getMessage(),Toast.LENGTH_LONG).show(); return false;}
    }
    private boolean CargaPIE1(){
        try{
            if (pcIImp.trim().equals("1")){
                String lcTotlin = "TOTAL PRECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T", 1, "s", lcTotlin, "", "", "", "", "", "", "", "", "", "", "", "", "", (float) 0, 0, 0,"");

            }
            return true;
        }
        catch(Exception ex){ return false;}
    }

    /**
     * Same as CargaPIE1, for layout 2.
     */
    private boolean CargaPIE2(){
        try{
            if (pcIImp.trim().equals("1")){
                String lcTotlin = "TOTAL PRECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T", 1, "s", lcTotlin, "", "", "", "", "", "", "", "", "", "", "", "", "", (float) 0, 0, 0,"");

            }
            return true;
        }
        catch(Exception ex){ return false;}
    }

    /**
     * Parses the agent's LIN string by position: two digits of code width at 0 and of description
     * width at 3, single digits for piUSUCan, piUSUTip, piUSUPre, piUSUDto, piUSUImp, piUSULot and
     * piUSUAgru at 6, 7, 9, 10, 12, 13 and 14, flags at 2, 8, 11 and 15 to 20, and piUSUTipAgru at
     * 22. A string shorter than 24 characters throws partway, leaving the remaining fields
     * unchanged.
     */
    private void CargaParamUSU()
    {
        try{
        // StringToInteger turns "08" into 8 and non-numeric text into 0, and CargaCABEBT treats a
        // code width of 0 as no code column.
        piUSUCod = StringToInteger(oAgente.getLIN().substring(0,2));
        if (oAgente.getLIN().substring(2,3).equals("1"))
            plUSUSepCod = true ;
        piUSUDes = StringToInteger(oAgente.getLIN().substring(3,5));
        oAgente.getLIN().substring(5,6).equals("1");
        piUSUCan = StringToInteger(oAgente.getLIN().substring(6,7));
        piUSUTip = StringToInteger(oAgente.getLIN().substring(7,8));
        if (oAgente.getLIN().substring(8,9).equals("1"))
            plUSUSepTip = true;
        piUSUPre = StringToInteger(oAgente.getLIN().substring(9,10));
        piUSUDto = StringToInteger(oAgente.getLIN().substring(10,11));
        // The test is inverted here: plUSUDto becomes true when position 11 is "0".
        if (oAgente.getLIN().substring(11,12).equals("0"))
            plUSUDto = true;
        piUSUImp = StringToInteger(oAgente.getLIN().substring(12,13));
        piUSULot = StringToInteger(oAgente.getLIN().substring(13,14));
        piUSUAgru = StringToInteger(oAgente.getLIN().substring(14,15));
        StringToInteger(oAgente.getLIN().substring(17,19));
        if (oAgente.getLIN().substring(15,16).equals("1"))
            plUSUSepDes = true;
        if (oAgente.getLIN().substring(16,17).equals("1"))
            plUSUSepLog = true;
        if (oAgente.getLIN().substring(17,18).equals("1"))
            plUSUSepCan = true;
        if (oAgente.getLIN().substring(18,19).equals("1"))
            plUSUSepPre = true;
        if (oAgente.getLIN().substring(19,20).equals("1"))
            plUSUSepDto = true;
        if (oAgente.getLIN().substring(20,21).equals("1"))
            plUSUImpPress = true;
        // Position 22 picks the unit label in CargaParamLIN: 3 gives "U.C", 1 gives "U.S", any
        // other value "U.L".
        piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22,23));
        oAgente.getLIN().substring(23,24).equals("1");

        }catch(Exception e){
            Toast.makeText(this, "" + e.getMessage(),	Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Builds pcWTITU, the heading that CargaCABE1 and CargaCABE2 store, from padded labels cut to
     * the agent's widths, and fills piWLIN slots 0 to 10 with those widths. The slot meanings here
     * differ from those that CargaCABEBT and CargaCABEBT2 later write over them for Bluetooth
     * printing.
     */
    private void CargaParamLIN()
    {
       try{
        // compone indices y separadores titulos
            // asigna titulo a cada columna
            pcWL[0] = "ARTICULO"+MdShared.Repite(" ",50);
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ",50);
            pcWL[11] = "";
            pcWL[3] = "U.L";
            if (piUSUTipAgru == 3)
                pcWL[3] = "U.C";
            if (piUSUTipAgru == 1)
                pcWL[3] = "U.S";
            pcWL[12] = "";
            pcWL[4] = " Cantidad"+MdShared.Repite(" ",50);
            pcWL[13] = "";
            pcWL[5] = "  ";

            pcWL[6] = " ";
        pcWL[7] = "      "+MdShared.Repite(" ",50);
        pcWL[14] = "";
            pcWL[8] = "     "+MdShared.Repite(" ",50);
        pcWL[15] = "";

            pcWL[9] = "       "+MdShared.Repite(" ",50);
        pcWL[16] = "";
            pcWL[10] = "    "+MdShared.Repite(" ",50);

            // Licence "PJL" uses "Und" and " Exis." as labels instead.
            if (pcShLicencia.trim().equals("PJL")){
                pcWL[3] = "Und";
                pcWL[4] = " Exis.   "+MdShared.Repite(" ",50);
            }

            // Carga el los indices...
            piWLIN[0] = piUSUCod;
            if (plUSUImpPress)
                piWLIN[0] = piWLIN[0] + 4;
        if (plUSUSepCod)
            piWLIN[1] = 1;
            piWLIN[2] = piUSUDes;
            piWLIN[3] = piUSUAgru;
            piWLIN[4] = piUSUCan;
            piWLIN[5] = piUSUTip;
            if (plUSUSepTip)
                piWLIN[6] = 1;
            piWLIN[7] = piUSUPre;
            piWLIN[8] = piUSUDto;
            piWLIN[9] = piUSUImp;
            piWLIN[10] = piUSULot;

            if (plUSUSepDes)
                pcWL[11] = " ";
            if (plUSUSepLog)
                pcWL[12] = " ";
            if (plUSUSepCan)
                pcWL[13] = " ";
            if (plUSUSepPre)
                pcWL[14] = " ";
            if (plUSUSepDto)
                pcWL[15] = " ";
            if (plUSUSepImp)
                pcWL[16] = " ";


            // Each piece is cut from its label: code, separator and description first, then the
            // unit label, the quantity at piUSUCan plus 1, its decimals and 1 more, the type, the
            // price, the piUSUDto part when plUSUDto is set, the amount and the lot. Example:
            // piUSUCan 4 with 2 quantity decimals cuts 8 characters, " Cantida". A width longer
            // than a short label, such as 4 for "U.L", throws inside the try and leaves pcWTITU
            // with only the parts built so far.
            pcWTITU = pcWL[0].substring(0,piWLIN[0] + piWLIN[1] + piWLIN[2]);
            pcWTITU = pcWTITU + pcWL[11] + pcWL[3].substring(0, piWLIN[3]);
            pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);
            pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
            pcWTITU = pcWTITU + pcWL[6] + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];
            if (plUSUDto)
                pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];
            // The amount part is piUSUImp plus 4 characters, so a width of 5 takes 9.
            pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
            pcWTITU = pcWTITU + pcWL[16] + pcWL[10].substring(0, piWLIN[10]);


       }catch(Exception e){
            Toast.makeText(this, "" + e.getMessage(),	Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Page capacities computed by TestOcupa: piHuecoP for the page that also holds the footer
     * rows, piHuecoG for a page without them.
     */
    private int piHuecoP=0,piHuecoG=0; //Para la distribucion de las pagina con 2 tipos de hueco
    /**
     * These fonts are created by CreandoPDF before its first row; LINEAPDF, TipoDocu, TituLin and
     * PIEPDF read them, so they stay null until CreandoPDF has run.
     */
    private Font arial, arialSmall, arial15, arial20;

    /////////////////////////////////////////////////////////////////
    //Se usa para la salida de la forma.
    private void Salida() {
        // Disconnects the type 3 port, flushes and closes the raw Bluetooth streams and socket
        // (each only when set), and shows any failure as a Toast. It then closes the database
        // connection and its helper and finishes the activity.
        try {

            if (bluetoothPort != null) bluetoothPort.disconnect();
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
        } catch (Exception e) { Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show(); }

        if (db != null) db.close();

        myBDAdapter.close();

        finish();
    }

    /////////////////////////////////////////////////////////////////
    private String pcNomFac, pcNomLogo;

    /**
     * Counters and page settings for TestOcupa: heading, line and footer rows counted from TmpImp,
     * feed lines for the cutter, one spare line, and the lines per page from the agent's
     * getLinImp. ImprimiendoBT also reads piXXCorte and piXXPapel for its page breaks.
     */
    private int piXXCab, piXXLin, piXXPie, piXXCorte, piXXLibre, piXXPapel;

    /////////////////////////////////////////////////////////////////
    ////Controla cuantos campos tiene que tener como minimo cada caso
    private String[] listaCampos = new String[9];

    /**
     * Counts TmpImp rows by type (headings C, D and F, lines L, footers N, P to V and X) and
     * splits the line rows over pages of piXXPapel lines, storing per-page counts in piLinporPag.
     * The counters are fields and are added to on each call. Any exception is ignored.
     */
    private void TestOcupa() {
        String Tipo;
        Cursor mCursorFac;
        int piPapel=0;
        String SQL_SEL = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";

        try {
            mCursorFac = db.rawQuery(SQL_SEL, null);

            if (mCursorFac.moveToFirst()) {
                do {
                    Tipo = mCursorFac.getString(0);

                    if (Tipo.trim().equals("C") || Tipo.trim().equals("D") || Tipo.trim().equals("F")) piXXCab++; // Titulo y cabeceras
                    if (Tipo.trim().equals("L")) piXXLin++; // Lineas
                    if (Tipo.trim().equals("N") || Tipo.trim().equals("P")
                            || Tipo.trim().equals("Q") || Tipo.trim().equals("R")
                            || Tipo.trim().equals("S") || Tipo.trim().equals("T")
                            || Tipo.trim().equals("U") || Tipo.trim().equals("V")
                            || Tipo.trim().equals("X")) piXXPie++; // Pies

                } while (mCursorFac.moveToNext());
            }
            mCursorFac.close();

            /////////////////////////////////////////////////////////////////
            ////Calculamos el número de páginas necesarias en función del tipo de papel configurado.
            piXXCorte=6; // Saltos de linea para dejar hueco al cortador automatico.
            piXXLibre=1; // una linea libre para separar.
            piPapel=piXXPapel;
            piHuecoP=piPapel-piXXCab-piXXPie-piXXCorte; // Hueco de la pagina que lleva los pies

            // One page suffices when the footer page's capacity exceeds the lines. Example:
            // 60-line pages with 3 heading rows and 1 footer row leave 60-3-1-6 = 50, so 30 line
            // rows, 31 with the spare, fit on one page.
            if (piPapel-piXXCab-piXXPie-piXXCorte>piXXLin + piXXLibre) {  //Con una pagina es suficiente
                piLinporPag[0]=piXXLin + piXXLibre;
            }
            else {
                // Pages without the footer lose 3 fixed lines instead of the footer rows: 60-3-6-3
                // = 48 in the example.
                piHuecoG=piPapel-piXXCab-piXXCorte-3; // Hueco de las paginas sin pies
                int piAux=(piXXLin + piXXLibre)/piHuecoG;
                // This two-page case needs the footer page to be smaller than a full page, which
                // takes more than 3 footer rows: with 5 footer rows the footer page holds 46, so
                // 47 lines split as 46 and 1.
                if (piAux<1) {  //Con dos paginas es suficiente
                    piLinporPag[0]=piHuecoP  ;
                    piLinporPag[1]= (piXXLin + piXXLibre) - piLinporPag[0];
                }
                else {  //necesitamos del orden de 3 o mas páginas
                    // Otherwise full pages are filled first and the remainder goes last. Example:
                    // 101 lines over pages of 48 give 2 full pages and 101 % 48 = 5 on the third,
                    // which fits beside the footer within 50.
                    int piX=0;
                    for (int i=0;i<piAux;i++) {
                        piLinporPag[i]=piHuecoG;
                        piX=piX+1;
                    }

                    // Y la ultima pagina
                    int piUltimo = (piXXLin + piXXLibre) % piHuecoG;
                    // A remainder larger than the footer page capacity is split over two final
                    // pages.
                    if(piUltimo>piHuecoP) {  // si lo restante más los pies no cabe en una página
                        piLinporPag[piX] = piHuecoP;
                        piLinporPag[piX + 1] = piUltimo - piHuecoP;
                    }
                    else piLinporPag[piX]= piUltimo;
                }
            }

        }
        catch (Exception e) {
        }
    }

    /////////////////////////////////////////////////////////////////
    private void CargaGestores() {
        // All four managers share db, so AbrirBD must have succeeded first.
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorIMP = new GestorTmpImpInv(db);
            gestorALMTRZ = new GestorAlmacenTRZ(db);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
        }
    }

    /////////////////////////////////////////////////////////////////
    public boolean AbrirBD() {

        // Opens the writable database through GestorBD; returns false after a Toast when that
        // throws.
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /////////////////////////////////////////////////////////////////
    private boolean CargaGenerales() {
        // True only when leeGeneral returns a record.
        try {
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral != null) return true;
            else return false;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /////////////////////////////////////////////////////////////////
    private boolean CargaAgente() {
        // Loads the agent named by the general record and takes its getLinImp value as the page
        // length used by TestOcupa and ImprimiendoBT.
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente != null) {
                piXXPapel=oAgente.getLinImp();
                return true;
            }
            else { return false;}
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }


    ////////////////////////////////////////////////////////////////////////////
    private String pcShLicencia;
    /**
     * Reads the licence code (blank by default) and the SD flag from the "parametros" preferences,
     * the same file CargaRetardoBT reads.
     */
    public void leeParametros() {
        SharedPreferences prefe =getSharedPreferences("parametros", MODE_PRIVATE);
        pcShLicencia= prefe.getString("licencia", "");
        plSD=prefe.getBoolean("sdBD", false);
    }

    /////////////////////////////////////////////////////////////////
    public void AvisoSale(String tit, String texto1, String texto2) {
        // Shows a one-button notice whose Accept closes the screen through Salida. On the main
        // thread it then blocks in a nested Looper.loop(), which keeps the screen responsive while
        // the caller waits, until a RuntimeException thrown by some dispatched message ends that
        // loop and is swallowed below.
        TextView tvTitulo, tvMsj1, tvMsj2;
        Button btAcepGE;
        LinearLayout lyBtAcep, lyBtYN;
        // CargaDatos runs in Hilo's background task, whose thread has no Looper for a dialog:
        // there the notice becomes the error that Hilo.onPostExecute shows instead of printing.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            pcERROR_MENS = tit;
            return;
        }

        // The dialog cannot be cancelled, so only its Accept button closes it.
        customDialog = new Dialog(FrmImpriPrecarga.this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(tit);
        tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMsj1.setText(texto1);
        tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMsj2.setText(texto2);

        lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

        tvMsj1.setText(texto1);
        lyBtYN.setVisibility(View.GONE);
        lyBtAcep.setVisibility(View.VISIBLE);

        btAcepGE = (Button) customDialog.findViewById(R.id.btAceptar);
        btAcepGE.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                Salida();
            }
        });

        customDialog.show();

        try { Looper.loop(); }
        catch(RuntimeException e2) {}
    }

    /////////////////////////////////////////////////////////////////////////////////
    private int StringToInteger(String valor) {
        // Parses a trimmed whole number. Any comma first becomes a dot, which makes text such as
        // "1,5" fail and return 0, as does any other non-numeric text.
        int Valor_Numerico = 0;

        try {
            Valor_Numerico = Integer.parseInt(valor.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            Valor_Numerico = 0;
        }
        return Valor_Numerico;
    }

    /////////////////////////////////////////////////////////////////////////////////
    //Formatea un importe con los enteros y decimales indicados; el signo negativo va detras.
    private String fFormataImp(Float valor, int enteros, int decimales) {
        // Example with 7 integer places and 2 decimals: -12.5 becomes 12.5 with the negative mark
        // set; "%7d" gives five spaces and "12"; the decimal part 0.5 formats as "0.50000" (or
        // "0,50000" in a comma locale), substring(2) keeps "50000" and its first 2 digits "50" get
        // "-" appended. The result joins the integer field, a comma and "50-".
        int negativo;

        if (valor < 0.0F) {
            valor = 0.0F - valor;
            negativo = 1;
        } else {
            negativo = 0;
        }

        int parteEntera = valor.intValue();
        String cEntero = MdShared.LPAD(MdShared.RPAD(String.format(Locale.getDefault(), "%7d", Integer.valueOf(parteEntera)), 7)
                .substring(0, enteros).trim(), enteros);

        float parteDecimal = valor - parteEntera;
        String cDecimalAux = String.format(Locale.getDefault(), "%.5f", Float.valueOf(parteDecimal));
        String cDecimal = MdShared.RPAD(cDecimalAux.substring(2, cDecimalAux.length()), 5).substring(0, decimales);

        if (negativo == 1) cDecimal = cDecimal.trim() + "-";

        if (decimales != 0) return cEntero + "," + cDecimal;
        else return cEntero;
    }

    ////////////////////////////////////////////////////////////////////
    private class CreandoPDF extends AsyncTask<String,Integer,Integer> {

        /**
         * CreandoPDF writes the PDF from the TmpImp rows on a background thread: a logo when
         * logo.jpg exists, a heading block per page, one table per line row and the total footer.
         * It shows progress first, and a result of 0 means success.
         */
        @Override
        protected void onPreExecute() {
            progress.setTitle("Generando pdf....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.setIndeterminate(true);
            progress.show();
        }

        /**
         * Own database connection for the background thread, closed in onPostExecute.
         */
        private SQLiteDatabase dbb;
        private GestorBD myBBDAdapter;

        @Override
        protected Integer doInBackground(String... params) {

            String imp2, imp3, imp4, imp5, imp6, imp7, imp10, imp12, SQL_SEL;
            String[] lsArray = new String[9];
            int Ultimo;

            myBBDAdapter = new GestorBD(getApplicationContext());
            dbb = myBBDAdapter.getWritableDatabase();

            try {
                // The fonts are set before any row is built because LINEAPDF, CABPDF and PIEPDF
                // read these fields.
                arial = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);
                arialSmall = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);
                arial15 = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);
                arial20 = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);

                // Letter page with 36-point margins; the writer targets pcNomFac and replaces any
                // existing file of that name.
                Document doc = new Document(PageSize.LETTER);
                doc.setMargins(36, 36, 36, 36);
                PdfWriter.getInstance(doc, new FileOutputStream( pcNomFac));
                doc.open();
                doc.newPage();

                // A missing logo throws FileNotFoundException, which is ignored; other image
                // errors reach the outer catches and stop the PDF.
                try {
                    Image img = Image.getInstance(pcNomLogo);
                    img.scaleAbsolute(540f, 75f);
                    doc.add(img);
                } catch (FileNotFoundException e) { } // No hacemos nada si no existe la imagen.

                doc.add(new Paragraph("     "));

                // Only L and M rows are read, ordered by type and then line number, so all L rows
                // come before M rows. Cursor columns: 2 fcImpCond, 3 fcImpTx, 4 to 11 fcImpT1 to
                // fcImpT9 without T3, 12 fdImpo.
                SQL_SEL="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, " +
                        "fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";

                Cursor mCursor = dbb.rawQuery(SQL_SEL, null);

                if (mCursor.moveToFirst()) {
                    // piInicio adds the heading once before the first row; later headings come
                    // from the page break below.
                    int piInicio=1;
                    int piPagina=0;
                    int piTotLin=0; // para ir sumando las lineas

                    do {

                        // Comprobamos si tenemos que poner el texto de cabecera o es una linea continuada

                        if (piInicio==1) {
                            piPagina=piPagina+1;
                            doc.add(CABPDF(piPagina));
                            piInicio=0;
                        }

                        // Linea de lote
                        if (mCursor.getString(2).trim().equals("TZ") ) {
                            String cornPDF=mCursor.getString(3).trim();
                            lsArray[0] = "";
                            lsArray[1] = "LOTE:" + cornPDF;

                            String Ldate=mCursor.getString(4).trim();
                            if (!Ldate.equals("")) lsArray[1]=lsArray[1] + " Cad:" + Ldate;

                            Ldate=mCursor.getString(5).trim();
                            if (!Ldate.equals("")) lsArray[1]=lsArray[1] + " Con:" + Ldate;

                            Ldate=mCursor.getString(10).trim();
                            if (!Ldate.equals("")) lsArray[1]=lsArray[1] + " Env:" + Ldate;

                            Ldate=mCursor.getString(11).trim();
                            if (!Ldate.equals("")) lsArray[1]=lsArray[1] + " Fab:" + Ldate;

                            lsArray[2]= mCursor.getString(6).trim();
                            lsArray[3]="";
                            lsArray[4]="";
                            lsArray[5]="";
                            lsArray[6]="";
                            lsArray[7]="";
                            lsArray[8]="";

                            // Optional columns are filled by label, so lsArray[n] lines up with
                            // heading n from TituLin. Lot rows fill only Agrupación, Resto and
                            // Unid.; their Valor and Importe cells stay blank.
                            Ultimo=4;
                            while (Ultimo<=piNumCamposMinimo) {
                                if (!listaCampos[Ultimo].equals("")) {
                                    if (listaCampos[Ultimo].equals(" Agrupación")) lsArray[Ultimo]= mCursor.getString(8).trim();
                                    if (listaCampos[Ultimo].equals(" Resto")) lsArray[Ultimo]= mCursor.getString(9).trim();
                                    if (listaCampos[Ultimo].equals(" Unid."))  lsArray[Ultimo]= mCursor.getString(7).trim();
                                }
                                Ultimo += 1;
                            }

                            imp2= lsArray[4].trim();
                            imp3= lsArray[5].trim();
                            imp4= lsArray[6].trim();
                            imp5= lsArray[7].trim();
                            imp6= lsArray[8].trim();
                            imp7= "";

                            doc.add(LINEAPDF(imp7,lsArray[1],lsArray[2],imp2,imp3,imp4,imp5,imp6));
                        }
                        else {
                            // Ordinary rows take code, description and quantity from columns 4, 5
                            // and 6.
                            imp7 = mCursor.getString(4).trim();
                            imp10 = mCursor.getString(5).trim();
                            imp12 = mCursor.getString(6).trim();
                            lsArray[0] = "";
                            lsArray[1] = imp7;
                            lsArray[2] = imp10;
                            lsArray[3] = imp12;
                            lsArray[4] = "";
                            lsArray[5] = "";
                            lsArray[6] = "";
                            lsArray[7] = "";
                            lsArray[8] = "";

                            // Example: with listaCampos[4] = " Agrupación" and listaCampos[5] = "
                            // Importe", lsArray[4] takes column 8 and lsArray[5] column 11, which
                            // LINEAPDF places in its fourth and fifth cells.
                            Ultimo = 4;
                            while (Ultimo <= piNumCamposMinimo) {
                                if (!listaCampos[Ultimo].equals("")) {
                                    if (listaCampos[Ultimo].equals(" Agrupación"))
                                        lsArray[Ultimo] = mCursor.getString(8).trim();
                                    if (listaCampos[Ultimo].equals(" Resto"))
                                        lsArray[Ultimo] = mCursor.getString(9).trim();
                                    if (listaCampos[Ultimo].equals(" Valor"))
                                        lsArray[Ultimo] = mCursor.getString(10).trim();
                                    if (listaCampos[Ultimo].equals(" Importe"))
                                        lsArray[Ultimo] = mCursor.getString(11).trim();
                                    if (listaCampos[Ultimo].equals(" Unid."))
                                        lsArray[Ultimo] = mCursor.getString(7).trim();
                                }
                                Ultimo += 1;
                            }

                            //Quito los espacios de los imp.
                            imp2 = lsArray[4].trim();
                            imp3 = lsArray[5].trim();
                            imp4 = lsArray[6].trim();
                            imp5 = lsArray[7].trim();
                            imp6 = lsArray[8].trim();

                            doc.add(LINEAPDF(imp7, imp10, imp12, imp2, imp3, imp4, imp5, imp6));
                        }
                        piTotLin+=1;

                        // After 41 rows a new page starts with the logo and a heading carrying the
                        // next page number, and the count restarts; this fixed budget does not use
                        // TestOcupa's figures.
                        if (piTotLin>40 ) {
                            piPagina=piPagina+1;
                            doc.newPage();
                            try {
                                Image img = Image.getInstance(pcNomLogo);
                                img.scaleAbsolute(540f, 75f);
                                doc.add(img);
                            } catch (FileNotFoundException e) { }
                            doc.add(CABPDF(piPagina));
                            piTotLin=0;
                        }
                    } while (mCursor.moveToNext());
                }
                mCursor.close();

                // The footer text comes from the T row, which CargaPIE1 or CargaPIE2 writes only
                // when the amount column is enabled; without that row the PDF has no footer.
                if (!pcFValorada.trim().equals("0")) {
                    // Texto de pie (tipo T, linea 1)
                    SQL_SEL = "SELECT fcImpTx FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1 ";
                    Cursor pyCursor = dbb.rawQuery(SQL_SEL, null);
                    if (pyCursor.moveToFirst()) {
                        do {
                            doc.add(new Paragraph(" "));
                            imp2 = pyCursor.getString(0).trim();
                            doc.add(PIEPDF(imp2, "", "", "", "", "", "", ""));
                        }
                        while (pyCursor.moveToNext());
                    }
                    pyCursor.close();
                }

                doc.close();
                return 0;
            }
            catch (FileNotFoundException e)  {
                final String msg = e.getMessage();
                runOnUiThread(new Runnable() {
                    public void run() { Aviso(msg); }
                });
            }
            catch (DocumentException e) {
                final String msg = e.getMessage();
                runOnUiThread(new Runnable() {
                    public void run() { Aviso(msg); }
                });
            }
            catch (Exception e) {
                final String msg = e.getMessage();
                runOnUiThread(new Runnable() {
                    public void run() { Aviso(msg); }
                });
            }

            // It returns null only after a failure, and onPostExecute then does not call AbrirPDF
            // on the unfinished file.
            return null;
        }

        /**
         * Runs on the main thread: closes the progress dialog and this task's database, and opens
         * the file only after a successful run.
         */
        protected void onPostExecute(Integer result) {

            progress.dismiss();
            dbb.close();

            if (result != null) AbrirPDF();
        }
    }

    /////////////////////////////////////////////////////////////////
    public void Aviso(String texto) {

        // Plain error dialog used for PDF failures; unlike AvisoSale it neither blocks the caller
        // nor closes the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ERROR");
        builder.setMessage(texto);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Current time as HH:mm:ss in the default locale; getFechaActual gives dd/MM/yyyy the same
     * way, and both feed the printed and PDF headings.
     */
    public static String getHoraActual() {
        String formato = "HH:mm:ss";
        Date fecha = new Date();
        SimpleDateFormat ft = new SimpleDateFormat(formato, Locale.getDefault());
        return ft.format(fecha);
    }

    public static String getFechaActual() {
        String formato = "dd/MM/yyyy";
        Date fecha = new Date();
        SimpleDateFormat ft = new SimpleDateFormat(formato, Locale.getDefault());
        return ft.format(fecha);
    }

    /**
     * Shows a dialog in yes/no or single-button mode. In yes/no mode No sends a message to
     * handler, whose callback throws; with modal set, that exception ends the nested Looper.loop()
     * below, so DialogoAviso returns and the screen stays open. Yes calls Salida, and the single
     * button calls Salida only when conAviso is true.
     */
    public void DialogoAviso(String tit, String texto1, String texto2, boolean siNo , boolean modal, boolean conAviso) {
        TextView tvTitulo, tvMsj1, tvMsj2;
        Button btAcepGE, btYes, btNot;
        LinearLayout lyBtAcep;

        if (siNo) {
            // The Handler binds to the calling thread's looper, so its exception is raised inside
            // that thread's nested loop started below.
            handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        customDialog = new Dialog(FrmImpriPrecarga.this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(tit);
        tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMsj1.setText(texto1);
        tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMsj2.setText(texto2);

        lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

        tvMsj1.setText(texto1);
        lyBtAcep.setVisibility(View.VISIBLE);

        btAcepGE = (Button) customDialog.findViewById(R.id.btAceptar);
        btNot = (Button) customDialog.findViewById(R.id.btNo);
        btYes = (Button) customDialog.findViewById(R.id.btSi);

        if (!siNo) {
            btAcepGE.setVisibility(View.VISIBLE);
            btNot.setVisibility(View.GONE);
            btYes.setVisibility(View.GONE);

        } else {
            btAcepGE.setVisibility(View.GONE);
            btNot.setVisibility(View.VISIBLE);
            btYes.setVisibility(View.VISIBLE);
        }

        btNot.setBackgroundResource(R.drawable.degradado_verde);
        btYes.setBackgroundResource(R.drawable.degradado_verde);
        btAcepGE.setBackgroundResource(R.drawable.degradado_verde);

        LinearLayout ly = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
        ly.setBackgroundResource(R.drawable.degradado_verde);

        btNot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        btYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                Salida();
            }
        });

        btAcepGE.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                if (conAviso) Salida();
            }
        });

        customDialog.show();

        // With modal set, the caller waits here until No's exception ends the loop.
        if (modal) {
            try { Looper.loop(); }
            catch(RuntimeException e2) {}
        }
    }

    protected  void SendEmail(){
    }

    ////////////////////////////////////////////////////////////////////
    public float Trunca(int num, float Valor) {
        // Truncates toward zero to num decimals by scaling by 10 per place, casting to int and
        // scaling back. Trunca(2, 3.14159): tope 100, (int) 314.159 = 314, result 3.14. Trunca(0,
        // -2.7) gives -2. Scaled values beyond the int range clamp at Integer.MAX_VALUE or
        // Integer.MIN_VALUE.
        float Trunca;
        int tope, c;

        if (num==0) Trunca=(int)Valor;  //Si 0 decimales, el valor es un entero
        else {
            tope=1;
            for (c=0;c<num;c++) {
                tope=tope*10;
            }
            Trunca=(int)(Valor*tope) /((float)tope);
        }
        return Trunca;
    }

    /**
     * Prints layout 1 on a type 3 printer whose name contains "SW_", through ESCPOSPrinter at 60
     * columns, each line indented 6 spaces and ended by a newline. It reads L, M and TZ rows from
     * TmpImp, builds each line from the widths CargaCABEBT leaves in piWLIN, sums fdImpo into the
     * total, then feeds 4 lines and cuts the paper.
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
        protected Integer doInBackground(String... params) {

            String lcF = "";

            // Opens its own connection for this background thread.
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            escposPrinter = new ESCPOSPrinter();

            try {

                Cursor c;

                float lnTotC;
                String lcCad;

                String lcC = "";
                String lcD = "";
                String lcR = "";
                String lcCela2 = "";
                String lcE;
                String lcT;
                String lcImp;
                String lcU;
                String lcPalabras;
                String lcX;

                float lrCoMisc = 0;

                // A non-blank pcERROR_MENS stops the task before anything prints; onPostExecute
                // then reports it.
                if (!pcERROR_MENS.trim().equals("")) return null;

                Retardo(piRetardoBT);

                //-------------------------------
                // Cargo Cabecera
                //-------------------------------

                CargaCABEBT();

                // CargaCABEBT, called just above, rebuilds pcWTITU at 60 columns and the piWLIN
                // widths that every row below uses.
                lrCoMisc = 0;

                lnTotC = 0;

                // Rows come ordered by type, then line number; lot rows are recognised in the loop
                // by fcImpCond.
                c = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, "+
                        "fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp" +
                        " WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                        "ORDER BY fcImpTip, fiImpLin",
                        null);

                if (c.moveToFirst()) {

                    boolean lSACA = true;

                    do {

                        // The heading prints only before the first row: title with the agent code
                        // zero-padded to 3 digits, date and time, dashes, pcWTITU and dashes
                        // again. With no rows there is no heading and no total.
                        if (lSACA) {

                            // Encabezado del listado, solo antes de la primera linea
                            String lcEmp = MdShared.Repite(" ",12) + "  LISTADO PRECARGA  " + "Agente(" + String.format(Locale.getDefault(), "%03d", piAge) + ")" + MdShared.Repite(" ",9);
                            escposPrinter.printNormal("      " + lcEmp + "\n");

                            String lcFF = MdShared.LPAD("Fecha :" + getFechaActual() + "  " + getHoraActual(), 60);
                            escposPrinter.printNormal("      " + lcFF + "\n");

                            String lcLINEA = MdShared.Repite("-", 60);
                            escposPrinter.printNormal("      " + lcLINEA + "\n");

                            lcFF = pcWTITU;
                            escposPrinter.printNormal("      " + lcFF + "\n");

                            lcLINEA = MdShared.Repite("-", 60);
                            escposPrinter.printNormal("      " + lcLINEA + "\n");

                            if (piRetardoBTli != 0) Retardo(piRetardoBTli);

                            lSACA = false;
                            lnTotC = 0;

                        }

                        // Lot rows leave the code area blank at the code width and place the lot
                        // text, with optional Cad, Con, Env and Fab, in the description column.
                        if (c.getString(2).trim().equals("TZ")) {

                            lcC = "";
                            lcD = "";
                            lcR = "";
                            lcCela2 = "";

                            if (piWLIN[0] != 0) lcC = MdShared.Repite(" ",piWLIN[0]);
                            if (piWLIN[1] != 0) lcC += " ";

                            lcCela2 = "LOTE:" + c.getString(3).trim();
                            if(!c.getString(4).trim().equals("")){
                                lcCela2 = lcCela2+" Cad:" + c.getString(4).trim();
                            }
                            if(!c.getString(5).trim().equals("")){
                                lcCela2 = lcCela2+" Con:" + c.getString(5).trim();
                            }
                            if(!c.getString(10).trim().equals("")){
                                lcCela2 = lcCela2+" Env:" + c.getString(10).trim();
                            }
                            if(!c.getString(11).trim().equals("")){
                                lcCela2 = lcCela2+" Fab:" + c.getString(11).trim();
                            }

                            // Text longer than the column is cut; shorter text is padded to the
                            // width.
                            if(lcCela2.length() > piWLIN[2]) {
                                lcD = lcCela2.substring(0, piWLIN[2]);
                            }else {
                                lcD = MdShared.RPAD(lcCela2, piWLIN[2]);
                            }

                            if (piWLIN[3] != 0) lcD = lcD + " ";

                        }else {

                            lcC = "";
                            lcD = "";
                            lcR = "";
                            lcCela2 = "";

                            // Ordinary rows put the code from column 4 and, when enabled, the
                            // description from column 5 in their columns.
                            if (piWLIN[0] != 0) {

                                lcCad = c.getString(4).trim();

                                if (lcCad.length() > piWLIN[0]) {
                                    lcC = lcCad.substring(0, piWLIN[0]);
                                } else {
                                    lcC = MdShared.RPAD(lcCad, piWLIN[0]);
                                }

                            }

                            if (piWLIN[1] != 0) lcC += " ";

                            if (pcIDes.trim().equals("1")) {

                                lcCela2 = c.getString(5).trim();

                                if (lcCela2.length() > piWLIN[2]) {

                                    lcD = lcCela2.substring(0, piWLIN[2]);

                                } else {
                                    lcD = MdShared.RPAD(lcCela2, piWLIN[2]);
                                }

                                if (piWLIN[3] != 0) lcD = lcD + " ";

                            } else {

                                lcD = "";

                            }

                        }

                        // Numeric columns follow in fixed order, each cut to its width or padded
                        // with MdShared.LPAD: CANTIDAD from column 6, AGRU 8, RESTO 9, TARIFA 10,
                        // IMPORTE 11 and UND 7.
                        if (pcIExi.trim().equals("1")) {

                            lcCad = c.getString(6).trim();

                            if (lcCad.length() > piWLIN[4]) {

                                lcE = lcCad.substring(0, piWLIN[4]);

                            } else {
                                lcE = MdShared.LPAD(lcCad, piWLIN[4]);
                            }

                            if (piWLIN[5] != 0) lcE = lcE + " ";

                        } else {

                            lcE = "";

                        }

                        if (pcIAgr.trim().equals("1")) {

                            lcCad = c.getString(8).trim();

                            if (lcCad.length() > piWLIN[6]) {

                                lcF = lcCad.substring(0, piWLIN[6]);

                            } else {
                                lcF = MdShared.LPAD(lcCad, piWLIN[6]);
                            }

                            if (piWLIN[7] != 0) lcF = lcF + " ";

                        } else {

                            lcF = "";

                        }

                        if (pcIRes.trim().equals("1")) {

                            lcCad = c.getString(9).trim();

                            if (lcCad.length() > piWLIN[8]) {

                                lcR = lcCad.substring(0, piWLIN[8]);

                            } else {
                                lcR = MdShared.LPAD(lcCad, piWLIN[8]);
                            }

                            if (piWLIN[9] != 0) lcR = lcR + " ";

                        }

                        if (pcITar.trim().equals("1")) {

                            lcCad = c.getString(10).trim();

                            if (lcCad.length() > piWLIN[10]) {

                                lcT = lcCad.substring(0, piWLIN[10]);

                            } else {
                                lcT = MdShared.LPAD(lcCad, piWLIN[10]);
                            }

                            if (piWLIN[11] != 0) lcT = lcT + " ";

                        } else {

                            lcT = "";

                        }

                        if (pcIImp.trim().equals("1")) {

                            lcCad = c.getString(11).trim();

                            if (lcCad.length() > piWLIN[12]) {

                                lcImp = lcCad.substring(0, piWLIN[12]);

                            } else {
                                lcImp = MdShared.LPAD(lcCad, piWLIN[12]);
                            }

                            if (piWLIN[13] != 0) lcImp = lcImp + " ";

                        } else {

                            lcImp = "";

                        }

                        if (pcIUnd.trim().equals("1")) {

                            lcCad = c.getString(7).trim();

                            if (lcCad.length() > piWLIN[14]) {

                                lcU = lcCad.substring(0, piWLIN[14]);

                            } else {
                                lcU = MdShared.LPAD(lcCad, piWLIN[14]);
                            }

                            if (piWLIN[15] != 0) lcU = lcU + " ";

                        } else {

                            lcU = "";

                        }

                        // The joined row is cut or padded to 60 characters; with the 6-space
                        // indent each printed line is 66 characters plus the newline.
                        lcPalabras = lcC + lcD + lcE+ lcF + lcR + lcT + lcImp + lcU;

                        if (lcPalabras.length() > 60) {
                            lcX = lcPalabras.substring(0, 60);
                        } else {
                            lcX = MdShared.RPAD(lcPalabras, 60);
                        }

                        escposPrinter.printNormal("      " + lcX + "\n");

                        // fdImpo, column 12, adds to the total printed after the rows.
                        lrCoMisc = c.getFloat(12);
                        lnTotC += lrCoMisc;

                        if (piRetardoBTli != 0) Thread.sleep(piRetardoBTli);

                    } while (c.moveToNext());

                }

                c.close();

                // The total line appears only when the sum is not zero; fFormataImp gets piUSUImp
                // integer places and 2 decimals.
                if (lnTotC != 0) {

                    lcX = MdShared.LPAD(" TOTAL PRECARGA" + fFormataImp(lnTotC, piUSUImp, 2), 59);
                    lcX = lcX + " ";

                    escposPrinter.printNormal("      " + lcX + "\n");

                }

                //--------------------------------------
                // Fin Cuerpo
                //--------------------------------------

                //--------------------------------------
                // Cargo Pie
                //--------------------------------------

                Retardo(piRetardoBT);

                // Four line feeds then a cut; plImprimiendo makes the exit button ask for
                // confirmation afterwards.
                escposPrinter.lineFeed(4);
                escposPrinter.cutPaper();

                plImprimiendo=true;

            } catch (NullPointerException e) {

                // Failures store code 7 or 8 and the message for onPostExecute.
                piERROR_CODE=7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();

            } catch (Exception e) {

                piERROR_CODE=8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();

            }

            return null;

        }

        /**
         * Maps the error code to a place label: 3 and 4 searching, 5 and 6 opening, 7 and 8
         * printing, 9 closing. A non-blank message shows the error notice; otherwise the modal
         * yes/no asks whether printing finished, and Yes leaves through Salida.
         */
        @Override
        protected void onPostExecute(Integer result) {

            Retardo(piRetardoBT);

            progress.dismiss();

            String lcERROR_MENS = pcERROR_MENS;

            String lcTIT = "";

            switch (piERROR_CODE) {
                case 3:
                case 4:
                    lcTIT = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    lcTIT = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    lcTIT = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcTIT = "(Cerrando dispositivo)";
                    break;
                default:
                    lcTIT = "";
                    break;

            }

            if (!lcERROR_MENS.trim().equals("")) {

                AvisoSale("ERROR IMPRESION", lcTIT, lcERROR_MENS);

            } else {

                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);

            }

        }

    }

    // -----------------------------------------------------------------------------------------
    private String pcWTITU      = "";
    /**
     * pcWTITU is the current heading line and piWLIN the shared width table; CargaParamLIN and
     * both CargaCABEBT methods overwrite them, so each printing task rebuilds them before its row
     * loop.
     */
    private int[] piWLIN        = new int[50];
    // -----------------------------------------------------------------------------------------
    private Integer piERROR_CODE        = 0;
    // -----------------------------------------------------------------------------------------
    private ProgressDialog progress;
    // -----------------------------------------------------------------------------------------
    private ESCPOSPrinter escposPrinter = null;
    // =========================================================================================
    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {
        /**
         * ImprimiendoBT3 prints layout 2 on a type 3 printer whose name lacks "SW_", through
         * ESCPOSPrinter at 48 columns without indent. Its rows are built like ImprimiendoBT3_1's
         * but from CargaCABEBT2's widths; after the total it prints five blank lines, feeds 4 and
         * cuts.
         */
        @Override
        protected void onPreExecute () {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;
        @Override
        protected Integer doInBackground(String... msg) {
            float lfte01;
            String lcFinImp;
            // ----------------------------------------------------
            boolean lBucle;
            // ----------------------------------------------------
            String lcI0L0;
            String lcI0Des;
            String lcI0Exi;
            String lcI0Und;
            String lcI0Agr;
            String lcI0Res;
            String lcI0Tar;
            String lcI0Imp;
            String lcI0Lin;
            // ----------------------------------------------------
            myBBTAdapter    = new GestorBD(getApplicationContext());
            // Separate connection for this background thread.
            dbT             = myBBTAdapter.getWritableDatabase();
            // ----------------------------------------------------
            escposPrinter   = new ESCPOSPrinter();
            try {
                // Runs only when no earlier error was recorded; otherwise nothing prints and
                // onPostExecute reports the stored message.
                if (pcERROR_MENS.trim().equals("")) {
                    Retardo(piRetardoBT);
                    // ---------------------------------------------------
                    CargaCABEBT2();
                    // ---------------------------------------------------
                    lfte01=0;
                    // The same L, M and TZ rows, ordered by type and line number, as the other
                    // printing tasks read.
                    final Cursor cursor = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin",
                            null);
                    if (cursor.moveToFirst()) {
                        lBucle  = true;
                        do {
                            // The heading block before the first row uses 48-character dash lines:
                            // a space, 46 dashes and a space.
                            if (lBucle) {
                                lcFinImp=MdShared.Repite(" ",9) + "  LISTADO PRECARGA  Agente(" + String.format(Locale.getDefault(), "%03d", piAge) + ")" + MdShared.Repite(" ",6);
                                escposPrinter.printNormal(lcFinImp+"\n");
                                // - - - - -
                                lcFinImp=MdShared.LPAD("Fecha :" + getFechaActual() + "  " + getHoraActual(),47) + " ";
                                escposPrinter.printNormal(lcFinImp+"\n");
                                // - - - - -
                                lcFinImp=" " + MdShared.Repite("-",46) + " ";
                                escposPrinter.printNormal(lcFinImp+"\n");
                                // - - - - -
                                lcFinImp=pcWTITU;
                                escposPrinter.printNormal(lcFinImp+"\n");
                                // - - - - -
                                lcFinImp=" " + MdShared.Repite("-",46) + " ";
                                escposPrinter.printNormal(lcFinImp+"\n");
                                // - - - - -
                                lBucle  = false;
                                if (piRetardoBTli != 0) { Retardo(piRetardoBTli); }
                            }
                            // Lot rows: blank code area and lot details in the description column.
                            if (cursor.getString(2).trim().equals("TZ")) {
                                if (piWLIN[0]!=0) {
                                    lcI0L0=MdShared.Repite(" ",piWLIN[0]);
                                } else {
                                    lcI0L0="";
                                }
                                if (piWLIN[1]!=0) { lcI0L0=lcI0L0+" "; }
                                // - - - - -
                                // Linea de lote (Lote, Cad, Con, Env, Fab)
                                lcI0Lin="LOTE:"+cursor.getString(3).trim();
                                if (!cursor.getString(4).trim().equals("")) { lcI0Lin=lcI0Lin+" Cad:"+cursor.getString(4).trim(); }
                                if (!cursor.getString(5).trim().equals("")) { lcI0Lin=lcI0Lin+" Con:"+cursor.getString(5).trim(); }
                                if (!cursor.getString(10).trim().equals("")) { lcI0Lin=lcI0Lin+" Env:"+cursor.getString(10).trim(); }
                                if (!cursor.getString(11).trim().equals("")) { lcI0Lin=lcI0Lin+" Fab:"+cursor.getString(11).trim(); }
                                if (lcI0Lin.length()>piWLIN[2]) {
                                    lcI0Des=lcI0Lin.substring(0,piWLIN[2]);
                                } else {
                                    lcI0Des=MdShared.RPAD(lcI0Lin,piWLIN[2]);
                                }
                                if (piWLIN[3]!=0) { lcI0Des=lcI0Des+" "; }
                            } else {
                                if (piWLIN[0]!=0) {
                                    lcI0Lin=cursor.getString(4).trim();
                                    if (lcI0Lin.length()>piWLIN[0]) {
                                        lcI0L0=lcI0Lin.substring(0,piWLIN[0]);
                                    } else {
                                        lcI0L0=MdShared.RPAD(lcI0Lin,piWLIN[0]);
                                    }
                                } else {
                                    lcI0L0="";
                                }
                                if (piWLIN[1]!=0) { lcI0L0=lcI0L0+" "; }
                                // - - - - -
                                if (pcIDes.trim().equals("1")) {
                                    lcI0Lin=cursor.getString(5).trim();
                                    if (lcI0Lin.length()>piWLIN[2]) {
                                        lcI0Des=lcI0Lin.substring(0,piWLIN[2]);
                                    } else {
                                        lcI0Des=MdShared.RPAD(lcI0Lin,piWLIN[2]);
                                    }
                                    if (piWLIN[3]!=0) { lcI0Des=lcI0Des+" "; }
                                } else {
                                    lcI0Des="";
                                }
                            }
                            // - - - - -
                            if (pcIExi.trim().equals("1")) {
                                lcI0Lin=cursor.getString(6).trim();
                                if (lcI0Lin.length()>piWLIN[4]) {
                                    lcI0Exi=lcI0Lin.substring(0,piWLIN[4]);
                                } else {
                                    lcI0Exi=MdShared.LPAD(lcI0Lin,piWLIN[4]);
                                }
                                if (piWLIN[5]!=0) { lcI0Exi=lcI0Exi+" "; }
                            } else {
                                lcI0Exi="";
                            }
                            if (pcIAgr.trim().equals("1")) {
                                lcI0Lin=cursor.getString(8).trim();
                                if (lcI0Lin.length()>piWLIN[6]) {
                                    lcI0Agr=lcI0Lin.substring(0,piWLIN[6]);
                                } else {
                                    lcI0Agr=MdShared.LPAD(lcI0Lin,piWLIN[6]);
                                }
                                if (piWLIN[7]!=0) { lcI0Agr=lcI0Agr+" "; }
                            } else {
                                lcI0Agr="";
                            }
                            if (pcIRes.trim().equals("1")) {
                                lcI0Lin=cursor.getString(9).trim();
                                if (lcI0Lin.length()>piWLIN[8]) {
                                    lcI0Res=lcI0Lin.substring(0,piWLIN[8]);
                                } else {
                                    lcI0Res=MdShared.LPAD(lcI0Lin,piWLIN[8]);
                                }
                                if (piWLIN[9]!=0) { lcI0Res=lcI0Res+" "; }
                            } else {
                                lcI0Res="";
                            }
                            if (pcITar.trim().equals("1")) {
                                lcI0Lin=cursor.getString(10).trim();
                                if (lcI0Lin.length()>piWLIN[10]) {
                                    lcI0Tar=lcI0Lin.substring(0,piWLIN[10]);
                                } else {
                                    lcI0Tar=MdShared.LPAD(lcI0Lin,piWLIN[10]);
                                }
                                if (piWLIN[11]!=0) { lcI0Tar=lcI0Tar+" "; }
                            } else {
                                lcI0Tar="";
                            }
                            if (pcIImp.trim().equals("1")) {
                                lcI0Lin=cursor.getString(11).trim();
                                if (lcI0Lin.length()>piWLIN[12]) {
                                    lcI0Imp=lcI0Lin.substring(0,piWLIN[12]);
                                } else {
                                    lcI0Imp=MdShared.LPAD(lcI0Lin,piWLIN[12]);
                                }
                                if (piWLIN[13]!=0) { lcI0Imp=lcI0Imp+" "; }
                            } else {
                                lcI0Imp="";
                            }
                            if (pcIUnd.trim().equals("1")) {
                                lcI0Lin=cursor.getString(7).trim();
                                if (lcI0Lin.length()>piWLIN[14]) {
                                    lcI0Und=lcI0Lin.substring(0,piWLIN[14]);
                                } else {
                                    lcI0Und=MdShared.LPAD(lcI0Lin,piWLIN[14]);
                                }
                                if (piWLIN[15]!=0) { lcI0Und=lcI0Und+" "; }
                            } else {
                                lcI0Und="";
                            }
                            // ---------------------------------------------------------
                            lcI0Lin=lcI0L0 + lcI0Des + lcI0Exi + lcI0Agr + lcI0Res + lcI0Tar + lcI0Imp +  lcI0Und;
                            // Each row is cut or padded to 48 characters before printing.
                            if (lcI0Lin.length() > 48) {
                                lcI0Lin = lcI0Lin.substring(0, 48);
                            } else {
                                lcI0Lin = MdShared.RPAD(lcI0Lin, 48);
                            }
                            // ---------------------------------------------------------
                            escposPrinter.printNormal(lcI0Lin+"\n");
                            // ---------------------------------------------------------
                            lfte01=lfte01+cursor.getFloat(12);
                            // ---------------------------------------------------------
                            if (piRetardoBTli != 0) { Thread.sleep(piRetardoBTli); }
                            // ---------------------------------------------------------
                            lcI0Tar="";
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    // The total line prints only for a non-zero sum, brought to 47 characters plus
                    // a space.
                    if (lfte01 != 0) {
                        lcFinImp=MdShared.LPAD(" TOTAL PRECARGA"+fFormataImp(lfte01, piUSUImp,2),47)+" ";
                        escposPrinter.printNormal(lcFinImp+"\n");
                    }
                    Retardo(piRetardoBT);
                    // ---------------------------------------------------------
                    lcFinImp=" " + MdShared.Repite(" ",46) + " ";
                    // Five blank 48-character lines, then 4 line feeds and the cut.
                    escposPrinter.printNormal(lcFinImp+"\n");
                    escposPrinter.printNormal(lcFinImp+"\n");
                    escposPrinter.printNormal(lcFinImp+"\n");
                    escposPrinter.printNormal(lcFinImp+"\n");
                    escposPrinter.printNormal(lcFinImp+"\n");
                    escposPrinter.lineFeed(4);
                    escposPrinter.cutPaper();
                    plImprimiendo=true;
                }
            } catch (NullPointerException e){
                piERROR_CODE=7;
                pcERROR_MENS="Imprimiendo "+e.getMessage();
                // EXCEPCION EN LA IMPRESIÓN
            } catch (Exception e) {
                piERROR_CODE=8;
                pcERROR_MENS="Imprimiendo "+e.getMessage();
                // EXCEPCION EN LA IMPRESIÓN
            }
            return null;
        }
        /**
         * Same error labels as the other printing tasks; a code outside 3 to 9 leaves the label
         * empty.
         */
        @Override
        protected void onPostExecute(Integer result) {
            String  lcMensaTit="";
            String  lcMensaje;
            Retardo(piRetardoBT);
            // ---------------------------------------------------------
            progress.dismiss();
            // ---------------------------------------------------------
            lcMensaje=pcERROR_MENS;
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    lcMensaTit = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    lcMensaTit = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    lcMensaTit = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcMensaTit = "(Cerrando dispositivo)";
                    break;
            }
            // ---------------------------------------------------------
            if (!lcMensaje.trim().equals("")) {
                AvisoSale("ERROR IMPRESION",lcMensaTit, lcMensaje);
            } else {
                DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?"
                        ,"",true,true,true);
            }
        }
    }
	/**
	 * pcERROR_MENS is the shared error text: blank means no error, and each stage tests it before
	 * acting. The other strings are Camp positions 2 to 8, compared with "1" after trimming.
	 */
	private String pcERROR_MENS = "", pcIDes, pcIExi, pcIImp, pcIAgr, pcIRes, pcITar, pcIUnd;
    /**
     * Agent code from the general record and the two Bluetooth delays in milliseconds.
     */
    private int piAge, piRetardoBT, piRetardoBTli;

	//---------------------------------------------------------------------------------------------------------------------
	private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer> {
    	/**
    	 * ImprimiendoBT2 prints layout 2 for printer type 2 by writing raw bytes to
    	 * mmOutputStream. Each write is a 48-character string with no newline; after the rows it
    	 * writes five blank 48-character strings and sets plEmpieza so the listener can finish.
    	 */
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
    	    int liError = 0;
        	Cursor mCursor; 
            float lfImporte = 0;
            String lcCadena = "";

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
        	
            try {
                // A stored error stops the task before any byte is written.
                if ( !pcERROR_MENS.trim().equals("") ) {
                    return null;   
                }

                Retardo(piRetardoBT);
       	
                CargaCABEBT2();

                //Lineas a imprimir de la tabla temporal
                mCursor = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                        "FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                        "ORDER BY fcImpTip, fiImpLin", null);

                // liError doubles as a first-row flag: 1 means the heading is still to be written.
                if ( mCursor.moveToFirst() )  {
                    // liError a 1 indica que falta imprimir la cabecera
                    liError = 1;
                    do {
                        if ( liError == 1 ) {
                            //---- Imprimo el titulo --------------------------
                            lcCadena = MdShared.Repite(" ",9) + "  LISTADO PRECARGA  Agente(" + String.format(Locale.getDefault(),"%03d",piAge) + ")" + MdShared.Repite(" ",8);
                            // The title is exactly 48 characters: 9 spaces, 27 for "  LISTADO
                            // PRECARGA  Agente(", 3 digits of agent code, ")" and 8 spaces.
                            mmOutputStream.write(lcCadena.getBytes());

                            lcCadena = MdShared.LPAD("Fecha :" + getFechaActual() + "  " + getHoraActual(),47) + " ";
                            mmOutputStream.write(lcCadena.getBytes());

                            //Linea de -
                            lcCadena = " " +  MdShared.Repite("-",46) + " ";
                            mmOutputStream.write(lcCadena.getBytes());

                            lcCadena = pcWTITU;
                            mmOutputStream.write(lcCadena.getBytes());

                            //Linea de -
                            lcCadena = " " +  MdShared.Repite("-",46) + " ";
                            mmOutputStream.write(lcCadena.getBytes());
                            liError = 0;

                            if ( piRetardoBTli != 0 ) {
                                Retardo(piRetardoBTli);
                            }

                        }
                        //Linea de lote
                        if ( mCursor.getString(2).trim().equals("TZ") ) {
                            // Lot row: blank code area plus the lot details cut or padded to the
                            // description width.
                            lcCadena = "";
                            if (piWLIN[0]!=0){
                                lcCadena += MdShared.Repite(" ",piWLIN[0]);
                            }
                            if (piWLIN[1]!=0){
                                lcCadena += " ";
                            }
                            String Tn = "LOTE:"+mCursor.getString(3).trim();
                            if (!mCursor.getString(4).trim().equals("")){
                                Tn+= " Cad:"+mCursor.getString(4).trim();
                            }
                            if (!mCursor.getString(5).trim().equals("")){
                                Tn+= " Con:"+mCursor.getString(5).trim();
                            }
                            if (!mCursor.getString(10).trim().equals("")){
                                Tn+= " Env:"+mCursor.getString(10).trim();
                            }
                            if (!mCursor.getString(11).trim().equals("")){
                                Tn+= " Fab:"+mCursor.getString(11).trim();
                            }

                            if ( Tn.length() > piWLIN[2] ) {
                                Tn = Tn.substring(0,piWLIN[2]);
                            }
                            else {
                                Tn = MdShared.RPAD(Tn,piWLIN[2]);
                            }
                            lcCadena += Tn;
                            if (piWLIN[3]!=0){
                                lcCadena += " ";
                            }
                        } else {
                            lcCadena = "";
                            if (piWLIN[0]!=0){
                                String Tn = mCursor.getString(4).trim();
                                if ( Tn.length() > piWLIN[0] ) {
                                    Tn = Tn.substring(0,piWLIN[0]);
                                }
                                else {
                                    Tn = MdShared.RPAD(Tn,piWLIN[0]);
                                }
                                lcCadena += Tn;
                            }
                            if (piWLIN[1]!=0){
                                lcCadena += " ";
                            }

                            if ( pcIDes.trim().equals("1") ) {
                                String Tn = mCursor.getString(5).trim();
                                if ( Tn.length() > piWLIN[2] ) {
                                    Tn = Tn.substring(0,piWLIN[2]);
                                }
                                else {
                                    Tn = MdShared.RPAD(Tn,piWLIN[2]);
                                }
                                lcCadena += Tn;
                                if (piWLIN[3]!=0){
                                    lcCadena += " ";
                                }
                            }
                        }

                        if ( pcIExi.trim().equals("1") ) {
                            String Tn = mCursor.getString(6).trim();
                            if ( Tn.length() > piWLIN[4] ) {
                                Tn = Tn.substring(0,piWLIN[4]);
                            }
                            else {
                                Tn = MdShared.LPAD(Tn,piWLIN[4]);
                            }
                            lcCadena += Tn;
                            if (piWLIN[5]!=0){
                                lcCadena += " ";
                            }
                        }


                        if ( pcIAgr.trim().equals("1") ) {
                            String Tn = mCursor.getString(8).trim();
                            if ( Tn.length() > piWLIN[6] ) {
                                Tn = Tn.substring(0,piWLIN[6]);
                            }
                            else {
                                Tn = MdShared.LPAD(Tn,piWLIN[6]);
                            }
                            lcCadena += Tn;
                            if (piWLIN[7]!=0){
                                lcCadena += " ";
                            }
                        }

                        if ( pcIRes.trim().equals("1") ){
                            String Tn = mCursor.getString(9).trim();
                            if ( Tn.length() > piWLIN[8] ) {
                                Tn = Tn.substring(0,piWLIN[8]);
                            }
                            else {
                                Tn = MdShared.LPAD(Tn,piWLIN[8]);
                            }
                            lcCadena += Tn;
                            if (piWLIN[9]!=0){
                                lcCadena += " ";
                            }
                        }

                        if ( pcITar.trim().equals("1") ) {
                            String Tn = mCursor.getString(10).trim();
                            if ( Tn.length() > piWLIN[10] ) {
                                Tn = Tn.substring(0,piWLIN[10]);
                            }
                            else {
                                Tn = MdShared.LPAD(Tn,piWLIN[10]);
                            }
                            lcCadena += Tn;
                            if (piWLIN[11]!=0){
                                lcCadena += " ";
                            }
                        }

                        if ( pcIImp.trim().equals("1") ) {
                            String Tn = mCursor.getString(11).trim() ;
                            if ( Tn.length() > piWLIN[12] ) {
                                Tn = Tn.substring(0,piWLIN[12]);
                            }
                            else {
                                Tn = MdShared.LPAD(Tn,piWLIN[12]);
                            }
                            lcCadena += Tn;
                            if (piWLIN[13]!=0){
                                lcCadena += " ";
                            }
                        }
                        
                        if ( pcIUnd.trim().equals("1") ) {
                            String Tn = mCursor.getString(7).trim();
                            if ( Tn.length() > piWLIN[14] ) {
                                Tn = Tn.substring(0,piWLIN[14]);
                            }
                            else {
                                Tn = MdShared.LPAD(Tn,piWLIN[14]);
                            }
                            lcCadena += Tn;
                            if (piWLIN[15]!=0){
                                lcCadena += " ";
                            }
                        }
                        // Every row is cut or padded to 48 before writing, matching the heading
                        // width.
                        if ( lcCadena.length()>48 ) {
                            lcCadena = lcCadena.substring(0,48);
                        }
                        else {
                            lcCadena = MdShared.RPAD(lcCadena,48);
                        }


                        mmOutputStream.write(lcCadena.getBytes());
                        // fdImpo accumulates into the total.
                        lfImporte = lfImporte + mCursor.getFloat(12);

                        if ( piRetardoBTli != 0 ) {
                            Thread.sleep(piRetardoBTli);
                        }

                    } while ( mCursor.moveToNext() );
               }

               mCursor.close();
               // The total, brought to 47 characters plus a space, prints only when the sum is not
               // zero.
               if ( lfImporte!=0 ) {
                   lcCadena = MdShared.LPAD(" TOTAL PRECARGA" + fFormataImp(lfImporte,piUSUImp,2),47) + " ";
                   mmOutputStream.write(lcCadena.getBytes());
               }

               Retardo(piRetardoBT);

               //----- Aqui imprimo 5 lineas en blanco --------------------------
               lcCadena = " " + MdShared.Repite(" ",46) + " ";
               mmOutputStream.write(lcCadena.getBytes());
               mmOutputStream.write(lcCadena.getBytes());
               mmOutputStream.write(lcCadena.getBytes());
               mmOutputStream.write(lcCadena.getBytes());
               mmOutputStream.write(lcCadena.getBytes());

               // plEmpieza lets the listener from beginListenForData stop once the printer's input
               // goes idle, flushing output and closing progress.
               plEmpieza = true;
               plImprimiendo = true;
            }
            catch (NullPointerException e) { 
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " +  e.getMessage(); 
            }
            catch (Exception e) {
                piERROR_CODE=8; 
                pcERROR_MENS = "Imprimiendo " +  e.getMessage(); 
            }
            
            return null;
        }  
        
        /**
         * Unlike the ESCPOSPrinter tasks it does not dismiss progress here; on this route the
         * listener thread dismisses it once plEmpieza is set and the input is idle.
         */
        @Override
        protected void onPostExecute(Integer response) {
            Retardo(piRetardoBT);

            String lcMensError =  pcERROR_MENS;
            String lcDondeError = "";
            
            switch(	piERROR_CODE ) {
            	case 3:		lcDondeError = "(Buscando dispositivo)" ; 			break;
            	case 4:		lcDondeError = "(Buscando dispositivo)" ; 			break;
            	case 5:		lcDondeError = "(Abriendo dispositivo)" ;	 		break;
            	case 6:		lcDondeError = "(Abriendo dispositivo)" ; 			break;
            	case 7:		lcDondeError = "(Imprimiendo en dispositivo)" ;		break;
            	case 8:		lcDondeError = "(Imprimiendo en dispositivo)" ;		break;
            	case 9:		lcDondeError = "(Cerrando dispositivo)" ;			break;
            }

            if ( !lcMensError.trim().equals("") ) {
                AvisoSale("ERROR IMPRESION",lcDondeError,lcMensError);
            } else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
	 }

    /**
     * Prints layout 1 for a type 1 printer whose name contains "K419_6688", writing raw bytes with
     * a newline after each line. Rows follow the 60-column widths from CargaCABEBT; after the
     * total it writes three blank 60-character lines, each followed by two newlines.
     */
    private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer>
    {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);        //No se puede cancelar
            progress.setIndeterminate(true);      //Muestra la barra indeterminada
            progress.show();                 //mostramos el progreso
        }

        @Override
        protected Integer doInBackground(String... urls) {
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            String lcLinea;
            String lcRef1;
            float  ldTotal = 0;
            Boolean llPriCon = true;
            Cursor c = null;

            try {
                // A stored error skips the whole print and leaves it for onPostExecute.
                if(pcERROR_MENS.trim().equals("")) {
                    Retardo(piRetardoBT);

                    CargaCABEBT();

                    c = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin", null);

                    if (c.moveToFirst()) {
                        llPriCon = true;
                        do {
                            if (llPriCon) {
                                llPriCon = false;

                                // Heading before the first row: title, date and time, dashes,
                                // pcWTITU and dashes, each ended by a newline.
                                lcLinea = (MdShared.Repite(" ", 12) + "  LISTADO PRECARGA  Agente(" + String.format(Locale.getDefault(), "%03d", piAge) + ")" + MdShared.Repite(" ", 9));
                                mmOutputStream.write((lcLinea + "\n").getBytes());

                                lcLinea = (MdShared.LPAD("Fecha :" + getFechaActual() + "  " + getHoraActual(), 60));
                                mmOutputStream.write((lcLinea + "\n").getBytes());

                                lcLinea = (MdShared.Repite("-", 60));
                                mmOutputStream.write((lcLinea + "\n").getBytes());

                                lcLinea = pcWTITU;
                                mmOutputStream.write((lcLinea + "\n").getBytes());

                                lcLinea = (MdShared.Repite("-", 60));
                                mmOutputStream.write((lcLinea + "\n").getBytes());

                                if(piRetardoBTli !=0 ) {Retardo(piRetardoBTli);}                                            // Retardo
                            }

                            lcLinea = "";

                            // Lot rows blank the code area and put the lot details in the
                            // description column.
                            if(c.getString(2).trim().equals("TZ")) {
                                if(piWLIN[0]!=0) {lcLinea = MdShared.Repite(" ", piWLIN[0]);}

                                if(piWLIN[1]!=0) {lcLinea = (lcLinea + " ");}

                                lcRef1 = ("LOTE:" + c.getString(3).trim());
                                if(!c.getString( 4).trim().equals("")) {lcRef1 = (lcRef1 + " Cad:" + c.getString( 4).trim());}
                                if(!c.getString( 5).trim().equals("")) {lcRef1 = (lcRef1 + " Con:" + c.getString( 5).trim());}

                                if(!c.getString(10).trim().equals("")) {lcRef1 = (lcRef1 + " Env:" + c.getString(10).trim());}
                                if(!c.getString(11).trim().equals("")) {lcRef1 = (lcRef1 + " Fab:" + c.getString(11).trim());}

                                if(lcRef1.length()>piWLIN[2]) {
                                    lcRef1 = lcRef1.substring(0, piWLIN[2]);
                                } else {
                                    lcRef1 = MdShared.RPAD(lcRef1, piWLIN[2]);
                                }

                                lcLinea = (lcLinea + lcRef1);

                                if(piWLIN[3]!=0) {lcLinea = (lcLinea + " ");}

                            } else {

                                if(piWLIN[0]!=0) {
                                    lcRef1 = c.getString(4).trim();
                                    if(lcRef1.length()>piWLIN[0]) {
                                        lcRef1 = lcRef1.substring(0, piWLIN[0]);
                                    } else {
                                        lcRef1 = MdShared.RPAD(lcRef1, piWLIN[0]);
                                    }

                                } else {
                                    lcRef1 = "";
                                }

                                lcLinea = (lcLinea + lcRef1);
                                if(piWLIN[1]!=0) {lcLinea = (lcLinea + " ");}

                                if(pcIDes.trim().equals("1"))   {
                                    lcRef1 = c.getString(5).trim();

                                    if(lcRef1.length()>piWLIN[2]) {
                                        lcRef1 = lcRef1.substring(0, piWLIN[2]);
                                    } else {
                                        lcRef1 = MdShared.RPAD(lcRef1, piWLIN[2]);
                                    }

                                    lcLinea = (lcLinea + lcRef1);

                                    if(piWLIN[3]!=0) {lcLinea = (lcLinea + " ");}
                                }

                            }

                            // lcRef1 is cleared before each optional column, so a disabled column
                            // adds nothing to the line.
                            lcRef1 = "";
                            if(pcIExi.trim().equals("1"))   {
                                lcRef1 = c.getString(6).trim();
                                if(lcRef1.length()>piWLIN[4]) {
                                    lcRef1 = lcRef1.substring(0, piWLIN[4]);
                                } else {
                                    lcRef1 = MdShared.LPAD(lcRef1, piWLIN[4]);
                                }

                                lcLinea = (lcLinea + lcRef1);

                                if(piWLIN[5]!=0) {lcLinea = (lcLinea + " ");}

                            }

                            lcRef1 = "";
                            if(pcIAgr.trim().equals("1"))   {
                                lcRef1 = c.getString(8).trim();
                                if(lcRef1.length()>piWLIN[6]) {
                                    lcRef1 = lcRef1.substring(0, piWLIN[6]);
                                } else {
                                    lcRef1 = MdShared.LPAD(lcRef1, piWLIN[6]);
                                }

                                lcLinea = (lcLinea + lcRef1);

                                if(piWLIN[7]!=0) {lcLinea = (lcLinea + " ");}

                            }

                            lcRef1 = "";
                            if(pcIRes.trim().equals("1"))   {
                                lcRef1 = c.getString(9).trim();
                                if(lcRef1.length()>piWLIN[8]) {
                                    lcRef1 = lcRef1.substring(0, piWLIN[8]);
                                } else {
                                    lcRef1 = MdShared.LPAD(lcRef1, piWLIN[8]);
                                }

                                lcLinea = (lcLinea + lcRef1);

                                if(piWLIN[9]!=0) {lcLinea = (lcLinea + " ");}

                            }

                            lcRef1 = "";
                            if(pcITar.trim().equals("1"))   {
                                lcRef1 = c.getString(10).trim();
                                if(lcRef1.length()>piWLIN[10]) {
                                    lcRef1 = lcRef1.substring(0, piWLIN[10]);
                                } else {
                                    lcRef1 = MdShared.LPAD(lcRef1, piWLIN[10]);
                                }

                                lcLinea = (lcLinea + lcRef1);

                                if(piWLIN[11]!=0) {lcLinea = (lcLinea + " ");}

                            }

                            lcRef1 = "";
                            if(pcIImp.trim().equals("1"))   {
                                lcRef1 = c.getString(11).trim();
                                if(lcRef1.length()>piWLIN[12]) {
                                    lcRef1 = lcRef1.substring(0, piWLIN[12]);
                                } else {
                                    lcRef1 = MdShared.LPAD(lcRef1, piWLIN[12]);
                                }

                                lcLinea = (lcLinea + lcRef1);

                                if(piWLIN[13]!=0) {lcLinea = (lcLinea + " ");}

                            }

                            lcRef1 = "";
                            if(pcIUnd.trim().equals("1"))   {
                                lcRef1 = c.getString(7).trim();
                                if(lcRef1.length()>piWLIN[14]) {
                                    lcRef1 = lcRef1.substring(0, piWLIN[14]);
                                } else {
                                    lcRef1 = MdShared.LPAD(lcRef1, piWLIN[14]);
                                }

                                lcLinea = (lcLinea + lcRef1);

                                if(piWLIN[15]!=0) {lcLinea = (lcLinea + " ");}
                            }

                            // The row is cut or padded to 60 before its newline is added.
                            if (lcLinea.length() > 60) {
                                lcLinea = lcLinea.substring(0, 60);
                            } else {
                                lcLinea = MdShared.RPAD(lcLinea, 60);
                            }

                            mmOutputStream.write((lcLinea + "\n").getBytes());
                            ldTotal = ldTotal + c.getFloat(12);

                            if(piRetardoBTli != 0) {                        // Retardo
                                Thread.sleep(piRetardoBTli);
                            }

                        } while(c.moveToNext());
                    }
                    c.close();

                    // A non-zero total prints brought to 59 characters plus a space.
                    if(ldTotal != 0) {
                        lcLinea = (" TOTAL PRECARGA" + fFormataImp(ldTotal, piUSUImp, 2) );
                        lcLinea = (MdShared.LPAD(lcLinea, 59) + " ");

                        mmOutputStream.write((lcLinea + "\n").getBytes());

                    }

                    Retardo(piRetardoBT);

                    // Three blank lines, each followed by an extra empty line, leave room below
                    // the listing.
                    mmOutputStream.write((MdShared.Repite(" " , 60) + "\n" + "\n").getBytes());
                    mmOutputStream.write((MdShared.Repite(" " , 60) + "\n" + "\n").getBytes());
                    mmOutputStream.write((MdShared.Repite(" " , 60) + "\n" + "\n").getBytes());

                    // This task leaves plEmpieza false, so the listener keeps polling until
                    // stopWorker is set or a read fails.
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
         * Reports a stored error through AvisoSale or asks whether printing finished.
         */
        @Override
        protected void onPostExecute(Integer result) {
            Retardo(piRetardoBT);

            String lcError;
            String lcQueHace = "";

            lcError = pcERROR_MENS;

            switch (piERROR_CODE) {
                case 3:
                case 4:
                    lcQueHace = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    lcQueHace = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    lcQueHace = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcQueHace = "(Cerrando dispositivo)";
                    break;
            }

            if (!lcError.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", lcQueHace, lcError);
            } else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "",true, true, true);
            }
        }

    }
  /**
   * plEmpieza ends the listener after raw-byte printing; plImprimiendo makes the exit button ask
   * first; plFind and plOpen are Hilo's search and open results, both needed by ImpresionBT; plBT
   * and plPDF choose Hilo's route and are cleared after a Hilo run with no error.
   */
  private boolean plEmpieza=false, plImprimiendo=false, plFind=false,plOpen=false,plBT=false, plPDF=false;

    /**
     * Prints layout 1 for a type 1 printer that is not K419, as 60-character raw writes without
     * newlines, handling page breaks itself. It counts printed lines in liContaLine and, when a
     * page is full, prints a running subtotal, feeds to the next page with pSALTA and repeats the
     * heading; at the end pSALTAFINAL feeds the rest of the last page.
     */
    private class ImprimiendoBT extends AsyncTask<String,Integer,Integer>
    {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        protected void onPreExecute()
        {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        protected Integer doInBackground(String... params)
        {
            myBBTAdapter=new GestorBD(getApplicationContext());
            dbT=myBBTAdapter.getWritableDatabase();
            try
            {
              // A stored error stops the task; onPostExecute shows it.
              if (!pcERROR_MENS.trim().equals("")){ return null; }

              Retardo(piRetardoBT);
              CargaCABEBT();

              float lfComTot=0;
              int liContaLine=0;
              String lcArticulo;
              boolean lPRIMERA=true;
              Cursor myCURTIEM = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, " +
                                              "fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo "+
                                              "FROM TmpImp "+
                                              "WHERE TmpImp.fcImpTip = 'L' "+
                                              "OR TmpImp.fcImpTip = 'M' "+
                                              "OR TmpImp.fcImpTip = 'TZ'"+
                                              "ORDER BY fcImpTip, fiImpLin", null);

              if (myCURTIEM.moveToFirst())
              {
                while (true)
                {
                  // First heading. Licences CDM, ETT, CGM and BRR start with two blank
                  // 60-character lines, which count as lines.
                  if (lPRIMERA){
                     lPRIMERA=false;
                     // Cabecera del listado
                     if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT")
                        || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR"))
                     {
                         lcArticulo = MdShared.Repite(" ",60);
                         mmOutputStream.write(lcArticulo.getBytes());
                  	     lcArticulo = MdShared.Repite(" ",60);
                         mmOutputStream.write(lcArticulo.getBytes());
                         liContaLine+=2;                        
                     }
                     // The title is 60 characters: 15 spaces, 2 spaces, 17 for "LISTADO PRECARGA
                     // ", 8 for " Agente(", 3 digits, ")" and 14 spaces.
                     lcArticulo =MdShared.Repite(" ",15)+"  "+"LISTADO PRECARGA "+" Agente("+String.format(Locale.getDefault(),"%03d",piAge)+")"+MdShared.Repite(" ",14);
                  	 mmOutputStream.write(lcArticulo.getBytes());
                     liContaLine+=1;
                     lcArticulo=MdShared.LPAD("Fecha :"+getFechaActual()+"  "+getHoraActual(),60);
                     // The date line and pcWTITU are each written between pSUBRASI and pSUBRANO;
                     // title, date and heading together count as 3 lines.
                     pSUBRASI();
                     mmOutputStream.write(lcArticulo.getBytes());
                     pSUBRANO();
                     lcArticulo=pcWTITU;
                     pSUBRASI();
                     mmOutputStream.write(lcArticulo.getBytes());
                     pSUBRANO();
                     liContaLine+=2;
                     if(piRetardoBTli!=0) { Retardo(piRetardoBTli); }
                  }

                  // Lot rows get a blank code area with the lot details in the description column;
                  // ordinary rows get the code and then, if enabled, the description.
                  if (myCURTIEM.getString(2).trim().equals("TZ"))
                  {
                      lcArticulo="";
                      if (piWLIN[0]!=0){ lcArticulo=MdShared.Repite(" ",piWLIN[0]); }
                      if (piWLIN[1]!=0){ lcArticulo+=" ";}
                      String lcLote="LOTE:"+myCURTIEM.getString(3).trim();
                      if (!myCURTIEM.getString(4).trim().equals(""))
                         { lcLote+=" Cad:"+myCURTIEM.getString(4).trim(); }
                      if (!myCURTIEM.getString(5).trim().equals(""))
                         { lcLote+=" Con:"+myCURTIEM.getString(5).trim(); }
                      if (!myCURTIEM.getString(10).trim().equals(""))
                         { lcLote+=" Env:"+myCURTIEM.getString(10).trim(); }
                      if (!myCURTIEM.getString(11).trim().equals(""))
                         { lcLote+=" Fab:"+myCURTIEM.getString(11).trim(); }

                      if (lcLote.length()>piWLIN[2]){ lcLote=lcLote.substring(0, piWLIN[2]);} else{ lcLote=MdShared.RPAD(lcLote,piWLIN[2]);}
          	          if (piWLIN[3]!=0){ lcLote+=" "; }
                      lcArticulo+=lcLote;
                  }else{
                     // Detalle de articulos: codigo del articulo con la longitud de la columna 0
          			     lcArticulo="";
          			     if (piWLIN[0]!=0){
          				      lcArticulo = myCURTIEM.getString(4).trim();
          				      if (lcArticulo.length()>piWLIN[0]){ lcArticulo=lcArticulo.substring(0, piWLIN[0]);} else{ lcArticulo=MdShared.RPAD(lcArticulo,piWLIN[0]);}
          		 		  }
          			     if (piWLIN[1]!=0){ lcArticulo+=" ";}

          				   if (pcIDes.trim().equals("1"))
          				   {
          				      String lcDes = myCURTIEM.getString(5).trim();
          				      if (lcDes.length()>piWLIN[2]){ lcDes=lcDes.substring(0, piWLIN[2]);} else{ lcDes=MdShared.RPAD(lcDes,piWLIN[2]);}
          				      if (piWLIN[3]!=0){ lcDes+=" "; }
          				      lcArticulo+=lcDes;
                     }
                  }

          			  if (pcIExi.trim().equals("1"))
          			  {
          	          String lcTmp =  myCURTIEM.getString(6).trim();
          	 			    if (lcTmp.length()>piWLIN[4]){ lcTmp=lcTmp.substring(0, piWLIN[4]);} else{ lcTmp=MdShared.LPAD(lcTmp,piWLIN[4]);}
          				    if (piWLIN[5]!=0){ lcTmp+=" "; }
          				    lcArticulo+=lcTmp;
          			  }

                if (pcIAgr.trim().equals("1"))
          			  {
          	          String lcTmp =  myCURTIEM.getString(8).trim();
          	 			    if (lcTmp.length()>piWLIN[6]){ lcTmp=lcTmp.substring(0, piWLIN[6]);} else{ lcTmp=MdShared.LPAD(lcTmp,piWLIN[6]);}
          				    if (piWLIN[7]!=0){ lcTmp+=" "; }
          				    lcArticulo+=lcTmp;
          			  }

          			  if (pcIRes.trim().equals("1"))
          	      {
          	          String lcTmp =  myCURTIEM.getString(9).trim();
          	 			    if (lcTmp.length()>piWLIN[8]){ lcTmp=lcTmp.substring(0, piWLIN[8]);} else{ lcTmp=MdShared.LPAD(lcTmp,piWLIN[8]);}
          				    if (piWLIN[9]!=0){ lcTmp+=" "; }
          				    lcArticulo+=lcTmp;
          			  }

          				if (pcITar.trim().equals("1"))
          				{
          				   String lcTmp = myCURTIEM.getString(10).trim();
          				   if (lcTmp.length()>piWLIN[10]){ lcTmp=lcTmp.substring(0, piWLIN[10]);} else{ lcTmp=MdShared.LPAD(lcTmp,piWLIN[10]);}
          				   if (piWLIN[11]!=0){ lcTmp+=" "; }
          	 		    	  lcArticulo+=lcTmp;
          				}

          			  if (pcIImp.trim().equals("1"))
          				{
          				  String lcTmp = myCURTIEM.getString(11).trim();
          				  if (lcTmp.length()>piWLIN[12]){ lcTmp=lcTmp.substring(0, piWLIN[12]); }else{ lcTmp=MdShared.LPAD(lcTmp,piWLIN[12]);}
          				  if (piWLIN[13]!=0){ lcTmp+=" "; }
          			    lcArticulo+=lcTmp;
          				}

          				if (pcIUnd.trim().equals("1"))
          				{
          				  String lcTmp = myCURTIEM.getString(7).trim();
          				  if (lcTmp.length()>piWLIN[14]){ lcTmp=lcTmp.substring(0, piWLIN[14]); }else{ lcTmp=MdShared.LPAD(lcTmp,piWLIN[14]);}
          				  if (piWLIN[15]!=0){ lcTmp+=" "; }
          				  lcArticulo+=lcTmp;
          				}

                  // Rows are cut or padded to 60 characters.
                  if (lcArticulo.length()>60)
                  {
          	  			  lcArticulo=lcArticulo.substring(0, 60);
                  }else{
          	  				 lcArticulo=MdShared.RPAD(lcArticulo,60);
                  }
                  mmOutputStream.write(lcArticulo.getBytes());
                  liContaLine+=1;
                  lfComTot += myCURTIEM.getFloat(12);

                if(piRetardoBTli!=0){ Thread.sleep(piRetardoBTli); }

          			// Page capacity is piXXPapel minus the cutter feed minus 3, and 2 less for
          			// licence DSG. piXXCorte is 6 once TestOcupa has run, so with 60-line pages a
          			// break happens once more than 51 lines are counted.
          			int liSaltar=piXXPapel-piXXCorte-3;
          			if (pcShLicencia.trim().equals("DSG")){ liSaltar=liSaltar-2; }

          			if (liContaLine>liSaltar)
          			{
          			  	// A non-zero running total prints "Suma y Sigue" and feeds piXXCorte+2
          			  	// lines, or +4 for DSG; without it one more feed takes the place of that
          			  	// line: piXXCorte+3, or +5 for DSG.
          			  	if (lfComTot!=0)
          					{
          					   lcArticulo = MdShared.LPAD(" Suma y Sigue "+fFormataImp(lfComTot, 5, 2),60);
                       mmOutputStream.write(lcArticulo.getBytes());
        					 if (pcShLicencia.trim().equals("DSG")){ pSALTA(piXXCorte+4); }else{ pSALTA(piXXCorte+2); }
          				}
          				else{ if (pcShLicencia.trim().equals("DSG")){ pSALTA(piXXCorte+5); }else{ pSALTA(piXXCorte+3); }}

          				// After the break the count restarts and the heading prints again, counted
          				// as 3 lines plus 2 for the listed licences.
          				liContaLine=0;
          		if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT")
                      || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR"))
          			{
          				lcArticulo = MdShared.Repite(" ",60);
                        mmOutputStream.write(lcArticulo.getBytes());
                    	lcArticulo = MdShared.Repite(" ",60);
                        mmOutputStream.write(lcArticulo.getBytes());
          				liContaLine+=2;
          			}

                        lcArticulo =MdShared.Repite(" ",15)+"  "+"LISTADO PRECARGA "+" Agente("+String.format(Locale.getDefault(),"%03d",piAge)+")"+MdShared.Repite(" ",14);
                        mmOutputStream.write(lcArticulo.getBytes());
                        lcArticulo=MdShared.LPAD("Fecha :"+getFechaActual()+"  "+getHoraActual(),60);
                        pSUBRASI();
                        mmOutputStream.write(lcArticulo.getBytes());
                        pSUBRANO();
                        lcArticulo=pcWTITU;
                        pSUBRASI();
                        mmOutputStream.write(lcArticulo.getBytes());
                        pSUBRANO();
                        liContaLine+=3;
                        if(piRetardoBTli!=0) { Retardo(piRetardoBTli); }
              }

              // Manual loop end: stops after the last row, otherwise moves to the next one and
              // clears the line text.
              if (!myCURTIEM.moveToNext()){ break; }
              lcArticulo="";
              }
            }
            myCURTIEM.close();
            // The final total uses 5 integer places and 2 decimals and counts as one line.
            if (lfComTot!=0)
            {
              lcArticulo = MdShared.LPAD(" TOTAL PRECARGA"+fFormataImp(lfComTot, 5, 2),60);
              mmOutputStream.write(lcArticulo.getBytes());
              liContaLine+=1;
            }

              Retardo(piRetardoBT);
              // Feeds the remaining lines of the page: with 60-line pages and 20 lines printed,
              // pSALTAFINAL receives 40.
              pSALTAFINAL(piXXPapel-liContaLine);
              // plEmpieza lets the listener end once the printer's input goes idle.
              plEmpieza=true;
              plImprimiendo=true;

            } catch (NullPointerException ex) {
                piERROR_CODE=7;
                pcERROR_MENS="Imprimiendo "+ex.getMessage();
            } catch (Exception ex) {
                piERROR_CODE=8;
                pcERROR_MENS ="Imprimiendo "+ex.getMessage();
            }
            return null;
    }

     /**
      * Same reporting as the other tasks; progress is left for the listener to dismiss.
      */
     protected void onPostExecute(Integer result)
     {
          Retardo(piRetardoBT);
          String lcTipoERROR="";
          switch(piERROR_CODE){
            case 3:
            case 4:
              lcTipoERROR="(Buscando dispositivo)";
            break;
            case 5:
            case 6:
              lcTipoERROR="(Abriendo dispositivo)";
            break;
            case 7:
            case 8:
              lcTipoERROR="(Imprimiendo en dispositivo)";
            break;
            case 9:
              lcTipoERROR="(Cerrando dispositivo)";
            break;
          }
          if (!pcERROR_MENS.trim().equals("")){
             AvisoSale("ERROR IMPRESION",lcTipoERROR,pcERROR_MENS);
          } else{
               DialogoAviso("Impresion","\u00bfConfirma que ha finalizado la impresion?","",true,true,true);
          }
     }
  }

   /**
    * First stage of every run, started by imgBT or imgPDF. In the background it finds and opens
    * the printer on the Bluetooth route, or goes straight to the data on the PDF route, then runs
    * CargaDatos; onPostExecute reports any stored error or starts printing or CreandoPDF.
    */
   private class Hilo extends AsyncTask<String,Integer,Integer> {

     protected void onPreExecute()
     {
        progress2.setTitle("leyendo informaci\u00f3n....");
        progress2.setMessage("Por favor espere.......");
        progress2.setCancelable(false);
        progress2.setIndeterminate(true);
        progress2.show();
     }

     protected Integer doInBackground(String... params)
     {
        // Bluetooth route: search first; type 3 skips openBT because its port was connected during
        // the search.
        if (plBT){
           plFind=findBT();
           if (plFind){
              // La impresora tipo 3 no necesita abrir la conexion
              if (oAgente.getImpresora()!=3){
                 plOpen=openBT();
              }else{
                 plOpen=true;
              }
              if (plOpen){
                 CargaDatos();
              }else{
                 // These overwrite whatever findBT or openBT stored, so the notice shows these
                 // fixed texts.
                 piERROR_CODE=3;
                 pcERROR_MENS="No se ha podido establecer conexion";
              }
           }else{
              // A failed search always ends here with code 4, whatever findBT recorded.
              piERROR_CODE=4;
              pcERROR_MENS="No encuentra dispositivo";
           }
        } else if (plPDF){
           // The PDF route needs no device; CargaPath has already set the file names.
           CargaDatos();
        }
        return null;
     }

     protected void onPostExecute(Integer result)
     {
        progress2.dismiss();
        Retardo(piRetardoBT);
        String lcTipoERROR="";
        // Code 3 here reads as a connection error, unlike the printing tasks, where 3 and 4 both
        // mean searching.
        switch(piERROR_CODE){
          case 3:
            lcTipoERROR="(Error en la conexion bluetooth)";
          break;
          case 4:
            lcTipoERROR="(Buscando dispositivo)";
          break;
          case 5:
          case 6:
            lcTipoERROR="(Abriendo dispositivo)";
          break;
          case 7:
          case 8:
            lcTipoERROR="(Imprimiendo en dispositivo)";
          break;
          case 9:
            lcTipoERROR="(Cerrando dispositivo)";
          break;
        }
        // A stored error stops the run, and plBT and plPDF stay set in that case.
        if (!pcERROR_MENS.trim().equals("")){
           AvisoSale("ERROR IMPRESION",lcTipoERROR,pcERROR_MENS);
        }
        else{
           // ImpresionBT picks the printing task; CreandoPDF writes and then opens the PDF.
           if (plBT){
              ImpresionBT();
           } else if (plPDF){
              new CreandoPDF().execute();
           }
           plPDF=false;
           plBT=false;
        }
     }
  }
}
