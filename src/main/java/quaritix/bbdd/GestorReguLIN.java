/*
 * Reads the ReguLin table through an SQLiteDatabase supplied by the caller. Two independent
 * counters are offered: one works from the row index fiRegu_Ind, the other from the line number
 * fiReguLin. One line can be loaded by its number into a ReguLin, and a check tells whether the
 * table has any row.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.ReguLin;

public class GestorReguLIN {

    private SQLiteDatabase bd;

    public GestorReguLIN(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Returns MAX(fiRegu_Ind) plus one, so indices 1, 2 and 8 give 9. Gaps below the maximum are
     * not reused.
     */
    public int siguienteID() throws SQLException {
        int sigReguLIN = 0;
        Cursor cursor = this.bd.rawQuery("SELECT MAX(fiRegu_Ind) FROM ReguLin", null);
        if (cursor.moveToFirst()) {
            sigReguLIN = cursor.getInt(0);
            cursor.close();
        }
        return sigReguLIN + 1;
    }

    public ReguLin leeReguLin(int linea) {
        // The line number is inlined zero-padded under Locale.ROOT, so 7 becomes 007, which is
        // still compared as the number 7.
        String sql = "SELECT * FROM ReguLin WHERE ReguLin.fiReguLin = " + String.format(Locale.ROOT, "%03d", linea);
        Cursor cursor = this.bd.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            // Columns 0 to 59 are read by position and must line up with the ReguLin constructor.
            // When several rows share the line number, only the first is returned; when none
            // match, the result is null.
            ReguLin linPV = new ReguLin(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getString(3),
                    cursor.getInt(4),
                    cursor.getString(5),
                    cursor.getFloat(6),
                    cursor.getFloat(7),
                    cursor.getInt(8),
                    cursor.getFloat(9),
                    cursor.getFloat(10),
                    cursor.getFloat(11),
                    cursor.getFloat(12),
                    cursor.getFloat(13),
                    cursor.getFloat(14),
                    cursor.getFloat(15),
                    cursor.getFloat(16),
                    cursor.getFloat(17),
                    cursor.getFloat(18),
                    cursor.getFloat(19),
                    cursor.getFloat(20),
                    cursor.getFloat(21),
                    cursor.getFloat(22),
                    cursor.getFloat(23),
                    cursor.getFloat(24),
                    cursor.getString(25),
                    cursor.getString(26),
                    cursor.getInt(27),
                    cursor.getFloat(28),
                    cursor.getString(29),
                    cursor.getFloat(30),
                    cursor.getString(31),
                    cursor.getInt(32),
                    cursor.getFloat(33),
                    cursor.getString(34),
                    cursor.getFloat(35),
                    cursor.getString(36),
                    cursor.getInt(37),
                    cursor.getFloat(38),
                    cursor.getString(39),
                    cursor.getFloat(40),
                    cursor.getString(41),
                    cursor.getInt(42),
                    cursor.getFloat(43),
                    cursor.getString(44),
                    cursor.getFloat(45),
                    cursor.getString(46),
                    cursor.getInt(47),
                    cursor.getFloat(48),
                    cursor.getString(49),
                    cursor.getFloat(50),
                    cursor.getString(51),
                    cursor.getInt(52),
                    cursor.getFloat(53),
                    cursor.getString(54),
                    cursor.getFloat(55),
                    cursor.getString(56),
                    cursor.getInt(57),
                    cursor.getString(58),
                    cursor.getString(59));
            cursor.close();
            return linPV;
        }
        cursor.close();
        return null;
    }

    public int LineaNEXT() throws SQLException {
        int linea = 0;
        Cursor cur = this.bd.rawQuery("SELECT fiReguLin FROM ReguLin ORDER BY fiReguLin ", null);
        if (cur.moveToFirst()) {
            do {
                linea = cur.getInt(0);
            } while (cur.moveToNext());
        }
        cur.close();
        return linea + 1;
    }

    /**
     * Returns true when ReguLin holds at least one row, whatever its content.
     */
    public boolean HayLineas() throws SQLException {
        boolean resultado = false;
        Cursor c = this.bd.rawQuery("SELECT fiReguLin FROM ReguLin", null);
        if (c.moveToFirst()) {
            resultado = true;
        }
        c.close();
        return resultado;
    }
}
