/*
 * Shows a dialog with four spinners (groups, sections, manufacturers, brands), each filled from
 * its own SQLite table with a leading "all" entry of code "000". Selecting an item parses its code
 * into the matching int field, where 0 means no restriction. Pressing OK turns every non-zero code
 * into an " and ARTICULOS.<column>=<code> " clause and passes the joined string to the Acotaciones
 * listener with true. Cancel passes an empty string and false. The public db field must be set
 * before the dialog is shown, because onCreate runs the four loaders against it.
 */
package quaritix.uti;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.ComboAdapter;
import quaritix.app.R;
import quaritix.beans.Combo;

public class DialogoAcotaFicha extends Dialog implements
		android.view.View.OnClickListener {

	/**
	 * Hosting activity, used as the context for each ComboAdapter.
	 */
	public Activity c;
	private Button btnOK, btnCancelar;
	Spinner spGrupos, spSecciones, spFabricantes, spMarcas; 
	/**
	 * Starts empty and is only appended to; the OK handler adds the clauses and then dismisses, so
	 * the clauses are built once per dialog.
	 */
	private String pcFiltro="";
	private int piGrupo = 0, piSeccion = 0, piFabricante=0, piMarca=0;
	private Combo oCombo;
	/**
	 * Must be assigned by the caller before show(); if it is null, each loader's rawQuery throws
	 * and the catch only shows a toast.
	 */
	public SQLiteDatabase db;
	
	public Acotaciones myListener;

	public DialogoAcotaFicha(Activity a, Acotaciones myListener) {
		super(a);
		this.c = a;
		this.myListener = myListener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialogo_filtrosficha);
		btnOK = (Button) findViewById(R.id.btnaceptar);
		btnCancelar = (Button) findViewById(R.id.btncancelar);
		spGrupos = (Spinner) findViewById(R.id.spgrupos);	
		spSecciones = (Spinner) findViewById(R.id.spsecciones);
		spFabricantes = (Spinner) findViewById(R.id.spfabricantes);
		spMarcas = (Spinner) findViewById(R.id.spmarcas);
		
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Todo cogemos cod Grupo y Seccion y volvemos para hacer cons
				if (piGrupo != 0)
        	pcFiltro = pcFiltro + " and ARTICULOS.fiArtGru=" + piGrupo + " ";	
				// A section code of -2 is skipped as well as 0, so it adds no section clause.
				if (piSeccion != 0 && piSeccion != -2)
					pcFiltro = pcFiltro + " and ARTICULOS.fiArtSecc=" + piSeccion + " ";
				if (piFabricante != 0)
					pcFiltro = pcFiltro + " and ARTICULOS.fiArtFab=" + piFabricante + " ";
				if (piMarca != 0)
					pcFiltro = pcFiltro + " and ARTICULOS.fiArtMar=" + piMarca + " ";
        //Devuelvo todo en un string y OK
 				myListener.finDialogoCC(pcFiltro,true);
 				dismiss();
			}
		});
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty filter together with false tells the listener that nothing was chosen.
				myListener.finDialogoCC("",false);
				dismiss();
			}
		});
		
		// Each loader reads the db field, so the order among them does not matter, but all four
		// need db to be set.
		cargaSpGrupos();
		cargaSpSecciones();
		cargaSpFabricantes();
		cargaSpMarcas();
		
		Eventos();
	}

	/**
	 * Registers one selection listener per spinner; each one reads the code of the chosen row from
	 * the ComboAdapter and stores it in the field for that spinner.
	 */
	private void Eventos() {
		spGrupos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onNothingSelected(AdapterView<?> parent) {		
			}
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ComboAdapter adapter = (ComboAdapter) parent.getAdapter();//cast
				// The codes are zero-padded strings such as "000" or "012", and parseInt turns
				// them back into 0 or 12.
				piGrupo = Integer.parseInt(adapter.getCodigo(position));
			}
		});
		spSecciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onNothingSelected(AdapterView<?> parent) {		
			}
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ComboAdapter adapter = (ComboAdapter) parent.getAdapter();//cast
				piSeccion = Integer.parseInt(adapter.getCodigo(position));
			}
		});	
		spFabricantes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onNothingSelected(AdapterView<?> parent) {		
			}
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ComboAdapter adapter = (ComboAdapter) parent.getAdapter();//cast
				piFabricante = Integer.parseInt(adapter.getCodigo(position));
			}
		});	
		spMarcas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onNothingSelected(AdapterView<?> parent) {		
			}
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ComboAdapter adapter = (ComboAdapter) parent.getAdapter();//cast
				piMarca = Integer.parseInt(adapter.getCodigo(position));
			}
		});	
	}
	
	private void cargaSpGrupos() {	
		try {
			ArrayList<Combo> arrGru = new ArrayList<>(); 
			ComboAdapter adapArt; 
				
			arrGru.add(oCombo = new Combo("000","Todos"));
       	String strCons = "Select * From Grupos ";
       	// Select * relies on column 0 being the integer code and column 1 the description.
       	Cursor cImp = db.rawQuery(strCons, null);
	        if (cImp.moveToFirst()) {
	          String codGru;
	          String desGru;
	          do {
	            // The code is zero-padded to three digits, so id 7 becomes "007" and id 1234 stays
	            // "1234".
	            codGru = String.format(Locale.getDefault(),"%03d",cImp.getInt(0));
	          	desGru = cImp.getString(1);
	          	arrGru.add(oCombo = new Combo(codGru,desGru));
	          } while (cImp.moveToNext());
	        }
	       	cImp.close();	     
	        adapArt = new ComboAdapter(c,arrGru);
	        spGrupos.setAdapter(adapArt);   
	        spGrupos.setSelection(0);
		    } catch (Exception ex) {
		    	Toast.makeText(getContext(),ex.getMessage(),Toast.LENGTH_LONG).show();
		    }
	}
	
	/**
	 * Same pattern as cargaSpGrupos, reading the Secciones table, with "Todas" as the first entry.
	 */
	private void cargaSpSecciones() {	
		try {
			ArrayList<Combo> arrGru = new ArrayList<>(); 
			ComboAdapter adapArt; 
				
			arrGru.add(oCombo = new Combo("000","Todas"));
       	String strCons = "Select * From Secciones ";
       	Cursor cImp = db.rawQuery(strCons, null);
	        if (cImp.moveToFirst()) {
	          String codGru;
	          String desGru;
	          do {
	            codGru = String.format(Locale.getDefault(),"%03d",cImp.getInt(0));
	          	desGru = cImp.getString(1);
	          	arrGru.add(oCombo = new Combo(codGru,desGru));
	          } while (cImp.moveToNext());
	        }
	       	cImp.close();	     
	        adapArt = new ComboAdapter(c,arrGru);
	        spSecciones.setAdapter(adapArt);   
	        spSecciones.setSelection(0);
		    } catch (Exception ex) {
		    	Toast.makeText(getContext(),ex.getMessage(),Toast.LENGTH_LONG).show();
		    }
	}
	
	private void cargaSpFabricantes() {	
		try {
			ArrayList<Combo> arrGru = new ArrayList<>(); 
			ComboAdapter adapArt; 
				
			arrGru.add(oCombo = new Combo("000","Todos"));
       	String strCons = "Select * From Fabricantes ";
       	Cursor cImp = db.rawQuery(strCons, null);
	        if (cImp.moveToFirst()) {
	          String codGru;
	          String desGru;
	          do {
	            codGru = String.format(Locale.getDefault(),"%03d",cImp.getInt(0));
	          	desGru = cImp.getString(1);
	          	arrGru.add(oCombo = new Combo(codGru,desGru));
	          } while (cImp.moveToNext());
	        }
	       	cImp.close();	     
	        adapArt = new ComboAdapter(c,arrGru);
	        spFabricantes.setAdapter(adapArt);   
	        spFabricantes.setSelection(0);
		    } catch (Exception ex) {
		    	Toast.makeText(getContext(),ex.getMessage(),Toast.LENGTH_LONG).show();
		    }
	}
	
	/**
	 * Same pattern, reading the Marcas table, with "Todas" as the first entry.
	 */
	private void cargaSpMarcas() {	
		try {
			ArrayList<Combo> arrGru = new ArrayList<>(); 
			ComboAdapter adapArt; 
				
			arrGru.add(oCombo = new Combo("000","Todas"));
       	String strCons = "Select * From Marcas ";
       	Cursor cImp = db.rawQuery(strCons, null);
	        if (cImp.moveToFirst()) {
	          String codGru;
	          String desGru;
	          do {
	            codGru = String.format(Locale.getDefault(),"%03d",cImp.getInt(0));
	          	desGru = cImp.getString(1);
	          	arrGru.add(oCombo = new Combo(codGru,desGru));
	          } while (cImp.moveToNext());
	        }
	       	cImp.close();	     
	        adapArt = new ComboAdapter(c,arrGru);
	        spMarcas.setAdapter(adapArt);   
	        spMarcas.setSelection(0);
		    } catch (Exception ex) {
		    	Toast.makeText(getContext(),ex.getMessage(),Toast.LENGTH_LONG).show();
		    }
	}
	
	/**
	 * Required by the implemented interface; the buttons use their own anonymous listeners, so
	 * this method does nothing.
	 */
	@Override
	public void onClick(View v) {	
	}

	/**
	 * Callback that receives the built filter string and whether the user confirmed.
	 */
	public interface Acotaciones {
		void finDialogoCC(String acotaFicha, boolean plTodoOK);
	}
	
}
