/*
 * Answers questions about the TmpPagares working table. It gives the next free row index, whether
 * any row exists, whether a given pagaré code is present, and the running total of the amounts.
 * Rows are only read and deleted here; nothing is inserted. All queries go through the database
 * given to the constructor.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.MdShared;

public class GestorTmpPagares
{
    private SQLiteDatabase bd;
    //-------------------------------------------------------------------
    public GestorTmpPagares(SQLiteDatabase bdescr)
    {
        this.bd = bdescr;
    }
    //-------------------------------------------------------------------
    public void Acerado() throws SQLException {
        try {
            // Deletes all rows. Any exception is printed and swallowed.
            bd.delete("TmpPagares", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //-------------------------------------------------------------------
    public int siguienteID() throws SQLException
    {
        int maxfactura = 0;
        // Gives the next free row index. An empty table gives 1, because the NULL maximum reads as
        // 0.
        Cursor cursor = bd.rawQuery("SELECT MAX(fiTPTmp_Ind) FROM TmpPagares", null);
        if (cursor.moveToFirst()) {
            maxfactura = cursor.getInt(0);
            cursor.close();
        }
        maxfactura=maxfactura+1;
        return maxfactura;
    }
    //-------------------------------------------------------------------
    public boolean Hay() throws SQLException
    {
        boolean hayregistro = false;
        Cursor cursor = bd.rawQuery("SELECT fcTPPagare FROM TmpPagares", null);
        // Returns true as soon as the table has at least one row.
        if (cursor.moveToFirst()) { hayregistro = true; }
        cursor.close();
        return hayregistro;
    }
    //-------------------------------------------------------------------
    public boolean Existe(String codigo) throws SQLException
    {
        String sql = "";
        boolean existe = false;
        sql =           "SELECT * ";
        sql = sql + " FROM TmpPagares  ";
        sql = sql + " WHERE TmpPagares.fcTPPagare = ?";
        // The code is bound as a parameter and compared for exact equality. A null code would be
        // compared as the word "null".
        Cursor cursor = bd.rawQuery(sql, new String[]{ String.valueOf(codigo) });
        if (cursor.moveToFirst()) { existe = true; }
        cursor.close();
        return existe;
    }
    //-------------------------------------------------------------------
    public float Acumulado() throws SQLException
    {
        float total = 0;
        float importe = 0;
        Cursor cursor = bd.rawQuery("SELECT * FROM TmpPagares", null);
        if (cursor.moveToFirst()) {
            do {
                // The amount is read from column position 3 of SELECT *. Each amount, and the
                // running total after each addition, goes through MdShared.Redondea with 2. An
                // empty table returns 0.
                importe = cursor.getFloat(3);
                importe = MdShared.Redondea(importe,2);
                total = total + importe;
                total = MdShared.Redondea(total,2);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return total;
    }
    //-------------------------------------------------------------------
}
