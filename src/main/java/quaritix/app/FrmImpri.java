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

/**
 * Screen that outputs one document, an order or an albarán, to a Bluetooth printer, a PDF, email
 * or WhatsApp. It is the receive listener for the Epson printer so it can react when a print job
 * ends.
 */
public class FrmImpri extends Activity implements ReceiveListener
{
    public Context mContext;
    private String pcPDT;
    private String pcPDC;
    /**
     * These fields are static, so they are shared by every instance of this activity; opening a
     * second one overwrites the first one's document key.
     */
    private static int piCentro;
    private static String pcEmisor;
    private static String pcPedido;
    private static int piEjer;
    private static String pcSerie;
    private static float pdNumero;
    private String pcNomSerie;

    private int piAlbTer;
    private int piAlbEjer;
    private float pdAlbNum;
    private String pcAlbCodigo;
    private boolean plAlbaranCIR = false;

    private TextView tvTitu;
    private TextView tvPedido;
    private EditText etReceptor;
    private EditText etAsunto;
    private EditText etMensaje;
    private LinearLayout lyEmail;
    private Button btnEmail;
    private Button btnSalir;
    private ImageButton imgBT;
    private ImageButton imgEmail;
    private ImageButton imgPDF;
    private ImageButton imgwhats;
    private boolean plSD;
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private General oGeneral;
    private NEClientes oNECli;
    private GestorGeneral gestorGEN;
    private String pcDatosFirma;
    private String pcDatosPobFirma;
    private String pcShLicencia;
    private String pcTipoTRZ;

    private static final int DISCONNECT_INTERVAL = 500;

    private String pcCli;
    private int piDE;
    private String pcNomLogo;
    private String pcNomLogoPie;
    private String pcNomFac;
    private String pcCarpetaDest;
    private GestorCliente gestorCLI;
    private GestorNECli gestorNECLI;
    private Cliente oCliente;
    private PedidosCab oPedCab;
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
    private GestorArt gestorART;
    private GestorAlbCirCab gestorAlbCab;
    private GestorAlbCirLin gestorAlbLin;
    public GestorAlmaWWTRZ gestorALMAWWTRZ;
    private AlmaWWTRZ oAlmaWWTRZ;
    private GestorEntrega gestorENT;
    private Entrega oEntrega;
    private GestorSerie gestorSERIE;
    private Series oSerie;
    private GestorTmpImp gestorIMP;
    private int piDeciLin;
    private int piNCliDE;
    private int piComaCan;
    private int piComaPre;
    private int piComaDto;

    private int piTOTBultos;
    private float pdDtoG;
    private float pdTOTSUB;
    private float pdTOTAL;

    private Font arial;
    private Font arial15;
    private Font arial20;
    private Font arialSmall;

    private Integer piRetardoBT;
    private Integer piRetardoBTli;
    private Thread hThread;

    private boolean plResul = false;
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    private boolean plModFiscal = false;
    private boolean plOrdenImp = false;
    private int iImpresora = 0;
    /**
     * Fixed at 50 entries, like pcWL and piWLIN; an index of 50 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] piLinporPag = new int[50];
    private int piHuecoP = 0;
    private int piHuecoG = 0;
    private String pcDirEpson = "";

    /**
     * Static, so a single Epson printer object is shared by all instances of this screen.
     */
    public static Printer mPrinter = null;
    private Dialog customDialog = null;
    private Dialog customDialogCopias = null;
    private Dialog customDialogRGPD = null;
    private String pcFValorada = "1";
    private String pcDos = "0";

    private String pcWTITU = "";
    private String pcDocuCAB = "";
    private String pcTipoDoc = "";
    private boolean plSWFR = false;

    private boolean plPropios;
    private int piXXCab;
    private int piXXLin;
    private int piXXPie;
    private int piXXPapel;
    private int piXXLibre;
    private int piXXCorte;
    private int piUSUDes;
    private int piUSUCan;
    private int piUSUPre;
    private int piUSUCod;
    private int piUSUDto;
    private int piUSUTip;
    private int piUSUTipAgru;
    private int piUSULot;
    private int piUSUImp;
    private int piUSUAgru;
    private boolean plGasoleos = false;
    private boolean plUSUSepLog;
    private boolean plUSUSepDes;
    private boolean plUSUSepCan;
    private boolean plUSUSepPre;
    private boolean plUSUSepDto;
    private boolean plUSUSepTip;
    private boolean plUSUSepCod;
    private boolean plUSUDto;
    private boolean plUSUSepLot;
    private boolean plUSULotSub;
    private boolean plUSUResum;
    private boolean plUSUImpPress;
    private boolean plK419 = false;
    private int piLinYaImp;
    private String pcTXTCAB1 = "";
    private String pcTXTCAB2 = "";
    private String pcTXTCAB3 = "";
    private String pcTXTCAB4 = "";
    private String pcTXTCAB5 = "";
    private String pcTXTPIE1 = "";
    private String pcTXTPIE2 = "";
    private String pcTXTPIE3 = "";
    private String pcTXTPIE4 = "";
    private String pcTXTPIE5 = "";

    private boolean plDravalorGrande = false;
    private final String[] pcWL = new String[50];
    private final int[] piWLIN = new int[50];
    private ProgressDialog progress;
    private ProgressDialog progress2;
    private boolean plEmpieza = false;
    private boolean plOpen = false;
    private boolean plFind = false;
    private boolean plImprimiendo = false;
    private boolean plPDF = false;
    private boolean plWhatsapp = false;
    private boolean plPrimeracopia = false;
    private CPCLPrinter cpclPrinter;
    private BluetoothPort bluetoothPort;
    private ESCPOSPrinter escposPrinter;
    private boolean plBT = false;
    private boolean plBtPDF = false;
    private Handler handler = null;


    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    int counter;
    /**
     * Volatile so that a flag set on one thread is seen at once by a worker loop running on
     * another.
     */
    volatile boolean stopWorker;

    // Bluetooth printer name prefixes
    private static String[] pcTiposBT={"BT-PTR", "BT-200", "BT-100", "BT230", "BT220", "XXXXJ", "Mobile Printer", "MOVILGES RV003141", "PANBT260-V2", "PANBT260", "PANBT", "TM-P20", "SW_", "K419_6688"};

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

}
