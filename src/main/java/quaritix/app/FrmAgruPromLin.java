/*
 * Lets the user review and edit the sale ('V') and gift ('O') lines of the promotion grouping
 * whose code arrives as intent extra AgCod, then validates them before returning. onCreate opens
 * the database, loads the general record and agent, fills the TmpAP work table through GestorTmpAP
 * and rebuilds TmpART from AGPROMOSLINS by expanding each line's ART, FAM, GRU, SEC, FAB, MAR or
 * CLA entry into concrete articles. The two tab buttons list the TmpAP rows of one type, and a
 * long press hands a row to FrmAgruPromModfLin, whose return reloads the current tab. Aceptar runs
 * TEST and then ControlExistencias, either of which may block on a modal dialog through a nested
 * Looper, and reports RESULT_OK only when both pass; Salida closes the database and finishes on
 * every exit. The methods share db, gestorArt (built in CargaGenerales, so that call must follow
 * AbrirBD and come before any article query), oArt as the current article for NombreAgru,
 * pcTipoLinea and plExistencias.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.AdaptadorAgruProm;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmaWW;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpAP;
import quaritix.bbdd.GestorTmpART;
import quaritix.beans.Agente;
import quaritix.beans.AgruPromLin;
import quaritix.beans.AlmaWW;
import quaritix.beans.Almacen;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;

public class FrmAgruPromLin  extends Activity{

	/**
	 * Opens the database in AbrirBD; Salida closes it right after db, so no query may run after
	 * Salida.
	 */
	private GestorBD myBDAdapter;
    /**
     * Writable handle shared by every gestor and every raw query here; it is opened once in
     * AbrirBD.
     */
    private SQLiteDatabase db;
    
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorTmpAP gestorTMPAP;
    private GestorTmpART gestorTmpART;
    /**
     * Replaced by a new adapter on each tab reload, always built over the same Lista_AgPromLin.
     */
    private AdaptadorAgruProm   adapAgProm;
    private GestorArt     gestorArt;

    /**
     * Scratch holder reset to null before each of the two Almacen reads in ExiArticulo.
     */
    private Almacen     oAlmacen;
    public GestorAlmacen gestorALMA;
    /**
     * Scratch holder for the two AlmaWW reads in ExiArticulo, reset to null before each.
     */
    private AlmaWW      oAlmaWW;
    public GestorAlmaWW  gestorALMAWW;
    
    /**
     * The dialog last built by DialogoAviso or DialogoExis; DialogoAviso dismisses it before
     * replacing it, and the button listeners dismiss it through this field.
     */
    private Dialog customDialog = null;
    /**
     * Its callback throws on every message, which is how the nested Looper.loop in the dialog
     * methods is ended; DialogoExis keeps an existing handler instead of making a new one.
     */
    private Handler handler = null;

    /**
     * pcTipoLinea holds "V" or "O" from the tab buttons and selects which list onActivityResult
     * reloads; pcTipoDoc and pcDocdoc gate ControlExistencias.
     */
    private String pcAgCod,pcAgNom,pcTipoLinea, pcTipoDoc, pcDocdoc;

    private General oGeneral;
    private Agente oAgente;
    /**
     * Negotiation table number from extra tabnego; 0 turns off the SiNegociado filter in
     * CargaTmpART and the negotiation stage in TEST.
     */
    private int piTabNego;
    /**
     * Article of the TmpAP row being listed; NombreAgru reads its grouping codes and measure
     * fields, so it must be set before that call.
     */
    private Articulo oArt;
    private AgruPromLin oAgruPLin;
    
    private Button btnAceptar,btnVendido,btnRegalado,btnCancelar;
    private ListView lvAgruProm;
    private TextView tvTitu;
    
    /**
     * Output of fxTamC, which writes here instead of returning a value; NombreAgru option 8 resets
     * it to 0 before the call.
     */
    private float pdTamC;

    /**
     * plExistencias is the stock check result that PruebaTEST returns; ControlExistencias sets it
     * and the DialogoExis buttons may overwrite it.
     */
    private boolean plLinVenta=true, plExistencias=true;
    /**
     * Request code used to start FrmAgruPromModfLin and matched in onActivityResult.
     */
    private final int piResulAgLin = 1;

    /**
     * Cleared and refilled by each tab query; the adapter is built over this same list object.
     */
    private ArrayList<AgruPromLin> Lista_AgPromLin = new ArrayList<AgruPromLin>();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		
		setContentView(R.layout.pantalla_agrupromlin);

		// AgCod and AgNom must be present, since trim() is called on them directly; pcAgCod is
		// kept trimmed so the TRIM(...) = ? queries on the grouping column can match it.
		Bundle basket = getIntent().getExtras();
		pcAgCod=basket.getString("AgCod").trim();
        pcAgNom=basket.getString("AgNom").trim();
        piTabNego=basket.getInt("tabnego");
        pcTipoDoc=basket.getString("TipoDoc"); pcDocdoc=basket.getString("Docdoc");

        lvAgruProm = (ListView)findViewById(R.id.listView1);
		
        btnCancelar = (Button)findViewById(R.id.btnSalir);	
        btnAceptar  = (Button)findViewById(R.id.btnAceptar);	
        btnVendido  = (Button)findViewById(R.id.btnVendido);
        btnRegalado = (Button)findViewById(R.id.btnRegalado);
    	
        tvTitu = (TextView)findViewById(R.id.tvtitu);
        
        // Listeners are attached first so that performClick below runs the Vendido handler.
        Eventos();
        
        // Order matters: AbrirBD creates the gestors on db, CargaGenerales creates gestorArt,
        // CargaTablaDEF fills TmpAP, and CargaTmpART needs both db and gestorArt. If either of the
        // first two fails only a toast is shown, no list is loaded and pcTipoLinea stays null.
        if (AbrirBD()){
        	if (CargaGenerales()){
        		CargaTablaDEF();
                CargaTmpART();
        		// Selecting the sale tab sets pcTipoLinea to "V" and loads its lines, so the
        		// screen opens on the sale list.
        		btnVendido.performClick();
        	}else{Toast.makeText(this, "FrmAgruPrimLin - Error Cargando generales",Toast.LENGTH_SHORT).show();}
           	
        }else{ Toast.makeText(this, "FrmAgruPrimLin - Error Abrir BD",Toast.LENGTH_SHORT).show();}        
	}


    @Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode)	{
		// Request piResulAgLin comes back from the line editor. The current tab is reloaded whatever the
		// result code, since the edit may have changed TmpAP.
		case piResulAgLin:     if (pcTipoLinea.equals("V")){ConsultaLineasVentaDEF();}
                    if (pcTipoLinea.equals("O")){ConsultaLineasOferDEF();}
				    break;
		}
    }
	
	/**
	 * Wires all five listeners; each tab button both restyles the pair and reloads lvAgruProm from
	 * TmpAP.
	 */
	private void Eventos() {
		 
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Salida();}
			});
		
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 // PruebaTEST can block here inside a modal dialog until the user answers, and its
				 // result chooses between RESULT_OK with AgCod and AgNom and RESULT_CANCELED;
				 // Salida then closes the screen in both cases.
				 if (PruebaTEST()) {
                    Intent intent =new Intent();
                    intent.putExtra("AgCod", pcAgCod );
                    intent.putExtra("AgNom", pcAgNom );
                    setResult(RESULT_OK, intent);
                 }else{  setResult(RESULT_CANCELED, null); }
		    	 Salida();}
			});
		
		btnVendido.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {                 
                 // The pressed tab gets the striped background and the other the plain one,
                 // marking which type is listed.
                 btnVendido.setBackgroundResource(R.drawable.degradado_verderaya);
                 btnRegalado.setBackgroundResource(R.drawable.degradado_verde);
                 tvTitu.setText("Articulos a vender");
                 pcTipoLinea="V"; ConsultaLineasVentaDEF(); }
			});
		
		btnRegalado.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {                 
                 btnVendido.setBackgroundResource(R.drawable.degradado_verde);
                 btnRegalado.setBackgroundResource(R.drawable.degradado_verderaya);
                 tvTitu.setText("Articulos a regalar");
                 pcTipoLinea="O"; ConsultaLineasOferDEF(); }
			});
		
		lvAgruProm.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The line sent as extra lin is taken from the list's adapter at the pressed
                // position, with the current tab type as extra tipo; putExtra needs AgruPromLin to
                // be Serializable or Parcelable.
                AdaptadorAgruProm ListAdapter= (AdaptadorAgruProm) parent.getAdapter();

                Intent intent = new Intent(view.getContext(), FrmAgruPromModfLin.class);
                intent.putExtra("AgCod", pcAgCod);
                intent.putExtra("tabnego", piTabNego);
                intent.putExtra("lin", ListAdapter.getLinea(position));
                intent.putExtra("tipo", pcTipoLinea);
                FrmAgruPromLin.this.startActivityForResult(intent, piResulAgLin);
                return false;

            }
        });

	}

	/**
	 * Lists the sale rows of TmpAP. Columns are read by position: 0, 2 and 3 as ints, 1 as the
	 * line type, 4 and 5 as article code and presentation, 6 as the grouping letter and 7 as the
	 * quantity, so the TmpAP column order must stay as it is.
	 */
	private void ConsultaLineasVentaDEF() {
		try{


            // The list is cleared before the query, so a failure part way leaves only the rows
            // read up to that point.
            Lista_AgPromLin.clear();

            String sql = "";

            sql =  "SELECT * FROM (TmpAP as B )"+" WHERE trim(fcTmpAPTiL) = 'V'";

            Cursor fila = db.rawQuery(sql, null);
            String pcImagen="", pcDesvinc="";

            if (fila.moveToFirst()) {
                AgruPromLin oAgr;
                do {
                    // The article is read before NombreAgru below, which uses oArt; a missing
                    // article gives an empty description.
                    oArt = gestorArt.leeArt(fila.getString(4), String.valueOf(fila.getInt(5)),true);
                    pcDesvinc = (oArt==null?"":oArt.getDes());
                    pcImagen = gestorArt.LeeIMGPredeterminada(fila.getString(4), String.valueOf(fila.getInt(5)));

                    String pcTipoAgr="";
                    pcTipoAgr = fila.getString(6);

                    // Maps the stored grouping letter to a label: C to option 6, U to 7, L to 5, A
                    // to 3 and B to 4; any other value is shown as stored. For example 'A' on an
                    // article whose AgAlm is 0 while the general AgAlm is 12 becomes the
                    // Agrupaciones name of code 12, or "Und.Alm" if code 12 has no row.
                    if (pcTipoAgr.trim().equals("C")){pcTipoAgr=NombreAgru(6);}
                    if (pcTipoAgr.trim().equals("U")){pcTipoAgr=NombreAgru(7);}
                    if (pcTipoAgr.trim().equals("L")){pcTipoAgr=NombreAgru(5);}
                    if (pcTipoAgr.trim().equals("A")){pcTipoAgr=NombreAgru(3);}
                    if (pcTipoAgr.trim().equals("B")){pcTipoAgr=NombreAgru(4);}


                    // oAgruPLin also keeps a reference to the last line built.
                    oAgr=oAgruPLin=new AgruPromLin (fila.getInt(0),
                            pcAgCod.trim(),
                            fila.getString(1),
                            fila.getInt(2),
                            fila.getInt(3),
                            fila.getString(4),
                            fila.getInt(5),
                            pcTipoAgr,
                            fila.getFloat(7), pcDesvinc,pcImagen);

                    Lista_AgPromLin.add(oAgr);
                } while(fila.moveToNext());
			}

            fila.close();

            // A new adapter is set on each reload so the view shows the refreshed list.
            adapAgProm=new AdaptadorAgruProm(this, Lista_AgPromLin, false, true);
            lvAgruProm.setAdapter(adapAgProm);
        }catch(Exception ex)
		{Toast.makeText(this, "Error Cargando Lineas Venta "+ex.getMessage() , Toast.LENGTH_SHORT).show();}		
	}

	
	/**
	 * Same as ConsultaLineasVentaDEF but for gift rows ('O'); the two must be kept in step
	 * whenever the TmpAP columns change.
	 */
	private void ConsultaLineasOferDEF() {
		try{


            Lista_AgPromLin.clear();

            String sql = "";

            sql =  "SELECT * FROM TmpAP as B "+" WHERE trim(fcTmpAPTiL) = 'O'";

            Cursor fila = db.rawQuery(sql, null);
            String pcImagen="", pcDesvinc="";

            if (fila.moveToFirst()) {
                AgruPromLin oAgr;
                do {
                    oArt = gestorArt.leeArt(fila.getString(4), String.valueOf(fila.getInt(5)),true);

                    pcDesvinc = (oArt==null?"":oArt.getDes());
                    pcImagen = gestorArt.LeeIMGPredeterminada(fila.getString(4), String.valueOf(fila.getInt(5)));

                    String pcTipoAgr="";
                    pcTipoAgr = fila.getString(6);

                    // Same letter to label mapping as for sale lines.
                    if (pcTipoAgr.trim().equals("C")){pcTipoAgr=NombreAgru(6);}
                    if (pcTipoAgr.trim().equals("U")){pcTipoAgr=NombreAgru(7);}
                    if (pcTipoAgr.trim().equals("L")){pcTipoAgr=NombreAgru(5);}
                    if (pcTipoAgr.trim().equals("A")){pcTipoAgr=NombreAgru(3);}
                    if (pcTipoAgr.trim().equals("B")){pcTipoAgr=NombreAgru(4);}

                    oAgr=oAgruPLin=new AgruPromLin (fila.getInt(0),
                            pcAgCod.trim(),
                            fila.getString(1),
                            fila.getInt(2),
                            fila.getInt(3),
                            fila.getString(4),
                            fila.getInt(5),
                            pcTipoAgr,
                            fila.getFloat(7), pcDesvinc,pcImagen);

                    Lista_AgPromLin.add(oAgr);
                } while(fila.moveToNext());
			}

            fila.close();

            adapAgProm=new AdaptadorAgruProm(this, Lista_AgPromLin, false, true);
            lvAgruProm.setAdapter(adapAgProm);
        }catch(Exception ex)
		{Toast.makeText(this, "Error Cargando Lineas Oferta "+ex.getMessage() , Toast.LENGTH_SHORT).show();}		
	}
	
	/**
	 * db is closed before its helper and finish() comes last; both Cancelar and Aceptar end here.
	 */
	private void Salida() {
		if (db != null) db.close();
        myBDAdapter.close();
        finish();		
	}

	private boolean PruebaTEST() {
		// TEST returns all error messages joined by newlines, or an empty string when every check
		// passes.
		String pcTest ="";
        pcTest = TEST();
        // The stock check runs only when TEST found nothing; ControlExistencias may block in
        // DialogoExis and set plExistencias from the user's answer before it is returned.
        // Otherwise the messages are shown with only Aceptar, which blocks until pressed, and
        // false is returned.
        if (pcTest.trim().equals("")){ControlExistencias();return plExistencias;}
        else    {DialogoAviso("",pcTest,"",false,true);return false;} 
	}

	/**
	 * Any failure shows a toast and returns false, which makes onCreate skip all loading.
	 */
	private boolean CargaGenerales() {	
        try {        
        	oGeneral=gestorGEN.leeGeneral(); 
        	// The agent read is the one whose code is stored in the general record; its ExiControl
        	// drives ControlExistencias.
        	oAgente=gestorAGE.leeAgente((oGeneral.getAge()));
        	// gestorArt is created here rather than in AbrirBD, so every later article lookup
        	// depends on this call having succeeded.
        	gestorArt=new GestorArt(db);
        return true;
        }catch(Exception ex)    
        {Toast.makeText(this, "CargaGenerales() "+ex.getMessage(),Toast.LENGTH_LONG).show();return false;}
    }
	
	/**
	 * All gestors receive the same db; an exception shows its message and returns false.
	 */
	public boolean AbrirBD(){
		try{
			myBDAdapter=new GestorBD (this);        
            db=myBDAdapter.getWritableDatabase();
            gestorGEN 		= new GestorGeneral(db);
            gestorAGE 		= new GestorAgente(db);
            gestorTMPAP 	= new GestorTmpAP(db,this);
            gestorTmpART    = new GestorTmpART(db);
            
            gestorALMA      = new GestorAlmacen(db);
            gestorALMAWW    = new GestorAlmaWW(db);
            	
    	return true;
		}catch(Exception ex)
		{Toast.makeText(this,ex.getMessage(), Toast.LENGTH_LONG).show();;return false;}
	}

	/**
	 * Acerado is called before CargaDef with the trimmed grouping code; onCreate does not check
	 * the boolean result.
	 */
	private boolean CargaTablaDEF() {
		try{
        	gestorTMPAP.Acerado();	            
            gestorTMPAP.CargaDef(pcAgCod.trim());	         
     	return true;
		}catch(Exception ex)
		{Toast.makeText(this,"CargaTablaDEF() "+ex.getMessage(), Toast.LENGTH_LONG).show();;return false;}
	}
	
	/**
	 * Rebuilds TmpART with the articles each AGPROMOSLINS line of this grouping admits. Column 5
	 * says how column 6 is read (ART, FAM, GRU, SEC, FAB, MAR or CLA), column 7 is the
	 * presentation for ART, and each admitted article is written with the line's column 2 type,
	 * column 3 line number and column 4 value.
	 */
	private void CargaTmpART() {
		// An exception anywhere ends the load with a toast, and the remaining AGPROMOSLINS rows
		// are not processed.
		try {
			
			gestorTmpART.Acerado();
			
			String sql =  "SELECT * FROM AGPROMOSLINS "+" WHERE TRIM(FCAGPLSAGRUPACION) = ?";
        	Cursor fila = db.rawQuery(sql, new String[]{pcAgCod});
        	// pCont numbers written rows 1, 2, 3 and so on across all lines and kinds; it advances
        	// only when a row is written, so rejected articles leave no gap.
        	int pCont=0;
        	
        	// puNegCom stays true when piTabNego is 0, so no negotiation filter applies then.
        	boolean puNegCom=true;
        	
        	if (fila.moveToFirst()) {     	      	    
				do {
	        	  fila.getString(1); fila.getString(2).trim(); fila.getInt(3);fila.getInt(4);;         	  
	        	  String pcCISQ = fila.getString(5).trim(); 
	        	  String pcArt  = fila.getString(6).trim();
                  int piPre    = fila.getInt(7);                  
	        	 
	        	  
	        	  // Cargo ART ---------------------------------------------------
	         	  if (pcCISQ.equals("ART")) {
	         		      // ART entries name one article and presentation directly; SiNegociado
	         		      // gets the presentation as three digits, e.g. 5 becomes "005".
	         		      gestorArt.leeDescripcion(pcArt,piPre); puNegCom=true;
		         		  if (piTabNego!=0){
		         		    puNegCom = SiNegociado(pcArt,String.format(Locale.getDefault(),"%03d", piPre));
		         		  }
		         		  
		         		  if (puNegCom){
		         		     pCont=pCont+1;		         		     
		         		     gestorTmpART.GrabaART(pCont, fila.getString(2).trim(), fila.getInt(3), pcArt, piPre,fila.getInt(4));
		         		  }
		        	 }
	         	  	
	         	  // Cargo FAM ---------------------------------------------------
		         	if (pcCISQ.equals("FAM")) {		         		
		         		 // FAM entries convert column 6 with StringToInteger and take every
		         		 // ARTICULOS row whose fiArtFam equals it; each presentation row is tested
		         		 // and written on its own.
		         		 String psSql3 = "SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS WHERE fiArtFam = "+MdShared.StringToInteger(pcArt);
			       	     Cursor fila3 = db.rawQuery(psSql3, null);
			       	     puNegCom =false;
			       	     if (fila3.moveToFirst()) {
				       	 	do {
				       	 	   puNegCom=true;
				       	 	   // The negotiation test uses the ARTICULOS row's own code and
				       	 	   // presentation, which then replace pcArt and piPre for the write.
				       	 	   if (piTabNego!=0){ puNegCom = SiNegociado(fila3.getString(0),String.format(Locale.getDefault(),"%03d", fila3.getInt(1)));}
				       	 	   pcArt=fila3.getString(0); piPre=fila3.getInt(1); fila3.getString(2); 
				       	 	  
				       	 	   if (puNegCom){		                     
		                          pCont=pCont+1;				
		                          // The AGPROMOSLINS row's type, line number and column 4 are
		                          // written for every article the entry expands to.
		                          gestorTmpART.GrabaART(pCont, fila.getString(2).trim(), fila.getInt(3), pcArt, piPre,fila.getInt(4));
				       	 	   }
				       	    }while(fila3.moveToNext());
			       	     }fila3.close();
		        	  }		        	  
		         	  
		         	  
		         // Cargo GRU ---------------------------------------------------
			         	if (pcCISQ.equals("GRU")) {		         		
			         		 // GRU entries expand the same way against fiArtGru.
			         		 String psSql3 = "SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS WHERE fiArtGru = "+MdShared.StringToInteger(pcArt);
				       	     Cursor fila3 = db.rawQuery(psSql3, null);
				       	     puNegCom =false;
				       	     if (fila3.moveToFirst()) {
					       	 	do {
					       	 	   puNegCom=true;
					       	 	   if (piTabNego!=0){ puNegCom = SiNegociado(fila3.getString(0),String.format(Locale.getDefault(),"%03d", fila3.getInt(1)));}
					       	 	   pcArt=fila3.getString(0); piPre=fila3.getInt(1); fila3.getString(2); 
					       	 	  
					       	 	   if (puNegCom){		                     
			                          pCont=pCont+1;				
			                          gestorTmpART.GrabaART(pCont, fila.getString(2).trim(), fila.getInt(3), pcArt, piPre,fila.getInt(4));
					       	 	   }
					       	 	    
					       	    }while(fila3.moveToNext());
				       	     }fila3.close();
			        	  }	       
                        
                        
                        // Cargo SEC ---------------------------------------------------
                         if (pcCISQ.equals("SEC")) {
                             // SEC entries expand the same way against fiArtSecc.
                             String psSql3 = "SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS WHERE fiArtSecc = "+MdShared.StringToInteger(pcArt);
                             Cursor fila3 = db.rawQuery(psSql3, null);
                             puNegCom =false;
                             if (fila3.moveToFirst()) {
                                 do {
                                     puNegCom=true;
                                     if (piTabNego!=0){ puNegCom = SiNegociado(fila3.getString(0),String.format(Locale.getDefault(),"%03d", fila3.getInt(1)));}
                                     pcArt=fila3.getString(0); piPre=fila3.getInt(1); fila3.getString(2);

                                     if (puNegCom){
                                         pCont=pCont+1;
                                         gestorTmpART.GrabaART(pCont, fila.getString(2).trim(), fila.getInt(3), pcArt, piPre,fila.getInt(4));
                                     }

                                 }while(fila3.moveToNext());
                             }fila3.close();
                         }

                        // Cargo FAB ---------------------------------------------------
                        if (pcCISQ.equals("FAB")) {
                            // FAB entries expand the same way against fiArtFab.
                            String psSql3 = "SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS WHERE fiArtFab = "+MdShared.StringToInteger(pcArt);
                            Cursor fila3 = db.rawQuery(psSql3, null);
                            puNegCom =false;
                            if (fila3.moveToFirst()) {
                                do {
                                    puNegCom=true;
                                    if (piTabNego!=0){ puNegCom = SiNegociado(fila3.getString(0),String.format(Locale.getDefault(),"%03d", fila3.getInt(1)));}
                                    pcArt=fila3.getString(0); piPre=fila3.getInt(1); fila3.getString(2);

                                    if (puNegCom){
                                        pCont=pCont+1;
                                        gestorTmpART.GrabaART(pCont, fila.getString(2).trim(), fila.getInt(3), pcArt, piPre,fila.getInt(4));
                                    }

                                }while(fila3.moveToNext());
                            }fila3.close();
                        }

                        // Cargo MAR ---------------------------------------------------
                        if (pcCISQ.equals("MAR")) {
                            // MAR entries expand the same way against fiArtMar.
                            String psSql3 = "SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS WHERE fiArtMar = "+MdShared.StringToInteger(pcArt);
                            Cursor fila3 = db.rawQuery(psSql3, null);
                            puNegCom =false;
                            if (fila3.moveToFirst()) {
                                do {
                                    puNegCom=true;
                                    if (piTabNego!=0){ puNegCom = SiNegociado(fila3.getString(0),String.format(Locale.getDefault(),"%03d", fila3.getInt(1)));}
                                    pcArt=fila3.getString(0); piPre=fila3.getInt(1); fila3.getString(2);

                                    if (puNegCom){
                                        pCont=pCont+1;
                                        gestorTmpART.GrabaART(pCont, fila.getString(2).trim(), fila.getInt(3), pcArt, piPre,fila.getInt(4));
                                    }

                                }while(fila3.moveToNext());
                            }fila3.close();
                        }

                        // Cargo CLA ---------------------------------------------------
                        if (pcCISQ.equals("CLA")) {
                            // CLA entries read VINCLASES rows of type 'ART' whose class equals
                            // column 6 right-padded to 8 characters; each row's fcVClaCodigo and
                            // fiVClaMas serve as article and presentation.
                            String psSql3 = "SELECT fcVClaCodigo , fiVClaMas FROM VINCLASES WHERE fcVClaTipo = 'ART' AND fcVClaClase = '"+ MdShared.RPAD(pcArt,8)+"'";
                            Cursor fila3 = db.rawQuery(psSql3, null);
                            puNegCom =false;
                            if (fila3.moveToFirst()) {
                                do {
                                    puNegCom=true;
                                    if (piTabNego!=0){ puNegCom = SiNegociado(fila3.getString(0),String.format(Locale.getDefault(),"%03d", fila3.getInt(1)));}
                                    pcArt=fila3.getString(0); piPre=fila3.getInt(1);
                                     gestorArt.leeDescripcion(pcArt,piPre);
                                     if (puNegCom){
                                        pCont=pCont+1;
                                        gestorTmpART.GrabaART(pCont, fila.getString(2).trim(), fila.getInt(3), pcArt, piPre,fila.getInt(4));
                                     }

                                }while(fila3.moveToNext());
                            }fila3.close();
                        }
	        		  		        		 
	    	      } while(fila.moveToNext());	                
            }
        	fila.close();		
		}catch (Exception e) {Toast.makeText(this,"Error cargando TmpART "+e.getMessage(),Toast.LENGTH_SHORT).show(); 
			
		}
	}
	
	
	/**
	 * Decides whether an article and presentation are covered by negotiation table piTabNego. It
	 * first reads the article's classification fields from Articulos; without a row the answer is
	 * false. It then tries NegoLin levels 1 to 8 in order and stops at the first match, building
	 * an 80-character key with the matched values at fixed offsets, and a NegoExc row for 'A' plus
	 * that key, the code and the presentation turns the answer back to false.
	 */
	private boolean SiNegociado(String pcCodArt,String pcPresen) {
		boolean plSiNego=false, plClave;
    	
        int piPresen=0,piDiv=0,piFam=0,piSub=0,piGru=0;
        int piSecc=0,piFab=0,piMar=0;
        String pcKey="";
					        try {
					        	
					        	// pcPresen arrives as three digits, e.g. "005"; it is parsed to 5
					        	// for the key and pasted as text into the SQL, where 005 reads as
					        	// the number 5.
					        	piPresen=MdShared.StringToInteger(pcPresen);
					        	
					        	String psSql2 = "SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, fiArtSecc FROM Articulos WHERE Articulos.fcArtCodigo = '"+MdShared.LPAD(pcCodArt,15)+"' AND Articulos.fiArtPrese = "+ pcPresen;
					    		  
					    		Cursor fila = db.rawQuery(psSql2, null);

					    		// With more than one matching row, the values of the last one are
					    		// kept.
					    		if (fila.moveToFirst()) {
					    			do {   			
					    				
					    				piDiv=fila.getInt(2); piFam= fila.getInt(0); piSub=fila.getInt(1); piGru=fila.getInt(3);
										piMar=fila.getInt(5); piFab=fila.getInt(4); piSecc=fila.getInt(6);
										plSiNego=true;
					    				
					    			} while(fila.moveToNext());
					    		}fila.close();

					        } catch (Exception e) {Toast.makeText(this,"SiNegociados() " + e.getMessage(), Toast.LENGTH_LONG).show();;plSiNego=false;}
					         			
					        if (plSiNego){
					          try {
					        	// Key layout: level 1 puts the 15-character code and 4-digit
					        	// presentation at offset 0, fiNegDiv uses offset 19, fiNegFam 22
					        	// with fiNegSub at 26, fiNegGru 29, fiNegSecc 32, fiNegFab 35 and
					        	// fiNegMar 38, the rest filled with spaces.
					        	pcKey=MdShared.Repite(" ", 80);plClave=false;
					        	
					        	// Level 1 matches this exact article and presentation; the key
					        	// holds the padded code followed by the presentation as four
					        	// digits, e.g. "0005".
					        	if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d", piTabNego)+ " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '"+MdShared.LPAD(pcCodArt,15)+"' AND NegoLin.fiNegPres = "+pcPresen)>0){
				    				pcKey=MdShared.LPAD(pcCodArt,15)+String.format(Locale.getDefault(),"%04d", piPresen )+MdShared.Repite(" ",61);
				    				plClave=true;
				    			}
					        	
					        	if (!plClave){
				    				// Without that, level 1 is tried again with presentation 1000
				    				// in place of the real one, and the key then carries "1000".
				    				if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d", piTabNego)+ " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '"+MdShared.LPAD(pcCodArt,15)+"' AND NegoLin.fiNegPres = 1000")>0){
					    				pcKey=MdShared.LPAD(pcCodArt,15)+"1000"+MdShared.Repite(" ",61); plClave=true;
					    			}
				    			}
					        	
					        	if (!plClave){
				    				// Levels 2 to 8 each match one classification field of the
				    				// article: fiNegDiv, fiNegFam with fiNegSub, fiNegFam alone,
				    				// fiNegGru, fiNegSecc, fiNegFab and fiNegMar.
				    				if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d", piTabNego)+ " AND NegoLin.fiNegNiv = 2 AND NegoLin.fiNegDiv = "+String.format(Locale.getDefault(),"%d", piDiv)) > 0 ) {
				    					pcKey=MdShared.Repite(" ",19)+String.format(Locale.getDefault(),"%03d", piDiv)+MdShared.Repite(" ",58);	plClave=true;
					    			}
				    			}
					        	
					        	if (!plClave){
				    				if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d", piTabNego)+ " AND NegoLin.fiNegNiv = 3 AND NegoLin.fiNegFam = "+String.format(Locale.getDefault(),"%d", piFam)+ " AND NegoLin.fiNegSub = "+String.format(Locale.getDefault(),"%d", piSub))>0){
					    				pcKey=MdShared.Repite(" ",22)+String.format(Locale.getDefault(),"%04d", piFam)+String.format(Locale.getDefault(),"%03d", piSub)+MdShared.Repite(" ",51); plClave=true;
				    				}
				    			}
					        		
					        	if (!plClave){ 
				    				// E.g. a level 4 match with family 12 gives 22 spaces, "0012"
				    				// and 54 spaces.
				    				if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d", piTabNego)+ " AND NegoLin.fiNegNiv = 4 AND NegoLin.fiNegFam = "+String.format(Locale.getDefault(),"%d", piFam))>0){						    			 
				    					pcKey=MdShared.Repite(" ",22)+String.format(Locale.getDefault(),"%04d", piFam)+MdShared.Repite(" ",54); plClave=true;
				    				}
				    			}
					        	
					        	if (!plClave){
				    				if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d", piTabNego)+ " AND NegoLin.fiNegNiv = 5 AND NegoLin.fiNegGru = "+String.format(Locale.getDefault(),"%d", piGru))>0) {
					    				pcKey=MdShared.Repite(" ",29)+String.format(Locale.getDefault(),"%03d", piGru)+MdShared.Repite(" ",48); plClave=true;	
				    				}
				    			}
					        	
					        	if (!plClave){
				    				if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d", piTabNego)+ " AND NegoLin.fiNegNiv = 6 AND NegoLin.fiNegSecc = "+String.format(Locale.getDefault(),"%d", piSecc))>0){
					    				pcKey=MdShared.Repite(" ",32)+String.format(Locale.getDefault(),"%03d", piSecc)+MdShared.Repite(" ",45); plClave=true;
				    				}
				    			}
					        	
					        	if (!plClave){
				    				if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d", piTabNego)+ " AND NegoLin.fiNegNiv = 7 AND NegoLin.fiNegFab = "+String.format(Locale.getDefault(),"%d", piFab))>0){
					    				pcKey=MdShared.Repite(" ",35)+String.format(Locale.getDefault(),"%04d", piFab)+MdShared.Repite(" ",42); plClave=true;
				    				}
				    			}
					        	
					        	if (!plClave){
				    				if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = "+ String.format(Locale.getDefault(),"%d", piTabNego)+ " AND NegoLin.fiNegNiv = 8 AND NegoLin.fiNegMar = "+String.format(Locale.getDefault(),"%d", piMar))>0){
					    				pcKey=MdShared.Repite(" ",38)+String.format(Locale.getDefault(),"%03d", piMar)+MdShared.Repite(" ",39);	plClave=true;
				    				}
				    			}
					        	
					        	if (plClave){
				    				// The exclusion is looked up with clave 'A' plus the key's
				    				// first 79 characters, 80 characters in all, and with the
				    				// article code and the presentation as four digits such as
				    				// "0005".
				    				if (ExecuteScalar("SELECT * FROM NegoExc WHERE NegoExc.fcNegExcClave = 'A"+pcKey.substring(0,79)+"' AND NegoExc.fcNegExcCodigo = '"+MdShared.LPAD(pcCodArt,15)+"' AND NegoExc.fiNegExcDE = "+String.format(Locale.getDefault(),"%04d", piPresen))>0){
					    				plClave=false;
				    				}
			    			    }
					        	// A level match with no exclusion gives true; no match at any
					        	// level gives false.
					        	plSiNego=plClave;
					          } catch (Exception e) {Toast.makeText(this,"SiNegociado() " + e.getMessage(), Toast.LENGTH_LONG).show();plSiNego=false;}
					        }
		return plSiNego;		
	}
	
	/**
	 * Counts the rows of a query by walking the cursor; callers test the count with > 0. A failure
	 * while walking returns -1, which those tests read as no row; a failure in rawQuery itself
	 * reaches the caller.
	 */
	public int ExecuteScalar(String psSql){
        Cursor fila = db.rawQuery(psSql, null);
        int piCont=0;

        try {
	        if (fila.moveToFirst()) {
	    		do { 
	    		  piCont=piCont+1;
	    		 }while(fila.moveToNext());
	    	}fila.close();    
        }catch (Exception ex){fila.close();piCont=-1;}
		return piCont;		
	}
	
	/**
	 * Runs the validations on TmpAP and collects their messages. Errors from the article existence
	 * and negotiation stages set siError, which skips the stages after them; the line and quantity
	 * stages add messages without setting it, yet any message at all makes PruebaTEST fail.
	 */
	private String TEST()  {
		 String pcMen="";
		 boolean siError;
		 try {
             siError=false;
             
			   //Comprobamos que existan los articulos de TmpAP ------------
			   //El recorrido sigue mientras haya filas; basta un articulo que no exista para marcar error
			   Cursor fila = db.rawQuery("SELECT * FROM TmpAP" ,  null);
		       if (fila.moveToFirst()) {
		        	do {
		        		// Existe gets the presentation as three digits, e.g. 7 as "007".
		        		boolean plNoExiste=!gestorArt.Existe(fila.getString(4),String.format(Locale.getDefault(),"%03d", fila.getInt(5)));
		        		if (plNoExiste){siError=true; pcMen=pcMen+"\n"+fila.getString(4)+"/"+fila.getInt(5)+" NO EXISTE.";}
		        	} while(fila.moveToNext());
		        }		       
			   fila.close();
		       
			   //Control de Artículos Negociados ----------------------------------------------------
			   if((!siError)&& (piTabNego!=0)){
			   	   // Runs only when every article exists and a negotiation table is set; each row
			   	   // SiNegociado rejects adds a NO NEGOCIADO message.
			   	   fila = db.rawQuery("SELECT * FROM TmpAP" ,  null);
			       if (fila.moveToFirst()) {
			        	do {
			        		String pcArt = fila.getString(4);  int piPre= fila.getInt(5) ;
							if (!SiNegociado(pcArt,String.format(Locale.getDefault(),"%03d", piPre))){pcMen=pcMen+"\n"+pcArt+"/"+ piPre +" NO NEGOCIADO.";siError=true;}
			        	} while(fila.moveToNext());
			        }
			   fila.close();
			   }
			   
			   // Control de Articulos- Lineas de oferta y venta --------------------------------------------------
			   if(!siError){
           			// Each TmpAP row must match a TmpART row of the same type, line, article and
           			// presentation, i.e. be one of the articles CargaTmpART admitted for that
           			// line.
           			fila = db.rawQuery("SELECT * FROM TmpAP", null);
           			if (fila.moveToFirst()) {
           				do {
           					String pcTipo = "";
           					// Type "V" is reported as venta and "O" as regalo; any other type
           					// leaves the word empty.
           					if(fila.getString(1).trim().equals("V")){pcTipo="venta";} if(fila.getString(1).trim().equals("O")){pcTipo="regalo";}
           					if(!gestorTmpART.Existe(fila.getString(1), fila.getInt(2), fila.getString(4), fila.getInt(5))){pcMen=pcMen+"\n"+"Articulo " + fila.getString(4).trim() +"/"+ (String.format(Locale.getDefault(),"%03d", fila.getInt(5)) +  "en linea de " + pcTipo + " " + String.format(Locale.getDefault(),"%d", fila.getInt(2))+"es incorrecto") ;}
           				}while(fila.moveToNext());
           			}fila.close();
           			
           			 //Control de Cantidades -------------------------------------------------------- 
				       String psSql4 = "SELECT * FROM AGPROMOSLINS WHERE TRIM(FCAGPLSAGRUPACION) = ?";
				       	     
				       // For AGPROMOSLINS lines whose column 4 is 1, the summed TmpAP quantity of
				       // that type and line must equal column 9 exactly. E.g. column 9 = 6 with
				       // rows of 2 and 3 gives 5 and a message for that line, numbered with two
				       // digits such as "03".
				       fila=db.rawQuery(psSql4, new String[]{pcAgCod});
					   if (fila.moveToFirst()) {     	      	    
							do {
								String pcTipo = (fila.getString(2).trim().equals("V")? "venta ":"");
								if(fila.getString(2).trim().equals("O")){pcTipo ="regalo ";}
								if(fila.getInt(4) == 1){      		
				        		    if(gestorTMPAP.SumaCanLin(fila.getString(2), fila.getInt(3)) != fila.getFloat(9)){
				        			    pcMen=pcMen+"\n"+"Las cantidades en la linea de " + pcTipo + " " + String.format(Locale.getDefault(),"%02d", fila.getInt(3))+" no son correctas.";
				        		    }
								}
			        	    }while(fila.moveToNext());
						}fila.close();		 				 	  
			   }
			   
			   //Control de Articulos Obligatorios en AgruProm --------------------------------------------------------
			   if(!siError){
					 // For sale lines with a non-zero column 10, SumaCanObliLin is added up over
					 // every TmpART article of the same type and line; a total below column 10
					 // adds a message. E.g. column 10 = 4 and totals of 1 and 2 give 3, which is
					 // short.
					 String psSql5 = "SELECT * FROM AGPROMOSLINS WHERE TRIM(FCAGPLSAGRUPACION) = ? AND TRIM(fcAgPLsTipoLinea) = 'V' ";
					 fila=db.rawQuery(psSql5, new String[]{pcAgCod});

					 if (fila.moveToFirst()) {       
						 do {
					         if(fila.getFloat(10)!=0){
			        	        String pcAgrupTipo = fila.getString(2).trim(); int piLinea = fila.getInt(3), piCodregAgrLin = fila.getInt(7);
			        	        String pcAgrupa = fila.getString(6), pcCodregAgrLin = fila.getString(5); float pnCantregAgrLin = fila.getFloat(10);
			        	        
			        	        String pcTipo = (fila.getString(2).trim().equals("V")?"venta ":"");
								if(fila.getString(2).trim().equals("O")){pcTipo ="regalo ";}

								String psSql6 = "SELECT * FROM TmpART WHERE TRIM(TmpArt.fcTmpATip) = '" + pcAgrupTipo.trim() + "' AND tmpART.fiTmpALin = " + piLinea;		 
								Cursor fila2 = db.rawQuery(psSql6, null);
								float pnCantLin=0.0f;
								
								if (fila2.moveToFirst()) {       
									do {	
										      String pcAgrupa2 = fila2.getString(3); int piPre =fila2.getInt(4);
											  // Each call gets the TmpART article (column 3) and
											  // presentation (column 4) together with the line's
											  // columns 5, 6 and 7.
											  pnCantLin=pnCantLin+gestorTMPAP.SumaCanObliLin(pcCodregAgrLin, pcAgrupTipo, piLinea, pcAgrupa2, piPre, pcAgrupa, piCodregAgrLin);
									 }while(fila2.moveToNext()); 
								}fila2.close();
									
								if(pnCantLin < pnCantregAgrLin){pcMen= pcMen+"\n"+"Las cantidades obligatorias en la linea de " + pcTipo + " " + String.format(Locale.getDefault(),"%02d",  piLinea)+" no son correctas.";}
							}
						}while(fila.moveToNext());
					}fila.close();
			   }
			   
		    } catch (Exception e) {  Toast.makeText(this,"TEST() "+e.getMessage(), Toast.LENGTH_LONG).show();}
		 
		 // An exception shows a toast and returns the messages gathered before it.
		 return pcMen;
	}
	
	

	/**
	 * Turns a grouping option into a label. Options 3 to 7 start from a fixed default and, when
	 * the article or the general record has a non-zero code for that option, read fcAgrNombre from
	 * Agrupaciones, preferring the article's code; option 8 uses fxTamC and fxLabCan; any other
	 * option gives "".
	 */
	private String NombreAgru (int piOpcion)  {
	 String pcNombre="";
	 	    if (piOpcion == 3){ 
	 	    	// E.g. oArt.getAgAlm() 0 and oGeneral.getAgAlm() 7 looks up code 7; if
	 	    	// Agrupaciones has no row for 7 the label stays "Und.Alm", and with several rows
	 	    	// the last one wins.
	 	    	pcNombre="Und.Alm"; if (oArt.getAgAlm()!=0 || oGeneral.getAgAlm()!=0 ){
	 	    		int piAgAlm = oArt.getAgAlm(); if (piAgAlm==0){piAgAlm=oGeneral.getAgAlm();}
	 	    		String pcSql = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + (piAgAlm);
	 	    		Cursor fila = db.rawQuery(pcSql, null); 
	 	    		if (fila.moveToFirst()) {
	 	    			do {  pcNombre=fila.getString(0);} while(fila.moveToNext());
	 	    		}fila.close();
	 	    	}
	 	    }

	 	    if (piOpcion == 4){ 
 	    	// Options 4 to 7 repeat that pattern with AgBas, AgLog, AgCom and AgCsm.
 	    	pcNombre="Und.Bas"; if (oArt.getAgBas()!=0 || oGeneral.getAgBas()!=0 ){
 	    		int piAgBas = oArt.getAgBas(); if (piAgBas==0){piAgBas=oGeneral.getAgBas();}
 	    		String pcSql = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + (piAgBas);
 	    		Cursor fila = db.rawQuery(pcSql, null); 
 	    		if (fila.moveToFirst()) {
 	    			do {  pcNombre=fila.getString(0);} while(fila.moveToNext());
 	    		}fila.close();
 	    	}
 	    }
 	    
 	    if (piOpcion == 5){ 
 	    	pcNombre="Und.Log"; if (oArt.getAgLog()!=0 || oGeneral.getAgLog()!=0 ){
 	    		int piAgLog = oArt.getAgLog(); if (piAgLog==0){piAgLog=oGeneral.getAgLog();}
 	    		String pcSql = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + (piAgLog);
 	    		Cursor fila = db.rawQuery(pcSql, null); 
 	    		if (fila.moveToFirst()) {
 	    			do {  pcNombre=fila.getString(0);} while(fila.moveToNext());
 	    		}fila.close();
 	    	}
 	    }
 	    
 	    if (piOpcion == 6){ 
  	    	pcNombre="Und.Com"; if (oArt.getAgCom()!=0 || oGeneral.getAgCom()!=0 ){
  	    		int piAgCom = oArt.getAgCom(); if (piAgCom==0){piAgCom=oGeneral.getAgCom();}
  	    		String pcSql = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + (piAgCom);
  	    		Cursor fila = db.rawQuery(pcSql, null); 
  	    		if (fila.moveToFirst()) {
  	    			do {  pcNombre=fila.getString(0);} while(fila.moveToNext());
  	    		}fila.close();
  	    	}
  	    }
 	    
 	    if (piOpcion == 7){ 
   	    	pcNombre="Und.Csm"; if (oArt.getAgCsm()!=0 || oGeneral.getAgCsm()!=0 ){
   	    		int piAgCsm = oArt.getAgCsm(); if (piAgCsm==0){piAgCsm=oGeneral.getAgCsm();}
   	    		String pcSql = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + (piAgCsm);
   	    		Cursor fila = db.rawQuery(pcSql, null); 
   	    		if (fila.moveToFirst()) {
   	    			do {  pcNombre=fila.getString(0);} while(fila.moveToNext());
   	    		}fila.close();
   	    	}
   	    }
    
 	    if (piOpcion == 8){ 
 	    	// Shows "Cantidad" unless the article type is "2" or pdTamC is 1, in which case the
 	    	// long unit name from fxLabCan is used. E.g. type "1", SumTam 6 and Mult 2 give pdTamC
 	    	// 3 and "Cantidad"; SumTam 2 and Mult 2 give 1 and the unit name.
 	    	pdTamC = 0.0f; fxTamC(oArt.getTipArt(),oArt.getSumTam(),oArt.getMult(),oArt.getUndCsm());
 	    	pcNombre = (( !oArt.getTipArt().trim().equals("2")) && (pdTamC!=1)? "Cantidad" : fxLabCan(oArt.getMed(),false));
	    }
 	    
 	  return pcNombre;
	}
	
	/**
	 * Computes pdTamC as size sum over multiplier; a zero multiplier and a non-positive size are
	 * first replaced by 1, article type "2" forces 1, and a result of 0 or below becomes 1. E.g.
	 * SumTam 0 and Mult 0 give 1/1 = 1; SumTam 4 and Mult -2 give -2, then 1.
	 */
	private void fxTamC (String pcFamiliaArticulo, float pnSumaTamArt, float pnMult, float pnUndCompraVenta)  {
		pnMult=(pnMult==0?1:pnMult);  pnSumaTamArt=(pnSumaTamArt<=0?1:pnSumaTamArt);
		pdTamC = pnSumaTamArt / pnMult;
		if(pcFamiliaArticulo.trim().equals("2")){pdTamC=1;}
		if(pdTamC <= 0){pdTamC = 1.0f;} 	 		
	}
	
	/**
	 * Maps a numeric measure code to a unit label: plActiva true picks the short forms, false the
	 * long ones. Codes 1 to 5 and 7 to 11 have labels; anything else, including non-numeric text
	 * read as 0, gives "Unds" in short form and "Unidades" in long form.
	 */
	private String fxLabCan (String piMed, boolean plActiva)  {

	    int piME=0; String pcDev="Unds";
        if (MdShared.isNumerico(piMed,0)){piME=Integer.parseInt(piMed.trim()); }

        if (plActiva){
        	switch(piME){
        	 case 1: pcDev="Kgms"; break;
           	 case 2: pcDev="Ltrs"; break;
      		 case 3: pcDev="Mtrs"; break;
      		 case 4: pcDev="Mtrs2"; break;
      		 case 5: pcDev="Mtrs3"; break;
      		 case 7: pcDev="Docs"; break;
      		 case 8: pcDev="U100g"; break;
      		 case 9: pcDev="U100ml"; break;
      		 case 10: pcDev="Lvds"; break;
      		 case 11: pcDev="Tnms"; break;
           }
        }
        else{
        	switch(piME){
	       	 case 1: pcDev="Kgms"; break;
	       	 case 2: pcDev="Litrs"; break;
	  		 case 3: pcDev="Metrs"; break;
	  		 case 4: pcDev="Metrs2"; break;
	  		 case 5: pcDev="Metrs3"; break;
	  		 case 7: pcDev="Docenas"; break;
	  		 case 8: pcDev="Und.100g"; break;
	  		 case 9: pcDev="Und.100ml"; break;
	  		 case 10: pcDev="Lavados"; break;
	  		 case 11: pcDev="Toneladas"; break;
	  		 default: pcDev="Unidades"; break;
	        }
        }
        return pcDev;
	}
	
	
	
    /**
     * Blocks the caller without leaving the UI thread. Looper.loop() runs a nested message loop,
     * and that loop is left only when a RuntimeException escapes it. The handler created when
     * plSioNo or plEspera is true throws on its first message, and the Si and No buttons, or
     * Aceptar when waiting, send that message.
     * PruebaTEST relies on this pause, because its return value is read after the dialog is
     * handled.
     */
    public void DialogoAviso(String pcTit, String pcMsj1, String pcMsj2, boolean plSioNo, final boolean plEspera )  {

       	// Only one common dialog is kept; an earlier one is dismissed before the field is
       	// replaced.
       	if (customDialog != null) {customDialog.dismiss();}
        try{
            if (plSioNo || plEspera){
                // The handler is bound to the calling thread's looper, the UI thread here, so its
                // message is dispatched inside the nested loop started below.
                handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }});
            }
            customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            // Not cancelable, so the back key cannot close it and the loop ends only through the
            // buttons.
            customDialog.setCancelable( false );
            customDialog.setContentView(R.layout.dialogo_comun);
               
            TextView lblTit= ((TextView )customDialog.findViewById(R.id.tvTitulo));lblTit.setText( pcTit );
            TextView lblMsj1= ((TextView )customDialog.findViewById(R.id.tvMsj1));lblMsj1.setText( pcMsj1 );
            TextView lblMsj2= ((TextView )customDialog.findViewById(R.id.tvMsj2));lblMsj2.setText( pcMsj2 );
            
            LinearLayout lyBtYN= ( LinearLayout )customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lyBtAcep= ( LinearLayout )customDialog.findViewById(R.id.lyBtAcep);
            
                
                lblMsj1.setText(pcMsj1);
                // plSioNo shows the Si/No pair; otherwise only Aceptar is visible.
                if(!plSioNo ){
                    lyBtYN.setVisibility(View.GONE);
                    lyBtAcep.setVisibility(View.VISIBLE);
                }else{
                    lyBtYN.setVisibility(View.VISIBLE);
                    lyBtAcep.setVisibility(View.GONE);
                } 
            
            ((Button )customDialog.findViewById(R.id.btNo)).setOnKeyListener(new View.OnKeyListener(){ 
                @Override 
                public boolean onKey(View v, int keyCode, KeyEvent event) { 
                    return true; 
                }});
            ((Button )customDialog.findViewById(R.id.btSi)).setOnKeyListener(new View.OnKeyListener(){ 
                @Override 
                public boolean onKey(View v, int keyCode, KeyEvent event) { 
                    return true; 
                }});    
                
            ((Button )customDialog.findViewById(R.id.btNo)).setOnClickListener(new View.OnClickListener() {
                @Override 
                public void onClick(View arg0) {   
                   try{
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();         
                    }catch(Exception ex){Toast.makeText(arg0.getContext(),"btNo  "+ ex.getMessage(), Toast.LENGTH_LONG).show();}
                }
            });   
                   
            ((Button )customDialog.findViewById(R.id.btSi)).setOnClickListener(new View.OnClickListener() { 
                @Override 
                public void onClick(View arg0) {   
                    try{                    
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();         
                    }catch(Exception ex){Toast.makeText(arg0.getContext(),"btSi  "+ ex.getMessage(), Toast.LENGTH_LONG).show();}
                }
            });   
                   
            ((Button )customDialog.findViewById(R.id.btAceptar)).setOnClickListener(new View.OnClickListener()  {
                @Override 
                public void onClick(View arg0) { 
                    // Aceptar sends the message only when waiting, since only then is a nested
                    // loop running to be ended.
                    if (plEspera){handler.sendMessage(handler.obtainMessage());}
                    customDialog.dismiss();
                }
            });  

            customDialog.show();
            // The nested loop runs only with plEspera; the RuntimeException from the handler lands
            // in the catch and the method returns to its caller.
            if (plEspera){
            try {Looper.loop();}
            catch(RuntimeException e){customDialog.dismiss();}
            }

        }catch (Exception ex){customDialog.dismiss();}
    }
	
	
	
	/**
	 * Checks stock for each TmpAP row, only for documents of type "V" whose pcDocdoc is not
	 * "Pedido" and only when the first character of the agent's ExiControl is not "0"; ExiControl
	 * must therefore hold at least one character. Rows for which TieneGestInventario is true and
	 * whose quantity exceeds the stock set plExistencias false under modes "2" and "3"; under any
	 * other mode it stays true.
	 */
	private void ControlExistencias() {
        plExistencias=true;
        float pnCan, pnTotalExi;
        int piPre;
        String pcMsjTxt="", pcArt;

        // pcDocdoc and pcTipoDoc come from the intent extras and must be present here.
        if ((!pcDocdoc.trim().equals("Pedido"))&& pcTipoDoc.trim().equals("V")){
            if (!oAgente.getExiControl().substring(0,1).trim().equals("0")){

            	Cursor fila = db.rawQuery("SELECT * FROM TmpAP" ,  null);
            	if (fila.moveToFirst()) {
            		do {       
            			pnCan=fila.getFloat(7);
            			pcArt=fila.getString(4);
            			piPre=fila.getInt(5);            			
            			// Each row is compared alone with the article's full stock, so two rows of
            			// the same article are not added together. E.g. stock 4 and quantity 6
            			// give -2 and a NO DISPONIBLE message.
            			pnTotalExi=ExiArticulo(pcArt, piPre);
            			
            			//Controlar  si se mueve Existencias para selección de Pedido
            			if(gestorArt.TieneGestInventario(pcArt, piPre)){
                            if ((pnTotalExi-pnCan)<0){
                            if (oAgente.getExiControl().substring(0,1).trim().equals("3")){plExistencias=false; pcMsjTxt=pcMsjTxt+"\n"+"Articulo "+pcArt.trim()+"/"+piPre +" Existencia NO DISPONIBLE";}
                            else if (oAgente.getExiControl().substring(0,1).trim().equals("2")){plExistencias=false; pcMsjTxt=pcMsjTxt+"\n"+"Articulo "+pcArt.trim()+"/"+piPre +" Existencia NO DISPONIBLE";}
                            }
                        }
            		}while(fila.moveToNext());}
            	fila.close();	
            						            	
            	// Mode "2" asks with Si/No and blocks; Si sets plExistencias back to true so the
            	// user may continue, No keeps it false.
            	if((!plExistencias) && (oAgente.getExiControl().substring(0,1).trim().equals("2"))){
            		DialogoExis("AVISO EXISTENCIAS",pcMsjTxt,"¿Desea Continuar?", true, false);	
            	}	
            	
            	// Mode "3" shows only Aceptar, which keeps plExistencias false, so short stock
            	// always blocks acceptance in that mode.
            	if ((!plExistencias) && (oAgente.getExiControl().substring(0,1).trim().equals("3"))){
            		DialogoExis("AVISO EXISTENCIAS",pcMsjTxt,"",true,true);
            	}

            }
        }
	}
	
    /**
     * Adds getdCan from the Almacen records for keys "0" and "1" and the AlmaWW records for the
     * same keys; a missing record adds nothing. E.g. 10, none, -3 and none give 7. On an exception
     * a toast is shown and 0 is returned, since the result is assigned only at the end.
     */
    private float ExiArticulo (String pcArt, int piPre)   {
	float pnExistencia=0;
            try{            	
                float pnCan =0.0f, pnUnd=0.0f;

                oAlmacen= null;

                oAlmacen=gestorALMA.leeAlmacen(pcArt, piPre,"0");
                if (oAlmacen!=null){
                    pnCan += oAlmacen.getdCan();
                    pnUnd += oAlmacen.getdUnd();
                }
                
                oAlmacen= null;
                oAlmacen=gestorALMA.leeAlmacen(pcArt, piPre,"1");
                if (oAlmacen!=null){
                    pnCan += oAlmacen.getdCan();
                    pnUnd += oAlmacen.getdUnd();
                }
                
                oAlmaWW= null;
                oAlmaWW=gestorALMAWW.leeAlmaWW(pcArt, piPre, "0");
                if (oAlmaWW!=null){
                    pnCan += oAlmaWW.getdCan();
                    pnUnd += oAlmaWW.getdUnd();
                }
                
                oAlmaWW= null;
                oAlmaWW=gestorALMAWW.leeAlmaWW(pcArt, piPre, "1");
                if (oAlmaWW!=null){
                    pnCan += oAlmaWW.getdCan();
                    pnUnd += oAlmaWW.getdUnd();
                }
                
                pnExistencia = pnCan;

            }catch (Exception ex) {Toast.makeText(this, "ExiArticulo() "+ex.getMessage(), Toast.LENGTH_LONG).show();}
                         
            return pnExistencia;
	}
	
	
    /**
     * Variant of DialogoAviso used by ControlExistencias: each button stores the user's choice in
     * plExistencias before sending the message that ends Looper.loop. plMostrarPulsar forces the
     * Aceptar-only layout even when plSioNo is true, and the nested loop runs whenever plSioNo is
     * true.
     */
    public void DialogoExis(String pcTit, String pcMsj1, String pcMsj2, boolean plSioNo, final boolean plMostrarPulsar)  {
        try{
            // An existing handler is reused; a handler made here or in DialogoAviso throws on its
            // message, so either one ends the loop.
            if (plSioNo && handler == null){
                handler = new Handler(new Handler.Callback() {
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }});
            }
            // The previous customDialog is not dismissed here, only replaced in the field.
            customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            customDialog.setCancelable( false );
            customDialog.setContentView(R.layout.dialogo_comun);
               
            TextView lblTit= ((TextView )customDialog.findViewById(R.id.tvTitulo));lblTit.setText( pcTit );
            TextView lblMsj1= ((TextView )customDialog.findViewById(R.id.tvMsj1));lblMsj1.setText( pcMsj1 );
            TextView lblMsj2= ((TextView )customDialog.findViewById(R.id.tvMsj2));lblMsj2.setText( pcMsj2 );
            
            LinearLayout lyBtYN= ( LinearLayout )customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lyBtAcep= ( LinearLayout )customDialog.findViewById(R.id.lyBtAcep);
            
            lblMsj1.setText(pcMsj1);
            
            if(!plMostrarPulsar){
                if(!plSioNo ){
                    lyBtYN.setVisibility(View.GONE);
                    lyBtAcep.setVisibility(View.VISIBLE);
                }else{
                    lyBtYN.setVisibility(View.VISIBLE);
                    lyBtAcep.setVisibility(View.GONE);
                }
            }else{
                lyBtYN.setVisibility(View.GONE);
                lyBtAcep.setVisibility(View.VISIBLE);
            }   
            
           
            ((Button )customDialog.findViewById(R.id.btNo)).setOnClickListener(new View.OnClickListener() {
                @Override 
                public void onClick(View arg0) {   
                    // No and Aceptar set false and Si sets true; the value is stored before the
                    // message so it is in place when the loop unwinds.
                    plExistencias=false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();         
                }
            });   
                   
            ((Button )customDialog.findViewById(R.id.btSi)).setOnClickListener(new View.OnClickListener() { 
                @Override 
                public void onClick(View arg0) {   
                    plExistencias=true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();            
                }
            });   
                   
            ((Button )customDialog.findViewById(R.id.btAceptar)).setOnClickListener(new View.OnClickListener()  {
                @Override 
                public void onClick(View arg0) { 
                    plExistencias=false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });  

            customDialog.show();
            // Blocks until a button sends the message; the thrown RuntimeException is caught here
            // and the dialog dismissed.
            if (plSioNo){
                try
                    {Looper.loop();}
                catch(RuntimeException e){customDialog.dismiss();}
                }

        }catch (Exception ex){customDialog.dismiss();}
    }

}
