/*
 * Reads the single OFERTAS row that matches 22 key values exactly and turns it into an Ofertas
 * bean. LeeOferta builds one AND condition per key, binds every key as text, reads only the first
 * row returned and maps its 50 columns by position. There is no wildcard or fallback level: each
 * key is compared with =, so a row is found only when every level agrees. The class keeps nothing
 * but the database handle.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.Ofertas;

/**
 * Reads one offer of OFERTAS by its full key: offer number and the 21 levels it applies to
 * (article and presentation, division to brand, client and delivery address, zone to agency,
 * typology, loyalty and seller). The key is the one FrmCondiCli, FrmLineas, FrmRenta,
 * FrmTotales and FrmCompletaProm cut out of their 91-character offer key; it is the IdxBuscaOfe
 * index of FrmStart.ComprobarVersion.
 */
public class GestorOfertas {

    /**
     * The handle the lookup runs on; this class never opens or closes it.
     */
    private final SQLiteDatabase bd;

    /**
     * Only stores the handle.
     */
    public GestorOfertas(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Returns the first row matching all 22 keys exactly, or null. Columns by position, in the
     * order of the Ofertas constructor.
     */
    public Ofertas LeeOferta(int tOrden, String tArticulo, int tPrese, int tDiv, int tFam, int tSubfam, int tGrupo,
                             int tSeccion, int tFab, int tMarca, String tCliente, int tDirEnvio, int tZona, int tCanal,
                             int tEstab, int tRutRep, int tRutMov, int tAge, int tAgencia, String tTipologia, int tFide,
                             int tVendedor) throws SQLException {
        // "Ofertas" here and OFERTAS name the same table, as SQLite table names ignore case. The
        // 22 conditions follow the parameter order, and the bind array below must keep that order.
        // For the three String keys, String.valueOf turns a null into the text "null", which
        // matches only rows holding that text, never a NULL column.
        String sql = "SELECT * FROM Ofertas WHERE "
                + "Ofertas.fiOfeOrd = ?"
                + " AND Ofertas.fcOfeArt = ?"
                + " AND Ofertas.fiOfePres = ?"
                + " AND Ofertas.fiOfeDiv = ?"
                + " AND Ofertas.fiOfeFam = ?"
                + " AND Ofertas.fiOfeSub = ?"
                + " AND Ofertas.fiOfeGru = ?"
                + " AND Ofertas.fiOfeSecc = ?"
                + " AND Ofertas.fiOfeFab = ?"
                + " AND Ofertas.fiOfeMar = ?"
                + " AND Ofertas.fcOfeCli = ?"
                + " AND Ofertas.fiOfeDE = ?"
                + " AND Ofertas.fiOfeZon = ?"
                + " AND Ofertas.fiOfeCanal = ?"
                + " AND Ofertas.fiOfeEstab = ?"
                + " AND Ofertas.fiOfeRutRep = ?"
                + " AND Ofertas.fiOfeRutMov = ?"
                + " AND Ofertas.fiOfeAge = ?"
                + " AND Ofertas.fiOfeAgencia = ?"
                + " AND Ofertas.fcOfeTipolo = ?"
                + " AND Ofertas.fiOfeFide = ?"
                + " AND Ofertas.fiOfeVendedor = ?";
        // The numbers go in as text; SQLite compares them as numbers against the int columns.
        Cursor cursor = this.bd.rawQuery(sql, new String[]{String.valueOf(tOrden), String.valueOf(tArticulo),
                String.valueOf(tPrese), String.valueOf(tDiv), String.valueOf(tFam), String.valueOf(tSubfam),
                String.valueOf(tGrupo), String.valueOf(tSeccion), String.valueOf(tFab), String.valueOf(tMarca),
                String.valueOf(tCliente), String.valueOf(tDirEnvio), String.valueOf(tZona), String.valueOf(tCanal),
                String.valueOf(tEstab), String.valueOf(tRutRep), String.valueOf(tRutMov), String.valueOf(tAge),
                String.valueOf(tAgencia), String.valueOf(tTipologia), String.valueOf(tFide), String.valueOf(tVendedor)});
        // Stays null when no row matches all 22 keys.
        Ofertas oOfe = null;
        // Only the first row is read. If several rows share the key, SQLite decides which comes
        // first, since the query has no ORDER BY.
        if (cursor.moveToFirst()) {
            // Positions 0 to 49 are read by index in the constructor's argument order, with
            // getString at 1, 10 and 21 to 25 among others. A change in the table's column order
            // moves values into the wrong arguments without any error.
            oOfe = new Ofertas(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getInt(4),
                    cursor.getInt(5),
                    cursor.getInt(6),
                    cursor.getInt(7),
                    cursor.getInt(8),
                    cursor.getInt(9),
                    cursor.getString(10),
                    cursor.getInt(11),
                    cursor.getInt(12),
                    cursor.getInt(13),
                    cursor.getInt(14),
                    cursor.getInt(15),
                    cursor.getInt(16),
                    cursor.getInt(17),
                    cursor.getInt(18),
                    cursor.getInt(19),
                    cursor.getInt(20),
                    cursor.getString(21),
                    cursor.getString(22),
                    cursor.getString(23),
                    cursor.getString(24),
                    cursor.getString(25),
                    cursor.getInt(26),
                    cursor.getFloat(27),
                    cursor.getFloat(28),
                    cursor.getFloat(29),
                    cursor.getFloat(30),
                    cursor.getFloat(31),
                    cursor.getFloat(32),
                    cursor.getFloat(33),
                    cursor.getFloat(34),
                    cursor.getInt(35),
                    cursor.getFloat(36),
                    cursor.getFloat(37),
                    cursor.getFloat(38),
                    cursor.getFloat(39),
                    cursor.getFloat(40),
                    cursor.getFloat(41),
                    cursor.getInt(42),
                    cursor.getString(43),
                    cursor.getString(44),
                    cursor.getInt(45),
                    cursor.getInt(46),
                    cursor.getString(47),
                    cursor.getInt(48),
                    cursor.getInt(49));
        }
        // Closed on both the found and the not-found path before returning.
        cursor.close();
        return oOfe;
    }

}
