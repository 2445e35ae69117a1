/*
 * Looks up one SUBFAMILIAS row by subfamily and family code and returns it as a Subfamilia built
 * from its first three columns, or null when no row matches.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.Subfamilia;

public class GestorSubFam {

    private SQLiteDatabase bd;

    public GestorSubFam(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public Subfamilia leeSubf(int subf,  int fam) {

        // Both codes are ints, so they are written straight into the SQL text.
        String sql = "SELECT * FROM SUBFAMILIAS where fiSSubfCod= " + subf + " and fiSFamCod=" + fam;
        Cursor mCursor = this.bd.rawQuery(sql, null);
        if (mCursor.moveToFirst()) {
            Subfamilia subfilia = new Subfamilia(mCursor.getInt(0),
                    mCursor.getInt(1),
                    mCursor.getString(2));
            mCursor.close();
            return subfilia;
        } else {
            mCursor.close();
            return null;
        }
    }

}
