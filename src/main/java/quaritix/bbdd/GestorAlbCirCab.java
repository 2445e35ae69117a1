/*
 * Reads ALBCIRCAB headers on a database handle supplied by the caller: siguienteID proposes the
 * next index key from the current maximum, and leer loads one header by its text code.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.AlbCirCab;

public class GestorAlbCirCab
{

	private SQLiteDatabase bd;

	public GestorAlbCirCab(SQLiteDatabase bd_)
	{
	    this.bd = bd_;
	}	

    /**
     * The result is MAX(fiAbc_Ind) plus one, so a maximum of 41 gives 42.
     */
    public int siguienteID() throws SQLException{  //Devuelve el siguiente ID libre a partir del ID maximo
       String sql = "SELECT MAX(fiAbc_Ind) FROM ALBCIRCAB";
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
     * Binds codigo as a parameter and maps the first nine columns by position; returns null when
     * no header matches.
     */
    public AlbCirCab leer(String codigo){  
       AlbCirCab alb = null;
       String cSql;
 	   
       cSql = "SELECT * FROM ALBCIRCAB WHERE ALBCIRCAB.fcAbcCod = ?";
       Cursor cursor = bd.rawQuery(cSql, new String[]{String.valueOf(codigo)});          
       if(cursor.moveToFirst()){        	
    	alb = new AlbCirCab(
      	     cursor.getInt(0),
  	         cursor.getString(1),
  	         cursor.getInt(2),
  	         cursor.getInt(3),
  	         cursor.getFloat(4),
  	         cursor.getString(5),
  	         cursor.getInt(6),
  	         cursor.getString(7),
  	         cursor.getFloat(8));
      }
      cursor.close();
 	   
      return alb;
	}

	

	
}
