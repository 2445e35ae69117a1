/*
 * Lists articles from the local SQLite database, choosing one query from the launching intent's
 * extras: a division, family and subfamily filter, a free-text search, or a group, section,
 * manufacturer or brand grouping. onCreate must run three steps in order: load saved values from
 * the "parametros" preferences, open the database, then build the list. Each result row becomes an
 * Articulo carrying its default image file, and ArtListAdapter shows them. A tap either opens
 * FrmGaleria in catalogue mode or stores the chosen article in preferences and closes this and
 * several other screens. Pressing back clears the stored filter keys.
 */
package quaritix.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import quaritix.adapters.ArtListAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.beans.Articulo;

public class FrmConsuArt extends Activity {
	
	/**
	 * Opened by AbrirBD and used by every query in ObtenerArticulos; if opening failed it stays
	 * null, the first rawQuery throws, and the catch shows the message as a toast.
	 */
	private SQLiteDatabase db ;
	private GestorBD myBDAdapter;
	private ListView li;
	/**
	 * Reused for each row; only the instance added to Lista_articulo matters.
	 */
	private Articulo oArticulos;
	/**
	 * Also holds the name-to-code lookup queries for a moment before the final article query
	 * overwrites it.
	 */
	private String cQuery;
	/**
	 * Rows are appended and the list is never cleared, so each call of ObtenerArticulos adds to
	 * what is already there.
	 */
	private ArrayList<Articulo> Lista_articulo = new ArrayList<Articulo>();
	/**
	 * Both default to -1 when the preference is absent: iShposiArt is the row to scroll to, and
	 * iShSubfamilia == -1 suppresses the "no articles" toast.
	 */
	private int iShposiArt,iShSubfamilia;
	/**
	 * Read once at start; decides whether a tap opens the gallery or returns the article to the
	 * caller.
	 */
	private boolean pShSiCatalogo;
	/**
	 * Read at tap time to choose which pair of open screens to finish.
	 */
	private boolean plsiFiltros;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pantalla_consuart);

		// Must come before ObtenerArticulos, which uses iShposiArt, iShSubfamilia and
		// pShSiCatalogo, just as AbrirBD must come before it for db.
		cargarPosiArt();
		AbrirBD();
		ObtenerArticulos();
		
		
	}
	
	public void ObtenerArticulos()
	{
		try{
			li= (ListView) findViewById(R.id.lista_articulos);
			
			// With no extras the bundle is null and the next line throws; that is caught below,
			// and the click listener is still attached afterwards.
			Bundle bundle = this.getIntent().getExtras();
			
			// Bundle.getInt returns 0 for a missing key, so an absent "siVerTodo" or "FamVerTodo"
			// counts as a real value, not as -2.
			int iCodigo= bundle.getInt("CODIGO");
			int iSubfamilia= bundle.getInt("Subfamilia");
			int iFamilia= bundle.getInt("FAMILIA");
			int iDivision= bundle.getInt("divisiones");
			int iVerTodo = bundle.getInt("siVerTodo");
			int iFamVerTodo = bundle.getInt("FamVerTodo");
			int iSubfVerTodo = bundle.getInt("SubfVerTodo");
			String cNombreGrupo = bundle.getString("NOMBRE");
			int iPosigrupo = bundle.getInt("POSIGRUPO");
			// Parametros de la consulta de busqueda (null si no hay)
			String[] aArgs = null;
					
			//Obtener articulos desde bd y mostrarlos en listview.
			if(iCodigo == 1)
			{
				// -2 means "show all" at that level. Example: siVerTodo=5, FamVerTodo=-2,
				// divisiones=3 gives WHERE fiArtDiv=3, while siVerTodo=-2 with FamVerTodo=-2 lists
				// every article. SubfVerTodo=-2 drops only the subfamily condition.
				if(iVerTodo == -2)
				{
					if(iFamVerTodo == -2)
					{
						// The LEFT OUTER JOIN keeps articles that have no default image
						// (fcArtImgPredet=1); for them fcArtImgFich comes back null.
						cQuery= "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,"+
		 					"ARTIMG.fcArtImgFich from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1"+
		 					" order by ARTICULOS.fcArtCodigo";
					}
					else
					{
						if(iSubfVerTodo == -2)
						{
							cQuery= "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,"+
		 					"ARTIMG.fcArtImgFich from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fiArtFam="+iFamilia+
		 					" order by ARTICULOS.fcArtCodigo";
						}
						else
						{
							cQuery= "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,"+
		 					"ARTIMG.fcArtImgFich from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fiArtFam="+iFamilia+
		 					" and ARTICULOS.fiArtSubf="+iSubfamilia+" order by ARTICULOS.fcArtCodigo";	
						}
						
					}
					
				}
				else
				{
					if(iFamVerTodo == -2)
					{
						cQuery= "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,"+
		 					"ARTIMG.fcArtImgFich from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fiArtDiv="+iDivision+
		 					" order by ARTICULOS.fcArtCodigo";
					}
					else
					{
						if(iSubfVerTodo == -2)
						{
							cQuery= "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,"+
		 					"ARTIMG.fcArtImgFich from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fiArtFam="+iFamilia+
		 					" and ARTICULOS.fiArtDiv="+iDivision+" order by ARTICULOS.fcArtCodigo";
						}
						else
						{
							cQuery= "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,"+
		 					"ARTIMG.fcArtImgFich from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fiArtFam="+iFamilia+
		 					" and ARTICULOS.fiArtSubf="+iSubfamilia+" and ARTICULOS.fiArtDiv="+iDivision+" order by ARTICULOS.fcArtCodigo";
						}
						
					}
					
				}
				
			}
			else if(iCodigo == 2)
			{
				// A missing "BUSQUEDA" string makes trim throw; the catch turns that into a toast.
				String cCad= bundle.getString("BUSQUEDA").trim().toString();
				// GROUP BY fcArtDes returns one row per distinct description, so articles that
				// share a description show as one entry. The extra ARTIMG columns shift
				// fcArtImgFich to the ninth position, while the first five columns match the other
				// queries.
				cQuery="Select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes," +
					"ARTIMG.fiArtImg_Ind,ARTIMG.fcArtImgCod,ARTIMG.fiArtImgPrese,ARTIMG.fcArtImgFich from ARTICULOS "+
					"LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo = ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +
					"where ( (LOWER(ARTICULOS.fcArtDes) like ?) " +
					"or (UPPER(ARTICULOS.fcArtDes) like ?) "+
					"or (LOWER(ARTICULOS.fcArtCodigo) like ?) " +
					"or (UPPER(ARTICULOS.fcArtCodigo) like ?) " +
					")group by ARTICULOS.fcArtDes";
				// The term is bound four times instead of concatenated. Example: "Tor" becomes
				// "%tor%" against LOWER(column) and "%TOR%" against UPPER(column), on both
				// description and code, which makes it a case-insensitive substring match.
				aArgs = new String[]{"%"+cCad.toLowerCase()+"%", "%"+cCad.toUpperCase()+"%",
						"%"+cCad.toLowerCase()+"%", "%"+cCad.toUpperCase()+"%"};
				
			}
			else if(iCodigo == 3)
			{
				if(iPosigrupo == 0)
				{
					if(cNombreGrupo.equals("Todo"))
					{
						cQuery= "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,"+
	 					"ARTIMG.fcArtImgFich from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1"+
	 					" order by ARTICULOS.fcArtCodigo";
					}
					else
					{
						int iGru = 0;
				   	 	
				   	 	if (cNombreGrupo.equals("Sin Grupo"))
					   	 	{iGru=0;}
			   	 	else
			   	 		{
				   	 		// The display name is resolved to its code through a bound parameter.
				   	 		// moveToFirst's result is not checked, so an unknown name makes getInt
				   	 		// throw, and the catch shows a toast without filling the list. The
				   	 		// same holds for the other three lookups.
				   	 		cQuery = "select fiGruCodigo FROM GRUPOS WHERE GRUPOS.fcGruNombre=?";
				   	 		Cursor cursor= db.rawQuery(cQuery,new String[]{cNombreGrupo});
				   	 		cursor.moveToFirst();
				   	 		iGru = cursor.getInt(cursor.getColumnIndex("fiGruCodigo"));
				   	 		cursor.close();
				   	 		
			   	 		}
						
						cQuery= "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,"+
	 					"ARTIMG.fcArtImgFich from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 WHERE ARTICULOS.fiArtGru="+iGru+
	 					" order by ARTICULOS.fcArtCodigo";
				   	 	
					}	
					
				}
				else if(iPosigrupo == 1)
				{
					if(cNombreGrupo.equals("Todo"))
					{
						cQuery= "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,"+
	 					"ARTIMG.fcArtImgFich from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1"+
	 					" order by ARTICULOS.fcArtCodigo";
					}
					else
					{
						int iSec = 0;
				   	 	
				   	 	if (cNombreGrupo.equals("Sin Seccion"))
					   	 	{iSec=0;}
			   	 	else
			   	 		{
				   	 		cQuery = "select fiSecCodigo FROM SECCIONES WHERE SECCIONES.fcSecDescripcion=?";
				   	 		Cursor cursor= db.rawQuery(cQuery,new String[]{cNombreGrupo});
				   	 		cursor.moveToFirst();
				   	 		iSec = cursor.getInt(cursor.getColumnIndex("fiSecCodigo"));
				   	 		cursor.close();
				   	 		
			   	 		}
						
						cQuery= "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,"+
	 					"ARTIMG.fcArtImgFich from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 WHERE ARTICULOS.fiArtSecc="+iSec+
	 					" order by ARTICULOS.fcArtCodigo";
				   	 	
					}	
					
					
				}
				else if(iPosigrupo == 2)
				{
					if(cNombreGrupo.equals("Todo"))
					{
						cQuery= "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,"+
	 					"ARTIMG.fcArtImgFich from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1"+
	 					" order by ARTICULOS.fcArtCodigo";
					}
					else
					{
						int iFab = 0;
				   	 	
				   	 	if (cNombreGrupo.equals("Sin Fabricante"))
					   	 	{iFab=0;}
			   	 	else
			   	 		{
				   	 		cQuery = "select fiFabCodigo FROM FABRICANTES WHERE FABRICANTES.fcFabNombre=?";
				   	 		Cursor cursor= db.rawQuery(cQuery,new String[]{cNombreGrupo});
				   	 		cursor.moveToFirst();
				   	 		iFab = cursor.getInt(cursor.getColumnIndex("fiFabCodigo"));
				   	 		cursor.close();
				   	 		
			   	 		}
						
						cQuery= "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,"+
	 					"ARTIMG.fcArtImgFich from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 WHERE ARTICULOS.fiArtFab="+iFab+
	 					" order by ARTICULOS.fcArtCodigo";
				   	 	
					}
					
					
				}
				else if(iPosigrupo == 3)
				{
					if(cNombreGrupo.equals("Todo"))
					{
						cQuery= "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,"+
	 					"ARTIMG.fcArtImgFich from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1"+
	 					" order by ARTICULOS.fcArtCodigo";
					}
					else
					{
						int iMar = 0;
				   	 	
				   	 	if (cNombreGrupo.equals("Sin Marca"))
					   	 	{iMar=0;}
			   	 	else
			   	 		{
				   	 		cQuery = "select fiMarCodigo FROM MARCAS WHERE MARCAS.fcMarDescripcion=?";
				   	 		Cursor cursor= db.rawQuery(cQuery,new String[]{cNombreGrupo});
				   	 		cursor.moveToFirst();
				   	 		iMar = cursor.getInt(cursor.getColumnIndex("fiMarCodigo"));
				   	 		cursor.close();
				   	 		
			   	 		}
						
						cQuery= "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,"+
	 					"ARTIMG.fcArtImgFich from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 WHERE ARTICULOS.fiArtMar="+iMar+
	 					" order by ARTICULOS.fcArtCodigo";
				   	 	
					}
					
					
				}
			}
			
			// aArgs is non-null only for the search branch; the other queries have no
			// placeholders.
			Cursor c= db.rawQuery(cQuery, aArgs);
			String pcImgfich;
			
			if (c.moveToFirst()) {
				do {
					// The image file is read by name because its column position differs between
					// the search query and the others.
					pcImgfich = c.getString(c.getColumnIndex("fcArtImgFich"));

					// Only the first five columns (by position) and the image file name are filled
					// in; every other constructor argument is passed as 0 or null.
					oArticulos = new Articulo(c.getInt(0), c.getString(1), c.getInt(2),
							c.getString(3), c.getString(4), 0, 0,0, 0, 0,0, 0, null,
							0, 0, 0, 0, 0, 0, 0, null, null, null, null, null,
							null, null, null, null, null, 0, 0, 0, 0, 0, 0, 0, 0,
							0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
							0, 0, 0, 0, 0, 0, null, null, null, null, 0, null, null, 0,
							0, null, null, 0, 0, null, null, 0, 0, null, null, 0,
							0, null, null, 0, 0, null, null, 0, 0, 0, null, null,
							null, null, pcImgfich, 0, null, 0, null, 0, null, 0,
							null, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0);
					
				
					Lista_articulo.add(oArticulos);
				}while(c.moveToNext());
			}
			c.close();
			
			
			ArtListAdapter adapter= new ArtListAdapter(this, Lista_articulo);
			// With no rows the screen finishes, and the toast appears only when a "subfamiliaArt"
			// preference exists. finish() does not return, so execution continues and the listener
			// below is still set.
			if(adapter.getCount() == 0)
			{
				finish();
				if(iShSubfamilia != -1)
				{
					Toast.makeText(getApplicationContext(), "No hay Articulos", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
			li.setAdapter(adapter);
				
			
			// Restores the row saved as "posiArt" by guardarDatosCatalogo on a previous tap.
			li.setSelection(iShposiArt);
				
			}
			
		}catch(Exception e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();	
		}
	
		//Pulsacion sobre un articulo de la lista
		li.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			// The adapter is cast from the list on each tap, so the code and presentation always
			// come from the row actually pressed.
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				
				try{
					// Catalogue mode keeps this screen open and passes the article code and
					// presentation to the gallery.
					if(pShSiCatalogo)
					{
						ArtListAdapter Articulo_seleccionado=(ArtListAdapter) l.getAdapter(); 
						String cCodigo = Articulo_seleccionado.getCodigo(position);
						Integer iPress = Articulo_seleccionado.getPress(position);
						
						Intent j = new Intent(v.getContext(),FrmGaleria.class);
						Bundle bundle = new Bundle();
						bundle.putString("ARTICULOS", cCodigo);
						bundle.putInt("Presentacion", iPress);
						j.putExtras(bundle);
						startActivity(j);	
					}
					else
					{
						ArtListAdapter Articulo_seleccionado=(ArtListAdapter) l.getAdapter(); 
								
						String cCodigo  = Articulo_seleccionado.getCodigo(position);
						String cPresentacion  = String.valueOf(Articulo_seleccionado.getPress(position));
						Intent j = new Intent(v.getContext(),FrmLineas.class);
						// The intent only carries the result; FrmLineas is not started here.
						setResult(RESULT_OK, j);
						SharedPreferences Parametros = getSharedPreferences("parametros",android.content.Context.MODE_PRIVATE);
						// commit writes synchronously, so "codigoArt" and "presentacion" are
						// stored before any screen is closed.
						Parametros.edit().putString("codigoArt",cCodigo).putString("presentacion",cPresentacion).commit();
						
						// finish() only schedules the close; the rest of this handler still runs.
						FrmConsuArt.this.finish();
						
						plsiFiltros = Parametros.getBoolean("filtros", false);
						
						// The tapped position becomes "posiArt", which cargarPosiArt reads next
						// time so the list reopens at this row.
						guardarDatosCatalogo(position);
								
						// Each branch finishes activities held in static fields of other screens;
						// if one of them is null the exception is caught and shown as a toast,
						// after the preferences are already saved.
						if(plsiFiltros)
						{
							FrmCatalogo.Catalogo.finish();
							FrmConArtVenta.Consulta.finish();
						}
						else
						{
							FrmSubFyArt.Articulo.finish();
							FrmGridViewCata.Catalogo.finish();
						}
						
					}
				}catch(Exception e)
				{
					Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();	
				}

			}	
		});
	}
	
	/**
	 * Opens a writable database through GestorBD. It returns false and shows a toast on failure,
	 * but onCreate ignores the return value.
	 */
	public boolean AbrirBD(){
	       
		 try{
		 //Abrir BBDD
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			
			return true;
		 
		 }catch(Exception e)
		 {
			 Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();	
			 return false;
		 }
	 }
	
