package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.General;

/**
 * Reads and writes the single row (fiGenCod = 1) of the GENERAL table: the device's working
 * settings, the visit position on the route and the current agent, seller and vehicle.
 */
public class GestorGeneral {

    private final SQLiteDatabase bd;

    public GestorGeneral(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Returns the settings row, or null when GENERAL has no row 1. Columns are read by position
     * from SELECT *, in the order of the General constructor; the last four (fcGenVarios,
     * fiGenCopias, fdGenRenta, fcGenVar2) are the ones FrmStart.ComprobarVersion adds.
     */
    public General leeGeneral() throws SQLException {
        General registro = null;
        Cursor cursor = bd.rawQuery("SELECT * FROM GENERAL WHERE fiGenCod = 1", null);
        if (cursor.moveToFirst()) {
            registro = new General(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getInt(4),
                    cursor.getInt(5),
                    cursor.getInt(6),
                    cursor.getInt(7),
                    cursor.getString(8),
                    cursor.getString(9),
                    cursor.getString(10),
                    cursor.getString(11),
                    cursor.getString(12),
                    cursor.getString(13),
                    cursor.getInt(14),
                    cursor.getInt(15),
                    cursor.getString(16),
                    cursor.getString(17),
                    cursor.getInt(18),
                    cursor.getString(19),
                    cursor.getString(20),
                    cursor.getString(21),
                    cursor.getString(22),
                    cursor.getString(23),
                    cursor.getString(24),
                    cursor.getString(25),
                    cursor.getString(26),
                    cursor.getString(27),
                    cursor.getString(28),
                    cursor.getString(29),
                    cursor.getInt(30),
                    cursor.getInt(31),
                    cursor.getString(32),
                    cursor.getString(33),
                    cursor.getString(34),
                    cursor.getInt(35),
                    cursor.getInt(36),
                    cursor.getInt(37),
                    cursor.getInt(38),
                    cursor.getString(39),
                    cursor.getInt(40),
                    cursor.getInt(41),
                    cursor.getString(42),
                    cursor.getInt(43),
                    cursor.getInt(44),
                    cursor.getString(45),
                    cursor.getString(46),
                    cursor.getString(47),
                    cursor.getString(48),
                    cursor.getString(49),
                    cursor.getString(50),
                    cursor.getString(51),
                    cursor.getString(52),
                    cursor.getInt(53),
                    cursor.getFloat(54),
                    cursor.getFloat(55),
                    cursor.getString(56),
                    cursor.getString(57),
                    cursor.getString(58),
                    cursor.getString(59),
                    cursor.getString(60),
                    cursor.getString(61),
                    cursor.getInt(62),
                    cursor.getInt(63),
                    cursor.getInt(64),
                    cursor.getInt(65),
                    cursor.getInt(66),
                    cursor.getInt(67),
                    cursor.getInt(68),
                    cursor.getInt(69),
                    cursor.getInt(70),
                    cursor.getInt(71),
                    cursor.getInt(72),
                    cursor.getString(73),
                    cursor.getInt(74),
                    cursor.getFloat(75),
                    cursor.getString(76));
        }
        cursor.close();
        return registro;
    }

    /**
     * Stores how the sales screen was entered (from the route, manual or express visit) and the
     * client being served, so the screen can return to it.
     */
    public void GrabaTipoEntrada(String cRutero, String cManual, String cVisita, String cYaCli, int iYaDE) throws SQLException {
        String sql = "UPDATE GENERAL SET fcGenRutero = ?, fcGenManual = ?, fcGenVisita = ?, fcYaCli = ?, fiYaDE = " + iYaDE + " WHERE fiGenCod = 1";
        bd.execSQL(sql, new Object[]{cRutero, cManual, cVisita, cYaCli});
    }

    /**
     * Stores the entry flags and the route and order of the next visit.
     */
    public void GrabaNextVisita(String cRutero, String cManual, String cVisita, int iRuta, int iOrden) throws SQLException {
        String sql = "UPDATE GENERAL SET fcGenRutero = ?, fcGenManual = ?, fcGenVisita = ?, fiPosRuta = " + iRuta + ", fiPosOrden = " + iOrden + " WHERE fiGenCod = 1";
        bd.execSQL(sql, new Object[]{cRutero, cManual, cVisita});
    }

    /**
     * Same as GrabaNextVisita, plus the weekday and the index of the day's visit.
     */
    public void GrabaNextVisitaDiaria(String cRutero, String cManual, String cVisita, int iRuta, int iOrden, int iDia, int iInd) throws SQLException {
        String sql = "UPDATE GENERAL SET fcGenRutero = ?, fcGenManual = ?, fcGenVisita = ?, fiPosRuta = " + iRuta + ", fiPosOrden = " + iOrden
                + ", fiPosDia = " + iDia + ", fiPosInd = " + iInd + " WHERE fiGenCod = 1";
        bd.execSQL(sql, new Object[]{cRutero, cManual, cVisita});
    }

    /**
     * Points the stored position at the first visit of the route: route, order and index.
     */
    public void GrabaPrimeraVisita(int iRuta, int iOrden, int iInd) throws SQLException {
        String sql = "UPDATE GENERAL SET fiPosRuta = " + iRuta + ", fiPosOrden = " + iOrden + ", fiPosInd = " + iInd + " WHERE fiGenCod = 1";
        bd.execSQL(sql);
    }

    /**
     * Agent and seller codes arrive as the "%03d" texts of the combos, e.g. "007".
     */
    public void GrabaAgeVen(String cAge, String cVen) throws SQLException {
        String sql = "UPDATE GENERAL SET fiGenAge = ?, fiGenVen = ? WHERE fiGenCod = 1";
        bd.execSQL(sql, new Object[]{Integer.parseInt(cAge.trim()), Integer.parseInt(cVen.trim())});
    }

    public void GrabaAgeVehi(int iVeh) throws SQLException {
        String sql = "UPDATE GENERAL SET fiGenVeh = " + iVeh + " WHERE fiGenCod = 1";
        bd.execSQL(sql);
    }

    /**
     * True when the company works as a distributor of an outside supplier, i.e. EEGENERAL (the
     * suppliers of the company, created by ComprobarVersion) has a row.
     */
    public boolean DistribuidorGRE() throws SQLException {
        boolean resul;
        Cursor cursor = bd.rawQuery("SELECT fiEENum FROM EEGENERAL", null);
        resul = cursor.moveToFirst();
        cursor.close();
        return resul;
    }
}
