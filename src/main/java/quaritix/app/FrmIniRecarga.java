/*
 * Starting screen for goods recharges ("recargas"), held in the local SQLite tables TRASCAB,
 * TrasLin, TrasLinTRZ and TrasEnv. onCreate runs a fixed startup chain: preferences, database,
 * table managers, general settings, agent, then form loading. The user picks a warehouse and
 * either the "000" entry for a new recharge or an existing recharge. From there the screen opens
 * FrmVPRecarga or FrmAcotaRecarga, or annuls the recharge after a key check. An annulment reverses
 * its stock movements before deleting its rows. When the agent's settings demand it, a typed key
 * must match before the action buttons are enabled.
 */
package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
import quaritix.bbdd.GestorTmpEnv;
import quaritix.bbdd.GestorTrasCAB;
import quaritix.bbdd.GestorTrasENV;
import quaritix.beans.Agente;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.uti.DialogoClaveActi;

public class FrmIniRecarga extends Activity {

    private   SQLiteDatabase db;
    private Agente oAgente;
    private Combo oCombo;
    private   GestorBD 		myBDAdapter;
    private General oGeneral;
    /**
     * Set by the Sí/No buttons of DialogoAviso: true for Sí, false for No.
     */
    boolean plResul;
    
    
    private   GestorAgente 			gestorAGE;
    private   GestorAlmacen        	gestorALMA;
    private   GestorAlmacenTRZ		gestorALMATRZ;
    private   GestorGeneral 		gestorGEN; 
    private int piAge;
    private   GestorTmpEnv			gestorTMPENV;
    private   GestorTrasENV			gestorTRASENV;
    private   GestorTrasCAB			gestorTrasCab;
    
    private Button btnAccion;
    private Button btnLista;
    private Button btnAnula;
    
    SharedPreferences prefe;
    private String pcShLicencia;
    boolean plYaDialog=false;
    /**
     * Stays true until the whole startup chain succeeds, so the recharge spinner's listener
     * ignores selections made while the form is still loading.
     */
    boolean plINI=true;
    
    private int piDeciCan;
    private int piDeciPre;
    private int piDeciDto;
    private int piDeciPV;
    private int piParAlmacen;
    private String pcPASS;
    private String pcTipoTRZ;
    
    private EditText etCla;
    private Button btnCancelar;
    private Button btnOk;
    
    private TextView tvCla;
    
    Spinner spAlma;
    Spinner spReca;
    private Dialog customDialog=null;
    
    private Handler handler = null;
    
