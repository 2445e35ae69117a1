package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorOfertas;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorResiduos;
import quaritix.bbdd.GestorTmpCalOfe;
import quaritix.bbdd.GestorTmpNew;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.Ofertas;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.Residuos;
import quaritix.beans.TmpCalOfe;
import quaritix.beans.TmpNewArt;

public class FrmTotales extends Activity {

    private GestorOfertas gestorOFERTA;
    private GestorTmpCalOfe gestorTMPOF;
    private GestorArt gestorART;
    private GestorResiduos gestorTR;
    private GestorPedLIN gestorPEDLIN;
    private GestorTmpNew gestorTmpNew;

    private SQLiteDatabase db;
    private Ofertas oOferta;
    private Articulo oArticulo, oArtEnv;
    private Residuos oResiduos;
    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;
    private TmpCalOfe oTmpCalOfe;
    private TmpNewArt oTmpNewArt;
    private General oGeneral;
    private Agente oAgente;

    private String pcShPedido, pcDos;
    private String pcShEmisor, pcShSerie;
    private int piShEjer, piShCentro;
    private float pdShNumero;
    /**
     * Written by fxTamC and stored as fdTamU and fdTamC.
     */
    private float pdTamU, pdTamC;

    private int piDeciLin, piDeciCan, piDeciPre, piDeciDto;
    /**
     * These fields are outputs of pLeeCanPreOfe10 and pLeeCanProOfe07. They are cleared before
     * each call and read right after it.
     */
    private int piApl10 = 0;
    private float pdCan07 = 0, pdAdi07 =0, pdPre10=0;

