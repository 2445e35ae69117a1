package quaritix.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.Agente;
import quaritix.beans.MdShared;

public class FrmLiqui1 extends Fragment {

    private CheckBox chkNE;
    private CheckBox chkNombre;
    private CheckBox chkDesgloBas;

    private int piInd;

    private int piNNum;
    private int piFNum;
    private int piPNum;
    private int piANum;

    private boolean plNE;
    private boolean plFac;
    private boolean plPed;
    private boolean plAlb;

    private boolean plFDev;
    private boolean plADev;
    private boolean plPDev;

    private float pdNImp;
    private float pdNBas;


    private SQLiteDatabase db;
    private Agente oAgente;
    private GestorTmpImp gestorIMP;
    private boolean plSoloLee;

    private float pdFImp;
    private float pdFCob;
    private float pdFEfec;

    private float pdFBas;
    private float pdFIva;
    private float pdFReq;

    private float pdFBas0;
    private float pdFBasI1;
    private float pdFBasI2;
    private float pdFBasI3;
    private float pdFIva1;
    private float pdFIva2;
    private float pdFIva3;
    private float pdFBasR1;
    private float pdFBasR2;
    private float pdFBasR3;
    private float pdFReq1;
    private float pdFReq2;
    private float pdFReq3;
    private float pdFDev;

    private float pdAImp;
    private float pdACob;
    private float pdAEfec;

    private float pdABas;
    private float pdAIva;
    private float pdAReq;

    private float pdABas0;
    private float pdABas1;
    private float pdABas2;
    private float pdABas3;
    private float pdAIva1;
    private float pdAIva2;
    private float pdAIva3;
    private float pdAReq1;
    private float pdAReq2;
    private float pdAReq3;
    private float pdADev;

    private float pdPImp;
    private float pdPCob;

    private float pdPBas;
    private float pdPIva;
    private float pdPReq;

    private float pdPBas0;
    private float pdPBas1;
    private float pdPBas2;
    private float pdPBas3;
    private float pdPIva1;
    private float pdPIva2;
    private float pdPIva3;
    private float pdPReq1;
    private float pdPReq2;
    private float pdPReq3;
    private float pdPDev;

    private float pdSUMPAG = 0, pdSUMEFE = 0, pdSUMDOC = 0;

    private float pdPorI1;
    private float pdPorI2;
    private float pdPorI3;
    private float pdPorR1;
    private float pdPorR2;
    private float pdPorR3;

