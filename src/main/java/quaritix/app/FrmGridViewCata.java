/*
 * Shows the top level of an article catalogue: a spinner plus a grid of tiles. The tiles are
 * families per division, brands, manufacturers, groups, sections or classes, chosen by the
 * "OpcionVerCata" preference. Each Obtener* builder queries the database opened by AbrirBD,
 * refills the shared lista_familias and installs a tile click listener. A tile click, the filter
 * dialog callback and a search submit each store the selection in the "parametros" preferences and
 * start FrmSubFyArt with a Bundle of filters and the intent's context values. onCreate may forward
 * straight to FrmSubFyArt when the saved catalogue position asks for it, and Back clears the
 * catalogue keys before finishing.
 */
package quaritix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import quaritix.adapters.DivListAdapter;
import quaritix.adapters.FamiliasGVAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.beans.Divisiones;
import quaritix.beans.Familias;
import quaritix.uti.DialogoAcotaCata;

/**
 * Implements OnQueryTextListener so the SearchView set up in onCreateOptionsMenu reports submitted
 * text to onQueryTextSubmit, which opens FrmSubFyArt with that text as the article search.
 */
public class FrmGridViewCata extends Activity implements OnQueryTextListener {

	/**
	 * Context values read from the launching intent in onCreate and copied into the Bundles sent
	 * to FrmSubFyArt. pcClase is different: the filter dialog callback sets it, and it narrows the
	 * CLASES query in ObtenerClases.
	 */
	private String pcPedido ="", pcProvNota = "", pcClase = "";
	private int piDE=0, piLineas= 0, piTabNego = 0;
	/**
	 * piOpcionVerCata picks the tile builder in this class's three switches: 1 divisions, 2
	 * groups, 3 sections, 4 manufacturers, 5 brands, 6 classes; any other value falls back to
	 * divisions. A piCod of 0 marks a direct entry, see plEntradaDirectaCata.
	 */
	int piCod= 0, piOpcionVerCata = 1;
	private String pcCli;

	/**
	 * VerTodo (-2) is the code of the trailing "VerTodo" tile that every builder appends, and the
	 * default for the famCata and subfCata preferences. Family and subfamily codes of 0 from the
	 * dialog or the *RC keys are turned into it before being stored or sent.
	 */
	private final int VerTodo = -2;
	private final int SinFamilia = 0;

   GridView gridView;
   /**
    * Static reference to the running instance, assigned in onCreate.
    */
   public static Activity Catalogo;
   
   LinearLayout layout;

   private int iDivCata;

    /**
     * Division code of the current spinner selection, written by the spinner listener in
     * ObtenerDiv and sent as "Division" by the dialog callback and by search submits. In modes 2
     * to 6 ObtenerDiv is not run, so no listener writes it and it keeps its initial 0.
     */
    public int iDivisionSel;
    /**
     * cQuery holds the main tile query and cQuery1 the count and image lookups of whichever
     * builder is running. They are overwritten on each use and carry nothing from one call to the
     * next.
     */
    private String cQuery, cQuery1, cQuery2;
  
    private int iSubfCata;
    private int iOpcionCata;
    private Spinner sp;
    private Divisiones oDivisiones;
    private DivListAdapter DivAdapter;
    /**
     * Spinner contents. Every builder clears and refills this list; outside division mode it holds
     * a single label entry and the spinner is disabled.
     */
    private final ArrayList<Divisiones> Lista_divisiones = new ArrayList<Divisiones>();
	 private SearchView mSearchView;
	 private String cArtiBuscaCata;
       
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    
    /**
     * Built in onCreate and handed to each DialogoAcotaCata opened from the filter menu item. Its
     * finDialogoCC rebuilds the grid, saves the filters and opens FrmSubFyArt.
     */
    public DialogoAcotaCata.Acotaciones myListener;

