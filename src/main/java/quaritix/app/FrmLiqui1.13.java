package quaritix.app;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.MdShared;

/**
 * Fragment that holds the day's liquidation counts and amounts and writes the summary into the
 * temporary print table through gestorIMP, one row per GrabaTmp call.
 */
public class FrmLiqui1 extends Fragment {

    /**
     * Number of the last row written. Each row increments it before writing, so numbering
     * continues from whatever earlier rows left and the rows keep their print order.
     */
    private int piInd;

    /**
     * Document counts per row type, matched by the label each is printed with: F is FAC, A is ALB,
     * P is PED, N is N.E, C is COB and G is GAS. They are printed with %3d, so a count of 1000 or
     * more widens its row.
     */
    private int piFNum, piANum, piPNum, piNNum, piGNum = 0, piCNum;
    /**
     * Float sums per type, named after the labels they are printed under: Imp importe, Cob
     * cobrado, Efec efectivo, Bas base, Iva, Req recargo and Dev devoluciones. Not every type has
     * every field.
     */
    private float pdFImp, pdFCob, pdFEfec, pdFBas, pdFIva, pdFReq, pdFDev, pdAImp, pdACob, pdAEfec, pdABas, pdAIva, pdAReq, pdADev,
            pdPImp, pdPCob, pdPBas, pdPIva, pdPReq, pdPDev, pdNImp, pdNBas, pdCCob, pdCEfec, pdGCob, pdGEfec;
    /**
     * Each flag only decides whether its detail row is written. The totals are written regardless,
     * so an unflagged type still adds whatever its amount fields hold.
     */
    private boolean plFac, plAlb, plPed, plADev, plPDev, plFDev, plNE, plCob, plGas;

    private GestorTmpImp gestorIMP;

