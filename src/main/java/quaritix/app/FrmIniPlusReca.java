/*
 * Runs the screen that starts, resumes, lists or cancels a stock reload for an emitter. onCreate
 * opens the database, builds the table helpers, loads the general settings and the agent, and only
 * then fills both spinners and clears plINI so selection changes take effect. Emitters with rows
 * in TRASCAB are shown with an "(INICIADO)" prefix, and that prefix decides whether the action
 * button resumes or starts a reload and whether listing and cancelling are offered. Valida and
 * AcotaRecarga hand the chosen numbers to the next screen and close this one, while cancelling
 * reverses warehouse and lot quantities inside one transaction before deleting the reload.
 */
package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import quaritix.adapters.ComboAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTrasCAB;
import quaritix.beans.Agente;
import quaritix.beans.Combo;
import quaritix.beans.General;

/**
 * Holds the open database, the table helpers built on it and the settings read at start, all
 * shared by the handlers below.
 */
public class FrmIniPlusReca extends Activity {
	private EditText etCla;
	private TextView tvCla;
	private Button btnOk,btnCancelar,btnAccion,btnLista,btnAnula;
	
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorAlmacen gestorALMA;
	private GestorAlmacenTRZ gestorALMATRZ;
	private GestorTrasCAB gestorTrasCab;


   /**
    * Kept as a field so CargarAlma can search the warehouse codes after the list is built.
    */
   ComboAdapter adapAlma;
	
	Spinner spAlma,spEmi;
	
	private Combo oCombo;
	private Agente oAgente;
	private General oGeneral;
	private String pcPASS,pcTipoTRZ;
	
