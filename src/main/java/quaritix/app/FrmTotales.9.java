package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import quaritix.bbdd.GestorPromExt;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PromExt;

public class FrmTotales extends Activity {

    private General oGeneral;
    private PedidosCab oPedidosCab;
    private Cliente oCliente;

    private int piFactura = 1;

    private PromExt oPromExt;

    private String pcCodArt;
    private int piPolTip;
    private int piPress;
    private String pcPolCla;

    // BBDD
    private SQLiteDatabase db;

    private GestorPromExt gestorPROMEXT;

    /**
     * Picks the single order-12 extended promotion that applies to the current order header and
     * customer. On a match it sets piPolTip and pcPolCla; otherwise both keep their earlier
     * values.
     */
    private void LeeCondicionesPREX() {
        String pccliente = "";
        int piCliDe = 0;
        int piClizon = 0;
        int piClican = 0;
        int piClies = 0;
        int piClirtp = 0;
        int piClimov = 0;
        int piAgencia = 0;
        String pcCliTip = "";
        int piFide = 0;
        int piClivto = 0;
        int piArfc1 = 0;
        int piArfc2 = 0;
        String pcFecha = "";

        pccliente = oPedidosCab.getCliente();
        piCliDe = oPedidosCab.getDE();
        piClizon = oCliente.getZona();
        piClican = oPedidosCab.getCanal();
        piClies = oPedidosCab.getEstab();
        piClirtp = oPedidosCab.getRutRepa();
        piClimov = oPedidosCab.getRutMov();
        piAgencia = oPedidosCab.getAgencia();
        pcCliTip = oPedidosCab.getFacTipologia();
        pcCliTip = MdShared.LPAD(pcCliTip, 3);
        piFide = oPedidosCab.getFide();
        pcCodArt = "";
        piClivto = oPedidosCab.getVen();

        piPress = 0;

        // dd/mm/aaaa -> aaaammdd
        pcFecha = oPedidosCab.getFecha();
        // Precondition: the date is at least 10 characters in dd/mm/yyyy form, and this line runs
        // outside the try. For example "dd/mm/yyyy" becomes "yyyymmdd". That order lets the text
        // comparisons against ffPromFechaIni and ffPromFechaFin compare dates correctly.
        pcFecha = pcFecha.substring(6, 10) + pcFecha.substring(3, 5) + pcFecha.substring(0, 2);

        try {

            String strSql = "SELECT * FROM PromExt ";

            // In every condition a zero or blank column acts as a wildcard, and a filled column
            // must equal the order's value. For the article and delivery address, 1000 in the
            // prese or address column means any.
            String strWhere = "WHERE ";
            strWhere = strWhere + "(PromExt.fcPromFecha = '0' OR (PromExt.fcPromFecha = '1' ";
            strWhere = strWhere + "AND PromExt.ffPromFechaIni <= '" + pcFecha + "' ";
            strWhere = strWhere + "                       AND PromExt.ffPromFechaFin >= '" + pcFecha + "')) AND ";
            strWhere = strWhere + " (PromExt.fcPromArticulo = '               ' OR (PromExt.fcPromArticulo = '" + MdShared.LPAD(pcCodArt, 15) + "' AND PromExt.fiPromPrese = 1000 ) OR (PromExt.fcPromArticulo  = '" + MdShared.LPAD(pcCodArt, 15) + "' AND PromExt.fiPromPrese = " + String.format(Locale.getDefault(), "%03d", piPress) + " ) )  AND ";
            strWhere = strWhere + "( PromExt.fiPromDiv = 0 OR PromExt.fiPromDiv = " + String.format(Locale.getDefault(), "%3d", piArfc1) + ") AND ";
            strWhere = strWhere + "( PromExt.fiPromFam = 0 OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", piArfc1) + " AND PromExt.fiPromSubfa = 0 ) OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", piArfc1) + " AND PromExt.fiPromSubfa = " + String.format(Locale.getDefault(), "%3d", piArfc2) + ") ) AND ";
            strWhere = strWhere + "( PromExt.fiPromGru = 0 OR PromExt.fiPromGru = " + String.format(Locale.getDefault(), "%3d", piArfc1) + ")  AND ";
            strWhere = strWhere + "( PromExt.fiPromMarca = 0 OR PromExt.fiPromMarca = " + String.format(Locale.getDefault(), "%3d", piArfc1) + ") AND ";
            strWhere = strWhere + "( PromExt.fcPromCliente = '          ' OR ( PromExt.fcPromCliente = '" + pccliente + "' AND PromExt.fiPromDirEnvio = 1000 ) OR ( PromExt.fcPromCliente = '" + pccliente + "' AND  PromExt.fiPromDirEnvio = " + String.format(Locale.getDefault(), "%04d", piCliDe) + " ) )  AND ";
            strWhere = strWhere + "( PromExt.fiPromZona = 0 OR PromExt.fiPromZona = " + String.format(Locale.getDefault(), "%3d", piClizon) + ") AND ";
            strWhere = strWhere + "( PromExt.fiPromCanal = 0 OR PromExt.fiPromCanal = " + String.format(Locale.getDefault(), "%3d", piClican) + ") AND ";
            strWhere = strWhere + "( PromExt.fiPromEstab = 0 OR PromExt.fiPromEstab = " + String.format(Locale.getDefault(), "%3d", piClies) + ") AND ";
            strWhere = strWhere + "( PromExt.fiPromRutRep = 0 OR PromExt.fiPromRutRep = " + String.format(Locale.getDefault(), "%3d", piClirtp) + ") AND ";
            strWhere = strWhere + "( PromExt.fiPromAge = 0 OR PromExt.fiPromAge = " + String.format(Locale.getDefault(), "%3d", oGeneral.getAge()) + ") AND ";
            strWhere = strWhere + "( PromExt.fiPromRutMov = 0 OR PromExt.fiPromRutMov = " + String.format(Locale.getDefault(), "%3d", piClimov) + ") AND ";
            strWhere = strWhere + "( PromExt.fiPromAgencia = 0 OR PromExt.fiPromAgencia = " + String.format(Locale.getDefault(), "%3d", piAgencia) + ") AND ";
            strWhere = strWhere + "( PromExt.fcPromTipologia = '   ' OR PromExt.fcPromTipologia = '" + pcCliTip + "') AND ";
            strWhere = strWhere + "( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = " + String.format(Locale.getDefault(), "%3d", piFide) + ") AND ";
            strWhere = strWhere + "( PromExt.fiPromVendedor = 0 OR PromExt.fiPromVendedor = " + String.format(Locale.getDefault(), "%3d", piClivto) + ") AND ";
            strWhere = strWhere + "( PromExt.fiPromSecc = 0 OR PromExt.fiPromSecc = " + String.format(Locale.getDefault(), "%03d", piArfc1) + ") AND ";
            strWhere = strWhere + "( PromExt.fiPromFab = 0 OR PromExt.fiPromFab = " + String.format(Locale.getDefault(), "%03d", piArfc1) + ") AND (PromExt.fiPromOrden = 12)";