    // Resumen de la liquidacion en lineas de 48 columnas
    private void CargaRESUMEN2() {
        // Every row is stored twice: ls_imp as fixed-width text, and the same values split into
        // label, importe, cobrado, resto, base, IVA and REQ fields. A change to one must be
        // matched in the other.
        String ls_imp;
// RESUMEN DE VENTAS
        piInd++;
        // 1 + 9 + 28 + 9 + 1 gives 48 characters.
        ls_imp = " " + MdShared.Repite("=", 9) + "(RESUMEN LIQUIDACION DIARIA)" + MdShared.Repite("=", 9) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "T", "RESUMEN LIQUIDACION DIARIA", "", "", "", "", "", "", "", 0.0F);
        piInd++;
        // The header text is 25 characters plus 23 spaces, 48 in all. The remaining fields name
        // the columns that the split values of later rows fill.
        gestorIMP.GrabaTmp("R", piInd, "s", " NUM TIP IMPORTE  COBRADO                       ", "NUM TIP", "IMPORTE", "COBRADO", "RESTO", "BASE", "IVA", "REQ", "", "", 0.0F);
        if (plFac) {
            piInd++;
            // Count 3, label 5, two amounts padded to 8 with one space between, then 23 spaces: 48
            // characters.
            ls_imp = String.format(Locale.getDefault(), "%3d", piFNum) + " FAC " + MdShared.LPAD(fFormataImp(pdFImp, 4, 2), 8) + " " + MdShared.LPAD(fFormataImp(pdFCob, 4, 2), 8) + MdShared.Repite(" ", 23);
            // Resto is importe minus cobrado, so 120.00 invoiced and 80.00 collected gives 40.00.
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, String.format(Locale.getDefault(), "%3d", piFNum) + " FAC ", fFormataImp(pdFImp, 4, 2), fFormataImp(pdFCob, 4, 2), fFormataImp(pdFImp - pdFCob, 4, 2), fFormataImp(pdFBas, 4, 2), fFormataImp(pdFIva, 4, 2), fFormataImp(pdFReq, 3, 2), "", "", 0.0F);
        }
        if (plAlb) {
            piInd++;
            ls_imp = String.format(Locale.getDefault(), "%3d", piANum) + " ALB " + MdShared.LPAD(fFormataImp(pdAImp, 4, 2), 8) + " " + MdShared.LPAD(fFormataImp(pdACob, 4, 2), 8) + MdShared.Repite(" ", 23);
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, String.format(Locale.getDefault(), "%3d", piANum) + " ALB ", fFormataImp(pdAImp, 4, 2), fFormataImp(pdACob, 4, 2), fFormataImp(pdAImp - pdACob, 4, 2), fFormataImp(pdABas, 4, 2), fFormataImp(pdAIva, 4, 2), fFormataImp(pdAReq, 3, 2), "", "", 0.0F);
        }
        if (plPed) {
            piInd++;
            ls_imp = String.format(Locale.getDefault(), "%3d", piPNum) + " PED " + MdShared.LPAD(fFormataImp(pdPImp, 4, 2), 8) + " " + MdShared.LPAD(fFormataImp(pdPCob, 4, 2), 8) + MdShared.Repite(" ", 23);
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, String.format(Locale.getDefault(), "%3d", piPNum) + " PED ", fFormataImp(pdPImp, 4, 2), fFormataImp(pdPCob, 4, 2), fFormataImp(pdPImp - pdPCob, 4, 2), fFormataImp(pdPBas, 4, 2), fFormataImp(pdPIva, 4, 2), fFormataImp(pdPReq, 3, 2), "", "", 0.0F);
        }
        if (plNE) {
            piInd++;
            // N.E rows carry no cobrado, IVA or recargo, so their resto is the full importe.
            ls_imp = String.format(Locale.getDefault(), "%3d", piNNum) + " N.E " + MdShared.LPAD(fFormataImp(pdNImp, 4, 2), 8) + " " + MdShared.LPAD(fFormataImp(0.0F, 4, 2), 8) + MdShared.Repite(" ", 23);
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, String.format(Locale.getDefault(), "%3d", piNNum) + " N.E ", fFormataImp(pdNImp, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(pdNImp, 4, 2), fFormataImp(pdNBas, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 3, 2), "", "", 0.0F);
        }
        if (plCob) {
            piInd++;
            // COB and GAS rows only contribute cobrado. Their importe, resto, base and tax columns
            // are always zero.
            ls_imp = String.format(Locale.getDefault(), "%3d", piCNum) + " COB " + MdShared.LPAD(fFormataImp(0.0F, 4, 2), 8) + " " + MdShared.LPAD(fFormataImp(pdCCob, 4, 2), 8) + MdShared.Repite(" ", 23);
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, String.format(Locale.getDefault(), "%3d", piCNum) + " COB ", fFormataImp(0.0F, 4, 2), fFormataImp(pdCCob, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 3, 2), "", "", 0.0F);
        }
        if (plGas) {
            piInd++;
            ls_imp = String.format(Locale.getDefault(), "%3d", piGNum) + " GAS " + MdShared.LPAD(fFormataImp(0.0F, 4, 2), 8) + " " + MdShared.LPAD(fFormataImp(pdGCob, 4, 2), 8) + MdShared.Repite(" ", 23);
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, String.format(Locale.getDefault(), "%3d", piGNum) + " GAS ", fFormataImp(0.0F, 4, 2), fFormataImp(pdGCob, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 3, 2), "", "", 0.0F);
        }
        piInd++;
        ls_imp = " " + MdShared.Repite("=", 46) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "", "", "", "", "", "", "", "", "", 0.0F);
        piInd++;
        // Ventas and Bases include N.E, while IVA and Recargo add only FAC, ALB and PED, since N.E
        // rows carry no tax.
        ls_imp = "TOTAL Ventas   " + fFormataImp(pdFImp + pdAImp + pdPImp + pdNImp, 4, 2);
        // Every label is 15 characters wide, so all amounts start in the same column. Cutting the
        // line at 48 stops an oversized amount from lengthening it.
        if (ls_imp.length() > 48)
            ls_imp = ls_imp.substring(0, 48);
        ls_imp = " " + MdShared.RPAD(ls_imp, 46) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "TOTAL Ventas",
                fFormataImp(pdFImp + pdAImp + pdPImp + pdNImp, 4, 2), "", "", "", "", "", "", "", 0.0F);
        piInd++;
        ls_imp = "TOTAL Bases    " + fFormataImp(pdFBas + pdABas + pdPBas + pdNBas, 4, 2);
        if (ls_imp.length() > 48)
            ls_imp = ls_imp.substring(0, 48);
        ls_imp = " " + MdShared.RPAD(ls_imp, 46) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp,
                "TOTAL Bases", fFormataImp(pdFBas + pdABas + pdPBas + pdNBas, 4, 2), "", "", "", "", "", "", "", 0.0F);
        piInd++;
        ls_imp = "TOTAL Iva      " + fFormataImp(pdFIva + pdAIva + pdPIva, 4, 2);
        if (ls_imp.length() > 48)
            ls_imp = ls_imp.substring(0, 48);
        ls_imp = " " + MdShared.RPAD(ls_imp, 46) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "TOTAL Iva", fFormataImp(pdFIva + pdAIva + pdPIva, 4, 2), "", "", "", "", "", "", "", 0.0F);
        piInd++;
        ls_imp = "TOTAL Recargo  " + fFormataImp(pdFReq + pdAReq + pdPReq, 4, 2);
        if (ls_imp.length() > 48)
            ls_imp = ls_imp.substring(0, 48);
        ls_imp = " " + MdShared.RPAD(ls_imp, 46) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "TOTAL Recargo", fFormataImp(pdFReq + pdAReq + pdPReq, 4, 2), "", "", "", "", "", "", "", 0.0F);
        // This row appears only when at least one of FAC, ALB or PED had returns. Its amount is
        // shown on its own and does not enter the totals above.
        if (plFDev || plADev || plPDev) {
            piInd++;
            ls_imp = "Devoluciones   " + fFormataImp(pdFDev + pdADev + pdPDev, 4, 2);
            if (ls_imp.length() > 48)
                ls_imp = ls_imp.substring(0, 48);
            ls_imp = " " + MdShared.RPAD(ls_imp, 46) + " ";
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "Devoluciones", fFormataImp(pdFDev + pdADev + pdPDev, 4, 2), "", "", "", "", "", "", "", 0.0F);
        }
        piInd++;
        ls_imp = " " + MdShared.Repite("=", 46) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "", "", "", "", "", "", "", "", "", 0.0F);
        piInd++;
        // Adds the same four groups as TOTAL EFECTIVO: FAC, ALB, COB and GAS.
        ls_imp = "TOTAL COBRADO  " + fFormataImp(pdFCob + pdACob + pdCCob + pdGCob, 4, 2);
        if (ls_imp.length() > 48)
            ls_imp = ls_imp.substring(0, 48);
        ls_imp = " " + MdShared.RPAD(ls_imp, 46) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "TOTAL COBRADO", fFormataImp(pdFCob + pdACob + pdCCob + pdGCob, 4, 2), "", "", "", "", "", "", "", 0.0F);
        piInd++;
        ls_imp = "TOTAL EFECTIVO " + fFormataImp(pdFEfec + pdAEfec + pdCEfec + pdGEfec, 4, 2);
        if (ls_imp.length() > 48)
            ls_imp = ls_imp.substring(0, 48);
        ls_imp = " " + MdShared.RPAD(ls_imp, 46) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "TOTAL EFECTIVO", fFormataImp(pdFEfec + pdAEfec + pdCEfec + pdGEfec, 4, 2), "", "", "", "", "", "", "", 0.0F);
    }

    // Resumen de la liquidacion en lineas mas estrechas para impresora Epson
    private void CargaRESUMENEpson() {
        // Same rows and split values as CargaRESUMEN2. Only the padding of the text column
        // differs, so a value change must be made in both methods.
        String ls_imp;
// RESUMEN DE VENTAS
        piInd++;
        // 1 + 6 + 28 + 6 + 1 gives 42 characters.
        ls_imp = " " + MdShared.Repite("=", 6) + "(RESUMEN LIQUIDACION DIARIA)" + MdShared.Repite("=", 6) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "T", "RESUMEN LIQUIDACION DIARIA", "", "", "", "", "", "", "", 0.0F);
        piInd++;
        gestorIMP.GrabaTmp("R", piInd, "s", " NUM TIP IMPORTE  COBRADO               ", "NUM TIP", "IMPORTE", "COBRADO", "RESTO", "BASE", "IVA", "REQ", "", "", 0.0F);
        if (plFac) {
            piInd++;
            ls_imp = String.format(Locale.getDefault(), "%3d", piFNum) + " FAC " + MdShared.LPAD(fFormataImp(pdFImp, 4, 2), 8) + " " + MdShared.LPAD(fFormataImp(pdFCob, 4, 2), 8) + MdShared.Repite(" ", 18);
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, String.format(Locale.getDefault(), "%3d", piFNum) + " FAC ", fFormataImp(pdFImp, 4, 2), fFormataImp(pdFCob, 4, 2), fFormataImp(pdFImp - pdFCob, 4, 2), fFormataImp(pdFBas, 4, 2), fFormataImp(pdFIva, 4, 2), fFormataImp(pdFReq, 3, 2), "", "", 0.0F);
        }
        if (plAlb) {
            piInd++;
            ls_imp = String.format(Locale.getDefault(), "%3d", piANum) + " ALB " + MdShared.LPAD(fFormataImp(pdAImp, 4, 2), 8) + " " + MdShared.LPAD(fFormataImp(pdACob, 4, 2), 8) + MdShared.Repite(" ", 18);
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, String.format(Locale.getDefault(), "%3d", piANum) + " ALB ", fFormataImp(pdAImp, 4, 2), fFormataImp(pdACob, 4, 2), fFormataImp(pdAImp - pdACob, 4, 2), fFormataImp(pdABas, 4, 2), fFormataImp(pdAIva, 4, 2), fFormataImp(pdAReq, 3, 2), "", "", 0.0F);
        }
        if (plPed) {
            piInd++;
            ls_imp = String.format(Locale.getDefault(), "%3d", piPNum) + " PED " + MdShared.LPAD(fFormataImp(pdPImp, 4, 2), 8) + " " + MdShared.LPAD(fFormataImp(pdPCob, 4, 2), 8) + MdShared.Repite(" ", 18);
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, String.format(Locale.getDefault(), "%3d", piPNum) + " PED ", fFormataImp(pdPImp, 4, 2), fFormataImp(pdPCob, 4, 2), fFormataImp(pdPImp - pdPCob, 4, 2), fFormataImp(pdPBas, 4, 2), fFormataImp(pdPIva, 4, 2), fFormataImp(pdPReq, 3, 2), "", "", 0.0F);
        }
        if (plNE) {
            piInd++;
            ls_imp = String.format(Locale.getDefault(), "%3d", piNNum) + " N.E " + MdShared.LPAD(fFormataImp(pdNImp, 4, 2), 8) + " " + MdShared.LPAD(fFormataImp(0.0F, 4, 2), 8) + MdShared.Repite(" ", 18);
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, String.format(Locale.getDefault(), "%3d", piNNum) + " N.E ", fFormataImp(pdNImp, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(pdNImp, 4, 2), fFormataImp(pdNBas, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 3, 2), "", "", 0.0F);
        }
        if (plCob) {
            piInd++;
            ls_imp = String.format(Locale.getDefault(), "%3d", piCNum) + " COB " + MdShared.LPAD(fFormataImp(0.0F, 4, 2), 8) + " " + MdShared.LPAD(fFormataImp(pdCCob, 4, 2), 8) + MdShared.Repite(" ", 18);
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, String.format(Locale.getDefault(), "%3d", piCNum) + " COB ", fFormataImp(0.0F, 4, 2), fFormataImp(pdCCob, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 3, 2), "", "", 0.0F);
        }
        if (plGas) {
            piInd++;
            ls_imp = String.format(Locale.getDefault(), "%3d", piGNum) + " GAS " + MdShared.LPAD(fFormataImp(0.0F, 4, 2), 8) + " " + MdShared.LPAD(fFormataImp(pdGCob, 4, 2), 8) + MdShared.Repite(" ", 18);
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, String.format(Locale.getDefault(), "%3d", piGNum) + " GAS ", fFormataImp(0.0F, 4, 2), fFormataImp(pdGCob, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 3, 2), "", "", 0.0F);
        }
        piInd++;
        // 1 + 38 + 1 gives 40 characters.
        ls_imp = " " + MdShared.Repite("=", 38) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "", "", "", "", "", "", "", "", "", 0.0F);
        piInd++;
        ls_imp = "TOTAL Ventas   " + fFormataImp(pdFImp + pdAImp + pdPImp + pdNImp, 4, 2);
        // Total lines here are cut at 40 characters instead of 48.
        if (ls_imp.length() > 40)
            ls_imp = ls_imp.substring(0, 40);
        ls_imp = " " + MdShared.RPAD(ls_imp, 40) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "TOTAL Ventas",
                fFormataImp(pdFImp + pdAImp + pdPImp + pdNImp, 4, 2), "", "", "", "", "", "", "", 0.0F);
        piInd++;
        ls_imp = "TOTAL Bases    " + fFormataImp(pdFBas + pdABas + pdPBas + pdNBas, 4, 2);
        if (ls_imp.length() > 40)
            ls_imp = ls_imp.substring(0, 40);
        ls_imp = " " + MdShared.RPAD(ls_imp, 38) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp,
                "TOTAL Bases", fFormataImp(pdFBas + pdABas + pdPBas + pdNBas, 4, 2), "", "", "", "", "", "", "", 0.0F);
        piInd++;
        ls_imp = "TOTAL Iva      " + fFormataImp(pdFIva + pdAIva + pdPIva, 4, 2);
        if (ls_imp.length() > 40)
            ls_imp = ls_imp.substring(0, 40);
        ls_imp = " " + MdShared.RPAD(ls_imp, 38) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "TOTAL Iva", fFormataImp(pdFIva + pdAIva + pdPIva, 4, 2), "", "", "", "", "", "", "", 0.0F);
        piInd++;
        ls_imp = "TOTAL Recargo  " + fFormataImp(pdFReq + pdAReq + pdPReq, 4, 2);
        if (ls_imp.length() > 40)
            ls_imp = ls_imp.substring(0, 40);
        ls_imp = " " + MdShared.RPAD(ls_imp, 38) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "TOTAL Recargo", fFormataImp(pdFReq + pdAReq + pdPReq, 4, 2), "", "", "", "", "", "", "", 0.0F);
        if (plFDev || plADev || plPDev) {
            piInd++;
            ls_imp = "Devoluciones   " + fFormataImp(pdFDev + pdADev + pdPDev, 4, 2);
            if (ls_imp.length() > 40)
                ls_imp = ls_imp.substring(0, 40);
            ls_imp = " " + MdShared.RPAD(ls_imp, 38) + " ";
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "Devoluciones", fFormataImp(pdFDev + pdADev + pdPDev, 4, 2), "", "", "", "", "", "", "", 0.0F);
        }
        piInd++;
        ls_imp = " " + MdShared.Repite("=", 38) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "", "", "", "", "", "", "", "", "", 0.0F);
        piInd++;
        ls_imp = "TOTAL COBRADO  " + fFormataImp(pdFCob + pdACob + pdCCob + pdGCob, 4, 2);
        if (ls_imp.length() > 40)
            ls_imp = ls_imp.substring(0, 40);
        ls_imp = " " + MdShared.RPAD(ls_imp, 38) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "TOTAL COBRADO", fFormataImp(pdFCob + pdACob + pdCCob + pdGCob, 4, 2), "", "", "", "", "", "", "", 0.0F);
        piInd++;
        ls_imp = "TOTAL EFECTIVO " + fFormataImp(pdFEfec + pdAEfec + pdCEfec + pdGEfec, 4, 2);
        if (ls_imp.length() > 40)
            ls_imp = ls_imp.substring(0, 40);
        ls_imp = " " + MdShared.RPAD(ls_imp, 38) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "TOTAL EFECTIVO", fFormataImp(pdFEfec + pdAEfec + pdCEfec + pdGEfec, 4, 2), "", "", "", "", "", "", "", 0.0F);
    }
}
