/*
 * Looks up the first Clases row for a class type and wraps its class code and name in a Clases
 * bean, returning null when no row matches. Fixed lookups for the ART and CLI types sit beside the
 * general one.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.Clases;

public class GestorClases {
	
	private SQLiteDatabase bd;
	
	public GestorClases(SQLiteDatabase db) {
		this.bd = db;
	}
	
	public Clases leeClase(String sTipo) {
   		String sql = "SELECT fiClaInd, fcClaClase, fcClaNombre " +
   	  	             "FROM Clases where fcClaTipo= ?";
   		
   		Clases cl1 = null;
    
   		// The type is bound after valorTipo strips any SQL-style quoting, so plain and quoted
   		// arguments find the same rows.
   		Cursor mCursor = bd.rawQuery(sql, new String[] {valorTipo(sTipo)});
    
   		if (mCursor.moveToFirst()) {
   			cl1 = new Clases(valorTipo(sTipo), mCursor.getString(1), mCursor.getString(2));
   			mCursor.close();
   			return cl1;
   		}
   		mCursor.close();
   		return null;
	}
	
	/**
	 * Strips one pair of surrounding single quotes and turns doubled quotes back into single ones,
	 * so 'O''X' becomes O'X. Unquoted text, strings shorter than two characters, and null are
	 * returned unchanged.
	 */
	private static String valorTipo(String sTipo) {
		if (sTipo != null && sTipo.length() >= 2 && sTipo.startsWith("'") && sTipo.endsWith("'")) {
			return sTipo.substring(1, sTipo.length() - 1).replace("''", "'");
		}
		return sTipo;
	}
	
	public Clases leeClaseArt() {
   		String sql = "SELECT fiClaInd, fcClaClase, fcClaNombre " +
   	  	             "FROM Clases where fcClaTipo= " + "'ART'";
   		
   		Clases cl1 = null;
    
   		Cursor mCursor = bd.rawQuery(sql, null);
    
   		if (mCursor.moveToFirst()) {
   			cl1 = new Clases("ART", mCursor.getString(1), mCursor.getString(2));
   			mCursor.close();
   			return cl1;
   		}
   		mCursor.close();
   		return null;
	}
	
	public Clases leeClaseCli() {
   		String sql = "SELECT fiClaInd, fcClaClase, fcClaNombre " +
   	  	             "FROM Clases where fcClaTipo= " + "'CLI'";
   		
   		Clases cl1 = null;
    
   		Cursor mCursor = bd.rawQuery(sql, null);
    
   		if (mCursor.moveToFirst()) {
			cl1 = new Clases("CLI", mCursor.getString(1), mCursor.getString(2));
   			mCursor.close();
   			return cl1;
   		}
   		mCursor.close();
   		return null;
	}
}
