package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import quaritix.beans.ClienteEmail;
import quaritix.beans.ClienteModif;

/**
 * Reads and writes the changes of client data waiting to be sent (CLIMODF, one row per client
 * code and DE), and the client's e-mail (CLIMAIL) and type (CLIENTES) FrmCliModf shows. Columns
 * are named, so the code does not depend on where FrmStart.ComprobarVersion's ALTER TABLE ADDs
 * put them; FrmComm sends the rows by position (Dias and Freq at 23 and 24).
 */
public class GestorCliModf {

    private final SQLiteDatabase bd;

    public GestorCliModf(SQLiteDatabase bd) {
        this.bd = bd;
    }

    private static final String COLUMNAS = "fcMCliCod, fiMCliDE, fcMCliNomFis, fcMCliNomCom, fcMCliPers, fcMCliCif, "
            + "fcMCliSig, fcMCliNum, fcMCliDom, fcMCliCodPos, fcMCliPob, fcMCliProv, fcMCliEmail, fcMCliTf1, fcMCliSitu, "
            + "fdMCliGPSLatEnt, fdMCliGPSLonEnt, fcMCliMotivo, fcMCliFecha, fiMCliRutMov, fiMCliRutRep, fiMCliAgente, "
            + "fcMCliDias, fcMCliFreq, fiMCliEstab, fcMCliOKMail, fcMCliMAper, fcMCliMCier, fcMCliTAper, fcMCliTCier";

    /**
     * Adds the change of a client. The date is today's; the e-mail goes into both fcMCliEmail and
     * fcMCliOKMail (the one CargarCliente reads back and FrmComm sends).
     */
    public void Grabar(String cCod, int iDE, String cNomFis, String cNomCom, String cPers, String cCif, String cSig,
                       String cNum, String cDom, String cCodPos, String cPob, String cProv, String cEmail, String cTf1,
                       String cSitu, float dLat, float dLon, String cMotivo, int iRutMov, int iRutRep, int iAgente,
                       String cDias, String cFreq, int iEstab, String cMAper, String cMCier, String cTAper,
                       String cTCier) throws SQLException {
        int iInd = 0;
        Cursor cursor = bd.rawQuery("SELECT MAX(fiMCli_Ind) FROM CLIMODF", null);
        if (cursor.moveToFirst()) iInd = cursor.getInt(0);
        cursor.close();
        iInd++;
        bd.execSQL("INSERT INTO CLIMODF (fiMCli_Ind, " + COLUMNAS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
                        + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{iInd, cCod, iDE, cNomFis, cNomCom, cPers, cCif, cSig, cNum, cDom, cCodPos, cPob, cProv,
                        cEmail, cTf1, cSitu, dLat, dLon, cMotivo, hoy(), iRutMov, iRutRep, iAgente, cDias, cFreq,
                        iEstab, cEmail, cMAper, cMCier, cTAper, cTCier});
    }

    /**
     * Rewrites the pending change of the client code/DE (the CIF comes before the contact person
     * here, as FrmCliModf calls it); the agent stays and the date becomes today's.
     */
    public void UpdateDatos(String cCod, int iDE, String cNomFis, String cNomCom, String cCif, String cPers,
                            String cSig, String cNum, String cDom, String cCodPos, String cPob, String cProv,
                            String cEmail, String cTf1, String cSitu, float dLat, float dLon, String cMotivo,
                            int iRutMov, int iRutRep, String cDias, String cFreq, int iEstab, String cMAper,
                            String cMCier, String cTAper, String cTCier) throws SQLException {
        bd.execSQL("UPDATE CLIMODF SET fcMCliNomFis = ?, fcMCliNomCom = ?, fcMCliPers = ?, fcMCliCif = ?, fcMCliSig = ?,"
                        + " fcMCliNum = ?, fcMCliDom = ?, fcMCliCodPos = ?, fcMCliPob = ?, fcMCliProv = ?, fcMCliEmail = ?,"
                        + " fcMCliTf1 = ?, fcMCliSitu = ?, fdMCliGPSLatEnt = ?, fdMCliGPSLonEnt = ?, fcMCliMotivo = ?,"
                        + " fcMCliFecha = ?, fiMCliRutMov = ?, fiMCliRutRep = ?, fcMCliDias = ?, fcMCliFreq = ?,"
                        + " fiMCliEstab = ?, fcMCliOKMail = ?, fcMCliMAper = ?, fcMCliMCier = ?, fcMCliTAper = ?,"
                        + " fcMCliTCier = ? WHERE fcMCliCod = ? AND fiMCliDE = ?",
                new Object[]{cNomFis, cNomCom, cPers, cCif, cSig, cNum, cDom, cCodPos, cPob, cProv, cEmail, cTf1,
                        cSitu, dLat, dLon, cMotivo, hoy(), iRutMov, iRutRep, cDias, cFreq, iEstab, cEmail, cMAper,
                        cMCier, cTAper, cTCier, cCod, iDE});
    }

