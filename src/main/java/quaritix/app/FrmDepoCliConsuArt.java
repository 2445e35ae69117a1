/*
 * Lists the type '4' articles that have no depocli row yet for the client and DE received in the
 * intent, lets the user pick one, and hands the chosen article with a confirmed quantity back to
 * the caller as the activity result. onCreate opens the database, builds the managers, reads the
 * General record for decimal places and then the agent. Only when every step succeeds does it wire
 * the list click and load the list; any failure shows an alert whose button closes the screen. A
 * tap copies the row's data into fields that DialogPegar reads, and the dialog's confirm button
 * sends them back and finishes.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import quaritix.adapters.DepoCliAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.DepoCli;
import quaritix.beans.General;
import quaritix.beans.MdShared;

public class FrmDepoCliConsuArt extends Activity {
	// ---campos---
	private TextView tv1, tv2;
	private Button btnSalir,btnPlus,btnReguTodo,btnInsertar;
	private ListView lvDep;
	private final ArrayList<DepoCli> Lista_depo = new ArrayList<DepoCli>();
	/**
	 * Decimal places for quantities and prices, copied from General in CargaGenerales; they must
	 * be set before Depositos builds the rows and before the dialog formats quantities.
	 */
	private int piDeciCan,piDeciPre;
	private DepoCli oDepoCli;
	private Agente oAgente;
	private General oGeneral;
	/**
	 * pcArt, pcDes, piPress and pdCan hold the tapped row and are what the confirm button returns;
	 * pcNomF stays empty and only fills the second header.
	 */
	private String pcCodCli,pcArt,pcNomF,cQuery;
	private int piDE,piPress;
	private GestorBD myBDAdapter;
	private Cursor rdr;
	private SQLiteDatabase db;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private Dialog customDialog = null;
	/**
	 * Lets only one dialog open at a time: it is cleared when a row opens the dialog and set again
	 * only by the dialog button that closes it without returning.
	 */
	private boolean plSiDialogo = true;
	private String pcDes;
	private float pdCan,pdCanAnt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_depocli);
		tv1 = (TextView) findViewById(R.id.textView26);
		tv2 = (TextView) findViewById(R.id.textView27);
		lvDep = (ListView) findViewById(R.id.listView1);
		btnPlus = (Button) findViewById(R.id.btnPlus);
		btnReguTodo = (Button) findViewById(R.id.btnregu);
		btnInsertar = (Button) findViewById(R.id.btninsertar);
		btnPlus.setVisibility(View.GONE);
		btnReguTodo.setVisibility(View.GONE);
		btnInsertar.setVisibility(View.GONE);
		
		btnSalir = (Button) findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// getExtras returns null when the caller sent no extras, and the next line would then
		// throw, so the caller must always pass Cliente and DE.
		Bundle datosRecibidos = getIntent().getExtras();
		pcCodCli = datosRecibidos.getString("Cliente");
		piDE = datosRecibidos.getInt("DE");
		pcNomF = "";
		tv1.setText("Articulos de Deposito");
		tv2.setText(pcNomF);
    	  
		// The steps run in this order because each needs the previous one: the managers need db,
		// the agent lookup needs the agent code from General, and the rows need the decimals.
		if (AbrirBD()) {
			CargaGestores();
			if (CargaGenerales()) {
				if (CargaAgente()) {
					eventos();
					Depositos();
				} else {
					Aviso("Error cargando Agente", "Agente "
							+ oGeneral.getAge() + " no encontrado.");
				}
			} else {
				Aviso("Error cargando general", "");
			}
		} else {
			Aviso("No existe Base de Datos", "");
		}

	}//onCreate
	
	public void eventos(){
		lvDep.setOnItemClickListener(new ListView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View vista, int position, long id) {
				// Row values are read from the adapter and kept in fields because DialogPegar and
				// its button listeners read them from there.
				if (plSiDialogo){
					DepoCliAdapter adapt = (DepoCliAdapter) parent.getAdapter();
					pcArt = adapt.getArt(position);
					piPress = adapt.getPress(position);
					pcDes = adapt.getDescripcion(position);
					pdCan = adapt.getCantidad(position);
					pdCanAnt = adapt.getCantidadAnt(position);
					DialogPegar();
					// Cleared after the dialog is built, so further taps are ignored until the
					// dialog's close button sets it back.
					plSiDialogo = false;
				}
			}
		});	
	}//eventos

	public void DialogPegar() { //DIALOGO PERSONALIZADO
			this.customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
			this.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancelable, so Back or an outside touch can't close it and leave plSiDialogo
			// false; only its two buttons end it.
			this.customDialog.setCancelable(false);
			this.customDialog.setContentView(R.layout.dialogo_depocliregula);

			TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMensa);
			TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitu);
			final EditText etCan = (EditText) customDialog.findViewById(R.id.etCan);
			// On focus the keyboard is switched to the phone keypad through setRawInputType, which
			// changes the keys shown without changing how the text is read; StringTofloat later
			// turns a comma into a point.
			etCan.setOnFocusChangeListener(new View.OnFocusChangeListener() {  
		         public void onFocusChange(View v, boolean hasFocus) {
		        	 if (hasFocus) {  
		        		 int valType = InputType.TYPE_CLASS_PHONE;
		        		 etCan.setRawInputType(valType);
		        	 }  
		         }  
		     });  			
			final EditText etCanAnt = (EditText) customDialog.findViewById(R.id.etCanAnt);
			// The previous quantity is shown for reference only; just etCan is read back.
			etCanAnt.setEnabled(false);
			etCan.setText(MdShared.fFormataVer(pdCan,piDeciCan));
			etCanAnt.setText(MdShared.fFormataVer(pdCanAnt,piDeciCan));
			tvTitu.setText(pcDes);
			tvMensa.setText("¿Regularizamos el depósito?");
			// The button with id btNo only closes the dialog and re-enables row taps; nothing is
			// returned to the caller.
			Button b_aceptar = (Button) customDialog.findViewById(R.id.btNo);

			b_aceptar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					plSiDialogo = true;
					customDialog.dismiss();
				}
			});

			// The button with id btSi returns the row with the quantity typed now, e.g. "2,5"
			// becomes 2.5f and anything unparseable becomes 0.
			Button b_salir = (Button) customDialog.findViewById(R.id.btSi);
			b_salir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pdCan = StringTofloat(etCan.getText().toString().trim());
					Intent returnIntent = new Intent();
					returnIntent.putExtra("codigo", pcArt);
					returnIntent.putExtra("prese", piPress);
					returnIntent.putExtra("nombre", pcDes);
					returnIntent.putExtra("cantidad", pdCan);
					OcultaTeclado();
					// The result is set before finish so the caller receives RESULT_OK with these
					// extras.
					setResult(Activity.RESULT_OK,returnIntent);
					finish();
				}
			});
			// Asked before show, so it acts on whatever view holds focus in the activity at that
			// moment; with none, no keyboard is forced.
			VerTeclado();
			this.customDialog.show();
	}//DialogPegar

	private void Depositos() {
		// Literal 0 columns fill the DepoCli numeric fields. The LEFT JOIN keeps articles with no
		// default image, leaving column 5 null. Exclusion matches code and presentation
		// separately against depocli rows of this client and DE.
		cQuery = "SELECT ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese, ARTICULOS.fcArtDes, 0, 0, ARTIMG.fcArtImgFich, 0, 0 "+ 
				 "FROM ARTICULOS LEFT OUTER JOIN ARTIMG ON  ARTICULOS.fcArtCodigo = ARTIMG.fcArtImgCod and  ARTICULOS.fiArtPrese = ARTIMG.fiArtImgPrese AND  ARTIMG.fcArtImgPredet=1 "+ 
		        "where ARTICULOS.fcArtTipArt = '4' "+
		        "and not exists ( select 1 from depocli WHERE depocli.fcDepArt = ARTICULOS.fcArtCodigo AND depocli.fiDepPress = ARTICULOS.fiArtPrese AND Depocli.fcDepCli = ? AND DepoCli.fiDepDE = "+piDE+")";
		// The client code is bound as a parameter while piDE is written into the SQL text as an
		// integer.
		rdr = db.rawQuery(cQuery, new String[] { String.valueOf(pcCodCli) });
		// Emptied before refilling, so a second call replaces the rows instead of adding to them.
		Lista_depo.clear();
		if (rdr.moveToFirst()) {
			do {
				oDepoCli = new DepoCli(rdr.getString(0), rdr.getInt(1), rdr
						.getString(2), rdr.getFloat(3),rdr.getFloat(4),rdr.getString(5),piDeciCan,piDeciPre,rdr.getFloat(6),rdr.getInt(7));
				Lista_depo.add(oDepoCli);
			} while (rdr.moveToNext());
		}
		rdr.close();
		lvDep.setTextFilterEnabled(true);
		DepoCliAdapter Adap = new DepoCliAdapter(this, Lista_depo);
		lvDep.setAdapter(Adap);
	}// Depositos

	public boolean AbrirBD() {
		boolean loRes = false;
		try {
			myBDAdapter = new GestorBD(this);
			// Any failure creating or opening the database becomes a toast and a false result,
			// which makes onCreate show the missing-database alert.
			db = myBDAdapter.getWritableDatabase();
			loRes = true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			loRes = false;
		}
		return loRes;
	}// AbrirBD

	@Override
	protected void onDestroy() {
		// The database is closed before the helper that opened it; both null checks cover an
		// onCreate that failed before they were set.
		if (db != null)
			db.close();
		if (myBDAdapter != null)
			myBDAdapter.close();
		super.onDestroy();
	}// onDestroy

	/**
	 * If a constructor throws, only a toast is shown; the next loader that calls the null manager
	 * fails inside its own try, returns false, and its alert closes the screen.
	 */
	private void CargaGestores() {
		try {
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private boolean CargaGenerales() {
		boolean lReturn = false;
		try {
			oGeneral = gestorGEN.leeGeneral();
			// A null General counts as failure just like an exception, so the decimals are never
			// left unset on success.
			if (oGeneral != null) {
				piDeciCan = oGeneral.getDeciCan();
				piDeciPre = oGeneral.getDeciPre();
				lReturn = true;
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage(),
					Toast.LENGTH_LONG).show();
			lReturn = false;
		}
		return lReturn;
	}

	private boolean CargaAgente() {
		boolean lReturn = false;
		try {
			// The agent code comes from General, so CargaGenerales must have succeeded first.
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			if (oAgente != null)
				lReturn = true;
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage(),
					Toast.LENGTH_LONG).show();
			lReturn = false;
		}
		return lReturn;
	}

	/**
	 * A blank title is replaced by a fixed one. Only "Aceptar" closes the alert, and the screen.
	 */
	public void Aviso(String lcTit, String lcTexto) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		if (lcTit.trim().equals("")) {
			alertDialog.setTitle("Teradroid (Empresa Ejemplo)");
		} else {
			alertDialog.setTitle(lcTit);
		}
		alertDialog.setMessage(lcTexto);
		alertDialog.setCancelable(false);
		alertDialog.setNeutralButton("Aceptar",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss();
						finish();
					}
				});
		AlertDialog alert = alertDialog.create();
		alert.show();
	}// Aviso
	
	private float StringTofloat(String ls) {
		// Any text Float.parseFloat rejects yields 0, so an empty or mistyped field returns a
		// quantity of zero rather than an error.
		float ldRes = 0;
		try {
			ls = ls.trim();
			ls = ls.replace(",", ".");
			ldRes = Float.parseFloat(ls);
		} catch (NumberFormatException e) {
			ldRes = 0;
		}
		return ldRes;
	}// StringToFloat

	public void VerTeclado(){
    	InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    	  
    	View view = this.getCurrentFocus();
    	 
    	if (view != null)
    		mgr.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
	}//VerTeclado
	
	  private void OcultaTeclado() {
		  // The window is first set to keep the keyboard hidden, then the keyboard is closed for
		  // the focused view's window; with no focused view only the first step applies.
		  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	  // Consigo el gestor
    	  InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    	  // Recupero la vista actualmente seleccionada
    	  View focus = getCurrentFocus();
    	  
    	  if (focus != null){
    	  	IBinder windowToken = focus.getWindowToken();
    	  	// Indico que oculte el teclado de la ventana
    	  	manager.hideSoftInputFromWindow(windowToken, 0);
    	  }
    	  
	}//ocultar_teclado()
	
}// FrmDepoCliConsuArt
