package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import quaritix.WeService.WSEnviaFichero;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorNuevoCli;
import quaritix.bbdd.GestorOrdRutas;
import quaritix.bbdd.GestorPenCobro;
import quaritix.beans.General;

/**
 * Activity that checks the local tables for pending data, keeps dated copies of the send file and
 * clears the tables once the file has gone. It receives the result of WSEnviaFichero through
 * AsyncResponse.
 */
public class FrmComm extends Activity implements WSEnviaFichero.AsyncResponse  {

	private GestorBD myBDAdapter ;
	private SQLiteDatabase db = null;
	private GestorGeneral gestorGEN;
	private GestorPenCobro gestorPENCOB;
	private GestorOrdRutas gestorORDRUTAS;
	private GestorNuevoCli gestorNuevoCli;
	
	SharedPreferences prefe ;

    private boolean plERROR;
	
	private String pcShLicencia, pcShURL, pcShEmisor, pcShEmpresa, pcShDelegacion, pcShURLMDI;
	private String pcNombreBD , pcFichEnvioPDA;
	private int piUltimaCopia;

	private General oGeneral;
	
	private Dialog customDialog = null;
	private Dialog customDialog2 = null;
	private Handler handler = null;
	private boolean plResul;
	
	private boolean plExterna;
	private Boolean plHayInventario;
	
	private Boolean plSOLORECA;
	private int[]  iOKRecargas;

	private boolean plCopiasGD;
	
	CheckBox chkIP;
	
	private File fEnvio;
    private boolean plEnvAuto;
	
	/**
	 * Removes the usbyawork.txt marker if present. Errors are only shown as a toast.
	 */
	private void BorraUSBworkTXT(){
		String lcRuta;
	      try {  
		   lcRuta = getExternalFilesDir(null) + "/MiBaseDeDatos/";
		   
	        File f = new File(lcRuta);
	        lcRuta = f.getAbsolutePath();		        
	        lcRuta = lcRuta + "/usbyawork.txt"; 
		       
		        File file = new File(lcRuta); 
		        if ( file.exists() ) { 
		        	 file.delete();
		        } 		
	      } catch (Exception ex){
	        	Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
	      }
		}
	
