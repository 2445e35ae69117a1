/*
 * Reads ALBCIRLIN lines on a database handle supplied by the caller. ExiHojaRuta joins three
 * tables by hand: it takes the fdAblCarga of one ALBCIRLIN line, then walks the AlbCirHis rows
 * with the same hrCodigo and nets the matching PedidosLin quantities flagged "R". It can also add
 * the lines of the reference passed in. The other methods are a next-key helper, a lookup of one
 * line and a count over one document.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.AlbCirLin;
import quaritix.beans.MdShared;

public class GestorAlbCirLin
{

	private SQLiteDatabase bd;

	public GestorAlbCirLin(SQLiteDatabase bd_)
	{
	    this.bd = bd_;
	}	

    /**
     * MAX(fiAbl_Ind) plus one, so an existing maximum of 7 yields 8.
     */
    public int siguienteID() throws SQLException{  //Devuelve el siguiente ID libre a partir del ID maximo
       String sql = "SELECT MAX(fiAbl_Ind) FROM ALBCIRLIN";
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
     * articulo goes through MdShared.LPAD to 15 characters before binding, so rows must hold codes
     * padded the same way, while presentacion is spliced into the SQL text as given. Eleven
     * columns are mapped by position, and the method returns null when nothing matches.
     */
    public AlbCirLin Leer(String codigo, String articulo, String presentacion){  
       AlbCirLin albLin = null;
       String cSql;
 	   
       cSql = "SELECT * FROM ALBCIRLIN "+
              "WHERE ALBCIRLIN.fcAblCodigo = ?"+
              " AND ALBCIRLIN.fcAblArt = ?"+
              " AND ALBCIRLIN.fiAblPrese = " +  presentacion;
       
       Cursor cursor = bd.rawQuery(cSql, new String[]{String.valueOf(codigo), String.valueOf(MdShared.LPAD(articulo,15))});          
       if(cursor.moveToFirst()){        	
    	albLin = new AlbCirLin(
   	         cursor.getInt(0),
   	         cursor.getString(1),
   	         cursor.getInt(2),
   	         cursor.getInt(3),
   	         cursor.getFloat(4),
   	         cursor.getString(5),
   	         cursor.getInt(6),
   	         cursor.getString(7),
   	         cursor.getFloat(8),
   	         cursor.getString(9),
   	         cursor.getString(10));
      }
      cursor.close();
 	   
      return albLin;
	}
	
    /**
     * Returns nCarga minus nExistencia: the load stored on the line for hrCodigo, article and
     * presentation, less the net quantity of matching PedidosLin lines with fcRecu "R". Lines
     * whose document type is V add to nExistencia and all others subtract. Example: load 10, one V
     * document with 3 and one other with 1 gives 10 - (3 - 1) = 8.
     */
    public float ExiHojaRuta(boolean zOmitirLinea, String clave, String tipo2, String numRef, String hrCodigo, String articulo, int presentacion) throws SQLException{  
       String cSql;
       float nCarga = 0, nExistencia = 0;
       
       
       cSql = "SELECT fdAblCarga FROM AlbCirLin" +
  	          " WHERE AlbCirLin.fcAblCodigo = ?" +
  	          " AND  AlbCirLin.fcAblArt = ?" +
  	          " AND AlbCirLin.fiAblPrese = " + String.format(Locale.getDefault(), "%03d", presentacion);

       Cursor cursor = bd.rawQuery(cSql, new String[]{String.valueOf(hrCodigo), String.valueOf(articulo)});
       if (cursor.moveToFirst())
       { 
   	    nCarga = cursor.getFloat(0);
       }	
       cursor.close();
       
       
       cSql = "SELECT * FROM AlbCirHis WHERE fcHRCod = ? ";
 
       cursor = bd.rawQuery(cSql, new String[]{String.valueOf(hrCodigo)});
       if (cursor.moveToFirst())
       {
          do
          {
       	     // History rows whose column 8 is "Pedido" are ignored, and so are rows for numRef
       	     // itself. The final block counts numRef only when zOmitirLinea is false, which keeps
       	     // the current reference from being counted twice.
       	     if (!cursor.getString(8).trim().equals("Pedido") ) 
       	     {
       	    	if (!cursor.getString(2).trim().equals(numRef.trim())) 
            	{
       	 			// The history row supplies the order key: column 1 is the hr code (bound
       	 			// twice), then 2 order, 3 year padded to four digits, 4 series, 5 centre, 6
       	 			// terminal padded to two digits, and 7 number.
       	 			cSql = "SELECT fdCan, fcRecu FROM PedidosLin  WHERE PedidosLin.fcHRL = ?"+
	   	                                                            " AND PedidosLin.fcPed = ?"+
	   	 															" AND PedidosLin.fiEje = "+ String.format(Locale.getDefault(), "%04d", cursor.getInt(3))+
	   	 															" AND PedidosLin.fcSer = ?"+
	   	 															" AND PedidosLin.fiCen = "+ String.format(Locale.getDefault(), "%d", cursor.getInt(5))+
	   	 															" AND PedidosLin.fiTer = "+ String.format(Locale.getDefault(), "%02d", cursor.getInt(6))+
	   	 															" AND PedidosLin.fdNum = "+ String.format(Locale.getDefault(), "%f", cursor.getFloat(7)).replace(",", ".")+
	   	 															" AND PedidosLin.fcHRL = ?"+
	   	 															" AND PedidosLin.fcArticulo  = ?"+
	   	 						                                    " AND PedidosLin.fiPress = "+ String.format(Locale.getDefault(), "%03d", presentacion);
   	 	   	        
	   	 	        Cursor c_Pedidos = bd.rawQuery(cSql, new String[]{
	   	 	                String.valueOf(cursor.getString(1)),
	   	 	                String.valueOf(cursor.getString(2)),
	   	 	                String.valueOf(cursor.getString(4)),
	   	 	                String.valueOf(cursor.getString(1)),
	   	 	                String.valueOf(articulo)});
	   	 	        if (c_Pedidos.moveToFirst())
	   	 	        { 
	   	 	           do {
   	 	    	          if (c_Pedidos.getString(1).trim().equals("R"))
   	 	    	          {
   	 	    	      	     // For these rows the sign comes from the history row's column 9, not
   	 	    	      	     // from tipo2.
   	 	    	      	     if (cursor.getString(9).trim().equals("V"))
   	 	    	      	     {	   
   	 	    	      	    	 nExistencia+=c_Pedidos.getFloat(0);    	 	    	      	         
   	  	   	    	          } else {
   	  	   	    	         	 nExistencia-=c_Pedidos.getFloat(0);  
   	   	    	    	      }
	   	 	    	          }
	   	 	                } while(c_Pedidos.moveToNext()); 
	   	 	          }
	   	 	          c_Pedidos.close();
   	 	        }
   	 		 }	
      	  } while(cursor.moveToNext());
       }
       cursor.close();
       
       // With zOmitirLinea true the reference passed in adds nothing. Otherwise its own "R" order
       // lines count, signed by tipo2, unless clave is "Pedido".
       if (!zOmitirLinea)
       {
    	   if (!clave.trim().equals("Pedido"))
    	   {
    		   cSql = "SELECT fdCan, fcRecu FROM PedidosLin"+
    			   " WHERE PedidosLin.fcHRL = ?"+
    			   " AND PedidosLin.fcPed = ?"+
    			   " AND PedidosLin.fcArticulo  = ?"+
    	           " AND PedidosLin.fiPress = "+ String.format(Locale.getDefault(), "%03d", presentacion);
    		   Cursor c_Pedidos = bd.rawQuery(cSql, new String[]{String.valueOf(hrCodigo), String.valueOf(numRef), String.valueOf(articulo)});
    		   if (c_Pedidos.moveToFirst())
    		   { 
    		      do {
    			      if (c_Pedidos.getString(1).trim().equals("R"))
    			      {
    					 if (tipo2.trim().equals("V"))
    		    		 {	 nExistencia+=c_Pedidos.getFloat(0);
    		    		 } else {
    		    			nExistencia-=c_Pedidos.getFloat(0);
    		    		 }
    			     }
    		      } while(c_Pedidos.moveToNext()); 
    		   }			  
    		   c_Pedidos.close();
    	   }
       }
       return nCarga-nExistencia;
    }         

    /**
     * Returns how many lines of the document identified by year, terminal, code and number have a
     * non-null fcAblCheck, which is 0 when there are none.
     */
    public int LeeNextCheck(int ejercicio, int terminal, String codigo, float numero) throws SQLException{
       String cSql;  

       cSql = "SELECT COUNT(fcAblCheck) FROM ALBCIRLIN" 
            +" WHERE fiAblEje = " + ejercicio
            +" AND fiAblTermi = " + terminal
            +" AND fcAblCodigo = ?"
            +" AND fdAblNumero = "  + numero;
            
       
       Cursor cursor = bd.rawQuery(cSql, new String[]{String.valueOf(codigo)});
       int cnt = 0;
       if(cursor.moveToFirst()){
           cnt = cursor.getInt(0);
           cursor.close();
       }
       return cnt;
	}

}
