package quaritix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

//CLASE PARA ACCEDER A LOS LOTES DE PROMOCION DE LA BASE DE DATOS
public class GestorLotProm {
	//variables locales
	private SQLiteDatabase bd;
	//constructor

	public GestorLotProm(SQLiteDatabase bd) {
		this.bd = bd;
	}


	/**
	 * Para saber si hay algun lote de promocion
	 *
	 * @param Codigo
	 * @param Presentacion
	 * @return true si hay lotes de promocion
	 */

	public boolean HayLotProm(String Codigo, int Presentacion) {
		// Codigo and Presentacion are not used in the query. The result is true whenever LOTESPROM
		// has any row at all.
		String sql = "SELECT * FROM LOTESPROM ";
		Cursor cursor = bd.rawQuery(sql, null);
		int Borrar=0;
		try {//si hay datos

			// Borrar only counts rows. Any count above zero gives true.
			if (cursor.moveToFirst()) {//si hay datos

				do {
					Borrar++;
				} while (cursor.moveToNext());

			} else {
				Borrar = 0;
			}

			cursor.close();
		}catch (Exception e) {
			cursor.close();
		}
		return ((Borrar == 0) ? false : true);
	}

	/**
	 * Returns an empty string when the lot is not found or the query fails.
	 */
	public String DescripcionLote(int Lote) {
		String Respu = "";
		try {
			String sql = "";
			sql = "SELECT fcLPNom FROM LOTESPROM where fiLPNum = " + Lote;
			Cursor cursor = bd.rawQuery(sql, null);
			if (cursor.moveToFirst()) { //si tiene datos
				Respu = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {
		}
		return Respu;
	}

	/**
	 * Returns false when the lot is not found or the query fails.
	 */
	public boolean ExisteLote(int Lote) {
		boolean posi=false;
		try {
			String sql = "";
			sql = "SELECT fcLPNom FROM LOTESPROM where fiLPNum = " + Lote;
			Cursor cursor = bd.rawQuery(sql, null);
			if (cursor.moveToFirst()) { //si tiene datos
				posi=true;
			}
			cursor.close();
		} catch (Exception e) {
			posi=false;
		}
		return posi;
	}

	public boolean ExisteAgruProm(String AgruProm) {
		boolean posi=false;
		try {
			String sql = "";
			sql = "SELECT fcAgPNombre FROM AGPROMOS WHERE" +
					" TRIM(fcAgPAgrupacion) = ?";
			// Both sides are trimmed, so stored padding does not matter. A null AgruProm throws
			// inside the try and yields false.
			Cursor cursor = bd.rawQuery(sql, new String[]{AgruProm.trim()});
			if (cursor.moveToFirst()) { //si tiene datos
				posi=true;
			}
			cursor.close();
		} catch (Exception e) {
			posi=false;
		}
		return posi;
	}


}
