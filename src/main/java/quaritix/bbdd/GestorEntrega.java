package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.Entrega;

/**
 * Reads the delivery address of a client/DE from ENTREGA (keyed by fcETCod and fiETDE).
 */
public class GestorEntrega {

    private final SQLiteDatabase bd;

    public GestorEntrega(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Null when the client has no delivery address of its own. Columns by position, in the order of
     * the Entrega constructor.
     */
    public Entrega lee(String cCodigo, String cDE) throws SQLException {
        Entrega registro = null;
        Cursor cursor = bd.rawQuery("SELECT * FROM ENTREGA WHERE fcETCod = ? AND fiETDE = " + Integer.parseInt(cDE.trim()) + "", new String[]{cCodigo});
        if (cursor.moveToFirst()) {
            registro = new Entrega(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getString(9),
                    cursor.getString(10),
                    cursor.getString(11),
                    cursor.getString(12),
                    cursor.getString(13),
                    cursor.getString(14));
        }
        cursor.close();
        return registro;
    }

}
