/*
 * Keeps the per-order tax breakdown in the PedidosIVA table, where each row carries the six-part
 * order key of number, year, series, centre, terminal and document number. siguienteID gives a
 * value for the first GrabaLinea column, GrabaLinea writes one row, Acera removes every row of an
 * order, and TOTALIZA adds up base, VAT and surcharge of that order's rows plus four amounts
 * passed in. Text key parts are bound as parameters while numeric parts are formatted into the
 * SQL, and this formatting is the same in every method so the WHERE clauses match what GrabaLinea
 * stored.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class GestorPedIVA {

    //La BBDD
    private final SQLiteDatabase bd;

    //Constructor
    public GestorPedIVA(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
    * Devuelve el valor del siguiente ID.
    * @return Número del siguiente ID
    * @throws SQLException si se produce un error al acceder a la base de datos
    */
    public int siguienteID() throws SQLException {
    int l = 0;
    // PedidosIva here and PedidosIVA elsewhere name the same table, as SQLite table names are
    // case-insensitive; a current maximum of 7 yields 8.
    String sql = "SELECT MAX(fiPedIvas_Ind) FROM PedidosIva";
    Cursor cur = bd.rawQuery(sql, null);
    if (cur.moveToFirst()) {
        l = cur.getInt(0);
        cur.close();
    }
    l++;
    return l;
    }

    /**
     * Deletes all tax rows of one order. The float document number is printed with six decimals,
     * e.g. 12 becomes 12,000000 under a comma-decimal locale and 12.000000 after the replace,
     * which SQLite reads as the number 12.
     */
    public void Acera(String nPedido,int Ejercicio,String Serie, int Centro, int Terminal, float NumDoc) throws SQLException{
        String sql = "DELETE FROM PedidosIVA " +
                "WHERE " +
                "PedidosIVA.fcIvPed = ? " +
                "AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(),"%04d",Ejercicio) + " " +
                "AND PedidosIVA.fcIvSer = ? " +
                "AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(),"%d",Centro) + " " +
                "AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(),"%02d",Terminal) + " " +
                "AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(),"%f", NumDoc).replace(",",".");
        // The bound values fill the two ? placeholders in order, order number first and series
        // second; String.valueOf turns a null argument into the text "null".
        bd.execSQL(sql, new Object[]{String.valueOf(nPedido), String.valueOf(Serie)});
    }

    /**
     * Inserts one tax row with the id exactly as the caller passes it; nothing here generates or
     * checks it.
     */
    public void GrabaLinea(int fiPedIvas_Ind, String fcIvPed, int fiIvEje,String fcIvSer, int fiIvCen, int fiIvTer
                            , float fdIvNum, int fiIvTip, float fdIvIva, float fdIvReq, float fdIvSub, float fdIvBaD
                            , float fdIvDto, float fdIvBas, float fdIvBasPV, float fdIvBasTR, float fdIvCiva,float fdIvCivaPV
                            , float fdIvCivaTR, float fdIvCreq , float fdIvCreqPV , float fdIvCreqTR  ,float fdIvBasProm
                            ,float fdIvCivaSC, float fdIvCreqSC) throws SQLException{

        String sql = "INSERT INTO PedidosIVA(fiPedIvas_Ind, fcIvPed, fiIvEje, fcIvSer, fiIvCen, fiIvTer, fdIvNum, fiIvTip," +
                    " fdIvIva, fdIvReq, fdIvSub, fdIvBaD, fdIvDto, fdIvBas, fdIvBasPV, fdIvBasTR, fdIvCiva, fdIvCivaPV, " +
                    "fdIvCivaTR, fdIvCreq , fdIvCreqPV, fdIvCreqTR,fdIvBasProm, fdIvCivaSC, fdIvCreqSC ) VALUES (" +
                    String.format(Locale.getDefault(),"%d",fiPedIvas_Ind) +
                    ",?," +
                    String.format(Locale.getDefault(),"%04d",fiIvEje) + ",?," +
                    String.format(Locale.getDefault(),"%d",fiIvCen) + "," +
                    String.format(Locale.getDefault(),"%02d",fiIvTer) + "," +
                    String.format(Locale.getDefault(),"%f",fdIvNum).replace(",",".") + "," +
                    String.format(Locale.getDefault(),"%d",fiIvTip) + "," +
                    String.format(Locale.getDefault(),"%.2f",fdIvIva).replace(",",".") + "," +
                    String.format(Locale.getDefault(),"%.2f",fdIvReq).replace(",",".") + "," +
                    String.format(Locale.getDefault(),"%.2f",fdIvSub).replace(",",".") + "," +
                    String.format(Locale.getDefault(),"%.2f",fdIvBaD).replace(",",".") + "," +
                    String.format(Locale.getDefault(),"%.2f",fdIvDto).replace(",",".") + "," +
                    String.format(Locale.getDefault(),"%.2f",fdIvBas).replace(",",".") + "," +
                    String.format(Locale.getDefault(),"%.2f",fdIvBasPV).replace(",",".") + "," +
                    String.format(Locale.getDefault(),"%.2f",fdIvBasTR).replace(",",".") + "," +
                    String.format(Locale.getDefault(),"%.2f",fdIvCiva).replace(",",".") + "," +
                    String.format(Locale.getDefault(),"%.2f",fdIvCivaPV).replace(",",".") + "," +
                    String.format(Locale.getDefault(),"%.2f",fdIvCivaTR).replace(",",".") + "," +
                    String.format(Locale.getDefault(),"%.2f",fdIvCreq).replace(",",".") + "," +
                    String.format(Locale.getDefault(),"%.2f",fdIvCreqPV).replace(",",".") + "," +
                    String.format(Locale.getDefault(),"%.2f",fdIvCreqTR).replace(",",".") + "," +
                    String.format(Locale.getDefault(),"%.2f",fdIvBasProm).replace(",",".") + "," +
                    String.format(Locale.getDefault(),"%.2f",fdIvCivaSC).replace(",",".") + "," +
                    String.format(Locale.getDefault(),"%.2f",fdIvCreqSC).replace(",",".") + ")";

        // fcIvPed and fcIvSer fill the two ? in the VALUES list, in that order.
        bd.execSQL(sql, new Object[]{String.valueOf(fcIvPed), String.valueOf(fcIvSer)});
    }

    /**
     * Returns the sum of fdIvBas, fdIvCiva and fdIvCreq over all matching rows plus DTOPIE,
     * DTOTRAN, DCTOPP and CTOPP added exactly as passed, none subtracted. Rows (100, 21, 5.2) and
     * (50, 10.5, 0) with extras 0, -3, 0, 0 give 183.7. With no matching rows only the four extras
     * are returned. The running total is a float, so small rounding differences can appear.
     */
    public float TOTALIZA(String nPedido, int ejercicio, String Serie, int Centro, int Terminal, float NumDoc
                        ,float DTOPIE,float DTOTRAN,float DCTOPP,float CTOPP ) throws SQLException  {

            float Total = 0;

            String sql = "SELECT fdIvBas, fdIvCiva, fdIvCreq FROM PedidosIVA  " +
                    " WHERE " +
                    "PedidosIVA.fcIvPed = ? " +
                    "AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(),"%04d",ejercicio) + " " +
                    "AND PedidosIVA.fcIvSer = ? " +
                    "AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(),"%d",Centro) + " " +
                    "AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(),"%02d",Terminal) + " " +
                    "AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(),"%f", NumDoc).replace(",",".");

        Cursor cur = bd.rawQuery(sql, new String[]{String.valueOf(nPedido), String.valueOf(Serie)});
        while (cur.moveToNext()) {
            Total = Total + cur.getFloat(0) + cur.getFloat(1) + cur.getFloat(2);
        }
        cur.close();
        return Total +DTOPIE+DTOTRAN+DCTOPP+CTOPP;

    }

}
