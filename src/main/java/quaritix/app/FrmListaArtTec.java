/*
 * Lists the ARTTEC rows for one article. onCreate reads the article code and the division, family
 * and subfamily numbers from the launching intent's extras and opens the database. CargaDatos then
 * turns each matching joined row into an ArtTec and shows the list through an ArtTecAdapter in the
 * ListView. Only the exit button is offered, and both it and onDestroy close the database.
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
import android.widget.Toast;

import java.util.ArrayList;

import quaritix.adapters.ArtTecAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.beans.ArtTec;

public class FrmListaArtTec extends Activity {
	
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	
	private Button btnAceptar, btnSalir;
	private ListView lvArtTec;
	private ArtTec oArtTec	;
	private ArrayList<ArtTec> Lista_arttec = new ArrayList<ArtTec>();
	
	private String pcArt;
	private int piDiv, piFam, piSubf;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_fichatecnica);
        
        pcArt="";
        piDiv=0;
        piFam=0;
        piSubf=0;
        lvArtTec=(ListView)findViewById(R.id.lvArtTec);
        
        // Recupero los parametros
		Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; a missing int extra reads as 0 and a missing Art
        // as null.
        pcArt = extras.getString("Art");
        piDiv = extras.getInt("Div");
        piFam = extras.getInt("Fam");
        piSubf = extras.getInt("Subf");
        
        btnSalir=(Button)findViewById(R.id.btnSalir);
        btnAceptar=(Button)findViewById(R.id.btnAceptar);
        
        btnAceptar.setVisibility(View.GONE);
        // Botón de Salida de la Pantalla
        btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Salida();
			}
		});
        
        // If the database cannot be opened, AbrirBD has already shown a toast and the list stays
        // empty.
        if (AbrirBD()) {
			CargaDatos();
        }
        
	}

	/**
	 * The INNER JOIN drops entries with no matching article code and presentation, while the LEFT
	 * joins keep entries whose division, family or subfamily has no name row, leaving those names
	 * null. The article code is bound as a parameter; the three numbers are concatenated as
	 * integers.
	 */
	public void CargaDatos() {
		String sql;
		sql="SELECT ARTTEC.fiArtImt_Ind, ARTTEC.fcArtImtCod, ARTTEC.fiArtImtPrese, ARTICULOS.fcArtDes, " +
				"ARTTEC.fiArtImtFam, FAMILIAS.fcFamNom, ARTTEC.fiArtImtSubf, " +
				"SUBFAMILIAS.fcSFNom, ARTTEC.fiArtImtDiv, DIVISIONES.fcInlNom, " +
				"ARTTEC.fcArtImtPredet, ARTTEC.fcArtImtFich " +
				"FROM ARTTEC " +
				"INNER JOIN ARTICULOS ON (ARTTEC.fcArtImtCod = ARTICULOS.fcArtCodigo AND ARTTEC.fiArtImtPrese = ARTICULOS.fiArtPrese) " +
				"LEFT OUTER JOIN DIVISIONES ON (ARTTEC.fiArtImtDiv = DIVISIONES.fiDivCod) " +
				"LEFT OUTER JOIN FAMILIAS ON (ARTTEC.fiArtImtFam = FAMILIAS.fiFamCod) " +
				"LEFT OUTER JOIN SUBFAMILIAS ON (ARTTEC.fiArtImtFam = SUBFAMILIAS.fiSFamCod AND " +
				"ARTTEC.fiArtImtSubf= SUBFAMILIAS.fiSSubfCod) " +
				"where ARTTEC.fcArtImtCod= ? and ARTTEC.fiArtImtDiv=" + piDiv + " and ARTTEC.fiArtImtFam=" + piFam + " and ARTTEC.fiArtImtSubf= " + piSubf ;

		try {
			
			// El código de artículo va como parámetro enlazado
			Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(pcArt) });
			if (cur.moveToFirst()) {
				do {
					oArtTec=new ArtTec(
						cur.getInt(0), 
						cur.getString(1),
						cur.getInt(2), 
						cur.getString(3), 
						cur.getInt(4), 
						cur.getString(5), 
						cur.getInt(6), 
						cur.getString(7), 
						cur.getInt(8), 
						cur.getString(9),
						cur.getString(10),
						cur.getString(11)
						);

					// Rows are appended to the field list, so a second call would repeat them.
					Lista_arttec.add(oArtTec);
					
				} while (cur.moveToNext());
				// The adapter is set only when at least one row matched; with none, the ListView
				// keeps no adapter.
				ArtTecAdapter adaptador=new ArtTecAdapter(this,Lista_arttec);
				// Ponemos a los items de la ListView el adapter con los datos
				lvArtTec.setAdapter(adaptador);
			}
			cur.close();
			
		} catch (Exception NE) {
			// Errors show an alert titled with this text, with the exception message as its body.
			String vcMen="Leyendo fichas técnicas";
			Aviso(vcMen, NE.getMessage());
		}
		
	}
	
	
	/**
	 * A blank title falls back to the fixed default title.
	 */
	public void Aviso (String vcTit, String cMen) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		if (vcTit.trim().equals("")) {
			alert.setTitle("Teradroid (Ejemplo)");
		} else {
			alert.setTitle(vcTit);
		}
		alert.setMessage(cMen);
		alert.setCancelable(false);
		alert.setNeutralButton("Aceptar",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.cancel();
				
			    dialog.dismiss();
			}
		});
		alert.create().show();
	}
	
	public boolean AbrirBD () {
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception ex) {
			Toast toast = Toast.makeText(this, ex.getMessage(), 
					Toast.LENGTH_LONG);
			toast.show();
		return false;
	   }
	}
	
	/**
	 * Closes db and the helper separately, each guarded by its own check.
	 */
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
	
	private void Salida() {
		if (db!=null) {
			db.close();
		}
		myBDAdapter.close();
		finish();
	}
}
