/*
 * Drives a maintenance screen of an Android app. Its buttons open other screens (backup, device
 * setup behind a password dialog, print test, stock rebuild, payment device selection, settings),
 * switch Wi-Fi and Bluetooth, sign in to or out of a Google account, and download image and logo
 * files from an FTP server. onCreate finds the views, wires the listeners, opens the SQLite
 * database and reads the general record that the password dialog needs; the database stays open
 * until onDestroy. Downloads run off the UI thread: click handlers copy host, user, password and
 * port into fields, then start an AsyncTask that reads them, copies every file of a server folder
 * into the app's external files directory, and reports through shared error and success fields
 * that onPostExecute turns into a message. A second FTP path uses a helper client and a Handler
 * whose message codes move the work from connecting to listing to downloading.
 */
package quaritix.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorPedLIN;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.uti.DialogoClaveActi;
import quaritix.uti.DialogoClaveActi.ClaveListener;
import quaritix.uti.MyFTPClientFunctions;

/**
 * Request codes tell child results apart in onActivityResult: 1 is the Bluetooth enable request, 2
 * the Wi-Fi panel, 25 the backup screen, RC_SIGN_IN the Google sign-in, and REQUEST_CODE is shared
 * by the setup, test, settings and rebuild screens.
 */
public class FrmUtilitarios extends Activity {

	private Button btBackup, btConfig, btSalir, btntest, btnRegenera,btnImagenes;
	private Button  btnSisPago;
	private Button btnDescarga,btnCancel;
	private ImageButton btnBT,btnWiffi,btnDrive;

	private BluetoothAdapter bAdapter; 
	/**
	 * Passed by four child screens at once, and onActivityResult has no branch for 100, so their
	 * results are not told apart or acted on here.
	 */
	public static final int REQUEST_CODE = 100;

	/**
	 * Sent with every ACCESS_NETWORK_STATE request in imagenes and matched in
	 * onRequestPermissionsResult.
	 */
	private final int REQUEST_PERMISSION_PHONE_STATE = 1;
	
	public DialogoClaveActi.ClaveListener myListener;
	public Activity actividad = this;
    private  boolean pcSetting = false;

  
	/**
	 * Shared by DialogoAviso and DialogoAviso2; each dismisses the dialog held here before
	 * building a new one, so at most one of them is on screen.
	 */
	private Dialog customDialog = null;

    ProgressDialog dialogIMG;
    private LinearLayout lyImagenes;
    SharedPreferences prefe;
    /**
     * Created in imagenes and then used by connectToFTPAddress, getFTPFileList, DescargaImagenes
     * and the cancel button of the image list dialog, so those calls depend on imagenes having run
     * first.
     */
    private MyFTPClientFunctions ftpclient = null;
    private ProgressDialog progress2;
    
    private  CheckBox chkExterna,chkinterna;
    /**
     * Filled by the listing thread in getFTPFileList with the names under /imagenes/; reset to
     * null by the Handler's failure branch and by the cancel button.
     */
    private String[] fileList = null;
    /**
     * Holds only those names from fileList that are not yet on the device, as built by
     * borrarRepetidas; downloaded instead of fileList when the "all" radio button is not checked.
     */
    private String[] fileListNuevo = null;
    /**
     * Written on the UI thread by the click and radio handlers just before a RecibeFotos or
     * RecibeLOGO task starts, then read by that task's doInBackground; pcMenERR keeps the message
     * of the last exception the tasks caught.
     */
    private String pcPuerto, pcPassword, pchost, pcUsername,pcMenERR;
    private ProgressDialog pd, pd2;
    /**
     * Chooses the preference key for the host in connectToFTPAddress: "conexion" when true,
     * "externa" when false. The radio listeners in showCustomDialog set it.
     */
    private boolean plInterna;
    private final int piCodResp = 1;
    private General oGeneral;
    WifiConfiguration wc;
    WifiManager wifi; 
    RadioButton RbNuevo,RbTodos,RbExterna,RbInterna;
    private SQLiteDatabase db;
    private GestorBD   myBDAdapter;
    private GestorGeneral gestorGEN;
    GestorPedLIN gestorPedLIN;
	ListView listView;
	ArrayAdapter<String> fileListAdapter;
	private GoogleSignInClient mGoogleSignInClient;
	private static final int RC_SIGN_IN = 9001;

