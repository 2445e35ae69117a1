package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class GestorAlbCirHis
{

	private SQLiteDatabase bd;

	public GestorAlbCirHis(SQLiteDatabase bd_)
	{
	    this.bd = bd_;
	}	

    /**
     * Next history id is the highest fiHR_Ind plus one, e.g. 13 when rows go up to 12.
     */
    public int siguienteID() throws SQLException{  //Devuelve el siguiente ID libre a partir del ID maximo
       String sql = "SELECT MAX(fiHR_Ind) FROM ALBCIRHIS";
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
	
}
