/*
 * Reads and maintains order lines in the PedidosLin table of an SQLite database, with lookups in
 * the PedidosCab header and ARTIGAS tables and renumbering in the PedLinTRZ and TmpTRZ tables.
 * Most methods identify an order by six keys: order code, year, series, centre, terminal and
 * number. Text keys (order, series, article, presentation) are bound as ? arguments, while numeric
 * keys are formatted straight into the SQL text. Several lookups order by fiLinea and keep the
 * last row read, which yields the highest matching line number. The only shared state is the
 * database handle; each method opens and closes its own cursor, and no method starts a
 * transaction.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.PedidosLin;

/**
 * Every method runs its SQL directly on the handle given to the constructor, so all calls on one
 * instance see the same database and each other's writes at once.
 */
public class GestorPedLIN {
    /**
     * Set once in the constructor and used by every query and update; the class never opens or
     * closes the database itself.
     */
    private final SQLiteDatabase bd;

    /**
     * The caller owns the handle and must keep it open for as long as this object's methods are
     * called.
     */
    public GestorPedLIN(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Returns MAX(fiPedLin_Ind) plus one. For example, rows with indexes 1, 2 and 7 give 8.
     */
    public int siguienteID() throws SQLException {

        String sql;
        int id = 0;
        boolean encontrado = false;
        sql = "SELECT MAX(fiPedLin_Ind) FROM PedidosLin";
        Cursor cursor = bd.rawQuery(sql, null);
        // An aggregate SELECT without GROUP BY returns exactly one row even on an empty table, so
        // moveToFirst is expected to succeed here.
        encontrado = cursor.moveToFirst();
        if (encontrado) {
            id = cursor.getInt(0);
            cursor.close();

        }
        // The increment happens outside the branch, so a value of 0 read from the query becomes 1.
        id++;
        return id;
    }


    /**
     * Looks up the customer code of the order header that matches all six keys, and returns an
     * empty string when no header matches.
     */
    public String ClienPed(String pedido, int ejercicio, String serie, int centro, int terminal, float numero) throws SQLException {


        String sql;
        String cliente = "";
        boolean encontrado = false;
        // Numeric keys are written into the SQL text. With year 2024, centre 3, terminal 5 and
        // number 12, the text reads fiEje = 2024, fiCentro = 3, fiTermi = 05 and fdNumero =
        // 12.000000. The replace turns a decimal comma, produced by locales such as Spanish, into
        // the dot that SQL needs.
        sql = "SELECT fcCliente FROM PedidosCab WHERE PedidosCab.fcPedido = ? AND PedidosCab.fiEje = " +
                String.format(Locale.getDefault(), "%04d", ejercicio) + " AND PedidosCab.fcSerie = ?" +
                " AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(), "%d", centro) + " AND PedidosCab.fiTermi = " +
                String.format(Locale.getDefault(), "%02d", terminal) + " AND PedidosCab.fdNumero = " +
                String.format(Locale.getDefault(), "%f", numero).replace(",", ".");


        // The two ? placeholders are filled in the order they appear in the text: order code
        // first, series second.
        Cursor cursor = bd.rawQuery(sql, new String[]{pedido, serie});
        encontrado = cursor.moveToFirst();
        if (encontrado) {
            cliente = cursor.getString(0);
        }
        cursor.close();
        return cliente;
    }

    /**
     * Same header lookup as ClienPed, but reads the integer fiDE column and returns 0 when no
     * header matches.
     */
    public int DEPed(String pedido, int ejercicio, String serie, int centro, int terminal, float numero) throws SQLException {


        String sql;
        int DE = 0;
        boolean encontrado = false;
        sql = "SELECT fiDE FROM PedidosCab WHERE PedidosCab.fcPedido = ? AND PedidosCab.fiEje = " +
                String.format(Locale.getDefault(), "%04d", ejercicio) + " AND PedidosCab.fcSerie = ?" +
                " AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(), "%d", centro) + " AND PedidosCab.fiTermi = " +
                String.format(Locale.getDefault(), "%02d", terminal) + " AND PedidosCab.fdNumero = " +
                String.format(Locale.getDefault(), "%f", numero).replace(",", ".");


        Cursor cursor = bd.rawQuery(sql, new String[]{pedido, serie});
        encontrado = cursor.moveToFirst();
        if (encontrado) {
            DE = cursor.getInt(0);
        }
        cursor.close();
        return DE;
    }

    /**
     * True as soon as the order has at least one line of any kind; the ORDER BY does not change
     * the result.
     */
    public boolean HayLineas(String pedido, int ejercicio, String serie, int centro, int terminal, float numero) throws SQLException {
        String sql;
        boolean encontrado;
        sql = "SELECT fiLinea FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", ejercicio) + " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", centro) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", terminal) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", numero).replace(",", ".") + " ORDER BY fiLinea ";
        Cursor cursor = bd.rawQuery(sql, new String[]{pedido, serie});
        encontrado = cursor.moveToFirst();
        cursor.close();
        return encontrado;
    }

    public int QueLinea(String pedido, int ejercicio, String serie,
                        int centro, int terminal, float numero, String articulo, String presentacion) throws SQLException {
        String sql;
        int LIN = 0;
        boolean encontrado;
        sql = "SELECT fiLinea, fcArticulo , fiPress FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " +
                String.format(Locale.getDefault(), "%04d", ejercicio) + " AND PedidosLin.fcSer = ?" +
                " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", centro) + " AND PedidosLin.fiTer = " +
                String.format(Locale.getDefault(), "%02d", terminal) + " AND PedidosLin.fdNum = " +
                String.format(Locale.getDefault(), "%f", numero).replace(",", ".") + " AND PedidosLin.fcArticulo = ?" +
                " AND PedidosLin.fiPress = ?" +
                " AND PedidosLin.fcTeleventa = '1'  ORDER BY fiLinea ";

        // Four bound values fill the four ? placeholders in order: order, series, article,
        // presentation.
        Cursor cursor = bd.rawQuery(sql, new String[]{pedido, serie, articulo, presentacion});
        encontrado = cursor.moveToFirst();
        if (encontrado) {
            // Each row overwrites LIN. Because rows come in ascending fiLinea order, the value
            // left after the loop is the largest.
            do {
                LIN = cursor.getInt(0);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return LIN;
    }

    /**
     * Same as QueLinea but without the fcTeleventa filter, so it returns the highest line for the
     * article and presentation whatever the line's flag.
     */
    public int QueLineaModi(String pedido, int ejercicio, String serie,
                            int centro, int terminal, float numero, String articulo, String presentacion) throws SQLException {
        String sql;
        int LIN = 0;
        boolean encontrado;
        sql = "SELECT fiLinea, fcArticulo , fiPress FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " +
                String.format(Locale.getDefault(), "%04d", ejercicio) + " AND PedidosLin.fcSer = ?" +
                " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", centro) + " AND PedidosLin.fiTer = " +
                String.format(Locale.getDefault(), "%02d", terminal) + " AND PedidosLin.fdNum = " +
                String.format(Locale.getDefault(), "%f", numero).replace(",", ".") + " AND PedidosLin.fcArticulo = ?" +
                " AND PedidosLin.fiPress = ? ORDER BY fiLinea ";

        Cursor cursor = bd.rawQuery(sql, new String[]{pedido, serie, articulo, presentacion});
        encontrado = cursor.moveToFirst();
        if (encontrado) {
            do {
                LIN = cursor.getInt(0);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return LIN;
    }

    /**
     * Adds up fdCan over the order's lines for one article and presentation, skipping lines whose
     * fcTeleventa, once trimmed, is "1". Rows (3,'0'), (2,'1') and (4,'0') give 7.
     */
    public float SumCan(String pedido, int ejercicio, String serie,
                        int centro, int terminal, float numero, String articulo, String presentacion) throws SQLException {
        String sql;
        float CAN = 0, CANLIN = 0;
        boolean encontrado;
        sql = "SELECT fdCan, fcTeleventa FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " +
                String.format(Locale.getDefault(), "%04d", ejercicio) + " AND PedidosLin.fcSer = ?" +
                " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", centro) + " AND PedidosLin.fiTer = " +
                String.format(Locale.getDefault(), "%02d", terminal) + " AND PedidosLin.fdNum = " +
                String.format(Locale.getDefault(), "%f", numero).replace(",", ".") + " AND PedidosLin.fcArticulo = ?" +
                " AND PedidosLin.fiPress = ? ORDER BY fiLinea ";

        Cursor cursor = bd.rawQuery(sql, new String[]{pedido, serie, articulo, presentacion});
        encontrado = cursor.moveToFirst();
        if (encontrado) {
            do {

                // The flag is trimmed before comparing, so a padded value such as " 1" is also
                // excluded.
                String TV = cursor.getString(1).trim();
                if (!TV.equals("1")) {
                    CAN = cursor.getFloat(0);
                    CANLIN = CANLIN + CAN;
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return CANLIN;
    }

    /**
     * Returns the order's total fdCan over lines whose fcTeleventa is not '1'. A_ViaEDi "0" to "5"
     * restricts the sum to lines where fiDiv, fiFam, fiGru, fiSecc, fiFab or fiMar, respectively,
     * equals valor. Any other code sums the whole order and ignores valor.
     */
    public float SumCanCriterio(String A_ViaEDi, String pedido, int ejercicio, String serie,
                                int centro, int terminal, float numero, String valor) throws SQLException {
        String sql;
        float CANLIN = 0;
        boolean encontrado;
        sql = "SELECT SUM(fdCan) FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " +
                String.format(Locale.getDefault(), "%04d", ejercicio) + " AND PedidosLin.fcSer = ?" +
                " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", centro) + " AND PedidosLin.fiTer = " +
                String.format(Locale.getDefault(), "%02d", terminal) + " AND PedidosLin.fdNum = " +
                String.format(Locale.getDefault(), "%f", numero).replace(",", ".") +
                " AND PedidosLin.fcTeleventa <> '1' ";
        // The column name is taken from these six fixed choices and joined into the SQL, while
        // valor itself stays a bound argument. Codes are trimmed, so " 2" selects fiGru.
        String campo = null;
        if (A_ViaEDi.trim().equals("0"))
            campo = "fiDiv";
        if (A_ViaEDi.trim().equals("1"))
            campo = "fiFam";
        if (A_ViaEDi.trim().equals("2"))
            campo = "fiGru";
        if (A_ViaEDi.trim().equals("3"))
            campo = "fiSecc";
        if (A_ViaEDi.trim().equals("4"))
            campo = "fiFab";
        if (A_ViaEDi.trim().equals("5"))
            campo = "fiMar";
        if (campo != null)
            sql = sql + " AND PedidosLin." + campo + " = ?";

        sql += " ORDER BY fiLinea ";

        // The number of arguments must match the number of ? placeholders: three when a criterion
        // column was added, two otherwise. With A_ViaEDi "1" and valor "12", the arguments are
        // {pedido, serie, "12"} and the filter is fiFam = ?.
        String[] args = campo != null ? new String[]{pedido, serie, valor} : new String[]{pedido, serie};
        Cursor cursor = bd.rawQuery(sql, args);
        encontrado = cursor.moveToFirst();
        if (encontrado) {
            // SUM returns a single row, so this loop body runs once and CANLIN ends up equal to
            // that sum.
            do {
                CANLIN = CANLIN + cursor.getFloat(0);     //En este indice queda la suma total de fdCan

            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return CANLIN;
    }

    public int LineaNEXT(String pedido, int ejercicio, String serie,
                         int centro, int terminal, float numero) throws SQLException {
        String sql;
        int LIN = 0;
        boolean encontrado;
        sql = "SELECT fiLinea FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " +
                String.format(Locale.getDefault(), "%04d", ejercicio) + " AND PedidosLin.fcSer = ?" +
                " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", centro) + " AND PedidosLin.fiTer = " +
                String.format(Locale.getDefault(), "%02d", terminal) + " AND PedidosLin.fdNum = " +
                String.format(Locale.getDefault(), "%f", numero).replace(",", ".") + " ORDER BY fiLinea ";

        Cursor cursor = bd.rawQuery(sql, new String[]{pedido, serie});
        encontrado = cursor.moveToFirst();
        if (encontrado) {
            do {
                LIN = cursor.getInt(0);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        LIN++;
        return LIN;
    }

    /**
     * Returns the highest fiLinea among the order's lines with fcTeleventa '0', with no increment,
     * or 0 when there are none.
     */
    public int LineaLAST(String pedido, int ejercicio, String serie,
                         int centro, int terminal, float numero) throws SQLException {
        String sql;
        int LIN = 0;
        boolean encontrado;
        sql = "SELECT fiLinea FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " +
                String.format(Locale.getDefault(), "%04d", ejercicio) + " AND PedidosLin.fcSer = ?" +
                " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", centro) + " AND PedidosLin.fiTer = " +
                String.format(Locale.getDefault(), "%02d", terminal) + " AND PedidosLin.fdNum = " +
                String.format(Locale.getDefault(), "%f", numero).replace(",", ".") + " AND PedidosLin.fcTeleventa = '0'  ORDER BY fiLinea ";

        Cursor cursor = bd.rawQuery(sql, new String[]{pedido, serie});
        encontrado = cursor.moveToFirst();
        if (encontrado) {
            do {
                LIN = cursor.getInt(0);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return LIN;
    }

    /**
     * Removes every PedidosLin row whose fcPed is the empty string, whatever its other keys. The
     * first query only checks whether such rows exist before the DELETE runs.
     */
    public void LimpiaBlanco() throws SQLException {
        String sql;
        boolean encontrado = false;
        sql = "SELECT fcPed FROM PedidosLin WHERE fcPed =''";
        Cursor cursor = bd.rawQuery(sql, null);
        encontrado = cursor.moveToFirst();
        if (encontrado) {
            cursor.close();
        } else {
            encontrado = false;
            cursor.close();
        }

        if (encontrado) {
            // Only exact empty strings match; an order code made of spaces is not deleted here.
            bd.execSQL("DELETE FROM PedidosLin WHERE fcPed = ''");

        }


    }

    public void BorraUnaSubli(String pedido, int ejercicio, String serie, int centro,
                              int terminal, float numero, int linea, int sublinea) {
        String sql;
        sql = "DELETE FROM PedidosLin WHERE fcPed = ?" +
                "  AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", ejercicio) +
                " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " +
                String.format(Locale.getDefault(), "%d", centro) +
                " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", terminal) +
                " AND PedidosLin.fdNum = " +
                String.format(Locale.getDefault(), "%f", numero).replace(",", ".") +
                " AND PedidosLin.fiLinea = " + String.format(Locale.getDefault(), "%d", linea) +
                " AND PedidosLin.fiSubLinea = " + String.format(Locale.getDefault(), "%d", sublinea);

        // Only order and series are bound; every other value has already been written into the
        // text.
        bd.execSQL(sql, new Object[]{pedido, serie});
    }

    /**
     * Deletes every line and sub-line of the order identified by the six keys.
     */
    public void BorraLineas(String pedido, int ejercicio, String serie, int centro, int terminal, float numero) throws SQLException {
        String sql;
        sql = "DELETE FROM PedidosLin  WHERE PedidosLin.fcPed = ?" +
                " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", ejercicio) +
                " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " +
                String.format(Locale.getDefault(), "%d", centro) +
                " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", terminal) +
                " AND PedidosLin.fdNum = " +
                String.format(Locale.getDefault(), "%f", numero).replace(",", ".");

        bd.execSQL(sql, new Object[]{pedido, serie});
    }

    /**
     * Filters on the order code alone, so it removes matching lines across every year, series,
     * centre, terminal and number. Passing "" clears unassigned lines.
     */
    public void BorraLineasVacias(String pedido) throws SQLException {
        String sql;
        sql = "DELETE FROM PedidosLin  WHERE PedidosLin.fcPed = ?";
        bd.execSQL(sql, new Object[]{pedido});
    }

    /**
     * Deletes the same single row as BorraUnaSubli, but takes line and sub-line right after the
     * order code, so arguments must be passed in this method's own order.
     */
    public void QuitaLin(String pedido, int linea, int sublinea, int ejercicio, String serie,
                         int centro, int terminal, float numero) throws SQLException {
        String sql;
        sql = "DELETE FROM PedidosLin  WHERE PedidosLin.fcPed = ?" +
                " AND PedidosLin.fiLinea = " + String.format(Locale.getDefault(), "%d", linea) +
                " AND PedidosLin.fiSubLinea = " + String.format(Locale.getDefault(), "%d", sublinea) +
                " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", ejercicio) +
                " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " +
                String.format(Locale.getDefault(), "%d", centro) +
                " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", terminal) +
                " AND PedidosLin.fdNum = " +
                String.format(Locale.getDefault(), "%f", numero).replace(",", ".");

        bd.execSQL(sql, new Object[]{pedido, serie});
    }

    /**
     * True when any of the order's lines with fcTeleventa '0' carries a non-zero quantity. The
     * check always covers fiUnd and fdCan, and for article type "2" also the breakdown columns.
     */
    public boolean ExistenLineas(String pedido, int ejercicio, String serie, int centro, int terminal, float numero) throws SQLException {
        String sql;
        int MIL = 0;
        float CAN = 0, CANLOG = 0, CANBA = 0, CANCOM = 0, CANCSM = 0;
        String TYPE = "";
        boolean SALIDA = false;
        boolean encontrado;
        // Column positions used below: 0 fiUnd, 1 fdCan, 2 fcTeleventa, 3 fcTipArt, 4 fdCanAlm, 5
        // fdCanLog, 6 fdCanCom, 7 fdCanCsm.
        sql = "SELECT fiUnd, fdCan, fcTeleventa, fcTipArt, fdCanAlm, fdCanLog, fdCanCom, fdCanCsm FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " +
                String.format(Locale.getDefault(), "%04d", ejercicio) + " AND PedidosLin.fcSer = ?" +
                " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", centro) + " AND PedidosLin.fiTer = " +
                String.format(Locale.getDefault(), "%02d", terminal) + " AND PedidosLin.fdNum = " +
                String.format(Locale.getDefault(), "%f", numero).replace(",", ".") + " AND PedidosLin.fcTeleventa = '0' ORDER BY fiLinea ";

        Cursor cursor = bd.rawQuery(sql, new String[]{pedido, serie});
        encontrado = cursor.moveToFirst();
        if (encontrado) {
            do {
                // Los articulos de tipo 2 se miran tambien por sus cantidades desglosadas
                TYPE = cursor.getString(3);
                // A type "2" line with fdCan 0, fiUnd 0 and fdCanLog 3 counts, while a line of
                // another type with those same values does not, because only fiUnd and fdCan are
                // checked for it.
                if (TYPE.trim().equals("2")) {
                    CAN = cursor.getFloat(1);
                    MIL = cursor.getInt(0);
                    CANBA = cursor.getFloat(4);
                    CANLOG = cursor.getFloat(5);
                    CANCOM = cursor.getFloat(6);
                    CANCSM = cursor.getFloat(7);
                    // SALIDA is never reset to false, so a single qualifying line anywhere in the
                    // order makes the result true.
                    if (CAN != 0 || MIL != 0 || CANBA != 0 || CANLOG != 0 || CANCOM != 0 || CANCSM != 0) {
                        SALIDA = true;
                    }
                } else {
                    CAN = cursor.getFloat(1);
                    MIL = cursor.getInt(0);
                    if (CAN != 0 || MIL != 0) {
                        SALIDA = true;
                    }

                }

            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return SALIDA;
    }


    /**
     * Copies tax and related settings for one article and presentation from ARTIGAS onto one order
     * line. Columns 4 and 13 go to fcSubv and fcGesAc, and columns 7 to 12 go to fdImpu1 to
     * fdImpu6. When the article has no ARTIGAS row, "0" and zeros are written instead.
     */
    public void GrabaPedidoLinGas(String pedido, int ejercicio, String serie,
                                  int centro, int terminal, float numero, int linea, int sublinea, String articulo, int presentacion) throws SQLException {
        String sql = "";
        boolean encontrado;
        String SUB = "0";
        String GES = "0";
        float IMP1 = 0, IMP2 = 0, IMP3 = 0, IMP4 = 0, IMP5 = 0, IMP6 = 0;
        // SELECT * is read by column position, so the indexes below depend on the column order of
        // ARTIGAS.
        sql = "SELECT * FROM ARTIGAS WHERE ARTIGAS.fcArtGCod = ? AND " +
                "ARTIGAS.fiARTGPres = " + presentacion;
        Cursor cursor = bd.rawQuery(sql, new String[]{articulo});
        encontrado = cursor.moveToFirst();
        // If several ARTIGAS rows match, each one overwrites the values, and the last row read is
        // the one written.
        if (encontrado) {
            do {
                SUB = cursor.getString(4);
                GES = cursor.getString(13);
                IMP1 = cursor.getFloat(7);
                IMP2 = cursor.getFloat(8);
                IMP3 = cursor.getFloat(9);
                IMP4 = cursor.getFloat(10);
                IMP5 = cursor.getFloat(11);
                IMP6 = cursor.getFloat(12);


            }
            while (cursor.moveToNext());
        } else {
            SUB = "0";
            GES = "0";
            IMP1 = 0;
            IMP2 = 0;
            IMP3 = 0;
            IMP4 = 0;
            IMP5 = 0;
            IMP6 = 0;
        }
        cursor.close();


        // The six amounts are written with Float.toString, which uses a dot whatever the locale.
        // The three text values and the two key strings are bound in the order of their
        // placeholders: fcSubv, fcGesAc, order, series.
        sql = "UPDATE PedidosLin SET fcSubv = ?,fcGesAc = ?,fdImpu1 = " +
                Float.toString(IMP1) + ",fdImpu2 = " + Float.toString(IMP2) + ",fdImpu3 = " +
                Float.toString(IMP3) + ",fdImpu4 = " + Float.toString(IMP4) + ",fdImpu5 = " +
                Float.toString(IMP5) + ",fdImpu6 = " + Float.toString(IMP6) + " WHERE fcPed = ?" +
                " AND fiLinea  = " + String.format(Locale.getDefault(), "%d", linea) + " AND fiSubLinea = " +
                String.format(Locale.getDefault(), "%d", sublinea) + " AND PedidosLin.fiEje = " +
                String.format(Locale.getDefault(), "%04d", ejercicio) + " AND PedidosLin.fcSer = ?" +
                " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", centro) + " AND PedidosLin.fiTer = " +
                String.format(Locale.getDefault(), "%02d", terminal) + " AND PedidosLin.fdNum = " +
                String.format(Locale.getDefault(), "%f", numero).replace(",", ".");

        bd.execSQL(sql, new Object[]{SUB, GES, pedido, serie});
    }

    public void BorraSubLineas(String pedido, int ejercicio, String serie,
                               int centro, int terminal, float numero, int linea) throws SQLException {
        String sql;
        Integer IDZERO = 0;
        // In the 99999 branch fiLinea is not filtered, so sub-lines with a non-blank fcClaveLP are
        // kept on every line.
        if (linea == 99999) {
            sql = "DELETE FROM PedidosLin  WHERE PedidosLin.fcPed = ?" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", ejercicio) +
                    " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " +
                    String.format(Locale.getDefault(), "%d", centro) +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", terminal) +
                    " AND PedidosLin.fdNum = " +
                    String.format(Locale.getDefault(), "%f", numero).replace(",", ".") +
                    " AND PedidosLin.fiSubLinea <> " + String.format(Locale.getDefault(), "%d", IDZERO) +
                    " AND TRIM(PedidosLin.fcClaveLP) = ''";
        } else {
            sql = "DELETE FROM PedidosLin  WHERE PedidosLin.fcPed = ?" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", ejercicio) +
                    " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " +
                    String.format(Locale.getDefault(), "%d", centro) +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", terminal) +
                    " AND PedidosLin.fdNum = " +
                    String.format(Locale.getDefault(), "%f", numero).replace(",", ".") +
                    " AND PedidosLin.fiLinea = " + String.format(Locale.getDefault(), "%d", linea) +
                    " AND PedidosLin.fiSubLinea <> " + String.format(Locale.getDefault(), "%d", IDZERO);
        }

        bd.execSQL(sql, new Object[]{pedido, serie});
    }

    /**
     * Assigns lines that still have a blank fcPed, in the same year, series, centre and terminal,
     * to the given order. Each such line is stamped with the order code, number, fcQuinL and fcHRL
     * when it has any content and fcTeleventa "0". Lines that fail these tests keep a blank fcPed,
     * which LimpiaBlanco later deletes.
     */
    public void GrabaLineasOK(String pedido, int ejercicio, String serie, int centro,
                              int terminal, float numero, String quin, String hrl) {
        String sql;
        Cursor cursor;
        Boolean encontrado;
        Float CANTPRE = 0f, CANAL = 0f, CANLOG = 0f, CANBA = 0f, CANCOM = 0f, CANCSM = 0f;
        int LI = 0, SL = 0, UNI = 0;

        String ART = "";
        // The selection does not filter on fdNum, because unassigned lines are found only by the
        // blank order code and the other four keys. Column positions: 0 to 4 breakdown quantities,
        // 5 fdCan, 6 fiLinea, 7 fiSublinea, 8 fcTeleventa, 9 fcClaveLP, 10 fiUnd, 11 fcArticulo.
        sql = "SELECT fdCANAlm, fdCANBas, fdCANLog, fdCANCom, fdCANCsm, fdCan, fiLinea, " +
                "fiSublinea, fcTeleventa, fcClaveLP, fiUnd, fcArticulo FROM PedidosLin WHERE " +
                "PedidosLin.fcPed = '' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", ejercicio) +
                " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " +
                String.format(Locale.getDefault(), "%d", centro) + " AND PedidosLin.fiTer = " +
                String.format(Locale.getDefault(), "%02d", terminal);

        cursor = bd.rawQuery(sql, new String[]{serie});

        encontrado = cursor.moveToFirst();
        if (encontrado) {
            do {
                CANAL = cursor.getFloat(0);
                CANBA = cursor.getFloat(1);
                CANLOG = cursor.getFloat(2);
                CANCOM = cursor.getFloat(3);
                CANCSM = cursor.getFloat(4);
                CANTPRE = cursor.getFloat(5);
                LI = cursor.getInt(6);
                SL = cursor.getInt(7);
                UNI = cursor.getInt(10);
                ART = cursor.getString(11);
                if (CANAL != 0 || CANBA != 0 || CANLOG != 0 || CANCOM != 0 || CANCSM != 0 || CANTPRE != 0 || UNI != 0 || SL != 0 || !cursor.getString(9).trim().equals("") || ART.trim().equals("***")) {
                    // Lines whose trimmed fcTeleventa is anything other than "0" are never
                    // assigned here, even when they have content.
                    if (cursor.getString(8).trim().equals("0")) {
                        // Float.toString ignores the locale and always writes a dot, so no comma
                        // replacement is needed. Values of 10^7 and up come out as, for example,
                        // 1.0E7, which SQLite also reads as a number. The WHERE matches a blank
                        // fcPed with this line and sub-line within the same year, series, centre
                        // and terminal.
                        sql = "UPDATE PedidosLin SET fcPed = ?, fdNum = " + Float.toString(numero) + ", " +
                                "fcQuinL = ?,fcHRL = ?  WHERE fcPed = '' AND fiLinea  = " +
                                String.format(Locale.getDefault(), "%d", LI) + " AND fiSubLinea = " + String.format(Locale.getDefault(), "%d", SL) +
                                " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", ejercicio) +
                                " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " +
                                String.format(Locale.getDefault(), "%d", centro) + " AND PedidosLin.fiTer = " +
                                String.format(Locale.getDefault(), "%02d", terminal);
                        // Bound values fill the four ? placeholders in text order: new order code,
                        // fcQuinL, fcHRL, and series.
                        bd.execSQL(sql, new Object[]{pedido, quin, hrl, serie});
                    }

                }

            }
            while (cursor.moveToNext());
        }
        cursor.close();
    }

    public int NumSubLineas(int linea, String pedido, int ejercicio, String serie, int centro, int terminal, float numero) {
        String sql;
        int subli = 0;
        boolean encontrado;
        sql = "SELECT fiSubLinea FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " +
                String.format(Locale.getDefault(), "%04d", ejercicio) + " AND PedidosLin.fcSer = ?" +
                " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", centro) + " AND PedidosLin.fiTer = " +
                String.format(Locale.getDefault(), "%02d", terminal) + " AND PedidosLin.fdNum = " +
                String.format(Locale.getDefault(), "%f", numero).replace(",", ".") + " AND PedidosLin.fiLinea = " +
                String.format(Locale.getDefault(), "%d", linea) + " ORDER BY fiSubLinea";

        Cursor cursor = bd.rawQuery(sql, new String[]{pedido, serie});
        encontrado = cursor.moveToFirst();
        if (encontrado) {
            do {
                subli = cursor.getInt(0);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return subli;
    }

    public void Renumera(String pedido, int ejercicio, String serie, int centro, int terminal, float numero) {

        String sql;
        Cursor cursor;
        Boolean encontrado;
        int LI, LINANT = 0, LINA = 0, SUBLI = 0;

        // The ascending order is what makes in-place updates safe. Each new number is never above
        // the old one, and every row not yet processed has an equal or higher old line number, so
        // no update can hit a row that has not been renumbered yet.
        sql = "SELECT fiLinea, fiSubLinea FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " +
                String.format(Locale.getDefault(), "%04d", ejercicio) + " AND PedidosLin.fcSer = ?" +
                " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", centro) + " AND PedidosLin.fiTer = " +
                String.format(Locale.getDefault(), "%02d", terminal) + " AND PedidosLin.fdNum = " +
                String.format(Locale.getDefault(), "%f", numero).replace(",", ".") + " ORDER BY fiLinea, fiSubLinea"; //ordenar para que siempre vaya bien

        cursor = bd.rawQuery(sql, new String[]{pedido, serie});

        encontrado = cursor.moveToFirst();
        if (encontrado) {
            do {
                LI = cursor.getInt(0);
                SUBLI = cursor.getInt(1);

                // LINANT starts at 0, so the first line normally becomes 1. A line numbered 0 at
                // the start would keep 0, and the next distinct line would become 1.
                if (LI != LINANT) {
                    LINA = LINA + 1; //UNA NUEVA LINEA
                }
                LINANT = LI;

                sql = "UPDATE PedidosLin SET fiLinea = " + String.format(Locale.getDefault(), "%d", LINA) + " WHERE " +
                        "fcPed = ? AND fiLinea  = " + String.format(Locale.getDefault(), "%d", LI) +
                        " AND fiSubLinea = " + String.format(Locale.getDefault(), "%d", SUBLI) +
                        " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", ejercicio) +
                        " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " +
                        String.format(Locale.getDefault(), "%d", centro) + " AND PedidosLin.fiTer = " +
                        String.format(Locale.getDefault(), "%02d", terminal) +
                        " AND PedidosLin.fdNum = " +
                        String.format(Locale.getDefault(), "%f", numero).replace(",", ".");

                // The row is found by its old line and its sub-line, so each update changes
                // exactly the row the cursor just read.
                bd.execSQL(sql, new Object[]{pedido, serie});

                // Traceability rows are matched on the trimmed order code and on the same old
                // line, sub-line and order keys, so they follow their line to the new number.
                sql = "UPDATE PedLinTRZ SET fiTRZLin = " + String.format(Locale.getDefault(), "%d", LINA) + " WHERE TRIM(PedLinTRZ.fcTRZPedido) = ? AND " +
                        "PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(), "%d", LI) +
                        " AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d", SUBLI) +
                        " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", ejercicio) +
                        " AND PedLinTRZ.fcTRZSerie = ? AND PedLinTRZ.fiTRZCentro = " +
                        String.format(Locale.getDefault(), "%d", centro) + " AND PedLinTRZ.fiTRZTermi = " +
                        String.format(Locale.getDefault(), "%02d", terminal) +
                        " AND PedLinTRZ.fdTRZNumero = " +
                        String.format(Locale.getDefault(), "%f", numero).replace(",", ".");

                bd.execSQL(sql, new Object[]{pedido.trim(), serie});

                if (!pedido.trim().equals("")) {
                    // TmpTRZ is filtered only by line and sub-line, not by order, so every
                    // temporary row with the old pair is moved.
                    sql = "UPDATE TmpTRZ SET fiTmpTRZLin = " + String.format(Locale.getDefault(), "%d", LINA) + " WHERE " +
                            "TmpTRZ.fiTmpTRZLin  = " + String.format(Locale.getDefault(), "%d", LI) +
                            " AND TmpTRZ.fiTmpTRZSub = " + String.format(Locale.getDefault(), "%d", SUBLI);

                    bd.execSQL(sql);
                }
