/*
 * Runs the screen where the user picks the active agent and seller (plus optional centre, section
 * and vehicle) and saves that choice to the local database. onCreate opens the database, builds
 * GestorGeneral and GestorAgente on it, reads the general record and the stored agent and seller,
 * then calls PantaINI to fill the spinners and attach their listeners. While the screen is open,
 * picking an agent or seller reloads that person and shows or hides their password field. Grabar
 * checks the visible passwords against the loaded records before writing the selection and
 * closing. DialogoAviso shows every message, and with lbBloqueo it holds the caller in a nested
 * message loop until a button is pressed, so callers can read plResul right after it returns.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.ComboAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.Combo;
import quaritix.beans.General;

public class FrmAgentes extends Activity {
	//Cuadros de texto
   	TextView txtCen,txtSecc,txtVen,txtKeyAge,txtKeyVen,txtAge;	
	TextView txtVehiculo;
	LinearLayout lyVehi;
	//
	EditText etPassAg,etPassVen;
	//COmbos
	Spinner spAge,spCen,spSecc,spVen,spVehi;
	//Botones
	Button btnCancelar,btnGrabar;
	//Clases
	private SQLiteDatabase db; 
    /**
     * Kept as a field because onCreate obtains db from it, and db is shared by the gestores and by
     * every spinner query.
     */
    private GestorBD myBDAdapter;
    /**
     * Scratch holder reused by the spinner loaders and by Grabar, which reads each spinner's
     * selected item into it in turn.
     */
    private Combo oCombo;
    private GestorGeneral gestorGEN;
    private General oGeneral;
    private GestorAgente gestorAGE;
    /**
     * Currently selected agent and seller records. Grabar compares the typed passwords against
     * their keys, so they must match the spinner selection, which PantaAge and PantaVen keep in
     * step.
     */
    private Agente oAgente,oVendedor;
	//Var Globales
    private int piAge,piCen,piSecc,piVen;
    /**
     * Set in PantaINI from the general function flags; when false the centre or section spinner is
     * hidden and Grabar skips writing that value.
     */
    private boolean plCen,plSecc;
    //DIaog
    private Dialog customDialog = null;
	/**
	 * Created by DialogoAviso only for Yes/No or blocking dialogs; the buttons post a message to
	 * it to end the nested loop.
	 */
	private Handler handler = null;
	/**
	 * plResul holds the answer of the last Yes/No dialog and is read by the caller right after
	 * DialogoAviso returns. plYaDialog is true while a DialogoAviso dialog is open.
	 */
	boolean plResul,plYaDialog=false;
	/**
	 * True while PantaINI fills the spinners, so the selection listeners ignore selections made
	 * during that setup.
	 */
	boolean plINI=true;
    
    //fin variables globales
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout must be set before the findViewById calls below, or they return null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_agentes);
		
		// Any exception during setup ends in a blocking dialog with lSalida true, so the user can
		// only close the screen.
		try{
			//Cuadros de texto
			txtCen=(TextView)findViewById(R.id.txtCen);
			txtSecc=(TextView)findViewById(R.id.txtSecc);
			txtVen=(TextView)findViewById(R.id.txtVen);
			txtKeyAge=(TextView)findViewById(R.id.txtKeyAge);
			txtKeyVen=(TextView)findViewById(R.id.txtKeyVen);
			txtVehiculo=(TextView)findViewById(R.id.txtVehic);
			//Edit text
			etPassAg=(EditText)findViewById(R.id.etpassA);
			etPassVen=(EditText)findViewById(R.id.etpassV);
			//Comboxes
			spAge=(Spinner)findViewById(R.id.spinner1);
			spCen=(Spinner)findViewById(R.id.spinner2);
			spSecc=(Spinner)findViewById(R.id.spinner3);
			spVen=(Spinner)findViewById(R.id.spinner4);
			spVehi=(Spinner)findViewById(R.id.spinner5);
			//LinearLayout
			lyVehi=(LinearLayout)findViewById(R.id.lyVehi);lyVehi.setVisibility(View.GONE);
			//Botones
			btnCancelar=(Button)findViewById(R.id.btnCancelar);
			btnGrabar=(Button)findViewById(R.id.btnGrabar);
			btnCancelar.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Salida();
					
				}
			});
			btnGrabar.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Blocking Yes/No dialog: this call does not return until Yes or No is
					// pressed, so plResul already holds the answer on the next line.
					DialogoAviso("Identificación Agente","¿Confirma validar datos?","",true,true,false);
					if (plResul){Grabar();}
					
				}
			});
			
			//Abrir BD y cargo generales
			if (AbrirBD()){
				/**Ejecutarán todos los métodos de gestores
				 * para poder acceder a ellos directamente
				 */
				CargaGestores(); 						
				
				// A failed read of the general record makes oGeneral unusable, so nothing else is
				// loaded and the error dialog closes the screen.
				if (CargaGenerales()){
					// A stored code of 0 means no agent or seller is set. If the stored agent
					// cannot be read, piAge falls back to 0, and its centre and section stay 0.
					piAge=oGeneral.getAge(); piVen=oGeneral.getVen();
					if (piAge!=0){
						if (CargaAgente()){
							piCen=oAgente.getCentro(); piSecc=oAgente.getSeccion();
						}else{piAge=0;}
					}
					//Agentes y vendedores
					piVen=oGeneral.getVen();
					// Same fallback for the seller: an unreadable record resets piVen to 0, which
					// selects "No asignado" in the seller spinner.
					if (piVen!=0){
						if (!CargaVendedor()){piVen=0;}
					}
					
					//Vehiculos
					if(oGeneral.getFun().trim().substring(17, 18).equals("1")){ 
						// The vehicle row starts GONE and is shown only when character 17 of the
						// trimmed function string is "1"; Grabar checks the same flag before
						// saving a vehicle.
						lyVehi.setVisibility(View.VISIBLE);
						CargaSpVehi();
					}
					PantaINI();
					
					
				}else{DialogoAviso("Identificación Agente","Error leyendo generales","",false,true,true);}
				
			}else{DialogoAviso("Identificación Agente","No existe Base de Datos","",false,true,true);}
			
		}catch(Exception ex){
			DialogoAviso("Identificación Agente","Error cargando agentes",ex.getMessage(),false,true,true);	
		}
				
		
	}

	@Override
	protected void onDestroy(){
		if (db!=null && db.isOpen()){db.close();}
		super.onDestroy();
	}

	/**
	 * Sets which password, centre and section controls are visible for the stored agent and
	 * seller, fills all spinners with those codes preselected, then turns on the listeners.
	 * Centres use character 0 of the function string and sections use character 18, each enabled
	 * by "1".
	 */
	private void PantaINI(){
		//Activación de Centros y Secciones
		 try{
			 plCen=true;plSecc=true;
			//Agente
			if (piAge!=0){
				// With piAge 0, oAgente may be null, so it is only read when an agent code is set.
				// If the agent has a key, its password field keeps the visibility the layout gives
				// it.
				if (oAgente.getClave().trim().equals("")){
					txtKeyAge.setVisibility(View.GONE); etPassAg.setVisibility(View.GONE);
				}
			}
			//vendedor
			txtKeyVen.setVisibility(View.GONE); etPassVen.setVisibility(View.GONE);
			// The seller password is hidden first and shown only when a seller is loaded whose key
			// is not blank.
			if (piVen!=0){

				if (!oVendedor.getClave().trim().equals("")){
					txtKeyVen.setVisibility(View.VISIBLE); etPassVen.setVisibility(View.VISIBLE);
				}
			}
				
			//Compruebo si utiliza centros
			if (!oGeneral.getFun().substring(0, 1).trim().equals("1")){
				txtCen.setVisibility(View.GONE);spCen.setVisibility(View.GONE);plCen=false;
			}else{CargaSpCEN(piCen);}
								
								
			//Compruebo si utiliza secciones
			if (!oGeneral.getFun().substring(18, 19).trim().equals("1")){
				txtSecc.setVisibility(View.GONE); spSecc.setVisibility(View.GONE);plSecc=false;
			}else{CargaSpSECC(piSecc);}
			
			CargaSpAGE(piAge);
			CargaSpVEN(piVen);
			
			//Eventos
			Eventos();
			
			// Cleared last, after Eventos has attached the listeners, so later user selections
			// reload the agent or seller.
			plINI=false;

			
		 }catch(Exception e){
			DialogoAviso("Identificación Agente","Error cargando agentes",e.getMessage(),false,true,true);	 
		 }
		
	}
	
	/**
	 * Loads the agent for the picked code. It shows the password field only when that agent has a
	 * non-blank key and moves the centre and section spinners to that agent's values. If the code
	 * does not parse, StringToInteger yields 0 and the lookup uses 0.
	 */
	private void PantaAge(String lcCodigo){
		oAgente=gestorAGE.leeAgente(StringToInteger(lcCodigo));
		if (oAgente!=null){
			if (oAgente.getClave().trim().equals("")){
				txtKeyAge.setVisibility(View.GONE); etPassAg.setVisibility(View.GONE);
			}else{
				txtKeyAge.setVisibility(View.VISIBLE); etPassAg.setVisibility(View.VISIBLE);
			}
			if (plCen){CargaSpCEN(oAgente.getCentro());}
			if (plSecc){CargaSpSECC(oAgente.getSeccion());}
		}
	}
	/**
	 * Code "000" (the "No asignado" row) parses to 0, so no record is read and the seller password
	 * is hidden. oVendedor then keeps the previous seller, but Grabar only checks its key when the
	 * field is visible.
	 */
	private void PantaVen(String lcCodigo){
		if (StringToInteger(lcCodigo)!=0){
			oVendedor=gestorAGE.leeAgente(StringToInteger(lcCodigo));
			if (oVendedor!=null){
				if (oVendedor.getClave().trim().equals("")){
					txtKeyVen.setVisibility(View.GONE); etPassVen.setVisibility(View.GONE);
				}else{
					txtKeyVen.setVisibility(View.VISIBLE); etPassVen.setVisibility(View.VISIBLE);
				}
			}
		}else{txtKeyVen.setVisibility(View.GONE); etPassVen.setVisibility(View.GONE);}

	}
	/**
	 * Both listeners read the code string from the ComboAdapter by position and do nothing while
	 * plINI is true or the code is blank.
	 */
	private void Eventos(){
		
		//Al seleccionar un item de agentes
		spAge.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View v,
						int position, long id) {
					if (!plINI){
						ComboAdapter oComboAdapter = (ComboAdapter)parent.getAdapter();
						String lcCodigo=oComboAdapter.getCodigo(position);
						if (!lcCodigo.trim().equals("")){ PantaAge(lcCodigo);}
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		});
		//Al seleccionar un item de vendedores
		spVen.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View v,
						int position, long id) {
					if (!plINI){
						ComboAdapter oComboAdapter = (ComboAdapter)parent.getAdapter();
						String lcCodigo=oComboAdapter.getCodigo(position);
						if (!lcCodigo.trim().equals("")){ PantaVen(lcCodigo);}
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		});
	}
	/**Graba mostrador / vendedor y cierra pantalla
	 * 1 - Clave agente errónea
	 * 2 - Clave vendedor errónea
	 * */
	private void Grabar(){
		// lcErrors is "0" when all checks pass, "1" for a wrong agent key and "2" for a wrong
		// seller key. The seller check runs second, so if both fail, lcErrors ends as "2" and only
		// the seller message is shown.
		String lcMsj="",lcErrors="0"; 

			// Only visible password fields are checked, so an agent or seller with a blank key
			// needs no password; typed text and stored key are both trimmed before comparing.
			if (etPassAg.getVisibility()==View.VISIBLE){
				if(!etPassAg.getText().toString().trim().trim().equals(oAgente.getClave().trim())){lcMsj="Clave agente errónea";lcErrors="1";}
			}
			if (etPassVen.getVisibility()==View.VISIBLE){
				if(!etPassVen.getText().toString().trim().trim().equals(oVendedor.getClave().trim())){lcMsj="Clave vendedor errónea";lcErrors="2";}
			}
			if (!lcErrors.equals("0")){
				// The blocking dialog returns on Aceptar; lSalida is false, so the screen stays
				// open and focus moves to the wrong field.
				if (lcErrors.equals("1")){DialogoAviso("Identificación Agente",lcMsj,"",false,true,false);etPassAg.requestFocus();}
				if (lcErrors.equals("2")){DialogoAviso("Identificación Vendedor",lcMsj,"",false,true,false);etPassVen.requestFocus();}
			}else {
				// Spinner items are Combo objects whose code is zero-padded, so values are saved
				// as strings such as "007".
				oCombo=(Combo)spAge.getSelectedItem(); String lcAge=oCombo.getCod();
				
				// Hidden centre or section spinners leave "000" here, which is what Grabar passes
				// on.
				String lcCen="000", lcSecc="000",lcVen="000";
							
				//Centro
				if (spCen.getVisibility()==View.VISIBLE){
					oCombo=(Combo)spCen.getSelectedItem(); lcCen=oCombo.getCod();
				}
				//Seccion
				if (spSecc.getVisibility()==View.VISIBLE){
					oCombo=(Combo)spSecc.getSelectedItem(); lcSecc=oCombo.getCod();
				}
				//Vendedor
				oCombo=(Combo)spVen.getSelectedItem(); lcVen=oCombo.getCod();
				
				//Graba
				gestorGEN.GrabaAgeVen(lcAge,lcVen);
				// Centre and section are saved against the agent only when that feature is
				// enabled; agent and seller are always saved through gestorGEN.
				if (plCen){gestorAGE.GrabaAgeCen(lcAge, lcCen);}
				if (plSecc){gestorAGE.GrabaAgeSecc(lcAge, lcSecc);}
				

				if(oGeneral.getFun().trim().substring(17, 18).equals("1")){
					oCombo=(Combo)spVehi.getSelectedItem();
					// The vehicle code string parses back to an int, for example "005" gives 5 and
					// the "No asignado" row "000" gives 0.
					int liCodVeh = Integer.parseInt(oCombo.getCod());
					gestorGEN.GrabaAgeVehi(liCodVeh);
				}
				
				// Closing after a successful save also closes the database and returns RESULT_OK
				// to the caller.
				Salida();
			}
		
		
	}
	//Mantenimientos
	private void CargaSpAGE(int liCod){
		// Fills the agent spinner with AGENTES rows whose fcAgeCat is '2', ordered by code. The
		// row whose code equals liCod is preselected. There is no "No asignado" row, so an unknown
		// code or 0 leaves position 0, the first agent in the list.
		try{
			ArrayList<Combo> lista = new ArrayList<Combo>();
			
			//Select
			String lc= "SELECT AGENTES.fiAgeCod, AGENTES.fcAgeNom FROM AGENTES" +
					" WHERE AGENTES.fcAgeCat = '2'" +
					" ORDER BY AGENTES.fiAgeCod";
			Cursor c = db.rawQuery(lc,null);
			
			int liPos=0,liCont=0;
			if (c.moveToFirst()) {
			     //Recorremos el cursor hasta que no haya más registros
			     do {
			    	 //Recuperamos en el array la posicion
			    	 if(liCod==c.getInt(0)){liPos=liCont;}
			    	 // %03d pads the code to three digits, so 7 becomes "007"; Grabar and the
			    	 // listeners read these strings back.
			    	 String codigo =   String.format(Locale.getDefault(),"%03d",c.getInt(0));
					 String denominacion = c.getString(1);				     
					 oCombo = new Combo(codigo,denominacion);
					 lista.add(oCombo); liCont=liCont+1;
			     } while(c.moveToNext());
			    
			}
			c.close();

			//Creamos el adaptador para poder quedarnos con la clave de los agentes
			ComboAdapter adapter = new ComboAdapter(this,lista);
			spAge.setAdapter(adapter);
			spAge.setSelection(liPos);
			
			
		}catch(Exception ex){
			DialogoAviso("Identificación Agente","Error cargando agentes",ex.getMessage(),false,true,true);	
		}

	}
	/**
	 * Same pattern for sellers (fcAgeCat '3'), but with a "000" "No asignado" row at position 0.
	 * liCont therefore starts at 1, so the first seller from the query lands at position 1, and a
	 * code of 0 or one not found selects "No asignado".
	 */
	private void CargaSpVEN(int liCod){
		try{
			ArrayList<Combo> lista = new ArrayList<Combo>();
			//Creamos el select
			String lc= "SELECT AGENTES.fiAgeCod, AGENTES.fcAgeNom FROM AGENTES" +
					" WHERE AGENTES.fcAgeCat = '3'" +
					" ORDER BY AGENTES.fiAgeCod";
			Cursor c = db.rawQuery(lc,null);
			
			oCombo=new Combo("000","No asignado");
			lista.add(oCombo); int liCont=1,liPos=0;
			
			//Nos aseguramos de que existe al menos un registro
			if (c.moveToFirst()) {
			     //Recorremos el cursor hasta que no haya más registros
			     do {
			    	 //Recuperamos en el array la posicion
			    	 if(liCod==c.getInt(0)){liPos=liCont;}
			    	 String codigo =   String.format(Locale.getDefault(),"%03d",c.getInt(0));
					 String denominacion = c.getString(1);				     
					 oCombo = new Combo(codigo,denominacion);
					 lista.add(oCombo); liCont=liCont+1;
			     } while(c.moveToNext());
			    
			}
			c.close();

			ComboAdapter adapter = new ComboAdapter(this,lista);
			spVen.setAdapter(adapter);
			spVen.setSelection(liPos);
			
			
		}catch(Exception ex){
			DialogoAviso("Identificación Agente","Error cargando vendedores",ex.getMessage(),false,true,true);
		}

	}
	/**
	 * Centre spinner from CENTROS, with the same leading "No asignado" row and position counting
	 * as the seller list.
	 */
	private void CargaSpCEN(int liCod){
		try{
			ArrayList<Combo> lista = new ArrayList<Combo>();
			//Creamos el select
			String lc= "SELECT CENTROS.fiCenCentro, CENTROS.fcCenDenominacion FROM CENTROS" +
					" ORDER BY CENTROS.fiCenCentro";
			Cursor c = db.rawQuery(lc,null);
			
			oCombo=new Combo("000","No asignado");
			lista.add(oCombo); int liCont=1,liPos=0;
			
			//Nos aseguramos de que existe al menos un registro
			if (c.moveToFirst()) {
			     //Recorremos el cursor hasta que no haya más registros
			     do {
			    	 //Recuperamos en el array la posicion
			    	 if(liCod==c.getInt(0)){liPos=liCont;}
			    	 String codigo =   String.format(Locale.getDefault(),"%03d",c.getInt(0));
					 String denominacion = c.getString(1);				     
					 oCombo = new Combo(codigo,denominacion);
					 lista.add(oCombo); liCont=liCont+1;
			     } while(c.moveToNext());
			    
			}
			c.close();

			ComboAdapter adapter = new ComboAdapter(this,lista);
			spCen.setAdapter(adapter);
			spCen.setSelection(liPos);
			
			
		}catch(Exception ex){
			DialogoAviso("Identificación Agente","Error cargando centros",ex.getMessage(),false,true,true);	
		}

	}
	/**
	 * Section spinner from SECCIONES, built the same way; liCod is the agent's section and selects
	 * "No asignado" when no row matches.
	 */
	private void CargaSpSECC(int liCod){
		try{
			ArrayList<Combo> lista = new ArrayList<Combo>();

			//Creamos el select
			String lc= "SELECT SECCIONES.fiSecCodigo, SECCIONES.fcSecDescripcion FROM SECCIONES" +
					" ORDER BY SECCIONES.fiSecCodigo";
			Cursor c = db.rawQuery(lc,null);
			
			oCombo=new Combo("000","No asignado");
			lista.add(oCombo); int liCont=1,liPos=0;
			
			//Nos aseguramos de que existe al menos un registro
			if (c.moveToFirst()) {
			     //Recorremos el cursor hasta que no haya más registros
			     do {
			    	 //Recuperamos en el array la posicion
			    	 if(liCod==c.getInt(0)){liPos=liCont;}
			    	 String codigo =   String.format(Locale.getDefault(),"%03d",c.getInt(0));
					 String denominacion = c.getString(1);				     
					 oCombo = new Combo(codigo,denominacion);
					 lista.add(oCombo); liCont=liCont+1;
			     } while(c.moveToNext());
			    
			}
			c.close();

			ComboAdapter adapter = new ComboAdapter(this,lista);
			spSecc.setAdapter(adapter);
			spSecc.setSelection(liPos);
			
			
		}catch(Exception ex){
			DialogoAviso("Identificación Agente","Error cargando secciones",ex.getMessage(),false,true,true);	
		}

	}
	/**
	 * Vehicle spinner from every VEHICU row, taking column 0 as the code and column 1 as the name.
	 * The row matching the vehicle in the general record is preselected, and "No asignado" is used
	 * otherwise.
	 */
	private void CargaSpVehi(){
		try{
			ArrayList<Combo> lista = new ArrayList<Combo>();
			//Creamos el select
			String lc= "SELECT * FROM VEHICU";
			Cursor c = db.rawQuery(lc,null);
			
			oCombo=new Combo("000","No asignado");
			lista.add(oCombo); int liCont=1,liPos=0;
			
			//Nos aseguramos de que existe al menos un registro
			if (c.moveToFirst()) {
			     //Recorremos el cursor hasta que no haya más registros
			     do {
			    	 //Recuperamos en el array la posicion
			    	 if(oGeneral.getVeh()==c.getInt(0)){liPos=liCont;}
			    	 String codigo =   String.format(Locale.getDefault(),"%03d",c.getInt(0));
					 String denominacion = c.getString(1);				     
					 oCombo = new Combo(codigo,denominacion);
					 lista.add(oCombo); liCont=liCont+1;
			     } while(c.moveToNext());
			    
			}
			c.close();

			ComboAdapter adapter = new ComboAdapter(this,lista);
			spVehi.setAdapter(adapter);
			spVehi.setSelection(liPos);
			
			
		}catch(Exception ex){
			DialogoAviso("Identificación Agente","Error cargando vendedores",ex.getMessage(),false,true,true);
		}

	}
	
	
	//Carga clases necesarias para el proceso
		private void CargaGestores() {
			// Both gestores share the same open db, so AbrirBD must succeed first; a failure here
			// only shows a toast and leaves them null.
			try{
				//Se cargan los gestores de generales y agentes
				gestorGEN = new GestorGeneral(db);
				gestorAGE = new GestorAgente(db);
			}catch(Exception ex){
				Toast.makeText(getApplicationContext(), "" + ex,Toast.LENGTH_SHORT).show();
			}
		}
		/**Abrir la base de datos
		 */
		public boolean AbrirBD() {
			// getWritableDatabase opens, and may create, the database through GestorBD; any
			// exception is reported in a toast and returns false so onCreate shows the "No existe
			// Base de Datos" dialog.
			try {
				myBDAdapter = new GestorBD(this);
				db = myBDAdapter.getWritableDatabase();
				return true;
			} catch (Exception e) {
				Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
				return false;
			}			
			
		}//Fin AbrirBD
		
		/**
		 * Carga generales
		 */
		private boolean CargaGenerales(){
			// Returns true once leeGeneral returns without throwing; the result is not checked for
			// null here.
			boolean bResul=false; 
			try{
				oGeneral=gestorGEN.leeGeneral();		
				bResul=true;

			}catch(Exception e)
			{
				Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
				bResul=false;
			}
			return bResul;
		}
		/**
		 * True only when a record exists for the agent code stored in the general record;
		 * otherwise onCreate treats the agent as unset.
		 */
		private boolean CargaAgente(){
			boolean bResul=false; 
			try{
				oAgente=gestorAGE.leeAgente(oGeneral.getAge());
				if (oAgente!=null){bResul=true;}

			}catch(Exception e)
			{
				Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
				bResul=false;
			}
			
			return bResul;
		}
		/**
		 * Same as CargaAgente but for the seller code; a missing record makes onCreate fall back
		 * to "No asignado".
		 */
		private boolean CargaVendedor(){
			boolean bResul=false; 
			try{
				oVendedor=gestorAGE.leeAgente(oGeneral.getVen());
				if (oVendedor!=null){bResul=true;}

			}catch(Exception e)
			{
				Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
				bResul=false;
			}
			return bResul;
		}

		/**Cierra la base de datos y sale de la pantalla
		 */
		private void Salida(){
			// db may already be closed here, which is why onDestroy checks isOpen before closing
			// again.
			if (db!=null){db.close();}
			setResult(RESULT_OK);this.finish();
		}
	    //Otros métodos
		private int StringToInteger(String str){
			// Commas become dots before parsing, so "12" gives 12 but "1,5" becomes "1.5", which
			// parseInt rejects, giving 0; any text that is not a whole number also gives 0.
			try{ return Integer.parseInt(str.trim().replace(",", "."));}
			catch(NumberFormatException nfe){return 0;}
		}	
		/**
		 * Simple non-cancelable alert with a fixed title and one neutral button; unlike
		 * DialogoAviso it never blocks the caller.
		 */
		public void Aviso(String Mensaje) {
		      
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Teradroid (Ejemplo Software)");
	        builder.setMessage(Mensaje);
	        builder.setCancelable(false);
	        builder.setNeutralButton("Aceptar",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                        dialog.cancel();
	                        dialog.dismiss();
	                    }
	                });
	 
	        AlertDialog alert = builder.create();
	        alert.show();
 
		}	
		/**
		 * Shows the shared dialog layout with one Aceptar button, or with Yes/No when lbSiNo is
		 * true. With lbBloqueo it blocks: the handler's callback throws when it gets a message,
		 * and a button posts one, so the exception ends the nested Looper.loop and the catch lets
		 * this method return. lSalida makes Aceptar close the screen through Salida.
		 */
		public void DialogoAviso(String lcTitulo, String lcMsj1, String lcMsj2,boolean lbSiNo, final boolean lbBloqueo, final boolean lSalida){
			plYaDialog=true;
			if (lbSiNo || lbBloqueo)	{
				handler = new Handler(new Handler.Callback() {
					  public boolean handleMessage(Message arg0) {throw new RuntimeException();}
				});
			}

			customDialog = new Dialog(FrmAgentes.this,R.style.Theme_Dialog_Translucent);
			// quitamos el título por defecto
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.setCancelable(false);
			customDialog.setContentView(R.layout.dialogo_comun);
			// colocamos el texto en el título
			TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
			tvTitulo.setText(lcTitulo);
			// colocamos el texto del mensaje 1
			TextView tvMensaje = (TextView) customDialog.findViewById(R.id.tvMsj1);
			tvMensaje.setText(lcMsj1);
			// colocamos el texto del mensaje 2
			TextView tvMensaje2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
			tvMensaje2.setText(lcMsj2);
			//Distribución de los diferentes botones
			LinearLayout lySiNo=(LinearLayout) customDialog.findViewById(R.id.lyBtYN);
			LinearLayout lyAceptar=(LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
			
			tvMensaje.setText(lcMsj1);
			
			//Botones si y no		
			Button btOkNo = (Button) customDialog.findViewById(R.id.btNo);
			Button btOkSi = (Button) customDialog.findViewById(R.id.btSi);
			//Botón aceptar	
			Button btOkAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
			
			/**
			 * Cargamos los recursos para los botones
			 */
			btOkNo.setBackgroundResource(R.drawable.degradado_rojoboton);
			btOkSi.setBackgroundResource(R.drawable.degradado_rojoboton);
			btOkAceptar.setBackgroundResource(R.drawable.degradado_rojoboton);
			
			LinearLayout Fondo= (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
			Fondo.setBackgroundResource(R.drawable.degradado_rojo);
			//
			if (!lbSiNo)
			{//Muestro el de aceptar
				lySiNo.setVisibility(View.GONE);lyAceptar.setVisibility(View.VISIBLE);
			}
			else
			{//Muestro los de Si - No
				lySiNo.setVisibility(View.VISIBLE);lyAceptar.setVisibility(View.GONE);
			}
			
			btOkNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					plResul=false;plYaDialog=false;
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();
				}
			});
			
			btOkSi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					plResul=true;plYaDialog=false;
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();
				}
			});
			
			btOkAceptar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					plYaDialog=false;
					customDialog.dismiss();
					if (lbBloqueo){handler.sendMessage(handler.obtainMessage());}
					//Salimos
					if (lSalida){Salida();}
				}
			});

			// With lbBloqueo, Looper.loop keeps dispatching UI events on this thread so the dialog
			// stays usable. It only returns through the RuntimeException thrown by the handler
			// when a button sends its message.
			customDialog.show();
			
			//BLoqueo de la aplicación hasta que se confirme o anule la operación
	        if (lbBloqueo){try { Looper.loop(); } catch(RuntimeException re) { }}

		}//Fin DialogoAviso
}
