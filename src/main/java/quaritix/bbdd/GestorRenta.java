/*
 * Reads the single Renta row whose fiRentInd is 1, which holds an integer key followed by thirty
 * float values. One method maps that row onto a TabRenta or returns null. The other says whether
 * the row exists with any value set. Both run the same query on the caller's SQLiteDatabase.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.TabRenta;

public class GestorRenta {

    private SQLiteDatabase bd;

    public GestorRenta(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public TabRenta leeTabRenta() {
        String sql = "SELECT * FROM Renta WHERE Renta.fiRentInd = 1";
        Cursor cur = this.bd.rawQuery(sql, null);
        if (cur.moveToFirst()) {
            // Column 0 is read as an integer and columns 1 to 30 as floats, by position, in the
            // TabRenta constructor's order.
            TabRenta rtb = new TabRenta(
                    cur.getInt(0),
                    cur.getFloat(1),
                    cur.getFloat(2),
                    cur.getFloat(3),
                    cur.getFloat(4),
                    cur.getFloat(5),
                    cur.getFloat(6),
                    cur.getFloat(7),
                    cur.getFloat(8),
                    cur.getFloat(9),
                    cur.getFloat(10),
                    cur.getFloat(11),
                    cur.getFloat(12),
                    cur.getFloat(13),
                    cur.getFloat(14),
                    cur.getFloat(15),
                    cur.getFloat(16),
                    cur.getFloat(17),
                    cur.getFloat(18),
                    cur.getFloat(19),
                    cur.getFloat(20),
                    cur.getFloat(21),
                    cur.getFloat(22),
                    cur.getFloat(23),
                    cur.getFloat(24),
                    cur.getFloat(25),
                    cur.getFloat(26),
                    cur.getFloat(27),
                    cur.getFloat(28),
                    cur.getFloat(29),
                    cur.getFloat(30));
            cur.close();
            return rtb;
        }
        cur.close();
        return null;
    }

    public boolean HayTabla() throws SQLException {
        boolean retorno;

        String sql = "SELECT * FROM Renta WHERE Renta.fiRentInd = 1";
        Cursor cur = this.bd.rawQuery(sql, null);
        // True only when the row exists and at least one of columns 1 to 30 is non-zero. The ||
        // chain stops at the first non-zero value. Because moveToFirst is tested first, no column
        // is read from an empty result. A row of all zeros counts as no table.
        retorno = cur.moveToFirst() && (cur.getFloat(1) != 0 || cur.getFloat(2) != 0 || cur.getFloat(3) != 0 || cur.getFloat(4) != 0 || cur.getFloat(5) != 0 || cur.getFloat(6) != 0 || cur.getFloat(7) != 0 || cur.getFloat(8) != 0 || cur.getFloat(9) != 0 || cur.getFloat(10) != 0 ||
                cur.getFloat(11) != 0 || cur.getFloat(12) != 0 || cur.getFloat(13) != 0 || cur.getFloat(14) != 0 || cur.getFloat(15) != 0 || cur.getFloat(16) != 0 || cur.getFloat(17) != 0 || cur.getFloat(18) != 0 || cur.getFloat(19) != 0 || cur.getFloat(20) != 0 ||
                cur.getFloat(21) != 0 || cur.getFloat(22) != 0 || cur.getFloat(23) != 0 || cur.getFloat(24) != 0 || cur.getFloat(25) != 0 || cur.getFloat(26) != 0 || cur.getFloat(27) != 0 || cur.getFloat(28) != 0 || cur.getFloat(29) != 0 || cur.getFloat(30) != 0);

        cur.close();
        return retorno;
    }
}
