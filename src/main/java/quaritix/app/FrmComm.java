/*
 * Moves the device's local SQLite data to and from an FTP server and, in backup mode, sends a
 * numbered copy through a web service or Google Drive. On start, Primero and TestAccion choose one
 * of four actions in piAccion: download the database, download it again, write the pending tables
 * to a fixed-width text file, or upload that file. The action buttons run the choice through
 * Acciona. Generation, in ConvertirBDTXT, writes every pending table as asterisk-headed sections
 * and then clears or flags the rows it wrote. Uploads and downloads run as AsyncTasks that share
 * fields such as piERROR_CODE, fEnvio and plYaAccion with the screen. Results reach the user
 * through AvisoVOLVER, which blocks its caller until accepted and then runs a follow-up action
 * such as leaving, re-testing or switching to the send step.
 */
package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.services.drive.Drive;
import java.io.File;

import quaritix.WeService.WSEnviaFichero;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorNuevoCli;
import quaritix.bbdd.GestorOrdRutas;
import quaritix.bbdd.GestorPenCobro;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PenCobro;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.widget.LinearLayout;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import android.os.Environment;
import android.util.Log;
import quaritix.zoom.AlbumStorageDirFactory;
import quaritix.zoom.BaseAlbumDirFactory;
import quaritix.zoom.FroyoAlbumDirFactory;
import android.os.AsyncTask;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.model.FileList;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * The activity also implements WSEnviaFichero.AsyncResponse. In backup mode ConvertirBDTXT starts
 * a web-service upload of the generated copy, and that upload reports back through processFinish
 * or processFinishError. Both callbacks delete the temporary file and end this screen, so in that
 * mode they are the only way the flow finishes.
 */
@SuppressWarnings("deprecation")
public class FrmComm extends Activity implements WSEnviaFichero.AsyncResponse{

	//Conexión a GD
	private static final String TAG = "madinsa";
	/**
	 * Request code that signIn passes to startActivityForResult. onActivityResult matches it
	 * first, before the resend screen (1) and the Wi-Fi panel (2), and uses it to tell the Google
	 * sign-in result apart from the other screens this activity opens.
	 */
	private static final int RC_SIGN_IN = 9001;

	private GoogleSignInClient mGoogleSignInClient;
	private DriveClient mDriveClient;
	private DriveResourceClient mDriveResourceClient;


	private static final int REQUEST_CODE_SIGN_IN = 0;
	private static final int REQUEST_CODE_CREATOR = 2;

	//Fin Conexión GD

	//CheckBox
	CheckBox chkIP;
	/**
	 * lblAccion and lblMensa show the pending action and its reason. Primero, TestAccion and the
	 * GENERADO follow-up rewrite them each time piAccion changes, so the text on screen and the
	 * value in piAccion move together.
	 */
	TextView lblAccion;
	TextView lblMensa;
	/**
	 * Photo and signature upload buttons. onCreate hides the photo button at once. TestAccion
	 * shows each button again only when TestFotosCli or TestFotosFirma finds files waiting, and in
	 * backup mode both stay hidden.
	 */
	Button btnFotoCli;
	Button btnFirmas;
	Button btnCancelar;
	Button btnOK;

	// create dialog variable
	private Dialog customDialog = null;
	// create handler
	private Handler handler = null;
	/**
	 * Application context kept for MdShared.BorrarFicheroSemaforoVentas, which the receive and
	 * send tasks call from onPostExecute after a successful transfer.
	 */
	public Context mContext;

	/**
	 * Name of a server-side file whose presence makes EnviaFichero refuse the upload with code
	 * 998, the "still processing" message. It is built once in onCreate from the FrmStart globals.
	 */
	private String pcXXNombreBD;
	/**
	 * Local database file name. ExisteBD looks for it, RecibeFichero downloads a server file of
	 * the same name into MiBaseDeDatos, and EnviaFichero deletes it on the server after a
	 * successful rename.
	 */
	private String pcNombreBD;
	/**
	 * ACXREC name of the uploaded file after the server-side rename. If a file with this name is
	 * already on the server, EnviaFichero refuses a new upload with code 999. In backup mode the
	 * name carries a Copia prefix.
	 */
	private String pcFichActuPC;
	/**
	 * Lower-case error file name built with FormaNomFICH. pcFichErrPCmayu is the same name built
	 * with FormaNomFICHmayu. Either one present on the server blocks EnviaFichero.
	 */
	private String pcFichErrPC;
	private String pcFichErrPCmayu;
	/**
	 * Exception message saved by the FTP tasks. RecibeFichero shows it for codes 4 to 7, and the
	 * other tasks only store it.
	 */
	private String pcMenERR;
	/**
	 * Absolute path of the downloaded database, quoted in RecibeFichero's success message.
	 */
	private String pcDonde;
	/**
	 * Menu kept after onCreateOptionsMenu so that estadoWifi, onWiffi and TestMENU can show, hide
	 * and enable its items by position.
	 */
	private Menu myMenu;
	/**
	 * Accept button of the most recent AvisoVOLVER dialog. Each call rebinds it to its own click
	 * handler.
	 */
	Button btOK;
	/**
	 * When set, every FTP task checks that external storage is mounted read-write before it
	 * transfers anything. Otherwise it ends with error 3.
	 */
	private boolean plSD=false; 	//Guarda la ruta en SD ->TRUE

	//Variables solo para WS
	private boolean plResul;
	/**
	 * Guard flag for btAccion. A press while it is set only clears it, so a second tap during a
	 * running action does not start another one. The generation and FTP result paths reset it to
	 * false.
	 */
	private boolean plYaAccion=false;
	/**
	 * RecibeFichero reads this flag to choose the host. The upload tasks read chkIP directly, and
	 * the checkbox listener, leeParametros and the automatic send keep the two in step.
	 */
	private boolean plExterna=false;   //ip independiente de wifi

	/**
	 * Result code written by the background half of each FTP task and read by its onPostExecute. 1
	 * means no positive reply, 2 file missing, 3 storage not usable, 4 to 7 exceptions, 8 file not
	 * found locally, and 998 or 999 server-side blocks. onPreExecute resets it to 0.
	 */
	private Integer piERROR_CODE=0;
	/**
	 * Number of the last transfer AcumDifeTRZ found unbalanced. ConvertirBDTXT shows it as three
	 * digits in the reload message.
	 */
	private Integer piRecaERR=0;
	/**
	 * Outcome flags. plOkRecibido becomes true once the downloaded file exists. plOkEnviado holds
	 * the last upload or rename result, and the send tasks check it when no error code was set.
	 */
	private Boolean plOkRecibido=false;
	private Boolean plOkEnviado=false;
	/**
	 * Set by DatosEnviar(6) when Inventa has rows. It switches ConvertirBDTXT to inventory-only
	 * output and TestAccion to the inventory message.
	 */
	private Boolean plHayInventario=false;
	/**
	 * Set in ConvertirBDTXT when Plus character 10 is 1. It changes the inventory section headers
	 * to the central-warehouse form carrying piAlmaCentral.
	 */
	private Boolean plINVCEN = false;
	/**
	 * Reloads-only mode, set in Primero when Plus character 10 is 2. Only fully prepared
	 * transfers, as recorded in iOKRecargas, are sent and deleted, and receiving is refused while
	 * any reload is unprepared.
	 */
	private Boolean plSOLORECA=false;
	private final int piCodResp = 1;

	/**
	 * Pending action. 0 means none, 1 receive when there is no database, 2 receive again, 3
	 * generate the file, and 4 send the generated file. Acciona dispatches on it.
	 */
	private Integer piAccion;
	/**
	 * The private "parametros" preferences. leeParametros opens them, and they are later written
	 * for the ipEXTER, copiaSrv and FECHABD keys.
	 */
	SharedPreferences prefe;

	/**
	 * Drive client through which subirarchivo and retrieveAllFiles list, delete and create files.
	 */
	Drive googleDriveService;


	// Variables utilizadas para las trazas
	private Boolean plErrloggin=false;
	/**
	 * Character 13 of the Fun setting, read in Primero. "0" switches off the traceability and
	 * open-document checks in ConvertirBDTXT.
	 */
	private String pcTipoTRZ="0";
	private String pcObliTRZ="10000";
	/**
	 * Indexed by transfer number. RecargasPreparadas writes 1 for each transfer whose lines are
	 * all prepared. In reloads-only mode the transfer sections and BorrarTablas include only those
	 * entries, and 99 slots cover numbers 0 to 98.
	 */
	private int[] iOKRecargas=new int[99];
	/**
	 * Backup mode and automatic send, both read from the intent extras in onCreate. Backup mode
	 * also prefixes the exchange file names with Copia and keeps the tables intact.
	 */
	private boolean plCopiasGD=false;
	private boolean plEnvAuto=false;

