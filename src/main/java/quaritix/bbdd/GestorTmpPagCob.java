/*
 * Manages a working table, TmpPagCob, of payment lines grouped by an entry number in fiTPCApunte,
 * each with its own row index in fiTPCmp_Ind. siguienteID and sigApunteID give the next free row
 * index and entry number, and GrabaTmp inserts one line. GrabaPagares copies every row of one
 * entry from the Pagares table into TmpPagCob. SiHayApunte tests whether an entry is present, and
 * BorraApunte removes it. All methods share the single database given to the constructor.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class GestorTmpPagCob
{
    private SQLiteDatabase bd;
    //-------------------------------------------------------------------
    public GestorTmpPagCob(SQLiteDatabase bdescr) {
        this.bd = bdescr;
    }
    //-------------------------------------------------------------------
    public void Acerado() throws SQLException {
        try {
            // Empties the table. Errors are printed and not thrown.
            bd.delete("TmpPagCob", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //-------------------------------------------------------------------
    public int siguienteID() throws SQLException   {
        int maxfactura = 0;
        // Returns one more than the highest row index, which is 1 on an empty table because the
        // NULL maximum reads as 0.
        Cursor cursor = bd.rawQuery("SELECT MAX(fiTPCmp_Ind) FROM TmpPagCob", null);
        if (cursor.moveToFirst()) {
            maxfactura = cursor.getInt(0);
            cursor.close();
        }
        return maxfactura + 1;
    }
    //-------------------------------------------------------------------
    public void BorraApunte(int apunte) throws SQLException {
        try {
            // Removes every line of the given entry. As in Acerado, failures are only printed.
            bd.execSQL("DELETE FROM TmpPagCob WHERE TmpPagCob.fiTPCApunte = " + apunte);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //-------------------------------------------------------------------
    public int sigApunteID() throws SQLException   {
        int maxfactura = 0;
        // Computes the next entry number the same way siguienteID computes the next row index: a
        // maximum of 3 gives 4.
        Cursor cursor = bd.rawQuery("SELECT MAX(fiTPCApunte) FROM TmpPagCob", null);
        if (cursor.moveToFirst()) {
            maxfactura = cursor.getInt(0);
            cursor.close();
        }
        return maxfactura + 1;
    }
    //-------------------------------------------------------------------
    public boolean SiHayApunte(int apunte) throws SQLException {
        String sql = "";
        boolean existe = true;
        sql = "SELECT * ";
        sql = sql + " FROM TmpPagCob  ";
        sql = sql + " WHERE TmpPagCob.fiTPCApunte  = " + String.format(Locale.getDefault(), "%d", apunte);

        Cursor cursor = bd.rawQuery(sql, null);
        // Returns true if at least one line with this entry number exists.
        if (cursor.moveToFirst()) { existe = true; cursor.close(); } else { existe = false; cursor.close(); }
        return existe;
    }
    //-------------------------------------------------------------------
    public void GrabaTmp(int id, int apunte, String pagare, String fecha, float importe) throws SQLException {
        String sql = "";
        sql = "INSERT INTO TmpPagCob(";
        sql = sql + "fiTPCmp_Ind"   + ", ";
        sql = sql + "fiTPCApunte"   + ", ";
        sql = sql + "fcTPCPagare"   + ", ";
        sql = sql + "fcTPCFecha"    + ", ";
        sql = sql + "fdTPCImp" + ")";
        sql = sql + " VALUES ( ";
        sql = sql + String.format(Locale.getDefault(), "%d", id) + ","     ;
        sql = sql + String.format(Locale.getDefault(), "%d", apunte) + ",";
        sql = sql + "?,";
        sql = sql + "?,";
        // The amount is written with two decimals, for example 3.5 becomes 3.50. The comma-to-dot
        // replace keeps it a valid SQL number under comma-decimal locales.
        sql = sql + String.format(Locale.getDefault(), "%.2f", importe).replace(",",".") + ")";
        // Los textos van como parámetros para que una comilla no rompa la sentencia
        bd.execSQL(sql, new Object[]{ String.valueOf(pagare), String.valueOf(fecha) });
    }
    //-------------------------------------------------------------------
    public void GrabaPagares(int apunte) throws SQLException {
        String sql = "";
        int id;
        Cursor cursor1;

        int maxfactura = 0;
        // The first copied row gets the current maximum index plus one. With a maximum of 4 and
        // two pagarés, the new rows get 5 and 6.
        cursor1 = bd.rawQuery("SELECT MAX(fiTPCmp_Ind) FROM TmpPagCob", null);
        if (cursor1.moveToFirst()) {
            maxfactura = cursor1.getInt(0);
            cursor1.close();
        }

        id = maxfactura;

        sql = "SELECT * ";
        sql = sql + " FROM Pagares  ";
        sql = sql + " WHERE Pagares.fiPGApunte  = " + String.format(Locale.getDefault(), "%d", apunte);

        // Pagares columns are read by position: 2 is the pagaré text, 3 is the date and 4 is the
        // amount. A null text is stored as the word "null", because String.valueOf turns a null
        // into that word.
        cursor1 = bd.rawQuery(sql, null);
        if (cursor1.moveToFirst()) {
            do {
                id++;
                sql = "INSERT INTO TmpPagCob(";
                sql = sql + "fiTPCmp_Ind"   + ", ";
                sql = sql + "fiTPCApunte"   + ", ";
                sql = sql + "fcTPCPagare"   + ", ";
                sql = sql + "fcTPCFecha"    + ", ";
                sql = sql + "fdTPCImp" + ")";
                sql = sql + " VALUES ( ";
                sql = sql + String.format(Locale.getDefault(), "%d", id)      + ",";
                sql = sql + String.format(Locale.getDefault(), "%d", apunte)  + ",";
                sql = sql + "?,";
                sql = sql + "?,";
                sql = sql + String.format(Locale.getDefault(), "%.2f", cursor1.getFloat(4)).replace(",",".") + ")";
                bd.execSQL(sql, new Object[]{ String.valueOf(cursor1.getString(2)), String.valueOf(cursor1.getString(3)) });
            } while (cursor1.moveToNext());
        }
        cursor1.close();
    }
    //-------------------------------------------------------------------
}
