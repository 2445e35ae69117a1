package quaritix.app;

import static quaritix.beans.MdShared.RPAD;
import static quaritix.beans.MdShared.Redondea;
import static quaritix.beans.MdShared.bDivisionD;
import static quaritix.beans.MdShared.bMultiplica;
import static quaritix.beans.MdShared.bPorcen;
import static quaritix.beans.MdShared.bResta;
import static quaritix.beans.MdShared.bSuma;
import static quaritix.beans.MdShared.fFormataVer;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import quaritix.bbdd.GestorTmpIvas;
import quaritix.beans.General;
import quaritix.beans.PedidosCab;
import quaritix.beans.TabGesFac;
import quaritix.beans.TabLogi;
import quaritix.beans.TmpIvas;

/**
 * Screen that works out document totals by IVA type from the TmpIvas work table.
 */
@SuppressWarnings("Duplicates")
public class FrmTotales extends Activity {

    private PedidosCab oPedidosCab;
    private TabLogi oTabLogi;
    private TabGesFac oTabGesFac;
    private TmpIvas oTmpIvas;
    private GestorTmpIvas gestorTMPIVAS;
    private General oGeneral;

    private String pcShPedido;
    /**
     * Display strings for at most four IVA types, filled by fxOrdenaT.
     */
    private String arrTip[] = new String[4], arrSub[] = new String[4], arrDto[] = new String[4];
    private String arrBas[] = new String[4], arrIva[] = new String[4], arrCIva[] = new String[4];
    private String arrReq[] = new String[4], arrCReq[] = new String[4],pcDos;
    private int piPieGesTiva, piPieLogTiva;
    private int piDeciLin, piTivCli;
    private float pdBas0 = 0, pdBas1 = 0, pdBas2 = 0, pdBas3 = 0, pdPieFianza = 0, pdPieLogi, pdPieGesFac,
            pdPreqFin,pdPivaFin,pdCIVAFin,pdCREQFin;
    private float pdPieLogPes = 0, pdPieLogVol = 0, pdPieLogImp = 0, pdFinan, pdFinan1, pdTR,
            pdEFE, pdPV, pdTOT, pdFia, pdLog, pdGesFac, pdPAG, pdTOTALBases, pdTOTAL;

    private SQLiteDatabase db;

    /**
     * Works out the document totals from TmpIvas in two passes. The first pass turns each type's
     * sub-base into a final base. The Logi and GesFac charges are then added to their IVA types.
     * The second pass re-reads the table so that the tax of each type includes those charges.
     */
    @SuppressWarnings("ConstantConditions")
    private void fxOrdenaT() {
        try {
            // Calculamos Totales y subBases
            float dTotal = 0, dBase, dSuma, dTOT = 0;
            float dBasProm, dIvaProm, dEquival, dIvaReq, dReq, dIvaTot, dIvaRes, dBaseRes;
            float dReqProm, dReqRes, dReqBaseRes;

            // Bases por tipo de IVA
            String pcSQL = "SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip";
            // Ordering by type keeps the display arrays in ascending IVA type.
            Cursor cTMP = db.rawQuery(pcSQL, null);
            if (cTMP.moveToFirst()) {
                do {
                    dBase = Redondea(cTMP.getFloat(1), 2);
                    // calculamos dto. piedepág
                    if (oPedidosCab.getDtoQto() != 0) {
                        dSuma = bPorcen(cTMP.getFloat(2), oPedidosCab.getDtoQto());
                        dSuma = Redondea(dSuma, 2);
                        dBase = bSuma(dBase, dSuma);
                    } else {
                        dSuma = 0;
                    }
                    if (oGeneral.getVerde().trim().equals("1")
                            || oGeneral.getVerde().trim().equals("2")) {
                        dBase = bSuma(dBase, cTMP.getFloat(3));
                    }
                    // También los residuos
                    dBase = bSuma(dBase, cTMP.getFloat(4));

                    // Sumamos al total
                    dTotal = bSuma(dTotal, dBase);
                    gestorTMPIVAS.AcumulaI(cTMP.getInt(0), dSuma, dBase);
                } while (cTMP.moveToNext());
            }
            cTMP.close();

            // -------------------------------------------------------------
            // Calculamos Cargo tipo LOGI, y acumulamos a Salida
            // -------------------------------------------------------------
            // SI calcula y hay Logi y estamos en factura y bases calculadas cálculo
            if (oPedidosCab.getFacLog().trim().equals("1")) {
                // Skips the Logi charge when the fourth character of getPlus() is "0" and there
                // are no bases, and zeroes it in that case.
                if (!(oGeneral.getPlus().substring(3, 4).trim().equals("0") && dTotal == 0)) {
                    if (oTabLogi != null) {
                        pdPieLogi = CalcuLogi();
                        piPieLogTiva = oGeneral.getTivaLog();
                        // Comprobar si tenemos IVA desde Proveedor
                        if (piTivCli != -1) {
                            piPieLogTiva = piTivCli;
                        }
                        if (pcDos.trim().equals("1")) {
                            // Habrá que discriminar el IVA si no hay otra condición DUPLA
                            if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0")) {
                                piPieLogTiva = 0;
                            }
                        }
                        // Comprobar si tiene régimen en BBDD ( adaptado a nueva tabla de tmpIVAS)
                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);
                        // Adds to the base read just above. Calling AcumulaBas without that read
                        // would lose the existing base of the type.
                        dBase = bSuma(oTmpIvas.getBas(), pdPieLogi);
                        // Muy importante hemos LEIDO previamente
                        gestorTMPIVAS.AcumulaBas(piPieLogTiva, dBase);
                        // Incluimos Cargo Logi al total
                        dTotal = bSuma(dTotal, pdPieLogi);
                    }
                } else {
                    // Sin bases no hay cargo Logi
                    pdPieLogi = 0;
                    piPieLogTiva = 0;
                }
            }

