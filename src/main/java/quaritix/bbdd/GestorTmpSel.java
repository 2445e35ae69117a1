/*
 * Fills and reads the TmpSelAs working table, whose rows are keyed by an order number. Each row
 * holds an article, a presentation and a quantity. Graba inserts one row, lee fetches a row by its
 * order number, and Acerado clears the table, all on the database given to the constructor.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.TmpSelAs;

public class GestorTmpSel
{
    private SQLiteDatabase bd;
    //-------------------------------------------------------------------
    public GestorTmpSel(SQLiteDatabase bdescr)
    {
        this.bd = bdescr;
    }
    //-------------------------------------------------------------------
    public void Acerado() throws SQLException {
        try {
            // Deletes every row. Errors are printed and not thrown.
            bd.delete("TmpSelAs", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //-------------------------------------------------------------------
    public void Graba(int orden,String articulo,int presentacion,float cantidad) throws SQLException
    {
        String sql = "";
        sql =           "INSERT INTO TmpSelAs(";
        sql = sql + "fiSelOrd"                   + ", ";
        sql = sql + "fcSelArt"                   + ", ";
        sql = sql + "fiSelPres"                  + ", ";
        sql = sql + "fdSelCan"                   + ")";

        sql = sql+" VALUES ( ";


        sql = sql + String.format(Locale.getDefault(), "%d", orden) + ",";
        sql = sql + "?,";
        // The %03d format zero-pads the presentation, for example 7 becomes 007, which SQLite
        // still reads as the number 7.
        sql = sql + String.format(Locale.getDefault(), "%03d", presentacion) + ",";
        sql = sql + String.format(Locale.getDefault(), "%f", cantidad).replace(",",".") + ")";

        // El artículo va como parámetro para que una comilla no rompa la sentencia
        bd.execSQL(sql, new Object[]{ String.valueOf(articulo) });
    }
    //-------------------------------------------------------------------
    public TmpSelAs lee(int orden) throws SQLException
    {
        String sql = "";
        sql =           "SELECT * ";
        sql = sql + " FROM TmpSelAs  ";
        // If more than one row shares the order number, the first row returned is used. Null is
        // returned when there is none.
        sql = sql + " WHERE TmpSelAs.fiSelOrd = " + String.format(Locale.getDefault(), "%d", orden);

        Cursor cursor = bd.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            // The column positions 0 to 3 of SELECT * must follow the table's column order, which
            // is the same order Graba inserts them in.
            TmpSelAs fila = new TmpSelAs(cursor.getInt(0),cursor.getString(1),cursor.getInt(2),cursor.getFloat(3));
            cursor.close();
            return fila;
        }
        cursor.close();
        return null;
    }
    //-------------------------------------------------------------------
}