	// Variables de CLASES y BD
	private GestorBD myBDAdapter;
	/**
	 * Table managers built by CargaGestores. gestorGEN reads the GENERALES record into oGeneral,
	 * whose Plus, Fun and Varios strings drive many choices by character position.
	 */
	private GestorGeneral gestorGEN;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_comm);
		setTitle("Comunicaciones");

		// Both progress dialogs are built up front. Each FTP task's onPreExecute reconfigures and
		// shows dialog, and the Drive path uses dialog2.
		dialog = new ProgressDialog(this);
		dialog2 = new ProgressDialog(this);

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		//CheckBox
		chkIP=(CheckBox)findViewById(R.id.checkBox1);

		lblAccion = (TextView)findViewById(R.id.textView1);
		lblMensa = (TextView)findViewById(R.id.textView2);
		btAccion = (Button)findViewById(R.id.button1);
		btnFotoCli = (Button)findViewById(R.id.button2);
		btnFirmas = (Button)findViewById(R.id.button3);
		btnCancelar=(Button)findViewById(R.id.btnCancelar);
		btnOK=(Button)findViewById(R.id.btnOK);

		mContext=getApplicationContext();

		// Datos globales cargados en el Main
		pcNombreBD = MdShared.FormaNombreBD(FrmStart.cshLicencia, FrmStart.cshEmisor, FrmStart.cshEmpresa, FrmStart.cshDelegacion);
		// The XX database name is built only here. pcNombreBD is recomputed the same way by every
		// ExisteBD call.
		pcXXNombreBD = MdShared.FormaNombreBDXX(FrmStart.cshLicencia, FrmStart.cshEmisor, FrmStart.cshEmpresa, FrmStart.cshDelegacion);

		// Connection settings are trimmed copies of FrmStart's globals. The FTP tasks trim them
		// again when parsing ports and resolving hosts.
		pcUser = FrmStart.cshUsuario.trim();
		pcPass = FrmStart.cshPassword.trim();
		pcHttp = FrmStart.cshHttp.trim();
		pcHttpEX = FrmStart.cshExterna.trim();
		pcPuerto = FrmStart.cshPuerto.trim();
		pcPuertoExt=FrmStart.cshPuertoExt.trim();
		plSD = FrmStart.lshSdBD;

		//Recibir parámetros
		Bundle extras = getIntent().getExtras();
		// copiaGD turns on backup mode, in which the screen generates, sends a numbered copy and
		// closes. envObli turns on the automatic send. With no extras, backup mode is off and
		// plEnvAuto keeps its false default.
		if(extras !=null){
			plCopiasGD = extras.getBoolean("copiaGD");
			plEnvAuto = extras.getBoolean("envObli");
		} else {
			plCopiasGD = false;
		}

		// test parámetros no vacíos
		if(pcUser.trim().equals("")){
			// Each empty setting shows a toast and calls finish. finish only asks the activity to
			// close, so onCreate still goes on to wire the buttons and run Primero.
			Toast.makeText(FrmComm.this, "Debe introducir Usuario", Toast.LENGTH_SHORT).show();
			finish();
		}
		if(pcPass.trim().equals("")){
			Toast.makeText(FrmComm.this, "Debe introducir clave acceso", Toast.LENGTH_SHORT).show();
			finish();
		}
		if(pcHttp.trim().equals("")){
			Toast.makeText(FrmComm.this, "Debe introducir Direccion IP", Toast.LENGTH_SHORT).show();
			finish();
		}
		if(pcHttpEX.trim().equals("")){
			Toast.makeText(FrmComm.this, "Debe introducir Direccion IP Externa", Toast.LENGTH_SHORT).show();
			finish();
		}

		// Accept runs the current action directly, without the plYaAccion latch that btAccion
		// uses.
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Acciona();
			}
		});
		// Cancel leaves through Salida, which closes the database and sets RESULT_OK.
		btnCancelar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Salida();
			}
		});

		// Acciones
		btAccion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first press sets the latch and runs Acciona. A press while the latch is
				// still set only clears it and starts nothing, which keeps a second tap from
				// launching the same transfer twice.
				if (plYaAccion==false){
					plYaAccion=true;
					Acciona();
				}else{
					plYaAccion=false;
				}				
			}
		});
		btnFotoCli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Client photos go by FTP through EnviaFotosCli, which uploads every file
				// TestFotosCli listed.
				new EnviaFotosCli().execute();
			}
		});
		btnFotoCli.setVisibility(View.GONE);
		btnFirmas.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new EnviaFirma().execute();
			}
		});

		// Primero opens the database and settles piAccion and the labels. It must come before
		// testeaFecha, which needs db, and before the backup and automatic paths below, which
		// press the action at once.
		Primero();

		// In backup mode the user gets no buttons and Acciona runs straight away. With pending
		// data piAccion is 3, so the Copia-prefixed file is generated and handed to the web
		// service, whose callback ends the screen.
		if (plCopiasGD){
			btAccion.setVisibility(View.GONE);
			btnFotoCli.setVisibility(View.GONE);
			btnFirmas.setVisibility(View.GONE);
			Acciona();
		}
		// Runs after Primero so the database is open. ConvertirBDTXT reads the result to show a
		// red warning after a successful generation.
		plDifFeDoc = testeaFecha();

		//CheckBox
		chkIP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			// The listener is attached after Primero. When leeParametros restores a saved
			// external-address choice, it therefore has to set plExterna itself, because this
			// callback is not yet in place.
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					// Es true el valor del Chckbox
					plExterna = true; 
				}else{ 
					// False 
					plExterna = false; 

				}
			}
		});


		// Automatic send forces the external address and presses btAccion. With action 3 the press
		// generates the file, and ConvertirBDTXT presses the button again to upload.
		// EnviaFichero's onPostExecute then ends the screen with result 11.
		if (plEnvAuto==true){
			chkIP.setChecked(true);
			plExterna = true;
			btAccion.performClick();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press is handled, and it leaves through Salida so the
		// database gets closed. Key repeats fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Salida();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// MENU CONFIGURACION
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The two inflated menus supply the Wi-Fi on and off items at positions 0 and 1. The two
		// added items use ids and positions 2 and 3, and estadoWifi, onWiffi and TestMENU address
		// all four by position, so the order here fixes those indexes.
		this.getMenuInflater().inflate(R.menu.wifion, menu);
		this.getMenuInflater().inflate(R.menu.wifi, menu);
		menu.add(0, 2, 0, "Reenvio fichero");
		menu.getItem(2).setEnabled(true);
		menu.add(0, 3, 0, "IP EXTERNA");
		menu.getItem(3).setEnabled(true);

		myMenu=menu;
		// estadoWifi needs myMenu, so it runs only after the field has been set above.
		estadoWifi();
		TestMENU();
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Re-enables the resend item. A failure, for instance with an unexpected menu layout, becomes
	 * a toast instead of an exception.
	 */
	private void TestMENU(){
		try {
			if (myMenu != null) {
				myMenu.getItem(2).setEnabled(true);
			}
		}
		catch (Exception e){
			Toast Toast=android.widget.Toast.makeText(this,"Error al cargar menu " +e.getMessage() ,android.widget.Toast.LENGTH_LONG);
			Toast.show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both Wi-Fi items call onWiffi, which reads the current state itself and switches the
		// other way.
		switch (item.getItemId()) {
			case R.id.wifion:
				onWiffi();
				return true;

			case R.id.wifioff:
				onWiffi();
				return true;

			case 2:
				LanzarReenvio();
				return true;

			// Toggles between the internal and the external address and saves the choice as
			// ipEXTER, which leeParametros restores on the next start. The new title names the
			// address the next tap would switch to.
			case 3:
				if (chkIP.isChecked()){ //Si está activado el check
					chkIP.setChecked(false); // lo cambiamos a false
					item.setTitle("IP EXTERNA");
					prefe.edit().putBoolean("ipEXTER", false).commit();
				}else{ //En caso contrario
					chkIP.setChecked(true); // lo cambiamos a true
					item.setTitle("IP INTERNA");
					prefe.edit().putBoolean("ipEXTER", true).commit();
				}
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Shows only the menu item that matches the current Wi-Fi state, item 0 while it is on and
	 * item 1 while it is off, and returns that state. It runs when the menu is built and again
	 * after the Wi-Fi panel returns with request code 2.
	 */
	private boolean estadoWifi() {
		WifiManager wifi = (WifiManager) this.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration wifiConfiguration = new WifiConfiguration();
		wifiConfiguration.SSID = "SSIDName";
		wifiConfiguration.preSharedKey = "password";
		wifiConfiguration.hiddenSSID = true;
		wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
		wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

		if (wifi.isWifiEnabled()) {
			myMenu.getItem(1).setVisible(false);
			myMenu.getItem(0).setVisible(true);
			return true;

		} else {
			myMenu.getItem(0).setVisible(false);
			myMenu.getItem(1).setVisible(true);
			return false;
		}
	}

	private void onWiffi(){
		try{
			WifiManager wifi = (WifiManager) this.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiConfiguration wifiConfiguration = new WifiConfiguration();
			wifiConfiguration.SSID = "SSIDName";
			wifiConfiguration.preSharedKey = "password";
			wifiConfiguration.hiddenSSID = true;
			wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
			wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

			// Below Android 10 (Q) the app switches Wi-Fi itself and swaps the two menu items at
			// once. From Q on it opens the system Wi-Fi panel with request code 2, and
			// onActivityResult refreshes the items after the panel closes.
			if(wifi.isWifiEnabled()){
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
					wifi.setWifiEnabled(false);
					Toast.makeText(this, "Wifi Apagado", Toast.LENGTH_SHORT).show();
					myMenu.getItem(0).setVisible(false);
					myMenu.getItem(1).setVisible(true);
				} else {
					Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
					startActivityForResult(panelIntent, 2);
				}
			}else{
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
					wifi.setWifiEnabled(true);
					Toast.makeText(this, "Wifi Encendido", Toast.LENGTH_SHORT).show();
					myMenu.getItem(0).setVisible(true);
					myMenu.getItem(1).setVisible(false);
				}else {
					Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
					startActivityForResult(panelIntent, 2);
				}
			}
		} catch (Exception e){
			Toast.makeText(this, "Error al comprobar wifi",Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * The resend screen reports back under request code 1, and RESULT_OK from it closes this
	 * screen too.
	 */
	private void LanzarReenvio(){
		startActivityForResult(new Intent(this, FrmReenvio.class), 1);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){

		// A successful sign-in only shows the Drive progress dialog, and subirarchivo later closes
		// it. A failed sign-in ends the screen.
		if (requestCode == RC_SIGN_IN){

			Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
			getAccountTask
					.addOnSuccessListener(
							this,
							new OnSuccessListener<GoogleSignInAccount>() {
								public void onSuccess(GoogleSignInAccount googleSignInAccount) {



									dialog2.setTitle("Guardando informacion....");
									dialog2.setMessage("Subiendo copia al Drive.......");
									dialog2.setCancelable(false);
									dialog2.setIndeterminate(true);
									dialog2.show();
								}
							})
					.addOnFailureListener(
							this,
							new OnFailureListener() {
								public void onFailure(Exception e) {

									finish();
								}
							});
		}
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Salida();
			}
		}
		// After the Wi-Fi settings panel closes, the menu is re-synced with the real Wi-Fi state.
		if (requestCode == 2){
			estadoWifi();
		}
	}


	//MÉTODOS NECESARIOS PARA EL FUNCIONAMIENTO
	private void Primero(){
		// piAccion starts at 0, for which Acciona does nothing. Each branch below sets it to 1 or
		// 2 directly, or through TestAccion to 2, 3 or 4.
		piAccion =0;
		// The checkbox is cleared before leeParametros, so only a saved ipEXTER value of true
		// checks it again.
		chkIP.setVisibility(View.VISIBLE);
		chkIP.setChecked(false);

		leeParametros();
		// Each failure on the way falls back to a receive action: file missing, open failing, or
		// GENERALES unreadable. A device without usable data can therefore only download a
		// database.
		if (ExisteBD()){
			if (AbrirBD()){
				CargaGestores();
				if (CargaGenerales()){
					// Character 10 of the Plus setting equal to 2 turns on reloads-only mode. In
					// that mode transfers go out only once all their lines are prepared, and
					// receiving is refused while any reload is unprepared.
					if(oGeneral.getPlus().substring(9, 10).trim().equals("2")){
						plSOLORECA=true;
					}

					// The exchange names share the MdShared.FormaNomFICH suffix and differ by
					// prefix. TLXREC is the generated and uploaded file, ACXREC its name after the
					// server-side rename, and ERROR marks the server's error files. Backup mode
					// prefixes all of them with Copia, so a backup never matches the live exchange
					// names.
					pcFichEnvioPDA= "TLXREC" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
					if (plCopiasGD){
						pcFichEnvioPDA = "Copia" + pcFichEnvioPDA;
					}

					pcFichActuPC=  "ACXREC" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
					if (plCopiasGD){
						pcFichActuPC = "Copia" + pcFichActuPC;
					}

					pcFichErrPC = "ERROR" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
					if (plCopiasGD){
						pcFichErrPC = "Copia" + pcFichErrPC;
					}
					// The upper-case variant means an error file written with an upper-case suffix
					// also blocks EnviaFichero.
					pcFichErrPCmayu = "ERROR" + MdShared.FormaNomFICHmayu(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
					if (plCopiasGD){
						pcFichErrPCmayu = "Copia" + pcFichErrPCmayu;
					}

					// The traceability type comes from Fun character 13, and the
					// mandatory-traceability value from getTrzObli.
					pcTipoTRZ=oGeneral.getFun().substring(12,13);
					pcObliTRZ=oGeneral.getTrzObli();

					// TestAccion needs oGeneral and the file names set above, because
					// ExisteFicheroPDA builds fEnvio from pcFichEnvioPDA.
					TestAccion();

				}else{
					chkIP.setVisibility(View.VISIBLE);
					lblAccion.setText("RECIBIR BD");
					lblMensa.setText("(ERROR en tabla GENERALES)");
					piAccion =2;
				}			
			}else{
				chkIP.setVisibility(View.VISIBLE);
				lblAccion.setText("RECIBIR BD");
				lblMensa.setText("(No existe BD)");
				piAccion =1;
			}
		} else {
			chkIP.setVisibility(View.VISIBLE);
			lblAccion.setText("RECIBIR BD");
			lblMensa.setText("(No existe BD)");
			piAccion=1;
		}
		Segundo();

	}

	private void Acciona(){
		// Actions 1 and 2 both download the database and apply the same guards. In reloads-only
		// mode any unprepared reload blocks the download, and for the DRT licence a pending
		// precarga does. A blocking notice uses the EXIT follow-up, so accepting it leaves the
		// screen.
		if (piAccion ==1) {
			if (plSOLORECA==true){
				if (RecargasNOPreparadas()) {
					AvisoVOLVER("Recibe Fichero", "Recargas pendientes de preparar", "", "EXIT");				
				}else{

					new RecibeFichero().execute();
				}
			}else {
				if (pcShLicencia.trim().equals("DRT")){
					if (PrecargaPendiente()){
						AvisoVOLVER("Precarga Existente", "Precarga pendiente de preparar", "", "EXIT");
					}else{
						new RecibeFichero().execute();
					}
				}else{
					new RecibeFichero().execute();
				}
			}
		} else if (piAccion ==2) {
			if (plSOLORECA==true){
				if (RecargasNOPreparadas()) {
					AvisoVOLVER("Recibe Fichero", "Recargas pendientes de preparar", "", "EXIT");				
				}else{

					new RecibeFichero().execute();
				}
			}else {
				if (pcShLicencia.trim().equals("DRT")){
					if (PrecargaPendiente()){
						AvisoVOLVER("Precarga Existente", "Precarga pendiente de preparar", "", "EXIT");
					}else{
						new RecibeFichero().execute();
					}
				}else{
					new RecibeFichero().execute();
				}
			}
		} else if (piAccion ==3) {
			// Generation runs on the main thread and pauses at each AvisoVOLVER it shows until the
			// user accepts.
			ConvertirBDTXT();
		} else if (piAccion ==4) {
			new EnviaFichero().execute();
		}
	}

	private void TestAccion(){

		// A generated file still on the device takes priority, and the screen offers to send it
		// before looking at the tables again. ExisteFicheroPDA also assigns fEnvio, which
		// generation and sending both rely on.
		if (ExisteFicheroPDA()==1) {
			chkIP.setVisibility(View.VISIBLE);
			lblAccion.setText("ENVIAR FICHERO A PC");
			lblMensa.setText("(Fichero generado pendiente de envio)");
			piAccion =4;
		} else {
			// Tables 5 and 15 are not in the list, so imported orders alone never trigger
			// generation. Because || stops at the first true, DatosEnviar(6) runs only when tables
			// 1 to 4 are empty, and it is the call that sets plHayInventario.
			if (DatosEnviar(1) || DatosEnviar(2) || DatosEnviar(3) || DatosEnviar(4) || DatosEnviar(6) || DatosEnviar(7) || DatosEnviar(8)	|| DatosEnviar(9)
					|| DatosEnviar(10) || DatosEnviar(11)  || DatosEnviar(12) || DatosEnviar(13) || DatosEnviar(14) || DatosEnviar(16) || DatosEnviar(17)){
				// When Fun character 18 is 1 (the circulation-note feature), an open AlbCir note
				// blocks generation with an EXIT notice. Otherwise the steps match the branch
				// below.
				if (oGeneral.getFun().substring(17,18).trim().equals("1") == true){									

					boolean ldTest = false;
					if (AlbCirAbierto().trim().equals("")){
						ldTest=false;
					}else{
						ldTest=true;
					}
					if (ldTest==false){
						// Generation is local, so the address checkbox is hidden and unchecked
						// until there is something to transfer.
						chkIP.setVisibility(View.GONE);
						chkIP.setChecked(false);
						lblAccion.setText("GENERAR FICHERO A ENVIAR");
						if (plHayInventario==true){
							lblMensa.setText("(Entrada de inventario recogida)");
						}else{
							lblMensa.setText("(Documentos recogidos)");
						}
						// Pending imported orders in PEDIMPCAB only raise a notice. Generation
						// still goes ahead, and backup runs skip the notice.
						if (DatosEnviar(15) && !plCopiasGD){
							Aviso("Existen pedidos importados pendientes");
						}

						piAccion =3;
					}else{
						AvisoVOLVER("Albarán pendiente", "Albarán de circulación abierto", "", "EXIT");
					}
				}else{
					chkIP.setVisibility(View.GONE);
					chkIP.setChecked(false);
					lblAccion.setText("GENERAR FICHERO A ENVIAR");
					if (plHayInventario==true){
						lblMensa.setText("(Entrada de inventario recogida)");
					}else{
						lblMensa.setText("(Documentos recogidos)");
					}
					if (DatosEnviar(15) && !plCopiasGD){
						Aviso("Existen pedidos importados pendientes");				
					}

					piAccion =3;
				}

			} else {
				// Nothing to send, so the screen offers a fresh download of the database.
				chkIP.setVisibility(View.VISIBLE);
				lblAccion.setText("RECIBIR BD");
				lblMensa.setText("(Renovar datos BD)");
				piAccion =2;
			}
		}
		// The photo and signature buttons do not depend on piAccion. Showing either one also shows
		// the address checkbox, because both upload by FTP and read it to pick the host.
		if (TestFotosCli()){
			btnFotoCli.setVisibility(View.VISIBLE);
			chkIP.setVisibility(View.VISIBLE);
		}
		if (TestFotosFirma()){
			btnFirmas.setVisibility(View.VISIBLE);
			chkIP.setVisibility(View.VISIBLE);
		}
	}

	private String AlbCirAbierto(){
		//Devuelve el código del albarán de circulación abierto, o "" si no hay ninguno
		String lcRetVal = "";
		Cursor qFacFS;

		try{
			// Only the first open note is returned. On a query error a toast appears and the empty
			// string comes back, which TestAccion treats as no open note.
			qFacFS = this.db.rawQuery("SELECT AlbCirCab.fcAbcCod, AlbCirCab.fcAbcFecha " +
					"FROM AlbCirCab " +
					"WHERE AlbCirCab.fcAbcAbierta = '1'", null);
			if (qFacFS.moveToFirst()){
				lcRetVal = qFacFS.getString(0);
			}else{
				lcRetVal = "";
			}
			qFacFS.close();
		} catch (Exception e) {
			Toast.makeText(this, "AlbCirAbierto()" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return lcRetVal;
	}

	private boolean ExisteBD(){
		String lcNombreBD;
		boolean lbRutaB;
		File loBaseDatos; 

		// As a side effect, each existence check reloads the connection settings from FrmStart.
		this.pcNombreBD = MdShared.FormaNombreBD(FrmStart.cshLicencia, FrmStart.cshEmisor, FrmStart.cshEmpresa, FrmStart.cshDelegacion);
		pcUser = FrmStart.cshUsuario.trim();
		pcPass = FrmStart.cshPassword.trim();
		pcHttp = FrmStart.cshHttp.trim();
		pcHttpEX = FrmStart.cshExterna.trim();
		pcPuerto = FrmStart.cshPuerto.trim();
		pcPuertoExt=FrmStart.cshPuertoExt.trim();
		plSD = FrmStart.lshSdBD;

		lcNombreBD = this.pcNombreBD;

		// The database lives in the app's external files directory under MiBaseDeDatos. The
		// download writes to the same folder and the generated file is created there.
		File f = new File(getExternalFilesDir(null)+"/MiBaseDeDatos/");
		loBaseDatos = new File(f,lcNombreBD);
		lbRutaB = loBaseDatos.exists(); 

		return lbRutaB;
	}

    //region Declaracion objetos y variables
    Button btAccion;                                                    // Botón de acción de esta pantalla
    private GestorPenCobro gestorPENCOB;                                //Clase de gestión de la tabla Pdte.Cobro
    private GestorNuevoCli gestorNuevoCli;                              //Clase de gestión de la tabla NuevoCli
    private GestorOrdRutas gestorORDRUTAS;                              //Gestión tabla OrdRutas
    private General oGeneral;                                           // Leer variables generales
    private PenCobro oPCobro;                                           // Pendiente de cobro
    /**
     * Assigned by ExisteFicheroPDA from pcFichEnvioPDA inside MiBaseDeDatos. Generation creates
     * this file, the send tasks look it up by absolute path, and BorraFichPDA copies and deletes
     * it.
     */
    private File fEnvio = null;                                         // fichero a enviar
    /**
     * Read from copiaSrv. leeParametros turns 10 or more into 0, so piUltimaCopia + 1, the number
     * given to the next copy, runs from 1 to 10.
     */
    private int piUltimaCopia;                                          // Número de la última copia
    private String pcNomFicCop;                                         // El nombre del archivo a copiar
    /**
     * TLXREC plus the FormaNomFICH suffix, prefixed with Copia in backup mode. EnviaFichero also
     * uploads under this name.
     */
    private String pcFichEnvioPDA;                                      // Nombre del fichero de envío
    private int piAlmaCentral;                                          // Almacén central
    /**
     * Result of testeaFecha: true when the invoice and delivery-note headers carry more than one
     * distinct date.
     */
    private boolean plDifFeDoc;                                         // Documentos con fecha distinta a la del sistema
    /**
     * Set when writing or table deletion fails. BorraFichPDA then skips CopiarAlmacenes and
     * reports that the file with errors was deleted.
     */
    private boolean plERROR;                                            // Error al generar
    /**
     * Holds the AvisoChulo dialog so the automatic paths can dismiss it, since they continue
     * without anyone accepting it.
     */
    private Dialog customDialog2 = null;
    //endregion

    //region // Realizar PROCESO de: Generacion BBDD -> TXT
    private void ConvertirBDTXT() {
        // Three pre-checks may each stop generation with a blocking EXIT notice. Control comes
        // back here after each notice, so later checks still run and may show their own notice
        // before the method ends.
        piRecaERR = 0;
        boolean plContinua = true;
        try {
            // DatosEnviar(4) is evaluated first in this condition. In reloads-only mode that call
            // refills iOKRecargas even when traceability is off, and the transfer sections and
            // BorrarTablas later read it.
            if (DatosEnviar(4) && !pcTipoTRZ.trim().equals("0")) {
                if (AcumDifeTRZ("1")) {
                    plContinua = false;
                    plYaAccion = false;
                    // piRecaERR is the transfer number AcumDifeTRZ last found unbalanced. %03d
                    // pads it, so transfer 7 shows as RECARGA(007).
                    AvisoVOLVER("Generar fichero a enviar", "Diferencias trazabilidad RECARGA("
                            + String.format(Locale.getDefault(), "%03d", piRecaERR) + ")", "", "EXIT");
                }
            }
        } catch (Exception e) {
            plContinua = false;
            plYaAccion = false;
            AvisoVOLVER("Generar fichero a enviar", "Diferencias en trazabilidad RECARGAS", "", "EXIT");
        }
        try {
            if (DatosEnviar(7) && !pcTipoTRZ.trim().equals("0")) {
                if (AcumDifeTRZ("2")) {
                    plContinua = false;
                    plYaAccion = false;
                    AvisoVOLVER("Generar fichero a enviar", "Diferencias en trazabilidad REGULARIZACIONES", "", "EXIT");
                }
            }
        } catch (Exception e) {
            plContinua = false;
            plYaAccion = false;
            AvisoVOLVER("Generar fichero a enviar", "Diferencias en trazabilidad REGULARIZACIONES", "", "EXIT");
        }
        try {
            // Open documents are PedidosCab rows with fcFacPenTRZ equal to 1. They block
            // generation only when traceability is on.
            if (TestAbiertos()) {
                if (!pcTipoTRZ.trim().equals("0")) {
                    plContinua = false;
                    plYaAccion = false;
                    AvisoVOLVER("Generar fichero a enviar", "Existen documentos ABIERTOS", "", "EXIT");
                }
            }
        } catch (Exception e) {
            plContinua = false;
            plYaAccion = false;
            AvisoVOLVER("Generar fichero a enviar", "Diferencias en trazabilidad REGULARIZACIONES", "", "EXIT");
        }
        boolean plImportado = false;
        if (plContinua) {
            try {
                // createNewFile returns false when the file already exists, and the next check
                // reports that as "No ha creado fichero". fEnvio here is the file ExisteFicheroPDA
                // prepared during TestAccion.
                plImportado = fEnvio.createNewFile();
                plYaAccion = false;
            } catch (IOException e) {
                plYaAccion = false;
                AvisoVOLVER("Generar fichero a enviar", e.getMessage(), "", "EXIT");
                plContinua = false;
            }
        }
        if (plContinua && !plImportado) {
            plYaAccion = false;
            AvisoVOLVER("Generar fichero a enviar", "No ha creado fichero "
                    + fEnvio.getPath(), "", "EXIT");
            plContinua = false;
        }
        if (plContinua) {
            PrintWriter pw = null;                          // Escritura del fichero a enviar
            try {
                FileWriter fileWriter;
                BufferedWriter fbw;
                int i;
                String FieldDoc;
                String pcTexto;
                int piHayLinExcel = 0;

                // pcNomFicCop keeps the generated name for the web-service and Drive copies, which
                // add the copy number in front of it.
                pcNomFicCop = pcFichEnvioPDA;
                fileWriter = new FileWriter(fEnvio);
                fbw = new BufferedWriter(fileWriter);
                pw = new PrintWriter(fbw);

                // piAlmaCentral defaults to 1 and takes the configured warehouse only when Plus
                // character 10 is 1. The inventory header then carries it as three digits, so
                // warehouse 5 gives ***Invcent005.
                piAlmaCentral = 1;
                if (oGeneral.getPlus().substring(9, 10).trim().equals("1")) {
                    plINVCEN = true;
                    piAlmaCentral = oGeneral.getAlm();
                }

                // Each record is one line of fixed-width fields ended by CRLF. RPAD and LPAD pad
                // text to the width given, %0Nd zero-pads integers (4 with %03d gives 004), and
                // DASENV writes a number with the stated decimals. Fields have no separators, so
                // changing any width or order shifts every field after it.
                pw.write("***Generales" + "\r\n");
                // The first data line carries SelCli padded to one character, then getAge and
                // getEje as three digits each.
                pcTexto = MdShared.LPAD(oGeneral.getSelCli(), 1) +
                        String.format(Locale.getDefault(), "%03d", oGeneral.getAge()) +
                        String.format(Locale.getDefault(), "%03d", oGeneral.getEje());
                pw.write(pcTexto + "\r\n");
                // An inventory device writes only the inventory sections. Everything in the
                // document branch below is skipped, including collections, transfers and visits.
                if (plHayInventario) {
                    if (plINVCEN)
                        pw.write("***Invcent" + String.format(Locale.getDefault(), "%03d", piAlmaCentral) + "\r\n");
                    else
                        pw.write("***Inventario" + "\r\n");
                    Cursor c1;
                    // Only inventory rows with fiSiInven = 1 are written, yet BorrarTablas later
                    // empties Inventa completely.
                    c1 = db.rawQuery("SELECT * FROM Inventa where fiSiInven = 1", null);
                    if (c1.moveToFirst()) {
                        do {
                            pcTexto = MdShared.LPAD(c1.getString(1), 15);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(2));
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(3), 0);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(4), oGeneral.getDeciCan());
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(5), 10);
                            pw.write(pcTexto + "\r\n");
                        } while (c1.moveToNext());
                    }
                    c1.close();
                    // The lot section follows when Fun character 13 is not 0. Its header again
                    // depends on central-warehouse mode.
                    if (!oGeneral.getFun().substring(12, 13).trim().equals("0")) {
                        if (plINVCEN)
                            pw.write("***InvcTRZ" +
                                    String.format(Locale.getDefault(), "%03d", piAlmaCentral) + "\r\n");
                        else
                            pw.write("***InventaTRZ" + "\r\n");
                        Cursor c2;
                        c2 = db.rawQuery("SELECT * FROM InvTrz", null);
                        if (c2.moveToFirst()) {
                            do {
                                pcTexto = MdShared.LPAD(c2.getString(1), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c2.getInt(2));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%05d", c2.getInt(3));
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(4), 0);
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(5), oGeneral.getDeciCan());
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(6), oGeneral.getDeciCan());
                                pcTexto = pcTexto + MdShared.LPAD(c2.getString(7), 20);
                                pcTexto = pcTexto + MdShared.LPAD(c2.getString(8), 10);
                                pcTexto = pcTexto + MdShared.LPAD(c2.getString(9), 10);
                                pcTexto = pcTexto + MdShared.LPAD(c2.getString(10), 10);
                                pcTexto = pcTexto + MdShared.LPAD(c2.getString(11), 10);
                                pw.write(pcTexto + "\r\n");
                            } while (c2.moveToNext());
                        }
                        c2.close();
                    }
                } else {
                    // In the document branch, the headers of PedidosCab, PedidosLin, PedidosIva
                    // and PedLinTRZ are always written, so an empty table leaves a header line
                    // with nothing after it.
                    pw.write("***PedidosCab" + "\r\n");
                    Cursor c1;
                    c1 = db.rawQuery("SELECT * FROM PedidosCab", null);
                    if (c1.moveToFirst()) {
                        do {
                            // Column 8 holds the document type. The 12-character "Nota Entrega" is
                            // shortened to "N.Entrega" so it fits the 10-character field, and the
                            // packaging section repeats the same rule.
                            FieldDoc = c1.getString(8);
                            if (FieldDoc.trim().equals("Nota Entrega"))
                                FieldDoc = "N.Entrega";

                            // Rows with a blank code in column 1 are skipped, here and in the
                            // line, VAT and lot sections.
                            if (!c1.getString(1).trim().equals("")) {
                                pcTexto = MdShared.RPAD(c1.getString(1), 40) +
                                        String.format(Locale.getDefault(), "%04d", c1.getInt(2));
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(3), 2);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(4));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(5));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(6), 0);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(7), 1);
                                pcTexto = pcTexto + MdShared.RPAD(FieldDoc, 10);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(9), 1);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(10), 10);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(11));
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(12), 10);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(13), 10);
                                // Free-text columns pass through Filtro before padding. It keeps
                                // the length and only swaps accented and special characters.
                                pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(14)), 50);
                                pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(15)), 40);
                                pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(16)), 40);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(17), 20);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(18), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(19), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(20), 2);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(21), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(22), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(23), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(24), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(25), 2);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(26));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(27), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(28), 2);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(29));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(30), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(31), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(32), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(33), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(34), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(35), 2);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(36));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(37));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(38));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(39));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(40));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(41));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(42));
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(43), 3);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(44));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(45));
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(46), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(47), 2);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(48));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%01d", c1.getInt(49));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(50));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(51), oGeneral.getDeciDto());
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(52), 1);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(53), 1);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(54));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%01d", c1.getInt(55));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(56));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(57));
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(58), 2);
                                pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(59)), 50);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(60), 8);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(61), 6);
                                pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(62)), 30);
                                pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(63)), 30);
                                pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(64)), 25);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(65));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%01d", c1.getInt(66));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(67), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(68), 2);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(69), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(70), 2);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(71));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(72));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(73));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(74));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(75), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(76), 2);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(77), 10);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(78), 15);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(79), 15);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(80), 15);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(81), 8);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(82), 10);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(83), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(84), 2);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(85), 1);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(86), 1);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(87), 20);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(88), 20);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(89), 1);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(90), 1);
                                pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(91)), 160);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(92), 8);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(93), 8);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(94), 1);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%04d", c1.getInt(96));
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(97), 2);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(98));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(99), 0);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(100), 40);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(101));
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(102), 10);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(103), oGeneral.getDeciDto());
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(104), 120);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(105), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(106), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(107), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(108), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(109), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(110), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(111), 2);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(112), 15);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(113), 10);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%01d", c1.getInt(114));
                                pw.write(pcTexto + "\r\n");

                            }
                        } while (c1.moveToNext());
                    }
                    c1.close();

                    pw.write("***PedidosLin" + "\r\n");
                    // Lines are ordered by document, line and sub-line, so each document's lines
                    // come out together and in order.
                    c1 = db.rawQuery("SELECT * FROM PedidosLin ORDER BY fcPed, fiLinea, fiSubLinea", null);
                    if (c1.moveToFirst()) {
                        do {
                            String fc0215;
                            String fc0216;
                            String fc0217;
                            // Textos ajustados a 120 caracteres
                            fc0215 = c1.getString(92);
                            // Each of the three long texts, in columns 92, 102 and 112, is cut or
                            // space-filled to exactly 120 characters, so a 30-character text gets
                            // 90 spaces. The record writes characters 0-99 of each at its own
                            // place and characters 100-119 of all three together near the end, and
                            // the fixed length guarantees both substrings exist.
                            if (fc0215.length() > 120)
                                fc0215 = fc0215.substring(0, 120);
                            else {
                                piHayLinExcel = 120 - fc0215.length();
                                for (i = 0; i < piHayLinExcel; i++) {
                                    fc0215 = fc0215 + " ";
                                }
                            }
                            fc0216 = c1.getString(102);
                            if (fc0216.length() > 120)
                                fc0216 = fc0216.substring(0, 120);
                            else {
                                piHayLinExcel = 120 - fc0216.length();
                                for (i = 0; i < piHayLinExcel; i++) {
                                    fc0216 = fc0216 + " ";
                                }
                            }
                            fc0217 = c1.getString(112);
                            if (fc0217.length() > 120)
                                fc0217 = fc0217.substring(0, 120);
                            else {
                                piHayLinExcel = 120 - fc0217.length();
                                for (i = 0; i < piHayLinExcel; i++) {
                                    fc0217 = fc0217 + " ";
                                }
                            }
                            if (!c1.getString(1).trim().equals("")) {
                                pcTexto = MdShared.RPAD(c1.getString(1), 40);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%04d", c1.getInt(2));
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(3), 2);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(4));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(5));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(6), 0);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(7));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(8));
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(9), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(10));
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(11), 1);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(12), 1);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(13), 50);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(14));
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(15), 1);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(16));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(17));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%04d", c1.getInt(18));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(19));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(20));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(21));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(22));
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(23), 1);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(24));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(25), 3);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(26), 3);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(27), 3);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(28), 3);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(29), 3);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(30), 3);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%09d", c1.getInt(31), "000000000");
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(32), 0);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(33), 0);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(34), 0);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(35), 0);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(36), oGeneral.getDeciCan());
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(37), oGeneral.getDeciCan());
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(38), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(39));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(40), 3);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(41), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(42), 3);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(43), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(44));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(45), 3);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(46), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(47), 3);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(48), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(49));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(50), 3);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(51), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(52), 3);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(53), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(54), "000");
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(55), 3);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(56), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(57), 3);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(58), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(59));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(60), 3);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(61), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(62), 3);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(63), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(64));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(65), 3);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(66), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(67), 3);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(68), 3);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(69), oGeneral.getDeciPre());
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(70), 1);     // Tipo cálculo
                                // Con tipo de cálculo "I" el descuento va con los decimales de precio
                                if (MdShared.RPAD(c1.getString(70), 1).trim().equals("I"))
                                    pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(71), oGeneral.getDeciPre());
                                else
                                    pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(71), oGeneral.getDeciDto());
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(72), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(73), oGeneral.getDeciPV());
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(74));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(75));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(76), 2);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(77), 1);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(78), 1);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(79), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(80), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(81), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(82), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(83), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(84), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(85), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(86), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(87), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(88), 5);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%01d", c1.getInt(89));
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(90), 1);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(91), 1);
                                pcTexto = pcTexto + fc0215.substring(0, 100);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(93));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(94), 5);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%01d", c1.getInt(95));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(96), 5);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(97), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(98), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(99), 5);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(100), 35);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(101), 1);
                                pcTexto = pcTexto + fc0216.substring(0, 100);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(103));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(104), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(105), 5);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%01d", c1.getInt(106));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(107), 5);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(108), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(109), 5);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(110), 35);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(111), 1);
                                pcTexto = pcTexto + fc0217.substring(0, 100);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(113), "00");
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(114), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(115), 5);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(116), 1);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(117), 1);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(118), 15);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(119), 5);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(120), 3);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(121), 10);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(122), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(123), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(124), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(125), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(126), 5);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(128), 25);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(131), 1);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(132), 1);

                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(133), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(134), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(135), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(136), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(137), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(138), 5);
                                // Resto de los tres textos (100-120)
                                pcTexto = pcTexto + fc0215.substring(100, 120);
                                pcTexto = pcTexto + fc0216.substring(100, 120);
                                pcTexto = pcTexto + fc0217.substring(100, 120);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(139), 100);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(142), 40);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(143), 120);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(144), 25);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(145), 5);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(146), 8);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%01d", c1.getInt(147));

                                pw.write(pcTexto + "\r\n");
                            }
                        } while (c1.moveToNext());
                    }
                    c1.close();

                    pw.write("***PedidosIva" + "\r\n");
                    Cursor c1x;
                    c1x = db.rawQuery("SELECT * FROM PedidosIVA ORDER BY fcIvPed", null);
                    if (c1x.moveToFirst()) {
                        do {
                            if (!c1x.getString(1).trim().equals("")) {
                                pcTexto = MdShared.RPAD(c1x.getString(1), 40);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%04d", c1x.getInt(2));
                                pcTexto = pcTexto + MdShared.RPAD(c1x.getString(3), 2);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1x.getInt(4));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1x.getInt(5));
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(6), 0);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1x.getInt(7));
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(8), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(9), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(10), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(11), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(12), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(13), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(14), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(15), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(16), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(17), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(18), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(19), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(20), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(21), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(22), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(23), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(24), 2);
                                pw.write(pcTexto + "\r\n");
                            }
                        } while (c1x.moveToNext());
                    }
                    c1x.close();

                    pw.write("***PedLinTRZ" + "\r\n");
                    Cursor c1trz;
                    c1trz = db.rawQuery("SELECT * FROM PedLinTRZ ORDER BY fcTRZPedido, fiTRZLin, fiTRZSub", null);
                    if (c1trz.moveToFirst()) {
                        do {
                            if (!c1trz.getString(1).trim().equals("")) {
                                pcTexto = MdShared.RPAD(c1trz.getString(1), 40);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%04d", c1trz.getInt(2));
                                pcTexto = pcTexto + MdShared.RPAD(c1trz.getString(3), 2);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1trz.getInt(4));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1trz.getInt(5));
                                pcTexto = pcTexto + MdShared.DASENV(c1trz.getFloat(6), 0);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1trz.getInt(7));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1trz.getInt(8));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1trz.getInt(9));
                                pcTexto = pcTexto + MdShared.DASENV(c1trz.getFloat(10), 0);
                                pcTexto = pcTexto + MdShared.DASENV(c1trz.getFloat(11), oGeneral.getDeciCan());
                                pcTexto = pcTexto + MdShared.DASENV(c1trz.getFloat(12), oGeneral.getDeciCan());
                                pcTexto = pcTexto + MdShared.LPAD(c1trz.getString(13), 20);
                                pcTexto = pcTexto + MdShared.LPAD(c1trz.getString(14), 10);
                                pcTexto = pcTexto + MdShared.LPAD(c1trz.getString(15), 10);
                                pcTexto = pcTexto + MdShared.LPAD(c1trz.getString(16), 10);
                                pcTexto = pcTexto + MdShared.LPAD(c1trz.getString(17), 10);
                                pw.write(pcTexto + "\r\n");
                            }
                        } while (c1trz.moveToNext());
                    }
                    c1trz.close();

                    // 0 => No hay
                    if (!oGeneral.getEnvases().trim().equals("0")) {
                        pw.write("***LinEnvase" + "\r\n");
                        Cursor c2;
                        c2 = db.rawQuery("SELECT * FROM EnvaseLin ORDER BY fcLevPedido", null);
                        if (c2.moveToFirst()) {
                            do {
                                FieldDoc = c2.getString(7);
                                if (FieldDoc.trim().equals("Nota Entrega"))
                                    FieldDoc = "N.Entrega";
                                pcTexto = MdShared.RPAD(c2.getString(1), 40);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%04d", c2.getInt(2));
                                pcTexto = pcTexto + MdShared.RPAD(c2.getString(3), 2);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c2.getInt(4));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c2.getInt(5));
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(6), 0);
                                pcTexto = pcTexto + MdShared.RPAD(FieldDoc, 10);
                                pcTexto = pcTexto + MdShared.RPAD(c2.getString(8), 1);
                                pcTexto = pcTexto + MdShared.LPAD(c2.getString(9), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c2.getInt(10));
                                pcTexto = pcTexto + MdShared.RPAD(c2.getString(11), 1);
                                pcTexto = pcTexto + MdShared.RPAD(c2.getString(12), 50);
                                pcTexto = pcTexto + MdShared.RPAD(c2.getString(13), 1);
                                pcTexto = pcTexto + MdShared.RPAD(c2.getString(14), 1);
                                pcTexto = pcTexto + MdShared.RPAD(c2.getString(15), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(16), oGeneral.getDeciCan());
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(17), oGeneral.getDeciCan());
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(18), oGeneral.getDeciCan());
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(19), oGeneral.getDeciCan());
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(20), oGeneral.getDeciPre());
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(21), oGeneral.getDeciPre());
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(22), oGeneral.getDeciPre());
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(23), oGeneral.getDeciPre());
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(24), oGeneral.getDeciPre());
                                pw.write(pcTexto + "\r\n");
                            } while (c2.moveToNext());
                        }
                        c2.close();
                    }

                    pw.write("***Cobros" + "\r\n");
                    c1 = db.rawQuery("SELECT * FROM Cobros", null);
                    if (c1.moveToFirst()) {
                        do {
                            // Fecha AAAAMMDD -> DD/MM/AAAA
                            FieldDoc = c1.getString(14).trim();
                            // Blank dates stay blank. A non-blank value needs at least eight
                            // characters for the three substrings to exist.
                            if (!FieldDoc.trim().equals(""))
                                FieldDoc = FieldDoc.substring(6, 8) + "/" + FieldDoc.substring(4, 6) + "/" + FieldDoc.substring(0, 4);

                            pcTexto = MdShared.LPAD(c1.getString(1), 10);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%04d", c1.getInt(2));
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(3), 2);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(4));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(5));
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(6), 0);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(7), 40);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(8));
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(9), 1);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(10));
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(11), 10);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(12), 2);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(13), 2);
                            pcTexto = pcTexto + MdShared.LPAD(FieldDoc, 10);
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(15), 8);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(16), 2);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(17), 15);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(18), 10);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(19), 2);
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(20), 1);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(21));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%06d", c1.getInt(22));
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(23), 2);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(24), 2);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(25), 2);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(26), 2);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(27), 2);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(28), 2);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(29), 2);
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(30), 15);
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(31), 10);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(32));
                            pw.write(pcTexto + "\r\n");
                        } while (c1.moveToNext());
                    }
                    c1.close();

                    if (!plCopiasGD) {
                        //Si no estoy generando copias de seguridad actualizo el PdteCobro
                        c1 = db.rawQuery("SELECT * FROM Cobros", null);
                        if (c1.moveToFirst()) {
                            do {
                                // The new pending balance is debit minus credit minus this
                                // collection, each rounded to 2 decimals, so debit 100.00, credit
                                // 20.00 and a 30.00 collection leave 50.00. Collections for which
                                // Lee finds no PenCobro row are skipped.
                                float f12 = MdShared.Redondea(c1.getFloat(12), 2);
                                oPCobro = gestorPENCOB.Lee(c1.getString(1), c1.getInt(2), c1.getString(3), c1.getInt(4), c1.getInt(5), c1.getFloat(6)
                                        , c1.getInt(8), c1.getString(7), c1.getInt(21));
                                if (oPCobro != null) {
                                    float f1 = oPCobro.getDeb();
                                    float f2 = oPCobro.getHab();
                                    float fNueva = MdShared.Redondea(f1, 2) - MdShared.Redondea(f2, 2) - f12;
                                    gestorPENCOB.ActuCobroEnv(c1.getString(1), c1.getInt(2), c1.getString(3), c1.getInt(4), c1.getInt(5), c1.getFloat(6)
                                            , c1.getInt(8), c1.getString(7), fNueva, c1.getInt(21));
                                }
                            } while (c1.moveToNext());
                        }
                        c1.close();
                    }

                    // Pagarés
                    Cursor c1Pagares;
                    // Pagares, ModCli, NuevoCli, DepoCli, DiaVis, ObjPerso, the AlbCir sections,
                    // Avisos, Encuestas and Oportun get their header only with their first row.
                    // When the table is empty, the file has no trace of that section.
                    c1Pagares = db.rawQuery("SELECT * FROM Pagares", null);
                    if (c1Pagares.moveToFirst()) {
                        boolean plPrimera = false;
                        do {
                            if (!plPrimera) {
                                pw.write("*****Pagares" + "\r\n");
                                plPrimera = true;
                            }
                            pcTexto = String.format(Locale.getDefault(), "%06d", c1Pagares.getInt(1));
                            pcTexto = pcTexto + MdShared.RPAD(c1Pagares.getString(2), 15);
                            pcTexto = pcTexto + MdShared.RPAD(c1Pagares.getString(3), 10);
                            pcTexto = pcTexto + MdShared.DASENV(c1Pagares.getFloat(4), 2);
                            pw.write(pcTexto + "\r\n");
                        } while (c1Pagares.moveToNext());
                    }
                    c1Pagares.close();

                    // Clientes modificados
                    boolean plPrimera = false;
                    c1 = db.rawQuery("SELECT * FROM CliMODF", null);
                    if (c1.moveToFirst()) {
                        do {
                            if (!plPrimera) {
                                pw.write("******ModCli" + "\r\n");
                                plPrimera = true;
                            }
                            pcTexto = MdShared.LPAD(c1.getString(1), 10);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(2));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(20));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(21));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(22));
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(23), 7);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(24), 6);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(25));
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(6), 9);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(7), 2);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(8), 8);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(10), 6);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(16), 8);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(17), 8);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(15), 1);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(18), 3);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(19), 10);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(14), 13);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(3)), 40);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(4)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(5)), 25);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(9)), 50);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(11)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(12)), 25);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(26)), 100);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(27), 4);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(28), 4);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(29), 4);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(30), 4);
                            pw.write(pcTexto + "\r\n");
                        } while (c1.moveToNext());
                    }
                    c1.close();

                    // Alta clientes
                    gestorNuevoCli.DeleteBlancos();
                    // gestorNuevoCli.DeleteBlancos runs first, so the rows read here are what
                    // remains after it.
                    c1 = db.rawQuery("SELECT * FROM NUEVOCLI", null);
                    if (c1.moveToFirst()) {
                        plPrimera = false;
                        int piRutCli;
                        do {
                            if (!plPrimera) {
                                pw.write("******NuevoCli" + "\r\n");
                                plPrimera = true;
                            }
                            // When column 1 is blank, the route written comes from column 0
                            // instead of column 4.
                            if (c1.getString(1).trim().equals(""))
                                piRutCli = c1.getInt(0);
                            else
                                piRutCli = c1.getInt(4);

                            pcTexto = MdShared.RPAD(c1.getString(1), 40);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%04d", c1.getInt(2));
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(3), 2);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", piRutCli);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(5));
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(6), 0);
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(7), 10);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(8));
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(9)), 40);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(10)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(11)), 25);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(12), 9);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(13), 2);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(14), 8);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(15)), 50);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(16), 6);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(17)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(18)), 25);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(19), 13);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(20)), 100);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(21));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%01d", c1.getInt(22));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%01d", c1.getInt(23));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(24));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(25));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(26));
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(27), 7);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(28), 6);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(29), 8);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(30), 8);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(31), 4);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(32), 4);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(33), 4);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(34), 4);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(35), 3);
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(36), 10);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(37));
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(38), 10);
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(39), 1);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(40));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(41));
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(42), 1);
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(43), 1);
                            pw.write(pcTexto + "\r\n");
                        } while (c1.moveToNext());
                    }
                    c1.close();

                    // Cantidades depositadas cliente
                    plPrimera = false;
                    // Only regularized deposits not yet flagged as sent are written. Outside
                    // backups, the update below then flags every regularized row, so the next
                    // generation skips them.
                    c1 = db.rawQuery("SELECT * FROM DepoCli WHERE fiDepRegularizado = 1 AND (fiDepEnviado <> 1 OR fiDepEnviado IS NULL)", null);
                    if (c1.moveToFirst()) {
                        do {
                            if (!plPrimera) {
                                pw.write("*****DepoCli" + "\r\n");
                                plPrimera = true;
                            }
                            pcTexto = MdShared.LPAD(c1.getString(1), 10);

                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(2));

                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(3), 15);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(4));
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(6), oGeneral.getDeciCan());
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(8), oGeneral.getDeciCan());
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(10), 10);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(12));
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(14), 1);
                            pw.write(pcTexto + "\r\n");
                        } while (c1.moveToNext());
                    }
                    c1.close();

                    // Marcamos como enviados los depósitos regularizados
                    if (!plCopiasGD) {
                        db.execSQL("UPDATE DepoCli SET fiDepEnviado =  1  WHERE fiDepRegularizado = 1 ");
                    }

                    plPrimera = false;
                    // Only modified visit-day rows are written. Outside backups their flag is
                    // cleared right after, so an unchanged row is not written again.
                    c1 = db.rawQuery("SELECT * FROM OrdenDia WHERE fcOrdDiaModificado = '1'", null);
                    if (c1.moveToFirst()) {
                        do {
                            if (!plPrimera) {
                                pw.write("******DiaVis" + "\r\n");
                                plPrimera = true;
                            }
                            pcTexto = String.format(Locale.getDefault(), "%03d", c1.getInt(0));
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(1), 1);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%04d", c1.getInt(2));
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(3), 10);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(4));
                            pw.write(pcTexto + "\r\n");
                        } while (c1.moveToNext());
                    }
                    c1.close();

                    // Quitamos la marca de modificado
                    if (!plCopiasGD) {
                        db.execSQL("UPDATE OrdenDia SET fcOrdDiaModificado =  '0' WHERE fcOrdDiaModificado = '1'");
                    }

                    // Envio Auditoria
                    pw.write("***Auditoria" + "\r\n");
                    Cursor cAud;
                    // The columns are named explicitly, so the getInt and getString indexes below
                    // follow this list rather than the table's own order. Rows come out in date
                    // and time order.
                    cAud = db.rawQuery("SELECT " +
                            "fiAudCodigo," +
                            "fcAudCliente," +
                            "fiAudDirecc," +
                            "fiAudRuta," +
                            "fiAudOrden," +
                            "fcAudDocu," +
                            "fcAudSer," +
                            "fiAudCen," +
                            "fiAudTer," +
                            "fdAudNum," +
                            "fiAudAge," +
                            "fcAudFecha," +
                            "fcAudHora," +
                            "fdAudImp," +
                            "fcAudCom," +
                            "fdAudGPSLat," +
                            "fdAudGPSLong" +
                            " FROM Auditoria ORDER BY fcAudFecha, fcAudHora", null);
                    if (cAud.moveToFirst()) {
                        do {
                            pcTexto = String.format(Locale.getDefault(), "%03d", cAud.getInt(0));
                            pcTexto = pcTexto + MdShared.LPAD(cAud.getString(1), 10);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cAud.getInt(2));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cAud.getInt(3));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%04d", cAud.getInt(4));
                            pcTexto = pcTexto + MdShared.RPAD(cAud.getString(5), 40);
                            pcTexto = pcTexto + MdShared.RPAD(cAud.getString(6), 2);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cAud.getInt(7));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", cAud.getInt(8));
                            pcTexto = pcTexto + MdShared.DASENV(cAud.getFloat(9), 0);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cAud.getInt(10));
                            pcTexto = pcTexto + MdShared.LPAD(cAud.getString(11), 10);
                            pcTexto = pcTexto + MdShared.LPAD(cAud.getString(12), 8);
                            pcTexto = pcTexto + MdShared.DASENV(cAud.getFloat(13), 2);
                            pcTexto = pcTexto + MdShared.RPAD(cAud.getString(14), 40);
                            pcTexto = pcTexto + MdShared.DASENV(cAud.getFloat(15), 8);
                            pcTexto = pcTexto + MdShared.DASENV(cAud.getFloat(16), 8);
                            pw.write(pcTexto + "\r\n");
                        } while (cAud.moveToNext());
                    }
                    cAud.close();

                    // Envio Incidencias
                    pw.write("***InciLiqui" + "\r\n");
                    Cursor cInc;
                    cInc = db.rawQuery("SELECT * FROM IncDay ORDER BY fiDayOrd", null);
                    if (cInc.moveToFirst()) {
                        do {
                            pcTexto = String.format(Locale.getDefault(), "%04d", cInc.getInt(0));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cInc.getInt(1));
                            pcTexto = pcTexto + MdShared.LPAD(cInc.getString(2), 30);
                            pcTexto = pcTexto + MdShared.LPAD(cInc.getString(3), 1);
                            pcTexto = pcTexto + MdShared.DASENV(cInc.getFloat(4), 2);
                            pcTexto = pcTexto + MdShared.DASENV(cInc.getFloat(5), 2);
                            pcTexto = pcTexto + MdShared.LPAD(cInc.getString(6), 10);
                            pcTexto = pcTexto + MdShared.LPAD(cInc.getString(7), 8);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cInc.getInt(8));
                            pw.write(pcTexto + "\r\n");
                        } while (cInc.moveToNext());
                    }
                    cInc.close();

                    // Envio Objeciones Personalizadas
                    Cursor cObjPS;
                    // Only accepted objections, with fcObjPSOk = 1, are sent, and BorrarTablas
                    // deletes exactly those rows.
                    cObjPS = db.rawQuery("SELECT * FROM OBJEPS WHERE fcObjPSOk = '1'", null);
                    if (cObjPS.moveToFirst()) {
                        pw.write("***ObjPerso" + "\r\n");
                        do {
                            pcTexto = String.format(Locale.getDefault(), "%03d", cObjPS.getInt(0));
                            pcTexto = pcTexto + MdShared.LPAD(cObjPS.getString(1), 10);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cObjPS.getInt(2));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", cObjPS.getInt(5));
                            pw.write(pcTexto + "\r\n");
                        } while (cObjPS.moveToNext());
                    }
                    cObjPS.close();

                    // Traspasos
                    pw.write("*****TrasCab" + "\r\n");
                    Cursor cTraCab;
                    cTraCab = db.rawQuery("SELECT * FROM TrasCab ORDER BY fiTrasNum", null);
                    if (cTraCab.moveToFirst()) {
                        do {
                            //
                            boolean plEnviar = true;
                            //****************
                            //* Si NO enviamos traspasos salvo recargas, comprobamos que sea o no
                            //****************
                            if (plSOLORECA) {
                                plEnviar = false;
                                // In reloads-only mode the transfer number decides: column 0 here,
                                // column 1 in TrasLin. An entry is non-zero only for reloads
                                // RecargasPreparadas found fully prepared, so an unprepared
                                // reload's header, lines, lots and packaging are held back
                                // together.
                                if (iOKRecargas[cTraCab.getInt(0)] != 0)
                                    plEnviar = true;
                            }
                            //
                            if (plEnviar) {
                                pcTexto = String.format(Locale.getDefault(), "%02d", cTraCab.getInt(0));
                                pcTexto = pcTexto + MdShared.LPAD(cTraCab.getString(1), 10);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraCab.getInt(2));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraCab.getInt(3));
                                pcTexto = pcTexto + MdShared.LPAD(cTraCab.getString(4), 8);
                                pw.write(pcTexto + "\r\n");
                            }
                        } while (cTraCab.moveToNext());
                    }
                    cTraCab.close();
                    //
                    pw.write("*****TrasLin" + "\r\n");
                    Cursor cTraLin;
                    cTraLin = db.rawQuery("SELECT * FROM TrasLin ORDER BY fiTralNum, fiTralLin", null);
                    if (cTraLin.moveToFirst()) {
                        do {
                            //
                            boolean plEnviar = true;
                            //****************
                            //* Si NO enviamos traspasos salvo recargas, comprobamos que sea o no
                            //****************
                            if (plSOLORECA) {
                                plEnviar = false;
                                if (iOKRecargas[cTraLin.getInt(1)] != 0)
                                    plEnviar = true;
                            }
                            //
                            if (plEnviar) {
                                pcTexto = String.format(Locale.getDefault(), "%02d", cTraLin.getInt(1));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraLin.getInt(2));
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(3), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraLin.getInt(4));
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(5), 1);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(6), 5);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(7), 5);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraLin.getInt(8));
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(9), 5);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(10), 5);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(11), 3);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(12), 3);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(13), 3);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(14), 3);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(15), 3);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(16), 3);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(17), 0);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(18), 0);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(19), 0);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(20), 0);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(21), 0);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(22), 0);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(23), oGeneral.getDeciCan());

                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(24), 3);

                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(25), 1);
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(26), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraLin.getInt(27));

                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(28), 3);
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(29), 1);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(30), 3);
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(31), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraLin.getInt(32));

                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(33), 3);
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(34), 1);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(35), 3);
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(36), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraLin.getInt(37));

                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(38), 3);
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(39), 1);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(40), 3);
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(41), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraLin.getInt(42));

                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(43), 3);
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(44), 1);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(45), 3);
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(46), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraLin.getInt(47));

                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(48), 3);
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(49), 1);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(50), 3);
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(51), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraLin.getInt(52));

                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(53), 3);
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(54), 1);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(55), 3);

                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(56), 1);

                                pw.write(pcTexto + "\r\n");
                            }
                        } while (cTraLin.moveToNext());
                    }
                    cTraLin.close();
                    //
                    pw.write("*****TrasTrz" + "\r\n");
                    Cursor cTraTrz;
                    cTraTrz = db.rawQuery("SELECT * FROM TrasLinTRZ", null);
                    if (cTraTrz.moveToFirst()) {
                        do {
                            //
                            boolean plEnviar = true;
                            //****************
                            //* Si NO enviamos traspasos salvo recargas, comprobamos que sea o no
                            //****************
                            if (plSOLORECA) {
                                plEnviar = false;
                                if (iOKRecargas[cTraTrz.getInt(0)] != 0)
                                    plEnviar = true;
                            }
                            //
                            if (plEnviar) {
                                pcTexto = String.format(Locale.getDefault(), "%02d", cTraTrz.getInt(0));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraTrz.getInt(1));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraTrz.getInt(2));
                                pcTexto = pcTexto + MdShared.DASENV(cTraTrz.getFloat(3), 0);
                                pcTexto = pcTexto + MdShared.DASENV(cTraTrz.getFloat(4), 2);
                                pcTexto = pcTexto + MdShared.DASENV(cTraTrz.getFloat(5), oGeneral.getDeciCan());
                                pcTexto = pcTexto + MdShared.LPAD(cTraTrz.getString(6), 20);
                                pcTexto = pcTexto + MdShared.LPAD(cTraTrz.getString(7), 10);
                                pcTexto = pcTexto + MdShared.LPAD(cTraTrz.getString(8), 10);
                                pcTexto = pcTexto + MdShared.LPAD(cTraTrz.getString(9), 10);
                                pcTexto = pcTexto + MdShared.LPAD(cTraTrz.getString(10), 10);
                                pw.write(pcTexto + "\r\n");
                            }
                        } while (cTraTrz.moveToNext());
                    }
                    cTraTrz.close();
                    //
                    pw.write("*****TrasEnv" + "\r\n");
                    Cursor cTraEnv;
                    cTraEnv = db.rawQuery("SELECT * FROM TrasEnv", null);
                    if (cTraEnv.moveToFirst()) {
                        do {
                            //
                            boolean plEnviar = true;
                            //****************
                            //* Si NO enviamos traspasos salvo recargas, comprobamos que sea o no
                            //****************
                            if (plSOLORECA) {
                                plEnviar = false;
                                if (iOKRecargas[cTraEnv.getInt(0)] != 0)
                                    plEnviar = true;
                            }
                            //
                            if (plEnviar) {
                                pcTexto = String.format(Locale.getDefault(), "%02d", cTraEnv.getInt(0));
                                pcTexto = pcTexto + MdShared.LPAD(cTraEnv.getString(1), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraEnv.getInt(2));
                                pcTexto = pcTexto + MdShared.LPAD(cTraEnv.getString(3), 1);
                                pcTexto = pcTexto + MdShared.RPAD(cTraEnv.getString(4), 50);
                                pcTexto = pcTexto + MdShared.RPAD(cTraEnv.getString(5), 1);
                                pcTexto = pcTexto + MdShared.DASENV(cTraEnv.getFloat(6), 0);
                                pcTexto = pcTexto + MdShared.DASENV(cTraEnv.getFloat(7), 0);
                                pcTexto = pcTexto + MdShared.DASENV(cTraEnv.getFloat(8), 0);
                                pcTexto = pcTexto + MdShared.DASENV(cTraEnv.getFloat(9), 0);
                                pcTexto = pcTexto + MdShared.DASENV(cTraEnv.getFloat(10), 0);
                                pw.write(pcTexto + "\r\n");
                            }
                        } while (cTraEnv.moveToNext());
                    }
                    cTraEnv.close();

                    // Albaranes circulares
                    if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
                        // Circulation notes are written only when Fun character 18 is 1.
                        // TestAccion and BorrarTablas use the same switch to block on open notes
                        // and to delete these tables.
                        Cursor cAlbiCab;
                        cAlbiCab = db.rawQuery("SELECT * FROM AlbCirCab ORDER BY fdAbcNumero", null);
                        if (cAlbiCab.moveToFirst()) {
                            pw.write("***AlbCirCab" + "\r\n");
                            do {
                                pcTexto = MdShared.RPAD(cAlbiCab.getString(1), 20);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%04d", cAlbiCab.getInt(2));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", cAlbiCab.getInt(3));
                                pcTexto = pcTexto + MdShared.DASENV(cAlbiCab.getFloat(4), 0);
                                pcTexto = pcTexto + MdShared.LPAD(cAlbiCab.getString(5), 1);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cAlbiCab.getInt(6));
                                pcTexto = pcTexto + MdShared.LPAD(cAlbiCab.getString(7), 10);
                                pcTexto = pcTexto + MdShared.DASENV(cAlbiCab.getFloat(8), 0);
                                pw.write(pcTexto + "\r\n");
                            } while (cAlbiCab.moveToNext());
                        }
                        cAlbiCab.close();

                        // Albaranes circulares, lineas
                        Cursor cAlbiLin;
                        cAlbiLin = db.rawQuery("SELECT * FROM AlbCirLin", null);
                        if (cAlbiLin.moveToFirst()) {
                            pw.write("***AlbCirLin" + "\r\n");
                            do {
                                pcTexto = MdShared.RPAD(cAlbiLin.getString(1), 20);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%04d", cAlbiLin.getInt(2));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", cAlbiLin.getInt(3));
                                pcTexto = pcTexto + MdShared.DASENV(cAlbiLin.getFloat(4), 0);
                                pcTexto = pcTexto + MdShared.LPAD(cAlbiLin.getString(5), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cAlbiLin.getInt(6));
                                pcTexto = pcTexto + MdShared.DASENV(cAlbiLin.getFloat(8), 0);
                                pcTexto = pcTexto + MdShared.LPAD(cAlbiLin.getString(9), 21);
                                pcTexto = pcTexto + MdShared.LPAD(cAlbiLin.getString(10), 1);
                                pw.write(pcTexto + "\r\n");
                            } while (cAlbiLin.moveToNext());
                        }
                        cAlbiLin.close();
                    }

                    // Regularizaciones
                    pw.write("*****ReguLin" + "\r\n");
                    Cursor cReguLin;
                    cReguLin = db.rawQuery("SELECT * FROM ReguLin ORDER BY fiReguLin", null);
                    if (cReguLin.moveToFirst()) {
                        do {
                            pcTexto = String.format(Locale.getDefault(), "%02d", cReguLin.getInt(1));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cReguLin.getInt(2));
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(3), 15);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cReguLin.getInt(4));
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(5), 1);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(6), 5);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(7), 5);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cReguLin.getInt(8));
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(9), 5);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(10), 5);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(11), 3);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(12), 3);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(13), 3);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(14), 3);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(15), 3);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(16), 3);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(17), 0);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(18), 0);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(19), 0);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(20), 0);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(21), 0);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(22), 0);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(23), oGeneral.getDeciCan());

                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(24), 3);

                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(25), 1);
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(26), 15);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cReguLin.getInt(27));

                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(28), 3);
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(29), 1);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(30), 3);
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(31), 15);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cReguLin.getInt(32));

                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(33), 3);
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(34), 1);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(35), 3);
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(36), 15);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cReguLin.getInt(37));

                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(38), 3);
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(39), 1);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(40), 3);
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(41), 15);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cReguLin.getInt(42));

                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(43), 3);
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(44), 1);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(45), 3);
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(46), 15);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cReguLin.getInt(47));

                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(48), 3);
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(49), 1);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(50), 3);
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(51), 15);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cReguLin.getInt(52));

                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(53), 3);
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(54), 1);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(55), 3);

                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(56), 1);

                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cReguLin.getInt(57));
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(58), 1);

                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(59), 10);

                            pw.write(pcTexto + "\r\n");
                        } while (cReguLin.moveToNext());
                    }
                    cReguLin.close();
                    //
                    pw.write("*****ReguTrz" + "\r\n");
                    Cursor cReguTrz;
                    cReguTrz = db.rawQuery("SELECT * FROM ReguLinTRZ", null);
                    if (cReguTrz.moveToFirst()) {
                        do {
                            pcTexto = String.format(Locale.getDefault(), "%02d", cReguTrz.getInt(0));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cReguTrz.getInt(1));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cReguTrz.getInt(2));
                            pcTexto = pcTexto + MdShared.DASENV(cReguTrz.getFloat(3), 0);
                            pcTexto = pcTexto + MdShared.DASENV(cReguTrz.getFloat(4), 2);
                            pcTexto = pcTexto + MdShared.DASENV(cReguTrz.getFloat(5), oGeneral.getDeciCan());
                            pcTexto = pcTexto + MdShared.LPAD(cReguTrz.getString(6), 20);
                            pcTexto = pcTexto + MdShared.LPAD(cReguTrz.getString(7), 10);
                            pcTexto = pcTexto + MdShared.LPAD(cReguTrz.getString(8), 10);
                            pcTexto = pcTexto + MdShared.LPAD(cReguTrz.getString(9), 10);
                            pcTexto = pcTexto + MdShared.LPAD(cReguTrz.getString(10), 10);
                            pw.write(pcTexto + "\r\n");

                        } while (cReguTrz.moveToNext());
                    }
                    cReguTrz.close();

                    // WEBNOTAS
                    Cursor cWebNotas;
                    cWebNotas = db.rawQuery("SELECT * FROM WebNotas", null);
                    if (cWebNotas.moveToFirst()) {
                        plPrimera = false;
                        do {
                            if (!plPrimera) {
                                pw.write("******Avisos" + "\r\n");
                                plPrimera = true;
                            }
                            pcTexto = String.format(Locale.getDefault(), "%03d", cWebNotas.getInt(0));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", cWebNotas.getInt(1));
                            pcTexto = pcTexto + MdShared.RPAD(cWebNotas.getString(2), 20);
                            pcTexto = pcTexto + MdShared.LPAD(cWebNotas.getString(3), 8);
                            pcTexto = pcTexto + MdShared.LPAD(cWebNotas.getString(4), 6);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cWebNotas.getString(5)), 512);
                            pcTexto = pcTexto + MdShared.LPAD(cWebNotas.getString(6), 10);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cWebNotas.getInt(7));
                            pcTexto = pcTexto + MdShared.LPAD(cWebNotas.getString(8), 30);
                            pcTexto = pcTexto + MdShared.RPAD(cWebNotas.getString(9), 20);
                            pcTexto = pcTexto + MdShared.LPAD(cWebNotas.getString(10), 8);
                            pcTexto = pcTexto + MdShared.LPAD(cWebNotas.getString(11), 6);
                            pcTexto = pcTexto + MdShared.LPAD(cWebNotas.getString(12), 1);
                            pcTexto = pcTexto + MdShared.RPAD(cWebNotas.getString(13), 100);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%05d", cWebNotas.getInt(14));
                            pcTexto = pcTexto + MdShared.LPAD(cWebNotas.getString(15), 1);
                            pcTexto = pcTexto + MdShared.LPAD(cWebNotas.getString(16), 1);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%05d", cWebNotas.getInt(17));
                            pw.write(pcTexto + "\r\n");
                        } while (cWebNotas.moveToNext());
                    }
                    cWebNotas.close();

                    // Encuestas respuestas
                    Cursor cEncuestas;
                    // Only survey answers flagged fiEncRActualizada = 1 are sent, and BorrarTablas
                    // deletes exactly those rows.
                    cEncuestas = db.rawQuery(" SELECT fiEncRCodigo, fcEncRNombre, fiEncRRuta, fcEncRCliente, fiEncRDE, " +
                            "fcEncRPreg1Resp1, fcEncRPreg1Resp2, fcEncRPreg1Resp3, fcEncRPreg1Resp4, fcEncRPreg1Resp5, " +
                            "fcEncRPreg2Resp1, fcEncRPreg2Resp2, fcEncRPreg2Resp3, fcEncRPreg2Resp4, fcEncRPreg2Resp5, " +
                            "fcEncRPreg3Resp1, fcEncRPreg3Resp2, fcEncRPreg3Resp3, fcEncRPreg3Resp4, fcEncRPreg3Resp5 " +
                            " FROM EncuestasResp \tWHERE fiEncRActualizada = 1 ", null);
                    if (cEncuestas.moveToFirst()) {
                        plPrimera = false;
                        do {
                            if (!plPrimera) {
                                pw.write("******Encuestas" + "\r\n");
                                plPrimera = true;
                            }
                            pcTexto = String.format(Locale.getDefault(), "%06d", cEncuestas.getInt(0));
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(1)), 50);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cEncuestas.getInt(2));
                            pcTexto = pcTexto + MdShared.LPAD(cEncuestas.getString(3), 10);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cEncuestas.getInt(4));
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(5)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(6)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(7)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(8)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(9)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(10)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(11)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(12)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(13)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(14)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(15)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(16)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(17)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(18)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(19)), 30);
                            pw.write(pcTexto + "\r\n");
                        } while (cEncuestas.moveToNext());
                    }
                    cEncuestas.close();

                    // Oportunidades Establecimientos
                    Cursor cOportunidades;
                    // Opportunities flagged fcEEOpMatado = 1 are sent and later deleted with the
                    // same filter. The rest stay on the device.
                    cOportunidades = db.rawQuery(" " +
                            "SELECT " +
                            "fcEEOpTipo ," +
                            "fiEEOpID," +
                            "fcEEOpCliente , " +
                            "fiEEOpDE ," +
                            "fcEEOpArticulo ," +
                            "fiEEOpPress , " +
                            "fiEEOpLotProm ," +
                            "fcEEOpAgru" +
                            " FROM EEOportunidades " +
                            "\tWHERE fcEEOpMatado = '1' ", null);
                    if (cOportunidades.moveToFirst()) {
                        plPrimera = false;
                        do {
                            if (!plPrimera) {
                                pw.write("*****Oportun" + "\r\n");
                                plPrimera = true;
                            }
                            pcTexto = MdShared.RPAD(Filtro(cOportunidades.getString(0)), 2);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%06d", cOportunidades.getInt(1));
                            pcTexto = pcTexto + MdShared.LPAD(cOportunidades.getString(2), 10);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cOportunidades.getInt(3));
                            pcTexto = pcTexto + MdShared.LPAD(cOportunidades.getString(4), 15);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cOportunidades.getInt(5));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%06d", cOportunidades.getInt(6));
                            pcTexto = pcTexto + MdShared.RPAD(cOportunidades.getString(7), 8);
                            pw.write(pcTexto + "\r\n");
                        } while (cOportunidades.moveToNext());
                    }
                    cOportunidades.close();

                    // OrdenVisi
                    if (oGeneral.getSelCli().trim().equals("3") && oGeneral.getFun().substring(2, 3).trim().equals("1") &&
                            !oGeneral.getFecWork().trim().equals("")) {
                        // This section exists only when SelCli is 3, Fun character 3 is 1 and a
                        // work date is set. Otherwise the else branch marks rows as sent without
                        // writing them.
                        pw.write("***OrdenVisi" + "\r\n");

                        Cursor cOrdRut;
                        // Days 1 to 7 are handled in turn, and only those GestorOrdRutas reports
                        // as managed. The day number is matched as text against fcOrdDiaSem.
                        for (int iDiaObs = 1; iDiaObs < 8; iDiaObs++) {
                            if (gestorORDRUTAS.DiaGestionado(iDiaObs)) {
                                boolean plProcesar;
                                String lsSQL = "SELECT * FROM ORDRUT WHERE ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(), "%d",
                                        iDiaObs) + "' ORDER BY ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind ";
                                cOrdRut = db.rawQuery(lsSQL, null);
                                if (cOrdRut.moveToFirst()) {
                                    do {
                                        plProcesar = true;
                                        // Turn filtering applies only when Varios character 9 is
                                        // 1. Then character 10 equal to 0 drops QP rows, and
                                        // character 11 equal to 0 drops QI rows.
                                        if (oGeneral.getVarios().substring(8, 9).trim().equals("1")) {

                                            //Filtramos por turno
                                            if (oGeneral.getVarios().substring(9, 10).trim().equals("0")) {
                                                if (cOrdRut.getString(6).trim().equals("QP"))
                                                    plProcesar = false;
                                            }
                                            if (oGeneral.getVarios().substring(10, 11).trim().equals("0")) {
                                                if (cOrdRut.getString(6).trim().equals("QI"))
                                                    plProcesar = false;
                                            }
                                        }
                                        if (plProcesar) {
                                            FieldDoc = MdShared.LPAD(cOrdRut.getString(7), 1);
                                            // Column 8 goes out as six zero-padded digits when
                                            // MdShared.isNumerico accepts it, and as 000000 when
                                            // it does not.
                                            FieldDoc = FieldDoc + String.format(Locale.getDefault(), "%06d", MdShared.isNumerico(cOrdRut.getString(8), 0) ? StringToInteger(cOrdRut.getString(8)) : 0);
                                            FieldDoc = FieldDoc + String.format(Locale.getDefault(), "%03d", cOrdRut.getInt(1));
                                            FieldDoc = FieldDoc + String.format(Locale.getDefault(), "%04d", cOrdRut.getInt(2));
                                            FieldDoc = FieldDoc + MdShared.LPAD(cOrdRut.getString(3), 10);
                                            FieldDoc = FieldDoc + String.format(Locale.getDefault(), "%03d", cOrdRut.getInt(4));
                                            FieldDoc = FieldDoc + MdShared.LPAD(cOrdRut.getString(10), 10);

                                            //Días de visita
                                            FieldDoc = FieldDoc + cOrdRut.getString(9).substring(4, 5);
                                            // The five visit-day characters are reordered, with a
                                            // fixed 0 in second place. Source "11010" (positions
                                            // 0-4) becomes position 4, "0", position 1, position
                                            // 2, position 0, that is "00101". Position 3 never
                                            // reaches the file.
                                            FieldDoc = FieldDoc + "0";
                                            FieldDoc = FieldDoc + cOrdRut.getString(9).substring(1, 2);
                                            FieldDoc = FieldDoc + cOrdRut.getString(9).substring(2, 3);
                                            FieldDoc = FieldDoc + cOrdRut.getString(9).substring(0, 1);

                                            FieldDoc = FieldDoc + String.format(Locale.getDefault(), "%03d", oGeneral.getAge());  //Agente
                                            pw.write(FieldDoc + "\r\n");
                                            //Marcamos como enviados
                                            if (cOrdRut.getString(9).substring(0, 1).trim().equals("1") ||
                                                    cOrdRut.getString(9).substring(1, 2).trim().equals("1") ||
                                                    cOrdRut.getString(9).substring(2, 3).trim().equals("1")) {
                                                gestorORDRUTAS.MarcaEnviado(cOrdRut.getString(3), cOrdRut.getInt(4), iDiaObs);
                                            }
                                        }
                                    } while (cOrdRut.moveToNext());
                                }
                                cOrdRut.close();
                            }
                        }
                    } else {
                        Cursor c1aux;
                        c1aux = db.rawQuery("SELECT * FROM ORDRUT", null);
                        if (c1aux.moveToFirst()) {
                            do {
                                // Without the section, a row is still marked sent through
                                // MarcaEnviado2 when any of its first three visit-day characters
                                // is 1, with no turn filtering.
                                if (c1aux.getString(9).substring(0, 1).trim().equals("1") ||
                                        c1aux.getString(9).substring(1, 2).trim().equals("1") ||
                                        c1aux.getString(9).substring(2, 3).trim().equals("1")) {
                                    gestorORDRUTAS.MarcaEnviado2(c1aux.getString(3), c1aux.getInt(4));
                                }
                            } while (c1aux.moveToNext());
                        }
                        c1aux.close();
                    }

                }

                pw.write("***Final" + "\r\n"); // marca de final de proceso
                // Cerramos el fichero
                pw.close();
                fbw.close();
                // Copias locales del trabajo
                crearcopiasWork();

                // Backup mode hands the closed file to WSEnviaFichero with the next copy number.
                // Its processFinish or processFinishError callback deletes the file and ends the
                // screen, and no tables are cleared in this mode.
                if (plCopiasGD) {
                    // Sumamos al numero de la ultima creada.
                    String weNombreFicWS = pcNomFicCop;
                    int weNumeroCopia = piUltimaCopia + 1;
                    WSEnviaFichero enviaFichero = new WSEnviaFichero(pcShURLMDI, this, weNombreFicWS, weNumeroCopia, pcShLicencia);
                    enviaFichero.delegate = this;
                    enviaFichero.execute();
                }

                // BORRAR TABLAS PROVISIONALES
                if (!plCopiasGD) {
                    // Tables are emptied only after the file has been closed and copied. An
                    // exception while writing skips the deletion, although updates already made
                    // during writing, such as balances and sent flags, stay in place.
                    if (BorrarTablas()) {
                        BorraUSBworkTXT();
                        if (plDifFeDoc)
                            AvisoChulo("Documentos", "Existen documentos con fechas diferentes a la fecha del sistema", "");
                        // En el envio automatico se continua pulsando el botón de acción
                        if (!plEnvAuto) {
                            AvisoVOLVER("", "Fichero generado CORRECTAMENTE", "", "GENERADO");
                        } else {
                            // Any date warning from AvisoChulo is dismissed here, because the
                            // automatic path goes on without waiting for input.
                            if (customDialog2 != null) {
                                customDialog2.dismiss();
                            }
                            AccionEnvAuto("GENERADO");
                            // plYaAccion was already cleared after createNewFile, so this press
                            // passes the latch and Acciona now runs action 4, the upload.
                            btAccion.performClick();
                        }
                    }
                }
            } catch (Exception e) {
                // A failure while writing uses the 1** follow-up. Accepting it deletes the partial
                // file and the PDFs, and plERROR makes BorraFichPDA skip the store copy and say
                // the erroneous file was deleted.
                plYaAccion = false;
                plERROR = true;
                if (pw != null) pw.close();
                AvisoVOLVER("ERROR al generar fichero", e.getMessage(), "", "1**");
                e.printStackTrace();
            }
        }
        plYaAccion = false;
    }
    //endregion

	private SQLiteDatabase db = null;
	
	/**
	 * Device identity read by leeParametros: licence, emisor, empresa and delegacion, used to
	 * build the exchange file names and copy names. The last field is the web-service URL given to
	 * WSEnviaFichero.
	 */
	private String pcShLicencia, pcShURL, pcShEmisor, pcShEmpresa, pcShDelegacion, pcShURLMDI;
	
	/**
	 * Removes the usbyawork.txt marker from MiBaseDeDatos after a successful generation. A missing
	 * file is simply skipped, and errors become a toast.
	 */
	private void BorraUSBworkTXT(){
		String lcRuta;
	      try {  
		   lcRuta = getExternalFilesDir(null) + "/MiBaseDeDatos/";
		   
	        File f = new File(lcRuta);
	        lcRuta = f.getAbsolutePath();		        
	        lcRuta = lcRuta + "/usbyawork.txt"; 
		       
		        File file = new File(lcRuta); 
		        if ( file.exists() ) { 
		        	 file.delete();
		        } 		
	      } catch (Exception ex){
	        	Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
	      }
		}
	
	/**
	 * Empties the tables ConvertirBDTXT just wrote, using the same filters where the writer had
	 * them. DepoCli and OrdenDia are not deleted, because they were flagged while writing. Any SQL
	 * failure sets plERROR, shows an EXIT notice and returns false, so the success notice never
	 * appears.
	 */
	private boolean BorrarTablas(){
	    boolean plOK = true;
        try{
			db.execSQL("DELETE FROM PedidosCab");
			db.execSQL("DELETE FROM PedidosLin");
			db.execSQL("DELETE FROM PedidosIva");
			db.execSQL("DELETE FROM PedLinTRZ");
			db.execSQL("DELETE FROM EnvaseLin");
			db.execSQL("DELETE FROM Cobros");
			db.execSQL("DELETE FROM Pagares");
			db.execSQL("DELETE FROM Auditoria");
			
			// In reloads-only mode only transfers marked 1 in iOKRecargas are removed, together
			// with their lines, lots and packaging. Unprepared reloads stay for a later send.
			if (plSOLORECA) {
					String lcSql = "SELECT * FROM TrasCab ORDER BY fiTrasNum";
					Cursor cur = db.rawQuery(lcSql, null);
					if (cur.moveToFirst()){
						do	{
							
							if (iOKRecargas[cur.getInt(0)] == 1){     // la 0 es codigo del traspaso
							    db.execSQL("DELETE FROM TrasCab WHERE TrasCab.fiTrasNum = " + cur.getInt(0));
								db.execSQL("DELETE FROM TrasLin WHERE TrasLin.fiTralNum = " + cur.getInt(0));
								db.execSQL("DELETE FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + cur.getInt(0));
								db.execSQL("DELETE FROM TrasEnv WHERE TrasEnv.fiTravNum = " + cur.getInt(0));			
							}
						}
						while (cur.moveToNext());
					}
					cur.close();
			}
			else{
				db.execSQL("DELETE FROM TrasCab");
				db.execSQL("DELETE FROM TrasLin");
				db.execSQL("DELETE FROM TrasLinTRZ");
				db.execSQL("DELETE FROM TrasEnv");	
			}
			db.execSQL("DELETE FROM ReguLin");
			db.execSQL("DELETE FROM ReguLinTRZ");
			db.execSQL("DELETE FROM Inventa");
			db.execSQL("DELETE FROM InvTRZ");
			db.execSQL("DELETE FROM IncDay");	
	
			db.execSQL("DELETE FROM WebNotas");
			
			db.execSQL("DELETE FROM CliMODF");
			
			db.execSQL("DELETE FROM  EncuestasResp WHERE fiEncRActualizada = 1 ");
			
			db.execSQL("DELETE FROM  EEOportunidades WHERE fcEEOpMatado = '1'  ");
			
			db.execSQL("DELETE FROM NUEVOCLI");
					
			db.execSQL("DELETE FROM OBJEPS WHERE fcObjPSOk = '1'");
			
			db.execSQL("DELETE FROM TmpImTrz");
			
			String lcAlb = oGeneral.getFun().substring(17, 18);
	 		if (lcAlb.trim().equals("1") ) {
	 			db.execSQL("DELETE FROM AlbCirCab");
	 			db.execSQL("DELETE FROM AlbCirLin");
	 		    db.execSQL("DELETE FROM AlbCirHis");
	 		}
			
        }
        catch (Exception ex)
        {
        	 plERROR = true;
        	 AvisoVOLVER("ERROR al borrar tablas", ex.getMessage(), "", "EXIT");
        	 plOK = false;
        }
        return plOK;
}
	
	/**
	 * Returns 1 when the generated file is present and 0 when it is not. It returns 2 after a
	 * blocking EXIT notice when the folder or file cannot be set up. It creates MiBaseDeDatos when
	 * missing and assigns fEnvio.
	 */
	private int ExisteFicheroPDA() { 
		  int res=0; 
          
		  try{
			   String dirdb = getExternalFilesDir(null) + "/MiBaseDeDatos/";
			   String salida = "creando directorio: MiBaseDeDatos";
			   File folder = new File(dirdb);
			   
			    if(!folder.exists())
			    {
			        System.out.println(salida);
			        folder.mkdirs();
			    }
			    
			 // Comprobar si existe el fichero y devolver su resultado  
		    
			   fEnvio = new File(folder, pcFichEnvioPDA);
			   res = fEnvio.exists() ? 1 : 0;
			   if (res == 1 ){
				   // In backup mode an earlier copy is deleted and reported as absent, so each
				   // backup regenerates the file from the current tables instead of resending an
				   // old one.
				   if (plCopiasGD) {
					   fEnvio.delete(); 
					   res=0;
				   }
			   }
		  }
		  catch (Exception ex){
			    res = 2;
      	        AvisoVOLVER("Test fichero.", "ERROR: No puedo crear fichero.", "", "EXIT");
	      }
      return res;
    }

	
	private boolean RecargasPreparadas() {
		/*  Recorre TraspCab y devuelve true si tiene alguna preparada */
		int lcod;
		boolean plSalida = false;
		String lcTraspCab = "SELECT * FROM TrasCab ORDER BY fiTrasNum";
		Cursor curCab = db.rawQuery(lcTraspCab, null);
		if (curCab.moveToFirst()){
			do{  
				lcod = curCab.getInt(0); 
				String  lcTraspLin = "SELECT fiTralLin FROM TRASLIN WHERE TrasLin.fiTralNum = " + lcod + " AND TrasLin.fcTralPreparada = '0'"; 
			    // ExecuteScalar counts the transfer's unprepared lines. A count of 0 means every
			    // line is prepared, which also holds for a header with no lines, and a failed
			    // query gives -1, which counts as not prepared.
			    int liResul = ExecuteScalar(lcTraspLin);
				
			    if (liResul == 0){     // se preparado todas las lineas
				    plSalida = true;
					// Only numbers 1 to 98 are recorded in iOKRecargas. A prepared transfer
					// outside that range still makes the method return true but is not marked.
					if (lcod >= 1 && lcod <99)	
						iOKRecargas[lcod] = 1;
			    }
			}
			while (curCab.moveToNext());

		}
		curCab.close(); 		
		return plSalida;
		}
	
	private boolean PrecargaPendiente() {
		/*  true = hay una precarga creada en la BD */
		boolean plSalida = false;
		// db is null when Primero found no database, so the check answers false instead of
		// querying.
		if (db != null) {
			String lcTraspCab = "SELECT * FROM Precarga";
			Cursor curCab = db.rawQuery(lcTraspCab, null);
			if (curCab.moveToFirst()){
				do{  
					   plSalida = true;
				}
				while (curCab.moveToNext());

			}
			curCab.close(); 		
		}
		return plSalida;
		}
	
	private boolean RecargasNOPreparadas() {
		/*  Recorre TraspCab y devuelve true si tiene alguna NO preparada */
		int lcod;
		boolean plSalida = false;
		String lcTraspCab = "SELECT * FROM TrasCab ORDER BY fiTrasNum";
		Cursor curCab = db.rawQuery(lcTraspCab, null);
		if (curCab.moveToFirst()){
			do{  
				lcod = curCab.getInt(0); 
				String  lcTraspLin = "SELECT fiTralLin FROM TRASLIN WHERE TrasLin.fiTralNum = " + lcod + " AND TrasLin.fcTralPreparada = '0'"; 
			    int liResul = ExecuteScalar(lcTraspLin);
			    // Any non-zero count, including -1 from a failed query, marks the reloads as not
			    // ready, and Acciona then refuses to receive.
			    if (liResul != 0){
				    plSalida = true;
				
			    }
			}
			while (curCab.moveToNext());

		}
		curCab.close(); 		
		return plSalida;
		}
	
	
	private void BorraFichPDA(){
	
		// A dated copy goes to the Copias folder before the file is deleted, so the sent content
		// survives on the device.
		COPIAEnviadoI();
		if (fEnvio.delete()) { 
		    //Almacenes
	    	if (! plERROR ){
	    		try
	    		{
	    			// Store tables are copied only after a clean file; an erroneous one skips this
	    			// step.
	    			CopiarAlmacenes();
	    		}
	    		catch (Exception ex)
	            {    			 
	            	AvisoVOLVER("Error copiando almacen", ex.getMessage(), pcNombreBD, "EXIT");
	            }  
	    	 }
	    	  
	    	// Interactive mode shows the BORRADO notice, whose acceptance deletes the PDFs and
	    	// leaves. Automatic mode closes any warning, deletes the PDFs and ends with result 11
	    	// without asking.
	    	if (plEnvAuto == false)
	    		AvisoVOLVER("", plERROR ? "El fichero con errores ha sido borrado" : "El fichero ha sido enviado satisfactoriamente", "", "BORRADO");
	    	else
	    	{    
	    		if (customDialog2 != null) {            
	   	            customDialog2.dismiss();
	  	         }
	    		AccionEnvAuto("BORRADO");
			    setResult(11);
			    finish();
	    	}
	   } else {
		   // When the delete fails, the notice has no follow-up, and the file stays where
		   // ExisteFicheroPDA will report it as pending again.
		   AvisoVOLVER("", "El fichero no puede ser borrado", "", "");
	   }
	}
	
	/**
	 * Deletes every file in MiBaseDeDatos whose path ends in lower-case "pdf", so a name ending
	 * ".PDF" is kept.
	 */
	private void BorraFichPDF(){
		   
		   String lcrut = getExternalFilesDir(null) + "/MiBaseDeDatos/";
		   
		   String sTheFileName = "";  
		   File directorio = new File(lcrut);
		   File[] ficheros = directorio.listFiles();

		   for (int x=0;x<ficheros.length;x++){  
		       sTheFileName = ficheros[x].getAbsolutePath();  
		       if (sTheFileName.endsWith("pdf")){ 
		           File fichero = new File(sTheFileName);  
		           fichero.delete(); 
		       }   
		   }  
		
		}
	
	/**
	 * Keeps a copy of the file being sent in MiBaseDeDatos/Copias, creating the folder first. A
	 * failure only shows a notice, and BorraFichPDA still deletes the original afterwards.
	 */
	private void COPIAEnviadoI(){ 
		      String dirdb;
		      File folder;
		      try {
		    	    //Creo Carpeta
		    	   dirdb = getExternalFilesDir(null) + "/MiBaseDeDatos/Copias";  
		    	   
	               folder = new File(dirdb);
				    if(!folder.exists())
				    {
				        folder.mkdirs();
				    }	
				    COPIAEnviadoII(folder);
			
		      }
		      catch (Exception ex){
	      	        AvisoVOLVER("", "ERROR: No puedo crear Copia.", "", "");
		      }
	}
	
	/**
	 * Writes a timestamped copy of fEnvio into the given folder and keeps at most ten copies.
	 * Names are empresa, delegacion, yyyyMMddHHmm and .TXT, so under a fixed prefix a reverse sort
	 * puts the newest first and the loop ends with the oldest in sSdelDia. With exactly ten files
	 * present, the oldest goes before the new copy is added, and two copies in the same minute
	 * share one name, the later overwriting the earlier.
	 */
	public void COPIAEnviadoII(File folder) throws IOException { 
    	  List<String> filelist = Arrays.asList(folder.list());
    	  Collections.sort(filelist, Collections.reverseOrder());
	      String sSdelDia = "";
	      String temp;
	      int liPos = 0;
	      for (final Iterator<String> iterator = filelist.iterator(); iterator.hasNext();)
	      {
	        temp = iterator.next();
	        sSdelDia = temp;
	        liPos = liPos + 1;
	      }

	      // Con 10 copias se borra la última en orden inverso (la más antigua)
	      if (liPos == 10) {
	    	 File fich = new File(folder,sSdelDia);  
             fich.delete();
	      }
	         
	      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm",new Locale("es_ES"));
	      Date date = new Date(); 
	      String strDate= sdf.format(date);
	      
	      String lcFichDestino = pcShEmpresa + pcShDelegacion + strDate + ".TXT";   
	      
	      File file = new File(folder,lcFichDestino); 
	      
	      Copy(fEnvio, file);
		}  

	/**
	 * Copies bytes through a 1 KB buffer. Both streams are closed in finally even when a read or
	 * write throws, and FileOutputStream creates the destination or truncates an existing one.
	 */
	public void Copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);         
        OutputStream out = new FileOutputStream(dst);          
        try {
        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
        out.write(buf, 0, len);

        }
        } finally {
        in.close();
        out.close();
        }

        }  
	
	/**
	 * Opens the database only when no adapter exists, so repeated calls reuse the open handle, and
	 * CopiarAlmacenes clears myBDAdapter to force a fresh open. Returns false after a toast when
	 * GestorBD or getWritableDatabase throws, and Primero then offers a download.
	 */
	private boolean AbrirBD() {
 		boolean error = false;
 		try
 		{
 			if (myBDAdapter == null)
 			{	
				myBDAdapter = new GestorBD(this); 
				db = myBDAdapter.getWritableDatabase();
 			}
 		}
 		catch (Exception ex)
 		{
 			 Toast.makeText(this,ex.getMessage(), Toast.LENGTH_LONG).show();
 	        error = true;
 		}
 		return !error;
 		
	}
	
	/**
	 * Closes db and its adapter when they were opened, then finishes with RESULT_OK. The manual
	 * exits and the EXIT and BORRCLI follow-ups come here, while the backup and automatic paths
	 * call finish directly.
	 */
	private void Salida (){
		if (db != null) {
		    db.close();
		    myBDAdapter.close();
		}
    	setResult(RESULT_OK);
		finish();		
	}
	  
	 /**
	  * Reads the device identity and copy counter from the private "parametros" preferences and
	  * restores the saved external-address choice. Anything that uses prefe or the pcSh fields
	  * needs it first, which is why Primero calls it before anything else.
	  */
	 public void leeParametros(){
		 prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE); 
		 
		 pcShLicencia = prefe.getString("licencia", ""); 
		 pcShEmisor = prefe.getString("emisor", ""); 
		 pcShEmpresa = prefe.getString("empresa", "");
		 pcShDelegacion = prefe.getString("delegacion", "");
		 piUltimaCopia = prefe.getInt("copiaSrv", 0);
		 // Copy numbers cycle from 1 to 10: a stored 10 reads as 0, so the next copy gets number
		 // 1.
		 if (piUltimaCopia >= 10)
			 piUltimaCopia = 0;
		boolean pl = prefe.getBoolean("ipEXTER", false);
		if (pl ) {
			chkIP.setChecked(true);
			plExterna = true;	
		}    
		// Both web-service URLs come from host and port preferences. A missing host or port leaves
		// that part empty in pcShURL, while pcShURLMDI falls back to the defaults given in its
		// calls.
		pcShURL = "http://"+ prefe.getString("externa", "") +":"+ prefe.getString("puertoWS", "") + "/wsa/wsa1";
		pcShURLMDI = "http://"+ prefe.getString("ipMDI", "203.0.113.10") +":"+ prefe.getString("puertoMDI", "8081") + "/wsa/wsa1";
		
	 }
	 
	 /**
	  * All managers share the one db handle, so AbrirBD must succeed before this runs.
	  */
	 private void CargaGestores (){
		 gestorGEN = new GestorGeneral(db);
		 gestorPENCOB = new GestorPenCobro(db);
		 gestorORDRUTAS = new GestorOrdRutas(db);
		 gestorNuevoCli = new GestorNuevoCli(db,this);
	 }
	 /**
	  * Any exception while reading GENERALES reports false, which Primero turns into a re-receive
	  * action with the GENERALES error text.
	  */
	 private boolean CargaGenerales (){
	       boolean plDatosCorrectos = true;
           try
           {        	
        	   oGeneral = gestorGEN.leeGeneral();
        	   
           }
           catch (Exception ex)
           {      
        	   plDatosCorrectos = false;
           }
           
           return plDatosCorrectos;
	}
	 
	/**
	 * Replaces characters before they go into the fixed-width file. The first pass turns the two
	 * characters named in its comment into N. The second turns ç and Ç into c, accented vowels
	 * into their plain letter with case kept, Ñ and ñ into N, the apostrophe into ".", the acute
	 * accent into "-" and ¦ into a. Each replacement is one character, so the length never
	 * changes, and "Peña's" becomes "PeNa.s".
	 */
	private String Filtro( String pcCadena ){  		
			String lcSalida  = "", lcChr, lcSalida2 = "";
			String lcReemplazo;
			int i;
			
			for (i=0; i< pcCadena.length(); i++) {
				char lcByte = pcCadena.charAt(i);
				if (lcByte == (char) 165 || lcByte == (char) 209 ) //¥ y Ñ
					lcSalida = lcSalida + "N";
				else
					lcSalida = lcSalida + pcCadena.substring(i, i + 1);
			}
		    lcSalida2 = "";
			for (i=0; i< lcSalida.length(); i++) {
				lcChr = lcSalida.substring(i, i + 1); 
				lcReemplazo = "";
				if (lcChr.trim().equals("ç") || lcChr.trim().equals("Ç"))
					lcReemplazo = "c";
				else if (lcChr.trim().equals("'"))
					lcReemplazo = ".";
				else if (lcChr.trim().equals("´"))
					lcReemplazo = "-";
				else if (lcChr.trim().equals("Ñ") || lcChr.trim().equals("ñ"))
					lcReemplazo = "N";
				else if (lcChr.trim().equals("á") || lcChr.trim().equals("à"))
					lcReemplazo = "a";
				else if (lcChr.trim().equals("é") || lcChr.trim().equals("è"))
					lcReemplazo = "e";
				else if (lcChr.trim().equals("í") || lcChr.trim().equals("ì"))
					lcReemplazo = "i";
				else if (lcChr.trim().equals("ó") || lcChr.trim().equals("ò"))
					lcReemplazo = "o";
				else if (lcChr.trim().equals("ú") || lcChr.trim().equals("ù"))
					lcReemplazo = "u";
				else if (lcChr.trim().equals("Á") || lcChr.trim().equals("À"))
					lcReemplazo = "A";
				else if (lcChr.trim().equals("É") || lcChr.trim().equals("È"))
					lcReemplazo = "E";
				else if (lcChr.trim().equals("Í") || lcChr.trim().equals("Ì"))
					lcReemplazo = "I";
				else if (lcChr.trim().equals("Ó") || lcChr.trim().equals("Ò"))
					lcReemplazo = "O";
				else if (lcChr.trim().equals("Ú") || lcChr.trim().equals("Ù"))
					lcReemplazo = "U";
				else if (lcChr.trim().equals("¦") )
					lcReemplazo = "a";	

				if (lcReemplazo.trim().equals("") )
					lcSalida2 = lcSalida2 + lcSalida.substring(i, i + 1);
				else
					lcSalida2 = lcSalida2 + lcReemplazo;
					
			}
			return lcSalida2;
	}
	
	
	private boolean DatosEnviar(int lpcTabla){
		/*  Para la tabla pasada por parametro indica si hay o no datos */
		boolean plSalida = false;

		// Each case counts one table's rows through ExecuteScalar, and a query error gives -1 and
		// therefore false. Table numbers without a case, such as 5, also return false.
		switch (lpcTabla)
		{
		    case 1:
		    	String lcTabla = "SELECT fcPedido FROM PedidosCab WHERE fcPedido <> ''";
			    if (ExecuteScalar(lcTabla)  > 0)
			    	plSalida = true;
			    	
			    break;
		    case 2:
		    	lcTabla = "SELECT fiCob_Ind FROM Cobros";
		    	if (ExecuteScalar(lcTabla) > 0)
		    		plSalida = true;			   
			    break;
		    case 3:
				  // Audit codes 992, 993 and 994 do not count as data to send, although
				  // ConvertirBDTXT still writes them with the rest of Auditoria.
				  lcTabla = "SELECT * FROM Auditoria WHERE Auditoria.fiAudCodigo <> 993 AND Auditoria.fiAudCodigo <> 994 AND Auditoria.fiAudCodigo <> 992";
		    	if (ExecuteScalar(lcTabla) > 0)
		    		plSalida = true;			   
			    break;
		    case 4:
			    // In reloads-only mode transfers count only when RecargasPreparadas finds a fully
			    // prepared one, and that call fills iOKRecargas on the way.
			    if (plSOLORECA == true) {
		    		plSalida = RecargasPreparadas();
			    }
			    else	{
			        lcTabla = "SELECT * FROM TrasCab";
			    	if (ExecuteScalar(lcTabla) > 0)
			    		plSalida = true;
			    }
			    break;
		    case 6:
		    	lcTabla = "SELECT * FROM Inventa";
		    	if (ExecuteScalar(lcTabla) > 0) {
		    		// As a side effect, a non-empty inventory turns on plHayInventario, which
		    		// switches generation to inventory-only output.
		    		plHayInventario = true;		    
		    		plSalida = true;
		    	}
			    break;
		    case 7:
		    	String lcSql = "SELECT * FROM ReguLin";
			    if (ExecuteScalar(lcSql)   > 0) {
			    	plSalida = true;
			    }
			    break;
		    case 8:
			   	 lcTabla = "SELECT * FROM WebNotas";
		    	if (ExecuteScalar(lcTabla) > 0) {
		    		plSalida = true;
		    	}			    
				break;
		    case 9:
			   	 lcTabla = "SELECT * FROM CliMODF";
		    	if (ExecuteScalar(lcTabla) > 0) {
		    		plSalida = true;		    
		    	}
				break;
		    	
		    case 10:
			   	 lcTabla = "SELECT * FROM DepoCli WHERE fiDepRegularizado = 1 AND (fiDepEnviado <> 1 OR fiDepEnviado IS NULL)";
		    	if (ExecuteScalar(lcTabla) > 0) {
		    		plSalida = true;		    
		    	}
				break;
	
		    case 11:
			   	 lcTabla = "SELECT * FROM OrdenDia WHERE fcOrdDiaModificado = '1'";
		    	if (ExecuteScalar(lcTabla) > 0) {
		    		plSalida = true;
		    	}
				break;
				
		    case 12:
				 lcTabla = " SELECT fiEncRCodigo, fcEncRNombre, fiEncRRuta, fcEncRCliente, fiEncRDE, "
								   + "fcEncRPreg1Resp1, fcEncRPreg1Resp2, fcEncRPreg1Resp3, fcEncRPreg1Resp4, fcEncRPreg1Resp5, "
								   + "fcEncRPreg2Resp1, fcEncRPreg2Resp2, fcEncRPreg2Resp3, fcEncRPreg2Resp4, fcEncRPreg2Resp5, "
								   + "fcEncRPreg3Resp1, fcEncRPreg3Resp2, fcEncRPreg3Resp3, fcEncRPreg3Resp4, fcEncRPreg3Resp5  "  
								   + "FROM EncuestasResp "
								   + "\tWHERE fiEncRActualizada = 1 ";  
		    	if (ExecuteScalar(lcTabla) > 0) {
		    		plSalida = true;
		    	}
				break;
		    		
					
		    case 13:
				 lcTabla = " SELECT *  "
						  + "FROM NUEVOCLI ";	  
		    	if (ExecuteScalar(lcTabla) > 0) {
		    		plSalida = true;
		    	}
				break;
		    case 14:
			   	 lcTabla = "SELECT * FROM OBJEPS WHERE fcObjPSOk = '1'";
		    	if (ExecuteScalar(lcTabla) > 0) {
		    		plSalida = true;
		    	}
				break;
		    case 15:
			   	 lcTabla = "SELECT * FROM PEDIMPCAB";
		    	if (ExecuteScalar(lcTabla) > 0) {
		    		plSalida = true;
		    	}
				break;
				
		    case 16:      // Albaranes Circulantes
			   	 lcTabla = "SELECT * FROM AlbCirCab";
		    	if (ExecuteScalar(lcTabla) > 0) {
		    		plSalida = true;
		    	}
				break;
				
		    case 17:
			   	 lcTabla = "SELECT * FROM EEOportunidades WHERE fcEEOpMatado = '1' ";
		    	if (ExecuteScalar(lcTabla) > 0) {
		    		plSalida = true;
		    	}
				break;
		    	
		}
		return plSalida;
	}
	/**
	 * Returns the number of rows the query yields by walking the cursor, not the value of a
	 * column. An error while stepping closes the cursor and returns -1, but an error in rawQuery
	 * itself reaches the caller.
	 */
	public int ExecuteScalar (String cadena) {
		int liContador=0;
	    Cursor cur = db.rawQuery(cadena, null);		
	    try {
			if (cur.moveToFirst() ){
				do{
					liContador++;
				}
				while (cur.moveToNext());
			}
		    cur.close();
	    }
	    catch (Exception ex){ 
		 cur.close();
		 liContador = -1; 
	    }
	    return liContador;
	}
	
	   public void Aviso(String pcMenu) {
		   
		    // Non-blocking notice that the user can only accept. The caller carries on as soon as
		    // it is shown.
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		     builder.setTitle("Teradroid (" + "Acmesoft-" + pcShLicencia + ")"); 
		   
		        
		     builder.setMessage(pcMenu)
		           .setCancelable(false)
		          .setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
		        	  @Override
		        	  public void onClick(DialogInterface dialog, int which) {
		        	     dialog.cancel();
		        	     dialog.dismiss();	
		        	  }
		        	})
		           .create().show();
           }

	   public boolean AvisoYN(String lcTitulo, String pcMsj, Context vcontext) {
		   // Devuelve True si pulsa si
		   final Handler dialogHan=new Handler(new Handler.Callback() {
	               public boolean handleMessage(Message msg) {
	                                  throw new RuntimeException();
	               }
	       });
		   AlertDialog.Builder alert = new AlertDialog.Builder(vcontext);
	 
		   alert.setTitle(lcTitulo);
		   alert.setMessage(pcMsj);
	 
		   alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	                      public void onClick(DialogInterface dialog, int which) {
	                    	   plResul = true;
				     dialogHan.sendMessage(dialogHan.obtainMessage());
				     } 
		   });
	 
		   alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
	                      public void onClick(DialogInterface dialog, int which) {
	                    	         plResul = false;
	                              dialogHan.sendMessage(dialogHan.obtainMessage());
	                                 }
		   });
	 
		   alert.show();
	 
		   try {Looper.loop();}      // loop until message received throw exception
		   catch(RuntimeException e2){} 
		   
		   return plResul;
	    }	   
	   
	   public void DialogoAviso(String pcTitulo, String pcMsjL1, String pcMsjL2, boolean plSN, boolean plEspera, boolean plSal) {
		   // General dialog on the dialogo_comun layout. plSN shows Yes and No instead of Accept,
		   // plEspera blocks the caller with the nested-loop technique of AvisoYN, and plSal makes
		   // Accept leave through Salida. The handler that Yes and No post to is created only when
		   // plSN is true.
		   if (plSN == true) {
			   	handler = new Handler(new Handler.Callback() {
	               public boolean handleMessage(Message msg) {
	                                  throw new RuntimeException();
	                                 }
               }); 
		   }
	      
	      customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);  
	      customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	      customDialog.setCancelable(false);
	      customDialog.setContentView(R.layout.dialogo_comun);
	 
	 
	      // Obtiene referencia al titulo del cuadro de diálogo
	      // y lo renombra
	      TextView titulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
	      titulo.setText(pcTitulo);

	      
	      TextView Msj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
	      Msj1.setText(pcMsjL1);
	      
	      TextView Msj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
	      Msj2.setText(pcMsjL2);
	      
	      LinearLayout BotYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN); 
	      LinearLayout BotAC = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep); 
	      
	      Msj1.setText(pcMsjL1);
	      
	 
	      Button  No= (Button) customDialog.findViewById(R.id.btNo);
	      Button  Si = (Button) customDialog.findViewById(R.id.btSi);
	      Button  Aceptar = (Button) customDialog.findViewById(R.id.btAceptar);
	      
	      // degradado
	      No.setBackgroundResource(R.drawable.degradado_azulboton);
	      Si.setBackgroundResource(R.drawable.degradado_azulboton);
	      Aceptar.setBackgroundResource(R.drawable.degradado_azulboton);
	      
	      LinearLayout linearBA = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
	      linearBA.setBackgroundResource(R.drawable.degradado_azul);
	      	 
	      if (plSN == false ) {
	    	  BotYN.setVisibility(View.GONE);
	    	  BotAC.setVisibility(View.VISIBLE);
	      }
	      else {
	    	  BotYN.setVisibility(View.VISIBLE);
	    	  BotAC.setVisibility(View.GONE);
	      }	          
	      
	      No.setOnClickListener(new View.OnClickListener() {
	 
	         @Override
	         public void onClick(View v) {
	        	 plResul = false;
                 handler.sendMessage(handler.obtainMessage());
	             customDialog.dismiss();
	         }
	      }); 
	      
	      Si.setOnClickListener(new View.OnClickListener() {  
		         @Override
		         public void onClick(View v) {
			        	 plResul = true;
			             handler.sendMessage(handler.obtainMessage());
		             customDialog.dismiss();
		         }
		      }); 
	      
	      Aceptar.setOnClickListener(new View.OnClickListener() {
		 
		         @Override
		         public void onClick(View v) {
		             customDialog.dismiss();
		             if (plSal == true)
		            	 Salida();
		         }
		      }); 
	      
	      customDialog.show();
	      
	      if (plEspera) {
	    	  try {
	    		  Looper.loop();
	    	  }
	    	  catch(RuntimeException e2){}
	      }
	   }
    public void AvisoVOLVER(String TituloTXT, String Mensaje1TXT, String Mensaje2TXT, final String cAccion){
        TextView Mensaje1;
        TextView Mensaje2;
        TextView titulo;
        LinearLayout Botones;
        LinearLayout BotonesYN;

        // Crea un dialog a partir del layout personalizado
        try {
            // Main blocking notice. It shows one Accept button and returns only after the user
            // presses it, through a nested Looper.loop ended by a handler that throws. On accept
            // it runs cAccion's follow-up: EXIT copies the stores and leaves, 1** deletes the sent
            // file and PDFs, 2** re-runs TestAccion, GENERADO switches to the send action, BORRADO
            // deletes PDFs and leaves, and BORRCLI leaves. Any other value just closes, and the
            // caller's next lines run after the follow-up.
            customDialog = new Dialog(FrmComm.this, R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);//para bloquear el boton BACK del dialog
            customDialog.setContentView(R.layout.dialogo_comun);

            btOK = (Button) customDialog.findViewById(R.id.btAceptar);
            titulo = (TextView)  customDialog.findViewById(R.id.tvTitulo);
            Mensaje1 = (TextView)  customDialog.findViewById(R.id.tvMsj1);
            Mensaje2 = (TextView)  customDialog.findViewById(R.id.tvMsj2);
            Botones = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
            BotonesYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout LL = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);

            LL.setBackgroundResource(R.drawable.degradado_azul);

            btOK.setBackgroundResource(R.drawable.degradado_azulboton);
            titulo.setText(TituloTXT);
            Mensaje1.setText(Mensaje1TXT);
            Mensaje2.setText(Mensaje2TXT);

            Mensaje1.setText(Mensaje1TXT);
            BotonesYN.setVisibility(View.GONE);
            Botones.setVisibility(View.VISIBLE);


            final Handler hAviso = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
            btOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v){
                    try {
                        customDialog.dismiss();

                        if (cAccion.trim().equals("EXIT")) {
                            //cerrar aplicacion
                            try{
                                // Stores are copied only when the database file exists. A failing
                                // copy still ends in Salida.
                                if (ExisteBD()) {
                                    CopiarAlmacenes();
                                }
                            } catch(Exception e){Salida();}
                            Salida();
                        } else if (cAccion.trim().equals("1**")) {
                            BorraFichPDA();
                            BorraFichPDF();
                        } else if (cAccion.trim().equals("2**")) {
                            TestAccion();
                        } else if (cAccion.trim().equals(("GENERADO"))) {
                            lblAccion.setText("ENVIAR FICHERO A PC");
                            lblMensa.setText("(Fichero generado pendiente de envio)");
                            chkIP.setVisibility(View.VISIBLE);
                            piAccion = 4;
                        } else if (cAccion.trim().equals(("BORRADO"))) {
                            BorraFichPDF();
                            Salida();
                        } else if (cAccion.trim().equals(("BORRCLI"))) {
                            Salida();
                        }
                    } catch (Exception e){
                        Toast.makeText(v.getContext(), "btOK "+e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    // Posting after the follow-up ends the nested loop, even when the follow-up
                    // threw and was reported as a toast.
                    hAviso.sendMessage(hAviso.obtainMessage());
                }
            });

            customDialog.show();

            try {
                Looper.loop(); //loop in main thread
            } catch(RuntimeException e2) {}

        }catch (Exception e){
            Toast.makeText(FrmComm.this, "AvisoVolver() "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses a trimmed integer and returns 0 for anything unparsable. Commas become dots first, so
     * "8,5" turns into "8.5", which is not an integer and also gives 0, while a port stored as
     * "21" gives 21.
     */
    private int StringToInteger(String value){
        int Retorno=0;
        try {
            Retorno = Integer.parseInt(value.trim().replace(",", "."));
        } catch (NumberFormatException e) { }
        return Retorno;
    }

    private void BorraFichCLI() {
        // Deletes every plain file in pListFotosCli, the listing TestFotosCli built, after
        // EnviaFotosCli reports success.
        for (int inx = 0; inx < pListFotosCli.length; inx++) {
            if (pListFotosCli[inx].isFile()) {
                String ruta = pListFotosCli[inx].getAbsolutePath();
                File file = new File(ruta);
                file.delete();
            }
        }
    }

    private boolean TestFotosCli() {
        // True when external storage is mounted and the client album holds a file whose name
        // starts with NEWCLI. As a side effect pListFotosCli keeps the whole album listing, and
        // EnviaFotosCli uploads all of it, not only the NEWCLI files.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AlbumStorageDirFactory mAlbumStorageDirFactory = null;
            // FroyoAlbumDirFactory serves API 8 and above, and the base factory older systems.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
            } else {
                mAlbumStorageDirFactory = new BaseAlbumDirFactory();
            }
            File albumF = mAlbumStorageDirFactory.getAlbumStorageDir(getString(R.string.album_cli));
            if (albumF != null) {
                File AF = new File(albumF.getAbsolutePath());
                pListFotosCli = AF.listFiles();
                if (pListFotosCli != null) {
                    for (int inx = 0; inx < pListFotosCli.length; inx++) {
                        if (pListFotosCli[inx].isFile()) {
                            String fich = pListFotosCli[inx].getName();
                            if (fich != null) {
                                String cCli = fich.substring(0, 6);
                                if (cCli.equals("NEWCLI")) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }
        return false;
    }

    private boolean TestFotosFirma() {
        // True when the signature folder from MdShared.RutaFirmas holds at least one plain file.
        // pListFirmas keeps the listing for EnviaFirma and BorraFirma.
        pListFirmas = new File(MdShared.RutaFirmas(this)).listFiles();

        if (pListFirmas != null) {
            for (int inx = 0; inx < pListFirmas.length; inx++) {
                if (pListFirmas[inx].isFile()) {
                    String fich = pListFirmas[inx].getName();

                    if (fich != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void BorraFirma() {
        // Deletes every plain file in pListFirmas after EnviaFirma succeeds.
        for (int inx = 0; inx < pListFirmas.length; inx++) {
            if (pListFirmas[inx].isFile()) {
                String ruta = pListFirmas[inx].getAbsolutePath();
                File file = new File(ruta);
                file.delete();
            }
        }
    }

    private boolean TestAbiertos() {
        // Scans every PedidosCab row and returns true if any has fcFacPenTRZ equal to 1. A query
        // error also returns true, after a blocking AvisoYN, and ConvertirBDTXT treats that as
        // open documents.
        boolean lRET = false;
        Cursor c;
        try {
            String sql = "SELECT fcFacPenTRZ FROM PedidosCab";

            c = db.rawQuery(sql, null);
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    if (c.getString(0).trim().equals("1")) {
                        lRET = true;
                    }
                    c.moveToNext();
                }
            }
            c.close();
        } catch (Exception e) {
            lRET = true;
            AvisoYN("ERROR (Testeando Abiertos)", e.getMessage(), this);
        }
        return lRET;
    }

    private boolean AcumDifeTRZ(String cFli) {
        Cursor R;
        Cursor Cp;
        // Checks that each traceable line's quantity equals the sum of its lot rows. cFli "1"
        // checks TrasLin against TrasLinTRZ, and in reloads-only mode only transfers marked in
        // iOKRecargas. cFli "2" checks ReguLin against ReguLinTRZ. Only lines whose article has
        // fcArtTrz = 1 are checked, lot rows with a blank lot are ignored, and any mismatch or
        // exception returns true.
        boolean lError = false;
        float nSuma = 0;
        String sql;
        String sql2;
        float CanLin;
        float CanLinTrz;
        String cLote;

        int inXY = 0;

        piRecaERR = 0;

        if (cFli.trim().equals("1")) {
            if (plSOLORECA) {
                try {
                    // The join with Articulos on code and presentation leaves out lines whose
                    // article is missing, and supplies fcArtTrz in column 7.
                    sql = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm, fiTralNum,fcArtTrz FROM TrasLin A, Articulos B " +
                            "WHERE A.fcTralArti = B.fcArtCodigo AND A.fiTralPress = B.fiArtPrese";

                    R = db.rawQuery(sql, null);
                    if (R.moveToFirst()) {
                        while (!R.isAfterLast()) {
                            inXY = R.getInt(6);
                            if (iOKRecargas[inXY] == 1) {
                                if (R.getString(7).trim().equals("1")) {
                                    sql2 = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = ? " +
                                            "AND fiArtTRZPres = " + String.format(Locale.getDefault(), "%03d", R.getInt(1));
                                    Cp = db.rawQuery(sql2, new String[]{String.valueOf(R.getString(0))});
                                    String cSeriado = "";
                                    if (Cp.moveToFirst()) {
                                        while (!Cp.isAfterLast()) {
                                            cSeriado = Cp.getString(0);
                                            Cp.moveToNext();
                                        }
                                    }
                                    Cp.close();
                                    cSeriado = cSeriado.trim();
                                    if (cSeriado.equals("")) {
                                    } //NO seriado
                                    else {
                                    }//SI seriado
                                    // Quantities are compared as floats with exact equality. A
                                    // line of 10 with lots of 4 and 6 passes, and a row of 3 with
                                    // a blank lot adds nothing.
                                    CanLin = R.getFloat(2);
                                    int inxLin = R.getInt(4);
                                    // Lot rows belong to the same transfer (fiTrzlCod) and line
                                    // (fiTrzlLin). The line is formatted with three digits, such
                                    // as 007, which SQL reads as the number 7.
                                    sql2 = "SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab  FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", inXY) +
                                            " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%03d", inxLin);

                                    Cp = db.rawQuery(sql2, null);
                                    CanLinTrz = 0;
                                    if (Cp.moveToFirst()) {
                                        while (!Cp.isAfterLast()) {
                                            cLote = Cp.getString(5).trim();
                                            if (!cLote.equals("")) {
                                                nSuma = Cp.getFloat(4);
                                                CanLinTrz = CanLinTrz + nSuma;
                                            }
                                            Cp.moveToNext();
                                        }
                                    }
                                    Cp.close();
                                    if (CanLinTrz != CanLin) {
                                        // Only the last unbalanced transfer number survives in
                                        // piRecaERR, and it is the number the RECARGA message
                                        // shows.
                                        piRecaERR = inXY;
                                        lError = true;
                                    }

                                }
                            }
                            R.moveToNext();
                        }
                    }
                    R.close();
                } catch (Exception e) {
                    lError=true;
                    AvisoYN("ERROR (Testeando TRZ)", e.getMessage(), this);
                }
            } else {
                // Same check without the iOKRecargas filter, so every transfer line with a
                // traceable article is covered.
                try {
                    sql = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm, fiTralNum,fcArtTrz FROM TrasLin A, Articulos B " +
                            "WHERE A.fcTralArti = B.fcArtCodigo AND A.fiTralPress = B.fiArtPrese";

                    R = db.rawQuery(sql, null);
                    if (R.moveToFirst()) {
                        while (!R.isAfterLast()) {
                            inXY = R.getInt(6);

                            if (R.getString(7).trim().equals("1")) {
                                sql2 = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = ? " +
                                        "AND fiArtTRZPres = " + String.format(Locale.getDefault(), "%03d", R.getInt(1));
                                Cp = db.rawQuery(sql2, new String[]{String.valueOf(R.getString(0))});
                                String cSeriado = "";
                                if (Cp.moveToFirst()) {
                                    while (!Cp.isAfterLast()) {
                                        cSeriado = Cp.getString(0);
                                        Cp.moveToNext();
                                    }
                                }
                                Cp.close();
                                cSeriado = cSeriado.trim();
                                if (cSeriado.equals("")) {
                                } //NO seriado
                                else {
                                }//SI seriado
                                CanLin = R.getFloat(2);
                                int inxLin = R.getInt(4);
                                sql2 = "SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab  FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", inXY) +
                                        " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%03d", inxLin);

                                Cp = db.rawQuery(sql2, null);
                                CanLinTrz = 0;
                                if (Cp.moveToFirst()) {
                                    while (!Cp.isAfterLast()) {
                                        cLote = Cp.getString(5).trim();
                                        if (!cLote.equals("")) {
                                            nSuma = Cp.getFloat(4);
                                            CanLinTrz = CanLinTrz + nSuma;
                                        }
                                        Cp.moveToNext();
                                    }
                                }
                                Cp.close();
                                if (CanLinTrz != CanLin) {
                                    piRecaERR = inXY;
                                    lError = true;
                                }

                            }
                            R.moveToNext();
                        }
                    }
                    R.close();
                } catch (Exception e) {
                    lError=true;
                    AvisoYN("ERROR (Testeando TRZ)", e.getMessage(), this);
                }
            }
        }
        if (cFli.trim().equals("2")) {
            // REGULINTRZ
            try {
                // Adjustments follow the same rule, but piRecaERR is not set here, so the message
                // names only the section.
                sql = "SELECT fcReguArti, fiReguPress, fdReguCan, fdReguUnd, fiReguLin, fdReguCANCsm, fiReguNum,fcArtTrz FROM ReguLin A, Articulos B " +
                        "WHERE A.fcReguArti = B.fcArtCodigo AND A.fiReguPress = B.fiArtPrese";
                R = db.rawQuery(sql, null);
                if (R.moveToFirst()) {
                    while (!R.isAfterLast()) {
                        if (R.getString(7).trim().equals("1")) {
                            sql2 = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = ? " +
                                    "AND fiArtTRZPres = " + String.format(Locale.getDefault(), "%03d", R.getInt(1));
                            Cp = db.rawQuery(sql2, new String[]{String.valueOf(R.getString(0))});
                            String cSeriado = "";
                            if (Cp.moveToFirst()) {
                                while (!Cp.isAfterLast()) {
                                    cSeriado = Cp.getString(0);
                                    Cp.moveToNext();
                                }
                            }
                            Cp.close();
                            cSeriado = cSeriado.trim();
                            if (cSeriado.equals("")) {
                            } //NO seriado
                            else {
                            }//SI seriado
                            CanLin = R.getFloat(2);
                            int inxLin = R.getInt(4);
                            // The lot rows are selected by the adjustment's number and line, as for transfers.
                            sql2 = "SELECT fiTrzuLin, fiTrzuNum, fdTrzuUnd, fdTrzuSinMulti, fdTrzuCan, fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab  FROM ReguLinTRZ WHERE ReguLinTRZ.fiTrzuCod = " + String.format(Locale.getDefault(), "%d", R.getInt(6)) +
                                    " AND ReguLinTRZ.fiTrzuLin = " + String.format(Locale.getDefault(), "%03d", inxLin);

                            Cp = db.rawQuery(sql2, null);
                            CanLinTrz = 0;
                            if (Cp.moveToFirst()) {
                                while (!Cp.isAfterLast()) {
                                    cLote = Cp.getString(5).trim();
                                    if (!cLote.equals("")) {
                                        nSuma = Cp.getFloat(4);
                                        CanLinTrz = CanLinTrz + nSuma;
                                    }
                                    Cp.moveToNext();
                                }
                            }
                            Cp.close();
                            if (CanLinTrz != CanLin) {
                                lError = true;
                            }

                        }
                        R.moveToNext();
                    }
                }
                R.close();
            } catch (Exception e) {
                lError = true;
                AvisoYN("ERROR (Testeando TRZ)", e.getMessage(), this);
            }
            // FIN REGULINTRZ
        }
        return lError;
    }

    private void CopiarAlmacenes() {
        // Makes sure ALMACENII and ALMACENIITRZ exist, empties them and fills them with copies of
        // ALMACEN and ALMACENTRZ. INSERT ... SELECT * copies by position, so the column lists here
        // must match the source tables in count and order. It is skipped unless the version in
        // MdShared.cshVersion, read as a float, passes the 2.8 comparison.
        float cVerCsh = 0;

        cVerCsh = Float.valueOf(MdShared.cshVersion);
        if (cVerCsh >= 2.8) {
            if (db != null) {
                // The connection is closed and myBDAdapter cleared so AbrirBD builds a new one,
                // and the new handle replaces db for every later query.
                db.close();
                myBDAdapter.close();
                myBDAdapter = null;
            }
            if (AbrirBD()) {
                String sql = "CREATE TABLE IF NOT EXISTS ALMACENII " +
                        "( fiAlmII_Ind INT, " +
                        "fcAlmIICod  NVARCHAR (15), " +
                        "fiAlmIIPres INT," +
                        "fcAlmIIDOS  NVARCHAR (1)," +
                        "fdAlmIICan  FLOAT," +
                        "fdAlmIIUni  FLOAT);";

                db.execSQL(sql);

                sql = "CREATE TABLE IF NOT EXISTS ALMACENIITRZ " +
                        "(fiTRZII_Ind INT," +
                        "fcTRZIICodigo NVARCHAR (15)," +
                        "fiTRZIIPres  INT," +
                        "fcTRZIILote NVARCHAR (20)," +
                        "fcTRZIIFecCad NVARCHAR (10)," +
                        "fcTRZIIFecCon NVARCHAR (10)," +
                        "fcTRZIIFecEnv NVARCHAR (10)," +
                        "fcTRZIIFecFab NVARCHAR (10)," +
                        "fcTRZIIOtros  NVARCHAR (20)," +
                        "fdTRZIIUnd  FLOAT," +
                        "fdTRZIISinMulti FLOAT, " +
                        "fdTRZIICanti FLOAT," +
                        "fcTRZIILoteInt  NVARCHAR (1)," +
                        "fcTRZIIFecAlta  NVARCHAR (10)" +
                        ");";
                db.execSQL(sql);


                db.execSQL("DELETE FROM AlmacenII");
                db.execSQL("DELETE FROM AlmacenIITRZ");

                db.execSQL("INSERT INTO ALMACENII SELECT * FROM ALMACEN");
                db.execSQL("INSERT INTO ALMACENIITRZ SELECT * FROM ALMACENTRZ");

            }
        }
    }

    private boolean testeaFecha() {
        // Groups invoice and delivery-note headers (fcDocDoc trimmed to Factura or Albaran) by
        // date, so getCount is the number of distinct dates. Headers on two different dates give
        // true, and one date or none gives false, as do a missing database or an error.
        boolean lSENDFEC = true;
        Cursor cFEC;
        boolean lRET = false;
        try {
            if (db != null) {
                String sql = "SELECT COUNT (fcFecha) FROM PEDIDOSCAB " +
                        "WHERE (TRIM(fcDocDoc) = 'Factura' OR TRIM(fcDocDoc) = 'Albaran') " +
                        " GROUP BY fcFecha";

                cFEC = db.rawQuery(sql, null);
                if (cFEC.moveToFirst()) {
                    int nCont = cFEC.getCount();
                    lSENDFEC = cFEC.getCount() > 1;
                } else {
                    lSENDFEC = false;
                }
                cFEC.close();
            } else {
                lSENDFEC = false;
            }
            lRET = lSENDFEC;

        } catch (Exception E) {
            Toast.makeText(FrmComm.this, "testeaFecha() " + E.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lRET;
    }

    //--------------------------MENSAJE CHULO------------------------------
    public void AvisoChulo(String TituloTXT, String Mensaje1TXT, String Mensaje2TXT) {
        // Non-blocking warning in the red dialogo_aviso_rojo layout. Unlike AvisoVOLVER it returns
        // at once, and its dialog is kept in customDialog2 so the automatic paths can dismiss it.
        TextView Mensaje1;
        TextView titulo;
        LinearLayout BotonesYN;
        LinearLayout Botones;
        Button btSI;

        // Crea un dialog a partir del layout personalizado
        customDialog2 = new Dialog(FrmComm.this, R.style.Theme_Dialog_Translucent);
        customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog2.setCancelable(false);//para bloquear el boton BACK del dialog
        customDialog2.setContentView(R.layout.dialogo_aviso_rojo);

        titulo = customDialog2.findViewById(R.id.tvTitulo);
        Mensaje1 = customDialog2.findViewById(R.id.tvMsj1);

        titulo.setText(TituloTXT);
        Mensaje1.setText(Mensaje1TXT);

        BotonesYN = customDialog2.findViewById(R.id.lyBtYN);
        Botones = customDialog2.findViewById(R.id.lyBtAcep);
        Mensaje1.setText(Mensaje1TXT);
        BotonesYN.setVisibility(View.GONE);
        Botones.setVisibility(View.VISIBLE);

        // Define la accion para el boton Aceptar del custom dialog
        btSI = customDialog2.findViewById(R.id.btAceptar);
        btSI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog2.dismiss();
            }
        });
        customDialog2.show();
    }

    /**
     * Writes a dated copy of the generated file to MiBaseDeDatos/CopiasWork right after
     * generation, with the same ten-copy rotation as the sent copies. A failure shows a notice,
     * and generation goes on.
     */
    private void crearcopiasWork(){
        File file;
        try {
            file = new File(this.getExternalFilesDir(null) + "/MiBaseDeDatos/CopiasWork/");
            if (!file.exists()) {
                file.mkdirs();
            }
            COPIAEnviadoII(file);
        } catch (Exception e) {
            AvisoVOLVER("", "ERROR: No puedo crear Copia.", "", "");
        }
    }

    /**
     * Runs the same follow-ups as AvisoVOLVER's Accept button without showing anything, for the
     * automatic send. Here BORRADO only deletes the PDFs, because the caller ends the screen
     * itself.
     */
    private void AccionEnvAuto(String cFli) {
        try {
            if (cFli.trim().equals("EXIT")) {
                try {
                    if (ExisteBD()) {
                        CopiarAlmacenes();
                    }
                } catch (Exception e) {
                    Salida();
                }
                Salida();
            } else if (cFli.trim().equals("1**")) {
                BorraFichPDA();
                BorraFichPDF();
            } else if (cFli.trim().equals("2**")) {
                TestAccion();
            } else if (cFli.trim().equals(("GENERADO"))) {
                lblAccion.setText("ENVIAR FICHERO A PC");
                lblMensa.setText("(Fichero generado pendiente de envio)");
                chkIP.setVisibility(View.VISIBLE);
                piAccion = 4;
            } else if (cFli.trim().equals(("BORRADO"))) {
                BorraFichPDF();
            } else if (cFli.trim().equals(("BORRCLI"))) {
                Salida();
            }
        } catch (Exception e) {
            Toast.makeText(FrmComm.this, "btOK " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // mGoogleSignInClient must be set before this is called. The result comes back to
        // onActivityResult with request code RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }
	/**
	 * Every FTP task reconfigures and shows dialog in its onPreExecute, so only one transfer's
	 * progress is on screen at a time. dialog2 belongs to the Drive upload.
	 */
	ProgressDialog dialog,dialog2;

	/**
	 * FTP host, port and credentials, refreshed from FrmStart in onCreate and again by each
	 * ExisteBD call.
	 */
	private String pcHttp, pcPuerto, pcUser, pcPass,pcHttpEX,pcPuertoExt;
	/**
	 * Listings filled by TestFotosFirma and TestFotosCli. The upload tasks and the delete helpers
	 * iterate them and expect them to be set.
	 */
	private File[] pListFirmas,pListFotosCli;
	
private void subirarchivo() {

	// Uploads the generated copy to Google Drive as the copy number followed by the file name. It
	// first deletes any Drive file that already has that name, then uploads the local file from
	// MdShared.RutaBD as text/plain. On success it saves the counter, and in every outcome it
	// deletes the local file and ends the screen. It makes network calls, so Hilo3 runs it off the
	// main thread.
	try {
		// With piUltimaCopia at 3, the copy is named 4 followed by pcNomFicCop, and 4 is the value
		// saved as copiaSrv.
		int i= (piUltimaCopia) + 1;
		String a=i + pcNomFicCop;

		retrieveAllFiles(googleDriveService,a);
		i= (piUltimaCopia) + 1;
		com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
		body.setName(i+pcNomFicCop);

		java.io.File fileContent = new java.io.File(MdShared.RutaBD(FrmComm.this)+pcNomFicCop);

		FileContent mediaContent = new FileContent("text/plain", fileContent);
		com.google.api.services.drive.model.File file = googleDriveService.files().create(body, mediaContent)
				.setFields("id")
				.execute();
		
		dialog2.dismiss();
		prefe.edit().putInt("copiaSrv", i).commit();
		fEnvio.delete();
		FrmComm.this.finish();

	} catch (IOException e) {
		fEnvio.delete();
		FrmComm.this.finish();
		e.printStackTrace();
	}
}

	@Override
	public void processFinish() {
		// Success callback of WSEnviaFichero. It saves the number just used, piUltimaCopia + 1, as
		// copiaSrv, removes the temporary file and ends the screen. The next leeParametros turns a
		// stored 10 back into 0.
		int i= (piUltimaCopia) + 1;
		prefe.edit().putInt("copiaSrv", i).commit();
		//Eliminar fichero temporal
		fEnvio.delete();
		FrmComm.this.finish();
	}  

	@Override
	public void processFinishError(String cError) {
		// The copy is not counted; the temporary file goes, as after a failed Drive upload.
		Toast.makeText(this, cError, Toast.LENGTH_LONG).show();
		fEnvio.delete();
		FrmComm.this.finish();
	}
	
	private void Segundo(){
	}
	
/**
 * Background wrapper for subirarchivo. Its pre and post steps are empty, so subirarchivo itself
 * closes the progress dialog and ends the screen.
 */
private class Hilo3 extends AsyncTask<String, Integer, Integer> {
		
		@Override
		protected void onPreExecute() {
		}
		

		@Override
		protected Integer doInBackground(String... arg0) {
			subirarchivo();
			
			return null;
		}


		@Override
		protected void onPostExecute(Integer result) {
			
		}

}

private void retrieveAllFiles(Drive image, String nombreficher) throws IOException {

	// Pages through the Drive file list and deletes each file named nombreficher. Each page's
	// token is set on the request before the loop test; a failed page clears the token, which
	// stops the loop, and any other exception ends the screen.
	try{
	List<com.google.api.services.drive.model.File> result1 = new ArrayList<com.google.api.services.drive.model.File>();
	Drive.Files.List request = image.files().list();

	do {
		try {
			FileList files = request.execute();

			result1.addAll(files.getFiles());
			request.setPageToken(files.getNextPageToken());

			for (com.google.api.services.drive.model.File file1 : result1) {
				System.out.printf("%s (%s)\n", file1.getName(), file1.getId());
				if (nombreficher.trim().equals(file1.getName().trim())){
					String idarch = file1.getId();
					image.files().delete(idarch).execute();
				}
			}
		} catch (IOException e) {
			System.out.println("An error occurred: " + e);
			request.setPageToken(null);
		}
	} while (request.getPageToken() != null &&
			request.getPageToken().length() > 0);
	} catch (Exception e) {
		FrmComm.this.finish();
	}
}

/**
 * Uploads the files listed by TestFotosCli to the FTP working directory under their own names. It
 * reports through AvisoVOLVER with the BORRCLI follow-up, which leaves the screen whatever the
 * outcome.
 */
private class EnviaFotosCli extends AsyncTask<String, Float, Integer> {
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Enviando....");
			dialog.setTitle("Progreso");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.setProgress(0);
			dialog.setMax(100);
			dialog.show();
			piERROR_CODE = 0; 			
		}
		

		@Override
		protected Integer doInBackground(String... arg0) {
			
			FTPClient cliente = new FTPClient();
			InputStream lIFile = null;
			try {
				// The address checkbox picks the external host and port or the internal ones, and
				// StringToInteger turns an unreadable port into 0.
				int iSalFTP =0;
				//Conexion con la direccion del servidor
				if(chkIP.isChecked()){
					iSalFTP = StringToInteger(pcPuertoExt.trim());
					cliente.connect(InetAddress.getByName(pcHttpEX.trim()),iSalFTP);
				}else{
					iSalFTP = StringToInteger(pcPuerto.trim());
					cliente.connect(InetAddress.getByName(pcHttp.trim()), iSalFTP);
				}
				//Si se requiere loggeo enviar usuario y password.
				cliente.login(pcUser, pcPass);
				// Reply 530 after login means the credentials were rejected. The flag makes
				// onPostExecute show the user and password message instead of any other.
				if(cliente.getReplyCode()==530){
					plErrloggin = true;
				}

				cliente.changeWorkingDirectory(""); 

				cliente.setFileType(FTP.BINARY_FILE_TYPE); //Establecer tipo stream
				// Transfers go ahead only when the last reply, the one to setting binary type, is
				// a positive completion containing 200. Otherwise the result is error 1.
				if(!FTPReply.isPositiveCompletion(cliente.getReplyCode()) || !cliente.getReplyString().contains("200"))
				{
					piERROR_CODE = 1; //FTP no contesta
				}
				else{ 
					cliente.enterLocalPassiveMode(); //Entrar en modo pasivo
					cliente.setFileType(FTP.BINARY_FILE_TYPE); //Establecer tipo stream
					for (int i = 0; i < pListFotosCli.length; i++) {
						if(pListFotosCli[i].isFile()){
							String nombreFichero=pListFotosCli[i].getName();
					  		lIFile = new FileInputStream(pListFotosCli[i]);
							// storeFileStream opens the data transfer. The stream must be closed
							// and completePendingCommand called before the next file, and that
							// call confirms whether the server stored it.
							OutputStream lOutFile = cliente.storeFileStream(nombreFichero);
							
							byte[] data = new byte[4096];
							int count;
							long total = 0;
							while ((count = lIFile.read(data)) != -1) {
								total += count;
								// Progress is a percentage of the current file, so 4096 of 8192
								// bytes shows 50.
								publishCLProgress((int)((float)(total * 100) / pListFotosCli[i].length()));
		
								lOutFile.write(data, 0, count);
							}
							
							lIFile.close();
							lOutFile.close();
							// A file the server does not confirm sets code 999. plOkEnviado ends
							// with the last file's outcome.
							if(cliente.completePendingCommand()){
								publishCLProgress(0);
								plOkEnviado = true;
							}else{
								plOkEnviado = false;
								piERROR_CODE = 999;
							}
						}
					}
						
					cliente.logout();
					cliente.disconnect();
						
				}
			}catch(SocketException e){
				pcMenERR = e.getMessage();
				Log.e("Citizen Cam FTP",e.getStackTrace().toString());
				piERROR_CODE = 4;
			} catch (UnknownHostException e) {
				pcMenERR = e.getMessage();
				Log.e("Citizen Cam FTP", e.getStackTrace().toString());
				piERROR_CODE = 5;
	        } catch (IOException e) {
	        	 pcMenERR = e.getMessage();
	            Log.e("Citizen Cam FTP", e.getStackTrace().toString());
	            piERROR_CODE = 6;
	        }catch(Exception e)
			{
				pcMenERR = e.getMessage();
				e.printStackTrace();
				piERROR_CODE = 7;
			}
			finally
			{
				// Closes the last input stream and the connection even when an exception skipped
				// logout.
				try { if (lIFile != null) lIFile.close(); } catch (IOException e) { }
				try { if (cliente.isConnected()) cliente.disconnect(); } catch (IOException e) { }
			}
			return null;
		}
		
		
		private void publishCLProgress(int i) {
			dialog.setProgress(i);
		}


		/**
		 * Turns piERROR_CODE into a message, and a login failure overrides it. With no error the
		 * photos are deleted only when plOkEnviado is true.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();
			String lcMensError = "";
			switch(piERROR_CODE){
			case 1:
				lcMensError = "FTP no contesta!";break;
			case 2:
				lcMensError = "Fichero no existe en dispositivo!";break;
			case 3:
				lcMensError = "SD no disponible!";break;
			case 4:
				lcMensError = "Socket Exception!";break;
			case 5:
				lcMensError = "UnknownHostException!";break;
			case 6:
				lcMensError = "IO Exception!";break;
			case 7:
				lcMensError = "Trace Exception!";break;
			case 999:
				lcMensError = "Actualizacion pendiente en servidor";break;
			}	
			if (plErrloggin)
				lcMensError = "Error Usuario/Contraseña";
			
			if(lcMensError.trim()==""){				
				if(!plOkEnviado){
					lcMensError = "ERROR en envio de fotos";
				}else{
					BorraFichCLI();
					lcMensError = "Fotos enviados CORRECTAMENTE";
				}
			}
			
			//Mostrar aviso con el resultado
			AvisoVOLVER("Envio de fichero.", lcMensError, "","BORRCLI");			
		}
	}
/**
 * Same FTP upload as EnviaFotosCli, applied to pListFirmas. On success BorraFirma deletes the
 * signatures that were sent.
 */
private class EnviaFirma extends AsyncTask<String, Float, Integer> {
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Enviando....");
			dialog.setTitle("Progreso");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.setProgress(0);
			dialog.setMax(100);
			dialog.show();
			piERROR_CODE = 0; 			
		}
		

		@Override
		protected Integer doInBackground(String... arg0) {
			
			try {
				FTPClient cliente = new FTPClient();
				int iSalFTP =0;
				//Conexion con la direccion del servidor
				if(chkIP.isChecked()){
					iSalFTP = StringToInteger(pcPuertoExt.trim());
					cliente.connect(InetAddress.getByName(pcHttpEX.trim()),iSalFTP);
				}else{
					iSalFTP = StringToInteger(pcPuerto.trim());
					cliente.connect(InetAddress.getByName(pcHttp.trim()), iSalFTP);
				}
				//Si se requiere loggeo enviar usuario y password.
				cliente.login(pcUser, pcPass);
				
				if(cliente.getReplyCode()==530){
					plErrloggin = true;
				}
				cliente.changeWorkingDirectory(""); 
				
				cliente.setFileType(FTP.BINARY_FILE_TYPE); //Establecer tipo stream
				if(!FTPReply.isPositiveCompletion(cliente.getReplyCode()) || !cliente.getReplyString().contains("200"))
				{
					piERROR_CODE = 1; //FTP no contesta
				}
				else{ 
					cliente.enterLocalPassiveMode(); //Entrar en modo pasivo
					cliente.setFileType(FTP.BINARY_FILE_TYPE); //Establecer tipo stream
					for (int i = 0; i < pListFirmas.length; i++) {
						if(pListFirmas[i].isFile()){
							String nombreFichero=pListFirmas[i].getName();
					  		InputStream lIFile = new FileInputStream(pListFirmas[i]);
							OutputStream lOutFile = cliente.storeFileStream(nombreFichero);
							
							byte[] data = new byte[4096];
							int count;
							long total = 0;
							while ((count = lIFile.read(data)) != -1) {
								total += count;
								publishCLProgress((int)((float)(total * 100) / pListFirmas[i].length()));
		
								lOutFile.write(data, 0, count);
							}
							
							lIFile.close();
							lOutFile.close();
							if(cliente.completePendingCommand()){
								publishCLProgress(0);
								plOkEnviado = true;
							}else{
								plOkEnviado = false;
								piERROR_CODE = 999;
							}
						}
					}
						
					cliente.logout();
					cliente.disconnect();
						
				}
			}catch(SocketException e){
				pcMenERR = e.getMessage();
				Log.e("Citizen Cam FTP",e.getStackTrace().toString());
				piERROR_CODE = 4;
			} catch (UnknownHostException e) {
				pcMenERR = e.getMessage();
				Log.e("Citizen Cam FTP", e.getStackTrace().toString());
				piERROR_CODE = 5;
	        } catch (IOException e) {
	        	 pcMenERR = e.getMessage();
	            Log.e("Citizen Cam FTP", e.getStackTrace().toString());
	            piERROR_CODE = 6;
	        }catch(Exception e)
			{
				pcMenERR = e.getMessage();
				e.printStackTrace();
				piERROR_CODE = 7;
			}
			return null;
		}
		
		
		private void publishCLProgress(int i) {
			dialog.setProgress(i);
		}


		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();
			String lcMensError = "";
			switch(piERROR_CODE){
			case 1:
				lcMensError = "FTP no contesta!";break;
			case 2:
				lcMensError = "Fichero no existe en dispositivo!";break;
			case 3:
				lcMensError = "SD no disponible!";break;
			case 4:
				lcMensError = "Socket Exception!";break;
			case 5:
				lcMensError = "UnknownHostException!";break;
			case 6:
				lcMensError = "IO Exception!";break;
			case 7:
				lcMensError = "Trace Exception!";break;
			case 999:
				lcMensError = "Actualizacion pendiente en servidor";break;
			}	
			if (plErrloggin)
				lcMensError = "Error Usuario/Contraseña";
			
			if(lcMensError.trim()==""){				
				if(!plOkEnviado){
					lcMensError = "ERROR en envio de fotos";
				}else{
					BorraFirma();
					lcMensError = "Fotos enviados CORRECTAMENTE";
				}
			}
			
			//Mostrar aviso con el resultado
			AvisoVOLVER("Envio de fichero.", lcMensError, "","BORRCLI");			
		}
	}
	
	/**
	 * FTP backup variant. It works in /CopiasAndroid, creating the folder when missing, uploads
	 * pcFichEnvioPDA, renames it to the numbered Copia ACXREC name and saves the counter.
	 * onPostExecute only closes the dialog and resets the latch.
	 */
	private class EnviaFichero2 extends AsyncTask<String, Float, Integer> {
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Enviando....");
			dialog.setTitle("Progreso");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.setProgress(0);
			dialog.setMax(100);
			dialog.show();
			piERROR_CODE = 0; 			
		}

		@Override
		protected Integer doInBackground(String... arg0) {

			try {
				FTPClient cliente = new FTPClient();
				int iSalFTP =0;
				//Conexion con la direccion del servidor

				chkIP.setChecked(false);

				// The checkbox was unchecked just before, so this copy always goes to the internal
				// host and port.
				if(chkIP.isChecked()){
					iSalFTP = StringToInteger(pcPuertoExt.trim());
					cliente.connect(InetAddress.getByName(pcHttpEX.trim()),iSalFTP);
				}else{
					iSalFTP = StringToInteger(pcPuerto.trim());
					cliente.connect(InetAddress.getByName(pcHttp.trim()), iSalFTP);
				}
				//Si se requiere loggeo enviar usuario y password.
				cliente.login(pcUser, pcPass);
				if(cliente.getReplyCode()==530){
					plErrloggin = true;
				}


				FTPFile[] ficherosFTPRemotos=cliente.listFiles();
				boolean dirncrear =false;
				for (int i = 0; i < ficherosFTPRemotos.length; i++) {
					// The folder is created only when the root listing has no entry named
					// CopiasAndroid.
					if(ficherosFTPRemotos[i].getName().trim().equals("CopiasAndroid")){
						dirncrear =true;
					}

				}
				if (!dirncrear){
					cliente.makeDirectory("/CopiasAndroid");
				}
				cliente.changeWorkingDirectory("/CopiasAndroid/");

				cliente.setFileType(FTP.BINARY_FILE_TYPE); //Establecer tipo stream
				if(!FTPReply.isPositiveCompletion(cliente.getReplyCode()) || !cliente.getReplyString().contains("200"))
				{
					piERROR_CODE = 1; //FTP no contesta
				}
				else{
					boolean lbSDEncendida = true;
					if (plSD) {
						lbSDEncendida = false;
						boolean sDisponible = true;
						String estado = Environment.getExternalStorageState();
						if (!estado.equals(Environment.MEDIA_MOUNTED)) {
							sDisponible = false;
							if (estado.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
								sDisponible = false;
							}
							lbSDEncendida = ((sDisponible) ? true : false);
						} else
							lbSDEncendida = true;
					}
					if (lbSDEncendida & lbSDEncendida) {
						boolean lbExistentFile = false;
						cliente.enterLocalPassiveMode(); //Entrar en modo pasivo
						cliente.setFileType(FTP.BINARY_FILE_TYPE); //Establecer tipo stream
						//Control Carpeta MiBaseDeDatos en memoria externa de la tablet - Prepara el Array de File para leer el contenido de la carpeta.
						String lcRutaCarpetaSalida = FrmComm.this.getExternalFilesDir(null) + "/MiBaseDeDatos/";
						File[] ListFicheros = new File(lcRutaCarpetaSalida).listFiles();
						//Comprueba que el fich. existe en la ruta de salida
						int lFicheroSalida = 0;
						for (int i = 0; i < ListFicheros.length; i++) {
							String lcFichLista = ListFicheros[i].getAbsolutePath();
							String lcFichEnvio = fEnvio.getAbsolutePath();
							if(lcFichLista.trim().equals(lcFichEnvio.trim())){
								lbExistentFile = true;
								lFicheroSalida = i;
							}
						}
						if (lbExistentFile == true && ListFicheros[lFicheroSalida].isFile()) {
							try {

								FTPFile[] files = cliente.listFiles();
								// The copy number is piUltimaCopia + 1. Any server file already
								// named with that number before pcFichActuPC is deleted first, so
								// the rename below can take that name.
								int i= (piUltimaCopia) + 1;
								for(FTPFile file : files) {
									if (file.getName().trim().equals(i+pcFichActuPC.trim())) {
										cliente.deleteFile(i + pcFichActuPC.trim());
									}
								}

								String nombreFichero = pcFichEnvioPDA;
								InputStream lIFile = new FileInputStream(ListFicheros[lFicheroSalida]);
								OutputStream lOutFile = cliente.storeFileStream(nombreFichero);
								byte[] data = new byte[4096];
								int count;
								long total = 0;
								while ((count = lIFile.read(data)) != -1) {
									total += count;
									publishProgress((int)((float)(total * 100) / TOTAL_SIZE));

									lOutFile.write(data, 0, count);
								}



								lIFile.close();
								lOutFile.close();
								if(cliente.completePendingCommand()){
									if(cliente.getReplyCode()==550){
										plOkEnviado = false;
									}
									// After the upload, the Copia TLXREC file gets the numbered
									// Copia ACXREC name. The same number is saved as copiaSrv,
									// with 10 stored as 0.
									String  nuevonombre="CopiaTLXREC" + MdShared.FormaNomFICH(pcShLicencia,pcShEmisor,pcShEmpresa,pcShDelegacion);
									String  nuevonombre1=i +"CopiaACXREC" + MdShared.FormaNomFICH(pcShLicencia,pcShEmisor,pcShEmpresa,pcShDelegacion);
									plOkEnviado=cliente.rename(nuevonombre, nuevonombre1);
									if (i==10){
										i=0;
									}
									prefe.edit().putInt("copiaSrv", i).commit();
								}
							} catch(FileNotFoundException e) {
								piERROR_CODE = 8;
								throw new FileNotFoundException();
							}
						} else
							piERROR_CODE = 2; //Fichero no existe en dispositivo
					} else
						piERROR_CODE = 3; //SD no disponible


					cliente.logout();
					cliente.disconnect();


				}
			}catch(SocketException e){
				plYaAccion = false;
				pcMenERR = e.getMessage();
				Log.e("Citizen Cam FTP",e.getStackTrace().toString());
				piERROR_CODE = 4;
			} catch (UnknownHostException e) {
				plYaAccion = false;
				pcMenERR = e.getMessage();
				Log.e("Citizen Cam FTP", e.getStackTrace().toString());
				piERROR_CODE = 5;
			} catch (IOException e) {
				plYaAccion = false;
				pcMenERR = e.getMessage();
				Log.e("Citizen Cam FTP", e.getStackTrace().toString());
				piERROR_CODE = 6;
			}catch(Exception e)
			{
				plYaAccion = false;
				pcMenERR = e.getMessage();
				e.printStackTrace();
				piERROR_CODE = 7;
			}
			return null;
		}

		private final long TOTAL_SIZE =10;

		private void publishProgress(int i) {
			dialog.setProgress(i);
		}


		/**
		 * Clears the latch and closes the progress dialog without showing a message for any code.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			plYaAccion = false;
			dialog.dismiss();

			switch(piERROR_CODE){
			case 1:break;
			case 2:break;
			case 3:break;
			case 4:break;
			case 5:break;
			case 6:break;
			case 7:break;
			case 8:break;
			}


		}
	}
 	
	/**
	 * Downloads the database file named pcNombreBD from the FTP working directory into
	 * MiBaseDeDatos and deletes it on the server once stored. It reports through AvisoVOLVER with
	 * the EXIT follow-up in every outcome.
	 */
	private class RecibeFichero extends AsyncTask<String, Integer, Integer> {


		@Override
		protected void onPreExecute() {
			dialog.setMessage("Recibiendo....");
			dialog.setTitle("Progreso");
		    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    dialog.setCancelable(false);  
		    dialog.setProgress(0);   
		    dialog.setMax(100);
		    dialog.show();
		    piERROR_CODE=0;
	   }
		
		@Override
		protected Integer doInBackground(String... params) {

			OutputStream out=null;
			FTPClient conn = new FTPClient();
		    try 
			{ 
		    
		      int off=0;
	
		      // Unlike the upload tasks, the host choice comes from plExterna, which the checkbox
		      // listener, leeParametros and the automatic send keep in step with chkIP.
		      if (plExterna)
		      {
			      int PUERTO =StringToInteger(pcPuertoExt.trim());
			      conn.connect(InetAddress.getByName(pcHttpEX.trim()),PUERTO);
		      }
		      else
		      {
			      int PUERTO =StringToInteger(pcPuerto.trim());
			      conn.connect(InetAddress.getByName(pcHttp.trim()),PUERTO);
		      }
		      
		      conn.login(pcUser, pcPass);
		      int reply = conn.getReplyCode();
		      
		      if (reply==530)
		    	  plErrloggin=true;
		      
		      conn.changeWorkingDirectory("");		      
		      conn.setFileType(FTP.BINARY_FILE_TYPE);

		        // Same readiness test as the uploads: the reply to setting binary type must be a
		        // positive completion containing 200.
		        if (FTPReply.isPositiveCompletion(conn.getReplyCode()) && conn.getReplyString().contains("200")) 
				{
						String estadoSD ="";
						boolean disponible = false;
						boolean escribible = false;

						// With plSD the storage must be mounted read-write. Read-only sets
						// disponible but not escribible and still ends in error 3, and without
						// plSD storage is taken as usable.
						if  (plSD)
						{
							// Obtenemos el estado del almacenamiento
							estadoSD =  Environment.getExternalStorageState();

							if  (!estadoSD.equals(Environment.MEDIA_MOUNTED))
							{
									disponible=false;
									escribible=false;
								  	if  (estadoSD.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
								  		disponible=true;
							} else
							{
									disponible=true;
									escribible=true;
							}
						}
						else
						{
							disponible=true;
							escribible=true;
						}

						// Hace falta poder leer y escribir en el almacenamiento
	 		    		if (disponible & escribible)
					    {
		    				conn.enterLocalPassiveMode();
		    				conn.setFileType(FTP.BINARY_FILE_TYPE);

							String pcNombreFichero=pcNombreBD;

						    // Listing the exact name must return one entry that is a file with a
						    // non-zero size. Anything else is error 2, the not-found-on-server
						    // message.
						    FTPFile[] subFiles = conn.listFiles(pcNombreFichero);
						    
        				    int card=subFiles.length;
        				    if (card==1)
        				    {
        				    	if (subFiles[0].isFile())
            					{
            					    long lFileLenght= subFiles[0].getSize();
            					    
									if (lFileLenght==0)
										piERROR_CODE=2;
									else
									{
								  		// Se escribe en la ruta por defecto del aplicativo
							    		File directorio = new File(getExternalFilesDir(null)+ "/MiBaseDeDatos/");
							    					
							    		if (!directorio.exists())
							    		{
							    			System.out.println("creando directorio: MiBaseDeDatos");
							           		directorio.mkdirs();
							    		}

								    	File fEnvio= new File(directorio,pcNombreBD);
																		    	
								    	pcDonde=fEnvio.getAbsolutePath();							
		            					
								    	try
										{
								    		InputStream input=null;
									        input = conn.retrieveFileStream(pcNombreFichero);
							        	    	
   										    File fEnviofich= new File(directorio,pcNombreFichero);
   										    
   											out = new FileOutputStream(fEnviofich);						    			
	
           					                byte data[] = new byte[1024];
           					                long total = 0;
           					             	
           					             	//	Se actualiza el progressBar
		           				             	while ((off = input.read(data)) != -1)
		           				    		{
       										total += off;
       										// Progress uses the size from the listing, so 512 KB
       										// received of a 2048 KB file shows 25.
       										publishProgress((int)((float)(total * 100) / lFileLenght));
       					         			out.write(data, 0, off);         				    			
		           				    		}
       					         			
       					         			input.close();
       					         			input=null;
       					         			out.close();
      					         			out=null;
       					         			
       					         			// The server copy is deleted only once the local file
       					         			// exists. A download that throws leaves the server
       					         			// file in place for another try.
       					         			if (fEnviofich.exists())
       									    {
            	    							plOkRecibido=true;
	            								conn.deleteFile(pcNombreBD);
       									    }
       					         			
								    	}									    	
										catch (FileNotFoundException e)
										{
											piERROR_CODE=8;
											plYaAccion = false;

											 throw new FileNotFoundException();
										}	
									}
            					}
        				    	else
        				    		piERROR_CODE=2;
        				    }
            				else
            					piERROR_CODE=2;
					        
						}
		 		    	else
		 		    		piERROR_CODE=3;

	 		    		conn.logout();
	 		    		conn.disconnect();
				}
				else 
					piERROR_CODE=1;
		}
    	catch (SocketException ex){
    		
		    plYaAccion = false;
    		pcMenERR=ex.getMessage();
    		Log.e("Failed to connect to ftp server", ex.getStackTrace().toString());
    		piERROR_CODE=4;
    
    	}
		catch (UnknownHostException ex)
		{
		    plYaAccion = false;
			pcMenERR=ex.getMessage();
			Log.e("Citizen Cam FTP", ex.getStackTrace().toString());
			piERROR_CODE=5;
		}
		catch (IOException ex)
		{
		    plYaAccion = false;
			pcMenERR=ex.getMessage();
			Log.e("Failed to log to ftp server", ex.getStackTrace().toString());
			piERROR_CODE=6;
		}
		catch (Exception e) 
		{
		    plYaAccion = false;
		    pcMenERR=e.getMessage();
			e.printStackTrace();
			piERROR_CODE=7;
		}
		finally
		{
			try { if (out != null) out.close(); } catch (IOException e) { }
			try { if (conn.isConnected()) conn.disconnect(); } catch (IOException e) { }
		}
			
		   return null;
		   
		}
		
		/**
		 * Runs on the main thread for each publishProgress call made during the download.
		 */
		protected void onProgressUpdate(Integer... progress) 
		{
	         int p = progress[0];
	         dialog.setProgress(p);
	         super.onProgressUpdate(progress);
	    }

		@Override
		protected void onPostExecute(Integer result) 
		{
			String pcMensaje = "";
		    plYaAccion = false;
		    dialog.dismiss();
		    		    
	   	    switch (piERROR_CODE)
	   	    {
			    case 1:
			    	pcMensaje= "FTP no contesta!";
			    	break;
			    
			    case 2:
			    	pcMensaje= "Fichero no encontrado en servidor ftp!";
			    	break;
	   	    
			    case 3:
			    	pcMensaje= "SD no disponible!";
			    	break;
	   	    
			    case 4:
			    	pcMensaje=  pcMenERR;
			    	break;		   
			   
			    case 5:
			    	pcMensaje= pcMenERR;
			    	break;
	    			   
			    case 6:
			    	pcMensaje=  pcMenERR;
			    	break;		   
			   
			    case 7:
			    	pcMensaje= pcMenERR;
			    	break;
			    case 8:
						pcMensaje = "Error comunicaciones!";
						break;
			}

			// The login flag overrides every other message. Codes 4 to 7 show the exception text
			// kept in pcMenERR.
			if (plErrloggin)
    			pcMensaje ="Error Usuario/Contraseña";

			if  (pcMensaje.trim()=="")
			{
				pcMensaje="Archivo " + pcDonde + "--"+ pcNombreBD + " OK Recibido";
				if  (!plOkRecibido)
					pcMensaje="Archivo " + pcNombreBD + " ERROR comunicacion";
				
			}

			// A received database clears the sales semaphore file through MdShared and stores
			// today's date as FECHABD in yyyyMMdd form.
			if (plOkRecibido)
			{
			    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", new Locale("es_ES"));				
			    Date fecha = new Date();

				MdShared.BorrarFicheroSemaforoVentas(FrmStart.cshLicencia,FrmStart.cshEmisor, FrmStart.cshEmpresa,FrmStart.cshDelegacion, mContext);

			    prefe.edit().putString("FECHABD",sdf.format(fecha)).commit();

			   	AvisoVOLVER("Recepcion de datos", "Fichero recibido correctamente.", "","EXIT");
			   	
			}
			else   
				AvisoVOLVER("Error de transmisión", pcMensaje, pcNombreBD,"EXIT");

		  }
		
	}
	
	/**
	 * Uploads the generated file (fEnvio) to the FTP working directory under pcFichEnvioPDA, then
	 * renames it to the ACXREC name and removes server-side database files. The result goes
	 * through AvisoVOLVER with 2**, or in automatic mode straight to TestAccion and result 11.
	 */
	private class EnviaFichero extends AsyncTask<String, Float, Integer> {

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Enviando....");
			dialog.setTitle("Progreso");
		    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    dialog.setCancelable(false);  
		    dialog.setProgress(0);   
		    dialog.setMax(100);
		    dialog.show();
		    piERROR_CODE=0;
	   }
		
		@Override
		protected Integer doInBackground(String... sUrl) {
			FTPClient conn = new FTPClient();
			InputStream input = null;

	    	try
		 	{
                                                                           
		      
		      
		      // The address checkbox picks the external or the internal host and port for the
		      // upload.
		      if (chkIP.isChecked())
		      {
			      int PUERTO =StringToInteger(pcPuertoExt.trim());		      
			      conn.connect(InetAddress.getByName(pcHttpEX.trim()),PUERTO);
		      }
		      else
		      {
			      int PUERTO =StringToInteger(pcPuerto.trim());
			      conn.connect(InetAddress.getByName(pcHttp.trim()),PUERTO);
		      }

		 	      conn.login(pcUser, pcPass);

		 	     int reply = conn.getReplyCode();
		      
		      if (reply==530)
		    	  plErrloggin=true;
		      
			      conn.changeWorkingDirectory("");
			      conn.setFileType(FTP.BINARY_FILE_TYPE);
                                                                           
		        if (FTPReply.isPositiveCompletion(conn.getReplyCode()) && conn.getReplyString().contains("200")) 
				{
						String estadoSD ="";
	 		    		boolean  disponible=false;	
	 		    		boolean  escribible=false;
	 		    		
	 		    		if (plSD)
	 		    		{

		    		    	// Obtenemos el estado del almacenamiento
			    		    estadoSD =  Environment.getExternalStorageState();

	 		    		    if  (!estadoSD.equals(Environment.MEDIA_MOUNTED))
				    		{
	 		    		    	disponible=false;
	 		    		    	escribible=false;
	 		    		    	if  (estadoSD.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
	 		    		    		disponible=true;
				    		}
				    		else
				    		{
				    			disponible=true;   
				    			escribible=true;
				    		}
	 		    		}
	 		    		else
	 		    		{
	 		    			disponible=true;   
	 		    			escribible=true;
	 		    		}

		        		if (disponible & escribible)
						{
		        			conn.enterLocalPassiveMode();
		        		    conn.setFileType(FTP.BINARY_FILE_TYPE);
							File directorio = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
							final File[] files = directorio.listFiles();


							boolean lbExiste = false;
							int i ;
							int liPos =0;
	        					
	        				// The generated file is looked up by absolute path among the files in
	        				// MiBaseDeDatos. When it is missing or is not a plain file, the result
	        				// is error 2.
	        				for(i=0; i<files.length; i++)
	        				{
								String sOrigen =  files[i].getAbsolutePath();
								String destino = fEnvio.getAbsolutePath();

								if (sOrigen.trim().equals(destino.trim()))
								{
									lbExiste = true;
									liPos =i ;
									
								}

							}
							 
							if (lbExiste)
							{
							    if (files[liPos].isFile())
								{
									try
								    {
									  	int lCuantos =0;
									  	
								      	FTPFile[] subFiles = conn.listFiles();
								      
								      	// Any of the ACXREC name, either ERROR name or the XX
								      	// database name already on the server blocks the upload.
								      	// The XX name sets 998, the wait-a-few-minutes message,
								      	// and the others set 999, update pending on the server.
								      	for (  FTPFile subFile:subFiles)
								      	{
								      		String lcArchivo =subFile.getName();
								      	
								      		if (lcArchivo.trim().equals(pcFichActuPC.trim()))
								      			lCuantos++;
								      		
								      		if (lcArchivo.trim().equals(pcFichErrPC.trim()))
								      			lCuantos++;
								      		
								      		if (lcArchivo.trim().equals(pcFichErrPCmayu.trim()))
								      			lCuantos++;
								      		
								      		if (lcArchivo.trim().equals(pcXXNombreBD.trim())){
								      			lCuantos++;
												// El fichero existe pero todavia no se han procesado
												// sus datos en el servidor.
												piERROR_CODE=998;
												
											}
										}

									    if (lCuantos==0)
								      	{

									    	String pcDE = pcFichEnvioPDA;
									    	input = new FileInputStream(files[liPos]);
	
		      					        
		      					        OutputStream outstream = conn.storeFileStream(pcDE);
		      					        
		      					       	byte[] buffer = new byte[4096];
		      			    			long total = 0;
		      			                int read = 0;
		      			                long size=files[liPos].length();
		                				
					                        while ((read = input.read(buffer)) != -1) 
						                {
					                          total += read;
					                          // Progress is a float percentage of the file size,
					                          // so 3000 of 12000 bytes shows 25.
					                          float lDATO=100;
					                          lDATO=lDATO*total;
					                          publishProgress((int) (lDATO/size));
					                          outstream.write(buffer, 0, read);     
					                    }
					                    
					                    input.close();
					                    outstream.close();
					                        
					                    if(conn.completePendingCommand()) 
					                    {
						                    reply = conn.getReplyCode();
						                    
						                    // plOkEnviado ends up holding the rename result that
						                    // is set just below.
						                    if (reply==550)
					                    		plOkEnviado=false;
						                    
									        // Names built without the Copia prefix. The uploaded
									        // TLXREC file is renamed to ACXREC, and only when that
									        // works is pcNombreBD deleted on the server. The
									        // TLXENV file and the FormaNombreBD file are deleted
									        // in either case.
									        String pcSource= "TLXREC" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
									        String pcDestino= "ACXREC" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
					              
									        plOkEnviado = conn.rename(pcSource, pcDestino);
					              
									        if (plOkEnviado)
									        	conn.deleteFile(pcNombreBD);		
				                
						                	conn.deleteFile("TLXENV" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion));		
						               	
					                    	// Al final hay que borrar la BBDD
						                	conn.deleteFile(MdShared.FormaNombreBD(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion));		
					                    }
				      						    	        
								      	}
									    else
								      	{
								      		plOkEnviado=false;
								      		if (piERROR_CODE==998)
								      			piERROR_CODE=998;
								      		else
								      			piERROR_CODE=999;
							      			
								      	}
						        	    	
								    }									    	
									catch (FileNotFoundException e)
								    {
								    	 piERROR_CODE=8;
								    	 throw new FileNotFoundException();
	      							
									}	
								}
								else
	      							piERROR_CODE=2;
							}
							else
								piERROR_CODE=2;
							
	       				}
						else
	       					piERROR_CODE=3;
							
	        			conn.logout();
	        			conn.disconnect();
							
				}
					else 
						piERROR_CODE=1;
					
				}
				catch (SocketException ex)
				{
				    plYaAccion = false;
		    		pcMenERR=ex.getMessage();
		    		Log.e("Citizen Cam FTP", ex.getStackTrace().toString());
		    		piERROR_CODE=4;
			    		
				}
				
				catch (UnknownHostException ex)
				{
				    plYaAccion = false;
					pcMenERR=ex.getMessage();
					Log.e("Citizen Cam FTP", ex.getStackTrace().toString());
					piERROR_CODE=5;
				}
				
				catch (IOException ex)
				{
				    plYaAccion = false;
					pcMenERR=ex.getMessage();
					Log.e("Citizen Cam FTP", ex.getStackTrace().toString());
					piERROR_CODE=6;
				}
				catch (Exception e) 
				{
				    plYaAccion = false;
				    pcMenERR=e.getMessage();
					e.printStackTrace();
					piERROR_CODE=7;
				}
				finally
				{
					try { if (input != null) input.close(); } catch (IOException e) { }
					try { if (conn.isConnected()) conn.disconnect(); } catch (IOException e) { }
				}
			
		   return null;
		}
		
		/**
		 * An int overload next to AsyncTask's publishProgress(Float...). It sets the dialog's
		 * progress directly instead of going through onProgressUpdate.
		 */
		private void publishProgress(int p) {
	         dialog.setProgress(p);
	         
		}

		/**
		 * With no error code, the upload counts only when plOkEnviado is true. The local file is
		 * then copied to Copias and deleted, and the PDFs and the sales semaphore are removed.
		 */
		@Override
		protected void onPostExecute(Integer result) 
		{
			String pcMensaje = "";
			
			plYaAccion=false;
		    dialog.dismiss();

       	    switch (piERROR_CODE)
       	    {
		    case 1:
		    	pcMensaje= "FTP no contesta!";
		    	break;
		    
		    case 2:
		    	pcMensaje= "Fichero no existe en dispositivo!";
		    	break;
       	    
		    case 3:
		    	pcMensaje= "SD no disponible!";
		    	break;
       	    
		    case 4:
		    	pcMensaje = "Socket Exception!";
		    	break;		   
		   
		    case 5:
		    	pcMensaje="UnknownHostException!";
		    	break;
    			   
		    case 6:
		    	pcMensaje= "IO Exception!";
		    	break;		   
		   
		    case 7:
		    	pcMensaje= "Trace Exception!";
		    	break;	
		    	
		    case 998:
		    	pcMensaje="Actualizando información.\n Prueba a enviar el fichero en unos minutos.";
		    	break;
		    	
		    case 999:
		    	pcMensaje= "Actualizacion pendiente en servidor";
		    	break;
		    	
		}
			
			if  (pcMensaje.trim()=="")
	   		{
	    		pcMensaje="Archivo enviado CORRECTAMENTE";
	    		
	    		if  (!plOkEnviado)
	    			pcMensaje="Archivo no enviado. ERROR comunicacion";
	    		else
	    		{
					BorraFichPDA();
					BorraFichPDF();
					MdShared.BorrarFicheroSemaforoVentas(FrmStart.cshLicencia,FrmStart.cshEmisor, FrmStart.cshEmpresa,FrmStart.cshDelegacion, mContext);
				}
	    	}
			// Automatic mode skips the dialog. TestAccion recomputes the state, and the screen
			// ends with result code 11.
			if  (plEnvAuto)
			{
				AccionEnvAuto("2**");
				FrmComm.this.setResult(11);
				FrmComm.this.finish();				
			}
	    	else
			AvisoVOLVER("Envio de fichero.", pcMensaje,"","2**");
			
		}

	}
}
