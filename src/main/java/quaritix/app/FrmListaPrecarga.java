/*
 * Lists the preload rows joined with their articles, priced with one of six tariffs, optionally
 * split into grouping units, and optionally totalled. onCreate reads the order, tariff, grouping
 * and flag string from the intent extras, opens the database and builds the general and agent
 * managers. Listado runs only when both the general settings and the agent they name can be
 * loaded. Listado builds an ORDER BY clause from the order code, fills Lista_inv with one TmpINV
 * per row and hands it to LinInvAdapter.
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

import quaritix.adapters.LinInvAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.TmpINV;

public class FrmListaPrecarga extends Activity{
    private Button btnSalir;
	  private GestorBD myBDAdapter;
	  private GestorGeneral gestorGEN;
	  private GestorAgente gestorAGE;
	  private SQLiteDatabase db; 
	  private TmpINV oTmpINV;
	  private General oGeneral;
	  private Agente oAgente;
	  
	  /**
	   * Decimal counts and the agent code come from the General row in onCreate. pdTOTAL sums the
	   * line amounts and pdTOTLI counts lines; neither is reset, so both cover the single Listado
	   * run.
	   */
	  private int piAge=0, piDeciCan=0, piDeciPre=0;
	  /**
	   * pcCampos is a flag string; pcIAgr and pcIImp are single characters taken from it, and the
	   * value 1 turns on grouping and the printed total.
	   */
	  private String pcOrd="",pcAgru="", pcVal="",pcCampos="", pcIAgr="", pcIImp="";
	  private float pdTOTAL=0, pdTOTLI=0;
	  private ListView lv;
	  private TextView tvTitu,tvTotal;
		
	  private ArrayList<TmpINV> Lista_inv = new ArrayList<TmpINV>();
		
    @Override
    protected void onCreate(Bundle savedInstanceState) {        
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_listareca);
        
        // recupero informacion pasada en el intent
        Bundle bValores = getIntent().getExtras();
		pcOrd = bValores.getString("Ord");
		pcVal = bValores.getString("Val");
		pcAgru = bValores.getString("Agru");
		pcCampos = bValores.getString("Camp");
		// substring(3,4) and substring(6,7) take the characters at indexes 3 and 6, so Camp must
		// hold at least seven characters or onCreate throws.
		pcIAgr =  pcCampos.substring(3,4);// posicion de la agrupacion de articulos
		pcIImp =  pcCampos.substring(6,7); // posicion de impresion importe total
		
			tvTitu = (TextView) findViewById(R.id.tvTitulo);
			tvTitu.setText("Precarga");
			tvTotal = (TextView) findViewById(R.id.tvTotal);
			tvTotal.setVisibility(View.GONE);
			lv = (ListView) findViewById(R.id.listView1);
			
			btnSalir = (Button)findViewById(R.id.btnSalir);
			btnSalir.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) { 
				finish();
			}
			});
		
			if (AbrirBD()==true){
				// The result of CargaGestores is not checked; CargaGenerales and CargaAgente
				// depend on the managers it builds.
				CargaGestores();
				if (CargaGenerales()==true)
				{
					piDeciCan=oGeneral.getDeciCan();
					piDeciPre=oGeneral.getDeciPre();
					piAge = oGeneral.getAge();
					// With agent 0, or an agent that cannot be loaded, Listado does not run and no
					// message is shown.
					if (piAge!=0) // tengo un agente informado en generales
			    	{
						if (CargaAgente()==true)
			    		{
							Listado();
			    		}
			    	}
					
				}
				else
				{
					Aviso("Inicio listado precarga", "Error generales");
				}
			}else{
				Aviso("No existe Base de Datos",""); 
				
			}
      
    }
    
    private void Listado() 
	{
    	String qrPre;
    	float PVP=0;
    	String lsArtCod="",lsArtDes="", lsArtRes="",lstNom="";
    	String pcArtTrz="";
    	
    	float pdArtUndAlm=0,pdArtUndCom=0, pdArtUndLog=0,pdArtMult=0;
    	int piPressDev=0; 
    	
    	float pdPreCanLog=0, lsPreCan; 
    	
    	//Orden = 2 por descripcion o referencia
		//Orden = 3 por familia
		//Orden = 5 por Grupo
		
		
		if (pcOrd.trim().equals("2")) 
		{
			if (oAgente.getNomArt().trim().equals("1")) // orden por referencia
	    	{
				lstNom = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
	    	}else{
	    		lstNom = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese"; // orden por descripcion
	    	}
		}
		else  lstNom += "A.fcArtCodigo, A.fiArtPrese"; 
		
		if (pcOrd.trim().equals("3"))lstNom = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese"; // orden por familia-subfamilia,
			if (pcOrd.trim().equals("4")) lstNom = "B.fiPre_Ind";
			if (pcOrd.trim().equals("5")) lstNom = "A.fiArtGru, A.fcArtCodigo, A.fiArtPrese"; // orden por GRUPO
		

	
	 // Indexes read below are 0 description, 1 reference, 3 article, 4 presentation, 7 fdPreCan, 8
	 // fdPreUnd, 9 and 11 to 13 the multiples, 19 fcArtTipArt and 20 to 25 the six tariffs. The
	 // left join keeps preload rows that have no default image.
	 qrPre = "SELECT  A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fcPreArti, B.fiPrePress,"+
			   "B.fcPreTipArt, B.fdPreCanLog, B.fdPreCan, B.fdPreUnd," +
			   "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
			   "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM,A.fcArtTipArt, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4,"+
			   "A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img "+
			   "FROM (Articulos as A "+
			   "INNER JOIN Precarga as B On A.fcArtCodigo = B.fcPreArti AND A.fiArtPrese = B.fiPrePress) " +
			   "LEFT OUTER JOIN ARTIMG AS C ON B.fcPreArti = C.fcArtImgCod AND B.fiPrePress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "+
			   " ORDER BY "+ lstNom;
	 Cursor c = null;
	 
	 
    try
		   {
		   c = db.rawQuery(qrPre, null);
		   Lista_inv.clear(); // limpio el array por si tiene movimientos antiguos
		   
		   int count = 0;
		   if (c.moveToFirst()) {
		        //Recorremos el c con el bucle Do-while
		        do {
		            count ++;
		            piPressDev=c.getInt(4);
		            lsArtCod      = c.getString(3);
		            lsArtDes      = c.getString(0);
		            lsArtRes      = c.getString(1); // referencia
		            pdArtMult     = c.getFloat(9);  // multiplo consumo
		            pdArtUndCom   = c.getFloat(11); // Multiplo comercial
		            pdArtUndLog   = c.getFloat(12); // multiplo logistico
		            pdArtUndAlm   = c.getFloat(13); // Multiplo almacenaje
		        	pcArtTrz      = c.getString(19);// tipo de articulo
		            pdPreCanLog   = c.getFloat(7); //cantidad
		            lsPreCan      =c.getFloat(8);   // unidades
		            
		            // A zero multiple, or a type 2 article, is treated as 1 before the grouping
		            // product is built.
		            if ((pdArtMult==0) || (pcArtTrz.trim().equals("2"))) pdArtMult=1; 
		            
		            // distribucion de la cantidad en montones
		            float Cantidad=0;
	  				float decCan=0;
	  				float Cocientes=0;
	  				float mul=0;
	  				
	  				int valneg=0;
		            
	  				// The quantity is split only when both conditions hold; otherwise both parts
	  				// stay 0. An unrecognised pcAgru leaves mul at 0, which also skips the split.
	  				if ((pcArtTrz.trim().equals("2")==false) && (pcIAgr.trim().equals("1")))// si el tipo no es 2 y se ha solicitado la agrupacion de articulos para el listado actual 
	  				{
		            
		            // bloque de calculo para el tratamiento en funcion del calculo del agrupador
									if (pcAgru.trim().equals("Consumo")) mul=pdArtMult;
									if (pcAgru.trim().equals("Comercial")) mul=pdArtMult*pdArtUndCom;
									if (pcAgru.trim().equals("Logistica")) mul=pdArtMult*pdArtUndCom*pdArtUndLog;
									if (pcAgru.trim().equals("Almacenaje")) mul=pdArtMult*pdArtUndCom*pdArtUndLog*pdArtUndAlm;
									
									
									if (mul!=0)
									{
										Cantidad=pdPreCanLog;
										
										// The split uses the absolute value and puts the sign back
										// afterwards: quantity 30 with a multiple of 12 gives 2
										// and 6, and -30 gives -2 and -6, with valneg marking the
										// line as negative.
										if (pdPreCanLog<0){ // cojo el valor absoluto
											Cantidad=0-pdPreCanLog; 
											valneg=1;
											
										}
										
											decCan = Trunca(0,Cantidad/mul); // cocientes
											Cocientes = Cantidad % mul; //resto
										
										if (valneg==1)
										{
											decCan = 0-decCan; // parte entera
											Cocientes = 0-Cocientes;
										}
										
										
									}
									else
									{
										decCan=0;
										Cocientes=0;
									}
	  				}
	  				else
	  				{
	  					decCan=0;  // si las cantidades deben llegar desglosadas no las trato
	  					Cocientes=0;
	  				}
									
		                
		                // The tariff name selects one of columns 20 to 25 as the price.
		                if (pcVal.trim().equals("Tarifa-1")) PVP=c.getFloat(20);
			            if (pcVal.trim().equals("Tarifa-2")) PVP=c.getFloat(21);
			            if (pcVal.trim().equals("Tarifa-3")) PVP=c.getFloat(22);
			            if (pcVal.trim().equals("Tarifa-4")) PVP=c.getFloat(23);
			            if (pcVal.trim().equals("Tarifa-5")) PVP=c.getFloat(24);
			            if (pcVal.trim().equals("Tarifa-6")) PVP=c.getFloat(25);
						
		                
			            // The line amount is quantity times price, passed to MdShared.Redondea
			            // with 2. It adds to pdTOTAL, which is shown at the end when pcIImp is 1.
			            float Resultado = MdShared.Redondea(pdPreCanLog*PVP,2);
		    			pdTOTAL=  pdTOTAL + Resultado;
		    			pdTOTLI = pdTOTLI +1; 
		    			
		  			String Cap=MdShared.fFormataVer(pdPreCanLog,piDeciCan);
		  			String Can=MdShared.fFormataVer(lsPreCan,0);
		  			String Itlog=MdShared.fFormataVer(decCan,0);
		  				
		  			// When there are no whole groups the remainder is blanked too, so 5 with a
		  			// multiple of 12 shows 0 and 0 rather than 0 and 5.
		  			if (decCan == 0) Cocientes=0;
		  			
		  			String Undlog=MdShared.fFormataVer(Cocientes,piDeciCan);
		  			String Precio=MdShared.fFormataVer(PVP,piDeciPre);
		  			String Importes=MdShared.fFormataVer(Resultado,2);
		  			
		  			// With agent NomArt 1 the shown name becomes the reference, but only when the
		  			// reference is not blank; lsArtRes itself is still passed on unchanged.
		  			if (oAgente.getNomArt().trim().equals("1")) // nombre del articulo por referencia
			  		{
			  			if (lsArtRes.trim().equals("")==false)//existe la referencia 
			  			{
			  				lsArtDes=lsArtRes; // muestro la referencia
			  			}
			  		}
		  			
	  				// valneg is set only inside the split, so a negative quantity without grouping
	  				// is still flagged 0.
	  				String implenegativos;
	  				if (valneg==1)
	  				{
	  				implenegativos="1";
	  				}else{
	  					implenegativos="0";
	  				}
	  				
		  			TmpINV linInv = oTmpINV = new TmpINV(lsArtCod, piPressDev,lsArtDes,lsArtRes, Cap, Can, Itlog, Undlog,Precio,Importes,"0",pcCampos,
                			pcArtTrz,implenegativos,Cocientes, (int)decCan,piDeciCan, pcAgru,2, 0);
		  			
		  			Lista_inv.add(linInv); // añado la linea al vector de movimientos
		        } while(c.moveToNext());
			        
		     }
		        c.close();
		        
		        lv.setTextFilterEnabled(true);
		    	LinInvAdapter inv = new LinInvAdapter(this, Lista_inv); // paso actividad y el array almacenado
		    	lv.setAdapter(inv);
		    	
		    	// An empty result still sets an empty adapter and then warns; db is open, so the
		    	// warning does not close the screen.
		    	if (count==0) Aviso("Listado precarga","No existen datos en las acotaciones");
		        
		        if (pcIImp.trim().equals("1"))
		  		{
		  			tvTotal.setVisibility(View.VISIBLE);
		  			tvTotal.setText("Total recarga " + MdShared.fFormataVer(pdTOTAL,2));
		  		}
		        
			    }
		   catch (Exception ex)
		   {
			   // The cursor is closed here because the exception skipped the close above.
			   if (c != null) c.close();
			   Toast.makeText(this, ex.getMessage(),Toast.LENGTH_LONG).show();
		   }
	}
    
    
    
    public boolean AbrirBD(){ 
        try{
                myBDAdapter=new GestorBD(this); 
               
                db=myBDAdapter.getWritableDatabase();
                return true;
            }catch(Exception e){
                Toast.makeText(this, e.getMessage(),Toast.LENGTH_LONG).show();
                return false;
            }  
    }
    
    @Override
    protected void onDestroy() {
        if (db != null) db.close();
        super.onDestroy();
    }
    
    /**
     * Builds both managers over db; it returns true unless a constructor throws.
     */
    private boolean CargaGestores()
	{
		try{
			
			gestorGEN=new GestorGeneral(db);
			gestorAGE=new GestorAgente(db);
			
			return true;
		}catch(Exception ex){
			return false;
		}
		
}
/**
 * Returns true only when leeGeneral returns a row without throwing; any exception counts as no
 * settings.
 */
