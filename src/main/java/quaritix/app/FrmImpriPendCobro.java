/*
 * Builds a collection receipt ("Recibo de Cobro") for one client and either sends it to a
 * Bluetooth printer or writes it as a PDF that is offered by email. A tap on the Bluetooth or PDF
 * button first loads layout parameters on the UI thread. The Hilo task then finds and opens the
 * printer in the Bluetooth case and runs CargaDatos, which turns the TmpCob and TmpPagCob rows
 * into typed, numbered text rows of the TmpImp table through gestorIMP.GrabaTmp.
 * Hilo.onPostExecute passes TmpImp either to one printing routine, chosen by the agent's printer
 * type, the licence and the device name, or to CreandoPDF, whose success opens the email panel.
 * Background work reports failures through the shared piERROR_CODE and pcERROR_MENS, and Salida
 * closes the connections and the database before finishing.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import com.dravalor.jpos.printer.CPCLPrinter;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;

public class FrmImpriPendCobro extends Activity implements ReceiveListener {
	/**
	 * Base name of the PDF. CargaPath appends "-", the date in yyyy_MM_dd form and ".pdf" to it.
	 */
	private static String pcNomFichero;
	/**
	 * Error state shared by Hilo, the print tasks and their onPostExecute handlers. A non-empty
	 * pcERROR_MENS is what the handlers test to report a failure. The code only selects the
	 * bracketed stage text of the notice; this class sets codes 1 to 8.
	 */
	private Integer piERROR_CODE = 0; 
	private String  pcERROR_MENS = "";
	// - PARA IMPRIMIR POR BLUETOOTH
	private BluetoothPort bluetoothPort;
	/**
	 * Thread that runs the Dravalor RequestHandler, started by findBT for printer type 3.
	 */
	private Thread hThread;
	BluetoothAdapter mBluetoothAdapter;
	/**
	 * RFCOMM socket opened by openBT. mmOutputStream and mmInputStream are taken from it, and
	 * closeBT or Salida closes all three.
	 */
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;
	OutputStream mmOutputStream;
	InputStream mmInputStream;
	Thread workerThread;
	/**
	 * Line buffer of the reader thread started in beginListenForData. readBufferPosition is the
	 * next free index and goes back to 0 at each newline byte.
	 */
	byte[] readBuffer;
	int readBufferPosition;
	/**
	 * Volatile because the reader thread polls it while closeBT or the reader itself sets it.
	 */
	volatile boolean stopWorker;
	/**
	 * Substrings looked for in paired device names by findBT; the first paired device whose name
	 * contains one of these 14 entries is used. Besides matching, "SW_" selects the large Dravalor
	 * layout and "K419_6688" selects ImprimiendoBT_1.
	 */
	private static String[] pcTiposBT={"BT-PTR","BT-200","BT-100","BT230",
									   "BT220","XXXXJ","Mobile Printer",
									   "MOVILGES RV003141","PANBT260-V2",
									   "PANBT260","PANBT","TM-P20", "SW_",
									   "K419_6688"};
	// - FIN IMPRIMIR POR BT

	private final static int DISCONNECT_INTERVAL = 500;//millseconds
	/**
	 * Epson SDK printer object, created by initializeObject with this activity as its receive
	 * listener. Static, so it outlives a single activity instance.
	 */
	public static Printer mPrinter;
	
	// - PARA RECIBIR PARAMETROS
	private String pcCodCli;
	/**
	 * Client sub-code passed with the client code in the "DE" extra. It selects the client record
	 * and the CLIMAIL address, and when non-zero it is printed after the code as "/NNN".
	 */
	private int    piDE;
	// -
	private TextView tvTitu;
	/**
	 * iText fonts assigned at the start of CreandoPDF. CABPDF, LINEAPDF and the other PDF builders
	 * read them, so they can only be called after that task has set them.
	 */
	private Font arial;
	private Font arialSmall;
	private Font arial15;
	private Font arial20;
	private Button btnSalir;
	private Button btnEmail;
	private EditText etReceptor;
    private EditText etAsunto;
    private EditText etMensaje;
    private ImageButton imgBT;
    private ImageButton imgPDF;
    private LinearLayout lyEmail;
	/**
	 * Activity's own database connection, opened in AbrirBD and closed in Salida. The background
	 * tasks each open a separate GestorBD connection instead of using this one.
	 */
	private GestorBD   myBDAdapter;
	private SQLiteDatabase db;
	private GestorCliente gestorCLI;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorTmpImp gestorIMP;
	/**
	 * Full path of the PDF, set by CargaPath. CreandoPDF writes to it and SendEmail attaches it.
	 */
	private String  pcNomFac;
	/**
	 * Path of logo.jpg in the same folder as the PDF. CreandoPDF skips the logo when this file is
	 * not found.
	 */
	private String  pcNomLogo;
	private ProgressDialog progress;
	private ProgressDialog progress2;
	private General oGeneral;
	private Cliente oCliente;
	private Agente  oAgente;
	private int piAge;
	/**
	 * Total of the collected amounts of the printed documents. Each CargaCUERPO method rebuilds it
	 * from 0 and writes it into the "Recibi" text.
	 */
	private float pdSuma;
	private CPCLPrinter cpclPrinter;
	private ESCPOSPrinter escposPrinter;
	/**
	 * Licence code from the "parametros" preferences; its trimmed value switches layouts. With
	 * printer type 1, HIE selects the Epson layout and sequence. CML, CGM and BRR add two blank
	 * header rows, LUD changes the closing text, and PJL changes two column titles.
	 */
	private String  pcShLicencia;
	private boolean plSD;
	// -----------------------------------
	int counter;
	int piRecarga;
	/**
	 * Delays in milliseconds read from preferences "retardobt" and "retardobtli"; 0 means no wait.
	 * Retardo sleeps piRetardoBT between Bluetooth steps and piRetardoBTli after each printed row.
	 */
	private int piRetardoBT;
	private int piRetardoBTli;
	// -----------------------------------
	private int piXXPapel;					// Lineas impresora
	private int piXXLin;					// Lineas Totales Impresion
	private int piXXCab;					// Lineas Totales Cabecera
	private int piXXPie;					// Lineas Totales Pie
	private int piXXCorte;					// lineas a saltar para corte
	private int piXXLibre;					// lineas vacias arriba
	/**
	 * Detail rows per printed page, computed by TestOcupa. Slots after the last page stay 0.
	 * ImprimiendoBT prints one page per non-zero slot and adds the footer after the slot that is
	 * followed by a 0.
	 */
	private final int piLinporPag[]=new int[50];
	/**
	 * piHuecoP is how many detail rows fit on a page that also carries the footer; piHuecoG is how
	 * many fit on a page without it. TestOcupa sets both.
	 */
	private int piHuecoP=0;
	private int piHuecoG=0;
	/**
	 * Column widths and flags decoded by CargaParamUSU from fixed positions of the agent's LIN
	 * string. CargaParamLIN turns them into title widths.
	 */
	private int piUSUCod;
	private boolean plUSUSepCod;
	private int piUSUDes;
	private int piUSUCan;
	private int piUSUTip;
    private boolean plUSUSepTip;
	private int piUSUPre;
    private int piUSUDto;
	private boolean plUSUDto;
	private int piUSUImp;
	private int piUSULot;
	private int piUSUAgru;
    private boolean plUSUSepDes;
    private boolean plUSUSepLog;
    private boolean plUSUSepCan;
    private boolean plUSUSepPre;
    private boolean plUSUSepDto;
    private boolean plUSUSepImp;
    private boolean plUSUImpPress;
	private int piUSUTipAgru;
	
	/**
	 * Column title line assembled by CargaParamLIN from the pcWL fragments cut to the piWLIN
	 * widths.
	 */
	private String  pcWTITU="";
	// -----------------------------------
	private Dialog customDialog = null;
	// -----------------------------------
    private boolean plDravalorGrande=false;
    /**
     * Set by findBT when the device name contains "K419_6688". For printer type 1 without licence
     * HIE it selects ImprimiendoBT_1 instead of the paged ImprimiendoBT.
     */
    private boolean plK419 = false;
    
	/**
	 * Created by DialogoAviso when it shows Si/No buttons. Its callback throws, so the message
	 * sent by the No button unwinds the nested Looper.loop running in DialogoAviso.
	 */
	private Handler handler = null;

	/**
	 * Title fragments and their widths by column slot, filled by CargaParamLIN. Slots 0 to 10 hold
	 * labels and widths; slots 11 to 16 of pcWL hold optional separator spaces.
	 */
	private final String pcWL[]=new String[50];
	private final int piWLIN[]=new int[50];
	// -----------------------------------
	private String pcTXTCAB1="";
    private String pcTXTCAB2="";
    private String pcTXTCAB3="";
    private String pcTXTCAB4="";
    private String pcTXTCAB5="";
    private String pcTXTPIE1="";
    private String pcTXTPIE2="";
    private String pcTXTPIE3="";
    private String pcTXTPIE4="";
    private String pcTXTPIE5="";
    // ----------------------------------
    private boolean plEmpieza = false;
    /**
     * Set once a print task has written the receipt. From then on, Salir asks for confirmation
     * before leaving.
     */
    private boolean plImprimiendo = false;
    /**
     * Count of detail rows already sent. A detail row is taken only when its line number is
     * greater, which is how ImprimiendoBT resumes on the next page where the previous page
     * stopped.
     */
    private int piLinYaImp;

    /**
     * Hilo stores the results of findBT and openBT here, and ImpresionBT does nothing unless both
     * are true. plBT and plPDF record which button started Hilo and are cleared after it finishes.
     */
    private boolean plFind = false;
    private boolean plOpen = false;
    private boolean plBT = false;
    private boolean plPDF = false;
    
    /**
     * Epson connection target: "BT:" plus the device address, set by findBT and used by
     * connectPrinter.
     */
    private String pcDirEpson="";

	// -----------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_impri_pendcobro);
		progress = new ProgressDialog(this);
		progress2 = new ProgressDialog(this);
        // getExtras() is used without a null check, so the starting intent has to carry both
        // extras.
        Bundle extras=getIntent().getExtras();
		pcCodCli = extras.getString("Cliente");
		piDE     = extras.getInt("DE");
		pcNomFichero="ReciboCobro";
       	tvTitu=(TextView)findViewById(R.id.tvTitu);
        tvTitu.setText("Recibo de Cobro");
        btnSalir=(Button)findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	// Once a print task has written the receipt, leaving goes through a confirmation
            	// in DialogoAviso. Otherwise Salida closes the connections at once.
            	if(plImprimiendo){
            		DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?",
            				"",true,true,true);
            	}else{
            		Salida();
            	}
            }
        });
        imgBT=(ImageButton)findViewById(R.id.imgBt);
        imgBT.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		// Hiding the PDF button stops the PDF flow from being started alongside the
        		// Bluetooth run.
        		imgPDF.setVisibility(View.GONE);
            	plBT=true;
            	// CargaParametros has to run before Hilo, because CargaDatos, inside Hilo, builds
            	// the rows from the header texts and the LIN widths loaded here.
            	CargaParametros(); 
            	new Hilo().execute();
            }
        });
        imgPDF=(ImageButton)findViewById(R.id.imgmail);
        imgPDF.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				plPDF=true;
				// CargaPath sets pcNomFac and pcNomLogo. On success the Bluetooth button is hidden
				// and this button disabled, so the PDF task is not started twice.
				if(CargaPath()){
					imgBT.setVisibility(View.GONE);
					imgPDF.setEnabled(false);
					CargaParametros();
					new Hilo().execute();
				}else{
					AvisoSale("Creacion PDF","ERROR: No puedo crear fichero.","");
				}	
			}
        });
        btnEmail=(Button)findViewById(R.id.btAceptar);
        btnEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// SendEmail opens the mail chooser, and the activity finishes right after without
				// going through Salida.
				SendEmail();
				finish();
			}
		});
        etReceptor = (EditText) findViewById(R.id.etreceptor);
        etAsunto = (EditText) findViewById(R.id.etasunto);
        etMensaje = (EditText) findViewById(R.id.etMensaje);
        
        lyEmail=(LinearLayout)findViewById(R.id.lyEmail);
        // The email panel stays hidden until EnviarEmail shows it after a PDF has been written.
        lyEmail.setVisibility(View.GONE);
        // The licence and SD flag are read before anything else because CargaParametros,
        // CargaDatos and the print tasks branch on pcShLicencia.
        leeParametros();
        if(AbrirBD()){
        	CargaGestores();
        	CargaRetardoBT();
	    	CargaCliente();
			if(CargaGenerales()){
	    		// Assignment inside the test: piAge takes the general record's agent code. With 0,
	    		// or when the agent cannot be loaded, setup stops without a notice and the Epson
	    		// printer object is not created.
	    		if((piAge = oGeneral.getAge())!=0){
	    			if(CargaAgente()){
		  		    	// The Epson printer object is created before the automatic Bluetooth
		  		    	// click, because the Epson sequence needs mPrinter.
		  		    	initializeObject();
		  		    	if(!FrmStart.lshSiPDF){
		  		    		imgBT.performClick();
		  		    	}
	    			}
	    		}
			}else{
				AvisoSale("Inicio ReciboCobro","Error generales","");
			}
      }else{
				AvisoSale("Inicio ReciboCobro","No existe Base de Datos","");
				finish();
      }
	}
	// -----------------------------------
	public void CargaRetardoBT(){
		SharedPreferences prfs=getSharedPreferences("parametros", MODE_PRIVATE);
 		piRetardoBT=prfs.getInt("retardobt", 0);
 		piRetardoBTli=prfs.getInt("retardobtli", 0);
	}
	/**
	 * Loads the LIN column setup, the header texts and the title line for the agent's printer
	 * type, before CargaDatos runs. Type 1 with licence HIE and type 4 take the 40-wide Epson
	 * ticket texts, other type 1 cases the TextosImp texts, and types 2 and 3 the 48-wide ticket
	 * texts. Type 3 building a PDF loads no header texts, and other type values load nothing.
	 * gestorIMP.Acera() ends every branch, and any exception ends in AvisoSale.
	 */
	private void CargaParametros(){
		try{
			if(oAgente.getImpresora()==1){
				if (pcShLicencia.trim().equals("HIE")) {
					CargaParamUSU();
					CargaParamCABEpson();
					CargaParamLIN();
					gestorIMP.Acera();
				}else{
					CargaParamUSU();
					CargaParamCAB();
					CargaParamLIN();
					gestorIMP.Acera();
				}
			}else if((oAgente.getImpresora()==2)||((oAgente.getImpresora()==3)&&(!plPDF))){
				CargaParamUSU();
				CargaParamCAB2();
				CargaParamLIN();
				gestorIMP.Acera();
			}else if((oAgente.getImpresora()==3)&&(plPDF)){
				CargaParamUSU();
				CargaParamLIN();
				gestorIMP.Acera();
			}else if(oAgente.getImpresora()==4) {
    			CargaParamUSU();
    			CargaParamCABEpson();
    			CargaParamLIN();
    			gestorIMP.Acera();
			}
		}catch(Exception e){
	    	AvisoSale("Error cargando ParamCABUSULIN", "", "");
		}
	}
	
	/**
	 * Writes the receipt into TmpImp in three steps (header, body, footer), each step only when
	 * the previous one returned true. Type 1 or any PDF uses the 60-column loaders, or the Epson
	 * loaders with licence HIE. Types 2 and 3 use the 48-column loaders unless plDravalorGrande
	 * selects the 60-column ones, and type 4 uses the Epson loaders. TestOcupa, which computes the
	 * paging, runs after the 60- and 48-column sets but not after the Epson set.
	 */
	private void CargaDatos() {
		try {
			if((oAgente.getImpresora()==1)||(plPDF)){
				if(pcShLicencia.trim().equals("HIE")){
					if(CargaCABEEpson()){
						if(CargaCUERPOEpson()){
							if(!CargaPIEEpson()){
								AvisoSale("Error cargando Pie","","");
							}
						}else{
							AvisoSale("Error cargando Cuerpo","","");
						}
					}else{
						AvisoSale("Error cargando Cabecera","","");
					}
				}else{
					if(CargaCABE1()){
						if(CargaCUERPO1()){
							if(CargaPIE1()){
								TestOcupa();
							}else{
								AvisoSale("Error cargando Pie","","");
							}
						}else{
							AvisoSale("Error cargando Cuerpo","","");
						}
					}else{
						AvisoSale("Error cargando Cabecera","","");
					}
				}
			}else if((oAgente.getImpresora()==2)||(oAgente.getImpresora()==3)){
				if(plDravalorGrande){
					if(CargaCABE1()){
						if(CargaCUERPO1()){
							if(CargaPIE1()){
								TestOcupa();
							}else{
								AvisoSale("Error cargando Pie","","");
							}
						}else{
							AvisoSale("Error cargando Cuerpo","","");
							}
					}else{
						AvisoSale("Error cargando Cabecera","","");
					}
				}else{
					if(CargaCABE2()){
						if(CargaCUERPO2()){
							if(CargaPIE2()){
								TestOcupa();
							}else{
								AvisoSale("Error cargando Pie","","");
							}
						}else{
							AvisoSale("Error cargando Cuerpo","","");
							}
					}else{
						AvisoSale("Error cargando Cabecera","","");
					}
				}
			}else if(oAgente.getImpresora()==4) {
				if(CargaCABEEpson()){
					if(CargaCUERPOEpson()){
						if(!CargaPIEEpson()){
							AvisoSale("Error cargando Pie","","");
						}
					}else{
						AvisoSale("Error cargando Cuerpo","","");
					}
				}else{
					AvisoSale("Error cargando Cabecera","","");				
				}
			}
	  }catch(Exception e){
		    AvisoSale("Error cargando Datos", "", "");
	  }
	}
	/**
	 * Does nothing unless both find and open succeeded. The reader thread starts for every type
	 * except 3, whose tasks use the Dravalor printer classes. Type 1 with licence "HIE" goes through
	 * the Epson SDK like type 4.
	 */
	private void ImpresionBT(){
		// Resets the shared error state, so the print task's onPostExecute judges only what the
		// task itself sets.
		piERROR_CODE=0;
	  	pcERROR_MENS="";
		if(plFind && plOpen){
			if(oAgente.getImpresora()!=3){
				// The reader thread ending through plEmpieza is what dismisses the progress dialog
				// for ImprimiendoBT and ImprimiendoBT2, whose onPostExecute does not dismiss it.
				beginListenForData();
			}
			if(oAgente.getImpresora()==1){
				if(pcShLicencia.trim().equals("HIE")){
					runPrintReceiptSequence();
				}else{
					if (plK419){
						new ImprimiendoBT_1().execute(); //k419
					} else {
						new ImprimiendoBT().execute();
					}
				}
			}else if(oAgente.getImpresora()==2){
					new ImprimiendoBT2().execute();
			}else if(oAgente.getImpresora()==3){
				if(plDravalorGrande){
					new ImprimiendoBT3_1().execute();
				}else{
					new ImprimiendoBT3().execute();
				}
			}else if(oAgente.getImpresora()==4) {
				runPrintReceiptSequence();//Epson
			}
		}
	}
    
