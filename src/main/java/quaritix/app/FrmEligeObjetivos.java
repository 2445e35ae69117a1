/*
 * Shows one button per objective type, and each one opens FrmObjetivos with its own "objetivo"
 * extra. Every type button starts disabled; leeObjetivos enables each one whose code appears among
 * the distinct FCOBJTIP values in OBJETIVOS. The licence is read from preferences before the
 * database is opened, so any error dialog title can include it. The header shows the last-update
 * date and time, cut from the general record's Varios string. The database is closed in onDestroy.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.General;

public class FrmEligeObjetivos extends Activity {

	private Button btventas,btdn,btvenart,btmanuales,btsalir,btcaducado,btpersonalizados,btaltas;
	private GestorBD	      myBDAdapter;
	private SQLiteDatabase db;
    private String pcShLicencia;
    private Cursor crObj;
    private GestorGeneral     gestorGeneral;
    private General oGeneral;
    private TextView tvFecha;

	 @Override
     protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.pantalla_eligeobjetivos);
		 btventas = (Button) findViewById(R.id.btventas);
		 btdn = (Button) findViewById(R.id.btdn);
		 btvenart= (Button) findViewById(R.id.btvenart);
		 btmanuales= (Button) findViewById(R.id.btmanuales);
		 btsalir= (Button) findViewById(R.id.btnSalir);
	     btcaducado= (Button) findViewById(R.id.btcaducado);
	     btpersonalizados= (Button) findViewById(R.id.btPersona);
	     btaltas= (Button) findViewById(R.id.btAltas);
	     tvFecha= (TextView) findViewById(R.id.tvFecha);

		 // Type buttons stay disabled unless leeObjetivos finds their code, so an empty OBJETIVOS
		 // table or a failed query leaves only the exit button usable.
		 btventas.setEnabled(false);
		 btdn.setEnabled(false);
		 btvenart.setEnabled(false);
		 btmanuales.setEnabled(false);
		 btcaducado.setEnabled(false);
		 btpersonalizados.setEnabled(false);
		 btaltas.setEnabled(false);

		 btsalir.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View arg0) {
	            	finish();
	            }
	        });

		 btventas.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View arg0) {
 	            	Intent i = new Intent(FrmEligeObjetivos.this, FrmObjetivos.class);
	            	// Codes sent per button: ventas 1, venart 2, dn 3, manuales 4, caducado 5,
	            	// personalizados 6, altas 7, matching the codes checked in leeObjetivos.
	            	i.putExtra("objetivo",1);
	            	startActivity(i);
	            }
	        });

		 btvenart.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View arg0) {
 	            	Intent i = new Intent(FrmEligeObjetivos.this, FrmObjetivos.class);
	            	i.putExtra("objetivo",2);
	            	startActivity(i);
	            }
	        });

		 btdn.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View arg0) {
 	            	Intent i = new Intent(FrmEligeObjetivos.this, FrmObjetivos.class);
	            	i.putExtra("objetivo",3);
	            	startActivity(i);
	            }
	        });

		 btmanuales.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View arg0) {
 	            	Intent i = new Intent(FrmEligeObjetivos.this, FrmObjetivos.class);
	            	i.putExtra("objetivo",4);
	            	startActivity(i);
	            }
	        });

		 btpersonalizados.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View arg0) {
 	            	Intent i = new Intent(FrmEligeObjetivos.this, FrmObjetivos.class);
	            	i.putExtra("objetivo",6);
	            	startActivity(i);
	            }
	        });


		 btaltas.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View arg0) {
 	            	Intent i = new Intent(FrmEligeObjetivos.this, FrmObjetivos.class);
	            	i.putExtra("objetivo",7);
	            	startActivity(i);
	            }
	        });
		 
		 btcaducado.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View arg0) {
 	            	Intent i = new Intent(FrmEligeObjetivos.this, FrmObjetivos.class);
	            	i.putExtra("objetivo",5);
	            	startActivity(i);
	            }
	        });


		 // Must run before any Aviso so pcShLicencia is set for the dialog title.
		 leeParametros();
		 if (AbrirBD()){
			 leeObjetivos();
			 gestorGeneral=new GestorGeneral(this.db);
			 oGeneral=gestorGeneral.leeGeneral();
			 // Without a general record the date header is left untouched.
			 if (oGeneral!=null){
				 Titulo();
			 }
		 } else{
			 Aviso("No Existe BD");
		 }
		 
	}

	 private void Titulo()
	 {
		 String pcFecNum="";
		 String pcHorNum="";
		 
		tvFecha.setText("");  
		// Varios must be at least 29 characters or substring throws. Characters 11 to 20 (ten)
		// hold the date and 21 to 28 (eight) the time. A blank date leaves the header empty.
		pcFecNum=oGeneral.getVarios().substring(11,21);   
		pcHorNum=oGeneral.getVarios().substring(21,29);
		 if (!pcFecNum.trim().equals("")) {
		 tvFecha.setText("Ult.Actu ("+pcFecNum+"  "+pcHorNum+")");  
		 }	
	 }
	
	
	 private void leeObjetivos() {
			String pcFCOBJTIP = "";
			try {
				// DISTINCT returns each type code once. The codes are trimmed before comparison,
				// so values padded with spaces still match.
				crObj=db.rawQuery("SELECT DISTINCT FCOBJTIP FROM OBJETIVOS",null);
				if (crObj.moveToFirst()){
					do{
						pcFCOBJTIP=crObj.getString(0);

						if (pcFCOBJTIP.trim().equals("1"))
							btventas.setEnabled(true);

						if (pcFCOBJTIP.trim().equals("2"))
							btvenart.setEnabled(true);
						
						if (pcFCOBJTIP.trim().equals("3"))
							btdn.setEnabled(true);
						
						if (pcFCOBJTIP.trim().equals("4"))
							btmanuales.setEnabled(true);
	
						if (pcFCOBJTIP.trim().equals("5"))
							btcaducado.setEnabled(true);

						if (pcFCOBJTIP.trim().equals("6"))
							btpersonalizados.setEnabled(true);
						
						if (pcFCOBJTIP.trim().equals("7"))
							btaltas.setEnabled(true);
						
					}
					while (crObj.moveToNext());
				}
				crObj.close();
			}
			catch (Exception ex) {
				// The cursor is closed on failure too; buttons already enabled before the error
				// stay enabled.
				if (crObj!=null) crObj.close();
				Aviso("Error tabla Objetivos");
			}
		}

	@Override
	protected void onDestroy() {
		// db is null when AbrirBD failed, hence the check.
		if (db!=null) db.close();
		super.onDestroy();
	}

	public boolean AbrirBD(){
	 boolean lbRetorno=true;
	 try
	 {
		 myBDAdapter=new GestorBD(this);
		 db = myBDAdapter.getWritableDatabase();
	 }
	 catch (Exception e)
	 {
		 Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
		 lbRetorno=false;
	 }
	 return lbRetorno;
	}
	 public void leeParametros(){
			SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
			pcShLicencia    = prefe.getString("licencia", "");
		}
	 /**
	  * Unlike the Aviso in FrmDocPedImpor, Aceptar here only closes the dialog and leaves the
	  * screen open.
	  */
	 public void Aviso(String pcValor)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(FrmEligeObjetivos.this);
			// pcShLicencia defaults to an empty string when no licence is stored.
			builder.setTitle("Teradroid (Vendora-"+pcShLicencia+")");
			builder.setMessage(pcValor);
			builder.setCancelable(false);
			builder.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	
}
