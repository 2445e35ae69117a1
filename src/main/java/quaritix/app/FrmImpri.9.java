package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.epson.epos2.printer.ReceiveListener;
import java.util.Locale;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosLin;

/**
 * Print activity. It also receives the Epson printer's results through ReceiveListener.
 */
public class FrmImpri extends Activity implements ReceiveListener {

    private General oGeneral;
    private Agente oAgente;
    private PedidosLin oPedLin;
    private GestorTmpImp gestorIMP;
    private GestorArt gestorART;
    private GestorPedLIN gesPedLIN;
    private SQLiteDatabase db;

    //Claves del pedido a imprimir
    private static String pcPedido;
    /**
     * The order key fields are static, so all instances of this activity share them.
     */
    private static int piEjer;
    private static String pcSerie;
    private static int piCentro;
    /**
     * This method only adds to piTOTBultos and never resets it, so it must be zero before each
     * call.
     */
    private int piTOTBultos;
    private static String pcEmisor;
    private static float pdNumero;
    private String pcCli;
    private String pcShLicencia;
    private String pcFValorada = "1"; //Por defecto estara impresa valorada.
    private int piDE;
    private boolean plPropios;
    private int piDeciLin; //Decimales lineas de los PedidosLin
    private String pcTipoTRZ; //Seran =0 cuando no tenga Trazabilidad


    private final String[] pcWL = new String[50]; //Textos de la línea de impresión; 8 => descuento

