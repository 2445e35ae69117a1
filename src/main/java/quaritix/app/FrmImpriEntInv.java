/*
 * Builds an inventory-entry listing from the Articulos and Inventa tables and sends it to a
 * Bluetooth receipt printer, a PDF file or an Excel sheet that can then be mailed. Each output
 * button sets its flag, loads the agent's column settings through CargaParametros and starts Hilo.
 * Hilo, on a worker thread, finds and opens the printer when one is needed and then runs
 * CargaDatos. CargaDatos writes header, line, lot and total rows into the temporary TmpImp table
 * through gestorIMP, adds up the amounts and, for Excel, copies the rows into arrTmp. When Hilo
 * finishes it starts one printer task chosen by printer type and device name, or CreandoPDF, both
 * of which read TmpImp back in line order, or writeExcel, which reads arrTmp; errors travel
 * through piERROR_CODE and pcERROR_MENS and end the screen through AvisoSale.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import com.itextpdf.text.Font;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorInventaTRZ;
import quaritix.bbdd.GestorTmpImpInv;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.TmpImp;
import android.widget.Toast;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.database.Cursor;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.os.AsyncTask;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Screen state is kept in fields that the UI thread, Hilo's worker thread, the Bluetooth listener
 * thread and the print and PDF tasks all share: the column flags and widths, the Bluetooth
 * objects, the running totals, and the error code and message. Methods must therefore run in the
 * order the buttons and Hilo impose, for example the parameters before the data load and the data
 * load before any output.
 */
public class FrmImpriEntInv extends Activity
{
    /**
     * Scratch reference to the last TmpImp built. CargaCUERPO1 and CargaCUERPO2 create one per row
     * for arrTmp, and writeExcel reassigns it while reading arrTmp back.
     */
    TmpImp oTmpImp;

    Context context = this;

	/**
	 * Folder returned by MdShared.RutaBD. It is set in onCreate only after the general data load
	 * succeeds, and it is joined with data.xls to give both pcNomExcel and mypath.
	 */
	static File directory;
	/**
	 * File that writeExcel overwrites. Because the field is static, every instance of this screen
	 * shares it, and the latest onCreate decides its value.
	 */
	static File mypath;

    /**
     * Created anew at the start of each ImprimiendoBT3 or ImprimiendoBT3_1 run. Those two tasks
     * print through this object rather than through mmOutputStream.
     */
    private ESCPOSPrinter escposPrinter;

    /**
     * General settings read by gestorGEN. onCreate takes from them the quantity and price
     * decimals, the lot mode and the agent code, and CargaParamLIN reads the decimals again to
     * size the title columns.
     */
    private General oGeneral;

    /**
     * Stays null when the general agent code is 0 or when gestorAGE finds no agent. In that case
     * the first getImpresora call in CargaParametros throws, and its catch ends the screen through
     * AvisoSale.
     */
    private Agente oAgente;
    /**
     * All PDF fonts are bold Arial: arial15 for the document title and arialSmall for the
     * captions. They are built at the start of CreandoPDF's background work, before any PDF
     * element that uses them.
     */
    private Font arial15;
    private Font arial20;
    private Font arialSmall;
	/**
	 * An empty value means no error so far. ImpresionBT clears it, and findBT, openBT, Hilo and
	 * the print tasks fill it. Each print task prints only while it is empty, and any non-empty
	 * value shown at the end of a task ends the screen.
	 */
	private String pcERROR_MENS = "";
	
	/**
	 * mBluetoothAdapter is the default adapter found by findBT, and mmDevice is the bonded device
	 * whose name matched. mmSocket and the two streams belong to the RFCOMM link that openBT opens
	 * for printer types 1 and 2.
	 */
	BluetoothAdapter mBluetoothAdapter;
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;
	InputStream mmInputStream;

	/**
	 * Runs the loop started by beginListenForData. Setting stopWorker, or an IOException on the
	 * stream, ends it.
	 */
	Thread workerThread;
	
	/**
	 * Bytes received since the last newline. beginListenForData allocates 1024 bytes, and
	 * readBufferPosition goes back to 0 at each newline.
	 */
	byte[] readBuffer;
	
	int readBufferPosition;
	
	/**
	 * Marked volatile because the listener thread reads it in its loop condition while closeBT
	 * sets it from another thread; the listener also sets it itself when the print is finished or
	 * the stream fails.
	 */
	volatile boolean stopWorker;

	/**
	 * Lines per page worked out by TestOcupa, filled page by page from index 0, with room for 50
	 * pages.
	 */
	private int[] piLinporPag =  new int[50];
	/**
	 * piHuecoP is the number of body lines left on a page that also carries the header and the
	 * footer. piHuecoG is the number of body lines on a full page without a footer, with three
	 * lines kept free. TestOcupa sets both.
	 */
	private int piHuecoP = 0;
	private int piHuecoG = 0;

    private ImageButton imgBT;
    private ImageButton imgExcell;
	private ImageButton imgPDF;
    private Button btnSalir;
    private Button btnEmail;
    private TextView tvTitu;
    private TextView tvTituInt;

	private EditText etReceptor;
	private EditText etAsunto;
	private EditText etMensaje;

	private LinearLayout lyEmail;

    /**
     * Sort key from the calling screen. "2" sorts by description, "3" by family and subfamily, "4"
     * by fiInv_Ind, and any other value by article code; see CargaCUERPO1.
     */
    private String pcOrd;
    /**
     * Grouping name: Consumo, Comercial, Logistica or Almacenaje. It sets the package size used to
     * split each quantity, and any other value means no split. writeExcel also uses it as the
     * header of the packages column.
     */
    private String pcAgru;
    /**
     * Tariff used to value the lines, from "Tarifa-1" to "Tarifa-6". Any other value gives a price
     * of 0 and therefore an amount of 0 on every line.
     */
    private String pcVal;
	/**
	 * A value of "1" asks for lot rows under each article and changes the screen title to the lot
	 * version.
	 */
	private String pcVerTRZ;
	/**
	 * Eight one-character flags, where "1" means the column is shown: code, description, quantity,
	 * grouping, remainder, tariff, amount and units. onCreate splits them into pcICod to pcIUnd,
	 * and the whole string is also stored on every TmpImp line.
	 */
	private String pcCampos;
    /**
     * Column widths and options decoded from the agent's fixed-position LIN and VAR strings by
     * CargaParamUSU. A position that is blank or not a digit gives 0.
     */
    private int piUSUPre;
    private int piUSUDto;
    private int piUSUCan;
    private int piUSUAgru;
    private int piUSUDes;
	private int piUSUTip;
	private int piUSUCod;
	private int piUSULot;
	private int piUSUTipAgru;
	/**
	 * True when position 11 of the agent's LIN string is "0". CargaParamLIN then adds a discount
	 * column to the title it builds.
	 */
	private boolean plUSUDto;
	/**
	 * Character 12 of the general Fun string. A value of "0" turns lot rows off even when pcVerTRZ
	 * asks for them.
	 */
	private String pcTipoTRZ;

	/**
	 * Agent code taken from the general data. A value of 0 means no agent is loaded. ImprimiendoBT
	 * prints it with three digits in its title line.
	 */
	private int piAge;
	/**
	 * Decimal places for prices and quantities, taken from oGeneral. CargaCUERPO1 and CargaCUERPO2
	 * use them when they format each line's values.
	 */
	private int piDeciPre;
    private int piDeciCan;
    /**
     * pdTOTAL is the sum of the rounded line amounts, and pdTOTLI is the number of article lines.
     * CargaDatos sets both to 0 before each load.
     */
    private float pdTOTAL;
    private float pdTOTLI;
	/**
	 * Set by findBT for printer type 3 when the chosen device name contains "SW_". It selects the
	 * 60-column layout and ImprimiendoBT3_1 instead of the 48-column layout and ImprimiendoBT3.
	 */
	private boolean plDravalorGrande = false;
	/**
	 * True when the chosen Bluetooth device name contains "K419_6688". For printer type 1 it
	 * selects ImprimiendoBT_1 instead of ImprimiendoBT.
	 */
	private boolean plK419 = false;
	
	/**
	 * TestOcupa counts lines, header rows and footer rows of TmpImp into these fields and fixes
	 * piXXLibre and piXXCorte as spare lines and cut lines. piXXPapel is the agent's lines per
	 * sheet, set by CargaAgente. ImprimiendoBT also uses piXXPapel and piXXCorte to break pages.
	 */
	private int piXXLin;
	private int piXXCab;
	private int piXXPie;
	private int piXXLibre;
	private int piXXPapel;
	private int piXXCorte;
	
	/**
	 * Issuer and licence codes from the "parametros" preferences, read by leeParametros. The
	 * licence changes caption texts in CargaParamLIN and adds blank lines and page spacing in
	 * ImprimiendoBT.
	 */
	private String pcShEmisor;
	private String pcShLicencia;
	
	int counter;
	/**
	 * This field and pcIExi to pcIUnd are static copies of the pcCampos flags. Each onCreate
	 * overwrites them, so all instances of the screen see the flags of the most recent one.
	 */
	private static String pcICod;

	/**
	 * Copy of pdTOTAL made by CargaPIE1 or CargaPIE2 only when the amount column is on. writeExcel
	 * puts it in the TOTAL row, so that row shows 0 when the amount column is off.
	 */
	private float pdTOTALINVEN = 0;
	