    ArrayList<Combo> arrTras; 
    ComboAdapter adapAlma;
    public DialogoClaveActi.ClaveListener myListener;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_inirecarga);
        setTitle("Recargas de mercancia");

        spAlma = (Spinner) findViewById(R.id.spinner1);
        
        spReca = (Spinner) findViewById(R.id.spinner2);
        // Choosing an existing recharge switches the buttons to manage, list and annul, and locks
        // the warehouse spinner on that recharge's warehouse. Choosing "000" (the first entry,
        // "Nueva recarga") hides the list and annul buttons and frees the warehouse choice.
        spReca.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                if (plINI== false){
                	String cCod= ((ComboAdapter)arg0.getAdapter()).getCodigo(arg2); 
                	if (!cCod.trim().equals("000")){

                		btnAccion.setText("Gestiona recarga realizada");
                		btnLista.setText("Listado recarga");
                		btnLista.setVisibility(Button.VISIBLE);
                		btnAnula.setText("Anula recarga");
                		btnAnula.setVisibility(Button.VISIBLE);
                		spAlma.setEnabled(false);
                		// The spinner code is zero-padded, so "007" parses to 7 and is looked up
                		// in TRASCAB to find the recharge's warehouse.
                		int piAlma = gestorTrasCab.leeAlamacen(Integer.parseInt(cCod));
                		CargarAlma(piAlma);
                	}
                	else
                	{
                		btnAccion.setText("Nueva Recarga");
                		btnLista.setText("Listado recarga");	
                		btnLista.setVisibility(Button.GONE);
                		btnAnula.setVisibility(Button.GONE);
                		spAlma.setEnabled(true);
                	}
                }
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        btnAccion = (Button) findViewById(R.id.button1);
        btnAccion.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
            	// With licence "DRT" a new recharge is refused and the screen closes through the
            	// dialog's Aceptar. Managing an existing recharge still goes to Valida.
            	if ( pcShLicencia.equals("DRT") && btnAccion.getText().toString().toLowerCase().trim().equals("nueva recarga")){
            	     DialogoAviso("Nueva Recarga","Debe realizar una precarga", "",false,true, true);
            	}else{
            	  Valida();            	  
            	}    
            }
        });
        
        btnLista = (Button) findViewById(R.id.button2);
        btnLista.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
            	
            	oCombo = (Combo) spReca.getSelectedItem();
            	// The listing only makes sense for a recharge that already exists, so the "000"
            	// entry does nothing here.
            	if (!oCombo.getCod().trim().equals("000")){
            		AcotaRecarga();   // listado
            	}
            }
        });
        
        btnAnula = (Button) findViewById(R.id.button3);
        btnAnula.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
            	
                TestClave();

            }
        });
        
        // Called by DialogoClaveActi once its key check ends. Only a correct key on a real
        // recharge opens the annul confirmation, and any error on the way is swallowed.
        myListener = new DialogoClaveActi.ClaveListener() {
		     @Override
		     public void finDialogoKK( boolean clave ){
		    	 if (clave){
		    		 try{
		    		 	oCombo = (Combo) spReca.getSelectedItem();
		    		 	String cCod=oCombo.getCod();
		    		 	if (!cCod.trim().equals("000")){
		    		 		DialogAnu(cCod);
		    		 	}
		    		 }catch (Exception ee){}
	                }	
		     	}       
		     };
        
		tvCla = (TextView) findViewById(R.id.textView3);
        
		etCla = (EditText)findViewById(R.id.etClave);
        etCla.addTextChangedListener( new TextWatcher() {
            public void  afterTextChanged(Editable s) { }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after) { }
            // Recomputed on every keystroke. The expected key is the first five characters of the
            // general record's cVar2, for example "ABCDEFG" gives "ABCDE". If there is no general
            // record, or cVar2 is blank, the date key from ClaveFecha is used instead. Only the
            // typed text is trimmed before comparing.
            public void  onTextChanged(CharSequence s, int start, int before, int count){
            	String pcTexto = etCla.getText().toString();
            	String pcAux="";
            	if (oGeneral==null){ 
            		pcAux=pcPASS;
            	}else{
                    pcAux=oGeneral.getcVar2();
            		if (pcAux.length()>5){
            			pcAux= pcAux.substring(0,5);
            		}
            		if (pcAux.trim().equals("")){
            		    pcAux=   pcPASS;
            		}
            	}            	
            	// Only the key above is accepted.
            	if ( pcTexto.trim().equals(pcAux)){
            		btnAccion.setEnabled(true);
            		btnLista.setEnabled(true);
            		btnAnula.setEnabled(true);
            		
            	}else{
            		btnAccion.setEnabled(false);
            		btnLista.setEnabled(false);
            		btnAnula.setEnabled(false);
            	}
            }
        });
        
        
        btnCancelar = (Button) findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
            	Salida();
            }
        });
        
        btnOk = (Button) findViewById(R.id.btnGrabar);
        btnOk.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
            	// Acts only when the main action is enabled, meaning the key was accepted or no
            	// key is required.
            	if (btnAccion.isEnabled()){
            		Valida();
            	}
            }
        });
		
        // Each step depends on the one before: managers need the open db, the agent needs the
        // general record's agent number, and LoadFRM needs both. If the agent number is 0 or the
        // agent is missing, no message is shown and the form stays unloaded, with plINI still
        // true.
        try {
        	leeParametros();
        	if (AbrirBD())  {
       		    CargaGestores();
       		    if (CargaGenerales()) {
       		    	piAge = oGeneral.getAge();
	       		    	if (piAge!=0 ) {
	       		    		if (CargaAgente()){
	       		    			LoadFRM();
	       		    	        plINI = false; 
	       		    		}	
	       		    	}
	       		    	
       		    }else {
       		    	DialogoAviso("Inicio Recarga","Error leyendo generales","",false,true, true);
       		    }
 
       	} else {
       		DialogoAviso("Inicio Recarga","No existe Base de Datos","",false,true, true);	
         }	
       } catch (Exception ex){
       		DialogoAviso("Inicio Recarga","Error cargando agentes",ex.getMessage(),false,true, true);
           }
         
    }
    
    
    /**
     * Fills the form once the general record and agent are loaded. ClaveFecha runs first so pcPASS
     * is ready before any key typing is compared.
     */
    private void LoadFRM () {
    	
    
    	ClaveFecha();
    	// The 13th character of the general Fun string. When it is "0", BorraRecarga skips the
    	// traceability tables.
    	pcTipoTRZ = oGeneral.getFun().substring(12, 13);
    	
        // Characters 8 to 10 of the agent VAR string, for example "005" gives 5. This is the
        // warehouse preselected in CargaSpALM, and it is 0 when they are not numeric.
        piParAlmacen =  StringToInteger(oAgente.getVAR().substring(7,10));
        
    	// A key is required only when REC's 2nd character is "1" and its 5th is "1" or "3".
    	// Otherwise the key field is hidden and all three buttons are enabled at once.
    	if ((oAgente.getREC().substring(1, 2).trim().equals("1")) && (oAgente.getREC().substring(4, 5).trim().equals("1") || oAgente.getREC().substring(4, 5).trim().equals("3"))){
    		etCla.requestFocus();
    	}else{
    		tvCla.setVisibility(TextView.GONE);
    		etCla.setVisibility(EditText.GONE);
        	btnAccion.setEnabled(true); 
        	btnLista.setEnabled(true); 
        	btnAnula.setEnabled(true); 
    	}
    	 
    	CargaSpALM();
    	CargaSpRECA();
    	
    	
    	
    }

  
    /**
     * Checks the selection and hands it to FrmVPRecarga. Recarga 0 means a new recharge; otherwise
     * it is the number of the one being managed.
     */
    private void Valida() {
    	
    	oCombo = (Combo) spAlma.getSelectedItem();
    
  	    int piAlma =  StringToInteger(oCombo.getCod());
    	// StringToInteger returns 0 for unparsable codes, so 0 here means no usable warehouse is
    	// selected.
    	if (piAlma==0){
    		DialogoAviso("Inicio de recarga", "Almacen erróneo", "", false, true, false);
    	}else{
    	
        	oCombo = (Combo) spReca.getSelectedItem();
        	
      	    int piReca =  StringToInteger(oCombo.getCod());
      	    
      	    // Saved containers are copied back to the temporary table only for an existing
      	    // recharge, when Envases is not "0" and the first character of Plus is not "0".
      	    // Otherwise nothing is done.
      	    if (piReca == 0 || oGeneral.getEnvases().trim().equals("0") || oGeneral.getPlus().substring(0,1).trim().equals("0")) {
      	    }else{	
      	    	RecuperaEnvases(piReca);
      	    }	
      	    
      	    // Decimal counts and traceability type travel with the intent so the next screen
      	    // formats quantities and prices like the general settings.
      	    Intent intent = new Intent(this, FrmVPRecarga.class );
        	intent.putExtra("Recarga",piReca);
        	intent.putExtra("Almacen",piAlma);
        	intent.putExtra("Emisor",0);
        	intent.putExtra("DOS","0");
        	intent.putExtra("DeciCan",piDeciCan);
        	intent.putExtra("DeciPre",piDeciPre);
        	intent.putExtra("DeciDto",piDeciDto);
        	intent.putExtra("DeciPv",  piDeciPV);
        	intent.putExtra("TipoTRZ",pcTipoTRZ);	
        	startActivity(intent);
        	// Salida closes db and this screen once the next activity has been started.
        	Salida();
    		  
    	}	    	
    
    }
    
    /**
     * Opens the listing for the selected recharge and closes this screen, together with its
     * database.
     */
    private void AcotaRecarga() {
    	oCombo = (Combo) spReca.getSelectedItem();
  	    int piReca =  StringToInteger(oCombo.getCod());
  	    Intent intent = new Intent(this, FrmAcotaRecarga.class );
      	intent.putExtra("Recarga",piReca);
      	startActivity(intent);
	    Salida();
	   
    
    }
    
    /**
     * Builds the warehouse list from NOMALMACENES in code order, each code padded to three digits
     * (7 becomes "007"). piPos records the row whose number equals piParAlmacen; when none
     * matches, the first warehouse stays selected.
     */
    private void CargaSpALM(){
		
		try{
			ArrayList<Combo> arrA = new ArrayList<Combo>();
			
			String sql = "SELECT NOMALMACENES.fiNalAlmacen, NOMALMACENES.fcNalNombre"
				     + " FROM NOMALMACENES"
				     + " ORDER BY NOMALMACENES.fiNalAlmacen";
			 
		
			Cursor c = db.rawQuery(sql, null);
			int j=0;
			int piPos=0;
            boolean itExists = c.moveToFirst();
            if(itExists){
	            do {
	            	if (piParAlmacen== c.getInt(0)){
	                	piPos=j;
	                }
	                String cod = String.format(Locale.getDefault(),"%03d", c.getInt(0));
		    	    oCombo = new Combo(cod,c.getString(1)) ; 	
					arrA.add(oCombo);
					j++;
	            } while (c.moveToNext());
            }
			c.close();
	   				 	
			if (arrA!=null){
             adapAlma = new ComboAdapter(this,arrA);
			 spAlma.setAdapter( adapAlma );
			 spAlma.setSelection(piPos);
			}
			
		}catch (Exception ex){
			   DialogoAviso("Almacen origen traspaso","Error cargando almacen",ex.getMessage(), false, true, true);
		   }
	}
	
	/**
	 * Rebuilds the recharge list: "000" / "Nueva recarga" always comes first, then each TRASCAB
	 * row labelled with its date and time. It is also called after an annulment, and
	 * setSelection(0) returns the spinner to the new-recharge entry.
	 */
	private void CargaSpRECA(){
			
		try{
			arrTras = new ArrayList<Combo>(); 
			
            String sql="SELECT TRASCAB.fiTrasNum, TRASCAB.fcTrasFecha, TRASCAB.fcTrasHora FROM TRASCAB ORDER BY TRASCAB.fiTrasNum";
		
			Cursor c = db.rawQuery(sql, null);
			
		    oCombo = new Combo("000","Nueva recarga") ; 	
			arrTras.add(oCombo);
			
            boolean itExists = c.moveToFirst();
            if(itExists){
	            do {
	                String cod = String.format(Locale.getDefault(),"%03d", c.getInt(0));
		    	    oCombo = new Combo(cod,c.getString(1) + " " +  c.getString(2)) ; 	
					arrTras.add(oCombo);
	            } while (c.moveToNext());
            }
			c.close();
			
			if (arrTras!=null){
			   ComboAdapter adapTras = new ComboAdapter(this,arrTras);
			   spReca.setAdapter( adapTras );
			   spReca.setSelection(0);
			}
		
		}catch (Exception ex){
			   DialogoAviso("Recargas realizadas","Error cargando recargas",ex.getMessage(), false, true, true);
	    }
	}
	
  	/**
  	 * Closes the shared database before finishing, so nothing may use db after this call.
  	 */
  	private void Salida(){
		if (db!= null){	db.close();	}
		finish();
		setResult(RESULT_OK);
		finish();	
	}
  
  	/**
  	 * Every manager works on the same db handle, so this must run after AbrirBD succeeds.
  	 */
  	private void CargaGestores(){
	
	   try{
		   gestorGEN 		= new GestorGeneral(db);
		   gestorAGE 		= new GestorAgente(db);
		   gestorALMA 		= new GestorAlmacen(db);
		   gestorALMATRZ 	= new GestorAlmacenTRZ(db);
		   gestorTMPENV 	= new GestorTmpEnv(db);
		   gestorTRASENV 	= new GestorTrasENV(db);
		   gestorTrasCab 	= new GestorTrasCAB(db);
	   }catch (Exception ex){
		   Toast.makeText(getApplicationContext(),""+ex, Toast.LENGTH_SHORT).show();
		}	 
	}
  
    /**
     * Returns false after showing a toast when the database cannot be opened; onCreate then
     * reports that it does not exist.
     */
    public boolean AbrirBD () {
        try{
        	myBDAdapter = new GestorBD (FrmIniRecarga.this);
     	    db = myBDAdapter.getWritableDatabase();        
     	    return true;
        } catch (Exception ex)
        {
        Toast.makeText(this,ex.getMessage(), Toast.LENGTH_LONG).show(); 
        return false;
        }
    }
	
	/**
	 * Keeps the general record and copies its decimal settings for quantity, price, discount and
	 * sale price. A null record counts as failure.
	 */
	private boolean CargaGenerales() {
	    try{
		    oGeneral= gestorGEN.leeGeneral();
		    if (oGeneral!=null) {
		    	piDeciCan = oGeneral.getDeciCan();
		    	piDeciPre = oGeneral.getDeciPre();
		    	piDeciDto = oGeneral.getDeciDto();
		    	piDeciPV =  oGeneral.getDeciPV();
		   	    
		    } else {return false;}
	    }catch (Exception ex)
        	  {
        	  	Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        	    return false;
        	  }
	    return true;
	}
	
	/**
	 * Loads the agent whose number is in the general record. Both an exception and a null result
	 * make this return false.
	 */
	private boolean CargaAgente() {
	    
		try{
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
    	}catch (Exception ex)
    	  {
    	  	Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
    	    return false;
    	  }
    	if (oAgente!=null) {return true;} else {return false;}
		
	}

	/**
	 * Confirmation dialog for annulling recharge cCod. Sí deletes it and reloads the recharge list
	 * before closing; No only closes.
	 */
	public void DialogAnu(String cCod ){
		
		
		 	customDialog= new Dialog(this,R.style.Theme_Dialog_Translucent);
	        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        customDialog.setCancelable(false);
	        
            customDialog.setContentView(R.layout.dialogo_anularlin);
            
            
            TextView textView = (TextView) customDialog.findViewById(R.id.textView6);
            textView.setText("¿Anulamos Recarga ("+ cCod.trim() +")?");
            
            Button boton = (Button) customDialog.findViewById(R.id.btNo);
            boton.setOnClickListener(new android.view.View.OnClickListener() {
		        
            	@Override
		            public void onClick(View v) {
		            	customDialog.dismiss();
		        		
		        }});
            
            boton = (Button) customDialog.findViewById(R.id.btSi);
            boton.setOnClickListener(new android.view.View.OnClickListener() {
		        
            	@Override
		            public void onClick(View v) {
		        	    
            		BorraRecarga(cCod);
            		CargaSpRECA();
            		customDialog.dismiss();
		        		
		        }});
             
            customDialog.show();
        	
	}
	
	/**
	 * Annuls recharge cCod inside one transaction. Each line's stock movement is posted with
	 * negated quantity and units, and traceability rows are reversed when traceability is on. Then
	 * the header, lines and traceability rows are deleted, container quantities are posted back,
	 * and the container rows are deleted. A code of 0 (the "000" entry or unparsable text) does
	 * nothing.
	 */
	private void BorraRecarga(String cCod) {
 	 	 
         try {
  			
        	 int piRef = StringToInteger(cCod);
        	 
        	 if (piRef !=0){
        		 String sql = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin " 
        			          + " FROM TrasLin WHERE TrasLin.fiTralNum = "+ String.format(Locale.getDefault(), "%d",piRef);
        		                 
 			    Cursor cur = db.rawQuery(sql, null);
 			    db.beginTransaction();
 			    
      		    try {
      		    	
      		    if (cur.moveToFirst())	     {
      		    	do {
 			    	  //ActuAlmacen (String pcCodigo, int piAlm, String pcLot, float pdCant, float pdVar1, String pcQ, float pdVar3, float pdVar4, String pcTipo, String pcInfo, int piDec)
 			    	   String pcCo= cur.getString(0);
 			    	   int piAlm  = cur.getInt(1);
 			    	   int piLin  = cur.getInt(4);
 			    	   // Columns 2 and 3 of TrasLin (quantity and units) are passed negated, so
 			    	   // the line's original effect on the warehouse is undone.
 			    	   gestorALMA.ActuAlmacen(pcCo,piAlm,"0", 0,0,"R",  0-cur.getFloat(2),  0-cur.getFloat(3),"V","R",oGeneral.getDeciCan());
 			    	   
		               // Traceability rows are matched on both the recharge number and the line
		               // number read at column 4, so each line reverses only its own rows.
		               if (!pcTipoTRZ.trim().equals("0")){
		            	    String sql2 =  "SELECT * FROM TraslinTRZ "
		                                        + "WHERE TrasLinTRZ.fiTrzlCod = "  + String.format(Locale.getDefault(), "%d",piRef)
		                                        + " AND TrasLinTRZ.fiTrzlLin = "   + String.format(Locale.getDefault(), "%d",piLin);

		           	      // The inner finally closes this cursor even when ActuAlmaTRZ throws, and
		           	      // the exception then reaches the transaction's catch.
		           	      Cursor cTRZ  = db.rawQuery(sql2, null);
		           	      try {
		           	      if (cTRZ.moveToFirst())	     {
		           	    	   do {
		           	    		   // ActuAlmaTRZ (String pcCodigo, int piAlm , String pcCB , String pcCP, String pcCPP, String pcCodTRZ, String pcLote, float pdCajas, float pdPcje, float pdLong,
				                   //		         String pcTipo, float pdVAR1, float pdVar2, float pdVar3, String pcEnlaceP, String pcSigno, int piDeci, String pcSN)
		           	    		    
		           	    		   gestorALMATRZ.ActuAlmaTRZ(pcCo,piAlm,cTRZ.getString(6),cTRZ.getString(7),cTRZ.getString(8),cTRZ.getString(9),cTRZ.getString(10),
					                		                   0,0,0,"R", 0-cTRZ.getFloat(5),0-cTRZ.getFloat(3),0,"V","R",oGeneral.getDeciCan(),"1");
				              
		           	    		   
		           	    		} while (cTRZ.moveToNext());
			           	   }
		           	      } finally {
		           	 	   cTRZ.close();
		           	      }
		            	}  //TRAZABILIDAD	    
		            	
			    	  } while (cur.moveToNext());  

      		    }
      		    cur.close();
      		    // The deletes come after the reversal loop, because that loop still reads TrasLin
      		    // and TraslinTRZ.
      		    String sql2 = "DELETE FROM TrasCab WHERE TrasCab.fiTrasNum = " + String.format(Locale.getDefault(), "%d",piRef);
      		    db.execSQL(sql2);
 
      		    sql2 = "DELETE FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d",piRef);
      		    db.execSQL(sql2);
      		    
      		    sql2 = "DELETE FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d",piRef);
      		    db.execSQL(sql2);
      		    
      		    //Envases
      		    sql2 = "SELECT * from TrasEnv WHERE TrasEnv.fiTravNum = " + String.format(Locale.getDefault(), "%d",piRef);
      		    cur = db.rawQuery(sql2, null);

      		    float pdEntrega =0;
      		    float pdDeposito =0;
      		    
      		    if (cur.moveToFirst())	     {
			    	do {
			    		// Columns 8 and 9 are the delivered and deposit quantities; each nonzero
			    		// one is posted separately for the container code, warehouse and column 3
			    		// value of the row.
			    		pdEntrega = cur.getFloat(8);
			    		pdDeposito = cur.getFloat(9);
			    		if (pdEntrega != 0 ){
			    			gestorALMA.ActuAlmacen(cur.getString(1),cur.getInt(2),cur.getString(3),pdEntrega,0,"R",0,0,"V","R",piDeciCan);
			    		}
			    		if (pdDeposito != 0 ){
			    			gestorALMA.ActuAlmacen(cur.getString(1),cur.getInt(2),cur.getString(3),pdDeposito,0,"R",0,0,"V","R",piDeciCan);
			    		}
			    		
			    	} while (cur.moveToNext());
      		    }
      		    cur.close(); 		  
                 
      		    sql2 = "DELETE FROM TrasEnv WHERE TrasEnv.fiTravNum = " + String.format(Locale.getDefault(), "%d",piRef);
      		    db.execSQL(sql2);
      		    // Reached only when every step succeeded; endTransaction in finally then commits,
      		    // and in every other case it rolls back.
      		    db.setTransactionSuccessful();
      		    
      		    } catch (Exception ex){
      		    	// An error here stops the remaining deletes, undoes the changes already made
      		    	// and closes only the current cursor. The outer catch shows errors that happen before this point.
      		    	cur.close();
      		    	Toast.makeText(this,ex.getMessage(), Toast.LENGTH_LONG).show();
      		    } finally {
      		    	db.endTransaction();
      		    }
        	 }
			} catch (Exception ex){
			  Toast.makeText(this,ex.getMessage(), Toast.LENGTH_LONG).show();
		}	
		
	}
	
	/**
	 * Prepares containers for editing: TmpEnvase is emptied, filled with a copy of every TrasEnv
	 * row of recharge piDOS, and then those TrasEnv lines are deleted through gestorTRASENV. A
	 * failure shows a dialog that also closes the screen.
	 */
	private void RecuperaEnvases(int piDOS) {
		
	  try{
	    db.execSQL("DELETE FROM TmpEnvase");
		String sql = "SELECT * from TrasEnv WHERE TrasEnv.fiTravNum = " + String.format(Locale.getDefault(), "%d",piDOS);
	    Cursor cur = db.rawQuery(sql, null);
	    if (cur.moveToFirst()){
			do {
				// los textos del envase van como parametros para que una comilla no rompa la sentencia
				String sql2="INSERT INTO TmpEnvase(fiEnv_Ind, fcEnvCod, fiEnvPres, fcEnvDes, fcEnvTiV, fcEnvDtoPP, fcEnvSwDep, fdEnvEnt, fdEnvCamb, fdEnvDepo, fdEnvVenta, fdEnvPreci, fdEnvFianza, fdEnvImpo, fdEnvTarCli, fdEnvFianCli) VALUES (" +
				             gestorTMPENV.siguienteID()    +   ", " +
				             "?," +
					         String.format(Locale.getDefault(),"%03d",cur.getInt(2))  +  " ," +
				             "?,"+
					         "' 0','0'," +
				             "?," +
				             MdShared.floatToString(cur.getFloat(6), oGeneral.getDeciCan()) + "," +
				             MdShared.floatToString(cur.getFloat(7), oGeneral.getDeciCan()) + "," +
				             MdShared.floatToString(cur.getFloat(8), oGeneral.getDeciCan()) + "," +
				             MdShared.floatToString(cur.getFloat(9), oGeneral.getDeciCan()) + "," +
				             MdShared.floatToString(cur.getFloat(10),oGeneral.getDeciPre()) + " ," +
				             MdShared.floatToString(0,oGeneral.getDeciPre()) + "," +
				             MdShared.floatToString(0,2) + "," +
				             MdShared.floatToString(0,oGeneral.getDeciPre()) + " ," +
				             MdShared.floatToString(0,oGeneral.getDeciPre()) + ")";
			
				 
				db.execSQL(sql2, new Object[] {String.valueOf(cur.getString(1)), String.valueOf(cur.getString(4)), String.valueOf(cur.getString(5))});
				
				
				
			} while (cur.moveToNext());
		}
	    cur.close();
	    //vamos a borrar las lineas de envases 
	    gestorTRASENV.BorraLineas(piDOS);
	
	
	
	  } catch (Exception ex) {
		  DialogoAviso("Recupera Envase","Error",ex.getMessage(), false, true, true);
	  }
	    
    }
	
	/**
	 * Builds the fallback key from today's date in dd/MM/yyyy form.
	 */
	private void ClaveFecha() {
	    
		SimpleDateFormat dateFormat = new SimpleDateFormat ("dd/MM/yyyy");
		String pcFecha = dateFormat.format(new Date() );
		// The characters taken, in order, are the second and first digits of the day, the first
		// digit of the month, the third digit of the year and the second digit of the month.
		pcPASS = pcFecha.substring(1, 2) + pcFecha.substring(0,1) + pcFecha.substring(3,4) + pcFecha.substring(8, 9) + pcFecha.substring(4,5);
		
	}
	
	/**
	 * Shows a dialog that cannot be cancelled. With lEspera set on a yes/no dialog it blocks the
	 * caller in a nested message loop. With lSalida set, "Aceptar" also closes the screen.
	 */
	public void DialogoAviso( String psMsj1, String psMsj2, String psMsj3, boolean siNo, boolean lEspera, final boolean lSalida ){
		
        plYaDialog=true;
		if ( siNo ) {
            // Only yes/no dialogs get a handler. Its callback throws on purpose, so a Sí or No
            // press ends the nested Looper.loop below.
            handler = new Handler ( new Handler.Callback() {
	  				  @Override
	  				  public boolean handleMessage(Message m) {
	  					  throw new RuntimeException();
	  				  }
            } );
        }
        
        customDialog= new Dialog(this,R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

      
        TextView tvMsj1   = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvMsj1.setText(psMsj1);

        tvMsj1  = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMsj1.setText(psMsj2);
        
        TextView tvMsj2 	= (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMsj2.setText(psMsj3);

        LinearLayout lyBtYN=(LinearLayout)  customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lyBtAcep=(LinearLayout)  customDialog.findViewById(R.id.lyBtAcep);
        

        // Sets the same text as above again, on the same tvMsj1 view.
        tvMsj1.setText(psMsj2);
        
        Button btNo = (Button) customDialog.findViewById(R.id.btNo);
        Button btSi = (Button) customDialog.findViewById(R.id.btSi);
        Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);

        btNo.setBackgroundResource(R.drawable.degradado_rojoboton);
        btSi.setBackgroundResource(R.drawable.degradado_rojoboton);
        btAceptar.setBackgroundResource(R.drawable.degradado_rojoboton);
        LinearLayout lyPie = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
        lyPie.setBackgroundResource(R.drawable.degradado_rojo);
    
        if (!siNo) {
        	lyBtYN.setVisibility(LinearLayout.GONE);
        	lyBtAcep.setVisibility(LinearLayout.VISIBLE);}
        else{
        	lyBtYN.setVisibility(LinearLayout.VISIBLE);
        	lyBtAcep.setVisibility(LinearLayout.GONE);}
       
        
      
        btNo.setOnClickListener(new android.view.View.OnClickListener() {
    		        
        	@Override
    	            public void onClick(View v) {
        			// Result and flag are set before the message is sent, so the caller resumes
        			// with plResul already holding the answer.
        			plResul=false;
        			plYaDialog=false;        			
    		        handler.sendMessage(handler.obtainMessage());		        
    		        customDialog.dismiss();
    		        
    		        
    		        }});
        
        btSi.setOnClickListener(new android.view.View.OnClickListener() {
	        
        	@Override
	            public void onClick(View v) {
        			plResul=true;
        			plYaDialog=false;
        			handler.sendMessage(handler.obtainMessage());		        
    		        customDialog.dismiss();
    		            		        	
    		        }});
        
        btAceptar.setOnClickListener(new android.view.View.OnClickListener() {
	        
        	@Override
	            public void onClick(View v) {
        			plYaDialog=false;
        			customDialog.dismiss();
    		        // With lSalida set, Aceptar closes the database and the screen as well as the
    		        // dialog.
    		        if (lSalida) {Salida();}	    		      
    		        }});
        
        
        customDialog.show();
        
        
        // Only a yes/no dialog with lEspera blocks here. The RuntimeException thrown by the
        // handler is caught to return control to the caller.
        if (lEspera && siNo) {
			try { // Este codigo hace esperar a la aplicacion hasta pulsar Si O No
	 			 Looper.loop();
			} catch(RuntimeException e2){}
		}
		
  }
	
	/**
	 * Returns 0 for unparsable text. Commas are turned into dots first, so " 007 " gives 7 while
	 * "1,5" becomes "1.5", fails to parse and gives 0.
	 */
	private int StringToInteger(String valor) {
		int vuelve=0;
		try {
			 vuelve = Integer.parseInt(valor.trim().replace(",", "."));
		} catch (NumberFormatException e) {
		}
		return vuelve;
	}
	
	/**
	 * Opens the key dialog with the transparent window background; its result comes back through
	 * myListener.finDialogoKK.
	 */
	private void TestClave() {
 	   DialogoClaveActi dialogo1 = new DialogoClaveActi( this, myListener );
	   dialogo1.picolor = 1;
	   dialogo1.getWindow().setBackgroundDrawable( new ColorDrawable(android.graphics.Color.TRANSPARENT) );
	   dialogo1.show();
	}    
	
	/**
	 * Selects the warehouse whose code equals pcAlma. The codes are zero-padded numbers such as
	 * "007", so they parse directly, and a value of 0 leaves the selection unchanged.
	 */
	private void CargarAlma(int pcAlma) {
		if(pcAlma!=0){
		    for(int  i = 0 ; i < adapAlma.getCount() ; i++){
		    	String valor = adapAlma.getCodigo(i);
		        int n = Integer.parseInt(valor);
		    	if(n ==  pcAlma)
		    	spAlma.setSelection(i);
		    }
		}
	}
	
	/**
	 * Reads the licence from the private "parametros" preferences, defaulting to an empty string
	 * when it is not set.
	 */
	public void leeParametros() {
		try{
			prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE); 
			pcShLicencia = prefe.getString("licencia",""); 
		}catch (Exception ex1){
			Toast.makeText(this,"leeParametros() "+ ex1.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
   
 
 
} //FIN PROGRAMA
