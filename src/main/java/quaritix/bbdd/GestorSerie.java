/*
 * Reads and updates the Series table, keyed by centre number and series code. One row can be read
 * as a Series, or null when none matches. Two update methods overwrite that row's fdSerConta or
 * fdSerReci column with a given value.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.Series;

public class GestorSerie {

    private SQLiteDatabase bd;

    public GestorSerie(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public Series LeeSerie(int centro, String cSerie) throws SQLException {
        Series Tser;
        String sql = "SELECT * FROM Series WHERE Series.fiSerCentro = " + centro + " AND Series.fcSerie = ?";
        Cursor cur = this.bd.rawQuery(sql, new String[]{String.valueOf(cSerie)});
        if (cur.moveToFirst()) {
            Tser = new Series(
                    cur.getInt(0),
                    cur.getInt(1),
                    cur.getString(2),
                    cur.getString(3),
                    cur.getString(4),
                    cur.getString(5),
                    cur.getString(6),
                    cur.getFloat(7),
                    cur.getFloat(8));
            cur.close();
            return Tser;
        }
        cur.close();
        return null;
    }

    public void ActuContadorA(int centro, String cSerie, float contador) throws SQLException {
        // The float is formatted with six decimals in the device locale, and any comma is turned
        // into a dot. Under a comma-decimal locale, 12.5 gives 12,500000 and then 12.500000, a
        // number SQLite can parse. The series code is bound as a parameter.
        String sql = "UPDATE Series SET fdSerConta = " + String.format(Locale.getDefault(), "%f", contador).replace(",", ".") + " WHERE Series.fiSerCentro = " + String.format(Locale.getDefault(), "%d", centro) + " AND Series.fcSerie = ?";
        this.bd.execSQL(sql, new Object[]{String.valueOf(cSerie)});
    }

    public void ActuContadorB(int centro, String cSerie, float contador) throws SQLException {
        String sql = "UPDATE Series SET fdSerReci = " + String.format(Locale.getDefault(), "%f", contador).replace(",", ".") + " WHERE Series.fiSerCentro = " + String.format(Locale.getDefault(), "%d", centro) + " AND Series.fcSerie = ?";
        this.bd.execSQL(sql, new Object[]{String.valueOf(cSerie)});
    }

}
