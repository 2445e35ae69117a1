package quaritix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorTmpIvas;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.TabGesFac;
import quaritix.beans.TabLogi;
import quaritix.beans.TmpIvas;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener, FinDialogoFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener, WSComprobarExiPed.AsyncResponse {

    private SQLiteDatabase db;
    private GestorTmpIvas gestorTMPIVAS;

    private General oGeneral;
    private PedidosCab oPedidosCab;
    private TmpIvas oTmpIvas;
    private TabGesFac oTabGesFac;
    private TabLogi oTabLogi;

    /**
     * Static, so every instance shares one order key. These fields select the PedidosLin rows in
     * BaseTOTAL.
     */
    private static String pcShEmisor;
    private static String pcShPedido;
    private static int piShCentro;
    private static String pcShSerie;
    private static int piShEjer;
    private static float pdShNumero;
    private String pcDos;
    private int piDeciLin;
    private int piTivCli;

    private float pdFinan, pdCIVAFin, pdPivaFin, pdCREQFin, pdPreqFin;
    /**
     * BaseTOTAL resets and fills the logistics weight, volume and amount and the fianza.
     * BaseTOTALT fills the logistics and expense charges and pdTOTALREGA.
     */
    private float pdPieGesFac, pdPieLogi, pdPieLogPes, pdPieLogVol, pdPieLogImp, pdPieFianza, pdTOTALREGA;
    private int piPieGesTiva, piPieLogTiva;
    private float pdTOTALBases;

    /**
     * Rebuilds TmpIvas from the order's lines. BaseTOTALT must run after it, since it reads these
     * per-type totals and piTivCli.
     */
    private void BaseTOTAL() {

        pdPieLogPes = 0;
        pdPieLogVol = 0;
        pdPieLogImp = 0;
        pdPieFianza = 0;

        String lcQuery;
        boolean lbFac;
        int liTIVA, liTivCli;
        float ldImporte, ldImpGen, ldImpGenBon, ldBD, ldBasPV, ldBasTR, ldBasProm;
        float ldCantidad, ldImpPV, ldImpTR;
        Cursor oTabla;

        // Set before the try so that, if IniIVAS fails, the logistics and invoice-expense charges
        // fall back to the general IVA types in BaseTOTALT.
        piTivCli = -1;

        try {

            // A failure here also skips Acerado and IniIVAS, since they share this try. The line
            // loop still runs on whatever TmpIvas holds.
            lcQuery = "UPDATE TmpEnvase SET fdEnvEnt = " + MdShared.FloatToString(0, 0) + " WHERE TmpEnvase.fcEnvCod <> ''";
            db.execSQL(lcQuery);

            // Inicializamos la tabla de Totales por IVAS
            gestorTMPIVAS.Acerado();

            liTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());
            piTivCli = liTivCli;

        } catch (Exception ex) {
            AvisoYN("ERROR (BaseTOTAL(1))", ex.getMessage(), getActivity());
        }

        // Recorremos el detalle para ir acumulando los importes por tipo de IVAS
        try {

            // Columns are read by position (0 to 48), so reordering or inserting in this select
            // list shifts every getX(n) below. The %f number has any comma replaced by a dot so
            // locales with a comma decimal separator still give a valid SQL literal. A non-numeric
            // pcShEmisor throws here and is reported as BaseTOTAL(2).
            lcQuery = "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, fiTIVA, fcDtoPP, fdIPV, " +
                    "fcFia, fiTR, fdITR, fdPrTarifa, fcTipArt, fdPesCsm, fdVolCsm, fdCANAlm, fdPesAlm, " +
                    "fdVolAlm, fdCANLog, fdPesLog, fdVolLog, fdCANCom, fdPesCom, fdVolCom, fdCANCsm, " +
                    "fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, fcEnvBasCod, fiEnvBasPrs, fdCANBas, " +
                    "fdEnvBasCan, fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, fcEnvComCod, fiEnvComPrs, " +
                    "fdEnvComCan, fcEnvCsmCod, fiEnvCsmPrs, fiUnd, fdEnvCsmCan, " +
                    "fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, fcArticulo , fiPress, fcPelTipoIva " +
                    "FROM PedidosLin " + " WHERE PedidosLin.fcPed = '" + pcShPedido + "'" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) +
                    " AND PedidosLin.fcSer = '" + pcShSerie + "'" +
                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor)) +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +
                    " AND PedidosLin.fcTeleventa = '0'" +
                    " ORDER BY fiLinea, fiSublinea ";

            oTabla = db.rawQuery(lcQuery, null);

            if (oTabla.moveToFirst()) {

                do {

                    // Solo se acumulan las lineas cuyo articulo tiene fcArtGrefu = '1'
                    lbFac = false;

                    if (oTabla.getString(0).trim().equals("0")) {

                        // Lines with article "***" are never looked up, so they are never
                        // accumulated.
                        if (!oTabla.getString(46).trim().equals("***")) {

                            lcQuery = "SELECT fcArtGrefu FROM Articulos" +
                                    " WHERE Articulos.fcArtCodigo = '" + MdShared.LPAD(oTabla.getString(46), 15) + "'" +
                                    " AND Articulos.fiArtPrese = " + oTabla.getInt(47) +
                                    " AND Articulos.fcArtGrefu = '1'";

                            // A non-zero result means the article has fcArtGrefu '1'. Only those
                            // lines feed the totals.
                            if (ExecuteScalar(lcQuery) != 0) {
                                lbFac = true;
                            }
                        }
                    }

                    if (lbFac) {

                        ldCantidad = oTabla.getFloat(1);
                        ldImporte = ldCantidad * oTabla.getFloat(2);
                        ldImporte = MdShared.Redondea(ldImporte, piDeciLin);

                        // Aplicamos el primer tipo de descuento
                        if (oTabla.getFloat(3) != 0) {

                            // "%" treats fdDto as a percentage: 10.00 at 5 gives 9.50. Any other
                            // type is an amount per unit: 4 units at 0.25 take 1.00 off.
                            if (oTabla.getString(4).trim().equals("%"))
                                ldImporte = ldImporte - (ldImporte * oTabla.getFloat(3)) / 100;
                            else
                                ldImporte = ldImporte - (ldCantidad * oTabla.getFloat(3));

                        }

                        ldImporte = MdShared.Redondea(ldImporte, piDeciLin);
                        liTIVA = oTabla.getInt(5);

                        if (pcDos.trim().equals("1"))
                        {
                            // The second character of getGesDOS() set to '0' forces IVA type 0
                            // when pcDos is "1". A shorter string throws and stops the whole line
                            // loop.
                            if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0")) // Excento de IVA
                                liTIVA = 0;
                        }

                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(liTIVA);

                        if (oTmpIvas != null) {

                            ldImpGen = oTmpIvas.getSub();
                            ldBD = oTmpIvas.getBaD();
                            ldBasPV = oTmpIvas.getBasPV();
                            ldBasTR = oTmpIvas.getBasTR();
                            ldBasProm = oTmpIvas.getBasProm();

                        } else {

                            // An IVA type with no TmpIvas row is booked under type 0. If type 0 is
                            // missing too, the next line throws.
                            liTIVA = 0;
                            oTmpIvas = gestorTMPIVAS.LeeTmpIvas(liTIVA);
                            ldImpGen = 0;
                            ldBD = 0;
                            ldBasPV = 0;
                            ldBasTR = 0;
                            ldBasProm = 0;

                        }

                        // Values passed to Acumula are the row's previous totals plus this line's
                        // share, not deltas. In the fallback branch, BaD, BasPV, BasTR and BasProm
                        // start from 0 instead of the stored values.
                        ldImpGen = oTmpIvas.getSub() + ldImporte;

                        // Only lines with fcDtoPP '1' add to the BaD total, which is the base for
                        // the quantity discount.
                        if (oTabla.getString(6).trim().equals("1")) {

                            ldImpGenBon = oTmpIvas.getBaD() + ldImporte;
                            ldBD = ldImpGenBon;

                        }

                        // ACUMULAMOS EL PRECIO VERDE
                        if (!oGeneral.getVerde().trim().equals("0")) {

                            if (oPedidosCab.getPV().trim().equals("1")) {

                                ldImpPV = ldCantidad * oTabla.getFloat(7);
                                ldImpPV = MdShared.Redondea(ldImpPV, piDeciLin);
                                ldBasPV = oTmpIvas.getBasPV() + ldImpPV;

                                // Restamos los importes por PV
                                if (oGeneral.getVerde().trim().equals("2")) {

                                    ldImpGen = ldImpGen - ldImpPV;

                                    if (oTabla.getString(6).trim().equals("1") &&
                                            oTabla.getString(8).trim().equals("0"))
                                        ldBD = ldBD - ldImpPV;

                                }

                            }

                        }

                        // ACUMULAMOS EL RESIDUO SOLIDO
                        if (!oGeneral.getResiduos().trim().equals("0")) {
                            if (oTabla.getInt(9) != 0) {
                                if (oPedidosCab.getTR().trim().equals("1")) {

                                    // With fiTR 1, fdITR is a percentage. Residuos "1" adds it on
                                    // top: 100.00 at 5 gives 5.00. Otherwise the amount is taken
                                    // as already including it: 100.00 - 100.00 / 1.05 = 4.76. Any
                                    // other fiTR is a per-unit amount: cantidad * fdITR.
                                    if (oTabla.getInt(9) == 1) {

                                        if (oGeneral.getResiduos().trim().equals("1"))
                                            ldImpTR = MdShared.Redondea((ldImporte * oTabla.getFloat(10) / 100), 2);
                                        else {

                                            ldImpTR = (oTabla.getFloat(10) + 100) / 100;
                                            ldImpTR = MdShared.Redondea((ldImporte - ldImporte / ldImpTR), 2);

                                        }

                                    } else
                                        ldImpTR = MdShared.Redondea(ldCantidad * oTabla.getFloat(10), piDeciLin);

                                    ldBasTR = oTmpIvas.getBasTR() + ldImpTR;

                                    if (oGeneral.getResiduos().trim().equals("2")) {

                                        ldImpGen = ldImpGen - ldImpTR;

                                        if (oTabla.getString(6).trim().equals("1") &&
                                                oTabla.getString(8).trim().equals("0"))
                                            ldBD = ldBD - ldImpTR;
                                    }
                                }
                            }
                        }

                        // Base Promocional
                        if (oPedidosCab.getIvaProm() != 0) {
                            // The promotional base collects only free lines (price 0), valued at
                            // tariff price: 6 units at 1.50 gives 9.00.
                            if (oTabla.getFloat(2) == 0) {
                                ldBasProm = oTmpIvas.getBasProm() + MdShared.Redondea(ldCantidad * oTabla.getFloat(11), 2);
                            }
                        }

                        // ACUMULAMOS LA FIANZA
                        if (oTabla.getString(8).trim().equals("1"))
                            pdPieFianza = pdPieFianza + ldImporte;

                        if (oPedidosCab.getFacLog().trim().equals("1"))

                        {
                            // Type "2" articles take weight and volume per unit from the
                            // consumption columns. Other articles use the first non-zero quantity
                            // among Alm, Log and Com. If none is set, they use the consumption
                            // quantity with the consumption weight and volume.
                            if (oTabla.getString(12).trim().equals("2"))

                            {
                                pdPieLogPes = pdPieLogPes + (ldCantidad * oTabla.getFloat(13));
                                pdPieLogVol = pdPieLogVol + (ldCantidad * oTabla.getFloat(14));
                                pdPieLogImp = pdPieLogImp + ldImporte;
                            } else

                            {
                                if (oTabla.getFloat(15) != 0)

                                {
                                    pdPieLogPes = pdPieLogPes + (oTabla.getFloat(15) * oTabla.getFloat(16));
                                    pdPieLogVol = pdPieLogVol + (oTabla.getFloat(15) * oTabla.getFloat(17));
                                } else {
                                    if (oTabla.getFloat(18) != 0)

                                    {
                                        pdPieLogPes = pdPieLogPes + (oTabla.getFloat(18) * oTabla.getFloat(19));
                                        pdPieLogVol = pdPieLogVol + (oTabla.getFloat(18) * oTabla.getFloat(20));

                                    } else

                                    {

                                        if (oTabla.getFloat(21) != 0)

                                        {
                                            pdPieLogPes = pdPieLogPes + (oTabla.getFloat(21) * oTabla.getFloat(22));
                                            pdPieLogVol = pdPieLogVol + (oTabla.getFloat(21) * oTabla.getFloat(23));
                                        } else

                                        {
                                            pdPieLogPes = pdPieLogPes + (oTabla.getFloat(24) * oTabla.getFloat(13));
                                            pdPieLogVol = pdPieLogVol + (oTabla.getFloat(24) * oTabla.getFloat(14));
                                        }
                                    }
                                }

                                pdPieLogImp = pdPieLogImp + ldImporte;

                            }
                        }

                        // ACUMULAMOS EL IMPORTE Y ACTUALIZAMOS EL FICHERO TEMPORAL
                        gestorTMPIVAS.Acumula(liTIVA, ldImpGen, ldBD, ldBasPV, ldBasTR, ldBasProm);
                    }

                } while (oTabla.moveToNext());

            }

            oTabla.close();

        } catch (Exception ex) {
            AvisoYN("ERROR (BaseTOTAL(2))", ex.getMessage(), getActivity());
        }

    }

    /**
     * Turns the per-type totals into bases, IVA and surcharge quotas. It then adds the logistics,
     * invoice-expense and finance charges, leaving the grand total in pdTOTALREGA.
     */
    private void BaseTOTALT() {

        Cursor oTabla;
        float ldImpRRE, ldTot, ldImporte, ldDto = 0, ldTotBruto, ldBase, ldBaseRR, ldIVA, ldRRE, ldBasPV, ldBasTR, ldReq, ldImpReq, ldBasPVPro, ldBasTRPro;

        try {

            // Cursor para calcular los totalizadores de las bases de los IVAS

            String lcQuery;

            lcQuery = "SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR " +
                    "FROM TmpIvas ORDER BY fiTmpTip";

            oTabla = db.rawQuery(lcQuery, null);

            ldTot = 0;

            // Realizamos los totalizadores de las bases por tipo de IVAS
            if (oTabla.moveToFirst()) {

                do {

                    ldImporte = oTabla.getFloat(1);
                    ldDto = 0;

                    if (oPedidosCab.getDtoQto() != 0)

                    {

                        // The quantity discount is computed on the BaD total only and is added, so
                        // its sign decides the effect. BaD 200.00 at 3 gives 6.00.
                        ldDto = MdShared.Redondea((oTabla.getFloat(2) * oPedidosCab.getDtoQto()) / 100, 2);
                        ldImporte = oTabla.getFloat(1) + ldDto;

                    }

                    // Sumamos imprte pv
                    if (oGeneral.getVerde().trim().equals("1") || oGeneral.getVerde().trim().equals("2"))
                        ldImporte = ldImporte + oTabla.getFloat(3);

                    // Sumamos importe residuo
                    ldImporte = ldImporte + oTabla.getFloat(4);
                    ldTot = ldTot + ldImporte;

                    gestorTMPIVAS.AcumulaI(oTabla.getInt(0), ldDto, ldImporte);

                } while (oTabla.moveToNext());
            }

            oTabla.close();

            if (oPedidosCab.getFacLog().trim().equals("1")) {

                // The fourth character of getPlus() set to '0' means an empty order (ldTot 0)
                // carries no logistics charge. Otherwise the charge is calculated even on a zero
                // total.
                if (oGeneral.getPlus().substring(3, 4).trim().equals("0") && ldTot == 0) {

                    pdPieLogi = 0;
                    piPieLogTiva = 0;

                } else

                {

                    if (oTabLogi != null)
                    {

                        pdPieLogi = CalcuLogi();
                        piPieLogTiva = oGeneral.getTivaLog();
                        if (piTivCli != -1)
                            piPieLogTiva = piTivCli;

                        if (pcDos.trim().equals("1"))
                        {
                            if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0")) // Excento de IVA
                                piPieLogTiva = 0;
                        }

                        // A missing TmpIvas row for this type throws here and aborts the rest of
                        // the totals.
                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);
                        ldBase = oTmpIvas.getBas() + pdPieLogi;
                        gestorTMPIVAS.AcumulaBas(piPieLogTiva, ldBase);
                        ldTot = ldTot + pdPieLogi;

                    }
                }
            }

            // Invoice expenses never apply to documents of type "Pedido". They are computed on
            // ldTot, which already includes the logistics charge.
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido"))
                if (oPedidosCab.getGesFac().trim().equals("1")) // Calculo de gastos de factura
                {
                    if (oTabGesFac != null) {
                        pdPieGesFac = CalGes(ldTot);
                        piPieGesTiva = oGeneral.getTivaGF();
                        if (piTivCli != -1)
                            piPieGesTiva = piTivCli;

                        if (pcDos.trim().equals("1"))
                        {
                            // Uses the third character of getGesDOS(), where the line and
                            // logistics code use the second.
                            if (oGeneral.getGesDOS().substring(2, 3).equals("0")) // Excento de IVA
                                piPieGesTiva = 0;
                        }

                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieGesTiva);
                        ldBase = oTmpIvas.getBas() + pdPieGesFac;
                        gestorTMPIVAS.AcumulaBas(piPieGesTiva, ldBase);
                    }
                }

            // The sum of the fdTmpBas of every row, type 0 included, before taxes.
            pdTOTALBases = 0;

            lcQuery = "SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, fdTmpBasPV, fdTmpBasTR, fdTmpReq" +
                    " FROM TmpIvas ORDER BY fiTmpTip";

            oTabla = db.rawQuery(lcQuery, null);

            ldTotBruto = 0;
            ldImpRRE = 0;
            ldImpReq = 0;
            ldRRE = 0;
            ldIVA = 0;
            ldBasPV = 0;
            ldBasTR = 0;
            ldReq = 0;
            ldBasPVPro = 0;
            ldBasTRPro = 0;

            // Realizamos los totalizadores de las bases por tipo de IVAS
            if (oTabla.moveToFirst()) {

                do {

                    // Type 0 rows skip the tax step but still add their base to ldTotBruto,
                    // together with whatever ldRRE and ldReq hold from the previous row. With the
                    // fiTmpTip ordering, a type 0 row comes before any positive type, while both
                    // are still zero.
                    if (oTabla.getInt(0) != 0) {

                        ldBase = MdShared.Redondea(oTabla.getFloat(1), 2);
                        ldBaseRR = MdShared.Redondea(oTabla.getFloat(3), 2);
                        ldIVA = MdShared.Redondea(oTabla.getFloat(2), 2);
                        // IVA quota on the rounded base: 100.00 at 21 gives 21.00. For the
                        // promotional base, mode 2 adds its quota to the same figure, while mode 1
                        // keeps it apart in ldImpReq.
                        ldRRE = ldBase * ldIVA / 100;
                        ldRRE = MdShared.Redondea(ldRRE, 2);

                        if (ldBaseRR != 0)

                        {
                            if (oGeneral.getTivaProm() == 2)
                                ldRRE = ldRRE + MdShared.Redondea(ldBaseRR * ldIVA / 100, 2);

                            if (oGeneral.getTivaProm() == 1)
                                ldImpReq = MdShared.Redondea(ldBaseRR * ldIVA / 100, 2);

                        }

                        // CALCULAMOS LAS BASES/CUOTAS PV/TR/REQ (RM)
                        ldBasPV = MdShared.Redondea(oTabla.getFloat(4) * oTabla.getFloat(2) / 100, 2);
                        ldBasTR = MdShared.Redondea(oTabla.getFloat(5) * oTabla.getFloat(2) / 100, 2);

                        if (oPedidosCab.getRegFisReq().trim().equals("1"))

                        {
                            // The equivalence surcharge applies only when RegFisReq is "1": 100.00
                            // at 5.2 gives 5.20.
                            ldReq = MdShared.Redondea(oTabla.getFloat(1) * oTabla.getFloat(6) / 100, 2);

                            if (oTabla.getFloat(3) != 0) {
                                if (oGeneral.getTivaProm() == 2)
                                    ldReq = ldReq + MdShared.Redondea(oTabla.getFloat(3) * oTabla.getFloat(6) / 100, 2);

                                if (oGeneral.getTivaProm() == 1)
                                    ldImpRRE = MdShared.Redondea(oTabla.getFloat(3) * oTabla.getFloat(6) / 100, 2);

                            }

                            ldBasPVPro = MdShared.Redondea(oTabla.getFloat(4) * oTabla.getFloat(6) / 100, 2);
                            ldBasTRPro = MdShared.Redondea(oTabla.getFloat(5) * oTabla.getFloat(6) / 100, 2);

                        }

                        gestorTMPIVAS.AcumulaIVAS(oTabla.getInt(0), ldRRE, ldImpReq, ldBasPV, ldBasTR, ldReq, ldImpRRE, ldBasPVPro, ldBasTRPro);  // acumula las bases y cuotas

                    }

                    // The gross total is base plus IVA plus surcharge. PV and TR quotas are not
                    // added here.
                    ldTotBruto = ldTotBruto + oTabla.getFloat(1) + ldRRE + ldReq;
                    pdTOTALBases = pdTOTALBases + oTabla.getFloat(1);

                } while (oTabla.moveToNext());

            }

            oTabla.close();

            // Deteminacion de Importe por Recargo de Financiero
            if (oPedidosCab.getFinPorce() != 0) {

                // The finance charge is a percentage of the gross total including taxes, so 2 on
                // 1210.00 gives 24.20. Negative results are clamped to 0.
                pdFinan = MdShared.Redondea((oPedidosCab.getFinPorce() * ldTotBruto / 100), 2);
            }

            if (pdFinan < 0)
                pdFinan = 0;

            if (pdFinan != 0)

            {
                if (oPedidosCab.getFinIVA() != 0) {

                    // The charge's IVA and surcharge use the TmpIvas row of getFinIVA(). A missing
                    // row throws and is reported as fxOrdenaT, leaving the total unset.
                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());
                    pdPivaFin = oTmpIvas.getIVA();
                    pdCIVAFin = MdShared.Redondea((pdFinan * oTmpIvas.getIVA() / 100), 2);

                    if (oPedidosCab.getRegFisReq().trim().equals("1")) {

                        pdPreqFin = oTmpIvas.getREQ();

                        if (pdPreqFin != 0) {

                            pdCREQFin = MdShared.Redondea(pdFinan * oTmpIvas.getREQ() / 100, 2);

                        }
                    }
                }
            }

            ldTotBruto = ldTotBruto + pdFinan + pdCIVAFin + pdCREQFin;
            pdTOTALREGA = ldTotBruto;

            pdTOTALREGA = MdShared.Redondea(pdTOTALREGA, 2);

        } catch (Exception ex) {
            AvisoYN("ERROR (fxOrdenaT)", ex.getMessage(), getActivity());
        }

    }

}
