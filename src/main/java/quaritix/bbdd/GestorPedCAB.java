/*
 * Reads and changes rows of the order-header table PedidosCab through one SQLite handle given at
 * construction, and also deletes the matching rows in PedidosLin and writes and reads QR URLs in
 * QRTBAI. Nearly every method builds a full SQL text by string concatenation, quoting text through
 * escapa, and runs it with rawQuery for reads or execSQL for writes. No method opens a
 * transaction, and no method closes the database. Rows are found either by a six-part order key
 * or, in GrabaCabeOK, by an empty order code. A blank header row must therefore exist before
 * GrabaCabeOK can fill it, and LimpiaBlanco removes such rows when they are left over.
 */
package quaritix.bbdd;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.Locale;

import quaritix.beans.PedidosCab;

/**
 * An order is matched by six values: code (fcPedido), year (fiEje), series (fcSerie), centre
 * (fiCentro), terminal (fiTermi) and number (fdNumero). The keyed methods repeat the same
 * formatting of these values so that they all match the same row: the year uses %04d, the terminal
 * %02d, and the number %f with any comma replaced by a dot.
 */
public class GestorPedCAB {

    /**
     * The shared database handle. Every method runs its SQL on it, and it is assigned only in the
     * constructor.
     */
    private SQLiteDatabase bd;

    public GestorPedCAB(SQLiteDatabase db){
        bd = db;
    }

    // Duplica las comillas simples para usar el texto dentro de un literal SQL
    private static String escapa(String texto) {
        // Single quotes are doubled, so O'Neil becomes O''Neil and stays inside the quoted
        // literal. String.valueOf turns a null argument into the text "null" instead of throwing.
        return String.valueOf(texto).replace("'", "''");
    }

