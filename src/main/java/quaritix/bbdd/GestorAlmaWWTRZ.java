/*
 * Maintains the AlmaWWTRZ table, which holds quantity, unit and sinMulti totals keyed by article
 * code, presentation and lot, on a SQLiteDatabase handed in by the caller. ActuAlmaTRZ applies
 * flagged additions and subtractions for one lot. AnulaLineaLotes walks the PedLinTRZ lot lines of
 * an order line and reverses them against the same table. Both delete a row whose quantity rounds
 * to zero and otherwise update or insert, taking new indexes from siguienteID. All numbers go into
 * the SQL as dot-decimal text from FloatToString; leeAlmaWWTRZ reads one row back into a bean and
 * Acerado empties the table.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.AlmaWWTRZ;
import quaritix.beans.MdShared;

public class GestorAlmaWWTRZ {

	/**
	 * Every query and statement in the class runs on this caller-supplied connection; the class
	 * never opens a transaction itself.
	 */
	private SQLiteDatabase bd;

	public GestorAlmaWWTRZ(SQLiteDatabase bd) {
		this.bd = bd;
	}

	/**
	 * The MAX aggregate yields a single row, so the next index is the current highest plus one;
	 * with a highest fiWWTRZ_Ind of 41 the result is 42.
	 */
	public int siguienteID() throws SQLException {
		Cursor cursor = bd.rawQuery("SELECT MAX(fiWWTRZ_Ind) FROM AlmaWWTRZ",
				null);
		int contador = 0;
		if (cursor.moveToFirst()) {
			contador = cursor.getInt(0);
			cursor.close();
		}
		return ++contador;
	}

	/**
	 * Any exception is printed and swallowed, so the caller gets no signal when the table was not
	 * emptied.
	 */
	public void Acerado() throws SQLException {
		try {
			bd.delete("AlmaWWTRZ", null, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A blank lote, after trimming, makes the whole call do nothing. Otherwise the stored totals
	 * for cod, pres and the padded lot are read, adjusted by the two flags, and written back: an
	 * existing row is deleted or updated, and a missing one is inserted.
	 */
	public void ActuAlmaTRZ(String cod, int pres, String lote, String fFecCad,
			String fFecCon, String fFecEnv, String fFecFab, float canti,
			float unidad, float sinMulti, String FlagA, float cantiBorr,
			float unidadBor, float sinMultiBorr, String Operacion,
			String FlagB, int decimales, String fcWWTRZOtros)
			throws SQLException {

		String sql = "";
		float fdWWTRZUnd = 0;
		float fdWWTRZSinMulti = 0;
		float fdWWTRZCanti = 0;
		boolean bEncontrado = false;

		if (!lote.trim().equals("")) {
			// This LPAD result of width 20 is what every following query binds and what a new row
			// stores.
			lote = MdShared.LPAD(lote, 20);

			// pres is spliced as three digits, so 7 becomes 007, while cod and the lot go through
			// bind arguments.
			sql = "SELECT fcWWTRZCodigo FROM AlmaWWTRZ"
					+ " WHERE AlmaWWTRZ.fcWWTRZCodigo = ?"
					+ " AND AlmaWWTRZ.fiWWTrzPres = "
					+ String.format(Locale.getDefault(), "%03d", pres)
					+ " AND AlmaWWTRZ.fcWWTRZLote = ?";

			Cursor cursor = bd.rawQuery(sql,
					new String[] { String.valueOf(cod), lote });
			int contador = 0;
			if (cursor.moveToFirst()) {
				do {
					contador++;
				} while (cursor.moveToNext());
			}

			cursor.close();
			if (contador != 0) {
				bEncontrado = true;

				sql = "SELECT fdWWTRZCanti, fdWWTRZUnd, fdWWTRZSinMulti FROM AlmaWWTRZ"
						+ " WHERE AlmaWWTRZ.fcWWTRZCodigo = ?"
						+ " AND AlmaWWTRZ.fiWWTrzPres = "
						+ String.format(Locale.getDefault(), "%03d", pres)
						+ " AND AlmaWWTRZ.fcWWTRZLote = ?";

				cursor = bd.rawQuery(sql,
						new String[] { String.valueOf(cod), lote });
				// If several rows match, the loop leaves the last row's values in the three
				// totals; when nothing matched, they stay at zero.
				if (cursor.moveToFirst()) {
					do {
						fdWWTRZCanti = cursor.getFloat(0);
						fdWWTRZUnd = cursor.getFloat(1);
						fdWWTRZSinMulti = cursor.getFloat(2);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}

			// Si el lote se ha borrado en un albarán hay que añadir la cantidad
			// y unidades que se borran
			if (FlagA.trim().equals("R")) { // Si FlagA = R hay que borrar en
											// almacen
				if (Operacion.trim().equals("D")) {
					// Worked case: stored quantity 10 and canti 3 give 13 with Operacion D and 7
					// with any other Operacion. For a lot that was not found the result is just
					// the signed argument.
					fdWWTRZSinMulti += sinMulti;
					fdWWTRZCanti += canti;
					fdWWTRZUnd += unidad;
				} else {
					fdWWTRZSinMulti -= sinMulti;
					fdWWTRZCanti -= canti;
					fdWWTRZUnd -= unidad;
				}
			}

			// Ahora vamos restar las cantidades metidas en un albarán que
			// modificamos o borramos
			// Si FlagB = R hay que restar de la cantidad y unidades
			if (FlagB.trim().equals("R")) { // Si FlagB = R quiere decir que hay
											// que restar a la cantidad grabada
				if (Operacion.trim().equals("D")) {
					// FlagB works the opposite way, so 13 with cantiBorr 2 and Operacion D becomes
					// 11; both flags may apply in one call.
					fdWWTRZCanti -= cantiBorr;
					fdWWTRZUnd -= unidadBor;
					fdWWTRZSinMulti -= sinMultiBorr;
				} else {
					fdWWTRZCanti += cantiBorr;
					fdWWTRZUnd += unidadBor;
					fdWWTRZSinMulti += sinMultiBorr;
				}
			}

			// Si la cantidad graba en almacen es cero hay que borrar los
			// registro.
			if (bEncontrado == true) {
				Object[] args;
				// The quantity as it would be written decides. Units and sinMulti are not checked
				// before the row is deleted.
				if (Float.parseFloat(FloatToString(fdWWTRZCanti, decimales)) == 0) {
					sql = "DELETE FROM AlmaWWTRZ "
							+ " WHERE AlmaWWTRZ.fcWWTRZCodigo = ?"
							+ " AND AlmaWWTRZ.fiWWTrzPres = "
							+ String.format(Locale.getDefault(), "%03d", pres)
							+ " AND AlmaWWTRZ.fcWWTRZLote = ?";
					args = new Object[] { String.valueOf(cod), lote };
				} else {
					// The totals are literals, while the four dates and the key are bound; any
					// other columns of the row keep their values.
					sql = "UPDATE AlmaWWTRZ SET fdWWTRZCanti = "
							+ FloatToString(fdWWTRZCanti, decimales)
							+ ", fdWWTRZUnd = "
							+ FloatToString(fdWWTRZUnd, 0)
							+ ", fdWWTRZSinMulti = "
							+ FloatToString(fdWWTRZSinMulti, 0)
							+ ", fcWWTRZFecCad = ?,"
							+ "fcWWTRZFecCon = ?,"
							+ "fcWWTRZFecEnv = ?,"
							+ "fcWWTRZFecFab = ?"
							+ " WHERE AlmaWWTRZ.fcWWTRZCodigo = ?"
							+ " AND AlmaWWTRZ.fiWWTrzPres = "
							+ String.format(Locale.getDefault(), "%03d", pres)
							+ " AND AlmaWWTRZ.fcWWTRZLote = ?";
					args = new Object[] { String.valueOf(fFecCad),
							String.valueOf(fFecCon), String.valueOf(fFecEnv),
							String.valueOf(fFecFab), String.valueOf(cod), lote };
				}
				bd.execSQL(sql, args);
			} else {
				// No row matched, so a new one is inserted with the next index and the
				// flag-adjusted totals, even when those totals are zero. Text columns without a
				// bind argument are written as empty strings.
				int id_almaWWTRZ = siguienteID();

				sql = "INSERT INTO AlmaWWTRZ(" + " fiWWTRZ_Ind, "
						+ "fcWWTRZCodigo, "
						+ "fiWWTrzPres, " + "fcWWTRZLote, "
						+ "fcWWTRZFecCad, " + "fcWWTRZFecCon, "
						+ "fcWWTRZFecEnv, " + "fcWWTRZFecFab, "
						+ "fcWWTRZOtros, fdWWTRZUnd, " + "fdWWTRZSinMulti, "
						+ "fdWWTRZCanti, " + "fcWWTRZLoteInt, "
						+ "fcWWTRZFecAlta) VALUES ("
						+ String.format(Locale.getDefault(), "%d", id_almaWWTRZ)
						+ ",?,"
						+ String.format(Locale.getDefault(), "%03d", pres)
						+ ",?," + "?,"
						+ "?,"+ "?,"
						+ "?,"+ "'',"
						+ FloatToString(fdWWTRZUnd, 0) + ","
						+ FloatToString(fdWWTRZSinMulti, 0) + "," +
						FloatToString(fdWWTRZCanti, decimales) + "," + "'',"
						+ "'')";

				bd.execSQL(sql, new Object[] { String.valueOf(cod), lote,
						String.valueOf(fFecCad), String.valueOf(fFecCon),
						String.valueOf(fFecEnv), String.valueOf(fFecFab) });
			}
		}
	}

	/**
	 * %f always gives six fraction digits, and a locale decimal comma is turned into a dot so the
	 * text is a valid SQL number. For example, 2.5 under a Spanish locale becomes 2,500000 and
	 * then 2.500000.
	 */
	private String FloatToString(float leido, int decimales) {
		return String.format(Locale.getDefault(), "%f", leido).replace(",", ".");
	}

	/**
	 * For each PedLinTRZ lot row of the order line, the matching PedidosLin line supplies the
	 * article, presentation and fcRecu. Lines flagged R whose article is not *** give the lot's
	 * totals back for a sale (cTipo V) or take them away for any other type. Unlike ActuAlmaTRZ,
	 * updates leave the dates untouched, and a missing lot is inserted with blank dates.
	 */
	public void AnulaLineaLotes(String cCod, int iEje, String cSerie,
			int iCentro, int iTermi, float fnumero, String cTipo, int iLin,
			int iSub, int decimales) throws SQLException {
		
		String sql = "";
		String fcArticulo = "";
		int fiPress = 0;
		float fdWWTRZUnd = 0;
		float fdWWTRZSinMulti = 0;
		float fdWWTRZCanti = 0;
		String fcWWTRZLote = "";
		String fcRecu = "";
		Cursor cursor2;

		// fnumero is written with %f and a dot, so 123 becomes 123.000000. Rows come back in
		// fiTRZNum order, which is the order in which the stock changes are applied.
		sql = "SELECT * FROM PedLinTRZ"
				+ " WHERE PedLinTRZ.fcTRZPedido = ?"
				+ " AND PedLinTRZ.fiTRZEje = "
				+ String.format(Locale.getDefault(), "%04d", iEje)
				+ "  AND PedLinTRZ.fcTRZSerie = ?"
				+ " AND PedLinTRZ.fiTRZCentro = "
				+ String.format(Locale.getDefault(), "%d", iCentro)
				+ "  AND PedLinTRZ.fiTRZTermi = "
				+ String.format(Locale.getDefault(), "%02d", iTermi)
				+ "  AND PedLinTRZ.fdTRZNumero = "
				+ String.format(Locale.getDefault(), "%f", fnumero).replace(",",
						".") + "  AND PedLinTRZ.fiTRZLin = "
				+ String.format(Locale.getDefault(), "%03d", iLin)
				+ "  AND PedLinTRZ.fiTRZSub = "
				+ String.format(Locale.getDefault(), "%03d", iSub)
				+ " ORDER BY fiTRZNum ";

		Cursor cursor = bd.rawQuery(sql,
				new String[] { String.valueOf(cCod), String.valueOf(cSerie) });
		if (cursor.moveToFirst()) {
			do {
				// These positions come from SELECT *, so line and sub-line must stay at columns 7
				// and 8, and quantity, units, sinMulti and lot at 12, 10, 11 and 13.
				int iLinea = cursor.getInt(7);
				int iSubLinea = cursor.getInt(8);
				
				sql = "SELECT fcArticulo, fiPress, fcRecu FROM PedidosLin"
						+ " WHERE PedidosLin.fcPed = ?"
						+ " AND PedidosLin.fiEje = "
						+ String.format(Locale.getDefault(), "%04d", iEje)
						+ "  AND PedidosLin.fcSer = ?"
						+ " AND PedidosLin.fiCen = "
						+ String.format(Locale.getDefault(), "%d", iCentro)
						+ "  AND PedidosLin.fiTer = "
						+ String.format(Locale.getDefault(), "%02d", iTermi)
						+ "  AND PedidosLin.fdNum = "
						+ String.format(Locale.getDefault(), "%f", fnumero)
								.replace(",", ".") + "  AND PedidosLin.fiLinea = "
						+ String.format(Locale.getDefault(), "%03d", iLinea)
						+ "  AND PedidosLin.fiSubLinea = "
						+ String.format(Locale.getDefault(), "%03d", iSubLinea);

				cursor2 = bd.rawQuery(sql, new String[] {
						String.valueOf(cCod), String.valueOf(cSerie) });
				// If no PedidosLin line matches, the article, presentation and fcRecu keep the
				// previous lot row's values. On the first row they keep the initial empty values,
				// which skips the update.
				if (cursor2.moveToFirst()) {
					do {
						fcArticulo = cursor2.getString(0);
						fiPress = cursor2.getInt(1);
						fcRecu = cursor2.getString(2);
					} while (cursor2.moveToNext());
				}
				cursor2.close();
				fdWWTRZCanti = cursor.getFloat(12);
				fdWWTRZUnd = cursor.getFloat(10);
				fdWWTRZSinMulti = cursor.getFloat(11);
				fcWWTRZLote = cursor.getString(13);
				fcWWTRZLote = MdShared.LPAD(fcWWTRZLote, 20);
				cursor.getString(14);
				cursor.getString(15);
				cursor.getString(16);
				cursor.getString(17);

				if (fcRecu.trim().equals("R")
						&& !fcArticulo.trim().equals("***")) { // Actualizar o
																// borrar el
																// WWTRZ

					sql = "SELECT fdWWTRZCanti, fdWWTRZUnd, fdWWTRZSinMulti FROM AlmaWWTRZ"
							+ " WHERE AlmaWWTRZ.fcWWTRZCodigo = ?"
							+ " AND AlmaWWTRZ.fiWWTrzPres = "
							+ String.format(Locale.getDefault(), "%03d",
									fiPress)
							+ " AND AlmaWWTRZ.fcWWTRZLote = ?";

					cursor2 = bd.rawQuery(sql,
							new String[] { fcArticulo, fcWWTRZLote });
					if (cursor2.moveToFirst()) {
						do {
							float fdWWTRZCantiOld = cursor2.getFloat(0);
							float fdWWTRZUndOld = cursor2.getFloat(1);
							float fdWWTRZSinMultiOld = cursor2.getFloat(2);

							if (cTipo.trim().equals("V")) { // Si es una venta
															// sumaremos las
															// cantidades y
															// unidades al
															// almacen.
								fdWWTRZUndOld += fdWWTRZUnd;
								// Worked case: stock 10 and a line quantity of 4 become 14 for a
								// sale and 6 for any other type.
								fdWWTRZCantiOld += fdWWTRZCanti;
								fdWWTRZSinMultiOld += fdWWTRZSinMulti;
							} else // si es una compra restaremos
							{
								fdWWTRZUndOld -= fdWWTRZUnd;
								fdWWTRZCantiOld -= fdWWTRZCanti;
								fdWWTRZSinMultiOld -= fdWWTRZSinMulti;
							}

							// Ahora ya tenemos las unidades actualizadas tanto
							// en ventas como en compras
							// Vamos actualizar el almacen. Si en WWTRZ la
							// cantidad es cero hay que borralo.
							if (Float.parseFloat(FloatToString(fdWWTRZCantiOld, decimales)) == 0) {
								sql = "DELETE FROM AlmaWWTRZ "
										+ " WHERE AlmaWWTRZ.fcWWTRZCodigo = ?"
										+ " AND AlmaWWTRZ.fiWWTrzPres = "
										+ String.format(Locale.getDefault(), "%03d", fiPress)
										+ "  AND AlmaWWTRZ.fcWWTRZLote = ?";
							} else {
								sql = "UPDATE AlmaWWTRZ SET fdWWTRZCanti = "
										+ FloatToString(fdWWTRZCantiOld,
												decimales) + ", fdWWTRZUnd = "
										+ FloatToString(fdWWTRZUndOld, 0)
										+ ", fdWWTRZSinMulti = "
										+ FloatToString(fdWWTRZSinMultiOld, 0)
										+ "  WHERE AlmaWWTRZ.fcWWTRZCodigo = ?"
										+ " AND AlmaWWTRZ.fiWWTrzPres = "
										+ String.format(Locale.getDefault(), "%03d", fiPress)
										+ "  AND AlmaWWTRZ.fcWWTRZLote = ?";
							}
							bd.execSQL(sql,
									new Object[] { fcArticulo, fcWWTRZLote });
						} while (cursor2.moveToNext());
					} else {
						// No se ha encontrado ningun registro con el
						// articulo/PRES/lote y hay que anadirlo al almacen con
						// los cantidad que se haya borrado
						if (!cTipo.trim().equals("V")) {
							// For a non-sale the amounts are negated, so undoing a purchase of 4
							// with no stock row inserts a row with quantity -4.
							fdWWTRZUnd = 0 - fdWWTRZUnd;
							fdWWTRZCanti = 0 - fdWWTRZCanti;
							fdWWTRZSinMulti = 0 - fdWWTRZSinMulti;
						}

						// Solo se inserta si la cantidad no es cero
						if (fdWWTRZCanti != 0) {
							// This zero test compares the raw float rather than the six-digit
							// text, so a tiny residue still inserts a row.
							int fiWWTRZ_Ind = siguienteID();
							sql = "INSERT INTO AlmaWWTRZ( fiWWTRZ_Ind, fcWWTRZCodigo, fiWWTrzPres, fcWWTRZLote, "
									+ "fcWWTRZFecCad, fcWWTRZFecCon, fcWWTRZFecEnv, fcWWTRZFecFab, fcWWTRZOtros, "
									+ "fdWWTRZUnd, fdWWTRZSinMulti, fdWWTRZCanti, fcWWTRZLoteInt, fcWWTRZFecAlta) VALUES ("
									+ String.format(Locale.getDefault(), "%d", fiWWTRZ_Ind) + ",?,"
									+ String.format(Locale.getDefault(), "%03d", fiPress) + ",?,"
									+ "'','','','','',"
									+ FloatToString(fdWWTRZUnd, 0) + ","
									+ FloatToString(fdWWTRZSinMulti, 0) + ","
									+ FloatToString(fdWWTRZCanti, decimales) + "," 
									+ "'',''" + ")";
							bd.execSQL(sql, new Object[] { fcArticulo, fcWWTRZLote });
						}
					}
					cursor2.close();
				}

			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * The code is padded to 15 and the lot to 20, but iPres is spliced as a plain integer, so 7
	 * stays 7. The first match is mapped by column positions 0 to 13; null means no row.
	 */
	public AlmaWWTRZ leeAlmaWWTRZ(String cCodigo, int iPres, String cLote)
			throws SQLException {
		String sql = "SELECT * FROM ALMAWWTRZ " +
				"WHERE fcWWTRZCodigo= ?" + " AND fiWWTrzPres = "+ iPres +
				" AND fcWWTRZLote = ?";
		Cursor cursor = bd.rawQuery(sql, new String[] {
				MdShared.LPAD(cCodigo, 15), MdShared.LPAD(cLote, 20) });
		if (cursor.moveToFirst()) {
			AlmaWWTRZ aux = new AlmaWWTRZ(cursor.getInt(0), cursor.getString(1),
					cursor.getInt(2), 
					cursor.getString(3), 
					cursor.getString(4), 
					cursor.getString(5), 
					cursor.getString(6), 
					cursor.getString(7), 
					cursor.getString(8), 
					cursor.getFloat(9), 
					cursor.getFloat(10),
					cursor.getFloat(11), 
					cursor.getString(12), 
					cursor.getString(13));
			cursor.close();
			return aux;
		} else {
			cursor.close();
			return null;
		}
	}
}
