/*
 * Looks up one Agrupaciones row by its integer code on a database handle supplied by the caller.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.Agrupaciones;

public class GestorAgrupaciones
{

	private SQLiteDatabase bd;

	public GestorAgrupaciones(SQLiteDatabase bd_)
	{
	    this.bd = bd_;
	}	

    /**
     * Returns null when no row matches; columns are read by position, so the table's column order
     * must match the Agrupaciones constructor.
     */
    public Agrupaciones Lee(int codigo){  
       Agrupaciones cpro = null;
       String cSql;
 	   
       cSql = "SELECT * FROM Agrupaciones where fiAgrCodigo = " + codigo;
       Cursor cursor = this.bd.rawQuery(cSql, null);   
 	   
       if(cursor.moveToFirst()){        	
        cpro = new Agrupaciones(
   		       cursor.getInt(0),
   		       cursor.getString(1),
   		       cursor.getString(2));
      }        
      cursor.close();          
      return cpro;
	}

}
