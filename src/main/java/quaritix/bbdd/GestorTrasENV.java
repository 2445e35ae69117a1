/*
 * Deletes from TrasEnv every row whose fiTravNum equals the given number, using the database given
 * to the constructor.
 */
package quaritix.bbdd;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class GestorTrasENV {
    private final SQLiteDatabase bd;

    public GestorTrasENV(SQLiteDatabase instancia){
        this.bd=instancia;

    }

    /**
     * Borra las lineas de Traspasos por Recaraga
     * @param Albaran
     * @throws SQLException
     */
    public void BorraLineas(int Albaran) throws SQLException {
        // When no rows match, nothing is deleted and no error is raised.
        String sql = "DELETE FROM TrasEnv WHERE TrasEnv.fiTravNum = "+String.format(Locale.getDefault(), "%d",Albaran);
        bd.execSQL(sql);
    }

}
