package quaritix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorPromExt;
import quaritix.bbdd.GestorResiduos;
import quaritix.bbdd.GestorTmpCalProm;
import quaritix.bbdd.GestorTmpInv;
import quaritix.bbdd.GestorTmpNew;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.PromExt;
import quaritix.beans.Residuos;
import quaritix.beans.TmpCalProm;
import quaritix.beans.TmpNewArt;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

public class FrmLineas extends Fragment implements  ArtiDialogFragment.onSubmitListener,
        FinDialogoFragment.onSubmitListener,
        DialogoEAN.onSubmitListener,
        DialogoBarras.onSubmitListener,
        WSComprobarExiPed.AsyncResponse
{
    /**Variables Globales*/
    private static String pcShSerie, pcShPedido, pcShEmisor;
    private static int piShEjer, piShCentro;
    private static float pdShNumero;
    /**
     * Decimal places used when writing line amounts, prices, discounts and quantities into
     * PedidosLin.
     */
    private int piDeciLin, piDeciPre, piDeciDto, piDeciCan;
    private SQLiteDatabase db;
    private GestorArt gestorART;
    private GestorPedLIN gestorPEDLIN;
    private PedidosLin oPedidosLin;

    private Articulo oArticulo, oArtEnv;
    /**
     * Cleared before fxTamC and written into fdTamU and fdTamC.
     */
    private float pdTamU, pdTamC;
    private Agente oAgente;
    private GestorResiduos gestorTR;
    private Residuos oResiduos;
    private boolean plRegalo;
    /**Varas Promociones*/
    private GestorTmpCalProm gestorTMPROM;
    private TmpCalProm oTmpCalProm;
    private GestorPromExt gestorPROMEXT;
    private PromExt oPromExt;
    private General oGeneral;
    private TmpNewArt oTmpNewArt;
    private GestorTmpNew gestorTmpNew;
    private String pcDos;
    private PedidosCab oPedidosCab;
    private GestorTmpInv gestorTMPINV;
    /** Varas Ofertas */
    private int piApl10;
    /**
     * Table values read right after pLeeCanProOfe07 and pLeeCanPreOfe10 return. fxCPrE clears them
     * before each call.
     */
    private float pdCan07, pdAdi07, pdPre10;
    /**
     * Written into fcQuinL and fcHRL of every generated subline.
     */
    private String pcQuin, pcHoja;


    /**
     * Recalculates every promotion subline of the current order from scratch. TmpCalProm is
     * emptied first, the old generated sublines are deleted while the base lines are totalled, and
     * then one new subline per promotion key is written.
     */
    private void fxCPrE() {
        /** 1º Recorro las líneas del pedido con promoción extendida de tipo 10 y acumulo CANTIDAD e IMPORTE
         * en TmpCalProm por clave de promoción. Las sublíneas generadas anteriormente se borran. */
        /** 2º Igual para el resto de tipos (salvo 10 y 12). Las sublíneas de obsequio o cambio
         * devuelven sus existencias antes de borrarse si el documento no es un pedido. */
        /** 3º Recorro TmpCalProm, calculo el valor de cada promoción según su tipo y grabo la sublínea */

        try // Inicia Try
        {
            /** Primero debo borrar la TmpCalProm para que se vuelva a recalcular completamente */
            db.execSQL("DELETE FROM TmpCalProm");

            // fcPed and fcSer are bound as parameters; the other key parts are formatted into the
            // text. Under a decimal-comma locale "%f" gives "15,000000", which would break the
            // SQL, so the comma is swapped for a dot, giving "15.000000".
            String flPRE = "FROM PedidosLin WHERE PedidosLin.fcPed = ?"
                    + " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer)
                    + " AND PedidosLin.fcSer = ?"
                    + " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro)
                    + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor))
                    + " AND PedidosLin.fdNum = "+ String.format(Locale.getDefault(), "%f", pdShNumero).replace(",",".");

            // Sorting by line and then subline puts each base line (subline 0) before its own
            // sublines.
            String Orden = "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";

            String Sql0;

            // Pass 1 covers type 10 only, so these lines are totalled apart from the other types
            // in pass 2. Televenta lines and lines without a key are left out.
            Sql0 = "SELECT fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcRecu " + flPRE +
                    " AND PedidosLin.fcPrE = '1'" +
                    " AND PedidosLin.fcPrECla <> ''" +
                    " AND PedidosLin.fcTeleventa = '0'" +
                    " AND PedidosLin.fiPrETipo = 10" +
                    " AND PedidosLin.fcPrEApliFra = '1'" +
                    Orden
                    ;

            String AplicadoEn;

            // fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcRecu.
            Cursor c0 = db.rawQuery(Sql0, new String[]{pcShPedido, pcShSerie});
            if (c0.moveToFirst()) {
                int tmLinea=0, tmSubLinea=0;

                do {

                    /** Guardo Clave y Tipo para leer la promoción */
                    tmLinea = c0.getInt(0);
                    tmSubLinea = c0.getInt(1);
                    if (tmSubLinea==0) {
                        // Positive and negative quantities of one key can land in separate
                        // TmpCalProm rows, "0" and "1". With flag "2" every negative line goes to
                        // row "1"; with flag "1" only negative lines not marked "R" do. The flag
                        // is the sixth character of getcVar2, so that string needs at least six
                        // characters.
                        AplicadoEn = "0";
                        /* Las líneas negativas se acumulan aparte */
                        if (oGeneral.getcVar2().substring(5, 6).trim().equals("2") && c0.getFloat(2) < 0) {
                            AplicadoEn = "1";
                        }
                        /* Las líneas negativas no recuperadas se acumulan aparte */
                        if (oGeneral.getcVar2().substring(5, 6).trim().equals("1") && c0.getFloat(2) < 0
                                && !c0.getString(6).trim().equals("R")) {
                            AplicadoEn = "1";
                        }
                        /* Leo TmpCalProm para ver si existe una anterior */
                        oTmpCalProm = gestorTMPROM.lee(pcDos, c0.getString(4), AplicadoEn);
                        // A missing row is created with zero quantity and amount and then read
                        // again, so the sum below always starts from a stored row.
                        if (oTmpCalProm == null) {
                            /* La grabo y la leo otra vez */
                            int Id = gestorTMPROM.siguienteID();
                            gestorTMPROM.GrabaTmp(Id, pcDos, c0.getString(4), c0.getInt(5),
                                    0, 0, 0, 0, AplicadoEn, ""); //Si no existe --> Guardo un 0 como Cantidad y un 0 como Base
                            oTmpCalProm = gestorTMPROM.lee(pcDos, c0.getString(4), AplicadoEn); //Vuelvo a leer
                        }

                        float newCan, newImp;
                        String newRecu;
                        newCan = oTmpCalProm.getCantidad() + c0.getFloat(2);

                        // Each line adds quantity times tariff price, rounded to piDeciLin
                        // decimals before it is summed. For example, 3 x 1.25 adds 3.75.
                        newImp = oTmpCalProm.getImporte()
                                + MdShared.Redondea(c0.getFloat(2) * c0.getFloat(3), piDeciLin);
                        newRecu = oTmpCalProm.getcRecu();
                        // Recovered status is sticky. Once any line of the key is "R", the total
                        // stays "R", even if later lines are not.
                        if (c0.getString(6).trim().equals("R")) { //Si la linea del Pedido es Recuperada, se pone SIEMPRE a R
                            newRecu = "R";
                        }
                        gestorTMPROM.ReGrabaTmp(pcDos, c0.getString(4),
                                c0.getInt(5), newCan, newImp, tmLinea,
                                c0.getFloat(3), AplicadoEn, newRecu);

                   } else {

                        // Sublines that pass this filter are promotion sublines generated by an
                        // earlier run. They are deleted so the run below does not write them a
                        // second time.
                        gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro,
                                StringToInteger(pcShEmisor), pdShNumero, tmLinea, tmSubLinea);

                   }

                } while (c0.moveToNext());
            }  //if moveToFirst
            c0.close();


            // Pass 2 covers every other type except 10 and 12. It also reads the article,
            // presentation and units, which the stock return below needs.
            Sql0 = "SELECT fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcArticulo, fiPress, fiUnd, fcRecu " + flPRE +
                    " AND PedidosLin.fcPrE = '1'" +
                    " AND PedidosLin.fcPrECla <> ''" +
                    " AND PedidosLin.fcTeleventa = '0'" +
                    " AND PedidosLin.fiPrETipo <> 10" +
                    " AND PedidosLin.fiPrETipo <> 12" +
                    " AND PedidosLin.fcPrEApliFra = '1'" +
                    Orden
                    ;

            Cursor c = db.rawQuery(Sql0, new String[]{pcShPedido, pcShSerie});
            if (c.moveToFirst()) {
                int tmLinea=0, tmSubLinea=0;

                do {

                    /** Guardo Clave y Tipo para leer la promoción */
                    tmLinea = c.getInt(0);
                    tmSubLinea = c.getInt(1);
                    if (tmSubLinea == 0) {
                        AplicadoEn = "0";
                        /* Las líneas negativas se acumulan aparte */
                        if (oGeneral.getcVar2().substring(5, 6).trim().equals("2") && c.getFloat(2) < 0) {
                            AplicadoEn = "1";
                        }
                        /* Las líneas negativas no recuperadas se acumulan aparte */
                        if (oGeneral.getcVar2().substring(5, 6).trim().equals("1") && c.getFloat(2) < 0
                                && !c.getString(9).trim().equals("R")) {
                            AplicadoEn = "1";
                        }
                        /* Leo TmpCalProm para ver si existe una anterior */
                        oTmpCalProm = gestorTMPROM.lee(pcDos, c.getString(4), AplicadoEn);
                        if (oTmpCalProm == null) {
                            /* La grabo y la leo otra vez */
                            int Id = gestorTMPROM.siguienteID();

                            gestorTMPROM.GrabaTmp(Id, pcDos, c.getString(4), c.getInt(5),
                                    0, 0, 0, 0, AplicadoEn, ""); //Si no existe --> Guardo un 0 como Cantidad y un 0 como Base
                            oTmpCalProm = gestorTMPROM.lee(pcDos, c.getString(4), AplicadoEn); //Vuelvo a leer
                        }

                        float newCan, newImp;
                        String newRecu;
                        newCan = oTmpCalProm.getCantidad() + c.getFloat(2);

                        newImp = oTmpCalProm.getImporte()
                                + MdShared.Redondea(c.getFloat(2) * c.getFloat(3), piDeciLin);
                        newRecu = oTmpCalProm.getcRecu();
                        if (c.getString(9).trim().equals("R")) { //Si la linea del Pedido es Recuperada, se pone SIEMPRE a R
                            newRecu = "R";
                        }
                        gestorTMPROM.ReGrabaTmp(pcDos, c.getString(4),
                                c.getInt(5), newCan, newImp, tmLinea,
                                c.getFloat(3), AplicadoEn, newRecu);


                    } else{
                        // Gift and exchange sublines (types 3 and 7) took stock when they were
                        // created. The stock is put back before the delete, or regenerating them
                        // would count the stock out twice; documents of type "Pedido" never moved
                        // stock, so they are skipped.
                        if ((c.getInt(5) == 3 || c.getInt(5) == 7 || c.getInt(5) == 12) && !oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                            /* Es una promoción de obsequio o cambio. Lo sumo a existencias o tendré existencias negativas. */
                            /* Sólo se suman si es un documento que no sea pedido */
                            ActuExistencias(c.getString(6), c.getInt(7), 0, 0, "R", c.getFloat(2), c.getInt(8), c.getString(9));
                        }
                        gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro,
                                StringToInteger(pcShEmisor), pdShNumero, tmLinea, tmSubLinea);
                    }

                } while (c.moveToNext());
            }  //if moveToFirst
            c.close();


            /** 3ºRecorro la TmpCalProm y calculo Importes segun Tipo para crear las lineas */
            String Sql = "SELECT * FROM TmpCalProm";
            Cursor cTmp = db.rawQuery(Sql, null);
            if (cTmp.moveToFirst()) {
                //Variables que se conservan entre promociones
                String cEPTaAV = "";
                // These variables are declared outside the loop, so they are not reset for each
                // key. A row that does not set one of them writes the value left by an earlier
                // row.
                String cTrz = "0";
                String cETaAV = "0", cEBTaAV = "0", cELTaAV = "0", cECTaAV = "0", cECAV = "0";
                float fCantidadMov = 0, fCanUCom = 0, fCanULog = 0, dBaseUni = 0;
                float dCanULog = 0, dCanUCom = 0, dCanUCsm = 0;
                float dTAra = 0, dEBaTAra = 0, dELTAra = 0, dECTAra = 0, dECsTAra = 0, dETaP = 0;
                float fImporteLinea = 0, dUndCsm = 0;

                do {

                    String cClave = cTmp.getString(2);  //Clave completa

                    /* Trozos de la clave para leer la promoción */
                    String cClaveArt = cClave.substring(0, 15);
                    // The key is a fixed-width string of at least 85 characters. A blank article
                    // becomes 15 spaces; one with a leading space keeps its spaces; any other is
                    // trimmed.
                    if (cClaveArt.trim().equals("")) {
                        cClaveArt = "               ";
                    } else if (!cClaveArt.substring(0, 1).equals(" ")) {
                        cClaveArt = cClaveArt.trim();
                    }
                    // The measure part, characters 41 to 51, follows the same rule at 10
                    // characters wide.
                    String cClaveMed = cClave.substring(41, 51);
                    if (cClaveMed.trim().equals("")) {
                        cClaveMed = "          ";
                    } else if (!cClaveMed.substring(0, 1).equals(" ")) {
                        cClaveMed = cClaveMed.trim();
                    }
                    // Characters 76 to 79 are left-padded to 3 characters before the lookup.
                    String cClaveFin = MdShared.LPAD(cClave.substring(76, 79), 3);
                    oPromExt = gestorPROMEXT.LeePromExt(cClaveArt, StringToInteger(cClave.substring(15, 19)),
                            StringToInteger(cClave.substring(19, 22)), StringToInteger(cClave.substring(22, 26)),
                            StringToInteger(cClave.substring(26, 29)), StringToInteger(cClave.substring(29, 32)),
                            StringToInteger(cClave.substring(32, 35)), StringToInteger(cClave.substring(35, 38)),
                            StringToInteger(cClave.substring(38, 41)), cClaveMed, StringToInteger(cClave.substring(51, 55)),
                            StringToInteger(cClave.substring(55, 58)), StringToInteger(cClave.substring(58, 61)),
                            StringToInteger(cClave.substring(61, 64)), StringToInteger(cClave.substring(64, 67)),
                            StringToInteger(cClave.substring(67, 70)), StringToInteger(cClave.substring(70, 73)),
                            StringToInteger(cClave.substring(73, 76)), cClaveFin, StringToInteger(cClave.substring(79, 82)),
                            StringToInteger(cClave.substring(82, 85)), 0);

                    int iTipoPromo = 0;
                    float fCan1 = 0, fCan2 = 0;
                    String cArtPromo = "";
                    int iPresPromo = 0;

                    if (oPromExt != null) {
                        iTipoPromo = oPromExt.getTipo();
                        // How fCan1 and fCan2 are used depends on the type. For AxB and gifts they
                        // are the two quantities; for discount and amount promotions fCan1 is the
                        // value; for type 9 fCan2 is the value used for the table lookup.
                        switch (iTipoPromo) {
                            case 2: //AxB
                                fCan1 = oPromExt.getCan1();
                                fCan2 = oPromExt.getCan2();
                                break;

                            case 3: //Obsequio
                                fCan1 = oPromExt.getCan1();
                                fCan2 = oPromExt.getCan2();
                                cArtPromo = oPromExt.getObs();
                                iPresPromo = oPromExt.getObsPres();
                                break;

                            case 4: //Descuento
                                fCan1 = MdShared.Redondea(oPromExt.getVal(), oGeneral.getDeciDto());
                                break;

                            case 8: //Importe
                                fCan1 = oPromExt.getVal();
                                break;

                            case 9: //Descuento por cantidad
                                fCan2 = oPromExt.getVal();
                                break;
                        }
                    }

                    int iTipoTmp = cTmp.getInt(3);
                    float fCantidadTmp = cTmp.getFloat(4);
                    float fImporteTmp = MdShared.Redondea(cTmp.getFloat(5), piDeciLin);
                    int iLineaRPP = cTmp.getInt(6);

                    // A type 9 promotion whose totals came from pass 1 (type 10) is handled as
                    // type 10. Both types share the same table calculation below.
                    if (iTipoPromo==9 && iTipoTmp==10){ //Si PromoExt (Tipo 9) pero la línea tmp es Tipo 10 (oferta 10).
                        iTipoPromo = 10;
                    }

                    float fValorPromo;
                    switch (iTipoPromo) {
                        case 2: // AXB
                            fValorPromo = 0;
                            if (fCan1 != 0) {
                                // Free units are the complete groups of fCan1 times the units not
                                // charged in each group. For 3x2 with 7 units: (int)(7/3) = 2, and
                                // 2 x (3-2) = 2. The cast truncates toward zero, so -7 gives -2.
                                fValorPromo = MdShared.Redondea(((int) (fCantidadTmp / fCan1)) * (fCan1 - fCan2), oGeneral.getDeciCan());
                            }
                            break;

                        case 3: // Obsequio
                            fValorPromo = 0;
                            if (!(cArtPromo.trim().equals(""))) {
                                // Gift units are the complete groups of fCan1 times fCan2. With
                                // 10+1 and 25 units: (int)(25/10) = 2, and 2 x 1 = 2. With no gift
                                // article the value stays 0.
                                fValorPromo = MdShared.Redondea(((int) (fCantidadTmp / fCan1)) * fCan2, oGeneral.getDeciCan());
                            }
                            break;

                        case 4: // Descuento
                            // The percentage is applied to the summed amount. For example, 200 at
                            // 5% gives 10.
                            fValorPromo = MdShared.Redondea(fImporteTmp * fCan1 / 100, oGeneral.getDeciPre());
                            break;

                        case 7: // Oferta 07
                            // pdCan07 and pdAdi07 are cleared before the lookup, so a key with no
                            // table entry is not priced with the previous key's values.
                            this.pdCan07 = 0;
                            pdAdi07 = 0;

                            pLeeCanProOfe07("P", cClave, fCantidadTmp);   //Busco la tabla 07 por los ejemplares
                            if (pdCan07 != 0 && pdAdi07 != 0) {
                                // For 12 units with a table of 5 plus 1 extra: TruncaENT(12/5) =
                                // 2, and 2 x 1 = 2 free units. If either table value is 0, the
                                // value is 0.
                                fValorPromo = MdShared.Redondea(TruncaENT(fCantidadTmp / pdCan07) * pdAdi07, oGeneral.getDeciCan()); //Cantidad de unidades gratis
                            } else {
                                fValorPromo = 0;
                            }
                            break;

                        case 8: // Promociones por importe
                            // Amount per unit. For example, 4 units x 0.50 gives 2.00.
                            fValorPromo = MdShared.Redondea(fCantidadTmp * fCan1, oGeneral.getDeciPre());
                            break;

                        case 9:
                        case 10:
                            // piApl10 and pdPre10 are cleared before the table lookup, so a
                            // missing entry leaves the value at 0 and not at the previous key's
                            // figures.
                            piApl10 = 0;
                            this.pdPre10 = 0;
                            pLeeCanPreOfe10(fCan2, fCantidadTmp);   //Busco la tabla 10 por los ejemplares
                            fValorPromo = 0;
                            if (pdPre10 != 0) {
                                if (piApl10 == 1) { //% de descuento sobre el importe
                                    fValorPromo = MdShared.Redondea(pdPre10 * fImporteTmp / 100, oGeneral.getDeciPre());
                                }
                                if (piApl10 == 2) { //Importe de descuento por unidad
                                    fValorPromo = MdShared.Redondea(pdPre10 * fCantidadTmp, oGeneral.getDeciPre());
                                }
                                if (piApl10 == 3) { //Precio especial por unidad
                                    // Special price: the difference between the amount charged and
                                    // the promotional price. For example, 10 units for 50.00 at a
                                    // special price of 4.00 gives 50 - 40 = 10.
                                    fValorPromo = MdShared.Redondea(fImporteTmp - fCantidadTmp * pdPre10, oGeneral.getDeciPre());
                                }
                            }
                            break;

                        default:
                            fValorPromo = 0;
                            break;
                    }

                    if (fValorPromo!=0 && iLineaRPP !=0 && iLineaRPP != 999999){ //Controlo que sea una linea de la rpp y no una generada 999999
                        // Subline 0 is the base line. The new subline takes over its article, tax,
                        // classification and packaging unless a gift article replaces them below.
                        oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro,
                                StringToInteger(pcShEmisor), pdShNumero, iLineaRPP, 0);

                        if (oPedidosLin != null) {
                            //Existe el registro y cojo los siguientes
                            String cArt = oPedidosLin.getArticulo();
                            int iPres = oPedidosLin.getPress();
                            String cDesArt = oPedidosLin.getDesc();
                            String cTipArt = oPedidosLin.getTipArt();
                            String cRecu = oPedidosLin.getRecu();
                            // If the totals for this key were recovered, the subline is marked "R"
                            // even when the base line is not.
                            if (cTmp.getString(9).trim().equals("R")) {
                                cRecu = "R";
                            }
                            int iTiva = oPedidosLin.getTIVA();
                            String cTipoIVA = oPedidosLin.getcTipoIVa();
                            int iSecc = oPedidosLin.getSecc();
                            int iDiv = oPedidosLin.getDiv();
                            int iFam = oPedidosLin.getFam();
                            int iSubf = oPedidosLin.getSf();
                            int iGru = oPedidosLin.getGru();
                            int iFab = oPedidosLin.getFab();
                            int iMar = oPedidosLin.getMar();
                            float fMult = oPedidosLin.getMulti();
                            float fUCom = oPedidosLin.getUCom();
                            float fULog = oPedidosLin.getULog();

                            String cEnvAlm = oPedidosLin.getEnvAlmCod();
                            int iEPPresAlm = oPedidosLin.getEnvAlmPrs();
                            float dEPCanAlmeacen = oPedidosLin.getEnvAlmCan();
                            String cEnvBas = oPedidosLin.getEnvBasCod();
                            int iEPPresBas = oPedidosLin.getEnvBasPrs();
                            float dEPCanBase = oPedidosLin.getEnvBasCan();
                            String cEnvLog = oPedidosLin.getEnvLogCod();
                            int iEPPresLog = oPedidosLin.getEnvLogPrs();
                            float dEPCanLogistica = oPedidosLin.getEnvLogCan();
                            String cEnvCom = oPedidosLin.getEnvComCod();
                            int iEPPresCom = oPedidosLin.getEnvComPrs();
                            float dEPCanComercial = oPedidosLin.getEnvComCan();
                            String cEnvCsm = oPedidosLin.getEnvCsmCod();
                            int iEPPresCsm = oPedidosLin.getEnvCsmPrs();
                            float dEPCanConsumo = oPedidosLin.getEnvCsmCan();
                            String cEnvPes = oPedidosLin.getEnvPesCod();
                            int iEPPresPes = oPedidosLin.getEnvPesPrs();
                            float dEPCanPeso = oPedidosLin.getEnvPesCan();

                            // The presentation is looked up as three digits. For example, 1 is
                            // read as "001".
                            oArticulo = gestorART.leeArt(cArt,
                                    String.format(Locale.getDefault(), "%03d", iPres), true);
                            if (oArticulo != null) {
                                dBaseUni = oArticulo.getSumTam();
                                dUndCsm = oArticulo.getUndCsm();
                                cTrz = oArticulo.getTrz();
                            }

                            //Siguiente sublínea libre de la línea
                            int iSBLinea = gestorPEDLIN.NumSubLineas(iLineaRPP, pcShPedido, piShEjer, pcShSerie, piShCentro,
                                    StringToInteger(pcShEmisor), pdShNumero) + 1;

                            /* Obtengo la descripción de la sublínea */
                            String cDes;
                            switch (iTipoPromo) {
                                case 2: //AxB
                                    // Without a stored description, the AxB text is built from the
                                    // two quantities.
                                    if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("") ) {
                                        cDes = "(-PR.EXT.: AxB " + MdShared.fFormataVer(fCan1, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(fCan2, oGeneral.getDeciCan()).trim() + " % )";
                                    } else {
                                        cDes = oPromExt.getDesc();
                                    }
                                    /* Añado Devolución */
                                    fCantidadMov = 0 - fValorPromo;

                                    /* Precio de la línea con su descuento */
                                    fImporteLinea = oPedidosLin.getPrecio();
                                    // For AxB the free units go on the subline as a negative
                                    // quantity at the base line's net price. "I" means the
                                    // discount is an amount; any other type means a percentage.
                                    // For 2.00 with 10% the price is 1.80; with "I" and 0.50 it is
                                    // 1.50. Negative results become 0.
                                    if (oPedidosLin.getDto()!=0){
                                        if (oPedidosLin.getTDto().trim().equals("I")){
                                            fImporteLinea = fImporteLinea - oPedidosLin.getDto();
                                            fImporteLinea = MdShared.Redondea(fImporteLinea, oGeneral.getDeciPre());
                                        }else{
                                            fImporteLinea = fImporteLinea - (oPedidosLin.getDto() * fImporteLinea / 100);
                                            fImporteLinea = MdShared.Redondea(fImporteLinea, oGeneral.getDeciPre());
                                        }
                                    }
                                    if (fImporteLinea < 0) { fImporteLinea = 0; }

                                    cTrz = "0";
                                    break;

                                case 3:
                                case 7:
                                    /* Leo la promoción para saber si tengo que sustituir el artículo */
                                    if (iTipoPromo == 7) {
                                        // Type 7 gives away the line's own article. Type 3 starts
                                        // from the article set in the promotion.
                                        cArtPromo = cArt;
                                        iPresPromo = iPres;
                                    }
                                    // A replacement article in TmpNew takes precedence. A failure
                                    // reading it is ignored, and the article chosen above is kept.
                                    try{
                                        oTmpNewArt = gestorTmpNew.lee(iTipoPromo, "P", cClave);
                                        if (oTmpNewArt != null) {
                                            cArtPromo = oTmpNewArt.getcArt();
                                            iPresPromo = oTmpNewArt.getiPres();
                                        }
                                    } catch (Exception e){

                                    }
                                    oArticulo = gestorART.leeArt(cArtPromo,
                                            String.format(Locale.getDefault(), "%03d", iPresPromo), true);
                                    //Obtengo datos del artículo promoción, ya que sera quien se incluya en la línea
                                    if ((oArticulo != null)) {
                                        cDesArt = oArticulo.getDes();
                                        cTipArt = oArticulo.getTipArt();
                                        iTiva = oArticulo.getTiva();
                                        cTipoIVA = oArticulo.getcTipoIva();
                                        if (cTipoIVA.trim().equals("")) {
                                            // Fallback tax code: the two-digit tax type followed
                                            // by "100000", padded to 40. For example, type 4 gives
                                            // "04100000".
                                            cTipoIVA = MdShared.RPAD((String.format(Locale.getDefault(), "%02d", iTiva) + "100000").trim(), 40);
                                        }
                                        iSecc = oArticulo.getSecc();
                                        iDiv = oArticulo.getDiv();
                                        iFam = oArticulo.getfam();
                                        iSubf = oArticulo.getSubf();
                                        iGru = oArticulo.getGru();
                                        iFab = oArticulo.getFab();
                                        iMar = oArticulo.getMar();
                                        fMult = oArticulo.getMult();
                                        dBaseUni = oArticulo.getSumTam();
                                        dUndCsm = oArticulo.getUndCsm();
                                        cTrz = oArticulo.getTrz();
                                        cEnvAlm = oArticulo.getEAlm();
                                        iEPPresAlm = oArticulo.getPreEAlm();
                                        dEPCanAlmeacen = oArticulo.getCanEAlm();
                                        cEnvBas = oArticulo.getEBas();
                                        iEPPresBas = oArticulo.getPreEBas();
                                        dEPCanBase = oArticulo.getCanEBas();
                                        cEnvLog = oArticulo.getELog();
                                        iEPPresLog = oArticulo.getPreELog();
                                        dEPCanLogistica = oArticulo.getCanELog();
                                        cEnvCom = oArticulo.getECom();
                                        iEPPresCom = oArticulo.getPreECom();
                                        dEPCanComercial = oArticulo.getCanECom();
                                        cEnvCsm = oArticulo.getECsm();
                                        iEPPresCsm = oArticulo.getPreECsm();
                                        dEPCanConsumo = oArticulo.getCanECSm();
                                        cEnvPes = oArticulo.getEPes();
                                        iEPPresPes = oArticulo.getPreEPes();
                                        dEPCanPeso = oArticulo.getCanEPes();

                                        if (iTipoPromo == 3) {
                                            cDes = "(P-OBSQ)" + cDesArt.trim();
                                        } else {
                                            cDes = "(P-PROM)" + cDesArt.trim();
                                        }
                                        if (cDes.length() <= 50) {
                                            cDes = MdShared.RPAD(cDes.trim(), 50);
                                        }
                                        // The description always ends up exactly 50 characters
                                        // long: shorter text is padded first, and longer text is
                                        // cut.
                                        cDes = cDes.substring(0, 50);

                                        //Cantidad en unidades de consumo
                                        if (cTipArt.trim().equals("2") || fMult == 1) {
                                            // The gift quantity is in units of measure. Unless the
                                            // article is type "2" or the multiplier is 1, it is
                                            // divided by the multiplier: 12 with a multiplier of 6
                                            // gives 2.
                                            dCanUCsm = fValorPromo;
                                        } else {
                                            dCanUCsm = MdShared.Redondea(fValorPromo / fMult, oGeneral.getDeciCan());
                                        }

                                        //Recalculo las cantidades por unidad comercial y logística si salen enteras
                                        if (fUCom > 1) {
                                            // Commercial units are only set when the quantity is a
                                            // whole number of them: 24 with a commercial unit of
                                            // 12 gives 2. Logistic units are set when the
                                            // commercial unit is a whole number of logistic units:
                                            // 12 / 6 = 2.
                                            float fCanCom = dCanUCsm / fUCom;
                                            if (fCanCom == MdShared.Redondea(fCanCom, 0)) {
                                                float fCanLog;
                                                if (fULog > 1 && (fCanLog = fUCom / fULog) == MdShared.Redondea(fCanLog, 0)) {
                                                    dCanULog = fCanLog;
                                                    fCanULog = fULog;
                                                }
                                                dCanUCom = fCanCom;
                                                fCanUCom = fUCom;
                                            }
                                        } else if (fULog > 1) {
                                            // Without a commercial unit, the quantity is checked
                                            // against the logistic unit instead. For example, 12 /
                                            // 6 = 2 logistic units.
                                            float fCanLog = dCanUCsm / fULog;
                                            if (fCanLog == MdShared.Redondea(fCanLog, 0)) {
                                                dCanULog = fCanLog;
                                                dCanUCom = dCanUCsm;
                                                fCanULog = fULog;
                                                fCanUCom = fUCom;
                                            }
                                        }
                                        // The gift line is priced at 0 with a positive quantity,
                                        // and the article is swapped for the promotion article.
                                        iPres = iPresPromo;
                                        fImporteLinea = 0;
                                        cArt = cArtPromo;
                                        fCantidadMov = fValorPromo;
                                    } else {
                                        // If the gift article is not found, the description is the
                                        // base line's. Article, quantity and price are not set in
                                        // this branch.
                                        cDes = cDesArt;
                                    }
                                    break;

                                case 4:
                                case 8:
                                    if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("") ) {
                                        cDes = "(-PR.EXT.: DTO" + MdShared.fFormataVer(fCan1, oGeneral.getDeciDto()).trim() + " % )-";
                                    }else {
                                        cDes = oPromExt.getDesc();
                                    }
                                    /* Añado Devolución */
                                    if (fValorPromo > 0) {
                                        // The line total is always the promotion value taken off.
                                        // A value of 10 gives -1 x 10; a value of -10 gives 1 x
                                        // 10.
                                        fCantidadMov = -1;
                                        fImporteLinea = fValorPromo;
                                    } else {
                                        fImporteLinea = 0 - fValorPromo;
                                        fCantidadMov = 1;
                                    }
                                    break;

                                case 9:
                                case 10:
                                    // Only application 1 formats the table value with 2 decimals;
                                    // 2 and 3 use the price decimals. Any other application falls
                                    // back to the article description.
                                    if (piApl10 == 1) {
                                        if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("") ) {
                                            cDes = "(-PR.EXT.: TABLA " +  MdShared.fFormataVer(fCan2,0).trim() + " " + MdShared.fFormataVer(pdPre10,2) + " % DTO.)-";
                                        } else {
                                            cDes = oPromExt.getDesc();
                                        }
                                    } else {
                                        cDes = cDesArt;
                                    }
                                    if (piApl10 == 2) {
                                        if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("") ) {
                                            cDes = "(-PR.EXT.: TABLA " +  MdShared.fFormataVer(fCan2,0).trim() + " " + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + " IMP.DTO.)-";
                                        } else {
                                            cDes = oPromExt.getDesc();
                                        }
                                    }
                                    if (piApl10 == 3) {
                                        if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("") ) {
                                            cDes = "(-PR.EXT.: TABLA " +  MdShared.fFormataVer(fCan2,0).trim() + " PVP a" + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + ")-";
                                        } else {
                                            cDes = oPromExt.getDesc();
                                        }
                                    }
                                    /* Añado Devolución */
                                    if (fValorPromo > 0) {
                                        // Same sign rule as for discounts: the quantity is -1 or
                                        // 1, and the price is the absolute value.
                                        fCantidadMov = -1;
                                        fImporteLinea = fValorPromo;
                                    } else {
                                        fImporteLinea = 0 - fValorPromo;
                                        fCantidadMov = 1;
                                    }
                                    break;

                                default:
                                    cDes = cDesArt;
                                    break;
                            }

                            /* Obsequios y cambios actualizan existencias y taras de envases si el documento no es un pedido */
                            if ((iTipoPromo == 3 || iTipoPromo == 7) && !oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                // Gifts and exchanges move stock only on documents other than
                                // "Pedido". When stock control starts with "2" or "3", a recovered
                                // line that lacks stock is logged in the temporary inventory
                                // before the stock is updated.
                                if ((oAgente.getExiControl().substring(0, 1).trim().equals("3") || oAgente.getExiControl().substring(0, 1).trim().equals("2"))
                                        && cRecu.trim().equals("R") && !HayExistencias(cArt, iPres, fCantidadMov)){
                                    gestorTMPINV.ActuTmp(cArt, iPres, cDesArt);
                                }
                                ActuExistencias(cArt, iPres, fCantidadMov, 0, cRecu, 0, 0, "R");
                                // Taras are read only when packaging is enabled, for packaging
                                // codes that are not blank and not "-1". They are not reset per
                                // key.
                                if (!oGeneral.getEnvases().trim().equals("0")) {
                                    if (!cEnvAlm.trim().equals("") && !cEnvAlm.trim().equals("-1") && leeArtEnv(cEnvAlm, String.format(Locale.getDefault(),"%03d", iEPPresAlm))){ dTAra = oArtEnv.getTara(); cETaAV = oArtEnv.getVArTara(); }
                                    if (!cEnvBas.trim().equals("") && !cEnvBas.trim().equals("-1") && leeArtEnv(cEnvBas, String.format(Locale.getDefault(),"%03d", iEPPresBas))){ dEBaTAra = oArtEnv.getTara(); cEBTaAV = oArtEnv.getVArTara(); }
                                    if (!cEnvLog.trim().equals("") && !cEnvLog.trim().equals("-1") && leeArtEnv(cEnvLog, String.format(Locale.getDefault(),"%03d", iEPPresLog))){ dELTAra = oArtEnv.getTara(); cELTaAV = oArtEnv.getVArTara(); }
                                    if (!cEnvCom.trim().equals("") && !cEnvCom.trim().equals("-1") && leeArtEnv(cEnvCom, String.format(Locale.getDefault(),"%03d", iEPPresCom))){ dECTAra = oArtEnv.getTara(); cECTaAV = oArtEnv.getVArTara(); }
                                    if (!cEnvCsm.trim().equals("") && !cEnvCsm.trim().equals("-1") && leeArtEnv(cEnvCsm, String.format(Locale.getDefault(),"%03d", iEPPresCsm))){ dECsTAra = oArtEnv.getTara(); cECAV = oArtEnv.getVArTara(); }
                                    if (!cEnvPes.trim().equals("") && !cEnvPes.trim().equals("-1") && leeArtEnv(cEnvPes, String.format(Locale.getDefault(),"%03d", iEPPresPes))){ dETaP = oArtEnv.getTara(); cEPTaAV = oArtEnv.getVArTara(); }
                                }
                            }

                            /* Cantidades de envase: si no hay, 1 */
                            float fCanEnvAlm = dEPCanAlmeacen <= 0 ? 1 : dEPCanAlmeacen;
                            // A packaging quantity of 0 or less is written as 1.
                            float fCanEnvBas = dEPCanBase <= 0 ? 1 : dEPCanBase;
                            float fCanEnvLog = dEPCanLogistica <= 0 ? 1 : dEPCanLogistica;
                            float fCanEnvCom = dEPCanComercial <= 0 ? 1 : dEPCanComercial;
                            float fCanEnvCsm = dEPCanConsumo <= 0 ? 1 : dEPCanConsumo;
                            float fCanEnvPes = dEPCanPeso <= 0 ? 1 : dEPCanPeso;

                            // The subline number is the current count plus 1: two existing
                            // sublines give 3. If that number is already taken, nothing is written
                            // for this key.
                            if (!gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro,
                                    StringToInteger(pcShEmisor), pdShNumero, iLineaRPP, iSBLinea)) {
                                if (MdShared.isNumerico(oArticulo.getMed(), 0)) {
                                    StringToInteger(oArticulo.getMed());
                                }
                                String cSiPress = TienePrese(cArt) ? "1" : "0";
                                // The sale price is written as 0 when the tenth character of the
                                // agent's CAM is "0".
                                float fPVP = oAgente.getCAM().substring(9, 10).trim().equals("0") ? 0 : oArticulo.getPV();

                                /** Impuesto de venta de residuos */
                                int iGrupoTR, iTipoTR;
                                float fImporteTR;
                                // The waste tax is 0 only when the ninth CAM character is not "0"
                                // and the header has the tax off. Otherwise it comes from the
                                // article's group, or 0 if the group is not found.
                                if (!oAgente.getCAM().substring(8, 9).trim().equals("0")
                                        && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                                    fImporteTR = 0;
                                    iGrupoTR = 0;
                                    iTipoTR = 0;
                                } else {
                                    iGrupoTR = oArticulo.getTR();
                                    oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
                                    if (oResiduos != null) {
                                        iTipoTR = StringToInteger(oResiduos.getTipo());
                                        fImporteTR = oResiduos.getImporte();
                                    } else {
                                        fImporteTR = 0;
                                        iTipoTR = 0;
                                    }
                                }
                                // Fin Imp. de venta de TR.

                                int iDeciCantidad = MdShared.isNumerico(oArticulo.getMed().trim(), 0)
                                        ? Integer.parseInt(oArticulo.getMed().trim()) : 6;

                                // fxTamC fills pdTamU and pdTamC from zero for this subline.
                                pdTamC = 0;
                                pdTamU = 0;
                                fxTamC(cTipArt, dBaseUni, fMult, dUndCsm);
                                if (iTipoPromo==3 || iTipoPromo==7){ plRegalo = true; }

                                //Obtengo las clases del artículo
                                String strClasesTogether = gestorART.ClasesArtString(gestorART.ClasesART(cArt, iPres));

                                //Obtengo el Id para Insertar en PedidosLin el campo fiPedLin_Ind (su PK)
                                int Id = gestorPEDLIN.siguienteID();

                                //Correccion de linea x gas.
                                if (oGeneral.getFun().trim().substring(17, 18).equals("1")) {
                                    // When the seventeenth function flag is "1", the line is
                                    // written with tax type 0, and the extra gas line is recorded
                                    // after the insert.
                                    cTipoIVA = MdShared.RPAD((String.format(Locale.getDefault(), "%02d", 0) + "100000").trim(), 40);
                                    iTiva = 0;
                                }

                                // Text values go through aArgs in the same order as their "?" in
                                // the values string. Numbers are formatted into the text. Any
                                // added column needs both lists kept in step.
                                List<Object> aArgs = new ArrayList<>();
                                String cCadenaLin2 ="";
                                cCadenaLin2 = String.format(Locale.getDefault(),"%d",Id) + ",?,";        //fiPedLin_Ind fcPed
                                aArgs.add(pcShPedido);
                                cCadenaLin2 = cCadenaLin2 + String.format(Locale.getDefault(),"%04d",piShEjer) + ",";           //fiEje
                                cCadenaLin2 = cCadenaLin2 + "?," + String.format(Locale.getDefault(),"%d",piShCentro) + ",";   //fcSer fiCen
                                aArgs.add(pcShSerie);
                                // The same dot-for-comma swap as in the line filter keeps the
                                // document number valid SQL.
                                cCadenaLin2 = cCadenaLin2 + String.format(Locale.getDefault(),"%d",StringToInteger(pcShEmisor)) + "," + String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".") + ",";    //fiTer fdNum
                                cCadenaLin2 = cCadenaLin2 + String.format(Locale.getDefault(),"%03d",iLineaRPP) + ",";      //fiLinea
                                cCadenaLin2 = cCadenaLin2 + String.format(Locale.getDefault(),"%d",iSBLinea) + ",";         //fiSubLinea
                                cCadenaLin2 = cCadenaLin2 + "?,";      //fcArticulo
                                aArgs.add(cArt);
                                cCadenaLin2 = cCadenaLin2 + String.format(Locale.getDefault(),"%03d",iPres) + ",";         //fiPress
                                cCadenaLin2 = cCadenaLin2 + "?,"; //fcSiPress
                                aArgs.add(cSiPress);
                                cCadenaLin2 = cCadenaLin2 + "?,"; //fcSiDOS
                                aArgs.add(oArticulo.getDOS());
                                cCadenaLin2 = cCadenaLin2 + "?,"; //fcDesc
                                aArgs.add(cDes);
                                cCadenaLin2 = cCadenaLin2 + String.format(Locale.getDefault(), "%d", iTiva) + ","; //fiTIVA
                                cCadenaLin2 = cCadenaLin2 + "?,"; //fcTipArt
                                aArgs.add(cTipArt);
                                cCadenaLin2 = cCadenaLin2 + String.format(Locale.getDefault(),"%d",iSecc) + ",";        //fiSecc
                                cCadenaLin2 = cCadenaLin2 + String.format(Locale.getDefault(),"%d",iDiv) + ",";        //fiDiv
                                cCadenaLin2 = cCadenaLin2 + String.format(Locale.getDefault(),"%d",iFam) + ",";                 //fiFam
                                cCadenaLin2 = cCadenaLin2 + String.format(Locale.getDefault(),"%d",iSubf) + ",";                //fiSf
                                cCadenaLin2 = cCadenaLin2 + String.format(Locale.getDefault(),"%d",iGru) + ",";                 //fiGru
                                cCadenaLin2 = cCadenaLin2 + String.format(Locale.getDefault(),"%d", iFab) + ",";                //fiFab
                                cCadenaLin2 = cCadenaLin2 + String.format(Locale.getDefault(),"%d", iMar) + ",";                //fiMar

                                cCadenaLin2 = cCadenaLin2 + "?,"; //fcSiUnd
                                aArgs.add(oArticulo.getGEsUnd());
                                cCadenaLin2 = cCadenaLin2 + String.format(Locale.getDefault(),"%d",iDeciCantidad) + ",";   //fiMedi
                                cCadenaLin2 = cCadenaLin2 + MdShared.FloatToString(fMult, 2) + ",";             //fdMulti
                                cCadenaLin2 = cCadenaLin2 + MdShared.FloatToString(fCanUCom, 0) + ",";             //fdUCom
                                cCadenaLin2 = cCadenaLin2 + MdShared.FloatToString(fCanULog, 0) + ",";             //fdULog
                                cCadenaLin2 = cCadenaLin2 + MdShared.FloatToString(oArticulo.getLogBase(), 0) + ",";      //fdULoB
                                cCadenaLin2 = cCadenaLin2 + MdShared.FloatToString(oArticulo.getAlmBase(), 0) + ",";      //fdCalB
                                cCadenaLin2 = cCadenaLin2 + MdShared.FloatToString(oArticulo.getUndAlm(), 2) + ","; //fdUAlm
                                cCadenaLin2 = cCadenaLin2 + String.format(Locale.getDefault(),"%d",0) + ",";     //fiUnd

                                String cCadenaLin3 = MdShared.FloatToString(0, 2) + ","; //fdCANAlm
                                cCadenaLin3 = cCadenaLin3 + MdShared.FloatToString(0, 2) + ","; //fdCANBas
                                cCadenaLin3 = cCadenaLin3 + MdShared.FloatToString(dCanULog, 2) + ","; //fdCANLog
                                cCadenaLin3 = cCadenaLin3 + MdShared.FloatToString(dCanUCom, 2) + ","; //fdCANCom
                                cCadenaLin3 = cCadenaLin3 + MdShared.FloatToString(dCanUCsm, 2) + ","; //fdCANCsm
                                // fdCan holds the movement quantity worked out per type: negative
                                // for AxB and discounts, positive for gifts.
                                cCadenaLin3 = cCadenaLin3 + MdShared.FloatToString(fCantidadMov, piDeciCan) + ","; //fdCan

                                cCadenaLin3 = cCadenaLin3 + "?," + String.format(Locale.getDefault(),"%d",iEPPresAlm) + "," + MdShared.FloatToString(dTAra, 2) + ",?," + MdShared.FloatToString(fCanEnvAlm, piDeciCan) + ",";
                                aArgs.add(cEnvAlm);
                                aArgs.add(cETaAV);
                                cCadenaLin3 = cCadenaLin3 + "?," + String.format(Locale.getDefault(),"%d",iEPPresBas) + "," + MdShared.FloatToString(dEBaTAra, 2) + ",?," + MdShared.FloatToString(fCanEnvBas, piDeciCan) + ",";
                                aArgs.add(cEnvBas);
                                aArgs.add(cEBTaAV);
                                cCadenaLin3 = cCadenaLin3 + "?," + String.format(Locale.getDefault(),"%d",iEPPresLog) + "," + MdShared.FloatToString(dELTAra, 2) + ",?," + MdShared.FloatToString(fCanEnvLog, piDeciCan) + ",";
                                aArgs.add(cEnvLog);
                                aArgs.add(cELTaAV);
                                cCadenaLin3 = cCadenaLin3 + "?," + String.format(Locale.getDefault(),"%d",iEPPresCom) + "," + MdShared.FloatToString(dECTAra, 2) + ",?," + MdShared.FloatToString(fCanEnvCom, piDeciCan) + ",";
                                aArgs.add(cEnvCom);
                                aArgs.add(cECTaAV);
                                cCadenaLin3 = cCadenaLin3 + "?," + String.format(Locale.getDefault(),"%d",iEPPresCsm) + "," + MdShared.FloatToString(dECsTAra, 2) + ",?," + MdShared.FloatToString(fCanEnvCsm, piDeciCan) + ",";
                                aArgs.add(cEnvCsm);
                                aArgs.add(cECAV);
                                cCadenaLin3 = cCadenaLin3 + "?," + String.format(Locale.getDefault(),"%d",iEPPresPes) + "," + MdShared.FloatToString(dETaP, 2) + ",?," + MdShared.FloatToString(fCanEnvPes, piDeciCan) + ",";
                                aArgs.add(cEnvPes);
                                aArgs.add(cEPTaAV);
                                cCadenaLin3 = cCadenaLin3 + MdShared.FloatToString(0, piDeciCan) + "," + MdShared.FloatToString(fImporteLinea, piDeciPre) + ","; //fdTara fdPrecio
                                cCadenaLin3 = cCadenaLin3 + "'%'," + MdShared.FloatToString(0, piDeciDto) + ",?," + MdShared.FloatToString(fPVP, 6) + ",";        //fcTDto fdDto fcDtoPP fdIPV
                                aArgs.add(oArticulo.getDtopp());
                                cCadenaLin3 = cCadenaLin3 + String.format(Locale.getDefault(),"%d",iGrupoTR) + "," + String.format(Locale.getDefault(),"%d", iTipoTR) + "," + MdShared.FloatToString(fImporteTR, 6) + ","; //fiGTR fiTR fdITR
                                cCadenaLin3 = cCadenaLin3 + "'0','0','0'," + MdShared.FloatToString(0,2) + "," + MdShared.FloatToString(oArticulo.getAlmPes(),3) + ",";  //fcEsEnv fcDep fcFia fdFia fdPesAlm
                                cCadenaLin3 = cCadenaLin3 + MdShared.FloatToString(oArticulo.getLogPes(), 3) + "," + MdShared.FloatToString(oArticulo.getComPes(), 3) + "," + MdShared.FloatToString(oArticulo.getSumPes(), 3) + "," + MdShared.FloatToString(oArticulo.getAlmVol(), 3) + ",";   //fdPesLog fdPesCom fdPesCsm fdVolAlm
                                cCadenaLin3 = cCadenaLin3 + MdShared.FloatToString(oArticulo.getLogVol(), 3)+ "," + MdShared.FloatToString(oArticulo.getComVol(), 3)+ "," + MdShared.FloatToString(oArticulo.getSumVol(), 3)+ ",";                      //fdVolLog fdVolCom fdVolCsm
                                cCadenaLin3 = cCadenaLin3 + String.format(Locale.getDefault(),"%d",0) + ",'0','0','', 0, 0, 0, 0, '', 0, 0, ";                //fiProm .. fcCoELab
                                // The subline is written with fcPrE '1', the full key in fcPrECla
                                // and the promotion type. Together with fcPrEApliFra '1' below,
                                // this makes the next recalculation find it as a subline and
                                // delete it, so keep these values if the insert changes.
                                cCadenaLin3 = cCadenaLin3 + "'','0','', 0, 0, 0, 0, 0, '', 0, '','1',?," + String.format(Locale.getDefault(),"%d",iTipoPromo) + ","; //fcCoELab .. fiPrETipo
                                aArgs.add(cClave);
                                cCadenaLin3 = cCadenaLin3 + MdShared.FloatToString(fCan1, piDeciPre) + ","; //fdPrEVal
                                cCadenaLin3 = cCadenaLin3 + MdShared.FloatToString(fCan2, piDeciPre) + ","; //fdPrEAdi

                                cCadenaLin3 = cCadenaLin3 + "?,?,'',"; //fcTrz fcRecu fcForNum
                                aArgs.add(cTrz);
                                aArgs.add(cRecu);
                                // BuscaTarifa is called twice; the same value goes into fdPrTarifa
                                // and fdPrAju.
                                cCadenaLin3 = cCadenaLin3 + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'','',";/*fdPrTarifa fcInci fcUltVta*/
                                cCadenaLin3 = cCadenaLin3 + MdShared.FloatToString(oArticulo.getPesAprox(),4) + "," + MdShared.FloatToString(oArticulo.getTol(),4) + "," + MdShared.FloatToString(pdTamU,6) + ",";
                                cCadenaLin3 = cCadenaLin3 + MdShared.FloatToString(pdTamC,6) + "," + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'0','',?, ?, '', ";/*fdTamC fdPrAju fcTeleventa fcClaveLP fcQuinL fcHRL fcSubv*/
                                aArgs.add(pcQuin);
                                aArgs.add(pcHoja);
                                cCadenaLin3 = cCadenaLin3 + "'', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,' ','1'" ; /*fcGesAC fdImpu1 .. fdImpu6 fcDesc1 fcPrEApliFra*/
                                cCadenaLin3 = cCadenaLin3 + ",?,?,'', " + 0.0F + ", '',0)";
                                aArgs.add(cTipoIVA);
                                aArgs.add(strClasesTogether);
                                //fcPelTipoIva, fcClasesART, fcClaveAP, fdPrEExterna, fcPrERefeEsta, fiReserva

                                String cCad = "";
                                cCad = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,";
                                cCad = cCad + "fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,";
                                cCad = cCad + "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,";
                                cCad = cCad + "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,";
                                cCad = cCad + "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,";
                                cCad = cCad + "fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,";
                                cCad = cCad + "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,";
                                cCad = cCad + "fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,";
                                cCad = cCad + "fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi ,";
                                cCad = cCad + "fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,";
                                cCad = cCad + "fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva , fcClasesART, fcClaveAP, fdPrEExterna,fcPrERefeEsta,fiReserva) VALUES (";
                                // The column list must match the two value strings one to one, in
                                // order.
                                cCad = cCad + cCadenaLin2 + cCadenaLin3 ;

                                db.execSQL(cCad, aArgs.toArray());
                                if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
                                    gestorPEDLIN.GrabaPedidoLinGas(pcShPedido, piShEjer, pcShSerie, piShCentro,
                                            StringToInteger(pcShEmisor), pdShNumero, iLineaRPP, iSBLinea, cArt, iPres);
                                }
                            }
                        }
                    }

                } while (cTmp.moveToNext());

            }
            cTmp.close();


        }
        catch (Exception e) { //error
            // Any exception, including a substring index error on a short configuration string or
            // key, ends the whole recalculation and only shows the message. Deletions and inserts
            // made before the failure are not undone here.
            AvisoYN("ERROR (fxCPrE)", e.getMessage(), getActivity());
        }
    }

}
