/*
 * Copies the rows of TmpPagCob for one apunte into Pagares, giving each new row the next fiPG_Ind,
 * one past the current maximum.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class GestorPagares {
	private SQLiteDatabase bd;

	public GestorPagares(SQLiteDatabase bd) {
		this.bd = bd;
	}
	
	/*IND*/
		private int IndPlus() throws SQLException
		{
			// With an empty table MAX returns NULL, read here as 0, so the first index is 1.
			int ind=0;
			String registro="SELECT MAX(fiPG_Ind) FROM Pagares";
			Cursor c=bd.rawQuery(registro,null);
			if(c.moveToFirst())
			{
				ind=c.getInt(0);
				c.close();
			}
			ind++;
		    
			return ind;

		}
	/**
	 * Same computation as IndPlus, offered publicly.
	 */
	public int siguienteID() throws SQLException
	{
		int id=0;
		String registro="SELECT MAX(fiPG_Ind) FROM Pagares";
		Cursor  c=bd.rawQuery(registro,null);
		if(c.moveToFirst())
		{
			id=c.getInt(0);
			c.close();
		}
		id++;
	    
		return id;
	}

	public void GrabaPagares(int pApunte, int pApuntePagare) throws SQLException
	{

		// Reads every TmpPagCob row of pApunte; each one becomes a Pagares row filed under
		// pApuntePagare.
		String consulta="SELECT * FROM TmpPagCob WHERE TmpPagCob.fiTPCApunte "+" = "+String.format(Locale.getDefault(), "%d", pApunte);

		Cursor c;
		String sql="";
		c=bd.rawQuery(consulta, null);
		if(c.moveToFirst())
		{
			
			do{
					// IndPlus runs once per row, so each insert sees the previous one and the
					// indexes rise by one. The amount is formatted to two decimals and any comma
					// is turned into a dot, e.g. 12,50 becomes 12.50, so the SQL literal parses as
					// a number.
					sql="INSERT INTO Pagares(fiPG_Ind, fiPGApunte, fcPGPagare, fcPGFecha, fdPGImp) VALUES ("
							+String.format(Locale.getDefault(), "%d", IndPlus())+","
					        +String.format(Locale.getDefault(), "%d", pApuntePagare)
							+ ",?,?,"+
							String.format(Locale.getDefault(), "%.2f",c.getFloat(4)).replace(",",".")+")";
					bd.execSQL(sql, new Object[]{String.valueOf(c.getString(2)), String.valueOf(c.getString(3))});
			}while(c.moveToNext());
		}

		c.close();

	}

}