            // Si no es pedido calcular Cargo del tipo Gest. Factura
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                if (oPedidosCab.getGesFac().trim().equals("1")) {
                    if (oTabGesFac != null) {
                        // Runs after the Logi step because dTotal already includes the Logi
                        // charge, and the fee band depends on it.
                        pdPieGesFac = CalGes(dTotal);
                        piPieGesTiva = oGeneral.getTivaGF();
                        // Comprobar si tenemos IVA desde Proveedor
                        if (piTivCli != -1) {
                            piPieGesTiva = piTivCli;
                        }
                        // Discriminación DOS
                        if (pcDos.trim().equals("1")) {
                            if (oGeneral.getGesDOS().substring(2, 3).equals("0")) {
                                piPieGesTiva = 0;
                            }
                        }
                        // Comprobar si tiene régimen en BBDD ( adaptado a nueva tabla de tmpIVAS)
                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieGesTiva);
                        dBase = bSuma(oTmpIvas.getBas(), pdPieGesFac);
                        // Muy importante hemos LEIDO previamente
                        gestorTMPIVAS.AcumulaBas(piPieGesTiva, dBase);
                        dBase = bSuma(dTotal, pdPieGesFac);
                    }
                }
            }

            // Ahora ya calculamos porcentajes
            // ---------------------------------------------------------------------
            pdTOTALBases = 0;
            pcSQL = "SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, fdTmpBasPV, fdTmpBasTR, fdTmpReq, fdTmpDto"
                    + " FROM TmpIvas ORDER BY fiTmpTip";

            cTMP = db.rawQuery(pcSQL, null);

            if (cTMP.moveToFirst()) {
                int i = 0;
                dIvaReq = 0;
                dIvaRes = 0;
                dReq = 0;
                dIvaTot = 0;
                dBaseRes = 0;
                dIvaProm = 0;
                dReqProm = 0;
                dReqRes = 0;
                dReqBaseRes = 0;
                do {

                    // No considerar tipo IVA a 0
                    if (cTMP.getInt(0) != 0) {
                        dSuma = cTMP.getFloat(7); // DTM Hijo
                        dSuma = Redondea(dSuma, 2);
                        dBase = cTMP.getFloat(1);
                        dBase = Redondea(dBase, 2);
                        dBasProm = cTMP.getFloat(3);
                        dBasProm = Redondea(dBasProm, 2);
                        dEquival = cTMP.getFloat(2);
                        dEquival = Redondea(dEquival, 2);

                        dIvaTot = bPorcen(dBase, dEquival);
                        dIvaTot = Redondea(dIvaTot, 2);

                        // TivaProm 2 adds the promotional tax into the type's IVA. TivaProm 1
                        // keeps it apart in dIvaProm.
                        if (dBasProm != 0) {
                            if (oGeneral.getTivaProm() == 2) {
                                // Otro IVA + Prom
                                dIvaTot = bSuma(dIvaTot, Redondea(bPorcen(dBasProm, dEquival), 2));
                            }
                            if (oGeneral.getTivaProm() == 1) {
                                // Doble IVA
                                dIvaProm = bPorcen(dBasProm, dEquival);
                                dIvaProm = Redondea(dIvaProm, 2);
                            }
                        }

                        // Calculo IVA del PV
                        dIvaRes = bPorcen(cTMP.getFloat(4), cTMP.getFloat(2));
                        dIvaRes = Redondea(dIvaRes, 2);

                        // Calculo Residuos
                        dBaseRes = bPorcen(cTMP.getFloat(5), cTMP.getFloat(2));
                        dBaseRes = Redondea(dBaseRes, 2);

                        // Acumulamos PV y TR para imprimir
                        pdPV = bSuma(pdPV, cTMP.getFloat(4));
                        pdTR = bSuma(pdTR, cTMP.getFloat(5));

                        // Hay que encontrar PORCENTAJE Equivalencia
                        if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                            dReq = cTMP.getFloat(6);
                            dIvaReq = bPorcen(cTMP.getFloat(1), dReq);
                            dIvaReq = Redondea(dIvaReq, 2);
                            if (cTMP.getFloat(3) != 0) {
                                if (oGeneral.getTivaProm() == 2) {
                                    dIvaReq = bSuma(dIvaReq,
                                            Redondea(bPorcen(cTMP.getFloat(3), cTMP.getFloat(6)), 2));
                                }
                                if (oGeneral.getTivaProm() == 1) {
                                    // Doble IVA
                                    dReqProm = Redondea(bPorcen(cTMP.getFloat(3), cTMP.getFloat(6)), 2);
                                }
                            }
                            // Calcular EquiVal del PV
                            dReqRes = Redondea(bPorcen(cTMP.getFloat(4), cTMP.getFloat(6)), 2);

                            // EquiVal de Residuos
                            dReqBaseRes = Redondea(bPorcen(cTMP.getFloat(5), cTMP.getFloat(6)), 2);
                        }
                        gestorTMPIVAS.AcumulaIVAS(cTMP.getInt(0), dIvaTot, dIvaProm, dIvaRes,
                                dBaseRes, dIvaReq, dReqProm, dReqRes, dReqBaseRes);

                        // The subtotal shown is the base minus the footer discount that the first
                        // pass added from fdTmpDto.
                        arrSub[i] = fFormataVer((dBase - dSuma), 2);
                        arrDto[i] = fFormataVer(dSuma, 2);
                        arrTip[i] = String.format(Locale.getDefault(), "%d", cTMP.getInt(0));

                        arrBas[i] = fFormataVer(dBase, 2);
                        arrIva[i] = fFormataVer(dEquival, 2);
                        arrCIva[i] = fFormataVer(dIvaTot, 2);

                        arrReq[i] = fFormataVer(dReq, 2);
                        arrCReq[i] = fFormataVer(dIvaReq, 2);

                        if (i == 0) {
                            pdBas0 = dBase;
                        }
                        if (i == 1) {
                            pdBas1 = dBase;
                        }
                        if (i == 2) {
                            pdBas2 = dBase;
                        }
                        if (i == 3) {
                            pdBas3 = dBase;
                        }

                        // Como máximo 4 tipos
                        i++;
                        // Only four display slots exist. A fifth or later non-zero type overwrites
                        // slot 3.
                        if (i > 3) {
                            i = 3;
                        }
                    }

                    // Acumulamos Totales
                    // Tipoded IVA+REQ+PR
                    dTOT = dTOT + cTMP.getFloat(1) + dIvaTot + dIvaReq;
                    // Total Bases
                    pdTOTALBases = bSuma(pdTOTALBases, cTMP.getFloat(1));

                } while (cTMP.moveToNext());
            }
            cTMP.close();

            // Si financiación aplicamos porcentaje a bases calculadas
            // .............................................................
            if (oPedidosCab.getFinPorce() != 0) {
                // Financing is a percentage of dTOT, which already includes IVA and REQ, not of
                // the bases alone.
                pdFinan = bPorcen(dTOT, oPedidosCab.getFinPorce());
                pdFinan = Redondea(pdFinan, 2);
            }
            // A negative financing amount is dropped.
            if (pdFinan < 0)
                pdFinan = 0;

            if (pdFinan != 0) {
                // Una vez aplicado el porcentaje calculamos el IVA
                // Tomamos el IVA de financiación y solo se podrá aplicar 1 iva
                // los reg. C.Equi aplicamos su porcentaje
                // .........................................................................
                if (oPedidosCab.getFinIVA() != 0) {
                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());
                    // Guardamos datos de IVA para imprimir
                    pdPivaFin = oTmpIvas.getIVA();

                    pdCIVAFin = Redondea(bPorcen(pdFinan, oTmpIvas.getIVA()), 2);

                    if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                        pdPreqFin = oTmpIvas.getREQ();
                        if (pdPreqFin != 0) {
                            pdCREQFin = Redondea(bPorcen(pdFinan, oTmpIvas.getREQ()), 2);
                        }
                    }
                }
            }

            // TOTAL = TotalBasesconIVAREQ + BasesFinanciación+Ivas de financiación
            pdTOTAL = Redondea(dTOT + pdFinan + pdCIVAFin + pdCREQFin, 2);

            // TOTALBASES = BASES + Financiación
            // ............................................................
            pdTOTALBases = bSuma(pdTOTALBases, pdFinan);

            // Fianza
            pdFia = pdPieFianza;
            pdFinan1 = pdFinan;
            // With a blank pcShPedido the charges just calculated are used. Otherwise the amounts
            // stored in the order header are used.
            if (pcShPedido.trim().equals("")) {
                pdLog = pdPieLogi;
                pdGesFac = pdPieGesFac;
            } else {
                pdLog = oPedidosCab.getLogImporte();
                pdGesFac = oPedidosCab.getGesFacImp();
            }
            pdTOT = pdTOTAL;
            pdPAG = oPedidosCab.getPagado();
            pdEFE = oPedidosCab.getEfec();

        } catch (Exception Ex) {
            // On any failure the totals keep whatever was reached so far, and only a message is
            // shown.
            Aviso("ERROR (fxOrdenaT)");
        }
    }


    /**
     * Spreads one line's base over up to five IVA types and adds the result into TmpIvas. Each
     * 8-character slot of the distribution string is a 2-digit IVA type followed by a 6-digit
     * percentage in thousandths.
     */
    private void fxOrdenaDiva(boolean AnaliArt, float dBase, String pcDist,
                              String pcDto, float dSubTo, float dPorIVAConam, String pcVerde,
                              String pcDosLin, int for_reg, float dPorcTR, float pdPorcREQ,
                              float dIvaProm) {
        try {
            int i;
            String cDist = "";
            float dFinal;
            int x;
            float dSub, dSubAcum, dImpPV, dImpTR;
            // Se conservan de un tramo al siguiente
            float dBaD = 0, dBasPV = 0, dBasTR = 0, dBasProm = 0;

            // Si tenemos varios repartos nos quedamos con el indicado
            if (AnaliArt) {
                // A partir del pos 49
                i = StringToInteger(oGeneral.getVarios().substring(48, 50));
                if (i >= 0) {
                    // Builds a single slot of the chosen type at 100.000%, padded to 40 characters
                    // (five slots of 8), so the whole base goes to one type.
                    cDist = "" + String.format(Locale.getDefault(), "%02d", i) + "100000";
                    cDist = RPAD(cDist, 40);
                } else {
                    cDist = pcDist;
                }

            } else {
                cDist = pcDist;
            }
            dFinal = 0;
            for (i = 0; i <= 4; i++) {
                // Leer distribución IVA por línea y pCalcular importe base diIva
                x = i * 8;
                String strPos = cDist.substring(x, (x + 2));
                x += 2;
                String strPos2 = cDist.substring(x, (x + 6));
                int diva = StringToInteger(strPos);
                // The six digits are thousandths of a percent, so "100000" becomes 100.000% and
                // "033333" becomes 33.333%.
                float dIva = bDivisionD(StringTofloat(strPos2), 1000, 3);
                dSub = Redondea(bPorcen(dBase, dIva), piDeciLin);
                if (dSub != 0) {
                    dFinal = bSuma(dFinal, dSub);
                    // Asignar resto en último registro
                    x = (i + 1) * 8;
                    // The rounding remainder goes to the slot whose following slot is blank. For
                    // example, three slots of 33.333% on a base of 1.00 give 0.33 each, 0.99 in
                    // total, so the third slot gets 0.34.
                    if (cDist.substring(x, (x + 8)).trim().equals("")) {
                        if (dFinal != dBase) {
                            dSub = bSuma(dSub, bResta(dBase, dFinal));
                        }
                    }

                    // .............................................................
                    // Es posible que no discriminemos el IVA por un tema de dos
                    if (pcDos.trim().equals("1")) {
                        if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0")) {
                            diva = 0;
                        }
                    }

                    // Buscar el tipo IVA correspondiente
                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(diva);
                    // An unknown type is stored under type 0, and the base fields then keep the
                    // values carried from the previous slot.
                    if (oTmpIvas == null) {
                        // Forzamos Tipo a 0
                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(0);
                        diva = 0;
                    } else {
                        dBaD = oTmpIvas.getBaD();
                        dBasPV = oTmpIvas.getBasPV();
                        dBasTR = oTmpIvas.getBasTR();
                        dBasProm = oTmpIvas.getBasProm();
                    }
                    // Acumulamos al SubBase
                    dSubAcum = Redondea(bSuma(oTmpIvas.getSub(), dSub), piDeciLin);
                    // BaD grows only when pcDto is "1" and pcDosLin is "0". Otherwise the stored
                    // BaD read above is written back unchanged.
                    if (pcDto.trim().equals("1")) {
                        if (pcDosLin.trim().equals("0")) {
                            dBaD = Redondea(bSuma(oTmpIvas.getBaD(), dSub), piDeciLin);
                        }
                    }
                    // .........................................................................
                    // Cálculo Base a PV en Color si Retorno de Env. Vacíos
                    // .........................................................................
                    if (!oGeneral.getVerde().trim().equals("0")) {
                        if (oPedidosCab.getPV().trim().equals("1")) {
                            // Importe PV repartido según el % de este IVA
                            dImpPV = bMultiplica(dSubTo, dPorIVAConam);
                            dImpPV = Redondea(dImpPV, 2);
                            dImpPV = bPorcen(dImpPV, dIva);
                            dImpPV = Redondea(dImpPV, piDeciLin);
                            dBasPV = bSuma(oTmpIvas.getBasPV(), dImpPV);
                            dBasPV = Redondea(dBasPV, piDeciLin);
                            // Only mode "2" subtracts PV from the sub-base. Other non-"0" modes
                            // just keep it in BasPV.
                            if (oGeneral.getVerde().trim().equals("2")) {
                                // Restamos si NO estamos simulando
                                dSubAcum = bResta(dSubAcum, dImpPV);
                                dSubAcum = Redondea(dSubAcum, piDeciLin);
                                if (pcVerde.trim().equals("1")) {
                                    if (pcDosLin.trim().equals("0")) {
                                        dBaD = bResta(dBaD, dImpPV);
                                        dBaD = Redondea(dBaD, piDeciLin);
                                    }

                                }
                            }
                        }
                    }

                    // .........................................................................
                    // Cálculo Bases residuos los restamos a las bases imponibles a cada línea
                    if ((!(oGeneral.getResiduos().trim().equals("0"))) & (for_reg != 0)) {
                        if (oPedidosCab.getTR().trim().equals("1")) {
                            // Se restará a cada línea su %Residuo, donde el %Residuo
                            // depende del % asociado al
                            // artículo o proveedor
                            // o para_reg<>0 y se aplicará el % asignado en dPorcTR

                            // 1.- Se restará el % del artículo o proveedor a la línea
                            if (for_reg == 1) {
                                // In mode "1" the residue is taken as a straight percentage of the
                                // line. In the other mode the line already contains it, so it is
                                // backed out. For example, a base of 110 with 10% gives 110 / 1.10
                                // = 100, so the residue is 10.
                                if (oGeneral.getResiduos().trim().equals("1")) {
                                    // Se restará directamente
                                    dImpTR = Redondea(bPorcen(dBase, dPorcTR), piDeciLin);
                                } else {
                                    // Se incluye en la línea y debemos obtener el monto
                                    // original
                                    dImpTR = bDivisionD(bSuma(100, dPorcTR), 100, piDeciLin);
                                    dImpTR = bDivisionD(dBase, dImpTR, piDeciLin);
                                    dImpTR = bResta(dBase, dImpTR);
                                }
                            } else {
                                // 2.- Se resta el % de Residuos de forma independiente sobre la base
                                dImpTR = bMultiplica(dSubTo, dPorcTR);
                                dImpTR = Redondea(dImpTR, piDeciLin);
                                // Sin base no aplicamos residuos
                                if (dBase == 0)
                                    dImpTR = 0;
                            }

                            // Ahora le aplicamos su porcentaje en función de su IVA
                            dImpTR = bPorcen(dImpTR, dIva);
                            dImpTR = Redondea(dImpTR, piDeciLin);
                            // Acumulamos la base de residuos de TMPIVAS
                            dBasTR = Redondea(bSuma(oTmpIvas.getBasTR(), dImpTR), piDeciLin);
                            // Residuos restaramos
                            if (oGeneral.getResiduos().trim().equals("2")) {
                                // Le restamos los residuos al subtotal
                                dSubAcum = bResta(dSubAcum, dImpTR);
                                dSubAcum = Redondea(dSubAcum, piDeciLin);
                                if (pcVerde.trim().equals("1")) {
                                    if (pcDosLin.trim().equals("0")) {
                                        dBaD = bResta(dBaD, dImpTR);
                                        dBaD = Redondea(dBaD, piDeciLin);
                                    }
                                }
                            }
                        }
                    }

                    // ............................................................................
                    // Cálculo Bases IVA Promocional
                    if (oPedidosCab.getIvaProm() != 0) {
                        // The promotional base is only recalculated when the line has no REQ
                        // percentage. Otherwise the stored value is written back as read.
                        if (pdPorcREQ == 0) {
                            dBasProm = Redondea(bMultiplica(dSubTo, dIvaProm), piDeciLin);
                            dBasProm = bPorcen(dBasProm, dIva);
                            dBasProm = Redondea(dBasProm, piDeciLin);
                            dBasProm = bSuma(oTmpIvas.getBasProm(), dBasProm);
                        }
                    }

                    // Acumulamos en TMPIVAS
                    gestorTMPIVAS.Acumula(diva, dSubAcum, dBaD, dBasPV, dBasTR, dBasProm);
                } // Si dSub<>0 y %<>0
            }
        } catch (Exception ex) {
            Aviso("ERROR (fxOrdenaDiva)");
        }
    }

    /**
     * Looks up the fee for an amount in up to ten bands. The first band whose limit is at least
     * the absolute amount, or whose limit is 0 (no upper limit), wins. The sign of the amount is
     * restored on the fee. For example, -50 with Hasta1 = 100 gives -Valor1. If no band matches,
     * the fee is 0.
     */
    private float CalGes(float dBase) {
        boolean bNegativo = false;
        // Comprobar si tiene valor
        float fdLo = dBase;
        if (fdLo < 0) {
            fdLo = 0 - fdLo;
            bNegativo = true;
        }
        // Comprobar el límite
        float temp = 0;
        // No haremos iteración la hacemos a saco

        if (fdLo <= oTabGesFac.getHasta1() | oTabGesFac.getHasta1() == 0)
            temp = oTabGesFac.getValor1();
        else if (fdLo <= oTabGesFac.getHasta2() | oTabGesFac.getHasta2() == 0)
            temp = oTabGesFac.getValor2();
        else if (fdLo <= oTabGesFac.getHasta3() | oTabGesFac.getHasta3() == 0)
            temp = oTabGesFac.getValor3();
        else if (fdLo <= oTabGesFac.getHasta4() | oTabGesFac.getHasta4() == 0)
            temp = oTabGesFac.getValor4();
        else if (fdLo <= oTabGesFac.getHasta5() | oTabGesFac.getHasta5() == 0)
            temp = oTabGesFac.getValor5();
        else if (fdLo <= oTabGesFac.getHasta6() | oTabGesFac.getHasta6() == 0)
            temp = oTabGesFac.getValor6();
        else if (fdLo <= oTabGesFac.getHasta7() | oTabGesFac.getHasta7() == 0)
            temp = oTabGesFac.getValor7();
        else if (fdLo <= oTabGesFac.getHasta8() | oTabGesFac.getHasta8() == 0)
            temp = oTabGesFac.getValor8();
        else if (fdLo <= oTabGesFac.getHasta9() | oTabGesFac.getHasta9() == 0)
            temp = oTabGesFac.getValor9();
        else if (fdLo <= oTabGesFac.getHasta10() | oTabGesFac.getHasta10() == 0)
            temp = oTabGesFac.getValor10();

        // Para acabar si negativo
        if (bNegativo == true)
            temp = 0 - temp;

        return temp;

    }

    /**
     * Logi charge. Acum picks the measure: "1" uses pdPieLogPes, "2" pdPieLogVol and "3"
     * pdPieLogImp. The bands are then matched in the same way as in CalGes.
     */
    private float CalcuLogi() {
        boolean bNegativo = false;
        float fdLo;

        // Comprobar si tiene valor
        if (pdPieLogPes < 0) {
            // Hacer positivo
            pdPieLogPes = 0 - pdPieLogPes;
            // Preparar para negativo
            bNegativo = true;
        }
        // Identificar sobre que valor tenemos que trabajar
        fdLo = 0;
        if (oTabLogi.getAcum().trim().equals("1")) {
            fdLo = pdPieLogPes;
        }
        if (oTabLogi.getAcum().trim().equals("2")) {
            fdLo = pdPieLogVol;
        }
        if (oTabLogi.getAcum().trim().equals("3")) {
            fdLo = pdPieLogImp;
        }// Comprobamos si hay que cobrar gasto s/D-F

        boolean bAplicaPL = true;

        // Documents of type "D" pay no charge when the table's Devol flag is "0".
        if (oPedidosCab.getTipoDoc().trim().equals("D")) {
            if (oTabLogi.getDevol().trim().equals("0")) {
                bAplicaPL = false;
            }
        }

        // Comprobar el límite
        float fdValor = 0;
        String fcTipo = "";

        if (bAplicaPL == true) {
            if (fdLo <= oTabLogi.getHasta1() | oTabLogi.getHasta1() == 0) {
                fcTipo = oTabLogi.getTipo1();
                fdValor = oTabLogi.getValor1();
            } else if (fdLo <= oTabLogi.getHasta2() | oTabLogi.getHasta2() == 0) {
                fcTipo = oTabLogi.getTipo2();
                fdValor = oTabLogi.getValor2();
            } else if (fdLo <= oTabLogi.getHasta3() | oTabLogi.getHasta3() == 0) {
                fcTipo = oTabLogi.getTipo3();
                fdValor = oTabLogi.getValor3();
            } else if (fdLo <= oTabLogi.getHasta4() | oTabLogi.getHasta4() == 0) {
                fcTipo = oTabLogi.getTipo4();
                fdValor = oTabLogi.getValor4();
            } else if (fdLo <= oTabLogi.getHasta5() | oTabLogi.getHasta5() == 0) {
                fcTipo = oTabLogi.getTipo5();
                fdValor = oTabLogi.getValor5();
            } else if (fdLo <= oTabLogi.getHasta6() | oTabLogi.getHasta6() == 0) {
                fcTipo = oTabLogi.getTipo6();
                fdValor = oTabLogi.getValor6();
            } else if (fdLo <= oTabLogi.getHasta7() | oTabLogi.getHasta7() == 0) {
                fcTipo = oTabLogi.getTipo7();
                fdValor = oTabLogi.getValor7();
            } else if (fdLo <= oTabLogi.getHasta8() | oTabLogi.getHasta8() == 0) {
                fcTipo = oTabLogi.getTipo8();
                fdValor = oTabLogi.getValor8();
            } else if (fdLo <= oTabLogi.getHasta9() | oTabLogi.getHasta9() == 0) {
                fcTipo = oTabLogi.getTipo9();
                fdValor = oTabLogi.getValor9();
            } else if (fdLo <= oTabLogi.getHasta10() | oTabLogi.getHasta10() == 0) {
                fcTipo = oTabLogi.getTipo10();
                fdValor = oTabLogi.getValor10();
            }
        }
        // Tipo "P": el valor se aplica por unidad acumulada
        if (!fcTipo.trim().equals("")) {
            // Type "P" multiplies the value by the measure, so 0.05 with a measure of 200 gives
            // 10.00. A blank type, or no matching band, gives no charge.
            if (fcTipo.trim().equals("P")) {
                fdValor = fdValor * fdLo;
            }
        } else {
            fdValor = 0;
        }
        // valor de salida
        fdLo = Redondea(fdValor, piDeciLin);
        if (bNegativo == true)
            fdLo = 0 - fdLo;

        return fdLo;
    }

}