	/**
	 * Set to true by the download tasks when the login reply code is 530; the tasks carry on after
	 * setting it.
	 */
	private Boolean plErrloggin =  false;
	/**
	 * Reset to 0 in each task's onPreExecute, set in doInBackground, and mapped to a message in
	 * onPostExecute, so 0 at the end means no step recorded a failure.
	 */
	private Integer piERROR_CODE = 0;
	/**
	 * Set after each file transfer completes, so after a run it holds the outcome of the last file
	 * handled; onPostExecute hides the image panel only when it is true.
	 */
	private Boolean plOkEnviado = false;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message first closes the "Connecting..." or "Cargando Imagenes..." dialog,
			// whichever pd currently holds.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			// After a successful connect the listing is started on its own thread; its end comes
			// back as message 1.
			if (msg.what == 0) {
			    getFTPFileList();
                if (fileList!=null){
                    RbNuevo.setVisibility(View.VISIBLE);
                }
			}else if (msg.what == 1) {
				// The listing thread has stored fileList before sending 1, so the ListView shows
				// the names just read from the server.
				llenarlista(listView, fileList);
				if (fileList!=null){
					RbNuevo.setVisibility(View.VISIBLE);
				}
			}else if (msg.what == 2){
				Toast.makeText(FrmUtilitarios.this, "Uploaded Successfully!",
						Toast.LENGTH_LONG).show();
			} else if (msg.what == 3) {
				Toast.makeText(FrmUtilitarios.this, "Disconnected Successfully!",
						Toast.LENGTH_LONG).show();
				
			} else if(msg.what == 4){
                // descarga correcta: nada que hacer
            } else {
				// Any failure clears the list view and both name arrays, so a later "new only"
				// download cannot use a stale list.
				listView.setAdapter( null );
				Toast.makeText(FrmUtilitarios.this, "Unable to Perform Action!",
						Toast.LENGTH_LONG).show();
				fileList = null;
				fileListNuevo=null;
			}
		}
	};
 
	@SuppressLint("WifiManagerPotentialLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views and preferences are fetched before any listener is wired, because the listeners
		// read these fields when clicked.
		super.onCreate(savedInstanceState);

		// mostrar el layout 
		setContentView(R.layout.pantalla_utilitarios);

		btBackup = (Button) findViewById(R.id.button1);
		btConfig = (Button) findViewById(R.id.btnconfig);
		btSalir = (Button) findViewById(R.id.btnSalir);
		btntest = (Button) findViewById(R.id.btntest);
		btnWiffi = (ImageButton)findViewById(R.id.btnWiffi);
		btnBT = (ImageButton)findViewById(R.id.btnBTT);
		btnRegenera = (Button) findViewById(R.id.btnRegenera);
		btnImagenes = (Button) findViewById(R.id.btnImagenes);
		btnSisPago = (Button) findViewById(R.id.btnSisPago);
        btnDrive=(ImageButton)findViewById(R.id.btnDrive);
        lyImagenes = (LinearLayout) findViewById(R.id.lyimagenes);
		btnDescarga = (Button) findViewById(R.id.btnDescarga);
		btnCancel = (Button) findViewById(R.id.btnLogo);
		chkExterna = (CheckBox) findViewById(R.id.chkExterna);
		chkinterna = (CheckBox) findViewById(R.id.chkInterna);
		// The "parametros" preferences supply the FTP settings under the keys "conexion",
		// "externa", "usuario" and "contraseña".
		prefe = this.getSharedPreferences("parametros", android.content.Context.MODE_PRIVATE);
		// The image download panel starts hidden; btnImagenes toggles it and a successful download
		// task hides it again.
		lyImagenes.setVisibility(View.GONE);
        // The application context is used to get WifiManager so the service is not tied to this
        // activity's lifetime.
        wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE); 
        wc = new  WifiConfiguration();
		dialogIMG = new ProgressDialog(this);
		
		// Recupera el listener de retorno en ClaveActi
		myListener= new ClaveListener(){
			// pcSetting picks the target once the password dialog succeeds: the menu's Settings
			// item sets it, while the config button clears it. It is cleared before
			// launching so the next success goes to the identify screen again. A failed password
			// does nothing.
			public void finDialogoKK(boolean resul) { 
				if (resul) {
					try {
						if (pcSetting==true){
						    pcSetting = false;
							lanzarSettings();
						}else{
                            lanzarIdentifica();
                        }
					} catch (Exception ee) {
					}	 
				}
			}
		};
		
		// The backup screen starts with "auto" set to false; its result arrives under request code
		// 25.
		btBackup.setOnClickListener(new OnClickListener() { 
			public void onClick(View arg) {
				// llamar a la actividad dedicada al back-up 
                CrearCopiaSeguridad();
			}
		});

		// Acción sobre identifica dispositivo 
		btConfig.setOnClickListener(new OnClickListener() { 
			public void onClick(View arg) { 
				pcSetting = false;
				TestClave(); 
			}
		});

		btSalir.setOnClickListener(new OnClickListener() {
			public void onClick(View arg) {
				Salida();
			}
		});
		
		// The print test screen is started with REQUEST_CODE, whose result is not handled here.
		btntest.setOnClickListener(new OnClickListener() {
			public void onClick(View arg) {
				lanzarTest();
			}
		});
		
		btnWiffi.setOnClickListener(new OnClickListener() {
			public void onClick(View arg) {
				onWiffi();
			}
		});

		btnBT.setOnClickListener(new OnClickListener() {
			public void onClick(View arg) {

				// bAdapter is assigned near the end of onCreate; when the device has none this
				// button is disabled there, so a click only arrives with a real adapter. An
				// enabled adapter is switched off directly, while an off one gets the on icon at
				// once and the system is asked to enable it, whose answer returns under request
				// code 1.
				if (bAdapter.isEnabled()) {
        			bAdapter.disable();
        			btnBT.setBackgroundResource(R.drawable.bluetoothoff);
        			
        		} else {
        			btnBT.setBackgroundResource(R.drawable.bluetooth);
        			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        			startActivityForResult(enableBtIntent, 1);
        		}

				
			}
		});
		
		btnRegenera.setOnClickListener(new OnClickListener() { 
			public void onClick(View arg) { 
		        // The rebuild screen opens only while table ALMAWW is empty. Otherwise a warning
		        // appears whose Aceptar button closes this whole screen.
		        if (!DatosAlmaWW()) {
		        	lanzarRegenera();
		        }else{
		        	DialogoAviso("Documento Pendiente", "Lineas Pendientes", "de finalizar", false);

		        }
			}
		});

		
		btnImagenes.setOnClickListener(new OnClickListener() {
			public void onClick(View arg) {
				// Shows or hides the panel that holds the download buttons and the internal and
				// external checkboxes.
				if (lyImagenes.getVisibility() == View.VISIBLE){
					lyImagenes.setVisibility(View.GONE);
				}else{
					lyImagenes.setVisibility(View.VISIBLE);
				}
			}
		});
		
		btnSisPago.setOnClickListener(new OnClickListener() {
			public void onClick(View arg) {

				// Started without a request code, so nothing comes back to onActivityResult from
				// it.
				Intent intent = new Intent(arg.getContext(), FrmSelecDispositivo.class);
				startActivity(intent);
			}
		});

        btnDrive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
			signIn();
            }
        });

		// Sets the Wi-Fi icon from the current state before the user touches the button.
		estadoWiffi();//ESTADO INCIAL WIFIES

		// Everything after this point runs only when the device has a Bluetooth adapter. Without
		// one the method opens the database and returns here, so btnDescarga and btnLogo get no
		// listeners.
		bAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bAdapter == null) {
			btnBT.setEnabled(false);
			AbrirBD();
			return;
		} else {
			// The icon reflects the adapter state at start-up; later changes made outside this
			// screen are not tracked.
			if (bAdapter.isEnabled()) {
				btnBT.setBackgroundResource(R.drawable.bluetooth);
			} else{
				btnBT.setBackgroundResource(R.drawable.bluetoothoff);
			}
		}

        // CargaGenerales loads oGeneral, which TestClave passes to the password dialog, and
        // EventosIMG wires btnDescarga and btnLogo. When the database cannot be opened neither
        // runs, oGeneral stays null and those two buttons do nothing.
        if(AbrirBD()== true){
            CargaGenerales();
            EventosIMG();
        }



	}


	@Override
	protected void onDestroy() {
		// Closes the database opened by AbrirBD; db is null when opening failed.
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}

    /**
     * Fills the WifiConfiguration held in wc and sets the Wi-Fi icon from isWifiEnabled. Runs at
     * start-up and again when the Wi-Fi panel returns under request code 2, which keeps the icon
     * in step with a change made in that panel.
     */
    private void estadoWiffi(){
        wc.SSID = "SSIDName";
        wc.preSharedKey = "password";
        wc.hiddenSSID = true;
        wc.status = WifiConfiguration.Status.ENABLED;
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        if(wifi.isWifiEnabled()){
            btnWiffi.setBackgroundResource(R.drawable.wifion);
        } else{
            btnWiffi.setBackgroundResource(R.drawable.wifioff);
        }
    }

    /**
     * Switches Wi-Fi to the opposite of its current state and reports any exception as a toast.
     */
    private void onWiffi(){
        try {
        	
            wc.SSID = "SSIDName";
            wc.preSharedKey = "password";
            wc.hiddenSSID = true;
            wc.status = WifiConfiguration.Status.ENABLED;
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        	
        	 if(wifi.isWifiEnabled()){
              	
            	 // Below Android 10 (API 29) the app switches Wi-Fi itself and updates the icon at
            	 // once; from Android 10 it opens the system Wi-Fi panel instead, because apps
            	 // targeting that level can no longer change the state with setWifiEnabled. The
            	 // icon is then refreshed in onActivityResult.
            	 if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
          		   wifi.setWifiEnabled(false);
          		   Toast.makeText(this, "Wifi Apagado", Toast.LENGTH_SHORT).show();
          		   btnWiffi.setBackgroundResource(R.drawable.wifioff);
          	   }else{
          		   Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
          		   startActivityForResult(panelIntent, 2); 
          	   }
               
             } else {    
           	   if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
           		   wifi.setWifiEnabled(true);
           		   Toast.makeText(this, "Wifi Encendido", Toast.LENGTH_SHORT).show();
           		   btnWiffi.setBackgroundResource(R.drawable.wifion);
           	   }else{    
           		   Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
           		   startActivityForResult(panelIntent, 2); 	   
           	   }
             }

		  } 
          catch (Exception ee) {
				   Toast.makeText(this, "Error al comprobar wifi", Toast.LENGTH_SHORT).show();
				   ee.printStackTrace();
		  }
    }

		/**
		 * A backup screen that returns result code 25 makes this screen also return 25 and close,
		 * as handled in onActivityResult.
		 */
		protected void CrearCopiaSeguridad() {
			Intent intent = new Intent(this, FrmCopiaSeguridad.class);
			Bundle myBundle = new Bundle();
			myBundle.putBoolean("auto", false);
			intent.putExtras(myBundle);
	        startActivityForResult(intent, 25);
		
		}


		/**
		 * The password dialog receives oGeneral and reports back through myListener.finDialogoKK,
		 * which opens either the settings or the setup screen depending on pcSetting. The
		 * transparent window lets the dialog's own layout supply its look.
		 */
		private void TestClave() {

		    DialogoClaveActi dialSETTING= new DialogoClaveActi(actividad, myListener);
		    dialSETTING.ogeneral = oGeneral;
		    dialSETTING.getWindow().setBackgroundDrawable(new  ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialSETTING.show();
			
		}


		// Lanzar la actividad "Identifica" 
		private void lanzarIdentifica() {

			// Opened after a correct password when pcSetting is false.
			Intent prgIdentifica = new Intent(this, FrmVPConfigurar.class);
			startActivityForResult(prgIdentifica, REQUEST_CODE);
		}

		private void lanzarTest(){
			Intent prgTest = new Intent(this, FrmTestImpresion.class);
			startActivityForResult(prgTest, REQUEST_CODE);
		}
		
		/**
		 * Opened after a correct password when the menu set pcSetting to true.
		 */
		private void lanzarSettings(){
			Intent prgSettings = new Intent(this, FrmSettings.class);
			startActivityForResult(prgSettings, REQUEST_CODE);
		}
		
		
		private void lanzarRegenera(){
			Intent prgRegenera = new Intent(this, FrmRegenera.class);
			startActivityForResult(prgRegenera, REQUEST_CODE);
		}

		
		/**
		 * The checks are separate if statements rather than an else chain, so each one runs for
		 * every result.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {

			// Request 1 is the Bluetooth enable request; accepting it closes this screen through
			// Salida.
			if (requestCode == 1) {
				if (resultCode == RESULT_OK) {
					Salida();
				}	

			} if (requestCode == 25 && resultCode == 25) {
				setResult(25);
				finish();
			}
            // Any return from the Wi-Fi panel refreshes the icon, whatever the result code.
            if(requestCode == 2){
                estadoWiffi();
            }

			// A sign-in that succeeds offers to disconnect the account in a yes/no dialog whose
			// "yes" signs out; a failed or cancelled sign-in closes this screen.
			if (requestCode == RC_SIGN_IN) {
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
				task.addOnSuccessListener(this, new OnSuccessListener<GoogleSignInAccount>() {
					@Override
					public void onSuccess(GoogleSignInAccount account) {
						// plEsperar is false here, so DialogoAviso2 returns at once instead of
						// running a nested loop.
						DialogoAviso2("GOOGLE DRIVE","¿desea desconectar la cuenta?", "", true, false);

					}
				}).addOnFailureListener(this, new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						finish();

					}
				});


			}

			
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.frm_utilitarios, menu);
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();

			//noinspection SimplifiableIfStatement 
			if (id == R.id.action_settings) {
				// pcSetting must be set before TestClave, because the password dialog's listener
				// reads it to choose FrmSettings over FrmVPConfigurar.
				Toast.makeText(this, "Setting", Toast.LENGTH_SHORT).show();
                pcSetting = true;
                TestClave();
				return true;
			}

			return super.onOptionsItemSelected(item);
		}

		
		/**
		 * Closes the screen; used by the exit button and by an accepted Bluetooth enable request.
		 */
		private void Salida(){
			  	finish(); 
			    setResult(RESULT_OK); 
				finish(); 
		}

	
	/**
	 * Warns when pending order data exist. The query joins every PedidosLin row with every
	 * PedidosCAB row, so a row comes back only when both tables hold at least one row with an
	 * empty order key.
	 */
	private void HayBlancos() {

		boolean plexiste = false;
        Cursor MiCursorFTP = null;
        MiCursorFTP = db.rawQuery("SELECT L.fcPed FROM PedidosLin L , PedidosCAB C WHERE L.fcPed ='' AND C.fcPedido = ''", null);
		if (MiCursorFTP.moveToFirst()==true){
			plexiste = true;
			MiCursorFTP.close();
		}else{
			plexiste = false;
			MiCursorFTP.close();
		}
		if (plexiste){
			DialogoAviso("Documento Pendiente", "Lineas Pendientes", "de finalizar", false);
		}

	}


	/**
	 * Returns true when table ALMAWW has at least one row and false when it is empty. It needs db,
	 * which onCreate opens before any click can reach it.
	 */
	private boolean DatosAlmaWW() {
		Cursor MiCursor= db.rawQuery("SELECT * FROM ALMAWW", null);
		boolean plExiste = false;
		if (MiCursor.moveToFirst() ==true)
		{
			plExiste = true;
			MiCursor.close();
		}else{
		   plExiste = false;
		   MiCursor.close();
		}

		return plExiste;
	}

	/**
	 * Shows a non-cancellable red message dialog. plYN shows the yes/no row instead of the single
	 * Aceptar button, but only Aceptar gets a listener here, and it closes this whole activity,
	 * not just the dialog.
	 */
	public  void DialogoAviso(String pcTitulo, String pcMsjUno, String pcMsjDos, boolean plYN) {

		// primero destruimos por si estuviera abierto
		if (customDialog != null){
			customDialog.dismiss();
		}
		try {
			customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
			//empezar a definirlo
	        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        customDialog.setCancelable(false);
	        customDialog.setContentView(R.layout.dialogo_comun_rojo);
	        //ahora definir los datos del layout
	        TextView tvTitulo = (TextView)customDialog.findViewById(R.id.tvTitulo);
	        tvTitulo.setText(pcTitulo);
	        TextView tvMsj1 = (TextView)customDialog.findViewById(R.id.tvMsj1);
	        tvMsj1.setText(pcMsjUno);
	        TextView tvMsj2 =(TextView)customDialog.findViewById(R.id.tvMsj2);
	        tvMsj2.setText(pcMsjDos);
	        LinearLayout lyBtYN = (LinearLayout)customDialog.findViewById(R.id.lyBtYN);
	        LinearLayout lyBtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
	        tvMsj1.setText(pcMsjUno);
	        if (plYN == false){
	           lyBtYN.setVisibility(View.GONE);
	           lyBtAcep.setVisibility(View.VISIBLE);
	        } else{
	           lyBtYN.setVisibility(View.VISIBLE);
	           lyBtAcep.setVisibility(View.GONE);
	        }
	        Button btMsjAcep = (Button)customDialog.findViewById(R.id.btAceptar);
			 btMsjAcep.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
						finish();
				}
			  });
		  //ahora sacarlo en pantalla
		  customDialog.show();
			
		} catch (Exception e) {
           // If building the dialog failed after the new Dialog was created, that half-built
           // dialog is the one dismissed.
           customDialog.dismiss();
		}
       
	}	
	
	/**
	 * Returns true once a writable database is open; on failure the exception message is shown as
	 * a toast and false is returned, which onCreate uses to skip loading the general data.
	 */
	public boolean AbrirBD(){
		try {
			myBDAdapter =  new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception ee) {
			Toast.makeText(this, ee.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Reads the general record into oGeneral through GestorGeneral; returns false and shows the
	 * exception message when reading fails.
	 */
	private boolean CargaGenerales() {
		try {
			gestorGEN = new GestorGeneral(db);
			oGeneral =gestorGEN.leeGeneral();
			return true;
		} catch (Exception ee) {
			Toast.makeText(this, ee.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}


    /**
     * Makes a new helper client, then starts the helper-based FTP path only when
     * ACCESS_NETWORK_STATE is granted and a network is connected. Without the permission it only
     * asks for it, so the user has to start this again after granting it.
     */
    private void imagenes(){
    
        ftpclient = new MyFTPClientFunctions();

        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_NETWORK_STATE);

        // PackageManager.PERMISSION_GRANTED is 0, so any other value means the permission is
        // missing.
        if (permissionCheck != 0) {

            // Both branches send the same request, so the rationale check does not change what
            // happens.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_NETWORK_STATE)){
                requestPermission(Manifest.permission.ACCESS_NETWORK_STATE, REQUEST_PERMISSION_PHONE_STATE);
            } else {
                requestPermission(Manifest.permission.ACCESS_NETWORK_STATE, REQUEST_PERMISSION_PHONE_STATE);
            }

        } else {

            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            // With no active network or one that is not connected, nothing happens and no message
            // is shown.
            if (networkInfo != null && networkInfo.isConnected()) {

                connectToFTPAddress();

            }
        }

    }

    /**
     * Reads the host from "conexion" or "externa" depending on plInterna, plus user and password,
     * and stops at the first empty value with a toast; for example a missing "usuario" key shows
     * "Please Enter User Name!" and no thread starts. Otherwise it connects on a worker thread to
     * port 21, not the configured port the download tasks use, and posts 0 or -1 to the Handler.
     */
    private void connectToFTPAddress() {
      
      	SharedPreferences preferences = getSharedPreferences("parametros", android.content.Context.MODE_PRIVATE);
      	String host ="";
      	if (this.plInterna){
      	 host = preferences.getString("conexion", "");
      	}else{
      	 host = preferences.getString("externa", "");
      	}
        String username = preferences.getString("usuario", "");
        String password = preferences.getString("contraseña", "");

        if (host.length() < 1) {
            Toast.makeText(this, "Please Enter Host Address!",
                    Toast.LENGTH_LONG).show();
        } else if (username.length() < 1) {
            Toast.makeText(this, "Please Enter User Name!",
                    Toast.LENGTH_LONG).show();
        } else if (password.length() < 1) {
            Toast.makeText(this, "Please Enter Password!",
                    Toast.LENGTH_LONG).show();
        } else {
            // The dialog stored in pd is closed by the Handler when the connect result arrives.
            pd = ProgressDialog.show(this, "", "Connecting...", true, false);
            // host is assigned on more than one path, so it is not effectively final and cannot be
            // captured by the Runnable; this final copy can.
            final String ftpHost = host;
            new Thread(new Runnable() {
                public void run() {

                    boolean status = false;
                    status = ftpclient.ftpConnect(ftpHost, username, password, 21);
                    if (status == true) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                }
            }).start();
        }
    }

    /**
     * Lists /imagenes/ through the helper client on a worker thread and posts 1 so the names reach
     * the ListView on the UI thread. The earlier pd was already closed by the Handler before this
     * one is shown.
     */
    private void getFTPFileList() {
        try {
            pd = ProgressDialog.show(this, "", "Cargando Imagenes...", true,
                    false);
            new Thread(new Runnable() {
                public void run() {
                    fileList = ftpclient.ftpPrintFilesList("/imagenes/");
                    handler.sendEmptyMessage(1);
                }
            }).start();
        } catch (Exception e) {
            Toast.makeText(this, "ee", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the image list dialog. OK with "all" checked empties the local Pictures folder and
     * downloads every listed name; otherwise it downloads only fileListNuevo. Cancel disconnects
     * the helper client and drops both lists. The radio buttons choose the internal or the
     * external server and start a RecibeFotos task at once.
     */
    private void showCustomDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialogo_imagenes);
            dialog.setTitle("/ Listado de imagenes");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            listView = (ListView) dialog.findViewById(R.id.lstItemList);
            Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);
            RbTodos = (RadioButton) dialog.findViewById(R.id.RbTodo);
            RbNuevo = (RadioButton) dialog.findViewById(R.id.RbNuevo);
            RbInterna = (RadioButton) dialog.findViewById(R.id.RbInterna);
            RbExterna = (RadioButton) dialog.findViewById(R.id.RbExterna);

            // "new only" stays hidden until a listing has filled fileList.
            RbNuevo.setVisibility(View.GONE);

            Button btnok = (Button) dialog.findViewById(R.id.btnOK);
            btnok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each download is started only for a non-empty list, which DescargaImagenes
                    // needs because its progress dialog is closed by its own last loop step.
                    if (RbTodos.isChecked()){
						borrarImagenes();
						if (fileList!=null){
							if (fileList.length>0){
								DescargaImagenes(fileList);
							}
						}
                    	dialog.dismiss();
                    }else{
                    	if(fileListNuevo!=null){
                    		if (fileListNuevo.length>0){
                    			DescargaImagenes(fileListNuevo);
                    		}
                    	}
                    	dialog.dismiss();
					}

                }
            });

            btnCancelar.setOnClickListener(new OnClickListener() {//AL DARLE A CANCELAR SE DESCONECTA
                @Override
                public void onClick(View view) {
                    ftpclient.ftpDisconnect();
                    fileList = null;
                    fileListNuevo = null;
                    dialog.dismiss();
                }
            });

            //RADIO BUTTON INTERNA//
            RbInterna.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    plInterna = true;
                    RbNuevo.setVisibility(View.GONE);
                    // Both radio listeners set plInterna on any change, checked or unchecked, and
                    // act further only when their own button became checked; only the internal one
                    // also closes this dialog.
                    if (compoundButton.isChecked()){//INTERNA
                        dialog.dismiss();
                        pchost = prefe.getString("conexion", "");
                        pcUsername = prefe.getString("usuario", "");
                        pcPassword = prefe.getString("contraseña", "");
                        // The port comes from a static field of FrmStart and is trimmed; the
                        // external listener reads FrmStart.cshPuertoExt instead.
                        pcPuerto = FrmStart.cshPuerto.trim();
                        new  RecibeFotos().execute();
                    }
                }
            });

			//RADIO BUTTON EXTERNA//
			RbExterna.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    plInterna = false;
                    RbNuevo.setVisibility(View.GONE);
                    if (compoundButton.isChecked()){//EXTERNA
                        pchost = prefe.getString("externa", "");
                        pcUsername = prefe.getString("usuario", "");
                        pcPassword = prefe.getString("contraseña", "");
                        pcPuerto = FrmStart.cshPuertoExt.trim();
                        new  RecibeFotos().execute();
                    }
                }
            });


            // Checking RbInterna here runs its listener when the state changes, so the internal
            // download can begin before the dialog is shown.
            RbInterna.setChecked(true);
            RbTodos.setChecked(true);

            dialog.show();
        }catch (Exception e){
            Toast.makeText(this, "ee2", Toast.LENGTH_SHORT).show();
        }
    }

    //LLENAR LISTA//
    private void llenarlista(ListView listView , String[] fileList) {
        // One row per file name, using the platform's simple one-line list item.
        fileListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileList);
        listView.setAdapter(fileListAdapter);
    }
    //DESCARGA DE IMAGENES//
    private void DescargaImagenes(final String[] fileList) {
        pd2 = new ProgressDialog(this);
        pd2.setMessage("Descargando....");
        pd2.setMax(fileList.length);
        pd2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd2.setCancelable(false);
        pd2.show();
        new Thread(new Runnable() {
            public void run() {
                     int x;
                for (x=0;x<fileList.length;x++){
                    String down = fileList[x];
                    boolean status = false;
                    // Each file goes straight into the Pictures folder under the base path
                    // MdShared.RutaBD returns, keeping its server name.
                    String destino = MdShared.RutaBD(FrmUtilitarios.this) + "Pictures/" + down;
                    // A name whose resolved path falls outside Pictures is not downloaded and
                    // counts as a failure, which posts -1.
                    if (estaEnCarpeta(new File(MdShared.RutaBD(FrmUtilitarios.this) + "Pictures"), new File(destino))) {
                        status = ftpclient.ftpDownload("/imagenes/" + down, destino);//DIRECCION DESCARGA IMAGENES
                    }

                    pd2.setProgress(x+1);
                    if (status== true){
                        handler.sendEmptyMessage(4);
                    }else{
                        handler.sendEmptyMessage(-1);
                    }
                    if (x == fileList.length-1){
                        pd2.dismiss();
                        ftpclient.ftpDisconnect();
                    }
                }
         }
        }).start();
    }

    /**
     * Returns true only when the file's canonical path lies under the folder's canonical path.
     * Canonical paths resolve "..", so "/x/Pictures/../db" becomes "/x/db" and fails; adding the
     * separator stops a sibling such as "/x/Pictures2/a" from passing as inside "/x/Pictures". An
     * IOException while resolving gives false.
     */
    private boolean estaEnCarpeta(File carpeta, File archivo) {
        try {
            String base = carpeta.getCanonicalPath();
            return archivo.getCanonicalPath().startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Closes a stream and ignores any IOException from closing, and skips null, so the download
     * tasks can clean up and still rethrow the exception that caused the failure.
     */
    private void cerrarSilencioso(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Deletes each entry of the local Pictures folder and ignores what each delete returns; a
     * missing folder leaves nothing to do.
     */
    private void borrarImagenes(){
		File dir = new File(MdShared.RutaBD(FrmUtilitarios.this) + "Pictures");
    	if (dir.isDirectory()){
    		String[] lista = dir.list();
    		int i ;
    		for (i=0;i<lista.length;i++ ){
    			new File(dir,lista[i]).delete();
    		}
    	}
    }

    /**
     * Looks for the image in one of two folders chosen by FrmStart.lshSdIMG: false checks
     * MiBaseDeDatos/Pictures under the external files directory, true checks databases/Pictures
     * under the app's data directory.
     */
    private boolean ExisteImagen(String NombreImagen){
		File miCarpeta,Archvio;
		boolean plExisteRepetido=false;
		if (FrmStart.lshSdIMG==false){
			//BASE EN SD
			miCarpeta = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Pictures/");
			Archvio = new File(miCarpeta, NombreImagen);
			plExisteRepetido= Archvio.exists();
		}else{
			//BASE EN RAM
			miCarpeta = new File(getApplicationContext().getFilesDir().getParentFile().getPath() + "/databases/Pictures");
			Archvio = new File(miCarpeta, NombreImagen);
			plExisteRepetido= Archvio.exists();
		}
		return plExisteRepetido;
    }

    /**
     * Builds fileListNuevo in two passes over fileList: first it counts the names not yet on the
     * device so the array has the exact size, then it copies those names in order. For example,
     * with {a, b, c} and only b present locally, the count is 2 and the result is {a, c}. A null
     * fileList leaves fileListNuevo as it was.
     */
    private void borrarRepetidas(){
        if(fileList !=null){
            int i=0;
            int qtsNuevas =0;
            int qtsActuales =0;
            String NombreImag="";
        
        	int[] repetidas = new int[fileList.length];
        	
        	for (i=0;i<fileList.length;i++){
        		if (ExisteImagen(fileList[i])==false){
        			qtsActuales++;
        		}
        	}
        	fileListNuevo = new String[qtsActuales];
        	for (i=0;i<fileList.length;i++ ){
        		NombreImag = fileList[i];
        		if (ExisteImagen(NombreImag)==false){
        			fileListNuevo[qtsNuevas] = NombreImag;
        			qtsNuevas++;
        		}
        		
        	}

            
        }
    }

	
	
	/**
	 * A plain notice whose title carries the licence value from FrmStart; the single Aceptar
	 * button closes it.
	 */
	public  void Aviso(String pcMsj) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Teradroid (Acme-"+ FrmStart.cshLicencia+ ")");
	    builder.setMessage(pcMsj );
	    builder.setCancelable(false);
	    builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
	  	   public void onClick(DialogInterface dialog, int id) {
	  		 	   
    	   		dialog.cancel();
    	   		dialog.dismiss();

	  	   }
	    });
	   
	    AlertDialog alert = builder.create();
	    alert.show();
	 }
		   
	/**
	 * Downloads every regular file in the server folder /imagenes/ into MiBaseDeDatos/Pictures
	 * under the external files directory. It uses the connection fields set just before execute.
	 * The returned value is always null, so the outcome travels through piERROR_CODE and
	 * plOkEnviado to onPostExecute.
	 */
	private class  RecibeFotos extends AsyncTask<String, Float, Integer> {

        /**
         * Runs on the UI thread before the download: shows the shared dialogIMG and clears the
         * error code for this run.
         */
        protected void onPreExecute() {
          dialogIMG.setMessage("Recibiendo....");
          dialogIMG.setTitle("Progreso");
          dialogIMG.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
          dialogIMG.setCancelable(false);
          dialogIMG.setProgress(0);
          dialogIMG.setMax(100);
          dialogIMG.show();
          piERROR_CODE =0;

        }

        protected Integer doInBackground(String... arg0) {
              FTPClient ftp = null;
              try {
                  File miCarpeta,Archvio;
                  miCarpeta = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Pictures/");

                  // The local folder is created on first use, including missing parent folders.
                  if (!miCarpeta.exists()) {
                      System.out.println("creando directorio: MiBaseDeDatos/Pictures/");
                      miCarpeta.mkdirs();//Crear nueva direccion
                  }
                  ftp = new FTPClient();
                  // pcPuerto and pchost are trimmed before use; the port text is turned into a
                  // number by MdShared.StringToInteger.
                  int puerto =MdShared.StringToInteger(pcPuerto.trim());
                  ftp.connect(InetAddress.getByName(pchost.trim()), puerto);
                  ftp.login(pcUsername, pcPassword);
                  if (ftp.getReplyCode()==530){
                        plErrloggin = true;
                  }
             
                  boolean plCarpeta = ftp.changeWorkingDirectory("/imagenes/");//DIRECCION EN SERVIDOR

                  ftp.setFileType(FTP.BINARY_FILE_TYPE);
                  // The change to the folder must have worked, and the reply to the setFileType just
                  // above must be a 2xx whose text contains "200". Otherwise nothing is listed and
                  // the result is code 1.
                  if (plCarpeta && FTPReply.isPositiveCompletion(ftp.getReplyCode()) && ftp.getReplyString().contains("200") ) {
                      // Passive mode makes the device open the data connections that listFiles and
                      // each retrieveFileStream need.
                      ftp.enterLocalPassiveMode();
                      ftp.setFileType(FTP.BINARY_FILE_TYPE);
                      FTPFile[] files = ftp.listFiles();
                      // The bar's maximum becomes the file count and the bar shows the index of
                      // the file being copied; with five files the third one shows 2 of 5, then
                      // the bar drops to 0 once its transfer completes.
                      dialogIMG.setMax(files.length);
                      for (int x = 0; x < files.length; x++) {
                          if (files[x].isFile()) {
                              String fileName = files[x].getName();
                              Archvio = new File(miCarpeta, fileName);
                              // A server name that would resolve outside the local folder is
                              // skipped without creating anything.
                              if (!estaEnCarpeta(miCarpeta, Archvio)) {
                                  continue;
                              }

                              InputStream inputStream = null;
                              OutputStream outputStream = null;
                              try {
                                  // retrieveFileStream opens the data connection for one file; the
                                  // server's final reply for it is read later by
                                  // completePendingCommand, which has to run before the next
                                  // command on this connection.
                                  inputStream = ftp.retrieveFileStream(fileName);//CAPTURA FOTO DE SERVIDOR
                                  outputStream = new FileOutputStream(Archvio);
                                  byte[] buffer = new byte[4096];
                                  int bytesRead = -1;

                                  while ((bytesRead = inputStream.read(buffer)) != -1) {
                                      publishCLProgress(x);
                                      outputStream.write(buffer, 0, bytesRead);
                                  }

                                  inputStream.close();
                                  outputStream.close();
                              } catch (Exception e) {
                                  cerrarSilencioso(inputStream);
                                  cerrarSilencioso(outputStream);
                                  if (outputStream != null) {
                                      Archvio.delete();
                                  }
                                  throw e;
                              }
                              // A transfer the server does not confirm sets code 999 and the loop
                              // goes on; a later confirmed file sets plOkEnviado back to true but
                              // leaves 999 in place, so the message is still shown.
                              if (ftp.completePendingCommand()) {
                                  publishCLProgress(0);
                                  plOkEnviado = true;
                              }else{
                                  plOkEnviado = false;
                                  piERROR_CODE = 999;
                              }
                          }
                      }
                      ftp.logout();
                      ftp.disconnect();
                  }else{
                      piERROR_CODE =1;
                  }
              } catch (SocketException e) {
                  pcMenERR =e.getMessage();
                  Log.e("Citizen Cam FTP", e.getStackTrace().toString());
                  piERROR_CODE =4;
              } catch (UnknownHostException e) {
                  pcMenERR =e.getMessage();
                  Log.e("Citizen Cam FTP", e.getStackTrace().toString());
                  piERROR_CODE =5;
              } catch (IOException e) {
                  pcMenERR =e.getMessage();
                  Log.e("Citizen Cam FTP", e.getStackTrace().toString());
                  piERROR_CODE =6;
              } catch (Exception e) {
                  pcMenERR =e.getMessage();
                  e.printStackTrace();
                  piERROR_CODE =7;
               } finally {
                  if (ftp != null && ftp.isConnected()) {
                      try {
                          ftp.disconnect();
                      } catch (IOException e) {
                      }
                  }
               }

              return null;
         }

        private void publishCLProgress(int x) {
            dialogIMG.setProgress(x);
        }

        @Override
        protected void onPostExecute(Integer result){
            dialogIMG.dismiss();
            String pcERROR = "";
            switch (piERROR_CODE){
                case 1:
                    pcERROR="FTP no contesta!";
                    break;
                case 2:
                    pcERROR="Fichero no existe en dispositivo!";
                    break;
                case 3:
                    pcERROR="SD no disponible!";
                    break;
                case 4:
                    pcERROR="Socket Exception!";
                    break;
                case 5:
                    pcERROR="UnknownHostException!";
                    break;
                case 6:
                    pcERROR="IO Exception!";
                    break;
                case 7:
                    pcERROR="Trace Exception!";
                    break;
                case 999:
                    pcERROR="Actualizacion pendiente en servidor";
                    break;
                default: pcERROR="";

            }
            if (pcERROR.trim()==""){
                if ( plOkEnviado ){
                    lyImagenes.setVisibility(View.GONE);
                }
            }else{
                Aviso(pcERROR);
            }

        }
    }


	/**
	 * Shows an indeterminate "Regenerando Almacen" progress dialog in progress2, returns null at
	 * once from the background step, then closes the dialog.
	 */
	private class  RegeneraALM extends AsyncTask<String, Integer, Integer> {

		protected void onPreExecute() {
			progress2.setTitle("Regenerando Almacen......");
			progress2.setMessage("Por favor espere.......");
			progress2.setCancelable(false);
			progress2.setIndeterminate(true);
			progress2.show();

		}
		@Override
		protected void onPostExecute(Integer result) {
			progress2.dismiss();
		}

		@Override
		protected Integer doInBackground(String... params) {

			return null;

		}

	}
	/**
	 * Wires the two download buttons: btnDescarga starts RecibeFotos and btnLogo starts
	 * RecibeLOGO. Each needs exactly one of the external and internal checkboxes ticked: both
	 * ticked shows "Debe seleccionar una sola ip", neither shows "Debe seleccionar un ip". The
	 * ticked box picks the host key and the port field from FrmStart.
	 */
	private  void EventosIMG(){
		btnDescarga.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				if (chkExterna.isChecked() && chkinterna.isChecked()) {
					Toast.makeText(view.getContext(), "Debe seleccionar una sola ip", Toast.LENGTH_SHORT).show();
				}else{
					if (chkExterna.isChecked()){
						//EXTERNA
						pchost = prefe.getString("externa", "");
						pcUsername = prefe.getString("usuario", "");
						pcPassword = prefe.getString("contraseña", "");
						pcPuerto = FrmStart.cshPuertoExt.trim();
						new  RecibeFotos().execute();
					}else if(chkinterna.isChecked()) {
						//INTERNA
						pchost = prefe.getString("conexion", "");
						pcUsername = prefe.getString("usuario", "");
						pcPassword = prefe.getString("contraseña", "");
						pcPuerto = FrmStart.cshPuerto.trim();
						new  RecibeFotos().execute();

					}else{
						Toast.makeText(view.getContext(), "Debe seleccionar un ip", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});


		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				if (chkExterna.isChecked() && chkinterna.isChecked()) {
					Toast.makeText(view.getContext(), "Debe seleccionar una sola ip", Toast.LENGTH_SHORT).show();
				}else{
					if (chkExterna.isChecked()){
						pchost = prefe.getString("externa", "");
						pcUsername = prefe.getString("usuario", "");
						pcPassword = prefe.getString("contraseña", "");
						pcPuerto = FrmStart.cshPuertoExt.trim();
						new  RecibeLOGO().execute();
					}else if(chkinterna.isChecked()) {
						pchost = prefe.getString("conexion", "");
						pcUsername = prefe.getString("usuario", "");
						pcPassword = prefe.getString("contraseña", "");
						pcPuerto = FrmStart.cshPuerto.trim();
						new  RecibeLOGO().execute();

					}else{
						Toast.makeText(view.getContext(), "Debe seleccionar un ip", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

    /**
     * Only the network-state request is handled, and it just reports the answer in a toast;
     * granting it does not start the FTP connection.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_PERMISSION_PHONE_STATE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted!", Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }
    
    /**
     * Explains why a permission is needed and asks for it again when the user presses OK.
     */
    private void showExplanation(String title,
                                 String message,
                                 final String permission,
                                 final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
               
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermission(permission, permissionRequestCode);
                    }
                });
        builder.create().show();
    }

   

    /**
     * Asks for one permission at a time by wrapping its name in a one-element array.
     */
    private void requestPermission(String permissionName, int permissionRequestCode) {
        ActivityCompat.requestPermissions(this,
                new String[]{permissionName}, permissionRequestCode);
    }
    /**
     * Works like RecibeFotos but copies the files of the server folder /logo/ into MiBaseDeDatos
     * itself. It shares dialogIMG, piERROR_CODE and plOkEnviado with RecibeFotos, so the outcome
     * one task reads is held in the same fields the other writes.
     */
    private class  RecibeLOGO extends AsyncTask<String, Float, Integer> {

        protected void onPreExecute() {
            dialogIMG.setMessage("Recibiendo....");
            dialogIMG.setTitle("Progreso");
            dialogIMG.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialogIMG.setCancelable(false);
            dialogIMG.setProgress(0);
            dialogIMG.setMax(100);
            dialogIMG.show();
            piERROR_CODE =0;

        }

        protected Integer doInBackground(String... arg0) {
            FTPClient ftp = null;
            try {
                File miCarpeta,Archvio;
                // The target is the MiBaseDeDatos folder, not its Pictures subfolder, and
                // estaEnCarpeta keeps each downloaded name inside it.
                miCarpeta = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");

                if (!miCarpeta.exists()) {
                    System.out.println("creando directorio: MiBaseDeDatos/");
                    miCarpeta.mkdirs();//Crear nueva direccion
                }
                ftp = new FTPClient();
                int puerto =MdShared.StringToInteger(pcPuerto.trim());
                ftp.connect(InetAddress.getByName(pchost.trim()), puerto);
                ftp.login(pcUsername, pcPassword);
                if (ftp.getReplyCode()==530){
                    plErrloggin = true;
                }

                boolean plCarpeta = ftp.changeWorkingDirectory("/logo/");//DIRECCION EN SERVIDOR

                ftp.setFileType(FTP.BINARY_FILE_TYPE);
                if (plCarpeta && FTPReply.isPositiveCompletion(ftp.getReplyCode()) && ftp.getReplyString().contains("200") ) {
                    ftp.enterLocalPassiveMode();
                    ftp.setFileType(FTP.BINARY_FILE_TYPE);
                    FTPFile[] files = ftp.listFiles();
                    dialogIMG.setMax(files.length);
                    for (int x = 0; x < files.length; x++) {
                        if (files[x].isFile()) {
                            String fileName = files[x].getName();
                            Archvio = new File(miCarpeta, fileName);
                            if (!estaEnCarpeta(miCarpeta, Archvio)) {
                                continue;
                            }

                            InputStream inputStream = null;
                            OutputStream outputStream = null;
                            try {
                                inputStream = ftp.retrieveFileStream(fileName);//CAPTURA FICHERO DE SERVIDOR
                                outputStream = new FileOutputStream(Archvio);
                                byte[] buffer = new byte[4096];
                                int bytesRead = -1;

                                while ((bytesRead = inputStream.read(buffer)) != -1) {
                                    publishCLProgress(x);
                                    outputStream.write(buffer, 0, bytesRead);
                                }

                                inputStream.close();
                                outputStream.close();
                            } catch (Exception e) {
                                cerrarSilencioso(inputStream);
                                cerrarSilencioso(outputStream);
                                if (outputStream != null) {
                                    Archvio.delete();
                                }
                                throw e;
                            }
                            // As in RecibeFotos, an unconfirmed transfer sets 999, which stays set
                            // even if later files succeed.
                            if (ftp.completePendingCommand()) {
                                publishCLProgress(0);
                                plOkEnviado = true;
                            }else{
                                plOkEnviado = false;
                                piERROR_CODE = 999;
                            }
                        }
                    }
                    ftp.logout();
                    ftp.disconnect();
                }else{
                    piERROR_CODE =1;
                }
            } catch (SocketException e) {
                pcMenERR =e.getMessage();
                Log.e("Citizen Cam FTP", e.getStackTrace().toString());
                piERROR_CODE =4;
            } catch (UnknownHostException e) {
                pcMenERR =e.getMessage();
                Log.e("Citizen Cam FTP", e.getStackTrace().toString());
                piERROR_CODE =5;
            } catch (IOException e) {
                pcMenERR =e.getMessage();
                Log.e("Citizen Cam FTP", e.getStackTrace().toString());
                piERROR_CODE =6;
            } catch (Exception e) {
                pcMenERR =e.getMessage();
                e.printStackTrace();
                piERROR_CODE =7;
            } finally {
                if (ftp != null && ftp.isConnected()) {
                    try {
                        ftp.disconnect();
                    } catch (IOException e) {
                    }
                }
            }

            return null;
        }

        private void publishCLProgress(int x) {
                dialogIMG.setProgress(x);
        }

        @Override
        protected void onPostExecute(Integer result){
            dialogIMG.dismiss();
            String pcERROR = "";
            switch (piERROR_CODE){
                case 1:
                    pcERROR="FTP no contesta!";
                    break;
                case 2:
                    pcERROR="Fichero no existe en dispositivo!";
                    break;
                case 3:
                    pcERROR="SD no disponible!";
                    break;
                case 4:
                    pcERROR="Socket Exception!";
                    break;
                case 5:
                    pcERROR="UnknownHostException!";
                    break;
                case 6:
                    pcERROR="IO Exception!";
                    break;
                case 7:
                    pcERROR="Trace Exception!";
                    break;
                case 999:
                    pcERROR="Actualizacion pendiente en servidor";
                    break;
                default: pcERROR="";

            }
            // Same mapping as in RecibeFotos: no message and a confirmed last transfer hide the
            // download panel, any message goes to Aviso.
            if (pcERROR.trim()==""){
                if ( plOkEnviado ){
                    lyImagenes.setVisibility(View.GONE);
                }
            }else{
                Aviso(pcERROR);
            }

        }
    }

    /**
     * Builds the client with the default sign-in options and keeps it in mGoogleSignInClient,
     * which the "yes" button of DialogoAviso2 later uses to sign out; the result returns under
     * RC_SIGN_IN.
     */
    private void signIn() {

        mGoogleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN);

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Shows a non-cancellable message dialog with red buttons and header. plYN picks the yes/no
     * row over the single Aceptar button, and plEsperar makes the call wait in a nested message
     * loop before returning.
     */
    public void DialogoAviso2(String pcTitulo, String pcMsjUno, String pcMsjDos, boolean plYN, boolean plEsperar) {

        // primero destruimos por si estuviera abierto
        if (customDialog != null) {
            customDialog.dismiss();
        }
        if (plYN) {
            // el handler lanza una excepción para salir del Looper.loop()
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(final Message msg) {
                    throw new RuntimeException();
                }
            });
        }
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(pcTitulo);
        TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMsj1.setText(pcMsjUno);
        TextView tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMsj2.setText(pcMsjDos);

        LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        tvMsj1.setText(pcMsjUno);

        Button btMsjNo = (Button) customDialog.findViewById(R.id.btNo);
        Button btMsjSi = (Button) customDialog.findViewById(R.id.btSi);
        Button btMsjAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
        btMsjNo.setBackgroundResource(R.drawable.degradado_rojoboton);
        btMsjSi.setBackgroundResource(R.drawable.degradado_rojoboton);
        btMsjAceptar.setBackgroundResource(R.drawable.degradado_rojoboton);

        LinearLayout linea = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
        linea.setBackgroundResource(R.drawable.degradado_rojo);

        if (plYN == false) {
            lyBtYN.setVisibility(View.GONE);
            lyBtAcep.setVisibility(View.VISIBLE);

        } else {
            lyBtYN.setVisibility(View.VISIBLE);
            lyBtAcep.setVisibility(View.GONE);
        }

        btMsjNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        btMsjSi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Signs out with the client that signIn created; no result of the sign-out is
                // checked before the dialog closes.
                mGoogleSignInClient.signOut();
                customDialog.dismiss();


            }
        });

        btMsjAceptar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });


        customDialog.show();
        // The nested Looper.loop keeps handling UI events on this thread and returns control only
        // when a RuntimeException escapes from handling a message, such as the one the replaced
        // handler throws; the only caller shown passes false, so this loop does not run there.
        if (plEsperar) {
            try {
                Looper.loop();
            } catch (RuntimeException e2) {
            }
        }
    }
}
