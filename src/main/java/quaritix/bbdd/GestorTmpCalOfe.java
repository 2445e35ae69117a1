/*
 * Holds one TmpCalOfe row per business, offer and key with an accumulated quantity and amount and
 * two last values. siguienteID gives the next free index for GrabaTmp, which inserts a row; lee
 * fetches the row for a business, offer and key, and ReGrabaTmp overwrites the totals, last values
 * and fcTmpRecu of the matching rows.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.TmpCalOfe;

public class GestorTmpCalOfe {

    private SQLiteDatabase bd;

    public GestorTmpCalOfe(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Next index is MAX(fiTmp_Ind) plus one, so 1 for an empty table.
     */
    public int siguienteID() throws SQLException {

        int id = 0;
        Cursor mCursor = this.bd.rawQuery("SELECT MAX(fiTmp_Ind) FROM TmpCalOfe", null);
        if (mCursor.moveToFirst()) {
            id = mCursor.getInt(0);
            mCursor.close();
        }
        id += 1;
        return id;
    }


    /**
     * Takes business, offer and key in that order, unlike GrabaTmp and ReGrabaTmp, which take the
     * offer first; null means no row matches.
     */
    public TmpCalOfe lee(String codNegy, String cOfert, String cClave) throws SQLException {
        TmpCalOfe TmpOfer = null;
        String sql = "SELECT * FROM TmpCalOfe WHERE TmpCalOfe.fcTmpNeg = ? AND TmpCalOfe.fcTmpDos = ? AND TmpCalOfe.fcTmpClave = ?" ;
        Cursor mCursor = this.bd.rawQuery(sql, new String[]{codNegy, cOfert, cClave});
        if (mCursor.moveToFirst()) {
        TmpOfer = new TmpCalOfe(mCursor.getInt(0),   // ind
                mCursor.getString(1),      // cOfer
                mCursor.getString(2),   // cClave
                mCursor.getInt(3),   // ntipo
                mCursor.getFloat(4),   // Cantidad
                mCursor.getFloat(5),   // Importe
                mCursor.getInt(6),   //último Llevas
                mCursor.getFloat(7),   // último Pagas
                mCursor.getString(8),   // cNegocio
                mCursor.getString(9)); // cObli
            mCursor.close();
            return TmpOfer;
        } else {
            mCursor.close();
            return null;
        }

    }

    /**
     * The quantity and last value are written with six decimals, the amount rounded to two, e.g.
     * 3.456 becomes 3.46, and ultiL zero padded; any decimal comma from the default locale becomes
     * a dot. cObli is stored in fcTmpRecu.
     */
    public void GrabaTmp(int nInd, String cOfer, String cClave, int nTipo, float nAcumulado, float ImporteTmp, int ultiL, float ultiP, String cNegocio, String cObli) throws SQLException {

        String sql = "INSERT INTO TmpCalOfe(fiTmp_Ind, fcTmpDos, fcTmpClave, fiTmpTipo, fdTmpCan, fdTmpImp, fiTmpUltiL, fdTmpUltiP, fcTmpNeg, fcTmpRecu)"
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
        this.bd.execSQL(sql, new Object[]{cOfer, cClave, cNegocio, cObli});

    }


    /**
     * Uses String.valueOf, which always writes a dot, e.g. 2.5 stays 2.5, so the amount is not
     * rounded to two decimals as in GrabaTmp; every row with the same key, offer and business is
     * updated.
     */
    public void ReGrabaTmp(String cOfer, String cClave, int nTipo, float nAcumulado, float ImporteTmp, int ultiL, float ultiP, String cNegocio, String cObli) throws SQLException {
        String sql = "UPDATE TmpCalOfe SET fdTmpCan = " + String.valueOf(nAcumulado) +
                ", fdTmpImp = " + String.valueOf(ImporteTmp) +
                ", fiTmpUltiL = " + String.valueOf(ultiL) +
                ", fdTmpUltiP = " + String.valueOf(ultiP) +
                ", fcTmpRecu = ?" +
                " WHERE TmpCalOfe.fcTmpClave  = ? AND TmpCalOfe.fcTmpDos = ? AND TmpCalOfe.fcTmpNeg = ?"  ;
        // Bound values follow the placeholder order: fcTmpRecu first, then key, offer and
        // business.
        this.bd.execSQL(sql, new Object[]{cObli, cClave, cOfer, cNegocio});
    }

}
