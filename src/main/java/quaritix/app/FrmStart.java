/*
 * Start screen: checks runtime permissions, copies the "parametros" preferences into static
 * fields, finds the local SQLite database file, upgrades its schema, and then enables or disables
 * the sync, catalog and sales buttons from what the database holds. TESTPanta does the refresh. It
 * runs at the end of cargaINICIO, and again from onActivityResult each time a screen started for a
 * result returns. It sets the plINVCEN, plSOLORECA and plSOLOCOBRO flags that TestMENU and
 * lanzarAlmacen read. DialogoAviso can block its caller through a nested message loop, so click
 * handlers can test plResul right after calling it. A separate "apprater" preference file counts
 * launches for a rating dialog, and a drag gesture on the main layout opens FrmMenuAlmacen.
 */
package quaritix.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

/**
 * Single activity. All state lives in instance fields except the public static settings filled by
 * leeParametros and the static customDialog2, which outlive any one instance and are shared by
 * every instance of the class.
 */
public class FrmStart extends Activity {

    /**
     * Request code passed to requestPermissions in onCreate. onRequestPermissionsResult acts only
     * when it gets this value back and ignores any other code.
     */
    private static final int MULTIPLE_PERMISSIONS_REQUEST_CODE = 3;

	/**
	 * One request code for every screen started for a result. onActivityResult never tests the
	 * request code, so a return from configuration, sync, FrmMenuAlmacen or sign-in all lead to
	 * the same TESTPanta refresh.
	 */
	public static final int REQUEST_CODE = 100;

	private TextView tvAgente, tvEmpresa, tvInfo, tvSolocobro;
	Button btOK;
	ProgressDialog dialog;
	private Dialog customDialog = null;
	private Handler handler = null;

