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

public class FrmImpriEntInv extends Activity
{
    TmpImp oTmpImp;

    Context context = this;

    private BluetoothPort bluetoothPort;

    private GestorAgente gestorAGE;
    private GestorTmpImpInv gestorIMP;
    private GestorGeneral gestorGEN;
    private GestorInventaTRZ gestorINVENTATRZ;

	private GestorBD myBDAdapter;
	private SQLiteDatabase db;

	static File directory;
	static File mypath;

    private ESCPOSPrinter escposPrinter;

    private General oGeneral;

    private Agente oAgente;

    private Font arial;
    private Font arial15;
    private Font arial20;
    private Font arialSmall;

	private Integer piERROR_CODE = 0;
	private String pcERROR_MENS = "";
	
	BluetoothAdapter mBluetoothAdapter;
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;
	
	OutputStream mmOutputStream;
	InputStream mmInputStream;

	Thread workerThread;
	
	byte[] readBuffer;
	
	int readBufferPosition;
	
	volatile boolean stopWorker;

	private int[] piLinporPag =  new int[50];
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

    private String pcOrd;
    private String pcAgru;
    private String pcVal;
	private String pcVerTRZ;
	private String pcCampos;
    private int piUSUPre;
    private int piUSUDto;
    private int piUSUCan;
    private int piUSUAgru;
    private int piUSUDes;
	private int piUSUImp;
	private int piUSUTip;
	private int piUSUCod;
	private int piUSULot;
	private int piUSUTipAgru;
	private boolean plUSUImpPress;
    private boolean plUSUSepLog;
    private boolean plUSUSepPre;
	private boolean plUSUSepDto;
    private boolean plUSUSepCan;
    private boolean plUSUSepDes;
	private boolean plUSUSepTip;
	private boolean plUSUSepImp;
	private boolean plUSUSepCod;
	private boolean plUSUDto;
	private String pcTipoTRZ;

	private int piAge;
	private int piDeciPre;
    private int piDeciCan;
    private float pdTOTAL;
    private float pdTOTLI;
	private boolean plSD;

	private int piRetardoBT;
	private int piRetardoBTli;

	private ProgressDialog progress;
	private ProgressDialog progress2;
	private boolean plEmpieza = false;
	private boolean plImprimiendo = false;
	
	private boolean plFind=false;
	private boolean plOpen = false;
	private boolean plBT = false;
	private boolean plPDF = false;
	private boolean plExcell = false;
	private boolean plDravalorGrande = false;
	private boolean plK419 = false;
	
	private int piXXLin;
	private int piXXCab;
	private int piXXPie;
	private int piXXLibre;
	private int piXXPapel;
	private int piXXCorte;
	
	private String pcShEmisor;
	private String pcShLicencia;
	
	int counter;
	private static String pcICod;
	private static String pcIDes;
	private static String pcIExi;
	private static String pcIAgr;
	private static String pcIRes;
	private static String pcITar;
	private static String pcIImp;
    private static String pcIUnd;
	private static String pcNomFichero;
	private String pcNomLogo;

	private float pdTOTALINVEN = 0;
	
