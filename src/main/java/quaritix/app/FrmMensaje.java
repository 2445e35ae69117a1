/*
 * Shows a notice screen whose title and three text lines come from the launching Intent, then
 * chooses which buttons, panels and colours to show from the "Ventana" extra, which names the
 * calling screen. onCreate reads the extras, binds the views, attaches every click listener
 * through Eventos and only then lets TestPantalla hide or show controls for that caller. Each
 * button ends the activity with a result: plain OK or cancel for yes/no style notices, or an
 * Intent carrying the article code, "Press" value and, for one caller, a list position.
 */
package quaritix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FrmMensaje extends Activity {
	
	private TextView tvtitulo; 
	private Button btIcono;
	private LinearLayout lyButon,
	                     lyTodo,
	                     lyIni,
	                     lyFin,
	                     lyPrepara;
	 
	private Button btnYES;
	private Button btnNO;
	private Button btnSalir;
	private Button btTodo;
	private Button btPrepara;

	/**
	 * pcVentana drives every layout and result decision below; the text fields are shown as
	 * received, after trimming.
	 */
	private String pcTitulo = "",
		           pcTv1 = "",
		           pcTv2 = "",
		           pcTv3 = "",
		           pcVentana = "",
		           pcArt;
	
	/**
	 * Filled only for the "FrmXm-Mas" and "FrmXm-Menos" callers; for any other caller they stay 0
	 * and pcArt stays null.
	 */
	private int    piPress,
	               piPosicion;
	  
	private TextView tv1; 
	private TextView tv2; 
	private TextView tv3; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_mensaje);	
		setTitle("AVISO");
	    // The Intent must carry extras including "Ventana": pcVentana.trim() is called right
	    // after, and on a null value it throws.
	    Bundle extras = getIntent().getExtras();  
        pcTitulo = extras.getString("titulo"); 
        pcTv1 = extras.getString("tv1"); 
        pcTv2 = extras.getString("tv2");  
        pcTv3 = extras.getString("tv3");  
        pcVentana = extras.getString("Ventana");  
        
        
        //ControlesMercancia
		if (pcVentana.trim().equals("FrmXm-Mas")){
			pcArt   =  extras.getString("Codigo");
			piPress =  extras.getInt("prese"); 
			piPosicion =  extras.getInt("posicion");
		}
		
        //ControlesMercancia
		if (pcVentana.trim().equals("FrmXm-Menos")){
			pcArt   =  extras.getString("Codigo");
			piPress =  extras.getInt("prese");
		}
        
        	
		//Botones
		btTodo = (Button) findViewById(R.id.btTodo) ;
		tvtitulo = (TextView) findViewById(R.id.tvtitulo);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        btnSalir = (Button) findViewById(R.id.btnSalir);
		btnYES = (Button) findViewById(R.id.btSi);
		btnNO = (Button) findViewById(R.id.btNo);
		btIcono = (Button) findViewById(R.id.button);	
		
		lyButon = (LinearLayout) findViewById(R.id.lyButon);
		lyTodo = (LinearLayout) findViewById(R.id.lyTodo);
		lyIni = (LinearLayout) findViewById(R.id.lyIni);
		lyFin = (LinearLayout) findViewById(R.id.lyFin);
		lyPrepara = (LinearLayout) findViewById(R.id.lyPrepara);
		btPrepara = (Button) findViewById(R.id.btPrepara) ;

		if (pcTitulo!=null) {pcTitulo = pcTitulo.trim();}
		if (pcTv1!=null) {pcTv1 = pcTv1.trim();}
		if (pcTv2!=null) {pcTv2 = pcTv2.trim();}
		if (pcTv3!=null) {pcTv3 = pcTv3.trim();}
        
        tvtitulo.setText(pcTitulo);
        tv1.setText(pcTv1);
        tv2.setText(pcTv2);
        tv3.setText(pcTv3);
		
		// Listeners go on every button whatever its visibility; TestPantalla then decides which of
		// them the user can reach.
		Eventos();	
		TestPantalla();		
	}
	
	/**
	 * Each check below overrides the ones before it. For Ventana "" the reset hides YES/NO, the
	 * empty-name branch shows them again and hides Salir and the icon, and if tv2 is empty YES is
	 * hidden too, leaving only NO.
	 */
	private void TestPantalla(){

		// resetea la pantalla
		if (pcVentana.trim().equals("FrmPagares")){
			btnSalir.setVisibility(View.GONE);
			btIcono.setVisibility(View.GONE);
		}else{
			btnNO.setVisibility(View.GONE);
			btnYES.setVisibility(View.GONE);
		}
	
		
		// An empty window name acts as a generic question dialog.
		if (pcVentana.trim().equals("")){
			
			btnNO.setVisibility(View.VISIBLE);
			btnYES.setVisibility(View.VISIBLE);
			btnSalir.setVisibility(View.GONE);
			btIcono.setVisibility(View.GONE);
			
			if (pcTv2.trim().equals("")){
				btnYES.setVisibility(View.GONE);
			}

		}
		
		if (pcVentana.trim().equals("FrmAlbaranCircuYN")){
			
			btnNO.setVisibility(View.VISIBLE);
			btnYES.setVisibility(View.VISIBLE);
			btnSalir.setVisibility(View.GONE);
			btIcono.setVisibility(View.GONE);
			
			btnYES.setText("SI");
			btnNO.setText("NO");
		}
		
		if (pcVentana.trim().equals("FrmDtoMercancia2")){
			
			btnNO.setVisibility(View.VISIBLE);
			btnYES.setVisibility(View.VISIBLE);
			btnSalir.setVisibility(View.GONE);
			btIcono.setVisibility(View.GONE);
		}
		 
		
		if (pcVentana.trim().equals("FrmDesglosePAgo")){
			btnNO.setVisibility(View.GONE);
			btnYES.setVisibility(View.GONE);
			btnSalir.setVisibility(View.VISIBLE);
			btIcono.setVisibility(View.VISIBLE);
		}
		
	     //Controles Mercancia
		if (pcVentana.trim().equals("FrmXm-Mas")){
			
			lyButon.setVisibility(View.GONE); 
			lyTodo.setVisibility(View.VISIBLE);
			btnNO.setVisibility(View.GONE);
			btnYES.setVisibility(View.GONE);
			btnSalir.setVisibility(View.VISIBLE);
			btIcono.setVisibility(View.GONE);
			Verde();
			
			tv1.requestFocus(); 
			
			}
		
		//Controles Mercancia
		if (pcVentana.trim().equals("FrmXm-Menos")){
			
			lyButon.setVisibility(View.GONE); 
			lyTodo.setVisibility(View.GONE);
			btnNO.setVisibility(View.GONE);
			btnYES.setVisibility(View.GONE);
			btnSalir.setVisibility(View.VISIBLE);
			btIcono.setVisibility(View.VISIBLE);
			lyPrepara.setVisibility(View.VISIBLE); 
			
			Rojo();
			}
	}

	/**
	 * Gives the top and bottom bands a green gradient and the three action buttons green
	 * backgrounds; Rojo is the red counterpart.
	 */
	private void Verde(){
		
		lyIni.setBackgroundResource(R.drawable.degradado_verde);
		lyFin.setBackgroundResource(R.drawable.degradado_verde);
		
		btTodo.setBackgroundResource( R.drawable.efecto_btnverde);
		btnYES.setBackgroundResource( R.drawable.efecto_btnverde);
		btnNO.setBackgroundResource( R.drawable.efecto_btnverde);
	
	}
	
	private void Rojo(){
		
		lyIni.setBackgroundResource(R.drawable.degradado_rojo);
		lyFin.setBackgroundResource(R.drawable.degradado_rojo);
		
		btTodo.setBackgroundResource( R.drawable.efecto_btnrojo);
		btnYES.setBackgroundResource( R.drawable.efecto_btnrojo);
		btnNO.setBackgroundResource( R.drawable.efecto_btnrojo);
	}
	
	private void Eventos(){
		
		// For the two FrmXm callers Salir means "do nothing" and returns RESULT_CANCELED with no
		// data; for every other caller it confirms with RESULT_OK.
		btnSalir.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				
				if (pcVentana.trim().equals("FrmXm-Mas") || pcVentana.trim().equals("FrmXm-Menos") ){
					setResult(RESULT_CANCELED); 
					finish();  
			      }else{
			    	  setResult(Activity.RESULT_OK); 
					  finish(); 
			      }
			      
				}
		});
		
		btnYES.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { 
				AccionYES();
				}
		});
		
		btnNO.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AccionNO();

			}
		});
		
		// Returns the code, the value read as "prese" (sent back under the key "Press") and the
		// position, so the caller can act on that list row.
		btTodo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
			    // devuelve el articulo y su posicion al llamador
				Intent data = new Intent();
				data.putExtra("Codigo", pcArt);
				data.putExtra("Press", piPress);
				data.putExtra("posicion",piPosicion);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});	
		

		// Same as btTodo but without the position, which this caller never supplied.
		btPrepara.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
			    // devuelve el articulo al llamador
				Intent data = new Intent();
				data.putExtra("Codigo", pcArt);
				data.putExtra("Press", piPress);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});	
	}
	
	/**
	 * Both branches return RESULT_OK, so YES means confirm for every caller.
	 */
	private void AccionYES(){
	      if (pcVentana.trim().equals("FrmDtoMercancia")){
		    setResult(Activity.RESULT_OK); 
			finish();
	      }else{
	    	 setResult(Activity.RESULT_OK); 
		     finish(); 
	      }
	}
	
    /**
     * Only "FrmDtoMercancia" sets RESULT_CANCELED explicitly; the other branch sets no result, so
     * the caller gets the platform default RESULT_CANCELED with no data.
     */
    private void AccionNO(){
		if (pcVentana.trim().equals("FrmDtoMercancia")){
		  setResult(Activity.RESULT_CANCELED); 
		  finish();  
	    }else{
	      finish();  
	    }
	}
	
}
