package quaritix.bbdd;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.Locale;

import quaritix.beans.Inventa;
import quaritix.beans.MdShared;

//CLASE PARA ACCEDER A LOS INVENTARIOS DE LA BASE DE DATOS
public class GestorInventa {
	//variables locales
	private SQLiteDatabase bd;

	/**
	 * Set only by the two-argument constructor. The error messages in InsertInventa and
	 * UpdateInventa are shown against it.
	 */
	Activity activity;

	public GestorInventa(SQLiteDatabase bd) {
		this.bd = bd;
	}

	public GestorInventa(SQLiteDatabase bd,Activity activity) {
		this.bd = bd;
		this.activity=activity;
	}



	/**
	 * DEVUELVE EL SIGUIENTE CODIGO PARA UN inventario nuevo
	 *
	 * @return
	 * @throws SQLException
	 */
	public int siguienteID() throws SQLException {
		//buscamos el maximo ID para despues generar uno nuevo
		String sql = "SELECT MAX(fiInv_Ind) FROM Inventa";
		// An empty table gives MAX as NULL, read as 0, so the first id is 1.
		Cursor cursor = bd.rawQuery(sql, null);
		int codigo = 0; //si no encuentra niguno sera siempre 0, el primero (si el maximo es 0 es que el primero);
		if (cursor.moveToFirst()) { //si tiene datos (esperemos que siempre con este formato
			codigo = cursor.getInt(0);
			cursor.close();
		}
		return codigo+1;
	}

	/**
	 * ELEE UNA linea de un inventario en concreto
	 * @param articulo
	 * @param presentacion
	 * @return
	 * @throws SQLException
	 */
	public Inventa leeInventa(String articulo,int presentacion) throws SQLException{
		String sql="SELECT * FROM INVENTA WHERE fcInvArti = ? AND fiInvPress = "+presentacion;

		// The article is left-padded to 15 characters before the comparison, so callers pass the
		// unpadded code.
		Cursor cursor = bd.rawQuery(sql, new String[]{MdShared.LPAD(articulo,15)});
		Inventa inv;
		if (cursor.moveToFirst()==true){ //si tiene datos
			inv=new Inventa(
					cursor.getInt(0),
					cursor.getString(1),
					cursor.getInt(2),
					cursor.getFloat(3),
					cursor.getFloat(4),
					cursor.getString(5),
					cursor.getInt(6)
			);
			cursor.close();
			return inv;
		}else{
			cursor.close();
			return null;
		}
	}

	/**
	 * True when at least one inventory line exists.
	 */
	public boolean HayLineas() throws SQLException {
		String sql="SELECT fcInvArti FROM Inventa";
		boolean ok;
		Cursor cursor = bd.rawQuery(sql, null);
		ok = cursor.moveToFirst(); //si tiene datos
		cursor.close();

			return ok;
	}

	public Inventa ExisteLin(String articulo,int presentacion) {
		String sql = "SELECT * FROM INVENTA WHERE fcInvArti = ? AND fiInvPress = "+presentacion;

		// Unlike leeInventa, the article is compared as given with no padding, so callers must
		// pass it in its stored form.
		Cursor cursor = bd.rawQuery(sql, new String[]{String.valueOf(articulo)});
		Inventa inv;
		if (cursor.moveToFirst()==true){ //si tiene datos
			inv=new Inventa(
					cursor.getInt(0),
					cursor.getString(1),
					cursor.getInt(2),
					cursor.getFloat(3),
					cursor.getFloat(4),
					cursor.getString(5),
					cursor.getInt(6)
			);
			cursor.close();
			return inv;
		}else{
			cursor.close();
			return null;
		}
	}

	public void InsertInventa(String articulo,int presentacion,float unidades,float cantidad,String fecha,int DecPeso,int siInven) {
			int codigo;
			String sql="";
		try {


		codigo = siguienteID();

		// Values follow the column list below: id, article, presentation, units with 0 decimals,
		// quantity with DecPeso decimals, date, then siInven. The two ? are bound to articulo and
		// fecha, in that order.
		String cue = String.format(Locale.getDefault(), "%d", codigo);
		cue += "," +
				"?" + "," +
				presentacion + "," +
				MdShared.floatToString(unidades,0) + "," +
				MdShared.floatToString(cantidad,DecPeso) + "," +
				"?" + "," +
				siInven + ")";


		 		sql = "INSERT INTO Inventa(fiInv_Ind, fcInvArti, fiInvPress, fdInvUnd, fdInvCan, fcInvFecha,fiSiInven " +
						") VALUES (" + cue;
			// Any failure, including one in siguienteID, shows a short message and inserts
			// nothing.
			bd.execSQL(sql, new Object[]{articulo, fecha}); //insertamos la linea de inventario

			}catch(Exception e){
						Toast.makeText(activity,"Error insertando linea de inventario",Toast.LENGTH_SHORT).show();
				     }
					}

					public void UpdateInventa(int Base,String articulo,int presentacion){
			String sql="";
		    try{

			// Sets fiSiInven to Base on every line with this article and presentation. The article
			// is compared unpadded.
			sql=	"UPDATE Inventa SET fiSiInven = "
					+Base+
					" WHERE fcInvArti = ? AND fiInvPress = "+presentacion;
			bd.execSQL(sql, new Object[]{articulo}); //actualizamos la linea de inventario
			} catch(Exception e) {
					Toast.makeText(activity, "Error Actualizando tabla inventa", Toast.LENGTH_SHORT).show();
		}
	}
}
