/*
 * Lists the media items assigned to one client (code, model and name from MEDIOS) under the
 * heading "(Medios Cedidos)" and the client's display name. onCreate reads the client code, the DE
 * number and the name from the intent extras and opens the database. When that succeeds it runs
 * Listado, which fills Lista_medios and binds it through MediosAdapter. The exit button finishes
 * the activity, and onDestroy closes the database and its helper.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import quaritix.adapters.MediosAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.beans.Medios;

public class FrmMedios extends Activity {
	
	private Button btnSalir;
	private TextView tv1,tv2;
	private SQLiteDatabase db;
	private Cursor rdr;
	private GestorBD myBDAdapter;
 	private String cQuery;
 	private String pcCodCli;
 	private String pcNomF;
 	/**
 	 * Read with getInt, so it is 0 when the "DE" extra is absent; it filters MEDIOS by fiMcDE.
 	 */
 	private int piDE;
 	
 	private Medios oMedios ;
 	private ListView lvMed;
 	private ArrayList<Medios> Lista_medios = new ArrayList<Medios>();	
 	
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
 		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pantalla_medios);
		
		tv1 = (TextView) findViewById(R.id.textView26);
		tv2 = (TextView) findViewById(R.id.textView27);
		
		lvMed = (ListView) findViewById(R.id.listView1);
		
		btnSalir = (Button) findViewById(R.id.btnSalir);
		
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FrmMedios.this.finish();
			}
		});
		
		Bundle extras = this.getIntent().getExtras();
		pcCodCli = extras.getString("Cliente");
		piDE = extras.getInt("DE");
		pcNomF = extras.getString("NomF");
		
		tv1.setText("(Medios Cedidos)");
		tv2.setText(pcNomF);

		
		// When the database cannot be opened, the notice is shown and its Aceptar closes the
		// activity.
		if (AbrirBD()) 
		{
			Listado();
		} 
		else
		{
			Aviso("No existe Base de Datos", "");
		}
	 		
 	}
 	
 	@Override
 	protected void onDestroy() {
 		if (db != null) {
 			db.close();
 		}
 		if (myBDAdapter != null) {
 			myBDAdapter.close();
 		}
 		super.onDestroy();
 	}
 	
 	/*Listado de medios*/
 	private void Listado()
 	{  
 		// The client code is bound as a parameter, while piDE is appended as a number, e.g. DE 2
 		// gives AND MEDIOS.fiMcDE = 2. When no rows match, the list is shown empty.
 		cQuery = "SELECT MEDIOS.fcMcCod, MEDIOS.fcMcMode, MEDIOS.fcMcNom "
 				+"FROM MEDIOS "       	  
 				+"WHERE MEDIOS.fcMcCli = ? "
 				+"AND MEDIOS.fiMcDE = "+piDE;
 		rdr = db.rawQuery(cQuery, new String[] { String.valueOf(pcCodCli) });
 			    		
 		// Cleared first so that a repeated call replaces the rows rather than appending to them.
 		Lista_medios.clear();
 		 		
 		if (rdr.moveToFirst() ) 
 		{			
 			do
 			{
 				oMedios = new Medios (rdr.getString(0), rdr.getString(1), rdr.getString(2));						
 				Lista_medios.add(oMedios);
 			}while (rdr.moveToNext()); 
 		}
 		rdr.close();
 		
 		//MediosAdapter 
 		lvMed.setTextFilterEnabled(true); 		
 		MediosAdapter CA = new MediosAdapter(this, Lista_medios);
 		lvMed.setAdapter(CA);
 		 	
 	}
 	
	
	public boolean AbrirBD() 
	{
		try 
		{			
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
		} 
		catch (Exception ex) 
		{
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	
	/*CUADRO DE AVISO (MENSAJE)*/
	public void Aviso(String Titulo, String Msj)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// An empty or blank title falls back to the fixed application title.
		if (Titulo.trim().equals("")) {
			builder.setTitle("Teradroid (Distribuciones Ejemplo)");
		} else {
			builder.setTitle(Titulo);
		}
		builder.setMessage(Msj);
		builder.setCancelable(false);

		builder.setNeutralButton("Aceptar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
						// db is only null when AbrirBD failed before assigning it; for any other
						// notice the dialog just closes and the activity stays open.
						if (db == null) FrmMedios.this.finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
