/*
 * Fetches one DIVISIONES row by code and returns it as a Divisiones bean, or null if none matches.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.Divisiones;

public class GestorDivisiones {
	
	private SQLiteDatabase bd;
	
	public GestorDivisiones(SQLiteDatabase db) {
		this.bd = db;
	}
	
	public Divisiones leeDiv(int iCodDiv) {
   		String sql = "SELECT * " +
   	  	             "FROM DIVISIONES where fiDivCod= " + iCodDiv;
   		
   		Divisiones div1 = null;
    
   		Cursor mCursor = bd.rawQuery(sql, null);
    
   		if (mCursor.moveToFirst()) {
   			// SELECT * is read by position, so this depends on code and name being the first two
   			// table columns.
   			div1 = new Divisiones(mCursor.getInt(0), mCursor.getString(1));
   			mCursor.close();
   			return div1;
   		}
   		mCursor.close();
   		return null;
	}

}