	private boolean BorrarTablas(){
	    boolean plOK = true;
        try{
			db.execSQL("DELETE FROM PedidosCab");
			db.execSQL("DELETE FROM PedidosLin");
			db.execSQL("DELETE FROM PedidosIva");
			db.execSQL("DELETE FROM PedLinTRZ");
			db.execSQL("DELETE FROM EnvaseLin");
			db.execSQL("DELETE FROM Cobros");
			db.execSQL("DELETE FROM Pagares");
			db.execSQL("DELETE FROM Auditoria");
			
			// In recargas-only mode, only the traspasos flagged in iOKRecargas by
			// RecargasPreparadas are removed. This relies on DatosEnviar(4) having run first.
			if (plSOLORECA) {
					String lcSql = "SELECT * FROM TrasCab ORDER BY fiTrasNum";
					Cursor cur = db.rawQuery(lcSql, null);
					if (cur.moveToFirst()){
						do	{
							
							if (iOKRecargas[cur.getInt(0)] == 1){     // la 0 es codigo del traspaso
							    db.execSQL("DELETE FROM TrasCab WHERE TrasCab.fiTrasNum = " + cur.getInt(0));
								db.execSQL("DELETE FROM TrasLin WHERE TrasLin.fiTralNum = " + cur.getInt(0));
								db.execSQL("DELETE FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + cur.getInt(0));
								db.execSQL("DELETE FROM TrasEnv WHERE TrasEnv.fiTravNum = " + cur.getInt(0));			
							}
						}
						while (cur.moveToNext());
					}
					cur.close();
			}
			else{
				db.execSQL("DELETE FROM TrasCab");
				db.execSQL("DELETE FROM TrasLin");
				db.execSQL("DELETE FROM TrasLinTRZ");
				db.execSQL("DELETE FROM TrasEnv");	
			}
			db.execSQL("DELETE FROM ReguLin");
			db.execSQL("DELETE FROM ReguLinTRZ");
			db.execSQL("DELETE FROM Inventa");
			db.execSQL("DELETE FROM InvTRZ");
			db.execSQL("DELETE FROM IncDay");	
	
			db.execSQL("DELETE FROM WebNotas");
			
			db.execSQL("DELETE FROM CliMODF");
			
			db.execSQL("DELETE FROM  EncuestasResp WHERE fiEncRActualizada = 1 ");
			
			db.execSQL("DELETE FROM  EEOportunidades WHERE fcEEOpMatado = '1'  ");
			
			db.execSQL("DELETE FROM NUEVOCLI");
					
			db.execSQL("DELETE FROM OBJEPS WHERE fcObjPSOk = '1'");
			
			db.execSQL("DELETE FROM TmpImTrz");
			
			// Position 17 of getFun() is a single switch character. A string shorter than 18 chars
			// throws and goes to the catch.
			String lcAlb = oGeneral.getFun().substring(17, 18);
	 		if (lcAlb.trim().equals("1") ) {
	 			db.execSQL("DELETE FROM AlbCirCab");
	 			db.execSQL("DELETE FROM AlbCirLin");
	 		    db.execSQL("DELETE FROM AlbCirHis");
	 		}
			
        }
        catch (Exception ex)
        {
        	 // Deletes already executed stay done. Any failure marks plERROR, which later stops
        	 // CopiarAlmacenes in BorraFichPDA.
        	 plERROR = true;
        	 AvisoVOLVER("ERROR al borrar tablas", ex.getMessage(), "", "EXIT");
        	 plOK = false;
        }
        return plOK;
}
	
	/**
	 * Returns 0 when the send file is absent, 1 when present and 2 on error. With plCopiasGD an
	 * existing file is deleted and 0 is returned. It also sets fEnvio, which BorraFichPDA and
	 * COPIAEnviadoII read.
	 */
	private int ExisteFicheroPDA() { 
		  int res=0; 
          
		  try{
			   String dirdb = getExternalFilesDir(null) + "/MiBaseDeDatos/";
			   String salida = "creando directorio: MiBaseDeDatos";
			   File folder = new File(dirdb);
			   
			    if(!folder.exists())
			    {
			        System.out.println(salida);
			        folder.mkdirs();
			    }
			    
			 // Comprobar si existe el fichero y devolver su resultado  
		    
			   fEnvio = new File(folder, pcFichEnvioPDA);
			   res = fEnvio.exists() ? 1 : 0;
			   if (res == 1 ){
				   if (plCopiasGD) {
					   fEnvio.delete(); 
					   res=0;
				   }
			   }
		  }
		  catch (Exception ex){
			    res = 2;
      	        AvisoVOLVER("Test fichero.", "ERROR: No puedo crear fichero.", "", "EXIT");
	      }
      return res;
    }

	
	/**
	 * A traspaso counts as prepared when none of its lines has fcTralPreparada = '0', so a header
	 * with no lines also counts. Only codes 1 to 98 are flagged in iOKRecargas, and BorrarTablas
	 * later deletes only the flagged ones.
	 */
	private boolean RecargasPreparadas() {
		/*  Recorre TraspCab y devuelve true si tiene alguna preparada */
		int lcod;
		boolean plSalida = false;
		String lcTraspCab = "SELECT * FROM TrasCab ORDER BY fiTrasNum";
		Cursor curCab = db.rawQuery(lcTraspCab, null);
		if (curCab.moveToFirst()){
			do{  
				lcod = curCab.getInt(0); 
				String  lcTraspLin = "SELECT fiTralLin FROM TRASLIN WHERE TrasLin.fiTralNum = " + lcod + " AND TrasLin.fcTralPreparada = '0'"; 
			    int liResul = ExecuteScalar(lcTraspLin);
				
			    if (liResul == 0){     // se preparado todas las lineas
				    plSalida = true;
					if (lcod >= 1 && lcod <99)	
						iOKRecargas[lcod] = 1;
			    }
			}
			while (curCab.moveToNext());

		}
		curCab.close(); 		
		return plSalida;
		}
	
	/**
	 * True if Precarga has at least one row. False when the database is not open.
	 */
	private boolean PrecargaPendiente() {
		/*  true = hay una precarga creada en la BD */
		boolean plSalida = false;
		if (db != null) {
			String lcTraspCab = "SELECT * FROM Precarga";
			Cursor curCab = db.rawQuery(lcTraspCab, null);
			if (curCab.moveToFirst()){
				do{  
					   plSalida = true;
				}
				while (curCab.moveToNext());

			}
			curCab.close(); 		
		}
		return plSalida;
		}
	
	private boolean RecargasNOPreparadas() {
		/*  Recorre TraspCab y devuelve true si tiene alguna NO preparada */
		int lcod;
		boolean plSalida = false;
		String lcTraspCab = "SELECT * FROM TrasCab ORDER BY fiTrasNum";
		Cursor curCab = db.rawQuery(lcTraspCab, null);
		if (curCab.moveToFirst()){
			do{  
				lcod = curCab.getInt(0); 
				String  lcTraspLin = "SELECT fiTralLin FROM TRASLIN WHERE TrasLin.fiTralNum = " + lcod + " AND TrasLin.fcTralPreparada = '0'"; 
			    int liResul = ExecuteScalar(lcTraspLin);
			    // A count of -1 from a failed query is also taken as "not prepared".
			    if (liResul != 0){
				    plSalida = true;
				
			    }
			}
			while (curCab.moveToNext());

		}
		curCab.close(); 		
		return plSalida;
		}
	
	
	private void BorraFichPDA(){
	
		// The copy must be taken before the delete, or the sent file would be lost.
		COPIAEnviadoI();
		if (fEnvio.delete()) { 
		    //Almacenes
	    	if (! plERROR ){
	    		try
	    		{
	    			CopiarAlmacenes();
	    		}
	    		catch (Exception ex)
	            {    			 
	            	AvisoVOLVER("Error copiando almacen", ex.getMessage(), pcNombreBD, "EXIT");
	            }  
	    	 }
	    	  
	    	if (plEnvAuto == false)
	    		AvisoVOLVER("", "El fichero ha sido enviado satisfactoriamente", "", "BORRADO");
	    	else
	    	{    
	    		if (customDialog2 != null) {            
	   	            customDialog2.dismiss();
	  	         }
	    		AccionEnvAuto("BORRADO");
			    // In automatic mode, result code 11 is returned to the caller instead of showing
			    // the confirmation dialog.
			    setResult(11);
			    finish();
	    	}
	   } else {
		   AvisoVOLVER("", "El fichero no puede ser borrado", "", "");
	   }
	}
	
	/**
	 * Deletes every file whose path ends in "pdf", case-sensitively and without needing a dot.
	 * listFiles gives null when the directory does not exist, so it must exist.
	 */
	private void BorraFichPDF(){
		   
		   String lcrut = getExternalFilesDir(null) + "/MiBaseDeDatos/";
		   
		   String sTheFileName = "";  
		   File directorio = new File(lcrut);
		   File[] ficheros = directorio.listFiles();

		   for (int x=0;x<ficheros.length;x++){  
		       sTheFileName = ficheros[x].getAbsolutePath();  
		       if (sTheFileName.endsWith("pdf")){ 
		           File fichero = new File(sTheFileName);  
		           fichero.delete(); 
		       }   
		   }  
		
		}
	
	private void COPIAEnviadoI(){ 
		      String dirdb;
		      File folder;
		      try {
		    	    //Creo Carpeta
		    	   dirdb = getExternalFilesDir(null) + "/MiBaseDeDatos/Copias";  
		    	   
	               folder = new File(dirdb);
				    if(!folder.exists())
				    {
				        folder.mkdirs();
				    }	
				    COPIAEnviadoII(folder);
			
		      }
		      catch (Exception ex){
	      	        AvisoVOLVER("", "ERROR: No puedo crear Copia.", "", "");
		      }
	}
	
	/**
	 * Keeps at most 10 copies in folder. Names are empresa + delegacion + yyyyMMddHHmm + ".TXT",
	 * so with a shared prefix the reverse sort puts the oldest name last. When exactly 10 files
	 * exist, that last one is deleted before the new copy is written, leaving 10 again. With 11 or
	 * more, nothing is deleted.
	 */
	public void COPIAEnviadoII(File folder) throws IOException { 
    	  List<String> filelist = Arrays.asList(folder.list());
    	  Collections.sort(filelist, Collections.reverseOrder());
	      String sSdelDia = "";
	      String temp;
	      int liPos = 0;
	      for (final Iterator<String> iterator = filelist.iterator(); iterator.hasNext();)
	      {
	        temp = iterator.next();
	        sSdelDia = temp;
	        liPos = liPos + 1;
	      }

	      // Con 10 copias se borra la última en orden inverso (la más antigua)
	      if (liPos == 10) {
	    	 File fich = new File(folder,sSdelDia);  
             fich.delete();
	      }
	         
	      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm",new Locale("es_ES"));
	      Date date = new Date(); 
	      String strDate= sdf.format(date);
	      
	      String lcFichDestino = pcShEmpresa + pcShDelegacion + strDate + ".TXT";   
	      
	      File file = new File(folder,lcFichDestino); 
	      
	      Copy(fEnvio, file);
		}  

	/**
	 * Creates dst or overwrites it.
	 */
	public void Copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);         
        OutputStream out = new FileOutputStream(dst);          
        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
        out.write(buf, 0, len);

        }
        in.close();
        out.close();

        }  
	
	private boolean AbrirBD() {
 		boolean error = false;
 		try
 		{
 			// Opens only once. Later calls keep the existing connection and return true.
 			if (myBDAdapter == null)
 			{	
				myBDAdapter = new GestorBD(this); 
				db = myBDAdapter.getWritableDatabase();
 			}
 		}
 		catch (Exception ex)
 		{
 			 Toast.makeText(this,ex.getMessage(), Toast.LENGTH_LONG).show();
 	        error = true;
 		}
 		return !error;
 		
	}
	
	private void Salida (){
		// myBDAdapter is set together with db in AbrirBD, so checking db covers both.
		if (db != null) {
		    db.close();
		    myBDAdapter.close();
		}
    	setResult(RESULT_OK);
		finish();		
	}
	  
	 /**
	  * chkIP must already be bound, since it is checked when ipEXTER is true. plExterna is only
	  * ever set here, never cleared.
	  */
	 public void leeParametros(){
		 prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE); 
		 
		 pcShLicencia = prefe.getString("licencia", ""); 
		 pcShEmisor = prefe.getString("emisor", ""); 
		 pcShEmpresa = prefe.getString("empresa", "");
		 pcShDelegacion = prefe.getString("delegacion", "");
		 piUltimaCopia = prefe.getInt("copiaSrv", 0);
		 // Keeps piUltimaCopia in 0..9.
		 if (piUltimaCopia >= 10)
			 piUltimaCopia = 0;
		boolean pl = prefe.getBoolean("ipEXTER", false);
		if (pl ) {
			chkIP.setChecked(true);
			plExterna = true;	
		}    
		pcShURL = "http://"+ prefe.getString("externa", "") +":"+ prefe.getString("puertoWS", "") + "/wsa/wsa1";
		pcShURLMDI = "http://"+ "203.0.113.10" +":"+ "8081" + "/wsa/wsa1";
		
	 }
	 
	 private void CargaGestores (){
		 gestorGEN = new GestorGeneral(db);
		 gestorPENCOB = new GestorPenCobro(db);
		 gestorORDRUTAS = new GestorOrdRutas(db);
		 gestorNuevoCli = new GestorNuevoCli(db,this);
	 }
	 /**
	  * Returns false if reading General fails, in which case oGeneral keeps its previous value.
	  */
	 private boolean CargaGenerales (){
	       boolean plDatosCorrectos = true;
           try
           {        	
        	   oGeneral = gestorGEN.leeGeneral();
        	   
           }
           catch (Exception ex)
           {      
        	   plDatosCorrectos = false;
           }
           
           return plDatosCorrectos;
	}
	 
	/**
	 * Replaces accented and special characters with plain ASCII letters or punctuation. Example:
	 * "Peña's" becomes "PeNa.s". Characters with no rule are copied unchanged. A whitespace
	 * character trims to "", matches no rule and is kept.
	 */
	private String Filtro( String pcCadena ){  		
			String lcSalida  = "", lcChr, lcSalida2 = "";
			String lcReemplazo;
			int i;
			
			for (i=0; i< pcCadena.length(); i++) {
				char lcByte = pcCadena.charAt(i);
				// First pass: chars 165 and 209 become "N" before the table below runs.
				if (lcByte == (char) 165 || lcByte == (char) 209 ) //¥ y Ñ
					lcSalida = lcSalida + "N";
				else
					lcSalida = lcSalida + pcCadena.substring(i, i + 1);
			}
		    lcSalida2 = "";
			for (i=0; i< lcSalida.length(); i++) {
				lcChr = lcSalida.substring(i, i + 1); 
				lcReemplazo = "";
				if (lcChr.trim().equals("ç") || lcChr.trim().equals("Ç"))
					lcReemplazo = "c";
				else if (lcChr.trim().equals("'"))
					lcReemplazo = ".";
				else if (lcChr.trim().equals("´"))
					lcReemplazo = "-";
				else if (lcChr.trim().equals("Ñ") || lcChr.trim().equals("ñ"))
					lcReemplazo = "N";
				else if (lcChr.trim().equals("á") || lcChr.trim().equals("à"))
					lcReemplazo = "a";
				else if (lcChr.trim().equals("é") || lcChr.trim().equals("è"))
					lcReemplazo = "e";
				else if (lcChr.trim().equals("í") || lcChr.trim().equals("ì"))
					lcReemplazo = "i";
				else if (lcChr.trim().equals("ó") || lcChr.trim().equals("ò"))
					lcReemplazo = "o";
				else if (lcChr.trim().equals("ú") || lcChr.trim().equals("ù"))
					lcReemplazo = "u";
				else if (lcChr.trim().equals("Á") || lcChr.trim().equals("À"))
					lcReemplazo = "A";
				else if (lcChr.trim().equals("É") || lcChr.trim().equals("È"))
					lcReemplazo = "E";
				else if (lcChr.trim().equals("Í") || lcChr.trim().equals("Ì"))
					lcReemplazo = "I";
				else if (lcChr.trim().equals("Ó") || lcChr.trim().equals("Ò"))
					lcReemplazo = "O";
				else if (lcChr.trim().equals("Ú") || lcChr.trim().equals("Ù"))
					lcReemplazo = "U";
				else if (lcChr.trim().equals("¦") )
					lcReemplazo = "a";	

				if (lcReemplazo.trim().equals("") )
					lcSalida2 = lcSalida2 + lcSalida.substring(i, i + 1);
				else
					lcSalida2 = lcSalida2 + lcReemplazo;
					
			}
			return lcSalida2;
	}
	
	
	private boolean DatosEnviar(int lpcTabla){
		/*  Para la tabla pasada por parametro indica si hay o no datos */
		boolean plSalida = false;

		// Each code selects one table. Codes 5 and anything not listed return false.
		switch (lpcTabla)
		{
		    case 1:
		    	String lcTabla = "SELECT fcPedido FROM PedidosCab WHERE fcPedido <> ''";
			    if (ExecuteScalar(lcTabla)  > 0)
			    	plSalida = true;
			    	
			    break;
		    case 2:
		    	lcTabla = "SELECT fiCob_Ind FROM Cobros";
		    	if (ExecuteScalar(lcTabla) > 0)
		    		plSalida = true;			   
			    break;
		    case 3:
				  // Audit codes 992, 993 and 994 do not count as data to send.
				  lcTabla = "SELECT * FROM Auditoria WHERE Auditoria.fiAudCodigo <> 993 AND Auditoria.fiAudCodigo <> 994 AND Auditoria.fiAudCodigo <> 992";
		    	if (ExecuteScalar(lcTabla) > 0)
		    		plSalida = true;			   
			    break;
		    case 4:
			    // In recargas-only mode this also fills iOKRecargas.
			    if (plSOLORECA == true) {
		    		plSalida = RecargasPreparadas();
			    }
			    else	{
			        lcTabla = "SELECT * FROM TrasCab";
			    	if (ExecuteScalar(lcTabla) > 0)
			    		plSalida = true;
			    }
			    break;
		    case 6:
		    	lcTabla = "SELECT * FROM Inventa";
		    	if (ExecuteScalar(lcTabla) > 0) {
		    		// Side effect: records that an inventory is pending.
		    		plHayInventario = true;		    
		    		plSalida = true;
		    	}
			    break;
		    case 7:
		    	String lcSql = "SELECT * FROM ReguLin";
			    if (ExecuteScalar(lcSql)   > 0) {
			    	plSalida = true;
			    }
			    break;
		    case 8:
			   	 lcTabla = "SELECT * FROM WebNotas";
		    	if (ExecuteScalar(lcTabla) > 0) {
		    		plSalida = true;
		    	}			    
				break;
		    case 9:
			   	 lcTabla = "SELECT * FROM CliMODF";
		    	if (ExecuteScalar(lcTabla) > 0) {
		    		plSalida = true;		    
		    	}
				break;
		    	
		    case 10:
			   	 lcTabla = "SELECT * FROM DepoCli WHERE fiDepRegularizado = 1 AND (fiDepEnviado <> 1 OR fiDepEnviado IS NULL)";
		    	if (ExecuteScalar(lcTabla) > 0) {
		    		plSalida = true;		    
		    	}
				break;
	
		    case 11:
			   	 lcTabla = "SELECT * FROM OrdenDia WHERE fcOrdDiaModificado = '1'";
		    	if (ExecuteScalar(lcTabla) > 0) {
		    		plSalida = true;
		    	}
				break;
				
		    case 12:
				 lcTabla = " SELECT fiEncRCodigo, fcEncRNombre, fiEncRRuta, fcEncRCliente, fiEncRDE, "
								   + "fcEncRPreg1Resp1, fcEncRPreg1Resp2, fcEncRPreg1Resp3, fcEncRPreg1Resp4, fcEncRPreg1Resp5, "
								   + "fcEncRPreg2Resp1, fcEncRPreg2Resp2, fcEncRPreg2Resp3, fcEncRPreg2Resp4, fcEncRPreg2Resp5, "
								   + "fcEncRPreg3Resp1, fcEncRPreg3Resp2, fcEncRPreg3Resp3, fcEncRPreg3Resp4, fcEncRPreg3Resp5  "  
								   + "FROM EncuestasResp "
								   + "\tWHERE fiEncRActualizada = 1 ";  
		    	if (ExecuteScalar(lcTabla) > 0) {
		    		plSalida = true;
		    	}
				break;
		    		
					
		    case 13:
				 lcTabla = " SELECT *  "
						  + "FROM NUEVOCLI ";	  
		    	if (ExecuteScalar(lcTabla) > 0) {
		    		plSalida = true;
		    	}
				break;
		    case 14:
			   	 lcTabla = "SELECT * FROM OBJEPS WHERE fcObjPSOk = '1'";
		    	if (ExecuteScalar(lcTabla) > 0) {
		    		plSalida = true;
		    	}
				break;
		    case 15:
			   	 lcTabla = "SELECT * FROM PEDIMPCAB";
		    	if (ExecuteScalar(lcTabla) > 0) {
		    		plSalida = true;
		    	}
				break;
				
		    case 16:      // Albaranes Circulantes
			   	 lcTabla = "SELECT * FROM AlbCirCab";
		    	if (ExecuteScalar(lcTabla) > 0) {
		    		plSalida = true;
		    	}
				break;
				
		    case 17:
			   	 lcTabla = "SELECT * FROM EEOportunidades WHERE fcEEOpMatado = '1' ";
		    	if (ExecuteScalar(lcTabla) > 0) {
		    		plSalida = true;
		    	}
				break;
		    	
		}
		return plSalida;
	}
	/**
	 * Returns the number of rows the query yields, not a column value, and -1 if iterating fails.
	 * An error from rawQuery itself is outside the try and reaches the caller.
	 */
	public int ExecuteScalar (String cadena) {
		int liContador=0;
	    Cursor cur = db.rawQuery(cadena, null);		
	    try {
			if (cur.moveToFirst() ){
				do{
					liContador++;
				}
				while (cur.moveToNext());
			}
		    cur.close();
	    }
	    catch (Exception ex){ 
		 cur.close();
		 liContador = -1; 
	    }
	    return liContador;
	}
	
	   public void Aviso(String pcMenu) {
		   
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		     builder.setTitle("Teradroid (" + "Acmesoft-" + pcShLicencia + ")"); 
		   
		        
		     builder.setMessage(pcMenu)
		           .setCancelable(false)
		          .setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
		        	  @Override
		        	  public void onClick(DialogInterface dialog, int which) {
		        	     dialog.cancel();
		        	     dialog.dismiss();	
		        	  }
		        	})
		           .create().show();
           }

	   public boolean AvisoYN(String lcTitulo, String pcMsj, Context vcontext) {
		   // Devuelve True si pulsa si
		   final Handler dialogHan=new Handler(new Handler.Callback() {
	               // Throwing is the only way out of the Looper.loop() below.
	               public boolean handleMessage(Message msg) {
	                                  throw new RuntimeException();
	               }
	       });
		   AlertDialog.Builder alert = new AlertDialog.Builder(vcontext);
	 
		   alert.setTitle(lcTitulo);
		   alert.setMessage(pcMsj);
	 
		   alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	                      public void onClick(DialogInterface dialog, int which) {
	                    	   plResul = true;
				     dialogHan.sendMessage(dialogHan.obtainMessage());
				     } 
		   });
	 
		   alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
	                      public void onClick(DialogInterface dialog, int which) {
	                    	         plResul = false;
	                              dialogHan.sendMessage(dialogHan.obtainMessage());
	                                 }
		   });
	 
		   alert.show();
	 
		   // Blocks here by running a nested message loop. Either button posts to dialogHan, whose
		   // callback throws, and the throw is what ends the loop. That is why the method can
		   // return plResul as the user's answer.
		   try {Looper.loop();}      // loop until message received throw exception
		   catch(RuntimeException e2){} 
		   
		   return plResul;
	    }	   
	   
	   public void DialogoAviso(String pcTitulo, String pcMsjL1, String pcMsjL2, boolean plSN, boolean plEspera, boolean plSal) {
		   if (plSN == true) {
			   	// handler is only replaced when plSN is true. The Si and No listeners below post
			   	// to whatever handler holds at click time.
			   	handler = new Handler(new Handler.Callback() {
	               public boolean handleMessage(Message msg) {
	                                  throw new RuntimeException();
	                                 }
               }); 
		   }
	      
	      customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);  
	      customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	      customDialog.setCancelable(false);
	      customDialog.setContentView(R.layout.dialogo_comun);
	 
	 
	      // Obtiene referencia al titulo del cuadro de diálogo
	      // y lo renombra
	      TextView titulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
	      titulo.setText(pcTitulo);

	      
	      TextView Msj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
	      Msj1.setText(pcMsjL1);
	      
	      TextView Msj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
	      Msj2.setText(pcMsjL2);
	      
	      LinearLayout BotYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN); 
	      LinearLayout BotAC = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep); 
	      
	      Msj1.setText(pcMsjL1);
	      
	 
	      Button  No= (Button) customDialog.findViewById(R.id.btNo);
	      Button  Si = (Button) customDialog.findViewById(R.id.btSi);
	      Button  Aceptar = (Button) customDialog.findViewById(R.id.btAceptar);
	      
	      // degradado
	      No.setBackgroundResource(R.drawable.degradado_azulboton);
	      Si.setBackgroundResource(R.drawable.degradado_azulboton);
	      Aceptar.setBackgroundResource(R.drawable.degradado_azulboton);
	      
	      LinearLayout linearBA = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
	      linearBA.setBackgroundResource(R.drawable.degradado_azul);
	      	 
	      if (plSN == false ) {
	    	  BotYN.setVisibility(View.GONE);
	    	  BotAC.setVisibility(View.VISIBLE);
	      }
	      else {
	    	  BotYN.setVisibility(View.VISIBLE);
	    	  BotAC.setVisibility(View.GONE);
	      }	          
	      
	      No.setOnClickListener(new View.OnClickListener() {
	 
	         @Override
	         public void onClick(View v) {
	        	 plResul = false;
                 handler.sendMessage(handler.obtainMessage());
	             customDialog.dismiss();
	         }
	      }); 
	      
	      Si.setOnClickListener(new View.OnClickListener() {  
		         @Override
		         public void onClick(View v) {
			        	 plResul = true;
			             handler.sendMessage(handler.obtainMessage());
		             customDialog.dismiss();
		         }
		      }); 
	      
	      Aceptar.setOnClickListener(new View.OnClickListener() {
		 
		         @Override
		         public void onClick(View v) {
		             customDialog.dismiss();
		             if (plSal == true)
		            	 Salida();
		         }
		      }); 
	      
	      customDialog.show();
	      
	      // With plEspera the call blocks in a nested loop until a Si or No click posts to handler
	      // and its callback throws. Only Aceptar never posts, so waiting makes sense only
	      // together with plSN.
	      if (plEspera) {
	    	  try {
	    		  Looper.loop();
	    	  }
	    	  catch(RuntimeException e2){}
	      }
	   }
	   
}
