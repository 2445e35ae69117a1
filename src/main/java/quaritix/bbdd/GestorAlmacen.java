/*
 * Keeps the Almacen table, which holds a quantity and a unit total per article code, presentation
 * and DOS value, in step with order lines, using the SQLiteDatabase given by the caller.
 * ActuAlmacen applies flagged adjustments for one article and then updates its row or inserts one
 * with an index from siguienteID. SubLineas and BorraLineas read the PedidosLin lines of one order
 * and move each R-flagged line's quantity and units into or out of the matching Almacen row. No
 * statement here deletes a row, so totals may reach zero or go negative. FloatToString supplies
 * the dot-decimal literals spliced into every UPDATE and INSERT.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.Almacen;
import quaritix.beans.MdShared;

public class GestorAlmacen {

	private SQLiteDatabase bd;

	public GestorAlmacen(SQLiteDatabase bd) {
		this.bd = bd;
	}

	/**
	 * The MAX aggregate gives one row, so with a highest index of 12 this returns 13.
	 */
	public int siguienteID() throws SQLException {

		Cursor cursor = bd.rawQuery("SELECT MAX(fiAlm_Ind) FROM Almacen", null);
		int contador = 0;
		if (cursor.moveToFirst()) {
			contador = cursor.getInt(0);
			cursor.close();
		}
		return ++contador;
	}

	/**
	 * The code is padded to 15 before binding, cDos is bound as given, and iPres is spliced as a
	 * plain integer. Columns 0 to 5 of the first match build the bean; null is returned when
	 * nothing matches.
	 */
	public Almacen leeAlmacen(String cCodigo, int iPres, String cDos)
			throws SQLException {
		String sql = "SELECT * FROM ALMACEN " +
				"WHERE fcAlmCod= ?" + " AND fiAlmPres = "+ iPres +
				" AND fcAlmDOS = ?";

		Cursor cursor = bd.rawQuery(sql, new String[] {
				MdShared.LPAD(cCodigo, 15), String.valueOf(cDos) });
		if (cursor.moveToFirst()) {
			Almacen aux = new Almacen(cursor.getInt(0), cursor.getString(1),
					cursor.getInt(2), cursor.getString(3), cursor.getFloat(4),
					cursor.getFloat(5));
			cursor.close();
			return aux;
		} else {
			cursor.close();
			return null;
		}
	}

	/**
	 * a = R applies canti and unidades, and b = R applies auxCantidad and auxUnidades with the
	 * opposite sign. Operacion D picks the direction of each. The row is then updated by its
	 * fiAlm_Ind, or inserted if none matched.
	 */
	public void ActuAlmacen(String fCodigo, int Pres, String cDos,
			float canti, float unidades, String a, float auxCantidad,
			float auxUnidades, String Operacion, String b, int dec)
			throws SQLException {

		// Variables para el Select
		int fiAlm_Ind = 0;
		float fdAlmCan = 0;
		float fdAlmUni = 0;
		boolean EstaEnAlmacen = false;

		String sql = "SELECT * FROM Almacen"
				+ " WHERE Almacen.fcAlmCod = ?"
				+ " AND Almacen.fiAlmPres = "
				+ String.format(Locale.getDefault(), "%03d", Pres)
				+ " AND Almacen.fcAlmDOS = ?";

		Cursor cursor = bd.rawQuery(sql,
				new String[] { String.valueOf(fCodigo), String.valueOf(cDos) });
        try {
            // With several matching rows, the last one's index and totals win. With none, the
            // totals start at zero and only the flags decide what is inserted.
            if (cursor.moveToFirst()) {
                do {
                    EstaEnAlmacen = true;
                    fiAlm_Ind = cursor.getInt(0);
                    fdAlmCan = cursor.getFloat(4);
                    fdAlmUni = cursor.getFloat(5);
                } while (cursor.moveToNext());
            }
            cursor.close();

			// Si el articulo se ha borrado en un albarán hay que añadir la
			// cantidad y unidades que se borran
			if (a.trim().equals("R")) // Si a = R hay que borrar en almacen
			{
				if (Operacion.trim().equals("D")) {
					// Worked case: stock 10 and canti 2 with Operacion D give 12; then b = R with
					// auxCantidad 5 gives 7.
					fdAlmCan += canti;
					fdAlmUni += unidades;
				} else {
					fdAlmCan -= canti;
					fdAlmUni -= unidades;
				}
			}

			// Ahora vamos restar las cantidades metidas en un albarán que
			// modificamos o borramos
			// Si b = R hay que restar de la cantidad y unidades
			if (b.trim().equals("R")) // Si b = R quiere decir que hay que restar a
										// la cantidad grabada
			{
				if (Operacion.trim().equals("D")) {
					fdAlmCan -= auxCantidad;
					fdAlmUni -= auxUnidades;
				} else {
					fdAlmCan += auxCantidad;
					fdAlmUni += auxUnidades;
				}
			}

			// Ahora vamos a actualizar el almacen. El registro del almacen ya
			// existe y hay que actualizarlo con la nueva cantidad
			if (EstaEnAlmacen == true) // Actualizar el almacen
			{
				// The row is addressed by the fiAlm_Ind read above, so this statement needs no
				// bind arguments.
				sql = "UPDATE Almacen SET fdAlmCan = "
						+ FloatToString(fdAlmCan, dec) + ", fdAlmUni = "
						+ FloatToString(fdAlmUni, 0) + " WHERE Almacen.fiAlm_Ind = "
						+ fiAlm_Ind + "";
				bd.execSQL(sql);
			} else // Si no existe el registro en almacen habria que insertarlo.
			{
				// The new row gets the next index and the totals computed above, even when these
				// are zero or negative.
				int id_almacen = siguienteID();
				sql = "INSERT INTO Almacen("
						+ "fiAlm_Ind, "
						+ "fcAlmCod, "
						+ "fiAlmPres, "
						+ "fcAlmDOS, "
						+ "fdAlmCan, "
						+ "fdAlmUni) VALUES ("
						+ String.format(Locale.getDefault(), "%d", id_almacen)
						+ ",?,"
						+ String.format(Locale.getDefault(), "%03d", Pres)
						+ ",?,"
						+ FloatToString(fdAlmCan, dec)
						+ ","
						+ FloatToString(fdAlmUni, 0) + ")";

				bd.execSQL(sql, new Object[] { String.valueOf(fCodigo),
						String.valueOf(cDos) });
			}
        } finally {
            cursor.close();
        }
	}

	/**
	 * Six fraction digits from %f, with any locale comma turned into a dot, so 3.25 becomes
	 * 3.250000 whatever the default locale.
	 */
	private String FloatToString(float leido, int decimales) {
		return String.format(Locale.getDefault(), "%f", leido).replace(",", ".");
	}

	/**
	 * Handles the sub-lines of one order: rows whose fiSubLinea differs from the literal '  0' and
	 * whose fcClaveLP is empty. A line changes Almacen only when it has offer type 3 or 7 or
	 * special price type 3, 7 or 12, and fcRecu R. The matching row is found by article,
	 * presentation and DOS; a line without an Almacen row is skipped and nothing is inserted.
	 */
	public void SubLineas(String c, int e, String s, int cn,
			int T, float nu, String flag, String Signo, String DOS
			, int dec) throws SQLException{
		
		int fiPress = 0;
		String fcArticulo = "";
		float fdCan = 0;
		float fiUnd = 0;
		
		String sql = "SELECT fcArticulo,"
				+ " fiPress,"
				+ " fdCan,"
				+ " fiUnd,"
				+ " fcRecu,"
				+ " fiOfeTip,"
				+ " fiPrETipo,"
				+ " fcClaveLP"
				+ " FROM PedidosLin"
				+ " WHERE PedidosLin.fcPed = ?"
				+ " AND PedidosLin.fiEje = "
				+ String.format(Locale.getDefault(), "%04d", e)
				+ "  AND PedidosLin.fcSer = ?"
				+ " AND PedidosLin.fiCen = "
				+ String.format(Locale.getDefault(), "%d", cn)
				+ "  AND PedidosLin.fiTer = "
				+ String.format(Locale.getDefault(), "%02d", T)
				+ "  AND PedidosLin.fdNum = "
				+ String.format(Locale.getDefault(), "%f", nu).replace(",", ".")
				+ "  AND PedidosLin.fiSubLinea <> '  0' "
				+ "  AND PedidosLin.fcClaveLP = ''";

		Cursor cursor = bd.rawQuery(sql,
				new String[] { String.valueOf(c), String.valueOf(s) });
		try {
		if (cursor.moveToFirst()) {
			do {
				fcArticulo = cursor.getString(0);
				fiPress = cursor.getInt(1);
				fdCan = cursor.getFloat(2);
				fiUnd = cursor.getInt(3);
				String fcRecu = cursor.getString(4);
				// Solo se actualizan las lineas de ofertas (fiOfeTip = 3, 7),
				// precios especiales (fiPrETipo = 3, 7, 12) o con clave LP
				if (cursor.getInt(5) == 3 || cursor.getInt(5) == 7
						||cursor.getInt(6) == 3 || cursor.getInt(6) == 7||cursor.getInt(6) == 12 
						|| !cursor.getString(7).trim().equals("")) {
					if (fcRecu.trim().equals("R")) {
						// Hay que actualizar el almacen
						int fiAlm_Ind = 0;
						float fdAlmUnd = 0;
						float fdAlmCan = 0;
						sql = "SELECT fiAlm_Ind, fdAlmCan, fdAlmUni FROM Almacen"
								+ " WHERE Almacen.fcAlmCod = ?"
								+ " AND Almacen.fiAlmPres = "
								+ String.format(Locale.getDefault(), "%03d",
										fiPress)
								+ " AND Almacen.fcAlmDOS = ?";

						Cursor cursor2 = bd.rawQuery(sql, new String[] {
								String.valueOf(fcArticulo), String.valueOf(DOS) });
						try {
						if (cursor2.moveToFirst()) // existe
						{
							do {
								fiAlm_Ind = cursor2.getInt(0);
								fdAlmCan = cursor2.getFloat(1);
								fdAlmUnd = cursor2.getFloat(2);

								float fdAlmUndOld = 0;
								float fdAlmCanOld = 0;
								// Según sea Ventas o compras la cantidad de
								// almacen aumenta o disminuye.
								if (flag.trim().equals("+")) {
									if (!Signo.trim().equals("V")) {
										fdAlmUndOld = fdAlmUnd + fiUnd;
										fdAlmCanOld = fdAlmCan + fdCan;
									} else {
										fdAlmUndOld = fdAlmUnd - fiUnd;
										fdAlmCanOld = fdAlmCan - fdCan;
									}
								} else {
									if (Signo.trim().equals("V")) {
										fdAlmUndOld = fdAlmUnd + fiUnd;
										fdAlmCanOld = fdAlmCan + fdCan;
									} else {
										fdAlmUndOld = fdAlmUnd - fiUnd;
										fdAlmCanOld = fdAlmCan - fdCan;
									}
								}

								// Units go in with no fraction check and quantity as a six-digit
								// literal, addressed by the index read from this Almacen row.
								sql = "UPDATE Almacen SET fdAlmCan = "
										+ FloatToString(fdAlmCanOld, dec)
										+ ", fdAlmUni = "
										+ FloatToString(fdAlmUndOld, 0)
										+ " WHERE Almacen.fiAlm_Ind = "
										+ fiAlm_Ind;

								bd.execSQL(sql);

							} while (cursor2.moveToNext());
						}
						} finally {
						cursor2.close();
						}
					}
				}
			} while (cursor.moveToNext());
		}
		} finally {
		cursor.close();
		}
	}
	

	/**
	 * Handles the main lines of one order: rows with fiSubLinea 0 and an empty fcClaveLP. For each
	 * line flagged R, a sale (cTipo V) adds its quantity and units back to the matching Almacen
	 * row, and any other type subtracts them. Lines whose article, presentation and DOS have no
	 * Almacen row are left alone.
	 */
	public void BorraLineas(String c, int e, String s, int cn,
			int T, float nu, String cTipo, String DOS
			,  int dec) throws SQLException {

	
		int fiPress = 0;
		String fcArticulo = "";
		float fdCan = 0;
		float fiUnd = 0;
		String fcRecu = "";

		String sql = "SELECT fcArticulo," + " fiPress," + " fdCan," + " fiUnd,"
				+ " fcRecu" + " FROM PedidosLin" + " WHERE PedidosLin.fcPed = ?"
				+ " AND PedidosLin.fiEje = "
				+ String.format(Locale.getDefault(), "%04d", e)
				+ "  AND PedidosLin.fcSer = ?"
				+ " AND PedidosLin.fiCen = "
				+ String.format(Locale.getDefault(), "%d", cn)
				+ "  AND PedidosLin.fiTer = "
				+ String.format(Locale.getDefault(), "%02d", T)
				+ "  AND PedidosLin.fdNum = "
				+ String.format(Locale.getDefault(), "%f", nu).replace(",", ".")
				+ "  AND PedidosLin.fiSubLinea = "+"0"
				+ " "+ "  AND PedidosLin.fcClaveLP = ''";

		Cursor cursor = bd.rawQuery(sql,
				new String[] { String.valueOf(c), String.valueOf(s) });
		try {
		if (cursor.moveToFirst()) {
			do {
				fcArticulo = cursor.getString(0);
				fiPress = cursor.getInt(1);
				fdCan = cursor.getFloat(2);
				fiUnd = cursor.getInt(3);
				fcRecu = cursor.getString(4);

				if (fcRecu.trim().equals("R")) {
					// Hay que actualizar el almacen
					int fiAlm_Ind = 0;
					float fdAlmUnd = 0;
					float fdAlmCan = 0;

					sql = "SELECT fiAlm_Ind, fdAlmCan, fdAlmUni FROM Almacen"
							+ " WHERE Almacen.fcAlmCod = ?"
							+ " AND Almacen.fiAlmPres = "
							+ String.format(Locale.getDefault(), "%03d",
									fiPress) + " AND Almacen.fcAlmDOS = ?";

					Cursor cursor2 = bd.rawQuery(sql, new String[] {
							String.valueOf(fcArticulo), String.valueOf(DOS) });
					try {
					if (cursor2.moveToFirst()) // existe
					{
						do {
							fiAlm_Ind = cursor2.getInt(0);
							fdAlmCan = cursor2.getFloat(1);
							fdAlmUnd = cursor2.getFloat(2);

							float fdAlmUndOld = 0;
							float fdAlmCanOld = 0;
							// Según sea Ventas o compras la cantidad de almacen
							// aumenta o disminuye.
							if (cTipo.trim().equals("V")) {
								fdAlmUndOld = fdAlmUnd + fiUnd;
								fdAlmCanOld = fdAlmCan + fdCan;
							} else {
								fdAlmUndOld = fdAlmUnd - fiUnd;
								fdAlmCanOld = fdAlmCan - fdCan;
							}

							// Unlike SubLineas, this UPDATE is keyed by code, presentation and DOS
							// rather than fiAlm_Ind, so every row sharing that key receives the
							// totals computed from the current row.
							sql = "UPDATE Almacen SET fdAlmCan = "
									+ FloatToString(fdAlmCanOld, dec)
									+ ", fdAlmUni = "
									+ FloatToString(fdAlmUndOld, 0)
									+ " WHERE Almacen.fcAlmCod = ?"
									+ " " + "AND Almacen.fiAlmPres = "
									+ String.format(Locale.getDefault(),
											"%03d", fiPress)
									+ " AND Almacen.fcAlmDOS = ?";

							bd.execSQL(sql, new Object[] {
									String.valueOf(fcArticulo), String.valueOf(DOS) });

						} while (cursor2.moveToNext());
					}
					} finally {
					cursor2.close();
					}
				}
			} while (cursor.moveToNext());
		}
		} finally {
		cursor.close();
		}
	}

}
