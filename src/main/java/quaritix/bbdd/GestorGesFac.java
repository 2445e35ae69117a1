package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.TabGesFac;

/**
 * Reads the invoicing-fee table GESFAC: up to ten bands (Hasta) with the fee (Valor) of each,
 * that FrmLineas, FrmTotales and FrmRenta add to an invoice or delivery note.
 */
public class GestorGesFac {

    private final SQLiteDatabase bd;

    public GestorGesFac(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * The first row (lowest fiGes_Ind), or null when the table is empty. Columns by position, in
     * the order of the TabGesFac constructor.
     */
    public TabGesFac leeGesFac() throws SQLException {
        TabGesFac registro = null;
        Cursor cursor = bd.rawQuery("SELECT * FROM GesFac ORDER BY fiGes_Ind LIMIT 1", null);
        if (cursor.moveToFirst()) {
            registro = new TabGesFac(
                    cursor.getInt(0),
                    cursor.getFloat(1),
                    cursor.getFloat(2),
                    cursor.getFloat(3),
                    cursor.getFloat(4),
                    cursor.getFloat(5),
                    cursor.getFloat(6),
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
                    cursor.getFloat(20));
        }
        cursor.close();
        return registro;
    }

}
