package quaritix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.EncuestasResp;

//CLASE PARA ACCEDER A LA BASE DE DATOS
public class GestorEncuestaResp {
	//variables locales
	private final SQLiteDatabase bd;
	//constructor
	public GestorEncuestaResp(SQLiteDatabase bd){
		this.bd=bd;
		
	}
	
	/**lee la respuesta de una encuesta
	 * 
	 * @param Encuesta
	 * @param Ruta
	 * @param Cliente
	 * @param DE
	 * @return
	 */
	public EncuestasResp lee(String Encuesta, String Ruta, String Cliente, String DE){
		// Columns are read by position below, so this select list must stay in the order of
		// indexes 0 to 19 passed to the EncuestasResp constructor.
		String sql="Select fiEncRCodigo, fcEncRNombre, fiEncRRuta, fcEncRCliente, fiEncRDE, fcEncRPreg1Resp1, " +
				"fcEncRPreg1Resp2, fcEncRPreg1Resp3, fcEncRPreg1Resp4, fcEncRPreg1Resp5, " +
				"fcEncRPreg2Resp1, fcEncRPreg2Resp2, fcEncRPreg2Resp3, fcEncRPreg2Resp4, fcEncRPreg2Resp5, "+
				"fcEncRPreg3Resp1, fcEncRPreg3Resp2, fcEncRPreg3Resp3, fcEncRPreg3Resp4, fcEncRPreg3Resp5 "+
				" From EncuestasResp where fiEncRCodigo = ? AND fiEncRRuta = ? AND " +
				"trim(fcEncRCliente) = ? and fiEncRDE = ?";
		
		// The client code is trimmed here and the column is trimmed in SQL, so padding on either
		// side does not stop a match. A null Cliente throws before the query runs.
		Cursor cursor = bd.rawQuery(sql, new String[]{Encuesta, Ruta, Cliente.trim(), DE});
		EncuestasResp enc;
		// Only the first matching row is used. Returns null when no row matches.
		if(cursor.moveToFirst()){ //si tiene datos
			enc = new EncuestasResp( cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3), cursor.getInt(4), cursor.getString(5),
					cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11),
					cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor.getString(16), cursor.getString(17),
					cursor.getString(18), cursor.getString(19));
			
			cursor.close();
			return enc;
		}else{
			cursor.close();
			return null;
		}
		
	}
	/**
	 * Graba la respuesta de una Encuesta 
	 * @param Encuesta
	 * @param Ruta
	 * @param Cliente
	 * @param DE
	 * @param Preg1Resp1
	 * @param Preg1Resp2
	 * @param Preg1Resp3
	 * @param Preg1Resp4
	 * @param Preg1Resp5
	 * @param Preg2Resp1
	 * @param Preg2Resp2
	 * @param Preg2Resp3
	 * @param Preg2Resp4
	 * @param Preg2Resp5
	 * @param Preg3Resp1
	 * @param Preg3Resp2
	 * @param Preg3Resp3
	 * @param Preg3Resp4
	 * @param Preg3Resp5
	 * */	
	public void graba(String Encuesta,String Ruta,String Cliente,String DE,String Preg1Resp1,String Preg1Resp2,
			String Preg1Resp3,String Preg1Resp4,String Preg1Resp5, String Preg2Resp1,String Preg2Resp2,
			String Preg2Resp3,String Preg2Resp4,String Preg2Resp5, String Preg3Resp1,String Preg3Resp2,
			String Preg3Resp3,String Preg3Resp4,String Preg3Resp5) {
		
		// The fifteen answer placeholders come first and the four key placeholders last, so the
		// argument array below must keep that order. Every write also sets fiEncRActualizada to 1.
		String sql="UPDATE EncuestasResp SET  fiEncRActualizada = 1, " +
				" fcEncRPreg1Resp1 = ?," +
				" fcEncRPreg1Resp2 = ?," +
				" fcEncRPreg1Resp3 = ?," +
				" fcEncRPreg1Resp4 = ?," +
				" fcEncRPreg1Resp5 = ?," +
				" fcEncRPreg2Resp1 = ?," +
				" fcEncRPreg2Resp2 = ?," +
				" fcEncRPreg2Resp3 = ?," +
				" fcEncRPreg2Resp4 = ?," +
				" fcEncRPreg2Resp5 = ?," +
				" fcEncRPreg3Resp1 = ?," +
				" fcEncRPreg3Resp2 = ?," +
				" fcEncRPreg3Resp3 = ?," +
				" fcEncRPreg3Resp4 = ?," +
				" fcEncRPreg3Resp5 = ?" +
				" where fiEncRCodigo = ? AND fiEncRRuta = ? AND " +
				"trim(fcEncRCliente) = ? and fiEncRDE = ?";
		// If no row matches the keys, nothing changes and no error is raised. Exceptions are only
		// printed, so callers cannot tell whether the update ran.
		try{
			bd.execSQL(sql, new Object[]{Preg1Resp1, Preg1Resp2, Preg1Resp3, Preg1Resp4, Preg1Resp5,
					Preg2Resp1, Preg2Resp2, Preg2Resp3, Preg2Resp4, Preg2Resp5,
					Preg3Resp1, Preg3Resp2, Preg3Resp3, Preg3Resp4, Preg3Resp5,
					Encuesta, Ruta, Cliente.trim(), DE}); //actualizamos las respuestas de la encuesta

		} catch (Exception e){
		            System.err.println("Error occured: " + e.getMessage());
		            e.printStackTrace();
		}
	}
	
	
	
	
	
}
