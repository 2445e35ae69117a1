/*
 * Works on DEPOCLI rows: it checks whether a client and delegation have inventory rows, inserts
 * rows under a key computed from the current maximum, and removes article-less rows. Its methods
 * declare the checked java.sql.SQLException, which callers must handle, while Android database
 * errors surface as unchecked exceptions.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.Locale;

public class GestorDepoCli {
	
	private final SQLiteDatabase bd;
	
	public GestorDepoCli(SQLiteDatabase bd) {
		this.bd = bd;
	}
	
	public boolean LeeInventario(String sCliente, int iDelegacion) throws SQLException {

        String sql ="SELECT COUNT(fcDepCli) FROM DepoCli WHERE " +
                " fcDepCli = ? and " +
                " fiDepDE = " + iDelegacion + " and " +
                " fiDepInventario = 1" ;

        // String.valueOf turns a null client into the text null, so the query runs and matches on
        // that text instead of failing.
        Cursor mCursor = bd.rawQuery(sql, new String[] {String.valueOf(sCliente)});
        int numero = 0;
        if (mCursor.moveToFirst()) {
            numero = mCursor.getInt(0);
        }
        mCursor.close();

        if (numero == 0)
            return false;
        else
            return true;
    }

	public void GrabaNuevo(String sCliente, int iDelegacion, String sArticulo, int iPresion,
						   String sNombre, float fCantidad, float fFianza, float fCantidadAnt,
						   int iRegularizado, String sFecMov, int iEnviado, int iAgente, int iInventario) throws SQLException {

		int siguiente = 0;
		try {
			// The aggregate gives one row, so siguiente becomes the maximum plus one. A failed
			// query is printed and leaves 0 as the key.
			Cursor mCursor = bd.rawQuery("SELECT MAX(fiDep_Ind) FROM DepoCli order by fiDep_Ind;", null);
			if (mCursor.moveToFirst()) {
				do {
					siguiente = mCursor.getInt(0) + 1;
				} while (mCursor.moveToNext());
			} else
				siguiente = 0;
			mCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The float fields are concatenated with Java's own float-to-text conversion, which always
		// uses a dot and may switch to exponent form, such as 1.0E-5. fcDepAltaTerminal is always
		// written as '1'.
		String sql = "INSERT INTO DEPOCLI("+
				"fiDep_Ind, fcDepCli, fiDepDE, fcDepArt, fiDepPress, fcDepNom, fdDepCan,"+
				" fdDepFia, fdDepCanAnt, fiDepRegularizado, fcDepFecMov, fiDepEnviado,"+
				" fiDepAgente, fiDepInventario, fcDepAltaTerminal"+
				") VALUES ("+
				siguiente + ",?," +
				String.format(Locale.getDefault(),"%03d", iDelegacion) + ","+
				"?," +
				String.format(Locale.getDefault(),"%03d", iPresion) + ",?," + fCantidad + "," +
				fFianza + "," + fCantidadAnt + "," + iRegularizado + ",?," +
				iEnviado + "," + iAgente + "," + iInventario + ",'1'" +
				")";

		bd.execSQL(sql, new Object[] {sCliente, sArticulo, sNombre, sFecMov});
	}
	
	/**
	 * Removes only the rows with an empty article code for this client and delegation. Any failure
	 * is printed and swallowed, so the caller cannot tell whether rows were deleted.
	 */
	public void BorrarDepo(String sCliente, int iDelegacion) throws SQLException {
		try {
			String sql = "DELETE FROM DEPOCLI WHERE fcDepArt = '' and fcDepCli = ?" +
					" AND fiDepDE = " + iDelegacion;
			bd.execSQL(sql, new Object[] {sCliente});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