//FIN ACTUALIZA TRZ                      ---------------------------------------------------------
            }

            while (cursor.moveToNext());
        }
        cursor.close();

    }

    /**
     * True when a row exists for the six order keys plus the given line and sub-line.
     */
    public boolean YaExisteLi(String PEDIDO, int EJE, String SERIE, int CENTRO,
                              int TERMI, float NUMERO, int LI, int SUBLI) {
        String sql;
        boolean existe;
        sql = "SELECT * FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " +
                String.format(Locale.getDefault(), "%04d", EJE) + " AND PedidosLin.fcSer = ?" +
                " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", CENTRO) + " AND PedidosLin.fiTer = " +
                String.format(Locale.getDefault(), "%02d", TERMI) + " AND PedidosLin.fdNum = " +
                String.format(Locale.getDefault(), "%f", NUMERO).replace(",", ".") +
                " AND PedidosLin.fiLinea  = " +
                String.format(Locale.getDefault(), "%d", LI) +
                " AND fiSubLinea = " +
                String.format(Locale.getDefault(), "%d", SUBLI);
        Cursor cursor = bd.rawQuery(sql, new String[]{PEDIDO, SERIE});
        existe = cursor.moveToFirst();
        cursor.close();
        return existe;
    }

    /**
     * Filters on the order code alone and is true when at least one line has that code; the loop
     * leaves the result as moveToFirst set it.
     */
    public boolean HayLineasVacias(String PEDIDO) throws SQLException {
        String sql;
        boolean existe;
        sql = "SELECT fdCan FROM PedidosLin WHERE PedidosLin.fcPed = ? ORDER BY fiLinea ";
        Cursor cursor = bd.rawQuery(sql, new String[]{PEDIDO});
        existe = cursor.moveToFirst();
        if (existe) {
            do {
                existe = true;
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return existe;
    }

    /**
     * Reads one line identified by the six order keys plus line and sub-line, and returns null
     * when no such row exists. SELECT * is mapped to the PedidosLin constructor by column
     * position, so adding or reordering table columns shifts every index.
     */
    public PedidosLin leePedidoLin(String PEDIDO, int EJE, String SERIE, int CENTRO,
                                   int TERMI, float NUMERO, int LI, int SUBLI) {
        String sql;
        PedidosLin pedidoLin = null;
        boolean existe;
        sql = "SELECT * FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " +
                String.format(Locale.getDefault(), "%04d", EJE) + " AND PedidosLin.fcSer = ?" +
                " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", CENTRO) + " AND PedidosLin.fiTer = " +
                String.format(Locale.getDefault(), "%02d", TERMI) + " AND PedidosLin.fdNum = " +
                String.format(Locale.getDefault(), "%f", NUMERO).replace(",", ".") +
                " AND PedidosLin.fiLinea  = " +
                String.format(Locale.getDefault(), "%d", LI) +
                " AND fiSubLinea = " +
                String.format(Locale.getDefault(), "%d", SUBLI);
        Cursor cursor = bd.rawQuery(sql, new String[]{PEDIDO, SERIE});
        existe = cursor.moveToFirst();
        if (existe) {
            // Indexes 0 to 139 and 142 to 147 are passed, 146 values in all; columns 140 and 141
            // are skipped, so the constructor's parameters after position 139 line up with columns
            // 142 onward.
            pedidoLin = new PedidosLin(cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                    cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getFloat(6),
                    cursor.getInt(7), cursor.getInt(8), cursor.getString(9), cursor.getInt(10),
                    cursor.getString(11), cursor.getString(12), cursor.getString(13),
                    cursor.getInt(14), cursor.getString(15), cursor.getInt(16),
                    cursor.getInt(17), cursor.getInt(18), cursor.getInt(19), cursor.getInt(20), cursor.getInt(21),
                    cursor.getInt(22), cursor.getString(23), cursor.getInt(24), cursor.getFloat(25),
                    cursor.getFloat(26), cursor.getFloat(27), cursor.getFloat(28), cursor.getFloat(29),
                    cursor.getFloat(30), cursor.getInt(31), cursor.getFloat(32), cursor.getFloat(33),
                    cursor.getFloat(34), cursor.getFloat(35), cursor.getFloat(36), cursor.getFloat(37),
                    cursor.getString(38), cursor.getInt(39), cursor.getFloat(40), cursor.getString(41),
                    cursor.getFloat(42), cursor.getString(43), cursor.getInt(44), cursor.getFloat(45),
                    cursor.getString(46), cursor.getFloat(47), cursor.getString(48), cursor.getInt(49),
                    cursor.getFloat(50), cursor.getString(51), cursor.getFloat(52), cursor.getString(53),
                    cursor.getInt(54), cursor.getFloat(55), cursor.getString(56), cursor.getFloat(57),
                    cursor.getString(58), cursor.getInt(59), cursor.getFloat(60), cursor.getString(61),
                    cursor.getFloat(62), cursor.getString(63), cursor.getInt(64), cursor.getFloat(65),
                    cursor.getString(66), cursor.getFloat(67), cursor.getFloat(68), cursor.getFloat(69),
                    cursor.getString(70), cursor.getFloat(71), cursor.getString(72), cursor.getFloat(73),
                    cursor.getInt(74), cursor.getInt(75), cursor.getFloat(76), cursor.getString(77),
                    cursor.getString(78), cursor.getString(79), cursor.getFloat(80), cursor.getFloat(81),
                    cursor.getFloat(82), cursor.getFloat(83), cursor.getFloat(84), cursor.getFloat(85),
                    cursor.getFloat(86), cursor.getFloat(87), cursor.getFloat(88), cursor.getInt(89),
                    cursor.getString(90), cursor.getString(91), cursor.getString(92), cursor.getInt(93),
                    cursor.getFloat(94), cursor.getInt(95), cursor.getFloat(96), cursor.getString(97),
                    cursor.getFloat(98), cursor.getFloat(99), cursor.getString(100), cursor.getString(101),
                    cursor.getString(102), cursor.getInt(103), cursor.getFloat(104), cursor.getFloat(105),
                    cursor.getInt(106), cursor.getFloat(107), cursor.getString(108), cursor.getFloat(109),
                    cursor.getString(110), cursor.getString(111), cursor.getString(112), cursor.getInt(113),
                    cursor.getFloat(114), cursor.getFloat(115), cursor.getString(116), cursor.getString(117),
                    cursor.getString(118), cursor.getFloat(119), cursor.getString(120), cursor.getString(121),
                    cursor.getFloat(122), cursor.getFloat(123), cursor.getFloat(124), cursor.getFloat(125),
                    cursor.getFloat(126), cursor.getString(127), cursor.getString(128), cursor.getString(129),
                    cursor.getString(130), cursor.getString(131), cursor.getString(132), cursor.getFloat(133),
                    cursor.getFloat(134), cursor.getFloat(135), cursor.getFloat(136), cursor.getFloat(137),
                    cursor.getFloat(138), cursor.getString(139), cursor.getString(142), cursor.getString(143),
                    cursor.getString(144), cursor.getFloat(145), cursor.getString(146), cursor.getInt(147));


        }
        cursor.close();
        return pedidoLin;
    }

    /**
     * True when the order has at least one line with fcTeleventa '0'; lines with any other flag
     * are not considered.
     */
    public boolean HayLineasCortadas(String pedido, int ejercicio, String serie, int centro, int terminal, float numero) throws SQLException {
        String sql;
        boolean encontrado;
        sql = "SELECT fiLinea FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " +
                String.format(Locale.getDefault(), "%04d", ejercicio) + " AND PedidosLin.fcSer = ?" +
                " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", centro) +
                " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", terminal) +
                " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", numero).replace(",", ".") +
                " AND PedidosLin.fcTeleventa = '0'  ORDER BY fiLinea ";
        Cursor cursor = bd.rawQuery(sql, new String[]{pedido, serie});
        encontrado = cursor.moveToFirst();
        cursor.close();
        return encontrado;
    }

}
