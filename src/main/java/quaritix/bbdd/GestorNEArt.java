package quaritix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.MdShared;

//CLASE PARA ACCEDER A LAS CONDICIONES DE NEGOCIO POR PRODUCTO DE LA BASE DE DATOS
public class GestorNEArt {
	//variables locales
	private SQLiteDatabase bd;
	//constructor
	public GestorNEArt(SQLiteDatabase bd){
		this.bd=bd;
		        }

		    public int VinculadoProd(String Proveedor,String Codigo,String Presentacion){
			String sql="";
			String Pre="";
			// The code is left-padded to 15. The presentation is placed in the SQL as a number, so
			// a blank or non-numeric value is replaced by 000.
			String Cod= MdShared.LPAD(Codigo,15); //rellenamos el codigo a 15 posiciones
			int conta=0;
			                                                   
			if (MdShared.isNumerico(Presentacion,0)==false){ //si el campo esta en blanco no es numerico
				Pre="000";
			}else
				Pre=Presentacion;

			    sql = "Select fcNEArtProv From NEARTICULOS where" +
					" fcNEArtProv = ?"+
					" AND fcNEArtCod = ? and fiNEArtPres = "+Pre;

			Cursor cursor = bd.rawQuery(sql, new String[]{String.valueOf(Proveedor), Cod});
			 // From the initial position before the first row, moveToNext visits every row. conta
			 // is the number of matching rows, or 0 when there are none.
			 while (cursor.moveToNext()==true) {
					conta+=1;
			}

			  cursor.close();

			     return conta;
					}

}
