package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.ForPago;

/**
 * Reads the payment methods of FORPAGO (keyed by fiFopCodigo).
 */
public class GestorForPago {

    private final SQLiteDatabase bd;

    public GestorForPago(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Null when the code does not exist. Columns by position, in the order of the ForPago constructor.
     */
    public ForPago LeeForPago(int iCod) throws SQLException {
        ForPago registro = null;
        Cursor cursor = bd.rawQuery("SELECT * FROM ForPago WHERE fiFopCodigo = " + iCod + "", null);
        if (cursor.moveToFirst()) {
            registro = new ForPago(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getInt(4),
                    cursor.getString(5));
        }
        cursor.close();
        return registro;
    }

}
