/*
 * Keeps the TmpImp staging table, one row per output line, keyed by fiImp_Ind. Each insert reads
 * MAX(fiImp_Ind) and adds one, so keys restart at 1 after Acera empties the table. The
 * fourteen-argument GrabaTmp writes the base columns. The wider overloads call it first and then
 * set fcImpT10 and fcImpT11 on the highest key, so nothing may insert between the two steps.
 * GrabaLote adds a blank row for a type only when that type has no row yet, and CuentaLotes counts
 * rows of every type.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class GestorTmpImp {

    //	Objeto que nos permitirá manejar la base de datos.
    private SQLiteDatabase bd;

    public GestorTmpImp(SQLiteDatabase db) {
        this.bd = db;
    }

    /**
     * Deletes every row of TmpImp; any failure is printed and swallowed, so callers never see an
     * exception from here.
     */
    public void Acera() throws SQLException {
        try {
            bd.delete("TmpImp", null, null);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public void GrabaTmp(String tip, int fila , String cod , String tx, String t1, String t2, String t3, String t4, String t5, String t6, String t7, String t8, String t9, float importe) throws SQLException {
        // On an empty table MAX yields NULL, which getInt reads as 0, so the first key is 1; with
        // keys up to 7 the next one is 8.
        Cursor cur = bd.rawQuery("SELECT MAX(fiImp_Ind) FROM TmpImp", null);
        int prox= 0;
        if (cur.moveToFirst()){
            prox=cur.getInt(0);
            cur.close();
        }
        prox++;

        // fila is padded to three digits (5 gives 005) and importe gets six decimals; replacing
        // the comma keeps the literal valid SQL where the locale uses a decimal comma, so
        // 12,500000 becomes 12.500000.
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
                "fdImpo) VALUES ("+
                String.format(Locale.getDefault(),"%d", prox)  +",?,"+ String.format(Locale.getDefault(),"%03d",fila) +",?,?,?,?,?,?,?,?,?,?,?, "+ String.format(Locale.getDefault(),"%f",importe).replace(",",".") +")";

        // The twelve bound values fill the placeholders in column order: tip first, then cod, tx
        // and t1 to t9.
        bd.execSQL( SQLCaba, new Object[]{tip, cod, tx, t1, t2, t3, t4, t5, t6, t7, t8, t9} );
    }

    /**
     * The settlement listing also fills fcImpT10 (and fcImpT11), which ComprobarVersion adds to TmpImp.
     */
    public void GrabaTmp(String tip, int fila , String cod , String tx, String t1, String t2, String t3, String t4, String t5, String t6, String t7, String t8, String t9, String t10, float importe) throws SQLException {
        // Passes an empty string for t11, so only fcImpT10 receives a caller value.
        GrabaTmp(tip, fila, cod, tx, t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, "", importe);
    }

    public void GrabaTmp(String tip, int fila , String cod , String tx, String t1, String t2, String t3, String t4, String t5, String t6, String t7, String t8, String t9, String t10, String t11, float importe) throws SQLException {
        // The base row goes in first; the UPDATE then picks MAX(fiImp_Ind), which is that row as
        // long as no other insert runs in between.
        GrabaTmp(tip, fila, cod, tx, t1, t2, t3, t4, t5, t6, t7, t8, t9, importe);
        bd.execSQL("UPDATE TmpImp SET fcImpT10 = ?, fcImpT11 = ? WHERE fiImp_Ind = (SELECT MAX(fiImp_Ind) FROM TmpImp)", new Object[]{t10, t11});
    }

    public void GrabaLote(String tip) throws SQLException {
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
                    "fdImpo) VALUES (" +
                    String.format(Locale.getDefault(), "%d", prox) + ",?," + String.format(Locale.getDefault(), "%03d", 0) + ",'','','','','','','','','','','', " + String.format(Locale.getDefault(), "%f", 0.0f).replace(",", ".") + ")";

            bd.execSQL(SQLCaba, new Object[]{tip});
        }
    }
    /**
     * Counts rows by stepping through the cursor; an empty table returns 0.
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