    /**
     * Returns the highest fiPedCab_Ind plus one. If the maximum is 41 the result is 42. If no row
     * is read, id stays 0 and the result is 1. Nothing is reserved by this call: two calls made
     * before an insert return the same value.
     */
    public int siguienteID() throws SQLException {
        int id = 0;
        String consulta = "SELECT MAX(fiPedCab_Ind) FROM PedidosCab";
        Cursor cursor = bd.rawQuery(consulta, null);

        // Muevo el cursor al primer elemento
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
            cursor.close();
        }
        // The prefix increment returns the value after adding one.
        return ++id;
    }

    /**
     * Deletes the header rows whose fcPedido is exactly the empty string. Rows holding only spaces
     * are kept, because there is no TRIM here, unlike in ContarReg. GrabaCabeOK fills rows of this
     * kind, so calling this first discards an unfilled row.
     */
    public void LimpiaBlanco() throws SQLException {
        //borro los registros que tengan el campo fcPedido vacío
        //================================================================
        String consulta = "SELECT fcPedido FROM PedidosCab WHERE fcPedido =''";
        Cursor cursor = bd.rawQuery(consulta, null);
        boolean existe = false;

        // Muevo el cursor al primer elemento
        if (cursor.moveToFirst()) {
            existe = true;
            cursor.close();
        } else {
            existe = false;
            cursor.close();
        }

        // The DELETE runs only when the SELECT above found at least one blank row. Otherwise no
        // write is issued.
        if (existe==true) {
            String sql = "DELETE FROM PedidosCab WHERE fcPedido = ''";
            bd.execSQL(sql);
        }
    }

    //DEVUELVE EL CONTENIDO DE UN PEDIDO
    //=================================================================================================
    public PedidosCab leePedido (String codigoCompleto, int ano, String serie, int centro, int terminal,
                                 float numero)throws SQLException {

        // The numeric keys are written as SQL literals. For year 7 the text is 0007, which SQLite
        // reads as 7. For terminal 3 the text is 03. A number of 15 gives 15.000000; in a locale
        // whose decimal mark is a comma, %f yields 15,000000, and the replace turns it back into
        // 15.000000 so the SQL stays valid.
        String consulta = "SELECT * FROM PedidosCab WHERE PedidosCab.fcPedido = '" + escapa(codigoCompleto) + "' AND PedidosCab.fiEje = "
                + String.format(Locale.getDefault(),"%04d", ano) + " AND PedidosCab.fcSerie = '"  + escapa(serie) + "' AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d", centro)
                + " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d", terminal) + " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f", numero).replace(",",".");
        // SELECT * returns columns in the order the table declares them, and the constructor call
        // below reads them by position. Adding or reordering table columns shifts every index
        // after the change.
        Cursor cursor = bd.rawQuery(consulta, null);

        // Muevo el cursor al primer elemento
        if (cursor.moveToFirst()) {
            // Builds the bean from the first matching row. Each getter type must fit the column at
            // that position. Columns 92, 93 and 96 to 101 are skipped, so after column 91 the
            // constructor receives 94, 95 and then 102 onward.
            PedidosCab registro = new PedidosCab(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getString(3),
                    cursor.getInt(4),
                    cursor.getInt(5),
                    cursor.getFloat(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getString(9),
                    cursor.getString(10),
                    cursor.getInt(11),
                    cursor.getString(12),
                    cursor.getString(13),
                    cursor.getString(14),
                    cursor.getString(15),
                    cursor.getString(16),
                    cursor.getString(17),
                    cursor.getFloat(18),
                    cursor.getFloat(19),
                    cursor.getFloat(20),
                    cursor.getString(21),
                    cursor.getFloat(22),
                    cursor.getFloat(23),
                    cursor.getFloat(24),
                    cursor.getFloat(25),
                    cursor.getInt(26),
                    cursor.getFloat(27),
                    cursor.getFloat(28),
                    cursor.getInt(29),
                    cursor.getFloat(30),
                    cursor.getFloat(31),
                    cursor.getFloat(32),
                    cursor.getFloat(33),
                    cursor.getFloat(34),
                    cursor.getFloat(35),
                    cursor.getInt(36),
                    cursor.getInt(37),
                    cursor.getInt(38),
                    cursor.getInt(39),
                    cursor.getInt(40),
                    cursor.getInt(41),
                    cursor.getInt(42),
                    cursor.getString(43),
                    cursor.getInt(44),
                    cursor.getInt(45),
                    cursor.getString(46),
                    cursor.getFloat(47),
                    cursor.getInt(48),
                    cursor.getInt(49),
                    cursor.getInt(50),
                    cursor.getFloat(51),
                    cursor.getString(52),
                    cursor.getString(53),
                    cursor.getInt(54),
                    cursor.getInt(55),
                    cursor.getInt(56),
                    cursor.getInt(57),
                    cursor.getString(58),
                    cursor.getString(59),
                    cursor.getString(60),
                    cursor.getString(61),
                    cursor.getString(62),
                    cursor.getString(63),
                    cursor.getString(64),
                    cursor.getInt(65),
                    cursor.getInt(66),
                    cursor.getFloat(67),
                    cursor.getFloat(68),
                    cursor.getString(69),
                    cursor.getFloat(70),
                    cursor.getInt(71),
                    cursor.getInt(72),
                    cursor.getInt(73),
                    cursor.getInt(74),
                    cursor.getFloat(75),
                    cursor.getFloat(76),
                    cursor.getString(77),
                    cursor.getString(78),
                    cursor.getString(79),
                    cursor.getString(80),
                    cursor.getString(81),
                    cursor.getString(82),
                    cursor.getFloat(83),
                    cursor.getFloat(84),
                    cursor.getString(85),
                    cursor.getString(86),
                    cursor.getString(87),
                    cursor.getString(88),
                    cursor.getString(89),
                    cursor.getString(90),
                    cursor.getString(91),
                    cursor.getString(94),
                    cursor.getString(95),
                    cursor.getString(102),
                    cursor.getFloat(103),
                    cursor.getString(104),
                    cursor.getFloat(105),
                    cursor.getFloat(106),
                    cursor.getFloat(107),
                    cursor.getFloat(108),
                    cursor.getFloat(109),
                    cursor.getFloat(110),
                    cursor.getFloat(111),
                    cursor.getString(112),
                    cursor.getString(113),
                    cursor.getInt(114),
                    cursor.getString(115));

            cursor.close();
            return registro;
        }
        // When no row matches, the cursor is still closed, and null is returned instead of a bean.
        // Callers must check for null.
        cursor.close();
        return null;
    }

    //DEVUELVE EL ESTADO DE UN PEDIDO
    //=================================================================================================
    public String leeEstado (String codigoCompleto, int ano, String serie, int centro, int terminal,
                                 float numero)throws SQLException {

        // Reads only fcFacPenTRZ for the keyed order. This is the value that GrabaEstado writes
        // and that CerrarFactura and MarcaAnulada set to 0.
        String consulta = "SELECT fcFacPenTRZ FROM PedidosCab WHERE PedidosCab.fcPedido = '" + escapa(codigoCompleto) + "' AND PedidosCab.fiEje = "
                + String.format(Locale.getDefault(),"%04d", ano) + " AND PedidosCab.fcSerie = '"  + escapa(serie) + "' AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d", centro)
                + " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d", terminal) + " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f", numero).replace(",",".");
        Cursor cursor = bd.rawQuery(consulta, null);
        // The default of "0" is returned when no row matches. A missing order therefore reads the
        // same as one whose fcFacPenTRZ was set to '0' by CerrarFactura.
        String estado = "0";
        // Muevo el cursor al primer elemento
        if (cursor.moveToFirst()) {
            // Only the first matching row is read. If the column holds SQL NULL, getString returns
            // null rather than the default.
            estado = cursor.getString(0);

        }
        cursor.close();
        return estado;
    }

    //Borra un pedido concreto
    //===================================================================================================
    public void BorraPedidosCab(String codigoCompleto,int ano, String serie,int centro,int terminal, float numero) throws SQLException {
        // Removes only the header row. Its lines in PedidosLin stay until BorraLineas is called
        // with the same key.
        String sql = "DELETE FROM PedidosCab WHERE PedidosCab.fcPedido = '" + escapa(codigoCompleto) + "' AND PedidosCab.fiEje = "
                + String.format(Locale.getDefault(),"%04d", ano) + " AND PedidosCab.fcSerie = '"  + escapa(serie) + "' AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d", centro)
                + " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d", terminal) + " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f", numero).replace(",",".");
        bd.execSQL(sql);
    }

    //Marca anulada una factura
    //===================================================================================================
    public void MarcaAnulada(String codigoCompleto, int ano, String serie,int centro, int terminal,
                                  float numero)throws SQLException {
        // Sets the document text to "Anulado" followed by three spaces, ten characters in all, and
        // also sets fcFacPenTRZ to '0'. The row itself is kept.
        String sql = "UPDATE PedidosCab SET fcDocDoc = 'Anulado   ', fcFacPenTRZ = '0' WHERE PedidosCab.fcPedido = '" + escapa(codigoCompleto) + "' AND PedidosCab.fiEje = "
                + String.format(Locale.getDefault(),"%04d", ano) + " AND PedidosCab.fcSerie = '"  + escapa(serie) + "' AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d", centro)
                + " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d", terminal) + " AND PedidosCab.fdNumero = " +  String.format(Locale.getDefault(),"%f", numero).replace(",",".");
        bd.execSQL(sql);
    }

    /**
     * No key is given here: the WHERE clause matches every row whose fcPedido is empty and writes
     * into them the code, the number and the payment data. If no blank row exists, nothing
     * changes. If several exist, they all get the same values. Only pagado and efec are rounded
     * with %.2f. The other amounts are concatenated with Float's own text form, which always uses
     * a dot (12.5f gives 12.5) and switches to exponent form for large values (1.0E7).
     */
    public void GrabaCabeOK(String codigoCompleto, float Numero, String FormaNum, float pagado, float efec,
                            String quin, String hr, float appsmovil,float tarjeta, float talon, float pagare, float transferencia, float picos, float otros,
                            String pagarenum, String pagarevto)
        throws SQLException {
        String sql = "UPDATE PedidosCab SET fcPedido = '" + escapa(codigoCompleto) + "', fdNumero = " + String.format(Locale.getDefault(),"%f", Numero).replace(",",".")
                + ", fcFormaNum = '" + escapa(FormaNum) + "', fdPagado = " + String.format(Locale.getDefault(),"%.2f", pagado).replace(",",".") + ", fdEfec = " + String.format(Locale.getDefault(),"%.2f", efec).replace(",",".")+ ",fcQuin = '"
                + escapa(quin) + "', fcHR = '" + escapa(hr) + "', fdFacAppsMovil = " + appsmovil + ", fdFacTarjeta = " + tarjeta + ", fdFacTalon = " + talon + ", fdFacPagare = " + pagare + ", fdFacTransferencia = " + transferencia +  ", fdFacPicos = " + picos + ", fdFacOtros = " + otros +
                ", fcFacPagareNum = '" + escapa(pagarenum) + "', fcFacPagaeVto = '" + escapa(pagarevto) + "' WHERE fcPedido = ''";
        bd.execSQL(sql);
    }

    /**
     * Writes the text flag fcFacRepYaServida for the keyed order. No other column changes.
     */
    public void GrabaCabeServido(String codigoCompleto, int ano, String serie, int centro, int terminal,
                            float numero, String servido)
            throws SQLException {
        String sql = "UPDATE PedidosCab SET fcFacRepYaServida = '" + escapa(servido) + "'  WHERE PedidosCab.fcPedido = '"
                + escapa(codigoCompleto) + "' AND PedidosCab.fiEje = "
                + String.format(Locale.getDefault(),"%04d", ano) + " AND PedidosCab.fcSerie = '"  + escapa(serie) + "' AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d", centro)
                + " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d", terminal) + " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f", numero).replace(",",".");
        bd.execSQL(sql);
    }

    /**
     * Stores the state that leeEstado reads back. Passing "0" gives the same result as
     * CerrarFactura.
     */
    public void GrabaEstado(String codigoCompleto, int ano, String serie, int centro, int terminal,
                                 float numero, String estado)
            throws SQLException {
        String sql = "UPDATE PedidosCab SET fcFacPenTRZ = '" + escapa(estado) + "'  WHERE PedidosCab.fcPedido = '"
                + escapa(codigoCompleto) + "' AND PedidosCab.fiEje = "
                + String.format(Locale.getDefault(),"%04d", ano) + " AND PedidosCab.fcSerie = '"  + escapa(serie) + "' AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d", centro)
                + " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d", terminal) + " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f", numero).replace(",",".");
        bd.execSQL(sql);
    }

    /**
     * Writes only fcComodin for the keyed order.
     */
    public void GrabaCabeCash(String codigoCompleto, int ano, String serie, int centro, int terminal,
                            float numero, String comodin)
            throws SQLException {
        String sql = "UPDATE PedidosCab SET fcComodin = '" + escapa(comodin) + "'  WHERE PedidosCab.fcPedido = '"
                + escapa(codigoCompleto) + "' AND PedidosCab.fiEje = "
                + String.format(Locale.getDefault(),"%04d", ano) + " AND PedidosCab.fcSerie = '"  + escapa(serie) + "' AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d", centro)
                + " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d", terminal) + " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f", numero).replace(",",".");
        bd.execSQL(sql);
    }

    /**
     * Writes the three NE text fields together. Each value passes through escapa, so a null
     * argument is stored as the text "null".
     */
    public void GrabaCabeNE(String codigoCompleto, int ano, String serie, int centro, int terminal,
                            float numero, String albaranne, String pedidone, String fechane)
            throws SQLException {
        String sql = "UPDATE PedidosCab SET fcAlbaranNE = '" + escapa(albaranne) + "', fcPedidoNE = '" + escapa(pedidone) + "', fcFechaNE = '" + escapa(fechane) + "'  WHERE PedidosCab.fcPedido = '"
                + escapa(codigoCompleto) + "' AND PedidosCab.fiEje = "
                + String.format(Locale.getDefault(),"%04d", ano) + " AND PedidosCab.fcSerie = '"  + escapa(serie) + "' AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d", centro)
                + " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d", terminal) + " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f", numero).replace(",",".");
        bd.execSQL(sql);
    }

    /**
     * No throws clause is declared here. android.database.SQLException is unchecked, so execSQL
     * failures propagate the same way they do in the other methods. The parameter fdBaseIVA goes
     * to column fdBasesIVA, and fdCuotaIVA and fdCuotaREQ go to fdCuotasIVA and fdCuotasREQ. Every
     * value is rounded to two decimals: 3.456 becomes 3.46, and a comma result such as 3,46 is
     * turned into 3.46.
     */
    public void GrabaTOTALES(String codigoCompleto, int ano, String serie, int centro, int terminal,
                           float numero, float fdBaseIVA, float fdCuotaIVA, float fdCuotaREQ,
                             float fdPVBases, float fdBruto, float fdLogCPeso,float fdLogCVolumen, float fdLogCImporte, float fdLogImporte,
                             float fdFinImp, float fdFinPorIva, float fdFinCiva,float fdFinPorReq, float fdFinCreq, float fdGesFacImp,
                             float fdFianza)
             {
        String sql = "UPDATE PedidosCab SET fdBasesIVA = " + String.format(Locale.getDefault(),"%.2f", fdBaseIVA).replace(",",".")
                + ",fdCuotasIVA = " + String.format(Locale.getDefault(),"%.2f", fdCuotaIVA).replace(",",".") + ",fdCuotasREQ = " + String.format(Locale.getDefault(),"%.2f", fdCuotaREQ).replace(",",".")
                + ",fdPVBases = " + String.format(Locale.getDefault(),"%.2f", fdPVBases).replace(",",".") + ",fdBruto = " + String.format(Locale.getDefault(),"%.2f", fdBruto).replace(",",".")
                + ",fdLogCPeso = " + String.format(Locale.getDefault(),"%.2f", fdLogCPeso).replace(",",".") + ",fdLogCVolumen = " + String.format(Locale.getDefault(),"%.2f", fdLogCVolumen).replace(",",".")
                + ",fdLogCImporte = " + String.format(Locale.getDefault(),"%.2f", fdLogCImporte).replace(",",".") + ",fdLogImporte = " + String.format(Locale.getDefault(),"%.2f", fdLogImporte).replace(",",".")
                + ",fdFinImp = " + String.format(Locale.getDefault(),"%.2f", fdFinImp).replace(",",".") + ",fdFinPorIva = " + String.format(Locale.getDefault(),"%.2f", fdFinPorIva).replace(",", ".")
                + ",fdFinCiva = " + String.format(Locale.getDefault(),"%.2f", fdFinCiva).replace(",",".") + ",fdFinPorReq = " + String.format(Locale.getDefault(),"%.2f", fdFinPorReq).replace(",", ".")
                + ",fdFinCreq = " + String.format(Locale.getDefault(),"%.2f", fdFinCreq).replace(",",".")
                + ",fdGesFacImp = " + String.format(Locale.getDefault(),"%.2f", fdGesFacImp).replace(",", ".") + ",fdFianza = " + String.format(Locale.getDefault(),"%.2f", fdFianza).replace(",",".") +
                " WHERE fcPedido = '" + escapa(codigoCompleto) + "' AND PedidosCab.fiEje = "
                + String.format(Locale.getDefault(),"%04d", ano) + " AND PedidosCab.fcSerie = '"  + escapa(serie) + "' AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d", centro)
                + " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d", terminal) + " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f", numero).replace(",",".");
        bd.execSQL(sql);
    }

    /**
     * Writes the same payment columns as GrabaCabeOK, but on the keyed order. It leaves the code,
     * number, fcFormaNum, fcQuin and fcHR unchanged. As there, only pagado and efec go through
     * %.2f, while the other amounts use Float's own text form.
     */
    public void GrabaCabePagado(String codigoCompleto, int ano, String serie, int centro, int terminal,
                             float numero, float pagado, float efec, float appsmovil,float tarjeta, float talon, float pagare, float transferencia, float picos, float otros,
                             String pagarenum, String pagarevto)
            throws SQLException {
        String sql = "UPDATE PedidosCab SET fdPagado = " + String.format(Locale.getDefault(),"%.2f", pagado).replace(",",".")
                + ", fdEfec = " + String.format(Locale.getDefault(),"%.2f", efec).replace(",",".")
                 + ", fdFacAppsMovil = " + appsmovil
                + ", fdFacTarjeta = " + tarjeta + ", fdFacTalon = " + talon + ", fdFacPagare = " + pagare
                + ", fdFacTransferencia = " + transferencia +  ", fdFacPicos = " + picos + ", fdFacOtros = " + otros +
                ", fcFacPagareNum = '" + escapa(pagarenum) + "', fcFacPagaeVto = '" + escapa(pagarevto) + "' " +
                "WHERE fcPedido = '" + escapa(codigoCompleto) + "' AND PedidosCab.fiEje = "
                + String.format(Locale.getDefault(),"%04d", ano) + " AND PedidosCab.fcSerie = '"  + escapa(serie) + "' AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d", centro)
                + " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d", terminal) + " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f", numero).replace(",",".");
        bd.execSQL(sql);
    }

    // Borra las líneas
    //===================================================================================================
    public void BorraLineas(String codigoCompleto, int ano, String serie, int centro,
                            int terminal, float numero)
            throws SQLException {
        // PedidosLin names its key columns differently (fcPed, fiEje, fcSer, fiCen, fiTer, fdNum).
        // The values are formatted exactly as for the header, so the same six arguments select
        // that header's lines.
        String sql = "DELETE FROM PedidosLin WHERE PedidosLin.fcPed = '" + escapa(codigoCompleto) +"'  AND " +
                "PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d", ano) +
                " AND PedidosLin.fcSer = '"  + escapa(serie) + "' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d", centro)
                + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%02d", terminal) +
                " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f", numero).replace(",",".");
        bd.execSQL(sql);
    }

    //Cierra Factura
    //===================================================================================================
    public void CerrarFactura(String codigoCompleto, int ano, String serie, int centro, int terminal,
                             float numero)
    throws SQLException {
        // Sets only fcFacPenTRZ to '0'. After this, leeEstado returns "0" for the order.
        String sql = "UPDATE PedidosCab SET  fcFacPenTRZ = '0' "+
                "WHERE PedidosCab.fcPedido = '" + escapa(codigoCompleto) + "' AND PedidosCab.fiEje = "
                + String.format(Locale.getDefault(),"%04d", ano) + " AND PedidosCab.fcSerie = '"  + escapa(serie) + "' AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d", centro)
                + " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d", terminal) + " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f", numero).replace(",",".");
        bd.execSQL(sql);
    }


    //COMPRUEBA SI LA FACTURA ES REPETIDA (QUIN)
    //===================================================================================================
    public boolean Repetida (String quin)
         throws SQLException {
        // Searches the whole table for the fcQuin value, not only the current order. A row already
        // saved with this value also counts, so the result is true even when the only match is the
        // order itself.
        String consulta = "SELECT fcQuin FROM PedidosCab WHERE PedidosCab.fcQuin ='" + escapa(quin) + "'";
        Cursor cursor = bd.rawQuery(consulta, null);
        boolean repe = false;

        // Muevo el cursor al primer elemento
        if (cursor.moveToFirst()) {
            repe = true;
            cursor.close();
        } else {
            repe = false;
            cursor.close();
        }
        return repe;
    }

    //GRABA EL NÚMERO DE ALBARÁN CIRCULANTE
    public void GrabaAlbCir(String codigoCompleto, int ano, String serie, int centro,
                                                      int terminal, float numero, String hr)
         throws SQLException {
        // Overwrites fcHR for the keyed order. GrabaCabeOK sets the same column when it fills a
        // blank row.
        String sql = "UPDATE PedidosCab SET fcHR = '" + escapa(hr) + "' " +
                "WHERE fcPedido = '" + escapa(codigoCompleto) + "' AND PedidosCab.fiEje = "
                + String.format(Locale.getDefault(),"%04d", ano) + " AND PedidosCab.fcSerie = '"  + escapa(serie) + "' AND PedidosCab.fiCentro = "
                + String.format(Locale.getDefault(),"%d", centro)
                + " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d", terminal) + " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f", numero).replace(",",".");
        bd.execSQL(sql);
    }

    //RUTINA PARA ACTUALIZAR LA FORMA DE PAGO
    public void ActuFormaPago(String codigoCompleto, int ano, String serie, int centro,
                          int terminal, float numero, int formapago)
            throws SQLException {
        // The payment-method code is an int written directly into the SQL. The key clause is built
        // as in the other keyed updates.
        String sql = "UPDATE PedidosCab SET fiForPago = " + formapago + " " +
                "WHERE fcPedido = '" + escapa(codigoCompleto) + "'" +
                "  AND PedidosCab.fiEje = "+ String.format(Locale.getDefault(),"%04d", ano) +
                " AND PedidosCab.fcSerie = '" + escapa(serie) + "' "+
                " AND PedidosCab.fiCentro = "
                + String.format(Locale.getDefault(),"%d", centro)
                + " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d", terminal) + " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f", numero).replace(",",".");
        bd.execSQL(sql);
    }


    //========================================================================================
    //BLOQUE PRINCIPAL
    //========================================================================================

    //CUENTA LOS REGISTROS DEL FICHERO
    public int ContarReg (){
        // getCount runs the query and counts the rows whose code is not empty after trimming.
        // Blank rows and rows of spaces are left out, whether or not LimpiaBlanco has run.
        String consulta = "SELECT fcPedido FROM PedidosCab where TRIM(fcPedido) <> ''";
        Cursor cursor = bd.rawQuery(consulta, null);
        int contador = cursor.getCount();
        cursor.close();
        return contador;
    }


    //MARCA COMO ENVIADA UNA FACTURA
    //===================================================================================================
    public void MarcarEnviada(String codigoCompleto, int ano, String serie,int centro, int terminal,
                             float numero)throws SQLException {
        // Sets fiPedEnviado to 1. MarcarNOEnviada writes 0 to the same column for the same key.
        String sql = "UPDATE PedidosCab SET fiPedEnviado = 1 WHERE fcPedido = '" + escapa(codigoCompleto) + "'  AND PedidosCab.fiEje = "
                + String.format(Locale.getDefault(),"%04d", ano) + " AND PedidosCab.fcSerie = '"  + escapa(serie) + "'  AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d", centro)
                + " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d", terminal) + " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f", numero).replace(",",".");
        bd.execSQL(sql);
    }

    //MARCA COMO NO ENVIADA UNA FACTURA
    //===================================================================================================
    public void MarcarNOEnviada(String codigoCompleto, int ano, String serie,int centro, int terminal,
                             float numero)throws SQLException {
        // Resets fiPedEnviado to 0, so the order counts as not sent again.
        String sql = "UPDATE PedidosCab SET fiPedEnviado = 0 WHERE fcPedido = '" + escapa(codigoCompleto) + "'  AND PedidosCab.fiEje = "
                + String.format(Locale.getDefault(),"%04d", ano) + " AND PedidosCab.fcSerie = '"  + escapa(serie) + "'  AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d", centro)
                + " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d", terminal) + " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f", numero).replace(",",".");
        bd.execSQL(sql);
    }

    //ACTUALIZA EL CAMPO TBAI
    //===================================================================================================
    public void GrabaTBAI(int ano, String serie,
                          int centro, int terminal,
                          float numero, String tbai)  {
        // The WHERE clause has no fcPedido condition. Every row with the same year, series,
        // centre, terminal and number gets this fcTBAI value, whatever its code.
        String sql = "UPDATE PedidosCab SET fcTBAI = '" + escapa(tbai) + "' WHERE  PedidosCab.fiEje = "
                + String.format(Locale.getDefault(),"%04d", ano) + " AND PedidosCab.fcSerie = '"  + escapa(serie) + "'  AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d", centro)
                + " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d", terminal) + " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f", numero).replace(",",".");
        bd.execSQL(sql);
    }

    //ESCRIBE EN LA TABLA LOS DATOS DEL QR
    //===================================================================================================
    public void GrabarURLQR (int ano, String serie,
                                 int centro, int terminal,
                                 float numero, String url) {
        // siguienteIDQR runs while the string is built, so its MAX query is issued before the
        // INSERT. The year, centre and terminal are written unpadded, and the number uses Float's
        // own text form, so 15.0f is stored as 15.0 rather than 15.000000. The tab inside the
        // column list is only whitespace to SQLite.
        String sql = "INSERT INTO QRTBAI(fi_ind ,fiEjer ,fcSerie ,fiCentro ,fiTerminal ,fdNumero,fcURL\t) VALUES (" +
                siguienteIDQR() + "," +  ano+ ",'" + escapa(serie) +"'," + centro +  "," + terminal+  "," + numero+ ",'" + escapa(url) + "'" +  ")";
        bd.execSQL(sql);
    }

    /**
     * Works like siguienteID, but on QRTBAI.fi_ind. A maximum of 9 gives 10, and if no row is read
     * the result is 1.
     */
    public int siguienteIDQR() throws SQLException {
        int id = 0;
        String consulta = "SELECT MAX(fi_ind) FROM QRTBAI";
        Cursor cursor = bd.rawQuery(consulta, null);

        // Muevo el cursor al primer elemento
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
            cursor.close();
        }
        return ++id;
    }

    //DEVUELVE LA URL DEL QR GUARDADO, O VACÍO SI NO EXISTE
    public String ExisteQR (int ano, String serie, int centro, int terminal, float numero, Activity a) {
        // The lookup formats its values the same raw way GrabarURLQR writes them, so a URL stored
        // there is found here. Column index 6 is the seventh column, which is fcURL if the table
        // declares its columns in the order the INSERT lists them. Only the first match is read.
        String resultado =  "";
        try {
            String consulta = "SELECT * FROM QRTBAI WHERE fiEjer = " + ano + " AND fcSerie = '" + escapa(serie) + "' AND fiCentro = "
                    + centro + " AND fiTerminal = " + terminal + " AND fdNumero = " + numero;
            Cursor cursor = bd.rawQuery(consulta, null);

            if (cursor.moveToFirst()) {
                resultado = cursor.getString(6);
            }
            cursor.close();

        } catch (Exception ex){
            // Any failure, including a failed query, is shown as a long Toast on the given
            // Activity and then swallowed. The method then returns the empty string, the same
            // result as when no QR exists.
            Toast.makeText(a, "ERROR (EcisteQR) " + ex.getMessage(), Toast.LENGTH_LONG).show();

        }
        return resultado;
    }
}
