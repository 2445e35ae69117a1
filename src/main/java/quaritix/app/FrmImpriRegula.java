/*
 * Builds a stock regularization listing for one regularization number and sends it to a Bluetooth
 * printer or to a PDF file that is then opened in a viewer. onCreate reads the intent extras and
 * the general and agent records. The Bluetooth or PDF button sets plBT or plPDF, loads the layout
 * parameters and starts Hilo, which connects to the printer when needed and runs CargaDatos off
 * the UI thread. CargaDatos records header, line, lot and total rows through gestorIMP, and the
 * chosen output task reads them back from TmpImp by row type.
 */
package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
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
import android.database.Cursor;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.widget.Toast;
import android.app.AlertDialog;
import android.content.Context;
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

/**
 * Most fields are state handed from stage to stage: the UI thread sets the mode and the layout,
 * Hilo's worker fills in the device, widths and totals, and the output task started from Hilo's
 * onPostExecute reads them. Errors travel in pcERROR_MENS, where an empty string means success,
 * and in piERROR_CODE, which picks the label shown in the error notice.
 */
public class FrmImpriRegula extends Activity {

	/**** Generales ****/
    private Button btnSalir = null;
    /**
     * Starts the Bluetooth path. onCreate also clicks it in code once the agent has loaded, unless
     * FrmStart.lshSiPDF is true.
     */
    private ImageButton imgBT = null;
    /**
     * Starts the PDF path. A Bluetooth tap hides it, and a PDF tap disables it after CargaPath
     * succeeds, so the same button cannot start a second PDF run.
     */
    private ImageButton imgPDF = null;
    private TextView tvTitu;
	/**
	 * Regularization number from the intent extra Regularizacion. It is the key of every REGULIN
	 * and REGULINTRZ query and is concatenated into the SQL text as an int.
	 */
	int piRegularizacion;
	/**
	 * Shown only by Hilo while the data loads; the output tasks use progress instead.
	 */
	private ProgressDialog progress2;
	/**** BT ****/
	BluetoothAdapter mBluetoothAdapter;
	/**
	 * RFCOMM socket opened by openBT for printer types other than 3. Type 3 reaches its printer
	 * through bluetoothPort instead.
	 */
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;
	
	/**
	 * Raw printer stream written by ImprimiendoBT, ImprimiendoBT_1, ImprimiendoBT2 and the pSUBRA
	 * and pSALTA helpers. It stays null until openBT succeeds.
	 */
	OutputStream mmOutputStream;
	Thread workerThread;
	/**
	 * Bytes received since the last newline, filled by the beginListenForData thread;
	 * readBufferPosition is the next free slot.
	 */
	byte[] readBuffer;
	int readBufferPosition;
	int counter;
	/**
	 * Volatile so that the listener thread sees a stop request made from closeBT or from inside
	 * its own loop.
	 */
	volatile boolean stopWorker;
	/**
	 * Runs the Dravalor RequestHandler. findBT starts it for printer type 3.
	 */
	private Thread hThread;
	/***************************************************************************/
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;

	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	/**
	 * Takes every header, line, lot and total row through GrabaTmp. CargaParametros calls Acera on
	 * it before Hilo runs CargaDatos.
	 */
	private GestorTmpImpInv gestorIMP;
    private GestorAlmacenTRZ gestorALMTRZ;
	private General oGeneral;
	/**
	 * Agent record from CargaAgente. getImpresora (1, 2 or 3) selects the printer path, getLIN
	 * holds the column-layout digits, getIMP character 12 enables the code column on the Bluetooth
	 * title, and getLinImp sets piXXPapel.
	 */
	private Agente oAgente;

	/*** PDF ****/
	// PASAMOS parametros por el intent que nos hace llamar
	private String pcTipoTRZ;
	/**
	 * Eight one-character flags from the intent extra Camp. onCreate splits them into pcICod to
	 * pcIUnd, and every line row also carries the whole string.
	 */
	private String pcCampos;
	/**
	 * Sort choice read in CargaCUERPO: 2 by name, 3 by family and subfamily, 4 by line number,
	 * anything else by code and presentation.
	 */
	private String pcOrd;
	/**
	 * Price column to use, Tarifa-1 to Tarifa-6. Any other value makes every price and amount 0.
	 */
	private String pcVal;
	/**
	 * Grouping level that sets the divisor for boxes and loose units: Consumo, Comercial,
	 * Logistica or Almacenaje. Any other value leaves the divisor at 0.
	 */
	private String pcAgru;
	private LinearLayout lyEmail;
	private Button btnEmail = null;
	private Font arial20;
	/**
	 * Licence code from the parametros preferences. PJL changes two column titles in
	 * CargaParamLIN, and CDM, ETT, CGM and BRR add two blank lines before each page header in
	 * ImprimiendoBT.
	 */
	private String pcShLicencia;
	/**
	 * Preference sdBD. True puts the PDF under the app's external files folder MiBaseDeDatos;
	 * false puts it in the databases folder next to the internal files folder.
	 */
	private boolean plSD;

	/*** LINEAS ****/
	private String pcVerTRZ;
	/**
	 * Lines free for detail on a page that carries header, footer and cut, as computed by
	 * TestOcupa.
	 */
	private int piHuecoP=0;
	/**
	 * Lines free for detail on a page without a footer, less 3, as computed by TestOcupa.
	 */
	private int piHuecoG=0;
	private Dialog customDialog = null;
	/**
	 * Widths and options parsed from oAgente.getLIN by CargaParamUSU. Each is 0 when its digits do
	 * not form an integer.
	 */
	private int piUSUCan;
	private int piUSUCod;
	private int piUSUDes;
	private int piUSUPre;
	private int piUSUDto;
	private int piUSUTip;
	private int piUSULot;
	private int piUSUAgru;
	private int piUSUTipAgru;
	/**
	 * When the general record's agent code is 0, CargaAgente is never called, oAgente stays null
	 * and no output starts on its own.
	 */
	private int piAge;		 // Agente
	/**
	 * Set when character 12 of getLIN is 0. CargaParamLIN then adds the discount piece to the
	 * title.
	 */
	private boolean plUSUDto;
	/**
	 * Row counts added up by TestOcupa: header types C, D and F, line type L, and footer types N,
	 * P to V and X.
	 */
	private int piXXCab;
	private int piXXLin;
	private int piXXPie;
	/**
	 * Printable lines per page, taken from oAgente.getLinImp. ImprimiendoBT and TestOcupa size
	 * pages from it.
	 */
	private int piXXPapel;
	/**
	 * TestOcupa sets it to 6. ImprimiendoBT subtracts it from the page length and uses it in the
	 * page-skip count.
	 */
	private int piXXCorte;
	private int piXXLibre;
	/**
	 * Any value but 0 adds the T footer rows to the PDF. It is only assigned here, so it is always
	 * 1.
	 */
	private String pcFValorada = "1";
	/**
	 * Picks the 60-column stages and ImprimiendoBT3_1 over the 48-column stages and ImprimiendoBT3
	 * for printer type 3.
	 */
	private boolean plDravalorGrande=false;
	/**
	 * Names are matched by substring. "SW_" also marks the large Dravalor printer and "K419_6688"
	 * selects ImprimiendoBT_1.
	 */
	private static String[] pcTiposBT = {
			"BT-PTR", "BT-200","BT-100", "BT230", "BT220", "XXXXJ",  "Mobile Printer","MOVILGES RV003141","PANBT260-V2","PANBT260","PANBT","SW_","K419_6688"
	};
	/**
	 * True when the device found by findBT has K419_6688 in its name.
	 */
	private boolean plK419=false;

	/**
	 * Set by the raw-stream print tasks after their last write. The listener thread then flushes,
	 * dismisses progress and stops once no input bytes are waiting.
	 */
	private boolean plEmpieza=false;
	/**
	 * Results of findBT and openBT as recorded by Hilo. ImpresionBT starts nothing unless both are
	 * true.
	 */
	private boolean plFind = false;
	private boolean plOpen = false;
	/**
	 * Output mode set by the buttons and read by Hilo. Hilo's onPostExecute clears both once it
	 * has started the output.
	 */
	private boolean plBT   = false;
	private boolean plPDF  = false;
	/**
	 * DialogoAviso builds it only when plEsconder is true. Its callback throws to leave
	 * DialogoAviso's nested Looper.loop when No is pressed.
	 */
	private Handler handler = null;
	/**
	 * Reads the extras, builds the PDF column list, wires the buttons and loads the stored
	 * records. leeParametros, AbrirBD, CargaGestores, CargaGenerales and CargaAgente have to run
	 * before any output, because CargaParametros, CargaDatos and the print tasks read
	 * pcShLicencia, db, the gestors, oGeneral and oAgente.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_impri_regula);

		// Both dialogs are made here, on the UI thread, so the tasks' onPreExecute and
		// onPostExecute can show and dismiss them.
		progress = new ProgressDialog(this);
		progress2 = new ProgressDialog(this);
		/*** RECOGEMOS PARAMETROS ***/
		Bundle x = getIntent().getExtras();
		// Bundle.getInt gives 0 for a missing key and getString gives null. Camp and TRZ must be
		// present, because substring and trim are called on them below.
		piRegularizacion = x.getInt("Regularizacion");
		pcOrd =  x.getString("Ord");
		pcVal =  x.getString("Val");
		pcAgru =  x.getString("Agru");
		pcVerTRZ =  x.getString("TRZ");
		pcCampos =  x.getString("Camp");

		// Base name of the PDF; CargaPath appends the date.
		pcNomFichero = "Regularizacion";
        // pcCampos needs at least 8 characters, one flag per position, where 1 turns a column on.
        // Example: 11100110 turns on code, description and existence plus tariff and amount.
        pcICod	   =  pcCampos.substring(0,1);
        pcIDes	   =  pcCampos.substring(1,2);
        pcIExi    =  pcCampos.substring(2,3);
        pcIAgr    =  pcCampos.substring(3,4);
        pcIRes    =  pcCampos.substring(4,5);
        pcITar	   =  pcCampos.substring(5,6);
        pcIImp    =  pcCampos.substring(6,7);
        pcIUnd    =  pcCampos.substring(7,8);

		// listaCampos holds the PDF column titles at indexes 1 to 8. The first three are fixed,
		// and each optional flag that is on appends the next title, so piNumCamposMinimo ends as
		// the column count. Example: only Agr and Imp on give 5, with Agrupación at 4 and Importe
		// at 5. Slots past the count stay null.
		piNumCamposMinimo=3;
		listaCampos[1]=" Articulo"; listaCampos[2]=" Descripción";listaCampos[3]=" Existencia";
		if (pcIAgr.trim().equals("1")) { piNumCamposMinimo=piNumCamposMinimo+1;listaCampos[piNumCamposMinimo]=" Agrupación";}
		if (pcIRes.trim().equals("1")) { piNumCamposMinimo=piNumCamposMinimo+1;listaCampos[piNumCamposMinimo]=" Resto";}
		if (pcITar.trim().equals("1")) { piNumCamposMinimo=piNumCamposMinimo+1;listaCampos[piNumCamposMinimo]=" Valor";}
		if (pcIImp.trim().equals("1")) { piNumCamposMinimo=piNumCamposMinimo+1;listaCampos[piNumCamposMinimo]=" Importe";}
		if (pcIUnd.trim().equals("1")) { piNumCamposMinimo=piNumCamposMinimo+1;listaCampos[piNumCamposMinimo]=" Unid.";}

		tvTitu =  (TextView) findViewById(R.id.tvTitu);
		// A pcVerTRZ of 1 also makes CargaCUERPO add lot rows, provided pcTipoTRZ is not 0.
		if (pcVerTRZ.trim().equals("1")) {
			tvTitu.setText("Regularización (Desglose lotes)");
		}
		else {
			tvTitu.setText("Regularización");
		}

