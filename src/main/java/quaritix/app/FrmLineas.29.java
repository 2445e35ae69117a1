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

public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener, FinDialogoFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener , WSComprobarExiPed.AsyncResponse {

    private TabLogi oTabLogi;
    private String pcDos;
    private float pdPieLogi;
    private int piPieLogTiva;
    private int piTivCli;
    private General oGeneral;
    private TabGesFac oTabGesFac;
    private float pdPieGesFac;
    private int piPieGesTiva;
    private float pdTOTALBases;
    private PedidosCab oPedidosCab;
    private float pdPreqFin;
    private float pdCREQFin;
    private float pdPivaFin;
    private float pdCIVAFin;
    private float pdFinan;
    private float pdTOTAL;
    private TmpIvas oTmpIvas;
    private GestorTmpIvas gestorTMPIVAS;
    private SQLiteDatabase db;
    private float pdPieFianza;
    private int piDeciLin;
    /**
     * A value of 0 means no client-specific container handling mode.
     */
    private int piCliGesEnvases;


    /**
     * Reconciles the container rows, then rebuilds per-type bases and taxes in TmpIvas, adds
     * logistics, management fee and financing, and leaves the results in pdTOTAL and pdTOTALBases.
     * Any exception stops the work partway and only shows a dialog.
     */
    private void fxOrdenaT()
    {
        String sSq;
        float ldPieTot;

        try
        {
            Cursor traer=db.rawQuery("SELECT * from TmpEnvase",null);
            if (traer.moveToFirst()){
                float ldEnt, ldCamb, ldDepo, ldVenta, ldPreci, ldFianza; float ldResta=0f; float ldResIva;
                float ldimpo = 0; float ldTfiaDep = 0;
                do {
                    ldResIva = 0;
                    ldimpo = 0;
                    ldTfiaDep = 0;
                    ldEnt = traer.getFloat(7);
                    ldCamb = traer.getFloat(8);
                    ldDepo = traer.getFloat(9);
                    ldVenta = traer.getFloat(10);
                    ldPreci = traer.getFloat(11);
                    ldFianza = traer.getFloat(12);

                    // Units not yet covered by exchange, deposit or sale are assigned by the
                    // container handling mode. Mode 1 adds them to exchanged, 2 to deposit and 3
                    // to sold; any other mode leaves the gap as it is.
                    ldResta = MdShared.bResta(ldEnt, ldCamb + ldDepo + ldVenta);
                    if (ldResta != 0) {
                        String lcGesEnv = oGeneral.getEnvases();
                        // A non-zero client setting overrides the general one.
                        if (piCliGesEnvases != 0) {
                            lcGesEnv = String.format(Locale.getDefault(), "%d", piCliGesEnvases);
                        }
                        // Mode 2 turns into selling when this row's column 6 is "0".
                        if (lcGesEnv.trim().equals("2") && traer.getString(6).trim().equals("0")) {
                            lcGesEnv = "3";
                        }
                        if (lcGesEnv.trim().equals("1"))
                            ldCamb += ldResta;
                        if (lcGesEnv.trim().equals("2"))
                            ldDepo += ldResta;
                        if (lcGesEnv.trim().equals("3"))
                            ldVenta += ldResta;
                    }


                    // A row with nothing entered or returned is deleted, and ldResIva = 1 skips
                    // the update below.
                    if ((ldEnt == 0 && ldCamb == 0 && ldDepo == 0 && ldVenta == 0))
                    {
                        sSq = "DELETE FROM TmpEnvase WHERE TmpEnvase.fcEnvCod  = '";
                        sSq +=  traer.getString(1);
                        sSq +=  "'  AND TmpEnvase.fiEnvPres = ";
                        sSq +=  String.format(Locale.getDefault(),"%03d", traer.getInt(2));
                        db.execSQL(sSq);
                        ldResIva = 1;
                    }
                    else
                    {
                        // A negative exchange count is moved into the entered units, so Ent 5 with
                        // Camb -2 becomes Ent 7 with Camb 0.
                        if (ldCamb < 0) {
                            ldEnt = ldEnt - ldCamb;
                            ldCamb = 0;
                        }
                        if ((ldDepo != 0) || (ldVenta != 0)) {
                            float ldBasePVEnv = 0; float ldBasePrEnv = 0; int miTips = 0;
                            // Both amounts are rounded to line decimals. For example, 3 sold at
                            // 1.50 gives 4.50.
                            ldimpo = MdShared.Redondea(ldVenta * ldPreci, piDeciLin);
                            float ldFiaDep = ldDepo * ldFianza;
                            ldTfiaDep = MdShared.Redondea(ldFiaDep, piDeciLin);
                            /*impo e iva*/
                            if (ldimpo != 0) {
                                if(MdShared.isNumerico(traer.getString(4), 0)){
                                    miTips = StringToInteger(traer.getString(4));
                                }
                                // The tax type comes from column 4 when it is numeric, otherwise
                                // it is 0. If TmpIvas has no row for that type, type 0's row is
                                // used.
                                oTmpIvas = gestorTMPIVAS.LeeTmpIvas(miTips);
                                if (oTmpIvas == null) {
                                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(0);
                                }
                                ldBasePVEnv = oTmpIvas.getSub() + ldimpo;
                                ldBasePrEnv = oTmpIvas.getBaD();
                                // When column 5 is "1", the sale amount also goes into the BaD
                                // base.
                                if (traer.getString(5).trim().equals("1")) {
                                    ldBasePrEnv = ldBasePrEnv + ldimpo;
                                }
                            }

                            /*fianza*/
                            if (ldTfiaDep != 0) {
                                int liTipEnv = 0;
                                if(MdShared.isNumerico(traer.getString(4), 0)){
                                    liTipEnv = StringToInteger(traer.getString(4));
                                }
                                // The deposit is taxed with the type in positions 48–49 of
                                // getVarios(), and a negative value there means the container's
                                // own type. When a row has both a sale amount and a deposit, the
                                // subtotal and type accumulated below are the deposit's.
                                miTips = StringToInteger(oGeneral.getVarios().substring(48, 50));
                                if (miTips < 0)
                                    miTips = liTipEnv;
                                oTmpIvas = gestorTMPIVAS.LeeTmpIvas(miTips);
                                if (oTmpIvas == null) {
                                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(0);
                                }
                                ldBasePVEnv = oTmpIvas.getSub() + ldTfiaDep;
                            }

                            if (ldDepo != 0)
                                pdPieFianza += MdShared.Redondea(ldFiaDep, 2);
                            gestorTMPIVAS.AcumulaSubBas(miTips, ldBasePVEnv, ldBasePrEnv);
                        }
                    }

                    if (ldResIva == 0) {
                        sSq = "UPDATE TmpEnvase SET fdEnvEnt = ";
                        // %.2f follows the device locale, which may use a decimal comma. Replacing
                        // the comma keeps the SQL literal numeric.
                        sSq += String.format(Locale.getDefault(), "%.2f", ldEnt).replace(",", ".");
                        sSq += ", fdEnvCamb = ";
                        sSq += String.format(Locale.getDefault(), "%.2f", ldCamb).replace(",", ".");
                        sSq += ",fdEnvDepo = ";
                        sSq += String.format(Locale.getDefault(), "%.2f", ldDepo).replace(",", ".");
                        sSq += ",fdEnvVenta = ";
                        sSq += String.format(Locale.getDefault(), "%.2f", ldVenta).replace(",", ".");
                        sSq += ",fdEnvImpo = ";
                        // The stored amount is the sale amount plus the deposit.
                        sSq += String.format(Locale.getDefault(), "%.2f", ldimpo + ldTfiaDep).replace(",", ".");
                        sSq += ",fdEnvPreci = ";
                        sSq += String.format(Locale.getDefault(), "%.2f", ldPreci).replace(",", ".");
                        sSq += ",fdEnvFianza = ";
                        sSq += String.format(Locale.getDefault(), "%.2f", ldFianza).replace(",", ".");
                        sSq += " WHERE  TmpEnvase.fcEnvCod = '";
                        sSq += traer.getString(1);
                        sSq += "' AND TmpEnvase.fiEnvPres = ";
                        sSq += String.format(Locale.getDefault(), "%03d", traer.getInt(2));
                        db.execSQL(sSq);
                    }
                }while ( traer.moveToNext() );
            }
            traer.close();

            ldPieTot = 0;
            sSq = "SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip";
            traer = db.rawQuery(sSq, null);
            if (traer.moveToFirst()){
                do {
                    float ldSub,ldLPVerd;
                    ldSub = MdShared.Redondea(traer.getFloat(1), 2);

                    ldLPVerd = 0;
                    // For example, a BaD of 200 with DtoQto 5 adds 10.00.
                    if(oPedidosCab.getDtoQto() != 0) {
                        ldLPVerd = MdShared.Redondea(MdShared.bDivisionD(MdShared.bMultiplica(traer.getFloat(2), oPedidosCab.getDtoQto()), 100, 2), 2);
                        ldSub = MdShared.bSuma(ldSub, ldLPVerd);
                    }
                    // The green point base enters the subtotal only when Verde is "1" or "2". The
                    // residue base always does.
                    if ((oGeneral.getVerde().trim().equals("1")) || oGeneral.getVerde().trim().equals("2"))
                        ldSub = MdShared.bSuma(ldSub, traer.getFloat(3));


                    ldSub = MdShared.bSuma(ldSub, traer.getFloat(4));

                    ldPieTot = MdShared.bSuma(ldPieTot, ldSub);

                    gestorTMPIVAS.AcumulaI(traer.getInt(0), ldLPVerd, ldSub);
                }while ( traer.moveToNext() );
            }
            traer.close();

            if (oPedidosCab.getFacLog().trim().equals("1")) {
                // When Plus position 3 is "0", an empty document carries no logistics charge.
                if (oGeneral.getPlus().substring(3,  4).trim().equals("0") && (ldPieTot == 0)) {
                    pdPieLogi = 0;
                    piPieLogTiva = 0;
                } else {
                    if (oTabLogi != null) {
                        pdPieLogi = CalcuLogi();
                        piPieLogTiva = oGeneral.getTivaLog();
                        // A piTivCli of -1 means the client has no tax type of its own.
                        if (piTivCli != -1)
                            piPieLogTiva = piTivCli;
                        // Under this DOS condition the logistics amount goes to type 0.
                        if (pcDos.trim().equals("1") && oGeneral.getGesDOS().substring(1, 2).trim().equals("0"))
                            piPieLogTiva = 0;

                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);
                        ldPieTot = MdShared.bSuma(ldPieTot, pdPieLogi);
                        gestorTMPIVAS.AcumulaBas(piPieLogTiva, MdShared.bSuma(oTmpIvas.getBas(), pdPieLogi));
                    }
                }
            }
            // Documents whose type is "Pedido" never carry the management fee.
            if (oPedidosCab.getDocDoc().trim().equals("Pedido") == false) {
                if (oPedidosCab.getGesFac().trim().equals("1")) {
                    if (oTabGesFac != null) {
                        // The fee bracket is chosen from a running total that already includes the
                        // logistics amount, so this step must stay after the logistics one.
                        pdPieGesFac = CalGes(ldPieTot);
                        piPieGesTiva = oGeneral.getTivaGF();
                        if (piTivCli != -1)
                            piPieGesTiva = piTivCli;
                        if (pcDos.trim().equals("1") && (oGeneral.getGesDOS().substring(2, 3).equals("0")))
                            piPieGesTiva = 0;

                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas( piPieGesTiva);
                        gestorTMPIVAS.AcumulaBas(piPieGesTiva, MdShared.bSuma(oTmpIvas.getBas(), pdPieGesFac));
                        ldPieTot = MdShared.bSuma(ldPieTot, pdPieGesFac);
                    }
                }
            }


            // The running total is cleared here, so the logistics and management amounts added
            // above only served to pick the fee bracket. The final total is rebuilt from the
            // TmpIvas bases below.
            pdTOTALBases = 0;
            ldPieTot = 0;
            float ldIva, ldReq, ldBasPromo, ldPromo, ldPromoR, ldBasePV, ldBasePVR, ldTR, ldTRR, ldSub;
            pdTOTALBases = 0; ldPieTot = 0; ldIva = 0; ldReq = 0; ldPromo = 0; ldPromoR = 0; ldBasPromo = 0; ldBasePV = 0; ldBasePVR = 0; ldTR = 0; ldTRR = 0; ldSub = 0;

            sSq = "SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, fdTmpBasPV, fdTmpBasTR, fdTmpReq FROM TmpIvas ORDER BY fiTmpTip";
            traer = db.rawQuery(sSq, null);
            if (traer.moveToFirst()){
                do {
                    // Type 0 gets no tax computed, but its base still counts toward the totals.
                    // ldIva and ldReq are reset only inside this branch, so the total line below
                    // relies on the ascending order putting type 0 before any row that sets them.
                    if (traer.getInt(0) != 0) {
                        ldSub = MdShared.Redondea(traer.getFloat(1), 2); ldBasePV = 0; ldBasePVR = 0; ldTR = 0; ldTRR = 0; ldPromo = 0; ldPromoR = 0; ldBasPromo = 0; ldReq = 0;
                        float ldBase = MdShared.Redondea(traer.getFloat(3),2);
                        float ldImpo = MdShared.Redondea(traer.getFloat(2), 2);
                        // For example, a base of 100.00 at 21 gives 21.00.
                        ldIva = MdShared.Redondea(MdShared.bDivisionD(MdShared.bMultiplica(ldSub, ldImpo), 100, 2), 2);
                        /*PROMO*/
                        if (ldBase != 0) {
                            ldPromo = 0;
                            /*SI ES INCLUIDO*/
                            if (oGeneral.getTivaProm() == 2) {
                                ldBasPromo = MdShared.bPorcen(ldBase, ldImpo);
                                ldIva = MdShared.bSuma(ldIva, ldBasPromo);
                            }
                            /*si es separado*/
                            if (oGeneral.getTivaProm() == 1) {
                                ldPromo = MdShared.Redondea(MdShared.bPorcen(ldBase, ldImpo), 2);
                            }
                        }

                        /*PUNTO VERDE*/
                        ldBasePV = MdShared.bPorcen(traer.getFloat(4), traer.getFloat(2));
                        ldBasePV = MdShared.Redondea(ldBasePV, 2);

                        /*RESIDUOS*/
                        ldTR = MdShared.bPorcen(traer.getFloat(5), traer.getFloat(2));
                        ldTR = MdShared.Redondea(ldTR, 2);

                        /*REQ*/
                        if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                            ldReq = MdShared.Redondea(MdShared.bPorcen(traer.getFloat(1), traer.getFloat(6)), 2);
                            /*PROMO*/
                            if (traer.getFloat(3) != 0) {
                                ldPromoR = 0;
                                /*SI ES INCLUIDO*/
                                if (oGeneral.getTivaProm() == 2) {
                                    ldBasPromo = MdShared.bPorcen(traer.getFloat(3), traer.getFloat(6));
                                    ldReq = MdShared.bSuma(ldReq, ldBasPromo);
                                }

                                /*si es separado*/
                                if (oGeneral.getTivaProm() == 1) {
                                    ldPromoR = MdShared.Redondea(MdShared.bPorcen(traer.getFloat(3), traer.getFloat(6)), 2);
                                }
                            }

                            /*PUNTO VERDE*/
                            ldBasePVR = MdShared.bPorcen(traer.getFloat(4), traer.getFloat(6));
                            ldBasePVR = MdShared.Redondea(ldBasePVR, 2);

                            /*RESIDUOS*/
                            ldTRR = MdShared.bPorcen(traer.getFloat(5), traer.getFloat(6));
                            ldTRR = MdShared.Redondea(ldTRR, 2);
                        }
                        gestorTMPIVAS.AcumulaIVAS(traer.getInt(0), ldIva, ldPromo, ldBasePV, ldTR, ldReq, ldPromoR, ldBasePVR, ldTRR);

                    }
                    // Only base, IVA and surcharge enter the total. Green point, residue and
                    // separate promotion tax are stored per type but not added here.
                    ldPieTot = ldPieTot + traer.getFloat(1) + ldIva + ldReq;
                    pdTOTALBases = MdShared.bSuma(pdTOTALBases, traer.getFloat(1));
                }while ( traer.moveToNext() );
            }
            traer.close();

            // Financing is a percentage of the total including taxes, and a negative result is
            // clipped to 0.
            if (oPedidosCab.getFinPorce() != 0 )
                pdFinan = MdShared.Redondea(MdShared.bPorcen(ldPieTot, oPedidosCab.getFinPorce()), 2);

            if (pdFinan < 0)
                pdFinan = 0;

            // Financing is taxed only when FinIVA names a type. It gets a surcharge only under the
            // surcharge regime and only when that type's rate is non-zero.
            if ((pdFinan != 0) && oPedidosCab.getFinIVA() != 0) {
                oTmpIvas = gestorTMPIVAS.LeeTmpIvas( oPedidosCab.getFinIVA());
                pdPivaFin = oTmpIvas.getIVA();
                pdCIVAFin = MdShared.Redondea(MdShared.bPorcen(pdFinan, oTmpIvas.getIVA()), 2);

                if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                    pdPreqFin = oTmpIvas.getREQ();
                    if (pdPreqFin != 0)
                        pdCREQFin = MdShared.Redondea(MdShared.bPorcen(pdFinan, oTmpIvas.getREQ()), 2);
                }
            }

            pdTOTAL = MdShared.Redondea(ldPieTot + pdFinan + pdCIVAFin + pdCREQFin, 2);
            // The bases total includes financing but not its tax.
            pdTOTALBases = MdShared.bSuma(pdTOTALBases, pdFinan);

        }catch (Exception e){
            AvisoYN("ERROR (fxOrdenaT)", e.getMessage(), getActivity());
        }
    }

    /**
     * Splits one line's base pdFiBase across the tax slots in pcCodIba. Each share, with its green
     * point, residue and promotion parts, is added to TmpIvas. An error stops the split partway.
     */
    private void fxOrdenaDiva(boolean pbLeeVarios, float pdFiBase, String pcCodIba, String pcMuevePiva, float pdFfcPrecio, float pdFfcCantFact
            , String pcMue2, String pcBloqueaTivaVP, int pbUsaTR, float pdTipRes, float pdffcPropPromo, float pdffcCantPromo) {
        float ldCUIvaProm, ldCUIvaPv, ldCUIvaMV;
        String lcCodIba;
        float ldPorC;
        float ldBase;
        int liBase ;
        float ldBaseIva;
        float ldiva;
        int miTips;
        float ldSubtotal;
        float ldSubTip;
        float ldCMVpv, ldCMVPr, ldCMVSV;

        try
        {
            lcCodIba = pcCodIba;

            // When requested, a non-negative type in positions 48–49 of getVarios() replaces the
            // codes with one slot of that type at 100%. For example, 7 becomes "07100000" padded
            // to 40.
            if(pbLeeVarios == true) {
                miTips = StringToInteger(oGeneral.getVarios().substring(48, 50));
                if(miTips >= 0){
                    lcCodIba =  String.format(Locale.getDefault(),"%02d", miTips) ;
                    lcCodIba = MdShared.RPAD(lcCodIba + "100000", 40);
                }
            }

            ldBase = pdFiBase;
            miTips = 0;
            ldSubtotal = 0;
            ldBaseIva = 0;
            ldCUIvaProm = 0;
            ldCUIvaPv = 0;
            ldCUIvaMV = 0;

            for(int liCont = 0; liCont < 5; liCont++) {
                liBase = liCont * 8;
                miTips = StringToInteger(lcCodIba.substring(liBase, liBase + 2));

                // Each 8-character slot is a two-digit tax type followed by six digits of
                // percentage in thousandths, so "100000" is 100% and "050000" is 50%. Five slots
                // fill 40 characters.
                ldPorC = MdShared.bDivisionD(StringTofloat(lcCodIba.substring(liBase + 2, liBase + 8)), 1000,3);

                ldiva = MdShared.bPorcen(ldBase, ldPorC);
                ldiva = MdShared.Redondea(ldiva, piDeciLin );

                if (ldiva != 0) {
                    ldSubtotal = MdShared.bSuma(ldSubtotal, ldiva);

                    // the last filled slot takes the rounding difference
                    liBase = (liCont + 1) * 8;
                    // The whole gap between base and running subtotal is added, so the shares
                    // always sum to the base. With two decimals and three slots of 33.333% on
                    // 10.00, the first two get 3.33 and the last gets 3.34. A lone 50% slot on
                    // 10.00 ends up with all 10.00.
                    if (lcCodIba.substring(liBase, liBase + 8).trim().equals("") && ldSubtotal != ldBase) {
                        ldiva = MdShared.bSuma(ldiva, MdShared.bResta(ldBase, ldSubtotal));
                    }

                    // Under the same DOS condition used for the footer amounts, every slot goes to
                    // type 0.
                    if(pcDos.trim().equals("1") && oGeneral.getGesDOS().substring(1, 2).trim().equals("0"))
                        miTips = 0;

                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(miTips);
                    if (oTmpIvas != null) {
                        ldBaseIva = oTmpIvas.getBaD();
                        ldCUIvaPv = oTmpIvas.getBasPV();
                        ldCUIvaMV = oTmpIvas.getBasTR();
                        ldCUIvaProm = oTmpIvas.getBasProm();
                    }
                    else {
                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(0);
                        miTips = 0;
                    }

                    ldSubTip = MdShared.Redondea(oTmpIvas.getSub() + ldiva, piDeciLin);

                    // The share enters the BaD base only when pcMuevePiva is "1" and
                    // pcBloqueaTivaVP is "0".
                    if(pcMuevePiva.trim().equals("1") && pcBloqueaTivaVP.trim().equals("0")){
                        ldBaseIva = MdShared.Redondea(oTmpIvas.getBaD() + ldiva, piDeciLin);
                    }

                    if (oGeneral.getVerde().trim().equals("0")==false) {
                        if (oPedidosCab.getPV().trim().equals("1")) {
                            // The green point is price × invoiced quantity, rounded to 2, then
                            // split by this slot's percentage. With Verde "2" it is taken out of
                            // the subtotal, and also out of BaD when pcMue2 is "1".
                            ldCMVpv = MdShared.Redondea(MdShared.bMultiplica(pdFfcPrecio, pdFfcCantFact), 2);
                            ldCMVpv = MdShared.bPorcen(ldCMVpv,ldPorC);
                            ldCMVpv = MdShared.Redondea(ldCMVpv, piDeciLin);
                            ldCUIvaPv = MdShared.bSuma(oTmpIvas.getBasPV(), ldCMVpv);
                            ldCUIvaPv = MdShared.Redondea(ldCUIvaPv, piDeciLin);

                            if ( oGeneral.getVerde().trim().equals("2")) {
                                ldSubTip = MdShared.Redondea(MdShared.bResta(ldSubTip, ldCMVpv), piDeciLin );

                                if(pcMue2.trim().equals("1") && pcBloqueaTivaVP.trim().equals("0")){
                                    ldBaseIva = MdShared.Redondea(MdShared.bResta(ldBaseIva, ldCMVpv), piDeciLin);
                                }
                            }
                        }
                    }

                    if (oGeneral.getResiduos().trim().equals("0") == false) {
                        if(pbUsaTR != 0)
                        {
                            if (oPedidosCab.getTR().trim().equals("1")) {
                                if (pbUsaTR == 1) {
                                    if (oGeneral.getResiduos().trim().equals("1")) {
                                        // Residuos "1" adds the rate on top of the base.
                                        ldCMVSV = MdShared.bPorcen(pdFiBase, pdTipRes);
                                        ldCMVSV = MdShared.Redondea(ldCMVSV, piDeciLin);
                                    }
                                    else {
                                        // Otherwise the residue is the part already included in
                                        // the base. For example, a base of 110 at rate 10 gives
                                        // 110 − 110/1.10 = 10.
                                        ldCMVSV = MdShared.bResta(pdFiBase, MdShared.bDivisionD(pdFiBase, MdShared.bDivisionD(MdShared.bSuma(100, pdTipRes), 100, piDeciLin), piDeciLin));
                                    }
                                }
                                else {
                                    // Any other non-zero pbUsaTR uses pdTipRes as a multiplier of
                                    // the price, and a zero base gives no residue.
                                    ldCMVSV = MdShared.Redondea(MdShared.bMultiplica(pdFfcPrecio, pdTipRes), piDeciLin);
                                    if (pdFiBase == 0)
                                        ldCMVSV = 0;
                                }
                                ldCMVSV = MdShared.Redondea(MdShared.bPorcen(ldCMVSV, ldPorC), piDeciLin);
                                ldCUIvaMV = MdShared.Redondea(MdShared.bSuma(oTmpIvas.getBasTR(), ldCMVSV), piDeciLin);
                                if (oGeneral.getResiduos().trim().equals("2")) {
                                    ldSubTip = MdShared.Redondea(MdShared.bResta(ldSubTip, ldCMVSV), piDeciLin);

                                    if(pcMue2.trim().equals("1") && pcBloqueaTivaVP.trim().equals("0")){
                                        ldBaseIva = MdShared.Redondea(MdShared.bResta(ldBaseIva, ldCMVSV), piDeciLin);
                                    }
                                }
                            }
                        }
                    }

                    // The promotion base is price × promoted quantity split by the slot
                    // percentage. It applies only when the order has IvaProm and pdffcPropPromo is
                    // 0.
                    if ((oPedidosCab.getIvaProm() != 0) && (pdffcPropPromo == 0)) {
                        ldCMVPr = MdShared.bPorcen(MdShared.Redondea(MdShared.bMultiplica(pdFfcPrecio, pdffcCantPromo), piDeciLin), ldPorC);
                        ldCMVPr = MdShared.Redondea(ldCMVPr, piDeciLin );

                        ldCUIvaProm = MdShared.bSuma(oTmpIvas.getBasProm(), ldCMVPr);
                    }
                    gestorTMPIVAS.Acumula(miTips, ldSubTip, ldBaseIva, ldCUIvaPv, ldCUIvaMV, ldCUIvaProm);
                }
            }
        }
        catch (Exception e){AvisoYN("ERROR (fxOrdenaDiva)", e.getMessage(), getActivity());}
    }

    /**
     * Looks up the management fee for an amount by its absolute value and gives the result the
     * amount's sign. With Hasta1 = 100, Valor1 = 2, Hasta2 = 0 and Valor2 = 5, an amount of -150
     * gives -5.
     */
    private float CalGes(float pdImpo)
    {
        float r = 0 ; float leImpo = pdImpo; int  sn = 0;

        if (pdImpo < 0) {
            sn = 1;
            leImpo = 0 - pdImpo;
        }
        // A zero upper limit makes that bracket open-ended, so it catches every larger amount. If
        // all ten limits are non-zero and exceeded, the fee is 0.
        if (leImpo <= oTabGesFac.getHasta1() || oTabGesFac.getHasta1() == 0) {
            r = oTabGesFac.getValor1();
        } else if (leImpo  <= oTabGesFac.getHasta2() || oTabGesFac.getHasta2() == 0) {
            r = oTabGesFac.getValor2();
        } else if (leImpo <= oTabGesFac.getHasta3() || oTabGesFac.getHasta3() == 0) {
            r = oTabGesFac.getValor3();
        } else if (leImpo <= oTabGesFac.getHasta4() || oTabGesFac.getHasta4() == 0) {
            r = oTabGesFac.getValor4();
        } else if (leImpo <= oTabGesFac.getHasta5() || oTabGesFac.getHasta5() == 0) {
            r = oTabGesFac.getValor5();
        } else if (leImpo <= oTabGesFac.getHasta6() || oTabGesFac.getHasta6() == 0) {
            r = oTabGesFac.getValor6();
        } else if (leImpo <= oTabGesFac.getHasta7() || oTabGesFac.getHasta7() == 0) {
            r = oTabGesFac.getValor7();
        } else if (leImpo <= oTabGesFac.getHasta8() || oTabGesFac.getHasta8() == 0) {
            r = oTabGesFac.getValor8();
        } else if (leImpo <= oTabGesFac.getHasta9() || oTabGesFac.getHasta9() == 0) {
            r = oTabGesFac.getValor9();
        } else if (leImpo <= oTabGesFac.getHasta10() || oTabGesFac.getHasta10() == 0) {
            r = oTabGesFac.getValor10();
        }

        if (sn == 1) {
            r = 0 - r;
        }

        return r;
    }

}
