package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.CliSerie;
import quaritix.beans.Regimen;

/**
 * Reads what FrmVentas needs to open a document for a client: the client's own document series
 * (CLISERIE) and its fiscal regime (REGIMEN).
 */
public class GestorCliSerie {

    private final SQLiteDatabase bd;

    public GestorCliSerie(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * The series of the client code/DE, or null when the client has none of its own. Columns by
     * position, in the order of the CliSerie constructor.
     */
    public CliSerie leeSerie(String cCodigo, String cDE) throws SQLException {
        CliSerie registro = null;
        Cursor cursor = bd.rawQuery("SELECT * FROM CliSerie WHERE fcCSeCliente = ? AND fiCSeDE = ?",
                new String[]{cCodigo, String.valueOf(Integer.parseInt(cDE.trim()))});
        if (cursor.moveToFirst()) {
            registro = new CliSerie(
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
                    cursor.getString(10));
        }
        cursor.close();
        return registro;
    }

    /**
     * The fiscal regime of the code, or null. Columns by position, in the order of the Regimen
     * constructor (fcRegReca, the equivalence-surcharge flag, is column 6 as FrmNuevoCli reads it).
     */
    public Regimen leeRegimen(int iCodigo) throws SQLException {
        Regimen registro = null;
        Cursor cursor = bd.rawQuery("SELECT * FROM REGIMEN WHERE fiRegCod = ?", new String[]{String.valueOf(iCodigo)});
        if (cursor.moveToFirst()) {
            registro = new Regimen(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getString(3),
                    cursor.getFloat(4),
                    cursor.getString(5),
                    cursor.getString(6));
        }
        cursor.close();
        return registro;
    }

}