// - METODOS PARA IMPRIMIR POR BT EN FORMA ASINCRONA
  
    private boolean findBT(){
    	// Picks the first paired device whose name contains any entry of pcTiposBT. It sets
    	// mmDevice, pcDirEpson, plK419 and plDravalorGrande. For printer type 3 it also connects the
    	// Dravalor port, so openBT is not used for that type. This local shadows the field of the
    	// same name; Hilo stores the result into the field.
    	boolean plFind=false;
 		try{
 			// Each Retardo sleeps piRetardoBT ms. The name loop below sleeps once per list entry
 			// tested, so with the 14 entries and a 100 ms delay, a device that matches nothing
 			// costs 1.4 s.
 			Retardo(piRetardoBT);
 			if(oAgente.getImpresora()==3){
 				bluetoothPort=BluetoothPort.getInstance();
 			}
 			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
 			if (mBluetoothAdapter == null) {
 				piERROR_CODE=1;
			  	pcERROR_MENS="No bluetooth adapter available";
 			}else{
	 			if (!mBluetoothAdapter.isEnabled()) {
	 				// The enable request is only started here. The code does not wait for the
	 				// user's answer and goes straight on to read the bonded devices.
	 				Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	 				startActivityForResult(enableBluetooth, 0);
	 			}
	 			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
	 			Retardo(piRetardoBT);
	 			if(pairedDevices.size() > 0) {
	 				for(BluetoothDevice device : pairedDevices){
	 					if(!plFind){
	 						for(int i=0; i<pcTiposBT.length;i++){
	 							Retardo(piRetardoBT);
	 							String pcLeido = pcTiposBT[i];
	 							// Substring match on the device name. A null name throws a
	 							// NullPointerException, which is caught below with code 3, and
	 							// findBT then returns false.
	 							if(device.getName().indexOf(pcLeido)!=-1){
	 								mmDevice = device;
	 								// The hardware address forms the "BT:" target for the Epson connect call.
	 								pcDirEpson="BT:" + device.getAddress();
	 								// The K419 flag is tested against the full device name, not
	 								// against the list entry that matched, so the flag does not
	 								// depend on which entry matched first.
	 								if(device.getName().indexOf("K419_6688")!=-1){
	 			                    	plK419=true;
	 								}else{
	 									plK419=false;
	 								}
	 								if(oAgente.getImpresora()==3){
	 									if(device.getName().indexOf("SW_")!=-1){
	 				                    	plDravalorGrande=true;
	 									}else{
	 										plDravalorGrande=false;
	 									}								
	 									// For type 3 the Dravalor port connects here, which is why
	 									// Hilo skips openBT for that type and treats the
	 									// connection as open.
	 									bluetoothPort.connect(mmDevice);
	 								}
	 								plFind=true;
	 								break;
	 							}
	 						}
	 					}
	 				}
	 				// When findBT returns false, Hilo replaces both this code and this message
	 				// with code 4 and its own text.
	 				if(!plFind){
	 					piERROR_CODE=2;
	  					pcERROR_MENS="Modelos (BT-PTR/BT-200/BT230) no encontrados";
	 				}
	 				// For type 3 the Dravalor request thread starts whenever paired devices exist,
	 				// whether or not one matched.
	 				if(oAgente.getImpresora()==3){
						// For type 3 this thread starts whenever paired devices exist, whether or
						// not one matched.
						RequestHandler rh = new RequestHandler();
					    hThread = new Thread(rh);
					    hThread.start();
					}
	 			}
 			}
 		}catch(NullPointerException n){
 			piERROR_CODE=3;
  			pcERROR_MENS="Buscando Dispositivo "+ n.getMessage();
 		}catch(Exception e){
 			piERROR_CODE=4;
  			pcERROR_MENS="Buscando Dispositivo "+ e.getMessage();
 		}
 		return plFind;
    }
    
    /**
     * Opens an RFCOMM connection to mmDevice and takes its two streams. A previous socket is
     * closed first, and a failed connect is tried once more with a fresh socket. If the retry also
     * fails, only pcERROR_MENS is set and false is returned; Hilo then overwrites that message
     * with code 3 and its own text.
     */
    private boolean openBT(){
    	boolean plOpen=false;
 		try {
 			Retardo(piRetardoBT);
 			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
 			try {
 				// An exception while creating the socket is ignored. If mmSocket ends up null, the
 				// isConnected call below throws and lands in the NullPointerException handler with
 				// code 5.
 				if (mmSocket != null) { mmSocket.close(); }
 				mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
 			} catch (Exception e) {
			}
 			Retardo(piRetardoBT);
 			if(mmSocket.isConnected()) {
 				mmSocket.close();
 			}
 			try {
 				// The streams are taken only after connect succeeds. The print tasks and the
 				// reader thread write to and read from these fields.
 				mmSocket.connect();
 				mmOutputStream=mmSocket.getOutputStream();
 				mmInputStream=mmSocket.getInputStream();
 			} catch (IOException ioe) {
 				try{
 					mmSocket.close();
 					mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
 					mmSocket.connect();
 					mmOutputStream=mmSocket.getOutputStream();
 					mmInputStream=mmSocket.getInputStream();
 				} catch (Exception ex) {
 					// The message quotes the first connect failure, not the failure of the retry.
 					pcERROR_MENS="Abriendo Dispositivo "+ ioe.getMessage();
 	    			return plOpen=false;
 				}
			}
 			plOpen=true;
 		}catch(NullPointerException n){
 			piERROR_CODE=5;
  			pcERROR_MENS="Abriendo Dispositivo "+ n.getMessage();
 		}catch(Exception e){
 			piERROR_CODE=6;
  			pcERROR_MENS="Abriendo Dispositivo "+ e.getMessage();
 		}
 		return plOpen;
    }
    
    /**
     * Sets stopWorker first so the reader thread leaves its loop, then closes output, input and
     * socket in that order. A failure on one of them skips the ones after it and is only printed
     * to the log.
     */
    void closeBT() throws IOException{
 		try{
 			stopWorker = true;
 			mmOutputStream.close();
 			mmInputStream.close();
 			mmSocket.close();
 		}catch(NullPointerException n){
    		n.printStackTrace();
 		}catch(Exception e){
    		e.printStackTrace();
    	}    	
    }

 	/**
 	 * Writes ESC '-' 1; pSUBRANO below writes ESC '-' 0. ImprimiendoBT and ImprimiendoBT2 put 's'
 	 * rows between the two, so the setting is switched off again after one row.
 	 */
 	public void pSUBRASI() throws IOException{
 		mmOutputStream.write(0x1B); //ESC
 		mmOutputStream.write(0x2D); //-
 		mmOutputStream.write(1);//1 si (0 no)
 	}
 	
 	public void pSUBRANO() throws IOException{
		mmOutputStream.write(0x1B); //ESC
		mmOutputStream.write(0x2D); //-
 		mmOutputStream.write(0);    //0 no (1 si)
 	}

 	/**
 	 * Single control byte that ImprimiendoBT and ImprimiendoBT2 write before a 'd' row; pDOBLENO
 	 * writes the byte that follows the row.
 	 */
 	public void pDOBLESI() throws IOException{
 		mmOutputStream.write(0x0E);
 	}
 	
 	public void pDOBLENO() throws IOException{
 		mmOutputStream.write(0x14);
 	}
 	
 	/**
 	 * Writes ESC 'a' and then the count as one byte. OutputStream.write(int) keeps only the low 8
 	 * bits, so 256 would go out as 0. ImprimiendoBT uses it to fill the gap before the footer.
 	 */
 	public void pSALTA(int iSaltos) throws IOException{
 		mmOutputStream.write(0x1B); //ESC
 		mmOutputStream.write(0x61);	//a
		mmOutputStream.write((char) iSaltos);
 	}
 	
 	/**
 	 * Sends the count minus one with the same ESC 'a' command, then a line of 60 spaces and a
 	 * newline, so the space line provides the missing one. For 5 it sends 4 and one blank line.
 	 */
 	public void pSALTAFINAL(int iSaltos) throws IOException{
		mmOutputStream.write(0x1B); //ESC
		mmOutputStream.write(0x61);	//a
		int iFalta = iSaltos - 1;
		mmOutputStream.write((char) iFalta);
		String pcSalta=MdShared.Repite(" ", 60) + "\n";
		mmOutputStream.write(pcSalta.getBytes());
 	}
 		 	
 	/**
 	 * Sleeps the calling thread. The empty catch ignores an interruption and the exception
 	 * Thread.sleep throws for a negative value; 0 returns at once.
 	 */
 	public void Retardo(int piRetardo){
 		try{
 			Thread.sleep(piRetardo);
 		}catch(Exception e){}
 	}
     
	/**
	 * Starts a thread that polls mmInputStream for bytes sent back by the printer. new Handler()
	 * binds to the calling thread's Looper; ImpresionBT calls this from Hilo.onPostExecute on the
	 * UI thread.
	 */
	void beginListenForData(){
		try {
		    final Handler handlerL = new Handler(); 
			final byte delimiter = 10; //This is the ASCII code for a newline character
		    stopWorker = false;
		    plEmpieza = false;
			readBufferPosition = 0;
			readBuffer = new byte[1024];
			workerThread = new Thread(new Runnable(){
				public void run(){                
					while(!Thread.currentThread().isInterrupted() && !stopWorker){
						try{
							// available() lets the loop poll without blocking, so stopWorker and
							// the plEmpieza test are checked between reads.
							int bytesAvailable = mmInputStream.available();                        
							if(bytesAvailable > 0){
								byte[] packetBytes = new byte[bytesAvailable];
								mmInputStream.read(packetBytes);
								for(int i=0;i<bytesAvailable;i++){
									byte b = packetBytes[i];
									// A newline byte closes a line: the bytes collected so far are
									// copied into encodedBytes and the position goes back to 0.
									// Any other byte is appended to readBuffer.
									if(b == delimiter){
										byte[] encodedBytes = new byte[readBufferPosition];
										System.arraycopy(readBuffer, 0,	encodedBytes, 0,encodedBytes.length);
										readBufferPosition = 0;
										handlerL.post(new Runnable(){
											public void run(){}
										});
									}else{
										readBuffer[readBufferPosition++] = b;
									}
								}
							}else{
								// No input waiting after a print task has set plEmpieza is treated
								// as the end of the job: the loop stops, the output is flushed and
								// the progress dialog is dismissed.
								if(plEmpieza){
									stopWorker=true;
									mmOutputStream.flush();
									progress.dismiss();
								}
							}
						
						}catch (IOException ex){
							// A read failure stops the loop; it is not reported.
							stopWorker = true;
						}
					}
				}
			});
			workerThread.start();
		}catch(NullPointerException n){
    		n.printStackTrace();
 		}catch(Exception e){
    		e.printStackTrace();
    	}
	}
  	
	/**
	 * Makes text printable on the Bluetooth printers: '¥' becomes 'N', vowels with grave or acute
	 * accents lose the accent, and an apostrophe becomes '.'. Example: "José D'Ávila" becomes
	 * "Jose D.Avila". Other characters pass through unchanged, so ñ, ü and ç are kept.
	 */
	private String Filtro(String pcStrogi){
		String pcStrdes="";
		String pcStrFin="";
		String pcStrEsp=""; 
		for (int i=0;i< pcStrogi.length();i++){
			if (pcStrogi.charAt(i) == '¥'){
				pcStrdes=pcStrdes+"N";
			}else{
				pcStrdes=pcStrdes+pcStrogi.substring(i,i+1);
			}
		}
		// Second pass over the text, one character at a time. trim() turns a single space into "",
		// which matches no rule, so pcStrEsp stays empty and the space is copied as it was.
		for (int i=0;i<  pcStrdes.length();i++){
			pcStrEsp = "";                
			String pcStrAux =  pcStrdes.substring(i,i+1);
			if (pcStrAux.trim().equals("á") || pcStrAux.trim().equals("à")){
				pcStrEsp = "a"; 
		    }
			if (pcStrAux.trim().equals("é") || pcStrAux.trim().equals("è")){
				pcStrEsp = "e";
		    }
			if (pcStrAux.trim().equals("í") || pcStrAux.trim().equals("ì")){
				pcStrEsp = "i";
		    }
			if (pcStrAux.trim().equals("ó") || pcStrAux.trim().equals("ò")){
				pcStrEsp = "o";                 	
		    }
			if (pcStrAux.trim().equals("ú") || pcStrAux.trim().equals("ù")){
				pcStrEsp = "u";
		    }
			// -
			if (pcStrAux.trim().equals("Á") || pcStrAux.trim().equals("À")){
				pcStrEsp = "A";
		    }
			if (pcStrAux.trim().equals("É") || pcStrAux.trim().equals("È")){
				pcStrEsp = "E";
		    }
			if (pcStrAux.trim().equals("Í") || pcStrAux.trim().equals("Ì")){
				pcStrEsp = "I";
		    }
			if (pcStrAux.trim().equals("Ó") || pcStrAux.trim().equals("Ò")){
				pcStrEsp = "O";                 	
		    }
			if (pcStrAux.trim().equals("Ú") || pcStrAux.trim().equals("Ù")){
				pcStrEsp = "U";
		    }
			if (pcStrAux.trim().equals("'")){
				pcStrEsp = ".";
		    }
			// A character that matched no rule leaves pcStrEsp empty and is copied unchanged.
			if(!pcStrEsp.trim().equals("")){
				pcStrFin=pcStrFin+pcStrEsp;
			}else{
				pcStrFin=pcStrFin+pcStrAux;
			}
		}
		return pcStrFin;
	}
   
/**
 * Shows the email panel and fills it. The recipient is column 3 of the last CLIMAIL row for this
 * client code and DE, the subject adds the fiscal name from GENERAL row 1, and the body is fixed
 * text. With no matching CLIMAIL row the recipient stays empty and the user has to type it.
 */
private void EnviarEmail(){
	lyEmail.setVisibility(View.VISIBLE);
	String pcAnswer = "";
	String pcNomFis = "";
	// The client code is bound as a query parameter, while piDE, an int, is concatenated into the
	// SQL.
	String sql ="SELECT * From CLIMAIL where fcEMCod = ? AND fiEMDE = "+ piDE;
    Cursor cursor=db.rawQuery(sql,new String[]{String.valueOf(pcCodCli)});
	if (cursor.moveToFirst()){
		do{
			pcAnswer = cursor.getString(3);
        }while(cursor.moveToNext());	
	}
	cursor.close();
	// -
	sql ="SELECT fcGenNomFiscal From GENERAL WHERE fiGenCod = 1";
    cursor=db.rawQuery(sql,null);
	if (cursor.moveToFirst()){
		do{
			pcNomFis = cursor.getString(0);
        }while(cursor.moveToNext());	
	}
	cursor.close();
	// -
	etReceptor.setText(pcAnswer.trim());
    etAsunto.setText("Recibo de Cobro "+pcNomFis.trim());
    etMensaje.setText("Documento contenido en fichero adjunto.");	
}
  	
  	/**
  	 * Builds a send intent with the recipient, subject, body and the PDF at pcNomFac as a content
  	 * URI from FileProvider. FLAG_GRANT_READ_URI_PERMISSION lets the chosen mail app read the
  	 * file. The authority "quaritix.app.provider" has to match the provider declared for the app.
  	 * With no mail app installed, a toast is shown instead.
  	 */
  	protected void SendEmail() {
  		String [] recipients={etReceptor.getText().toString()};
  		Intent email = new Intent(android.content.Intent.ACTION_SEND, Uri.parse("mailto:")); 
  		email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
  		email.setType("message/rfc822");
  		email.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
  		email.putExtra(android.content.Intent.EXTRA_SUBJECT, etAsunto.getText().toString());
  		email.putExtra(android.content.Intent.EXTRA_TEXT, etMensaje.getText().toString());
  		// - PARA PDF
  		Uri uri = FileProvider.getUriForFile(FrmImpriPendCobro.this, "quaritix.app.provider", new File(pcNomFac));
    		email.putExtra(Intent.EXTRA_STREAM, uri);
  		try {
  			startActivity(Intent.createChooser(email, "Seleccione gestor email ..."));
  		} catch (ActivityNotFoundException ex){
  			Toast.makeText(this,"No hay ningun gestor email instalado.", Toast.LENGTH_LONG).show();
  		}
  	}
  
	/**
	 * Page header of the PDF: a two-column table with the document box on the left and the client
	 * box on the right, the agent line with the page number across both columns, then the column
	 * titles across both columns.
	 */
	private Element CABPDF(int pageNumber){
	    PdfPTable cabTable=new PdfPTable(2);
	    cabTable.setWidthPercentage(100.0f);
       	PdfPCell defaultCell=cabTable.getDefaultCell();
	    defaultCell.setBorderWidth(0.5f);
	    // - TIPO DOCUMENTO --------
	    Element TIPDOCpar=TipoDocu();
	    PdfPCell TIPDOCcell =createCell(1,1);
	    TIPDOCcell.addElement(TIPDOCpar);
	    cabTable.addCell(TIPDOCcell);
	    // - DATOS CLIENTE ---------
	    Element CLIpar=DatosCli();
	    PdfPCell CLIcell=createCell(1,1);
	    CLIcell.addElement(CLIpar);
	    cabTable.addCell(CLIcell);
	    //-----------------
	    Element AGEpar=Agente(pageNumber);
	    // createCell(2,1) spans both columns, so the agent line runs under both boxes.
	    PdfPCell AGEcell=createCell(2,1);
	    AGEcell.addElement(AGEpar);
	    cabTable.addCell(AGEcell);
	    //-----------------
	    PdfPTable tituTable=(PdfPTable)TituLin();
	    // The title table is wrapped in a cell spanning both columns, so its five columns line up
	    // with the LINEAPDF rows added under the header.
	    PdfPCell cellTitu=new PdfPCell(tituTable);
	    cellTitu.setColspan(2);
	    cellTitu.setBorderWidth(0.3f);
	    cabTable.addCell(cellTitu);
	    //----------
	    return cabTable;
    }
  
	/**
	 * One borderless row of five cells. Relative widths 35, 12, 12, 12, 12 give the document text
	 * 35/83, about 42 %, of the page width; the four amounts are right-aligned.
	 */
	private Element LINEAPDF(String DOCU,String IMPTE,String COBTE,
							 String EFETE,String PENTE){
		PdfPTable lineTable=new PdfPTable(new float[]{35,12,12,12,12});
	    lineTable.setWidthPercentage(100.0f);
	   	// - DOCUMENTO -------------------
		PdfPCell DOCcell =new PdfPCell(new Paragraph(DOCU,arial));
      	DOCcell.setBorderWidth(0f);
      	DOCcell.setBorderWidthLeft(0f);
      	DOCcell.setBorderWidthRight(0f);
      	DOCcell.setBorderWidthTop(0f);
      	DOCcell.setBorderWidthBottom(0f);
	    DOCcell.setHorizontalAlignment(Element.ALIGN_LEFT);      	
      	lineTable.addCell(DOCcell);
	    // - IMPORTE --------------------
      	PdfPCell IMPcell=new PdfPCell(new Paragraph(IMPTE,arial));
      	IMPcell.setBorderWidth(0f);
      	IMPcell.setBorderWidthLeft(0f);
      	IMPcell.setBorderWidthRight(0f);
      	IMPcell.setBorderWidthTop(0f);
      	IMPcell.setBorderWidthBottom(0f);
	    IMPcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    lineTable.addCell(IMPcell);
	    // - COBRADO  --------------------
		PdfPCell COBcell =new PdfPCell(new Paragraph(COBTE,arial));
      	COBcell.setBorderWidth(0f);
      	COBcell.setBorderWidthLeft(0f);
      	COBcell.setBorderWidthRight(0f);
      	COBcell.setBorderWidthTop(0f);
      	COBcell.setBorderWidthBottom(0f);
	    COBcell.setHorizontalAlignment(Element.ALIGN_RIGHT);      	
      	lineTable.addCell(COBcell);
	    // - EFECTIVO  --------------------
		PdfPCell EFEcell =new PdfPCell(new Paragraph(EFETE,arial));
      	EFEcell.setBorderWidth(0f);
      	EFEcell.setBorderWidthLeft(0f);
      	EFEcell.setBorderWidthRight(0f);
      	EFEcell.setBorderWidthTop(0f);
      	EFEcell.setBorderWidthBottom(0f);
	    EFEcell.setHorizontalAlignment(Element.ALIGN_RIGHT);      	
      	lineTable.addCell(EFEcell);
	    // - PENDIENTE  --------------------
		PdfPCell PENcell =new PdfPCell(new Paragraph(PENTE,arial));
      	PENcell.setBorderWidth(0f);
      	PENcell.setBorderWidthLeft(0f);
      	PENcell.setBorderWidthRight(0f);
      	PENcell.setBorderWidthTop(0f);
      	PENcell.setBorderWidthBottom(0f);
	    PENcell.setHorizontalAlignment(Element.ALIGN_RIGHT);      	
      	lineTable.addCell(PENcell);
      	return lineTable;
    }

	/**
	 * Grey "Tipo documento" label over a 72-point box holding the title in the 20-point font, two
	 * empty lines, and the current date and time from getFechaActual and getHoraActual.
	 */
	private Element TipoDocu(){
	    PdfPTable TableDocu=new PdfPTable(1);
	    TableDocu.setWidthPercentage(100.0f);
		// - TIPO DOCUMENTO --------
	    PdfPCell cellTipDoc=new PdfPCell(new Paragraph("Tipo documento",arialSmall));
	    cellTipDoc.setPadding(2.0f);
	    cellTipDoc.setGrayFill(0.85f);
	    cellTipDoc.setBorderWidth(0.3f);
	    TableDocu.addCell(cellTipDoc);
	    // -
	    PdfPCell cellTipDocu=new PdfPCell();
	    cellTipDocu.setBorderWidth(0.3f);
	    cellTipDocu.setFixedHeight(72f);
	    //
	    String Declaracion="Fecha:    "+getFechaActual()+" "+getHoraActual();
	    //
	    Paragraph  paraTiDoc = new Paragraph();
	    paraTiDoc.add(new Phrase("Recibo de cobro"+"\n",arial20));
	    paraTiDoc.add(new Phrase(""+"\n",arial));
	    paraTiDoc.add(new Phrase(""+"\n",arial));
	    paraTiDoc.add(new Phrase(Declaracion+"\n",arial));
	    // -
	    cellTipDocu.addElement(paraTiDoc);
	    TableDocu.addCell(cellTipDocu);
	    return TableDocu;
	}

 	/**
 	 * Client box, 137 points high. It holds the fiscal name in the large font, then the commercial
 	 * name, address, postcode with town and phone, province, and CIF with code/DE. DE is formatted
 	 * "%3d", so 5 prints as "  5".
 	 */
 	private Element DatosCli(){	
	    PdfPTable TableCli=new PdfPTable(1);
	    TableCli.setWidthPercentage(100.0f);
		// - DATOS CLIENTE --------
	    PdfPCell cellTipClie=new PdfPCell(new Paragraph("Datos cliente",arialSmall));
	    cellTipClie.setPadding(2.0f);
	    cellTipClie.setGrayFill(0.85f);
	    cellTipClie.setBorderWidth(0.3f);
	    TableCli.addCell(cellTipClie);
	    //
	    PdfPCell cellDatCli=new PdfPCell();
	    cellDatCli.setBorderWidth(0.3f);
	    cellDatCli.setFixedHeight(137f);
	    //
	    String NombreGue = oCliente.getNomFis();
	    String NombreCli = oCliente.getNomCom();
	    String DirCli =( oCliente.getSigla().trim() + " " + 
						 oCliente.getDomicilio().trim()    +"," +
						 oCliente.getNumero());
	    String ProvCli =oCliente.getProvincia();
	    String PoblaCli=(oCliente.getCodPos()+" "+oCliente.getPoblacion()+"   Tlf:"+oCliente.getTelefono1());
	    String DatosCli = (oCliente.getCif()+ "          " +oCliente.getCodigo().trim()+ "/"+String.format(Locale.getDefault(),"%3d",oCliente.getDE()));
	    //
	    Paragraph  paraCli = new Paragraph();
	    paraCli.add(new Phrase(NombreGue+"\n",arial20));
	    paraCli.add(new Phrase(NombreCli+"\n",arial));
	    paraCli.add(new Phrase(DirCli+"\n",arial));
	    paraCli.add(new Phrase(PoblaCli+"\n",arial));
	    paraCli.add(new Phrase(ProvCli+"\n",arial));
	    paraCli.add(new Phrase(DatosCli+"\n",arial));
	    // -
	    cellDatCli.addElement(paraCli);
	    TableCli.addCell(cellDatCli);
	    return TableCli;
 	}
  	
 	/**
 	 * Agent line of the header: agent code in "%3d" and name, passed through MdShared.RPAD with
 	 * width 193, followed by "Página:" and the page number in "%3d". The cell has a fixed height
 	 * of 16 and the paragraph a leading of 9.
 	 */
 	private Element Agente(int pageNumber){	
	    PdfPTable TableTra=new PdfPTable(1);
	    TableTra.setWidthPercentage(100.0f);
		// - AGENTE Y PAGINA --------
	    PdfPCell cellTras=new PdfPCell();
	    cellTras.setPadding(2.0f);
	    cellTras.setBorderWidth(0.0f);
	    cellTras.setFixedHeight(16f);
	    //
	    String pcPie1 = MdShared.RPAD((String.format(Locale.getDefault(),"%3d",oAgente.getCodigo())+
	     	   	  					   " - "+oAgente.getNom()),193);
	    String pcPie2 = "Página: "+String.format(Locale.getDefault(),"%3d",pageNumber);
	    Paragraph  paraTras = new Paragraph(pcPie1+pcPie2,arial);
	    paraTras.setLeading(9f);
	    cellTras.addElement(paraTras);
	    TableTra.addCell(cellTras);
	    //----------
	    return TableTra;
 	}
  	
  	/**
  	 * Column titles in the same 35, 12, 12, 12, 12 proportions as LINEAPDF, so each title sits
  	 * over its column; grey fill and bottom alignment set them apart from the rows.
  	 */
  	private Element TituLin(){
  		//relative column widths in proportion - 5 columns
	    PdfPTable lineTable=new PdfPTable(new float[]{35,12,12,12,12});
	    lineTable.setWidthPercentage(100.0f);
	   	// - DOCUMENTO -------------------
	    PdfPCell DOCcell =new PdfPCell(new Paragraph(" Documento",arialSmall));
	    DOCcell.setPadding(2.0f);
	    DOCcell.setBorderWidth(0.3f);
	    DOCcell.setGrayFill(0.85f);
	    DOCcell.setVerticalAlignment (Element.ALIGN_BOTTOM);
	    DOCcell.setHorizontalAlignment(Element.ALIGN_LEFT);      	
	  	lineTable.addCell(DOCcell);
	   	// - IMPORTE -------------------
	    PdfPCell IMPcell =new PdfPCell(new Paragraph(" Importe",arialSmall));
	    IMPcell.setPadding(2.0f);
	    IMPcell.setBorderWidth(0.3f);
	    IMPcell.setGrayFill(0.85f);
	    IMPcell.setVerticalAlignment (Element.ALIGN_BOTTOM);
	    IMPcell.setHorizontalAlignment(Element.ALIGN_RIGHT);      	
	  	lineTable.addCell(IMPcell);
	   	// - COBRADO -------------------
	    PdfPCell COBcell =new PdfPCell(new Paragraph(" Cobrado",arialSmall));
	    COBcell.setPadding(2.0f);
	    COBcell.setBorderWidth(0.3f);
	    COBcell.setGrayFill(0.85f);
	    COBcell.setVerticalAlignment (Element.ALIGN_BOTTOM);
	    COBcell.setHorizontalAlignment(Element.ALIGN_RIGHT);      	
	  	lineTable.addCell(COBcell);
	   	// - EFECTIVO -------------------
	    PdfPCell EFEcell =new PdfPCell(new Paragraph(" Efectivo",arialSmall));
	    EFEcell.setPadding(2.0f);
	    EFEcell.setBorderWidth(0.3f);
	    EFEcell.setGrayFill(0.85f);
	    EFEcell.setVerticalAlignment (Element.ALIGN_BOTTOM);
	    EFEcell.setHorizontalAlignment(Element.ALIGN_RIGHT);      	
	  	lineTable.addCell(EFEcell);
	   	// - PENDIENTE -------------------
	    PdfPCell PENcell =new PdfPCell(new Paragraph(" Pendiente",arialSmall));
	    PENcell.setPadding(2.0f);
	    PENcell.setBorderWidth(0.3f);
	    PENcell.setGrayFill(0.85f);
	    PENcell.setVerticalAlignment (Element.ALIGN_BOTTOM);
	    PENcell.setHorizontalAlignment(Element.ALIGN_RIGHT);      	
	  	lineTable.addCell(PENcell);
	  	return lineTable;
  	}
  	
  /**
   * Empty cell with no padding and a 0.3 border, spanning the given columns and rows; CABPDF adds
   * the content.
   */
  private PdfPCell createCell(int colspan,int rowspan){
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0.0f);
        cell.setBorderWidth(0.3f);
        cell.setColspan(colspan);
        cell.setRowspan(rowspan);
        return cell;
    }
  
  /**
   * Builds pcNomFac as <app external files>/MiBaseDeDatos/ReciboCobro-yyyy_MM_dd.pdf and pcNomLogo
   * in the same folder, creating the folder when it is missing. Two PDFs made on the same day
   * share a name, and CreandoPDF's FileOutputStream replaces the earlier file. Returns false only
   * when building the paths throws.
   */
  private boolean CargaPath(){
	  boolean plRet=false;
	  pcNomFichero.trim();
	  String nombreArchivo = "";
  		try { 
  			SimpleDateFormat fh = new SimpleDateFormat("yyyy_MM_dd");
  			Date resultdate = new Date();
  			nombreArchivo = pcNomFichero.trim()+ "-" +
  	  						fh.format(resultdate);
  		} catch (Exception e){
  			// If formatting the date throws, the file name is the base name alone.
  			nombreArchivo = pcNomFichero.trim();}
	  	try{ 
	  		File dbRutaAbsoluta = new File(getExternalFilesDir(null)+"/MiBaseDeDatos/");
	  		if (!dbRutaAbsoluta.exists()){
	  			System.out.println("creando directorio: " + "MiBaseDeDatos");
	  			dbRutaAbsoluta.mkdirs();
	  		}
	  		pcNomFac = dbRutaAbsoluta.getAbsolutePath()+"/"+nombreArchivo+".pdf";
	  		pcNomLogo = dbRutaAbsoluta.getAbsolutePath()+"/logo.jpg";
	  		plRet=true;
	  	} catch (Exception e){
	    }
		return plRet;
  }

