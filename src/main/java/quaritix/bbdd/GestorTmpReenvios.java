/*
 * Appends one resend line to TMPREENVIO, made of an order code, three amounts and a payment type.
 * The texts are bound as parameters, and the amounts are written into the SQL with two decimals.
 */
package quaritix.bbdd;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class GestorTmpReenvios
{
    private SQLiteDatabase bd;
    //-------------------------------------------------------------------
    public GestorTmpReenvios(SQLiteDatabase bdescr)
    {
        this.bd = bdescr;
    }
    //-------------------------------------------------------------------
    public void GrabaLinea(String pedido,float total,float cobrado,float efectivo,String cobrcon) throws SQLException
    {
        String sql = "";
        sql =           "INSERT INTO TMPREENVIO(";
        sql = sql + "fcPedido"                   + ", ";
        sql = sql + "fdTotal"                    + ", ";
        sql = sql + "fdCobrado"                  + ", ";
        sql = sql + "fdEfectivo"                 + ",";
        sql = sql + "fcTipo"                     + ")";
        sql = sql+" VALUES ( ";
        sql = sql + "?,";
        // Each amount is formatted with %.2f and has any comma turned into a dot, so 12.5 becomes
        // 12.50 whatever the decimal mark of the default locale.
        sql = sql + String.format(Locale.getDefault(), "%.2f", total).replace(",",".") + ",";
        sql = sql + String.format(Locale.getDefault(), "%.2f", cobrado).replace(",",".")+ ",";
        sql = sql + String.format(Locale.getDefault(), "%.2f", efectivo).replace(",",".")+ ",";
        sql = sql + "?" ;
        sql = sql + ")";
        // Los textos van como parámetros para que una comilla no rompa la sentencia
        bd.execSQL(sql, new Object[]{ String.valueOf(pedido), String.valueOf(cobrcon) });
    }
    //-------------------------------------------------------------------
}
