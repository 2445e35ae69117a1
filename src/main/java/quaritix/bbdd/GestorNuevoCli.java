/*
 * Stores and reads new-client rows of NUEVOCLI through the SQLiteDatabase given at construction,
 * which every method uses directly with no transaction of its own. Graba inserts a whole row,
 * UpdateDatos and UpdateDatos2 rewrite the client data of an existing fiNCli_Ind, and
 * GrabaDatosDocumento later writes the document key into that same row; neither update touches
 * those document-key columns. LeeCliente rebuilds a NuevoCli from SELECT * by column position, so
 * the table's column order, Graba's column list and the bean constructor must stay aligned.
 * ComprobarBaja says whether a client is already replaced, LeeEmail reads CLIMAIL, and
 * DeleteBlancos removes unnamed rows; SQL failures reach the caller as SQLException.
 */
package quaritix.bbdd;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.NuevoCli;

/**
 * Reads and writes the new clients of NUEVOCLI (keyed by fiNCli_Ind). A new client's documents
 * carry the code "NUEVO CLIE" and the fiNCli_Ind of its row as DE. A row made to change a new
 * client that a document already uses keeps in fiNCliDE the fiNCli_Ind of that first row, and a
 * new client that replaces a dropped one (motive 997) keeps the dropped client in
 * fcNCliCodBaja/fiNCliDEBaja. Columns in the order of FrmStart.ComprobarVersion.
 */
public class GestorNuevoCli {

    /**
     * The handle every query here runs on; this class never opens or closes it, so the caller
     * decides its lifetime.
     */
    private final SQLiteDatabase bd;
    private final Activity actividad;

    /**
     * Only stores the two references; no SQL runs until a method is called.
     */
    public GestorNuevoCli(SQLiteDatabase bd, Activity actividad) {
        this.bd = bd;
        this.actividad = actividad;
    }

    /**
     * Inserts a whole row, all 42 columns of FrmStart's CREATE TABLE in their order.
     */
    public void Graba(int fiNCli_Ind, String fcNCliPed, int fiNCliEje, String fcNCliSerie, int fiNCLiCentro,
                      int fiNCliTermi, float fdNCliNumero, String fcNCliCod, int fiNCliDE, String fcNCliNomFis,
                      String fcNCliNomCom, String fcNCliPers, String fcNCliCif, String fcNCliSig, String fcNCliNum,
                      String fcNCliDom, String fcNCliCodPos, String fcNCliPob, String fcNCliProv, String fcNCliTf1,
                      String fcNCliEmail, int fiNCliRegFis, int fiNCliTarifa, int fiNCliTipoFac, int fiNCliEstable,
                      int fiNCliRutRepa, int fiNCliRutMov, String fcNCliDias, String fcNCliFreq, float fdNCliGPSLatEnt,
                      float fdNCliGPSLonEnt, String fcNCliMAper, String fcNCliMCier, String fcNCliTAper,
                      String fcNCliTCier, String fcNCliMotivo, String fcNCliCodBaja, int fiNCliDEBaja,
                      String fcNCliFechaAlta, String fcNCliCheck, int fiNCliAge, int fiNCliForPago) throws SQLException {
        // The 42 column names and 42 placeholders pair up by position with the bind array below;
        // since SQLite stores any type in any column, a value moved one slot lands in the wrong
        // column without an error.
        String sql = "INSERT INTO NUEVOCLI (" + "fiNCli_Ind, fcNCliPed, fiNCliEje, fcNCliSerie, fiNCLiCentro, fiNCliTermi, fdNCliNumero, fcNCliCod, " +
                "fiNCliDE, fcNCliNomFis, fcNCliNomCom, fcNCliPers, fcNCliCif, fcNCliSig, fcNCliNum, fcNCliDom, " +
                "fcNCliCodPos, fcNCliPob, fcNCliProv, fcNCliTf1, fcNCliEmail, fiNCliRegFis, fiNCliTarifa, " +
                "fiNCliTipoFac, fiNCliEstable, fiNCliRutRepa, fiNCliRutMov, fcNCliDias, fcNCliFreq, fdNCliGPSLatEnt, " +
                "fdNCliGPSLonEnt, fcNCliMAper, fcNCliMCier, fcNCliTAper, fcNCliTCier, fcNCliMotivo, fcNCliCodBaja, " +
                "fiNCliDEBaja, fcNCliFechaAlta, fcNCliCheck, fiNCliAge, fiNCliForPago" +
                ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // Each int and float is boxed here; ints bind as integers, floats as real numbers and
        // strings as text, and a null String is stored as SQL NULL.
        bd.execSQL(sql, new Object[]{fiNCli_Ind, fcNCliPed, fiNCliEje, fcNCliSerie, fiNCLiCentro, fiNCliTermi, fdNCliNumero, fcNCliCod,
                fiNCliDE, fcNCliNomFis, fcNCliNomCom, fcNCliPers, fcNCliCif, fcNCliSig, fcNCliNum, fcNCliDom,
                fcNCliCodPos, fcNCliPob, fcNCliProv, fcNCliTf1, fcNCliEmail, fiNCliRegFis, fiNCliTarifa,
                fiNCliTipoFac, fiNCliEstable, fiNCliRutRepa, fiNCliRutMov, fcNCliDias, fcNCliFreq, fdNCliGPSLatEnt,
                fdNCliGPSLonEnt, fcNCliMAper, fcNCliMCier, fcNCliTAper, fcNCliTCier, fcNCliMotivo, fcNCliCodBaja,
                fiNCliDEBaja, fcNCliFechaAlta, fcNCliCheck, fiNCliAge, fiNCliForPago});
    }

