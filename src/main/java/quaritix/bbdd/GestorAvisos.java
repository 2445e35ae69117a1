/*
 * Reads, deletes, updates and inserts rows of the AVISOS table, keyed by the integer fiAvi_Ind.
 * Dates come in as dd/MM/yyyy and go through CambiarFecha into yyyyMMdd before any write, so every
 * stored date uses that sortable form. New keys come from the table's current maximum, not from
 * the database.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.AvisosWeb;

public class GestorAvisos {
	
	private final SQLiteDatabase bd;
	
	public GestorAvisos(SQLiteDatabase bd) {
		this.bd = bd;
	}
	
	/**
	 * Returns null when no row has this index. The LEFT OUTER JOIN still returns an aviso whose
	 * client/delegation pair has no CLIENTES row; in that case the fiscal name column is null.
	 */
	public AvisosWeb LeeAviso(int Registro) throws SQLException {
   		String sql = "SELECT AV.fiAvi_Ind, AV.fcAviUsu, AV.fcAviCli, AV.fiAviDE, C.FCCLINOMFIS, AV.fcAviFecha, AV.FCSIAVISO, AV.fcAviTexto, AV.fiAviRegistro "+
   	  	     " FROM AVISOS AV " +
   	  	     " LEFT OUTER JOIN CLIENTES C ON " +
   	  	     "(AV.FCAVICLI = C.FCCLICOD AND AV.FIAVIDE = C.FICLIDE) " +
   	  	     " WHERE AV.fiAvi_Ind = " + Registro;
   		
   		AvisosWeb av1 = null;
    
   		Cursor mCursor = bd.rawQuery(sql, null);
    
   		if (mCursor.moveToFirst()) {
   			av1 = new AvisosWeb(mCursor.getInt(0), mCursor.getString(1), mCursor.getString(2),
   					mCursor.getInt(3), mCursor.getString(4), mCursor.getString(5), mCursor.getString(6),
   					mCursor.getString(7), mCursor.getInt(8));
   		}
   		mCursor.close();
    
   		return av1;
	}
	
	public void Borrar(int Registro) throws SQLException {
		String sql = "DELETE FROM AVISOS WHERE fiAvi_Ind = " + Registro;
	
		bd.execSQL(sql);
	}
	
	public void GrabaModificacion(int Registro, String sUsuario, String sCliente, int iDelegacion, String sFecha,
								  String sSiAviso, String sTexto) throws SQLException {
		
		// Converts the date before it is bound. A non-blank date shorter than ten characters
		// throws here, before any update runs.
		sFecha = CambiarFecha(sFecha);
		
		String sql = "UPDATE AVISOS SET fcAviUsu = ?," +
				                      "fcAviCli = ?," +
				                      "fiAviDE = " + String.format(Locale.getDefault(),"%03d", iDelegacion) + "," +
				                      "fcAviFecha = ?," +
				                      "fcSiAviso = ?," +
				                      "fcAviTexto = ?" +
				                      " WHERE fiAvi_Ind = " + Registro;
		
		bd.execSQL(sql, new Object[] {sUsuario, sCliente, sFecha, sSiAviso, sTexto});
	}
		
	public void GrabaNuevo(String sUsuario, String sCliente, int iDelegacion, String sFecha,
						   String sSiAviso, String sTexto) throws SQLException {

		int siguiente = 0;
		String sql = "";
		
		try{
			// MAX is an aggregate, so the query gives exactly one row and the loop runs once,
			// setting siguiente to the maximum plus one. If the query throws, the error is only
			// printed and siguiente stays 0, which is then used as the key.
			Cursor mCursor = bd.rawQuery("SELECT MAX(fiAvi_Ind) FROM AVISOS order by fiAvi_Ind;",null);
			if (mCursor.moveToFirst()) {
         		Boolean condition = true;
         		do{
         		siguiente = mCursor.getInt(0) + 1;
         		condition = mCursor.moveToNext();
         		} while(condition);
			} else
				siguiente = 0;
			mCursor.close();
		}catch (Exception e){
			e.printStackTrace();
		}		

		sFecha = CambiarFecha(sFecha);
		
		// The computed index and the padded delegation are written into the SQL text. The five
		// strings are bound in the same order as the remaining ? markers.
		sql = "INSERT INTO AVISOS("+
		      "fiAvi_Ind, fcAviUsu, fcAviCli, fiAviDE, fcAviFecha, fcSiAviso,"+
		      " fcAviTexto"+
		      ") VALUES ("+
				siguiente + ",?,?," +
		      String.format(Locale.getDefault(),"%03d", iDelegacion) + ",?,"+
		      "?,?" +
		      ")";

		bd.execSQL(sql, new Object[] {sUsuario, sCliente, sFecha, sSiAviso, sTexto});
		
	}
	
	/**
	 * @param sFecha Fecha a cambiar de formato
	 * @return Devuelve la fecha cambiada al formato correcto, o vacío si no hay fecha
	 */
	private String CambiarFecha(String sFecha){
		// Expects dd/MM/yyyy and rearranges it by fixed positions into yyyyMMdd, for example
		// 25/03/1999 becomes 19990325. A blank string becomes empty, and a null string throws
		// NullPointerException.
		if (!sFecha.trim().equals(""))
			sFecha = sFecha.substring(6, 10) + sFecha.substring(3, 5) + sFecha.substring(0, 2);
		else
			sFecha = "";

		return sFecha;
	}
}
