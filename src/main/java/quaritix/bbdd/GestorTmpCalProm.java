/*
 * Keeps one TmpCalProm row per promotion, key and business with an accumulated quantity and amount
 * and two last values. GrabaTmp inserts a row under an index taken from siguienteID, lee reads it
 * back, and ReGrabaTmp rewrites its totals, last values and fcTmppRecu.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.TmpCalProm;

public class GestorTmpCalProm {

    private SQLiteDatabase bd;

    public GestorTmpCalProm(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Returns MAX(fiTmp_Ind) plus one, so ids start at 1 on an empty table.
     */
    public int siguienteID() throws SQLException {

        int id = 0;
        Cursor mCursor = this.bd.rawQuery("SELECT MAX(fiTmp_Ind) FROM TmpCalProm", null);
        if (mCursor.moveToFirst()) {
            id = mCursor.getInt(0);
            mCursor.close();
        }
        id += 1;
        return id;
    }

    /**
     * Matches promotion, key and business exactly, with no trimming, so values must equal the
     * stored text; returns null when nothing matches.
     */
    public TmpCalProm lee(String cPromo, String cClave, String codNegy) throws SQLException {
        TmpCalProm TmpProm = null;
        String sql = "SELECT * FROM TmpCalProm WHERE TmpCalProm.fcTmppDos = ? AND TmpCalProm.fcTmppClave = ? AND TmpCalProm.fcTmppNeg = ?";
        Cursor mCursor = this.bd.rawQuery(sql, new String[]{cPromo, cClave, codNegy});

        if (mCursor.moveToFirst()) {
            TmpProm = new TmpCalProm(mCursor.getInt(0),   // ind
                    mCursor.getString(1),      // Codigo de la promocion
                    mCursor.getString(2),   // Clave
                    mCursor.getInt(3),   // ntipo
                    mCursor.getFloat(4),   // Cantidad
                    mCursor.getFloat(5),   // Importe
                    mCursor.getInt(6),   //último Llevas
                    mCursor.getFloat(7),   // último Pagas
                    mCursor.getString(8),   // cNegocio
                    mCursor.getString(9)); // cObli
            mCursor.close();
            return TmpProm;
        } else {
            mCursor.close();
            return null;
        }

    }

    /**
     * nAcumulado and ultiP are written with six decimals and ImporteTmp rounded to two, e.g. 7.129
     * gives 7.13; a decimal comma from the default locale becomes a dot so SQLite parses them.
     * ultiL is zero padded but unquoted, so it is stored as a number.
     */
    public void GrabaTmp(int nInd, String cPromo, String cClave, int nTipo, float nAcumulado, float ImporteTmp, int ultiL, float ultiP, String cNegocio, String cObli) throws SQLException {

        String sql = "INSERT INTO TmpCalProm(fiTmp_Ind, fcTmppDos, fcTmppClave, fiTmppTipo, fdTmppCan, fdTmppImp, fiTmppUltiL, fdTmppUltiP, fcTmppNeg, fcTmppRecu)"
                + " VALUES (" + String.format(Locale.getDefault(), "%d", nInd)
                + ",?"
                + ",?"
                + "," + String.format(Locale.getDefault(), "%d", nTipo)
                + "," + String.format(Locale.getDefault(), "%f", nAcumulado).replace(",", ".")
                + "," + String.format(Locale.getDefault(), "%.2f", ImporteTmp).replace(",", ".")
                + "," + String.format(Locale.getDefault(), "%03d", ultiL)
                + "," + String.format(Locale.getDefault(), "%f", ultiP).replace(",", ".")
                + ",?"
                + ",?"
                + ")";
        // cObli is bound last and lands in fcTmppRecu.
        this.bd.execSQL(sql, new Object[]{cPromo, cClave, cNegocio, cObli});

    }


    /**
     * Values come from String.valueOf, which uses a dot whatever the locale, e.g. 0.1 gives 0.1;
     * all rows with the same key, promotion and business get the new values.
     */
    public void ReGrabaTmp(String cPromo, String cClave, int nTipo, float nAcumulado, float ImporteTmp, int ultiL, float ultiP, String cNegocio, String cObli) throws SQLException {
        String sql = "UPDATE TmpCalProm SET fdTmppCan = " + String.valueOf(nAcumulado) +
                ", fdTmppImp = " + String.valueOf(ImporteTmp) +
                ", fiTmppUltiL = " + String.valueOf(ultiL) +
                ", fdTmppUltiP = " + String.valueOf(ultiP) +
                ", fcTmppRecu = ?" +
                " WHERE TmpCalProm.fcTmppClave  = ? AND TmpCalProm.fcTmppDos = ? AND TmpCalProm.fcTmppNeg = ?";
        this.bd.execSQL(sql, new Object[]{cObli, cClave, cPromo, cNegocio});
    }


}