    /** AGRUPA LAS OFERTAS DEL DOCUMENTO POR CLASE Y GRABA SUS SUBLINEAS **/
    private void fxCOfe() {
        int piCentrOFE, piTiendaOFE, piReferOFE, piClaveOFE, piEjerOFE, piSerieOFE, piVto1, piVto2, piVto3;

        float pdCant, pdBase;
        float pdSumTam = 0, pdUndCsm = 0;
        float pdImpAnt = 0, pdPvArt;
        float pdUndCom = 0, pdUndLog = 0;
        float pdCantidad = 0, pdCantCsm = 0, pdCantCom = 0, pdCantLog = 0;
        float pdTaraTot;
        float pdTaraAlm = 0, pdTaraBas = 0, pdTaraLog = 0, pdTaraCom = 0, pdTaraCsm = 0, pdTaraPes = 0;

        String sVArAlm = "0", sVArBas = "0", sVArLog = "0", sVArCom = "0", sVArCsm = "0", sVArPes = "";
        String sTrz = "0", sRecu;
        int iTR, iTipoTR, piUComMedi;
        float pdImpResiduo;
        String sPtePrese, sClasesART;

        String sWhere;
        String sSelect;
        Cursor c;

        String sCabecera, sSQL, sTabla, sValores, sTipoCalc;

        try {

            // TmpCalOfe is emptied first because the first pass adds onto any row it finds.
            // Without this, totals from an earlier call would be counted twice.
            db.execSQL("DELETE FROM TmpCalOfe");

            //GENERA LAS OFERTAS DEL DOCUMENTO
            sTabla = "FROM PedidosLin";
            // Only offer lines outside televenta with a class and a type in 2, 3, 5, 7, 9 or 11
            // are read. The number is formatted with the default locale and its comma is swapped
            // for a dot, so that 12 written as "12,000000" reaches SQL as 12.000000.
            sWhere = sTabla + " WHERE PedidosLin.fcPed = ?" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) +
                    " AND PedidosLin.fcSer = ?" +
                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor)) +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +
                    " AND PedidosLin.fcOfe = '1'" +
                    " AND PedidosLin.fcOfeCla <> ''" +
                    " AND PedidosLin.fcTeleventa = '0'" +
                    " AND (PedidosLin.fiOfeTip = 2 OR PedidosLin.fiOfeTip = 3 OR PedidosLin.fiOfeTip = 5 OR PedidosLin.fiOfeTip = 7" +
                    " OR PedidosLin.fiOfeTip = 9 OR PedidosLin.fiOfeTip = 11)";

            // Sorting by line and subline keeps each line's own row, subline 0, ahead of its
            // sublines. It also makes the line number and price handed to ReGrabaTmp on the last
            // call of a group those of its highest line.
            sSelect = "SELECT fiLinea, fiSublinea, fdCan, fdPrecio, fcOfeCla, fiOfeTip, fcArticulo, fiPress, fiUnd, fcRecu " +
                    sWhere + " ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";
            c = db.rawQuery(sSelect, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});

            if (c.moveToFirst()) {

                do {

                    int iNumeroLin = c.getInt(0);     //fiLinea
                    int iSubLin = c.getInt(1);        //fiSublinea

                    // Subline 0 is the line the customer ordered and is added into TmpCalOfe. Any
                    // other subline was generated by an earlier call and is deleted here so that
                    // it can be rebuilt below.
                    if (iSubLin == 0) {

                        // "0" groups a line with the sales of its class. "1" puts it in a separate
                        // group for returns. The sixth character of cVar2 chooses the rule, so
                        // cVar2 needs at least 6 characters.
                        sTipoCalc = "0";

                        //AGRUPADAS
                        if (oGeneral.getcVar2().substring(5, 6).trim().equals("2") && c.getFloat(2) < 0) {
                            sTipoCalc = "1";
                        }
                        //DIFERENTES DEVOLUCIONES
                        if (oGeneral.getcVar2().substring(5, 6).trim().equals("1") && c.getFloat(2) < 0 &&
                                !c.getString(9).trim().equals("R")) {
                            sTipoCalc = "1";
                        }

                        //BUSCA SI EXISTE LA OFERTA
                        oTmpCalOfe = gestorTMPOF.lee(sTipoCalc, pcDos, c.getString(4));    //fcOfeCla
                        if (oTmpCalOfe == null) {

                            // A new group starts at zero quantity and amount, so the additions
                            // below work the same for the first line and for later ones.
                            int iSiguienteID = gestorTMPOF.siguienteID();

                            gestorTMPOF.GrabaTmp(iSiguienteID, pcDos, c.getString(4), c.getInt(5), 0, 0, 0, 0, sTipoCalc, "");
                            oTmpCalOfe = gestorTMPOF.lee(sTipoCalc, pcDos, c.getString(4));

                        }

                        // Quantities add up and amounts add rounded line by line. For example, 3 ×
                        // 1.25 plus 2 × 1.25 with 2 decimals gives quantity 5 and base 6.25.
                        pdCant = oTmpCalOfe.getCantidad() + c.getFloat(2);
                        pdBase = oTmpCalOfe.getImporte() + MdShared.Redondea((c.getFloat(2) * c.getFloat(3)), piDeciLin);

                        // Once any line of the group has fcRecu "R", the group keeps "R".
                        sRecu = oTmpCalOfe.getcRecu();
                        if (c.getString(9).trim().equals("R")) {
                            sRecu = "R";
                        }

                        gestorTMPOF.ReGrabaTmp(pcDos, c.getString(4), c.getInt(5), pdCant, pdBase, iNumeroLin, c.getFloat(3), sTipoCalc, sRecu);

                    } else {
                        //BORRA LAS SUBLINEAS
                        if (c.getInt(5) == 3 || c.getInt(5) == 7) { //OBSEQUIO y PROMOCION
                            if (oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                            }
                        }

                        gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor),
                                pdShNumero, iNumeroLin, iSubLin);
                    }

                } while (c.moveToNext());
            }
            c.close();

            //GRABA LAS SUBLINEAS DE OFERTA EN PedidosLin
            sTabla = "SELECT * FROM TmpCalOfe";

            // Columns are read by position: 2 is the key string, 4 the quantity, 5 the amount, 6
            // the line number, 7 the price and 9 fcRecu. The TmpCalOfe column order must not
            // change.
            c = db.rawQuery(sTabla, null);

            if (c.moveToFirst()) {

                do {

                    // sRegTmp is a fixed-width key read by position up to character 91, so it
                    // needs at least 91 characters.
                    String sRegTmp = c.getString(2);

                    //CAMPOS DE TEXTO DE LA CLAVE: EN BLANCO SE RELLENAN, SI NO EMPIEZAN POR BLANCO SE RECORTAN
                    String sCodArt = sRegTmp.substring(0, 15);
                    // An all-blank field becomes exactly 15 spaces. A field starting with a
                    // non-blank is trimmed, so "AB" plus 13 spaces becomes "AB". A field with
                    // leading spaces and text is kept as it is. The same rule is applied to the
                    // card and multiple fields.
                    if (sCodArt.trim().equals("")) {
                        sCodArt = "               ";
                    } else if (!sCodArt.substring(0, 1).trim().equals("")) {
                        sCodArt = sCodArt.trim();
                    }

                    String sTarjetaTmp = sRegTmp.substring(41, 51);
                    if (sTarjetaTmp.trim().equals("")) {
                        sTarjetaTmp = "          ";
                    } else if (!sTarjetaTmp.substring(0, 1).trim().equals("")) {
                        sTarjetaTmp = sTarjetaTmp.trim();
                    }

                    String sCodMult = sRegTmp.substring(76, 79);
                    if (sCodMult.trim().equals("")) {
                        sCodMult = "   ";
                    } else if (!sCodMult.substring(0, 1).trim().equals("")) {
                        sCodMult = sCodMult.trim();
                    }

                    //BUSCA OFERTA
                    piCentrOFE = StringToInteger(sRegTmp.substring(85, 91));
                    piTiendaOFE = StringToInteger(sRegTmp.substring(15, 19));
                    piEjerOFE = StringToInteger(sRegTmp.substring(19, 22));
                    piSerieOFE = StringToInteger(sRegTmp.substring(22, 26));
                    piReferOFE = StringToInteger(sRegTmp.substring(26, 29));
                    piClaveOFE = StringToInteger(sRegTmp.substring(29, 32));
                    piVto1 = StringToInteger(sRegTmp.substring(32, 35));
                    piVto2 = StringToInteger(sRegTmp.substring(35, 38));
                    piVto3 = StringToInteger(sRegTmp.substring(38, 41));

                    // With no offer found, the type stays 0 and the row writes nothing.
                    oOferta = gestorOFERTA.LeeOferta(piCentrOFE, sCodArt, piTiendaOFE, piEjerOFE,
                            piSerieOFE, piReferOFE, piClaveOFE, piVto1, piVto2, piVto3, sTarjetaTmp,
                            StringToInteger(sRegTmp.substring(51, 55)),
                            StringToInteger(sRegTmp.substring(55, 58)),
                            StringToInteger(sRegTmp.substring(58, 61)),
                            StringToInteger(sRegTmp.substring(61, 64)),
                            StringToInteger(sRegTmp.substring(64, 67)),
                            StringToInteger(sRegTmp.substring(67, 70)),
                            StringToInteger(sRegTmp.substring(70, 73)),
                            StringToInteger(sRegTmp.substring(73, 76)), sCodMult,
                            StringToInteger(sRegTmp.substring(79, 82)),
                            StringToInteger(sRegTmp.substring(82, 85)));

                    int iTipoOfe = 0, iApliOfe = 0, iPressOfe = 0;
                    float pdCanOfe = 0, pdAdiOfe = 0;
                    String sArtOfe = "";

                    if (oOferta != null) {

                        iTipoOfe = oOferta.getTipo();

                        // This switch only loads the parameters; the one below computes the
                        // discount. Type 7 takes its values from pLeeCanProOfe07, and for type 9
                        // pdAdiOfe holds the table read from getTari.
                        switch (iTipoOfe) {

                            case 2:
                                //ATIPICO
                                pdCanOfe = oOferta.getCan();
                                pdAdiOfe = oOferta.getAdi();
                                break;

                            case 3:
                                //REGALO
                                pdCanOfe = oOferta.getCan();
                                pdAdiOfe = oOferta.getAdi();
                                sArtOfe = oOferta.getObs();
                                iPressOfe = oOferta.getObsPres();
                                break;

                            case 5:
                                //PRECIO especial, X UNIDADES
                                pdCanOfe = oOferta.getCan();
                                pdAdiOfe = oOferta.getAdi();
                                break;

                            case 9:
                                //TABLA PRECIOS
                                pdAdiOfe = oOferta.getTari();
                                break;

                            case 11:
                                //SEGUNDA A DETERMINADO %DE DTO
                                pdCanOfe = oOferta.getDto1();
                                break;

                        }
                        iApliOfe = oOferta.getApli();
                    }

                    float pdCantOfe = c.getFloat(4);
                    float pdImpLin = MdShared.Redondea(c.getFloat(5), piDeciLin);
                    int iNumeroLinOfe = c.getInt(6);
                    float pdImportOfe = 0;

                    //APLICA LA OFERTA
                    switch (iTipoOfe) {

                        case 2:
                            //ATIPICO

                            pdCanOfe = oOferta.getCan();
                            pdAdiOfe = oOferta.getAdi();

                            // Guards the division below. Cases 2, 3, 5 and 11 can only be reached
                            // with a found offer, because the type is 0 otherwise.
                            if (pdCanOfe == 0) break;

                            // The cast keeps only whole blocks. With 7 units in a 3 × 2 offer, 2
                            // blocks give 2 × (3 − 2) = 2 free units. The result is a quantity,
                            // rounded with the quantity decimals.
                            pdCant = (int) (pdCantOfe / pdCanOfe);

                            pdImportOfe = MdShared.Redondea((pdCant * (pdCanOfe - pdAdiOfe)), oGeneral.getDeciCan());

                            break;

                        case 3:
                            //REGALO
                            if (sArtOfe.trim().equals("")) break;

                            pdCant = (int) (pdCantOfe / pdCanOfe);
                            pdImportOfe = MdShared.Redondea((pdCant * pdAdiOfe), oGeneral.getDeciCan());

                            break;

                        case 5:
                            //PRECIO especial, X UNIDADES

                            if (pdCanOfe == 0) break;

                            pdCant = (int) (pdCantOfe / pdCanOfe);

                            // The discount is the normal price of the full blocks minus the
                            // special price. With price 1.50, can 3, adi 4.00 and 7 units: 2 × 3 ×
                            // 1.50 = 9.00, minus 2 × 4.00, gives 1.00.
                            pdImportOfe = c.getFloat(7) * pdCant * pdCanOfe;  //fdPrecio
                            if (pdImportOfe != 0) {
                                pdImportOfe = MdShared.Redondea((pdImportOfe - (pdCant * pdAdiOfe)), oGeneral.getDeciPre());
                            }

                            break;

                        case 7:
                            //REGALO PROMOCION
                            pdCan07 = 0;
                            pdAdi07 = 0;

                            pLeeCanProOfe07("O", sRegTmp, pdCantOfe);

                            if (pdCan07 == 0) break;
                            if (pdAdi07 == 0) break;

                            pdCant = pdCantOfe / pdCan07;
                            pdCant = (int) (pdCant);

                            pdImportOfe = pdCant * pdAdi07;
                            pdImportOfe = MdShared.Redondea(pdImportOfe, oGeneral.getDeciCan());

                            break;

                        case 9:
                            //TABLA PRECIOS
                            piApl10 = 0;
                            pdPre10 = 0;
                            pLeeCanPreOfe10(pdAdiOfe, pdCantOfe);

                            if (pdPre10 == 0) break;

                            // 1 is a percentage of the line amount: 5 % of 200.00 gives 10.00. 2
                            // is an amount per unit. 3 is a new unit price: an amount of 20.00 for
                            // 10 units at 1.80 gives 2.00.
                            if (piApl10 == 1) {
                                pdImportOfe = MdShared.Redondea(((pdPre10 * pdImpLin) / 100), oGeneral.getDeciPre());
                            }
                            if (piApl10 == 2) {
                                pdImportOfe = MdShared.Redondea((pdPre10 * pdCantOfe), oGeneral.getDeciPre());
                            }
                            if (piApl10 == 3) {
                                pdImportOfe = MdShared.Redondea((pdImpLin - (pdPre10 * pdCantOfe)), oGeneral.getDeciPre());
                            }

                            break;

                        case 11:
                            // Every second unit is discounted, so 5 units give 2.
                            pdCant = (int) (pdCantOfe / 2); //UNIDADES A LAS QUE SE APLICA

                            pdImportOfe = pdCant * c.getFloat(7);  //fdPrecio

                            if (pdImportOfe != 0) {

                                // 1 is a percentage: 2 × 3.00 at 50 gives 3.00. 2 is a price for
                                // the second unit: 6.00 − 2 × 1.00 gives 4.00. 3 is an amount per
                                // unit: 2 × pdCanOfe.
                                if (iApliOfe == 1) pdImportOfe = MdShared.Redondea(((pdImportOfe * pdCanOfe / 100)), oGeneral.getDeciPre());
                                if (iApliOfe == 2) pdImportOfe = MdShared.Redondea(pdImportOfe - (pdCant * pdCanOfe), oGeneral.getDeciPre());
                                if (iApliOfe == 3) pdImportOfe = MdShared.Redondea(pdCant * pdCanOfe, oGeneral.getDeciPre());
                            }

                            break;
                    }

                    //BUSCA LA LINEA ORIGINAL
                    if (pdImportOfe == 0) continue;
                    if (iNumeroLinOfe == 0) continue;
                    if (iNumeroLinOfe == 999999) continue;

                    // The subline copies the group's last line, read as subline 0. Rows whose line
                    // no longer exists are skipped.
                    oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor),
                            pdShNumero, iNumeroLinOfe, 0);
                    if (oPedidosLin == null) continue;

                    String sArtOfeTmp = oPedidosLin.getArticulo();
                    int piPresOfe = oPedidosLin.getPress();
                    String sVarios = oPedidosLin.getDesc();
                    String sDosOfe = oPedidosLin.getTipArt();
                    float pdPrecio = oPedidosLin.getPrecio();
                    int piIvaOfe = oPedidosLin.getTIVA();
                    String sTipoIvaArt = oPedidosLin.getcTipoIVa();

                    int piSecc = oPedidosLin.getSecc();
                    int piDiv = oPedidosLin.getDiv();
                    int piFam = oPedidosLin.getFam();
                    int piSf = oPedidosLin.getSf();
                    int piGru = oPedidosLin.getGru();
                    int piFab = oPedidosLin.getFab();
                    int piMar = oPedidosLin.getMar();
                    float pdMultiOfe = oPedidosLin.getMulti();
                    float pdUComLin = oPedidosLin.getUCom();
                    float pdULogLin = oPedidosLin.getULog();

                    // The line's own fcRecu is kept unless the group was marked "R".
                    sRecu = oPedidosLin.getRecu();
                    if (c.getString(9).trim().equals("R")) {
                        sRecu = "R";
                    }

                    String sCodEnvAlm = oPedidosLin.getEnvAlmCod();
                    int piCodEnvAlm = oPedidosLin.getEnvAlmPrs();
                    float pdCantEnvAlm = oPedidosLin.getEnvAlmCan();

                    String sCodEnvBas = oPedidosLin.getEnvBasCod();
                    int piCodEnvBas = oPedidosLin.getEnvBasPrs();
                    float pdCantEnvBas = oPedidosLin.getEnvBasCan();

                    String sCodEnvLog = oPedidosLin.getEnvLogCod();
                    int piCodEnvLog = oPedidosLin.getEnvLogPrs();
                    float pdCantEnvLog = oPedidosLin.getEnvLogCan();

                    String sCodEnvCom = oPedidosLin.getEnvComCod();
                    int piCodEnvCom = oPedidosLin.getEnvComPrs();
                    float pdCantEnvCom = oPedidosLin.getEnvComCan();

                    String sCodEnvCsm = oPedidosLin.getEnvCsmCod();
                    int piCodEnvCsm = oPedidosLin.getEnvCsmPrs();
                    float pdCantEnvCsm = oPedidosLin.getEnvCsmCan();

                    String sCodEnvPes = oPedidosLin.getEnvPesCod();
                    int piCodEnvPes = oPedidosLin.getEnvPesPrs();
                    float pdCantEnvPes = oPedidosLin.getEnvPesCan();

                    //ARTICULO DE LA LINEA ORIGINAL
                    oArticulo = gestorART.leeArt(sArtOfeTmp, String.format(Locale.getDefault(), "%03d", piPresOfe), true);
                    if (oArticulo != null) {
                        pdSumTam = oArticulo.getSumTam();
                        pdUndCsm = oArticulo.getUndCsm();
                        sTrz = oArticulo.getTrz();
                        pdUndCom = oArticulo.getUndCom();
                        pdUndLog = oArticulo.getUndLog();
                    }

                    // The new subline goes after the ones that still exist for that line.
                    int iSubli = gestorPEDLIN.NumSubLineas(iNumeroLinOfe, pcShPedido, piShEjer, pcShSerie, piShCentro,
                            StringToInteger(pcShEmisor), pdShNumero) + 1;

                    if (iTipoOfe == 2) {

                        sVarios = oOferta.getDesc();    //cDesc
                        if (oOferta.getDesc() == null || (oOferta.getDesc().trim().equals(""))) {
                            sVarios = "(-ATIPICO: " + MdShared.fFormataVer(pdCanOfe, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdAdiOfe, oGeneral.getDeciCan()).trim() + ")-";
                        }
                        // The quantity is minus the free units and the price is the line's own
                        // price. For example, −2 × price.
                        pdCantidad = 0 - pdImportOfe;
                        sTrz = "0";
                        pdImportOfe = pdPrecio;

                    } else if (iTipoOfe == 5) {

                        sVarios = oOferta.getDesc();    //cDesc
                        if (oOferta.getDesc() == null || (oOferta.getDesc().trim().equals(""))) {
                            sVarios = "(-ATIPICO: " + MdShared.fFormataVer(pdCanOfe, oGeneral.getDeciCan()).trim() + " a " + MdShared.fFormataVer(pdAdiOfe, oGeneral.getDeciPre()).trim();
                        }

                        // The line total is always minus the discount. A positive discount gives
                        // −1 × discount. A negative one, when the special price is above normal,
                        // gives +1 × its absolute value.
                        if (pdImportOfe > 0) {
                            pdCantidad = -1;
                        } else {
                            pdImportOfe = 0 - pdImportOfe;
                            pdCantidad = 1;
                        }

                        sTrz = "0";

                    } else if (iTipoOfe == 9) {

                        if (piApl10 == 1) {
                            sVarios = oOferta.getDesc();    //cDesc
                            if (oOferta.getDesc() == null || (oOferta.getDesc().trim().equals(""))) {
                                sVarios = "(-ATIPICO: TABLA " + MdShared.fFormataVer(pdAdiOfe, 0).trim() + " " +
                                        MdShared.fFormataVer(pdPre10, 2) + " % DTO.)-";
                            }
                        }
                        if (piApl10 == 2) {
                            sVarios = oOferta.getDesc();    //cDesc
                            if (oOferta.getDesc() == null || (oOferta.getDesc().trim().equals(""))) {
                                sVarios = "(-ATIPICO: TABLA " + MdShared.fFormataVer(pdAdiOfe, 0).trim() + " " +
                                        MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + " IMP.DTO.)-";
                            }
                        }
                        if (piApl10 == 3) {
                            sVarios = oOferta.getDesc();    //cDesc
                            if (oOferta.getDesc() == null || (oOferta.getDesc().trim().equals(""))) {
                                sVarios = "(-ATIPICO: TABLA " + MdShared.fFormataVer(pdAdiOfe, 0).trim() + " PVP a" +
                                        MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + ")-";
                            }
                        }

                        if (pdImportOfe > 0) {
                            pdCantidad = -1;
                        } else {
                            pdImportOfe = 0 - pdImportOfe;
                            pdCantidad = 1;
                        }

                        sTrz = "0";

                    } else if (iTipoOfe == 11) {

                        if (iApliOfe == 1) {
                            sVarios = oOferta.getDesc();    //cDesc
                            if (oOferta.getDesc() == null || (oOferta.getDesc().trim().equals(""))) {
                                sVarios = "(-ATIPICO: 2a.Und." + MdShared.fFormataVer(pdCanOfe, 2).trim() + " % DTO)-";
                            }
                        }

                        if (iApliOfe == 2) {
                            sVarios = oOferta.getDesc();    //cDesc
                            if (oOferta.getDesc() == null || (oOferta.getDesc().trim().equals(""))) {
                                sVarios = "(-ATIPICO: 2a.Und. a " + MdShared.fFormataVer(pdCanOfe, oGeneral.getDeciPre()).trim() + "-)";
                            }
                        }

                        if (iApliOfe == 3) {
                            sVarios = oOferta.getDesc();    //cDesc
                            if (oOferta.getDesc() == null || (oOferta.getDesc().trim().equals(""))) {
                                sVarios = "(-ATIPICO: 2a.Und." + MdShared.fFormataVer(pdCanOfe, oGeneral.getDeciPre()).trim() + " IMP.DTO.)-";
                            }
                        }

                        if (pdImportOfe > 0) {
                            pdCantidad = -1;
                        } else {
                            pdImportOfe = 0 - pdImportOfe;
                            pdCantidad = 1;
                        }

                        sTrz = "0";

                    } else if (iTipoOfe == 3 || iTipoOfe == 7) {

                        // Type 7 gives the ordered article by default. For types 3 and 7, an
                        // article stored in TmpNewArt for this key takes its place, and errors
                        // reading it keep the default.
                        if (iTipoOfe == 7) {
                            sArtOfe = sArtOfeTmp;
                            iPressOfe = piPresOfe;
                        }

                        //ARTICULO A REGALAR GUARDADO EN TEMPORAL, LOS FALLOS SE IGNORAN
                        try {
                            oTmpNewArt = gestorTmpNew.lee(iTipoOfe, "O", sRegTmp);
                            if (oTmpNewArt != null) {
                                sArtOfe = oTmpNewArt.getcArt();
                                iPressOfe = oTmpNewArt.getiPres();
                            }
                        } catch (Exception e) {
                        }

                        oArticulo = gestorART.leeArt(sArtOfe, String.format(Locale.getDefault(), "%03d", iPressOfe), true);
                        // When the gift article is missing, the amount left by the previous
                        // TmpCalOfe row is used. That amount is 0 on the first row and after a
                        // gift row.
                        if (oArticulo == null) {
                            pdImportOfe = pdImpAnt;
                        } else {
                            String sDesArt = oArticulo.getDes();
                            sDosOfe = oArticulo.getTipArt();
                            piIvaOfe = oArticulo.getTiva();
                            sTipoIvaArt = oArticulo.getcTipoIva();
                            piSecc = oArticulo.getSecc();
                            piDiv = oArticulo.getDiv();
                            piFam = oArticulo.getfam();
                            piSf = oArticulo.getSubf();
                            piGru = oArticulo.getGru();
                            piFab = oArticulo.getFab();
                            piMar = oArticulo.getMar();
                            pdMultiOfe = oArticulo.getMult();
                            pdSumTam = oArticulo.getSumTam();
                            pdUndCsm = oArticulo.getUndCsm();
                            sTrz = oArticulo.getTrz();
                            sCodEnvAlm = oArticulo.getEAlm();
                            piCodEnvAlm = oArticulo.getPreEAlm();
                            pdCantEnvAlm = oArticulo.getCanEAlm();
                            sCodEnvBas = oArticulo.getEBas();
                            piCodEnvBas = oArticulo.getPreEBas();
                            pdCantEnvBas = oArticulo.getCanEBas();
                            sCodEnvLog = oArticulo.getELog();
                            piCodEnvLog = oArticulo.getPreELog();
                            pdCantEnvLog = oArticulo.getCanELog();
                            sCodEnvCom = oArticulo.getECom();
                            piCodEnvCom = oArticulo.getPreECom();
                            pdCantEnvCom = oArticulo.getCanECom();
                            sCodEnvCsm = oArticulo.getECsm();
                            piCodEnvCsm = oArticulo.getPreECsm();
                            pdCantEnvCsm = oArticulo.getCanECSm();
                            sCodEnvPes = oArticulo.getEPes();
                            piCodEnvPes = oArticulo.getPreEPes();
                            pdCantEnvPes = oArticulo.getCanEPes();
                            pdUndCom = oArticulo.getUndCom();
                            pdUndLog = oArticulo.getUndLog();

                            String sDesOfe;
                            if (iTipoOfe == 3) {
                                // The prefix marks gift and promotion lines. Short texts are
                                // padded to 50 so that substring(0, 50) never runs past the end,
                                // and longer ones are cut to 50.
                                sDesOfe = "(A-OBSQ)" + sDesArt.trim();
                            } else {
                                sDesOfe = "(A-PROM)" + sDesArt.trim();
                            }
                            if (sDesOfe.length() <= 50) {
                                sDesOfe = MdShared.RPAD(sDesOfe.trim(), 50);
                            }
                            sVarios = sDesOfe.substring(0, 50);

                            // Here pdImportOfe is the gift quantity. Unless the article type is
                            // "2" or the multiple is 1, it is divided into consumption units: 12
                            // with a multiple of 6 gives 2.
                            if (sDosOfe.trim().equals("2") || pdMultiOfe == 1) {
                                pdCantCsm = pdImportOfe;
                            } else {
                                pdCantCsm = MdShared.Redondea(pdImportOfe / pdMultiOfe, oGeneral.getDeciCan());
                            }

                            pdCantidad = pdImportOfe;

                            //REPARTE EN CAJAS Y PALETS SI LA CANTIDAD ES EXACTA
                            if (pdUComLin > 1) {
                                float pdCajas = pdCantCsm / pdUComLin;
                                if (pdCajas == MdShared.Redondea(pdCajas, 0)) {
                                    pdUndCom = pdUComLin;
                                    pdCantCom = pdCajas;
                                    if (pdULogLin > 1) {
                                        float pdPalets = pdUComLin / pdULogLin;
                                        if (pdPalets == MdShared.Redondea(pdPalets, 0)) {
                                            pdCantLog = pdPalets;
                                            pdUndLog = pdULogLin;
                                        }
                                    }
                                }
                            } else if (pdULogLin > 1) {
                                float pdPalets = pdCantCsm / pdULogLin;
                                if (pdPalets == MdShared.Redondea(pdPalets, 0)) {
                                    pdCantLog = pdPalets;
                                    pdCantCom = pdCantCsm;
                                    pdUndCom = pdUComLin;
                                    pdUndLog = pdULogLin;
                                }
                            }

                            // The subline carries the gift article at price 0, its quantity
                            // already being in pdCantidad.
                            sArtOfeTmp = sArtOfe;
                            piPresOfe = iPressOfe;
                            pdImportOfe = 0;
                        }

                    } else {
                        pdImportOfe = pdImpAnt;
                    }

                    if (iTipoOfe == 3 || iTipoOfe == 7) {

                        // Container tares are only read when the document is not "Pedido" and
                        // Envases is not "0". A code that is blank or "-1" means no container.
                        boolean bDocDoc = oPedidosCab.getDocDoc().trim().equals("Pedido");

                        if (!bDocDoc) {
                            if (!oGeneral.getEnvases().trim().equals("0")) {

                                if (!sCodEnvAlm.trim().equals("") && !sCodEnvAlm.trim().equals("-1")) {
                                    if (leeArtEnv(sCodEnvAlm, String.format(Locale.getDefault(), "%03d", piCodEnvAlm))) {
                                        pdTaraTot = oArtEnv.getTara();
                                        pdTaraAlm = pdTaraTot;
                                        sVArAlm = oArtEnv.getVArTara();
                                    }
                                }

                                if (!sCodEnvBas.trim().equals("") && !sCodEnvBas.trim().equals("-1")) {
                                    if (leeArtEnv(sCodEnvBas, String.format(Locale.getDefault(), "%03d", piCodEnvBas))) {
                                        pdTaraTot = oArtEnv.getTara();
                                        pdTaraBas = pdTaraTot;
                                        sVArBas = oArtEnv.getVArTara();
                                    }
                                }

                                if (!sCodEnvLog.trim().equals("") && !sCodEnvLog.trim().equals("-1")) {
                                    if (leeArtEnv(sCodEnvLog, String.format(Locale.getDefault(), "%03d", piCodEnvLog))) {
                                        pdTaraTot = oArtEnv.getTara();
                                        pdTaraLog = pdTaraTot;
                                        sVArLog = oArtEnv.getVArTara();
                                    }
                                }

                                if (!sCodEnvCom.trim().equals("") && !sCodEnvCom.trim().equals("-1")) {
                                    if (leeArtEnv(sCodEnvCom, String.format(Locale.getDefault(), "%03d", piCodEnvCom))) {
                                        pdTaraTot = oArtEnv.getTara();
                                        pdTaraCom = pdTaraTot;
                                        sVArCom = oArtEnv.getVArTara();
                                    }
                                }

                                if (!sCodEnvCsm.trim().equals("") && !sCodEnvCsm.trim().equals("-1")) {
                                    if (leeArtEnv(sCodEnvCsm, String.format(Locale.getDefault(), "%03d", piCodEnvCsm))) {
                                        pdTaraTot = oArtEnv.getTara();
                                        pdTaraCsm = pdTaraTot;
                                        sVArCsm = oArtEnv.getVArTara();
                                    }
                                }

                                if (!sCodEnvPes.trim().equals("") && !sCodEnvPes.trim().equals("-1")) {
                                    if (leeArtEnv(sCodEnvPes, String.format(Locale.getDefault(), "%03d", piCodEnvPes))) {
                                        pdTaraTot = oArtEnv.getTara();
                                        pdTaraPes = pdTaraTot;
                                        sVArPes = oArtEnv.getVArTara();
                                    }
                                }
                            }
                        }
                    }

                    // Every container quantity is at least 1.
                    if (pdCantEnvAlm <= 0) pdCantEnvAlm = 1;
                    if (pdCantEnvBas <= 0) pdCantEnvBas = 1;
                    if (pdCantEnvLog <= 0) pdCantEnvLog = 1;
                    if (pdCantEnvCom <= 0) pdCantEnvCom = 1;
                    if (pdCantEnvCsm <= 0) pdCantEnvCsm = 1;
                    if (pdCantEnvPes <= 0) pdCantEnvPes = 1;

                    //MIRA SI YA EXISTE OTRO ELEMENTO
                    if (!gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor),
                            pdShNumero, iNumeroLinOfe, iSubli)) {

                        if (!MdShared.isNumerico(oArticulo.getMed(), 0)) {
                            piUComMedi = 6;
                        } else {
                            piUComMedi = StringToInteger(oArticulo.getMed());
                        }

                        sPtePrese = "0";

                        if (TienePrese(sArtOfeTmp)) {
                            sPtePrese = "1";
                        }

                        pdPvArt = oArticulo.getPV();
                        // CAM needs at least 10 characters. Position 9 at "0" writes the sale
                        // price as 0.
                        if (oAgente.getCAM().substring(9, 10).trim().equals("0")) { //PV
                            pdPvArt = 0;
                        }

                        iTR = 0;
                        iTipoTR = 0;
                        pdImpResiduo = 0;

                        // The residue group is looked up when CAM position 8 is "0", or when the
                        // header's TipoTR and TR are both not "0".
                        if (oAgente.getCAM().substring(8, 9).trim().equals("0") ||
                                (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))) {
                            iTR = oArticulo.getTR(); //GTR
                            oResiduos = gestorTR.leeGrupoTR(iTR);

                            if (oResiduos != null) {
                                iTipoTR = StringToInteger(oResiduos.getTipo());
                                pdImpResiduo = oResiduos.getImporte();
                            }
                        }

                        //BUSCA FORMATOS
                        if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)) {
                            piUComMedi = Integer.parseInt(oArticulo.getMed().trim());
                        } else {
                            piUComMedi = 6;
                        }

                        // fxTamC writes pdTamU and pdTamC, which are cleared first so that values
                        // from the previous row are not kept.
                        pdTamC = 0;
                        pdTamU = 0;
                        fxTamC(sDosOfe, pdSumTam, pdMultiOfe, pdUndCsm);

                        sClasesART = gestorART.ClasesArtString(gestorART.ClasesART(sArtOfeTmp, piPresOfe));
                        int iSiguienteID = gestorPEDLIN.siguienteID();

                        sCabecera = String.format(Locale.getDefault(), "%d", iSiguienteID) + "," +
                                "?,"
                                + String.format(Locale.getDefault(), "%04d", piShEjer) + "," +
                                "?,"
                                + String.format(Locale.getDefault(), "%d", piShCentro) + "," +
                                pcShEmisor + ","
                                + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + "," +
                                String.format(Locale.getDefault(), "%03d", iNumeroLinOfe) + "," +
                                String.format(Locale.getDefault(), "%d", iSubli) + "," +
                                "?," +
                                String.format(Locale.getDefault(), "%03d", piPresOfe) + "," +
                                "?," +
                                "?," +
                                "?," +
                                String.format(Locale.getDefault(), "%d", piIvaOfe) + "," +
                                "?," +
                                String.format(Locale.getDefault(), "%d", piSecc) + "," +
                                String.format(Locale.getDefault(), "%d", piDiv) + "," +
                                String.format(Locale.getDefault(), "%d", piFam) + "," +
                                String.format(Locale.getDefault(), "%d", piSf) + "," +
                                String.format(Locale.getDefault(), "%d", piGru) + "," +
                                String.format(Locale.getDefault(), "%d", piFab) + "," +
                                String.format(Locale.getDefault(), "%d", piMar) + "," +
                                "?," +
                                String.format(Locale.getDefault(), "%d", piUComMedi) + "," +
                                MdShared.FloatToString(pdMultiOfe, 2) + "," +
                                MdShared.FloatToString(pdUndCom, 0) + "," +
                                MdShared.FloatToString(pdUndLog, 0) + "," +
                                MdShared.FloatToString(oArticulo.getLogBase(), 0) + "," +
                                MdShared.FloatToString(oArticulo.getAlmBase(), 0) + "," +
                                MdShared.FloatToString(oArticulo.getUndAlm(), 2) + "," +
                                String.format(Locale.getDefault(), "%d", 0) + ",";

                        sValores = MdShared.FloatToString(0f, 2) + "," +
                                MdShared.FloatToString(0f, 2) + "," +
                                MdShared.FloatToString(pdCantLog, 2) + "," +
                                MdShared.FloatToString(pdCantCom, 2) + "," +
                                MdShared.FloatToString(pdCantCsm, 2) + "," +
                                MdShared.FloatToString(pdCantidad, piDeciCan) + "," +
                                "?," +
                                String.format(Locale.getDefault(), "%d", piCodEnvAlm) + "," +
                                MdShared.FloatToString(pdTaraAlm, 2) + "," +
                                "?," +
                                MdShared.FloatToString(pdCantEnvAlm, piDeciCan) + "," +
                                "?," +
                                String.format(Locale.getDefault(), "%d", piCodEnvBas) + "," +
                                MdShared.FloatToString(pdTaraBas, 2) + "," +
                                "?," +
                                MdShared.FloatToString(pdCantEnvBas, piDeciCan) + "," +
                                "?," +
                                String.format(Locale.getDefault(), "%d", piCodEnvLog) + "," +
                                MdShared.FloatToString(pdTaraLog, 2) + "," +
                                "?," +
                                MdShared.FloatToString(pdCantEnvLog, piDeciCan) + "," +
                                "?," +
                                String.format(Locale.getDefault(), "%d", piCodEnvCom) + "," +
                                MdShared.FloatToString(pdTaraCom, 2) + "," +
                                "?," +
                                MdShared.FloatToString(pdCantEnvCom, piDeciCan) + "," +
                                "?," +
                                String.format(Locale.getDefault(), "%d", piCodEnvCsm) + "," +
                                MdShared.FloatToString(pdTaraCsm, 2) + "," +
                                "?," +
                                MdShared.FloatToString(pdCantEnvCsm, piDeciCan) + "," +
                                "?," +
                                String.format(Locale.getDefault(), "%d", piCodEnvPes) + "," +
                                MdShared.FloatToString(pdTaraPes, 2) + "," +
                                "?," +
                                MdShared.FloatToString(pdCantEnvPes, piDeciCan) + "," +
                                MdShared.FloatToString(0f, piDeciCan) + "," +
                                MdShared.FloatToString(pdImportOfe, piDeciPre) + "," +
                                "'%',"
                                + MdShared.FloatToString(0f, piDeciDto) + "," +
                                "?," +
                                MdShared.FloatToString(pdPvArt, 6) + "," +
                                String.format(Locale.getDefault(), "%d", iTR) + "," +
                                String.format(Locale.getDefault(), "%d", iTipoTR) + "," +
                                MdShared.FloatToString(pdImpResiduo, 6) + "," +
                                "'0','0','0'," +
                                MdShared.FloatToString(0f, 2) + "," +
                                MdShared.FloatToString(oArticulo.getAlmPes(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getLogPes(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getComPes(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getSumPes(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getAlmVol(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getLogVol(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getComVol(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getSumVol(), 3) + "," +
                                String.format(Locale.getDefault(), "%d", 0) +
                                ",'0','0','', 0, 0, 0, 0, '', 0, 0, '','" + "1" + "'," +
                                "?," +
                                String.format(Locale.getDefault(), "%d", iTipoOfe) + "," +
                                MdShared.FloatToString(pdCanOfe, piDeciPre) + "," +
                                MdShared.FloatToString(pdAdiOfe, piDeciPre) + "," +
                                String.format(Locale.getDefault(), "%d", iApliOfe) +
                                ",0,'',0,'','','',0,0,0,?,?,'',";

                        // BuscaTarifa fills both fdPrTarifa and fdPrAju.
                        sValores = sValores + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + "," +
                                "''," +
                                "''," +
                                MdShared.FloatToString(oArticulo.getPesAprox(), 4) + "," +
                                MdShared.FloatToString(oArticulo.getTol(), 4) + "," +
                                MdShared.FloatToString(pdTamU, 6) + "," +
                                MdShared.FloatToString(pdTamC, 6) + "," +
                                MdShared.FloatToString(BuscaTarifa(), piDeciPre)
                                + ",'0'" + ",'','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0," +
                                "'',"
                                + "?,?, '";
                        sValores = sValores + "" + "', " + MdShared.floatToString(0f, 5) + ", " + "'" + "" + "'," + 0 + ")";

                        // The row is written with fcOfe '1', fcOfeCla filled, fcTeleventa '0', an
                        // fiOfeTip from the listed set and an fiSubLinea above 0. The first pass
                        // of the next call therefore picks it up as a subline, deletes it and
                        // builds it again from the new totals. Any of these values left empty or
                        // changed would make the subline outlive a recalculation.
                        sSQL = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , " +
                                "fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , " +
                                "fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , " +
                                "fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog , " +
                                " fdCANCom , fdCANCsm , fdCan ,fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ," +
                                "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ," +
                                "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ," + "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ," +
                                "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ," +
                                "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ," +
                                "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ," +
                                "fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ," +
                                "fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,fiProm , fcRet , fcCoE , " +
                                "fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , " +
                                "fcOfe ,fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , " +
                                "fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , " +
                                "fdUndCan , fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, " +
                                "fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ," +
                                "fdImpu6, fcDesc1, fcPelTipoIva, fcClasesART, fcClaveAP ,fdPrEExterna, fcPrERefeEsta,fiReserva) VALUES (";

                        // VALUES is sCabecera followed by sValores. Numbers are written inline,
                        // and every text column is a "?" bound from aValores in order of
                        // appearance, 26 in all. Adding or moving a column means changing the
                        // column list, the literal and aValores together.
                        sSQL += sCabecera + sValores;

                        // The order must follow the "?" marks. fcOfeCla receives sRegTmp, the
                        // whole TmpCalOfe key, and the last four go to fcTrz, fcRecu, fcPelTipoIva
                        // and fcClasesART.
                        Object[] aValores = new Object[]{
                                String.valueOf(pcShPedido),
                                String.valueOf(pcShSerie),
                                String.valueOf(sArtOfeTmp),
                                String.valueOf(sPtePrese),
                                String.valueOf(oArticulo.getDOS()),
                                String.valueOf(sVarios),
                                String.valueOf(sDosOfe),
                                String.valueOf(oArticulo.getGEsUnd()),
                                String.valueOf(sCodEnvAlm),
                                String.valueOf(sVArAlm),
                                String.valueOf(sCodEnvBas),
                                String.valueOf(sVArBas),
                                String.valueOf(sCodEnvLog),
                                String.valueOf(sVArLog),
                                String.valueOf(sCodEnvCom),
                                String.valueOf(sVArCom),
                                String.valueOf(sCodEnvCsm),
                                String.valueOf(sVArCsm),
                                String.valueOf(sCodEnvPes),
                                String.valueOf(sVArPes),
                                String.valueOf(oArticulo.getDtopp()),
                                String.valueOf(sRegTmp),
                                String.valueOf(sTrz),
                                String.valueOf(sRecu),
                                String.valueOf(sTipoIvaArt),
                                String.valueOf(sClasesART)
                        };

                        db.execSQL(sSQL, aValores);
                    }

                    // The final amount of this row is what the next row falls back on when its
                    // gift article is missing.
                    pdImpAnt = pdImportOfe;

                } while (c.moveToNext());
            }

            c.close();

        } catch (Exception e) {
            // Any error stops the rest of both passes. Rows already deleted or inserted stay as
            // they are.
            AvisoSale("ERROR (fxCOfe)", e.getMessage(), "");
        }
    }
}
