package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.epson.epos2.printer.ReceiveListener;
import java.util.Locale;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;

public class FrmImpri extends Activity implements ReceiveListener {

    private General oGeneral;
    private Agente oAgente;
    private PedidosCab oPedCab;
    private GestorTmpImp gestorIMP;
    /**
     * The static key fields pick out the document whose VAT rows are read.
     */
    private static String pcPedido;
    private static float pdNumero;
    private static String pcEmisor;
    private static String pcSerie;
    private static int piCentro;
    private static int piEjer;
    private SQLiteDatabase db;
    /**
     * "0" gives the non-valued footer; the default "1" prints amounts.
     */
    private String pcFValorada = "1";
    private String pcDos = "0";
    private String pcDocuCAB = "";
    private float pdTOTAL;
    private float pdTOTSUB;
    private boolean plGasoleos = false;
    private String pcTXTPIE1 = "", pcTXTPIE2 = "", pcTXTPIE3 = "", pcTXTPIE4 = "", pcTXTPIE5 = "";

    /**
     * Writes the footer lines of the printout into the temporary print table through GrabaTmp, as
     * either a non-valued or a valued footer. Returns true when every step finishes and false on
     * any exception.
     */
    private boolean CargaPIE2() {

        boolean vRetorno = false;
        String vPie, vFila;
        int viContaF;
        float vdTotBase;
        Cursor cConsulta;

        try {

            // Only "0" selects the non-valued footer; any other value prints amounts.
            if (pcFValorada.trim().equals("0")) {

                // PIE NO VALORADO
                // ¿Albaran de entrada asociado?
                vPie = "";
                if (!oPedCab.getProveedor().trim().equals("")) {
                    if (!oPedCab.getAlbaranNE().trim().equals("")) {
                        vPie = "Alb.Entrada : " + oPedCab.getAlbaranNE().trim() +
                                MdShared.Repite(" ", 15 - oPedCab.getAlbaranNE().trim().length());
                    }
                    if (!oPedCab.getPedidoNE().trim().equals("")) {
                        vPie = vPie + "  Num.Pedido  : " + oPedCab.getPedidoNE().trim() +
                                MdShared.Repite(" ", 15 - oPedCab.getPedidoNE().trim().length());
                    }
                }

                // Footer lines are 48 columns. A longer text is cut, and a shorter one gets a
                // leading space and is padded to 48.
                if (vPie.length() > 48) {
                    vPie = vPie.substring(0, 48);
                } else {
                    vPie = " " + vPie;
                    vPie = MdShared.RPAD(vPie, 48);
                }

                if (!vPie.trim().equals("")) {
                    gestorIMP.GrabaTmp("U", 1, "s", vPie, "",
                            "", "", "", "",
                            "", "", "", "", 0);
                } else {
                    gestorIMP.GrabaTmp("U", 1, "s", vPie, "",
                            "", "", "", "",
                            "", "", "", "", 0);
                }

                vPie = MdShared.Repite(" ", 4) + "Conforme Cliente" + MdShared.Repite(" ", 2) + "Conforme Vendedor" + MdShared.Repite(" ", 9);
                gestorIMP.GrabaTmp("U", 2, "s", vPie, "",
                        "", "", "", "",
                        "", "", "", "", 0);

                gestorIMP.GrabaTmp("U", 3, "", " ", "",
                        "", "", "", "",
                        "", "", "", "", 0);
                gestorIMP.GrabaTmp("U", 4, "", " ", "",
                        "", "", "", "",
                        "", "", "", "", 0);
                gestorIMP.GrabaTmp("U", 5, "", " ", "",
                        "", "", "", "",
                        "", "", "", "", 0);
                gestorIMP.GrabaTmp("U", 6, "", " ", "",
                        "", "", "", "",
                        "", "", "", "", 0);

            } else {

                // PIE VALORADO

                // IMPORTES FINANCIERO + LOGISTICA + GESTION + FIANZA
                vPie = "";
                // Characters 8, 9 and 10 of getIMP() switch the financing, logistics and
                // management amounts on or off. Each amount is printed only when its flag is "1"
                // and the amount is non-zero. A getIMP() shorter than 11 characters throws, and
                // the method returns false.
                if (!oAgente.getIMP().substring(8, 11).trim().equals("000")) {
                    if (oAgente.getIMP().substring(8, 9).trim().equals("1")) {
                        if (oPedCab.getdFinImp() != 0) {
                            vPie = "(" + String.format(Locale.getDefault(), "%.2f", oPedCab.getdFinImp()) + " Fin.)";
                        }
                    }
                    if (oAgente.getIMP().substring(9, 10).trim().equals("1")) {
                        if (oPedCab.getLogImporte() != 0) {
                            vPie = vPie + "(" + String.format(Locale.getDefault(), "%.2f", oPedCab.getLogImporte()) + " Log.)";
                        }
                    }
                    if (oAgente.getIMP().substring(10, 11).trim().equals("1")) {
                        if (oPedCab.getGesFacImp() != 0) {
                            vPie = vPie + "(" + String.format(Locale.getDefault(), "%.2f", oPedCab.getGesFacImp()) + " Gest.)";
                        }
                    }
                }

                if (oPedCab.getFianza() != 0) {
                    vPie = vPie + "(" + String.format(Locale.getDefault(), "%.2f", oPedCab.getFianza()) + " Fza.)";
                }

                // Pads to 48 and then cuts to 48, so the line is always exactly 48 wide. A
                // 30-character text gets 18 spaces; a 60-character one loses its last 12.
                vPie = vPie.trim();
                if (vPie.length() <= 48) {
                    vPie = vPie + MdShared.Repite(" ", 48 - vPie.length());
                }
                vPie = vPie.substring(0, 48);

                // pcDos decides the flag written with this line, and further down whether the VAT
                // breakdown, the signature line and the payment method appear.
                if (pcDos.trim().equals("0")) {
                    gestorIMP.GrabaTmp("N", 1, "s", vPie, "",
                            "", "", "", "",
                            "", "", "", "", 0);
                } else {
                    gestorIMP.GrabaTmp("N", 1, "", vPie, "",
                            "", "", "", "",
                            "", "", "", "", 0);
                }

                boolean plTodoIVABAseF = false;
                String vBase = "", vIVA = "", vREQ = "";

                // DESGLOSE IVA
                if (pcDos.trim().equals("0")) {

                    // A separate financing VAT entry is needed only when there is both a financing
                    // amount and a financing VAT type.
                    if (oPedCab.getdFinImp() != 0 && oPedCab.getFinIVA() != 0) {
                        plTodoIVABAseF = true;
                    }

                    gestorIMP.GrabaTmp("P", 2, "s", "Bases     %IVA    Imp.IVA    %RE    Imp.RE      ", "",
                            "", "", "", "", "",
                            "", "", "", 0);

                    // Bases imponibles ( como máximo 4 líneas, 3 si hay importes exentos )
                    pdTOTSUB = 0;

                    // VAT breakdown rows for this document, ordered by VAT type so a type 0
                    // (exempt) row comes before positive types. pdNumero uses %f and then has
                    // commas replaced because the default locale may use a comma as the decimal
                    // separator; SQL needs a dot (1234 → "1234,000000" → "1234.000000"). A
                    // non-numeric pcEmisor makes parseInt throw, which ends the method with false.
                    // Rows whose base, subtotal and VAT amount are all zero are left out.
                    String pcSql = "SELECT fcIvPed, fiIvEje, fcIvSer, fiIvCen, fiIvTer, " +
                            "fdIvNum, fiIvTip, fdIvIva, fdIvReq, fdIvSub, " +
                            "fdIvBaD, fdIvDto, fdIvBas, fdIvBasPV, fdIvBasTR, " +
                            "fdIvCiva, fdIvCivaPV, fdIvCivaTR, fdIvCreq, fdIvCreqPV, " +
                            "fdIvCreqTR, fdIvBasProm, fdIvCivaSC, fdIvCreqSC " +
                            " FROM PedidosIVA " +
                            "WHERE PedidosIVA.fcIvPed = ? " +
                            "AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(), "%04d", piEjer) + " " +
                            "AND PedidosIVA.fcIvSer = ? " +
                            "AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(), "%d", piCentro) + " " +
                            "AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcEmisor)) + " " +
                            "AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".") + " " +
                            "AND ( PedidosIVA.fdIvBas <> 0 OR PedidosIVA.fdIvSub <> 0 OR PedidosIVA.fdIVCiva <> 0) " +
                            " ORDER BY PedidosIVA.fiIvTip";

                    // viContaF numbers the breakdown lines. Up to four rows are written, or only
                    // three when an exempt row exists, because the exempt "S" line takes one slot.
                    // The separate financing line counts against the same limit.
                    viContaF = 0;
                    cConsulta = db.rawQuery(pcSql, new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});
                    // Hay una línea de importes exentos ( tipo 0 )
                    boolean plhayregistros = false;
                    // El financiero ya se ha sumado a su tipo de IVA
                    boolean plFinAcumulado = false;
                    float NETO = 0, porcDTO = 0, IMPDTO = 0;
                    if (cConsulta.moveToFirst()) {
                        do {

                            // Tipo de IVA
                            int tipoIva = cConsulta.getInt(6);

                            // Acumula los importes imponibles
                            vdTotBase = pdTOTSUB;
                            // pdTOTSUB adds up the subtotal of every returned row, the exempt one
                            // included.
                            vdTotBase = vdTotBase + cConsulta.getFloat(9);
                            pdTOTSUB = vdTotBase;

                            // The exempt row is only remembered, not written here. If several type
                            // 0 rows come back, the last one wins.
                            if (tipoIva == 0) {
                                NETO = cConsulta.getFloat(9);
                                porcDTO = cConsulta.getFloat(11);
                                IMPDTO = cConsulta.getFloat(12);
                                plhayregistros = true;
                            } else {

                                // AMORTIZACION FINANCIERO
                                float vFimport = 0;
                                float vFtotal = 0;
                                float vFIvp = 0;
                                // The financing amount, its VAT and its surcharge are added to the
                                // row whose VAT type equals the financing VAT type. plFinAcumulado
                                // then stops the separate "R" line from repeating them.
                                if (tipoIva == oPedCab.getFinIVA()) {
                                    if (plTodoIVABAseF) {
                                        vFimport = oPedCab.getdFinImp();
                                        vFIvp = oPedCab.getFinCiva();
                                        vFtotal = oPedCab.getFinCreq();
                                        plFinAcumulado = true;
                                    }
                                }

                                // Column indexes follow the SELECT: 9 subtotal, 11 discount, 12
                                // base, 7 VAT %, 15 VAT amount, 8 surcharge %, 18 surcharge
                                // amount.
                                String pcbase = fFormataImp(cConsulta.getFloat(9), 6, 2);
                                String pcDto = fFormataImp(cConsulta.getFloat(11), 4, oGeneral.getDeciDto());
                                String pcTotal = fFormataImp(cConsulta.getFloat(12) + vFimport, 5, 2);
                                String pcIvp = fFormataAImp(cConsulta.getFloat(7), 2, 2);
                                String pcIVA = fFormataImp(cConsulta.getFloat(15) + vFIvp, 5, 2);
                                String pcIvRe = fFormataAImp(cConsulta.getFloat(8), 2, 2);
                                String pcReq = fFormataImp(cConsulta.getFloat(18) + vFtotal, 5, 2);

                                // With no surcharge amount, both surcharge columns are blanked so
                                // only the VAT columns show.
                                if (cConsulta.getFloat(18) == 0) {
                                    pcIvRe = MdShared.Repite(" ", 5);
                                    pcReq = MdShared.Repite(" ", 8);
                                }

                                if (pcbase.length() > 9) {
                                    pcbase = pcbase.substring(0, 9);
                                }
                                if (pcDto.length() > 8) {
                                    pcDto = pcDto.substring(0, 8);
                                }
                                if (pcTotal.length() > 10) {
                                    pcTotal = pcTotal.substring(0, 10);
                                }
                                if (pcIvp.length() > 8) {
                                    pcIvp = pcIvp.substring(0, 8);
                                }
                                if (pcIVA.length() > 11) {
                                    pcIVA = pcIVA.substring(0, 11);
                                }
                                if (pcIvRe.length() > 7) {
                                    pcIvRe = pcIvRe.substring(0, 7);
                                }
                                if (pcReq.length() > 12) {
                                    pcReq = pcReq.substring(0, 12);
                                }

                                // The fixed widths 10+8+11+7+12 add up to exactly 48, so the
                                // printed row is always 48 columns. pcbase and pcDto are not part
                                // of the row text; they are only passed as separate fields.
                                pcbase = MdShared.RPAD(pcbase, 9);
                                pcDto = MdShared.RPAD(pcDto, 8);
                                pcTotal = MdShared.RPAD(pcTotal, 10);
                                pcIvp = MdShared.RPAD(pcIvp, 8);
                                pcIVA = MdShared.RPAD(pcIVA, 11);
                                pcIvRe = MdShared.RPAD(pcIvRe, 7);
                                pcReq = MdShared.RPAD(pcReq, 12);

                                vFila = pcTotal + pcIvp + pcIVA + pcIvRe + pcReq;

                                if (vFila.length() > 48) {
                                    vFila = vFila.substring(0, 48);
                                }

                                viContaF = viContaF + 1;

                                if (!plhayregistros) {
                                    if (viContaF < 5) {
                                        gestorIMP.GrabaTmp("Q", viContaF, "", vFila,
                                                pcbase, pcDto, pcTotal, pcIvp,
                                                pcIVA, pcIvRe, pcReq,
                                                "", "", 0);
                                    }
                                } else {
                                    if (viContaF < 4) {
                                        gestorIMP.GrabaTmp("Q", viContaF, "", vFila,
                                                pcbase, pcDto, pcTotal, pcIvp,
                                                pcIVA, pcIvRe, pcReq,
                                                "", "", 0);
                                    }
                                }
                            }

                        } while (cConsulta.moveToNext());
                    }
                    cConsulta.close();

                    // AMORTIZACION FINANCIERO
                    if (plTodoIVABAseF && !plFinAcumulado) {

                        vBase = MdShared.Repite(" ", 9);
                        vIVA = MdShared.Repite(" ", 8);

                        vBase = fFormataImp(oPedCab.getdFinImp(), 5, 2);
                        vIVA = fFormataAImp(oPedCab.getFinPorIva(), 2, 2);
                        vREQ = fFormataImp(oPedCab.getFinCiva(), 5, 2);
                        String pcIvRe = fFormataAImp(oPedCab.getFinPorReq(), 2, 2);
                        String pcReq = fFormataImp(oPedCab.getFinCreq(), 5, 2);

                        if (oPedCab.getFinCreq() == 0) {
                            pcIvRe = MdShared.Repite(" ", 5);
                            pcReq = MdShared.Repite(" ", 8);
                        }

                        if (vBase.length() > 10) {
                            vBase = vBase.substring(0, 10);
                        }
                        if (vIVA.length() > 8) {
                            vIVA = vIVA.substring(0, 8);
                        }
                        if (vREQ.length() > 11) {
                            vREQ = vREQ.substring(0, 11);
                        }
                        if (pcIvRe.length() > 7) {
                            pcIvRe = pcIvRe.substring(0, 7);
                        }
                        if (pcReq.length() > 12) {
                            pcReq = pcReq.substring(0, 12);
                        }

                        vBase = MdShared.RPAD(vBase, 10);
                        vIVA = MdShared.RPAD(vIVA, 8);
                        vREQ = MdShared.RPAD(vREQ, 11);
                        pcIvRe = MdShared.RPAD(pcIvRe, 7);
                        pcReq = MdShared.RPAD(pcReq, 12);

                        // 10+8+11+7+12 = 48 columns, matching the layout of the breakdown rows.
                        vBase = vBase + vIVA + vREQ + pcIvRe + pcReq;

                        if (vBase.length() > 48) {
                            vBase = vBase.substring(0, 48);
                        }

                        viContaF = viContaF + 1;

                        if (!plhayregistros) {
                            if (viContaF < 5) {
                                gestorIMP.GrabaTmp("R", viContaF, "", vBase,
                                        "", "", "", "", "",
                                        "", "", "", "", 0);
                            }
                        } else {
                            if (viContaF < 4) {
                                gestorIMP.GrabaTmp("R", viContaF, "", vBase,
                                        "", "", "", "", "",
                                        "", "", "", "", 0);
                            }
                        }

                    }

                    // IMPORTES EXENTOS
                    if (plhayregistros) {
                        vRetorno = true;
                    }

                    // The exempt line is written only when a type 0 row was read. plGasoleos
                    // changes only its label.
                    if (vRetorno) {
                        if (!plGasoleos) {
                            vFila = fFormataImp(NETO, 6, 2);
                            vFila = vFila + " " + fFormataImp(porcDTO, 4, oGeneral.getDeciDto()) + " " +
                                    fFormataImp(IMPDTO, 5, 2) + "  Exto.";
                        } else {
                            vFila = fFormataImp(NETO, 6, 2);
                            vFila = vFila + " " + fFormataImp(porcDTO, 4, oGeneral.getDeciDto()) + " " +
                                    fFormataImp(IMPDTO, 5, 2) + "  Bonif.RDL 6/2022.";
                        }
                        vFila = MdShared.RPAD(vFila.length() > 48 ? vFila.substring(0, 48) : vFila, 48);
                        gestorIMP.GrabaTmp("S", 0, "", vFila,
                                "", "", "", "", "",
                                "", "", "", "", 0);
                    }
                }


                // TOTAL DOCUMENTO
                String vVIVA = "";
                String vTPagado = "";
                // Orders show a "TOTAL" caption with the document name and leave the paid column
                // as 11 blanks. Other documents show the paid amount rounded to 2 decimals.
                if (oPedCab.getDocDoc().trim().equals("Pedido")) {
                    vVIVA = "TOTAL " + pcDocuCAB + "   ";
                    vVIVA = vVIVA.length() > 48 ? vVIVA.substring(0, 48) : vVIVA;
                    vVIVA = MdShared.RPAD(vVIVA, 48);
                    vTPagado = MdShared.Repite(" ", 11);
                } else {
                    if (pcDos.trim().equals("1")) {
                        vVIVA = "TOTAL           ENTREGADO";
                    } else {
                        vVIVA = oPedCab.getTipoDoc().trim().equals("D") ? "   TOTAL DEVOL.      ENTREGADO                  " :
                                "   TOTAL          PAGADO                        ";
                    }
                    vTPagado = fFormataImp(MdShared.Redondea(oPedCab.getPagado(), 2), 7, 2);
                }

                // With pcDos "1", a blank "T" line comes before the total caption.
                if (pcDos.trim().equals("1")) {
                    gestorIMP.GrabaTmp("T", 0, "", MdShared.Repite(" ", 48),
                            "", "", "", "", "",
                            "", "", "", "", 0);
                }

                gestorIMP.GrabaTmp("T", 0, "d", vVIVA,
                        "", "", "", "", "",
                        "", "", "", "", 0);

                // The total line is a space, the total, 5 spaces, the paid column and 20 spaces,
                // cut to 48. Both amounts are also passed as separate fields.
                vVIVA = " " + fFormataImp(pdTOTAL, 7, 2) + MdShared.Repite(" ", 5) + vTPagado + MdShared.Repite(" ", 20);
                if (vVIVA.length() > 48) {
                    vVIVA = vVIVA.substring(0, 48);
                }
                gestorIMP.GrabaTmp("T", 1, "d", vVIVA,
                        fFormataImp(pdTOTAL, 7, 2), vTPagado, "", "", "",
                        "", "", "", "", 0);

                // The signature captions are left out when pcDos is "1".
                if (!pcDos.trim().equals("1")) {
                    vVIVA = MdShared.Repite(" ", 5) + "Conforme Cliente" + MdShared.Repite(" ", 5) + "Conforme Vendedor" + MdShared.Repite(" ", 5);
                    gestorIMP.GrabaTmp("U", 0, "s", vVIVA,
                            "", "", "", "", "",
                            "", "", "", "", 0);
                }

                // Two blank "V" lines separate the totals from the final footer.
                vVIVA = MdShared.Repite(" ", 48);
                gestorIMP.GrabaTmp("V", 0, "", vVIVA,
                        "", "", "", "", "",
                        "", "", "", "", 0);

                vVIVA = MdShared.Repite(" ", 48);
                gestorIMP.GrabaTmp("V", 0, "", vVIVA,
                        "", "", "", "", "",
                        "", "", "", "", 0);


                // PIE : ALBARAN ENTRADA + PEDIDO PROVEEDOR + FORMA DE PAGO
                Cursor dt = null;
                vPie = "";
                if (!oPedCab.getProveedor().trim().equals("")) {
                    if (!oPedCab.getAlbaranNE().trim().equals("")) {
                        // The padding is chosen so that the text reaches 48 columns when the
                        // number fits: 14 + length + (34 − length) for the albarán and 16 + length
                        // + (32 − length) for the pedido.
                        vPie = "Alb.Entrada : " + oPedCab.getAlbaranNE().trim() + MdShared.Repite(" ", 34 - oPedCab.getAlbaranNE().trim().length());
                    }
                    if (!oPedCab.getPedidoNE().trim().equals("")) {
                        vPie = vPie + "  Num.Pedido  : " + oPedCab.getPedidoNE().trim() + MdShared.Repite(" ", 32 - oPedCab.getPedidoNE().trim().length());
                    }
                } else {
                    if (oPedCab.getDocDoc().trim().equals("Factura")) {
                        if (pcDos.trim().equals("1")) {
                            vPie = "";
                        } else {
                            // Payment method name by code. With several matches the last one is
                            // kept; with none, the footer line stays empty.
                            String pcSql = "SELECT fcFopNombre FROM ForPago WHERE ForPago.fiFopCodigo = " + String.format(Locale.getDefault(), "%d", oPedCab.getForPago());
                            dt = db.rawQuery(pcSql, null);
                            if (dt.moveToFirst()) {
                                do {
                                    vPie = dt.getString(0);
                                } while (dt.moveToNext());
                            }
                            dt.close();
                        }
                    }
                }

                // This "X" line is always written, as 48 blanks when there is no text.
                vPie = vPie.length() > 48 ? vPie.substring(0, 48) : MdShared.RPAD(vPie, 48);
                gestorIMP.GrabaTmp("X", 0, "", vPie,
                        "", "", "", "", "",
                        "", "", "", "", 0);

                // Textos personalizables
                if (!pcTXTPIE1.trim().equals("")) {
                    gestorIMP.GrabaTmp("X", 0, "", pcTXTPIE1,
                            "", "", "", "", "",
                            "", "", "", "", 0);
                }

                if (!pcTXTPIE2.trim().equals("")) {
                    gestorIMP.GrabaTmp("X", 0, "", pcTXTPIE2,
                            "", "", "", "", "",
                            "", "", "", "", 0);
                }

                if (!pcTXTPIE3.trim().equals("")) {
                    gestorIMP.GrabaTmp("X", 0, "", pcTXTPIE3,
                            "", "", "", "", "",
                            "", "", "", "", 0);
                }

                if (!pcTXTPIE4.trim().equals("")) {
                    gestorIMP.GrabaTmp("X", 0, "", pcTXTPIE4,
                            "", "", "", "", "",
                            "", "", "", "", 0);
                }

                if (!pcTXTPIE5.trim().equals("")) {
                    gestorIMP.GrabaTmp("X", 0, "", pcTXTPIE5,
                            "", "", "", "", "",
                            "", "", "", "", 0);
                }

            }

            // Reached only when no step threw.
            vRetorno = true;

        } catch (Exception ex) {
            vRetorno = false;
        }

        return vRetorno;

    }

}
