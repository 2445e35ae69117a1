/*
 * Shows the traceability lines stored in InvTRZ for one article and presentation received in the
 * intent, each with how many whole units of the chosen grouping level its quantity makes and what
 * is left over. Listado first reads the article's unit multipliers and type, then walks the InvTRZ
 * rows, numbers them from 1 and builds one InventaTRZ per row for the adapter. If the database
 * can't be opened, an alert is shown whose button closes the screen.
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

import quaritix.adapters.LinTrzInvEntAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.beans.InventaTRZ;

public class FrmDesgloInvEntTRZ extends Activity {
	//campos
	private TextView tvTitu;
	private ListView lv;
	/**
	 * pcNomAgru selects the grouping level by name (Consumo, Comercial, Logistica or Almacenaje),
	 * and the fourth character of pcCampos switches the unit breakdown on when it is "1".
	 */
	private String pcArti,pcNomAgru,pcDes,pcCampos;
	private int piPress,piDeciCan;
	private Button btnSalir;
	private ArrayList<InventaTRZ> Lista_trz = new ArrayList<InventaTRZ>();
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	private InventaTRZ oLinTRZ;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.pantalla_listatratrz);
    	Bundle datosRecibidos = getIntent().getExtras();
    	pcArti = datosRecibidos.getString("Articulo");
    	piPress=datosRecibidos.getInt("Pres");
    	piDeciCan=datosRecibidos.getInt("Decican");
    	pcDes=datosRecibidos.getString("Descripcion");
    	pcNomAgru = datosRecibidos.getString("NomAgru");
    	pcCampos = datosRecibidos.getString("Campos");
    	
    	tvTitu = (TextView) findViewById(R.id.tvTitulo);
    	tvTitu.setText(pcDes);
    	
    	lv=(ListView) findViewById(R.id.listView1);
		btnSalir = (Button) findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
    	  
		if (AbrirBD()) {
			Listado();
		} else {
			Aviso("No existe Base de Datos", "");
		}
    	
    }//onCreate
    
    @Override
    protected void onDestroy() {
    	// A failed open leaves db null, so the check skips the close.
    	if (db != null) db.close();
    	super.onDestroy();
    }
    
    private void Listado(){
    	// Only column 4 and columns 6 to 9 are used; with no matching article the factors stay 0
    	// and the type stays empty, so every line gets zero units and zero remainder.
    	String cQuery = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, "+
    			        "Articulos.fcArtRes, Articulos.fdArtMult, Articulos.fdArtUndCsm, "+
    			        "Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm, "+
    			        "Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, "+
    			        "Articulos.fdArtTar3, Articulos.fdArtTar4, Articulos.fdArtTar5, "+
    			        "Articulos.fdArtTar6 "+
    			        "FROM Articulos "+
    			        "WHERE Articulos.fcArtCodigo = ? "+
    			        "AND Articulos.fiArtPrese = "+piPress;
    	float ldCon=0, ldCom=0, ldLog=0, ldAlm=0;
    	String lcTipArt="";
    	try{
			Cursor rdrTem = db.rawQuery(cQuery, new String[] { String.valueOf(pcArti) });
			Lista_trz.clear();
			// If several rows match, the values of the last one are kept.
			if (rdrTem.moveToFirst()) {
				do {
					ldCon=rdrTem.getFloat(4);
					ldCom=rdrTem.getFloat(6);
		    	    ldLog=rdrTem.getFloat(7);
					ldAlm=rdrTem.getFloat(8);
					lcTipArt=rdrTem.getString(9);
				} while (rdrTem.moveToNext());
			}
			rdrTem.close();
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
    	// SELECT * makes the column positions read below follow the InvTRZ table's own column
    	// order.
    	cQuery = "SELECT * "+
    			 "FROM InvTRZ "+
    			 "WHERE InvTRZ.fcTrzCodigo = ? "+
			     "AND InvTRZ.fiTrzPress = "+piPress;
    	Cursor rdrTem = null;
    	try {
			rdrTem = db.rawQuery(cQuery, new String[] { String.valueOf(pcArti) });
			Lista_trz.clear();
			if (rdrTem.moveToFirst()) {
				int piNumLint=0;
				int entero = 0;
				do {
					piNumLint=piNumLint+1;
					// Column 11 is both the quantity broken down here and, as a string, the last
					// column handed to InventaTRZ.
					float ldCompra=rdrTem.getFloat(11);
					float ldUnidades;
					float ldResto;
					entero=0;
					// The breakdown applies only when the article type is not "2" and pcCampos has
					// "1" as its fourth character; a pcCampos shorter than four characters makes
					// substring throw, and the catch below leaves the list unset.
					if (!lcTipArt.trim().equals("2") && pcCampos.substring(3,4).trim().equals("1")){
						// unidades por agrupacion segun el nivel elegido
						float ldFactor=0;
						if (pcNomAgru.trim().equals("Consumo"))
							ldFactor=ldCon;
						if (pcNomAgru.trim().equals("Comercial"))
							ldFactor=ldCon*ldCom;
						if (pcNomAgru.trim().equals("Logistica"))
							ldFactor=ldCon*ldCom*ldLog;
						if (pcNomAgru.trim().equals("Almacenaje"))
							ldFactor=ldCon*ldCom*ldLog*ldAlm;
						if (ldFactor!=0){
							// The sign is taken off and put back on both results, e.g. -50 with
							// factor 24: 50/24 is about 2.08, truncated to 2, and 50 % 24 is 2,
							// returned as -2 and -2.
							if (ldCompra < 0){
								ldCompra = 0 - ldCompra;
								entero=1;
							}
							ldUnidades=Trunca(0,ldCompra/ldFactor);
							ldResto=ldCompra % ldFactor;
							if (entero==1){
								ldUnidades=0-ldUnidades;
								ldResto=0-ldResto;
							}
						}else{
							ldUnidades = 0;
							ldResto = 0;
						}
					}else{
						ldUnidades = 0;
						ldResto = 0;
					}
					// piNumLint numbers the lines from 1 in cursor order; columns 4 to 6 go in as
					// numbers and 7 to 11 as text.
					oLinTRZ = new InventaTRZ(pcArti,piPress,piNumLint,rdrTem.getFloat(4),rdrTem.getFloat(5),rdrTem.getFloat(6),
							rdrTem.getString(7),rdrTem.getString(8),rdrTem.getString(9),rdrTem.getString(10),rdrTem.getString(11),piDeciCan,pcNomAgru,ldUnidades,ldResto);
					Lista_trz.add(oLinTRZ);
				} while (rdrTem.moveToNext());
			}
			// The adapter is set only after the loop finishes; an exception anywhere above skips
			// it, and the cursor is still closed in finally.
			lv.setTextFilterEnabled(true);
			LinTrzInvEntAdapter Adap = new LinTrzInvEntAdapter(this, Lista_trz);
			lv.setAdapter(Adap);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			if (rdrTem != null) rdrTem.close();
		}
    }
    
	public boolean AbrirBD() {
		boolean loRes = false;
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			loRes = true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			loRes = false;
		}
		return loRes;
	}// AbrirBD

	
    /**
     * Used when the database can't be opened; Back can't dismiss it, its only button closes it and
     * ends the activity, and a blank title gets a fixed one.
     */
    public void Aviso(String lcTit,String lcTexto){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        
        if (lcTit.trim().equals("")){
        	alertDialog.setTitle("Teradroid (Empresa Ejemplo)"); 
        }else{
        	alertDialog.setTitle(lcTit);
        }
            alertDialog.setMessage(lcTexto);
            alertDialog.setCancelable(false);
            alertDialog.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                     dialog.cancel();
                     dialog.dismiss();
                     finish();
               }
            });
        AlertDialog alert = alertDialog.create();
        alert.show(); 
    }//Aviso
    
	/**
	 * Cuts ldVal toward zero to piDeci decimals by scaling with 10^piDeci, casting to int and
	 * scaling back, e.g. Trunca(2, 3.14159) gives 314.159, then 314, then 3.14; a scaled value
	 * past the int range is clamped by the cast.
	 */
	public float Trunca(int piDeci,float ldVal){
		float ldres=0;
		if (piDeci==0){
			int liVal=(int) ldVal;
			return (float) liVal;
		}else{
			int fac=1;
			for (int l=0;l<piDeci;l++){
				fac=fac*10;
			}
			float ldNumBas = (float) fac;
			int liEntero=0;
			ldres=ldVal*ldNumBas;
			liEntero=(int) ldres;
			ldres=(float) liEntero;
			ldres=ldres/ldNumBas;
		}
		return ldres;
	}//Trunca

}
