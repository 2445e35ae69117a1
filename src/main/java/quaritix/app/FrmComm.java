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

public class FrmComm extends Activity implements WSEnviaFichero.AsyncResponse{

	//Conexión a GD
	private static final String TAG = "madinsa";
	private static final int RC_SIGN_IN = 9001;

	private GoogleSignInClient mGoogleSignInClient;
	private DriveClient mDriveClient;
	private DriveResourceClient mDriveResourceClient;
	ProgressDialog dialog2;


	private static final int REQUEST_CODE_SIGN_IN = 0;
	private static final int REQUEST_CODE_CREATOR = 2;

	//Fin Conexión GD

	//CheckBox
	CheckBox chkIP;
	TextView lblAccion;
	TextView lblMensa;
	Button btAccion;
	Button btnFotoCli;
	Button btnFirmas;
	private File pListFotosCli[];
	private File pListFirmas[];
	Button btnCancelar;
	Button btnOK;

	// create dialog variable
	private Dialog customDialog = null;
	private Dialog customDialog2 = null;
	// create handler
	private Handler handler = null;

	private File fEnvio;
	private String pcPuertoExt;
	private String pcHttpEX;
	public Context mContext;

	private String pcXXNombreBD;
	private String pcFichEnvioPDA;
	private String pcNombreBD;
	private String pcFichActuPC;
	private String pcFichErrPC;
	private String pcFichErrPCmayu;
	private String pcUser;
	private String pcPass;
	private String pcHttp;
	private String pcPuerto;
	private String pcMenERR;
	private String pcDonde;
	private String pcNomFicCop;
	private Menu myMenu;
	Button btOK;
	private String pcShLicencia;
	private String pcShEmisor;
	private String pcShEmpresa;
	private String pcShDelegacion;
	private String pcShURL;
	private String pcShURLMDI;
	private boolean plSD=false; 	//Guarda la ruta en SD ->TRUE

	//Variables solo para WS
	private boolean plResul;
	private boolean plYaAccion=false;
	private boolean plExterna=false;   //ip independiente de wifi

	private Integer piERROR_CODE=0;
	private Integer piRecaERR=0;
	private boolean plERROR;
	private Boolean plOkRecibido=false;
	private Boolean plOkEnviado=false;
	private Boolean plHayInventario=false;
	private Boolean plINVCEN = false;
	private Boolean plSOLORECA=false;
	private final int piCodResp = 1;

	private Integer piAccion;
	SharedPreferences prefe;

	Drive googleDriveService;


	// Variables utilizadas para las trazas
	private Boolean plErrloggin=false;
	private String pcTipoTRZ="0";
	private String pcObliTRZ="10000";
	private int piUltimaCopia;
	private int	piAlmaCentral;
	private int[] iOKRecargas=new int[99];
	private boolean plCopiasGD=false;
	private boolean plEnvAuto=false;
	private boolean plDifFeDoc;