    /**
     * Rewrites the client data of the row fiNCli_Ind, code and DE included.
     */
    public void UpdateDatos(String fcNCliCod, int fiNCliDE, String fcNCliNomFis, String fcNCliNomCom, String fcNCliPers,
                            String fcNCliCif, String fcNCliSig, String fcNCliNum, String fcNCliDom, String fcNCliCodPos,
                            String fcNCliPob, String fcNCliProv, String fcNCliTf1, String fcNCliEmail, int fiNCliRegFis,
                            int fiNCliTarifa, int fiNCliTipoFac, int fiNCliEstable, int fiNCliRutRepa, int fiNCliRutMov,
                            String fcNCliDias, String fcNCliFreq, float fdNCliGPSLatEnt, float fdNCliGPSLonEnt,
                            String fcNCliMAper, String fcNCliMCier, String fcNCliTAper, String fcNCliTCier, String fcNCliMotivo,
                            String fcNCliCodBaja, int fiNCliDEBaja, String fcNCliFechaAlta, int fiNCli_Ind, String fcNCliCheck,
                            int fiNCliAge, int fiNCliForPago) throws SQLException {
        // The SET list has 35 columns and the WHERE adds the key as the 36th placeholder;
        // fcNCliPed through fdNCliNumero are left out, so a document key written by
        // GrabaDatosDocumento survives this update. When no row has that fiNCli_Ind, nothing
        // changes and no error is raised.
        String sql = "UPDATE NUEVOCLI SET fcNCliCod = ?, fiNCliDE = ?, fcNCliNomFis = ?, fcNCliNomCom = ?, fcNCliPers = ?, fcNCliCif = ?, " +
                "fcNCliSig = ?, fcNCliNum = ?, fcNCliDom = ?, fcNCliCodPos = ?, fcNCliPob = ?, fcNCliProv = ?, " +
                "fcNCliTf1 = ?, fcNCliEmail = ?, fiNCliRegFis = ?, fiNCliTarifa = ?, fiNCliTipoFac = ?, " +
                "fiNCliEstable = ?, fiNCliRutRepa = ?, fiNCliRutMov = ?, fcNCliDias = ?, fcNCliFreq = ?, " +
                "fdNCliGPSLatEnt = ?, fdNCliGPSLonEnt = ?, fcNCliMAper = ?, fcNCliMCier = ?, fcNCliTAper = ?, " +
                "fcNCliTCier = ?, fcNCliMotivo = ?, fcNCliCodBaja = ?, fiNCliDEBaja = ?, fcNCliFechaAlta = ?, " +
                "fcNCliCheck = ?, fiNCliAge = ?, fiNCliForPago = ?" +
                " WHERE fiNCli_Ind = ?";
        // fiNCli_Ind sits between fcNCliFechaAlta and fcNCliCheck in the parameter list, but it
        // must go last here to fill the WHERE placeholder.
        bd.execSQL(sql, new Object[]{fcNCliCod, fiNCliDE, fcNCliNomFis, fcNCliNomCom, fcNCliPers, fcNCliCif, fcNCliSig, fcNCliNum,
                fcNCliDom, fcNCliCodPos, fcNCliPob, fcNCliProv, fcNCliTf1, fcNCliEmail, fiNCliRegFis, fiNCliTarifa,
                fiNCliTipoFac, fiNCliEstable, fiNCliRutRepa, fiNCliRutMov, fcNCliDias, fcNCliFreq, fdNCliGPSLatEnt,
                fdNCliGPSLonEnt, fcNCliMAper, fcNCliMCier, fcNCliTAper, fcNCliTCier, fcNCliMotivo, fcNCliCodBaja,
                fiNCliDEBaja, fcNCliFechaAlta, fcNCliCheck, fiNCliAge, fiNCliForPago, fiNCli_Ind});
    }

