package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import quaritix.adapters.ArtVendidosAdapter;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Articulo;
import quaritix.beans.General;

/**
 * Lists the articles in the temporary table TmpINV and filters them from the search box. The exit
 * button returns result code 1.
 */
public class FrmCesta extends Activity {
	
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;
	private GestorGeneral gestorGEN;
	private GestorArt gestorArt;
	private ArtVendidosAdapter adapArtVend; 

	private General oGeneral;
	private Articulo oArticulo;
    
	private ArrayList<Articulo> Lista_Art = new ArrayList<Articulo>();
	private ListView listArt;
	
	private String pcShLicencia;
	private String pcShEmpresa;
	private String pcShEmisor;
	private String pcShDelegacion;

	private Button btnSalir; 
	private TextView tvTitulo;
    private SearchView mSearchView;
    
    SharedPreferences prefe;
    	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_docrecogidos);
		
		listArt = (ListView) findViewById(R.id.listView1);
		btnSalir = (Button) findViewById(R.id.btnSalir); 
		tvTitulo =(TextView) findViewById(R.id.textView26);
		tvTitulo.setText("ARTICULOS");
		
		if( AbrirBD() )
		{
			leeParametros();
			if( CargaGestores() )
			{
				LlenaListView();
				Eventos();
			}
			else
				Aviso("Error cargando gestores");
		}
		else
			Aviso("No existe BD");
	}
	
	private void Eventos()
	{
		btnSalir.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	setResult(1);
	            finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.frm_lineaspedido, menu);
		
		final MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setQueryHint("Buscar" + '\u2026');
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() 
        {
            @Override
            public boolean onQueryTextSubmit(String query) 
            {
    			try
    			{
    	     		// A blank query restores the full list. Submit and each text change share this
    	     		// logic. Returning false leaves the default handling to the SearchView.
    	     		if (query.trim().equals(""))
    	     			LlenaListView();
    	     		else
    	     			LlenaListViewBusqueda(query);
       			}	
    			catch(Exception e)
    			{
     				Aviso("");
    			}		            		
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) 
            {
    			try
    			{
    	     		if (query.trim().equals(""))
    	     			LlenaListView();
    	     		else
    	     			LlenaListViewBusqueda(query);
       			}	
    			catch(Exception e)
    			{
     				Aviso("");
    			}		            
                return false;
            }
        });		
		
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	
	}
	
	private void LlenaListView()
    {     	
     	Cursor c;
     	String lcShPress = null, lcShInvArt = null, lcShDesc = null;
     	float pnHay = 0;
		
     	Lista_Art.clear();
     	// Reads every TmpINV row without a join. Each row then makes a separate leeDescripcion
     	// call.
     	c= db.rawQuery("SELECT INVArt, INVPress, INVCan" +
 		" FROM TmpINV"
 		, null);

     	if (c.moveToFirst()) {
     	     do {
 	        	  lcShInvArt = c.getString(0);
  	        	  lcShPress = c.getString(1);
  	        	  // The trimmed presentation goes to Integer.parseInt, so non-numeric text throws
  	        	  // out of this method.
  	        	  lcShPress = lcShPress.trim();
  	        	  lcShDesc = gestorArt.leeDescripcion(lcShInvArt, Integer.parseInt(lcShPress));
				
					// A blank or unparseable quantity becomes 0.
					pnHay = StringTofloat(c.getString(2));
					oArticulo = gestorArt.leeArticulos(lcShInvArt, lcShPress, lcShDesc,pnHay);
				
     	          Lista_Art.add(oArticulo);
     	     } while(c.moveToNext());
     	}//cerrar el cursor //  
     	c.close();
     	
    	adapArtVend = new ArtVendidosAdapter(this, Lista_Art);
		
		listArt.setAdapter(adapArtVend);

	     // onclick
	    listArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position,
	                long id) {
	        }
	    });
    }
		
	private void LlenaListViewBusqueda(String query)
    {
     	Cursor c;
     	float pnHay;
     	String lcShPress = null, lcShInvArt = null, lcShDesc = null;
     	String lcShImg;

     	Lista_Art.clear();
		// Unlike LlenaListView, this keeps only rows matching ARTICULOS on code and presentation.
		// The image join is LEFT, so a row with no default image (fcArtImgPredet=1) stays, with
		// null in column 4.
		c= db.rawQuery("SELECT TmpINV.INVArt, TmpINV.INVPress, TmpINV.INVCan, ARTICULOS.fcArtDes," +
     			" C.fcArtImgFich"+
				" FROM (ARTICULOS INNER JOIN TmpINV On ARTICULOS.fcArtCodigo = TmpINV.INVArt AND" +
     			" ARTICULOS.fiArtPrese = TmpINV.INVPress) LEFT OUTER JOIN ARTIMG AS C ON" +
     			" TmpINV.INVArt = C.fcArtImgCod AND" +
     			" TmpINV.INVPress = C.fiArtImgPrese AND" +
     			" C.fcArtImgPredet=1 "+
     			" WHERE ((LOWER(TmpINV.INVArt) like ?)" +
     			" or (UPPER(TmpINV.INVArt) like ?)" +
     			" or(LOWER(ARTICULOS.fcArtDes) like ?)) "
      			, new String[] { "%" + query.toLowerCase() + "%",
      					"%" + query.toUpperCase() + "%",
      					"%" + query.toUpperCase() + "%" });
     	
     	if (c.moveToFirst()) {
     	     do {
     	          lcShImg= c.getString(4);
     	          lcShDesc=c.getString(3);
     	          lcShInvArt = c.getString(0);
  	        	  lcShPress = c.getString(1);
  	        	  lcShPress = lcShPress.trim();

  	        	  pnHay = StringTofloat(c.getString(2));
  				
 						//Levanta articulo
					oArticulo = gestorArt.leeArticulos(lcShInvArt, lcShPress, lcShDesc,pnHay);
				  				
     	          Lista_Art.add(oArticulo);
     	     } while(c.moveToNext());
     	}//cerrar el cursor //  
     	c.close();
     	
    	adapArtVend = new ArtVendidosAdapter(this, Lista_Art);
		
		listArt.setAdapter(adapArtVend);

     // onclick
    listArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        }
    });
 
    }	
	
	public boolean AbrirBD()
	{ 
		//BD
		try 
		{
		     myBDAdapter = new GestorBD(this);
		
		     db = myBDAdapter.getWritableDatabase(); 
		     return true;
        }
        catch (Exception ex) 
        {
            Toast.makeText(this, "AbrirBD: " + ex.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }		
	}
	
	private boolean CargaGestores()
	{
		// Any exception while creating the managers returns false, and onCreate then shows "Error
		// cargando gestores".
		try
		{
			gestorGEN = new GestorGeneral(db);
			gestorArt = new GestorArt(db);
			return true;
		}
		catch(Exception ex)
		{
            return false;
		}
	}
	
	/**
	 * Accepts a comma as the decimal mark, so " 12,5 " gives 12.5, and unparseable text gives 0. A
	 * null argument throws NullPointerException from trim, and nothing here catches it.
	 */
	private float StringTofloat(String pcStrig)
    {
     	float LfRC=0;
     	
     	try
     	{
         	LfRC = Float.parseFloat(pcStrig.trim().replace(",", "."));
     	}
     	catch(NumberFormatException ex)
     	{
     		LfRC=0;
     	}
     	
     	return LfRC;
     }
	
	/**
	 * The dialog cannot be cancelled. "Aceptar" closes it and also finishes the whole activity.
	 */
	public void Aviso(String vcTexto){
		
		   AlertDialog.Builder alert = new AlertDialog.Builder(this);
		   alert.setTitle("Teradroid (Ejemplo)");
		   alert.setMessage(vcTexto);
		   alert.setCancelable(false);
		   alert.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		                dialog.dismiss();
		                finish();
		        	}
		    });
		   
		   alert.create().show();

		   try
			{
			    Looper.loop();
			}
			catch(RuntimeException e)
			{
			   
			}
			
		}
	
	public void leeParametros()
	{
    	// Reads a private preferences file, where a missing key yields empty text.
    	prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
    	
    	pcShLicencia = prefe.getString("licencia", "");
    	
    	pcShEmisor = prefe.getString("emisor", "");
    	pcShEmpresa = prefe.getString("empresa", "");
    	pcShDelegacion = prefe.getString("delegacion", "");
		
	}
	
}
