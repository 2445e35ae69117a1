/*
 * Looks up one survey by its code in the database handle given at construction and builds an
 * EncuestasPreg from the first matching row, reading each column by its position.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.EncuestasPreg;

/**
 * Reads the surveys of ENCUESTASPREG (created by FrmStart.ComprobarVersion, keyed by
 * fiEncPCodigo).
 */
public class GestorEncuestaPreg {

    /**
     * Handle supplied by the caller; this class only runs queries on it and never closes it.
     */
    private final SQLiteDatabase bd;

    public GestorEncuestaPreg(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * The survey of the code, or null. Columns by position, in the order of FrmStart's CREATE
     * TABLE and of the EncuestasPreg constructor.
     */
    public EncuestasPreg lee(String cEncuesta) throws SQLException {
        EncuestasPreg registro = null;
        // The code is bound as a ? argument, so it is compared as text; if several rows match,
        // only the first is read.
        Cursor cursor = bd.rawQuery("SELECT * FROM EncuestasPreg WHERE fiEncPCodigo = ?", new String[]{cEncuesta});
        // False on an empty result, which leaves registro null.
        if (cursor.moveToFirst()) {
            // Each getter's type and index must match SELECT * column order, so a column inserted
            // mid-table shifts every later index.
            registro = new EncuestasPreg(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getString(3),
                    cursor.getInt(4),
                    cursor.getInt(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getString(9),
                    cursor.getString(10),
                    cursor.getInt(11),
                    cursor.getString(12),
                    cursor.getInt(13),
                    cursor.getInt(14),
                    cursor.getString(15),
                    cursor.getString(16),
                    cursor.getString(17),
                    cursor.getString(18),
                    cursor.getString(19),
                    cursor.getInt(20),
                    cursor.getString(21),
                    cursor.getInt(22),
                    cursor.getInt(23),
                    cursor.getString(24),
                    cursor.getString(25),
                    cursor.getString(26),
                    cursor.getString(27),
                    cursor.getString(28));
        }
        cursor.close();
        return registro;
    }

}
