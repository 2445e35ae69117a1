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
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.Font;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpImpInv;
import quaritix.beans.Agente;
import quaritix.beans.General;

/**
 * IMPRESION RECARGA
 *
 */
public class FrmImpriRecarga extends Activity implements ReceiveListener {

	private static final int DISCONNECT_INTERVAL = 500;
	public static Printer mPrinter;
	private static String pcNomFichero;
	// Nombres de impresoras BT reconocidas
	private static String[] pcTiposBT = {"BT-PTR", "BT-200", "BT-100", "BT230", "BT220", "XXXXJ", "Mobile Printer",
			"MOVILGES RV003141", "PANBT260-V2", "PANBT260", "PANBT", "TM-P20", "SW_", "K419_6688"};
	private Font arial;
	private Font arial15;
	private Font arial20;
	private Font arialSmall;
	private BluetoothPort bluetoothPort;
	private Button btnEmail;
	private Button btnSalir;
	int counter;
	private SQLiteDatabase db;
	private ESCPOSPrinter escposPrinter;
	private GestorAgente gestorAGE;
	private GestorAlmacenTRZ gestorALMTRZ;
	private GestorGeneral gestorGEN;
	private GestorTmpImpInv gestorIMP;
	private Thread hThread;
	private ImageButton imgBT;
	private ImageButton imgPDF;
	private LinearLayout lyEmail;
	BluetoothAdapter mBluetoothAdapter;
	BluetoothDevice mmDevice;
	InputStream mmInputStream;
	OutputStream mmOutputStream;
	BluetoothSocket mmSocket;
	private GestorBD myBDAdapter;
	private Agente oAgente;
	private General oGeneral;
	private String pcAgru;
	private String pcCampos;
	private String pcFechaRecarga;
	private String pcHoraRecarga;
	private String pcIAgr;
	private String pcICod;
	private String pcIDes;
	private String pcIExi;
	private String pcIImp;
	private String pcIRes;
	private String pcITar;
	private String pcIUnd;
	private String pcNomFac;
	private String pcNomLogo;
	private String pcOrd;
	private String pcShEmisor;
	private String pcShLicencia;
	private String pcTipoTRZ;
	private String pcVal;
	private String pcVerTRZ;
	private float pdTOTAL;
	private float pdTOTLI;
	private int piAge;
	private int piDeciCan;
	private int piDeciPre;
	int piRecarga;
	private int piRetardoBT;
	private int piRetardoBTli;
	private int piUSUAgru;
	private int piUSUCan;
	private int piUSUCod;
	private int piUSUDes;
	private int piUSUDto;
	private int piUSUImp;
	private int piUSULot;
	private int piUSUPre;
	private int piUSUTip;
	private int piUSUTipAgru;
	private int piXXCab;
	private int piXXCorte;
	private int piXXLibre;
	private int piXXLin;
	private int piXXPapel;
	private int piXXPie;
	private boolean plSD;
	private boolean plUSUDto;
	private boolean plUSUImpPress;
	private boolean plUSUSepCan;
	private boolean plUSUSepCod;
	private boolean plUSUSepDes;
	private boolean plUSUSepDto;
	private boolean plUSUSepImp;
	private boolean plUSUSepLog;
	private boolean plUSUSepPre;
	private boolean plUSUSepTip;
	private ProgressDialog progress;
	private ProgressDialog progress2;
	byte[] readBuffer;
	int readBufferPosition;
	/**
	 * Volatile because the listener thread reads it while the UI thread sets it.
	 */
	volatile boolean stopWorker;
	private TextView tvTitu;
	Thread workerThread;
	private Integer piERROR_CODE = 0;
	private String pcERROR_MENS = "";
	private final int[] piLinporPag = new int[50];
	private int piHuecoP = 0;
	private int piHuecoG = 0;
	private boolean plEmpieza = false;
	private boolean plImprimiendo = false;
	private boolean plFind = false;
	private boolean plOpen = false;
	private boolean plBT = false;
	private boolean plPDF = false;
	private boolean plDravalorGrande = false;
	private boolean plK419 = false;
	private Dialog customDialog = null;
	private Handler handler = null;
	private final String pcFValorada = "1";
	private String pcWTITU = "";
	private final String[] pcWL = new String[50];
	private final int[] piWLIN = new int[50];
	private final String[] listaCampos = new String[9];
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
	private float pdBultos = 0.0F;
	private boolean plSiLote = false;
	private boolean plUSULotSub = false;
	private String pcAccion = "";
	public int piNumCamposMinimo = 0;
	private String pcDirEpson = "";

