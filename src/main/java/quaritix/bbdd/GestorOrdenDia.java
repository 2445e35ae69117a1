/*
 * Writes the per-day visiting order of a route into table OrdenDia: borraRuta deletes every row
 * for a route and day, and GrabaOrdenRuta inserts one client row per call.
 */
package quaritix.bbdd;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.MdShared;

public class GestorOrdenDia {
	private SQLiteDatabase bd;

	public GestorOrdenDia(SQLiteDatabase bd) {
		this.bd = bd;
	}

	// **************************************************************************************************
	public void borraRuta(int pRuta, String pDia) throws SQLException {
		String consulta;

		// The route is inlined as a number; the day is bound as a parameter.
		consulta="DELETE FROM OrdenDia WHERE fiOrdDiaRuta = " + pRuta + " and fcOrdDiaDia = ?";
		bd.execSQL(consulta, new Object[]{String.valueOf(pDia)});

	}

	public void GrabaOrdenRuta(int pRuta, String pDia, int pOrden, String pCliente, int pDE, String pModificado) throws SQLException {
		String consulta;
		// Any exception from the insert is rethrown, so the caller sees the failure.
		try {
			consulta="INSERT INTO OrdenDia"
					+ "( fiOrdDiaRuta,fcOrdDiaDia,fiOrdDiaOrden, fcOrdDiaCliente,fiOrdDiaDirEnvio,fcOrdDiaModificado) " 
					+ "VALUES (" + pRuta + ",?," 
					+ pOrden + " ,?," + pDE + ",?)";
			// Day, client code and pModificado bind in placeholder order; the client goes through
			// MdShared.LPAD with width 10.
			bd.execSQL(consulta, new Object[]{String.valueOf(pDia), String.valueOf(MdShared.LPAD(pCliente, 10)), String.valueOf(pModificado)});

		} catch (Exception e) {
			throw e;
		}
	}

}