	// tipos de bluetooth que se mostraran
	private static String[] pcTiposBT= new String[]
	{
		"BT-PTR", "BT-200", "BT230", "BT-100", "BT220", "XXXXJ", "Mobile Printer", "MOVILGES RV003141", "PANBT260-V2", "PANBT260", "PANBT", "SW_", "K419_6688"
	};
	private String pcNomExcel;
	private String pcNomFac;
	ArrayList<TmpImp> arrTmp = new ArrayList<>();
    private Thread hThread;
    private Dialog customDialog=null;
    private Handler handler=null;
    private String pcWTITU = "";
	private String pcFValorada = "1";
	String cNomAgrupacion = "";
    private String[] pcWL = new String[50];
    private int[] piWLIN = new int[50];
    private String[] listaCampos = new String[9];
    public int piNumCamposMinimo = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_impri_recarga);
		progress = new ProgressDialog(this);
		progress2 = new ProgressDialog(this);

        Bundle bundle = this.getIntent().getExtras();
        pcOrd = bundle.getString("Ord");
        pcVal = bundle.getString("Val");
        pcAgru = bundle.getString("Agru");
		pcVerTRZ = bundle.getString("TRZ");
		pcCampos = bundle.getString("Camp");
        pcNomFichero = "EntInv";
		// pcCampos must hold at least 8 characters or substring throws. Each character is one
		// flag, copied in order into the static pcI fields, which every instance of this screen
		// shares.
		pcICod= pcCampos.substring(0,1);
		pcIDes= pcCampos.substring(1,2);
		pcIExi= pcCampos.substring(2,3);
		pcIAgr= pcCampos.substring(3,4);
		pcIRes= pcCampos.substring(4,5);
		pcITar= pcCampos.substring(5,6);
		pcIImp= pcCampos.substring(6,7);
		pcIUnd= pcCampos.substring(7,8);

        // listaCampos is filled from index 1. Three columns are fixed, and each optional flag that
        // is exactly "1" after trimming takes the next slot. Example: "11110010" adds Agrupación
        // at 4 and Importe at 5, leaving piNumCamposMinimo at 5. With all five optional flags set
        // it reaches 8, the last index of the 9-slot array.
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
		btnSalir.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// While printing, leaving asks for confirmation first.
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
		imgBT.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// Choosing Bluetooth hides the PDF option.
				imgPDF.setVisibility(View.GONE);
				plBT = true;
				CargaParametros();
				new Hilo().execute();
			}
		});

		imgPDF = findViewById(R.id.imgmail);
		imgPDF.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View view)
			{
                plPDF = true;
                // The PDF path continues only if CargaPath succeeds. The button is disabled so a
                // second tap cannot start another run.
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
		btnEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The screen closes right after SendEmail returns.
				SendEmail();
				finish();
			}
		});

		etReceptor = findViewById(R.id.etreceptor);
		etAsunto = findViewById(R.id.etasunto);
		etMensaje = findViewById(R.id.etMensaje);

		lyEmail = findViewById(R.id.lyEmail);
		lyEmail.setVisibility(LinearLayout.GONE);

        leeParametros();

		if (AbrirBD())
		{
            CargaGestores();

			CargaRetardoBT();

			if (CargaGenerales())
			{
                piDeciCan = oGeneral.getDeciCan();
                piDeciPre = oGeneral.getDeciPre();
				// getFun() must be at least 13 characters long; only the character at index 12 is
				// kept.
				pcTipoTRZ = oGeneral.getFun().substring(12,13);
				piAge = oGeneral.getAge();
				if (piAge != 0)
					if (CargaAgente())
					{
						// Printing starts by itself only when an agent loaded and
						// FrmStart.lshSiPDF is false. performClick runs the Bluetooth handler at
						// once, before directory and mypath below are set.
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

	public void CargaRetardoBT()
	{
		SharedPreferences prefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		// Both delays default to 0 ms, so the Bluetooth steps wait only if "parametros" holds
		// values.
		piRetardoBT = prefs.getInt("retardobt", 0);
        piRetardoBTli = prefs.getInt("retardobtli", 0);
	}
/*------------------------------------------------------------------------*/
	private void CargaParametros()
	{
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
				// For printer type 3, a PDF without Excel skips loading the user and line
				// parameters and the Acera call.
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
            // Any failure here, including a missing agent, is shown with AvisoSale and is not
            // thrown.
            FrmImpriEntInv.this.AvisoSale("Error cargando ParamCABUSULIN", "", "");
		}
	}
/*------------------------------------------------------------------------*/
	private void CargaDatos()
	{
		try
		{
            // The header, body and footer load in that order, each only if the previous one
            // succeeded. TestOcupa runs only when all three did. Printer types other than 1, 2 and
            // 3 load nothing.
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
                // Types 2 and 3 use layout 1 only for a printer whose name contains "SW_";
                // otherwise they use layout 2.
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
		piERROR_CODE = 0; pcERROR_MENS = "";
		// Printing runs only after both findBT and openBT succeeded. Type 3 prints through
		// BluetoothPort, so the socket reader is not started for it.
		if (plFind && plOpen)
		{
			if (oAgente.getImpresora() != 3) beginListenForData();

			if (oAgente.getImpresora() == 1) if (plK419) new ImprimiendoBT_1().execute(); else new ImprimiendoBT().execute();
			else if (oAgente.getImpresora() == 2) new ImprimiendoBT2().execute();
			else if (oAgente.getImpresora() == 3) if (plDravalorGrande) new ImprimiendoBT3_1().execute(); else new ImprimiendoBT3().execute();
		}
	}
/*------------------------------------------------------------------------*/
	private boolean findBT()
	{
		boolean lRet = false;
		try
		{
			Retardo(piRetardoBT);
			if (oAgente.getImpresora() == 3) bluetoothPort = BluetoothPort.getInstance();

	        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	        if(mBluetoothAdapter == null)
	        {
	            piERROR_CODE = 1; pcERROR_MENS = "No bluetooth adapter available";
	        }
	        else
	        {
	        	// The enable request is asynchronous. The search goes on straight away with
	        	// whatever getBondedDevices returns now.
	        	if(!mBluetoothAdapter.isEnabled())
	        	{
	        		Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	        		startActivityForResult(enableBluetooth, 0);
	        	}
	            
	            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
	            
	            Retardo(piRetardoBT);

	            // With no bonded devices this returns false and piERROR_CODE stays 0, so only a
	            // non-zero code marks a search error.
	            if(pairedDevices.size() > 0)
	            {
	                for(BluetoothDevice device : pairedDevices)
	                {
	               		if (!lRet)
	               		{
		                	for(int i=0;i<pcTiposBT.length;i++)
		                	{
		                		// This delay runs once per name tried. With 13 names and
		                		// piRetardoBT at 100 ms, a non-matching device costs 1.3 s before
		                		// the next device is checked.
		                		Retardo(piRetardoBT);

		                		String pcTipoBT = pcTiposBT[i];

		                        // Names are matched as substrings, so one device name can match
		                        // several entries, such as "PANBT260-V2", "PANBT260" and "PANBT".
		                        // The bonded set has no fixed order, so with several matching
		                        // printers paired, which one gets picked is not fixed.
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

					// For printer type 3, the request-handler thread starts whenever the bonded
					// list is non-empty, even if nothing matched.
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
		try
		{
            Retardo(piRetardoBT);

			// This is the standard Serial Port Profile UUID used for RFCOMM printers.
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
			
			try
			{
				mmSocket=mmDevice.createRfcommSocketToServiceRecord(uuid);
			} catch (Exception ex) {}

            Retardo(piRetardoBT);

            // An already connected socket is closed first, so connect() below starts from a closed
            // socket.
            if (mmSocket.isConnected())mmSocket.close();
            
            try
            {
            	mmSocket.connect();
            	mmOutputStream=mmSocket.getOutputStream();
            	mmInputStream=mmSocket.getInputStream();
            }
			catch (IOException er)
	        {
	        	try
	        	{
	        		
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
		try
		{
			// stopWorker is set before the streams close, so the reader loop ends instead of
			// polling a closed stream.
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
    	// ESC '-' n is the ESC/POS underline command: 1 turns it on and 0 turns it off.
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
		// OutputStream.write(int) sends only the low 8 bits, so piLinPapel above 255 wraps around.
		mmOutputStream.write(0x1B);
		mmOutputStream.write('a');
		mmOutputStream.write((char)piLinPapel);
    }

	public void pSALTAFINAL(int piLinPapel) throws IOException
    {
		mmOutputStream.write(0x1B);
		mmOutputStream.write('a');
		mmOutputStream.write((char)piLinPapel);

		// After the command, 60 spaces are sent.
		int iTamLetra =  60;
		String cTexto = MdShared.Repite(" ",iTamLetra);
		
		mmOutputStream.write((cTexto).getBytes());
    }
/*------------------------------------------------------------------------*/
	void beginListenForData()
	{
		try
		{			
			// A Handler built with no arguments binds to the calling thread's Looper, so this must
			// run on a thread that has one. Otherwise the exception is caught below and no reader
			// starts.
			final Handler handler = new Handler();
	        
			// Incoming bytes are buffered until a newline, and each newline resets the buffer
			// position.
			final byte delimiter = 10; //This is the ASCII code for a newline character
	        
			stopWorker = false;
			readBufferPosition = 0;
			readBuffer = new byte[1024];
	        
			workerThread = new Thread(new Runnable()
	        {
	        	@Override
				public void run()
	            {                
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
								// Once printing has started, an empty input stream is taken as the
								// end of the job: the loop stops, output is flushed and the
								// progress dialog closes.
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
	               			// Any read error ends the reader loop for good; it is only restarted
	               			// by a new beginListenForData call.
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
		// Interruptions are ignored, and a negative time throws inside sleep and is swallowed, so
		// this never throws.
		try	{Thread.sleep(Tiempo);} catch(Exception e){};
	}


    /*------------------------------------------------------------------------*/
    private void AbrirPDF()
    {
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This grants the viewer temporary read access to the content URI.
        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority must match a FileProvider declared for the app, and pcNomFac must be set
        // to a file inside its configured paths, or getUriForFile throws.
        Uri uriPdfPath = FileProvider.getUriForFile(this, "quaritix.app.provider", new File(pcNomFac));
        pdfIntent.setDataAndType(uriPdfPath, "application/pdf");
        startActivity(pdfIntent);
    }
	/*------------------------------------------------------------------------*/

}
