package quaritix.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.Agente;
import quaritix.beans.MdShared;

// Fragment that builds the settlement report. CargaDOC2 reads the order headers and their VAT
// lines, accumulates the totals and writes the report lines and the base breakdown to the
// temporary print table.
// Uses fFormataImp, Aviso and Filtro, declared elsewhere in this class.
public class FrmLiqui1 extends Fragment {
    private Agente oAgente;
    private SQLiteDatabase db;
    private CheckBox chkNombre;
    private CheckBox chkNE;
    private CheckBox chkDesgloBas;
    private GestorTmpImp gestorIMP;

    /**
     * Per-kind accumulators filled by CargaDOC2: the pdA fields are for Albaran, pdF for Factura,
     * pdP for Pedido and pdN for Nota Entrega. A suffix 0 is the exempt base and suffixes 1 to 3
     * are the VAT slots taken from fiIvTip.
     */
    private float pdABas;
    private float pdABas0;
    private float pdABas1;
    private float pdABas2;
    private float pdABas3;
    private float pdACob;
    private float pdADev;
    private float pdAEfec;
    private float pdAImp;
    private float pdAIva;
    private float pdAIva1;
    private float pdAIva2;
    private float pdAIva3;
    private float pdAReq;
    private float pdAReq1;
    private float pdAReq2;
    private float pdAReq3;
    private float pdFBas;
    private float pdFBas0;
    private float pdFBasI1;
    private float pdFBasI2;
    private float pdFBasI3;
    private float pdFBasR1;
    private float pdFBasR2;
    private float pdFBasR3;
    private float pdFCob;
    private float pdFDev;
    private float pdFEfec;
    private float pdFImp;
    private float pdFIva;
    private float pdFIva1;
    private float pdFIva2;
    private float pdFIva3;
    private float pdFReq;
    private float pdFReq1;
    private float pdFReq2;
    private float pdFReq3;
    private float pdNBas;
    private float pdNImp;
    private float pdPBas;
    private float pdPBas0;
    private float pdPBas1;
    private float pdPBas2;
    private float pdPBas3;
    private float pdPCob;
    private float pdPDev;
    private float pdPImp;
    private float pdPIva;
    private float pdPIva1;
    private float pdPIva2;
    private float pdPIva3;
    private float pdPReq;
    private float pdPReq1;
    private float pdPReq2;
    private float pdPReq3;
    /**
     * Rate of each VAT slot, taken from the last PedidosIVA line read for that slot across all
     * documents. The invoice breakdown prints these values.
     */
    private float pdPorI1;
    private float pdPorI2;
    private float pdPorI3;
    private float pdPorR1;
    private float pdPorR2;
    private float pdPorR3;
    private int piANum;
    private int piFNum;
    private int piInd;
    private int piNNum;
    private int piPNum;
    /**
     * Set to true when a document of that kind is read; CargaDOC2 never sets them back to false.
     */
    private boolean plADev;
    private boolean plAlb;
    private boolean plFDev;
    private boolean plFac;
    private boolean plNE;
    private boolean plPDev;
    private boolean plPed;
    private boolean plSoloLee;

    /**
     * Paid amount, cash amount and document count of the last run, kept after CargaDOC2 returns.
     */
    private float pdSUMPAG=0;
    private float pdSUMEFE=0;
    private float pdSUMDOC=0;


