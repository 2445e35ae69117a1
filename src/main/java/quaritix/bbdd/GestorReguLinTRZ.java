/*
 * Manages ReguLinTRZ, the trace rows attached to a line number. Each row is identified by that
 * line (fiTrzuLin) and a sequence number (fiTrzuNum). Callers can get the next sequence number,
 * test for a line's rows or delete them. They can also check whether the rows that carry a lot add
 * up to a wanted quantity and units. That check also deletes the line's lot-less row once the lots
 * cover it.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.TmpByRef;

public class GestorReguLinTRZ {

    private SQLiteDatabase bd;

    public GestorReguLinTRZ(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Takes the largest fiTrzuNum of the line and adds one. With no rows for the line the result
     * is 1.
     */
    public int LineaNEXT(int linea) throws SQLException {
        int nuevaLin = 0;
        String sql = "SELECT fiTrzuNum FROM ReguLinTRZ WHERE   ReguLinTRZ.fiTrzuLin = " + String.format(Locale.getDefault(), "%d", linea) + " ORDER BY fiTrzuNum DESC ";
        Cursor cur = this.bd.rawQuery(sql, null);
        if (cur.moveToFirst()) {
            nuevaLin = cur.getInt(0);
        }
        cur.close();
        return nuevaLin + 1;
    }

    public boolean HayTRZ(int linea) throws SQLException {
        boolean resultado = false;
        // The FROM uses the upper-case table name. SQLite matches table names without regard to
        // case, so this is the same table named in the WHERE.
        String sql = "SELECT fdTrzuCan FROM REGULINTRZ WHERE  ReguLinTRZ.fiTrzuLin = " + String.format(Locale.getDefault(), "%d", linea);
        Cursor c = this.bd.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                resultado = true;
            } while (c.moveToNext());
        }
        c.close();
        return resultado;
    }

    public void AnulaLinea(int linea) throws SQLException {
        // Removes every trace row of the line, whether or not it carries a lot.
        String sql = "DELETE FROM ReguLinTRZ WHERE ReguLinTRZ.fiTrzuLin  = " + String.format(Locale.getDefault(), "%d", linea); // vaciamos pista de linea
        this.bd.execSQL(sql);

    }

    /**
     * Returns whether the lot rows cover the request. When they do, quantity and units come back
     * as 0; otherwise they come back as what is still missing.
     */
    public TmpByRef LineaTRZCompleta(int linea, float cantidad, float unidades, float cantMultiplicador, String fechaCaducidad, float cantidadNecesaria, String tUtlizaUnidades) throws SQLException {
        boolean tResultado=true;
        float acum_cant = 0, Acum_unds = 0, cantLote = 0;
        int numLote = 0;
        String sql = "SELECT fiTrzuLin, fiTrzuNum, fdTrzuUnd, fdTrzuSinMulti, fdTrzuCan,  fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab "
                + " FROM ReguLinTRZ "
                + "  WHERE ReguLinTRZ.fiTrzuLin  = " + String.format(Locale.getDefault(), "%d", linea);

        Cursor cursor = this.bd.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                // A row with a blank lot is kept apart as the line's pending amount. If there are
                // several such rows, the last one read wins.
                if (cursor.getString(5).trim().equals("")) { // EL LOTE ESTA VACIO
                    cantLote = cursor.getFloat(4);
                    if (tUtlizaUnidades.trim().equals("1")) {
                        cursor.getFloat(2);
                    }
                    numLote = cursor.getInt(1);
                } else { // es diferente de ""
                    acum_cant = acum_cant + cursor.getFloat(4);
                    if (tUtlizaUnidades.trim().equals("1")) {
                        Acum_unds = Acum_unds + cursor.getFloat(2);
                    }
                }
            } while (cursor.moveToNext());
            // lista ya leida, se comprueba el total
        }
        cursor.close();
        // This is exact float equality. Units are only summed when tUtlizaUnidades is '1', so
        // otherwise Acum_unds stays 0 and a match also needs unidades to be 0. For example,
        // cantidad 10 and unidades 0 against lots of 4 and 6 plus a blank-lot row of 10 match, and
        // the blank-lot row is deleted.
        if (acum_cant == cantidad && Acum_unds == unidades) {
            if (acum_cant == cantLote) {
                sql =
                        "DELETE FROM ReguLinTRZ WHERE   ReguLinTRZ.fiTrzuLin = " + String.format(Locale.getDefault(), "%03d", linea) +
                                "  AND ReguLinTRZ.fiTrzuNum = " + String.format(Locale.getDefault(), "%d", numLote);
                this.bd.execSQL(sql);
            }
            tResultado = true;
            cantidad = 0;
            unidades = 0;
        } else {
            tResultado = false;
            // A single lot of 4 against cantidad 10 gives false, with 6 still to assign.
            cantidad = cantidad - acum_cant;
            if (tUtlizaUnidades.trim().equals("1")) {
                unidades = unidades - Acum_unds; // calculamos descompuesto
            } else {
                unidades = 0;
            }
        }
        return new TmpByRef(tResultado, cantidad, unidades, 0);
    }
}
