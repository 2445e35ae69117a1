/*
 * Fills the same TmpImp table as GestorTmpImp, but with a wider row: thirteen text columns plus
 * the grouping fields fiAgru, fiDecican and fcAgru, all written in one INSERT. Keys come from
 * MAX(fiImp_Ind) plus one, so Acera must run first for numbering to restart at 1. GrabaLote adds a
 * blank row for a type only when none exists, and CuentaLotes counts every row. The insert names
 * the extra columns, so they must already exist in the table.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class GestorTmpImpInv {

    //	Objeto que nos permitirá manejar la base de datos.
    private SQLiteDatabase bd;

    public GestorTmpImpInv(SQLiteDatabase db) {
        this.bd = db;
    }

    /**
     * Empties TmpImp; errors are only printed, never passed to the caller.
     */
    public void Acera() throws SQLException {
        try {
            bd.delete("TmpImp", null, null);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public void GrabaTmp( String tip, int fila , String cod , String tx, String t1, String t2, String t3, String t4, String t5, String t6, String t7, String t8, String t9, String t10, String t11, String t12, String t13, float importe, int agru, int decican, String codAgru) throws SQLException {
        // An empty table makes MAX NULL, read as 0, so the first row gets key 1.
        Cursor cur = bd.rawQuery("SELECT MAX(fiImp_Ind) FROM TmpImp", null);
        int prox= 0;
        if (cur.moveToFirst()){
            prox=cur.getInt(0);
            cur.close();
        }
        prox++;

        // importe is written with six decimals and any comma turned into a dot; agru and decican
        // are inlined as plain integers, so agru 2 and decican 3 add ",2,3," before the fcAgru
        // placeholder.
        String SQLCaba= "INSERT INTO TmpImp(fiImp_Ind, "+
                "fcImpTip, "+
                "fiImpLin, "+
                "fcImpCond, "+
                "fcImpTx, "+
                "fcImpT1, "+
                "fcImpT2, "+
                "fcImpT3, "+
                "fcImpT4, "+
                "fcImpT5, "+
                "fcImpT6, "+
                "fcImpT7, "+
                "fcImpT8, "+
                "fcImpT9, "+
                "fcImpT10, "+
                "fcImpT11, "+
                "fcImpT12, "+
                "fcImpT13, "+
                "fdImpo, "+
                "fiAgru, "+
                "fiDecican, "+
                "fcAgru) VALUES ("+
                String.format(Locale.getDefault(),"%d", prox)  +",?,"+ String.format(Locale.getDefault(),"%03d",fila) +",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"+ String.format(Locale.getDefault(),"%f",importe).replace(",",".") +
                ","+ String.valueOf(agru)+ ","+ String.valueOf(decican) +",?)";

        // Seventeen bound values follow placeholder order: tip, cod, tx, t1 to t13, and codAgru
        // last for fcAgru.
        bd.execSQL( SQLCaba, new Object[]{tip, cod, tx, t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, codAgru} );

    }
    public void GrabaLote(String tip) throws SQLException {
        // Only the first matching row is read; prox left at 0 means the type has no row yet.
        Cursor cur = bd.rawQuery("SELECT fiImp_Ind FROM TmpImp WHERE fcImpTip = ?", new String[]{String.valueOf(tip)});
        int prox= 0;
        if (cur.moveToFirst()){
            prox=cur.getInt(0);
            cur.close();
        }

        if (prox == 0) {

            Cursor cur1 = bd.rawQuery("SELECT MAX(fiImp_Ind) FROM TmpImp", null);
            if (cur1.moveToFirst()) {
                prox = cur1.getInt(0);
                cur1.close();
            }

            prox++;

            String SQLCaba = "INSERT INTO TmpImp(fiImp_Ind, " +
                    "fcImpTip, " +
                    "fiImpLin, " +
                    "fcImpCond, " +
                    "fcImpTx, " +
                    "fcImpT1, " +
                    "fcImpT2, " +
                    "fcImpT3, " +
                    "fcImpT4, " +
                    "fcImpT5, " +
                    "fcImpT6, " +
                    "fcImpT7, " +
                    "fcImpT8, " +
                    "fcImpT9, " +
                    "fcImpT10, " +
                    "fcImpT11, " +
                    "fcImpT12, " +
                    "fcImpT13, " +
                    "fdImpo, " +
                    "fiAgru, " +
                    "fiDecican, " +
                    "fcAgru) VALUES (" +
                    String.format(Locale.getDefault(), "%d", prox) + ",?," + String.format(Locale.getDefault(), "%03d", 0) + ",'','','','','','','','','','','','','','','',"+ String.format(Locale.getDefault(),"%f",0.0f).replace(",",".") +
                    ",0,0,'')";

            bd.execSQL(SQLCaba, new Object[]{tip});
        }
    }
    /**
     * Returns the total row count across types; 0 when the table is empty.
     */
    public int CuentaLotes() throws SQLException {
        int prox= 0;
        Cursor cur = bd.rawQuery("SELECT fiImp_Ind FROM TmpImp", null);
        if (cur.moveToFirst()){
            do{
                prox++;
            }while(cur.moveToNext());
        }
        cur.close();

        return prox;
    }

}
