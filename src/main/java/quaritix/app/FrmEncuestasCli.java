/*
 * Lists the surveys (encuestas) still pending for one client, DE and route. These come from the
 * intent and select rows of EncuestasResp whose fiEncRActualizada is 0. onCreate opens the
 * database, loads the general record, the agent and the client through LoadFrm, and then fills the
 * list. Tapping a survey opens FrmEncuesta for a result. Each return reloads the list and closes
 * this screen when no survey is left. The yes/no dialog blocks in a nested Looper loop until the
 * user answers.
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
import java.util.Locale;

import quaritix.adapters.EncuestasListaAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.EncuestasLista;
import quaritix.beans.General;
import quaritix.uti.PendCobroDialog;

public class FrmEncuestasCli extends Activity {

	// Conexion con la BB.DD.	
	private SQLiteDatabase db;
	private GestorAgente gestorAGE;
	private GestorCliente gestorCLI;
	
	private GestorBD myBDAdapter;
	// Gestores para la gestion de los datos
	private GestorGeneral gestorGEN;

	// Controles de la ventana
	private Activity Actividad;
	private LinearLayout lyCliente;
	private TextView txtCod,txtDE,txtNomF,txtNomC;
	private ListView lvLineas;
	/**
	 * Number of rows found by the last Llenalist. onActivityResult uses it to decide whether to
	 * close the screen.
	 */
	private int piNumEncuestas = 0;
	/**
	 * The same list instance is cleared and refilled on every reload.
	 */
	private final ArrayList<EncuestasLista> lista_encuestas = new ArrayList<EncuestasLista>();
	private Button btnCancelar;
	/**
	 * pcMensaERR holds the reason LoadFrm failed, which onCreate shows as the dialog title.
	 */
	private String pcCodCli,pcNomF,pcNomC,pcMensaERR,pcShLicencia;
	/**
	 * piRutaMov is the route from the intent. It filters the query and is passed on to
	 * FrmEncuesta.
	 */
	private int piDE,piRutaMov;

	private General oGeneral;
	private quaritix.beans.Agente oAgente;
	private Cliente oCliente;
	private EncuestasLista oEncuestasLista;
	
	private EncuestasListaAdapter adapter;
	private Cursor crTmp;
	
	private Dialog customDialog = null;
	private android.os.Handler handler = null;
	/**
	 * Answer of the last blocking yes/no dialog, read right after DialogoAviso returns.
	 */
	private boolean plResul;
	boolean plPteCobro = false,plEncuestas =false,plCaducados = false,plObjetivos = false;
	public PendCobroDialog.myOnClickListener myListener;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	     super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_encuestas);
	    setTitle("Encuestas");
	    
		// Kept so the anonymous item listener can use the activity as the Intent context.
		this.Actividad=this;
		//Recuperar la información pasada en el intent
		Bundle bundle = this.getIntent().getExtras();
		// getExtras returns null for an intent without extras, so this screen needs every one of
		// these keys from its caller.
		this.pcCodCli=bundle.getString("Cliente");
		this.piDE=bundle.getInt("DE");
		this.pcNomF=bundle.getString("NomF");
		this.pcNomC=bundle.getString("NomC");
		this.piRutaMov=bundle.getInt("Ruta");
	
		// Controles de la ventana
		this.lyCliente= (LinearLayout) findViewById(R.id.lyCliente);
		this.lvLineas=(ListView)findViewById(R.id.lvlineas);
		this.txtCod=(TextView)findViewById(R.id.textView1);
		this.txtDE=(TextView)findViewById(R.id.textView4);
		this.txtNomF=(TextView)findViewById(R.id.textView5);
		this.txtNomC=(TextView)findViewById(R.id.textView6);
		this.btnCancelar=(Button)findViewById(R.id.btnCancelar);
		
		OcultaTeclado();
		
		// Botones de la ventana
		
		// Evento del BtnCancelar
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Salida();
			}
		});
		
		if (!this.LoadFrm()) {
			// The dialog blocks until answered. Sí closes the screen, while No leaves it open with
			// an empty list.
			this.DialogoAviso(pcMensaERR, "", "Abandonamos ventana de encuestas",true);
			if(plResul)Salida();
		} else {
			try {
				// A failure here only stores a message; LoadFrm has already returned true.
				Llenalist();
			} catch (Exception e) {
				this.pcMensaERR="Error al cargar vista de encuestas";
			}
		}		
		
		// Al pulsar una encuesta se abre para responderla
		 lvLineas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        	
				public void onItemClick(AdapterView<?> l, View v, int position, long id)
				{	 
	   				oEncuestasLista = (EncuestasLista) l.getItemAtPosition(position);

					// Abrimos la encuesta para agregar
					Intent i=new Intent(Actividad,FrmEncuesta.class);
		 			Bundle params = new Bundle();
		 			
		 			// The chosen survey's code and name, the route, and the client data are passed
		 			// on, so FrmEncuesta receives the same keys this screen read.
		 			params.putInt("Encuesta", oEncuestasLista.getFiEncRCodigo());
		 			params.putString("Nombre", oEncuestasLista.getFcEncRNombre());
		 			params.putInt("Ruta", piRutaMov);
		 			params.putString("Cliente", pcCodCli);
		 			params.putInt("DE", piDE);
		 			params.putString("NomF", pcNomF);
		 			params.putString("NomC", pcNomC);
		 			
		 			i.putExtras(params);
		 			// Request code 1. onActivityResult reloads the list whatever code or result
		 			// comes back.
		 			startActivityForResult(i,1);
		        }
		 });
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		
		// Re-running the query drops rows whose fiEncRActualizada is no longer 0. An empty result
		// (piNumEncuestas 0) then closes the screen.
		Llenalist();
		// Se cierra la pantalla si no quedan encuestas
		if (this.piNumEncuestas == 0) Salida();
	}
	
	private boolean LoadFrm() {
		// Returns true only when the database, the general record and the agent all load. A
		// missing client only hides the client panel.
		this.pcMensaERR = "";
		if (!this.AbrirBD()) {
			this.pcMensaERR = "No existe BD";
		}else{ 
				this.leeParametros();
				this.CargaGestores();

				if (!this.CargaGenerales()) {
					this.pcMensaERR = "ERROR en tabla GENERALES";
				}else if (!this.CargaAgente()) {
							this.pcMensaERR = "Agente " + this.oGeneral.getAge() + " no encontrado.";
						} else {
							if (!this.CargaCliente()) { 
								this.lyCliente.setVisibility(View.GONE);
							}else{
								try {
				
									// The client's names from the database replace the ones passed
									// in the intent and are then copied into every list row.
									this.pcNomF=this.oCliente.getNomFis();
									this.pcNomC=this.oCliente.getNomCom();
									this.txtCod.setText(this.pcCodCli.trim());
									// DE is shown padded to three digits: 7 becomes "007".
									this.txtDE.setText(String.format(Locale.getDefault(), "%03d",this.piDE));
									this.txtNomF.setText(this.pcNomF);
									this.txtNomC.setText(this.pcNomC);
								} catch (Exception e) {
									this.pcMensaERR = "Error al cargar el cliente";
									return false;
								}
								
							}
							return true;
						}
		}
		return false;
	}
	
	private boolean CargaCliente() {
		try {
			// DE is passed as a plain decimal string, 7 as "7", with no padding.
			this.oCliente = this.gestorCLI.leeCliente(this.pcCodCli, String.format(Locale.getDefault(), "%d", this.piDE));
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		if (this.oCliente == null) {
			return false;
		} else {
			return true;
		}
	}

	// Carga las encuestas pendientes del cliente
    private void Llenalist() {
		lista_encuestas.clear();
		
		// DISTINCT gives one row per survey, route, client and DE combination. The client is a
		// bound parameter, while DE and route are ints written straight into the text.
		String sql = "SELECT DISTINCT ER.fiEncRCodigo, ER.fcEncRNombre, ER.fiEncRRuta, ER.fcEncRCliente, ER.fiEncRDE "+   
		"FROM EncuestasResp ER WHERE ER.fcEncRCliente = ? AND ER.fiEncRDE = "+String.format(Locale.getDefault(), "%d", this.piDE)+" AND "+ 
		"ER.fiEncRRuta = "+this.piRutaMov+" AND ER.fiEncRActualizada = 0 "+ 
		" ORDER BY ER.fiEncRCodigo, ER.fcEncRNombre, ER.fiEncRRuta, ER.fcEncRCliente, ER.fiEncRDE ";
		crTmp = db.rawQuery(sql, new String[]{String.valueOf(this.pcCodCli)});
		// Reset before counting, so an empty result leaves 0 and onActivityResult closes the
		// screen.
		this.piNumEncuestas = 0;
		// Recorremos las encuestas del cliente
		if (crTmp.moveToFirst()) {
	        do {
	        	this.piNumEncuestas++;
	        	int li = crTmp.getInt(0);
	        	String lsDevo = crTmp.getString(1);
	        	int liDevo = crTmp.getInt(2);
	        	String lsDevo_1 = crTmp.getString(3);
	        	int liDevo_1 = crTmp.getInt(4);

	        	this.oEncuestasLista = new EncuestasLista(li,lsDevo,liDevo,lsDevo_1,liDevo_1,this.pcNomF,this.pcNomC);
	            /* Añadimos la encuesta a la lista */
	        	lista_encuestas.add(this.oEncuestasLista);	 
	        	
	        } while(crTmp.moveToNext()); 
		}
		crTmp.close();
		// Llenamos la lista
		adapter = new EncuestasListaAdapter(this, lista_encuestas);
		lvLineas.setAdapter(adapter);
    	
	}
	// Carga de gestores y generales
	private void CargaGestores() {
		this.gestorGEN = new GestorGeneral(this.db);
		this.gestorAGE = new GestorAgente(this.db);
		this.gestorCLI = new GestorCliente(this.db);
	}

	private boolean CargaGenerales() {
		boolean plOk = false;
		try {
			// Unlike the toast version in FrmEmpresa, errors here are swallowed and only show up
			// as false.
			this.oGeneral = this.gestorGEN.leeGeneral();
			if (this.oGeneral != null) {
				plOk = true;
			}
		} catch (Exception e) {

		}
		return plOk;
	}

	private boolean CargaAgente() {
		boolean plOk = false;

		try {
			// LoadFrm calls this only after CargaGenerales succeeded, so oGeneral is set here.
			this.oAgente = this.gestorAGE.leeAgente(this.oGeneral.getAge());
			if (this.oAgente != null) {
				plOk = true;
			}
		} catch (Exception e) {

		}
		return plOk;
	}

	public boolean AbrirBD() {
		try {
			this.myBDAdapter = new GestorBD(this);
			this.db = this.myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	public void leeParametros() {
		SharedPreferences prefs;

		prefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		// Licencia
		this.pcShLicencia = prefs.getString("licencia", "");
	}

	private void Salida() {
		// Cerramos la base de datos
		if (db != null) {
			db.close();
		}
		finish();

	}

	private void OcultaTeclado() {
		// Ocultar el teclado
		FrmEncuestasCli.this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = FrmEncuestasCli.this.getCurrentFocus();
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	// Implementacion y gestion del dialog comun para preguntar y avisar al usuario
	public void DialogoAviso(String pcTitulo,String pcMsj1,String pcMsj2,boolean plYesNo) {
    	
    	// Always shows the Sí/No row. It blocks only when plYesNo is true, and only then does it
    	// create the handler that the buttons post to.
    	TextView mensaje=null;
		Button btNo,btSi;
		
	        if(plYesNo){
				handler = new android.os.Handler(new android.os.Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						throw new RuntimeException();
					}
				});
			}
			
			customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		    //deshabilitamos el título por defecto
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    //obligamos al usuario a pulsar los botones para cerrarlo
			customDialog.setCancelable(false);
			//establecemos el contenido de nuestro dialog
			customDialog.setContentView(R.layout.dialogo_comun);
	
			TextView titulo= (TextView) customDialog.findViewById(R.id.tvTitulo);
		    titulo.setText(pcTitulo);
		    
		    mensaje = (TextView) customDialog.findViewById(R.id.tvMsj1);
		    mensaje.setText(pcMsj1);
		    mensaje = (TextView) customDialog.findViewById(R.id.tvMsj2);
		    mensaje.setText(pcMsj2);
		    
		    final LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN),
		    				   lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		    
		    mensaje = (TextView) customDialog.findViewById(R.id.tvMsj1);
		   	mensaje.setText(pcMsj1);
	
			lyBtYN.setVisibility(View.VISIBLE);
			lyBtAcep.setVisibility(View.GONE);

			btNo= (Button) customDialog.findViewById(R.id.btNo);
			btSi= (Button) customDialog.findViewById(R.id.btSi);

			btNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					plResul=false;
	   				//cerramos el Dialog
	   				handler.sendMessage(handler.obtainMessage());
	   				customDialog.dismiss();				
		 		}
		   	});
		   	
			btSi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					plResul = true;
					//cerramos el Dialog
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();
				}
		   });
				
			customDialog.show();
	
			// Esperamos la respuesta hasta que el handler interrumpa el bucle
			if(plYesNo){
				try{
					Looper.loop();
				}
				catch(RuntimeException e2)
				{}
			}
    }
	
    public void Aviso(String pcTexto) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The stored licence text goes into the title, and is empty when no licence was saved.
        builder.setTitle("Teradroid (Acme-"+this.pcShLicencia+")");
        builder.setMessage(pcTexto);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
            	   dialog.cancel();
            	   dialog.dismiss();
               }
        });       
        
		AlertDialog alert = builder.create(); 
        alert.show();  
    }
	// Ejecutamos una consulta SQL contra los datos de BD
	public int ExecuteScalar(String pcSQL) {

		// Returns the number of rows the query yields, not the value of a column: a query with 3
		// rows gives 3 and an empty one gives 0. It gives -1 if reading the cursor fails. Errors
		// from rawQuery itself happen before the try and are not caught.
		Cursor locCursor = db.rawQuery(pcSQL, null);
		int pilntResp = 0;

		try {
			if (locCursor.moveToFirst()) {
				do {
					pilntResp += 1;
				} while (locCursor.moveToNext());
			}
			locCursor.close();
			return pilntResp;

		} catch (Exception e) {
			locCursor.close();
			return (-1);
		}
	}	
	    	
	@Override
	protected void onDestroy() {
		// Guards against closing again after Salida has already closed the connection.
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