            strSql = strSql + strWhere;

            String pcPolPromo = "";
            int piExc = 0;
            String pcPolUnico = "";
            int piRegalosMin = 999999;
            int piPolCtipro = 0;

            String pcClave = "";
            String[] pacClaPol = new String[2];
            String lcPmu = "";

            Cursor promext = db.rawQuery(strSql, null);
            boolean piRegs = promext.moveToFirst();
            if (piRegs) {
                do {
                    lcPmu = MdShared.LPAD(promext.getString(1), 15);
                    // Builds the 85-character promotion key from fixed-width fields. This part is
                    // 41 characters: 15 for the article, then 4+3+4+3+3+3+3+3. Any value wider
                    // than its format shifts every later field and breaks the substring offsets
                    // used below.
                    pacClaPol[0] = lcPmu + String.format(Locale.getDefault(), "%04d", promext.getInt(2)) + String.format(Locale.getDefault(), "%03d", promext.getInt(3)) + String.format(Locale.getDefault(), "%04d", promext.getInt(4)) + String.format(Locale.getDefault(), "%03d", promext.getInt(5)) + String.format(Locale.getDefault(), "%03d", promext.getInt(6)) + String.format(Locale.getDefault(), "%03d", promext.getInt(7)) + String.format(Locale.getDefault(), "%03d", promext.getInt(8)) + String.format(Locale.getDefault(), "%03d", promext.getInt(9));


                    lcPmu = MdShared.LPAD(promext.getString(10), 10);
                    // Adds 35 more characters, ending at offset 76: a 10-character customer, then
                    // 4 and 3 times 7. Columns 14 and 13 and the trailing 30, 31, 27, 28 appear in
                    // this order on purpose, because the key layout depends on it.
                    pacClaPol[0] = pacClaPol[0] + lcPmu + String.format(Locale.getDefault(), "%04d", promext.getInt(11)) + String.format(Locale.getDefault(), "%03d", promext.getInt(12)) + String.format(Locale.getDefault(), "%03d", promext.getInt(14)) + String.format(Locale.getDefault(), "%03d", promext.getInt(13)) + String.format(Locale.getDefault(), "%03d", promext.getInt(30)) + String.format(Locale.getDefault(), "%03d", promext.getInt(31)) + String.format(Locale.getDefault(), "%03d", promext.getInt(27)) + String.format(Locale.getDefault(), "%03d", promext.getInt(28));


                    lcPmu = MdShared.LPAD(promext.getString(32), 3);
                    // Tipologia at offsets 76-79, then two 3-digit fields, giving a total of 85.
                    pacClaPol[0] = pacClaPol[0] + lcPmu + String.format(Locale.getDefault(), "%03d", promext.getInt(33)) + String.format(Locale.getDefault(), "%03d", promext.getInt(34));

                    // Exclusiones de la promoción por cliente ('C') y por artículo ('A')
                    pcClave = "C" + pacClaPol[0] + "";

                    strSql = "SELECT * FROM PromocionesExc ";
                    strWhere = "WHERE ";
                    strWhere = strWhere + "PromocionesExc.fcPromExcClave = '" + pcClave + "' ";
                    strWhere = strWhere + "AND PromocionesExc.fcPromExcCodigo = '" + MdShared.LPAD(pccliente, 15) + "' ";
                    strWhere = strWhere + "AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%3d", piCliDe) + "";


                    strSql = strSql + strWhere;
                    int piPolExcCli = ExecuteScalar(strSql);

                    int piPolExcArt = 0;
                    // The article exclusion is only looked up when no customer exclusion was
                    // found.
                    if (piPolExcCli == 0) {
                        strSql = "SELECT fcPromExcClave FROM PromocionesExc ";
                        strWhere = "WHERE ";
                        strWhere = strWhere + "PromocionesExc.fcPromExcClave = 'A" + pacClaPol[0] + "' ";
                        strWhere = strWhere + "AND PromocionesExc.fcPromExcCodigo = '" + MdShared.LPAD(pcCodArt, 15) + "' ";
                        strWhere = strWhere + "AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%03d", piPress) + "";

                        strSql = strSql + strWhere;
                        piPolExcArt = ExecuteScalar(strSql);
                    }