// -------------------
 	private boolean CargaCABE1(){
        // 60-column header rows for TmpImp. C1 to C5 come from the non-blank header texts, C6 is
        // the date line and C7 the title centred as 22 + 15 + 23 = 60 characters. D1 to D6 hold
        // client and agent data, and F7 the column titles. Rows with condition "s" are the ones
        // the print tasks underline or follow with a dash line. Any exception returns false.
        boolean plCargada=false;
        // - VOLCADO GRANDE	
 		try{
 			if (!pcTXTCAB1.trim().equals("")){
 				gestorIMP.GrabaTmp("C",1,"",pcTXTCAB1,"","","","","",
									"","","","",0);
 			}
 			if (!pcTXTCAB2.trim().equals("")){
 				gestorIMP.GrabaTmp("C",2,"",pcTXTCAB2,"","","","","",
									"","","","",0);
 			}
 			if (!pcTXTCAB3.trim().equals("")){
 				gestorIMP.GrabaTmp("C",3,"",pcTXTCAB3,"","","","","",
									"","","","",0);
 			}
 			if (!pcTXTCAB4.trim().equals("")){
 				gestorIMP.GrabaTmp("C",4,"",pcTXTCAB4,"","","","","",
									"","","","",0);
 			}
 			if (!pcTXTCAB5.trim().equals("")){
 				gestorIMP.GrabaTmp("C",5,"",pcTXTCAB5,"","","","","",
									"","","","",0);
 			}
 			// Licences CML, CGM and BRR add two more C5 rows of 60 spaces, which print as blank
 			// lines before the date; they share line number 5 with the fifth header text.
 			if(pcShLicencia.trim().equals("CML")||
 		       pcShLicencia.trim().equals("CGM")||
 		       pcShLicencia.trim().equals("BRR")){
  				gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ",60),
								   "","","","","","","","","",
								   0);	
  				gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ",60),
		   						   "","","","","","","","","",
		   						   0);	
  			}
  			
 	 		// The date line goes through MdShared.LPAD with width 60 and is marked "s".
 	 		String prtFecha =MdShared.LPAD("Fecha :"+getFechaActual()+" "
							 +getHoraActual(),60);
 	 		gestorIMP.GrabaTmp("C",6,"s",prtFecha,"","","","","","",
							   "","","",0);
 	  	    String pcWDOC =MdShared.Repite(" ",22)+
						   "RECIBO DE COBRO"+
						   MdShared.Repite(" ",23);
 			gestorIMP.GrabaTmp("C",7,"s",pcWDOC,"","","","","","",
							   "","","",0);
 			// Client texts pass through Filtro so accented characters reach the printer as plain
 			// letters; the phone, number, CIF and postcode are used as they are.
 			String pcEnTmp =Filtro(oCliente.getNomFis());
 			gestorIMP.GrabaTmp("D",1,"",pcEnTmp,"","","","","","",
							    "","","",0);
 			String DirCli =(oCliente.getSigla().trim()+" "+
 	  					    Filtro(oCliente.getDomicilio()).trim()+","+
 					  	    oCliente.getNumero());
 			gestorIMP.GrabaTmp("D",2,"",DirCli,"","","","","","",
							    "","","",0);
  		    String PoblaCli=(oCliente.getCodPos()+" "+
 	  	    			     Filtro(oCliente.getPoblacion())+"   Tlf:"+
 	  	    			     oCliente.getTelefono1());
 			gestorIMP.GrabaTmp("D",3,"",PoblaCli,"","","","","","",
							    "","","",0);	
  			// Example: code "123" with DE 5 gives "     123/005", which is trimmed to "123/005" in
  			// the province line. With DE 0 only the code is shown.
  			String codCli="     "+oCliente.getCodigo();
  			if(piDE!=0){
  				codCli=codCli+"/"+String.format(Locale.getDefault(),"%03d",piDE);
  			}
  			String pcProv =(Filtro(oCliente.getProvincia())+" Cod:"+
  					        codCli.trim()+"  CIF:"+oCliente.getCif());
 			gestorIMP.GrabaTmp("D",4,"",pcProv,"","","","","","",
							    "","","",0);
	 		// The commercial name goes through RPAD with width 40 after 20 spaces, and its row is
	 		// marked "s".
	 		String pcProAux = MdShared.RPAD(oCliente.getNomCom(),40);
	 		pcProAux = MdShared.Repite(" ", 20)+pcProAux;
	 		gestorIMP.GrabaTmp("D",5,"s",pcProAux,"","","","","","",
							    "","","",0);
 			String pcWtoda =(MdShared.RPAD("Agente "+
 	 	   			    	 String.format(Locale.getDefault(),"%03d",oAgente.getCodigo())+" "+ 
 	 	   			    	 Filtro(oAgente.getNom().trim()),60));
 			gestorIMP.GrabaTmp("D",6,"s",pcWtoda,"","","","","","",
							    "","","",0);

		 	//------------
 			String pcWLIN="        DOCUMENTO            IMPORTE    COBRADO  PENDIENTE  ";
			// The column titles are stored as type F, so they sort after the C and D rows; the
			// print queries order by type and then by line number.
			gestorIMP.GrabaTmp("F",7,"s",pcWLIN,"","","","","","",
    				           "","","",0);
