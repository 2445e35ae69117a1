/*
 * Lets the user search the NUEVOCLI table for clients whose fiNCliDE is 0 and hands the chosen row
 * back to the screen that started it. onCreate reads stored preferences to preset the match mode
 * and the search field, opens the database and runs a first search with the "Cliente" extra. After
 * that, the search button, the Enter key, the spinner and the radio group all rerun
 * consultaClienteNuevo with the current text. Each search rebuilds Lista_clienteN from a cursor
 * and gives it to a new ClientesListNuevoAdapter. Tapping a row copies its fields into result
 * extras, sets RESULT_OK and closes the database before finishing, while cancel either clears the
 * text or finishes without setting a result.
 */
package quaritix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import quaritix.adapters.ClientesListNuevoAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.beans.NuevoCli;

public class FrmConsuNuevoCli extends Activity{
	 
	private EditText etbusqueda;
	private Spinner spBuscaCli;
	private ListView lvCliente;
	private RadioButton rbEmpieza,rbContiene;
	private Button btnbuscar,btnVer,btncancelar;
	
	private SQLiteDatabase db;
	private RadioGroup RG;	
	/**
	 * lspinner stops the spinner's first selection callback from running a duplicate search. The
	 * plSh values stay null until leerShared fills them from preferences.
	 */
	private Boolean lspinner,plShComienza,plShDirecc,plShNomF,plShNomC;
	private LinearLayout lyBus;

	/**
	 * Rebuilt in place by every search and passed to the list adapter, so clearing it also empties
	 * what the adapter holds.
	 */
	private final ArrayList<NuevoCli> Lista_clienteN=new ArrayList<>();
	private ArrayAdapter<String> OrdenAdapter;
	/**
	 * The first label starts with a space. consultaClienteNuevo trims the selected text before
	 * comparing it, but getPosition in onCreate needs the exact text, space included.
	 */
	private final String[] Orden={" Nombre Fiscal","Nombre Comercial","Direccion"};
	private final ArrayList<String> ArrOrden=new ArrayList<>();
    private GestorBD myBDAdapter;
	
	private NuevoCli oClientesN;
    private String cQuery,
                   pcCodCliDE;
	private Cursor cursorCli;

    /**
     * Values of the tapped row, copied from the adapter just before they are written into the
     * result intent.
     */
    private String pcFRnomfis,pcFRnomcom,pcFRtacto,pcFRdirecc,pcFRpobla,pcFRsigla;
	private String pcFRnum,pcFRcodpo,pcFRprovi,pcFRcif,pcFRTlf,pcFRdias, pcFRfrecu,pcFRemail,pcFRMAper,pcFRMCier,
	               pcFRTAper,pcFRTCier,pcFRMotivo,pcFRCodBaja,pcFRCheck,pcFRPedido;
	
	/**
	 * Integer fields of the tapped row, filled in the item click handler and returned as extras.
	 */
	private int piFRregi;
	private int piFRtari;
	private int piFRtipofac;
	private int piFRestab;
	private int piFRruta;
	private int piFRDeBaja;
	private int piFRIndice;
    private int piFRAgen;
    private int piFRFormaPago;	
	