		btnSalir =  ((Button)findViewById(R.id.btnSalir));
		// Once a print has been marked done through plImprimiendo, leaving asks for confirmation
		// first, and Sí in that dialog calls Salida.
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (plImprimiendo) {
					DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
				}
				else {
					Salida();
				}
			}
		});

		imgBT =  ((ImageButton)findViewById(R.id.imgBt));
		// Hides the PDF button, then loads the layout parameters on the UI thread. Only after that
		// does Hilo search, connect and load the data in the background.
		imgBT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imgPDF.setVisibility(View.GONE);
				plBT = true;
				CargaParametros();
				new Hilo().execute();
			}
		});

		imgPDF =  ((ImageButton)findViewById(R.id.imgmail));
		// CargaPath must succeed first because it sets pcNomFac and pcNomLogo, which CreandoPDF
		// writes to and reads from.
		imgPDF.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				plPDF = true;
				if (CargaPath()) {
					imgBT.setVisibility(View.GONE);
					imgPDF.setEnabled(false);
					CargaParametros();
					new Hilo().execute();
				}
				else {
					AvisoSale("Creacion PDF","ERROR: No puedo crear fichero.","");
				}
			}
		});

		btnEmail = (Button) findViewById(R.id.btAceptar);
		btnEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {               // LLAMA A LA FUNCION EMAIL
				SendEmail();
				finish(); // fin actividad
			}
		});

		lyEmail = (LinearLayout) findViewById(R.id.lyEmail);
		lyEmail.setVisibility(View.GONE);

		/*** INICIALIZAMOS PARAMETROS ***/
		leeParametros(); // cargamos parametro

		// When the database cannot be opened, AvisoSale blocks until Aceptar, which runs Salida;
		// finish is then also called below.
		if (AbrirBD()) // ABRIMOS BD
		{
			CargaGestores();
			// The delays have to be loaded before any Bluetooth step, because findBT, openBT and
			// the print tasks all sleep for piRetardoBT.
			CargaRetardoBT();

			if (CargaGenerales()) //Cargamos parametros GENERAL
			{
				// Decimal places that CargaCUERPO passes to MdShared.fFormataVer for quantities
				// and prices.
				piDeciCan = oGeneral.getDeciCan();
				piDeciPre = oGeneral.getDeciPre();
				// getFun needs at least 13 characters.
				pcTipoTRZ   = oGeneral.getFun().substring(12, 13);

				piAge = oGeneral.getAge();
				// With agent code 0 the agent is not read, so neither output is started from here.
				if (piAge != 0) {
						
						if (CargaAgente()) //CARGAMOS AGENTE
						{
							// Unless FrmStart.lshSiPDF is true, the Bluetooth path starts without
							// a tap.
							if (!FrmStart.lshSiPDF) {imgBT.performClick();}
						}
				}
			}
			else {
				AvisoSale("Inicio regularizacion","Error generales","");
			}
		}
		else {
			// AvisoSale returns only after Aceptar has already run Salida.
			AvisoSale("Inicio regularizacion","No existe Base de Datos","");
			finish(); // salimos
		}
	}
	
	/**
	 * Reads both delays in milliseconds from the parametros preferences. A missing key gives 0, so
	 * Retardo sleeps for 0 ms and the per-line waits, which test for non-zero, are skipped.
	 */
	public void CargaRetardoBT() {
	    SharedPreferences settings = getSharedPreferences("parametros", MODE_PRIVATE);
	    piRetardoBT = settings.getInt("retardobt", 0);
    	piRetardoBTli = settings.getInt("retardobtli", 0);
	}
	
	/*********************************************************************/
	/*** CARGAMOS parametros CAB,USU y LIN                             ***/
	/*********************************************************************/
	private void CargaParametros() {
		// Parses the agent's line layout into widths (CargaParamUSU), builds the column title
		// (CargaParamLIN) and calls gestorIMP.Acera. All three printer branches make the same
		// three calls, and a printer type outside 1 to 3 makes none. This runs on the UI thread
		// before Hilo, so the CargaCABE stages find pcWTITU already built.
		try {
			if (oAgente.getImpresora()==1) {
				CargaParamUSU();
				CargaParamLIN();
				gestorIMP.Acera();
			}
			else if (oAgente.getImpresora()==2 || (oAgente.getImpresora()==3 && !plPDF)) {
				CargaParamUSU();
				CargaParamLIN();
				gestorIMP.Acera();
			}
			else if ((oAgente.getImpresora()==2 || oAgente.getImpresora()==3) && plPDF)	{     // PDF
				CargaParamUSU();
				CargaParamLIN();
				gestorIMP.Acera();
			}
		}
		catch (Exception e) {
			AvisoSale("Error cargando ParamCABUSULIN","","");
		}
	}

	/*********************************************************************/
	/*** CARGAMOS DATOS                                                ***/
	/*********************************************************************/
	private void CargaDatos() {
		// Called only from Hilo.doInBackground, so every AvisoSale here takes its runOnUiThread
		// branch and returns at once.
		try {
			// Each load starts the totals afresh.
			pdTOTAL = 0;
			pdTOTLI = 0;
			// Type 1 or PDF output always uses layout set 1. For types 2 and 3, set 1 is used only
			// for the large Dravalor printer. Each stage runs only if the one before it succeeded,
			// and TestOcupa runs only after all three.
			if (oAgente.getImpresora() == 1 || plPDF) {
				if (CargaCABE1()) {       // CARGAMOS LAS VARIABLES DE CABECERA
					if (CargaCUERPO1()) {
						if (CargaPIE1()) { // CARGAMOS LAS VARIABLES DE pie
							TestOcupa();
						}
						else {
							AvisoSale("Error cargando Pie","","");
						}
					}
					else {
						AvisoSale("Error cargando Cuerpo","","");
					}
				}
				else {
					AvisoSale("Error cargando Cabecera","","");
				}
			}
			else if (oAgente.getImpresora()==2 || oAgente.getImpresora()==3) {
				if (plDravalorGrande) {
					if (CargaCABE1()) {       // CARGAMOS LAS VARIABLES DE CABECERA
						if (CargaCUERPO1()) {
							if (CargaPIE1()) { // CARGAMOS LAS VARIABLES DE pie
								TestOcupa();
							}
							else {
								AvisoSale("Error cargando Pie","","");
							}
						}
						else {
							AvisoSale("Error cargando Cuerpo","","");
						}
					}
					else {
						AvisoSale("Error cargando Cabecera","","");
					}
				}
				else {
					if (CargaCABE2()) {       // CARGAMOS LAS VARIABLES DE CABECERA
						if (CargaCUERPO2()) {
							if (CargaPIE2()) { // CARGAMOS LAS VARIABLES DE pie
								TestOcupa();
							}
							else {
								AvisoSale("Error cargando Pie","","");
							}
						}
						else {
							AvisoSale("Error cargando Cuerpo","","");
						}
					}
					else {
						AvisoSale("Error cargando Cabecera","","");
					}
				}
			}
		}
		catch (Exception e) {
			AvisoSale("Error cargando Datos","","");
		}
	}

	
	/********************************************************************/
	/*** IMPRIMIMOS                                                   ***/
	/********************************************************************/
	private void ImpresionBT() {
		// Resets piERROR_CODE and pcERROR_MENS so that the task started below reports only its own
		// errors.
		piERROR_CODE=0;
		pcERROR_MENS="";
		// If either flag is false nothing starts and no notice is shown from here.
		if (plFind && plOpen) {
			// The Dravalor printer (type 3) talks through BluetoothPort, so the raw socket listener
			// is only started for the other types.
			if (oAgente.getImpresora() != 3) {
				beginListenForData();
			}
            if (oAgente.getImpresora() == 1) {
            	if (plK419) {
                	new ImprimiendoBT_1().execute();
            	}
            	else {
                	new ImprimiendoBT().execute();
            	}
            } 
            else if (oAgente.getImpresora() == 2) {
            	new ImprimiendoBT2().execute();
            } 
            else if (oAgente.getImpresora() == 3) {	/*** DRAVALOR  ***/
            	if (plDravalorGrande) {
            		new ImprimiendoBT3_1().execute();
            	}
            	else {
                    new ImprimiendoBT3().execute();
            	}
            }
		}
	}
	
	private boolean findBT() {
		// Scans the bonded devices for the first whose name contains an entry of pcTiposBT and
		// stores it in mmDevice; for printer type 3 it also connects bluetoothPort. Failures set
		// code 1 (no adapter), 2 (no match), 3 or 4 (exceptions). With no bonded devices it
		// returns false with no code. Hilo replaces the code and message with code 4 whenever this
		// returns false.
		boolean findBT = false;
		try {
			Retardo(piRetardoBT);
			if (oAgente.getImpresora()==3) {
				bluetoothPort = BluetoothPort.getInstance();
			}
	              
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {  // compruebo si hay bluetooth
				piERROR_CODE=1;
				pcERROR_MENS = "No bluetooth adapter available";
			}
			else {
				// The enable request only prompts the user, and the scan goes on at once with
				// whatever the adapter reports at that moment.
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBluetooth, 0); /*** Activo bluetooth ***/
				}

				// Runs on Hilo's worker thread, so the Retardo sleeps in this loop do not freeze
				// the screen.
				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
				Retardo(piRetardoBT);
				if (pairedDevices.size() > 0) {
					/*** Buscando dispositivo ***/
					for (BluetoothDevice device : pairedDevices) {
						if (!findBT) {
							for (int i = 0; i < pcTiposBT.length; i++) {
								Retardo(piRetardoBT);
								String deviceBuscado = pcTiposBT[i];
								String nombre = device.getName();
								// indexOf is a substring test, so a name like "X SW_12" matches
								// the SW_ entry. A device whose getName is null throws here and
								// ends the search in the code 3 branch.
								if (device.getName().indexOf(deviceBuscado) != -1) {
									mmDevice = device;
									if (device.getName().indexOf("K419_6688") != -1) {
										plK419=true;
									}
									else {
										plK419=false;
									}
									if (oAgente.getImpresora()==3) {
										if (device.getName().indexOf("SW_") != -1) {
											// plDravalorGrande is only set here, so CargaDatos must
											// run after findBT to pick the right layout; before
											// that it stays false and the CABE2/CUERPO2/PIE2 path
											// is used.
											plDravalorGrande=true;
										}
										else {
											plDravalorGrande=false;
										}
										// If connect throws, findBT is still false and the search
										// ends with code 4.
										bluetoothPort.connect(mmDevice);
									}
									findBT = true;
									break;
								}
							}
						}
					}

					if (!findBT) {
						piERROR_CODE=2;
						pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
					}

					// From here on the Dravalor RequestHandler runs on its own thread, hThread.
					if (oAgente.getImpresora() == 3) {
						RequestHandler rh = new RequestHandler();
						hThread = new Thread(rh);
						hThread.start();
					}
				}
			}  
		}
		catch (NullPointerException e) {
			piERROR_CODE=3;
			pcERROR_MENS = "Buscando Dispositivo " + e.getMessage();
		}
		catch(Exception e) {
			piERROR_CODE=4;
			pcERROR_MENS = "Buscando Dispositivo " + e.getMessage();
		}
		return findBT;
	}
	
	private boolean openBT() {
		// Opens an RFCOMM socket to mmDevice and keeps its streams in mmOutputStream and
		// mmInputStream. If the first connect throws IOException, a new socket is created and
		// connected once more; a second failure returns false with the first error's message. A
		// null mmDevice lands in the code 5 branch. On any false result Hilo replaces the code and
		// message with code 3.
		try {
			
			Retardo(piRetardoBT);
			
		    // The well-known Serial Port Profile UUID, used for both connection attempts.
		    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
		    
		    try {
		    	// If creation throws, mmSocket keeps its earlier value, which is null on the first
		    	// run; the next call on it then throws into the code 5 branch.
		    	mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
		    } catch (Exception e) {}
		    
		    Retardo(piRetardoBT);
		    
		    if (mmSocket.isConnected()){
		    	mmSocket.close();
		    }

		    // Both streams are read from the socket only after connect returns.
		    try{
		    	mmSocket.connect();
	    	    mmOutputStream = mmSocket.getOutputStream();
	    	    mmInputStream = mmSocket.getInputStream();
	        } catch (IOException e) {
	        
	        	   // A new socket is created for the retry instead of reconnecting the one whose
	        	   // connect threw.
	        	   try{
	        		    // segundo intento con un socket nuevo
	        		    mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
	 
	        		    mmSocket.connect();
	           		    mmOutputStream = mmSocket.getOutputStream();
	        		    mmInputStream = mmSocket.getInputStream();
	            		 
	        		} catch (Exception e2) {
	        			pcERROR_MENS = "Abriendo Dispositivo " + e.getMessage();
						return false;
	        		}
	        }
		    return true;
	    }
		catch(NullPointerException e) {
			piERROR_CODE=5;			
			pcERROR_MENS = "Abriendo Dispositivo " + e.getMessage();
			return false;
		}
		catch(Exception e) {
			piERROR_CODE=6;			
			pcERROR_MENS = "Abriendo Dispositivo " + e.getMessage();
			return false;
		}
	 }

	 /**
	  * Sets stopWorker so the listener loop ends, then closes both streams and the socket. Every
	  * exception is caught, including those from a null stream, so the IOException in the throws
	  * clause never leaves this method.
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
	 * Sends a three-byte command whose last byte is 1; 00000001 is an octal literal equal to 1.
	 * pSUBRANO sends the same command with 0. ImprimiendoBT brackets its date and title lines
	 * between the two.
	 */
	public void pSUBRASI() throws IOException {
		mmOutputStream.write(0x1B);
		mmOutputStream.write(0x2D);
		mmOutputStream.write(00000001);
	}

	public void pSUBRANO() throws IOException {
		mmOutputStream.write(0x1B);
		mmOutputStream.write(0x2D);
		mmOutputStream.write(00000000);
	}
	
	public void pDOBLESI() throws IOException {
		mmOutputStream.write(0x0E);
	}

	public void pDOBLENO() throws IOException {
		mmOutputStream.write(0x14);
	}
	
	/**
	 * Sends 0x1B, 0x61 and then piSalto as one byte. OutputStream.write(int) keeps only the low 8
	 * bits, so counts above 255 wrap. ImprimiendoBT passes piXXCorte + 2 or + 3 at a page break.
	 */
	public void pSALTA(int piSalto) throws IOException {
		mmOutputStream.write(0x1B);
		mmOutputStream.write(0x61);
		mmOutputStream.write((char) piSalto);	
	}
	
	/**
	 * The same command followed by 60 spaces. A negative count keeps only its low 8 bits, for
	 * example -1 becomes 255.
	 */
	public void pSALTAFINAL(int piSalto) throws IOException {
		mmOutputStream.write(0x1B);
		mmOutputStream.write(0x61);
		mmOutputStream.write((char) piSalto);

		String cLin = "";
		cLin = MdShared.Repite(" ", 60);
		mmOutputStream.write(cLin.getBytes());
		
	}


	 /**
	  * Starts a thread that polls mmInputStream, collects bytes into readBuffer and splits them at
	  * each newline. After plEmpieza is set and no bytes are waiting, it flushes the output,
	  * dismisses progress and stops. An IOException also stops it. ImpresionBT starts it before
	  * each raw-stream print task.
	  */
	 void beginListenForData() {
		try {
			
		    final Handler handler = new Handler();
		 
		    // this is the ASCII code for a newline character
		    final byte delimiter = 10;
		 
		    // Reset on every call, so each print starts with an empty buffer and plEmpieza stays
		    // false until the print task sets it again.
		    stopWorker = false;
		    plEmpieza = false;
		    readBufferPosition = 0;
		    readBuffer = new byte[1024];
		 
		    workerThread = new Thread(new Runnable() {
		        public void run() {
		           
		        	while(!Thread.currentThread().isInterrupted() && !stopWorker) {
		                
	                	try {
							int bytesAvailable = mmInputStream.available();                
							
							if (bytesAvailable > 0) {
			                    
			                    byte[] packetBytes = new byte[bytesAvailable];                    
			                    mmInputStream.read(packetBytes);
			 
			                    // A newline copies readBuffer up to readBufferPosition and
			                    // restarts at position 0; any other byte is appended.
			                    for (int i = 0; i < bytesAvailable; i++) {
			                        byte b = packetBytes[i];
			                        if (b == delimiter) {
			                            byte[] encodedBytes = new byte[readBufferPosition];
			                            System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
			                            readBufferPosition = 0;
			                            
			                            handler.post(new Runnable() {
			                                public void run() {}
			                            });
			                            			                            
			                        } else {
			                            readBuffer[readBufferPosition++] = b;
			                        }
			                    }
							}
							else {
								// Most passes find nothing waiting; the thread stops only after
								// the print task has set plEmpieza.
								if (plEmpieza) {
				                    stopWorker = true;
					                mmOutputStream.flush();
			    					progress.dismiss(); // elimino ProgressDialog
								}
							}
			                
						} catch (IOException ex) {
		                    stopWorker = true;
				                
						}	//  catch
		            
		        }	// while
		        
		    }	// run
		});
		
		workerThread.start();
		
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
	}


	/**
	 * Blocks the calling thread for the given number of milliseconds. An interrupt or a negative
	 * value, which makes Thread.sleep throw IllegalArgumentException, is swallowed. Some
	 * onPostExecute methods call it, so there it is the UI thread that waits.
	 */
	public void Retardo(int piMiliSegundos){
		try {
			Thread.sleep(piMiliSegundos);
		} catch (Exception e){
			
		}
	}
	
	/*********************************************************************/
	/*** ABRIR PDF	                                                   ***/
	/*********************************************************************/
		private void AbrirPDF() {
			// Opens pcNomFac in a PDF viewer through a content URI from the FileProvider authority
			// quaritix.app.provider, granting the viewer read access. getUriForFile throws when
			// the file lies outside the paths that provider exposes, and startActivity throws when
			// no viewer is installed.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(FileProvider.getUriForFile(FrmImpriRegula.this, "quaritix.app.provider", new File(pcNomFac)),"application/pdf");
			startActivity(intent);

		}

	/*********************************************************************/
	/*** CABECERA PDF                                                  ***/
	/***                                                               ***/
	/*********************************************************************/
	private Element CABPDF(int piTipo) {
		// a table with one column
		PdfPTable table = new PdfPTable(1);
		// Header block for page piTipo: the first row holds TipoDocu's document block and the
		// second holds TituLin's column titles. CreandoPDF adds one at the top of each page.
		table.setWidthPercentage(100f);  // Ancho
		table.getDefaultCell().setBorderWidth(0.5f);  

     // cell 1
		Element oTipoDocu = TipoDocu(piTipo);
		PdfPCell cell1 = createCell(1,1); // COLUMNA 1 FUL
		cell1.addElement(oTipoDocu);
		table.addCell(cell1);

     // cell 2
        PdfPTable oTituLin = (PdfPTable) TituLin();	
        PdfPCell cell2 = new PdfPCell(oTituLin); 	
  	    cell2.setColspan(2);
  	    cell2.setBorderWidth(0.3f);
  	    table.addCell(cell2);

		  return table;
	}
    /**
     * Static, so every instance of this screen shares the value set in onCreate.
     */
    private static String pcNomFichero;

    // Fuentes para el archivo pdf
    private Font arial, arial15, arialSmall;
    /**
     * One-character flags cut from pcCampos in onCreate. After trim, 1 shows the column and
     * anything else hides it.
     */
    private String  pcIAgr, pcICod, pcIDes, pcIExi, pcIImp, pcIRes, pcITar, pcIUnd;
    /**
     * Full paths of the PDF to write and the logo to embed, both set by CargaPath.
     */
    private String  pcNomFac, pcNomLogo;
    /**
     * Indexes 1 to piNumCamposMinimo hold titles in the order onCreate appended them; CreandoPDF
     * fills the optional columns by matching these titles.
     */
    private String[] listaCampos = new String[9];                         //Titulos de las columnas
    /**
     * Column count of the PDF tables, from 3 to 8. LINEAPDF and TituLin choose their width arrays
     * by it.
     */
    public int       piNumCamposMinimo = 0;

    /**
     * Builds one PDF detail row as a borderless table with piNumCamposMinimo columns, so it lines
     * up under TituLin's header. The first three cells are always added and cells 4 to 8 only when
     * the count reaches that number. Values are placed by position, not by parameter name:
     * CreandoPDF passes code, description and quantity first, then the optional columns in
     * listaCampos order.
     */
    private Element LINEAPDF(String pcCODTDOC,String Codigo, String Descripcion, String Existencia, String Precio, String Dto,
                             String pcLogo, String Total) {
        float[] columnWidths;         //columnas
        // Cases 1 to 3 and default give three widths, and each case from 4 up adds one, so the
        // array length matches the column count. Literals like 09f are decimal floats, not octal.
        // Example: 5 columns give relative widths 9, 35, 6, 16 and 6 out of 72.
        switch (piNumCamposMinimo)
        {
            case 1:
                columnWidths = new float[]{9f, 35f, 6f};
                break;
            case 2:
                columnWidths = new float[]{9f, 35f, 6f};
                break;
            case 3:
                columnWidths = new float[]{9f, 35f, 6f};
                break;
            case 4:
                columnWidths = new float[]{09f, 35f, 06f, 16f};
                break;
            case 5:
                columnWidths = new float[]{09f, 35f, 06f, 16f, 06f};
                break;
            case 6:
                columnWidths = new float[]{09f, 35f, 06f, 16f, 06f, 06f};
                break;
            case 7:
                columnWidths = new float[]{09f, 35f, 06f, 16f, 06f, 06f, 06f};
                break;
            case 8:
                columnWidths = new float[]{09f, 35f, 06f, 16f, 06f, 06f, 06f,06f};
                break;
            default:
                columnWidths = new float[]{9f, 35f, 6f};
                break;
        }
        PdfPTable headerTable = new PdfPTable(columnWidths);
        headerTable.setWidthPercentage(100f);

        PdfPCell cell = new PdfPCell(new Paragraph(pcCODTDOC, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        headerTable.addCell(cell);

        cell = new PdfPCell(new Paragraph(Codigo, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        headerTable.addCell(cell);

        cell = new PdfPCell(new Paragraph(Descripcion, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        headerTable.addCell(cell);
        // The fourth to eighth cells follow the same pattern: borderless, Arial 8 bold,
        // alternating left and right alignment.
        if (piNumCamposMinimo >= 4) {
            cell = new PdfPCell(new Paragraph(Existencia, arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            headerTable.addCell(cell);
        }
        if (piNumCamposMinimo >= 5) {
            cell = new PdfPCell(new Paragraph(Precio, arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            headerTable.addCell(cell);
        }
        if (piNumCamposMinimo >= 6) {
            cell = new PdfPCell(new Paragraph(Dto, arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            headerTable.addCell(cell);
        }
        // At seven columns, the seventh value is first tried as an image file under
        // MiBaseDeDatos/Pictures in the app's external files folder; when no image loads, it is
        // shown as text.
        if (piNumCamposMinimo >= 7) {
            Image img = null;
            try {
                String root = getExternalFilesDir(null) + "/MiBaseDeDatos/Pictures/";
                File myDir = new File(root);
                img = Image.getInstance(myDir.getAbsolutePath() + "/" + pcLogo);
            } catch (BadElementException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (img != null) {
                // La imagen se anade a la ultima celda creada
                cell.addElement(new Chunk(img, 5f, -5f));
            } else {
                cell = new PdfPCell(new Paragraph(pcLogo, arial));
                cell.setBorderWidth(0);
                cell.setBorderWidthLeft(0);
                cell.setBorderWidthRight(0);
                cell.setBorderWidthTop(0);
                cell.setBorderWidthBottom(0);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            }
            headerTable.addCell(cell);
        }

        if (piNumCamposMinimo >= 8) {
            cell = new PdfPCell(new Paragraph(Total, arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            headerTable.addCell(cell);
        }
        return headerTable;
    }


    /**
     * Builds the document block: a grey Tipo documento label over a 72-point-high cell holding the
     * listing title with today's date, the agent code and name padded with RPAD to 195, and the
     * page number npag. It uses fonts that CreandoPDF creates, so it can only run inside that
     * task.
     */
    private Element TipoDocu(int npag) {
        PdfPTable emptyTable = new PdfPTable(1);
        emptyTable.setWidthPercentage(100f);
        PdfPCell cellSerialNumber = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        cellSerialNumber.setPadding(2f);
        cellSerialNumber.setGrayFill(0.85f);
        cellSerialNumber.setBorderWidth(.3f);
        emptyTable.addCell(cellSerialNumber);

        PdfPCell headerRightCell = new PdfPCell();      //parte derecha de la cabecera
        headerRightCell.setBorderWidth(.3f);
        headerRightCell.setFixedHeight(72f);

        String cadaux4 = "Listado de Regularización del " + FrmImpriRegula.getFechaActual();
        String pagDesc = "Agente: " + String.format(Locale.getDefault(),"%3d", oAgente.getCodigo()) + " - " +  oAgente.getNom();
        String resaux1 = MdShared.RPAD(pagDesc, 195);
        String resaux2 = "Página: " + String.format(Locale.getDefault(),"%3d", npag);
        Paragraph paragraph;
        paragraph = new Paragraph();
        paragraph.add(new Phrase(cadaux4 + "\n", arial15));
        paragraph.add(new Phrase(resaux1 + "\n", arial));
        paragraph.add(new Phrase(resaux2 + "\n", arial));
        headerRightCell.addElement(paragraph);
        emptyTable.addCell(headerRightCell);

        return emptyTable;
    }


    /**
     * Builds the grey column-title row with the same width array as LINEAPDF. Titles 1 to 4 are
     * always added, and each non-empty title from 5 up to piNumCamposMinimo follows.
     */
    private Element TituLin() {                //Titulo de la tabla de lineas
        float[] columnWidths;         //columnas
        switch (piNumCamposMinimo)
        {
            case 1:
                columnWidths = new float[]{9f, 35f, 6f};
                break;
            case 2:
                columnWidths = new float[]{9f, 35f, 6f};
                break;
            case 3:
                columnWidths = new float[]{9f, 35f, 6f};
                break;
            case 4:
                columnWidths = new float[]{09f, 35f, 06f, 16f};
                break;
            case 5:
                columnWidths = new float[]{09f, 35f, 06f, 16f, 06f};
                break;
            case 6:
                columnWidths = new float[]{09f, 35f, 06f, 16f, 06f, 06f};
                break;
            case 7:
                columnWidths = new float[]{09f, 35f, 06f, 16f, 06f, 06f, 06f};
                break;
            case 8:
                columnWidths = new float[]{09f, 35f, 06f, 16f, 06f, 06f, 06f,06f};
                break;
            default:
                columnWidths = new float[]{9f, 35f, 6f};
                break;
        }
        PdfPTable headerTable = new PdfPTable(columnWidths);
        headerTable.setWidthPercentage(100f);
        Paragraph NOCLI2 = new Paragraph(listaCampos[1],arialSmall);
        PdfPCell cellFicha = new PdfPCell(NOCLI2);
        cellFicha.setPadding(2f);
        cellFicha.setBorderWidth(.3f);
        cellFicha.setGrayFill(0.85f);
        cellFicha.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellFicha.setHorizontalAlignment(Element.ALIGN_RIGHT);
        headerTable.addCell(cellFicha);
        NOCLI2 = new Paragraph(listaCampos[2],arialSmall);
        cellFicha = new PdfPCell(NOCLI2);
        cellFicha.setPadding(2f);
        cellFicha.setBorderWidth(.3f);
        cellFicha.setGrayFill(0.85f);
        cellFicha.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellFicha.setHorizontalAlignment(Element.ALIGN_LEFT);
        headerTable.addCell(cellFicha);
        NOCLI2 = new Paragraph(listaCampos[3],arialSmall);
        cellFicha = new PdfPCell(NOCLI2);
        cellFicha.setPadding(2f);
        cellFicha.setBorderWidth(.3f);
        cellFicha.setGrayFill(0.85f);
        cellFicha.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellFicha.setHorizontalAlignment(Element.ALIGN_RIGHT);
        headerTable.addCell(cellFicha);
        NOCLI2 = new Paragraph(listaCampos[4],arialSmall);
        cellFicha = new PdfPCell(NOCLI2);
        cellFicha.setPadding(2f);
        cellFicha.setBorderWidth(.3f);
        cellFicha.setGrayFill(0.85f);
        cellFicha.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellFicha.setHorizontalAlignment(Element.ALIGN_LEFT);
        headerTable.addCell(cellFicha);

        // Indexes above piNumCamposMinimo are never read, so their null slots do not matter here.
        for(int indx = 5; indx <= piNumCamposMinimo; indx ++){              //Recorrer si hay datos y sacarlos
            if(!listaCampos[indx].equals("")) {
                NOCLI2 = new Paragraph(listaCampos[indx], arialSmall);
                cellFicha = new PdfPCell(NOCLI2);
                cellFicha.setPadding(2f);
                cellFicha.setBorderWidth(.3f);
                cellFicha.setGrayFill(0.85f);
                cellFicha.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cellFicha.setHorizontalAlignment(Element.ALIGN_RIGHT);
                headerTable.addCell(cellFicha);
            }
        }
        return headerTable;
    }

    /**
     * Wraps one footer text in a full-width, borderless, right-aligned single-cell table. The
     * String parameter named listaCampos is that text and hides the field of the same name inside
     * this method.
     */
    private Element PIEPDF(String listaCampos,String Codigo, String Descripcion, String Existencia, String Precio, String Dto,
                           String pcLogo, String Total) {
        float[] columnWidths = new float[]{100f};         //una sola columna
        PdfPTable headerTable = new PdfPTable(columnWidths);
        headerTable.setWidthPercentage(100f);

        PdfPCell cell = new PdfPCell(new Paragraph(listaCampos, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        headerTable.addCell(cell);
        return headerTable;
    }

    /**
     * Empty cell with no padding, a 0.3 border and the given spans; CABPDF asks for 1 by 1.
     */
    private PdfPCell createCell(int ColSpan, int Rowspan) {
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0f);
        cell.setBorderWidth(.3f);
        cell.setColspan(ColSpan);
        cell.setRowspan(Rowspan);
        return cell;
    }


    /**
     * Sets pcNomFac to the folder plus Regularizacion-yyyy_MM_dd.pdf and pcNomLogo to the folder
     * plus logo.jpg, creating the folder when it is missing. A second PDF on the same day gets the
     * same name. Returns false only when building the paths throws.
     */
    private boolean CargaPath() {
        //Poner la fecha detras del nombre del documento
        pcNomFichero.trim();
        String cNombre;
        try {
            // The date pattern uses underscores, so the file name contains no slashes. If
            // formatting throws, the name falls back to the base without a date.
            SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd",Locale.getDefault());
            Date fecha = new Date();
            cNombre = pcNomFichero.trim() + "-" + df.format(fecha);
        } catch(Exception e) {
            cNombre = pcNomFichero.trim();
        }

        try {
            if (plSD) {         // En tarjeta externa
                File sd = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
                if(!sd.exists()) {
                    System.out.println("creando directorio: " + "MiBaseDeDatos");
                    sd.mkdirs();
                }
                pcNomFac = sd.getAbsolutePath() + "/" + cNombre + ".pdf";
                pcNomLogo = sd.getAbsolutePath() + "/logo.jpg";
            } else {            //En la memoria interna, carpeta databases
                // The parent of getFilesDir is the app's data folder, so this is its databases
                // folder. mkdir creates only that one level.
                File sd = new File(getFilesDir().getParentFile().getPath() + "/databases/");
                if(!sd.exists()) {
                    System.out.println("creando directorio: " + "databases");
                    sd.mkdir();
                }
                pcNomFac = sd.getAbsolutePath() + "/" + cNombre + ".pdf";
                pcNomLogo = sd.getAbsolutePath() + "/logo.jpg";
            }
        } catch (Exception ex) {return false;}
        return true;
    }

    /**
     * Reads the regularization date into pcFechaRegularizacion and rebuilds pcWTITU and piWLIN for
     * the 60-column printers. Print tasks call it first, replacing the title CargaParamLIN built.
     * The code column appears only when pcICod is 1 and getIMP character 12 is 1. Widths are the
     * code width (piUSUCod, plus 4 with plUSUImpPress), then 25, 7, 4, 6, 6, 7 and 3, each
     * followed by a one-space flag. Slots for columns that are off keep CargaParamLIN's values.
     */
    private void CargaCABEBT() {
        // BUSCO LA FECHA DE LA REGULARIZACION
        String query = "SELECT REGULIN.fcReguFecha FROM REGULIN WHERE REGULIN.fiReguNum = " + this.piRegularizacion + " LIMIT 1";
        Cursor DocRs = db.rawQuery(query, null);               //Ejecutar la select
        if (DocRs.moveToFirst()) {
            do {
                // Fecha Regularizacion
                String aux = DocRs.getString(0);
                pcFechaRegularizacion = aux;
            } while(DocRs.moveToNext());
        }
        DocRs.close();
        // MONTO LA LINEA
        pcWTITU = "";
        piWLIN[0] = 00;
        piWLIN[1] = 0;
        if (pcICod.trim().equals("1")) {
            // getIMP needs at least 12 characters.
            if (oAgente.getIMP().substring(11,12).trim().equals("1")) {  //usa Codigo alternativo
                piWLIN[0] = piUSUCod;
                if (plUSUImpPress){piWLIN[0] = piWLIN[0] + 4;}
            }
        }
        if (piWLIN[0] != 0) {                                           //Percibe la anchura de CODIGO
            pcWTITU = "CODIGO";
            // Widths up to 6 cut the title instead, so width 4 gives CODI.
            if (piWLIN[0] > 6) {
                pcWTITU = MdShared.RPAD(pcWTITU, piWLIN[0]);            //Si es ancho cogemos CODIGO entero
            } else {
                pcWTITU = "CODIGO".substring(0, piWLIN[0]);             //Si es pequeno al margen
            }
            piWLIN[1] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIDes.trim().equals("1")) {
            // Even slots hold column widths and odd slots hold the one-space separator flags that
            // the print tasks test.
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
        // Cut or padded to exactly 60 characters, the same width the print tasks give each detail
        // line.
        if (pcWTITU.length() > 60) {
            pcWTITU = pcWTITU.substring(0, 60);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 60);
        }
    }

    /**
     * Same as CargaCABEBT but with a 20-character description and a 48-character title, for
     * ImprimiendoBT2 and ImprimiendoBT3.
     */
    private void CargaCABEBT2() {
        // BUSCO LA FECHA DE LA REGULARIZACION
        String query = "SELECT REGULIN.fcReguFecha FROM REGULIN WHERE REGULIN.fiReguNum = " + this.piRegularizacion + " LIMIT 1";
        Cursor DocRs = db.rawQuery(query, null);               //Ejecutar la select
        if (DocRs.moveToFirst()) {
            do {
                // Fecha Regularizacion
                String aux = DocRs.getString(0);
                pcFechaRegularizacion = aux;
            } while(DocRs.moveToNext());
        }
        DocRs.close();
        // MONTO LA LINEA
        pcWTITU = "";
        piWLIN[0] = 00;
        piWLIN[1] = 0;
        if (pcICod.trim().equals("1")) {
            if (oAgente.getIMP().substring(11,12).trim().equals("1")) {  //usa Codigo alternativo
                piWLIN[0] = piUSUCod;
                if (plUSUImpPress){piWLIN[0] = piWLIN[0] + 4;}
            }
        }
        if (piWLIN[0] != 0) {                                           //Percibe la anchura de CODIGO
            pcWTITU = "CODIGO";
            if (piWLIN[0] > 6) {
                pcWTITU = MdShared.RPAD(pcWTITU, piWLIN[0]);            //Si es ancho cogemos CODIGO entero
            } else {
                pcWTITU = "CODIGO".substring(0, piWLIN[0]);             //Si es pequeno al margen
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
	/**
	 * Copied from the general record in onCreate; they stay 0 until then.
	 */
	private int 		piDeciPre, piDeciCan;
	/**
	 * Float sums. CargaPIE prints pdTOTAL, while the print tasks add up fdImpo from TmpImp
	 * themselves.
	 */
	private float 		pdTOTAL = 0, pdTOTLI = 0;	        		
	
    /**
     * Records three rows through gestorIMP: C row 1 with the title, C row 6 with the current date
     * and time right-aligned to 60, and F row 8 with pcWTITU cut or padded to 60. This date is the
     * time of printing, whereas the Bluetooth headers print the REGULIN date. Returns false after
     * posting a toast when any call throws.
     */
    private boolean CargaCABE1(){
   
    	boolean llOk = false;
    	
    	try{
    		
    		String lcCadena = "";

    		gestorIMP.GrabaTmp("C", 1, "d", "Listado Regularización" ,"","", "", "", "", "", "", "", "", "", "", "", "", (float) 0.00, 0, 0, "" );
    		lcCadena = MdShared.LPAD("Fecha :" + getFechaActual() + " " + getHoraActual(), 60);
    		gestorIMP.GrabaTmp("C", 6, "s", lcCadena, "", "", "", "", "", "", "", "", "", "", "", "", "", (float) 0.00, 0, 0, "" );
    		
    		if (pcWTITU.length() > 60)
    			pcWTITU = pcWTITU.substring(0,60);
    		else
    			pcWTITU = MdShared.RPAD(pcWTITU, 60);
    		gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "", "", "", "", "", "", "", (float) 0.00, 0, 0, "" );

    		llOk = true;
    		
    	}catch( Exception ex) {

    		// ex is effectively final, so the Runnable can capture it. The toast has to be posted
    		// because this runs on Hilo's worker thread.
    		runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				Toast.makeText(FrmImpriRegula.this, ex.getMessage() , Toast.LENGTH_LONG ).show();
    			}
    		});
    		llOk = false;
    	}
    	
    	return llOk;
    }
    
    /**
     * Same rows as CargaCABE1, with the title row cut or padded to 48 characters for the narrower
     * layout.
     */
    private boolean CargaCABE2(){
        
    	boolean llOk = false;
    	
    	try{
    		
    		String lcCadena = "";

    		gestorIMP.GrabaTmp("C", 1, "d", "Listado Regularización" ,"","", "", "", "", "", "", "", "", "", "", "", "", (float) 0.00, 0, 0, "" );
    		lcCadena = MdShared.LPAD("Fecha :" + getFechaActual() + " " + getHoraActual(), 60);
    		gestorIMP.GrabaTmp("C", 6, "s", lcCadena, "", "", "", "", "", "", "", "", "", "", "", "", "", (float) 0.00, 0, 0, "" );

    		if (pcWTITU.length() > 48)
    			pcWTITU = pcWTITU.substring(0,48);
    		else
    			pcWTITU = MdShared.RPAD(pcWTITU, 48);
    		gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "", "", "", "", "", "", "", (float) 0.00, 0, 0, "" );

    		llOk = true;
    		
    	}catch( Exception ex) {

    		runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				Toast.makeText(FrmImpriRegula.this, ex.getMessage() , Toast.LENGTH_LONG ).show();
    			}
    		});
    		llOk = false;
    	}
    	
    	return llOk;  	
    }

    /**
     * Reads every REGULIN line of the regularization joined to its article and works out boxes,
     * loose units, price and amount. It records one L row per line and, when lots are asked for,
     * one L row marked TZ per REGULINTRZ lot. Returns true even when nothing was found, after
     * showing a notice.
     */
    private boolean CargaCUERPO1() {
    	
    	boolean llOk = false;
        
        Cursor 	cArticulos;
        String  lcSql = "";
        
        int lnTReg = 0;
        
        String lcTipoArt, lcCodigo, lcArticulo, lcNombre, lcDescri;
                
    	int    lnNumero;
    	int    lnPres;
    	float  lnConsumo;
    	float  lnMult;
    	float  lnUniComPa;
    	float  lnUniLogPa;
    	float  lnUniAlmPa;
    	float  lnCanReg;
    	float  lnUndReg;
    	float  lnTarifa1;     
    	float  lnTarifa2;     
    	float  lnTarifa3;     
    	float  lnTarifa4;     
    	float  lnTarifa5;     
    	float  lnTarifa6;     
        float  lnValor;
    	float  lnNumCaj;
    	float  lnResto;
    	String lcSigno, lcNegativo, lcSerie;
    	String lcCantidad, lcUnidades, lcCajas, lcSueltas, lcPrecio, lcValor;
    	String lcLote, lcFecCad, lcFecCon, lcFecEnv, lcFecFab;

        String lcSelect = "", lcFromWhere = "", lcCondAux = "", lcOrder = "";
    	
    	// With pcOrd 2, the short name is the sort key when the agent prints short names
    	// (getNomArt 1), and the description otherwise.
    	if (pcOrd.trim().equals("2")){
    		if (oAgente.getNomArt().trim().equals("1"))
    			lcOrder = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
    		else
    			lcOrder = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
    	}
    	else
    		if (pcOrd.trim().equals("3"))
    			lcOrder = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
    		else
    			if (pcOrd.trim().equals("4"))
    				lcOrder = "B.fiReguLin";
    			else
    				lcOrder = "A.fcArtCodigo, A.fiArtPrese";

    	try {
    		
    		// The reads below use column positions: 4 line number, 5 code, 6 presentation, 9
    		// quantity, 10 units, 11 multiplier, 13 to 15 pack units, 21 article type, 22 to 27
    		// tariffs. Adding or moving a column shifts them.
    		lcSelect =  "SELECT " + 
    	                  	"A.fcArtDes, " +
    	                	"A.fcArtRes, " +
    	                	"A.fcArtTrz, " +
    	                	"B.fiReguNum, " +
    	                	"B.fiReguLin, " +
    	                	"B.fcReguArti, " +
    	                	"B.fiReguPress," +
    	                	"B.fcReguTipArt, " +
    	                	"B.fdReguCanLog, " +
    	                	"B.fdReguCan, " +
    	                	"B.fdReguUnd," +
    	                	"A.fdArtMult, " +
    	                	"A.fdArtUndCsm, " +
    	                	"A.fdArtUndCom, " +
    	                	"A.fdArtUndLog, " +
    	                	"A.fdArtUndAlm," +                		
    	                	"A.fiArtAgAlm, " +
    	                	"A.fiArtAgBas, " +
    	                	"A.fiArtAgLog, " +
    	                	"A.fiArtAgCom, " +
    	                	"A.fiArtAgCsM, " +
    	                	"A.fcArtTipArt, " + 
    	                	"A.fdArtTar1, " +
    	                	"A.fdArtTar2, " +
    	                	"A.fdArtTar3, " + 
    	                	"A.fdArtTar4, " +
    	                	"A.fdArtTar5, " +
    	                  	"A.fdArtTar6, " +
    	                	"C.fcArtImgFich as Img ";
    	
    		// The INNER JOIN drops REGULIN lines with no matching article and presentation. The
    		// LEFT JOIN keeps lines without a default image, but an article with two default-image
    		// rows would repeat its line.
    		lcFromWhere = "FROM (Articulos as A INNER JOIN REGULIN as B On A.fcArtCodigo = B.fcReguArti AND A.fiArtPrese = B.fiReguPress) LEFT OUTER JOIN ARTIMG AS C ON B.fcReguArti = C.fcArtImgCod AND B.fiReguPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";		
    		lcCondAux = "WHERE fiReguNum = " + piRegularizacion + " " ;
    		
    		lcSql = lcSelect + lcFromWhere + lcCondAux + "ORDER BY " + lcOrder;
    		
    		cArticulos = db.rawQuery( lcSql, null);

            // Each row is formatted and recorded before the cursor moves on; nothing is gathered
            // in memory.
            if (cArticulos.moveToFirst()) {
            	do{
            		lnNumero    = cArticulos.getInt(4);
            		lcCodigo    = cArticulos.getString(5);
            		lnPres      = cArticulos.getInt(6); 
            		lcArticulo  = cArticulos.getString(0);
            		lcNombre    = cArticulos.getString(1);
            		lnMult      = cArticulos.getFloat(11);
            		lnUniComPa  = cArticulos.getFloat(13);
            		lnUniLogPa  = cArticulos.getFloat(14);
            		lnUniAlmPa  = cArticulos.getFloat(15);
            		lcTipoArt   = cArticulos.getString(21);

            		lnTarifa1   = cArticulos.getFloat(22);
            		lnTarifa2   = cArticulos.getFloat(23);
            		lnTarifa3   = cArticulos.getFloat(24);
            		lnTarifa4   = cArticulos.getFloat(25);
            		lnTarifa5   = cArticulos.getFloat(26);
            		lnTarifa6   = cArticulos.getFloat(27);
            		lnCanReg    = cArticulos.getFloat(9);            		 
            		lnUndReg    = cArticulos.getFloat(10);            		 
            		
            		// A multiplier of 0 counts as 1, so the Consumo divisor is never 0 because of
            		// it.
            		if (lnMult == 0 || lcTipoArt.trim().equals("2")) lnMult = 1;
            		
            		// Reparto de la cantidad en cajas y unidades sueltas según la agrupación
            		if (!lcTipoArt.trim().equals("2")) {  
            			// Example: Comercial with multiplier 1 and 12 per commercial unit gives a
            			// divisor of 12. A quantity of -30 becomes 30, giving 2 boxes and 6 loose,
            			// and all three are then negated back to -30, -2 and -6. A divisor of 0,
            			// from an unknown pcAgru or zero pack units, gives 0 boxes and 0 loose.
            			lnConsumo = 0;
            			if (pcAgru.trim().equals("Consumo" ))         lnConsumo = lnMult;
            			if (pcAgru.trim().equals("Comercial"))        lnConsumo = lnMult*lnUniComPa;
            			if (pcAgru.trim().equals("Logistica"))        lnConsumo = lnMult*lnUniComPa*lnUniLogPa;
            			if (pcAgru.trim().equals("Almacenaje"))       lnConsumo = lnMult*lnUniComPa*lnUniLogPa*lnUniAlmPa;
            		
            			if (lnConsumo != 0) {
            				                		 
            				lcSigno = "N";
            				if (lnCanReg < 0) {
            					lcSigno = "S";
            					lnCanReg = 0 - lnCanReg;
            				}
                    
            				// Trunca with 0 decimals truncates toward zero, and the float % gives
            				// the leftover, so 30/12 yields 2 and 6.
            				lnNumCaj = Trunca(0, (lnCanReg/lnConsumo));	  
            				lnResto  = lnCanReg%lnConsumo;                
            				if (lcSigno.trim().equals("S")) {
                			
            					lnCanReg = 0 - lnCanReg;
            					lnNumCaj = 0 - lnNumCaj;
            					lnResto  = 0 - lnResto;
            					
            				} 
            			} else {
            				lcSigno  = "N";
            				lnNumCaj = 0;
            				lnResto  = 0;
            			}
            		} else {
            			lcSigno  = "N";
            			lnNumCaj = 0;
            			lnResto  = 0;
            		}

            		// Example: Tarifa-3 first zeroes lnTarifa1 and then replaces it with tariff 3.
            		if (!pcVal.trim().equals("Tarifa-1"))	lnTarifa1 = 0;
            		if (pcVal.trim().equals("Tarifa-2"))    lnTarifa1 = lnTarifa2; 
            		if (pcVal.trim().equals("Tarifa-3")) 		  lnTarifa1 = lnTarifa3;  	         	                	
            		if (pcVal.trim().equals("Tarifa-4")) 		  lnTarifa1 = lnTarifa4;
            		if (pcVal.trim().equals("Tarifa-5")) 		  lnTarifa1 = lnTarifa5; 	         	                
            		if (pcVal.trim().equals("Tarifa-6")) 		  lnTarifa1 = lnTarifa6; 	                     
            
            		// Amount is quantity times the chosen price, passed through MdShared.Redondea
            		// with 2; 2.5 at 3.10 gives 7.75 before that call.
            		lnValor   = MdShared.Redondea((lnCanReg * lnTarifa1),2);
            
            		// pdTOTAL and pdTOTLI start at 0 in CargaDatos. pdTOTLI counts article lines
            		// only, never lot lines.
            		pdTOTAL   = pdTOTAL + lnValor;
            		pdTOTLI   = pdTOTLI + 1;
            		
            		// lcSerie becomes 1 when gestorALMTRZ.HayTRZ reports lots for the article; the
            		// check runs only when pcTipoTRZ is not 0.
            		lcSerie = "0";            		
            		if (!pcTipoTRZ.trim().equals("0")) {
            			if (gestorALMTRZ.HayTRZ(lcCodigo, lnPres)) lcSerie    = "1";
            		}

            		lcCantidad = MdShared.fFormataVer(lnCanReg, piDeciCan);  
            		lcUnidades = MdShared.fFormataVer(lnUndReg, 0);
            		lcCajas    = MdShared.fFormataVer(lnNumCaj, 0);
            		// Loose units print as 0 whenever there are no whole boxes: 5 units with a
            		// divisor of 12 give 0 boxes and 0 loose, while the quantity column still
            		// shows 5.
            		lcSueltas  = MdShared.fFormataVer(lnNumCaj == 0 ? 0 : lnResto, piDeciCan);  
            		lcPrecio   = MdShared.fFormataVer(lnTarifa1, piDeciPre);
            		lcValor    = MdShared.fFormataVer(lnValor, 2);
				
            		lcDescri = lcArticulo;
            		// With getNomArt 1 the short name replaces the description unless it is blank.
            		if (oAgente.getNomArt().trim().equals("1") && !lcNombre.trim().equals(""))
            			lcDescri = lcNombre;
                                   
            		lcNegativo = "0";
            		if (lcSigno.trim().equals("S")) lcNegativo  = "1";
                
            		lnTReg++;
            		// The code is written as code/presentation with three digits, so presentation
            		// 2 of code A1 gives A1/002. The readers take code, description, quantity,
            		// units and the two grouping values from fcImpT1, T2, T4, T5, T6 and T7, price
            		// and amount text from T8 and T9, and the numeric amount from fdImpo.
            		gestorIMP.GrabaTmp("L", lnTReg, "", "", lcCodigo + "/" + String.format(Locale.getDefault(),"%03d",Integer.valueOf(lnPres)), lcDescri, lcNombre, lcCantidad, lcUnidades, lcCajas, lcSueltas, lcPrecio, lcValor, lcSerie, pcCampos, lcTipoArt, lcNegativo, lnValor, (int) lnNumCaj, piDeciCan, pcAgru );
            
            		// Lot rows need both the lot request (pcVerTRZ 1) and a pcTipoTRZ other than
            		// 0.
            		if (pcVerTRZ.trim().equals("1") && !pcTipoTRZ.trim().equals("0") ) {
            			lcSelect =  "SELECT fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab, fdTrzuCan, fdTrzuUnd ";
        		
            			lcFromWhere = "FROM REGULINTRZ ";
                
            			// Lots are matched on the regularization number and on lnNumero, the
            			// article's line number from column 4.
            			lcCondAux = "WHERE fiTrzuCod = " + piRegularizacion + " AND fiTrzuLin = " + lnNumero;
                
            			lcSql = lcSelect + lcFromWhere + lcCondAux;

            			Cursor cTrz = db.rawQuery( lcSql, null);
                
            			if (cTrz.moveToFirst()) {
            				do {
            					// Lots share the same counter, so an article on row 3 with two
            					// lots is followed by rows 4 and 5.
            					lnTReg++;
					
            					lnCanReg  = cTrz.getFloat(5);
            					lnUndReg  = cTrz.getFloat(6);
                    
            					// Lot quantities are split with the article's multiplier and pack
            					// units, which the loop carries over.
            					if (!lcTipoArt.trim().equals("2")) {  
            						lnConsumo = 0;
            						if (pcAgru.trim().equals("Consumo" ))         lnConsumo = lnMult;
            						if (pcAgru.trim().equals("Comercial"))        lnConsumo = lnMult*lnUniComPa;
            						if (pcAgru.trim().equals("Logistica"))        lnConsumo = lnMult*lnUniComPa*lnUniLogPa;
            						if (pcAgru.trim().equals("Almacenaje"))       lnConsumo = lnMult*lnUniComPa*lnUniLogPa*lnUniAlmPa;
               
            						if (lnConsumo != 0) {
                		 
            							lcSigno = "N";
            							if (lnCanReg < 0){
            								lcSigno = "S";
            								lnCanReg = 0 - lnCanReg;
            							}
                    
            							lnNumCaj = Trunca(0, (lnCanReg/lnConsumo));	  
            							lnResto  = lnCanReg%lnConsumo;                
            							if (lcSigno.trim().equals("S")) {
                			
            								lnCanReg = 0 - lnCanReg;
            								lnNumCaj = 0 - lnNumCaj;
            								lnResto  = 0 - lnResto;
                			
            							} 
            						} else {
            							lnNumCaj = 0;
            							lnResto  = 0;
            						}
            					} else {
            						lnNumCaj = 0;
            						lnResto  = 0;
            					}

            					lcCantidad = MdShared.fFormataVer(lnCanReg, piDeciCan);  
            					lcUnidades = MdShared.fFormataVer(lnUndReg, 0);
            					lcCajas    = MdShared.fFormataVer(lnNumCaj, 0);
            					if (lnNumCaj == 0) lnResto = 0;
            					lcSueltas  = MdShared.fFormataVer(lnResto, piDeciCan);                  
					                         
            					// The readers rebuild the lot text from fcImpTx and T1, T2, T8 and
            					// T9 as LOTE:, Cad:, Con:, Env: and Fab:.
            					lcLote   = cTrz.getString(0);
            					lcFecCad = cTrz.getString(1);
            					lcFecCon = cTrz.getString(2);
            					lcFecEnv = cTrz.getString(3);
            					lcFecFab = cTrz.getString(4);            				
    				
            					// The lot row reuses lcNegativo from its article line instead of
            					// deriving it from the lot quantity. Its amount is 0, so lots never
            					// add to the total.
            					gestorIMP.GrabaTmp("L", lnTReg, "TZ", lcLote, lcFecCad, lcFecCon, "", lcCantidad, lcUnidades, lcCajas, lcSueltas, lcFecEnv, lcFecFab, "", pcCampos, lcTipoArt, lcNegativo, 0, (int) lnNumCaj, piDeciCan, pcAgru );
            				}  while (cTrz.moveToNext());
            			}
            	                	
            			cTrz.close();               		  
            		}
            	}  while (cArticulos.moveToNext());
            }
            	
            cArticulos.close();
        
            // lnTReg counts article and lot rows; 0 means the query returned nothing for this
            // regularization.
            if (lnTReg == 0) {
            	AvisoSale("Listado Regularización", "No existen datos en las acotaciones", "");
            }
            	
            llOk = true;
            
    	} catch( Exception ex) {
    
    		runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				Toast.makeText(FrmImpriRegula.this, ex.getMessage(), Toast.LENGTH_LONG ).show();
    			}
    		});
    		llOk = false;
    	}
    
    	return llOk;
    }
    
    /**
     * The same query, split, pricing and rows as CargaCUERPO1; CargaDatos uses it with the
     * 48-column stages. Both feed the same readers, so a change to the row layout in one needs the
     * same change in the other.
     */
    private boolean CargaCUERPO2() {
    	
    	boolean llOk = false;
        
        Cursor 	cArticulos;
        String  lcSql = "";
        
        int lnTReg = 0;
        
        String lcTipoArt, lcCodigo, lcArticulo, lcNombre, lcDescri;
                
    	int    lnNumero;
    	int    lnPres;
    	float  lnConsumo;
    	float  lnMult;
    	float  lnUniComPa;
    	float  lnUniLogPa;
    	float  lnUniAlmPa;
    	float  lnCanReg;
    	float  lnUndReg;
    	float  lnTarifa1;     
    	float  lnTarifa2;     
    	float  lnTarifa3;     
    	float  lnTarifa4;     
    	float  lnTarifa5;     
    	float  lnTarifa6;     
        float  lnValor;
    	float  lnNumCaj;
    	float  lnResto;
    	String lcSigno, lcNegativo, lcSerie;
    	String lcCantidad, lcUnidades, lcCajas, lcSueltas, lcPrecio, lcValor;
    	String lcLote, lcFecCad, lcFecCon, lcFecEnv, lcFecFab;

        String lcSelect = "", lcFromWhere = "", lcCondAux = "", lcOrder = "";
    	
    	if (pcOrd.trim().equals("2")){
    		if (oAgente.getNomArt().trim().equals("1"))
    			lcOrder = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
    		else
    			lcOrder = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
    	}
    	else
    		if (pcOrd.trim().equals("3"))
    			lcOrder = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
    		else
    			if (pcOrd.trim().equals("4"))
    				lcOrder = "B.fiReguLin";
    			else
    				lcOrder = "A.fcArtCodigo, A.fiArtPrese";

    	try {
    		
    		lcSelect =  "SELECT " + 
    	                  	"A.fcArtDes, " +
    	                	"A.fcArtRes, " +
    	                	"A.fcArtTrz, " +
    	                	"B.fiReguNum, " +
    	                	"B.fiReguLin, " +
    	                	"B.fcReguArti, " +
    	                	"B.fiReguPress," +
    	                	"B.fcReguTipArt, " +
    	                	"B.fdReguCanLog, " +
    	                	"B.fdReguCan, " +
    	                	"B.fdReguUnd," +
    	                	"A.fdArtMult, " +
    	                	"A.fdArtUndCsm, " +
    	                	"A.fdArtUndCom, " +
    	                	"A.fdArtUndLog, " +
    	                	"A.fdArtUndAlm," +                		
    	                	"A.fiArtAgAlm, " +
    	                	"A.fiArtAgBas, " +
    	                	"A.fiArtAgLog, " +
    	                	"A.fiArtAgCom, " +
    	                	"A.fiArtAgCsM, " +
    	                	"A.fcArtTipArt, " + 
    	                	"A.fdArtTar1, " +
    	                	"A.fdArtTar2, " +
    	                	"A.fdArtTar3, " + 
    	                	"A.fdArtTar4, " +
    	                	"A.fdArtTar5, " +
    	                  	"A.fdArtTar6, " +
    	                	"C.fcArtImgFich as Img ";
    	
    		lcFromWhere = "FROM (Articulos as A INNER JOIN REGULIN as B On A.fcArtCodigo = B.fcReguArti AND A.fiArtPrese = B.fiReguPress) LEFT OUTER JOIN ARTIMG AS C ON B.fcReguArti = C.fcArtImgCod AND B.fiReguPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";		
    		lcCondAux = "WHERE fiReguNum = " + piRegularizacion + " " ;
    		
    		lcSql = lcSelect + lcFromWhere + lcCondAux + "ORDER BY " + lcOrder;
    		
    		cArticulos = db.rawQuery( lcSql, null);

            if (cArticulos.moveToFirst()) {
            	do{
            		lnNumero    = cArticulos.getInt(4);
            		lcCodigo    = cArticulos.getString(5);
            		lnPres      = cArticulos.getInt(6); 
            		lcArticulo  = cArticulos.getString(0);
            		lcNombre    = cArticulos.getString(1);
            		lnMult      = cArticulos.getFloat(11);
            		lnUniComPa  = cArticulos.getFloat(13);
            		lnUniLogPa  = cArticulos.getFloat(14);
            		lnUniAlmPa  = cArticulos.getFloat(15);
            		lcTipoArt   = cArticulos.getString(21);

            		lnTarifa1   = cArticulos.getFloat(22);
            		lnTarifa2   = cArticulos.getFloat(23);
            		lnTarifa3   = cArticulos.getFloat(24);
            		lnTarifa4   = cArticulos.getFloat(25);
            		lnTarifa5   = cArticulos.getFloat(26);
            		lnTarifa6   = cArticulos.getFloat(27);
            		lnCanReg    = cArticulos.getFloat(9);            		 
            		lnUndReg    = cArticulos.getFloat(10);            		 
            		
            		if (lnMult == 0 || lcTipoArt.trim().equals("2")) lnMult = 1;
            		
            		// Reparto de la cantidad en cajas y unidades sueltas según la agrupación
            		if (!lcTipoArt.trim().equals("2")) {  
            			lnConsumo = 0;
            			if (pcAgru.trim().equals("Consumo" ))         lnConsumo = lnMult;
            			if (pcAgru.trim().equals("Comercial"))        lnConsumo = lnMult*lnUniComPa;
            			if (pcAgru.trim().equals("Logistica"))        lnConsumo = lnMult*lnUniComPa*lnUniLogPa;
            			if (pcAgru.trim().equals("Almacenaje"))       lnConsumo = lnMult*lnUniComPa*lnUniLogPa*lnUniAlmPa;
            		
            			if (lnConsumo != 0) {
            				                		 
            				lcSigno = "N";
            				if (lnCanReg < 0) {
            					lcSigno = "S";
            					lnCanReg = 0 - lnCanReg;
            				}
                    
            				lnNumCaj = Trunca(0, (lnCanReg/lnConsumo));	  
            				lnResto  = lnCanReg%lnConsumo;                
            				if (lcSigno.trim().equals("S")) {
                			
            					lnCanReg = 0 - lnCanReg;
            					lnNumCaj = 0 - lnNumCaj;
            					lnResto  = 0 - lnResto;
            					
            				} 
            			} else {
            				lcSigno  = "N";
            				lnNumCaj = 0;
            				lnResto  = 0;
            			}
            		} else {
            			lcSigno  = "N";
            			lnNumCaj = 0;
            			lnResto  = 0;
            		}

            		if (!pcVal.trim().equals("Tarifa-1"))	lnTarifa1 = 0;
            		if (pcVal.trim().equals("Tarifa-2"))    lnTarifa1 = lnTarifa2; 
            		if (pcVal.trim().equals("Tarifa-3")) 		  lnTarifa1 = lnTarifa3;  	         	                	
            		if (pcVal.trim().equals("Tarifa-4")) 		  lnTarifa1 = lnTarifa4;
            		if (pcVal.trim().equals("Tarifa-5")) 		  lnTarifa1 = lnTarifa5; 	         	                
            		if (pcVal.trim().equals("Tarifa-6")) 		  lnTarifa1 = lnTarifa6; 	                     
            
            		lnValor   = MdShared.Redondea((lnCanReg * lnTarifa1),2);
            
            		pdTOTAL   = pdTOTAL + lnValor;
            		pdTOTLI   = pdTOTLI + 1;
            		
            		lcSerie = "0";            		
            		if (!pcTipoTRZ.trim().equals("0")) {
            			if (gestorALMTRZ.HayTRZ(lcCodigo, lnPres)) lcSerie    = "1";
            		}

            		lcCantidad = MdShared.fFormataVer(lnCanReg, piDeciCan);  
            		lcUnidades = MdShared.fFormataVer(lnUndReg, 0);
            		lcCajas    = MdShared.fFormataVer(lnNumCaj, 0);
            		lcSueltas  = MdShared.fFormataVer(lnNumCaj == 0 ? 0 : lnResto, piDeciCan);  
            		lcPrecio   = MdShared.fFormataVer(lnTarifa1, piDeciPre);
            		lcValor    = MdShared.fFormataVer(lnValor, 2);
				
            		lcDescri = lcArticulo;
            		if (oAgente.getNomArt().trim().equals("1") && !lcNombre.trim().equals(""))
            			lcDescri = lcNombre;
                                   
            		lcNegativo = "0";
            		if (lcSigno.trim().equals("S")) lcNegativo  = "1";
                
            		lnTReg++;
            		gestorIMP.GrabaTmp("L", lnTReg, "", "", lcCodigo + "/" + String.format(Locale.getDefault(),"%03d",Integer.valueOf(lnPres)), lcDescri, lcNombre, lcCantidad, lcUnidades, lcCajas, lcSueltas, lcPrecio, lcValor, lcSerie, pcCampos, lcTipoArt, lcNegativo, lnValor, (int) lnNumCaj, piDeciCan, pcAgru );
            
            		if (pcVerTRZ.trim().equals("1") && !pcTipoTRZ.trim().equals("0") ) {
            			lcSelect =  "SELECT fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab, fdTrzuCan, fdTrzuUnd ";
        		
            			lcFromWhere = "FROM REGULINTRZ ";
                
            			lcCondAux = "WHERE fiTrzuCod = " + piRegularizacion + " AND fiTrzuLin = " + lnNumero;
                
            			lcSql = lcSelect + lcFromWhere + lcCondAux;

            			Cursor cTrz = db.rawQuery( lcSql, null);
                
            			if (cTrz.moveToFirst()) {
            				do {
            					lnTReg++;
					
            					lnCanReg  = cTrz.getFloat(5);
            					lnUndReg  = cTrz.getFloat(6);
                    
            					if (!lcTipoArt.trim().equals("2")) {  
            						lnConsumo = 0;
            						if (pcAgru.trim().equals("Consumo" ))         lnConsumo = lnMult;
            						if (pcAgru.trim().equals("Comercial"))        lnConsumo = lnMult*lnUniComPa;
            						if (pcAgru.trim().equals("Logistica"))        lnConsumo = lnMult*lnUniComPa*lnUniLogPa;
            						if (pcAgru.trim().equals("Almacenaje"))       lnConsumo = lnMult*lnUniComPa*lnUniLogPa*lnUniAlmPa;
               
            						if (lnConsumo != 0) {
                		 
            							lcSigno = "N";
            							if (lnCanReg < 0){
            								lcSigno = "S";
            								lnCanReg = 0 - lnCanReg;
            							}
                    
            							lnNumCaj = Trunca(0, (lnCanReg/lnConsumo));	  
            							lnResto  = lnCanReg%lnConsumo;                
            							if (lcSigno.trim().equals("S")) {
                			
            								lnCanReg = 0 - lnCanReg;
            								lnNumCaj = 0 - lnNumCaj;
            								lnResto  = 0 - lnResto;
                			
            							} 
            						} else {
            							lnNumCaj = 0;
            							lnResto  = 0;
            						}
            					} else {
            						lnNumCaj = 0;
            						lnResto  = 0;
            					}

            					lcCantidad = MdShared.fFormataVer(lnCanReg, piDeciCan);  
            					lcUnidades = MdShared.fFormataVer(lnUndReg, 0);
            					lcCajas    = MdShared.fFormataVer(lnNumCaj, 0);
            					if (lnNumCaj == 0) lnResto = 0;
            					lcSueltas  = MdShared.fFormataVer(lnResto, piDeciCan);                  
					                         
            					lcLote   = cTrz.getString(0);
            					lcFecCad = cTrz.getString(1);
            					lcFecCon = cTrz.getString(2);
            					lcFecEnv = cTrz.getString(3);
            					lcFecFab = cTrz.getString(4);            				
    				
            					gestorIMP.GrabaTmp("L", lnTReg, "TZ", lcLote, lcFecCad, lcFecCon, "", lcCantidad, lcUnidades, lcCajas, lcSueltas, lcFecEnv, lcFecFab, "", pcCampos, lcTipoArt, lcNegativo, 0, (int) lnNumCaj, piDeciCan, pcAgru );
            				}  while (cTrz.moveToNext());
            			}
            	                	
            			cTrz.close();               		  
            		}
            	}  while (cArticulos.moveToNext());
            }
            	
            cArticulos.close();
        
            if (lnTReg == 0) {
            	AvisoSale("Listado Regularización", "No existen datos en las acotaciones", "");
            }
            	
            llOk = true;
            
    	} catch( Exception ex) {
    
    		runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				Toast.makeText(FrmImpriRegula.this, ex.getMessage(), Toast.LENGTH_LONG ).show();
    			}
    		});
    		llOk = false;
    	}
    
    	return llOk;
    }

    //region Variables globales
    InputStream mmInputStream;
    /**
     * Each becomes true when its character in getLIN is 1; CargaParamLIN turns them into one-space
     * separators in pcWL.
     */
    private boolean plUSUSepDes = false;
    private boolean plUSUSepCod = false;
    private boolean plUSUSepLog = false;
    private boolean plUSUSepCan = false;
    private boolean plUSUSepTip = false;
    private boolean plUSUSepPre = false;
    private boolean plUSUSepImp = false;
    private boolean plUSUSepDto = false;

    /**
     * Title pieces for CargaParamLIN. Slots 0 to 10 are labels, most padded with 50 spaces so
     * substring can cut them to width; slots 11 to 16 are optional separators.
     */
    private String[] pcWL = new String[50];
    /**
     * Detail lines per printed page, filled by TestOcupa.
     */
    private int[] piLinporPag = new int[50];

    /**
     * getLIN character 21. It widens the code column by 4, the length of the /presentation suffix
     * CargaCUERPO adds to each code.
     */
    private boolean plUSUImpPress = false;

    //region Printer
    private BluetoothPort bluetoothPort;
    //endregion

    private boolean CargaPIE1() {
        // Records one T row with the total only when the amount column is on. TestOcupa counts it
        // as footer, and CreandoPDF prints it when pcFValorada is not 0. Example: a pdTOTAL of
        // 1234.5 becomes TOTAL REGULARIZACION: followed by fFormataVer(1234.5, 2).
        try {

            if (pcIImp.trim().equals("1")) {
                String tcLinea = "TOTAL REGULARIZACION: ";
                tcLinea = tcLinea + MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T", 1, "s", tcLinea, "", "", "", "", "", "", "", "", "", "", "", "", "", 0.0F, 0, 0, "");
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean CargaPIE2() {
        // Same footer as CargaPIE1, used with the 48-column stages.
        try {

            if (pcIImp.trim().equals("1")) {
                String tcLinea = "TOTAL REGULARIZACION: ";
                tcLinea = tcLinea + MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T", 1, "s", tcLinea, "", "", "", "", "", "", "", "", "", "", "", "", "", 0.0F, 0, 0, "");
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Cuts fixed 1-based positions out of oAgente.getLIN, position p being substring(p-1, p): 1-2
     * code width, 3 code separator, 4-5 description width, 7 quantity, 8 type, 9 type separator,
     * 10 price, 11 discount, 12 discount shown when 0, 13 amount width, 14 lot, 15 grouping, 16-20
     * separators, 21 press flag, 23 grouping type. getLIN needs at least 23 characters; a shorter
     * one throws, and a toast ends the parse there.
     */
    private void CargaParamUSU() {

        int tiDesde;
        int tiHasta;

        try {
            tiDesde = 1;
            tiHasta = 2;
            // Two-digit fields go through StringToInteger, so 08 gives a code width of 8 and
            // blanks give 0.
            piUSUCod = StringToInteger(oAgente.getLIN().substring(tiDesde - 1, tiHasta));

            tiDesde = 3;
            if (oAgente.getLIN().substring(tiDesde - 1, tiDesde).equals("1")) {
                plUSUSepCod = true;
            }

            tiDesde = 4;
            tiHasta = 5;
            piUSUDes = StringToInteger(oAgente.getLIN().substring(tiDesde - 1, tiHasta));

            tiDesde = 6;
            oAgente.getLIN().substring(tiDesde - 1, tiDesde).equals("1");

            tiDesde = 7;
            piUSUCan = StringToInteger(oAgente.getLIN().substring(tiDesde - 1, tiDesde));

            tiDesde = 8;
            piUSUTip = StringToInteger(oAgente.getLIN().substring(tiDesde - 1, tiDesde));

            tiDesde = 9;
            if (oAgente.getLIN().substring(tiDesde - 1, tiDesde).equals("1")) {
                plUSUSepTip = true;
            }

            tiDesde = 10;
            piUSUPre = StringToInteger(oAgente.getLIN().substring(tiDesde - 1, tiDesde));

            tiDesde = 11;
            piUSUDto = StringToInteger(oAgente.getLIN().substring(tiDesde - 1, tiDesde));

            tiDesde = 12;
            if (oAgente.getLIN().substring(tiDesde - 1, tiDesde).equals("0")) {
                plUSUDto = true;
            }

            tiDesde = 13;
            piUSUImp = StringToInteger(oAgente.getLIN().substring(tiDesde - 1, tiDesde));

            tiDesde = 14;
            piUSULot = StringToInteger(oAgente.getLIN().substring(tiDesde - 1, tiDesde));

            tiDesde = 15;
            piUSUAgru = StringToInteger(oAgente.getLIN().substring(tiDesde - 1, tiDesde));

            tiDesde = 18;
            tiHasta = 19;
            StringToInteger(oAgente.getLIN().substring(tiDesde - 1, tiHasta));

            tiDesde = 16;
            if (oAgente.getLIN().substring(tiDesde - 1, tiDesde).equals("1")) {
                plUSUSepDes = true;
            }

            tiDesde = 17;
            if (oAgente.getLIN().substring(tiDesde - 1, tiDesde).equals("1")) {
                plUSUSepLog = true;
            }

            tiDesde = 18;
            if (oAgente.getLIN().substring(tiDesde - 1, tiDesde).equals("1")) {
                plUSUSepCan = true;
            }

            tiDesde = 19;
            if (oAgente.getLIN().substring(tiDesde - 1, tiDesde).equals("1")) {
                plUSUSepPre = true;
            }

            tiDesde = 20;
            if (oAgente.getLIN().substring(tiDesde - 1, tiDesde).equals("1")) {
                plUSUSepDto = true;
            }

            tiDesde = 21;
            if (oAgente.getLIN().substring(tiDesde - 1, tiDesde).equals("1")) {
                plUSUImpPress = true;
            }

            tiDesde = 23;
            piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(tiDesde - 1, tiDesde));

            tiDesde = 24;
            oAgente.getLIN().substring(tiDesde - 1, tiDesde).equals("1");

        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds pcWTITU from the labels in pcWL cut to the widths in piWLIN. Quantity adds 2 plus
     * getDeciCan, price 1 plus getDeciPre, discount 2 plus getDeciDto, and amount 4. Example: a
     * quantity width of 5 with 2 decimals cuts " Cantidad" plus its padding to 9, which is "
     * Cantidad". Labels 3 and 5 are not padded, so the grouping width must be at most 3 and the
     * type width at most 2.
     */
    private void CargaParamLIN() {

        try {
            pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ", 50);
            pcWL[3] = "U.L";
            pcWL[11] = "";
            if (piUSUTipAgru == 3) {
                pcWL[3] = "U.C";
            }
            if (piUSUTipAgru == 1) {
                pcWL[3] = "U.S";
            }
            pcWL[4] = " Cantidad" + MdShared.Repite(" ", 50);
            pcWL[12] = "";
            pcWL[5] = "  ";
            pcWL[13] = "";
            pcWL[6] = " ";
            pcWL[7] = "      " + MdShared.Repite(" ", 50);
            pcWL[14] = "";
            pcWL[8] = "     " + MdShared.Repite(" ", 50);
            pcWL[15] = "";
            pcWL[9] = "       " + MdShared.Repite(" ", 50);
            pcWL[16] = "";
            pcWL[10] = "    " + MdShared.Repite(" ", 50);

            if (pcShLicencia.trim().equals("PJL")) {
                pcWL[3] = "Und";
                pcWL[4] = " Exis.   " + MdShared.Repite(" ", 50);
            }

            // Slots here follow this title's column order, which differs from the order
            // CargaCABEBT later uses for the same array.
            piWLIN[0] = piUSUCod;

            if (plUSUImpPress == true) {
                piWLIN[0] = piWLIN[0] + 4;
            }

            if (plUSUSepCod == true) {
                piWLIN[1] = 1;
            }

            piWLIN[2] = piUSUDes;

            piWLIN[3] = piUSUAgru;

            piWLIN[4] = piUSUCan;

            piWLIN[5] = piUSUTip;

            if (plUSUSepTip == true) {
                piWLIN[6] = 1;
            }

            piWLIN[7] = piUSUPre;

            piWLIN[8] = piUSUDto;

            piWLIN[9] = piUSUImp;

            piWLIN[10] = piUSULot;

            if (plUSUSepDes == true) {
                pcWL[11] = " ";
            }

            if (plUSUSepLog == true) {
                pcWL[12] = " ";
            }

            if (plUSUSepCan == true) {
                pcWL[13] = " ";
            }

            if (plUSUSepPre == true) {
                pcWL[14] = " ";
            }

            if (plUSUSepDto == true) {
                pcWL[15] = " ";
            }

            if (plUSUSepImp == true) {
                pcWL[16] = " ";
            }

            // Every piece is cut with substring, so a width past the padded label throws; the
            // toast shows and pcWTITU keeps what was built up to then.
            pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
            pcWTITU = pcWTITU + pcWL[11] + pcWL[3].substring(0, piWLIN[3]);
            pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);
            pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
            pcWTITU = pcWTITU + pcWL[6] + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];

            // The discount piece appears only when getLIN character 12 is 0.
            if (plUSUDto == true) {
                pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];
            }

            pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
            pcWTITU = pcWTITU + pcWL[16] + pcWL[10].substring(0, piWLIN[10]);

        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Counts TmpImp rows by type into header (C, D, F), line (L) and footer (N, P to V, X) totals,
     * then splits the lines plus one free line into per-page counts in piLinporPag. piHuecoP is
     * the room on a page with header, footer and a 6-line cut; piHuecoG is the room on a page
     * without footer, less 3. Any exception, such as a piHuecoG of 0, is swallowed.
     */
    private void TestOcupa() {

        String tcImpTip;

        try {
            {

                Cursor cursor = null;
                cursor = db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip", null);
                if (cursor.moveToFirst()) {
                    do {
                        tcImpTip = cursor.getString(0);

                        if (tcImpTip.trim().equals("C") ||
                                tcImpTip.trim().equals("D") ||
                                tcImpTip.trim().equals("F")) {
                            piXXCab = piXXCab + 1;
                        }

                        if (tcImpTip.trim().equals("L")) {
                            piXXLin = piXXLin + 1;
                        }

                        if (tcImpTip.trim().equals("N") ||
                                tcImpTip.trim().equals("P") ||
                                tcImpTip.trim().equals("Q") ||
                                tcImpTip.trim().equals("R") ||
                                tcImpTip.trim().equals("S") ||
                                tcImpTip.trim().equals("T") ||
                                tcImpTip.trim().equals("U") ||
                                tcImpTip.trim().equals("V") ||
                                tcImpTip.trim().equals("X")) {
                            piXXPie = piXXPie + 1;
                        }

                    } while (cursor.moveToNext());
                }
                cursor.close();

                piXXCorte = 6;
                piXXLibre = 1;

                // Example: 60-line paper, 3 header rows and 1 footer row give piHuecoP = 60 - 3 -
                // 1 - 6 = 50.
                piHuecoP = piXXPapel - piXXCab - piXXPie - piXXCorte;

                // Continuing: 100 lines plus 1 free do not fit in 50, so piHuecoG = 60 - 3 - 6 - 3
                // = 48, 101 / 48 gives 2 full pages, and the remainder 5 fits in 50, leaving pages
                // of 48, 48 and 5.
                if ((piXXPapel - piXXCab - piXXPie - piXXCorte) > piXXLin + piXXLibre) {
                    piLinporPag[0] = piXXLin + piXXLibre;
                } else {
                    piHuecoG = piXXPapel - piXXCab - piXXCorte - 3;
                    int tiP = (piXXLin + piXXLibre) / piHuecoG;
                    if (tiP < 1) {
                        piLinporPag[0] = piHuecoP;
                        piLinporPag[1] = piXXLin + piXXLibre - piHuecoP;
                    } else {
                        int tiG = 0;
                        for (int i = 0; i < tiP; i++) {
                            piLinporPag[i] = piHuecoG;
                            tiG = tiG + 1;
                        }

                        int tiResto = (piXXLin + piXXLibre) % piHuecoG;
                        if (tiResto > piHuecoP) {
                            piLinporPag[tiG] = piHuecoP;
                            piLinporPag[tiG + 1] = tiResto - piHuecoP;
                        } else {
                            piLinporPag[tiG] = tiResto;
                        }
                    }
                }

            }
        } catch (Exception e) {
        }

    }

    /**
     * Shows the dialogo_comun layout. With plEsconder true it offers No and Sí: Sí closes it and
     * calls Salida, and No posts to handler, whose callback throws to leave the nested loop. With
     * plEsconder false only Aceptar shows, and it calls Salida when plSale is true. With plBloquea
     * true the caller waits inside Looper.loop. Every call in this class passes true for all three
     * flags.
     */
    public void DialogoAviso(String tcTitulo, String tcMsj1, String tcMsj2, boolean plEsconder, boolean plBloquea, boolean plSale) {

        if (plEsconder == true) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        customDialog = new Dialog(FrmImpriRegula.this, R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //obligamos al usuario a pulsar los botones para cerrarlo
        customDialog.setCancelable(false);
        //establecemos el contenido de nuestro dialog
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitulo = customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(tcTitulo);

        TextView tvMsj1 = customDialog.findViewById(R.id.tvMsj1);
        tvMsj1.setText(tcMsj1);

        TextView tvMsj2 = customDialog.findViewById(R.id.tvMsj2);
        tvMsj2.setText(tcMsj2);

        LinearLayout lyBtAcep = customDialog.findViewById(R.id.lyBtAcep);

        tvMsj1.setText(tcMsj1);
        lyBtAcep.setVisibility(View.VISIBLE);

        Button btOkC = customDialog.findViewById(R.id.btAceptar);
        Button btNo = customDialog.findViewById(R.id.btNo);
        Button btSi = customDialog.findViewById(R.id.btSi);

        if (plEsconder == false) {
            btOkC.setVisibility(View.VISIBLE);
            btNo.setVisibility(View.GONE);
            btSi.setVisibility(View.GONE);
        } else {
            btOkC.setVisibility(View.GONE);
            btNo.setVisibility(View.VISIBLE);
            btSi.setVisibility(View.VISIBLE);
        }

        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        btOkC.setBackgroundResource(R.drawable.degradado_verde);

        LinearLayout linearLayout2 = customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);

        btNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        btSi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                Salida();
            }
        });

        btOkC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                customDialog.dismiss();

                if (plSale == true) {
                    Salida();
                }
            }
        });

        customDialog.show();

        if (plBloquea == true) {
            try {
                // Looper.loop runs the main queue from inside this call. The RuntimeException
                // thrown by handler's callback unwinds it, is caught here and hands control back
                // to the caller.
                Looper.loop();
            } catch (RuntimeException e2) {
            }
        }

    }

    /**
     * Builds the data-access helpers on db. A failure only shows a toast.
     */
    private void CargaGestores() {
        try {

            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorIMP = new GestorTmpImpInv(db);
            gestorALMTRZ = new GestorAlmacenTRZ(db);

        } catch (Exception e) {
            Toast toast = Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Opens the writable database through GestorBD and keeps both for Salida to close. Returns
     * false, with a toast, if either step throws.
     */
    public boolean AbrirBD() {

        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Reads the general record. Returns false when it is missing or the read throws.
     */
    private boolean CargaGenerales() {

        try {

            oGeneral = gestorGEN.leeGeneral();

            if (oGeneral != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Loads the agent named in the general record and copies its lines per page into piXXPapel.
     * Returns false when it is missing or on an exception.
     */
    private boolean CargaAgente() {
        try {

            oAgente = gestorAGE.leeAgente(oGeneral.getAge());

            if (oAgente != null) {

                piXXPapel = oAgente.getLinImp();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Missing keys give an empty licence and internal storage.
     */
    public void leeParametros() {

        SharedPreferences tbPrefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);

        pcShLicencia = tbPrefs.getString("licencia", "");

        plSD = tbPrefs.getBoolean("sdBD", false);

    }

    /**
     * Releases the printer links and the database, then ends the activity. Streams and sockets
     * share one try, so the first failure skips the rest with a toast; the database is closed
     * afterwards in either case.
     */
    private void Salida() {

        try {

            if (bluetoothPort != null) {
                bluetoothPort.disconnect();
            }

            // Flushed before closing so buffered bytes are sent to the printer.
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

        // db.close runs even when the Bluetooth cleanup above failed.
        if (db != null) {
            db.close();
        }
        myBDAdapter.close();
        finish();

    }

    /**
     * Shows a notice whose only button, Aceptar, closes the screen through Salida. On the main
     * thread this call blocks inside Looper.loop until Aceptar is pressed, so callers such as
     * onCreate carry on only after the screen is already finishing.
     */
    public void AvisoSale(String tcTitulo, String tcMsj1, String tcMsj2) {

        // The notice ends the screen, so no output starts after it: a Hilo whose load gave a
        // notice prints nothing, nor does one started after CargaParametros' notice.
        plBT = false; plPDF = false;
        // CargaDatos runs on Hilo's worker thread, which has no Looper: from there the dialog is
        // posted to the UI thread and the caller goes on.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AvisoSale(tcTitulo, tcMsj1, tcMsj2);
                }
            });
            return;
        }

        customDialog = new Dialog(FrmImpriRegula.this, R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //obligamos al usuario a pulsar los botones para cerrarlo
        customDialog.setCancelable(false);
        //establecemos el contenido de nuestro dialog
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitulo = customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(tcTitulo);

        TextView tvMsj1 = customDialog.findViewById(R.id.tvMsj1);
        tvMsj1.setText(tcMsj1);

        TextView tvMsj2 = customDialog.findViewById(R.id.tvMsj2);
        tvMsj2.setText(tcMsj2);

        LinearLayout lyBtYN = customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lyBtAcep = customDialog.findViewById(R.id.lyBtAcep);

        tvMsj1.setText(tcMsj1);
        lyBtYN.setVisibility(View.GONE);
        lyBtAcep.setVisibility(View.VISIBLE);

        Button btOkS = customDialog.findViewById(R.id.btAceptar);
        // This handler exists only to throw, so that the message posted by Aceptar breaks the
        // nested Looper.loop below.
        final Handler hSalida = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                throw new RuntimeException();
            }
        });

        btOkS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                Salida();
                hSalida.sendMessage(hSalida.obtainMessage());
            }
        });

        customDialog.show();

        try {
            Looper.loop();
        } catch (RuntimeException e2) {
        }
    }

    /**
     * Parses a trimmed integer. Commas are turned into dots first, so 1,5 becomes 1.5 and, like
     * any non-integer text or an empty string, gives 0.
     */
    private int StringToInteger(String tcDato) {

        int tiDato;

        try {
            tiDato = Integer.parseInt(tcDato.trim().replace(",", "."));
            return tiDato;
        } catch (java.lang.NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Builds a fixed-width amount. The whole part is formatted as %7d, cut to its first tiEntero
     * characters, trimmed and brought back to tiEntero by LPAD; the first tiDeci digits of the
     * fraction's %.5f follow a comma. A negative value is made positive and gets a minus after the
     * decimals. Example: -1234.5 with 7 and 2 gives 1234 brought to 7 characters by LPAD, then
     * ,50-. tiEntero can be at most 7 and tiDeci at most 5.
     */
    private String fFormataImp(Float tdValor, int tiEntero, int tiDeci) {

        String tcValor = "";
        String tcEntero = "";
        String tcNegativo = "0";
        String tcDeci = "";

        int tiValorEnt;
        float tdValorDeci;

        // Si es negativo lo convertimos en positivo y activo un 1, para colocar luego el signo
        if (tdValor < 0) {
            tdValor = 0 - tdValor;
            tcNegativo = "1";
        }

        tiValorEnt = tdValor.intValue();

        // For values of up to 7 digits the %7d string is exactly 7 long, which keeps the substring
        // below in range.
        tcEntero = String.format(Locale.getDefault(), "%7d", tiValorEnt);
        tcEntero = MdShared.RPAD(tcEntero, 7);
        tcEntero = tcEntero.substring(0, tiEntero).trim();
        tcEntero = MdShared.LPAD(tcEntero, tiEntero);

        // The fraction is formatted with 5 decimals and its first two characters, the leading 0
        // and the separator, are dropped; this works for a dot or a comma separator alike.
        tdValorDeci = tdValor - tiValorEnt;
        tcDeci = String.format(Locale.getDefault(), "%.5f", tdValorDeci);
        tcDeci = MdShared.RPAD(tcDeci.substring(2, tcDeci.length()), 5);
        tcDeci = tcDeci.substring(0, tiDeci);

        if (tcNegativo.equals("1")) {
            tcDeci = tcDeci.trim() + "-";
        }

        tcValor = tcEntero;
        if (tiDeci != 0) {
            tcValor = tcValor + "," + tcDeci;
        }

        return tcValor;

    }

    /**
     * Plain modal error alert with one Aceptar button. CreandoPDF posts to it from its worker;
     * unlike AvisoSale it leaves the screen open.
     */
    public void Aviso(String tcAviso) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ERROR");
        builder.setMessage(tcAviso);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Current time as HH:mm:ss in the default locale; used in the CargaCABE date row.
     */
    public static String getHoraActual() {
        String hora;
        Date todaysDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        hora = formatter.format(todaysDate);
        return hora;
    }

    /**
     * Current date as dd/MM/yyyy; used in the CargaCABE date row and the PDF header.
     */
    public static String getFechaActual() {
        String fecha;
        Date todaysDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        fecha = formatter.format(todaysDate);
        return fecha;
    }

    protected void SendEmail() {

    }

    /**
     * Truncates toward zero to tiDeci decimals through an int cast: Trunca(0, 2.5f) is 2 and
     * Trunca(2, -1.239f) is -1.23. Values past the int range clamp to its limits, as Java's
     * float-to-int conversion does.
     */
    public float Trunca(int tiDeci, float tdNro) {

        float tdNroT = 0;
        int i, tiPot;

        if (tiDeci == 0) {
            tdNroT = (int) tdNro;
            return tdNroT;
        } else {
            float aux;
            float tdAux;
            tiPot = 1;
            for (i = 0; i < tiDeci; i++) {
                tiPot = tiPot * 10;
            }

            aux = (int) (tdNro * tiPot);
            tdAux = (float) tiPot;
            tdNroT = aux / tdAux;

            return tdNroT;
        }
    }


    /**
     * Writes the PDF on a worker thread from the TmpImp rows: logo, a header table on each page,
     * one detail row per L or M row, and the T footer. A result of 0 opens the file.
     */
    private class CreandoPDF extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBDAdapter;
        private SQLiteDatabase dbb;

        /**
         * Shows the shared progress dialog, which onPostExecute dismisses.
         */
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

            Document document;
            FileOutputStream fos;
            String    lcLin    = "";
            String    lcNumero = "";

            // Uses its own database handle, opened here and closed in onPostExecute.
            myBBDAdapter = new GestorBD(getApplicationContext());
            dbb = myBBDAdapter.getWritableDatabase();

            String [] formatoCab = new String[9];

            try {

                // The fonts are created before any CABPDF, TipoDocu, TituLin or LINEAPDF call that
                // reads them.
                arial    = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);

                arialSmall = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);

                arial15  = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);

                arial20  = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);

                // Letter is 612 points wide, so 36-point margins leave 540 for content.
                document = new Document(PageSize.LETTER);
                document.setMargins(36, 36, 36, 36);

                fos = new FileOutputStream(pcNomFac);
                PdfWriter.getInstance(document, fos);

                document.open();
                document.newPage();

                // A missing logo file is skipped; any other image error falls to the outer catches
                // and ends the PDF.
                try {
                    Image imagen = Image.getInstance(pcNomLogo);
                    // 540 wide fills the 612-point page minus two 36-point margins.
                    imagen.scaleAbsolute(540f, 75f);//ancho, alto
                    document.add(imagen);
                }catch (FileNotFoundException fileNotFoundException){}

                Paragraph paragraph;
                paragraph = new Paragraph("     ");
                document.add(paragraph);

                int  lnLin = 0;
                // Only L and M rows, ordered by type and number, so each lot follows its article.
                // Positions: 2 fcImpCond (TZ marks a lot), 3 fcImpTx, 4 T1, 5 T2, 6 T4, 7 T5, 8
                // T6, 9 T7, 10 T8, 11 T9, 12 fdImpo.
                Cursor rs30 = dbb.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                        "FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' " +
                        "ORDER BY fcImpTip, fiImpLin"        , null);


                if (rs30.moveToFirst()) {
                    boolean plPrimera = true;
                    int piPAGE = 0 ;
                    do {

                        // The first row brings the page 1 header, so an empty result leaves the
                        // document with only the logo.
                        if (plPrimera){
                            piPAGE += 1;
                            document.add(CABPDF(piPAGE));
                            plPrimera = false;
                        }

                        lnLin += 1;

                        // A lot row puts its lot text in the description column and leaves the
                        // code empty. Valor and Importe stay empty because those slots hold the
                        // Env and Fab dates.
                        if ( rs30.getString(2).trim().equals("TZ")) {

                            lcLin = "LOTE:"+rs30.getString(3).trim();

                            if  ( ! rs30.getString(4).trim().equals("") )
                                lcLin += " Cad:"+rs30.getString(4).trim();

                            if  ( ! rs30.getString(5).trim().equals("") )
                                lcLin += " Con:"+rs30.getString(5).trim();

                            if  ( ! rs30.getString(10).trim().equals("") )
                                lcLin += " Env:"+rs30.getString(10).trim();

                            if  ( ! rs30.getString(11).trim().equals("") )
                                lcLin += " Fab:"+rs30.getString(11).trim();

                            String lcImporte = rs30.getString(6).trim();

                            formatoCab[1] = "";
                            formatoCab[2] = lcLin;
                            formatoCab[3] = lcImporte;
                            formatoCab[4] = "";
                            formatoCab[5] = "";
                            formatoCab[6] = "";
                            formatoCab[7] = "";
                            formatoCab[8] = "";

                            // Each optional column k is filled by matching the title at
                            // listaCampos[k]: Agrupación from T6, Resto from T7 and Unid. from T5.
                            for (int piContador = 4; piContador <= piNumCamposMinimo; piContador++) {

                                if (! listaCampos[piContador].equals("")) {

                                    if (listaCampos[piContador].equals(" Agrupación"))
                                        formatoCab[piContador] = rs30.getString(8).trim();

                                    if (listaCampos[piContador].equals(" Resto"))
                                        formatoCab[piContador] = rs30.getString(9).trim();

                                    if (listaCampos[piContador].equals(" Unid."))
                                        formatoCab[piContador] = rs30.getString(7).trim();

                                }
                            }

                            String lcCol4 = formatoCab[4].trim();
                            String lcCol5 = formatoCab[5].trim();
                            String lcCol6 = formatoCab[6].trim();
                            String lcCol7 = formatoCab[7].trim();
                            String lcCol8 = formatoCab[8].trim();

                            document.add(LINEAPDF("", lcLin,lcImporte ,lcCol4,lcCol5,lcCol6,lcCol7,lcCol8));

                        }else {
                            // Article rows take code, description and quantity from T1, T2 and T4,
                            // plus Valor and Importe from T8 and T9 when those columns are on.
                            lcLin = rs30.getString(4).trim();
                            String lcLin2 = rs30.getString(5).trim();
                            lcNumero = rs30.getString(6).trim();

                            formatoCab[1] = lcLin;
                            formatoCab[2] = lcLin2;
                            formatoCab[3] = lcNumero;
                            formatoCab[4] = "";
                            formatoCab[5] = "";
                            formatoCab[6] = "";
                            formatoCab[7] = "";
                            formatoCab[8] = "";


                            for (int piContador = 4; piContador <= piNumCamposMinimo; piContador++) {

                                if (! listaCampos[piContador].equals("")) {

                                    if (listaCampos[piContador].equals(" Agrupación"))
                                        formatoCab[piContador] = rs30.getString(8).trim();

                                    if (listaCampos[piContador].equals(" Resto"))
                                        formatoCab[piContador] = rs30.getString(9).trim();

                                    if (listaCampos[piContador].equals(" Unid."))
                                        formatoCab[piContador] = rs30.getString(7).trim();

                                    if (listaCampos[piContador].equals(" Valor"))
                                        formatoCab[piContador] = rs30.getString(10).trim();

                                    if (listaCampos[piContador].equals(" Importe"))
                                        formatoCab[piContador] = rs30.getString(11).trim();

                                }
                            }

                            String lcCol4 = formatoCab[4].trim();
                            String lcCol5 = formatoCab[5].trim();
                            String lcCol6 = formatoCab[6].trim();
                            String lcCol7 = formatoCab[7].trim();
                            String lcCol8 = formatoCab[8].trim();

                            document.add(LINEAPDF(lcLin, lcLin2,lcNumero ,lcCol4,lcCol5,lcCol6,lcCol7,lcCol8));

                        }

                        // A new page after every 41 rows: lnLin counts rows since the last break,
                        // and the break follows the row that takes it to 41. The next page repeats
                        // the logo and the header with the next page number.
                        if (lnLin > 40) {
                            lnLin = 0;

                            piPAGE += 1;
                            document.newPage();

                            try {
                                Image imagen = Image.getInstance(pcNomLogo);
                                imagen.scaleAbsolute(540f, 75f);//ancho, alto
                                document.add(imagen);
                            }catch (FileNotFoundException fileNotFoundException){}

                            document.add(CABPDF(piPAGE));
                        }

                    } while (rs30.moveToNext());
                }

                rs30.close();

                // Adds the CargaPIE total row, preceded by a blank paragraph.
                if (! pcFValorada.trim().equals("0")) {
                    Cursor rsf = dbb.rawQuery("SELECT fcImpTx " +
                            "FROM TmpImp " +
                            "WHERE TmpImp.fcImpTip = 'T' " +
                            "AND TmpImp.fiImpLin = 1 "  , null);
                    if (rsf.moveToFirst()) {
                        do {
                            document.add(new Paragraph(" "));
                            String lcPie = rsf.getString(0).trim();

                            document.add(PIEPDF(  lcPie  ,"","","" ,"","","","" ));
                        } while (rsf.moveToNext());
                    }
                    rsf.close();
                }

                // document.close writes the rest of the PDF, and the 0 that follows marks success.
                document.close();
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

        /**
         * Runs on the UI thread after doInBackground, closing the task's database handle before
         * the viewer opens.
         */
        protected void onPostExecute(Integer a) {
            progress.dismiss();
            dbb.close();
            if (a != null) AbrirPDF();
        }
    }

    /**
     * Prints the 60-column listing through ESCPOSPrinter for the large type-3 printer: title,
     * date, rule, column title and rule, then one line per row after a six-space margin, the
     * total, 4 line feeds and a cut. CargaCABEBT rebuilds pcWTITU first. Errors set code 7 or 8
     * with a message, which onPostExecute shows through AvisoSale.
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

            String    lcImpTx;
            String    lcImpT1;
            String    lcImpT2;
            String    lcImpT4;
            String    lcImpT5;
            String    lcImpT6;
            String    lcATeSo;
            String    lcImpT7;
            String    lcSaltoLinea = "\n";
            String    lcLinea = "";
            String    lcLinFor = "";
            String    lcGUION;
            String    lcHEADER;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            escposPrinter = new ESCPOSPrinter();

            try {

                // A pending error message makes the task print nothing; onPostExecute then shows
                // it.
                if (! pcERROR_MENS.trim().equals("")){
                        return null;
                }

                Retardo(piRetardoBT);
                CargaCABEBT();

                float lnTotal = 0f;
                // Lot rows come back among the L rows and are told apart by TZ in position 2,
                // fcImpCond.
                Cursor rs30 = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                        "FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                        "ORDER BY fcImpTip, fiImpLin"  , null);

                if (rs30.moveToFirst()) {
                    boolean plPrimera = true;
                    do {
                        // The header is printed once, before the first row, so an empty result
                        // prints no header.
                        if (plPrimera){
                            lcGUION = MdShared.Repite("-",60);
                            lcHEADER = MdShared.Repite(" ", 19) + "LISTADO REGULARIZACION" + MdShared.Repite(" ", 19);
                            escposPrinter.printNormal(lcHEADER + lcSaltoLinea);

                            lcHEADER = "Fecha :" + pcFechaRegularizacion.trim();
                            lcHEADER = MdShared.LPAD(lcHEADER, 59) + " ";
                            escposPrinter.printNormal("      "+lcHEADER+lcSaltoLinea);

                            lcHEADER = lcGUION ;
                            escposPrinter.printNormal("      "+lcHEADER+lcSaltoLinea);

                            lcHEADER = pcWTITU;
                            escposPrinter.printNormal("      "+lcHEADER+lcSaltoLinea);

                            lcHEADER = lcGUION ;
                            escposPrinter.printNormal("      "+lcHEADER+lcSaltoLinea);
                            plPrimera = false;
                            if (piRetardoBTli != 0)
                                Retardo(piRetardoBTli);
                        }

                        lcLinFor = "";

                        // A lot line fills the code width with spaces and puts the LOTE text in
                        // the description width.
                        if (rs30.getString(2).trim().equals("TZ")) {

                            if ( piWLIN[0] != 0 )
                                lcLinFor = MdShared.Repite(" ", piWLIN[0]);

                            if ( piWLIN[1] != 0 )
                                lcLinFor = lcLinFor  + " ";

                            lcImpTx = "LOTE:"+rs30.getString(3).trim();

                            if  ( ! rs30.getString(4).trim().equals("") )
                                lcImpTx += " Cad:"+rs30.getString(4).trim();

                            if  ( ! rs30.getString(5).trim().equals("") )
                                lcImpTx += " Con:"+rs30.getString(5).trim();

                            if  ( ! rs30.getString(10).trim().equals("") )
                                lcImpTx += " Env:"+rs30.getString(10).trim();

                            if  ( ! rs30.getString(11).trim().equals("") )
                                lcImpTx += " Fab:"+rs30.getString(11).trim();

                            // Text fields are cut or right-padded with RPAD; the numeric fields
                            // below use LPAD, so they line up on the right.
                            if ( lcImpTx.length() > piWLIN[2]) {
                                lcImpTx = lcImpTx.substring(0, piWLIN[2]);
                            } else {
                                lcImpTx = MdShared.RPAD(lcImpTx, piWLIN[2]);
                            }

                            if ( piWLIN[3] != 0 )
                                lcImpTx = lcImpTx  + " ";

                            lcLinFor = lcLinFor + lcImpTx;

                        }else {
                            if (piWLIN[0] != 0 ) {
                                lcImpTx = rs30.getString(4).trim();
                                if (lcImpTx.length() > piWLIN[0]) {
                                    lcImpTx = lcImpTx.substring(0, piWLIN[0]);
                                } else {
                                    lcImpTx = MdShared.RPAD(lcImpTx, piWLIN[0]);
                                }
                            }else{
                                lcImpTx = "";
                            }

                            if ( piWLIN[1] != 0 ) {
                                lcImpTx = lcImpTx + " ";
                            }

                            if ( pcIDes.trim().equals("1") ) {
                                lcImpT1 = rs30.getString(5).trim();
                                if (lcImpT1.length() > piWLIN[2]) {
                                    lcImpT1 = lcImpT1.substring(0, piWLIN[2]);
                                } else {
                                    lcImpT1 = MdShared.RPAD(lcImpT1, piWLIN[2]);
                                }
                                if ( piWLIN[3] != 0 )
                                    lcImpT1 = lcImpT1 + " ";
                            }else{
                                lcImpT1 = "";
                            }

                            lcLinFor = lcLinFor + lcImpTx + lcImpT1;
                        }

                        if ( pcIExi.trim().equals("1") ) {
                            lcImpT2 = rs30.getString(6).trim();
                            if (lcImpT2.length() > piWLIN[4]) {
                                lcImpT2 = lcImpT2.substring(0,piWLIN[4]);
                            }else {
                                lcImpT2 = MdShared.LPAD(lcImpT2, piWLIN[4]);
                            }
                            if ( piWLIN[5] != 0 )
                                lcImpT2 = lcImpT2 + " ";
                        }else{
                            lcImpT2 = "";
                        }

                        if ( pcIAgr.trim().equals("1") ) {
                            lcATeSo = rs30.getString(8).trim();
                            if (lcATeSo.length() > piWLIN[6]) {
                                lcATeSo = lcATeSo.substring(0, piWLIN[6]);
                            }else {
                                lcATeSo = MdShared.LPAD(lcATeSo, piWLIN[6]);
                            }
                            if ( piWLIN[7] != 0 )
                                lcATeSo = lcATeSo + " ";
                        }else{
                            lcATeSo = "";
                        }

                        if ( pcIRes.trim().equals("1") ) {
                            lcImpT4 = rs30.getString(9).trim();
                            if (lcImpT4.length() > piWLIN[8]) {
                                lcImpT4 = lcImpT4.substring(0, piWLIN[8]);
                            }else {
                                lcImpT4 = MdShared.LPAD(lcImpT4, piWLIN[8]);
                            }
                            if ( piWLIN[9] != 0 )
                                lcImpT4 = lcImpT4 + " ";
                        }else{
                            lcImpT4 = "";
                        }

                        if ( pcITar.trim().equals("1") ) {
                            lcImpT5 = rs30.getString(10).trim();
                            if (lcImpT5.length() > piWLIN[10]) {
                                lcImpT5 = lcImpT5.substring(0, piWLIN[10]);
                            }else {
                                lcImpT5 = MdShared.LPAD(lcImpT5, piWLIN[10]);
                            }
                            if ( piWLIN[11] != 0 )
                                lcImpT5 = lcImpT5 + " ";
                        }else{
                            lcImpT5 = "";
                        }

                        if ( pcIImp.trim().equals("1") ) {
                            lcImpT6 = rs30.getString(11).trim();
                            if (lcImpT6.length() > piWLIN[12]) {
                                lcImpT6 = lcImpT6.substring(0, piWLIN[12]);
                            }else {
                                lcImpT6 = MdShared.LPAD(lcImpT6, piWLIN[12]);
                            }
                            if ( piWLIN[13] != 0 )
                                lcImpT6 = lcImpT6 + " ";
                        }else{
                            lcImpT6 = "";
                        }

                        if ( pcIUnd.trim().equals("1") ) {
                            lcImpT7 = rs30.getString(7).trim();
                            if (lcImpT7.length() > piWLIN[14]) {
                                lcImpT7 = lcImpT7.substring(0, piWLIN[14]);
                            }else {
                                lcImpT7 = MdShared.LPAD(lcImpT7, piWLIN[14]);
                            }
                            if ( piWLIN[15] != 0 )
                                lcImpT7 = lcImpT7 + " ";
                        }else{
                            lcImpT7 = "";
                        }

                        lcLinea = lcLinFor + lcImpT2  + lcATeSo + lcImpT4 + lcImpT5 + lcImpT6 + lcImpT7;

                        // Cut or padded to 60, then prefixed with the six-space margin, giving 66
                        // characters before the newline.
                        if (lcLinea.length() > 60 ) {
                            lcLinea = lcLinea.substring(0, 60);
                        }else {
                            lcLinea = MdShared.RPAD(lcLinea,60);
                        }
                        escposPrinter.printNormal("      "+lcLinea+lcSaltoLinea);

                        // The printed total comes from fdImpo summed here, not from pdTOTAL.
                        lnTotal += rs30.getFloat(12);

                        if (piRetardoBTli != 0)
                            Retardo(piRetardoBTli);

                    } while (rs30.moveToNext());
                }

                rs30.close();

                // A zero total, for example when every price is 0 because pcVal named no tariff,
                // prints no total line.
                if (lnTotal != 0 ) {
                    // piUSUImp is the integer width given to fFormataImp. LPAD to 59 plus a space
                    // makes 60, matching the detail lines.
                    lcLinea = " TOTAL REGULARIZACION " + fFormataImp( lnTotal,piUSUImp,2);
                    lcLinea = MdShared.LPAD(lcLinea, 59) +" ";
                    escposPrinter.printNormal("      "+lcLinea+lcSaltoLinea);
                }

                Retardo(piRetardoBT);

                escposPrinter.lineFeed(4);
                escposPrinter.cutPaper();

                // From now on btnSalir asks for confirmation before leaving.
                plImprimiendo = true;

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
         * Only an error leads to a notice; a successful print leaves the screen open without the
         * confirmation dialog the other print tasks show.
         */
        protected void onPostExecute(Integer a) {
            Retardo(piRetardoBT);
            progress.dismiss();

            String lcERROR    = pcERROR_MENS;
            String lcTipoError = "";

            switch (piERROR_CODE) {
                case 3:
                case 4:
                    lcTipoError = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    lcTipoError = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    lcTipoError = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcTipoError = "(Cerrando dispositivo)";
                    break;
            }

            if (! lcERROR.trim().equals("")){
                AvisoSale("ERROR IMPRESION",lcTipoError,lcERROR);
            }

        }
    }

    /**
     * Created anew by each Dravalor print task.
     */
    private ESCPOSPrinter escposPrinter;  //Impresora

    /**
     * Set by CargaCABEBT or CargaCABEBT2 from the first REGULIN row. The headers call trim on it
     * only after a TmpImp row exists, and those rows come from REGULIN lines.
     */
    private String pcFechaRegularizacion;//Fecha de la regularizacion
	/*** PARAMETROS USUARIO ****/
    private int piRetardoBT;          //Tiempo de retardo de envio de comandos generales de preparar y finalizar linea (en mseg)
    private int piRetardoBTli;        //Tiempo de retardo de envio de todas las linea de impresion (en mseg)
    /**
     * Every output task checks it first, and Hilo's onPostExecute decides between the error notice
     * and the output by it.
     */
    private String pcERROR_MENS = ""; //Declaracion Mensaje de error
    /**
     * Built by CargaParamLIN, then rebuilt by CargaCABEBT or CargaCABEBT2 inside the print tasks.
     */
    private String pcWTITU = "";      //Titulo de las columnas

    /**
     * After CargaCABEBT or CargaCABEBT2, which the print tasks call, slots 0 to 14 by twos are the
     * widths of code, description, quantity, grouping, rest, tariff, amount and units, and odd
     * slots 1 to 15 flag a trailing space.
     */
    private int[] piWLIN = new int[50];                                 //Dimensiones de las columnas de impresion
    private ProgressDialog progress;                                    //Mensaje de proceso en segundo plano
    /**
     * Passed to fFormataImp as the integer width of the printed total.
     */
    private int piUSUImp;            //Numero de decimales de importe del usuario
    /**
     * Set after a print succeeds; btnSalir then asks for confirmation.
     */
    private boolean plImprimiendo = false;                   //Control de reimpresion o impresion por primera vez


    /**
     * Prints the 48-column listing through ESCPOSPrinter for the smaller type-3 printer. After
     * CargaCABEBT2 it prints a header block, one line per row, the total, five blank lines, 4 line
     * feeds and a cut. On success it asks the user to confirm that the print has finished.
     */
    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {

        private SQLiteDatabase dbT;                  //Acceso a base de datos
        private GestorBD myBBTAdapter;                     //Adaptador de base de datos

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {// *** Impresion en segundo plano ***
            String lcLinea = "";
            float fTotal = 0;
            boolean primerregsitro = true;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();


            escposPrinter = new ESCPOSPrinter();


            try {

                if (!pcERROR_MENS.trim().equals("")) {
                    return null;
                }

                Retardo(piRetardoBT);

                CargaCABEBT2();

                String lwnuReal = "";
                String lwdnAcur = "";


                // Same positions as in CreandoPDF; lot rows are again recognised by TZ in position
                // 2.
                Cursor cCabe = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin"
                        , null);

                if (cCabe.moveToFirst()) {
                    do {

                        if (primerregsitro) {
                            lcLinea = MdShared.Repite(" ", 13) + "LISTADO REGULARIZACION" + MdShared.Repite(" ", 13);
                            escposPrinter.printNormal(lcLinea +"\n");  //TITULO ***********************
                            lcLinea =MdShared.LPAD("Fecha :" + pcFechaRegularizacion.trim(), 47)+" ";
                            escposPrinter.printNormal(lcLinea +"\n");
                            lcLinea = " " + MdShared.Repite("-", 46) + " ";
                            escposPrinter.printNormal(lcLinea +"\n");
                            lcLinea=pcWTITU;
                            escposPrinter.printNormal(lcLinea +"\n");
                            lcLinea = " " + MdShared.Repite("-", 46) + " ";
                            escposPrinter.printNormal(lcLinea +"\n");

                            primerregsitro = false;
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                        }



                        // Lot rows fill the code width with spaces and put the LOTE text in the
                        // description width.
                        if (cCabe.getString(2).trim().equals("TZ")) //Totaliza palets para Tarjeta
                        {
                            if (piWLIN[0] != 0) {
                                lcLinea = MdShared.Repite(" ", piWLIN[0]);
                            } else {
                                lcLinea = "";
                            } //Inicio (tabulaciones en blanco)
                            if (piWLIN[1] != 0) {
                                lcLinea = lcLinea + " ";
                            }


                            lwdnAcur = "LOTE:" + cCabe.getString(3).trim();

                            if (!cCabe.getString(4).trim().equals("")) {
                                lwdnAcur = lwdnAcur + " Cad:" + cCabe.getString(4).trim();
                            }
                            if (!cCabe.getString(5).trim().equals("")) {
                                lwdnAcur = lwdnAcur + " Con:" + cCabe.getString(5).trim();
                            }
                            if (!cCabe.getString(10).trim().equals("")) {
                                lwdnAcur = lwdnAcur + " Env:" + cCabe.getString(10).trim();
                            }
                            if (!cCabe.getString(11).trim().equals("")) {
                                lwdnAcur = lwdnAcur + " Fab:" + cCabe.getString(11).trim();
                            }


                            if (lwdnAcur.length() > piWLIN[2]) {
                                lcLinea = lcLinea + lwdnAcur.substring(0, piWLIN[2]);
                            } else {
                                lcLinea = lcLinea + MdShared.RPAD(lwdnAcur, piWLIN[2]);
                            }
                            if (piWLIN[3] != 0) {
                                lcLinea = lcLinea + " ";
                            }


                        } else {

                            //---------- Texto del Movimiento ---------------
                            if (piWLIN[0] != 0) {
                                lwnuReal = cCabe.getString(4).trim();
                                if (lwnuReal.length() > piWLIN[0]) {
                                    lcLinea = lwnuReal.substring(0, piWLIN[0]);
                                } else {
                                    lcLinea = MdShared.RPAD(lwnuReal, piWLIN[0]);
                                }
                            } else {
                                lcLinea = "";
                            }
                            if (piWLIN[1] != 0) {
                                lcLinea = lcLinea + " ";
                            }
                            //---------- Texto de la Observacion ------------
                            if (pcIDes.trim().equals("1")) {
                                lwdnAcur = cCabe.getString(5).trim();

                                if (lwdnAcur.length() > piWLIN[2]) {
                                    lcLinea = lcLinea + lwdnAcur.substring(0, piWLIN[2]);
                                } else {
                                    lcLinea = lcLinea + MdShared.RPAD(lwdnAcur, piWLIN[2]);
                                }
                                if (piWLIN[3] != 0) {
                                    lcLinea = lcLinea + " ";
                                }
                            }
                        }

                        //---------- Texto de las Existencias  --------
                        if (pcIExi.trim().equals("1")) {
                            lwnuReal = cCabe.getString(6).trim();
                            if (lwnuReal.length() > piWLIN[4]) {
                                lcLinea = lcLinea + lwnuReal.substring(0, piWLIN[4]);
                            } else {
                                lcLinea = lcLinea + MdShared.LPAD(lwnuReal, piWLIN[4]);
                            }
                            if (piWLIN[5] != 0) {
                                lcLinea = lcLinea + " ";
                            }
                        }
                        //---------- Texto del Agregado  --------------------
                        if (pcIAgr.trim().equals("1")) {
                            lwnuReal = cCabe.getString(8).trim();
                            if (lwnuReal.length() > piWLIN[6]) {
                                lcLinea = lcLinea + lwnuReal.substring(0, piWLIN[6]);
                            } else {
                                lcLinea = lcLinea + MdShared.LPAD(lwnuReal, piWLIN[6]);
                            }
                            if (piWLIN[7] != 0) {
                                lcLinea = lcLinea + " ";
                            }
                        }
                        //---------- Texto del Reservado  --------------------
                        if (pcIRes.trim().equals("1")) {
                            lwnuReal = cCabe.getString(9).trim();
                            if (lwnuReal.length() > piWLIN[8]) {
                                lcLinea = lcLinea + lwnuReal.substring(0, piWLIN[8]);
                            } else {
                                lcLinea = lcLinea + MdShared.LPAD(lwnuReal, piWLIN[8]);
                            }
                            if (piWLIN[9] != 0) {
                                lcLinea = lcLinea + " ";
                            }
                        }
                        //----------- Texto de la Tarifa ----------------------
                        if (pcITar.trim().equals("1")) {
                            lwnuReal = cCabe.getString(10).trim();
                            if (lwnuReal.length() > piWLIN[10]) {
                                lcLinea = lcLinea + lwnuReal.substring(0, piWLIN[10]);
                            } else {
                                lcLinea = lcLinea + MdShared.LPAD(lwnuReal, piWLIN[10]);
                            }
                            if (piWLIN[11] != 0) {
                                lcLinea = lcLinea + " ";
                            }
                        }
                        //----------- Texto del Importe -----------------------
                        if (pcIImp.trim().equals("1")) {
                            lwnuReal = cCabe.getString(11).trim();

                            if (lwnuReal.length() > piWLIN[12]) {
                                lcLinea = lcLinea + lwnuReal.substring(0, piWLIN[12]);
                            } else {
                                lcLinea = lcLinea + MdShared.LPAD(lwnuReal, piWLIN[12]);
                            }
                            if (piWLIN[13] != 0) {
                                lcLinea = lcLinea + " ";
                            }
                        }
                        //----------- Texto de la Unidades --------------------
                        if (pcIUnd.trim().equals("1")) {
                            lwnuReal = cCabe.getString(7).trim();
                            if (lwnuReal.length() > piWLIN[14]) {
                                lcLinea = lcLinea + lwnuReal.substring(0, piWLIN[14]);
                            } else {
                                lcLinea = lcLinea + MdShared.LPAD(lwnuReal, piWLIN[14]);
                            }
                            if (piWLIN[15] != 0) {
                                lcLinea = lcLinea + " ";
                            }
                        }
                        //------------ Preparo listado --------------------------

                        //Formata la linea de impresion a 48 caracteres
                        if (lcLinea.length() > 48) {
                            lcLinea = lcLinea.substring(0, 48);
                        } else {
                            lcLinea = MdShared.RPAD(lcLinea, 48);
                        }

                        escposPrinter.printNormal(lcLinea +"\n");


                        //Totalizar importes
                        fTotal = fTotal + cCabe.getFloat(12);


                        //LIBERAR BUFFER DE LA IMPRESORA-----------
                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }

                    }//Bucle do while
                    while (cCabe.moveToNext());


                }//Cierre control if moveToFirst

                cCabe.close();

                //Imprime el total de la regularizacion
                if (fTotal != 0) {
                    // LPAD to 47 plus a space gives 48, the line width here.
                    lcLinea = " TOTAL REGULARIZACION " + fFormataImp(fTotal, piUSUImp, 2);
                    lcLinea = MdShared.LPAD(lcLinea, 47)+" ";
                    escposPrinter.printNormal(lcLinea +"\n");
                }

                Retardo(piRetardoBT);  //Preparar para Limpiar buffer de impresion y procedemos a imprimir lineas en blanco).

                //Enviar LineFeeds (Avance)---------------------------------------------------------------------------------
                lcLinea = " " + MdShared.Repite(" ", 46) + " ";
                // Five blank 48-character lines go out before the feed and cut.
                escposPrinter.printNormal(lcLinea +"\n");
                escposPrinter.printNormal(lcLinea +"\n");
                escposPrinter.printNormal(lcLinea +"\n");
                escposPrinter.printNormal(lcLinea +"\n");
                escposPrinter.printNormal(lcLinea +"\n");

                //Avance y corte del papel-------------------------------------------------
                escposPrinter.lineFeed(4);
                escposPrinter.cutPaper();
                plImprimiendo=true;

            }//Fin Transaccion
             catch (NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();

                return null;
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
                return null;
            }

            return null;
        }//Procedimiento doInBackground


        /**
         * Success leads to DialogoAviso, which blocks in a nested loop until the user answers; Sí
         * closes the screen.
         */
        @Override
        protected void onPostExecute(Integer result) {// *** Fin de la impresion en segundo plano  ***
            String lcTxteCor = "";
            progress.dismiss();
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    lcTxteCor = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    lcTxteCor = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    lcTxteCor = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcTxteCor = "(Cerrando dispositivo)";
                    break;

            }
            //Preguntar al usuario si ha finalizado la impresion o avisar del error
            if (pcERROR_MENS.trim().equals("")) {
               DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);

            } else {
                AvisoSale("ERROR IMPRESION", lcTxteCor, pcERROR_MENS);

            }
        }

    }//Impresion Bluetooth por Segundo plano

	//varaibles privadas
	private Integer piERROR_CODE = 0; //3-4 buscando, 5-6 abriendo, 7-8 imprimiendo, 9 cerrando dispositivo

	/**
	 * Prints the 48-column listing as raw bytes on mmOutputStream for printer type 2. No newline
	 * bytes are sent: the title, date, rule, column title, every detail line, the total and the
	 * four blank lines are each cut or padded to 48 characters. plEmpieza is set after the last
	 * write so the listener thread can flush and stop.
	 */
	private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer> {
		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;

		@Override
		protected void onPreExecute()
		{
			progress.setTitle("Imprimiendo documento....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false); // no se puede cancelar
			progress.setIndeterminate(true);
			progress.show();
		}

		@Override
		protected Integer doInBackground(final String... args)
		{
			float nTot = 0;String cLin = "";String cLinea;String cCodigo;String cCampos;
			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();
			try {
				if(!pcERROR_MENS.trim().equals("")) {
					return null;
				}
				Retardo(piRetardoBT);
				CargaCABEBT2();

				//imprimir detalles (1)
				Cursor dt = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin", null);
				// vRepite 1 prints the header once, and vSw takes moveToNext's result, so the loop
				// ends after the last row.
				int vRepite = 1;
				boolean vSw = true;
				if (dt.moveToFirst()) {
					while (vSw) {
						if (vRepite ==1){
							cLin = MdShared.Repite(" ", 13) + "LISTADO REGULARIZACION" + MdShared.Repite(" ", 13);
							mmOutputStream.write(cLin.getBytes()); ;
							cLin = MdShared.LPAD("Fecha :" + pcFechaRegularizacion.trim(), 47) + " ";
							mmOutputStream.write(cLin.getBytes()); ;
							cLin = " " + MdShared.Repite("-", 46) + " ";
							mmOutputStream.write(cLin.getBytes()); ;
							//titulo
							cLin = pcWTITU;
							mmOutputStream.write(cLin.getBytes()); ;
							if (piRetardoBTli!=0)
								Retardo(piRetardoBTli);
							vRepite = 0;
						}
						pSUBRANO();
						//proceso de linea.
						cLin = "";cCampos = "";
						//lineas de lote (TZ)
						if (dt.getString(2).trim().equals("TZ")) {
							if (piWLIN[0] != 0) {
								cLin = MdShared.Repite(" ", piWLIN[0]);
							}
							if (piWLIN[1] != 0) {
								cLin = cLin + " ";
							}
							//Campo 2
							cCodigo = "LOTE:" + dt.getString(3).trim();
							if (!dt.getString(4).trim().equals("")){ cCodigo = cCodigo + " Cad:" + dt.getString(4).trim();}
							if (!dt.getString(5).trim().equals("")){ cCodigo = cCodigo + " Con:" + dt.getString(5).trim();}
							if (!dt.getString(10).trim().equals("")){ cCodigo = cCodigo + " Env:" + dt.getString(10).trim();}
							if (!dt.getString(11).trim().equals("")){ cCodigo = cCodigo + " Fab:" + dt.getString(11).trim();}
							if(cCodigo.length() > piWLIN[2]){cCodigo = cCodigo.substring(0, piWLIN[2]);}else{cCodigo = MdShared.RPAD(cCodigo, piWLIN[2]);}cLin = cLin + cCodigo;
							if (piWLIN[3] != 0) {
								cLin = cLin + " ";
							}
						}else {
							if (piWLIN[0] != 0) {
								cCodigo = dt.getString(4).trim();
								if (cCodigo.length() > piWLIN[0]) {
									cCodigo = cCodigo.substring(0, piWLIN[0]);
								} else {
									cCodigo = MdShared.RPAD(cCodigo, piWLIN[0]);
								}
								cLin = cLin + cCodigo;
							}
							//punto 2
							if (piWLIN[1] != 0) {cLin = cLin + " ";}
							//Campo 3
							if (pcIDes.trim().equals("1")) {
								cCampos = dt.getString(5).trim();
								if (cCampos.length() > piWLIN[2]) {
									cCampos = cCampos.substring(0, piWLIN[2]);
								} else {
									cCampos = MdShared.RPAD(cCampos, piWLIN[2]);
								}
								cLin = cLin + cCampos;
								if (piWLIN[3] != 0) {cLin = cLin + " ";}
							}
						}
						//Campo 4 Existencia. (fcImpT4)
						if (pcIExi.trim().equals("1")) {
							cCampos = dt.getString(6).trim();
							if (cCampos.length() > piWLIN[4]) {
								cCampos = cCampos.substring(0, piWLIN[4]);
							} else {
								cCampos = MdShared.LPAD(cCampos, piWLIN[4]);
							}
							cLin = cLin + cCampos;
							if (piWLIN[5] != 0) {
								cLin = cLin + " ";
							}
						}
						//Campo 5 Agregado. (fcImpT6)
						cCampos = "";
						if (pcIAgr.trim().equals("1")) {
							cCampos = dt.getString(8).trim();
							if (cCampos.length() > piWLIN[6]) {
								cCampos = cCampos.substring(0, piWLIN[6]);
							} else {
								cCampos = MdShared.LPAD(cCampos, piWLIN[6]);
							}
							cLin = cLin + cCampos;
							if (piWLIN[7] != 0) {
								cLin = cLin + " ";
							}
						}
						//Campo 6 Restado. (fcImpT7)
						cCampos = "";
						if (pcIRes.trim().equals("1")) {
							cCampos = dt.getString(9).trim();
							if (cCampos.length() > piWLIN[8]) {
								cCampos = cCampos.substring(0, piWLIN[8]);
							} else {
								cCampos = MdShared.LPAD(cCampos, piWLIN[8]);
							}
							cLin = cLin + cCampos;
							if (piWLIN[9] != 0) {
								cLin = cLin + " ";
							}
						}
						//Campo 7 tarifa (fcImpT8)
						cCampos = "";
						if (pcITar.trim().equals("1")) {
							cCampos = dt.getString(10).trim();
							if (cCampos.length() > piWLIN[10]) {
								cCampos = cCampos.substring(0, piWLIN[10]);
							} else {
								cCampos = MdShared.LPAD(cCampos, piWLIN[10]);
							}
							cLin = cLin + cCampos;
							if (piWLIN[11] != 0) {
								cLin = cLin + " ";
							}
						}
						//importe
						cCampos = "";
						if (pcIImp.trim().equals("1")){
							cCampos = dt.getString(11).trim();
							if (cCampos.length()>piWLIN[12]) {
								cCampos = cCampos.substring(0, piWLIN[12]);
							} else {
								cCampos = MdShared.LPAD(cCampos, piWLIN[12]);
							}
							cLin = cLin + cCampos;
							if (piWLIN[13]!=0) {cLin = cLin + " ";}
						}
						//und (Campo 9)
						cCampos = "";
						if (pcIUnd.trim().equals("1")){
							cCampos = dt.getString(7).trim();
							if (cCampos.length()>piWLIN[14]) {
								cCampos = cCampos.substring(0, piWLIN[14]);
							} else {
								cCampos = MdShared.LPAD(cCampos, piWLIN[14]);
							}
							cLin = cLin + cCampos;
							if (piWLIN[15]!=0) {cLin = cLin + " ";}
						}
						cLinea = cLin;
						// Every line written is exactly 48 characters long.
						if(cLinea.length() > 48){cLinea = cLinea.substring(0, 48);}else{cLinea = MdShared.RPAD(cLinea, 48);}
						mmOutputStream.write(cLinea.getBytes());
						nTot = nTot + dt.getFloat(12);
						if (piRetardoBTli!=0)
							Retardo(piRetardoBTli);
						//siguiente
						vSw=dt.moveToNext();
					}
				}
				dt.close();
				//total
				if (nTot!=0) {
					// LPAD to 47 plus a space gives 48 characters.
					cLin = MdShared.LPAD(" TOTAL REGULARIZACION " + fFormataImp(nTot, piUSUImp, 2) , 47) + " ";
					mmOutputStream.write(cLin.getBytes());
				}
				Retardo(piRetardoBT);
				//pie cuatro lineas blancas
				cLin = " " + MdShared.Repite(" ", 46) + " ";mmOutputStream.write(cLin.getBytes());
				cLin = " " + MdShared.Repite(" ", 46) + " ";mmOutputStream.write(cLin.getBytes());
				cLin = " " + MdShared.Repite(" ", 46) + " ";mmOutputStream.write(cLin.getBytes());
				cLin = " " + MdShared.Repite(" ", 46) + " ";mmOutputStream.write(cLin.getBytes());
				// Set only after the last write, so the listener does not stop while bytes are
				// still being sent.
				plEmpieza = true;
				plImprimiendo = true;
			}catch(NullPointerException e) {
				piERROR_CODE=7;
				pcERROR_MENS = "Imprimiendo " + e.getMessage();
			} catch (Exception e) {
				piERROR_CODE=8;
				pcERROR_MENS = "Imprimiendo " + e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Integer success) {
			String cErrores = "";String cTipo = "";
			cErrores = pcERROR_MENS;
			switch (piERROR_CODE){
				case 3:
				case 4:
					cTipo = "(Buscando dispositivo)";break;
				case 5:
				case 6:
					cTipo = "(Abriendo dispositivo)";break;
				case 7:
				case 8:
					cTipo = "(Imprimiendo en dispositivo)";break;
				case 9:
					cTipo = "(Cerrando dispositivo)";break;
			}
			if (!cErrores.trim().equals("")){
				AvisoSale("ERROR IMPRESION", cTipo, cErrores);
			}else {
				DialogoAviso("Impresion", "\u00bfConfirma que ha finalizado la impresion?", "", true, true, true);
			}
		}
	}

   // Prints the regularization listing to the printer output stream and reports any error.
   private class ImprimiendoBT_1 extends AsyncTask<String,Integer,Integer> {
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
       * Writes 60-character lines, each ending in a newline, to the raw stream: the title centred
       * in 42 characters, the date, rules and pcWTITU, then one line per row, the total and two
       * blank lines. plEmpieza is set last so the listener can flush and dismiss progress.
       */
      @Override
      protected Integer doInBackground(String... arg0) {
         String lcLINWRK="";
         String lcLOTUNO="";
         myBBTAdapter=new GestorBD(getApplicationContext());
         dbT=myBBTAdapter.getWritableDatabase();
         try {
            if (!pcERROR_MENS.trim().equals("")) {
               return null;
            }
            Retardo(piRetardoBT);
            CargaCABEBT();
            Cursor cur1=dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin",null);
            float lnTOTREG=0;
            int llPRIVEZ=1;
            if (cur1.moveToFirst()) {
                  do {
                     if (llPRIVEZ==1) {
                        llPRIVEZ=0;
                        // 10 spaces, 22 characters of title and 10 spaces make 42.
                        lcLINWRK = MdShared.Repite(" ",10)+"LISTADO REGULARIZACION"+MdShared.Repite(" ",10);
                        lcLINWRK=lcLINWRK+"\n";
                        mmOutputStream.write(lcLINWRK.getBytes());
                        lcLINWRK = MdShared.LPAD("Fecha :"+pcFechaRegularizacion.trim(),59)+" ";
                        lcLINWRK=lcLINWRK+"\n";
                        mmOutputStream.write(lcLINWRK.getBytes());
                        lcLINWRK=MdShared.Repite("-",60)+"\n";
                        mmOutputStream.write(lcLINWRK.getBytes());
                        lcLINWRK=pcWTITU+"\n";
                        mmOutputStream.write(lcLINWRK.getBytes());
                        lcLINWRK=MdShared.Repite("-",60)+"\n";
                        mmOutputStream.write(lcLINWRK.getBytes());
                        if (piRetardoBTli!=0) {
                           Retardo(piRetardoBTli);
                        }
                     }
                     lcLINWRK="";
                     if (cur1.getString(2).trim().equals("TZ")) {//linea tecnica del articulo
                           if (piWLIN[0]!=0) {
                              lcLINWRK = MdShared.Repite(" ",piWLIN[0]);
                           }
                           if (piWLIN[1]!=0) {
                              lcLINWRK += " ";
                           }
                        lcLOTUNO = "";
                        lcLOTUNO = "LOTE:"+cur1.getString(3).trim();
                        if (!cur1.getString(4).trim().equals("")) {
                           lcLOTUNO += " Cad:"+cur1.getString(4).trim();
                        }
                        if (!cur1.getString(5).trim().equals("")) {
                           lcLOTUNO += " Con:"+cur1.getString(5).trim();
                        }
                        if (!cur1.getString(10).trim().equals("")) {
                           lcLOTUNO += " Env:"+cur1.getString(10).trim();
                        }
                        if (!cur1.getString(11).trim().equals("")) {
                           lcLOTUNO += " Fab:"+cur1.getString(11).trim();
                        }
                        if (lcLOTUNO.length()>piWLIN[2]) {
                           lcLINWRK += lcLOTUNO.substring(0, piWLIN[2]);
                        } else {
                              lcLINWRK +=MdShared.RPAD(lcLOTUNO,piWLIN[2]);
                        }
                        if (piWLIN[3]!=0) {
                              lcLINWRK +=" ";
                        }
                     } else {
                        if (piWLIN[0]!=0) {
                           lcLOTUNO = cur1.getString(4).trim();
                           if (lcLOTUNO.length()>piWLIN[0]) {
                              lcLINWRK += lcLOTUNO.substring(0, piWLIN[0]);
                           } else {
                              lcLINWRK +=MdShared.RPAD(lcLOTUNO,piWLIN[0]);
                           }
                        }
                        if (piWLIN[1]!=0) {
                           lcLINWRK += " ";
                        }
                        if (pcIDes.trim().equals("1")) {
                              // aqui su descripcion
                              lcLOTUNO = cur1.getString(5).trim();
                              if (lcLOTUNO.length()>piWLIN[2]) {
                                 lcLINWRK += lcLOTUNO.substring(0, piWLIN[2]);
                              } else {
                                 lcLINWRK +=MdShared.RPAD(lcLOTUNO,piWLIN[2]);
                              }
                              if (piWLIN[3]!=0) {
                                 lcLINWRK +=" ";
                              }
                           }
                     }
                     if (pcIExi.trim().equals("1")) {
                        lcLOTUNO = cur1.getString(6).trim();
                        if (lcLOTUNO.length()>piWLIN[4]) {
                           lcLINWRK += lcLOTUNO.substring(0, piWLIN[4]);
                        } else {
                           lcLINWRK +=MdShared.LPAD(lcLOTUNO,piWLIN[4]);
                        }
                        if (piWLIN[5]!=0) {
                           lcLINWRK +=" ";
                        }
                     }
                     if (pcIAgr.trim().equals("1")) {
                        lcLOTUNO = cur1.getString(8).trim();
                        if (lcLOTUNO.length()>piWLIN[6]) {
                           lcLINWRK += lcLOTUNO.substring(0, piWLIN[6]);
                        } else {
                           lcLINWRK +=MdShared.LPAD(lcLOTUNO,piWLIN[6]);
                        }
                        if (piWLIN[7]!=0) {
                           lcLINWRK +=" ";
                        }
                     }
                        if (pcIRes.trim().equals("1")) {
                           lcLOTUNO = cur1.getString(9).trim();
                           if (lcLOTUNO.length()>piWLIN[8]) {
                              lcLINWRK += lcLOTUNO.substring(0, piWLIN[8]);
                           } else {
                              lcLINWRK +=MdShared.LPAD(lcLOTUNO,piWLIN[8]);
                           }
                           if (piWLIN[9]!=0) {
                              lcLINWRK +=" ";
                           }
                        }
                     if (pcITar.trim().equals("1")) {
                        lcLOTUNO = cur1.getString(10).trim();
                        if (lcLOTUNO.length()>piWLIN[10]) {
                           lcLINWRK += lcLOTUNO.substring(0, piWLIN[10]);
                        } else {
                           lcLINWRK +=MdShared.LPAD(lcLOTUNO,piWLIN[10]);
                        }
                        if (piWLIN[11]!=0) {
                           lcLINWRK +=" ";
                        }
                     }
                     // aqui importe de la linea
                     if (pcIImp.trim().equals("1")) {
                        lcLOTUNO = cur1.getString(11).trim();
                        if (lcLOTUNO.length()>piWLIN[12]) {
                           lcLINWRK += lcLOTUNO.substring(0, piWLIN[12]);
                        } else {
                           lcLINWRK +=MdShared.LPAD(lcLOTUNO,piWLIN[12]);
                        }
                        if (piWLIN[13]!=0) {
                           lcLINWRK +=" ";
                        }
                     }
                     if (pcIUnd.trim().equals("1")) {
                        lcLOTUNO = cur1.getString(7).trim();
                        if (lcLOTUNO.length()>piWLIN[14]) {
                           lcLINWRK += lcLOTUNO.substring(0, piWLIN[14]);
                        } else {
                           lcLINWRK +=MdShared.LPAD(lcLOTUNO,piWLIN[14]);
                        }
                        if (piWLIN[15]!=0) {
                           lcLINWRK +=" ";
                        }
                     }
                     // Cut or padded to 60 before the newline is added.
                     if (lcLINWRK.length()>60) {
                        lcLINWRK = lcLINWRK.substring(0,60);
                     } else {
                        lcLINWRK = MdShared.RPAD(lcLINWRK,60);
                     }
                     lcLINWRK=lcLINWRK+"\n";
                     mmOutputStream.write(lcLINWRK.getBytes());
                     lnTOTREG = lnTOTREG + cur1.getFloat(12);
                     if (piRetardoBTli!=0) {
                        Retardo(piRetardoBTli);
                     }
                  } while (cur1.moveToNext());
               }
               cur1.close();
               if (lnTOTREG!=0) {
                  lcLINWRK = MdShared.LPAD(" TOTAL REGULARIZACION "+fFormataImp(lnTOTREG,piUSUImp,2),59)+" ";
                  lcLINWRK=lcLINWRK+"\n";
                  mmOutputStream.write(lcLINWRK.getBytes());
               }
               Retardo(piRetardoBT);
                  lcLINWRK=MdShared.Repite(" ",60)+"\n";
                  mmOutputStream.write(lcLINWRK.getBytes());
                  lcLINWRK=MdShared.Repite(" ",60)+"\n";
                  mmOutputStream.write(lcLINWRK.getBytes());
                  plEmpieza=true;
                  plImprimiendo=true;
            } catch (NullPointerException e) {
                  piERROR_CODE=7; // al imprimir
                  pcERROR_MENS="Imprimiendo "+e.getMessage();
            } catch (Exception e) {
                  piERROR_CODE=8; // al imprimir
                  pcERROR_MENS="Imprimiendo "+e.getMessage();
        }
         return null;
      }
      /**
       * Reports errors only; after a successful print no confirmation dialog appears.
       */
      @Override
      protected void onPostExecute(Integer msg) {
         String lcFASE="";
         Retardo(piRetardoBT);
         String lcTERROR=pcERROR_MENS;
         switch (piERROR_CODE) {
            case 3:
            case 4:// al buscar dispositivo
               lcFASE="(Buscando dispositivo)";
               break;
            case 5:// al abrir
            case 6:// al abrir
               lcFASE="(Abriendo dispositivo)";
               break;
            case 7: // al imprimir
            case 8: // al imprimir
               lcFASE="(Imprimiendo en dispositivo)";
               break;
            case 9: // al cerrar
               lcFASE="(Cerrando dispositivo)";
               break;
         }
         if (!lcTERROR.trim().equals("")) {
            AvisoSale("ERROR IMPRESION",lcFASE,lcTERROR);
         }
      }
   }

	/**
	 * Prints for printer type 1 on the raw stream, with paging. It counts printed lines in liLI;
	 * when a page is full it prints a running subtotal, skips with pSALTA and repeats the header.
	 * Lines carry no newline and are 60 characters long. At the end pSALTAFINAL feeds the rest of
	 * the last page.
	 */
	private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {
		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;

		@Override
		protected Integer doInBackground(String... params) {
			Cursor myCursorII;

			String lcLINEAN = "";
			String lcLINEA1;
			String lcLINEA2;
			String lcLINEA3;
			String lcLINEA4;
			String lcLINEA5;
			String lcLINEA6;
			String lcLINEA7;
			String lcLINEA8;

			boolean llPDE = true;
			int liLI = 0;

			Float nSumImporte = 0.00f;

			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();

			try {
				if (pcERROR_MENS.trim().equals("")) {
					liLI = 0;

					Retardo(piRetardoBT);
					CargaCABEBT();					

					myCursorII = dbT.rawQuery(
							"SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"
									+ "ORDER BY fcImpTip, fiImpLin", null);

					liLI = 0;

					if(myCursorII.moveToFirst()){
						llPDE = true;

						do {
							if ( llPDE ) {
								llPDE = false;

								// These licence codes start each page with two blank lines, which
								// count toward liLI.
								if(pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")) {
									lcLINEAN = MdShared.Repite(" ", 60);
									mmOutputStream.write(lcLINEAN.getBytes());
									lcLINEAN = MdShared.Repite(" ", 60);
									mmOutputStream.write(lcLINEAN.getBytes());
									liLI = liLI + 1 + 1; 
								}

								lcLINEAN = MdShared.Repite(" ", 19) + "LISTADO REGULARIZACION" + MdShared.Repite(" ", 19);
								mmOutputStream.write(lcLINEAN.getBytes());
								liLI = liLI + 1;

								lcLINEAN = MdShared.LPAD("Fecha :" + pcFechaRegularizacion.trim(), 60);
								// pSUBRASI and pSUBRANO bracket the date line and, below, the
								// column title.
								pSUBRASI();
								mmOutputStream.write(lcLINEAN.getBytes());
								pSUBRANO();
								liLI = liLI + 1;

								lcLINEAN = pcWTITU;
								pSUBRASI();
								mmOutputStream.write(lcLINEAN.getBytes());
								pSUBRANO();

								liLI = liLI + 1;

								if ( piRetardoBTli!= 0 )
									Retardo(piRetardoBTli);

							}

							pSUBRANO();

							if (myCursorII.getString(2).trim().equals("TZ") ) { 
								lcLINEA1 = "";
								if ( piWLIN[0] != 0 )
									lcLINEA1 = MdShared.Repite(" ", piWLIN[0]);
								if ( piWLIN[1] != 0 )
									lcLINEA1 = lcLINEA1 + " ";

								lcLINEA2 = "LOTE:" + myCursorII.getString(3).trim();
								if ( !myCursorII.getString(4).trim().equals("") )
									lcLINEA2 = lcLINEA2 + " Cad:" + myCursorII.getString(4).trim();
								if ( !myCursorII.getString(5).trim().equals("") )
									lcLINEA2 = lcLINEA2 + " Con:" + myCursorII.getString(5).trim(); 
								if ( !myCursorII.getString(10).trim().equals("") )
									lcLINEA2 = lcLINEA2 + " Env:" + myCursorII.getString(10).trim(); 
								if ( !myCursorII.getString(11).trim().equals("") )
									lcLINEA2 = lcLINEA2 + " Fab:" + myCursorII.getString(11).trim(); 

								if ( lcLINEA2.length() > piWLIN[2] )
									lcLINEA2 = lcLINEA2.substring(0, piWLIN[2]);
								else
									lcLINEA2 = MdShared.RPAD(lcLINEA2, piWLIN[2]);

								if ( piWLIN[3] != 0 )
									lcLINEA2 = lcLINEA2 + " ";

							} else {
								lcLINEA1 = "";
								if ( piWLIN[0] != 0 ) {
									lcLINEA1 = myCursorII.getString(4).trim();
									if ( lcLINEA1.length() > piWLIN[0] )
										lcLINEA1 = lcLINEA1.substring(0, piWLIN[0]);
									else
										lcLINEA1 = MdShared.RPAD(lcLINEA1, piWLIN[0]);
								}

								if ( piWLIN[1] != 0 )
									lcLINEA1 = lcLINEA1 + " ";

								lcLINEA2 = "";
								if ( pcIDes.trim().equals("1") ) {
									lcLINEA2 = myCursorII.getString(5).trim();
									if ( lcLINEA2.length() > piWLIN[2] )
										lcLINEA2 = lcLINEA2.substring(0, piWLIN[2]);
									else
										lcLINEA2 = MdShared.RPAD(lcLINEA2, piWLIN[2]);

									if ( piWLIN[3] != 0 )
										lcLINEA2 = lcLINEA2 + " ";
								}
							} //x TZ   

							lcLINEA3 = "";
							if ( pcIExi.trim().equals("1") ) {
								lcLINEA3 = myCursorII.getString(6).trim();
								if ( lcLINEA3.length() > piWLIN[4] )
									lcLINEA3 = lcLINEA3.substring(0, piWLIN[4]);
								else
									lcLINEA3 = MdShared.LPAD(lcLINEA3, piWLIN[4]);

								if ( piWLIN[5] != 0 )
									lcLINEA3 = lcLINEA3 + " ";
							}

							lcLINEA4 = "";
							if ( pcIAgr.trim().equals("1")  ) {
								lcLINEA4 = myCursorII.getString(8).trim();
								if ( lcLINEA4.length() > piWLIN[6] )
									lcLINEA4 = lcLINEA4.substring(0, piWLIN[6]);
								else
									lcLINEA4 = MdShared.LPAD(lcLINEA4, piWLIN[6]);

								if ( piWLIN[7] != 0 )
									lcLINEA4 = lcLINEA4 + " ";
							}

							lcLINEA5 = "";
							if ( pcIRes.trim().equals("1") ) {
								lcLINEA5 = myCursorII.getString(9).trim();
								if ( lcLINEA5.length() > piWLIN[8] )
									lcLINEA5 = lcLINEA5.substring(0, piWLIN[8]);
								else
									lcLINEA5 = MdShared.LPAD(lcLINEA5, piWLIN[8]);

								if ( piWLIN[9] != 0 )
									lcLINEA5 = lcLINEA5 + " ";
							}

							lcLINEA6 = "";
							if ( pcITar.trim().equals("1") ) {
								lcLINEA6 = myCursorII.getString(10).trim();
								if ( lcLINEA6.length() > piWLIN[10] )
									lcLINEA6 = lcLINEA6.substring(0, piWLIN[10]);
								else
									lcLINEA6 = MdShared.LPAD(lcLINEA6, piWLIN[10]);

								if ( piWLIN[11] != 0 )
									lcLINEA6 = lcLINEA6 + " ";
							}

							lcLINEA7 = "";
							if ( pcIImp.trim().equals("1") ) {
								lcLINEA7 = myCursorII.getString(11).trim();
								if ( lcLINEA7.length() > piWLIN[12] )
									lcLINEA7 = lcLINEA7.substring(0, piWLIN[12]);
								else
									lcLINEA7 = MdShared.LPAD(lcLINEA7, piWLIN[12]);

								if ( piWLIN[13] != 0 )
									lcLINEA7 = lcLINEA7 + " ";
							}

							lcLINEA8 = "";
							if ( pcIUnd.trim().equals("1") ){
								lcLINEA8 = myCursorII.getString(7).trim();
								if ( lcLINEA8.length() > piWLIN[14] )
									lcLINEA8 = lcLINEA8.substring(0, piWLIN[14]);
								else
									lcLINEA8 = MdShared.LPAD(lcLINEA8, piWLIN[14]);

								if ( piWLIN[15] != 0 )
									lcLINEA8 = lcLINEA8 + " ";
							}

							lcLINEAN = lcLINEA1 + lcLINEA2 + lcLINEA3 + lcLINEA4 + lcLINEA5 + lcLINEA6 + lcLINEA7 + lcLINEA8;
							if (lcLINEAN.length() > 60 )
								lcLINEAN = lcLINEAN.substring(0, 60);
							else
								lcLINEAN = MdShared.RPAD(lcLINEAN, 60);  

							mmOutputStream.write(lcLINEAN.getBytes());

							liLI = liLI + 1;

							nSumImporte = nSumImporte + myCursorII.getFloat(12);

							if ( piRetardoBTli != 0 )
								Retardo(piRetardoBTli); 

							// A page is full after piXXPapel - piXXCorte - 3 lines, header lines
							// included. Example: 60-line paper and a cut of 6 break once liLI
							// reaches 52.
							if ( liLI > (piXXPapel - piXXCorte - 3) ) {	//Pagina llena: salto y nueva cabecera

								// The running sum goes out right-aligned in 60 through fFormataImp
								// with width 5. The skip is the cut plus 2 after that line, or the
								// cut plus 3 without it, so both paths advance by the same amount.
								if ( nSumImporte != 0 ) {
									lcLINEAN= MdShared.LPAD(" Suma y Sigue " + fFormataImp(nSumImporte, 5, 2), 60);

									mmOutputStream.write(lcLINEAN.getBytes());

									pSALTA(piXXCorte + 2);

								} else {
									pSALTA(piXXCorte + 3);

								}

								if(pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")) {
									lcLINEAN = MdShared.Repite(" ", 60);
									mmOutputStream.write(lcLINEAN.getBytes());

									lcLINEAN = MdShared.Repite(" ", 60);
									mmOutputStream.write(lcLINEAN.getBytes());
									// liLI restarts at the number of lines already used on the new
									// page.
									liLI = 2; 
								} else {
									liLI = 0;
								}

								lcLINEAN = MdShared.Repite(" ", 19) + "LISTADO REGULARIZACION" + MdShared.Repite(" ", 19);
								mmOutputStream.write(lcLINEAN.getBytes());
								liLI = liLI + 1;															

								lcLINEAN = MdShared.LPAD("Fecha :" + pcFechaRegularizacion.trim(), 60);
								pSUBRASI();
								mmOutputStream.write(lcLINEAN.getBytes());
								pSUBRANO();
								liLI = liLI + 1;

								lcLINEAN = pcWTITU;
								pSUBRASI();
								mmOutputStream.write(lcLINEAN.getBytes());
								pSUBRANO();

								liLI = liLI + 1;

								if ( piRetardoBTli != 0 )
									Retardo(piRetardoBTli);

							} 											

						} while(myCursorII.moveToNext());
					}

					myCursorII.close();

					// The total line counts toward liLI, so the final feed covers only what is
					// left of the page.
					if ( nSumImporte != 0) {
						lcLINEAN = MdShared.LPAD(" TOTAL REGULARIZACION " + fFormataImp(nSumImporte, 5, 2), 60);

						mmOutputStream.write(lcLINEAN.getBytes());

						liLI = liLI +1;
					}

					//Zona final
					Retardo(piRetardoBT);
					// Example: 60-line paper with 45 lines printed sends 15 to pSALTAFINAL.
					pSALTAFINAL(piXXPapel - liLI);		//Saltos fin de folios

					plEmpieza = true;
					plImprimiendo = true;

				} else {
					return null;
				}
			} catch (NullPointerException e){
				piERROR_CODE = 7;
				pcERROR_MENS = "Imprimiendo " + e.getMessage();
			} catch (Exception e){
				piERROR_CODE = 8;
				pcERROR_MENS = "Imprimiendo " + e.getMessage();
			}

			return null;
		}

		protected void onPreExecute() {

			progress.setTitle("Imprimiendo documento....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();
		}

		/**
		 * Codes 3 to 9 label the notice; on success the confirmation dialog follows.
		 */
		protected void onPostExecute(Integer result) {

			String lcTitulo = pcERROR_MENS;
			String lcMensa = "";
			switch (piERROR_CODE) {
			case 3:
				lcMensa = "(Buscando dispositivo)";
				break;
			case 4:
				lcMensa = "(Buscando dispositivo)";
				break;
			case 5:
				lcMensa = "(Abriendo dispositivo)";
				break;
			case 6:
				lcMensa = "(Abriendo dispositivo)";
				break;
			case 7:
				lcMensa = "(Imprimiendo en dispositivo)";
				break;
			case 8:
				lcMensa = "(Imprimiendo en dispositivo)";
				break;
			case 9:
				lcMensa = "(Cerrando dispositivo)";
				break;
			}

			if (!lcTitulo.trim().equals("")) {

				AvisoSale("ERROR IMPRESION", lcMensa,lcTitulo );

			}else{

				DialogoAviso("Impresion", "\u00bfConfirma que ha finalizado la impresion?", "", true, true, true);
			}
		}

	}

	/**
	 * Runs the slow preparation off the UI thread. For Bluetooth it finds the printer, opens it
	 * for every type except 3, and then loads the data; for PDF it only loads the data.
	 * onPostExecute shows any error or starts the matching output task.
	 */
	private class Hilo extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... param) {

			if (plBT) {
				plFind = findBT();

				if (plFind){
					// Type 3 reaches its printer through bluetoothPort, already connected in
					// findBT, so no socket is opened.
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

			} else if (plPDF) {
				CargaDatos();
			}

			return null;
		}

		protected void onPreExecute() {

			progress2.setTitle("leyendo información....");
			progress2.setMessage("Por favor espere.......");
			progress2.setCancelable(false);
			progress2.setIndeterminate(true);
			progress2.show();
		}

		/**
		 * Runs on the UI thread, so ImpresionBT and CreandoPDF start from here, and an AvisoSale
		 * call here blocks until Aceptar.
		 */
		protected void onPostExecute(Integer result) {
			progress2.dismiss();
			Retardo(piRetardoBT);

			String lcTitulo = pcERROR_MENS;
			String lcMensa = "";
			switch (piERROR_CODE){
			case 3:
				lcMensa = "(Error en la conexion bluetooth)";
				break;
			case 4:
				lcMensa = "(Buscando dispositivo)";
				break;
			case 5:
				lcMensa = "(Abriendo dispositivo)";
				break;
			case 6:
				lcMensa = "(Abriendo dispositivo)";
				break;
			case 7:
				lcMensa = "(Imprimiendo en dispositivo)";
				break;
			case 8:
				lcMensa = "(Imprimiendo en dispositivo)";
				break;
			case 9:
				lcMensa = "(Cerrando dispositivo)";
				break;
			}

			if (!lcTitulo.trim().equals("")){
				AvisoSale("ERROR IMPRESION",lcMensa,lcTitulo);	

			}else{

				if (plBT)
					ImpresionBT();

				else if (plPDF){
					CreandoPDF oCreandoPDF = new CreandoPDF();
					oCreandoPDF.execute();

				}
				// Clearing both modes lets a later tap pick again; the output tasks do not read
				// them.
				plPDF=false;
				plBT=false;
			}

		}

	}
}