//--------------- VOLCADO GRANDE ----------
 			 plCargada=true;
 		}catch(Exception e){
 	 	}
 		return plCargada;
 	}
 	
 	private boolean CargaCABE2(){
 		// Same rows as CargaCABE1 for 48-column printers. Each client line is cut to 46
 		// characters, passed to RPAD with 46 and framed by a space on each side; a 50-character
 		// fiscal name keeps its first 46. The title is 16 + 15 + 17 = 48 characters. The extra
 		// blank rows for CML, CGM and BRR are not written here.
 		boolean plCargada=false;
 		try{

//--------------- VOLCADO PEQUEÑO ----------
 			if (!pcTXTCAB1.trim().equals("")){
 				gestorIMP.GrabaTmp("C",1,"",pcTXTCAB1,"","","","","",
									"","","","",0);
 			}
 			if (!pcTXTCAB2.trim().equals("")){
 				gestorIMP.GrabaTmp("C",2,"",pcTXTCAB2,"","","","","",
									"","","","",0);
 			}
 			if (!pcTXTCAB3.trim().equals("")){
 				gestorIMP.GrabaTmp("C",3,"",pcTXTCAB3,"","","","","",
									"","","","",0);
 			}
 			if (!pcTXTCAB4.trim().equals("")){
 				gestorIMP.GrabaTmp("C",4,"",pcTXTCAB4,"","","","","",
									"","","","",0);
 			}
 			if (!pcTXTCAB5.trim().equals("")){
 				gestorIMP.GrabaTmp("C",5,"",pcTXTCAB5,"","","","","",
									"","","","",0);
 			}
	 		// LPAD with width 47 plus a trailing space gives the 48-column width.
	 		String pcTIT =MdShared.LPAD("Fecha :"+getFechaActual()+" "
	 	   							+getHoraActual(),47)+" ";
	 		gestorIMP.GrabaTmp("C",6,"s",pcTIT,"","","","","","",
							   "","","",0);    
	   	    String pcWDOC =MdShared.Repite(" ",16)+
	   			"RECIBO DE COBRO"+
	   			MdShared.Repite(" ",17);
			gestorIMP.GrabaTmp("C",7,"s",pcWDOC,"","","","","","",
							   "","","",0);
			String pcEnTmp =Filtro(oCliente.getNomFis());
            if (pcEnTmp.length()>46){
            	pcEnTmp = pcEnTmp.substring(0, 46);
            }
            pcEnTmp = " "+MdShared.RPAD(pcEnTmp,46)+" ";
 			gestorIMP.GrabaTmp("D",1,"",pcEnTmp,"","","","","","",
								"","","",0);
 			String DirCli =(oCliente.getSigla().trim()+" "+
 	  					    Filtro(oCliente.getDomicilio()).trim()+","+
 					  		oCliente.getNumero());
            if (DirCli.length()>46){
            	DirCli = DirCli.substring(0, 46);
            }
            DirCli = " "+MdShared.RPAD(DirCli,46)+" ";
 			gestorIMP.GrabaTmp("D",2,"",DirCli,"","","","","","",
								"","","",0);
		    String PoblaCli=(oCliente.getCodPos()+" "+
						     Filtro(oCliente.getPoblacion())+"   Tlf:"+
						     oCliente.getTelefono1());
            if (PoblaCli.length()>46){
            	PoblaCli = PoblaCli.substring(0, 46);
            }
            PoblaCli = " "+MdShared.RPAD(PoblaCli,46)+" ";
 			gestorIMP.GrabaTmp("D",3,"",PoblaCli,"","","","","","",
								"","","",0);	
			String codCli="     "+oCliente.getCodigo();
			if(piDE!=0){
				codCli=codCli+"/"+String.format(Locale.getDefault(),"%03d",piDE);
			}
			String pcProv =(Filtro(oCliente.getProvincia())+" Cod:"+
					        codCli.trim()+"  CIF:"+oCliente.getCif());
            if (pcProv.length()>46){
            	pcProv = pcProv.substring(0, 46);
            }
            pcProv = " "+MdShared.RPAD(pcProv,46)+" ";
            gestorIMP.GrabaTmp("D",4,"",pcProv,"","","","","","",
								"","","",0);
            String pcProAux = MdShared.RPAD(oCliente.getNomCom(),40);
            // Eight spaces before the 40-wide commercial name give 48.
            pcProAux = MdShared.Repite(" ", 8)+pcProAux;
            gestorIMP.GrabaTmp("D",5,"s",pcProAux,"","","","","","",
								"","","",0);
			String pcWtoda =(MdShared.RPAD("Agente "+
					         String.format(Locale.getDefault(),"%03d",oAgente.getCodigo())+" "+ 
					         Filtro(oAgente.getNom().trim()),46));
            pcWtoda = " "+pcWtoda+" ";
            gestorIMP.GrabaTmp("D",6,"s",pcWtoda,"","","","","","",
								"","","",0);
			// The titles are laid out for the 20, 9, 9 and 10 character fields built by
			// CargaCUERPO2.
			String pcWLIN="   DOCUMENTO        IMPORTE  COBRADO  PENDIENTE ";
			gestorIMP.GrabaTmp("F",7,"s",pcWLIN,"","","","","","",
					           "","","",0);
//--------------- VOLCADO PEQUEÑO ----------

 			 plCargada=true;
 		}catch(Exception e){
 	 	}
 		return plCargada;
 	}
 	
 	private boolean CargaCABEEpson(){
 		// Epson header: the same rows as CargaCABE2 at 40 columns. Client lines are cut to 38 and
 		// framed by spaces, the title is 12 + 15 + 13 = 40, and the date line is LPAD 39 plus a
 		// space.
 		boolean plCargada=false;
 		try{

//--------------- EPSON -----------------
 			if (!pcTXTCAB1.trim().equals("")){
 				gestorIMP.GrabaTmp("C",1,"",pcTXTCAB1,"","","","","",
									"","","","",0);
 			}
 			if (!pcTXTCAB2.trim().equals("")){
 				gestorIMP.GrabaTmp("C",2,"",pcTXTCAB2,"","","","","",
									"","","","",0);
 			}
 			if (!pcTXTCAB3.trim().equals("")){
 				gestorIMP.GrabaTmp("C",3,"",pcTXTCAB3,"","","","","",
									"","","","",0);
 			}
 			if (!pcTXTCAB4.trim().equals("")){
 				gestorIMP.GrabaTmp("C",4,"",pcTXTCAB4,"","","","","",
									"","","","",0);
 			}
 			if (!pcTXTCAB5.trim().equals("")){
 				gestorIMP.GrabaTmp("C",5,"",pcTXTCAB5,"","","","","",
									"","","","",0);
 			}
	 		String pcTIT =MdShared.LPAD("Fecha :"+getFechaActual()+" "
	 	   							+getHoraActual(),39)+" ";
	 		gestorIMP.GrabaTmp("C",6,"s",pcTIT,"","","","","","",
							   "","","",0);    
	   	    String pcWDOC =MdShared.Repite(" ",12)+
	   			"RECIBO DE COBRO"+
	   			MdShared.Repite(" ",13);
			gestorIMP.GrabaTmp("C",7,"s",pcWDOC,"","","","","","",
							   "","","",0);
			String pcEnTmp =Filtro(oCliente.getNomFis());
            if (pcEnTmp.length()>38){
            	pcEnTmp = pcEnTmp.substring(0, 38);
            }
            pcEnTmp = " "+MdShared.RPAD(pcEnTmp,38)+" ";
 			gestorIMP.GrabaTmp("D",1,"",pcEnTmp,"","","","","","",
								"","","",0);
 			String DirCli =(oCliente.getSigla().trim()+" "+
 	  					    Filtro(oCliente.getDomicilio()).trim()+","+
 					  		oCliente.getNumero());
            if (DirCli.length()>38){
            	DirCli = DirCli.substring(0, 38);
            }
            DirCli = " "+MdShared.RPAD(DirCli,38)+" ";
 			gestorIMP.GrabaTmp("D",2,"",DirCli,"","","","","","",
								"","","",0);
		    String PoblaCli=(oCliente.getCodPos()+" "+
						     Filtro(oCliente.getPoblacion())+"   Tlf:"+
						     oCliente.getTelefono1());
            if (PoblaCli.length()>38){
            	PoblaCli = PoblaCli.substring(0, 38);
            }
            PoblaCli = " "+MdShared.RPAD(PoblaCli,38)+" ";
 			gestorIMP.GrabaTmp("D",3,"",PoblaCli,"","","","","","",
								"","","",0);	
			String codCli="     "+oCliente.getCodigo();
			if(piDE!=0){
				codCli=codCli+"/"+String.format(Locale.getDefault(),"%03d",piDE);
			}
			String pcProv =(Filtro(oCliente.getProvincia())+" Cod:"+
					        codCli.trim()+"  CIF:"+oCliente.getCif());
            if (pcProv.length()>38){
            	pcProv = pcProv.substring(0, 38);
            }
            pcProv = " "+MdShared.RPAD(pcProv,38)+" ";
            gestorIMP.GrabaTmp("D",4,"",pcProv,"","","","","","",
								"","","",0);
            // The commercial name goes through RPAD with 40, is cut to 40 if longer, and gets a
            // leading space in front of that 40-character field.
            String pcProAux = MdShared.RPAD(oCliente.getNomCom(),40);
            if (pcProAux.length()>40){
            	pcProAux = pcProAux.substring(0, 40);
            }
            pcProAux = " "+MdShared.RPAD(pcProAux,40);
            gestorIMP.GrabaTmp("D",5,"s",pcProAux,"","","","","","",
								"","","",0);

   			String pcWtoda =(" "+MdShared.RPAD("Agente "+
	         			     String.format(Locale.getDefault(),"%03d",oAgente.getCodigo())+" "+ 
					     	 Filtro(oAgente.getNom().trim()),38)+" ");
 			gestorIMP.GrabaTmp("D",6,"s",pcWtoda,"","","","","","",
							    "","","",0);
			// The titles follow the 16, 8, 7 and 9 character fields built by CargaCUERPOEpson.
			String pcWLIN=" DOCUMENTO    IMPORTE  COBRADO PENDIENTE";
			gestorIMP.GrabaTmp("F",7,"s",pcWLIN,"","","","","","",
					           "","","",0);
//--------------- EPSON -----------------
 			 plCargada=true;
 		}catch(Exception e){
 	 	}
 		return plCargada;
 	}
 	
  	private boolean CargaCUERPO1(){
 		// Detail rows for the 60-column layout. Each TmpCob row with a non-zero collected amount
 		// (column 9) becomes an L row: the document (column 1) cut to 27 characters, then total
 		// (15), collected (9) and cash (8), each as "%10.2f". The pieces and the pending amount
 		// (10) are also stored separately for the PDF, and the collected amount goes in the number
 		// field. The closing text and the TmpPagCob notes follow as further L rows.
 		boolean plCargada=false;
 		try{
		    String   SQL;
	      	SQL="SELECT * FROM TmpCob";  
	      	Cursor cursor=db.rawQuery(SQL,null);
 			int NumLin=0;
 			pdSuma=0;
 			if (cursor.moveToFirst()){
 		        do{
 		        	float pdReabono = cursor.getFloat(9);
 		        	float pdPendte = cursor.getFloat(10);
 		        	// Rows with nothing collected are left out and take no line number, so L rows
 		        	// are numbered 1, 2, 3 without gaps. The paging in ImprimiendoBT and
 		        	// CreandoPDF relies on that.
 		        	if (pdReabono!=0){
 			 			String prtDoc = MdShared.RPAD(cursor.getString(1),40);
 			 			prtDoc = prtDoc.substring(0,27);
 			 			float pdImporTot = cursor.getFloat(15);
 			 			float pdEfectvo  = cursor.getFloat(8);
 			 			cursor.getInt(20);
 			 			String prtImportTot = (String.format(Locale.getDefault(),"%10.2f",pdImporTot));
 			 			String prtReabon =(String.format(Locale.getDefault(),"%10.2f",pdReabono));
 			 			String prtEfectvo =(String.format(Locale.getDefault(),"%10.2f",pdEfectvo));
 			 			String prtPendte =(String.format(Locale.getDefault(),"%10.2f",pdPendte));
 			 			// - TOTAL
 			 			pdSuma = MdShared.Redondea((pdSuma+pdReabono),2);
 			 			// -
 			 			NumLin=NumLin+1;
                		// The running total goes through MdShared.Redondea(…, 2) after each
                		// addition. The printed line is 27 characters of document followed by
                		// three 10-wide amounts, using the device locale's decimal separator.
                		String pcWLIN =  prtDoc+prtImportTot+prtReabon+prtEfectvo;
                		gestorIMP.GrabaTmp("L",NumLin,"",pcWLIN,prtDoc,prtImportTot,prtReabon,
                						   prtEfectvo,prtPendte,"","","","",pdReabono);
                	}
 		       }while(cursor.moveToNext());
 		    }
 	      cursor.close();
 	      // Licence LUD puts the sum on its own row marked "d" after the "Recibi como pago" text.
 	      // Other licences put it inside the "Recibi la cantidad de" sentence, which continues on
 	      // a second row. Both versions start with an empty row.
 	      if (pcShLicencia.trim().equals("LUD")){
 	    	    NumLin=NumLin+1;
                String pcWLIN="";
                gestorIMP.GrabaTmp("L",NumLin,"",pcWLIN,"","","","","","","","","",0);
 	    	    NumLin=NumLin+1;
 	    	    pcWLIN =" Recibi como pago de las facturas arriba indicadas :        ";
		 		gestorIMP.GrabaTmp("L",NumLin,"",pcWLIN,"","","","","","","","","",0);
                NumLin=NumLin+1;
                String prtSuma =("         ( "+String.format(Locale.getDefault(),"%10.2f",pdSuma)+")");
                gestorIMP.GrabaTmp("L",NumLin,"d",prtSuma,"","","","","","","","","",0);
 	      }else{
 	    	    NumLin=NumLin+1;
                String pcWLIN="";
                gestorIMP.GrabaTmp("L",NumLin,"",pcWLIN,"","","","","","","","","",0);
                NumLin=NumLin+1;
 	    	    pcWLIN =" Recibi la cantidad de ( "+
 	    	                       String.format(Locale.getDefault(),"%10.2f",pdSuma)+")";
		 		gestorIMP.GrabaTmp("L",NumLin,"",pcWLIN,"","","","","","","","","",0);
                NumLin=NumLin+1;
                pcWLIN =" como pago de las facturas arriba indicadas.";
		 		gestorIMP.GrabaTmp("L",NumLin,"",pcWLIN,"","","","","","","","","",0);
 	      }
 		    //  ---- VUELCO PAGARES -------
 	 		String SQLP="SELECT * FROM TmpPagCob";
  		    Cursor cursorP=db.rawQuery(SQLP,null);
  		    // plPagare makes the "- PAGARES RECOGIDOS -" title appear once, before the first note.
  		    // With no TmpPagCob rows nothing is added. Each note row is number (15), due date (10)
  		    // and amount (10).
  		    boolean plPagare=true;
  		    if (cursorP.moveToFirst()){
  	 		    do{
  	 		    	if (plPagare){
  	 		    		NumLin=NumLin+1;
  	 		    		gestorIMP.GrabaTmp("L",NumLin,"","     - PAGARES RECOGIDOS -  ","","","","","","","","","",0);
	 		    		plPagare=false;
  	 		    	}
			 		float pdImportTotP = cursorP.getFloat(4);
			 		String prtNumero  = MdShared.RPAD(cursorP.getString(2),15);  
					String prtVto    = MdShared.RPAD(cursorP.getString(3),10);   	
			 		String prtImporDe  =(String.format(Locale.getDefault(),"%10.2f",pdImportTotP));
		 		    NumLin=NumLin+1;
                	String pcWLINP = prtNumero+prtVto+prtImporDe;
                	gestorIMP.GrabaTmp("L",NumLin,"",pcWLINP,prtNumero,prtVto,prtImporDe,"","","","","","",0);
  	 		    }while(cursorP.moveToNext());
  	 		}
 	 		cursorP.close();
            //  ---- VUELCO PAGARES -------
 			plCargada=true;
 	 	}catch(Exception e){
 	 	}
 		return plCargada;
 	}
  	private boolean CargaCUERPO2(){
   		// 48-column detail rows: the document cut to 20 characters, then the total and the
   		// collected amount in 9-wide fields and the cash in a 10-wide field, 20 + 9 + 9 + 10 = 48.
   		// The closing text is two rows of 48 spaces, the "Recibi la cantidad de" sentence framed
   		// to 48, and the "como pago" row.
   		boolean plCargada=false;
 		try{
		    String   SQL;
	      	SQL="SELECT * FROM TmpCob";  
	      	Cursor cursor=db.rawQuery(SQL,null);
 			int NumLin=0;
 			pdSuma=0;
 			if (cursor.moveToFirst()){
 		        do{
 		        	float pdReabono = cursor.getFloat(9);
 		        	float pdPendte = cursor.getFloat(10);
 		        	if (pdReabono!=0){
 			 			String prtDoc = MdShared.RPAD(cursor.getString(1),40);
 			 			prtDoc = prtDoc.substring(0,20);
 			 			float pdImporTot = cursor.getFloat(15);
 			 			float pdEfectvo  = cursor.getFloat(8);
 			 			String prtImportTot = (String.format(Locale.getDefault(),"%10.2f",pdImporTot));
 			 			String prtReabon =(String.format(Locale.getDefault(),"%10.2f",pdReabono));
 			 			String prtEfectvo =(String.format(Locale.getDefault(),"%10.2f",pdEfectvo));
 			 			String prtPendte =(String.format(Locale.getDefault(),"%10.2f",pdPendte));
 			 			// - TOTAL
 			 			pdSuma = pdSuma+pdReabono;
 			 			// -
 			 			NumLin=NumLin+1;
 			 			// Each amount keeps its leftmost characters up to the field width and is
 			 			// then passed to LPAD with that width.
 			 			if (prtImportTot.length()>9){
 			 				prtImportTot = prtImportTot.substring(0,9);
 			 			}
 			 			if (prtReabon.length()>9){
 			 				prtReabon = prtReabon.substring(0, 9);
 			 			}
 			 			if (prtEfectvo.length()>10){
 			 				prtEfectvo = prtEfectvo.substring(0,10);
 			 			}
 			 			String pcImport =MdShared.LPAD(prtImportTot,9);
 			 			String pcRecib =MdShared.LPAD(prtReabon,9);
 			 			String pcEfect =MdShared.LPAD(prtEfectvo,10);
                		String pcWLIN =  prtDoc+pcImport+pcRecib+pcEfect;
                		gestorIMP.GrabaTmp("L",NumLin,"",pcWLIN,"","","","","","","","","",pdReabono);
                	}
 		       }while(cursor.moveToNext());
 		    }
 	      cursor.close();
	 		NumLin=NumLin+1;
	 		String pcWLIN=(MdShared.RPAD(" ", 48));
	 		gestorIMP.GrabaTmp("L",NumLin,"",pcWLIN,"","","","","","","","","",0);
	 		NumLin=NumLin+1;
            pcWLIN=(MdShared.RPAD(" ", 48));
	 		gestorIMP.GrabaTmp("L",NumLin,"",pcWLIN,"","","","","","","","","",0);
	 		NumLin=NumLin+1;
	 		// The sentence is cut to 46 and framed by a space on each side, which keeps it at the
	 		// 48-column width.
	 		pcWLIN =" Recibi la cantidad de("+
	 	                       String.format(Locale.getDefault(),"%10.2f",pdSuma)+")";
	 		if (pcWLIN.length()>46){
	 			pcWLIN = pcWLIN.substring(0, 46);
	 		}
	 		pcWLIN = " "+MdShared.RPAD(pcWLIN,46)+" ";
	 		gestorIMP.GrabaTmp("L",NumLin,"",pcWLIN,"","","","","","","","","",0);
	 		NumLin=NumLin+1;
            pcWLIN =" como pago de las facturas arriba indicadas.    ";
	 		gestorIMP.GrabaTmp("L",NumLin,"",pcWLIN,"","","","","","","","","",0);
 			plCargada=true;
 	 	}catch(Exception e){
 	 	}
 		return plCargada;
 	}
  	
private boolean CargaCUERPOEpson(){
 		// 40-column detail rows for the Epson layout: the document cut to 16 characters, then the
 		// three amounts trimmed, cut to 8, 7 and 9 characters and passed to LPAD with those
 		// widths, 16 + 8 + 7 + 9 = 40.
 		boolean plCargada=false;
		try{
	    String   SQL;
     	SQL="SELECT * FROM TmpCob";  
     	Cursor cursor=db.rawQuery(SQL,null);
			int NumLin=0;
			pdSuma=0;
			if (cursor.moveToFirst()){
		        do{
		        	float pdReabono = cursor.getFloat(9);
		        	float pdPendte = cursor.getFloat(10);
		        	if (pdReabono!=0){
			 			String prtDoc = MdShared.RPAD(cursor.getString(1),40);
			 			prtDoc = prtDoc.substring(0,16);
			 			float pdImporTot = cursor.getFloat(15);
			 			float pdEfectvo  = cursor.getFloat(8);
			 			String prtImportTot = (String.format(Locale.getDefault(),"%10.2f",pdImporTot));
			 			String prtReabon =(String.format(Locale.getDefault(),"%10.2f",pdReabono));
			 			String prtEfectvo =(String.format(Locale.getDefault(),"%10.2f",pdEfectvo));
			 			String prtPendte =(String.format(Locale.getDefault(),"%10.2f",pdPendte));
			 			// - TOTAL
			 			pdSuma = pdSuma+pdReabono;
			 			// -
			 			NumLin=NumLin+1;
			 			// Trimming first removes the padding of "%10.2f", so the cut works on the
			 			// digits: "    120.50" becomes "120.50", which fits the 8-wide total
			 			// field.
			 			prtImportTot=prtImportTot.trim();
			 			prtReabon=prtReabon.trim();
			 			prtEfectvo=prtEfectvo.trim();
			 			if (prtImportTot.length()>8){
			 				prtImportTot = prtImportTot.substring(0,8);
			 			}
			 			if (prtReabon.length()>7){
			 				prtReabon = prtReabon.substring(0, 7);
			 			}
			 			if (prtEfectvo.length()>9){
			 				prtEfectvo = prtEfectvo.substring(0,9);
			 			}
			 			String pcImport =MdShared.LPAD(prtImportTot,8);
			 			String pcRecib =MdShared.LPAD(prtReabon,7);
			 			String pcEfect =MdShared.LPAD(prtEfectvo,9);
	        		String pcWLIN =  prtDoc+pcImport+pcRecib+pcEfect;
	        		gestorIMP.GrabaTmp("L",NumLin,"",pcWLIN,"","","","","","","","","",pdReabono);
	        	}
	       }while(cursor.moveToNext());
	    }
      cursor.close();
 		NumLin=NumLin+1;
 		String pcWLIN=(MdShared.RPAD(" ", 40));
 		gestorIMP.GrabaTmp("L",NumLin,"",pcWLIN,"","","","","","","","","",0);
 		NumLin=NumLin+1;
            pcWLIN=(MdShared.RPAD(" ", 40));
 		gestorIMP.GrabaTmp("L",NumLin,"",pcWLIN,"","","","","","","","","",0);
 		NumLin=NumLin+1;
 		// The sentence is cut to 38 and framed to 40. "Recibi la cantidad de(" is 22 characters,
 		// so a 10-character sum and ")" make 33 and nothing is cut.
 		pcWLIN ="Recibi la cantidad de("+
 	                       String.format(Locale.getDefault(),"%10.2f",pdSuma)+")";
 		if (pcWLIN.length()>38){
 			pcWLIN = pcWLIN.substring(0, 38);
 		}
 		pcWLIN = " "+MdShared.RPAD(pcWLIN,38)+" ";
 		gestorIMP.GrabaTmp("L",NumLin,"",pcWLIN,"","","","","","","","","",0);
 		NumLin=NumLin+1;
        pcWLIN ="como pago de las fra. arriba indicadas. ";
 		gestorIMP.GrabaTmp("L",NumLin,"",pcWLIN,"","","","","","","","","",0);
			plCargada=true;
	 	}catch(Exception e){
	 	}
		return plCargada;
}	

 	private boolean CargaPIE1(){
  		// Footer for the 60-column layout. U1, marked "s", holds the two signature labels spaced 9
  		// + 16 + 9 + 17 + 9 = 60, and the empty rows V2 to V4 leave room for signing. Nothing here
  		// returns false.
  		boolean plCargado=false;
//---------------
  		String pcDE1="";
  		pcDE1 = MdShared.Repite(" ",9)+"Conforme Cliente"+
  				MdShared.Repite(" ",9)+"Conforme Vendedor"+
  				MdShared.Repite(" ",9);
     	gestorIMP.GrabaTmp("U",1,"s",pcDE1,"","","","","",
				        	"","","","",0);
	 	gestorIMP.GrabaTmp("V",2,"","","","","","","","","","","",0);
          gestorIMP.GrabaTmp("V",3,"","","","","","","","","","","",0);
          gestorIMP.GrabaTmp("V",4,"","","","","","","","","","","",0);
//---------------
          plCargado=true;
     	return plCargado;
 	}

 	private boolean CargaPIE2(){
  		// 48-column footer with the signature labels spaced 5 + 16 + 5 + 17 + 5 = 48, followed by
  		// the same three empty V rows.
  		boolean plCargado=false;
  		
  		String pcDE1 = MdShared.Repite(" ",5)+"Conforme Cliente"+
				 	   MdShared.Repite(" ",5)+"Conforme Vendedor"+
				 	   MdShared.Repite(" ",5);
    	gestorIMP.GrabaTmp("U",1,"s",pcDE1,"","","","","",
			        		   "","","","",0);
	 	gestorIMP.GrabaTmp("V",2,"","","","","","","","","","","",0);
         gestorIMP.GrabaTmp("V",3,"","","","","","","","","","","",0);
         gestorIMP.GrabaTmp("V",4,"","","","","","","","","","","",0);
          plCargado=true;
     	return plCargado;
 	}
 	
 	private boolean CargaPIEEpson(){
  		// 40-column Epson footer with the labels spaced 2 + 16 + 2 + 17 + 3 = 40, followed by the
  		// three empty V rows.
  		boolean plCargado=false;
  		
  		String pcDE1 = MdShared.Repite(" ",2)+"Conforme Cliente"+
				 	   MdShared.Repite(" ",2)+"Conforme Vendedor"+
				 	   MdShared.Repite(" ",3);
    	gestorIMP.GrabaTmp("U",1,"s",pcDE1,"","","","","",
			        		   "","","","",0);
	 	gestorIMP.GrabaTmp("V",2,"","","","","","","","","","","",0);
         gestorIMP.GrabaTmp("V",3,"","","","","","","","","","","",0);
         gestorIMP.GrabaTmp("V",4,"","","","","","","","","","","",0);
          plCargado=true;
     	return plCargado;
 	}
