/*
 * Reads and updates rows of the SeriesPlus table through the SQLiteDatabase given to the
 * constructor, always matching on fcSePrie. LeeSerie returns the whole row as a SeriesPlus,
 * LeeNext returns the stored counter plus one, and ActuContadorA writes a new counter value into
 * fdSerPConta.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.SeriesPlus;

public class GestorSeriePlus {

    private SQLiteDatabase bd;

    public GestorSeriePlus(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public SeriesPlus LeeSerie(String cSerie) throws SQLException {

        SeriesPlus series;
        String sql = "SELECT * FROM SeriesPlus WHERE SeriesPlus.fcSePrie = ?" ;
        Cursor mCursor = this.bd.rawQuery(sql, new String[]{cSerie});
        if (mCursor.moveToFirst()) {
            series = new SeriesPlus(mCursor.getInt(0),
                    mCursor.getString(1),
                    mCursor.getFloat(2));
            mCursor.close();
            return series;
        } else {
            mCursor.close();
            return null;
        }
    }

    /**
     * Returns column 2 of the first matching row plus one, e.g. a stored 41.0 gives 42.0; with no
     * matching series it returns 0, not 1.
     */
    public float LeeNext(String cSerie) throws SQLException {

        float Num = 0;
        String sql = "SELECT * FROM SeriesPlus WHERE SeriesPlus.fcSePrie = ?" ;
        Cursor mCursor = this.bd.rawQuery(sql, new String[]{cSerie});
        if (mCursor.moveToFirst()) {
            Num = mCursor.getFloat(2) + 1;
            mCursor.close();
            return Num;
        } else {
            mCursor.close();
            return 0;
        }
    }

    public void ActuContadorA(String cSerie, float ContadorA) throws SQLException {
        // In some default locales %f gives a decimal comma, e.g. 42,000000, which is turned into
        // 42.000000 so SQLite reads a number.
        String sql = "UPDATE SeriesPlus SET fdSerPConta = " +  String.format(Locale.getDefault(), "%f",ContadorA).replace(",", ".") + " WHERE SeriesPlus.fcSePrie = ?" ;
        this.bd.execSQL(sql, new Object[]{cSerie});
    }


}
