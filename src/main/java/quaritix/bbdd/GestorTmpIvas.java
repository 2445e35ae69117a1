package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.TmpIvas;

/**
 * The work table TMPIVAS, one row per VAT type (fiTmpTip), where the document screens add up the
 * bases and then the tax amounts of a document before they are written to PedidosIVA. Its 18
 * columns are in the order of the TmpIvas constructor and of PedidosIVA from fiIvTip on, since
 * FrmLineas copies SELECT * FROM TmpIvas into PedidosIVA by position.
 * The Acumula* methods store the values they are given: the callers read the row first
 * (LeeTmpIvas) and pass the sums already made.
 */
public class GestorTmpIvas {

    private final SQLiteDatabase bd;

    public GestorTmpIvas(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public void Acerado() throws SQLException {
        bd.execSQL("DELETE FROM TmpIvas");
    }

    /**
     * Fills TMPIVAS with one row per VAT type of IVAS, with the VAT and surcharge rates in force
     * on the document date (the row of the type with the latest fcIvaFec not after the date, else
     * its earliest row) and every amount at 0. Type 0 is always there, as the callers fall back
     * on it. Returns the VAT type the fiscal regime imposes on the client (REGIMEN, its TipIva),
     * or -1 when the regime is unknown and each article keeps its own.
     *
     * @param cFecha document date, dd/MM/yyyy
     */
    public int IniIVAS(String cFecha, int iRegFis) throws SQLException {
        // IVAS dates compare as text yyyyMMdd, as the other dated tables do (FrmCondiCli).
        String cDia = cFecha;
        if (cFecha != null && cFecha.trim().length() == 10 && cFecha.charAt(2) == '/') {
            cDia = cFecha.substring(6, 10) + cFecha.substring(3, 5) + cFecha.substring(0, 2);
        }
        boolean lCero = false;
        int iTipoAnt = Integer.MIN_VALUE;
        float dIva = 0, dReq = 0;
        Cursor cursor = bd.rawQuery("SELECT * FROM Ivas ORDER BY fiIvaCod, fcIvaFec", null);
        while (cursor.moveToNext()) {
            int iTipo = cursor.getInt(0);
            if (iTipo != iTipoAnt) {
                if (iTipoAnt != Integer.MIN_VALUE) IniTipo(iTipoAnt, dIva, dReq);
                iTipoAnt = iTipo;
                dIva = cursor.getFloat(1);
                dReq = cursor.getFloat(2);
            } else if (cursor.getString(3) != null && cDia != null && cursor.getString(3).compareTo(cDia) <= 0) {
                dIva = cursor.getFloat(1);
                dReq = cursor.getFloat(2);
            }
            if (iTipo == 0) lCero = true;
        }
        cursor.close();
        if (iTipoAnt != Integer.MIN_VALUE) IniTipo(iTipoAnt, dIva, dReq);
        if (!lCero) IniTipo(0, 0, 0);

        int iTivCli = -1;
        cursor = bd.rawQuery("SELECT * FROM REGIMEN WHERE fiRegCod = ?", new String[]{String.valueOf(iRegFis)});
        if (cursor.moveToFirst()) {
            try {
                iTivCli = Integer.parseInt(cursor.getString(3).trim());
            } catch (Exception e) {
                iTivCli = -1;
            }
        }
        cursor.close();
        return iTivCli;
    }

    private void IniTipo(int iTipo, float dIva, float dReq) {
        bd.execSQL("INSERT INTO TmpIvas (fiTmpTip, fdTmpIva, fdTmpReq, fdTmpSub, fdTmpBaD, fdTmpDto, fdTmpBas, fdTmpBasPV,"
                        + " fdTmpBasTR, fdTmpCiva, fdTmpCivaPV, fdTmpCivaTR, fdTmpCreq, fdTmpCreqPV, fdTmpCreqTR, fdTmpBasProm,"
                        + " fdTmpCivaSC, fdTmpCreqSC) VALUES (?, ?, ?, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)",
                new Object[]{iTipo, dIva, dReq});
    }

    /**
     * The row of the VAT type, or null when the type is not in the table.
     */
    public TmpIvas LeeTmpIvas(int iTipo) throws SQLException {
        TmpIvas registro = null;
        Cursor cursor = bd.rawQuery("SELECT * FROM TmpIvas WHERE fiTmpTip = ?", new String[]{String.valueOf(iTipo)});
        if (cursor.moveToFirst()) {
            registro = new TmpIvas(
                    cursor.getInt(0),
                    cursor.getFloat(1),
                    cursor.getFloat(2),
                    cursor.getFloat(3),
                    cursor.getFloat(4),
                    cursor.getFloat(5),
                    cursor.getFloat(6),
                    cursor.getFloat(7),
                    cursor.getFloat(8),
                    cursor.getFloat(9),
                    cursor.getFloat(10),
                    cursor.getFloat(11),
                    cursor.getFloat(12),
                    cursor.getFloat(13),
                    cursor.getFloat(14),
                    cursor.getFloat(15),
                    cursor.getFloat(16),
                    cursor.getFloat(17));
        }
        cursor.close();
        return registro;
    }

    /**
     * The line sums of a type: sub-base, base subject to the footer discount, and the PV, TR and
     * promotion bases.
     */
    public void Acumula(int iTipo, float dSub, float dBaD, float dBasPV, float dBasTR, float dBasProm) throws SQLException {
        bd.execSQL("UPDATE TmpIvas SET fdTmpSub = ?, fdTmpBaD = ?, fdTmpBasPV = ?, fdTmpBasTR = ?, fdTmpBasProm = ?"
                + " WHERE fiTmpTip = ?", new Object[]{dSub, dBaD, dBasPV, dBasTR, dBasProm, iTipo});
    }

    /**
     * Sub-base and base subject to the footer discount of a type (containers and deposits).
     */
    public void AcumulaSubBas(int iTipo, float dSub, float dBaD) throws SQLException {
        bd.execSQL("UPDATE TmpIvas SET fdTmpSub = ?, fdTmpBaD = ? WHERE fiTmpTip = ?", new Object[]{dSub, dBaD, iTipo});
    }

    /**
     * The footer discount and the taxable base of a type.
     */
    public void AcumulaI(int iTipo, float dDto, float dBas) throws SQLException {
        bd.execSQL("UPDATE TmpIvas SET fdTmpDto = ?, fdTmpBas = ? WHERE fiTmpTip = ?", new Object[]{dDto, dBas, iTipo});
    }

    /**
     * The taxable base of a type (to add the logistics or invoicing charge).
     */
    public void AcumulaBas(int iTipo, float dBas) throws SQLException {
        bd.execSQL("UPDATE TmpIvas SET fdTmpBas = ? WHERE fiTmpTip = ?", new Object[]{dBas, iTipo});
    }

    /**
     * The tax amounts of a type: VAT of the base, of the promotion (SC), of the PV and of the TR
     * bases, then the same four for the equivalence surcharge.
     */
    public void AcumulaIVAS(int iTipo, float dCiva, float dCivaSC, float dCivaPV, float dCivaTR, float dCreq,
                            float dCreqSC, float dCreqPV, float dCreqTR) throws SQLException {
        bd.execSQL("UPDATE TmpIvas SET fdTmpCiva = ?, fdTmpCivaSC = ?, fdTmpCivaPV = ?, fdTmpCivaTR = ?, fdTmpCreq = ?,"
                        + " fdTmpCreqSC = ?, fdTmpCreqPV = ?, fdTmpCreqTR = ? WHERE fiTmpTip = ?",
                new Object[]{dCiva, dCivaSC, dCivaPV, dCivaTR, dCreq, dCreqSC, dCreqPV, dCreqTR, iTipo});
    }

}