// - CARGA PARAMETROS GENERALES DE IMPRESION
	private void CargaParamUSU()	{
		// Decodes the agent's LIN string by position: 0-1 code width, 2 code separator, 3-4
		// description width, 6 quantity, 7 type, 8 type separator, 9 price, 10 discount, 11 shows
		// the discount when "0", 12 amount, 13 lot, 14 grouping, 15-19 separators, 20 press flag,
		// 22 grouping type. The flags are only set to true here, never back to false.
		// StringToInteger turns a non-numeric width into 0. A LIN shorter than 23 characters
		// throws at the first missing position, shows the message as a toast and leaves the later
		// fields unchanged.
		try{
			piUSUCod = StringToInteger(oAgente.getLIN().substring(0,2));
			if ((oAgente.getLIN().substring(2,3)).equals("1")){
				plUSUSepCod=true;
			}
			// -
			piUSUDes = StringToInteger(oAgente.getLIN().substring(3,5));
			(oAgente.getLIN().substring(5,6)).equals("1");
			// -
			piUSUCan = StringToInteger(oAgente.getLIN().substring(6,7));
			piUSUTip = StringToInteger(oAgente.getLIN().substring(7,8));
			if((oAgente.getLIN().substring(8,9)).equals("1")){
				plUSUSepTip=true;
			}
			// -
			piUSUPre = StringToInteger(oAgente.getLIN().substring(9,10));
			piUSUDto = StringToInteger(oAgente.getLIN().substring(10,11));
			if ((oAgente.getLIN().substring(11,12)).equals("0")){
				plUSUDto=true;
			}
			// -
			piUSUImp = StringToInteger(oAgente.getLIN().substring(12,13));
			piUSULot = StringToInteger(oAgente.getLIN().substring(13,14));
			piUSUAgru = StringToInteger(oAgente.getLIN().substring(14,15));
			StringToInteger(oAgente.getLIN().substring(17,19));
			// -
			if ((oAgente.getLIN().substring(15,16)).equals("1")){
				plUSUSepDes=true;
		    }
			if ((oAgente.getLIN().substring(16,17)).equals("1")){
				plUSUSepLog=true;
		    }
			if ((oAgente.getLIN().substring(17,18)).equals("1")){
				plUSUSepCan=true;
		    }
			if ((oAgente.getLIN().substring(18,19)).equals("1")){
				plUSUSepPre=true;
		    }
			if ((oAgente.getLIN().substring(19,20)).equals("1")){
				plUSUSepDto=true;
		    }
			// -
			if ((oAgente.getLIN().substring(20,21)).equals("1")){
				plUSUImpPress=true;
		    }
			piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22,23));
			(oAgente.getLIN().substring(23,24)).equals("1");
		}catch (Exception e){
			Toast.makeText(this,""+e.getMessage(),Toast.LENGTH_LONG).show();
		}
	}

	private void CargaParamLIN(){
    	// Turns the decoded widths into the column title line pcWTITU. Each piece is the beginning
    	// of a padded label, as long as its column. Code, separator and description share
    	// "ARTICULO" plus 50 spaces: a code width of 6 with the press flag (+4), no separator and
    	// a description width of 30 take its first 40 characters. A width longer than its label
    	// throws StringIndexOutOfBoundsException, which ends in the toast below with pcWTITU only
    	// partly built.
    	try{
	    	// - ARTICULO
			pcWL[0]="ARTICULO"+MdShared.Repite(" ",50);	
    	 	// - ESPACIO
    	 	pcWL[1]=" ";	
    	 	// -
	     	pcWL[2]=MdShared.Repite(" ",50);
	     	pcWL[11]="";
	     	pcWL[3]="U.L";	
	     	// Grouping type 3 titles the unit column "U.C", type 1 "U.S" and any other value
	     	// "U.L". Licence PJL then replaces it with "Und" and the quantity label with " Exis.".
	     	if(piUSUTipAgru==3){pcWL[3]="U.C";}
	     	if(piUSUTipAgru==1){pcWL[3]="U.S";}
	     	pcWL[12]="";
	     	pcWL[4]=" Cantidad"+MdShared.Repite(" ",50);
	     	pcWL[13]="";
	     	pcWL[5]="  ";	
	     	pcWL[6]=" ";
	     	pcWL[7]="      "+MdShared.Repite(" ",50);
	     	pcWL[14]="";
	     	pcWL[8]="     "+MdShared.Repite(" ",50);
	     	pcWL[15]="";
	     	pcWL[9]="       "+MdShared.Repite(" ",50);
	     	pcWL[16]="";
	     	pcWL[10]="    "+MdShared.Repite(" ",50);	
	     	if (pcShLicencia.trim().equals("PJL")){
	     		pcWL[3]="Und";	
	     		pcWL[4]=" Exis.   "+MdShared.Repite(" ",50);
	     	}
		    piWLIN[0]=piUSUCod;	
		    if (plUSUImpPress){
		    	// The press flag widens the code column by 4.
		    	piWLIN[0]=piWLIN[0]+4;
		    }
		    if (plUSUSepCod){piWLIN[1]=1;}	
		    piWLIN[2]=piUSUDes;	
		    piWLIN[3]=piUSUAgru;	
		    piWLIN[4]=piUSUCan;	
		    piWLIN[5]=piUSUTip;	
		    if (plUSUSepTip){piWLIN[6]=1;}	
		    piWLIN[7]=piUSUPre;	
		    piWLIN[8]=piUSUDto;	
		    piWLIN[9]=piUSUImp;	
		    piWLIN[10]=piUSULot;	
		    if (plUSUSepDes){pcWL[11]=" ";}	
		    if (plUSUSepLog){pcWL[12]=" ";}
		    if (plUSUSepCan){pcWL[13]=" ";}	
		    if (plUSUSepPre){pcWL[14]=" ";}
		    if (plUSUSepDto){pcWL[15]=" ";}
		    if (plUSUSepImp){pcWL[16]=" ";}
		    pcWTITU=pcWL[0].substring(0, piWLIN[0]+
		    							 piWLIN[1]+
		    							 piWLIN[2]);
		    pcWTITU=pcWTITU+pcWL[11]+pcWL[3].substring(0, piWLIN[3]);
	     	// Quantity width + 1 + quantity decimals + 1. With width 5 and 2 decimals that is 9
	     	// characters, exactly " Cantidad".
	     	pcWTITU=pcWTITU+pcWL[12]+pcWL[4].substring(0,piWLIN[4]+1+oGeneral.getDeciCan()+1);
	     	pcWTITU=pcWTITU+pcWL[13]+pcWL[5].substring(0,piWLIN[5]);
	     	pcWTITU=pcWTITU+pcWL[6]+pcWL[7].substring(0,piWLIN[7]+1+oGeneral.getDeciPre())+pcWL[14];
	     	if (plUSUDto){
     			pcWTITU=pcWTITU+pcWL[8].substring(0,piWLIN[8]+1+oGeneral.getDeciDto()+1)+pcWL[15];
		    }
     		// The amount column takes its width plus 4, room for the point and two decimals plus
     		// one.
     		pcWTITU=pcWTITU+pcWL[9].substring(0,piWLIN[9]+1+2+1)+pcWL[16];
     		pcWTITU=pcWTITU+pcWL[10].substring(0,piWLIN[10]);	

    	}catch (Exception e){
			Toast.makeText(this,""+e.getMessage(),Toast.LENGTH_LONG).show();
		}
	}
	
 	private void CargaParamCAB(){
 		// Reads the five header texts from TextosImp for the general agent code formatted with
 		// three digits and fcTxtDos '0'. With several rows the last one wins; with none the texts
 		// keep their earlier values, "" at start.
 		try{
		      String SQL="SELECT * FROM TextosImp WHERE "
			      	    +"TextosImp.fiTxtUsu = "
			            +String.format(Locale.getDefault(),"%03d",oGeneral.getAge())
			            +" AND TextosImp.fcTxtDos = '0'";
		      Cursor cursor=db.rawQuery(SQL,null);
		      if (cursor.moveToFirst()){
		        do{
		        	// - TEXTOS CABECERA
		        	pcTXTCAB1=cursor.getString(2);
		        	pcTXTCAB2=cursor.getString(3);
		        	pcTXTCAB3=cursor.getString(4);
		        	pcTXTCAB4=cursor.getString(5);
		        	pcTXTCAB5=cursor.getString(6);
		        }while(cursor.moveToNext());
		      }
		      cursor.close();
 		}catch (Exception e){
    		Toast.makeText(this,"Error en cargar datos cabecera",Toast.LENGTH_LONG).show();	
		}
 	}
 	
 	private void CargaParamCAB2(){
 		// Ticket header texts from Textostic columns 3 to 7 for the agent, with fcTicDos '0' and
 		// fiTic_ind 1. Each text is trimmed, cut to 48 and passed to RPAD with 48, so it fills one
 		// line of the 48-column layout. An exception ends in the error toast.
 		try{
		      String SQL="SELECT * FROM Textostic WHERE "
			      	    +"Textostic.fiTicUsu = "
			            +oGeneral.getAge()
			            +" AND Textostic.fcTicDos = '0'"
			            +" AND Textostic.fiTic_ind = 1 ";
		      Cursor cursor=db.rawQuery(SQL,null);
		      if (cursor.moveToFirst()){
		        do{
		        	// - TEXTOS CABECERA
		        	pcTXTCAB1=cursor.getString(3).trim();
		        	pcTXTCAB2=cursor.getString(4).trim();
		        	pcTXTCAB3=cursor.getString(5).trim();
		        	pcTXTCAB4=cursor.getString(6).trim();
		        	pcTXTCAB5=cursor.getString(7).trim();
		        	if (pcTXTCAB1.length()>48){
		        		pcTXTCAB1 = pcTXTCAB1.substring(0,48);
		        	}
		        	if (pcTXTCAB2.length()>48){
		        		pcTXTCAB2 = pcTXTCAB2.substring(0,48);
		        	}
		        	if (pcTXTCAB3.length()>48){
		        		pcTXTCAB3 = pcTXTCAB3.substring(0,48);
		        	}
		        	if (pcTXTCAB4.length()>48){
		        		pcTXTCAB4 = pcTXTCAB4.substring(0,48);
		        	}
		        	if (pcTXTCAB5.length()>48){
		        		pcTXTCAB5 = pcTXTCAB5.substring(0,48);
		        	}		        	
		        	pcTXTCAB1 = MdShared.RPAD(pcTXTCAB1,48);
		        	pcTXTCAB2 = MdShared.RPAD(pcTXTCAB2,48);
		        	pcTXTCAB3 = MdShared.RPAD(pcTXTCAB3,48);
		        	pcTXTCAB4 = MdShared.RPAD(pcTXTCAB4,48);
		        	pcTXTCAB5 = MdShared.RPAD(pcTXTCAB5,48);
		        }while(cursor.moveToNext());
		      }
		      cursor.close();
 		}catch (Exception e){
    		Toast.makeText(this,"Error en cargar datos cabecera",Toast.LENGTH_LONG).show();	
		}
 	}

 	private void CargaParamCABEpson(){
 		// Same query as CargaParamCAB2, with each header text cut to 40 and passed to RPAD with 40
 		// for the Epson layout.
 		try{
		      String SQL="SELECT * FROM Textostic WHERE "
			      	    +"Textostic.fiTicUsu = "
			            +oGeneral.getAge()
			            +" AND Textostic.fcTicDos = '0'"
			            +" AND Textostic.fiTic_ind = 1 ";
		      Cursor cursor=db.rawQuery(SQL,null);
		      if (cursor.moveToFirst()){
		        do{
		        	// - TEXTOS CABECERA
		        	pcTXTCAB1=cursor.getString(3).trim();
		        	pcTXTCAB2=cursor.getString(4).trim();
		        	pcTXTCAB3=cursor.getString(5).trim();
		        	pcTXTCAB4=cursor.getString(6).trim();
		        	pcTXTCAB5=cursor.getString(7).trim();
		        	if (pcTXTCAB1.length()>40){
		        		pcTXTCAB1 = pcTXTCAB1.substring(0,40);
		        	}
		        	if (pcTXTCAB2.length()>40){
		        		pcTXTCAB2 = pcTXTCAB2.substring(0,40);
		        	}
		        	if (pcTXTCAB3.length()>40){
		        		pcTXTCAB3 = pcTXTCAB3.substring(0,40);
		        	}
		        	if (pcTXTCAB4.length()>40){
		        		pcTXTCAB4 = pcTXTCAB4.substring(0,40);
		        	}
		        	if (pcTXTCAB5.length()>40){
		        		pcTXTCAB5 = pcTXTCAB5.substring(0,40);
		        	}		        	
		        	pcTXTCAB1 = MdShared.RPAD(pcTXTCAB1,40);
		        	pcTXTCAB2 = MdShared.RPAD(pcTXTCAB2,40);
		        	pcTXTCAB3 = MdShared.RPAD(pcTXTCAB3,40);
		        	pcTXTCAB4 = MdShared.RPAD(pcTXTCAB4,40);
		        	pcTXTCAB5 = MdShared.RPAD(pcTXTCAB5,40);

		        }while(cursor.moveToNext());
		      }
		      cursor.close();
 		}catch (Exception e){
    		Toast.makeText(this,"Error en cargar datos cabecera",Toast.LENGTH_LONG).show();	
		}
 	}
 	
 	private void TestOcupa(){
 		// Counts TmpImp rows by type: piXXCab for C, D and F, piXXLin for L, and piXXPie for N, P,
 		// U and V. From those it fills piLinporPag. With piXXPapel lines of paper, a page with the
 		// footer holds piHuecoP = paper − header − footer − 6 detail rows, and a page without it
 		// holds piHuecoG = paper − header − 9. Any exception is swallowed and the slots keep what
 		// they held.
 		try{
 			piXXPapel = oAgente.getLinImp();	 
		    String      SQL;
	      	SQL="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
		  		"FROM TmpImp " +
		  		"ORDER BY fcImpTip";  
		  	Cursor cursor=db.rawQuery(SQL,null);
  		    if (cursor.moveToFirst()){
 		        do{
 		        	// - TABLA TMPIMP
 				    String pcImpTip=cursor.getString(0);
 				    // Only types that CargaDatos writes count: C, D and F form the header, L the
 				    // detail and U, V the footer. M is not counted here, although the print
 				    // queries select it.
 				    if ((pcImpTip.trim().equals("C"))||
	    			  (pcImpTip.trim().equals("D"))||
	    			  (pcImpTip.trim().equals("F"))){		    			    
		    			piXXCab++;
 				    }
 				    if (pcImpTip.trim().equals("L")){
		    			piXXLin++;			    				
 				    }
 				    if ((pcImpTip.trim().equals("N"))||
 				    	(pcImpTip.trim().equals("P"))||
	    			    (pcImpTip.trim().equals("U"))||
	    			    (pcImpTip.trim().equals("V"))){		    			    
		    			piXXPie++;
 				    }
	    		}while(cursor.moveToNext());
 	    	}
 	    	cursor.close();
 	    	// -
 	    	piXXCorte=6;	
 	    	piXXLibre=1;	
 	    	// -
 	    	piHuecoP=piXXPapel-piXXCab-piXXPie-6;
 	    	// Everything goes on one page when piHuecoP exceeds piXXLin + 1. Example: 60-line
 	    	// paper, 10 header rows, 4 footer rows and 30 detail rows give piHuecoP 40 > 31, so
 	    	// one page of 31.
 	    	if ((piXXPapel-piXXCab-piXXPie-6)>(piXXLin+1)){
 	    		piLinporPag[0]=piXXLin+1;
	 		}else{
			 	// Otherwise full pages of piHuecoG rows come first and the rest goes last, split
			 	// in two when it exceeds piHuecoP. Example: 80 detail rows on the same paper give
			 	// piHuecoG 41, iCaben 81 / 41 = 1, one page of 41, and a remainder of (80 + 1) %
			 	// 41 = 40. That is not above 40, so a second page of 40 follows.
			 	piHuecoG=piXXPapel-piXXCab-6-3;
		 		int iCaben = (piXXLin+1)/piHuecoG;
		 		// -
		 		if (iCaben<1){
		 			// With less than one full page of rows, the first page takes piHuecoP rows and
		 			// the next slot what is left of piXXLin + 1.
		 			piLinporPag[0]=piHuecoP;
		 			piLinporPag[1]=piXXLin+1-piHuecoP;
		 		}else{
		 			int IY=0;
		 			for(int i=0; i<iCaben;i++){
		 				piLinporPag[i]=piHuecoG;
		 				IY++;
		 			}
		 			// The remainder uses piXXLibre (1) in place of the +1 above; it becomes the
		 			// last page, or the last two when it is larger than piHuecoP.
		 			int XXX=(piXXLin+piXXLibre) % piHuecoG;
		 			// - SI NO COJEN LAS ÚLTIMAS EN LA HOJA
		 			if (XXX>piHuecoP){
		 				piLinporPag[IY]=piHuecoP;
		 				piLinporPag[IY+1]=XXX-piHuecoP;
		 			}else{
		 				piLinporPag[IY]=XXX;
		 			}
		 		}
		 	}
	 	
 		}catch (Exception e){
 		}
 	}
 	
// -
 
 /** MANEJO DE DIALOGOS **/
  	public void DialogoAviso(String TITULO,String MSJ1,String MSJ2,
  							 boolean tipo,boolean BTYN,boolean lSalida){
  		// Shows the shared dialog layout. tipo true shows Si and No; false shows a single Aceptar,
  		// which calls Salida only when lSalida is true. With BTYN true the method runs a nested
  		// Looper.loop and does not return until a RuntimeException escapes a message handler. The
  		// handler built here throws one when No posts its message, which ends the loop and returns
  		// to the caller.
  		if(tipo){	
			handler = new Handler(new Handler.Callback() {
		        @Override
		        public boolean handleMessage(Message arg0) {
		            throw new RuntimeException();
		        }
		      });
		}
		// customDialog is a field, so this dialog replaces the reference held by any earlier one;
		// the button listeners act on whatever the field holds when they run.
		customDialog = new Dialog(FrmImpriPendCobro.this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  		customDialog.setCancelable(false);
  		customDialog.setContentView(R.layout.dialogo_comun);
  		TextView tvTitulo = (TextView)customDialog.findViewById(R.id.tvTitulo);
  		tvTitulo.setText(TITULO);	
  	   	TextView tvMsj1 = (TextView)customDialog.findViewById(R.id.tvMsj1);
  	   	tvMsj1.setText(MSJ1);
  		TextView tvMsj2 = (TextView)customDialog.findViewById(R.id.tvMsj2);
  		tvMsj2.setText(MSJ2);
  		LinearLayout btnsYN = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
  		tvMsj1.setText(MSJ1);
  		btnsYN.setVisibility(View.VISIBLE);
  		Button btAcep = (Button)customDialog.findViewById(R.id.btAceptar);
  		Button btnNo = (Button)customDialog.findViewById(R.id.btNo);	
  		Button btnSi = (Button)customDialog.findViewById(R.id.btSi);
  		if(!tipo){
  			btAcep.setVisibility(View.VISIBLE);
  			btnNo.setVisibility(View.GONE);
  			btnSi.setVisibility(View.GONE);
  		}else{
  			btAcep.setVisibility(View.GONE);
  			btnNo.setVisibility(View.VISIBLE);
  			btnSi.setVisibility(View.VISIBLE);
  		}
  		btnNo.setBackgroundResource(R.drawable.degradado_verde);
  		btnSi.setBackgroundResource(R.drawable.degradado_verde);
  		btAcep.setBackgroundResource(R.drawable.degradado_verde);
  		LinearLayout lnyDialog = (LinearLayout)customDialog.findViewById(R.id.linearLayout2);
  		lnyDialog.setBackgroundResource(R.drawable.degradado_verde);	  
  		// -
  		btnNo.setOnClickListener(new View.OnClickListener() {	
  		  	@Override
      		public void onClick(View v) {
      			// Dismiss comes after the message is posted; the message is handled later by the
      			// nested loop, whose exception is caught below.
      			handler.sendMessage(handler.obtainMessage());
      		   	customDialog.dismiss();
      		}
      	});
  		btnSi.setOnClickListener(new View.OnClickListener() {	
		  	@Override
			public void onClick(View v) {
		  		// Si dismisses the dialog and leaves the screen through Salida.
		  		customDialog.dismiss();
		  		Salida();
			}
		});
  		btAcep.setOnClickListener(new View.OnClickListener() {	
		  	@Override
			public void onClick(View v) {
		  		customDialog.dismiss();
		  		if(lSalida){
		  			Salida();
		  		}
			}
		});		
  		// -
  	    customDialog.show();
 		if(BTYN){
			try{
				Looper.loop(); 
			}catch(java.lang.RuntimeException re){}
		}
  	}
  	
// - carga
	private void CargaGestores()
	{
		// Each gestor wraps the same db, so AbrirBD has to succeed first. An exception shows its
		// text as a short toast.
		try{
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gestorIMP = new GestorTmpImp(db);
			gestorCLI = new GestorCliente(db);
		}catch(Exception e){
			Toast.makeText(getApplicationContext(),""+e, Toast.LENGTH_SHORT).show();
		}
	}
    
    public boolean AbrirBD(){
    	// Opens a writable database through GestorBD. A failure shows its message and returns
    	// false, and onCreate then shows the "No existe Base de Datos" notice.
    	boolean plBaseAbierta=false;
    	try{
    		myBDAdapter = new GestorBD(this);
    		db = myBDAdapter.getWritableDatabase();
    		plBaseAbierta=true;
    	}catch(Exception e){
    		Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
    	}
		return plBaseAbierta;
	}
    
    private boolean CargaGenerales(){
		// oGeneral is required later by CargaAgente, CargaParamCAB, CargaParamCAB2 and
		// CargaParamLIN. A null record or an exception returns false.
		boolean plGenerales=true;
	    try{
	    	if((oGeneral = gestorGEN.leeGeneral())==null){
	    		plGenerales=false;
	    	}
	    }catch(Exception e){
	    	plGenerales=false;
	    }
	    return plGenerales;
	}
    
    private boolean CargaCliente(){
		// Looks the client up by code and DE, with DE passed as its decimal text.
		boolean plCliente=true;
	    try{
	    	if((oCliente = gestorCLI.leeCliente(pcCodCli,String.format(Locale.getDefault(),"%d",piDE)))==null){
	    		plCliente=false;
	    	}
	    }catch(Exception e){
	    	plCliente=false;
			Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
	    }
	    return plCliente;
	}
    
    private boolean CargaAgente()
	{
		// The agent comes from the general record's agent code. oAgente then decides the printer
		// type, the paper lines (getLinImp) and the LIN layout.
		boolean plAgente=true;
	    try
	    {
	    	if((oAgente = gestorAGE.leeAgente(oGeneral.getAge()))==null)
	    	{
	    		plAgente=false;
	    	}
	    }
	    catch(Exception e)
	    {
	    	plAgente=false;
	    }
		return plAgente;
	}
    
	public void leeParametros(){
		// Licence defaults to "", which matches none of the licence tests, so the default layouts
		// apply.
		SharedPreferences prfs=getSharedPreferences("parametros", MODE_PRIVATE);
		pcShLicencia=prfs.getString("licencia", "");
		plSD=prfs.getBoolean("sdBD", false);
	}
	
	/**
	 * Closes in this order: Dravalor port, output (flushed first), input and socket, then the
	 * database and its helper, then finishes. A failure while closing the connection shows a
	 * toast, but the database is still closed.
	 */
	private void Salida(){
		try{
			if (bluetoothPort!=null){
				bluetoothPort.disconnect();
			}
			if(mmOutputStream!=null){
				mmOutputStream.flush();
				mmOutputStream.close();
			}
			if(mmInputStream!=null){
				mmInputStream.close();          
			}
			if(mmSocket!=null){
				mmSocket.close(); 
			}
		}catch(Exception e){
			Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
		}
		if (db != null)
		{
			db.close();
		}
		// myBDAdapter is closed after db; both were created in AbrirBD.
		myBDAdapter.close();
		finish();	
	}
	
	public void AvisoSale(String TITULO,String MSJ1,String MSJ2){
		// CargaDatos runs in Hilo's background task, whose thread has no Looper for a dialog:
		// there the notice becomes the error that Hilo.onPostExecute shows instead of printing.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			pcERROR_MENS = TITULO;
			return;
		}
		customDialog = new Dialog(FrmImpriPendCobro.this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  		customDialog.setCancelable(false);
  		customDialog.setContentView(R.layout.dialogo_comun);
  		TextView tvTitulo = (TextView)customDialog.findViewById(R.id.tvTitulo);
  		tvTitulo.setText(TITULO);	
  	   	TextView tvMsj1 = (TextView)customDialog.findViewById(R.id.tvMsj1);
  	   	tvMsj1.setText(MSJ1);
  		TextView tvMsj2 = (TextView)customDialog.findViewById(R.id.tvMsj2);
  		tvMsj2.setText(MSJ2);
  		LinearLayout btnsYN = (LinearLayout)customDialog.findViewById(R.id.lyBtYN);
  		LinearLayout btnAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
  		tvMsj1.setText(MSJ1);
  		btnsYN.setVisibility(View.GONE);
  		btnAcep.setVisibility(View.VISIBLE);
  		// -
  		Button btnAceptar = (Button)customDialog.findViewById(R.id.btAceptar);
  		btnAceptar.setOnClickListener(new View.OnClickListener() {	
		  	@Override
			public void onClick(View v) {
		  		customDialog.dismiss();
		  		Salida();
		  	}
		});
  		// -
  	    customDialog.show();
  	    // On the UI thread the nested Looper.loop keeps the caller waiting while the dialog shows.
  	    // Aceptar dismisses it and leaves through Salida.
  	    try{
			Looper.loop(); 
		}catch(java.lang.RuntimeException re){}
	}
    
    private int StringToInteger(String pcEntrada){
    	// Trims the text and turns a comma into a dot before parsing. Anything Integer.parseInt
    	// rejects gives 0, including "1,5", which becomes "1.5".
    	int piInt=0;
    	try{
    		pcEntrada=pcEntrada.trim();
    		pcEntrada=pcEntrada.replace(",", ".");
    		piInt=Integer.parseInt(pcEntrada);
    	}catch(NumberFormatException nfe) {}
    	return piInt;
    }
	// -

public void Aviso (String mensaje){
	// Simple error box used by the print and PDF tasks. Unlike AvisoSale it leaves the screen
	// open; Aceptar only closes the box.
	AlertDialog.Builder builder = new AlertDialog.Builder(FrmImpriPendCobro.this);
	builder.setTitle("ERROR");
	builder.setMessage(mensaje);
	builder.setCancelable(false);
	builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which){
			dialog.cancel();
			dialog.dismiss();
		}
	});
	final AlertDialog alert=builder.create();
	alert.show();
 }