/**
 * Writes only "posiArt"; the other keys in "parametros" are left as they are.
 */
public void guardarDatosCatalogo(int iPosi){
		
		SharedPreferences Parametros = getSharedPreferences("parametros",android.content.Context.MODE_PRIVATE);
		
		Parametros.edit().putInt("posiArt",iPosi).commit();
	
		
	}

/**
 * Missing keys fall back to -1, -1 and false, which means no saved row, no subfamily, and
 * selection mode rather than catalogue mode.
 */
public void cargarPosiArt(){
	
	SharedPreferences Parametros = this.getSharedPreferences("parametros",android.content.Context.MODE_PRIVATE);
	iShposiArt = Parametros.getInt("posiArt", -1);
	iShSubfamilia = Parametros.getInt("subfamiliaArt", -1);
	this.pShSiCatalogo=Parametros.getBoolean("siCata", false);
	
	
}

@Override
protected void onDestroy() {
	super.onDestroy();
	// The database is closed before its helper, and each close is guarded because AbrirBD may have
	// failed.
	if (db != null) db.close();
	if (myBDAdapter != null) myBDAdapter.close();
}

@Override
public void onBackPressed() {
	
	
	SharedPreferences Parametros = getSharedPreferences("parametros",MODE_PRIVATE);
	// Removes the division, family, subfamily, filter and row-position keys, so the next listing
	// starts unfiltered and at the top. It then calls finish() directly instead of
	// super.onBackPressed().
	Parametros.edit().remove("division").remove("familiaArt").remove("subfamiliaArt").remove("Filtro").remove("SubFiltro").remove("posiArt").commit();

	finish();
}

}
