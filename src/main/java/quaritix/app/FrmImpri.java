package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.Font;
import com.dravalor.jpos.printer.CPCLPrinter;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.android.BluetoothPort;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlbCirCab;
import quaritix.bbdd.GestorAlbCirLin;
import quaritix.bbdd.GestorAlmaWWTRZ;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliModf;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorEntrega;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorNECli;
import quaritix.bbdd.GestorPedCAB;
import quaritix.bbdd.GestorPedIVA;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorSerie;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.Agente;
import quaritix.beans.AlbCirCab;
import quaritix.beans.AlbCirLin;
import quaritix.beans.AlmaWWTRZ;
import quaritix.beans.Cliente;
import quaritix.beans.ClienteModif;
import quaritix.beans.Entrega;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.NEClientes;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.Series;
import android.content.SharedPreferences;
import com.dravalor.request.android.RequestHandler;
import java.io.IOException;
import java.util.Set;
import java.util.UUID;
import android.content.ActivityNotFoundException;
import android.database.Cursor;
import androidx.core.content.FileProvider;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import java.util.Locale;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.media.ExifInterface;
import java.text.DecimalFormat;
import android.os.AsyncTask;
import android.util.Log;
import com.epson.epos2.Epos2Exception;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

/**
 * Screen that outputs one document, an order or an albarán, to a Bluetooth printer, a PDF, email
 * or WhatsApp. It is the receive listener for the Epson printer so it can react when a print job
 * ends.
 */
@SuppressWarnings("ALL")
public class FrmImpri extends Activity implements ReceiveListener
{
    /**
     * These fields are static, so they are shared by every instance of this activity; opening a
     * second one overwrites the first one's document key.
     */
    private static int piCentro;

    private int piAlbTer;
    private int piAlbEjer;
    private float pdAlbNum;
    private String pcAlbCodigo;
    private boolean plAlbaranCIR = false;

    private TextView tvTitu;
    private TextView tvPedido;
    private LinearLayout lyEmail;
    private Button btnEmail;
    private Button btnSalir;
    private ImageButton imgBT;
    private ImageButton imgEmail;
    private ImageButton imgPDF;
    private ImageButton imgwhats;
    private boolean plSD;
    private GestorBD myBDAdapter;
    private General oGeneral;
    private NEClientes oNECli;
    private GestorGeneral gestorGEN;
    private String pcDatosFirma;
    private String pcDatosPobFirma;

    private static final int DISCONNECT_INTERVAL = 500;
    private String pcNomLogo;
    private String pcNomLogoPie;
    private String pcNomFac;
    private String pcCarpetaDest;
    private GestorCliente gestorCLI;
    private GestorNECli gestorNECLI;
    private AlbCirCab oAlbCab;
    private GestorPedCAB gesPedCAB;
    private PedidosLin oPedLin;
    private AlbCirLin oAlbLin;
    private GestorPedLIN gesPedLIN;
    private GestorPedIVA gesPedIVA;
    private Agente oAgente;
    private GestorAgente gestorAGE;
    private ClienteModif oCliMod;
    private GestorCliModf gestorCliMod;
    private GestorAlbCirCab gestorAlbCab;
    private GestorAlbCirLin gestorAlbLin;
    public GestorAlmaWWTRZ gestorALMAWWTRZ;
    private AlmaWWTRZ oAlmaWWTRZ;
    private GestorSerie gestorSERIE;
    private Series oSerie;
    private GestorTmpImp gestorIMP;
    private int piNCliDE;
    private int piComaCan;
    private int piComaPre;
    private int piComaDto;
    private float pdDtoG;
    private float pdTOTSUB;
    private float pdTOTAL;
    private Font arial15;
    private Integer piRetardoBTli;
    private Thread hThread;

    private boolean plResul = false;
    private boolean plModFiscal = false;
    private boolean plOrdenImp = false;
    private int iImpresora = 0;
    /**
     * Fixed at 50 entries, like pcWL and piWLIN; an index of 50 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] piLinporPag = new int[50];
    private int piHuecoG = 0;
    private String pcDirEpson = "";

    /**
     * Static, so a single Epson printer object is shared by all instances of this screen.
     */
    public static Printer mPrinter = null;
    private Dialog customDialog = null;
    private Dialog customDialogCopias = null;
    private Dialog customDialogRGPD = null;

    private String pcWTITU = "";
    private String pcDocuCAB = "";
    private String pcTipoDoc = "";
    private int piXXCab;
    private int piXXLin;
    private int piXXPie;
    private int piXXLibre;
    private int piXXCorte;
    private int piUSUTip;
    private int piUSUTipAgru;
    private boolean plUSUSepCan;
    private boolean plUSULotSub;
    private boolean plUSUImpPress;
    private boolean plK419 = false;
    private final int[] piWLIN = new int[50];
    private ProgressDialog progress;
    private ProgressDialog progress2;
    private boolean plPDF = false;
    private boolean plWhatsapp = false;
    private CPCLPrinter cpclPrinter;
    private BluetoothPort bluetoothPort;
    private ESCPOSPrinter escposPrinter;
    private boolean plBT = false;
    private boolean plBtPDF = false;
    private Handler handler = null;


    BluetoothAdapter mBluetoothAdapter;
    BluetoothDevice mmDevice;
    InputStream mmInputStream;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    int counter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Every step below sits in one try, so a missing extra, a short settings string or a
        // non-numeric terminal ends in the single "ERROR 2" toast and the screen stays open.
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.pantalla_impri);
            progress = new ProgressDialog(this);
            progress2 = new ProgressDialog(this);
            Bundle bundle = this.getIntent().getExtras();
            pcPedido = bundle.getString("Pedido");
            piEjer = bundle.getInt("Ejercicio");
            pcSerie = bundle.getString("Serie");
            piCentro = bundle.getInt("Centro");
            pcEmisor = bundle.getString("Terminal");
            pdNumero = bundle.getFloat("Numero");
            plAlbaranCIR = bundle.getBoolean("lAlbCir");
            pcAlbCodigo = bundle.getString("AlbCodigo");
            piAlbEjer = bundle.getInt("AlbEjer");
            piAlbTer = bundle.getInt("AlbTer");
            pdAlbNum = bundle.getFloat("AlbNum");

            tvTitu = (TextView) findViewById(R.id.tvTitu);
            tvPedido = (TextView) findViewById(R.id.tvpedido);
            etReceptor = (EditText) findViewById(R.id.etreceptor);
            etAsunto = (EditText) findViewById(R.id.etasunto);
            etMensaje = (EditText) findViewById(R.id.etMensaje);
            lyEmail = (LinearLayout) findViewById(R.id.lyEmail);

            btnSalir = (Button) findViewById(R.id.btnSalir);
            btnSalir.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // While a print is in progress, leaving goes through a confirmation dialog
                    // instead of exiting at once.
                    if (plImprimiendo)
                    {
                        DialogoAviso("Fin Impresion", "\u00bf" + "Impresion Correcta?", "", true, true, true);
                    }
                    else
                    {
                        Salida();
                    }
                }
            });

            imgBT = (ImageButton) findViewById(R.id.imgBt);
            imgBT.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Choosing Bluetooth hides the other outputs, so only one kind of output runs
                    // for this document.
                    imgEmail.setVisibility(View.GONE);
                    imgPDF.setVisibility(View.GONE);
                    plBT  = true;
                    CargaParametros();
                    new Hilo().execute();
                    // Disabled after the task is started so a second tap cannot start a second
                    // print task.
                    imgBT.setEnabled(false);
                }
            });
            imgEmail = (ImageButton) findViewById(R.id.imgmail);
            imgEmail.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // The flag is set before the path check, so it stays true even when the file
                    // cannot be created.
                    plPDF = true;
                    if (CargaPath()) {
                        imgBT.setVisibility(View.GONE);
                        imgEmail.setEnabled(false);
                        imgPDF.setVisibility(View.GONE);
                        CargaParametros();
                        new Hilo().execute();
                    } else {
                        AvisoSale("Creacion PDF", "ERROR: No puedo crear fichero.", "");
                    }
                }
            });
            imgPDF = (ImageButton) findViewById(R.id.imgpdf);
            imgPDF.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    plPDF = true;
                    // Same as email, but it also marks that the PDF was asked for from the PDF
                    // button, and it uses the path built by CargaPathbtPDF.
                    plBtPDF = true;
                    if (CargaPathbtPDF())
                    {
                        imgBT.setVisibility(View.GONE);
                        imgEmail.setVisibility(View.GONE);
                        imgPDF.setEnabled(false);
                        CargaParametros();
                        new Hilo().execute();
                    }
                    else
                    {
                        AvisoSale("Creacion PDF", "ERROR: No puedo crear fichero.", "");
                    }
                }
            });
            btnEmail = (Button) findViewById(R.id.btAceptar);
            btnEmail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SendEmail();
                    // The screen closes right after the send request, whatever its result.
                    finish();
                }
            });
            lyEmail.setVisibility(View.GONE);
            imgwhats= (ImageButton) findViewById(R.id.imgwhats);
            // Hidden at start, so the WhatsApp output is only reachable if something later makes
            // this button visible.
            imgwhats.setVisibility(View.GONE);
            imgwhats.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    plWhatsapp=true;
                    if (CargaPath())
                    {
                        imgBT.setVisibility(View.GONE);
                        imgEmail.setVisibility(View.GONE);
                        imgPDF.setVisibility(View.GONE);
                        CargaParametros();
                        new Hilo().execute();
                    }
                    else
                    {
                        AvisoSale("Creacion PDF", "ERROR: No puedo crear fichero.", "");
                    }
                }
            });

            // Parameters are read before the database is opened; every later step needs the
            // database and the general and agent records.
            leeParametros();
            if (AbrirBD())
            {

                CargaRetardoBT();
                CargaGestores();
                if (CargaGenerales())
                {
                    if (CargaAgente())
                    {
                        mContext = getApplicationContext();
                        // Decimal places for lines come from the character at index 30 of
                        // getVarios() and never drop below 2: a "0" or "1" becomes 2, a "3" stays
                        // 3.
                        piDeciLin = StringToInteger(oGeneral.getVarios().substring(30, 31));
                        if (piDeciLin < 2)
                        {
                            piDeciLin = 2;
                        }
                        // Only ever set to true here, so it keeps its default of false when this
                        // flag is not "1".
                        if (oAgente.getVAR().substring(25, 26).trim().equals("1"))
                        {
                            plModFiscal = true;
                        }
                        // Unlike the other flags, this string is trimmed before the index is
                        // taken, so leading blanks in getFun() change which character index 17
                        // reads.
                        if (oGeneral.getFun().trim().substring(17, 18).equals("1"))
                        {
                            plGasoleos = true;
                        }
                        else
                        {
                            plGasoleos = false;
                        }
                        // An albarán skips the order lookup and goes straight to Bluetooth
                        // printing. performClick runs the listener at once, so the print task has
                        // already started before the code is shown.
                        if (plAlbaranCIR)
                        {
                            imgBT.performClick();
                            tvPedido.setText(pcAlbCodigo);
                        }
                        else
                        {
                            // Integer.parseInt throws on a null or non-numeric terminal, which
                            // ends in the outer catch.
                            if (leePedido(pcPedido, piEjer, pcSerie, piCentro, Integer.parseInt(pcEmisor), pdNumero))
                            {
                                pcCli = oPedCab.getCliente();
                                piDE = oPedCab.getDE();
                                // This client code leads to a separate path for new clients before
                                // the client is loaded.
                                if (pcCli.trim().equals("NUEVO CLIE"))
                                {
                                    plSWFR = true;
                                    nuevoCliPD();
                                }
                                // An invoice needs a TBAI QR code when the general setting requires it
                                boolean tbaiOk = true;
                                if (oPedCab.getDocDoc().trim().equals("Factura"))
                                {
                                    if (oGeneral.getcVar2().substring(40, 41).equals("1"))
                                    {
                                        // A blank result, after trimming, means the invoice has no
                                        // QR code, and the screen then refuses to print it.
                                        // Documents that are not invoices always pass.
                                        if (gesPedCAB.ExisteQR(oPedCab.getEje(), oPedCab.getSerie(), oPedCab.getCentro(), oPedCab.getTermi(), oPedCab.getNumero(), this).trim().equals(""))
                                        {
                                            tbaiOk = false;
                                        }
                                    }
                                }
                                if (CargaCliente())
                                {
                                    if (tbaiOk)
                                    {
                                        // A non-blank supplier code makes the NE client record
                                        // mandatory; without it the screen exits with a message.
                                        if (!oPedCab.getProveedor().trim().equals(""))
                                        {
                                            if (!CargaCliNE())
                                            {
                                                AvisoSale("No existe Cliente NE", "", "");
                                            }
                                            else
                                            {
                                                Pantalla();
                                                initializeObject();
                                                // When this start setting is off, printing starts on
                                                // its own. When it is on, the user picks the output
                                                // with the buttons.
                                                if (!FrmStart.lshSiPDF)
                                                {
                                                    imgBT.performClick();
                                                }
                                            }
                                        }
                                        else
                                        {
                                            Pantalla();
                                            initializeObject();
                                            if (!FrmStart.lshSiPDF)
                                            {
                                                imgBT.performClick();
                                            }
                                        }
                                    }
                                    else
                                    {
                                        AvisoSale("No existe Codigo TBAI", "", "");
                                    }
                                }
                                else
                                {
                                    AvisoSale("No existe Cliente", "", "");
                                }
                            }
                            else
                            {
                                AvisoSale("No existe Documento", "", "");
                            }
                        }
                    }
                    else
                    {
                        AvisoSale("Error cargando datos agente", "", "");
                    }
                }
            }
            else
            {
                AvisoSale("No existe Base de Datos", "", "");
            }
        }
        catch(Exception e){   Toast.makeText(this, "ERROR 2:" + e.getMessage(), Toast.LENGTH_LONG).show(); }
    }

    /**
     * Called by the Epson SDK when a job finishes; the SDK does not call it on the UI thread,
     * hence runOnUiThread.
     */
    @Override
    public void onPtrReceive(Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public synchronized void run()
            {
                // Warnings touch the views, so they are shown on the UI thread.
                dispPrinterWarnings(status);
                // The disconnect runs on its own thread so the UI thread is not held while the
                // printer connection closes.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        disconnectPrinter();
                    }
                }).start();
            }
        });
    }

    /**
     * Opens a chat link with preset text. URLEncoder uses form encoding, so spaces in the text
     * become "+".
     */
    private void envioWha() throws UnsupportedEncodingException {

        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String conMen= "HOLA";
        String url = "https://api.whatsapp.com/send?phone="+ "+34600000000" +"&text=" + URLEncoder.encode(conMen, "UTF-8");


        intent.setPackage("com.whatsapp");
        intent.setData(Uri.parse(url));
        // If no installed app can handle the link, nothing happens and the user sees no message.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent);
        }


    }

    private void enviofoto() {

        String pcPathBD = MdShared.FormaPathBD(this);
        File file = new File(pcPathBD+"pipas.JPG");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 decodes the image at half its width and half its height, one quarter
        // of the pixels, to save memory.
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),options);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

String pack="com.whatsapp";
        intent.setPackage(pack);
        // insertImage writes the bitmap into the shared media store, so every call adds one more
        // image to the device gallery.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "T\u00edtulo", null)));
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            ex.printStackTrace();
        }

    }

    private void EnvioArtchivo(String NumFac ){

        // Called first so the PDF path fields are set before this method builds its own paths.
        CargaPathbtPDF();

        String pcPath = MdShared.FormaPathBD(this) + "Files/";
        String NombreArchivoAdj= NumFac+".pdf";
        File archivoAdjunto = new File(pcPath + NombreArchivoAdj);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");

        // This targets a different package than the other WhatsApp methods, so only that app can
        // receive the PDF.
        String pack= "com.whatsapp.w4b";

        intent.setPackage(pack);


        String rutaArchivoAdjunto = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/MiBaseDeDatos/").getAbsolutePath()+ "/" + NombreArchivoAdj;
        File archivoAdjuntoPrueba=new File(pcNomFac);
        // The Uri is parsed from a bare file path, so it has no scheme.
        Uri pdfUri = Uri.parse(rutaArchivoAdjunto);

        intent.putExtra(Intent.EXTRA_STREAM, pdfUri);


        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            ex.printStackTrace();
        }

    }

    private void openWhatsApp() {

        // The install check comes first, so the send intent is only tried when the package exists.
        if(whatsappInstalledOrNot("com.whatsapp"))
    {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // setAction replaces the ACTION_MAIN given to the constructor, so the intent is sent
            // as ACTION_SEND.
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "HOLA Q TAL");
            String toNumber = "+34600000000" ;
            // The "jid" extra names the chat as the number followed by the server suffix.
            intent.putExtra("jid", toNumber + "@s.whatsapp.net");
            intent.setPackage("com.whatsapp");
            startActivity(intent);
        } catch(Exception e) {
            Toast.makeText(this, "Error/n"+ e.toString(), Toast.LENGTH_SHORT).show();
        }
    } else {
        // If the app is missing, the store page for it is opened. This startActivity is outside
        // the try.
        Uri uri = Uri.parse("market://details?id=com.whatsapp");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
        Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        startActivity(goToMarket);
    }
}



    /**
     * The argument is a package name despite the parameter name. The result is false only when the
     * package manager reports the name as not found.
     */
    private boolean whatsappInstalledOrNot(String uri)
    {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
    /**
     * A paired device is chosen when its name contains any of these entries, and the first bonded
     * device that matches is the one used. Separately, "K419_6688" sets plK419 and "SW_" sets
     * plDravalorGrande; findBT checks both against the device name on their own, so moving entries
     * within the array does not change those flags.
     */
    private static String[] pcTiposBT = {"BT-PTR", "BT-200", "BT-100", "BT230", "BT220", "XXXXJ", "Mobile Printer",
            "MOVILGES RV003141", "PANBT260-V2", "PANBT260", "PANBT", "TM-P20", "SW_", "K419_6688"};

    /**
     * This delay is passed to Retardo before each Bluetooth step in findBT and openBT.
     * piRetardoBTli is loaded alongside it.
     */
    private Integer piRetardoBT;

    /**
     * Carga los retardos configurados para la impresion bluetooth
     * */
    public void CargaRetardoBT() {
        // Keys that are missing from "parametros" give 0, which means no delay.
        SharedPreferences prefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);

        piRetardoBT = prefs.getInt("retardobt",0);

        piRetardoBTli = prefs.getInt("retardobtli",0);

        return;
    }

    private void CargaDatos() {

        try {
            String tmpPais;

            // getcVar2() must be at least 43 characters long. A shorter value throws here, and the
            // catch reports "Error cargando Datos".
            tmpPais = oGeneral.getcVar2().substring(42, 43);

            if (tmpPais.equals("1")) {
                pdDtoG = 0;
                DtoGlobal();
            }

            // Each chain loads Cabecera, then Cuerpo, then Pie, and stops at the first failure,
            // reporting the stage that failed. TestOcupa is reached only after all three load.
            // When plAlbaranCIR is set, loading is skipped and TestOcupa runs directly. A printer
            // value outside 1 to 4 without PDF or WhatsApp does nothing.
            if ((oAgente.getImpresora() == 1) || plPDF || plWhatsapp) {

                if (plAlbaranCIR) {
                    TestOcupa();
                } else {
                    if (pcShLicencia.trim().equals("HIE")) {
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
                }

            } else if ((oAgente.getImpresora() == 2) || (oAgente.getImpresora() == 3)) {

                // findBT sets plDravalorGrande only when printer is 3. Printer 2 therefore keeps its
                // initial false and takes the CargaCABE2 chain.
                if (plDravalorGrande) {
                    if(CargaCABE1()) {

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

        } catch (Exception e) {

            AvisoSale("Error cargando Datos", "", "");

        }

        return;
    }

    /**
     * Muestra tipo y numero del documento a imprimir y prepara los datos de cabecera y el total
     * */
    private void Pantalla(){
        String docDoc;

        try {
            docDoc = oPedCab.getDocDoc();

            if(oPedCab.getTipoDoc().trim().equals("V")){
                docDoc = docDoc + " Venta";
            } else {
                docDoc = docDoc + " Devolucion";
            }

            tvTitu.setText(docDoc);
            tvPedido.setText(oPedCab.getPedido());

            // getFun() must be at least 13 characters long, otherwise the catch reports "Error
            // cargando documento".
            pcTipoTRZ = oGeneral.getFun().substring(12,13);

            if(oPedCab.getDos().trim().equals("1")){
                pcDos = "1";
            }

            // "NUEVO CLIE" marks a client that is not on file. plSWFR then skips TienePropios and
            // the per-client flags read from getCliSW, so pcFValorada stays "1" for Albaran and
            // Pedido.
            if (oPedCab.getCliente().trim().equals("NUEVO CLIE")) {
                plSWFR=true;
            }

            if ((!plSWFR)) {
                plPropios = TienePropios(pcCli,piDE);
            }

            // POR DOCUMENTO
            if(oPedCab.getDocDoc().trim().equals("Factura")){
                pcFValorada = "1";
                pcDocuCAB = "FAC.VENTA";
                if(oPedCab.getTipoDoc().trim().equals("D"))
                    pcDocuCAB = "FAC.DEVOL";
            }
            if(oPedCab.getDocDoc().trim().equals("Albaran")){
                pcFValorada = "1";
                if (!plSWFR) {
                    // The Albaran flag is read from getCliSW index 10, or index 11 when pcDos is
                    // "1". Pedido uses indexes 12 and 13 in the same way.
                    pcFValorada = oCliente.getCliSW().substring(10,11);
                    if (pcDos.trim().equals("1")) {
                        pcFValorada = oCliente.getCliSW().substring(11,12);
                    }
                }
                pcDocuCAB = "ALB.VENTA";
                if(oPedCab.getTipoDoc().trim().equals("D"))
                    pcDocuCAB = "ALB.DEVOL";
            }
            if(oPedCab.getDocDoc().trim().equals("Nota Entrega")){
                pcFValorada = "0";
                pcFValorada = oNECli.getImpValorada();
                pcDocuCAB = "N.ENTREGA";
                if(oPedCab.getTipoDoc().trim().equals("D"))
                    pcDocuCAB = "N.DEVOLUC";
            }

            // A Pedido with an empty proveedor is a client order. Otherwise it is printed as
            // PED.NOTA and its valued flag comes from oNECli.
            if(oPedCab.getDocDoc().trim().equals("Pedido")){
                if(oPedCab.getProveedor().trim().equals("")) {
                    pcFValorada = "1";
                    if (!plSWFR) {
                        pcFValorada = oCliente.getCliSW().substring(12,13);

                        if ((pcShLicencia.trim().equals("MOR")) && (pcEmisor.trim().equals("99"))){
                            pcFValorada = "1";
                        }

                        // This check runs after the MOR/99 override, so a pcDos of "1" takes
                        // precedence over the forced "1".
                        if (pcDos.trim().equals("1")) {
                            pcFValorada = oCliente.getCliSW().substring(13,14);
                        }
                    }
                    // Every pcDocuCAB value is exactly 9 characters, with trailing spaces where
                    // needed, so a new value should keep that width.
                    pcDocuCAB = "PEDIDO   ";
                    if(oPedCab.getTipoDoc().trim().equals("D"))
                        pcDocuCAB = "PED.DEVOL";

                } else {
                    pcFValorada = "0";
                    pcFValorada = oNECli.getImpValorada();
                    pcDocuCAB = "PED.NOTA ";

                }
            }

            // The total is rounded to 2 decimals right after TOTALIZA, so everything printed uses
            // the rounded figure.
            pdTOTAL = gesPedIVA.TOTALIZA(pcPedido,piEjer,pcSerie,piCentro,StringToInteger(pcEmisor),pdNumero,oPedCab.getdFinImp(),oPedCab.getFinCiva(),oPedCab.getFinCreq(),oPedCab.getFianza());
            pdTOTAL = MdShared.Redondea(pdTOTAL,2);
        } catch (Exception e) {
            AvisoSale("Error cargando documento", "", "");
        }

        return ;
    }

    private void CargaParametros() {

        try {

            // gestorIMP.Acera runs only when plAlbaranCIR is false, in every branch that calls it.
            if (oAgente.getImpresora() == 1) {

                if (pcShLicencia.trim().equals("HIE")) {
                    CargaParamCAB2();
                    CargaParamUSU();
                    CargaParamLIN();
                    if (!plAlbaranCIR) {
                        gestorIMP.Acera();
                    }
                } else {
                    if (!plAlbaranCIR) {
                        CargaParamCAB();
                    }
                    CargaParamUSU();
                    CargaParamLIN();
                    if (!plAlbaranCIR) {
                        gestorIMP.Acera();
                    }
                }

            } else if (((oAgente.getImpresora() != 2) && (oAgente.getImpresora() != 3) && (oAgente.getImpresora() != 4))
                    || (plPDF && plWhatsapp)) {

                if ((oAgente.getImpresora() == 2) || ((oAgente.getImpresora() == 3) && (plPDF || plWhatsapp))) {
                    CargaParamCAB();
                    CargaParamUSU();
                    CargaParamLIN();
                    if (!plAlbaranCIR) {
                        gestorIMP.Acera();
                    }
                }

            } else {

                // plDravalorGrande selects CargaParamCAB for the device whose name contains "SW_" and
                // CargaParamCAB2 for the other Dravalor models.
                if (plDravalorGrande) {
                    if (!plAlbaranCIR) {
                        CargaParamCAB();
                    }
                    CargaParamUSU();
                    CargaParamLIN();
                } else {
                    if (!plAlbaranCIR) {
                        CargaParamCAB2();
                    }
                    CargaParamUSU();
                    CargaParamLIN();
                }

                if (!plAlbaranCIR) {
                    gestorIMP.Acera();
                }

            }

        } catch (Exception e) {
            AvisoSale("Error cargando ParamCABUSULIN","","");
        }

        return;
    }

    private void ImpresionBT() {

        try{
            piERROR_CODE = 0;

            piERROR_CODE = 0;

            pcERROR_MENS = "";

            if(!TestPlof()){
                // findBT and openBT must already have set plFind and plOpen. If either is false,
                // nothing is sent and nothing is shown here; the reason stays in piERROR_CODE and
                // pcERROR_MENS.
                if(plFind && plOpen){
                    // INICIAR LA "RECEPCION" DE DATOS ENVIADOS AL MOVIL DESDE LA IMPRESORA
                    if(oAgente.getImpresora() != 3){
                        beginListenForData();
                    }
                    if(oAgente.getImpresora() == 1){
                        // The "HIE" licence sends through runPrintReceiptSequence even on printer
                        // 1. This matches CargaDatos, which loads Epson-format data for that
                        // licence.
                        if (pcShLicencia.trim().equals("HIE")) {
                            runPrintReceiptSequence();
                        } else if (plAlbaranCIR) {
                            new ImpriALBBT().execute();
                        } else {
                            if (plK419) {
                                new ImprimiendoBT_1().execute();
                            }else{
                                new ImprimiendoBT().execute();
                            }
                        }
                    }else if(oAgente.getImpresora() == 2){
                        new ImprimiendoBT2().execute();
                        // iImpresora records the printer type so copias() relaunches the same
                        // print task for each copy.
                        iImpresora = 2;
                        copias();
                    }else if(oAgente.getImpresora() == 3){ // Dravalor
                        if (plDravalorGrande) {
                            new ImprimiendoBT3_1().execute();
                            iImpresora = 3;
                            copias();
                        } else {
                            new ImprimiendoBT3().execute();
                            iImpresora = 3;
                            copias();
                        }
                    }else if(oAgente.getImpresora() == 4){ // EPSON
                        runPrintReceiptSequence();
                    }
                }
            }else{
                AvisoSale("((((ERROR GRABACION DOCUMENTO )))","Modifique documento","desde Documentos recogidos");
            }

        }catch (Exception e) {
            Toast.makeText(FrmImpri.this, "Error al conectar con la impresora",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The copy count is one digit of oAgente.getCOP(): index 0 for Pedido, 1 for Factura and
     * Albaran, 2 for Nota Entrega. For example, COP "213" gives 2 copies of a Pedido, 1 of a
     * Factura or Albaran, and 3 of a Nota Entrega. A non-digit makes parseInt throw, which ends in
     * "Error en Copias". An empty or unmatched pcTipoDoc gives 0 copies, so the loop is skipped
     * and only the final dialog appears.
     */
    private void copias() {

        try {

            Integer ziCOP = 0;
            String zcCOP = "";

            plPrimeracopia = true;

            if (!pcTipoDoc.equals("")) {

                if(pcTipoDoc.equals("Pedido")){
                    zcCOP = oAgente.getCOP().substring(0,1);
                    ziCOP = Integer.parseInt(zcCOP);
                }

                if(pcTipoDoc.equals("Factura")){
                    zcCOP = oAgente.getCOP().substring(1,2);
                    ziCOP = Integer.parseInt(zcCOP);
                }

                if(pcTipoDoc.equals("Albaran")){
                    zcCOP = oAgente.getCOP().substring(1,2);
                    ziCOP = Integer.parseInt(zcCOP);
                }

                if(pcTipoDoc.equals("Nota Entrega")){
                    zcCOP = oAgente.getCOP().substring(2,3);
                    ziCOP = Integer.parseInt(zcCOP);
                }

            } else {

                ziCOP = 0;

            }

            // piresto starts at the full count and drops by one per pass, so each dialog is told
            // how many copies remain.
            int piresto = ziCOP;
            boolean plsalecopias = false;

            for (int i = 0; i < ziCOP; i++) {

                DialogoCopias("Copias","¿Desea imprimir copia?","",true,true,true,piresto);

                if (plResul == true) {

                    if (iImpresora == 1) {

                        if(plK419){
                            new ImprimiendoBT_1().execute();
                        }else{
                            new ImprimiendoBT().execute();
                        }
                    }

                    if (iImpresora == 2) {
                        new ImprimiendoBT2().execute();
                    }

                    if (iImpresora == 3) {
                        if (plDravalorGrande) {
                            new ImprimiendoBT3_1().execute();
                        } else {
                            new ImprimiendoBT3().execute();
                        }
                    }

                } else {
                    plsalecopias = true;
                    // Setting i to ziCOP ends the loop after this pass. plsalecopias then stops
                    // the final dialog from being shown a second time.
                    i = ziCOP;
                    DialogoAviso("Fin Impresion","¿Impresion correcta?","",true,true,true);
                }

                piresto = piresto - 1;
            }

            if (plsalecopias == false) {
                DialogoAviso("Fin Impresion","¿Impresion correcta?","",true,true,true);
            }

        } catch (Exception e) {
            Toast.makeText(FrmImpri.this,"Error en Copias",Toast.LENGTH_LONG).show();

        }

    }

    private void copias1() {

        try {

            Integer ziCOP = 0;
            String zcCOP = "";

            plPrimeracopia = true;

            if (!pcTipoDoc.equals("")) {

                if(pcTipoDoc.equals("Pedido")){
                    zcCOP = oAgente.getCOP().substring(0,1);
                    ziCOP = Integer.parseInt(zcCOP);
                }

                if(pcTipoDoc.equals("Factura")){
                    zcCOP = oAgente.getCOP().substring(1,2);
                    ziCOP = Integer.parseInt(zcCOP);
                }

                if(pcTipoDoc.equals("Albaran")){
                    zcCOP = oAgente.getCOP().substring(1,2);
                    ziCOP = Integer.parseInt(zcCOP);
                }

                if(pcTipoDoc.equals("Nota Entrega")){
                    zcCOP = oAgente.getCOP().substring(2,3);
                    ziCOP = Integer.parseInt(zcCOP);
                }

            } else {

                ziCOP = 0;

            }

            if (ziCOP > 0) {

                int piresto = ziCOP;
                boolean plsalecopias = false;

                for (int i = 0; i < ziCOP; i++) {

                    DialogoCopias("Copias","¿Desea imprimir copia?","",true,true,true,piresto);

                    if (plResul == true) {

                        // Each copy closes the streams and the socket and then finds and opens the
                        // device again, so every copy is sent over a fresh connection.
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

                        // From here on, every Bluetooth step in this activity runs with no delay,
                        // including later findBT and openBT calls.
                        piRetardoBT = 0;

                        plFind = findBT();

                        if(plFind){

                            plOpen = openBT();

                            if(plOpen){
                                beginListenForData();
                                new ImprimiendoBT().execute();
                            }else{
                                AvisoSale("ERROR IMPRESION", "No puede establecer conexion", "");
                            }

                        }else{
                            AvisoSale("ERROR IMPRESION", "No se encuentra dispositivo", "");
                        }

                    } else {
                        plsalecopias = true;
                        i = ziCOP;
                        // Declining a copy here goes to Salida instead of the "Impresion correcta"
                        // dialog.
                        Salida();
                    }

                    piresto = piresto - 1;
                }

                if (plsalecopias == false) {
                    DialogoAviso("Fin Impresion","¿Impresion correcta?","",true,true,true);
                }

            } else {
                DialogoAviso("Fin Impresion","¿ Impresion correcta?","",true,true,true);
            }

        } catch (Exception e) {
            Toast.makeText(FrmImpri.this,"Error en Copias",Toast.LENGTH_LONG).show();

        }

    }

    private void copiasDravalor() {

        try {

            Integer ziCOP = 0;
            String zcCOP = "";

            plPrimeracopia = true;

            if (!pcTipoDoc.equals("")) {

                if(pcTipoDoc.equals("Pedido")){
                    zcCOP = oAgente.getCOP().substring(0,1);
                    ziCOP = Integer.parseInt(zcCOP);
                }

                if(pcTipoDoc.equals("Factura")){
                    zcCOP = oAgente.getCOP().substring(1,2);
                    ziCOP = Integer.parseInt(zcCOP);
                }

                if(pcTipoDoc.equals("Albaran")){
                    zcCOP = oAgente.getCOP().substring(1,2);
                    ziCOP = Integer.parseInt(zcCOP);
                }

                if(pcTipoDoc.equals("Nota Entrega")){
                    zcCOP = oAgente.getCOP().substring(2,3);
                    ziCOP = Integer.parseInt(zcCOP);
                }

            }

            // Se ofrece una sola copia
            ziCOP = 1;

            int piresto = ziCOP;
            boolean plsalecopias = false;

            for (int i = 0; i < ziCOP; i++) {

                DialogoCopias("Copias","¿Desea imprimir copia?","",true,true,true,piresto);

                if (plResul == true) {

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

                    // Besides the RFCOMM socket, the Dravalor port is also disconnected before
                    // reconnecting.
                    if (bluetoothPort != null) {
                        bluetoothPort.disconnect();
                    }

                    piRetardoBT = 0;

                    plFind = findBT();

                    if(plFind){

                        plOpen = openBT();

                        if(plOpen){
                            beginListenForData();
                            new ImprimiendoBT3_1().execute();
                        }else{
                            AvisoSale("ERROR IMPRESION", "No puede establecer conexion", "");
                        }

                    }else{
                        AvisoSale("ERROR IMPRESION", "No se encuentra dispositivo", "");
                    }
                } else {
                    plsalecopias = true;
                    i = ziCOP;
                    Salida();
                }

                piresto = piresto - 1;
            }

            if (plsalecopias == false) {
                DialogoAviso("Fin Impresion","¿Impresion correcta?","",true,true,true);
            }

        } catch (Exception e) {
            Toast.makeText(FrmImpri.this,"Error en Copias",Toast.LENGTH_LONG).show();
        }

    }

    private boolean findBT() {

        boolean llEncontrado = false;

        try {

            Retardo(piRetardoBT);

            if ((oAgente.getImpresora() == 3)) {
                bluetoothPort = BluetoothPort.getInstance();
            }

            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (mBluetoothAdapter == null) {
                piERROR_CODE = 1;

                pcERROR_MENS = "No bluetooth adapter available";

            } else {

                // startActivityForResult does not wait for the user. The bonded-device list is
                // read right away with whatever state the adapter has at that moment.
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBluetooth = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetooth, 0);
                }

                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
                        .getBondedDevices();

                Retardo(piRetardoBT);

                // With no bonded devices this returns false and leaves piERROR_CODE unchanged.
                // Code 2 is set only when bonded devices exist but none match. The codes here are
                // 1 (no adapter), 2 (no match), 3 (null, for example a device with no name) and 4
                // (anything else); openBT continues with 5 and 6.
                if (pairedDevices.size() > 0) {

                    for (BluetoothDevice device : pairedDevices) {
                        device.getName();

                        if (!llEncontrado) {

                            for (int i = 0; i < pcTiposBT.length; i++) {

                                Retardo(piRetardoBT);

                                String pcDispositivo = pcTiposBT[i];

                                if (device.getName().indexOf(pcDispositivo) != -1) {
                                    mmDevice = device;

                                    // "BT:" followed by the device's hardware address, the
                                    // connection target used for the Epson path.
                                    pcDirEpson = "BT:" + mmDevice.getAddress() + "";

                                    if (device.getName().indexOf("K419_6688") != -1) {
                                        plK419 = true;
                                    } else {
                                        plK419 = false;
                                    }
                                    // For printer 3 the parameters are loaded and the Dravalor port
                                    // is connected as soon as a device matches, before openBT
                                    // runs. CargaParametros comes after plDravalorGrande is set, so
                                    // its branch reflects the device just found.
                                    if ((oAgente.getImpresora() == 3)) {
                                        if (device.getName().indexOf("SW_") != -1) {
                                            plDravalorGrande = true;
                                        } else {
                                            plDravalorGrande = false;
                                        }
                                        CargaParametros();
                                        bluetoothPort.connect(mmDevice);
                                    }
                                    llEncontrado = true;
                                    break;
                                }

                            }

                        }

                    }

                    if (!llEncontrado) {
                        piERROR_CODE = 2;
                        pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
                    }

                    // This thread starts whenever printer is 3 and there is at least one bonded
                    // device, even if none of them matched.
                    if ((oAgente.getImpresora() == 3)) {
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

        return llEncontrado;

    }

    private boolean openBT() {

        try {

            Retardo(piRetardoBT);

            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            // Standard SerialPortService ID

            // ABRE EL SOCKET
            try {
                // If creation throws, mmSocket keeps its previous value. If that value is null,
                // isConnected throws below and the method returns false with code 5.
                if (mmSocket != null) { mmSocket.close(); }
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            } catch (Exception e) {

            }

            Retardo(piRetardoBT);

            // A socket that is still connected is closed first, so connect() always starts from a
            // closed socket.
            if (mmSocket.isConnected()) {
                mmSocket.close();
            }

            // Connect the device through the socket.
            // This will block
            // until it succeeds or throws an exception
            try {

                mmSocket.connect();

                // ESTABLECER EL FLUJO DE DATOS. ENVIAR Y RECIBIR.
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();
            } catch (IOException firstE) {
                try {
                    mmSocket.close();
                    mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                    mmSocket.connect();

                    mmOutputStream = mmSocket.getOutputStream();
                    mmInputStream = mmSocket.getInputStream();
                } catch (Exception e) {
                    pcERROR_MENS = "Abriendo Dispositivo " + firstE.getMessage();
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

    //<editor-fold defaultstate="collapsed" desc="Atributos">
    private SQLiteDatabase db;
    private int piDE,piUSUCan,piUSUCod,piUSUDto,piUSUDes,piUSUImp,piUSUPre,piUSULot,piUSUAgru;
    private Font arial,arialSmall,arial20;

    private EditText etReceptor,etAsunto,etMensaje;

    // Bluetooth
    BluetoothSocket mmSocket;
    /**
     * volatile because it is written by closeBT and by the worker, and read by the worker loop on
     * another thread.
     */
    volatile boolean stopWorker;
    

    //<editor-fold defaultstate="collapsed" desc="Cerramos Buletooth">
    void closeBT() throws IOException
    {
        try {
            // Set before closing the streams so the worker loop stops polling. If a stream is
            // still null, the NullPointerException skips the remaining closes.
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
     }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="SUBRAYADO...SI/NO">
    public void pSUBRASI() throws IOException
    {
        // ESC - n turns underline on with n=1 and off with n=0.
        mmOutputStream.write(27); // ESC
        mmOutputStream.write(45); // -
        mmOutputStream.write(1); // n=1
     }
    public void pSUBRANO() throws IOException
    {
        mmOutputStream.write(27); // ESC
        mmOutputStream.write(45); // -
        mmOutputStream.write(0); // n=0
     }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="DOBLE ALTURA ... SI/NO">
    public void pDOBLESI() throws IOException
    {
        mmOutputStream.write(14);
    }
    //</editor-fold>

    public void pDOBLENO() throws IOException
    {
        mmOutputStream.write(20);
    }

    //<editor-fold defaultstate="collapsed" desc="ALINEADO">
    public void pSALTA(int i) throws IOException
    {
        mmOutputStream.write(27);
        mmOutputStream.write(97);
        // ESC a n selects justification. OutputStream.write keeps only the low 8 bits of i.
        mmOutputStream.write((char) i);
    }

    public void pSALTAFINAL(int i) throws IOException
    {
        if(i > 0) {
            mmOutputStream.write(27);
            mmOutputStream.write(97);
            // Justification is i-1, so i=1 sends ESC a 0, followed by a line of 60 spaces. Nothing
            // is sent when i is 0 or less.
            mmOutputStream.write((char) (i - 1));

            byte[] bytes = (MdShared.Repite(" ", 60) + "\n").getBytes();
            mmOutputStream.write(bytes);
        }
    }
    //</editor-fold>

    // Thread que espera informacion del SpOOL
    //<editor-fold defaultstate="collapsed" desc="beginListenForData Thread">
    void beginListenForData()
    {
        try
        {
            // Handler binds to the calling thread's Looper, so this must run on a thread that has
            // one, such as the UI thread. Otherwise the exception is caught below and no worker
            // starts.
            final Handler handler = new Handler();
            final byte delimiter = 10; // Espera el ENTER - NL

            stopWorker = false;
            plEmpieza = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable()
            {
                public void run()
                {
                    //noinspection InfiniteLoopStatement
                    while(true)
                    {
                        if(Thread.currentThread().isInterrupted() || stopWorker)
                            break;

                        try
                        {
                            // available() is polled in a loop with no sleep, so read() never
                            // blocks and the stopWorker check runs on every pass.
                            int bytesAvailable = mmInputStream.available();
                            if(bytesAvailable > 0)
                            {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for(int i=0;i<bytesAvailable;i++)
                                {
                                    byte b = packetBytes[i];
                                    // A newline (10) ends one reply. Bytes before it are gathered
                                    // in readBuffer, which holds 1024 bytes per line.
                                    if(b == delimiter)
                                    {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer,0,encodedBytes,0,encodedBytes.length);

                                        handler.post(new Runnable()
                                        {
                                            public void run()
                                            {
                                            }
                                        });

                                        readBufferPosition = 0;
                                    }
                                    else
                                    {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            } else {
                                // Once plEmpieza is set, the first poll that finds no pending
                                // bytes ends the thread, flushes the output and closes the
                                // progress dialog.
                                if(plEmpieza) {
                                    stopWorker = true;
                                    mmOutputStream.flush();
                                    progress.dismiss();
                                }
                            }
                        }
                        catch (IOException ex)
                        {
                            // Any read error ends the loop at the next stopWorker check.
                            stopWorker = true;
                        }
                    }
                }
            });

            workerThread.start();
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    //</editor-fold>

    public void Retardo(int piEsperar)
    {
        try {
            // Interruption and any other exception are ignored, and the delay just ends early.
            Thread.sleep(piEsperar);
        } catch (Exception e) {
        }
    }

//    #region EnviarEmail()
    private void EnviarEmail(){
        String Receptor = "";
        Cursor cur;
        String Empresa = "";

        lyEmail.setVisibility(View.VISIBLE);

        if (this.plSWFR) {
            Receptor = oPedCab.getFPed();
        } else {
            cur = db.rawQuery("SELECT * From CLIMAIL " +
                    "where fcEMCod = ? AND " +
                    "fiEMDE = " + this.piDE, new String[]{String.valueOf(this.pcCli)});

            if (cur.moveToFirst()) {
                do {
                    Receptor = cur.getString(3);
                } while (cur.moveToNext());
            }
            cur.close();
        }

        cur = db.rawQuery("SELECT fcGenNomFiscal From GENERAL " +
                "WHERE fiGenCod = 1", null);

        // Only the last row's fiscal name is kept. With no GENERAL row, the subject ends with an
        // empty name.
        if (cur.moveToFirst()) {
            do {
                Empresa = cur.getString(0);
            } while (cur.moveToNext());
        }
        cur.close();

        etReceptor.setText(Receptor.trim());
        etAsunto.setText(oPedCab.getDocDoc() + " " + Empresa.trim());
        etMensaje.setText("Documento contenido en fichero adjunto.");

    }
//    #endregion EnviarEmail()

//    #region AbrirPDF()
    private void AbrirPDF() {
        File file = new File(pcNomFac);

        String cs = "quaritix.app.provider";
        // The authority must match the app's declared FileProvider, and pcNomFac must lie under
        // one of its configured paths, or getUriForFile throws IllegalArgumentException.
        Uri pdfUri = FileProvider.getUriForFile(this, cs, file);

        Intent abrirIntent = new Intent(Intent.ACTION_VIEW);

        abrirIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Lets the PDF viewer read the content URI.
        abrirIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        abrirIntent.setDataAndType(pdfUri,"application/pdf");

        startActivity(abrirIntent);

        // startActivity returns at once, so Salida() runs while the viewer is opening.
        Salida();
    }
//    #endregion AbrirPDF()

    //region SendEmail()
    protected void SendEmail() {
        String Email = etReceptor.getText().toString();
        String[] recipients = {Email};
        Intent intentt = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        intentt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intentt.setType("message/rfc822");
        intentt.putExtra(Intent.EXTRA_EMAIL, recipients);
        intentt.putExtra(Intent.EXTRA_SUBJECT, etAsunto.getText().toString());
        intentt.putExtra(Intent.EXTRA_TEXT, etMensaje.getText().toString());

        Uri pdfUri = FileProvider.getUriForFile(this, "quaritix.app.provider",
                                                new File(pcNomFac));
        intentt.putExtra(Intent.EXTRA_STREAM,pdfUri);

        try {
            // The chooser lets the user pick the mail app. If none can handle the intent, a toast
            // is shown instead.
            startActivity(Intent.createChooser(intentt, "Seleccione gestor email ..."));

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(FrmImpri.this, "No hay ningun gestor email instalado.",
                    Toast.LENGTH_LONG).show();
        }
    }
    //endregion SendEmail()

    private boolean GestionQR() {
        boolean plRet = false;
        String lcDecQR;
        lcDecQR =  gesPedCAB.ExisteQR(oPedCab.getEje(),oPedCab.getSerie(),oPedCab.getCentro(),
                oPedCab.getTermi(),oPedCab.getNumero(),this);

        // True only when ExisteQR returns a non-empty text for this order's key.
        if (!lcDecQR.equals("")) {
            MdShared.QRCodeButton(lcDecQR,this);
            plRet = true;
        }
        return plRet;
    }

    // region CABPDF(int)
    private Element CABPDF(int piPag) {
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorderWidth(0.5F);

        Element pe = TipoDocu();
        PdfPCell cl = createCell(1, 1);
        cl.addElement(pe);
        table.addCell(cl);

        pe = DatosCli();
        cl = createCell(1, 1);
        cl.addElement(pe);
        table.addCell(cl);

        pe = DatosGasoleo();
        cl = createCell(2, 1);
        cl.addElement(pe);
        table.addCell(cl);

        pe = Agente(piPag);
        cl = createCell(2, 1);
        cl.addElement(pe);
        table.addCell(cl);

        // The line-title table spans both columns below the header blocks.
        pe = (PdfPTable) TituLin();
        cl = new PdfPCell((PdfPTable) pe);
        cl.setColspan(2);
        cl.setBorderWidth(0.3F);
        table.addCell(cl);

        return table;
    }
    // endregion CABPDF(int)

    // region ImgPiePDF(int)
    private Element ImgPiePDF(int piPag) throws IOException, BadElementException {
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorderWidth(0.5F);

        PdfPCell cl;

        // region CELDA DE FIRMA
        cl = createCell(1, 1);
        // All sides are zeroed so the signature cell prints without a frame.
        cl.setBorderWidth(0);
        cl.setBorderWidthLeft(0);
        cl.setBorderWidthRight(0);
        cl.setBorderWidthTop(0);
        cl.setBorderWidthBottom(0);

        // The signature file name is built from fixed-width parts. For example empresa "1", piEjer
        // 24, serie "A", centro 5, emisor "3" and número 42 give
        // "001"+"0024"+"A"+"05"+"03"+"42.000000". %f always keeps six decimals, and a locale comma
        // is turned into a dot. A non-numeric cshEmpresa or pcEmisor throws NumberFormatException.
        String lcnom = String.format(Locale.getDefault(), "%03d", Integer.parseInt(FrmStart.cshEmpresa)) +
                String.format(Locale.getDefault(),"%04d",piEjer) + pcSerie +
                String.format(Locale.getDefault(),"%02d",piCentro) +
                String.format(Locale.getDefault(),"%02d",Integer.parseInt(pcEmisor))+
                String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".");


        String lcNFirmaPC = MdShared.RutaFirmas(getApplicationContext()) + lcnom + ".jpg";
        File myFile = new File(lcNFirmaPC);

        leerFirma(lcnom);
        Paragraph paragraph = new Paragraph();

        if (pcDatosFirma != null) {
            paragraph.add(new Phrase("FIRMA:  " + pcDatosFirma + "\n", arial));
            paragraph.add(new Phrase(pcDatosPobFirma + "\n", arial));
            cl.addElement(paragraph);
        }

        // FIRMA ... <INICIO> ***********************************************************************
        File rutaFicheros = new File(MdShared.RutaBD(this.getApplicationContext()));
        File nomArchivo = new File(rutaFicheros,piEjer + pcPedido + ".jpg");

        if (myFile.exists()) {
            Image imgLogo;
            imgLogo = Image.getInstance(lcNFirmaPC);
            imgLogo.scaleAbsolute(100, 100);
            imgLogo.setAlignment(PdfPCell.ALIGN_LEFT);
            cl.addElement(imgLogo);
        }

        // FIRMA ... <FINAL> ***********************************************************************
        table.addCell(cl);
        // endregion CELDA DE FIRMA

        // region CELDA DEL QR
        cl = createCell(1, 1);
        cl.setBorderWidth(0);
        cl.setBorderWidthLeft(0);
        cl.setBorderWidthRight(0);
        cl.setBorderWidthTop(0);
        cl.setBorderWidthBottom(0);

        // Without TBAI text a blank right-aligned line is added instead, so the cell always starts
        // with one line of text.
        if (oPedCab.getcTBAI() != null) {
            Paragraph parTbai = new Paragraph();
            parTbai.add(new Phrase(oPedCab.getcTBAI().trim() + "\n", arial));
            parTbai.setAlignment(PdfPCell.ALIGN_RIGHT);
            cl.addElement(parTbai);
        } else {
            Paragraph parTbai = new Paragraph();
            parTbai.add(new Phrase( "\n", arial));
            parTbai.setAlignment(PdfPCell.ALIGN_RIGHT);
            cl.addElement(parTbai);
        }

        if (this.GestionQR()) {
            String ruta = MdShared.RutaBD(getApplicationContext()) + "QRTBAI.bmp";

            // The QR image is drawn only if the bitmap file exists, even when GestionQR returned
            // true.
            if(new File(ruta).exists()) {
                Image imgQR;
                imgQR = Image.getInstance(ruta);
                imgQR.scaleAbsolute(75, 75);
                imgQR.setAlignment(PdfPCell.ALIGN_RIGHT);
                cl.addElement(imgQR);
            }
        }

        table.addCell(cl);
        // endregion CELDA DEL QR

        return table;
    }
    // endregion ImgPiePDF(int)

    // region LINEAPDF(String, String, String, String, String, String, String, String)
    private Element LINEAPDF(String st1, String st2, String st3, String st4, String st5, String st6,
                             String st7, String st8) {
        // El ancho del descuento depende de si hay importe
        float[] columnWidths = {
            this.piUSUCod==0 ? this.piUSUCod : this.piUSUCod + 4,
            this.piUSUDes==0 ? this.piUSUDes : this.piUSUDes + 4,
            this.piUSULot==0 ? this.piUSULot : this.piUSULot + 4,
            this.piUSUAgru==0 ? this.piUSUAgru : this.piUSUAgru + 4,
            this.piUSUCan==0 ? this.piUSUCan : this.piUSUCan + 4,
            this.piUSUPre==0 ? this.piUSUPre : this.piUSUPre + 4,
            this.piUSUImp==0 ? this.piUSUDto : this.piUSUDto + 4,
            this.piUSUImp==0 ? this.piUSUImp : this.piUSUImp + 4
        };

        // Widths are relative weights. A non-zero user width gets 4 added, and zero stays zero.
        // The discount width tests piUSUImp, not piUSUDto: with piUSUDto 6 it is 10 when piUSUImp
        // is non-zero and 6 when piUSUImp is 0.
        PdfPTable table = new PdfPTable(columnWidths);

        table.setWidthPercentage(100);

        PdfPCell Cellcod = new PdfPCell(new Paragraph(st1, arial));
        Cellcod.setBorderWidth(0);
        Cellcod.setBorderWidthLeft(0);
        Cellcod.setBorderWidthRight(0);
        Cellcod.setBorderWidthTop(0);
        Cellcod.setBorderWidthBottom(0);
        Cellcod.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        table.addCell(Cellcod);

        PdfPCell CellDesc = new PdfPCell(new Paragraph(st2, arial));
        CellDesc.setBorderWidth(0);
        CellDesc.setBorderWidthLeft(0);
        CellDesc.setBorderWidthRight(0);
        CellDesc.setBorderWidthTop(0);
        CellDesc.setBorderWidthBottom(0);
        CellDesc.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        table.addCell(CellDesc);

        // Cells are added left to right in the order st1, st2, st8, st4, st3, st5, st6, st7, the
        // order of the title row, so st8 fills the third column, the one sized by piUSULot.
        PdfPCell CellLot = new PdfPCell(new Paragraph(st8, arial));
        CellLot.setBorderWidth(0);
        CellLot.setBorderWidthLeft(0);
        CellLot.setBorderWidthRight(0);
        CellLot.setBorderWidthTop(0);
        CellLot.setBorderWidthBottom(0);
        CellLot.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        table.addCell(CellLot);

        PdfPCell cellPre = new PdfPCell(new Paragraph(st4, arial));
        cellPre.setBorderWidth(0);
        cellPre.setBorderWidthLeft(0);
        cellPre.setBorderWidthRight(0);
        cellPre.setBorderWidthTop(0);
        cellPre.setBorderWidthBottom(0);
        cellPre.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        table.addCell(cellPre);

        PdfPCell CellImp = new PdfPCell(new Paragraph(st3, arial));
        CellImp.setBorderWidth(0);
        CellImp.setBorderWidthLeft(0);
        CellImp.setBorderWidthRight(0);
        CellImp.setBorderWidthTop(0);
        CellImp.setBorderWidthBottom(0);
        CellImp.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        table.addCell(CellImp);

        PdfPCell cellDto = new PdfPCell(new Paragraph(st5, arial));
        cellDto.setBorderWidth(0);
        cellDto.setBorderWidthLeft(0);
        cellDto.setBorderWidthRight(0);
        cellDto.setBorderWidthTop(0);
        cellDto.setBorderWidthBottom(0);
        cellDto.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        table.addCell(cellDto);

        PdfPCell cellBaI = new PdfPCell(new Paragraph(st6, arial));
        cellBaI.setBorderWidth(0);
        cellBaI.setBorderWidthLeft(0);
        cellBaI.setBorderWidthRight(0);
        cellBaI.setBorderWidthTop(0);
        cellBaI.setBorderWidthBottom(0);
        cellBaI.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        table.addCell(cellBaI);

        PdfPCell cellImporte = new PdfPCell(new Paragraph(st7, arial));
        cellImporte.setBorderWidth(0);
        cellImporte.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        table.addCell(cellImporte);

        return table;
    }
    // endregion LINEAPDF(String, String, String, String, String, String, String, String)

    // region TipoDocu()
    private Element TipoDocu() {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);

        PdfPCell cle = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        cle.setPadding(2);
        cle.setGrayFill(0.85F);
        cle.setBorderWidth(0.3F);
        table.addCell(cle);

        cle = new PdfPCell();
        cle.setBorderWidth(0.3F);
        // Fixed heights (72 here, 55 for the address box) keep the header boxes the same size;
        // iText clips text that does not fit.
        cle.setFixedHeight(72);

        String docu, serie, pedido, fecha, fecSum;
        docu = oPedCab.getDocDoc();
        serie = "Serie:    " + pcNomSerie;
        pedido = "Numero:   " + pcPedido;
        fecha = "Fecha:    " + oPedCab.getFecha();
        // Only an exact "Pedido" after trim, case-sensitive, adds the supply date on the same
        // line.
        if (oPedCab.getDocDoc().trim().equals("Pedido")) {
            fecSum = "     Fecha suministro: " + oPedCab.getFechaSum();
            fecha += fecSum;
        }

        Paragraph paragraph = new Paragraph();
        paragraph.add(new Phrase(docu + "\n", arial20));
        paragraph.add(new Phrase(serie + "\n", arial));
        paragraph.add(new Phrase(pedido + "\n", arial));
        paragraph.add(new Phrase(fecha + "\n", arial));
        cle.addElement(paragraph);

        table.addCell(cle);

        String fcEmDir, fcEmPob, fcEmPro;
        // Single spaces keep three address lines even when no delivery point is read.
        fcEmDir=" ";
        fcEmPob=" ";
        fcEmPro=" ";
        cle = new PdfPCell(new Paragraph("Dirección de envio", arialSmall));
        cle.setPadding(2);
        cle.setGrayFill(0.85F);
        cle.setBorderWidth(0.3F);
        table.addCell(cle);

        cle = new PdfPCell();
        cle.setBorderWidth(0.3F);
        cle.setFixedHeight(55);

        if (!this.plSWFR) {
            if (oCliente.getTipoCli() == 9 && (pcShLicencia.trim().equals("GRE") ||
                                               pcShLicencia.trim().equals("GEV"))) {
                // Setting plSWFR here lasts for the rest of the activity. The delivery address
                // below is then skipped, and EnviarEmail takes the recipient from
                // oPedCab.getFPed() instead of CLIMAIL.
                this.plSWFR = true;
            }
        }

        if (!this.plSWFR) {
            // The delivery point key is piDE padded to three digits, so 7 becomes "007".
            oEntrega = gestorENT.lee(this.pcCli, String.format(Locale.getDefault(),"%03d", piDE));

            if (oEntrega != null) {
                fcEmDir = oEntrega.getSigla().trim();
                if (!fcEmDir.trim().equals("")) {
                    // Builds "sigla/domicilio,numero", so "C", "Mayor" and "5" give "C/Mayor,5".
                    // The slash and comma are left out when their part is blank.
                    fcEmDir+= "/";
                }
                fcEmDir = fcEmDir + oEntrega.getDomicilio().trim();

                docu = oEntrega.getNumero();
                if (!docu.trim().equals("")) {
                    fcEmDir = fcEmDir + "," + docu;
                }

                fcEmPob = oEntrega.getCodPos().trim();
                fcEmPob = fcEmPob + " " + oEntrega.getPobla().trim();
                fcEmPro = oEntrega.getProvincia().trim();
            }
        }

        paragraph = new Paragraph();

        paragraph.add(new Phrase(fcEmDir + "\n", arial));
        paragraph.add(new Phrase(fcEmPob + "\n", arial));
        paragraph.add(new Phrase(fcEmPro + "\n", arial));
        cle.addElement(paragraph);

        table.addCell(cle);

        return table;
    }
    // endregion TipoDocu()


     private com.itextpdf.text.Element Agente(int iPage){

        PdfPTable TABLA = new PdfPTable(1);
        TABLA.setWidthPercentage(100);   //Ancho de la tabla 100%

        PdfPCell CelCli = new PdfPCell();
        CelCli.setPadding(2);
        CelCli.setBorderWidth(0);
        // Fixed height 16 with leading 9 leaves room for a single text line.
        CelCli.setFixedHeight(16);

        // The code is padded to 3 places and the whole text is right-padded to 195 characters,
        // which pushes the page number to a fixed position. For example, agent 7 with page 2 gives
        // "  7 - name…" padded, then "Página:   2".
        String lcCadena = MdShared.RPAD(String.format(Locale.getDefault(), "%3d", oAgente.getCodigo())+" - "+oAgente.getNom(),195);
        lcCadena = lcCadena + "P\u00e1gina: " + String.format(Locale.getDefault(), "%3d", iPage);

        Paragraph bloqueCli = new Paragraph(lcCadena, arial);
        bloqueCli.setLeading(9);

        CelCli.addElement(bloqueCli);
        TABLA.addCell(CelCli);

        return TABLA;
    }

    private com.itextpdf.text.Element Cuerpogasoleos(String pcTexto){
        PdfPTable TABLA = new PdfPTable(1);
        TABLA.setWidthPercentage(100);   //Ancho de la tabla 100%

        PdfPCell CelCli = new PdfPCell();
        CelCli.setPadding(2);
        CelCli.setBorderWidth(0);
        CelCli.setFixedHeight(16);

        CelCli.setHorizontalAlignment(Element.ALIGN_CENTER);

        Paragraph bloqueCli = new Paragraph(pcTexto, arial);
        bloqueCli.setLeading(9);
        bloqueCli.setAlignment(Element.ALIGN_CENTER);
        CelCli.addElement(bloqueCli);
        TABLA.addCell(CelCli);

        return TABLA;
    }

    private com.itextpdf.text.Element DatosGasoleo() {
        PdfPTable TABLA = new PdfPTable(1);
        TABLA.setWidthPercentage(100);   //Ancho de la tabla 100%

        PdfPCell CelCli = new PdfPCell();
        CelCli.setPadding(2);
        CelCli.setBorderWidth(0);
        CelCli.setFixedHeight(16);

        String  lcCadena = "";

        // When plGasoleos is false the text stays empty. A blank row of the same height is still
        // returned, so the pages keep the same vertical layout.
        if (plGasoleos){

            // The reference part is added only when the value is not blank after trimming.
            if(!oPedCab.getQuin().trim().equals("")){
                lcCadena = lcCadena + "      N.Referencia ";
                lcCadena = lcCadena + oPedCab.getQuin();
            }

            lcCadena = lcCadena + "             ALBARAN DE CIRCULACION ";

            lcCadena = lcCadena + oAlbCab.getcCodigo();

            lcCadena = lcCadena + "          Matricula (";
            // The vehicle text is wrapped in parentheses after the label.
            lcCadena = lcCadena + LeerDatosVehiculo(oAlbCab.getiVeh())+")";
        }

        Paragraph bloqueCli = new Paragraph(lcCadena, arial);
        bloqueCli.setLeading(9);
        CelCli.addElement(bloqueCli);
        TABLA.addCell(CelCli);

        return TABLA;
    }

    private com.itextpdf.text.Element DatosCli() {
        PdfPTable TABLA = new PdfPTable(1);
        TABLA.setWidthPercentage(100);   //Ancho de la tabla 100%

        PdfPCell CelCli0 = new PdfPCell(new Paragraph("Datos cliente", arialSmall));
        CelCli0.setPadding(2);
        CelCli0.setGrayFill(0.85f);
        CelCli0.setBorderWidth(0.3f);
        TABLA.addCell(CelCli0);

        PdfPCell CelCli = new PdfPCell();
        CelCli.setBorderWidth(0.3f);
        CelCli.setFixedHeight(137);

        String pcNomFis = "";
        String pcNomCom = "";
        String pcDomici = "";
        String pcPob = "";
        String pcProv = "";
        String pcCif = "";

        // plSWFR is only ever set to true here, never cleared. Once a type 9 client is printed
        // under GRE or GEV, later calls on the same instance also take the else branch. This test
        // reads the client's type, while the test below reads the order's type.
        if (!plSWFR && oCliente.getTipoCli() == 9 && (pcShLicencia.trim().equals("GRE") || (pcShLicencia.trim().equals("GEV")))){
            plSWFR = true;
        }

        if (!plSWFR){
            pcNomFis = oPedCab.getNomFis();
            pcNomCom = oPedCab.getNomCom();
            pcDomici = oCliente.getSigla().trim()+" "+oCliente.getDomicilio().trim()+","+oCliente.getNumero();
            pcPob = oCliente.getCodPos() + " " + oCliente.getPoblacion() + "   Tlf:" + oCliente.getTelefono1();
            pcProv = oCliente.getProvincia();
            pcCif = oCliente.getCif() + "          " + oCliente.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%3d", oCliente.getDE());
        } else {
            // For counter sales only the name line is filled. The other five lines stay empty
            // strings, so the cell keeps its 137 fixed height and layout.
            if (pcShLicencia.trim().equals("GRE") || (oPedCab.getTipoCli() == 9)) {
                pcNomFis = "VENTAS CONTADO";
            } else {
                pcNomFis = oPedCab.getNomFis();
                pcNomCom = oPedCab.getNomCom();
                pcDomici = oPedCab.getFSigla().trim()+" "+oPedCab.getFDom().trim()+","+oPedCab.getFNum();
                pcPob = oPedCab.getFCodPo().trim() + " " + oPedCab.getFPob() + "   Tlf:" + oPedCab.getPedidoNE();
                pcProv = oPedCab.getFProv();
                // Under GRE the CIF line stays empty. Any other licence prints the order's NIF.
                if (!pcShLicencia.trim().equals("GRE")){
                    pcCif = oPedCab.getNIF() + "          ";
                }
            }
        }

        Paragraph bloqueCli = new Paragraph();
        bloqueCli.add(new Phrase(pcNomFis+"\n", arial20 ));

        bloqueCli.add(new Phrase(pcNomCom+"\n", arial ));

        bloqueCli.add(new Phrase(pcDomici+"\n", arial ));
        bloqueCli.add(new Phrase(pcPob+"\n", arial ));
        bloqueCli.add(new Phrase(pcProv+"\n", arial ));
        bloqueCli.add(new Phrase(pcCif+"\n", arial ));

        CelCli.addElement(bloqueCli);

        TABLA.addCell(CelCli);

        return TABLA;
    }


    //Linea con los titulos de la factura
    private com.itextpdf.text.Element TituLin() {

        float nCod,nDes,nCan,nPre,nDto,nImp,nLot,nAgr;

        // A width of zero stays zero, so that column gets no space and its header cell is not
        // visible. Any other width gets 4 extra units of room, so piUSUCod = 10 becomes 14.
        nCod = (float) piUSUCod; if (nCod != 0) nCod = nCod + 4;
        nDes = (float) piUSUDes; if (nDes != 0) nDes = nDes + 4;
        nCan = (float) piUSUCan; if (nCan != 0) nCan = nCan + 4;
        nPre = (float) piUSUPre; if (nPre != 0) nPre = nPre + 4;
        nDto = (float) piUSUDto; if (nDto != 0) nDto = nDto + 4;
        nImp = (float) piUSUImp; if (nImp != 0) nImp = nImp + 4;

        nLot = (float) piUSULot; if (nLot != 0) nLot = nLot + 4;
        nAgr = (float) piUSUAgru; if (nAgr != 0) nAgr = nAgr + 4;

        // The order here must match the order the header cells are added below: Cod, Des, Lot,
        // Agr, Can, Pre, Dto, Imp. This is not the order the fields are declared in, so moving a
        // cell means moving its width too.
        float[] columnWidths = new float[]{nCod,nDes,nLot,nAgr,nCan,nPre,nDto,nImp};

        PdfPTable TABLA = new PdfPTable(columnWidths);
        TABLA.setWidthPercentage(100);

        PdfPCell TABLAcel1 = new PdfPCell(new Paragraph(" Articulo", arialSmall));
        TABLAcel1.setPadding(2);
        TABLAcel1.setBorderWidth((float) 0.3);
        TABLAcel1.setGrayFill(0.85f);
        TABLAcel1.setVerticalAlignment(Element.ALIGN_BOTTOM);
        TABLAcel1.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel1);

        PdfPCell TABLAcel2 = new PdfPCell(new Paragraph(" Descripción", arialSmall));
        TABLAcel2.setPadding(2);
        TABLAcel2.setBorderWidth(0.3f);
        TABLAcel2.setGrayFill(0.85f);
        TABLAcel2.setVerticalAlignment(Element.ALIGN_BOTTOM);
        TABLAcel2.setHorizontalAlignment(Element.ALIGN_LEFT);
        TABLA.addCell(TABLAcel2);

        PdfPCell TABLAcel33 = new PdfPCell(new Paragraph(" Lote", arialSmall));
        TABLAcel33.setPadding(2);
        TABLAcel33.setBorderWidth(0.3f);
        TABLAcel33.setGrayFill(0.85f);
        TABLAcel33.setVerticalAlignment(Element.ALIGN_BOTTOM);
        TABLAcel33.setHorizontalAlignment(Element.ALIGN_LEFT);
        TABLA.addCell(TABLAcel33);

        PdfPCell TABLAcel34 = new PdfPCell(new Paragraph(" Agrupacion", arialSmall));
        TABLAcel34.setPadding(2);
        TABLAcel34.setBorderWidth(0.3f);
        TABLAcel34.setGrayFill(0.85f);
        TABLAcel34.setVerticalAlignment(Element.ALIGN_BOTTOM);
        TABLAcel34.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel34);

        PdfPCell TABLAcel4 = new PdfPCell(new Paragraph(" Cantidad", arialSmall));
        TABLAcel4.setPadding(2);
        TABLAcel4.setBorderWidth(0.3f);
        TABLAcel4.setGrayFill(0.85f);
        TABLAcel4.setVerticalAlignment(Element.ALIGN_BOTTOM);
        TABLAcel4.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel4);

        PdfPCell TABLAcel5 = new PdfPCell(new Paragraph(" Precio", arialSmall));
        TABLAcel5.setPadding(2);
        TABLAcel5.setBorderWidth(0.3f);
        TABLAcel5.setGrayFill(0.85f);
        TABLAcel5.setVerticalAlignment(Element.ALIGN_BOTTOM);
        TABLAcel5.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel5);

        PdfPCell TABLAcel6 = new PdfPCell(new Paragraph(" Dto.", arialSmall));
        TABLAcel6.setPadding(2);
        TABLAcel6.setBorderWidth(0.3f);
        TABLAcel6.setGrayFill(0.85f);
        TABLAcel6.setVerticalAlignment(Element.ALIGN_BOTTOM);
        TABLAcel6.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel6);

        PdfPCell TABLAcel7 = new PdfPCell(new Paragraph(" Importe", arialSmall));
        TABLAcel7.setPadding(2);
        TABLAcel7.setBorderWidth(0.3f);
        TABLAcel7.setGrayFill(0.85f);
        TABLAcel7.setVerticalAlignment(Element.ALIGN_BOTTOM);
        TABLAcel7.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel7);

        return TABLA;
    }

    private com.itextpdf.text.Element TITUPIEPDF() {
        PdfPTable Tabla0 = new PdfPTable(2);
        Tabla0.setWidthPercentage(100);   //Ancho de la tabla 100%
        Tabla0.getDefaultCell().setBorderWidth(0.5f);

        // TituPie always builds a PdfPTable, so this cast holds. It is nested in one cell spanning
        // both columns, which gives the totals titles a single outer border.
        PdfPTable DatosPie = (PdfPTable) TituPie();

        PdfPCell Cel0 = new PdfPCell(DatosPie);
        Cel0.setColspan(2);
        Cel0.setBorderWidth(0.3f);

        Tabla0.addCell(Cel0);

        return Tabla0;
    }

    private com.itextpdf.text.Element TituPie() {
        String lcCadena = "";

        // These two width arrays are repeated in PIEPDF, so the title row and the value row line
        // up column by column. Change both places together. Each array has eight entries, matching
        // the eight cells added.
        float [] columnWidthsGdt = new float[]{11,9,11,8,11,0,0,16};
        float [] columnWidthsIva = new float[]{9,7,9,6,9,6,9,14};

        float[] columnWidths = columnWidthsIva;
        // With the GDT licence, columns 6 and 7 are zero width. The blank headers added in that
        // branch fill those columns so the table still gets eight cells.
        if (pcShLicencia.trim().equals("GDT")){
            columnWidths = columnWidthsGdt;
        }

        PdfPTable TABLA = new PdfPTable(columnWidths);

        TABLA.setWidthPercentage(100);

        //Titulos de la linea de totales (bases,iva,re, etc)
        //-------------------------------------------------------
        PdfPCell TABLAcel1 = new PdfPCell(new Paragraph(" Subtotales", arialSmall));
        TABLAcel1.setPadding(2);
        TABLAcel1.setBorderWidth(0.3f);
        TABLAcel1.setGrayFill(0.85f);
        TABLAcel1.setVerticalAlignment(Element.ALIGN_BOTTOM);
        TABLAcel1.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel1);

        PdfPCell TABLAcel2 = new PdfPCell(new Paragraph(" Dto./Qto.", arialSmall));
        TABLAcel2.setPadding(2);
        TABLAcel2.setBorderWidth(0.3f);
        TABLAcel2.setGrayFill(0.85f);
        TABLAcel2.setVerticalAlignment(Element.ALIGN_BOTTOM);
        TABLAcel2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel2);

        PdfPCell TABLAcel3 = new PdfPCell(new Paragraph(" Bases", arialSmall));
        TABLAcel3.setPadding(2);
        TABLAcel3.setBorderWidth(0.3f);
        TABLAcel3.setGrayFill(0.85f);
        TABLAcel3.setVerticalAlignment(Element.ALIGN_BOTTOM);
        TABLAcel3.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel3);

        if (pcShLicencia.trim().equals("GDT")) {

            PdfPCell TABLAcel4 = new PdfPCell(new Paragraph(" % IGIC", arialSmall));
            TABLAcel4.setPadding(2);
            TABLAcel4.setBorderWidth(0.3f);
            TABLAcel4.setGrayFill(0.85f);
            TABLAcel4.setVerticalAlignment(Element.ALIGN_BOTTOM);
            TABLAcel4.setHorizontalAlignment(Element.ALIGN_RIGHT);
            TABLA.addCell(TABLAcel4);

            PdfPCell TABLAcel5 = new PdfPCell(new Paragraph(" Imp.IGIC", arialSmall));
            TABLAcel5.setPadding(2);
            TABLAcel5.setBorderWidth(0.3f);
            TABLAcel5.setGrayFill(0.85f);
            TABLAcel5.setVerticalAlignment(Element.ALIGN_BOTTOM);
            TABLAcel5.setHorizontalAlignment(Element.ALIGN_RIGHT);
            TABLA.addCell(TABLAcel5);

            PdfPCell TABLAcel6 = new PdfPCell(new Paragraph(" ", arialSmall));
            TABLAcel6.setPadding(2);
            TABLAcel6.setBorderWidth(0.3f);
            TABLAcel6.setGrayFill(0.85f);
            TABLAcel6.setVerticalAlignment(Element.ALIGN_BOTTOM);
            TABLAcel6.setHorizontalAlignment(Element.ALIGN_RIGHT);
            TABLA.addCell(TABLAcel6);

            PdfPCell TABLAcel7 = new PdfPCell(new Paragraph(" ", arialSmall));
            TABLAcel7.setPadding(2);
            TABLAcel7.setBorderWidth(0.3f);
            TABLAcel7.setGrayFill(0.85f);
            TABLAcel7.setVerticalAlignment(Element.ALIGN_BOTTOM);
            TABLAcel7.setHorizontalAlignment(Element.ALIGN_RIGHT);
            TABLA.addCell(TABLAcel7);

        } else {
            PdfPCell TABLAcel4 = new PdfPCell(new Paragraph(" % IVA", arialSmall));
            TABLAcel4.setPadding(2);
            TABLAcel4.setBorderWidth(0.3f);
            TABLAcel4.setGrayFill(0.85f);
            TABLAcel4.setVerticalAlignment(Element.ALIGN_BOTTOM);
            TABLAcel4.setHorizontalAlignment(Element.ALIGN_RIGHT);
            TABLA.addCell(TABLAcel4);

            PdfPCell TABLAcel5 = new PdfPCell(new Paragraph(" Imp.IVA", arialSmall));
            TABLAcel5.setPadding(2);
            TABLAcel5.setBorderWidth(0.3f);
            TABLAcel5.setGrayFill(0.85f);
            TABLAcel5.setVerticalAlignment(Element.ALIGN_BOTTOM);
            TABLAcel5.setHorizontalAlignment(Element.ALIGN_RIGHT);
            TABLA.addCell(TABLAcel5);

            PdfPCell TABLAcel6 = new PdfPCell(new Paragraph(" % RE", arialSmall));
            TABLAcel6.setPadding(2);
            TABLAcel6.setBorderWidth(0.3f);
            TABLAcel6.setGrayFill(0.85f);
            TABLAcel6.setVerticalAlignment(Element.ALIGN_BOTTOM);
            TABLAcel6.setHorizontalAlignment(Element.ALIGN_RIGHT);
            TABLA.addCell(TABLAcel6);

            PdfPCell TABLAcel7 = new PdfPCell(new Paragraph(" Impte.RE", arialSmall));
            TABLAcel7.setPadding(2);
            TABLAcel7.setBorderWidth(0.3f);
            TABLAcel7.setGrayFill(0.85f);
            TABLAcel7.setVerticalAlignment(Element.ALIGN_BOTTOM);
            TABLAcel7.setHorizontalAlignment(Element.ALIGN_RIGHT);
            TABLA.addCell(TABLAcel7);
        }

        // The last title is the word TOTAL followed by the document type text from the order
        // header.
        lcCadena = " TOTAL " + oPedCab.getDocDoc();

        PdfPCell TABLAcel8 = new PdfPCell(new Paragraph(lcCadena, arialSmall));
        TABLAcel8.setPadding(2);
        TABLAcel8.setBorderWidth(0.3f);
        TABLAcel8.setGrayFill(0.85f);
        TABLAcel8.setVerticalAlignment(Element.ALIGN_BOTTOM);
        TABLAcel8.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel8);

        return TABLA;
    }

    private com.itextpdf.text.Element PIEPDF(String pc1, String pc2,String pc3,String pc4,String pc5,String pc6,String pc7,String pc8) {

        // These must stay the same as the arrays in TituPie, or the totals will not sit under
        // their titles.
        float [] columnWidthsGdt = new float[]{11,9,11,8,11,0,0,16};
        float [] columnWidthsIva = new float[]{9,7,9,6,9,6,9,14};

        float[] columnWidths = columnWidthsIva;
        if (pcShLicencia.trim().equals("GDT")){
            columnWidths = columnWidthsGdt;
        }

        PdfPTable TABLA = new PdfPTable(columnWidths);

        TABLA.setWidthPercentage(100);

        //Linea de totales (bases,iva,re, etc)
        //-------------------------------------------------------
        PdfPCell TABLAcel1 = new PdfPCell(new Paragraph(pc1, arial));
        // Every border of the value cells is zero, so only the titles row above draws lines.
        TABLAcel1.setBorderWidth(0f);
        TABLAcel1.setBorderWidthLeft(0f);
        TABLAcel1.setBorderWidthRight(0f);
        TABLAcel1.setBorderWidthTop(0f);
        TABLAcel1.setBorderWidthBottom(0f);

        TABLAcel1.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel1);

        PdfPCell TABLAcel2 = new PdfPCell(new Paragraph(pc2, arial));
        TABLAcel2.setBorderWidth(0f);
        TABLAcel2.setBorderWidthLeft(0f);
        TABLAcel2.setBorderWidthRight(0f);
        TABLAcel2.setBorderWidthTop(0f);
        TABLAcel2.setBorderWidthBottom(0f);

        TABLAcel2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel2);

        PdfPCell TABLAcel3 = new PdfPCell(new Paragraph(pc3, arial));
        TABLAcel3.setBorderWidth(0f);
        TABLAcel3.setBorderWidthLeft(0f);
        TABLAcel3.setBorderWidthRight(0f);
        TABLAcel3.setBorderWidthTop(0f);
        TABLAcel3.setBorderWidthBottom(0f);

        TABLAcel3.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel3);

        PdfPCell TABLAcel4 = new PdfPCell(new Paragraph(pc4, arial));
        TABLAcel4.setBorderWidth(0f);
        TABLAcel4.setBorderWidthLeft(0f);
        TABLAcel4.setBorderWidthRight(0f);
        TABLAcel4.setBorderWidthTop(0f);
        TABLAcel4.setBorderWidthBottom(0f);

        TABLAcel4.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel4);

        PdfPCell TABLAcel5 = new PdfPCell(new Paragraph(pc5, arial));
        TABLAcel5.setBorderWidth(0f);
        TABLAcel5.setBorderWidthLeft(0f);
        TABLAcel5.setBorderWidthRight(0f);
        TABLAcel5.setBorderWidthTop(0f);
        TABLAcel5.setBorderWidthBottom(0f);

        TABLAcel5.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel5);

        PdfPCell TABLAcel6 = new PdfPCell(new Paragraph(pc6, arial));
        TABLAcel6.setBorderWidth(0f);
        TABLAcel6.setBorderWidthLeft(0f);
        TABLAcel6.setBorderWidthRight(0f);
        TABLAcel6.setBorderWidthTop(0f);
        TABLAcel6.setBorderWidthBottom(0f);

        TABLAcel6.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel6);

        PdfPCell TABLAcel7 = new PdfPCell(new Paragraph(pc7, arial));
        TABLAcel7.setBorderWidth(0f);
        TABLAcel7.setBorderWidthLeft(0f);
        TABLAcel7.setBorderWidthRight(0f);
        TABLAcel7.setBorderWidthTop(0f);
        TABLAcel7.setBorderWidthBottom(0f);

        TABLAcel7.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel7);

        // The total uses the larger arial15 font. The other seven values use arial.
        PdfPCell TABLAcel8 = new PdfPCell(new Paragraph(pc8,arial15));
        TABLAcel8.setBorderWidth(0f);
        TABLAcel8.setBorderWidthLeft(0f);
        TABLAcel8.setBorderWidthRight(0f);
        TABLAcel8.setBorderWidthTop(0f);
        TABLAcel8.setBorderWidthBottom(0f);

        TABLAcel8.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel8);

        return TABLA;
    }

    /**
     * This builds an empty bordered cell with no padding. It spans iColSpan columns and iRowSpan
     * rows of the table it is added to.
     */
    private PdfPCell createCell(int iColSpan,int iRowSpan){

        PdfPCell Cel5 = new PdfPCell();
        Cel5.setPadding(0);
        Cel5.setBorderWidth(0.3f);
        Cel5.setColspan(iColSpan);
        Cel5.setRowspan(iRowSpan);

        return Cel5;
    }

    private boolean CargaPath(){
        boolean res = false;
        try {
            File path = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");

            if(!path.exists()) {
                System.out.println("creando directorio: MiBaseDeDatos");
                path.mkdirs();
            }

            // pcPedido is static and is shared by every instance. When it is null, pcNomFac keeps
            // whatever value it had before.
            if (pcPedido != null) {
                pcNomFac = path.getAbsolutePath()+"/"+pcPedido.trim() + ".pdf";
            }
            pcNomLogo = path.getAbsolutePath()+"/logo.jpg";
            pcNomLogoPie = path.getAbsolutePath()+"/logo-pie.jpg";

            // res is false only when an exception is thrown. The result of mkdirs is not looked
            // at.
            res = true;
        } catch (Exception ex){
            res = false;
        }
        return res;
    }

    private boolean CargaPathbtPDF(){
        boolean res = false;
        try {
            File path = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");

            if(!path.exists()) {
                System.out.println("creando directorio: MiBaseDeDatos");
                path.mkdirs();
            }

            // This always uses the same file name, so each call points to the same infoDocu.pdf.
            // pcNomLogoPie is not set here.
            pcNomFac = path.getAbsolutePath()+"/infoDocu.pdf";

            pcNomLogo = path.getAbsolutePath()+"/logo.jpg";
            res = true;
        } catch (Exception ex){
            res = false;
        }

        return res;
    }

    private boolean CargaPath2(){
        boolean res = false;
        try {
            // This method uses the app's Downloads folder, while the other two use the app's root
            // external files folder.
            File path = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/MiBaseDeDatos/");

            if(!path.exists()) {
                System.out.println("creando directorio: MiBaseDeDatos");
                path.mkdirs();
            }

            // Unlike CargaPath, pcPedido is trimmed with no null check here, so it must already be
            // set.
            pcNomFac = path.getAbsolutePath()+"/"+pcPedido.trim() + ".pdf";
            pcNomLogo = path.getAbsolutePath()+"/logo.jpg";
            res = true;
        } catch (Exception ex){
            res = false;
        }
        return res;
    }

    /*Instancia a los gestores de tablas*/
    private GestorEntrega gestorENT;

    /*Objetos con beans de la aplicación*/
    private	PedidosCab 		oPedCab;

    /*Temporal de impresion*/

    private String	pcTXTCAB1 = "";	// Texto Cabecera 1
    private String	pcTXTCAB2 = "";	// Texto Cabecera 2
    private String	pcTXTCAB3 = "";	// Texto Cabecera 3
    private String  pcTXTCAB4 = "";	// Texto Cabecera 4
    private String  pcTXTCAB5 = "";	// Texto Cabecera 5
    private String	pcNomSerie;			// Descripcion de la serie

    /**
     * Writes the header rows ("C"), the customer rows ("D") and the title row ("F", 8) for the
     * current document into the print temp table. It returns false if any step throws, including a
     * null oPedCab, oCliente or pcShLicencia. Rows written before the failure stay in the table,
     * because nothing here removes them.
     */
    private boolean  CargaCABE1() {

        boolean rc;
        try {
            /*CARGO EL CABECERO INICIAL*/
            if ( !pcTXTCAB1.trim().equals("") ) {
                gestorIMP.GrabaTmp( "C",1,"",pcTXTCAB1,"","","","","","","","","", 0);
            }
            if ( !pcTXTCAB2.trim().equals("") ) {
                gestorIMP.GrabaTmp( "C",2,"",pcTXTCAB2,"","","","","","","","","", 0);
            }
            if ( !pcTXTCAB3.trim().equals("") ) {
                gestorIMP.GrabaTmp( "C",3,"",pcTXTCAB3,"","","","","","","","","", 0);
            }
            if ( !pcTXTCAB4.trim().equals("") ) {
                gestorIMP.GrabaTmp("C",4,"",pcTXTCAB4,"","","","","","","","","", 0);
            }

            if ( !pcTXTCAB5.trim().equals("") ) {
                gestorIMP.GrabaTmp("C",5,"",pcTXTCAB5,"","","","","","","","","", 0);
            }

            if ( pcShLicencia.trim().equals("CML") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")   ) {
                // This blank row reuses number 5, so it can sit beside a row already written from
                // pcTXTCAB5.
                gestorIMP.GrabaTmp("C",5,"", MdShared.Repite(" ",60) ,"","","","","","","","","", 0); }

            // && binds tighter than ||, so CDM always gets three blank rows, and ETT gets them
            // only when plGasoleos is false.
            if ( pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") && plGasoleos==false ) {
                gestorIMP.GrabaTmp("C",5,"", MdShared.Repite(" ",60) ,"","","","","","","","","", 0);
                gestorIMP.GrabaTmp("C",5,"", MdShared.Repite(" ",60) ,"","","","","","","","","", 0);
                gestorIMP.GrabaTmp("C",5,"", MdShared.Repite(" ",60) ,"","","","","","","","","", 0); }

            String fecha ="Fecha :" + oPedCab.getFecha();
            // These licences print the date without the hour.
            if ( pcShLicencia.trim().equals("GDT") || pcShLicencia.trim().equals("GEV") ||
                    pcShLicencia.trim().equals("ACU") || pcShLicencia.trim().equals("COR") ) {
                // Estas licencias no imprimen la hora
            } else
                fecha = fecha + " " + oPedCab.getHoraMov();
            fecha = MdShared.LPAD( fecha , 60);

            gestorIMP.GrabaTmp("C",6,"s", fecha ,"","","","","","","","","", 0);

            // pcNomSerie is only assigned in gasoleos mode. Otherwise it keeps whatever value it
            // already had when it is read for row 7.
            if (plGasoleos)
            {
                if  ( oPedCab.getDocDoc().trim().equals("Factura"))
                {   pcNomSerie = "FAC.VENTA";
                    if ( oPedCab.getTipoDoc().trim().equals("D") )
                    { pcNomSerie = "FAC.DEVOL"; }
                }

                if  ( oPedCab.getDocDoc().trim().equals("Albaran"))
                {   pcNomSerie = "ALB.VENTA";
                    if ( oPedCab.getTipoDoc().trim().equals("D") )
                    { pcNomSerie = "ALB.DEVOL"; }
                }

                if  ( oPedCab.getDocDoc().trim().equals("N.Entrega"))
                {   pcNomSerie = "N.ENTREGA";
                    if ( oPedCab.getTipoDoc().trim().equals("D") )
                    { pcNomSerie = "N.DEVOLUC"; }
                }


                if  ( oPedCab.getDocDoc().trim().equals("Pedido"))
                {
                    if ( !oPedCab.getProveedor().trim().equals("") )
                    { pcNomSerie = "PED.NOTA "; }
                    else
                    { pcNomSerie = "PEDIDO   "; }


                    // A return type ("D") overrides both order names, including the "PED.NOTA "
                    // chosen when there is a supplier.
                    if ( oPedCab.getTipoDoc().trim().equals("D") )
                    { pcNomSerie = "PED.DEVOL"; }
                }
            }


            // This runs before oAlbCab is read for row 8.
            if (plGasoleos)
            {
                /* albaran de circulacion del pedido */
                BusAlbCir( oPedCab.getPedido(), oPedCab.getEje(),  oPedCab.getSerie(), oPedCab.getCentro(),  oPedCab.getTermi(), oPedCab.getNumero() );
                String S1;
                if ( oPedCab.getQuin().trim().equals("") )
                { S1 = MdShared.RPAD( pcNomSerie + " " + oPedCab.getPedido().trim(),60 ); }
                else
                { S1 = MdShared.RPAD( pcNomSerie + " " + oPedCab.getPedido().trim() + "     N.Referencia " + oPedCab.getQuin() ,60 ); }


                gestorIMP.GrabaTmp("C",7,"",Filtro(S1),"","","","","","","","","", 0);

                // In gasoleos mode the delivery note line takes row 8, which pushes the customer
                // banner to row 9 instead of 8.
                S1 = MdShared.RPAD( "ALBARAN DE CIRCULACION " + oAlbCab.getcCodigo() + "   Matricula (" + LeerDatosVehiculo( oAlbCab.getiVeh() ) + ")" ,60 );
                gestorIMP.GrabaTmp("C",8,"s", Filtro(S1),"","","","","","","","","", 0);
                gestorIMP.GrabaTmp("C",9,"s", MdShared.Repite(" ",23) + "C L I E N T E" + MdShared.Repite(" ",17) ,"","","","","","","","","",0);
            }
            else
            {
                String S1 = MdShared.RPAD(pcNomSerie + " " + oPedCab.getPedido().trim(),60);
                gestorIMP.GrabaTmp("C",7,"s",  Filtro(S1),"","","","","","","","","", 0);
                gestorIMP.GrabaTmp("C",8,"s", MdShared.Repite(" ",23) + "C L I E N T E" + MdShared.Repite(" ",17) ,"","","","","","","","","",0);
            }


            // plSWFR is a field, so once set for a type 9 customer under GRE or GEV, it stays true
            // for later calls as well.
            if ( plSWFR == false && oCliente.getTipoCli()==9) {
                if ( pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("GEV")  ) {
                    plSWFR = true; }
            }


            if ( plSWFR == false ) {
                String ALFAB = oCliente.getCodigo().trim();
                // For example, code "1234" with piDE 7 becomes "1234/007".
                if ( piDE!=0 )
                {ALFAB = oCliente.getCodigo().trim() + "/" + String.format(Locale.getDefault(),"%03d",piDE);}
                // When there is a supplier, the whole text is replaced, so the "/DE" suffix is
                // dropped.
                if ( !oPedCab.getProveedor().trim().equals("") )
                {ALFAB = oNECli.getCodOrigen() + " " + Filtro( oCliente.getNomFis() );}
                else
                {ALFAB = ALFAB + " " + Filtro(oCliente.getNomFis());}

                if ( ALFAB.length()>60 ) {
                    ALFAB = ALFAB.substring(0,60); }

                // This form is built after the 60 character cut, so its length is not limited
                // here.
                if ( pcDos.trim().equals("1") )
                { ALFAB = Filtro(oCliente.getNomFis()) + "(" + oCliente.getCodigo() + ")"; }
                gestorIMP.GrabaTmp("D",1,"",ALFAB,"","","","","","","","","", 0);


                // Address, town and CIF rows are written only for "0". With "1", rows 2 to 4 are
                // skipped.
                if ( pcDos.trim().equals("0") )
                { gestorIMP.GrabaTmp("D",2,"",oCliente.getSigla().trim() + " " + Filtro(oCliente.getDomicilio()).trim()+","+oCliente.getNumero(),"","","","","","","","","", 0); }

                if ( pcDos.trim().equals("0") )
                { gestorIMP.GrabaTmp("D",3,"",oCliente.getCodPos()+" "+Filtro(oCliente.getPoblacion()) +"  " + Filtro(oCliente.getProvincia()),"","","","","","","","","", 0); }

                if ( pcDos.trim().equals("0") )
                { gestorIMP.GrabaTmp("D",4,"","CIF: " + oCliente.getCif()+"   Tlf:"+oCliente.getTelefono1(),"","","","","","","","","", 0); }

                ALFAB = MdShared.RPAD(Filtro(oCliente.getNomCom()),40);
                // The lookup uses the same 3 digit delivery number, so "000" is used when piDE is
                // 0.
                oEntrega = (gestorENT.lee(pcCli, String.format(Locale.getDefault(), "%03d", piDE)));
                if ( oEntrega != null ) {
                    // Solo se imprime la entrega si su direccion difiere de la del cliente
                    boolean S1 =  ( oCliente.getSigla().trim().equals( oEntrega.getSigla().trim() ));
                    if ( S1 ) {
                        S1 =  ( oCliente.getDomicilio().trim().equals( oEntrega.getDomicilio().trim() ) ) ; }
                    if ( S1 ) {
                        S1 =  ( oCliente.getNumero().trim().equals( oEntrega.getNumero().trim() ) ) ; }
                    if ( S1 ) {
                        S1 =  ( oCliente.getCodPos().trim().equals( oEntrega.getCodPos().trim() ) ) ; }
                    if ( S1 ) {
                        S1 =  ( Filtro(oCliente.getDomicilio().trim()).equals( Filtro(oEntrega.getDomicilio().trim()) ) ); }
                    if ( S1 ) {
                        S1 =  ( Filtro(oCliente.getPoblacion().trim()).equals( Filtro(oEntrega.getPobla().trim() ) ) ); }
                    if ( S1 == false )
                    {
                        // "Entrega" (7) plus 13 spaces plus a 40 wide trade name gives 60 columns.
                        ALFAB = Filtro("Entrega" + MdShared.Repite(" ",13) + ALFAB );
                        if ( ALFAB.length() > 60 ) {
                            ALFAB = ALFAB.substring(0,60); }

                        gestorIMP.GrabaTmp("D",5,"s",ALFAB,"","","","","","","","","", 0);
                        ALFAB = oEntrega.getSigla().trim() + " " + Filtro(oEntrega.getDomicilio().trim());
                        // The comma is added only when a street was printed before the number.
                        if ( !ALFAB.trim().equals("") ) {
                            ALFAB = ALFAB + ","; }

                        ALFAB = ALFAB + Filtro(oEntrega.getNumero());


                        if ( !ALFAB.trim().equals("") ) {
                            gestorIMP.GrabaTmp("D",6,"",ALFAB,"","","","","","","","","", 0); }

                        ALFAB = oEntrega.getCodPos().trim() + " " + Filtro(oEntrega.getPobla().trim());

                        if ( !oEntrega.getTlf1().trim().equals("") )
                        { ALFAB = ALFAB + " Tlf:" + Filtro(oEntrega.getTlf1().trim()); }

                        if ( !ALFAB.trim().equals("") ) {
                            ALFAB = MdShared.RPAD(ALFAB,60);
                            gestorIMP.GrabaTmp("D",7,"s",ALFAB,"","","","","","","","","", 0); }
                    }
                    else {
                        // 20 spaces plus the 40 wide trade name keeps the line at 60 columns.
                        ALFAB = MdShared.Repite(" ",20) + ALFAB;
                        gestorIMP.GrabaTmp("D",5,"s",ALFAB,"","","","","","","","","", 0); }
                }
                else
                {
                    ALFAB = MdShared.Repite(" ",20) + ALFAB;
                    gestorIMP.GrabaTmp("D",5,"s",ALFAB,"","","","","","","","","", 0);
                }
            }
            else
            {
                // This branch takes the customer data from the order header instead of from
                // oCliente.
                String ALFAB = Filtro(oPedCab.getNomFis());

                if ( pcDos.trim().equals("1") )
                { ALFAB = oPedCab.getNomFis() + "(Nueva Alta)"; }

                // GRE, or an order of customer type 9, prints "VENTAS CONTADO" followed by three
                // blank rows in place of the address.
                if ( !pcShLicencia.trim().equals("GRE") && ! (oPedCab.getTipoCli()==9 )) {
                    if ( ALFAB.length()>60 ) {
                        ALFAB = ALFAB.substring(0,60); }

                    gestorIMP.GrabaTmp("D",1,"",ALFAB,"","","","","","","","","", 0);

                    if ( pcDos.trim().equals("0") ) {
                        if (oPedCab.getFDom().trim().equals("") )
                        { ALFAB = ""; }
                        else
                        { ALFAB = oPedCab.getFSigla().trim() + " " + oPedCab.getFDom().trim();
                            // The comma is added only when both the street and the number are
                            // present.
                            if ( !ALFAB.trim().equals("") && !oPedCab.getFNum().trim().equals("") )
                            { ALFAB = ALFAB + ","; }

                            ALFAB = ALFAB + oPedCab.getFNum();

                            if ( ALFAB.length()  > 60 ) {
                                ALFAB = ALFAB.substring(0,60); }
                        }

                        gestorIMP.GrabaTmp("D",2,"",ALFAB,"","","","","","","","","", 0);


                        ALFAB = oPedCab.getFCodPo()+" "+oPedCab.getFPob();

                        if ( !oPedCab.getPedidoNE().trim().equals("") )
                        { ALFAB = ALFAB + "   Tlf:" + oPedCab.getPedidoNE(); }

                        if ( ALFAB.length() > 60 ) {
                            ALFAB = ALFAB.substring(0,60); }

                        gestorIMP.GrabaTmp("D",3,"",ALFAB,"","","","","","","","","", 0);


                        ALFAB = Filtro(oPedCab.getFProv());

                        if ( !pcShLicencia.trim().equals("GRE" ) )
                        { ALFAB = ALFAB + "  CIF:" + oPedCab.getNIF(); }

                        gestorIMP.GrabaTmp("D",4,"",ALFAB,"","","","","","","","","", 0);
                    }

                    ALFAB = MdShared.RPAD(Filtro(oPedCab.getNomCom()),40);
                    ALFAB = MdShared.Repite(" ",20) + ALFAB;

                    gestorIMP.GrabaTmp("D",5,"s",ALFAB,"","","","","","","","","", 0);

                }
                else
                {
                    gestorIMP.GrabaTmp("D",1,"","VENTAS CONTADO","","","","","","","","","", 0);
                    ALFAB = MdShared.Repite(" ",60);
                    if ( ALFAB.length() > 60 ) {
                        ALFAB = ALFAB.substring(0,60); }

                    gestorIMP.GrabaTmp("D",2,"",ALFAB,"","","","","","","","","", 0);
                    ALFAB = MdShared.Repite(" ",60);
                    if ( ALFAB.length() > 60 ) {
                        ALFAB = ALFAB.substring(0,60);}
                    gestorIMP.GrabaTmp("D",3,"",ALFAB,"","","","","","","","","", 0);
                    ALFAB = MdShared.Repite(" ",60);
                    if ( ALFAB.length() > 60 ) {
                        ALFAB = ALFAB.substring(0,60);}
                    gestorIMP.GrabaTmp("D",4,"",ALFAB,"","","","","","","","","", 0);
                }
            }

            // The field itself is cut or padded to 60, so the changed value remains for later use.
            if ( pcWTITU.length()>60 ) {
                pcWTITU = pcWTITU.substring(0,60); }
            else { pcWTITU = MdShared.RPAD(pcWTITU,60);}

            gestorIMP.GrabaTmp("F",8,"s",pcWTITU,"","","","","","","","","", 0);

            rc = true;

        } catch ( Exception e ) {
            rc = false; }
        return(rc); }
    private Cliente oCliente; // Objetos
    private Entrega oEntrega; // Objetos
    /**
     * "0" adds the address lines D2 to D4 under the client name. "1" appends the client code to
     * the name and leaves out those lines. Any other value prints the plain name with no address.
     */
    private String pcDos = "0";
    /**
     * True for a quick invoice ("factura rápida"). The client block then comes from the order
     * header fields instead of oCliente.
     */
    private boolean plSWFR = false;


    /**
     * Writes the header records for the 48-column layout: section "C" holds company lines and
     * date/series, "D" the client block, "F" row 8 the column titles. Returns false if anything
     * throws; records already written by GrabaTmp stay in the table.
     */
    private boolean CargaCABE2() {

        boolean llOK = true;

        try {
            // Carga Cabecera : GRABAMOS BD//////////////////////////////////////////////////////////////////////////////////////////////
            if (pcTXTCAB1.trim().compareTo("") != 0) {
                gestorIMP.GrabaTmp("C", 1, "", pcTXTCAB1, "", "", "", "", "", "", "", "", "", 0F);
            }

            if (pcTXTCAB2.trim().compareTo("") != 0) {
                gestorIMP.GrabaTmp("C", 2, "", pcTXTCAB2, "", "", "", "", "", "", "", "", "", 0F);
            }

            if (pcTXTCAB3.trim().compareTo("") != 0) {
                gestorIMP.GrabaTmp("C", 3, "", pcTXTCAB3, "", "", "", "", "", "", "", "", "", 0F);
            }

            if (pcTXTCAB4.trim().compareTo("") != 0) {
                gestorIMP.GrabaTmp("C", 4, "", pcTXTCAB4, "", "", "", "", "", "", "", "", "", 0F);
            }

            if (pcTXTCAB5.trim().compareTo("") != 0) {
                gestorIMP.GrabaTmp("C", 5, "", pcTXTCAB5, "", "", "", "", "", "", "", "", "", 0F);
            }

            {
                String txtImp;

                txtImp = "Fecha :" + oPedCab.getFecha() + " " + oPedCab.getHoraMov() + " ";
                txtImp = MdShared.LPAD(txtImp, 48);
                gestorIMP.GrabaTmp("C", 6, "s", txtImp, "", "", "", "", "", "", "", "", "", 0F);

                txtImp = " " + pcNomSerie + " " + oPedCab.getPedido().trim();
                if (txtImp.length() > 48) txtImp = txtImp.substring(0, 48);
                txtImp = MdShared.RPAD(txtImp, 48);
                gestorIMP.GrabaTmp("C", 7, "s", Filtro(txtImp), "", "", "", "", "", "", "", "", "", 0F);

                // 12 spaces + the 13-character title + 23 spaces (48 - 25) gives exactly 48
                // columns.
                txtImp = MdShared.Repite(" ", 12) + "C L I E N T E" + MdShared.Repite(" ", 48 - 25);
                gestorIMP.GrabaTmp("C", 8, "s", txtImp, "", "", "", "", "", "", "", "", "", 0F);

            }
//////////////// DESGLOSE DE CLIENTE/////////////////////////////////////////////////////////////////////////////////

            if (!plSWFR) {//No es factura rápida
                String lcNombre;

                lcNombre = " " + Filtro(oCliente.getNomFis());
                if (pcDos.trim().compareTo("1") == 0)
                    lcNombre = " " + Filtro(oCliente.getNomFis()) + "(" + oCliente.getCodigo() + ")";

                // Truncating before RPAD keeps every client line at exactly 48 characters.
                if (lcNombre.length() > 48) lcNombre = lcNombre.substring(0, 48);
                lcNombre = MdShared.RPAD(lcNombre, 48);
                gestorIMP.GrabaTmp("D", 1, "", lcNombre, "", "", "", "", "", "", "", "", "", 0F);

                if (pcDos.trim().compareTo("0") == 0) {
                    String lcDom;
                    lcDom = " " + oCliente.getSigla().trim() + " " + Filtro(oCliente.getDomicilio()).trim() + "," + oCliente.getNumero();
                    if (lcDom.length() > 48) lcDom = lcDom.substring(0, 48);
                    lcDom = MdShared.RPAD(lcDom, 48);
                    gestorIMP.GrabaTmp("D", 2, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);

                    lcDom = " " + oCliente.getCodPos() + " " + Filtro(oCliente.getPoblacion()) + "   Tlf:" + oCliente.getTelefono1();
                    if (lcDom.length() > 48) lcDom = lcDom.substring(0, 48);
                    lcDom = MdShared.RPAD(lcDom, 48);
                    gestorIMP.GrabaTmp("D", 3, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);

                    lcDom = "     " + oCliente.getCodigo();
                    if (lcDom.length() > 48) lcDom = lcDom.substring(0, 48);
                    lcDom = MdShared.RPAD(lcDom, 48);
                    // The delivery number is zero-padded to three digits after trimming the
                    // padding, e.g. code "123" with piDE 3 becomes "123/003".
                    if (piDE != 0)
                        lcDom = lcDom.trim() + "/" + String.format(Locale.getDefault(), "%03d", piDE);

                    // When the order has a supplier, the origin code replaces the client code,
                    // including any delivery suffix added above. This has to come after the suffix
                    // step.
                    if (!oPedCab.getProveedor().trim().equals("")) {
                        lcDom = oNECli.getCodOrigen();
                    }

                    lcDom = " " + Filtro(oCliente.getProvincia()) + " Cod:" + lcDom.trim() + "  CIF:" +
                            oCliente.getCif();
                    if (lcDom.length() > 48) lcDom = lcDom.substring(0, 48);
                    lcDom = MdShared.RPAD(lcDom, 48);
                    gestorIMP.GrabaTmp("D", 4, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);
                }

                String lcNomCom;
                lcNomCom = MdShared.RPAD(Filtro(oCliente.getNomCom()), 48);
                // Delivery addresses are keyed by client and the delivery number padded to three
                // digits, e.g. 7 becomes "007". A null result means no record, and only the
                // trade-name line is printed.
                oEntrega = gestorENT.lee(pcCli, String.format(Locale.getDefault(), "%03d", piDE));
                if (oEntrega != null) {////////////////TIENE ENTREGA
                    // Hay dirección de entrega diferente de la habitual : Maestro clientes
                    boolean llMismaDir = true;
                    if (!oCliente.getSigla().trim().equals(oEntrega.getSigla().trim()))
                        llMismaDir = false;
                    if (!oCliente.getDomicilio().trim().equals(oEntrega.getDomicilio().trim()))
                        llMismaDir = false;
                    if (!oCliente.getNumero().trim().equals(oEntrega.getNumero().trim()))
                        llMismaDir = false;
                    if (!oCliente.getCodPos().trim().equals(oEntrega.getCodPos().trim()))
                        llMismaDir = false;
                    // The raw comparison above already clears the flag on any difference, so this
                    // filtered comparison can only add cases, never restore equality.
                    if (!Filtro(oCliente.getDomicilio().trim()).equals(Filtro(oEntrega.getDomicilio().trim())))
                        llMismaDir = false;

                    if (!Filtro(oCliente.getPoblacion().trim()).equals(Filtro(oEntrega.getPobla().trim())))
                        llMismaDir = false;

                    // Only a differing delivery address prints the "Entrega" title plus D6 and D7.
                    // Otherwise D5 is just the indented trade name.
                    if (!llMismaDir) {//Manda la dirección de entrega
                        String lcTit;

                        // " Entrega" (8 characters) plus 13 spaces puts the trade name at column
                        // 22. Filtro runs over the whole title, padding included.
                        lcTit = Filtro(" Entrega" + MdShared.Repite(" ", 13) + lcNomCom);
                        if (lcTit.length() > 48) lcTit = lcTit.substring(0, 48);
                        lcTit = MdShared.RPAD(lcTit, 48);
                        gestorIMP.GrabaTmp("D", 5, "s", lcTit, "", "", "", "", "", "", "", "", "", 0F);

                        // Metemos la información de la dirección de entrega
                        String lcDom;

                        lcDom = oEntrega.getSigla().trim() + " " + Filtro(oEntrega.getDomicilio().trim());
                        // lcDom always holds at least the joining space, so it is trimmed to test
                        // for content. The comma is added only when sigla or street is present.
                        if (!lcDom.trim().equals(""))
                            lcDom = lcDom + ",";
                        lcDom = " " + lcDom + Filtro(oEntrega.getNumero());
                        // D6 is written only when the line has content, so the table may hold D5
                        // and D7 without D6.
                        if (!lcDom.trim().equals("")) {
                            if (lcDom.length() > 48) lcDom = lcDom.substring(0, 48);
                            lcDom = MdShared.RPAD(lcDom, 48);
                            gestorIMP.GrabaTmp("D", 6, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);
                        }

                        lcDom = " " + oEntrega.getCodPos().trim() + " " + Filtro(oEntrega.getPobla().trim());
                        if (!oEntrega.getTlf1().trim().equals(""))
                            lcDom = lcDom + " Tlf:" + Filtro(oEntrega.getTlf1().trim());
                        // The same rule applies to D7: a blank postcode, town and phone means no
                        // record.
                        if (!lcDom.trim().equals("")) {
                            if (lcDom.length() > 48) lcDom = lcDom.substring(0, 48);
                            lcDom = MdShared.RPAD(lcDom, 48);
                            gestorIMP.GrabaTmp("D", 7, "s", lcDom, "", "", "", "", "", "", "", "", "", 0F);
                        }
                    } else {
                        // 20 spaces + the 48-character padded name = 68 characters, cut to 48, so
                        // only the first 28 characters of the trade name show.
                        lcNomCom = MdShared.Repite(" ", 20) + lcNomCom;
                        if (lcNomCom.length() > 48) lcNomCom = lcNomCom.substring(0, 48);
                        lcNomCom = MdShared.RPAD(lcNomCom, 48);
                        gestorIMP.GrabaTmp("D", 5, "s", lcNomCom, "", "", "", "", "", "", "", "", "", 0F);
                    }
                } else {//No tiene Entrega
                    lcNomCom = MdShared.Repite(" ", 20) + lcNomCom;
                    if (lcNomCom.length() > 48) lcNomCom = lcNomCom.substring(0, 48);
                    lcNomCom = MdShared.RPAD(lcNomCom, 48);
                    gestorIMP.GrabaTmp("D", 5, "s", lcNomCom, "", "", "", "", "", "", "", "", "", 0F);
                }
            } else {//Es factura rapida
                String lcNombre;

                lcNombre = Filtro(oPedCab.getNomFis());
                // The "(Nueva Alta)" form uses the unfiltered name.
                if (pcDos.trim().compareTo("1") == 0)
                    lcNombre = oPedCab.getNomFis() + "(Nueva Alta)";
                // The GRE licence check runs last, so "VENTAS CONTADO" wins even when pcDos is
                // "1".
                if (pcShLicencia.trim().compareTo("GRE") == 0)
                    lcNombre = "VENTAS CONTADO";

                if (lcNombre.length() > 48) lcNombre = lcNombre.substring(0, 48);
                lcNombre = " " + lcNombre;
                lcNombre = MdShared.RPAD(lcNombre, 48);
                gestorIMP.GrabaTmp("D", 1, "", lcNombre, "", "", "", "", "", "", "", "", "", 0F);

                if (pcDos.trim().compareTo("0") == 0) {
                    String lcDom;
                    lcDom = oPedCab.getFSigla().trim() + " " + oPedCab.getFDom().trim();
                    // The comma is added only when both the street part and the number are
                    // non-blank.
                    if ((!lcDom.trim().equals("")) && (!oPedCab.getFNum().trim().equals("")))
                        lcDom = lcDom + ",";
                    lcDom = lcDom + oPedCab.getFNum();

                    if (lcDom.length() > 48) lcDom = lcDom.substring(0, 48);
                    lcDom = " " + lcDom;
                    lcDom = MdShared.RPAD(lcDom, 48);
                    gestorIMP.GrabaTmp("D", 2, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);

                    lcDom = oPedCab.getFCodPo() + " " + oPedCab.getFPob();
                    // In a quick invoice the phone shown is the getPedidoNE value, printed only
                    // when non-blank.
                    if (!oPedCab.getPedidoNE().trim().equals(""))
                        lcDom = lcDom + "   Tlf:" + oPedCab.getPedidoNE();
                    if (lcDom.length() > 48) lcDom = lcDom.substring(0, 48);
                    lcDom = " " + lcDom;
                    lcDom = MdShared.RPAD(lcDom, 48);
                    gestorIMP.GrabaTmp("D", 3, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);

                    lcDom = " " + Filtro(oPedCab.getFProv());
                    if (!pcShLicencia.trim().equals("GRE"))//Con licencia GRE no se imprime el CIF en FR
                        lcDom = lcDom + "  CIF:" +
                                oPedCab.getNIF();
                    gestorIMP.GrabaTmp("D", 4, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);
                }
                // El nombre Comercial pasa a ser la persona de contacto
                String lcNomCom;
                lcNomCom = MdShared.RPAD(Filtro(oPedCab.getNomCom()), 40);
                lcNomCom = MdShared.Repite(" ", 20) + lcNomCom;
                if (lcNomCom.length() > 48) lcNomCom = lcNomCom.substring(0, 48);
                lcNomCom = MdShared.RPAD(lcNomCom, 48);
                gestorIMP.GrabaTmp("D", 5, "s", lcNomCom, "", "", "", "", "", "", "", "", "", 0F);
            }
            ;
            //////////////// CABECERA TITULOS ///////////////////////////////////////////////////////////////////////////////

            {
                String txtImp;
                txtImp = " " + "ARTICULO";
                // " ARTICULO" padded to 29 plus the 19-character titles gives 48. The truncate/pad
                // branch below keeps it at 48 if either part changes.
                txtImp = MdShared.RPAD(txtImp, 29);
                txtImp = txtImp + "  CANT PRECI  IMP. ";
                if (txtImp.length() > 48) txtImp = txtImp.substring(0, 48);
                else txtImp = MdShared.RPAD(txtImp, 48);
                gestorIMP.GrabaTmp("F", 8, "s", txtImp, "", "", "", "", "", "", "", "", "", 0F);
            }
            ;

        } catch (Exception e) {
            llOK = false;
        }

        return llOK;

    }


    //*	Nombre      : FrmImpri -----CARGAS PARA EPSON
    private boolean CargaCABEEpson() {
        boolean llOK;

        llOK = true;

        try {
            // Blank company lines are skipped, leaving gaps in C1 to C5.
            if (pcTXTCAB1.trim().compareTo("") != 0) {
                if (pcTXTCAB1.length() > 40)
                    pcTXTCAB1 = pcTXTCAB1.substring(0, 39);

                pcTXTCAB1 = MdShared.RPAD(pcTXTCAB1, 40);
                gestorIMP.GrabaTmp("C", 1, "", pcTXTCAB1, "", "", "", "", "", "", "", "", "", 0F);
            }
            ;
            if (pcTXTCAB2.trim().compareTo("") != 0) {
                if (pcTXTCAB2.length() > 40)
                    pcTXTCAB2 = pcTXTCAB2.substring(0, 39);
                pcTXTCAB2 = MdShared.RPAD(pcTXTCAB2, 40);
                gestorIMP.GrabaTmp("C", 2, "", pcTXTCAB2, "", "", "", "", "", "", "", "", "", 0F);
            }
            ;

            if (pcTXTCAB3.trim().compareTo("") != 0) {
                if (pcTXTCAB3.length() > 40)
                    pcTXTCAB3 = pcTXTCAB3.substring(0, 39);
                pcTXTCAB3 = MdShared.RPAD(pcTXTCAB3, 40);
                gestorIMP.GrabaTmp("C", 3, "", pcTXTCAB3, "", "", "", "", "", "", "", "", "", 0F);
            }
            ;

            if (pcTXTCAB4.trim().compareTo("") != 0) {
                if (pcTXTCAB4.length() > 40)
                    pcTXTCAB4 = pcTXTCAB4.substring(0, 39);
                pcTXTCAB4 = MdShared.RPAD(pcTXTCAB4, 40);
                gestorIMP.GrabaTmp("C", 4, "", pcTXTCAB4, "", "", "", "", "", "", "", "", "", 0F);
            }
            ;
            if (pcTXTCAB5.trim().compareTo("") != 0) {
                if (pcTXTCAB5.length() > 40)
                    pcTXTCAB5 = pcTXTCAB5.substring(0, 39);
                pcTXTCAB5 = MdShared.RPAD(pcTXTCAB5, 40);
                gestorIMP.GrabaTmp("C", 5, "", pcTXTCAB5, "", "", "", "", "", "", "", "", "", 0F);
            }
            ;
            {
                String txtImp;

                txtImp = "Fecha :" + oPedCab.getFecha() + " " + oPedCab.getHoraMov() + " ";
                // The date line is built to 40 columns with LPAD, where the other lines use RPAD.
                txtImp = MdShared.LPAD(txtImp, 40);
                gestorIMP.GrabaTmp("C", 6, "s", txtImp, "", "", "", "", "", "", "", "", "", 0F);

                txtImp = " " + pcNomSerie.trim() + " " + oPedCab.getPedido().trim();
                if (txtImp.length() > 40) txtImp = txtImp.substring(0, 40);
                txtImp = MdShared.RPAD(txtImp, 40);
                gestorIMP.GrabaTmp("C", 7, "s", Filtro(txtImp), "", "", "", "", "", "", "", "", "", 0F);

                txtImp = MdShared.Repite(" ", 13) + "C L I E N T E" + MdShared.Repite(" ", 13);
                gestorIMP.GrabaTmp("C", 8, "s", txtImp, "", "", "", "", "", "", "", "", "", 0F);
            }
//////////////// DESGLOSE DE CLIENTE/////////////////////////////////////////////////////////////////////////////////
            if (!plSWFR) {//No es factura rápida
                String lcNombre;

                // Here the code prefixes the name ("Cod:..."). With pcDos "1" the name is followed
                // by the code in brackets instead.
                lcNombre = "Cod:" + oCliente.getCodigo().trim() + " " + Filtro(oCliente.getNomFis());
                if (pcDos.trim().compareTo("1") == 0)
                    lcNombre = " " + Filtro(oCliente.getNomFis()) + "(" + oCliente.getCodigo() + ")";

                // Truncate then pad: each client line is exactly 40 characters.
                if (lcNombre.length() > 40) lcNombre = lcNombre.substring(0, 40);
                lcNombre = MdShared.RPAD(lcNombre, 40);
                gestorIMP.GrabaTmp("D", 1, "", lcNombre, "", "", "", "", "", "", "", "", "", 0F);

                if (pcDos.trim().compareTo("0") == 0) {
                    String lcDom;
                    lcDom = " " + oCliente.getSigla().trim() + " " + Filtro(oCliente.getDomicilio()).trim() + "," + oCliente.getNumero();
                    if (lcDom.length() > 40) lcDom = lcDom.substring(0, 40);
                    lcDom = MdShared.RPAD(lcDom, 40);
                    gestorIMP.GrabaTmp("D", 2, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);

                    lcDom = " " + oCliente.getCodPos() + " " + Filtro(oCliente.getPoblacion()) + "   Tlf:" + oCliente.getTelefono1();
                    if (lcDom.length() > 40) lcDom = lcDom.substring(0, 40);
                    lcDom = MdShared.RPAD(lcDom, 40);
                    gestorIMP.GrabaTmp("D", 3, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);

                    lcDom = "     " + oCliente.getCodigo();
                    if (lcDom.length() > 40) lcDom = lcDom.substring(0, 40);
                    lcDom = MdShared.RPAD(lcDom, 40);
                    if (piDE != 0)
                        lcDom = lcDom.trim() + "/" + String.format(Locale.getDefault(), "%03d", piDE);

                    if (!oPedCab.getProveedor().trim().equals("")) {
                        lcDom = oNECli.getCodOrigen();
                    }
                    lcDom = " " + Filtro(oCliente.getProvincia()) + "  CIF:" +
                            oCliente.getCif();
                    if (lcDom.length() > 40) lcDom = lcDom.substring(0, 40);
                    lcDom = MdShared.RPAD(lcDom, 40);
                    gestorIMP.GrabaTmp("D", 4, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);
                }
                String lcNomCom;
                lcNomCom = MdShared.RPAD(Filtro(oCliente.getNomCom()), 40);
                // The delivery lookup key is the client plus the delivery number padded to three
                // digits, e.g. 12 becomes "012".
                oEntrega = gestorENT.lee(pcCli, String.format(Locale.getDefault(), "%03d", piDE));
                if (oEntrega != null) {////////////////TIENE ENTREGA
                    // Hay dirección de entrega diferente de la habitual : Maestro clientes
                    boolean llMismaDir = true;
                    if (!oCliente.getSigla().trim().equals(oEntrega.getSigla().trim()))
                        llMismaDir = false;
                    if (!oCliente.getDomicilio().trim().equals(oEntrega.getDomicilio().trim()))
                        llMismaDir = false;
                    if (!oCliente.getNumero().trim().equals(oEntrega.getNumero().trim()))
                        llMismaDir = false;
                    if (!oCliente.getCodPos().trim().equals(oEntrega.getCodPos().trim()))
                        llMismaDir = false;
                    if (!Filtro(oCliente.getDomicilio().trim()).equals(Filtro(oEntrega.getDomicilio().trim())))
                        llMismaDir = false;

                    if (!Filtro(oCliente.getPoblacion().trim()).equals(Filtro(oEntrega.getPobla().trim())))
                        llMismaDir = false;

                    if (!llMismaDir) {//Manda la dirección de entrega
                        String lcTit;

                        // " Entrega" plus 13 spaces puts the trade name at column 22, and the cut
                        // to 40 leaves its first 19 characters.
                        lcTit = Filtro(" Entrega" + MdShared.Repite(" ", 13) + lcNomCom);
                        if (lcTit.length() > 40) lcTit = lcTit.substring(0, 40);
                        lcTit = MdShared.RPAD(lcTit, 40);
                        gestorIMP.GrabaTmp("D", 5, "s", lcTit, "", "", "", "", "", "", "", "", "", 0F);

                        // Metemos la información de la dirección de entrega
                        String lcDom;

                        lcDom = oEntrega.getSigla().trim() + " " + Filtro(oEntrega.getDomicilio().trim());
                        if (!lcDom.trim().equals(""))
                            lcDom = lcDom + ",";
                        lcDom = " " + lcDom + Filtro(oEntrega.getNumero());
                        // D6 is skipped when the street line is blank.
                        if (!lcDom.trim().equals("")) {
                            if (lcDom.length() > 40) lcDom = lcDom.substring(0, 40);
                            lcDom = MdShared.RPAD(lcDom, 40);
                            gestorIMP.GrabaTmp("D", 6, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);
                        }
                        lcDom = " " + oEntrega.getCodPos().trim() + " " + Filtro(oEntrega.getPobla().trim());
                        if (!oEntrega.getTlf1().trim().equals(""))
                            lcDom = lcDom + " Tlf:" + Filtro(oEntrega.getTlf1().trim());
                        // D7 is skipped when postcode, town and phone are all blank.
                        if (!lcDom.trim().equals("")) {
                            if (lcDom.length() > 40) lcDom = lcDom.substring(0, 40);
                            lcDom = MdShared.RPAD(lcDom, 40);
                            gestorIMP.GrabaTmp("D", 7, "s", lcDom, "", "", "", "", "", "", "", "", "", 0F);
                        }
                    } else {
                        // 20 spaces + the 40-character padded name = 60, cut to 40, so only the
                        // first 20 characters of the trade name show.
                        lcNomCom = MdShared.Repite(" ", 20) + lcNomCom;
                        if (lcNomCom.length() > 40) lcNomCom = lcNomCom.substring(0, 40);
                        lcNomCom = MdShared.RPAD(lcNomCom, 40);
                        gestorIMP.GrabaTmp("D", 5, "s", lcNomCom, "", "", "", "", "", "", "", "", "", 0F);
                    }
                } else {//No tiene Entrega
                    lcNomCom = MdShared.Repite(" ", 20) + lcNomCom;
                    if (lcNomCom.length() > 40) lcNomCom = lcNomCom.substring(0, 40);
                    lcNomCom = MdShared.RPAD(lcNomCom, 40);
                    gestorIMP.GrabaTmp("D", 5, "s", lcNomCom, "", "", "", "", "", "", "", "", "", 0F);
                }
            } else {//Es factura rápida
                String lcNombre;

                lcNombre = Filtro(oPedCab.getNomFis());
                if (pcDos.trim().compareTo("1") == 0)
                    lcNombre = oPedCab.getNomFis() + "(Nueva Alta)";
                // The GRE licence check runs last and overrides any pcDos "1" name.
                if (pcShLicencia.trim().compareTo("GRE") == 0)
                    lcNombre = "VENTAS CONTADO";

                if (lcNombre.length() > 40) lcNombre = lcNombre.substring(0, 40);
                lcNombre = " " + lcNombre;
                lcNombre = MdShared.RPAD(lcNombre, 40);
                gestorIMP.GrabaTmp("D", 1, "", lcNombre, "", "", "", "", "", "", "", "", "", 0F);

                if (pcDos.trim().compareTo("0") == 0) {
                    String lcDom;
                    lcDom = oPedCab.getFSigla().trim() + " " + oPedCab.getFDom().trim();
                    // The comma is added only when both the street part and the number are
                    // non-blank.
                    if ((!lcDom.trim().equals("")) && (!oPedCab.getFNum().trim().equals("")))
                        lcDom = lcDom + ",";
                    lcDom = lcDom + oPedCab.getFNum();

                    if (lcDom.length() > 40) lcDom = lcDom.substring(0, 40);
                    lcDom = " " + lcDom;
                    lcDom = MdShared.RPAD(lcDom, 40);
                    gestorIMP.GrabaTmp("D", 2, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);

                    lcDom = oPedCab.getFCodPo() + " " + oPedCab.getFPob();
                    // The phone shown is the getPedidoNE value, printed only when non-blank.
                    if (!oPedCab.getPedidoNE().trim().equals(""))
                        lcDom = lcDom + "   Tlf:" + oPedCab.getPedidoNE();
                    if (lcDom.length() > 40) lcDom = lcDom.substring(0, 40);
                    lcDom = " " + lcDom;
                    lcDom = MdShared.RPAD(lcDom, 40);
                    gestorIMP.GrabaTmp("D", 3, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);

                    lcDom = " " + Filtro(oPedCab.getFProv());
                    if (!pcShLicencia.trim().equals("GRE")) {//Con licencia GRE no se imprime el CIF en fac. rápidas
                        lcDom = lcDom + "  CIF:" +
                                oPedCab.getNIF();
                    }
                    gestorIMP.GrabaTmp("D", 4, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);
                }
                // El nombre Comercial pasa a ser la persona de contacto
                String lcNomCom;
                lcNomCom = MdShared.RPAD(Filtro(oPedCab.getNomCom()), 40);
                // The trade name, here the contact person, shows only its first 20 characters
                // after the 20-space indent.
                lcNomCom = MdShared.Repite(" ", 20) + lcNomCom;
                if (lcNomCom.length() > 40) lcNomCom = lcNomCom.substring(0, 40);
                lcNomCom = MdShared.RPAD(lcNomCom, 40);
                gestorIMP.GrabaTmp("D", 5, "s", lcNomCom, "", "", "", "", "", "", "", "", "", 0F);
            }

            //////////////// CABECERA TITULOS ///////////////////////////////////////////////////////////////////////////////

            {
                String txtImp;
                txtImp = " " + "ARTICULO";
                // " ARTICULO" padded to 20 plus the 20-character titles gives exactly 40.
                txtImp = MdShared.RPAD(txtImp, 20);
                txtImp = txtImp + "  CANT  PRECI  IMP. ";
                if (txtImp.length() > 40) txtImp = txtImp.substring(0, 40);
                else txtImp = MdShared.RPAD(txtImp, 40);
                gestorIMP.GrabaTmp("F", 8, "s", txtImp, "", "", "", "", "", "", "", "", "", 0F);
            }
            ;

        } catch (Exception e) {
            llOK = false;
        }
        ;

        return llOK;
    }
	/**
	 * Serie, year, order, emisor, number and centre form the key of every query here. They must be
	 * set before CargaCUERPO1 runs.
	 */
	private static String  pcSerie			;		private static int		  piEjer		  ;
	/**
	 * As a float, the order number is exact only up to 16,777,216. It is always sent with six
	 * decimals.
	 */
	private static String pcEmisor			;		private static float  pdNumero 	  ;
    private GestorArt  	   gestorART    = null;
	private boolean plUSUSepCod	    ;	private boolean plUSUSepDes	    ;	
	private boolean plUSUSepDto	    ;	private boolean plUSUSepLot	    ;
	private boolean plUSUSepLog	    ;	private boolean plUSUSepTip 	;
	private boolean plUSUSepPre	    ;	private boolean plUSUResum	    ;
	private boolean plPropios	    ;	private boolean plUSUDto	    ;
	/**
	 * "0" marks an unvalued document: prices, discounts and amounts are not filled.
	 */
	private String  pcFValorada	    =  "1"		;	private int 	piDeciLin		;
	private boolean plDravalorGrande 	= false		;	private String  pcTipoTRZ 		;
	/**
	 * Slots 0 to 16 are used. Slots 11 to 16 are only set when their separator flag is on, yet
	 * slot 11 is measured and all of them are concatenated, so they must already hold text.
	 */
	private final String[]  pcWL   	            =  new String[50]	;

	
	/**
	 * Writes the body, envase, totals and trailer rows to the temporary print table, numbering
	 * them from 1 with no gaps. Returns true when every step finished and false if any exception
	 * was thrown.
	 */
	private boolean CargaCUERPO1()
	{
		boolean plError   = false;
		try
		{
			int piContador       = 0	;
			float pdTotalBIIVA   = 0	;		float pdTotalBIEUR   = 0;
			float pdAcumItem     = 0	;
			String pcLinea        		= "";		String pcNombre			= "";
		    String pcCodigoArticulo 	= "";		float  pdImporteAux		= 0	;
		    String pcDesc1          = "";
		    float  pdImporteAux1		= 0     ;
		    float  pdImporteAcum1		= 0     ;
			float pcKitCantkit          = 0 	;

			// Se cargan las lineas
		    String  pcSQL = "";
		      
		    // With plOrdenImp, lines are grouped by fcRecu and then fiOrdenImp. CargaOrdenImp runs
		    // only on this branch, before the query.
		    if (plOrdenImp)
		    {
		    	  CargaOrdenImp();
		    	  // Locale.getDefault() may use a comma as the decimal separator, which SQL would
		    	  // read as two values, so the comma is turned into a dot. For example, 12.5 in a
		    	  // Spanish locale formats as "12,500000" and is sent as "12.500000". Every other
		    	  // key filter in this method repeats this pattern.
		    	  pcSQL = "SELECT fiLinea, fiSubLinea FROM PedidosLin WHERE PedidosLin.fcPed = '" + pcPedido + "' " + 
		                        "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d",piEjer) + " " +
		                        "AND PedidosLin.fcSer = '" + pcSerie + "' " +
		                        "AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d",piCentro) + " " +	    
	                            "AND PedidosLin.fiTer = " + String.valueOf(StringToInteger(pcEmisor)) + " " +
		                        "AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",pdNumero).replace(",",".") + " " +
		                        "ORDER BY fcRecu,fiOrdenImp, fiLinea, fiSubLinea ";}
		    else
		    {
		    	  pcSQL = "SELECT fiLinea, fiSubLinea FROM PedidosLin WHERE PedidosLin.fcPed = '" + pcPedido + "' " + 
		                        "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d",piEjer) + " " +
		                        "AND PedidosLin.fcSer = '" + pcSerie + "' " +
		                        "AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d",piCentro) + " " +	    
	                            "AND PedidosLin.fiTer = " + String.valueOf(StringToInteger(pcEmisor)) + " " +
		                        "AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",pdNumero).replace(",",".") + " " +
		                        "ORDER BY fiLinea, fiSubLinea ";}

	        // Only the line keys are read here; each full line is reread through gesPedLIN.
	        Cursor oCursorLin = db.rawQuery(pcSQL, null);
	        if (oCursorLin.moveToFirst())
	        {
	              do
	              {
                    int piLinea    = oCursorLin.getInt(0) ;
                    int piSubLinea = oCursorLin.getInt(1) ;
 
		            oPedLin=gesPedLIN.leePedidoLin(pcPedido,piEjer,pcSerie, piCentro, StringToInteger(pcEmisor),
		                    pdNumero, piLinea, piSubLinea);
		            
 		            // In a do-while, continue jumps to the moveToNext() condition. An unreadable
 		            // line is skipped without using a sequence number.
 		            if ( oPedLin == null)
		              continue;
		            
		            AceraWL();
		            
		            // The predefined-list header applies only to subline 0. ClaveLP must be at
		            // least 8 characters, or the substring throws and the whole print returns
		            // false. Sublines of the list fall through to the normal article path.
		            if (!oPedLin.getClaveLP().trim().equals("") && piSubLinea == 0) //subcodigo de lista predefinida
		    		{
		    		   pcWL[0] = MdShared.RPAD(oPedLin.getClaveLP().substring(2,8),piUSUCod);
		    		   String pcDesc   = oPedLin.getDesc();
		    		   if (pcDesc.length() > piUSUDes)
                          pcDesc = pcDesc.substring(0,piUSUDes);
		    		   pcWL[1]  = pcDesc;
		    		   piContador++;
		    		   gestorIMP.GrabaTmp("L", piContador, "", pcWL[0] + pcWL[1], "", "", "", "", "", "", "", "", "",0);
		    		}
				    else if (!oPedLin.getFcClaveAP().trim().equals("") && oPedLin.getArticulo().trim().equals("***"))
		            {
				    	pcWL[0] = MdShared.RPAD("",piUSUCod);
				    	String pcDesc  = oPedLin.getDesc();
				    	if (pcDesc.length() > piUSUDes)
				    	    pcDesc = pcDesc.substring(0,piUSUDes);
				    	pcWL[1] = pcDesc;
		    		    piContador++;
		    		    gestorIMP.GrabaTmp("L", piContador, "", pcWL[0] + pcWL[1], "", "", "", "", "", "", "", "", "",0);
		            } 
		            else
		            {
		                String pcPartSuch   = "";
		                String pcNomPropio  = "";
		                
		                if (plPropios)
	                    {
		                	// Se comprueban si hay propios
		                	pcSQL = "SELECT fcPropCod, fcPropNom FROM Propios WHERE Propios.fcPropCli = '" + pcCli + "' " +
		                			"AND Propios.fiPropDE = " + String.format(Locale.getDefault(),"%d",piDE) + " " +
		                			"AND Propios.fcPropArt = '" + oPedLin.getArticulo() + "' " +
		                		    "AND Propios.fiPropPres = " + String.format(Locale.getDefault(),"%d",oPedLin.getPress());
	                		// If several own codes match, the loop keeps the last row read.
	                		Cursor ioCursor = db.rawQuery(pcSQL, null);
	                		if (ioCursor.moveToFirst())
	                		{
	                		   do { pcPartSuch  = ioCursor.getString(0);
	                		        pcNomPropio = ioCursor.getString(1);
	                		   } while (ioCursor.moveToNext());
	                		}
	                		else
	                		{ pcPartSuch  = "";
	                		  pcNomPropio = "";
	                		}
	                		ioCursor.close();
	                	}

		            	// Se coloca el cod. del articulo
		                if (!oPedLin.getArticulo().trim().equals(""))
		                {
		                	  	// Se rellena con espacios pero teniendo en cuenta si se imprime Press o no
		                		if (!pcPartSuch.trim().equals(""))
		                		{
		                		   // Press printing widens the code column by 4 for "/" plus the
		                		   // 3-digit press.
		                		   if (!plUSUImpPress)
		                		      pcWL[0] = MdShared.Repite(" ",piUSUCod);
		                		   else
		                		      pcWL[0] = MdShared.Repite(" ",piUSUCod + 4);
		                		   if (this.plUSUSepCod)
                                      pcWL[1] = " ";
		                		   pcWL[2] = MdShared.Repite(" ",piUSUDes);
		                		   if (this.plUSUSepDes)
                                      pcWL[11] = " ";
		                		   // Codigo y nombre propios ocupando el ancho de codigo y descripcion
		                		   int piLongitud = pcWL[0].length() + pcWL[1].length() + pcWL[2].length() + pcWL[11].length();
		                		   MdShared.Repite(" ",piLongitud);
		                		   // The own code and name replace both the code and description
		                		   // columns, so they must fit their combined width. With piUSUCod
		                		   // 6, no press, both separators on and piUSUDes 20, the width is
		                		   // 6+1+20+1 = 28. "AB12 Tomate" is then right-padded to 28, and
		                		   // longer text is cut to 28.
		                		   String pcCadena2 = pcPartSuch.trim() + " " + pcNomPropio.trim();
		                		   if (pcCadena2.length() > piLongitud)
                                       pcPartSuch  = pcCadena2.substring(0,piLongitud);
		                		   else
		                		       pcPartSuch  = MdShared.RPAD(pcCadena2, piLongitud);
		                		}
		                		else
		                		{
		                		   if (!plUSUImpPress)
		                 		   {
		                              pcWL[0] = MdShared.RPAD(oPedLin.getArticulo().trim(),piUSUCod);
		                              // Padding and then cutting forces exactly piUSUCod
		                              // characters, so long codes are truncated.
		                              pcWL[0] = pcWL[0].substring(0,piUSUCod);
		                  		   }
		                		   else
		                		   {
		                          	  // For example, code "A1234" with press 5 gives "A1234/005".
		                          	  // The result is padded or cut to exactly piUSUCod+4.
		                          	  pcWL[0] =  MdShared.RPAD(oPedLin.getArticulo().trim() + "/" + 
		                           				     String.format(Locale.getDefault(),"%03d",oPedLin.getPress()),piUSUCod+4);
		                          	  pcWL[0] = pcWL[0].substring(0,piUSUCod+4);
		                		   }
		                		   if (this.plUSUSepCod)
		                               pcWL[1] = " ";
		                		   // Sublines always print a full description. They never use the
		                		   // short fcArtRes name chosen below for main lines.
		                		   if (piSubLinea != 0) // Las sublineas (lotes) hay que poner la descripcion completa
		                		   { 
		                			  if (pcShLicencia.trim().equals("BRR") || pcShLicencia.trim().equals("GDT"))
		                			  {
		                				 // For BRR and GDT, offer or special-price sublines take
		                				 // the article description with a "(O)" or "(P)" prefix
		                				 // instead of the line text.
		                				 if (oPedLin.getOfe().equals("1") || oPedLin.getPrE().equals("1"))
			                			 {
		                					String  pcCodArticulo   =  oPedLin.getArticulo();
		                					int     piPress         =  oPedLin.getPress();
		                					String  pcDescArt       =  gestorART.leeDescripcion(pcCodArticulo,piPress);
		                					if (oPedLin.getOfe().equals("1"))
		                						pcNombre = MdShared.RPAD(Filtro("(O)" + pcDescArt),50);
		                					else
		                						pcNombre = MdShared.RPAD(Filtro("(P)" + pcDescArt),50);
		        		    		        // Padding to 50 before cutting to piUSUDes relies on
		        		    		        // RPAD returning at least 50 characters, so piUSUDes
		        		    		        // above 50 would throw.
		        		    		        pcWL[2]   = pcNombre.substring(0,piUSUDes);		        		    		        
			                			 }
			                			 else
			                			 {
			                				pcNombre = MdShared.RPAD(Filtro(oPedLin.getDesc()),50);
			                				pcWL[2] = pcNombre.substring(0,piUSUDes);
			                			 }
			                		  }
			                		  else
			                		  {
		                				pcNombre = MdShared.RPAD(Filtro(oPedLin.getDesc()),50);
		                				pcWL[2] = pcNombre.substring(0,piUSUDes);
                                	  }
                		    		} 
		                		   else
		                		   {
		                			 // With plUSUResum, NomArt "2" reads fcArtRes from Articulos.
		                			 // Without it, NomArt "2" uses the line text and every other
		                			 // value reads fcArtDes.
		                			 if (plUSUResum)
		                			 {
		                				 if (oAgente.getNomArt().trim().equals("2"))
		                				 {
		                				    pcSQL = "SELECT fcArtRes FROM Articulos WHERE Articulos.fcArtCodigo = '" + oPedLin.getArticulo() + "' " +
		                		                    "AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(),"%d",oPedLin.getPress());
		                			        Cursor pcCursorAux = db.rawQuery(pcSQL, null);
		                			        if (pcCursorAux.moveToFirst())
		                				    {
		                					   do { pcNombre = Filtro(pcCursorAux.getString(0)); } while (pcCursorAux.moveToNext());
		                			        }
				                			pcCursorAux.close();
				                			pcNombre = MdShared.RPAD(pcNombre,50);
		                				 }
		                				 else
		                					pcNombre = MdShared.RPAD(Filtro(oPedLin.getDesc()),50);
		                				pcWL[2] = pcNombre.substring(0,piUSUDes);
		                			 }
		                			 else
		                			 {
		                				if (oAgente.getNomArt().trim().equals("2"))
		                				{
		                				   pcNombre = MdShared.RPAD(Filtro(oPedLin.getDesc()),50);
		                				   pcWL[2] = pcNombre.substring(0,piUSUDes);
		                				}
		                				else
		                				{
		            			           pcSQL = "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = '" + oPedLin.getArticulo() + "' " +
		                		                   "AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(),"%d",oPedLin.getPress());
		                		           Cursor pcCursorAux = db.rawQuery(pcSQL, null);
		                		           if (pcCursorAux.moveToFirst())
		                				   {
		                				      do {
			                				         pcNombre = Filtro(pcCursorAux.getString(0));
		                				      } while (pcCursorAux.moveToNext());
		                			       }
		                				   pcCursorAux.close();
		                				
		                				   pcNombre = MdShared.RPAD(pcNombre,50);
		                				   pcWL[2] = pcNombre.substring(0,piUSUDes);
		                				}
		                			 }
		                		   }
		                		   if (this.plUSUSepDes)
                                       pcWL[11] = " ";
		                		   // Clearing pcPartSuch makes the normal code and description
		                		   // block be built further down.
		                		   pcPartSuch = "";		                			   
		                		}
		             	           
 		                    // Se saca la cantidad de agrupacion        	
		                    int piUSUTipAgru = this.piUSUTipAgru;

		                    pcWL[3] = String.format(Locale.getDefault(),"%3.0f",	oPedLin.getCANCsm());
		                    pcWL[3] = fFormataImp(oPedLin.getCANCsm(),this.piUSUAgru,0);
		                    if (oPedLin.getCANCsm() == 0)
		                    	pcWL[3] = "     ";

		                    // piUSUTipAgru picks the quantity shown: 2 CANLog, 3 CANCom, anything
		                    // else CANCsm. A zero quantity prints as five blanks.
		                    if (piUSUTipAgru  == 2)
		                    {
			                    pcWL[3] = String.format(Locale.getDefault(),"%3.0f",oPedLin.getCANLog());
			                    pcWL[3] = fFormataImp(oPedLin.getCANLog(),this.piUSUAgru,0);
			                    if (oPedLin.getCANLog() == 0)
			                    	pcWL[3] = "     ";
		                    }
		                    if (piUSUTipAgru == 3)
		                    {
			                    pcWL[3] = String.format(Locale.getDefault(),"%3.0f",oPedLin.getCANCom());
			                    pcWL[3] = fFormataImp(oPedLin.getCANCom(),this.piUSUAgru,0);
			                    if (oPedLin.getCANCom() == 0)
			                    	pcWL[3] = "     ";
		                    }    	
		                	pcWL[3] = MdShared.RPAD(pcWL[3],5);
		                	// The quantity column is padded to 5 and then cut to piUSUAgru+1, so
		                	// piUSUAgru must not exceed 4. For example, piUSUAgru 3 gives a
		                	// 4-character column.
		                	pcWL[3] = pcWL[3].substring(0,this.piUSUAgru +1);
		                	
		                	if (this.plUSUSepLog)
                               pcWL[12] = " ";
                	      
		                	// The eighth IMP character enables the bultos count. Only positive
		                	// quantities add to it, and IMP must be at least 8 characters long.
		                	if (oAgente.getIMP().substring(7,8).equals("1"))
		                	{
		                	   pdImporteAux   = oPedLin.getCan();
		                	   if (oPedLin.getCan()>0)
		                	       this.piTOTBultos  =  this.piTOTBultos + Agrupacion(pdImporteAux,oPedLin.getMulti(),oPedLin.getUCom(),oPedLin.getULog());
		                	}
		                	
		                	pcWL[4] = fFormataImp(oPedLin.getCan(),this.piUSUCan,oGeneral.getDeciCan());
		                	// Se acumula la cantidad
		                	if (oPedLin.getSubLinea() != 0)
		                	{
		                	  // Sublines add to the unit total only for offer or price types 3, 7
		                	  // and 12, or for list lines. Main lines always add when positive.
		                	  if (oPedLin.getOfeTip() == 3 || oPedLin.getOfeTip() == 7 || oPedLin.getPrETipo() == 3 || oPedLin.getPrETipo() == 7 ||
		                		  oPedLin.getPrETipo() == 12 ||  !oPedLin.getClaveLP().trim().equals(""))
		                	  {
		                	     if (oPedLin.getCan() > 0)
					                 pdAcumItem = pdAcumItem +  oPedLin.getCan();
		                	  }
		                	}
		                	else
		                	{
		                	   if (oPedLin.getCan() > 0)
		                	       pdAcumItem = pdAcumItem +  oPedLin.getCan();
		                	}
		                	// Recu values C, D and O print "N" in the type column; any other value
		                	// leaves a blank.
		                	pcWL[5] = " ";
		                	if (oPedLin.getRecu().trim().equals("C"))
		                	   pcWL[5] = "N";
		                	if (oPedLin.getRecu().trim().equals("D"))
	                		   pcWL[5] = "N";	                		   
		                	if (oPedLin.getRecu().trim().equals("O"))
	                		   pcWL[5] = "N";	                		   
		                	if (this.plUSUSepTip)
		                	   pcWL[6] = " ";
		                	
		                	if (oPedLin.getPrecio() == 0)
		                	{
		                		pcWL[7] = fFormataPre(oPedLin.getPrecio(),this.piUSUPre, oGeneral.getDeciPre());
		                		// The promotion label takes the width that a formatted zero price
		                		// would have. For example, with a width of 8 it prints "P.INTERN".
		                		// Prom 2, 3 and 4 all print "P.EXTERN".
		                		int piPosi    = pcWL[7].length() ; 
		                		
		                		if (oPedLin.getProm() == 1)
		                		{
		                			pcWL[7] = "P.INTERN           ";
		                		}
		                		if (oPedLin.getProm() == 2)
		                		{
		                			pcWL[7] = "P.EXTERN           ";
		                		}
		                		if (oPedLin.getProm() == 3)
		                		{
		                			pcWL[7] = "P.EXTERN           ";
		                		}
		                		if (oPedLin.getProm() == 4)
		                		{
		                			pcWL[7] = "P.EXTERN           ";
		                		}
	                		    if (pcWL[7].length() > piPosi)
		                			pcWL[7] = pcWL[7].substring(0,piPosi);
	                		    pcWL[7] = MdShared.LPAD(pcWL[7],piPosi);
		                	}
		                	else 
		                	{
		                	  // When pcFValorada is "0", the price, discount and amount slots are
		                	  // not filled here, so the document prints unvalued.
		                	  if (!this.pcFValorada.trim().equals("0"))
			                	 pcWL[7] = fFormataPre(oPedLin.getPrecio(),this.piUSUPre, oGeneral.getDeciPre());
		                	}
		                	
		                	if (!this.pcFValorada.trim().equals("0"))
		                	{
	   		                	if (this.plUSUSepPre)
		                		   pcWL[14] = " ";
   		                	    if (this.plUSUDto)
		                	    {
		                		   // A "%" discount uses discount decimals; any other type uses
		                		   // price decimals. A zero discount prints as blanks of the same
		                		   // width so the columns stay aligned.
		                		   if (oPedLin.getTDto().trim().equals("%"))
		                		      pcWL[8] = fFormataImp(oPedLin.getDto(),this.piUSUDto,oGeneral.getDeciDto())  + oPedLin.getTDto();
		                		   else
		                		      pcWL[8] = fFormataImp(oPedLin.getDto(),this.piUSUDto,oGeneral.getDeciPre())  + oPedLin.getTDto();
		            			 if (oPedLin.getDto() == 0)
		            				 pcWL[8] = MdShared.Repite(" ",pcWL[8].length());
		            			}
		                	
		            			if (this.plUSUSepDto)
		            				pcWL[15] = " ";
		            	
		            			// Se coge el importe de la linea
		            			pdImporteAux1 = MdShared.Redondea(oPedLin.getCan() * oPedLin.getPrecio(),piDeciLin);
		           
		            			if (oPedLin.getTDto().trim().equals("%"))
		            				pdImporteAux1 = MdShared.bResta(pdImporteAux1,MdShared.bDivision(MdShared.bMultiplica(pdImporteAux1,oPedLin.getDto()),100));
			                	else
			                		pdImporteAux1 = MdShared.bResta(pdImporteAux1,MdShared.bMultiplica(oPedLin.getCan(),oPedLin.getDto()));
		            			pdImporteAux1 = MdShared.Redondea(pdImporteAux1, piDeciLin);
		            			pcWL[9] = fFormataImp(pdImporteAux1,this.piUSUImp,this.piDeciLin);
		            			if (this.plUSUSepLot)
		            				pcWL[16] = " ";
		                	}
		            	// Articulo en lote
		            	String pcWLLote = "";
		            	int piLotes     = 0 ;
		            	
		            	// The lot column is filled only when traceability is on and has a width.
		            	// Only the first lot is kept; its text is left-padded and cut to piUSULot.
		            	if (!pcTipoTRZ.trim().equals("0") && this.piUSULot != 0)
		            	{
			                // Se coge el lote
		            		pcSQL = "SELECT fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab   FROM PedLinTRZ " + 
		            		         "  WHERE PedLinTRZ.fcTRZPedido = '" + pcPedido + "'" +
                                     " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(),"%04d",piEjer) +
           				             "  AND PedLinTRZ.fcTRZSerie = '" + pcSerie + "'" +
        				             " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(),"%d",piCentro) +
        				             "  AND PedLinTRZ.fiTRZTermi = " + String.valueOf(StringToInteger(pcEmisor)) +
       				                 "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(),"%f",pdNumero).replace(",",".") +
    				                 "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(),"%d",piLinea) +
          	                         "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(),"%d",piSubLinea);
		            		Cursor pcCurLote = db.rawQuery(pcSQL, null);
   		            		if (pcCurLote.moveToFirst())
		            		{
	   		            		do {
		            				   if (piLotes == 0)
		            					   pcWLLote = MdShared.LPAD(pcCurLote.getString(0),this.piUSULot).substring(0,this.piUSULot);
		            				   piLotes++;
		            				} 
	   		            		   while (pcCurLote.moveToNext());
		            		}
   		            		pcCurLote.close();

   	    					// With more than one lot, the single-lot column is blanked. The lots
   	    					// are then listed as separate rows by the traceability block below.
   	    					if (piLotes > 1)
   	    					   pcWLLote = "";
		            	}
					  	pcWL[10] = MdShared.LPAD(pcWLLote.trim(),piUSULot);
					  	pcWL[10] = pcWL[10].substring(0,piUSULot);
					  	// plUSULotSub or several lots leave the column blank here; they are
					  	// printed later as separate rows.
					  	if (plUSULotSub || piLotes > 1)
					  	    pcWL[10] = MdShared.Repite(" ",piUSULot);

					  	// Impresion de articulo normal
					  	if (pcPartSuch.trim().equals(""))
					  		pcPartSuch = pcWL[0] + pcWL[1] + pcWL[2] + pcWL[11];
					  		 	
			    		piContador++;
			    		
			    		// For GRE and SDM the lot column comes right after the description; for
			    		// the others it comes at the end of the line.
			    		if (pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM"))
			    		   pcLinea = pcPartSuch + pcWL[10] + pcWL[16] + pcWL[3] + pcWL[12] + pcWL[4] + pcWL[13] + pcWL[5] + pcWL[6] + pcWL[7] + pcWL[14] + pcWL[8] + pcWL[15] + pcWL[9]; 
			    		else
                           pcLinea = pcPartSuch + pcWL[3] +  pcWL[12] + pcWL[4] + pcWL[13] + pcWL[5] + pcWL[6] + pcWL[7] + pcWL[14] + pcWL[8] + pcWL[15] + pcWL[9] + pcWL[16] + pcWL[10]; 
			    		
			    		// For gasoleo sublines the price and the second quantity columns are
			    		// replaced by 8 blanks each. The GrabaTmp fields are the same in both
			    		// branches; only the printed line differs.
			    		if (oPedLin.getSubLinea() != 0 && this.plGasoleos)  //Impresion especial para gasoleos
   	 					{
   	 					   pcLinea = pcWL[0]+ pcWL[1]+  pcWL[2]  + pcWL[11] + pcWL[3] + pcWL[12] + "        " + pcWL[13]  + pcWL[5] + pcWL[6] + "        " + pcWL[14] + pcWL[8]+ pcWL[15] + pcWL[9] + pcWL[16] +pcWL[10];
		    			   gestorIMP.GrabaTmp("L", piContador, "", pcLinea, pcWL[0],pcWL[2],pcWL[3],pcWL[4],pcWL[7],pcWL[8],pcWL[9],pcWL[10], "", pdImporteAux1);
   	 					}
			    		else
			    		   gestorIMP.GrabaTmp("L", piContador, "", pcLinea, pcWL[0],pcWL[2],pcWL[3],pcWL[4],pcWL[7],pcWL[8],pcWL[9],pcWL[10], "", pdImporteAux1);
						  	
					  	// Es gasoleo y se mete el precio con IVA y el CRE, o la bonificacion
					  	if (this.plGasoleos)
					  	{
					  	 	// A main gasoleo line adds two rows: the price per litre with VAT at
					  	 	// price decimals, and the CRE line. A subline adds one row with the
					  	 	// PrEVal amount at 2 decimals.
					  	 	if (piSubLinea == 0)
					  	 	{
							   pcLinea = "(P.V.P Iva Incluido " + fFormataVer(CalculaPreGas(String.valueOf(oPedLin.getPrecio()),"",oPedLin.getTIVA()),oGeneral.getDeciPre()) + "/litro)";
							   pcLinea = MdShared.RPAD(pcLinea,60);
							   piContador++;
							   gestorIMP.GrabaTmp("L", piContador, "", pcLinea,"",pcLinea,"","","","","","","",0);
							   // The CRE is looked up with the code from oAlbCab, not from
							   // oPedCab.
							   pcCodigoArticulo = BuscarCRE(oAlbCab.getcCodigo(), oPedLin.getArticulo(), oPedLin.getPress());
							   pcLinea =  "(CRE) " +  pcCodigoArticulo;
                			   pcLinea = MdShared.RPAD(pcLinea,60);
					  	   	   piContador++;
							   gestorIMP.GrabaTmp("L", piContador, "", pcLinea,"",pcLinea,"","","","","","","",0);
							}
					  	 	else
					  	 	{
							   pcLinea = "(Bonificacion R.D.L 6/2022 Iva.Incl. " + fFormataVer(CalculaPreGas(String.valueOf(oPedLin.getPrEVal()),"",oPedLin.getTIVA()),2) + "/litro)";
							   pcLinea = MdShared.RPAD(pcLinea,60);
							   piContador++;
							   gestorIMP.GrabaTmp("L", piContador, "", pcLinea,"",pcLinea,"","","","","","","",0);
					  	 	}
						}
					  							  	
					  	// Es trazabilidad y se mete el lote con la fecha de cad, con, env y fab
					  	if (!pcTipoTRZ.trim().equals("0"))
		            	{
		            		// Lot detail rows are written only when the lot column was blanked,
		            		// either by plUSULotSub or by several lots. This keeps each lot
		            		// printed exactly once.
		            		if (plUSULotSub || piLotes > 1)
			    		  	{
			    		  	    pcSQL = "SELECT fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab, fdTRZCan   FROM PedLinTRZ " + 
			    		  	              "  WHERE PedLinTRZ.fcTRZPedido = '" + pcPedido + "'" +
                                          " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(),"%04d",piEjer) +
           				                  "  AND PedLinTRZ.fcTRZSerie = '" + pcSerie + "'" +
        				                  " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(),"%d",piCentro) +
        				                  "  AND PedLinTRZ.fiTRZTermi = " + String.valueOf(StringToInteger(pcEmisor)) +
       				                      "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(),"%f",pdNumero).replace(",",".") +
    				                      "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(),"%d",piLinea) +
          	                              "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(),"%d",piSubLinea) + " " +
          	                              "ORDER BY fiTRZLin, fiTRZSub";
			    		  	    Cursor pcCurLote1 = db.rawQuery(pcSQL, null);
  		            		    if (pcCurLote1.moveToFirst())
		            			{
	   		            		   do {
	   		            			   pcWL[10] = pcCurLote1.getString(0).trim();
			            				   pcLinea  = "     Lote: " + pcWL[10].trim()  + "  Cantidad : " + fFormataImp(pcCurLote1.getFloat(5),piUSUCan,oGeneral.getDeciCan());
			                			   // Rows with no dates use the long "Cantidad" form. Rows
			                			   // with any date switch to the shorter "Cant.:" form to
			                			   // leave room for the dates before the 60-character cut.
			                			   if (!pcCurLote1.getString(1).trim().equals("") || !pcCurLote1.getString(2).trim().equals("") ||
			      		            		   !pcCurLote1.getString(3).trim().equals("") || !pcCurLote1.getString(4).trim().equals(""))
				            			   {
			   		            			   pcLinea  = "Lote: " + pcWL[10].trim()  + " Cant.:" + fFormataImp(pcCurLote1.getFloat(5),piUSUCan,oGeneral.getDeciCan());
			   		            			   if (!pcCurLote1.getString(1).trim().equals(""))
					            				      pcLinea = pcLinea + " F.Cad: " + pcCurLote1.getString(1);
				            				   if (!pcCurLote1.getString(2).trim().equals(""))
					            				      pcLinea = pcLinea + " F.Con: " + pcCurLote1.getString(2);
				            				   if (!pcCurLote1.getString(3).trim().equals(""))
					            				      pcLinea = pcLinea +  " F.Env: " + pcCurLote1.getString(3);
				            				   if (!pcCurLote1.getString(4).trim().equals(""))
					            				      pcLinea = pcLinea + " F.Fab: " + pcCurLote1.getString(4);
			   		            			}
			   		            			piContador++;
			   		            			if (pcLinea.length() > 60)
			   		            				pcLinea = pcLinea.substring(0,60);
			   		            			gestorIMP.GrabaTmp("L", piContador, "", pcLinea,"",	pcWL[10].trim(),"",fFormataImp(pcCurLote1.getFloat(5),piUSUCan,oGeneral.getDeciCan()),"","","",pcWL[10].trim(),"",0);
	   		            			   }
	   		            			   while (pcCurLote1.moveToNext());	            				
			            			}  
  		            		    pcCurLote1.close();
			    		  	}
		            	}
						// Se mete la descripcion 1
			    		if(oAgente.getVAR().trim().substring(41,42).equals("1") && !oPedLin.getDesc1().trim().equals(""))
			    		{
			    		   // This runs only when character 42 of the trimmed VAR is "1". Because
			    		   // trim() runs first, trailing blanks cannot hold that flag. The text is
			    		   // cut to 60 characters.
			    		   pcDesc1 = oPedLin.getDesc1();
		    	      	   piContador = piContador + 1;
		  		           if (pcDesc1.length() > 60)
		  		           	  pcDesc1 = pcDesc1.substring(0,60);
		  		           gestorIMP.GrabaTmp("L", piContador, "", pcDesc1, "", "", "", "", "", "", "", "", "",0);
			    		}
			    		
			    		// Se mete el list escandallo
			    		if (oPedLin.getTipArt().trim().equals("6"))
			    		{
			    		   // Se mira si esta configurado salir por defecto el list de kit
			    	       if (oGeneral.getVarios().substring(31,32).trim().equals("1"))		 
			    		   {
			    		      // Kit components are listed only for TipArt "6" with the Varios flag
			    		      // at character 32 set. They are written only under subline 0.
			    		      pcKitCantkit = oPedLin.getCan();
			    	          pcSQL = "SELECT * FROM KITS " + 
		   			           	   " WHERE fcKtsArticulo = '" + oPedLin.getArticulo()  + "' " +
			   		               " AND fiKtsPresentacion = " + oPedLin.getPress() ;
			   		          Cursor pcKtsCur = db.rawQuery(pcSQL, null);
			   		          if (pcKtsCur.moveToFirst()) // Hay kit
					   		  {
			   		        	 do  { 			   		        		
   					   		         if (oPedLin.getSubLinea() == 0)
   							         {
  		    					   	    // Component code in column 3, press in column 4,
  		    					   	    // observation in column 9; the code block is cut to 8
  		    					   	    // characters.
  		    					   	    pcLinea =	"K " + MdShared.RPAD(pcKtsCur.getString(3).trim(),piUSUCod).substring(0,piUSUCod) ;
  		    					   	    if (pcLinea.length() > 8)
  		    					   	    	pcLinea = pcLinea.substring(0,8);
  		    					   	    String pcTeran = MdShared.RPAD(pcLinea,8);
					   		        	
  		    					   	    pcLinea = gestorART.leeDescripcion(pcKtsCur.getString(3), pcKtsCur.getInt(4)).trim();
  		    					   	    if (pcLinea.length() > 22)
    		    					   	    pcLinea = pcLinea.substring(0,22);
					   		        	String pcDesc = MdShared.RPAD(pcLinea,22);
		    					   	        
  		    					   	    if (pcKtsCur.getString(9) != null && !pcKtsCur.getString(9).trim().equals(""))
					   		        	    pcLinea = "(" + pcKtsCur.getString(9) + ")";
									    else
									    	pcLinea = "";
		    					   	         
  		    					   	    if (pcLinea.length() > 22)
		    					   	    	pcLinea = pcLinea.substring(0,22);
					   		        	String pcObserv = MdShared.RPAD(pcLinea,22);
					   		        	// The per-kit quantity in column 8 is multiplied by the
					   		        	// ordered quantity. For example, 2 per kit × 5 kits prints
					   		        	// 10.
					   		        	float pcKtsCantidad = pcKtsCur.getFloat(8) * pcKitCantkit; 
		    					   	    pcLinea = fFormataImp(pcKtsCantidad,piUSUCan,oGeneral.getDeciCan());
		    					   	    if (pcLinea.length() > 6)
		    					   	        pcLinea = pcLinea.substring(0,6);	 
					   		        	String pcCant = MdShared.LPAD(pcLinea,6);
					   		        	// The kit row is 8 + 1 + 22 + 22 + 1 + 6 = 60 characters,
					   		        	// matching the 60-character cut below.
					   		        	pcLinea  = pcTeran + " " + pcDesc + pcObserv +  " " + pcCant;
				   				   	    piContador = piContador + 1;
		  		    		           
		    					   	    if (pcLinea.length() > 60)
					   		        	   pcLinea = pcLinea.substring(0,60);
		    					   	    gestorIMP.GrabaTmp("L", piContador, "", pcLinea, pcTeran, pcDesc + pcObserv, "", pcCant,"","","","","",0);
			   		        	   	 }
  	                             }
				                 while (pcKtsCur.moveToNext());
						      }  
							}  
						}
					}
				}
		        }
		        while (oCursorLin.moveToNext());
			}
			oCursorLin.close();
	      
			// Se cogen todos los envases que hay que sacar
	        pdImporteAcum1 = 0 ;
			// SELECT * is read by position below: 9 code, 10 press, 12 description, 16/17 or 18/19
			// the two quantities, 24 amount. A change to the EnvaseLin column order shifts every
			// field.
			pcSQL = "SELECT * FROM EnvaseLin WHERE EnvaseLin.fcLevPedido = '" + pcPedido + "' " +
	               	   "AND EnvaseLin.fiLevEje = " + String.format(Locale.getDefault(),"%04d",piEjer) + " " +
	    		       "  AND EnvaseLin.fcLevSerie = '" + pcSerie + "' " +
	    		       "AND EnvaseLin.fiLevCentro = " + String.format(Locale.getDefault(),"%d",piCentro) + " " +
	    		       "  AND EnvaseLin.fiLevTermi = " + String.valueOf(StringToInteger(pcEmisor)) + " " +
        			   "  AND EnvaseLin.fdLevNumero = " + String.format(Locale.getDefault(),"%f",pdNumero).replace(",",".");
 			Cursor oCursorEnv = db.rawQuery(pcSQL, null);
			if (oCursorEnv.moveToFirst())
			{
				  // The header row is written once whenever any envase row exists, even if every
				  // row has an empty code and is skipped.
				  piContador += 1;
				  if (!this.plUSUImpPress)
		          {
		             pcWL[0] = MdShared.RPAD("Envase",piUSUCod);
		             pcWL[0] = pcWL[0].substring(0,piUSUCod);
		          }
		          else
		          {
		        	 pcWL[0] =  MdShared.RPAD("Envase",piUSUCod+4);
		             pcWL[0] = pcWL[0].substring(0,piUSUCod+4);
		          }
			      pcWL[1] = MdShared.RPAD("Descripcion", 50);
		          pcWL[1] = pcWL[1].substring(0,piUSUDes);
		          
		          if (oPedCab.getDocDoc().trim().equals("Pedido"))
		          { pcWL[2] = MdShared.RPAD("Entregado", 50);
		            // Header quantity labels are cut to the width of a formatted quantity,
		            // piUSUCan + 1 + decimals. With piUSUCan 5 and 2 decimals, "Entregado" prints
		            // as "Entregad".
		            pcWL[2] = pcWL[2].substring(0,(piUSUCan + 1 + oGeneral.getDeciCan()));
			        pcWL[3] = MdShared.RPAD("Recogido", 50);
			        pcWL[3] = pcWL[3].substring(0,(piUSUCan + 1 + oGeneral.getDeciCan()));
		          }
		          else
		          {
		        	pcWL[2] = MdShared.RPAD("Deposito", 50);
			        pcWL[2] = pcWL[2].substring(0,(piUSUCan + 1 + oGeneral.getDeciCan()));
			        pcWL[3] = MdShared.RPAD("Venta", 50);
			        pcWL[3] = pcWL[3].substring(0,(piUSUCan + 1 + oGeneral.getDeciCan()));
		          }
		          pcWL[4] = MdShared.RPAD("Importe", 50);
		          pcWL[4] = pcWL[4].substring(0,(piUSUImp + 3));
		          
		          String pcLineEnv = pcWL[0] + " " + pcWL[1] + " " + pcWL[2] + " " + pcWL[3] + " " + pcWL[4];
		            
		          gestorIMP.GrabaTmp("L", piContador, "", pcLineEnv, pcWL[0],pcWL[1],pcWL[2],pcWL[3],"",pcWL[4],"","","",0);
		             
		          do
		          {
		             if (!oCursorEnv.getString(9).trim().equals(""))
		             {
		    	 	    if (!this.plUSUImpPress)
		    		    {
		    	           pcWL[0] = MdShared.RPAD(oCursorEnv.getString(9).trim(),piUSUCod);
		    	           pcWL[0] = pcWL[0].substring(0,piUSUCod);
		    		    }
		    	        else
		    	        {
		    	           pcWL[0] = MdShared.RPAD(oCursorEnv.getString(9).trim() + "/" + 
		           				     String.format(Locale.getDefault(),"%03d",oCursorEnv.getInt(10)),piUSUCod+4);
		    	           pcWL[0] = pcWL[0].substring(0,piUSUCod+4);
		    	        }
		    	           
		    	           pcWL[1] = MdShared.RPAD(oCursorEnv.getString(12), 50);
		    	           pcWL[1] = pcWL[1].substring(0,piUSUDes);
		    	           if (oPedCab.getDocDoc().trim().equals("Pedido"))
		    	           {
		    	              pcWL[2] = fFormataImp(Float.valueOf(oCursorEnv.getFloat(16)),this.piUSUCan, oGeneral.getDeciCan());
		    	              pcWL[3] = fFormataImp(Float.valueOf(oCursorEnv.getFloat(17)),this.piUSUCan, oGeneral.getDeciCan());
		    	           }
		    	           else
		    	           {
		    	              pcWL[2] = fFormataImp(Float.valueOf(oCursorEnv.getFloat(18)),this.piUSUCan, oGeneral.getDeciCan());
		    	              pcWL[3] = fFormataImp(Float.valueOf(oCursorEnv.getFloat(19)),this.piUSUCan, oGeneral.getDeciCan());
		    	           }
		    	           
		    	           if (!this.pcFValorada.trim().equals("0"))
					  	   {
   		    	              // This holds only the current row's amount, not a running total.
   		    	              // When pcFValorada is "0" it stays at the 0 set above.
   		    	              pdImporteAcum1 = oCursorEnv.getFloat(24);
						      pdImporteAcum1 = MdShared.Redondea(pdImporteAcum1,piDeciLin);
		    		  	      pcWL[4] = fFormataImp(Float.valueOf(pdImporteAcum1),piUSUImp,piDeciLin);
					  	   }
		    	           else
		    	        	  pcWL[4] = fFormataImp(Float.valueOf(0),piUSUImp,2);
		    	        		   
		    	           piContador = piContador + 1;
		    	           
		    	           String pcLineaEnv = pcWL[0] + " " + pcWL[1] + " " + pcWL[2] + " " + pcWL[3] + " " + pcWL[4];
				            
				           gestorIMP.GrabaTmp("L", piContador, "", pcLineaEnv, pcWL[0],pcWL[1],pcWL[2],pcWL[3],"",pcWL[4],"","","",pdImporteAcum1);
		             }
			      } while (oCursorEnv.moveToNext());
			} 
			oCursorEnv.close();
 
			// Se cogen las bases
            pcSQL = "SELECT fdIvBasPV, fdIvBasTR FROM PedidosIVA WHERE PedidosIVA.fcIvPed = '" + pcPedido + "' " +
 		         		                    "AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(),"%04d",piEjer) + " " +
		                                    "AND PedidosIVA.fcIvSer = '" + pcSerie  + "' " +
		                                    "AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(),"%d",piCentro) + " " +
		                                    "AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(),"%02d",Integer.parseInt(pcEmisor)) + " " +
		                                    "AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(),"%f",pdNumero).replace(",",".");
		    // The terminal filter above is built with Integer.parseInt and %02d, unlike the other
		    // queries. A non-numeric pcEmisor throws here, after the body rows were written, and
		    // the method returns false. For emisor "7" the filter is "07", which SQLite compares
		    // as the number 7.
		    Cursor oCursorIVA = db.rawQuery(pcSQL, null);
		    if (oCursorIVA.moveToFirst())
		    {
		       do {
		    	       pdTotalBIIVA = pdTotalBIIVA + oCursorIVA.getFloat(0) ;
		    	       pdTotalBIEUR = pdTotalBIEUR + oCursorIVA.getFloat(1);
		    	  
		    	} while (oCursorIVA.moveToNext());
		    }
		    oCursorIVA.close();
			// The "M" totals row is written only when a base total is non-zero or bultos were
			// counted.
			if (pdTotalBIEUR != 0 || pdTotalBIIVA != 0 || (oAgente.getIMP().substring(7,8).trim().equals("1") && this.piTOTBultos != 0))
			{
	           pcLinea = "";
	           if (pdTotalBIEUR != 0 )
	        	   pcLinea = "T.R " + String.format(Locale.getDefault(),"%.2f",pdTotalBIEUR);
	           // The else binds to the licence check. Nothing is appended when pdTotalBIIVA is
	           // zero, and the two totals are joined with no space between them.
	           if (pdTotalBIIVA != 0)
	        	   if (pcShLicencia.trim().equals("SAB") || pcShLicencia.trim().equals("SNS")  || pcShLicencia.trim().equals("DIR"))
			          pcLinea = pcLinea + "IBAE " + String.format(Locale.getDefault(),"%.2f",pdTotalBIIVA);
	        	   else
				      pcLinea = pcLinea + "P.V " + String.format(Locale.getDefault(),"%.2f",pdTotalBIIVA);
			   if (oAgente.getIMP().substring(7,8).trim().equals("1") && this.piTOTBultos != 0)
			      pcLinea = pcLinea + "(Bultos " + String.format(Locale.getDefault(),"%d",this.piTOTBultos) + "  Unidades " + fFormataImp(pdAcumItem,6,oGeneral.getDeciCan()) + ")";
			   
			   piContador = piContador + 1;
			   gestorIMP.GrabaTmp("M", piContador, "", pcLinea, "", "", "", "", "", "", "", "", "",0);			
			}
			 
			 // Se pone tique de autorizacion (licencia ETT con gasoleos)
			 if (this.plGasoleos && this.pcShLicencia.trim().equals("ETT"))
			 {
				 // Both variants write the same nine "M" rows with the same fields. When
				 // plDravalorGrande is set, only the printed text is shifted right by 15 spaces.
				 if (!this.plDravalorGrande)
			     {
			        piContador = piContador + 1;
		            gestorIMP.GrabaTmp("M", piContador, "", "", "", "", "", "", "", "", "", "", "",0);
		            piContador = piContador + 1;
		            gestorIMP.GrabaTmp("M", piContador, "s", "", "13", "", "", "", "", "", "", "", "",0);
		            piContador = piContador + 1;
		            gestorIMP.GrabaTmp("M", piContador, "", "ES  Dependencia provincial de", "13", "ES  Dependencia provincial de", "", "", "", "", "", "", "",0);
		            piContador = piContador + 1;
		            gestorIMP.GrabaTmp("M", piContador, "", "    aduanas E II.EE 160G0000 ", "13", "    aduanas E II.EE 160G0000 ", "", "", "", "", "", "", "",0);
		            piContador = piContador + 1;
		            gestorIMP.GrabaTmp("M", piContador, "", "       DISPENSA DE FIRMA     ", "13", "       DISPENSA DE FIRMA     ", "", "", "", "", "", "", "",0);
		            piContador = piContador + 1;
		            gestorIMP.GrabaTmp("M", piContador, "", "EJEMPLO,S.L                  ", "13", "EJEMPLO,S.L                  ", "", "", "", "", "", "", "",0);
		            piContador = piContador + 1;
		            gestorIMP.GrabaTmp("M", piContador, "", "N.I.F: B00000000     0000000 ", "13", "N.I.F: B00000000     0000000 ", "", "", "", "", "", "", "",0);
		            piContador = piContador + 1;
		            gestorIMP.GrabaTmp("M", piContador, "", "C.A.E: ES00000XX000X 16/07/13", "13", "C.A.E: ES00000XX000X 16/07/13", "", "", "", "", "", "", "",0);
		            piContador = piContador + 1;
		            gestorIMP.GrabaTmp("M", piContador, "s", "0000000000                   ", "13", "0000000000                   ", "", "", "", "", "", "", "",0);
			     }
			     else
			     {
				    piContador = piContador + 1;
	                gestorIMP.GrabaTmp("M", piContador, "", "", "", "", "", "", "", "", "", "", "",0);
	                piContador = piContador + 1;
	                gestorIMP.GrabaTmp("M", piContador, "s", "", "13", "", "", "", "", "", "", "", "",0);
	                piContador = piContador + 1;
	                gestorIMP.GrabaTmp("M", piContador, "", "               ES  Dependencia provincial de", "13", "ES  Dependencia provincial de", "", "", "", "", "", "", "",0);
	                piContador = piContador + 1;
	                gestorIMP.GrabaTmp("M", piContador, "", "                   aduanas E II.EE 160G0000 ", "13", "    aduanas E II.EE 160G0000 ", "", "", "", "", "", "", "",0);
	                piContador = piContador + 1;
	                gestorIMP.GrabaTmp("M", piContador, "", "                      DISPENSA DE FIRMA     ", "13", "       DISPENSA DE FIRMA     ", "", "", "", "", "", "", "",0);
	                piContador = piContador + 1;
	                gestorIMP.GrabaTmp("M", piContador, "", "               EJEMPLO,S.L                  ", "13", "EJEMPLO,S.L                  ", "", "", "", "", "", "", "",0);
	                piContador = piContador + 1;
	                gestorIMP.GrabaTmp("M", piContador, "", "               N.I.F: B00000000     0000000 ", "13", "N.I.F: B00000000     0000000 ", "", "", "", "", "", "", "",0);
	                piContador = piContador + 1;
	                gestorIMP.GrabaTmp("M", piContador, "", "               C.A.E: ES00000XX000X 16/07/13", "13", "C.A.E: ES00000XX000X 16/07/13", "", "", "", "", "", "", "",0);
	                piContador = piContador + 1;
	                gestorIMP.GrabaTmp("M", piContador, "s", "               0000000000                   ", "13", "0000000000                   ", "", "", "", "", "", "", "",0);
			     }
			 }
			 // Reached only when every query and write above succeeded.
			 plError = true;
		}
		catch (Exception E)
		{
			plError = false;
		}

		return plError;
	}	

    private void CargaOrdenImp(){
        try{
            // Asigno a cada línea del pedido su orden de impresión tomada de TmpImTrz
            String cSql;
            String cProducto;
            int iPresentacion;
            int iOrden;
            float dCantidad;
            cSql = "SELECT fiLinea, fiSubLinea, fcArticulo, fiPress, fdCan FROM PedidosLin WHERE "
                    + "PedidosLin.fcPed = ? AND "
                    + "PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piEjer) + " AND "
                    + "PedidosLin.fcSer = ? AND "
                    + "PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piCentro) + " AND "
                    + "PedidosLin.fiTer = " + StringToInteger(pcEmisor) + " AND "
                    + "PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".") + " ORDER BY fiLinea, fiSubLinea ";
            Cursor cLineas = db.rawQuery (cSql, new String[]{pcPedido, pcSerie});
            if (cLineas.moveToFirst()) {
                do {
                    cProducto = cLineas.getString(2);
                    iPresentacion = cLineas.getInt(3);
                    cSql = "SELECT fiImtOrden FROM TmpImTrz WHERE " +
                            "TmpImTrz.fcImTPedido = ? AND " +
                            "TmpImTrz.fiImTEje = " + String.format(Locale.getDefault(), "%04d", piEjer) + " AND " +
                            "TmpImTrz.fcImTSerie = ? AND " +
                            "TmpImTrz.fiImTCentro = " + String.format(Locale.getDefault(), "%d", piCentro) + " AND " +
                            "TmpImTrz.fiImTTermi = " + String.format(Locale.getDefault(), "%02d", StringToInteger(pcEmisor)) + " AND " +
                            "TmpImTrz.fdImTNumero = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".") + " AND " +
                            "TmpImTrz.fcImTCodigo = ? AND " +
                            "TmpImTrz.fiImtPres = " + String.format(Locale.getDefault(), "%02d", iPresentacion) + "";
                    Cursor cOrden = db.rawQuery (cSql, new String[]{pcPedido, pcSerie, cProducto});
                    iOrden = 0;
                    if (cOrden.moveToFirst()) {
                        do {
                            // If several rows match, the last one read wins.
                            iOrden = cOrden.getInt(0);
                            // Si existe, leo el campo de orden de impresión
                        } while(cOrden.moveToNext());
                    }
                    cOrden.close();
                    dCantidad = cLineas.getFloat(4);
                    // Las líneas con cantidad negativa llevan orden de impresión cero
                    if (dCantidad < 0) {
                        iOrden = 0;
                    }
                    // Actualizo la orden de impresión de cada registro del pedido
                    cSql  = "UPDATE PedidosLin SET fiOrdenImp = " + String.format(Locale.getDefault(), "%d", iOrden) + " WHERE ";
                    cSql += "PedidosLin.fcPed = ? AND ";
                    cSql += "PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piEjer) + " AND ";
                    cSql += "PedidosLin.fcSer = ? AND ";
                    cSql += "PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piCentro) + " AND ";
                    cSql += "PedidosLin.fiTer = " + StringToInteger(pcEmisor) + " AND ";
                    cSql += "PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".") + " AND ";
                    cSql += "PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", cLineas.getInt(0)) + " AND ";
                    cSql += "PedidosLin.fiSubLinea = " + String.format(Locale.getDefault(), "%d", cLineas.getInt(1)) + "";
                    // Each UPDATE is applied on its own, so an exception partway through leaves
                    // the earlier lines already updated.
                    db.execSQL(cSql, new Object[]{pcPedido, pcSerie});
                } while(cLineas.moveToNext());
            }
            // Cerrar Cursor
            cLineas.close();
        } catch (Exception e) {
            // Any failure only shows a toast, and the remaining lines keep their old fiOrdenImp.
            Toast.makeText(this, "ImpTRZ " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * This method only adds to piTOTBultos and never resets it, so it must be zero before each
     * call.
     */
    private int piTOTBultos;

    /*
    *************************************************************************
    *          PROCEDIMIENTO DE CARGA DEL CUERPO --> PEDIDOSLIN
    */
    private boolean CargaCUERPO2() {
        boolean ldOK = true;
        String lcSQL, cDescrip, cDesPos = "", cDesSqCodigo = "", cPrecio = "", cArt = "", cCan, cDep, cVen, cImpDto, cLote;
        // Holds the importe of the last valued line. Only the article line passes it to GrabaTmp;
        // every other row passes 0.
        float lnImporte = 0f; //Importe de la última línea valorada

        int linea = 0;

        try {
            float lnTotalUnidades = 0f; //Incializamos las unidades totales a cero
            // pdNumero is formatted in the default locale, where the decimal mark may be a comma,
            // so it is switched to a dot for SQLite. For example, 12 becomes "12,000000" and then
            // "12.000000". piEjer is zero padded to four digits, so 25 gives "0025".
            lcSQL = "SELECT fiLinea, fiSubLinea FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piEjer) +
                    " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piCentro) + " AND PedidosLin.fiTer = " + FrmImpri.this.StringToInteger(pcEmisor) +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".") + " ORDER BY fiLinea, fiSubLinea ";
            // Pedido and serie go as bind arguments; the numeric keys are written into the SQL
            // text.
            Cursor mCursor = db.rawQuery(lcSQL, new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});
            if (mCursor.moveToFirst()) { //Si leyéramos un registro.
                do {
                    int lLinea = mCursor.getInt(0);
                    int piSubLinea = mCursor.getInt(1);

                    //Cargamos mediante el gestor la línea del pedido
                    oPedLin = gesPedLIN.leePedidoLin(pcPedido, piEjer, pcSerie, piCentro, FrmImpri.this.StringToInteger(pcEmisor), pdNumero, lLinea, piSubLinea);
                    if (oPedLin != null) {
                        AceraWL();
                        //Línea con clave LP (solo la principal, no sus subartículos): se imprime el enunciado
                        if (!oPedLin.getClaveLP().trim().equals("") && piSubLinea == 0) {
                            // linea is the row index in the temporary print table. Every GrabaTmp
                            // call increments it first, so rows run 1, 2, 3… in print order.
                            linea += 1; //Sumarmos uno a la linea (la utilizamos como indice)
                            // The LP key must be at least 8 characters long. A shorter one throws,
                            // and the outer catch turns that into a false result.
                            cDescrip = " " + oPedLin.getClaveLP().substring(2, 8).trim() + " " + oPedLin.getDesc().trim();
                            if (cDescrip.length() > 48) cDescrip = cDescrip.substring(0, 48);
                            cDescrip = MdShared.LPAD(cDescrip, 48);
                            gestorIMP.GrabaTmp("L", linea, "", cDescrip, "", "", "", "", "", "", "", "", "", 0f);
                        } else { //No lleva clave LP.
                            String pcPropioCodigo = "", pcPropioNombre = "";
                            if (plPropios) {
                                lcSQL = "SELECT fcPropCod, fcPropNom FROM Propios WHERE Propios.fcPropCli = ? AND Propios.fiPropDE = " + String.format(Locale.getDefault(), "%d", piDE) + " AND Propios.fcProArt = ?"
                                        + " AND Propios.fiPropPres = " + String.format(Locale.getDefault(), "%d", oPedLin.getPress());
                                Cursor xCursor = db.rawQuery(lcSQL, new String[]{String.valueOf(pcCli), String.valueOf(oPedLin.getArticulo())});
                                if (xCursor.moveToFirst()) { //Si leyéramos un registro.
                                    // If several Propios rows match, the last one read is used.
                                    do {
                                        pcPropioCodigo = xCursor.getString(0);
                                        pcPropioNombre = xCursor.getString(1);
                                    } while (xCursor.moveToNext());
                                } else {
                                    pcPropioNombre = "";
                                    pcPropioCodigo = "";
                                }
                                //Cerrramos el cursor
                                xCursor.close();
                            }
                            //Si hay propio se imprime su código y nombre; en caso contrario iremos a por la descripción del artículo.

                            if (!oPedLin.getArticulo().trim().equals("")) { //Es un artículo
                                if (!pcPropioCodigo.trim().equals("")) {
                                    MdShared.Repite(" ", 48);
                                    String cDesPropio = pcPropioCodigo.trim() + " " + pcPropioNombre.trim();
                                    // Propio text is exactly 48 wide whichever branch runs,
                                    // filling the whole print line.
                                    if (cDesPropio.length() > 48) cDescrip = cDesPropio.substring(0, 48);
                                    else cDescrip = MdShared.RPAD(cDesPropio, 48);
                                } else {
                                    if (piSubLinea != 0) { //Subartículo
                                        // The description is 23 characters, padded to 24 here and
                                        // to 29 before printing.
                                        cDesPos = MdShared.RPAD(FrmImpri.this.Filtro(oPedLin.getDesc()), 23);
                                        cDesSqCodigo = MdShared.RPAD(cDesPos.substring(0, 23), 24);
                                    } else { //Artículo porque no es subartículo (piSubLinea = 0)
                                        // NomArt "2" takes the name from the order line instead of
                                        // Articulos.
                                        if (oAgente.getNomArt().trim().equals("2")) { //El nombre del artículo se toma de la línea del pedido
                                            cDesPos = MdShared.RPAD(FrmImpri.this.Filtro(oPedLin.getDesc()), 23);
                                            cDesSqCodigo = MdShared.RPAD(cDesPos.substring(0, 23), 24);
                                        } else { //Hay que ir a la descripción del artículo
                                            String cDescArtLin = "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(), "%d", oPedLin.getPress());
                                            Cursor xCursor = db.rawQuery(cDescArtLin, new String[]{String.valueOf(oPedLin.getArticulo())});
                                            if (xCursor.moveToFirst()) { //Si leyéramos un registro.
                                                do {
                                                    cDesPos = FrmImpri.this.Filtro(xCursor.getString(0));
                                                } while (xCursor.moveToNext());
                                            }
                                            xCursor.close();
                                            cDesPos = MdShared.RPAD(cDesPos, 23);
                                            cDesSqCodigo = MdShared.RPAD(cDesPos.substring(0, 23), 24);
                                        }
                                    }
                                    // Left blank so the article description is chosen further
                                    // down.
                                    cDescrip = "";
                                }
                                String cFormaCant = String.format(Locale.getDefault(), "%3.0f", oPedLin.getCANCsm());
                                cFormaCant = fFormataImp(oPedLin.getCANCsm(), 3, 0);
                                if (cFormaCant.length() > 4) cFormaCant = cFormaCant.substring(0, 4);
                                cFormaCant = MdShared.RPAD(cFormaCant, 5);
                                //Contamos los bultos si está activada la opción de impresión
                                String pcFwd = oAgente.getIMP().substring(7, 8);
                                if (pcFwd.equals("1")) {
                                    float lnCan = oPedLin.getCan();
                                    // Only positive quantities add bultos or units, so returned
                                    // units never lower the totals.
                                    if (oPedLin.getCan() > 0)
                                        piTOTBultos += FrmImpri.this.Agrupacion(lnCan, oPedLin.getMulti(), oPedLin.getUCom(), oPedLin.getULog());
                                }


                                cFormaCant = fFormataImp(oPedLin.getCan(), 5, 0);
                                //Los subartículos solo suman unidades si tienen oferta, promoción o clave LP; así no se contabilizan doble
                                if (oPedLin.getSubLinea() != 0) { //Formando parte de una Llave
                                    // A subarticle adds to the units only with offer or promotion
                                    // type 3, 7 (or promotion 12) or an LP key. Otherwise its
                                    // units are already counted in the main line.
                                    if ((oPedLin.getOfeTip() == 3 || oPedLin.getOfeTip() == 7 || oPedLin.getPrETipo() == 3 || oPedLin.getPrETipo() == 7 || oPedLin.getPrETipo() == 12) || !oPedLin.getClaveLP().trim().equals("")) {
                                        if (oPedLin.getCan() > 0) lnTotalUnidades += oPedLin.getCan();
                                    }
                                } else {
                                    if (oPedLin.getCan() > 0) lnTotalUnidades += oPedLin.getCan();
                                }


                                //La cantidad se corta a 5 caracteres
                                cCan = cFormaCant.trim();
                                if (cCan.length() > 5) cCan = cCan.substring(0, 5);
                                cCan = MdShared.RPAD(cCan, 5);

                                if (oPedLin.getPrecio() == 0) { //Precio cero: se indica el tipo de promoción.
                                    String cFormaPre = fFormataPre(oPedLin.getPrecio(), 2, oGeneral.getDeciPre());
                                    // The length is taken from the formatted zero price before the
                                    // promotion label replaces it. So the 16-character label is
                                    // cut to "P.INT"/"P.EXT" only when that price text was longer
                                    // than 5.
                                    int lnTamArt = cFormaPre.length();
                                    if (oPedLin.getProm() == 1) cFormaPre = "P.INT           ";
                                    if (oPedLin.getProm() == 2) cFormaPre = "P.EXT           ";
                                    if (oPedLin.getProm() == 3) cFormaPre = "P.EXT           ";
                                    if (oPedLin.getProm() == 4) cFormaPre = "P.EXT           ";
                                    if (lnTamArt > 5) {
                                        cFormaPre = cFormaPre.substring(0, 5);
                                    }
                                    cPrecio = MdShared.RPAD(cFormaPre, 6);
                                } else if (!pcFValorada.trim().equals("0")) //Impresión valorada
                                {
                                    String cFormaPre = fFormataPre(oPedLin.getPrecio(), 2, oGeneral.getDeciPre());
                                    //Cortamos a 5 caracteres
                                    if (cFormaPre.length() > 5) cFormaPre = cFormaPre.substring(0, 5);
                                    cPrecio = MdShared.RPAD(cFormaPre, 6);
                                }
                                // Any value other than "0" prints valued.
                                if (!pcFValorada.trim().equals("0")) //Impresión valorada
                                {
                                    //Sin descuento se deja en blanco su texto
                                    if (oPedLin.getDto() == 0f) {
                                        // With no discount, the discount text in pcWL[8] is
                                        // replaced by blanks of the same length.
                                        String wsTemp = pcWL[8];
                                        String sCadTemp = MdShared.Repite(" ", wsTemp.length());
                                        pcWL[8] = sCadTemp;
                                    }

                                    // Importe is quantity by price minus the discount. A "%"
                                    // discount is a percentage of that amount; any other kind is a
                                    // fixed amount per unit. For example, 10 × 2.50 = 25.00; 10%
                                    // leaves 22.50 and 0.20 per unit leaves 23.00. The result is
                                    // rounded to piDeciLin decimals.
                                    float impImporte = oPedLin.getCan() * oPedLin.getPrecio();
                                    lnImporte = MdShared.Redondea(impImporte - ((oPedLin.getTDto().trim().equals("%")) ? (oPedLin.getDto() * impImporte / 100f) : (oPedLin.getCan() * oPedLin.getDto())), piDeciLin);
                                    cArt = fFormataImp(lnImporte, 3, 2);
                                    //Cortamos y formateamos a caracteres
                                    if (cArt.length() > 7) cArt = cArt.substring(0, 7);
                                    //Alineamos a la derecha el importe
                                    cArt = MdShared.LPAD(cArt, 7);
                                }
                                if (!pcTipoTRZ.trim().equals("0")) { //Si está marcado para que traiga trazabilidad
                                    cLote = "";
                                    lcSQL = "SELECT fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab   FROM PedLinTRZ   WHERE PedLinTRZ.fcTRZPedido = ? AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", piEjer) +
                                            "  AND PedLinTRZ.fcTRZSerie = ? AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", piCentro) +
                                            "  AND PedLinTRZ.fiTRZTermi = " + FrmImpri.this.StringToInteger(pcEmisor) + "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".") +
                                            "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(), "%d", lLinea) + "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d", piSubLinea);
                                    //Se prepara el cursor para la lectura.
                                    Cursor xCursor = db.rawQuery(lcSQL, new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});
                                    // The rows are counted so the lote goes on the article line
                                    // only when there is exactly one trace row. With several, each
                                    // one is listed on its own line further down.
                                    int lnReg = 0;
                                    if (xCursor.moveToFirst()) {
                                        do {
                                            if (lnReg == 0) {
                                                // Padding and then cutting keeps the field at 5
                                                // characters, and a longer lote keeps only its first
                                                // 5.
                                                cLote = MdShared.LPAD(xCursor.getString(0), 5).substring(0, 5);
                                            }
                                            lnReg++;
                                        } while (xCursor.moveToNext());
                                    }
                                    //Cerramos el cursor
                                    xCursor.close();
                                    //Si hay más de una trazabilidad no se saca el lote en la línea
                                    if (lnReg > 1) cLote = "";
                                } else
                                    cLote = "";
                                cLote = MdShared.LPAD(cLote.trim(), 5).substring(0, 5);
                                //Formateamos la descripción a 29 caracteres
                                cDesSqCodigo = MdShared.RPAD(cDesSqCodigo, 29);

                                //Formateamos la cantidad a 6 caracteres
                                cCan = MdShared.LPAD(cCan.trim(), 6);
                                cPrecio = MdShared.LPAD(cPrecio.trim(), 6);
                                cArt = MdShared.LPAD(cArt.trim(), 7);
                                if (cDescrip.trim().equals("")) cDescrip = cDesSqCodigo;
                                linea += 1;
                                // With the widths set above (29 + 6 + 6 + 7 = 48), the cut at 48
                                // leaves the lote out of the printed text. It still reaches
                                // GrabaTmp in its own column. A propio description is already 48
                                // wide, so it pushes out every field after it.
                                String cDescridef = cDescrip + cCan;
                                cDescridef += cPrecio;
                                cDescridef += cArt;
                                cDescridef += cLote;
                                if (cDescridef.length() > 48) cDescridef = cDescridef.substring(0, 48);
                                cDescrip = MdShared.RPAD(cDescridef, 48);
                                gestorIMP.GrabaTmp("L", linea, "", cDescrip, "", cDesSqCodigo, cCan, cPrecio, " ", cArt, cLote, "", "", lnImporte);
                                //Una línea por cada lote de la trazabilidad
                                if (!pcTipoTRZ.trim().equals("0")) { //Si está marcado para que traiga trazabilidad
                                    lcSQL = "SELECT fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab, fdTRZCan   FROM PedLinTRZ   WHERE PedLinTRZ.fcTRZPedido = ? AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", piEjer) +
                                            "  AND PedLinTRZ.fcTRZSerie = ? AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", piCentro) +
                                            "  AND PedLinTRZ.fiTRZTermi = " + FrmImpri.this.StringToInteger(pcEmisor) + "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".") +
                                            "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(), "%d", lLinea) + "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d", piSubLinea) + " ORDER BY fiTRZLin, fiTRZSub";
                                    //Se prepara el cursor para la lectura.
                                    Cursor cTrazabi = db.rawQuery(lcSQL, new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});
                                    if (cTrazabi.moveToFirst()) {
                                        do {
                                            cDescridef = "     Lote: " + cTrazabi.getString(0).trim().trim() + "  Cantidad : " + fFormataImp(cTrazabi.getFloat(5), 5, oGeneral.getDeciCan());
                                            linea += 1;
                                            if (cDescridef.length() > 48) cDescridef = cDescridef.substring(0, 48);
                                            cDescridef = MdShared.RPAD(cDescridef, 48);
                                            gestorIMP.GrabaTmp("L", linea, "", cDescridef, "", "", "", "", "", "", "", "", "", 0f);
                                        } while (cTrazabi.moveToNext());
                                    }
                                    //Cerrramos el cursor
                                    cTrazabi.close();
                                }
                            }//Si es artículo
                            //Procedimiento de desglose de Kits
                            if (oPedLin.getTipArt().trim().equals("6")) { //6 --> Kit
                                float lnCant = oPedLin.getCan(); //Cantidad de kits de la línea
                                lcSQL = "SELECT * FROM KITS  WHERE fcKtsArticulo = ?  AND fiKtsPresentacion = " + oPedLin.getPress();
                                Cursor xCursor = db.rawQuery(lcSQL, new String[]{String.valueOf(oPedLin.getArticulo())});
                                if (xCursor.moveToFirst()) { //Si leyéramos un registro.
                                    do {
                                        // Checked per row, so on sublines the components are read
                                        // but never printed.
                                        if (oPedLin.getSubLinea() == 0) { //Solo en la línea principal, no en sus sublíneas
                                            String pcCKitEspecial = MdShared.RPAD("K", 1);
                                            String pcCodigo = gestorART.leeDescripcion(xCursor.getString(3), xCursor.getInt(4)).trim();
                                            if (pcCodigo.length() > 18) pcCodigo = pcCodigo.substring(0, 18);
                                            pcCodigo = MdShared.RPAD(pcCodigo, 18);
                                            String pcLotes;
                                            if (xCursor.getString(9) != null && !xCursor.getString(9).trim().equals("")) pcLotes = "(" + xCursor.getString(9);
                                            else pcLotes = "";
                                            if (pcLotes.length() > 17) pcLotes = pcLotes.substring(0, 17);
                                            pcLotes = MdShared.RPAD(pcLotes, 17) + ")";
                                            // Component quantity per kit (column 8) times the kits
                                            // on the line, as a Java float string. For example, 3
                                            // × 2 gives "6.0". It is cut to 6 characters.
                                            String pcCantidades = String.valueOf(xCursor.getFloat(8) * lnCant).trim();
                                            if (pcCantidades.length() > 6) pcCantidades = pcCantidades.substring(0, 6);
                                            String pcCantidadPerKit = pcCantidades;
                                            // Layout is "K" + space + code 18 + lotes 17 + ")" +
                                            // space + quantity 6, which is 45, hence the cut at
                                            // 45. The ")" is added even when there is no lote.
                                            String pcFinal = pcCKitEspecial + " " + pcCodigo + pcLotes + " " + MdShared.LPAD(pcCantidadPerKit, 6);
                                            linea += 1;
                                            if (pcFinal.length() > 45) pcFinal = pcFinal.substring(0, 45);
                                            gestorIMP.GrabaTmp("L", linea, "", pcFinal, "", "", "", "", "", "", "", "", "", 0f);
                                        }
                                    } while (xCursor.moveToNext());
                                }
                                //Cerrramos el cursor
                                xCursor.close();
                            }
                        }
                    }
                } while (mCursor.moveToNext());
            }
            //Cerramos el cursor
            mCursor.close();
            //Líneas de envase del pedido
            lcSQL = "SELECT * FROM EnvaseLin WHERE EnvaseLin.fcLevPedido = ? AND EnvaseLin.fiLevEje = " + String.format(Locale.getDefault(), "%04d", piEjer) +
                    "  AND EnvaseLin.fcLevSerie = ? AND EnvaseLin.fiLevCentro = " + String.format(Locale.getDefault(), "%d", piCentro) +
                    "  AND EnvaseLin.fiLevTermi = " + FrmImpri.this.StringToInteger(pcEmisor) + "  AND EnvaseLin.fdLevNumero = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".");
            //Se prepara el cursor para la lectura.
            Cursor xCursor = db.rawQuery(lcSQL, new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});
            if (xCursor.moveToFirst()) { //Si leyéramos un registro.
                linea += 1;
                // The header is written only when there is at least one envase row, and it is 48
                // characters wide. The columns below (21 + 10 + 9 + 8) add up to the same 48.
                gestorIMP.GrabaTmp("L", linea, "", "Descripcion            Deposito   Venta  Importe", "", "", "", "", "", "", "", "", "", 0f);
                do {
                    // Envase rows with column 9 blank are skipped.
                    if (!xCursor.getString(9).trim().equals("")) {
                        cDescrip = MdShared.RPAD(xCursor.getString(12), 21);
                        cDep = MdShared.LPAD(fFormataImp(xCursor.getFloat(18), 5, oGeneral.getDeciCan()), 10);
                        cVen = MdShared.LPAD(fFormataImp(xCursor.getFloat(19), 5, oGeneral.getDeciCan()), 9);
                        // An unvalued print shows a zero importe with 2 decimals instead of the
                        // stored amount.
                        cImpDto = (!pcFValorada.trim().equals("0")) ? MdShared.LPAD(fFormataImp(MdShared.Redondea(xCursor.getFloat(24), 2), 5, 2), 8) : MdShared.LPAD(fFormataImp(0f, 5, 2), 8);
                        linea += 1;
                        String cLineaEnv = cDescrip + cDep + cVen + cImpDto;
                        gestorIMP.GrabaTmp("L", linea, "", cLineaEnv, cDescrip, cDep, cVen, cImpDto, "", "", "", "", "", 0f);
                    }
                } while (xCursor.moveToNext());
            }
            //se cerró el cursor de lectura
            xCursor.close();

            //Seleccionamos los totales de IVA
            float lnTotV = 0f, lnTotT = 0f;
            // Several VAT rows may exist, so both bases are summed over all of them.
            lcSQL = "SELECT fdIvBasPV, fdIvBasTR FROM PedidosIVA WHERE PedidosIVA.fcIvPed = ? AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(), "%04d", piEjer) + " AND PedidosIVA.fcIvSer = ?" +
                    " AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(), "%d", piCentro) + " AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcEmisor)) + " AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".");
            //Se prepara el cursor para la lectura.
            xCursor = db.rawQuery(lcSQL, new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});
            if (xCursor.moveToFirst()) { //Si leyéramos un registro.
                do {
                    lnTotV = lnTotV + xCursor.getFloat(0);
                    lnTotT = lnTotT + xCursor.getFloat(1);
                } while (xCursor.moveToNext());
            }
            //Cerramos el cursor
            xCursor.close();
            //Línea de totales; el literal de P.V depende de la licencia.
            if (lnTotT != 0 || lnTotV != 0 || ((oAgente.getIMP().substring(7, 8).trim().equals("1")) && piTOTBultos != 0)) {
                String cTotales = "";
                if (lnTotT != 0) cTotales = "T.R " + String.format(Locale.getDefault(), "%.2f", lnTotT);
                if (lnTotV != 0) {
                    // These licences print the P.V base under the IBAE label.
                    if (pcShLicencia.trim().equals("SAB") || pcShLicencia.trim().equals("SNS") || pcShLicencia.trim().equals("DIR"))
                        cTotales += "IBAE " + String.format(Locale.getDefault(), "%.2f", lnTotV);
                    else cTotales += "P.V " + String.format(Locale.getDefault(), "%.2f", lnTotV);
                }
                //Si hay que mostrar el total de bultos
                if ((oAgente.getIMP().substring(7, 8).trim().equals("1")) && piTOTBultos != 0) {
                    cTotales = cTotales + "(Bultos " + String.format(Locale.getDefault(), "%d", piTOTBultos);
                    cTotales = cTotales + "  Unidades " + fFormataImp(lnTotalUnidades, 6, oGeneral.getDeciCan()) + ")";
                }
                linea += 1;
                if (cTotales.length() > 48) cTotales = cTotales.substring(0, 48);
                cTotales = MdShared.RPAD(cTotales, 48);
                // Totals go as type "M"; every body line is "L".
                gestorIMP.GrabaTmp("M", linea, "", cTotales, "", "", "", "", "", "", "", "", "", 0f);
            }
        } catch (Exception e) {
            ldOK = false;
        }
        return ldOK;
    }

    /**
     * Fills the temporary print table with the body rows of the current order: item lines, lot
     * rows, kit components, containers and a totals row. Rows are numbered from 1 in write order.
     * Returns true when the whole body is written and false on any exception. Rows already written
     * before the failure stay in the table. piTOTBultos is a field that is only ever added to
     * here.
     */
    private boolean CargaCUERPOEpson(){
        int     liLineaTmp     = 0;
        float   lnSubCantidad  = 0;
        String  lcTotales      = "";

        try {
            String lcSqlPLT;
            // Only order and series are bound as parameters; the numeric key parts are formatted
            // into the SQL. The year is zero-padded, so 5 becomes "0005". The number uses %f with
            // any comma turned into a dot, because a default locale with comma decimals would turn
            // 12.5 into "12,500000". Sorting by line and then subline keeps each subline right
            // after its main line.
            lcSqlPLT = "SELECT fiLinea, fiSubLinea FROM PedidosLin WHERE PedidosLin.fcPed = ? "+
                    "AND PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",piEjer)+" "+
                    "AND PedidosLin.fcSer = ? "+
                    "AND PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",piCentro)+" "+
                    "AND PedidosLin.fiTer = "+StringToInteger(pcEmisor)+" "+
                    "AND PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",pdNumero).replace(",", ".")+" "+
                    "ORDER BY fiLinea, fiSubLinea ";

            Cursor cursorLinPedido = db.rawQuery(lcSqlPLT, new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});
            //Pulsar siguiente si tenemos alguna linea de pedido
            if (cursorLinPedido.moveToFirst()) {
                //Estos valores se conservan de una línea a la siguiente
                String lcDesArt   = "";
                String lcDescrip  = "";
                String lcPrecio   = "";
                String lcDto      = "";
                float  lnImporte  = 0;
                // The cursor is advanced at the bottom of the loop, and the loop breaks when no
                // row remains.
                while (true) {
                    int liPedidoLin = cursorLinPedido.getInt(0);
                    int liLinSubLin = cursorLinPedido.getInt(1);
                    //------------------------------------------------------------------------------------------------------------------------
                    //CUERPO DOCUMENTO ----->
                    oPedLin = gesPedLIN.leePedidoLin(pcPedido,piEjer, pcSerie, piCentro,StringToInteger(pcEmisor),pdNumero,liPedidoLin, liLinSubLin);

                    //Verificamos que exista.
                    if (oPedLin != null) {
                        //Limpiamos del area de pantalla .
                        AceraWL();

                        //Verificamos si es una linea de exportación (tenemos clave para la l.promocional).-----------------------------------------------
                        if(!oPedLin.getClaveLP().trim().equals("") && liLinSubLin==0){
                            //Mensaje de Linea Promocional
                            String lnSubLinea10;
                            // This needs a promotional key of at least 8 characters. A shorter key
                            // throws, and the outer catch turns that into a false return.
                            lnSubLinea10 = " "+oPedLin.getClaveLP().substring(2, 8).trim()+" "+oPedLin.getDesc().trim();
                            liLineaTmp=liLineaTmp+1;
                            if (lnSubLinea10.length() >40) {
                                lnSubLinea10=lnSubLinea10.substring(0, 40);
                            }
                            lnSubLinea10 = MdShared.LPAD(lnSubLinea10,40);

                            gestorIMP.GrabaTmp("L", liLineaTmp, "", lnSubLinea10, "", "", "", "", "", "", "", "", "", 0);


                        }else {

                            //Evaluamos si el cliente tiene productos propios ----------------------------------------------------------
                            String lcProps = "";
                            String lcPropi = "";
                            if (plPropios) {
                                String lcSqlPRPJ;

                                lcSqlPRPJ = "SELECT fcPropCod, fcPropNom FROM Propios WHERE Propios.fcPropCli = ?" +
                                        " AND Propios.fiPropDE = " + String.format(Locale.getDefault(), "%d", piDE) + " " +
                                        "AND Propios.fcProArt = ? " +
                                        "AND Propios.fiPropPres = " + String.format(Locale.getDefault(), "%d", oPedLin.getPress());

                                Cursor cursorPro = db.rawQuery(lcSqlPRPJ, new String[]{String.valueOf(pcCli), String.valueOf(oPedLin.getArticulo())});

                                // With several matching rows, the code and name of the last row
                                // are kept.
                                if (cursorPro.moveToFirst()) {
                                    //Recorremos el cursor hasta que no haya más registros
                                    do {
                                        //Información de Propios
                                        lcProps = cursorPro.getString(0);
                                        lcPropi = cursorPro.getString(1);
                                    } while (cursorPro.moveToNext());
                                }
                                cursorPro.close();
                            }

                            // A blank article writes no item row, but the kit check below still
                            // runs for the line.
                            if (!oPedLin.getArticulo().trim().equals("")) {

                                String lcDescLin;
                                // An own product code and name, cut or padded to exactly 20
                                // characters, take the description column. Otherwise lcDescLin
                                // stays blank and is replaced by lcDescrip further down.
                                if (!lcProps.trim().equals("")) {
                                    MdShared.Repite(" ", 20);
                                    String lcDesc = lcProps.trim() + " " + lcPropi.trim();
                                    if (lcDesc.length() > 20) {
                                        lcDescLin = lcDesc.substring(0, 20);
                                    } else {
                                        lcDescLin = MdShared.RPAD(lcDesc, 20);
                                    }
                                } else {
                                    // Sublines always print the line's own description. Main lines
                                    // print it only when the agent's NomArt is "2"; otherwise they
                                    // use the catalogue description of the article.
                                    if (liLinSubLin != 0) {

                                        lcDesArt = MdShared.RPAD(Filtro(oPedLin.getDesc()), 20);
                                        lcDescrip = MdShared.RPAD(lcDesArt.substring(0, 20), 20);

                                    } else {
                                        //En este tipo de informe imprimimos la descripción del artículo o el primigenio en función de un parámetro
                                        if (oAgente.getNomArt().trim().equals("2")) {
                                            lcDesArt = MdShared.RPAD(Filtro(oPedLin.getDesc()), 20);
                                            lcDescrip = MdShared.RPAD(lcDesArt.substring(0, 20), 20);
                                        } else {
                                            String lcSqlART;
                                            lcSqlART = "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = ? "+
                                                    "AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(), "%d", oPedLin.getPress());
                                            Cursor cursorART = db.rawQuery(lcSqlART, new String[]{String.valueOf(oPedLin.getArticulo())});
                                            // If the article is not found, lcDesArt keeps the
                                            // value from the previous order line, because it is
                                            // declared outside the loop.
                                            if (cursorART.moveToFirst()) {
                                                //Recorremos el cursor hasta que no haya más registros
                                                do {
                                                    lcDesArt = Filtro(cursorART.getString(0));
                                                } while (cursorART.moveToNext());
                                            }
                                            cursorART.close();
                                            lcDesArt = MdShared.RPAD(lcDesArt, 20);
                                            lcDescrip = MdShared.RPAD(lcDesArt.substring(0, 20), 20);
                                        }
                                    }
                                    lcDescLin = "";
                                }
                                String.format(Locale.getDefault(), "%3.0f", oPedLin.getCANCsm());
                                String lcCanPre = fFormataImp(oPedLin.getCANCsm(), 3, 0);
                                if (lcCanPre.length() > 4) {
                                    lcCanPre = lcCanPre.substring(0, 4);
                                }
                                lcCanPre = MdShared.RPAD(lcCanPre, 5);
                                //Bultos
                                if (oAgente.getIMP().substring(7, 8).equals("1")) {
                                    float lnbulto = oPedLin.getCan();
                                    if (oPedLin.getCan() > 0) {
                                        // Only positive quantities add bundles to the document
                                        // total.
                                        piTOTBultos = piTOTBultos + Agrupacion(lnbulto, oPedLin.getMulti(), oPedLin.getUCom(), oPedLin.getULog());
                                    }
                                }
                                //Cantidades
                                float lnAcCAN = 0;
                                String lcTar = fFormataImp(oPedLin.getCan(), 5, 0);
                                // lnSubCantidad feeds the "Unidades" figure in the totals row.
                                // Main lines always add their positive quantity. Sublines add it
                                // only for offer or price types 3 and 7, price type 12, or a line
                                // with a promotional key.
                                if ((oPedLin.getSubLinea()) == 0) {
                                    if (oPedLin.getCan() > 0) {
                                        lnAcCAN = oPedLin.getCan();
                                        lnSubCantidad = lnSubCantidad + lnAcCAN;
                                    }
                                } else {
                                    if (oPedLin.getOfeTip() == 3 || oPedLin.getOfeTip() == 7 || oPedLin.getPrETipo() == 3 || oPedLin.getPrETipo() == 7 || oPedLin.getPrETipo() == 12 || !oPedLin.getClaveLP().trim().equals("")) {
                                        if (oPedLin.getCan() > 0) {
                                            lnAcCAN = oPedLin.getCan();
                                            lnSubCantidad = lnSubCantidad + lnAcCAN;
                                        }
                                    }
                                }
                                lcTar = lcTar.trim();
                                if (lcTar.length() >7) {
                                    lcTar =lcTar.substring(0, 7);
                                }
                                lcTar = MdShared.RPAD(lcTar, 7);

                                //Precios
                                if (oPedLin.getPrecio() == 0) {
                                    String lcPre = fFormataPre(oPedLin.getPrecio(), 2, oGeneral.getDeciPre());
                                    // lnColumna is the width of the formatted number, taken before
                                    // a promotion label replaces it. So the cut to 5 depends on
                                    // the number's width, not on the label's.
                                    int lnColumna = lcPre.length();

                                    if (oPedLin.getProm() == 1 ){
                                        lcPre = "P.INT           ";
                                    }
                                    if (oPedLin.getProm() == 2 ){
                                        lcPre = "P.EXT           ";
                                    }
                                    if (oPedLin.getProm() == 3 ){
                                        lcPre = "P.EXT           ";
                                    }
                                    if (oPedLin.getProm() == 4 ){
                                        lcPre = "P.EXT           ";
                                    }
                                    if (lnColumna >5 ){
                                        lcPre = lcPre.substring(0, 5);
                                    }
                                    lcPrecio = MdShared.RPAD(lcPre, 6);
                                } else {
                                    // A non-zero price is shown only on valued documents.
                                    if (!pcFValorada.trim().equals("0")) {
                                        String lcPre = fFormataPre(oPedLin.getPrecio(), 2, oGeneral.getDeciPre());
                                        if (lcPre.length() >5) {
                                            lcPre =lcPre.substring(0, 5);
                                        }
                                        lcPrecio = MdShared.RPAD(lcPre, 6);
                                    }
                                }
                                //Importe de la línea con el descuento aplicado
                                if (!pcFValorada.trim().equals("0")) {
                                    if (oPedLin.getDto() == 0) {
                                        pcWL[8] = MdShared.Repite(" ", pcWL[8].length());
                                    }
                                    // Example with quantity 10 and price 2.50: gross is 25.00. A
                                    // "%" discount of 10 gives 22.50. Any other discount type is
                                    // taken per unit, so 0.10 gives 25.00 - 10 × 0.10 = 24.00. The
                                    // result is rounded to piDeciLin decimals.
                                    float lnTDes = (oPedLin.getCan() * oPedLin.getPrecio());
                                    if (oPedLin.getTDto().trim().equals("%")) {
                                        lnImporte = MdShared.Redondea(((lnTDes) - ((oPedLin.getDto() * lnTDes) / 100)), piDeciLin);
                                    } else {
                                        lnImporte = MdShared.Redondea(((lnTDes) - (oPedLin.getCan() * oPedLin.getDto())), piDeciLin);
                                    }
                                    String lcImp = fFormataImp(lnImporte, 3, 2);
                                    if (lcImp.length() > 6) {
                                        lcImp = lcImp.substring(0, 6);
                                    }
                                    lcDto = MdShared.LPAD(lcImp, 6);
                                }

                                //Lotes
                                String lcLote = "";
                                // The lot goes on the item row only when the line has exactly one
                                // lot.
                                if (!pcTipoTRZ.trim().equals("0")) {
                                    String lcSqlTRZ
                                            = "SELECT fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab "+
                                            "  FROM PedLinTRZ "+
                                            "  WHERE PedLinTRZ.fcTRZPedido = ? "+
                                            "AND PedLinTRZ.fiTRZEje = "+ String.format(Locale.getDefault(),"%04d", piEjer)+" "+
                                            " AND PedLinTRZ.fcTRZSerie = ? "+
                                            "AND PedLinTRZ.fiTRZCentro = "+ String.format(Locale.getDefault(),"%d",piCentro)+" "+
                                            " AND PedLinTRZ.fiTRZTermi = "+StringToInteger(pcEmisor)+" "+
                                            " AND PedLinTRZ.fdTRZNumero = "+String.format(Locale.getDefault(),"%f",pdNumero).replace(",", ".")+" "+
                                            " AND PedLinTRZ.fiTRZLin  = "+String.format(Locale.getDefault(),"%d",liPedidoLin)+" "+
                                            " AND PedLinTRZ.fiTRZSub = "+String.format(Locale.getDefault(),"%d",liLinSubLin);

                                    Cursor cursorTRZ = db.rawQuery(lcSqlTRZ, new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});
                                    int lnCont = 0;
                                    if (cursorTRZ.moveToFirst()) {
                                        do {
                                            if (lnCont == 0) {
                                                lcLote = MdShared.LPAD(cursorTRZ.getString(0),5).substring(0,5);
                                            }
                                            lnCont = lnCont + 1;
                                        } while (cursorTRZ.moveToNext());
                                    }
                                    cursorTRZ.close();
                                    if(lnCont > 1) lcLote = "";  //No ponemos el primer lote si tenemos más de uno.

                                }

                                String lcTrz = MdShared.LPAD(lcLote.trim(), 5).substring(0, 5);
                                lcDescrip = MdShared.RPAD(lcDescrip, 20);
                                // The quantity column is rebuilt from lcTar, so the lcCanPre value
                                // built above is not what gets printed.
                                lcCanPre = MdShared.LPAD(lcTar.trim(), 6);
                                lcPrecio = MdShared.LPAD(lcPrecio.trim(), 6);
                                lcDto = MdShared.LPAD(lcDto.trim(), 7);
                                if (lcDescLin.trim().equals("")) {
                                    lcDescLin = lcDescrip;
                                }
                                liLineaTmp = liLineaTmp + 1;
                                // At their padded widths the columns take 20+6+6+7+5 = 44
                                // characters. The cut to 40 therefore leaves only the first
                                // character of the lot column. The separate fields passed to
                                // GrabaTmp keep their full values.
                                String lcLinea= lcDescLin + lcCanPre +lcPrecio +lcDto +lcTrz;
                                if (lcLinea.length() >40) {
                                    lcLinea =lcLinea.substring(0, 40);
                                }
                                lcLinea=MdShared.RPAD(lcLinea,40);

                                // The counter is incremented before every write, so rows keep the
                                // order they are produced in.
                                gestorIMP.GrabaTmp("L", liLineaTmp,"",lcLinea,  "", lcDescrip,   lcCanPre,   lcPrecio,  " "  , lcDto, lcTrz,  "","",lnImporte);


                                //Grabamos la información que tenemos en Trazabilidad
                                if (!pcTipoTRZ.trim().equals("0")) {
                                    String lcSqlTRZ
                                            = "SELECT fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab, fdTRZCan   "+
                                            "  FROM PedLinTRZ "+
                                            "  WHERE PedLinTRZ.fcTRZPedido = ? "+
                                            "AND PedLinTRZ.fiTRZEje = "+ String.format(Locale.getDefault(),"%04d", piEjer)+" "+
                                            " AND PedLinTRZ.fcTRZSerie = ? "+
                                            "AND PedLinTRZ.fiTRZCentro = "+ String.format(Locale.getDefault(),"%d",piCentro)+" "+
                                            " AND PedLinTRZ.fiTRZTermi = "+StringToInteger(pcEmisor)+" "+
                                            " AND PedLinTRZ.fdTRZNumero = "+String.format(Locale.getDefault(),"%f",pdNumero).replace(",", ".")+" "+
                                            " AND PedLinTRZ.fiTRZLin  = "+String.format(Locale.getDefault(),"%d",liPedidoLin)+" "+
                                            " AND PedLinTRZ.fiTRZSub = "+String.format(Locale.getDefault(),"%d",liLinSubLin)+" ORDER BY fiTRZLin, fiTRZSub";

                                    Cursor cursorTRZ = db.rawQuery(lcSqlTRZ, new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});
                                    String lcLLTE;
                                    if (cursorTRZ.moveToFirst()) {
                                        do {
                                            //Información de PedLinTRZ
                                            String lcLTE =	cursorTRZ.getString(0).trim();
                                            double lcCAN =	cursorTRZ.getFloat(5);
                                            lcLTE = lcLTE.trim();
                                            lcLLTE="Lote: "+lcLTE.trim();
                                            lcLLTE = lcLLTE + "  Cantidad : " + fFormataImp( (float) lcCAN,5,oGeneral.getDeciCan()).trim();
                                            liLineaTmp=liLineaTmp+1;
                                            if (lcLLTE.length() >40) {
                                                lcLLTE=lcLLTE.substring(0, 40);
                                            }
                                            lcLLTE=MdShared.RPAD(lcLLTE,40);
                                            String lcLinLote="l";
                                            gestorIMP.GrabaTmp("L", liLineaTmp,lcLinLote,lcLLTE,  "", "",   "",   "",  "", "", "",  "","",0);

                                        } while(cursorTRZ.moveToNext());
                                    }
                                    cursorTRZ.close();
                                }
                            }
                            //Introducimos líneas del kit -----------------------------------------------------------------
                            if (oPedLin.getTipArt().trim().equals("6")){
                                float lnCantLin = oPedLin.getCan();
                                String lcSqlKit;
                                lcSqlKit = "SELECT * FROM KITS " +
                                        " WHERE fcKtsArticulo = ? " +
                                        " AND fiKtsPresentacion = " + oPedLin.getPress();
                                // SELECT * is read by position (3, 4, 8, 9), so these reads depend
                                // on the column order of the KITS table.
                                Cursor cKit = db.rawQuery(lcSqlKit, new String[]{String.valueOf(oPedLin.getArticulo())});

                                //Existe el kit.
                                if (cKit.moveToFirst()){
                                    //Recorremos el cursor hasta que no haya más registros
                                    do {
                                        //Sacamos información de la línea
                                        if(oPedLin.getSubLinea()==0) {
                                            String lcMsg = MdShared.RPAD("K", 1);

                                            String lcDesKit = gestorART.leeDescripcion(cKit.getString(3),cKit.getInt(4)).trim();
                                            if (lcDesKit.length() > 18) {
                                                lcDesKit = lcDesKit.substring(0, 18);
                                            }
                                            lcDesKit = MdShared.RPAD(lcDesKit, 18);
                                            String lcSerie = "";
                                            if (cKit.getString(9) != null) {
                                                String lcSerPg = cKit.getString(9).trim();
                                                if (!lcSerPg.equals("")) {
                                                    // The opening parenthesis appears only when a series
                                                    // is present, while the closing one is always
                                                    // appended below.
                                                    lcSerie = "(" + cKit.getString(9);
                                                }
                                            }
                                            if (lcSerie.length()> 17) {
                                                lcSerie = lcSerie.substring(0, 17);
                                            }
                                            lcSerie = MdShared.RPAD(lcSerie, 17);
                                            String sDeciCan = String.valueOf(cKit.getFloat(8)* lnCantLin).trim();
                                            if (sDeciCan.length() >6) {
                                                sDeciCan = sDeciCan.substring(0, 6);
                                            }
                                            sDeciCan=MdShared.LPAD(sDeciCan,6);
                                            lcMsg = lcMsg+" "+lcDesKit+lcSerie+")"+" "+sDeciCan;

                                            // Kit rows are cut at 45, not 40: 1+1+18+17+1+1+6 = 45
                                            // characters.
                                            if (lcMsg.length() >45) {
                                                lcMsg = lcMsg.substring(0, 45);
                                            }

                                            liLineaTmp = liLineaTmp + 1;
                                            gestorIMP.GrabaTmp("L", liLineaTmp,"", lcMsg, "", "","","","","","","","",0);
                                        }
                                    }while (cKit.moveToNext());
                                }
                                cKit.close();
                            }
                        }
                    }
                    if (!cursorLinPedido.moveToNext()){
                        break;
                    }
                }
            }
            cursorLinPedido.close();
            //Introducimos los envases --------------------------------------------------------------------------
            String lcSqlEnv;
            lcSqlEnv
                    = 	"SELECT * FROM EnvaseLin WHERE EnvaseLin.fcLevPedido = ? "+
                    "AND EnvaseLin.fiLevEje = "+ String.format(Locale.getDefault(),"%04d",piEjer)+" "+
                    " AND EnvaseLin.fcLevSerie = ? "+
                    "AND EnvaseLin.fiLevCentro = "+String.format(Locale.getDefault(),"%d",piCentro)+" "+
                    " AND EnvaseLin.fiLevTermi = "+StringToInteger(pcEmisor)+" "+
                    " AND EnvaseLin.fdLevNumero = "+String.format(Locale.getDefault(),"%f",pdNumero).replace(",", ".");

            // Container columns are also read by position (9, 12, 18, 19, 24). The header row is
            // written as soon as any row exists, even if every row is then skipped for a blank
            // column 9.
            Cursor cursorEnvaseLin = db.rawQuery(lcSqlEnv, new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});
            if (cursorEnvaseLin.moveToFirst()) {
                //-------------------------------------------------
                //CUERPO DOCUMENTO de Envase linea
                liLineaTmp = liLineaTmp + 1;
                gestorIMP.GrabaTmp("L", liLineaTmp,"", "DESCRIPCION         DEPO.   VEN.    IMP.", "", "","","","","","","","", 0);

                //Recorremos el cursor hasta que no haya más registros
                do {
                    //Sacamos información de la línea envase
                    String lcEnvase = cursorEnvaseLin.getString(9).trim();
                    if (!lcEnvase.trim().equals("")) {
                        lcEnvase = cursorEnvaseLin.getString(12);
                        lcEnvase=MdShared.RPAD(lcEnvase,19);
                        String xCanDeposito=fFormataImp(cursorEnvaseLin.getFloat(18), 5, oGeneral.getDeciCan());
                        xCanDeposito=MdShared.LPAD(xCanDeposito,7);
                        String xCanVentas=fFormataImp(cursorEnvaseLin.getFloat(19), 5, oGeneral.getDeciCan());
                        xCanVentas=MdShared.LPAD(xCanVentas,7);
                        // Para obtener el importe con dos decimales.
                        float lnImpEnv = cursorEnvaseLin.getFloat(24);
                        String xImporte;

                        // On non-valued documents the amount is still printed, as a formatted
                        // zero.
                        if (!pcFValorada.trim().equals("0")) {
                            lnImpEnv=MdShared.Redondea(lnImpEnv,2);
                            xImporte=fFormataImp(lnImpEnv, 5, 2);
                            xImporte=MdShared.LPAD(xImporte,7);
                        }else{
                            lnImpEnv=0;
                            xImporte=fFormataImp(lnImpEnv, 5, 2);
                            xImporte=MdShared.LPAD(xImporte,7);
                        }

                        liLineaTmp = liLineaTmp + 1;
                        String lcLinea = lcEnvase+xCanDeposito+xCanVentas+ xImporte;
                        gestorIMP.GrabaTmp("L", liLineaTmp,"", lcLinea, lcEnvase, xCanDeposito,xCanVentas,xImporte,"","","","","",0);

                    }
                } while (cursorEnvaseLin.moveToNext());
            }
            cursorEnvaseLin.close();

            //Introducimos totales
            String lcSqlPIVA;
            float lnIvAc = 0;
            float lnTrAc = 0;

            lcSqlPIVA = "SELECT fdIvBasPV, fdIvBasTR FROM PedidosIVA " +
                    "WHERE PedidosIVA.fcIvPed = ? "+
                    "AND PedidosIVA.fiIvEje = "+String.format(Locale.getDefault(),"%04d",piEjer)+" " +
                    "AND PedidosIVA.fcIvSer = ? "+
                    "AND PedidosIVA.fiIvCen = "+String.format(Locale.getDefault(),"%d",piCentro)+" "+
                    "AND PedidosIVA.fiIvTer = "+String.format(Locale.getDefault(),"%02d",Integer.parseInt(pcEmisor))+" "+
                    "AND PedidosIVA.fdIvNum = "+String.format(Locale.getDefault(),"%f",pdNumero).replace(",", ".");

            Cursor cursorIVA = db.rawQuery(lcSqlPIVA, new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});
            if (cursorIVA.moveToFirst()) {
                //Recorremos el cursor hasta que no haya más registros
                do {
                    // All tax rows of the document are summed.
                    lnIvAc += cursorIVA.getFloat(0);                   //PV
                    lnTrAc += cursorIVA.getFloat(1);                   //TR
                } while (cursorIVA.moveToNext());
            }
            cursorIVA.close();

            // The totals row is written only when a TR or PV amount is non-zero, or when bundle
            // counting is on and found bundles.
            if (!(lnTrAc==0 && lnIvAc==0)||(oAgente.getIMP().substring(7,8).trim().equals("1")&&piTOTBultos!=0)){
                String lcTrAux;
                String lcIvAux;

                //T.R.
                if (lnTrAc!=0){
                    lcTrAux = "T.R " +String.format(Locale.getDefault(), "%.2f", lnTrAc);
                }else{
                    lcTrAux="";
                }

                //P.V.
                if (lnIvAc!=0){
                    // These licence codes print the PV amount under the "IBAE " label.
                    if(pcShLicencia.trim().equals("SAB")||pcShLicencia.trim().equals("SNS")||pcShLicencia.trim().equals("DIR")){
                        lcIvAux = "IBAE ";
                    }else{
                        lcIvAux = "P.V ";
                    }
                    lcIvAux = lcIvAux +String.format(Locale.getDefault(), "%.2f", lnIvAc);
                }else{
                    lcIvAux="";
                }

                //Bultos y unidades totales
                String lcBultos="";
                if (oAgente.getIMP().substring(7,8).trim().equals("1")&&piTOTBultos!=0){
                    // With 4 bundles and 12 units this reads "(Bultos) 4  Unidades 12)", followed
                    // by any decimals set by DeciCan.
                    lcBultos="(Bultos) "+String.format(Locale.getDefault(),"%d",piTOTBultos)+"  Unidades "+fFormataImp(lnSubCantidad,6,oGeneral.getDeciCan())+")";

                }

                //Ponemos los tres valores en la misma fila.
                lcTotales=lcTrAux+lcIvAux+lcBultos;
                // The parts are joined with no separator between them, and the row is cut to the
                // 40-character print width.
                if(lcTotales.length()>40){
                    lcTotales =lcTotales.substring(0, 40);
                }
                lcTotales=MdShared.RPAD(lcTotales,40);
                // The totals row is marked "M" and numbered one past the last body row. The
                // counter is not advanced here.
                gestorIMP.GrabaTmp("M", liLineaTmp + 1,"", lcTotales,  "", "",   "",   "",  "", "", "",  "","",0);
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }
    private boolean plGasoleos = false;                                    //Imprime Bonificacion RDL 6/2022 en la linea de exento

    /**
     * Writes the footer of the printout into the temporary print table, one GrabaTmp call per
     * line. The first argument is the section code. Returns false if anything throws.
     */
    private boolean CargaPIE1(){
        String lcFPago = "";
        String lcAhorro = "";
        String lcL;
        int liRenglon = 0;
        int liNLin = 0;
        Cursor cLinPie3;
        String lcSQL2;
        float ldImpQue;
        boolean hayExento = false;
        float ldBasesExto = 0;
        float ldBaseDtoExto = 0;
        float ldImpQueExto = 0;
        int liTipIva;
        String lcTiva;
        String lcTqueEx;
        String lcSQL3;
        float ldFinImp;
        float ldFinIva;
        float ldPORiva=0;
        float ldFinCreq;
        float ldPORreq = 0;

        @SuppressLint("Recycle") Cursor cLinPie2;

        try{

            //================ SI ES RECEPCION ====================

            if(pcFValorada.trim().equals("0")){

                if(!oPedCab.getProveedor().trim().equals("")){

                    if (!oPedCab.getAlbaranNE().trim().equals("")){
                        lcFPago = "Alb.Entrada : " + oPedCab.getAlbaranNE().trim() + MdShared.Repite(" ", 15 - oPedCab.getAlbaranNE().trim().length());
                    }

                    if(!oPedCab.getPedidoNE().trim().equals("")){
                        lcFPago = lcFPago + "  Num.Pedido  : " + oPedCab.getPedidoNE().trim() + MdShared.Repite(" ", 15 - oPedCab.getPedidoNE().trim().length());
                    }
                }

                // The header line is always exactly 60 characters: longer text is cut and shorter
                // text is padded.
                if(lcFPago.length() > 60){
                    lcFPago = lcFPago.substring(0,60);
                }else{
                    lcFPago = MdShared.RPAD(lcFPago, 60);
                }

                if(!lcFPago.trim().equals("")){
                    gestorIMP.GrabaTmp("U",1,"s",lcFPago,"","","","","","","","","",0F);
                }else{
                    gestorIMP.GrabaTmp("U",1,"s",lcFPago,"","","","","","","","","",0F);
                }

                //Firmas
                if(pcShLicencia.trim().equals("DSG")){
                    gestorIMP.GrabaTmp("U",2,""," ","","","","","","","","","",0F);

                }else{
                    lcFPago = MdShared.Repite(" ",9) + "Conforme Cliente" + MdShared.Repite(" ",9) + "Conforme Vendedor" + MdShared.Repite(" ",9);
                    gestorIMP.GrabaTmp("U",2,"s",lcFPago,"","","","","","","","","",0F);
                }

                gestorIMP.GrabaTmp("U",3,""," ","","","","","","","","","",0F);
                gestorIMP.GrabaTmp("U",4,""," ","","","","","","","","","",0F);
                gestorIMP.GrabaTmp("U",5,""," ","","","","","","","","","",0F);
                gestorIMP.GrabaTmp("U",6,""," ","","","","","","","","","",0F);

                return true;
            }

            //================ VALORADA ===================

            if(!oAgente.getIMP().substring(8,11).trim().equals("000")){

                lcFPago = "";

                if(oAgente.getIMP().substring(8,9).trim().equals("1")){           // Imprime Importe Financiero
                    if(oPedCab.getdFinImp() != 0){
                        lcFPago = "("+ String.format(Locale.getDefault(),"%.2f",oPedCab.getdFinImp())+" Fin.)";
                    }
                }

                if(oAgente.getIMP().substring(9,10).trim().equals("1")) {         // Imprime Importe de Logistica
                    if(oPedCab.getLogImporte() != 0){
                        lcFPago = lcFPago + "("+ String.format(Locale.getDefault(),"%.2f",oPedCab.getLogImporte())+" Log.)";
                    }
                }

                if(oAgente.getIMP().substring(10,11).trim().equals("1")) {          // Imprime Gestión Documental
                    if(oPedCab.getGesFacImp() != 0){
                        lcFPago = lcFPago + "("+ String.format(Locale.getDefault(),"%.2f",oPedCab.getGesFacImp())+" Gest.)";
                    }
                }

            }else{
                lcFPago = "";
            }

            if(oPedCab.getFianza() != 0){
                lcFPago = lcFPago + "("+ String.format(Locale.getDefault(),"%.2f",oPedCab.getFianza())+" Fza.)";
            }

            // Text over 60 characters is left as it is here and is cut later.
            if (lcFPago.trim().length() <= 60){
                lcFPago  = lcFPago.trim()  + MdShared.Repite(" ",(60-lcFPago.trim().length()));             //Rellena con blancos hasta completar los 60 caracteres
            }

            //Muestra Ahorro en Compra si es positivo
            lcL = lcFPago;
            // The saving line is printed only when the general discount is positive and position
            // 42 of getcVar2() is "1". A cVar2 shorter than 43 characters throws and makes the
            // method return false.
            if((pdDtoG != 0F)  && (pdDtoG > 0F) && (oGeneral.getcVar2().substring(42,43).equals("1"))){          //Imprime ahorro

                if(!lcL.trim().equals("")) {                                                 // Si ya hay texto, el ahorro va en linea propia
                    lcAhorro = " En esta compra se ha ahorrado " + fFormataImp(pdDtoG, 6, 2) + " euros.";
                    lcAhorro = lcAhorro.trim() + MdShared.Repite(" ", 60 - lcAhorro.trim().length());   //Rellena con blancos hasta completar los 60 caracteres
                    lcAhorro = lcAhorro.substring(0, 60);
                    gestorIMP.GrabaTmp("N",1,"s",lcAhorro,lcAhorro,"","","","","","","","",0F);

                    liNLin++;

                }else {

                    lcL = " En esta compra se ha ahorrado " + fFormataImp(pdDtoG, 6, 2) + " euros.";
                }

            }

            if (lcL.trim().length() <= 60){
                lcL = lcL.trim() + MdShared.Repite(" ",60-lcL.trim().length());   //Rellena con blancos hasta completar los 60 caracteres
            }

            // Lines of 60 characters or fewer were padded to 60 above, so this cut is always in
            // range and always gives exactly 60 characters.
            lcL = lcL.substring(0,60);

            liNLin++;

            // The "s" flag is only passed when a single copy is printed.
            if(pcDos.trim().equals("0")){
                gestorIMP.GrabaTmp("N",liNLin,"s",lcL,"","","","","","","","","",0F);
            }else{
                gestorIMP.GrabaTmp("N",liNLin,"",lcL,"","","","","","","","","",0F);
            }


            //====== BLOCK DE TOTALES Y DESCUENTOS ========

            if(pcDos.trim().equals("0")){                                          //Si solo 1 copia

                boolean plFin = false;                                             //Linea de financiero ya incluida en su tipo de IVA
                boolean plHayFinImp = false;

                if(oPedCab.getdFinImp() != 0 && oPedCab.getFinIVA() != 0){          //Si hay Financiero e hay PIVfin
                    plHayFinImp = true;
                }

                if (oPedCab.getdFinImp() != 0 && oPedCab.getFinIVA() != 0){         //Si hay Financiero e hay nueva rejilla IVA
                    plHayFinImp = true;
                }

                if(pcShLicencia.trim().equals("GDT")){
                    // GDT prints IGIC with no equivalence-surcharge (RE) columns, which matches
                    // the blank RE fields in each row.
                    lcSQL2 = " Subtotal Dto/Qto   Bases   %IGIC  Imp.IGIC                 ";
                }else{
                    lcSQL2 = " Subtotal Dto/Qto   Bases   %IVA   Imp.IVA    %RE   Imp.RE  ";
                }

                liNLin++;

                gestorIMP.GrabaTmp("P",liNLin,"s",lcSQL2,"","","","","","","","","",0F);

                // This is reset before adding up fdIvSub over every tax row read.
                pdTOTSUB  = 0;

                //1       2       3       4       5       6       7         8          9      10     11      12        13        14        15        16      17      18        19        20        21        22         23         24
                //fcIvPed,fiIvEje,fcIvSer,fiIvCen,fiIvTer,fdIvNum,fiIvTip, fdIvIva, fdIvReq,fdIvSub,fdIvBaD,fdIvDto, fdIvBas,fdIvBasPV,fdIvBasTR,fdIvCiva,fdIvCivaPV,fdIvCivaTR,fdIvCreq,fdIvCreqPV,fdIvCreqTR,fdIvBasProm,fdIvCivaSC ,fdIvCreqSC.

                String lcSQL1 = "SELECT fcIvPed, fiIvEje, fcIvSer, fiIvCen, fiIvTer, fdIvNum, fiIvTip, fdIvIva, fdIvReq, fdIvSub, fdIvBaD, fdIvDto, fdIvBas, fdIvBasPV, fdIvBasTR, fdIvCiva, fdIvCivaPV, fdIvCivaTR, fdIvCreq, fdIvCreqPV, fdIvCreqTR, fdIvBasProm, fdIvCivaSC, fdIvCreqSC "+
                        " FROM PedidosIVA WHERE PedidosIVA.fcIvPed = ? AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(),"%04d",piEjer) + " AND PedidosIVA.fcIvSer = ? AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(),"%d",piCentro) + " AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(),"%02d",Integer.parseInt(pcEmisor)) + " AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(),"%f",pdNumero).replace(",",".") + " AND ( PedidosIVA.fdIvBas <> 0 OR PedidosIVA.fdIvSub <> 0 OR PedidosIVA.fdIVCiva <> 0) " +
                        " ORDER BY PedidosIVA.fiIvTip";

                // Only the order and series are bound. Every other key is formatted into the SQL
                // text. fdIvNum is written with %f and any comma is turned into a dot, because a
                // locale with a decimal comma would otherwise break the number literal. Rows where
                // base, subtotal and tax are all zero are left out.
                cLinPie2 = db.rawQuery(lcSQL1,new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});

                if (cLinPie2.moveToFirst()){

                    // Rows are numbered from 1 and written only while the number stays below 5, or
                    // below 4 once an exempt row has been seen, which leaves a place for the
                    // exempt line. The query orders by fiIvTip, so a type 0 row comes before the
                    // taxed rows and sets hayExento before they are counted. Rows past the limit
                    // are still added to pdTOTSUB but are not printed.
                    liRenglon = 0;          //AL LLEGAR AL LIMITE SE DEJA DE COLOCAR PORQUE SE SUPERPONE, falta algo para poder mostrar todos.

                    do{

                        pcWL[0] = "";

                        liTipIva = cLinPie2.getInt(6);
                        pdTOTSUB = pdTOTSUB + cLinPie2.getFloat(9);

                        if(liTipIva == 0){

                            hayExento    = true;
                            ldBasesExto  = cLinPie2.getFloat(9);                //Subtotal
                            ldBaseDtoExto= cLinPie2.getFloat(11);               //Importe Dto
                            ldImpQueExto = cLinPie2.getFloat(12);               //Base imponible

                        }else{

                            // The financing amount is added to the row whose tax type equals
                            // getFinIVA(). plFin records that this happened, so the separate R
                            // line below is not written a second time.
                            if((liTipIva == oPedCab.getFinIVA()) && (plHayFinImp)){
                                ldFinImp    = oPedCab.getdFinImp();
                                ldFinIva    = oPedCab.getFinIVA();
                                ldFinCreq   = oPedCab.getFinCreq();
                                plFin  = true;
                            }else{
                                ldFinImp    = 0F;
                                ldFinIva    = 0F;
                                ldFinCreq   = 0F;
                            }

                            String lcTSub  = fFormataImp(cLinPie2.getFloat(9),6,2);
                            String lcTDto  = fFormataImp(cLinPie2.getFloat(11),4,oGeneral.getDeciDto());
                            String lcTBase = fFormataImp(cLinPie2.getFloat(12) + ldFinImp,5,2);
                            String lcTPIva = fFormataAImp(cLinPie2.getFloat(7) ,2,2);
                            String lcTCIva = fFormataImp(cLinPie2.getFloat(15) + ldFinIva,5,2);
                            String lcTPReq;
                            String lcTCReq;

                            if (pcShLicencia.trim().equals("GDT")){
                                lcTPReq = MdShared.Repite(" ",5);
                                lcTCReq = MdShared.Repite(" ",8);
                            }else {

                                // The RE rate and amount print only when the RE amount is
                                // non-zero. Blanks of width 5 and 8 keep the columns lined up with
                                // the header.
                                if (cLinPie2.getFloat(18) == 0f) {                 //Si hay cuota de recargo la imprimimos, si no blancos
                                    lcTPReq = MdShared.Repite(" ", 5);
                                    lcTCReq = MdShared.Repite(" ", 8);
                                } else {
                                    lcTPReq = fFormataAImp(cLinPie2.getFloat(8), 2, 2);
                                    lcTCReq = fFormataImp(cLinPie2.getFloat(18) + ldFinCreq, 5, 2);
                                }
                            }

                            lcTqueEx = lcTSub + " " + lcTDto + " " + lcTBase + " " + lcTPIva + " " + lcTCIva + " " + lcTPReq + " " + lcTCReq;

                            pcWL[0] = lcTqueEx;
                            // Each tax line is capped at 60 characters.
                            if(pcWL[0].length()>60){
                                pcWL[0] = pcWL[0].substring(0, 60);
                            }

                            liRenglon++;

                            if(!hayExento){
                                if(liRenglon < 5){                       //Todavia espacio pie
                                    gestorIMP.GrabaTmp("Q",liRenglon,"",pcWL[0],lcTSub,lcTDto,lcTBase,lcTPIva,lcTCIva,lcTPReq,lcTCReq,"","",0F);
                                }
                            } else{
                                if(liRenglon < 4) {
                                    gestorIMP.GrabaTmp("Q",liRenglon,"",pcWL[0],lcTSub,lcTDto,lcTBase,lcTPIva,lcTCIva,lcTPReq,lcTCReq,"","",0F);
                                }
                            }
                        }
                    }while(cLinPie2.moveToNext());

                }else{
                    liRenglon = 0;
                }

                cLinPie2.close();

                if(plHayFinImp){
                    if(!plFin){

                        // A financing line whose tax type matched no row. It starts with 9 and 8
                        // blanks in place of Subtotal and Dto/Qto, so its base lands under the
                        // Bases column.
                        lcSQL1 = MdShared.Repite(" ",9);
                        lcTqueEx = MdShared.Repite(" ",8);
                        ldImpQue = oPedCab.getdFinImp();
                        lcTiva = fFormataImp(ldImpQue,5,2);
                        lcL =  lcTiva;
                        ldPORiva = oPedCab.getFinPorIva();
                        lcTiva = fFormataAImp(ldPORiva,2,2);
                        lcL =  lcL + " " + lcTiva;
                        ldImpQue = oPedCab.getFinCiva();
                        lcTiva = fFormataImp(ldImpQue,5,2);
                        lcL = lcL + " " + lcTiva;

                        if (pcShLicencia.trim().equals("GDT")){
                            lcL = lcL + " " + MdShared.Repite(" ",5) + " " + MdShared.Repite(" ",8);
                        } else if(oPedCab.getFinCreq() == 0f) {
                            lcL = lcL + " " + MdShared.Repite(" ",5) + " " + MdShared.Repite(" ",8);   // no realizaba recargo equivalencia
                        } else {
                            ldPORreq = oPedCab.getFinPorReq();
                            lcTiva = fFormataAImp(ldPORreq,2,2);
                            lcL = lcL + " " + lcTiva;
                            ldImpQue = oPedCab.getFinCreq();
                            lcTiva = fFormataImp(ldImpQue,5,2);
                            lcL = lcL + " " + lcTiva;
                        }

                        pcWL[0] = lcSQL1 + " " + lcTqueEx + " " + lcL;
                        if(pcWL[0].length()>60) {
                            pcWL[0] = pcWL[0].substring(0, 60);
                        }
                        liRenglon++;

                        if(!hayExento){
                            if(liRenglon < 5){                   //Todavia espacio para Pie
                                gestorIMP.GrabaTmp("R",liRenglon,"",pcWL[0],"","","","","","","","","",0F);
                            }
                        } else {
                            if(liRenglon < 4) {
                                gestorIMP.GrabaTmp("R",liRenglon,"",pcWL[0],"","","","","","","","","",0F);
                            }
                        }
                    }
                }

                if(hayExento){

                    if(!plGasoleos){

                        lcSQL1 = fFormataImp(ldBasesExto,6,2);
                        lcTqueEx = fFormataImp(ldBaseDtoExto,4,oGeneral.getDeciDto());
                        lcTiva = fFormataImp(ldImpQueExto,5,2);
                        lcL = lcSQL1 + " " + lcTqueEx + " " + lcTiva + "  Exto.";

                        pcWL[0] = lcL;
                    }else {

                        lcSQL1 = fFormataImp(ldBasesExto,6,2);
                        lcTqueEx = fFormataImp(ldBaseDtoExto,4,oGeneral.getDeciDto());
                        lcTiva = fFormataImp(ldImpQueExto,5,2);
                        lcL = lcSQL1 + " " + lcTqueEx + " " + lcTiva + "  Bonif.RDL 6/2022.";    //Subtotal + Importe DTO + Base + Bonificacion
                        pcWL[0] = lcL ;
                    }

                    // The exempt line is written as section S, number 0, whatever the row count
                    // was. With plGasoleos set, it carries the RDL 6/2022 bonus label.
                    gestorIMP.GrabaTmp("S",0,"",pcWL[0],"","","","","","","","","",0F);

                }
            }

        }catch (Exception ex){
            return  false;
        }
        //===== TOTALIZAR =====

        try{
            // An order (Pedido) has no amount-paid column, so 11 blanks take its place.
            if(oPedCab.getDocDoc().trim().equals("Pedido")){
                lcSQL3 = "TOTAL " + pcDocuCAB + "   ";
                lcSQL2 = MdShared.Repite(" ",11);
            }else{
                boolean plDos = pcDos.trim().equals("1");
                if(plDos){
                    lcSQL3 = "TOTAL           ENTREGADO";
                }else{
                    if (oPedCab.getTipoDoc().trim().equals("D") && pcShLicencia.trim().equals("SDM")){
                        lcSQL3 = "   TOTAL DEVOL.      ENTREGADO";
                    }else{
                        lcSQL3 = "   TOTAL          PAGADO";
                    }
                }
                if(oPedCab.getTipoDoc().trim().equals("D")){
                    // Returns (TipoDoc "D") show negative amounts. For example, Pagado 12.50 is
                    // printed through fFormataDev as -12.50, and the total is negated the same way
                    // below.
                    lcSQL2 = fFormataDev(MdShared.Redondea(0f - oPedCab.getPagado(),2),7,2);
                }else{
                    lcSQL2 = fFormataImp(MdShared.Redondea(oPedCab.getPagado(),2),7,2);
                }
            }

            // In two-copy mode a blank line comes before the totals title.
            if(pcDos.trim().equals("1")){
                gestorIMP.GrabaTmp("T",0,"",MdShared.Repite(" ",60),"","","","","","","","","",0F);
            }

            gestorIMP.GrabaTmp("T",0,"d",lcSQL3,"","","","","","","","","",0F);

            if(!pcDos.trim().equals("0")){
                // When pcDos is not "0", the subtotal built from the tax rows is replaced by the
                // document total.
                pdTOTSUB = pdTOTAL;
            }

            float ImpImp = pdTOTAL;

            if(oPedCab.getTipoDoc().trim().equals("D")){
                ImpImp = 0 - pdTOTAL;
                lcSQL3 = " " + fFormataDev(ImpImp,7,2) + MdShared.Repite(" ",5) + lcSQL2 + MdShared.Repite(" ",4);
            }else{
                lcSQL3 = " " + fFormataImp(ImpImp,7,2) + MdShared.Repite(" ",5) + lcSQL2 + MdShared.Repite(" ",4);
            }

            // The totals line is limited to 30 characters. The total and the paid amount are also
            // passed as separate fields.
            if(lcSQL3.length() > 30){
                lcSQL3 = lcSQL3.substring(0,30);
            }

            gestorIMP.GrabaTmp("T",1,"d",lcSQL3,fFormataImp(ImpImp,7,2),lcSQL2,"","","","","","","",0F);

            // The signature line is left out in two-copy mode and for DSG.
            if(!pcDos.trim().equals("1")){
                if(!pcShLicencia.trim().equals("DSG")){
                    lcL = MdShared.Repite(" ",9) + "Conforme Cliente" + MdShared.Repite(" ",9) + "Conforme Vendedor" + MdShared.Repite(" ",9);
                    gestorIMP.GrabaTmp("U",0,"s",lcL,"","","","","","","","","",0F);

                }
            }

            // DSG and CHC skip these two blank V lines and get two blank X lines after the payment
            // line instead.
            if(!pcShLicencia.trim().equals("DSG")){
                if(!pcShLicencia.trim().equals("CHC")){
                    lcL = MdShared.Repite(" ",60);
                    gestorIMP.GrabaTmp("V",0,"",lcL,"","","","","","","","","",0F);
                    lcL = MdShared.Repite(" ",60);
                    gestorIMP.GrabaTmp("V",0,"",lcL,"","","","","","","","","",0F);

                }
            }

            lcFPago = "";

            //Cabeceras

            if(!oPedCab.getProveedor().trim().equals("")){
                if(!oPedCab.getAlbaranNE().trim().equals("")){
                    lcFPago = "Alb.Entrada : " + oPedCab.getAlbaranNE().trim() + MdShared.Repite(" ",15 - oPedCab.getAlbaranNE().trim().length());
                }
                if(!oPedCab.getPedidoNE().trim().equals("")){
                    lcFPago = lcFPago + "  Num.Pedido  : " + oPedCab.getPedidoNE().trim() + MdShared.Repite(" ",15 - oPedCab.getPedidoNE().trim().length());
                }
            }else{
                if(oPedCab.getDocDoc().trim().equals("Factura")){
                    if(!pcDos.trim().equals("1")){
                        // The payment-method name is looked up only for invoices in single-copy
                        // mode. If several rows match, the last one is kept.
                        String lcSQL = "SELECT fcFopNombre FROM ForPago WHERE ForPago.fiFopCodigo = " + String.format(Locale.getDefault(),"%d",oPedCab.getForPago());
                        cLinPie3 = db.rawQuery(lcSQL,null);
                        if (cLinPie3.moveToFirst()){
                            do{
                                lcFPago = cLinPie3.getString(0);

                            }while(cLinPie3.moveToNext());
                        }
                        cLinPie3.close();
                    }
                }
            }

            if(lcFPago.length() > 60){
                lcFPago = lcFPago.substring(0,60);
            }else{
                lcFPago = MdShared.RPAD(lcFPago, 60);
            }

            gestorIMP.GrabaTmp("X",0,"",lcFPago,"","","","","","","","","",0F);

            if(pcShLicencia.trim().equals("DSG") || (pcShLicencia.trim().equals("CHC"))){
                lcFPago = MdShared.Repite(" ",60);
                gestorIMP.GrabaTmp("X",0,"",lcFPago,"","","","","","","","","",0F);
                lcFPago = MdShared.Repite(" ",60);
                gestorIMP.GrabaTmp("X",0,"",lcFPago,"","","","","","","","","",0F);
            }

            // Extra footer text is written only when it is not blank.
            if(!pcTXTPIE1.trim().equals("")){
                gestorIMP.GrabaTmp("X",0,"",pcTXTPIE1,"","","","","","","","","",0F);
            }

            return true;

        }catch (Exception ex) {
            return false;
        }

    }
    /**
     * The static key fields pick out the document whose VAT rows are read.
     */
    private static String pcPedido;
    private String pcTXTPIE1 = "", pcTXTPIE2 = "", pcTXTPIE3 = "", pcTXTPIE4 = "", pcTXTPIE5 = "";

    /**
     * Writes the footer lines of the printout into the temporary print table through GrabaTmp, as
     * either a non-valued or a valued footer. Returns true when every step finishes and false on
     * any exception.
     */
    private boolean CargaPIE2() {

        boolean vRetorno = false;
        String vPie, vFila;
        int viContaF;
        float vdTotBase;
        Cursor cConsulta;

        try {

            // Only "0" selects the non-valued footer; any other value prints amounts.
            if (pcFValorada.trim().equals("0")) {

                // PIE NO VALORADO
                // ¿Albaran de entrada asociado?
                vPie = "";
                if (!oPedCab.getProveedor().trim().equals("")) {
                    if (!oPedCab.getAlbaranNE().trim().equals("")) {
                        vPie = "Alb.Entrada : " + oPedCab.getAlbaranNE().trim() +
                                MdShared.Repite(" ", 15 - oPedCab.getAlbaranNE().trim().length());
                    }
                    if (!oPedCab.getPedidoNE().trim().equals("")) {
                        vPie = vPie + "  Num.Pedido  : " + oPedCab.getPedidoNE().trim() +
                                MdShared.Repite(" ", 15 - oPedCab.getPedidoNE().trim().length());
                    }
                }

                // Footer lines are 48 columns. A longer text is cut, and a shorter one gets a
                // leading space and is padded to 48.
                if (vPie.length() > 48) {
                    vPie = vPie.substring(0, 48);
                } else {
                    vPie = " " + vPie;
                    vPie = MdShared.RPAD(vPie, 48);
                }

                if (!vPie.trim().equals("")) {
                    gestorIMP.GrabaTmp("U", 1, "s", vPie, "",
                            "", "", "", "",
                            "", "", "", "", 0);
                } else {
                    gestorIMP.GrabaTmp("U", 1, "s", vPie, "",
                            "", "", "", "",
                            "", "", "", "", 0);
                }

                vPie = MdShared.Repite(" ", 4) + "Conforme Cliente" + MdShared.Repite(" ", 2) + "Conforme Vendedor" + MdShared.Repite(" ", 9);
                gestorIMP.GrabaTmp("U", 2, "s", vPie, "",
                        "", "", "", "",
                        "", "", "", "", 0);

                gestorIMP.GrabaTmp("U", 3, "", " ", "",
                        "", "", "", "",
                        "", "", "", "", 0);
                gestorIMP.GrabaTmp("U", 4, "", " ", "",
                        "", "", "", "",
                        "", "", "", "", 0);
                gestorIMP.GrabaTmp("U", 5, "", " ", "",
                        "", "", "", "",
                        "", "", "", "", 0);
                gestorIMP.GrabaTmp("U", 6, "", " ", "",
                        "", "", "", "",
                        "", "", "", "", 0);

            } else {

                // PIE VALORADO

                // IMPORTES FINANCIERO + LOGISTICA + GESTION + FIANZA
                vPie = "";
                // Characters 8, 9 and 10 of getIMP() switch the financing, logistics and
                // management amounts on or off. Each amount is printed only when its flag is "1"
                // and the amount is non-zero. A getIMP() shorter than 11 characters throws, and
                // the method returns false.
                if (!oAgente.getIMP().substring(8, 11).trim().equals("000")) {
                    if (oAgente.getIMP().substring(8, 9).trim().equals("1")) {
                        if (oPedCab.getdFinImp() != 0) {
                            vPie = "(" + String.format(Locale.getDefault(), "%.2f", oPedCab.getdFinImp()) + " Fin.)";
                        }
                    }
                    if (oAgente.getIMP().substring(9, 10).trim().equals("1")) {
                        if (oPedCab.getLogImporte() != 0) {
                            vPie = vPie + "(" + String.format(Locale.getDefault(), "%.2f", oPedCab.getLogImporte()) + " Log.)";
                        }
                    }
                    if (oAgente.getIMP().substring(10, 11).trim().equals("1")) {
                        if (oPedCab.getGesFacImp() != 0) {
                            vPie = vPie + "(" + String.format(Locale.getDefault(), "%.2f", oPedCab.getGesFacImp()) + " Gest.)";
                        }
                    }
                }

                if (oPedCab.getFianza() != 0) {
                    vPie = vPie + "(" + String.format(Locale.getDefault(), "%.2f", oPedCab.getFianza()) + " Fza.)";
                }

                // Pads to 48 and then cuts to 48, so the line is always exactly 48 wide. A
                // 30-character text gets 18 spaces; a 60-character one loses its last 12.
                vPie = vPie.trim();
                if (vPie.length() <= 48) {
                    vPie = vPie + MdShared.Repite(" ", 48 - vPie.length());
                }
                vPie = vPie.substring(0, 48);

                // pcDos decides the flag written with this line, and further down whether the VAT
                // breakdown, the signature line and the payment method appear.
                if (pcDos.trim().equals("0")) {
                    gestorIMP.GrabaTmp("N", 1, "s", vPie, "",
                            "", "", "", "",
                            "", "", "", "", 0);
                } else {
                    gestorIMP.GrabaTmp("N", 1, "", vPie, "",
                            "", "", "", "",
                            "", "", "", "", 0);
                }

                boolean plTodoIVABAseF = false;
                String vBase = "", vIVA = "", vREQ = "";

                // DESGLOSE IVA
                if (pcDos.trim().equals("0")) {

                    // A separate financing VAT entry is needed only when there is both a financing
                    // amount and a financing VAT type.
                    if (oPedCab.getdFinImp() != 0 && oPedCab.getFinIVA() != 0) {
                        plTodoIVABAseF = true;
                    }

                    gestorIMP.GrabaTmp("P", 2, "s", "Bases     %IVA    Imp.IVA    %RE    Imp.RE      ", "",
                            "", "", "", "", "",
                            "", "", "", 0);

                    // Bases imponibles ( como máximo 4 líneas, 3 si hay importes exentos )
                    pdTOTSUB = 0;

                    // VAT breakdown rows for this document, ordered by VAT type so a type 0
                    // (exempt) row comes before positive types. pdNumero uses %f and then has
                    // commas replaced because the default locale may use a comma as the decimal
                    // separator; SQL needs a dot (1234 → "1234,000000" → "1234.000000"). A
                    // non-numeric pcEmisor makes parseInt throw, which ends the method with false.
                    // Rows whose base, subtotal and VAT amount are all zero are left out.
                    String pcSql = "SELECT fcIvPed, fiIvEje, fcIvSer, fiIvCen, fiIvTer, " +
                            "fdIvNum, fiIvTip, fdIvIva, fdIvReq, fdIvSub, " +
                            "fdIvBaD, fdIvDto, fdIvBas, fdIvBasPV, fdIvBasTR, " +
                            "fdIvCiva, fdIvCivaPV, fdIvCivaTR, fdIvCreq, fdIvCreqPV, " +
                            "fdIvCreqTR, fdIvBasProm, fdIvCivaSC, fdIvCreqSC " +
                            " FROM PedidosIVA " +
                            "WHERE PedidosIVA.fcIvPed = ? " +
                            "AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(), "%04d", piEjer) + " " +
                            "AND PedidosIVA.fcIvSer = ? " +
                            "AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(), "%d", piCentro) + " " +
                            "AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcEmisor)) + " " +
                            "AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".") + " " +
                            "AND ( PedidosIVA.fdIvBas <> 0 OR PedidosIVA.fdIvSub <> 0 OR PedidosIVA.fdIVCiva <> 0) " +
                            " ORDER BY PedidosIVA.fiIvTip";

                    // viContaF numbers the breakdown lines. Up to four rows are written, or only
                    // three when an exempt row exists, because the exempt "S" line takes one slot.
                    // The separate financing line counts against the same limit.
                    viContaF = 0;
                    cConsulta = db.rawQuery(pcSql, new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});
                    // Hay una línea de importes exentos ( tipo 0 )
                    boolean plhayregistros = false;
                    // El financiero ya se ha sumado a su tipo de IVA
                    boolean plFinAcumulado = false;
                    float NETO = 0, porcDTO = 0, IMPDTO = 0;
                    if (cConsulta.moveToFirst()) {
                        do {

                            // Tipo de IVA
                            int tipoIva = cConsulta.getInt(6);

                            // Acumula los importes imponibles
                            vdTotBase = pdTOTSUB;
                            // pdTOTSUB adds up the subtotal of every returned row, the exempt one
                            // included.
                            vdTotBase = vdTotBase + cConsulta.getFloat(9);
                            pdTOTSUB = vdTotBase;

                            // The exempt row is only remembered, not written here. If several type
                            // 0 rows come back, the last one wins.
                            if (tipoIva == 0) {
                                NETO = cConsulta.getFloat(9);
                                porcDTO = cConsulta.getFloat(11);
                                IMPDTO = cConsulta.getFloat(12);
                                plhayregistros = true;
                            } else {

                                // AMORTIZACION FINANCIERO
                                float vFimport = 0;
                                float vFtotal = 0;
                                float vFIvp = 0;
                                // The financing amount, its VAT and its surcharge are added to the
                                // row whose VAT type equals the financing VAT type. plFinAcumulado
                                // then stops the separate "R" line from repeating them.
                                if (tipoIva == oPedCab.getFinIVA()) {
                                    if (plTodoIVABAseF) {
                                        vFimport = oPedCab.getdFinImp();
                                        vFIvp = oPedCab.getFinCiva();
                                        vFtotal = oPedCab.getFinCreq();
                                        plFinAcumulado = true;
                                    }
                                }

                                // Column indexes follow the SELECT: 9 subtotal, 11 discount, 12
                                // base, 7 VAT %, 15 VAT amount, 8 surcharge %, 18 surcharge
                                // amount.
                                String pcbase = fFormataImp(cConsulta.getFloat(9), 6, 2);
                                String pcDto = fFormataImp(cConsulta.getFloat(11), 4, oGeneral.getDeciDto());
                                String pcTotal = fFormataImp(cConsulta.getFloat(12) + vFimport, 5, 2);
                                String pcIvp = fFormataAImp(cConsulta.getFloat(7), 2, 2);
                                String pcIVA = fFormataImp(cConsulta.getFloat(15) + vFIvp, 5, 2);
                                String pcIvRe = fFormataAImp(cConsulta.getFloat(8), 2, 2);
                                String pcReq = fFormataImp(cConsulta.getFloat(18) + vFtotal, 5, 2);

                                // With no surcharge amount, both surcharge columns are blanked so
                                // only the VAT columns show.
                                if (cConsulta.getFloat(18) == 0) {
                                    pcIvRe = MdShared.Repite(" ", 5);
                                    pcReq = MdShared.Repite(" ", 8);
                                }

                                if (pcbase.length() > 9) {
                                    pcbase = pcbase.substring(0, 9);
                                }
                                if (pcDto.length() > 8) {
                                    pcDto = pcDto.substring(0, 8);
                                }
                                if (pcTotal.length() > 10) {
                                    pcTotal = pcTotal.substring(0, 10);
                                }
                                if (pcIvp.length() > 8) {
                                    pcIvp = pcIvp.substring(0, 8);
                                }
                                if (pcIVA.length() > 11) {
                                    pcIVA = pcIVA.substring(0, 11);
                                }
                                if (pcIvRe.length() > 7) {
                                    pcIvRe = pcIvRe.substring(0, 7);
                                }
                                if (pcReq.length() > 12) {
                                    pcReq = pcReq.substring(0, 12);
                                }

                                // The fixed widths 10+8+11+7+12 add up to exactly 48, so the
                                // printed row is always 48 columns. pcbase and pcDto are not part
                                // of the row text; they are only passed as separate fields.
                                pcbase = MdShared.RPAD(pcbase, 9);
                                pcDto = MdShared.RPAD(pcDto, 8);
                                pcTotal = MdShared.RPAD(pcTotal, 10);
                                pcIvp = MdShared.RPAD(pcIvp, 8);
                                pcIVA = MdShared.RPAD(pcIVA, 11);
                                pcIvRe = MdShared.RPAD(pcIvRe, 7);
                                pcReq = MdShared.RPAD(pcReq, 12);

                                vFila = pcTotal + pcIvp + pcIVA + pcIvRe + pcReq;

                                if (vFila.length() > 48) {
                                    vFila = vFila.substring(0, 48);
                                }

                                viContaF = viContaF + 1;

                                if (!plhayregistros) {
                                    if (viContaF < 5) {
                                        gestorIMP.GrabaTmp("Q", viContaF, "", vFila,
                                                pcbase, pcDto, pcTotal, pcIvp,
                                                pcIVA, pcIvRe, pcReq,
                                                "", "", 0);
                                    }
                                } else {
                                    if (viContaF < 4) {
                                        gestorIMP.GrabaTmp("Q", viContaF, "", vFila,
                                                pcbase, pcDto, pcTotal, pcIvp,
                                                pcIVA, pcIvRe, pcReq,
                                                "", "", 0);
                                    }
                                }
                            }

                        } while (cConsulta.moveToNext());
                    }
                    cConsulta.close();

                    // AMORTIZACION FINANCIERO
                    if (plTodoIVABAseF && !plFinAcumulado) {

                        vBase = MdShared.Repite(" ", 9);
                        vIVA = MdShared.Repite(" ", 8);

                        vBase = fFormataImp(oPedCab.getdFinImp(), 5, 2);
                        vIVA = fFormataAImp(oPedCab.getFinPorIva(), 2, 2);
                        vREQ = fFormataImp(oPedCab.getFinCiva(), 5, 2);
                        String pcIvRe = fFormataAImp(oPedCab.getFinPorReq(), 2, 2);
                        String pcReq = fFormataImp(oPedCab.getFinCreq(), 5, 2);

                        if (oPedCab.getFinCreq() == 0) {
                            pcIvRe = MdShared.Repite(" ", 5);
                            pcReq = MdShared.Repite(" ", 8);
                        }

                        if (vBase.length() > 10) {
                            vBase = vBase.substring(0, 10);
                        }
                        if (vIVA.length() > 8) {
                            vIVA = vIVA.substring(0, 8);
                        }
                        if (vREQ.length() > 11) {
                            vREQ = vREQ.substring(0, 11);
                        }
                        if (pcIvRe.length() > 7) {
                            pcIvRe = pcIvRe.substring(0, 7);
                        }
                        if (pcReq.length() > 12) {
                            pcReq = pcReq.substring(0, 12);
                        }

                        vBase = MdShared.RPAD(vBase, 10);
                        vIVA = MdShared.RPAD(vIVA, 8);
                        vREQ = MdShared.RPAD(vREQ, 11);
                        pcIvRe = MdShared.RPAD(pcIvRe, 7);
                        pcReq = MdShared.RPAD(pcReq, 12);

                        // 10+8+11+7+12 = 48 columns, matching the layout of the breakdown rows.
                        vBase = vBase + vIVA + vREQ + pcIvRe + pcReq;

                        if (vBase.length() > 48) {
                            vBase = vBase.substring(0, 48);
                        }

                        viContaF = viContaF + 1;

                        if (!plhayregistros) {
                            if (viContaF < 5) {
                                gestorIMP.GrabaTmp("R", viContaF, "", vBase,
                                        "", "", "", "", "",
                                        "", "", "", "", 0);
                            }
                        } else {
                            if (viContaF < 4) {
                                gestorIMP.GrabaTmp("R", viContaF, "", vBase,
                                        "", "", "", "", "",
                                        "", "", "", "", 0);
                            }
                        }

                    }

                    // IMPORTES EXENTOS
                    if (plhayregistros) {
                        vRetorno = true;
                    }

                    // The exempt line is written only when a type 0 row was read. plGasoleos
                    // changes only its label.
                    if (vRetorno) {
                        if (!plGasoleos) {
                            vFila = fFormataImp(NETO, 6, 2);
                            vFila = vFila + " " + fFormataImp(porcDTO, 4, oGeneral.getDeciDto()) + " " +
                                    fFormataImp(IMPDTO, 5, 2) + "  Exto.";
                        } else {
                            vFila = fFormataImp(NETO, 6, 2);
                            vFila = vFila + " " + fFormataImp(porcDTO, 4, oGeneral.getDeciDto()) + " " +
                                    fFormataImp(IMPDTO, 5, 2) + "  Bonif.RDL 6/2022.";
                        }
                        vFila = MdShared.RPAD(vFila.length() > 48 ? vFila.substring(0, 48) : vFila, 48);
                        gestorIMP.GrabaTmp("S", 0, "", vFila,
                                "", "", "", "", "",
                                "", "", "", "", 0);
                    }
                }


                // TOTAL DOCUMENTO
                String vVIVA = "";
                String vTPagado = "";
                // Orders show a "TOTAL" caption with the document name and leave the paid column
                // as 11 blanks. Other documents show the paid amount rounded to 2 decimals.
                if (oPedCab.getDocDoc().trim().equals("Pedido")) {
                    vVIVA = "TOTAL " + pcDocuCAB + "   ";
                    vVIVA = vVIVA.length() > 48 ? vVIVA.substring(0, 48) : vVIVA;
                    vVIVA = MdShared.RPAD(vVIVA, 48);
                    vTPagado = MdShared.Repite(" ", 11);
                } else {
                    if (pcDos.trim().equals("1")) {
                        vVIVA = "TOTAL           ENTREGADO";
                    } else {
                        vVIVA = oPedCab.getTipoDoc().trim().equals("D") ? "   TOTAL DEVOL.      ENTREGADO                  " :
                                "   TOTAL          PAGADO                        ";
                    }
                    vTPagado = fFormataImp(MdShared.Redondea(oPedCab.getPagado(), 2), 7, 2);
                }

                // With pcDos "1", a blank "T" line comes before the total caption.
                if (pcDos.trim().equals("1")) {
                    gestorIMP.GrabaTmp("T", 0, "", MdShared.Repite(" ", 48),
                            "", "", "", "", "",
                            "", "", "", "", 0);
                }

                gestorIMP.GrabaTmp("T", 0, "d", vVIVA,
                        "", "", "", "", "",
                        "", "", "", "", 0);

                // The total line is a space, the total, 5 spaces, the paid column and 20 spaces,
                // cut to 48. Both amounts are also passed as separate fields.
                vVIVA = " " + fFormataImp(pdTOTAL, 7, 2) + MdShared.Repite(" ", 5) + vTPagado + MdShared.Repite(" ", 20);
                if (vVIVA.length() > 48) {
                    vVIVA = vVIVA.substring(0, 48);
                }
                gestorIMP.GrabaTmp("T", 1, "d", vVIVA,
                        fFormataImp(pdTOTAL, 7, 2), vTPagado, "", "", "",
                        "", "", "", "", 0);

                // The signature captions are left out when pcDos is "1".
                if (!pcDos.trim().equals("1")) {
                    vVIVA = MdShared.Repite(" ", 5) + "Conforme Cliente" + MdShared.Repite(" ", 5) + "Conforme Vendedor" + MdShared.Repite(" ", 5);
                    gestorIMP.GrabaTmp("U", 0, "s", vVIVA,
                            "", "", "", "", "",
                            "", "", "", "", 0);
                }

                // Two blank "V" lines separate the totals from the final footer.
                vVIVA = MdShared.Repite(" ", 48);
                gestorIMP.GrabaTmp("V", 0, "", vVIVA,
                        "", "", "", "", "",
                        "", "", "", "", 0);

                vVIVA = MdShared.Repite(" ", 48);
                gestorIMP.GrabaTmp("V", 0, "", vVIVA,
                        "", "", "", "", "",
                        "", "", "", "", 0);


                // PIE : ALBARAN ENTRADA + PEDIDO PROVEEDOR + FORMA DE PAGO
                Cursor dt = null;
                vPie = "";
                if (!oPedCab.getProveedor().trim().equals("")) {
                    if (!oPedCab.getAlbaranNE().trim().equals("")) {
                        // The padding is chosen so that the text reaches 48 columns when the
                        // number fits: 14 + length + (34 − length) for the albarán and 16 + length
                        // + (32 − length) for the pedido.
                        vPie = "Alb.Entrada : " + oPedCab.getAlbaranNE().trim() + MdShared.Repite(" ", 34 - oPedCab.getAlbaranNE().trim().length());
                    }
                    if (!oPedCab.getPedidoNE().trim().equals("")) {
                        vPie = vPie + "  Num.Pedido  : " + oPedCab.getPedidoNE().trim() + MdShared.Repite(" ", 32 - oPedCab.getPedidoNE().trim().length());
                    }
                } else {
                    if (oPedCab.getDocDoc().trim().equals("Factura")) {
                        if (pcDos.trim().equals("1")) {
                            vPie = "";
                        } else {
                            // Payment method name by code. With several matches the last one is
                            // kept; with none, the footer line stays empty.
                            String pcSql = "SELECT fcFopNombre FROM ForPago WHERE ForPago.fiFopCodigo = " + String.format(Locale.getDefault(), "%d", oPedCab.getForPago());
                            dt = db.rawQuery(pcSql, null);
                            if (dt.moveToFirst()) {
                                do {
                                    vPie = dt.getString(0);
                                } while (dt.moveToNext());
                            }
                            dt.close();
                        }
                    }
                }

                // This "X" line is always written, as 48 blanks when there is no text.
                vPie = vPie.length() > 48 ? vPie.substring(0, 48) : MdShared.RPAD(vPie, 48);
                gestorIMP.GrabaTmp("X", 0, "", vPie,
                        "", "", "", "", "",
                        "", "", "", "", 0);

                // Textos personalizables
                if (!pcTXTPIE1.trim().equals("")) {
                    gestorIMP.GrabaTmp("X", 0, "", pcTXTPIE1,
                            "", "", "", "", "",
                            "", "", "", "", 0);
                }

                if (!pcTXTPIE2.trim().equals("")) {
                    gestorIMP.GrabaTmp("X", 0, "", pcTXTPIE2,
                            "", "", "", "", "",
                            "", "", "", "", 0);
                }

                if (!pcTXTPIE3.trim().equals("")) {
                    gestorIMP.GrabaTmp("X", 0, "", pcTXTPIE3,
                            "", "", "", "", "",
                            "", "", "", "", 0);
                }

                if (!pcTXTPIE4.trim().equals("")) {
                    gestorIMP.GrabaTmp("X", 0, "", pcTXTPIE4,
                            "", "", "", "", "",
                            "", "", "", "", 0);
                }

                if (!pcTXTPIE5.trim().equals("")) {
                    gestorIMP.GrabaTmp("X", 0, "", pcTXTPIE5,
                            "", "", "", "", "",
                            "", "", "", "", 0);
                }

            }

            // Reached only when no step threw.
            vRetorno = true;

        } catch (Exception ex) {
            vRetorno = false;
        }

        return vRetorno;

    }

    /**
     * Writes the document footer into the temporary print table through gestorIMP. Each GrabaTmp
     * call carries a section letter, a line number and the 40-character text. Returns true only if
     * every step ran. On any exception it returns false, and nothing already written is undone
     * here.
     */
    private boolean CargaPIEEpson(){
        boolean llOk = false;
        try {
            int liLinea = 1;
            String lcNeFac = "";
            String lcNeAlb = "";
            // An unvalued document gets only the supplier reference line, the signature line and
            // four blank lines, all in section "U". It gets no VAT breakdown and no totals.
            if ( pcFValorada.trim().equals("0")){ // Documento sin valorar
                if ( !oPedCab.getProveedor().trim().equals("")){
                    if (!oPedCab.getAlbaranNE().trim().equals("")){
                        // Each reference is padded to 15 characters. "Alb.Entrada : " (14) + 15 =
                        // 29, and adding "  Num.Pedido  : " (16) + 15 brings it to 60, so the cut
                        // below keeps only the first 40.
                        lcNeFac = "Alb.Entrada : " +  oPedCab.getAlbaranNE().trim() +
                                MdShared.Repite(" ",15 - oPedCab.getAlbaranNE().trim().length());
                    }
                    if (!oPedCab.getPedidoNE().trim().equals("")){
                        lcNeFac = lcNeFac +
                                "  Num.Pedido  : " +  oPedCab.getPedidoNE().trim() +
                                MdShared.Repite(" ",15 - oPedCab.getPedidoNE().trim().length());
                    }
                }
                if (lcNeFac.length()>40)
                    lcNeFac = lcNeFac.substring(0,40);
                else
                    lcNeFac = MdShared.RPAD(" " + lcNeFac,40);
                if (!lcNeFac.trim().equals("")){
                    gestorIMP.GrabaTmp("U",liLinea,"s",lcNeFac,"","","","","","","","","",0);
                } else {
                    gestorIMP.GrabaTmp("U",liLinea,"s",lcNeFac,"","","","","","","","","",0);
                }
                // Conformidad del cliente/Vendedor
                lcNeAlb =  MdShared.Repite(" ",3) + "Conforme Cliente" +
                        MdShared.Repite(" ",2) + "Conforme Vendedor" + MdShared.Repite(" ",2);
                gestorIMP.GrabaTmp("U",liLinea+1,"s",lcNeAlb,"","","","","","","","","",0);
                gestorIMP.GrabaTmp("U",liLinea+2,"",  " ","","","","","","","","","",0);
                gestorIMP.GrabaTmp("U",liLinea+3,"",  " ","","","","","","","","","",0);
                gestorIMP.GrabaTmp("U",liLinea+4,"",  " ","","","","","","","","","",0);
                gestorIMP.GrabaTmp("U",liLinea+5,"",  " ","","","","","","","","","",0);

            } else {
                lcNeFac = "";
                // getIMP() must be at least 11 characters long, otherwise substring throws and the
                // method returns false. Positions 8, 9 and 10 each switch one extra amount on the
                // note line.
                if ( !oAgente.getIMP().substring(8,11).trim().equals("000") ){
                    if ( oAgente.getIMP().substring(8,9).trim().equals("1") && oPedCab.getdFinImp()!=0){
                       // Amounts here use the device locale, so the decimal separator may be a
                       // comma. Unlike the SQL literal below, they are shown, not parsed.
                       lcNeFac = "("+String.format(Locale.getDefault(),"%.2f",oPedCab.getdFinImp()) + " Fin.)";
                    }
                    if ( oAgente.getIMP().substring(9,10).trim().equals("1") && oPedCab.getLogImporte()!=0){
                        lcNeFac = lcNeFac +   "("+String.format(Locale.getDefault(),"%.2f",oPedCab.getLogImporte())  + " Log.)";
                    }
                    if ( oAgente.getIMP().substring(10,11).trim().equals("1") && oPedCab.getGesFacImp()!=0){
                        lcNeFac = lcNeFac +   "("+String.format(Locale.getDefault(),"%.2f",oPedCab.getGesFacImp() ) + " Gest.)";
                    }
                }
                if ( oPedCab.getFianza() != 0 ){ // Tiene fianza
                    lcNeFac = lcNeFac +   "("+ String.format(Locale.getDefault(),"%.2f",oPedCab.getFianza()) + " Fza.)";
                }
                // Trimmed text of up to 40 characters is padded to exactly 40. Longer text is cut
                // by the next line.
                if ( lcNeFac.trim().length() <= 40 )
                    lcNeFac = lcNeFac.trim() +  MdShared.Repite(" ",40-lcNeFac.trim().length());

                lcNeFac = lcNeFac.substring(0,40);
                // pcDos "0" marks the note line with "s". Any other value writes it unmarked.
                if (pcDos.trim().equals("0"))
                    gestorIMP.GrabaTmp("N",liLinea,"s",lcNeFac,"","","","","","","","","",0);
                else
                    gestorIMP.GrabaTmp("N",liLinea,"",lcNeFac,"","","","","","","","","",0);
                liLinea++;

                boolean llFinanciado = false;
                if ( pcDos.trim().equals("0")) {
                    // Financing counts only when it has both an amount and a VAT type. Without a
                    // type there is no row to fold it into.
                    llFinanciado = oPedCab.getdFinImp() != 0 && oPedCab.getFinIVA() != 0;
                    gestorIMP.GrabaTmp("P", liLinea, "s", "Bases   %IVA  Imp.IVA   %RE   Imp.RE    ", "", "", "", "", "", "", "", "", "", 0);
                    pdTOTSUB = 0;
                    // The order number is formatted with %f in the device locale, then commas
                    // become dots so SQL sees a numeric literal. For example, 12.0 under a Spanish
                    // locale gives "12,000000", which becomes "12.000000". A non-numeric pcEmisor
                    // throws NumberFormatException, which the outer catch turns into a false
                    // result. Ordering by fiIvTip puts type 0 first, so llExento is already set
                    // before any taxed row is written.
                    String lcSelect = "SELECT fcIvPed, fiIvEje, fcIvSer, fiIvCen, fiIvTer, fdIvNum, fiIvTip, fdIvIva, fdIvReq, "
                            + "fdIvSub, fdIvBaD, fdIvDto, fdIvBas, fdIvBasPV, fdIvBasTR, fdIvCiva, fdIvCivaPV, fdIvCivaTR, "
                            + "fdIvCreq, fdIvCreqPV, fdIvCreqTR, fdIvBasProm, fdIvCivaSC, fdIvCreqSC "
                            + " FROM PedidosIVA "
                            + "WHERE PedidosIVA.fcIvPed = ? AND "
                            + "PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(), "%04d", piEjer) + " AND "
                            + "PedidosIVA.fcIvSer = ? AND "
                            + "PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(), "%d", piCentro) + " AND "
                            + "PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcEmisor)) + " AND "
                            + "PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".") + " AND ( "
                            + "PedidosIVA.fdIvBas <> 0 OR "
                            + "PedidosIVA.fdIvSub <> 0 OR "
                            + "PedidosIVA.fdIVCiva <> 0) "
                            + " ORDER BY PedidosIVA.fiIvTip";
                    Cursor ResultSel = db.rawQuery(lcSelect,
                            new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});
                    float pdImporte = 0;
                    float pdBruto = 0;
                    float pdDto = 0;
                    int liTipo = 0;
                    int liLineaIva = 0;
                    boolean llExento = false;
                    boolean llIngresado = false; // la financiación ya se sumó a su tipo de IVA
                    if (ResultSel.moveToFirst()) {
                        do {
                            liTipo = ResultSel.getInt(6);
                            pdTOTSUB = pdTOTSUB + ResultSel.getFloat(9);
                            // Type 0 is the exempt rate. It is not printed as a breakdown row but
                            // kept for the single "S" line. If several type 0 rows exist, the last
                            // one's values win.
                            if (liTipo ==0){
                                llExento = true;
                                pdImporte = ResultSel.getFloat(9);
                                pdBruto   = ResultSel.getFloat(11);
                                pdDto     = ResultSel.getFloat(12);
                            } else {
                                float pdIngFin = 0;
                                float pdIngFinRq = 0;
                                float pdQuitaIva = 0;
                                // Financing is folded into the row whose VAT type matches FinIVA.
                                // Its amount, VAT and surcharge are added to that row, and
                                // llIngresado stops a second, separate financing line.
                                if ( liTipo == oPedCab.getFinIVA() && llFinanciado){
                                    pdIngFin = oPedCab.getdFinImp();
                                    pdQuitaIva =oPedCab.getFinCiva();
                                    pdIngFinRq =oPedCab.getFinCreq();
                                    llIngresado = true;
                                }
                                String lcSubtotal       = fFormataImp(ResultSel.getFloat(9),6,2);
                                String lcDto            = fFormataImp(ResultSel.getFloat(11),4,oGeneral.getDeciDto());
                                String lcBaseImponible  = fFormataImp(ResultSel.getFloat(12)+pdIngFin,5,2);
                                String lcTipIVA         = fFormataAImp(ResultSel.getFloat(7),2,2);
                                String lcImporteIva     = fFormataImp(ResultSel.getFloat(15)+pdQuitaIva,5,2);
                                String lcTipRECargo;
                                String lcImporteRECargo;
                                // With no surcharge amount, both surcharge columns are left blank
                                // instead of printing zeros.
                                if ( ResultSel.getFloat(18)==0) {
                                    lcTipRECargo = MdShared.Repite(" ",5);
                                    lcImporteRECargo =MdShared.Repite(" ",8);
                                } else {
                                    lcTipRECargo     = fFormataAImp(ResultSel.getFloat(8),2,2);
                                    lcImporteRECargo = fFormataImp(ResultSel.getFloat(18)+pdIngFinRq,5,2);
                                }
                                // Each field is first cut and then padded, so every column has a
                                // fixed width whatever the formatter returns.
                                if ( lcSubtotal.length()        >9) lcSubtotal      = lcSubtotal.substring(0,9);
                                if ( lcDto.length()             >8) lcDto           = lcDto.substring(0,8);
                                if ( lcBaseImponible.length()   >8) lcBaseImponible = lcBaseImponible.substring(0,8);
                                if ( lcTipIVA.length()          >6) lcTipIVA        = lcTipIVA.substring(0,6);
                                if ( lcImporteIva.length()      >10) lcImporteIva   = lcImporteIva.substring(0,10);
                                if ( lcTipRECargo.length()      >6) lcTipRECargo    = lcTipRECargo.substring(0,6);
                                if ( lcImporteRECargo.length()  >10) lcImporteRECargo=lcImporteRECargo.substring(0,10);
                                lcSubtotal        = MdShared.RPAD(lcSubtotal,       9);
                                lcDto             = MdShared.RPAD(lcDto,            8);
                                lcBaseImponible   = MdShared.RPAD(lcBaseImponible,  8);
                                lcTipIVA          = MdShared.RPAD(lcTipIVA,         6);
                                lcImporteIva      = MdShared.RPAD(lcImporteIva,     10);
                                lcTipRECargo      = MdShared.RPAD(lcTipRECargo,     6);
                                lcImporteRECargo  = MdShared.RPAD(lcImporteRECargo,10);
                                // The fixed widths 8+6+10+6+10 make exactly 40 characters, the
                                // printer line width. Subtotal and discount go to GrabaTmp as
                                // separate fields instead.
                                String lcComenta  = lcBaseImponible + lcTipIVA + lcImporteIva + lcTipRECargo + lcImporteRECargo;
                                if (lcComenta.length()>40)
                                    lcComenta= ((lcComenta.length() > 40) ? lcComenta.substring(0, 40) : lcComenta);
                                liLineaIva++;
                                if (!llExento) {
                                    // liLineaIva counts every taxed row, including rows that are
                                    // not printed. At most 4 breakdown rows fit, or 3 when the
                                    // exempt line also has to print.
                                    if (liLineaIva < 5)
                                        gestorIMP.GrabaTmp("Q", liLineaIva, "", lcComenta,
                                                lcSubtotal, lcDto, lcBaseImponible, lcTipIVA, lcImporteIva, lcTipRECargo, lcImporteRECargo, "", "", 0);
                                } else {
                                    // The exempt line takes one of the four available slots.
                                    if (liLineaIva < 4)
                                        gestorIMP.GrabaTmp("Q", liLineaIva, "", lcComenta,
                                                lcSubtotal, lcDto, lcBaseImponible, lcTipIVA, lcImporteIva, lcTipRECargo, lcImporteRECargo, "", "", 0);
                                }
                            }
                        } while (ResultSel.moveToNext());
                    }
                    ResultSel.close();
                    // The same 4-or-3 slot limit applies to this line, and it uses the next slot
                    // after the last breakdown row.
                    if (llFinanciado && !llIngresado) { // la financiación va en una línea propia
                        MdShared.Repite(" ",9);
                        MdShared.Repite(" ",8);
                        String lcBaseImponible = fFormataImp(oPedCab.getdFinImp(), 5, 2);
                        String lcTipIVA = fFormataAImp(oPedCab.getFinPorIva(), 2, 2);
                        String lcImporteIva = fFormataImp(oPedCab.getFinCiva(),5,2);
                        String lcTipRECargo;
                        String lcImporteRECargo;
                        if (oPedCab.getFinCreq()==0){
                            lcTipRECargo     = MdShared.Repite(" ",5);
                            lcImporteRECargo = MdShared.Repite(" ",8);
                        } else {
                            lcTipRECargo     = fFormataAImp(oPedCab.getFinPorReq(),2,2);
                            lcImporteRECargo = fFormataImp(oPedCab.getFinCreq(),5,2);
                        }
                        if (lcBaseImponible.length()>10)
                            lcBaseImponible    = ((lcBaseImponible.length() > 10) ? lcBaseImponible.substring(0, 10) : lcBaseImponible);
                        if ( lcTipIVA.length() >8)
                            lcTipIVA           =((lcTipIVA.length() > 8)          ? lcTipIVA.substring(0, 8) : lcTipIVA);
                        if ( lcImporteIva.length()>11)
                            lcImporteIva       = ((lcImporteIva.length() > 11)    ? lcImporteIva.substring(0, 11) : lcImporteIva);
                        if ( lcTipRECargo.length()>7)
                            lcTipRECargo       = ((lcTipRECargo.length() > 7)     ? lcTipRECargo.substring(0, 7) : lcTipRECargo);
                        if ( lcImporteRECargo.length()>12)
                            lcImporteRECargo   = ((lcImporteRECargo.length() > 12)? lcImporteRECargo.substring(0, 12) : lcImporteRECargo);
                        lcBaseImponible   = MdShared.RPAD(lcBaseImponible,  10);
                        lcTipIVA          = MdShared.RPAD(lcTipIVA,         8);
                        lcImporteIva      = MdShared.RPAD(lcImporteIva,     11);
                        lcTipRECargo      = MdShared.RPAD(lcTipRECargo,     7);
                        lcImporteRECargo  = MdShared.RPAD(lcImporteRECargo, 12);
                        // These widths add up to 10+8+11+7+12 = 48, so the cut to 40 keeps only
                        // the first 4 characters of the surcharge amount field.
                        String lcComenta =lcBaseImponible+lcTipIVA+lcImporteIva+lcTipRECargo+lcImporteRECargo;
                        lcComenta = ((lcComenta.length() > 40) ? lcComenta.substring(0, 40) : lcComenta);
                        liLineaIva++;
                        if ( !llExento) {
                            if (liLineaIva < 5)
                                gestorIMP.GrabaTmp("R", liLineaIva, "", lcComenta, "", "", "", "", "", "", "", "", "", 0);
                        } else {
                            if (liLineaIva < 4)
                                gestorIMP.GrabaTmp("R", liLineaIva, "", lcComenta, "", "", "", "", "", "", "", "", "", 0);
                        }
                    }
                    // The exempt line is written once, after all rows, with whatever amounts the
                    // last type 0 row left.
                    if ( llExento ) {
                        String lcImpExen;
                        if (!plGasoleos)
                            lcImpExen = fFormataImp(pdImporte, 6, 2) + " " + fFormataImp(pdBruto, 4, oGeneral.getDeciDto()) + " " + fFormataImp(pdDto, 5, 2)+"  Exto.";
                        else
                            lcImpExen = fFormataImp(pdImporte, 6, 2) + " " + fFormataImp(pdBruto, 4, oGeneral.getDeciDto()) + " " + fFormataImp(pdDto, 5, 2)+"  Bonif.RDL 6/2022.";
                        if (lcImpExen.length()>40) lcImpExen = lcImpExen.substring(0,40);
                        lcImpExen = MdShared.RPAD(lcImpExen,40);
                        gestorIMP.GrabaTmp("S",0,"",lcImpExen,"","","","","","","","","",0);
                    }
                }
                String lcTotal;
                String lcImpPag;
                // An order shows its document name and leaves the paid column as 11 blanks. Any
                // other document shows the paid amount rounded to 2 decimals.
                if (oPedCab.getDocDoc().trim().equals("Pedido")) {
                    lcTotal  = "TOTAL " + pcDocuCAB + "   ";
                    lcTotal=((lcTotal.length()>40) ? lcTotal.substring(0,40) : lcTotal);
                    lcTotal  = MdShared.RPAD(lcTotal,40);
                    lcImpPag = MdShared.Repite(" ",11);
                } else {
                    lcTotal  = "TOTAL   PAGADO      ";
                    // pcDos "1" takes precedence over the return-document label for type "D".
                    if (pcDos.trim().equals("1")) lcTotal  = "TOTAL           ENTREGADO";
                    else if (oPedCab.getTipoDoc().trim().equals("D")) lcTotal  = "   TOTAL DEVOL.      ENTREGADO          ";
                    lcImpPag = fFormataImp(MdShared.Redondea(oPedCab.getPagado(),2),4,2);
                }
                // Only the pcDos "1" layout gets a blank line before the total.
                if (pcDos.trim().equals("1")) gestorIMP.GrabaTmp("T",0,"",MdShared.Repite(" ",40),"","","","","","","","","",0);
                gestorIMP.GrabaTmp("T",0, "d",lcTotal,"","","","","","","","","",0);
                // The running total and the paid amount share one line of at most 20 characters.
                // The full formats are also passed as separate fields.
                lcTotal = " " + fFormataImp(pdTOTAL,4,2) + lcImpPag + MdShared.Repite(" ",2);
                lcTotal=((lcTotal.length()>20) ? lcTotal.substring(0,20) : lcTotal);
                gestorIMP.GrabaTmp("T",1, "d",lcTotal,fFormataImp(pdTOTAL,7,2),lcImpPag,"","","","","","","",0);
                // The signature line is left out for pcDos "1".
                if (!pcDos.trim().equals("1")) {
                    lcNeAlb = MdShared.Repite(" ", 3) + "Conforme Cliente" +
                            MdShared.Repite(" ", 2) + "Conforme Vendedor" + MdShared.Repite(" ", 2);
                    gestorIMP.GrabaTmp("U", 0, "s", lcNeAlb, "", "", "", "", "", "", "", "", "", 0);
                }
                lcNeAlb =  MdShared.Repite(" ",40);
                gestorIMP.GrabaTmp("V",0,"",  lcNeAlb,"","","","","","","","","",0);
                lcNeAlb =  MdShared.Repite(" ",40);
                gestorIMP.GrabaTmp("V",0,"",  lcNeAlb,"","","","","","","","","",0);
                lcNeFac = "";
                // Supplier references are padded to 34 and 32 characters. The combined text is cut
                // to 40 further down.
                if ( !oPedCab.getProveedor().trim().equals("")){
                    if (!oPedCab.getAlbaranNE().trim().equals("")){
                        lcNeFac = "Alb.Entrada : " +  oPedCab.getAlbaranNE().trim() +
                                MdShared.Repite(" ",34 - oPedCab.getAlbaranNE().trim().length());
                    }
                    if (!oPedCab.getPedidoNE().trim().equals("")){
                        lcNeFac = lcNeFac +
                                "  Num.Pedido  : " +  oPedCab.getPedidoNE().trim() +
                                MdShared.Repite(" ",32 - oPedCab.getPedidoNE().trim().length());
                    }
                } else {
                    // For an invoice without a supplier, the payment method name is shown, except
                    // under pcDos "1". If the query returns several rows, the last name read wins.
                    if ( oPedCab.getDocDoc().trim().equals("Factura")){
                        if (pcDos.trim().equals("1")){
                            lcNeFac ="";
                        } else {
                            String lcForPago = "SELECT fcFopNombre FROM ForPago WHERE ForPago.fiFopCodigo = " +
                                    String.format(Locale.getDefault(), "%d", oPedCab.getForPago());
                            Cursor ResultSel = db.rawQuery(lcForPago, null);
                            if (ResultSel.moveToFirst()) {
                                do {
                                    lcNeFac = ResultSel.getString(0);
                                } while (ResultSel.moveToNext());
                            }
                            ResultSel.close();
                        }
                    }
                }
                // The line is always exactly 40 characters, whether cut or padded.
                lcNeFac=((lcNeFac.length()>40) ? lcNeFac.substring(0,40) : MdShared.RPAD(lcNeFac,40));
                gestorIMP.GrabaTmp("X",0,"",lcNeFac,"","","","","","","","","",0);
                // Blank footer texts are skipped, so they take no printed line.
                if ( !pcTXTPIE1.trim().equals("")) gestorIMP.GrabaTmp("X",0,"",pcTXTPIE1,"","","","","","","","","",0);
                if ( !pcTXTPIE2.trim().equals("")) gestorIMP.GrabaTmp("X",0,"",pcTXTPIE2,"","","","","","","","","",0);
                if ( !pcTXTPIE3.trim().equals("")) gestorIMP.GrabaTmp("X",0,"",pcTXTPIE3,"","","","","","","","","",0);
                if ( !pcTXTPIE4.trim().equals("")) gestorIMP.GrabaTmp("X",0,"",pcTXTPIE4,"","","","","","","","","",0);
                if ( !pcTXTPIE5.trim().equals("")) gestorIMP.GrabaTmp("X",0,"",pcTXTPIE5,"","","","","","","","","",0);
            }
            llOk = true;
        } catch (Exception e){
            llOk = false;
        }
        return llOk;
    }

    /**
     * Loads the header and first footer texts into the pcTXT fields. Without a supplier they come
     * from TextosImp, matched by the agent code as three digits and by pcDos. With a supplier they
     * come from Neproveedores. SELECT * is read by column position, so the table column order must
     * not change. If several rows match, the last one wins. On error a toast is shown and the
     * fields keep their previous values.
     */
    private void CargaParamCAB(){
        try{
            pcTipoDoc = oPedCab.getDocDoc();
            if ( oPedCab.getProveedor().trim().equals(""))  {
                String lcDoc = "SELECT * FROM TextosImp WHERE TextosImp.fiTxtUsu = " +
                        String.format(Locale.getDefault(),"%03d",oGeneral.getAge()) + " AND TextosImp.fcTxtDos = ?";
                // pcDos goes in as a bound parameter while the agent code is built into the SQL
                // text. Both must match for a row to load.
                Cursor ResultSel = db.rawQuery(lcDoc, new String[]{String.valueOf(pcDos)});
                if (ResultSel.moveToFirst()) {
                    do {
                        pcTXTCAB1 = ResultSel.getString(2);
                        pcTXTCAB2 = ResultSel.getString(3);
                        pcTXTCAB3 = ResultSel.getString(4);
                        pcTXTCAB4 = ResultSel.getString(5);
                        pcTXTCAB5 = ResultSel.getString(6);
                        pcTXTPIE1 = ResultSel.getString(7);
                    } while (ResultSel.moveToNext());
                }
                ResultSel.close();
            } else {
                String lcDoc = "SELECT * FROM Neproveedores WHERE fcNEProProv = ?";
                Cursor ResultSel = db.rawQuery(lcDoc, new String[]{oPedCab.getProveedor()});
                if (ResultSel.moveToFirst()) {
                    do {
                        pcTXTCAB1 = ResultSel.getString(5);
                        pcTXTCAB2 = ResultSel.getString(6);
                        pcTXTCAB3 = ResultSel.getString(7);
                        pcTXTCAB4 = ResultSel.getString(8);
                        pcTXTCAB5 = ResultSel.getString(9);
                        pcTXTPIE1 = ResultSel.getString(11);
                    } while (ResultSel.moveToNext());
                }
                ResultSel.close();
            }
        } catch(Exception e){
            Toast.makeText(this, "Error en cargar datos cabecera", Toast.LENGTH_LONG).show();
        }
    }

    private void CargaParamCAB2() {

        try {
            if (oPedCab.getProveedor().trim().equals("")) {
                pcTipoDoc = oPedCab.getDocDoc();
                // The agent code is concatenated into the SQL. Only pcDos is bound as a parameter.
                // fiTic_ind 1 loads the header texts and 2 the footer texts.
                String pcTSQL = "SELECT * FROM Textostic WHERE " + "Textostic.fiTicUsu = " + oGeneral.getAge() +
                        " AND " + "Textostic.fcTicDos = ? AND Textostic.fiTic_ind = 1 ";

                Cursor oCursor = db.rawQuery(pcTSQL, new String[]{String.valueOf(pcDos)});
                if (oCursor.moveToFirst()) {
                    do {
                        pcTXTCAB1 = oCursor.getString(3).trim();
                        pcTXTCAB2 = oCursor.getString(4).trim();
                        pcTXTCAB3 = oCursor.getString(5).trim();
                        pcTXTCAB4 = oCursor.getString(6).trim();
                        pcTXTCAB5 = oCursor.getString(7).trim();
                        // Texts are cut and padded to exactly 48 characters, so each header and
                        // footer row prints at a fixed width. If several rows match, the last one
                        // read wins.
                        if (pcTXTCAB1.trim().length() > 48) {
                            pcTXTCAB1 = pcTXTCAB1.substring(0, 48);
                        }
                        if (pcTXTCAB2.trim().length() > 48) {
                            pcTXTCAB2 = pcTXTCAB2.substring(0, 48);
                        }
                        if (pcTXTCAB3.trim().length() > 48) {
                            pcTXTCAB3 = pcTXTCAB3.substring(0, 48);
                        }
                        if (pcTXTCAB4.trim().length() > 48) {
                            pcTXTCAB4 = pcTXTCAB4.substring(0, 48);
                        }
                        if (pcTXTCAB5.trim().length() > 48) {
                            pcTXTCAB5 = pcTXTCAB5.substring(0, 48);
                        }
                        pcTXTCAB1 = MdShared.RPAD(pcTXTCAB1, 48);

                        pcTXTCAB2 = MdShared.RPAD(pcTXTCAB2, 48);
                        pcTXTCAB3 = MdShared.RPAD(pcTXTCAB3, 48);
                        pcTXTCAB4 = MdShared.RPAD(pcTXTCAB4, 48);
                        pcTXTCAB5 = MdShared.RPAD(pcTXTCAB5, 48);
                    }
                    while (oCursor.moveToNext());
                }
                oCursor.close();

                pcTSQL = "SELECT * FROM Textostic WHERE " + "Textostic.fiTicUsu = " + oGeneral.getAge() +
                        " AND " + "Textostic.fcTicDos = ? AND Textostic.fiTic_ind = 2 ";
                oCursor = db.rawQuery(pcTSQL, new String[]{String.valueOf(pcDos)});
                if (oCursor.moveToFirst()) {
                    do {
                        pcTXTPIE1 = oCursor.getString(3).trim();
                        pcTXTPIE2 = oCursor.getString(4).trim();
                        pcTXTPIE3 = oCursor.getString(5).trim();
                        pcTXTPIE4 = oCursor.getString(6).trim();
                        pcTXTPIE5 = oCursor.getString(7).trim();
                        if (pcTXTPIE1.trim().length() > 48) {
                            pcTXTPIE1 = pcTXTPIE1.substring(0, 48);
                        }
                        if (pcTXTPIE2.trim().length() > 48) {
                            pcTXTPIE2 = pcTXTPIE2.substring(0, 48);
                        }
                        if (pcTXTPIE3.trim().length() > 48) {
                            pcTXTPIE3 = pcTXTPIE3.substring(0, 48);
                        }
                        if (pcTXTPIE4.trim().length() > 48) {
                            pcTXTPIE4 = pcTXTPIE4.substring(0, 48);
                        }
                        if (pcTXTPIE5.trim().length() > 48) {
                            pcTXTPIE5 = pcTXTPIE5.substring(0, 48);
                        }
                        pcTXTPIE1 = MdShared.RPAD(pcTXTPIE1, 48);
                        pcTXTPIE2 = MdShared.RPAD(pcTXTPIE2, 48);
                        pcTXTPIE3 = MdShared.RPAD(pcTXTPIE3, 48);
                        pcTXTPIE4 = MdShared.RPAD(pcTXTPIE4, 48);
                        pcTXTPIE5 = MdShared.RPAD(pcTXTPIE5, 48);
                    }
                    while (oCursor.moveToNext());
                }
                oCursor.close();
            } else {
                // Supplier texts are not trimmed. A null column throws inside the loop, and the
                // catch shows a toast, leaving earlier fields filled. Only one footer text, from
                // column 11, is taken.
                String pcTSQL = "SELECT * FROM Neproveedores WHERE fcNEProProv = ?";
                Cursor oCursor = db.rawQuery(pcTSQL, new String[]{oPedCab.getProveedor()});
                if (oCursor.moveToFirst()) {
                    do {
                        pcTXTCAB1 = oCursor.getString(5);
                        pcTXTCAB2 = oCursor.getString(6);
                        pcTXTCAB3 = oCursor.getString(7);
                        pcTXTCAB4 = oCursor.getString(8);
                        pcTXTCAB5 = oCursor.getString(9);
                        pcTXTPIE1 = oCursor.getString(11);
                        if (pcTXTCAB1.length() > 48) {
                            pcTXTCAB1 = pcTXTCAB1.substring(0, 48);
                        }
                        if (pcTXTCAB2.length() > 48) {
                            pcTXTCAB2 = pcTXTCAB2.substring(0, 48);
                        }
                        if (pcTXTCAB3.length() > 48) {
                            pcTXTCAB3 = pcTXTCAB3.substring(0, 48);
                        }
                        if (pcTXTCAB4.length() > 48) {
                            pcTXTCAB4 = pcTXTCAB4.substring(0, 48);
                        }
                        if (pcTXTCAB5.length() > 48) {
                            pcTXTCAB5 = pcTXTCAB5.substring(0, 48);
                        }
                        if (pcTXTPIE1.length() > 48) {
                            pcTXTPIE1 = pcTXTPIE1.substring(0, 48);
                        }
                        pcTXTCAB1 = MdShared.RPAD(pcTXTCAB1, 48);
                        pcTXTCAB2 = MdShared.RPAD(pcTXTCAB2, 48);
                        pcTXTCAB3 = MdShared.RPAD(pcTXTCAB3, 48);
                        pcTXTCAB4 = MdShared.RPAD(pcTXTCAB4, 48);
                        pcTXTCAB5 = MdShared.RPAD(pcTXTCAB5, 48);
                        pcTXTPIE1 = MdShared.RPAD(pcTXTPIE1, 48);
                    } while (oCursor.moveToNext());
                }
                oCursor.close();
            }
        } catch (Exception ex) {
            Toast.makeText(this, "Error en cargar datos cabecera", Toast.LENGTH_LONG).show();
        }
    }

    private void CargaParamUSU() {
        try {
            // Cada posicion de la cadena LIN del agente es un parametro de impresion de lineas
            piUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
            if (oAgente.getLIN().substring(2, 3).equals("1")) {
                // Flags here are only ever set to true. A later call with "0" does not clear them.
                plUSUSepCod = true;
            }
            piUSUDes = StringToInteger(oAgente.getLIN().substring(3, 5));
            if (oAgente.getLIN().substring(5, 6).equals("1")) {
                plUSUResum = true;
            }
            piUSUCan = StringToInteger(oAgente.getLIN().substring(6, 7));
            piUSUTip = StringToInteger(oAgente.getLIN().substring(7, 8));
            if (oAgente.getLIN().substring(8, 9).equals("1")) {
                plUSUSepTip = true;
            }
            piUSUPre = StringToInteger(oAgente.getLIN().substring(9, 10));
            piUSUDto = StringToInteger(oAgente.getLIN().substring(10, 11));
            // Inverted test: the discount column is printed when this position is "0", unlike the
            // other flags, which switch on with "1".
            if (oAgente.getLIN().substring(11, 12).equals("0")) {
                plUSUDto = true;
            }
            piUSUImp = StringToInteger(oAgente.getLIN().substring(12, 13));
            piUSULot = StringToInteger(oAgente.getLIN().substring(13, 14));
            piUSUAgru = StringToInteger(oAgente.getLIN().substring(14, 15));
            if (oAgente.getLIN().substring(15, 16).equals("1")) {
                plUSUSepDes = true;
            }
            if (oAgente.getLIN().substring(16, 17).equals("1")) {
                plUSUSepLog = true;
            }
            if (oAgente.getLIN().substring(17, 18).equals("1")) {
                plUSUSepCan = true;
            }
            if (oAgente.getLIN().substring(18, 19).equals("1")) {
                plUSUSepPre = true;
            }
            if (oAgente.getLIN().substring(19, 20).equals("1")) {
                plUSUSepDto = true;
            }
            if (oAgente.getLIN().substring(20, 21).equals("1")) {
                plUSUSepLot = true;
            }
            if (oAgente.getLIN().substring(21, 22).equals("1")) {
                plUSUImpPress = true;
            }
            piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22, 23));
            if (oAgente.getLIN().substring(23, 24).equals("1")) {
                plUSULotSub = true;
            }
        } catch (Exception ex) {
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void CargaParamLIN() {

        try {
            pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ", 50);
            // pcWL[11]: Separador despues de pcWL[2]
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
            // pcWL[13]: Separador despues cantidad
            pcWL[13] = "";
            pcWL[5] = "  ";
            pcWL[6] = " ";
            if (pcFValorada.trim().equals("1")) {
                pcWL[7] = "PRECIO" + MdShared.Repite(" ", 50);
                // pcWL[14]: Separador despues de la pcWL[7]
                pcWL[14] = "";
                pcWL[8] = "  DTO" + MdShared.Repite(" ", 50);
                // pcWL[15]: Separador despues de la pcWL[8]
                pcWL[15] = "";
                pcWL[9] = "  IMP. " + MdShared.Repite(" ", 50);
            } else {
                pcWL[7] = "      " + MdShared.Repite(" ", 50);
                pcWL[14] = "";
                pcWL[8] = "     " + MdShared.Repite(" ", 50);
                pcWL[15] = "";
                pcWL[9] = "       " + MdShared.Repite(" ", 50);
            }
            pcWL[16] = "";
            if (!(pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM"))) {
                pcWL[10] = "LOTE" + MdShared.Repite(" ", 50);
            } else {
                pcWL[10] = "LT. " + MdShared.Repite(" ", 50);
            }
            // PJL and GRE label overrides run after the general labels, so they win.
            if (pcShLicencia.trim().equals("PJL")) {
                pcWL[3] = "Und  ";
                pcWL[4] = " Cant.   " + MdShared.Repite(" ", 50);
            }
            if (pcShLicencia.trim().equals("GRE")) {
                pcWL[4] = " CANTID. " + MdShared.Repite(" ", 50);
            }
            piWLIN[0] = piUSUCod;
            if (plUSUImpPress) {
                // Four extra code positions when plUSUImpPress is set. They are counted into the
                // article column width.
                piWLIN[0] = piWLIN[0] + 4;
            }
            if (plUSUSepCod) {
                piWLIN[1] = 1;
            }
            piWLIN[2] = piUSUDes;
            piWLIN[3] = piUSUAgru;
            piWLIN[4] = piUSUCan;
            piWLIN[5] = piUSUTip;
            if (plUSUSepTip) {
                piWLIN[6] = 1;
            }
            piWLIN[7] = piUSUPre;
            piWLIN[8] = piUSUDto;
            piWLIN[9] = piUSUImp;
            piWLIN[10] = piUSULot;
            // Separadores a 1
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
            if (plUSUSepLot) {
                pcWL[16] = " ";
            }
            piComaCan = 0;
            piComaDto = 0;
            piComaPre = 0;
            if (oGeneral.getDeciCan() != 0) {
                piComaCan = 1;
            }
            if (oGeneral.getDeciDto() != 0) {
                piComaDto = 1;
            }
            if (oGeneral.getDeciPre() != 0) {
                piComaPre = 1;
            }

            if (!(pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM"))) {

                // Column widths come from the agent parameters. Labels carry 50 trailing spaces so
                // substring never runs past their end. Quantity takes digits + comma + decimals +
                // 1: with 5 digits and 2 decimals that is 9, the full " CANTIDAD".
                pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
                // pcWL[3] holds five characters, so piUSUAgru must not exceed 4.
                pcWTITU = pcWTITU + pcWL[11] + pcWL[3].substring(0, piWLIN[3] + 1);
                pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + piComaCan + oGeneral.getDeciCan() + 1);
                // pcWL[5] holds only two characters, so a type width above 2 throws and the title
                // stops being built.
                pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
                pcWTITU = pcWTITU + pcWL[6];
                pcWTITU = pcWTITU + pcWL[7].substring(0, piWLIN[7] + piComaPre + oGeneral.getDeciPre()) + pcWL[14];
                if (plUSUDto) {
                    pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + piComaDto + oGeneral.getDeciDto() + 1) + pcWL[15];
                }
                // Amount width is its digit count plus 4: comma, two fixed decimals and one
                // leading space.
                pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
                pcWTITU = pcWTITU + pcWL[16] + pcWL[10].substring(0, piWLIN[10]);
            } else {

                // GRE and SDM put the lot right after the description and have no trailing lot
                // column. They always count one comma position, even when the setting has zero
                // decimals.
                pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
                pcWTITU = pcWTITU + pcWL[11] + pcWL[10].substring(0, piWLIN[10]);
                pcWTITU = pcWTITU + pcWL[16] + pcWL[3].substring(0, piWLIN[3] + 1);
                pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);
                pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
                pcWTITU = pcWTITU + pcWL[6];
                pcWTITU = pcWTITU + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];
                if (plUSUDto) {
                    pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];
                }
                pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
            }
            // Nombre de la serie: de la tabla de series si existe, si no segun el tipo de documento
            if (!plAlbaranCIR) {
                oSerie = gestorSERIE.LeeSerie(oPedCab.getCentro(), oPedCab.getSerie());
                if (oSerie != null) {
                    // pcDos "1" selects the second series name.
                    if (pcDos.trim().equals("1")) {
                        pcNomSerie = oSerie.getNom2();
                    } else {
                        pcNomSerie = oSerie.getNom();
                    }
                } else {
                    if (oPedCab.getTipoDoc().trim().equals("V")) {
                        pcNomSerie = oPedCab.getDocDoc().trim() + " VENTA";
                    }
                    if (oPedCab.getTipoDoc().trim().equals("D")) {
                        pcNomSerie = oPedCab.getDocDoc().trim() + " DEVOLUCION";
                    }
                }
            }
        } catch (Exception ex) {
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void TestOcupa() {
        try {
            // Recorre TmpImp para contar las lineas de cabecera, de detalle y de pie
            String pcSQL = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
            Cursor oCursor = db.rawQuery(pcSQL, null);
            if (oCursor.moveToFirst()) {
                do {
                    String pcTipo = oCursor.getString(0);
                    if (pcTipo.trim().equals("C") || pcTipo.trim().equals("D") || pcTipo.trim().equals("F")) {
                        // Counters add to their current values and are not reset in this method,
                        // so a second call counts the rows twice.
                        piXXCab++;
                    }
                    if (pcTipo.trim().equals("L") || pcTipo.trim().equals("M")) {
                        piXXLin++;
                    }
                    if (pcTipo.trim().equals("N") || pcTipo.trim().equals("P") || pcTipo.trim().equals("Q")
                            || pcTipo.trim().equals("R") || pcTipo.trim().equals("S") || pcTipo.trim().equals("T")
                            || pcTipo.trim().equals("U") || pcTipo.trim().equals("V") || pcTipo.trim().equals("X")) {
                        piXXPie++;
                    }
                } while (oCursor.moveToNext());
            }
            oCursor.close();
            // Ahora ya tenemos 3 datos sobre la ocupacion de la pagina
            piXXCorte = 6;
            if (pcFValorada.trim().equals("0")) {
                piXXLibre = 0;
            } else {
                piXXLibre = 1;
            }
            // Rows left for detail on a page that also carries the footer: paper minus header,
            // footer and the 6-line cut margin. Example: paper 60, header 10, footer 8 gives 36.
            piHuecoP = (piXXPapel - piXXCab - piXXPie - piXXCorte);

            // Si el hueco pequeno es mayor que el contenido cabe en una pagina
            if ((piHuecoP > (piXXLin + piXXLibre))) {
                piLinporPag[0] = piXXLin + piXXLibre;
            } else {
                int puCont = 0;
                // Full-page gap for pages without the footer: paper minus header, cut margin and 3
                // more rows. Example: 60 - 10 - 6 - 3 = 41.
                piHuecoG = (piXXPapel - piXXCab - piXXCorte - 3);

                if (pcShLicencia.trim().equals("DSG")) {
                    piHuecoG = piHuecoG - 2;
                }

                // Multi-page case. Example: 101 rows and piHuecoG 41 give puCont 2, so pages of 41
                // and 41, and the remainder 19 fits under piHuecoP 36 as the last page. A zero
                // piHuecoG throws here and the catch below drops it silently.
                puCont = ((piXXLin + piXXLibre) / piHuecoG);
                // Totals equal to piHuecoG or piHuecoG + 1, or below piHuecoG, fall to the
                // two-page split: a full footer page first, then the rest.
                if ((puCont >= 1) && ((piXXLin + piXXLibre) != piHuecoG) && ((piXXLin + piXXLibre) != piHuecoG + 1)) {
                    int i;
                    int j = 0;
                    for (i = 0; i < puCont; i++) {
                        piLinporPag[i] = piHuecoG;
                        j = j + 1;
                    }
                    int pcRes = (piXXLin + piXXLibre) % piHuecoG;
                    // An exact multiple would leave a zero remainder. It is forced to 1, so the
                    // footer still gets a final page.
                    if (pcRes == 0) {
                        pcRes = 1;
                    }
                    // A remainder too big for the footer page is split again: a footer-sized page,
                    // then the overflow on one more page.
                    if (pcRes > piHuecoP) {
                        piLinporPag[j] = piHuecoP;
                        piLinporPag[j + 1] = pcRes - piHuecoP;
                    } else {
                        piLinporPag[j] = pcRes;
                    }
                } else {
                    piLinporPag[0] = piHuecoP;
                    piLinporPag[1] = (piXXLin + piXXLibre) - piHuecoP;
                }
            }
        } catch (Exception ex) {
        }
    }

    private boolean leePedido(String fcPedCen, int fiPedEje, String fcPedSer, int fiPedNum, int fcPedTip, float fdDValorada) {
        try {
            oPedCab = gesPedCAB.leePedido(fcPedCen, fiPedEje, fcPedSer, fiPedNum, fcPedTip, fdDValorada);
            // A missing order returns false with no message. Only an exception shows a toast.
            return oPedCab != null;
        } catch (Exception ex) {
            Toast.makeText(this, "leePedido() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private void AceraWL() {
        // Clears all 50 entries. CargaParamLIN sets only indexes 0 to 16 again.
        for (int i = 0; i <= 49; i++) {
            pcWL[i] = "";
        }
    }
	private String  pcCli, pcShLicencia,pcPDC,pcPDT;
 	
 	private boolean  plFind=false, plOpen=false;
	
	
	/**
	 * Must run after AbrirBD(), because every manager is built on db.
	 */
	private void CargaGestores(){
		try{
			gestorGEN = new GestorGeneral(db);
			gesPedCAB = new GestorPedCAB(db);
			gesPedLIN = new GestorPedLIN(db);
			gesPedIVA = new GestorPedIVA(db);
			gestorAGE = new GestorAgente(db);
			gestorSERIE = new GestorSerie(db);
			gestorIMP = new GestorTmpImp(db);
			gestorCLI = new GestorCliente(db);
			gestorNECLI = new GestorNECli(db);
			gestorENT = new GestorEntrega(db);
			gestorART = new GestorArt(db);
			gestorCliMod = new GestorCliModf(db);
			gestorAlbCab = new GestorAlbCirCab(db);
			gestorAlbLin = new GestorAlbCirLin(db);
		}catch(Exception e){
			Toast.makeText(getApplicationContext(), "CargaGestores()"+ e, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
	public boolean AbrirBD() {
		// ---abre la BBDD en modo de escritura/lectura---
		try{
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		}catch(Exception e){
			Toast.makeText(this, "AbrirBD() " + e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	
	private boolean CargaGenerales(){
		//carga datos generales
		try{
			oGeneral = gestorGEN.leeGeneral();
			return (oGeneral != null);
		}catch(Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	/**
	 * Needs oGeneral to be loaded first; it also sets the paper line count piXXPapel from the
	 * agent.
	 */
	private boolean CargaAgente(){
		// Carga datos de Agente
		try{
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			if (oAgente != null) {
				piXXPapel = oAgente.getLinImp();
				return true;
			} else
				return false;
		}catch(Exception e){
			Toast.makeText(this, "CargaAgente() " + e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	/**
	 * With plSWFR set the client is not read at all and the method reports success. The delivery
	 * data is read as well and may be null.
	 */
	private boolean CargaCliente(){
		// Carga datos de Cliente
	
    	if (plSWFR) return true;
    	
    	try{
    		oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(), "%d", piDE));
    	
	    	if (oCliente != null){	    	
		    	// The fiscal name and CIF are taken from the modified-client record only when
		    	// fiscal mode is on and such a record exists.
		    	if (plModFiscal) {
					oCliMod = gestorCliMod.DatosModificados(pcCli, piDE);
		    		if (oCliMod != null) {
						oCliente.setNomFis(oCliMod.getcMCliNomFis());
						oCliente.setCif(oCliMod.getcMCliCif());
		    		}
		    	}
		    	
		    	oEntrega = gestorENT.lee(pcCli, String.format(Locale.getDefault(), "%d", piDE));
		    	
		    	return true;
	    	}else
	    		return false;
    	}catch(Exception e){
    		Toast.makeText(this, "CargaCliente() " + e.getMessage(), Toast.LENGTH_LONG).show();
    		return false;	
    	}
	}

	
	/**
	 * A blank supplier means there is no NE client to read, which counts as success.
	 */
	private boolean CargaCliNE(){
		// Carga cliente NE
		
		if (oPedCab.getProveedor().trim().equals("")) 
			return true;
			
		try{
			oNECli = gestorNECLI.LeeNECli(oPedCab.getProveedor(), pcCli, String.format(Locale.getDefault(), "%d",piDE));
			if (oNECli==null) 
				return false;
			else
				return true;
		}catch(Exception e){
			Toast.makeText(this, "CargaCliNE() " + e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	
	/**
	 * Missing keys fall back to an empty licence and to false for both flags.
	 */
	public void leeParametros()
	{
		SharedPreferences preferencias=getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcShLicencia=preferencias.getString("licencia", "");
		plOrdenImp = preferencias.getBoolean("ImpOrden", false);
		plSD = preferencias.getBoolean("sdBD", false);
		
    }

	
	/**
	 * True only when the query returns at least one row; any error makes it false.
	 */
	private boolean TienePropios(String pcCliente, int piDE){
		
		Cursor cu;
		String lcSQL;
		boolean LHayData=true;
		
		try{
				lcSQL = "SELECT fcPropArt FROM Propios WHERE "; 
	        	lcSQL = lcSQL + "Propios.fcPropCli = ? AND ";
	        	lcSQL = lcSQL + "Propios.fiPropDE = "+ String.format(Locale.getDefault(), "%d", piDE);

	        	cu = db.rawQuery(lcSQL, new String[]{ String.valueOf(pcCli) });

	        	LHayData = cu.moveToFirst();
	        	
	        	try{
	        		if (LHayData){
	        			while (cu.moveToNext());
	        		}
	        		cu.close();
	        	}catch(Exception e){
	        		Toast.makeText(FrmImpri.this, "Error en Tiene propios", Toast.LENGTH_SHORT).show();
	        	}
		}catch(Exception e){
			LHayData=false;
			Toast.makeText(FrmImpri.this, "Error en Tiene propios", Toast.LENGTH_SHORT).show();
		}
		
		
		return LHayData;
	}
	
	
	/**
	 * Closes the printer port, streams and socket before the database, and finish() always runs
	 * last, even after FrmProteccionDatos has been started.
	 */
	private  void Salida() {

		try{
		     if (bluetoothPort!=null) bluetoothPort.disconnect();
         
			 if (mmOutputStream!=null){	
			 		mmOutputStream.flush();
			 		mmOutputStream.close();		
			 }		
			 if (mmInputStream!=null) mmInputStream.close();		
			 if (mmSocket != null) mmSocket.close();
		}catch(Exception e){
			Toast.makeText(this, "Salida() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}	
			
		if (db!=null) db.close();
		
		myBDAdapter.close();
		  
		// Impresion Reimpresion solo si no tiene fichero Protección de Datos
		if (plSWFR) {
			// Character 35 of the general "Varios" field selects the mode, so that field must be
			// at least 35 characters long. In mode 1 only pcPDC = "0" opens the data protection
			// screen; in mode 2 either pcPDC or pcPDT being "0" is enough.
			if ((oGeneral.getVarios().substring(34,35).trim().equals("1") && pcPDC.trim().equals("0")) || (oGeneral.getVarios().substring(34,35).trim().equals("2") && (pcPDC.trim().equals("0") || pcPDT.trim().equals("0")))){
				Intent in = new Intent(this, FrmProteccionDatos.class);
	        					
				Bundle extras = new Bundle();
				extras.putString("CODIGO","");  
				extras.putInt("DE", piNCliDE == 0 ? piDE : piNCliDE); 
				extras.putString("NomFis", oPedCab.getNomFis());   
				extras.putString("Cif", oPedCab.getNIF());   
				extras.putString("PTC", "0");
				extras.putString("PTT", "0");   
				extras.putInt("Ruta", oPedCab.getRutMov());
				extras.putBoolean("CLINUEVO", true);
				extras.putString("email", oPedCab.getFPed());
				
				in.putExtras(extras);
				startActivity(in);					 		
			}	
		}
		finish();
	}
	
	
	public void  AvisoSale(String TITULO, String Mensaje1,String Mensaje2){
			
			// CargaDatos runs in Hilo's background task, whose thread has no Looper for a dialog:
			// there the notice becomes the error that Hilo.onPostExecute shows instead of printing.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				pcERROR_MENS = TITULO;
				return;
			}
			if (customDialog!=null) customDialog.dismiss();
			
			customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
    		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		customDialog.setCancelable(false);
    		customDialog.setContentView(R.layout.dialogo_comun);
        	TextView texto=(TextView) customDialog.findViewById(R.id.tvTitulo);
        	texto.setText(TITULO);
        	TextView texto2=(TextView) customDialog.findViewById(R.id.tvMsj1);
        	texto2.setText(Mensaje1);
        	TextView texto3=(TextView) customDialog.findViewById(R.id.tvMsj2);
        	texto3.setText(Mensaje2);
        	LinearLayout ly = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        	LinearLayout lyA = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        	texto2.setText(Mensaje1);
        	ly.setVisibility(View.GONE);
        	lyA.setVisibility(View.VISIBLE);
        	
        	Button btAcep=(Button) customDialog.findViewById(R.id.btAceptar);
        	// This handler exists only to throw, so that the message posted by Accept breaks the
        	// nested Looper.loop below.
        	final Handler hSalida = new Handler(new Handler.Callback() {
    	        public boolean handleMessage(Message msg) {
    	            throw new RuntimeException();
    	        }
    	    });
               	
        	btAcep.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
    	    		customDialog.dismiss();
    	    		// Accept always leaves the activity through Salida(), so the dialog is a
    	    		// terminal error message.
    	    		Salida();
    	    		hSalida.sendMessage(hSalida.obtainMessage());
    	    	}
        	});
    		
        		
        	customDialog.show();
        		
        	// espera modal: el bucle sigue hasta que salta una RuntimeException
        	try {
        		Looper.loop();
        	}
        	catch(RuntimeException e2) {
        	}
		}
	
	    /**
	     * Any text with a decimal part fails parseInt and yields 0: "3,5" becomes "3.5" and
	     * returns 0.
	     */
	    private int StringToInteger(String piValor){
	    	int i=0;
	    	try {
	    	    i = Integer.parseInt(piValor.trim().replace(",","."));
	    	} catch(NumberFormatException nfe) {
	    	   
	    	}
	    	return i;
	    	
	    }

	    
	    /**
	     * Formats an absolute value; the minus sign goes after the decimals and is lost when
	     * pnDecimales is 0. pnEnteros must be 0..7 and pnDecimales 0..5, or substring throws.
	     * Example: (12.5, 7, 2) gives "     12,50" under a comma locale.
	     */
	    private String fFormataAImp(Float pnImporte, int pnEnteros, int pnDecimales){
			String lcEntero, lcDecimal,lcResultado;
			int pnCont;
			Float lnRestante;
				
			int lnSigno = 0;
			
			if (pnImporte<0){
				pnImporte=0-pnImporte;
				lnSigno = 1;
			}
			
			pnCont=pnImporte.intValue();
			lcEntero= String.format(Locale.getDefault(), "%7d", pnCont);
			lcEntero = MdShared.RPAD(lcEntero, 7);
				
			// Keeps the first pnEnteros characters of the 7-wide right-aligned number, so with
			// pnEnteros = 7 the value 12 stays "     12".
			lcEntero=lcEntero.substring(0,pnEnteros).trim();
			
			lcEntero = MdShared.LPAD(lcEntero, pnEnteros);
				
			lnRestante = pnImporte - pnCont;
							
			lcDecimal = String.format(Locale.getDefault(), "%.5f", lnRestante);
			// Drops the leading "0" and the one-character locale separator, so "0,50000" becomes
			// "50000".
			lcDecimal = lcDecimal.substring(2, lcDecimal.length());
			lcDecimal = MdShared.RPAD(lcDecimal, 5);

			lcDecimal = lcDecimal.substring(0, pnDecimales);

			if (lnSigno == 1) 
				lcDecimal = lcDecimal.trim() + "-";
			
			
			if (pnDecimales == 0)
				lcResultado = lcEntero;
			else
				lcResultado = lcEntero + "," + lcDecimal;
			
			return lcResultado;		
		}
		
		/**
		 * Same layout as fFormataAImp, but the fraction is rounded first and there is always a
		 * trailing sign column: "-" for negatives, a space otherwise. Example: (-3.25, 7, 2) gives
		 * "      3,25-".
		 */
		private String fFormataImp(Float pnImporte, int pnEnteros, int pnDecimales){
			String lcEntero, lcDecimal,lcResultado;
			int pnCont;
			Float lnRestante;
				
			int lnSigno = 0;
			
			if (pnImporte<0){
				pnImporte=0-pnImporte;
				lnSigno = 1;
			}
			
			pnImporte = MdShared.Redondea(pnImporte, pnDecimales);
			pnCont=pnImporte.intValue();
			lcEntero= String.format(Locale.getDefault(), "%7d", pnCont);
			lcEntero = MdShared.RPAD(lcEntero, 7);
				
			lcEntero=lcEntero.substring(0,pnEnteros).trim();
			
			lcEntero = MdShared.LPAD(lcEntero, pnEnteros);
				
			lnRestante = pnImporte - pnCont;
			lnRestante = MdShared.Redondea(lnRestante, pnDecimales);
			lcDecimal = String.format(Locale.getDefault(), "%.5f", lnRestante);
			lcDecimal = lcDecimal.substring(2, lcDecimal.length());
			lcDecimal = MdShared.RPAD(lcDecimal, 5);
			
			lcDecimal = lcDecimal.substring(0, pnDecimales);

			if (pnDecimales == 0)
				lcResultado = lcEntero;
			else
				lcResultado = lcEntero + "," + lcDecimal;
			
			if (lnSigno == 1) 
				lcResultado = lcResultado  + "-";
			else
				lcResultado = lcResultado  + " ";


			return lcResultado;	
		}
		
		/**
		 * The minus sign is placed right before the integer digits and the result always ends in a
		 * space. Example: (-3.25, 7, 2) gives "     -3,25 ".
		 */
		private String fFormataDev(Float pnImporte, int pnEnteros, int pnDecimales){
			String lcEntero, lcDecimal,lcResultado;
			int pnCont;
			Float lnRestante;
				
			int lnSigno = 0;
			
			if (pnImporte<0){
				pnImporte=0-pnImporte;
				lnSigno = 1;
			}
			
			pnImporte = MdShared.Redondea(pnImporte, pnDecimales);
			pnCont=pnImporte.intValue();
			lcEntero= String.format(Locale.getDefault(), "%7d", pnCont);
			lcEntero = MdShared.RPAD(lcEntero, 7);
				
			lcEntero=lcEntero.substring(0,pnEnteros).trim();
			if (lnSigno == 1) 
				lcEntero = "-" + lcEntero  ;  
			lcEntero = MdShared.LPAD(lcEntero, pnEnteros);
				
			lnRestante = pnImporte - pnCont;
			lnRestante = MdShared.Redondea(lnRestante, pnDecimales);
			lcDecimal = String.format(Locale.getDefault(), "%.5f", lnRestante);
			lcDecimal = lcDecimal.substring(2, lcDecimal.length());
			lcDecimal = MdShared.RPAD(lcDecimal, 5);
			
			lcDecimal = lcDecimal.substring(0, pnDecimales);

			if (pnDecimales == 0)
				lcResultado = lcEntero;
			else
				lcResultado = lcEntero + "," + lcDecimal;
			
			lcResultado = lcResultado + " ";


			return lcResultado;	
		}
			
		/**
		 * Has no sign handling, so it expects non-negative prices. The result is cut to its last
		 * pnEnteros+1+pnDecimales characters, which keeps the column width fixed.
		 */
		private String fFormataPre(Float pnImporte, int pnEnteros, int pnDecimales){
				String lcEntero, lcDecimal,lcResultado;
				int pnCont;
				Float lnRestante;
				
				pnCont=pnImporte.intValue();
				lcEntero= String.format(Locale.getDefault(), "%7d", pnCont);
				lcEntero = MdShared.RPAD(lcEntero, 7);
					
				lcEntero=lcEntero.substring(0,pnEnteros).trim();
				
				lcEntero = MdShared.LPAD(lcEntero, pnEnteros);
					
				lnRestante = pnImporte - pnCont;
								
				lcDecimal = String.format(Locale.getDefault(), "%.5f", lnRestante);
				lcDecimal = lcDecimal.substring(2, lcDecimal.length());
				lcDecimal = MdShared.RPAD(lcDecimal, 5);

				lcDecimal = lcDecimal.substring(0, pnDecimales);

				if (pnDecimales == 0) {
						lcResultado = lcEntero.substring(lcEntero.length()- pnEnteros,lcEntero.length());
				}else{
					lcResultado = lcEntero + "," + lcDecimal;
					lcResultado = lcResultado.substring(lcResultado.length() - (pnEnteros+1+pnDecimales),lcResultado.length());
				}
				return lcResultado;	
			}
	
		
	/**
	 * Fits a value to exactly pnContar characters: shorter text is left-padded with spaces and
	 * longer text keeps its rightmost characters. Example: ("ABC", 5) gives "  ABC" and ("ABCDEF",
	 * 4) gives "CDEF". A null value returns "".
	 */
	public static String Hacha(String pcValor, int pnContar) //hacha= aligera un encaja recortando un num de letras segun extension del hueco a llenar
	{
		String lcShValor="";              			
		int i;
		String lcCortar="";
		
		try{
			if (pnContar-pcValor.length()>=1) {
   				  for (i=0;i< (pnContar-pcValor.length()); i++){
   					  
   					  lcCortar=lcCortar+" ";//aplico aligeramiento si el hueco es mayor q el pcValor a mostrar
					
   				  }
   				  pcValor=lcCortar+pcValor;
			}
		}catch(Exception e){
 			  return  lcShValor; 			  
 		  }
    	
		try{
				i=pcValor.length();  	
  			    lcShValor=pcValor.substring(i-pnContar, i);//calc. inicio y final del recorte (el final es el mismo que la variable i)

		}catch(Exception e){
			// Reached when pnContar is negative; the text is then returned unchanged.
			lcShValor=pcValor;  				
		}
		
		
		return  lcShValor;  	        	
	}
		
	/**
	 * Returns how many whole multiples of units*price*grouping fit in the amount, with the
	 * amount's sign. Example: 2 units at 3 with grouping 1 gives a base of 6, so an amount of 18
	 * returns 3 and -18 returns -3. A zero base, or an amount below the base, returns 0.
	 */
	private int   Agrupacion(float pnImporte, float pnUnidades, float pnPrecio, float pnAgrupacion) {
		int lnDescto=0;
		
		try{
			Float pnBase = pnUnidades * pnPrecio * pnAgrupacion;
			
			int lnSigno = 0;
				
			if (pnImporte<0){
				pnImporte=0-pnImporte;
				lnSigno = 1;
			}
		
			if (pnImporte < pnBase || pnBase ==0)
				lnDescto = 0;
			else{
				lnDescto = Float.valueOf(pnImporte / pnBase).intValue();
				
			}
			
			if (pnBase == 0) 
				lnDescto=0;
			
			if (lnSigno == 1) 
				lnDescto= 0-lnDescto;
			
		  }catch(Exception e){
		    Toast.makeText(this, "Error en Agrupacion", Toast.LENGTH_SHORT).show();	
		  }
		return lnDescto;
	}
	
	
	public void Aviso(String Mensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("ERROR");
		builder.setMessage(Mensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {	
					dialog.cancel();
						dialog.dismiss();
				}
     	});

		AlertDialog entradaDialog = builder.create();
		entradaDialog.show();
	}

	/**
	 * Characters outside Latin-1 are already "?" after getBytes. The rebuilt string is decoded
	 * as ISO-8859-1.
	 */
	private String ISOESP(String pcTexto) throws UnsupportedEncodingException{
		
		 try{
		     byte[] byteText = pcTexto.getBytes("ISO-8859-1");

		       // Ñ -> N, ñ -> n
		       for (int i = 0; i < byteText.length; ++i) {
		            if (byteText[i] == (byte) 0xD1)  byteText[i] = (byte) 0x4E;
		            if (byteText[i] == (byte) 0xF1) byteText[i] = (byte) 0x6E;
		       }
		       return new String(byteText, "ISO-8859-1");
		    
		 }catch(Exception  U){
				Toast.makeText(this, "Error en ISOESP", Toast.LENGTH_LONG).show();
		 }	
		 return "";
	}

	private String Filtro(String pcNombreProv){
		String lcFinal="", lcResultado="";
		
		for (int i = 0; i < pcNombreProv.length(); i++)
		  {
				// Both code points 165 and 209 are printed as a plain N.
				if (pcNombreProv.charAt(i)==(char)165 ||pcNombreProv.charAt(i)==(char)209 ){
						lcFinal = lcFinal + "N";
				}else
					lcFinal = lcFinal + pcNombreProv.substring(i,i+1);
		  }
		
		for(int pnPos=0;pnPos < lcFinal.length();pnPos++){
        	 String lcLetra = "";
        	
        	 String lcCaracter = lcFinal.substring(pnPos,pnPos+1);
        	 if (lcCaracter.trim().equals("\u00e1") || lcCaracter.trim().equals("\u00e0")) lcLetra = "a";
    		 if (lcCaracter.trim().equals("\u00e9") || lcCaracter.trim().equals("\u00e8")) lcLetra = "e";
    		 if (lcCaracter.trim().equals("\u00ed") || lcCaracter.trim().equals("\u00ec")) lcLetra = "i";
    		 if (lcCaracter.trim().equals("\u00f3") || lcCaracter.trim().equals("\u00f2")) lcLetra = "o";
    		 if (lcCaracter.trim().equals("\u00fa") || lcCaracter.trim().equals("\u00f9")) lcLetra = "u";
    		 if (lcCaracter.trim().equals("\u00c1") || lcCaracter.trim().equals("\u00c0")) lcLetra = "A";
        	 if (lcCaracter.trim().equals("\u00c9") || lcCaracter.trim().equals("\u00c8")) lcLetra = "E";
        	 if (lcCaracter.trim().equals("\u00cd") || lcCaracter.trim().equals("\u00cc")) lcLetra = "I";
        	 if (lcCaracter.trim().equals("\u00d3") || lcCaracter.trim().equals("\u00d2")) lcLetra = "O";
        	 if (lcCaracter.trim().equals("\u00da") || lcCaracter.trim().equals("\u00d9")) lcLetra = "U";
        	 
        	 // Apostrophes become dots. A space trims to empty, so it maps to nothing here and is
        	 // copied through unchanged below.
        	 if (lcCaracter.trim().equals("'")) lcLetra = ".";

        	 if (!lcLetra.trim().equals(""))
        		 lcResultado = lcResultado + lcLetra;
        	 else
        		 lcResultado = lcResultado + lcFinal.substring(pnPos,pnPos+1);
        	 
        }
		
		return lcResultado;
	}
	
	public void DialogoAviso(String TITULO, String Mensaje1,String Mensaje2,boolean lConfir,boolean lPausa, boolean lSalida) {
    	
    	try{
    		if (customDialog!=null) customDialog.dismiss();
    	
    		// The handler exists only for yes/no dialogs; handling its message throws on purpose,
    		// which is what unwinds the nested Looper.loop() further down and returns control to
    		// the caller.
    		if (lConfir)
    		 handler = new Handler(new Handler.Callback() {//creo un handler para mantener en espera mi linea de comando principal sin cerrar la app
    	        public boolean handleMessage(Message msg) {
    	            throw new RuntimeException();//para salir de la espera
    	         }
    	        });
    		
    	
    		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
    		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		customDialog.setCancelable(false);
        	customDialog.setContentView(R.layout.dialogo_comun);
        	
        	TextView texto=(TextView) customDialog.findViewById(R.id.tvTitulo);
        	texto.setText(TITULO);
        	TextView texto2=(TextView) customDialog.findViewById(R.id.tvMsj1);
        	texto2.setText(Mensaje1);
        	TextView texto3=(TextView) customDialog.findViewById(R.id.tvMsj2);
        	texto3.setText(Mensaje2);
        	
        	LinearLayout lyA = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        	
        	texto2.setText(Mensaje1);
        	lyA.setVisibility(View.VISIBLE);
        	
        	final Button btAcep=(Button) customDialog.findViewById(R.id.btAceptar);
               	
        	final Button btnNo = (Button) customDialog.findViewById(R.id.btNo);
        	final Button btSi= (Button) customDialog.findViewById(R.id.btSi);
        	
        	if (!lConfir) {
        		btAcep.setVisibility(View.VISIBLE);
        		btnNo.setVisibility(View.GONE);
            	btSi.setVisibility(View.GONE);
        	}else{
        		btAcep.setVisibility(View.GONE);
        		btnNo.setVisibility(View.VISIBLE);
            	btSi.setVisibility(View.VISIBLE);
        	}
        	
			btnNo.setBackgroundResource(R.drawable.degradado_verde);
			btSi.setBackgroundResource(R.drawable.degradado_verde);
			btAcep.setBackgroundResource(R.drawable.degradado_verde);
			
			LinearLayout lySup=  (LinearLayout) customDialog.findViewById(R.id.linearLayout2); 
			lySup.setBackgroundResource(R.drawable.degradado_verde);
        	
        	btnNo.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
    	    		try{
    	    					// Posting this message is what ends the wait in Looper.loop(); the
    	    					// reprint then runs and opens a fresh confirmation dialog of its
    	    					// own.
    	    					handler.sendMessage(handler.obtainMessage());

    	    					customDialog.dismiss();
    								progress.dismiss();
		
    	    					Reimpresion();
	    
    							
    						}catch(Exception e){
	    	    				Toast.makeText(v.getContext(), "btnNO()  "+e.getMessage(),Toast.LENGTH_LONG).show();
	    	    			}
    	    	}
        	});

        	btSi.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
    	    		try{

    	    					// Yes means the print was good: no message is posted here, and
    	    					// Salida() closes everything and finishes the activity.
    	    					customDialog.dismiss();
	    	    				Salida();
    							
    						}catch(Exception e){
	    	    				Toast.makeText(v.getContext(), "btSi  "+e.getMessage(),Toast.LENGTH_LONG).show();
	    	    			}
    	    	}
        	});
    	    		
        	btAcep.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
    	    		customDialog.dismiss();
    	    		// With lSalida false, Accept only closes the dialog and the activity stays
    	    		// open.
    	    		if (lSalida) Salida();
    	    	}
        	});
    		customDialog.show();
    		
    		// espera modal: el bucle sigue hasta que el handler lanza la RuntimeException
    		if (lPausa){
    			try {
    				Looper.loop();
                }
                catch(RuntimeException e2) {
                }
    		}
		}catch(Exception e){
			Toast.makeText(this, "DialogoAviso() " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
    }
	
	
	/**
	 * Needs both a device found (plFind) and an open connection (plOpen); listening starts before
	 * the print task so no reply from the printer is lost.
	 */
	private void Reimpresion(){
        try{
        	if (plFind){
        		
        		if (plOpen){
						beginListenForData();		 
		   				new ImprimiendoBT().execute();//CODIGO BLUETOOTH
					
						// Confirm and pause are both set, so this call blocks until the user
						// answers.
						DialogoAviso("Fin Impresion", "\u00bfImpresion correcta?","",true,true, true);
	        	}else {
	        		AvisoSale("ERROR IMPRESION","No puede establecer conexion","");
	        	}
	        	
	        }else{
	        	AvisoSale("ERROR REIMPRESION","No se encuentra dispositivo","");
	        }
        }catch(Exception e){
        	Toast.makeText(this, "Reimpresion() "+e.getMessage(),Toast.LENGTH_LONG).show();
        }
	}

  /**
   * The dialog cannot be cancelled, so only its buttons close it. Any dialog already open is
   * dismissed first because both dialog methods share one field.
   */
  public void DialogoReimpre(String Titulo, String Mensaje1, String Mensaje2,
		  boolean esAlerta, boolean conBotones, boolean esAviso) {
		// cierra dialogo anterior
		if (customDialogCopias != null)
			customDialogCopias.dismiss();
		
		customDialogCopias = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialogCopias.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialogCopias.setCancelable(false);

        customDialogCopias.setContentView(R.layout.dialogo_comun);
		
		TextView tvTitulo;
		
		tvTitulo = (TextView)customDialogCopias.findViewById(R.id.tvTitulo);
		tvTitulo.setText(Titulo);
		
		TextView tvMsj1 = (TextView)customDialogCopias.findViewById(R.id.tvMsj1);
		TextView tvMsj2 = (TextView)customDialogCopias.findViewById(R.id.tvMsj2);
		LinearLayout lyBtAcep = (LinearLayout) customDialogCopias.findViewById(R.id.lyBtAcep);
		
		tvMsj1.setText(Mensaje1);
		tvMsj2.setText(Mensaje2);
		  	
		if (conBotones){
			lyBtAcep.setVisibility(View.VISIBLE);
		}
		else{
			lyBtAcep.setVisibility(View.VISIBLE);
		}
		
		Button btAceptar = (Button)customDialogCopias.findViewById(R.id.btAceptar);
		
		Button btNo = (Button)customDialogCopias.findViewById(R.id.btNo);
		Button btSi = (Button)customDialogCopias.findViewById(R.id.btSi);
		
		if (!esAlerta){
			btAceptar.setVisibility(View.VISIBLE);
			btNo.setVisibility(View.GONE);
			btSi.setVisibility(View.GONE);					
		}
		else{
			btAceptar.setVisibility(View.GONE);
			btNo.setVisibility(View.VISIBLE);
			btSi.setVisibility(View.VISIBLE);			
		}
		
		LinearLayout layout = (LinearLayout) customDialogCopias.findViewById(R.id.linearLayout2);			
		
		btNo.setBackgroundResource(R.drawable.degradado_verde);
		btSi.setBackgroundResource(R.drawable.degradado_verde);
		btAceptar.setBackgroundResource(R.drawable.degradado_verde);

		layout.setBackgroundResource(R.drawable.degradado_verde);
		
		btNo.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View viewParam) {
		    	customDialogCopias.dismiss();
		    	
		    	// Declining a reprint leaves through Salida().
		    	Salida();
		    }
		});

		btSi.setOnClickListener(new View.OnClickListener(){
			public void onClick(View viewParam) {
				// cierra dialogo
				customDialogCopias.dismiss();
				// resto opciones
				if (plFind) {
					if (plOpen) {
						beginListenForData();
						new ImprimiendoBT().execute();
					}
					else
						AvisoSale("ERROR IMPRESION", "No puede establecer conexion", "");
				}
				else
					AvisoSale("ERROR IMPRESION", "No se encuentra dispositivo", "");
			}
		});

		btAceptar.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View viewParam) {
		    	customDialogCopias.dismiss();
		    }
		});
		
			
	  	customDialogCopias.show();
	}

  /**
   * The number is appended to the title. Because conBotones is true, the call blocks until the
   * user answers.
   */
  public void DialogoCopias(String Titulo, String Mensaje1, String Mensaje2,
		  boolean esAlerta, boolean conBotones, boolean esAviso, int Numero) {
		// cierra dialogo anterior
		if (customDialogCopias != null)
			customDialogCopias.dismiss();

		// This handler's only job is to throw as soon as it gets a message. The throw is what
		// breaks out of the nested Looper.loop() below.
		if (esAlerta) {
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					throw new RuntimeException();
				}
			});
		}

		customDialogCopias = new Dialog(this, R.style.Theme_Dialog_Translucent); 
        customDialogCopias.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialogCopias.setCancelable(false);

        customDialogCopias.setContentView(R.layout.dialogo_comun);
		
		TextView tvTitulo;
		
		tvTitulo = (TextView)customDialogCopias.findViewById(R.id.tvTitulo);
		tvTitulo.setText(Titulo+" " + Numero);
		
		TextView tvMsj1 = (TextView)customDialogCopias.findViewById(R.id.tvMsj1);
		TextView tvMsj2 = (TextView)customDialogCopias.findViewById(R.id.tvMsj2);
		LinearLayout lyBtAcep = (LinearLayout) customDialogCopias.findViewById(R.id.lyBtAcep);
		
		tvMsj1.setText(Mensaje1);
		tvMsj2.setText(Mensaje2);
		  	
		if (conBotones){
			lyBtAcep.setVisibility(View.VISIBLE);
		}
		else{
			lyBtAcep.setVisibility(View.VISIBLE);
		}
		
		Button btAceptar = (Button)customDialogCopias.findViewById(R.id.btAceptar);
		
		Button btNo = (Button)customDialogCopias.findViewById(R.id.btNo);
		Button btSi = (Button)customDialogCopias.findViewById(R.id.btSi);
		
		if (!esAlerta){
			btAceptar.setVisibility(View.VISIBLE);
			btNo.setVisibility(View.GONE);
			btSi.setVisibility(View.GONE);					
		}
		else{
			btAceptar.setVisibility(View.GONE);
			btNo.setVisibility(View.VISIBLE);
			btSi.setVisibility(View.VISIBLE);			
		}
		
		LinearLayout layout = (LinearLayout) customDialogCopias.findViewById(R.id.linearLayout2);			
		
		btNo.setBackgroundResource(R.drawable.degradado_verde);
		btSi.setBackgroundResource(R.drawable.degradado_verde);
		btAceptar.setBackgroundResource(R.drawable.degradado_verde);

		layout.setBackgroundResource(R.drawable.degradado_verde);
		
		btNo.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View viewParam) {
                try {
                	// Same unblocking mechanism as Sí, but plResul ends up false.
                	handler.sendMessage(handler.obtainMessage());
                	customDialogCopias.dismiss();

					plResul = false;
		    } catch (Exception e) {
					Toast.makeText(viewParam.getContext(), "btNo()  " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
		    }
		});
		
		btSi.setOnClickListener(new View.OnClickListener(){
			public void onClick(View viewParam) {
                try {
                	// Posting the message makes the handler throw inside Looper.loop(), which
                	// releases the waiting DialogoCopias call. It returns after this click handler
                	// finishes, with plResul set to true.
                	handler.sendMessage(handler.obtainMessage());
					customDialogCopias.dismiss();

					plResul = true;
                } catch (Exception e) {
					Toast.makeText(viewParam.getContext(), "btnSi()  " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
			}
		});

		btAceptar.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View viewParam) {
		    	customDialogCopias.dismiss();
		    }
		});

		customDialogCopias.show();

		if (conBotones) {
			// espera hasta que el handler lance la excepcion al pulsar un boton
			try {
				// Runs a nested loop on the main thread's message queue so the dialog still gets
				// its clicks, while this method does not return until Sí or No is pressed. The
				// handler's exception ends the loop, and plResul then holds the answer.
				Looper.loop();
			} catch(RuntimeException e2) {}
		}
	}

	/**
	 * Adds the 'L' rows of TmpImp and this document's packaging lines, then compares the sum with
	 * pdTOTSUB. It returns true on a mismatch, and false on a match or any exception.
	 */
	private boolean TestPlof() {
		boolean plSalir = false;

		Cursor curTmpI;
		try {
			float nImpo;
			float nImpoLine;
			float nImpoLinEnv;

			String sSQL = "";

			nImpo = 0;
			sSQL = "SELECT fdImpo";
			sSQL += " FROM TmpImp";
			sSQL += " WHERE TmpImp.fcImpTip = 'L'";
			sSQL += " ORDER BY fcImpTip, fiImpLin";

			curTmpI = db.rawQuery(sSQL, null);
			if (curTmpI.moveToFirst()) {
				do {
					nImpoLine = curTmpI.getFloat(0);
					nImpo = MdShared.bSuma(nImpo, nImpoLine);
				} while (curTmpI.moveToNext());
			}
			curTmpI.close();

			sSQL = "SELECT fdLevImpo";
			sSQL += " FROM EnvaseLin";
			sSQL += " WHERE EnvaseLin.fcLevPedido = ?";
			sSQL += " AND EnvaseLin.fiLevEje = " + String.format(Locale.getDefault(), "%04d", piEjer);
			sSQL += " AND EnvaseLin.fcLevSerie = ?";
			sSQL += " AND EnvaseLin.fiLevCentro = " + String.format(Locale.getDefault(), "%d", piCentro);
			sSQL += " AND EnvaseLin.fiLevTermi = " + StringToInteger(pcEmisor);
			// With %f, a locale that uses a decimal comma gives "12,000000". Replacing the comma
			// keeps the SQL literal "12.000000".
			sSQL += " AND EnvaseLin.fdLevNumero = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".");

			Cursor curEnvase = db.rawQuery(sSQL, new String[] { String.valueOf(pcPedido), String.valueOf(pcSerie) });

			// envases
			if (curEnvase.moveToFirst()) {
				do {
					nImpoLinEnv = curEnvase.getFloat(0);
					nImpo += nImpoLinEnv;
				} while (curEnvase.moveToNext());
			}
			curEnvase.close();

			// Both totals are rounded to 2 decimals before they are compared.
			nImpo = MdShared.Redondea(nImpo, 2);
			pdTOTSUB = MdShared.Redondea(pdTOTSUB, 2);

			// This is a mismatch only when the two totals differ by more than 0.1 either way. For
			// example, 100.05 against 100.00 passes, but 100.20 against 100.00 triggers the backup
			// screen.
			boolean plDescuadre = (nImpo != pdTOTSUB) && ((pdTOTSUB-nImpo>0.1)||(pdTOTSUB-nImpo<-0.1));

			if (plDescuadre)
				CopiaError();

			plSalir = plDescuadre;
		} catch (Exception e) {}

		return plSalir;
	}

	private void CopiaError() {
		Intent i;
		Bundle b;

		i = new Intent(FrmImpri.this, FrmCopiaSeguridad.class);
		b = new Bundle();
		b.putBoolean("auto", true);
		i.putExtras(b);
		// Opens the backup screen in automatic mode with request code 89. Its result comes back
		// through that code.
		startActivityForResult(i, 89);
	}

	private String LeerDatosVehiculo(int piVehiculo) {
		try {
			Cursor cur;
			String sDatos = "";

			// Returns column 2 of the first matching vehicle, or "" when there is no match or on
			// error.
			String sSQL = "SELECT * FROM VEHICU WHERE fiVehCod = " + piVehiculo;

			cur = db.rawQuery(sSQL, null);
			if (cur.moveToFirst())
				sDatos = cur.getString(2);

			cur.close();

			return sDatos;
		} catch (Exception e) {
			Toast.makeText(FrmImpri.this, "LeerDatosVehiculo() " + e.getMessage(), Toast.LENGTH_SHORT).show();
			return "";
		}
	}

	private void BusAlbCir(String sPedido, int sEje, String sSerie, int sCentro, int sTermi, float sNumero) {
		Cursor cur;

		String sSQL = "SELECT *";
		sSQL += " FROM ALBCIRHIS";
		sSQL += " WHERE fcHRPed = ?";
		sSQL += " AND fiHREje = " + sEje;
		sSQL += " AND fcHRSer = ?";
		sSQL += " AND fiHRCen = " + sCentro;
		sSQL += " AND fiHRTer = " + sTermi;
		// A float concatenated into a string uses Float.toString, which always writes a dot
		// whatever the locale.
		sSQL += " AND fdHRNum = " + sNumero;

		cur = db.rawQuery(sSQL, new String[] { String.valueOf(sPedido), String.valueOf(sSerie) });
		// oAlbCab is left unchanged when no history row matches.
		if (cur.moveToFirst())
			oAlbCab = gestorAlbCab.leer(cur.getString(1));

		cur.close();
	}

	private String BuscarCRE(String pcPedido, String pcSerie, int piLinea) {

		String fcCRE = "";

		oAlbLin = gestorAlbLin.Leer(pcPedido, pcSerie, String.valueOf(piLinea));
		// An empty string is returned when the line does not exist.
		if (oAlbLin!=null) {
			fcCRE = oAlbLin.getcCRE();
		}

		return fcCRE;
	}

    public float CalculaPreGas(String psProArtDeci, String psProPreDeci, int piSIva) {
        float nThisPreSinIva = 0;

        Cursor cur;

        float nIvaPor = 0;

        try {
            String sSQL = "SELECT * FROM Ivas WHERE fiIvaCod = " + piSIva + " ORDER BY Ivas.fcIvaFec";
            cur = db.rawQuery(sSQL, null);

            // Each row overwrites nIvaPor, so the rate kept is that of the last row read, the one
            // with the latest fcIvaFec. With no row or on error, the rate is 0.
            if (cur.moveToFirst())
                do {
                    nIvaPor = cur.getFloat(1);
                } while (cur.moveToNext());
            else
                nIvaPor = 0;

            cur.close();
        } catch (Exception ignored) {
            nIvaPor = 0;
        }

        // With psProArtDeci set, VAT is added (10 at 21% gives 12.10). Otherwise psProPreDeci is
        // taken as VAT-inclusive and VAT is removed (12.10 at 21% gives 10.00). Blank or
        // non-numeric input returns 0.
        try {
            if (!psProArtDeci.trim().equals("")) {
                if (MdShared.isNumerico(psProArtDeci.trim(), oGeneral.getDeciPre())) {
                    nThisPreSinIva = StringTofloat(psProArtDeci);

                    if (nThisPreSinIva != 0)
                        nThisPreSinIva = nThisPreSinIva + MdShared.Redondea(MdShared.bDivisionD(MdShared.bMultiplica(nThisPreSinIva, nIvaPor), 100, oGeneral.getDeciPre()), oGeneral.getDeciPre());
                    else
                        nThisPreSinIva = 0;
                }
            } else {
                if (!psProPreDeci.trim().equals("") && MdShared.isNumerico(psProPreDeci.trim(), oGeneral.getDeciPre())) {
                    nThisPreSinIva = StringTofloat(psProPreDeci);

                    if (nThisPreSinIva != 0) {
                        // The expression x - (x - r) reduces to r, the price divided by (100 +
                        // VAT) / 100, rounded to getDeciPre() decimals.
                        nThisPreSinIva = MdShared.Redondea(nThisPreSinIva - (nThisPreSinIva - MdShared.Redondea(MdShared.bDivisionD(nThisPreSinIva, MdShared.bDivisionD((100 + nIvaPor), 100, 2), oGeneral.getDeciPre()), oGeneral.getDeciPre())), oGeneral.getDeciPre());
                    } else
                        nThisPreSinIva = 0;
                }
            }
        } catch (Exception ignored) { }

        return nThisPreSinIva;
    }

    private float StringTofloat(String texto)
    {
        try
        {
            // Accepts a decimal comma, so "3,5" gives 3.5. Unparseable text gives 0.
            return Float.parseFloat(texto.trim().replace(",","."));
        }
        catch(NumberFormatException ignored)
        {
            return 0;
        }
    }

    /**
     * Formats with 0 to 6 decimals; any other value formats as an integer. DecimalFormat uses the
     * default locale's separators, so 2 decimals can give "3,14".
     */
    private static String fFormataVer(float fNumer,int piDeci)
    {
        String psDevo;

        switch (piDeci)
        {
            case 0:
                DecimalFormat oFormato00 = new DecimalFormat("#####0");

                psDevo = oFormato00.format((fNumer));
                break;
            case 1:
                DecimalFormat oFormato01 = new DecimalFormat("#####0.0");

                psDevo = oFormato01.format((fNumer));
                break;
            case 2:
                DecimalFormat oFormato02 = new DecimalFormat("#####0.00");

                psDevo = oFormato02.format((fNumer));
                break;
            case 3:
                DecimalFormat oFormato03 = new DecimalFormat("#####0.000");

                psDevo = oFormato03.format((fNumer));
                break;
            case 4:
                DecimalFormat oFormato04 = new DecimalFormat("#####0.0000");

                psDevo = oFormato04.format((fNumer));
                break;
            case 5:
                DecimalFormat oFormato05 = new DecimalFormat("#####0.00000");

                psDevo = oFormato05.format((fNumer));
                break;
            case 6:
                DecimalFormat oFormato06 = new DecimalFormat("#####0.000000");

                psDevo = oFormato06.format((fNumer));
                break;
            default:
                DecimalFormat oFormatoDef = new DecimalFormat("#####0");

                psDevo = oFormatoDef.format((fNumer));
                break;
        }

        return psDevo;
    }

	/**
	 * Resets pdDtoG and adds each order line's discount amount to it. On an exception, a toast is
	 * shown and the total summed so far is returned.
	 */
	private float DtoGlobal() {
		pdDtoG = 0;
		Cursor cur;

		try {
			String sSQL;
			int fiLinea;
			int fiSubLinea;
			float fdCan;
			float fdPrecio;
			float fdPrTarifa;
			float fdDto;
			float fdImpo;
			String fcTDto;
			String fcOfeCla;
			String fcOfe;
			String fcPrECla;
			String fcPre;
			String fcClaveAP;
			int fiProm;
			int fiPrETipo;
			int fiOfeTip;
			float fdPrEExterna;
			float fdPrGenerico;
			float fdPrPromo;
			float fdPrOferta;
			String fcClaveLP;
			float fdImpoActual;
			float fOriPlOfCli;
			float fdImpoDto;

			sSQL = "SELECT fiLinea,";
			sSQL += " fiSubLinea,";
			sSQL += " fdCan,";
			sSQL += " fdPrecio,";
			sSQL += " fdPrTarifa,";
			sSQL += " fcTDto,";
			sSQL += " fdDto,";
			sSQL += " fcClaveAP,";
			sSQL += " fcOfeCla,";
			sSQL += " fcOfe,";
			sSQL += " fcPrECla,";
			sSQL += " fcPre,";
			sSQL += " fiProm,";
			sSQL += " fiPrETipo,";
			sSQL += " fiOfeTip,";
			sSQL += " fdPrEExterna,";
			sSQL += " fcClaveLP";
			sSQL += " FROM PedidosLin";
			sSQL += " WHERE PedidosLin.fcPed = ?";
			sSQL += " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piEjer);
			sSQL += " AND PedidosLin.fcSer = ?";
			sSQL += " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piCentro);
			sSQL += " AND PedidosLin.fiTer = " + StringToInteger(pcEmisor);
			sSQL += " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".");

			cur = db.rawQuery(sSQL, new String[] { String.valueOf(pcPedido), String.valueOf(pcSerie) });

			if (cur.moveToFirst()) {
				do {
					fiLinea = cur.getInt(0);
					fiSubLinea = cur.getInt(1);
					fdCan = cur.getFloat(2);
					fdPrecio = cur.getFloat(3);
					fdPrTarifa = cur.getFloat(4);
					fcTDto = cur.getString(5);
					fdDto = cur.getFloat(6);
					// Gross amount is quantity times price. A "%" discount takes a percentage of
					// it; any other type is taken per unit. For 2 units at 5 with a 10% discount,
					// the amount is 10 - 1 = 9; with 0.5 per unit, it is 10 - 2 × 0.5 = 9.
					fdImpoActual = fdCan * fdPrecio;
					fdImpo = fdImpoActual;

					// dto
					if (fdDto!=0) {
						if (fcTDto.trim().equals("%"))
							fdImpo -= fdImpoActual * fdDto / 100;
						else
							fdImpo -= fdCan * fdDto;
					}

					fdImpo = MdShared.Redondea(fdImpo, 2);

					// dto de cabecera
					fOriPlOfCli = 0;

					if (oPedCab.getDtoQto() != 0) {
						// fOriPlOfCli holds the header share as a negative number. It is also
						// carried into fdImpoDto further down.
						fOriPlOfCli = 0 - oPedCab.getDtoQto() * fdImpo / 100;
						fdImpo -= fOriPlOfCli;
						fdImpo = MdShared.Redondea(fdImpo, 2);
					}

					// oferta
					fcOfeCla = cur.getString(8);
					fcOfe = cur.getString(9);
					// The offer class only counts when fcOfe is "1". Otherwise it is blanked so
					// that the checks below ignore it.
					if (!fcOfe.trim().equals("1"))
						fcOfeCla = "";

					// precio
					fcPrECla = cur.getString(10);
					fcPre = cur.getString(11);
					if (!fcPre.trim().equals("1"))
						fcPrECla = "";

					// açoes promocionales
					if (!cur.getString(7).trim().equals("")) {
						String[] Code;
						// The field is split on a tab. Code[1] is read only when Code[0] is not
						// blank, and then a second field must exist.
						Code = cur.getString(7).trim().split("\\\t");						
						fcClaveAP = Code[0];

						if (fiSubLinea==0&&!fcClaveAP.trim().equals("")&&Code[1].trim().equals("O"))
							fdPrEExterna = cur.getFloat(15);
						else
							fdPrEExterna = 0;
					} else
						fdPrEExterna = 0;					

					fiProm = cur.getInt(12);
					fcClaveLP = cur.getString(16);

					String fcTipoLP = "";
					if (!fcClaveLP.trim().equals(""))
						fcTipoLP = fcClaveLP.substring(10, 11);

					fdPrGenerico = 0;
					if ((fiSubLinea==0&&fiProm==1)||(fiSubLinea!=0&&fcTipoLP.trim().equals("1")&&fdPrecio==0))
						fdPrGenerico = fdCan;

					fiPrETipo = cur.getInt(13);
					fiOfeTip = cur.getInt(14);

					// prom
					fdPrPromo = 0;
					if ((fiSubLinea==0&&fiProm==2)||(fiSubLinea!=0&&(fiPrETipo==3||fiPrETipo==7||fiPrETipo==12)&&(!fcPrECla.trim().equals(""))&&cur.getString(11).trim().equals("1"))||(fiSubLinea!=0&&fcTipoLP.trim().equals("2")&&fdPrecio==0))
						fdPrPromo = fdCan;

					// ofe art
					fdPrOferta = 0;
					if ((fiSubLinea!=0)&&((fiOfeTip==3)||(fiOfeTip==7))&&(!fcOfeCla.trim().equals("")))
						fdPrOferta = fdCan;

					// On main lines, promotion types 3 and 4 are copied into fcPrECla. The class
					// checks below then treat them like price classes "3" and "4".
					if (fiSubLinea==0&&(fiProm==3||fiProm==4))
						fcPrECla = String.format(Locale.getDefault(), "%01d", fiProm);

					// SUMA IMPO DTO
					if ((fiSubLinea==0||(fiSubLinea!=0&&fcTipoLP.trim().equals("1")))&&(fdDto!=0)&&(fcOfeCla.trim().equals(""))&&(fcPrECla.trim().equals(""))&&(fdPrEExterna==0)) {
						if (fcTDto.trim().equals("%"))
							fdImpoDto = fdImpoActual * fdDto / 100;
						else
							fdImpoDto = fdCan * fdDto;
					} else
						fdImpoDto = 0;

					fdImpoDto += fOriPlOfCli;

					// ANULA SUMA PRECIO TARIFA
					if (fiSubLinea!=0&&(!fcOfeCla.trim().equals("")))
						fdImpoDto += 0 - fdImpoActual;
					else {
						if (!fcOfeCla.trim().equals("")) {
							if ((fdDto!=0)&&(fdPrTarifa==fdPrecio)) {
								if (fcTDto.trim().equals("%"))
									fdImpoDto = fdImpoDto + fdImpoActual * fdDto / 100;
								else
									fdImpoDto = fdImpoDto + fdCan * fdDto;
							} else {
								fdImpoDto = fdImpoDto + (fdCan * fdPrTarifa - fdImpo);
							}
						}
					}

					if (fiSubLinea!=0&&(!fcPrECla.trim().equals("")))
						fdImpoDto += 0 - fdImpoActual;
					else {
						if (fiSubLinea==0&&(fcPrECla.trim().equals("3")||fcPrECla.trim().equals("4")||fdPrEExterna!=0)&&fdDto!=0) {
							if (fcTDto.trim().equals("%"))
								fdImpoDto = fdImpoDto + fdImpoActual * fdDto / 100;
							else
								fdImpoDto = fdImpoDto + fdCan * fdDto;
						} else if (fiSubLinea!=0&&fcTipoLP.trim().equals("2")&&fdPrecio!=0) {
							if (fdDto!=0) {
								if (fcTDto.trim().equals("%"))
									fdImpoDto = fdImpoDto + fdImpoActual * fdDto / 100;
								else
									fdImpoDto = fdImpoDto + fdCan * fdDto;
							} else
								fdImpoDto = fdImpoDto + ((fdPrTarifa - fdPrecio) * fdCan);
						}
					}

					// FORZAR TARIFA
					fdImpoDto = fdImpoDto + fdPrGenerico * fdPrTarifa + fdPrPromo * fdPrTarifa + fdPrOferta * fdPrTarifa;

					pdDtoG += fdImpoDto;
				} while (cur.moveToNext());
			}
			cur.close();

		}
		catch (Exception e) {
			Toast.makeText(FrmImpri.this,"Error/n"+e.toString(),Toast.LENGTH_SHORT).show();
		}
		
		return pdDtoG;
	}
	
	/**
	 * A nonzero fiNCliDE points to another NUEVOCLI record, and the codes are read from that
	 * record, one level only. If no row is found, pcPDC and pcPDT keep their earlier values; null
	 * values become "0".
	 */
	private void nuevoCliPD(){
		Cursor cur;
		String sSQL = "Select fiNCliDE,fcNCliPDC, fcNCliPDT FROM NUEVOCLI WHERE  fiNCli_Ind = " + piDE;
		cur = db.rawQuery(sSQL, null);
		if (cur.moveToFirst()) {
			piNCliDE = cur.getInt(0);
	    	if (piNCliDE==0){
	    		pcPDC = cur.getString(1);
	    		pcPDT = cur.getString(2);
	    	}
	    	else
	    	{
	    		Cursor cur2;
	    		String sSQL2= "Select fcNCliPDC, fcNCliPDT FROM NUEVOCLI WHERE  fiNCli_Ind = " + cur.getInt(0);
	    		cur2 = db.rawQuery(sSQL2, null);
	    		if (cur2.moveToFirst()) {
	    			pcPDC = cur2.getString(0);
	    			pcPDT = cur2.getString(1);
	    		}
	    		cur2.close();
	    	}
		}
		cur.close();
		
		if (pcPDC==null)
			pcPDC="0";
		if (pcPDT==null)
			pcPDT="0";
	}
	
	/**
	 * Looks for sServer + ".jpg" in the signatures folder. If the file is missing, pcDatosFirma
	 * and pcDatosPobFirma keep their earlier values.
	 */
	private void leerFirma (String sServer) throws IOException{
		File Carpeta;
		File Fichero;
		String sNomFichero;
		String PATH;
		try {
			sNomFichero=sServer+".jpg";
			
			PATH = MdShared.RutaFirmas(getApplicationContext());
			Carpeta = new File(PATH);
			
			
			Fichero = new File(Carpeta, sNomFichero);
			
			if (Fichero.exists()){
				ExifInterface exif = new ExifInterface(Fichero.getAbsolutePath());
				pcDatosFirma = exif.getAttribute(ExifInterface.TAG_USER_COMMENT);
				pcDatosPobFirma=exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);
				// String concatenation turns a missing attribute into the text "null".
				pcDatosPobFirma += " (" + exif.getAttribute(ExifInterface.TAG_GPS_DEST_LATITUDE_REF); 
				pcDatosPobFirma += " " + exif.getAttribute(ExifInterface.TAG_GPS_DEST_LONGITUDE_REF) + ")";
				exif.saveAttributes();
				exif.getAttribute(ExifInterface.TAG_GPS_DEST_LATITUDE_REF);
			}
		} catch (Exception e) {
			// Any failure shows an empty toast and is otherwise swallowed.
			Toast.makeText(FrmImpri.this,"",Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * mPrinter is static, so it is shared by every instance of this activity. Registering this
	 * activity as listener routes the printer's receive callbacks here. Returns false if the
	 * printer cannot be constructed.
	 */
	private boolean initializeObject() {
		Printer printer;
		try {
			printer = mPrinter = new Printer(6, 0, this);
		} catch (Exception e) {
			return false;
		}
		printer.setReceiveEventListener(this);
		return true;
	}

	/**
	 * Stops at the first failing step, so nothing is printed when the receipt data cannot be
	 * built.
	 */
	private boolean runPrintReceiptSequence() {
		if (!createReceiptData())
			return false;

		if (!printData())
			return false;

		return true;
	}
    public Context mContext = null;

    /**
     * Builds the whole receipt in the printer command buffer from TmpImp in three passes: header
     * amounts (C, D, F), item lines (L, M), then remaining totals. Returns false without sending
     * anything if the printer is missing or any step throws.
     */
    private boolean createReceiptData() {

        StringBuilder textData = new StringBuilder();
        String pctexto = "";
        String pcTipImpr = "";
        String pcCondImpri = "";
        float pdImporte = 0.0f;
        int  piImpLin = 0;


        // Seleccionar archivo
        String cRuta = MdShared.FormaPathLOGO (this.getApplicationContext());

        File file = new File(cRuta, "logo.jpg");
        BitmapFactory.Options o = new BitmapFactory.Options();

        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), o);


        // ******************* IMPRESION CABECERA
        if (mPrinter == null) {
            return false;
        }

        try {

            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            // With no logo.jpg (or one that cannot be decoded) the receipt is built without it.
            if (bitmap != null) mPrinter.addImage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    1, 0, 0,
                    Printer.PARAM_DEFAULT, 2);
            mPrinter.addTextAlign(Printer.ALIGN_LEFT);
            mPrinter.addFeedLine(1);


            ////// Importes y Descuentos
            Cursor ODato1 = db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin", null);
            if (ODato1.moveToFirst()) {
                do {
                    piImpLin = ODato1.getInt(1);
                    pctexto = ODato1.getString(3);
                    pcTipImpr = ODato1.getString(0);
                    pcTipImpr = pcTipImpr.trim();

                    pcCondImpri = ODato1.getString(2);
                    pcCondImpri = pcCondImpri.trim();

                    // Condition "d" rows go out as stored. The other rows pass through ISOESP
                    // first.
                    if (pcCondImpri.equals("d")) {
                        int nro = pctexto.length();


                        textData.append(pctexto + "\n");
                    } else {
                        if (pcCondImpri.equals("s")) {
                            pctexto = ISOESP(pctexto);
                            textData.append(pctexto + "\n");
                            // The separator is 38 dashes with one space on each side, 40
                            // characters in all.
                            pctexto =  " " + MdShared.Repite("-", 38) + " " ;
                            textData.append(pctexto + "\n");
                        } else {
                            pctexto = ISOESP(pctexto);
                            int nro =  pctexto.length();

                            textData.append(pctexto + "\n");
                        }
                    }

                    if (piRetardoBTli != 0) {
                        Retardo(piRetardoBTli);
                    }

                } while (ODato1.moveToNext());
            }
            ODato1.close();

            // The whole header block is sent as one text command. Only the L/M pass below flushes
            // row by row.
            mPrinter.addText(textData.toString());

            textData.delete(0, textData.length());

            ////// lineas
            Cursor ODato = db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin", null);
            if (ODato.moveToFirst()) {
                do {

                    // Las lineas ya impresas se saltan
                    if (ODato.getInt(1) <= piLinYaImp) {
                        continue;
                    }

                    pctexto = ODato.getString(3);

                    pcCondImpri = ODato.getString(2);

                    pcCondImpri = pcCondImpri.trim();

                    if (pcCondImpri.equals("d")) {
                        int nro = pctexto.length();
                        textData.append(pctexto + "\n");
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                    } else {
                        if (pcCondImpri.equals("s")) {
                            int nro = pctexto.length();

                            textData.append(pctexto + "\n");
                            pctexto =  " " + MdShared.Repite("-", 38) + " " ;
                            textData.append(pctexto + "\n");
                            mPrinter.addText(textData.toString());
                            textData.delete(0, textData.length());
                        } else {
                            if (pcCondImpri.equals("l")) {

                                // Condition "l" switches to font 4. Any other condition, except
                                // "d" and "s", uses FONT_B. The font stays set for the following
                                // rows.
                                mPrinter.addTextFont(4);

                                int nro = pctexto.length();
                                textData.append(pctexto + "\n");
                                mPrinter.addText(textData.toString());
                                textData.delete(0, textData.length());


                            } else {

                                mPrinter.addTextFont(Printer.FONT_B);
                                int nro = pctexto.length() ;
                                textData.append(pctexto + "\n");
                                mPrinter.addText(textData.toString());
                                textData.delete(0, textData.length());

                            }
                        }
                    }

                    piLinYaImp = piLinYaImp + 1;

                    if (piRetardoBTli != 0) {
                        Retardo(piRetardoBTli);
                    }


                    pdImporte = ODato.getFloat(4);

                } while (ODato.moveToNext());
            }


            ODato.close();

            mPrinter.addFeedLine(1);
            mPrinter.addTextFont(Printer.FONT_B);

            // A fixed pause between the item lines and the totals. The per-line pause only runs
            // when piRetardoBTli is not 0.
            Retardo(piRetardoBT);

             ////// Resto de Importes
            Cursor ODato_1 = db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'" +
                    "ORDER BY fcImpTip, fiImpLin", null);
            if (ODato_1.moveToFirst()) {
                do {
                    pctexto = ODato_1.getString(3);

                    pcCondImpri = ODato_1.getString(2);

                    pcCondImpri = pcCondImpri.trim();

                    if (pcCondImpri.equals("d")) {
                        // A "d" row with fiImpLin 0 switches to double size and queues a 40-blank
                        // line. The "d" text goes to the printer at once, while the text queued in
                        // textData is only added after the loop. So "d" rows print ahead of the
                        // "s" and other rows of this pass.
                        if (ODato_1.getInt(1) == 0) {
                            String cBlancos = MdShared.Repite(" ",40);
                            mPrinter.addTextSize(2,2);
                            textData.append(cBlancos + "\n");
                        }
                        mPrinter.addText(pctexto + "\n");

                    } else {
                        mPrinter.addTextSize(1,1);

                        if (pcCondImpri.equals("s")) {
                            int nro = pctexto.length();

                            textData.append(pctexto + "\n");
                            pctexto =  " " + MdShared.Repite("-", 38) + " " ;
                            textData.append(pctexto + "\n");
                            // After an "s" row of type X, a 40-blank line is added below the
                            // separator.
                            if (ODato_1.getString(0).equals("X")) {
                                textData.append(MdShared.Repite(" ", 40) + "\n");
                            }

                        } else {
                            int nro = pctexto.length();

                            textData.append(pctexto + "\n");
                        }
                    }

                } while (ODato_1.moveToNext());
            }


            ODato_1.close();



            mPrinter.addText(textData.toString());

            textData.delete(0, textData.length());

            // The TicketBAI text is printed right-aligned only when the order header has one.
            if (oPedCab.getcTBAI() != null){

                mPrinter.addTextAlign(Printer.ALIGN_RIGHT);

                mPrinter.addFeedLine(1);
                textData.append(oPedCab.getcTBAI().trim() + "\n");


                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
            }

            if (GestionQR())  {

                MdShared.RutaBD ( getApplicationContext());

                // The QR bitmap is read from the same folder as the logo. If it cannot be decoded,
                // the call throws and the receipt is discarded.
                File ofile = new File(cRuta, "QRTBAI.bmp");
                BitmapFactory.Options so = new BitmapFactory.Options();

                Bitmap ibitmap = BitmapFactory.decodeFile(ofile.getAbsolutePath(), so);


                mPrinter.addImage(ibitmap, 0, 0, ibitmap.getWidth(), ibitmap.getHeight(),

                        1, 0, 0,

                        Printer.PARAM_DEFAULT, 2);

            }
            mPrinter.addCut(Printer.CUT_FEED);

        }
        catch (Exception e) {
            // The buffer is cleared so a half-built receipt is never sent by a later sendData.
            mPrinter.clearCommandBuffer();
            return false;
        }

        return true;

    }


    /**
     * Connects, then queues the buffer for sending. The connection is closed here only when
     * sending fails. After a success it stays open.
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
        } catch (Exception e) {
            mPrinter.clearCommandBuffer();

            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                // Do nothing
            }

            return false;
        }
        return true;
    }

    private boolean connectPrinter() {
        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.connect(pcDirEpson, Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Retries disconnect every 500 ms while the printer reports ERR_PROCESSING. Any other error
     * ends the loop. The buffer is cleared and Salida runs in every case.
     */
    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }

        while (true) {


            try {
                mPrinter.disconnect();
                break;
            } catch (final Exception e) {
                if (e instanceof Epos2Exception) {
                    // La impresora sigue procesando: esperar y reintentar
                    if (((Epos2Exception) e).getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
                        try {
                            Thread.sleep(DISCONNECT_INTERVAL);
                        } catch (Exception ex) {
                        }
                        continue;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public synchronized void run() {
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public synchronized void run() {
                        }
                    });
                }
                break;
            }
        }
        mPrinter.clearCommandBuffer();

        Salida();
    }

    /**
     * Returns null when the file cannot be decoded.
     */
    public static Bitmap getBitmap(String path) {

        Bitmap bitmap = null;
        try {
            // Getting bitmap through file path
            bitmap = BitmapFactory.decodeFile(path);



            Log.e("Bitmap", "returned");
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    private void dispPrinterWarnings(PrinterStatusInfo status) {

    }

        /**
         * Copies the file named by pcNomFac to RutaBD + "Files/" + the trimmed order number, then
         * hands that name to EnvioArtchivo.
         */
        public class CrearCopiaFichero extends AsyncTask<String,Integer,Integer> {

        private String cCarpetaDest = "";
        String cOrigen = "", cDestino = "";
        int i = 0, j = 0, progress = 0;
        boolean salir = false;
        boolean todosocupados = false;

        public CrearCopiaFichero() {
            CargaPathbtPDF();
        }

        @Override
        protected void onPreExecute() {
            // The reset runs on the UI thread before doInBackground, so each run starts with no
            // error.
            piERROR_CODE = 0;
        }

        @Override
        protected Integer doInBackground(String... strings) {

            byte[] buf = new byte[1024];
            int len = 0;
            long fTam = 0;
            boolean bAbiertos = true;

            getApplicationContext();

            //Obtener el fichero Origen
            cOrigen = pcNomFac;

            File fsource = new File(cOrigen);
            //Obtener solo el nombre del fichero de origen
            String nArchivo = fsource.getName().toString();
            //Sacar el tamaño del fichero origen
            long fileSize = fsource.length();
            fTam = fileSize;
            String cPathFiles = MdShared.RutaBD(mContext) + "Files/";
            String cPathDest = cPathFiles + pcPedido.trim();


            File fdestino = new File(cPathDest);
            File ffiles = new File(cPathFiles);
            //Si el archivo existe, lo borro.
            if (fdestino.exists()) {
                fdestino.delete();
            } else {//Sino, lo creo
                //Si no existe el directorio Files, lo creo.
                if (!ffiles.exists()) {
                    ffiles.mkdirs();
                }

            }

            InputStream in = null;
            try {
                in = new FileInputStream(cOrigen);
            } catch (FileNotFoundException e) {
                // Error codes: 1 source not found, 2 destination not writable, 3 read/write
                // failure, 4 source close failure, 5 destination close failure. A later failure
                // overwrites an earlier code.
                piERROR_CODE = 1;
                bAbiertos = false;
                e.printStackTrace();
            }
            OutputStream out = null;

            try {
                out = new FileOutputStream(cPathDest);
            } catch (FileNotFoundException e) {
                piERROR_CODE = 2;
                bAbiertos = false;
                e.printStackTrace();
            }

            // Nothing is copied unless both streams opened. An empty source never enters the loop
            // and publishes no progress.
            if (bAbiertos) {
                try {
                    try {
                        while ((len = in.read(buf)) > 0) {
                            j = j + len;
                            // Percentage of bytes copied so far. For example, after 512 of 2048
                            // bytes, 51200 / 2048 = 25.
                            progress = (int) (((float) (j * 100) / fTam));
                            publishProgress(progress);
                            out.write(buf, 0, len);
                        }
                    } catch (IOException e) {
                        piERROR_CODE = 3;
                        e.printStackTrace();
                    }
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        piERROR_CODE = 4;
                        e.printStackTrace();
                    }
                    try {
                        out.close();
                    } catch (IOException e) {
                        piERROR_CODE = 5;
                        e.printStackTrace();
                    }

                }
            }


            // The outcome is reported only through piERROR_CODE, not through the result.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int progreso = values[0].intValue();

            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            //Proceso el fichero
            try {
                // Runs whatever piERROR_CODE holds, and any exception it throws is ignored.
                EnvioArtchivo(pcPedido.trim());
            } catch (Exception ex) {
            }
        }


    }
	private boolean plEmpieza = false, plImprimiendo = false;

	 private class ImpriALBBT extends AsyncTask<String, Integer, Integer> {
			private SQLiteDatabase dbT;
			private GestorBD myBBTAdapter;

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
				String cCadena = "";
				float ImpoTot=0;
				int laCursor = 0;
				int liSalta = 0;
				int liPagina;
				int fsILin;
				float fsIIm;
				String fsTx; 
				String fsCond;
				myBBTAdapter = new GestorBD(getApplicationContext());
				dbT = myBBTAdapter.getWritableDatabase(); 
				try {
				      // A message left by an earlier step skips printing; onPostExecute then shows
				      // it.
				      if (pcERROR_MENS.trim().equals("")==false) return null;
				      //-- Control de retardo entre carateres y comandos que se envian a la impresora.  --
				      Retardo(piRetardoBT);	    
				      //-- CABECERAS
				      piLinYaImp = 0;
				      ImpoTot=0;
				      // Each nonzero entry is one page holding that many body lines; zero entries
				      // are skipped.
				      for (liPagina = 0; liPagina<50; liPagina++ ) {
				      	if (piLinporPag[liPagina] !=0) {
				      		//Cabeceras y Detalles
						      	Cursor c = dbT.rawQuery(	"SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo,fcImpT1" +
					      								" FROM TmpImp" +
					      								" WHERE TmpImp.fcImpTip = 'C'" +
					      								" OR TmpImp.fcImpTip = 'D'" +
					      								" OR TmpImp.fcImpTip = 'F'" +
						      							" ORDER BY fcImpTip, fiImpLin",
				      									null);
					
				      		// Rows C, D and F are sent again on every page; liSalta counts lines
				      		// fed on the current page from here.
				      		liSalta = 0;
				      		if(c.moveToFirst()){
						        do{	     	
						        	fsILin = c.getInt(1);
						        	fsTx = c.getString(3);
						     	  	cCadena = fsTx +"\n";
						        	fsCond = c.getString(2);
							       	// A null fcImpCond throws on trim and ends the job with error
							       	// code 7.
							       	if (fsCond.trim().equals("d")) {pDOBLESI();mmOutputStream.write( cCadena.getBytes());pDOBLENO();}
							       	else{
							    		if (fsCond.trim().equals("s")) {
											if ((c.getInt(1) == 8)&&(c.getString(5).trim().equals("F"))) {
												  int ndato= c.getString(3).trim().length();
												  String cSumLin =  (MdShared.RPAD("", 6));
												  mmOutputStream.write(cSumLin.getBytes());
												  cSumLin =  (MdShared.RPAD(c.getString(3), ndato+2));
											  	  pSUBRASI();
												  String cCadeISO = ISOESP(cSumLin);
												  mmOutputStream.write(cCadeISO.getBytes());
											  	  pSUBRANO();
											  	  mmOutputStream.write( "\n".getBytes());
											} else {
											  	  pSUBRASI();
												  String cCadeISO = ISOESP(cCadena);
												  mmOutputStream.write(cCadeISO.getBytes());
											  	  pSUBRANO();
											}
										} else {
											String cCadeISO = ISOESP(cCadena);
											mmOutputStream.write(cCadeISO.getBytes());
										}
							       	}		      
							       	liSalta++;
							       	// The per-line delay is applied only when nonzero.
							       	if (piRetardoBTli != 0) {Retardo(piRetardoBTli);}
						        } while(c.moveToNext());
						     }
				      		c.close();
				      	// COLOCO LOS LIBRO	      	  
				      		Cursor cl = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo" +
				      	                  	" FROM TmpImp" +
				      	                  	" WHERE TmpImp.fcImpTip = 'L'" +
				      	                  	" OR TmpImp.fcImpTip = 'M'" +
				      	                  	" ORDER BY fcImpTip, fiImpLin",
				      	                  	null);
				      		// laCursor counts body lines on this page only, while piLinYaImp keeps
				      		// counting across pages.
				      		laCursor = 0;
				      		if(cl.moveToFirst()){
						        do{	     	
				      	    		fsILin = cl.getInt(1) ;
						        	if (fsILin> piLinYaImp) {	       		
						        		fsTx = cl.getString(3);
						        		cCadena = fsTx+"\n";
						        		fsCond = cl.getString(2);
						        		if (fsCond.trim().equals("d")) {
						            		pDOBLESI(); mmOutputStream.write( cCadena.getBytes()); pDOBLENO();
						            		}
						            	else {
						            		if (fsCond.trim().equals("s")) {
							              		pSUBRASI(); mmOutputStream.write( cCadena.getBytes()); pSUBRANO();
							              	}
						            		else {
						            			mmOutputStream.write( cCadena.getBytes());
						            		}
						            	}
							            piLinYaImp = piLinYaImp + 1; 
							            laCursor = laCursor + 1;
							            liSalta = liSalta + 1;

							            if (piRetardoBTli != 0) {Retardo(piRetardoBTli);}
				      	        		// Voy Sumando los Importes
						        		fsIIm = cl.getFloat(4);		
				      	        		ImpoTot=ImpoTot+fsIIm;	      	
						        	}
				      	       	} while((cl.moveToNext())&&(laCursor < piLinporPag[liPagina]));
				      		}
				      		cl.close();
				      	// SUMA Y SIGUE	      	  
				      		if (piLinporPag[liPagina] == piHuecoG) {	      		 	      		 		
					      		// Si Estoy en el Hueco Grande Inserto un SUMA Y SIGUE
					      		cCadena= new String(" Suma y Sigue "+ fFormataImp( ImpoTot, 5, 2));
					      		// Right-aligns the total: a 24-character text gets 35 spaces, and
					      		// trim drops its leading space.
					      		cCadena = MdShared.Repite(" ", 59 - cCadena.length()) + cCadena.trim();
				      	  		mmOutputStream.write( cCadena.getBytes());
					      		pSALTA(1);
					      		liSalta= liSalta + 1;}
				      		else {
				      			// The small gap gets Suma y Sigue only when another page follows.
				      			if (piLinporPag[liPagina] == piHuecoP && piLinporPag[liPagina+1]!=0) {
				      				// Es el Hueco Pequeo Inserto un SUMA Y SIGUE
				      	          	cCadena= new String(" Suma y Sigue "+ fFormataImp( ImpoTot, 5, 2));
				      	          	cCadena= MdShared.Repite(" ", 59 - cCadena.length()) + cCadena.trim();
				      		  		mmOutputStream.write( cCadena.getBytes());
				      	          	pSALTA(1);
				      	          	liSalta = liSalta + 1;
				      			}
				      			else {
				      				// Otherwise blank lines pad the page up to piHuecoP lines, so
				      				// shorter pages use the same room.
				      				if (piHuecoP - piLinporPag[liPagina] != 0){
				      					pSALTA(piHuecoP - piLinporPag[liPagina]);
				      	            	liSalta = liSalta + piHuecoP - piLinporPag[liPagina];
				      				}
				      			}
				      		}
				      	  //-- Solo para la ultima Pagina  ---------
				      		if (piLinporPag[liPagina+1]==0){
				      			// Only the last page, the one whose next entry is zero, gets the P
				      			// to X and N footer rows.
				      			Retardo(piRetardoBT);
				      	        Cursor cu = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo" +
												" FROM TmpImp" +
												" WHERE TmpImp.fcImpTip = 'P'" +
												" OR TmpImp.fcImpTip = 'Q'" +
												" OR TmpImp.fcImpTip = 'R'" +
												" OR TmpImp.fcImpTip = 'S'" +
												" OR TmpImp.fcImpTip = 'T'" +
												" OR TmpImp.fcImpTip = 'U'" +
												" OR TmpImp.fcImpTip = 'V'" +
												" OR TmpImp.fcImpTip = 'X'" +
												" OR TmpImp.fcImpTip = 'N'" +
												"ORDER BY fcImpTip, fiImpLin",
										null);
				      	        
				      	        if(cu.moveToFirst()){
							        do{	     
							        	fsTx = cu.getString(3) ;
							        	cCadena = fsTx+"\n";
							        	fsCond = cu.getString(2);
							        	if (fsCond.trim().equals("d")) {pDOBLESI();mmOutputStream.write( cCadena.getBytes());pDOBLENO();}
							        	else
							        	{
							        		if (fsCond.trim().equals("s")) {
							              		pSUBRASI();
							              		mmOutputStream.write( cCadena.getBytes());
							              		pSUBRANO(); }
							              	else
							              	{mmOutputStream.write( cCadena.getBytes());}
							        	}
								            liSalta++;
					      
							       	} while(cu.moveToNext());
							      }
				      	        
				      	        cu.close();
				      	        //-- AVANZO HASTA EL FINAL DEL PAPEL ----------------
				      	        if (piXXPapel-liSalta != 0){
				      	        	Retardo(piRetardoBT);
				      	        	pSALTAFINAL(piXXPapel-liSalta);
				      	        }
				      		} else {	      		
				      			// Feeds the rest of the sheet so the next page starts at the top
				      			// of the paper.
				      			if (piXXPapel-liSalta != 0) {
				      				Retardo(piRetardoBT);
				      				pSALTAFINAL(piXXPapel-liSalta);	      	        	
				      			}
				      		}
				      		// The line count restarts for each page.
				      		liSalta=0;
				      	} 
				      }
				      // Reached only when every page was written without an exception.
				      plEmpieza = true;
				      plImprimiendo = true; 
				}
				catch (NullPointerException e)
				{   
					// Codes 7 and 8 are shown as a printing error; the other codes in
					// onPostExecute are not set here.
					piERROR_CODE=7;
					pcERROR_MENS = "Imprimiendo "+ e.getMessage();
				}
				catch (Exception e)
				{   
					piERROR_CODE=8;
					pcERROR_MENS = "Imprimiendo "+ e.getMessage();
				}				
				return null;
			}			
			@Override
			protected void onPostExecute(Integer resultado) {
				Retardo(piRetardoBT);
				String cMensajePrin = pcERROR_MENS;
				String cMensajeSecu="";
				switch (piERROR_CODE) {
				  	case 3:
				  	case 4:
				  		cMensajeSecu = "(Buscando dispositivo)";
				  		break;
				  	case 5:			  		
				  	case 6:	  		
				  		cMensajeSecu = "(Abriendo dispositivo)";
				  		break;
				  	case 7:			  		
				  	case 8:	  		
				  		cMensajeSecu = "(Imprimiendo en dispositivo)";
				  		break;
				  	case 9:			  		
				  		cMensajeSecu = "(Cerrando dispositivo)";
				  		break;
				} 
				// An empty message counts as success and the user is asked to confirm the
				// printout.
				if (cMensajePrin.trim().equals("")==false) {	      
				    AvisoSale("ERROR IMPRESION", cMensajeSecu, cMensajePrin);
			  	} else {
				    DialogoAviso("Fin Impresion", "¿ Impresion correcta?", "", true,true,true);
				}				
			}			
		} // de la clase ImpriALBBT
	/**
	 * The error code and message are shared by the tasks. onPostExecute maps codes 3 to 9 to the
	 * stage that failed.
	 */
	private Integer piERROR_CODE=0;

	// Asíncrona que imprime el documento en la impresora ESC/POS
	private class ImprimiendoBT3_1 extends AsyncTask<String,Integer,Integer>{
		private GestorBD dbAdapter;
		private SQLiteDatabase database;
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
			escposPrinter = new ESCPOSPrinter();
			cpclPrinter  = new CPCLPrinter() ;

			Cursor cursor;
			dbAdapter = new GestorBD(getApplicationContext());
			database = dbAdapter.getWritableDatabase();
			try {
				// Nothing prints if an earlier step left an error message. onPostExecute then just
				// shows that error.
				if (pcERROR_MENS.trim().equals("")){

					Retardo(piRetardoBT);
					piLinYaImp=0;
					cpclPrinter.setForm(0,200, 100, 350, 1);
					cpclPrinter.setMedia(2);	

					CargaPath();
					Bitmap logo1 = getBitmap(pcNomLogo);
					if (logo1 !=null) {
						escposPrinter.printBitmap(pcNomLogo, 1);
					}

					// The per-line delay applies only when piRetardoBTli is not zero.
					if (piRetardoBTli!=0){
						Retardo(piRetardoBTli);
					}

					cursor = database.rawQuery(
							"SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin",
							null);
					if (cursor.moveToFirst()) {
						do {
							cursor.getInt(1);//línea
							String entrada = cursor.getString(3);
							cursor.getString(0).trim().equals("C");
							String lcCond = cursor.getString(2);

							// "d" prints the text as stored, "s" adds a 60-dash rule, and any
							// other condition passes through ISOESP.
							if (lcCond.trim().equals("d")) {
								entrada.length();
								String Salto = entrada + "\n";
								escposPrinter.printNormal("      " + Salto);

							} else if (lcCond.trim().equals("s")) {
								String Salto = ISOESP(entrada) + "\n";
								escposPrinter.printNormal("      " + Salto);
								Salto = MdShared.Repite("-", 60) + "\n";
								escposPrinter.printNormal("      " + Salto);
							}else{
								String Salto = ISOESP(entrada) + "\n";
								Salto.length();
								escposPrinter.printNormal("      " + Salto);
							}
							if (piRetardoBTli!=0){
								Retardo(piRetardoBTli);
							}							
						} while (cursor.moveToNext());
					}
					cursor.close();
					cursor = database.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin",null);
					if (cursor.moveToFirst()) {
						do {
							if (cursor.getInt(1)> piLinYaImp) {

								String entrada =  cursor.getString(3) + "\n";
								String lcCond = cursor.getString(2);
								if (lcCond.trim().equals("d")) {
									entrada.length();
									String Salto = entrada;
									escposPrinter.printNormal("      " + Salto);
								}else if (lcCond.trim().equals("s")) {
									entrada.length();
									String Salto = entrada;
									escposPrinter.printNormal("      " + Salto);
									Salto = MdShared.Repite("-", 60) + "\n";
									escposPrinter.printNormal("      " + Salto);
								}else{
									entrada.length();
									String Salto = entrada;
									escposPrinter.printNormal("      " + Salto);
								}
								piLinYaImp++;

								if (piRetardoBTli!=0){
									Retardo(piRetardoBTli);
								}								
								cursor.getFloat(4);
							}
						} while (cursor.moveToNext());
					}
					cursor.close();
					Retardo(piRetardoBT);

					// imprime los pies
					cursor = database.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'ORDER BY fcImpTip, fiImpLin",null);
					if (cursor.moveToFirst()) {
						do {
							String entrada = cursor.getString(3) + "\n";
							String lcCond = cursor.getString(2);
							if (lcCond.trim().equals("d")) {
								// A line number of 0 gets a blank spacing line before its text.
								if (cursor.getInt(1)==0){
									String Salto = MdShared.Repite(" ", 60) + "\n";
									escposPrinter.printNormal(Salto);	
								} 
								escposPrinter.printText(entrada, 0, 10, 31);
							}else if (lcCond.trim().equals("s")) {
								entrada.length();
								String Salto = "      "+entrada;							
								escposPrinter.printNormal(Salto);

								Salto = MdShared.Repite("-", 60) + "\n";
								escposPrinter.printNormal("      "+Salto);							
								// An 'X' row with the "s" condition also gets a blank line after
								// its rule.
								if (cursor.getString(0).equals("X")){
									String Espacio = MdShared.Repite(" ", 60) + "\n";
									escposPrinter.printNormal("      "+Espacio);								
								}
							}else{
								entrada.length();
								String Salto = "      "+entrada;
								escposPrinter.printNormal(Salto);
							}
						} while (cursor.moveToNext());				
					}
					cursor.close();

					Bitmap logo2 = getBitmap(pcNomLogo);
					if (logo2 !=null) {
						escposPrinter.printBitmap(pcNomLogoPie, 1);
					}					

					if (piRetardoBTli!=0){
						Retardo(piRetardoBTli);
					}

					String Salto = MdShared.Repite(" ", 60) + "\n";
					escposPrinter.printNormal(Salto);	
					escposPrinter.printNormal(Salto);	

					escposPrinter.lineFeed(4);
					escposPrinter.cutPaper();
					// Set only after the paper cut has been sent without an exception.
					plImprimiendo = true;					
				}
			} catch (NullPointerException e) {
				piERROR_CODE = 7;
				pcERROR_MENS = "Imprimiendo "  + e.getMessage();	
			} catch (Exception e) {
				piERROR_CODE = 8;
				pcERROR_MENS = "Imprimiendo "  + e.getMessage();	
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(Integer result) {
			Retardo(piRetardoBT);

			progress.dismiss();
			String cError="";
			// Cases 3, 5 and 7 fall through to the next case's text. Codes outside 3 to 9 leave
			// cError empty, but the dialog still shows whenever pcERROR_MENS is not empty.
			switch (piERROR_CODE) {
			case 3 : ;
			case 4 : cError =  "(Buscando dispositivo)" ; break;
			case 5 : ;
			case 6 : cError =  "(Abriendo dispositivo)" ; break;
			case 7 : ;
			case 8 : cError =  "(Imprimiendo en dispositivo)"; break;
			case 9 : cError =  "(Cerrando dispositivo)" ; break;

			}
			if (!pcERROR_MENS.trim().equals("")){
				AvisoSale ("ERROR IMPRESION", cError,pcERROR_MENS);	
			} 


		}
	}	

	// Asíncrona que genera el PDF y después lo copia, lo envía por email o lo abre
	private class CreandoPDF extends AsyncTask<String,Integer,Integer>{
		private GestorBD dbAdapter;
		private SQLiteDatabase database;
		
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
			dbAdapter = new GestorBD(getApplicationContext());
			database = dbAdapter.getWritableDatabase();
			try {
				arial = FontFactory.getFont("Arial", 8);
				arial.setStyle(Font.BOLD);
				
				
				arialSmall = FontFactory.getFont("Arial", 6);
				arialSmall.setStyle(Font.BOLD);
				
				
				arial15 = FontFactory.getFont("Arial", 15);
				arial15.setStyle(Font.BOLD);
				arial20 = FontFactory.getFont("Arial", 20);
				arial20.setStyle(Font.BOLD);
				Cursor cursor;
				Document document = new Document(PageSize.LETTER);
		        document.setMargins(36f, 36f, 36f, 36f);
		        
		        // Creación del documento PDF
		        PdfWriter.getInstance(document, new FileOutputStream(pcNomFac));
		        document.open();
		        document.newPage();
		        //Añade el logo
		        try {
			        // A missing logo file only leaves the PDF without a logo. Other errors go to
			        // the outer catch.
			        Image logo = Image.getInstance(pcNomLogo);
			        // Letter is 612 pt wide. With 36 pt margins on both sides that leaves 540 pt,
			        // so the logo spans the full text width.
			        logo.scaleAbsolute(540f,75f);
			        document.add(logo);		 
		        }catch (FileNotFoundException e){
		        	
		        }

		        // Calcula el nº de páginas
		        int XXlinPag;
		        // Lines per page: over 35 lines gives 35 per page; 16 to 35 gives piXXLin-1, so
		        // one line always spills onto a second page; 15 or fewer gives 15. Example: 20
		        // lines gives 19 per page, 2 pages, and 1 line on the last page.
		        if (piXXLin >15){
		        	XXlinPag=35;
		        	if (piXXLin<=35) {
		        		XXlinPag=piXXLin-1;
		        	}
		        } else {
		        	XXlinPag=15;
		        }
		        // Example: 70 lines gives 35 per page, piXXPags 3 and XXlinUltPag 0. The loop then
		        // writes 2 full pages and adds the footers on the second. With 0 lines there is no
		        // loop and no last page, so the PDF holds only the logo.
		        int piXXPags = (piXXLin/XXlinPag)+1;
		        int XXlinUltPag=piXXLin%XXlinPag;
		        // Counting starts at 1 and the test is >=, so each page resumes at the next
		        // unprinted line number. This assumes fiImpLin runs consecutively from 1.
		        piLinYaImp=1;
		        int contPags = 0;
		        if (piXXPags > 1){
		        	for (int j = 0; j < piXXPags-1; j++) {
		        		contPags ++;
		        		// Añade la cabecera
		        		document.add(CABPDF(contPags));
		        		// Cuerpo de la factura
						cursor = database.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin",null);
						if (cursor.moveToFirst()) {
							int cont = 0;
							do {
								if (cursor.getInt(1)>= piLinYaImp) {
									String entrada;
									
									// An 'M' row whose fcImpT1 is "13" is written as one text row
									// from fcImpT2. All other rows go to LINEAPDF.
									if (cursor.getString(4).trim().equals("13")&& cursor.getString(0).trim().equals("M")) {
										entrada = cursor.getString(5).trim();
										document.add(Cuerpogasoleos(entrada));
										piLinYaImp++;
									}else {
										String tot1 = cursor.getString(4).trim();
										String tot2 = cursor.getString(5).trim();
										// The third argument takes fcImpT4 and the fourth takes
										// fcImpT3, in that order.
										String tot3 = cursor.getString(7).trim();
										String tot4 = cursor.getString(6).trim();
										String tot5 = cursor.getString(8).trim();
										String tot6 = cursor.getString(9).trim();
										String tot7 = cursor.getString(10).trim();
										String tot8 = cursor.getString(11).trim();
										document.add(LINEAPDF (tot1, tot2, tot3, tot4, tot5, tot6, tot7, tot8));
										piLinYaImp++;
									}
									cont ++;
								}								
							}  while (cursor.moveToNext() && cont<XXlinPag);
						}
						cursor.close();				
						
						// Si es la última página imprime también los pies
						if (XXlinUltPag==0 && contPags==piXXPags-1){
	        		        String Alfalinea="";

							// A pcFValorada of "0" omits the footer titles.
							if (!pcFValorada.trim().equals("0")) {
			        			document.add(new Paragraph(" "));
			        			document.add(TITUPIEPDF());
							}
	        		        // If several rows match, the last one wins. If none match, Alfalinea
	        		        // stays empty.
	        		        cursor = database.rawQuery("SELECT fcImpT1, fcImpT2 FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1",null);
	        		        if (cursor.moveToFirst()) {
	        		        	do {
	        		        		Alfalinea = cursor.getString(0).trim();
	        		        	} while (cursor.moveToNext());
	        		        }
	        		        cursor.close();
	        		        cursor = database.rawQuery("SELECT fcImpTip, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9 FROM TmpImp WHERE TmpImp.fcImpTip = 'Q'ORDER BY fcImpTip, fiImpLin",null);
	        		        if (cursor.moveToFirst()) {
	        		        	int cont = 0;
	        		        	do {
	        		        	    String Alfabase = "";
	        		        	    // Solo imprime una vez el pie alfabético
	        		        	    if (cont==0) {
	        		        	    	Alfabase = Alfalinea ;
	        		        	    }
	        		        	    document.add(PIEPDF (cursor.getString(1).trim(), cursor.getString(2).trim(), cursor.getString(3).trim(), cursor.getString(4).trim(), cursor.getString(5).trim(), cursor.getString(6).trim(), cursor.getString(7).trim(), Alfabase));
	        		        	    cont++;
	        		        	} while (cursor.moveToNext());
	        		        }       
	        		        cursor.close();   
						}else{
							// Salto de página							
							document.newPage();
						}

		        	}
		        }
		        
		        // imprime la última página en el caso que no llegue a XXlinPag			
				if (XXlinUltPag!=0) {	
					contPags++;
					document.add(CABPDF(contPags));
					cursor = database.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin",null);
					if (cursor.moveToFirst()) {
						int cont = 0;
						do {
							if (cursor.getInt(1)>= piLinYaImp) {
								String entrada;
								
								if (cursor.getString(4).trim().equals("13")&& cursor.getString(0).trim().equals("M")) {
									entrada = cursor.getString(5).trim();
									document.add(Cuerpogasoleos(entrada));
									piLinYaImp++;
									cont ++;
								} else {
									String tot1 = cursor.getString(4).trim();
									String tot2 = cursor.getString(5).trim();
									String tot3 = cursor.getString(7).trim();
									String tot4 = cursor.getString(6).trim();
									String tot5 = cursor.getString(8).trim();
									String tot6 = cursor.getString(9).trim();
									String tot7 = cursor.getString(10).trim();
									String tot8 = cursor.getString(11).trim();
									document.add(LINEAPDF (tot1, tot2, tot3, tot4, tot5, tot6, tot7, tot8));
									piLinYaImp++;

									cont ++;
								}
								
							}								
						} while (cursor.moveToNext() && cont <XXlinUltPag+1);
					}
					cursor.close();
					// Rellena con líneas en blanco para imprimir los pies al final de la factura	
					int nAlturaPies = 15;
					// Pads with 15 minus the last page's line count so the footers land near the
					// bottom. Example: 10 lines adds 5 blanks; 15 or more adds none.
					for (int j = 0; j < (nAlturaPies-XXlinUltPag); j++){
						document.add(new Paragraph(" "));	
					}
	                String	Alfatit ="";
					// Imprime una línea con el texto de la formulación
					cursor = database.rawQuery("SELECT fcImpTx FROM TmpImp WHERE TmpImp.fcImpTip = 'N' AND TmpImp.fcImpTx LIKE '%En esta%'",null);
					if (cursor.moveToFirst()) {
						do {
							Alfatit = cursor.getString(0).trim();
						} while (cursor.moveToNext());
					}
					if (!Alfatit.equalsIgnoreCase("")){
						Paragraph p = new Paragraph();
						p.add(new Phrase(Alfatit, arial15));
						document.add(p);
						document.add(new Paragraph(" "));
					}	
					
					if (!pcFValorada.trim().equals("0")) {
						document.add(TITUPIEPDF());						
					}
					
					// Si no hay pie alfabético se conserva el texto anterior
	                String Alfalinea = Alfatit;
					cursor = database.rawQuery("SELECT fcImpT1, fcImpT2 FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1",null);
					if (cursor.moveToFirst()) {
						do {
							Alfalinea = cursor.getString(0).trim();
						} while (cursor.moveToNext());
					}
					
					cursor.close();
					cursor = database.rawQuery("SELECT fcImpTip, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9 FROM TmpImp WHERE TmpImp.fcImpTip = 'Q'ORDER BY fcImpTip, fiImpLin",null);
					if (cursor.moveToFirst()) {
						int cont = 0;
						do {
						    String Alfabase = "";
						    // Solo imprime una vez el pie alfabético
						    if (cont==0) {
						    	Alfabase = Alfalinea ;
						    }
						    document.add(PIEPDF (cursor.getString(1).trim(), cursor.getString(2).trim(), cursor.getString(3).trim(), cursor.getString(4).trim(), cursor.getString(5).trim(), cursor.getString(6).trim(), cursor.getString(7).trim(), Alfabase));
						    cont++;
						} while (cursor.moveToNext());
					}       
					cursor.close();  
					try {

						// A missing footer image is skipped without an error.
						document.add(ImgPiePDF(1));
					}catch (FileNotFoundException e){
      	
					}
				}				

		        // Cierre del documento
		        document.close();
		        return 0;
			} catch (FileNotFoundException e) {
				// Errors are reported, and the null result keeps onPostExecute from sending or opening the file.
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
		protected void onPostExecute(Integer result) {
			progress.dismiss();	
			database.close();

			// Copia para WhatsApp, envía por email o abre el PDF; a PDF that failed (result
			// null, its error already posted) goes nowhere.
			if (result == null) {
			} else if (plWhatsapp) {
				pcCarpetaDest = MdShared.RutaBD(getApplicationContext())+"Files/";
				File ficherofolder = new File(String.valueOf(pcCarpetaDest));
				if (!ficherofolder.exists()){
					ficherofolder.mkdirs();							
				}								
				if (pcCarpetaDest != null){
					new CrearCopiaFichero().execute();

				}				
			} else if (!plBtPDF) {
				EnviarEmail();
			}else {
				AbrirPDF();
			}
			// Reset so the next PDF defaults to email or opening unless it is set again.
			plWhatsapp = false;
			
		}
			
	}	

	/**
	 * An empty value means no error. Any text here blocks printing and is shown to the user after
	 * the task ends.
	 */
	private String pcERROR_MENS = "";
	
	/**
	 * Must already be open before ImprimiendoBT2 runs. A null stream throws NullPointerException
	 * on the first write, which becomes code 7.
	 */
	OutputStream mmOutputStream;

    // Impresion por ESC/POS con logo previo en CPCL
    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer>
    {
        private SQLiteDatabase dbT;
        private GestorBD myBBTAdapter;

        @Override
        protected void onPreExecute()
        {
            // onPreExecute runs on the UI thread, so progress must be created before the task is
            // executed. The dialog cannot be cancelled while printing.
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... urls)
        {
            String lcCond = "";
            int xx, ll;
            String lcTxLin, lcLinImp, lcTiLi;

            // New printer objects on each run. CPCL sends only the logo, and ESC/POS sends all the
            // text.
            escposPrinter = new ESCPOSPrinter();
            cpclPrinter = new CPCLPrinter();

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try
            {
                // An earlier stage that left a message here skips the whole print, and
                // onPostExecute then reports that message.
                if (pcERROR_MENS.trim().equals(""))
                {
                    //Logo en CPCL
                    Retardo(piRetardoBT);
                    // Reset on every run, because the 'L'/'M' pass below compares line numbers
                    // against it.
                    piLinYaImp = 0;
                    cpclPrinter.setForm(0, 200, 100, 350, 1);
                    cpclPrinter.setMedia(2);
                    // The logo is read from a fixed path on external storage.
                    cpclPrinter.printBitmap("//sdcard//Download//MiBaseDeDatos//logo.bmp", 1, 1);
                    cpclPrinter.printForm();

                    // Header rows print in type order C, D, F, and within each type by line
                    // number.
                    Cursor lrRg1 = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin", null);
                    boolean lrIr = lrRg1.moveToFirst();
                    if (lrIr)
                    {
                        do
                        {
                            xx = lrRg1.getInt(1);
                            lcTxLin = lrRg1.getString(3);

                            lcTiLi = lrRg1.getString(0).trim();

                            // This path appends a newline to every line. The stream path writes
                            // fcImpTx exactly as stored.
                            lcLinImp = lcTxLin+"\n";

                            lcCond = lrRg1.getString(2);
                            // A NULL fcImpCond comes back from the cursor as null, so trim()
                            // throws and the run ends as code 7. 'd' rows go out unconverted, 's'
                            // rows get a separator line after them, and any other value prints
                            // converted.
                            if (lcCond.trim().equals("d"))
                            {
                                ll = lcLinImp.length();
                                escposPrinter.printNormal(lcLinImp);
                            }
                            else
                            {
                                if (lcCond.trim().equals("s"))
                                {
                                    // ISOESP is applied only in this header pass. The line and
                                    // body passes send fcImpTx as stored.
                                    lcLinImp = ISOESP(lcLinImp);
                                    escposPrinter.printNormal(lcLinImp);
                                    // One space, 46 dashes and one space make 48 characters, the
                                    // same width as the blank lines below. No newline is added
                                    // here.
                                    lcLinImp = " " + MdShared.Repite("-", 46) + " ";
                                    escposPrinter.printNormal(lcLinImp);
                                }
                                else
                                {
                                    lcLinImp = ISOESP(lcLinImp);
                                    ll = lcLinImp.length();
                                    escposPrinter.printNormal(lcLinImp);
                                }
                            }
                            // piRetardoBTli is an Integer, so a null value throws
                            // NullPointerException on unboxing and ends the run as error code 7.
                            if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                        } while (lrRg1.moveToNext()); //Del while
                    } //ir
                    lrRg1.close();

                    //Linea
                    lrRg1 = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin", null);
                    lrIr = lrRg1.moveToFirst();
                    if (lrIr)
                    {
                        do
                        {
                            // Only rows whose line number exceeds the count printed so far in this
                            // pass are sent, and the count rises by one per printed row. Because
                            // rows come sorted by type and then number, 'L' rows 1 and 2 leave the
                            // count at 2, so of 'M' rows 1, 2 and 3 only row 3 prints.
                            if (lrRg1.getInt(1) > piLinYaImp)
                            {
                                lcLinImp = lrRg1.getString(3)+"\n";
                                lcCond = lrRg1.getString(2);
                                if (lcCond.trim().equals("d"))
                                {
                                    ll = lcLinImp.length();
                                    escposPrinter.printNormal(lcLinImp);
                                }
                                else
                                {
                                    if (lcCond.trim().equals("s"))
                                    {
                                        ll = lcLinImp.length();
                                        escposPrinter.printNormal(lcLinImp);
                                        lcLinImp = " " + MdShared.Repite("-", 46) + " ";
                                        escposPrinter.printNormal(lcLinImp);
                                    }
                                    else
                                    {
                                        ll = lcLinImp.length();
                                        escposPrinter.printNormal(lcLinImp);
                                    }
                                }
                                piLinYaImp = piLinYaImp+1;
                                if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                                lrRg1.getFloat(4);
                            }
                        } while (lrRg1.moveToNext());
                    }
                    lrRg1.close();

                    //Cuerpo, Pie e Ivas
                    Retardo(piRetardoBT);
                    // Sorting by type puts 'N' rows ahead of 'P' to 'X', so 'N' lines come out
                    // first in this block.
                    lrRg1 = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'ORDER BY fcImpTip, fiImpLin", null);
                    lrIr = lrRg1.moveToFirst();
                    if (lrIr)
                    {
                        do
                        {
                            lcLinImp = lrRg1.getString(3)+"\n";
                            lcCond = lrRg1.getString(2);
                            if (lcCond.trim().equals("d"))
                            {
                                // In the body, a 'd' row numbered 0 is preceded by a 48-space
                                // blank line.
                                if (lrRg1.getInt(1)== 0)
                                {
                                    escposPrinter.printNormal(MdShared.Repite(" ", 48)+"\n");
                                }
                                escposPrinter.printNormal(lcLinImp);
                            }
                            else
                            {
                                if (lcCond.trim().equals("s"))
                                {
                                    ll = lcLinImp.length();
                                    escposPrinter.printNormal(lcLinImp);
                                    lcLinImp = " " + MdShared.Repite("-", 46) + " ";
                                    escposPrinter.printNormal(lcLinImp);
                                    // Only 's' rows of type 'X' get an extra blank line after
                                    // their separator.
                                    if (lrRg1.getString(0).equals("X"))
                                    {
                                        lcLinImp = MdShared.Repite(" ", 48)+"\n";
                                        escposPrinter.printNormal(lcLinImp);
                                    }
                                }
                                else
                                {
                                    ll = lcLinImp.length();
                                    escposPrinter.printNormal(lcLinImp);
                                }
                            }
                        } while (lrRg1.moveToNext());
                    }
                    lrRg1.close();

                    // Two blank lines and four line feeds move the last text past the cutter
                    // before the cut.
                    lcLinImp = MdShared.Repite(" ", 48);
                    escposPrinter.printNormal(lcLinImp);
                    escposPrinter.printNormal(lcLinImp);
                    escposPrinter.lineFeed(4);
                    //Le meto el corte
                    escposPrinter.cutPaper();

                    // Set only when every pass finishes. An exception leaves it unchanged.
                    plImprimiendo = true;

                } //if (pcERROR_MENS.trim().equals(""))
            } //Del try
            catch (java.lang.NullPointerException ex)
            {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            }
            catch (Exception ex)
            {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            }
            // Always null. The outcome travels in piERROR_CODE and pcERROR_MENS, not in the
            // result.
            return null;
        } //Del doInBackground

        @Override
        protected void onPostExecute(Integer result)
        {
            String lcOrOper = "";
            Retardo(piRetardoBT);

            progress.dismiss();

            // Codes 3 to 6 and 9 come from other stages. Any other code leaves the label empty,
            // but the dialog still appears whenever a message is set.
            switch (piERROR_CODE)
            {
                case 3 :
                case 4 : lcOrOper = "(Buscando dispositivo)";
                    break;
                case 5 :
                case 6 : lcOrOper = "(Abriendo dispositivo)";
                    break;
                case 7 :
                case 8 : lcOrOper = "(Imprimiendo en dispositivo)";
                    break;
                case 9 : lcOrOper = "(Cerrando dispositivo)";
                    break;
            } //switch (piERROR_CODE)
            if (!pcERROR_MENS.trim().equals(""))
            {
                AvisoSale("ERROR IMPRESION", lcOrOper, pcERROR_MENS);
            }

        } //Del onPostExecute

    } //De la clase ImprimiendoBT3

    // Impresion escribiendo directamente en el flujo de salida
    private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer>
    {
        private SQLiteDatabase dbT;
        private GestorBD myBBTAdapter;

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
        protected Integer doInBackground(String... urls)
        {
            String lcCond = "";
            int xx, ll;
            String lcTxLin, lcLinImp, lcTiLi;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try
            {
                if (pcERROR_MENS.trim().equals(""))
                {
                    Retardo(piRetardoBT);

                    piLinYaImp = 0;
                    Cursor lrRg1 = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin", null);
                    boolean lrIr = lrRg1.moveToFirst();
                    if (lrIr)
                    {
                        do
                        {
                            xx = lrRg1.getInt(1);
                            lcTxLin = lrRg1.getString(3);
                            lcTiLi = lrRg1.getString(0).trim();

                            // No newline is added, so line breaks must already be in fcImpTx.
                            lcLinImp = lcTxLin;
                            lcCond = lrRg1.getString(2);
                            if (lcCond.trim().equals("d"))
                            {
                                ll = lcLinImp.length();
                                // getBytes() encodes with the platform default charset.
                                mmOutputStream.write(lcLinImp.getBytes());
                            }
                            else
                            {
                                if (lcCond.trim().equals("s"))
                                {
                                    Font lsNeg = new Font();
                                    lsNeg.setStyle(Font.BOLD | Font.UNDERLINE);
                                    lcLinImp = ISOESP(lcLinImp);
                                    mmOutputStream.write(lcLinImp.getBytes());
                                    lcLinImp = " " + MdShared.Repite("-", 46) + " ";
                                    mmOutputStream.write(lcLinImp.getBytes());
                                }
                                else
                                {
                                    lcLinImp = ISOESP(lcLinImp);
                                    ll = lcLinImp.length();
                                    mmOutputStream.write(lcLinImp.getBytes());
                                }
                            }
                            if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                        } while (lrRg1.moveToNext()); //Del while
                    } //ir
                    lrRg1.close();

                    //Linea
                    lrRg1 = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin", null);
                    // Same skip rule as in ImprimiendoBT3: a row prints only when its number
                    // exceeds the count already printed in this pass.
                    lrIr = lrRg1.moveToFirst();
                    if (lrIr)
                    {
                        do
                        {
                            if (lrRg1.getInt(1) > piLinYaImp)
                            {
                                lcLinImp = lrRg1.getString(3);
                                lcCond = lrRg1.getString(2);
                                if (lcCond.trim().equals("d"))
                                {
                                    ll = lcLinImp.length();
                                    mmOutputStream.write(lcLinImp.getBytes());
                                }
                                else
                                {
                                    if (lcCond.trim().equals("s"))
                                    {
                                        ll = lcLinImp.length();
                                        mmOutputStream.write(lcLinImp.getBytes());
                                        lcLinImp = " " + MdShared.Repite("-", 46) + " ";
                                        mmOutputStream.write(lcLinImp.getBytes());
                                    }
                                    else
                                    {
                                        ll = lcLinImp.length();
                                        mmOutputStream.write(lcLinImp.getBytes());
                                    }
                                }
                                // Counts printed rows, not line numbers, so the skip test works as
                                // described only when numbers run 1, 2, 3 without gaps within each
                                // type.
                                piLinYaImp = piLinYaImp+1;
                                if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                                lrRg1.getFloat(4);
                            }
                        } while (lrRg1.moveToNext());
                    }
                    lrRg1.close();

                    //Cuerpo, Pie e Ivas
                    Retardo(piRetardoBT);
                    lrRg1 = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'ORDER BY fcImpTip, fiImpLin", null);
                    lrIr = lrRg1.moveToFirst();
                    if (lrIr)
                    {
                        do
                        {
                            lcLinImp = lrRg1.getString(3);
                            lcCond = lrRg1.getString(2);
                            if (lcCond.trim().equals("d"))
                            {
                                ll = lcLinImp.length();
                                mmOutputStream.write(lcLinImp.getBytes());
                            }
                            else
                            {
                                if (lcCond.trim().equals("s"))
                                {
                                    ll = lcLinImp.length();
                                    mmOutputStream.write(lcLinImp.getBytes());
                                    lcLinImp = " " + MdShared.Repite("-", 46) + " ";
                                    mmOutputStream.write(lcLinImp.getBytes());
                                }
                                else
                                {
                                    ll = lcLinImp.length();
                                    mmOutputStream.write(lcLinImp.getBytes());
                                }
                            }
                        } while (lrRg1.moveToNext());
                    }
                    lrRg1.close();
                    lcLinImp = MdShared.Repite(" ", 48);
                    mmOutputStream.write(lcLinImp.getBytes());
                    mmOutputStream.write(lcLinImp.getBytes());
                    // Only the stream path sets plEmpieza. Both flags are set only after all three
                    // passes complete.
                    plEmpieza = true;
                    plImprimiendo = true;
                } //if (pcERROR_MENS.trim().equals(""))
            } //Del try
            catch (java.lang.NullPointerException ex)
            {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            }
            catch (Exception ex)
            {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            }
            return null;
        } //Del doInBackground

        @Override
        protected void onPostExecute(Integer result)
        {
            String lcOrOper = "";
            Retardo(piRetardoBT);

            switch (piERROR_CODE)
            {
                case 3 :
                case 4 : lcOrOper = "(Buscando dispositivo)";
                    break;
                case 5 :
                case 6 : lcOrOper = "(Abriendo dispositivo)";
                    break;
                case 7 :
                case 8 : lcOrOper = "(Imprimiendo en dispositivo)";
                    break;
                case 9 : lcOrOper = "(Cerrando dispositivo)";
                    break;
            } //switch (piERROR_CODE)
            if (!pcERROR_MENS.trim().equals(""))
            {
                AvisoSale("ERROR IMPRESION", lcOrOper, pcERROR_MENS);
            }

        } //Del onPostExecute

    } //De la clase ImprimiendoBT2

    /* copias del documento */
    private boolean plPrimeracopia = false;
    /**
     * Detail rows already sent in the current run, shared by all its pages; each run resets it to
     * 0 before the first row.
     */
    private int piLinYaImp;

    /**
     * Lines per sheet, used to feed to the end of each page.
     */
    private int piXXPapel;
    /**
     * piHuecoP and piHuecoG are compared with each page's line count to choose between padding and
     * the "Suma y Sigue" line.
     */
    private int piHuecoP = 0;

    /**
     * Single-run variant: headers, every detail row and the footer, then two lines of 60 blanks.
     * It has no pages, page numbers or carry lines, and 's' rows are followed by a 60-dash line.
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
        protected Integer doInBackground(String... params) {

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try {

                // Nothing is printed if an earlier step (search, open, load) already left a
                // message; onPostExecute then shows that message.
                if (pcERROR_MENS.trim().equals("")) {

                    // Pauses piRetardoBT before the first write; piRetardoBTli, when non-zero,
                    // paces each following line.
                    Retardo(piRetardoBT);

                    piLinYaImp = 0;

                    /* Cabeceras */
                    Cursor cCabecs = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                            "WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' " +
                            "ORDER BY fcImpTip, fiImpLin", null);
                    if (cCabecs.moveToFirst()) {
                        do {
                            int liLin = cCabecs.getInt(1);
                            String lcTexto = cCabecs.getString(3);

                            boolean lcTip2 = (liLin == 8);
                            if (lcTip2 & cCabecs.getString(0).trim().equals("C")) {
                                lcTexto = lcTexto + "";
                            }

                            int liLon = lcTexto.length();

                            // In this variant, 'd' header rows are written without ISOESP; 's' and
                            // plain rows go through ISOESP first.
                            if (cCabecs.getString(2).trim().equals("d")) {
                                lcTexto = lcTexto + "\n";
                                mmOutputStream.write(lcTexto.getBytes());
                            } else if (cCabecs.getString(2).trim().equals("s")) {  /* Subrayado */
                                Font fuente = new Font();
                                fuente.setStyle(Font.BOLD | Font.UNDERLINE);
                                lcTexto = ISOESP(lcTexto) + "\n";
                                mmOutputStream.write(lcTexto.getBytes());
                                lcTexto = MdShared.Repite("-", 60) + "\n";
                                mmOutputStream.write(lcTexto.getBytes());
                            } else {
                                lcTexto = ISOESP(lcTexto);
                                liLon = lcTexto.length();
                                lcTexto = lcTexto + "\n";
                                mmOutputStream.write(lcTexto.getBytes());

                            }
                            if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                        } while (cCabecs.moveToNext());
                    }
                    cCabecs.close();

                    /* Lineas detalle */
                    Cursor cLineas = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                            "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' " +
                            "ORDER BY fcImpTip, fiImpLin", null);
                    if (cLineas.moveToFirst()) {
                        do {
                            if ((cLineas.getInt(1)) > piLinYaImp) {
                                String lcTexto = cLineas.getString(3) + "\n";
                                String lcCond = cLineas.getString(2);
                                if (lcCond.trim().equals("d")) {
                                    int liLon = lcTexto.length();
                                    mmOutputStream.write(lcTexto.getBytes());
                                } else if (lcCond.trim().equals("s")) {
                                    int liLon = lcTexto.length();
                                    mmOutputStream.write(lcTexto.getBytes());
                                    lcTexto = MdShared.Repite("-", 60) + "\n";
                                    mmOutputStream.write(lcTexto.getBytes());

                                } else {
                                    int liLon = lcTexto.length();
                                    mmOutputStream.write(lcTexto.getBytes());
                                }
                                piLinYaImp = piLinYaImp + 1;
                                if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                                cLineas.getFloat(4);
                            }
                        } while (cLineas.moveToNext());
                    }
                    cLineas.close();

                    /* Pie del documento */
                    Retardo(piRetardoBT);

                    Cursor cPies = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                            "WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' " +
                            "OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' " +
                            "OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'" +
                            "ORDER BY fcImpTip, fiImpLin", null);
                    if (cPies.moveToFirst()) {

                        do {

                            String lcTexto = cPies.getString(3) + "\n";
                            String lcCond = cPies.getString(2);

                            if (lcCond.trim().equals("d")) {
                                // write(int) sends a single byte, the low 8 bits of the value.
                                mmOutputStream.write(0x1F);
                                // Footer 'd' rows containing TOTAL get their blank line before the
                                // text; the others get it after.
                                if (lcTexto.contains("TOTAL")) {
                                    mmOutputStream.write("\n".getBytes());
                                    int liLon = lcTexto.length();
                                    mmOutputStream.write(lcTexto.getBytes());
                                } else {
                                    int liLon = lcTexto.length();
                                    mmOutputStream.write(lcTexto.getBytes());
                                    mmOutputStream.write("\n".getBytes());
                                }

                            } else if (lcCond.trim().equals("s")) {
                                int liLon = lcTexto.length();
                                mmOutputStream.write(lcTexto.getBytes());
                                lcTexto = MdShared.Repite("-", 60) + "\n";
                                mmOutputStream.write(lcTexto.getBytes());
                            } else {
                                int liLon = lcTexto.length();
                                mmOutputStream.write(lcTexto.getBytes());
                            }

                        } while (cPies.moveToNext());

                    }
                    cPies.close();
                    String lcTexto = MdShared.Repite(" ", 60) + "\n";
                    mmOutputStream.write(lcTexto.getBytes());
                    mmOutputStream.write(lcTexto.getBytes());
                    // plEmpieza and plImprimiendo become true only when the whole document was
                    // written without an exception.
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
        protected void onPostExecute(Integer result) {

            // Runs on the UI thread, so this Retardo holds the screen for piRetardoBT before any
            // message appears.
            Retardo(piRetardoBT);
            String lcMens = pcERROR_MENS;
            String lcModo = "";

            switch (piERROR_CODE) {

                case 3:
                    lcModo = "(Buscando dispositivo)";
                    break;
                case 4:
                    lcModo = "(Buscando dispositivo)";
                    break;
                case 5:
                    lcModo = "(Abriendo dispositivo)";
                    break;
                case 6:
                    lcModo = "(Abriendo dispositivo)";
                    break;
                case 7:
                    lcModo = "(Imprimiendo en dispositivo)";
                    break;
                case 8:
                    lcModo = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcModo = "(Cerrando dispositivo)";
                    break;
            }

            // Only a non-empty message triggers AvisoSale; an error code with an empty message
            // shows nothing.
            if (!lcMens.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", lcModo, lcMens);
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
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try {

                if (pcERROR_MENS.trim().equals("")) {

                    Retardo(piRetardoBT);

                    int liPagina;
                    int liLineaI;
                    float lfDiferencia = (float) 0;
                    piLinYaImp = 0;

                    liPagina = 0;
                    // Each non-zero entry of piLinporPag is one page holding that many detail
                    // lines. Zero entries are skipped without ending the loop, and liPagina counts
                    // only the non-zero ones.
                    for (int i = 0; i < 50; i++) {

                        if (piLinporPag[i] != 0) {

                            liPagina = liPagina + 1;

                            /* Cabeceras */
                            Cursor cCabecs = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                                    "WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' " +
                                    "ORDER BY fcImpTip, fiImpLin", null);
                            liLineaI = 0;
                            if (cCabecs.moveToFirst()) {
                                do {
                                    int liLin = cCabecs.getInt(1);
                                    String lcTexto = cCabecs.getString(3);
                                    if (!plGasoleos) {
                                        boolean lcTip2 = (liLin == 8);
                                        if (lcTip2 & cCabecs.getString(0).trim().equals("C")) {
                                            lcTexto = lcTexto + "Pag:" + String.format(Locale.getDefault(), "%02d", liPagina);
                                        }
                                    }
                                    lcTexto = lcTexto + "\n";
                                    String lcCond = cCabecs.getString(2);

                                    if (lcCond.trim().equals("d")) {
                                        // Each on/off pair wraps exactly one write, so the next
                                        // row always starts with the pair closed.
                                        pDOBLESI();
                                        mmOutputStream.write(lcTexto.getBytes());
                                        pDOBLENO();
                                    } else if (lcCond.trim().equals("s")) {  /* Subrayado */
                                        pSUBRASI();
                                        lcTexto = ISOESP(lcTexto);
                                        mmOutputStream.write(lcTexto.getBytes());
                                        pSUBRANO();
                                    } else {
                                        lcTexto = ISOESP(lcTexto);
                                        mmOutputStream.write(lcTexto.getBytes());
                                    }
                                    liLineaI = liLineaI + 1;
                                    if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                                } while (cCabecs.moveToNext());
                            }
                            cCabecs.close();

                            /* Lineas detalle */
                            Cursor cLineas = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo,fcImpT1, fcImpT2 FROM TmpImp " +
                                    "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' " +
                                    "ORDER BY fcImpTip, fiImpLin", null);
                            if (cLineas.moveToFirst()) {

                                int liLin;

                                liLin = 0;
                                do {
                                    // Every page re-reads all detail rows and skips those whose
                                    // fiImpLin is not above piLinYaImp. Since piLinYaImp is a
                                    // count of rows printed, not the last number seen, rows must
                                    // be numbered 1, 2, 3… across the whole document. With 5 rows
                                    // already printed, a row numbered 3 is skipped.
                                    if ((cLineas.getInt(1)) > piLinYaImp) {
                                        String lcTexto = cLineas.getString(3);
                                        String lcTipo = cLineas.getString(5);
                                        // Rows whose fcImpT1 is "13" get no newline here; the 's'
                                        // and plain branches add their own, framed by 13 leading
                                        // and 10 trailing blanks. A null fcImpT1 throws here and
                                        // ends printing with code 7.
                                        if (!lcTipo.trim().equals("13")) lcTexto = lcTexto + "\n";
                                        String lcCond = cLineas.getString(2);

                                        if (lcCond.trim().equals("d")) {
                                            pDOBLESI();
                                            mmOutputStream.write(lcTexto.getBytes());
                                            pDOBLENO();
                                        } else if (lcCond.trim().equals("s")) {

                                            if (cLineas.getString(5).trim().equals("13") && cLineas.getString(0).trim().equals("M")) {
                                                // 13 blanks, a 29-column underlined cell and 10
                                                // blanks make a 52-column row, with the underline
                                                // limited to the text cell.
                                                String lcBlancos = MdShared.RPAD(" ", 13);
                                                mmOutputStream.write(lcBlancos.getBytes());
                                                pSUBRASI();
                                                String lcSubCol = MdShared.RPAD(cLineas.getString(3), 29);
                                                mmOutputStream.write(lcSubCol.getBytes());
                                                pSUBRANO();
                                                lcBlancos = MdShared.RPAD(" ", 10) + "\n";
                                                mmOutputStream.write(lcBlancos.getBytes());
                                            } else {
                                                pSUBRASI();
                                                mmOutputStream.write(lcTexto.getBytes());
                                                pSUBRANO();
                                            }
                                        } else {
                                            if (cLineas.getString(5).trim().equals("13")) {
                                                lcTexto = MdShared.RPAD("", 13) + lcTexto + MdShared.RPAD("", 10);
                                                lcTexto = lcTexto + "\n";
                                            }
                                            mmOutputStream.write(lcTexto.getBytes());
                                        }
                                        piLinYaImp = piLinYaImp + 1;
                                        liLin = liLin + 1;
                                        liLineaI = liLineaI + 1;
                                        if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                                        lfDiferencia = lfDiferencia + cLineas.getFloat(4);

                                    }
                                } while (cLineas.moveToNext() && liLin < piLinporPag[i]);
                            }
                            cLineas.close();

                            // A page that filled exactly piHuecoG lines gets a "Suma y Sigue"
                            // carry line. So does a page of exactly piHuecoP lines with more pages
                            // to follow. Any other page is padded with piHuecoP minus its line
                            // count; for example, piHuecoP 40 and a last page of 25 lines gives
                            // pSALTA(15).
                            if (piLinporPag[i] == piHuecoG) /* Suma y sigue */ {
                                // lfDiferencia lives outside the page loop, so the carried figure
                                // is the running sum of fdImpo over every page printed so far, not
                                // just this one.
                                String lcTexto = " Suma y Sigue " + fFormataImp(lfDiferencia, 5, 2);
                                // Right-aligns the carry line against column 59. The leading space
                                // of lcTexto is counted in the padding and then dropped by trim.
                                lcTexto = MdShared.Repite(" ", 59 - lcTexto.length()) + lcTexto.trim();
                                mmOutputStream.write(lcTexto.getBytes());
                                // No newline is written after the carry line; liLineaI counts the
                                // text and pSALTA(1) together as one line.
                                pSALTA(1);
                                liLineaI = liLineaI + 1;
                            } else if (piLinporPag[i] != piHuecoP || piLinporPag[i + 1] == 0) {
                                if (piHuecoP - piLinporPag[i] != 0) {
                                    pSALTA(piHuecoP - piLinporPag[i]);
                                    liLineaI = liLineaI + piHuecoP - piLinporPag[i];
                                }
                            } else {  /* Suma y sigue */

                                String lcTexto = " Suma y Sigue " + fFormataImp(lfDiferencia, 5, 2);
                                lcTexto = MdShared.Repite(" ", 59 - lcTexto.length()) + lcTexto.trim();
                                mmOutputStream.write(lcTexto.getBytes());
                                pSALTA(1);
                                liLineaI = liLineaI + 1;
                            }

                            /* Pie del documento */
                            if (piLinporPag[i + 1] == 0) {
                                Retardo(piRetardoBT);

                                Cursor cPies = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                                        "WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' " +
                                        "OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' " +
                                        "OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'" +
                                        "ORDER BY fcImpTip, fiImpLin", null);
                                if (cPies.moveToFirst()) {
                                    do {

                                        String lcTexto = cPies.getString(3) + "\n";
                                        String lcCond = cPies.getString(2);

                                        if (lcCond.trim().equals("d")) {
                                            pDOBLESI();
                                            mmOutputStream.write(lcTexto.getBytes());
                                            pDOBLENO();
                                        } else if (lcCond.trim().equals("s")) {
                                            pSUBRASI();
                                            mmOutputStream.write(lcTexto.getBytes());
                                            pSUBRANO();
                                        } else {
                                            mmOutputStream.write(lcTexto.getBytes());
                                        }

                                        liLineaI = liLineaI + 1;

                                    } while (cPies.moveToNext());

                                }
                                cPies.close();
                                // liLineaI has counted every header, detail, filler, carry and
                                // footer line of this page, so the feed covers the rest of the
                                // piXXPapel-line sheet. Example: piXXPapel 66 with 60 lines used
                                // gives pSALTAFINAL(6).
                                if (piXXPapel - liLineaI != 0) {
                                    Retardo(piRetardoBT);
                                    pSALTAFINAL(piXXPapel - liLineaI);
                                }
                            } else {
                                if (piXXPapel - liLineaI != 0) {
                                    Retardo(piRetardoBT);
                                    pSALTAFINAL(piXXPapel - liLineaI);
                                }
                            }
                        }
                    }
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
        protected void onPostExecute(Integer result) {

            Retardo(piRetardoBT);
            String lcMens = pcERROR_MENS;
            String lcModo = "";

            switch (piERROR_CODE) {
                case 3:
                    lcModo = "(Buscando dispositivo)";
                    break;
                case 4:
                    lcModo = "(Buscando dispositivo)";
                    break;
                case 5:
                    lcModo = "(Abriendo dispositivo)";
                    break;
                case 6:
                    lcModo = "(Abriendo dispositivo)";
                    break;
                case 7:
                    lcModo = "(Imprimiendo en dispositivo)";
                    break;
                case 8:
                    lcModo = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcModo = "(Cerrando dispositivo)";
                    break;
            }

            if (!lcMens.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", lcModo, lcMens);
            } else {
                try {
                    // The copy starts only after a print without error and only while
                    // plPrimeracopia is false. Anything copias1 throws is discarded.
                    if (!plPrimeracopia) {
                        iImpresora = 1;
                        copias1();
                    }
                } catch (Exception e) {
                }
            }

        }

    }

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
        protected Integer doInBackground(String... params) {
            try {

                // Codes 3 (no connection) and 4 (no device) also set pcERROR_MENS, as do
                // CargaDatos' load notices (see AvisoSale), which stops onPostExecute from starting
                // any print. Any other exception here is swallowed and sets no message, so
                // onPostExecute still goes on.
                if (plBT) {

                    plFind = findBT();

                    if (plFind) {

                        // Printer type 3 is taken as already open: openBT is not called and
                        // CargaDatos runs at once.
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
                } else if (plPDF || plWhatsapp) {

                    CargaDatos();
                }

            } catch (Exception ex) {
            }
            return null;
        }


        @Override
        protected void onPostExecute(Integer result) {
            try {

                progress2.dismiss();

                Retardo(piRetardoBT);
                String lcMens = pcERROR_MENS;
                String lcModo = "";

                switch (piERROR_CODE) {
                    case 3:
                        lcModo = "(Error en la conexion bluetooth)";
                        break;
                    case 4:
                        lcModo = "(Buscando dispositivo)";
                        break;
                    case 5:
                        lcModo = "(Abriendo dispositivo)";
                        break;
                    case 6:
                        lcModo = "(Abriendo dispositivo)";
                        break;
                    case 7:
                        lcModo = "(Imprimiendo en dispositivo)";
                        break;
                    case 8:
                        lcModo = "(Imprimiendo en dispositivo)";
                        break;
                    case 9:
                        lcModo = "(Cerrando dispositivo)";
                        break;
                }

                if (!lcMens.trim().equals("")) {
                    AvisoSale("ERROR IMPRESION", lcModo, lcMens);
                } else {

                    // Printing or PDF starts only when no message is set. Bluetooth takes
                    // precedence when it and PDF/WhatsApp are both on.
                    if (plBT) {
                        ImpresionBT();
                    } else if (plPDF || plWhatsapp) {         /* PDF */

                        new CreandoPDF().execute();

                    }

                    // plPDF and plBT are cleared only on this path; plWhatsapp keeps its value.
                    plPDF = false;
                    plBT = false;

                }
            } catch (Exception ex) {
            }

        }

    }
}
