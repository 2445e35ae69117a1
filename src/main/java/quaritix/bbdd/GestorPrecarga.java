/*
 * Reads and updates the Precarga table through one SQLiteDatabase that the caller supplies and
 * that is kept for every call. It gives the next free row index, fetches one row by article and
 * press value, and tells whether the table holds any row at all. The fcPreEnviado column holds a
 * status for the whole table. MarcaGenerado sets every row to '1', and MarcaEnviado only moves
 * rows to '2' once some row is at '1', so generating has to come before sending. PreGenerado and
 * PreEnviada report whether any row is in each state.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.Precarga;

public class GestorPrecarga {

    private SQLiteDatabase bd = null;

    public GestorPrecarga(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Returns the largest fiPre_Ind plus one, so indices 3, 4 and 9 give 10.
     */
    public int siguienteID() throws SQLException {
        int id = 0;
        Cursor cursor = this.bd.rawQuery("SELECT MAX(fiPre_Ind) FROM Precarga", null);
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
            cursor.close();
        }
        return id + 1;
    }

    public Precarga leeLin(String articulo, int press) {
        // The article is bound as a parameter, but press is spliced into the SQL zero-padded. For
        // example, 7 becomes 007, which SQLite still reads as the number 7.
        String sql = "SELECT * FROM Precarga WHERE Precarga.fcPreArti = ? AND Precarga.fiPrePress = " + String.format(Locale.getDefault(), "%03d", press);
        Cursor cursor = this.bd.rawQuery(sql, new String[]{String.valueOf(articulo)});
        if (cursor.moveToFirst()) {
            // Columns 0 to 54 are read by position, so the column order of Precarga must stay
            // aligned with the Precarga constructor's parameters. Only the first matching row is
            // used.
            Precarga pre = new Precarga(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getString(3),
                    cursor.getFloat(4),
                    cursor.getFloat(5),
                    cursor.getInt(6),
                    cursor.getFloat(7),
                    cursor.getFloat(8),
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
                    cursor.getString(23),
                    cursor.getString(24),
                    cursor.getInt(25),
                    cursor.getFloat(26),
                    cursor.getString(27),
                    cursor.getFloat(28),
                    cursor.getString(29),
                    cursor.getInt(30),
                    cursor.getFloat(31),
                    cursor.getString(32),
                    cursor.getFloat(33),
                    cursor.getString(34),
                    cursor.getInt(35),
                    cursor.getFloat(36),
                    cursor.getString(37),
                    cursor.getFloat(38),
                    cursor.getString(39),
                    cursor.getInt(40),
                    cursor.getFloat(41),
                    cursor.getString(42),
                    cursor.getFloat(43),
                    cursor.getString(44),
                    cursor.getInt(45),
                    cursor.getFloat(46),
                    cursor.getString(47),
                    cursor.getFloat(48),
                    cursor.getString(49),
                    cursor.getInt(50),
                    cursor.getFloat(51),
                    cursor.getString(52),
                    cursor.getFloat(53),
                    cursor.getString(54)
            );
            cursor.close();
            return pre;
        }
        cursor.close();
        return null;
    }

    /**
     * Only whether a first row exists matters; the selected column is never read.
     */
    public boolean HayLineas() throws SQLException {
        boolean resultado = false;
        Cursor c = this.bd.rawQuery("SELECT fcPreArti FROM Precarga", null);
        if (c.moveToFirst()) {
            resultado = true;
        }
        c.close();
        return resultado;

    }

    public void MarcaEnviado() {
        try {
            // Rows are marked as sent only when at least one row is already at '1'. The UPDATE
            // then rewrites every row, not just those at '1'. Any failure in the check or the
            // update is swallowed, so callers get no signal.
            if (this.PreGenerado() == true)
                this.bd.execSQL("UPDATE Precarga SET fcPreEnviado = '2'"); //ENVIADO
        } catch (Exception e) {}
    }

    public void MarcaGenerado() {
        try {
            // There is no WHERE clause, so every row is set to '1', including any already at '2'.
            this.bd.execSQL("UPDATE Precarga SET fcPreEnviado = '1'"); //OK GENERADO
        } catch (Exception e) {}
    }

    public boolean PreEnviada() {
        boolean ok = false;
        Cursor c = this.bd.rawQuery("Select fcPreEnviado FROM  Precarga WHERE fcPreEnviado = '2'", null);
        if (c.moveToFirst()) {
            // The loop repeats the same assignment, so the result is simply whether the query
            // returned any row.
            do {
                ok = true;
            } while (c.moveToNext());
        }
        c.close();
        return ok;
    }

    public boolean PreGenerado() {
        boolean ok = false;
        Cursor c = this.bd.rawQuery("Select fcPreEnviado FROM  Precarga WHERE fcPreEnviado = '1'", null);
        if (c.moveToFirst()) {
            do {
                ok = true;
            } while (c.moveToNext());
        }
        c.close();
        return ok;
    }

}