    /*
    *************************************************************************
    *          PROCEDIMIENTO DE CARGA DEL CUERPO --> PEDIDOSLIN
    */
    private boolean CargaCUERPO2() {
        boolean ldOK = true;
        String lcSQL, cDescrip, cDesPos = "", cDesSqCodigo = "", cPrecio = "", cArt = "", cCan, cDep, cVen, cImpDto, cLote;
        // Holds the importe of the last valued line. Only the article line passes it to GrabaTmp;
        // every other row passes 0.
        float lnImporte = 0f; //Importe de la última línea valorada

        int linea = 0;

        try {
            float lnTotalUnidades = 0f; //Incializamos las unidades totales a cero
            // pdNumero is formatted in the default locale, where the decimal mark may be a comma,
            // so it is switched to a dot for SQLite. For example, 12 becomes "12,000000" and then
            // "12.000000". piEjer is zero padded to four digits, so 25 gives "0025".
            lcSQL = "SELECT fiLinea, fiSubLinea FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piEjer) +
                    " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piCentro) + " AND PedidosLin.fiTer = " + FrmImpri.this.StringToInteger(pcEmisor) +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".") + " ORDER BY fiLinea, fiSubLinea ";
            // Pedido and serie go as bind arguments; the numeric keys are written into the SQL
            // text.
            Cursor mCursor = db.rawQuery(lcSQL, new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});
            if (mCursor.moveToFirst()) { //Si leyéramos un registro.
                do {
                    int lLinea = mCursor.getInt(0);
                    int piSubLinea = mCursor.getInt(1);

                    //Cargamos mediante el gestor la línea del pedido
                    oPedLin = gesPedLIN.leePedidoLin(pcPedido, piEjer, pcSerie, piCentro, FrmImpri.this.StringToInteger(pcEmisor), pdNumero, lLinea, piSubLinea);
                    if (oPedLin != null) {
                        AceraWL();
                        //Línea con clave LP (solo la principal, no sus subartículos): se imprime el enunciado
                        if (!oPedLin.getClaveLP().trim().equals("") && piSubLinea == 0) {
                            // linea is the row index in the temporary print table. Every GrabaTmp
                            // call increments it first, so rows run 1, 2, 3… in print order.
                            linea += 1; //Sumarmos uno a la linea (la utilizamos como indice)
                            // The LP key must be at least 8 characters long. A shorter one throws,
                            // and the outer catch turns that into a false result.
                            cDescrip = " " + oPedLin.getClaveLP().substring(2, 8).trim() + " " + oPedLin.getDesc().trim();
                            if (cDescrip.length() > 48) cDescrip = cDescrip.substring(0, 48);
                            MdShared.LPAD(cDescrip, 48);
                            gestorIMP.GrabaTmp("L", linea, "", pcWL[0] + pcWL[1], "", "", "", "", "", "", "", "", "", 0f);
                        } else { //No lleva clave LP.
                            String pcPropioCodigo = "", pcPropioNombre = "";
                            if (plPropios) {
                                lcSQL = "SELECT fcPropCod, fcPropNom FROM Propios WHERE Propios.fcPropCli = ? AND Propios.fiPropDE = " + String.format(Locale.getDefault(), "%d", piDE) + " AND Propios.fcProArt = ?"
                                        + " AND Propios.fiPropPres = " + String.format(Locale.getDefault(), "%d", oPedLin.getPress());
                                Cursor xCursor = db.rawQuery(lcSQL, new String[]{String.valueOf(pcCli), String.valueOf(oPedLin.getArticulo())});
                                if (xCursor.moveToFirst()) { //Si leyéramos un registro.
                                    // If several Propios rows match, the last one read is used.
                                    do {
                                        pcPropioCodigo = xCursor.getString(0);
                                        pcPropioNombre = xCursor.getString(1);
                                    } while (xCursor.moveToNext());
                                } else {
                                    pcPropioNombre = "";
                                    pcPropioCodigo = "";
                                }
                                //Cerrramos el cursor
                                xCursor.close();
                            }
                            //Si hay propio se imprime su código y nombre; en caso contrario iremos a por la descripción del artículo.

                            if (!oPedLin.getArticulo().trim().equals("")) { //Es un artículo
                                if (!pcPropioCodigo.trim().equals("")) {
                                    MdShared.Repite(" ", 48);
                                    String cDesPropio = pcPropioCodigo.trim() + " " + pcPropioNombre.trim();
                                    // Propio text is exactly 48 wide whichever branch runs,
                                    // filling the whole print line.
                                    if (cDesPropio.length() > 48) cDescrip = cDesPropio.substring(0, 48);
                                    else cDescrip = MdShared.RPAD(cDesPropio, 48);
                                } else {
                                    if (piSubLinea != 0) { //Subartículo
                                        // The description is 23 characters, padded to 24 here and
                                        // to 29 before printing.
                                        cDesPos = MdShared.RPAD(FrmImpri.this.Filtro(oPedLin.getDesc()), 23);
                                        cDesSqCodigo = MdShared.RPAD(cDesPos.substring(0, 23), 24);
                                    } else { //Artículo porque no es subartículo (piSubLinea = 0)
                                        // NomArt "2" takes the name from the order line instead of
                                        // Articulos.
                                        if (oAgente.getNomArt().trim().equals("2")) { //El nombre del artículo se toma de la línea del pedido
                                            cDesPos = MdShared.RPAD(FrmImpri.this.Filtro(oPedLin.getDesc()), 23);
                                            cDesSqCodigo = MdShared.RPAD(cDesPos.substring(0, 23), 24);
                                        } else { //Hay que ir a la descripción del artículo
                                            String cDescArtLin = "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(), "%d", oPedLin.getPress());
                                            Cursor xCursor = db.rawQuery(cDescArtLin, new String[]{String.valueOf(oPedLin.getArticulo())});
                                            if (xCursor.moveToFirst()) { //Si leyéramos un registro.
                                                do {
                                                    cDesPos = FrmImpri.this.Filtro(xCursor.getString(0));
                                                } while (xCursor.moveToNext());
                                            }
                                            xCursor.close();
                                            cDesPos = MdShared.RPAD(cDesPos, 23);
                                            cDesSqCodigo = MdShared.RPAD(cDesPos.substring(0, 23), 24);
                                        }
                                    }
                                    // Left blank so the article description is chosen further
                                    // down.
                                    cDescrip = "";
                                }
                                String cFormaCant = String.format(Locale.getDefault(), "%3.0f", oPedLin.getCANCsm());
                                cFormaCant = fFormataImp(oPedLin.getCANCsm(), 3, 0);
                                if (cFormaCant.length() > 4) cFormaCant = cFormaCant.substring(0, 4);
                                cFormaCant = MdShared.RPAD(cFormaCant, 5);
                                //Contamos los bultos si está activada la opción de impresión
                                String pcFwd = oAgente.getIMP().substring(7, 8);
                                if (pcFwd.equals("1")) {
                                    float lnCan = oPedLin.getCan();
                                    // Only positive quantities add bultos or units, so returned
                                    // units never lower the totals.
                                    if (oPedLin.getCan() > 0)
                                        piTOTBultos += FrmImpri.this.Agrupacion(lnCan, oPedLin.getMulti(), oPedLin.getUCom(), oPedLin.getULog());
                                }


                                cFormaCant = fFormataImp(oPedLin.getCan(), 5, 0);
                                //Los subartículos solo suman unidades si tienen oferta, promoción o clave LP; así no se contabilizan doble
                                if (oPedLin.getSubLinea() != 0) { //Formando parte de una Llave
                                    // A subarticle adds to the units only with offer or promotion
                                    // type 3, 7 (or promotion 12) or an LP key. Otherwise its
                                    // units are already counted in the main line.
                                    if ((oPedLin.getOfeTip() == 3 || oPedLin.getOfeTip() == 7 || oPedLin.getPrETipo() == 3 || oPedLin.getPrETipo() == 7 || oPedLin.getPrETipo() == 12) || !oPedLin.getClaveLP().trim().equals("")) {
                                        if (oPedLin.getCan() > 0) lnTotalUnidades += oPedLin.getCan();
                                    }
                                } else {
                                    if (oPedLin.getCan() > 0) lnTotalUnidades += oPedLin.getCan();
                                }


                                //La cantidad se corta a 5 caracteres
                                cCan = cFormaCant.trim();
                                if (cCan.length() > 5) cCan = cCan.substring(0, 5);
                                cCan = MdShared.RPAD(cCan, 5);

                                if (oPedLin.getPrecio() == 0) { //Precio cero: se indica el tipo de promoción.
                                    String cFormaPre = fFormataPre(oPedLin.getPrecio(), 2, oGeneral.getDeciPre());
                                    // The length is taken from the formatted zero price before the
                                    // promotion label replaces it. So the 16-character label is
                                    // cut to "P.INT"/"P.EXT" only when that price text was longer
                                    // than 5.
                                    int lnTamArt = cFormaPre.length();
                                    if (oPedLin.getProm() == 1) cFormaPre = "P.INT           ";
                                    if (oPedLin.getProm() == 2) cFormaPre = "P.EXT           ";
                                    if (oPedLin.getProm() == 3) cFormaPre = "P.EXT           ";
                                    if (oPedLin.getProm() == 4) cFormaPre = "P.EXT           ";
                                    if (lnTamArt > 5) {
                                        cFormaPre = cFormaPre.substring(0, 5);
                                    }
                                    cPrecio = MdShared.RPAD(cFormaPre, 6);
                                } else if (!pcFValorada.trim().equals("0")) //Impresión valorada
                                {
                                    String cFormaPre = fFormataPre(oPedLin.getPrecio(), 2, oGeneral.getDeciPre());
                                    //Cortamos a 5 caracteres
                                    if (cFormaPre.length() > 5) cFormaPre = cFormaPre.substring(0, 5);
                                    cPrecio = MdShared.RPAD(cFormaPre, 6);
                                }
                                // Any value other than "0" prints valued.
                                if (!pcFValorada.trim().equals("0")) //Impresión valorada
                                {
                                    //Sin descuento se deja en blanco su texto
                                    if (oPedLin.getDto() == 0f) {
                                        // With no discount, the discount text in pcWL[8] is
                                        // replaced by blanks of the same length.
                                        String wsTemp = pcWL[8];
                                        String sCadTemp = MdShared.Repite(" ", wsTemp.length());
                                        pcWL[8] = sCadTemp;
                                    }

                                    // Importe is quantity by price minus the discount. A "%"
                                    // discount is a percentage of that amount; any other kind is a
                                    // fixed amount per unit. For example, 10 × 2.50 = 25.00; 10%
                                    // leaves 22.50 and 0.20 per unit leaves 23.00. The result is
                                    // rounded to piDeciLin decimals.
                                    float impImporte = oPedLin.getCan() * oPedLin.getPrecio();
                                    lnImporte = MdShared.Redondea(impImporte - ((oPedLin.getTDto().trim().equals("%")) ? (oPedLin.getDto() * impImporte / 100f) : (oPedLin.getCan() * oPedLin.getDto())), piDeciLin);
                                    cArt = fFormataImp(lnImporte, 3, 2);
                                    //Cortamos y formateamos a caracteres
                                    if (cArt.length() > 7) cArt = cArt.substring(0, 7);
                                    //Alineamos a la derecha el importe
                                    cArt = MdShared.LPAD(cArt, 7);
                                }
                                if (!pcTipoTRZ.trim().equals("0")) { //Si está marcado para que traiga trazabilidad
                                    cLote = "";
                                    lcSQL = "SELECT fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab   FROM PedLinTRZ   WHERE PedLinTRZ.fcTRZPedido = ? AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", piEjer) +
                                            "  AND PedLinTRZ.fcTRZSerie = ? AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", piCentro) +
                                            "  AND PedLinTRZ.fiTRZTermi = " + FrmImpri.this.StringToInteger(pcEmisor) + "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".") +
                                            "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(), "%d", lLinea) + "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d", piSubLinea);
                                    //Se prepara el cursor para la lectura.
                                    Cursor xCursor = db.rawQuery(lcSQL, new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});
                                    // The rows are counted so the lote goes on the article line
                                    // only when there is exactly one trace row. With several, each
                                    // one is listed on its own line further down.
                                    int lnReg = 0;
                                    if (xCursor.moveToFirst()) {
                                        do {
                                            if (lnReg == 0) {
                                                // Padding and then cutting keeps the field at 5
                                                // characters, and a longer lote keeps only its first
                                                // 5.
                                                cLote = MdShared.LPAD(xCursor.getString(0), 5).substring(0, 5);
                                            }
                                            lnReg++;
                                        } while (xCursor.moveToNext());
                                    }
                                    //Cerramos el cursor
                                    xCursor.close();
                                    //Si hay más de una trazabilidad no se saca el lote en la línea
                                    if (lnReg > 1) cLote = "";
                                } else
                                    cLote = "";
                                cLote = MdShared.LPAD(cLote.trim(), 5).substring(0, 5);
                                //Formateamos la descripción a 29 caracteres
                                cDesSqCodigo = MdShared.RPAD(cDesSqCodigo, 29);

                                //Formateamos la cantidad a 6 caracteres
                                cCan = MdShared.LPAD(cCan.trim(), 6);
                                cPrecio = MdShared.LPAD(cPrecio.trim(), 6);
                                cArt = MdShared.LPAD(cArt.trim(), 7);
                                if (cDescrip.trim().equals("")) cDescrip = cDesSqCodigo;
                                linea += 1;
                                // With the widths set above (29 + 6 + 6 + 7 = 48), the cut at 48
                                // leaves the lote out of the printed text. It still reaches
                                // GrabaTmp in its own column. A propio description is already 48
                                // wide, so it pushes out every field after it.
                                String cDescridef = cDescrip + cCan;
                                cDescridef += cPrecio;
                                cDescridef += cArt;
                                cDescridef += cLote;
                                if (cDescridef.length() > 48) cDescridef = cDescridef.substring(0, 48);
                                cDescrip = MdShared.RPAD(cDescridef, 48);
                                gestorIMP.GrabaTmp("L", linea, "", cDescrip, "", cDesSqCodigo, cCan, cPrecio, " ", cArt, cLote, "", "", lnImporte);
                                //Una línea por cada lote de la trazabilidad
                                if (!pcTipoTRZ.trim().equals("0")) { //Si está marcado para que traiga trazabilidad
                                    lcSQL = "SELECT fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab, fdTRZCan   FROM PedLinTRZ   WHERE PedLinTRZ.fcTRZPedido = ? AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", piEjer) +
                                            "  AND PedLinTRZ.fcTRZSerie = ? AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", piCentro) +
                                            "  AND PedLinTRZ.fiTRZTermi = " + FrmImpri.this.StringToInteger(pcEmisor) + "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".") +
                                            "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(), "%d", lLinea) + "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d", piSubLinea) + " ORDER BY fiTRZLin, fiTRZSub";
                                    //Se prepara el cursor para la lectura.
                                    Cursor cTrazabi = db.rawQuery(lcSQL, new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});
                                    if (cTrazabi.moveToFirst()) {
                                        do {
                                            cDescridef = "     Lote: " + cTrazabi.getString(0).trim().trim() + "  Cantidad : " + fFormataImp(cTrazabi.getFloat(5), 5, oGeneral.getDeciCan());
                                            linea += 1;
                                            if (cDescridef.length() > 48) cDescridef = cDescridef.substring(0, 48);
                                            cDescridef = MdShared.RPAD(cDescridef, 48);
                                            gestorIMP.GrabaTmp("L", linea, "", cDescridef, "", "", "", "", "", "", "", "", "", 0f);
                                        } while (cTrazabi.moveToNext());
                                    }
                                    //Cerrramos el cursor
                                    cTrazabi.close();
                                }
                            }//Si es artículo
                            //Procedimiento de desglose de Kits
                            if (oPedLin.getTipArt().trim().equals("6")) { //6 --> Kit
                                float lnCant = oPedLin.getCan(); //Cantidad de kits de la línea
                                lcSQL = "SELECT * FROM KITS  WHERE fcKtsArticulo = ?  AND fiKtsPresentacion = " + oPedLin.getPress();
                                Cursor xCursor = db.rawQuery(lcSQL, new String[]{String.valueOf(oPedLin.getArticulo())});
                                if (xCursor.moveToFirst()) { //Si leyéramos un registro.
                                    do {
                                        // Checked per row, so on sublines the components are read
                                        // but never printed.
                                        if (oPedLin.getSubLinea() == 0) { //Solo en la línea principal, no en sus sublíneas
                                            String pcCKitEspecial = MdShared.RPAD("K", 1);
                                            String pcCodigo = gestorART.leeDescripcion(xCursor.getString(3), xCursor.getInt(4)).trim();
                                            if (pcCodigo.length() > 18) pcCodigo = pcCodigo.substring(0, 18);
                                            pcCodigo = MdShared.RPAD(pcCodigo, 18);
                                            String pcLotes;
                                            if (xCursor.getString(9) != null && !xCursor.getString(9).trim().equals("")) pcLotes = "(" + xCursor.getString(9);
                                            else pcLotes = "";
                                            if (pcLotes.length() > 17) pcLotes = pcLotes.substring(0, 17);
                                            pcLotes = MdShared.RPAD(pcLotes, 17) + ")";
                                            // Component quantity per kit (column 8) times the kits
                                            // on the line, as a Java float string. For example, 3
                                            // × 2 gives "6.0". It is cut to 6 characters.
                                            String pcCantidades = String.valueOf(xCursor.getFloat(8) * lnCant).trim();
                                            if (pcCantidades.length() > 6) pcCantidades = pcCantidades.substring(0, 6);
                                            String pcCantidadPerKit = pcCantidades;
                                            // Layout is "K" + space + code 18 + lotes 17 + ")" +
                                            // space + quantity 6, which is 45, hence the cut at
                                            // 45. The ")" is added even when there is no lote.
                                            String pcFinal = pcCKitEspecial + " " + pcCodigo + pcLotes + " " + MdShared.LPAD(pcCantidadPerKit, 6);
                                            linea += 1;
                                            if (pcFinal.length() > 45) pcFinal = pcFinal.substring(0, 45);
                                            gestorIMP.GrabaTmp("L", linea, "", pcFinal, "", "", "", "", "", "", "", "", "", 0f);
                                        }
                                    } while (xCursor.moveToNext());
                                }
                                //Cerrramos el cursor
                                xCursor.close();
                            }
                        }
                    }
                } while (mCursor.moveToNext());
            }
            //Cerramos el cursor
            mCursor.close();
            //Líneas de envase del pedido
            lcSQL = "SELECT * FROM EnvaseLin WHERE EnvaseLin.fcLevPedido = ? AND EnvaseLin.fiLevEje = " + String.format(Locale.getDefault(), "%04d", piEjer) +
                    "  AND EnvaseLin.fcLevSerie = ? AND EnvaseLin.fiLevCentro = " + String.format(Locale.getDefault(), "%d", piCentro) +
                    "  AND EnvaseLin.fiLevTermi = " + FrmImpri.this.StringToInteger(pcEmisor) + "  AND EnvaseLin.fdLevNumero = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".");
            //Se prepara el cursor para la lectura.
            Cursor xCursor = db.rawQuery(lcSQL, new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});
            if (xCursor.moveToFirst()) { //Si leyéramos un registro.
                linea += 1;
                // The header is written only when there is at least one envase row, and it is 48
                // characters wide. The columns below (21 + 10 + 9 + 8) add up to the same 48.
                gestorIMP.GrabaTmp("L", linea, "", "Descripcion            Deposito   Venta  Importe", "", "", "", "", "", "", "", "", "", 0f);
                do {
                    // Envase rows with column 9 blank are skipped.
                    if (!xCursor.getString(9).trim().equals("")) {
                        cDescrip = MdShared.RPAD(xCursor.getString(12), 21);
                        cDep = MdShared.LPAD(fFormataImp(xCursor.getFloat(18), 5, oGeneral.getDeciCan()), 10);
                        cVen = MdShared.LPAD(fFormataImp(xCursor.getFloat(19), 5, oGeneral.getDeciCan()), 9);
                        // An unvalued print shows a zero importe with 2 decimals instead of the
                        // stored amount.
                        cImpDto = (!pcFValorada.trim().equals("0")) ? MdShared.LPAD(fFormataImp(MdShared.Redondea(xCursor.getFloat(24), 2), 5, 2), 8) : MdShared.LPAD(fFormataImp(0f, 5, 2), 8);
                        linea += 1;
                        String cLineaEnv = cDescrip + cDep + cVen + cImpDto;
                        gestorIMP.GrabaTmp("L", linea, "", cLineaEnv, cDescrip, cDep, cVen, cImpDto, "", "", "", "", "", 0f);
                    }
                } while (xCursor.moveToNext());
            }
            //se cerró el cursor de lectura
            xCursor.close();

            //Seleccionamos los totales de IVA
            float lnTotV = 0f, lnTotT = 0f;
            // Several VAT rows may exist, so both bases are summed over all of them.
            lcSQL = "SELECT fdIvBasPV, fdIvBasTR FROM PedidosIVA WHERE PedidosIVA.fcIvPed = ? AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(), "%04d", piEjer) + " AND PedidosIVA.fcIvSer = ?" +
                    " AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(), "%d", piCentro) + " AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcEmisor)) + " AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".");
            //Se prepara el cursor para la lectura.
            xCursor = db.rawQuery(lcSQL, new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});
            if (xCursor.moveToFirst()) { //Si leyéramos un registro.
                do {
                    lnTotV = lnTotV + xCursor.getFloat(0);
                    lnTotT = lnTotT + xCursor.getFloat(1);
                } while (xCursor.moveToNext());
            }
            //Cerramos el cursor
            xCursor.close();
            //Línea de totales; el literal de P.V depende de la licencia.
            if (lnTotT != 0 || lnTotV != 0 || ((oAgente.getIMP().substring(7, 8).trim().equals("1")) && piTOTBultos != 0)) {
                String cTotales = "";
                if (lnTotT != 0) cTotales = "T.R " + String.format(Locale.getDefault(), "%.2f", lnTotT);
                if (lnTotV != 0) {
                    // These licences print the P.V base under the IBAE label.
                    if (pcShLicencia.trim().equals("SAB") || pcShLicencia.trim().equals("SNS") || pcShLicencia.trim().equals("DIR"))
                        cTotales += "IBAE " + String.format(Locale.getDefault(), "%.2f", lnTotV);
                    else cTotales += "P.V " + String.format(Locale.getDefault(), "%.2f", lnTotV);
                }
                //Si hay que mostrar el total de bultos
                if ((oAgente.getIMP().substring(7, 8).trim().equals("1")) && piTOTBultos != 0) {
                    cTotales = cTotales + "(Bultos " + String.format(Locale.getDefault(), "%d", piTOTBultos);
                    cTotales = cTotales + "  Unidades " + fFormataImp(lnTotalUnidades, 6, oGeneral.getDeciCan()) + ")";
                }
                linea += 1;
                if (cTotales.length() > 48) cTotales = cTotales.substring(0, 48);
                cTotales = MdShared.RPAD(cTotales, 48);
                // Totals go as type "M"; every body line is "L".
                gestorIMP.GrabaTmp("M", linea, "", cTotales, "", "", "", "", "", "", "", "", "", 0f);
            }
        } catch (Exception e) {
            ldOK = false;
        }
        return ldOK;
    }
}
