package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.ArtiDat;

/**
 * Reads the purchase data of an article (ARTIDAT: unit, cost and purchase prices).
 */
public class GestorArtiDat {

    private final SQLiteDatabase bd;

    public GestorArtiDat(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Null when the article has no data. Columns by position, in the order of the ArtiDat
     * constructor; fdDATPreP is the last one.
     */
    public ArtiDat leer(String cCodigo, String cPrese) throws SQLException {
        ArtiDat registro = null;
        Cursor cursor = bd.rawQuery("SELECT * FROM ARTIDAT WHERE fcDATCod = ? AND fiDATPres = " + Integer.parseInt(cPrese.trim()) + "", new String[]{cCodigo});
        if (cursor.moveToFirst()) {
            registro = new ArtiDat(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getString(3),
                    cursor.getFloat(4),
                    cursor.getFloat(5),
                    cursor.getFloat(6),
                    cursor.getFloat(7),
                    cursor.getFloat(8));
        }
        cursor.close();
        return registro;
    }

}
