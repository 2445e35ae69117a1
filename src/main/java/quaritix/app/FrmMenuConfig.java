/*
 * Builds a configuration menu of six options whose enabled state depends on saved preferences,
 * whether the database file exists and how many companies it holds. TESTOpciones reads the
 * preferences into fields first, then ExisteBD and HayEmpresas use them to compute one state per
 * option, and CargaAdapter hands those states to the list adapter. Tapping an option starts a
 * child screen with REQUEST_CODE. When it returns, onActivityResult either closes this menu with a
 * result code or rebuilds the adapter so the enabled states reflect any changes.
 */
package quaritix.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;

import quaritix.adapters.menuconfigAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

public class FrmMenuConfig extends Activity {

	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	
	ListView list;
	Button btCancelar;
	public static final int REQUEST_CODE = 100;
	
	
	/**
	 * opcion, des1, des2, imageIdA and imageIdD are parallel arrays indexed by list position, as
	 * are the estados indexes in TESTOpciones, so reordering one means reordering all of them.
	 */
	String[] opcion = {"Identificación", "Borrado", "Parámetros", "Agente","Utilitarios","Empresa"};
	String[] des1 = {"Obligatorio por primera vez", "Borrar base de datos / identificación", "Gestión y consulta de parámetros", "Cambio Agente,Vendedor y Centro", "Copia de seguridad, regenera acumulados,","Gestión Multiempresa"};
	String[] des2 = {" "," "," "," ","estado conexiones, etc"," "};
	Integer[] imageIdA = {
	            R.drawable.identificacion, R.drawable.borrado, R.drawable.parametros,
	            R.drawable.agente,R.drawable.utilitarios, R.drawable.invenalmacentral
	    };
	
	Integer[] imageIdD = {
	            R.drawable.identificacion_inac,R.drawable.borrado_inac,R.drawable.parametros_inac,
	            R.drawable.agente_inac,R.drawable.utilitarios_inac, R.drawable.invenalmacentralinac
	    };
	
