/*
 * Keeps WEBNOTAS rows keyed by fiWNRegistro in step with notes that arrive with their own fields.
 * Dates are rewritten from dd/MM/yyyy to yyyyMMdd and times lose their colons before storage. The
 * second time is stored only when its converted date is non-blank, otherwise it is stored empty.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class GestorAvisosWeb {
	
	private final SQLiteDatabase bd;
	
	public GestorAvisosWeb(SQLiteDatabase bd)  {
		this.bd = bd;
	}
	
	/**
	 * If a row with this registro already exists, it is only flagged as annulled with fcWNAnula =
	 * '1' and given the new fiWNRegTera. If no row exists, the whole note is inserted under the
	 * supplied registro, with its own annul flag. Nothing is ever deleted.
	 */
	public void Borrar( int fiNotasRegistro, int fiNotasEmpresa, int fiNotasDelegacion, String fcNotasUsuario, String ffNotasFecha,
	                    String ffNotasHora, String fcNotasTexto, String fcNotasCliente, int fiNotasDirEnvio,
	                    String fcNotasColores, String fcNotasAUsuario, String ffNotasAFecha, String ffNotasAHora,
	                    String fcNotasAviso, String fcNotasAdjunto, String fcNotasLeido, String fcNotasAnula, int fiNotasRegTera) throws SQLException {
		
		String sql;
		Object[] args;
		
		boolean existe = false;
		// Any row returned sets existe. If the lookup throws, the error is printed and existe
		// stays false, so the code takes the insert branch.
		String SQLSeleccion = "SELECT fiWNRegistro FROM WEBNOTAS WHERE fiWNRegistro = " + fiNotasRegistro;
		try{
			Cursor Cur = bd.rawQuery(SQLSeleccion,null);
			if (Cur.moveToFirst()) {
         		Boolean condition = true;
         		do{
         			existe = true;
         			condition = Cur.moveToNext();
         		} while(condition);
			}
			Cur.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		
		if (existe){
			sql = "UPDATE WEBNOTAS SET fcWNAnula = '1', fiWNRegTera = " + fiNotasRegTera +
		          " WHERE fiWNRegistro = " + fiNotasRegistro;
			// The UPDATE has no ? markers, so execSQL gets an empty array rather than null.
			args = new Object[0];
		}else{

			ffNotasFecha = CambiarFecha(ffNotasFecha);
			ffNotasAFecha = CambiarFecha(ffNotasAFecha);

			ffNotasHora = CambiarHora(ffNotasHora);
			ffNotasAHora = CambiarHora(ffNotasAHora);


			sql = "INSERT INTO WEBNOTAS("+
		          "fiWNEmpresa, fiWNDelegacion, fcWNUsuario, ffWNFecha, ffWNHora,"+
		          " fcWNTexto, fcWNCliente, fiWNDirEnvio, fcWNColores, fcWNAUsuario, ffWNAFecha,"+
		          " ffWNAHora, fcWNAviso, fcWNAdjunto, fiWNRegistro, fcWNLeido, fcWNAnula, fiWNRegTera"+
			      ") VALUES ("+
					fiNotasEmpresa + "," + fiNotasDelegacion + ",?,?,?," +
					"?,?," + fiNotasDirEnvio + ",?," +
					"?,?,?," +
					"?,?," + fiNotasRegistro + "," +
					"?,?," + fiNotasRegTera +
					")";
			// These thirteen objects fill the ? markers from left to right. A blank converted
			// second date also blanks the second time.
			args = new Object[] {fcNotasUsuario, ffNotasFecha, ffNotasHora, fcNotasTexto, fcNotasCliente,
					fcNotasColores, fcNotasAUsuario, ffNotasAFecha, (ffNotasAFecha.trim().equals("")?"":ffNotasAHora),
					fcNotasAviso, fcNotasAdjunto, fcNotasLeido, fcNotasAnula};
		}
		
		bd.execSQL(sql, args);
	}
	
	/**
	 * Updates only the editable fields of an existing note. Company, delegation, author, date and
	 * time stay as they were, and a missing registro updates no rows without raising an error.
	 */
	public void GrabaModificacion(int fiNotasRegistro, String fcNotasTexto, String fcNotasCliente, int fiNotasDirEnvio,
			String fcNotasColores, String fcNotasAUsuario, String ffNotasAFecha, String ffNotasAHora, String fcNotasAviso,
			String fcNotasAdjunto, String fcNotasLeido, String fcNotasAnula, int fiNotasRegTera) throws SQLException {
		
		ffNotasAFecha = CambiarFecha(ffNotasAFecha);
		ffNotasAHora = CambiarHora(ffNotasAHora);

		String sql = "UPDATE WEBNOTAS SET fcWNTexto = ?," +
                                         " fcWNCliente = ?," +
                                         " fiWNDirEnvio = " + fiNotasDirEnvio + "," +
                                         " fcWNColores = ?," +
                                         " fcWNAUsuario = ?," +
				                         " ffWNAFecha = ?," +
                                         " ffWNAHora = ?," +
                                         " fcWNAviso = ?," +
                                         " fcWNAdjunto = ?," +
                                         " fcWNLeido = ?," +
                                         " fcWNAnula = ?," +
                                         " fiWNRegTera = " + fiNotasRegTera +
                                         " WHERE fiWNRegistro = " + fiNotasRegistro;

		bd.execSQL(sql, new Object[] {fcNotasTexto, fcNotasCliente, fcNotasColores, fcNotasAUsuario, ffNotasAFecha,
				(ffNotasAFecha.trim().equals("")?"":ffNotasAHora), fcNotasAviso, fcNotasAdjunto, fcNotasLeido, fcNotasAnula});
	}
		
	/**
	 * Unlike Borrar, this ignores any caller registro and stores the note under the table's
	 * maximum fiWNRegistro plus one. If that lookup fails, it stores the note under 0.
	 */
	public void GrabaNuevo(int fiNotasEmpresa, int fiNotasDelegacion, String fcNotasUsuario, String ffNotasFecha,
			String ffNotasHora, String fcNotasTexto, String fcNotasCliente, int fiNotasDirEnvio,
			String fcNotasColores, String fcNotasAUsuario, String ffNotasAFecha, String ffNotasAHora, String fcNotasAviso,
			String fcNotasAdjunto, String fcNotasLeido, String fcNotasAnula, int fiNotasRegTera) throws SQLException {
		
		int siguiente = 0;
		
		try{
			Cursor mCursor = bd.rawQuery("SELECT MAX(fiWNRegistro) FROM WEBNOTAS order by fiWNRegistro;",null);
			if (mCursor.moveToFirst()) {
         		do{
         			siguiente = mCursor.getInt(0) + 1;
         		} while(mCursor.moveToNext());
			}
			mCursor.close();
		}catch (Exception e){
			e.printStackTrace();
		}		
	
		ffNotasFecha = CambiarFecha(ffNotasFecha);
		ffNotasAFecha = CambiarFecha(ffNotasAFecha);

		ffNotasHora = CambiarHora(ffNotasHora);
		ffNotasAHora = CambiarHora(ffNotasAHora);
		
		String sql = "INSERT INTO WEBNOTAS("+
		              "fiWNEmpresa, fiWNDelegacion, fcWNUsuario, ffWNFecha, ffWNHora,"+
		              " fcWNTexto, fcWNCliente, fiWNDirEnvio, fcWNColores, fcWNAUsuario, ffWNAFecha,"+
		              " ffWNAHora, fcWNAviso, fcWNAdjunto, fiWNRegistro, fcWNLeido, fcWNAnula, fiWNRegTera"+
		      ") VALUES ("+
				fiNotasEmpresa + "," + fiNotasDelegacion + ",?,?,?," +
				"?,?," + fiNotasDirEnvio + ",?," +
				"?,?,?," +
				"?,?," + siguiente + "," +
				"?,?," + fiNotasRegTera +
		      ")";
		// The argument order must follow the ? markers in the INSERT text. It is the same order
		// Borrar uses for its own insert.
		Object[] args = new Object[] {fcNotasUsuario, ffNotasFecha, ffNotasHora, fcNotasTexto, fcNotasCliente,
				fcNotasColores, fcNotasAUsuario, ffNotasAFecha, (ffNotasAFecha.trim().equals("")?"":ffNotasAHora),
				fcNotasAviso, fcNotasAdjunto, fcNotasLeido, fcNotasAnula};

		// Insert failures are logged and then passed on to the caller.
		try{
			bd.execSQL(sql, args);
		}catch (Exception e)
		{
    
			System.err.println("Error occured: " + e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * @param sHora Hora a cambiar de formato
	 * @return Devuelve la hora sin separadores, o vacío si no hay hora
	 */
	private String CambiarHora(String sHora){
		// Removes every colon, so 09:05:30 becomes 090530. A blank string becomes empty, and null
		// throws.
		if (!sHora.trim().equals(""))
			sHora = sHora.replace(":", "");
		else
			sHora = "";

		return sHora;
	}
	
	/**
	 * @param sFecha Fecha a cambiar de formato
	 * @return Devuelve la fecha cambiada al formato correcto, o vacío si no hay fecha
	 */
	private String CambiarFecha(String sFecha){
		// Rearranges a dd/MM/yyyy string by character positions into yyyyMMdd. A non-blank value
		// shorter than ten characters throws StringIndexOutOfBoundsException.
		if (!sFecha.trim().equals(""))
			sFecha = sFecha.substring(6, 10) + sFecha.substring(3, 5) + sFecha.substring(0, 2);
		else
			sFecha = "";

		return sFecha;
	}
}
