/*
 * Manages TmpINV, a list of article and presentation pairs (INVArt, INVPress) that carry either a
 * description or a count. ActuTmp adds a pair with its description only when the pair is absent.
 * GrabarLin inserts a new pair with count 1, or writes a new count to INVCan on the rows that
 * already hold it. BorrarArt removes a pair by trimmed article. Hay, HayART and contarReg report
 * whether rows exist or how many, HayFalta formats the first row for display, and Acerado empties
 * the table.
 */
package quaritix.bbdd;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.Locale;

public class GestorTmpInv {

    //	Objeto que nos permitirá manejar la base de datos.
    private SQLiteDatabase bd;

    public GestorTmpInv(SQLiteDatabase db) {
        this.bd = db;
    }

    /**
     * Failures while emptying are printed and swallowed.
     */
    public void Acerado() throws SQLException {
        try {
            bd.delete("TmpINV", null, null);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public boolean Hay() throws SQLException {
        Cursor cur = bd.rawQuery("SELECT INVArt FROM TmpINV", null);
        boolean hay= false;
        if (cur.moveToFirst()){
            hay= true;
        }
        cur.close();
        return hay;
    }
    /**
     * Formats the first row as article, slash, padded presentation, four spaces and trimmed
     * description: A12, 7 and " Box " give "A12/007    Box". An empty table gives "".
     */
    public String HayFalta() throws SQLException {
        Cursor cur = bd.rawQuery("SELECT INVArt, INVPress, INVDes FROM TmpINV", null);
        String fal= "";
        if (cur.moveToFirst()){
            fal= cur.getString(0) + "/" + String.format(Locale.getDefault(), "%03d", cur.getInt(1)) + "    " + cur.getString(2).trim();
        }
        cur.close();
        return fal;
    }

    public void ActuTmp(String art, int pres, String des) throws SQLException {
        boolean Hay;
        // The presentation is inlined as a padded integer literal; SQLite reads 007 as 7, so it
        // matches a stored 7.
        String SQL= "SELECT * FROM TmpINV WHERE TmpINV.INVArt = ? AND TmpINV.INVPress = "+ String.format(Locale.getDefault(),"%03d",pres);
        Cursor cur = bd.rawQuery( SQL, new String[]{String.valueOf(art)});

        try {
            Hay= false;
            // Any row sets Hay; the inner loop only moves the cursor to its end.
            if (cur.moveToFirst()){
                while (cur.moveToNext()){}
                Hay=true;
            }
            cur.close();

            if (!Hay){
                String SQLCaba= "INSERT INTO TmpINV(INVArt, INVPress, INVDes) VALUES (?,"+ String.format(Locale.getDefault(),"%03d",pres) +", ?)";
                bd.execSQL( SQLCaba, new Object[]{art, des} );
            };
        }
        catch (Exception e) {
            cur.close();
        }

    }
    public void GrabarLin(String art, int pres, Activity actividad) throws SQLException {
        try {
            // Counts rows already holding the pair; can is that count plus one, so no match gives
            // 1 and an insert, while two matching rows give 3, written to INVCan on both.
            Cursor cur = bd.rawQuery("Select COUNT (INVArt) FROM TmpINV WHERE INVArt = ? AND INVPress = " + pres, new String[]{String.valueOf(art)});

            int can = 1;
            if (cur.moveToFirst()) {
                can = cur.getInt(0) + 1;
            }
            cur.close();
            if (can != 1) {

                String SQLIns = "UPDATE TmpINV SET  INVCan = '" + String.valueOf(can) + "' WHERE INVArt = ? AND INVPress = " + pres;
                bd.execSQL(SQLIns, new Object[]{art});
            } else {

                String SQLIns = "INSERT INTO TmpINV(INVArt, INVPress, INVCan) VALUES (?," + String.format(Locale.getDefault(), "%03d", pres) + "," + can + ")";
                bd.execSQL(SQLIns, new Object[]{art});
            }
        } catch (Exception e) {
            // Any error is reported only as a short toast with the method name.
            Toast.makeText(actividad, "GrabarLin", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean HayART() throws SQLException {

        String SQL= "SELECT * FROM TmpINV";
        Cursor cur = bd.rawQuery( SQL, null);

        boolean ok;
        ok= cur.moveToFirst();
        cur.close();
        return ok;

    }
    public void BorrarArt(String art, int pres) {
        // Both sides are trimmed, so trailing spaces in the stored or given article do not prevent
        // a match.
        String SQLDel= "DELETE FROM TmpINV WHERE TRIM(INVArt) = ? AND INVPress = "+ pres;
        bd.execSQL( SQLDel, new Object[]{art.trim()} );
    }
    public int contarReg() {
        String SQLqry= "SELECT INVArt FROM TmpINV";
        Cursor cur1 = bd.rawQuery( SQLqry, null);
        // getCount gives the row count directly without stepping through the cursor.
        int n = cur1.getCount();
        cur1.close();
        return n;
    }

}