    /**
     * Rebuilds the settlement report from every PedidosCab row, oldest movement first. Each
     * document's total comes from its PedidosIVA lines plus its header charges. The totals are
     * split by document kind (Factura, Albaran, Pedido, Nota Entrega), and the lines go to the
     * temporary print table unless plSoloLee is set. Any exception stops the run at that point and
     * shows its message through Aviso; lines already written stay in the table.
     */
    private void CargaDOC2() {

        try {

            float dTI;
            float dTP;
            float dTE;
            int iDoc;

            // Every accumulator is cleared so a second call does not add to the first. piInd is
            // not cleared, so new print lines are numbered after the ones already in the table.
            piFNum=0;
            pdFImp=0;
            pdFCob=0;
            pdFEfec=0;

            pdFBas=0;
            pdFIva=0;
            pdFReq=0;

            pdFBas0=0;

            pdFBasI1=0;
            pdFBasI2=0;
            pdFBasI3=0;

            pdFIva1=0;
            pdFIva2=0;
            pdFIva3=0;

            pdFBasR1=0;
            pdFBasR2=0;
            pdFBasR3=0;

            pdFReq1=0;
            pdFReq2=0;
            pdFReq3=0;

            pdFDev=0;

            piANum=0;
            pdAImp=0;
            pdACob=0;
            pdAEfec=0;

            pdABas=0;
            pdAIva=0;
            pdAReq=0;

            pdABas0=0;
            pdABas1=0;
            pdABas2=0;
            pdABas3=0;

            pdAIva1=0;
            pdAIva2=0;
            pdAIva3=0;

            pdAReq1=0;
            pdAReq2=0;
            pdAReq3=0;

            pdADev=0;

            piPNum=0;

            pdPImp=0;
            pdPCob=0;

            pdPBas=0;
            pdPIva=0;
            pdPReq=0;

            pdPBas0=0;
            pdPBas1=0;
            pdPBas2=0;
            pdPBas3=0;

            pdPIva1=0;
            pdPIva2=0;
            pdPIva3=0;

            pdPReq1=0;
            pdPReq2=0;
            pdPReq3=0;

            pdPDev=0;

            pdNImp=0;
            pdNBas=0;

            dTI=0;
            dTP=0;
            dTE=0;
            iDoc=0;
            pdSUMPAG=0;
            pdSUMEFE=0;
            pdSUMDOC=0;


            Cursor c = db.rawQuery("SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, " +
                                   "fcTipoDoc, fcCliente, fiDE, fcFecha, fcNomFis, fcNomCom, fdFinImp, fdFinCiva, " +
                                   "fdFinCreq, fdFianza, fdPagado, fdEfec " +
                                   "FROM PedidosCab " +
                                   "ORDER BY fcFechaMov, fcHoraMov",
                                   null);

            if (c.moveToFirst()) {
                do {
                    boolean plDOKT;
                    String lcTip = c.getString(8);
                    String lcFDoc = "";
                    // fcDos "1" becomes a "*" in the first column. That marker also decides how
                    // many characters of the document code are kept.
                    String lcFOK = c.getString(6).trim();
                    // The cut at the code-column step takes characters 17 or 18 up to 40, so this
                    // value must be at least 40 characters long.
                    String codDoc = MdShared.LPAD(c.getString(0), 40);

                    lcFDoc = c.getString(7).trim();

                    if (lcFOK.trim().equals("1")) {
                        lcFOK = "*";
                    } else {
                        lcFOK = " ";
                    }

                    plDOKT = false;
                    // Delivery notes are skipped before anything is counted when chkNE is off. The
                    // continue goes straight to moveToNext, so iDoc and the sums ignore them.
                    if (lcFDoc.trim().equals("Nota Entrega")) plDOKT = true;
                    if (!chkNE.isChecked() && plDOKT)
                        continue;

                    // document total, paid amount and cash amount
                    float pdImp;
                    float pdCob;
                    float pdEfec;

                    String lcNombre = "";
                    // A value of "1" picks the trade name (fcNomCom), otherwise the fiscal name is
                    // used. A blank choice falls back to the fiscal name.
                    if (oAgente.getNomCli().trim().equals("1")) {
                        lcNombre = c.getString(13);
                    } else {
                        lcNombre = c.getString(12);
                    }
                    if (lcNombre.trim().equals("")) lcNombre = c.getString(12);
                    lcNombre = MdShared.RPAD(lcNombre, 50);
                    lcNombre = Filtro(lcNombre);

                    // total, paid and cash columns
                    String lcT = MdShared.Repite(" ", 11);
                    String lcC = MdShared.Repite(" ", 11);
                    String lcE = MdShared.Repite(" ", 11);

                    // A voided document shows "Anulado" in the paid column. Its VAT lines are
                    // never read and it adds to no per-kind total. It is still counted in iDoc and
                    // pdSUMDOC.
                    if (lcFDoc.trim().equals("Anulado")) {
                        lcC = "Anulado";
                        lcE = MdShared.Repite(" ", 11);
                        lcT = MdShared.Repite(" ", 11);
                        pdCob = 0;
                        pdEfec = 0;
                        pdImp = 0;
                    } else {
                        pdCob = c.getFloat(18);
                        // Type "D" is a return: its amounts are negated so they subtract from
                        // every total.
                        if (lcTip.trim().equals("D")) pdCob = 0 - pdCob;
                        if (pdCob != 0) lcC = fFormataImp(pdCob, 7, 2);

                        lcE = MdShared.Repite(" ", 11);
                        pdEfec = c.getFloat(19);
                        if (lcTip.trim().equals("D")) pdEfec = 0 - pdEfec;
                        if (pdEfec != 0) lcE = fFormataImp(pdEfec, 7, 2);

                        // Text keys are bound as parameters and the numeric keys are formatted
                        // into the SQL. fdNumero uses %f in the default locale, which can give a
                        // decimal comma. For example, 12 becomes "12,000000", and the replace
                        // turns it into "12.000000" so SQLite reads it as a number.
                        String lcQry = "SELECT fdIvBas, fdIvCiva, fdIvCreq, fiIvTip, fdIvIva, fdIvReq " +
                                "FROM PedidosIVA " +
                                "WHERE  PedidosIVA.fcIvPed = ? AND " +
                                "PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(), "%04d", c.getInt(1)) + " AND " +
                                "PedidosIVA.fcIvSer = ? AND " +
                                "PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(), "%d", c.getInt(3)) + " AND " +
                                "PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(), "%02d", c.getInt(4)) + " AND " +
                                "PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(), "%f", c.getFloat(5)).replace(",", ".");
                        Cursor cI = db.rawQuery(lcQry, new String[]{String.valueOf(c.getString(0)), String.valueOf(c.getString(2))});

                        float dT = 0;

                        float pdBas0=0;

                        float pdBasI1=0;
                        float pdBasI2=0;
                        float pdBasI3=0;

                        float pdIvaI1=0;
                        float pdIvaI2=0;
                        float pdIvaI3=0;

                        float pdReqI1=0;
                        float pdReqI2=0;
                        float pdReqI3=0;

                        float pdBasR1=0;
                        float pdBasR2=0;
                        float pdBasR3=0;

                        if (cI.moveToFirst()) {
                            do {
                                float dBas = cI.getFloat(0);
                                float dIva = cI.getFloat(1);
                                float dReq = cI.getFloat(2);
                                // dT adds the unsigned line amounts, rounded to 2 decimals at each
                                // step. The return sign is applied once to the whole document
                                // total further down.
                                dT = MdShared.Redondea(dT + dBas + dIva + dReq, 2);
                                if (lcTip.trim().equals("D")) {
                                    dBas = 0 - dBas;
                                    dIva = 0 - dIva;
                                    dReq = 0 - dReq;
                                }
                                // fiIvTip 0 is the exempt base and 1 to 3 are the rated slots.
                                // Lines with any other type count toward dT but go into no
                                // breakdown.
                                if (cI.getInt(3) == 0) pdBas0 = pdBas0 + dBas;
                                if (cI.getInt(3) == 1) {
                                    pdPorI1=cI.getFloat(4);
                                    pdPorR1=cI.getFloat(5);
                                    pdBasI1 = pdBasI1 + dBas;
                                    pdIvaI1 = pdIvaI1 + dIva;
                                    // The surcharge base only includes lines that actually carry a
                                    // surcharge amount.
                                    if (dReq != 0) pdBasR1 = pdBasR1 + dBas;
                                    pdReqI1 = pdReqI1 + dReq;
                                }
                                if (cI.getInt(3) == 2) {
                                    pdPorI2=cI.getFloat(4);
                                    pdPorR2=cI.getFloat(5);
                                    pdBasI2 = pdBasI2 + dBas;
                                    pdIvaI2 = pdIvaI2 + dIva;
                                    if (dReq != 0) pdBasR2 = pdBasR2 + dBas;
                                    pdReqI2 = pdReqI2 + dReq;
                                }
                                if (cI.getInt(3) == 3) {
                                    pdPorI3=cI.getFloat(4);
                                    pdPorR3=cI.getFloat(5);
                                    pdBasI3 = pdBasI3 + dBas;
                                    pdIvaI3 = pdIvaI3 + dIva;
                                    if (dReq != 0) pdBasR3 = pdBasR3 + dBas;
                                    pdReqI3 = pdReqI3 + dReq;
                                }
                            } while (cI.moveToNext());
                        }
                        cI.close();

                        // Document total = VAT line totals + fdFinImp + fdFinCiva + fdFinCreq +
                        // fdFianza, then negated for returns.
                        pdImp = dT + c.getFloat(14) + c.getFloat(15) + c.getFloat(16) + c.getFloat(17);
                        if (lcTip.trim().equals("D")) pdImp = 0 - pdImp;

                        // Kinds are matched by the exact trimmed fcDocDoc text. A document whose
                        // text matches none of them still counts in the grand totals below.
                        if (lcFDoc.trim().equals("Factura")) {
                            plFac = true;
                            piFNum++;
                            // The running total is rounded to 2 decimals before each new amount is
                            // added, so the result can carry float error from the last addition
                            // only.
                            pdFImp = MdShared.Redondea(pdFImp, 2) + pdImp;
                            pdFCob = MdShared.Redondea(pdFCob, 2) + pdCob;
                            pdFEfec = MdShared.Redondea(pdFEfec, 2) + pdEfec;

                            pdFBas += pdBas0 + pdBasI1 + pdBasI2 + pdBasI3;
                            pdFIva += pdIvaI1 + pdIvaI2 + pdIvaI3;
                            pdFReq += pdReqI1 + pdReqI2 + pdReqI3;

                            pdFBas0 = pdFBas0 + pdBas0;

                            pdFBasI1 = pdFBasI1 + pdBasI1;
                            pdFBasI2 = pdFBasI2 + pdBasI2;
                            pdFBasI3 = pdFBasI3 + pdBasI3;

                            pdFIva1 = pdFIva1 + pdIvaI1;
                            pdFIva2 = pdFIva2 + pdIvaI2;
                            pdFIva3 = pdFIva3 + pdIvaI3;

                            pdFBasR1 = pdFBasR1 + pdBasR1;
                            pdFBasR2 = pdFBasR2 + pdBasR2;
                            pdFBasR3 = pdFBasR3 + pdBasR3;

                            pdFReq1 = pdFReq1 + pdReqI1;
                            pdFReq2 = pdFReq2 + pdReqI2;
                            pdFReq3 = pdFReq3 + pdReqI3;

                            // pdImp is already negated here, so the return totals build up as
                            // negative amounts.
                            if (lcTip.trim().equals("D")) {
                                plFDev = true;
                                pdFDev = pdFDev + pdImp;
                            }
                        }
                        if (lcFDoc.trim().equals("Albaran")) {
                            plAlb = true;
                            piANum++;

                            pdAImp = MdShared.Redondea(pdAImp, 2) + pdImp;
                            pdACob = MdShared.Redondea(pdACob, 2) + pdCob;
                            pdAEfec = MdShared.Redondea(pdAEfec, 2) + pdEfec;

                            pdABas += pdBas0 + pdBasI1 + pdBasI2 + pdBasI3;
                            pdAIva += pdIvaI1 + pdIvaI2 + pdIvaI3;
                            pdAReq += pdReqI1 + pdReqI2 + pdReqI3;

                            pdABas0 = pdABas0 + pdBas0;

                            pdABas1 = pdABas1 + pdBasI1;
                            pdABas2 = pdABas2 + pdBasI2;
                            pdABas3 = pdABas3 + pdBasI3;

                            pdAIva1 = pdAIva1 + pdIvaI1;
                            pdAIva2 = pdAIva2 + pdIvaI2;
                            pdAIva3 = pdAIva3 + pdIvaI3;

                            pdAReq1 = pdAReq1 + pdReqI1;
                            pdAReq2 = pdAReq2 + pdReqI2;
                            pdAReq3 = pdAReq3 + pdReqI3;

                            if (lcTip.trim().equals("D")) {
                                plADev = true;
                                pdADev = pdADev + pdImp;
                            }
                        }
                        // Orders track total, paid amount and bases, but no cash total.
                        if (lcFDoc.trim().equals("Pedido")) {
                            plPed = true;
                            piPNum++;
                            pdPImp = MdShared.Redondea(pdPImp, 2) + pdImp;
                            pdPCob = MdShared.Redondea(pdPCob, 2) + pdCob;

                            pdPBas += pdBas0 + pdBasI1 + pdBasI2 + pdBasI3;
                            pdPIva += pdIvaI1 + pdIvaI2 + pdIvaI3;
                            pdPReq += pdReqI1 + pdReqI2 + pdReqI3;

                            pdPBas0 = pdPBas0 + pdBas0;

                            pdPBas1 = pdPBas1 + pdBasI1;
                            pdPBas2 = pdPBas2 + pdBasI2;
                            pdPBas3 = pdPBas3 + pdBasI3;

                            pdPIva1 = pdPIva1 + pdIvaI1;
                            pdPIva2 = pdPIva2 + pdIvaI2;
                            pdPIva3 = pdPIva3 + pdIvaI3;

                            pdPReq1 = pdPReq1 + pdReqI1;
                            pdPReq2 = pdPReq2 + pdReqI2;
                            pdPReq3 = pdPReq3 + pdReqI3;

                            if (lcTip.trim().equals("D")) {
                                plPDev = true;
                                pdPDev = pdPDev + pdImp;
                            }
                        }
                        // Delivery notes only track the total and the base.
                        if (lcFDoc.trim().equals("Nota Entrega")) {
                            plNE = true;
                            piNNum++;
                            pdNImp = MdShared.Redondea(pdNImp, 2) + pdImp;
                            pdNBas += pdBas0 + pdBasI1 + pdBasI2 + pdBasI3;
                        }
                        lcT = MdShared.Repite(" ", 11);
                        if (pdImp != 0) lcT = fFormataImp(pdImp, 7, 2);
                    }

                    // In read-only mode the totals are computed but nothing is written to the
                    // print table.
                    if (!plSoloLee) {
                        // The column heading is written once, before the first document line.
                        if (iDoc == 0) {
                            piInd++;
                            String cabecPaquete = "   DOCUMENTO           TOTAL   PAGADO  EFECTIVO ";
                            gestorIMP.GrabaTmp("L", piInd, "s", cabecPaquete, "DOCUMENTO", "TOTAL", "PAGADO", "EFECTIVO", "", "", "", "", "", 0);
                        }

                        if (chkNombre.isChecked()) {
                            lcNombre = Filtro(lcNombre);
                            // The name is cut or padded to 46 characters and wrapped in spaces,
                            // giving a 48-character line.
                            if (lcNombre.length() > 46)
                                lcNombre = " " + lcNombre.substring(0, 46) + " ";
                            else
                                lcNombre = " " + MdShared.RPAD(lcNombre, 46) + " ";

                            piInd++;
                            gestorIMP.GrabaTmp("L", piInd, "", lcNombre, lcNombre, "", "", "", "", "","","", "", 0);
                        }


                        piInd++;
                        // With the marker the code keeps 22 characters, otherwise 23. This gives
                        // 23 or 24 characters before the three amount columns.
                        if (codDoc.length()>23) {
                            if (lcFOK.equals("*")) {
                                codDoc=codDoc.substring(18,40);
                            } else {
                                codDoc=codDoc.substring(17,40);
                            }
                        }
                        // Each amount column is forced to exactly 8 characters, so the 11-space
                        // blanks shrink to 8. The amounts and the code together fill 47 or 48
                        // characters.
                        lcT = MdShared.RPAD(lcT, 8);
                        lcC = MdShared.RPAD(lcC, 8);
                        lcE = MdShared.RPAD(lcE, 8);
                        if (lcT.length()>8) lcT=lcT.substring(0,8);
                        if (lcC.length()>8) lcC=lcC.substring(0,8);
                        if (lcE.length()>8) lcE=lcE.substring(0,8);
                        lcT = MdShared.LPAD(lcT, 8);
                        lcC = MdShared.LPAD(lcC, 8);
                        lcE = MdShared.LPAD(lcE, 8);
                        String lcLinea = lcFOK + codDoc + lcT + lcC + lcE;
                        // Padded to 48, the print width shared by every line in this report.
                        lcLinea = lcLinea + MdShared.Repite(" ",48-lcLinea.length());
                        gestorIMP.GrabaTmp("L", piInd, "", lcLinea, lcFOK + codDoc, lcT, lcC, lcE, "", "", "", "","", 0);
                    }

                    iDoc++;
                    // Grand totals cover every counted document, whatever its kind.
                    dTI = MdShared.Redondea(dTI + pdImp, 2);
                    dTP = MdShared.Redondea(dTP + pdCob, 2);
                    dTE = MdShared.Redondea(dTE + pdEfec, 2);
                    pdSUMPAG = MdShared.Redondea(pdSUMPAG, 2) + pdCob;
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE, 2) + pdEfec;
                    pdSUMDOC = pdSUMDOC + 1;
                } while (c.moveToNext());
            } else {
                dTI = 0;
                dTP = 0;
                dTE = 0;
                iDoc = 0;
            }

            c.close();

            // The rule and totals lines appear only if at least one document passed the filters.
            if (iDoc != 0 && !plSoloLee) {
                piInd++;
                String linea = MdShared.Repite(" ", 22) + MdShared.Repite("-", 26);
                gestorIMP.GrabaTmp("L", piInd, "", linea, "", "", "", "", "", "",  "", "", "", 0);

                String lcTI = MdShared.Repite(" ", 11);
                String lcTP = MdShared.Repite(" ", 11);
                String lcTE = MdShared.Repite(" ", 11);
                if (dTI != 0) lcTI = fFormataImp(dTI, 7, 2);
                if (dTP != 0) lcTP = fFormataImp(dTP, 7, 2);
                if (dTE != 0) lcTE = fFormataImp(dTE, 7, 2);
                lcTI = MdShared.RPAD(lcTI, 8);
                lcTP = MdShared.RPAD(lcTP, 8);
                lcTE = MdShared.RPAD(lcTE, 8);
                if (lcTI.length()>8) lcTI=lcTI.substring(0,8);
                if (lcTP.length()>8) lcTP=lcTP.substring(0,8);
                if (lcTE.length()>8) lcTE=lcTE.substring(0,8);
                lcTI = MdShared.LPAD(lcTI, 8);
                lcTP = MdShared.LPAD(lcTP, 8);
                lcTE = MdShared.LPAD(lcTE, 8);
                // The count is padded to two digits. For example, 5 documents give "Documentos  5
                // TOTALES " followed by the three 8-character columns.
                String sumaPaquete = String.format(Locale.getDefault(), "%2d", iDoc);
                sumaPaquete = "Documentos " + sumaPaquete;
                sumaPaquete = sumaPaquete.trim() + "  TOTALES " + lcTI + lcTP + lcTE;
                piInd++;
                sumaPaquete = MdShared.RPAD(sumaPaquete, 48);
                gestorIMP.GrabaTmp("L", piInd, "", sumaPaquete, "Documentos " + String.format(Locale.getDefault(), "%2d", iDoc), lcTI, lcTP, lcTE, "", "",  "","","", 0);

            }

            // The invoice base breakdown needs the checkbox and at least one Factura read. It
            // always uses invoice totals only.
            if (chkDesgloBas.isChecked()&&plFac&& !plSoloLee) {
                piInd++;
                String lcTxt = MdShared.Repite("=", 11) + "(DESGLOSE BASES FACTURAS)" + MdShared.Repite("=", 12);
                gestorIMP.GrabaTmp("L", piInd, "", lcTxt, "T", "DESGLOSE BASES FACTURAS", "", "","", "", "", "", "",  0);

                piInd++;
                lcTxt = " TIP BASE   %IVA  IMP.IVA  BASE   %REQ  IMP.REQ ";
                gestorIMP.GrabaTmp("L", piInd, "s", lcTxt, "R", "TIP", "BASE", "%IVA", "IMP.IVA", "BASE", "%REQ", "REQ", "", 0);

                if (pdFBas0!=0) {
                    // The exempt row is right-aligned to 47 characters plus a trailing space,
                    // giving 48.
                    lcTxt = "Exto." + fFormataImp(pdFBas0, 4, 2);
                    piInd++;
                    lcTxt = MdShared.LPAD(lcTxt, 47) + " ";
                    gestorIMP.GrabaTmp("L", piInd, "", lcTxt, "", "", "", "", "", "", "", "", "", 0);
                }

                if (pdFBasI1!=0) {
                    // Every field is cut to a fixed width: 5 + 7 + 6 + 9 + 7 + 6 + 8 = 48
                    // characters. A slot is printed only when its base is not zero.
                    lcTxt = " (1) " + MdShared.LPAD(fFormataImp(pdFBasI1, 4, 2), 7).substring(0,7) +
                            MdShared.LPAD(fFormataImp(pdPorI1, 2, 2), 6).substring(0,6) +
                            MdShared.LPAD(fFormataImp(pdFIva1, 4, 2), 9).substring(0,9) +
                            MdShared.LPAD(fFormataImp(pdFBasR1, 4, 2), 7).substring(0,7) +
                            MdShared.LPAD(fFormataImp(pdPorR1, 2, 2), 6).substring(0,6) +
                            MdShared.LPAD(fFormataImp(pdFReq1, 4, 2), 8).substring(0,8);
                    piInd++;
                    gestorIMP.GrabaTmp("L", piInd, "", lcTxt, "D", "(1)", fFormataImp(pdFBasI1, 4, 2), fFormataImp(pdPorI1, 2, 2), fFormataImp(pdFIva1, 4, 2), fFormataImp(pdFBasR1, 4, 2),  fFormataImp(pdPorR1, 2, 2),fFormataImp(pdFReq1,4, 2), "", 0);
                }
                if (pdFBasI2!=0) {
                    lcTxt = " (2) " + MdShared.LPAD(fFormataImp(pdFBasI2, 4, 2), 7).substring(0,7) +
                            MdShared.LPAD(fFormataImp(pdPorI2, 2, 2), 6).substring(0,6) +
                            MdShared.LPAD(fFormataImp(pdFIva2, 4, 2), 9).substring(0,9) +
                            MdShared.LPAD(fFormataImp(pdFBasR2, 4, 2), 7).substring(0,7) +
                            MdShared.LPAD(fFormataImp(pdPorR2, 2, 2), 6).substring(0,6) +
                            MdShared.LPAD(fFormataImp(pdFReq2, 4, 2), 8).substring(0,8);
                    piInd++;
                    gestorIMP.GrabaTmp("L", piInd, "", lcTxt, "D", "(2)", fFormataImp(pdFBasI2, 4, 2), fFormataImp(pdPorI2, 2, 2), fFormataImp(pdFIva2, 4, 2), fFormataImp(pdFBasR2, 4, 2),  fFormataImp(pdPorR2, 2, 2),fFormataImp(pdFReq2,4, 2), "", 0);
                }
                if (pdFBasI3!=0) {
                    lcTxt = " (3) " + MdShared.LPAD(fFormataImp(pdFBasI3, 4, 2), 7).substring(0,7) +
                            MdShared.LPAD(fFormataImp(pdPorI3, 2, 2), 6).substring(0,6) +
                            MdShared.LPAD(fFormataImp(pdFIva3, 4, 2), 9).substring(0,9) +
                            MdShared.LPAD(fFormataImp(pdFBasR3, 4, 2), 7).substring(0,7) +
                            MdShared.LPAD(fFormataImp(pdPorR3, 2, 2), 6).substring(0,6) +
                            MdShared.LPAD(fFormataImp(pdFReq3, 4, 2), 8).substring(0,8);
                    piInd++;
                    gestorIMP.GrabaTmp("L", piInd, "", lcTxt, "D", "(3)", fFormataImp(pdFBasI3, 4, 2), fFormataImp(pdPorI3, 2, 2), fFormataImp(pdFIva3, 4, 2), fFormataImp(pdFBasR3, 4, 2),  fFormataImp(pdPorR3, 2, 2),fFormataImp(pdFReq3,4, 2), "", 0);
                }

            }


        } catch (Exception e) {
            Aviso(e.getMessage());
        }
    }


}