// - FECHAS
public static String getHoraActual(){
	// Both date helpers build a new SimpleDateFormat on each call with the default locale. The PDF
	// header, the printed headers and the Epson date line call them.
	Date fechaActual = new Date();
	SimpleDateFormat formatoDeFecha = new SimpleDateFormat("HH:mm:ss");
	return formatoDeFecha.format(fechaActual);
 }
 
public static String getFechaActual(){
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	Date date = new Date();
	return dateFormat.format(date);
 }
// -
// - PARA IMPRIMIR POR EPSON BT
@Override
public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
    // Called by the Epson SDK when sendData has finished. On the UI thread it passes the status to
    // dispPrinterWarnings, then disconnects on a new thread, because disconnectPrinter may sleep
    // between retries.
    runOnUiThread(new Runnable() {
    	@Override
        public synchronized void run() {
            dispPrinterWarnings(status);
            Thread t = new Thread(new Runnable() {
           		public void run() {
			    	disconnectPrinter();
                }
            });
            t.start();
        }
    });

}
private boolean initializeObject() {
    // Registers this activity as receive listener, so onPtrReceive gets the result of each send. A
    // failed constructor returns false before the listener is set.
    try {
        mPrinter = new Printer(6, 0, this);
    } catch (Exception e) {
        return false;
    }
    mPrinter.setReceiveEventListener(this);
    return true;
}


private boolean runPrintReceiptSequence() {
    // Builds the Epson command buffer and sends it. A failed step returns false without a notice;
    // after a send, the screen is closed only through onPtrReceive and disconnectPrinter.
    if (!createReceiptData()) {
        return false;
    }
    if (!printData()) {
        return false;
    }
    return true;
}
private boolean createReceiptData() {
	// The logo is logo.jpg in the folder given by MdShared.FormaPathLOGO, a separate source from
	// the PDF logo in pcNomLogo.
	String pcDir = MdShared.FormaPathLOGO(getApplicationContext());
	File fDir = new File(pcDir, "logo.jpg");
    BitmapFactory.Options options = new BitmapFactory.Options();
	// BitmapFactory.decodeFile returns null for a missing or unreadable logo. The receipt is then
	// built without it.
	Bitmap backgroundimage = BitmapFactory.decodeFile(fDir.getAbsolutePath(), options);
	// All TmpImp text is collected in textData and added with one addText call just before the
	// cut.
	StringBuilder textData = new StringBuilder();
	if (mPrinter == null) {
	    return false;
	}
	try {
		mPrinter.addTextAlign(Printer.ALIGN_CENTER);
		if (backgroundimage != null) mPrinter.addImage(backgroundimage, 0, 0, backgroundimage.getWidth(), backgroundimage.getHeight(),
						  1,
						  0,
						  0,
						  -2.0,
						  2);
	    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
	    // -
	    mPrinter.addFeedLine(1);
	    // - TMPIMP - CAB
	    Cursor cursor=db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
    		  					  "FROM TmpImp " +
    		  					  "WHERE TmpImp.fcImpTip = 'C' " +
    		  					  "OR TmpImp.fcImpTip = 'D' " +
    		  					  "OR TmpImp.fcImpTip = 'F' " +
    		  					  "ORDER BY fcImpTip, fiImpLin",null);
		// Header rows in type, then line order. Here 'd' rows and plain rows are appended the same
		// way; an 's' row is followed by 38 dashes framed by spaces, 40 characters.
		if (cursor.moveToFirst()){
		    do{
		    	cursor.getInt(1);
		 	    String pcImpTx = cursor.getString(3);
		        String pcNegri = cursor.getString(2);
		        if (pcNegri.trim().equals("d")){
		            textData.append(pcImpTx + "\n");
		        }else{
		        	if (pcNegri.trim().equals("s")){
		        		textData.append(pcImpTx+ "\n");
		        		String pcS= " "+MdShared.Repite("-",38)+" ";
		        		textData.append(pcS+ "\n");
		        	}else{
		        		textData.append(pcImpTx+ "\n");
		        	}
		        }
                // Retardo sleeps the thread running this method, which is the UI thread when
                // ImpresionBT is called from Hilo.onPostExecute.
                if (piRetardoBTli!=0){
                	Retardo(piRetardoBTli);
                }
    		}while(cursor.moveToNext());	
		}
	    cursor.close();
	    // -
	    // - TMPIMP - LINEAS
	    Cursor cursorL=db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
  		  					      "FROM TmpImp " +
  		  					      "WHERE TmpImp.fcImpTip = 'L' " +
  		  					      "OR TmpImp.fcImpTip = 'M' " +
  		  					      "ORDER BY fcImpTip, fiImpLin",null);
		if (cursorL.moveToFirst()){
		    do{
		    	int    piImpLin= cursorL.getInt(1);
		    	// Only detail rows whose line number is above piLinYaImp are taken, and each one
		    	// taken raises the count.
		    	if (piImpLin>piLinYaImp){
			 	    String pcImpTx = cursorL.getString(3);
			        String pcNegri = cursorL.getString(2);
			        if (pcNegri.trim().equals("d")){
			            textData.append(pcImpTx + "\n");
			        }else{
			        	if (pcNegri.trim().equals("s")){
			        		textData.append(pcImpTx+ "\n");
			        		String pcS= " "+MdShared.Repite("-",38)+" ";
			        		textData.append(pcS+ "\n");
			        	}else{
			        		textData.append(pcImpTx+ "\n");
			        	}
			        }
			        piLinYaImp++;
	                if (piRetardoBTli!=0){
	                	Retardo(piRetardoBTli);
	                }
	                cursorL.getFloat(4);
		    	}
    		}while(cursorL.moveToNext());	
		}
	    cursorL.close();
	    // - TMPIMP - PIE
   	    Retardo(piRetardoBT);
	    Cursor cursorP=db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
						      "FROM TmpImp " +
						      "WHERE TmpImp.fcImpTip = 'P' " +
						      "OR TmpImp.fcImpTip = 'Q' " +
						      "OR TmpImp.fcImpTip = 'R' " +
						      "OR TmpImp.fcImpTip = 'S' " +
						      "OR TmpImp.fcImpTip = 'T' " +
						      "OR TmpImp.fcImpTip = 'U' " +
						      "OR TmpImp.fcImpTip = 'V' " +
						      "OR TmpImp.fcImpTip = 'X' " +
						      "ORDER BY fcImpTip, fiImpLin",null);
		if (cursorP.moveToFirst()){
		    do{
		 	    String pcImpTx = cursorP.getString(3);
		        String pcNegri = cursorP.getString(2);
		        if (pcNegri.trim().equals("d")){
		            textData.append(pcImpTx + "\n");
		        }else{
		        	if (pcNegri.trim().equals("s")){
		        		textData.append(pcImpTx+ "\n");
		        		String pcS= " "+MdShared.Repite("-",38)+" ";
		        		textData.append(pcS+ "\n");
		        	}else{
		        		textData.append(pcImpTx+ "\n");
		        	}
		        }
		    }while(cursorP.moveToNext());	
		}
	    cursorP.close();
	    // - CORTE PAPEL
        mPrinter.addText(textData.toString());
        textData.delete(0, textData.length());
        // addCut(1) ends the job with a paper cut. Any exception clears the half-built buffer and
        // returns false.
        mPrinter.addCut(1);	
	}
	catch (Exception e) {
	    mPrinter.clearCommandBuffer();
	    return false;
	}
	return true;
}