	// Variables de CLASES y BD
	private GestorBD myBDAdapter;
	private GestorNuevoCli gestorNuevoCli;
	private SQLiteDatabase db;
	private GestorGeneral gestorGEN;
	private GestorOrdRutas gestorORDRUTAS;
	private GestorPenCobro  gestorPENCOB;
	private General oGeneral;
	private PenCobro oPCobro;
	ProgressDialog dialog;		//Diálogo de aviso

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_comm);
		setTitle("Comunicaciones");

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
		pcXXNombreBD = MdShared.FormaNombreBDXX(FrmStart.cshLicencia, FrmStart.cshEmisor, FrmStart.cshEmpresa, FrmStart.cshDelegacion);

		pcUser = FrmStart.cshUsuario.trim();
		pcPass = FrmStart.cshPassword.trim();
		pcHttp = FrmStart.cshHttp.trim();
		pcHttpEX = FrmStart.cshExterna.trim();
		pcPuerto = FrmStart.cshPuerto.trim();
		pcPuertoExt=FrmStart.cshPuertoExt.trim();
		plSD = FrmStart.lshSdBD;

		//Recibir parámetros
		Bundle extras = getIntent().getExtras();
		if(extras !=null){
			plCopiasGD = extras.getBoolean("copiaGD");
			plEnvAuto = extras.getBoolean("envObli");
		} else {
			plCopiasGD = false;
		}

		// test parámetros no vacíos
		if(pcUser.trim().equals("")){
			// finish() only asks for the activity to close; onCreate keeps running after it, so
			// listeners, Primero() and any automatic action below still execute.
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

		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Acciona();
			}
		});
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
				// Clicks alternate: the first runs Acciona and sets the flag, the next only clears
				// it, so only every other click acts.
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

		Primero();

		// Drive copy mode hides the manual buttons and runs the chosen action at once, so piAccion
		// must already be set by Primero() above.
		if (plCopiasGD){
			btAccion.setVisibility(View.GONE);
			btnFotoCli.setVisibility(View.GONE);
			btnFirmas.setVisibility(View.GONE);
			Acciona();
		}
		plDifFeDoc = testeaFecha();

		//CheckBox
		chkIP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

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


		// The automatic send forces the external address and fires the action button. The checkbox
		// listener is registered just above, so setChecked here also reaches plExterna, and
		// performClick goes through the same alternating flag as a user click.
		if (plEnvAuto==true){
			chkIP.setChecked(true);
			plExterna = true;
			btAccion.performClick();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, so a held key does not run Salida repeatedly.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Salida();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// MENU CONFIGURACION
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// estadoWifi and onWiffi address items by position, so this inflation order fixes index 0
		// as Wi-Fi on and 1 as Wi-Fi off. The two added items must stay at indexes 2 and 3.
		this.getMenuInflater().inflate(R.menu.wifion, menu);
		this.getMenuInflater().inflate(R.menu.wifi, menu);
		menu.add(0, 2, 0, "Reenvio fichero");
		menu.getItem(2).setEnabled(true);
		menu.add(0, 3, 0, "IP EXTERNA");
		menu.getItem(3).setEnabled(true);

		myMenu=menu;
		estadoWifi();
		TestMENU();
		return super.onCreateOptionsMenu(menu);
	}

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

			case 3:
				// The title shows the mode the next tap will switch to, and the choice is kept
				// under "ipEXTER".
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

		// Shows only the item matching the current Wi-Fi state. myMenu must already be set, so
		// this may run only after onCreateOptionsMenu.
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

			if(wifi.isWifiEnabled()){
				// From API 29 apps can no longer switch Wi-Fi themselves, so the settings panel is
				// opened instead and onActivityResult refreshes the menu under request code 2.
				if(Build.VERSION.SDK_INT < 29){
					wifi.setWifiEnabled(false);
					Toast.makeText(this, "Wifi Apagado", Toast.LENGTH_SHORT).show();
					myMenu.getItem(0).setVisible(false);
					myMenu.getItem(1).setVisible(true);
				} else {
					Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
					startActivityForResult(panelIntent, 2);
				}
			}else{
				if(Build.VERSION.SDK_INT < 29) {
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

	private void LanzarReenvio(){
		startActivityForResult(new Intent(this, FrmReenvio.class), 1);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){

		// Sign-in success only shows the upload progress dialog; a failure closes the whole
		// screen.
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
		// Request code 1 is the resend screen; a successful resend also leaves this screen.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Salida();
			}
		}
		if (requestCode == 2){
			estadoWifi();
		}
	}


	//MÉTODOS NECESARIOS PARA EL FUNCIONAMIENTO
	private void Primero(){
		// piAccion restarts at 0 and each branch below sets 1, 2, 3 or 4; 0 is left only if
		// TestAccion blocks on an open delivery note.
		piAccion =0;
		chkIP.setVisibility(View.VISIBLE);
		chkIP.setChecked(false);

		leeParametros();
		if (ExisteBD()){
			if (AbrirBD()){
				CargaGestores();
				if (CargaGenerales()){
					// The tenth character of the Plus field set to "2" switches the screen to
					// recharge-only mode; the field must hold at least ten characters or substring
					// throws.
					if(oGeneral.getPlus().substring(9, 10).trim().equals("2")){
						plSOLORECA=true;
					}

					// In Drive copy mode every file name gets a "Copia" prefix, e.g. "TLXREC" plus
					// the formed name becomes "CopiaTLXREC" plus that name.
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
					pcFichErrPCmayu = "ERROR" + MdShared.FormaNomFICHmayu(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
					if (plCopiasGD){
						pcFichErrPCmayu = "Copia" + pcFichErrPCmayu;
					}

					// The thirteenth character of Fun picks the trace type and replaces the "0"
					// default; the field must be at least thirteen characters long.
					pcTipoTRZ=oGeneral.getFun().substring(12,13);
					pcObliTRZ=oGeneral.getTrzObli();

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
		// Codes 1 and 2 both receive the database; 3 generates the send file and 4 sends the
		// pending one. Any other value does nothing.
		if (piAccion ==1) {
			if (plSOLORECA==true){
				if (RecargasNOPreparadas()) {
					AvisoVOLVER("Recibe Fichero", "Recargas pendientes de preparar", "", "EXIT");				
				}else{

					new RecibeFichero().execute();
				}
			}else {
				// Only the DRT licence checks for a pending preload before receiving.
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
			ConvertirBDTXT();
		} else if (piAccion ==4) {
			new EnviaFichero().execute();
		}
	}

	private void TestAccion(){

		// A generated file still waiting to go takes priority over everything else, so nothing new
		// is generated until it has been sent.
		if (ExisteFicheroPDA()==1) {
			chkIP.setVisibility(View.VISIBLE);
			lblAccion.setText("ENVIAR FICHERO A PC");
			lblMensa.setText("(Fichero generado pendiente de envio)");
			piAccion =4;
		} else {
			// Any pending data in these categories means a send file must be generated first.
			// Category 15 is left out here and below it only raises a warning, so imported orders
			// alone never force generation.
			if (DatosEnviar(1) || DatosEnviar(2) || DatosEnviar(3) || DatosEnviar(4) || DatosEnviar(6) || DatosEnviar(7) || DatosEnviar(8)	|| DatosEnviar(9)
					|| DatosEnviar(10) || DatosEnviar(11)  || DatosEnviar(12) || DatosEnviar(13) || DatosEnviar(14) || DatosEnviar(16) || DatosEnviar(17)){
				// The eighteenth character of the Fun field set to "1" blocks generation while a
				// circulation delivery note is still open.
				if (oGeneral.getFun().substring(17,18).trim().equals("1") == true){									

					boolean ldTest = false;
					// AlbCirAbierto also returns "" when its query fails, so a failed query lets
					// generation proceed as if no note were open.
					if (AlbCirAbierto().trim().equals("")){
						ldTest=false;
					}else{
						ldTest=true;
					}
					if (ldTest==false){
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
				chkIP.setVisibility(View.VISIBLE);
				lblAccion.setText("RECIBIR BD");
				lblMensa.setText("(Renovar datos BD)");
				piAccion =2;
			}
		}
		// The photo and signature buttons are shown independently of piAccion, and they bring back
		// the IP checkbox even when generation hid it.
		if (TestFotosCli()){
			btnFotoCli.setVisibility(View.VISIBLE);
			chkIP.setVisibility(View.VISIBLE);
		}
		if (TestFotosFirma()){
			btnFirmas.setVisibility(View.VISIBLE);
			chkIP.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only the first open note is returned when several rows match; the cursor is closed before
	 * returning.
	 */
	private String AlbCirAbierto(){
		//Devuelve el código del albarán de circulación abierto, o "" si no hay ninguno
		String lcRetVal = "";
		Cursor qFacFS;

		try{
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

		// Connection fields are read again from FrmStart each time, so they follow any change made
		// there since onCreate.
		this.pcNombreBD = MdShared.FormaNombreBD(FrmStart.cshLicencia, FrmStart.cshEmisor, FrmStart.cshEmpresa, FrmStart.cshDelegacion);
		pcUser = FrmStart.cshUsuario.trim();
		pcPass = FrmStart.cshPassword.trim();
		pcHttp = FrmStart.cshHttp.trim();
		pcHttpEX = FrmStart.cshExterna.trim();
		pcPuerto = FrmStart.cshPuerto.trim();
		pcPuertoExt=FrmStart.cshPuertoExt.trim();
		plSD = FrmStart.lshSdBD;

		lcNombreBD = this.pcNombreBD;

		// The database is looked up only in the app's external files folder, under MiBaseDeDatos,
		// with the name formed from licence, issuer, company and branch.
		File f = new File(getExternalFilesDir(null)+"/MiBaseDeDatos/");
		loBaseDatos = new File(f,lcNombreBD);
		lbRutaB = loBaseDatos.exists(); 

		return lbRutaB;
	}

}
