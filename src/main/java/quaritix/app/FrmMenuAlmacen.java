/*
 * Builds the truck warehouse menu: five options whose labels, icons and enabled states come from
 * the General record and the logged-in Agente record, both read from the local SQLite database.
 * onCreate must call AbrirBD, then CargaGestores, CargaGenerales and CargaAgente in that order,
 * because each step uses what the previous one loaded. TESTOpciones and CargaAdapter then build
 * the list. A tapped item is matched by its label to a lanzar method. Each lanzar method first
 * checks with DatosEnviar for rows still to be sent, and if there are any it shows a notice
 * instead of opening the next screen. DialogoAviso blocks by running a nested message loop until
 * the user answers.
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

import quaritix.adapters.menuconfigAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.General;

public class FrmMenuAlmacen extends Activity  {
	
	ListView list;
	TextView tvTitu;
	Button btCancelar;
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private General oGeneral;
	private Agente oAgente;
	public static final int REQUEST_CODE = 100;
	private int piAge;
    private String pcTipoTRZ;
    
    private Dialog customDialog = null;
    private Handler handler = null;
    /**
     * plResul holds the last yes/no answer of DialogoAviso; plYaDialog is true while a dialog is
     * showing.
     */
    boolean plResul,plYaDialog  = false;
    boolean plINI = true;
    /**
     * Set from the same character of the General "plus" string, so at most one of plINVCEN and
     * plSOLORECA is true.
     */
    boolean plINVCEN = false;
    boolean plSOLORECA = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_menualmacen);
        
		list = (ListView)findViewById(R.id.listView1);	
		tvTitu = (TextView)findViewById(R.id.tvTitu);	
        btCancelar = (Button) findViewById(R.id.btnSalir);
		btCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Salida();
			}
	    });
        
	
	try{
		
		if (AbrirBD()) {
			
			CargaGestores();
			
			// If getPlus is shorter than 10 characters or getFun shorter than 13, substring
			// throws, and the outer catch shows "Error cargando menu".
			if (CargaGenerales()) {
				  piAge = oGeneral.getAge();
				  String  lcVariable = oGeneral.getPlus();
				
				  // Almacen central no se puede cargar mercancía solo inventario
				  if (lcVariable.substring(9,10).trim().equals("1")){
					plINVCEN = true; 
					tvTitu.setText("Almacen Central"); 
				  }else{
					plINVCEN = false;
				  }
				  // Solo particular recogida recargas
				  if (lcVariable.substring(9,10).trim().equals("2")){
						plSOLORECA = true; 
						tvTitu.setText("Recargas Emisores"); 
					  }else{
						plSOLORECA = false;
					  }
				  
				  pcTipoTRZ = oGeneral.getFun().substring(12, 13);
					
					// With agent code 0 no adapter is set, so the list stays empty and only the
					// exit button works.
					if (piAge != 0) {
						
						if ( CargaAgente()){
							
							OcultaTeclado();
							
							Integer[] estado = TESTOpciones();
							
							menuconfigAdapter adaptador = CargaAdapter (estado);
							list.setAdapter(adaptador);        

							list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
									// Matching is by label text, not index, because CargaAdapter
									// may rename entries 0 and 3; both spellings are therefore
									// listed.
									String elItem = opcion[position];

									if (elItem.trim().equals("Recarga") || elItem.trim().equals("Recargas emisores")) {	
										lanzarRecarga();
									}

									if (elItem.trim().equals("Precarga")) {	
										lanzarPrecarga();
									}

									if (elItem.trim().equals("Regularización")) {	
										lanzarRegula();
									}
									
									if (elItem.trim().equals("Entrada de Inventario") ||  elItem.trim().equals("Inventario almacén central") ) {
										lanzarEntrada();
									}									

									if (elItem.trim().equals("Listados de Inventario")) {
										lanzarInventario();
									}
								}
							});
						}
						
					}
				
			}else{
				DialogoAviso("Almacén Camión", "Error leyendo generales", "", false, true, true);
			}		
		
			
		}else{
			DialogoAviso("Almacén Camión", "Parada servicio", "", false, true, true);
		}
		
	}catch(Exception e) {
		DialogoAviso("Almacén Camión", "Error cargando menu", e.getMessage(), false, true, true);
	}

}
	/**
	 * These parallel arrays are indexed together (0 Recarga to 4 Listados) and must stay in the
	 * same order as the states built by TESTOpciones.
	 */
	String[] opcion = { 
			
			"Recarga", 
			"Precarga", 
			"Regularización",
			"Entrada de Inventario", 
			"Listados de Inventario" 
			};

	String[] des2 = { " ", " ", " ", " ", " " };

	String[] des1 = { 
			
			"Carga/descarga mercancía diaria", 
			"Carga/descarga a preparar en almacén", 
			"Regulariza mercancía camión",
			"Recoger stock total del camión", 
			"Informes stock camión" 
			};

	Integer[] imageIdA = { 

			R.drawable.recarga, 
			R.drawable.precarga, 
			R.drawable.cuadre,
			R.drawable.contar,
			R.drawable.inventarios 
			};

	Integer[] imageIdD = { 
			
			R.drawable.recarga_inac, 
			R.drawable.precarga_inac, 
			R.drawable.cuadre_inac,
			R.drawable.contar_inac,
			R.drawable.inventarios_inac 
			};

	/**
	 * Relabels entries in the shared instance arrays in place, so later calls keep the renamed
	 * texts; the values are fixed, so repeating the call gives the same result. For example, with
	 * plINVCEN, entry 3 becomes "Inventario almacén central" with its own icons.
	 */
	private menuconfigAdapter CargaAdapter(Integer[] estados) {

		// activa inventario central
		if(plINVCEN) { 
			opcion[3] = "Inventario almacén central";
			des1[3]  = "Recoger stock almacen central";
		    imageIdA[3] = R.drawable.invenalmacentral;
		    imageIdD[3] = R.drawable.invenalmacentralinac;			
		} 
		
		// activa recoger solo las recargas de los emisores
		if(plSOLORECA) { 
			opcion[0]   = "Recargas emisores";
			des1[0]  = "Recoger recargas de los distintos emisores";
		    imageIdA[0] = R.drawable.recarga_central;
		    imageIdD[0] = R.drawable.recarga_inac;			
		} 
		
		return new menuconfigAdapter(this, opcion, des1,des2, imageIdA, imageIdD, estados);
	}

	public void OcultaTeclado() {
		
		// The window is set to keep the keyboard hidden, and any keyboard already open for the
		// focused view is closed.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);        	
		
		// Check if no view has focus:
	    final InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    View view = this.getCurrentFocus();

	    if (view != null) {
	        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
	}

	/**
	 * requestCode and resultCode are ignored; the states are recomputed from the flags and the
	 * agent record already in memory, without reading the database again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		OcultaTeclado();
		menuconfigAdapter adaptador = null;
		Integer[] estado = TESTOpciones();
		adaptador = CargaAdapter(estado);
		list.setAdapter(adaptador);
		
	}
	
	@Override
	protected void onDestroy() {
		if (db != null && db.isOpen()) {
			db.close();
		}
		super.onDestroy();
	}

	private void lanzarRecarga() {
		
		if (DatosEnviar(6)) {
			DialogoAviso("Recargas", "Entrada de inventario iniciada", "", false, true, true);
		} else {
			
			// In the recharge-only mode the character at index 47 of getVarios chooses between the
			// two recharge screens; otherwise the standard recharge screen opens.
			if (plSOLORECA) {

				String  lcVariable = oGeneral.getVarios();
				
				  if (lcVariable.substring(47,48).trim().equals("1")) {
					Intent intent = new Intent(FrmMenuAlmacen.this, FrmIniMAXReca.class);	 
					startActivityForResult(intent, REQUEST_CODE);
				  }else{
					Intent intent = new Intent(FrmMenuAlmacen.this, FrmIniPlusReca.class);	 
					startActivityForResult(intent, REQUEST_CODE);  
				  }

			} else {
			
				Intent intent = new Intent(FrmMenuAlmacen.this, FrmIniRecarga.class);
				startActivityForResult(intent, REQUEST_CODE);
	
			}
		}

	}

	private void lanzarPrecarga() {

		if (DatosEnviar(6)) {
			DialogoAviso("Precargas", "Entrada de inventario iniciada", "", false, true, true);
		} else {
			// Opened with startActivity, not for a result, so returning from it does not rebuild
			// the menu in onActivityResult.
			Intent intent = new Intent(FrmMenuAlmacen.this, FrmVPPrecarga.class);
			intent.putExtra("DeciCan", oGeneral.getDeciCan());
			intent.putExtra("DeciPre", oGeneral.getDeciPre());
			intent.putExtra("DeciDto", oGeneral.getDeciDto());
			intent.putExtra("DeciPv", oGeneral.getDeciPV());
			startActivity(intent);
		}

	}
	
	// Regulariza stock del vendedor  
	private void lanzarRegula() {

		if (DatosEnviar(6)) {
			DialogoAviso("Regularización", "Entrada de inventario iniciada", "", false, true, true);
		} else {
						  Intent intent = new Intent(FrmMenuAlmacen.this, FrmVPRegula.class);
						  intent.putExtra("TipoTRZ", pcTipoTRZ);
						  intent.putExtra("DeciCan", oGeneral.getDeciCan());
						  startActivity(intent);
		}

	}

	// Lanza entrada inventario
	private void lanzarEntrada() {

		// Testeo si es inventario central
		boolean lInvFab = false;
		// A value of "1" in the client selection field marks the count as a factory inventory and
		// is passed on as lInvFab.
		if (oGeneral.getSelCli().trim().equals("1")) {
			lInvFab = true;
		}

		// The || stops at the first code that reports rows, checking in turn orders, collections,
		// audit and transfers.
		if (DatosEnviar(1) || DatosEnviar(2) || DatosEnviar(3) || DatosEnviar(4) ) {
			DialogoAviso("Entrada de inventario", "Descargar antes datos al PC", "", false, true, true);
		} else {
			    Intent intent = new Intent(FrmMenuAlmacen.this, FrmVPInvEnt.class);
			    intent.putExtra("DOS", "0" );
				intent.putExtra("DeciCan", oGeneral.getDeciCan());
				intent.putExtra("DeciPre", oGeneral.getDeciPre());
				intent.putExtra("DeciDto", oGeneral.getDeciDto());
				intent.putExtra("DeciPv", oGeneral.getDeciPV());
				intent.putExtra("TipoTRZ", pcTipoTRZ);
				intent.putExtra("lInvFab", lInvFab);
			    startActivityForResult(intent, REQUEST_CODE);
		}

	}
	
	// Muestra los listados de inventario
		private void lanzarInventario() {

			try {
				 Intent intent = new Intent(FrmMenuAlmacen.this, FrmInven.class);
				 startActivityForResult(intent, REQUEST_CODE);
			}catch(Exception e) {
				Toast toast = Toast.makeText(getApplicationContext(), ""+e, Toast.LENGTH_SHORT);
			    toast.show();
			}		

		}
	
    /**
     * Starts with all five options active and then narrows them. For example, in the normal mode
     * with REC starting "1" and VAR having "0" at index 28, the result is {1,1,1,1,0}. The agent
     * strings must be long enough for these substrings.
     */
    public Integer[] TESTOpciones(){
		
		final int ACTIVA = 1;
		final int INACTIVA = 0;
	      
	        // Recarga,Precarga,Regula,Entrada,Listados
	        Integer[] estado = {ACTIVA,ACTIVA,ACTIVA,ACTIVA,ACTIVA}; 
		
	        // Inventario central
	        if(plINVCEN) { 
				//Recarga,Precarga,Regula,Entrada,Listados
				estado[0] = INACTIVA;
				estado[1] = INACTIVA;
				estado[2] = INACTIVA;
				estado[3] = ACTIVA;
				estado[4] = INACTIVA;
	        }  else {
	        	
	        	// Solo carga Recargas emisores
	        	if(plSOLORECA) {
	        		//Recarga,Precarga,Regula,Entrada,Listados
	        		estado[0] = ACTIVA;
					estado[1] = INACTIVA;
					estado[2] = INACTIVA;
					estado[3] = INACTIVA;
					estado[4] = INACTIVA;
	        	}else {
				
				// Testea si tiene autorizado recargas
				String lcVariable = oAgente.getREC();
				if (lcVariable.substring(0,1).trim().equals("1"))  {
					estado[0] = ACTIVA;
				} else {
					estado[0] = INACTIVA;
				}
				
				estado[1] = ACTIVA;  
				estado[2] = ACTIVA;
				estado[3] = ACTIVA;
				
				String  lcTRABAJO = oAgente.getVAR();
				// Testea si tiene autorizado en Inventario carga almacen
				if (lcTRABAJO.substring(28,29).trim().equals("1")){
				    estado[4] = ACTIVA;
				}else{
					estado[4] = INACTIVA;
				  }
	           }  
	        }
	        
	    // Devuelve valor
	    return estado;	 
	}
	
	/**
	 * Closes the database before finishing. onDestroy closes it again only if it is still open.
	 */
	private void Salida() {
		
		if (db != null) {
			db.close();
		}
		
		finish();
		setResult(Activity.RESULT_OK); 
		finish();
	}

	/**
	 * If either constructor throws, only a toast is shown and the manager stays null.
	 * CargaGenerales then fails inside its own try and returns false.
	 */
	private void CargaGestores() {

		try {
			
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
		
		}catch(Exception e) {
			Toast toast = Toast.makeText(getApplicationContext(), ""+e, Toast.LENGTH_SHORT);
		    toast.show();
		}	
     }	

	/**
	 * Any failure opening the database shows its message and returns false, which onCreate turns
	 * into the "Parada servicio" notice.
	 */
	public boolean AbrirBD() {

		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Toast toast = Toast.makeText(FrmMenuAlmacen.this,e.getMessage(), Toast.LENGTH_LONG);
			toast.show();
			return false;
		}

	}	
	
	private boolean CargaGenerales() {

		try {
			oGeneral = gestorGEN.leeGeneral();
		} catch (Exception e) {
			Toast toast = Toast.makeText(FrmMenuAlmacen.this,e.getMessage(), Toast.LENGTH_LONG);
			toast.show();
			return false;
		}

		return true;
	}
	
	/**
	 * Returns false both on an exception and when no agent exists for the General agent code;
	 * onCreate then leaves the list without an adapter.
	 */
	private boolean CargaAgente() {

		try {
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
		} catch (Exception e) {
			Toast toast = Toast.makeText(FrmMenuAlmacen.this,e.getMessage(), Toast.LENGTH_LONG);
			toast.show();
			return false;
		}

		if (oAgente == null) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * lYnNO chooses the Sí/No row over the single Aceptar button. lEspera makes the call block
	 * until a button is pressed, and lSalida closes the screen after Aceptar. Every call in this
	 * class passes false, true, true, so each notice is accept-only, waits for the user, then
	 * exits.
	 */
	public void DialogoAviso(String cTitu,String cMsj1,String cMsj2,boolean lYnNO,boolean lEspera,boolean lSalida) {
		
		plYaDialog = true;
		
		if (lYnNO || lEspera) {
		  // The callback throws on purpose. Posting a message from a button makes the nested
		  // Looper.loop below stop by exception.
		  handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message arg0) {

				throw new RuntimeException();
			}
		  });
		}

		customDialog = new Dialog(FrmMenuAlmacen.this, R.style.Theme_Dialog_Translucent); 
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	
	    customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
 
		TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitulo.setText(cTitu);

		TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMsj1.setText(cMsj1);

		TextView tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMsj2.setText(cMsj2);

		LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

		tvMsj1.setText(cMsj1);

		Button btNo = (Button) customDialog.findViewById(R.id.btNo);
		Button btSi = (Button) customDialog.findViewById(R.id.btSi);
		Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);

		if (!lYnNO) {
			lyBtYN.setVisibility(View.GONE);
			lyBtAcep.setVisibility(View.VISIBLE);
		} else {
			lyBtYN.setVisibility(View.VISIBLE);
			lyBtAcep.setVisibility(View.GONE);
		}

		btNo.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				plResul = false;
				plYaDialog = false;
				// The handler exists whenever lYnNO was true, which is the only case in
				// which these buttons are visible.
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});

		btSi.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				plResul = true;
				plYaDialog = false;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
				
			}
		});

		btAceptar.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				plYaDialog = false;
				customDialog.dismiss();
				// The message is only queued here, so Salida runs first. The nested loop ends when
				// the queued message is handled.
				if (lEspera) {
					handler.sendMessage(handler.obtainMessage());
				}
				if (lSalida) {
					Salida();
				}
			}
		});

		customDialog.show();

		// Runs the main thread's message loop again inside this call, so touches and drawing keep
		// working while the method waits. The exception from the handler is caught to return
		// control to the caller.
		if (lEspera) {
			try {
				Looper.loop();
			} catch (RuntimeException e) {

			}
		}
	}
	
	/**
	 * Codes 1 to 4 and 6 each check one table; any other code returns false. A row count of -1
	 * from a failed query also counts as no pending data.
	 */
	private boolean DatosEnviar(int piEnviar) {

		// Devuelve true si existen datos sin enviar
		boolean plDatos = false;

		if (piEnviar == 1) {
			if (ExecuteScalar("SELECT fcPedido FROM PedidosCab WHERE fcPedido <> ''") > 0) {
				plDatos = true;
			}
		}

		if (piEnviar == 2) {
			if (ExecuteScalar("SELECT fiCob_Ind FROM Cobros") > 0) {
				plDatos = true;
			}
		}

		if (piEnviar == 3) {
			String lcWhere = "SELECT * FROM Auditoria WHERE Auditoria.fiAudCodigo <> 993 AND " +
					"Auditoria.fiAudCodigo <> 994";
			if (ExecuteScalar(lcWhere) > 0) {
				plDatos = true;
			}
		}

		if (piEnviar == 4) {
			if (ExecuteScalar("SELECT * FROM TrasCab") > 0) {
				plDatos = true;
			}
		}

		if (piEnviar == 6) {
			if (ExecuteScalar("SELECT * FROM Inventa") > 0) {
				plDatos = true;
			}
		}
		return plDatos;
	}
/**
 * The result is the number of rows the query returns, counted by walking the cursor, not a value
 * read from the first column. For example, three Inventa rows give 3. An exception while iterating
 * gives -1, and an exception from rawQuery itself reaches the caller.
 */
public int ExecuteScalar(String consulta) {

		// Retorna el total de filas de una consulta en SQlite
		int liTotal = 0;

		Cursor cur = db.rawQuery(consulta, null);
		try {
			if (cur.moveToFirst()) {
				do {
					liTotal++;
				} while (cur.moveToNext());
			}
			cur.close();
		} catch (Exception e) {
			cur.close();
			liTotal = -1;
		}
		return liTotal;
	}

}
