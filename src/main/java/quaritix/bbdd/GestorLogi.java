package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.TabLogi;

/**
 * Reads the logistics-charge table LOGI: returns/accumulate flags and up to ten bands (Hasta),
 * each with a type and a value, that FrmLineas, FrmTotales and FrmRenta use for the charge of
 * a document.
 */
public class GestorLogi {

    private final SQLiteDatabase bd;

    public GestorLogi(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * The first row (lowest fiLog_Ind), or null when the table is empty. Columns by position, in
     * the order of the TabLogi constructor.
     */
    public TabLogi leelogi() throws SQLException {
        TabLogi registro = null;
        Cursor cursor = bd.rawQuery("SELECT * FROM Logi ORDER BY fiLog_Ind LIMIT 1", null);
        if (cursor.moveToFirst()) {
            registro = new TabLogi(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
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
                    cursor.getString(13),
                    cursor.getString(14),
                    cursor.getString(15),
                    cursor.getString(16),
                    cursor.getString(17),
                    cursor.getString(18),
                    cursor.getString(19),
                    cursor.getString(20),
                    cursor.getString(21),
                    cursor.getString(22),
                    cursor.getFloat(23),
                    cursor.getFloat(24),
                    cursor.getFloat(25),
                    cursor.getFloat(26),
                    cursor.getFloat(27),
                    cursor.getFloat(28),
                    cursor.getFloat(29),
                    cursor.getFloat(30),
                    cursor.getFloat(31),
                    cursor.getFloat(32));
        }
        cursor.close();
        return registro;
    }

}
