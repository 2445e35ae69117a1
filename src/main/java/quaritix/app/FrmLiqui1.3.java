package quaritix.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.Agente;
import quaritix.beans.MdShared;

/*
===============================================================================
 Class         : FrmLiqui1
===============================================================================
*
Liquidacion de Documentos
*
*/
public class FrmLiqui1 extends Fragment {
private String pcShLicencia;
private SQLiteDatabase db;
private Agente oAgente;
private CheckBox chkNombre, chkDesgloBas, chkNE;
// variables de trabajo
private int piInd;
/**
 * CargaDOC only ever sets these type flags to true and never clears them.
 */
private boolean plFac, plAlb, plPed, plNE, plSoloLee = false, plFDev, plADev, plPDev;
private int piFNum, piANum, piPNum, piNNum;
private float pdFImp, pdFCob, pdFEfec, pdFBas, pdFIva, pdFReq, pdFBas0,
        pdFBasI1, pdFBasI2, pdFBasI3, pdFIva1, pdFIva2, pdFIva3,
        pdFBasR1, pdFBasR2, pdFBasR3, pdFReq1, pdFReq2, pdFReq3, pdABas0,
        pdABas, pdAIva, pdAReq, pdAImp, pdACob, pdAEfec, pdABas1, pdABas2, pdABas3,
        pdAIva1, pdAIva2, pdAIva3, pdAReq1, pdAReq2, pdAReq3, pdFDev, pdADev, pdPDev,
        pdPImp, pdPCob, pdPReq, pdPIva, pdPBas, pdPBas0, pdPBas1, pdPBas2, pdPBas3,
        pdPIva1, pdPIva2, pdPIva3, pdPReq1, pdPReq2, pdPReq3, pdNImp, pdNBas,
        pdSUMPAG = 0, pdSUMEFE = 0, pdSUMDOC = 0, pdPorI1, pdPorI2, pdPorI3, pdPorR1, pdPorR2, pdPorR3;
private GestorTmpImp gestorIMP;
/**
 * Lists every document in PedidosCab by movement date and time and builds per-type totals in the
 * fields. Unless plSoloLee is set, it writes print lines through gestorIMP, continuing the
 * numbering from piInd.
 */
private void CargaDOC() {
try {
    Cursor rs;
    Cursor rsIva;
    String pcRegi, pcTipDoc, pcDocDoc, pcMarca, pcNombre, pcCliente, S0, SE, pcTotal, pcLinea;
    float pdImp, pdDis, pdCob, pdEfec, pdBas, pdIva, pdReq, pdBas0, pdBas1, pdIva1, pdBasR1, pdReq1,
            pdBas2, pdIva2, pdBasR2, pdReq2, pdBas3, pdIva3, pdBasR3, pdReq3;
    boolean lNotaEntrega;
    int pnRegi = 0;
    float pdTImp = 0, pdTCob = 0, pdTefe = 0;
    // All accumulators are reset at the start of each run, so a repeated call does not add to
    // previous totals.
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
    rs = db.rawQuery("SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, " +
                    "fcTipoDoc, fcCliente, fiDE, fcFecha, fcNomFis, fcNomCom, fdFinImp, fdFinCiva, " +
                    "fdFinCreq, fdFianza, fdPagado, fdEfec FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov"
            , null);
    if (rs.moveToFirst()) {
        do {
            // The line at 369 cuts characters 15 to 40 out of this value, so it relies on the
            // 40-column left padding.
            pcRegi = MdShared.LPAD(rs.getString(0), 40);
            pcTipDoc = rs.getString(8);
            pcDocDoc = rs.getString(7).trim();
            // A document whose fcDos is "1" is marked with a leading asterisk on its line.
            pcMarca = rs.getString(6).trim().equals("1") ? "*" : " ";
            lNotaEntrega = pcDocDoc.trim().equals("Nota Entrega");
            // las notas de entrega solo se listan si se marca chkNE
            if (!(((!chkNE.isChecked()) && lNotaEntrega)))
            {
                // nombre comercial o nombre fiscal segun el agente
                if (oAgente.getNomCli().trim().equals("1"))
                {
                    pcNombre=rs.getString(13);
                }
                else
                {
                    pcNombre=rs.getString(12);
                }
                // When the chosen name is blank, the fiscal name is used instead.
                if ( pcNombre.trim().equals(""))
                {
                    pcNombre = rs.getString(12);
                }
                pcCliente = Filtro(MdShared.RPAD(pcNombre, 50));
                S0 = MdShared.Repite(" ", 11);
                // Cancelled documents show "Anulado" in the paid column with zero amounts. They
                // still count towards pnRegi and pdSUMDOC, because the counters run outside this
                // branch.
                if ((pcDocDoc.trim().equals("Anulado")))
                {
                    S0 = "Anulado";
                    SE = MdShared.Repite(" ",11);
                    pcTotal = MdShared.Repite(" ",11);
                    pdEfec = 0;
                    pdCob = 0;
                    pdImp = 0;
                }
                else
                {
                    pdCob = rs.getFloat(18);
                    // Type D documents are returns. Paid amount, cash, bases, taxes and total are
                    // all negated, so they subtract from every accumulator.
                    if (pcTipDoc.trim().equals("D")) pdCob = 0 - pdCob;
                    if (pdCob != 0) S0 = fFormataImp(pdCob,7,2);
                    pdEfec=rs.getFloat(19);
                    if (pcTipDoc.trim().equals("D"))  pdEfec=0-pdEfec;
                    SE = (pdEfec != 0 ? fFormataImp(pdEfec,7,2) : MdShared.Repite(" ", 11));
                    // Year is sent as four digits and terminal as two. The number goes through %f
                    // and commas become points, so a locale with a decimal comma still yields SQL
                    // like 123.000000 instead of 123,000000. Order number and series go as bound
                    // arguments.
                    rsIva=db.rawQuery("SELECT fdIvBas, fdIvCiva, fdIvCreq, fiIvTip, fdIvIva, fdIvReq " +
                                    "FROM PedidosIVA WHERE  PedidosIVA.fcIvPed = ? " +
                                    "AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(),"%04d", rs.getInt(1))+" " +
                                    "AND PedidosIVA.fcIvSer = ? " +
                                    "AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(),"%d", rs.getInt(3))+" " +
                                    "AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(),"%02d", rs.getInt(4))+" " +
                                    "AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(),"%f", rs.getFloat(5)).replace(",",".")
                            ,new String[]{String.valueOf(rs.getString(0)), String.valueOf(rs.getString(2))});
                    pdDis = 0;
                    pdBas0 = 0;
                    pdBas1 = 0;
                    pdIva1 = 0;
                    pdBasR1 = 0;
                    pdReq1 = 0;
                    pdBas2 = 0;
                    pdIva2 = 0;
                    pdBasR2 = 0;
                    pdReq2 = 0;
                    pdBas3 = 0;
                    pdIva3 = 0;
                    pdBasR3 = 0;
                    pdReq3 = 0;
                    if (rsIva.moveToFirst())
                    {
                        do
                        {
                            pdBas=rsIva.getFloat(0);
                            pdIva=rsIva.getFloat(1);
                            pdReq=rsIva.getFloat(2);
                            // The sum is taken before the sign flip below, so pdDis is always the
                            // unsigned total of base, IVA and recargo. It is rounded to two
                            // decimals after each row, and the sign is applied once to pdImp.
                            pdDis=MdShared.Redondea(pdDis+pdBas+pdIva+pdReq,2);
                            if ((pcTipDoc.trim().equals("D")))
                            {
                                pdBas=0-pdBas;
                                pdIva=0-pdIva;
                                pdReq=0-pdReq;
                            }
                            // Tier 0 only adds to the exempt base; its IVA and recargo are not
                            // split out. Tiers other than 0 to 3 still count in pdDis but in no
                            // breakdown bucket.
                            if ((rsIva.getInt(3)==0))  pdBas0=pdBas0+pdBas;
                            if ((rsIva.getInt(3)==1))
                            {
                                // The percentage fields are overwritten by every row of the tier,
                                // from any document type. The invoice breakdown therefore prints
                                // the last rate read for the tier, not one tied to the invoice
                                // bases.
                                pdPorI1=rsIva.getFloat(4);
                                pdPorR1=rsIva.getFloat(5);
                                pdBas1=pdBas1+pdBas;
                                pdIva1=pdIva1+pdIva;
                                // A base counts as subject to recargo only when that row carries a
                                // nonzero recargo amount.
                                if (!(pdReq == 0))
                                {
                                    pdBasR1=pdBasR1+pdBas;
                                }
                                pdReq1=pdReq1+pdReq;
                            }
                            if ((rsIva.getInt(3)==2))
                            {
                                pdPorI2=rsIva.getFloat(4);
                                pdPorR2=rsIva.getFloat(5);
                                pdBas2=pdBas2+pdBas;
                                pdIva2=pdIva2+pdIva;
                                if (!(pdReq == 0))
                                {
                                    pdBasR2=pdBasR2+pdBas;
                                }
                                pdReq2=pdReq2+pdReq;
                            }
                            if ((rsIva.getInt(3)==3))
                            {
                                pdPorI3=rsIva.getFloat(4);
                                pdPorR3=rsIva.getFloat(5);
                                pdBas3=pdBas3+pdBas;
                                pdIva3=pdIva3+pdIva;
                                if (!(pdReq == 0))
                                {
                                    pdBasR3=pdBasR3+pdBas;
                                }
                                pdReq3=pdReq3+pdReq;
                            }
                        }
                        while (rsIva.moveToNext());
                    }
                    rsIva.close();
                    // Document total is the tax rows plus fdFinImp, fdFinCiva, fdFinCreq and
                    // fdFianza. Example: rows summing 121.00 and a fianza of 5.00 give 126.00, or
                    // -126.00 for a type D document.
                    pdImp=pdDis+rs.getFloat(14)+rs.getFloat(15)+rs.getFloat(16)+rs.getFloat(17);
                    if (pcTipDoc.trim().equals("D"))
                    {
                        pdImp=0-pdImp;
                    }
                    // Classification is by exact text of fcDocDoc. Each document lands in at most
                    // one group, and any other text feeds only the general totals.
                    if ((pcDocDoc.trim().equals("Factura")))
                    {
                        plFac=true;
                        piFNum=piFNum+1;
                        // The running total is rounded before the new amount is added, so the
                        // stored value may still carry float noise from the last addition.
                        pdFImp=MdShared.Redondea(pdFImp, 2)+pdImp;
                        pdFCob=MdShared.Redondea(pdFCob, 2)+pdCob;
                        pdFEfec=MdShared.Redondea(pdFEfec, 2)+pdEfec;
                        pdFBas=pdFBas+ pdBas0+pdBas1+pdBas2+pdBas3;
                        pdFIva=pdFIva+ pdIva1+pdIva2+pdIva3;
                        pdFReq=pdFReq+ pdReq1+pdReq2+pdReq3;
                        pdFBas0=pdFBas0+ pdBas0;
                        pdFBasI1=pdFBasI1+ pdBas1;
                        pdFBasI2=pdFBasI2+ pdBas2;
                        pdFBasI3=pdFBasI3+ pdBas3;
                        pdFIva1=pdFIva1+ pdIva1;
                        pdFIva2=pdFIva2+ pdIva2;
                        pdFIva3=pdFIva3+ pdIva3;
                        pdFBasR1=pdFBasR1+ pdBasR1;
                        pdFBasR2=pdFBasR2+ pdBasR2;
                        pdFBasR3=pdFBasR3+ pdBasR3;
                        pdFReq1=pdFReq1+ pdReq1;
                        pdFReq2=pdFReq2+ pdReq2;
                        pdFReq3=pdFReq3+ pdReq3;
                        if ((pcTipDoc.trim().equals("D")))
                        {
                            plFDev=true;
                            pdFDev=pdFDev+pdImp;
                        }
                    }
                    if ((pcDocDoc.trim().equals("Albaran")))
                    {
                        plAlb=true;
                        piANum=piANum+1;
                        pdAImp=MdShared.Redondea(pdAImp, 2)+pdImp;
                        pdACob=MdShared.Redondea(pdACob, 2)+pdCob;
                        pdAEfec=MdShared.Redondea(pdAEfec, 2)+pdEfec;
                        pdABas=pdABas+ pdBas0+pdBas1+pdBas2+pdBas3;
                        pdAIva=pdAIva+ pdIva1+pdIva2+pdIva3;
                        pdAReq=pdAReq+ pdReq1+pdReq2+pdReq3;
                        pdABas0=pdABas0+ pdBas0;
                        pdABas1=pdABas1+ pdBas1;
                        pdABas2=pdABas2+ pdBas2;
                        pdABas3=pdABas3+ pdBas3;
                        pdAIva1=pdAIva1+ pdIva1;
                        pdAIva2=pdAIva2+ pdIva2;
                        pdAIva3=pdAIva3+ pdIva3;
                        pdAReq1=pdAReq1+ pdReq1;
                        pdAReq2=pdAReq2+ pdReq2;
                        pdAReq3=pdAReq3+ pdReq3;
                        if ((pcTipDoc.trim().equals("D")))
                        {
                            plADev=true;
                            pdADev=pdADev+pdImp;
                        }
                    }
                    if ((pcDocDoc.trim().equals("Pedido")))
                    {
                        plPed=true;
                        piPNum=piPNum+1;
                        pdPImp=MdShared.Redondea(pdPImp, 2)+pdImp;
                        pdPCob=MdShared.Redondea(pdPCob, 2)+pdCob;
                        pdPBas=pdPBas+ pdBas0+pdBas1+pdBas2+pdBas3;
                        pdPIva=pdPIva+ pdIva1+pdIva2+pdIva3;
                        pdPReq=pdPReq+ pdReq1+pdReq2+pdReq3;
                        pdPBas0=pdPBas0+ pdBas0;
                        pdPBas1=pdPBas1+ pdBas1;
                        pdPBas2=pdPBas2+ pdBas2;
                        pdPBas3=pdPBas3+ pdBas3;
                        pdPIva1=pdPIva1+ pdIva1;
                        pdPIva2=pdPIva2+ pdIva2;
                        pdPIva3=pdPIva3+ pdIva3;
                        pdPReq1=pdPReq1+ pdReq1;
                        pdPReq2=pdPReq2+ pdReq2;
                        pdPReq3=pdPReq3+ pdReq3;
                        if ((pcTipDoc.trim().equals("D")))
                        {
                            plPDev=true;
                            pdPDev=pdPDev+pdImp;
                        }
                    }
                    // Delivery notes reach this point only when chkNE is checked, because they are
                    // skipped earlier otherwise.
                    if ((pcDocDoc.trim().equals("Nota Entrega")))
                    {
                        plNE=true;
                        piNNum=piNNum+1;
                        pdNImp=MdShared.Redondea(pdNImp, 2)+pdImp;
                        pdNBas=pdNBas+ pdBas0+pdBas1+pdBas2+pdBas3;
                    }
                    pcTotal=MdShared.Repite(" ",11);
                    if (pdImp!=0) pcTotal = fFormataImp(pdImp,7,2);
                }
                if (!plSoloLee)
                {
                    // The column header is written once, just before the first listed document.
                    // The GLG licence uses its own header layout.
                    if (pnRegi==0)
                    {
                        piInd++;
                        if (pcShLicencia.trim().equals("GLG"))
                        {
                            gestorIMP.GrabaTmp("L",piInd,"s","CLIENTE                 DOCUMENTO          TOTAL    PAGADO  ","DOCUMENTO","TOTAL","PAGADO","EFECTIVO","","","","","",0.0F);
                        }
                        else
                        {
                            gestorIMP.GrabaTmp("L",piInd,"s","         DOCUMENTO              TOTAL     PAGADO   EFECTIVO ","DOCUMENTO","TOTAL","PAGADO","EFECTIVO","","","","","",0.0F);
                        }
                    }
                    // SDM and BRR use a compact layout with the first 13 characters of the padded
                    // client name. Every other licence except GLG gets the standard layout.
                    if (!(pcShLicencia.trim().equals("SDM")) && !(pcShLicencia.trim().equals("BRR")))
                    {
                        if (pcShLicencia.trim().equals("GLG"))
                        {
                            String pcPed=pcRegi.trim();
                            // GLG columns: client 24 wide, document 15 or 16, total 10, paid 10.
                            // The whole line is cut or padded to 60.
                            String pcPedCol=(pcPed.length() > 15 ? pcPed.trim().substring(0,15) : MdShared.RPAD(pcPed,16));
                            String pcCli=pcCliente.trim();
                            String pcCliCol=(pcCli.length() > 23 ? MdShared.RPAD(pcCli.trim().substring(0,23),24) : MdShared.RPAD(pcCli,24));
                            String pcTot=pcTotal.trim();
                            String pcTotCol=(pcTot.length()>10 ? MdShared.LPAD(pcTot.trim().substring(0,10),10) : MdShared.LPAD(pcTot,10));
                            String pcPag=S0.trim();
                            String pcPagCol=(pcPag.length()>10 ? MdShared.LPAD(pcPag.trim().substring(0,10),10) : MdShared.LPAD(pcPag,10));
                            pcLinea=pcCliCol+pcPedCol+pcTotCol+pcPagCol;
                            pcLinea=(pcLinea.length() > 60 ? pcLinea.substring(0,60) : MdShared.RPAD(pcLinea,60));
                            piInd++;
                            gestorIMP.GrabaTmp("L",piInd,"",pcLinea,pcMarca+pcPed.trim()+" "+Filtro(pcCli.trim()),pcTot,pcPag,SE,"","","","","",0.0F);
                        }
                        else
                        {
                            // With chkNombre checked, the client name goes on its own line above
                            // the document line.
                            if (chkNombre.isChecked())
                            {
                                pcLinea=Filtro(pcCliente);
                                pcLinea=( pcLinea.length()>60 ? pcLinea.substring(0,60) : MdShared.RPAD(pcLinea,60));
                                piInd++;
                                gestorIMP.GrabaTmp("L",piInd,"",pcLinea,pcLinea,"","","","","","","","",0.0F);
                            }
                            piInd++;
                            pcLinea=pcMarca+pcRegi.substring(15,40)+" "+pcTotal+S0+SE;
                            gestorIMP.GrabaTmp("L",piInd,"",pcLinea,pcMarca+pcRegi.substring(15,40),pcTotal,S0,SE,"","","","","",0.0F);
                        }
                    }
                    else
                    {
                        pcLinea=pcRegi.trim()+" "+Filtro(pcCliente.substring(0,13))+pcTotal+S0+S0;
                        pcLinea=( pcLinea.length()>60 ? pcLinea.substring(0,60) : MdShared.RPAD(pcLinea,60));
                        piInd++;
                        gestorIMP.GrabaTmp("L",piInd,"",pcLinea,pcMarca+pcRegi.trim()+" "+Filtro(pcCliente.substring(0,13)),pcTotal,S0,S0,"","","","","",0.0F);
                    }
                }
                // Counters and totals are updated even when plSoloLee is set, so read-only callers
                // still get the sums without any lines written.
                pnRegi=pnRegi+1;
                pdTImp=MdShared.Redondea(pdTImp+pdImp, 2);
                pdTCob=MdShared.Redondea(pdTCob+pdCob, 2);
                pdTefe=MdShared.Redondea(pdTefe+pdEfec, 2);
                pdSUMPAG=MdShared.Redondea(pdSUMPAG, 2)+pdCob;
                pdSUMEFE=MdShared.Redondea(pdSUMEFE, 2)+pdEfec;
                pdSUMDOC=pdSUMDOC+1;
            }
        }
        while (rs.moveToNext());
    }
    rs.close();
    // linea de totales
    if (!(pnRegi == 0 || plSoloLee == true))
    {
        piInd++;
        pcLinea=MdShared.Repite(" ", 27)+MdShared.Repite("-", 33);
        gestorIMP.GrabaTmp("L",piInd,"",pcLinea,"","","","","","","","","",0.0F);
        S0=MdShared.Repite(" ", 11);
        SE=MdShared.Repite(" ", 11);
        pcTotal=MdShared.Repite(" ", 11);
        // The same variables are reused here: S0 holds the total amount, SE the paid amount and
        // pcTotal the cash. This keeps the column order total, paid, cash.
        if (pdTImp!=0) S0=fFormataImp(pdTImp,7,2);
        if (pdTCob!=0) SE=fFormataImp(pdTCob,7,2);
        if (pdTefe!=0) pcTotal=fFormataImp(pdTefe,7,2);
        if( pcShLicencia.trim().equals("GLG"))
        {
            // The GLG totals line has no cash column.
            pcLinea=MdShared.RPAD(String.format(Locale.getDefault(),"%s %2d", "Documentos",pnRegi).trim(),31)+"TOTALES  "+MdShared.LPAD(S0,10)+MdShared.LPAD(SE,10);
        }
        else
        {
            pcLinea=MdShared.RPAD(String.format(Locale.getDefault(),"%s %2d", "Documentos",pnRegi).trim(),14)+(MdShared.Repite(" ",6))+"TOTALES"+S0+SE+pcTotal;
        }
        piInd++;
        gestorIMP.GrabaTmp("L",piInd,"",pcLinea,String.format(Locale.getDefault(),"%s %2d", "Documentos",pnRegi),S0,SE,pcTotal,"","","","","",0.0F);
    }
    // The tax breakdown covers invoices only, and only when chkDesgloBas is checked and lines are
    // being written.
    if (chkDesgloBas.isChecked() && plFac && !plSoloLee)
    {
        piInd++;
        pcLinea=MdShared.Repite("=", 17)+"(DESGLOSE BASES FACTURAS)"+MdShared.Repite("=", 18);
        gestorIMP.GrabaTmp("L",piInd,"",pcLinea,"T","DESGLOSE BASES FACTURAS","","","","","","","",0.0F);
        piInd++;
        // The GDT licence shows IGIC columns and drops the recargo columns.
        if( pcShLicencia.trim().equals("GDT"))
        {
            gestorIMP.GrabaTmp("L",piInd,"s"," TIP   BASE    %IGIC  IMP.IGIC     ","R","TIP","BASE","%IGIC","IMP.IGIC","","","","",0.0F);
        }
        else
        {
            gestorIMP.GrabaTmp("L",piInd,"s"," TIP   BASE    %IVA   IMP.IVA   BASE    %REQ   IMP.REQ","R","TIP","BASE","%IVA","IMP.IVA","BASE","%REQ","REQ","",0.0F);
        }
        // Tiers with a zero accumulated base are left out of the breakdown.
        if (!(pdFBas0==0))
        {
            pcLinea="Exto."+fFormataImp(pdFBas0,4,2);
            piInd++;
            gestorIMP.GrabaTmp("L",piInd,"",pcLinea,"","","","","","","","","",0.0F);
        }
        if (!(pdFBasI1==0))
        {
            if( pcShLicencia.trim().equals("GDT"))
            {
                pcLinea=" (1) "+fFormataImp(pdFBasI1,4,2)+" "+fFormataImp(pdPorI1,2,2)+" "+fFormataImp(pdFIva1,4,2)+"   ";
                piInd++;
                gestorIMP.GrabaTmp("L",piInd,"",pcLinea,"D","(1)",fFormataImp(pdFBasI1,4,2),fFormataImp(pdPorI1,2,2),fFormataImp(pdFIva1,4,2),"","","","",0.0F);
            }
            else
            {
                pcLinea=" (1) "+fFormataImp(pdFBasI1,4,2)+" "+fFormataImp(pdPorI1,2,2)+" "+fFormataImp(pdFIva1,4,2)+" "+fFormataImp(pdFBasR1,4,2)+" "+fFormataImp(pdPorR1,2,2)+" "+fFormataImp(pdFReq1,4,2);
                piInd++;
                gestorIMP.GrabaTmp("L",piInd,"",pcLinea,"D","(1)",fFormataImp(pdFBasI1,4,2),fFormataImp(pdPorI1,2,2),fFormataImp(pdFIva1,4,2),fFormataImp(pdFBasR1,4,2),fFormataImp(pdPorR1,2,2),fFormataImp(pdFReq1,4,2),"",0.0F);
            }
        }
        if (pdFBasI2!=0)
        {
            if( pcShLicencia.trim().equals("GDT"))
            {
                pcLinea=" (2) "+fFormataImp(pdFBasI2,4,2)+" "+fFormataImp(pdPorI2,2,2)+" "+fFormataImp(pdFIva2,4,2)+"   ";
                piInd++;
                gestorIMP.GrabaTmp("L",piInd,"",pcLinea,"D","(2)",fFormataImp(pdFBasI2,4,2),fFormataImp(pdPorI2,2,2),fFormataImp(pdFIva2,4,2),"","","","",0.0F);
            }
            else
            {
                pcLinea=" (2) "+fFormataImp(pdFBasI2,4,2)+" "+fFormataImp(pdPorI2,2,2)+" "+fFormataImp(pdFIva2,4,2)+" "+fFormataImp(pdFBasR2,4,2)+" "+fFormataImp(pdPorR2,2,2)+" "+fFormataImp(pdFReq2,4,2);
                piInd++;
                gestorIMP.GrabaTmp("L",piInd,"",pcLinea,"D","(2)",fFormataImp(pdFBasI2,4,2),fFormataImp(pdPorI2,2,2),fFormataImp(pdFIva2,4,2),fFormataImp(pdFBasR2,4,2),fFormataImp(pdPorR2,2,2),fFormataImp(pdFReq2,4,2),"",0.0F);
            }
        }
        if (pdFBasI3!=0)
        {
            if( pcShLicencia.trim().equals("GDT"))
            {
                pcLinea=" (3) "+fFormataImp(pdFBasI3,4,2)+" "+fFormataImp(pdPorI3,2,2)+" "+fFormataImp(pdFIva3,4,2)+"   ";
                piInd++;
                gestorIMP.GrabaTmp("L",piInd,"",pcLinea,"D","(3)",fFormataImp(pdFBasI3,4,2),fFormataImp(pdPorI3,2,2),fFormataImp(pdFIva3,4,2),"","","","",0.0F);
            }
            else
            {
                pcLinea=" (3) "+fFormataImp(pdFBasI3,4,2)+" "+fFormataImp(pdPorI3,2,2)+" "+fFormataImp(pdFIva3,4,2)+" "+fFormataImp(pdFBasR3,4,2)+" "+fFormataImp(pdPorR3,2,2)+" "+fFormataImp(pdFReq3,4,2);
                piInd++;
                gestorIMP.GrabaTmp("L",piInd,"",pcLinea,"D","(3)",fFormataImp(pdFBasI3,4,2),fFormataImp(pdPorI3,2,2),fFormataImp(pdFIva3,4,2),fFormataImp(pdFBasR3,4,2),fFormataImp(pdPorR3,2,2),fFormataImp(pdFReq3,4,2),"",0.0F);
            }
        }
    }
}
catch (Exception e) {
    // Any failure is reported with its message, and the lines already written stay in place.
    Aviso(e.getMessage());
}
}
}
