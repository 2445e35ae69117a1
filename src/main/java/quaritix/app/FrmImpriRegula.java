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

public class FrmImpriRegula extends Activity {

	/**** Generales ****/
    private Button btnSalir = null;
    private ImageButton imgBT = null;
    private ImageButton imgPDF = null;
    private TextView tvTitu;
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
	int piRegularizacion;
	private ProgressDialog progress;
	private ProgressDialog progress2;
	/**** BT ****/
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
	 * This flag is volatile because the UI thread writes it in closeBT while the listener thread
	 * reads it.
	 */
	volatile boolean stopWorker;

	private ESCPOSPrinter escposPrinter;
	private BluetoothPort bluetoothPort;
	private Thread hThread;
	/***************************************************************************/
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;

	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorTmpImpInv gestorIMP;
    private GestorAlmacenTRZ gestorALMTRZ;
	private General oGeneral;
	private Agente oAgente;

	/*** PDF ****/
	// PASAMOS parametros por el intent que nos hace llamar
	private String pcTipoTRZ;
	private String pcICod;
	private String pcIDes;
	private String pcIExi;
	private String pcIAgr;
	private String pcIRes;
	private String pcITar;
	private String pcIImp;
	private String pcIUnd;
	private String pcCampos;
	private String pcOrd;
	private String pcVal;
	private String pcAgru;
	private LinearLayout lyEmail;
	private Button btnEmail = null;
	private String pcFechaRegularizacion;

	private float pdTOTAL;
	private float pdTOTLI;
	private Font arial20;
	private Font arial15;
	private Font arial;
	private Font arialSmall;
	private String pcShLicencia;
	private boolean plSD;

	/*** LINEAS ****/
	private String pcVerTRZ;
	private int[] piLinporPag = new int[50];
	private int piHuecoP=0;
	private int piHuecoG=0;
	private Dialog customDialog = null;


	/*** PARAMETROS USUARIO ****/
	private int piRetardoBT;
	private int piRetardoBTli;
	private int piDeciCan;
	private int piDeciPre;
	private int piUSUCan;
	private int piUSUCod;
	private int piUSUDes;
	private int piUSUPre;
	private int piUSUImp;
	private int piUSUDto;
	private int piUSUTip;
	private int piUSULot;
	private int piUSUAgru;
	private int piUSUTipAgru;
	private int piAge;		 // Agente
	private boolean plUSUDto;
	private boolean plUSUImpPress;
	private boolean plUSUSepCod;
	private boolean plUSUSepDes;
	private boolean plUSUSepCan;
	private boolean plUSUSepPre;
	private boolean plUSUSepImp;
	private boolean plUSUSepDto;
	private boolean plUSUSepTip;
	private boolean plUSUSepLog;
	private String pcNomLogo;
	private int piXXCab;
	private int piXXLin;
	private int piXXPie;
	private int piXXPapel;
	private int piXXCorte;
	private int piXXLibre;
	private String pcFValorada = "1";

	private String pcWTITU="";
	private String pcWL[]=new String[50];
	private int piWLIN[]=new int[50];
	private String pcNomFac;
	private static String pcNomFichero;
	private boolean plDravalorGrande=false;
	/**
	 * Names are matched by substring. "SW_" also marks the large Dravalor printer and "K419_6688"
	 * selects ImprimiendoBT_1.
	 */
	private static String[] pcTiposBT = {
			"BT-PTR", "BT-200","BT-100", "BT230", "BT220", "XXXXJ",  "Mobile Printer","MOVILGES RV003141","PANBT260-V2","PANBT260","PANBT","SW_","K419_6688"
	};
	private boolean plK419=false;

	/**
	 * With all five optional columns on, the highest index used is 8, which this array of 9 holds.
	 */
	private String listaCampos[]=new String[9]; /*** Titulos de columna en los indices 1 a 8 ***/
	public int piNumCamposMinimo=0; // Numero de columnas a imprimir