    /**
     * The pending change of the client code/DE, or null when it has none.
     */
    public ClienteModif LeeCliM(String cCod, int iDE) throws SQLException {
        ClienteModif registro = null;
        Cursor cursor = bd.rawQuery("SELECT " + COLUMNAS + " FROM CLIMODF WHERE fcMCliCod = ? AND fiMCliDE = ?",
                new String[]{cCod, String.valueOf(iDE)});
        if (cursor.moveToFirst()) {
            registro = new ClienteModif(
                    cursor.getString(0),
                    cursor.getInt(1),
                    cursor.getString(2),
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
                    cursor.getString(14),
                    cursor.getFloat(15),
                    cursor.getFloat(16),
                    cursor.getString(17),
                    cursor.getString(18),
                    cursor.getString(19),
                    cursor.getInt(20),
                    cursor.getInt(21),
                    cursor.getString(22),
                    cursor.getString(23),
                    cursor.getInt(24),
                    cursor.getString(25),
                    cursor.getString(26),
                    cursor.getString(27),
                    cursor.getString(28),
                    cursor.getString(29));
        }
        cursor.close();
        return registro;
    }

    /**
     * Fiscal name and CIF of the pending change of the client, or null when it has none.
     */
    public ClienteModif DatosModificados(String cCod, int iDE) throws SQLException {
        ClienteModif registro = null;
        Cursor cursor = bd.rawQuery("SELECT fcMCliNomFis, fcMCliCif FROM CLIMODF WHERE fcMCliCod = ? AND fiMCliDE = ?",
                new String[]{cCod, String.valueOf(iDE)});
        if (cursor.moveToFirst()) {
            registro = new ClienteModif(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return registro;
    }

    /**
     * The e-mail of the client in CLIMAIL (with several rows the last one read, as the other
     * readers of CLIMAIL do), or null when it has none.
     */
    public ClienteEmail LeeEmail(String cCod, int iDE) throws SQLException {
        ClienteEmail registro = null;
        Cursor cursor = bd.rawQuery("SELECT fcEMmail FROM CLIMAIL WHERE fcEMCod = ? AND fiEMDE = ?",
                new String[]{cCod, String.valueOf(iDE)});
        while (cursor.moveToNext()) {
            registro = new ClienteEmail(cCod, iDE, cursor.getString(0));
        }
        cursor.close();
        return registro;
    }

    /**
     * The client type (CLIENTES.fiCliTipo) of the client code/DE; 0 when it is not found.
     */
    public int TipoCliente(String cCod, int iDE) throws SQLException {
        int iTipo = 0;
        Cursor cursor = bd.rawQuery("SELECT fiCliTipo FROM CLIENTES WHERE fcCliCod = ? AND fiCliDE = ?",
                new String[]{cCod, String.valueOf(iDE)});
        if (cursor.moveToFirst()) iTipo = cursor.getInt(0);
        cursor.close();
        return iTipo;
    }

    private String hoy() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
    }

}
