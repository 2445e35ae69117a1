/*
 * Shows one client's deposit lines for a given DE code as a list, and lets the user add articles
 * and regularize deposits in the local SQLite database. onCreate opens the database, builds the
 * gestor helpers, loads the general settings and then the agent; only when all of these succeed
 * does it fill the list. Each reload goes through Depositos, which rebuilds Lista_depo and a fresh
 * adapter from a query. LeeRegula shows the bulk regularize button only while unregularized rows
 * exist. Articles come back from a picker activity through onActivityResult, and single-row
 * regularization runs through DialogPegar when editing is enabled.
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
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import quaritix.adapters.DepoCliAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorDepoCli;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.DepoCli;
import quaritix.beans.General;
import quaritix.beans.MdShared;

public class FrmDepoCli extends Activity{
	
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorArt gestorART;
	private GestorDepoCli gestorDepoCli;
	private Agente oAgente;
	private General oGeneral;
	private Articulo oArticulo;
	private DepoCli oDepoCli;
	/**
	 * Client code, DE code and display name come from the launching intent; the pcCodArt, pcPrese,
	 * pcNomArt and pcCantArt fields are filled from the picker's result; pcFecha holds today's
	 * date used when stamping moved rows.
	 */
	private String cQuery,pcCodCli,pcCodArt,pcPrese,pcNomF,pcArt,pcDes,pcFecha,pcCantArt,pcNomArt;
	/**
	 * piDeciCan and piDeciPre are the quantity and price decimal counts from the general settings,
	 * passed to every DepoCli row and used to format dialog quantities.
	 */
	private int piDE,piDeciCan,piDeciPre,piPress;
	private Cursor rdr;
	private Button btnSalir,btnPlus,btnInsertar,btnReguTodo;
	private TextView tv1,tv2;
	private ListView lvDep;
	private final int icodResp= 1;
	/**
	 * Reused across reloads; Depositos clears it before refilling, so the list always mirrors the
	 * latest query.
	 */
	private final ArrayList<DepoCli> Lista_depo= new ArrayList<DepoCli>();
	/**
	 * Shared by DialogPegar and DialogoInven, so opening one replaces the reference held for the
	 * other.
	 */
	private Dialog customDialog = null;
	private float pdCan,pdCanAnt;
	/**
	 * plResum limits the list to regularized rows; plSiDialogo blocks a second regularize dialog
	 * from opening while one is already showing.
	 */
	private boolean plResum=false,plModificar,plSiDialogo=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_depocli);
		
		tv1 = (TextView) findViewById(R.id.textView26);
		tv2 = (TextView) findViewById(R.id.textView27);
		lvDep = (ListView) findViewById(R.id.listView1);
		
		btnSalir = (Button) findViewById(R.id.btnSalir);
		
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				finish();
			}
		});
		
		// Intent extras: Cliente, DE, NomF and Modificar, where Modificar decides whether list
		// taps open the regularize dialog.
		Bundle extras = getIntent().getExtras();
		pcCodCli=extras.getString("Cliente");
		piDE=extras.getInt("DE");
		pcNomF=extras.getString("NomF");
		plModificar=extras.getBoolean("Modificar");
		
		tv1.setText("Depositos cliente");
		tv2.setText(pcNomF);
		
		btnPlus = (Button) findViewById(R.id.btnPlus);
		btnPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				Plus();
			}
		});
		
		btnReguTodo = (Button) findViewById(R.id.btnregu);
		btnReguTodo.setVisibility(View.GONE);
		btnReguTodo.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				RegularTodo();
			}
		});
		
		btnInsertar = (Button) findViewById(R.id.btninsertar);
		btnInsertar.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				InsertarArtDepo();
			}
		});
			
		// Setup is a chain in which each step needs the previous one: the gestors need db, the
		// agent lookup needs oGeneral's agent code. Every failure shows a notice whose Aceptar
		// button closes the activity.
		if(AbrirBD()){
			CargaGestores();

			// Formatted as two-digit day, two-digit month and four-digit year separated by
			// slashes, then written into fcDepFecMov on every regularization.
			pcFecha = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());	
	        
			if(CargaGenerales()){
				if(CargaAgente()){
					// Row taps are only wired when editing is allowed; otherwise the list is
					// read-only.
					if (plModificar){
						eventos();
					}
					Depositos();
					LeeRegula();
				}
				else{
					DialogoInven("Error cargando Agente","Agente "+oGeneral.getAge()+" no encontrado.", "", false, true, false);
				}
			}
			else{
				DialogoInven("Error cargando general","", "", false, true, false);
			}
		}
		else{
			DialogoInven("No existe Base de Datos","", "", false, true, false);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// The database is closed before its helper; either may be null if AbrirBD failed partway.
		if (db != null) {
			db.close();
		}
		if (myBDAdapter != null) {
			myBDAdapter.close();
		}
		super.onDestroy();
	}
	
	/**
	 * Opens the article picker with the client, DE code and quantity decimals; its answer arrives
	 * in onActivityResult under request code icodResp.
	 */
	protected void InsertarArtDepo() {
		try {
			
			Intent oIntent = new Intent(FrmDepoCli.this, FrmDepoCliConsuArt.class);
			
			Bundle b = new Bundle();
			b.putString("Cliente", pcCodCli);
			//Si le pasa el codigo del depo
			b.putInt("DE", piDE);
			b.putInt("decican", oGeneral.getDeciCan());
			
			oIntent.putExtras(b);
			startActivityForResult(oIntent, icodResp);
			
		} catch (Exception e) {
			Toast.makeText(FrmDepoCli.this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
		// Reopens the database if it was closed while the picker was in front, since the calls
		// below query db directly.
		if (!db.isOpen()){
			AbrirBD();
		}
		
		if (requestCode == icodResp && resultCode == RESULT_OK){
			// The picker returns codigo, prese, nombre and cantidad; each is read with toString,
			// so all four extras must be present.
			pcCodArt= data.getExtras().get("codigo").toString();
			pcPrese= data.getExtras().get("prese").toString();
			pcNomArt= data.getExtras().get("nombre").toString();
			pcCantArt= data.getExtras().get("cantidad").toString();
			
			// The article must exist in the article table for its code and presentation before
			// anything is written.
			if (leeArt(pcCodArt,pcPrese)){
				
				if(TestArticulo()){
					Depositos();
					LeeRegula();
				}
			}else{
        		Aviso("","Artículo inexistente");
			}
		}
}
	/**
	 * Writes the picked article as a new deposit row for this client and DE, with the picked
	 * quantity, today's date and the agent code. It then calls BorrarDepo for the same client and
	 * DE and refreshes the regularize button. A non-numeric presentation makes parseInt throw,
	 * which ends in a toast and a false result.
	 */
	private boolean TestArticulo(){
		try{
			OcultaTeclado();

			gestorDepoCli.GrabaNuevo(pcCodCli, piDE, pcCodArt, Integer.parseInt(pcPrese), pcNomArt,StringTofloat(pcCantArt) ,0,0,1,pcFecha,0,oGeneral.getAge(),0);
			gestorDepoCli.BorrarDepo(pcCodCli, piDE);
			LeeRegula();
			return true;
		}catch(Exception ex){
			Toast.makeText(FrmDepoCli.this, ex.getMessage(), Toast.LENGTH_LONG).show();
	     	return false;
		}
	}
	
	/**
	 * Regularizes every unregularized row of this client and DE in one pass. Each row's quantity
	 * is clamped at zero and written as both current and previous quantity, the row is marked
	 * regularized, and it is stamped with today's date and the agent.
	 */
	private void RegularTodo(){
		try{
			String cSelect = "Select * From DepoCli where fcDepCli = ? AND fiDepDE = "+piDE+" and fiDepRegularizado = 0 ";
			Cursor cursor = db.rawQuery(cSelect, new String[]{pcCodCli});
	  		if (cursor.moveToFirst()) {
	  			do {
	  				// Reads the seventh column of SELECT *, so this index depends on the DepoCli
	  				// column order.
	  				float pdCan =cursor.getFloat(6);
	  				// Negative stock is not carried over; for example -2.5 becomes 0 in both
	  				// quantity columns.
	  				if(pdCan < 0){
	  					pdCan=0;
	  				}
	  				// The key values come from the same cursor row, at indexes 1 to 4 of SELECT *,
	  				// so each UPDATE targets exactly the row being read.
	  				String cUpdate = "UPDATE DepoCli SET fiDepRegularizado = 1 , fdDepCanAnt = "+pdCan+", fcDepFecMov = '"+pcFecha+"', fiDepAgente = "+oGeneral.getAge()+", fdDepCan = "+pdCan+" , fiDepInventario = 0 WHERE fcDepCli = ? and fiDepDE = "+cursor.getInt(2)+" and  fcDepArt = ? and fiDepPress = "+cursor.getInt(4);
	  				db.execSQL(cUpdate, new Object[]{cursor.getString(1), cursor.getString(3)});
	  				
	  				// The notice appears only for a row whose article code is empty, and its
	  				// Aceptar button finishes the activity.
	  				if(cursor.getString(3).equals("")){
	  					DialogoInven("Regularizado", "Regularizacion realizada", "", false, false, true);
	  				}
				}while (cursor.moveToNext());
	  		} 
	  		cursor.close();
	  		Depositos();
	  		// Every pending row has just been regularized, so the bulk button is hidden without
	  		// re-querying.
	  		btnReguTodo.setVisibility(View.GONE);
			
		}catch(Exception ex){
			Aviso("","Error al regularizar");
		}
	}
	
	/**
	 * The button is visible only when at least one unregularized row exists for this client and
	 * DE; the list is then reloaded.
	 */
	private void LeeRegula(){
		try{
			String cSelect = "Select * From DepoCli where fcDepCli = ? AND fiDepDE = "+piDE+" and fiDepRegularizado = 0 ";		
			Cursor cursor = db.rawQuery(cSelect, new String[]{pcCodCli});
	  		if (cursor.moveToFirst()) {
	  			btnReguTodo.setVisibility(View.VISIBLE);
	  		}else{
	  			btnReguTodo.setVisibility(View.GONE);
	  		}
	  		cursor.close();
	  		Depositos();
		}catch(Exception ex){
			Aviso("","Error al regularizar");
		}
	}
	
	/**
	 * Switches between all rows and regularized rows only, swaps the button image, and reloads the
	 * list.
	 */
	private void Plus(){
		if (plResum==false){
			plResum=true;
			btnPlus.setBackground(getResources().getDrawable(R.drawable.efecto_desglosar));
		}else{
			plResum=false;		
			btnPlus.setBackground(getResources().getDrawable(R.drawable.efecto_agrupar));
		}
		Depositos();
	}
	
	public void eventos() {
        lvDep.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            	// The flag is cleared once the dialog opens and set again by its Si or No button,
            	// so repeated taps cannot stack dialogs.
            	if (plSiDialogo == true){
            		// Copies the tapped row's key and both quantities into fields, because the
            		// dialog's buttons read them after this handler returns.
            		DepoCliAdapter adapter = (DepoCliAdapter) l.getAdapter();
            		
            		pcArt = adapter.getArt(position);
            		piPress = adapter.getPress(position);
            		pcDes = adapter.getDescripcion(position);
            		pdCan = adapter.getCantidad(position);
            		pdCanAnt = adapter.getCantidadAnt(position);
            		
            		DialogPegar();
            		plSiDialogo=false;
            	}
			}
		});
	}
	
	public void DialogPegar(){
		customDialog = new Dialog(FrmDepoCli.this,R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_depocliregula);
		
		TextView tvMensa = (TextView)customDialog.findViewById(R.id.tvMensa);
		TextView tvTitu = (TextView)customDialog.findViewById(R.id.tvTitu);
		final EditText etCan= (EditText) customDialog.findViewById(R.id.etCan);
		etCan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				// Switches to a phone-style keypad only when the field gains focus.
				if (arg1){
					etCan.setRawInputType(InputType.TYPE_CLASS_PHONE);
				}
			}
		});

		final EditText etCanAnt= (EditText) customDialog.findViewById(R.id.etCanAnt);
		// The previous quantity is shown for reference only and cannot be edited.
		etCanAnt.setEnabled(false);

		etCan.setText(MdShared.fFormataVer(pdCan, piDeciCan));
		etCanAnt.setText(MdShared.fFormataVer(pdCanAnt, piDeciCan));
		tvTitu.setText(pcDes);

		tvMensa.setText("¿Regularizamos el depósito?");
		
		Button btNo = (Button)customDialog.findViewById(R.id.btNo);
		btNo.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plSiDialogo=true;
				customDialog.dismiss();
			}
		});
		
		Button btSi = (Button)customDialog.findViewById(R.id.btSi);
		btSi.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs before the next update so the current quantity is saved as the previous one
				// before it is overwritten. It only touches rows that are still unregularized or
				// have a null flag. DE and presentation are zero-padded to three digits, so 7
				// becomes 007.
				cQuery = "UPDATE DepoCli SET fdDepCanAnt = fdDepCan  WHERE fcDepCli = ? AND fiDepDE = "+String.format(Locale.getDefault(), "%03d", (piDE))+" AND fcDepArt = ? AND fiDepPress = "+String.format(Locale.getDefault(), "%03d", (piPress))+" AND (fiDepRegularizado = 0 OR fiDepRegularizado IS NULL)";
				db.execSQL(cQuery, new Object[]{pcCodCli, pcArt});
				
				// Unparseable input becomes 0, so a blank field regularizes the row to zero.
				float auxCan=StringTofloat(etCan.getText().toString().trim());
				// Formats with two decimals and forces a dot, because the default locale may
				// produce a comma; for example 3.456 becomes "3,46" and then "3.46" before going
				// into SQL.
				String aux1 =  String.format(Locale.getDefault(),"%.2f", auxCan).replace(",", ".");
				
				// Sets the new quantity, marks the row regularized and stamps date, agent and
				// inventory flag; here the presentation is compared as a quoted three-digit
				// string.
				cQuery = "UPDATE DepoCli SET fdDepCan = "+aux1+", fiDepRegularizado = 1 , fcDepFecMov = '"+pcFecha+"', fiDepAgente = "+oGeneral.getAge()+", fiDepInventario = 0 WHERE fcDepCli = ? AND fiDepDE = "+String.format(Locale.getDefault(), "%03d", (piDE))+" AND fcDepArt = ? AND fiDepPress = '"+String.format(Locale.getDefault(), "%03d", (piPress)) +"'";
				db.execSQL(cQuery, new Object[]{pcCodCli, pcArt});
										
				OcultaTeclado();
				Depositos();
				plSiDialogo=true;
				customDialog.dismiss();
			}
		});
		VerTeclado();
		customDialog.show();
	}
	
	
	 /**
	  * The left join adds each article's default image when one exists, and rows with an empty
	  * article code are left out. The cursor columns map by index onto the DepoCli constructor:
	  * article, presentation, name, quantity, deposit amount, image file, then previous quantity
	  * and regularized flag.
	  */
	 private void Depositos() {
		 cQuery = "SELECT DepoCli.fcDepArt, DepoCli.fiDepPress, " +
		 		"DepoCli.fcDepNom, DepoCli.fdDepCan, " +
		 		"DepoCli.fdDepFia, ARTIMG.fcArtImgFich, " +
		 		"DepoCli.fdDepCanAnt, DepoCli.fiDepRegularizado " +
		 		"FROM DepoCli LEFT OUTER JOIN ARTIMG ON DepoCli.fcDepArt = " +
		 		"ARTIMG.fcArtImgCod and DepoCli.fiDepPress = ARTIMG.fiArtImgPrese " +
		 		"AND ARTIMG.fcArtImgPredet=1 WHERE Depocli.fcDepCli = ? AND DepoCli.fiDepDE = "+piDE+" " +
				"AND DepoCli.fcDepArt <> '' ";
		
		if(plResum){
			cQuery += " AND DepoCli.fiDepRegularizado = 1";
		}

		rdr = db.rawQuery(cQuery, new String[]{pcCodCli});
		Lista_depo.clear();

  		if (rdr.moveToFirst()) {
  			do {
  				oDepoCli = new DepoCli(rdr.getString(0),rdr.getInt(1), rdr.getString(2), rdr.getFloat(3), rdr.getFloat(4), rdr.getString(5), piDeciCan, piDeciPre, rdr.getFloat(6), rdr.getInt(7));
            	Lista_depo.add(oDepoCli);           
			}while (rdr.moveToNext());
   		} 
  		rdr.close();
  		
  		lvDep.setTextFilterEnabled(true);

  		// A new adapter is built on every reload rather than notifying the old one.
  		DepoCliAdapter adapter = new DepoCliAdapter(this, Lista_depo);
		lvDep.setAdapter(adapter);
		
		
	}
	
	/**
	 * Returns false, after a toast, if the helper cannot open a writable database; onCreate then
	 * shows the missing-database notice.
	 */
	public boolean AbrirBD() {
		
		try{
			myBDAdapter = new GestorBD(this);
			  db = myBDAdapter.getWritableDatabase();
			  return true;
		
		}catch(Exception x){
			Toast.makeText(FrmDepoCli.this, x.getMessage(), Toast.LENGTH_LONG).show();
	    	return false;
		}
	}
	
	/**
	 * All four gestors share the same open db handle; a failure here only toasts, so later calls
	 * may hit null gestors.
	 */
	private void CargaGestores(){
		try{
			gestorGEN= new GestorGeneral(db);
		    gestorAGE= new GestorAgente(db);
		    gestorART= new GestorArt(db);
		    gestorDepoCli= new GestorDepoCli(db);
		}
		catch(Exception ex)  { 
			Toast.makeText(getApplicationContext(), ""+ex, Toast.LENGTH_SHORT).show();	    	
	    }
	}
	
	/**
	 * Caches the decimal settings needed by Depositos and DialogPegar; a null general record
	 * counts as failure.
	 */
	private boolean CargaGenerales(){
		try{
			oGeneral= gestorGEN.leeGeneral();
			 
			if (oGeneral != null){
				piDeciCan=oGeneral.getDeciCan();
				piDeciPre=oGeneral.getDeciPre();

				return true;	
			}else{
				return false;
			}
		}
		catch(Exception ex)  { 
			Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();	    	
	    	return false;
	    }
	}
	
	private boolean CargaAgente(){
		try{
			// The agent code is taken from the general settings loaded just before.
			oAgente= gestorAGE.leeAgente(oGeneral.getAge());
			
			if (oAgente != null){
				return true;	
			}else{
				return false;
			}
		}
		catch(Exception ex)  { 
			Toast.makeText(getApplicationContext(),ex.getMessage(), Toast.LENGTH_LONG).show();	    	
	    	return false;
	    }
	}
	
	/**
	 * The last argument is passed through to GestorArt unchanged; any exception is shown as a
	 * toast and treated as not found.
	 */
	private boolean leeArt(String cArt,String cPre){
		try{
			oArticulo= gestorART.leeArt(cArt,cPre,true);

			if (oArticulo != null){
				
				return true;		
			}else{
				return false;
			}
		}catch (Exception e) {
			Toast.makeText(FrmDepoCli.this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	public void Aviso(String Titulo, String texto) {
	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
	    // A blank or whitespace-only title falls back to a fixed default title.
	    if(Titulo.trim().equals("")){
	    	builder.setTitle("Teradroid (Madinsa)");
	    }else{
	    	builder.setTitle(Titulo);
	    }
	    
	    builder.setMessage(texto);
	    builder.setCancelable(false);
	
	    builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	dialog.cancel();
	        	dialog.dismiss();
	        }
	    });
	    AlertDialog alerta = builder.create();
	    alerta.show(); 
	}
	
	/**
	 * Trims and turns a decimal comma into a dot before parsing, so " 3,5 " gives 3.5; text that
	 * still fails to parse yields 0 instead of throwing.
	 */
	private float StringTofloat(String Numero){
		float Dato = 0;
		  try {
			  Numero= Numero.trim();
			  Numero=Numero.replace(",",".");
	          Dato=Float.parseFloat(Numero);
	      } catch (NumberFormatException e) {
	      }	      
		return Dato;
	}
	
	private float StringToFloat(String Numero){
		float Dato = 0;
		  try {
			  Numero= Numero.trim();
			  Numero=Numero.replace(",",".");
	          Dato= Float.parseFloat(Numero);            	    
	      } catch (NumberFormatException e) {
	      }	      
		return Dato;
	}
	
	/**
	 * Forces the soft keyboard to show, but only if some view in the activity currently has focus.
	 */
	public void VerTeclado(){
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	View v = this.getCurrentFocus();
  	    if (v != null) {
  	    	imm.toggleSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
  	    }
  	    
    }
	
	  private void OcultaTeclado(){
	    	// Setting the window mode keeps the keyboard hidden even where no view has focus to
	    	// hide it from.
	    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    	View v = this.getCurrentFocus();
	    	if (v != null) {
	    		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	    	}
		}
	  
	  /**
	   * Builds the shared notice dialog: with btLbCancelar false only Aceptar shows, otherwise
	   * Cancelar and Aceptar buttons show. The single Aceptar button finishes the activity, while
	   * the Si and No buttons only dismiss the dialog.
	   */
	  public void DialogoInven(String Titulo, String Msj1, String Msj2, boolean btLbCancelar, final boolean plCerrarActividad, final boolean plSiDato){
			customDialog = new Dialog(FrmDepoCli.this,R.style.Theme_Dialog_Translucent);
	        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.setCancelable(false);
	        customDialog.setContentView(R.layout.dialogo_comun);
	        
	        TextView tv= (TextView) customDialog.findViewById(R.id.tvTitulo);
	        tv.setText(Titulo);

	        TextView text= (TextView) customDialog.findViewById(R.id.tvMsj1);
	        text.setText(Msj1);
	        
	        TextView text2= (TextView) customDialog.findViewById(R.id.tvMsj2);
	        text2.setText(Msj2);
	        
	        LinearLayout lybtAcep=(LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
	        text.setText(Msj1);
			lybtAcep.setVisibility(View.VISIBLE);
			final Button btAceptar = (Button)customDialog.findViewById(R.id.btAceptar);
	        final Button btNo = (Button)customDialog.findViewById(R.id.btNo);
	        final Button btSi = (Button)customDialog.findViewById(R.id.btSi);
	        if(!btLbCancelar){
	        	btAceptar.setVisibility(View.VISIBLE);
	        	btNo.setVisibility(View.GONE);
	        	btSi.setVisibility(View.GONE);
	        }else{
	        	btAceptar.setVisibility(View.GONE);
	        	btNo.setVisibility(View.VISIBLE);
	        	btNo.setText("Cancelar");
	        	btSi.setVisibility(View.VISIBLE);
	        	btSi.setText("Aceptar");
	        }
	        btNo.setBackgroundResource(R.drawable.degradado_verde);
	        btSi.setBackgroundResource(R.drawable.degradado_verde);
	        btAceptar.setBackgroundResource(R.drawable.degradado_verde);
	        LinearLayout lybotones=(LinearLayout) customDialog.findViewById(R.id.linearLayout2);
	        lybotones.setBackgroundResource(R.drawable.degradado_verde);
	        btNo.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	customDialog.dismiss();
	            	
				}
			});
	        
	        btSi.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	customDialog.dismiss();
				}
			});
	        
	        btAceptar.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	finish();
	            	customDialog.dismiss();
				}
			});
	        
	        customDialog.show();
	        
	 }
	
}
