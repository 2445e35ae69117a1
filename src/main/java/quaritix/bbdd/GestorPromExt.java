/*
 * Looks up one PromExt row that matches exactly on twenty-two key values: three text keys and
 * nineteen integers. The database handle comes from the caller and is held final. The lookup
 * builds one SELECT. The text keys are bound parameters and the integer keys are formatted
 * straight into the SQL. The first row found is then mapped onto a PromExt, or null is returned
 * when none matches.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.PromExt;

public class GestorPromExt {

    private final SQLiteDatabase bd;

    public GestorPromExt(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Every argument must equal its column. No key has a wildcard or fallback, so one differing
     * value yields null.
     */
    public PromExt LeePromExt( String tArticulo, int tPrese, int tDiv, int tFam, int tSubfam, int tGrupo, int tSeccion, int tFab, int tMarca, String tCliente, int tDirEnvio,
                               int tZona, int tCanal, int tEstab, int tRutRep, int tRutMov, int tAge, int tAgencia, String tTipologia,
                               int tFide, int tVendedor, int tOrden) throws SQLException {
        // Integer keys are formatted with Locale.US, so the digits are always ASCII. The widths
        // only pad: %3d turns 5 into two spaces and 5, and %04d turns 5 into 0005. SQLite reads
        // both as the number 5, and values wider than the width print in full.
        String sql =
                "SELECT * FROM PromExt WHERE PromExt.fcPromArticulo = ?" +
                        " AND PromExt.fiPromPrese = " + String.format(Locale.US, "%04d", tPrese) +
                        " AND PromExt.fiPromDiv = " + String.format(Locale.US, "%3d", tDiv) +
                        " AND PromExt.fiPromFam = " + String.format(Locale.US, "%4d", tFam) +
                        " AND PromExt.fiPromSubfa = " + String.format(Locale.US, "%3d", tSubfam) +
                        " AND PromExt.fiPromGru = " + String.format(Locale.US, "%3d", tGrupo) +
                        " AND PromExt.fiPromSecc = " + String.format(Locale.US, "%3d", tSeccion) +
                        " AND PromExt.fiPromFab = " + String.format(Locale.US, "%3d", tFab) +
                        " AND PromExt.fiPromMarca = " + String.format(Locale.US, "%3d", tMarca) +
                        " AND PromExt.fcPromCliente = ?" +
                        " AND PromExt.fiPromDirEnvio = " + String.format(Locale.US, "%04d", tDirEnvio) +
                        " AND PromExt.fiPromZona = " + String.format(Locale.US, "%3d", tZona) +
                        " AND PromExt.fiPromCanal = " + String.format(Locale.US, "%3d", tCanal) +
                        " AND PromExt.fiPromEstab = " + String.format(Locale.US, "%3d", tEstab) +
                        " AND PromExt.fiPromRutRep = " + String.format(Locale.US, "%3d", tRutRep) +
                        " AND PromExt.fiPromRutMov = " + String.format(Locale.US, "%3d", tRutMov) +
                        " AND PromExt.fiPromAge = " + String.format(Locale.US, "%3d", tAge) +
                        " AND PromExt.fiPromAgencia = " + String.format(Locale.US, "%3d", tAgencia) +
                        " AND PromExt.fcPromTipologia = ?" +
                        " AND PromExt.fiPromFide = " + String.format(Locale.US, "%3d", tFide) +
                        " AND PromExt.fiPromVendedor = " + String.format(Locale.US, "%3d", tVendedor) +
                        " AND PromExt.fiPromOrden = " + String.format(Locale.US, "%6d", tOrden);

        // The ORDER BY lists key columns that the WHERE already fixes, so it does not decide which
        // of several fully matching rows comes first. fiPromOrden is filtered on but not listed.
        sql = sql + " ORDER BY fcPromArticulo ASC, fiPromPrese ASC, fiPromDiv ASC, fiPromFam ASC, fiPromSubfa ASC, fiPromGru ASC, fiPromSecc ASC, fiPromFab ASC, fiPromMarca ASC, fcPromCliente ASC, fiPromDirEnvio ASC, fiPromZona ASC, fiPromCanal ASC, fiPromEstab ASC, fiPromRutRep ASC, fiPromRutMov ASC, fiPromAge ASC, fiPromAgencia ASC, fcPromTipologia ASC, fiPromFide ASC, fiPromVendedor ASC";

        PromExt oPe;
        // The bind order must follow the placeholders: article, then client, then typology.
        Cursor cursor = this.bd.rawQuery(sql, new String[]{String.valueOf(tArticulo), String.valueOf(tCliente), String.valueOf(tTipologia)});
        if (cursor.moveToFirst()) {
            // Columns 0 to 34 are read by position and must match the PromExt constructor's
            // parameter order and types. Only the first row is used.
            oPe = new PromExt(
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
                    cursor.getString(15),
                    cursor.getString(16),
                    cursor.getString(17),
                    cursor.getInt(18),
                    cursor.getFloat(19),
                    cursor.getFloat(20),
                    cursor.getFloat(21),
                    cursor.getString(22),
                    cursor.getInt(23),
                    cursor.getString(24),
                    cursor.getString(25),
                    cursor.getInt(26),
                    cursor.getInt(27),
                    cursor.getInt(28),
                    cursor.getString(29),
                    cursor.getInt(30),
                    cursor.getInt(31),
                    cursor.getString(32),
                    cursor.getInt(33),
                    cursor.getInt(34)
            );
            cursor.close();
            return oPe;
        }
        cursor.close();
        return null;
    }
}