	private String  pcshLicencia;
	private String 	pcshEmisor;
	private String	pcshEmpresa;
	private String 	pcshDelegacion;
	private boolean plshSdBD;
	/**
	 * Set once identification has been launched, so the next returning result closes this menu
	 * with code 1 instead of refreshing it.
	 */
	private boolean plIdentifica;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.pantalla_menuconfig);
		
		btCancelar = (Button) findViewById(R.id.btnSalir);		
        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	setResult(1);
            	finish();
            }
        });
		
        
        list=(ListView)findViewById(R.id.listView1);
        // States are computed before the list is first shown, which reads preferences and checks
        // the database file on the UI thread.
        menuconfigAdapter adapter=CargaAdapter(TESTOpciones());
        
 
       list.setAdapter(adapter);
       
       list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    	   @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            		// The option is chosen by its label in opcion, so changing a label here
            		// without changing the comparisons below silently disables that entry.
            		String item = opcion[position];
            		if  ( item.trim().equals("Identificación")) {
            			lanzarIdentifica();
            			// startActivityForResult returns at once, so the flag is set before the
            			// child's result can arrive.
            			plIdentifica = true;
            		};
            		if  ( item.trim().equals("Borrado")) lanzarBorrado();
            		if  ( item.trim().equals("Parámetros")) lanzarParametros();
            		if  ( item.trim().equals("Agente")) lanzarAgente();
            		if  ( item.trim().equals("Utilitarios")) lanzarUtilitarios();
                    if  ( item.trim().equals("Empresa")) lanzarEmpresa();
            }
       });       
	
	}
	
	/**
	 * estados must have one entry per element of opcion; TESTOpciones always returns six.
	 */
	private menuconfigAdapter CargaAdapter(Integer[] estados){
		
		return new
				menuconfigAdapter(FrmMenuConfig.this, opcion,des1,des2,imageIdA,imageIdD,estados);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 25 from any child is passed back to this activity's own caller and closes the
        // menu, and it takes priority over the identification flag.
        if (resultCode == 25) {
        	this.setResult(25);
        	this.finish();
        }
        
        else if ( plIdentifica ) {
        	this.setResult(1);
        	this.finish();
        } else {  
            // Recomputing the states lets changes the child made to preferences or the database
            // file show up in the enabled and disabled icons.
            menuconfigAdapter adapter=CargaAdapter(TESTOpciones());
            list.setAdapter(adapter);
        }
	}
	
	private void lanzarBorrado() {
		Intent intent = new Intent(this, FrmInicializa.class);
        startActivityForResult(intent, REQUEST_CODE);
	}

	private void lanzarIdentifica(){
		Intent intent = new Intent(this, FrmVPConfigurar.class);
        startActivityForResult(intent,REQUEST_CODE);
	}

	private void lanzarParametros() {
		Intent intent = new Intent(this, FrmVPParam.class);
        startActivityForResult(intent, REQUEST_CODE);		
	}

	private void lanzarAgente() {
        try {
		    Intent intent = new Intent(this, FrmAgentes.class);
            startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {}
	}

	protected void lanzarUtilitarios() {
        Intent intent = new Intent(this, FrmUtilitarios.class);
        startActivityForResult(intent, REQUEST_CODE);
	}
	
	protected void lanzarEmpresa() {
        Intent intent = new Intent(this, FrmEmpresa.class);
        startActivityForResult(intent, REQUEST_CODE);
	}	
	
	
	public void leeParametros(){

	    //	lee la configuración basada en los shared
	    SharedPreferences preferences=getSharedPreferences("parametros", MODE_PRIVATE); 

	    // Missing keys become empty strings; an empty emisor is what TESTOpciones treats as not
	    // yet identified.
	    pcshLicencia    = preferences.getString("licencia",""); 
	    pcshEmisor      = preferences.getString("emisor",""); 
	    pcshEmpresa     = preferences.getString("empresa",""); 
	    pcshDelegacion  = preferences.getString("delegacion",""); 
    	plshSdBD    	= preferences.getBoolean("sdBD", false);


	} 
	

	// FUNCIONES PARA LA BASE DE DATOS
		private boolean ExisteBD(){
			String lcBaseDeDatos = "";

	        // Depends on leeParametros having run, otherwise these fields are still null.
	        lcBaseDeDatos = MdShared.FormaNombreBD(pcshLicencia,pcshEmisor,pcshEmpresa,pcshDelegacion);

			
			File carpetaBD;
			File baseDatosBD;

			// Only the file's presence under MiBaseDeDatos in the app's external files folder is
			// checked; the database is not opened here.
			carpetaBD = new File(this.getExternalFilesDir(null)+"/"+"MiBaseDeDatos/");
			baseDatosBD = new File(carpetaBD, lcBaseDeDatos);

			
			return baseDatosBD.exists();

		}

	// RUTINA DE CREACION DE VALORES ACTIVADOS/DESACTIVADOS
	public Integer[] TESTOpciones(){

		
		Integer Activa = 1; 
		Integer DesActiva = 0;

		Integer[] estados = new Integer[] {Activa,Activa,Activa,Activa,Activa,Activa};


		leeParametros();


		boolean lbEmisor = false;
		boolean lbBaseDatos = false;

		// Worked cases: no emisor gives [1,0,0,0,0,0]; emisor but no file gives [1,1,0,0,0,0];
		// emisor and file gives [0,1,1,1,1,HayEmpresas()].
		if ( pcshEmisor.trim().equals("")) {
			lbEmisor = false;
			lbBaseDatos = false;
		} else {
			lbEmisor = true;
			if ( !ExisteBD()  )  {
				lbBaseDatos = false;
			}else {
				lbBaseDatos = true;
			}
		} // Existe licencia/emisor
		if ( !lbEmisor){
			estados[0]=Activa;
			estados[1]=DesActiva;
			estados[2]=DesActiva;
			estados[3]=DesActiva;
			estados[4]=DesActiva;				
			estados[5]=DesActiva;				
		}else {
			if ( !lbBaseDatos){
				estados[0]=Activa;
				estados[1]=Activa;
				estados[2]=DesActiva;
				estados[3]=DesActiva;
				estados[4]=DesActiva;				
				estados[5]=DesActiva;				
			} else {
				estados[0]=DesActiva;
				estados[1]=Activa;		
				estados[2]=Activa;
				estados[3]=Activa;
				estados[4]=Activa;				
				estados[5]=HayEmpresas();
			}
		}		

		return estados;
	}
	

	/**
	 * Returns 1 only when the database exists, opens, and holds more than one company, otherwise
	 * 0, so the Empresa option stays off with a single company.
	 */
	private int HayEmpresas(){
		int HaEmpresa = 0;  //No Aparecerá
    	int liConta = 0;
		
		if ( ExisteBD() ) {
			// Existe la BD y Hay Empresaa Definidas
			// Habilita la opción de cambio de empresa
			if ( AbrirBD() ) {
				try {
					Cursor cdSelect = null; 
					cdSelect = db.rawQuery("SELECT fiEmpEmpresa FROM Empresas ORDER BY Empresas.fiEmpEmpresa",null);

					if (cdSelect.moveToFirst()) {
						do {
							// Rows are counted by walking the cursor, not with a COUNT query.
							liConta = liConta + 1;
						} while ( cdSelect.moveToNext() );
					}
					cdSelect.close();
				} catch ( Exception ex) {
					// A failed query disables the option, and the finally block still closes the
					// helper.
					return 0;
				} finally {
					myBDAdapter.close();
				}

			} // Abrir la BD
			
			if ( liConta >1) HaEmpresa = 1;  //SI APARECERÁ
			
		}
			
		return HaEmpresa;
	}  

	//Abrir la BASE DATOS
	public boolean AbrirBD() {
		boolean lbResultado = true;
		
		
		try{
			// A new helper replaces any earlier one each call; HayEmpresas closes it when done,
			// and any exception while opening reports false, leaving liConta at 0.
			myBDAdapter = new GestorBD(this);		
			db = myBDAdapter.getWritableDatabase();
			lbResultado = true; //Abierto

			
		} catch (Exception ex) {
			lbResultado = false;  //No Abierto
		}
		
		return lbResultado;
	}
	
	
	
}
