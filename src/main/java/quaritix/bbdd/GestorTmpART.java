/*
 * Keeps the TmpArt work table: Acerado empties it, GrabaART adds one row per type, line, article
 * and presentation, and Existe tells whether a matching row is already there, so a row can be
 * checked before it is inserted.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.MdShared;

public class GestorTmpART {

    private SQLiteDatabase bd;

    public GestorTmpART(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Errors from the delete are printed and not passed on.
     */
    public void Acerado() throws SQLException {
        try {
            String sql = "DELETE FROM TmpArt";
            this.bd.execSQL(sql);
        } catch (Exception eParam) {
            eParam.printStackTrace();
        }
    }

    /**
     * Returns true when at least one row matches; the article is passed through MdShared.LPAD to
     * 15 and then trimmed to meet the trimmed stored code, while cTipo is bound as given.
     */
    public Boolean Existe(String cTipo, int nLin, String cArticulo, int nPres)  throws SQLException {

        boolean Existe = false;
        String sql = "SELECT * FROM TmpArt WHERE trim(fcTmpATip) = ? AND fiTmpALin = " + nLin + " AND trim(fcTmpAArt) = ? AND fiTmpAPres = " + nPres ;
        Cursor mCursor = this.bd.rawQuery(sql, new String[]{cTipo, MdShared.LPAD(cArticulo,15).trim()});

        if (mCursor.moveToFirst()) {
            do {
                Existe = true;
            } while (mCursor.moveToNext());
        }

        mCursor.close();
        return Existe;

    }

    public void GrabaART(int nInd, String cTipo, int nLin, String cArticulo, int nPres, int nSul ) throws SQLException {

        // The %03d numbers stand unquoted in the SQL, so 7 is written as 007 and SQLite stores the
        // number 7; cArticulo is stored as given.
        String sql = "INSERT INTO TmpArt(fiTmpA_Ind, fcTmpATip, fiTmpALin, fcTmpAArt, fiTmpAPres, fiTmpASul)"
                + " VALUES (" + String.format(Locale.getDefault(), "%d", nInd)
                + ",?"
                + "," + String.format(Locale.getDefault(), "%03d", nLin)
                + ",?"
                + "," + String.format(Locale.getDefault(), "%03d", nPres)
                + "," + String.format(Locale.getDefault(), "%03d", nSul)
                + ")";

        this.bd.execSQL(sql, new Object[]{cTipo, cArticulo});

    }

}
