/*
 * Reads the client-specific business-condition rows in NECLIENTES through the SQLite database
 * given at construction. Each query passes the client code through MdShared.LPAD with width 10 and
 * uses 000 as the address when the given one is not numeric. LeeNECli maps the first matching row,
 * VinculadoCli counts matches, and TabNego reads one column of the first match.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.MdShared;
import quaritix.beans.NEClientes;

//CLASE PARA ACCEDER A LAS CONDICIONES DE NEGOCIO POR CLIENTE DE LA BASE DE DATOS
public class GestorNECli {
	//variables locales
	private SQLiteDatabase bd;
	//constructor
	public GestorNECli(SQLiteDatabase bd){
		this.bd=bd;
		        }

		    public NEClientes LeeNECli(String Proveedor,String Codigo,String Direccion)  throws SQLException{
		       String sql="Select * From NECLIENTES where" +
			" fcNECliCod = ?"+
			" and fiNECliDir = "+((MdShared.isNumerico(Direccion,0)==false)?"000":Direccion)+
			" and fcNECliProv = ?";

			Cursor cursor = bd.rawQuery(sql, new String[]{MdShared.LPAD(Codigo,10), String.valueOf(Proveedor)});
			NEClientes cli;

			if (cursor.moveToFirst()==true){ //si tiene datos
				// SELECT * makes these 13 positional reads follow the table's column order, so
				// reordering its columns breaks this mapping.
				cli = new NEClientes(cursor.getInt(0),cursor.getString(1),cursor.getString(2),
						cursor.getInt(3),cursor.getString(4),cursor.getString(5),
						cursor.getString(6),cursor.getString(7),cursor.getString(8),
						cursor.getInt(9),cursor.getString(10),cursor.getString(11),cursor.getString(12));

				cursor.close();
				return cli;
			}
			else {
				cursor.close();
				// Null means no row matched this code, address and supplier.
				return null;
			}
		}


		    /**
		     * Devuelve el numero de proveedores vinculados al cliente
		     * @param Codigo
		     * @param Direccion
		     * @return
		     */
			public int VinculadoCli(String Codigo,String Direccion){
			String Cod=MdShared.LPAD(Codigo,10);
			String sql="";
			int conta=0;

			sql = "Select fcNECliProv From NECLIENTES where" +
					" fcNECliCod = ?"+
					" and fiNECliDir = "+((MdShared.isNumerico(Direccion,0)==false)?"000":Direccion);

			Cursor cursor = bd.rawQuery(sql, new String[]{Cod});

			// A new cursor starts before the first row, so each row is counted once; an empty
			// result returns 0.
			while (cursor.moveToNext()==true) {
					conta+=1;
			}

			cursor.close();

			return conta;
		}

		public int TabNego(String Proveedor,String Codigo,String Direccion){
			String Cod=MdShared.LPAD(Codigo,10);
			String sql = "Select fiNECliTabNeg From NECLIENTES where"+
					" fcNECliCod = ?"+
			" and fiNECliDir = "+((MdShared.isNumerico(Direccion,0)==false)?"000":Direccion)+
					" and fcNECliProv = ?";

			int conta=0;
			Cursor cursor = bd.rawQuery(sql, new String[]{Cod, String.valueOf(Proveedor)});
			if (cursor.moveToFirst()==true){ //si tiene datos
				// Only the first match is read; with no match the result is 0, which cannot be
				// told apart from a stored 0.
				conta = cursor.getInt(0);
			}
			cursor.close();

			return conta;
				}
}
