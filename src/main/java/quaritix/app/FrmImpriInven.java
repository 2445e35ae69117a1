/*
 * Prints an inventory listing of stocked articles, either to one of several Bluetooth printers or
 * to a PDF file that is then opened in a viewer. onCreate reads the listing options from the
 * Intent extras, opens the database and loads the general settings and the agent. The Bluetooth or
 * PDF button then loads the layout parameters and starts Hilo, which finds and opens the printer
 * (Bluetooth only) and fills the TmpImp table through CargaDatos with header, line and footer
 * rows. When Hilo succeeds, ImpresionBT starts the print path for the agent's printer type, or
 * CreandoPDF builds the document, and both read TmpImp back. The paths share the column layout in
 * piWLIN and pcWTITU, the error pair piERROR_CODE/pcERROR_MENS, the Bluetooth streams and the
 * plBT/plPDF mode flags, and errors end in AvisoSale, which closes the screen.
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
import com.itextpdf.text.Element;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.database.Cursor;
import android.widget.Toast;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Implements ReceiveListener so that the Epson ePOS2 Printer created in initializeObject reports
 * each finished job to onPtrReceive, which then disconnects the printer and closes the screen.
 */
public class FrmImpriInven extends Activity implements ReceiveListener {

    // Configuración
    private GestorBD myBDAdapter;
    /**
     * Writes the TmpImp rows (types C, F, L and T) that every output path reads back;
     * CargaParametros calls its Acera before each load so a run starts from an empty table.
     */
    private GestorTmpImpInv gestorIMP;
    /**
     * Activity-wide handle opened by AbrirBD. The loaders, TestOcupa, CargaParamCAB and
     * createReceiptData query it, while CreandoPDF and the AsyncTask printers open their own
     * GestorBD connection on their worker thread.
     */
    private SQLiteDatabase db;
    private GestorArt gestorArt;
    private GestorAlmacenTRZ gestorALMTRZ;
    private GestorAlmacen gestorALM;
    private GestorAgente gestorAGE;

    /**
     * Shown by the print tasks and CreandoPDF. ImprimiendoBT and ImprimiendoBT2 never dismiss it
     * in onPostExecute; the listener thread from beginListenForData does that once the job is
     * written and the input is idle.
     */
    private ProgressDialog progress;
    /**
     * Shown only by Hilo while the printer is searched for and the data are loaded, and dismissed
     * in Hilo.onPostExecute before any print task shows progress.
     */
    private ProgressDialog progress2;

    private Button btnEmail;
    private Button btnSalir;
    private ImageButton imgBT;
    private ImageButton imgPDF;
    private LinearLayout lyEmail;
    private TextView tvTitu;
    /**
     * Shared by AvisoSale and DialogoAviso; each call replaces it with a new dialog, so the
     * buttons always act on the dialog shown last.
     */
    private Dialog customDialog = null;
    /**
     * Set by DialogoAviso when it shows Si/No; its callback throws, which ends the nested
     * Looper.loop that keeps that dialog modal. The No button posts to it.
     */
    private Handler handler = null;

    // Datos commones
    private General oGeneral;
    private Agente oAgente;
    private Almacen oAlmacen;
    /**
     * Read from the sdBD preference in leeParametros together with the licence and emitter
     * strings.
     */
    private boolean plSD;
    /**
     * Digit at position 22 of the agent's LIN string; CargaParamLIN shows U.C for 3, U.S for 1 and
     * U.L for anything else as the unit heading.
     */
    private int piUSUTipAgru;
    /**
     * Set when position 11 of LIN is "0"; CargaParamLIN then adds the discount heading to its
     * title.
     */
    private boolean plUSUDto;
    /**
     * Set when position 20 of LIN is "1"; CargaParamLIN and the CargaCABEBT* builders then add 4
     * to the code column width.
     */
    private boolean plUSUImpPress;

    // Impresora
    private int piXXCab;
    private int piXXLin;
    private int piXXPie;
    private int piXXLibre;
    /**
     * Detail lines that fit on a page that also carries the footer (piHuecoP) and on a page
     * without it (piHuecoG), both computed by TestOcupa from the agent's page length.
     */
    private int piHuecoP = 0;
    private int piHuecoG = 0;

    // Bluetooth
    private static String[] pcTiposBT = {"BT-PTR", "BT-200", "BT-100", "BT230", "BT220", "XXXXJ", "Mobile Printer",
            "MOVILGES RV003141", "PANBT260-V2", "PANBT260", "PANBT", "TM-P20", "SW_", "K419_6688"};
    /**
     * Runs the library's RequestHandler; findBT starts it for printer type 3 after the device
     * search.
     */
    private Thread hThread;
    /**
     * Generic Bluetooth state: mmDevice is the paired printer chosen by findBT and openBT takes
     * the two streams from mmSocket. Printer type 3 goes through bluetoothPort instead and leaves
     * these streams unset.
     */
    BluetoothAdapter mBluetoothAdapter;
    BluetoothDevice mmDevice;
    InputStream mmInputStream;
    OutputStream mmOutputStream;
    Thread workerThread;
    /**
     * Bytes received since the last newline by the beginListenForData thread; readBufferPosition
     * is the next free index in its 1024 bytes.
     */
    byte[] readBuffer;
    int readBufferPosition;
    int counter;
    /**
     * Volatile because the listener thread polls it in its loop while closeBT, or the thread
     * itself, sets it to end the loop.
     */
    volatile boolean stopWorker;
    /**
     * Absolute PDF path built by CargaPath; CreandoPDF writes the document there and AbrirPDF
     * hands it to a viewer through the FileProvider.
     */
    private String pcNomFac;
    /**
     * Set by ImprimiendoBT, ImprimiendoBT2 and ImprimiendoBT_1 after their last write; the
     * listener thread then stops, flushes the stream and dismisses progress the next time no input
     * is waiting.
     */
    private boolean plEmpieza = false;
    /**
     * True once a print task has sent its last line; from then on btnSalir asks for confirmation
     * instead of leaving at once.
     */
    private boolean plImprimiendo = false;
    private boolean plFind = false;
    private boolean plOpen = false;
    /**
     * Output mode chosen by the button pressed. Hilo reads both flags to decide what to load and
     * what to start afterwards; Hilo clears them on success and AvisoSale on an error.
     */
    private boolean plBT = false;
    private boolean plPDF = false;
    /**
     * Set by findBT when the chosen device name contains K419_6688; printer type 1 then prints
     * through ImprimiendoBT_1, whose lines end with newlines.
     */
    private boolean plK419 = false;
    /**
     * Set by findBT for printer type 3 when the device name contains SW_; CargaDatos then uses the
     * 60-column loaders and ImpresionBT starts ImprimiendoBT3_1 instead of the 48-column pair.
     */
    private boolean plDravalorGrande = false;
    private final String pcFValorada = "1";     // Directamente Valorada
    /**
     * Column title line. CargaParamLIN builds it from the agent layout, the CargaCABE1/2/Epson
     * loaders store it cut or padded in the F row, and each printer rebuilds it with a
     * CargaCABEBT* method just before printing its header.
     */
    private String pcWTITU = "";
    /**
     * Title templates used only by CargaParamLIN: entries 0 to 10 hold heading words followed by
     * spaces, and entries 11 to 16 hold the separators switched on by the agent's LIN flags.
     */
    private final String[] pcWL = new String[50];   //Máx.50 líneas
    /**
     * Column widths at even indices and separator flags (0 or 1) at odd ones, as set by the
     * CargaCABEBT* builders: 0 code, 2 description, 4 quantity, 6 boxes, 8 remainder, 10 price, 12
     * amount, 14 units. CargaParamLIN fills indices 0 to 10 with other meanings, so the printers
     * rebuild them before use.
     */
    private final int[] piWLIN = new int[50];     //Máx.50 líneas
    /**
     * PDF column headings at indices 1 to piNumCamposMinimo; index 0 is not used. onCreate fills 1
     * to 3 and appends the optional columns in a fixed order, and TituLin, LINEAPDF and CreandoPDF
     * rely on that position to line up headings and values.
     */
    private final String[] listaCampos = new String[9];
    /**
     * Created afresh by ImprimiendoBT3 and ImprimiendoBT3_1 for printer type 3, whose device
     * findBT connects through bluetoothPort.
     */
    private ESCPOSPrinter escposPrinter;
    /**
     * Target for mPrinter.connect: "BT:" followed by the address of the device chosen by findBT.
     * It stays empty when no paired device matched.
     */
    private String pcDirEpson;
    private String pcTXTPIE2;
    private String pcTXTPIE3;
    private String pcTXTPIE4;
    private String pcTXTPIE5;

    /**
     * Path of logo.jpg in the same folder as the PDF, set by CargaPath; CreandoPDF puts the image
     * at the top of every page when the file exists.
     */
    private String pcNomLogo;
    /**
     * Error state shared by findBT, openBT, Hilo and the print tasks. A non-empty pcERROR_MENS
     * makes the next onPostExecute call AvisoSale, and piERROR_CODE picks the label: 1 no adapter,
     * 2 no matching model, 3 and 4 search or connection, 5 and 6 opening, 7 and 8 printing.
     */
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";

    /**
     * Milliseconds disconnectPrinter waits between attempts while the Epson printer still reports
     * ERR_PROCESSING.
     */
    private static final int DISCONNECT_INTERVAL = 500;

    /**
     * Runs after the field initializers, so these values stand until CargaParamCAB or onCreate
     * overwrite them; the header texts that ImprimiendoBT prints for the DSG licence stay empty
     * when no TextosImp row is found.
     */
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

    /**
     * Reads the listing options, wires the buttons and loads settings, database, general data and
     * agent. It needs the extras Ord, Val, Exi, Agru, TRZ and Camp: missing extras, or a Camp
     * shorter than 8 characters, make it throw before the screen is usable.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pantalla_impri_inventario);

        // Both progress dialogs are built here, before any task can run, because the AsyncTasks
        // only set their text and show them.
        progress = new ProgressDialog(this);
        progress2 = new ProgressDialog(this);

        // Ord picks the sort (1 code, 2 name, 3 family); Val names the price tier Tarifa-1 to
        // Tarifa-6, any other text giving price 0; Exi is the stock filter (Positivas, Negativas,
        // No a cero, Sin existencias, anything else keeps every article); Agru names the pack
        // level for boxes; TRZ "1" asks for lot rows.
        Bundle bundle = getIntent().getExtras();
        pcOrd = bundle.getString("Ord");
        pcVal = bundle.getString("Val");
        pcExi = bundle.getString("Exi");
        pcAgru = bundle.getString("Agru");
        pcVerTRZ = bundle.getString("TRZ");
        pcCampos = bundle.getString("Camp");
        pcNomFichero = "Inventario";

        // Each character of Camp switches one column on when it is "1", in this order: code,
        // description, stock, boxes, remainder, price, amount and units. For example "11100110"
        // turns on code, description, stock, price and amount.
        pcICod = pcCampos.substring(0, 1);
        pcIDes = pcCampos.substring(1, 2);
        pcIExi = pcCampos.substring(2, 3);
        pcIAgr = pcCampos.substring(3, 4);
        pcIRes = pcCampos.substring(4, 5);
        pcITar = pcCampos.substring(5, 6);
        pcIImp = pcCampos.substring(6, 7);
        pcIUnd = pcCampos.substring(7, 8);

        piNumCamposMinimo = 3; //por defecto: artículo, descripción y existencia
        listaCampos[1] = " Articulo";
        listaCampos[2] = " Descripción";
        listaCampos[3] = " Existencia";

        // The PDF always has the article, description and stock columns, and each optional column
        // is appended after them, so piNumCamposMinimo ends between 3 and 8. With "11100110" the
        // headings are Articulo, Descripción, Existencia, Valor and Importe, and piNumCamposMinimo
        // is 5.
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
        // Only the title changes here; the lot rows themselves are added by the loaders when
        // pcVerTRZ is "1" and the general settings have traceability on.
        if (pcVerTRZ.trim().equals("1")) {
            tvTitu.setText("Inventario (Desglose lotes)");
        }

        btnSalir = (Button) findViewById(R.id.btnSalir);
        // While a printed job waits for confirmation, leaving asks first (Si runs Salida, No keeps
        // the screen); otherwise Salida closes connections and the database and finishes at once.
        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (plImprimiendo) {
                    DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
                } else {
                    Salida();
                }
            }
        });

        imgBT = (ImageButton) findViewById(R.id.imgBt);
        // Hides the PDF option, loads the layout parameters on the UI thread and starts Hilo,
        // which searches for the printer. onCreate can trigger this click itself; imgPDF is
        // assigned further down but before that performClick, so the reference here is set when it
        // runs.
        imgBT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                imgPDF.setVisibility(View.GONE);
                plBT = true;
                CargaParametros();
                new Hilo().execute();
            }
        });

        //Abrir PDF
        imgPDF = (ImageButton) findViewById(R.id.imgmail);
        imgPDF.setOnClickListener(new View.OnClickListener() {
            // CargaPath must succeed first because it sets pcNomFac and pcNomLogo for CreandoPDF.
            // The button is then disabled, so a second tap cannot start another load while this
            // one runs.
            public void onClick(View arg0) {
                plPDF = true;
                if (CargaPath()) {
                    imgBT.setVisibility(View.GONE);
                    imgPDF.setEnabled(false);
                    CargaParametros();
                    new Hilo().execute();
                } else {
                    AvisoSale("Creacion PDF", "ERROR: No puedo crear fichero.", "");
                }
            }
        });

        btnEmail = (Button) findViewById(R.id.btAceptar);
        // Calls SendEmail and then finishes the activity.
        btnEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                SendEmail();
                finish();
            }
        });
        lyEmail = (LinearLayout) findViewById(R.id.lyEmail);
        // The e-mail area starts hidden. leeParametros runs next, before the database opens,
        // because CargaDatos and the print tasks test the licence string it reads.
        lyEmail.setVisibility(View.GONE);

        // Leo Parametros ini
        leeParametros();

        //Abro_Base_Datos
        if (AbrirBD()) {
            // The managers are all built on db, so they can only be created after AbrirBD has
            // returned a handle.
            CargaGestores();
            // The Bluetooth delays are read before any Bluetooth work; both default to 0, which
            // makes every Retardo a zero-length sleep.
            CargaRetardoBT();
            if (CargaGenerales()) {
                piDeciCan = oGeneral.getDeciCan();
                piDeciPre = oGeneral.getDeciPre();
                // pcTipoTRZ is the 13th character of the general function string; "0" turns off
                // the lot flags and lot rows in every loader.
                pcTipoTRZ = oGeneral.getFun().substring(12, 13);

                piAge = oGeneral.getAge();
                // With agent code 0 no agent is loaded, the Epson printer object is not created
                // and nothing prints automatically.
                if (piAge != 0) {
                    // Cargo Agente
                    if (CargaAgente()) {
                      // If initializeObject fails, mPrinter stays null and createReceiptData and
                      // printData then return false.
                      initializeObject();

                      // Unless FrmStart.lshSiPDF is set, printing starts immediately as if the
                      // Bluetooth button had been pressed.
                      if (!FrmStart.lshSiPDF) {
                            imgBT.performClick();
                          }
                    }
                }
            } else {
                AvisoSale("Inicio inventario", "Error generales", "");
            }
        } else {
            // AvisoSale blocks in a nested loop until Aceptar is pressed, and Aceptar's Salida
            // already finishes the activity before this call runs.
            AvisoSale("Inicio inventario", "No existe Base de Datos", "");
            finish();
        }
    }

    /**
     * Reads two delays in milliseconds from the parametros preferences: retardobt, used before
     * Bluetooth steps, and retardobtli, used after each printed line. Both default to 0.
     */
    public void CargaRetardoBT() {
        SharedPreferences settings = getSharedPreferences("parametros", Context.MODE_PRIVATE);

        piRetardoBT = settings.getInt("retardobt", 0);
        piRetardoBTli = settings.getInt("retardobtli", 0);
    }

    /**
     * Runs on the UI thread before Hilo: header texts first, then the agent layout, whose widths
     * CargaParamLIN needs, then the title; last the temporary table is emptied. Each of the first
     * three steps catches its own errors, so only a failure in Acera reaches AvisoSale here.
     */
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

    /**
     * Runs on Hilo's worker thread after findBT has set plDravalorGrande, and picks the loader set
     * for the output: 60-column (CargaCABE1/CUERPO1/PIE1), 48-column (the 2 set) or the 40-column
     * Epson set. Each step runs only when the previous returned true, and TestOcupa measures the
     * rows at the end.
     */
    private void CargaDatos() {
        try {
            // Each load starts the totals afresh.
            pdTOTAL = 0;
            pdTOTLI = 0;
            // PDF output takes this branch whatever the agent's printer is; the HIE licence uses
            // the Epson loaders and other licences the 60-column ones.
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
            // The loaders catch most of their own errors; this catches what escapes them, such as
            // a null oAgente, and the notice closes the screen.
            AvisoSale("Error cargando Datos", "", "");
        }
    }

