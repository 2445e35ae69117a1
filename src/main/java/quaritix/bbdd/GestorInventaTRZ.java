package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

//CLASE PARA ACCEDER A LAS INVENTARIOTRAZABILIDAD DE LA BASE DE DATOS
public class GestorInventaTRZ {
//variables locales
private SQLiteDatabase bd;

public GestorInventaTRZ(SQLiteDatabase bd){
	this.bd=bd;
		        }

	/**
	 * DEVUELVE EL SIGUIENTE CODIGO PARA UNA INV TRAZ nueva
	 *
	 * @return
	 * @throws SQLException
	 */
	public int siguienteID() throws SQLException {
		//buscamos el maximo ID para despues generar uno nuevo
		String sql = "SELECT MAX(fiITrz_Ind) FROM InvTRZ";
		// An empty table gives MAX as NULL, read as 0, so the first id is 1.
		Cursor cursor = bd.rawQuery(sql, null);
		int codigo = 0; //si no encuentra niguno sera siempre 0, el primero (si el maximo es 0 es que el primero);
		if (cursor.moveToFirst()) { //si tiene datos (esperemos que siempre con este formato
			codigo = cursor.getInt(0);
			cursor.close();
		}
		return codigo+1;
	}


	/**DEVUELVE EL NUMERO DE LA SIGUIENTE LINEA
	 *
	 * @param codigo
	 * @param presentacion
	 * @return
	 */
	public int LineaNEXT(String codigo,int presentacion) throws SQLException{
		// The presentation is written as three digits, so 7 becomes 007. SQLite reads that literal
		// as the number 7.
		String sql="SELECT fiTrzNum FROM INVTRZ WHERE INVTRZ.fcTrzCodigo = ?"+
				" AND INVTRZ.fiTrzPress = "+String.format(Locale.getDefault(), "%03d", presentacion)+
				" ORDER BY fcTrzCodigo , fiTrzPress, fiTrzNum "; //ORDENADO POR NUMERO DE LINEA

		Cursor cursor = bd.rawQuery(sql, new String[]{String.valueOf(codigo)});
		//la ultima fila tiene el numero de linea mas alto
		int Borrar = cursor.moveToLast() ? cursor.getInt(0) : 0;
		cursor.close();
		return Borrar+1;
	}

	/**
	 * True when at least one traceability row exists for this article and presentation. The result
	 * is decided by the first move, and the loop below only walks the cursor.
	 */
	public boolean HayTRZ( String codigo,int presentacion) throws SQLException{
		String sql="SELECT fdTrzCan FROM INVTRZ WHERE INVTRZ.fcTrzCodigo = ?"+
				" AND INVTRZ.fiTrzPress = "+String.format(Locale.getDefault(), "%03d", presentacion) ;
		boolean hay=false;
		Cursor cursor = bd.rawQuery(sql, new String[]{String.valueOf(codigo)});
		if (cursor.moveToFirst()) {
			hay=true;
			 while (cursor.moveToNext()==true){
				 //vete hasta el fin
			 }
		}
		cursor.close();
				    return hay;
				    		}
}