    /**
     * Saved catalogue position and filters. They are loaded by cargarPosiCata or, on a return with
     * "recufilcata", from the *RC keys, and are forwarded when onCreate jumps straight to the
     * article list.
     */
    private int iSeccionCata;
    private int iGrupoCata;
    private int iFabricanteCata;
    private int iMarcaCata;
   /**
    * iPosiCata -1 means stay on this grid; any value of 0 or more, or -3, makes onCreate start
    * FrmSubFyArt at once.
    */
   private int iPosiCata;
   private int iFamCata;
   static Context conte;



@Override
public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
}

	 /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// State shared with the rest of the app goes through the private "parametros" preferences
		// file, which the methods here open the same way.
		SharedPreferences myPrefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        setContentView(R.layout.gridview_familia);
        Catalogo = this;
        // Incoming extras. When onCreate forwards to FrmSubFyArt it reuses this same Bundle, with
        // the filter keys added.
        Bundle ObtenDatos = this.getIntent().getExtras();

        sp = (Spinner) findViewById(R.id.spinner1);   // Division
        gridView = (GridView) findViewById(R.id.gridView1);

		//CANCELO EL TECLADO
		OcultaTeclado();
        

         // The database must be open before the switch below, because every builder reads db. If
         // AbrirBD fails, db stays null and each builder fails inside its own try block.
         AbrirBD();
       	 // A missing preference defaults to 1, the division list.
       	 piOpcionVerCata = myPrefs.getInt("OpcionVerCata",  1);
       	 // The tiles are built before the extras are read; the builders only use piCod, pcCli and
       	 // the other context values later, inside their click listeners. The same switch is
       	 // repeated in the dialog callback and in onQueryTextSubmit.
       	 switch(piOpcionVerCata) {
            case 1:
           	 ObtenerDiv();    // La primera lista es la de Divisiones. 
           	 break;
            case 2:
           	 ObtenerGrupos();
           	 break;
            case 3:
           	 ObtenerSecciones();
           	 break;
            case 4:
           	 ObtenerFabricantes();
           	 break;
            case 5:
           	 ObtenerMarcas();
           	 break;
            case 6:
           	 ObtenerClases();
           	 break;
            default:
           	 ObtenerDiv(); 
            	} 

 		// Missing keys read as 0 or "".
 		piCod = ObtenDatos.getInt("CODIGO",  0);
 		pcCli = ObtenDatos.getString("Cliente",  "");
 		piDE = ObtenDatos.getInt("DE",  0);
 		piLineas = ObtenDatos.getInt("Lineas",  0);
		pcPedido = ObtenDatos.getString("cpedido",  "");
		pcProvNota = ObtenDatos.getString("cprove",  "");
		piTabNego = ObtenDatos.getInt("piTabNego",  0);
		// A CODIGO of 0, or none at all, marks a direct entry. Such an entry drops the client and
		// DE values and starts with no saved catalogue position.
		plEntradaDirectaCata= piCod == 0?true:false;
        
 		if (plEntradaDirectaCata){
			 pcCli  = "";
			 piDE  = 0;
			 // Clearing these keys before cargarPosiCata makes it return its defaults, notably
			 // posiCata -1. The non-direct block below is also skipped, so a direct entry always
			 // shows this grid first instead of jumping on.
			 myPrefs.edit()
			 	.remove("division")
			 	.remove("familiaArt")
			 	.remove("subfamiliaArt")
			 	.remove("Filtro")
			 	.remove("SubFiltro")
			 	.remove("posiArt")
			 	.remove("divCata")
			 	.remove("famCata")
			 	.remove("subfCata")
			 	.remove("posiCata")
			 	.remove("ventacata")
			 	.remove("ventacatalong")
			 	.remove("ArtiBuscaCata")
			 	.remove("grupoCata")
			 	.remove("seccionCata")
			 	.remove("fabriCata")
			 	.remove("marcaCata")
			 	.remove("opcCata")
			 	.commit();
 		 }
		// Loads the saved position and filters; for a non-direct entry they may be overridden just
		// below.
		cargarPosiCata();

		if(!plEntradaDirectaCata){
			 // "recufilcata" asks for the filters last saved under the *RC keys to be restored.
			 // iPosiCata -3 forces the jump to FrmSubFyArt unless every restored filter turns out
			 // neutral.
			 if (myPrefs.getBoolean("recufilcata", false)){
				 	iPosiCata = -3; // Para que nos muestre los artículos directamente, viniendo desde el pedido.
				 	iDivCata = myPrefs.getInt("DivisionRC", 0);
				 	iFamCata = myPrefs.getInt("FamiliaRC",VerTodo);
				 	// A stored family of 0 is treated as VerTodo, and the VerTodo case also stores
				 	// a column count of 3.
				 	iFamCata = iFamCata == 0?VerTodo:iFamCata;
				 	if (iFamCata == VerTodo )
				 		myPrefs.edit().putInt("NumColumnsCata" , 3).commit();
				 	iSubfCata = myPrefs.getInt("SubfamiliaRC",0);
					cArtiBuscaCata = myPrefs.getString("ArtiBuscaRC","");
					iGrupoCata = myPrefs.getInt("GrupoRC",0);
					iSeccionCata = myPrefs.getInt("SeccionRC",0);
					iFabricanteCata = myPrefs.getInt("FabricanteRC",0);
					iMarcaCata = myPrefs.getInt("MarcaRC",0);
					iOpcionCata = myPrefs.getInt("rbOpcionRC",0);
					// Example: DivisionRC 0, FamiliaRC 0 (now -2), SubfamiliaRC 0, ArtiBuscaRC "%"
					// and the other RC values 0 give iPosiCata -1, so the grid is shown instead of
					// an unfiltered article list. If ArtiBuscaRC is missing, its default "" is not
					// "%", so the jump still happens.
					if (iDivCata == 0 && iFamCata == VerTodo && (iSubfCata == 0 || iSubfCata == VerTodo)
					    && cArtiBuscaCata.trim().equals("%") && iGrupoCata == 0 && iSeccionCata == 0
							&& iFabricanteCata == 0 && iMarcaCata == 0 && iOpcionCata == 0  	)
				 		iPosiCata = -1;
			 }
		} 
 		
		 // With -1 the user stays here. The tiles were already built above, and this activity is
		 // not finished, so it remains under FrmSubFyArt on the back stack.
		 if (iPosiCata  > -1 || iPosiCata == -3) {					// Ya está bajado a una foto.
			 Intent intent = new Intent(getApplicationContext(), FrmSubFyArt.class);
			 	// These filter keys have the same names as the ones the tile listeners, the dialog
			 	// callback and the search submit put in their Bundles.
			 	ObtenDatos.putInt("Division", iDivCata);
			 	ObtenDatos.putInt("Familia", iFamCata);
			 	ObtenDatos.putInt("Subfamilia", iSubfCata);
				ObtenDatos.putString("ArtiBusca",cArtiBuscaCata );
				ObtenDatos.putInt("Grupo", iGrupoCata );
				ObtenDatos.putInt("Seccion", iSeccionCata );
				ObtenDatos.putInt("Fabricante", iFabricanteCata );
				ObtenDatos.putInt("Marca", iMarcaCata );
				ObtenDatos.putInt("rbOpcion", iOpcionCata );
		
		 	ObtenDatos.putInt("CODIGO", piCod);
		 	ObtenDatos.putString("Cliente", pcCli);
		 	ObtenDatos.putInt("DE", piDE);
		 	ObtenDatos.putInt("Lineas", piLineas);
			ObtenDatos.putString("cpedido", pcPedido);
			ObtenDatos.putString("cprove", pcProvNota);
			ObtenDatos.putInt("piTabNego", piTabNego);
	
			// The forwarded extras also keep every key that arrived with the launching intent.
			intent.putExtras(ObtenDatos);
		 startActivity(intent);
 		}

        

		/* En el cuadro de diálogo para el filtro */
		myListener = new DialogoAcotaCata.Acotaciones() {    // Después de pulsar el botón Aceptar del diálogo, las acciones a tomar.
    		@Override
			public void finDialogoCC(String pcArtiBusca, String pcClase, String pcFiltro, String pcSubFiltro, String cliente, 
					                 String cpedido, int piPosiCata, int piGrupo, int piSeccion, int piFabricante, int piMarca,
					                 int piFam, int piSubFam, int piOpcion, boolean plAceptar) {
    			
    			// Stored first so that, in mode 6, ObtenerClases in the switch below rebuilds with
    			// the new class filter.
    			FrmGridViewCata.this.pcClase = pcClase;
    			
    			if (plAceptar){
       				try{
    		            switch(piOpcionVerCata) {
    		            case 1:
    		           	 ObtenerDiv();    // La primera lista es la de Divisiones. 
    		           	 break;
    		            case 2:
    		           	 ObtenerGrupos();
    		           	 break;
    		            case 3:
    		           	 ObtenerSecciones();
    		           	 break;
    		            case 4:
    		           	 ObtenerFabricantes();
    		           	 break;
    		            case 5:
    		           	 ObtenerMarcas();
    		           	 break;
    		            case 6:
    		           	 ObtenerClases();
    		           	 break;
    		            default:
    		           	 ObtenerDiv(); 
    		            }	
    					// Dialog results reset the position to -1, so a later onCreate that reads
    					// posiCata stays on the grid instead of jumping.
    					iPosiCata = -1;
    		            // Example: piFam 0 and piSubFam 0 each become -2, and a blank or all-space
    		            // search becomes the "%" wildcard, before they are stored and sent.
    		            piFam = piFam == 0?VerTodo:piFam;
    		            piSubFam = piSubFam == 0?VerTodo:piSubFam;
    			        pcArtiBusca= pcArtiBusca.trim().equals("")? "%":pcArtiBusca;

    		 		    //Lógica de guardado en prefencias.
    		 	   		SharedPreferences myPrefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);
    		 			// Saves the dialog filters under the *Cata keys read by cargarPosiCata.
    		 			// "divCata" takes iDivisionSel, the spinner's division, not a value from
    		 			// the dialog.
    		 			myPrefs.edit()
    		 				.putInt("divCata", iDivisionSel)
    		 				.putInt("famCata", piFam)
    		 				.putInt("subfCata", piSubFam)
    		 				.putInt("posiCata", iPosiCata)
    		 				.putBoolean("ventacata", true)
    		 				.putBoolean("ventacatalong", true)
    		 				.putString("ArtiBuscaCata", pcArtiBusca)
    		 				.putString("claseCata", pcClase)
    		 				.putInt("NumColumnsCata" , 3)
    		 				.putInt("grupoCata" , piGrupo)
    		 				.putInt("seccionCata" , piSeccion) 
    		 				.putInt("fabriCata" , piFabricante)
    		 				.putInt("marcaCata" , piMarca)
    		 				.putInt("opcCata" , piOpcion)
    		 				.commit();
    		 			// Only a non-direct entry also writes the *RC keys that onCreate restores
    		 			// when "recufilcata" is set.
    		 			if (!plEntradaDirectaCata){
	    		 			myPrefs.edit()
				 			.putInt("DivisionRC", iDivisionSel)
				 			.putInt("FamiliaRC", piFam)
				 			.putInt("SubfamiliaRC",piSubFam)
							.putString("ArtiBuscaRC",pcArtiBusca )
							.putString("cClaseRC",pcClase )
							.putInt("NumColumnsCata" , 3)
							.putInt("GrupoRC",piGrupo)
							.putInt("SeccionRC",piSeccion)
							.putInt("FabricanteRC",piFabricante)
							.putInt("MarcaRC",piMarca)
							.putInt("rbOpcionRC",piOpcion)
			 				.commit();	 
    		 			}    		                       
    				    
     		             // Division is the spinner selection; the rest of the Bundle is the
     		             // dialog's filters plus the context values.
     		             Intent intent = new Intent(getApplicationContext(), FrmSubFyArt.class);
       				    Bundle b = new Bundle();
    					b.putInt("Division", iDivisionSel);
    					b.putInt("Familia", piFam);
    					b.putInt("Subfamilia", piSubFam);
    					b.putString("ArtiBusca", pcArtiBusca);
    					b.putString("Clase", pcClase);
    					b.putInt("Grupo", piGrupo);
    					b.putInt("Seccion", piSeccion);
    					b.putInt("Fabricante", piFabricante);
    					b.putInt("Marca", piMarca);
    					b.putInt("rbOpcion", piOpcion);
    					b.putInt("CODIGO", piCod);
    					b.putString("Cliente", pcCli);
    					b.putInt("DE", piDE);
    					b.putInt("Lineas", piLineas);
    					b.putString("cprove", pcProvNota);
    					b.putInt("piTabNego", piTabNego);

    					 intent.putExtras(b);
    					 startActivity(intent);
    				} catch (Exception ex)
    				{
    	
    				}   		       			
    			}	
            }  
    	};	 
     } 

    /**
     * Back does not call the superclass method; borrarDatosPrefe clears the catalogue preferences
     * and then finishes the activity.
     */
    @Override
	public void onBackPressed() {
   	 borrarDatosPrefe();
   }
   
   /**
    * Removes the *Cata keys, including "claseCata", and the article filter keys, so the next
    * cargarPosiCata returns defaults. The *RC keys are left in place, so a later entry with
    * "recufilcata" can still restore them.
    */
   private void borrarDatosPrefe(){
	   SharedPreferences myPrefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);    
	   myPrefs.edit() 
   			.remove("division")
   			.remove("familiaArt")
   			.remove("subfamiliaArt")
   			.remove("Filtro")
   			.remove("SubFiltro")
			.remove("posiArt")
   			.remove("divCata")
   			.remove("famCata")
   			.remove("subfCata")
   			.remove("posiCata")
   			.remove("ventacata")
   			.remove("ventacatalong")
   			.remove("ArtiBuscaCata")
   			.remove("claseCata")
   			.remove("grupoCata")
   			.remove("seccionCata")
   			.remove("fabriCata")
   			.remove("marcaCata")
   			.remove("opcCata")
   			.commit();	
       finish();
   }   
         
    
    /**
     * Inflates the catalogue menu and routes its search action view to this activity's
     * OnQueryTextListener methods.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.catalogo, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setQueryHint("Buscar artículo\u2026");
	 	mSearchView.setOnQueryTextListener(this);
        this.setTitle("Catálogo de Artículos");

		return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * The home button finishes without clearing the catalogue preferences, unlike Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
           	 finish();
                return true;
            case R.id.action_filtrar:
            		DialogoAcota();
                return true;						
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	   /**
	    * The dialog gets the already open database through its db field, so it depends on AbrirBD
	    * having succeeded; its window background is made transparent.
	    */
	   private void DialogoAcota() {
		      // Instancia de DialogoAcotaCata
       	   DialogoAcotaCata dial = new DialogoAcotaCata(this, myListener);
       	   dial.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); 
       	   dial.db = db;
       	   dial.show(); 
       	}

		/**
		 * Returning false leaves typing to the SearchView's default handling; only submitted text
		 * starts a search.
		 */
		@Override
		public boolean onQueryTextChange(String newText) {
		    return false;
		}
		
		 /**
		  * Rebuilds the current mode's tiles, then opens FrmSubFyArt searching for the query, with
		  * every other filter neutral and Familia set to VerTodo. Returning false lets the
		  * SearchView also carry out its default submit action.
		  */
		 @Override
		 public boolean onQueryTextSubmit(String query) {
		   	 try{
  	        	// Sets the stored column count to 3, the same value the dialog path and a restored
  	        	// VerTodo family store.
  	        	SharedPreferences myPrefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);
			    myPrefs.edit()
			    .putInt("NumColumnsCata" , 3)
				.commit();
		   		 
		            Intent intent = new Intent(getApplicationContext(), FrmSubFyArt.class);
		            Bundle obtenDatos = new Bundle();
		            switch(piOpcionVerCata) {
		            case 1:
		           	 ObtenerDiv();    // La primera lista es la de Divisiones. 
		           	 break;
		            case 2:
		           	 ObtenerGrupos();
		           	 break;
		            case 3:
		           	 ObtenerSecciones();
		           	 break;
		            case 4:
		           	 ObtenerFabricantes();
		           	 break;
		            case 5:
		           	 ObtenerMarcas();
		           	 break;
		            case 6:
		           	 ObtenerClases();
		           	 break;
		            default:
		           	 ObtenerDiv(); 
		            }	
		           	 // Of the context values, only Lineas, cprove and piTabNego go into this
		           	 // Bundle.
		           	 obtenDatos.putInt("Division", iDivisionSel);
		           	 obtenDatos.putString("ArtiBusca", query);
		           	 obtenDatos.putString("Clase", "");
		           	 obtenDatos.putInt("Grupo", 0);
		         	 obtenDatos.putInt("Seccion", 0);
		         	 obtenDatos.putInt("Fabricante", 0);
		        	 obtenDatos.putInt("Marca", 0);
		        	 obtenDatos.putInt("Familia", VerTodo);
		        	 obtenDatos.putInt("Subfamilia", 0);
		        	 obtenDatos.putInt("rbOpcion", 0);
		             obtenDatos.putInt("Lineas", piLineas);
		             obtenDatos.putString("cprove", pcProvNota);
			 		obtenDatos.putInt("piTabNego", piTabNego);
		
   				 intent.putExtras(obtenDatos);
   				 startActivity(intent);
		   	} catch (Exception ex)
		   	{
		
		   	}
		    return false;
		 }    
 
  // Spinner element selection
	public void ObtenerDiv() {
        try{
            Lista_divisiones.clear();
        	Cursor cursor = db.rawQuery("Select DIVISIONES.fiDivCod, DIVISIONES.fcInlNom From DIVISIONES group by DIVISIONES.fiDivCod", null);
        	
        	// The all-divisions entry is added first, so its position is 0, which ObtenerFam reads
        	// as no division filter.
        	oDivisiones = new Divisiones(0, "VER TODO");
            Lista_divisiones.add(oDivisiones);
            if (cursor.moveToFirst() ) {
                do {
                	oDivisiones = new Divisiones(cursor.getInt(0), cursor.getString(1));
				    Lista_divisiones.add(oDivisiones);                       
                 }  while (cursor.moveToNext());
			}
            cursor.close();
			
			DivAdapter = new DivListAdapter(FrmGridViewCata.this, Lista_divisiones);

			// Set Custom Adapter to spinner
			sp.setAdapter(DivAdapter);
			sp.getOnItemSelectedListener();
			sp.setOnItemSelectedListener(new OnItemSelectedListener() {  
					
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The adapter's item id serves as the division code in ObtenerFam's queries
					// and in the Division extras.
					int iDivActual = (int)((DivListAdapter)parent.getAdapter()).getItemId(position);
			        FrmGridViewCata.this.iDivisionSel = iDivActual;
					// The position, not the code, is passed first: position 0 means all divisions.
					ObtenerFam(position, iDivActual);
				}
           @Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}           
		});    
	    } catch    (Exception ex)  {		    
    }          
	}
	      
    /**
     * Brand mode. The spinner shows one disabled "MARCAS" label. The grid gets a "Sin Marca" tile
     * if any catalogue article (fcArtSiCata=1) has brand 0, then one tile per brand such articles
     * use, then the VerTodo tile.
     */
    public void ObtenerMarcas() {
        try
        {
        	int liArtiSinFam;
            Lista_divisiones.clear();

        	oDivisiones = new Divisiones(0, "MARCAS");
			Lista_divisiones.add(oDivisiones);            
			DivAdapter = new DivListAdapter(FrmGridViewCata.this, Lista_divisiones);
			sp.setAdapter(DivAdapter);
            sp.setEnabled(false);                    		
        	
        	lista_familias.clear();
        	cQuery1= "SELECT COUNT(ARTICULOS.fcArtCodigo) FROM ARTICULOS  WHERE ARTICULOS.fiArtMar = 0 AND ARTICULOS.fcArtSiCata=1"  ;
        	Cursor cFamSinFam = db.rawQuery(cQuery1, null);
        	// A query that returns no row counts as 0 articles, and then no "Sin Marca" tile is
        	// added.
        	liArtiSinFam = cFamSinFam.moveToFirst() ? cFamSinFam.getInt(0):0;
        	cFamSinFam.close();       	  
        	String lcFichSinFam = "";
        	if (liArtiSinFam > 0){
        		// Takes the first image, by article code, of a catalogue article with no brand. If
        		// there is none, the tile keeps an empty file name.
        		cQuery1= "SELECT ARTIMG.fcArtImgFich FROM ARTIMG  INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese WHERE ARTICULOS.fiArtMar = 0 AND trim(ARTIMG.fcArtImgFich) <> ''  AND ARTICULOS.fcArtSiCata=1 ORDER BY ARTIMG.fcArtImgCod LIMIT 1";
        		Cursor cFichSinFam = db.rawQuery(cQuery1, null); 		   
        		 if (cFichSinFam.moveToFirst()){
        			 lcFichSinFam  = cFichSinFam.getString(cFichSinFam.getColumnIndex("fcArtImgFich"));
        			 lcFichSinFam  =  lcFichSinFam .trim().equals("")? "no" : lcFichSinFam;
        		 }       
        		 cFichSinFam.close(); 
            	// The "Sin" tile uses code 0 and second value 0.
            	oFam = new Familias(0, 0, "Sin Marca", lcFichSinFam);
              lista_familias.add(oFam);
          	}
        	// fcImg is the literal '' in this query, so every brand row takes the else branch
        	// below and gets its image from one of its articles.
        	cQuery = new String("Select DISTINCT MARCAS.fiMarCodigo, 0, MARCAS.fcMarDescripcion, '' as fcImg  " +  "FROM ARTICULOS  " + "INNER JOIN MARCAS ON MARCAS.fiMarCodigo = ARTICULOS.fiArtMar AND ARTICULOS.fcArtSiCata=1" + " WHERE MARCAS.fiMarCodigo <> 0 order by MARCAS.fiMarCodigo ");
        	Cursor cursor = db.rawQuery(cQuery, null);   
			if (cursor.moveToFirst() ) {
				String lcFich ="";
				
                do {
                	lcFich  = cursor.getString(cursor.getColumnIndex("fcImg"));
                	lcFich = lcFich ==null? "" :  lcFich ;
                	if (!lcFich.trim().equals("")){ //Nos quedamos sólo con el nombre del fichero.
                		// Keeps only the file name, whichever separator the stored path uses.
                		// Example: "/sdcard/fotos/a.jpg" becomes "a.jpg". "C:\fotos\b.jpg" has no
                		// "/", so the first step keeps it whole and the second cuts at the last
                		// backslash, giving "b.jpg".
                		String pos = lcFich.substring(lcFich.lastIndexOf(File.separator)+1);
                		lcFich = pos.substring(pos.lastIndexOf("\\")+1);
                		 
                	}else{                
						 // Looks up the first image, by article code, among this brand's catalogue
						 // articles whose presentation matches the image row; the brand code is
						 // inlined from the outer cursor.
						 cQuery1 = new String("Select MARCAS.fiMarCodigo, 0, MARCAS.fcMarDescripcion,  " +
									 		"ARTIMG.fcArtImgFich, ARTIMG.fcArtImgCod, ARTICULOS.fcArtCodigo " + 
									         " FROM MARCAS " +
									         " INNER JOIN ARTICULOS ON MARCAS.fiMarCodigo = ARTICULOS.fiArtMar AND ARTICULOS.fcArtSiCata=1 "+         
									         " LEFT OUTER JOIN ARTIMG ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese "+ 
										     " WHERE MARCAS.fiMarCodigo = " + cursor.getInt(0) + 
								         	" and trim(ARTIMG.fcArtImgFich) <> ''  order by ARTIMG.fcArtImgCod  limit 1 ");
							
						 //Lo filtramos por las presentaciones existentes
						  			
						Cursor cursor2 = db.rawQuery(cQuery1, null); 							 
						// With no match the tile keeps the empty name read from fcImg.
						if(cursor2.moveToFirst())  lcFich = cursor2.getString(cursor2.getColumnIndex("fcArtImgFich")); 
						 
						cursor2.close();
                	} 
					// Brand names are trimmed before display.
					oFam = new Familias(cursor.getInt(0), cursor.getInt(1), cursor.getString(2).trim(), lcFich);
				    lista_familias.add(oFam);                      
                 }  while (cursor.moveToNext());
			}
            cursor.close();
                 	
             // The VerTodo tile is added after every code tile, so it is always last.
             oFam = new Familias(VerTodo, 0, "VerTodo", "vertodo");
         	lista_familias.add(oFam);
        	// A new adapter is built on each rebuild, so the grid reflects the list as just
        	// refilled.
        	FamiliasGVAdapter cFam = new FamiliasGVAdapter(FrmGridViewCata.this, lista_familias);
        	gridView.setAdapter(cFam);
             
             // Replaces any listener left by a previous builder, so clicks follow the mode built
             // last.
             gridView.setOnItemClickListener(new OnItemClickListener()
             {
                 @Override
                 public void onItemClick(AdapterView<?> arg0, View v, int pos,
                         long id) {
                	 // The adapter item id is the brand code. It is stored as "famCata" with
                	 // "divCata" 0 and sent as "Marca", with Familia 0 and search "%".
                	 int MarActual = (int)((FamiliasGVAdapter)arg0.getAdapter()).getItemId(pos);
                	 SharedPreferences myPrefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);    
                	 myPrefs.edit() 
             			.putInt("divCata", 0)
             			.putInt("famCata", MarActual)
              			.commit();
 				 Intent intent = new Intent(getApplicationContext(), FrmSubFyArt.class);
 				 Bundle b = new Bundle();
 				b.putInt("Division", 0);
 				b.putString("ArtiBusca", "%");
 				b.putInt("Grupo", 0);
 				b.putInt("Seccion", 0);
 				b.putInt("Fabricante", 0);
 				b.putInt("Marca", MarActual);
 				b.putInt("Familia", 0);
 				b.putInt("Subfamilia", 0);
 				b.putInt("rbOpcion", 0);
 				b.putInt("CODIGO", piCod);
 				b.putString("Cliente", pcCli);
 				b.putInt("DE", piDE);
 				b.putInt("Lineas", piLineas);
 				b.putString("cprove", pcProvNota);
 				b.putInt("piTabNego", piTabNego);
 				b.putString("FiltrandoPor","Marca");
				intent.putExtras(b);
 				startActivity(intent);
                 }	     
             });
         } catch (Exception ex)
         {
        	 // Any failure, including a null db, shows the exception message in a long toast.
        	 Toast.makeText(FrmGridViewCata.this, ex.getMessage(), Toast.LENGTH_LONG).show();      	 
         }
     	
    }
 
    /**
     * Tile list shared by all builders. Each builder clears it before adding, so it only holds the
     * tiles of the mode built last.
     */
    private final ArrayList<Familias> lista_familias = new ArrayList<Familias>();
    private Familias oFam;
    /**
     * True when onCreate received CODIGO 0; decides whether the dialog callback also writes the
     * *RC keys.
     */
    boolean plEntradaDirectaCata;

 	/**
 	 * liVerTodos is the spinner position, where 0 means all divisions, and lilistaFam is the
 	 * division code; lilistaFam is final because the click listener reads it. Builds a "Sin
 	 * Familia" tile for catalogue articles with family 0, one tile per family with catalogue
 	 * articles, and a VerTodo tile.
 	 */
 	public void ObtenerFam(int liVerTodos,  final int lilistaFam) {
     	String lcFich ="";
        try
        {
        	int liArtiSinFam;
           
        	lista_familias.clear();
        	if(liVerTodos == 0) {
              	cQuery1= "SELECT COUNT(ARTICULOS.fcArtCodigo) FROM ARTICULOS  WHERE ARTICULOS.fiArtFam = 0 AND ARTICULOS.fcArtSiCata=1";
          	} else {
          		cQuery1= "SELECT COUNT(ARTICULOS.fcArtCodigo) FROM ARTICULOS  WHERE ARTICULOS.fiArtFam = 0 AND ARTICULOS.fiArtDiv = " + lilistaFam + " AND ARTICULOS.fcArtSiCata=1";
          	}
        	Cursor cFamSinFam = db.rawQuery(cQuery1, null);
        	liArtiSinFam = cFamSinFam.moveToFirst() ? cFamSinFam.getInt(0):0;
        	cFamSinFam.close();       	  
        	// The "Sin Familia" tile only appears when the count is above 0; its image is the
        	// first one, by article code, among image rows with family 0, limited to the division
        	// when one is chosen.
        	if (liArtiSinFam > 0){
        		if(lilistaFam == 0) {
        			cQuery1= "SELECT ARTIMG.fcArtImgFich FROM ARTIMG  INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese WHERE ARTIMG.fiArtImgFam = 0 AND trim(ARTIMG.fcArtImgFich) <> ''  AND ARTICULOS.fcArtSiCata=1 ORDER BY ARTIMG.fcArtImgCod LIMIT 1";
        		} else {
        			cQuery1= "SELECT ARTIMG.fcArtImgFich FROM ARTIMG  INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese WHERE ARTIMG.fiArtImgFam = 0 AND ARTIMG.fiArtImgDiv = " + lilistaFam + " AND trim(ARTIMG.fcArtImgFich) <> ''  AND ARTICULOS.fcArtSiCata=1 ORDER BY ARTIMG.fcArtImgCod LIMIT 1";
        		}
        		Cursor cFichSinFam = db.rawQuery(cQuery1, null); 		   
        		if (cFichSinFam.moveToFirst()){
                	lcFich  = cFichSinFam.getString(cFichSinFam.getColumnIndex("fcArtImgFich"));
                	lcFich  =  lcFich .trim().equals("")? "no" : lcFich;
        		}               		   
                cFichSinFam.close();	                  	  
            	// This tile carries the division code as its second value.
            	oFam = new Familias(0, lilistaFam, "Sin Familia", lcFich);
            	lista_familias.add(oFam);
            }
        	       	
        	// With all divisions, families are not limited by fiFamDiv; otherwise only families of
        	// the selected division are listed. DISTINCT keeps each family code once, however many
        	// articles it has.
        	if (liVerTodos == 0){
        		cQuery = new String("Select DISTINCT FAMILIAS.fiFamCod, FAMILIAS.fiFamDiv, FAMILIAS.fcFamNom, FAMILIAS.fcFamImg " + 
                        						 " FROM ARTICULOS " +
                        						 " INNER JOIN FAMILIAS ON FAMILIAS.fiFamCod = ARTICULOS.fiArtFam AND ARTICULOS.fcArtSiCata=1 " +
                        						 " WHERE FAMILIAS.fiFamCod <> 0  order by FAMILIAS.fiFamCod "); 
        	} else {
            cQuery = new String("Select DISTINCT FAMILIAS.fiFamCod, FAMILIAS.fiFamDiv, FAMILIAS.fcFamNom, FAMILIAS.fcFamImg " + 
             						 " FROM ARTICULOS " +
             						 " INNER JOIN FAMILIAS ON FAMILIAS.fiFamCod = ARTICULOS.fiArtFam AND ARTICULOS.fcArtSiCata=1 " +             						 
             						 " WHERE FAMILIAS.fiFamCod <> 0  AND FAMILIAS.fiFamDiv="+lilistaFam + " order by FAMILIAS.fiFamCod ");
        	}
            Cursor cursor = db.rawQuery(cQuery, null);
			if (cursor.moveToFirst() ) {
                do {

                	// FAMILIAS.fcFamImg is used when it is set; only an empty or null value falls
                	// back to an article image.
                	lcFich  = cursor.getString(cursor.getColumnIndex("fcFamImg"));
                	lcFich = lcFich ==null? "" :  lcFich ;
                	if (!lcFich.trim().equals("")){ //Nos quedamos sólo con el nombre del fichero.
                		String pos = lcFich.substring(lcFich.lastIndexOf(File.separator)+1);
                		lcFich = pos.substring(pos.lastIndexOf("\\")+1);
                		 
                	}else{                
		                // The fallback takes the first image, by article code, of a catalogue
		                // article in this family whose presentation matches, restricted to the
		                // division in the second branch.
		                if(liVerTodos == 0) {     // Todas las divisiones.
							 cQuery1 = new String("Select FAMILIAS.fiFamCod, FAMILIAS.fiFamDiv, FAMILIAS.fcFamNom,  " +
										 		"ARTIMG.fcArtImgFich, ARTIMG.fcArtImgCod, ARTICULOS.fcArtCodigo " + 
										         " FROM FAMILIAS " +
										         " LEFT OUTER JOIN ARTIMG ON FAMILIAS.fiFamCod= ARTIMG.fiArtImgFam "+
										         " INNER JOIN ARTICULOS ON FAMILIAS.fiFamCod = ARTICULOS.fiArtFam AND ARTICULOS.fcArtSiCata=1 "+         
											    " WHERE FAMILIAS.fiFamCod = " + cursor.getInt(0) + 
									         	" and trim(ARTIMG.fcArtImgFich) <> ''  and ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese  order by ARTIMG.fcArtImgCod  limit 1 ");
		                } else {   // Sólo las familias de la división.
							 cQuery1 = new String("Select FAMILIAS.fiFamCod, FAMILIAS.fiFamDiv, FAMILIAS.fcFamNom,  " +
										 		"ARTIMG.fcArtImgFich, ARTIMG.fcArtImgCod, ARTICULOS.fcArtCodigo " + 
										         " FROM FAMILIAS " +
										         " LEFT OUTER JOIN ARTIMG ON FAMILIAS.fiFamCod= ARTIMG.fiArtImgFam "+
										         " INNER JOIN ARTICULOS ON FAMILIAS.fiFamCod = ARTICULOS.fiArtFam AND ARTICULOS.fcArtSiCata=1 "+   
											    " WHERE FAMILIAS.fiFamCod = " + cursor.getInt(0) + " AND FAMILIAS.fiFamDiv = " + lilistaFam + 
											    " and trim(ARTIMG.fcArtImgFich) <> ''  and ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese  order by ARTIMG.fcArtImgCod  limit 1 ");
		                }  			
						Cursor cursor2 = db.rawQuery(cQuery1, null);							
	              	   if(cursor2.moveToFirst())  lcFich = cursor2.getString(cursor2.getColumnIndex("fcArtImgFich")); 
	                
					cursor2.close();
                	} 
					// Unlike the other modes, the family name is used untrimmed.
					oFam = new Familias(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), lcFich);
				    lista_familias.add(oFam);                      
                 }  while (cursor.moveToNext());
			}
            cursor.close();
                 	
             // The VerTodo tile keeps the division code, so clicking it sends that division with
             // Familia -2.
             oFam = new Familias(VerTodo, lilistaFam, "VerTodo", "vertodo");
         	lista_familias.add(oFam);
        	FamiliasGVAdapter cFam = new FamiliasGVAdapter(FrmGridViewCata.this, lista_familias);
        	gridView.setAdapter(cFam);
             
             gridView.setOnItemClickListener(new OnItemClickListener()
             {
                 @Override
                 public void onItemClick(AdapterView<?> arg0, View v, int pos,
                         long id) {
                	 // Saves the division and family codes. A specific family is sent with search
                	 // "@@@" and the VerTodo tile with "%"; "@@@" is also cargarPosiCata's default
                	 // for ArtiBuscaCata.
                	 int FamActual = (int)((FamiliasGVAdapter)arg0.getAdapter()).getItemId(pos);
                	 SharedPreferences myPrefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);    
                	 myPrefs.edit() 
             			.putInt("divCata", lilistaFam)
             			.putInt("famCata", FamActual)
              			.commit();
 				 Intent intent = new Intent(getApplicationContext(), FrmSubFyArt.class);
 				 Bundle b = new Bundle();
 				b.putInt("Division", lilistaFam);
 				if (FamActual != VerTodo){
 					b.putString("ArtiBusca", "@@@");
 				}else
 					b.putString("ArtiBusca", "%" );
 				b.putInt("Grupo", 0);
 				b.putInt("Seccion", 0);
 				b.putInt("Fabricante", 0);
 				b.putInt("Marca", 0);
 				b.putInt("Familia", FamActual);
 				b.putInt("Subfamilia", 0);
 				b.putInt("rbOpcion", 0);
 				b.putInt("CODIGO", piCod);
 				b.putString("Cliente", pcCli);
 				b.putInt("DE", piDE);
 				b.putInt("Lineas", piLineas);
 				b.putString("cprove", pcProvNota);
 				b.putInt("piTabNego", piTabNego);
				intent.putExtras(b);
 				startActivity(intent);
                 }	     
             });
         } catch (Exception ex)
         {
        	 Toast.makeText(FrmGridViewCata.this, ex.getMessage(), Toast.LENGTH_LONG).show();       	 
         }
     	
    }

    	
    /**
     * Manufacturer mode, built like brand mode but on FABRICANTES and fiArtFab: a "Sin Fabricante"
     * tile for catalogue articles with manufacturer 0, one tile per manufacturer used, then
     * VerTodo.
     */
    public void ObtenerFabricantes() {  // Empieza Fabricantes
        try
        {
        	int liArtiSinFam;
            Lista_divisiones.clear();

        	oDivisiones = new Divisiones(0, "FABRICANTES");
			Lista_divisiones.add(oDivisiones);            
			DivAdapter = new DivListAdapter(FrmGridViewCata.this, Lista_divisiones);
			sp.setAdapter(DivAdapter);
            sp.setEnabled(false);                    		
        	
        	lista_familias.clear();
        	cQuery1= "SELECT COUNT(ARTICULOS.fcArtCodigo) FROM ARTICULOS  WHERE ARTICULOS.fiArtFab = 0 AND ARTICULOS.fcArtSiCata=1"  ;
        	Cursor cFamSinFam = db.rawQuery(cQuery1, null);
        	liArtiSinFam = cFamSinFam.moveToFirst() ? cFamSinFam.getInt(0):0;
        	cFamSinFam.close();       	  
        	String lcFichSinFam = "";
        	if (liArtiSinFam > 0){
        		cQuery1= "SELECT ARTIMG.fcArtImgFich FROM ARTIMG  INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese WHERE ARTICULOS.fiArtFab = 0 AND trim(ARTIMG.fcArtImgFich) <> ''  AND ARTICULOS.fcArtSiCata=1 ORDER BY ARTIMG.fcArtImgCod LIMIT 1";
        		Cursor cFichSinFam = db.rawQuery(cQuery1, null); 		   
        		 if (cFichSinFam.moveToFirst()){
        			 lcFichSinFam  = cFichSinFam.getString(cFichSinFam.getColumnIndex("fcArtImgFich"));
        			 lcFichSinFam  =  lcFichSinFam .trim().equals("")? "no" : lcFichSinFam;
        		 }       
        		 cFichSinFam.close(); 
            	oFam = new Familias(0, 0, "Sin Fabricante", lcFichSinFam);
              lista_familias.add(oFam);
          	}
        	// As in brand mode, fcImg is the literal '', so each tile image comes from the
        	// per-manufacturer lookup in the else branch.
        	cQuery = new String("Select DISTINCT FABRICANTES.fiFabCodigo, 0, FABRICANTES.fcFabNombre, '' as fcImg  " +  "FROM ARTICULOS  " + "INNER JOIN FABRICANTES ON FABRICANTES.fiFabCodigo = ARTICULOS.fiArtFab AND ARTICULOS.fcArtSiCata=1" + " WHERE FABRICANTES.fiFabCodigo <> 0 order by FABRICANTES.fiFabCodigo ");
        	Cursor cursor = db.rawQuery(cQuery, null);   
			if (cursor.moveToFirst() ) {
				String lcFich ="";
				
                do {
                	lcFich  = cursor.getString(cursor.getColumnIndex("fcImg"));
                	lcFich = lcFich ==null? "" :  lcFich ;
                	if (!lcFich.trim().equals("")){ //Nos quedamos sólo con el nombre del fichero.
                		String pos = lcFich.substring(lcFich.lastIndexOf(File.separator)+1);
                		lcFich = pos.substring(pos.lastIndexOf("\\")+1);
                		 
                	}else{                
						 cQuery1 = new String("Select FABRICANTES.fiFabCodigo, 0, FABRICANTES.fcFabNombre,  " +
									 		"ARTIMG.fcArtImgFich, ARTIMG.fcArtImgCod, ARTICULOS.fcArtCodigo " + 
									         " FROM FABRICANTES " +
									         " INNER JOIN ARTICULOS ON FABRICANTES.fiFabCodigo = ARTICULOS.fiArtFab AND ARTICULOS.fcArtSiCata=1 "+         
									         " LEFT OUTER JOIN ARTIMG ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese "+ 
 										     " WHERE FABRICANTES.fiFabCodigo = " + cursor.getInt(0) + 
								         	" and trim(ARTIMG.fcArtImgFich) <> ''  order by ARTIMG.fcArtImgCod  limit 1 ");
							
						 //Lo filtramos por las presentaciones existentes
						  			
						Cursor cursor2 = db.rawQuery(cQuery1, null); 							 
						if(cursor2.moveToFirst())  lcFich = cursor2.getString(cursor2.getColumnIndex("fcArtImgFich")); 
						 
						cursor2.close();
                	} 
					// Manufacturer names are trimmed; the second value is the literal 0 from the
					// query.
					oFam = new Familias(cursor.getInt(0), cursor.getInt(1), cursor.getString(2).trim(), lcFich);
				    lista_familias.add(oFam);                      
                 }  while (cursor.moveToNext());
			}
            cursor.close();
                 	
             oFam = new Familias(VerTodo, 0, "VerTodo", "vertodo");
         	lista_familias.add(oFam);
        	FamiliasGVAdapter cFam = new FamiliasGVAdapter(FrmGridViewCata.this, lista_familias);
        	gridView.setAdapter(cFam);
             
             gridView.setOnItemClickListener(new OnItemClickListener()
             {
                 @Override
                 public void onItemClick(AdapterView<?> arg0, View v, int pos,
                         long id) {
                	 // The clicked code is stored as "famCata" with "divCata" 0 and sent as
                	 // "Fabricante", labelled with FiltrandoPor "Fabricante".
                	 int FabActual = (int)((FamiliasGVAdapter)arg0.getAdapter()).getItemId(pos);
                	 SharedPreferences myPrefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);    
                	 myPrefs.edit() 
             			.putInt("divCata", 0)
             			.putInt("famCata", FabActual)
              			.commit();
 				 Intent intent = new Intent(getApplicationContext(), FrmSubFyArt.class);
 				 Bundle b = new Bundle();
 				b.putInt("Division", 0);
 				b.putString("ArtiBusca", "%");
 				b.putInt("Grupo", 0);
 				b.putInt("Seccion", 0);
				b.putInt("Fabricante", FabActual);
 				b.putInt("Marca", 0);
 				b.putInt("Familia", 0);
 				b.putInt("Subfamilia", 0);
 				b.putInt("rbOpcion", 0);
 				b.putInt("CODIGO", piCod);
 				b.putString("Cliente", pcCli);
 				b.putInt("DE", piDE);
 				b.putInt("Lineas", piLineas);
 				b.putString("FiltrandoPor", "Fabricante");
 				b.putString("cprove", pcProvNota);
 				b.putInt("piTabNego", piTabNego);

				intent.putExtras(b);
 				startActivity(intent);
                 }	     
             });
         } catch (Exception ex)
         {
        	 Toast.makeText(FrmGridViewCata.this, ex.getMessage(), Toast.LENGTH_LONG).show();      	 
         }
     	
    } // Fin  ObtenerFabricantes()
 
   /**
    * Group mode, built like brand mode but on GRUPOS and fiArtGru, with a "Sin Grupo" tile for
    * catalogue articles with group 0.
    */
   public void ObtenerGrupos() {
        try
        {
        	int liArtiSinFam;
            Lista_divisiones.clear();

        	oDivisiones = new Divisiones(0, "GRUPOS");
			Lista_divisiones.add(oDivisiones);            
			DivAdapter = new DivListAdapter(FrmGridViewCata.this, Lista_divisiones);
			sp.setAdapter(DivAdapter);
           sp.setEnabled(false);                    		
        	
        	lista_familias.clear();
        	cQuery1= "SELECT COUNT(ARTICULOS.fcArtCodigo) FROM ARTICULOS  WHERE ARTICULOS.fiArtGru = 0 AND ARTICULOS.fcArtSiCata=1"  ;
        	Cursor cFamSinFam = db.rawQuery(cQuery1, null);
        	liArtiSinFam = cFamSinFam.moveToFirst() ? cFamSinFam.getInt(0):0;
        	cFamSinFam.close();       	  
        	String lcFichSinFam = "";
        	if (liArtiSinFam > 0){
        		cQuery1= "SELECT ARTIMG.fcArtImgFich FROM ARTIMG  INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese WHERE ARTICULOS.fiArtGru = 0 AND trim(ARTIMG.fcArtImgFich) <> ''  AND ARTICULOS.fcArtSiCata=1 ORDER BY ARTIMG.fcArtImgCod LIMIT 1";
        		Cursor cFichSinFam = db.rawQuery(cQuery1, null); 		   
        		 if (cFichSinFam.moveToFirst()){
        			 lcFichSinFam  = cFichSinFam.getString(cFichSinFam.getColumnIndex("fcArtImgFich"));
        			 lcFichSinFam  =  lcFichSinFam .trim().equals("")? "no" : lcFichSinFam;
        		 }                		   
        		 cFichSinFam.close();	   
                  	  
            	oFam = new Familias(0, 0, "Sin Grupo", lcFichSinFam);
              lista_familias.add(oFam);
          	}
            // fcImg is the literal '' here too, so each group's image comes from its first
            // catalogue article with a matching image.
            cQuery = new String("Select DISTINCT GRUPOS.fiGruCodigo, 0, GRUPOS.fcGruNombre, '' as fcImg  " +  "FROM ARTICULOS  " + "INNER JOIN GRUPOS ON GRUPOS.fiGruCodigo = ARTICULOS.fiArtGru AND ARTICULOS.fcArtSiCata=1" + " WHERE GRUPOS.fiGruCodigo <> 0 order by GRUPOS.fiGruCodigo ");
        	Cursor cursor = db.rawQuery(cQuery, null);
			if (cursor.moveToFirst() ) {
				String lcFich ="";
				
                do {
                	lcFich  = cursor.getString(cursor.getColumnIndex("fcImg"));
                	lcFich = lcFich ==null? "" :  lcFich ;
                	if (!lcFich.trim().equals("")){ //Nos quedamos sólo con el nombre del fichero.
                		String pos = lcFich.substring(lcFich.lastIndexOf(File.separator)+1);
                		lcFich = pos.substring(pos.lastIndexOf("\\")+1);
                		 
                	}else{                
						 cQuery1 = new String("Select GRUPOS.fiGruCodigo, 0, GRUPOS.fcGruNombre,  " +
									 		"ARTIMG.fcArtImgFich, ARTIMG.fcArtImgCod, ARTICULOS.fcArtCodigo " + 
									         " FROM GRUPOS " +
									         " INNER JOIN ARTICULOS ON GRUPOS.fiGruCodigo = ARTICULOS.fiArtGru AND ARTICULOS.fcArtSiCata=1 "+         
									         " LEFT OUTER JOIN ARTIMG ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese "+ 
										     " WHERE GRUPOS.fiGruCodigo = " + cursor.getInt(0) + 
								         	" and trim(ARTIMG.fcArtImgFich) <> ''  order by ARTIMG.fcArtImgCod  limit 1 ");
							
						 //Lo filtramos por las presentaciones existentes
						  			
						Cursor cursor2 = db.rawQuery(cQuery1, null); 							 
						if(cursor2.moveToFirst())  lcFich = cursor2.getString(cursor2.getColumnIndex("fcArtImgFich")); 
						 
						cursor2.close();
                	} 
					oFam = new Familias(cursor.getInt(0), cursor.getInt(1), cursor.getString(2).trim(), lcFich);
				    lista_familias.add(oFam);                      
                 }  while (cursor.moveToNext());
			}
            cursor.close();
                 	
             oFam = new Familias(VerTodo, 0, "VerTodo", "vertodo");
         	lista_familias.add(oFam);
        	FamiliasGVAdapter cFam = new FamiliasGVAdapter(FrmGridViewCata.this, lista_familias);
        	gridView.setAdapter(cFam);
             
             gridView.setOnItemClickListener(new OnItemClickListener()
             {
                 @Override
                 public void onItemClick(AdapterView<?> arg0, View v, int pos,
                         long id) {
                	 // The clicked code is stored as "famCata" with "divCata" 0 and sent as
                	 // "Grupo", labelled with FiltrandoPor "Grupo".
                	 int GruActual = (int)((FamiliasGVAdapter)arg0.getAdapter()).getItemId(pos);
                	 SharedPreferences myPrefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);    
                	 myPrefs.edit() 
             			.putInt("divCata", 0)
             			.putInt("famCata", GruActual)
              			.commit();
 				 Intent intent = new Intent(getApplicationContext(), FrmSubFyArt.class);
 				 Bundle b = new Bundle();
 				b.putInt("Division", 0);
 				b.putString("ArtiBusca", "%");
 				b.putInt("Grupo", GruActual);
 				b.putInt("Seccion", 0);
				b.putInt("Fabricante", 0);
 				b.putInt("Marca", 0);
 				b.putInt("Familia", 0);
 				b.putInt("Subfamilia", 0);
 				b.putInt("rbOpcion", 0);
 				b.putInt("CODIGO", piCod);
 				b.putString("Cliente", pcCli);
 				b.putInt("DE", piDE);
 				b.putInt("Lineas", piLineas);
 				b.putString("cprove", pcProvNota);
 				b.putInt("piTabNego", piTabNego);
				b.putString("FiltrandoPor", "Grupo");
				intent.putExtras(b);
 				startActivity(intent);
                 }	     
             });
         } catch (Exception ex)
         {
        	 Toast.makeText(FrmGridViewCata.this, ex.getMessage(), Toast.LENGTH_LONG).show();      	 
         }
     	
    }

   /**
    * Section mode, built like brand mode but on SECCIONES and fiArtSecc, with a "Sin Seccion" tile
    * for catalogue articles with section 0.
    */
   public void ObtenerSecciones() {
       try
       {
       	int liArtiSinFam;
           Lista_divisiones.clear();

       	oDivisiones = new Divisiones(0, "SECCIONES");
			Lista_divisiones.add(oDivisiones);            
			DivAdapter = new DivListAdapter(FrmGridViewCata.this, Lista_divisiones);
			sp.setAdapter(DivAdapter);
          sp.setEnabled(false);                    		
       	
       	lista_familias.clear();
       	cQuery1= "SELECT COUNT(ARTICULOS.fcArtCodigo) FROM ARTICULOS  WHERE ARTICULOS.fiArtSecc = 0 AND ARTICULOS.fcArtSiCata=1"  ;
       	Cursor cFamSinFam = db.rawQuery(cQuery1, null);
       	liArtiSinFam = cFamSinFam.moveToFirst() ? cFamSinFam.getInt(0):0;
       	cFamSinFam.close();       	  
       	String lcFichSinFam = "";
       	if (liArtiSinFam > 0){
       		cQuery1= "SELECT ARTIMG.fcArtImgFich FROM ARTIMG  INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese WHERE ARTICULOS.fiArtSecc = 0 AND trim(ARTIMG.fcArtImgFich) <> ''  AND ARTICULOS.fcArtSiCata=1 ORDER BY ARTIMG.fcArtImgCod LIMIT 1";
       		Cursor cFichSinFam = db.rawQuery(cQuery1, null); 		   
       		 if (cFichSinFam.moveToFirst()){
       			 lcFichSinFam  = cFichSinFam.getString(cFichSinFam.getColumnIndex("fcArtImgFich"));
       			 lcFichSinFam  =  lcFichSinFam .trim().equals("")? "no" : lcFichSinFam;
       		 }                		   
       		 cFichSinFam.close();	   
                 	  
           	oFam = new Familias(0, 0, "Sin Seccion", lcFichSinFam);
             lista_familias.add(oFam);
         	}
           // fcImg is the literal '' here too, so each section's image comes from the lookup in
           // the else branch.
           cQuery = new String("Select DISTINCT SECCIONES.fiSecCodigo, 0, SECCIONES.fcSecDescripcion, '' as fcImg  " +  "FROM ARTICULOS  " + "INNER JOIN SECCIONES ON SECCIONES.fiSecCodigo = ARTICULOS.fiArtSecc AND ARTICULOS.fcArtSiCata=1" + " WHERE SECCIONES.fiSecCodigo <> 0 order by SECCIONES.fiSecCodigo ");
        	Cursor cursor = db.rawQuery(cQuery, null);
			if (cursor.moveToFirst() ) {
				String lcFich ="";
				
                do {
                	lcFich  = cursor.getString(cursor.getColumnIndex("fcImg"));
                	lcFich = lcFich ==null? "" :  lcFich ;
                	if (!lcFich.trim().equals("")){ //Nos quedamos sólo con el nombre del fichero.
                		String pos = lcFich.substring(lcFich.lastIndexOf(File.separator)+1);
                		lcFich = pos.substring(pos.lastIndexOf("\\")+1);
                		 
                	}else{                
						 cQuery1 = new String("Select SECCIONES.fiSecCodigo, 0, SECCIONES.fcSecDescripcion,  " +
									 		"ARTIMG.fcArtImgFich, ARTIMG.fcArtImgCod, ARTICULOS.fcArtCodigo " + 
									         " FROM SECCIONES " +
									         " INNER JOIN ARTICULOS ON SECCIONES.fiSecCodigo = ARTICULOS.fiArtSecc AND ARTICULOS.fcArtSiCata=1 "+         
									         " LEFT OUTER JOIN ARTIMG ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese "+ 
										     " WHERE SECCIONES.fiSecCodigo = " + cursor.getInt(0) + 
								         	" and trim(ARTIMG.fcArtImgFich) <> ''  order by ARTIMG.fcArtImgCod  limit 1 ");
							
						 //Lo filtramos por las presentaciones existentes
						  			
						Cursor cursor2 = db.rawQuery(cQuery1, null); 							 
						if(cursor2.moveToFirst())  lcFich = cursor2.getString(cursor2.getColumnIndex("fcArtImgFich")); 
						 
						cursor2.close();
                	} 
					oFam = new Familias(cursor.getInt(0), cursor.getInt(1), cursor.getString(2).trim(), lcFich);
				    lista_familias.add(oFam);                      
                 }  while (cursor.moveToNext());
			}
            cursor.close();
       
             oFam = new Familias(VerTodo, 0, "VerTodo", "vertodo");
         	lista_familias.add(oFam);
        	FamiliasGVAdapter cFam = new FamiliasGVAdapter(FrmGridViewCata.this, lista_familias);
        	gridView.setAdapter(cFam);
             
             gridView.setOnItemClickListener(new OnItemClickListener()
             {
                 @Override
                 public void onItemClick(AdapterView<?> arg0, View v, int pos,
                         long id) {
                	 // The clicked code is stored as "famCata" with "divCata" 0 and sent as
                	 // "Seccion", labelled with FiltrandoPor "Seccion".
                	 int SecActual = (int)((FamiliasGVAdapter)arg0.getAdapter()).getItemId(pos);
                	 SharedPreferences myPrefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);    
                	 myPrefs.edit() 
             			.putInt("divCata", 0)
             			.putInt("famCata", SecActual)
              			.commit();
 				 Intent intent = new Intent(getApplicationContext(), FrmSubFyArt.class);
 				 Bundle b = new Bundle();
 				b.putInt("Division", 0);
 				b.putString("ArtiBusca", "%");
 				b.putInt("Grupo", 0);
 				b.putInt("Seccion", SecActual);
				b.putInt("Fabricante", 0 );
 				b.putInt("Marca", 0);
 				b.putInt("Familia", 0);
 				b.putInt("Subfamilia", 0);
 				b.putInt("rbOpcion", 0);
 				b.putInt("CODIGO", piCod);
 				b.putString("Cliente", pcCli);
 				b.putInt("DE", piDE);
 				b.putInt("Lineas", piLineas);
 				b.putString("FiltrandoPor", "Seccion");
 				b.putString("cprove", pcProvNota);
 				b.putInt("piTabNego", piTabNego);
				intent.putExtras(b);
 				startActivity(intent);
                 }	     
             });
         } catch (Exception ex)
         {
        	 Toast.makeText(FrmGridViewCata.this, ex.getMessage(), Toast.LENGTH_LONG).show();      	 
         }
     	
    }

  
   /**
    * Class mode. There is no "Sin" tile; the grid lists classes of type 'ART', narrowed to the
    * class text from the dialog when pcClase is not blank, and ends with the VerTodo tile.
    */
   public void ObtenerClases() {
      try
      {
          Lista_divisiones.clear();

          oDivisiones = new Divisiones(0, "CLASES");
			Lista_divisiones.add(oDivisiones);            
			DivAdapter = new DivListAdapter(FrmGridViewCata.this, Lista_divisiones);
			sp.setAdapter(DivAdapter);
         sp.setEnabled(false);                    		
      	
      	lista_familias.clear();

      	String[] lcArgsClase = null;
      	// A blank pcClase lists every 'ART' class; otherwise the text is bound as a query argument
      	// and compared with the trimmed class column.
      	if (pcClase.trim().equals("")){
      		cQuery = new String("SELECT * FROM CLASES WHERE fcClaTipo = 'ART'");
      	}else{
      		// La clase la escribe el usuario: se pasa como parámetro de la consulta.
      		cQuery = new String("SELECT * FROM CLASES WHERE fcClaTipo = 'ART' AND TRIM(fcClaClase) = ?");
      		lcArgsClase = new String[] { pcClase };
      	}

      	// lcArgsClase stays null when the query has no placeholder.
      	Cursor cursor = db.rawQuery(cQuery, lcArgsClase);
			if (cursor.moveToFirst() ) {
				String lcFich ="";
               do {              		                            	  
						// For each class, reads its VINCLASES links. Column 2 of the CLASES row is
						// the class text matched here, column 0 the tile code and column 3 the
						// tile name.
						String lcQueryClases = "SELECT * FROM VINCLASES inner join clases on  fcClaTipo = fcVClaTipo and fcClaClase = fcVClaClase WHERE fcVClaTipo = 'ART' and TRIM(fcVClaClase) = '"+ cursor.getString(2).trim() +"'";
						Cursor cCursoClas = db.rawQuery(lcQueryClases, null); 							 
						if (cCursoClas.getCount()>0 && cCursoClas.moveToFirst() ) {
                     // One tile is added per linked row, not per class. A class with three links
                     // gives three tiles with the same code and name, each showing the image of
                     // its own linked article and presentation.
                     do {
                    		// Reset on each link, so a link with no image does not reuse the
                    		// previous link's file name.
                    		lcFich = "";
                    		cQuery1= "SELECT ARTIMG.fcArtImgFich FROM ARTIMG  INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese WHERE Articulos.fcArtCodigo = '" + cCursoClas.getString(cCursoClas.getColumnIndex("fcVClaCodigo")) + "' AND Articulos.fiArtPrese = " + cCursoClas.getInt(cCursoClas.getColumnIndex("fiVClaMas")) + " AND trim(ARTIMG.fcArtImgFich) <> ''  AND ARTICULOS.fcArtSiCata=1 ORDER BY ARTIMG.fcArtImgCod LIMIT 1";
                    					Cursor cFichSinFam = db.rawQuery(cQuery1, null); 		   
                    					 if (cFichSinFam.moveToFirst()){
                    						 lcFich  = cFichSinFam.getString(cFichSinFam.getColumnIndex("fcArtImgFich"));
                    						 lcFich  =  lcFich .trim().equals("")? "no" : lcFich;
                    					 }                		   
                    					 cFichSinFam.close();	   
							  oFam = new Familias(cursor.getInt(0), 0, cursor.getString(3), lcFich);
						    lista_familias.add(oFam);                      
                    	 
                     }  while (cCursoClas.moveToNext());                     
                } 
						cCursoClas.close();                 

                 }  while (cursor.moveToNext());
			}
           cursor.close();
                
            oFam = new Familias(VerTodo, 0, "VerTodo", "vertodo");
        	lista_familias.add(oFam);
       	FamiliasGVAdapter cFam = new FamiliasGVAdapter(FrmGridViewCata.this, lista_familias);
       	gridView.setAdapter(cFam);
            
            gridView.setOnItemClickListener(new OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int pos,
                        long id) {
                	 // The clicked code is stored as "famCata" and sent under "Fabricante",
                	 // together with "Clase" set to pcClase and FiltrandoPor "Fabricante".
                	 int FabActual = (int)((FamiliasGVAdapter)arg0.getAdapter()).getItemId(pos);
                	 SharedPreferences myPrefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);    
                	 myPrefs.edit() 
            			.putInt("divCata", 0)
            			.putInt("famCata", FabActual)
             			.commit();
				 Intent intent = new Intent(getApplicationContext(), FrmSubFyArt.class);
				 Bundle b = new Bundle();
				b.putInt("Division", 0);
				b.putString("ArtiBusca", "%");
				b.putString("Clase", pcClase);
				b.putInt("Grupo", 0);
				b.putInt("Seccion", 0);
				b.putInt("Fabricante", FabActual);
				b.putInt("Marca", 0);
				b.putInt("Familia", 0);
				b.putInt("Subfamilia", 0);
				b.putInt("rbOpcion", 0);
				b.putInt("CODIGO", piCod);
				b.putString("Cliente", pcCli);
				b.putInt("DE", piDE);
				b.putInt("Lineas", piLineas);
				b.putString("FiltrandoPor", "Fabricante");
				b.putString("cprove", pcProvNota);
				b.putInt("piTabNego", piTabNego);

				intent.putExtras(b);
				startActivity(intent);
                }	     
            });
        } catch (Exception ex)
        {
       	 Toast.makeText(FrmGridViewCata.this, ex.getMessage(), Toast.LENGTH_LONG).show();      	 
        }
  	
   }

   
	/**
	 * Opens GestorBD's writable database into db. On failure it shows the exception message and
	 * returns false, leaving db null; onCreate does not check the result.
	 */
	public boolean AbrirBD(){
	    try {
	    	myBDAdapter = new GestorBD(this); 
	        db = myBDAdapter.getWritableDatabase();
	        return true;
	    } catch(Exception ex)
	    {
	    	Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
	    	return false;
	    }
	}

	/**
	 * Reads the saved catalogue state with defaults: division 0, family and subfamily VerTodo,
	 * position -1 (stay on the grid), search "@@@" and 0 for the other filters.
	 */
	public void cargarPosiCata(){
		 SharedPreferences myPrefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);    
		 iDivCata= myPrefs.getInt("divCata", 0);
		 iFamCata= myPrefs.getInt("famCata",VerTodo);
	 	 iSubfCata= myPrefs.getInt("subfCata", VerTodo);	
	 	 iPosiCata= myPrefs.getInt("posiCata", -1);	
	 	 cArtiBuscaCata = myPrefs.getString("ArtiBuscaCata", "@@@");
	 	 iGrupoCata = myPrefs.getInt("grupoCata", 0);
	 	 iSeccionCata = myPrefs.getInt("seccionCata", 0);
	 	 iFabricanteCata = myPrefs.getInt("fabriCata", 0);
	 	 iMarcaCata = myPrefs.getInt("marcaCata", 0);
	 	 iOpcionCata = myPrefs.getInt("opcCata", 0);
	}

	
	/**
	 * Stores article-level division, family, subfamily and filter values, and removes the *Cata
	 * keys except "divCata". A later cargarPosiCata therefore returns defaults for everything but
	 * the division.
	 */
	public void guardarDatosCatalogo(int piDivi, int piFam, int piSubFam, int piOpcion, String pcSubOpcion){
		SharedPreferences myPrefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		myPrefs.edit()
		  .putInt("division", piDivi)
		  .putInt("familiaArt", piFam)
		  .putInt("subfamiliaArt", piSubFam)
		  .putInt("Filtro", piOpcion)
		  .putString("SubFiltro", pcSubOpcion)
  		.remove("famCata")
  		.remove("subfCata")
  		.remove("posiCata")
  		.remove("ventacata")
  		.remove("ventacatalong")
		.remove("ArtiBuscaCata")
  		.remove("grupoCata")
  		.remove("seccionCata")
  		.remove("fabriCata")
  		.remove("marcaCata")
  		.remove("opcCata")
  		.commit();	
	}
	
     @Override
     protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState); 
     }    
     
     @Override
      public void onRestoreInstanceState(Bundle savedInstanceState) {
          super.onRestoreInstanceState(savedInstanceState);
      }

     /**
      * The null checks cover a failed AbrirBD; the database is closed before its helper.
      */
     @Override
     protected void onDestroy() {
         if (db != null) db.close();
         if (myBDAdapter != null) myBDAdapter.close();
         super.onDestroy();
     }
  
    
    /**
     * The window flag keeps the keyboard hidden on entry even when no view has focus yet; when a
     * view does have focus, its keyboard is hidden directly.
     */
    private void OcultaTeclado() {
   	 	this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
   	    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
   	    View focusedView = this.getCurrentFocus();
   	    if (focusedView != null) {
   	       inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
   	    }
    }

}
