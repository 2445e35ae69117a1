/*
 * Lists notices from the AVISOS table in one of two modes chosen by the launching intent: general
 * notices with a blank client code for a given date, or the notices of one client. onCreate reads
 * the extras, and LoadFrm then opens the database, loads the general and agent records and
 * registers the long-press handler. Llenalist runs the query and fills the ListView. A long press
 * on a notice owned by a specific user opens FrmNotas with request code 1. When that returns
 * RESULT_OK, onActivityResult reloads the list, so edits show up without restarting the screen.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import quaritix.adapters.AvisosWebAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.AvisosWeb;
import quaritix.beans.General;
import quaritix.uti.PendCobroDialog;

public class FrmAvisosWeb extends Activity {

	private GestorBD myBDAdapter;	
	private SQLiteDatabase db;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;	

	private General oGeneral;	
	private Agente oAgente;    

	/**
	 * Final and reused; Llenalist clears it first, so a reload after editing replaces the entries
	 * instead of adding to them.
	 */
	private final ArrayList<AvisosWeb> lista_avisos = new ArrayList<AvisosWeb>();  
	private AvisosWeb oAvisosWeb;

	private ListView lvLineas ;
	private AvisosWebAdapter adapter; 
	private Button btnCancelar;
	/**
	 * Holds this activity so the anonymous listeners can pass it as the Context for toasts and
	 * intents.
	 */
	public Activity Actividad;

	private int piSize;

	private Cursor crTmp;	

	private String pcMensaERR;
	private String pcShLicencia;
	private String pcCodCli;
	private String pcFecha;
	/**
	 * Selects the query mode in Llenalist: true means general notices for pcFecha, false means
	 * notices for pcCodCli.
	 */
	private boolean plAvisos;
	/**
	 * Set by the yes/no buttons of DialogoAviso and read right after the blocking dialog returns.
	 */
	private boolean plResul;
	private Dialog customDialog = null;
	private Handler handler = null;
	boolean plPteCobro = false;
	boolean plAvisosWeb = false;
	boolean plCaducados = false;
	boolean plObjetivos = false;
	public PendCobroDialog.myOnClickListener myListener;



	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Actividad = this;
		
		setContentView(R.layout.pantalla_avisosweb);

		setTitle("Avisos");
		// The intent must carry extras; getExtras returns null otherwise, and these reads would
		// fail.
		Bundle extras = getIntent().getExtras();
		pcCodCli  = extras.getString("Cliente");
		plAvisos  = extras.getBoolean("Avisos");
		pcFecha = extras.getString("fecha");

		lvLineas = (ListView) findViewById(R.id.lvlineas );
		btnCancelar = (Button) findViewById(R.id.btnCancelar);

		OcultaTeclado();

		btnCancelar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Salida();				
			}
		});

		// A load failure shows a blocking dialog; only a yes answer closes the activity, while no
		// leaves it open with no list.
		if(!LoadFrm())	{
			DialogoAviso(pcMensaERR,"","Abandonamos ventana de avisos",true);
			if (plResul) Salida();
		} else {
			try {
				Llenalist();	
			} catch (Exception e) {
				pcMensaERR = "Error al cargar vista de avisos";
			}
		}
	}

	/**
	 * Order matters: the helpers need db, CargaAgente needs the agent code from oGeneral, and the
	 * long-press handler is attached only after both loads succeed. On failure pcMensaERR explains
	 * why.
	 */
	private boolean LoadFrm() {        
		boolean plResultado = false;

		pcMensaERR  = "";

		if (AbrirBD())	{
			leeParametros();

			CargaGestores();	

			if (!CargaGenerales()) {
				pcMensaERR  = "ERROR en tabla GENERALES";
			} else {				
				if (!CargaAgente()) {
					pcMensaERR  = "Agente " + oGeneral.getAge() +" no encontrado.";
				} else {
					eventos();
					plResultado = true;					
				}
			}
		} else {
			pcMensaERR  = "No existe BD";
		}

		return plResultado;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Request code 1 is the FrmNotas launch in eventos; only a RESULT_OK return triggers a
		// fresh query, and a cancelled edit leaves the list as it is.
		if ((requestCode == 1) && (resultCode == RESULT_OK))
		{		
			Llenalist();
		}

	}


	private void eventos()	
	{
		// Reads the row through the adapter's accessors rather than the list, so it reflects
		// whatever adapter is currently set.
		lvLineas.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> arg0, View itemClicked, int position, long id)
			{
				AvisosWebAdapter h = (AvisosWebAdapter) arg0.getAdapter();
				String lcCli = h.getCli(position);
				int liDE = h.getDE(position);	
				String lcNomFis =  h.getNomFis(position);
				// Both name extras below receive the value returned by getNomFis.
				String lcNomF =  h.getNomFis(position);
				int liAviId =  h.getInd(position);

				// Notices whose user field trims to "*" are treated as general and cannot be
				// opened for editing; every other notice opens FrmNotas with its id in piNumAvi.
				if(h.getUsu(position).trim().equals("*")){
					Toast.makeText(Actividad, "No se puede modificar un aviso general", Toast.LENGTH_LONG).show();
				}else{

					Intent i = new Intent(Actividad, FrmNotas.class);
				   	i.putExtra("Cliente", lcCli); 
			      	i.putExtra("DE",liDE);
			      	i.putExtra("nomf", lcNomFis);
			      	i.putExtra("nomc", lcNomF);
			      	i.putExtra("piNumAvi", liAviId);
			      	startActivityForResult(i, 1);			
				}
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
	}



	private void Llenalist()
	{
		lista_avisos.clear();
		String 	lcSentencia = "";		
		String[] laArgs;


		// General mode: only notices whose client code trims to empty and whose date equals the
		// passed date, bound as a parameter.
		if(plAvisos){
		lcSentencia = "SELECT "; 
		lcSentencia = lcSentencia + " AV.FCAVIUSU, AV.FCAVICLI, AV.FIAVIDE, C.FCCLINOMFIS, AV.FCAVIFECHA, ";
		lcSentencia = lcSentencia + "AV.FCSIAVISO, AV.FCAVITEXTO, AV.fiAvi_Ind, AV.FIAVIREGISTRO  ";		
		lcSentencia = lcSentencia +  " FROM AVISOS AV ";
		// The outer join keeps notices that have no matching client, whose fiscal name then comes
		// back null.
		lcSentencia = lcSentencia +  " LEFT OUTER JOIN CLIENTES C ON (AV.FCAVICLI = C.FCCLICOD AND AV.FIAVIDE = C.FICLIDE) ";
	    lcSentencia = lcSentencia +  " WHERE TRIM(FCAVICLI) = '' AND fcAviFecha = ?";
	    laArgs = new String[]{String.valueOf(pcFecha)};
		}else{
			lcSentencia = "SELECT "; 
			lcSentencia = lcSentencia + " AV.FCAVIUSU, AV.FCAVICLI, AV.FIAVIDE, C.FCCLINOMFIS, AV.FCAVIFECHA, ";
			lcSentencia = lcSentencia + "AV.FCSIAVISO, AV.FCAVITEXTO, AV.fiAvi_Ind, AV.FIAVIREGISTRO  ";		
			lcSentencia = lcSentencia +  " FROM AVISOS AV ";
			lcSentencia = lcSentencia +  " LEFT OUTER JOIN CLIENTES C ON (AV.FCAVICLI = C.FCCLICOD AND AV.FIAVIDE = C.FICLIDE) ";
		    // Client mode matches the client code exactly, without trimming, and ignores the date.
		    lcSentencia = lcSentencia +  " WHERE FCAVICLI = ? ";
		    laArgs = new String[]{String.valueOf(pcCodCli)};
		}

		// The shared ordering groups notices by user, then date, then client and DE.
		lcSentencia = lcSentencia +  " ORDER BY AV.FCAVIUSU, AV.FCAVIFECHA, AV.FCAVICLI, AV.FIAVIDE";

		crTmp = db.rawQuery(lcSentencia, laArgs);		   
		// Counts the rows read; each row produces one entry, with no filtering in the loop.
		piSize = 0;

		if (crTmp.moveToFirst()) {				
			do{
				piSize += 1;

				String lcUsu =  crTmp.getString(0);
				String lcCli = crTmp.getString(1);
				int liDE = crTmp.getInt(2);
				String lcNomFis = crTmp.getString(3);
				String lcFecha =  crTmp.getString(4);	
				String lcSiAviso =  crTmp.getString(5);
				String lcTexto =  crTmp.getString(6);
				int liAviId =  crTmp.getInt(7);
				int liReg =  crTmp.getInt(8);

				// The notice id in column 7 is passed first, and the adapter exposes it through
				// getInd for the edit launch.
				oAvisosWeb = new AvisosWeb(liAviId,lcUsu,lcCli,liDE,lcNomFis,lcFecha,lcSiAviso,lcTexto,liReg);
				lista_avisos.add(oAvisosWeb);
			} while (crTmp.moveToNext());

		}  

		crTmp.close();
		adapter = new AvisosWebAdapter(this, lista_avisos);		

		lvLineas.setAdapter(adapter);			
	}


	private void CargaGestores() {
		gestorGEN = new GestorGeneral(db);	
		gestorAGE = new GestorAgente(db);

	}

	/**
	 * Returns false both when the record is null and when reading it throws.
	 */
	private boolean CargaGenerales() {
		boolean plResult = false;

		try
		{
			oGeneral= gestorGEN.leeGeneral();

			if (oGeneral != null)
			{
				plResult = true;				
			}
		}
		catch(Exception e)
		{
			plResult = false;
		}
		return plResult;
	}


	/**
	 * Depends on oGeneral already being loaded, since the agent code comes from it.
	 */
	private boolean CargaAgente() {
		boolean plResult = false;

		try
		{
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());

			if (oAgente != null)
			{
				plResult = true;								
			}
		}
		catch(Exception e)
		{
			plResult = false;
		}
		return plResult;
	}


	/**
	 * Shows the exception text as a toast and returns false, which LoadFrm reports as a missing
	 * database.
	 */
	public boolean AbrirBD()
	{
		try
		{
			myBDAdapter=new GestorBD(FrmAvisosWeb.this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		}catch(Exception e)
		{
			Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
			return false;
		}
	}


	public void leeParametros()
	{
		SharedPreferences preferences = getSharedPreferences("parametros", Context.MODE_PRIVATE);    
		pcShLicencia= preferences.getString("licencia", "");  
	}

	/**
	 * Closes the database and finishes; onDestroy then finds it closed and skips its own close.
	 */
	private void Salida() { 
		if (db != null) {
			db.close();
		}  

		FrmAvisosWeb.this.finish();
	} 


	private void OcultaTeclado() {

		//oculta el teclado al iniciar la actividad si existe  
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  

		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		View view = this.getCurrentFocus();  
		if (view != null) {  
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  
		}           
	}

	/**
	 * In blocking mode (plModo true) the method returns only after a button is pressed.
	 * Looper.loop keeps dispatching events until the button's message reaches the handler, whose
	 * exception ends the loop and is caught below. Afterwards plResul holds the answer.
	 */
	public void DialogoAviso(String lcTitulo, String lcMsj1, String lcMsj2, boolean plModo) {

		if(plModo){
			handler = new Handler(new Handler.Callback() {
				public boolean handleMessage(Message mesage) {						
					throw new RuntimeException();
				}
			});
		}

		customDialog = new Dialog(FrmAvisosWeb.this,R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);	

		TextView tvTitulo = (TextView)customDialog.findViewById(R.id.tvTitulo);
		tvTitulo.setText(lcTitulo);
		TextView tvMsj1 = (TextView)customDialog.findViewById(R.id.tvMsj1);
		TextView tvMsj2 = (TextView)customDialog.findViewById(R.id.tvMsj2);					
		LinearLayout lyBtYN= (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lyBtAcep= (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

		tvMsj1.setText (lcMsj1);
		tvMsj2.setText (lcMsj2);		

		tvMsj1.setText(lcMsj1);

		lyBtYN.setVisibility(View.VISIBLE);
		// Only the yes/no button row is shown for this dialog.
		lyBtAcep.setVisibility(View.GONE);


		Button btNo = (Button) customDialog.findViewById(R.id.btNo);
		btNo.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				plResul  = false;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});		

		Button btSi = (Button) customDialog.findViewById(R.id.btSi);
		btSi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				plResul  = true;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});	

		// show does not wait; blocking comes only from the loop below.
		customDialog.show();


		// modo bloqueante: el bucle termina con la excepcion lanzada por el handler
		if(plModo){
			try {
				Looper.loop();
			} catch(RuntimeException e2) {
			}
		}



	}

	/**
	 * A non-cancelable alert whose single neutral button closes it; the title includes the licence
	 * value read by leeParametros.
	 */
	public void Aviso(String lcMensa) {			
		AlertDialog oAviso;
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setTitle("Teradroid (Madinsa-" + pcShLicencia+")");			
		bld.setMessage(lcMensa);		
		bld.setCancelable(false);
		bld.setNeutralButton("Aceptar",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which){
				dialog.cancel();
				dialog.dismiss();
			}
		});
		oAviso = bld.create();
		oAviso.show();		
	}


	/**
	 * Counts result rows by stepping the cursor. It returns -1 if stepping throws, while an error
	 * raised by rawQuery itself reaches the caller.
	 */
	public int ExecuteScalar( String lcSQL) {
		int tot = 0;

		Cursor localCursor = db.rawQuery(lcSQL,null);
		try
		{
			if (localCursor.moveToFirst())
			{
				do
				{
					tot += 1;
				}
				while (localCursor.moveToNext());

			}

			localCursor.close();
		}
		catch (Exception localException)
		{
			localCursor.close();
			tot = -1;        

		}

		return tot ;
	}



	/**
	 * Closes the database only if it is still open, covering exits that bypass Salida.
	 */
	@Override
	protected void onDestroy() {
		if (db != null && db.isOpen()) {
			db.close();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);        
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {         
		super.onRestoreInstanceState(savedInstanceState);         
	}


}
