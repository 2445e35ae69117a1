/*
 * Keeps a working table, TmpONE, of article rows, each keyed by an integer index in fiONE_ind. The
 * caller picks the next key with siguienteID and passes it to Graba, which inserts a whole row.
 * The Regraba methods then change one or two columns of the row with that key. leeInd reads a row
 * back by its key, and leeTmpONE sums the quantities of the rows with a given article,
 * presentation and lot. Every method works through the one SQLiteDatabase handed to the
 * constructor, and the cursors each method opens are closed within that method.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.MdShared;
import quaritix.beans.TmpONE;

public class GestorTmpONE
{

    /**
     * The open database that every statement in this class runs on. It is set once and never
     * replaced.
     */
    private SQLiteDatabase bd;
    //-------------------------------------------------------------------
    public GestorTmpONE(SQLiteDatabase bdescr)
    {
        this.bd = bdescr;
    }
    //-------------------------------------------------------------------
    public void Acerado() throws SQLException
    {
        try {
            // Deletes every row of TmpONE. Any failure is printed and not thrown, so the caller
            // cannot tell whether the table was emptied.
            bd.delete("TmpONE", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //-------------------------------------------------------------------
    public int siguienteID() throws SQLException
    {
        int maxfactura = 0;
        // MAX always returns exactly one row, so moveToFirst succeeds. On an empty table the value
        // is NULL, which getInt reads as 0, so the first key is 1. With rows up to index 7, the
        // result is 8.
        Cursor cursor = bd.rawQuery("SELECT MAX(fiONE_Ind) FROM TmpONE", null);
        if (cursor.moveToFirst()) {
            maxfactura = cursor.getInt(0);
            cursor.close();
        }
        maxfactura=maxfactura+1;
        return maxfactura;
    }
    //-------------------------------------------------------------------
    public int UltimoID() throws SQLException
    {
        int maxfactura = 0;
        // This is the highest index in the table. It is 0
        // when the table is empty.
        Cursor cursor = bd.rawQuery("SELECT MAX(fiONE_ind) FROM TmpONE", null);
        if (cursor.moveToFirst()) {
            maxfactura = cursor.getInt(0);
        }
        cursor.close();
        return maxfactura;
    }
    //-------------------------------------------------------------------
    public boolean Vacio() throws SQLException
    {
        boolean hay = true;
        // Only checks whether any row exists. It returns true when the table is empty and false
        // when at least one row exists.
        Cursor cursor = bd.rawQuery("SELECT fiONE_ind FROM TmpONE", null);
        if (cursor.moveToFirst()) {  hay = false; }
        cursor.close();
        return hay;
    }
    //-------------------------------------------------------------------
    public TmpONE leeInd(int codindice) throws SQLException
    {
        String sql = "";
        sql =           "SELECT * ";
        sql = sql + " FROM TmpONE  ";
        // The key is written straight into the SQL text. If several rows share the key, only the
        // first row the cursor returns is used, and null is returned when none match.
        sql = sql + " WHERE TmpONE.fiONE_ind  = " + String.format(Locale.getDefault(), "%d", codindice);

        Cursor cursor = bd.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            // SELECT * returns the columns in the table's own order, so positions 0 to 14 must
            // match the order the TmpONE constructor expects. This is the same order that Graba
            // inserts the columns in.
            TmpONE fila = new TmpONE(   cursor.getInt(0)   ,
                    cursor.getString(1) ,
                    cursor.getInt(2)    ,
                    cursor.getString(3) ,
                    cursor.getString(4) ,
                    cursor.getString(5) ,
                    cursor.getString(6) ,
                    cursor.getString(7) ,
                    cursor.getString(8) ,
                    cursor.getString(9) ,
                    cursor.getString(10),
                    cursor.getFloat(11) ,
                    cursor.getInt(12)   ,
                    cursor.getInt(13)   ,
                    cursor.getString(14)
            );

            cursor.close();
            return fila;
        }
        cursor.close();
        return null;
    }
    //-------------------------------------------------------------------
    public void Graba(int codind,String codart,int codpres,String fecfab,String lote,
                      String feccad,String feccon,String fecenv,String codfab,String otros,
                      String interna, float cantidad,int unidades,int sinonimo,String agrupacion )throws SQLException
    {
        // Integers and the quantity are written into the SQL text. The ten texts are bound in the
        // order of the ? marks, so codfab fills fcONEFea and fecfab fills fcONEFecFab, as in RegrabaFFAB.
        // String.valueOf turns a null text into the word "null", not SQL NULL.
        String sql = "";
        sql =           "INSERT INTO TmpONE(";
        sql = sql + "fiONE_ind"   + ", ";
        sql = sql + "fcONECod"    + ", ";
        sql = sql + "fiONEPress"  + ", ";
        sql = sql + "fcONEFea"    + ", ";
        sql = sql + "fcONELote"   + ", ";
        sql = sql + "fcONEFecCad" + ", ";
        sql = sql + "fcONEFecCon" + ", ";
        sql = sql + "fcONEFecEnv" + ", ";
        sql = sql + "fcONEFecFab" + ", ";
        sql = sql + "fcONEOtros"  + ", ";
        sql = sql + "fcONEInt"    + ", ";
        sql = sql + "fdONECan"    + ", ";
        sql = sql + "fiONEUnd"    + ", ";
        sql = sql + "fiONESin"    + ", ";
        sql = sql + "fcONEAgru"   + ")";
        sql = sql+" VALUES ( ";
        sql = sql + String.format(Locale.getDefault(), "%d", codind)    + ",";
        sql = sql + "?,";
        // The %03d format pads the presentation with zeros, for example 5 becomes 005. SQLite
        // reads 005 as the number 5, so the stored value matches the unpadded codpres that
        // RegrabaART writes.
        sql = sql + String.format(Locale.getDefault(), "%03d", codpres) + ",";
        sql = sql + "?,";
        sql = sql + "?,";
        sql = sql + "?,";
        sql = sql + "?,";
        sql = sql + "?,";
        sql = sql + "?,";
        sql = sql + "?,";
        sql = sql + "?,";
        // Under a locale whose decimal mark is a comma, 2.5 formats as "2,500000". The replace
        // turns it into the SQL number 2.500000, so the statement parses.
        sql = sql + String.format(Locale.getDefault(), "%f", cantidad).replace(",",".") + ",";
        sql = sql + String.format(Locale.getDefault(), "%d", unidades)  + ",";
        sql = sql + String.format(Locale.getDefault(), "%d", sinonimo)  + ",";
        sql = sql + "?" + ")";
        // Los textos van como parámetros para que una comilla no rompa la sentencia
        bd.execSQL(sql, new Object[]{ String.valueOf(codart), String.valueOf(codfab), String.valueOf(lote),
                String.valueOf(feccad), String.valueOf(feccon), String.valueOf(fecenv), String.valueOf(fecfab),
                String.valueOf(otros), String.valueOf(interna), String.valueOf(agrupacion) });
    }
    //-------------------------------------------------------------------
    public void RegrabaART(int codind,String codart,int codpres)throws SQLException
    {
        String sql = "";
        sql = sql + "UPDATE TmpONE";                  // Tabla
        sql = sql + " SET  fcONECod = ?," ; // Cod. Producto
        // The presentation is joined as a plain number here, while the article code is bound to
        // the single ? mark. Every row whose fiONE_ind equals codind is updated.
        sql = sql + "  fiONEPress = "   + codpres         ; // Presentación
        sql = sql + " WHERE fiONE_ind = " + codind ;
        bd.execSQL(sql, new Object[]{ String.valueOf(codart) });
    }
    //-------------------------------------------------------------------
    public void RegrabaCAN(int codind,float cantidad)throws SQLException
    {
        String sql = "";
        sql = sql + "UPDATE TmpONE";                  // Tabla
        // The quantity is replaced, not added to, using the same comma-to-dot conversion as in
        // Graba.
        sql = sql + " SET  fdONECan = " + String.format(Locale.getDefault(), "%f", cantidad).replace(",", "."); // cantidad
        sql = sql + " WHERE fiONE_ind = " + codind ;
        bd.execSQL(sql);
    }
    //-------------------------------------------------------------------
    public void RegrabaAGRU(int codind,String agru)throws SQLException
    {
        String sql = "";
        sql = sql + "UPDATE TmpONE";                  // Tabla
        sql = sql + " SET  fcONEAgru = ?"; // agrupación
        sql = sql + " WHERE fiONE_ind = " + codind ;
        bd.execSQL(sql, new Object[]{ String.valueOf(agru) });
    }
    //-------------------------------------------------------------------
    public void RegrabaUND(int codind,int unidades)throws SQLException
    {
        String sql = "";
        sql = sql + "UPDATE TmpONE";                  // Tabla
        // Sets the unit count to the new value. It is not added to the old count.
        sql = sql + " SET  fiONEUnd = " + String.format(Locale.getDefault(), "%d", unidades) ; // unidades
        sql = sql + " WHERE fiONE_ind = " + codind ;
        bd.execSQL(sql);
    }
    //-------------------------------------------------------------------
    public void RegrabaLOTE(int codind,String lote)throws SQLException
    {
        String sql = "";
        sql = sql + "UPDATE TmpONE";                  // Tabla
        sql = sql + " SET  fcONELote = ?"; // lote
        sql = sql + " WHERE fiONE_ind = " + codind ;
        bd.execSQL(sql, new Object[]{ String.valueOf(lote) });
    }
    //-------------------------------------------------------------------
    public void RegrabaFCAD(int codind,String feccad)throws SQLException
    {
        String sql = "";
        sql = sql + "UPDATE TmpONE";                  // Tabla
        sql = sql + " SET  fcONEFecCad = ?"; // caducidad
        sql = sql + " WHERE fiONE_ind = " + codind ;
        bd.execSQL(sql, new Object[]{ String.valueOf(feccad) });
    }
    //-------------------------------------------------------------------
    public void RegrabaFCON(int codind,String feccon)throws SQLException
    {
        String sql = "";
        sql = sql + "UPDATE TmpONE";                  // Tabla
        sql = sql + " SET  fcONEFecCon = ?"; // consumo
        sql = sql + " WHERE fiONE_ind = " + codind ;
        bd.execSQL(sql, new Object[]{ String.valueOf(feccon) });
    }
    //-------------------------------------------------------------------
    public void RegrabaFENV(int codind,String fecenv)throws SQLException
    {
        String sql = "";
        sql = sql + "UPDATE TmpONE";                  // Tabla
        sql = sql + " SET  fcONEFecEnv = ?"; // envasado
        sql = sql + " WHERE fiONE_ind = " + codind ;
        bd.execSQL(sql, new Object[]{ String.valueOf(fecenv) });
    }
    //-------------------------------------------------------------------
    public void RegrabaFFAB(int codind,String fecfab)throws SQLException
    {
        String sql = "";
        sql = sql + "UPDATE TmpONE";                  // Tabla
        sql = sql + " SET  fcONEFecFab = ?"; // fabricación
        sql = sql + " WHERE fiONE_ind = " + codind ;
        bd.execSQL(sql, new Object[]{ String.valueOf(fecfab) });
    }
    //-------------------------------------------------------------------
    public void GrabaART(String codart,int codpres)throws SQLException
    {
        String sql = "";
        sql = sql + "UPDATE TmpONE";                  // Tabla
        // This statement has no WHERE clause, so it sets fcONECodDes and fiONEPress on every row
        // of TmpONE. It writes to fcONECodDes, which Graba never fills.
        sql = sql + " SET fcONECodDes = ?,"; // Cod. Producto
        sql = sql + " fiONEPress = " + String.format(Locale.getDefault(), "%03d", codpres)   ; // Presentación
        bd.execSQL(sql, new Object[]{ String.valueOf(codart) });
    }
    //-------------------------------------------------------------------
    public TmpONE leeTmpONE(String artic,int pres,String lote) throws SQLException
    {
        String sql = "";
        //     0           1       2       3       4           5       6       7       8           9           10  11      12      13       14
        sql =           "SELECT fiONE_ind  , fcONECod, fiONEPress, fcONEFea , fcONELote , fcONEFecCad ,fcONEFecCon , fcONEFecEnv , fcONEFecFab , fcONEOtros , fcONEInt, SUM(fdONECan) , fiONEUnd ,fiONESin , fcONEAgru  ";
        sql = sql + " FROM TMPONE ";
        // Because SUM is used with no GROUP BY, the query always yields one row. fdONECan is the
        // total over all matching rows, and the other columns come from one of those rows.
        sql = sql + " WHERE fcONECod= ? AND fiONEPress = "+pres+" AND fcONELote = ?";

        // The article code goes through MdShared.LPAD with width 15 before it is compared. The lot
        // is trimmed, so lote must not be null.
        Cursor cursor = bd.rawQuery(sql, new String[]{ String.valueOf(MdShared.LPAD(artic,15)), lote.trim() });
        // When no row matches, the single aggregate row has NULL in fiONE_ind. That case returns
        // null instead of building an empty TmpONE.
        if (cursor.moveToFirst() && !cursor.isNull(0))
        {
            TmpONE fila = new TmpONE(   cursor.getInt(0)   ,
                    cursor.getString(1) ,
                    cursor.getInt(2)    ,
                    cursor.getString(3) ,
                    cursor.getString(4) ,
                    cursor.getString(5) ,
                    cursor.getString(6) ,
                    cursor.getString(7) ,
                    cursor.getString(8) ,
                    cursor.getString(9) ,
                    cursor.getString(10),
                    cursor.getFloat(11) ,
                    cursor.getInt(12)   ,
                    cursor.getInt(13)   ,
                    cursor.getString(14)
            );

            cursor.close();
            return fila;
        }
        cursor.close();
        return null;
    }
    //-------------------------------------------------------------------
}
