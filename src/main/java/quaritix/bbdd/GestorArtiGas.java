package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.ArtiGas;

/**
 * Reads the fuel data of an article (ARTIGAS: tax flags and the six special taxes).
 */
public class GestorArtiGas {

    private final SQLiteDatabase bd;

    public GestorArtiGas(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Null when the article has no fuel data. Columns by position, in the order of the ArtiGas
     * constructor.
     */
    public ArtiGas leer(String cCodigo, String cPrese) throws SQLException {
        ArtiGas registro = null;
        Cursor cursor = bd.rawQuery("SELECT * FROM ARTIGAS WHERE fcArtGCod = ? AND fiArtGPres = " + Integer.parseInt(cPrese.trim()) + "", new String[]{cCodigo});
        if (cursor.moveToFirst()) {
            registro = new ArtiGas(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getFloat(7),
                    cursor.getFloat(8),
                    cursor.getFloat(9),
                    cursor.getFloat(10),
                    cursor.getFloat(11),
                    cursor.getFloat(12),
                    cursor.getString(13));
        }
        cursor.close();
        return registro;
    }

}
