package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

/**
 * The work table TMPIVASTXT (created by FrmStart.ComprobarVersion), where FrmVerReenvio loads the
 * "***PedidosIva" section of a sent file to total its documents again. Same columns as PedidosIVA
 * without the row id; the twin of GestorPedIVA.GrabaLinea and TOTALIZA.
 */
public class GestorTmpIvasTxt {

    private final SQLiteDatabase bd;

    public GestorTmpIvasTxt(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public void GrabaLinea(String fcIvPed, int fiIvEje, String fcIvSer, int fiIvCen, int fiIvTer, float fdIvNum,
                           int fiIvTip, float fdIvIva, float fdIvReq, float fdIvSub, float fdIvBaD, float fdIvDto,
                           float fdIvBas, float fdIvBasPV, float fdIvBasTR, float fdIvCiva, float fdIvCivaPV,
                           float fdIvCivaTR, float fdIvCreq, float fdIvCreqPV, float fdIvCreqTR, float fdIvBasProm,
                           float fdIvCivaSC, float fdIvCreqSC) throws SQLException {
        // Amounts rounded to two decimals and the document number to six, as GestorPedIVA writes
        // them, so TOTALIZA finds the number it is given.
        bd.execSQL("INSERT INTO TmpIvasTxt (fcIvPed, fiIvEje, fcIvSer, fiIvCen, fiIvTer, fdIvNum, fiIvTip, fdIvIva, fdIvReq,"
                        + " fdIvSub, fdIvBaD, fdIvDto, fdIvBas, fdIvBasPV, fdIvBasTR, fdIvCiva, fdIvCivaPV, fdIvCivaTR,"
                        + " fdIvCreq, fdIvCreqPV, fdIvCreqTR, fdIvBasProm, fdIvCivaSC, fdIvCreqSC)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{fcIvPed, fiIvEje, fcIvSer, fiIvCen, fiIvTer, dec(fdIvNum, "%f"), fiIvTip,
                        dec(fdIvIva, "%.2f"), dec(fdIvReq, "%.2f"), dec(fdIvSub, "%.2f"), dec(fdIvBaD, "%.2f"),
                        dec(fdIvDto, "%.2f"), dec(fdIvBas, "%.2f"), dec(fdIvBasPV, "%.2f"), dec(fdIvBasTR, "%.2f"),
                        dec(fdIvCiva, "%.2f"), dec(fdIvCivaPV, "%.2f"), dec(fdIvCivaTR, "%.2f"), dec(fdIvCreq, "%.2f"),
                        dec(fdIvCreqPV, "%.2f"), dec(fdIvCreqTR, "%.2f"), dec(fdIvBasProm, "%.2f"),
                        dec(fdIvCivaSC, "%.2f"), dec(fdIvCreqSC, "%.2f")});
    }

    /**
     * Base, VAT and surcharge of every row of the document, plus the four amounts passed in.
     */
    public float TOTALIZA(String nPedido, int ejercicio, String Serie, int Centro, int Terminal, float NumDoc,
                          float DTOPIE, float DTOTRAN, float DCTOPP, float CTOPP) throws SQLException {
        float Total = 0;
        Cursor cur = bd.rawQuery("SELECT fdIvBas, fdIvCiva, fdIvCreq FROM TmpIvasTxt WHERE fcIvPed = ? AND fiIvEje = ?"
                        + " AND fcIvSer = ? AND fiIvCen = ? AND fiIvTer = ? AND fdIvNum = ?",
                new String[]{String.valueOf(nPedido), String.valueOf(ejercicio), String.valueOf(Serie),
                        String.valueOf(Centro), String.valueOf(Terminal), dec(NumDoc, "%f")});
        while (cur.moveToNext()) {
            Total = Total + cur.getFloat(0) + cur.getFloat(1) + cur.getFloat(2);
        }
        cur.close();
        return Total + DTOPIE + DTOTRAN + DCTOPP + CTOPP;
    }

    private static String dec(float valor, String formato) {
        return String.format(Locale.getDefault(), formato, valor).replace(",", ".");
    }

}