	/**
	 * TESTPanta sets plINVCEN, plSOLORECA and plSOLOCOBRO from one character of the GENERAL row,
	 * and sets plHayInventario when the Inventa table has any row. plResul holds the last Si/No
	 * answer from DialogoAviso. plYaDedo stops the drag gesture from opening FrmMenuAlmacen a
	 * second time before onActivityResult clears it.
	 */
	private boolean plINVCEN,plResul,plYaDedo = false, plHayInventario=false, plYaVersion=false, plSOLORECA,plSOLOCOBRO;
	/**
	 * Order matters. onCreate checks the entries one by one by index, and
	 * onRequestPermissionsResult reads grantResults by position. Only positions 4 and 5, the
	 * external-storage read and write entries, decide whether the screen loads, so reordering or
	 * inserting entries changes which grants are tested.
	 */
	private String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
	Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN };

	/**
	 * Screen width in pixels and display density. ColocaPantalla rewrites both on every TESTPanta
	 * before it decides whether to adjust the header and footer margins.
	 */
	private int piPantawidth;
	private float pfPantaDensity;

	private Integer piERROR_CODE = 0;
	private String pcMenERR,pcDonde,pcAgeFac;
	private Integer piAccion,piRecaERR=piERROR_CODE;
	/**
	 * plExterna starts as a copy of plErrloggin's false. leeParametros later sets plExterna and
	 * plShExterna together from the ipEXTER preference, so after the first read both always hold
	 * the same value.
	 */
	private Boolean plshPregunta, plShRecibeFi, plErrloggin=false, plExterna=plErrloggin,plShExterna;
	/**
	 * pcshFechaBD keeps the raw FECHABD preference text. Comprobarfecha parses it with the
	 * yyyyMMdd pattern and treats an empty or unparsable value as not out of date.
	 */
	private String pcNombreBD, pcshFechaBD;
	/**
	 * Null until onCreateOptionsMenu runs. TestMENU checks for null and does nothing before that,
	 * so the menu item's state is settled only once the menu exists.
	 */
	private Menu myMenu;
	
	/**
	 * Public static copies of the settings. Every leeParametros call overwrites them, so any class
	 * can read the latest values without opening the preferences again. cshLicencia and cshEmisor
	 * also feed the info line and every dialog title on this screen.
	 */
	public static String cshLicencia, cshEmisor,cshEmpresa,cshDelegacion,cshUsuario,cshPassword,cshHttp,cshPuerto,cshPuertoExt,cshExterna;
	/**
	 * Boolean settings filled by leeParametros from the preferences. codigo, catalogo and ean
	 * default to true when the key is missing; the rest default to false.
	 */
	public static Boolean lshSdBD,lshSdIMG, lshDescripcion,lshCantExce, lshOrdTRZ, lshDocAbi, lshCodigo, lshFamilia, lshResumida, lshRecordar, lshCatalogo, lshEan, lshSiPDF, lshSiCata;
	private ImageButton imgSincro,imgCatalogo,imgVentas, imgConfig, imgLogo, imgInvcen,imgReccen;
    private Button imgSalir,btnGooglePlay;
    WorkManager mWorkManager;
    OneTimeWorkRequest mRequest;
	private LinearLayout lyP,lyCab1,lyPie1, lyValora;
	/**
	 * Gesture state for MyOnTouchListener. x and y record where the finger went down, oldval is
	 * the x+y sum at the last counted step, and longpressCount counts steps toward the fourth,
	 * which opens FrmMenuAlmacen. None of them is reset on a new touch.
	 */
	private int x,y;
	private int longpressCount;
	private float oldval;

	/**
	 * Static, so a rating dialog still open from one instance is dismissed whenever any instance
	 * builds the next one in DialogoValoracion.
	 */
	private static Dialog customDialog2;
	private static final String APP_TITLE = "Teradroid";
	private static final String APP_PNAME = "terandroid.app";
	/**
	 * With zero days and three launches, the time test in app_launched always passes once the
	 * first-launch time is stored. The stored launch count therefore resets to zero on every third
	 * counted launch.
	 */
	private static final int DAYS_UNTIL_PROMPT = 0;
	private static final int LAUNCHES_UNTIL_PROMPT = 3;

	private GoogleSignInClient mGoogleSignInClient;
	/**
	 * The sign-in screen is started with this code. onActivityResult does not look at request
	 * codes, so returning from sign-in only triggers the usual TESTPanta refresh, or exits the
	 * process when resultCode is 25.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 0;
	/**
	 * Tag whose WorkManager jobs are cancelled when the exit button's handler finishes, whatever
	 * the user answered in the prompt.
	 */
	private static final String TAG = "LocationUpdate";

	/**
	 * Sets the layout, then either asks for the eight permissions or goes straight to cargaINICIO.
	 * When a request is made, cargaINICIO waits for onRequestPermissionsResult, and until then
	 * views such as tvInfo and the buttons stay unassigned. app_launched runs on both paths and
	 * counts this launch in the apprater preferences.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_start);
		myMenu = null;

		dialog = new ProgressDialog(this);

		// A single missing permission triggers a request for the whole array, including the
		// entries already granted. The system only shows prompts for those still missing.
		if (ActivityCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED ||
				ActivityCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED||
				ActivityCompat.checkSelfPermission(this, permissions[2]) != PackageManager.PERMISSION_GRANTED||
				ActivityCompat.checkSelfPermission(this, permissions[3]) != PackageManager.PERMISSION_GRANTED||
				ActivityCompat.checkSelfPermission(this, permissions[4]) != PackageManager.PERMISSION_GRANTED ||
				ActivityCompat.checkSelfPermission(this, permissions[5]) != PackageManager.PERMISSION_GRANTED||
				ActivityCompat.checkSelfPermission(this, permissions[6]) != PackageManager.PERMISSION_GRANTED||
				ActivityCompat.checkSelfPermission(this, permissions[7]) != PackageManager.PERMISSION_GRANTED)  {
			ActivityCompat.requestPermissions(this, permissions, MULTIPLE_PERMISSIONS_REQUEST_CODE);

		} else {
			cargaINICIO();
		}

		app_launched(this);

	}

	/**
	 * Binds the views and click listeners once, then calls TESTPanta for the first refresh.
	 * leeParametros must run first because the info line reads cshLicencia and cshEmisor. For
	 * license L1, an empty emisor and version 3.8, the line reads "(L1)  Ver(3.8)"; with emisor E2
	 * it reads "(L1) Emisor E2  Ver(3.8)".
	 */
	private void cargaINICIO(){
		leeParametros();
		tvAgente = (TextView)findViewById(R.id.tvIniAge);
		tvEmpresa =(TextView)findViewById(R.id.tvIniEmp);
		tvInfo =(TextView)findViewById(R.id.tvInf);
		lyP=findViewById(R.id.linearLayoutP);
		lyCab1=findViewById(R.id.lyCab1);
		lyPie1=findViewById(R.id.lyPie1);

		imgLogo= (ImageButton)findViewById(R.id.btnlogo);
		// Both special icons start hidden. TESTPanta shows imgInvcen or imgReccen only when the
		// database puts the device in the plINVCEN or plSOLORECA mode.
		imgInvcen=(ImageButton)findViewById(R.id.btnInvcen);imgInvcen.setVisibility(View.GONE);
		imgReccen=(ImageButton)findViewById(R.id.btnReccen);imgReccen.setVisibility(View.GONE);
		tvSolocobro = (TextView)findViewById(R.id.tvSolocobro);

		String infCompleta="(" + cshLicencia + ")";
		if (!cshEmisor.trim().equals("")) infCompleta = infCompleta +  " Emisor " + cshEmisor ;
		infCompleta =  infCompleta +  "  Ver(" + MdShared.cshVersion +")";
		tvInfo.setText(infCompleta);

		imgConfig=(ImageButton)findViewById(R.id.Configuracion);
		imgConfig.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				lanzarConfiguracion();
			}
		});
		imgSalir = (Button)findViewById(R.id.Salir);
		// Asks through a blocking Si/No prompt. The call returns only after a button press, and
		// only Si sends the user to the home screen and finishes this activity. The WorkManager
		// cancellation for TAG runs after the prompt, whichever answer is given.
		imgSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

					DialogoAviso("Teradroid (Vendora-"+ cshLicencia +")", "¿Abandona Aplicación?", "", true,true,false);
					if (plResul) {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
					WorkManager.getInstance().cancelAllWorkByTag(TAG);
			}
		});
		imgSincro=(ImageButton)findViewById(R.id.Sincronizacion);
		imgSincro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				lanzarSincronizacion();
			}
		});
		imgCatalogo=(ImageButton)findViewById(R.id.Catalogo);
		// Opens the catalog only when the database file exists, removing the stored emailCliente
		// first. The siCata true and filtros false writes happen whether or not the file exists,
		// so a missing database still changes these two preferences.
		imgCatalogo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (ExisteBD()) {
					BorreEmailPrefe();
					lanzarCatalogo();
				} else {
					Toast.makeText(getApplicationContext(), "No existe BD.", Toast.LENGTH_LONG).show();
				}
				getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putBoolean("siCata",true).putBoolean("filtros",false).commit();
			}
		});
		imgVentas=(ImageButton)findViewById(R.id.Ventas);
		imgVentas.setOnClickListener(new View.OnClickListener() {
			// Rereads the settings so a change made in configuration applies to this click. With
			// ReciFich on and a stored data date earlier than today, rbpregunta true offers a sync
			// through a blocking prompt, where No still opens sales. rbpregunta false only tells
			// the user to update and opens nothing. Otherwise lanzarVentas decides, and nothing
			// happens when the file is missing.
			public void onClick(View arg0) {
				leeParametros();
				if (ExisteBD()) {
					if (plShRecibeFi && Comprobarfecha()) {
						if (plshPregunta) {
							DialogoAviso("Teradroid (Vendora-"+ cshLicencia +")", "No hay datos actualizados", "¿Desea recibir datos nuevos?", true, true,false);
							if (plResul) {
								lanzarSincronizacion();
							} else lanzarVentas();
						} else {
							// Non-blocking notice: DialogoAviso returns at once with Ok false, the
							// listener ends, and sales stay closed.
							DialogoAviso("Teradroid (Vendora-"+ cshLicencia +")", "Debe actualizar los datos", "", false, false,false);
						}
					} else lanzarVentas();
				}
			}
		});
		// Drag gesture on the main layout. MyOnTouchListener counts large moves and opens
		// FrmMenuAlmacen on the fourth.
		lyP.setOnTouchListener(MyOnTouchListener);
		// A long press on the logo opens the versions page in a browser. Returning false leaves
		// the long-press event unconsumed.
		imgLogo.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				llamarVersiones();
				return false;
			}
		});
		lyValora=(LinearLayout)findViewById(R.id.button8);
		lyValora.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AbrirValoracion();
			}
		});

		// First refresh. It uses every view and button bound above, so it has to stay after all
		// the findViewById calls.
		TESTPanta();

	}

	/**
	 * Removes the emailCliente key so the catalog starts without a client email left from an
	 * earlier session. commit writes synchronously before the catalog activity is started.
	 */
	protected void BorreEmailPrefe() {
		getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().remove("emailCliente").commit();
	}

	/**
	 * Adds two items with ids 0 and 1, which onOptionsItemSelected switches on. Item 0 starts
	 * enabled, and TestMENU then sets its real state from the flags of the last TESTPanta. Later
	 * refreshes call TestMENU again only in the plINVCEN or plSOLORECA branch.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		//add(int groupId, int itemId, int order, CharSequence title)
		menu.add(0, 0, 0, "Almacen Camión");
		menu.getItem(0).setEnabled(true);
		menu.add(0, 1, 0, "Acerca de ...");
		menu.getItem(1).setEnabled(true);
		myMenu=menu;
		TestMENU();
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * The store-room item is enabled when plINVCEN or plSOLORECA is set, or when sales are enabled
	 * and the agent's fcAgeFac starts with "1". plSOLOCOBRO overrides all of these and disables
	 * it. Any exception, for example from a null pcAgeFac, is swallowed and the item keeps its
	 * earlier state.
	 */
	private void TestMENU (){
		try {

			boolean lActiva=false;
			if(myMenu != null) {
				if (plINVCEN ||plSOLORECA|| (imgVentas.isEnabled() && !pcAgeFac.trim().equals("") && pcAgeFac.substring(0,1).trim().equals("1"))) lActiva = true;
				if (plSOLOCOBRO) lActiva=false;
				myMenu.getItem(0).setEnabled(lActiva);

			}
		} catch(Exception ex)
		{
		}

	}

	/**
	 * Item 0 goes through lanzarAlmacen, which makes its own checks. Item 1 opens the app's store
	 * page with ACTION_VIEW. Other ids fall through to the platform.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Manejamos las acciones correspondientes a cada elemento
		switch (item.getItemId()) {
			case 0: lanzarAlmacen();
				return true;
			case 1: Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=terandroid.app"));
				startActivity(intent);
				return true;
			default: return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Clears plYaDedo so the drag gesture can open FrmMenuAlmacen again, exits the whole process
	 * when a child returns result code 25, and otherwise reruns TESTPanta. That rerun picks up
	 * settings or database changes made in the screen that just closed.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		plYaDedo=false; if (resultCode == 25) System.exit(0);
		TESTPanta();
	}

	/**
	 * Configuration and sync are started for a result, so closing them reruns TESTPanta through
	 * onActivityResult. Catalog and sales use plain startActivity, so the start screen is not
	 * refreshed when they close.
	 */
	public void lanzarConfiguracion(){
		Intent si = new Intent(this, FrmMenuConfig.class);
		startActivityForResult(si, REQUEST_CODE);
	}
	public void lanzarSincronizacion(){
		Intent si = new Intent(this, FrmComm.class);
		startActivityForResult(si, REQUEST_CODE);
	}
	public void lanzarCatalogo(){
		Intent in = new Intent(this, FrmGridViewCata.class);
		Bundle b = new Bundle();
		b.putInt("CODIGO", 0);
		in.putExtras(b);
		startActivity(in);
	}
	/**
	 * Refuses sales with a non-blocking notice while plHayInventario is set, that is, while the
	 * Inventa table held any row at the last TESTPanta. Otherwise it opens FrmVPVentas directly.
	 */
	public void lanzarVentas(){
		if (plHayInventario){
			DialogoAviso("Teradroid (Vendora-"+ cshLicencia +")", "Entrada de inventario recogida", "", false,true,false);
		} else {
			Intent in = new Intent(this, FrmVPVentas.class);
			startActivity(in);
		}
	}
	/**
	 * Opens FrmMenuAlmacen for a result when plINVCEN or plSOLORECA is set. Otherwise it opens it
	 * only when sales are enabled and fcAgeFac starts with "1", and it does nothing in the
	 * remaining cases. plSOLOCOBRO plays no part here.
	 */
	public void lanzarAlmacen(){
		if (plINVCEN||plSOLORECA) {
			Intent in = new Intent(this, FrmMenuAlmacen.class);
			startActivityForResult(in, REQUEST_CODE);
		} else {
			if (imgVentas.isEnabled() && !pcAgeFac.trim().equals("") && pcAgeFac.substring(0,1).trim().equals("1")){
				Intent in = new Intent(this, FrmMenuAlmacen.class);
				startActivityForResult(in, REQUEST_CODE);
			}
		}
	}

	/**
	 * Copies every setting from the "parametros" preferences into the static fields, using the
	 * shown default for each missing key. It then removes a fixed list of keys holding selections,
	 * filters and positions from the catalog and article screens. Because it runs on every
	 * TESTPanta and every sales click, those keys are cleared each time this screen refreshes.
	 */
	public void leeParametros(){
		SharedPreferences prefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);

		cshLicencia = (String) (prefs.getString("licencia", "")); // leemos el guardado por el usuario
		cshEmisor = (String) (prefs.getString("emisor", "")); // leemos el guardado por el usuario
		cshEmpresa = (String) (prefs.getString("empresa", "")); // leemos el guardado por el usuario
		cshDelegacion = (String) (prefs.getString("delegacion", "")); // leemos el guardado por el usuario
		cshUsuario = (String) (prefs.getString("usuario", "")); // leemos el guardado por el usuario
		cshPassword = (String) (prefs.getString("contraseña", "")); // leemos el guardado por el usuario
		cshHttp = (String) (prefs.getString("conexion", "")); // leemos el guardado por el usuario
		cshExterna= (String) (prefs.getString("externa", ""));
		cshPuerto= (String) (prefs.getString("puerto", ""));
		cshPuertoExt= (String) (prefs.getString("puertoext", ""));
		lshSdBD = (Boolean) prefs.getBoolean("sdBD", false);
		lshSdIMG = (Boolean) prefs.getBoolean("sdIMG", false);
		lshDescripcion = (Boolean) prefs.getBoolean("descripcion", false);
		lshCodigo = (Boolean) prefs.getBoolean("codigo", true);
		lshFamilia = (Boolean) prefs.getBoolean("familia", false);
		lshResumida = (Boolean) prefs.getBoolean("resumida", false);
		lshRecordar = (Boolean) prefs.getBoolean("recordar", false);
		lshCatalogo = (Boolean) prefs.getBoolean("catalogo", true);
		lshEan = (Boolean) prefs.getBoolean("ean", true);
		lshSiPDF = (Boolean) prefs.getBoolean("impripdf", false);
		lshSiCata = (Boolean) prefs.getBoolean("siCata", false);
		lshCantExce = (Boolean) prefs.getBoolean("EanExce", false);
		lshOrdTRZ = (Boolean) prefs.getBoolean("Ordtrz", false);
		lshDocAbi = (Boolean) prefs.getBoolean("DocAbi", false);

		// One read of ipEXTER feeds both fields through a chained assignment.
		plExterna=plShExterna= (Boolean) prefs.getBoolean("ipEXTER", false);
		plShRecibeFi= (Boolean) prefs.getBoolean("ReciFich", false);
		plshPregunta= (Boolean) prefs.getBoolean("rbpregunta", true);

		// Kept as text with an empty default. Comprobarfecha parses it only when the sales button
		// is pressed with ReciFich on.
		pcshFechaBD=prefs.getString("FECHABD","")	;

		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("division").remove("familiaArt").remove("subfamiliaArt").remove("Filtro")
				.remove("SubFiltro").remove("posiArt").remove("divCata").remove("famCata").remove("subfCata")
				.remove("posiCata").remove("ventacata").remove("ventacatalong").remove("ArtiBuscaCata")
				.remove("grupoCata").remove("seccionCata").remove("fabriCata").remove("marcaCata").remove("opcCata")
				.remove("avisoficha").remove("posUlt").remove("pcCodigo").remove("piPrese").remove("pcDescripcion")
				.remove("pcTipArt").remove("pcMed").remove("piAgAlm").remove("piAgBas").remove("piagLog")
				.remove("piAgCom").remove("piAgCsm").remove("pdSumTam").remove("pdMult").remove("pdUndCsm")
				.remove("pdUndAlm").remove("pdUndCom").remove("pdUndLog").remove("OpcArt").remove("posUlt").remove("ArtDev")
				.commit();

	}

	/**
	 * Builds the file name from license, emisor, company and delegation through
	 * MdShared.FormaNombreBD, then only checks that the file exists in MiBaseDeDatos under the
	 * app's external files directory. The file is not opened, so an empty file counts as present.
	 * The static settings must already be read, since the name is built from them.
	 */
	private boolean ExisteBD(){
		Boolean sw;
		String nombreBD = MdShared.FormaNombreBD(cshLicencia, cshEmisor,cshEmpresa,cshDelegacion);
		sw=false;
		File extDir = new File (getExternalFilesDir(null) + "/MiBaseDeDatos/");
		File dbfile = new File(extDir, nombreBD);
		if (dbfile.exists()){ sw=true;}
		return sw;
	}

	/**
	 * Recomputes everything the screen shows from the settings and the database, with three
	 * outcomes for the buttons. No emisor disables catalog, sales and sync. An emisor with no
	 * file, or a version check that fails, leaves only sync enabled. Otherwise catalog and sales
	 * follow the special-mode flags. It reruns on each result return, so every step tolerates
	 * repeats.
	 */
	private void TESTPanta(){// *****************************************************
		boolean plRellenaBD;  // se marca a true si el emisor esta informado.
		boolean lnHabilita = true; // false si no hay BD o su version no es valida
		  
		// These two are cleared before the query, so a database that no longer sets these modes
		// turns them off. plSOLOCOBRO is not cleared here; it changes only inside the query
		// branch.
		plINVCEN=false;plSOLORECA=false;
		
		tvEmpresa.setText("");tvAgente.setText("");
		// Everything starts enabled, and the block at the end disables what the checks found
		// missing.
		imgCatalogo.setEnabled(true);imgVentas.setEnabled(true);imgSincro.setEnabled(true);
		leeParametros();OcultaTeclado();
		ColocaPantalla();

		plRellenaBD = false;
		// Rebuilds the same info line as cargaINICIO, so a license or emisor changed in
		// configuration shows after returning here.
		if (!cshEmisor.trim().equals("")){
			String infCompleta="(" + cshLicencia + ")" ;
			if (!cshEmisor.trim().equals("")) infCompleta = infCompleta +  " Emisor " + cshEmisor ;
			infCompleta =  infCompleta +  "  Ver(" + MdShared.cshVersion +")";
			tvInfo.setText(infCompleta);
			if (ExisteBD()){		
				
				try
				{
					// GestorBD.createDataBase runs before the handle is taken. ComprobarVersion
					// then applies the schema upgrade on every refresh, relying on EjecutarSQL to
					// ignore statements that already took effect.
					GestorBD helper = new GestorBD(this);
					helper.createDataBase();
					SQLiteDatabase db = helper.getReadableDatabase();
					ComprobarVersion(db, MdShared.cshVersion);
					// Reads the single GENERAL row with fiGenCod 1. By position, column 0 is the
					// agent code, 1 the fiscal name, 2 the fcGenPlus mode string, 3 the trade
					// name, 4 the stored version and 5 fcGenVar2.
					Cursor c = db.rawQuery("Select fiGenAge, fcGenNomFiscal, fcGenPlus, fcGenNomComer, fcVersion,fcGenVar2 From GENERAL where fiGenCod = 1", null);
					boolean lnVer = false;
					boolean lnCompatible = true; String cTeragestVersion = "";
					if (c.moveToFirst()) 
					{
						// Any difference between the stored version and MdShared.cshVersion after
						// trimming, higher or lower, sets the mismatch flag.
						lnVer = (!c.getString(4).trim().equals(MdShared.cshVersion.trim()));
						// A null fcGenVar2 counts as incompatible, and the message then shows an
						// empty version. Otherwise characters 30 to 39 are trimmed and compared as
						// text with MdShared.cshVerTeragest. Only a lower value fails: against
						// "3.4", "3.5" and "3.4" pass and "3.3" fails. A value shorter than 40
						// characters throws and lands in the catch below.
						if (c.getString(5) == null) {
							cTeragestVersion = "";
							lnCompatible=false;
						} else {
							lnCompatible = (!(c.getString(5).substring(30, 40).trim().compareTo(MdShared.cshVerTeragest.trim()) < 0));
							cTeragestVersion = c.getString(5).substring(30, 40).trim();
						} 
						String cSiCartera = c.getString(2);

						int piAgeCod = c.getInt(0);

						// The tenth character of fcGenPlus picks the mode. "1" sets plINVCEN. "2"
						// sets plSOLORECA and also stores LinNoTRZRec true. "3" sets plSOLOCOBRO
						// and shows tvSolocobro. Any other character clears all three and hides
						// the label. Since all three test the same character, at most one can be
						// true.
						if (cSiCartera.substring(9,10).trim().equals("1")){ plINVCEN=true;} else plINVCEN=false;
						if (cSiCartera.substring(9,10).trim().equals("2")){ plSOLORECA=true;
						getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putBoolean("LinNoTRZRec",true).commit();
						} else plSOLORECA=false;
						if (cSiCartera.substring(9,10).trim().equals("3")){ plSOLOCOBRO=true;tvSolocobro.setVisibility(View.VISIBLE);} else {plSOLOCOBRO=false;tvSolocobro.setVisibility(View.GONE);}
						
						// Delegation "00" shows the company code and the fiscal name. Any other
						// delegation shows company and delegation codes with the trade name, or
						// with the fiscal name when the trade name is blank.
						if (cshDelegacion.trim().equals("00")) {
							tvEmpresa.setText("(" + cshEmpresa + ")" +c.getString(1));
						} else {
							if  (!c.getString(3).trim().equals("")) {
								tvEmpresa.setText("(" + cshEmpresa + ")/(" +  cshDelegacion + ")"+ c.getString(3));
							} else tvEmpresa.setText("(" + cshEmpresa + ")/(" +  cshDelegacion + ")"+ c.getString(1));
						}
						
						// An agent code of 0 skips the lookup. tvAgente stays empty and pcAgeFac
						// keeps its value from an earlier refresh, which is null on the first.
						if (piAgeCod != 0)
						{
							// %d formatting puts the agent code into the query as plain digits.
							// When no AGENTES row matches, the agent label stays empty and
							// pcAgeFac is left unchanged.
							Cursor cd = db.rawQuery("Select fcAgeNom, fcAgeFAC From AGENTES where fiAgeCod = "+ String.format(Locale.getDefault(), "%d", piAgeCod), null);

							if (cd.moveToFirst())
							{
								pcAgeFac = cd.getString(1);
								tvAgente.setText("(" + String.format(Locale.getDefault(), "%d", piAgeCod) + ") " + cd.getString(0));
							}
							cd.close();
						}
						// On each refresh, resets the route, manual and visit markers and the
						// fcYaCli and fiYaDE fields of the GENERAL row, so values left by a sales
						// session do not carry over.
						db.execSQL("UPDATE GENERAL SET fcGenRutero = '0', fcGenManual = '0', fcGenVisita = '0', fcYaCli = '', fiYaDE = 0  WHERE fiGenCod = 1");
						
						// One row in Inventa is enough to set plHayInventario, which lanzarVentas
						// uses to refuse sales until the table is empty.
						Cursor cd = db.rawQuery("Select * From Inventa", null);
						if (cd.moveToFirst()) plHayInventario=true; else plHayInventario=false;
						cd.close();

					} else {
						tvEmpresa.setText("");
						tvAgente.setText("");
					}

					db.close();c.close();

					// A version mismatch shows a non-blocking notice and disables catalog and
					// sales. An incompatible fcGenVar2 does the same. When both apply, the second
					// notice replaces the first, because DialogoAviso dismisses any open dialog.
					if (lnVer) {
						DialogoAviso("Teradroid (Vendora-"+ cshLicencia +")", "Version de Base de Datos diferente a Teradroid", "", false,false,false);
						lnHabilita = false;
					} else {
						lnHabilita = true;
					}
					if (!lnCompatible) {
						DialogoAviso("Teradroid (Vendora-"+ cshLicencia +")", "Version "+ MdShared.cshVersion.trim() + " (Teradroid) no compatible con version " + cTeragestVersion + " (Teragest)", "", false, false,false);
						lnHabilita = false;
					}
				}
				catch (IOException ioe) {
					tvEmpresa.setText("");
					tvAgente.setText("");
				}
				catch(Exception e) {
					tvEmpresa.setText("");
					tvAgente.setText("");
				}
				// Set outside the try, so an existing file always counts as filled in for the
				// button block below, even when reading it failed.
				plRellenaBD = true;

			} else {
				plRellenaBD = true;
				lnHabilita = false;
			}
		} else {
			lnHabilita = false;
		}
		
		// No emisor disables all three buttons. A failed database check keeps only sync available
		// so fresh data can be fetched.
		if (!plRellenaBD) {
			imgCatalogo.setEnabled(false);imgVentas.setEnabled(false);imgSincro.setEnabled(false);
		} else if (!lnHabilita) {
			imgCatalogo.setEnabled(false);imgVentas.setEnabled(false);imgSincro.setEnabled(true);
		} else {
			
			// The special modes turn catalog and sales off and show the matching icon, and
			// TestMENU updates the menu item. The normal branch re-enables both buttons and hides
			// imgInvcen; it does not touch imgReccen.
			if (plINVCEN || plSOLORECA) {
				TestMENU();
				imgCatalogo.setEnabled(false);imgVentas.setEnabled(false);
				if (plINVCEN) imgInvcen.setVisibility(View.VISIBLE); else imgInvcen.setVisibility(View.GONE);
				if (plSOLORECA) imgReccen.setVisibility(View.VISIBLE); else imgReccen.setVisibility(View.GONE);
			} else {
				imgCatalogo.setEnabled(true)	;imgVentas.setEnabled(true);imgInvcen.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Reads the current display metrics. It adjusts the layout only when the width is strictly
	 * between 1440 and 1600 pixels and the density is exactly 2.0. A 1536-pixel screen at density
	 * 2.0 gets a header top margin of 10, a header height of 280 and a footer top margin of 20,
	 * all in raw pixels. Other screens keep the layout file's values.
	 */
	private void ColocaPantalla(){
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		piPantawidth = metrics.widthPixels;

		pfPantaDensity = metrics.density;
		if (piPantawidth > 1440 && piPantawidth < 1600 && pfPantaDensity == 2.0){
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lyCab1.getLayoutParams(); params.topMargin=10; params.height=280; lyCab1.setLayoutParams(params);  // Altura 

			ViewGroup.MarginLayoutParams paramsB = (ViewGroup.MarginLayoutParams) lyPie1.getLayoutParams(); paramsB.topMargin=20; lyPie1.setLayoutParams(paramsB);

		}
	}
	
	

	/**
	 * Brings an existing database up to the table shape the app version expects. Each step goes
	 * through EjecutarSQL, so one failing statement never stops the ones after it.
	 */
	private void ComprobarVersion(SQLiteDatabase db, String nueva) {
		try {

			// The version text is parsed as a decimal number. Text that is not a number throws at
			// once, and the outer catch skips the whole upgrade.
			double pnNueva = Double.valueOf(nueva);

			// The blocks add up rather than forming single steps: version 3.5 runs every block
			// from 2.2 through 3.5 and skips 3.6 upward, on every start. Adding a column or index
			// that already exists fails inside EjecutarSQL and is ignored, so repeated runs leave
			// the schema unchanged.
			if (pnNueva >= 2.2) {
				EjecutarSQL(db,"alter table Auditoria add fdAudGPSLat float;");
				EjecutarSQL(db,"alter table Auditoria add fdAudGPSLong float;");

				EjecutarSQL(db,"alter table PedidosCab add fcComodin nvarchar(1);");

				EjecutarSQL(db,"alter table TmpImp add fcImpT10 nvarchar(50);");
				EjecutarSQL(db,"alter table TmpImp add fcImpT11 nvarchar(50);");
				EjecutarSQL(db,"alter table TmpImp add fcImpT12 nvarchar(50);");
				EjecutarSQL(db,"alter table TmpImp add fcImpT13 nvarchar(50);");
				EjecutarSQL(db,"alter table TmpImp add fiAgru int;");
				EjecutarSQL(db,"alter table TmpImp add fiDecican int;");
				EjecutarSQL(db,"alter table TmpImp add fcAgru nvarchar(50);");

				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS MEDIOS(fiMc_Ind int, fcMcCli nvarchar(10), fiMcDE int, fcMcCod nvarchar(15), fcMcMode nvarchar(15), fcMcNom nvarchar(30));");

				EjecutarSQL(db,"create table IF NOT EXISTS ARTIDAT(fiDAT_Ind int, fcDATCod nvarchar(15), fiDATPres int, fcDATFec nvarchar(10), fdDATPreU float, fdDATPreC float, fdDATCan float, fdDATUnd float);");

				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS MOTIVOS(fiMotCod int, fcMotNombre nvarchar(30), fcMotAuto nvarchar(1));");

				EjecutarSQL(db,"CREATE INDEX idxFichacabDIA ON FICHACAB (fcChacDia DESC)");

				EjecutarSQL(db,"ALTER TABLE TmpFichArti ADD fcTmpADes nvarchar(50);");
				EjecutarSQL(db,"ALTER TABLE TmpFichArti ADD fcTmpATxt nvarchar(100);");
				EjecutarSQL(db,"ALTER TABLE TmpFichArti ADD fcTmpATxt2 nvarchar(100);");
				EjecutarSQL(db,"ALTER TABLE TmpFichArti ADD fiTmpATamanio int;");

				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS INVENTA(fiInv_Ind int, fcInvArti nvarchar(15), fiInvPress Int, fdInvUnd float, fdInvCan float, fcInvFecha nvarchar(10));");
				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS INVTRZ(fiITrz_Ind int, fcTrzCodigo nvarchar(15), fiTrzPress int, fiTrzNum int, fdTrzUnd float, fdTrzSinMulti float, fdTrzCan float, fcTrzLote nvarchar(20), fcTrzFecCad nvarchar(10), fcTrzFecCon nvarchar(10), fcTrzFecEnv nvarchar(10), fcTrzFecFab nvarchar(10));");

				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS Precarga(fiPre_Ind int, fcPreArti nvarchar(15), fiPrePress Int, fcPreSiUnd nvarchar(1), fdPreUndCan float, fdPreUndTol float, fiPreMedi Int,fdPreTamU float, fdPreTamC float, fdPreMulti float, fdPreUCom float, fdPreULog float, fdPreULoB float, fdPreCalB float, fdPreUAlm float, fdPreUnd float, fdPreCANAlm float, fdPreCANBas float, fdPreCANLog float, fdPreCANCom float, fdPreCANCsm float, fdPreCan float, fdPreTara float, fcPreSiEnv nvarchar(1), fcPreEnvAlmCod nvarchar(15), fiPreEnvAlmPrs Int, fdPreEnvAlmTar float, fcPreEnvAlmTaV nvarchar(1), fdPreEnvAlmCan float, fcPreEnvBasCod nvarchar(15), fiPreEnvBasPrs Int, fdPreEnvBasTar float, fcPreEnvBasTaV nvarchar(1), fdPreEnvBasCan float, fcPreEnvLogCod nvarchar(15), fiPreEnvLogPrs Int, fdPreEnvLogTar float, fcPreEnvLogTaV nvarchar(1), fdPreEnvLogCan float, fcPreEnvComCod nvarchar(15), fiPreEnvComPrs Int, fdPreEnvComTar float,fcPreEnvComTaV nvarchar(1), fdPreEnvComCan float, fcPreEnvCsmCod nvarchar(15), fiPreEnvCsmPrs Int,fdPreEnvCsmTar float, fcPreEnvCsmTaV nvarchar(1), fdPreEnvCsmCan float, fcPreEnvPesCod nvarchar(15), fiPreEnvPesPrs Int, fdPreEnvPesTar float, fcPreEnvPesTaV nvarchar(1), fdPreEnvPesCan float, fcPreTipArt nvarchar(1));");
				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS CONCEPTOSMOV(fiCovConcepto int, fcCovTexto nvarchar(30), fcCovSigno nvarchar(1));");
				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS REGULIN(fiRegu_Ind int, fiReguNum int, fiReguLin int, fcReguArti nvarchar(15), fiReguPress Int, fcReguSiUnd nvarchar(1), fdReguUndCan float, fdReguUndTol float, fiReguMedi Int, fdReguTamU float, fdReguTamC float, fdReguMulti float, fdReguUCom float, fdReguULog float, fdReguULoB float, fdReguCalB float, fdReguUAlm float, fdReguUnd float, fdReguCANAlm float, fdReguCANBas float, fdReguCANLog float, fdReguCANCom float, fdReguCANCsm float, fdReguCan float, fdReguTara float, fcReguSiEnv nvarchar(1), fcReguEnvAlmCod nvarchar(15), fiReguEnvAlmPrs Int, fdReguEnvAlmTar float, fcReguEnvAlmTaV nvarchar(1), fdReguEnvAlmCan float, fcReguEnvBasCod nvarchar(15), fiReguEnvBasPrs Int, fdReguEnvBasTar float, fcReguEnvBasTaV nvarchar(1), fdReguEnvBasCan float, fcReguEnvLogCod nvarchar(15), fiReguEnvLogPrs Int, fdReguEnvLogTar float, fcReguEnvLogTaV nvarchar(1), fdReguEnvLogCan float, fcReguEnvComCod nvarchar(15), fiReguEnvComPrs Int, fdReguEnvComTar float, fcReguEnvComTaV nvarchar(1), fdReguEnvComCan float, fcReguEnvCsmCod nvarchar(15), fiReguEnvCsmPrs Int, fdReguEnvCsmTar float, fcReguEnvCsmTaV nvarchar(1), fdReguEnvCsmCan float, fcReguEnvPesCod nvarchar(15), fiReguEnvPesPrs Int, fdReguEnvPesTar float, fcReguEnvPesTaV nvarchar(1), fdReguEnvPesCan float, fcReguTipArt nvarchar(1), fiReguConcepto int, fcReguSigno nvarchar(1), fcReguFecha nvarchar(10));");
				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS REGULINTRZ(fiTrzuCod int, fiTrzuLin int, fiTrzuNum int, fdTrzuUnd float, fdTrzuSinMulti float, fdTrzuCan float, fcTrzuLote nvarchar(20), fcTrzuFecCad nvarchar(10), fcTrzuFecCon nvarchar(10), fcTrzuFecEnv nvarchar(10), fcTrzuFecFab nvarchar(10));");
				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS EMISORTRZ(fiETRZ_Ind int, fcETRZCodigo nvarchar(15), fiETRZPres int, fcETRZLote nvarchar(20),fcETRZFecCad nvarchar(10), fcETRZFecCon nvarchar(10), fcETRZFecEnv nvarchar(10),fcETRZFecFab nvarchar(10), fcETRZOtros nvarchar(20), fdETRZUnd float, fdETRZSinMulti float, fdETRZCanti float, fcETRZLoteInt nvarchar(1), fcETRZFecAlta nvarchar(10));");
				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS INCDAY(fiDayOrd int, fiDayInc int, fcDayDes nvarchar(30), fcDaySig nvarchar(1), fdDayImp float, fdDayEfe float, fcDayFec nvarchar(10), fcDayHora nvarchar(8), fiDayAge int);");
				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS TMPXXML(fiXXml_Ind int, fcXXmlCodigo nvarchar(15), fiXXmlPres int, fiXXmlNum int, fdXXmlUnd float, fdXXmlCan float,fcXXmlLote nvarchar(20), fcXXmlFecCad nvarchar(10), fcXXmlFecCon nvarchar(10), fcXXmlFecEnv nvarchar(10), fcXXmlFecFab nvarchar(10), fdXXmlSin float);");

			}

			if (pnNueva >= 2.3) {

				EjecutarSQL(db,"alter table TmpFicha add fiTmpFFam int;");

				EjecutarSQL(db,"alter table ESTCLI add fcEstTipoCad nvarchar(1);");

				EjecutarSQL(db,"create table IF NOT EXISTS FICHAGRE(fiChag_Ind int, fcChagCli nvarchar(10), fiChagDE int, fcChagDia nvarchar(8), fiChagFam int, fcChagTip nvarchar(1), fcChagArt nvarchar(10), fiChagPress int, fdChagAC float, fdChagACD float, fcChagTipCad nvarchar(1));");

				EjecutarSQL(db,"create table IF NOT EXISTS FICHATRZ(fiChaz_Ind int, fcChazCli nvarchar(10), fiChazDE int, fcChazDia nvarchar(8), fcChazArt nvarchar(10), fiChazPress int, fiChazNum int, fcChazLote nvarchar(20), fcChazFechaCad nvarchar(10), fcChazFechaCon nvarchar(10), fcChazFechaEnv nvarchar(10), fcChazFechaFab nvarchar(10), fcChazOtros nvarchar(10), fdChazAC float, fdChazACD float);");


				//Indices
				EjecutarSQL(db,"CREATE INDEX idxFiGreFAM ON FICHAGRE (fcChagCli ASC, fiChagDE ASC, fcChagDia ASC, fiChagFam ASC, fcChagArt ASC)");
				EjecutarSQL(db,"CREATE INDEX idxFiGreDIA ON FICHAGRE (fcChagDia DESC)");
				EjecutarSQL(db,"CREATE INDEX idxFiGreFAM2 ON FICHAGRE (fiChagFam ASC)");
				EjecutarSQL(db,"CREATE INDEX IdxFichaGreArt ON FICHAGRE (fcChagArt ASC, fiChagPress ASC)");

				EjecutarSQL(db,"create table IF NOT EXISTS EMPRESAS(fiEmpEmpresa int, fiEmpDelegacion int, fcEmpNomFis nvarchar(40), fcEmpNomCom nvarchar(40));");

				EjecutarSQL(db,"create table IF NOT EXISTS EMISORES(fiEmiCodigo int, fcEmiNom nvarchar(20));");
				EjecutarSQL(db,"alter table GENERAL add fcGenVarios nvarchar(20);");

			}

			if (pnNueva >= 2.4) {
				EjecutarSQL(db,"create table IF NOT EXISTS RUTASWORK(fiRutWCod int, fcRutWNom nvarchar(40));");
				EjecutarSQL(db,"create table IF NOT EXISTS SIGLAS(fiSig_Ind int, fcSigCod nvarchar(2), fcSigNombre nvarchar(30));");
				EjecutarSQL(db,"create table IF NOT EXISTS ESTAB(fiEstCod int, fcEstNombre nvarchar(30));");
				// Only the first run decides the width of fcDesc1. Once the column exists, the
				// other ALTER fails quietly.
				if (pnNueva >= 2.5){
					EjecutarSQL(db,"alter table PedidosLin add fcDesc1 nvarchar(100);");
				} else {
					EjecutarSQL(db,"alter table PedidosLin add fcDesc1 nvarchar(50);");
				}
				EjecutarSQL(db,"alter table PedidosCab add fcObs nvarchar(80);");

				EjecutarSQL(db,"create table IF NOT EXISTS AVISOS(fiAvi_Ind int, fcAviUsu nvarchar(20), fcAviCli nvarchar(10), fiAviDE int, fcAviFecha nvarchar(8), fcSiAviso nvarchar(1), fcAviTexto nvarchar(512));");

				EjecutarSQL(db,"alter table General add fiGenCopias int;");

				EjecutarSQL(db,"create table IF NOT EXISTS BLOQUEO(fiBlo_Ind int, fcBloArt nvarchar(15), fiBloPres int, fcBloLote nvarchar(20));");

				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS WEBNOTAS (fiWNEmpresa INTEGER, fiWNDelegacion INTEGER, fcWNUsuario NVARCHAR(20), ffWNFecha NVARCHAR(8), ffWNHora NVARCHAR(6), fcWNTexto NVARCHAR(512), fcWNCliente NVARCHAR(10), fiWNDirEnvio INTEGER, fcWNColores NVARCHAR(30), fcWNAUsuario NVARCHAR(20), ffWNAFecha NVARCHAR(8), ffWNAHora NVARCHAR(6), fcWNAviso NVARCHAR(1), fcWNAdjunto NVARCHAR(100), fiWNRegistro INTEGER, fcWNLeido NVARCHAR(1), fcWNAnula NVARCHAR(1));");

				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS USUWEB(fiUsuw_Ind int, fcUsuwCod nvarchar(8), fcUsuwNom nvarchar(30), fcUsuwClave nvarchar(8));");

				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS TMPIVASTXT(fcIvPed nvarchar(40), fiIvEje Int, fcIvSer nvarchar(2), fiIvCen Int, fiIvTer Int, fdIvNum float, fiIvTip int, fdIvIva float, fdIvReq float, fdIvSub float, fdIvBaD float, fdIvDto float, fdIvBas float, fdIvBasPV float, fdIvBasTR float, fdIvCiva float, fdIvCivaPV float, fdIvCivaTR float, fdIvCreq float, fdIvCreqPV float, fdIvCreqTR float, fdIvBasProm float, fdIvCivaSC float, fdIvCreqSC float);");

				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS TMPREENVIO(fcPedido nvarchar(40), fdTotal float, fdCobrado float, fdEfectivo float,fcTipo nvarchar(1));");

				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS CLIENTESGPS(fcGPSCliCod NVARCHAR(10), fiGPSCliDE int, fcGPSPed nvarchar(40), fiGPSEje int, fcGPSSerie nvarchar(2), fiGPSCentro int,         " +
						"\t\t\tfiGpsTermi int, fdGpsNumero float, fdGPSCliLat float, fdGPSCliLon float);");

			}

			if (pnNueva >= 2.5){

				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS MOTISITU(fiMtvCod int, fcMtvNombre nvarchar(30), fcMtvTipo nvarchar(1));");

				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS CLIMODF(fiMCli_Ind int,fcMCliCod NVARCHAR (10),fiMCliDE INT, fcMCliNomFis NVARCHAR (40), fcMCliNomCom NVARCHAR (30),fcMCliPers NVARCHAR (25),fcMCliCif NVARCHAR (9),fcMCliSig NVARCHAR (2),fcMCliNum NVARCHAR (8),fcMCliDom NVARCHAR (50),fcMCliCodPos NVARCHAR (6),fcMCliPob NVARCHAR (30),fcMCliProv NVARCHAR (25),fcMCliEmail NVARCHAR (30),fcMCliTf1 NVARCHAR (13),fcMCliSitu NVARCHAR (1),fdMCliGPSLatEnt FLOAT,fdMCliGPSLonEnt FLOAT,fcMCliMotivo NVARCHAR(3),fcMCliFecha NVARCHAR(10),fiMCliRutMov int, fiMCliRutRep int, fiMCliAgente int);");

				EjecutarSQL(db,"alter table PedidosCab add fdFRLatEnt FLOAT;");

				EjecutarSQL(db,"alter table PedidosCab add fdFRLonEnt FLOAT;");

				// From 2.8 the table gets level, family, brand, LP and start-date columns. CREATE
				// IF NOT EXISTS keeps whichever shape was created first, and the 2.8 block adds
				// further columns through ALTER.
				if (pnNueva >= 2.8){
					EjecutarSQL(db,"create table IF NOT EXISTS OBJETIVOS(fiObj_Ind int, fcObjTip nvarchar(1), fiObjNivel int, fcObjArt nvarchar(15), fiObjPre int, fiObjFam int, fiObjMar int, fiObjLP int, fcObjDes nvarchar(50), fdObjObjetivo float, fdObjActual float, fdObjPor float, fcObjFeIni nvarchar(8));");
				} else {
					EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS OBJETIVOS(fiObj_Ind int, fcObjTip nvarchar(1), fcObjArt nvarchar(15), fiObjPre integer, fcObjDes nvarchar(50) , fdObjObjetivo float, fdObjActual float, fdObjPor float);");
				}

				// The table is created with only its index column and then widened by separate
				// ALTERs. A table created earlier in any shape still gains each missing column,
				// and ALTERs for columns it already has fail quietly.
				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS DEPOCLI(fiDep_Ind int);");
				EjecutarSQL(db,"ALTER TABLE DEPOCLI ADD fcDepCli nvarchar(10);");
				EjecutarSQL(db,"ALTER TABLE DEPOCLI ADD fiDepDE int;");
				EjecutarSQL(db,"ALTER TABLE DEPOCLI ADD fcDepArt nvarchar(15);");
				EjecutarSQL(db,"ALTER TABLE DEPOCLI ADD fiDepPress int;");
				EjecutarSQL(db,"ALTER TABLE DEPOCLI ADD fcDepNom nvarchar(50);");
				EjecutarSQL(db,"ALTER TABLE DEPOCLI ADD fdDepCan float;");
				EjecutarSQL(db,"ALTER TABLE DEPOCLI ADD fdDepFia float;");
				EjecutarSQL(db,"ALTER TABLE DEPOCLI ADD fdDepCanAnt float;");
				EjecutarSQL(db,"ALTER TABLE DEPOCLI ADD fiDepRegularizado int;");
				EjecutarSQL(db,"ALTER TABLE DEPOCLI ADD fcDepFecMov mvarchar(10);");
				EjecutarSQL(db,"ALTER TABLE DEPOCLI ADD fiDepEnviado int;");
				EjecutarSQL(db,"ALTER TABLE DEPOCLI ADD fiDepAgente int;");
				EjecutarSQL(db,"ALTER TABLE DEPOCLI ADD fiDepInventario int;");
				EjecutarSQL(db,"ALTER TABLE DEPOCLI ADD fcDepAltaTerminal nvarchar(1);");

			}

			if (pnNueva >= 2.6){
				EjecutarSQL(db,"alter table PedidosCab add fcFacRepYaServida nvarchar(1);");
			}

			if (pnNueva >= 2.7){ // Aplicar en el 2.7 en adelante
				EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS ORDENDIA(fiOrdDiaRuta int, fcOrdDiaDia nvarchar(1), fiOrdDiaOrden int, fcOrdDiaCliente nvarchar(10), fiOrdDiaDirEnvio integer, fcOrdDiaModificado nvarchar(1));");
				EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS ORDENBAJA(fiBaj_Ind int, fcBajCliente nvarchar(10), fiBajDE int, fcBajNomFis nvarchar(40), fcBajNomCom nvarchar(30), fcBajSig nvarchar(2), fcBajNum nvarchar(8), fcBajDom nvarchar(50));");
				EjecutarSQL(db,"ALTER TABLE CLIMODF ADD fiMCliEstab Int;");
				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS PCOB(fiPco_Ind int, fcPcoCod nvarchar(10), fiPcoEje int , fcPcoSer nvarchar(2), fiPcoCen int, fiPcoTer int, fdPcoNum float, fcPcoDocum nvarchar(40), fcPcoForm nvarchar(15), fdPcoDocImp float, fiPcoVto int, fdPcoDeb float, fdPcoHab float, fcPcoFeV nvarchar(8), fcPcoFea nvarchar(10), fiPcoAge int, fcPcoDOS nvarchar(1), fcPcoTip nvarchar(1));");
				EjecutarSQL(db,"ALTER TABLE TmpFichArti ADD fcTmpATipo nvarchar(1);");

			}

			if (pnNueva >= 2.8){ //Aplicar en el 2.8 en adelante

				EjecutarSQL(db,"ALTER TABLE CLIMODF ADD fcMCliOKMail nvarchar(100);");
				EjecutarSQL(db,"alter table PedidosCab add fcFacPenTRZ nvarchar(1);");
				EjecutarSQL(db,"ALTER TABLE OBJETIVOS ADD fcObjAviso nvarchar(1);");
				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS TMPENVASE(fiEnv_Ind int, fcEnvCod nvarchar(15), fiEnvPres int, fcEnvDes nvarchar(50), fcEnvTiV nvarchar(1), fcEnvDtoPP nvarchar(1), fcEnvSwDep nvarchar(1), fdEnvEnt float, fdEnvCamb float, fdEnvDepo float, fdEnvVenta float, fdEnvPreci float, fdEnvFianza float, fdEnvImpo float, fdEnvTarCli float, fdEnvFianCli float);");
				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS ENVASELIN(fiLev_Ind int, fcLevPedido nvarchar(40), fiLevEje int, fcLevSerie nvarchar(2), fiLevCentro int, fiLevTermi int, fdLevNumero float, fcLevDoc nvarchar(10), fcLevTip nvarchar(1), fcLevArt nvarchar(15), fiLevPres int, fcLevDOS nvarchar(1), fcLevDesc nvarchar(50), fcLevTiva nvarchar(1), fcLevDtoPP nvarchar(1), fcLevSwDep nvarchar(1), fdLevEnt float, fdLevRec float, fdLevDepo float, fdLevVenta float, fdLevPrecio float, fdLevFianza float, fdLevTarCli float, fdLevFianCli float, fdLevImpo float);");
				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS TRASENV(fiTravNum int, fcTravArt nvarchar(15), fiTravPres int, fcTravDOS nvarchar(1), fcTravDesc nvarchar(50), fcTravSwDep nvarchar(1), fdTravEnt float, fdTravRec float, fdTravDepo float, fdTravVenta float, fdTravPrecio float);");
				EjecutarSQL(db,"ALTER TABLE OBJETIVOS ADD fcObjFeFin nvarchar(8);");
				EjecutarSQL(db,"ALTER TABLE OBJETIVOS ADD fcObjAviso nvarchar(1);");

				// These indexes have no IF NOT EXISTS. From the second run on, each one fails and
				// EjecutarSQL ignores the error. An index on a table the database does not have
				// fails the same way.
				EjecutarSQL(db, "CREATE INDEX IdxOfeCondiCli ON OFERTAS (fcOfeFecha ASC, fOfeDeFec ASC, fOfeHaFec ASC, fcOfeCli ASC, fiOfeDE ASC)");
				EjecutarSQL(db, "CREATE INDEX IdxPromExt ON PROMEXT (fcPromFecha ASC, ffPromFechaIni ASC, ffPromFechaFin ASC, fcPromCliente ASC, fiPromDirEnvio ASC, fiPromDiv ASC, fiPromFam ASC, fiPromSubfa ASC)");
				EjecutarSQL(db, "CREATE INDEX IdxPrxTabProCan ON PRXTABPROCAN (fcPrxTClave ASC)");
				EjecutarSQL(db, "CREATE INDEX IdxOfeTabProCan ON OfeTabProCan (fcOfeTClave ASC)");
				EjecutarSQL(db, "CREATE INDEX IdxBuscaOfe ON OFERTAS (fiOfeOrd ASC, fcOfeArt ASC, fiOfePres ASC, fiOfeDiv ASC, fiOfeFam ASC, fiOfeSub ASC, fiOfeGru ASC, fiOfeSecc ASC, fiOfeFab ASC, fiOfeMar ASC, fcOfeCli ASC, fiOfeDE ASC, fiOfeZon ASC, fiOfeCanal ASC, fiOfeEstab ASC, fiOfeRutRep ASC, fiOfeRutMov ASC, fiOfeAge ASC, fiOfeAgencia ASC, fcOfeTipolo ASC, fiOfeFide ASC, fiOfeVendedor ASC)");
				EjecutarSQL(db, "CREATE INDEX IdxBuscaPromExt ON PROMEXT (fcPromArticulo ASC, fiPromPrese ASC, fiPromDiv ASC, fiPromFam ASC, fiPromSubfa ASC, fiPromGru ASC, fiPromSecc ASC, fiPromFab ASC, fiPromMarca ASC, fcPromCliente ASC, fiPromDirEnvio ASC, fiPromZona ASC, fiPromCanal ASC, fiPromEstab ASC, fiPromRutRep ASC, fiPromRutMov ASC, fiPromAge ASC, fiPromAgencia ASC, fcPromTipologia ASC, fiPromFide ASC, fiPromVendedor ASC)");
				EjecutarSQL(db, "CREATE INDEX IdxArticulos ON ARTICULOS (fcArtCodigo ASC, fiArtPrese ASC);");
				EjecutarSQL(db, "CREATE INDEX idxLeePedidosLin ON PEDIDOSLIN (fcPed ASC, fiEje ASC, fcSer ASC, fiCen ASC, fiTer ASC, fdNum ASC, fiLinea ASC, fiSubLinea ASC, fcClaveLP ASC);");
				
				EjecutarSQL(db, "CREATE INDEX IdxArtiTRZ ON ArtiTRZ (fcArtTRZCod ASC, fiArtTRZPres ASC)");
				EjecutarSQL(db, "CREATE INDEX IdxAgrupaciones ON Agrupaciones (fiAgrCodigo ASC)");
				EjecutarSQL(db, "CREATE INDEX IdxCuentaAlmacen ON ALMACEN (fiAlm_Ind DESC)");

				EjecutarSQL(db, "CREATE INDEX idxLeeAlmacen ON ALMACEN (fcAlmCod ASC, fiAlmPres ASC, fcAlmDOS ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeAlmacenTRZ ON AlmacenTRZ (fcTRZCodigo ASC, fiTrzPres ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeALMAWW ON ALMAWW (fcWWCod ASC, fiWWPres ASC, fcWWDOS ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeAlmaWWTRZ ON AlmaWWTRZ (fcWWTRZCodigo ASC, fiWWTrzPres ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeARTIDAT ON ARTIDAT (fcDATCod ASC, fiDATPres ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeARTTEC ON ARTTEC (fcArtImtCod ASC, fiArtImtDiv ASC, fiArtImtFam ASC, fiArtImtSubf ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeAVISOS ON AVISOS (fiAvi_Ind ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeWEBNOTAS ON WEBNOTAS (fiWNRegistro ASC)");

				EjecutarSQL(db, "CREATE INDEX idxLeeCLIMODF ON CLIMODF (fcMCliCod ASC, fiMCliDE ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeCLIMAIL ON CLIMAIL (fcEMCod ASC, fiEMDE ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeDepoCli ON DepoCli (fcDepCli ASC, fiDepDE ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeINVENTA ON INVENTA (fcInvArti ASC, fiInvPress ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeINVTRZ ON INVTRZ (fcTrzCodigo ASC, fiTrzPress ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeLogi ON Logi (fiLog_Ind ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeNeProv ON Neproveedores (fcNEProProv ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeePedidosLinTRZ ON PEDLINTRZ (fcTRZPedido ASC, fiTRZEje ASC, fcTRZSerie ASC, fiTRZCentro ASC, fiTRZTermi ASC, fdTRZNumero ASC, fiTRZLin ASC, fiTRZSub ASC)");
				EjecutarSQL(db, "CREATE INDEX IdxObjetivos ON OBJETIVOS (FCOBJTIP ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeePedidosCab ON PedidosCab (fcPedido ASC, fiEje ASC, fcSerie ASC, fiCentro ASC, fiCentro ASC, fdNumero ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeEnvaseLin ON EnvaseLin (fcLevPedido ASC, fiLevEje ASC, fcLevSerie ASC, fiLevCentro ASC, fiLevTermi ASC, fdLevNumero ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeePedidosIVA ON PedidosIVA (fcIvPed ASC, fiIvEje ASC, fcIvSer ASC, fiIvCen ASC, fiIvTer ASC, fdIvNum ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeePcob ON Pcob (fcPcoCod ASC, fiPcoEje ASC, fcPcoSer ASC, fiPcoCen ASC, fiPcoTer ASC, fdPcoNum ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeePrecarga ON Precarga (fcPreArti ASC, fiPrePress ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeReguLin1 ON ReguLin (fiReguNum ASC, fiReguLin ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeReguLin2 ON ReguLin (fiReguLin ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeReguLinTRZ1 ON ReguLinTRZ (fiTrzuCod ASC, fiTrzuLin ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeReguLinTRZ2 ON ReguLinTRZ (fiTrzuLin ASC, fiTrzuCod ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeSUBFAMILIAS ON SUBFAMILIAS (fiSSubfCod ASC, fiSFamCod ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeTrasCab ON TrasCab (fiTrasNum ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeTrasLin ON TrasLin (fiTralNum ASC, fiTralLin ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeTrasLinTRZ ON TrasLinTRZ (fiTrzlCod ASC, fiTrzlLin ASC)");

				EjecutarSQL(db, "CREATE INDEX idxLeeCondiExc ON CondiExc (fcCondiExcClave ASC, fcCondiExcCodigo ASC, fiCondiExcDE ASC, fiCondiExcNum ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeCondiLin ON CondiLin (fiCondiLNum ASC, fiCondiLNiv ASC, fcCondiLArt ASC, fiCondiLPrese ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeCondiSLin ON CondiSLin (fiCondiSNum ASC, fiCondiSNiv ASC, fcCondiSArt ASC, fiCondiSPrese ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeCodBarr ON CodBarr (fcBarrArt ASC, fiBarrPrese ASC, fcBarrCod ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeNegoLin ON NegoLin (fiNegNum ASC, fiNegNiv ASC, fcNegArt ASC, fiNegPres ASC)");

				EjecutarSQL(db, "CREATE INDEX idxLeeEstCli ON EstCli (fcEstCli ASC, fiEstDE ASC)");
				EjecutarSQL(db, "CREATE INDEX idxLeeEstCliArt ON EstCli (fcEstArt ASC, fiEstPre ASC)");

				EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS ENCUESTASRESP (fiEncRCodigo INTEGER, fcEncRNombre NVARCHAR (50), fiEncRRuta INTEGER, fcEncRCliente NVARCHAR (10), fiEncRDE INTEGER,"+
							"fcEncRPreg1Resp1  NVARCHAR (30), fcEncRPreg1Resp2  NVARCHAR (30), fcEncRPreg1Resp3  NVARCHAR (30), fcEncRPreg1Resp4  NVARCHAR (30), fcEncRPreg1Resp5  NVARCHAR (30),"+
							"fcEncRPreg2Resp1  NVARCHAR (30), fcEncRPreg2Resp2  NVARCHAR (30), fcEncRPreg2Resp3  NVARCHAR (30), fcEncRPreg2Resp4  NVARCHAR (30), fcEncRPreg2Resp5  NVARCHAR (30),"+
							"fcEncRPreg3Resp1  NVARCHAR (30), fcEncRPreg3Resp2  NVARCHAR (30), fcEncRPreg3Resp3  NVARCHAR (30), fcEncRPreg3Resp4  NVARCHAR (30), fcEncRPreg3Resp5  NVARCHAR (30),"+
							"fiEncRActualizada INTEGER);");

				EjecutarSQL(db, "CREATE INDEX idxRutaCli ON EncuestasResp (fiEncRCodigo ASC,fiEncRRuta ASC,fcEncRCliente ASC,fiEncRDE ASC);");
				EjecutarSQL(db, "CREATE INDEX idxRutaCodCli ON EncuestasResp (fiEncRRuta ASC,fiEncRCodigo ASC,fcEncRCliente ASC,fiEncRDE ASC);");

				EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS ENCUESTASPREG (fiEncPCodigo INTEGER, fcEncPNombre NVARCHAR (50), fiEncPNumNivel INTEGER, fcEncPPreg1 NVARCHAR (80), fiEncPNumResPreg1 INTEGER, fiEncPTipoResPreg1 INTEGER,"+
							"fcEncPPreg1Resp1 NVARCHAR (30), fcEncPPreg1Resp2 NVARCHAR (30), fcEncPPreg1Resp3 NVARCHAR (30), fcEncPPreg1Resp4 NVARCHAR (30), fcEncPPreg1Resp5 NVARCHAR (30),"+
							"fiEncPRespEnlace2 INTEGER, fcEncPPreg2 NVARCHAR (80), fiEncPNumResPreg2 INTEGER, fiEncPTipoResPreg2 INTEGER,"+
							"fcEncPPreg2Resp1 NVARCHAR (30), fcEncPPreg2Resp2 NVARCHAR (30), fcEncPPreg2Resp3 NVARCHAR (30), fcEncPPreg2Resp4 NVARCHAR (30), fcEncPPreg2Resp5 NVARCHAR (30),"+
							"fiEncPRespEnlace3 INTEGER, fcEncPPreg3 NVARCHAR (80), fiEncPNumResPreg3 INTEGER, fiEncPTipoResPreg3 INTEGER,"+
							"fcEncPPreg3Resp1 NVARCHAR (30), fcEncPPreg3Resp2 NVARCHAR (30), fcEncPPreg3Resp3 NVARCHAR (30), fcEncPPreg3Resp4 NVARCHAR (30), fcEncPPreg3Resp5 NVARCHAR (30));");
				EjecutarSQL(db, "CREATE UNIQUE INDEX idxPrincipal ON EncuestasPreg (fiEncPCodigo ASC);");

				
			}

			if (pnNueva >= 2.9){
				EjecutarSQL(db, "ALTER TABLE Articulos ADD fiArtMinVta integer;");
				EjecutarSQL(db, "ALTER TABLE CLIENTES ADD fcCliMAper nvarchar(4);");
				EjecutarSQL(db, "ALTER TABLE CLIENTES ADD fcCliMCier nvarchar(4);");
				EjecutarSQL(db, "ALTER TABLE CLIENTES ADD fcCliTAper nvarchar(4);");
				EjecutarSQL(db, "ALTER TABLE CLIENTES ADD fcCliTCier nvarchar(4);");
				EjecutarSQL(db, "ALTER TABLE CLIMODF ADD fcMCliMAper nvarchar(4);");
				EjecutarSQL(db, "ALTER TABLE CLIMODF ADD fcMCliMCier nvarchar(4);");
				EjecutarSQL(db, "ALTER TABLE CLIMODF ADD fcMCliTAper nvarchar(4);");
				EjecutarSQL(db, "ALTER TABLE CLIMODF ADD fcMCliTCier nvarchar(4);");
				EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS NUEVOCLI (fiNCli_Ind int, fcNCliPed nvarchar (40),  fiNCliEje int,fcNCliSerie nvarchar(2), fiNCLiCentro int, fiNCliTermi int ,  fdNCliNumero float, fcNCliCod  NVARCHAR (10), fiNCliDE  INT, fcNCliNomFis NVARCHAR (40), fcNCliNomCom NVARCHAR (30), fcNCliPers NVARCHAR (25), fcNCliCif NVARCHAR (9), fcNCliSig NVARCHAR (2), fcNCliNum NVARCHAR (8), fcNCliDom NVARCHAR (50),  fcNCliCodPos NVARCHAR (6), fcNCliPob NVARCHAR (30), fcNCliProv NVARCHAR (25), fcNCliTf1 NVARCHAR (13), fcNCliEmail NVARCHAR (100), fiNCliRegFis INT, fiNCliTarifa INT, fiNCliTipoFac INT, fiNCliEstable INT, fiNCliRutRepa INT, fiNCliRutMov INT, fcNCliDias NVARCHAR (7), fcNCliFreq NVARCHAR (6), fdNCliGPSLatEnt FLOAT, fdNCliGPSLonEnt FLOAT, fcNCliMAper NVARCHAR(4), fcNCliMCier NVARCHAR(4), fcNCliTAper NVARCHAR(4), fcNCliTCier NVARCHAR(4), fcNCliMotivo NVARCHAR (3), fcNCliCodBaja NVARCHAR (10), fiNCliDEBaja INT, fcNCliFechaAlta NVARCHAR(10), fcNCliCheck NVARCHAR(1), fiNCliAge INT, fiNCliForPago INT ); ");
				EjecutarSQL(db, "ALTER TABLE OBJETIVOS ADD fiObjDiasLab int;");
				EjecutarSQL(db, "ALTER TABLE OBJETIVOS ADD fiObjDiasJob int;");
				EjecutarSQL(db, "ALTER TABLE OBJETIVOS ADD fiObjDiasAge int;");
				EjecutarSQL(db, "ALTER TABLE OBJETIVOS ADD fdObjNeto FLOAT;");
				EjecutarSQL(db, "ALTER TABLE KITS ADD fcKtsTexto nvarchar(20);");
				EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS OBJEPS(fiObjPSAge int, fcObjPSCli nvarchar(10), fiObjPSDE int, fcObjPSOk nvarchar(1), fcObjPSImg nvarchar(1), fiObjPSPer int);");
				EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS CANAL(fiCanCanal int, fcCanDenominacion nvarchar(30));");
				EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS FIDE(fiFidFidelizacion int, fcFidDenominacion nvarchar(30));");
				EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS TIPOLOGIA(fiTip_Ind int, fcTipTipologia nvarchar(3), fcTipDenominacion nvarchar(30));");
				EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS AGENCIAS(fiAgTAgencia int, fcAgTDenominacion nvarchar(30));");
				EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS TMPNEWART(fiTmp_Ind int, fiTmpTip int, fcTmpTip nvarchar(1), fcTmpDes nvarchar(50), fcTmpCla nvarchar(256),"+
						"fcTmpArt nvarchar(15), fiTmpPres int, fiTmpLin int, fiTmpSul int, fdTmpCan float);");
				EjecutarSQL(db,"ALTER TABLE PROMEXT ADD fiPromOrden int;");

				EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS PRXTABPOLPRO (fiPrxTPP_Ind int, fcPrxTPPClave nvarchar(100), fdPrxTPPDesde1 float, fdPrxTPPDesde2 float, fdPrxTPPDesde3 float, "+
						"fdPrxTPPDesde4 float, fdPrxTPPDesde5 float, fcPrxTPPArticulo1 nvarchar(15), fcPrxTPPArticulo2 nvarchar(15), fcPrxTPPArticulo3 nvarchar(15), fcPrxTPPArticulo4 nvarchar(15), fcPrxTPPArticulo5 nvarchar(15), fcPrxTPPArticulo6 nvarchar(15), "+
						"fcPrxTPPArticulo7 nvarchar(15), fcPrxTPPArticulo8 nvarchar(15), fcPrxTPPArticulo9 nvarchar(15), fcPrxTPPArticulo10 nvarchar(15), fcPrxTPPArticulo11 nvarchar(15), fcPrxTPPArticulo12 nvarchar(15), fcPrxTPPArticulo13 nvarchar(15), "+
						"fcPrxTPPArticulo14 nvarchar(15), fcPrxTPPArticulo15 nvarchar(15), fcPrxTPPArticulo16 nvarchar(15), fcPrxTPPArticulo17 nvarchar(15), fcPrxTPPArticulo18 nvarchar(15), fcPrxTPPArticulo19 nvarchar(15), fcPrxTPPArticulo20 nvarchar(15), "+
						"fiPrxTPPPrese1 int, fiPrxTPPPrese2 int, fiPrxTPPPrese3 int, fiPrxTPPPrese4 int, fiPrxTPPPrese5 int, fiPrxTPPPrese6 int, fiPrxTPPPrese7 int, fiPrxTPPPrese8 int, fiPrxTPPPrese9 int, fiPrxTPPPrese10 int, "+
						"fiPrxTPPPrese11 int, fiPrxTPPPrese12 int, fiPrxTPPPrese13 int, fiPrxTPPPrese14 int, fiPrxTPPPrese15 int, fiPrxTPPPrese16 int, fiPrxTPPPrese17 int, fiPrxTPPPrese18 int, fiPrxTPPPrese19 int, fiPrxTPPPrese20 int, "+
						"fdPrxTPPCantidad1 float, fdPrxTPPCantidad2 float, fdPrxTPPCantidad3 float, fdPrxTPPCantidad4 float, fdPrxTPPCantidad5 float, fdPrxTPPCantidad6 float, fdPrxTPPCantidad7 float, fdPrxTPPCantidad8 float, fdPrxTPPCantidad9 float, fdPrxTPPCantidad10 float, "+
						"fdPrxTPPCantidad11 float, fdPrxTPPCantidad12 float, fdPrxTPPCantidad13 float, fdPrxTPPCantidad14 float, fdPrxTPPCantidad15 float, fdPrxTPPCantidad16 float, fdPrxTPPCantidad17 float, fdPrxTPPCantidad18 float, fdPrxTPPCantidad19 float, fdPrxTPPCantidad20 float);");

				EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS TMPSELAS(fiSelOrd int, fcSelArt nvarchar(15), fiSelPres int, fdSelCan float);");
				EjecutarSQL(db,"ALTER TABLE FAMILIAS ADD fcFamImg nvarchar(200);");

				EjecutarSQL(db,"ALTER TABLE TmpFichArti ADD fiTmpArtDiv int;");
				EjecutarSQL(db,"ALTER TABLE TmpFichArti ADD fiTmpArtFam int;");
				EjecutarSQL(db,"ALTER TABLE TmpFichArti ADD fiTmpArtSubf int;");
				EjecutarSQL(db,"ALTER TABLE TmpFichArti ADD fiTmpArtGru int;");
				EjecutarSQL(db,"ALTER TABLE TmpFichArti ADD fiTmpArtSecc int;");
				EjecutarSQL(db,"ALTER TABLE TmpFichArti ADD fiTmpArtFab int;");
				EjecutarSQL(db,"ALTER TABLE TmpFichArti ADD fiTmpArtMar int;");
				EjecutarSQL(db,"ALTER TABLE TmpFichArti ADD fcTmpArtImgFich nvarchar(100);");

				EjecutarSQL(db, "CREATE INDEX IdxClientes ON CLIENTES (fcCliCod ASC, fiCliDE ASC)");
				EjecutarSQL(db, "CREATE INDEX IdxClientesNomFis ON CLIENTES (fcCliNomFis ASC)");
				EjecutarSQL(db, "CREATE INDEX IdxClientesNomCom ON CLIENTES (fcCliNomCom ASC)");
				EjecutarSQL(db, "CREATE INDEX IdxClientesDom ON CLIENTES (fcCliDom ASC)");
				EjecutarSQL(db, "CREATE INDEX IdxOrdCli ON ORDRUT (fcOrdCli ASC, fiOrdDE ASC)");
				EjecutarSQL(db, "CREATE INDEX IdxOrdCli ON ENTREGA (fcETCod ASC, fiETDE ASC)");


				
			}
			
			if (pnNueva >= 3.0){
			    EjecutarSQL(db, "ALTER TABLE COBROS ADD fiCobNumDevo integer;");
			    EjecutarSQL(db, "ALTER TABLE TMPCOB ADD fiTmpNumDevo integer;");
			    EjecutarSQL(db, "ALTER TABLE PCOB ADD fiPcoNumDevo integer;");
				EjecutarSQL(db, "ALTER TABLE PEDIDOSLIN ADD fcPrEApliFra nvarchar(1);");
				EjecutarSQL(db, "ALTER TABLE ARTICULOS ADD fcArtGrefu nvarchar(1);");
			}

			if (pnNueva >= 3.1){
				EjecutarSQL(db, "ALTER TABLE PRXTABPOLPRO ADD fiPrxTPPNumArtObs1 integer;");
				EjecutarSQL(db, "ALTER TABLE PRXTABPOLPRO ADD fiPrxTPPNumArtObs2 integer;");
				EjecutarSQL(db, "ALTER TABLE PRXTABPOLPRO ADD fiPrxTPPNumArtObs3 integer;");
				EjecutarSQL(db, "ALTER TABLE PRXTABPOLPRO ADD fiPrxTPPNumArtObs4 integer;");
				EjecutarSQL(db, "ALTER TABLE PRXTABPOLPRO ADD fiPrxTPPNumArtObs5 integer;");

				EjecutarSQL(db, "ALTER TABLE AVISOS ADD fiAviRegistro integer;");
				EjecutarSQL(db, "ALTER TABLE WEBNOTAS ADD fiWNRegTera integer;");

			}

			if (pnNueva >= 3.2){
				EjecutarSQL(db, "ALTER TABLE OBJETIVOS ADD fcObjEAN nvarchar(1);");
				EjecutarSQL(db, "ALTER TABLE OBJETIVOS ADD fdObjMin float;");

				EjecutarSQL(db, "ALTER TABLE COBROS ADD fiCobApunte int;");
				EjecutarSQL(db, "ALTER TABLE TMPCOB ADD fiApunte int;");

				EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS PAGARES(fiPG_Ind int,fiPGApunte int, fcPGPagare nvarchar(15), fcPGFecha nvarchar(10), fdPGImp float);");

				EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS TMPPAGARES(fiTPTmp_Ind int,fcTPPagare nvarchar(15), fcTPFecha nvarchar(10), fdTPImp float);");

				EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS TMPPAGCOB(fiTPCmp_Ind int,fiTPCApunte int, fcTPCPagare nvarchar(15), fcTPCFecha nvarchar(10), fdTPCImp float);");

				EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS TMPXMA2(fiXma_Ind int, fcXmaCodigo nvarchar(15), fiXmaPres int, fdXmaUnd float, fdXmaCan float, fdXmaSin float, fiXmaNumLin int);");

				EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS TMPIMTRZ(fiImT_Ind int, fcImTPedido nvarchar(40), fiImTEje int, fcImTSerie nvarchar(2), fiImTCentro int, fiImTTermi int, fdImTNumero float, fcImTCodigo nvarchar(15), fiImtPres int, fiImtOrden int);");
				EjecutarSQL(db, "ALTER TABLE PedidosLin ADD fiOrdenImp int;");

				EjecutarSQL(db, "ALTER TABLE Articulos ADD fdArtundConPorciones float;");

				EjecutarSQL(db, "ALTER TABLE Pcob ADD fiPcoDE int;");


				EjecutarSQL(db, "ALTER TABLE NECLIENTES ADD fcNECliPedidoObli nvarchar(1);");
			}

			if (pnNueva >= 3.3){
				EjecutarSQL(db,"ALTER TABLE PEDIDOSCAB ADD fiPIEje int");
				EjecutarSQL(db,"ALTER TABLE PEDIDOSCAB ADD fcPISerie nvarchar(2)");
				EjecutarSQL(db,"ALTER TABLE PEDIDOSCAB ADD fiPICentro int");
				EjecutarSQL(db,"ALTER TABLE PEDIDOSCAB ADD fdPINumero float");
				EjecutarSQL(db,"ALTER TABLE PEDIDOSCAB ADD fcPINumero nvarchar(40)");
				EjecutarSQL(db,"ALTER TABLE PEDIDOSCAB ADD fiPITermi int");

				EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS PEDIMPCAB(fiPic_Ind int, fcPicPed nvarchar(40), fiPicEje int, fcPicSerie nvarchar(2), fiPicCentro int, fiPicTermi int, fdPicNumero float, fcPicDos nvarchar(1), fcPicTipoDoc nvarchar(1), fcPicCliente nvarchar(10), fiPicDE int, fcPicFecha nvarchar(10), " +
						"fcPicNomFis nvarchar(50), fcPicNomCom nvarchar(40), fcPicTacto nvarchar(40), fcPicNIF nvarchar(20), fcPicFacLog nvarchar(1), fiPicLogIva int, fdPicFinPor float, fiPicFinIVA int, fiPicCanal int, fiPicEstab int, fiPicAgencia int, fiPicFide int, fcPicTipologia nvarchar(3), " +
						"fiPicRegFis int, fiPicRegFisTiva int, fcPicRegFisReq nvarchar(1), fdPicRegFisRete float, fiPicTari int, fiPicForPago int, fdPicDtoQto float, fcPicTR nvarchar(1), fcPicPV nvarchar(1)," +
						"fiPicTipoFac int, fcPicFSigla nvarchar(2), fcPicFDom nvarchar(50), fcPicFNum nvarchar(8), fcPicFCodPo nvarchar(6), fcPicFPob nvarchar(30), fcPicFPed nvarchar(30), fcPicFProv nvarchar(25), fiPicIvaProm int, fiPicTipoCli int," +
						"fcPicProv nvarchar(10), fcPicTipoPV nvarchar(1), fcPicTipoTR nvarchar(1), fiPicVendedor int);");

				EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS PEDIMPLIN(fiPil_Ind int, fcPilPed nvarchar(40), fiPilEje Int, fcPilSer nvarchar(2), fiPilCen Int, fiPilTer Int, fdPilNum float, fiPilLinea Int, fiPilSubLinea Int, fcPilArticulo nvarchar(15), fiPilPress Int, fcPilSiPress nvarchar(1), fcPilSiDOS nvarchar(1), " +
						"fcPilDesc nvarchar(50), fiPilTIVA Int, fcPilTipArt nvarchar(1), fiPilSecc Int, fiPilDiv Int, fiPilFam Int, fiPilSf Int, fiPilGru int, fiPilFab int, fiPilMar Int, fcPilSiUnd nvarchar(1), fiPilMedi Int, fdPilMulti float, fdPilUCom float, fdPilULog float, fdPilULoB float, fdPilCalB float, fdPilUAlm float, " +
						"fiPilUnd Int, fdPilCANAlm float, fdPilCANBas float, fdPilCANLog float, fdPilCANCom float, fdPilCANCsm float, fdPilCan float, fcPilEnvAlmCod nvarchar(15), fiPilEnvAlmPrs Int, fdPilEnvAlmTar float, fcPilEnvAlmTaV nvarchar(1), fdPilEnvAlmCan float, fcPilEnvBasCod nvarchar(15), fiPilEnvBasPrs Int, fdPilEnvBasTar float, fcPilEnvBasTaV nvarchar(1), fdPilEnvBasCan float, fcPilEnvLogCod nvarchar(15), fiPilEnvLogPrs Int, fdPilEnvLogTar float, fcPilEnvLogTaV nvarchar(1), fdPilEnvLogCan float, fcPilEnvComCod nvarchar(15), fiPilEnvComPrs Int, fdPilEnvComTar float, fcPilEnvComTaV nvarchar(1), fdPilEnvComCan float, " +
						"fcPilEnvCsmCod nvarchar(15), fiPilEnvCsmPrs Int, fdPilEnvCsmTar float, fcPilEnvCsmTaV nvarchar(1), fdPilEnvCsmCan float, fcPilEnvPesCod nvarchar(15), fiPilEnvPesPrs Int, fdPilEnvPesTar float, fcPilEnvPesTaV nvarchar(1), fdPilEnvPesCan float, fdPilTara float, fdPilPrecio float, fcPilTDto nvarchar(1), fdPilDto float, fcPilDtoPP nvarchar(1), " +
						"fdPilIPV float, fiPilGTR int, fiPilTR Int, fdPilITR float, fcPilEsEnv nvarchar(1), fcPilDep nvarchar(1), fcPilfiPila nvarchar(1), fdPilfiPila float, fdPilPesAlm float, fdPilPesLog float, fdPilPesCom float, fdPilPesCsm float, fdPilVolAlm float, fdPilVolLog float, fdPilVolCom float, fdPilVolCsm float, fiPilProm Int, fcPilRet nvarchar(1), fcPilCoE nvarchar(1), fcPilCoECla nvarchar(120), fiPilCoETip Int, fdPilCoEVal float, fiPilCoEApli Int, " +
						"fdPilCoEPreRES float, fcPilCoETipRES nvarchar(1), fdPilCoEDtoRES float, fdPilCoEPreAJU float, fcPilCoELab nvarchar(35), fcPilOfe nvarchar(1), fcPilOfeCla nvarchar(120), fiPilOfeTip Int, fdPilOfeValor float, fdPilOfeAdi float, fiPilOfeApli Int, fdPilOfePreRES float, fcPilOfeTipRES nvarchar(1), fdPilOfeDtoRES float, fcPilOfeLabel nvarchar(35), fcPilPrE nvarchar(1), fcPilPrECla nvarchar(120), fiPilPrETipo Int, fdPilPrEVal float, fdPilPrEAdi float, fcPilTrz nvarchar(1), fcPilRecu nvarchar(1), fcPilForNum nvarchar(15), fdPilPrTarifa float, fcPilInci nvarchar(3), fcPilUltVta nvarchar(10), fdPilUndCan float, fdPilUndTol float, fdPilTamU float, fdPilTamC float, fdPilPrAju float, fcPilTeleventa nvarchar(1), fcPilClaveLP nvarchar(25));");

			}

			if (pnNueva >= 3.4){
			    EjecutarSQL(db,"create table IF NOT EXISTS NESTCLI(fiNEstCli_Ind int, fcNEstCli nvarchar(10), fiNEstDE integer, fcNEstProv nvarchar(10),fcNEstFecha nvarchar(8), fiNEstFam integer," +
						" fiNEstSubf integer, fcNEstArt nvarchar(15), fiNEstPre integer, fcNEstDocum nvarchar(40), fiNEstLin integer, fiNEstSubl integer, fdNEstCan float, fdNEstPrec float, fcNEstTipDto nvarchar(1), fdNEstDto float," +
					    " fiNEstUni integer, fdNEstAlm float, fdNEstBas float, fdNEstLog float, fdNEstCom float, fdNEstCsm float, fcNEstCom nvarchar(10), fdNEstNeto float, fiNEstAge integer, fcNEstDOS nvarchar(1), fcNEstTipoCad nvarchar(1));");

			    EjecutarSQL(db,"create table IF NOT EXISTS FICHACABN(fiChacN_Ind int, fcChacNProv nvarchar(10), fcChacNCli nvarchar(10), fiChacNDE integer, fcChacNDia nvarchar(8));");

			    EjecutarSQL(db,"create table IF NOT EXISTS FICHAGREN(fiChagN_Ind int, fcChagNProv nvarchar(10), fcChagNCli nvarchar(10), fiChagNDE int, fcChagNDia nvarchar(8), fiChagNFam int, fcChagNTip nvarchar(1), fcChagNArt nvarchar(10), fiChagNPress int, fdChagNAC float, fdChagNACD float, fcChagNTipCad nvarchar(1));");

				EjecutarSQL(db,"create table IF NOT EXISTS FICHATRZN(fiChazN_Ind int, fcChazNProv nvarchar(10), fcChazNCli nvarchar(10), fiChazNDE int, fcChazNDia nvarchar(8), fcChazNArt nvarchar(10), fiChazNPress int, fiChazNNum int, fcChazNLote nvarchar(20), fcChazNFechaCad nvarchar(10), fcChazNFechaCon nvarchar(10), fcChazNFechaEnv nvarchar(10), fcChazNFechaFab nvarchar(10), fcChazNOtros nvarchar(10), fdChazNAC float, fdChazNACD float);");

				EjecutarSQL(db,"ALTER TABLE GENERAL ADD fdGenRenta float;");
			    EjecutarSQL(db,"ALTER TABLE ARTICULOS ADD fcArtVArios nvarchar(20)");
				EjecutarSQL(db,"ALTER TABLE ARTICULOS ADD fcArtTipoIva nvarchar(40)");

				EjecutarSQL(db,"create table IF NOT EXISTS TmpINV(INVArt nvarchar(15), INVPress integer, INVDes nvarchar(50), INVRes nvarchar(25), INVCan nvarchar(15), INVUnd nvarchar(15), INVAgru nvarchar(15), INVResto nvarchar(15), INVTari nvarchar(15),"+
			            "INVImp nvarchar(15), INVTrz nvarchar(15), INVCampos nvarchar(15), INVTip nvarchar(15), INVNeg nvarchar(15), dResto float, iDeci int, cNomAgru nvarchar(25));");

				EjecutarSQL(db,"ALTER TABLE PedidosLin ADD fcPelTipoIva nvarchar(40);");
				EjecutarSQL(db,"ALTER TABLE PedImpLin ADD  fcPilTipoIva nvarchar(40);");
				EjecutarSQL(db,"ALTER TABLE NECLIENTES ADD fcNECliPedFecha nvarchar(1);");
				EjecutarSQL(db,"ALTER TABLE NECLIENTES ADD fcNECliPedFechaObli nvarchar(1);");

				EjecutarSQL(db,"alter table PedidosCab ADD fcFechaNE nvarchar(10);");

				EjecutarSQL(db,"ALTER TABLE EMPRESAS ADD fcEmpCif nvarchar(15);");
				EjecutarSQL(db,"ALTER TABLE EMPRESAS ADD fcEmpDir nvarchar(70);");
				EjecutarSQL(db,"ALTER TABLE EMPRESAS ADD fcEmpCodPos nvarchar(5);");
				EjecutarSQL(db,"ALTER TABLE EMPRESAS ADD fcEmpPob nvarchar(30);");
				EjecutarSQL(db,"ALTER TABLE EMPRESAS ADD fcEmpProv nvarchar(20);");
				EjecutarSQL(db,"ALTER TABLE EMPRESAS ADD fcEmpTelef nvarchar(15);");
				EjecutarSQL(db,"ALTER TABLE EMPRESAS ADD fcEmpEmail nvarchar(50);");
				EjecutarSQL(db,"create table IF NOT EXISTS EEGENERAL(fiEEEmp int, fiEEDel int, fiEENum int, fcEEProv nvarchar(10), fcEENombre nvarchar(40));");
				
				EjecutarSQL(db,"ALTER TABLE NUEVOCLI ADD fcNCliPDC nvarchar(1);");
			    EjecutarSQL(db,"ALTER TABLE NUEVOCLI ADD fcNCliPDT nvarchar(1);");

				EjecutarSQL(db,"ALTER TABLE precarga ADD fcPreEnviado nvarchar(1);");

				EjecutarSQL(db,"create table IF NOT EXISTS TmpPROM(PROMCla nvarchar(120), PORMDes nvarchar(25), PROmCantVend float, PROmCantFalt float);");

			}

			if (pnNueva >= 3.5) {
			    EjecutarSQL(db,"ALTER TABLE TMPCALOFE add fcTmpNeg nvarchar(1);");
			    EjecutarSQL(db,"ALTER TABLE TMPCALOFE add fcTmpRecu nvarchar(1);");
			    EjecutarSQL(db,"ALTER TABLE TMPCALPROM add fcTmppNeg nvarchar(1);");
			    EjecutarSQL(db,"ALTER TABLE TMPCALPROM add fcTmppRecu nvarchar(1);");
			    EjecutarSQL(db,"ALTER TABLE GENERAL add fcGenVar2 nvarchar(50);");
			    EjecutarSQL(db,"ALTER TABLE EMISORES add fiEmiAgente INT;");
			    EjecutarSQL(db,"ALTER TABLE EMISORES add fcEmiRecFec nvarchar(10);");
			    EjecutarSQL(db,"ALTER TABLE EMISORES add fcEmiRecHora nvarchar(8);");
			    EjecutarSQL(db,"ALTER TABLE EMISORES add fcEmiEnvFec nvarchar(10);");
			    EjecutarSQL(db,"ALTER TABLE EMISORES add fcEmiEnvHora nvarchar(10);");
			    EjecutarSQL(db,"create table IF NOT EXISTS RENTA(fiRentInd int, fdRentDesde1 float, fdRentDesde2 float, fdRentDesde3 float, fdRentDesde4 float, fdRentDesde5 float, fdRentDesde6 float, fdRentDesde7 float, fdRentDesde8 float, fdRentDesde9 float, fdRentDesde10 float, fdRentHasta1 float, fdRentHasta2 float, fdRentHasta3 float, fdRentHasta4 float, fdRentHasta5 float, fdRentHasta6 float, fdRentHasta7 float, fdRentHasta8 float,fdRentHasta9 float, fdRentHasta10 float, fdRentImporte1 float, fdRentImporte2 float, fdRentImporte3 float, fdRentImporte4 float, fdRentImporte5 float, fdRentImporte6 float, fdRentImporte7 float,fdRentImporte8 float, fdRentImporte9 float, fdRentImporte10 float);");
			    EjecutarSQL(db,"ALTER TABLE CLIENTES ADD fdCliDtoMer float;");

			    EjecutarSQL(db,"ALTER TABLE PRECARGA ADD fdPreCanPat float;");
			    EjecutarSQL(db,"ALTER TABLE PRECARGA ADD fdPreExiCam float;");

				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS RENTA (fiRentInd int, fdRentDesde1 float, fdRentDesde2 float, fdRentDesde3 float, fdRentDesde4 float, fdRentDesde5 float, fdRentDesde6 float, fdRentDesde7 float, fdRentDesde8 float, fdRentDesde9 float, fdRentDesde10 float, fdRentHasta1 float, fdRentHasta2 float, fdRentHasta3 float, fdRentHasta4 float, fdRentHasta5 float, fdRentHasta6 float, fdRentHasta7 float, fdRentHasta8 float,fdRentHasta9 float, fdRentHasta10 float, fdRentImporte1 float, fdRentImporte2 float, fdRentImporte3 float, fdRentImporte4 float, fdRentImporte5 float, fdRentImporte6 float, fdRentImporte7 float,fdRentImporte8 float, fdRentImporte9 float, fdRentImporte10 float);");

			}

			if (pnNueva >= 3.6) {

				EjecutarSQL(db,"alter table PedidosCab add fdDtoMer FLOAT;");

				EjecutarSQL(db,"ALTER TABLE TMPNEWART ADD fdTmpPrecio FLOAT;");

				EjecutarSQL(db,"CREATE TABLE  IF NOT EXISTS ARTIGAS(fiArtG_Ind int, fcArtGCod nvarchar(15), fiArtGPres int, fcArtGIndu nvarchar(10), fcArtGBoni nvarchar(1), fcArtGAdu nvarchar(20), fcArtGEpi nvarchar(10), fdArtGImp1 float, fdArtGImp2 float, fdArtGImp3 float, fdArtGImp4 float, fdArtGImp5 float, fdArtGImp6 float, fcArtGAlbCir nvarchar(1));");

				EjecutarSQL(db,"CREATE TABLE  IF NOT EXISTS PRECIGAS(fiPG_inf int, fcPGArt nvarchar(15), fiPGPres int, fPGDeFec datetime, fPGHaFec datetime, fdPGD1 float, fdPGD2 float, fdPGD3 float, fdPGD4 float, fdPGD5 float, fdPGD6 float, fdPGD7 float, fdPGD8 float, fdPGD9 float, fdPGD10 float, fdPGPre1 float, fdPGPre2 float, fdPGPre3 float, fdPGPre4 float, fdPGPre5 float, fdPGPre6 float, fdPGPre7 float, fdPGPre8 float, fdPGPre9 float, fdPGPre10 float);");

				EjecutarSQL(db,"CREATE TABLE  IF NOT EXISTS SERIESPLUS(fiSerP_Ind int, fcSePrie nvarchar(1), fdSerPConta float);");

				EjecutarSQL(db,"CREATE TABLE  IF NOT EXISTS VEHICU(fiVehCod int PRIMARY KEY, fcVehMode nvarchar(30), fcVehMat nvarchar(10), fiVehCondu int);");

				EjecutarSQL(db,"CREATE TABLE  IF NOT EXISTS ALBCIRCAB(fiAbc_Ind int, fcAbcCod nvarchar(20), fiAbcEje int, fiAbcTermi int, fdAbcNumero float, fcAbcAbierta nvarchar(1), fiAbcVehi int, fcAbcFecha nvarchar(10), fdAbcKM float)");

				EjecutarSQL(db,"CREATE TABLE  IF NOT EXISTS ALBCIRLIN(fiAbl_Ind int, fcAblCodigo nvarchar(20), fiAblEje int, fiAblTermi int, fdAblNumero float, fcAblArt nvarchar(15) , fiAblPrese int, fcAblDesc nvarchar(50), fdAblCarga float, fcAblCRE nvarchar(21), fcAblCheck nvarchar(1));");

				EjecutarSQL(db,"CREATE TABLE IF NOT EXISTS ALBCIRHIS(fiHR_Ind int,fcHRCod nvarchar(20), fcHRPed nvarchar(40), fiHREje Int, fcHRSer nvarchar(2), fiHRCen Int, fiHRTer Int, fdHRNum float, fcHRDocDoc nvarchar(10), fcHRTipo nvarchar(1))");

				EjecutarSQL(db,"alter table AGENTES add fdAgeMinPed FLOAT;");


			}

			if (pnNueva >= 3.7) {

				EjecutarSQL(db,"CREATE TABLE  IF NOT EXISTS VINCLASES (fiVClaInd int, fcVClaTipo nvarchar(3), fcVClaClase nvarchar(8), fcVClaCodigo nvarchar(15), fiVClaMas int );");

				EjecutarSQL(db,"CREATE TABLE  IF NOT EXISTS CLASES (fiClaInd int, fcClaTipo nvarchar(3), fcClaClase nvarchar(8), fcClaNombre nvarchar(40));");

			    EjecutarSQL(db,"ALTER TABLE PedidosCab ADD fcClasesCli Nvarchar (120);");

			    EjecutarSQL(db,"CREATE TABLE  IF NOT EXISTS AGPROMOSADEF (fiAgPDfInd  INT, fcAgPDfAgrupacion  NVARCHAR (8), fcAgPDfTipoLinea  NVARCHAR (3), fiAgPDfLinea  INT, fiAgPDfSublinea INT,  fcAgPDfArticulo NVARCHAR (15), fiAgPDfPresentacion INT, fcAgPDfTipoCantidad NVARCHAR (3), fdAgPDfCantidad FLOAT, fiAgPDfSublinOrigen int );");

			    EjecutarSQL(db,"CREATE TABLE  IF NOT EXISTS AGPROMOSLINS (fiAgPLsInd INT, fcAgPLsAgrupacion NVARCHAR (8),fcAgPLsTipoLinea NVARCHAR (3),fiAgPLsLinea INT,  fiAgPLsSublinea INT, fcAgPLsTipoCodigo NVARCHAR (3), fcAgPLsCodigo NVARCHAR (15),fiAgPLsMas INT, fcAgPLsTipoCantidad NVARCHAR (3), fdAgPLsCantidad FLOAT, fdAgPLsCanObliga FLOAT);");

			    EjecutarSQL(db,"CREATE TABLE  IF NOT EXISTS AGPROMOS (fiAgPInd INT, fcAgPAgrupacion NVARCHAR (8), fcAgPNombre NVARCHAR (40), fcAgPFechas NVARCHAR (1),  fcAgPDeFecha NVARCHAR (10), fcAgPHaFecha NVARCHAR (10), fdAgPExterna FLOAT);");

			    EjecutarSQL(db,"ALTER TABLE AGPROMOS ADD fdAgPCantidadMax float;");
			    EjecutarSQL(db,"ALTER TABLE AGPROMOS ADD fdAgPCantidadCli float;");

			    EjecutarSQL(db,"CREATE TABLE  IF NOT EXISTS TmpAP (fiTmpAP_ind int, fcTmpAPTiL nvarchar(1), fiTmpAPLin int, fiTmpAPSul int, fcTmpAPCod nvarchar(15),  fiTmpAPPress int, fcTmpAPTiC nvarchar(10), fdTmpAPCan float, fiTmpAPSub int);");

			    EjecutarSQL(db,"CREATE TABLE  IF NOT EXISTS TmpART (fiTmpA_Ind int, fcTmpATip nvarchar(1), fiTmpALin int, fcTmpAArt nvarchar(15), fiTmpAPres int, fiTmpASul int );");

			    EjecutarSQL(db,"CREATE TABLE  IF NOT EXISTS AGPROMOSEXC (fiAgExcInd int, fcAgExcAgrupacion nvarchar(8), fcAgExcTipoLinea nvarchar(3), fiAgExcLinea int, fcAgExcCodigo nvarchar(15), fiAgExcMas int);");

			    EjecutarSQL(db,"CREATE TABLE  IF NOT EXISTS AGPROMOSAPLI(fiAgApInd int, fcAgApAgrupacion nvarchar(8), fcAgAPCli nvarchar(10), fiAgAPDE int, fdAgAPAplicado float);");

				EjecutarSQL(db,"CREATE TABLE  IF NOT EXISTS MENSAJESA (fiMenA_Cod int, fcMenACodigo nvarchar(15), fiMenAPre int, fcMensajeA nvarchar(512), fcMenVerA nvarchar(1));");

				EjecutarSQL(db,"CREATE TABLE  IF NOT EXISTS PROMODIRREFES (fiPDRf_Ind int, fcPDRfReferencia nvarchar(8), fcPDRfDescripcion nvarchar(40), fdPDRfExterna float, ffPDRfDeFecha nvarchar(8), ffPDRfHaFecha nvarchar(8));");

				EjecutarSQL(db,"ALTER TABLE PedidosCab ADD fdFacAppsMovil FLOAT;");
				EjecutarSQL(db,"ALTER TABLE PedidosCab ADD fdFacTarjeta FLOAT;");
				EjecutarSQL(db,"ALTER TABLE PedidosCab ADD fdFacTalon FLOAT;");
				EjecutarSQL(db,"ALTER TABLE PedidosCab ADD fdFacPagare FLOAT;");
				EjecutarSQL(db,"ALTER TABLE PedidosCab ADD fdFacTransferencia FLOAT;");
				EjecutarSQL(db,"ALTER TABLE PedidosCab ADD fdFacPicos FLOAT;");
			    EjecutarSQL(db,"ALTER TABLE PedidosCab ADD fdFacOtros FLOAT;");
			    EjecutarSQL(db,"ALTER TABLE PedidosCab ADD fcFacPagareNum nvarchar (15);");
			    EjecutarSQL(db,"ALTER TABLE PedidosCab ADD fcFacPagaeVto nvarchar (10);");

				EjecutarSQL(db,"ALTER TABLE PedidosLin ADD fcClasesART Nvarchar (120);");
				EjecutarSQL(db,"ALTER TABLE PedidosLin ADD fcClaveAP Nvarchar (25);");

			    EjecutarSQL(db,"ALTER TABLE Cobros ADD fdCobAppsMovil FLOAT;");
			    EjecutarSQL(db,"ALTER TABLE Cobros ADD fdCobTarjeta FLOAT;");
			    EjecutarSQL(db,"ALTER TABLE Cobros ADD fdCobTalon FLOAT;");
			    EjecutarSQL(db,"ALTER TABLE Cobros ADD fdCobPagare FLOAT;");
			    EjecutarSQL(db,"ALTER TABLE Cobros ADD fdCobTransferencia FLOAT;");
			    EjecutarSQL(db,"ALTER TABLE Cobros ADD fdCobPicos FLOAT;");
			    EjecutarSQL(db,"ALTER TABLE Cobros ADD fdCobOtros FLOAT;");
			    EjecutarSQL(db,"ALTER TABLE Cobros ADD fcCobPagareNum Nvarchar (15);");
			    EjecutarSQL(db,"ALTER TABLE Cobros ADD fcCobPagareVto Nvarchar (10);");
			    EjecutarSQL(db,"ALTER TABLE Cobros ADD fiCobMultiple INT;");

			    EjecutarSQL(db,"ALTER TABLE TmpCob ADD fdTmpAppsMovil FLOAT;");
				EjecutarSQL(db,"ALTER TABLE TmpCob ADD fdTmpTarjeta FLOAT;");
			    EjecutarSQL(db,"ALTER TABLE TmpCob ADD fdTmpTalon FLOAT;");
			    EjecutarSQL(db,"ALTER TABLE TmpCob ADD fdTmpPagare FLOAT;");
			    EjecutarSQL(db,"ALTER TABLE TmpCob ADD fdTmpTransferencia FLOAT;");
			    EjecutarSQL(db,"ALTER TABLE TmpCob ADD fdTmpPicos FLOAT;");
			    EjecutarSQL(db,"ALTER TABLE TmpCob ADD fdTmpOtros FLOAT;");
			    EjecutarSQL(db,"ALTER TABLE TmpCob ADD fcTmpPagareNum Nvarchar (15);");
			    EjecutarSQL(db,"ALTER TABLE TmpCob ADD fcTmpPagareVto Nvarchar (10);");
			    EjecutarSQL(db,"ALTER TABLE TmpCob ADD fiTmpMultiple INT;");
			    EjecutarSQL(db,"ALTER TABLE TmpCob ADD fiTmpCheck INT;");

				EjecutarSQL(db,"ALTER TABLE PedidosLin ADD fdPrEExterna float;");
				EjecutarSQL(db,"ALTER TABLE PedidosLin ADD fcPrERefeEsta Nvarchar(8);");
				EjecutarSQL(db,"ALTER TABLE PEDIMPLIN ADD fdPrEExterna float;");
				EjecutarSQL(db,"ALTER TABLE PEDIMPLIN ADD fcPrERefeEsta Nvarchar(8);");
				EjecutarSQL(db,"ALTER TABLE OBJETIVOS ADD fcObjAgr Nvarchar(8);");

				EjecutarSQL(db,"CREATE TABLE  IF NOT EXISTS AGPROMOSAPLI (fiAgApInd int, fcAgApAgrupacion nvarchar(8), fcAgAPCli nvarchar(10), fiAgAPDE int,fdAgAPAplicado float);");

				EjecutarSQL(db,"CREATE TABLE  IF NOT EXISTS EEOportunidades (fiEEOpInd int,fcEEOpTipo nvarchar(2),fiEEOpID int,fcEEOpCliente nvarchar(10), fiEEOpDE int,fcEEOpArticulo nvarchar(15),fiEEOpPress int,fiEEOpLotProm int,fcEEOpAgru nvarchar(8),    fcEEOpDeFecha nvarchar(10),fcEEOpHaFecha nvarchar(10),flEEOpPermiteAnu nvarchar(1),fcEEOpMatado nvarchar(1),fcEEOpMess nvarchar(512));");

				EjecutarSQL(db,"ALTER TABLE AGENTES ADD fcAgeVarWS Nvarchar(100);");

			    EjecutarSQL(db,"alter table PedidosCab add fiPedEnviado int;");

			    EjecutarSQL(db,"alter table NUEVOCLI add fiNCEnviado int;");

				EjecutarSQL(db,"ALTER TABLE ARTICULOS ADD fdArtRentabilidad float;");

			}

			// Several statements here repeat ones from the 3.7 block. On a database that already
			// ran that block they fail and are ignored, so their order between the two blocks does
			// not matter.
			if (pnNueva >= 3.8) {

				EjecutarSQL(db,"alter table PedidosCab add fcTBAI nvarchar(50);");

				EjecutarSQL(db,"alter table PedidosCab add fiPedEnviado int;");

				EjecutarSQL(db,"alter table NUEVOCLI add fiNCEnviado int;");

				EjecutarSQL(db,"ALTER TABLE ARTICULOS ADD fdArtRentabilidad float;");

				EjecutarSQL(db,"ALTER TABLE CLIENTES ADD fiCliAvisoRiesgo int");

				EjecutarSQL(db,"CREATE TABLE  IF NOT EXISTS QRTBAI (fi_ind int,fiEjer int,fcSerie nvarchar(2),fiCentro int,fiTerminal int,fdNumero\tfloat,fcURL\tnvarchar(500));");

				EjecutarSQL(db,"ALTER TABLE INVENTA ADD fiSiInven int;");

			    EjecutarSQL(db,"ALTER TABLE ARTICULOS ADD  fcArtUbica nvarchar(20);");

				EjecutarSQL(db,"CREATE TABLE  IF NOT EXISTS RESERVAS (fiRsv_Ind int, fiRsvAlmacen int,fcRsvCliente nvarchar(10),fiRsvDirEnvio int,fcRsvArticulo nvarchar(15),fiRsvPresentacion int, ffRsvFecha nvarchar(8), fiRsvUnidades int, fdRsvCantidad float, dRsvPrecio float);");

				EjecutarSQL(db,"ALTER TABLE PedidosLin ADD  fiReserva int;");


			}
		} catch (Exception e){
		}


	}

	/**
	 * Runs one statement and discards any exception. Upgrade steps that find a column, index or
	 * table already there, or a table missing, are silently skipped instead of aborting the rest
	 * of ComprobarVersion.
	 */
	private void EjecutarSQL(SQLiteDatabase db, String cTexto) {
		try 
		{
			db.execSQL(cTexto);
		} catch (Exception e) {}		
	}

	/**
	 * Sets the window's soft-input mode to always hidden, then hides the keyboard for the focused
	 * view, if there is one. With no focused view only the mode change applies.
	 */
	public void OcultaTeclado(){
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = this.getCurrentFocus();
		if(v != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/**
	 * Shows the shared modal dialog with a title and two message lines. YesNo picks the Si/No row
	 * over the single Aceptar button. Ok makes the call block, and it must be true whenever the
	 * caller reads plResul afterwards. lSalida makes Aceptar go to the home screen and finish this
	 * activity. With Ok false the call returns at once and plResul keeps its previous value.
	 */
	public void DialogoAviso(String Titulo, String Mensaje1, String Mensaje2, boolean YesNo,final boolean Ok, boolean lSalida){
		LinearLayout lyBtYN,lyBtAcep;

		// Only one dialog is kept: a new call closes the previous one before building its own.
		if (customDialog != null) customDialog.dismiss();
		// A fresh throwing handler is made for Yes/No or blocking dialogs. The Si and No buttons,
		// visible only when YesNo is true, and Aceptar of a blocking dialog post to it, so handler
		// is never read while still unset.
		if (YesNo || Ok) handler = new Handler(new Handler.Callback() { public boolean handleMessage(Message msg) { throw new RuntimeException(); }}); 
		customDialog = new Dialog(FrmStart.this,R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so back presses and taps outside do nothing. Only a button press can
		// close it and end the nested loop of a blocking call.
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		TextView text = (TextView) customDialog.findViewById(R.id.tvTitulo);
		text.setText(Titulo);
		TextView text1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
		text1.setText(Mensaje1);
		TextView text2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		text2.setText(Mensaje2);
		// lyBtYN holds Si and No, and lyBtAcep holds Aceptar. Exactly one of the two rows is made
		// visible below, depending on YesNo.
		lyBtYN=(LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		lyBtAcep=(LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		text1.setText(Mensaje1);
		Button btNO = (Button) customDialog.findViewById(R.id.btNo);
		Button btSi = (Button) customDialog.findViewById(R.id.btSi);
		Button btOk = (Button) customDialog.findViewById(R.id.btAceptar);
		btNO.setBackgroundResource(R.drawable.degradado_azulboton);
		btSi.setBackgroundResource(R.drawable.degradado_azulboton);
		btOk.setBackgroundResource(R.drawable.degradado_azulboton);

		LinearLayout lyCabT= (LinearLayout) customDialog.findViewById(R.id.linearLayout2); lyCabT.setBackgroundResource(R.drawable.degradado_azul);
		if (!YesNo) {
			lyBtYN.setVisibility(View.GONE);
			lyBtAcep.setVisibility(View.VISIBLE);
		} else {
			lyBtYN.setVisibility(View.VISIBLE);
			lyBtAcep.setVisibility(View.GONE);
		}
		btNO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No records false before the message is posted, so the blocked caller sees the
				// answer as soon as the loop ends.
				plResul=false;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
		    }
			
		});
		btSi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Si records true before the message is posted, for the same reason.
				plResul=true;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
		    }
			
		});
		// Aceptar dismisses the dialog, optionally leaves to the home screen, and posts to the
		// handler only for a blocking dialog. It never changes plResul.
		btOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				if (lSalida) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
				if (Ok) handler.sendMessage(handler.obtainMessage());
		    }
			
		});
		// With Ok true the call does not return until the nested Looper.loop below ends. Si, No or
		// Aceptar posts to a handler that throws, and that ends the loop, so callers can read
		// plResul on the very next line.
		customDialog.show();

		// bloquea hasta que el handler lance la excepcion que cierra el bucle
		if (Ok) try { Looper.loop();} catch(RuntimeException e2){}
		
	}

	/**
	 * Runs the screen setup only when both storage grants arrived. Camera, location, network and
	 * Bluetooth may be refused and the screen still loads. If storage is refused, cargaINICIO
	 * never runs in this instance, so only the toast appears and the buttons stay unbound. The
	 * length test guards against a short or empty grantResults array.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case MULTIPLE_PERMISSIONS_REQUEST_CODE:  {
					if (grantResults.length > 5 && grantResults[4] == PackageManager.PERMISSION_GRANTED && grantResults[5] == PackageManager.PERMISSION_GRANTED) {
						cargaINICIO();
					} else {
						Toast.makeText(this, " No tienes Permisor de Almacenamiento", Toast.LENGTH_LONG).show();
					}
					break;
			}
		}
	}

	/**
	 * Counts large finger moves over the main layout. ACTION_DOWN at (100,200) stores oldval 300.
	 * A move to (110,215) gives 325, which differs by 25, more than 20, so the count becomes 1 and
	 * oldval becomes 325. Smaller moves do not update oldval, so they build up until the gap
	 * passes 20. The fourth counted step resets the count and opens FrmMenuAlmacen unless plYaDedo
	 * is set.
	 */
	View.OnTouchListener MyOnTouchListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				x = (int)event.getX();
				y = (int)event.getY();
				oldval=x+y;

				break;
			case MotionEvent.ACTION_MOVE:
				int relative= (int) (event.getX()+event.getY());
				if (Math.abs(oldval - relative) > 20) {
					
					longpressCount++;
					if (longpressCount==1){
						x=x+1;
					} else if (longpressCount==2){
					} else if (longpressCount==3){
					} else if (longpressCount==4){
						longpressCount=0;
						if (!plYaDedo) {
							plYaDedo=true;
							lanzarAlmacen();
						}
					}
					oldval=(event.getX()+event.getY());
				};
				break;
			}
			// Returning true consumes every event, including the ACTION_DOWN, so the layout keeps
			// receiving the moves that follow.
			return true;
		}
	};

	/**
	 * Shows a short toast with the text next to the view and returns true, or returns false for
	 * empty text. Gravity is top and horizontally centred, so the x offset is the view centre
	 * minus half the screen: on a 1080-pixel screen a view at x 900 with width 100 gives 950 - 540
	 * = 410. The toast is assumed to be 48 dp tall, 144 pixels at density 3.
	 */
	public static boolean showCheatSheet(View view, CharSequence text) {
		if (TextUtils.isEmpty(text)) {
			return false;
		}

		final int[] screenPos = new int[2]; // origin is device display
		final Rect displayFrame = new Rect(); // includes decorations (e.g. status bar)
		view.getLocationOnScreen(screenPos);
		view.getWindowVisibleDisplayFrame(displayFrame);

		final Context context = view.getContext();
		final int viewWidth = view.getWidth();
		final int viewHeight = view.getHeight();
		final int viewCenterX = screenPos[0] + viewWidth / 2;
		final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		final int estimatedToastHeight = (int) (48 * context.getResources().getDisplayMetrics().density);

		Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		// A view whose top is closer to the screen top than one toast height gets the toast below
		// it. With the view at y 100 and 144-pixel toasts, 100 < 144 puts it below. The y offsets
		// subtract displayFrame.top because gravity is measured from below the status bar.
		boolean showBelow = screenPos[1] < estimatedToastHeight;
		if (showBelow) {
			// Show below
			// Offsets are after decorations (e.g. status bar) are factored in
			cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
					viewCenterX - screenWidth / 2,
					screenPos[1] - displayFrame.top + viewHeight);
		} else {
			// Show above
			// Offsets are after decorations (e.g. status bar) are factored in
			cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
					viewCenterX - screenWidth / 2,
					screenPos[1] - displayFrame.top - estimatedToastHeight);
		}
		cheatSheet.show();
		return true;
	}

	/**
	 * Builds a new client on each call and starts the sign-in screen. The result arrives in
	 * onActivityResult, which only refreshes the screen.
	 */
	private void signIn() {
		mGoogleSignInClient = buildGoogleSignInClient();
		startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
	}

	/**
	 * Asks for the default sign-in profile plus the Drive per-file scope, which covers only files
	 * the app creates or opens.
	 */
	private GoogleSignInClient buildGoogleSignInClient() {
		GoogleSignInOptions signInOptions =
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
						.requestScopes(Drive.SCOPE_FILE)
						.build();
		return GoogleSignIn.getClient(this, signInOptions);
	}

	/**
	 * Returns true only when the stored data date is strictly before today. Today is formatted as
	 * yyyyMMdd and parsed back to drop the time of day, so both dates are midnight. A date one day
	 * earlier gives true; the same day or a later day gives false. An empty or unparsable FECHABD
	 * throws, and the catch leaves the result false.
	 */
	private boolean Comprobarfecha(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", new Locale("es_ES"));
		Date fecha = new Date();
		boolean lResult=false;
		String dateString = sdf.format(fecha);
		try {

			Date fechaActual = sdf.parse(dateString);
			Date fechaBD = sdf.parse(pcshFechaBD);

			if (fechaActual.before(fechaBD)) {

			} else {
				if (fechaBD.before(fechaActual))
					lResult=true;
			}

		} catch (Exception e) {
		}

		return lResult;
	}

	/**
	 * Builds a store link for the package and checks each activity that can handle it. Every match
	 * from the Play Store app package is targeted explicitly with new-task, reset and clear-top
	 * flags and started. When none matches, the plain web page is opened in a browser.
	 */
	public static void AbrirCalificacionesApp(Context context)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME));

		String cSubel="https://play.google.com/store/apps/details?id=terandroid.app";

		boolean bOk=false;
		List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo otherApp: otherApps) {
			if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")){
				ActivityInfo otherAppActivity = otherApp.activityInfo;
				ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName,otherAppActivity.name);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setComponent(componentName);
				context.startActivity(intent);
				bOk=true;
			}
		}
		if (!bOk){
			intent = new Intent(Intent.ACTION_VIEW,Uri.parse(cSubel));
			context.startActivity(intent);
		}
	}

	/**
	 * Resets the apprater preferences: the do-not-show flag goes back to false and the launch
	 * count and first-launch time go to zero. The next app_launched then records a fresh
	 * first-launch time and counting restarts from one.
	 */
	public void cambiarShared(){
		SharedPreferences prefs = getSharedPreferences("apprater",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("dontshowagain", false);
		editor.putLong("launch_count",0);
		editor.putLong("date_firstlaunch", 0);
		editor.commit();
	}

	/**
	 * Shows the rating dialog and then, without waiting for the user, writes launch_count 0
	 * through the same editor. The dialog's Aceptar and No buttons later add dontshowagain to that
	 * editor and commit again.
	 */
	public void AbrirValoracion(){
		SharedPreferences prefs = getSharedPreferences("apprater",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
			DialogoValoracion(this, editor);
			editor.putLong("launch_count", 0);
			editor.commit();
	}


	/**
	 * Static so it can run with any context; it only updates preferences and never shows a dialog.
	 * When dontshowagain is set it returns without counting. Otherwise the count rises by one, and
	 * the first launch time is stored when it is still zero. Starting from zero, launches store 1,
	 * 2, then 3, which meets the limit with zero days to wait, so 0 is stored, then 1 again.
	 */
	public static void app_launched(Context context){
		SharedPreferences prefs = context.getSharedPreferences("apprater",Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) { return ; }
		SharedPreferences.Editor editor = prefs.edit();
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			if (System.currentTimeMillis() >= date_firstLaunch +
					(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L)) {
					editor.putLong("launch_count", 0);
			}

		}
		editor.commit();
	}

	/**
	 * Builds the rating dialog in the given context and returns without waiting. Aceptar and No
	 * both set dontshowagain through the passed editor when it is not null, and Aceptar also opens
	 * a search page. Cancel only closes the dialog and leaves the flag unset.
	 */
	public void DialogoValoracion(Context context,
																				final SharedPreferences.Editor editor){

		if (customDialog2 != null) customDialog2.dismiss();

		customDialog2 = new Dialog(context,R.style.Theme_Dialog_Translucent);
		customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog2.setCancelable(false);
		customDialog2.setContentView(R.layout.dialogo_valora);
		Button btAceptar = (Button) customDialog2.findViewById(R.id.btAceptar);
		Button btCancel = (Button) customDialog2.findViewById(R.id.btCancel);
		Button btNo = (Button) customDialog2.findViewById(R.id.btNO);
		LinearLayout lyCabT= (LinearLayout) customDialog2.findViewById(R.id.linearLayout2);

		btAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}

				llamarvalora();

				customDialog2.dismiss();
			}

		});


		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				customDialog2.dismiss();
			}

		});

		btNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}

				customDialog2.dismiss();
			}

		});


		customDialog2.show();

	}

	/**
	 * Opens a fixed search page in whatever app handles ACTION_VIEW for web links. It is called
	 * only from the rating dialog's Aceptar button.
	 */
	private void llamarvalora()
	{
		String cURLAPP="https://www.google.com/search?q=teradroid";
		Intent intentBro = new Intent(Intent.ACTION_VIEW,Uri.parse(cURLAPP));
		startActivity(intentBro);
	}

	/**
	 * Opens a fixed versions page in a browser. It is reached only through the long press on the
	 * logo set up in cargaINICIO.
	 */
	private void llamarVersiones()
	{
		String cURLAPP="https://www.appvendor.example/versiones/";
		Intent intentBro = new Intent(Intent.ACTION_VIEW,Uri.parse(cURLAPP));
		startActivity(intentBro);
	}


	public void prueba() {
	}



}
