package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.IncDay;

//CLASE PARA ACCEDER A LAS INCINCIDENCIAS DE LA BASE DE DATOS
public class GestorIncDay {
	//variables locales
	private SQLiteDatabase bd;
	//constructor
	public GestorIncDay(SQLiteDatabase bd){
		this.bd=bd;
	}
	/** DEVUELVE EL SIGUIENTE CODIGO PARA UNA INC DAAY nueva
	 *
	 * @return
	 * @throws SQLException
	 */
	public int siguienteID() throws SQLException {
		//buscamos el maximo ID para despues generar uno nuevo
		String sql = "SELECT MAX(fiDayOrd) FROM IncDay";
		// On an empty table MAX returns one NULL row, which getInt reads as 0, so the first id is
		// 1. A maximum of 7 gives 8.
		Cursor cursor = bd.rawQuery(sql, null);
		int codigo = 0; //si no encuentra niguno sera siempre 0, el primero (si el maximo es 0 es que el primero);
		if (cursor.moveToFirst() == true) { //si tiene datos (esperemos que siempre con este formato
			codigo = cursor.getInt(0);
			cursor.close();
		}
		return codigo+1;
	}

	/**
	 * True when IncDay has at least one row.
	 */
	public boolean HayInci() throws SQLException {
	String sql="SELECT fiDayOrd FROM IncDay";
	boolean ok;
	Cursor cursor = bd.rawQuery(sql, null);
	if (cursor.moveToFirst() ==  true){ //si tiene datos (esperemos que siempre con este formato
		ok=true;
		cursor.close();
	}else{
		ok=false;
		cursor.close();
	}

	return ok;
	}

	/**lee una incidencia descripcion en funcion del numero de orden
	 *
	 * @param codigo
	 */
	public IncDay leeIncDay(int codigo) throws SQLException{
		String sql="SELECT * FROM IncDay WHERE IncDay.fiDayOrd  = "+codigo;

		Cursor cursor = bd.rawQuery(sql, null);
		IncDay iday;
		if (cursor.moveToFirst()==true){ //si tiene datos
			// Columns are read by position, with 4 and 5 as float. The IncDay table order must
			// match this constructor.
			iday=new IncDay(
					cursor.getInt(0),
					cursor.getInt(1),
					cursor.getString(2),
					cursor.getString(3),
					cursor.getFloat(4),
					cursor.getFloat(5),
					cursor.getString(6),
					cursor.getString(7),
					cursor.getInt(8)
			);

			cursor.close();
			return iday;
		}else{
			cursor.close();
			return null;
		}
	}
}