	// tipos de bluetooth que se mostraran
	private static String[] pcTiposBT= new String[]
	{
		"BT-PTR", "BT-200", "BT230", "BT-100", "BT220", "XXXXJ", "Mobile Printer", "MOVILGES RV003141", "PANBT260-V2", "PANBT260", "PANBT", "SW_", "K419_6688"
	};
	/**
	 * Absolute path of data.xls in the database folder. SendEmail attaches this file through the
	 * FileProvider.
	 */
	private String pcNomExcel;
    /**
     * Thread that runs the RequestHandler which findBT starts for printer type 3 after its search.
     */
    private Thread hThread;
    /**
     * Dialog shared by AvisoSale and DialogoAviso. Each call replaces it with a new one.
     */
    private Dialog customDialog=null;
    /**
     * Handler used by DialogoAviso. Its message throws, which ends the nested Looper.loop. It is
     * built only when the dialog has Sí and No buttons.
     */
    private Handler handler=null;
	/**
	 * Fixed at "1". CreandoPDF adds the total rows unless this value is "0".
	 */
	private String pcFValorada = "1";
	String cNomAgrupacion = "";
    /**
     * Caption pieces for CargaParamLIN. Each is padded with 50 spaces so that cutting it to a
     * column width stays in range, except pcWL[3], which has only three characters.
     */
    private String[] pcWL = new String[50];
	/**
	 * Reads the listing options from the intent extras, wires the buttons, opens the database and
	 * loads the general and agent data. When an agent loads and FrmStart.lshSiPDF is false, it
	 * clicks the Bluetooth button itself, so printing starts without any user action.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_impri_recarga);
		progress = new ProgressDialog(this);
		progress2 = new ProgressDialog(this);

        // The extras must hold Ord, Val, Agru, TRZ and Camp. A missing one is null, and the trim
        // or substring calls below then throw out of onCreate.
        Bundle bundle = this.getIntent().getExtras();
        pcOrd = bundle.getString("Ord");
        pcVal = bundle.getString("Val");
        pcAgru = bundle.getString("Agru");
		pcVerTRZ = bundle.getString("TRZ");
		pcCampos = bundle.getString("Camp");
        pcNomFichero = "EntInv";
		// Camp must have at least eight characters, one flag per column. A shorter string throws
		// StringIndexOutOfBoundsException here.
		pcICod= pcCampos.substring(0,1);
		pcIDes= pcCampos.substring(1,2);
		pcIExi= pcCampos.substring(2,3);
		pcIAgr= pcCampos.substring(3,4);
		pcIRes= pcCampos.substring(4,5);
		pcITar= pcCampos.substring(5,6);
		pcIImp= pcCampos.substring(6,7);
		pcIUnd= pcCampos.substring(7,8);

        // PDF column titles. Slots 1 to 3 are fixed, and each optional column takes the next slot,
        // so piNumCamposMinimo ends between 3 and 8. Example: grouping on, remainder on, tariff
        // off, amount on and units off give slot 4 " Agrupación", slot 5 " Resto", slot 6 "
        // Importe" and a count of 6.
        piNumCamposMinimo = 3;
        listaCampos[1] = " Articulo"; listaCampos[2] = " Descripción"; listaCampos[3] = " Contado";
        if (pcIAgr.trim().equals("1")) {piNumCamposMinimo = piNumCamposMinimo + 1; listaCampos[piNumCamposMinimo] = " Agrupación";}
        if (pcIRes.trim().equals("1")) {piNumCamposMinimo = piNumCamposMinimo + 1; listaCampos[piNumCamposMinimo] = " Resto";}
        if (pcITar.trim().equals("1")) {piNumCamposMinimo = piNumCamposMinimo + 1; listaCampos[piNumCamposMinimo] = " Valor";}
        if (pcIImp.trim().equals("1")) {piNumCamposMinimo = piNumCamposMinimo + 1; listaCampos[piNumCamposMinimo] = " Importe";}
        if (pcIUnd.trim().equals("1")) {piNumCamposMinimo = piNumCamposMinimo + 1; listaCampos[piNumCamposMinimo] = " Unid.";}

		tvTitu = findViewById(R.id.tvTitu);
		if (pcVerTRZ.trim().equals("1")){
            tvTitu.setText("Entrada de inventario (Desglose lotes)");
        }else{
            tvTitu.setText("Entrada de inventario");
        }

		tvTituInt = findViewById(R.id.tvpedido);
        tvTituInt.setText("Entrada de inventario");

		btnSalir = findViewById(R.id.btnSalir);
		// Once a print has been sent (plImprimiendo), leaving first asks the user to confirm the
		// print finished. Otherwise Salida closes the links and the database and finishes at once.
		btnSalir.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (plImprimiendo)
				{
					DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true,true,true);
				}
				else
				{
					Salida();
				}

			}
		});
		
		imgBT = findViewById(R.id.imgBt);
		// Bluetooth output hides the PDF button and loads the agent settings here on the UI
		// thread. The search, connection and data load are left to Hilo.
		imgBT.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				imgPDF.setVisibility(View.GONE);
				plBT = true;
				CargaParametros();
				new Hilo().execute();
			}
		});

		imgPDF = findViewById(R.id.imgmail);
		// PDF output needs pcNomFac from CargaPath before Hilo starts. The button is disabled so
		// that a second tap cannot start another run on the same file.
		imgPDF.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View view)
			{
                plPDF = true;
                if (CargaPath()){
                    imgBT.setVisibility(View.GONE);
                    imgPDF.setEnabled(false);
                    CargaParametros();
                    new Hilo().execute();
                }else{
                    FrmImpriEntInv.this.AvisoSale("Creacion PDF", "ERROR: No puedo crear fichero.", "");
                }
			}
		});

        imgExcell = findViewById(R.id.imgExcell);
        // Excel output follows the same route as the other outputs. CargaCUERPO1 and CargaCUERPO2
        // fill arrTmp only while plExcell is true, so the flag must be set before Hilo runs.
        imgExcell.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                plExcell = true;
                CargaParametros();
                new Hilo().execute();
            }
        });

        btnEmail = findViewById(R.id.btAceptar);
		// Mails the Excel file and closes the screen. This button sits inside lyEmail, which only
		// writeExcel makes visible.
		btnEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SendEmail();
				finish();
			}
		});

		etReceptor = findViewById(R.id.etreceptor);
		etAsunto = findViewById(R.id.etasunto);
		etMensaje = findViewById(R.id.etMensaje);

		lyEmail = findViewById(R.id.lyEmail);
		lyEmail.setVisibility(LinearLayout.GONE);

        // Preferences are read first because plSD decides where CargaPath puts the PDF, and the
        // licence affects the captions and the printed layout.
        leeParametros();

		// The order below matters: the managers need db, the agent needs the general data, and the
		// automatic click needs the agent.
		if (AbrirBD())
		{
            CargaGestores();

			CargaRetardoBT();

			if (CargaGenerales())
			{
                piDeciCan = oGeneral.getDeciCan();
                piDeciPre = oGeneral.getDeciPre();
				// Character 12 of Fun; see pcTipoTRZ. A Fun string shorter than 13 characters
				// throws out of onCreate.
				pcTipoTRZ = oGeneral.getFun().substring(12,13);
				piAge = oGeneral.getAge();
				// With agent code 0 no agent is read and nothing starts on its own. The buttons
				// still work, but CargaParametros then fails on the null agent.
				if (piAge != 0)
					if (CargaAgente())
					{
						// performClick runs the button's handler immediately, so the Bluetooth
						// search starts before directory and mypath are set below. Only the Excel
						// output reads those two fields.
						if (!FrmStart.lshSiPDF) imgBT.performClick();
					}
				directory = new File(MdShared.RutaBD(context));
				pcNomExcel = directory.getAbsolutePath() +  "/data.xls";
				mypath = new File(directory,  "data.xls");
			}
			else
			{
                FrmImpriEntInv.this.AvisoSale("Inicio listado", "Error generales", "");
            }
		}
		else
		{
            FrmImpriEntInv.this.AvisoSale("Inicio listado", "No existe Base de Datos", "");
            finish();
		}
	}

	/**
	 * Reads the delays in milliseconds that Retardo uses from the "parametros" preferences:
	 * retardobt is used before and between Bluetooth steps, and retardobtli after each printed
	 * line. A value of 0, or a missing value, means no wait.
	 */
	public void CargaRetardoBT()
	{
		SharedPreferences prefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		piRetardoBT = prefs.getInt("retardobt", 0);
        piRetardoBTli = prefs.getInt("retardobtli", 0);
	}
/*------------------------------------------------------------------------*/
	private void CargaParametros()
	{
		// Loads the agent's column settings and calls gestorIMP.Acera for printer types 1, 2 and
		// 3; type 3 skips all of it when the run is PDF only, and any other type loads nothing. A
		// null oAgente throws on the first getImpresora, and the catch ends the screen through
		// AvisoSale.
		try
		{
            if (oAgente.getImpresora() == 1)
            {
                CargaParamUSU();
				CargaParamLIN();
			    gestorIMP.Acera();
            }
            else if (oAgente.getImpresora() == 2)
			{
                CargaParamUSU();
				CargaParamLIN();
				gestorIMP.Acera();
			}
            else if (oAgente.getImpresora() == 3)
			{
				if (plPDF && !plExcell)
				{
				}
				else
				{
                    CargaParamUSU();
					CargaParamLIN();
					gestorIMP.Acera();
				}
			}
		}
		catch (Exception ex)
		{
            FrmImpriEntInv.this.AvisoSale("Error cargando ParamCABUSULIN", "", "");
		}
	}
/*------------------------------------------------------------------------*/
	private void CargaDatos()
	{
		// Fills TmpImp in three steps, header, body and footer, each run only if the step before
		// returned true, and then sizes the pages in TestOcupa. Printer type 1 always takes the
		// 60-column steps (CargaCABE1, CargaCUERPO1, CargaPIE1). Types 2 and 3 take them only when
		// plDravalorGrande is set and use the 48-column steps otherwise. This runs on Hilo's
		// worker thread.
		try
		{
            // Each load starts the totals and the Excel list afresh.
            pdTOTAL = 0;
            pdTOTLI = 0;
            arrTmp.clear();
            if (oAgente.getImpresora() == 1)
            {
                if (CargaCABE1())
                {
                    if (CargaCUERPO1())
                    {
                        if (CargaPIE1())
                        {
                            TestOcupa();
                        }
                        else
                        {
                            FrmImpriEntInv.this.AvisoSale("Error cargando Pie", "", "");
                        }
                    }
                    else
                    {
                        FrmImpriEntInv.this.AvisoSale("Error cargando Cuerpo", "", "");
                    }
                }
                else
                {
                    FrmImpriEntInv.this.AvisoSale("Error cargando Cabecera", "", "");
                }
            }
            else if (oAgente.getImpresora() == 2)
            {
                // plDravalorGrande is set only by findBT for printer type 3. Type 2 therefore
                // takes the 48-column branch here, which matches ImprimiendoBT2's 48-column
                // output.
                if (plDravalorGrande)
                {
                    if (CargaCABE1())
                    {
                        if (CargaCUERPO1())
                        {
                            if (CargaPIE1())
                            {
                                TestOcupa();
                            }
                            else
                            {
                                FrmImpriEntInv.this.AvisoSale("Error cargando Pie", "", "");
                            }
                        }
                        else
                        {
                            FrmImpriEntInv.this.AvisoSale("Error cargando Cuerpo", "", "");
                        }
                    }
                    else
                    {
                        FrmImpriEntInv.this.AvisoSale("Error cargando Cabecera", "", "");
                    }
                }
                else
                {
                    if (CargaCABE2())
                    {
                        if (CargaCUERPO2())
                        {
                            if (CargaPIE2())
                            {
                                TestOcupa();
                            }
                            else
                            {
                                FrmImpriEntInv.this.AvisoSale("Error cargando Pie", "", "");
                            }
                        }
                        else
                        {
                            FrmImpriEntInv.this.AvisoSale("Error cargando Cuerpo", "", "");
                        }
                    }
                    else
                    {
                        FrmImpriEntInv.this.AvisoSale("Error cargando Cabecera", "", "");
                    }
                }
            }
            else if (oAgente.getImpresora() == 3)
            {
                // Same choice as for type 2. For a Bluetooth run it matches the task ImpresionBT
                // later picks: ImprimiendoBT3_1 for 60 columns and ImprimiendoBT3 for 48.
                if (plDravalorGrande)
                {
                    if (CargaCABE1())
                    {
                        if (CargaCUERPO1())
                        {
                            if (CargaPIE1())
                            {
                                TestOcupa();
                            }
                            else
                            {
                                FrmImpriEntInv.this.AvisoSale("Error cargando Pie", "", "");
                            }
                        }
                        else
                        {
                            FrmImpriEntInv.this.AvisoSale("Error cargando Cuerpo", "", "");
                        }
                    }
                    else
                    {
                        FrmImpriEntInv.this.AvisoSale("Error cargando Cabecera", "", "");
                    }
                }
                else
                {
                    if (CargaCABE2())
                    {
                        if (CargaCUERPO2())
                        {
                            if (CargaPIE2())
                            {
                                TestOcupa();
                            }
                            else
                            {
                                FrmImpriEntInv.this.AvisoSale("Error cargando Pie", "", "");
                            }
                        }
                        else
                        {
                            FrmImpriEntInv.this.AvisoSale("Error cargando Cuerpo", "", "");
                        }
                    }
                    else
                    {
                        FrmImpriEntInv.this.AvisoSale("Error cargando Cabecera", "", "");
                    }
                }
            }
		}
		catch (Exception ex)
		{
            FrmImpriEntInv.this.AvisoSale("Error cargando Datos", "", "");
		}
	}
/*------------------------------------------------------------------------*/
	private void ImpresionBT()
	{
		// Clears the error state and starts the print task for the agent's printer type, but only
		// when both the search and the opening succeeded. Types 1 and 2 write to mmOutputStream
		// and get the listener from beginListenForData. Type 3 prints through escposPrinter and
		// needs no listener.
		piERROR_CODE = 0; pcERROR_MENS = "";
		if (plFind && plOpen)
		{
			if (oAgente.getImpresora() != 3) beginListenForData();

			// The ifs are nested: the first else belongs to the plK419 test and the next else to
			// the printer-type test. Type 1 therefore runs ImprimiendoBT_1 for a K419 device and
			// ImprimiendoBT otherwise, and type 3 chooses by plDravalorGrande.
			if (oAgente.getImpresora() == 1) if (plK419) new ImprimiendoBT_1().execute(); else new ImprimiendoBT().execute();
			else if (oAgente.getImpresora() == 2) new ImprimiendoBT2().execute();
			else if (oAgente.getImpresora() == 3) if (plDravalorGrande) new ImprimiendoBT3_1().execute(); else new ImprimiendoBT3().execute();
		}
	}
/*------------------------------------------------------------------------*/
	private boolean findBT()
	{
		// Looks for a bonded device whose name contains one of the pcTiposBT texts and keeps the
		// first match, in the order the adapter returns the set. For type 3 it also connects
		// bluetoothPort to that device. Returns true on a match. A disabled adapter only triggers
		// the enable request; the search continues at once with the bonded list.
		boolean lRet = false;
		try
		{
			Retardo(piRetardoBT);
			// Type 3 talks to the printer through the library's BluetoothPort object instead of a
			// socket of its own.
			if (oAgente.getImpresora() == 3) bluetoothPort = BluetoothPort.getInstance();

	        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	        // With no adapter this sets error 1 and returns false. Hilo then replaces the code and
	        // message with error 4 and its own text.
	        if(mBluetoothAdapter == null)
	        {
	            piERROR_CODE = 1; pcERROR_MENS = "No bluetooth adapter available";
	        }
	        else
	        {
	        	if(!mBluetoothAdapter.isEnabled())
	        	{
	        		Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	        		startActivityForResult(enableBluetooth, 0);
	        	}
	            
	            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
	            
	            Retardo(piRetardoBT);

	            // With no bonded device nothing is set here and false is returned. Hilo reports
	            // that as error 4.
	            if(pairedDevices.size() > 0)
	            {
	                for(BluetoothDevice device : pairedDevices)
	                {
	               		// Once a device has matched, the remaining devices are skipped; the break
	               		// below only leaves the loop over names. Retardo runs for every name
	               		// tried, so the delays add up: a device that matches nothing costs 13
	               		// times retardobt.
	               		if (!lRet)
	               		{
		                	for(int i=0;i<pcTiposBT.length;i++)
		                	{
		                		Retardo(piRetardoBT);

		                		String pcTipoBT = pcTiposBT[i];

		                        // A device with a null name throws NullPointerException here,
		                        // which ends the search as error 3.
		                        if(device.getName().indexOf(pcTipoBT) != -1)
		                        {
		                        	mmDevice = device;
									// plK419 and plDravalorGrande follow the chosen device name.
									// ImpresionBT and CargaDatos use them to pick the print task
									// and the layout.
									if(device.getName().indexOf("K419_6688") != -1){
										plK419=true;
									}else{
										plK419=false;
									}
									if (oAgente.getImpresora() == 3)
									{
				                		if(device.getName().indexOf("SW_") != -1) plDravalorGrande = true;
				                		else plDravalorGrande = false;

										// For type 3 the connection is made here. If it fails it
										// throws before lRet is set, so findBT returns false.
										bluetoothPort.connect(mmDevice);
									}
		                         	
		                         	lRet = true;
		      
		                         	break;
		                        }
		                 	}
	               		}
	                }
	                
	                if (!lRet)
	                {
	                	piERROR_CODE = 2; pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
	                }

					// The request-handler thread also starts when no name matched, as long as at
					// least one device is bonded.
					if (oAgente.getImpresora() == 3)
					{
						RequestHandler rh = new RequestHandler();
					    hThread = new Thread(rh);
					    hThread.start();
					}
	            }
	        }
		}
		catch (NullPointerException ex)
		{
			piERROR_CODE = 3; pcERROR_MENS = "Buscando Dispositivo " + ex.getMessage();
		}
		catch (Exception ex)
		{
			piERROR_CODE = 4; pcERROR_MENS = "Buscando Dispositivo " + ex.getMessage();
		}
		
		return lRet;
	}
/*------------------------------------------------------------------------*/
	private boolean openBT()
	{
		// Opens an RFCOMM link to mmDevice with the standard serial-port profile UUID and takes
		// its streams, retrying a failed connect once with a new socket. Returns false on failure.
		// Hilo then sets error 3 with its own message, whatever text was stored here.
		try
		{
            Retardo(piRetardoBT);

			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
			
			try
			{
				// Any earlier socket is closed first. An error while creating the new socket is
				// ignored and leaves mmSocket as it was; a null socket then fails at isConnected
				// below and becomes error 5.
				if (mmSocket != null) { mmSocket.close(); }
				mmSocket=mmDevice.createRfcommSocketToServiceRecord(uuid);
			} catch (Exception ex) {}

            Retardo(piRetardoBT);

            if (mmSocket.isConnected())mmSocket.close();
            
            try
            {
            	mmSocket.connect();
            	mmOutputStream=mmSocket.getOutputStream();
            	mmInputStream=mmSocket.getInputStream();
            }
			catch (IOException er)
	        {
	        	// The retry uses a fresh socket. If it also fails, the message keeps the first
	        	// exception's text and no error code is set here.
	        	try
	        	{
	        		
	        		mmSocket.close();
	        		mmSocket=mmDevice.createRfcommSocketToServiceRecord(uuid);
	        		
	        		mmSocket.connect();
	            	mmOutputStream=mmSocket.getOutputStream();
	            	mmInputStream=mmSocket.getInputStream();
	        	}
				catch (Exception ex)
	        	{
	    			pcERROR_MENS = "Abriendo Dispositivo " + er.getMessage();
	    			return false;
	        	}
	        }

			return true;
		}
		catch (NullPointerException ex)
        {
            piERROR_CODE = 5; pcERROR_MENS = "Abriendo Dispositivo " + ex.getMessage();
            return false;
        }
        catch (Exception ex)
        {
            piERROR_CODE = 6; pcERROR_MENS = "Abriendo Dispositivo " + ex.getMessage();
            return false;
        }
	}
/*------------------------------------------------------------------------*/
	void closeBT() throws IOException
	{
		// Sets stopWorker before closing anything so that the listener loop stops instead of
		// reading a closed stream. Any exception is only printed as a stack trace.
		try
		{
			stopWorker = true;
			mmOutputStream.close();
			mmInputStream.close();
			mmSocket.close();
		}
		catch (NullPointerException ex)
		{
			ex.printStackTrace();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
/*------------------------------------------------------------------------*/
    public void pSUBRASI() throws IOException
    {
    	// Sends ESC '-' 1, the ESC/POS command that turns underline on; pSUBRANO sends the same
    	// command with 0 to turn it off. ImprimiendoBT wraps the date and the column titles in
    	// this pair.
    	mmOutputStream.write(0x1B);
    	mmOutputStream.write('-');
    	mmOutputStream.write(0x01);
    }

	public void pSUBRANO() throws IOException
	{
    	mmOutputStream.write(0x1B);
    	mmOutputStream.write('-');
    	mmOutputStream.write(0x00);
	}
	
	public void pDOBLESI() throws IOException
	{
		mmOutputStream.write((char)14);
	}

	public void pDOBLENO() throws IOException
	{
		mmOutputStream.write((char)20);
	}

	public void pSALTA(int piLinPapel) throws IOException
    {
		// Sends ESC 'a' followed by the count as one byte. OutputStream.write keeps only the low
		// eight bits, so the count must be between 0 and 255. ImprimiendoBT calls it at each page
		// break with piXXCorte plus 2 to 5.
		mmOutputStream.write(0x1B);
		mmOutputStream.write('a');
		mmOutputStream.write((char)piLinPapel);
    }

	public void pSALTAFINAL(int piLinPapel) throws IOException
    {
		// Same command, with the number of lines still free on the sheet, followed by 60 spaces,
		// which is one blank line of the 60-column layout.
		mmOutputStream.write(0x1B);
		mmOutputStream.write('a');
		mmOutputStream.write((char)piLinPapel);

		int iTamLetra =  60;
		String cTexto = MdShared.Repite(" ",iTamLetra);
		
		mmOutputStream.write((cTexto).getBytes());
    }
/*------------------------------------------------------------------------*/
	void beginListenForData()
	{
		// Starts a thread that reads whatever the printer sends back and closes the progress
		// dialog once the print task has handed over everything. Bytes are gathered in readBuffer
		// up to each newline; at a newline the collected bytes are copied out and the buffer
		// starts again.
		try
		{			
			// The Handler is created on the calling thread. ImpresionBT runs from
			// Hilo.onPostExecute, so posts from the listener go to the UI thread.
			final Handler handler = new Handler();
	        
			final byte delimiter = 10; //This is the ASCII code for a newline character
	        
			// plEmpieza is cleared before the thread starts, so a true value left by an earlier
			// print cannot end this one at once.
			stopWorker = false;
			plEmpieza = false;
			readBufferPosition = 0;
			readBuffer = new byte[1024];
	        
			workerThread = new Thread(new Runnable()
	        {
	        	@Override
				public void run()
	            {                
					// The loop polls available() with no pause between checks. It keeps running
					// until stopWorker is set or an IOException occurs.
					while(!Thread.currentThread().isInterrupted() && !stopWorker)
	               	{
						try
						{							
							int bytesAvailable = mmInputStream.available();                        
							if(bytesAvailable > 0)
							{
								byte[] packetBytes = new byte[bytesAvailable];
								mmInputStream.read(packetBytes);
								for(int i=0;i<bytesAvailable;i++)
								{
									byte b = packetBytes[i];
									
									if(b == delimiter)
									{
										int iTam=readBufferPosition;
										byte[] encodedBytes = new byte[iTam];
										System.arraycopy(readBuffer, 0, encodedBytes, 0, iTam);								
										
										readBufferPosition = 0;
										
										handler.post(new Runnable()
										{
											@Override
											public void run()
											{
											}
										});
									}
									else
									{
										readBuffer[readBufferPosition++] = b;
									}
								}
							}
							else
							{
								// When nothing is waiting and a print task has set plEmpieza, the
								// job counts as finished: the loop stops, the output is flushed
								// and the progress dialog is closed. ImprimiendoBT and
								// ImprimiendoBT2 do not close that dialog themselves, so for them
								// this is the step that closes it.
								if (plEmpieza)
								{
									stopWorker = true;
									mmOutputStream.flush();
									progress.dismiss();
								}
							}
	               		}
	               		catch (IOException ex)
	               		{
	               			stopWorker = true;
	               		}	               	
	                }					
	            }
	        });	        
			workerThread.start();
		}
		catch (NullPointerException ex)
		{
			ex.printStackTrace();
		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}
/*------------------------------------------------------------------------*/
	public void Retardo(int Tiempo)
	{
		// Sleeps the given number of milliseconds on the calling thread, and 0 returns at once. An
		// interruption, or the IllegalArgumentException a negative value causes, is ignored. It is
		// called from worker threads and also from onPostExecute methods, where it holds the UI
		// thread.
		try	{Thread.sleep(Tiempo);} catch(Exception e){};
	}


    /*------------------------------------------------------------------------*/
    private void AbrirPDF()
    {
        // Opens pcNomFac in an installed PDF viewer. The file is passed as a content URI from the
        // quaritix.app.provider FileProvider with read permission granted, so the provider's
        // configured paths must include the folder CargaPath chose.
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uriPdfPath = FileProvider.getUriForFile(this, "quaritix.app.provider", new File(pcNomFac));
        pdfIntent.setDataAndType(uriPdfPath, "application/pdf");
        startActivity(pdfIntent);
    }
	/*------------------------------------------------------------------------*/


    private String pcWTITU = "";                  //TITULO BARRA TITULOS
    /**
     * PDF column titles, filled from slot 1 by onCreate. Slot 0 is never written, and slots above
     * piNumCamposMinimo stay null.
     */
    private String[] listaCampos = new String[9];
    /**
     * Number of PDF columns, between 3 and 8 after onCreate. It selects the width array and sets
     * how many cells each row gets.
     */
    public int piNumCamposMinimo = 0;

    //iText
    private Font arial;

	  /**
	   *
	   * DISEÑO MENSAJE CABECERA CAMPOS
	   */
	private Element CABPDF(int pageNumber){
        // Page header of the PDF: a one-column table holding the document box from TipoDocu and,
        // below it, the column titles from TituLin. CreandoPDF adds it before the first row and
        // again after each page break.
        PdfPTable mainTable = new PdfPTable(1);
        mainTable.setWidthPercentage(100);
        mainTable.getDefaultCell().setBorderWidth(0.5f);

		/*
		 *  TIPO DOCUMENTO
		 */
        Element tableTipoDocu = TipoDocu(pageNumber);
        PdfPCell pdfpcell	  = createCell(1,1);
		pdfpcell.addElement(tableTipoDocu);
		mainTable.addCell(pdfpcell);

        /*
         * TITULO LINEAS
         */
        PdfPTable tableTituLin= (PdfPTable) TituLin();
        PdfPCell pdfpcell2 = new PdfPCell(tableTituLin);
        pdfpcell2.setColspan(2);
        pdfpcell2.setBorderWidth(0.3f);
        mainTable.addCell(pdfpcell2);
        return mainTable;
	}

	/**
	 * MENSAJE LINEA
	 */
	private Element LINEAPDF(String linea0,String linea1,String linea2,String linea3,
			String linea4,String linea5,String linea6,String linea7){

        // One PDF row: a table with one borderless cell per column in the arial font, with widths
        // chosen by the column count. Code, quantity and the numeric columns are right-aligned;
        // description and grouping are left-aligned.
        PdfPTable PTable = null;
        // The widths are relative; PdfPTable spreads them across the full width. With five
        // columns, {9,35,6,16,6} adds up to 72, giving about 12.5%, 48.6%, 8.3%, 22.2% and 8.3%.
        // Each array has as many entries as the cells added below for that count.
        switch (this.piNumCamposMinimo){
            case 1:
                PTable    = new PdfPTable(new float[]{9,35,6});
                break;
            case 2:
                PTable    = new PdfPTable(new float[]{9,35,6});
                break;
            case 3:
                PTable    = new PdfPTable(new float[]{9,35,6});
                break;
            case 4:
                PTable    = new PdfPTable(new float[]{9,35,6,16});
                break;
            case 5:
                PTable    = new PdfPTable(new float[]{9,35,6,16,6});
                break;
            case 6:
                PTable    = new PdfPTable(new float[]{9,35,6,16,6,6});
                break;
            case 7:
                PTable    = new PdfPTable(new float[]{9,35,6,16,6,6,6});
                break;
            case 8:
                PTable    = new PdfPTable(new float[]{9,35,6,16,6,6,6,6});
                break;
            default:
                PTable    = new PdfPTable(new float[]{9,35,6});
                break;
        }
        PTable.setWidthPercentage(100);
		/*
		 * Linea 0
		 */
        PdfPCell pdfpcell = new PdfPCell(new Paragraph(linea0,arial));
        pdfpcell.setBorderWidth(0f);
        pdfpcell.setBorderWidthLeft(0f);
        pdfpcell.setBorderWidthRight(0f);
        pdfpcell.setBorderWidthTop(0f);
        pdfpcell.setBorderWidthBottom(0f);
        pdfpcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        PTable.addCell(pdfpcell);

		/*
		 * Linea 1
    	 */
        pdfpcell = new PdfPCell(new Paragraph(linea1,arial));
        pdfpcell.setBorderWidth(0f);
        pdfpcell.setBorderWidthLeft(0f);
        pdfpcell.setBorderWidthRight(0f);
        pdfpcell.setBorderWidthTop(0f);
        pdfpcell.setBorderWidthBottom(0f);
        pdfpcell.setHorizontalAlignment(Element.ALIGN_LEFT);
        PTable.addCell(pdfpcell);
		/*
    	 * Linea 2
    	 */
        pdfpcell = new PdfPCell(new Paragraph(linea2,arial));
        pdfpcell.setBorderWidth(0f);
        pdfpcell.setBorderWidthLeft(0f);
        pdfpcell.setBorderWidthRight(0f);
        pdfpcell.setBorderWidthTop(0f);
        pdfpcell.setBorderWidthBottom(0f);
        pdfpcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        PTable.addCell(pdfpcell);
		/*
		 * Linea 3
    	 */
        if(this.piNumCamposMinimo >=4) {
            pdfpcell = new PdfPCell(new Paragraph(linea3, arial));
            pdfpcell.setBorderWidth(0f);
            pdfpcell.setBorderWidthLeft(0f);
            pdfpcell.setBorderWidthRight(0f);
            pdfpcell.setBorderWidthTop(0f);
            pdfpcell.setBorderWidthBottom(0f);
            pdfpcell.setHorizontalAlignment(Element.ALIGN_LEFT);
            PTable.addCell(pdfpcell);
        }
		/*
    	 * Linea 4
    	 */
        if(this.piNumCamposMinimo>=5) {
            pdfpcell = new PdfPCell(new Paragraph(linea4, arial));
            pdfpcell.setBorderWidth(0f);
            pdfpcell.setBorderWidthLeft(0f);
            pdfpcell.setBorderWidthRight(0f);
            pdfpcell.setBorderWidthTop(0f);
            pdfpcell.setBorderWidthBottom(0f);
            pdfpcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            PTable.addCell(pdfpcell);
        }
        /*
    	 * Linea 5
    	 */
        if(this.piNumCamposMinimo>=6) {
            pdfpcell = new PdfPCell(new Paragraph(linea5, arial));
            pdfpcell.setBorderWidth(0f);
            pdfpcell.setBorderWidthLeft(0f);
            pdfpcell.setBorderWidthRight(0f);
            pdfpcell.setBorderWidthTop(0f);
            pdfpcell.setBorderWidthBottom(0f);
            pdfpcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            PTable.addCell(pdfpcell);
        }
		/*
    	 * Linea 6 - Imagen
    	 */

        if(this.piNumCamposMinimo>=7) {
            // The seventh column first treats linea6 as the name of an image file in
            // MiBaseDeDatos/Pictures under the app's external files folder. If no image can be
            // loaded from it, linea6 is shown as right-aligned text.
            Image img = null;
            try {
                img = Image.getInstance(new File(this.getExternalFilesDir(null) +
                        "/MiBaseDeDatos/Pictures/").getAbsolutePath() + "/" + linea6);
            } catch (BadElementException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (img != null) {
                pdfpcell.addElement(new Chunk(img, 5f, -5f));
            } else {
                pdfpcell = new PdfPCell(new Paragraph(linea6, arial));
                pdfpcell.setBorderWidth(0f);
                pdfpcell.setBorderWidthLeft(0f);
                pdfpcell.setBorderWidthRight(0f);
                pdfpcell.setBorderWidthTop(0f);
                pdfpcell.setBorderWidthBottom(0f);
                pdfpcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            }
            PTable.addCell(pdfpcell);
        }
		/*
    	 * Linea 7 - Texto
    	 */
        if(this.piNumCamposMinimo>=8) {
            PdfPCell pdfpcell7 = new PdfPCell(new Paragraph(linea7, arial));
            pdfpcell7.setBorderWidth(0f);
            pdfpcell7.setBorderWidthLeft(0f);
            pdfpcell7.setBorderWidthRight(0f);
            pdfpcell7.setBorderWidthTop(0f);
            pdfpcell7.setBorderWidthBottom(0f);
            pdfpcell7.setHorizontalAlignment(Element.ALIGN_RIGHT);
            PTable.addCell(pdfpcell7);
        }
        return PTable; //Return the PTable as a Element
	}

	/**
	 * TIPO DOCUMENTO
	 */
	private Element  TipoDocu(int paginas){
        // Document box: a grey "Tipo documento" caption above a cell 72 points high holding the
        // title with today's date, the agent's code and name, and the page number passed in.
        PdfPTable mainTable = new PdfPTable(1);
        mainTable.setWidthPercentage(100);
		/* Celda titulos */
        PdfPCell pdfpcell1 = new PdfPCell(new Paragraph("Tipo documento",arialSmall));
        pdfpcell1.setPadding(2);
        pdfpcell1.setGrayFill(0.85f);
        pdfpcell1.setBorderWidth(0.3f);
        mainTable.addCell(pdfpcell1);
		/* Celda datos */
        PdfPCell pdfpcell2 = new PdfPCell();
        pdfpcell2.setBorderWidth(0.3f);
        pdfpcell2.setFixedHeight(72f);
        String cabecera1 = "Listado de Entrada Inventario del " + getFechaActual();
        String cabecera2=
                MdShared.RPAD("Agente: " + String.format(Locale.getDefault(),"%3d", oAgente.getCodigo()) + " - " + oAgente.getNom(), 195);
        String cabecera3 = "Página: " + String.format(Locale.getDefault(),"%3d",paginas);

        Paragraph pcabe = new Paragraph();
        pcabe.add(new Phrase(cabecera1 + "\n",arial15));
        pcabe.add(new Phrase(cabecera2 + "\n",arial));
        pcabe.add(new Phrase(cabecera3 + "\n",arial));
        pdfpcell2.addElement(pcabe);

        mainTable.addCell(pdfpcell2);
        return mainTable;
	}

	/**
	 * TITULO LINEA DE CAMPOS
	 */
	private Element  TituLin(){
        // Grey column-title row that uses the same width arrays as LINEAPDF, so each title sits
        // above its column. Titles 1 to 4 are always added, and the rest follow up to
        // piNumCamposMinimo.
        PdfPTable PTable = null;
        switch (this.piNumCamposMinimo){
            case 1:
                PTable    = new PdfPTable(new float[]{9,35,6});
                break;
            case 2:
                PTable    = new PdfPTable(new float[]{9,35,6});
                break;
            case 3:
                PTable    = new PdfPTable(new float[]{9,35,6});
                break;
            case 4:
                PTable    = new PdfPTable(new float[]{9,35,6,16});
                break;
            case 5:
                PTable    = new PdfPTable(new float[]{9,35,6,16,6});
                break;
            case 6:
                PTable    = new PdfPTable(new float[]{9,35,6,16,6,6});
                break;
            case 7:
                PTable    = new PdfPTable(new float[]{9,35,6,16,6,6,6});
                break;
            case 8:
                PTable    = new PdfPTable(new float[]{9,35,6,16,6,6,6,6});
                break;
            default:
                PTable    = new PdfPTable(new float[]{9,35,6});
                break;
        }
        PTable.setWidthPercentage(100);
		/* Celda titulos */


        PdfPCell pdfpcell = new PdfPCell(new Paragraph(listaCampos[1],arialSmall));
		pdfpcell.setPadding(2);
		pdfpcell.setBorderWidth(0.3f);
		pdfpcell.setGrayFill(0.85f);
        pdfpcell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		pdfpcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        PTable.addCell(pdfpcell);

        PdfPCell pdfpcell2 = new PdfPCell(new Paragraph(listaCampos[2],arialSmall));
        pdfpcell2.setPadding(2);
		pdfpcell2.setBorderWidth(0.3f);
		pdfpcell2.setGrayFill(0.85f);
        pdfpcell2.setVerticalAlignment(Element.ALIGN_BOTTOM);
		pdfpcell2.setHorizontalAlignment(Element.ALIGN_LEFT);
        PTable.addCell(pdfpcell2);

        PdfPCell pdfpcell4 = new PdfPCell(new Paragraph(listaCampos[3],arialSmall));
        pdfpcell4.setPadding(2);
		pdfpcell4.setBorderWidth(0.3f);
		pdfpcell4.setGrayFill(0.85f);
        pdfpcell4.setVerticalAlignment(Element.ALIGN_BOTTOM);
		pdfpcell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
        PTable.addCell(pdfpcell4);

        PdfPCell pdfpcell6 = new PdfPCell(new Paragraph(listaCampos[4],arialSmall));
        pdfpcell6.setPadding(2);
		pdfpcell6.setBorderWidth(0.3f);
		pdfpcell6.setGrayFill(0.85f);
        pdfpcell6.setVerticalAlignment(Element.ALIGN_BOTTOM);
		pdfpcell6.setHorizontalAlignment(Element.ALIGN_LEFT);
        PTable.addCell(pdfpcell6);

        /* Resto de titulos no vacios */
        for(int i=5;i<=this.piNumCamposMinimo;i++){
            if(!listaCampos[i].equals("")) {
                PdfPCell pdfpcell8 = new PdfPCell(new Paragraph(listaCampos[i], arialSmall));
                pdfpcell8.setPadding(2);
                pdfpcell8.setBorderWidth(0.3f);
                pdfpcell8.setGrayFill(0.85f);
                pdfpcell8.setVerticalAlignment(Element.ALIGN_BOTTOM);
                pdfpcell8.setHorizontalAlignment(Element.ALIGN_RIGHT);
                PTable.addCell(pdfpcell8);
            }
        }

        return PTable;

	}

	/** * MENSAJE PIE LINEA  */
	private Element PIEPDF(String linea0,String linea1,String linea2,String linea3,
			String linea4,String linea5,String linea6,String linea7){
        // Footer row: a one-column table holding linea0 right-aligned. The other arguments are not
        // placed in the table.
        PdfPTable PTable   = new PdfPTable(1);
        PTable.setWidthPercentage(100);
		/*
		 * Linea 0
		 */
        PdfPCell pdfpcell = new PdfPCell(new Paragraph(linea0,arial));
        pdfpcell.setBorderWidth(0f);
        pdfpcell.setBorderWidthLeft(0f);
        pdfpcell.setBorderWidthRight(0f);
        pdfpcell.setBorderWidthTop(0f);
        pdfpcell.setBorderWidthBottom(0f);
        pdfpcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        PTable.addCell(pdfpcell);
        return PTable;
	}

	private PdfPCell createCell(int span, int padding){
        // Returns an empty cell with no padding and a 0.3-point border. The second argument is
        // passed to setRowspan.
        PdfPCell pdfpcell = new PdfPCell();
        pdfpcell.setPadding(0);
        pdfpcell.setBorderWidth(0.3f);
        pdfpcell.setColspan(span);
        pdfpcell.setRowspan(padding);
        return pdfpcell;
	}

	/*
	  * PREPARA LAS RUTAS DEL DOCUMENTO PDF Y DEL LOGO
	  */
	private boolean CargaPath(){
		// Sets pcNomFac to EntInv-yyyy_MM_dd.pdf, with today's date, and pcNomLogo to logo.jpg,
		// both in the same folder. With plSD the folder is MiBaseDeDatos under the app's external
		// files directory; otherwise it is the databases folder beside the app's files directory.
		// Returns false only when building these paths throws.
		boolean pluEXE;
		String nomFichero = pcNomFichero.trim();
		// If the date cannot be formatted, the name stays plain, giving EntInv.pdf.
		try {
			// Nombre del fichero con la fecha del dia
			SimpleDateFormat formatoSalida = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
			Date date = new Date();
			nomFichero = pcNomFichero.trim() + "-" + formatoSalida.format(date);
		}
		catch (Exception ignored)
		{}
		try
		{
			pluEXE=true;

			if  (plSD) {
                File fil = new File(this.getExternalFilesDir(null)+"/MiBaseDeDatos/");
                if (fil.exists() == false) {	// Si no existe la carpeta
                    System.out.println("creando directorio: " + "MiBaseDeDatos");
                    fil.mkdirs();
                }
                pcNomFac= fil.getAbsolutePath()+"/" +nomFichero+".pdf";
                pcNomLogo=fil.getAbsolutePath()+"/" +"logo.jpg";
			} else {
                File fil = new File(this.getFilesDir().getParentFile().getPath()+"/databases/");
                if (fil.exists() == false) {	// Si no existe la carpeta
                    System.out.println("creando directorio: " + "databases");
                    fil.mkdir();
                }
                pcNomFac= fil.getAbsolutePath()+"/" +nomFichero+".pdf";
                pcNomLogo=fil.getAbsolutePath()+"/" +"logo.jpg";
			}
		}
		catch (Exception e) {
			pluEXE=false;
		}
		return   pluEXE;
	}

	/**
	 * Builds the 60-column Bluetooth title in pcWTITU and the matching widths in piWLIN. Each
	 * column uses an even slot for its width and the odd slot after it for a one-space gap, in the
	 * order code, description, quantity, grouping, remainder, tariff, amount, units. Example: code
	 * off, with description, quantity and amount on, gives 25+1+7+1+7+1 = 42 characters, padded to
	 * 60. The print tasks call this just before printing.
	 */
	private void CargaCABEBT() {
		/* CABECERA DE TITULOS */
		pcWTITU="";		//TITULO BARRA TITULOS
		piWLIN[0]=0;	//LONGITUD DEL CODIGO
		piWLIN[1]=0;
		/* ICOD 1: IMPRESION COD */
		if(pcICod.trim().equals("1") && oAgente.getIMP().substring(11,12).trim().equals("1")) {
			piWLIN[0] = piUSUCod;
            if (plUSUImpPress) {
                piWLIN[0] = piWLIN[0] + 4;
            }
		}
		if (piWLIN[0]!=0) {
			pcWTITU = "CODIGO";
			// A narrow code column cuts the caption short: piUSUCod 5 without presentations gives
			// "CODIG".
			if (piWLIN[0]>6) {
				pcWTITU = MdShared.RPAD("CODIGO", piWLIN[0]);
			} else {
				pcWTITU = "CODIGO".substring(0, piWLIN[0]);
			}
			piWLIN[1]=1;
			pcWTITU = pcWTITU + " ";
		}
		/* IDES 1: IMPRESION DESCRIPCIÓN */
		if(pcIDes.trim().equals("1")) {
			// Slots of columns that are off are not written here, so they keep the values
			// CargaParamLIN or an earlier call left. Lot rows read slots 2 and 3 even when the
			// description is off.
			piWLIN[2] = 25;
			pcWTITU = pcWTITU + MdShared.RPAD("DESCRIPCION", piWLIN[2]);
			piWLIN[3] = 1;
			pcWTITU = pcWTITU + " ";
		}

		/* IEXI 1: IMPRESION EXI */
		if(pcIExi.trim().equals("1")) {
			piWLIN[4] = 7;
			pcWTITU = pcWTITU + MdShared.RPAD("CANTIDAD", piWLIN[4]);
			piWLIN[5] = 1;
			pcWTITU = pcWTITU + " ";
		}

		/* IAGR 1: IMPRESION AGRU */
		if(pcIAgr.trim().equals("1")) {
			piWLIN[6] = 4;
			pcWTITU = pcWTITU + MdShared.RPAD("AGRU", piWLIN[6]);
			piWLIN[7] = 1;
			pcWTITU = pcWTITU + " ";
		}

		/* IRES 1: IMPRESION RESTO */
		if(pcIRes.trim().equals("1")) {
			piWLIN[8] = 6;
			pcWTITU = pcWTITU + MdShared.RPAD("RESTO ", piWLIN[8]);
			piWLIN[9] = 1;
			pcWTITU = pcWTITU + " ";
		}

		/* ITAR 1: IMPRESION TARIFA */
		if(pcITar.trim().equals("1")) {
			piWLIN[10] = 6;
			pcWTITU = pcWTITU + MdShared.RPAD("TARIFA", piWLIN[10]);
			piWLIN[11] = 1;
			pcWTITU = pcWTITU + " ";
		}

		/* IIMP 1: IMPRESION IMPORTE */
		if(pcIImp.trim().equals("1")) {
			piWLIN[12] = 7;
			pcWTITU = pcWTITU + MdShared.RPAD("IMPORTE ", piWLIN[12]);
			piWLIN[13] = 1;
			pcWTITU = pcWTITU + " ";
		}

		/* IUND 1: IMPRESION UND */
		if(pcIUnd.trim().equals("1")) {
			piWLIN[14] =3;
			pcWTITU = pcWTITU + MdShared.RPAD("UND", piWLIN[14]);
			piWLIN[15] = 1;
			pcWTITU = pcWTITU + " ";
		}

		// Cut or padded to exactly 60 characters so that the title lines up with the 60-character
		// lines printed beneath it.
		if (pcWTITU.length()>60) {
			pcWTITU = pcWTITU.substring(0, 60);
		} else {
			pcWTITU = MdShared.RPAD(pcWTITU,60);
		}
	}

	/**
	 * 48-column version of CargaCABEBT, used before ImprimiendoBT2 and ImprimiendoBT3. It uses the
	 * same slots and order with a 20-character description. Example: code off, with description,
	 * quantity and amount on, gives 21+8+8 = 37, padded to 48.
	 */
	private void CargaCABEBT2() {
		/* CABECERA DE TITULOS */
		pcWTITU="";		//TITULO BARRA TITULOS
		piWLIN[0]=0;	//LONGITUD DEL CODIGO
		piWLIN[1]=0;
		/* ICOD 1: IMPRESION COD */
		if(pcICod.trim().equals("1") && oAgente.getIMP().substring(11,12).trim().equals("1")) {
			piWLIN[0] = piUSUCod;
            if (plUSUImpPress) {
                piWLIN[0] = piWLIN[0] + 4;
            }
		}
		if (piWLIN[0]!=0) {
			pcWTITU = "CODIGO";
			if (piWLIN[0]>6) {
				pcWTITU = MdShared.RPAD("CODIGO", piWLIN[0]);
			} else {
				pcWTITU = "CODIGO".substring(0, piWLIN[0]);
			}
			piWLIN[1]=1;
			pcWTITU = pcWTITU + " ";
		}
		/* IDES 1: IMPRESION DESCRIPCIÓN */
		if(pcIDes.trim().equals("1")) {
			piWLIN[2] = 20;
			pcWTITU = pcWTITU + MdShared.RPAD("DESCRIPCION", piWLIN[2]);
			piWLIN[3] = 1;
			pcWTITU = pcWTITU + " ";
		}

		/* IEXI 1: IMPRESION EXI */
		if(pcIExi.trim().equals("1")) {
			piWLIN[4] = 7;
			pcWTITU = pcWTITU + MdShared.RPAD("CANTIDAD", piWLIN[4]);
			piWLIN[5] = 1;
			pcWTITU = pcWTITU + " ";
		}

		/* IAGR 1: IMPRESION AGRU */
		if(pcIAgr.trim().equals("1")) {
			piWLIN[6] = 4;
			pcWTITU = pcWTITU + MdShared.RPAD("AGRU", piWLIN[6]);
			piWLIN[7] = 1;
			pcWTITU = pcWTITU + " ";
		}

		/* IRES 1: IMPRESION RESTO */
		if(pcIRes.trim().equals("1")) {
			piWLIN[8] = 6;
			pcWTITU = pcWTITU + MdShared.RPAD("RESTO ", piWLIN[8]);
			piWLIN[9] = 1;
			pcWTITU = pcWTITU + " ";
		}

		/* ITAR 1: IMPRESION TARIFA */
		if(pcITar.trim().equals("1")) {
			piWLIN[10] = 6;
			pcWTITU = pcWTITU + MdShared.RPAD("TARIFA", piWLIN[10]);
			piWLIN[11] = 1;
			pcWTITU = pcWTITU + " ";
		}

		/* IIMP 1: IMPRESION IMPORTE */
		if(pcIImp.trim().equals("1")) {
			piWLIN[12] = 7;
			pcWTITU = pcWTITU + MdShared.RPAD("IMPORTE ", piWLIN[12]);
			piWLIN[13] = 1;
			pcWTITU = pcWTITU + " ";
		}

		/* IUND 1: IMPRESION UND */
		if(pcIUnd.trim().equals("1")) {
			piWLIN[14] =3;
			pcWTITU = pcWTITU + MdShared.RPAD("UND", piWLIN[14]);
			piWLIN[15] = 1;
			pcWTITU = pcWTITU + " ";
		}

		if (pcWTITU.length()>48) {
			pcWTITU = pcWTITU.substring(0, 48);
		} else {
			pcWTITU = MdShared.RPAD(pcWTITU,48);
		}
	}

	/*
	 * GRABA LA CABECERA EN LA TABLA TEMPORAL DE IMPRESION  */
	private boolean CargaCABE1(){
		boolean pluEXE = false;
		try {
			gestorIMP.GrabaTmp("C",1,"d","Listado Entrada Inventario)","","","","","","","","","","","","","",0,0,0,"");
			String Cabecera1 = MdShared.LPAD("Fecha :" + getFechaActual()
					+" "+ getHoraActual(),60);
			gestorIMP.GrabaTmp("C",6,"s",Cabecera1,"","","","","","","","","","","","","",0,0,0,"");
			if (pcWTITU.length()>60) {
				pcWTITU = pcWTITU.substring(0, 60);
			} else {
				pcWTITU = MdShared.RPAD(pcWTITU,60);
			}
			gestorIMP.GrabaTmp("F",8,"s",pcWTITU,"","","","","","","","","","","","","",0,0,0,"");
			pluEXE=true;
		} catch (Exception ex) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(FrmImpriEntInv.this, ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			});
		}
		return(pluEXE);
	}


    private static String pcNomFichero;		//NOMBRE BASE DEL FICHERO PDF
    private String pcNomFac;         		//DIRECTORIO + NOMBRE FICHERO DOCUMENTO
    private String pcNomLogo;         		//DIRECTORIO + NOMBRE FICHERO LOGO
    private boolean plSD;				//USAR ALMACENAMIENTO EXTERNO

    /**
     * Managers over db built by CargaGestores. gestorIMP writes the TmpImp rows through GrabaTmp,
     * and gestorINVENTATRZ reports whether an article has lots.
     */
    private GestorInventaTRZ gestorINVENTATRZ = null;
    private GestorTmpImpInv gestorIMP = null;

    /**
     * Rows for the Excel sheet, kept in the order they are written to TmpImp. CargaDatos clears
     * the list, and CargaCUERPO1 and CargaCUERPO2 add to it only while plExcell is set.
     */
    ArrayList<TmpImp> arrTmp= new ArrayList<TmpImp>();

    /**
     * 48-column version of CargaCABE1. The date and time are padded to 47 plus a space, and the
     * title is cut or padded to 48.
     */
    private boolean CargaCABE2() {
        boolean salir = false;
        String cWRel;

        try {

            gestorIMP.GrabaTmp("C", 1, "d", "Listado Entrada Inventario)", "", "", "", "", "", "","", "", "", "","",  "", "", 0,  0, 0, "");

            cWRel = MdShared.LPAD("Fecha :" + getFechaActual() + " "+ getHoraActual() , 47) +" ";
            gestorIMP.GrabaTmp("C", 6, "s",cWRel ,"", "", "","","", "", "", "", "", "","",  "", "",0,  0, 0, "");

            if (pcWTITU.length()>48){
                pcWTITU=pcWTITU.substring(0,48);
            }else{
                pcWTITU=MdShared.RPAD(pcWTITU,48);
            }

            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "","", "", "", "", "","","",0,   0, 0, "");
            salir = true;
        } catch (Exception ex) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FrmImpriEntInv.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            salir = false;
        }
        return salir;
    }


