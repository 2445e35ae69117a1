/*
 * Looks up articles and the data hanging from them in the SQLite database given at construction:
 * the full article row, listing rows built from its units, single columns such as description,
 * tariff or profitability, images, classes and the client's reservations. Each query binds the
 * article or client code as a parameter and writes the presentation or delivery-address number
 * straight into the SQL text. Text presentations go through prese first. leeArt is the full reader
 * that leeArtEnva and leeArti wrap, and TieneReservas calls leeDescripcion once per reservation
 * row. Every method closes its cursor before returning, and no state is kept besides the database
 * handle.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.beans.Articulo;
import quaritix.beans.MdShared;
import quaritix.beans.VinClases;

/**
 * Reads articles (ARTICULOS, keyed by fcArtCodigo and the presentation fiArtPrese), their images
 * (ARTIMG), their classes (VINCLASES, type 'ART') and the client reservations (RESERVAS).
 * Presentations arrive either as int or as text ("001" or "1"); text is parsed to a number.
 */
public class GestorArt {

    /**
     * The one database handle every query here uses; this class opens nothing and never closes it,
     * so the caller owns its lifetime.
     */
    private final SQLiteDatabase bd;

    public GestorArt(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Trims and parses the presentation text, so " 001" and "1" both give 1. A blank or
     * non-numeric text throws NumberFormatException before any query is built.
     */
    private static int prese(String cPrese) {
        return Integer.parseInt(cPrese.trim());
    }

    /**
     * Returns null when the article/presentation does not exist. Columns are read by position
     * from SELECT *, in the order of the full Articulo constructor; column 116 (fcArtSiCata, the
     * catalogue flag) is skipped; the last seven (fiArtMinVta to fcArtUbica) are the ones
     * FrmStart.ComprobarVersion adds. When lCalMaxUV is false the
     * article's maximum-units flag is cleared, so no maximum is applied to it.
     */
    public Articulo leeArt(String cCodigo, String cPrese, boolean lCalMaxUV) throws SQLException {
        Articulo registro = null;
        // The code is compared as bound, with no TRIM, unlike the ARTIMG and VINCLASES queries
        // below, so padding in cCodigo has to match the stored value exactly.
        String sql = "SELECT * FROM ARTICULOS WHERE fcArtCodigo = ? AND fiArtPrese = " + prese(cPrese);
        Cursor cursor = bd.rawQuery(sql, new String[]{cCodigo});
        // Only the first matching row is read; if several rows share code and presentation, the
        // rest are ignored.
        if (cursor.moveToFirst()) {
            // Indices are fixed positions in SELECT *, so a column added to ARTICULOS anywhere but
            // at the end shifts every later value into the wrong argument. The sequence runs 115
            // then 117 on purpose.
            registro = new Articulo(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getInt(5),
                    cursor.getInt(6),
                    cursor.getInt(7),
                    cursor.getInt(8),
                    cursor.getInt(9),
                    cursor.getInt(10),
                    cursor.getInt(11),
                    cursor.getString(12),
                    cursor.getInt(13),
                    cursor.getFloat(14),
                    cursor.getFloat(15),
                    cursor.getFloat(16),
                    cursor.getFloat(17),
                    cursor.getFloat(18),
                    cursor.getFloat(19),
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
                    cursor.getFloat(30),
                    cursor.getFloat(31),
                    cursor.getInt(32),
                    cursor.getFloat(33),
                    cursor.getFloat(34),
                    cursor.getFloat(35),
                    cursor.getFloat(36),
                    cursor.getFloat(37),
                    cursor.getFloat(38),
                    cursor.getFloat(39),
                    cursor.getFloat(40),
                    cursor.getFloat(41),
                    cursor.getFloat(42),
                    cursor.getFloat(43),
                    cursor.getFloat(44),
                    cursor.getFloat(45),
                    cursor.getFloat(46),
                    cursor.getFloat(47),
                    cursor.getFloat(48),
                    cursor.getFloat(49),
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
                    cursor.getString(62),
                    cursor.getString(63),
                    cursor.getString(64),
                    cursor.getString(65),
                    cursor.getFloat(66),
                    cursor.getString(67),
                    cursor.getString(68),
                    cursor.getInt(69),
                    cursor.getFloat(70),
                    cursor.getString(71),
                    cursor.getString(72),
                    cursor.getInt(73),
                    cursor.getFloat(74),
                    cursor.getString(75),
                    cursor.getString(76),
                    cursor.getInt(77),
                    cursor.getFloat(78),
                    cursor.getString(79),
                    cursor.getString(80),
                    cursor.getInt(81),
                    cursor.getFloat(82),
                    cursor.getString(83),
                    cursor.getString(84),
                    cursor.getInt(85),
                    cursor.getFloat(86),
                    cursor.getString(87),
                    cursor.getString(88),
                    cursor.getInt(89),
                    cursor.getFloat(90),
                    cursor.getFloat(91),
                    cursor.getString(92),
                    cursor.getString(93),
                    cursor.getString(94),
                    cursor.getString(95),
                    cursor.getString(96),
                    cursor.getFloat(97),
                    cursor.getString(98),
                    cursor.getFloat(99),
                    cursor.getString(100),
                    cursor.getFloat(101),
                    cursor.getString(102),
                    cursor.getFloat(103),
                    cursor.getString(104),
                    cursor.getFloat(105),
                    cursor.getString(106),
                    cursor.getFloat(107),
                    cursor.getString(108),
                    cursor.getInt(109),
                    cursor.getInt(110),
                    cursor.getInt(111),
                    cursor.getInt(112),
                    cursor.getInt(113),
                    cursor.getInt(114),
                    cursor.getInt(115),
                    cursor.getInt(117),
                    cursor.getString(118),
                    cursor.getFloat(119),
                    cursor.getString(120),
                    cursor.getString(121),
                    cursor.getFloat(122),
                    cursor.getString(123));
            // Reached only when a row was found, so registro is never null here; the flag is
            // overwritten after construction, replacing whatever the row held.
            if (!lCalMaxUV) registro.setcMaxUV("0");
        }
        // Closed on both paths, whether or not a row was found, before the possibly null result is
        // returned.
        cursor.close();
        return registro;
    }

    /**
     * The packaging article (envase) of a line, read like any other article.
     */
    public Articulo leeArtEnva(String cCodigo, String cPrese) throws SQLException {
        // Always passes true, so the packaging article keeps its stored maximum-units flag.
        return leeArt(cCodigo, cPrese, true);
    }

    public Articulo leeArti(String cCodigo, int iPrese) throws SQLException {
        // The int is turned into text only so leeArt can parse it back, e.g. 3 becomes "3" and
        // then 3 again.
        return leeArt(cCodigo, String.valueOf(iPrese), true);
    }

    /**
     * Builds a listing row (sold or returned articles) from the article's units and groupings,
     * with the description and quantity given. An unknown article keeps zero units.
     */
    public Articulo leeArticulos(String cCodigo, String cPrese, String cDes, float dCantidad) throws SQLException {
        // Parsed once and reused both for the default object and for the SQL text.
        int iPrese = prese(cPrese);
        // Default row with zeros and "" for every unit and grouping field, so the caller never
        // receives null even for an unknown code.
        Articulo registro = new Articulo(cCodigo, iPrese, cDes, dCantidad, 0, 0, 0, 0, 0, "", 0, 0, 0, 0, 0, 0, "");
        String sql = "SELECT fiArtAgAlm, fiArtAgBas, fiArtAgLog, fiArtAgCom, fiArtAgCsM, fcArtTipArt, fdArtSumTam, fdArtMult, " +
                "fdArtUndCsm, fdArtUndAlm, fdArtUndCom, fdArtUndLog, fcArtMed FROM ARTICULOS WHERE fcArtCodigo = ? AND fiArtPrese = " + iPrese;
        Cursor cursor = bd.rawQuery(sql, new String[]{cCodigo});
        if (cursor.moveToFirst()) {
            // Replaces the default completely; the thirteen selected columns go, in SELECT order,
            // into the constructor slots after code, presentation, description and quantity.
            registro = new Articulo(cCodigo, iPrese, cDes, dCantidad, cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
                    cursor.getInt(3), cursor.getInt(4), cursor.getString(5), cursor.getFloat(6), cursor.getFloat(7),
                    cursor.getFloat(8), cursor.getFloat(9), cursor.getFloat(10), cursor.getFloat(11), cursor.getString(12));
        }
        cursor.close();
        return registro;
    }

    public boolean Existe(String cCodigo, String cPrese) throws SQLException {
        // fiArt_Ind is selected only so a row can exist; its value is never read.
        Cursor cursor = bd.rawQuery("SELECT fiArt_Ind FROM ARTICULOS WHERE fcArtCodigo = ? AND fiArtPrese = " + prese(cPrese),
                new String[]{cCodigo});
        boolean existe = cursor.moveToFirst();
        cursor.close();
        return existe;
    }

    /**
     * Returns "" when the article does not exist.
     */
    public String leeDescripcion(String cCodigo, int iPrese) throws SQLException {
        // Starts as "" so an unknown article and a NULL description both end up returning "".
        String des = "";
        Cursor cursor = bd.rawQuery("SELECT fcArtDes FROM ARTICULOS WHERE fcArtCodigo = ? AND fiArtPrese = " + iPrese,
                new String[]{cCodigo});
        if (cursor.moveToFirst()) des = cursor.getString(0);
        cursor.close();
        return des == null ? "" : des;
    }

    /**
     * True when the article has a presentation other than 000, so the presentation must be asked.
     */
    public boolean TienePrese(String cCodigo) throws SQLException {
        // Any row with a non-zero presentation is enough. An article stored only as presentation
        // 0, or an unknown code, gives false.
        Cursor cursor = bd.rawQuery("SELECT fiArtPrese FROM ARTICULOS WHERE fcArtCodigo = ? AND fiArtPrese <> 0",
                new String[]{cCodigo});
        boolean tiene = cursor.moveToFirst();
        cursor.close();
        return tiene;
    }

    /**
     * Tariff 1 to 6 of the article; 0 when it does not exist.
     */
    public float leeTarifa(String cCodigo, int iPrese, int iTarifa) throws SQLException {
        float precio = 0;
        // The column name is built from the number, e.g. iTarifa 3 reads fdArtTar3; a number with
        // no such column makes SQLite reject the query and rawQuery throw.
        Cursor cursor = bd.rawQuery("SELECT fdArtTar" + iTarifa + " FROM ARTICULOS WHERE fcArtCodigo = ? AND fiArtPrese = " + iPrese,
                new String[]{cCodigo});
        if (cursor.moveToFirst()) precio = cursor.getFloat(0);
        cursor.close();
        return precio;
    }

    /**
     * The article's own minimum profitability; 0 when it has none.
     */
    public float ArtRentabilidad(String cCodigo, int iPrese) throws SQLException {
        float renta = 0;
        Cursor cursor = bd.rawQuery("SELECT fdArtRentabilidad FROM ARTICULOS WHERE fcArtCodigo = ? AND fiArtPrese = " + iPrese,
                new String[]{cCodigo});
        if (cursor.moveToFirst()) renta = cursor.getFloat(0);
        cursor.close();
        return renta;
    }

    /**
     * True when the truck store (ALMACEN) keeps stock of the article.
     */
    public boolean TieneGestInventario(String cCodigo, int iPrese) throws SQLException {
        // Looks in ALMACEN, not ARTICULOS, and only for a row's existence; the stock quantity
        // itself is not checked.
        Cursor cursor = bd.rawQuery("SELECT fcAlmCod FROM ALMACEN WHERE fcAlmCod = ? AND fiAlmPres = " + iPrese,
                new String[]{cCodigo});
        boolean tiene = cursor.moveToFirst();
        cursor.close();
        return tiene;
    }

    /**
     * True when the article is traced by lots (fcArtTrz = '1').
     */
    public boolean HayArtTRZ(String cCodigo, int iPrese) throws SQLException {
        boolean hay = false;
        Cursor cursor = bd.rawQuery("SELECT fcArtTrz FROM ARTICULOS WHERE fcArtCodigo = ? AND fiArtPrese = " + iPrese,
                new String[]{cCodigo});
        // String.valueOf turns a NULL column into "null", so a missing flag yields false instead
        // of a NullPointerException from trim.
        if (cursor.moveToFirst()) hay = "1".equals(String.valueOf(cursor.getString(0)).trim());
        cursor.close();
        return hay;
    }

    public boolean TieneIMG(String cCodigo, String cPrese) throws SQLException {
        // Both the stored code and the argument are trimmed, so codes padded with spaces on either
        // side still match.
        Cursor cursor = bd.rawQuery("SELECT fcArtImgFich FROM ARTIMG WHERE TRIM(fcArtImgCod) = ? AND fiArtImgPrese = " + prese(cPrese),
                new String[]{cCodigo.trim()});
        boolean tiene = cursor.moveToFirst();
        cursor.close();
        return tiene;
    }

    /**
     * The image file of the article marked as default (fcArtImgPredet '1'), else its first image;
     * "" when it has none.
     */
    public String LeeIMGPredeterminada(String cCodigo, String cPrese) throws SQLException {
        String fich = "";
        // Sorting the default flag descending puts '1' ahead of '0' and blanks, and SQLite sorts
        // NULL last in DESC, so the first row is the default image when there is one.
        Cursor cursor = bd.rawQuery("SELECT fcArtImgFich FROM ARTIMG WHERE TRIM(fcArtImgCod) = ? AND fiArtImgPrese = " + prese(cPrese)
                + " ORDER BY fcArtImgPredet DESC", new String[]{cCodigo.trim()});
        if (cursor.moveToFirst()) fich = cursor.getString(0);
        cursor.close();
        // A NULL file name becomes "", and any other name is trimmed of padding.
        return fich == null ? "" : fich.trim();
    }

    /**
     * The classes (VINCLASES type 'ART') the article/presentation belongs to.
     */
    public ArrayList<VinClases> ClasesART(String cCodigo, int iPrese) throws SQLException {
        ArrayList<VinClases> lista = new ArrayList<>();
        // For type 'ART' the fiVClaMas column holds the presentation, so each presentation has its
        // own classes.
        Cursor cursor = bd.rawQuery("SELECT fiVClaInd, fcVClaTipo, fcVClaClase, fcVClaCodigo, fiVClaMas FROM VINCLASES " +
                "WHERE fcVClaTipo = 'ART' AND TRIM(fcVClaCodigo) = ? AND fiVClaMas = " + iPrese, new String[]{cCodigo.trim()});
        if (cursor.moveToFirst()) {
            do {
                // Every matching row becomes one VinClases, in the order SQLite returns them; no
                // ORDER BY is given.
                lista.add(new VinClases(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    /**
     * The classes as one text of 8-character codes, at most 120 characters (the width of
     * PedidosLin.fcClasesART).
     */
    public String ClasesArtString(ArrayList<VinClases> clases) {
        StringBuilder texto = new StringBuilder();
        // Each class code is trimmed and passed to MdShared.RPAD with width 8; String.valueOf
        // turns a NULL class into the text "null" rather than throwing.
        for (VinClases clase : clases) texto.append(MdShared.RPAD(String.valueOf(clase.getcVClaClase()).trim(), 8));
        // With 8 characters per class, 15 classes fill exactly 120, and a 16th would be cut off
        // entirely. Shorter texts are returned whole.
        return texto.length() > 120 ? texto.substring(0, 120) : texto.toString();
    }

    /**
     * The reservations of the client's delivery address as text, one line per article
     * ("code/presentation description quantity"); "" when it has none.
     */
    public String TieneReservas(String cCliente, int iDE) throws SQLException {
        StringBuilder texto = new StringBuilder();
        // Rows come sorted by article and then presentation, so lines for the same article stay
        // together in the text.
        Cursor cursor = bd.rawQuery("SELECT fcRsvArticulo, fiRsvPresentacion, fdRsvCantidad FROM RESERVAS " +
                "WHERE TRIM(fcRsvCliente) = ? AND fiRsvDirEnvio = " + iDE + " ORDER BY fcRsvArticulo, fiRsvPresentacion",
                new String[]{cCliente.trim()});
        if (cursor.moveToFirst()) {
            do {
                // A row with article "A1 ", presentation 2 and quantity 5 gives "A1/002
                // <description> 5.0" plus a newline. %03d zero-pads the presentation, and the
                // float is appended in Java's default form. leeDescripcion runs a second query for
                // each row while this cursor is still open, using the untrimmed code.
                texto.append(cursor.getString(0).trim()).append("/").append(String.format(Locale.getDefault(), "%03d", cursor.getInt(1)))
                        .append(" ").append(leeDescripcion(cursor.getString(0), cursor.getInt(1)).trim())
                        .append(" ").append(cursor.getFloat(2)).append("\n");
            } while (cursor.moveToNext());
        }
        cursor.close();
        return texto.toString();
    }

    public boolean SiTieneReserva(String cCliente, int iDE) throws SQLException {
        // Any single reservation for the client and delivery address is enough; article and
        // quantity are not checked.
        Cursor cursor = bd.rawQuery("SELECT fiRsv_Ind FROM RESERVAS WHERE TRIM(fcRsvCliente) = ? AND fiRsvDirEnvio = " + iDE,
                new String[]{cCliente.trim()});
        boolean tiene = cursor.moveToFirst();
        cursor.close();
        return tiene;
    }

    /**
     * The client's reservation of one article/presentation, or null when there is none.
     */
    public Articulo DatosReserva(String cCliente, int iDE, String cArticulo, int iPrese) throws SQLException {
        Articulo reserva = null;
        // The two bound values go in the order client, then article, matching the two ? marks;
        // both are trimmed on each side of the comparison.
        Cursor cursor = bd.rawQuery("SELECT * FROM RESERVAS WHERE TRIM(fcRsvCliente) = ? AND fiRsvDirEnvio = " + iDE +
                " AND TRIM(fcRsvArticulo) = ? AND fiRsvPresentacion = " + iPrese, new String[]{cCliente.trim(), cArticulo.trim()});
        if (cursor.moveToFirst()) {
            // Column positions of RESERVAS in the order of Articulo's ten-argument reservation
            // constructor; a change in the RESERVAS layout shifts these values.
            reserva = new Articulo(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4),
                    cursor.getInt(5), cursor.getString(6), cursor.getInt(7), cursor.getFloat(8), cursor.getFloat(9));
        }
        cursor.close();
        return reserva;
    }
}
