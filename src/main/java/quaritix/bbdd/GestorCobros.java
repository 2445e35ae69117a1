/*
 * Reads the current maxima of the Cobros index and entry columns so callers can number new payment
 * rows.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class GestorCobros {
	
	private SQLiteDatabase bd;
	
	public GestorCobros(SQLiteDatabase db) {
		this.bd = db;
	}
	
	/**
	 * Returns the current maximum as it is, with no increment, so the caller must add one for a
	 * new key. sigApunteID adds the one itself.
	 */
	public int siguienteID() throws SQLException {
		Cursor mCursor;
		int lId = 0;

		mCursor = bd.rawQuery("SELECT MAX(fiCob_Ind) FROM Cobros", null);
		if (mCursor.moveToFirst()) {
			lId = mCursor.getInt(0);
			mCursor.close();
		}
		return lId;
	}

	public int sigApunteID() throws SQLException {
		Cursor mCursor;
		int lId = 0;

		mCursor = bd.rawQuery("SELECT MAX(fiCobApunte) FROM Cobros", null);
		if (mCursor.moveToFirst()) {
			lId = mCursor.getInt(0);
			mCursor.close();
		}
		lId = lId + 1;
		return lId;
	}
}
