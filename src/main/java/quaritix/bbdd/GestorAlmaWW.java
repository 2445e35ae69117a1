/*
 * Keeps per-article balances in AlmaWW, one row per code, presentation and document value, each
 * holding a quantity and a unit count. ActuAlmaWW reads the existing row and applies one movement,
 * optionally reversing a previous line. It then updates that row, or inserts one with a key from
 * siguienteID. SubLineas walks the order lines of one document in PedidosLin and adjusts the
 * matching AlmaWW rows for qualifying lines flagged "R". Acerado empties the table, and
 * FloatToString formats numbers for the SQL text.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.AlmaWW;
import quaritix.beans.MdShared;

public class GestorAlmaWW
{

	private SQLiteDatabase bd;

	public GestorAlmaWW(SQLiteDatabase bd_)
	{
	    this.bd = bd_;
	}	

    /**
     * MAX(fiWW_Ind) plus one; ActuAlmaWW calls it just before inserting a new row.
     */
    public int siguienteID() throws SQLException{  //Devuelve el siguiente ID libre a partir del ID maximo
       String sql = "SELECT MAX(fiWW_Ind) FROM AlmaWW";
       Cursor cursor = bd.rawQuery(sql, null);
       int nuevoId = 0;

       //Comprobar si hay resultados
       if(cursor.moveToFirst()){
        nuevoId = cursor.getInt(0);
        cursor.close();
       }
       nuevoId += 1;

       return nuevoId;
	}

    /**
     * Deletes every AlmaWW row; any exception is printed and not rethrown, so the caller cannot
     * tell whether the table was emptied.
     */
    public void Acerado() throws SQLException{  
      try
      { 
    	this.bd.delete("AlmaWW", null,null);
      }
      catch (Exception con)
      {  
    	con.printStackTrace();
      }   
	}
    
    /**
     * Pads codigo to 15 characters with MdShared.LPAD before binding and concatenates pres
     * unpadded; returns null when no row matches.
     */
    public AlmaWW leeAlmaWW(String codigo, int pres, String doc) throws SQLException{
        AlmaWW cWW = null;
        String cSql;
    	   
        cSql =  "SELECT * FROM ALMAWW WHERE fcWWCod= ?" +
  		        " AND fiWWPres = "  + pres + 
                " AND fcWWDOS = ?";
               
        Cursor cursor = bd.rawQuery(cSql, new String[]{String.valueOf(MdShared.LPAD(codigo,15)), String.valueOf(doc)});          
        if(cursor.moveToFirst()){        	
        	cWW = new AlmaWW(
     		       cursor.getInt(0),
    		       cursor.getString(1),
    		       cursor.getInt(2),
    		       cursor.getString(3),
    		       cursor.getFloat(4),
    		       cursor.getFloat(5));
           }
        cursor.close();
                
        return cWW; 
	}
    
    
    /**
     * Starts from the stored fdWWCan and fdWWUni, or from zero when no row exists. With tipos "R",
     * cant and unid are added when tipo is "D" and subtracted otherwise. With signo "R", CantLinea
     * and UndLinea are applied with the opposite sign. Example: stored 10, tipos R, tipo D and
     * cant 3 gives 13, then signo R with CantLinea 2 gives 11.
     */
    public void ActuAlmaWW(String codigo, int pres, String doc, float cant, float unid, String tipos, float CantLinea, float UndLinea, String tipo, String signo, int decimales) throws SQLException{
      float cCant = 0, cUnid = 0;
      int codAlma = 0;
      boolean zAdd = false;
      String cSql;
     	   
      cSql = "SELECT * FROM AlmaWW"+ 
    		" WHERE AlmaWW.fcWWCod = ?"+
    		" AND AlmaWW.fiWWPres = " +  String.format(Locale.getDefault(), "%03d", pres)+
    		" AND AlmaWW.fcWWDOS = ?";	 
             
      Cursor cursor = bd.rawQuery(cSql, new String[]{String.valueOf(codigo), String.valueOf(doc)});          
      try
      {  
         if (cursor.moveToFirst())
 	     {
  	        // If several rows match, the last one read wins, and zAdd records that an update is
  	        // needed instead of an insert.
  	        do 
 	        {  
         	   codAlma = cursor.getInt(0);
         	   cCant = cursor.getFloat(4);
         	   cUnid = cursor.getFloat(5);
         	   zAdd  = true;
 	        }while(cursor.moveToNext());
  	     }
 	     cursor.close();
 	       	   
 		 if (tipos.trim().equals("R"))
      	 {  	  
      		 if (tipo.trim().equals("D"))
      	     {
      	       cCant=cCant+cant;
      	       cUnid=cUnid+unid;
      	     } else {
      	       cCant=cCant-cant;
      	       cUnid=cUnid-unid;
      	     }      	 	  
      	 }
      	 if (signo.trim().equals("R"))
      	 {
      		 if (tipo.trim().equals("D"))
      	     {
      	       cCant=cCant-CantLinea;
      	       cUnid=cUnid-UndLinea;
      	     } else {
      	       cCant=cCant+CantLinea;
      	       cUnid=cUnid+UndLinea;
      	     }
        }
 	               	 
      	if (zAdd)
      	{
      		// Both numbers pass through FloatToString, so the SQL literal uses a dot decimal
      		// separator whatever the default locale; the row is addressed by the fiWW_Ind read
      		// above.
      		cSql = "UPDATE AlmaWW SET fdWWCan = " + FloatToString(cCant,decimales)+", fdWWUni = "+FloatToString(cUnid,0)+" WHERE AlmaWW.fiWW_Ind = "+codAlma;
        	bd.execSQL(cSql);   
        } else {
           // A new key is fetched only on this path; pres is padded to three digits, and codigo
           // and doc are bound as parameters.
           codAlma = siguienteID();
        	
           cSql = "INSERT INTO AlmaWW(fiWW_Ind, fcWWCod, fiWWPres, fcWWDOS, fdWWCan, fdWWUni)" + 
 		           " VALUES (" +
 		  	       String.format(Locale.getDefault(), "%d", codAlma) + ","+
 			       "?,"+
 			       String.format(Locale.getDefault(), "%03d", pres) + ","+
 		           "?," +
 		           FloatToString(cCant, decimales) + ","+
 		           FloatToString(cUnid, 0) +")";
 		              
 		       bd.execSQL(cSql, new Object[]{String.valueOf(codigo), String.valueOf(doc)});
 		          
        } 
     }
     catch (Exception con)
     {  
     	// Errors close the cursor and are rethrown to the caller.
     	cursor.close();
     	// Any failure, including ones from execSQL or siguienteID, is rethrown as
     	// android.database.SQLException with the original exception as its cause.
     	throw new SQLException(con.getMessage(), con);
     }   
	}
	/**
	 * Walks the PedidosLin lines of one document, keyed by order, year, series, centre, terminal
	 * and number, leaving out lines whose fiSubLinea is '  0'. A line changes AlmaWW only when its
	 * offer type is 3 or 7, or its price type is 3, 7 or 12, and its fcRecu is "R". Each AlmaWW
	 * row for its article, presentation and zDoc is then rewritten.
	 */
	public void SubLineas(String pSerie, int pEjercicio, String pSerieF, int pEmpresa, int pCaja, float pFactura, String pTipo, String zTipo,String zDoc, int zCent) throws SQLException{
	   String cSql;
	   float unidrecu;
	   String articrecu;
	   float cantrecu = 0;
	   int presrecu;
	   String recorecu;
	   String o;
	   String n;
	   int codrecu;
	   float cantalma;
	   float undalma;
	   float undres;
	   float cantres;
	     	   
	   
	   cSql = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fiOfeTip, fiPrETipo, fcClaveLP FROM PedidosLin"+
	   		  " WHERE PedidosLin.fcPed = ?"+
	   		  " AND PedidosLin.fiEje = " +  String.format(Locale.getDefault(), "%04d", pEjercicio)+
	   		  "  AND PedidosLin.fcSer = ?"+
	   		  " AND PedidosLin.fiCen = "  +  String.format(Locale.getDefault(), "%d", pEmpresa)+
	   		  "  AND PedidosLin.fiTer = "  +  String.format(Locale.getDefault(), "%02d", pCaja)+
	   		  "  AND PedidosLin.fdNum = "  +  String.format(Locale.getDefault(), "%f", pFactura).replace(",", ".")+
	   		  "  AND PedidosLin.fiSubLinea <> '  0'"+
	   		  "   AND PedidosLin.fcClaveLP = ''";
	   
	   Cursor cursor = bd.rawQuery(cSql, new String[]{String.valueOf(pSerie), String.valueOf(pSerieF)});          
	   try {
       if(cursor.moveToFirst()){        	
       do
       {  
 		  articrecu = cursor.getString(0);
 		  presrecu  = cursor.getInt(1);
 		  cantrecu  = cursor.getFloat(2);
 		  unidrecu  = cursor.getInt(3);
 		  recorecu  = cursor.getString(4);
 		  if (((cursor.getInt(5)  == 3 || cursor.getInt(5) == 7) || (cursor.getInt(6) == 3 || cursor.getInt(6) == 7 || cursor.getInt(6) == 12)) || !cursor.getString(7).trim().equals(""))
 		  {
  	  	    if (recorecu.trim().equals("R"))
 			{
 			    cSql = "SELECT fiWW_Ind, fdWWCan, fdWWUni FROM AlmaWW WHERE AlmaWW.fcWWCod = ?" +
 											" AND AlmaWW.fiWWPres = "  +  String.format(Locale.getDefault(), "%03d", presrecu)+
 								            " AND AlmaWW.fcWWDOS = ?";	
 	    	    
 			    Cursor c_alma = bd.rawQuery(cSql, new String[]{String.valueOf(articrecu), String.valueOf(zDoc)}); 
 			    if (c_alma.moveToFirst())
 			    { 
 				    do
 			        { 
  				      	codrecu   = c_alma.getInt(0);
 				        cantalma  = c_alma.getFloat(1);
				        undalma   = c_alma.getFloat(2);
                 	           
 					    // pTipo "+" with zTipo "V" subtracts the line; "+" with any other zTipo
 					    // adds it; any other pTipo reverses both cases. Example: 20 stored units,
 					    // a line of 4, pTipo "+" and zTipo "V" gives 16.
 					    if (pTipo.trim().equals("+"))
 					    {
 						   if (zTipo.trim().equals("V"))
 						   {  undres = undalma-unidrecu;
 						      cantres = cantalma-cantrecu;
 						   } else {
 							  undres = undalma+unidrecu;
 						      cantres = cantalma+cantrecu;
 						   }
 					    } else {
 					       if (zTipo.trim().equals("V"))
 						   {  undres = undalma+unidrecu;
 						      cantres = cantalma+cantrecu;
 						   } else {
 						      undres = undalma-unidrecu;
 				              cantres = cantalma-cantrecu;
 						   }
 				        }
 					    
  				      	o = FloatToString(cantres, zCent);
  				        n = FloatToString(undres, 0);
  				       			        
  				      	cSql = "UPDATE AlmaWW SET fdWWCan = "  + o + ", fdWWUni = " + n + " WHERE AlmaWW.fiWW_Ind = " + codrecu;
  				      	bd.execSQL(cSql);
 					  } while(c_alma.moveToNext()); 
 			     }
 			     c_alma.close();
             }		  		 
 		  }		 
          } while(cursor.moveToNext());
           
 	     }
	   } finally {
	       // The outer cursor closes even when an update throws.
	       cursor.close();
	   }
		
	}
	
	/**
	 * Formats with %f, which gives six decimals, then swaps a locale comma for a dot so the text
	 * reads as a SQL number: 3.5 gives 3,500000 under a comma locale and ends as 3.500000.
	 */
	private String FloatToString(float importe,int decimales){
		String cadena;
		 
		cadena = String.format(Locale.getDefault(),"%f", importe);
		cadena=cadena.replace(",", ".");
		return cadena;
	}


}
