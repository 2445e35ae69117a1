package quaritix.app;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.MdShared;

@SuppressWarnings("ALL")
public class FrmLiqui1 extends Fragment {

    private GestorTmpImp gestorIMP;

    private float pdFImp, pdFEfec, pdFCob, pdFBas, pdFIva, pdFReq, pdFDev,
            pdAImp, pdAEfec, pdACob, pdABas, pdAIva, pdAReq, pdADev,
            pdPImp, pdPCob, pdPBas, pdPIva, pdNBas, pdCCob, pdGCob,
            pdNImp, pdPReq, pdPDev,
            pdCEfec, pdGEfec;

    private boolean plFac, plAlb, plPed, plCob, plGas, plNE;
    private boolean plFDev, plADev, plPDev;

    private int piInd, piFNum, piPNum, piANum, piNNum, piCNum, piGNum = 0;

    private String pcShLicencia;

    // Writes the daily settlement summary lines into the temporary print table
    private void CargaRESUMEN() {
        // Every row gets a fresh piInd, incremented just before its GrabaTmp call. This keeps rows
        // in print order and continues after any rows that already used piInd. pcShLicencia and
        // gestorIMP must be set before this runs; a null licence throws on trim().
        piInd++;
        // The banner is 16 + 28 + 16 = 60 characters wide, the same width as the column headings
        // and the "=" separator lines.
        String ccad = (MdShared.Repite("=", 16)) + "(RESUMEN LIQUIDACION DIARIA)" +
                (MdShared.Repite("=", 16));
        gestorIMP.GrabaTmp("R", piInd, "", ccad, "T", "RESUMEN LIQUIDACION DIARIA", "", "", "", "", "", "", "", 0.0F);

        piInd++;
        // The "GDT" licence labels the tax IGIC and has no REQ column; every other licence prints
        // IVA and REQ. The same split repeats in each row and in the totals.
        if (pcShLicencia.trim().equals("GDT")) {
            // Padded to 60 characters so the heading lines up with the detail rows.
            ccad = "NUM TIP IMPORTE  COBRADO    RESTO    BASE     IGIC          ";
            gestorIMP.GrabaTmp("R", piInd, "s", ccad, "NUM TIP", "IMPORTE", "COBRADO", "RESTO", "BASE", "IGIC", "", "", "", 0.0F);
        } else {
            ccad = "NUM TIP IMPORTE  COBRADO    RESTO    BASE     IVA       REQ ";
            gestorIMP.GrabaTmp("R", piInd, "s", ccad, "NUM TIP", "IMPORTE", "COBRADO", "RESTO", "BASE", "IVA", "REQ", "", "", 0.0F);
        }

        // Each row is stored twice: once as the full printable line in ccad and once as separate
        // column values. If one is changed without the other, the two disagree.
        if (plFac) {        // plFac
            piInd++;
            if (pcShLicencia.trim().equals("GDT")) {
                // RESTO is importe minus cobrado, e.g. 120.50 - 100.00 gives 20.50. %3d
                // right-aligns counts up to 999; larger counts widen the line and shift the
                // columns.
                ccad = String.format(Locale.getDefault(),"%3d", piFNum) + " FAC " + fFormataImp(pdFImp, 4, 2) + " " +
                        fFormataImp(pdFCob, 4, 2) + " " + fFormataImp(pdFImp - pdFCob, 4, 2) + " " +
                        fFormataImp(pdFBas, 4, 2) + " " + fFormataImp(pdFIva, 4, 2) + " ";
                gestorIMP.GrabaTmp("R", piInd, "", ccad, String.format(Locale.getDefault(),"%3d", piFNum) + " FAC ",
                        fFormataImp(pdFImp, 4, 2), fFormataImp(pdFCob, 4, 2), fFormataImp(pdFImp - pdFCob, 4, 2),
                        fFormataImp(pdFBas, 4, 2), fFormataImp(pdFIva, 4, 2), "", "", "", 0.0F);

            } else {
                ccad = String.format(Locale.getDefault(),"%3d", piFNum) + " FAC " + fFormataImp(pdFImp, 4, 2) + " " +
                        fFormataImp(pdFCob, 4, 2) + " " + fFormataImp(pdFImp - pdFCob, 4, 2) + " " +
                        fFormataImp(pdFBas, 4, 2) + " " + fFormataImp(pdFIva, 4, 2) + " " + fFormataImp(pdFReq, 3, 2);
                gestorIMP.GrabaTmp("R", piInd, "", ccad, String.format(Locale.getDefault(), "%3d", piFNum) + " FAC ",
                        fFormataImp(pdFImp, 4, 2), fFormataImp(pdFCob, 4, 2), fFormataImp(pdFImp - pdFCob, 4, 2),
                        fFormataImp(pdFBas, 4, 2), fFormataImp(pdFIva, 4, 2), fFormataImp(pdFReq, 3, 2), "", "", 0.0F);
            }
        }                   // plFac

        if (plAlb) {        // plAlb
            piInd++;
            if (pcShLicencia.trim().equals("GDT")) {
                ccad = String.format(Locale.getDefault(), "%3d", piANum) + " ALB " + fFormataImp(pdAImp, 4, 2) + " " +
                        fFormataImp(pdACob, 4, 2) + " " + fFormataImp(pdAImp - pdACob, 4, 2) + " " +
                        fFormataImp(pdABas, 4, 2) + " " + fFormataImp(pdAIva, 4, 2) + " ";
                gestorIMP.GrabaTmp("R", piInd, "", ccad, String.format(Locale.getDefault(), "%3d", piANum) + " ALB ",
                        fFormataImp(pdAImp, 4, 2), fFormataImp(pdACob, 4, 2), fFormataImp(pdAImp - pdACob, 4, 2),
                        fFormataImp(pdABas, 4, 2), fFormataImp(pdAIva, 4, 2), "", "", "", 0.0F);
            } else {
                ccad = String.format(Locale.getDefault(), "%3d", piANum) + " ALB " + fFormataImp(pdAImp, 4, 2) + " " +
                        fFormataImp(pdACob, 4, 2) + " " + fFormataImp(pdAImp - pdACob, 4, 2) + " " +
                        fFormataImp(pdABas, 4, 2) + " " + fFormataImp(pdAIva, 4, 2) + " " + fFormataImp(pdAReq, 3, 2);
                gestorIMP.GrabaTmp("R", piInd, "", ccad, String.format(Locale.getDefault(), "%3d", piANum) + " ALB ",
                        fFormataImp(pdAImp, 4, 2), fFormataImp(pdACob, 4, 2), fFormataImp(pdAImp - pdACob, 4, 2),
                        fFormataImp(pdABas, 4, 2), fFormataImp(pdAIva, 4, 2), fFormataImp(pdAReq, 3, 2), "", "", 0.0F);
            }
        }                   // plAlb
        if (plPed) {        // plPed
            piInd++;
            if (pcShLicencia.trim().equals("GDT")) {
                ccad= String.format(Locale.getDefault(), "%3d", piPNum) + " PED " + fFormataImp(pdPImp, 4, 2) + " " +
                        fFormataImp(pdPCob, 4, 2) + " " + fFormataImp(pdPImp - pdPCob, 4, 2) + " " +
                        fFormataImp(pdPBas, 4, 2) + " " + fFormataImp(pdPIva, 4, 2) + " ";
                gestorIMP.GrabaTmp("R", piInd, "", ccad, String.format(Locale.getDefault(), "%3d", piPNum) + " PED ",
                        fFormataImp(pdPImp, 4, 2), fFormataImp(pdPCob, 4, 2), fFormataImp(pdPImp - pdPCob, 4, 2),
                        fFormataImp(pdPBas, 4, 2), fFormataImp(pdPIva, 4, 2), "", "", "", 0.0F);
            } else {
                ccad = String.format(Locale.getDefault(), "%3d", piPNum) + " PED " + fFormataImp(pdPImp, 4, 2) + " " +
                        fFormataImp(pdPCob, 4, 2) + " " + fFormataImp(pdPImp - pdPCob, 4, 2) + " " + fFormataImp(pdPBas, 4, 2) +
                        " " + fFormataImp(pdPIva, 4, 2) + " " + fFormataImp(pdPReq, 3, 2);
                gestorIMP.GrabaTmp("R", piInd, "", ccad, String.format(Locale.getDefault(), "%3d", piPNum) + " PED ",
                        fFormataImp(pdPImp, 4, 2), fFormataImp(pdPCob, 4, 2), fFormataImp(pdPImp - pdPCob, 4, 2),
                        fFormataImp(pdPBas, 4, 2), fFormataImp(pdPIva, 4, 2), fFormataImp(pdPReq, 3, 2), "", "", 0.0F);
            }
        }                   // plPed
        // N.E rows carry no collection or tax: cobrado, IVA/IGIC and REQ print as zero, and RESTO
        // equals the whole importe.
        if (plNE) {        // plNE
            piInd++;
            if (pcShLicencia.trim().equals("GDT")) {
                ccad =  String.format(Locale.getDefault(), "%3d", piNNum) + " N.E " + fFormataImp(pdNImp, 4, 2) + " " +
                        fFormataImp(0.0F, 4, 2) + " " + fFormataImp(pdNImp, 4, 2) +
                        " " + fFormataImp(pdNBas, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " ";
                gestorIMP.GrabaTmp("R", piInd, "", ccad, String.format(Locale.getDefault(), "%3d", piNNum) + " N.E ",
                        fFormataImp(pdNImp, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(pdNImp, 4, 2),
                        fFormataImp(pdNBas, 4, 2), fFormataImp(0.0F, 4, 2), "", "", "", 0.0F);
            } else {
                ccad =  String.format(Locale.getDefault(), "%3d", piNNum) + " N.E " + fFormataImp(pdNImp, 4, 2) + " " +
                        fFormataImp(0.0F, 4, 2) + " " + fFormataImp(pdNImp, 4, 2) +
                        " " + fFormataImp(pdNBas, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 3, 2);
                gestorIMP.GrabaTmp("R", piInd, "", ccad, String.format(Locale.getDefault(), "%3d", piNNum) + " N.E ",
                        fFormataImp(pdNImp, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(pdNImp, 4, 2),
                        fFormataImp(pdNBas, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 3, 2), "", "", 0.0F);
            }
        }                   // plNE
        // COB and GAS rows only fill the cobrado column; every other amount prints as zero.
        if (plCob) {        // plCob
            piInd++;
            if (pcShLicencia.trim().equals("GDT")) {
                ccad = String.format(Locale.getDefault(), "%3d", piCNum) + " COB " + fFormataImp(0.0F, 4, 2) + " " +
                        fFormataImp(pdCCob, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " " +
                        fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " ";
                gestorIMP.GrabaTmp("R", piInd, "", ccad, String.format(Locale.getDefault(), "%3d", piCNum) + " COB ",
                        fFormataImp(0.0F, 4, 2), fFormataImp(pdCCob, 4, 2), fFormataImp(0.0F, 4, 2),
                        fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), "", "", "", 0.0F);

            } else {
                ccad = String.format(Locale.getDefault(), "%3d", piCNum) + " COB " + fFormataImp(0.0F, 4, 2) + " " +
                        fFormataImp(pdCCob, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " " +
                        fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 3, 2);
                gestorIMP.GrabaTmp("R", piInd, "", ccad, String.format(Locale.getDefault(), "%3d", piCNum) + " COB ",
                        fFormataImp(0.0F, 4, 2), fFormataImp(pdCCob, 4, 2), fFormataImp(0.0F, 4, 2),
                        fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 3, 2), "", "", 0.0F);
            }
        }                   // plCob
        if (plGas) {        // plGas
            piInd++;
            if (pcShLicencia.trim().equals("GDT")) {
                ccad = String.format(Locale.getDefault(), "%3d", piGNum) + " GAS " + fFormataImp(0.0F, 4, 2) + " " +
                        fFormataImp(pdGCob, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " " +
                        fFormataImp(0.0F, 4, 2) + " ";
                gestorIMP.GrabaTmp("R", piInd, "", ccad, String.format(Locale.getDefault(), "%3d", piGNum) + " GAS ",
                        fFormataImp(0.0F, 4, 2), fFormataImp(pdGCob, 4, 2), fFormataImp(0.0F, 4, 2),
                        fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), "", "", "", 0.0F);

            } else {
                ccad = String.format(Locale.getDefault(), "%3d", piGNum) + " GAS " + fFormataImp(0.0F, 4, 2) + " " +
                        fFormataImp(pdGCob, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " " +
                        fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 3, 2);
                gestorIMP.GrabaTmp("R", piInd, "", ccad, String.format(Locale.getDefault(), "%3d", piGNum) + " GAS ",
                        fFormataImp(0.0F, 4, 2), fFormataImp(pdGCob, 4, 2), fFormataImp(0.0F, 4, 2),
                        fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 3, 2), "", "", 0.0F);
            }
        }                   // plGas

        // The totals below are printed regardless of the row flags. They add up the amounts even
        // for document types whose row was skipped.
        piInd++;
        String cLin = MdShared.Repite("=", 60);
        gestorIMP.GrabaTmp("R", piInd, "", cLin, "", "", "", "", "", "", "", "", "", 0.0F);


        piInd++;
        // Ventas and Bases include N.E; the tax totals below leave it out, as the N.E row carries
        // no tax.
        ccad = "TOTAL Ventas   " + fFormataImp(pdFImp + pdAImp + pdPImp + pdNImp, 4, 2);
        gestorIMP.GrabaTmp("R", piInd, "", ccad, "TOTAL Ventas", fFormataImp(pdFImp + pdAImp + pdPImp + pdNImp, 4, 2), "", "", "", "", "", "", "", 0.0F);


        piInd++;
        ccad = "TOTAL Bases    " + fFormataImp(pdFBas + pdABas + pdPBas + pdNBas, 4, 2);
        gestorIMP.GrabaTmp("R", piInd, "", ccad, "TOTAL Bases", fFormataImp(pdFBas + pdABas + pdPBas + pdNBas, 4, 2), "", "", "", "", "", "", "", 0.0F);

        piInd++;
        if (pcShLicencia.trim().equals("GDT")) {
            ccad = "TOTAL IGIC     " + fFormataImp(pdFIva + pdAIva + pdPIva, 4, 2);
            gestorIMP.GrabaTmp("R", piInd, "", ccad, "TOTAL IGIC", fFormataImp(pdFIva + pdAIva + pdPIva, 4, 2), "", "", "", "", "", "", "", 0.0F);
        } else {
            ccad = "TOTAL Iva      " + fFormataImp(pdFIva + pdAIva + pdPIva, 4, 2);
            gestorIMP.GrabaTmp("R", piInd, "", ccad, "TOTAL Iva", fFormataImp(pdFIva + pdAIva + pdPIva, 4, 2), "", "", "", "", "", "", "", 0.0F);

            // The recargo total exists only outside GDT, so only this branch uses an extra index.
            piInd++;
            ccad = "TOTAL Recargo  " + fFormataImp(pdFReq + pdAReq + pdPReq, 4, 2);
            gestorIMP.GrabaTmp("R", piInd, "", ccad, "TOTAL Recargo", fFormataImp(pdFReq + pdAReq + pdPReq, 4, 2), "", "", "", "", "", "", "", 0.0F);
        }

        // The returns line appears only when at least one of facturas, albaranes or pedidos had
        // returns.
        if (plFDev || plADev || plPDev) {
            piInd++;
            ccad = "Devoluciones   " + fFormataImp((pdFDev + pdADev + pdPDev), 4, 2);
            gestorIMP.GrabaTmp("R", piInd, "", ccad, "Devoluciones", fFormataImp((pdFDev + pdADev + pdPDev), 4, 2), "", "", "", "", "", "", "", 0.0F);
        }

        piInd++;
        cLin = MdShared.Repite("=", 60);
        gestorIMP.GrabaTmp("R", piInd, "", cLin, "", "", "", "", "", "", "", "", "", 0.0F);


        piInd++;
        // Pedido collections (pdPCob) appear in the PED row but are not part of this sum. COB and
        // GAS collections are included.
        ccad = "TOTAL COBRADO  " + fFormataImp((pdFCob + pdACob + pdCCob + pdGCob), 4, 2);
        gestorIMP.GrabaTmp("R", piInd, "", ccad, "TOTAL COBRADO", fFormataImp((pdFCob + pdACob + pdCCob + pdGCob), 4, 2), "", "", "", "", "", "", "", 0.0F);

        piInd++;
        // Cash sums the efectivo amounts of the same four types as TOTAL COBRADO: facturas,
        // albaranes, cobros and gastos.
        ccad = "TOTAL EFECTIVO " + fFormataImp((pdFEfec + pdAEfec + pdCEfec + pdGEfec), 4, 2);
        gestorIMP.GrabaTmp("R", piInd, "", ccad, "TOTAL EFECTIVO", fFormataImp((pdFEfec + pdAEfec + pdCEfec + pdGEfec), 4, 2), "", "", "", "", "", "", "", 0.0F);
    }

}
