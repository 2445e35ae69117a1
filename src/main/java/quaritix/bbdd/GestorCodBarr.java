package quaritix.bbdd;

import android.database.sqlite.SQLiteDatabase;

/**
 * Gestor de los códigos de barras
 */
public class GestorCodBarr {
	
	/**
	 * The handle is supplied by the caller and is never opened or closed here.
	 */
	private SQLiteDatabase bd;
	
	public GestorCodBarr(SQLiteDatabase bd) {
		this.bd = bd;
	}
}
