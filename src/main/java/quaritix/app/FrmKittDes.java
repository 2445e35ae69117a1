/*
 * Lists the component articles of a kit, identified by the article code and presentation passed as
 * extras. onCreate opens the database, reads the decimal settings from GENERAL and then runs
 * Listado. Listado joins Kits with Articulos and each component's default image, and wraps each
 * row in a KittArt shown through KittDesAdapter. The exit button and onDestroy both release the
 * database.
 */
package quaritix.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.KittDesAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.beans.KittArt;

public class FrmKittDes extends Activity {

	private KittArt  oKittArt;
	private ListView lv;
	private TextView tvNom;
	private Cursor cr;
	private String pcDes,pcArticulo;
	/**
	 * Decimal places for quantity, price and discount, read by CargaGeneral; they stay 0 when
	 * GENERAL row 1 is absent.
	 */
	private int piPress,piDeciCan,piDeciPre,piDeciDto;
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;
	private Button btnSalir;
	private ArrayList<KittArt> Lista_kit = new ArrayList<KittArt>();  
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_kittdes);
		Bundle extras = getIntent().getExtras();
		setTitle("Desglose Kits");
		pcArticulo = extras.getString("Articulo");
		piPress = extras.getInt("Press");
		pcDes = extras.getString("Des");
		
		tvNom = (TextView) findViewById(R.id.tvNom);
		tvNom.setText(pcDes);
		lv = (ListView) findViewById(R.id.listView1);	
		
		btnSalir = (Button) findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Salida();
			}
		});
		
		// If the database cannot be opened the screen stays with an empty list.
		if (!AbrirBD())
			return;
		// Decimals must be loaded first, because Listado copies them into every KittArt it builds.
		CargaGeneral();
		Listado();
		
	}	
	
	private void Listado() {
		try{
			// Presentation is inlined as three zero-padded digits, so 7 becomes "007"; Locale.US
			// keeps the digits ASCII. The article code is bound as a parameter.
			String pcSql = "SELECT A.fcKtsComArticulo, A.fiKtsComPresentacion, A.fdKtsCanLogisticas, A.fdKtsCanComerciales, A.fdKtsCanConsumo, A.fdKtsCantidad, B.fcArtDes, B.fcArtRes, C.fcArtImgFich " +
	  				   "FROM Kits A LEFT OUTER JOIN Articulos B ON ((A.fcKtsComArticulo = B.fcArtCodigo) AND (A.fiKtsComPresentacion = B.fiArtPrese))" +
	  				   "LEFT OUTER JOIN ARTIMG C ON ((A.fcKtsComArticulo = C.fcArtImgCod) AND (A.fiKtsComPresentacion = C.fiArtImgPrese) AND C.fcArtImgPredet=1) " +
	  				   "WHERE A.fcKtsArticulo = ? AND  A.fiKtsPresentacion = "+String.format(Locale.US,"%03d", piPress);
			cr = db.rawQuery(pcSql, new String[]{String.valueOf(pcArticulo)});
			Lista_kit.clear();
			if (cr.moveToFirst()) { 
				do { 
					// Column 6 is the article description from the outer join; components with no
					// matching Articulos row are skipped.
					if (cr.getString(6)!=null){
						// Columns map as 0 code, 1 presentation, 6 description, 7 short name, 2 to
						// 5 logistic, commercial, consumption and base quantities, and 8 the
						// default image file, which may be null.
						oKittArt = new KittArt(cr.getString(0),cr.getInt(1),cr.getString(6),cr.getString(7),cr.getFloat(2),
											   cr.getFloat(3), cr.getFloat(4),cr.getFloat(5),piDeciCan,piDeciPre, piDeciDto,cr.getString(8));
						Lista_kit.add(oKittArt);		
					}
				} while(cr.moveToNext());
			}
			cr.close(); 
			lv.setTextFilterEnabled(true);
			KittDesAdapter adapter = new KittDesAdapter(FrmKittDes.this, Lista_kit);
			lv.setAdapter(adapter);
		}catch(Exception e){
           Toast.makeText(FrmKittDes.this,e.getMessage(),Toast.LENGTH_LONG).show();	  
		}
	}


	/**
	 * Closes the database and its helper before finishing; onDestroy then finds db already closed.
	 */
	private void Salida(){
		if(db!=null)
			db.close();
		myBDAdapter.close();
		finish();
	}
	
	@Override
	protected void onDestroy(){
		// isOpen guards against a second close after Salida already closed it.
		if(db!=null && db.isOpen())
			db.close();
		if(myBDAdapter!=null)
			myBDAdapter.close();
		super.onDestroy();
	}
	
	public boolean AbrirBD(){
		try{
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
			Toast.makeText(FrmKittDes.this,e.getMessage(),Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	/**
	 * Reads the decimal settings from GENERAL row fiGenCod = 1; only the first three columns are
	 * used.
	 */
	public void CargaGeneral(){
		Cursor cursor = db.rawQuery("Select " +
			       "fiGenDeciCan, "+ 
			       "fiGenDeciPre, "+
			       "fiGenDeciDto,"+   
			       "fiGenDeciPV "+
			       "From "+
			       "GENERAL "+
			       "where fiGenCod = 1",null);
		   if (cursor.moveToFirst()){
			   piDeciCan = cursor.getInt(0);
			   piDeciPre = cursor.getInt(1);
			   piDeciDto = cursor.getInt(2);
		   }
		   cursor.close();
	}
	
	public static FrmKittDes newInstance() {
        return new FrmKittDes();
    } 

}