    /**
     * Reads every document in PedidosCab, adds its totals into the per-kind fields (invoice,
     * albaran, order, delivery note) and writes 40-character print lines through gestorIMP. With
     * plSoloLee set, totals are computed but nothing is written.
     */
    private void CargaDOCEpson() {
        Cursor loCursor;
        String lcNombre;
        String lcPedido;
        String lcPagado;
        String lcImporte;
        Float ldImporte;
        String lcEfectivo;
        Float ldEfectivo;
        String lcCompleto;
        String lcFPago;
        Float ldFBase, ldFCuota = 0f, ldFReq = 0f;
        Float ldTotal = 0.00f;
        int llImprime;
        String lcCr;
        String lct;
        Float ldTotPag, ldTotEfe, ldTotDoc;

        try {
            piFNum = 0;
            pdFImp = 0;
            pdFCob = 0;
            pdFEfec = 0;

            pdFBas = 0;
            pdFIva = 0;
            pdFReq = 0;

            pdFBas0 = 0;
            pdFBasI1 = 0;
            pdFBasI2 = 0;
            pdFBasI3 = 0;
            pdFIva1 = 0;
            pdFIva2 = 0;
            pdFIva3 = 0;
            pdFBasR1 = 0;
            pdFBasR2 = 0;
            pdFBasR3 = 0;
            pdFReq1 = 0;
            pdFReq2 = 0;
            pdFReq3 = 0;
            pdFDev = 0;


            piANum = 0;
            pdAImp = 0;
            pdACob = 0;
            pdAEfec = 0;

            pdABas = 0;
            pdAIva = 0;
            pdAReq = 0;

            pdABas0 = 0;
            pdABas1 = 0;
            pdABas2 = 0;
            pdABas3 = 0;
            pdAIva1 = 0;
            pdAIva2 = 0;
            pdAIva3 = 0;
            pdAReq1 = 0;
            pdAReq2 = 0;
            pdAReq3 = 0;
            pdADev = 0;

            piPNum = 0;
            pdPImp = 0;
            pdPCob = 0;

            pdPBas = 0;
            pdPIva = 0;
            pdPReq = 0;

            pdPBas0 = 0;
            pdPBas1 = 0;
            pdPBas2 = 0;
            pdPBas3 = 0;
            pdPIva1 = 0;
            pdPIva2 = 0;
            pdPIva3 = 0;
            pdPReq1 = 0;
            pdPReq2 = 0;
            pdPReq3 = 0;
            pdPDev = 0;

            pdNImp = 0;
            pdNBas = 0;
            pdSUMPAG = 0;
            pdSUMEFE = 0;
            pdSUMDOC = 0;

            // Documents are listed in the order they were recorded, by movement date and then
            // time.
            String lcSelect = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero,"
                    + " fcDos, fcDocDoc, fcTipoDoc, fcCliente, fiDE, fcFecha, fcNomFis, fcNomCom, fdFinImp, fdFinCiva,"
                    + " fdFinCreq, fdFianza, fdPagado, fdEfec"
                    + " FROM PedidosCab"
                    + " ORDER BY fcFechaMov, fcHoraMov";

            loCursor = db.rawQuery(lcSelect, null);

            int liContador = 0;
            if (loCursor.moveToFirst()) {
                ldTotDoc = 0.00f;
                ldTotEfe = 0.00f;
                ldTotPag = 0.00f;
                liContador = 0;
                do {
                    // The cut at 17 or 18 up to 40 further down relies on this 40-character width.
                    lcPedido = MdShared.LPAD(loCursor.getString(0),40);
                    lct = loCursor.getString(8);
                    lct = lct.trim();
                    lcCr = loCursor.getString(6);
                    lcCr = lcCr.trim();
                    // fcDos "1" puts a "*" in front of the document, and that mark changes where
                    // the document text is cut.
                    if (lcCr.equals("1")) {
                        lcCr = "*";
                    } else {
                        lcCr = " ";
                    }
                    llImprime = 1;
                    lcFPago = loCursor.getString(7);
                    lcFPago = lcFPago.trim();

                    // Delivery notes are only listed when their checkbox is on
                    if (lcFPago.trim().equals("Nota Entrega")) {
                        if (chkNE.isChecked() == false) {
                            llImprime = 0;
                        }
                    }
                    if (llImprime == 1) {
                        // getNomCli "1" selects fcNomCom, otherwise fcNomFis is used. An empty
                        // commercial name falls back to fcNomFis.
                        if (oAgente.getNomCli().trim().equals("1")) {
                            lcNombre = loCursor.getString(13);
                        } else {
                            lcNombre = loCursor.getString(12);
                        }
                        if (lcNombre.trim().equals("")) {
                            lcNombre = loCursor.getString(12);
                        }
                        lcNombre = MdShared.RPAD(lcNombre, 50);
                        lcNombre = Filtro(lcNombre);
                        lcImporte = MdShared.Repite(" ", 11);
                        ldImporte = 0f;
                        lcEfectivo = MdShared.Repite(" ", 11);
                        ldEfectivo = 0f;
                        ldTotal = 0f;
                        lcPagado = MdShared.Repite(" ", 11);
                        // Voided documents print the word instead of an amount. Their amounts stay
                        // 0, so they add nothing to the totals, but they are still counted in
                        // liContador and pdSUMDOC.
                        if (lcFPago.trim().equals("Anulado")) {
                            lcImporte = "Anulado";
                        } else {
                            ldImporte = loCursor.getFloat(18);
                            // Type "D" documents are stored positive and shown negative.
                            if (lct.trim().equals("D")) {
                                ldImporte = 0 - ldImporte;
                            }
                            // A zero amount prints as blanks rather than 0.00.
                            if (ldImporte != 0) {
                                lcImporte = fFormataImp(ldImporte, 7, 2);
                            }

                            lcPagado = MdShared.Repite(" ", 11);
                            ldEfectivo = loCursor.getFloat(19);
                            if (lct.trim().equals("D")) {
                                ldEfectivo = 0 - ldEfectivo;
                            }
                            if (ldEfectivo != 0) {
                                lcPagado = fFormataImp(ldEfectivo, 7, 2);
                            }

                            String lcSql = "SELECT fdIvBas, fdIvCiva, fdIvCreq, fiIvTip, fdIvIva, fdIvReq"
                                    + " FROM PedidosIVA"
                                    + " WHERE "
                                    + " PedidosIVA.fcIvPed = ?"
                                    + " AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(), "%04d", loCursor.getInt(1))
                                    + " AND PedidosIVA.fcIvSer = ?"
                                    + " AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(), "%d", loCursor.getInt(3))
                                    + " AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(), "%02d", loCursor.getInt(4))
                                    + " AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(), "%f", loCursor.getFloat(5)).replace(",", ".");

                            // fcPedido and fcSerie are bound as parameters, while the numeric keys
                            // are formatted into the SQL text.
                            Cursor loCurIVA = db.rawQuery(lcSql, new String[]{
                                    String.valueOf(loCursor.getString(0)),
                                    String.valueOf(loCursor.getString(2))});
                            float ldFTotBas = 0f;
                            float ldFBas0 = 0f;
                            float ldFBas1 = 0f;
                            float ldFBas2 = 0f;
                            float ldFBas3 = 0f;
                            float ldFBasRE1 = 0f;
                            float ldFBasRE2 = 0f;
                            float ldFBasRE3 = 0f;
                            float ldFCuo1 = 0f;
                            float ldFCuo2 = 0f;
                            float ldFCuo3 = 0f;
                            float ldFReq1 = 0f;
                            float ldFReq2 = 0f;
                            float ldFReq3 = 0f;
                            if (loCurIVA.moveToFirst()) {
                                do {
                                    ldFBase = loCurIVA.getFloat(0);
                                    ldFCuota = loCurIVA.getFloat(1);
                                    ldFReq = loCurIVA.getFloat(2);

                                    // This total is taken before the "D" sign flip below, so it
                                    // stays positive here. The sign is applied once to the whole
                                    // document total after the loop, and flipping it here as well
                                    // would cancel out.
                                    ldFTotBas = MdShared.Redondea(ldFTotBas + ldFBase + ldFCuota + ldFReq, 2);

                                    if (lct.trim().equals("D")) {
                                        ldFBase = 0 - ldFBase;
                                        ldFCuota = 0 - ldFCuota;
                                        ldFReq = 0 - ldFReq;
                                    }
                                    // fiIvTip 0 is the exempt base and 1 to 3 are rate slots. A
                                    // row with any other type still counts in ldFTotBas but not in
                                    // the breakdown.
                                    if (loCurIVA.getInt(3) == 0) {
                                        ldFBas0 = ldFBas0 + ldFBase;
                                    }
                                    if (loCurIVA.getInt(3) == 1) {
                                        ldFBas1 = ldFBas1 + ldFBase;
                                        // The rate fields are overwritten by each row of the same
                                        // slot and are never reset in this method. The breakdown
                                        // therefore prints the last rate seen for each slot.
                                        pdPorI1 = loCurIVA.getFloat(4);
                                        ldFCuo1 += ldFCuota;
                                        pdPorR1 = loCurIVA.getFloat(5);
                                        // The recargo base only grows when the row carries a
                                        // recargo amount, so bases without recargo stay out of it.
                                        if (ldFReq != 0) {
                                            ldFBasRE1 = ldFBasRE1 + ldFBase;
                                        }
                                        ldFReq1 += ldFReq;
                                    }
                                    if (loCurIVA.getInt(3) == 2) {
                                        ldFBas2 = ldFBas2 + ldFBase;
                                        pdPorI2 = loCurIVA.getFloat(4);
                                        ldFCuo2 += ldFCuota;
                                        pdPorR2 = loCurIVA.getFloat(5);
                                        if (ldFReq != 0) {
                                            ldFBasRE2 = ldFBasRE2 + ldFBase;
                                        }
                                        ldFReq2 += ldFReq;
                                    }
                                    if (loCurIVA.getInt(3) == 3) {
                                        ldFBas3 = ldFBas3 + ldFBase;
                                        pdPorI3 = loCurIVA.getFloat(4);
                                        ldFCuo3 += ldFCuota;
                                        pdPorR3 = loCurIVA.getFloat(5);
                                        if (ldFReq != 0) {
                                            ldFBasRE3 = ldFBasRE3 + ldFBase;
                                        }
                                        ldFReq3 += ldFReq;
                                    }

                                } while (loCurIVA.moveToNext());
                            }
                            loCurIVA.close();

                            // The document total is the tax rows plus columns 14 to 17 (fdFinImp,
                            // fdFinCiva, fdFinCreq, fdFianza). For example, rows summing 121.00
                            // plus a fianza of 5.00 give 126.00.
                            ldTotal = ldFTotBas + loCursor.getFloat(14) + loCursor.getFloat(15) + loCursor.getFloat(16) + loCursor.getFloat(17);
                            if (lct.trim().equals("D")) {
                                ldTotal = 0 - ldTotal;
                            }

                            // The kind is chosen by the fcDocDoc text. Each running total is
                            // rounded to 2 decimals before the new amount is added.
                            if (lcFPago.trim().equals("Factura")) {
                                plFac = true;
                                piFNum += 1;
                                pdFImp = MdShared.Redondea(pdFImp, 2) + ldTotal;
                                pdFCob = MdShared.Redondea(pdFCob, 2) + ldImporte;
                                pdFEfec = MdShared.Redondea(pdFEfec, 2) + ldEfectivo;
                                pdFBas = pdFBas + ldFBas0 + ldFBas1 + ldFBas2 + ldFBas3;

                                pdFIva = pdFIva + ldFCuo1 + ldFCuo2 + ldFCuo3;
                                pdFReq = pdFReq + ldFReq1 + ldFReq2 + ldFReq3;


                                pdFBas0 = pdFBas0 + ldFBas0;
                                pdFBasI1 = pdFBasI1 + ldFBas1;
                                pdFBasI2 = pdFBasI2 + ldFBas2;
                                pdFBasI3 = pdFBasI3 + ldFBas3;
                                pdFIva1 = pdFIva1 + ldFCuo1;
                                pdFIva2 = pdFIva2 + ldFCuo2;
                                pdFIva3 = pdFIva3 + ldFCuo3;
                                pdFBasR1 = pdFBasR1 + ldFBasRE1;
                                pdFBasR2 = pdFBasR2 + ldFBasRE2;
                                pdFBasR3 = pdFBasR3 + ldFBasRE3;
                                pdFReq1 = pdFReq1 + ldFReq1;
                                pdFReq2 = pdFReq2 + ldFReq2;
                                pdFReq3 = pdFReq3 + ldFReq3;
                                // ldTotal is already negative for "D", so pdFDev accumulates a
                                // negative sum.
                                if (lct.trim().equals("D")) {
                                    plFDev = true;
                                    pdFDev = pdFDev + ldTotal;
                                }
                            }
                            if (lcFPago.trim().equals("Albaran")) {
                                plAlb = true;
                                piANum += 1;
                                pdAImp = MdShared.Redondea(pdAImp, 2) + ldTotal;
                                pdACob = MdShared.Redondea(pdACob, 2) + ldImporte;
                                pdAEfec = MdShared.Redondea(pdAEfec, 2) + ldEfectivo;
                                pdABas = pdABas + ldFBas0 + ldFBas1 + ldFBas2 + ldFBas3;
                                pdAIva = pdAIva + ldFCuo1 + ldFCuo2 + ldFCuo3;
                                pdAReq = pdAReq + ldFReq1 + ldFReq2 + ldFReq3;

                                pdABas0 = pdABas0 + ldFBas0;
                                pdABas1 = pdABas1 + ldFBas1;
                                pdABas2 = pdABas2 + ldFBas2;
                                pdABas3 = pdABas3 + ldFBas3;
                                pdAIva1 = pdAIva1 + ldFCuo1;
                                pdAIva2 = pdAIva2 + ldFCuo2;
                                pdAIva3 = pdAIva3 + ldFCuo3;
                                pdAReq1 = pdAReq1 + ldFReq1;
                                pdAReq2 = pdAReq2 + ldFReq2;
                                pdAReq3 = pdAReq3 + ldFReq3;
                                if (lct.trim().equals("D")) {
                                    plADev = true;
                                    pdADev = pdADev + ldTotal;
                                }
                            }
                            if (lcFPago.trim().equals("Pedido")) {
                                plPed = true;
                                piPNum += 1;
                                pdPImp = MdShared.Redondea(pdPImp, 2) + ldTotal;
                                pdPCob = MdShared.Redondea(pdPCob, 2) + ldImporte;
                                pdPBas = pdPBas + ldFBas0 + ldFBas1 + ldFBas2 + ldFBas3;
                                pdPIva = pdPIva + ldFCuo1 + ldFCuo2 + ldFCuo3;
                                pdPReq = pdPReq + ldFReq1 + ldFReq2 + ldFReq3;

                                pdPBas0 = pdPBas0 + ldFBas0;
                                pdPBas1 = pdPBas1 + ldFBas1;
                                pdPBas2 = pdPBas2 + ldFBas2;
                                pdPBas3 = pdPBas3 + ldFBas3;
                                pdPIva1 = pdPIva1 + ldFCuo1;
                                pdPIva2 = pdPIva2 + ldFCuo2;
                                pdPIva3 = pdPIva3 + ldFCuo3;
                                pdPReq1 = pdPReq1 + ldFReq1;
                                pdPReq2 = pdPReq2 + ldFReq2;
                                pdPReq3 = pdPReq3 + ldFReq3;
                                if (lct.trim().equals("D")) {
                                    plPDev = true;
                                    pdPDev = pdPDev + ldTotal;
                                }
                            }
                            // Delivery notes only track count, total and base, with no tax
                            // breakdown.
                            if (lcFPago.trim().equals("Nota Entrega")) {
                                plNE = true;
                                piNNum += 1;
                                pdNImp = MdShared.Redondea(pdNImp, 2) + ldTotal;
                                pdNBas = pdNBas + ldFBas0 + ldFBas1 + ldFBas2 + ldFBas3;
                            }

                            // Despite the names, lcEfectivo carries the document total, lcImporte
                            // the paid amount (fdPagado) and lcPagado the cash amount (fdEfec).
                            // This matches the header order TOTAL PAGADO EFECTIVO.
                            lcEfectivo = MdShared.Repite(" ", 11);
                            if (ldTotal != 0) {
                                lcEfectivo = fFormataImp(ldTotal, 7, 2);
                            }

                        }

                        // The header line is written once, just before the first listed document.
                        if (plSoloLee == false) {
                            if (liContador==0) {
                                piInd += 1;
                                gestorIMP.GrabaTmp("L", piInd, "s", "   DOCUMENTO    TOTAL   PAGADO  EFECTIVO",
                                        "DOCUMENTO", "TOTAL", "PAGADO", "EFECTIVO", "", "", "", "",
                                        "", 0);
                            }

                            if (chkNombre.isChecked() == true) {
                                lcNombre = Filtro(lcNombre);
                                // The name line is one space, 38 characters, then one space,
                                // giving 40.
                                if (lcNombre.length() > 38) {
                                    lcNombre = " " + lcNombre.substring(0, 38) + " ";
                                } else {
                                    lcNombre = " " + MdShared.RPAD(lcNombre, 38) + " ";
                                }
                                piInd += 1;
                                if (lcNombre.length()>40) {
                                    lcNombre = lcNombre.substring(0,40);
                                }
                                gestorIMP.GrabaTmp("L", piInd, "", lcNombre, lcNombre, "", "",
                                        "", "", "", "", "", "", 0);
                            }

                            piInd += 1;
                            // After the 40-wide LPAD, this keeps characters 17 to 39 (23 of them),
                            // or 18 to 39 (22) when the "*" mark is present. That way mark plus
                            // document take the same width either way.
                            if (lcPedido.length() > 23) {
                                if (lcCr.equals("*")) {
                                    lcPedido = lcPedido.substring(18, 40);
                                } else {
                                    lcPedido = lcPedido.substring(17, 40);
                                }
                            }
                            if (lcPedido.length() > 16) {
                                lcPedido = lcPedido.trim();
                                lcPedido = lcPedido.substring(0, 16);
                            }

                            // Each column is padded, cut to its width, then left-padded so amounts
                            // end flush right.
                            lcEfectivo = MdShared.RPAD(lcEfectivo, 8);
                            lcImporte = MdShared.RPAD(lcImporte, 7);
                            lcPagado = MdShared.RPAD(lcPagado, 9);
                            if (lcEfectivo.length()>8)  {
                                lcEfectivo = lcEfectivo.substring(0,8);
                            }
                            if (lcImporte.length()>7)  {
                                lcImporte = lcImporte.substring(0,7);
                            }
                            if (lcPagado.length()>9)  {
                                lcPagado = lcPagado.substring(0,8);
                            }
                            lcEfectivo= MdShared.LPAD(lcEfectivo, 8);
                            lcImporte = MdShared.LPAD(lcImporte, 7);
                            lcPagado = MdShared.LPAD(lcPagado, 8);
                            // The widths add up to the 40-character line: mark 1 + document 16 +
                            // total 8 + paid 7 + cash 8 = 40.
                            lcCompleto = lcCr + lcPedido
                                    + lcEfectivo
                                    + lcImporte
                                    + lcPagado;
                            if (lcCompleto.length()>40) {
                                lcCompleto = lcCompleto.substring(0,40);
                            }
                            // The line is padded to exactly 40 characters.
                            lcCompleto = lcCompleto + MdShared.Repite(" ", 40 - lcCompleto.length());

                            gestorIMP.GrabaTmp("L", piInd, "", lcCompleto,
                                    lcCr + lcPedido,
                                    lcEfectivo,
                                    lcImporte,
                                    lcPagado,
                                    "", "", "", "", "", 0);

                        }

                        // Only listed documents reach here, so delivery notes hidden by chkNE add
                        // nothing to the footer or the sums. These totals still run when plSoloLee
                        // is set.
                        liContador++;
                        ldTotDoc = MdShared.Redondea(ldTotDoc + ldTotal, 2);
                        ldTotPag = MdShared.Redondea(ldTotPag + ldImporte, 2);
                        ldTotEfe = MdShared.Redondea(ldTotEfe + ldEfectivo, 2);
                        pdSUMPAG = MdShared.Redondea(pdSUMPAG, 2) + ldImporte;
                        pdSUMEFE = MdShared.Redondea(pdSUMEFE, 2) + ldEfectivo;
                        // pdSUMDOC counts documents, not money.
                        pdSUMDOC = pdSUMDOC + 1;
                    }

                } while (loCursor.moveToNext());
            } else{
                // With no documents at all, the footer below is skipped because liContador stays
                // 0.
                ldTotDoc = 0.00f;
                ldTotEfe = 0.00f;
                ldTotPag = 0.00f;
                liContador = 0;
            }

            loCursor.close();
            // Totals lines are written only when at least one document was listed.
            if (liContador!= 0)  {
                if (plSoloLee == false) {
                    piInd += 1;
                    lcCompleto = MdShared.Repite(" ", 20) + MdShared.Repite("-", 20);
                    gestorIMP.GrabaTmp("L", piInd, "", lcCompleto, "", "", "", "", "", "", "", "", "", 0);
                    lcImporte = MdShared.Repite(" ", 11);
                    lcPagado = MdShared.Repite(" ", 11);
                    lcEfectivo= MdShared.Repite(" ", 11);
                    if (ldTotDoc != 0) {
                        lcImporte = fFormataImp(ldTotDoc, 7, 2);
                    }
                    if (ldTotPag != 0) {
                        lcPagado = fFormataImp(ldTotPag, 7, 2);
                    }
                    if (ldTotEfe!= 0) {
                        lcEfectivo= fFormataImp(ldTotEfe, 7, 2);
                    }


                    // "%2d" keeps the count two characters wide, so 5 gives "Doc.  5".
                    String lcCadena = "Doc. " + String.format(Locale.getDefault(), "%2d", liContador);
                    lcImporte = MdShared.RPAD(lcImporte, 8);
                    lcPagado = MdShared.RPAD(lcPagado, 8);
                    lcEfectivo= MdShared.RPAD(lcEfectivo, 8);
                    if (lcImporte.length()>8)  {
                        lcImporte = lcImporte.substring(0,8);
                    }
                    if (lcPagado.length()>8)  {
                        lcPagado = lcPagado.substring(0,8);
                    }
                    if (lcEfectivo.length()>8)  {
                        lcEfectivo= lcEfectivo.substring(0,8);
                    }
                    lcImporte = MdShared.RPAD(lcImporte, 7);
                    lcPagado = MdShared.RPAD(lcPagado, 7);
                    lcEfectivo = MdShared.RPAD(lcEfectivo, 8);
                    // The trimmed amounts are joined with single spaces, then padded or cut to 40
                    // characters.
                    lcCompleto = MdShared.LPAD(lcCadena, 14).trim() + " TOT. " + lcImporte.trim() + " " + lcPagado.trim() + " " + lcEfectivo.trim();
                    piInd += 1;
                    lcCompleto = MdShared.RPAD(lcCompleto, 40);
                    if (lcCompleto.length()>40)  {
                        lcCompleto = lcCompleto.substring(0,40);
                    }
                    gestorIMP.GrabaTmp("L", piInd, "", lcCompleto, "Documentos " + String.format(Locale.getDefault(), "%2d", liContador), lcImporte, lcPagado, lcEfectivo, "", "", "", "", "", 0);
                }
            }

            // The breakdown covers invoices only and appears once plFac has been set by at least
            // one invoice.
            if (chkDesgloBas.isChecked() == true) {
                if (plFac == true) {
                    if (plSoloLee == false) {
                        lcCompleto = MdShared.Repite("=", 7) + "(DESGLOSE BASES FACTURAS)" + MdShared.Repite("=", 8);
                        if (lcCompleto.length()>40) {
                            lcCompleto = lcCompleto.substring(0,40);
                        }
                        piInd =  piInd + 1;
                        gestorIMP.GrabaTmp("L", piInd, "", lcCompleto, "T", "DESGLOSE BASES FACTURAS", "", "", "", "", "","", "", 0);

                        // Row markers sent to GrabaTmp are "T" for the title, "R" for the column
                        // headings and "D" for detail rows.
                        lcCompleto = "TIP BASE  %IVA IMP.IVA BASE %REQ IMP.REQ";
                        piInd = piInd + 1;
                        gestorIMP.GrabaTmp("L", piInd, "s", lcCompleto,"R", "TIP", "BASE", "%IVA", "IMP.IVA", "BASE", "%REQ", "REQ", "", 0);

                        // Slots with a zero base are not printed.
                        if (pdFBas0 != 0) {
                            lcCompleto = "Exto." + fFormataImp(pdFBas0, 4, 2);
                            piInd = piInd + 1;
                            lcCompleto = MdShared.LPAD(lcCompleto, 39) + " ";
                            if (lcCompleto.length()>40) {
                                lcCompleto = lcCompleto.substring(0,40);
                            }
                            gestorIMP.GrabaTmp("L", piInd, "", lcCompleto,"" ,"", "", "", "", "", "", "","", 0);
                        }

                        if (pdFBasI1 != 0) {
                            // The pieces are cut to fixed widths to fill exactly 40 characters: 4
                            // + 5 + 1 + 5 + 7 + 1 + 5 + 5 + 1 + 6 = 40. Changing any width shifts
                            // every later column.
                            lcCompleto = "(1) "
                                    + MdShared.RPAD(fFormataImp(pdFBasI1, 4, 2), 6).substring(0, 5) + " "
                                    + MdShared.LPAD(fFormataImp(pdPorI1, 2, 2), 5).substring(0, 5)
                                    + MdShared.LPAD(fFormataImp(pdFIva1, 4, 2), 8).substring(0, 7) + " "
                                    + MdShared.LPAD(fFormataImp(pdFBasR1, 4, 2), 5).substring(0, 5)
                                    + MdShared.LPAD(fFormataImp(pdPorR1, 2, 2), 5).substring(0, 5) + " "
                                    + MdShared.LPAD(fFormataImp(pdFReq1, 4, 2), 7).substring(0, 6);
                            piInd = piInd + 1;
                            // Besides the composed line, each value is also passed separately at
                            // its own format width.
                            gestorIMP.GrabaTmp("L", piInd, "", lcCompleto,"D" ,"(1)", fFormataImp(pdFBasI1, 4, 2), fFormataImp(pdPorI1, 2, 2), fFormataImp(pdFIva1, 4, 2), fFormataImp(pdFBasR1, 4, 2), fFormataImp(pdPorR1, 2, 2),  fFormataImp(pdFReq1, 4, 2), "", 0);
                        }

                        if (pdFBasI2 != 0) {
                            lcCompleto = "(2) "
                                    + MdShared.LPAD(fFormataImp(pdFBasI2, 4, 2), 6).substring(0, 5) + " "
                                    + MdShared.LPAD(fFormataImp(pdPorI2, 2, 2), 5).substring(0, 5)
                                    + MdShared.LPAD(fFormataImp(pdFIva2, 4, 2), 8).substring(0, 7) + " "
                                    + MdShared.LPAD(fFormataImp(pdFBasR2, 4, 2), 5).substring(0, 5)
                                    + MdShared.LPAD(fFormataImp(pdPorR2, 2, 2), 5).substring(0, 5) + " "
                                    + MdShared.LPAD(fFormataImp(pdFReq2, 4, 2), 7).substring(0, 6);
                            piInd = piInd + 1;
                            gestorIMP.GrabaTmp("L", piInd, "", lcCompleto,"D" ,"(2)", fFormataImp(pdFBasI2, 4, 2), fFormataImp(pdPorI2, 2, 2), fFormataImp(pdFIva2, 4, 2), fFormataImp(pdFBasR2, 4, 2), fFormataImp(pdPorR2, 2, 2),  fFormataImp(pdFReq2, 4, 2), "", 0);
                        }

                        if (pdFBasI3 != 0) {
                            lcCompleto = "(3) "
                                    + MdShared.LPAD(fFormataImp(pdFBasI3, 4, 2), 6).substring(0, 5) + " "
                                    + MdShared.LPAD(fFormataImp(pdPorI3, 2, 2), 5).substring(0, 5)
                                    + MdShared.LPAD(fFormataImp(pdFIva3, 4, 2), 8).substring(0, 7) + " "
                                    + MdShared.LPAD(fFormataImp(pdFBasR3, 4, 2), 5).substring(0, 5)
                                    + MdShared.LPAD(fFormataImp(pdPorR3, 2, 2), 5).substring(0, 5) + " "
                                    + MdShared.LPAD(fFormataImp(pdFReq3, 4, 2), 7).substring(0, 6);
                            piInd = piInd + 1;
                            gestorIMP.GrabaTmp("L", piInd, "", lcCompleto,"D" ,"(3)", fFormataImp(pdFBasI3, 4, 2), fFormataImp(pdPorI3, 2, 2), fFormataImp(pdFIva3, 4, 2), fFormataImp(pdFBasR3, 4, 2), fFormataImp(pdPorR3, 2, 2),  fFormataImp(pdFReq3, 4, 2), "", 0);
                        }
                    }
                }
            }
        } catch (Exception loError) {
            // Any exception stops the listing where it is. Lines already written stay in the
            // temporary table, and the message goes to Aviso.
            Aviso(loError.getMessage());
        }

    }
}
