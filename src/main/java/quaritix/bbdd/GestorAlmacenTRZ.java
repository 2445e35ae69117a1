/*
 * Keeps the lot-traceability stock table AlmacenTRZ in step with order and transfer documents on
 * an Android SQLite database. Each stock row is identified by article code, presentation and lot,
 * and carries a quantity, a unit count and an unmultiplied count. ActuAlmaTRZ applies one or two
 * movements directly, while SubLineas, AnulaLineaLotes, BorraTodo and AnuLinLotesTras walk the
 * traceability lines of a document (PedLinTRZ or TrasLinTRZ), look up each line's article in
 * PedidosLin or TrasLin, and add or subtract the line's amounts on the matching stock row. A stock
 * row whose quantity prints as zero at six decimals is deleted instead of updated, and new rows
 * take their key from siguienteID, while HayTRZ and leeAlmacenTRZ only read. All methods share the
 * one database handle given to the constructor and do no transaction handling of their own, so if
 * a statement throws midway, earlier writes stay unless the caller wraps the call in a
 * transaction.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.AlmacenTRZ;
import quaritix.beans.MdShared;

public class GestorAlmacenTRZ {


    /**
     * Handle used by every query and write; this class never opens or closes it, so its lifetime
     * belongs to the caller.
     */
    private SQLiteDatabase bd;

    /**
     * Stores the handle as given; a null here only surfaces later, as a NullPointerException on
     * the first query.
     */
    public GestorAlmacenTRZ(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Returns one more than the largest fiTRZ_Ind in AlmacenTRZ, e.g. 41 when the largest is 40.
     * The read and the later INSERT are separate statements, so callers take the ID right before
     * inserting, on the same handle, as ActuAlmaTRZ, AnulaLineaLotes and BorraTodo do.
     */
    public int siguienteID() throws SQLException {
        int orden = 0;
        int intResult;

        // An aggregate without GROUP BY always yields exactly one row, so moveToFirst succeeds and
        // the cursor is closed inside the if; on an empty table that row holds NULL, which getInt
        // on an Android SQLite cursor reads as 0, giving an ID of 1.
        String sSQL = "SELECT  MAX(fiTRZ_Ind)" + " FROM AlmacenTRZ ";
        Cursor mCursor = bd.rawQuery(sSQL, null);
        if (mCursor.moveToFirst()) {
            orden = mCursor.getInt(0);
            mCursor.close();
        }
        intResult = orden;
        intResult += 1;
        return intResult;
    }

    /*FUNCIÓN DE COMPROBACIÓN Si EXISTE ESE TRAZABILIDAD PARA ESE ARTICULO. SI EXISTE DEVUELVE TRUE, SI NO FALSE.*/
    public boolean HayTRZ(String codigo, int presentacion) throws SQLException {
        // Checks whether any AlmacenTRZ row has this code and presentation, whatever its lot;
        // orden counts the rows, but only whether the count is positive reaches the caller.
        String sSQL;
        int orden;
        boolean lsHayAlmaTRZ = false;//Si no hay se devuelve false.


        orden = 0;
        // The presentation is spliced in as a zero-padded literal, e.g. 7 becomes 007, which
        // SQLite reads as the number 7; the code is bound as a parameter.
        sSQL = "SELECT fcTRZCodigo" + " FROM AlmacenTRZ " + " WHERE AlmacenTRZ.fcTRZCodigo = ?"
                + " AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", presentacion);


        Cursor mCursor = bd.rawQuery(sSQL, new String[]{codigo});
        if (mCursor.moveToFirst()) {
            do {
                orden += 1;
            } while (mCursor.moveToNext());
            lsHayAlmaTRZ = true;//si existe se devuelve true.
        }
        mCursor.close();

        return lsHayAlmaTRZ;
    }

    /*procedimiento de actualización*/

    public void ActuAlmaTRZ(String codigo,
                          int presentacion,
                          String lote,
                          String fecCad,
                          String fecCon,
                          String fecEnv,
                          String fecFab,
                          float cant,
                          float und,
                          float sinMulti,
                          String tipoMov,
                          float cant2,
                          float und2,
                          float sinMulti2,
                          String signo,
                          String tipoMov2,
                          int nDecimFact, String empresa) throws SQLException {
        // Adds or subtracts one or two movements on the stock row for codigo, presentacion and
        // lote, creating the row when none exists. Each movement applies only when its type is
        // "R"; if neither is, an existing row is still rewritten with its current amounts and the
        // new dates (or deleted if its quantity is zero), and a missing one is inserted with
        // zeros. nDecimFact is passed on to FloatToString only.
        String sSQL;
        Cursor mCursor;
        float cantidad, unidades, sinMultiplicar;
        boolean lsExiste;
        int orden;

        // A blank or whitespace-only lot makes the whole method a no-op, so no stock row is
        // touched or created; a null lot throws a NullPointerException here.
        if (!lote.trim().equals("")) {
            // The lot is passed through MdShared.LPAD with width 20 before any lookup, the same
            // form every other method in this class uses when matching fcTRZLote.
            lote = MdShared.LPAD(lote, 20);
            orden = 0;
            /*comprobamos que existe lote*/
            sSQL = "SELECT fcTRZCodigo" + " FROM AlmacenTRZ " + " WHERE AlmacenTRZ.fcTRZCodigo = ?"
                    + " AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", presentacion)
                    + " AND AlmacenTRZ.fcTRZLote = ?";
            // Counts the rows with this code, presentation and lot; only zero versus non-zero
            // matters, choosing between the update/delete path and the insert path.
            mCursor = bd.rawQuery(sSQL, new String[]{codigo, lote});
            if (mCursor.moveToFirst()) {
                do {
                    orden += 1;
                } while (mCursor.moveToNext());
            }
            mCursor.close();
            cantidad = 0;
            unidades = 0;
            sinMultiplicar = 0;
            // When several rows share the key, the loop below keeps the amounts of the last row
            // returned, and the later UPDATE or DELETE then applies to all of them.
            if (orden != 0) {
                /*leemos y sumamos cantidad*/
                sSQL = "SELECT fdTRZCanti, fdTRZUnd, fdTRZSinMulti" + " FROM AlmacenTRZ "
                        + " WHERE AlmacenTRZ.fcTRZCodigo = ?"
                        + " AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", presentacion)
                        + " AND AlmacenTRZ.fcTRZLote = ?";
                mCursor = bd.rawQuery(sSQL, new String[]{codigo, lote});
                if (mCursor.moveToFirst()) {
                    do {
                        cantidad = mCursor.getFloat(0);
                        unidades = mCursor.getFloat(1);
                        sinMultiplicar = mCursor.getFloat(2);
                    } while (mCursor.moveToNext());
                }
                mCursor.close();
                lsExiste = true;
            }
            else {
                lsExiste = false;
            }
            // The first movement follows signo: "D" adds cant, und and sinMulti, and any other
            // value subtracts them.
            if (tipoMov.trim().equals("R")) {
                if (signo.trim().equals("D")) {
                    sinMultiplicar += sinMulti;
                    cantidad += cant;
                    unidades += und;
                } else {
                    sinMultiplicar -= sinMulti;
                    cantidad -= cant;
                    unidades -= und;
                }
            }
            // The second movement runs opposite to the first under the same signo: with stock 10,
            // cant 3, cant2 2, both types "R" and signo "D", the quantity becomes 10 + 3 - 2 = 11,
            // and with any other signo 10 - 3 + 2 = 9.
            if (tipoMov2.trim().equals("R")) {
                if (signo.trim().equals("D")) {
                    cantidad -= cant2;
                    unidades -= und2;
                    sinMultiplicar -= sinMulti2;
                } else {
                    cantidad += cant2;
                    unidades += und2;
                    sinMultiplicar += sinMulti2;
                }
            }
            // lsExiste comes from the count above, so an existing key is rewritten or removed and
            // never gets a second row from the insert.
            if (lsExiste) {
                /*actualizamos tabla*/
                Object[] args;
                // The quantity as it would be written decides, so a residue such as 0.0000001
                // left by float arithmetic also removes the row.
                if (Float.parseFloat(FloatToString(cantidad, nDecimFact)) == 0) {
                    // Removes every row with this key; the dates passed in are then discarded.
                    sSQL = "DELETE FROM AlmacenTRZ "
                            + " WHERE AlmacenTRZ.fcTRZCodigo = ?"
                            + " AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", presentacion)
                            + " AND AlmacenTRZ.fcTRZLote = ?";
                    args = new Object[]{codigo, lote};

                }
                else {
                    // Quantities go in as literals from FloatToString, e.g. 11.5 becomes
                    // 11.500000, while the four dates are bound as parameters and overwrite the
                    // stored ones.
                    sSQL = "UPDATE AlmacenTRZ SET " + "fdTRZCanti = " + FloatToString(cantidad, nDecimFact) + ","
                            + "fdTRZUnd = " + FloatToString(unidades, 0) + ","
                            + "fdTRZSinMulti = " + FloatToString(sinMultiplicar, 0) + ","
                            + "fcTRZFecCad = ?," + "fcTRZFecCon = ?,"
                            + "fcTRZFecEnv = ?," + "fcTRZFecFab = ?"
                            + " WHERE AlmacenTRZ.fcTRZCodigo = ?"
                            + " AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", presentacion)
                            + " AND AlmacenTRZ.fcTRZLote = ?";
                    // Argument order matches the placeholders: the four dates in SET order, then
                    // code and lot for the WHERE clause.
                    args = new Object[]{fecCad, fecCon, fecEnv, fecFab, codigo, lote};

                }
                bd.execSQL(sSQL, args);
            } else {
                /*creamos registro*/
                orden = siguienteID();
                // The new row takes fiTRZ_Ind from siguienteID and amounts that started from zero,
                // so a single first movement of 5 inserts 5 with signo "D" and -5 with any other
                // signo; fcTRZOtros, fcTRZLoteInt and fcTRZFecAlta are written empty.
                sSQL = "INSERT INTO AlmacenTRZ( "
                        + "fiTRZ_Ind, fcTRZCodigo, fiTrzPres, fcTRZLote, fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab, fcTRZOtros, fdTRZUnd, fdTRZSinMulti, fdTRZCanti, fcTRZLoteInt, fcTRZFecAlta "
                        + ") VALUES ("
                        + String.format(Locale.getDefault(), "%d", orden) + ",?,"
                        + String.format(Locale.getDefault(), "%03d", presentacion) + ",?,?,?"
                        + ",?,?,'"
                        + "'," + FloatToString(unidades, 0) + "," + FloatToString(sinMultiplicar, 0) + ","
                        + FloatToString(cantidad, nDecimFact) + ",'','')";
                // The six placeholders are, in order, code, lot and the four dates.
                bd.execSQL(sSQL, new Object[]{codigo, lote, fecCad, fecCon, fecEnv, fecFab});
            }
        }
    }

    /*PROCEDIMIENTO QUE AÑADE O DESCUENTA DEL ALMACEN LOS LOTES DE LAS SUBLINEAS DEL PEDIDO, SEGÚN EL VALOR DE SIGNO Y DE tipoArt.*/
    public void SubLineas(String xPedido,
                          int xEjercicio,
                          String xSerie,
                          int xCentro,
                          int xTermi,
                          float xNumero,
                          String signo,
                          String tipoArt,
                          String almacen, int nDecimFact ) throws SQLException {
        // Applies the traceability lines of one order to stock. The direction comes from signo
        // together with tipoArt: "+" with tipoArt other than "V" adds, "+" with "V" subtracts, any
        // other signo with "V" adds, and any other signo without "V" subtracts. Lots with no stock
        // row are left without one, since this method inserts nothing.
        String sArticulo, sSQL;
        int nPress, xLinea, xSubLinea;
        float cantidad, unidades, sinMultiplicar;
        String lote, xTipoArt;

        // The order key is spliced in as literals: the year padded to four digits, the terminal to
        // two, and the float number formatted with %f and its comma turned into a dot, so 125 in a
        // comma locale becomes 125.000000 rather than 125,000000, which SQL would read as two
        // values. Only rows whose fiTRZSub differs from the literal '  0' are kept; order and
        // series are bound.
        sSQL = "SELECT * " + "  FROM PedLinTRZ " + " WHERE PedLinTRZ.fcTRZPedido = ?"
                + " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", xEjercicio) + " "
                + " AND PedLinTRZ.fcTRZSerie = ?" + " AND PedLinTRZ.fiTRZCentro = "
                + String.format(Locale.getDefault(), "%d", xCentro) + " " + " AND PedLinTRZ.fiTRZTermi = "
                + String.format(Locale.getDefault(), "%02d", xTermi) + " " + " AND PedLinTRZ.fdTRZNumero = "
                + String.format(Locale.getDefault(), "%f", xNumero).replace(",", ".") + " " /*float --> cambiar , x .*/
                + " AND PedLinTRZ.fiTRZSub <> '  0'";

        Cursor mCursor = bd.rawQuery(sSQL, new String[]{xPedido, xSerie});
        if (mCursor.moveToFirst()) {
            // These start empty, and xTipoArt is cleared again for each line, so the "R" test
            // fails for any line that has no PedidosLin row.
            sArticulo = "";//Conversion
            xTipoArt = "";//Conversion
            nPress = 0;
            do {
                // PedLinTRZ columns are read by position from SELECT *: 7 the line, 8 the
                // sub-line, 10 units, 11 the unmultiplied count, 12 the quantity and 13 the lot,
                // so adding or reordering table columns changes what these read.
                xLinea = mCursor.getInt(7);
                xSubLinea = mCursor.getInt(8);

                /*leer articulo y presentacion*/
                xTipoArt = "";
                // Finds the order line that matches this traceability line to get its article,
                // presentation and fcRecu, which becomes xTipoArt; only lines whose fcRecu is "R"
                // move stock.
                sSQL = "SELECT fcArticulo, fiPress, fcRecu" + " FROM PedidosLin " + " WHERE PedidosLin.fcPed = ?"
                        + " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", xEjercicio) + " "
                        + " AND PedidosLin.fcSer = ?" + " AND PedidosLin.fiCen = "
                        + String.format(Locale.getDefault(), "%d", xCentro) + " " + " AND PedidosLin.fiTer = "
                        + String.format(Locale.getDefault(), "%02d", xTermi) + " " + " AND PedidosLin.fdNum = "
                        + String.format(Locale.getDefault(), "%f", xNumero).replace(",", ".") + " "
                        + " AND PedidosLin.fiLinea = " + String.format(Locale.getDefault(), "%03d", xLinea) + " "
                        + " AND PedidosLin.fiSubLinea = " + String.format(Locale.getDefault(), "%03d", xSubLinea);

                Cursor mCursor2 = bd.rawQuery(sSQL, new String[]{xPedido, xSerie});
                // With more than one matching order line, the last row read wins.
                if (mCursor2.moveToFirst()) {
                    do {
                        sArticulo = mCursor2.getString(0);
                        nPress = mCursor2.getInt(1);
                        xTipoArt = mCursor2.getString(2);
                    } while (mCursor2.moveToNext());
                }
                mCursor2.close();

                cantidad = mCursor.getFloat(12);/* cantidad   */
                unidades = mCursor.getFloat(10);/* unidades   */
                sinMultiplicar = mCursor.getFloat(11);/* sinMulti */

                lote = MdShared.LPAD(mCursor.getString(13), 20);/* lote */
                // These four reads fetch the date columns and drop them, so this method never
                // changes the stock rows' dates.
                mCursor.getString(14);/*Caducidad*/
                mCursor.getString(15);/*Conservación*/
                mCursor.getString(16);/*Envase*/
                mCursor.getString(17);/*Fabricación*/
                // Articles coded "***" are excluded even when the line is of type "R".
                if (xTipoArt.trim().equals("R")) {
                    if (!sArticulo.trim().equals("***")) {
                        /* Se lee este stock puede haber mas de uno del mismo que sera el que se cargue.*/
                        sSQL = "SELECT fdTRZCanti, fdTRZUnd, fdTRZSinMulti" + " FROM AlmacenTRZ "
                                + " WHERE AlmacenTRZ.fcTRZCodigo = ?"
                                + " AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", nPress)
                                + " AND AlmacenTRZ.fcTRZLote = ?";

                        // Every stock row with this article, presentation and lot is visited; if
                        // none exists, the lot is skipped.
                        Cursor mCursor3 = bd.rawQuery(sSQL, new String[]{sArticulo, lote});
                        if (mCursor3.moveToFirst()) {
                            do {
                                /*si existe se modifica lote existente*/
                                float cantidadAlma = mCursor3.getFloat(0);
                                float unidadesAlma = mCursor3.getFloat(1);
                                float sinMultiplicarAlma = mCursor3.getFloat(2);
                                // Worked case: stock 8, line quantity 3, signo "+" and tipoArt "V"
                                // give 8 - 3 = 5; the same line with any other signo gives 8 + 3 =
                                // 11.
                                if (signo.trim().equals("+")) {
                                    if (!tipoArt.trim().equals("V")) {
                                        // incremento
                                        cantidadAlma += cantidad;
                                        unidadesAlma += unidades;
                                        sinMultiplicarAlma += sinMultiplicar;
                                    } else {
                                        // decremento
                                        cantidadAlma -= cantidad;
                                        unidadesAlma -= unidades;
                                        sinMultiplicarAlma -= sinMultiplicar;
                                    }
                                } else {
                                    if (tipoArt.trim().equals("V")) {
                                        // incremento
                                        cantidadAlma += cantidad;
                                        unidadesAlma += unidades;
                                        sinMultiplicarAlma += sinMultiplicar;
                                    } else {
                                        // decremento
                                        cantidadAlma -= cantidad;
                                        unidadesAlma -= unidades;
                                        sinMultiplicarAlma -= sinMultiplicar;
                                    }
                                }
                                /*ACTUALIZAR O BORRAR*/
                                if (Float.parseFloat(FloatToString(cantidadAlma, nDecimFact)) == 0) {
                                    // The zero test compares the six-decimal text, so a result
                                    // such as -0.0000002 prints as -0.000000, parses to -0.0,
                                    // still counts as zero, and the row is deleted.
                                    sSQL = "DELETE FROM AlmacenTRZ  WHERE AlmacenTRZ.fcTRZCodigo = ?"
                                            + " AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", nPress)
                                            + "  AND AlmacenTRZ.fcTRZLote = ?";
                                } else {
                                    sSQL = "UPDATE AlmacenTRZ SET " + "fdTRZCanti = " + FloatToString(cantidadAlma, nDecimFact) + ","
                                            + "fdTRZUnd = " + FloatToString(unidadesAlma, 0) + ","
                                            + "fdTRZSinMulti = " + FloatToString(sinMultiplicarAlma, 0) + " "
                                            + " WHERE AlmacenTRZ.fcTRZCodigo = ?"
                                            + " AND AlmacenTRZ.fiTrzPres = "+ String.format(Locale.getDefault(), "%03d", nPress) + " "
                                            + " AND AlmacenTRZ.fcTRZLote  = ?";
                                }
                                // Both statements bind article and lot in the same order, which is
                                // why one argument array serves the DELETE and the UPDATE; each
                                // pass of the loop writes to every row with that key.
                                bd.execSQL(sSQL, new Object[]{sArticulo, lote});
                            } while (mCursor3.moveToNext());
                        }
                        mCursor3.close();
                    }/*Si realmente es una línea de referencia *************************************************/
                }/*Si realmente es una línea de referencia *************************************************/
            } while (mCursor.moveToNext());
        }
        // The outer cursor is closed on both paths, including when no traceability line matched.
        mCursor.close();
    }

    /*
    Procedimiento que anula la linea del documento correspondiente
	{Añade o devuelve los lotes a almacenTR segun pedido y linea de este}*/
    public void AnulaLineaLotes(String xPedido,
                                int xEjercicio,
                                String xSerie,
                                int xCentro,
                                int xTermi,
                                float xNumero,
                                String tipoArt,
                                int xLinea,
                                int xSubLinea,
                                int nDecimFact) throws SQLException {
        // Undoes the stock effect of one order line and sub-line: tipoArt "V" adds the lot amounts
        // back, and any other value subtracts them. Unlike SubLineas, a lot with no stock row gets
        // a new one holding the signed amount.
        String sArticulo, sSQL;
        int nPress, orden;
        float cantidad, unidades, sinMultiplicar;
        String lote, xTipoArt;
        // The filter includes line and sub-line, so only that line's lots are read, in fiTRZNum
        // order; there is no fiTRZSub exclusion here.
        sSQL = "SELECT * " + "  FROM PedLinTRZ " + " WHERE PedLinTRZ.fcTRZPedido = ?"
                + " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", xEjercicio) + " "
                + " AND PedLinTRZ.fcTRZSerie = ?" + " AND PedLinTRZ.fiTRZCentro = "
                + String.format(Locale.getDefault(), "%d", xCentro) + " " + " AND PedLinTRZ.fiTRZTermi = "
                + String.format(Locale.getDefault(), "%02d", xTermi) + " " + " AND PedLinTRZ.fdTRZNumero = "
                + String.format(Locale.getDefault(), "%f", xNumero).replace(",", ".") + " " /*float*/
                + " AND PedLinTRZ.fiTRZLin = " + String.format(Locale.getDefault(), "%03d", xLinea) + " "
                + " AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%03d", xSubLinea) + " "
                + " ORDER BY fiTRZNum ";
        Cursor mCursor = bd.rawQuery(sSQL, new String[]{xPedido, xSerie});
        if (mCursor.moveToFirst()) {
            sArticulo = "";//Conversion
            // xTipoArt is cleared only before the loop; every row here shares the same line, so
            // the PedidosLin lookup returns the same article on each pass.
            xTipoArt = "";//Conversion
            nPress = 0;
            do {
                // These overwrite the parameters with the row's own values, which equal them
                // because of the WHERE clause, and feed the PedidosLin lookup.
                xLinea = mCursor.getInt(7); /*Conversion*/
                xSubLinea = mCursor.getInt(8);

                /*leer articulo y presentacion*/
                sSQL = "SELECT fcArticulo, fiPress, fcRecu" + " FROM PedidosLin " + " WHERE PedidosLin.fcPed = ?"
                        + " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", xEjercicio) + " "
                        + " AND PedidosLin.fcSer = ?" + " AND PedidosLin.fiCen = "
                        + String.format(Locale.getDefault(), "%d", xCentro) + " " + " AND PedidosLin.fiTer = "
                        + String.format(Locale.getDefault(), "%02d", xTermi) + " " + " AND PedidosLin.fdNum = "
                        + String.format(Locale.getDefault(), "%f", xNumero).replace(",", ".") + " "
                        + " AND PedidosLin.fiLinea = " + String.format(Locale.getDefault(), "%03d", xLinea) + " "
                        + " AND PedidosLin.fiSubLinea = " + String.format(Locale.getDefault(), "%03d", xSubLinea);

                Cursor mCursor2 = bd.rawQuery(sSQL, new String[]{xPedido, xSerie});
                if (mCursor2.moveToFirst()) {
                    do {
                        sArticulo = mCursor2.getString(0);
                        nPress = mCursor2.getInt(1);
                        xTipoArt = mCursor2.getString(2);
                    } while (mCursor2.moveToNext());
                }
                mCursor2.close();
                cantidad = mCursor.getFloat(12);
                unidades = mCursor.getFloat(10);
                sinMultiplicar = mCursor.getFloat(11);
                // The traceability lot is padded the same way as stored lots, so the stock lookup
                // below can match it.
                lote = MdShared.LPAD(mCursor.getString(13), 20);
                mCursor.getString(14);
                mCursor.getString(15);
                mCursor.getString(16);
                mCursor.getString(17);
                if (xTipoArt.trim().equals("R")) {
                    if (!sArticulo.trim().equals("***")) {

                        /*decrementamos stock*/
                        sSQL = "SELECT fdTRZCanti, fdTRZUnd, fdTRZSinMulti" + " FROM AlmacenTRZ "
                                + " WHERE AlmacenTRZ.fcTRZCodigo = ?"
                                + " AND AlmacenTRZ.fiTrzPres = "+ String.format(Locale.getDefault(), "%03d", nPress) + " "
                                + " AND AlmacenTRZ.fcTRZLote  = ?";

                        Cursor mCursor3 = bd.rawQuery(sSQL, new String[]{sArticulo, lote});
                        if (mCursor3.moveToFirst()) {
                            do {
                                /*si existe se modifica lote existente*/
                                float cantidadAlma = mCursor3.getFloat(0);
                                float unidadesAlma = mCursor3.getFloat(1);
                                float sinMultiplicarAlma = mCursor3.getFloat(2);
                                // With stock 6 and a line of 2, tipoArt "V" gives 8 and any other
                                // tipoArt gives 4; a line of 6 under the second rule gives 0, and
                                // the row is deleted.
                                if (tipoArt.trim().equals("V")) { // incremento
                                    cantidadAlma = cantidadAlma + cantidad;
                                    unidadesAlma = unidadesAlma + unidades;
                                    sinMultiplicarAlma = sinMultiplicarAlma + sinMultiplicar;
                                } else {  // decremento
                                    cantidadAlma = cantidadAlma - cantidad;
                                    unidadesAlma = unidadesAlma - unidades;
                                    sinMultiplicarAlma = sinMultiplicarAlma - sinMultiplicar;
                                }
                                /*ACTUALIZAR O BORRAR*/
                                if (Float.parseFloat(FloatToString(cantidadAlma, nDecimFact)) == 0) {
                                    sSQL = "DELETE FROM AlmacenTRZ  WHERE AlmacenTRZ.fcTRZCodigo = ?"
                                            + " AND AlmacenTRZ.fiTrzPres = "+ String.format(Locale.getDefault(), "%03d", nPress)
                                            + "  AND AlmacenTRZ.fcTRZLote = ?";
                                } else {
                                    sSQL = "UPDATE AlmacenTRZ SET " + "fdTRZCanti = " + FloatToString(cantidadAlma, nDecimFact) + ", "
                                            + "fdTRZUnd = " + FloatToString(unidadesAlma, 0) + ", "
                                            + "fdTRZSinMulti = " + FloatToString(sinMultiplicarAlma, 0) + " "
                                            + " WHERE AlmacenTRZ.fcTRZCodigo = ?"
                                            + " AND AlmacenTRZ.fiTrzPres = "+ String.format(Locale.getDefault(), "%03d", nPress) + " "
                                            + " AND AlmacenTRZ.fcTRZLote  = ?";
                                }
                                bd.execSQL(sSQL, new Object[]{sArticulo, lote});
                            } while (mCursor3.moveToNext());

                        } else {
                            /*insertamos lote*/
                            if (!tipoArt.trim().equals("V")) {
                                // The new row starts from zero, so the amounts take the sign the
                                // update branch would have applied: a line of 4 inserts -4 for any
                                // tipoArt other than "V" and 4 for "V". These locals are reloaded
                                // from the cursor on the next pass, so the negation does not carry
                                // over.
                                cantidad = 0 - cantidad;
                                unidades = 0 - unidades;
                                sinMultiplicar = 0 - sinMultiplicar;
                            }
                            // Only the quantity is tested, so a line with zero quantity but
                            // non-zero units inserts nothing; the comparison is exact, so a float
                            // such as 0.0000001 does insert.
                            if (cantidad != 0) {
                                orden = siguienteID();
                                // Only the key and amounts are filled in: the four dates,
                                // fcTRZOtros, fcTRZLoteInt and fcTRZFecAlta are written as empty
                                // strings, and article and lot are bound.
                                sSQL = "INSERT INTO AlmacenTRZ( "
                                        + "fiTRZ_Ind, fcTRZCodigo, fiTrzPres, fcTRZLote, fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab, fcTRZOtros, fdTRZUnd, fdTRZSinMulti, fdTRZCanti, fcTRZLoteInt, fcTRZFecAlta "
                                        + ") VALUES ("
                                        + String.format(Locale.getDefault(), "%d", orden) + ","
                                        + "?," + "" + String.format(Locale.getDefault(), "%03d", nPress) + "," + "?,"
                                        + "''," + "''," + "''," + "''," + "''," + ""
                                        + FloatToString(unidades, 0) + "," + FloatToString(sinMultiplicar, 0) + "," + ""
                                        + FloatToString(cantidad, nDecimFact) + "," + "''," + "'" + "')";
                                bd.execSQL(sSQL, new Object[]{sArticulo, lote});
                            }
                        }
                        mCursor3.close();

                    }/*Si realmente es una línea de referencia *************************************************/
                }/*Si realmente es una línea de referencia *************************************************/
            } while (mCursor.moveToNext());
        }
        mCursor.close();
    }

    /*
Procedimiento que anula todas las lineas del documento correspondiente
	{Añade o devuelve los lotes a almacenTR segun pedido y linea de este}*/
    public void BorraTodo(String xPedido,
                          int xEjercicio,
                          String xSerie,
                          int xCentro,
                          int xTermi,
                          float xNumero,
                          String tipoArt,
                          int nDecimFact) throws SQLException {
        // Runs the per-lot logic of AnulaLineaLotes over every traceability line of the order, in
        // fiTRZNum order and with no sub-line filter: tipoArt "V" adds back, anything else
        // subtracts, and a missing lot row is inserted with the signed amount when the quantity is
        // non-zero.
        String sArticulo, sSQL;

        int nPress , xLinea, xSubLinea, orden;
        float  cantidad, unidades, sinMultiplicar;
        String lote, xTipoArt;
        sSQL = "SELECT * " + "  FROM PedLinTRZ " + " WHERE PedLinTRZ.fcTRZPedido = ?"
                + " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", xEjercicio) + " "
                + " AND PedLinTRZ.fcTRZSerie = ?" + " AND PedLinTRZ.fiTRZCentro = "
                + String.format(Locale.getDefault(), "%d", xCentro) + " " + " AND PedLinTRZ.fiTRZTermi = "
                + String.format(Locale.getDefault(), "%02d", xTermi) + " " + " AND PedLinTRZ.fdTRZNumero = "
                + String.format(Locale.getDefault(), "%f", xNumero).replace(",", ".") + " " /*float*/
                + " ORDER BY fiTRZNum ";

        Cursor mCursor = bd.rawQuery(sSQL, new String[]{xPedido, xSerie});
        if (mCursor.moveToFirst()) {
            sArticulo = "";//Conversion
            xTipoArt = "";//Conversion
            nPress = 0;
            do {
                xLinea = mCursor.getInt(7);
                xSubLinea = mCursor.getInt(8);

                /*leer articulo y presentacion*/
                xTipoArt = "";
                // xTipoArt is cleared just before this lookup, so a line with no PedidosLin row is
                // skipped instead of inheriting the previous line's type.
                sSQL = "SELECT fcArticulo, fiPress, fcRecu " + " FROM PedidosLin " + " WHERE PedidosLin.fcPed = ?"
                        + " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", xEjercicio) + " "
                        + " AND PedidosLin.fcSer = ?" + " AND PedidosLin.fiCen = "
                        + String.format(Locale.getDefault(), "%d", xCentro) + " " + " AND PedidosLin.fiTer = "
                        + String.format(Locale.getDefault(), "%02d", xTermi) + " " + " AND PedidosLin.fdNum = "
                        + String.format(Locale.getDefault(), "%f", xNumero).replace(",", ".") + " "
                        + " AND PedidosLin.fiLinea = " + String.format(Locale.getDefault(), "%03d", xLinea) + " "
                        + " AND PedidosLin.fiSubLinea = " + String.format(Locale.getDefault(), "%03d", xSubLinea);

                Cursor mCursor2 = bd.rawQuery(sSQL, new String[]{xPedido, xSerie});
                if (mCursor2.moveToFirst()) {
                    do {
                        sArticulo = mCursor2.getString(0);
                        nPress = mCursor2.getInt(1);
                        xTipoArt = mCursor2.getString(2);
                    } while (mCursor2.moveToNext());
                }
                mCursor2.close();
                cantidad = mCursor.getFloat(12);
                unidades = mCursor.getFloat(10);
                sinMultiplicar = mCursor.getFloat(11);
                lote = MdShared.LPAD(mCursor.getString(13), 20);
                mCursor.getString(14);
                mCursor.getString(15);
                mCursor.getString(16);
                mCursor.getString(17);

                if (xTipoArt.trim().equals("R")) {
                    if (!sArticulo.trim().equals("***")) {

                        /*decrementamos stock*/
                        sSQL = "SELECT fdTRZCanti, fdTRZUnd, fdTRZSinMulti" + " FROM AlmacenTRZ "
                                + " WHERE AlmacenTRZ.fcTRZCodigo = ?"
                                + " AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", nPress) + " "
                                + " AND AlmacenTRZ.fcTRZLote  = ?";

                        Cursor mCursor3 = bd.rawQuery(sSQL, new String[]{sArticulo, lote});
                        if (mCursor3.moveToFirst()) {
                            do {
                                /*si existe se modifica lote existente*/
                                float cantidadAlma = mCursor3.getFloat(0);
                                float unidadesAlma = mCursor3.getFloat(1);
                                float sinMultiplicarAlma = mCursor3.getFloat(2);
                                // For two lines of 3 and 2 on the same lot with stock 5 and
                                // tipoArt other than "V", the first leaves 2 and the second
                                // reaches 0 and deletes the row; a later line on that lot then
                                // finds no row and inserts its negated amount.
                                if (tipoArt.trim().equals("V")) {
                                    /* incremento*/
                                    cantidadAlma = cantidadAlma + cantidad;
                                    unidadesAlma = unidadesAlma + unidades;
                                    sinMultiplicarAlma = sinMultiplicarAlma + sinMultiplicar;
                                } else {
                                    /* decremento*/
                                    cantidadAlma = cantidadAlma - cantidad;
                                    unidadesAlma = unidadesAlma - unidades;
                                    sinMultiplicarAlma = sinMultiplicarAlma - sinMultiplicar;
                                }
                                /*ACTUALIZAR O BORRAR*/
                                if (Float.parseFloat(FloatToString(cantidadAlma, nDecimFact)) == 0) {
                                    sSQL = "DELETE FROM AlmacenTRZ  WHERE AlmacenTRZ.fcTRZCodigo = ?"
                                            + " AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", nPress) + ""
                                            + "  AND AlmacenTRZ.fcTRZLote = ?";
                                } else {
                                    sSQL = "UPDATE AlmacenTRZ SET " + "fdTRZCanti = " + FloatToString(cantidadAlma, nDecimFact) + ", "
                                            + "fdTRZUnd = " + FloatToString(unidadesAlma, 0) + ", "
                                            + "fdTRZSinMulti = " + FloatToString(sinMultiplicarAlma, 0) + " "
                                            + " WHERE AlmacenTRZ.fcTRZCodigo = ?"
                                            + " AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", nPress) + " "
                                            + " AND AlmacenTRZ.fcTRZLote  = ?";
                                }
                                bd.execSQL(sSQL, new Object[]{sArticulo, lote});
                            } while (mCursor3.moveToNext());
                        } else {
                        /*insertamos lote*/
                            if (!tipoArt.trim().equals("V")) {
                                // Negating prepares the insert value, e.g. 2 becomes -2; the next
                                // iteration reloads cantidad from its own row.
                                cantidad = 0 - cantidad;
                                unidades = 0 - unidades;
                                sinMultiplicar = 0 - sinMultiplicar;
                            }
                            if (cantidad != 0) {
                                orden = siguienteID();
                                sSQL = "INSERT INTO AlmacenTRZ( "
                                        + "fiTRZ_Ind, fcTRZCodigo, fiTrzPres, fcTRZLote, fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab, fcTRZOtros, fdTRZUnd, fdTRZSinMulti, fdTRZCanti, fcTRZLoteInt, fcTRZFecAlta "
                                        + ") VALUES ("
                                        + String.format(Locale.getDefault(), "%d", orden) + ","
                                        + "?," + "" + String.format(Locale.getDefault(), "%03d", nPress) + "," + "?,"
                                        + "''," + "''," + "''," + "''," + "''," + ""
                                        + FloatToString(unidades, 0) + "," + FloatToString(sinMultiplicar, 0) + "," + ""
                                        + FloatToString(cantidad, nDecimFact) + "," + "''," + "'" + "')";
                                bd.execSQL(sSQL, new Object[]{sArticulo, lote});
                            }
                        }
                        mCursor3.close();
                    }/*Si realmente es una línea de referencia *************************************************/
                }/*Si realmente es una línea de referencia *************************************************/
            } while (mCursor.moveToNext());
        }
        mCursor.close();
    }

    /*Procedimiento que anula la linea del documento correspondiente
	{Añade o devuelve los lotes a almacenTR segun pedido y linea de este}*/
    public void AnuLinLotesTras(int nNumero, String signo, int nLinea, int nDecimFact) throws SQLException {
        // Reverses stock for one line of a transfer document, read from TrasLinTRZ and TrasLin:
        // signo "V" adds the lot amounts, and any other value subtracts them. Lots without a stock
        // row are left alone.
        String sArticulo, sSQL;
        int nPress;
        float cantidad, unidades, sinMultiplicar;
        String lote, xTipoArt;

        // The transfer number and line are plain integers spliced in as literals; rows come back
        // in fiTrzlNum order.
        sSQL = "SELECT * " + "  FROM TrasLinTRZ " + " WHERE TrasLinTRZ.fiTrzlCod = "+ String.format(Locale.getDefault(), "%d", nNumero) + " "
                + "  AND TrasLinTRZ.fiTrzlLin  = "+ String.format(Locale.getDefault(), "%d", nLinea) + " "
                + " ORDER BY fiTrzlNum ";
        Cursor mCursor = bd.rawQuery(sSQL, null);
        if (mCursor.moveToFirst()) {
            xTipoArt = "";//Conversion
            sArticulo = "";/*Conversion*/
            nPress = 0;
            do {
                // TrasLinTRZ columns are read by position: 1 the line, 3 into unidades, 4 into
                // sinMultiplicar, 5 into cantidad, 6 the lot, and 7 to 10 read and dropped, so a
                // schema change shifts these.
                int xLinea = mCursor.getInt(1);
                /*Se busca la misma linea en TrasLin para obtener el articulo y la presentacion.*/
                sSQL = "SELECT fcTralArti, fiTralPress" + " FROM TrasLin " + " WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", nNumero) + ""
                        + " AND TrasLin.fiTralLin = " + String.format(Locale.getDefault(), "%03d", xLinea);
                // The article lookup uses the transfer number and this row's line; when several
                // rows match, the last one read wins.
                Cursor mCursor2 = bd.rawQuery(sSQL, null);
                if (mCursor2.moveToFirst()) {
                    do {
                        sArticulo = mCursor2.getString(0);
                        nPress = mCursor2.getInt(1);
                    } while (mCursor2.moveToNext());
                    // Any TrasLin match marks the line as "R", and the flag is not cleared between
                    // rows, so once set it stays set for the rest of the loop, with the article
                    // and presentation last read.
                    xTipoArt = "R";
                }
                mCursor2.close();
                cantidad = mCursor.getFloat(5);//lotes
                unidades = mCursor.getFloat(3);//cajas
                sinMultiplicar = mCursor.getFloat(4);//unidades
                lote = MdShared.LPAD(mCursor.getString(6), 20);
                mCursor.getString(7);
                mCursor.getString(8);
                mCursor.getString(9);
                mCursor.getString(10);
                // "***" articles are excluded here as well.
                if (xTipoArt.trim().equals("R")) {
                    if (!sArticulo.trim().equals("***")) {

                        /*decrementamos stock*/
                        sSQL = "SELECT fdTRZCanti, fdTRZUnd, fdTRZSinMulti" + " FROM AlmacenTRZ "
                                + " WHERE AlmacenTRZ.fcTRZCodigo = ?"
                                + " AND AlmacenTRZ.fiTrzPres = "+ String.format(Locale.getDefault(), "%03d", nPress) + ""
                                + " AND AlmacenTRZ.fcTRZLote  = ?";
                        Cursor mCursor3 = bd.rawQuery(sSQL, new String[]{sArticulo, lote});
                        if (mCursor3.moveToFirst()) {
                            do {
                                /*si existe se modifica lote existente*/
                                float cantidadAlma = mCursor3.getFloat(0);
                                float unidadesAlma = mCursor3.getFloat(1);
                                float sinMultiplicarAlma = mCursor3.getFloat(2);
                                // Here signo, not tipoArt, picks the direction: stock 10 with a
                                // line of 4 becomes 14 for "V" and 6 otherwise.
                                if (signo.trim().equals("V")) {
                                /* incremento*/
                                    cantidadAlma = cantidadAlma + cantidad;
                                    unidadesAlma = unidadesAlma + unidades;
                                    sinMultiplicarAlma = sinMultiplicarAlma + sinMultiplicar;
                                } else {
                                    /* decremento*/
                                    cantidadAlma = cantidadAlma - cantidad;
                                    unidadesAlma = unidadesAlma - unidades;
                                    sinMultiplicarAlma = sinMultiplicarAlma - sinMultiplicar;
                                }
                                /*ACTUALIZAR O BORRAR*/
                                if (Float.parseFloat(FloatToString(cantidadAlma, nDecimFact)) == 0) {
                                    sSQL = "DELETE FROM AlmacenTRZ  WHERE AlmacenTRZ.fcTRZCodigo = ?"
                                            + " AND AlmacenTRZ.fiTrzPres = "+ String.format(Locale.getDefault(), "%03d", nPress)
                                            + "  AND AlmacenTRZ.fcTRZLote = ?";
                                } else {
                                    sSQL = "UPDATE AlmacenTRZ SET " + "fdTRZCanti = " + FloatToString(cantidadAlma, nDecimFact) + ", "
                                            + "fdTRZUnd = " + FloatToString(unidadesAlma, 0) + ", "
                                            + "fdTRZSinMulti = " + FloatToString(sinMultiplicarAlma, 0) + " "
                                            + " WHERE AlmacenTRZ.fcTRZCodigo = ?"
                                            + " AND AlmacenTRZ.fiTrzPres = "+ String.format(Locale.getDefault(), "%03d", nPress) + " "
                                            + " AND AlmacenTRZ.fcTRZLote  = ?";
                                }
                                // Same binding order as the other methods: article, then lot.
                                bd.execSQL(sSQL, new Object[]{sArticulo, lote});

                            } while (mCursor3.moveToNext());
                        }
                        mCursor3.close();

                    }/*Si realmente es una línea de referencia *************************************************/
                }/*Si realmente es una línea de referencia *************************************************/
            } while (mCursor.moveToNext());
        }
        mCursor.close();
    }
    /*
    Pasa el float a texto con punto decimal; el número de decimales recibido no se usa.*/
    private String FloatToString(float numero, int decim){
        // Formats with %f, which always gives six decimals, then swaps a comma for a dot so the
        // text can be placed in SQL as a number; e.g. 3.25 in a comma locale gives 3,250000 and
        // returns 3.250000. The zero tests elsewhere rely on this rounding to six decimals.
        String sResultado;
        sResultado = String.format(Locale.getDefault(), "%f", numero).replace(",", ".");/*cambiar , x .*/
        return sResultado ;
    }

    /**
     * Reads the stock of one article, presentation and lot as a bean, or null when there is none.
     * The code is padded to 15 and the lot to 20 with MdShared.LPAD before binding, unlike the
     * other methods, which bind codigo as received.
     */
    public AlmacenTRZ leeAlmacenTRZ(String codigo, int presentacion, String lote)
            throws SQLException {

        // SUM adds fdTRZCanti over every row with the key, so two rows of 3 and 4 give 7; the
        // other columns are bare columns of the group, which SQLite takes from one of its rows, so
        // units, counts and dates come from a single row.
        String sql = "SELECT fiTRZ_Ind , fcTRZCodigo , fiTrzPres , fcTRZLote ,  fcTRZFecCad , fcTRZFecCon , fcTRZFecEnv , fcTRZFecFab , fcTRZOtros , fdTRZUnd , fdTRZSinMulti , SUM(fdTRZCanti) , fcTRZLoteInt , fcTRZFecAlta " + " FROM ALMACENTRZ WHERE fcTRZCodigo= ?"
                + " AND fiTrzPres = " + presentacion + " AND  fcTRZLote = ?"
                + " GROUP BY fcTRZCodigo, fiTrzPres, fcTRZLote";
        Cursor mCursor = bd.rawQuery(sql, new String[]{MdShared.LPAD(codigo, 15), MdShared.LPAD(lote, 20)});
        if (mCursor.moveToFirst()) {
            // Cursor values are passed in SELECT order, with the summed quantity in position 11.
            AlmacenTRZ alTRZ = new AlmacenTRZ(
                    mCursor.getInt(0),
                    mCursor.getString(1), mCursor.getInt(2), mCursor.getString(3), mCursor.getString(4),
                    mCursor.getString(5), mCursor.getString(6), mCursor.getString(7), mCursor.getString(8), mCursor.getFloat(9),
                    mCursor.getFloat(10), mCursor.getFloat(11), mCursor.getString(12), mCursor.getString(13));
            mCursor.close();
            return alTRZ;
        } else {
            mCursor.close();
            // A missing lot returns null, so callers must check before use.
            return null;
        }
    }


}