private boolean printData() {
    // Connects to pcDirEpson and sends the buffer; the result arrives later in onPtrReceive. A
    // failed connect or send clears the buffer, and a failed send also disconnects.
    if (mPrinter == null) {
        return false;
    }
    if (!connectPrinter()) {
        mPrinter.clearCommandBuffer();
        return false;
    }
    try {
        mPrinter.sendData(Printer.PARAM_DEFAULT);
    }catch (Exception e) {
        mPrinter.clearCommandBuffer();
        try {
            mPrinter.disconnect();
        }catch (Exception ex) {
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
    	mPrinter.connect(pcDirEpson,Printer.PARAM_DEFAULT);
    } catch (Exception e) {
        return false;
    }
    return true;
}

private void disconnectPrinter() {
    // Retries disconnect every DISCONNECT_INTERVAL (500 ms) while the SDK reports ERR_PROCESSING.
    // Any other outcome, success included, ends the loop, clears the buffer and closes the screen
    // through Salida on this worker thread.
    if (mPrinter == null) {
        return;
    }
    boolean flag = true;
    while (flag) {
        try {
            mPrinter.disconnect();
        } catch (final Exception e1) {
            if (e1 instanceof Epos2Exception) {
                if (((Epos2Exception) e1).getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
                    try {
                        Thread.sleep(DISCONNECT_INTERVAL);
                    } catch (final Exception e2) {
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
        }
        flag = false;
        mPrinter.clearCommandBuffer();
        Salida();
    }
}

private void dispPrinterWarnings(PrinterStatusInfo status) {
}

/* *******         IMPRIMIR POR BT CON NEW THREAD     ******** */
	  private class ImprimiendoBT_1 extends AsyncTask<String,Integer,Integer>{
		  /**
		   * K419 variant. It writes the header, detail and footer rows as plain text lines ending
		   * in a newline, with 60 dashes after 's' rows and no style commands. A C row numbered 8,
		   * if present, gets "Pag:01".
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

		  @Override
		  protected Integer doInBackground(String... params) {
			  myBBTAdapter = new GestorBD(getApplicationContext());
        	  dbT= myBBTAdapter.getWritableDatabase();
			  try {
	        	// Reset so every detail row, numbered from 1, passes the piImpLin > piLinYaImp
	        	// test.
	        	piLinYaImp=0;
				// - TMPIMP - CAB
			    Cursor cursor=dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
	    		  					  "FROM TmpImp " +
	    		  					  "WHERE TmpImp.fcImpTip = 'C' " +
	    		  					  "OR TmpImp.fcImpTip = 'D' " +
	    		  					  "OR TmpImp.fcImpTip = 'F' " +
	    		  					  "ORDER BY fcImpTip, fiImpLin",null);
	    		if (cursor.moveToFirst()){
		    		do{
		    			int    piImpLin= cursor.getInt(1);
		    			String pcImpTx = cursor.getString(3);
		    			if((piImpLin==8) &&
		    			   (((cursor.getString(0)).trim()).equals("C"))){
		    				pcImpTx = pcImpTx+
		    						  "Pag:"+
		    						   String.format(Locale.getDefault(),
				 	    					             "%02d",
				 	    					             1);
		    			}
		    			String pcNegri = cursor.getString(2);
		    			if (pcNegri.trim().equals("d")){
				    		pcImpTx =pcImpTx + "\n";
			    			mmOutputStream.write(pcImpTx.getBytes());
		    			}else{
		    				if (pcNegri.trim().equals("s")){
					    		pcImpTx =pcImpTx + "\n";
			    				mmOutputStream.write(pcImpTx.getBytes());
			    				String pcS= MdShared.Repite("-",60);
			    				mmOutputStream.write((pcS+ "\n").getBytes());			    				
		    				}else{
		    					pcImpTx =pcImpTx + "\n";
				    			mmOutputStream.write(pcImpTx.getBytes());
		    				}
		    			}
		                if (piRetardoBTli!=0){
		                	Retardo(piRetardoBTli);
		                }
		    		}while(cursor.moveToNext());	
				}
	    		cursor.close();
	    		// -
	    		// - TMPIMP - LINEAS
	    		Cursor cursorL=dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
	    				  		  "FROM TmpImp " +
	    				  		  "WHERE TmpImp.fcImpTip = 'L' " +
	    				  		  "OR TmpImp.fcImpTip = 'M' " +
	    				  		  "ORDER BY fcImpTip, fiImpLin",null);
	    		if (cursorL.moveToFirst()){
	    			do{
	    				int    piImpLin= cursorL.getInt(1);
	    				if (piImpLin>piLinYaImp){
	    					String pcImpTx = cursorL.getString(3);
	    					String pcNegri = cursorL.getString(2);
	    					if (pcNegri.trim().equals("d")){
	    						pcImpTx =pcImpTx + "\n";
	    						mmOutputStream.write(pcImpTx.getBytes());
	    					}else{
	    						if (pcNegri.trim().equals("s")){
	    							pcImpTx =pcImpTx + "\n";
	    							mmOutputStream.write(pcImpTx.getBytes());
	    							String pcS= MdShared.Repite("-",60);
	    							mmOutputStream.write((pcS+ "\n").getBytes());			    				
	    						}else{
	    							pcImpTx =pcImpTx + "\n";
		    						mmOutputStream.write(pcImpTx.getBytes());
	    						}
	    					}
	    					piLinYaImp++;
	    					if (piRetardoBTli!=0){
	    						Retardo(piRetardoBTli);
	    					}
	    					cursorL.getFloat(4);
	    				}
	    			}while(cursorL.moveToNext());	
	    		}
	    		cursorL.close();
	    		// - TMPIMP - PIE
	    		Retardo(piRetardoBT);
	    		Cursor cursorP=dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
	    		      						"FROM TmpImp " +
	    		      						"WHERE TmpImp.fcImpTip = 'P' " +
	    		      						"OR TmpImp.fcImpTip = 'Q' " +
	    		      						"OR TmpImp.fcImpTip = 'R' " +
	    		      						"OR TmpImp.fcImpTip = 'S' " +
	    		      						"OR TmpImp.fcImpTip = 'T' " +
	    		      						"OR TmpImp.fcImpTip = 'U' " +
	    		      						"OR TmpImp.fcImpTip = 'V' " +
	    		      						"OR TmpImp.fcImpTip = 'X' " +
	    		      						"ORDER BY fcImpTip, fiImpLin",null);
	    		if (cursorP.moveToFirst()){
	    			do{
	    		 	    String pcImpTx = cursorP.getString(3);
	    		        String pcNegri = cursorP.getString(2);
	    		        if (pcNegri.trim().equals("d")){
	    		        	pcImpTx =pcImpTx + "\n";
	    		            mmOutputStream.write(pcImpTx.getBytes());
	    		        }else{
	    		        	if (pcNegri.trim().equals("s")){
	    		        		pcImpTx =pcImpTx + "\n";
	    		        		mmOutputStream.write(pcImpTx.getBytes());
	    		        		String pcS= MdShared.Repite("-",60);
	    		        		mmOutputStream.write((pcS+ "\n").getBytes());
	    		        	}else{
	    		        		pcImpTx =pcImpTx + "\n";
	    		        		mmOutputStream.write(pcImpTx.getBytes());
	    		        	}
	    		        }
	    			}while(cursorP.moveToNext());	
	    		}
	    		cursorP.close();
	    		//---CORTE-----
	            String pcXX = MdShared.Repite(" ",60)+"\n";
	            mmOutputStream.write((pcXX+ "\n").getBytes());
	            pcXX = MdShared.Repite(" ",60)+"\n";
	            mmOutputStream.write((pcXX+ "\n").getBytes());
	            pcXX = MdShared.Repite(" ",60)+"\n";
	            mmOutputStream.write((pcXX+ "\n").getBytes());
	            // -
				plEmpieza = true;
				plImprimiendo = true;
          }catch(NullPointerException n){
        	piERROR_CODE=7;
        	pcERROR_MENS="Imprimiendo "+ n.getMessage();
          }catch(Exception e){
        	piERROR_CODE=8;
        	pcERROR_MENS="Imprimiendo "+ e.getMessage();
          } 
	      return null;
	    }

	    @Override
	    protected void onPostExecute(Integer result) {
	    	// A non-empty message shows Aviso with the stage text for the code. Otherwise the
	    	// confirmation dialog asks whether printing has finished, and Si leaves through
	    	// Salida.
	    	String pcERRORNEW = pcERROR_MENS;
	    	progress.dismiss();
	    	String pcAviso="";
	    	switch (piERROR_CODE){
	    		case 3:
	    		case 4:
	    			pcAviso="(Buscando dispositivo)";
	    			break;
	    		case 5:
	    		case 6:
	    			pcAviso="(Abriendo dispositivo)";
	    			break;
	    		case 7:
	    		case 8:
	    			pcAviso="(Imprimiendo en dispositivo)";
	    			break;
	    		case 9:
	    			pcAviso="(Cerrando dispositivo)";
	    			break;
	    	}
	    	if (!pcERRORNEW.trim().equals("")){
	    		Aviso("ERROR IMPRESION " +pcAviso);
			}else{
                DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?",
		                      "",true,true,true);		    	
	    	}
	    }
	 }
/* *********************************************************** */

/* *******   IMPRIMIR POR BT PAGINADO CON NEW THREAD   ******** */
	  private class ImprimiendoBT extends AsyncTask<String,Integer,Integer>{
		  /**
		   * Paged 60-column print for type 1. For each non-zero piLinporPag slot it sends the
		   * header with "Pag:NN", then up to that many detail rows, then either a "Suma y Sigue"
		   * line with the running total or a gap. After the last page it sends the footer and
		   * feeds to the paper length piXXPapel.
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

		@Override
		protected Integer doInBackground(String... params) {
	  		myBBTAdapter = new GestorBD(getApplicationContext());
	  		dbT= myBBTAdapter.getWritableDatabase();
			try {
		  		piLinYaImp=0;
		  		float pdSumaSigue=0;
		  		int iPagina=0;
		  		// iPagina counts only the printed pages, so the header numbers run 1, 2, 3.
		  		for (int iPag=0; iPag<50; iPag++){
		  			if (piLinporPag[iPag]!=0){
		  				iPagina++;
						// - TMPIMP - CAB
				    	Cursor cursor=dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
			    		  					  "FROM TmpImp " +
			    		  					  "WHERE TmpImp.fcImpTip = 'C' " +
			    		  					  "OR TmpImp.fcImpTip = 'D' " +
			    		  					  "OR TmpImp.fcImpTip = 'F' " +
			    		  					  "ORDER BY fcImpTip, fiImpLin",null);
				    	// - lineas impresas en la hoja actual
				    	int iLinImp=0;
			    		// iLinImp counts the lines sent on this page. At the end it gives the
			    		// number of lines left to the paper length.
			    		if (cursor.moveToFirst()){
				    		do{
				    			int    piImpLin= cursor.getInt(1);
				    			String pcImpTx = cursor.getString(3);
				    			// A C row numbered 8, if present, gets the page number in two
				    			// digits, e.g. "Pag:02".
				    			if((piImpLin==8) &&
				    			   (((cursor.getString(0)).trim()).equals("C"))){
				    				pcImpTx = pcImpTx+
				    						  "Pag:"+
				    						   String.format(Locale.getDefault(),
						 	    					             "%02d",
						 	    					             iPagina);
				    			}
				    			pcImpTx =pcImpTx + "\n";
				    			String pcNegri = cursor.getString(2);
				    			// 'd' rows are wrapped in pDOBLESI/pDOBLENO and 's' rows in
				    			// pSUBRASI/pSUBRANO; the text already ends in a newline.
				    			if (pcNegri.trim().equals("d")){
				    				pDOBLESI();
				    				mmOutputStream.write(pcImpTx.getBytes());
				    				pDOBLENO();
				    			}else{
				    				if (pcNegri.trim().equals("s")){
				    					pSUBRASI();
					    				mmOutputStream.write(pcImpTx.getBytes());
					    				pSUBRANO();
				    				}else{
						    			mmOutputStream.write(pcImpTx.getBytes());
				    				}
				    			}
				    			iLinImp++;
				                if (piRetardoBTli!=0){
				                	Retardo(piRetardoBTli);
				                }
				    		}while(cursor.moveToNext());	
						}
			    		cursor.close();
			    		// -
			    		// - TMPIMP - LINEAS
			    		Cursor cursorL=dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
			    				  		  "FROM TmpImp " +
			    				  		  "WHERE TmpImp.fcImpTip = 'L' " +
			    				  		  "OR TmpImp.fcImpTip = 'M' " +
			    				  		  "ORDER BY fcImpTip, fiImpLin",null);
			    		if (cursorL.moveToFirst()){
			    			// The loop stops after piLinporPag[iPag] rows have been sent. The next
			    			// page's query skips the rows already counted in piLinYaImp.
			    			int iLinPag=0;
			    			do{
			    				int    piImpLin= cursorL.getInt(1);
			    				if (piImpLin>piLinYaImp){
			    					String pcImpTx = cursorL.getString(3) + "\n";
			    					String pcNegri = cursorL.getString(2);
			    					if (pcNegri.trim().equals("d")){
			    						pDOBLESI();
			    						mmOutputStream.write(pcImpTx.getBytes());
			    						pDOBLENO();
			    					}else{
			    						if (pcNegri.trim().equals("s")){
			    							pSUBRASI();
			    							mmOutputStream.write(pcImpTx.getBytes());
			    							pSUBRANO();
			    						}else{
				    						mmOutputStream.write(pcImpTx.getBytes());
			    						}
			    					}
			    					piLinYaImp++;
			    					iLinPag++;
			    					iLinImp++;
			    					if (piRetardoBTli!=0){
			    						Retardo(piRetardoBTli);
			    					}
			    					// fdImpo is the collected amount CargaCUERPO1 stored with each
			    					// document row; closing text and note rows carry 0, so only
			    					// documents add to the running total.
			    					pdSumaSigue += cursorL.getFloat(4);
			    				}
			    			}while(cursorL.moveToNext() && iLinPag<piLinporPag[iPag]);	
			    		}
			    		cursorL.close();
			    		// - SUMA Y SIGUE / HUECO HASTA EL PIE
			    		if (piLinporPag[iPag]==piHuecoG){
			    			// A full page (piHuecoG rows) ends with the running total. For 1234.5,
			    			// with a dot as decimal separator, pcSuma is " Suma y Sigue
			    			// 1234.50", 24 characters; 59 − 24 = 35 spaces before the trimmed
			    			// 23-character text give a 58-character line.
			    			String pcSuma = " Suma y Sigue "+String.format(Locale.getDefault(),"%10.2f",pdSumaSigue);
			    			String pcSigue = MdShared.Repite(" ",59-pcSuma.length())+pcSuma.trim();
			    			mmOutputStream.write(pcSigue.getBytes());
			    			pSALTA(1);
			    			iLinImp++;
			    		}else if ((piLinporPag[iPag]==piHuecoP)&&(piLinporPag[iPag+1]!=0)){
			    			String pcSuma = " Suma y Sigue "+String.format(Locale.getDefault(),"%10.2f",pdSumaSigue);
			    			String pcSigue = MdShared.Repite(" ",59-pcSuma.length())+pcSuma.trim();
			    			mmOutputStream.write(pcSigue.getBytes());
			    			pSALTA(1);
			    			iLinImp++;
			    		}else if ((piHuecoP-piLinporPag[iPag])!=0){
			    			pSALTA(piHuecoP-piLinporPag[iPag]);
			    			iLinImp = iLinImp+piHuecoP-piLinporPag[iPag];
			    		}
			    		// The footer is printed only after the last page, the slot followed by 0;
			    		// other pages just feed to the paper length.
			    		if (piLinporPag[iPag+1]==0){
				    		// - TMPIMP - PIE
				    		Retardo(piRetardoBT);
				    		Cursor cursorP=dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
				    		      						"FROM TmpImp " +
				    		      						"WHERE TmpImp.fcImpTip = 'P' " +
				    		      						"OR TmpImp.fcImpTip = 'Q' " +
				    		      						"OR TmpImp.fcImpTip = 'R' " +
				    		      						"OR TmpImp.fcImpTip = 'S' " +
				    		      						"OR TmpImp.fcImpTip = 'T' " +
				    		      						"OR TmpImp.fcImpTip = 'U' " +
				    		      						"OR TmpImp.fcImpTip = 'V' " +
				    		      						"OR TmpImp.fcImpTip = 'X' " +
				    		      						"ORDER BY fcImpTip, fiImpLin",null);
				    		if (cursorP.moveToFirst()){
				    			do{
				    		 	    String pcImpTx = cursorP.getString(3) + "\n";
				    		        String pcNegri = cursorP.getString(2);
				    		        if (pcNegri.trim().equals("d")){
				    		        	pDOBLESI();
				    		            mmOutputStream.write(pcImpTx.getBytes());
				    		            pDOBLENO();
				    		        }else{
				    		        	if (pcNegri.trim().equals("s")){
				    		        		pSUBRASI();
				    		        		mmOutputStream.write(pcImpTx.getBytes());
				    		        		pSUBRANO();
				    		        	}else{
				    		        		mmOutputStream.write(pcImpTx.getBytes());
				    		        	}
				    		        }
				    		        iLinImp++;
				    			}while(cursorP.moveToNext());	
				    		}
				    		cursorP.close();
				    		// Remaining lines to the end of the sheet: with 60-line paper and 52
				    		// lines sent, pSALTAFINAL(8).
				    		if ((piXXPapel-iLinImp)!=0){
				    			Retardo(piRetardoBT);
				    			pSALTAFINAL(piXXPapel-iLinImp);
				    		}
			    		}else if ((piXXPapel-iLinImp)!=0){
			    			Retardo(piRetardoBT);
			    			pSALTAFINAL(piXXPapel-iLinImp);
			    		}
		  			}
		  		}
				plEmpieza = true;
				plImprimiendo = true;
		  	}catch(NullPointerException n){
		  		piERROR_CODE=7;
        	    pcERROR_MENS="Imprimiendo "+ n.getMessage();
			}catch(Exception e){
		  		piERROR_CODE=8;
        	    pcERROR_MENS="Imprimiendo "+ e.getMessage();
          } 
		  return null;
		}

	    /**
	     * Does not dismiss the progress dialog; the reader thread does that once plEmpieza is set.
	     */
	    @Override
	    protected void onPostExecute(Integer result) {
	    	String pcERRORNEW = pcERROR_MENS;
	    	String pcAviso="";
	    	switch (piERROR_CODE){
	    		case 3:
	    		case 4:
	    			pcAviso="(Buscando dispositivo)";
	    			break;
	    		case 5:
	    		case 6:
	    			pcAviso="(Abriendo dispositivo)";
	    			break;
	    		case 7:
	    		case 8:
	    			pcAviso="(Imprimiendo en dispositivo)";
	    			break;
	    		case 9:
	    			pcAviso="(Cerrando dispositivo)";
	    			break;
	    	}
	    	if (!pcERRORNEW.trim().equals("")){
	    		Aviso("ERROR IMPRESION " +pcAviso);
			}else{
                DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?",
		                      "",true,true,true);		    	
	    	}
	    }
	 }
/* ********************************************************* */

/* *******         IMPRIMIR POR BT CON NEW THREAD     ******** */
	  private class ImprimiendoBT2 extends AsyncTask<String,Integer,Integer>{
		  /**
		   * 48-column print for type 2. It uses the same header, detail and footer order as
		   * ImprimiendoBT_1, but with the 'd' and 's' style commands and no paging. Rows are
		   * written without an added newline, and 's' rows get 46 dashes framed by spaces. A C row
		   * numbered 8, if present, gets "Pag:01".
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

		  @Override
		  protected Integer doInBackground(String... params) {
	  		myBBTAdapter = new GestorBD(getApplicationContext());
	  		dbT= myBBTAdapter.getWritableDatabase();
		  	try {
		  		piLinYaImp=0;
				// - TMPIMP - CAB
		    	Cursor cursor=dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
	    		  					  "FROM TmpImp " +
	    		  					  "WHERE TmpImp.fcImpTip = 'C' " +
	    		  					  "OR TmpImp.fcImpTip = 'D' " +
	    		  					  "OR TmpImp.fcImpTip = 'F' " +
	    		  					  "ORDER BY fcImpTip, fiImpLin",null);
	    		if (cursor.moveToFirst()){
		    		do{
		    			int    piImpLin= cursor.getInt(1);
		    			String pcImpTx = cursor.getString(3);
		    			if((piImpLin==8) &&
		    			   (((cursor.getString(0)).trim()).equals("C"))){
		    				pcImpTx = pcImpTx+
		    						  "Pag:"+
		    						   String.format(Locale.getDefault(),
				 	    					             "%02d",
				 	    					             1);
		    			}
		    			String pcNegri = cursor.getString(2);
		    			if (pcNegri.trim().equals("d")){
		                    pDOBLESI();
			    			mmOutputStream.write(pcImpTx.getBytes());
			    			pDOBLENO();
		    			}else{
		    				if (pcNegri.trim().equals("s")){
		    				    pSUBRASI();
			    				mmOutputStream.write(pcImpTx.getBytes());
			    				String pcS= " "+MdShared.Repite("-",46)+" ";
			    				mmOutputStream.write(pcS.getBytes());
			    			    pSUBRANO();
		    				}else{
				    			mmOutputStream.write(pcImpTx.getBytes());
		    				}
		    			}
		                if (piRetardoBTli!=0){
		                	Retardo(piRetardoBTli);
		                }
		    		}while(cursor.moveToNext());	
				}
	    		cursor.close();
	    		// -
	    		// - TMPIMP - LINEAS
	    		Cursor cursorL=dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
	    				  		  "FROM TmpImp " +
	    				  		  "WHERE TmpImp.fcImpTip = 'L' " +
	    				  		  "OR TmpImp.fcImpTip = 'M' " +
	    				  		  "ORDER BY fcImpTip, fiImpLin",null);
	    		if (cursorL.moveToFirst()){
	    			do{
	    				int    piImpLin= cursorL.getInt(1);
	    				if (piImpLin>piLinYaImp){
	    					String pcImpTx = cursorL.getString(3);
	    					String pcNegri = cursorL.getString(2);
	    					if (pcNegri.trim().equals("d")){
	    						pDOBLESI();
	    						mmOutputStream.write(pcImpTx.getBytes());
	    						pDOBLENO();
	    					}else{
	    						if (pcNegri.trim().equals("s")){
	    							pSUBRASI();
	    							mmOutputStream.write(pcImpTx.getBytes());
	    							String pcS= " "+MdShared.Repite("-",46)+" ";
	    							mmOutputStream.write(pcS.getBytes());
	    							pSUBRANO();
	    						}else{
		    						mmOutputStream.write(pcImpTx.getBytes());
	    						}
	    					}
	    					piLinYaImp++;
	    					if (piRetardoBTli!=0){
	    						Retardo(piRetardoBTli);
	    					}
	    					cursorL.getFloat(4);
	    				}
	    			}while(cursorL.moveToNext());	
	    		}
	    		cursorL.close();
	    		// - TMPIMP - PIE
	    		Retardo(piRetardoBT);
	    		Cursor cursorP=dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
	    		      						"FROM TmpImp " +
	    		      						"WHERE TmpImp.fcImpTip = 'P' " +
	    		      						"OR TmpImp.fcImpTip = 'Q' " +
	    		      						"OR TmpImp.fcImpTip = 'R' " +
	    		      						"OR TmpImp.fcImpTip = 'S' " +
	    		      						"OR TmpImp.fcImpTip = 'T' " +
	    		      						"OR TmpImp.fcImpTip = 'U' " +
	    		      						"OR TmpImp.fcImpTip = 'V' " +
	    		      						"OR TmpImp.fcImpTip = 'X' " +
	    		      						"ORDER BY fcImpTip, fiImpLin",null);
	    		if (cursorP.moveToFirst()){
	    			do{
	    		 	    String pcImpTx = cursorP.getString(3);
	    		        String pcNegri = cursorP.getString(2);
	    		        if (pcNegri.trim().equals("d")){
	    		            pDOBLESI();
	    		            mmOutputStream.write(pcImpTx.getBytes());
	    		            pDOBLENO();
	    		        }else{
	    		        	if (pcNegri.trim().equals("s")){
	    		        		pSUBRASI();
	    		        		mmOutputStream.write(pcImpTx.getBytes());
	    		        		String pcS= " "+MdShared.Repite("-",46)+" ";
	    		        		mmOutputStream.write(pcS.getBytes());
	    		        		pSUBRANO();
	    		        	}else{
	    		        		mmOutputStream.write(pcImpTx.getBytes());
	    		        	}
	    		        }
	    			}while(cursorP.moveToNext());	
	    		}
	    		cursorP.close();
	    		//---CORTE-----
	            String pcXX = MdShared.Repite(" ",48);
	            mmOutputStream.write(pcXX.getBytes());
	            pcXX = MdShared.Repite(" ",48);
	            mmOutputStream.write(pcXX.getBytes());
	            pcXX = MdShared.Repite(" ",48);
	            mmOutputStream.write(pcXX.getBytes());
	            pcXX = MdShared.Repite(" ",48);
	            mmOutputStream.write(pcXX.getBytes());
	            pcXX = MdShared.Repite(" ",48);
	            mmOutputStream.write(pcXX.getBytes());
	            pcXX = MdShared.Repite(" ",48);
	            mmOutputStream.write(pcXX.getBytes());
				plEmpieza = true;
				plImprimiendo = true;
          }catch(NullPointerException n){
        	piERROR_CODE=7;
        	pcERROR_MENS="Imprimiendo "+ n.getMessage();
          }catch(Exception e){
        	piERROR_CODE=8;
        	pcERROR_MENS="Imprimiendo "+ e.getMessage();
          } 
	      return null;
	    }

	    @Override
	    protected void onPostExecute(Integer result) {
	    	String pcERRORNEW = pcERROR_MENS;
	    	String pcAviso="";
	    	switch (piERROR_CODE){
	    		case 3:
	    		case 4:
	    			pcAviso="(Buscando dispositivo)";
	    			break;
	    		case 5:
	    		case 6:
	    			pcAviso="(Abriendo dispositivo)";
	    			break;
	    		case 7:
	    		case 8:
	    			pcAviso="(Imprimiendo en dispositivo)";
	    			break;
	    		case 9:
	    			pcAviso="(Cerrando dispositivo)";
	    			break;
	    	}
	    	if (!pcERRORNEW.trim().equals("")){
	    		Aviso("ERROR IMPRESION " +pcAviso);
			}else{
                DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?",
		                      "",true,true,true);		    	
	    	}
	    }
	 }
/* *********************************************************** */
	  
/* *******         IMPRIMIR POR BT CON NEW THREAD     ******** */
	  private class ImprimiendoBT3 extends AsyncTask<String,Integer,Integer>{
		  /**
		   * Type 3 print through the Dravalor ESC/POS class. No reader thread runs for this type, so
		   * plEmpieza is not set and onPostExecute dismisses the progress dialog.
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

		@Override
		protected Integer doInBackground(String... params) {
	  		myBBTAdapter = new GestorBD(getApplicationContext());
	  		dbT= myBBTAdapter.getWritableDatabase();
	      	// Each row goes to printNormal with a newline; 's' rows are followed by 46 dashes
	      	// framed by spaces.
	      	escposPrinter = new ESCPOSPrinter();
	      	cpclPrinter = new CPCLPrinter();
		  	try {
				piLinYaImp=0;
					// - TMPIMP - CAB
			    Cursor cursor=dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
		    		  					  "FROM TmpImp " +
		    		  					  "WHERE TmpImp.fcImpTip = 'C' " +
		    		  					  "OR TmpImp.fcImpTip = 'D' " +
		    		  					  "OR TmpImp.fcImpTip = 'F' " +
		    		  					  "ORDER BY fcImpTip, fiImpLin",null);
		    	if (cursor.moveToFirst()){
			    	do{
			    		int    piImpLin= cursor.getInt(1);
			    		String pcImpTx = cursor.getString(3);
			    		if((piImpLin==8) &&
			    		   (((cursor.getString(0)).trim()).equals("C"))){
			    			pcImpTx = pcImpTx+
			    					  "Pag:"+
			    					   String.format(Locale.getDefault(),
			 	    					             "%02d",
			 	    					             1);
			    		}
			    		String pcNegri = cursor.getString(2);
			    		if (pcNegri.trim().equals("d")){
			    			escposPrinter.printNormal(pcImpTx+"\n");
			    		}else{
			    			if (pcNegri.trim().equals("s")){
			    				escposPrinter.printNormal(pcImpTx+"\n");
			    				String pcS= " "+MdShared.Repite("-",46)+" ";
			    				escposPrinter.printNormal(pcS+"\n");			    				
			    			}else{
			    			    escposPrinter.printNormal(pcImpTx+"\n");
			    			}
				    	}
			    		if (piRetardoBTli!=0){
			    			Retardo(piRetardoBTli);
			    		}
				    }while(cursor.moveToNext());	
				}
		    	cursor.close();
		    	// -
		    	// - TMPIMP - LINEAS
		    	Cursor cursorL=dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
		    			  		              "FROM TmpImp " +
		    			  		              "WHERE TmpImp.fcImpTip = 'L' " +
		    			  		              "OR TmpImp.fcImpTip = 'M' " +
		    			  		              "ORDER BY fcImpTip, fiImpLin",null);
		    	if (cursorL.moveToFirst()){
		    		do{
		    			int    piImpLin= cursorL.getInt(1);
		    			if (piImpLin>piLinYaImp){
		    				String pcImpTx = cursorL.getString(3);
		    				String pcNegri = cursorL.getString(2);
		    				if (pcNegri.trim().equals("d")){
		    					escposPrinter.printNormal(pcImpTx+"\n");
		    				}else{
		    					if (pcNegri.trim().equals("s")){
		    						escposPrinter.printNormal(pcImpTx+"\n");
		    						String pcS= " "+MdShared.Repite("-",46)+" ";
		    						escposPrinter.printNormal(pcS+"\n");			    				
		    					}else{
		    						escposPrinter.printNormal(pcImpTx+"\n");
		    					}
		    				}
		    				piLinYaImp=piLinYaImp+1;
		    				if (piRetardoBTli!=0){
		    					Retardo(piRetardoBTli);
		    				}
		    				cursorL.getFloat(4);
		    			}
		    		}while(cursorL.moveToNext());	
		    	}
		    	cursorL.close();
		    	// - TMPIMP - PIE
		        Retardo(piRetardoBT);
		    	Cursor cursorP=dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
		      				    			"FROM TmpImp " +
		    		      					"WHERE TmpImp.fcImpTip = 'P' " +
		    		      					"OR TmpImp.fcImpTip = 'Q' " +
		    		      					"OR TmpImp.fcImpTip = 'R' " +
		    		      					"OR TmpImp.fcImpTip = 'S' " +
		    		      					"OR TmpImp.fcImpTip = 'T' " +
		    		      					"OR TmpImp.fcImpTip = 'U' " +
		    		      					"OR TmpImp.fcImpTip = 'V' " +
		    		      					"OR TmpImp.fcImpTip = 'X' " +
		    		      					"ORDER BY fcImpTip, fiImpLin",null);
		    	if (cursorP.moveToFirst()){
		    		do{
		    			String pcImpTx = cursorP.getString(3);
		    			String pcNegri = cursorP.getString(2);
		    			if (pcNegri.trim().equals("d")){
		    				escposPrinter.printNormal(pcImpTx+"\n");
		    			}else{
		    				if (pcNegri.trim().equals("s")){
		    					escposPrinter.printNormal(pcImpTx+"\n");
		    					String pcS= " "+MdShared.Repite("-",46)+" ";
		    					escposPrinter.printNormal(pcS+"\n");			    				
		    				}else{
			    				escposPrinter.printNormal(pcImpTx+"\n");
			    			}
		    			}
		    		}while(cursorP.moveToNext());	
		    	}
		    	cursorP.close();
		    	// -
		    	String pcXX = MdShared.Repite(" ",48);
		    	escposPrinter.printNormal(pcXX+"\n");
		    	escposPrinter.printNormal(pcXX+"\n");
		    	escposPrinter.printNormal(pcXX+"\n");
		    	escposPrinter.printNormal(pcXX+"\n");
		    	escposPrinter.printNormal(pcXX+"\n");
		         escposPrinter.lineFeed(4);
		         escposPrinter.cutPaper();
		         plImprimiendo = true;
          }catch(NullPointerException n){
        	piERROR_CODE=7;
        	pcERROR_MENS="Imprimiendo "+ n.getMessage();
          }catch(Exception e){
        	piERROR_CODE=8;
        	pcERROR_MENS="Imprimiendo "+ e.getMessage();
          } 
	      return null;
	    }

	    @Override
	    protected void onPostExecute(Integer result) {
	    	String pcERRORNEW = pcERROR_MENS;
	    	progress.dismiss();
	    	String pcAviso="";
	    	switch (piERROR_CODE){
	    		case 3:
	    		case 4:
	    			pcAviso="(Buscando dispositivo)";
	    			break;
	    		case 5:
	    		case 6:
	    			pcAviso="(Abriendo dispositivo)";
	    			break;
	    		case 7:
	    		case 8:
	    			pcAviso="(Imprimiendo en dispositivo)";
	    			break;
	    		case 9:
	    			pcAviso="(Cerrando dispositivo)";
	    			break;
	    	}
	    	if (!pcERRORNEW.trim().equals("")){
	    		Aviso("ERROR IMPRESION " +pcAviso);
			}else{
                DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?",
		                      "",true,true,true);		    	
	    	}
	    }
	 }
/* ********************************************************* */

	  private class ImprimiendoBT3_1 extends AsyncTask<String,Integer,Integer>{
		  /**
		   * Large Dravalor ("SW_") variant. Header and detail rows are indented by six spaces, and
		   * 's' rows get 60 dashes; the job ends with four line feeds and the cut, without blank
		   * lines.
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

		@Override
		protected Integer doInBackground(String... params) {
	  		myBBTAdapter = new GestorBD(getApplicationContext());
	  		dbT= myBBTAdapter.getWritableDatabase();
	      	escposPrinter = new ESCPOSPrinter();
	      	cpclPrinter = new CPCLPrinter();
			  try {
				piLinYaImp=0;		
				// - TMPIMP - CAB
			    Cursor cursor=dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
		    		  					  "FROM TmpImp " +
		    		  					  "WHERE TmpImp.fcImpTip = 'C' " +
		    		  					  "OR TmpImp.fcImpTip = 'D' " +
		    		  					  "OR TmpImp.fcImpTip = 'F' " +
		    		  					  "ORDER BY fcImpTip, fiImpLin",null);
		    	if (cursor.moveToFirst()){
			    	do{
			    		int    piImpLin= cursor.getInt(1);
			    		String pcImpTx = cursor.getString(3);
			    		if((piImpLin==8) &&
			    		   (((cursor.getString(0)).trim()).equals("C"))){
			    			pcImpTx = pcImpTx+
			    					  "Pag:"+
			    					   String.format(Locale.getDefault(),
			 	    					             "%02d",
			 	    					             1);
			    		}
			    		String pcNegri = cursor.getString(2);
			    		if (pcNegri.trim().equals("d")){
			    			escposPrinter.printNormal("      "+pcImpTx+"\n");
			    		}else{
			    			if (pcNegri.trim().equals("s")){
			    				pcImpTx = pcImpTx+ "\n";
			    				escposPrinter.printNormal("      "+pcImpTx);
			    				String pcS= MdShared.Repite("-",60);
			    				escposPrinter.printNormal("      "+pcS+"\n");			    				
			    			}else{
			    				pcImpTx = pcImpTx+ "\n";
			    			    escposPrinter.printNormal("      "+pcImpTx);
			    			}
				    	}
			    		if (piRetardoBTli!=0){
			    			Retardo(piRetardoBTli);
			    		}
				    }while(cursor.moveToNext());	
				}
		    	cursor.close();
		    	// -
		    	// - TMPIMP - LINEAS
		    	Cursor cursorL=dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
		    			  		              "FROM TmpImp " +
		    			  		              "WHERE TmpImp.fcImpTip = 'L' " +
		    			  		              "OR TmpImp.fcImpTip = 'M' " +
		    			  		              "ORDER BY fcImpTip, fiImpLin",null);
		    	if (cursorL.moveToFirst()){
		    		do{
		    			int    piImpLin= cursorL.getInt(1);
		    			if (piImpLin>piLinYaImp){
		    				String pcImpTx = cursorL.getString(3);
		    				String pcNegri = cursorL.getString(2);
		    				if (pcNegri.trim().equals("d")){
		    					escposPrinter.printNormal("      "+pcImpTx+"\n");
		    				}else{
		    					if (pcNegri.trim().equals("s")){
		    						pcImpTx = pcImpTx+ "\n";
		    						escposPrinter.printNormal("      "+pcImpTx);
		    						String pcS= MdShared.Repite("-",60);
		    						escposPrinter.printNormal("      "+pcS+"\n");			    				
		    					}else{
		    						pcImpTx = pcImpTx+ "\n";
		    						escposPrinter.printNormal("      "+pcImpTx);
		    					}
		    				}
		    				piLinYaImp=piLinYaImp+1;
		    				if (piRetardoBTli!=0){
		    					Retardo(piRetardoBTli);
		    				}
		    				cursorL.getFloat(4);
		    			}
		    		}while(cursorL.moveToNext());	
		    	}
		    	cursorL.close();
		    	// - TMPIMP - PIE
		        Retardo(piRetardoBT);
		    	Cursor cursorP=dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
		      				    			"FROM TmpImp " +
		    		      					"WHERE TmpImp.fcImpTip = 'P' " +
		    		      					"OR TmpImp.fcImpTip = 'Q' " +
		    		      					"OR TmpImp.fcImpTip = 'R' " +
		    		      					"OR TmpImp.fcImpTip = 'S' " +
		    		      					"OR TmpImp.fcImpTip = 'T' " +
		    		      					"OR TmpImp.fcImpTip = 'U' " +
		    		      					"OR TmpImp.fcImpTip = 'V' " +
		    		      					"OR TmpImp.fcImpTip = 'X' " +
		    		      					"ORDER BY fcImpTip, fiImpLin",null);
		    	if (cursorP.moveToFirst()){
		    		do{
		    			String pcImpTx = cursorP.getString(3);
		    			String pcNegri = cursorP.getString(2);
		    			if (pcNegri.trim().equals("d")){
		    				// Footer 'd' rows are printed without the six-space indent that the
		    				// other rows get.
		    				escposPrinter.printNormal(pcImpTx+"\n");
		    			}else{
		    				if (pcNegri.trim().equals("s")){
		    					pcImpTx = pcImpTx+ "\n";
		    					escposPrinter.printNormal("      "+pcImpTx);
		    					String pcS= MdShared.Repite("-",60);
		    					escposPrinter.printNormal("      "+pcS+"\n");			    				
		    				}else{
			    				pcImpTx = pcImpTx+ "\n";
			    				escposPrinter.printNormal("      "+pcImpTx);
			    			}
		    			}
		    		}while(cursorP.moveToNext());	
		    	}
		    	cursorP.close();
		    	// -
		         escposPrinter.lineFeed(4);
		         escposPrinter.cutPaper();
		         plImprimiendo = true;
          }catch(NullPointerException n){
        	piERROR_CODE=7;
        	pcERROR_MENS="Imprimiendo "+ n.getMessage();
          }catch(Exception e){
        	piERROR_CODE=8;
        	pcERROR_MENS="Imprimiendo "+ e.getMessage();
          } 
	      return null;
	    }

	    @Override
	    protected void onPostExecute(Integer result) {
	    	String pcERRORNEW = pcERROR_MENS;
	    	progress.dismiss();
	    	String pcAviso="";
	    	switch (piERROR_CODE){
	    		case 3:
	    		case 4:
	    			pcAviso="(Buscando dispositivo)";
	    			break;
	    		case 5:
	    		case 6:
	    			pcAviso="(Abriendo dispositivo)";
	    			break;
	    		case 7:
	    		case 8:
	    			pcAviso="(Imprimiendo en dispositivo)";
	    			break;
	    		case 9:
	    			pcAviso="(Cerrando dispositivo)";
	    			break;
	    	}
	    	if (!pcERRORNEW.trim().equals("")){
	    		Aviso("ERROR IMPRESION " +pcAviso);
			}else{
                DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?",
		                      "",true,true,true);		    	
	    	}
	    }
	 }
	  
	  /* *******     CREACION PDF    ******** */
	  
	  private class CreandoPDF extends AsyncTask<String,Integer,Integer>{
		  /**
		   * Writes the PDF: the fonts first, then a Letter page with 36-point margins, the logo
		   * when found, and pages of detail rows, each preceded by CABPDF. onPostExecute opens the
		   * email panel when the file is complete.
		   */
		  private GestorBD myBBTAdapter;
		  private SQLiteDatabase dbb;
		  
		  @Override
 	      protected void onPreExecute() { 
		      	progress.setTitle("Generando pdf....");
		      	progress.setMessage("Por favor espere.......");
		      	progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
		      	progress.setIndeterminate(true);
		      	progress.show();
 		  }

 		  @Override
		  protected Integer doInBackground(String... params) {
			  int pageNumber = 0;
			  myBBTAdapter = new GestorBD(getApplicationContext());
		      dbb = myBBTAdapter.getWritableDatabase();
	          try {
	        	arial = FontFactory.getFont("Arial", 8f);
	   	        arial.setStyle(Font.BOLD);
	         	arialSmall = FontFactory.getFont("Arial", 6f);
 	   	        arialSmall.setStyle(Font.BOLD);
	   	        arial15 = FontFactory.getFont("Arial", 15f);
 	   	        arial15.setStyle(Font.BOLD);
 	   	        arial20 = FontFactory.getFont("Arial", 20f);
 	   	        arial20.setStyle(Font.BOLD);
 	   	        // -
 	            Document document = new Document(PageSize.LETTER);
 	            document.setMargins(36,36,36,36);
	            PdfWriter.getInstance(document, new FileOutputStream(pcNomFac)); 
	            // step 3
	            document.open();
	            // step 4
	            document.newPage();
	            // -image
	            try {
					Image img = Image.getInstance(pcNomLogo); 
					// 540 is the Letter width of 612 points minus the two 36-point margins, so the
					// logo spans the text width.
					img.scaleAbsolute(540,75);
			        document.add(img);
				}catch (FileNotFoundException fe) {
				}
	            document.add(new Paragraph("     "));

	            // Pages are counted from piXXLin as set by TestOcupa. 45 rows give iPaginas 3 and
	            // iParcial 5: two full pages in the loop and one partial page below. 40 rows give
	            // 3 and 0: the loop runs twice and no partial page follows.
	            int iPaginas=(piXXLin/20)+1;
	            int iParcial=piXXLin % 20;
	            // piLinYaImp starts at 1 here and the test below uses >=, so row 1 is the first
	            // row taken.
	            piLinYaImp=1;
	            if (iPaginas>1){
					for (int i=0; i < (iPaginas-1); i++) {
		                // -
		                pageNumber=pageNumber+1;
	                    document.add(CABPDF(pageNumber));
		 	    		Cursor cursorL=dbb.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, "+
		 	    									"fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, "+
		 	    									"fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
		 		  		 		  	     		    "FROM TmpImp " +
		 		  		 		  	     		    "WHERE TmpImp.fcImpTip = 'L' " +
		 		  		 		  	     		    "OR TmpImp.fcImpTip = 'M' " +
		 		  		 		  	     		    "ORDER BY fcImpTip, fiImpLin",null);
		 		  		if (cursorL.moveToFirst()){
		 			    	int iLINEAS=0;
		 			    	do{
				    			int    	piImpLin= cursorL.getInt(1);
				    			if (piImpLin>=piLinYaImp){
					    			String pcImpT1 = cursorL.getString(4).trim();
					    			String pcImpT2 = cursorL.getString(5).trim();
					    			String pcImpT3 = cursorL.getString(6).trim();
					    			String pcImpT4 = cursorL.getString(7).trim();
					    			String pcImpT5 = cursorL.getString(8).trim();
	    	 		  			    String pcImpTx = cursorL.getString(3).trim();
					    			if (pcImpTx.contains("Recibi")||pcImpTx.contains("como pago")){
					    			    if (pcImpTx.contains("Recibi")){
			                                document.add(LINEAPDF(" ", " ", " "," "," "));
			                                document.add(LINEAPDF(" ", " ", " "," "," "));
					    			    	pcImpTx = pcImpTx.replace(")", " \u0080 )");
					    			    }
			                            document.add(LINEAPDF(pcImpTx, "", " ","",""));
			                            piLinYaImp=piLinYaImp+1;
			                            iLINEAS=iLINEAS+1;
			                            pcImpT1=pcImpTx;
			                            pcImpT2="";
			                            pcImpT3="";
			                            pcImpT5="";
			                            pcImpT4="";
					    			}
				    	  		    document.add(LINEAPDF(pcImpT1, pcImpT2, pcImpT3,pcImpT5,pcImpT4));
				    	  		    piLinYaImp=piLinYaImp+1;
				    	  		    iLINEAS=iLINEAS+1;
				    			}
			    	  		}while(cursorL.moveToNext() && iLINEAS<21);	
			    		}
			    		cursorL.close();
			    		// A new page follows unless this was the last full page and no partial
			    		// page comes after it.
			    		if((iParcial!=0)||(pageNumber!=(iPaginas-1))){
			    			document.newPage();
			    		}
                    }
				}
	            if (iParcial!=0){
	            	pageNumber=pageNumber+1;
                    document.add(CABPDF(pageNumber));
	 	    		Cursor cursorL=dbb.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, "+
	 	    									"fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, "+
	 	    									"fcImpT8, fcImpT9, fdImpo " +
	 		  		 		  	     		    "FROM TmpImp " +
	 		  		 		  	     		    "WHERE TmpImp.fcImpTip = 'L' " +
	 		  		 		  	     		    "OR TmpImp.fcImpTip = 'M' " +
	 		  		 		  	     		    "ORDER BY fcImpTip, fiImpLin",null);
	 		  		if (cursorL.moveToFirst()){
	 			    	int iLINEAS=0;
		 			    do{
			    			int    piImpLin= cursorL.getInt(1);
			    			if (piImpLin>=piLinYaImp){
				    			String pcImpT1 = cursorL.getString(4).trim();
				    			String pcImpT2 = cursorL.getString(5).trim();
				    			String pcImpT3 = cursorL.getString(6).trim();
				    			String pcImpT4 = cursorL.getString(7).trim();
				    			String pcImpT5 = cursorL.getString(8).trim();
		 		  			    String pcImpTx = cursorL.getString(3).trim();
				    			if (pcImpTx.contains("Recibi")||pcImpTx.contains("como pago")){
				    			    if (pcImpTx.contains("Recibi")){
		                                document.add(LINEAPDF(" ", " ", " "," "," "));
		                                document.add(LINEAPDF(" ", " ", " "," "," "));
				    			    	pcImpT1 = pcImpTx.replace(")", " \u0080 )");
				    			    }else{
				    			    	pcImpT1 = pcImpTx;
				    			    }
				    			    pcImpT2="";
				    			    pcImpT3="";
				    			    pcImpT5="";
				    			    pcImpT4="";
				    			}
			    				document.add(LINEAPDF(pcImpT1, pcImpT2, pcImpT3,pcImpT5,pcImpT4));
					    		piLinYaImp=piLinYaImp+1;
					    		iLINEAS=iLINEAS+1;
			    			}
		  			    }while(cursorL.moveToNext() && iLINEAS<(iParcial+1));	
	  				}
			    	cursorL.close();
			    	// The partial page is topped up with 20 − iParcial empty paragraphs, 15 for 5
			    	// rows.
			    	int iEspa = (20-iParcial);
			    	for (int X=0;X<iEspa;X++){
			    		document.add(new Paragraph(" "));
			    	}
	            }
	            // Closing the document writes the file to pcNomFac. 0 tells onPostExecute the file
	            // is ready, while a failure posts an Aviso on the UI thread and returns null.
	            document.close();	
	            return 0;
	         } catch (final FileNotFoundException e) {
	        	  runOnUiThread(new Runnable() { public void run() { Aviso(e.getMessage()); } });
	         } catch (final DocumentException e) {
	        	  runOnUiThread(new Runnable() { public void run() { Aviso(e.getMessage()); } });
	         } catch (final Exception e) {
	        	  runOnUiThread(new Runnable() { public void run() { Aviso(e.getMessage()); } });
	         }

	 		return null;
		  }

		@Override
	    protected void onPostExecute(Integer result) {
			// dbb is closed here. The email panel reads through the activity's own connection. A
			// PDF that failed (result null, its error already posted) is not offered.
			progress.dismiss();
			dbb.close();
    		if (result != null) EnviarEmail();
	    }
	  }
	  
	    /* ****** ----- PROCESO PARALELO ----- ****** */
	  	private class Hilo extends AsyncTask<String,Integer,Integer>{
		  	   /**
		  	    * Runs the slow part off the UI thread. For Bluetooth it finds and opens the
		  	    * printer and then builds the TmpImp rows; type 3 is connected inside findBT, so
		  	    * openBT is skipped. For a PDF it only builds the rows.
		  	    */
		  	   @Override
	 	       protected void onPreExecute() { 
			      	progress2.setTitle("leyendo información....");
			      	progress2.setMessage("Por favor espere.......");
			      	progress2.setCancelable(false); // disable dismiss by tapping outside of the dialog
			      	progress2.setIndeterminate(true);
			      	progress2.show();
	 		   	}

	 		   @Override
			   protected Integer doInBackground(String... params) {
	 		   		if (plBT){
	 		   			plFind = findBT();
		 		    	if (plFind){
		 		    		if(oAgente.getImpresora()!=3){
		 		    			plOpen = openBT();
		 		    		}else{
		 		    			 plOpen = true;
		 		    		}
		 		    		if (plOpen){
		 		    			// - CARGA DATOS
				  				CargaDatos(); 
		 		    		}else{
		 		    			// openBT's own message is replaced by this one.
		 		    			piERROR_CODE=3;
		 		    			pcERROR_MENS="No se ha podido establecer conexion"; 
		 		    		}
		 		    	}else{
		 		    		piERROR_CODE=4;
		 		    		pcERROR_MENS="No encuentra dispositivo";
		 		    	}
	 		    	}else{
	 		    		if (plPDF){
			 		    	CargaDatos(); 
	 		    		}
	 		    	}
	 				return null;
	 		    }
		  	   
		  	   @Override
		  	   protected void onPostExecute(Integer result) {
		  		// A message from findBT, openBT or CargaDatos ends in AvisoSale, whose Aceptar
		  		// closes the screen. Otherwise ImpresionBT starts the printer path or CreandoPDF
		  		// writes the file, and both mode flags are cleared.
		  		progress2.dismiss();
		  		// Sleeps piRetardoBT on the UI thread before acting on the result.
		  		Retardo(piRetardoBT);
		    	String pcAviso="";
		    	String pcERRORNEW = pcERROR_MENS;
		    	// Failures reported by CargaDatos leave the code at 0, so their notice has no
		    	// stage text, only the title recorded by AvisoSale.
		    	switch (piERROR_CODE){
		    		case 3:
		    			pcAviso="(Error en la conexion bluetooth)";
		    			break;
		    		case 4:
		    			pcAviso="(Buscando dispositivo)";
		    			break;
		    		case 5:
		    		case 6:
		    			pcAviso="(Abriendo dispositivo)";
		    			break;
		    		case 7:
		    		case 8:
		    			pcAviso="(Imprimiendo en dispositivo)";
		    			break;
		    		case 9:
		    			pcAviso="(Cerrando dispositivo)";
		    			break;
		    	}
		    	if (!pcERRORNEW.trim().equals("")){
		    		AvisoSale("ERROR IMPRESION",pcAviso,pcERRORNEW);
		    	}else{
			 		if (plBT){
			 			ImpresionBT();
			 		}else{
			 			if (plPDF=true){
	  				   		new CreandoPDF().execute();
	 	 				}
	 		    	}
	 		    	plPDF=false;
	 		    	plBT=false;
			 	}
		  	  }
	 	}
  	  /* ****** -------   FIN PROCESO PARALELO  ----- ****** */
	
	  public static boolean isAsciiPrintable(char ch) {
	      // True for character codes 32 (space) through 126 ('~').
	      return ch >= 32 && ch < 127;
	  }

}
