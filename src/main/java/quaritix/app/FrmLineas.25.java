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

// LINEAS DE LAS VENTAS EN LA TABLA PEDIDOSLIN

public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener, FinDialogoFragment.onSubmitListener,
                                                   DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener,
                                                   WSComprobarExiPed.AsyncResponse {

//region Variables

private General oGeneral;

private PedidosCab oPedidosCab;
    private TabLogi oTabLogi;
    private TabGesFac oTabGesFac;

private TmpIvas oTmpIvas;

//endregion

// region Documento

private static int piShEjer;
/**
 * These fields are static, so every instance of the fragment filters by the same document keys.
 */
private static String pcShSerie;
private static String pcShPedido;
private static String pcShEmisor;
private static int piShCentro;
private static float pdShNumero;

/**
 * Decimals for line amounts; tax amounts always round to 2.
 */
private int piDeciLin;

// endregion

    private String pcDos;

    //region Databases

    private SQLiteDatabase db;


    private GestorTmpIvas gestorTMPIVAS;
  //endregion

    private float TOTALDoc()
    {

        int liIva=-1;


        try {

            try {

                //Borramos envases Tmp
                String loSql="UPDATE TmpEnvase SET " +
                        "fdEnvEnt = " + MdShared.FloatToString(0,0) +
                        " WHERE TmpEnvase.fcEnvCod <> ''";
                // Every TmpEnvase row with a code gets fdEnvEnt reset to 0 each time the total is
                // computed.
                db.execSQL(loSql);



                gestorTMPIVAS.Acerado();
                liIva=gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(),oPedidosCab.getRegFis());
            }
            catch (Exception ex)
            {
                // -1 means the header gave no tax type, so logistics and billing fall back to
                // getTivaLog and getTivaGF. A failing UPDATE also skips IniIVAS and lands here.
                liIva=-1;
                AvisoYN("ERROR (BaseTOTAL(1))", ex.getMessage(),getActivity());
            }


            // Every c.getX(n) below reads by position. Index 46 is fcArticulo, and lines with
            // article "***" are skipped. Adding or reordering columns shifts every index.
            String loSql="SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, fiTIVA, fcDtoPP, fdIPV, fcFia, fiTR, fdITR, fdPrTarifa, fcTipArt, fdPesCsm, fdVolCsm, fdCANAlm, fdPesAlm, fdVolAlm, " +
                    "fdCANLog, fdPesLog, fdVolLog, fdCANCom, fdPesCom, fdVolCom, fdCANCsm," +
                    " fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, fcEnvBasCod, fiEnvBasPrs, fdCANBas, fdEnvBasCan, fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, " +
                    "fcEnvComCod, fiEnvComPrs, fdEnvComCan, fcEnvCsmCod, fiEnvCsmPrs, fiUnd, fdEnvCsmCan, fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, fcArticulo , fiPress, fcPelTipoIva" +
                    " FROM PedidosLin " +
                    " WHERE PedidosLin.fcPed = '" +pcShPedido+ "'" +
                    " AND PedidosLin.fiEje = " +String.format(Locale.getDefault(),"%04d",piShEjer)+
                    " AND PedidosLin.fcSer = '" +pcShSerie +"'" +
                    " AND PedidosLin.fiCen = " +String.format(Locale.getDefault(),"%d",piShCentro)+
                    " AND PedidosLin.fiTer = " +String.format(Locale.getDefault(),"%02d",Integer.parseInt(pcShEmisor))+
                    " AND PedidosLin.fdNum = " +String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".")+
                    " AND PedidosLin.fcTeleventa = '0'" +
                    " AND fdCan > 0" +
                    " ORDER BY fiLinea, fiSublinea ";

            final Cursor c = db.rawQuery(loSql, null);

            float lfBaseTOTAL = 0;

            float lfBasePP = 0;

            float lfCantidad = 0;
            float lfPrecio = 0;
            float lfDto = 0;
            float lfImporte = 0;
            float lfBaseAnt = 0;

            float lfBasePV = 0;
            float lfBaseTR = 0;

            float lfBasePMP = 0;

            float lfPesoLogista = 0;
            float lfUnidadesLogista = 0;


            if (c.moveToFirst()) {

                //Nos recorremos el cursor hasta que no haya más registros
                do {

                    //fcTeleventa == 0
                    if (c.getString(0).trim().equals("0")) {

                        if (!c.getString(46).trim().equals("***")) {


                            //fdCan
                            lfCantidad = c.getFloat(1);

                            if (lfCantidad > 0) {

                            //fdPRecio
                            lfPrecio = c.getFloat(2);

                            // The line amount is rounded to piDeciLin before and after the
                            // discount. With 2 decimals, 4 × 2.50 = 10.00; a "%" discount of 15
                            // gives 8.50, and any other fcTDto takes fdDto per unit: 10.00 - 0.20
                            // × 4 = 9.20.
                            lfImporte = MdShared.Redondea(lfPrecio * lfCantidad, piDeciLin);
                            lfDto = c.getFloat(3);


                            if (lfDto!=0)
                            {
                                //PORCENTAJE
                                if (c.getString(4).trim().equals("%"))
                                    lfImporte -= ((lfImporte * lfDto) / 100);
                                else
                                    lfImporte -= lfDto * lfCantidad;
                            }

                            lfImporte = MdShared.Redondea(lfImporte, piDeciLin);

                            //Obtenemos el IVA de la línea
                            int liIvaLinea = c.getInt(5);

                            //Nos cargamos el IVA de D.O.S.?
                            if (pcDos.trim().equals("1"))
                            {
                                // GesDOS must be at least 2 characters long, or substring throws
                                // and the whole total becomes 0. The same holds for Plus (4
                                // characters) and for the billing check below (3 characters).
                                if (oGeneral.getGesDOS().substring(1,2).trim().equals("0"))
                                    liIvaLinea = 0;                                          //Sin I.V.A.
                            }

                            //region Buscamos la base de la línea en Tmp_Iva

                            oTmpIvas = gestorTMPIVAS.LeeTmpIvas(liIvaLinea);

                            if (oTmpIvas != null)

                            {
                                // Load the stored totals for this type so that Acumula rewrites
                                // unchanged the bases this line adds nothing to.
                                lfBasePP = oTmpIvas.getSub();
                                lfBaseAnt = oTmpIvas.getBaD();
                                lfBasePV = oTmpIvas.getBasPV();
                                lfBaseTR = oTmpIvas.getBasTR();
                                lfBasePMP = oTmpIvas.getBasProm();

                            }
                            else
                            {
                                liIvaLinea = 0;

                                // Unknown tax types fall back to type 0, and the code below reads
                                // this row without a null check, so a type-0 row must already
                                // exist.
                                oTmpIvas = gestorTMPIVAS.LeeTmpIvas(liIvaLinea);

                                lfBasePP = 0;
                                lfBaseAnt = 0;
                                lfBasePV = 0;
                                lfBaseTR = 0;
                                lfBasePMP = 0;
                            }

                            // endregion

                            //Base PROVEEDOR PEDIDO
                            lfBasePP = oTmpIvas.getSub() + lfImporte;
                            //Base DESCUENTOS PROVEEDOR
                            if (c.getString(6).trim().equals("1"))
                                lfBaseAnt = oTmpIvas.getBaD() + lfImporte;

                            //PV
                            if (!(oGeneral.getVerde().trim().equals("0"))) {

                                // Verde "2" takes the PV amount out of the subtotal, and out of
                                // the discount base only for lines eligible for early payment
                                // (fcDtoPP "1") that are not F.I.A. TR below follows the same rule
                                // for Residuos "2".
                                if (oPedidosCab.getPV().trim().equals("1"))  //SI >>INCLUIMOS LINEA DE PV
                                {
                                    float lfPV = MdShared.Redondea(c.getFloat(7) * lfCantidad, piDeciLin);

                                    lfBasePV = oTmpIvas.getBasPV() + lfPV;

                                    //Descontamos el recargo del SuperTotal
                                    if (oGeneral.getVerde().trim().equals("2")) {
                                        //Base PROVEEDOR PEDIDO
                                        lfBasePP -= lfPV;
                                        //Base DESCUENTOS PROVEEDOR
                                        if (c.getString(6).trim().equals("1") && c.getString(8).trim().equals("0"))
                                            lfBaseAnt -= lfPV;
                                    }
                                }

                            }

                            //TR
                            if (!(oGeneral.getResiduos().trim().equals("0"))) {

                                if (!(c.getInt(9) == 0) && (oPedidosCab.getTR().trim().equals("1"))) //SI >>INCLUIMOS LINEA DE TR

                                {
                                    //tipo de residuo
                                    float lfTR = 0;
                                    if (c.getInt(9) == 1) {
                                        if (oGeneral.getResiduos().trim().equals("1"))
                                            lfTR = MdShared.Redondea(c.getFloat(10) * lfImporte / 100, 2);
                                        else
                                            lfTR = MdShared.Redondea((lfImporte - (lfImporte / (((c.getFloat(10)) + 100) / 100))), 2);
                                    } else
                                        lfTR = MdShared.Redondea((c.getFloat(10) * lfCantidad), piDeciLin);

                                    lfBaseTR = oTmpIvas.getBasTR() + lfTR;

                                    //Descontamos el recargo del Subtotal
                                    if (oGeneral.getResiduos().trim().equals("2")) {
                                        //Base PROVEEDOR PEDIDO
                                        lfBasePP -= lfTR;
                                        //Base DESCUENTOS PROVEEDOR
                                        if (c.getString(6).trim().equals("1") && c.getString(8).trim().equals("0"))
                                            lfBaseAnt -= lfTR;
                                    }
                                }

                            }

                            if (!(oPedidosCab.getIvaProm() == 0))  // SI SI >>INCLUIMOS LINEA DE PMP
                            {
                                // The PMP base only collects lines priced at zero, valued at
                                // fdPrTarifa × quantity.
                                if (c.getFloat(2) == 0) {
                                    //fdPrTarifa (PMP)
                                    float lfPMP = MdShared.Redondea(c.getFloat(11) * lfCantidad, 2);
                                    lfBasePMP = oTmpIvas.getBasProm() + lfPMP;
                                }
                            }

                            //F.I.A.
                            if (c.getString(8).trim().equals("1"))
                                lfBaseTOTAL += lfImporte;


                            if (oPedidosCab.getFacLog().trim().equals("1")) {
                                //-------------------------------------------
                                //Logística: Palets
                                //-------------------------------------------

                                if (c.getString(12).trim().equals("2")) //2.- Editado UMV            'fcTipArt
                                {
                                    //PESO/UNIDADES
                                    lfPesoLogista = lfCantidad * c.getFloat(13);
                                    lfUnidadesLogista = lfCantidad * c.getFloat(14);
                                } else if (!(c.getFloat(15) == 0)) //fdCANAlm
                                {
                                    lfPesoLogista += c.getFloat(15) * c.getFloat(16);
                                    lfUnidadesLogista += c.getFloat(15) * c.getFloat(17);
                                } else if (!(c.getFloat(18) == 0)) //fdCANLog
                                {
                                    lfPesoLogista += c.getFloat(18) * c.getFloat(19);
                                    lfUnidadesLogista += c.getFloat(18) * c.getFloat(20);
                                } else if (!(c.getFloat(21) == 0)) //fdCANCom
                                {
                                    lfPesoLogista += c.getFloat(21) * c.getFloat(22);
                                    lfUnidadesLogista += c.getFloat(21) * c.getFloat(23);
                                } else {
                                    lfPesoLogista += c.getFloat(24) * c.getFloat(13);
                                    lfUnidadesLogista += c.getFloat(24) * c.getFloat(14);
                                }
                            }


                            gestorTMPIVAS.Acumula(liIvaLinea,lfBasePP,lfBaseAnt,lfBasePV,lfBaseTR,lfBasePMP);

                        }

                    }

                    }
                }
                while (c.moveToNext());

            }

            c.close();



            // Second pass over the tax types. Each subtotal gets the early-payment amount
            // (fdTmpBaD × DtoQto / 100), the PV base when Verde is "1" or "2", and always the TR
            // base. With Verde "2" the PV amount was taken off each line's subtotal, so adding it
            // back here counts it once. Example: BaD 200.00 and DtoQto 2 give 4.00.
            Cursor cU = db.rawQuery("SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip", null);

            float lfTOTFactura = 0;

            if (cU.moveToFirst()) {

                do {

                    lfBasePP = cU.getFloat(1);

                    float lfBaseRP = 0;
                    if (!(oPedidosCab.getDtoQto() == 0)) {
                        lfBaseRP = MdShared.Redondea(cU.getFloat(2) * oPedidosCab.getDtoQto() / 100, 2);

                        lfBasePP = cU.getFloat(1) + lfBaseRP;
                    }

                    if (oGeneral.getVerde().trim().equals("1") || oGeneral.getVerde().trim().equals("2")) //SUMAMOS LA BASE DE PV
                        lfBasePP = lfBasePP + cU.getFloat(3);

                    //Total
                    lfBasePP = lfBasePP + cU.getFloat(4);

                    //grabo en elacumulado de iva
                    gestorTMPIVAS.AcumulaI(cU.getInt(0), lfBaseRP, lfBasePP);

                    lfTOTFactura = lfTOTFactura + lfBasePP;

                } while (cU.moveToNext());
            }

            //Cerramos el cursor
            cU.close();



            // ***** CALCULO DE LOS IMPUESTOS ********

                //LOGISTICA
                if (oPedidosCab.getFacLog().trim().equals("1")) {

                    //Siempre y cuando haya seleccionado oPLUS y osEnvase, o bien tenga I.V.A. en las líneas
                    if ((!oGeneral.getPlus().substring(3,4).trim().equals("0")) || (!(lfTOTFactura == 0))) {
                        if (oTabLogi !=null)
                        {

                        float lfLogis = CalcuLogi();

                        int liIvaLogista = oGeneral.getTivaLog();

                        // A tax type taken from the header overrides the terminal default for
                        // logistics, and for billing below.
                        if (liIva != -1)
                            liIvaLogista = liIva;

                        //Esto es para que no se cargue el IVA si en las propiedades de terminal
                        //se indica que se ha de seleccionar.
                        if (pcDos.trim().equals("1")) {
                            if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0"))
                                liIvaLogista = 0;
                        }


                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(liIvaLogista);

                        // AcumulaBas stores the new total of the base, so the stored value is read
                        // first and the charge is added to it.
                        float lfBaseLogis = oTmpIvas.getBas() + lfLogis;

                        gestorTMPIVAS.AcumulaBas(liIvaLogista, lfBaseLogis);

                        //Cargo en el Total
                        lfTOTFactura  = lfTOTFactura + lfLogis;

                    }
                }
            }

            //GESTION
            if ((!oPedidosCab.getDocDoc().trim().equals("Pedido")) && (oPedidosCab.getGesFac().trim().equals("1"))) {


                if (oTabGesFac != null)
                {
                    //Gestión de facturación
                    //Entro aki si es un ABONO, FACTURA...y tiene cargo por Gestión Facturación
                    float GES_return = CalGes(lfTOTFactura);
                    int liInd = oGeneral.getTivaGF();
                    if (liIva != -1)
                        liInd = liIva;              //Ha cambiado el tipo de IVA en la cabecera

                    //Esto es para que no se cargue el IVA si en las propiedades de terminal
                    //se indica que se ha de seleccionar.
                    if (pcDos.trim().equals("1")) {
                        if (oGeneral.getGesDOS().substring(2, 3).equals("0"))
                            liInd = 0;
                    }

                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(liInd);

                    GES_return += oTmpIvas.getBas();

                    gestorTMPIVAS.AcumulaBas(liInd, GES_return);

                    }

            }




            //Por último, nos recorremos el cursor de IVA´s

            cU = db.rawQuery("SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, fdTmpBasPV, fdTmpBasTR, fdTmpReq FROM TmpIvas ORDER BY fiTmpTip", null);


            // From here lfTOTFactura is rebuilt as base + VAT + surcharge for each type.
            lfTOTFactura=0;
            if (cU.moveToFirst()) {

            float lfIVA = 0;
            float limPROM= 0;
            float limPROMI= 0;
            float lfRecargo = 0;
            float curBasePV = 0;
            float curBaseTR = 0;
            float lfIVAI = 0;
            float limPROMI2= 0;

            do
            {
                if (!(cU.getInt(0) == 0))
                {
                    lfBasePP = MdShared.Redondea(cU.getFloat(1), 2);
                    limPROM = MdShared.Redondea(cU.getFloat(3), 2);

                    float lfPorIva = MdShared.Redondea(cU.getFloat(2), 2);
                    // Example: a base of 100.00 at 21% gives 21.00. TivaProm 2 adds the PMP tax
                    // into lfIVA; TivaProm 1 keeps it apart in limPROMI.
                    lfIVA = MdShared.Redondea(lfBasePP * lfPorIva / 100, 2);

                    if (!(limPROM == 0)) {
                        //Se suma el IVA de la base PMP
                        if (oGeneral.getTivaProm() == 2) {
                            lfIVAI = MdShared.Redondea(limPROM * lfPorIva / 100, 2);

                            lfIVA += lfIVAI;
                        }
                        //IVA de la base PMP aparte
                        if (oGeneral.getTivaProm() == 1) {
                            limPROMI = MdShared.Redondea(limPROM * lfPorIva / 100, 2);
                        }
                    }

                    //fdTmpBasPV * TIPO IVA
                    lfBasePV = MdShared.Redondea(cU.getFloat(4) * cU.getFloat(2) / 100, 2);

                    //fdTmpBasTR * TIPO IVA
                    lfBaseTR = MdShared.Redondea(cU.getFloat(5) * cU.getFloat(2) / 100, 2);


                    // The equivalence surcharge is only computed when the header's RegFisReq is
                    // "1".
                    if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                        //RECARGOS       //fdTmpBas * PORCENTAJE RECARGO
                        lfRecargo = MdShared.Redondea(cU.getFloat(1) * cU.getFloat(6) / 100, 2);

                        if (!(cU.getFloat(3) == 0)) {
                            if (oGeneral.getTivaProm() == 2) {
                                //fdTmpBasProm * PORCENTAJE RECARGO
                                lfRecargo += MdShared.Redondea(cU.getFloat(3) * cU.getFloat(6) / 100, 2);
                            }

                            if (oGeneral.getTivaProm() == 1) {
                                //fdTmpBasProm * PORCENTAJE RECARGO
                                limPROMI2 = MdShared.Redondea(cU.getFloat(3) * cU.getFloat(6) / 100, 2);
                            }
                        }
                        //fdTmpBasPV
                        curBasePV = MdShared.Redondea(cU.getFloat(4) * cU.getFloat(6) / 100, 2);
                        //fdTmpBasTR
                        curBaseTR = MdShared.Redondea(cU.getFloat(5) * cU.getFloat(6) / 100, 2);


                    }



                    gestorTMPIVAS.AcumulaIVAS(cU.getInt(0),lfIVA,limPROMI,lfBasePV,lfBaseTR,lfRecargo,limPROMI2,curBasePV,curBaseTR);

                }
                lfBasePP=cU.getFloat(1) ;
                lfTOTFactura = lfTOTFactura + lfBasePP + lfIVA + lfRecargo;

            }while (cU.moveToNext()) ;
            }
            cU.close();



            // lfBaseTOTAL held only the F.I.A. amounts until now.
            lfBaseTOTAL = lfBaseTOTAL + lfTOTFactura;



            float lfTotalFinal = 0;
            float lfFIN_return = 0;
            float lfFINPIVA = 0;
            float lfFINIVA = 0;
            float lfFINREQ = 0;


            int liIviva = 0;

            //FINALES
            if (!(oPedidosCab.getFinPorce() == 0)) {

                // Example: 2% of 500.00 gives 10.00. A negative result is clamped to 0 below. At
                // 21% the tax on it is 2.10.
                lfFIN_return = MdShared.Redondea(oPedidosCab.getFinPorce() * lfBaseTOTAL / 100, 2);

            }

            if (lfFIN_return < 0) lfFIN_return = 0;

            if (!(lfFIN_return ==0) && (oPedidosCab.getFinIVA() != 0))
            {
                //Sumamos el IVA
                liIviva = oPedidosCab.getFinIVA();

                // Leemos la tabla IVA
                oTmpIvas=gestorTMPIVAS.LeeTmpIvas(liIviva);

                // The FinIVA type must have a TmpIvas row; a null here ends in the catch and a 0
                // total.
                lfFINPIVA = oTmpIvas.getIVA();

                //IVA
                lfFINIVA = MdShared.Redondea(lfFINPIVA * lfFIN_return / 100, 2);

                //REQUIVALENCIA
                if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                    if (!(oTmpIvas.getREQ() == 0)) {
                        lfFINREQ = MdShared.Redondea(oTmpIvas.getREQ() * lfFIN_return / 100, 2);

                    }
                }
            }

            //Totales
            lfTotalFinal = MdShared.Redondea(lfBaseTOTAL + lfFIN_return + lfFINIVA + lfFINREQ, 2);

            return lfTotalFinal;



            }
            catch (Exception ex)
            {
                // A 0 result can mean an empty order or a failure already shown to the user.
                AvisoYN("ERROR (TOTALDoc())", ex.getMessage(), getActivity());
                return 0;
            }

    }


}