                    if ((piPolExcArt != 0) || (piPolExcCli != 0)) {
                        piExc = 1;
                    } else {
                        piExc = 0;
                    }

                    // Among the rows that are not excluded, keep the one with the lowest column
                    // 23. A tie keeps the earlier row because the comparison is strict. A row
                    // whose value is 999999 or more is never chosen.
                    if (piExc == 0 && promext.getInt(23) < piRegalosMin) {
                        piRegalosMin = promext.getInt(23);

                        // Appending 6 digits makes pcPolPromo 91 characters long. Only the first
                        // 85 are split back out below.
                        pcPolPromo = pacClaPol[0] + String.format(Locale.getDefault(), "%06d", piArfc1);

                        pcPolUnico = promext.getString(24);
                        piPolCtipro = promext.getInt(18);

                    }
                } while (promext.moveToNext());
            }
            promext.close();

            // For billing modes 1 and 2 a promotion is dropped when its unico flag conflicts with
            // the mode: "0" is dropped under 1, and "1" is dropped under 2. Promotions of type 7
            // or 12 are kept regardless.
            if (!pcPolPromo.trim().equals("")) {
                if (piFactura != 0) {
                    if (piPolCtipro != 7) {
                        if (piPolCtipro != 12) {
                            if (piFactura == 1) {
                                if (pcPolUnico.trim().equals("0")) {
                                    pcPolPromo = "";
                                }
                            }
                            if (piFactura == 2) {
                                if (pcPolUnico.trim().equals("1")) {
                                    pcPolPromo = "";
                                }
                            }
                        }
                    }
                }
            }

            if (!pcPolPromo.trim().equals("")) {
                String pcArtRe = pcPolPromo.substring(0, 15);

                // A blank article stays as 15 spaces so it still matches the blank column value. A
                // code that starts with a space keeps its padding, and any other code is trimmed.
                if (pcArtRe.trim().equals("")) {
                    pcArtRe = "               ";
                } else {
                    if (!pcArtRe.substring(0, 1).trim().equals("")) {
                        pcArtRe = pcArtRe.trim();
                    }
                }

                // Customer field at offsets 41-51. It gets the same blank, padded or trimmed
                // handling as the article.
                String pccliDe4 = pcPolPromo.substring(41, 51);

                if (pccliDe4.trim().equals("")) {
                    pccliDe4 = "          ";
                } else {
                    if (!pccliDe4.substring(0, 1).trim().equals("")) {
                        pccliDe4 = pccliDe4.trim();
                    }
                }

                String pcPolCliTip = MdShared.LPAD(pcPolPromo.substring(76, 79), 3);

                if (pcPolCliTip.trim().equals("")) {
                    pcPolCliTip = "   ";
                } else {
                    if (!pcPolCliTip.substring(0, 1).trim().equals("")) {
                        pcPolCliTip = pcPolCliTip.trim();
                    }
                }

                // These offsets mirror the key layout built above. The final 12 matches the
                // fiPromOrden filter used in the query.
                oPromExt = gestorPROMEXT.LeePromExt(pcArtRe,
                        StringToInteger(pcPolPromo.substring(15, 19)),
                        StringToInteger(pcPolPromo.substring(19, 22)),
                        StringToInteger(pcPolPromo.substring(22, 26)),
                        StringToInteger(pcPolPromo.substring(26, 29)),
                        StringToInteger(pcPolPromo.substring(29, 32)),
                        StringToInteger(pcPolPromo.substring(32, 35)),
                        StringToInteger(pcPolPromo.substring(35, 38)),
                        StringToInteger(pcPolPromo.substring(38, 41)),
                        pccliDe4,
                        StringToInteger(pcPolPromo.substring(51, 55)),
                        StringToInteger(pcPolPromo.substring(55, 58)),
                        StringToInteger(pcPolPromo.substring(58, 61)),
                        StringToInteger(pcPolPromo.substring(61, 64)),
                        StringToInteger(pcPolPromo.substring(64, 67)),
                        StringToInteger(pcPolPromo.substring(67, 70)),
                        StringToInteger(pcPolPromo.substring(70, 73)),
                        StringToInteger(pcPolPromo.substring(73, 76)),
                        pcPolCliTip,
                        StringToInteger(pcPolPromo.substring(79, 82)),
                        StringToInteger(pcPolPromo.substring(82, 85)),
                        12);

                if (oPromExt != null) {
                    piPolTip = oPromExt.getTipo();
                    pcPolCla = pcPolPromo;

                    // pcPolCla is always 91 + 15 characters. The article code is appended only for
                    // promotions flagged unico "1", and spaces fill the slot otherwise.
                    if (oPromExt.getUnico().trim().equals("1")) {
                        pcPolCla = pcPolCla + MdShared.LPAD(pcCodArt, 15);
                    } else {
                        pcPolCla = pcPolCla + "               ";
                    }
                }
            }
        } catch (Exception error) {
            // Any failure in the queries or the key parsing ends up here, and the promotion fields
            // are left as they were.
            AvisoSale("ERROR (LeeCondionesPRE)", error.getMessage(), "");
        }
    }
}
