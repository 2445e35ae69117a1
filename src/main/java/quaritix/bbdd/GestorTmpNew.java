/*
 * Reads and writes TmpNewArt, a working list of articles grouped by an integer type (fiTmpTip) and
 * a type code (fcTmpTip). Callers take a key from siguienteID and pass it to GrabaTmp or
 * GrabaTmpDtoMer; ReGrabaTmp later updates the row that matches type, code, class and key. lee
 * finds a row by class and leePlus by article and presentation, and both map columns 0 to 10 into
 * a TmpNewArt. Rows are deleted per type, per code and article, or per article across codes, and
 * lee12 and lee17 count a type's rows.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.TmpNewArt;

public class GestorTmpNew {
    //	Objeto que nos permitirá manejar la base de datos.
    private SQLiteDatabase bd;

    public GestorTmpNew(SQLiteDatabase db) {
        this.bd = db;
    }

    /**
     * Removes only rows of the given type; errors are printed and swallowed.
     */
    public void Acerado(int tipo) throws SQLException {
        try {
            String SQLDel= "DELETE FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = "+ String.format(Locale.getDefault(),"%d", tipo);
            bd.execSQL( SQLDel );
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public void Borrar(int tipo, String codTip, String art, int pres) throws SQLException {
        String SQL= "DELETE FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = "+ String.format(Locale.getDefault(),"%d", tipo) +" AND TmpNewArt.fcTmpTip = ?  AND TmpNewArt.fcTmpArt = ? AND TmpNewArt.fiTmpPres = "+ String.format(Locale.getDefault(),"%d", pres) ;

        bd.execSQL( SQL, new Object[]{codTip, art} );
    }
    /**
     * MAX on an empty table is NULL, read as 0, so the first key is 1. The key is not reserved, so
     * two calls before an insert return the same number.
     */
    public int siguienteID() throws SQLException {
        int prox=0;
        Cursor cur = bd.rawQuery("SELECT MAX(fiTmp_Ind) FROM TmpNewArt", null);
        if (cur.moveToFirst()){
            prox=cur.getInt(0);
            cur.close();
        }
        prox++;
        return prox;
    }

    /**
     * Returns the first row for type, code and class, or null when none matches; the constructor
     * receives columns by position 0 to 10, so its argument order must follow the table's column
     * order.
     */
    public TmpNewArt lee(int tipo, String codTip, String cla) throws SQLException {
        String SQLqry= "SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = "+ String.format(Locale.getDefault(),"%d", tipo) +" AND TmpNewArt.fcTmpTip = ? AND TmpNewArt.fcTmpCla = ?";
        Cursor cur = bd.rawQuery( SQLqry, new String[]{String.valueOf(codTip), String.valueOf(cla)});

        if(cur.moveToFirst()) {

            TmpNewArt tmpNewArt= new TmpNewArt(cur.getInt(0),cur.getInt(1), cur.getString(2),cur.getString(3),cur.getString(4),cur.getString(5), cur.getInt(6),cur.getInt(7),cur.getInt(8),cur.getFloat(9),cur.getFloat(10));
            cur.close();
            return tmpNewArt;

        }
        cur.close();
        return null;
    }

    /**
     * Counts the rows of one type by stepping through the cursor; 0 when there are none.
     */
    public int lee12(int vTipo) throws SQLException {
        int cuenta;
        String SQLqry= "SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = "+ String.format(Locale.getDefault(),"%d", vTipo);
        cuenta=0;
        Cursor cur = bd.rawQuery( SQLqry, null);

        if(cur.moveToFirst()) {
                do{
                  cuenta++;
                }while (cur.moveToNext());
        }
        cur.close();
        return cuenta;
    }
    /**
     * Performs the same per-type count as lee12.
     */
    public int lee17(int vTipo) throws SQLException {
        int cuenta;
        String SQLqry= "SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = "+ String.format(Locale.getDefault(),"%d", vTipo);
        cuenta=0;
        Cursor cur = bd.rawQuery( SQLqry, null);

        if(cur.moveToFirst()) {
            do{
                cuenta++;
            }while (cur.moveToNext());
        }
        cur.close();
        return cuenta;
    }


    /**
     * Same column mapping as lee but matched on code, article and presentation; null when nothing
     * matches.
     */
    public TmpNewArt leePlus(int tipo, String codTip, String art, int pres) throws SQLException {
        String SQLqry= "SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = "+ String.format(Locale.getDefault(),"%d", tipo) +" AND TmpNewArt.fcTmpTip = ?  AND TmpNewArt.fcTmpArt = ? AND TmpNewArt.fiTmpPres = "+ String.format(Locale.getDefault(),"%d", pres) ;
        Cursor cur = bd.rawQuery( SQLqry, new String[]{String.valueOf(codTip), String.valueOf(art)});

        if(cur.moveToFirst()) {

            TmpNewArt tmpNewArt= new TmpNewArt(cur.getInt(0),cur.getInt(1), cur.getString(2),cur.getString(3),cur.getString(4),cur.getString(5), cur.getInt(6),cur.getInt(7),cur.getInt(8),cur.getFloat(9),cur.getFloat(10));
            cur.close();
            return tmpNewArt;

        }
        cur.close();
        return null;
    }
    public void ReGrabaTmp(int ind, int vTipo, String codTip, String titulo, String cla, String art, int pres, int linea, int sublinea, float cantidad) throws SQLException {
        // Changes article, presentation, description (from titulo) and quantity of one keyed row.
        // The quantity is written with six decimals and a dot, so 2.5 becomes 2.500000. Bound
        // values follow placeholder order: art and titulo in SET, then codTip and cla in WHERE.
        String SQLIns= "UPDATE TmpNewArt SET fcTmpArt = ?, fiTmpPres = "+ String.format(Locale.getDefault(),"%03d", pres) +" , fcTmpDes = ? , fdTmpCan = "+ String.format(Locale.getDefault(),"%f", cantidad).replace(",",".") + " WHERE TmpNewArt.fiTmpTip = "+ String.format(Locale.getDefault(),"%d",vTipo) +" AND TmpNewArt.fcTmpTip = ? AND TmpNewArt.fcTmpCla = ? AND fiTmp_Ind = "+ String.format(Locale.getDefault(),"%d",ind);
        bd.execSQL( SQLIns, new Object[]{art, titulo, codTip, cla} );
    }

    public void GrabaTmp(int ind, int vTipo, String codTip, String titulo, String cla, String art, int pres, int linea, int sublinea, float cantidad) throws SQLException {
        // Key and type are inlined as integers, presentation, line and subline padded to three
        // digits (4 gives 004), and quantity given six decimals with a dot. The bound values go to
        // fcTmpTip, fcTmpDes, fcTmpCla and fcTmpArt in that order, so titulo lands in the
        // description column.
        String SQLIns= "INSERT INTO TmpNewArt(fiTmp_Ind, fiTmpTip, fcTmpTip, fcTmpDes, fcTmpCla, fcTmpArt, fiTmpPres, fiTmpLin, fiTmpSul, fdTmpCan) VALUES ("+ String.format(Locale.getDefault(),"%d",ind) +","+ String.format(Locale.getDefault(),"%d",vTipo) +",?,?,?,?,"+ String.format(Locale.getDefault(),"%03d", pres) +","+ String.format(Locale.getDefault(),"%03d", linea) +","+ String.format(Locale.getDefault(),"%03d", sublinea) +","+ String.format(Locale.getDefault(),"%f", cantidad).replace(",",".") + ")";
        bd.execSQL( SQLIns, new Object[]{codTip, titulo, cla, art} );
    }
    public void GrabaTmpDtoMer(int ind, int vTipo, String codTip, String titulo, String cla, String art, int pres, int linea, int sublinea, float cantidad, float precio) throws SQLException  {
        // Same layout as GrabaTmp, with the price also written with six decimals and a dot into
        // fdTmpPrecio.
        String SQLIns= "INSERT INTO TmpNewArt(fiTmp_Ind, fiTmpTip, fcTmpTip, fcTmpDes, fcTmpCla, fcTmpArt, fiTmpPres, fiTmpLin, fiTmpSul, fdTmpCan, fdTmpPrecio) VALUES ("+ String.format(Locale.getDefault(),"%d",ind) +","+ String.format(Locale.getDefault(),"%d",vTipo) +",?,?,?,?,"+ String.format(Locale.getDefault(),"%03d", pres) +","+ String.format(Locale.getDefault(),"%03d", linea) +","+ String.format(Locale.getDefault(),"%03d", sublinea) +","+ String.format(Locale.getDefault(),"%f", cantidad).replace(",",".") + ","+ String.format(Locale.getDefault(),"%f", precio).replace(",",".") +")";
        bd.execSQL( SQLIns, new Object[]{codTip, titulo, cla, art} );
    }

    public void BorrarART( int tipo, String articulo, int presentacion) throws SQLException {
        // Unlike Borrar, no code is given, so matching rows under every code of the type are
        // removed.
        String SQL= "DELETE FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = "+ String.format(Locale.getDefault(),"%d", tipo) +" AND TmpNewArt.fcTmpArt = ? AND TmpNewArt.fiTmpPres = "+ String.format(Locale.getDefault(),"%d", presentacion);
        bd.execSQL( SQL, new Object[]{articulo} );

    }


}
