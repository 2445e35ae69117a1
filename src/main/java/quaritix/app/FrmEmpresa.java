/*
 * Lets the user pick the current company and branch (empresa/delegación) from the local Empresas
 * table and saves the choice to the "parametros" preferences. onCreate opens the database, builds
 * the managers on it, and loads the general record and the agent. It then reads the stored
 * company, branch and permission flag, and fills the spinner. The agent must be loaded before the
 * preferences are read, because the agent decides whether the spinner is editable. Saving goes
 * through a blocking yes/no dialog. Both saving and cancelling end in Salida, which closes the
 * database and returns RESULT_OK.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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

public class FrmEmpresa extends Activity{
	
	/**
	 * Opened once by AbrirBD and shared by the managers and the spinner query. Salida and
	 * onDestroy close it.
	 */
	private SQLiteDatabase db;
	GestorBD myBDAdapter;
	
	private  GestorGeneral gesGeneral;
	private General oGeneral;
	
	TextView tvEmp,tvDel;
	Spinner spEmp;
	Button btnCancelar,btnGrabar;
	
	private Agente oAgente;
	private GestorAgente gestorAGE;
	
	private String pcShEmpresa,pcShDelegacion;
	
	// Mensajes al usuario
    private Dialog customDialog = null;
    private android.os.Handler handler = null;
	/**
	 * plResul holds the answer of the last yes/no dialog. plYaDialog is true while a dialog is on
	 * screen. plCambiaEmpresa is only set true by leeParametros, from the agent's FUN field.
	 */
	boolean plResul,plYaDialog = false,
			plINI = true,plCambiaEmpresa = false;
 
	/**
	 * Reused first for each row built in CargaSpEMP and then for the selected row in Grabar.
	 */
	private Combo oCombo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_empresas);
	
		tvEmp= (TextView) findViewById(R.id.tvEmpresa);
		tvDel= (TextView) findViewById(R.id.tvDelegacion);
		spEmp= (Spinner) findViewById(R.id.spinner1);
		btnCancelar= (Button) findViewById(R.id.btnCancelar);
		btnGrabar= (Button) findViewById(R.id.btnGrabar);
		
	  	// Evento del btnCancelar 
		btnCancelar.setOnClickListener(new View.OnClickListener() {

	   	@Override
	   	public void onClick(View v){ 
	   		Salida();
		 }
	   });
		// Evento del btnGrabar 
		btnGrabar.setOnClickListener(new View.OnClickListener() {

	   	@Override
	   	public void onClick(View v){ 
	   		
	   		// With plEspere true, DialogoAviso returns only after Sí or No has set plResul. That
	   		// is why plResul can be read on the next line.
	   		DialogoAviso("Seleccion de Empresa", 
					"¿Confirma validar datos?", "",
					true,true,false);
	   		
	   		if(plResul){ 
	   			Grabar();
	   		}
		 }
	   });
		
		// The managers need the open db, and CargaAgente needs oGeneral, so these calls must keep
		// this order. If the database cannot be opened, the screen shows no rows.
		if(AbrirBD()){
			CargaGestores();
			CargaGenerales();
			CargaAgente();
			// Must follow CargaAgente, since the agent's FUN decides plCambiaEmpresa.
			leeParametros();
			// An unset preference is "", which StringToInteger turns into 0. Unless a 0/0 row
			// exists, the spinner then stays on its first row.
			CargaSpEMP(StringToInteger(pcShEmpresa), StringToInteger(pcShDelegacion));
			tvEmp.setText(pcShEmpresa);
			tvDel.setText(pcShDelegacion);
			// The spinner is locked unless the agent may change company, but the Grabar button
			// stays active either way.
			if (!plCambiaEmpresa) {
				spEmp.setEnabled(false);
			} else {
				spEmp.setEnabled(true);
				spEmp.requestFocus();
			}
		}
	}
	@Override
	protected void onDestroy() {
		if (db != null && db.isOpen()) {
			db.close();
		}
		if (myBDAdapter != null) {
			myBDAdapter.close();
		}
		super.onDestroy();
	}
   // Carga las empresas/delegaciones en el spinner
    private void CargaSpEMP(int piEmpresa, int piDele) {
  	   	
    	// piPosi counts rows as they are added to the list. liPosicion keeps the index of the row
    	// that matches the stored company and branch.
    	Cursor locCursor;
    	String pcTexto1,pcTexto2;
    	int piPosi,liPosicion;
    	try {
			ArrayList<Combo> consulta = new ArrayList<Combo>();
	        String candena = 
	        "SELECT Empresas.fiEmpEmpresa, Empresas.fiEmpDelegacion, Empresas.fcEmpNomFis "+
			"FROM Empresas "+
			"ORDER BY Empresas.fiEmpEmpresa, Empresas.fiEmpDelegacion";
	          
				locCursor = db.rawQuery(candena, null);
	        	piPosi=0;
	        	liPosicion = 0;
	        	
	        	if (locCursor.moveToFirst()) {

			        do {
						if ((piEmpresa == locCursor.getInt(0) && piDele == locCursor.getInt(1)) ){
							liPosicion = piPosi;
						}
						// The code text is padded to the fixed shape "EEE/DD": company 5 and
						// branch 2 give "005/02". Grabar relies on this layout when it cuts the
						// text back apart.
						pcTexto1 = String.format(Locale.getDefault(), "%03d",locCursor.getInt(0))+"/"+String.format(Locale.getDefault(), "%02d",locCursor.getInt(1));
						pcTexto2=locCursor.getString(2);
			           consulta.add( oCombo= new Combo(pcTexto1, pcTexto2));
			           piPosi++;
				     } while (locCursor.moveToNext());
	        	}
		        locCursor.close();

			ComboAdapter adaptador = new ComboAdapter(this, consulta);
		    spEmp.setAdapter(adaptador);
		    // When no row matched, liPosicion is still 0 and the first company is selected.
		    spEmp.setSelection(liPosicion);

		} catch (Exception e) {
        	// The error dialog has only Aceptar, does not wait, and its Aceptar sends the user to
        	// the home screen and finishes.
        	String pcTitulo="Identificación Agente";
			DialogoAviso(pcTitulo,
					"Error cargando agentes", e.getMessage(),false,false,true);
        }
    }
    
    private void CargaGestores () {
    	// Both managers work on the same db connection, so AbrirBD must succeed first.
    	this.gesGeneral=new GestorGeneral(this.db);
    	this.gestorAGE=new GestorAgente(this.db);
    }

    private boolean CargaGenerales() {
        try {
        	// Either failure returns false, but onCreate ignores the result.
        	this.oGeneral=this.gesGeneral.leeGeneral();
        } catch (Exception e) {
           Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
           return false;
        }
        if (this.oGeneral==null) {
           return false;
        } else {
           return true;
        }  
    }
    
    private boolean CargaAgente() {
        try {
        	// If oGeneral is null, getAge throws a NullPointerException, which is caught here,
        	// shown as a toast, and turned into false.
        	this.oAgente=this.gestorAGE.leeAgente(this.oGeneral.getAge());
        } catch (Exception e) {
           Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
           return false;
        }
        if (this.oAgente==null) {
           return false;
        } else {
           return true;
        }
    }
        
    private void Grabar() {
    	SharedPreferences prefs;
       	String pcEmpresa,pcDelega,pcTextoEmpresa;
    
       	// Nothing is saved when the spinner has no rows.
       	oCombo = (Combo) spEmp.getSelectedItem();
       	if (oCombo == null) {
       		return;
       	}
       	
      	pcTextoEmpresa = oCombo.getCod();
      	
       	// The code is cut by position, so "005/02" gives company "005" and branch "02".
       	pcEmpresa = pcTextoEmpresa.substring(0,3);
       	pcDelega = pcTextoEmpresa.substring(4,6);

       	// If the selection equals the stored values, the screen closes without writing anything.
       	if (pcShEmpresa.trim().equals(pcEmpresa) && pcShDelegacion.trim().equals(pcDelega)) {
       		Salida();
       	} else {
       		// Abrir preferencias
       		prefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);
       		// The values are parsed and padded again, so the stored strings keep the three-digit
       		// and two-digit form.
       		prefs.edit().putString("empresa", String.format(Locale.getDefault(), "%03d",Integer.parseInt(pcEmpresa))).
					    	 putString("delegacion", String.format(Locale.getDefault(), "%02d",Integer.parseInt(pcDelega))).commit();
       		
       		// After a company change, these stored filters and positions are removed, presumably
       		// so other screens do not reuse selections tied to the old company.
       		prefs.edit().remove("division").commit();
       		prefs.edit().remove("familiaArt").commit();
       		prefs.edit().remove("subfamiliaArt").commit();
       		prefs.edit().remove("Filtro").commit();
       		prefs.edit().remove("SubFiltro").commit();
       		prefs.edit().remove("posiArt").commit();
 
       		prefs.edit().remove("divCata").commit();
       		prefs.edit().remove("famCata").commit();
       		prefs.edit().remove("subfCata").commit();
       		prefs.edit().remove("posiCata").commit();
       		prefs.edit().remove("ventacata").commit();

       		Salida();
       	}
	}
    
    public boolean AbrirBD() {
        try {
        	this.myBDAdapter= new GestorBD(this);
            // A failure is shown as a toast, and onCreate then skips all loading.
            this.db = this.myBDAdapter.getWritableDatabase();
          return true;
        } catch (Exception e) {
          Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
          return false;
        }
    }
    
    public void leeParametros() {
    	SharedPreferences prefs;
    	int li;
    	
    	prefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);
    	
    	// Missing keys come back as "", which StringToInteger and the comparison in Grabar both
    	// handle.
    	this.pcShEmpresa = prefs.getString("empresa", "");
    	this.pcShDelegacion = prefs.getString("delegacion", "");
    	
    	// Index 6 is the seventh character of FUN. Only the value "1" there, after trimming,
    	// allows the company to be changed.
    	li=6;
    	// When oAgente is loaded, FUN must have at least 7 characters. Otherwise this line
    	// throws.
    	if(this.oAgente != null && this.oAgente.getFUN().substring(li, li+1).trim().equals("1")){
    		plCambiaEmpresa =true;
    	}
     } 
    private void Salida() {
       //Cerramos la base de datos
        if (db !=null) {
        	db.close();
        }
        // Salida returns RESULT_OK whether or not anything was saved.
        myBDAdapter.close();
        // Devolvemos el resultado
      
  	 	setResult(RESULT_OK);
        finish();
    }
    
    private int StringToInteger(String piNum) {
       int result;
       try {
          // Commas are turned into dots, and any text that is not a plain integer gives 0: "12"
          // gives 12, while "1,5" becomes "1.5" and gives 0.
          result = Integer.parseInt(piNum.trim().replace(",","."));
       } catch (NumberFormatException e) {
          return 0;
       }
       return result;         
    }
    
    public void Aviso(String pcTexto) {
        // A simple modal message with one Aceptar button, which the user must press to close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Acme)");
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
    /**
     * Shows the shared dialog layout. plYesNo chooses between the Sí/No row and the single Aceptar
     * row. plEspere blocks the caller until Sí or No is pressed. lSalida makes Aceptar leave to
     * the home screen and finish the activity.
     */
    public void DialogoAviso(String pcTitulo,String pcMsj1,String pcMsj2,
    					boolean plYesNo,boolean plEspere,final boolean lSalida) {
    	
    	TextView mensaje=null;
		Button btNo,btAce,btSi;
		plYaDialog = true;
		
	        if(plYesNo){
				// Every message this handler receives throws. Sí and No post one message, and the
				// exception is what ends the nested Looper.loop below.
				handler = new android.os.Handler(new android.os.Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						throw new RuntimeException();
					}
				});
			}
			
			customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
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
		    
		    // Sets the first message text a second time, with the same value as before.
		    mensaje = (TextView) customDialog.findViewById(R.id.tvMsj1);
		   	mensaje.setText(pcMsj1);
	
			btNo= (Button) customDialog.findViewById(R.id.btNo);
			btSi= (Button) customDialog.findViewById(R.id.btSi);
			btAce= (Button) customDialog.findViewById(R.id.btAceptar);

			btNo.setBackgroundResource(R.drawable.degradado_rojoboton);
			btSi.setBackgroundResource(R.drawable.degradado_rojoboton);
			btAce.setBackgroundResource(R.drawable.degradado_rojoboton);

			LinearLayout lyTitulo=(LinearLayout)customDialog.findViewById(R.id.linearLayout2);
			lyTitulo.setBackgroundResource(R.drawable.degradado_rojo);
			
			// Only one button row is visible. A dialog that waits must therefore use plYesNo, or
			// no button would post the message that ends the loop.
			if (!plYesNo) {
				lyBtYN.setVisibility(View.GONE);
				lyBtAcep.setVisibility(View.VISIBLE);
			} else {
				lyBtYN.setVisibility(View.VISIBLE);
				lyBtAcep.setVisibility(View.GONE);
			}
			btNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					plResul=false;
	   				plYaDialog = false;
	   				//cerramos el Dialog
	   				handler.sendMessage(handler.obtainMessage());
	   				customDialog.dismiss();				
		 		}
		   	});
		   	
			btSi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					plResul = true;
					plYaDialog = false;
					//cerramos el Dialog
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();
				}
		   });
				
			btAce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					plYaDialog = false;
					//cerramos el Dialog
					customDialog.dismiss();
					
					// Used on the error path, so that a failed load sends the user to the home
					// screen instead of staying on this screen.
					if (lSalida) {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
				}
			});							
			customDialog.show();
	
			// Esperamos la respuesta hasta que el handler interrumpa el bucle
			if(plEspere){
				try{
					Looper.loop();
				}
				catch(RuntimeException e2)
				{}
			}
    }
}
