package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorNECli;
import quaritix.bbdd.GestorPedCAB;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.NEClientes;
import quaritix.beans.PedidosCab;

/**
 * Screen that loads an order and its related rows from the local database, then looks for a paired
 * printer whose name contains "BT-200" and sends a test line to it. Any failed load shows a
 * message and closes the screen.
 */
public class FrmBluetooth extends Activity {

	private Button btnSalir; 
	private Button btnImprimir; 
	private Button btnONOFF; 
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;
	private General oGeneral;
	private Agente oAgente;
	private PedidosCab oPedidosCab;
	private Cliente oCliente;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorPedCAB gestorPEDCAB;
	private GestorCliente gestorCLI;
	private GestorNECli gestorNECLI;
	private NEClientes oNECli;
	
	private String pcMensa;
	
	private static String pcShEmisor;
	private static int piShEjer;
	private static String pcShPedido;
	private static String pcShSerie;
	private static int piShCentro;
	private static float pdShNumero;
	private String pcProvNota;
	private String pcCli;
	private int piDE;
	private boolean plSWFR=false;
	
	BluetoothAdapter mBluetoothAdapter;
	BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
 
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
 
    byte[] readBuffer;
    int readBufferPosition;
    int counter;
    volatile boolean stopWorker;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_bluetooth);
		Bundle extras = null;
			
		extras = getIntent().getExtras();
		// The extras are read without null checks, so the launching intent must carry all six
		// keys. "Terminal" must be integer text because CargaCAB passes it to Integer.parseInt.
		pcShPedido=extras.getString("Pedido");
		piShEjer=extras.getInt("Ejercicio");
		pcShSerie=extras.getString("Serie");
		piShCentro=extras.getInt("Centro");
		pcShEmisor=extras.getString("Terminal");
		pdShNumero=extras.getFloat("Numero");

		btnSalir = (Button) findViewById(R.id.button1); 
		btnImprimir = (Button) findViewById(R.id.button2);
		btnONOFF = (Button) findViewById(R.id.button3); 

		btnSalir.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	Salida();
			}
		});
		
		btnONOFF.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	if( btnONOFF.getText().equals("ON") )
	        		off();
	        	else
	        		on();
			}
		});
		
		btnImprimir.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	Impresion();
			}
		});
	
		PantaInicial();
	}
	
	/**
	 * The order of the loads matters. The managers need db, the agent lookup needs
	 * oGeneral.getAge(), and the customer lookups use the keys LOADFrmImpri copies from the order
	 * header. The first failure ends the screen with a message naming what was not found.
	 */
	private void PantaInicial ()
	{
		if( AbrirBD() )
		{
			leeParametros();
			CargaGestores();
			if( CargaGenerales() )
			{
				if( CargaAgente() )
				{
					if( CargaCAB())
					{
						LOADFrmImpri();
						// gestorNECLI is created only when the order has a provider. CargaCliNE
						// skips its lookup in exactly that case, so the manager is not used
						// otherwise.
						if( !pcProvNota.trim().equals("") )
							CargaGestoresNE();
						if( CargaCliente() )
						{
							if(CargaCliNE())
							{
								// Printing stays disabled until BuscaImpVinculada finds a matching
								// paired device.
								btnImprimir.setEnabled(false);
								BuscaImpVinculada();
							}
							else
								CerrarActivity("Cliente NE " + oPedidosCab.getCliente() + "/" + String.format(Locale.getDefault(),"%d",oPedidosCab.getDE())  +" no encontrado.");
						}
						else
							CerrarActivity("Cliente " + oPedidosCab.getCliente() + "/" + String.format(Locale.getDefault(),"%d",oPedidosCab.getDE())  +" no encontrado.");
					}
					else
						CerrarActivity("Pedido " + pcShPedido  +" no encontrado.");
				}
				else
					CerrarActivity("Agente " + oGeneral.getAge() + " no encontrado.");
			}
			else
				CerrarActivity("ERROR en tabla GENERALES");
		}
		else
			CerrarActivity("No existe BD");
	}
	
	/**
	 * Copies the keys used by the customer lookups. A customer of "NUEVO CLIE" (after trim) sets
	 * plSWFR, which lets CargaCliente succeed without reading the customer table.
	 */
	private void LOADFrmImpri()
	{
		pcProvNota = oPedidosCab.getProveedor();
		pcCli = oPedidosCab.getCliente();
		piDE = oPedidosCab.getDE();
		if( oPedidosCab.getCliente().trim().equals("NUEVO CLIE"))
			plSWFR = true;
		else
			plSWFR = false;
	}
	
	private void CargaGestores()
	{
		gestorGEN = new GestorGeneral(db);
		gestorAGE = new GestorAgente(db);
		gestorPEDCAB = new GestorPedCAB(db);
		gestorCLI = new GestorCliente(db);
	}
	
	private void CargaGestoresNE()
	{
		gestorNECLI = new GestorNECli(db);
	}
	
	private boolean CargaGenerales()
	{
		try
		{
			oGeneral = gestorGEN.leeGeneral();	
			return true;
		}
		catch(Exception ex)
		{
            Toast.makeText(this, ex.getMessage(),Toast.LENGTH_LONG).show();
            return false;
		}
	}	
	
	private boolean CargaAgente()
	{
		try
		{
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());	
			// A null result counts as not found, the same as an exception.
			return ( oAgente != null );
		}
		catch(Exception ex)
		{
            Toast.makeText(this, ex.getMessage(),Toast.LENGTH_LONG).show();
            return false;
		}
	}
	
	private  boolean CargaCliente()
	{
		if( plSWFR )
			return true;
		else
		{
			try
			{
				// DE is passed as text formatted with the default locale, so 3 becomes "3". In
				// locales with other digit sets, those digits are used.
				oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(),"%d",piDE));
				return ( oCliente != null );
			}
			catch(Exception ex)
			{
	            Toast.makeText(this, ex.getMessage(),Toast.LENGTH_LONG).show();
	            return false;
			}
		}
	}
	
	private  boolean CargaCliNE()
	{
		if( pcProvNota.trim().equals("") )
			return true;
		else
		{
			try
			{
				oNECli = gestorNECLI.LeeNECli(pcProvNota , pcCli, String.format(Locale.getDefault(),"%d",piDE));
				return ( oNECli != null );
			}
			catch(Exception ex)
			{
	            Toast.makeText(this, ex.getMessage(),Toast.LENGTH_LONG).show();
	            return false;
			}
		}
	}	

	private boolean CargaCAB() {
	
		try
		{
			// A non-numeric or empty terminal makes parseInt throw NumberFormatException. The
			// catch turns that into an order-not-found result.
			oPedidosCab = gestorPEDCAB.leePedido(pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero);
			return ( oPedidosCab != null );
		}
		catch(Exception ex)
		{
            Toast.makeText(this, ex.getMessage(),Toast.LENGTH_LONG).show();
            return false;
		}	
	}	
	
	/**
	 * Leaves btnImprimir enabled only when vnEstado ends as 3. The codes are: 1 no adapter or
	 * error, 2 no bonded devices, 3 a name containing "BT-200" was found and stored in mmDevice, 4
	 * no name matched.
	 */
	private void BuscaImpVinculada() {
    	
    	// WE ARE GOING TO USE THE NATIVE BLUETOOTH DEVICE LIBRARY //
		// BLUETOOTH MANAGER CLASS //
		int vnEstado;
		
		vnEstado = 0;
		pcMensa = "";
		
		try 
		{
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); 
			if (mBluetoothAdapter == null) 
			{
				// BLUETOOTH DEVICE NOT AVAILABLE //
				btnONOFF.setText("ON");
				pcMensa = "Bluetooth apagado";
				Aviso (pcMensa);
				vnEstado = 1;
			} 
			else 
			{
				// BLUETOOTH DEVICE FOUND //
				// IF BLUETOOTH DEVICE IS OFF //
				if (!mBluetoothAdapter.isEnabled()) 
				{
					// TURN ON BLUETOOTH //
					Intent turnBTon = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// The enable request is asynchronous. getBondedDevices below runs straight
					// away, without waiting for its result.
					startActivityForResult(turnBTon,0);
					btnONOFF.setText("OFF");
				}
				
				// LOOK FOR A PAIRED BLUETOOTH DEVICE //
				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
				if(pairedDevices.size() > 0) 
				{
					for(BluetoothDevice device : pairedDevices) 
					{
						// CHECK FOR BT-200 DEVICE //
						if(device.getName().indexOf("BT-200") != -1 ) 
						{
							// The first match wins and stops the loop. Each non-matching device
							// visited before it shows its own "NO encontrada" dialog.
							pcMensa = "BT-200 encontrada";
							mmDevice = device;
							vnEstado = 3;
							break;
						}
						else
						{
							pcMensa = "BT-200 NO encontrada";
							Aviso(pcMensa);
							vnEstado = 4;
						}
					}
				}
				else
				{
					pcMensa = "No hay dispositivos asociados";
					Aviso(pcMensa);
					vnEstado = 2;
				}
			}
		}
		catch(NullPointerException ex) 
		{
			ex.printStackTrace();
			pcMensa = "Error Bluetooth " + ex.getMessage();
			Aviso(pcMensa);
			vnEstado = 1;
		}
		catch(Exception ex) 
		{
			ex.printStackTrace();
			pcMensa = "Error Bluetooth " + ex.getMessage();
			Aviso(pcMensa);
			vnEstado = 1;
		}
		
		if( vnEstado == 3)
			btnImprimir.setEnabled(true);
		else
			btnImprimir.setEnabled(false);
	}
	
	// ENABLE BLUE TOOTH //
	public void on(){
		if (!mBluetoothAdapter.isEnabled()) 
		{
			Intent turnBTon = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(turnBTon, 0);
		}
		
		btnONOFF.setText("OFF");
	}
	
	// DISABLE BLUE TOOTH //
	public void off(){
		// Turns the adapter off directly, with no prompt to the user.
		mBluetoothAdapter.disable(); 
		btnONOFF.setText("ON");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if( requestCode == 0 && resultCode == RESULT_OK )
			BuscaImpVinculada();
	}
	 
	
	// ****************************** CONNECTION ****************************** //
	// OPEN BLUE TOOTH COMMUNICATION //
	void openBT() throws IOException 
	{
		try 
		{
			// SERIAL PORT PROFILE UUID //
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); 
			// mmDevice is set only when a BT-200 was found, which is also the only case where
			// btnImprimir is enabled.
			mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			// connect() blocks until the link is made or fails, and here it runs on the UI thread.
			mmSocket.connect();
			mmOutputStream = mmSocket.getOutputStream();
			mmInputStream = mmSocket.getInputStream();
			beginListenForData();
		}
		catch(NullPointerException ex) 
		{
			ex.printStackTrace();
		}
		catch(Exception ex) 
		{
			ex.printStackTrace();
			throw new IOException("No se pudo conectar con la impresora", ex);
		}
	}
 
	// ****************************** DATA TRANSFERRING ****************************** //
	// RECEIVE DATA //
	void beginListenForData() 
	{
		try 
		{
			final Handler handler = new Handler();
			final byte delimiter = 10; // AKA ASCII "\n" //
			stopWorker = false;
			readBufferPosition = 0;
			readBuffer = new byte[1024];
 
			workerThread = new Thread(new Runnable() 
			{
				public void run() 
				{                
					// Polls available() until the thread is interrupted, closeBT sets stopWorker,
					// or a read fails.
					while(!Thread.currentThread().isInterrupted() && !stopWorker) 
					{
						try 
						{
							int bytesAvailable = mmInputStream.available();                        
							if( bytesAvailable > 0 ) 
							{
								byte[] packetBytes = new byte[bytesAvailable];
								mmInputStream.read(packetBytes);
								for(int i=0; i<bytesAvailable; i++) 
								{
									byte b = packetBytes[i];
									// Bytes collect in readBuffer until a newline. The line is
									// then copied out without the newline and the position resets
									// to 0.
									if(b == delimiter) 
									{
										byte[] encodedBytes = new byte[readBufferPosition];
										System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);                                    
										readBufferPosition = 0;
                                    
										handler.post(new Runnable() 
										{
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
						} 
						catch (IOException ex) 
						{
							// Any read error ends the listener for good. Nothing here restarts it.
							stopWorker = true;
						}
			       }
				}
			});            
			workerThread.start();
		}
		catch(NullPointerException ex) 
		{
			ex.printStackTrace();
		}
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}
	}
 
	// PRINTER SENDING STRING OF DATA //
	private void Impresion()
	{
		try
		{
			// The connection is opened on the first tap and kept for later taps; it is opened again
			// only when it is no longer connected. closeBT also runs from Salida.
			if( mmSocket == null || !mmSocket.isConnected() )
			{
				closeBT();
				openBT();
			}
			ImprimeCAB();	
		}
		catch(Exception ex) 
		{
	         Toast.makeText(this, ex.getMessage(),Toast.LENGTH_LONG).show();
		}	
	}
	
	private void ImprimeCAB() throws IOException 
	{
		String lcCadena;
		
		try 
		{
			lcCadena = "Prueba de impresion de Android documento " + pcShPedido;
			lcCadena = lcCadena + "\n";
			// getBytes() uses the platform default charset, which is UTF-8 on Android.
			mmOutputStream.write(lcCadena.getBytes());
		}
		catch(NullPointerException ex) 
		{
           ex.printStackTrace();
           throw new IOException("Impresora no conectada", ex);
		}
		catch(Exception ex) 
		{
           ex.printStackTrace();
           throw new IOException(ex.getMessage(), ex);
		}
	}
	
	 // CLOSE BLUE TOOTH COMMUNICATION //
	void closeBT() throws IOException 
	{
		try 
		{
			// stopWorker is volatile, so the listener sees this and leaves its loop.
			stopWorker = true;
			if( mmOutputStream != null )
				mmOutputStream.close();
			if( mmInputStream != null )
				mmInputStream.close();
			// A stream is null when no connection was made; it is skipped and the socket is still
			// closed.
			mmSocket.close();
		}
		catch(NullPointerException ex) 
		{
			ex.printStackTrace();
		}
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * The dialog can only be closed with "Aceptar". show() returns at once, without waiting for
	 * the message to be accepted.
	 */
	public void Aviso(String vcTexto){
		Aviso(vcTexto, false);
	}
	
	/**
	 * As Aviso(String); with lSalir, accepting the message also leaves the screen through Salida.
	 */
	private void Aviso(String vcTexto, final boolean lSalir){
		
		   AlertDialog.Builder alert = new AlertDialog.Builder(this);
		   alert.setTitle("Teradroid (Ejemplo)");
		   alert.setMessage(vcTexto);
		   alert.setCancelable(false);
		   alert.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		                dialog.dismiss();
		                if (lSalir) {
		                	Salida();
		                }
		        	}
		    });
		   
		   alert.create().show();
		}
	
	private boolean AbrirBD()
	{ 
		//BD
		try 
		{
		     myBDAdapter = new GestorBD(this);
		
		     db = myBDAdapter.getWritableDatabase(); 
		     return true;
        }
        catch (Exception ex) 
        {
             Toast.makeText(this, ex.getMessage(),Toast.LENGTH_LONG).show();
             return false;
        }		
	}
	
	private void Salida()
	{
		
		try 
		{
			// closeBT catches every exception itself, so this handler never receives one.
			closeBT();

		} 
		catch (IOException ex) 
		{

		}
		
		if(db!=null)
		{
			db.close();
		}
		myBDAdapter.close();
		
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		Salida();
	}
	
	private void CerrarActivity(String vcMensa)
	{
		// The screen closes only once the message has been accepted.
		Aviso(vcMensa, true);
	}
	
	public void leeParametros()
	{
		
	}
}