	/**
	 * Coordinates of the tapped row; they stay 0 until a row is chosen.
	 */
	public float pdFRLatitudNEW=0;
	public  float pdFRLongitudNEW=0;
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
    }
	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	
        setContentView(R.layout.pantalla_consucli);     
        setTitle("Buscar Cliente");
        
        // The launching intent must carry extras with a non-null "Cliente" string, because the
        // value is trimmed later without a null check.
        Bundle parametros=this.getIntent().getExtras();
        pcCodCliDE=parametros.getString("Cliente");
       
        lyBus=(LinearLayout) findViewById(R.id.lyBus);
        etbusqueda=(EditText) findViewById(R.id.etbusqueda);     
        spBuscaCli=(Spinner) findViewById(R.id.spBuscarCliente);
        lvCliente=(ListView) findViewById(R.id.lvBusquedaCli);
        rbEmpieza=(RadioButton) findViewById(R.id.rbEmpieza);
        rbContiene=(RadioButton) findViewById(R.id.rbContiene);
        btnbuscar=(Button) findViewById(R.id.btnbuscar);
        btncancelar=(Button) findViewById(R.id.btnCancelar);
        btnVer=(Button) findViewById(R.id.btnVer);
        btnVer.setVisibility(View.GONE);
        
        RG=(RadioGroup) findViewById(R.id.radioGroup1);
        
        // Must run before the checks below: comparing a still-null Boolean with true would unbox
        // null and throw.
        leerShared();
        
        // With no stored preference, clicomienza defaults to false, so "contains" matching is the
        // default.
        if (plShComienza == true) {
        	rbEmpieza.setChecked(true);
        	} else {
        		rbContiene.setChecked(true);
        	}
        
        ArrOrden.addAll(Arrays.asList(Orden));
        OrdenAdapter=new ArrayAdapter<>(this,R.layout.item_spventa,ArrOrden);
   	
        OrdenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBuscaCli.setAdapter(OrdenAdapter);
        // Index 0 is already " Nombre Fiscal", so the spinner stays on fiscal name when none of
        // the three preferences is true.
        int position = OrdenAdapter.getPosition(" Nombre Fiscal");
        
       // Checks in a fixed priority: fiscal name first, then address, then commercial name. Only
       // the first true preference applies.
       if(plShNomF==true) {
    	    position = OrdenAdapter.getPosition(" Nombre Fiscal");
            spBuscaCli.setSelection(position);
            } else {
            	if(plShDirecc==true) {
            		position = OrdenAdapter.getPosition("Direccion");
            		spBuscaCli.setSelection(position);
            	} else {
            		if(plShNomC==true) {
            			position = OrdenAdapter.getPosition("Nombre Comercial");
            			spBuscaCli.setSelection(position);
            		}
            	}
       }
                 
        btnbuscar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Searches with the typed text. The "contains" radio decides whether a leading %
                // is added to the pattern.
                consultaClienteNuevo(etbusqueda.getText().toString(),rbContiene.isChecked());
                InputMethodManager imm = (InputMethodManager) getSystemService(
                	      Context.INPUT_METHOD_SERVICE);
                	imm.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
            }
        });
        
        btncancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Cancelar();
            }
        });

        btnVer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Oculta(false);
            	etbusqueda.requestFocus();
            }
        });
        
        // Reset before the listeners are attached. The spinner's first selection callback only
        // arms this flag, because the search at the end of onCreate already covers the initial
        // state.
        lspinner=false;
        eventosEDIT();
        
        // Has to come before the first search, since consultaClienteNuevo queries db directly.
        AbrirBD();
        
        // A non-blank "Cliente" extra becomes the initial filter, trimmed. Otherwise every active
        // row is listed.
        if (!pcCodCliDE.trim().equals("")) {
        	consultaClienteNuevo(pcCodCliDE.trim(),rbContiene.isChecked());
        } else {
        	consultaClienteNuevo("",rbContiene.isChecked());
        }
 	} 
	
	/**
	 * Closes the database handle and then its helper before finish. This is the one exit path,
	 * used both after a pick and by cancel.
	 */
	private void Salida()	
	{
		if (db!=null) {
		   db.close();
		}
		myBDAdapter.close();
		finish();
	}
	
	public void eventosEDIT() {
		
		etbusqueda.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		    	// Posted to the view's queue, so the keyboard request runs after the focus change
		    	// has been processed rather than inside the callback.
		    	etbusqueda.post(new Runnable() {
		            public void run() {
		                InputMethodManager imm = (InputMethodManager) getSystemService(
		                Context.INPUT_METHOD_SERVICE);
		                imm.showSoftInput(etbusqueda, InputMethodManager.SHOW_IMPLICIT);
		            }
		        });
		    }
		});

		etbusqueda.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacts only to ACTION_UP, so one Enter press runs one search instead of one for
				// the down event and one for the up event.
				if ((event.getAction() == KeyEvent.ACTION_UP)&&(event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) {

					 consultaClienteNuevo(etbusqueda.getText().toString(), rbContiene.isChecked());
					 InputMethodManager imm = (InputMethodManager) getSystemService(
							 Context.INPUT_METHOD_SERVICE);
					 imm.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
				}
				// Returning false leaves the key event unconsumed, so the EditText still gets its
				// normal handling.
				return false;

			}
		});
		
		spBuscaCli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, 
                    View view, int position, long id) {
            	// The first callback after registration only sets the flag. Later changes rerun
            	// the search with the newly chosen field.
            	if (lspinner == true) {
            		consultaClienteNuevo(etbusqueda.getText().toString(),rbContiene.isChecked());
            	}
            	
            	lspinner=true;
            }

            public void onNothingSelected(AdapterView parent) {
              // Do nothing.
            }
       });
		
		// Registered after onCreate has already checked a radio button, so that preset does not
		// start an extra query. Each later switch reruns the search.
		RG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				consultaClienteNuevo(etbusqueda.getText().toString(),rbContiene.isChecked());
			}

		});
 	}
	
	/**
	 * Builds the database helper and opens a writable handle into db. It returns true on success;
	 * on any exception it shows the message in a toast and returns false, leaving db unset.
	 */
	public boolean AbrirBD() {
			boolean Sale=false;
			try {
				   myBDAdapter=new GestorBD(this);
				   db = myBDAdapter.getWritableDatabase();
				   Sale=true;
				} 
				catch (Exception e) {
				   Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
				}
		 return Sale;
    }

	/**
	 * Chooses the column to filter and sort by from the trimmed spinner text, runs the matching
	 * query, refills Lista_clienteN and installs a new adapter and click handler. The filter
	 * parameter selects "contains" matching when true and "starts with" matching when false.
	 */
	public void consultaClienteNuevo(final String pcValor,boolean filtro) {
		String nombre,cQueriModi;
		
		nombre= spBuscaCli.getSelectedItem( ).toString().trim();
		// The search bar is hidden on every search, and the Ver button is shown so the user can
		// bring it back.
		Oculta(true);
		
		
		// The prefix goes before the text and a % always goes after it. For "Ana", contains mode
		// gives "%ana%" and "%ANA%", while starts-with mode gives "ana%" and "ANA%".
		if (filtro==true) {
			cQueriModi="%";
		} else {
		    cQueriModi="";		
		}
		
		if (nombre.equals("Nombre Fiscal")){
			// Empty text skips LIKE altogether and lists every row with fiNCliDE = 0, sorted by
			// fiscal name.
			if (pcValor.equals("")) {
				cQuery="Select fiNCli_Ind, fcNCliNomFis ,fcNCliNomCom , fcNCliPers , fcNCliCif , fcNCliSig , fcNCliNum , fcNCliDom ,"
			               +"fcNCliCodPos, fcNCliPob , fcNCliProv ,fcNCliTf1 , fcNCliEmail , fiNCliRegFis , fiNCliTarifa ,"
					       +"fiNCliTipoFac , fiNCliEstable , fiNCliRutRepa , fiNCliRutMov , fcNCliDias , fcNCliFreq , fdNCliGPSLatEnt , fdNCliGPSLonEnt ,"
			               +" fcNCliMAper , fcNCliMCier , fcNCliTAper , fcNCliTCier , fcNCliMotivo , fcNCliCodBaja , fiNCliDEBaja , fcNCliCod, fiNCliDE, fcNCliFechaAlta, fcNCliCheck , fiNCliAge, fiNCliForPago, fcNCliPed"
				               +" From NUEVOCLI "
					       +" WHERE fiNCliDE = 0 "
					       +" ORDER BY fcNCliNomFis ASC";

				cursorCli = db.rawQuery("Select fiNCli_Ind, fcNCliNomFis ,fcNCliNomCom , fcNCliPers , fcNCliCif , fcNCliSig , fcNCliNum , fcNCliDom ,"
			               +"fcNCliCodPos, fcNCliPob , fcNCliProv ,fcNCliTf1 , fcNCliEmail , fiNCliRegFis , fiNCliTarifa ,"
					       +"fiNCliTipoFac , fiNCliEstable , fiNCliRutRepa , fiNCliRutMov , fcNCliDias , fcNCliFreq , fdNCliGPSLatEnt , fdNCliGPSLonEnt ,"
			               +" fcNCliMAper , fcNCliMCier , fcNCliTAper , fcNCliTCier , fcNCliMotivo , fcNCliCodBaja , fiNCliDEBaja , fcNCliCod, fiNCliDE, fcNCliFechaAlta, fcNCliCheck , fiNCliAge, fiNCliForPago, fcNCliPed"
				               +" From NUEVOCLI "
					       +" WHERE fiNCliDE = 0 "
					       +" ORDER BY fcNCliNomFis ASC",
		                       null);				
			} else {

				cQuery="Select fiNCli_Ind, fcNCliNomFis ,fcNCliNomCom , fcNCliPers , fcNCliCif , fcNCliSig , fcNCliNum , fcNCliDom ,"
			               +"fcNCliCodPos, fcNCliPob , fcNCliProv ,fcNCliTf1 , fcNCliEmail , fiNCliRegFis , fiNCliTarifa ,"
					       +"fiNCliTipoFac , fiNCliEstable , fiNCliRutRepa , fiNCliRutMov , fcNCliDias , fcNCliFreq , fdNCliGPSLatEnt , fdNCliGPSLonEnt ,"
			               +" fcNCliMAper , fcNCliMCier , fcNCliTAper , fcNCliTCier , fcNCliMotivo , fcNCliCodBaja , fiNCliDEBaja , fcNCliCod, fiNCliDE, fcNCliFechaAlta, fcNCliCheck , fiNCliAge, fiNCliForPago, fcNCliPed "
    					        +" From NUEVOCLI "
		                        +"WHERE ( (LOWER(fcNCliNomFis) like ?) or "
				                + "(UPPER(fcNCliNomFis) like ?) ) "
    					        +" AND fiNCliDE = 0 " 
			                    +" ORDER BY fcNCliNomFis ASC";

				// Two bound arguments: the lower-cased pattern is tested against LOWER(column) and
				// the upper-cased one against UPPER(column), so a row matches whatever the case of
				// the stored name or the typed text.
				cursorCli = db.rawQuery(cQuery, new String[] {
						cQueriModi+pcValor.toLowerCase(Locale.getDefault()) + "%",
						cQueriModi+pcValor.toUpperCase(Locale.getDefault()) + "%"});
		    }		
		} else  {
			// Same structure as the fiscal name branch, but filtering and sorting on fcNCliNomCom.
			if (nombre.equals("Nombre Comercial")){
				if (pcValor.equals("")) {
				
					cQuery="Select fiNCli_Ind,  fcNCliNomFis ,fcNCliNomCom , fcNCliPers , fcNCliCif , fcNCliSig , fcNCliNum , fcNCliDom ,"
			                   +"fcNCliCodPos, fcNCliPob , fcNCliProv ,fcNCliTf1 , fcNCliEmail , fiNCliRegFis , fiNCliTarifa ,"
					           +"fiNCliTipoFac , fiNCliEstable , fiNCliRutRepa , fiNCliRutMov , fcNCliDias , fcNCliFreq , fdNCliGPSLatEnt , fdNCliGPSLonEnt ,"
			                   +" fcNCliMAper , fcNCliMCier , fcNCliTAper , fcNCliTCier , fcNCliMotivo , fcNCliCodBaja , fiNCliDEBaja , fcNCliCod, fiNCliDE, fcNCliFechaAlta, fcNCliCheck, fiNCliAge, fiNCliForPago , fcNCliPed "
				                   +" From NUEVOCLI "
					           +" WHERE fiNCliDE = 0 "
					           +"ORDER BY fcNCliNomCom ASC";
			
					cursorCli = db.rawQuery("Select fiNCli_Ind,  fcNCliNomFis ,fcNCliNomCom , fcNCliPers , fcNCliCif , fcNCliSig , fcNCliNum , fcNCliDom ,"
			                   +"fcNCliCodPos, fcNCliPob , fcNCliProv ,fcNCliTf1 , fcNCliEmail , fiNCliRegFis , fiNCliTarifa ,"
					           +"fiNCliTipoFac , fiNCliEstable , fiNCliRutRepa , fiNCliRutMov , fcNCliDias , fcNCliFreq , fdNCliGPSLatEnt , fdNCliGPSLonEnt ,"
			                   +" fcNCliMAper , fcNCliMCier , fcNCliTAper , fcNCliTCier , fcNCliMotivo , fcNCliCodBaja , fiNCliDEBaja , fcNCliCod, fiNCliDE, fcNCliFechaAlta, fcNCliCheck, fiNCliAge, fiNCliForPago , fcNCliPed "
				                   +" From NUEVOCLI "
					           +" WHERE fiNCliDE = 0 "
					           +"ORDER BY fcNCliNomCom ASC",
		                               null);				
				} else {
					cQuery="Select fiNCli_Ind, fcNCliNomFis ,fcNCliNomCom , fcNCliPers , fcNCliCif , fcNCliSig , fcNCliNum , fcNCliDom ,"
			               +"fcNCliCodPos, fcNCliPob , fcNCliProv ,fcNCliTf1 , fcNCliEmail , fiNCliRegFis , fiNCliTarifa ,"
					       +"fiNCliTipoFac , fiNCliEstable , fiNCliRutRepa , fiNCliRutMov , fcNCliDias , fcNCliFreq , fdNCliGPSLatEnt , fdNCliGPSLonEnt ,"
			               +" fcNCliMAper , fcNCliMCier , fcNCliTAper , fcNCliTCier , fcNCliMotivo , fcNCliCodBaja , fiNCliDEBaja , fcNCliCod, fiNCliDE, fcNCliFechaAlta, fcNCliCheck, fiNCliAge, fiNCliForPago, fcNCliPed "
				               +" From NUEVOCLI  "
    					       +"WHERE ( (LOWER(fcNCliNomCom) like ?) or "
			                   + "(UPPER(fcNCliNomCom) like ?) ) "
    					       +" AND fiNCliDE = 0 " 
		                       +" ORDER BY fcNCliNomCom ASC";
				
					cursorCli = db.rawQuery(cQuery , new String[] {
							cQueriModi+pcValor.toLowerCase(Locale.getDefault()) + "%",
							cQueriModi+pcValor.toUpperCase(Locale.getDefault()) + "%"});
				}
		    } else {
		    	// Same structure again, with fcNCliDom, the address column.
		    	if (nombre.equals("Direccion")) {
		    		if (pcValor.equals("")) {
		    		
		    			cQuery="Select fiNCli_Ind ,fcNCliNomFis ,fcNCliNomCom , fcNCliPers , fcNCliCif , fcNCliSig , fcNCliNum , fcNCliDom ,"
				               +"fcNCliCodPos, fcNCliPob , fcNCliProv ,fcNCliTf1 , fcNCliEmail , fiNCliRegFis , fiNCliTarifa ,"
						       +"fiNCliTipoFac , fiNCliEstable , fiNCliRutRepa , fiNCliRutMov , fcNCliDias , fcNCliFreq , fdNCliGPSLatEnt , fdNCliGPSLonEnt ,"
				               +" fcNCliMAper , fcNCliMCier , fcNCliTAper , fcNCliTCier , fcNCliMotivo , fcNCliCodBaja , fiNCliDEBaja , fcNCliCod, fiNCliDE, fcNCliFechaAlta, fcNCliCheck, fiNCliAge, fiNCliForPago, fcNCliPed "
				               +" From NUEVOCLI "
					       +" WHERE fiNCliDE = 0 "
					       +"ORDER BY fcNCliDom ASC";
					
		    			cursorCli = db.rawQuery("Select fiNCli_Ind ,fcNCliNomFis ,fcNCliNomCom , fcNCliPers , fcNCliCif , fcNCliSig , fcNCliNum , fcNCliDom ,"
				               +"fcNCliCodPos, fcNCliPob , fcNCliProv ,fcNCliTf1 , fcNCliEmail , fiNCliRegFis , fiNCliTarifa ,"
						       +"fiNCliTipoFac , fiNCliEstable , fiNCliRutRepa , fiNCliRutMov , fcNCliDias , fcNCliFreq , fdNCliGPSLatEnt , fdNCliGPSLonEnt ,"
				               +" fcNCliMAper , fcNCliMCier , fcNCliTAper , fcNCliTCier , fcNCliMotivo , fcNCliCodBaja , fiNCliDEBaja , fcNCliCod, fiNCliDE, fcNCliFechaAlta, fcNCliCheck, fiNCliAge, fiNCliForPago, fcNCliPed "
				               +" From NUEVOCLI "
					       +" WHERE fiNCliDE = 0 "
					       +"ORDER BY fcNCliDom ASC",
		                               null);				
		    		} else {

						cQuery="Select fiNCli_Ind,fcNCliNomFis ,fcNCliNomCom , fcNCliPers , fcNCliCif , fcNCliSig , fcNCliNum , fcNCliDom ,"
				               +"fcNCliCodPos, fcNCliPob , fcNCliProv ,fcNCliTf1 , fcNCliEmail , fiNCliRegFis , fiNCliTarifa ,"
						       +"fiNCliTipoFac , fiNCliEstable , fiNCliRutRepa , fiNCliRutMov , fcNCliDias , fcNCliFreq , fdNCliGPSLatEnt , fdNCliGPSLonEnt ,"
				               +" fcNCliMAper , fcNCliMCier , fcNCliTAper , fcNCliTCier , fcNCliMotivo , fcNCliCodBaja , fiNCliDEBaja , fcNCliCod, fiNCliDE, fcNCliFechaAlta, fcNCliCheck, fiNCliAge, fiNCliForPago, fcNCliPed "
				               +" From NUEVOCLI "
				               +" where ( (LOWER(fcNCliDom) like ?) or"
		                       + " (UPPER(fcNCliDom) like ?) ) "
    					       +" AND fiNCliDE = 0 "
				               +" ORDER BY fcNCliDom ASC";
            
		    				cursorCli = db.rawQuery(cQuery, new String[] {
		    						cQueriModi+pcValor.toLowerCase(Locale.getDefault()) + "%",
		    						cQueriModi+pcValor.toUpperCase(Locale.getDefault()) + "%"});
		    		}
		    	}
		   }
		}
		// Emptied before reading, so the list only ever shows the latest search.
		Lista_clienteN.clear();
		if (cursorCli.moveToFirst()) {
			//Recorremos el cursorCli hasta que no haya mas registros
			do {
				// Column indexes follow the order of the SELECT list. Index 32 (fcNCliFechaAlta)
				// is not read; 33 supplies the check value, 34 to 36 the agent, payment form and
				// order fields, and 21 and 22 are read as floats for the coordinates.
				oClientesN =new NuevoCli(cursorCli.getInt(0),cursorCli.getString(1),cursorCli.getString(2)
						,cursorCli.getString(3),cursorCli.getString(4),cursorCli.getString(5)
						,cursorCli.getString(6),cursorCli.getString(7),cursorCli.getString(8),
						cursorCli.getString(9),cursorCli.getString(10),cursorCli.getString(11)
						,cursorCli.getString(12),cursorCli.getInt(13),cursorCli.getInt(14),cursorCli.getInt(15)
						,cursorCli.getInt(16),cursorCli.getInt(17),cursorCli.getInt(18)
						,cursorCli.getString(19),cursorCli.getString(20),cursorCli.getFloat(21)
						,cursorCli.getFloat(22),cursorCli.getString(23),cursorCli.getString(24),cursorCli.getString(25)
						,cursorCli.getString(26),cursorCli.getString(27),cursorCli.getString(28),cursorCli.getInt(29)
						,cursorCli.getString(30),cursorCli.getInt(31),cursorCli.getString(33),cursorCli.getInt(34)
						,cursorCli.getInt(35),cursorCli.getString(36));
				Lista_clienteN.add(oClientesN);  
			} while(cursorCli.moveToNext());
		}
		// The cursor is closed once every row has been copied into NuevoCli objects. The list
		// holds those objects, not the cursor.
		cursorCli.close();
		
		// A new adapter is built on each search, wrapping the shared list.
		ClientesListNuevoAdapter adaptador = new ClientesListNuevoAdapter(this, Lista_clienteN );

		lvCliente.setAdapter(adaptador);

		// Attached again after every search. It reads the tapped row back through the adapter at
		// its position rather than from Lista_clienteN.
		lvCliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l,View v,int pos, long id) {
				        ClientesListNuevoAdapter adapter = (ClientesListNuevoAdapter)l.getAdapter();			        
				        pcFRnomfis=adapter.getNombreFis(pos);
				        pcFRnomcom=adapter.getNombreCom(pos);
				        pcFRtacto=adapter.getPersona(pos);
				        pcFRdirecc=adapter.getDomicilio(pos);
				        pcFRnum=adapter.getNumero(pos);
				        pcFRpobla=adapter.getPoblacion(pos);
				        pcFRcodpo=adapter.getCodPos(pos);
				        pcFRprovi=adapter.getProvincia(pos);
				        pcFRcif=adapter.getCif(pos);
				        pcFRTlf=adapter.getTelefono1(pos);
				        piFRregi=adapter.getRegimen(pos);
				        piFRtari=adapter.getTarifa(pos);
				        piFRtipofac=adapter.getTipoFac(pos);
				        piFRruta=adapter.getRutaMov(pos);
				        pcFRdias=adapter.getDias(pos);
				        pcFRfrecu=adapter.getFrecuencia(pos);
				        pcFRsigla=adapter.getSigla(pos);
				        pcFRemail=adapter.getEmail(pos);
				        piFRestab=adapter.getEstab(pos);
				        pdFRLatitudNEW=adapter.getLatitud(pos);
				        pdFRLongitudNEW=adapter.getLongitud(pos);
				        pcFRMAper=adapter.getMAper(pos);
				        pcFRMCier=adapter.getMCier(pos);
				        pcFRTAper=adapter.getTAper(pos);
				        pcFRTCier=adapter.getTCier(pos);
				        pcFRMotivo=adapter.getMotivo(pos);
				        pcFRCodBaja=adapter.getCodBaja(pos);
				        piFRDeBaja=adapter.getDeBaja(pos);
				        // The row id from the adapter is narrowed to int before it is returned as
				        // "indice".
				        piFRIndice=(int) adapter.getItemId(pos);
				        pcFRCheck=adapter.getCheck(pos);
				        piFRAgen=adapter.getAgen(pos);
				        piFRFormaPago=adapter.getFormaPago(pos);
				        pcFRPedido=adapter.getPedido(pos);				        
				         
				        Intent intResp = new Intent();
				        intResp.putExtra("nomf", pcFRnomfis);
				        intResp.putExtra("nomc", pcFRnomcom);
				        intResp.putExtra("tact", pcFRtacto);
				        intResp.putExtra("dirr", pcFRdirecc);
				        intResp.putExtra("num", pcFRnum);
				        intResp.putExtra("pobl", pcFRpobla);
				        intResp.putExtra("codpo", pcFRcodpo);
				        intResp.putExtra("prov", pcFRprovi);
				        intResp.putExtra("ciff", pcFRcif);
				        intResp.putExtra("telf", pcFRTlf);
				        intResp.putExtra("regi", piFRregi);
				        intResp.putExtra("tari", piFRtari);				         
				        intResp.putExtra("tifa", piFRtipofac);
	 			        intResp.putExtra("ruta", piFRruta); 
 		  		        intResp.putExtra("dias", pcFRdias);
				        intResp.putExtra("frecu", pcFRfrecu);
				        intResp.putExtra("sigla", pcFRsigla);
				        intResp.putExtra("email", pcFRemail);
				        intResp.putExtra("estab", piFRestab);
				        intResp.putExtra("latitud", pdFRLatitudNEW);
				        intResp.putExtra("longitud", pdFRLongitudNEW);
				        intResp.putExtra("longitud", pdFRLongitudNEW);
				        intResp.putExtra("motivo", pcFRMotivo);
				        intResp.putExtra("maper", pcFRMAper);
				        intResp.putExtra("mcier", pcFRMCier);
				        intResp.putExtra("taper", pcFRTAper);
				        intResp.putExtra("tcier", pcFRTCier);
				        intResp.putExtra("indice", piFRIndice);
				        
				        // A null withdrawal code is sent as an empty string, so the caller never
				        // gets null under "codigoBaja".
				        if (pcFRCodBaja==null) {
				        	pcFRCodBaja="";
				        }
				        
				        intResp.putExtra("codigoBaja", pcFRCodBaja);
				        intResp.putExtra("deBaja", piFRDeBaja);
				        intResp.putExtra("check", pcFRCheck);
				        intResp.putExtra("agente", piFRAgen);
				        intResp.putExtra("formapago", piFRFormaPago);
				        intResp.putExtra("pedido", pcFRPedido);

				        // The result has to be set before Salida calls finish, or the caller would
				        // not receive these extras.
				        setResult(RESULT_OK, intResp);
				        Salida();   
				        
				 }
		   });

    }
	
	/**
	 * Leaves the screen when the text is blank or the search bar is hidden (Ver visible).
	 * Otherwise it only clears the text and the list, so the first press resets the search and a
	 * second press exits.
	 */
	private void Cancelar() {
		if (etbusqueda.getText().toString().trim().equals("")||(btnVer.getVisibility()==View.VISIBLE)) {
			Salida();
		} else {
			etbusqueda.setText("");
			Lista_clienteN.clear();
		}
	}
	
	/**
	 * true hides the search bar and keyboard and shows Ver. false shows the search bar again and
	 * hides Ver.
	 */
	private void Oculta(boolean pcBol) {
		if (pcBol) {
			btnVer.setVisibility(View.VISIBLE);
			lyBus.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(
	                Context.INPUT_METHOD_SERVICE);
	            	imm.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
		} else {
			lyBus.setVisibility(View.VISIBLE);
			btnVer.setVisibility(View.GONE);
		}
	}

    /**
     * Reads the "parametros" preferences file. Every key defaults to false, so without saved
     * settings the screen uses "contains" matching and the fiscal name field.
     */
    public void leerShared() {
        SharedPreferences prefs;
        prefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        
        plShComienza = prefs.getBoolean("clicomienza", false);
        plShNomF = prefs.getBoolean("nomf", false);
        plShNomC = prefs.getBoolean("nomc", false);
        plShDirecc = prefs.getBoolean("clidir", false);
    }
}
