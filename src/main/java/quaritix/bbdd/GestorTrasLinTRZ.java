/*
 * Reads and edits rows of the SQLite table TrasLinTRZ that share a pair of keys, fiTrzlCod and
 * fiTrzlLin. Each row carries a sequence number fiTrzlNum, a quantity fdTrzlCan, units fdTrzlUnd
 * and a lot fcTrzlLote. Every method builds its SQL by concatenating the integer keys, formatted
 * with the default locale, and runs it on the one database handle given to the constructor. Each
 * method closes the cursors it opens. LineaNEXT hands out the next sequence number, HayTRZ and
 * LoteBloqueado inspect the pair's rows, AnulaLinea deletes them, and LineaTRZCompleta can delete
 * one row while reporting how much quantity is still without a lot.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.MdShared;
import quaritix.beans.TmpByRef;

public class GestorTrasLinTRZ {

	/**
	 * Handle supplied by the caller; nothing here opens or closes it, so the caller owns its
	 * lifetime.
	 */
	private SQLiteDatabase bd;

	public GestorTrasLinTRZ(SQLiteDatabase bd) {
		super();
		this.bd = bd;
	}

	/**
	 * Returns the highest fiTrzlNum plus one, so stored 1 and 3 give 4. With no
	 * matching row it returns 1.
	 */
	public int LineaNEXT(int fiTrzlCod, int fiTrzlLin) throws SQLException {
		int iRet = 0;
		String sentencia = "";

		sentencia = "SELECT fiTrzlNum ";
		sentencia += "FROM TrasLinTRZ ";
		sentencia += "WHERE TrasLinTRZ.fiTrzlCod = "
				+ String.format(Locale.getDefault(), "%d", fiTrzlCod);
		sentencia += " AND TrasLinTRZ.fiTrzlLin = "
				+ String.format(Locale.getDefault(), "%d", fiTrzlLin);
		// Descending order puts the largest fiTrzlNum first, so reading only the first row gives
		// the maximum.
		sentencia += " ORDER BY fiTrzlNum DESC ";

		Cursor cur = bd.rawQuery(sentencia, null);

		if (cur.moveToFirst()) {
			iRet = cur.getInt(0);
		}
		cur.close();

		// Runs on both paths: with no row iRet is still 0 and becomes 1.
		iRet++;
		return iRet;
	}

	public boolean HayTRZ(int fiTrzlCod, int fiTrzlLin) throws SQLException {
		String sentencia;
		boolean bRet = true;

		sentencia = "SELECT fdTrzlCan ";
		sentencia += "FROM TRASLINTRZ WHERE TRASLINTRZ.fiTrzlCod = "
				+ String.format(Locale.getDefault(), "%d", fiTrzlCod);

		sentencia += " AND TrasLinTRZ.fiTrzlLin = "
				+ String.format(Locale.getDefault(), "%d", fiTrzlLin);
		Cursor cur = bd.rawQuery(sentencia, null);

		// The result depends only on whether the cursor has a first row; the loop reads no column.
		if (cur.moveToFirst()) {
			do {
				// CUIDADO NO QUITAR MOVETO
			} while (cur.moveToNext());
		} else {
			bRet = false;
		}

		cur.close();
		return bRet;

	}

	public void AnulaLinea(int fiTrzlCod, int fiTrzlLin) throws SQLException {
		String sentencia = "";

		// One statement removes every fiTrzlNum of the pair, whether the row has a lot or not.
		sentencia = "DELETE FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = "
				+ String.format(Locale.getDefault(), "%d", fiTrzlCod);
		sentencia += "  AND TrasLinTRZ.fiTrzlLin  = "
				+ String.format(Locale.getDefault(), "%d", fiTrzlLin);
		bd.execSQL(sentencia);

	}

	/**
	 * Returns the last lot, in cursor order, among the pair's rows whose lot is non-blank and
	 * matches a Bloqueo row for cArticulo and iPresentacion, or "" when none matches; a later
	 * match overwrites an earlier one.
	 */
	public String LoteBloqueado(int fiTrzlCod, int fiTrzlLin, String cArticulo, int iPresentacion) {

		String sentencia = "SELECT fcTrzlLote FROM TrasLinTRZ ";
		sentencia += "  WHERE TrasLinTRZ.fiTrzlCod = "
				+ String.format(Locale.getDefault(), "%d", fiTrzlCod);
		sentencia += "  AND TrasLinTRZ.fiTrzlLin  = "
				+ String.format(Locale.getDefault(), "%d", fiTrzlLin);
		Cursor cur = bd.rawQuery(sentencia, null);

		String sRet = "";

		if (cur.moveToFirst()) {
			do {
				String sLote = cur.getString(0);
				if (!sLote.trim().equals("")) {
					// The article and the lot go in as bound parameters, the lot after
					// MdShared.LPAD with width 20, while iPresentacion is concatenated into the
					// text.
					String sentenciaB = "SELECT * FROM Bloqueo WHERE fcBloArt = ? AND fiBloPres = " + iPresentacion + " AND fcBloLote = ?";
					Cursor curB = bd.rawQuery(sentenciaB,
							new String[] { String.valueOf(cArticulo), MdShared.LPAD(sLote, 20) });

					if (curB.moveToFirst()) { // Lote bloqueado
						do {
							// CUIDADO NO QUITAR MOVETO
						} while (curB.moveToNext());
						sRet = sLote;
					}
					curB.close();
				}
			} while (cur.moveToNext());
		}
		cur.close();
		return sRet;
	}

	/**
	 * Compares the rows that have a lot against the requested fdTrzlCan and fdTrzlUnd and returns
	 * a TmpByRef built from the completeness flag, the remaining quantity, the remaining units and
	 * 0. Example: a request of 10 with lots of 4 and 3 gives false and 3; lots of 6 and 4 give
	 * true, 0 and 0.
	 */
	public TmpByRef LineaTRZCompleta(int fiTrzlCod, int fiTrzlLin, float fdTrzlCan, float fdTrzlUnd, float fdTrzlSinMulti, String cArticulo,
			float fdTrzlMulti, String sUnidades) throws SQLException {

		boolean bLinea = true;
		float fdTrzlCanAct = 0;
		float fdTrzlUndAct = 0;
		float fTrzlCanAct = 0;
		int iContador = 0;

		String sentencia = "SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, ";
		sentencia += "fdTrzlSinMulti, fdTrzlCan, ";
		sentencia += " fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, ";
		sentencia += "fcTrzlFecEnv, fcTrzlFecFab  ";
		sentencia += "FROM TrasLinTRZ ";
		sentencia += "  WHERE TrasLinTRZ.fiTrzlCod = "
				+ String.format(Locale.getDefault(), "%d", fiTrzlCod);
		sentencia += "  AND TrasLinTRZ.fiTrzlLin  = "
				+ String.format(Locale.getDefault(), "%d", fiTrzlLin);
		Cursor cur = bd.rawQuery(sentencia, null);

		if (cur.moveToFirst()) {
			do {
				// Rows with a blank lot are not summed; the quantity and fiTrzlNum of the last
				// such row are kept for the delete below.
				if (cur.getString(5).trim().equals("")) { // Lote nulo
					fdTrzlCanAct = cur.getFloat(4);

					if (sUnidades.trim().equals("1")) {
						cur.getFloat(2);
					}
					iContador = cur.getInt(1);
				} else {
					// Quantities of rows with a lot are summed, but units only when sUnidades
					// trims to "1"; otherwise fdTrzlUndAct stays 0, so the match below also needs
					// fdTrzlUnd to be 0.
					fTrzlCanAct += cur.getFloat(4);
					if (sUnidades.trim().equals("1")) {
						fdTrzlUndAct += cur.getFloat(2);
					}
				}
			} while (cur.moveToNext());
		}
		cur.close();

		// Uses exact float equality: both totals must equal the request bit for bit.
		if ((fTrzlCanAct == fdTrzlCan) && (fdTrzlUndAct == fdTrzlUnd)) {
			bLinea = true;
			// With no blank-lot row, fdTrzlCanAct and iContador are both 0, so this branch is
			// reached only when the lot total is also 0.
			if (fTrzlCanAct == fdTrzlCanAct) {
				// Cuando la cantidad informada es exacta a la cantidad
				// trazabilidad sin lote
				sentencia = "DELETE FROM TrasLinTRZ WHERE ";
				sentencia += "  TrasLinTRZ.fiTrzlCod = "
						+ String.format(Locale.getDefault(), "%d", fiTrzlCod);
				sentencia += "  AND TrasLinTRZ.fiTrzlLin = "
						+ String.format(Locale.getDefault(), "%03d", fiTrzlLin);
				sentencia += "  AND TrasLinTRZ.fiTrzlNum = "
						+ String.format(Locale.getDefault(), "%d", iContador);
				bd.execSQL(sentencia);
			}
			fdTrzlCanAct = 0;
			fdTrzlUndAct = 0;
		} else {
			bLinea = false;
			// The remaining amount is the request minus what the lots cover, e.g. 10 - 7 = 3;
			// units stay 0 unless sUnidades is "1".
			fdTrzlCanAct = fdTrzlCan - fTrzlCanAct;
			if (sUnidades.trim().equals("1")) {
				fdTrzlUndAct = fdTrzlUnd - fdTrzlUndAct;
			}
		}

		return new TmpByRef(bLinea, fdTrzlCanAct, fdTrzlUndAct, 0);

	}

}
