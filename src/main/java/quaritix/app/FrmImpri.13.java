package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import com.epson.epos2.printer.ReceiveListener;
import java.util.Locale;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;

public class FrmImpri extends Activity
        implements ReceiveListener {

    private static int piEjer;
    private static int piCentro;
    private static String pcSerie;
    private static String pcEmisor;
    private static float pdNumero;
    private static String pcPedido;

    private GestorTmpImp gestorIMP;
    private SQLiteDatabase db;
    private PedidosCab oPedCab;
    private General oGeneral;
    private Agente oAgente;
    private String pcFValorada = "1";
    private String pcDos = "0";
    private String pcDocuCAB = "";
    private String pcTipoDoc = "";
    private boolean plGasoleos = false;
    private String pcTXTCAB1 = "";
    private String pcTXTCAB2 = "";
    private String pcTXTCAB3 = "";
    private String pcTXTCAB4 = "";
    private String pcTXTCAB5 = "";
    private String pcTXTPIE1 = "";
    private String pcTXTPIE2 = "";
    private String pcTXTPIE3 = "";
    private String pcTXTPIE4 = "";
    private String pcTXTPIE5 = "";
    private float pdTOTSUB;

    private float pdTOTAL;

    /**
     * Writes the document footer into the temporary print table through gestorIMP. Each GrabaTmp
     * call carries a section letter, a line number and the 40-character text. Returns true only if
     * every step ran. On any exception it returns false, and nothing already written is undone
     * here.
     */
    private boolean CargaPIEEpson(){
        boolean llOk = false;
        try {
            int liLinea = 1;
            String lcNeFac = "";
            String lcNeAlb = "";
            // An unvalued document gets only the supplier reference line, the signature line and
            // four blank lines, all in section "U". It gets no VAT breakdown and no totals.
            if ( pcFValorada.trim().equals("0")){ // Documento sin valorar
                if ( !oPedCab.getProveedor().trim().equals("")){
                    if (!oPedCab.getAlbaranNE().trim().equals("")){
                        // Each reference is padded to 15 characters. "Alb.Entrada : " (14) + 15 =
                        // 29, and adding "  Num.Pedido  : " (16) + 15 brings it to 60, so the cut
                        // below keeps only the first 40.
                        lcNeFac = "Alb.Entrada : " +  oPedCab.getAlbaranNE().trim() +
                                MdShared.Repite(" ",15 - oPedCab.getAlbaranNE().trim().length());
                    }
                    if (!oPedCab.getPedidoNE().trim().equals("")){
                        lcNeFac = lcNeFac +
                                "  Num.Pedido  : " +  oPedCab.getPedidoNE().trim() +
                                MdShared.Repite(" ",15 - oPedCab.getPedidoNE().trim().length());
                    }
                }
                if (lcNeFac.length()>40)
                    lcNeFac = lcNeFac.substring(0,40);
                else
                    lcNeFac = MdShared.RPAD(" " + lcNeFac,40);
                if (!lcNeFac.trim().equals("")){
                    gestorIMP.GrabaTmp("U",liLinea,"s",lcNeFac,"","","","","","","","","",0);
                } else {
                    gestorIMP.GrabaTmp("U",liLinea,"s",lcNeFac,"","","","","","","","","",0);
                }
                // Conformidad del cliente/Vendedor
                lcNeAlb =  MdShared.Repite(" ",3) + "Conforme Cliente" +
                        MdShared.Repite(" ",2) + "Conforme Vendedor" + MdShared.Repite(" ",2);
                gestorIMP.GrabaTmp("U",liLinea+1,"s",lcNeAlb,"","","","","","","","","",0);
                gestorIMP.GrabaTmp("U",liLinea+2,"",  " ","","","","","","","","","",0);
                gestorIMP.GrabaTmp("U",liLinea+3,"",  " ","","","","","","","","","",0);
                gestorIMP.GrabaTmp("U",liLinea+4,"",  " ","","","","","","","","","",0);
                gestorIMP.GrabaTmp("U",liLinea+5,"",  " ","","","","","","","","","",0);

            } else {
                lcNeFac = "";
                // getIMP() must be at least 11 characters long, otherwise substring throws and the
                // method returns false. Positions 8, 9 and 10 each switch one extra amount on the
                // note line.
                if ( !oAgente.getIMP().substring(8,11).trim().equals("000") ){
                    if ( oAgente.getIMP().substring(8,9).trim().equals("1") && oPedCab.getdFinImp()!=0){
                       // Amounts here use the device locale, so the decimal separator may be a
                       // comma. Unlike the SQL literal below, they are shown, not parsed.
                       lcNeFac = "("+String.format(Locale.getDefault(),"%.2f",oPedCab.getdFinImp()) + " Fin.)";
                    }
                    if ( oAgente.getIMP().substring(9,10).trim().equals("1") && oPedCab.getLogImporte()!=0){
                        lcNeFac = lcNeFac +   "("+String.format(Locale.getDefault(),"%.2f",oPedCab.getLogImporte())  + " Log.)";
                    }
                    if ( oAgente.getIMP().substring(10,11).trim().equals("1") && oPedCab.getGesFacImp()!=0){
                        lcNeFac = lcNeFac +   "("+String.format(Locale.getDefault(),"%.2f",oPedCab.getGesFacImp() ) + " Gest.)";
                    }
                }
                if ( oPedCab.getFianza() != 0 ){ // Tiene fianza
                    lcNeFac = lcNeFac +   "("+ String.format(Locale.getDefault(),"%.2f",oPedCab.getFianza()) + " Fza.)";
                }
                // Trimmed text of up to 40 characters is padded to exactly 40. Longer text is cut
                // by the next line.
                if ( lcNeFac.trim().length() <= 40 )
                    lcNeFac = lcNeFac.trim() +  MdShared.Repite(" ",40-lcNeFac.trim().length());

                lcNeFac = lcNeFac.substring(0,40);
                // pcDos "0" marks the note line with "s". Any other value writes it unmarked.
                if (pcDos.trim().equals("0"))
                    gestorIMP.GrabaTmp("N",liLinea,"s",lcNeFac,"","","","","","","","","",0);
                else
                    gestorIMP.GrabaTmp("N",liLinea,"",lcNeFac,"","","","","","","","","",0);
                liLinea++;

                boolean llFinanciado = false;
                if ( pcDos.trim().equals("0")) {
                    // Financing counts only when it has both an amount and a VAT type. Without a
                    // type there is no row to fold it into.
                    llFinanciado = oPedCab.getdFinImp() != 0 && oPedCab.getFinIVA() != 0;
                    gestorIMP.GrabaTmp("P", liLinea, "s", "Bases   %IVA  Imp.IVA   %RE   Imp.RE    ", "", "", "", "", "", "", "", "", "", 0);
                    pdTOTSUB = 0;
                    // The order number is formatted with %f in the device locale, then commas
                    // become dots so SQL sees a numeric literal. For example, 12.0 under a Spanish
                    // locale gives "12,000000", which becomes "12.000000". A non-numeric pcEmisor
                    // throws NumberFormatException, which the outer catch turns into a false
                    // result. Ordering by fiIvTip puts type 0 first, so llExento is already set
                    // before any taxed row is written.
                    String lcSelect = "SELECT fcIvPed, fiIvEje, fcIvSer, fiIvCen, fiIvTer, fdIvNum, fiIvTip, fdIvIva, fdIvReq, "
                            + "fdIvSub, fdIvBaD, fdIvDto, fdIvBas, fdIvBasPV, fdIvBasTR, fdIvCiva, fdIvCivaPV, fdIvCivaTR, "
                            + "fdIvCreq, fdIvCreqPV, fdIvCreqTR, fdIvBasProm, fdIvCivaSC, fdIvCreqSC "
                            + " FROM PedidosIVA "
                            + "WHERE PedidosIVA.fcIvPed = ? AND "
                            + "PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(), "%04d", piEjer) + " AND "
                            + "PedidosIVA.fcIvSer = ? AND "
                            + "PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(), "%d", piCentro) + " AND "
                            + "PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcEmisor)) + " AND "
                            + "PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".") + " AND ( "
                            + "PedidosIVA.fdIvBas <> 0 OR "
                            + "PedidosIVA.fdIvSub <> 0 OR "
                            + "PedidosIVA.fdIVCiva <> 0) "
                            + " ORDER BY PedidosIVA.fiIvTip";
                    Cursor ResultSel = db.rawQuery(lcSelect,
                            new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});
                    float pdImporte = 0;
                    float pdBruto = 0;
                    float pdDto = 0;
                    int liTipo = 0;
                    int liLineaIva = 0;
                    boolean llExento = false;
                    boolean llIngresado = false; // la financiación ya se sumó a su tipo de IVA
                    if (ResultSel.moveToFirst()) {
                        do {
                            liTipo = ResultSel.getInt(6);
                            pdTOTSUB = pdTOTSUB + ResultSel.getFloat(9);
                            // Type 0 is the exempt rate. It is not printed as a breakdown row but
                            // kept for the single "S" line. If several type 0 rows exist, the last
                            // one's values win.
                            if (liTipo ==0){
                                llExento = true;
                                pdImporte = ResultSel.getFloat(9);
                                pdBruto   = ResultSel.getFloat(11);
                                pdDto     = ResultSel.getFloat(12);
                            } else {
                                float pdIngFin = 0;
                                float pdIngFinRq = 0;
                                float pdQuitaIva = 0;
                                // Financing is folded into the row whose VAT type matches FinIVA.
                                // Its amount, VAT and surcharge are added to that row, and
                                // llIngresado stops a second, separate financing line.
                                if ( liTipo == oPedCab.getFinIVA() && llFinanciado){
                                    pdIngFin = oPedCab.getdFinImp();
                                    pdQuitaIva =oPedCab.getFinCiva();
                                    pdIngFinRq =oPedCab.getFinCreq();
                                    llIngresado = true;
                                }
                                String lcSubtotal       = fFormataImp(ResultSel.getFloat(9),6,2);
                                String lcDto            = fFormataImp(ResultSel.getFloat(11),4,oGeneral.getDeciDto());
                                String lcBaseImponible  = fFormataImp(ResultSel.getFloat(12)+pdIngFin,5,2);
                                String lcTipIVA         = fFormataAImp(ResultSel.getFloat(7),2,2);
                                String lcImporteIva     = fFormataImp(ResultSel.getFloat(15)+pdQuitaIva,5,2);
                                String lcTipRECargo;
                                String lcImporteRECargo;
                                // With no surcharge amount, both surcharge columns are left blank
                                // instead of printing zeros.
                                if ( ResultSel.getFloat(18)==0) {
                                    lcTipRECargo = MdShared.Repite(" ",5);
                                    lcImporteRECargo =MdShared.Repite(" ",8);
                                } else {
                                    lcTipRECargo     = fFormataAImp(ResultSel.getFloat(8),2,2);
                                    lcImporteRECargo = fFormataImp(ResultSel.getFloat(18)+pdIngFinRq,5,2);
                                }
                                // Each field is first cut and then padded, so every column has a
                                // fixed width whatever the formatter returns.
                                if ( lcSubtotal.length()        >9) lcSubtotal      = lcSubtotal.substring(0,9);
                                if ( lcDto.length()             >8) lcDto           = lcDto.substring(0,8);
                                if ( lcBaseImponible.length()   >8) lcBaseImponible = lcBaseImponible.substring(0,8);
                                if ( lcTipIVA.length()          >6) lcTipIVA        = lcTipIVA.substring(0,6);
                                if ( lcImporteIva.length()      >10) lcImporteIva   = lcImporteIva.substring(0,10);
                                if ( lcTipRECargo.length()      >6) lcTipRECargo    = lcTipRECargo.substring(0,6);
                                if ( lcImporteRECargo.length()  >10) lcImporteRECargo=lcImporteRECargo.substring(0,10);
                                lcSubtotal        = MdShared.RPAD(lcSubtotal,       9);
                                lcDto             = MdShared.RPAD(lcDto,            8);
                                lcBaseImponible   = MdShared.RPAD(lcBaseImponible,  8);
                                lcTipIVA          = MdShared.RPAD(lcTipIVA,         6);
                                lcImporteIva      = MdShared.RPAD(lcImporteIva,     10);
                                lcTipRECargo      = MdShared.RPAD(lcTipRECargo,     6);
                                lcImporteRECargo  = MdShared.RPAD(lcImporteRECargo,10);
                                // The fixed widths 8+6+10+6+10 make exactly 40 characters, the
                                // printer line width. Subtotal and discount go to GrabaTmp as
                                // separate fields instead.
                                String lcComenta  = lcBaseImponible + lcTipIVA + lcImporteIva + lcTipRECargo + lcImporteRECargo;
                                if (lcComenta.length()>40)
                                    lcComenta= ((lcComenta.length() > 40) ? lcComenta.substring(0, 40) : lcComenta);
                                liLineaIva++;
                                if (!llExento) {
                                    // liLineaIva counts every taxed row, including rows that are
                                    // not printed. At most 4 breakdown rows fit, or 3 when the
                                    // exempt line also has to print.
                                    if (liLineaIva < 5)
                                        gestorIMP.GrabaTmp("Q", liLineaIva, "", lcComenta,
                                                lcSubtotal, lcDto, lcBaseImponible, lcTipIVA, lcImporteIva, lcTipRECargo, lcImporteRECargo, "", "", 0);
                                } else {
                                    // The exempt line takes one of the four available slots.
                                    if (liLineaIva < 4)
                                        gestorIMP.GrabaTmp("Q", liLineaIva, "", lcComenta,
                                                lcSubtotal, lcDto, lcBaseImponible, lcTipIVA, lcImporteIva, lcTipRECargo, lcImporteRECargo, "", "", 0);
                                }
                            }
                        } while (ResultSel.moveToNext());
                    }
                    ResultSel.close();
                    // The same 4-or-3 slot limit applies to this line, and it uses the next slot
                    // after the last breakdown row.
                    if (llFinanciado && !llIngresado) { // la financiación va en una línea propia
                        MdShared.Repite(" ",9);
                        MdShared.Repite(" ",8);
                        String lcBaseImponible = fFormataImp(oPedCab.getdFinImp(), 5, 2);
                        String lcTipIVA = fFormataAImp(oPedCab.getFinPorIva(), 2, 2);
                        String lcImporteIva = fFormataImp(oPedCab.getFinCiva(),5,2);
                        String lcTipRECargo;
                        String lcImporteRECargo;
                        if (oPedCab.getFinCreq()==0){
                            lcTipRECargo     = MdShared.Repite(" ",5);
                            lcImporteRECargo = MdShared.Repite(" ",8);
                        } else {
                            lcTipRECargo     = fFormataAImp(oPedCab.getFinPorReq(),2,2);
                            lcImporteRECargo = fFormataImp(oPedCab.getFinCreq(),5,2);
                        }
                        if (lcBaseImponible.length()>10)
                            lcBaseImponible    = ((lcBaseImponible.length() > 10) ? lcBaseImponible.substring(0, 10) : lcBaseImponible);
                        if ( lcTipIVA.length() >8)
                            lcTipIVA           =((lcTipIVA.length() > 8)          ? lcTipIVA.substring(0, 8) : lcTipIVA);
                        if ( lcImporteIva.length()>11)
                            lcImporteIva       = ((lcImporteIva.length() > 11)    ? lcImporteIva.substring(0, 11) : lcImporteIva);
                        if ( lcTipRECargo.length()>7)
                            lcTipRECargo       = ((lcTipRECargo.length() > 7)     ? lcTipRECargo.substring(0, 7) : lcTipRECargo);
                        if ( lcImporteRECargo.length()>12)
                            lcImporteRECargo   = ((lcImporteRECargo.length() > 12)? lcImporteRECargo.substring(0, 12) : lcImporteRECargo);
                        lcBaseImponible   = MdShared.RPAD(lcBaseImponible,  10);
                        lcTipIVA          = MdShared.RPAD(lcTipIVA,         8);
                        lcImporteIva      = MdShared.RPAD(lcImporteIva,     11);
                        lcTipRECargo      = MdShared.RPAD(lcTipRECargo,     7);
                        lcImporteRECargo  = MdShared.RPAD(lcImporteRECargo, 12);
                        // These widths add up to 10+8+11+7+12 = 48, so the cut to 40 keeps only
                        // the first 4 characters of the surcharge amount field.
                        String lcComenta =lcBaseImponible+lcTipIVA+lcImporteIva+lcTipRECargo+lcImporteRECargo;
                        lcComenta = ((lcComenta.length() > 40) ? lcComenta.substring(0, 40) : lcComenta);
                        liLineaIva++;
                        if ( !llExento) {
                            if (liLineaIva < 5)
                                gestorIMP.GrabaTmp("R", liLineaIva, "", lcComenta, "", "", "", "", "", "", "", "", "", 0);
                        } else {
                            if (liLineaIva < 4)
                                gestorIMP.GrabaTmp("R", liLineaIva, "", lcComenta, "", "", "", "", "", "", "", "", "", 0);
                        }
                    }
                    // The exempt line is written once, after all rows, with whatever amounts the
                    // last type 0 row left.
                    if ( llExento ) {
                        String lcImpExen;
                        if (!plGasoleos)
                            lcImpExen = fFormataImp(pdImporte, 6, 2) + " " + fFormataImp(pdBruto, 4, oGeneral.getDeciDto()) + " " + fFormataImp(pdDto, 5, 2)+"  Exto.";
                        else
                            lcImpExen = fFormataImp(pdImporte, 6, 2) + " " + fFormataImp(pdBruto, 4, oGeneral.getDeciDto()) + " " + fFormataImp(pdDto, 5, 2)+"  Bonif.RDL 6/2022.";
                        if (lcImpExen.length()>40) lcImpExen = lcImpExen.substring(0,40);
                        lcImpExen = MdShared.RPAD(lcImpExen,40);
                        gestorIMP.GrabaTmp("S",0,"",lcImpExen,"","","","","","","","","",0);
                    }
                }
                String lcTotal;
                String lcImpPag;
                // An order shows its document name and leaves the paid column as 11 blanks. Any
                // other document shows the paid amount rounded to 2 decimals.
                if (oPedCab.getDocDoc().trim().equals("Pedido")) {
                    lcTotal  = "TOTAL " + pcDocuCAB + "   ";
                    lcTotal=((lcTotal.length()>40) ? lcTotal.substring(0,40) : lcTotal);
                    lcTotal  = MdShared.RPAD(lcTotal,40);
                    lcImpPag = MdShared.Repite(" ",11);
                } else {
                    lcTotal  = "TOTAL   PAGADO      ";
                    // pcDos "1" takes precedence over the return-document label for type "D".
                    if (pcDos.trim().equals("1")) lcTotal  = "TOTAL           ENTREGADO";
                    else if (oPedCab.getTipoDoc().trim().equals("D")) lcTotal  = "   TOTAL DEVOL.      ENTREGADO          ";
                    lcImpPag = fFormataImp(MdShared.Redondea(oPedCab.getPagado(),2),4,2);
                }
                // Only the pcDos "1" layout gets a blank line before the total.
                if (pcDos.trim().equals("1")) gestorIMP.GrabaTmp("T",0,"",MdShared.Repite(" ",40),"","","","","","","","","",0);
                gestorIMP.GrabaTmp("T",0, "d",lcTotal,"","","","","","","","","",0);
                // The running total and the paid amount share one line of at most 20 characters.
                // The full formats are also passed as separate fields.
                lcTotal = " " + fFormataImp(pdTOTAL,4,2) + lcImpPag + MdShared.Repite(" ",2);
                lcTotal=((lcTotal.length()>20) ? lcTotal.substring(0,20) : lcTotal);
                gestorIMP.GrabaTmp("T",1, "d",lcTotal,fFormataImp(pdTOTAL,7,2),lcImpPag,"","","","","","","",0);
                // The signature line is left out for pcDos "1".
                if (!pcDos.trim().equals("1")) {
                    lcNeAlb = MdShared.Repite(" ", 3) + "Conforme Cliente" +
                            MdShared.Repite(" ", 2) + "Conforme Vendedor" + MdShared.Repite(" ", 2);
                    gestorIMP.GrabaTmp("U", 0, "s", lcNeAlb, "", "", "", "", "", "", "", "", "", 0);
                }
                lcNeAlb =  MdShared.Repite(" ",40);
                gestorIMP.GrabaTmp("V",0,"",  lcNeAlb,"","","","","","","","","",0);
                lcNeAlb =  MdShared.Repite(" ",40);
                gestorIMP.GrabaTmp("V",0,"",  lcNeAlb,"","","","","","","","","",0);
                lcNeFac = "";
                // Supplier references are padded to 34 and 32 characters. The combined text is cut
                // to 40 further down.
                if ( !oPedCab.getProveedor().trim().equals("")){
                    if (!oPedCab.getAlbaranNE().trim().equals("")){
                        lcNeFac = "Alb.Entrada : " +  oPedCab.getAlbaranNE().trim() +
                                MdShared.Repite(" ",34 - oPedCab.getAlbaranNE().trim().length());
                    }
                    if (!oPedCab.getPedidoNE().trim().equals("")){
                        lcNeFac = lcNeFac +
                                "  Num.Pedido  : " +  oPedCab.getPedidoNE().trim() +
                                MdShared.Repite(" ",32 - oPedCab.getPedidoNE().trim().length());
                    }
                } else {
                    // For an invoice without a supplier, the payment method name is shown, except
                    // under pcDos "1". If the query returns several rows, the last name read wins.
                    if ( oPedCab.getDocDoc().trim().equals("Factura")){
                        if (pcDos.trim().equals("1")){
                            lcNeFac ="";
                        } else {
                            String lcForPago = "SELECT fcFopNombre FROM ForPago WHERE ForPago.fiFopCodigo = " +
                                    String.format(Locale.getDefault(), "%d", oPedCab.getForPago());
                            Cursor ResultSel = db.rawQuery(lcForPago, null);
                            if (ResultSel.moveToFirst()) {
                                do {
                                    lcNeFac = ResultSel.getString(0);
                                } while (ResultSel.moveToNext());
                            }
                            ResultSel.close();
                        }
                    }
                }
                // The line is always exactly 40 characters, whether cut or padded.
                lcNeFac=((lcNeFac.length()>40) ? lcNeFac.substring(0,40) : MdShared.RPAD(lcNeFac,40));
                gestorIMP.GrabaTmp("X",0,"",lcNeFac,"","","","","","","","","",0);
                // Blank footer texts are skipped, so they take no printed line.
                if ( !pcTXTPIE1.trim().equals("")) gestorIMP.GrabaTmp("X",0,"",pcTXTPIE1,"","","","","","","","","",0);
                if ( !pcTXTPIE2.trim().equals("")) gestorIMP.GrabaTmp("X",0,"",pcTXTPIE2,"","","","","","","","","",0);
                if ( !pcTXTPIE3.trim().equals("")) gestorIMP.GrabaTmp("X",0,"",pcTXTPIE3,"","","","","","","","","",0);
                if ( !pcTXTPIE4.trim().equals("")) gestorIMP.GrabaTmp("X",0,"",pcTXTPIE4,"","","","","","","","","",0);
                if ( !pcTXTPIE5.trim().equals("")) gestorIMP.GrabaTmp("X",0,"",pcTXTPIE5,"","","","","","","","","",0);
            }
            llOk = true;
        } catch (Exception e){
            llOk = false;
        }
        return llOk;
    }

    /**
     * Loads the header and first footer texts into the pcTXT fields. Without a supplier they come
     * from TextosImp, matched by the agent code as three digits and by pcDos. With a supplier they
     * come from Neproveedores. SELECT * is read by column position, so the table column order must
     * not change. If several rows match, the last one wins. On error a toast is shown and the
     * fields keep their previous values.
     */
    private void CargaParamCAB(){
        try{
            pcTipoDoc = oPedCab.getDocDoc();
            if ( oPedCab.getProveedor().trim().equals(""))  {
                String lcDoc = "SELECT * FROM TextosImp WHERE TextosImp.fiTxtUsu = " +
                        String.format(Locale.getDefault(),"%03d",oGeneral.getAge()) + " AND TextosImp.fcTxtDos = ?";
                // pcDos goes in as a bound parameter while the agent code is built into the SQL
                // text. Both must match for a row to load.
                Cursor ResultSel = db.rawQuery(lcDoc, new String[]{String.valueOf(pcDos)});
                if (ResultSel.moveToFirst()) {
                    do {
                        pcTXTCAB1 = ResultSel.getString(2);
                        pcTXTCAB2 = ResultSel.getString(3);
                        pcTXTCAB3 = ResultSel.getString(4);
                        pcTXTCAB4 = ResultSel.getString(5);
                        pcTXTCAB5 = ResultSel.getString(6);
                        pcTXTPIE1 = ResultSel.getString(7);
                    } while (ResultSel.moveToNext());
                }
                ResultSel.close();
            } else {
                String lcDoc = "SELECT * FROM Neproveedores WHERE fcNEProProv = ?";
                Cursor ResultSel = db.rawQuery(lcDoc, new String[]{oPedCab.getProveedor()});
                if (ResultSel.moveToFirst()) {
                    do {
                        pcTXTCAB1 = ResultSel.getString(5);
                        pcTXTCAB2 = ResultSel.getString(6);
                        pcTXTCAB3 = ResultSel.getString(7);
                        pcTXTCAB4 = ResultSel.getString(8);
                        pcTXTCAB5 = ResultSel.getString(9);
                        pcTXTPIE1 = ResultSel.getString(11);
                    } while (ResultSel.moveToNext());
                }
                ResultSel.close();
            }
        } catch(Exception e){
            Toast.makeText(this, "Error en cargar datos cabecera", Toast.LENGTH_LONG).show();
        }
    }
}