	/**
	 * piParAlmacen is the warehouse preselected in CargaSpALM, parsed from the agent's VAR field.
	 */
	private int piAge,piParAlmacen;
	/**
	 * Decimal settings copied from the general record in CargaGenerales and passed on unchanged to
	 * the reload screen.
	 */
	private int piDeciCan,piDeciPre,piDeciDto,piDeciPV;
	   /**
	    * Set by the Yes and No buttons of DialogoAviso.
	    */
	   boolean plResul;
	   private Dialog customDialog = null;
	   private Handler handler = null;
	   /**
	    * plINI stays true until LoadFRM has run, so the emitter listener ignores the selections
	    * made while the spinners are filled.
	    */
	   boolean plYaDialog=false,plINI=true;	
	   
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_iniplusreca);
		setTitle("Recargas de mercancia");

   	spAlma = (Spinner) findViewById(R.id.spinner1);
   	spEmi = (Spinner) findViewById(R.id.spinner3);
   	spEmi.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> listado, View view,
					int posicion, long id) {
				// Selections made during loading, including the one set by CargaSpEMI, are skipped
				// while plINI is true.
				if (!plINI){
					 ComboAdapter adapLista = (ComboAdapter) listado.getAdapter();
					 // The first four characters of the name, trimmed, equal "(INI" only when
					 // CargaSpEMI added the "(INICIADO)" prefix.
					 String cCodRec=adapLista.getCodigo(posicion),cT=adapLista.getNombre(posicion).substring(0, 4).trim();
					 
		       	   if (cT.equals("(INI")){
			               btnAccion.setText("Gestiona recarga realizada");
			               btnLista.setText("Listado recarga");
			               btnLista.setVisibility(View.VISIBLE);
			               btnAnula.setText("Anula recarga");
			               btnAnula.setVisibility(View.VISIBLE);
			   	          // For a started reload, the warehouse is read from its transfer header,
			   	          // selected and locked so it cannot differ from the saved one.
			   	          int iAlma=gestorTrasCab.leeAlamacen(Integer.parseInt(cCodRec));
		                	  CargarAlma(iAlma);
		                	  spAlma.setEnabled(false);
		               }else{
		                  // For a new reload, the warehouse is unlocked and reset to the first
		                  // entry.
		                  btnAccion.setText("Nuevo Recarga");
		                  btnLista.setText("Listado recarga");
		                  btnLista.setVisibility(View.GONE);
		                  btnAnula.setVisibility(View.GONE);
		                  spAlma.setEnabled(true);
		                  spAlma.setSelection(0);
		               }
	 	         	}
   		}
		   @Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}});
   	
		btnAccion = (Button) findViewById(R.id.button1);
		btnAccion.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Valida();
			}
		});
		btnLista = (Button) findViewById(R.id.button2);
		btnLista.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			   oCombo=(quaritix.beans.Combo) spEmi.getSelectedItem();
			   String cEmi=oCombo.getCod();
				// A selected code of "000" is ignored.
				if (!cEmi.trim().equals("000"))
				   AcotaRecarga();
			
				}
		});
		btnAnula = (Button) findViewById(R.id.button3);
		btnAnula.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			   oCombo=(quaritix.beans.Combo) spEmi.getSelectedItem();
			   final String cCodRec=oCombo.getCod();
				if (!cCodRec.trim().equals("000"))
				   DialogAnu(cCodRec);
			
				}
		});
		
		
		
		tvCla = (TextView) findViewById(R.id.textView3);
		etCla = (EditText) findViewById(R.id.etClave);
		etCla.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String cClave=etCla.getText().toString(),cPasswo;
				
				// The expected key is the first five characters of cVar2. It falls back to the
				// daily key from ClaveFecha when no general record exists or cVar2 is blank.
				if (oGeneral==null)
					cPasswo=pcPASS;
				else{
					cPasswo=oGeneral.getcVar2();
					if (cPasswo.length()>5) cPasswo=cPasswo.substring(0, 5);
					if (cPasswo.trim().equals("")) cPasswo = pcPASS; 
				}

				// All three action buttons stay disabled until the trimmed entry matches the key
				// exactly, and every keystroke checks it again.
				if (!cClave.trim().equals(cPasswo)){
					 btnAccion.setEnabled(false);
					 btnLista.setEnabled(false);
					 btnAnula.setEnabled(false);
				}else{ 
					 btnAccion.setEnabled(true);
					 btnLista.setEnabled(true);
					 btnAnula.setEnabled(true);
					} 
			}
		});
		
		btnCancelar = (Button) findViewById(R.id.btnCancelar);
		btnCancelar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Salida();
			}
		});
		btnOk = (Button) findViewById(R.id.btnGrabar);
		btnOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Accept only starts the reload when the key check has left the action button
				// enabled.
				if (btnAccion.isEnabled()) 
					Valida();
			}
		});
		
		// Each step runs only if the one before it succeeded. If the agent code is 0 or no agent
		// is found, the form is left unfilled and plINI stays true.
		try {
	 	   if (AbrirBD()){
	 	      CargaGestores();
	 	      if (CargaGenerales()){
					piAge = oGeneral.getAge();
					if (piAge != 0){
		 		   	if (CargaAgente()){
							LoadFRM();
							plINI=false;
		 		   		}
		 		   }
	 	      }else
	 	    	DialogoAviso("Inicio Recarga","Error leyendo generales","",false,true,true);
			}else
				DialogoAviso("Inicio Recarga","No existe Base de Datos","",false,true,true);
		} catch (Exception e) {
			DialogoAviso("Inicio Recarga","Error cargando agentes",e.getMessage(),false,true,true);
		}
	}

	/**
	 * Derives the daily key, the traceability type (the character at index 12 of the Fun setting)
	 * and the default warehouse (characters 7 to 9 of the agent's VAR field). It then either asks
	 * for the key or hides it and enables the buttons. If REC has "1" at index 1 and "1" or "3" at
	 * index 4, the key field stays visible and the buttons are left to the text watcher.
	 */
	private void LoadFRM(){
	 	ClaveFecha();
	 	
	 	pcTipoTRZ=oGeneral.getFun().substring(12,13);
	 	piParAlmacen=StringToInteger(oAgente.getVAR().substring(7,10));
	 	
	   if (oAgente.getREC().substring(1, 2).trim().equals("1") && 
	      (oAgente.getREC().substring(4, 5).trim().equals("1") || oAgente.getREC().substring(4, 5).trim().equals("3")) )
	      etCla.requestFocus();
	   else{
		  tvCla.setVisibility(View.GONE);
		  etCla.setVisibility(View.GONE);
		  btnAccion.setEnabled(true);
		  btnLista.setEnabled(true);
		  btnAnula.setEnabled(true);
	   }
		CargaSpALM();
		CargaSpEMI();
	}
	
	/**
	 * Checks that both spinners hold a non-zero code, then opens FrmVPRecarga and closes this
	 * screen. The reload number is the emitter code when the reload has started, or 0 for a new
	 * one. For example, a started emitter "05" sends Recarga 5 and Emisor 5.
	 */
	private void Valida(){
		int iAlm,iEmi,iNumERE;
		String cEmi;
		
		oCombo=(quaritix.beans.Combo) spAlma.getSelectedItem();
		iAlm=StringToInteger(oCombo.getCod());
		if (iAlm==0)
			DialogoAviso("Inicio de recarga","Almacen err\u00f3neo","",false,true,false);
		else{
			oCombo=(quaritix.beans.Combo) spEmi.getSelectedItem();
			iEmi=StringToInteger(oCombo.getCod());
			if (iEmi==0)
				DialogoAviso("Inicio de recarga","Emisor err\u00f3neo","",false,true,false);
			else{
				oCombo=(quaritix.beans.Combo) spEmi.getSelectedItem();
				cEmi=oCombo.getCod();
				if (oCombo.getNom().substring(0, 4).trim().equals("(INI"))
					iNumERE = StringToInteger(cEmi);
				else
					iNumERE = 0;	
				Intent IntVPRE=new Intent(this,FrmVPRecarga.class);
				IntVPRE.putExtra("Recarga",iNumERE); 
				IntVPRE.putExtra("Almacen",iAlm);
				IntVPRE.putExtra("Emisor",iEmi); 
				IntVPRE.putExtra("DOS","0");
				IntVPRE.putExtra("DeciCan", piDeciCan);
				IntVPRE.putExtra("DeciPre", piDeciPre);
				IntVPRE.putExtra("DeciDto", piDeciDto);
				IntVPRE.putExtra("DeciPv", piDeciPV);
				IntVPRE.putExtra("TipoTRZ", pcTipoTRZ);
				
				startActivity(IntVPRE);
				// Closes the database and finishes the activity, so the next screen must open its
				// own connection.
				Salida();
			}
		}
	}
	
	/**
	 * Opens FrmAcotaRecarga with the emitter code as the reload number, then closes this screen.
	 */
	private void AcotaRecarga(){
		int iEmi;

		oCombo=(quaritix.beans.Combo) spEmi.getSelectedItem();
		iEmi=StringToInteger(oCombo.getCod());
		
		Intent IntFARE=new Intent(this,FrmAcotaRecarga.class);
		IntFARE.putExtra("Recarga",iEmi); 
		startActivity(IntFARE);
		Salida();
	}
	
	/**
	 * Fills the warehouse spinner from NOMALMACENES in code order, using three-digit codes such as
	 * "007". It preselects the row whose code equals piParAlmacen, or the first row when none
	 * matches.
	 */
	private void CargaSpALM() {
		
		String cSql,cItem;
		int iCont=0,iSel=0;

		try {
			ArrayList<Combo> datos = new ArrayList<Combo>();
			cSql = "SELECT NOMALMACENES.fiNalAlmacen, NOMALMACENES.fcNalNombre FROM NOMALMACENES ORDER BY NOMALMACENES.fiNalAlmacen";
			Cursor localCursor = db.rawQuery(cSql, null);
			if (localCursor.moveToFirst()) 
				do {
					// iCont counts rows added so far, so iSel is the list position of the matching
					// warehouse.
					if (piParAlmacen==localCursor.getInt(0)) iSel=iCont;
					cItem=String.format(Locale.getDefault(),"%03d",localCursor.getInt(0));
					oCombo = new Combo(cItem, localCursor.getString(1));
					datos.add(oCombo);
					iCont++;
				} while (localCursor.moveToNext());
			localCursor.close();
			adapAlma = new ComboAdapter(this, datos);
			spAlma.setAdapter(adapAlma);
			spAlma.setSelection(iSel);
		} catch (Exception e) {
			DialogoAviso("Almacen origen traspaso","Error cargando almacen",e.getMessage(),false,true,true);
		}
	}
	
	/**
	 * Fills the emitter spinner with two-digit codes. A name gets the "(INICIADO)" prefix when
	 * TRASCAB has at least one header whose fiTrasNum equals the emitter code, which is why reload
	 * numbers and emitter codes can be used interchangeably here.
	 */
	private void CargaSpEMI() {
		
		String cTxt,cSql,cItem,cBase;
		int iCont=0;

		try {
			ArrayList<Combo> datos = new ArrayList<Combo>();
			cSql = "SELECT EMISORES.fiEmiCodigo, EMISORES.fcEmiNom FROM EMISORES ORDER BY EMISORES.fiEmiCodigo";
			Cursor localCursor = db.rawQuery(cSql, null);
			if (localCursor.moveToFirst()) 
				do {
					cItem = String.format(Locale.getDefault(),"%02d",localCursor.getInt(0));
					
		        	// Reset for each emitter so a count from the previous row cannot mark this
		        	// one.
		        	cTxt="";iCont=0;
		        	cBase="SELECT COUNT(*) FROM TRASCAB ";
					cBase+=" WHERE TRASCAB.fiTrasNum = "+localCursor.getInt(0); 
					Cursor oCur = db.rawQuery(cBase, null);
					if (oCur.moveToFirst() ) iCont = oCur.getInt(0);
					oCur.close();
					if (iCont!=0) cTxt = "(INICIADO)";
					
					oCombo = new Combo(cItem, cTxt + localCursor.getString(1));
					datos.add(oCombo);
				} while (localCursor.moveToNext());
			localCursor.close();
			ComboAdapter comboArrayAdapter = new ComboAdapter(this, datos);
			spEmi.setAdapter(comboArrayAdapter);
			// Selects the second entry. Once plINI is false, this also fires the emitter listener
			// and updates the buttons.
			spEmi.setSelection(1);
		} catch (Exception e) {
			DialogoAviso("Emisor a realizar recarga","Error cargando emisores",e.getMessage(),false,true,true);
		}
	}
	
	/**
	 * Sets RESULT_OK and finishes. onDestroy closes the database only if it is still open, so a
	 * close here is not repeated.
	 */
	private void Salida(){
   	if(db != null) {
   		db.close();
   		}
  		setResult(RESULT_OK);
   	finish();
	}	
	
	@Override
	protected void onDestroy() {
		if (db != null && db.isOpen()) db.close();
		super.onDestroy();
	}
	
	/**
	 * Every helper shares the single db connection opened in AbrirBD. A failure is only shown as a
	 * toast, and the helpers built before it stay set.
	 */
	private void CargaGestores(){
		try {
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
  	      	gestorALMA = new GestorAlmacen(db);
  	      	gestorALMATRZ = new GestorAlmacenTRZ(db);
  	      	gestorTrasCab= new GestorTrasCAB(db);
  	      	
		} catch(Exception ex) {
			Toast.makeText(getApplicationContext(),""+ex, Toast.LENGTH_SHORT).show();;
		}
	}
	
	/**
	 * Returns false, after a toast, when the database helper cannot give a writable database.
	 */
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return (true);
		} catch(Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return (false);
		}
	}
	
	/**
	 * Returns true only when a general record exists, and copies its decimal settings into the
	 * fields passed to the reload screen.
	 */
	private boolean CargaGenerales() {
		try {
			oGeneral = gestorGEN.leeGeneral();
			if (oGeneral!=null) {
				piDeciCan = oGeneral.getDeciCan();
				piDeciPre = oGeneral.getDeciPre();
				piDeciDto = oGeneral.getDeciDto();
				piDeciPV  = oGeneral.getDeciPV();
				return(true);
			}else
				return(false);
		} catch(Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return(false);
		}
	}
	
	/**
	 * Looks up the agent named by the general record. Returns false when the lookup throws or
	 * finds nothing.
	 */
	private boolean CargaAgente() {
		try {
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
		} catch(Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return(false);
		}
		
		if (oAgente!=null)
			return(true);
		else
			return(false);
	}
	
	/**
	 * Shows a Yes/No confirmation for cancelling reload cCod. Yes deletes the reload and rebuilds
	 * the emitter list so the "(INICIADO)" prefix disappears. No only closes the dialog.
	 */
	public void DialogAnu(final String cCod) {
	    customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
	    customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    customDialog.setCancelable(false);
	    customDialog.setContentView(R.layout.dialogo_anularlin);
	    ((TextView) customDialog.findViewById(R.id.textView6)).setText("\u00bfAnulamos Recarga ("+cCod.trim()+")?");
	    
	    ((Button)customDialog.findViewById(R.id.btNo)).setOnClickListener(new OnClickListener()
	    {
	      public void onClick(View v)
	      {
				customDialog.dismiss();
	      }
	    });
	    ((Button)customDialog.findViewById(R.id.btSi)).setOnClickListener(new OnClickListener()
	    {
	      public void onClick(View v)
	      {
	      	BorraRecarga(cCod);
				CargaSpEMI();
	    	    customDialog.dismiss();
			}
	    });
	    customDialog.show();
	}

	/**
	 * Undoes a reload. Each TrasLin row's quantity and units go back to the warehouse as negated
	 * amounts, so a line of 5 is passed as -5. When the traceability type is not "0", the same is
	 * done for that line's TrasLinTRZ lot rows. Afterwards the header, lines and lot rows for the
	 * number are deleted.
	 */
	private void BorraRecarga(String cE) {
		int iCod=0,iLin=0,iPre;
		String cArt, cSql;
		float rCan,rUds;
		try {
			iCod=StringToInteger(cE);
			// A code that does not parse, or parses to 0, changes nothing.
			if (iCod!=0) {
		         cSql="SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin  FROM TrasLin WHERE TrasLin.fiTralNum = "
		        		 +String.format(Locale.getDefault(),"%d",iCod);
	             Cursor localCursor = db.rawQuery(cSql, null);
	             // The stock updates and the deletes share one transaction, so a failure at any
	             // step rolls all of them back.
	             db.beginTransaction();
				try {
					if (localCursor.moveToFirst())
						do {
							cArt = localCursor.getString(0);
							iPre = localCursor.getInt(1);
							iLin = localCursor.getInt(4);
							rCan = localCursor.getFloat(2);
							rUds = localCursor.getFloat(3);
							// Devuelve al almacen las cantidades de la linea de recarga
							gestorALMA.ActuAlmacen(cArt, iPre, "0", 0, 0, "R",
									0f - rCan, 0f - rUds, "V", "R",
									oGeneral.getDeciCan());

							if (!pcTipoTRZ.trim().equals("0")) {
							cSql="SELECT * FROM TraslinTRZ ";
							cSql+=" WHERE TrasLinTRZ.fiTrzlCod = "+String.format(Locale.getDefault(),"%d",iCod);
							cSql+=" AND TrasLinTRZ.fiTrzlLin = "+String.format(Locale.getDefault(),"%d",iLin);
							Cursor oCur = db.rawQuery(cSql, null);
							if (oCur.moveToFirst()) 
								do{							
									gestorALMATRZ.ActuAlmaTRZ(cArt, iPre, oCur.getString(6),oCur.getString(7), oCur.getString(8),
       						                       oCur.getString(9),oCur.getString(10),0,0,0,"R", 0f-oCur.getFloat(5),  
							                       0f-oCur.getFloat(3),0,"V", "R", oGeneral.getDeciCan(), "1");
								}while (oCur.moveToNext());
							oCur.close();
							}
						} while (localCursor.moveToNext());
						localCursor.close();
		            	
				    	   cSql="DELETE FROM TrasCab WHERE TrasCab.fiTrasNum = "+String.format(Locale.getDefault(),"%d",iCod);
			     		   db.execSQL(cSql);
				    	   cSql="DELETE FROM TrasLin WHERE TrasLin.fiTralNum = "+String.format(Locale.getDefault(),"%d",iCod);
			     		   db.execSQL(cSql);
				    	   cSql="DELETE FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = "+String.format(Locale.getDefault(),"%d",iCod);
			     		   db.execSQL(cSql);
			     		   // This line is reached only if every update and delete succeeded.
			     		   // Otherwise endTransaction rolls back.
			     		   db.setTransactionSuccessful();
				     		} catch (Exception eL) { 
				     	 	  localCursor.close();
				     	 	  Toast.makeText(this, eL.getMessage(), Toast.LENGTH_LONG).show();
				     		}
				     		db.endTransaction();
	           }
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	
	   // Clave del dia compuesta con digitos de la fecha actual
		private void ClaveFecha(){
			// The key is five characters taken by position from "dd/MM/yyyy": the second day
			// digit, the first day digit, the first month digit, the third year digit and the
			// second month digit.
			String cFecha=new SimpleDateFormat("dd/MM/yyyy").format(new Date());
			pcPASS = cFecha.substring(1,2)+cFecha.substring(0,1)+cFecha.substring(3,4)+cFecha.substring(8,9)+cFecha.substring(4,5);
		}
	   
	   /**
	    * Shows a modal message. With siNo it offers Yes/No and stores the answer in plResul.
	    * Otherwise it offers a single Accept, which can also close the screen when salida is true.
	    * With esperar, the call blocks until a button is pressed.
	    */
	   public void DialogoAviso(String titulo, String msj1, String msj2, boolean siNo,boolean esperar,final boolean salida){
		   plYaDialog = true;
		   
		   // The handler's only job is to throw. The message sent by a button press ends the
		   // nested Looper.loop below.
		   if (siNo || esperar)
			 handler = new Handler(new Handler.Callback() {
				   @Override
			   	public boolean handleMessage(Message message) {
			   		throw new RuntimeException();
			   	}
			   });

		   customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		   customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		   customDialog.setCancelable(false);
		   customDialog.setContentView(R.layout.dialogo_comun);	      
		   ((TextView)customDialog.findViewById(R.id.tvTitulo)).setText(titulo);
		   
		   TextView lblMsj1=(TextView)customDialog.findViewById(R.id.tvMsj1);
		   lblMsj1.setText(msj1); 
		   ((TextView)customDialog.findViewById(R.id.tvMsj2)).setText(msj2);
		   LinearLayout lyBtSiNo = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		   LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		   
		   lblMsj1.setText(msj1);
		   
		   Button btNo = (Button)customDialog.findViewById(R.id.btNo);
		   Button btSi = (Button)customDialog.findViewById(R.id.btSi);
		   Button btAceptar = (Button)customDialog.findViewById(R.id.btAceptar);
		   btNo.setBackgroundResource(R.drawable.degradado_rojoboton);
		   btSi.setBackgroundResource(R.drawable.degradado_rojoboton);
		   btAceptar.setBackgroundResource(R.drawable.degradado_rojoboton);
		   ((LinearLayout)customDialog.findViewById(R.id.linearLayout2)).setBackgroundResource(R.drawable.degradado_rojo);
			
		   // siNo shows the Yes/No pair. Otherwise only the Accept button is visible.
		   if (!siNo){
			     lyBtSiNo.setVisibility(View.GONE);
			     lyBtAcep.setVisibility(View.VISIBLE);
		   }else{
			     lyBtSiNo.setVisibility(View.VISIBLE);
			     lyBtAcep.setVisibility(View.GONE);
		   }
		   
		   btNo.setOnClickListener(new OnClickListener(){
		      @Override
				public void onClick(View v){
		    	  plResul=false;
		    	  plYaDialog = false;
		    	  handler.sendMessage(handler.obtainMessage());
		    	  customDialog.dismiss();
		      }
		   });
		      
		   btSi.setOnClickListener(new OnClickListener(){
		      @Override
				public void onClick(View v){
		    	  plResul=true;
		    	  plYaDialog = false;
		    	  handler.sendMessage(handler.obtainMessage());
		    	  customDialog.dismiss();
		      }
		   });
		      
		   btAceptar.setOnClickListener(new OnClickListener(){
		      @Override
				public void onClick(View v){
		    	  plYaDialog = false;
		    	  customDialog.dismiss();
		    	  // Accept releases the wait only when the caller asked to block. When salida is
		    	  // true, the screen is closed afterwards.
		    	  if (esperar)
		    	   handler.sendMessage(handler.obtainMessage());
		    	  if (salida)
		    	   Salida();
		      }
		   });

		   customDialog.show();
		   // Bloquea hasta que el handler lance la excepcion al responder
		   if (esperar)
			   try { 
				   Looper.loop(); 
			   }
		   catch(RuntimeException e2){}
		}   
	   
		/**
		 * Trims and turns commas into dots before parsing, and returns 0 for anything that is not
		 * a plain integer. For example, " 007 " gives 7, while "12,5" becomes "12.5" and gives 0.
		 */
		private int StringToInteger(String cCad){
			int iResul;

			try{
				cCad=cCad.trim().replace(",",".");
				iResul=Integer.parseInt(cCad);
			}catch (NumberFormatException e){
				iResul=0;
			}
			return(iResul);
		}
		
		/**
		 * Selects the warehouse whose code parses to iAlm. When iAlm is 0 or no code matches, the
		 * current selection is kept.
		 */
		private void CargarAlma(int iAlm){
			 if (iAlm!=0)
				for (int i=0;i < adapAlma.getCount();i++)
					if (Integer.parseInt(adapAlma.getCodigo(i))==iAlm)
						spAlma.setSelection(i);
		}
		
}