    /**
     * As UpdateDatos, but leaves fiNCliDE as it is: FrmNuevoCli uses it to bring the row a
     * document already points to up to date with a change.
     */
    public void UpdateDatos2(String fcNCliCod, String fcNCliNomFis, String fcNCliNomCom, String fcNCliPers, String fcNCliCif,
                             String fcNCliSig, String fcNCliNum, String fcNCliDom, String fcNCliCodPos, String fcNCliPob,
                             String fcNCliProv, String fcNCliTf1, String fcNCliEmail, int fiNCliRegFis, int fiNCliTarifa,
                             int fiNCliTipoFac, int fiNCliEstable, int fiNCliRutRepa, int fiNCliRutMov, String fcNCliDias,
                             String fcNCliFreq, float fdNCliGPSLatEnt, float fdNCliGPSLonEnt, String fcNCliMAper,
                             String fcNCliMCier, String fcNCliTAper, String fcNCliTCier, String fcNCliMotivo,
                             String fcNCliCodBaja, int fiNCliDEBaja, String fcNCliFechaAlta, int fiNCli_Ind, String fcNCliCheck,
                             int fiNCliAge, int fiNCliForPago) throws SQLException {
        // Same statement as UpdateDatos without fiNCliDE: 34 SET columns plus the key, and the
        // document-key columns are again not written.
        String sql = "UPDATE NUEVOCLI SET fcNCliCod = ?, fcNCliNomFis = ?, fcNCliNomCom = ?, fcNCliPers = ?, fcNCliCif = ?, fcNCliSig = ?, " +
                "fcNCliNum = ?, fcNCliDom = ?, fcNCliCodPos = ?, fcNCliPob = ?, fcNCliProv = ?, fcNCliTf1 = ?, " +
                "fcNCliEmail = ?, fiNCliRegFis = ?, fiNCliTarifa = ?, fiNCliTipoFac = ?, fiNCliEstable = ?, " +
                "fiNCliRutRepa = ?, fiNCliRutMov = ?, fcNCliDias = ?, fcNCliFreq = ?, fdNCliGPSLatEnt = ?, " +
                "fdNCliGPSLonEnt = ?, fcNCliMAper = ?, fcNCliMCier = ?, fcNCliTAper = ?, fcNCliTCier = ?, " +
                "fcNCliMotivo = ?, fcNCliCodBaja = ?, fiNCliDEBaja = ?, fcNCliFechaAlta = ?, fcNCliCheck = ?, " +
                "fiNCliAge = ?, fiNCliForPago = ?" +
                " WHERE fiNCli_Ind = ?";
        // The key goes last again, matching the single WHERE placeholder; every other value
        // follows the SET order above one for one.
        bd.execSQL(sql, new Object[]{fcNCliCod, fcNCliNomFis, fcNCliNomCom, fcNCliPers, fcNCliCif, fcNCliSig, fcNCliNum, fcNCliDom,
                fcNCliCodPos, fcNCliPob, fcNCliProv, fcNCliTf1, fcNCliEmail, fiNCliRegFis, fiNCliTarifa,
                fiNCliTipoFac, fiNCliEstable, fiNCliRutRepa, fiNCliRutMov, fcNCliDias, fcNCliFreq, fdNCliGPSLatEnt,
                fdNCliGPSLonEnt, fcNCliMAper, fcNCliMCier, fcNCliTAper, fcNCliTCier, fcNCliMotivo, fcNCliCodBaja,
                fiNCliDEBaja, fcNCliFechaAlta, fcNCliCheck, fiNCliAge, fiNCliForPago, fiNCli_Ind});
    }

