/*
 * Shows, for one client and one DE value passed in the launching intent, the articles whose
 * FichaGRE rows are marked as expired, one list entry per article. onCreate calls LoadFrm, which
 * opens the database, reads the licence preference, builds the table helpers and loads the general
 * and agent records in that order. Only if that succeeds does Llenalist query and fill the
 * ListView. If it fails, a blocking yes/no dialog decides whether to leave. Tapping a row only
 * shows a notice, and the cancel button closes the database and finishes the activity.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import java.util.Locale;

import quaritix.adapters.AvisosCaducadosAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.AvisosCaducados;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.uti.PendCobroDialog;

public class FrmAvisosCaducados extends Activity {

	private GestorBD myBDAdapter;	
	private SQLiteDatabase db;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;	

	private General oGeneral;	
	private Agente oAgente;    

	/**
	 * Final and reused across loads; Llenalist clears it first, so reloading never duplicates
	 * entries.
	 */
	private final ArrayList<AvisosCaducados> lista_avisos = new ArrayList<AvisosCaducados>();  
	private AvisosCaducados oAvisosCaducados;

	private ListView lvLineas ;
	private AvisosCaducadosAdapter adapter; 
	private Button btnCancelar;

	/**
	 * Decimal count read from the general record in CargaGenerales; Llenalist uses it to format
	 * each total, so it must be loaded before the list is filled.
	 */
	private int piDeciCan;
	private int piDE;
	/**
	 * Running count of entries added by Llenalist; each entry gets the current count as its
	 * sequence number, starting at 1.
	 */
	private int piSize;

	private Cursor crTmp;	

	private String pcMensaERR;
	private String pcShLicencia;
	private String pcCodCli;
	private String pcNomF;
	/**
	 * Written by the yes/no buttons of DialogoAviso: true for yes, false for no; read right after
	 * the blocking dialog returns.
	 */
	private boolean plResul;
	private Dialog customDialog = null;
	/**
	 * Built only in blocking mode; its callback throws so that the nested message loop in
	 * DialogoAviso ends.
	 */
	private Handler handler = null;
	boolean plPteCobro = false;
	boolean plAvisosCaducados = false;
	boolean plCaducados = false;
	boolean plObjetivos = false;
	public PendCobroDialog.myOnClickListener myListener;





	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_avisoscaducados);
		setTitle("Avisos CAD");
		// The launching intent must supply these extras; getExtras returns null when there are
		// none, and the reads below would then fail.
		Bundle extras = getIntent().getExtras();
		pcCodCli  = extras.getString("Cliente");
		piDE  = extras.getInt("DE");
		pcNomF  = extras.getString("NomF");


		lvLineas = (ListView) findViewById(R.id.lvlineas );
		btnCancelar = (Button) findViewById(R.id.btnCancelar);

		OcultaTeclado();

		btnCancelar.setOnClickListener(new View.OnClickListener() {		

			@Override
			public void onClick(View v) {	
				Salida();				
			}
		});


		// On a load failure the dialog blocks until answered; the activity closes only on yes, and
		// on no it stays open with an empty list.
		if(!LoadFrm())	{
			DialogoAviso(pcMensaERR,"","Abandonamos ventana de avisos",true);
			if (plResul) Salida();
		} else {

			try {
				Llenalist();	
			} catch (Exception e) {
				// The failure text is only stored here; it is not shown afterwards.
				pcMensaERR = "Error al cargar vista de avisos";
			}

		}


		lvLineas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View view, int position,
					long id) {
				// The tapped entry is kept in the field, but the only action is the notice below.
				oAvisosCaducados= (AvisosCaducados) av.getItemAtPosition(position);				

				Aviso("Para acceder a la ficha, debe generar un documento al cliente");				
			}
		});


	}  

	/**
	 * The steps are ordered: the helpers need the open db, and CargaAgente reads the agent code
	 * from the general record that CargaGenerales loads. On any failure pcMensaERR holds the
	 * reason and false is returned.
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
					plResultado = true;					
				}
			}
		} else {
			pcMensaERR  = "No existe BD";
		}

		return plResultado;
	}



	private void Llenalist()
	{
		// Cleared first so that a repeated call replaces the list rather than appending to it.
		lista_avisos.clear();
		String 	lcSentencia = "";		

		lcSentencia = "SELECT "; 
		lcSentencia = lcSentencia + " DISTINCT FG.fcChagArt, FG.fiChagPress, Art.fcArtDes, Art.fcArtRes, FG.fcChagDia, FG.fdChagAC,  FG.fdChagACD, FG.fcChagTipCad, "; 
		lcSentencia = lcSentencia + " FG.fcChagCli, FG.fiChagDE ";

		lcSentencia = lcSentencia +  " FROM FichaGRE FG, Articulos  Art ";	 
		lcSentencia = lcSentencia +  " WHERE FG.fcChagCli = ? ";
		// The DE value is inlined with Locale.US so the digits stay ASCII whatever the device
		// locale is; the client code is bound through the ? placeholder instead.
		lcSentencia = lcSentencia +  " AND FG.fiChagDE = "+String.format(Locale.US,"%d",piDE)+" ";
		lcSentencia = lcSentencia +  " AND TRIM(FG.fcChagArt) <> ''  ";
		lcSentencia = lcSentencia +  " AND FG.fcChagArt = Art.fcArtCodigo ";
		lcSentencia = lcSentencia +  " AND FG.fiChagPress = Art.fiArtPrese ";        

		// Rows of one article arrive together, presentation ascending and newest day first; the
		// loop below depends on this grouping to detect article changes.
		lcSentencia = lcSentencia + " ORDER BY FG.fcChagArt ASC, FG.fiChagPress ASC, FG.fcChagDia DESC ";
		// String.valueOf turns a missing client extra into the text "null", which then matches no
		// rows rather than failing.
		crTmp = db.rawQuery(lcSentencia, new String[]{String.valueOf(pcCodCli)});		   
		String lcAnt = "";
		piSize = 0;

		int liCont = 0;
		try {


		if (crTmp.moveToFirst()) {				
			boolean plMostrar = false;					

			do{
				String lcArt =  crTmp.getString(0);
				// A new article code, compared after trimming, restarts the per-article row count
				// and allows one entry again.
				if(!lcAnt.trim().equals(lcArt.trim()) ){
					lcAnt =  crTmp.getString(0);	
					liCont = 0;
					plMostrar = true;
				}
				liCont ++;				

				// solo las dos primeras filas de cada articulo, y solo una vez por articulo
				if(crTmp.getString(7).trim().equals("1")	&&	liCont < 3 && plMostrar){					
					piSize += 1;

					int	liiChagPress =	crTmp.getInt(1);				
					String lcArtDes = crTmp.getString(2);
					String lcArtRes = crTmp.getString(3);
					String lcDia = crTmp.getString(4);
					float lnAC = crTmp.getFloat(5);
					float lnACD = crTmp.getFloat(6);
					String lcTip = crTmp.getString(7);
					String lcCli = crTmp.getString(8);
					int liDE = crTmp.getInt(9);
					plMostrar = false;										

					// The total is the sum of both AC amounts, formatted with piDeciCan decimals;
					// any comma becomes a dot, so "12,50" would become "12.50".
					String cnTotal = MdShared.fFormataVer(lnAC+lnACD,piDeciCan);
					cnTotal = cnTotal.replace(",", ".");					

					oAvisosCaducados = new AvisosCaducados(piSize,  lcArt,  liiChagPress,lcArtDes,lcArtRes, lcDia,  lnAC,  lnACD, 
							lcTip,cnTotal,lcCli,liDE, pcNomF);
					lista_avisos.add(oAvisosCaducados);
				}					
			} while (crTmp.moveToNext());

		}  

		} finally {
			// Closed in finally so the cursor is released even if reading a row throws.
			crTmp.close();
		}

		// A new adapter is built on each load and handed to the list.
		adapter = new AvisosCaducadosAdapter(this, lista_avisos);		

		lvLineas.setAdapter(adapter);				
	}


	private void CargaGestores() {
		gestorGEN = new GestorGeneral(db);	
		gestorAGE = new GestorAgente(db);

	}


	/**
	 * Returns false both when the record is null and when reading it throws; on success it also
	 * sets piDeciCan.
	 */
	private boolean CargaGenerales() {
		boolean plResult = false;

		try
		{
			oGeneral= gestorGEN.leeGeneral();

			if (oGeneral != null)
			{
				plResult = true;
				piDeciCan = oGeneral.getDeciCan();				
			}
		}
		catch(Exception e)
		{
			plResult = false;
		}
		return plResult;
	}


	/**
	 * Looks up the agent whose code is stored in the general record, so oGeneral must already be
	 * loaded.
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
	 * On failure the exception message is shown as a toast and false is returned, which LoadFrm
	 * reports as a missing database.
	 */
	public boolean AbrirBD()
	{
		try
		{
			myBDAdapter=new GestorBD(FrmAvisosCaducados.this);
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
		// The licence value is used only in the title of the notice shown by Aviso; it is empty
		// when the preference is absent.
		SharedPreferences preferences = getSharedPreferences("parametros", Context.MODE_PRIVATE);    
		pcShLicencia= preferences.getString("licencia", "");  
	}

	/**
	 * Closes the database before finishing; onDestroy then sees it closed and does not close it
	 * again.
	 */
	private void Salida() { 
		if (db != null) {
			db.close();
		}  

		FrmAvisosCaducados.this.finish();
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
	 * With plModo true the call does not return until a button is pressed: it runs a nested
	 * Looper.loop, and the button's message reaches the handler, which throws to leave that loop.
	 * Afterwards plResul holds the answer.
	 */
	public void DialogoAviso(String lcTitulo, String lcMsj1, String lcMsj2, boolean plModo) {

		if(plModo){
			handler = new Handler(new Handler.Callback() {
				public boolean handleMessage(Message mesage) {						
					throw new RuntimeException();
				}
			});
		}

		customDialog = new Dialog(FrmAvisosCaducados.this,R.style.Theme_Dialog_Translucent);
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
		// Only the yes/no button row is shown; the single-accept row is hidden.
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

		// show returns at once; any blocking comes only from the loop below.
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
	 * A non-cancelable alert with a single neutral button that closes it; it does not block the
	 * caller.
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
	 * Counts the rows the query returns by walking the cursor. It returns -1 if walking the rows
	 * throws; an error in rawQuery itself propagates to the caller.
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
	 * Closes the database only if it is still open, which covers leaving the screen without
	 * Salida.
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
