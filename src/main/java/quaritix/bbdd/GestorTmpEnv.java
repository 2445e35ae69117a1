/*
 * Reads and updates the TmpEnvase work table, keyed by container code and presentation.
 * siguienteID gives the next index, lee returns one row as a TmpEnvase, and ActuEntradas adds a
 * quantity to the stored entry total, writing the sum through FloatToString.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.MdShared;
import quaritix.beans.TmpEnvase;

public class GestorTmpEnv {

    private SQLiteDatabase bd;

    public GestorTmpEnv(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public int siguienteID() throws SQLException {

        int cId = 0;
        Cursor mCursor = this.bd.rawQuery("SELECT MAX(fiEnv_Ind) FROM TmpEnvase", null);
        if (mCursor.moveToFirst()) {
            cId = mCursor.getInt(0);
            mCursor.close();
        }
        cId += 1;
        return cId;
    }

    public TmpEnvase lee(String EnvaseCod, int presi) {

        String sql = "SELECT * FROM TmpEnvase WHERE fcEnvCod = ? and fiEnvPres = " + presi;

        // The code is passed through MdShared.LPAD to 15 and compared with the stored value
        // without trimming.
        Cursor mCursor = this.bd.rawQuery(sql, new String[]{MdShared.LPAD(EnvaseCod, 15)});

        if (mCursor.moveToFirst()) {

            TmpEnvase env = new TmpEnvase(mCursor.getInt(0),   //  indice
                    mCursor.getString(1),   //   envase
                    mCursor.getInt(2),   //   presentacion
                    mCursor.getString(3),   // codart
                    mCursor.getString(4),   //descripart
                    mCursor.getString(5),   //dfini
                    mCursor.getString(6),
                    mCursor.getFloat(7),   //Entrada
                    mCursor.getFloat(8),   //Venta
                    mCursor.getFloat(9),   //OferAlbaEnt
                    mCursor.getFloat(10),   //OferAlbaVen
                    mCursor.getFloat(11),   //OferPedido
                    mCursor.getFloat(12),   //RegularCompra
                    mCursor.getFloat(13),   //RegularVenta
                    mCursor.getFloat(14),   //DevoluCompra
                    mCursor.getFloat(15)); //DevoluVenta
            mCursor.close();
            return env;
        } else {
            mCursor.close();
            return null;

        }

    }

    /**
     * For each row with code cEnvase and presentation nEPres, sets fdEnvEnt to that row's column 7
     * plus Entrada, e.g. 10.0 and 2.5 give 12.500000; cEnvase is bound as given, unlike in lee,
     * which pads it.
     */
    public void ActuEntradas(String cEnvase, int nEPres, float Entrada, int decim) throws SQLException {
        // %03d writes 5 as 005, unquoted, which SQLite reads as the number 5.
        String sql = "SELECT * FROM TmpEnvase WHERE TmpEnvase.fcEnvCod = ? AND TmpEnvase.fiEnvPres = " + String.format(Locale.getDefault(), "%03d", nEPres);
        Cursor mCursor = this.bd.rawQuery(sql, new String[]{cEnvase});

        try {
            if (mCursor.moveToFirst()) {
                do {
                    sql = "UPDATE TmpEnvase SET fdEnvEnt = "
                            + FloatToString(mCursor.getFloat(7) + Entrada, decim)
                            + " WHERE fcEnvCod = ? AND fiEnvPres = "
                            + String.format(Locale.getDefault(), "%03d", nEPres);
                    this.bd.execSQL(sql, new Object[]{cEnvase});
                } while (mCursor.moveToNext());

            }
            mCursor.close();
        } catch (Exception parramcursor) {
            mCursor.close();
            // Any failure is rethrown as SQLException with the cause kept, after the cursor is
            // closed.
            throw new SQLException(parramcursor.getMessage(), parramcursor);
        }

    }

    /**
     * Formats with %f in the default locale, six decimals, and turns a decimal comma into a dot so
     * the text is a valid SQL number, e.g. 12.5 gives 12.500000.
     */
    private String FloatToString(float valor, int decim) {
        return String.format(Locale.getDefault(), "%f", valor).replace(",", ".");
    }



}
