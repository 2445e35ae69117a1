/*
 * Reads and writes client rows in the SQLite database given at construction, and works out the
 * figures FrmRiesgos-style risk checks need: local collections, overdue pending receivables, other
 * documents made on the device and the loyalty band key. The full-row readers share leeUno, which
 * runs a query and hands the first row to lee, which maps the columns by position. RiesDias walks
 * the client's unsettled receivables, opening a second query per receivable to subtract what was
 * collected here, and stops at the first overdue one. CrearCliente deletes the code/DE row and
 * then inserts the new one under a fresh index.
 */
package quaritix.bbdd;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import quaritix.app.FrmRiesgos;
import quaritix.beans.Cliente;
import quaritix.beans.MdShared;
import quaritix.beans.VinClases;

/**
 * Reads and writes clients in CLIENTES (keyed by fcCliCod and the delivery address fiCliDE),
 * their classes (VINCLASES type 'CLI') and the figures of their credit risk (PCOB, COBROS,
 * PedidosCab).
 */
public class GestorCliente {

    /**
     * The single handle all queries and writes here use; the class never opens or closes it.
     */
    private final SQLiteDatabase bd;

    public GestorCliente(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Columns 0 to 63 of SELECT * go to the full Cliente constructor, in table order; 64 to 69 are
     * the ones FrmStart.ComprobarVersion adds (hours, goods discount, risk-warning mode).
     */
    private Cliente lee(Cursor cursor) {
        // The cursor must already be positioned on a row by the caller; lee neither moves nor
        // closes it.
        Cliente registro = new Cliente(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getString(9),
                    cursor.getString(10),
                    cursor.getString(11),
                    cursor.getString(12),
                    cursor.getString(13),
                    cursor.getInt(14),
                    cursor.getInt(15),
                    cursor.getInt(16),
                    cursor.getInt(17),
                    cursor.getInt(18),
                    cursor.getString(19),
                    cursor.getInt(20),
                    cursor.getInt(21),
                    cursor.getFloat(22),
                    cursor.getFloat(23),
                    cursor.getString(24),
                    cursor.getString(25),
                    cursor.getInt(26),
                    cursor.getInt(27),
                    cursor.getInt(28),
                    cursor.getInt(29),
                    cursor.getString(30),
                    cursor.getFloat(31),
                    cursor.getFloat(32),
                    cursor.getInt(33),
                    cursor.getInt(34),
                    cursor.getInt(35),
                    cursor.getString(36),
                    cursor.getFloat(37),
                    cursor.getFloat(38),
                    cursor.getInt(39),
                    cursor.getInt(40),
                    cursor.getInt(41),
                    cursor.getFloat(42),
                    cursor.getInt(43),
                    cursor.getString(44),
                    cursor.getString(45),
                    cursor.getString(46),
                    cursor.getString(47),
                    cursor.getInt(48),
                    cursor.getString(49),
                    cursor.getFloat(50),
                    cursor.getFloat(51),
                    cursor.getFloat(52),
                    cursor.getFloat(53),
                    cursor.getFloat(54),
                    cursor.getFloat(55),
                    cursor.getFloat(56),
                    cursor.getFloat(57),
                    cursor.getFloat(58),
                    cursor.getFloat(59),
                    cursor.getFloat(60),
                    cursor.getFloat(61),
                    cursor.getFloat(62),
                    cursor.getFloat(63));
        // The six later columns are read by index after construction through setters, since the
        // full constructor only takes columns 0 to 63.
        registro.setcMAper(cursor.getString(64));
        registro.setcMCier(cursor.getString(65));
        registro.setcTAper(cursor.getString(66));
        registro.setcTCier(cursor.getString(67));
        registro.setdCliDtoMer(cursor.getFloat(68));
        registro.setcCliAvisoRies(cursor.getString(69));
        return registro;
    }

    /**
     * Returns the first row only, or null when the query matches nothing; it closes the cursor in
     * both cases.
     */
    private Cliente leeUno(String sql, String[] args) throws SQLException {
        Cliente registro = null;
        Cursor cursor = bd.rawQuery(sql, args);
        if (cursor.moveToFirst()) registro = lee(cursor);
        cursor.close();
        return registro;
    }

    /**
     * The client of code and DE, unless it is dropped (situation '2'); null otherwise.
     */
    public Cliente leeCliente(String cCodigo, String cDE) throws SQLException {
        // IFNULL is needed because NULL <> '2' is not true in SQL, so without it clients with no
        // situation would be left out. The DE text is normalised first, e.g. " 01" becomes "1".
        return leeUno("SELECT * FROM CLIENTES WHERE fcCliCod = ? AND fiCliDE = ? AND IFNULL(fcCliSitu, '') <> '2'",
                new String[]{cCodigo, String.valueOf(Integer.parseInt(cDE.trim()))});
    }

    /**
     * The client of code and DE whatever its situation, also when dropped.
     */
    public Cliente leeClienteBaja(String cCodigo, String cDE) throws SQLException {
        // The DE is parsed and re-rendered as in leeCliente, so the two readers differ only in the
        // situation filter.
        return leeUno("SELECT * FROM CLIENTES WHERE fcCliCod = ? AND fiCliDE = ?",
                new String[]{cCodigo, String.valueOf(Integer.parseInt(cDE.trim()))});
    }

    /**
     * The first delivery address (lowest DE) of the client code; null when unknown.
     */
    public Cliente BuscarCliente(String cCodigo) throws SQLException {
        // No situation filter, so a dropped client can be returned here; ORDER BY fiCliDE makes
        // the lowest DE come first.
        return leeUno("SELECT * FROM CLIENTES WHERE fcCliCod = ? ORDER BY fiCliDE", new String[]{cCodigo});
    }

    public Cliente BuscarNombre(String cCodigo) throws SQLException {
        // Same query as BuscarCliente, so name lookups also return the lowest-DE row whole.
        return BuscarCliente(cCodigo);
    }

    /**
     * True when the client code has more than one delivery address.
     */
    public boolean TieneDE(String cCodigo) throws SQLException {
        int num = 0;
        Cursor cursor = bd.rawQuery("SELECT COUNT(*) FROM CLIENTES WHERE fcCliCod = ?", new String[]{cCodigo});
        if (cursor.moveToFirst()) num = cursor.getInt(0);
        cursor.close();
        // One row gives false, and only two or more give true; an unknown code counts 0 and gives
        // false.
        return num > 1;
    }

    public float DtoMercancia(String cCodigo, int iDE) throws SQLException {
        float dto = 0;
        // Stays 0 when the code/DE has no row.
        Cursor cursor = bd.rawQuery("SELECT fdCliDtoMer FROM CLIENTES WHERE fcCliCod = ? AND fiCliDE = " + iDE, new String[]{cCodigo});
        if (cursor.moveToFirst()) dto = cursor.getFloat(0);
        cursor.close();
        return dto;
    }

    /**
     * The classes (VINCLASES type 'CLI') the client/DE belongs to.
     */
    public ArrayList<VinClases> ClasesCliente(String cCodigo, int iDE) throws SQLException {
        ArrayList<VinClases> lista = new ArrayList<>();
        // For type 'CLI' fiVClaMas holds the delivery address, so each DE has its own classes.
        Cursor cursor = bd.rawQuery("SELECT fiVClaInd, fcVClaTipo, fcVClaClase, fcVClaCodigo, fiVClaMas FROM VINCLASES " +
                "WHERE fcVClaTipo = 'CLI' AND TRIM(fcVClaCodigo) = ? AND fiVClaMas = " + iDE, new String[]{cCodigo.trim()});
        if (cursor.moveToFirst()) {
            do {
                lista.add(new VinClases(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    /**
     * The classes as one text of 8-character codes, at most 120 characters (the width of
     * PedidosCab.fcClasesCli).
     */
    public String ClasesCliString(ArrayList<VinClases> clases) {
        StringBuilder texto = new StringBuilder();
        // Same packing as the article classes: 8 characters per class, so at most 15 whole classes
        // fit in 120.
        for (VinClases clase : clases) texto.append(MdShared.RPAD(String.valueOf(clase.getcVClaClase()).trim(), 8));
        return texto.length() > 120 ? texto.substring(0, 120) : texto.toString();
    }

    /**
     * What has been collected from the client on this device (COBROS, fdCobCobrado), which the
     * accumulated risk downloaded from the office does not yet reflect.
     */
    public float RiesCobrado(String cCodigo) throws SQLException {
        float cobrado = 0;
        // No DE filter, so collections for every delivery address of the code add up into one
        // total.
        Cursor cursor = bd.rawQuery("SELECT SUM(fdCobCobrado) FROM COBROS WHERE fcCobCod = ?", new String[]{cCodigo});
        if (cursor.moveToFirst()) cobrado = cursor.getFloat(0);
        cursor.close();
        return cobrado;
    }

    /**
     * True when a receivable of the client (PCOB, not yet settled) still has an amount pending
     * after the collections made here and its due date (column 13, yyyyMMdd) is more than iDias
     * days before cFecha (dd/MM/yyyy). iDias of 0 or less never flags.
     */
    public boolean RiesDias(String cCodigo, String cFecha, int iDias, Context context) {
        // Starts false, and only the loop sets it true; a failure anywhere leaves whatever value
        // it held at that point.
        boolean lDias = false;
        SimpleDateFormat objSDF = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        try {
            // An unparsable cFecha throws ParseException, which the catch below turns into a false
            // result.
            Date fecha = objSDF.parse(cFecha);
            // fdPcoHab = 0 keeps only receivables not yet settled; the rows are read by column
            // position below.
            Cursor cursorPCB = bd.rawQuery("SELECT * FROM Pcob WHERE fcPcoCod = ? AND fdPcoHab = 0", new String[]{cCodigo});
            try {
            // The loop stops as soon as one receivable is flagged, so later receivables are not
            // looked at.
            while (!lDias && cursorPCB.moveToNext()) {
                String lcFecha = cursorPCB.getString(13);
                // Due dates shorter than 8 characters cannot be split into day, month and year, so
                // those receivables are skipped.
                if (lcFecha == null || lcFecha.trim().length() < 8) continue;
                // Pending amount is column 11 minus column 12, before collections made on the
                // device are subtracted.
                float lnPendiente = cursorPCB.getFloat(11) - cursorPCB.getFloat(12);
                // A collection matches the receivable on exercise, series, centre, terminal,
                // number, due number and document. The number is written with Locale.US %f so the
                // decimal separator is always a point, e.g. 1234 becomes 1234.000000.
                Cursor cursorCOB = bd.rawQuery("SELECT SUM(fdCobCobrado) FROM Cobros WHERE fcCobCod = ? AND fiCobEje = " + cursorPCB.getInt(2)
                        + " AND fcCobSer = ? AND fiCobCen = " + cursorPCB.getInt(4) + " AND fiCobTer = " + cursorPCB.getInt(5)
                        + " AND fdCobNum = " + String.format(Locale.US, "%f", cursorPCB.getFloat(6)) + " AND fiCobVto = " + cursorPCB.getInt(10)
                        + " AND fcCobDocum = ?", new String[]{cCodigo, String.valueOf(cursorPCB.getString(3)), String.valueOf(cursorPCB.getString(7))});
                if (cursorCOB.moveToFirst()) lnPendiente -= cursorCOB.getFloat(0);
                cursorCOB.close();
                // Rounding to two decimals drops float residue, e.g. 0.004 left after subtraction
                // counts as settled.
                if (MdShared.Redondear(lnPendiente, 2) != 0) {
                    // The yyyyMMdd text is rearranged into dd/MM/yyyy so the same formatter as
                    // cFecha can parse it.
                    Date vto = objSDF.parse(lcFecha.substring(6, 8) + "/" + lcFecha.substring(4, 6) + "/" + lcFecha.substring(0, 4));
                    // The test is strict: with iDias 30, a count of 31 from
                    // numeroDiasEntreDosFechas flags the receivable and a count of 30 does not.
                    if (iDias > 0 && iDias < FrmRiesgos.numeroDiasEntreDosFechas(vto, fecha)) lDias = true;
                }
            }
            } finally {
                // The outer cursor is closed even when parsing or the inner query throws.
                cursorPCB.close();
            }
        } catch (Exception e) {
            // The exception is only printed and not rethrown, so callers cannot tell a failure
            // from a client with nothing overdue.
            e.printStackTrace();
        }
        return lDias;
    }

    /**
     * Documents made here for the client/DE (PedidosCab) other than cPedido, counted as pending
     * for the risk; orders count only when cOpcion is "1".
     */
    public int DocHechosPend(String cCodigo, int iDE, String cPedido, String cOpcion, String cFun10, String cFun11) throws SQLException {
        int num = 0;
        // cPedido excludes the document being edited. Any cOpcion other than "1" (after trimming)
        // also excludes rows whose fcDocDoc is 'Pedido'.
        String sql = "SELECT COUNT(*) FROM PedidosCab WHERE fcCliente = ? AND fiDE = " + iDE + " AND fcPedido <> ?"
                + ("1".equals(cOpcion.trim()) ? "" : " AND fcDocDoc <> 'Pedido'");
        Cursor cursor = bd.rawQuery(sql, new String[]{cCodigo, cPedido});
        if (cursor.moveToFirst()) num = cursor.getInt(0);
        cursor.close();
        return num;
    }

    /**
     * The key (85 characters) of the loyalty price band (PrxTabPolPro) whose client field
     * (substring 41-51, as in the promotion key: the code padded on the left to 10) is the
     * client; "" when it has none.
     */
    public String Fidelizacion(String cCodigo, int iDE, String cFecha) throws SQLException {
        String clave = "";
        // SQLite substr is 1-based, so position 42 for 10 characters covers Java indices 41 to 50
        // of the key; the code is left-padded to 10 with MdShared.LPAD so it compares equal.
        Cursor cursor = bd.rawQuery("SELECT fcPrxTPPClave FROM PrxTabPolPro WHERE substr(fcPrxTPPClave, 42, 10) = ?",
                new String[]{MdShared.LPAD(cCodigo, 10)});
        // Only the first matching key is returned when several bands name the client.
        if (cursor.moveToFirst()) clave = cursor.getString(0);
        cursor.close();
        return clave == null ? "" : clave;
    }

    /**
     * Inserts the client (any earlier row of the same code and DE is replaced), under the next
     * fiCli_Ind. The arguments are the CLIENTES columns in table order.
     */
    public void CrearCliente(String fcCliCod, int fiCliDE, String fcCliNomFis, String fcCliNomCom, String fcCliPers, String
                             fcCliCif, String fcCliSig, String fcCliNum, String fcCliDom, String fcCliCodPos, String fcCliPob,
                             String fcCliProv, String fcCliPed, int fiCliTar, int fiCliZon, int fiCliEstab, int fiCliCan, int
                             fiCliFide, String fcCliTplg, int fiCliTipo, int fiCliFPag, float fdCliDto, float fdCliDtoDOS, String
                             fcCliTf1, String fcCliTlf2, int fiCliTipFac, int fiCliDPag1, int fiCliDPag2, int fiCliDPag3, String
                             fcCliVarSW, float fdCliFin, float fdCliFinDOS, int fiCliRegimen, int fiCliTabNego, int fiCliAgencia,
                             String fcCliRieCero, float fdCliRiesgo, float fdCliRiesAcum, int fiCliMaxDias, int fiCliMaxDoc, int
                             fiCliMaxDocDOS, float fdCliMaxImp, int fiRieDocAcum, String fcRieAutCla, String fcRieDeFec, String
                             fcRieHaFec, String fcCliSitu, int fiCliTabSuge, String fcCliPromInt, float fdRieSal, float fdRieAlb,
                             float fdRieRec, float fdRiePed, float fdRieD, float fdRieDAlb, float fdRieDPed, float fdRiePCD,
                             float fdGPSLatFis, float fdGPSLonFis, float fdGPSLatPos, float fdGPSLonPos, float fdGPSLatEnt, float
                             fdGPSLonEnt, String fcCliMAper, String fcCliMCier, String fcCliTAper, String fcCliTCier, float
                             fdCliDtoMer) throws SQLException {
        // Deleting first makes the insert act as a replace for the same code and DE; any other DE
        // of the code stays untouched.
        bd.execSQL("DELETE FROM CLIENTES WHERE fcCliCod = ? AND fiCliDE = " + fiCliDE, new Object[]{fcCliCod});
        int id = 0;
        // The new row takes one more than the highest index left after the delete, so if the
        // deleted row held the highest index, that index is used again.
        Cursor cursor = bd.rawQuery("SELECT MAX(fiCli_Ind) FROM CLIENTES", null);
        if (cursor.moveToFirst()) id = cursor.getInt(0);
        cursor.close();
        Object[] valores = new Object[]{id + 1, fcCliCod, fiCliDE, fcCliNomFis, fcCliNomCom, fcCliPers, fcCliCif, fcCliSig, fcCliNum, fcCliDom,
                fcCliCodPos, fcCliPob, fcCliProv, fcCliPed, fiCliTar, fiCliZon, fiCliEstab, fiCliCan, fiCliFide,
                fcCliTplg, fiCliTipo, fiCliFPag, fdCliDto, fdCliDtoDOS, fcCliTf1, fcCliTlf2, fiCliTipFac,
                fiCliDPag1, fiCliDPag2, fiCliDPag3, fcCliVarSW, fdCliFin, fdCliFinDOS, fiCliRegimen, fiCliTabNego,
                fiCliAgencia, fcCliRieCero, fdCliRiesgo, fdCliRiesAcum, fiCliMaxDias, fiCliMaxDoc, fiCliMaxDocDOS,
                fdCliMaxImp, fiRieDocAcum, fcRieAutCla, fcRieDeFec, fcRieHaFec, fcCliSitu, fiCliTabSuge,
                fcCliPromInt, fdRieSal, fdRieAlb, fdRieRec, fdRiePed, fdRieD, fdRieDAlb, fdRieDPed, fdRiePCD,
                fdGPSLatFis, fdGPSLonFis, fdGPSLatPos, fdGPSLonPos, fdGPSLatEnt, fdGPSLonEnt, fcCliMAper,
                fcCliMCier, fcCliTAper, fcCliTCier, fdCliDtoMer};
        // The ? marks are built from the array length, so the count always equals the number of
        // values; the column list in the INSERT must still be kept in the same order as the array.
        StringBuilder marcas = new StringBuilder("?");
        for (int i = 1; i < valores.length; i++) marcas.append(",?");
        bd.execSQL("INSERT INTO CLIENTES (fiCli_Ind, fcCliCod, fiCliDE, fcCliNomFis, fcCliNomCom, fcCliPers, fcCliCif, fcCliSig,"
                + "fcCliNum, fcCliDom, fcCliCodPos, fcCliPob, fcCliProv, fcCliPed, fiCliTar, fiCliZon,"
                + "fiCliEstab, fiCliCan, fiCliFide, fcCliTplg, fiCliTipo, fiCliFPag, fdCliDto, fdCliDtoDOS,"
                + "fcCliTf1, fcCliTlf2, fiCliTipFac, fiCliDPag1, fiCliDPag2, fiCliDPag3, fcCliVarSW,"
                + "fdCliFin, fdCliFinDOS, fiCliRegimen, fiCliTabNego, fiCliAgencia, fcCliRieCero,"
                + "fdCliRiesgo, fdCliRiesAcum, fiCliMaxDias, fiCliMaxDoc, fiCliMaxDocDOS, fdCliMaxImp,"
                + "fiRieDocAcum, fcRieAutCla, fcRieDeFec, fcRieHaFec, fcCliSitu, fiCliTabSuge, fcCliPromInt,"
                + "fdRieSal, fdRieAlb, fdRieRec, fdRiePed, fdRieD, fdRieDAlb, fdRieDPed, fdRiePCD,"
                + "fdGPSLatFis, fdGPSLonFis, fdGPSLatPos, fdGPSLonPos, fdGPSLatEnt, fdGPSLonEnt, fcCliMAper,"
                + "fcCliMCier, fcCliTAper, fcCliTCier, fdCliDtoMer) VALUES (" + marcas + ")", valores);
    }

}