    /**
     * Writes one type L row per inventory line and, when lots are requested, one row per lot right
     * after it. All rows are numbered with pos, so sorting by line number keeps lots under their
     * article. For each line it splits the quantity into packages and remainder, prices it from
     * the chosen tariff, and adds the rounded amount to pdTOTAL. Returns false only when something
     * throws.
     */
    private boolean CargaCUERPO1() {
        boolean salir= false;
        float nCant;
        float lnTar;
        float lnImporte;
        float WNTARIFA;
        String lcWTrz;
        boolean lTrz;
        float lnCan;
        float lnBul;
        float lnResto;
        float lnUnidades;
        int tcNeg;
        String cWrk1="";
        String cWrk2="";
        String cWrk3="";
        String cWrk4="";
        String cWrk5="";
        String cWRel="";
        float nWrk1=0;
        int pos=0;

        String order="";

        // Sort order as described for pcOrd. For "2", the summary name is used when the agent
        // prints summaries (getNomArt is "1").
        if (this.pcOrd.trim().equals("2")){
            if (oAgente.getNomArt().trim().equals("1")){
                order=" ORDER BY A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
            }else{
                order=" ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
            }
        }else if (this.pcOrd.trim().equals("3")){
            order =" ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
        }else if(this.pcOrd.trim().equals("4")){
            order ="ORDER BY fiInv_Ind";
        }else{
            order="ORDER BY A.fcArtCodigo, A.fiArtPrese";
        }

        try {

            // Inventa lines joined to their article on code and presentation. The left join adds
            // the default image name, which is null when the article has none. Columns used below:
            // 0 description, 1 summary, 3 article type, 4 code, 5 presentation, 6 units, 7
            // quantity, 8 multiplier, 10 to 12 commercial, logistic and storage units, 18 to 23
            // the six tariffs.
            String cConsulta = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, A.fcArtTipArt, B.fcInvArti, B.fiInvPress, B.fdInvUnd, B.fdInvCan, A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img FROM"
                    + " (Articulos as A INNER JOIN Inventa as B On A.fcArtCodigo = B.fcInvArti AND A.fiArtPrese = B.fiInvPress)"
                    + " LEFT OUTER JOIN ARTIMG AS C ON B.fcInvArti = C.fcArtImgCod AND B.fiInvPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                    +order;

            Cursor mCursor = db.rawQuery(cConsulta, null);

            String scWRef;
            int iCodPresen;
            String scDescri;
            String scResumen;
            float lnMul;
            float lnUndCom;
            float lnUndLog;
            float lnUndAlm;
            String lcTipo;
            float lnTarifa1;
            float lnTarifa2;
            float lnTarifa3;
            float lnTarifa4;
            float lnTarifa5;
            float lnTarifa6;

            if (mCursor.moveToFirst()) {
                do {
                    scWRef = mCursor.getString(4);
                    iCodPresen = mCursor.getInt(5);
                    scDescri = mCursor.getString(0);
                    scResumen = mCursor.getString(1);
                    lnMul = mCursor.getFloat(8);
                    lnUndCom = mCursor.getFloat(10);
                    lnUndLog = mCursor.getFloat(11);
                    lnUndAlm = mCursor.getFloat(12);
                    lcTipo = mCursor.getString(3);
                    lnTarifa1 = mCursor.getFloat(18);
                    lnTarifa2 = mCursor.getFloat(19);
                    lnTarifa3 = mCursor.getFloat(20);
                    lnTarifa4 = mCursor.getFloat(21);
                    lnTarifa5 = mCursor.getFloat(22);
                    lnTarifa6 = mCursor.getFloat(23);
                    nCant = mCursor.getFloat(7);
                    lnUnidades = mCursor.getFloat(6);

                    // A multiplier of zero counts as 1. Articles of type "2" always use 1 and get
                    // no package split.
                    if (lnMul == 0) {
                        lnMul = 1;
                    }
                    if (lcTipo.trim().equals("2")) {
                        lnMul = 1;
                    }


                    tcNeg=0;
                    lnBul=0;
                    lnResto=0;

                    // Split the quantity into whole packages of the chosen grouping and the remainder
                    if (!lcTipo.trim().equals("2")) {
                        lnCan = 0;
                        // Package size per grouping: Consumo is the multiplier, Comercial also
                        // multiplies by the commercial units, Logistica by the logistic units as
                        // well, and Almacenaje by the storage units as well. Example: 25 counted,
                        // multiplier 1, 12 commercial units, grouping Comercial: the size is 12,
                        // Trunca(25/12 = 2.08) gives 2 packages, and the remainder is 1.
                        if (pcAgru.trim().equals("Consumo")) {
                            lnCan = lnMul;
                        }
                        if (pcAgru.trim().equals("Comercial")) {
                            lnCan = lnMul * lnUndCom;
                        }
                        if (pcAgru.trim().equals("Logistica")) {
                            lnCan = lnMul * lnUndCom * lnUndLog;
                        }
                        if (pcAgru.trim().equals("Almacenaje")) {
                            lnCan = lnMul * lnUndCom * lnUndLog * lnUndAlm;
                        }
                        if (lnCan != 0) {
                            lnBul = 0;
                            lnResto = 0;
                            // The split is done on the absolute value and the signs are restored
                            // afterwards. So -25 gives -2 packages and a remainder of -1, and
                            // cWNeg becomes "1".
                            if (nCant < 0) {
                                nCant = 0 - nCant;
                                tcNeg = 1;
                            }
                            lnBul = Trunca(0, nCant / lnCan);
                            lnResto = nCant % lnCan;

                            if (tcNeg==1) {
                                nCant = 0 - nCant;
                                lnBul = 0 - lnBul;
                                lnResto = 0 - lnResto;
                            }
                        }
                    }

                    lnTar = 0;
                    if (pcVal.trim().equals("Tarifa-1")) {
                        lnTar = lnTarifa1;
                    }
                    if (pcVal.trim().equals("Tarifa-2")) {
                        lnTar = lnTarifa2;
                    }
                    if (pcVal.trim().equals("Tarifa-3")) {
                        lnTar = lnTarifa3;
                    }
                    if (pcVal.trim().equals("Tarifa-4")) {
                        lnTar = lnTarifa4;
                    }
                    if (pcVal.trim().equals("Tarifa-5")) {
                        lnTar = lnTarifa5;
                    }
                    if (pcVal.trim().equals("Tarifa-6")) {
                        lnTar = lnTarifa6;
                    }


                    // Amount is tariff times quantity, rounded to two decimals. Example: 1.25 × 25
                    // = 31.25.
                    lnImporte = MdShared.Redondea((lnTar)*nCant,2);
                    // pdTOTAL and pdTOTLI start at 0 in CargaDatos. Only article lines are
                    // counted, not lot rows.
                    this.pdTOTAL = this.pdTOTAL+ lnImporte;
                    this.pdTOTLI =this.pdTOTLI +1;
                    WNTARIFA = lnTar;

                    lcWTrz = "0";
                    // Lots are looked up only when the caller asked for them and the general lot
                    // mode is not "0". lcWTrz "1" marks an article that has lots.
                    if (this.pcVerTRZ.trim().equals("1")) {
                        if (!this.pcTipoTRZ .trim().equals("0")){
                            lTrz = gestorINVENTATRZ.HayTRZ(scWRef, iCodPresen);
                            if (lTrz) {
                                lcWTrz = "1";
                            }
                        }
                    }

                    cWrk1=MdShared.fFormataVer(nCant, piDeciCan);
                    cWrk2=MdShared.fFormataVer(lnUnidades, 0);
                    cWrk3=MdShared.fFormataVer(lnBul, 0);
                    // The remainder is shown only when there is at least one whole package.
                    // Example: 5 units with a package size of 12 give 0 packages, and the
                    // remainder is shown as 0.
                    cWrk4 = MdShared.fFormataVer(lnBul == 0 ? 0 : lnResto, piDeciCan);
                    cWrk5=MdShared.fFormataVer(WNTARIFA, piDeciPre);
                    cWRel=MdShared.fFormataVer(lnImporte, 2) ;

                    // When getNomArt is "1" and the summary is not blank, the summary replaces the
                    // description.
                    if (oAgente.getNomArt().trim().equals("1") &&!scResumen.trim().equals("")){
                        scDescri = scResumen;
                    }
                    String cWNeg ="0";
                    if (tcNeg==1) {
                        cWNeg ="1";
                    }


                    pos=pos+1;
                    // The reference is the code, a slash and the presentation in three digits.
                    // Example: code A10 with presentation 1 gives A10/001.
                    gestorIMP.GrabaTmp("L", pos, "", "", scWRef+"/"+String.format(Locale.getDefault(), "%03d", iCodPresen) , scDescri, scResumen,
                            cWrk1,  cWrk2, cWrk3, cWrk4, cWrk5, cWRel, lcWTrz, this.pcCampos, lcTipo, cWNeg, lnImporte, (int) lnBul, piDeciCan, this.pcAgru);

                    // The Excel list gets the same rows as the temporary table, here and in
                    // CargaCUERPO2.
                    if (plExcell){
                        // The EAN is looked up per article only for the Excel column. Lot entries
                        // below get an empty EAN.
                        oTmpImp = new TmpImp(0,"L",pos,"","",scWRef+"/"+String.format(Locale.getDefault(), "%03d", iCodPresen),scDescri,scResumen
                                ,cWrk1,cWrk2,cWrk3,cWrk4,cWrk5,cWRel,lnImporte,BuscarEAN(scWRef,iCodPresen));
                        arrTmp.add(oTmpImp);

                    }


                    if (this.pcVerTRZ.trim().equals("1")) {
                        if (!this.pcTipoTRZ.trim().equals("0")) {


                            // Lots of this article and presentation from InvTRZ. The code is bound
                            // as a parameter, and the presentation is an int placed in the text.
                            // Column 6 is the lot quantity, column 4 its units, and columns 7 to
                            // 11 are the texts the outputs later show after LOTE:, Cad:, Con:,
                            // Env: and Fab:.
                            cConsulta = "SELECT * FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ? AND InvTRZ.fiTrzPress = " + iCodPresen;
                            Cursor mCursor2 = db.rawQuery(cConsulta, new String[]{scWRef});
                            if (mCursor2.moveToFirst()) {
                                do {
                                    pos=pos+1;
                                    nWrk1 = mCursor2.getFloat(6);
                                    lnUnidades = mCursor2.getFloat(4);
                                    lnCan = 0;
                                    lnBul=0;
                                    lnResto=0;
                                    tcNeg=0;
                                    if (!lcTipo.trim().equals("2")) {
                                        if (pcAgru.trim().equals("Consumo")) {
                                            lnCan = lnMul;
                                        }
                                        if (pcAgru.trim().equals("Comercial")) {
                                            lnCan = lnMul * lnUndCom;
                                        }
                                        if (pcAgru.trim().equals("Logistica")) {
                                            lnCan = lnMul * lnUndCom * lnUndLog;
                                        }
                                        if (pcAgru.trim().equals("Almacenaje")) {
                                            lnCan = lnMul * lnUndCom * lnUndLog * lnUndAlm;
                                        }
                                        if (lnCan != 0) {

                                            if (nWrk1 < 0) {
                                                nWrk1 = 0 - nWrk1;
                                                tcNeg = 1;
                                            }

                                            lnBul = Trunca(0, nWrk1 / lnCan);
                                            lnResto = nWrk1 % lnCan;
                                            if (tcNeg==1) {
                                                nWrk1 = 0 - nWrk1;
                                                lnBul = 0 - lnBul;
                                                lnResto = 0 - lnResto;
                                            }
                                        }
                                    }

                                    cWrk1=MdShared.fFormataVer(nWrk1, piDeciCan);
                                    cWrk2=MdShared.fFormataVer(lnUnidades, 0);
                                    cWrk3=MdShared.fFormataVer(lnBul, 0);
                                    // As for articles, the remainder is set to 0 when there is no
                                    // whole package.
                                    if (lnBul == 0) {
                                        lnResto = 0;
                                    }
                                    cWrk4=MdShared.fFormataVer(lnResto, piDeciCan);

                                    scWRef = mCursor2.getString(7);
                                    scDescri = mCursor2.getString(8);
                                    scResumen = mCursor2.getString(9);
                                    cWRel = mCursor2.getString(10);
                                    lcWTrz = mCursor2.getString(11);

                                    // Lot rows carry the parent article's cWNeg, and their amount
                                    // is 0, so lots never add to the total.
                                    gestorIMP.GrabaTmp("L", pos, "TZ",scWRef,scDescri,scResumen,"",
                                            cWrk1, cWrk2, cWrk3, cWrk4,cWRel,lcWTrz,"",this.pcCampos, lcTipo ,cWNeg, 0,  (int) lnBul, piDeciCan,this.pcAgru);

                                    if (plExcell){
                                        oTmpImp = new TmpImp(0,"L",pos,"TZ",scWRef,scDescri,scResumen,""
                                                ,cWrk1,cWrk2,cWrk3,cWrk4,cWRel,lcWTrz,(float)0,"");
                                        arrTmp.add(oTmpImp);
                                    }

                                } while (mCursor2.moveToNext());
                            }
                            mCursor2.close();
                        }
                    }
                } while (mCursor.moveToNext());
            }
            mCursor.close();
            // pos is 0 only when the query found no inventory line. The notice ends the screen,
            // but the method still returns true.
            if (pos==0){
                AvisoSale("Listado entrada inventario","No existen datos en las acotaciones","");
            }
            salir = true;

        } catch (Exception ex) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FrmImpriEntInv.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            salir = false;
        }
        return salir;
    }

    /**
     * Builds the same listing as CargaCUERPO1, Excel list included, numbering rows with contLI.
     * Lot rows use their own variables, so the article's values are kept.
     */
    private boolean CargaCUERPO2() {
        // Runs for the 48-column layouts. The rows it writes carry the same columns as those of
        // CargaCUERPO1, so every output reads them in the same way.
        boolean salir= false;

        float lnTar;
        float WNTARIFA;
        boolean lTrz;
        float lnCan;
        float lnBul ;
        float lnUnidades;
        float lnResto;
        int tcNeg;
        String cWrk1="";
        String cWrk2="";
        String cWrk3="";
        String cWrk4="";
        String cWrk5="";
        String cWRel="";

        int contLI=0;


        String order="";

        if (this.pcOrd.trim().equals("2")){
            if (oAgente.getNomArt().trim().equals("1")){
                order=" ORDER BY A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
            }else{
                order=" ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
            }
        }else if (this.pcOrd.trim().equals("3")){
            order =" ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
        }else if(this.pcOrd.trim().equals("4")){
            order ="ORDER BY fiInv_Ind";
        }else{
            order="ORDER BY A.fcArtCodigo, A.fiArtPrese";
        }

        try {
            String cConsulta = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, A.fcArtTipArt, B.fcInvArti, B.fiInvPress, B.fdInvUnd, B.fdInvCan, A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img FROM"
                    + " (Articulos as A INNER JOIN Inventa as B On A.fcArtCodigo = B.fcInvArti AND A.fiArtPrese = B.fiInvPress)"
                    + " LEFT OUTER JOIN ARTIMG AS C ON B.fcInvArti = C.fcArtImgCod AND B.fiInvPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                    +order;

            Cursor mCursor = db.rawQuery(cConsulta, null);

            float nCant ;
            String scWRef="";
            int iCodPresen;
            String scDescri;
            String scResumen;
            float lnMul;
            float lnUndCom;
            float lnUndLog;
            float lnUndAlm;
            String lcTipo;
            float lnTarifa1;
            float lnTarifa2;
            float lnTarifa3;
            float lnTarifa4;
            float lnTarifa5;
            float lnTarifa6;

            if (mCursor.moveToFirst()) {
                do {

                    scWRef = mCursor.getString(4);
                    iCodPresen = mCursor.getInt(5);
                    scDescri = mCursor.getString(0);
                    scResumen = mCursor.getString(1);
                    lnMul = mCursor.getFloat(8);
                    lnUndCom = mCursor.getFloat(10);
                    lnUndLog = mCursor.getFloat(11);
                    lnUndAlm = mCursor.getFloat(12);
                    lcTipo = mCursor.getString(3);
                    lnTarifa1 = mCursor.getFloat(18);
                    lnTarifa2 = mCursor.getFloat(19);
                    lnTarifa3 = mCursor.getFloat(20);
                    lnTarifa4 = mCursor.getFloat(21);
                    lnTarifa5 = mCursor.getFloat(22);
                    lnTarifa6 = mCursor.getFloat(23);
                    nCant = mCursor.getFloat(7);
                    lnUnidades = mCursor.getFloat(6);



                    if (lnMul == 0) {
                        lnMul = 1;
                    }
                    if (lcTipo.trim().equals("2")) {
                        lnMul = 1;
                    }


                    tcNeg=0;
                    lnBul=0;
                    lnResto=0;

                    // Split the quantity into whole packages of the chosen grouping and the remainder
                    if (!lcTipo.trim().equals("2")) {
                        lnCan = 0;
                        if (pcAgru.trim().equals("Consumo")) {
                            lnCan = lnMul;
                        }
                        if (pcAgru.trim().equals("Comercial")) {
                            lnCan = lnMul * lnUndCom;
                        }
                        if (pcAgru.trim().equals("Logistica")) {
                            lnCan = lnMul * lnUndCom * lnUndLog;
                        }
                        if (pcAgru.trim().equals("Almacenaje")) {
                            lnCan = lnMul * lnUndCom * lnUndLog * lnUndAlm;
                        }
                        if (lnCan != 0) {
                            lnBul = 0;
                            lnResto = 0;
                            if (nCant < 0) {
                                nCant = 0 - nCant;
                                tcNeg = 1;
                            }
                            lnBul = Trunca(0, nCant / lnCan);
                            lnResto = nCant % lnCan;

                            if (tcNeg==1) {
                                nCant = 0 - nCant;
                                lnBul = 0 - lnBul;
                                lnResto = 0 - lnResto;
                            }
                        }
                    }

                    lnTar = 0;
                    if (pcVal.trim().equals("Tarifa-1")) {
                        lnTar = lnTarifa1;
                    }
                    if (pcVal.trim().equals("Tarifa-2")) {
                        lnTar = lnTarifa2;
                    }
                    if (pcVal.trim().equals("Tarifa-3")) {
                        lnTar = lnTarifa3;
                    }
                    if (pcVal.trim().equals("Tarifa-4")) {
                        lnTar = lnTarifa4;
                    }
                    if (pcVal.trim().equals("Tarifa-5")) {
                        lnTar = lnTarifa5;
                    }
                    if (pcVal.trim().equals("Tarifa-6")) {
                        lnTar = lnTarifa6;
                    }


                    float lnImporte = MdShared.Redondea((lnTar)*nCant,2);
                    this.pdTOTAL = this.pdTOTAL+ lnImporte;
                    this.pdTOTLI =this.pdTOTLI +1;
                    WNTARIFA = lnTar;

                    String cWTrz = "0";
                    if (pcVerTRZ.trim().equals("1")) {
                        if (!pcTipoTRZ .trim().equals("0")){
                            lTrz = gestorINVENTATRZ.HayTRZ(scWRef, iCodPresen);
                            if (lTrz) {
                                cWTrz = "1";
                            }
                        }
                    }

                    cWrk1=MdShared.fFormataVer(nCant, piDeciCan);
                    cWrk2=MdShared.fFormataVer(lnUnidades, 0);
                    cWrk3=MdShared.fFormataVer(lnBul, 0);
                    cWrk4 = MdShared.fFormataVer(lnBul == 0 ? 0 : lnResto, piDeciCan);
                    cWrk5=MdShared.fFormataVer(WNTARIFA, piDeciPre);
                    cWRel=MdShared.fFormataVer(lnImporte, 2) ;

                    if (oAgente.getNomArt().trim().equals("1") &&!scResumen.trim().equals("")){
                        scDescri = scResumen;
                    }
                    String cWNeg ="0";
                    if (tcNeg==1) {
                        cWNeg ="1";
                    }


                    // contLI plays the role of pos. Lot rows below take the next numbers, so they
                    // sort directly after this line.
                    contLI=contLI+1;
                    gestorIMP.GrabaTmp("L", contLI, "", "", scWRef+"/"+String.format(Locale.getDefault(), "%03d", iCodPresen) , scDescri, scResumen,
                            cWrk1,  cWrk2, cWrk3, cWrk4, cWrk5, cWRel, cWTrz, this.pcCampos, lcTipo, cWNeg, lnImporte, (int) lnBul, this.piDeciCan, this.pcAgru);
                    if (plExcell){
                        oTmpImp = new TmpImp(0,"L",contLI,"","",scWRef+"/"+String.format(Locale.getDefault(), "%03d", iCodPresen),scDescri,scResumen
                                ,cWrk1,cWrk2,cWrk3,cWrk4,cWrk5,cWRel,lnImporte,BuscarEAN(scWRef,iCodPresen));
                        arrTmp.add(oTmpImp);
                    }

                    if (pcVerTRZ.trim().equals("1")) {
                        if (!pcTipoTRZ.trim().equals("0")) {

                            cConsulta = "SELECT * FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ? AND InvTRZ.fiTrzPress = " + iCodPresen;
                            Cursor mCursor2 = db.rawQuery(cConsulta, new String[]{scWRef});
                            if (mCursor2.moveToFirst()) {
                                do {
                                    contLI=contLI+1;
                                    // nCant is reused for the lot quantity. The article's amount
                                    // and the totals were already taken above, so they are
                                    // unaffected.
                                    nCant = mCursor2.getFloat(6);
                                    lnUnidades = mCursor2.getFloat(4);
                                    lnCan = 0;
                                    lnBul=0;
                                    lnResto=0;
                                    tcNeg=0;
                                    if (!lcTipo.trim().equals("2")) {
                                        if (pcAgru.trim().equals("Consumo")) {
                                            lnCan = lnMul;
                                        }
                                        if (pcAgru.trim().equals("Comercial")) {
                                            lnCan = lnMul * lnUndCom;
                                        }
                                        if (pcAgru.trim().equals("Logistica")) {
                                            lnCan = lnMul * lnUndCom * lnUndLog;
                                        }
                                        if (pcAgru.trim().equals("Almacenaje")) {
                                            lnCan = lnMul * lnUndCom * lnUndLog * lnUndAlm;
                                        }
                                        if (lnCan != 0) {

                                            if (nCant < 0) {
                                                nCant = 0 - nCant;
                                                tcNeg = 1;
                                            }
                                            lnBul = Trunca(0, nCant / lnCan);
                                            lnResto = nCant % lnCan;
                                            if (tcNeg==1) {
                                                nCant = 0 - nCant;
                                                lnBul = 0 - lnBul;
                                                lnResto = 0 - lnResto;
                                            }
                                        }
                                    }

                                    cWrk1=MdShared.fFormataVer(nCant, piDeciCan);
                                    cWrk2=MdShared.fFormataVer(lnUnidades, 0);
                                    cWrk3=MdShared.fFormataVer(lnBul, 0);
                                    if (lnBul == 0) {
                                        lnResto = 0;
                                    }
                                    cWrk4=MdShared.fFormataVer(lnResto, piDeciCan);

                                    String scWRefTRZ = mCursor2.getString(7);
                                    String scDescriTRZ = mCursor2.getString(8);
                                    String scResumenTRZ = mCursor2.getString(9);
                                    String cWRelTRZ = mCursor2.getString(10);
                                    String lcWTrzTRZ = mCursor2.getString(11);

                                    gestorIMP.GrabaTmp("L", contLI, "TZ",scWRefTRZ,scDescriTRZ,scResumenTRZ,"",
                                            cWrk1, cWrk2, cWrk3, cWrk4,cWRelTRZ,lcWTrzTRZ,"",this.pcCampos, lcTipo ,cWNeg, 0,  (int) lnBul, this.piDeciCan,this.pcAgru);
                                    if (plExcell){
                                        oTmpImp = new TmpImp(0,"L",contLI,"TZ",scWRefTRZ,scDescriTRZ,scResumenTRZ,""
                                                ,cWrk1,cWrk2,cWrk3,cWrk4,cWRelTRZ,lcWTrzTRZ,(float)0,"");
                                        arrTmp.add(oTmpImp);
                                    }

                                } while (mCursor2.moveToNext());
                            }
                            mCursor2.close();
                        }
                    }

                } while (mCursor.moveToNext());
            }
            mCursor.close();
            if (contLI==0){
                AvisoSale("Listado entrada inventario","No existen datos en las acotaciones","");
            }
            salir = true;

        } catch (Exception ex) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FrmImpriEntInv.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            salir = false;
        }
        return salir;
    }

    private boolean CargaPIE1() {
        boolean salir= false;

        try {
            String lcPIE1="";

                if (pcIImp.trim().equals("1")) {
                    lcPIE1 = "TOTAL ENTRADA INVENTARIO: " + MdShared.fFormataVer(this.pdTOTAL, 2);
                    gestorIMP.GrabaTmp("T", 1, "s", lcPIE1, "", "", "","", "", "","", "", "", "", "", "",  "", 0,  0, 0, "");
                    this.pdTOTALINVEN=this.pdTOTAL;
                }
            salir = true;
        } catch (Exception ex) {

            salir = false;
        }
        return salir;
    }
	//region Variables
	private SQLiteDatabase db;
	/**
	 * Database helper and its writable connection, opened in AbrirBD and closed in Salida. The
	 * print and PDF tasks open their own connections through new helpers.
	 */
	private GestorBD myBDAdapter = null;

	private GestorGeneral gestorGEN = null;
	private GestorAgente gestorAGE = null;
	/**
	 * Separator and option flags set by CargaParamUSU. They are only ever set to true and never
	 * back to false.
	 */
	private boolean plUSUSepCod = false;

	private boolean plUSUSepTip = false;
	private boolean plUSUSepDes = false;
	private boolean plUSUSepLog = false;
	private boolean plUSUSepCan = false;
	private boolean plUSUSepPre = false;
	private boolean plUSUSepDto = false;
	private boolean plUSUSepImp = false;
	/**
	 * True when LIN position 20 is "1". The code column is then 4 characters wider to hold the
	 * presentation.
	 */
	private boolean plUSUImpPress = false;
	/**
	 * Footer for the 48-column layouts. It writes the same T row as CargaPIE1 does.
	 */
	private boolean CargaPIE2() {
		//Carga el pie con el total de la entrada
		try
		{
			String lcPie="";

			// The total line is written, and the total copied to pdTOTALINVEN for the Excel sheet,
			// only when pcIImp is "1". Its type T is one of the footer types counted by TestOcupa. A
			// null pcIImp throws and the method returns false.
			if(pcIImp.trim().equals("1"))
			{
				lcPie="TOTAL ENTRADA INVENTARIO: "+MdShared.fFormataVer(pdTOTAL,2);
				gestorIMP.GrabaTmp("T",1,"s",lcPie,"","","","","","","","","","","","","",0.0F,0,0,"");
				pdTOTALINVEN=pdTOTAL;
			}

			return true;
		}
		catch (Exception ex)
		{
			return false;

		}

	}

	private void CargaParamUSU()
	{
		// Decodes the agent's fixed-position strings. VAR positions 37 and 38 give the code width;
		// LIN gives widths and flags at set positions: 3–4 description, 6 quantity, 9 price, 12
		// amount, 13 lot, 14 grouping, 20 presentation flag, 22 grouping type. StringToInteger
		// turns a blank or non-digit position into 0. A LIN shorter than 24 characters throws
		// partway; the catch shows a toast, and the fields already read keep their new values.
		try
		{
			piUSUCod=StringToInteger(oAgente.getVAR().substring(37,39).trim());
			if (oAgente.getLIN().substring(2,3).equals("1"))
			{
				plUSUSepCod=true;
			}
			piUSUDes=StringToInteger(oAgente.getLIN().substring(3,5));
			String plUSUCoStr = oAgente.getLIN().substring(5,6);

			piUSUCan=StringToInteger(oAgente.getLIN().substring(6,7));
			piUSUTip=StringToInteger(oAgente.getLIN().substring(7,8));
			if (oAgente.getLIN().substring(8,9).equals("1"))
			{
				plUSUSepTip=true;
			}

			piUSUPre=StringToInteger(oAgente.getLIN().substring(9,10));
			piUSUDto=StringToInteger(oAgente.getLIN().substring(10,11));
			if (oAgente.getLIN().substring(11,12).equals("0"))
			{
				plUSUDto=true;
			}

			piUSUImp=StringToInteger(oAgente.getLIN().substring(12,13));
			piUSULot=StringToInteger(oAgente.getLIN().substring(13,14));
			piUSUAgru=StringToInteger(oAgente.getLIN().substring(14,15));
			int piUSUSta=StringToInteger(oAgente.getLIN().substring(17,19));

			if (oAgente.getLIN().substring(15,16).equals("1"))
			{
				plUSUSepDes=true;
			}

			if (oAgente.getLIN().substring(16,17).equals("1"))
			{
				plUSUSepLog=true;
			}
			if (oAgente.getLIN().substring(17,18).equals("1"))
			{
				plUSUSepCan=true;
			}
			if (oAgente.getLIN().substring(18,19).equals("1"))
			{
				plUSUSepPre=true;
			}
			if (oAgente.getLIN().substring(19,20).equals("1"))
			{
				plUSUSepDto=true;
			}
			if (oAgente.getLIN().substring(20,21).equals("1"))
			{
				plUSUImpPress=true;
			}
			piUSUTipAgru=StringToInteger(oAgente.getLIN().substring(22,23));

			String plUSUImpAgru = oAgente.getLIN().substring(23,24);
		}
		catch (Exception ex)
		{
			Toast.makeText(this, ""+ex.getMessage(), Toast.LENGTH_LONG).show();

		}

	}

	private void CargaParamLIN()
	{
		// Builds a title line from the pcWL captions and the agent's widths into pcWTITU, and
		// fills piWLIN slots 0 to 10 with those widths; CargaCABE1 and CargaCABE2 store this title
		// in TmpImp. Each caption is cut to its width with substring, so a width longer than the
		// caption throws. The catch then shows a toast and leaves pcWTITU partly built.
		try
		{

			pcWL[0]="ARTICULO" +MdShared.Repite(" ",50);
			pcWL[1]=" ";
			pcWL[2]=MdShared.Repite(" ",50);

			pcWL[11]="";
			pcWL[3]="U.L";
			// Grouping caption by piUSUTipAgru: 3 gives U.C, 1 gives U.S, and any other value
			// gives U.L.
			if(piUSUTipAgru==3)
				pcWL[3]="U.C";
			if(piUSUTipAgru==1)
				pcWL[3]="U.S";
			pcWL[12]="";

			pcWL[4]=" Cantidad" + MdShared.Repite(" ",50);

			pcWL[13]="";
			pcWL[5]="  ";
			pcWL[6]=" ";

			pcWL[7]="      " + MdShared.Repite(" ",50);

			pcWL[14]="";

			pcWL[8]="     " +MdShared.Repite(" ",50);
			pcWL[15]="";

			pcWL[9]="       " + MdShared.Repite(" ",50);

			pcWL[16]="";
			pcWL[10]="    " +MdShared.Repite(" ",50);

			// The PJL licence uses "Und" and " Exis." as its captions.
			if(pcShLicencia.trim().equals("PJL"))
			{
				pcWL[3]="Und";
				pcWL[4]=" Exis.   "+MdShared.Repite(" ",50);
			}

			piWLIN[0]=piUSUCod;
			if(plUSUImpPress)
			{
				piWLIN[0] = piWLIN[0] + 4;
			}


			if(plUSUSepCod)
			{
				piWLIN[1]=1;
			}

			piWLIN[2]=piUSUDes;
			piWLIN[3]=piUSUAgru;
			piWLIN[4]=piUSUCan;
			piWLIN[5]=piUSUTip;

			if(plUSUSepTip)
			{
				piWLIN[6]=1;
			}

			piWLIN[7]=piUSUPre;
			piWLIN[8]=piUSUDto;
			piWLIN[9]=piUSUImp;
			piWLIN[10]=piUSULot;

			if(plUSUSepDes)
			{
				pcWL[11]=" ";
			}
			if(plUSUSepLog)
			{
				pcWL[12]=" ";
			}
			if(plUSUSepCan)
			{
				pcWL[13]=" ";
			}
			if(plUSUSepPre)
			{
				pcWL[14]=" ";

			}
			if(plUSUSepDto)
			{
				pcWL[15]=" ";
			}
			if(plUSUSepImp)
			{
				pcWL[16]=" ";
			}


			// First cut: the code, gap and description widths taken together from "ARTICULO"
			// followed by spaces. Example: 6 + 1 + 20 gives 27 characters, ARTICULO and 19 spaces.
			pcWTITU=pcWL[0].substring(0,piWLIN[0]+piWLIN[1]+piWLIN[2]);

			pcWTITU=pcWTITU + pcWL[11] + pcWL[3].substring(0,piWLIN[3]);
			// Quantity takes its width plus one place for the decimal point, the decimals and one
			// more place. Example: width 5 with 2 decimals gives 9 characters, " Cantidad".
			pcWTITU=pcWTITU + pcWL[12] + pcWL[4].substring(0,piWLIN[4]+1+oGeneral.getDeciCan()+1);
			pcWTITU=pcWTITU + pcWL[13] + pcWL[5].substring(0,piWLIN[5]);
			pcWTITU=pcWTITU + pcWL[6] + pcWL[7].substring(0,piWLIN[7]+1+oGeneral.getDeciPre()) + pcWL[14];

			// A discount title is added only when LIN position 11 is "0" (plUSUDto).
			if(plUSUDto)
			{
				pcWTITU=pcWTITU + pcWL[8].substring(0,piWLIN[8]+1+oGeneral.getDeciDto()+1) + pcWL[15];
			}

			// Amount takes its width plus 4: the decimal point, two decimals and one more place.
			pcWTITU=pcWTITU + pcWL[9].substring(0,piWLIN[9]+1+2+1);
			pcWTITU=pcWTITU + pcWL[16] + pcWL[10].substring(0,piWLIN[10]);

		}
		catch (Exception ex)
		{
			Toast.makeText(this, ""+ex.getMessage(), Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * Counts TmpImp rows by type: C, D and F as header, L as lines, and N, P, Q, R, S, T, U, V and
	 * X as footer. When all lines fit on one page, piLinporPag[0] holds them. Otherwise full pages
	 * of piHuecoG come first, and the rest goes on one last page, or is split over two pages when
	 * it exceeds piHuecoP. An exception is swallowed and leaves the array as far as it got.
	 */
	private void TestOcupa() {
		//Cuenta las lineas de cabecera, detalle y pie y calcula las lineas por pagina
		String lcImpTip = "";
		int liCont = 0;

		try
		{

			Cursor c = db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip", null);

			if (c.moveToFirst())
			{
				do
				{
					lcImpTip=c.getString(0);

					if(lcImpTip.trim().equals("C") || lcImpTip.trim().equals("D") || lcImpTip.trim().equals("F"))
						this.piXXCab=this.piXXCab+1;

					if(lcImpTip.trim().equals("L"))
						this.piXXLin=this.piXXLin+1;

					if(lcImpTip.trim().equals("N") || lcImpTip.trim().equals("P") || lcImpTip.trim().equals("Q") || lcImpTip.trim().equals("R") || lcImpTip.trim().equals("S") || lcImpTip.trim().equals("T") || lcImpTip.trim().equals("U") || lcImpTip.trim().equals("V") || lcImpTip.trim().equals("X"))
						this.piXXPie=this.piXXPie+1;

				}

				while (c.moveToNext());
			}

			c.close();

			this.piXXCorte=6; //fin de linea + corte para espacio
			this.piXXLibre=1; //Para que deje aire

			// Worked example: 60 lines of paper, 3 header rows, 1 footer row and 100 lines.
			// piHuecoP = 60-3-1-6 = 50, which is not above 101, so piHuecoG = 60-3-6-3 = 48.
			// 101/48 gives two full pages of 48, and the remaining 5 lines go on a third page.
			this.piHuecoP=this.piXXPapel-this.piXXCab-this.piXXPie-this.piXXCorte;

			if(this.piXXPapel-this.piXXCab-this.piXXPie-this.piXXCorte>this.piXXLin+this.piXXLibre) {
				//Todo en linea
				this.piLinporPag[0] = this.piXXLin + this.piXXLibre;
			}
			else {
				//No cabe todo en una pagina
				this.piHuecoG=this.piXXPapel-this.piXXCab-this.piXXCorte-3;
				int iTotLin = this.piXXLin + this.piXXLibre;
				int iTotalPag = iTotLin / this.piHuecoG;
				// No full page fits, but the lines overflow a page that carries the footer.
				// Example: paper 60, 3 header rows, 6 footer rows and 45 lines give piHuecoP 45
				// and piHuecoG 48, so the 46 lines are split into 45 and 1.
				if (iTotalPag < 1)
				{
					//se parte una pagina en dos con un corte intermedio
					this.piLinporPag[0] = this.piHuecoP;
					this.piLinporPag[1] = (this.piXXLin + this.piXXLibre) - this.piHuecoP;
				}
				else
				{

					for (int liBuc = 0; liBuc < iTotalPag; liBuc++)
					{
						//paginas a tope
						this.piLinporPag[liBuc] = this.piHuecoG;
						liCont = liCont + 1;
					}

					// Resto para calcular lo que queda
					iTotalPag = (this.piXXLin + this.piXXLibre) % this.piHuecoG;
					if (iTotalPag > this.piHuecoP) {
						//split
						this.piLinporPag[liCont] = this.piHuecoP;
						this.piLinporPag[liCont + 1] = iTotalPag - this.piHuecoP;
					} else {
						//A tope
						this.piLinporPag[liCont] = iTotalPag;

					}
				}
			}
		}
		catch (Exception e) {

		}

	}

	/**
	 * Builds the four database managers over db, so it must run after AbrirBD. A failure shows a
	 * toast and leaves the managers null.
	 */
	private void CargaGestores()
	{
		//region "Carga gestores de BD"

		try
		{
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gestorIMP = new GestorTmpImpInv(db);
			gestorINVENTATRZ = new GestorInventaTRZ(db);
		}
		catch (Exception ex)
		{
			Toast.makeText(getApplicationContext(),ex+"",Toast.LENGTH_SHORT).show();
		}
		//endregion
	}

	/**
	 * Opens the shared writable database. Returns false, with a toast, when the helper throws.
	 */
	public boolean AbrirBD() {
		try
		{
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		}

		catch (Exception ex)
		{
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

	}

	/**
	 * True only when a general row was read. An exception also gives false.
	 */
	private boolean CargaGenerales() {
		// Leemos los datos generales
		try
		{
			oGeneral = gestorGEN.leeGeneral();
		}
		catch (Exception ex)
		{
			Toast.makeText(FrmImpriEntInv.this, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return (oGeneral != null);

	}

	/**
	 * Reads the agent named in the general data and stores its printed lines per sheet in
	 * piXXPapel, which TestOcupa and ImprimiendoBT use to break pages.
	 */
	private boolean CargaAgente() {
		// leemos el agente o formulario
		try
		{
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());

			if (oAgente != null)
			{
				this.piXXPapel=oAgente.getLinImp();
				return true;
			}
			else
				return false;

		}
		catch (Exception ex)
		{
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Reads the licence, the issuer and the external-storage flag from the private "parametros"
	 * preferences. Missing values give an empty string and false.
	 */
	public void leeParametros() {
		// Obtiene los parametros

		SharedPreferences pref = getSharedPreferences("parametros", MODE_PRIVATE);
		pcShLicencia = pref.getString("licencia", "");
		pcShEmisor = pref.getString("emisor", "");

		plSD = pref.getBoolean("sdBD", false);

	}

	// disconnect bluetooth printer
	private BluetoothPort bluetoothPort;

	/**
	 * Closes the Bluetooth port, the streams and the socket, then the database, and finishes the
	 * activity. All the Bluetooth closes share one try, so the first failure skips the rest and is
	 * shown as a toast; the database is closed either way.
	 */
	private void Salida() {
		try
		{
			if (bluetoothPort!=null)
			{
				bluetoothPort.disconnect();
			}
			if (mmOutputStream!=null)
			{
				mmOutputStream.flush();
				mmOutputStream.close();
			}

			if(mmInputStream!=null)
			{
				mmInputStream.close();
			}

			if(mmSocket!=null)
			{
				mmSocket.close();
			}

		}
		catch (Exception ex)
		{
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}

		if (db != null)
		{
			db.close();
		}
		myBDAdapter.close();

		finish();
	}

	/**
	 * Shows a notice with a single button; Aceptar closes everything through Salida. When called
	 * on the UI thread, the call returns only after Aceptar is pressed.
	 */
	public void AvisoSale(String lcTitulo, String lcMsj1, String lcMsj2)
	{
		// The notice ends the screen, so no output starts after it: a Hilo whose load gave a
		// notice prints and exports nothing, nor does one started after CargaParametros' notice.
		plBT = false; plPDF = false; plExcell = false;
		// CargaDatos runs on Hilo's worker thread, which has no Looper: from there the dialog is
		// posted to the UI thread and the caller goes on.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AvisoSale(lcTitulo, lcMsj1, lcMsj2);
				}
			});
			return;
		}
		// Muestra un aviso con un botón de aceptar y cierra la pantalla
		customDialog = new Dialog(FrmImpriEntInv.this, R.style.Theme_Dialog_Translucent);
		//deshabilitamos el título por defecto
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//ponemos el contenido del cuadro de dialogo
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);

		TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitulo.setText(lcTitulo);

		TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMsj1.setText(lcMsj1);

		TextView tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMsj2.setText(lcMsj2);

		LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

		tvMsj1.setText(lcMsj1);
		// Only the Aceptar row is shown; the Sí/No row is hidden.
		lyBtYN.setVisibility(View.GONE);
		lyBtAcep.setVisibility(View.VISIBLE);

		Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		// This handler exists only to throw, so that the message posted by Aceptar breaks the
		// nested Looper.loop below.
		final Handler hSalida = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				throw new RuntimeException();
			}
		});

		btAceptar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				customDialog.dismiss();
				Salida();
				hSalida.sendMessage(hSalida.obtainMessage());
			}
		});

		customDialog.show();

		try
		{
			// This blocks in a nested loop until a RuntimeException ends it. Aceptar calls Salida,
			// which finishes the activity, and then posts to hSalida, whose throw ends the loop.
			Looper.loop();
		} catch (RuntimeException e2) {}

	}

	/**
	 * Parses a whole number after trimming and turning commas into points. Anything that is not a
	 * plain integer gives 0: "2,5" becomes "2.5" and fails, and "" fails too. A null argument
	 * throws NullPointerException, which this catch does not handle.
	 */
	private int StringToInteger(String s){
		try{

			return Integer.parseInt(s.trim().replace(",", "."));

		}catch(NumberFormatException nfe){
			return 0;
		}
	}

	/**
	 * Formats a value with liEnt integer places and liDec decimals, with a comma between them. A
	 * negative value is formatted from its absolute value, with "-" added after the decimals.
	 * liEnt must be at most 7 and liDec at most 5, the widths of the formats used below.
	 */
	private String fFormataImp(Float nValor, int liEnt, int liDec)
	{
		// Controlado y las cantidades en negativo
		String lcValor = "";
		String lcNegativo = "";
		String lcEnt = "";
		String lcDec = "";
		int liValor = 0;
		Float liDecimales = 0f;
		String lcFormatoEntero = "%7d";

		// Tratamiento Negativo
		if(nValor < 0.0f) {
			nValor = 0 - nValor;
			lcNegativo = "1";
		}


		// Parte Entera
		liValor = nValor.intValue();
		// The integer part is right-aligned in seven places, its first liEnt characters are kept,
		// then trimmed and padded back with LPAD. Example: with liEnt 7, the value 12.5 keeps 12.
		lcValor = String.format(Locale.getDefault(), lcFormatoEntero, liValor);
		lcValor = MdShared.RPAD(lcValor, 7);
		lcEnt = lcValor.substring(0, liEnt).trim();

		// Completa los ceros de la parte entera
		lcEnt = MdShared.LPAD(lcEnt, liEnt);

		// Parte decimal
		liDecimales = nValor - liValor;
		// The fraction is printed with five decimals and its first two characters dropped.
		// Example: 0.5 gives 0.50000, then 50000, and liDec 2 keeps 50. So -12.5 with 7 and 2 ends
		// as the padded 12, a comma and "50-".
		lcValor = String.format(Locale.getDefault(), "%.5f",liDecimales);
		lcValor = MdShared.RPAD(lcValor.substring(2, lcValor.length()), 5);
		lcDec = lcValor.substring(0, liDec);

		if(lcNegativo.equals("1")) {
			lcDec = lcDec.trim() + "-";
		}

		if(liDec != 0) {
			// En negativo esta posicionado el trim y luego le agrego -
			lcValor = lcEnt + "," + lcDec;
		}
		else {
			lcValor = lcEnt;
		}

		return lcValor;
	}

	//endregion

	//Método para los dialogos de aviso

	public void Aviso(String lcMsjAviso)
	{
		// Plain error box with one button that only closes it. Unlike AvisoSale it neither blocks
		// the caller nor ends the screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("ERROR");
		builder.setMessage(lcMsjAviso);
		builder.setCancelable(false);

		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public static String getHoraActual() {
		// Current time as HH:mm:ss in the default locale. getFechaActual below gives the date as
		// dd/MM/yyyy.
		Date ahora = new Date();
		SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		return formateador.format(ahora);
	}

	public static String getFechaActual()
	{
		Date ahora = new Date();
		SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		return formateador.format(ahora);
	}

	/**
	 * Shows a notice with Aceptar, or with Sí and No when llOpcion is set. Sí closes everything
	 * through Salida. No posts to handler, whose throw ends the nested Looper.loop started when
	 * llEspera is set, so the caller resumes. Aceptar runs Salida only when llSalida is set. Every
	 * caller in this screen passes true for all three options.
	 */
	public void DialogoAviso(String lcTitulo, String lcMsj1, String lcMsj2, boolean llOpcion, boolean llEspera, boolean llSalida)
	{
		//Opcion indica que tiene botones de confirmación, sino solo muestra el botón aceptar

		if (llOpcion)
		{
			handler = new Handler(new Handler.Callback()
			{
				@Override
				public boolean handleMessage(Message msg) {
					throw new RuntimeException();
				}
			});

		}

		customDialog = new Dialog(FrmImpriEntInv.this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//ponemos el contenido del cuadro de dialogo
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);

		TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitulo.setText(lcTitulo);

		TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMsj1.setText(lcMsj1);

		TextView tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMsj2.setText(lcMsj2);

		LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

		tvMsj1.setText(lcMsj1);
		lyBtAcep.setVisibility(View.VISIBLE);

		Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		Button btno = (Button) customDialog.findViewById(R.id.btNo);
		Button btsi = (Button) customDialog.findViewById(R.id.btSi);

		if (!llOpcion)
		{
			btAceptar.setVisibility(View.VISIBLE);
			btno.setVisibility(View.GONE);
			btsi.setVisibility(View.GONE);

		}
		else
		{
			btAceptar.setVisibility(View.GONE);
			btno.setVisibility(View.VISIBLE);
			btsi.setVisibility(View.VISIBLE);

		}

		btno.setBackgroundResource(R.drawable.degradado_verde);
		btsi.setBackgroundResource(R.drawable.degradado_verde);
		btAceptar.setBackgroundResource(R.drawable.degradado_verde);
		LinearLayout l01=(LinearLayout) customDialog.findViewById(R.id.linearLayout2);
		l01.setBackgroundResource(R.drawable.degradado_verde);


		btno.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The message is sent before the dialog is dismissed, so the nested loop ends and
				// DialogoAviso returns to its caller.
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});

		btsi.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				customDialog.dismiss();
				Salida();
			}
		});

		btAceptar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				customDialog.dismiss();

				if(llSalida) {

					Salida();
				}

			}
		});

		customDialog.show();

		if (llEspera)
		{
			try
			{
				Looper.loop();
			}
			catch(RuntimeException e2){}
		}

	}

	/**
	 * Writes arrTmp to an .xls sheet named Inventario at mypath, replacing any earlier file, and
	 * then shows the mail form. Row 0 holds the nine headers, rows 1 to n the entries, and row n+1
	 * the total from pdTOTALINVEN. Example: three entries fill rows 1 to 3, and the total goes in
	 * row 4.
	 */
	private void writeExcel() throws Exception {

		HSSFWorkbook hwb = new HSSFWorkbook();
		HSSFSheet sheet = hwb.createSheet();
		hwb.setSheetName(0, "Inventario");

		String[] fila = new String[9];
		fila[0] = " Articulo/Presentacion";
		fila[1] = " Descripción";
		fila[2] = " Contado";
		// The packages column is headed with the chosen grouping name, for example Comercial.
		fila[3] = pcAgru;
		fila[4] = " Resto";
		fila[5] = " Valor";
		fila[6] = " Importe";
		fila[7] = " Unid.";
		fila[8] = " EAN";

		// CABECERAS
		HSSFRow cabFila = sheet.createRow(0);
		for (int j = 0; j < 9; j++) {
			if (fila[j] != null && !fila[j].trim().equals("")) {
				// Actual volcado de la celda
				cabFila.createCell(j).setCellValue(fila[j]);
			}
		}
		// DATOS
		for (int i = 0; i < arrTmp.size(); i++) {
			HSSFRow filax = sheet.createRow(i + 1);

    		// Cells follow the header order: getT1 reference, getT2 description, getT4 counted,
    		// getT6 packages, getT7 remainder, getT8 value, getT9 amount, getT5 units, and then
    		// the EAN.
    		String cT1 = (oTmpImp = arrTmp.get(i)).getT1();
    		String cT2x = oTmpImp.getT2();
    		String cT4 = oTmpImp.getT4();
    		String cT6 = oTmpImp.getT6();
    		String cT7 = oTmpImp.getT7();
    		String cT8 = oTmpImp.getT8();
    		String cT9 = oTmpImp.getT9();
    		String cT5 = oTmpImp.getT5();
    		String cEAN= oTmpImp.getcEAN();

    		// Lot rows show "LOTE :" in the first column and the lot code in the second.
    		if (oTmpImp.getCond().trim().equals("TZ")){
    			cT2x=oTmpImp.getTx().trim();
    			cT1="LOTE :";
    		} 

    		filax.createCell(0).setCellValue(cT1);
    		filax.createCell(1).setCellValue(cT2x);
    		filax.createCell(2).setCellValue(cT4);
    		filax.createCell(3).setCellValue(cT6);
    		filax.createCell(4).setCellValue(cT7);
    		filax.createCell(5).setCellValue(cT8);
    		filax.createCell(6).setCellValue(cT9);
    		filax.createCell(7).setCellValue(cT5);
    		filax.createCell(8).setCellValue(cEAN);

		}
		// TOTAL
		HSSFRow filaTOT = sheet.createRow(arrTmp.size()+ 1);
		filaTOT.createCell(0).setCellValue("TOTAL Entrada Inventario");
		filaTOT.createCell(1).setCellValue(pdTOTALINVEN);

		FileOutputStream fileOut = new FileOutputStream(mypath);
		hwb.write(fileOut);
		fileOut.close();
		lyEmail.setVisibility(LinearLayout.VISIBLE);
	}

    /**
     * Loads every type L row of TmpImp into arrTmp in line order, with an empty EAN. The first
     * fifteen columns are passed to the TmpImp constructor in table order.
     */
    private void LeerExcell() {	
		Cursor cur = db.rawQuery(
				"SELECT * FROM TmpImp WHERE TmpImp.fcImpTip = 'L' "
				 + "ORDER BY fcImpTip, fiImpLin", null);
		if (cur.moveToFirst())
		{
			do
			{
				oTmpImp = new TmpImp(cur.getInt(0), cur.getString(1),
						cur.getInt(2), cur.getString(3), cur.getString(4),
						cur.getString(5), cur.getString(6), cur.getString(7),
						cur.getString(8), cur.getString(9), cur.getString(10),
						cur.getString(11), cur.getString(12), cur.getString(13),
						cur.getFloat(14),"");
				arrTmp.add(oTmpImp);
			}
			while (cur.moveToNext());
		}
		cur.close();
	}

	/**
	 * Returns column 1 of the first CODBARR row of type U for this article and presentation, or ""
	 * when there is none or the lookup fails. The code is padded with MdShared.LPAD to 15 before
	 * binding, so only rows stored in that padded form match.
	 */
	private String BuscarEAN (String cArt,int iPresen) {
		String cRetorno="";

		try {
			String sql = "SELECT * FROM CODBARR WHERE "
					+ "fcBarrArt  = ? "
					+ "AND " + "fiBarrPrese = " + iPresen + " "
					+ "AND fcBarrTip = 'U'";

			Cursor rs = db.rawQuery(sql, new String[] { MdShared.LPAD(cArt,15) });
			if (rs.moveToFirst()) {
				cRetorno=rs.getString(1);
			}
			rs.close();

		} catch (Exception e) {
			Toast.makeText(this, "Error BuscarEAN " , Toast.LENGTH_LONG).show();
		}
		return cRetorno;
	}

	/**
	 * Builds the PDF on a worker thread with its own database connection: a US Letter page with
	 * 36-point margins, the logo when present, a header on each page, one row per TmpImp line and
	 * the total rows. onPostExecute closes that connection and opens the file only on success.
	 */
	private class CreandoPDF extends AsyncTask<String, Integer, Integer> {
		private SQLiteDatabase dbb;
		private GestorBD myBBDAdapter;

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
			String[] cTabla = new String[9];
			
			myBBDAdapter = new GestorBD(getApplicationContext());
			dbb = myBBDAdapter.getWritableDatabase();
			try {
				arial = FontFactory.getFont("Arial", 8.f);
				arial.setStyle(Font.BOLD);
				arialSmall = FontFactory.getFont("Arial", 6.f);
				arialSmall.setStyle(Font.BOLD);
				arial15 = FontFactory.getFont("Arial", 15.f);
				arial15.setStyle(Font.BOLD);
				arial20 = FontFactory.getFont("Arial", 20.f);
				arial20.setStyle(Font.BOLD);

				Document documento = new Document(PageSize.LETTER);
				documento.setMargins(36, 36, 36, 36);
				PdfWriter.getInstance(documento, new FileOutputStream(pcNomFac));
				documento.open();

				documento.newPage();
				//LOGO
				try {
					// The logo is optional, and a missing file is skipped. Otherwise it is scaled
					// to 540 × 75 points; 540 is the Letter width of 612 minus both 36-point
					// margins.
					Image img2 = Image.getInstance(pcNomLogo);
					img2.scaleAbsolute(540f, 75f);
					documento.add(img2);
				} catch (FileNotFoundException e) {
					// sin logo
				}
				documento.add(new Paragraph("     "));

				int iPag = 0;
				boolean bCab = true;

				String cDesCorta, cCant, cDesTotal;
				  
				int y = 0;

				// Lines and lot rows both have type L, and the query also accepts type M. Sorting
				// by line number puts each lot directly after its article.
				Cursor cur = dbb.rawQuery(
						"SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, "
								+ "fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, "
								+ "fcImpT8, fcImpT9, fdImpo FROM TmpImp "
								+ "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' "
								+ "ORDER BY fcImpTip, fiImpLin", null);
				// SE PROCESAN TODAS LAS LINEAS
				if (cur.moveToFirst())
			     	{						

					do {
						if (bCab){
							iPag = iPag + 1;
							documento.add(CABPDF(iPag));
							bCab = false;
						}

						// A lot row leaves the first column empty, shows LOTE: with its optional
						// Cad:, Con:, Env: and Fab: parts in the second, and puts its quantity in
						// the third.
						if (cur.getString(2).trim().equals("TZ")) {
							cDesCorta = "LOTE:" + cur.getString(3).trim();
							if (!cur.getString(4).trim().equals("")) {
								cDesCorta = cDesCorta + " Cad:"
										+ cur.getString(4).trim();
							}
							if (!cur.getString(5).trim().equals("")) {
								cDesCorta = cDesCorta + " Con:"
										+ cur.getString(5).trim();
							}
							if (!cur.getString(10).trim().equals("")) {
								cDesCorta = cDesCorta + " Env:"
										+ cur.getString(10).trim();
							}
							if (!cur.getString(11).trim().equals("")) {
								cDesCorta = cDesCorta + " Fab:"
										+ cur.getString(11).trim();
							}
							cCant = cur.getString(6).trim();
							cTabla[1]="";
							cTabla[2]=cDesCorta;
							cTabla[3]=cCant;
							cTabla[4]="";
							cTabla[5]="";
							cTabla[6]="";
							cTabla[7]="";
							cTabla[8]="";							

							// Lot rows fill only grouping, remainder and units. Their value and
							// amount cells stay empty.
							for (int iC = 4; iC <= piNumCamposMinimo; iC++) {
								if (!listaCampos[iC].equals("")) {
									if (listaCampos[iC].equals(" Agrupación")) {
										cTabla[iC] = cur.getString(8).trim();
									}
									if (listaCampos[iC].equals(" Resto")) {
										cTabla[iC] = cur.getString(9).trim();
									}
									if (listaCampos[iC].equals(" Unid.")) {
										cTabla[iC] = cur.getString(7).trim();
									}
								}
							}
							String cAgru = cTabla[4].trim();
							String cTotal = cTabla[5].trim();
							String cGrantotal = cTabla[6].trim();
							String cUnid = cTabla[7].trim();
							String cEANc = cTabla[8].trim();

							documento.add(LINEAPDF("", cDesCorta, cCant,
									cAgru, cTotal, cGrantotal, cUnid,cEANc));							

						} else {
							// An article row puts reference, description and quantity in the first
							// three columns.
							cDesCorta = cur.getString(4).trim();
							cCant = cur.getString(5).trim();
							cDesTotal = cur.getString(6).trim();

							cTabla[1]= cDesCorta;
							cTabla[2] =cCant;
							cTabla[3] = cDesTotal;
							cTabla[4]="";
							cTabla[5]="";
							cTabla[6]="";
							cTabla[7]="";
							cTabla[8]="";						

							// Optional columns are placed by their title, in the slot onCreate
							// gave them. Example: titles Agrupación, Resto and Importe put
							// packages, remainder and amount in slots 4 to 6, which are passed as
							// linea3 to linea5.
							for (int iC = 4; iC <= piNumCamposMinimo; iC++) {
								if (!listaCampos[iC].equals("")) {
									if (listaCampos[iC].equals(" Agrupación")) {
										cTabla[iC] = cur.getString(8).trim();
									}
									if (listaCampos[iC].equals(" Resto")) {
										cTabla[iC] = cur.getString(9).trim();
									}
									if (listaCampos[iC].equals(" Valor")) {
										cTabla[iC] = cur.getString(10).trim();
									}
									if (listaCampos[iC].equals(" Importe")) {
										cTabla[iC] = cur.getString(11).trim();
									}
									if (listaCampos[iC].equals(" Unid.")) {
										cTabla[iC] = cur.getString(7).trim();
									}
								}
							}

							String cAgru = cTabla[4].trim();
							String cTotal = cTabla[5].trim();
							String cGrantotal = cTabla[6].trim();
							String cUnid = cTabla[7].trim();
							String cEANc = cTabla[8].trim();							

							documento.add(LINEAPDF(cDesCorta, cCant, cDesTotal,
									cAgru, cTotal, cGrantotal, cUnid,cEANc));
						}
						// salto de pagina cada 40 lineas
						y = y + 1;
						// y counts rows since the last header and is tested after it grows, so a
						// page holds 41 rows. The 41st row makes y 41, which is over 40, and a new
						// page with logo and header follows.
						if (y > 40) {
							iPag = iPag + 1;
							documento.newPage();
							try {
								Image img2 = Image.getInstance(pcNomLogo);
								img2.scaleAbsolute(540f, 75f);
								documento.add(img2);
							} catch (FileNotFoundException e) {
							}
							documento.add(CABPDF(iPag));
							y = 0;
						}

					} while (cur.moveToNext());

				}
				cur.close();
				if (!pcFValorada.trim().equals("0")) {
					cur = dbb.rawQuery("SELECT " + "fcImpTx "
							+ "FROM TmpImp " + "WHERE TmpImp.fcImpTip = 'T' "
							+ "AND TmpImp.fiImpLin = 1 ", null);

					if (cur.moveToFirst()) {
						do {
							documento.add(new Paragraph(" "));
							
							String cLinea = cur.getString(0).trim();							
							documento.add(PIEPDF(cLinea,"","","","","","",""));
						} while (cur.moveToNext());
					}
					cur.close();
				}
				documento.close();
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
			// The result is null only after a failure, which is posted to Aviso on the UI thread;
			// the unfinished PDF is then not opened.
			return null;
		}

		@Override
		protected void onPostExecute(Integer bytes) {
			
			progress.dismiss();
			dbb.close();
			if (bytes != null) AbrirPDF();
		}
	}

	/**
	 * Shares data.xls through the same FileProvider authority with read permission and lets the
	 * user choose a mail app. Recipient, subject and body come from the mail form. When no app can
	 * send, a toast says so.
	 */
	protected void SendEmail() {		
		String[] TO = {etReceptor.getText().toString()};
		Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		emailIntent.setType("message/rfc822");

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,etAsunto.getText().toString());
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,etMensaje.getText().toString());

		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
				FileProvider.getUriForFile(this,"quaritix.app.provider",
						new File(pcNomExcel)));

		try {
			startActivity(Intent.createChooser(emailIntent,
					"Seleccione gestor email ..."));
		} catch (android.content.ActivityNotFoundException e) {
			Toast.makeText(this, "No hay ningun gestor email instalado.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Cuts a value toward zero to decimalPlace decimals. Trunca(0, 2.083f) is 2, Trunca(0, -2.7f)
	 * is -2, and Trunca(2, 3.14159f) is 3.14. The value times 10 to the power decimalPlace must
	 * fit in an int.
	 */
	public float Trunca(int decimalPlace, float value) {
		float z = 0;
		if (decimalPlace == 0) {
			z = (int) value;
		} else {
			int k = 1;
			for (int i = 0; i < decimalPlace; i++) {
				k *= 10;
			}
			z = ((float) ((int) (value * k))) / k;
		}
		return z;
	}
    /**
     * Column widths for the Bluetooth line layout: even slots hold widths and odd slots hold 1 for
     * a trailing gap. CargaParamLIN fills them first, and then CargaCABEBT or CargaCABEBT2.
     */
    private int[] piWLIN = new int[50];

    /**
     * Tarea asincrona para imprimir
     */
    private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of dialog
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... strings) {

            // Prints the 60-column layout through escposPrinter for type 3 printers whose name
            // contains SW_. It prints two blank lines, a centred title, the date, and the title
            // row between rules, then one line per row with six leading spaces, 66 characters in
            // all. The amount column is summed, with lots adding 0, and the total is printed when
            // it is not 0; four line feeds and a cut follow. Nothing is printed when an error
            // message is already stored.
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            escposPrinter = new ESCPOSPrinter();
            boolean blFin;
            String lcInt;
            Cursor crsCursor;
            float fldTotImpor = 0;
            String lcStrIn, lcStrTA, lcStrTB, lcStrTC, lcStrTD, lcStrTE, lcStrTF, lcStrTG, lcStrTH,
                    lcStrTI, lcStrTJ, lcStrTK, lcStrTL, lcStrTM, lcStrTN, lcStrTO, lcStrTP;

            try {
                /* Solo imprime si no hay error previo */
                if (pcERROR_MENS.trim().equals("")) {
                    //--- Esperamos Retardo ---//
                    Retardo(piRetardoBT);

                    /* CABECERA - TITULO */
                    CargaCABEBT();

                    // The same rows in the same order as the PDF: each line followed by its lots,
                    // by line number.
                    String sql = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, "
                            + "fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp "
                            + "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"
                            + "ORDER BY fcImpTip, fiImpLin";
                    crsCursor = dbT.rawQuery(sql, null);
                    blFin = true;
                    if (crsCursor.moveToFirst()) {
                        for (;;) {
                            /*--- CABECERA ---*/
                            if (blFin) {

                                // The header is printed once, on the first row; blFin then stays
                                // false.
                                String lcSubR = MdShared.Repite(" ", 60);
                                escposPrinter.printNormal(lcSubR + "\n");
                                escposPrinter.printNormal(lcSubR + "\n");
                                lcSubR = MdShared.Repite(" ", 20) + "=ENTRADA INVENTARIO=" + MdShared.Repite(" ", 20);
                                escposPrinter.printNormal("      " + lcSubR + "\n");
                                lcSubR = "Fecha :" + getFechaActual() + "  " + getHoraActual();
                                lcSubR = MdShared.LPAD(lcSubR, 59) + " ";
                                escposPrinter.printNormal("      " + lcSubR + "\n");

                                lcSubR = MdShared.Repite("-", 60);
                                escposPrinter.printNormal("      " + lcSubR + "\n");
                                escposPrinter.printNormal("      " + pcWTITU + "\n");
                                lcSubR = MdShared.Repite("-", 60);
                                escposPrinter.printNormal("      " + lcSubR + "\n");

                                //--- Esperamos Retardo ---//
                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
                                }

                                blFin = false;
                            }
                            lcStrIn = "";
                            lcStrTA = "";
                            lcStrTB = "";
                            lcStrTC = "";
                            lcStrTD = "";
                            lcStrTE = "";
                            lcStrTF = "";
                            lcStrTG = "";
                            lcStrTH = "";
                            lcStrTI = "";
                            lcStrTJ = "";
                            lcStrTK = "";
                            lcStrTL = "";
                            lcStrTM = "";
                            lcStrTN = "";
                            lcStrTO = "";
                            lcStrTP = "";
                            // A lot row is indented by the code width and gap and shows LOTE: with
                            // its optional parts within the description width.
                            if (crsCursor.getString(2).trim().equals("TZ")) {
                                if (piWLIN[0] != 0) {
                                    lcStrTA = MdShared.Repite(" ", piWLIN[0]);
                                }
                                if (piWLIN[1] != 0) {
                                    lcStrTB = " ";
                                }
                                // Datos del lote
                                lcInt = "LOTE:" + crsCursor.getString(3).trim();
                                if (!crsCursor.getString(4).trim().equals(""))
                                    lcInt = lcInt + " Cad:" + crsCursor.getString(4).trim();
                                if (!crsCursor.getString(5).trim().equals(""))
                                    lcInt = lcInt + " Con:" + crsCursor.getString(5).trim();
                                if (!crsCursor.getString(10).trim().equals(""))
                                    lcInt = lcInt + " Env:" + crsCursor.getString(10).trim();
                                if (!crsCursor.getString(11).trim().equals(""))
                                    lcInt = lcInt + " Fab:" + crsCursor.getString(11).trim();
                                // Every field is cut to its width or padded. Text fields are
                                // padded on the right, and numbers are padded on the left with
                                // LPAD.
                                if (lcInt.length() > piWLIN[2]) {
                                    lcStrTC = lcInt.substring(0, piWLIN[2]);
                                } else {
                                    lcStrTC = MdShared.RPAD(lcInt, piWLIN[2]);
                                }
                                if (piWLIN[3] != 0) {
                                    lcStrTD = " ";
                                }
                            } else {
                                if (piWLIN[0] != 0) {
                                    lcInt = crsCursor.getString(4).trim();
                                    if (lcInt.length() > piWLIN[0]) {
                                        lcStrTA = lcInt.substring(0, piWLIN[0]);
                                    } else {
                                        lcStrTA = MdShared.RPAD(lcInt, piWLIN[0]);
                                    }
                                }
                                if (piWLIN[1] != 0) {
                                    lcStrTB = " ";
                                }
                                if (pcIDes.trim().equals("1")) {
                                    lcInt = crsCursor.getString(5).trim();
                                    if (lcInt.length() > piWLIN[2]) {
                                        lcStrTC = lcInt.substring(0, piWLIN[2]);
                                    } else {
                                        lcStrTC = MdShared.RPAD(lcInt, piWLIN[2]);
                                    }
                                    if (piWLIN[3] != 0) {
                                        lcStrTD = " ";
                                    }
                                }
                            }
                            // Existencias
                            if (pcIExi.trim().equals("1")) {
                                lcInt = crsCursor.getString(6).trim();
                                if (lcInt.length() > piWLIN[4]) {
                                    lcStrTE = lcInt.substring(0, piWLIN[4]);
                                } else {
                                    lcStrTE = MdShared.LPAD(lcInt, piWLIN[4]);
                                }
                                if (piWLIN[5] != 0) {
                                    lcStrTF = " ";
                                }
                            }
                            // Agregadas
                            if (pcIAgr.trim().equals("1")) {
                                lcInt = crsCursor.getString(8).trim();
                                if (lcInt.length() > piWLIN[6]) {
                                    lcStrTG = lcInt.substring(0, piWLIN[6]);
                                } else {
                                    lcStrTG = MdShared.LPAD(lcInt, piWLIN[6]);
                                }
                                if (piWLIN[7] != 0) {
                                    lcStrTH = " ";
                                }
                            }
                            // Restadas
                            if (pcIRes.trim().equals("1")) {
                                lcInt = crsCursor.getString(9).trim();
                                if (lcInt.length() > piWLIN[8]) {
                                    lcInt = lcInt.substring(0, piWLIN[8]);
                                } else {
                                    lcInt = MdShared.LPAD(lcInt, piWLIN[8]);
                                }
                                lcStrTI = lcInt;
                                if (piWLIN[9] != 0) {
                                    lcStrTI = lcInt + " ";
                                }
                            }
                            // Tarifa
                            if (pcITar.trim().equals("1")) {
                                lcInt = crsCursor.getString(10).trim();
                                if (lcInt.length() > piWLIN[10]) {
                                    lcStrTJ = lcInt.substring(0, piWLIN[10]);
                                } else {
                                    lcStrTJ = MdShared.LPAD(lcInt, piWLIN[10]);
                                }
                                if (piWLIN[11] != 0) {
                                    lcStrTK = " ";
                                }
                            }
                            // Importe
                            if (pcIImp.trim().equals("1")) {
                                lcInt = crsCursor.getString(11).trim();
                                if (lcInt.length() > piWLIN[12]) {
                                    lcStrTL = lcInt.substring(0, piWLIN[12]);
                                } else {
                                    lcStrTL = MdShared.LPAD(lcInt, piWLIN[12]);
                                }
                                if (piWLIN[13] != 0) {
                                    lcStrTM = " ";
                                }
                            }
                            // Unidades
                            if (pcIUnd.trim().equals("1")) {
                                lcInt = crsCursor.getString(7).trim();
                                if (lcInt.length() > piWLIN[14]) {
                                    lcStrTN = lcInt.substring(0, piWLIN[14]);
                                } else {
                                    lcStrTN = MdShared.LPAD(lcInt, piWLIN[14]);
                                }
                                if (piWLIN[15] != 0) {
                                    lcStrTO = " ";
                                }
                            }

                            lcStrIn = lcStrTA + lcStrTB + lcStrTC + lcStrTD + lcStrTE + lcStrTF + lcStrTG +
                                    lcStrTH + lcStrTI + lcStrTJ + lcStrTK + lcStrTL + lcStrTM + lcStrTN + lcStrTO + lcStrTP;
                            // The assembled line is cut or padded to 60 before the six-space
                            // margin is added in front.
                            if (lcStrIn.length() > 60) {
                                lcStrIn = lcStrIn.substring(0, 60);
                            } else {
                                lcStrIn = MdShared.RPAD(lcStrIn, 60);
                            }
                            escposPrinter.printNormal("      " + lcStrIn + "\n");

                            /* Incremento el importe total */
                            fldTotImpor += crsCursor.getFloat(12);

                            //--- Esperamos Retardo ---//
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                            //--- Siguiente registro ---//
                            if (!crsCursor.moveToNext()) {
                                break;
                            }
                        }
                    }
                    crsCursor.close();
                    // Imprimo Total - Importe
                    if (fldTotImpor != 0) {
                        lcStrIn = " TOTAL ENTRADA INVENTARIO " + fFormataImp(fldTotImpor, piUSUImp, 2);
                        lcStrIn = MdShared.LPAD(lcStrIn, 59) + " ";
                        escposPrinter.printNormal("      " + lcStrIn + "\n");
                    }
                    //--- Espero Retardo ---//
                    Retardo(piRetardoBT);
                    escposPrinter.lineFeed(4);
                    escposPrinter.cutPaper();
                    // plImprimiendo makes the Salir button ask for confirmation from now on.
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

        @Override
        protected void onPostExecute(Integer result) {

            String lcError_World;

            // The error code is mapped to a stage text. With a message stored, the notice ends the
            // screen; otherwise the user confirms the print, and Sí closes everything.
            Retardo(piRetardoBT);
            progress.dismiss();
            //--- ERROR - AVISO
            lcError_World = "";
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    lcError_World = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    lcError_World = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    lcError_World = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcError_World = "(Cerrando dispositivo)";
                    break;
            }
            if (!pcERROR_MENS.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", lcError_World, pcERROR_MENS);
            } else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }
	
	private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {
		
		private GestorBD myBBTAdapter;
    	private SQLiteDatabase dbT ;
    	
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
	 
        	// Prints the 48-column layout through escposPrinter for type 3 printers whose name
        	// does not contain SW_. It uses the same structure as ImprimiendoBT3_1 without the
        	// six-space margin, with lines cut or padded to 48, then four blank lines, four line
        	// feeds and a cut.
        	myBBTAdapter = new GestorBD(getApplicationContext());
	        dbT = myBBTAdapter.getWritableDatabase();

	     	String cTip = "";
	     	String cCod = "";
	     	String cLot = "";
	     	String cCan = "";
	     	String cTar = "";
	     	String cCos = "";
			float   fImporte=0f ; 
			float   fTotal=0f ;
			String cTmp1="";
			String cTmp2="";
			String cTmp3="";
			String cLinea="";
			
			String cAux="";   
			boolean lEncabezado=true;
 
    		escposPrinter = new ESCPOSPrinter(); 
			try {
				if (pcERROR_MENS.trim().equals("") ) {
					Retardo(piRetardoBT);
 				 	CargaCABEBT2();

				 
			    	Cursor xRec=null;
			  	 	String ciSQL="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, "+
			  	 			         "fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, "+
			  	 			         "fcImpT8, fcImpT9, fdImpo FROM TmpImp "+
			  	 			 		"WHERE TmpImp.fcImpTip = 'L' OR "+
			  	 			 		"TmpImp.fcImpTip = 'M' OR "+
			  	 					"TmpImp.fcImpTip = 'TZ'"+
			  	 					"ORDER BY fcImpTip, fiImpLin";
					xRec=dbT.rawQuery(ciSQL, null);
 
					if (xRec.moveToFirst()) {     
						do {
	 
							// The header is printed once, before the first line
							if (lEncabezado) {

								// Header: two blank 48-character lines, the centred title (14 + 20
								// + 14 characters), and the date padded to 47 plus a space.
								cLinea=" "+MdShared.Repite(" ",46)+" ";
								escposPrinter.printNormal(cLinea+ "\n");									
								escposPrinter.printNormal(cLinea+ "\n");
								cAux=MdShared.Repite(" ",14)+"=ENTRADA INVENTARIO="+MdShared.Repite(" ",14);
								escposPrinter.printNormal(cAux+ "\n");

								cLinea=getFechaActual()+"  "+getHoraActual();
								cAux="Fecha :"+cLinea;
								cLinea=MdShared.LPAD(cAux,47)+" ";
								escposPrinter.printNormal(cLinea+ "\n");
								
								cLinea=" "+MdShared.Repite("-",46)+" ";
								escposPrinter.printNormal(cLinea);
								
								cLinea=pcWTITU;
								escposPrinter.printNormal(cLinea+ "\n");

								cLinea=" "+MdShared.Repite("-",46)+" ";
								escposPrinter.printNormal(cLinea+ "\n");

								if (piRetardoBTli!=0)   
								   Retardo(piRetardoBTli);
								
								lEncabezado=false;
								
							}
								
								cTip = xRec.getString(2).trim();
								
								if (cTip.equals("TZ")) {
									
									if (piWLIN[0]!=0) {
										cCod = MdShared.Repite(" ",piWLIN[0]);
									} else {
										cCod = "";
									}
									
									if (piWLIN[1]!=0) {
										cCod = cCod+" ";
									}

									cLot="LOTE:"+xRec.getString(3).trim();
									if (!xRec.getString(4).trim().equals(""))
										cLot=cLot+" Cad:"+xRec.getString(4).trim();
										
									if (!xRec.getString(5).trim().equals(""))
										cLot=cLot+" Con:"+xRec.getString(5).trim();

									if (!xRec.getString(10).trim().equals(""))
										cLot=cLot+" Env:"+xRec.getString(10).trim();

									if (!xRec.getString(11).trim().equals(""))
										cLot=cLot+" Fab:"+xRec.getString(11).trim();

									if (cLot.length()>piWLIN[2]) {
										 cLot=cLot.substring(0, piWLIN[2]);
									} else {
									 	 cLot=MdShared.RPAD(cLot,piWLIN[2]);
									}
									
									if (piWLIN[3]!=0) {
										cLot = cLot+" ";
									}
									
								} else  {
									
									if (piWLIN[0]!=0) {
										cCod=xRec.getString(4).trim();
										if (cCod.length()>piWLIN[0]) {
											 cCod=cCod.substring(0, piWLIN[0]);
										} else {
										 	 cCod=MdShared.RPAD(cCod,piWLIN[0]);
										}
									} else {
										cCod = "";
									}

									if (piWLIN[1]!=0) {
										cCod = cCod+" ";
									}

									if (pcIDes.trim().equals("1")) {
										cLot=xRec.getString(5).trim();
										if (cLot.length()>piWLIN[2]) {
											 cLot=cLot.substring(0, piWLIN[2]);
										} else {
										 	 cLot=MdShared.RPAD(cLot,piWLIN[2]);
										}
										
										if (piWLIN[3]!=0) {
											cLot = cLot+" ";
										}
									} else {
										cLot="";
									}
									
									
								}
								
			 					if (pcIExi.trim().equals("1")) {
			 						cTmp1=xRec.getString(6).trim();
									if (cTmp1.length()>piWLIN[4]) {
										cTmp1=cTmp1.substring(0, piWLIN[4]);
									} else {
									 	cTmp1=MdShared.LPAD(cTmp1,piWLIN[4]);
									}
									
									if (piWLIN[5]!=0) {
										cTmp1 = cTmp1+" ";
									}
			 						
			 					} else {
			 						cTmp1="";
			 					}

			 					if (pcIAgr.trim().equals("1")) {
			 						cTmp2=xRec.getString(8).trim();
									if (cTmp2.length()>piWLIN[6]) {
										cTmp2=cTmp2.substring(0, piWLIN[6]);
									} else {
									 	 cTmp2=MdShared.LPAD(cTmp2,piWLIN[6]);
									}
									
									if (piWLIN[7]!=0) {
										cTmp2 = cTmp2+" ";
									}
			 					} else {
			 						cTmp2="";
			 					}


			 					cTmp3="";
			 					if (pcIRes.trim().equals("1")) {
			 						cTmp3=xRec.getString(9).trim();
									if (cTmp3.length()>piWLIN[8]) {
										cTmp3=cTmp3.substring(0, piWLIN[8]);
									} else {
									 	 cTmp3=MdShared.LPAD(cTmp3,piWLIN[8]);
									}
									
									if (piWLIN[9]!=0) {
										cTmp3 = cTmp3+" ";
									}			 						
			 					}
			 					
			 					if (pcITar.trim().equals("1")) {
			 						cTar=xRec.getString(10).trim();
									if (cTar.length()>piWLIN[10]) {
										cTar=cTar.substring(0, piWLIN[10]);
									} else {
									 	 cTar=MdShared.LPAD(cTar,piWLIN[10]);
									}
									
									if (piWLIN[11]!=0) {
										cTar = cTar+" ";
									}
			 					} else {
									cTar="";
								}

								if (pcIImp.trim().equals("1") ) {
									cCos=xRec.getString(11).trim();
									if (cCos.length()>piWLIN[12]) {
										 cCos=cCos.substring(0, piWLIN[12]);
									} else {
									 	 cCos=MdShared.LPAD(cCos,piWLIN[12]);
									}
									
									if (piWLIN[13]!=0) {
										cCos = cCos+" ";
									}
								} else {
									cCos="";
								}
					 				

								if (pcIUnd.trim().equals("1") ) {
									cCan=xRec.getString(7).trim();
									if (cCan.length()>piWLIN[14]) {
										 cCan=cCan.substring(0, piWLIN[14]);
									} else {
									 	 cCan=MdShared.LPAD(cCan,piWLIN[14]);
									}
									
									if (piWLIN[15]!=0) {
										cCan = cCan+" ";
									}
								} else {
									cCan="";
								}
						 		
								
								cLinea = cCod +cLot+ cTmp1+cTmp2+cTmp3+cTar+cCos+cCan;

								// The line is cut or padded to 48, the width of the title from
								// CargaCABEBT2.
								if (cLinea.length()>48) {
									cLinea = cLinea.substring(0, 48);
								} else {
								 	cLinea=MdShared.RPAD(cLinea,48);
								}
								
								escposPrinter.printNormal(cLinea+ "\n"); 
							
								fImporte=xRec.getFloat(12);
								
								// Lot rows were written with an amount of 0, so only article lines
								// add to fTotal.
								fTotal=fTotal+fImporte;
								if (piRetardoBTli!=0)   
									Retardo(piRetardoBTli);
							
						} while(xRec.moveToNext());
						
							
					}
					xRec.close();
 	           
					if (fTotal!=0) {
						// The total is printed only when it is not 0, with piUSUImp integer
						// places, which fFormataImp requires to be at most 7.
						cAux = " TOTAL ENTRADA INVENTARIO "+ fFormataImp(fTotal,piUSUImp,2);
						cLinea=MdShared.LPAD(cAux,47)+" ";
						escposPrinter.printNormal(cLinea+ "\n");
					}


					Retardo(piRetardoBT);

					
					
					cLinea=" "+MdShared.Repite(" ",46)+" ";
					escposPrinter.printNormal(cLinea+ "\n");									
					escposPrinter.printNormal(cLinea+ "\n");									
					escposPrinter.printNormal(cLinea+ "\n");									
					escposPrinter.printNormal(cLinea+ "\n");									
							
					escposPrinter.lineFeed(4);	
					escposPrinter.cutPaper();
 
					
					plEmpieza=true;
					plImprimiendo=true;
				}

				
			}  catch (NullPointerException e) {
				piERROR_CODE=7;
				pcERROR_MENS="Imprimiendo "+e.getMessage() ;	 	
			} catch (Exception e) {
				piERROR_CODE=8;
				pcERROR_MENS="Imprimiendo "+e.getMessage() ;	 	
			}

	        return null;
        }
 
        @Override
        protected void onPostExecute(Integer result) {
 
            	Retardo(piRetardoBT) ;
            	
				String cFun="";
				
				progress.dismiss();
				
				String cPUER= pcERROR_MENS ;
				switch (piERROR_CODE) {
					case 9:
						cFun="(Cerrando dispositivo)";
					break;
					case 3:
					case 4:
						cFun="(Buscando dispositivo)";
					break;
					case 5:
					case 6:
						cFun="(Abriendo dispositivo)";
					break;
					case 7:
					case 8:
						cFun="(Imprimiendo en dispositivo)";
					break;
				}
				
				if (!cPUER.trim().equals(""))	 {
					AvisoSale("ERROR IMPRESION", cFun  , cPUER);	 
				} else {
					DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?","",true,true,true);
				}
        	
        }
    }
	/**
	 * Delays from CargaRetardoBT, and the amount width piUSUImp from CargaParamUSU. piUSUImp also
	 * sets the integer places of the totals printed by the type 2 and type 3 tasks and
	 * ImprimiendoBT_1.
	 */
	private int piRetardoBT, piRetardoBTli, piUSUImp;

	// ENVIO IMPRESION AL DOCUMENTO
	// --------------------------------------------------------------------------------------
	private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer> {

		private SQLiteDatabase dbT;
		private GestorBD myBBTAdapter;

		@Override
		protected void onPreExecute() {
			// Muestra el dialogo de progreso mientras se imprime
			progress.setTitle("Imprimiendo documento....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false); // No se cancela el proceso
			progress.setIndeterminate(true);
			progress.show();
		}

		/**
		 * Prints the 48-column layout for type 2 printers by writing straight to mmOutputStream.
		 * No newline is sent: every piece written is exactly 48 characters, and blank lines are a
		 * space, 46 spaces and a space. The layout therefore depends on a 48-character line. The
		 * progress dialog is closed by the listener from beginListenForData, not by this task.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			// ENVIO AL DISPOSITIVO de las lineas de TmpImp
			int liEnc = 1, liAnc = 46;
			float lfTLifV = 0;
			String lcWLin = "", lcCol1 = "", lcCol2 = "", lcCol3 = "", lcCol4 = "", lcCol5 = "", lcCol6 = "", lcCol7 = "";

			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();
			Cursor Datos;

			try {
				if (pcERROR_MENS.trim().equals("") == true) {
					// -- Espera una determinad cantidad de milisegundos
					Retardo(piRetardoBT);

					// -- Grabacion de la cabecera del documento
					CargaCABEBT2();

					// -- TmpImp: lineas a imprimir de forma ordenada
					Datos = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR" + " TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ' ORDER BY fcImpTip, fiImpLin", null);
					lfTLifV = 0;
					if (Datos.moveToFirst()) {
						do {
							// liEnc is 1 only before the first row, so the header is sent once.
							if (liEnc == 1) {
								String title = "";
								title = " " + MdShared.Repite(" ", 46) + " ";
								mmOutputStream.write(title.getBytes());
								mmOutputStream.write(title.getBytes());
								mmOutputStream.write(title.getBytes());
								title = MdShared.Repite(" ", 14) + "=ENTRADA INVENTARIO=" + MdShared.Repite(" ", 14);
								mmOutputStream.write(title.getBytes());
								// -- Titulo 1 FECHA
								String tit = "Fecha :" + getFechaActual() + "  " + getHoraActual();
								tit = MdShared.LPAD(tit, 47);
								tit += " ";
								mmOutputStream.write(tit.getBytes());
								// -- Titulo 1
								tit = " " + MdShared.Repite("-", liAnc) + " ";
								mmOutputStream.write(tit.getBytes());
								tit = pcWTITU;
								mmOutputStream.write(tit.getBytes());
								tit = " " + MdShared.Repite("-", liAnc) + " ";
								mmOutputStream.write(tit.getBytes());
								liEnc = 0;
								if (piRetardoBTli != 0) {
									Retardo(piRetardoBTli);
								}
							}
							// -- Marca Texto
							String lcData = Datos.getString(2).trim();
							if (lcData.equals("TZ")) {
								// -- Columna 1
								lcCol1 = "";
								if (piWLIN[0] != 0) {
									lcCol1 = MdShared.Repite(" ", piWLIN[0]);
								}
								if (piWLIN[1] != 0) {
									lcCol1 += " ";
								}
								// -- Columna 2
								String lcAux = "LOTE:" + Datos.getString(3).trim();
								if (Datos.getString(4).trim().equals("") == false) {
									lcAux += " Cad:" + Datos.getString(4).trim();
								}
								if (Datos.getString(5).trim().equals("") == false) {
									lcAux += " Con:" + Datos.getString(5).trim();
								}
								if (Datos.getString(10).trim().equals("") == false) {
									lcAux += " Env:" + Datos.getString(10).trim();
								}
								if (Datos.getString(11).trim().equals("") == false) {
									lcAux += " Fab:" + Datos.getString(11).trim();
								}
								if (lcAux.length() > piWLIN[2]) {
									lcCol2 = lcAux.substring(0, piWLIN[2]);
								} else {
									lcCol2 = MdShared.RPAD(lcAux, piWLIN[2]);
								}
								if (piWLIN[3] != 0) {
									lcCol2 += " ";
								}
								// -- Columna 3
								lcCol3 = "";
							} else {
								// -- Columna 1
								lcCol1 = "";
								if (piWLIN[0] != 0) {
									lcCol1 = Datos.getString(4).trim();
									if (lcCol1.length() > piWLIN[0]) {
										lcCol1 = lcCol1.substring(0, piWLIN[0]);
									} else {
										lcCol1 = MdShared.RPAD(lcCol1, piWLIN[0]);
									}
								}
								if (piWLIN[1] != 0) {
									lcCol1 += " ";
								}
								// -- Columna 2
								lcCol2 = "";
								if (pcIDes.trim().equals("1") == true) {
									lcCol2 = Datos.getString(5).trim();
									if (lcCol2.length() > piWLIN[2]) {
										lcCol2 = lcCol2.substring(0, piWLIN[2]);
									} else {
										lcCol2 = MdShared.RPAD(lcCol2, piWLIN[2]);
									}
									if (piWLIN[3] != 0) {
										lcCol2 += " ";
									}
								}
								// -- Columna 3
								lcCol3 = "";
							}

							// -- Columna 4
							lcCol4 = "";
							if (pcIExi.trim().equals("1") == true) {
								lcCol4 = Datos.getString(6).trim();
								if (lcCol4.length() > piWLIN[4]) {
									lcCol4 = lcCol4.substring(0, piWLIN[4]);
								} else {
									lcCol4 = MdShared.LPAD(lcCol4, piWLIN[4]);
								}
								if (piWLIN[5] != 0) {
									lcCol4 += " ";
								}
							}
							// -- Columna 5
							lcCol5 = "";
							if (pcIAgr.trim().equals("1") == true) {
								lcCol5 = Datos.getString(8).trim();
								if (lcCol5.length() > piWLIN[6]) {
									lcCol5 = lcCol5.substring(0, piWLIN[6]);
								} else {
									lcCol5 = MdShared.LPAD(lcCol5, piWLIN[6]);
								}
								if (piWLIN[7] != 0) {
									lcCol5 += " ";
								}
							}
							// -- Columna 6
							lcCol6 = "";
							if (pcIRes.trim().equals("1")) {
								lcCol6 = Datos.getString(9).trim();
								if (lcCol6.length() > piWLIN[8]) {
									lcCol6 = lcCol6.substring(0, piWLIN[8]);
								} else {
									lcCol6 = MdShared.LPAD(lcCol6, piWLIN[8]);
								}
								if (piWLIN[9] != 0) {
									lcCol6 += " ";
								}
							}
							// -- Columna 7
							lcCol7 = "";
							if (pcITar.trim().equals("1") == true) {
								lcCol7 = Datos.getString(10).trim();
								if (lcCol7.length() > piWLIN[10]) {
									lcCol7 = lcCol7.substring(0, piWLIN[10]);
								} else {
									lcCol7 = MdShared.LPAD(lcCol7, piWLIN[10]);
								}
								if (piWLIN[11] != 0) {
									lcCol7 += " ";
								}
							}
							// -- Columna 8
							String lcCol8 = "";
							if (pcIImp.trim().equals("1") == true) {
								lcCol8 = Datos.getString(11).trim();
								if (lcCol8.length() > piWLIN[12]) {
									lcCol8 = lcCol8.substring(0, piWLIN[12]);
								} else {
									lcCol8 = MdShared.LPAD(lcCol8, piWLIN[12]);
								}
								if (piWLIN[13] != 0) {
									lcCol8 += " ";
								}
							}
							// -- Columna 9
							String lcCol9 = "";
							if (pcIUnd.trim().equals("1") == true) {
								lcCol9 = Datos.getString(7).trim();
								if (lcCol9.length() > piWLIN[14]) {
									lcCol9 = lcCol9.substring(0, piWLIN[14]);
								} else {
									lcCol9 = MdShared.LPAD(lcCol9, piWLIN[14]);
								}
								if (piWLIN[15] != 0) {
									lcCol9 += " ";
								}
							}

							// -- Escribe en la impresora
							lcWLin = lcCol1 + lcCol2 + lcCol3 + lcCol4 + lcCol5 + lcCol6 + lcCol7 + lcCol8 + lcCol9;
							if (lcWLin.length() > 48) {
								lcWLin = lcWLin.substring(0, 48);
							} else {
								lcWLin = MdShared.RPAD(lcWLin, 48);
							}
							mmOutputStream.write(lcWLin.getBytes());
							// Lots add 0 here, because their amount column is 0.
							lfTLifV += Datos.getFloat(12);

							// -- Espera entre lineas
							if (piRetardoBTli != 0) {
								Retardo(piRetardoBTli);
							}
						} while (Datos.moveToNext());
						// --------------------------------
					}
					Datos.close();
					// -- Grabacion del TOTAL
					if (lfTLifV != 0) {
						// -- Escribe en la impresora
						String lcTLinV = MdShared.LPAD(" TOTAL ENTRADA INVENTARIO " + fFormataImp(lfTLifV, piUSUImp, 2), 47);
						lcTLinV += " ";
						mmOutputStream.write(lcTLinV.getBytes());
					}
					// -- Lineas en blanco de cierre
					Retardo(piRetardoBT);
					String title = "";
					title = " " + MdShared.Repite(" ", liAnc) + " ";
					mmOutputStream.write(title.getBytes());
					mmOutputStream.write(title.getBytes());
					mmOutputStream.write(title.getBytes());
					mmOutputStream.write(title.getBytes());
					mmOutputStream.write(title.getBytes());

					// plEmpieza tells the listener thread that output is complete. Once input is
					// idle, the listener flushes the stream and closes the progress dialog.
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

		@Override
		protected void onPostExecute(Integer result) {
			// Retardo here holds the UI thread for retardobt before the notice or the confirmation
			// appears.
			Retardo(piRetardoBT);
			String lcOri = "";
			String lcMens = pcERROR_MENS;
			switch (piERROR_CODE) {
			case 3: // Buscando blueTooth
			case 4:
				lcOri = "(Buscando dispositivo)";
				break;
			case 5: // Abriendo blueTooth
			case 6:
				lcOri = "(Abriendo dispositivo)";
				break;
			case 7: // Imprimiendo en blueTooth
			case 8:
				lcOri = "(Imprimiendo en dispositivo)";
				break;
			case 9: // Cerrando blueTooth
				lcOri = "(Cerrando dispositivo)";
				break;
			}
			if (lcMens.trim().equals("") == false) {
				AvisoSale("ERROR IMPRESION", lcOri, lcMens);
			} else {
				DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
			}

			return;
		}
	}
// --------------------------------------------------------------------------------------

// ------------------------------------------------------------------
// Impresion Bluetooth para las impresoras portatiles


    private class ImprimiendoBT_1 extends AsyncTask< String, Integer, Integer > {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;


        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.setIndeterminate(true);
            progress.show();
        }



        // Cuerpo asincrono.
        protected Integer doInBackground(String... parametros) {

            // Prints the 60-column layout for type 1 K419 printers through mmOutputStream, ending
            // each line with a newline. Fields are read with a running slot index wiWNR that moves
            // two slots per column whether the column is shown or not, so each column meets the
            // width and gap CargaCABEBT gave it.
            int lnLeoLinea;
            int wiWNR;

            String wcWREST;
            String wcWTMP;
            String lcMsg;
            String lcMsg2;
            String lcMsg3;

            float wfWTOT;
            float wfWTMP;

            Cursor fcCursor1 = null;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try {
                // Nothing is printed when an earlier step stored an error message.
                if (!pcERROR_MENS.trim().equals("")) {
                    return null;
                }

                Retardo(piRetardoBT);
//  Carga las primeras lineas del documento
                CargaCABEBT();

                // Lineas del documento
                wcWTMP = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2,";
                wcWTMP = wcWTMP + " fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo";
                wcWTMP = wcWTMP + " FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'";
                wcWTMP = wcWTMP + "ORDER BY fcImpTip, fiImpLin";
                fcCursor1 = dbT.rawQuery(wcWTMP, null);


                lnLeoLinea = 1;
                wfWTOT = 0f;

                // *** Recorre el cursor  ***
                if (fcCursor1.moveToFirst()) {
                    do {
                        // *** Cabecera, solo antes de la primera linea ***
                        if (lnLeoLinea == 1) {

                            wcWREST = MdShared.Repite(" ", 60);
                            mmOutputStream.write((wcWREST + "\n").getBytes());

                            wcWREST = MdShared.Repite(" ", 60);
                            mmOutputStream.write((wcWREST + "\n").getBytes());

                            lcMsg = (MdShared.Repite(" ", 20) + "=ENTRADA INVENTARIO=" + MdShared.Repite(" ", 20));
                            mmOutputStream.write((lcMsg + "\n").getBytes());


                            lcMsg3 = MdShared.LPAD("Fecha :" + getFechaActual() + "  " + getHoraActual(), (60 - 1));
                            lcMsg = lcMsg3 + " ";

                            mmOutputStream.write((lcMsg + "\n").getBytes());


                            wcWREST = MdShared.Repite("-", 60);
                            mmOutputStream.write((wcWREST + "\n").getBytes());

                            // Imprime los titulos del documento
                            mmOutputStream.write((pcWTITU + "\n").getBytes());

                            wcWREST = MdShared.Repite("-", 60);
                            mmOutputStream.write((wcWREST + "\n").getBytes());

                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }

                        }

                        // *** Item ***
                        wiWNR = 0;
                        lcMsg = "";
                        // A lot row gets a blank code column and then LOTE: with its optional
                        // parts within the description width. Either way wiWNR ends at 4, where
                        // the quantity slots begin.
                        if (fcCursor1.getString(2).trim().equals("TZ")) {

                            if (piWLIN[wiWNR] != 0) {
                                lcMsg = MdShared.Repite(" ", piWLIN[wiWNR]);
                            }
                            wiWNR++;

                            if (piWLIN[wiWNR] != 0) {
                                lcMsg += " ";
                            }
                            wiWNR++;

                            // nombre de lote.
                            lcMsg2 = "LOTE:" + fcCursor1.getString(3).trim();

                            if (!fcCursor1.getString(4).trim().equals("")) {
                                lcMsg2 += " Cad:" + fcCursor1.getString(4).trim();
                            }
                            if (!fcCursor1.getString(5).trim().equals("")) {
                                lcMsg2 += " Con:" + fcCursor1.getString(5).trim();
                            }
                            if (!fcCursor1.getString(10).trim().equals("")) {
                                lcMsg2 += " Env:" + fcCursor1.getString(10).trim();
                            }
                            if (!fcCursor1.getString(11).trim().equals("")) {
                                lcMsg2 += " Fab:" + fcCursor1.getString(11).trim();
                            }

                            if (lcMsg2.length() > piWLIN[wiWNR]) {
                                wcWREST = lcMsg2.substring(0, piWLIN[wiWNR]);
                            } else {
                                wcWREST = MdShared.RPAD(lcMsg2, piWLIN[wiWNR]);
                            }

                            lcMsg += wcWREST;
                            wiWNR++;

                            if (piWLIN[wiWNR] != 0) {
                                lcMsg += " ";
                            }

                            wiWNR++;


                        } else {

                            // cBarras -- codigo de barras.
                            if (piWLIN[wiWNR] != 0) {
                                wcWREST = fcCursor1.getString(4).trim();
                                if (wcWREST.length() > piWLIN[wiWNR]) {
                                    wcWREST = wcWREST.substring(0, piWLIN[wiWNR]);
                                } else {
                                    wcWREST = MdShared.RPAD(wcWREST, piWLIN[wiWNR]);
                                }
                                lcMsg += wcWREST;
                            }
                            wiWNR++;

                            if (piWLIN[wiWNR] != 0) {
                                lcMsg += " ";
                            }
                            wiWNR++;

                            // nombre de articulo.

                            if (pcIDes.trim().equals("1")) {
                                wcWREST = fcCursor1.getString(5).trim();

                                if (wcWREST.length() > piWLIN[wiWNR]) {
                                    wcWREST = wcWREST.substring(0, piWLIN[wiWNR]);
                                } else {
                                    wcWREST = MdShared.RPAD(wcWREST, piWLIN[wiWNR]);
                                }

                                lcMsg += wcWREST;
                                wiWNR++;
                                if (piWLIN[wiWNR] != 0) {
                                    lcMsg += " ";
                                }
                                wiWNR++;
                            } else {
                                wiWNR++;
                                wiWNR++;
                            }
                        }
                        // Existencia.

                        if (pcIExi.trim().equals("1")) {
                            wcWREST = fcCursor1.getString(6).trim();
                            if (wcWREST.length() > piWLIN[wiWNR]) {
                                wcWREST = wcWREST.substring(0, piWLIN[wiWNR]);
                            } else {
                                wcWREST = MdShared.LPAD(wcWREST, piWLIN[wiWNR]);
                            }
                            lcMsg += wcWREST;

                            wiWNR++;
                            if (piWLIN[wiWNR] != 0) {
                                lcMsg += " ";
                            }
                            wiWNR++;
                        }
                        else
                            wiWNR+=2;


                        // Agrupacion.
                        if (pcIAgr.trim().equals("1")) {
                            wcWREST = fcCursor1.getString(8).trim();
                            if (wcWREST.length() > piWLIN[wiWNR]) {
                                wcWREST = wcWREST.substring(0, piWLIN[wiWNR]);
                            } else {
                                wcWREST = MdShared.LPAD(wcWREST, piWLIN[wiWNR]);
                            }
                            lcMsg += wcWREST;

                            wiWNR++;
                            if (piWLIN[wiWNR] != 0) {
                                lcMsg += " ";
                            }
                            wiWNR++;
                        } else {
                            wiWNR += 2;
                        }


                        // Reserva.
                        if (pcIRes.trim().equals("1")) {
                            wcWREST = fcCursor1.getString(9).trim();
                            if (wcWREST.length() > piWLIN[wiWNR]) {
                                wcWREST = wcWREST.substring(0, piWLIN[wiWNR]);
                            } else {
                                wcWREST = MdShared.LPAD(wcWREST, piWLIN[wiWNR]);
                            }
                            lcMsg += wcWREST;

                            wiWNR++;
                            if (piWLIN[wiWNR] != 0) {
                                lcMsg += " ";
                            }
                            wiWNR++;
                        } else {
                            wiWNR += 2;
                        }


                        // Tariff.
                        if (pcITar.trim().equals("1")) {
                            wcWREST = fcCursor1.getString(10).trim();
                            if (wcWREST.length() > piWLIN[wiWNR]) {
                                wcWREST = wcWREST.substring(0, piWLIN[wiWNR]);
                            } else {
                                wcWREST = MdShared.LPAD(wcWREST, piWLIN[wiWNR]);
                            }
                            lcMsg += wcWREST;

                            wiWNR++;
                            if (piWLIN[wiWNR] != 0) {
                                lcMsg += " ";
                            }
                            wiWNR++;
                        } else {
                            wiWNR += 2;
                        }


                        // Impresion.
                        if (pcIImp.trim().equals("1")) {
                            wcWREST = fcCursor1.getString(11).trim();
                            if (wcWREST.length() > piWLIN[wiWNR]) {
                                wcWREST = wcWREST.substring(0, piWLIN[wiWNR]);
                            } else {
                                wcWREST = MdShared.LPAD(wcWREST, piWLIN[wiWNR]);
                            }
                            lcMsg += wcWREST;

                            wiWNR++;
                            if (piWLIN[wiWNR] != 0) {
                                lcMsg += " ";
                            }
                            wiWNR++;
                        } else {
                            wiWNR += 2;
                        }


                        // unidad.
                        if (pcIUnd.trim().equals("1")) {
                            wcWREST = fcCursor1.getString(7).trim();
                            if (wcWREST.length() > piWLIN[wiWNR]) {
                                wcWREST = wcWREST.substring(0, piWLIN[wiWNR]);
                            } else {
                                wcWREST = MdShared.LPAD(wcWREST, piWLIN[wiWNR]);
                            }
                            lcMsg += wcWREST;

                            wiWNR++;
                            if (piWLIN[wiWNR] != 0) {
                                lcMsg += " ";
                            }
                            wiWNR++;
                        } else {
                            wiWNR += 2;
                        }


                        // *** Imprime la linea *****
                        if (lcMsg.length() > 60) {
                            wcWREST = lcMsg.substring(0, 60);
                        } else {
                            wcWREST = MdShared.RPAD(lcMsg, 60);
                        }
                        mmOutputStream.write((wcWREST + "\n").getBytes());

                        // *** Acumula el total ***

                        wfWTMP = fcCursor1.getFloat(12);

                        wfWTOT += wfWTMP;

                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                        lnLeoLinea++;


                    } while (fcCursor1.moveToNext());
                }
                fcCursor1.close();
                // *** Imprime el total
                if (wfWTOT != 0) {
                    lcMsg = MdShared.LPAD("" + " TOTAL ENTRADA INVENTARIO " + fFormataImp(wfWTOT, piUSUImp, 2), (60 - 1));
                    lcMsg2 = lcMsg + " " ;

                    mmOutputStream.write((lcMsg2 + "\n").getBytes());
                }

                Retardo(piRetardoBT);

                // Three blank lines, each followed by two newlines because the text already ends
                // with one.
                wcWREST = MdShared.Repite(" ", 60) + "\n";
                mmOutputStream.write((wcWREST + "\n").getBytes());

                wcWREST = MdShared.Repite(" ", 60) + "\n";
                mmOutputStream.write((wcWREST + "\n").getBytes());

                wcWREST = MdShared.Repite(" ", 60) + "\n";
                mmOutputStream.write((wcWREST + "\n").getBytes());


                plEmpieza = true;
                plImprimiendo = true;

            } catch(NullPointerException e){
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch(Exception e){
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }

            return null;
        }


        protected void onPostExecute(Integer result) {
            Retardo(piRetardoBT);

            // Unlike ImprimiendoBT and ImprimiendoBT2, this task closes the progress dialog
            // itself.
            progress.dismiss();
            String tcMSGER = pcERROR_MENS;
            String tcMSGER1;

            switch (piERROR_CODE) {
                case 3://Buscando3
                case 4://Genericoversion4
                    tcMSGER1 = "(Buscando dispositivo)";
                    break;
                case 5://AbriendoPuerto5
                case 6://Genericoversion6
                    tcMSGER1 = "(Abriendo dispositivo)";
                    break;
                case 7://Escribiendo
                case 8://general
                    tcMSGER1 = "(Imprimiendo en dispositivo)";
                    break;
                case 9://Cerrando9
                    tcMSGER1 = "(Cerrando dispositivo)";
                    break;
                default:
                    tcMSGER1 = "";
            }
            // Muestra el error o pide confirmar el fin de la impresion
            if (!tcMSGER.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", tcMSGER1, tcMSGER);
            } else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }
	/**
	 * progress belongs to the print and PDF tasks, and progress2 to Hilo's data load.
	 */
	private ProgressDialog progress, progress2;
	/**
	 * Stage of the last error, with 0 meaning none. Codes 1 to 4 come from the search, 5 and 6
	 * from opening, and 7 and 8 from printing. Hilo sets 3 when opening fails and 4 when the
	 * search fails, replacing whatever findBT or openBT stored. The error displays also map 9 to a
	 * closing text.
	 */
	private Integer piERROR_CODE = 0;
	/**
	 * plBT, plPDF and plExcell name the output asked for by the last button. plFind and plOpen
	 * record Hilo's search and opening for ImpresionBT. plEmpieza and plImprimiendo are set once a
	 * print has been sent.
	 */
	private boolean plEmpieza = false, plImprimiendo = false, plFind = false, plOpen = false, plBT = false, plPDF = false, plExcell = false;
	// Config. Impresión.
	private static String pcIExi, pcITar, pcIAgr, pcIRes, pcIImp, pcIDes, pcIUnd;
	// DEFINICION DE OBJETOS
	OutputStream mmOutputStream;

	/**
	 * Background load started by every output button. For Bluetooth it searches, opens and then
	 * loads; for PDF or Excel it only loads. onPostExecute then reports an error or starts the
	 * chosen output.
	 */
	private class Hilo extends AsyncTask<String, Integer, Integer>{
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
			if (plBT){
				// 1.- Busca impresora...
				plFind = findBT();
				// Type 3 counts as open at once, because findBT already connected bluetoothPort.
				if (plFind){
					// 2.- Abre dispositivo...
					if (oAgente.getImpresora() != 3)
						plOpen = openBT();
					else
						plOpen = true;
					if (plOpen){
						// 3.- Carga datos a Imprimir...
						CargaDatos();
					} else {
						// These texts replace any message that findBT or openBT stored.
						piERROR_CODE = 3;
						pcERROR_MENS = "No se ha podido establecer conexion";
					}
				} else {
					piERROR_CODE = 4;
					pcERROR_MENS = "No encuentra dispositivo";
				}
			} else
				if (plPDF || plExcell)
					// 3.- Carga datos a Imprimir...
					CargaDatos();
			return null;
		}
		@Override
		protected void onPostExecute(Integer result){
			String pcErrorAm = "";
			progress2.dismiss();
			Retardo(piRetardoBT);

			switch (piERROR_CODE) {
				case 3:
					pcErrorAm = "(Error en la conexion bluetooth)";
					break;
				case 4:
					pcErrorAm = "(Buscando dispositivo)";
					break;
				case 5: case 6:
					pcErrorAm = "(Abriendo dispositivo)" ;
					break;
				case 7: case 8:
					pcErrorAm = "(Imprimiendo en dispositivo)";
					break;
				case 9:
					pcErrorAm = "(Cerrando dispositivo)";
					break;
			}

			// Any stored message ends the screen through AvisoSale, and nothing is output.
			if (!pcERROR_MENS.trim().equals("")){
				AvisoSale("ERROR IMPRESION", pcErrorAm, pcERROR_MENS);
			} else {
				if (plBT)
					 ImpresionBT();
				else {
					// PDF takes precedence over Excel when both flags are set. A writeExcel
					// failure is only printed as a stack trace, and the mail form then stays
					// hidden.
					if (plPDF) {
						new CreandoPDF().execute();
					} else if (plExcell) {
						try {
							writeExcel();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Output flags are cleared here on success, and by AvisoSale on an error.
				plPDF = false;
				plBT = false;
				plExcell = false;
			}
		}
	}

	// Impresion BLUETOOTH
	private class ImprimiendoBT extends AsyncTask<String, Integer, Integer>{
		private GestorBD  myBBTAdapter;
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
			// Prints the 60-column layout for type 1 printers through mmOutputStream with no
			// newlines: every piece is 60 characters. liLinImp counts printed lines. When it
			// passes piXXPapel - piXXCorte - 3 (two less for licence DSG), the page is closed with
			// a running subtotal and a feed, and the header is printed again. Example: 40 lines of
			// paper and a cut of 6 give a break once 31 lines are exceeded.
			Cursor  coImp;
			float nTImpo = 0;
			String lcImpre = "";
			String lcWClin = "";
			int liLinImp = 0, liMaxLin = 0, n = 0;
			boolean lPinto;
			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();
			try {

				if (!pcERROR_MENS.trim().equals("")) {
					return null;
				}

				Retardo(piRetardoBT);

				// 1.- PREPARA CABECERA
				// ---------------------
				CargaCABEBT();

				// 2.- TRATAMIENTO DE LINEAS Y PIE
				// --------------------------------
				coImp = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, "+
									 "fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo "+
									 "FROM TmpImp "+
									 "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"+
									 "ORDER BY fcImpTip, fiImpLin", null);
				if (coImp.moveToFirst()){
					lPinto = true;
					nTImpo = 0;
					do {
						if (lPinto == true){
							// Licences CDM, ETT, CGM and BRR get two blank lines above the header,
							// and these count as printed lines.
							if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")){
								lcImpre = MdShared.Repite(" ", 60);
								mmOutputStream.write(lcImpre.getBytes());
								liLinImp++;
								lcImpre = MdShared.Repite(" ", 60);
								mmOutputStream.write(lcImpre.getBytes());
								liLinImp++;
							}
							// TITULO, AGENTE Y EMISOR
							lcImpre = "  =ENTRADA INVENTARIO=  " + MdShared.Repite(" ", 9);
							lcImpre = lcImpre + "Agente(" + String.format(Locale.getDefault(), "%03d", piAge) + ")";
							lcImpre = lcImpre + MdShared.Repite(" ", 9);
							lcImpre = MdShared.LPAD(lcImpre + "Emisor(" + pcShEmisor + ")", 60);
							mmOutputStream.write(lcImpre.getBytes());
							liLinImp++;
							//FECHA Y HORA IMPRESION
							lcImpre = MdShared.LPAD("Fecha :" + getFechaActual() + "  " + getHoraActual(), 60);
							// Date and column titles are underlined with the pSUBRASI/pSUBRANO
							// pair. The title line plus these two count as three lines.
							pSUBRASI();
							mmOutputStream.write(lcImpre.getBytes());
							pSUBRANO();
							// TITULOS COLUMNAS
							pSUBRASI();
							mmOutputStream.write(pcWTITU.getBytes());
							pSUBRANO();
							liLinImp++;
							liLinImp++;
							lPinto = false;
							if (piRetardoBTli != 0)
								Retardo(piRetardoBTli);
						}

						if (coImp.getString(2).trim().equals("TZ")){
							lcImpre = "";
							lcWClin = "";
							// Linea de lote: sangria en la columna del codigo
							if (piWLIN[0] != 0)
								lcWClin = MdShared.Repite(" ", piWLIN[0]);
							if (piWLIN[1] != 0)
								lcWClin = lcWClin + " ";

							lcImpre = "LOTE:"+coImp.getString(3).trim();
							if (!coImp.getString(4).trim().equals(""))
								lcImpre = lcImpre + " Cad:"+coImp.getString(4).trim();
							if (!coImp.getString(5).trim().equals(""))
								lcImpre = lcImpre + " Con:"+coImp.getString(5).trim();
							if (!coImp.getString(10).trim().equals(""))
								lcImpre = lcImpre + " Env:"+coImp.getString(10).trim();
							if (!coImp.getString(11).trim().equals(""))
								lcImpre = lcImpre + " Fab:"+coImp.getString(11).trim();

							if (lcImpre.length() > piWLIN[2])
								lcWClin = lcWClin + lcImpre.substring(0, piWLIN[2]);
							else
								lcWClin = lcWClin + MdShared.RPAD(lcImpre, piWLIN[2]);
							if (piWLIN[3] != 0)
								lcWClin = lcWClin + " ";
						} else {
							// INICIAR SALIDA POR IMPRESORA.
							lcWClin = "";
							if (piWLIN[0] != 0){
								lcImpre = coImp.getString(4).trim(); //CODIGO
								if (lcImpre.length() > piWLIN[0])
									lcWClin = lcImpre.substring(0, piWLIN[0]);
								else
									lcWClin = MdShared.RPAD(lcImpre, piWLIN[0]);
							}
							if (piWLIN[1] != 0)
								lcWClin = lcWClin + " ";
							if (pcIDes.trim().equals("1")){
								lcImpre = coImp.getString(5).trim(); //DESCRIPCION
								if (lcImpre.length() > piWLIN[2])
									lcWClin = lcWClin + lcImpre.substring(0, piWLIN[2]);
								else
									lcWClin = lcWClin + MdShared.RPAD(lcImpre, piWLIN[2]);
								if (piWLIN[3] != 0)
									lcWClin = lcWClin + " ";
							}
						}

						if (pcIExi.trim().equals("1")){
							lcImpre = coImp.getString(6).trim(); //EXISTENCIAS
							if (lcImpre.length() > piWLIN[4])
								lcWClin = lcWClin + lcImpre.substring(0, piWLIN[4]);
							else
								lcWClin = lcWClin + MdShared.LPAD(lcImpre, piWLIN[4]);
							if (piWLIN[5] != 0)
								lcWClin = lcWClin + " ";
						}
						if (pcIAgr.trim().equals("1")){
							lcImpre = coImp.getString(8).trim(); //CANTIDAD AGRUPADA
							if (lcImpre.length() > piWLIN[6])
								lcWClin = lcWClin + lcImpre.substring(0, piWLIN[6]);
							else
								lcWClin = lcWClin + MdShared.LPAD(lcImpre, piWLIN[6]);
							if (piWLIN[7] != 0)
								lcWClin = lcWClin + " ";
						}
						if (pcIRes.trim().equals("1")){
							lcImpre = coImp.getString(9).trim(); //CANTIDAD RESUELTA
							if (lcImpre.length() > piWLIN[8])
								lcWClin = lcWClin + lcImpre.substring(0, piWLIN[8]);
							else
								lcWClin = lcWClin + MdShared.LPAD(lcImpre, piWLIN[8]);
							if (piWLIN[9] != 0)
								lcWClin = lcWClin + " ";
						}

						if (pcITar.trim().equals("1")){
							lcImpre = coImp.getString(10).trim(); //TARIFA
							if (lcImpre.length() > piWLIN[10])
								lcWClin = lcWClin + lcImpre.substring(0, piWLIN[10]);
							else
								lcWClin = lcWClin + MdShared.LPAD(lcImpre, piWLIN[10]);
							if (piWLIN[11] != 0)
								lcWClin = lcWClin + " ";
						}

						if (pcIImp.trim().equals("1")){
							lcImpre = coImp.getString(11).trim(); //IMPORTE
							if (lcImpre.length() > piWLIN[12])
								lcWClin = lcWClin + lcImpre.substring(0, piWLIN[12]);
							else
								lcWClin = lcWClin + MdShared.LPAD(lcImpre, piWLIN[12]);
							if (piWLIN[13] != 0)
								lcWClin = lcWClin + " ";
						}

						if (pcIUnd.trim().equals("1")){
							lcImpre = coImp.getString(7).trim(); //UNDID
							if (lcImpre.length() > piWLIN[14])
								lcWClin = lcWClin + lcImpre.substring(0, piWLIN[14]);
							else
								lcWClin = lcWClin + MdShared.LPAD(lcImpre, piWLIN[14]);
							if (piWLIN[15] != 0)
								lcWClin = lcWClin + " ";
						}
						// MOSTRAR LINEA (mascara: 60 CARAC.)
						if(lcWClin.length() > 60)
							lcImpre = lcWClin.substring(0, 60);
						else
							lcImpre = MdShared.RPAD(lcWClin,60);
						mmOutputStream.write(lcImpre.getBytes());
						liLinImp++;
						nTImpo = (nTImpo + coImp.getFloat(12));
						if (piRetardoBTli != 0)
							Retardo(piRetardoBTli);
						// piXXCorte is 6, set by TestOcupa, which CargaDatos ran before this task
						// started.
						liMaxLin = piXXPapel - piXXCorte - 3;
						if (pcShLicencia.trim().equals("DSG"))
							liMaxLin -= 2;
						if (liLinImp > liMaxLin) {
							// With a running amount, the break prints Suma y Sigue and feeds
							// piXXCorte + 2 (+4 for DSG). Without one it feeds piXXCorte + 3 (+5
							// for DSG). With a cut of 6 these are 8, 10, 9 and 11.
							if (nTImpo != 0) {
								lcImpre = MdShared.LPAD(" Suma y Sigue " + fFormataImp(nTImpo, 5, 2), 60);
								mmOutputStream.write(lcImpre.getBytes());
								if (pcShLicencia.trim().equals("DSG"))
									pSALTA(piXXCorte + 4);
								else
									pSALTA(piXXCorte + 2);
							} else if (pcShLicencia.trim().equals("DSG"))
								pSALTA(piXXCorte + 5);
							else
								pSALTA(piXXCorte + 3);
							// PERMITIR SALTO DE PAGINA
							liLinImp = 0;
							// Counting restarts from 0 on the new page. The repeated header is
							// shorter than the first: the title is printed without agent and
							// issuer.
							if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")) {
								lcImpre = MdShared.Repite(" ", 60);
								mmOutputStream.write(lcImpre.getBytes());
								liLinImp++;
								lcImpre = MdShared.Repite(" ", 60);
								mmOutputStream.write(lcImpre.getBytes());
								liLinImp++;
							}
							lcImpre = MdShared.Repite(" ", 20) + "=ENTRADA INVENTARIO=" + MdShared.Repite(" ", 20);
							mmOutputStream.write(lcImpre.getBytes());
							liLinImp++;
							//FECHA Y HORA IMPRESION
							lcImpre = MdShared.LPAD("Fecha :" + getFechaActual() + "  " + getHoraActual(), 60);
							pSUBRASI();
							mmOutputStream.write(lcImpre.getBytes());
							pSUBRANO();
							liLinImp++;
							// TITULOS COLUMNAS
							pSUBRASI();
							mmOutputStream.write(pcWTITU.getBytes());
							pSUBRANO();
							liLinImp++;
							if (piRetardoBTli != 0)
								Retardo(piRetardoBTli);
						}
					} while (coImp.moveToNext());
				}
				coImp.close();
				// The final total also uses five integer places.
				if (nTImpo != 0){
					lcImpre = MdShared.LPAD(" TOTAL ENTRADA INVENTARIO " + fFormataImp(nTImpo, 5, 2), 60);
					mmOutputStream.write(lcImpre.getBytes());
					liLinImp++;
				}
				Retardo(piRetardoBT);
				// n is the number of lines still free on the sheet, which is passed to
				// pSALTAFINAL.
				n = piXXPapel - liLinImp;

				// FINALIZAR
				pSALTAFINAL(n);
				plEmpieza   = true;
				plImprimiendo = true;
			} catch (NullPointerException e) {
				piERROR_CODE = 7;
				pcERROR_MENS = "Imprimiendo "+e.getMessage();
			} catch (Exception e) {
				piERROR_CODE = 8;
				pcERROR_MENS = "Imprimiendo "+e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			String pcErrorAm = "";
			// This task leaves the progress dialog to the listener thread, which closes it once
			// input is idle.
			Retardo(piRetardoBT);

			switch (piERROR_CODE) {
				case 3: case 4:
					pcErrorAm = "(Buscando dispositivo)";
					break;
				case 5: case 6:
					pcErrorAm = "(Abriendo dispositivo)" ;
					break;
				case 7: case 8:
					pcErrorAm = "(Imprimiendo en dispositivo)";
					break;
				case 9:
					pcErrorAm = "(Cerrando dispositivo)";
					break;
			}

			if (!pcERROR_MENS.trim().equals(""))
				AvisoSale("ERROR IMPRESION", pcErrorAm, pcERROR_MENS);
			else
				DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true); //Muestra dialogo...
		}
	}
}
