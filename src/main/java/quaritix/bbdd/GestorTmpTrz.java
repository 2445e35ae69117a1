/*
 * Keeps a TmpTRZ working table with one running total per lot. ActuUsoLis either adds a quantity
 * and unit count to the row of an existing lot, or inserts a new row for a lot not yet seen.
 * Acerado clears the table. Both use the database passed to the constructor.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class GestorTmpTrz
{
    private SQLiteDatabase bd;
    //-------------------------------------------------------------------
    public GestorTmpTrz(SQLiteDatabase bdescr)
    {
        this.bd = bdescr;
    }
    //-------------------------------------------------------------------
    public void Acerado() throws SQLException {
        try {
            bd.delete("TmpTRZ", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //-------------------------------------------------------------------
    public void ActuUsoLis(String lote, float cantidad,float undad,
                           String feccad,String fecetq,String fecenv,
                           String fecfab,int veces) throws SQLException {
        String sql = "";
        Cursor cursor;
        float    canexi  = 0;
        int      unexi   = 0;
        // The cast to int drops the fraction, so 2.9 units become 2.
        int      undades = (int) undad; // Al llegar como float lo paso a int

         int     maxfactura = 0;
        boolean existe = false;

        sql = sql + "SELECT fdTmpTRZCan, fiTmpTRZUnd";
        sql = sql + " FROM TmpTRZ ";
        sql = sql + " WHERE TmpTRZ.fcTmpTRZLote = ?";

        cursor = bd.rawQuery(sql, new String[]{ String.valueOf(lote) });
        // If the lot is already present, the new totals are the first matching row's quantity and
        // units plus the new ones. For example, a row holding 3.0 and 2 with 1.5 and 1 added
        // becomes 4.5 and 3. The UPDATE writes these totals to every row that has this lot.
        if (cursor.moveToFirst()) {
            existe = true;
            sql = "UPDATE TmpTRZ";                  // Tabla
            canexi = cursor.getFloat(0);
            canexi = canexi + cantidad;
            sql = sql + " SET fdTmpTRZCan = " + String.format(Locale.getDefault(), "%f", canexi).replace(",",".")+ ","      ; // CAN
            unexi  = cursor.getInt(1); // Unidades Existentes
            unexi  = unexi + undades;
            // The %05d format pads the units, for example 12 becomes 00012. SQLite still reads
            // this as the number 12.
            sql = sql + " fiTmpTRZUnd = " + String.format(Locale.getDefault(), "%05d", unexi);
            sql = sql + " WHERE TmpTRZ.fcTmpTRZLote = ?";
            bd.execSQL(sql, new Object[]{ String.valueOf(lote) });
        }
        cursor.close();
        if (!existe)
        {
            // Obtengo el máximo indice
            cursor = bd.rawQuery("SELECT MAX(fiTmpTRZ_Ind) FROM TmpTRZ", null);
            // The new row gets the highest existing index plus one, which is 1 on an empty table.
            if (cursor.moveToFirst()) { maxfactura = cursor.getInt(0); cursor.close(); }

            maxfactura = maxfactura + 1;

            sql =           "INSERT INTO TmpTRZ(";
            sql = sql + "fiTmpTRZ_ind"   + ", "; // Índice
            sql = sql + "fiTmpTRZLin"    + ", "; //  Línea
            sql = sql + "fiTmpTRZSub"    + ", "; // Subíndice
            sql = sql + "fiTmpTRZOrden"  + ", "; // Orden
            sql = sql + "fcTmpTRZCod"    + ", "; // Código de Articulo
            sql = sql + "fcTmpTRZFea"    + ", ";
            sql = sql + "fcTmpTRZLote"   + ", "; // Número de Lote
            sql = sql + "fcTmpTRZFecCad" + ", "; //Caducidad
            sql = sql + "fcTmpTRZFecCon" + ", "; // Consumo Preferente
            sql = sql + "fcTmpTRZFecEnv" + ", "; // Envasado
            sql = sql + "fcTmpTRZFecFab" + ", "; // Fabricación
            sql = sql + "fcTmpTRZOtros"  + ", "; // Otros datos
            sql = sql + "fcTmpTRZInt"    + ", "; // Interno
            sql = sql + "fdTmpTRZCan"    + ", "; // Cantidad
            sql = sql + "fiTmpTRZUnd"    + ", "; // Unidades
            sql = sql + "fiTmpTRZSin )"        ; // Sinónimo
            sql = sql + " VALUES ( ";
            sql = sql + String.format(Locale.getDefault(), "%d", maxfactura)               + ","; // Índice
            sql = sql + String.format(Locale.getDefault(), "%d", 1)                  + ","; // Línea
            sql = sql + String.format(Locale.getDefault(), "%d", 0)                  + ","; // Subíndice
            sql = sql + String.format(Locale.getDefault(), "%d", 0)                  + ","; // Orden
            sql = sql + "'"   + "',";
            sql = sql + "'"   + "',";
            sql = sql + "?,";
            sql = sql + "?,";
            sql = sql + "?,";
            sql = sql + "?,";
            sql = sql + "?,";
            sql = sql + "'"   + "',";
            sql = sql + "'"   + "0"+"',";
            sql = sql + String.format(Locale.getDefault(), "%f", cantidad).replace(",",".") + ","; // Cantidad
            sql = sql + String.format(Locale.getDefault(), "%05d", undades)                + ","; // Unidades
            sql = sql + String.format(Locale.getDefault(), "%d", 0)                        +  ")";
            // Los textos van como parámetros para que una comilla no rompa la sentencia
            bd.execSQL(sql, new Object[]{ String.valueOf(lote), String.valueOf(feccad), String.valueOf(fecetq),
                    String.valueOf(fecenv), String.valueOf(fecfab) });
        }
    }
    //-------------------------------------------------------------------
}