    /**
     * Called from Hilo.onPostExecute on the UI thread. Nothing happens unless both search and open
     * succeeded; then the error pair is cleared, the input listener starts for every type except 3
     * (which has no mmInputStream), and the print path for the agent's printer type and detected
     * model starts.
     */
    private void ImpresionBT() {
        piERROR_CODE = 0;
        pcERROR_MENS = "";

        if (plFind && plOpen) {
            if (!(oAgente.getImpresora() == 3)) {
                beginListenForData();
            }

            if (oAgente.getImpresora() == 1) {
                // With licence HIE a type 1 printer is driven through the Epson ePOS2 sequence,
                // the same as type 4; K419 devices use ImprimiendoBT_1 and other type 1 devices
                // ImprimiendoBT.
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
     * Searches the paired devices for the first whose name contains one of the pcTiposBT patterns,
     * and stores it in mmDevice and pcDirEpson. Returns true on a match. Each pattern test waits
     * piRetardoBT, so with 14 patterns and a 100 ms delay a non-matching device costs 1.4 s.
     */
    private boolean findBT() {
        String description = "";
        boolean salida;
        salida = false;

        // Buscando Dispositivo
        try {
            Retardo(piRetardoBT);
            // Printer type 3 talks through the library's BluetoothPort singleton instead of an
            // RFCOMM socket.
            if (oAgente.getImpresora() == 3) {
                bluetoothPort = BluetoothPort.getInstance();
            }
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                piERROR_CODE = 1;
                pcERROR_MENS = "No bluetooth adapter available";
                salida = false;
            } else {
                // The enable request is started but not awaited; the bonded list below is read
                // straight away.
                if (mBluetoothAdapter.isEnabled() == false) {
                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetooth, 0);
                }

                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.
                        getBondedDevices();

                Retardo(piRetardoBT);

                // Devices are visited in the order the Set returns them and patterns in array
                // order; the first device whose name contains any pattern is chosen, and salida
                // makes the outer loop skip every later device.
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        if (!salida) {
                            for (int i = 0; i < pcTiposBT.length; i++) {
                                Retardo(piRetardoBT);
                                description = pcTiposBT[i];
                                // A paired device whose getName() is null throws
                                // NullPointerException here, which ends the search with code 3.
                                if (device.getName().indexOf(description) != -1) {
                                    mmDevice = device;
                                    // The Epson target string is "BT:" followed by the device's
                                    // hardware address.
                                    pcDirEpson = "BT:" + device.getAddress();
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
                                        // For type 3 the chosen device is connected here, during
                                        // the search; Hilo then skips openBT for that type.
                                        bluetoothPort.connect(mmDevice);
                                    }

                                    salida = true;
                                    break;
                                }
                            }
                        }
                    }

                    // Code 2 is set when paired devices exist but none matches. With no paired
                    // devices neither code nor message changes, and Hilo later reports code 4.
                    if (!salida) {
                        piERROR_CODE = 2;
                        pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
                    }

                    // The request handler thread starts for type 3 whenever paired devices exist,
                    // whether or not one matched.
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

    /**
     * Opens an RFCOMM socket to mmDevice with the standard Serial Port Profile UUID and takes its
     * streams. A failed connect is retried once on a fresh socket; if that also fails, false is
     * returned with the first failure's message.
     */
    private boolean openBT() {
        try {
            Retardo(piRetardoBT);
            // UUID del perfil de puerto serie (SPP)
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            try {
                // A socket from an earlier run is closed before a new one is created. A failure
                // here is ignored, and a null socket then surfaces as code 5 at isConnected below.
                if (mmSocket != null) { mmSocket.close(); }
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            } catch (Exception s) {
            }
            Retardo(piRetardoBT);
            if (mmSocket.isConnected()) {
                mmSocket.close();
            }
            try {
                mmSocket.connect();
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();
            } catch (IOException io) {
                try {
                    mmSocket.close();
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

    /**
     * Stops the listener thread through stopWorker before closing the two streams and the socket;
     * a null stream or socket is only logged.
     */
    void closeBT() throws IOException {
        try {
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

    /**
     * Sends ESC '-' 1, the ESC/POS underline-on command; pSUBRANO sends ESC '-' 0 to turn it off.
     * ImprimiendoBT wraps its date and title lines in this pair.
     */
    public void pSUBRASI() throws IOException {
        mmOutputStream.write(0x1B);

        // Subrayado simple
        mmOutputStream.write(0x2D);
        mmOutputStream.write(0x01);
    }

    public void pSUBRANO() throws IOException {
        mmOutputStream.write(0x1B);

        // Sin subrayado
        mmOutputStream.write(0x2D);
        mmOutputStream.write(0x00);
    }

    public void pDOBLESI() throws IOException {
        mmOutputStream.write(0x0E);
    }

    public void pDOBLENO() throws IOException {
        mmOutputStream.write(0x14);
    }

    /**
     * Sends ESC, 0x61 and the count as one byte. OutputStream.write keeps only the low 8 bits, so
     * a count above 255 wraps. ImprimiendoBT passes piXXCorte plus 2 to 5 at its page breaks.
     */
    public void pSALTA(int piSALTA) throws IOException {
        mmOutputStream.write(0x1B);

        // Salta (Líneas)
        mmOutputStream.write(0x61);
        mmOutputStream.write((char) piSALTA);
    }

    /**
     * Ends a listing: sends the same command with one less than piSALTA and then a 60-space line.
     * Nothing is sent when piSALTA is 0 or below, e.g. when the printed lines already reach
     * piXXPapel. With 60 lines per page and 20 used, the count byte is 39.
     */
    public void pSALTAFINAL(int piSALTA) throws IOException {
        if (piSALTA > 0) {
            mmOutputStream.write(0x1B);

            // Salta (Líneas)
            mmOutputStream.write(0x61);
            mmOutputStream.write((char) (piSALTA - 1));

            String pcLinea = MdShared.Repite(" ", 60);
            mmOutputStream.write(pcLinea.getBytes());

        }
    }

    /**
     * Starts a thread that polls mmInputStream and collects bytes into readBuffer, restarting it
     * at each newline (byte 10) and posting an empty Runnable. Once a print task sets plEmpieza
     * and no input is waiting, the thread stops, flushes the output stream and dismisses progress.
     * An IOException only stops the thread.
     */
    void beginListenForData() {
        try {
            // The Handler binds to the Looper of the calling thread; ImpresionBT calls this from
            // onPostExecute, so posts go to the UI thread.
            final Handler handler = new Handler();

            // This is the ASCII code for a newline character
            final byte delimiter = 10;

            // Resetting plEmpieza here keeps the flag from a previous job from ending this
            // listener before the new task has written anything.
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

                                        // encodedBytes gets a copy of the completed line without
                                        // its newline, and the buffer restarts at index 0.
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
                                // An idle input stream ends the thread only after the task has
                                // written its whole job and set plEmpieza.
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
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sleeps the calling thread; an interruption just ends the wait early. Most calls run on
     * worker threads, but the onPostExecute methods call it on the UI thread as well.
     */
    public void Retardo(int piRETAR) {
        try {
            Thread.sleep(piRETAR);
        } catch (Exception err) {

        }
    }

    /**
     * Opens pcNomFac in a PDF viewer through the app's FileProvider authority
     * quaritix.app.provider, granting the viewer read access to the content URI. startActivity
     * throws when no installed app handles application/pdf.
     */
    private void AbrirPDF() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Uri uri = FileProvider.getUriForFile(FrmImpriInven.this, "quaritix.app.provider", new File(pcNomFac));
        intent.setDataAndType(uri, "application/pdf");

        startActivity(intent);
    }


/** para pdf */

    private static String pcNomFichero;

    /**
     * Number of PDF columns, 3 to 8 once onCreate has run; LINEAPDF and TituLin choose their width
     * arrays from it, and the cells they add must match that count.
     */
    public int piNumCamposMinimo; //numero de campos mínimo
    /**
     * Code column flag; the Bluetooth and Epson layouts also need position 11 of the agent's IMP
     * string to be "1" before they print codes.
     */
    private String pcICod;   //imprimir el codigo 0:No   1:Si

    /**
     * Set in CreandoPDF.doInBackground; CABPDF, TipoDocu, TituLin, LINEAPDF and PIEPDF read them,
     * so they are only usable after that point.
     */
    private Font arial;
    private Font arial15;
    private Font arialSmall;

    /**
     * Page header as a one-column table: a cell holding TipoDocu (date, agent and page number)
     * above a cell holding the column headings from TituLin. CreandoPDF adds it before the first
     * row and after each page break.
     */
    private Element CABPDF(int pageNum) {
        PdfPTable cabecera_table = new PdfPTable(1);
        cabecera_table.setWidthPercentage(100);

        cabecera_table.getDefaultCell().setBorderWidth(0.5f);
        Element Tipo = TipoDocu(pageNum);
        PdfPCell _header = createCell(1, 1);
        _header.addElement(Tipo);
        cabecera_table.addCell(_header);

        PdfPTable tipo_table = (PdfPTable) TituLin();
        PdfPCell _header2 = new PdfPCell(tipo_table);
        _header2.setColspan(2);
        _header2.setBorderWidth(0.3f);

        cabecera_table.addCell(_header2);

        return cabecera_table;
    }

    /**
     * Builds one detail row as its own full-width table. Relative widths are 9 for code, 35 for
     * description and 6 for each further column: with 5 columns the total is 62, so the
     * description gets about 56% of the width. Borders are removed and every cell aligns right
     * except the description.
     */
    private Element LINEAPDF(String _s1, String _s2, String _s3, String _s4, String _s5, String _s6, String _s7, String _s8) {
        PdfPCell cell;

        PdfPTable final_table;
        // Cases 1 and 2 use three columns like the default; after onCreate the value is at least
        // 3.
        switch (piNumCamposMinimo) {
            case 1:
                final_table = new PdfPTable(new float[]{9, 35, 6});
                break;
            case 2:
                final_table = new PdfPTable(new float[]{9, 35, 6});
                break;
            case 3:
                final_table = new PdfPTable(new float[]{9, 35, 6});
                break;
            case 4:
                final_table = new PdfPTable(new float[]{9, 35, 6, 6});
                break;
            case 5:
                final_table = new PdfPTable(new float[]{9, 35, 6, 6, 6});
                break;
            case 6:
                final_table = new PdfPTable(new float[]{9, 35, 6, 6, 6, 6});
                break;
            case 7:
                final_table = new PdfPTable(new float[]{9, 35, 6, 6, 6, 6, 6});
                break;
            case 8:
                final_table = new PdfPTable(new float[]{9, 35, 6, 6, 6, 6, 6, 6});
                break;
            default:
                final_table = new PdfPTable(new float[]{9, 35, 6});
                break;
        }
        final_table.setWidthPercentage(100);
        Element element;
        cell = new PdfPCell(new Paragraph(_s1, arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        final_table.addCell(cell);

        cell = new PdfPCell(new Paragraph(_s2, arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        final_table.addCell(cell);

        cell = new PdfPCell(new Paragraph(_s3, arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        final_table.addCell(cell);
        // Columns 4 to 8 are added only when that many columns exist, which keeps the cell count
        // equal to the width array; callers pass empty strings for the rest.
        if (piNumCamposMinimo >= 4) {
            cell = new PdfPCell(new Paragraph(_s4, arial));
            cell.setBorderWidth(0f);
            cell.setBorderWidthLeft(0f);
            cell.setBorderWidthRight(0f);
            cell.setBorderWidthTop(0f);
            cell.setBorderWidthBottom(0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            final_table.addCell(cell);
        }
        if (piNumCamposMinimo >= 5) {
            cell = new PdfPCell(new Paragraph(_s5, arial));
            cell.setBorderWidth(0f);
            cell.setBorderWidthLeft(0f);
            cell.setBorderWidthRight(0f);
            cell.setBorderWidthTop(0f);
            cell.setBorderWidthBottom(0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            final_table.addCell(cell);
        }
        if (piNumCamposMinimo >= 6) {
            cell = new PdfPCell(new Paragraph(_s6, arial));
            cell.setBorderWidth(0f);
            cell.setBorderWidthLeft(0f);
            cell.setBorderWidthRight(0f);
            cell.setBorderWidthTop(0f);
            cell.setBorderWidthBottom(0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            final_table.addCell(cell);
        }
        if (piNumCamposMinimo >= 7) {
            cell = new PdfPCell(new Paragraph(_s7, arial));
            cell.setBorderWidth(0f);
            cell.setBorderWidthLeft(0f);
            cell.setBorderWidthRight(0f);
            cell.setBorderWidthTop(0f);
            cell.setBorderWidthBottom(0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            final_table.addCell(cell);
        }
        if (piNumCamposMinimo >= 8) {
            cell = new PdfPCell(new Paragraph(_s8, arial));
            cell.setBorderWidth(0f);
            cell.setBorderWidthLeft(0f);
            cell.setBorderWidthRight(0f);
            cell.setBorderWidthTop(0f);
            cell.setBorderWidthBottom(0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            final_table.addCell(cell);
        }

        element = final_table;

        return element;
    }

    /**
     * Header block: a grey "Tipo documento" caption above a 72-point-high cell with the inventory
     * date in 15-point type, then the agent line, padded with RPAD to 195 characters, and the page
     * number.
     */
    private Element TipoDocu(int pageNum) {
        PdfPTable detail_table = new PdfPTable(1);
        detail_table.setWidthPercentage(100);

        PdfPCell cell;
        cell = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        cell.setPadding(2.0f);
        cell.setGrayFill(0.85f);
        cell.setBorderWidth(0.3f);
        detail_table.addCell(cell);

        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        cell.setFixedHeight(72);

        String vl_fecha = "Inventario a Fecha:    " + getFechaActual();
        // %3d right-aligns the code in three places, so agent 7 shows as "  7" and page 12 as "
        // 12".
        String vl_agent = "Agente: " + String.format(Locale.getDefault(), "%3d", oAgente.getCodigo()) + " - " + oAgente.getNom();
        vl_agent = MdShared.RPAD(vl_agent, 195);
        String vl_numpag = "Página: " + String.format(Locale.getDefault(), "%3d", pageNum);
        Paragraph parrafo = new Paragraph();
        parrafo.add(new Phrase(vl_fecha + "\n", arial15));
        parrafo.add(new Phrase(vl_agent  + "\n", arial));
        parrafo.add(new Phrase(vl_numpag + "\n", arial));

        cell.addElement(parrafo);

        detail_table.addCell(cell);
        return detail_table;
    }

    /**
     * Heading row with the same width arrays as LINEAPDF: Articulo, Descripción and Existencia,
     * then each further listaCampos entry in its order. Headings 4 onward are added only when
     * their text is not empty; onCreate sets a text for every index up to piNumCamposMinimo.
     */
    private Element TituLin() {

        PdfPTable final_table;
        switch (piNumCamposMinimo) {
            case 1:
                final_table = new PdfPTable(new float[]{9, 35, 6});
                break;
            case 2:
                final_table = new PdfPTable(new float[]{9, 35, 6});
                break;
            case 3:
                final_table = new PdfPTable(new float[]{9, 35, 6});
                break;
            case 4:
                final_table = new PdfPTable(new float[]{9, 35, 6, 6});
                break;
            case 5:
                final_table = new PdfPTable(new float[]{9, 35, 6, 6, 6});
                break;
            case 6:
                final_table = new PdfPTable(new float[]{9, 35, 6, 6, 6, 6});
                break;
            case 7:
                final_table = new PdfPTable(new float[]{9, 35, 6, 6, 6, 6, 6});
                break;
            case 8:
                final_table = new PdfPTable(new float[]{9, 35, 6, 6, 6, 6, 6, 6});
                break;
            default:
                final_table = new PdfPTable(new float[]{9, 35, 6});
                break;
        }
        final_table.setWidthPercentage(100);
        Element element;

        PdfPCell cell;

        cell = new PdfPCell(new Paragraph(listaCampos[1], arialSmall));
        cell.setPadding(2.0f);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        final_table.addCell(cell);

        cell = new PdfPCell(new Paragraph(listaCampos[2], arialSmall));
        cell.setPadding(2.0f);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        final_table.addCell(cell);

        cell = new PdfPCell(new Paragraph(listaCampos[3], arialSmall));
        cell.setPadding(2.0f);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        final_table.addCell(cell);

        // Columnas adicionales, solo las que tienen título
        for (int i = 4; i<=piNumCamposMinimo; i++) {
            if (listaCampos[i].equals("")) {
            } else {
                cell = new PdfPCell(new Paragraph(listaCampos[i], arialSmall));
                cell.setPadding(2.0f);
                cell.setBorderWidth(0.3f);
                cell.setGrayFill(0.85f);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                final_table.addCell(cell);
            }
        }


        element = final_table;
        return element;
    }


    /**
     * Footer block: one right-aligned borderless cell holding _s1; only _s1 appears in the table.
     */
    private Element PIEPDF(String _s1, String _s2, String _s3, String _s4, String _s5, String _s6, String _s7, String _s8) {

        PdfPTable detail_table = new PdfPTable(1);
        detail_table.setWidthPercentage(100);

        PdfPCell cell;

        cell = new PdfPCell(new Paragraph(_s1, arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        detail_table.addCell(cell);

        return detail_table;
    }


    /**
     * Builds the PDF path in the app's external files directory under MiBaseDeDatos, named
     * Inventario, a hyphen and the date as yyyy_MM_dd, plus the logo path in the same folder. The
     * folder is created when missing. Returns false only when an exception is thrown.
     */
    private boolean CargaPath() {
        String nombre_fichero;
        nombre_fichero = pcNomFichero.trim();
        try {
            // A second run on the same day builds the same name, so the FileOutputStream in
            // CreandoPDF overwrites the earlier file.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");
            Date date = new Date();
            nombre_fichero = pcNomFichero.trim() + "-" + dateFormat.format(date);
        } catch (Exception e) {
            nombre_fichero = pcNomFichero.trim();
        }

        boolean devuelve = false;

        try {
            File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
            if (!dir.exists()) {
                System.out.println("creando directorio: " + "MiBaseDeDatos");
                dir.mkdirs();
            }
            pcNomFac = dir.getAbsolutePath() + "/" + nombre_fichero + ".pdf";
            pcNomLogo = dir.getAbsolutePath() + "/logo.jpg";
            devuelve = true;
        } catch (Exception e) {
            devuelve = false;
        }
        return devuelve;
    }

    /**
     * A cell with no padding, a 0.3 border and the given column and row span; CABPDF uses it to
     * hold TipoDocu.
     */
    private PdfPCell createCell(int cs, int rs) {
        PdfPCell pc = new PdfPCell();
        pc.setPadding(0);
        pc.setBorderWidth(0.3f);
        pc.setColspan(cs);
        pc.setRowspan(rs);
        return pc;
    }

    /**
     * Rebuilds piWLIN and pcWTITU for the 60-column printers from the Camp flags. The code width
     * is the agent's code width, plus 4 with plUSUImpPress. With code width 8 and description,
     * stock and amount on, the title takes 8+1+25+1+7+1+7+1 = 51 characters and is padded to 60.
     */
    private void CargaCABEBT() {
        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;
        // Codes print only when Camp enables them and position 11 of the agent's IMP string is
        // "1". Indices 2 to 15 are written only for enabled columns, and the printers read each
        // only under the same flag, except lot rows, which use piWLIN[2] and [3] for the lot text.
        if (pcICod.trim().equals("1") && oAgente.getIMP().substring(11, 12).trim().equals("1")) {
            piWLIN[0] = piUSUCod;
            if (plUSUImpPress && (piUSUCod != 0)) {
                piWLIN[0] = piUSUCod + 4;
            }
        }
        if (piWLIN[0] != 0) {
            pcWTITU = "CODIGO";
            // Widths up to 6 cut the word, e.g. width 4 gives "CODI"; wider ones are padded by
            // RPAD.
            if (piWLIN[0] > 6) {
                pcWTITU = MdShared.RPAD("CODIGO", piWLIN[0]);
            } else {
                pcWTITU = "CODIGO".substring(0, piWLIN[0]);
            }
            piWLIN[1] = 1;
            pcWTITU = pcWTITU + " ";
        }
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
        // The title is made exactly 60 characters, the line width of ImprimiendoBT,
        // ImprimiendoBT_1 and ImprimiendoBT3_1.
        if (pcWTITU.length() > 60) {
            pcWTITU = pcWTITU.substring(0, 60);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 60);
        }
    }

    /**
     * Same widths as CargaCABEBT; only the final cut or padding is 48, for ImprimiendoBT2 and
     * ImprimiendoBT3.
     */
    private void CargaCABEBT2() {
        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;
        if (pcICod.trim().equals("1") && oAgente.getIMP().substring(11, 12).trim().equals("1")) {
            piWLIN[0] = piUSUCod;
            if (plUSUImpPress && (piUSUCod != 0)) {
                piWLIN[0] = piUSUCod + 4;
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
        if (pcWTITU.length() > 48) {
            pcWTITU = pcWTITU.substring(0, 48);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 48);
        }
    }

    /**
     * Same as CargaCABEBT with a 20-character description and a 40-character line for
     * createReceiptData. With code width 8 and description, stock and amount on, the total is
     * 8+1+20+1+7+1+7+1 = 46, so the last 6 characters are cut.
     */
    private void CargaCABEBTEpson() {
        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;
        if (pcICod.trim().equals("1") && oAgente.getIMP().substring(11, 12).trim().equals("1")) {
            piWLIN[0] = piUSUCod;
            if (plUSUImpPress && (piUSUCod != 0)) {
                piWLIN[0] = piUSUCod + 4;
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
        if (pcWTITU.length() > 40) {
            pcWTITU = pcWTITU.substring(0, 40);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 40);
        }
    }
    /**
     * Decimal places for quantities and prices from the general settings, used by the loaders when
     * formatting.
     */
    private  int piDeciCan=0,piDeciPre=0;
    private  String pcTipoTRZ="";
    /**
     * Listing options from the Intent extras; pcCampos is also stored in every line row the
     * loaders write.
     */
    private String pcOrd="",pcAgru="",pcVal="",pcExi="",pcCampos="";
    /**
     * Running amount total and article count for the footer; lot rows add to neither.
     */
    private float pdTOTAL=0,pdTOTLI=0;

    /**
     * Stores the header rows for the 60-column layout: C row 1 with the title, C row 6 with date
     * and time padded by LPAD to 60, and F row 8 with pcWTITU as CargaParamLIN left it, cut or
     * padded to 60. Runs on Hilo's worker thread, so an error is shown through runOnUiThread and
     * false is returned.
     */
    private boolean CargaCABE1()
    {
        boolean pswOK=false;
        try
        {
            gestorIMP.GrabaTmp("C",1,"", "Listado Inventario","","","","","","","","","","","","","",0,0,0,"");
            String pcLIN1= MdShared.LPAD("Fecha :"+getFechaActual()+" "+getHoraActual(),60);
            gestorIMP.GrabaTmp("C",6,"s",pcLIN1,"","","","","","","","","","","","","",0,0,0,"");

            if(pcWTITU.length()>60)
                pcWTITU=pcWTITU.substring(0,60);
            else
                pcWTITU=MdShared.RPAD(pcWTITU,60);

            gestorIMP.GrabaTmp("F",8,"s",pcWTITU,"","","","","","","","","","","","","",0,0,0,"");
            pswOK=true;
        }catch(Exception e){runOnUiThread(new Runnable(){@Override public void run(){Toast.makeText(FrmImpriInven.this,e.getMessage(),Toast.LENGTH_LONG).show();}});}
        return pswOK;
    }

    /**
     * Same three rows for the 48-column layout: the date line is padded to 47 plus a space and the
     * title to 48.
     */
    private boolean CargaCABE2()
    {
        boolean pswOK=false;
        try
        {
            gestorIMP.GrabaTmp("C",1,"", "Listado Inventario","","","","","","","","","","","","","",0,0,0,"");
            String pcLIN1= MdShared.LPAD("Fecha :"+getFechaActual()+" "+getHoraActual(),47)+" ";
            gestorIMP.GrabaTmp("C",6,"s",pcLIN1,"","","","","","","","","","","","","",0,0,0,"");

            if(pcWTITU.length()>48)
                pcWTITU=pcWTITU.substring(0,48);
            else
                pcWTITU=MdShared.RPAD(pcWTITU,48);

            gestorIMP.GrabaTmp("F",8,"s",pcWTITU,"","","","","","","","","","","","","",0,0,0,"");
            pswOK=true;
        }catch(Exception e){runOnUiThread(new Runnable(){@Override public void run(){Toast.makeText(FrmImpriInven.this,e.getMessage(),Toast.LENGTH_LONG).show();}});}
        return pswOK;
    }

    /**
     * Same three rows for the 40-column Epson layout: the date line is padded to 39 plus a space
     * and the title to 40.
     */
    private boolean CargaCABEEpson()
    {
        boolean pswOK=false;
        try
        {
            gestorIMP.GrabaTmp("C",1,"", "Listado Inventario","","","","","","","","","","","","","",0,0,0,"");
            String pcLIN1= MdShared.LPAD("Fecha :"+getFechaActual()+" "+getHoraActual(),39)+" ";
            gestorIMP.GrabaTmp("C",6,"s",pcLIN1,"","","","","","","","","","","","","",0,0,0,"");

            if(pcWTITU.length()>40)
                pcWTITU=pcWTITU.substring(0,40);
            else
                pcWTITU=MdShared.RPAD(pcWTITU,40);

            gestorIMP.GrabaTmp("F",8,"s",pcWTITU,"","","","","","","","","","","","","",0,0,0,"");
            pswOK=true;
        }catch(Exception e){runOnUiThread(new Runnable(){@Override public void run(){Toast.makeText(FrmImpriInven.this,e.getMessage(),Toast.LENGTH_LONG).show();}});}
        return pswOK;
    }

    /**
     * Writes one L row per stocked article that passes the Exi filter, numbered from 1 in query
     * order and, when lots are wanted, one more L row per lot right after it with the numbering
     * continued, so ordering by line number keeps each lot under its article. Adds to pdTOTAL and
     * pdTOTLI; returns false only after a caught exception.
     */
    private boolean CargaCUERPO1()
    {
        boolean pswOK=true,pswVale=false;
        String pcId="", pcDes="", pcRes="", pcHayTRZ="";
        String pcTipArt="", pcSQLOrd="", pcSQLAux="";
        float pdVal1=0,pdVal2=0,pdVal3=0,pdVal4=0,pdVal5=0,pdVal6=0;
        float pdMult=0, pdUndCsm=0, pdUndCom=0, pdUndLog=0, pdValTar=0, pdImporte=0, pdExi=0, pdUni=0;
        float pdCjs=0, pdUds=0, pdAux=0, pdVueUn=0;
        float pdCajasTrz=0, pdExiTRZ=0;
        int liDecCant=piDeciCan;
        int liPres=0,liCont=0;
        String pcFcon="",pcFConV="",pcFfab="",pcFEnv="",pcLote="",pcNeg="",pcNegTrz="";
        String pcCON="",pcUNI="",pcCJS="",pcUDS="",pcFEC="",pcIMP="",pcMID="",pcNFA="";
        Cursor c, ct;

        // Sort order: "2" by short or long name depending on the agent's NomArt flag, "3" by
        // family and subfamily, anything else by code; code and presentation break ties in every
        // case.
        if(pcOrd.trim().equals("2"))
        {
            if(oAgente.getNomArt().trim().equals("1")) pcSQLOrd="Articulos.fcArtRes, ";
            else                                       pcSQLOrd="Articulos.fcArtDes,";
            pcSQLOrd+=" Articulos.fcArtCodigo, Articulos.fiArtPrese";
        }
        else if(pcOrd.trim().equals("3"))
            pcSQLOrd="Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fcArtCodigo, Articulos.fiArtPrese";
        else pcSQLOrd="Articulos.fcArtCodigo, Articulos.fiArtPrese";

        try
        {
            // Only stock rows with fcAlmDOS '0' are joined to their article by code and
            // presentation, so a stock row without a matching article is left out.
            pcSQLAux="SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, "+
                     "Articulos.fcArtRes, Articulos.fdArtMult, Articulos.fdArtUndCsm, "+
                     "Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm, "+
                     "Articulos.fcArtTipArt, "+
                     "Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3, "+
                     "Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6, "+
                     "Almacen.fdAlmCan, Almacen.fdAlmUni, Almacen.fcAlmDOS "+
                     "FROM Almacen, Articulos "+
                     "WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo "+
                     "AND Almacen.fiAlmPres = Articulos.fiArtPrese "+
                     "AND Almacen.fcAlmDOS = '0' "+
                     "ORDER BY "+pcSQLOrd;
            c = db.rawQuery(pcSQLAux, null);

            if (c.moveToFirst())
            {
                do
                {
                    pcId=c.getString(0);
                    liPres=c.getInt(1);
                    pcDes=c.getString(2);
                    pcRes=c.getString(3);
                    pdMult=c.getFloat(4);
                    pdUndCsm=c.getFloat(6);
                    pdUndCom=c.getFloat(7);
                    pdUndLog=c.getFloat(8);
                    pcTipArt=c.getString(9);
                    pdVal1=c.getFloat(10);
                    pdVal2=c.getFloat(11);
                    pdVal3=c.getFloat(12);
                    pdVal4=c.getFloat(13);
                    pdVal5=c.getFloat(14);
                    pdVal6=c.getFloat(15);
                    pdExi=c.getFloat(16);
                    pdUni=c.getFloat(17);

                    // A zero multiplier, or article type "2", counts as 1, so the multiplier alone
                    // cannot make the pack size 0.
                    if(pdMult==0 || pcTipArt.trim().equals("2"))
                        pdMult=1;

                    // Adds the quantities of the row gestorALM.leeAlmacen returns for the same
                    // article and presentation with key "1"; when none is found the main row
                    // stands alone.
                    if(leeAlmacen(pcId, liPres,"1"))
                    {
                        pdExi+=oAlmacen.getdCan();
                        pdUni+=oAlmacen.getdUnd();
                    }

                    pswVale=true;
                    // Positivas keeps stock above 0, Negativas below 0, No a cero anything but 0,
                    // Sin existencias exactly 0; any other text keeps every article.
                    if(pcExi.trim().equals("Positivas") && pdExi<=0) pswVale=false;
                    if(pcExi.trim().equals("Negativas") && pdExi>=0) pswVale=false;
                    if(pcExi.trim().equals("No a cero") && pdExi==0) pswVale=false;
                    if(pcExi.trim().equals("Sin existencias") && pdExi!=0) pswVale=false;

                    if(pswVale)
                    {
                        pcNeg="0";
                        // Pack size by Agru: Consumo uses the multiplier and each further level
                        // multiplies in the next unit count. For Comercial with multiplier 1 and
                        // 12 per unit, stock -30 is made positive, 30/12 truncates to 2 boxes, 30
                        // % 12 leaves 6, and all three signs are restored: -30, -2, -6 with pcNeg
                        // "1".
                        if(!pcTipArt.trim().equals("2"))
                        {
                            pdAux=0;
                            if(pcAgru.trim().equals("Consumo"))   pdAux=pdMult;
                            if(pcAgru.trim().equals("Comercial")) pdAux=pdMult*pdUndCsm;
                            if(pcAgru.trim().equals("Logistica")) pdAux=pdMult*pdUndCsm*pdUndCom;
                            if(pcAgru.trim().equals("Almacenaje"))pdAux=pdMult*pdUndCsm*pdUndCom*pdUndLog;

                            if(pdAux!=0)
                            {
                                if(pdExi<0){pdExi=(float)0.0-pdExi;
                                            pcNeg="1";}

                                pdCjs=Trunca(0,pdExi/pdAux);
                                pdUds=pdExi % pdAux;

                                if(pcNeg.trim().equals("1"))
                                {
                                    pdExi=(float)0.0-pdExi;
                                    pdCjs=(float)0.0-pdCjs;
                                    pdUds=(float)0.0-pdUds;
                                }

                            }
                            else pdCjs=pdUds=0;
                        }
                        else pdCjs=pdUds=0;

                        // Price comes from the tier named in Val; with any other text it stays 0,
                        // and so does the amount.
                        pdValTar=0;
                        if(pcVal.trim().equals("Tarifa-1")) pdValTar=pdVal1;
                        if(pcVal.trim().equals("Tarifa-2")) pdValTar=pdVal2;
                        if(pcVal.trim().equals("Tarifa-3")) pdValTar=pdVal3;
                        if(pcVal.trim().equals("Tarifa-4")) pdValTar=pdVal4;
                        if(pcVal.trim().equals("Tarifa-5")) pdValTar=pdVal5;
                        if(pcVal.trim().equals("Tarifa-6")) pdValTar=pdVal6;

                        // Amount rounded to 2 decimals by MdShared.Redondea; negative stock gives
                        // a negative amount, e.g. -30 at 1.5 gives -45, which lowers pdTOTAL.
                        pdImporte=MdShared.Redondea(pdExi*pdValTar,2);
                        pdTOTAL+=pdImporte;
                        pdTOTLI++;
                        // The lot flag is "1" only when traceability is on in the settings, the
                        // article is marked traceable and it has lot stock.
                        pcHayTRZ="0";
                        if(!pcTipoTRZ.trim().equals("0"))
                            if(gestorArt.HayArtTRZ(pcId, liPres))
                                if(gestorALMTRZ.HayTRZ(pcId, liPres))
                                    pcHayTRZ="1";

                        pcCON= MdShared.fFormataVer(pdExi, piDeciCan);
                        pcUNI=MdShared.fFormataVer(pdUni, 0);
                        pcCJS=MdShared.fFormataVer(pdCjs, 0);
                        // A remainder is shown only with at least one box; with 0 boxes it is set
                        // to 0 before formatting.
                        if(pdCjs==0) pdUds=0;
                        pcUDS=MdShared.fFormataVer(pdUds, piDeciCan);
                        pcFEC=MdShared.fFormataVer(pdValTar, piDeciPre);
                        pcIMP=MdShared.fFormataVer(pdImporte, 2);

                        // Code and presentation are joined as code/ppp, e.g. article A1 with
                        // presentation 5 becomes A1/005.
                        pcMID=pcId+"/"+String.format(Locale.getDefault(),"%03d", liPres);

                        // The short name replaces the description when the agent's NomArt flag is
                        // "1" and the short name isn't blank.
                        if(oAgente.getNomArt().trim().equals("1") && !pcRes.trim().equals(""))
                            pcNFA=pcRes;
                        else
                            pcNFA=pcDes;

                        liCont++;
                        // Argument order matters: the printers and CreandoPDF read back code,
                        // name, quantity, units, boxes, remainder, price and amount by column
                        // position, and the numeric amount is what the printers add up for their
                        // total.
                        gestorIMP.GrabaTmp("L",liCont,"","",pcMID,pcNFA,
                                pcRes,pcCON,pcUNI,pcCJS,pcUDS,pcFEC,pcIMP,
                                pcHayTRZ,pcCampos,pcTipArt,pcNeg,pdImporte,(int)pdCjs,
                                piDeciCan,pcAgru);

                        // Traceability lots of the article
                        if(pcVerTRZ.trim().equals("1") && !pcTipoTRZ.trim().equals("0"))
                        {
                            // Lot rows for this article and presentation; the code is bound as a
                            // parameter and the presentation, an int, is concatenated into the
                            // SQL.
                            pcSQLAux="SELECT fcTRZLote, fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, "+
                                    "fcTRZFecFab, fdTRZCanti, fdTRZUnd FROM AlmacenTRZ "+
                                    "WHERE AlmacenTRZ.fcTrzCodigo = ? AND "+
                                    "AlmacenTRZ.fiTrzPres = "+liPres;
                            ct = db.rawQuery(pcSQLAux, new String[]{pcId});

                            if (ct.moveToFirst())
                            {
                                do
                                {
                                    liCont++;
                                    pdVueUn=0;
                                    pdExiTRZ=ct.getFloat(5);
                                    pdCajasTrz=ct.getFloat(6);
                                    pcNegTrz="0";

                                    // Each lot's boxes and remainder use the article's pack size,
                                    // with the same sign handling as above applied to the lot
                                    // quantity.
                                    if(pcTipArt.trim().equals("2"))
                                        pdUds=pdCjs=0;
                                    else
                                    {
                                        pdAux=0;
                                        if(pcAgru.trim().equals("Consumo"))   pdAux=pdMult;
                                        if(pcAgru.trim().equals("Comercial")) pdAux=pdMult*pdUndCsm;
                                        if(pcAgru.trim().equals("Logistica")) pdAux=pdMult*pdUndCsm*pdUndCom;
                                        if(pcAgru.trim().equals("Almacenaje"))pdAux=pdMult*pdUndCsm*pdUndCom*pdUndLog;

                                        if(pdAux!=0)
                                        {
                                            if(pdExiTRZ<0){pdExiTRZ=(float)0.0-pdExiTRZ;
                                                pcNegTrz="1";}

                                            pdCjs=Trunca(0,pdExiTRZ/pdAux);
                                            pdUds=pdExiTRZ % pdAux;

                                            if(pcNegTrz.trim().equals("1"))
                                            {
                                                pdExiTRZ=(float)0.0-pdExiTRZ;
                                                pdCjs=(float)0.0-pdCjs;
                                                pdUds=(float)0.0-pdUds;
                                            }

                                        }
                                        else pdUds=pdCjs=0;
                                    }

                                    // Lot rows carry TZ as condition and the lot number as text.
                                    // The code and name slots hold the expiry and best-before
                                    // dates and the price and amount slots the packing and
                                    // manufacture dates, which the printers label Cad, Con, Env
                                    // and Fab. The numeric amount is 0, so lots add nothing to
                                    // totals.
                                    pcMID="TZ";
                                    pcLote=ct.getString(0);
                                    pcFcon=ct.getString(1);
                                    pcFConV=ct.getString(2);
                                    pcFEnv=ct.getString(3);
                                    pcFfab=ct.getString(4);
                                    pcCON=MdShared.fFormataVer(pdExiTRZ, liDecCant);
                                    pcUNI=MdShared.fFormataVer(pdCajasTrz, 0);
                                    pcCJS=MdShared.fFormataVer(pdCjs,0);
                                    if(pdCjs==0) pdUds=0;
                                    pcUDS=MdShared.fFormataVer(pdUds,piDeciCan);

                                    gestorIMP.GrabaTmp("L",liCont,pcMID,pcLote,pcFcon,pcFConV,
                                            "",pcCON,pcUNI,pcCJS,pcUDS,
                                            pcFEnv,pcFfab,"",pcCampos,pcTipArt,pcNeg,
                                            pdVueUn,(int)pdCjs,piDeciCan,pcAgru);
                                }while (ct.moveToNext());
                            }
                            ct.close();
                        }
                    }
                }while(c.moveToNext());
            }
            c.close();

            // An empty result posts the notice that ends the screen, and the method still returns
            // true.
            if(liCont==0)
                AvisoSale("Listado inventario","No existen datos en las acotaciones","");

        }catch(Exception e){pswOK=false; runOnUiThread(new Runnable(){@Override public void run(){Toast.makeText(FrmImpriInven.this,e.getMessage(),Toast.LENGTH_LONG).show();}}); }
        return pswOK;
    }
	/**
	 * TRZ extra: "1" asks for lot rows under each article.
	 */
	private String pcVerTRZ;

	/**
	 * Builds the listing body: one "L" row per article that passes the stock filter, each
	 * optionally followed by its traceability rows. It adds to pdTOTAL and pdTOTLI, which
	 * CargaDatos sets to 0 first.
	 */
	private boolean CargaCUERPO2()
	{
		// Produces the same rows as CargaCUERPO1 for the 48-column path, with separate ORDER BY
		// strings and explicit sign flags.
		Cursor miCursor;

		boolean lbRecu;

		String pcSQL;
		int liNumReg;


		// ORDER BY clauses for the Ord option; lcOrden2 sorts by short name and is picked for "2"
		// when the agent's NomArt flag is "1", lcOrden3 otherwise.
		String lcOrden1        = "Articulos.fcArtCodigo, Articulos.fiArtPrese";
		String lcOrden2        = "Articulos.fcArtRes,  Articulos.fcArtCodigo, Articulos.fiArtPrese";
		String lcOrden3        = "Articulos.fcArtDes, Articulos.fcArtCodigo, Articulos.fiArtPrese";
		String lcOrden4        = "Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fcArtCodigo, Articulos.fiArtPrese";

		String lcOrder         = "";

		float ldml_stk;
		float ldml_sto;
		float ldblSus;
		float ldblImp;
		float ldblMult;
		float	ldblUndCsm;
		float	ldblUndCom;
		float	ldblUndLog;
		float ldblT1;
		float ldblT2;
		float ldblT3;
		float ldblT4;
		float ldblT5;
		float ldblT6;
		float ldblPreVen;

		float ldCanInv;
		float ldUndInv;

		float ldSTKS;

		int liContieneTrz;
		float ldResto;

		int liValorNegativo;

		float ldbT;
		float ldUndT;

		String lcCodTZ;

		String lcCodigo;
		int lnNumPre;
		String lcDes;
		String lcRes;
		String lcCbarras;
		String lcCantidad;
		String lcuNidades;
		String lcCajas;
		String lcResto;
		String lcPrecio;
		String lcImporte;
		String lcTrz;
		String lcStk;
		String lcSub;


		// lbRecu is reused as the per-article filter result inside the loop.
		lbRecu = false;

		//--PONGO EL ORDEN DE IMPRESION DEL LISTADO
		switch (pcOrd.trim())
		{
			case "2":
				if (oAgente.getNomArt().trim().equals("1"))
				{
					lcOrder = lcOrden2;
				} else
				{
					lcOrder = lcOrden3;
				}

				break;

			case "3":
				lcOrder = lcOrden4;
				break;

			case "1":
			default:
				lcOrder = lcOrden1;
				break;
		}

		try
		{
			pcSQL = "";
			pcSQL = pcSQL + "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, " ;
			pcSQL = pcSQL + "Articulos.fcArtRes, Articulos.fdArtMult, Articulos.fdArtUndCsm, " ;
			pcSQL = pcSQL + "Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm, " ;
			pcSQL = pcSQL + "Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, ";
			pcSQL = pcSQL + "Articulos.fdArtTar3, Articulos.fdArtTar4, Articulos.fdArtTar5, " ;
			pcSQL = pcSQL + "Articulos.fdArtTar6, Almacen.fdAlmCan, Almacen.fdAlmUni, Almacen.fcAlmDOS FROM Almacen, Articulos " ;
			pcSQL = pcSQL + "WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo AND Almacen.fiAlmPres = Articulos.fiArtPrese AND " ;
			pcSQL = pcSQL + "Almacen.fcAlmDOS = '0' ORDER BY " + lcOrder;


			miCursor = db.rawQuery(pcSQL, null);

			liNumReg = 0;

			if (miCursor.moveToFirst())
			{
				do
				{
					lcCodigo = miCursor.getString(0);
					lnNumPre = miCursor.getInt(1);
					lcDes = miCursor.getString(2);
					lcRes = miCursor.getString(3);
					ldblMult = miCursor.getFloat(4);
					ldblUndCsm = miCursor.getFloat(6);
					ldblUndCom = miCursor.getFloat(7);
					ldblUndLog = miCursor.getFloat(8);
					lcSub = miCursor.getString(9);
					ldblT1 = miCursor.getFloat(10);
					ldblT2 = miCursor.getFloat(11);
					ldblT3 = miCursor.getFloat(12);
					ldblT4 = miCursor.getFloat(13);
					ldblT5 = miCursor.getFloat(14);
					ldblT6 = miCursor.getFloat(15);
					ldCanInv = miCursor.getFloat(16);
					ldUndInv = miCursor.getFloat(17);

					// A zero multiplier, or type "2", counts as 1, as in CargaCUERPO1.
					if (ldblMult == 0 || (lcSub.trim().equals("2")))
					{
						ldblMult = 1;
					}

					// Quantities of the second stock row for key "1" are added when leeAlmacen
					// finds one.
					if (leeAlmacen(lcCodigo, lnNumPre, "1"))
					{
						ldCanInv = ldCanInv + oAlmacen.getdCan();
						ldUndInv = ldUndInv + oAlmacen.getdUnd();
					}


					lbRecu = true;

					//--SI
					//--POSITIVAS (<=0) NO ES VALIDO
					//--NEGATIVAS (>=0) NO ES VALIDO
					//--NO A CERO (=0)  NO ES VALIDO
					//--INVENTARIO COMPLETO NO SE MIRA

					if ((pcExi.trim().equals("Positivas")) && (ldCanInv <= 0))
					{
						lbRecu = false;
					}

					if ((pcExi.trim().equals("Negativas")) && (ldCanInv >= 0))
					{
						lbRecu = false;
					}

					if ((pcExi.trim().equals("No a cero")) && (ldCanInv == 0))
					{
						lbRecu = false;
					}

					if ((pcExi.trim().equals("Sin existencias")) && (ldCanInv != 0))
					{
						lbRecu = false;
					}

					// Same pack arithmetic as CargaCUERPO1: Logistica with multiplier 1, 6 per
					// consumer unit and 4 per commercial unit gives a pack of 24, so stock 50
					// shows 2 boxes and a remainder of 2.
					if (lbRecu)
					{
						if (!lcSub.trim().equals("2"))
						{
							ldml_stk = 0;

							if (pcAgru.trim().equals("Consumo"))
							{
								ldml_stk = ldblMult;
							}

							if (pcAgru.trim().equals("Comercial"))
							{
								ldml_stk = ldblMult * ldblUndCsm;
							}

							if (pcAgru.trim().equals("Logistica"))
							{
								ldml_stk = ldblMult * ldblUndCsm * ldblUndCom;
							}

							if (pcAgru.trim().equals("Almacenaje"))
							{
								ldml_stk = ldblMult * ldblUndCsm * ldblUndCom * ldblUndLog;
							}


							// A pack size of 0, from an unknown Agru or a zero unit count, shows
							// no boxes or remainder and no negative mark.
							if (ldml_stk != 0)
							{
								liValorNegativo = 0;

								if (ldCanInv < 0)
								{
									ldSTKS = 0 - ldCanInv;
									ldCanInv = ldSTKS;
									liValorNegativo = 1;
								}

								ldml_sto = Trunca(0, ldCanInv / ldml_stk);
								ldblSus = ldCanInv % ldml_stk;


								if (liValorNegativo == 1)
								{
									ldCanInv = 0 - ldCanInv;
									ldml_sto = 0 - ldml_sto;
									ldblSus = 0 - ldblSus;
								}
							} else
							{
								ldml_sto = 0;
								ldblSus = 0;
								liValorNegativo = 0;
							}
						} else
						{
							ldml_sto = 0;
							ldblSus = 0;
							liValorNegativo = 0;
						}


						//--PRECIO SEGUN LA TARIFA ELEGIDA (0 SI NINGUNA)
						ldblPreVen = 0;

						if (pcVal.trim().equals("Tarifa-1"))
						{
							ldblPreVen = ldblT1;
						}

						if (pcVal.trim().equals("Tarifa-2"))
						{
							ldblPreVen = ldblT2;
						}

						if (pcVal.trim().equals("Tarifa-3"))
						{
							ldblPreVen = ldblT3;
						}

						if (pcVal.trim().equals("Tarifa-4"))
						{
							ldblPreVen = ldblT4;
						}

						if (pcVal.trim().equals("Tarifa-5"))
						{
							ldblPreVen = ldblT5;
						}

						if (pcVal.trim().equals("Tarifa-6"))
						{
							ldblPreVen = ldblT6;
						}

						ldblImp = MdShared.Redondea(ldCanInv * ldblPreVen, 2);

						pdTOTAL = pdTOTAL + ldblImp;
						pdTOTLI = pdTOTLI + 1;

						// Here the lot flag checks only that lot stock exists and traceability is
						// on, without the article's traceable mark.
						if (pcTipoTRZ.trim().equals("0") || (!gestorALMTRZ.HayTRZ(lcCodigo, lnNumPre)))
						{
							liContieneTrz = 0;
						} else
						{
							liContieneTrz = 1;
						}

						//--AHORA FORMATEO
						lcCantidad = MdShared.fFormataVer(ldCanInv, piDeciCan);
						lcuNidades = MdShared.fFormataVer(ldUndInv, 0);
						lcCajas = MdShared.fFormataVer(ldml_sto, 0);

						if (ldml_sto == 0)
						{
							ldblSus = 0;
						}

						lcResto = MdShared.fFormataVer(ldblSus, piDeciCan);
						lcPrecio = MdShared.fFormataVer(ldblPreVen, piDeciPre);
						lcImporte = MdShared.fFormataVer(ldblImp, 2);

						// lcDes takes the short name while lcRes still goes in its own slot.
						if (oAgente.getNomArt().trim().equals("1") && (!lcRes.trim().equals("")))
						{
							lcDes = lcRes;
						}

						if (liContieneTrz == 0)
						{
							lcTrz = "0";
						} else
						{
							lcTrz = "1";
						}

						// liNumReg numbers article and lot rows in one sequence, so ordering by
						// fiImpLin keeps lots after their article.
						liNumReg = liNumReg + 1;

						//--MARCA DE CANTIDAD NEGATIVA
						if (liValorNegativo == 1)
						{
							lcStk = "1";
						} else
						{
							lcStk = "0";
						}

						// lcStk is "1" for negative stock; the lot rows below reuse the article's
						// mark.
						gestorIMP.GrabaTmp("L", liNumReg, "", "", lcCodigo  + "/"  +  String.format(Locale.getDefault(), "%03d", lnNumPre), lcDes, lcRes, lcCantidad, lcuNidades, lcCajas, lcResto, lcPrecio, lcImporte, lcTrz, pcCampos, lcSub, lcStk, ldblImp, (int) ldml_sto, piDeciCan, pcAgru);

						//--MIRO SI VAN TRAZABILIDADES
						if ((pcVerTRZ.trim().equals("1")) && (!pcTipoTRZ.trim().equals("0")))
						{
							pcSQL = "" ;

							pcSQL = pcSQL + "SELECT fcTRZLote, fcTRZFecCad, fcTRZFecCon, " ;
							pcSQL = pcSQL + "fcTRZFecEnv, fcTRZFecFab, fdTRZCanti, fdTRZUnd FROM AlmacenTRZ " ;
							pcSQL = pcSQL + "WHERE AlmacenTRZ.fcTrzCodigo = ? AND AlmacenTRZ.fiTrzPres = " + lnNumPre;

							// Lot rows for this article and presentation, the code bound as a
							// parameter.
							Cursor miCursorT =db.rawQuery(pcSQL, new String[]{lcCodigo});


							if (miCursorT.moveToFirst())
							{
								do
								{
									liNumReg = liNumReg + 1;

									ldbT = miCursorT.getFloat(5);
									ldUndT = miCursorT.getFloat(6);


									//--CONTROLO LA SUBFAMILIA
									if (!lcSub.trim().equals("2"))
									{
										ldml_stk = 0;

										if (pcAgru.trim().equals("Consumo"))
										{
											ldml_stk = ldblMult;
										}

										if (pcAgru.trim().equals("Comercial"))
										{
											ldml_stk = ldblMult * ldblUndCsm;
										}

										if (pcAgru.trim().equals("Logistica"))
										{
											ldml_stk = ldblMult * ldblUndCsm * ldblUndCom;
										}

										if (pcAgru.trim().equals("Almacenaje"))
										{
											ldml_stk = ldblMult * ldblUndCsm * ldblUndCom * ldblUndLog;
										}

										if (ldml_stk != 0)
										{
											liValorNegativo = 0;

											if (ldbT < 0)
											{
												ldSTKS = 0 - ldbT;
												ldbT = ldSTKS;
												liValorNegativo = 1;
											}

											ldml_sto = Trunca(0, ldbT / ldml_stk);
											ldResto = ldbT % ldml_stk;

											if (liValorNegativo == 1)
											{
												ldbT = 0 - ldbT;
												ldml_sto = 0 - ldml_sto;
												ldResto = 0 - ldResto;
											}
										} else
										{
											ldml_sto = 0;
											ldResto = 0;
										}
									} else
									{
										ldml_sto = 0;
										ldResto = 0;
									}

									//--RELLENO LAS VARIABLES DE LA LINEA DE TRAZABILIDAD
									lcCodTZ = "TZ";

									lcCantidad = MdShared.fFormataVer(ldbT, piDeciCan);
									lcuNidades = MdShared.fFormataVer(ldUndT, 0);
									lcCajas = MdShared.fFormataVer(ldml_sto, 0);
									if (ldml_sto == 0)
									{
										ldResto = 0;
									}
									lcResto = MdShared.fFormataVer(ldResto, piDeciCan);
									// Lot fields go into the same slots as in CargaCUERPO1: lot
									// number as text, expiry and best-before in the code and name
									// slots, packing and manufacture dates in the price and amount
									// slots.
									lcDes = miCursorT.getString(0);
									lcRes = miCursorT.getString(1);
									lcCbarras = miCursorT.getString(2);
									lcPrecio = miCursorT.getString(3);
									lcImporte = miCursorT.getString(4);

									gestorIMP.GrabaTmp("L", liNumReg, lcCodTZ, lcDes, lcRes, lcCbarras, "", lcCantidad, lcuNidades, lcCajas, lcResto, lcPrecio, lcImporte, "", pcCampos, lcSub, lcStk, 0, (int) ldml_sto , piDeciCan, pcAgru);
								} while (miCursorT.moveToNext() != false);
							}
							miCursorT.close();
						}
					}
				} while (miCursor.moveToNext() != false);
			}
			miCursor.close();


			// An empty result posts the notice that ends the screen, as in CargaCUERPO1.
			if (liNumReg == 0)
			{
				AvisoSale("Listado inventario", "No existen datos en las acotaciones", "");

			}


			// On success true is returned here directly; lbRecu decides the result only on the
			// exception path, where it is set to false.
			return true;
		} catch (Exception ex)
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(FrmImpriInven.this, ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			});
			lbRecu = false;
		}

		return (lbRecu);
	}


	/**
	 * Produces the same rows as CargaCUERPO2, step for step; the Epson output differs only in its
	 * header loader and in the 40-column layout of createReceiptData.
	 */
	private boolean CargaCUERPOEpson()
	{
		Cursor miCursor;

		boolean lbRecu;

		String pcSQL;
		int liNumReg;


		String lcOrden1        = "Articulos.fcArtCodigo, Articulos.fiArtPrese";
		String lcOrden2        = "Articulos.fcArtRes,  Articulos.fcArtCodigo, Articulos.fiArtPrese";
		String lcOrden3        = "Articulos.fcArtDes, Articulos.fcArtCodigo, Articulos.fiArtPrese";
		String lcOrden4        = "Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fcArtCodigo, Articulos.fiArtPrese";

		String lcOrder         = "";

		float ldml_stk;
		float ldml_sto;
		float ldblSus;
		float ldblImp;
		float ldblMult;
		float	ldblUndCsm;
		float	ldblUndCom;
		float	ldblUndLog;
		float ldblT1;
		float ldblT2;
		float ldblT3;
		float ldblT4;
		float ldblT5;
		float ldblT6;
		float ldblPreVen;

		float ldCanInv;
		float ldUndInv;

		float ldSTKS;

		int liContieneTrz;
		float ldResto;

		int liValorNegativo;

		float ldbT;
		float ldUndT;

		String lcCodTZ;

		String lcCodigo;
		int lnNumPre;
		String lcDes;
		String lcRes;
		String lcCbarras;
		String lcCantidad;
		String lcuNidades;
		String lcCajas;
		String lcResto;
		String lcPrecio;
		String lcImporte;
		String lcTrz;
		String lcStk;
		String lcSub;


		lbRecu = false;

		//--PONGO EL ORDEN DE IMPRESION DEL LISTADO
		switch (pcOrd.trim())
		{
			case "2":
				if (oAgente.getNomArt().trim().equals("1"))
				{
					lcOrder = lcOrden2;
				} else
				{
					lcOrder = lcOrden3;
				}

				break;

			case "3":
				lcOrder = lcOrden4;
				break;

			case "1":
			default:
				lcOrder = lcOrden1;
				break;
		}

		try
		{
			pcSQL = "";
			pcSQL = pcSQL + "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, " ;
			pcSQL = pcSQL + "Articulos.fcArtRes, Articulos.fdArtMult, Articulos.fdArtUndCsm, " ;
			pcSQL = pcSQL + "Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm, " ;
			pcSQL = pcSQL + "Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, ";
			pcSQL = pcSQL + "Articulos.fdArtTar3, Articulos.fdArtTar4, Articulos.fdArtTar5, " ;
			pcSQL = pcSQL + "Articulos.fdArtTar6, Almacen.fdAlmCan, Almacen.fdAlmUni, Almacen.fcAlmDOS FROM Almacen, Articulos " ;
			pcSQL = pcSQL + "WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo AND Almacen.fiAlmPres = Articulos.fiArtPrese AND " ;
			pcSQL = pcSQL + "Almacen.fcAlmDOS = '0' ORDER BY " + lcOrder;


			// Same join and fcAlmDOS '0' filter as the other loaders, ordered as chosen above.
			miCursor = db.rawQuery(pcSQL, null);

			liNumReg = 0;

			if (miCursor.moveToFirst())
			{
				do
				{
					lcCodigo = miCursor.getString(0);
					lnNumPre = miCursor.getInt(1);
					lcDes = miCursor.getString(2);
					lcRes = miCursor.getString(3);
					ldblMult = miCursor.getFloat(4);
					ldblUndCsm = miCursor.getFloat(6);
					ldblUndCom = miCursor.getFloat(7);
					ldblUndLog = miCursor.getFloat(8);
					lcSub = miCursor.getString(9);
					ldblT1 = miCursor.getFloat(10);
					ldblT2 = miCursor.getFloat(11);
					ldblT3 = miCursor.getFloat(12);
					ldblT4 = miCursor.getFloat(13);
					ldblT5 = miCursor.getFloat(14);
					ldblT6 = miCursor.getFloat(15);
					ldCanInv = miCursor.getFloat(16);
					ldUndInv = miCursor.getFloat(17);

					if (ldblMult == 0 || (lcSub.trim().equals("2")))
					{
						ldblMult = 1;
					}

					// Quantities of the second stock row for key "1" are added when one is found.
					if (leeAlmacen(lcCodigo, lnNumPre, "1"))
					{
						ldCanInv = ldCanInv + oAlmacen.getdCan();
						ldUndInv = ldUndInv + oAlmacen.getdUnd();
					}


					lbRecu = true;

					//--SI
					//--POSITIVAS (<=0) NO ES VALIDO
					//--NEGATIVAS (>=0) NO ES VALIDO
					//--NO A CERO (=0)  NO ES VALIDO
					//--INVENTARIO COMPLETO NO SE MIRA

					if ((pcExi.trim().equals("Positivas")) && (ldCanInv <= 0))
					{
						lbRecu = false;
					}

					if ((pcExi.trim().equals("Negativas")) && (ldCanInv >= 0))
					{
						lbRecu = false;
					}

					if ((pcExi.trim().equals("No a cero")) && (ldCanInv == 0))
					{
						lbRecu = false;
					}

					if ((pcExi.trim().equals("Sin existencias")) && (ldCanInv != 0))
					{
						lbRecu = false;
					}

					if (lbRecu)
					{
						if (!lcSub.trim().equals("2"))
						{
							ldml_stk = 0;

							if (pcAgru.trim().equals("Consumo"))
							{
								ldml_stk = ldblMult;
							}

							if (pcAgru.trim().equals("Comercial"))
							{
								ldml_stk = ldblMult * ldblUndCsm;
							}

							if (pcAgru.trim().equals("Logistica"))
							{
								ldml_stk = ldblMult * ldblUndCsm * ldblUndCom;
							}

							if (pcAgru.trim().equals("Almacenaje"))
							{
								ldml_stk = ldblMult * ldblUndCsm * ldblUndCom * ldblUndLog;
							}


							if (ldml_stk != 0)
							{
								liValorNegativo = 0;

								if (ldCanInv < 0)
								{
									ldSTKS = 0 - ldCanInv;
									ldCanInv = ldSTKS;
									liValorNegativo = 1;
								}

								ldml_sto = Trunca(0, ldCanInv / ldml_stk);
								ldblSus = ldCanInv % ldml_stk;


								if (liValorNegativo == 1)
								{
									ldCanInv = 0 - ldCanInv;
									ldml_sto = 0 - ldml_sto;
									ldblSus = 0 - ldblSus;
								}
							} else
							{
								ldml_sto = 0;
								ldblSus = 0;
								liValorNegativo = 0;
							}
						} else
						{
							ldml_sto = 0;
							ldblSus = 0;
							liValorNegativo = 0;
						}


						//--PRECIO SEGUN LA TARIFA ELEGIDA (0 SI NINGUNA)
						ldblPreVen = 0;

						if (pcVal.trim().equals("Tarifa-1"))
						{
							ldblPreVen = ldblT1;
						}

						if (pcVal.trim().equals("Tarifa-2"))
						{
							ldblPreVen = ldblT2;
						}

						if (pcVal.trim().equals("Tarifa-3"))
						{
							ldblPreVen = ldblT3;
						}

						if (pcVal.trim().equals("Tarifa-4"))
						{
							ldblPreVen = ldblT4;
						}

						if (pcVal.trim().equals("Tarifa-5"))
						{
							ldblPreVen = ldblT5;
						}

						if (pcVal.trim().equals("Tarifa-6"))
						{
							ldblPreVen = ldblT6;
						}

						ldblImp = MdShared.Redondea(ldCanInv * ldblPreVen, 2);

						pdTOTAL = pdTOTAL + ldblImp;
						pdTOTLI = pdTOTLI + 1;

						// The lot flag checks only that lot stock exists and traceability is on.
						if (pcTipoTRZ.trim().equals("0") || (!gestorALMTRZ.HayTRZ(lcCodigo, lnNumPre)))
						{
							liContieneTrz = 0;
						} else
						{
							liContieneTrz = 1;
						}

						//--AHORA FORMATEO
						lcCantidad = MdShared.fFormataVer(ldCanInv, piDeciCan);
						lcuNidades = MdShared.fFormataVer(ldUndInv, 0);
						lcCajas = MdShared.fFormataVer(ldml_sto, 0);

						if (ldml_sto == 0)
						{
							ldblSus = 0;
						}

						lcResto = MdShared.fFormataVer(ldblSus, piDeciCan);
						lcPrecio = MdShared.fFormataVer(ldblPreVen, piDeciPre);
						lcImporte = MdShared.fFormataVer(ldblImp, 2);

						if (oAgente.getNomArt().trim().equals("1") && (!lcRes.trim().equals("")))
						{
							lcDes = lcRes;
						}

						if (liContieneTrz == 0)
						{
							lcTrz = "0";
						} else
						{
							lcTrz = "1";
						}

						liNumReg = liNumReg + 1;

						//--MARCA DE CANTIDAD NEGATIVA
						if (liValorNegativo == 1)
						{
							lcStk = "1";
						} else
						{
							lcStk = "0";
						}

						// Same argument order as the other loaders, which the reading side depends
						// on.
						gestorIMP.GrabaTmp("L", liNumReg, "", "", lcCodigo  + "/"  +  String.format(Locale.getDefault(), "%03d", lnNumPre), lcDes, lcRes, lcCantidad, lcuNidades, lcCajas, lcResto, lcPrecio, lcImporte, lcTrz, pcCampos, lcSub, lcStk, ldblImp, (int) ldml_sto, piDeciCan, pcAgru);

						//--MIRO SI VAN TRAZABILIDADES
						if ((pcVerTRZ.trim().equals("1")) && (!pcTipoTRZ.trim().equals("0")))
						{
							pcSQL = "" ;

							pcSQL = pcSQL + "SELECT fcTRZLote, fcTRZFecCad, fcTRZFecCon, " ;
							pcSQL = pcSQL + "fcTRZFecEnv, fcTRZFecFab, fdTRZCanti, fdTRZUnd FROM AlmacenTRZ " ;
							pcSQL = pcSQL + "WHERE AlmacenTRZ.fcTrzCodigo = ? AND AlmacenTRZ.fiTrzPres = " + lnNumPre;

							// Lot rows follow their article with the numbering continued.
							Cursor miCursorT =db.rawQuery(pcSQL, new String[]{lcCodigo});


							if (miCursorT.moveToFirst())
							{
								do
								{
									liNumReg = liNumReg + 1;

									ldbT = miCursorT.getFloat(5);
									ldUndT = miCursorT.getFloat(6);


									//--CONTROLO LA SUBFAMILIA
									if (!lcSub.trim().equals("2"))
									{
										ldml_stk = 0;

										if (pcAgru.trim().equals("Consumo"))
										{
											ldml_stk = ldblMult;
										}

										if (pcAgru.trim().equals("Comercial"))
										{
											ldml_stk = ldblMult * ldblUndCsm;
										}

										if (pcAgru.trim().equals("Logistica"))
										{
											ldml_stk = ldblMult * ldblUndCsm * ldblUndCom;
										}

										if (pcAgru.trim().equals("Almacenaje"))
										{
											ldml_stk = ldblMult * ldblUndCsm * ldblUndCom * ldblUndLog;
										}

										if (ldml_stk != 0)
										{
											liValorNegativo = 0;

											if (ldbT < 0)
											{
												ldSTKS = 0 - ldbT;
												ldbT = ldSTKS;
												liValorNegativo = 1;
											}

											ldml_sto = Trunca(0, ldbT / ldml_stk);
											ldResto = ldbT % ldml_stk;

											if (liValorNegativo == 1)
											{
												ldbT = 0 - ldbT;
												ldml_sto = 0 - ldml_sto;
												ldResto = 0 - ldResto;
											}
										} else
										{
											ldml_sto = 0;
											ldResto = 0;
										}
									} else
									{
										ldml_sto = 0;
										ldResto = 0;
									}

									//--RELLENO LAS VARIABLES DE LA LINEA DE TRAZABILIDAD
									lcCodTZ = "TZ";

									lcCantidad = MdShared.fFormataVer(ldbT, piDeciCan);
									lcuNidades = MdShared.fFormataVer(ldUndT, 0);
									lcCajas = MdShared.fFormataVer(ldml_sto, 0);
									if (ldml_sto == 0)
									{
										ldResto = 0;
									}
									lcResto = MdShared.fFormataVer(ldResto, piDeciCan);
									// Lot number and dates go into the same slots as in the other
									// loaders.
									lcDes = miCursorT.getString(0);
									lcRes = miCursorT.getString(1);
									lcCbarras = miCursorT.getString(2);
									lcPrecio = miCursorT.getString(3);
									lcImporte = miCursorT.getString(4);

									gestorIMP.GrabaTmp("L", liNumReg, lcCodTZ, lcDes, lcRes, lcCbarras, "", lcCantidad, lcuNidades, lcCajas, lcResto, lcPrecio, lcImporte, "", pcCampos, lcSub, lcStk, 0, (int) ldml_sto , piDeciCan, pcAgru);
								} while (miCursorT.moveToNext() != false);
							}
							miCursorT.close();
						}
					}
				} while (miCursor.moveToNext() != false);
			}
			miCursor.close();


			// An empty result posts the notice that ends the screen; the method still returns
			// true.
			if (liNumReg == 0)
			{
				AvisoSale("Listado inventario", "No existen datos en las acotaciones", "");

			}


			return true;
		} catch (Exception ex)
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(FrmImpriInven.this, ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			});
			lbRecu = false;
		}

		return (lbRecu);
	}


	/**
	 * Writes the footer as T row 1. With the amount column on it is TOTAL INVENTARIO: with pdTOTAL
	 * to 2 decimals, then the count, e.g. (Articulos 12); otherwise only the count. Exceptions are
	 * swallowed and reported as false, which CargaDatos turns into Error cargando Pie.
	 */
	private boolean CargaPIE1()
	{
		boolean lbRc;
		String lcStr;

		lbRc = false;

		try
		{
			if (pcIImp.trim().equals("1"))
			{
				lcStr = "";
				lcStr = lcStr + "TOTAL INVENTARIO: ";
				lcStr = lcStr + MdShared.fFormataVer(pdTOTAL, 2);
				lcStr = lcStr + "(";
				lcStr = lcStr + "Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";

				gestorIMP.GrabaTmp("T", 1, "s", lcStr, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");


			} else
			{
				lcStr = "";
				lcStr = lcStr + "(";
				lcStr = lcStr + "Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";

				gestorIMP.GrabaTmp("T", 1, "s", lcStr, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

			}

			lbRc = true;
		} catch (Exception e)
		{
		}


		return (lbRc);
	}


	/**
	 * Same footer as CargaPIE1, used on the 48-column path.
	 */
	private boolean CargaPIE2()
	{
		boolean lbRc;
		String lcStr;

		lbRc = false;

		try
		{
			if (pcIImp.trim().equals("1"))
			{
				lcStr = "";
				lcStr = lcStr + "TOTAL INVENTARIO: ";
				lcStr = lcStr + MdShared.fFormataVer(pdTOTAL, 2);
				lcStr = lcStr + "(";
				lcStr = lcStr + "Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";

				gestorIMP.GrabaTmp("T", 1, "s", lcStr, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");


			} else
			{
				lcStr = "";
				lcStr = lcStr + "(";
				lcStr = lcStr + "Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";

				gestorIMP.GrabaTmp("T", 1, "s", lcStr, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

			}

			lbRc = true;
		} catch (Exception e)
		{
		}


		return (lbRc);
	}

	//Gestores
	private GestorGeneral gestorGEN;

	//Variables de consulta	
	private int piUSUCod, piUSUDes, piUSUTip, piUSUPre, piUSUDto, piUSUCan,
	piUSUImp, piUSULot, piUSUAgru;
	/**
	 * Flags decoded from LIN by CargaParamUSU; they are only ever set to true there, so once on
	 * they stay on for the life of the activity.
	 */
	private boolean plUSUSepCod, plUSUSepDes, plUSUSepLog, plUSUSepCan,
	plUSUSepTip, plUSUSepPre, plUSUSepDto, plUSUSepImp;
	//Texto pie
	private String pcTXTPIE1;
	//Lineas por pagina
	private final int[] piLinporPag = new int[50];

	//Objetos bluetooth
	private BluetoothPort bluetoothPort;

	/**
	 * Same footer as CargaPIE1 for the Epson path; a caught exception gives false.
	 */
	private boolean CargaPIEEpson() {
		boolean llOk=false;String cTexto = "";
		try{
			if (pcIImp.trim().equals("1")) {
				cTexto = "TOTAL INVENTARIO: " + MdShared.fFormataVer(pdTOTAL,2).toString()
						+ "(Articulos " + MdShared.fFormataVer(pdTOTLI,0).toString().trim() + ")"; 	

				gestorIMP.GrabaTmp("T",1,"s",cTexto,"","","","","","","","","","","","","",0.0f,0,0,""); 
			} else {
				cTexto = "(Articulos " + MdShared.fFormataVer(pdTOTLI,0).toString().trim() + ")";		
				gestorIMP.GrabaTmp("T",1,"s",cTexto,"","","","","","","","","","","","","",0.0f,0,0,""); 
			}

			llOk=true; 
		}catch(Exception er){
			llOk=false;
		}
		return llOk;
	}

	/**
	 * Carga textos cabecera
	 */
	private void CargaParamCAB() {
		// Loads the header and footer texts for the current agent from TextosImp.
		String ccSQL;
		try {
			// The agent code is formatted with %03d, e.g. 7 gives 007, which SQLite reads as the
			// number 7. Columns 2 to 6 are the five header texts and column 7 the first footer
			// text; with several matching rows the last one wins.
			ccSQL = "SELECT * FROM TextosImp WHERE TextosImp.fiTxtUsu = " + String.format(Locale.getDefault(), "%03d", oGeneral.getAge()) + " AND TextosImp.fcTxtDos = '0'";
			Cursor dt = db.rawQuery(ccSQL , null);	
			if (dt.moveToFirst()) {                
				do {
					//Textos cabecera
					pcTXTCAB1 = dt.getString(2);
					pcTXTCAB2 = dt.getString(3);
					pcTXTCAB3 = dt.getString(4);
					pcTXTCAB4 = dt.getString(5);
					pcTXTCAB5 = dt.getString(6);
					//Texto pie
					pcTXTPIE1 = dt.getString(7);						

				} while (dt.moveToNext());     
			}
			dt.close();
		}
		catch (Exception er)
		{
			// Called from CargaParametros on the UI thread, so the Toast is shown directly.
			Toast.makeText(this, "Error en cargar datos cabecera", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Decodes the agent's LIN string by fixed positions: 0-1 code width, 2 code separator, 3-4
	 * description width, 6 quantity, 7 type, 8 type separator, 9 price, 10 discount, 12 amount, 13
	 * lots, 14 grouping, 15-20 further flags, 22 grouping type. LIN starting "08" gives code width
	 * 8. A string shorter than 24 characters throws; the Toast shows and the later fields keep
	 * earlier values.
	 */
	private void CargaParamUSU() {
		// StringToInteger turns unparsable text into 0, so a blank width switches that part of the
		// title off in CargaParamLIN.
		try{
			//Capturar codigo
			piUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
			if (oAgente.getLIN().substring(2, 3).equals("1")) {
				plUSUSepCod=true;
			}
			//Capturar descripcion
			piUSUDes = StringToInteger(oAgente.getLIN().substring(3, 5));
			oAgente.getLIN().substring(5, 6).equals("1");
			//Capturar cantidad
			piUSUCan = StringToInteger(oAgente.getLIN().substring(6, 7));
			//Capturar tipo
			piUSUTip = StringToInteger(oAgente.getLIN().substring(7, 8));
			if (oAgente.getLIN().substring(8, 9).equals("1")) {
				plUSUSepTip=true;
			}
			//Capturar precio
			piUSUPre = StringToInteger(oAgente.getLIN().substring(9, 10));
			//Capturar dto
			piUSUDto = StringToInteger(oAgente.getLIN().substring(10, 11));
			// The test is inverted: a "0" at position 11 turns the discount heading on.
			if (oAgente.getLIN().substring(11, 12).equals("0")) {
				plUSUDto=true;
			}
			//Capturar importe
			piUSUImp = StringToInteger(oAgente.getLIN().substring(12, 13));
			//Capturar lotes
			piUSULot = StringToInteger(oAgente.getLIN().substring(13, 14));
			//Capturar agrupar
			piUSUAgru = StringToInteger(oAgente.getLIN().substring(14, 15));
			StringToInteger(oAgente.getLIN().substring(17, 19));
			if (oAgente.getLIN().substring(15, 16).equals("1")) {
				plUSUSepDes=true;
			}
			if (oAgente.getLIN().substring(16, 17).equals("1")) {
				plUSUSepLog=true;
			}
			if (oAgente.getLIN().substring(17, 18).equals("1")) {
				plUSUSepCan=true;
			}
			if (oAgente.getLIN().substring(18, 19).equals("1")) {
				plUSUSepPre=true;
			}
			if (oAgente.getLIN().substring(19, 20).equals("1")) {
				plUSUSepDto=true;
			}	
			if (oAgente.getLIN().substring(20, 21).equals("1")) {
				plUSUImpPress=true;
			}	
			piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22, 23));
			oAgente.getLIN().substring(23, 24).equals("1");
		} catch (Exception er) {
			Toast.makeText(this, "" + er.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds pcWTITU from the heading templates cut to the agent's widths, and loads piWLIN[0..10]
	 * with those widths. Each slice must fit its template, or substring throws and the title stays
	 * as far as it got. CargaCABE1/2/Epson store this title; the printers later rebuild both with
	 * their own layout.
	 */
	private void CargaParamLIN() {
		try{
			// Cargar  
			pcWL[0]="ARTICULO" + MdShared.Repite(" ",50);
			pcWL[1]=" ";
			pcWL[2]= MdShared.Repite(" ",50);
			pcWL[11]="";
			pcWL[3]="U.L";
			if (piUSUTipAgru==3) {
				pcWL[3]="U.C";
			}
			if (piUSUTipAgru==1) {
				pcWL[3]="U.S";
			}			
			pcWL[12]="";
			pcWL[4]=" Cantidad"+ MdShared.Repite(" ",50);
			pcWL[13]="";
			pcWL[5]="  ";
			pcWL[6]=" ";
			pcWL[7]="      "+ MdShared.Repite(" ",50);
			pcWL[14]="";
			pcWL[8]="     "+ MdShared.Repite(" ",50);
			pcWL[15]="";
			pcWL[9]="       "+ MdShared.Repite(" ",50);
			pcWL[16]="";
			pcWL[10]="    "+ MdShared.Repite(" ",50);
			// The PJL licence uses Und and Exis. as the unit and stock headings.
			if (pcShLicencia.trim().equals("PJL")) {
				pcWL[3]="Und";
				pcWL[4]=" Exis.   "+ MdShared.Repite(" ",50);
			}			
			// Actualizar valores de linea
			piWLIN[0] = piUSUCod;
			// As in the CargaCABEBT* builders, the press flag adds 4 to the code width.
			if (plUSUImpPress) {
				piWLIN[0] = piWLIN[0] + 4;
			}
			//------- Separador Codigo
			if (plUSUSepCod) {
				piWLIN[1] = 1;
			}
			//-------
			piWLIN[2] = piUSUDes;
			piWLIN[3] = piUSUAgru;
			piWLIN[4] = piUSUCan;
			piWLIN[5] = piUSUTip;
			//------- Separador Tipo
			if (plUSUSepTip) {
				piWLIN[6] = 1;
			}
			piWLIN[7] = piUSUPre;
			piWLIN[8] = piUSUDto;
			piWLIN[9] = piUSUImp;
			piWLIN[10] = piUSULot;
			// Actualizar separadores
			if (plUSUSepDes) {
				pcWL[11] = " ";
			}
			if (plUSUSepLog) {
				pcWL[12] = " ";
			}
			if (plUSUSepCan) {
				pcWL[13] = " ";
			}
			if (plUSUSepPre) {
				pcWL[14] = " ";
			}
			if (plUSUSepDto) {
				pcWL[15] = " ";
			}
			// Example slices: code width 4 with separator and description 20 take the first 25
			// characters of pcWL[0], ARTICULO and 17 spaces; stock width 6 with 2 decimals takes
			// 6+1+2+1 = 10 characters, " Cantidad ". Code, separator and description together must
			// stay within pcWL[0]'s 58 characters.
			if (plUSUSepImp) {
				pcWL[16] = " ";
			}				
			// Cargar linea
			pcWTITU = pcWL[0].substring(0,piWLIN[0]+piWLIN[1]+piWLIN[2]);
			//CODIGO + ... + DESCRIPCION ...
			pcWTITU = pcWTITU + pcWL[11] +  pcWL[3].substring(0,piWLIN[3]);
			//UN. LOTE
			pcWTITU = pcWTITU + pcWL[12] +  pcWL[4].substring(0,piWLIN[4]+1+oGeneral.getDeciCan()+1);		
			//CANTIDAD
			pcWTITU =  pcWTITU + pcWL[13] +  pcWL[5].substring(0,piWLIN[5]);
			//TIPO			
			pcWTITU =  pcWTITU + pcWL[6] +  pcWL[7].substring(0,piWLIN[7]+1+oGeneral.getDeciPre()) + pcWL[14];
			//PRECIO ...			
			if (plUSUDto) {
				pcWTITU =  pcWTITU +  pcWL[8].substring(0,piWLIN[8]+1+oGeneral.getDeciDto()+1)+ pcWL[15];
				//DTO ...
			}
			// The amount heading reserves its width plus 4, for the two decimals and their
			// separators.
			pcWTITU =  pcWTITU +  pcWL[9].substring(0,piWLIN[9]+1+2+1);	
			//IMPORTE ...
			pcWTITU =  pcWTITU +  pcWL[16] +  pcWL[10].substring(0,piWLIN[10]);
		}
		catch (Exception ex)
		{
			Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	//Calcula lineas de cabecera, detalle y pie, y reparto de lineas por pagina
	private void TestOcupa() {
		try {
			Cursor dt = db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip", null);
			if (dt.moveToFirst()) {
				do {
					String cTipo = dt.getString(0);
					//Cabecera
					if (cTipo.trim().equals("C") || cTipo.trim().equals("D") || cTipo.trim().equals("F")) {
						piXXCab++;
					}
					//Lineas
					if (cTipo.trim().equals("L")) {
						piXXLin++;
					}
					//Pie
					if (cTipo.trim().equals("N") || cTipo.trim().equals("P") || cTipo.trim().equals("Q")
							|| cTipo.trim().equals("R") || cTipo.trim().equals("S") || cTipo.trim().equals("T")
							|| cTipo.trim().equals("U") || cTipo.trim().equals("V") || cTipo.trim().equals("X")) {
						piXXPie++;
					}
				} while (dt.moveToNext());
			}
			dt.close();
			// piXXCorte is fixed at 7 here; ImprimiendoBT reads it for its page breaks, so
			// CargaDatos must have reached TestOcupa first.
			piXXCorte = 7;
			piXXLibre = 1;
			piHuecoP = piXXPapel - piXXCab - piXXPie - piXXCorte;
			// Everything fits on the first page when the space left beside the footer exceeds the
			// detail lines plus the spare one.
			if (piHuecoP > piXXLin + 1) {
				piLinporPag[0] = piXXLin + 1;
			} else {
				// A page without footer keeps 3 more lines free; fewer than one such page means
				// the lines split between a page of piHuecoP and the rest.
				piHuecoG = piXXPapel - piXXCab - piXXCorte - 3;
				int iPaginas = (piXXLin + 1) / piHuecoG;
				if (iPaginas < 1) {
					piLinporPag[0] = piHuecoP;
					piLinporPag[1] = piXXLin + 1 - piHuecoP;
				} else {
					int iPag = 0;
					for (int i = 0; i < iPaginas; i++) {
						piLinporPag[i] = piHuecoG;
						iPag++;
					}
					// The leftover lines after the full pages go on one last page when they fit
					// beside the footer, or on two when they don't.
					int iResto = (piXXLin + piXXLibre) % piHuecoG;
					if (iResto > piHuecoP) {
						piLinporPag[iPag] = piHuecoP;
						piLinporPag[iPag + 1] = iResto - piHuecoP;
					} else {
						piLinporPag[iPag] = iResto;
					}
				}
			}
		} catch (Exception er) {
		}
	}

	//Abrir base de datos
	// Obj: Abrir base de datos
	public boolean AbrirBD()
	{
		// Creates the helper and a writable handle; on failure shows a Toast and returns false,
		// and onCreate then shows No existe Base de Datos.
		boolean llOk = false;
		try
		{
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			llOk = true;
		}
		catch (Exception er)
		{ 
			Toast.makeText(this, er.getMessage(), Toast.LENGTH_LONG).show();
		}
		return llOk;
	}
	//Carga parametros 
	// Obj: Cargar parametros
	private boolean CargaGenerales()
	{
		// Reads the general settings through gestorGEN, which CargaGestores must already have
		// created; a null result counts as failure.
		boolean llOk = false;
		try
		{
			//Cargar datos generales
			oGeneral = gestorGEN.leeGeneral();		
			//Comprobar
			if (oGeneral != null){
				llOk = true;				
			} else {
				llOk = false;
			}
		}
		catch (Exception e)
		{
			llOk = false;
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return llOk;
	}         
	//Carga parametros 
	// Obj: Cargar parametros
	private boolean CargaAgente()
	{
		// Loads the agent named in the general settings and takes its lines per page into
		// piXXPapel, which TestOcupa and ImprimiendoBT use for page lengths.
		boolean llOk = false;
		try
		{
			//Cargar datos del agente
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());		
			//Comprobar
			if (oAgente != null){
				llOk = true;
				piXXPapel = oAgente.getLinImp();
			} else {
				llOk = false;
			}
		}
		catch (Exception e)
		{
			llOk = false;
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

		}
		return llOk;
	}                 
	//Carga Gestores varios
	// Obj: Carga gestores varios
	private void CargaGestores(){
		// All managers share db; an exception leaves the later ones null and is only reported by a
		// Toast.
		try{
			//Instancia objetos de gestion
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gestorIMP = new GestorTmpImpInv(db);
			gestorALMTRZ = new GestorAlmacenTRZ(db);
			gestorALM = new GestorAlmacen(db);
			gestorArt = new GestorArt(db);
		} catch (Exception er) {
			Toast.makeText(getApplicationContext(), "" + er, Toast.LENGTH_SHORT).show();
		}
	}
	//Lee almacen
	// Obj: Leer datos de almacen
	private boolean leeAlmacen(String pcEMP,int piYER,String pcALM){
		// Loads one stock row into the shared oAlmacen and returns whether one was found; the
		// loaders add its quantities only when true, and each call replaces the previous result.
		boolean llOk = false;
		try{
			//Cargar datos almacen
			oAlmacen = gestorALM.leeAlmacen(pcEMP, piYER, pcALM);
			//Comprobar
			if (oAlmacen != null){
				llOk = true;
			}
		}catch (Exception er){
			// Any exception is reported only as false.
			llOk =  false;
		}
		return llOk;
	}  

	/**
	 * Cargar parametros de la entidad
	 */
	public void leeParametros(){
		//Abrir sharepreferences
		SharedPreferences preferences = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		// The licence string switches several layouts (HIE, DSG, PJL, CDM, ETT, CGM, BRR); the
		// emitter is printed in ImprimiendoBT's title line.
		pcShLicencia = preferences.getString("licencia", "");		
		pcShEmisor = preferences.getString("emisor", "");			
		plSD = preferences.getBoolean("sdBD", false);
	}
	/**
	 * Closes the type 3 port, the generic streams and socket, then the database and helper, and
	 * finishes the activity. Each Bluetooth close runs only when its object exists; the first
	 * exception skips the remaining Bluetooth closes and shows a Toast, but the database is still
	 * closed.
	 */
	private void Salida(){
		try{
			//Cerrar conexion Generica
			if (bluetoothPort!=null) {
				bluetoothPort.disconnect();
			}
			//---> BLUETOOTH GENERICO
			if (mmOutputStream != null){
				mmOutputStream.flush();
				mmOutputStream.close();
			}
			if (mmInputStream != null){
				mmInputStream.close();
			}
			if (mmSocket != null){
				mmSocket.close();
			}
		}
		catch (Exception e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}		
		//Cerrar bd
		if (db != null){
			db.close();
		}
		//Cerrar gestor bd
		myBDAdapter.close();
		//Salir		
		finish();			
	} 

	/**
	 * Aviso de salida
	 */
	public void AvisoSale(String pcTitulo, String pcMsj1, String pcMsj2){
		// The notice ends the screen, so no output starts after it: a Hilo whose load gave a
		// notice prints nothing, nor does one started after CargaParametros' notice.
		plBT = false; plPDF = false;
		// CargaDatos runs on Hilo's worker thread, which has no Looper: from there the dialog is
		// posted to the UI thread and the caller goes on.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AvisoSale(pcTitulo, pcMsj1, pcMsj2);
				}
			});
			return;
		}
		//Crear dialogo
		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		// From here the code runs on the UI thread: a dialog without title that cannot be
		// cancelled.
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);		
		customDialog.setContentView(R.layout.dialogo_comun);
		//Titulo
		TextView titulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
		titulo.setText(pcTitulo); 
		//Mensajes
		TextView msj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
		msj1.setText(pcMsj1); 				
		TextView msj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		msj2.setText(pcMsj2); 	
		//CAPTURAR VARIOS BOTONES
		//Averiguar tipo
		LinearLayout layoutYesNo = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout layoutAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		//Recuperar botones
		Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		msj1.setText(pcMsj1);
		// Only the Aceptar row is shown; the Si/No row stays hidden.
		layoutYesNo.setVisibility(View.GONE);
		layoutAcep.setVisibility(View.VISIBLE);
		// This handler exists only to throw, so that the message posted by Aceptar breaks the
		// nested Looper.loop below.
		final Handler hSalida = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				throw new RuntimeException();
			}
		});
		//Accion boton positivo
		btAceptar.setOnClickListener(new View.OnClickListener()	{	
			@Override
			public void onClick(View v)	{              		
				// Aceptar closes the dialog, runs Salida, which finishes the activity, and then
				// posts to hSalida to break the nested loop.
				customDialog.dismiss();	
				Salida();					
				hSalida.sendMessage(hSalida.obtainMessage());
			}							
		});
		//Mostrar
		customDialog.show();
		try {
			// The nested Looper.loop blocks the caller until the dialog ends: Aceptar runs Salida
			// and then posts to hSalida, whose throw ends the loop.
			Looper.loop(); 
		} catch(RuntimeException e2) {
		}
	}
	/**
	 * Parses a trimmed integer. Commas become points first, so "1,5" turns into "1.5", which
	 * parseInt rejects, giving 0; null input throws NullPointerException, which is not caught.
	 */
	private int StringToInteger(String str)
	{
		int intValue;  
		try
		{
			intValue = Integer.parseInt( str.trim().replace(",", ".") );
		}
		catch( NumberFormatException nfe )
		{
			intValue = 0;
		}
		return intValue;
	}
	/**
	 * Formatear importe de 7 enteros
	 */
	private String fFormataImp(Float pdImporte,int enteros,int decimales){
		// Example with -1234.5, 7 integer places and 2 decimals: the sign is noted and dropped,
		// 1234 is formatted into 7 places, the fraction 0.5 is formatted with five decimals and
		// its first two characters skipped, leaving 50, and the minus goes after the digits: "
		// 1234,50-". The decimal separator is always a comma.
		int tmpEntero;float tmpDecimal;String cNega, cImporte, cEntero, cDecimal;
		//Obtener signo negativo
		cNega = "N";
		if (pdImporte < 0) {
			cNega = "S";
			pdImporte = 0f - pdImporte;
		} 
		//Obtener parte entera
		tmpEntero = pdImporte.intValue();
		//Obtener parte decimal
		tmpDecimal = pdImporte - tmpEntero;
		//Convertir parte entera
		cEntero = String.format(Locale.getDefault(), "%7d", tmpEntero);	
		cEntero = MdShared.RPAD(cEntero, 7); 
		cEntero = cEntero.substring(0, enteros);
		cEntero = cEntero.trim();
		cEntero = MdShared.LPAD(cEntero, enteros);
		//Convertir parte decimal
		cDecimal = String.format(Locale.getDefault(), "%.5f", tmpDecimal);
		//Extraer decimales
		cDecimal = MdShared.RPAD(cDecimal.substring(2,cDecimal.length()),5).substring(0,decimales);
		if (cNega.equals("S")) {
			cDecimal = cDecimal.trim() + "-";
		}
		cImporte = cEntero;
		if (decimales != 0){
			cImporte = cEntero + "," + cDecimal ;
		}

		return cImporte;
	}     
	/**
	 * Aviso
	 */
	public void Aviso(String pcTitulo){			
		// Plain non-cancellable error dialog used by CreandoPDF; unlike AvisoSale it neither
		// blocks nor closes the screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("ERROR");
		builder.setMessage(pcTitulo);
		builder.setCancelable(false);	
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
				dialog.dismiss();
			}
		});	             
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Hora actual
	 */
	public static String getHoraActual() {
		// Current time as HH:mm:ss, used in every printed header.
		Date ahora = new Date();		
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		return format.format(ahora);
	}
	/**
	 * Fecha actual
	 */
	public static String getFechaActual() {
		// Current date as dd/MM/yyyy, used in the printed headers and the PDF.
		Date ahora = new Date();	
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		return format.format(ahora);
	}
	/**
	 * Dialogo aviso
	 */
	public void DialogoAviso(String pcTitulo, String pcMsj1, String pcMsj2, boolean plSiNo, boolean plShowDlg, final boolean lSalida){
		// Shows the shared dialog with either Aceptar or Si/No. With plSiNo, No dismisses it and
		// posts to handler, whose throw ends the nested loop so the caller resumes; Si dismisses
		// and runs Salida. Aceptar runs Salida only when lSalida. With plShowDlg the call blocks
		// in Looper.loop until that throw.
		if (plSiNo) {
			//Romper el bucle del dialogo modal
			handler = new Handler(new Handler.Callback() {					
				@Override
				public boolean handleMessage(Message msg) {							
					throw new RuntimeException();
				}
			});	
		}
		//Crear dialogo
		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);		
		customDialog.setContentView(R.layout.dialogo_comun);
		//Titulo
		TextView titulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
		titulo.setText(pcTitulo); 
		//Mensajes
		TextView msj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
		msj1.setText(pcMsj1); 				
		TextView msj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		msj2.setText(pcMsj2); 	
		//CAPTURAR VARIOS BOTONES
		//Averiguar tipo
		LinearLayout layoutAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		msj1.setText(pcMsj1);
		layoutAcep.setVisibility(View.VISIBLE);
		//Recuperar botones
		Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		Button btNo = (Button) customDialog.findViewById(R.id.btNo);
		Button btSi = (Button) customDialog.findViewById(R.id.btSi);
		if (!plSiNo) {
			btAceptar.setVisibility(View.VISIBLE);
			btNo.setVisibility(View.GONE);
			btSi.setVisibility(View.GONE);
		} else {
			btAceptar.setVisibility(View.GONE);
			btNo.setVisibility(View.VISIBLE);
			btSi.setVisibility(View.VISIBLE);
		}
		// Buttons and background share the green gradient.
		btNo.setBackgroundResource(R.drawable.degradado_verde);
		btSi.setBackgroundResource(R.drawable.degradado_verde);
		btAceptar.setBackgroundResource(R.drawable.degradado_verde);
		//Fondo dialogo 
		LinearLayout ly = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
		ly.setBackgroundResource(R.drawable.degradado_verde);
		//Accion boton negativo
		btNo.setOnClickListener(new View.OnClickListener()	{	
			@Override
			public void onClick(View v)	{    
				handler.sendMessage(handler.obtainMessage());              		
				customDialog.dismiss();							
			}							
		});
		//Accion boton positivo
		btSi.setOnClickListener(new View.OnClickListener()	{	
			@Override
			public void onClick(View v)	{              		
				customDialog.dismiss();	
				Salida();					
			}							
		});	
		//Accion boton aceptar
		btAceptar.setOnClickListener(new View.OnClickListener()	{	
			@Override
			public void onClick(View v)	{              		
				customDialog.dismiss();	
				if (lSalida) {
					Salida();
				}
			}							
		});				
		customDialog.show();
		if (plShowDlg) {
			try {
				Looper.loop(); 
			} catch(RuntimeException e2) {
			}
		}
	}
	/**
	 * Creates the Epson ePOS2 Printer and registers this activity for job results. mPrinter is
	 * static, so it outlives this activity instance.
	 */
	private boolean initializeObject() {
		try {
			mPrinter = new Printer(6, 0, this);

		} catch (Exception e) {
			return false;
		}

		mPrinter.setReceiveEventListener(this);

		return true;
	}

	/**
	 * Builds the whole receipt in mPrinter's command buffer, then connects and sends it, returning
	 * false at the first step that fails.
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
    /**
     * Prefix for the next printed line: set to Reconnect after a failed write and cleared after
     * the next successful one, so the first line after a reconnection starts with that word.
     */
    private String pcAdemas="";
    /**
     * Static and shared by initializeObject, createReceiptData, printData, connectPrinter and
     * disconnectPrinter.
     */
    public static Printer  mPrinter =null;
    BluetoothSocket mmSocket=null;
    /**
     * Built with the other fonts in CreandoPDF.
     */
    private Font arial20;

    /**
     * Builds the PDF off the UI thread. progress must already exist before execute() is called.
     * doInBackground returns null only when generation failed: onPostExecute closes the database
     * and opens the PDF only when it succeeded.
     */
    private class CreandoPDF extends AsyncTask<String,Integer,Integer> {

        /**
         * Separate connection for the worker thread, closed in onPostExecute.
         */
        private GestorBD myBBDAdapter;
        private SQLiteDatabase dbb;
        @Override
        protected void onPreExecute() {
            //creamos el asynctask para generar el pdf
            progress.setTitle("Generando pdf....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            //indica que se desconoce el tiempo que tardará la tarea
            progress.setIndeterminate(true);
            progress.show();

        }
        @Override
        protected Integer doInBackground(String... strings) {
            String[]cCad=new String[9];
            Cursor piResultado=null;
            int piPag=0;
            myBBDAdapter   = new GestorBD(getApplicationContext());
            dbb = myBBDAdapter.getWritableDatabase();
            try {
                // The fonts are outer fields and must be set before CABPDF or LINEAPDF run.
                arial = FontFactory.getFont("Arial",8);
                arial.setStyle(Font. BOLD);
                arialSmall = FontFactory.getFont("Arial",6);
                arialSmall.setStyle(Font. BOLD);
                arial15 = FontFactory.getFont("Arial",15);
                arial15.setStyle(Font. BOLD);
                arial20 = FontFactory.getFont("Arial",20);
                arial20.setStyle(Font. BOLD);

                // US Letter with 36-point (half-inch) margins; the logo is scaled to 540 by 75
                // points, which is the 612-point page width less both margins.
                Document document = new Document(PageSize.LETTER);
                document.setMargins(36f, 36f, 36f, 36f);
                PdfWriter.getInstance(document, new FileOutputStream(pcNomFac));
                document.open();
                document.newPage();
                // A missing logo file is skipped; other image errors reach the outer catch.
                try {
                    Image img1 = Image.getInstance(pcNomLogo);
                    img1.scaleAbsolute(540f, 75f);
                    document.add(img1);
                } catch (FileNotFoundException fofne) {
                }

                document.add(  new Paragraph("     ") );

                // Line rows in line-number order; the loops below index this column list, e.g. 2
                // the TZ mark, 4 code, 5 name, 6 quantity, 7 units, 8 boxes, 9 remainder, 10
                // price, 11 amount.
                piResultado = dbb.rawQuery( "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin",null);
                int fila=0;
                if (piResultado.moveToFirst()) {
                    do {
                        // La cabecera de la primera página se añade con la primera línea
                        if (piPag == 0) {
                            piPag++;
                            document.add( CABPDF(piPag) );
                        }
                        fila++;
                        // Si la línea es de lote
                        if(piResultado.getString(2).trim().equals("TZ")){
                            // Lot text is LOTE: with the lot number plus each non-empty date with
                            // its label, e.g. LOTE:L7 Cad: followed by the expiry date; lot rows
                            // leave price and amount blank.
                            String pcLineaLote="LOTE:"+piResultado.getString(3).trim();
                            if (!piResultado.getString(4).trim().equals("")) {
                                pcLineaLote = pcLineaLote+ " Cad:" + piResultado.getString(4).trim();
                            }
                            if (!piResultado.getString(5).trim().equals("")) {
                                pcLineaLote = pcLineaLote+ " Con:" + piResultado.getString(5).trim();
                            }

                            if (!piResultado.getString(10).trim().equals("")) {
                                pcLineaLote = pcLineaLote+ " Env:" + piResultado.getString(10).trim();
                            }
                            if (!piResultado.getString(11).trim().equals("")) {
                                pcLineaLote = pcLineaLote+ " Fab:" + piResultado.getString(11).trim();
                            }
                            String pcWExis=piResultado.getString(6).trim();
                            cCad[1]="";
                            cCad[2]=pcLineaLote;
                            cCad[3]=pcWExis;
                            cCad[4]="";
                            cCad[5]="";
                            cCad[6]="";
                            cCad[7]="";
                            cCad[8]="";
                            // Values are placed at the index of their heading in listaCampos, so
                            // the cells line up with TituLin whichever optional columns are on.
                            for (int piK=4; piK <= piNumCamposMinimo; piK++) {
                                if (!listaCampos[piK].equals("")) {
                                    if(listaCampos[piK].equals(" Agrupación")){
                                        cCad[piK]=piResultado.getString(8).trim();
                                    }
                                    if(listaCampos[piK].equals(" Resto")){
                                        cCad[piK]=piResultado.getString(9).trim();
                                    }
                                    if(listaCampos[piK].equals(" Unid.")){
                                        cCad[piK]=piResultado.getString(7).trim();
                                    }
                                }
                            }
                            // pzWcad4 to pzWcad8 take cCad[4] to cCad[8], the optional columns.
                            String pzWcad4 = cCad[4].trim();
                            String pzWcad5 = cCad[5].trim();
                            String pzWcad6 = cCad[6].trim();
                            String pzWcad7 = cCad[7].trim();
                            String pzWcad8 = cCad[8].trim();
                            {
                                document.add( LINEAPDF("", pcLineaLote, pcWExis, pzWcad4, pzWcad5, pzWcad6, pzWcad7, pzWcad8));
                            }


                        }else{
                            // diferente de línea de lote
                            String pzWcad2 = piResultado.getString(4).trim();
                            String pzWcad3 = piResultado.getString(5).trim();
                            String pzWcad4 = piResultado.getString(6).trim();
                            cCad[1]=pzWcad2;
                            cCad[2]=pzWcad3;
                            cCad[3]=pzWcad4;
                            cCad[4]="";
                            cCad[5]="";
                            cCad[6]="";
                            cCad[7]="";
                            cCad[8]="";
                            for (int piK=4; piK <= piNumCamposMinimo; piK++) {
                                if (!listaCampos[piK].equals("")) {
                                    if(listaCampos[piK].equals(" Agrupación")){
                                        cCad[piK]=piResultado.getString(8).trim();
                                    }
                                    if(listaCampos[piK].equals(" Resto")){
                                        cCad[piK]=piResultado.getString(9).trim();
                                    }
                                    if(listaCampos[piK].equals(" Valor")){
                                        cCad[piK]=piResultado.getString(10).trim();
                                    }
                                    if(listaCampos[piK].equals(" Importe")){
                                        cCad[piK]=piResultado.getString(11).trim();
                                    }
                                    if(listaCampos[piK].equals(" Unid.")){
                                        cCad[piK]=piResultado.getString(7).trim();
                                    }
                                }
                            }
                            // Here pzWcad5 to pzWcad9 take cCad[4] to cCad[8]; only the variable
                            // names are shifted.
                            String pzWcad5 = cCad[4].trim();
                            String pzWcad6 = cCad[5].trim();
                            String pzWcad7 = cCad[6].trim();
                            String pzWcad8 = cCad[7].trim();
                            String pzWcad9 = cCad[8].trim();
                            {
                                document.add( LINEAPDF(pzWcad2, pzWcad3, pzWcad4, pzWcad5, pzWcad6, pzWcad7, pzWcad8, pzWcad9));
                            }
                        }
                        // After 41 rows, when fila passes 40, a new page starts with the logo and
                        // a header carrying the next page number.
                        if(fila>40){
                            piPag++;
                            document.newPage();
                            try {
                                Image img1 = Image.getInstance(pcNomLogo);
                                img1.scaleAbsolute(540f, 75f);
                                document.add(img1);
                            } catch (FileNotFoundException fofne) {
                            }
                            document.add( CABPDF(piPag) );
                            fila=0;
                        }
                    } while (piResultado.moveToNext());
                }
                piResultado.close();
                // Footer: T row 1 from the CargaPIE* loaders, preceded by a blank paragraph.
                piResultado = dbb.rawQuery( "SELECT fcImpTx FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1 ",null);
                if (piResultado.moveToFirst()) {
                    do {
                        document.add(  new Paragraph(" ") );
                        String pzWcad2=piResultado.getString(0).trim();
                        document.add( PIEPDF(pzWcad2, "", "", "", "", "", "", ""));
                    } while (piResultado.moveToNext());
                }
                piResultado.close();

                document.close();
                // 0 tells onPostExecute that the PDF is complete; every catch falls through to
                // return null.
                return 0;

            } catch (FileNotFoundException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Aviso(e.getMessage());
                    }
                });
            } catch (DocumentException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Aviso(e.getMessage());
                    }
                });
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Aviso(e.getMessage());
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            progress.dismiss();
            dbb.close();
            if (integer != null) AbrirPDF();
        }
    }

    /**
     * Fills mPrinter's command buffer with the whole listing for the 40-column layout: logo,
     * header before the first row, one text line per line row, the total when non-zero, and a cut.
     * Nothing is sent here; printData does that. Returns false when mPrinter is null or an
     * exception clears the buffer.
     */
    private boolean createReceiptData() {

        // The logo is read from the folder MdShared.FormaPathLOGO returns; if it cannot be decoded
        // the receipt goes without it.
        String ImgPath = MdShared.FormaPathLOGO(getApplicationContext());
        File f = new File(ImgPath, "logo.jpg");

        Bitmap bitmapLogo;

        BitmapFactory.Options options = new BitmapFactory.Options();
        bitmapLogo = BitmapFactory.decodeFile(f.getAbsolutePath(), options);

        StringBuilder textData = new StringBuilder();

        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            // If logo.jpg is missing or cannot be decoded, decodeFile returns null and the receipt
            // is built without it.
            if (bitmapLogo != null) mPrinter.addImage(bitmapLogo, 0, 0,bitmapLogo.getWidth(),bitmapLogo.getHeight(),
                    Printer.COLOR_1,Printer.MODE_MONO, Printer.HALFTONE_DITHER,
                    Printer.PARAM_DEFAULT,Printer.COMPRESS_AUTO);
            mPrinter.addTextAlign(Printer.ALIGN_LEFT);

            mPrinter.addFeedLine(1);

            // piWLIN and pcWTITU are rebuilt for 40 columns before any row is laid out.
            CargaCABEBTEpson();
            // Rows in line-number order, so each lot row comes after its article.
            Cursor piResultado = db.rawQuery( "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin",null);
            String pcLinea,pcWcod,pcWDes,pcWExis,pcWUnid,pcWAgru,pcWRest,pcWImpo,pcWTari;
            float pnWImport=0;
            int fila=0;
            int piFin=0;
            boolean pzFind;
            if (piResultado.moveToFirst()) {
                do {
                    // The header is added once, with the first row: title centred with spaces,
                    // date padded to 39 plus a space, and pcWTITU between two dashed lines.
                    if (fila == 0) {
                        pcLinea =MdShared.Repite(" ", 15) +"LISTADO INVENTARIO"+ MdShared.Repite(" ", 15);
                        textData.append(pcLinea + "\n");
                        pcLinea = MdShared.LPAD("Fecha :" + getFechaActual() + "  " + getHoraActual(),39) + " ";
                        textData.append(pcLinea + "\n");
                        pcLinea = " " + MdShared.Repite("-", 38) + " ";
                        textData.append(pcLinea + "\n");
                        textData.append(this.pcWTITU + "\n");
                        textData.append(pcLinea + "\n");
                        if(this.piRetardoBTli!=0) {
                            Retardo(this.piRetardoBTli);
                        }
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                        fila = 1;
                    }

                    if(piResultado.getString(2).trim().equals("TZ")){
                        // Línea de lote: el código va en blanco y el lote ocupa la descripción
                        if(this.piWLIN[0]!=0){
                            pcWcod = MdShared.Repite(" ", this.piWLIN[0]);
                        }else{
                            pcWcod="";
                        }
                        if(this.piWLIN[1]!=0){
                            pcWcod=pcWcod+" ";
                        }
                        String pcLineaLote="LOTE:"+piResultado.getString(3).trim();
                        if (!piResultado.getString(4).trim().equals("")) {
                            pcLineaLote = pcLineaLote+ " Cad:" + piResultado.getString(4).trim();
                        }
                        if (!piResultado.getString(5).trim().equals("")) {
                            pcLineaLote = pcLineaLote+ " Con:" + piResultado.getString(5).trim();
                        }
                        if (!piResultado.getString(10).trim().equals("")) {
                            pcLineaLote = pcLineaLote+ " Env:" + piResultado.getString(10).trim();
                        }
                        if (!piResultado.getString(11).trim().equals("")) {
                            pcLineaLote = pcLineaLote+ " Fab:" + piResultado.getString(11).trim();
                        }
                        // The lot text takes the description width, cut or padded, while the code
                        // column is left blank.
                        if (pcLineaLote.length() > this.piWLIN[2]) {
                            pcWDes = pcLineaLote.substring(0, this.piWLIN[2]);
                        }else{
                            pcWDes = MdShared.RPAD(pcLineaLote,this.piWLIN[2]);
                        }
                        if(this.piWLIN[3]!=0){
                            pcWDes=pcWDes+" ";
                        }
                    }else{
                        pcWcod="";
                        if(this.piWLIN[0]!=0){
                            if (piResultado.getString(4).trim().length() > this.piWLIN[0]) {
                                pcWcod = piResultado.getString(4).trim().substring(0, this.piWLIN[0]);
                            }else{
                                pcWcod = MdShared.RPAD(piResultado.getString(4).trim(),this.piWLIN[0]);
                            }
                        }
                        if(this.piWLIN[1]!=0){
                            pcWcod=pcWcod+" ";
                        }
                        pcWDes="";
                        if (pcIDes.trim().equals("1")) {
                            if (piResultado.getString(5).trim().length() > this.piWLIN[2]) {
                                pcWDes = piResultado.getString(5).trim().substring(0, this.piWLIN[2]);
                            }else{
                                pcWDes = MdShared.RPAD(piResultado.getString(5).trim(),this.piWLIN[2]);
                            }
                            if(this.piWLIN[3]!=0){
                                pcWDes=pcWDes+" ";
                            }
                        }
                    }
                    pcWExis="";
                    // Numeric columns are right-aligned with LPAD and cut to their width when
                    // longer.
                    if (pcIExi.trim().equals("1")) {
                        if (piResultado.getString(6).trim().length() > this.piWLIN[4]) {
                            pcWExis = piResultado.getString(6).trim().substring(0, this.piWLIN[4]);
                        }else{
                            pcWExis = MdShared.LPAD(piResultado.getString(6).trim(),this.piWLIN[4]);
                        }
                        if(this.piWLIN[5]!=0){
                            pcWExis=pcWExis+" ";
                        }
                    }
                    pcWAgru="";
                    if (this.pcIAgr.trim().equals("1")) {
                        if (piResultado.getString(8).trim().length() > this.piWLIN[6]) {
                            pcWAgru = piResultado.getString(8).trim().substring(0, this.piWLIN[6]);
                        }else{
                            pcWAgru = MdShared.LPAD(piResultado.getString(8).trim(),this.piWLIN[6]);
                        }
                        if(this.piWLIN[7]!=0){
                            pcWAgru=pcWAgru+" ";
                        }
                    }
                    pcWRest="";
                    if (this.pcIRes.trim().equals("1")) {
                        if (piResultado.getString(9).trim().length() > this.piWLIN[8]) {
                            pcWRest = piResultado.getString(9).trim().substring(0, this.piWLIN[8]);
                        }else{
                            pcWRest = MdShared.LPAD(piResultado.getString(9).trim(),this.piWLIN[8]);
                        }
                        if(this.piWLIN[9]!=0){
                            pcWRest=pcWRest+" ";
                        }
                    }
                    pcWTari="";
                    if (this.pcITar.trim().equals("1")) {
                        if (piResultado.getString(10).trim().length() > this.piWLIN[10]) {
                            pcWTari = piResultado.getString(10).trim().substring(0, this.piWLIN[10]);
                        }else{
                            pcWTari = MdShared.LPAD(piResultado.getString(10).trim(),this.piWLIN[10]);
                        }
                        if(this.piWLIN[11]!=0){
                            pcWTari=pcWTari+" ";
                        }
                    }
                    pcWImpo="";
                    if (pcIImp.trim().equals("1")) {
                        if (piResultado.getString(11).trim().length() > this.piWLIN[12]) {
                            pcWImpo = piResultado.getString(11).trim().substring(0, this.piWLIN[12]);
                        }else{
                            pcWImpo = MdShared.LPAD(piResultado.getString(11).trim(),this.piWLIN[12]);
                        }
                        if(this.piWLIN[13]!=0){
                            pcWImpo=pcWImpo+" ";
                        }
                    }
                    pcWUnid="";
                    if (pcIUnd.trim().equals("1")) {
                        if (piResultado.getString(7).trim().length() > this.piWLIN[14]) {
                            pcWUnid = piResultado.getString(7).trim().substring(0, this.piWLIN[14]);
                        }else{
                            pcWUnid = MdShared.LPAD(piResultado.getString(7).trim(),this.piWLIN[14]);
                        }
                        if(this.piWLIN[15]!=0){
                            pcWUnid=pcWUnid+" ";
                        }
                    }
                    // pcAdemas is cleared only after a successful add, so Reconnect prefixes the
                    // line after a failure.
                    pcLinea = this.pcAdemas + pcWcod + pcWDes + pcWExis + pcWAgru + pcWRest + pcWTari+pcWImpo+pcWUnid;
                    if(pcLinea.length()>40){
                        pcLinea = pcLinea.substring(0,40);
                    }else{
                        pcLinea = MdShared.RPAD(pcLinea,40) ;
                    }
                    pzFind=false;
                    try {
                        // Lot rows use text font 4 and other rows font 1.
                        if(piResultado.getString(2).trim().equals("TZ")){
                            mPrinter.addTextFont(4);
                        }else{
                            mPrinter.addTextFont(1);
                        }
                        textData.append(pcLinea + "\n");
                        piFin=piResultado.getInt(1);
                        this.pcAdemas="";
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                    } catch (Exception ue) {
                        // Se ha perdido la impresora: se reconecta y se busca la línea desde la que retomar
                        this.pcAdemas="Reconnect";
                        // After reconnecting, the query is re-run and scanned; pzFind becomes true
                        // when the row numbered three below the last added line exists, and keeps
                        // this step's amount out of the total.
                        mmSocket.connect();
                        piResultado.close();
                        piResultado = db.rawQuery( "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin",null);
                        if (piResultado.moveToFirst()) {
                            do {
                                if(piResultado.getInt(1)==(piFin-3)){
                                    pzFind=true;
                                }
                            }while (piResultado.moveToNext());
                        }
                    }
                    if(!pzFind) {
                        // The total sums the numeric amount column, where lot rows hold 0.
                        pnWImport = pnWImport + piResultado.getFloat(12);
                        if (this.piRetardoBTli != 0) {
                            Retardo(this.piRetardoBTli);
                        }
                    }
                } while (piResultado.moveToNext());
            }
            piResultado.close();
            // The total line uses the agent's amount width with 2 decimals and is padded by LPAD
            // to 47 plus a space.
            if(pnWImport!=0){
                pcLinea = " TOTAL INVENTARIO " +fFormataImp(pnWImport,this.piUSUImp,2);
                pcLinea = MdShared.LPAD(pcLinea,47) + " ";
                textData.append(pcLinea + "\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
            }
            // CUT_FEED feeds the paper and cuts after the last line.
            mPrinter.addCut(Printer.CUT_FEED);
        }
        catch (Exception e) {
            // A failure empties the buffer, so a later run starts with no leftover commands.
            mPrinter.clearCommandBuffer();
            return false;
        }

        return true;
    }

    /**
     * Connects to pcDirEpson and sends the buffered commands. A failed connect or send clears the
     * buffer, and after a failed send a disconnect is attempted with errors ignored. The job's
     * outcome arrives later through onPtrReceive.
     */
    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }

        if (!connectPrinter()) {
            mPrinter.clearCommandBuffer();
            return false;
        }

        try {
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        }
        catch (Exception e) {
            mPrinter.clearCommandBuffer();

            try {
                mPrinter.disconnect();
            }
            catch (Exception ex) {

            }


            return false;
        }

        return true;
    }

    /**
     * Connects with the default timeout to the BT: target set by findBT; any exception gives
     * false.
     */
    private boolean connectPrinter() {

        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.connect(pcDirEpson, Printer.PARAM_DEFAULT);
        }
        catch (Exception e) {
            return false;
        }


        return true;
    }



    /**
     * Retries disconnect every 500 ms while the printer reports it is still processing; any other
     * error stops the attempts. Then it clears the buffer and calls Salida, so a finished Epson
     * job closes the screen. Because it sleeps, onPtrReceive runs it on its own thread.
     */
    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }

        while (true) {
            try {
                mPrinter.disconnect();
                break;
            }
            catch (final Exception e) {
                if (e instanceof Epos2Exception) {
                    //Note: If printer is processing such as printing and etc., disconnect() will throw EPOS2_ERR_PROCESSING
                    if (((Epos2Exception)e).getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
                        try { Thread.sleep(DISCONNECT_INTERVAL); } catch(Exception ex) { }
                    }
                    else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public synchronized void run() {

                            }
                        });
                        break;
                    }
                }
                else {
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

    /**
     * Called by the Epson library when a job ends; warnings are handled on the UI thread and
     * disconnection runs on a new thread because disconnectPrinter may wait in 500 ms steps.
     */
    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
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
     * Truncates toward zero to pnDecim decimals. With 0 the value is cast to int, so 2.9 gives 2
     * and -2.9 gives -2; with 2, 3.14159 is scaled by 100 to 314 and back to 3.14. The int cast
     * clamps values beyond the int range.
     */
    public float Trunca(int pnDecim,float pnNumero){
        int n, pnpot;
        float iTru;
        float pnnum;
        if(pnDecim==0){
            pnnum=(int)pnNumero;
        }else{
            pnpot=1;
            for (n =0; n < pnDecim ; n++) {
                pnpot = pnpot*10;
            }
            iTru=(int)(pnNumero*pnpot);
            pnnum=iTru/pnpot;
        }
        return pnnum;
    }

    protected void SendEmail() {
    }

    /**
     * Prints the listing on a wide type 3 printer through ESCPOSPrinter, 60 columns behind a
     * 6-space margin: header with the first row, one line per line row, the total, 4 line feeds
     * and a cut. It prints only while pcERROR_MENS is empty, which ImpresionBT sets before
     * starting it; failures become codes 7 and 8.
     */
    private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        /**
         * Shadows the activity's db field inside this task.
         */
        private SQLiteDatabase          db;

        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.setIndeterminate(true);
            progress.show();
        }
        @Override
        protected Integer doInBackground(String... lcParams) {
            String lcTFIS, lcTESP;
            float lnTOTALIMPO = 0;
            int liUltilin = 0;
            myBBTAdapter = new GestorBD(getApplicationContext());
            db = myBBTAdapter.getWritableDatabase();

            escposPrinter = new ESCPOSPrinter();

            try {
                if (pcERROR_MENS.trim().equals("")) {
                    Retardo(piRetardoBT);
                    // piWLIN and pcWTITU are rebuilt for 60 columns; the title printed below is
                    // this one.
                    CargaCABEBT();
                    Cursor lcurPE = db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE " +
                            "TmpImp.fcImpTip = 'L' OR " +
                            "TmpImp.fcImpTip = 'M' OR " +
                            "TmpImp.fcImpTip = 'TZ'" +
                            "ORDER BY fcImpTip, fiImpLin", null);

                    if (lcurPE.moveToFirst()) {
                        boolean lWTIT = true;
                        lcTFIS = "";
                        lcTESP = "";

                        do {
                            // The header is printed once, with the first row, each line behind the
                            // same 6-space margin.
                            if (lWTIT) {
                                lWTIT = false;

                                //    LISTADO INVENTARIO

                                lcTESP = MdShared.Repite(" ", 21);
                                lcTESP = lcTESP + "LISTADO INVENTARIO" +
                                        MdShared.Repite(" ", 21);
                                lcTFIS = "      " + lcTESP + "\n";
                                escposPrinter.printNormal(lcTFIS);

                                //   Fecha : xx/xx/xxxx 00:00

                                lcTESP = MdShared.LPAD("Fecha :" +
                                        getFechaActual() + "  " +
                                        getHoraActual(), 59)
                                        + " ";
                                lcTFIS = "      " + lcTESP + "\n";
                                escposPrinter.printNormal(lcTFIS);

//            ------------------------------------------------------------

                                lcTESP = MdShared.Repite("-", 60);
                                lcTFIS = "      " + lcTESP + "\n";
                                escposPrinter.printNormal(lcTFIS);

                                //  Titulo Impresion

                                lcTESP = pcWTITU;
                                lcTFIS = "      " + lcTESP + "\n";
                                escposPrinter.printNormal(lcTFIS);

//            ------------------------------------------------------------

                                lcTESP = MdShared.Repite("-", 60);
                                lcTFIS = "      " + lcTESP + "\n";
                                escposPrinter.printNormal(lcTFIS);

                                if (piRetardoBTli != 0)
                                    Retardo(piRetardoBTli);
                            }

                            lcTFIS = "";
                            // Lot rows leave the code column blank and print the lot text in the
                            // description width.
                            if (lcurPE.getString(2).trim().equals("TZ")) {
                                if (piWLIN[0] != 0) {
                                    lcTESP = MdShared.Repite(" ", piWLIN[0]);
                                    lcTFIS = lcTESP;
                                }

                                if (piWLIN[1] != 0) {
                                    lcTFIS = lcTFIS + " ";
                                }

                                lcTESP = lcurPE.getString(3).trim();
                                lcTESP = "LOTE:" + lcTESP;

                                if (!lcurPE.getString(4).trim().equals(""))
                                    lcTESP = lcTESP + " Cad:" + lcurPE.getString(4).trim();

                                if (!lcurPE.getString(5).trim().equals(""))
                                    lcTESP = lcTESP + " Con:" + lcurPE.getString(5).trim();

                                if (!lcurPE.getString(10).trim().equals(""))
                                    lcTESP = lcTESP + " Env:" + lcurPE.getString(10).trim();

                                if (!lcurPE.getString(11).trim().equals(""))
                                    lcTESP = lcTESP + " Fab:" + lcurPE.getString(11).trim();

                                if (lcTESP.length() > piWLIN[2]) {
                                    lcTESP = lcTESP.substring(0, piWLIN[2]);
                                } else {
                                    lcTESP = MdShared.RPAD(lcTESP, piWLIN[2]);
                                }

                                lcTFIS = lcTFIS + lcTESP;

                                if (piWLIN[3] != 0) {
                                    lcTFIS = lcTFIS + " ";
                                }
                            } else {
                                //    Campo 1 (Descripcion Art.)

                                if (piWLIN[0] != 0) {
                                    lcTESP = lcurPE.getString(4).trim();
                                    if (lcTESP.length() > piWLIN[0]) {
                                        lcTESP = lcTESP.substring(0, piWLIN[0]);
                                    } else {
                                        lcTESP = MdShared.RPAD(lcTESP, piWLIN[0]);
                                    }
                                    lcTFIS = lcTFIS + lcTESP;
                                }

                                if (piWLIN[1] != 0) {
                                    lcTFIS = lcTFIS + " ";
                                }

                                //    Campo 2 (Detalle Art.)

                                if (pcIDes.trim().equals("1")) {
                                    lcTESP = lcurPE.getString(5).trim();
                                    if (lcTESP.length() > piWLIN[2]) {
                                        lcTESP = lcTESP.substring(0, piWLIN[2]);
                                    } else {
                                        lcTESP = MdShared.RPAD(lcTESP, piWLIN[2]);
                                    }
                                    lcTFIS = lcTFIS + lcTESP;

                                    if (piWLIN[3] != 0) {
                                        lcTFIS = lcTFIS + " ";
                                    }

                                }
                            }

                            //    Campo 3 (Existencias)

                            if (pcIExi.trim().equals("1")) {
                                lcTESP = lcurPE.getString(6).trim();

                                if (lcTESP.length() > piWLIN[4]) {
                                    lcTESP = lcTESP.substring(0, piWLIN[4]);
                                } else {
                                    lcTESP = MdShared.LPAD(lcTESP, piWLIN[4]);
                                }

                                lcTFIS = lcTFIS + lcTESP;

                                if (piWLIN[5] != 0) {
                                    lcTFIS = lcTFIS + " ";
                                }

                            }

                            //    Campo 4 (Agrupacion)

                            if (pcIAgr.trim().equals("1")) {
                                lcTESP = lcurPE.getString(8).trim();
                                if (lcTESP.length() > piWLIN[6]) {
                                    lcTESP = lcTESP.substring(0, piWLIN[6]);
                                } else {
                                    lcTESP = MdShared.LPAD(lcTESP, piWLIN[6]);
                                }
                                lcTFIS = lcTFIS + lcTESP;

                                if (piWLIN[7] != 0) {
                                    lcTFIS = lcTFIS + " ";
                                }

                            }

                            //    Campo 5 (Responsable)

                            if (pcIRes.trim().equals("1")) {
                                lcTESP = lcurPE.getString(9).trim();
                                if (lcTESP.length() > piWLIN[8]) {
                                    lcTESP = lcTESP.substring(0, piWLIN[8]);
                                } else {
                                    lcTESP = MdShared.LPAD(lcTESP, piWLIN[8]);
                                }
                                lcTFIS = lcTFIS + lcTESP;

                                if (piWLIN[9] != 0) {
                                    lcTFIS = lcTFIS + " ";
                                }

                            }
                            //    Campo 6 (Tarifa)

                            if (pcITar.trim().equals("1")) {

                                lcTESP = lcurPE.getString(10).trim();
                                if (lcTESP.length() > piWLIN[10]) {
                                    lcTESP = lcTESP.substring(0, piWLIN[10]);
                                } else {
                                    lcTESP = MdShared.LPAD(lcTESP, piWLIN[10]);
                                }
                                lcTFIS = lcTFIS + lcTESP;

                                if (piWLIN[11] != 0) {
                                    lcTFIS = lcTFIS + " ";
                                }

                            }
                            //    Campo 7 (Importe)

                            if (pcIImp.trim().equals("1")) {

                                lcTESP = lcurPE.getString(11).trim();
                                if (lcTESP.length() > piWLIN[12])
                                    lcTESP = lcTESP.substring(0, piWLIN[12]);
                                else
                                    lcTESP = MdShared.LPAD(lcTESP, piWLIN[12]);

                                lcTFIS = lcTFIS + lcTESP;

                                if (piWLIN[13] != 0) {
                                    lcTFIS = lcTFIS + " ";
                                }

                            }

                            //    Campo 8 (Unidades)

                            if (pcIUnd.trim().equals("1")) {

                                lcTESP = lcurPE.getString(7).trim();

                                if (lcTESP.length() > piWLIN[14]) {
                                    lcTESP = lcTESP.substring(0, piWLIN[14]);
                                } else {
                                    lcTESP = MdShared.LPAD(lcTESP, piWLIN[14]);
                                }

                                lcTFIS = lcTFIS + lcTESP;

                                if (piWLIN[15] != 0) {
                                    lcTFIS = lcTFIS + " ";
                                }

                            }

                            // Reconnect, when set, goes in front of the line, which is then cut or
                            // padded to 60.
                            lcTFIS = pcAdemas + lcTFIS;

                            if (lcTFIS.length() > 60)
                                lcTFIS = lcTFIS.substring(0, 60);
                            else
                                lcTFIS = MdShared.RPAD(lcTFIS, 60);

                            // llError becomes true when the re-run query holds the row three below
                            // the last printed line, and keeps this step's amount out of the
                            // total.
                            boolean llError = false;
                            try {
                                //imprimiendo...
                                escposPrinter.printNormal("      " + lcTFIS + "\n");

                                liUltilin = lcurPE.getInt(1);
                                lcTESP = "";
                                pcAdemas = "";

                            } catch (Exception e) {
                                // Reconecta y vuelve a consultar las lineas
                                pcAdemas = "Reconnect";
                                mmSocket.connect();
                                lcurPE.close();
                                lcurPE = db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE " +
                                        "TmpImp.fcImpTip = 'L' OR " +
                                        "TmpImp.fcImpTip = 'M' OR " +
                                        "TmpImp.fcImpTip = 'TZ'" +
                                        "ORDER BY fcImpTip, fiImpLin", null);
                                if (lcurPE.moveToFirst()) {
                                    do {
                                        if (lcurPE.getInt(1) == liUltilin - 3) {
                                            llError = true;
                                        }
                                    } while (lcurPE.moveToNext());
                                }
                            }

                            if (!llError) {
                                lnTOTALIMPO = lnTOTALIMPO + lcurPE.getFloat(12);
                                if (piRetardoBTli != 0)
                                    Retardo(piRetardoBTli);
                            }

                        } while (lcurPE.moveToNext());

                    }

                    lcurPE.close();

                    // fFormataImp uses the agent's amount width piUSUImp with 2 decimals.
                    if (lnTOTALIMPO != 0) {
                        lcTESP = MdShared.LPAD(" TOTAL INVENTARIO " +
                                fFormataImp(lnTOTALIMPO, piUSUImp, 2), 59) + " ";
                        lcTFIS = "      " + lcTESP + "\n";

                        //imprimiendo...
                        escposPrinter.printNormal(lcTFIS);
                    }

                    if (piRetardoBTli != 0)
                        Retardo(piRetardoBTli);

                    //imprimiendo...
                    escposPrinter.lineFeed(4);
                    escposPrinter.cutPaper();
                    // Marks a printed job, so that leaving the screen asks for confirmation.
                    plImprimiendo = true;
                }
            } catch(NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer liVALo) {

            // Dismisses progress itself, since no listener runs for type 3. Codes 3 to 9 become a
            // location label; a message leads to AvisoSale, otherwise to the blocking Si/No dialog
            // asking whether printing ended.
            progress.dismiss();

            Retardo(piRetardoBT);

            String lcTIPO = "";
            String lcMENS = pcERROR_MENS;
            switch (piERROR_CODE) {
                case 3:
                    lcTIPO = "(Buscando dispositivo)";
                    break;
                case 4:
                    lcTIPO = "(Buscando dispositivo)";
                    break;
                case 5:
                    lcTIPO = "(Abriendo dispositivo)";
                    break;
                case 6:
                    lcTIPO = "(Abriendo dispositivo)";
                    break;
                case 7:
                    lcTIPO = "(Imprimiendo en dispositivo)";
                    break;
                case 8:
                    lcTIPO = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcTIPO = "(Cerrando dispositivo)";
                    break;
            }

            if (!lcMENS.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", lcTIPO, lcMENS);
            } else {
                DialogoAviso("Impresion",
                        "¿Confirma que ha finalizado la impresion?", "", true, true,
                        true);
            }
        }
    }

    /**
     * 48-column variant of ImprimiendoBT3_1 for narrower type 3 printers: no margin,
     * CargaCABEBT2's layout, and three blank 48-character lines before the feed and cut.
     */
    private class ImprimiendoBT3 extends AsyncTask<String, Integer,Integer>
    {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute()
        {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }
        @Override
        protected Integer doInBackground(String... params)
        {
            myBBTAdapter = new GestorBD( getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            escposPrinter = new ESCPOSPrinter();
            try
            {
                if (pcERROR_MENS.trim().equals("")==true)
                {
                    Retardo(piRetardoBT);
                    float ilSubto=0;  int Linea_pre=0;
                    int lnInicio;
                    String lcLinfor; int lnLin; String lcVar="";
                    // piWLIN and pcWTITU are rebuilt for 48 columns before the header is printed.
                    CargaCABEBT2();
                    Cursor CursorImp =dbT.rawQuery( "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo"+
                            " FROM TmpImp"+
                            " WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"+
                            "ORDER BY fcImpTip, fiImpLin", null);
                    if (CursorImp.moveToFirst())
                    {
                        lnInicio = 1;
                        do
                        {
                            // The header goes out with the first row only.
                            if  (lnInicio == 1 )// si es la primera linea del cursor
                            {
                                String ld = "LISTADO INVENTARIO";
                                String lcData = MdShared.Repite(" ",15) + ld + MdShared.Repite(" ",15);
                                escposPrinter.printNormal(lcData+"\n");
                                ld = "Fecha :"+getFechaActual()+"  "+getHoraActual();
                                ld = MdShared.LPAD(ld,47); lcData = ld + " ";
                                escposPrinter.printNormal(lcData + "\n");

                                lcData = " " + MdShared.Repite("-",46) + " ";
                                escposPrinter.printNormal( lcData + "\n");
                                lcData =  pcWTITU ;
                                escposPrinter.printNormal( lcData + "\n");
                                lcData = " " + MdShared.Repite("-",46) + " ";
                                escposPrinter.printNormal( lcData + "\n");
                                lnInicio = 0;
                                if ( piRetardoBTli!=0) Retardo(piRetardoBTli);
                            }

                            // Lot rows leave the code column blank and print the lot text in the
                            // description width.
                            if (CursorImp.getString(2).trim().equals("TZ")){
                                lcLinfor = "";
                                if  (piWLIN[0] != 0) { lnLin=piWLIN[0]; lcVar=MdShared.Repite(" ", lnLin);lcLinfor = lcLinfor + lcVar;   }
                                if  (piWLIN[1] != 0) {                       lcVar=" ";lcLinfor = lcLinfor + lcVar; }
                                lcVar="LOTE:"+CursorImp.getString(3).trim(); // lote
                                if (CursorImp.getString(4).trim().equals("")==false) lcVar=lcVar+" Cad:"+CursorImp.getString(4).trim(); // f. caducidad
                                if (CursorImp.getString(5).trim().equals("")==false) lcVar=lcVar+" Con:"+CursorImp.getString(5).trim(); // Consumo preferente
                                if (CursorImp.getString(10).trim().equals("")==false) lcVar=lcVar+" Env:"+CursorImp.getString(10).trim(); // f. envasado
                                if (CursorImp.getString(11).trim().equals("")==false) lcVar=lcVar+" Fab:"+CursorImp.getString(11).trim(); // fabricante(numero fabrica )
                                if (lcVar.length()>piWLIN[2])  lcLinfor    = lcLinfor + lcVar .substring(0,piWLIN[2])     ; else lcLinfor = lcLinfor + MdShared.RPAD (lcVar , piWLIN[2]) ;
                                if  (piWLIN[3] != 0) { lcVar=" "; lcLinfor = lcLinfor + lcVar; }
                            }else{
                                if  (piWLIN[0] != 0) {lcVar=CursorImp.getString(4).trim();
                                    if (lcVar.length()>piWLIN[0]) { lcLinfor = lcVar.substring(0,piWLIN[0])     ; }else{    lcLinfor = MdShared.RPAD (lcVar , piWLIN[0]) ; }}
                                else { lcLinfor = ""; }
                                if  (piWLIN[1] != 0) {   lcVar=" ";   lcLinfor = lcLinfor + lcVar;  }
                                if (pcIDes.trim().equals("1")==true)
                                {lcVar=CursorImp.getString(5).trim();
                                    if (lcVar.length()>piWLIN[2])       {lcLinfor = lcLinfor + lcVar .substring(0,piWLIN[2])     ; }else{   lcLinfor = lcLinfor +  MdShared.RPAD (lcVar , piWLIN[2]) ;}
                                    if  (piWLIN[3] != 0) {lcVar=" ";  lcLinfor = lcLinfor + lcVar; }
                                }
                            }
                            if (pcIExi.trim().equals("1")==true)
                            {
                                lcVar=CursorImp.getString(6).trim(); // existencia
                                if (lcVar.length()>piWLIN[4])  lcLinfor    = lcLinfor + lcVar .substring(0,piWLIN[4]) ; else lcLinfor = lcLinfor + MdShared.LPAD (lcVar , piWLIN[4]) ;
                                if  (piWLIN[5] != 0){lcVar=" ";   lcLinfor = lcLinfor + lcVar;  }
                            }
                            if (pcIAgr.trim().equals("1")==true)
                            {
                                lcVar=CursorImp.getString(8).trim(); // agregado
                                if (lcVar.length()>piWLIN[6])  lcLinfor    = lcLinfor + lcVar .substring(0,piWLIN[6]) ; else lcLinfor = lcLinfor + MdShared.LPAD (lcVar , piWLIN[6]) ;
                                if  (piWLIN[7] != 0){lcVar=" ";  lcLinfor = lcLinfor + lcVar; }
                            }
                            if (pcIRes.trim().equals("1")==true)
                            {
                                lcVar=CursorImp.getString(9).trim(); // reserva
                                if (lcVar.length()>piWLIN[8])  lcLinfor    = lcLinfor + lcVar .substring(0,piWLIN[8]) ; else lcLinfor = lcLinfor + MdShared.LPAD (lcVar , piWLIN[8]) ;
                                if  (piWLIN[9] != 0){lcVar=" ";   lcLinfor = lcLinfor + lcVar; }
                            }
                            if (pcITar.trim().equals("1")==true)
                            {
                                lcVar=CursorImp.getString(10).trim(); // tarifa
                                if (lcVar.length()>piWLIN[10])  lcLinfor    = lcLinfor + lcVar .substring(0,piWLIN[10]) ; else lcLinfor = lcLinfor + MdShared.LPAD (lcVar , piWLIN[10]) ;
                                if  (piWLIN[11] != 0){lcVar=" "; lcLinfor = lcLinfor + lcVar; }
                            }
                            if (pcIImp.trim().equals("1")==true)
                            {
                                lcVar=CursorImp.getString(11).trim(); // importe
                                if (lcVar.length()>piWLIN[12])  lcLinfor    = lcLinfor + lcVar .substring(0,piWLIN[12]) ; else lcLinfor = lcLinfor + MdShared.LPAD (lcVar , piWLIN[12]) ;
                                if  (piWLIN[13] != 0){lcVar=" ";  lcLinfor = lcLinfor + lcVar; }
                            }
                            if (pcIUnd.trim().equals("1")==true)
                            {
                                lcVar=CursorImp.getString(7).trim(); // unidades
                                if (lcVar.length()>piWLIN[14]) lcLinfor    = lcLinfor + lcVar .substring(0,piWLIN[14]) ;else lcLinfor = lcLinfor + MdShared.LPAD (lcVar , piWLIN[14]) ;
                                if  (piWLIN[15] != 0){lcVar=" ";  lcLinfor = lcLinfor + lcVar; }
                            }
                            // Reconnect, when set, goes in front; the line is then cut or padded
                            // to 48.
                            lcLinfor = pcAdemas + lcLinfor;
                            if (lcLinfor.length() > 48)  lcLinfor    = lcLinfor .substring(0,48) ;else lcLinfor = MdShared. RPAD (lcLinfor , 48);
                            boolean llImprimir=false;
                            boolean llError=false;
                            try {
                                escposPrinter.printNormal(lcLinfor + "\n");
                                Linea_pre=CursorImp.getInt(1);
                                pcAdemas="";
                            }
                            catch(Exception e)
                            {
                                pcAdemas="Reconnect";
                                llError=true;
                                mmSocket.connect();
                            }
                            // After a reconnection the query is re-run and scanned; llImprimir
                            // becomes true when the row three below the last printed line exists,
                            // and keeps this step's amount out of the subtotal.
                            if (llError==true)
                            {
                                // tras reconectar se vuelve a leer el cursor buscando la linea de reanudacion
                                CursorImp.close();
                                CursorImp=dbT.rawQuery( "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo"+
                                        " FROM TmpImp"+
                                        " WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"+
                                        "ORDER BY fcImpTip, fiImpLin", null);
                                if (CursorImp.moveToFirst())
                                {
                                    do
                                    {
                                        if (CursorImp.getInt(1)==Linea_pre-3) llImprimir=true;
                                    } while (CursorImp.moveToNext());
                                }
                            }
                            if (llImprimir==false)
                            {
                                ilSubto=ilSubto+CursorImp.getFloat(12);
                                if ( piRetardoBTli!=0) Retardo(piRetardoBTli);
                            }

                        } while (CursorImp.moveToNext());
                    } CursorImp.close();
                    // The total prints only when non-zero, with the agent's amount width and 2
                    // decimals.
                    if (ilSubto!=0)
                    {
                        String lcData="";
                        String ld=" TOTAL INVENTARIO "+fFormataImp(ilSubto,piUSUImp,2);
                        ld = MdShared.LPAD(ld,47); lcData = ld + " ";
                        escposPrinter.printNormal(lcData+"\n");
                    }
                    if ( piRetardoBTli!=0) Retardo(piRetardoBTli);
                    String ld=" ";
                    ld = MdShared.LPAD(ld,47); String lcData = ld + " ";
                    // Imprimir lineas en blanco
                    escposPrinter.printNormal(lcData + "\n");
                    escposPrinter.printNormal(lcData + "\n");
                    escposPrinter.printNormal(lcData + "\n");
                    escposPrinter.lineFeed(4);
                    escposPrinter.cutPaper();
                    plImprimiendo=true;
                }
            }
            catch(NullPointerException e)
            {
                piERROR_CODE =7;
                pcERROR_MENS="Imprimiendo "+e.getMessage();
            }
            catch(Exception ex)
            {
                piERROR_CODE =8;
                pcERROR_MENS="Imprimiendo "+ex.getMessage();
            }
            return null; 
        }
        @Override
        protected void onPostExecute(Integer Var)
        {
            // Dismisses progress itself, then reports an error through AvisoSale or asks whether
            // printing ended.
            progress.dismiss();
            Retardo(piRetardoBT);
            String lcMensaje=pcERROR_MENS;
            String lcUbicacion="";
            switch (piERROR_CODE) {
                case 3: lcUbicacion="(Buscando dispositivo)"; break;
                case 4: lcUbicacion="(Buscando dispositivo)";break;
                case 5: lcUbicacion="(Abriendo dispositivo)";break;
                case 6: lcUbicacion="(Abriendo dispositivo)";break;
                case 7: lcUbicacion="(Imprimiendo en dispositivo)";break;
                case 8: lcUbicacion="(Imprimiendo en dispositivo)";break;
                case 9: lcUbicacion="(Cerrando dispositivo)"; break;
            }
            if (lcMensaje.trim().equals("") == false) AvisoSale("ERROR IMPRESION", lcUbicacion, lcMensaje);
            else
            DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "",true,true,true);
        }
    }

    /**
     * Type 2 printers: writes 48-character lines straight to mmOutputStream with no newline
     * characters, header with the first row, the total and three blank lines at the end. plEmpieza
     * is set after the last write so the listener thread flushes and dismisses progress.
     */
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

        @Override
        protected Integer doInBackground(String... paths) {
            Cursor  pCursor;

            myBBTAdapter=new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            try {
                // An error left from the search or open ends the task at once, and onPostExecute
                // reports it.
                if ( !pcERROR_MENS.trim().equals("") ) {
                    return null;
                }

                float	        ldTotal=0;
                String          lcCadeTLITU="";

                /*Pausa inicial antes de los comandos bluetooth.*/
                Retardo(piRetardoBT);
                CargaCABEBT2();
                pCursor = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin", null);
                if (pCursor.moveToFirst()) {
                    boolean lCabecera = true;
                    int     liLineaAux = 0;

                    do {
                        //Cabecera solo en la primera linea
                        if (lCabecera) {
                            String  lcLinea = "";
                            lcLinea = lcLinea + MdShared.Repite(" ", 15) + "LISTADO INVENTARIO" + MdShared.Repite(" ", 15);
                            // Header lines are written with the first row, each as a fixed-width
                            // string without newline.
                            mmOutputStream.write(lcLinea.getBytes());

                            lcLinea = "Fecha :" + getFechaActual() + "  " + getHoraActual();     //Formatear el contenido de la cadena
                            lcLinea = MdShared.LPAD(lcLinea, 47) + " ";
                            mmOutputStream.write(lcLinea.getBytes());

                            lcCadeTLITU = pcWTITU;
                            lcLinea = " " + MdShared.Repite("-", 46) + " ";
                            mmOutputStream.write(lcLinea.getBytes());

                            mmOutputStream.write(lcCadeTLITU.getBytes());

                            lcLinea = " " + MdShared.Repite("-", 46) + " ";
                            mmOutputStream.write(lcLinea.getBytes());

                            if ( piRetardoBTli != 0 )
                                Retardo(piRetardoBTli);
                            lCabecera = false;
                        }

                        String  lcPropio;
                        // Each line starts with pcAdemas, so after a failed write the next line
                        // begins with Reconnect.
                        String  lcLinea = pcAdemas;
                        if (pCursor.getString(2).trim().equals("TZ")) {
                            if (  piWLIN[0] != 0 ) {
                                int    NumCar = piWLIN[0];
                                lcLinea += MdShared.Repite(" ", NumCar);
                            }
                            if (  piWLIN[1] != 0 ) {
                                lcLinea += " ";
                            }

                            //TRAZABILIDAD
                            lcPropio = "LOTE:" + pCursor.getString(3).trim();
                            if (!pCursor.getString(4).trim().equals("")) {
                                lcPropio = lcPropio + " Cad:" + pCursor.getString(4).trim();
                            }
                            if (!pCursor.getString(5).trim().equals("")) {
                                lcPropio = lcPropio + " Con:" + pCursor.getString(5).trim();
                            }
                            if (!pCursor.getString(10).trim().equals("")) {
                                lcPropio = lcPropio + " Env:" + pCursor.getString(10).trim();
                            }
                            if (!pCursor.getString(11).trim().equals("")) {
                                lcPropio = lcPropio + " Fab:" + pCursor.getString(11).trim();
                            }
                            if ( lcPropio.length() > piWLIN[2] ){
                                lcLinea += lcPropio.substring(0,piWLIN[2]);
                            }
                            else {
                                lcLinea += MdShared.RPAD(lcPropio, piWLIN[2]);
                            }
                            if (  piWLIN[3] != 0 ) {
                                lcLinea += " ";
                            }
                        }
                        else {
                            if (  piWLIN[0] != 0 ) {
                                //PRODUCTO
                                lcPropio = pCursor.getString(4).trim();
                                if ( lcPropio.length() > piWLIN[0] )
                                    lcLinea += lcPropio.substring(0,piWLIN[0]);
                                else
                                    lcLinea += MdShared.RPAD(lcPropio, piWLIN[0]);
                            }
                            if (  piWLIN[1] != 0 ) {
                                lcLinea += " ";
                            }

                            //DESCRIPCION
                            if ( pcIDes.trim().equals("1") ) {
                                lcPropio = pCursor.getString(5).trim();
                                if ( lcPropio.length() > piWLIN[2] )
                                    lcLinea += lcPropio.substring(0,piWLIN[2]);
                                else
                                    lcLinea += MdShared.RPAD(lcPropio, piWLIN[2]);
                                if (  piWLIN[3] != 0 ) {
                                    lcLinea += " ";
                                }
                            }
                        }

                        //STOCK
                        if ( pcIExi.trim().equals("1") ) {
                            lcPropio = pCursor.getString(6).trim();
                            if ( lcPropio.length() > piWLIN[4] )
                                lcLinea += lcPropio.substring(0,piWLIN[4]);
                            else
                                lcLinea += MdShared.LPAD(lcPropio, piWLIN[4]);
                            if (  piWLIN[5] != 0 ) {
                                lcLinea += " ";
                            }
                        }

                        if ( pcIAgr.trim().equals("1") ) {
                            lcPropio = pCursor.getString(8).trim();
                            if ( lcPropio.length() > piWLIN[6] )
                                lcLinea += lcPropio.substring(0,piWLIN[6]);
                            else
                                lcLinea += MdShared.LPAD(lcPropio, piWLIN[6]);
                            if (  piWLIN[7] != 0 ) {
                                lcLinea += " ";
                            }
                        }

                        if ( pcIRes.trim().equals("1") ) {
                            lcPropio = pCursor.getString(9).trim();
                            if ( lcPropio.length() > piWLIN[8] )
                                lcLinea += lcPropio.substring(0,piWLIN[8]);
                            else
                                lcLinea += MdShared.LPAD(lcPropio, piWLIN[8]);
                            if (  piWLIN[9] != 0 ) {
                                lcLinea += " ";
                            }
                        }

                        if ( pcITar.trim().equals("1") ) {
                            lcPropio = pCursor.getString(10).trim();
                            if ( lcPropio.length() > piWLIN[10] )
                                lcLinea += lcPropio.substring(0,piWLIN[10]);
                            else
                                lcLinea += MdShared.LPAD(lcPropio, piWLIN[10]);
                            if (  piWLIN[11] != 0 ) {
                                lcLinea += " ";
                            }
                        }

                        //IMPORTE
                        if ( pcIImp.trim().equals("1") ) {
                            lcPropio = pCursor.getString(11).trim();
                            if ( lcPropio.length() > piWLIN[12] )
                                lcLinea += lcPropio.substring(0,piWLIN[12]);
                            else
                                lcLinea += MdShared.LPAD(lcPropio, piWLIN[12]);
                            if (  piWLIN[13] != 0 ) {
                                lcLinea += " ";
                            }
                        }

                        //UNIDADES
                        if ( pcIUnd.trim().equals("1") ) {
                            lcPropio = pCursor.getString(7).trim();
                            if ( lcPropio.length() > piWLIN[14] )
                                lcLinea += lcPropio.substring(0,piWLIN[14]);
                            else
                                lcLinea += MdShared.LPAD(lcPropio, piWLIN[14]);
                            if (  piWLIN[15] != 0 ) {
                                lcLinea += " ";
                            }
                        }

                        //ENVIAR LINEA
                        if ( lcLinea.length() > 48){
                            lcLinea = lcLinea.substring(0,48);
                        }
                        else {
                            lcLinea = MdShared.RPAD(lcLinea, 48);
                        }
                        boolean vErrorOp;
                        try {
                            mmOutputStream.write(lcLinea.getBytes());
                            liLineaAux = pCursor.getInt(1);
                            pcAdemas = "";
                            vErrorOp = false;
                        }
                        catch ( Exception e ){
                            //Reconectar y buscar la linea tres posiciones antes de la ultima enviada
                            pcAdemas = "Reconnect";
                            mmSocket.connect();
                            pCursor.close();
                            pCursor = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin",null);
                            vErrorOp = false;
                            if (pCursor.moveToFirst()) {
                                do {
                                    if ( pCursor.getInt(1)==liLineaAux-3 ){
                                        vErrorOp = true;
                                    }
                                }
                                while (pCursor.moveToNext());
                            }
                        }
                        // vErrorOp ends true only when the re-run query holds the row three below
                        // the last written line; it then keeps this step's amount out of the
                        // total.
                        if ( !vErrorOp ) {
                            ldTotal += pCursor.getFloat(12);
                            if ( piRetardoBTli != 0 ){
                                Retardo(piRetardoBTli);
                            }
                        }
                    }
                    while (pCursor.moveToNext());
                }
                pCursor.close();

                // The total prints only when non-zero, padded by LPAD to 47 plus a space.
                if ( ldTotal!=0 ) {
                    String  lcLinea =  MdShared.LPAD(" TOTAL INVENTARIO "+fFormataImp(ldTotal, piUSUImp, 2), 47)+" ";
                    mmOutputStream.write(lcLinea.getBytes());
                }

                if ( piRetardoBTli != 0 ){
                    Retardo(piRetardoBTli);
                }
                String	lcLinea = MdShared.LPAD(" ", 47)+" ";
                mmOutputStream.write(lcLinea.getBytes());

                lcLinea = MdShared.LPAD(" ", 47)+" ";
                mmOutputStream.write(lcLinea.getBytes());

                lcLinea = MdShared.LPAD(" ", 47)+" ";
                mmOutputStream.write(lcLinea.getBytes());
                // After these flags the listener thread can finish the job, and leaving asks for
                // confirmation.
                plEmpieza=true;
                plImprimiendo=true;
            }
            catch(NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo "+e.getMessage();
            }
            catch (Exception ex) {
                // Handle communications error here.
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo "+ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Does not dismiss progress: the listener thread does after the last write, and on an
            // error AvisoSale closes the screen.
            Retardo(piRetardoBT);
            String  lcLinea= pcERROR_MENS;
            String  lcTitu="";

            switch (piERROR_CODE) {
                case 3:
                case 4:
                    lcTitu="(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    lcTitu="(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    lcTitu="(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcTitu="(Cerrando dispositivo)";
                    break;
            }
            if ( !lcLinea.trim().equals("") ) {
                AvisoSale("ERROR IMPRESION", lcTitu, lcLinea);
            }
            else {
                DialogoAviso("Impresion", "\u00bfConfirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }
    /**
     * K419 devices on type 1: same row layout as ImprimiendoBT with CargaCABEBT's 60 columns, but
     * each line ends with a newline and there is no paging: header once, then every row, the total
     * and blank lines.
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
        protected Integer doInBackground(String... strings) {
            float lfTotal = 0;
            int liLinGrab;
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            try {
                if (!pcERROR_MENS.trim().equals("")) {
                    return null;
                }
                Retardo(piRetardoBT);

                // piWLIN and pcWTITU are rebuilt for 60 columns before anything is written.
                CargaCABEBT();

                String lcSql =  "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                        "FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                        "ORDER BY fcImpTip, fiImpLin";
                Cursor cLinea = dbT.rawQuery(lcSql, null);

                String lcLinea  = "";
                String lcCampo  = "";

                boolean lbPrimera = true;
                liLinGrab = 0;
                if (cLinea.moveToFirst()) {
                    do {
                        // The header is written once, with the first row.
                        if (lbPrimera) {
                            lcLinea = MdShared.Repite(" ",21) + "LISTADO INVENTARIO" + MdShared.Repite(" ",21);
                            mmOutputStream.write((lcLinea + "\n").getBytes());
                            lcLinea = "Fecha :" + getFechaActual() + "  " + getHoraActual();
                            lcLinea = MdShared.LPAD(lcLinea, 59) + " ";
                            mmOutputStream.write((lcLinea + "\n").getBytes());
                            lcLinea  = MdShared.Repite("-",60) ;
                            mmOutputStream.write((lcLinea + "\n").getBytes());
                            mmOutputStream.write((pcWTITU + "\n").getBytes());
                            lcLinea = MdShared.Repite("-",60) ;
                            mmOutputStream.write((lcLinea + "\n").getBytes());
                            if (piRetardoBTli!=0) {
                                Retardo(piRetardoBTli);
                            }
                            lbPrimera = false;
                        }

                        lcLinea = "";
                        // Lot lines ("TZ") print the lot data in place of code and description
                        if (cLinea.getString(2).trim().equals("TZ") ) {
                            if (piWLIN[0]!=0) {
                                lcCampo = MdShared.Repite(" ", piWLIN[0]);
                                lcLinea = lcLinea + lcCampo;
                            }
                            if (piWLIN[1]!=0) {
                                lcLinea = lcLinea + " ";
                            }
                            lcCampo = "LOTE:" + cLinea.getString(3).trim();
                            if (!cLinea.getString(4).trim().equals("") ) {
                                lcCampo = lcCampo + " Cad:" + cLinea.getString(4).trim() ;
                            }
                            if (!cLinea.getString(5).trim().equals("") ) {
                                lcCampo = lcCampo + " Con:" + cLinea.getString(5).trim() ;
                            }
                            if (!cLinea.getString(10).trim().equals("") ) {
                                lcCampo = lcCampo + " Env:" + cLinea.getString(10).trim() ;
                            }
                            if (!cLinea.getString(11).trim().equals("") ) {
                                lcCampo = lcCampo + " Fab:" + cLinea.getString(11).trim() ;
                            }
                            if (lcCampo.length()>piWLIN[2]) {
                                lcCampo = lcCampo.substring(0,piWLIN[2]);
                            } else {
                                lcCampo = MdShared.RPAD(lcCampo,piWLIN[2]);
                            }
                            lcLinea = lcLinea + lcCampo;
                            if (piWLIN[3]!=0) {
                                lcLinea = lcLinea + " ";
                            }
                        } else {
                            if (piWLIN[0]!=0) {
                                lcCampo = cLinea.getString(4).trim();
                                if (lcCampo.length()>piWLIN[0]) {
                                    lcCampo = lcCampo.substring(0,piWLIN[0]);
                                } else {
                                    lcCampo = MdShared.RPAD(lcCampo,piWLIN[0]);
                                }
                                lcLinea = lcLinea + lcCampo;
                            }
                            if (piWLIN[1]!=0) {
                                lcLinea = lcLinea + " ";
                            }
                            if (pcIDes.trim().equals("1")) {
                                lcCampo = cLinea.getString(5).trim();
                                if (lcCampo.length()>piWLIN[2]) {
                                    lcCampo = lcCampo.substring(0,piWLIN[2]);
                                } else {
                                    lcCampo = MdShared.RPAD(lcCampo,piWLIN[2]);
                                }
                                lcLinea = lcLinea + lcCampo;
                                if (piWLIN[3]!=0) {
                                    lcLinea = lcLinea + " ";
                                }
                            }
                        }

                        if (pcIExi.trim().equals("1")) {
                            lcCampo = cLinea.getString(6).trim();
                            if (lcCampo.length()>piWLIN[4]) {
                                lcCampo = lcCampo.substring(0,piWLIN[4]);
                            } else {
                                lcCampo = MdShared.LPAD(lcCampo,piWLIN[4]);
                            }
                            lcLinea = lcLinea + lcCampo;
                            if (piWLIN[5]!=0) {
                                lcLinea = lcLinea + " ";
                            }
                        }

                        if (pcIAgr.trim().equals("1")) {
                            lcCampo = cLinea.getString(8).trim();
                            if (lcCampo.length()>piWLIN[6]) {
                                lcCampo = lcCampo.substring(0,piWLIN[6]);
                            } else {
                                lcCampo = MdShared.LPAD(lcCampo,piWLIN[6]);
                            }
                            lcLinea = lcLinea + lcCampo;
                            if (piWLIN[7]!=0) {
                                lcLinea = lcLinea + " ";
                            }
                        }

                        if (pcIRes.trim().equals("1")) {
                            lcCampo = cLinea.getString(9).trim();
                            if (lcCampo.length()>piWLIN[8]) {
                                lcCampo = lcCampo.substring(0,piWLIN[8]);
                            } else {
                                lcCampo = MdShared.LPAD(lcCampo,piWLIN[8]);
                            }
                            lcLinea = lcLinea + lcCampo;
                            if (piWLIN[9]!=0) {
                                lcLinea = lcLinea + " ";
                            }
                        }

                        if (pcITar.trim().equals("1")) {
                            lcCampo = cLinea.getString(10).trim();
                            if (lcCampo.length()>piWLIN[10]) {
                                lcCampo = lcCampo.substring(0,piWLIN[10]);
                            } else {
                                lcCampo = MdShared.LPAD(lcCampo,piWLIN[10]);
                            }
                            lcLinea = lcLinea + lcCampo;
                            if (piWLIN[11]!=0) {
                                lcLinea = lcLinea + " ";
                            }
                        }

                        if (pcIImp.trim().equals("1")) {
                            lcCampo = cLinea.getString(11).trim();
                            if (lcCampo.length()>piWLIN[12]) {
                                lcCampo = lcCampo.substring(0,piWLIN[12]);
                            } else {
                                lcCampo = MdShared.LPAD(lcCampo,piWLIN[12]);
                            }
                            lcLinea = lcLinea + lcCampo;
                            if (piWLIN[13]!=0) {
                                lcLinea = lcLinea + " ";
                            }
                        }

                        if (pcIUnd.trim().equals("1")) {
                            lcCampo = cLinea.getString(7).trim();
                            if (lcCampo.length()>piWLIN[14]) {
                                lcCampo = lcCampo.substring(0,piWLIN[14]);
                            } else {
                                lcCampo = MdShared.LPAD(lcCampo,piWLIN[14]);
                            }
                            lcLinea = lcLinea + lcCampo;
                            if (piWLIN[15]!=0) {
                                lcLinea = lcLinea + " ";
                            }
                        }


                        // Reconnect, when set, goes in front; the line is then cut or padded to 60
                        // and written with a newline.
                        lcLinea = pcAdemas + lcLinea;
                        if (lcLinea.length()>60) {
                            lcLinea = lcLinea.substring(0,60) ;
                        } else {
                            lcLinea = MdShared.RPAD(lcLinea,60);
                        }
                        // lbLineaRepe is set when the re-run query holds the row three below the
                        // last written line, and keeps this step's amount out of the total.
                        boolean lbLineaRepe = false;
                        try {
                            mmOutputStream.write((lcLinea + "\n").getBytes());
                            liLinGrab = cLinea.getInt(1);
                            pcAdemas = "";
                        } catch (Exception e) {
                            // Write failed: reconnect and reopen the query
                            pcAdemas = "Reconnect";
                            mmSocket.connect();
                            lcSql =  "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                                    "FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                                    "ORDER BY fcImpTip, fiImpLin";
                            cLinea.close() ;
                            cLinea = dbT.rawQuery(lcSql, null);
                            if (cLinea.moveToFirst()) {
                                do {
                                    if (cLinea.getInt(1) == (liLinGrab-3) ) {
                                        lbLineaRepe = true ;
                                    }
                                } while (cLinea.moveToNext());
                            }

                        }
                        if (!lbLineaRepe) {
                            lfTotal = lfTotal + cLinea.getFloat(12);
                            if (piRetardoBTli!=0) {
                                Retardo(piRetardoBTli);
                            }
                        }
                    } while (cLinea.moveToNext());
                }
                cLinea.close() ;

                if (lfTotal!=0) {
                    lcLinea = MdShared.LPAD(" TOTAL INVENTARIO " + fFormataImp(lfTotal,piUSUImp,2),59) + " ";
                    mmOutputStream.write((lcLinea + "\n").getBytes());
                }

                if (piRetardoBTli!=0) {
                    Retardo(piRetardoBTli);
                }

                // Each trailing blank line is 60 spaces followed by two newlines, one in the
                // string and one added at the write.
                lcLinea = MdShared.Repite(" ",60)+ "\n";
                mmOutputStream.write((lcLinea+ "\n").getBytes());

                lcLinea = MdShared.Repite(" ",60)+ "\n";
                mmOutputStream.write((lcLinea + "\n").getBytes());

                lcLinea = MdShared.Repite(" ",60)+ "\n";
                mmOutputStream.write((lcLinea + "\n").getBytes());

                // The listener thread now finishes the job; leaving will ask for confirmation.
                plEmpieza = true ;
                plImprimiendo = true ;

            }
            catch (NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer l) {
            // Dismisses progress itself, then reports an error through AvisoSale or asks whether
            // printing ended.
            progress.dismiss();
            Retardo(piRetardoBT);
            String lcERROR_MENS = pcERROR_MENS;
            String lcERROR_POS = "";
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    lcERROR_POS = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    lcERROR_POS = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    lcERROR_POS = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcERROR_POS = "(Cerrando dispositivo)";
                    break;
            }
            if (!lcERROR_MENS.trim().equals("")) {
                AvisoSale("ERROR IMPRESION",lcERROR_POS,lcERROR_MENS);
            } else {
                DialogoAviso("Impresion" ,"¿Confirma que ha finalizado la impresion?","",true,true,true);
            }
        }

    }
    /**
     * piRetardoBT and piRetardoBTli come from CargaRetardoBT, piAge is the agent code from the
     * general settings, piXXPapel the agent's lines per page, and piXXCorte the cut allowance set
     * by TestOcupa.
     */
    private int piRetardoBT, piRetardoBTli, piAge, piXXPapel, piXXCorte;
    /**
     * Column flags decoded from Camp in onCreate, each "1" or "0".
     */
    private String pcIDes, pcIExi, pcIAgr, pcIRes, pcITar, pcIImp, pcIUnd;
    /**
     * Licence and emitter strings read by leeParametros.
     */
    private String pcShLicencia, pcShEmisor;
    /**
     * Header texts loaded by CargaParamCAB from TextosImp.
     */
    private String pcTXTCAB1, pcTXTCAB2, pcTXTCAB3, pcTXTCAB4, pcTXTCAB5;

    /**
     * Generic type 1 printers: paged 60-column output without newlines, licence-specific headers,
     * underlined date and title lines, a running Suma y Sigue total at each page break and a final
     * advance to the end of the page. As with ImprimiendoBT2, the listener thread dismisses
     * progress after plEmpieza is set.
     */
    private class ImprimiendoBT extends AsyncTask<String,java.lang.Integer,java.lang.Integer> {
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
        protected Integer doInBackground(String... argumentos) {
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try {
                if (pcERROR_MENS.trim().equals("")) {
                    Retardo(piRetardoBT);
                    CargaCABEBT();
                    Cursor cDatos = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin", null);

                    int liPinta = 0, liTLin = 0, liUltLin = 0;
                    String lsTxtTmp;
                    boolean lloSal = true;
                    float lfTot = 0;
                    if (cDatos.moveToFirst()) {
                        do {
                            // First-page header; liPinta counts pages and liTLin the lines used on
                            // the current page.
                            if (lloSal) {
                                liPinta++;
                                // CDM, ETT, CGM and BRR licences start the page with two blank
                                // 60-character lines; DSG prints each non-empty header text from
                                // TextosImp, one line each.
                                if ((pcShLicencia.trim().equals("CDM")) || (pcShLicencia.trim().equals("ETT")) || (pcShLicencia.trim().equals("CGM")) || (pcShLicencia.trim().equals("BRR"))){
                                    lsTxtTmp = MdShared.Repite(" ", 60);
                                    mmOutputStream.write(lsTxtTmp.getBytes());
                                    lsTxtTmp = MdShared.Repite(" ", 60);
                                    mmOutputStream.write(lsTxtTmp.getBytes());
                                    liTLin += 2;
                                }
                                if (pcShLicencia.trim().equals("DSG")) {
                                    if (!pcTXTCAB1.trim().equals("")) {
                                        lsTxtTmp = MdShared.RPAD(pcTXTCAB1, 60);
                                        mmOutputStream.write(lsTxtTmp.getBytes());
                                        liTLin++;
                                    }
                                    if (!pcTXTCAB2.trim().equals("")) {
                                        lsTxtTmp = MdShared.RPAD(pcTXTCAB2, 60);
                                        mmOutputStream.write(lsTxtTmp.getBytes());
                                        liTLin++;
                                    }
                                    if (!pcTXTCAB3.trim().equals("")) {
                                        lsTxtTmp = MdShared.RPAD(pcTXTCAB3, 60);
                                        mmOutputStream.write(lsTxtTmp.getBytes());
                                        liTLin++;
                                    }
                                    if (!pcTXTCAB4.trim().equals("")) {
                                        lsTxtTmp = MdShared.RPAD(pcTXTCAB4, 60);
                                        mmOutputStream.write(lsTxtTmp.getBytes());
                                        liTLin++;
                                    }
                                    if (!pcTXTCAB5.trim().equals("")) {
                                        lsTxtTmp = MdShared.RPAD(pcTXTCAB5, 60);
                                        mmOutputStream.write(lsTxtTmp.getBytes());
                                        liTLin++;
                                    }
                                }
                                // The title shows the agent code as %03d and the emitter, padded
                                // by LPAD to 60; agent 7 shows as Agente(007).
                                lsTxtTmp = " LISTADO INVENTARIO " + MdShared.Repite(" ", 9);
                                lsTxtTmp = lsTxtTmp + "Agente(" + String.format(Locale.getDefault(), "%03d", piAge) +")";
                                lsTxtTmp = lsTxtTmp + MdShared.Repite(" ", 9);
                                lsTxtTmp = MdShared.LPAD(lsTxtTmp + "Emisor(" + pcShEmisor +")", 60);
                                mmOutputStream.write(lsTxtTmp.getBytes());
                                liTLin++;
                                lsTxtTmp = MdShared.LPAD("Fecha :" + getFechaActual() + "  " + getHoraActual() + "  PAG :" + String.format(Locale.getDefault(), "%03d", liPinta), 60);
                                // The date line with the page number, and after it the column
                                // title, are each underlined through pSUBRASI and pSUBRANO.
                                pSUBRASI();
                                mmOutputStream.write(lsTxtTmp.getBytes());
                                pSUBRANO();
                                lsTxtTmp = pcWTITU;
                                pSUBRASI();
                                mmOutputStream.write(lsTxtTmp.getBytes());
                                pSUBRANO();
                                // The title, date and column title lines count as three: one added
                                // above and two here.
                                liTLin++;
                                liTLin++;
                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
                                }
                                lloSal = false;
                            }
                            String lsCod = "";
                            String lsDes = "";
                            if (cDatos.getString(2).trim().equals("TZ")){
                                if (piWLIN[0] != 0){
                                    lsCod = MdShared.Repite(" ", piWLIN[0]);
                                }
                                if (piWLIN[1] != 0){
                                    lsCod = lsCod + " ";
                                }
                                lsTxtTmp = "LOTE:" + cDatos.getString(3).trim();
                                if (!cDatos.getString(4).trim().equals("")) {
                                    lsTxtTmp = lsTxtTmp + " Cad:" + cDatos.getString(4).trim();
                                }
                                if (!cDatos.getString(5).trim().equals("")) {
                                    lsTxtTmp = lsTxtTmp + " Con:" + cDatos.getString(5).trim();
                                }
                                if (!cDatos.getString(10).trim().equals("")) {
                                    lsTxtTmp = lsTxtTmp + " Env:" + cDatos.getString(10).trim();
                                }
                                if (!cDatos.getString(11).trim().equals("")) {
                                    lsTxtTmp = lsTxtTmp + " Fab:" + cDatos.getString(11).trim();
                                }
                                if (lsTxtTmp.length() > piWLIN[2]) {
                                    lsDes = lsTxtTmp.substring(0, piWLIN[2]);
                                } else {
                                    lsDes = MdShared.RPAD(lsTxtTmp, piWLIN[2]);
                                }
                                if (piWLIN[3] != 0){
                                    lsDes = lsDes + " ";
                                }
                             }else {
                                if (piWLIN[0] != 0){
                                    lsTxtTmp = cDatos.getString(4).trim();
                                    if (lsTxtTmp.length() > piWLIN[0]) {
                                        lsCod = lsTxtTmp.substring(0, piWLIN[0]);
                                    } else {
                                        lsCod = MdShared.RPAD(lsTxtTmp, piWLIN[0]);
                                    }
                                }
                                if (piWLIN[1] != 0){
                                    lsCod = lsCod + " ";
                                }
                                if (pcIDes.trim().equals("1")) {
                                     lsTxtTmp = cDatos.getString(5).trim();
                                    if (lsTxtTmp.length() > piWLIN[2]) {
                                        lsDes = lsTxtTmp.substring(0, piWLIN[2]);
                                    } else {
                                        lsDes = MdShared.RPAD(lsTxtTmp, piWLIN[2]);
                                    }
                                    if (piWLIN[3] != 0){
                                        lsDes = lsDes + " ";
                                    }
                                }
                            }
                            String lsExi = "";
                            if (pcIExi.trim().equals("1")) {
                                lsTxtTmp = cDatos.getString(6).trim();
                                if (lsTxtTmp.length() > piWLIN[4]) {
                                    lsExi = lsTxtTmp.substring(0, piWLIN[4]);
                                } else {
                                    lsExi = MdShared.LPAD(lsTxtTmp, piWLIN[4]);
                                }
                                if (piWLIN[5] != 0){
                                    lsExi = lsExi + " ";
                                }
                            }
                            String lsAgr = "";
                            if (pcIAgr.trim().equals("1")) {
                                if (cDatos.getString(8).trim().length() > piWLIN[6]) {
                                    lsAgr = cDatos.getString(8).trim().substring(0, piWLIN[6]);
                                } else {
                                    lsAgr = MdShared.LPAD(cDatos.getString(8).trim(), piWLIN[6]);
                                }
                                if (piWLIN[7] != 0){
                                    lsAgr = lsAgr + " ";
                                }
                            }
                            String lsRes = "";
                            if (pcIRes.trim().equals("1")) {
                                if (cDatos.getString(9).trim().length() > piWLIN[8]) {
                                    lsRes = cDatos.getString(9).trim().substring(0, piWLIN[8]);
                                } else {
                                    lsRes = MdShared.LPAD(cDatos.getString(9).trim(), piWLIN[8]);
                                }
                                if (piWLIN[9] != 0){
                                    lsRes = lsRes + " " ;
                                }
                            }
                            String lsTar = "";
                            if (pcITar.trim().equals("1")) {
                                if (cDatos.getString(10).trim().length() > piWLIN[10]) {
                                    lsTar = cDatos.getString(10).trim().substring(0, piWLIN[10]);
                                } else {
                                    lsTar = MdShared.LPAD(cDatos.getString(10).trim(), piWLIN[10]);
                                }
                                if (piWLIN[11] != 0){
                                    lsTar = lsTar + " " ;
                                }
                            }
                            String lsImp = "";
                            if (pcIImp.trim().equals("1")) {
                                if (cDatos.getString(11).trim().length() > piWLIN[12]) {
                                    lsImp = cDatos.getString(11).trim().substring(0, piWLIN[12]);
                                } else {
                                    lsImp = MdShared.LPAD(cDatos.getString(11).trim(), piWLIN[12]);
                                }
                                if (piWLIN[13] != 0){
                                    lsImp = lsImp + " " ;
                                }
                            }
                            String lsUnd = "";
                            if (pcIUnd.trim().equals("1")) {
                                if (cDatos.getString(7).trim().length() > piWLIN[14]) {
                                    lsUnd = cDatos.getString(7).trim().substring(0, piWLIN[14]);
                                } else {
                                    lsUnd = MdShared.LPAD(cDatos.getString(7).trim(), piWLIN[14]);
                                }
                                if (piWLIN[15] != 0){
                                    lsUnd = lsUnd + " " ;
                                }
                            }
                            lsTxtTmp = pcAdemas + lsCod + lsDes + lsExi + lsAgr + lsRes + lsTar + lsImp + lsUnd;
                            if (lsTxtTmp.length() > 60) {
                                lsTxtTmp = lsTxtTmp.substring(0, 60);
                            } else {
                                lsTxtTmp = MdShared.RPAD(lsTxtTmp, 60);
                            }
                            boolean lloError = false;
                            try {
                                mmOutputStream.write(lsTxtTmp.getBytes());
                                liUltLin = cDatos.getInt(1);
                                pcAdemas = "";
                            } catch (Exception e) {
                                // Write failed: reconnect and reposition the cursor a few lines before the last printed one
                                pcAdemas = "Reconnect";
                                mmSocket.connect();
                                cDatos.close();
                                cDatos = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin", null);
                                lloError = false;
                                if (cDatos.moveToFirst()) {
                                    do {
                                        if (cDatos.getInt(1) == liUltLin - 3) {
                                            lloError = true;
                                        }
                                    } while ((cDatos.moveToNext()) && (!lloError));
                                }
                            }
                            // Each printed row counts one line on the page and adds its amount to
                            // the running total.
                            if (!lloError) {
                                liTLin++;
                                lfTot += cDatos.getFloat(12);
                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
                                }
                                // Page break test: with 60 lines per page and piXXCorte 7, the
                                // limit is 50 lines (48 for DSG). After the 3 header lines, 48
                                // rows fit on the first page with a plain licence.
                                int liJcond = piXXPapel - piXXCorte - 3;
                                if (pcShLicencia.trim().equals("DSG")) {
                                    liJcond -= 2;
                                }
                                if (liTLin > liJcond) {
                                    liPinta++;
                                    // With a running total the Suma y Sigue line is printed and
                                    // the advance is one line shorter, so the page length is the
                                    // same either way.
                                    if (lfTot != 0) {
                                        lsTxtTmp = MdShared.LPAD(" Suma y Sigue " + fFormataImp(lfTot, 5, 2), 60);
                                        mmOutputStream.write(lsTxtTmp.getBytes());
                                        if (pcShLicencia.trim().equals("DSG")) {
                                            pSALTA(piXXCorte + 4);
                                        } else {
                                            pSALTA(piXXCorte + 2);
                                        }
                                    } else {
                                        if (pcShLicencia.trim().equals("DSG")) {
                                            pSALTA(piXXCorte + 5);
                                        } else {
                                            pSALTA(piXXCorte + 3);
                                        }
                                    }
                                    // The new page header counts 3 lines, plus 2 for the
                                    // blank-line licences; DSG's header texts go only on the first
                                    // page.
                                    liTLin = 0;
                                    if ((pcShLicencia.trim().equals("CDM")) || (pcShLicencia.trim().equals("ETT")) || (pcShLicencia.trim().equals("CGM")) || (pcShLicencia.trim().equals("BRR"))) {
                                        lsTxtTmp = MdShared.Repite(" ", 60);
                                        mmOutputStream.write(lsTxtTmp.getBytes());
                                        lsTxtTmp = MdShared.Repite(" ", 60);
                                        mmOutputStream.write(lsTxtTmp.getBytes());
                                        liTLin += 2;
                                    }
                                    // Later pages use a plain centred title, without the agent and
                                    // emitter.
                                    lsTxtTmp = MdShared.Repite(" ", 21) + "LISTADO INVENTARIO" + MdShared.Repite(" ", 21);
                                    mmOutputStream.write(lsTxtTmp.getBytes());
                                    lsTxtTmp = MdShared.LPAD("Fecha :" + getFechaActual() + "  " + getHoraActual() + "  PAG :" + String.format(Locale.getDefault(), "%03d", liPinta), 60);
                                    pSUBRASI();
                                    mmOutputStream.write(lsTxtTmp.getBytes());
                                    pSUBRANO();
                                    lsTxtTmp = pcWTITU;
                                    pSUBRASI();
                                    mmOutputStream.write(lsTxtTmp.getBytes());
                                    pSUBRANO();
                                    liTLin++;
                                    liTLin++;
                                    liTLin++;
                                    if (piRetardoBTli != 0) {
                                        Retardo(piRetardoBTli);
                                    }
                                }
                            }
                        } while (cDatos.moveToNext());
                    }
                    cDatos.close();
                    if (lfTot != 0) {
                        lsTxtTmp = MdShared.LPAD(" TOTAL INVENTARIO " + fFormataImp(lfTot, 5, 2), 60);
                        mmOutputStream.write(lsTxtTmp.getBytes());
                        liTLin++;
                    }
                    if (piRetardoBTli != 0) {
                        Retardo(piRetardoBTli);
                    }
                    // Advances by the lines left on the page, as described in pSALTAFINAL.
                    pSALTAFINAL(piXXPapel - liTLin);
                    plEmpieza = true;
                    plImprimiendo = true;
                }
            } catch (NullPointerException npe) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + npe.getMessage();
            } catch (Exception ex) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(java.lang.Integer result) {
            // Does not dismiss progress; the listener thread does, and on an error AvisoSale
            // closes the screen.
            Retardo(piRetardoBT);
            String ERROR_ORIGEN = "";
            switch (piERROR_CODE){
                case 7:
                case 8: ERROR_ORIGEN = "(Imprimiendo en dispositivo)"; break;
                case 9: ERROR_ORIGEN = "(Cerrando dispositivo)"; break;
                case 5:
                case 6: ERROR_ORIGEN = "(Abriendo dispositivo)"; break;
                case 3:
                case 4: ERROR_ORIGEN = "(Buscando dispositivo)"; break;
            }
            if (!pcERROR_MENS.trim().equals("")){
                AvisoSale("ERROR IMPRESION",ERROR_ORIGEN,pcERROR_MENS);
            }else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }


    /**
     * Loads the listing off the UI thread: for Bluetooth it finds and opens the printer first, for
     * PDF it only loads. onPostExecute reports an error through AvisoSale, or hands over to
     * ImpresionBT or CreandoPDF.
     */
    private class Hilo extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            progress2.setTitle("leyendo información....");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false);
            progress2.setIndeterminate(true);
            progress2.show();
        }

        @Override
        protected Integer doInBackground(String... aurl) {
            if (plBT) {
                plFind = findBT();
                if (plFind) {
                    // Type 3 has no socket to open: findBT already connected its port, so plOpen
                    // is set directly.
                    if (oAgente.getImpresora()!=3) {
                        plOpen = openBT();
                    } else {
                        plOpen = true;
                    }

                    if (plOpen) {
                        CargaDatos();
                    } else {
                        // These codes and messages replace whatever findBT or openBT had stored.
                        piERROR_CODE = 3;
                        pcERROR_MENS = "No se ha podido establecer conexion";
                    }
                } else {
                    piERROR_CODE = 4;
                    pcERROR_MENS = "No encuentra dispositivo";
                }
            } else {
                // PDF output needs no device; only the rows are loaded.
                if (plPDF) {
                    CargaDatos();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer unused) {
            String lcTipoError = "";

            progress2.dismiss();
            Retardo(piRetardoBT);

            lcTipoError = pcERROR_MENS;

            String msgtipo = "";

            // Code 3 means the connection failed and 4 that no device was found, as set in
            // doInBackground.
            switch (piERROR_CODE) {
                case 3:
                    msgtipo = "(Error en la conexion bluetooth)";
                    break;
                case 4:
                    msgtipo = "(Buscando dispositivo)";
                    break;
                case 5:
                    msgtipo = "(Abriendo dispositivo)";
                    break;
                case 6:
                    msgtipo = "(Abriendo dispositivo)";
                    break;
                case 7:
                    msgtipo = "(Imprimiendo en dispositivo)";
                    break;
                case 8:
                    msgtipo = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    msgtipo = "(Cerrando dispositivo)";
                    break;
            }

            // An error message ends the screen through AvisoSale; otherwise the output starts, a
            // print task only after both search and open succeeded.
            if (!lcTipoError.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", msgtipo,  lcTipoError);
            } else {
                if (plBT) {
                    ImpresionBT();
                } else {
                    if (plPDF) {
                        new CreandoPDF().execute();
                    }
                }
                // The mode flags are cleared here on success, and by AvisoSale on an error.
                plPDF = false;
                plBT = false;
            }

        }

    }
}