	private boolean plEmpieza=false;
	private boolean plImprimiendo=false;
	private boolean plFind = false;
	private boolean plOpen = false;
	private boolean plBT   = false;
	private boolean plPDF  = false;
	private Handler handler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_impri_regula);

		progress = new ProgressDialog(this);
		progress2 = new ProgressDialog(this);
		/*** RECOGEMOS PARAMETROS ***/
		Bundle x = getIntent().getExtras();
		piRegularizacion = x.getInt("Regularizacion");
		pcOrd =  x.getString("Ord");
		pcVal =  x.getString("Val");
		pcAgru =  x.getString("Agru");
		pcVerTRZ =  x.getString("TRZ");
		pcCampos =  x.getString("Camp");

		pcNomFichero = "Regularizacion";
        // pcCampos must hold at least 8 characters, one flag per position: Cod, Des, Exi, Agr,
        // Res, Tar, Imp, Und. A shorter string throws here.
        pcICod	   =  pcCampos.substring(0,1);
        pcIDes	   =  pcCampos.substring(1,2);
        pcIExi    =  pcCampos.substring(2,3);
        pcIAgr    =  pcCampos.substring(3,4);
        pcIRes    =  pcCampos.substring(4,5);
        pcITar	   =  pcCampos.substring(5,6);
        pcIImp    =  pcCampos.substring(6,7);
        pcIUnd    =  pcCampos.substring(7,8);

		// Columns 1 to 3 are always printed, whatever the Cod, Des and Exi flags say. Each
		// optional column set to "1" takes the next index. For example, "11110010" adds Agrupación
		// at 4 and Importe at 5, giving piNumCamposMinimo = 5.
		piNumCamposMinimo=3;
		listaCampos[1]=" Articulo"; listaCampos[2]=" Descripción";listaCampos[3]=" Existencia";
		if (pcIAgr.trim().equals("1")) { piNumCamposMinimo=piNumCamposMinimo+1;listaCampos[piNumCamposMinimo]=" Agrupación";}
		if (pcIRes.trim().equals("1")) { piNumCamposMinimo=piNumCamposMinimo+1;listaCampos[piNumCamposMinimo]=" Resto";}
		if (pcITar.trim().equals("1")) { piNumCamposMinimo=piNumCamposMinimo+1;listaCampos[piNumCamposMinimo]=" Valor";}
		if (pcIImp.trim().equals("1")) { piNumCamposMinimo=piNumCamposMinimo+1;listaCampos[piNumCamposMinimo]=" Importe";}
		if (pcIUnd.trim().equals("1")) { piNumCamposMinimo=piNumCamposMinimo+1;listaCampos[piNumCamposMinimo]=" Unid.";}

		tvTitu =  (TextView) findViewById(R.id.tvTitu);
		if (pcVerTRZ.trim().equals("1")) {
			tvTitu.setText("Regularización (Desglose lotes)");
		}
		else {
			tvTitu.setText("Regularización");
		}

		btnSalir =  ((Button)findViewById(R.id.btnSalir));
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// While printing is in progress the user must confirm before leaving.
				if (plImprimiendo) {
					DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
				}
				else {
					Salida();
				}
			}
		});

		imgBT =  ((ImageButton)findViewById(R.id.imgBt));
		imgBT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imgPDF.setVisibility(View.GONE);
				plBT = true;
				CargaParametros();
				new Hilo().execute();
			}
		});

		imgPDF =  ((ImageButton)findViewById(R.id.imgmail));
		imgPDF.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				plPDF = true;
				// The PDF path only proceeds once the output file can be created. Otherwise the
				// Bluetooth button stays visible.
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

		if (AbrirBD()) // ABRIMOS BD
		{
			CargaGestores();
			CargaRetardoBT();

			if (CargaGenerales()) //Cargamos parametros GENERAL
			{
				piDeciCan = oGeneral.getDeciCan();
				piDeciPre = oGeneral.getDeciPre();
				// getFun() must have at least 13 characters; position 12 gives the lot type.
				pcTipoTRZ   = oGeneral.getFun().substring(12, 13);

				piAge = oGeneral.getAge();
				// Nothing happens automatically with agent 0. With a loaded agent and
				// FrmStart.lshSiPDF off, Bluetooth printing starts right away.
				if (piAge != 0) {
						
						if (CargaAgente()) //CARGAMOS AGENTE
						{
							if (!FrmStart.lshSiPDF) {imgBT.performClick();}
						}
				}
			}
			else {
				AvisoSale("Inicio regularizacion","Error generales","");
			}
		}
		else {
			AvisoSale("Inicio regularizacion","No existe Base de Datos","");
			finish(); // salimos
		}
	}
	
	public void CargaRetardoBT() {
	    SharedPreferences settings = getSharedPreferences("parametros", MODE_PRIVATE);
	    // A missing preference defaults to 0, which means Retardo does not wait.
	    piRetardoBT = settings.getInt("retardobt", 0);
    	piRetardoBTli = settings.getInt("retardobtli", 0);
	}
	
	/*********************************************************************/
	/*** CARGAMOS parametros CAB,USU y LIN                             ***/
	/*********************************************************************/
	private void CargaParametros() {
		try {
			// All three branches do the same loading. For any printer value other than 1, 2 or 3,
			// nothing is loaded.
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
		try {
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
		piERROR_CODE=0;
		pcERROR_MENS="";
		// Printing is only dispatched when the device was both found and opened.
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
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// startActivityForResult returns at once, so the bonded devices below are read
					// without waiting for the user's answer.
					startActivityForResult(enableBluetooth, 0); /*** Activo bluetooth ***/
				}

				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
				Retardo(piRetardoBT);
				// With no paired devices findBT stays false and piERROR_CODE is left at 0.
				if (pairedDevices.size() > 0) {
					/*** Buscando dispositivo ***/
					for (BluetoothDevice device : pairedDevices) {
						// break only leaves the inner loop, so this guard keeps later paired
						// devices from replacing the one already chosen.
						if (!findBT) {
							for (int i = 0; i < pcTiposBT.length; i++) {
								Retardo(piRetardoBT);
								String deviceBuscado = pcTiposBT[i];
								String nombre = device.getName();
								// The first paired device whose name contains any entry of
								// pcTiposBT is taken; a null name throws here and ends up as error
								// code 3.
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

					// For printer type 3 the request thread starts whenever some device is paired,
					// even if no match was found.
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
		try {
			
			Retardo(piRetardoBT);
			
		    // This is the standard Bluetooth Serial Port Profile UUID, which is needed for an
		    // RFCOMM link to the printer.
		    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
		    
		    try {
		    	mmSocket = (BluetoothSocket) mmDevice.createRfcommSocketToServiceRecord(uuid);
		    } catch (Exception e) {}
		    
		    Retardo(piRetardoBT);
		    
		    // A socket that is still connected is closed before connect() is called on it.
		    if (mmSocket.isConnected()){
		    	mmSocket.close();
		    }

		    try{
		    	mmSocket.connect();
	    	    mmOutputStream = mmSocket.getOutputStream();
	    	    mmInputStream = mmSocket.getInputStream();
	        } catch (IOException e) {
	        
	        	   // The retry uses a fresh socket. If it also fails, the message comes from the
	        	   // first exception and piERROR_CODE is left unchanged.
	        	   try{
	        		    // segundo intento con un socket nuevo
	        		    mmSocket = (BluetoothSocket)mmDevice.createRfcommSocketToServiceRecord(uuid);
	 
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

	 void closeBT() throws IOException {
			try {
				
				 // stopWorker is set before the streams close so the listener loop ends instead of
				 // polling a closed stream. Every exception is caught here, so callers never
				 // receive one.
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
	 
	public void pSUBRASI() throws IOException {
		mmOutputStream.write(0x1B);
		mmOutputStream.write(0x2D);
		// 00000001 is an octal literal, so the byte written is 1. In pSUBRANO, 00000000 is 0.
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
	
	public void pSALTA(int piSalto) throws IOException {
		mmOutputStream.write(0x1B);
		mmOutputStream.write(0x61);
		// write(int) sends only the low 8 bits, so piSalto values above 255 wrap around.
		mmOutputStream.write((char) piSalto);	
	}
	
	public void pSALTAFINAL(int piSalto) throws IOException {
		mmOutputStream.write(0x1B);
		mmOutputStream.write(0x61);
		mmOutputStream.write((char) piSalto);

		String cLin = "";
		// After the command, 60 spaces are sent as well.
		cLin = MdShared.Repite(" ", 60);
		mmOutputStream.write(cLin.getBytes());
		
	}


	 void beginListenForData() {
		try {
			
		    final Handler handler = new Handler();
		 
		    // this is the ASCII code for a newline character
		    final byte delimiter = 10;
		 
		    stopWorker = false;
		    readBufferPosition = 0;
		    readBuffer = new byte[1024];
		 
		    workerThread = new Thread(new Runnable() {
		        public void run() {
		           
		        	// The loop polls available() without blocking. Each byte up to a newline (10)
		        	// goes into readBuffer, and the position resets at each newline.
		        	while(!Thread.currentThread().isInterrupted() && !stopWorker) {
		                
	                	try {
							int bytesAvailable = mmInputStream.available();                
							
							if (bytesAvailable > 0) {
			                    
			                    byte[] packetBytes = new byte[bytesAvailable];                    
			                    mmInputStream.read(packetBytes);
			 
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
								// Once printing has started and no more bytes arrive, the worker
								// stops, flushes the output and dismisses the progress dialog.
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


	public void Retardo(int piMiliSegundos){
		try {
			// An interruption is swallowed, so the wait may end early without notice.
			Thread.sleep(piMiliSegundos);
		} catch (Exception e){
			
		}
	}
	
	/*********************************************************************/
	/*** ABRIR PDF	                                                   ***/
	/*********************************************************************/
		private void AbrirPDF() {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The read grant lets the external PDF viewer open the content URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The authority must match the FileProvider declared for the app, or getUriForFile
			// throws.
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
		table.setWidthPercentage(100f);  // Ancho
		table.getDefaultCell().setBorderWidth(0.5f);  

     // cell 1
		Element oTipoDocu = TipoDocu(piTipo);
		PdfPCell cell1 = createCell(1,1); // COLUMNA 1 FUL
		cell1.addElement(oTipoDocu);
		table.addCell(cell1);

     // cell 2
        PdfPTable oTituLin = (PdfPTable) TituLin();	
        // TituLin must return a PdfPTable, or this cast throws.
        PdfPCell cell2 = new PdfPCell(oTituLin); 	
  	    cell2.setColspan(2);
  	    cell2.setBorderWidth(0.3f);
  	    table.addCell(cell2);

		  return table;
	}

}