    /**
     * The row fiNCli_Ind (the DE of a "NUEVO CLIE" document), or null.
     */
    public NuevoCli LeeCliente(int iIndice) throws SQLException {
        // Stays null when no row has the index, which is what callers get for an unknown DE.
        NuevoCli registro = null;
        // rawQuery accepts only String arguments, so the int index is bound as its decimal text.
        Cursor cursor = bd.rawQuery("SELECT * FROM NUEVOCLI WHERE fiNCli_Ind = ?", new String[]{String.valueOf(iIndice)});
        // Only the first matching row is read; any further rows with the same fiNCli_Ind are
        // ignored.
        if (cursor.moveToFirst()) {
            // The 42 positions follow the table's column order, not the column names. For example,
            // 36 and 37 are fcNCliCodBaja and fiNCliDEBaja, and 40 and 41 are fiNCliAge and
            // fiNCliForPago. getString returns null for a NULL column, so text fields of the bean
            // can be null.
            registro = new NuevoCli(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getString(3),
                    cursor.getInt(4),
                    cursor.getInt(5),
                    cursor.getFloat(6),
                    cursor.getString(7),
                    cursor.getInt(8),
                    cursor.getString(9),
                    cursor.getString(10),
                    cursor.getString(11),
                    cursor.getString(12),
                    cursor.getString(13),
                    cursor.getString(14),
                    cursor.getString(15),
                    cursor.getString(16),
                    cursor.getString(17),
                    cursor.getString(18),
                    cursor.getString(19),
                    cursor.getString(20),
                    cursor.getInt(21),
                    cursor.getInt(22),
                    cursor.getInt(23),
                    cursor.getInt(24),
                    cursor.getInt(25),
                    cursor.getInt(26),
                    cursor.getString(27),
                    cursor.getString(28),
                    cursor.getFloat(29),
                    cursor.getFloat(30),
                    cursor.getString(31),
                    cursor.getString(32),
                    cursor.getString(33),
                    cursor.getString(34),
                    cursor.getString(35),
                    cursor.getString(36),
                    cursor.getInt(37),
                    cursor.getString(38),
                    cursor.getString(39),
                    cursor.getInt(40),
                    cursor.getInt(41));
        }
        // Closed on both the found and the not-found path before returning.
        cursor.close();
        return registro;
    }

    /**
     * The e-mail of an existing client (CLIMAIL); with several rows the last one read, as the
     * other readers of CLIMAIL do. "" when it has none.
     */
    public String LeeEmail(String cCodigo, int iDE) throws SQLException {
        // The "" result covers both cases: no matching row, and rows whose fcEMmail values are all
        // NULL.
        String cEmail = "";
        // Both the code and the DE must match; the DE goes in as text.
        Cursor cursor = bd.rawQuery("SELECT fcEMmail FROM CLIMAIL WHERE fcEMCod = ? AND fiEMDE = ?",
                new String[]{cCodigo, String.valueOf(iDE)});
        // Every row is visited, and each non-NULL value overwrites the one before. With rows A,
        // NULL, B in read order the result is B. With no ORDER BY, SQLite chooses that read order.
        while (cursor.moveToNext()) {
            if (cursor.getString(0) != null) cEmail = cursor.getString(0);
        }
        // Closed only after the whole loop, once every row has been read.
        cursor.close();
        return cEmail;
    }

    /**
     * True when a new client already replaces the client cCodigo/iDE (it is already dropped).
     */
    public boolean ComprobarCli(String cCodigo, int iDE) throws SQLException {
        // Gives exactly the ComprobarBaja answer for the same code and DE.
        return ComprobarBaja(cCodigo, iDE);
    }

    /**
     * True when a new client of NUEVOCLI replaces the client cCodigo/iDE, so it is being dropped.
     */
    public boolean ComprobarBaja(String cCodigo, int iDE) throws SQLException {
        // Matches rows whose dropped-client columns hold this code and DE; the selected index
        // itself is never read.
        Cursor cursor = bd.rawQuery("SELECT fiNCli_Ind FROM NUEVOCLI WHERE fcNCliCodBaja = ? AND fiNCliDEBaja = ?",
                new String[]{cCodigo, String.valueOf(iDE)});
        // moveToFirst is true as soon as one such row exists, so two replacing rows give the same
        // true as one.
        boolean lBaja = cursor.moveToFirst();
        // Closed before the flag is returned.
        cursor.close();
        return lBaja;
    }

    /**
     * Writes the key of the document made for the new client into its row (fiNCli_Ind = iDE, the
     * DE of the document).
     */
    public void GrabaDatosDocumento(String cPedido, int iEje, String cSerie, int iCentro, int iTermi, float dNumero,
                                    int iDE) throws SQLException {
        // Sets only the six document-key columns of the row whose fiNCli_Ind equals iDE, so a
        // document with DE 7 updates row 7. With no such row the statement changes nothing.
        bd.execSQL("UPDATE NUEVOCLI SET fcNCliPed = ?, fiNCliEje = ?, fcNCliSerie = ?, fiNCLiCentro = ?, fiNCliTermi = ?,"
                        + " fdNCliNumero = ? WHERE fiNCli_Ind = ?",
                new Object[]{cPedido, iEje, cSerie, iCentro, iTermi, dNumero, iDE});
    }

    /**
     * Removes the rows without a fiscal name before NUEVOCLI is sent.
     */
    public void DeleteBlancos() throws SQLException {
        // SQLite's trim strips spaces, so a name that is NULL, empty or only spaces is deleted
        // while " A " stays. Deleted rows can no longer be found by LeeCliente.
        bd.execSQL("DELETE FROM NUEVOCLI WHERE fcNCliNomFis IS NULL OR trim(fcNCliNomFis) = ''");
    }

}
