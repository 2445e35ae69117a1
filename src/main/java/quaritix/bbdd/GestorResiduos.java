/*
 * Finds the GruposTR row for a group number and returns its first four columns as a Residuos, or
 * null when no row matches.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.Residuos;

public class GestorResiduos {

    private SQLiteDatabase bd;

    public GestorResiduos(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public Residuos leeGrupoTR(int Grupo) {
        // The group is written into the SQL as a quoted literal, for example '12'.
        String sql = "SELECT * FROM GruposTR WHERE GruposTR.fiGTRGrupo = '" + Grupo + "'";
        Cursor cur = this.bd.rawQuery(sql, null);
        Residuos tr;

        if (cur.moveToFirst()) {
            tr = new Residuos(cur.getInt(0), cur.getString(1), cur.getString(2), cur.getFloat(3));
            cur.close();
            return tr;
        }
        cur.close();
        return null;
    }
}
