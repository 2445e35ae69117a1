/*
 * Works on the EnvaseLin table through a SQLiteDatabase given by the caller: siguienteID proposes
 * the next fiLev_Ind value as one more than the current maximum, and BorraLineas deletes every row
 * of one order picked out by six key fields.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class GestorPedENV {

    //La BBDD
    private final SQLiteDatabase bd;

    //Constructor
    public GestorPedENV(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Devuelve el valor del siguiente ID.
     * @return Número del siguiente ID
     * @throws SQLException si se produce un error al acceder a la base de datos
     */
    public int siguienteID() throws SQLException {
        int l = 0;

        String sql = "SELECT MAX(fiLev_Ind) FROM EnvaseLin";
        Cursor cur = bd.rawQuery(sql, null);
        if (cur.moveToFirst()) {
            l = cur.getInt(0);
            cur.close();
        }
        // With a current maximum of 41 this returns 42; the number is only read, not reserved, so
        // two calls before an insert return the same value.
        l++;
        return l;
    }

    public void BorraLineas(String nPedido,int Ejercicio,String Serie, int Centro, int Terminal, float NumDoc) throws SQLException{

            // Order number and series are bound as parameters; the numeric key parts are written
            // into the text, with a decimal comma in NumDoc turned into a dot.
            String sql = "DELETE FROM EnvaseLin " +
                " WHERE " +
                "EnvaseLin.fcLevPedido = ? " +
                "AND EnvaseLin.fiLevEje = " + String.format(Locale.getDefault(),"%04d",Ejercicio) + " " +
                "AND EnvaseLin.fcLevSerie = ? " +
                "AND EnvaseLin.fiLevCentro = " + String.format(Locale.getDefault(),"%d",Centro) + " " +
                "AND EnvaseLin.fiLevTermi = " + String.format(Locale.getDefault(),"%02d",Terminal) + " " +
                "AND EnvaseLin.fdLevNumero = " + String.format(Locale.getDefault(),"%f", NumDoc).replace(",",".");
            bd.execSQL(sql, new Object[]{String.valueOf(nPedido), String.valueOf(Serie)});
           
    }

}
