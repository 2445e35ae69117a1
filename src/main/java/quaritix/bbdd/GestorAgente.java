package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.Agente;

/**
 * Reads the AGENTES table (one row per sales agent, keyed by fiAgeCod) and writes the agent's
 * centre and section chosen in FrmAgentes.
 */
public class GestorAgente {

    private final SQLiteDatabase bd;

    public GestorAgente(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Returns null when no agent has this code. Columns are read by position from SELECT *, in
     * the order of the Agente constructor; fdAgeMinPed and fcAgeVarWS are the two that
     * FrmStart.ComprobarVersion adds.
     */
    public Agente leeAgente(int iCod) throws SQLException {
        Agente registro = null;
        Cursor cursor = bd.rawQuery("SELECT * FROM AGENTES WHERE fiAgeCod = " + iCod, null);
        if (cursor.moveToFirst()) {
            registro = new Agente(
                    cursor.getInt(0),
                    cursor.getString(1),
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
                    cursor.getInt(13),
                    cursor.getInt(14),
                    cursor.getString(15),
                    cursor.getString(16),
                    cursor.getString(17),
                    cursor.getInt(18),
                    cursor.getInt(19),
                    cursor.getString(20),
                    cursor.getString(21),
                    cursor.getInt(22),
                    cursor.getString(23),
                    cursor.getInt(24),
                    cursor.getString(25),
                    cursor.getFloat(26),
                    cursor.getString(27),
                    cursor.getString(28),
                    cursor.getString(29),
                    cursor.getString(30),
                    cursor.getString(31),
                    cursor.getInt(32),
                    cursor.getFloat(33),
                    cursor.getInt(34),
                    cursor.getInt(35),
                    cursor.getInt(36),
                    cursor.getInt(37),
                    cursor.getInt(38),
                    cursor.getString(39),
                    cursor.getString(40),
                    cursor.getString(41),
                    cursor.getString(42),
                    cursor.getString(43),
                    cursor.getFloat(44),
                    cursor.getString(45));
        }
        cursor.close();
        return registro;
    }

    /**
     * The codes arrive as the "%03d" texts of the combos, e.g. "001".
     */
    public void GrabaAgeCen(String cAge, String cCen) throws SQLException {
        String sql = "UPDATE AGENTES SET fiAgeCentro = ? WHERE fiAgeCod = ?";
        bd.execSQL(sql, new Object[]{Integer.parseInt(cCen.trim()), Integer.parseInt(cAge.trim())});
    }

    public void GrabaAgeSecc(String cAge, String cSecc) throws SQLException {
        String sql = "UPDATE AGENTES SET fiAgeSecc = ? WHERE fiAgeCod = ?";
        bd.execSQL(sql, new Object[]{Integer.parseInt(cSecc.trim()), Integer.parseInt(cAge.trim())});
    }
}