private boolean CargaGenerales()
{
	try{
		boolean hay=false;
		oGeneral=gestorGEN.leeGeneral();
		if (oGeneral!=null) hay=true;
		
		return hay;
	}catch(Exception ex){
		return false;
	}
}

/**
 * Loads the agent whose code is stored in the general settings, so CargaGenerales must succeed
 * first; returns false for a missing agent or any exception.
 */
private boolean CargaAgente()
{
	try{
		boolean hay=false;
		oAgente=gestorAGE.leeAgente(oGeneral.getAge());
		
		if (oAgente!=null) hay=true;
		
		return hay;
	}catch(Exception ex){
		return false;
	}
}
    
  /**
   * Shows a modal message with one Aceptar button and a default title when the given one is blank.
   * The button closes the screen only when db is null, which happens when AbrirBD failed.
   */
  public void Aviso(String titulo, String mensaje) 
	{               
			AlertDialog.Builder dialogo=new AlertDialog.Builder(this);
			if (titulo.trim().equals(""))
			{
				dialogo.setTitle("Terminal (Ejemplo)");
			}
			else
			{
				dialogo.setTitle(titulo);
			}
			dialogo.setMessage(mensaje);
			dialogo.setCancelable(false);
			dialogo.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() 
			{   public void onClick(DialogInterface dialogo1, int id) {
			    	dialogo1.cancel();
			    	dialogo1.dismiss();
			    	if (db == null) finish();
			    }				    		
			});
	
			dialogo.create().show();
}
  
  /**
   * Cuts toward zero to piDecimales places, without rounding. With 0 it is the int cast, so -3.7
   * gives -3; with 1, 2.56 scales to 25.6, casts to 25 and returns 2.5.
   */
  public float Trunca(int piDecimales, float Cantidad){
		  		    int AuxImporte=0;
		  		    
		  		    if (piDecimales == 0)      // Sin decimales
		  		    {
		  		        AuxImporte=(int) Cantidad;
		  		        return AuxImporte;
		  		    }
		  		    else                          // Con decimales
		  		    {
		  		    	int Factor=1;
		  		    	for ( int i=0; i < piDecimales; i++) 
		  		    		Factor=Factor*10;
		  		    	float Divisor=Factor;
		  		    	return (int) (Cantidad*Divisor) / Divisor;
		  		    } 
		  	}


}