	/****************************************************************************
	 * Metodo que se lanza al inicio de la Activity.
     ****************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_impri_recarga);

		progress = new ProgressDialog(this);
		progress2  = new ProgressDialog(this);

		Bundle bundle = getIntent().getExtras();
		piRecarga = bundle.getInt("Recarga");
		pcOrd = bundle.getString("Ord");
		pcVal = bundle.getString("Val");
		pcAgru = bundle.getString("Agru");
		pcVerTRZ = bundle.getString("TRZ");
		pcCampos = bundle.getString("Camp");
		pcNomFichero = "Recarga";
		// pcCampos must hold at least 8 one-character flags in a fixed order (code, description,
		// stock, grouping, rest, value, amount, units), or substring throws
		// StringIndexOutOfBoundsException.
		pcICod  = pcCampos.substring(0, 1);
		pcIDes  = pcCampos.substring(1, 2);
		pcIExi  = pcCampos.substring(2, 3);
		pcIAgr  = pcCampos.substring(3, 4);
		pcIRes  = pcCampos.substring(4, 5);
		pcITar  = pcCampos.substring(5, 6);
		pcIImp  = pcCampos.substring(6, 7);
		pcIUnd  = pcCampos.substring(7, 8);

		// Establecemos los nombres de los campos
		piNumCamposMinimo = 3;
		listaCampos[1] = " Articulo";
		listaCampos[2] = " Descripci\u00f3n";
		listaCampos[3] = " Existencia";
		if (pcIAgr.trim().equals("1")) listaCampos[++piNumCamposMinimo] = " Agrupaci\u00f3n";
		if (pcIRes.trim().equals("1")) listaCampos[++piNumCamposMinimo] = " Resto";
		if (pcITar.trim().equals("1")) listaCampos[++piNumCamposMinimo] = " Valor";
		if (pcIImp.trim().equals("1")) listaCampos[++piNumCamposMinimo] = " Importe";
		if (pcIUnd.trim().equals("1")) listaCampos[++piNumCamposMinimo] = " Unid.";

		tvTitu = (TextView) findViewById(R.id.tvTitu);

		if (pcVerTRZ.trim().equals("1")) {
			// %03d zero-pads the number, so recharge 7 shows as "Recarga(007)".
			tvTitu.setText("Recarga("+ String.format(Locale.getDefault(), "%03d",piRecarga)+") (Desglose lotes)");
		}else{
			tvTitu.setText("Recarga("+ String.format(Locale.getDefault(), "%03d",piRecarga)+")");
		}


		btnSalir = (Button) findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While printing, leaving needs confirmation. pcAccion tells the dialog handler to
				// exit once the user confirms.
				if(plImprimiendo == true) {
					pcAccion = "Salir";
					DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?","",true,true,true);
				}else{
					Salida();
				}
			}
		});

		imgBT = (ImageButton) findViewById(R.id.imgBt);
		imgBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the PDF button keeps a PDF run from starting alongside the Bluetooth one.
				imgPDF.setVisibility(View.GONE);
				plBT = true;
				CargaParametros();
				new Hilo().execute();
			}
		});
		
		imgPDF = (ImageButton) findViewById(R.id.imgmail);
		imgPDF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plPDF = true;
				if(CargaPath()){
					// Hiding the Bluetooth button and disabling this one stops a second run from
					// being launched.
					imgBT.setVisibility(View.GONE);
					imgPDF.setEnabled(false);
					CargaParametros();
					new Hilo().execute();
				}else{
					AvisoSale("Creacion PDF","ERROR: No puedo crear fichero.","");
				}
			}
		});
		

		btnEmail = (Button) findViewById(R.id.btAceptar);
		btnEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity closes straight after the email is sent.
				SendEmail();
				finish();
			}
		});

		lyEmail = (LinearLayout) findViewById(R.id.lyEmail);
		lyEmail.setVisibility(View.GONE);

		leeParametros();

		if(AbrirBD()){
			CargaGestores();
			CargaRetardoBT();
			if (CargaGenerales()){
				piDeciCan = oGeneral.getDeciCan();
				piDeciPre = oGeneral.getDeciPre();
				// getFun() must be at least 13 characters long. The traceability type is the
				// single character at index 12.
				pcTipoTRZ = oGeneral.getFun().substring(12,13);
				// With agent 0 nothing further is initialised and no message is shown.
				if((piAge = oGeneral.getAge()) != 0) {
					if (CargaAgente()) {
						initializeObject();
						// Si no se pide PDF se lanza directamente la impresion BT
						if(!FrmStart.lshSiPDF) {
							// Goes through the same path as a user tap on the Bluetooth button.
							imgBT.performClick();
						}
					}
				}
			}else{
				AvisoSale("Inicio recarga","Error generales","");
			}
		}else{
			AvisoSale("Inicio recarga","No existe Base de Datos","");
			// The activity closes right after the warning because nothing can work without the
			// database.
			this.finish();
		}
	}

	public void CargaRetardoBT(){
		SharedPreferences prefs;
		prefs = getSharedPreferences("parametros",Context.MODE_PRIVATE);
		// When the preferences have not been saved, both delays default to 0 ms.
		piRetardoBT = prefs.getInt("retardobt", 0);
		piRetardoBTli = prefs.getInt("retardobtli", 0);
	}
	
	private void CargaParametros(){
		try{
			if (oAgente.getImpresora() == 1){
				if (pcShLicencia.trim().equals("HIE")){
					CargaParamUSU();
					CargaParamLIN();
					gestorIMP.Acera();
				}else{
					// Without the HIE licence, type 1 also loads header parameters before the user
					// and line ones.
					CargaParamCAB();
					CargaParamUSU();
					CargaParamLIN();
					gestorIMP.Acera();
					gestorIMP.Acera();
				}
			}else if(oAgente.getImpresora() == 2 || oAgente.getImpresora() == 3 || oAgente.getImpresora() == 4){
				// When a PDF is requested for type 4, no parameters are loaded here.
				if(!plPDF){
					CargaParamUSU();
					CargaParamLIN();
					gestorIMP.Acera();
				}else if(oAgente.getImpresora() == 2 || oAgente.getImpresora() == 3){
					CargaParamUSU();
					CargaParamLIN();
					gestorIMP.Acera();
				}
			}

		}catch (Exception e){
			AvisoSale("Error cargando ParamCABUSULIN","","");
		}
	}

	private void CargaDatos(){
		try{
			// Generating a PDF uses the type 1 layout whatever the agent's printer type. The HIE
			// licence uses the Epson loaders.
			if (oAgente.getImpresora() == 1 || plPDF){
				if (pcShLicencia.trim().equals("HIE")){
					// Header, body and footer load in this order. The first failure stops the
					// chain with its own message, and TestOcupa runs only after all three succeed.
					if (CargaCABEEpson()){
						if (CargaCUERPOEpson()){
							if (CargaPIEEpson()){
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
					if (CargaCABE1()){
						if (CargaCUERPO1()){
							if (CargaPIE1()){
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
			}else if (oAgente.getImpresora() == 2 || oAgente.getImpresora() == 3){
				// plDravalorGrande is set only by findBT and only for type 3, so for type 2 it keeps
				// its previous value.
				if (plDravalorGrande){
					if (CargaCABE1()){
						if (CargaCUERPO1()){
							if (CargaPIE1()){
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
					if (CargaCABE2()){
						if (CargaCUERPO2()){
							if (CargaPIE2()){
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
			}else if (oAgente.getImpresora() == 4){
				if (CargaCABEEpson()){
					if (CargaCUERPOEpson()){
						if (CargaPIEEpson()){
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
		
		}catch (Exception e){
			AvisoSale("Error cargando Datos","","");
		}
	}
	
	private void ImpresionBT(){
		piERROR_CODE = 0;
		pcERROR_MENS = "";
		

		// Printing starts only when the printer was both found and opened. Otherwise it does
		// nothing, leaving the error fields as reset here.
		if(plFind && plOpen){
			// Type 3 talks through the Dravalor port, so it does not use the socket listener.
			if (oAgente.getImpresora()!=3){
				beginListenForData(); //Listen for BT Printer
			}
			if(oAgente.getImpresora() == 1){// PRIMER TIPO
				if (pcShLicencia.trim().equals("HIE")){
					runPrintReceiptSequence();
				}else{
					if (plK419){
						new ImprimiendoBT_1().execute();
					}else{
						new ImprimiendoBT().execute();
					}
				}
			}else if(oAgente.getImpresora() == 2){// SEGUNDO TIPO
				new ImprimiendoBT2().execute();
			}else if(oAgente.getImpresora() == 3){// TERCER TIPO
				if (plDravalorGrande){
					new ImprimiendoBT3_1().execute();// Asynctask imprimiendo
				}else{
					new ImprimiendoBT3().execute();// Asynctask imprimiendo
				}
			}else if(oAgente.getImpresora() == 4){
				runPrintReceiptSequence();
			}
			
		}
	}

	private boolean findBT()
	{
		boolean lsRetorno = false;
		try
		{
			Retardo(piRetardoBT);

			if (oAgente.getImpresora()==3){// DRAVALOR
				bluetoothPort = BluetoothPort.getInstance();
			}
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(mBluetoothAdapter == null)
			{
				piERROR_CODE = 1;
				pcERROR_MENS = "No bluetooth adapter available";
			}   
			else{// Llama a activity Bluethoth
				// The enable request is asynchronous, so the search carries on without waiting for
				// the user's answer.
				if(!mBluetoothAdapter.isEnabled())
				{
					Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBluetooth, 0);
	            }
	       
				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
				Retardo(piRetardoBT);
				// With no paired devices the method returns false without setting an error code.
				if(pairedDevices.size() > 0)
				{
					Iterator<BluetoothDevice> it = pairedDevices.iterator();
					// The first paired device whose name contains any listed name wins. Matching
					// is by substring, so "PANBT" also accepts a device named "PANBT260".
					while (it.hasNext() && !lsRetorno) {// Busca en bluethoot
						BluetoothDevice device = it.next();
						int liLinea = 0;
						String lcTipo;
						while (!lsRetorno && liLinea < pcTiposBT.length) {
							// The delay runs once per name tested, so a non-matching device costs
							// 14 × piRetardoBT. At 100 ms that is 1.4 s per device.
							Retardo(piRetardoBT);
							lcTipo = pcTiposBT[liLinea];
							// A paired device with no name makes getName() return null, and the
							// resulting exception is reported as error code 3.
							if (device.getName().indexOf(lcTipo) != -1) {
								mmDevice = device;
								// BluetoothDevice.toString() gives the device address, so this
								// becomes "BT:" followed by that address.
								pcDirEpson = "BT:" + device;

								if (device.getName().indexOf("K419_6688") != -1) {
									plK419 = true;
								}else{
									plK419 = false;
								}
								if (oAgente.getImpresora() == 3){
									if (device.getName().indexOf("SW_") != -1) {
										plDravalorGrande = true;
									}else{
										plDravalorGrande = false;
									}
									// Only type 3 connects here. If the connect throws, lsRetorno
									// stays false and the error is reported as code 4.
									bluetoothPort.connect(mmDevice);// CONECTA CON mm
								}
								lsRetorno = true;
							}
							liLinea++;
						}
					}
					if(!lsRetorno)// No ha encontrado dispositivo
					{
						piERROR_CODE = 2;
						pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
					}
					// The request thread starts for type 3 whenever any paired device exists, even
					// if none matched.
					if (oAgente.getImpresora()==3){// DRAVALOR
						RequestHandler rh = new RequestHandler();
						hThread = new Thread(rh);
						hThread.start();
					}
				}
			}
		}catch (NullPointerException e)
		{
			piERROR_CODE = 3;
			pcERROR_MENS = "Buscando Dispositivo "+e.getMessage();
		}catch (Exception e)
		{
			piERROR_CODE = 4;
			pcERROR_MENS = "Buscando Dispositivo "+e.getMessage();
		}
		// Returns true only when a device matched and, for type 3, the connection succeeded.
		// Failures are left in piERROR_CODE and pcERROR_MENS.
		return lsRetorno;
	}

}
