package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.List;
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

public class FrmRenta extends Activity
{
    private SQLiteDatabase db;
    private General oGeneral;
    private Agente oAgente;
    private Articulo oArticulo, oArtEnv;
    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;
    private Ofertas oOferta;
    private Residuos oResiduos;
    private TmpCalOfe oTmpCalOfe;
    private TmpNewArt oTmpNewArt;
    private String pcShPedido, pcShSerie, pcDos, pcShEmisor;
    private float pdShNumero, pdTamU, pdTamC;
    private int piShEjer, piShCentro, piDeciPre, piDeciLin, piDeciCan, piDeciDto;

    private GestorArt gestorART;
    private GestorOfertas gestorOFERTA;
    private GestorPedLIN gestorPEDLIN;
    private GestorResiduos gestorTR;
    private GestorTmpCalOfe gestorTMPOF;
    private GestorTmpNew gestorTmpNew;

    private int piApl10 = 0;
    /**
     * Filled by pLeeCanProOfe07 and pLeeCanPreOfe10 and read right after each call; they are reset
     * before every call.
     */
    private float pdCan07 = 0.0F, pdAdi07 = 0.0F, pdPre10 = 0.0F;

    /**
     * Rebuilds the offer sublines of the current document in two passes. The first pass deletes
     * the old sublines and adds up the offer lines' quantities and amounts per offer in TmpCalOfe.
     * The second pass works out each offer's discount or gift and inserts it as a new subline
     * under the recorded line.
     */
    private void fxCOfe() {

        try {

            Cursor fila;
            String pcClaveOfe, pcFopago;
            int piLin, piSubli;
            float pdCanti, pdImpor, pdImportLinTmp;

            // TmpCalOfe is an accumulator, so it is emptied first. Otherwise quantities and
            // amounts from an earlier call would be added again.
            db.execSQL("DELETE FROM TmpCalOfe");

            // Only lines marked as an offer with a non-empty offer key, not televenta, and of
            // offer types 2, 3, 5, 7, 9 or 11 are read. Ordering by line and sublinea puts each
            // main line before its sublines.
            String cadena = "SELECT fiLinea, fiSublinea, fdCan, fdPrecio, fcOfeCla, fiOfeTip, fcArticulo, fiPress, fiUnd, fcRecu " +
                    "FROM PedidosLin WHERE PedidosLin.fcPed = ?" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) + " AND PedidosLin.fcSer = ?" +
                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor)) +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +
                    " AND PedidosLin.fcOfe = '1' AND PedidosLin.fcOfeCla <> ''" +
                    " AND PedidosLin.fcTeleventa = '0'" +
                    " AND (PedidosLin.fiOfeTip = 2 OR PedidosLin.fiOfeTip = 3 OR PedidosLin.fiOfeTip = 5 OR PedidosLin.fiOfeTip = 7 OR PedidosLin.fiOfeTip = 9 OR PedidosLin.fiOfeTip = 11)" +
                    " ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";

            fila = db.rawQuery(cadena, new String[]{pcShPedido, pcShSerie});

            if (fila.moveToFirst()) {
                do {

                    piLin = fila.getInt(0);
                    piSubli = fila.getInt(1);

                    // Sublinea 0 is a main line and its quantity is added to the offer bucket. Any
                    // other sublinea is an offer subline from an earlier run and is deleted, so
                    // the second pass rebuilds it from scratch.
                    if (piSubli == 0) {
                        pcClaveOfe = "0";
                        // Position 5 of cVar2 decides how negative quantities are grouped. With
                        // "2", every negative line goes under key "1". With "1", only negative
                        // lines whose fcRecu is not "R" do. Everything else stays under key "0".
                        // cVar2 must be at least 6 characters long.
                        if (oGeneral.getcVar2().substring(5, 6).trim().equals("2") && fila.getFloat(2) < 0)
                            pcClaveOfe = "1";

                        if (oGeneral.getcVar2().substring(5, 6).trim().equals("1") && fila.getFloat(2) < 0)
                            if (!fila.getString(9).trim().equals("R"))
                                pcClaveOfe = "1";

                        // Each offer bucket is keyed by (group key, pcDos, offer key). A missing
                        // bucket is first written with zero quantity and amount and then read
                        // back, so oTmpCalOfe is not null below.
                        oTmpCalOfe = gestorTMPOF.lee(pcClaveOfe, pcDos, fila.getString(4));

                        if (oTmpCalOfe == null) {
                            int piSigID = gestorTMPOF.siguienteID();
                            pcFopago = "";
                            gestorTMPOF.GrabaTmp(piSigID, pcDos, fila.getString(4), fila.getInt(5), 0, 0, 0, 0, pcClaveOfe, pcFopago);
                            oTmpCalOfe = gestorTMPOF.lee(pcClaveOfe, pcDos, fila.getString(4));
                        }

                        // Quantity and amount are summed per offer. Each line's amount is rounded
                        // to piDeciLin decimals before it is added. For example, lines of 2 and 4
                        // units give a bucket quantity of 6.
                        pdCanti = oTmpCalOfe.getCantidad() + fila.getFloat(2);
                        pdImportLinTmp = MdShared.Redondea(fila.getFloat(2) * fila.getFloat(3), piDeciLin);
                        pdImpor = oTmpCalOfe.getImporte() + pdImportLinTmp;
                        // The bucket keeps its stored payment mark unless this line carries "R",
                        // which is then written for the bucket.
                        pcFopago = oTmpCalOfe.getcRecu();
                        if (fila.getString(9).trim().equals("R"))
                            pcFopago = "R";
                        gestorTMPOF.ReGrabaTmp(pcDos, fila.getString(4), fila.getInt(5), pdCanti, pdImpor, fila.getInt(0), fila.getFloat(3), pcClaveOfe, pcFopago);

                    } else {

                        // Borro la sublínea anterior de oferta
                        if (fila.getInt(5) == 3 || fila.getInt(5) == 7) {
                            oPedidosCab.getDocDoc().trim().equals("Pedido");
                        }

                        gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, piLin, piSubli);

                    }

                } while (fila.moveToNext());
            }

            fila.close();

            // --------------------------------------------------------------------------------------------------------------------------------------------------------------
            // Incluir las sublíneas de las ofertas acumuladas en TmpCalOfe
            // --------------------------------------------------------------------------------------------------------------------------------------------------------------

            fila = db.rawQuery("SELECT * FROM TmpCalOfe", null);

            if (fila.moveToFirst()) {

                // Estos valores se conservan de una fila a la siguiente
                String pcTaraVPes = "", pcTaraVAlm = "0", pcTaraVBas = "0", pcTaraVLog = "0", pcTaraVCom = "0",
                        pcTaraVCsm = "0", pcTrz = "0";
                // These values are declared outside the loop. A row that does not set them again,
                // for example when an article or container is not found, inherits the previous
                // row's values.
                float pdUndLog = 0.0F, pdCanULog = 0.0F, pdSumTam = 0.0F, pdCanUcom = 0.0F, pdCanUCsm = 0.0F,
                        pdCanLinea = 0.0F, pdTaraAlm = 0.0F, pdTaraBas = 0.0F, pdTaraLog = 0.0F, pdTaraCom = 0.0F,
                        pdTaraCsm = 0.0F, pdTaraPes = 0.0F, pdUltImporte = 0.0F, pdUndCsm = 0.0F, pdUndCom = 0.0F;

                do {

                    // La clave de la oferta lleva sus campos en posiciones fijas
                    String pcClaveTmp = fila.getString(2);

                    // The TmpCalOfe key has fixed-width fields. Class is 0-15, the offer code
                    // 41-51 and the payment field 76-79. The numeric parts at 15-41, 51-76 and
                    // 79-91 are passed to LeeOferta. A key shorter than 91 characters throws here,
                    // and the outer catch then stops all remaining rows.
                    String pcClase = pcClaveTmp.substring(0, 15);
                    // Each text field follows the same rule. An all-blank field becomes blanks of
                    // its full width. A field with a non-blank first character is trimmed. A field
                    // with a leading blank is kept as it is.
                    if (pcClase.trim().equals("")) {
                        pcClase = "               ";
                    } else {
                        if (!pcClase.substring(0, 1).trim().equals(""))
                            pcClase = pcClase.trim();
                    }

                    pcClaveOfe = pcClaveTmp.substring(41, 51);
                    if (pcClaveOfe.trim().equals("")) {
                        pcClaveOfe = "          ";
                    } else {
                        if (!pcClaveOfe.substring(0, 1).trim().equals(""))
                            pcClaveOfe = pcClaveOfe.trim();
                    }

                    pcFopago = pcClaveTmp.substring(76, 79);
                    if (pcFopago.trim().equals("")) {
                        pcFopago = "   ";
                    } else {
                        if (!pcFopago.substring(0, 1).trim().equals(""))
                            pcFopago = pcFopago.trim();
                    }

                    // The first argument comes from key positions 85-91. The others follow the key
                    // left to right, with the text fields class, offer code and payment placed
                    // between the numbers.
                    oOferta = gestorOFERTA.LeeOferta(StringToInteger(pcClaveTmp.substring(85, 91)), pcClase,
                            StringToInteger(pcClaveTmp.substring(15, 19)), StringToInteger(pcClaveTmp.substring(19, 22)),
                            StringToInteger(pcClaveTmp.substring(22, 26)), StringToInteger(pcClaveTmp.substring(26, 29)),
                            StringToInteger(pcClaveTmp.substring(29, 32)), StringToInteger(pcClaveTmp.substring(32, 35)),
                            StringToInteger(pcClaveTmp.substring(35, 38)), StringToInteger(pcClaveTmp.substring(38, 41)),
                            pcClaveOfe, StringToInteger(pcClaveTmp.substring(51, 55)), StringToInteger(pcClaveTmp.substring(55, 58)),
                            StringToInteger(pcClaveTmp.substring(58, 61)), StringToInteger(pcClaveTmp.substring(61, 64)),
                            StringToInteger(pcClaveTmp.substring(64, 67)), StringToInteger(pcClaveTmp.substring(67, 70)),
                            StringToInteger(pcClaveTmp.substring(70, 73)), StringToInteger(pcClaveTmp.substring(73, 76)),
                            pcFopago, StringToInteger(pcClaveTmp.substring(79, 82)), StringToInteger(pcClaveTmp.substring(82, 85)));

                    String pcArticulo = "";
                    int piPressOfe = 0, piTipo = 0, piApl = 0;
                    float pdCan = 0.0F, pdAdi = 0.0F;

                    // If no offer is found, the type stays 0, the amount stays 0 and the row is
                    // skipped below.
                    if (!(oOferta == null)) {
                        piTipo = oOferta.getTipo();
                        if (piTipo == 2) {
                            pdCan = oOferta.getCan();
                            pdAdi = oOferta.getAdi();
                        }
                        if (piTipo == 3) {
                            pdCan = oOferta.getCan();
                            pdAdi = oOferta.getAdi();
                            pcArticulo = oOferta.getObs();
                            piPressOfe = oOferta.getObsPres();
                        }
                        if (piTipo == 5) {
                            pdCan = oOferta.getCan();
                            pdAdi = oOferta.getAdi();
                        }
                        // For type 9, pdAdi holds the offer's tariff table rather than a quantity.
                        if (piTipo == 9) {
                            pdAdi = oOferta.getTari();
                        }
                        if (piTipo == 11) {
                            pdCan = oOferta.getDto1();
                        }
                        piApl = oOferta.getApli();
                    }

                    pdCanti = fila.getFloat(4);
                    pdImportLinTmp = MdShared.Redondea(fila.getFloat(5), piDeciLin);
                    piLin = fila.getInt(6);
                    float pdImporte = 0.0F;

                    // Type 2 gives free units for each full group of pdCan. For example, with
                    // pdCan 3, pdAdi 2 and 7 units: (int)(7/3) = 2 groups, times (3-2) gives 2
                    // free units.
                    if (piTipo == 2) {
                        pdCan = oOferta.getCan();
                        pdAdi = oOferta.getAdi();
                        if (pdCan != 0)
                            pdImporte = MdShared.Redondea((int) (pdCanti / pdCan) * (pdCan - pdAdi), oGeneral.getDeciCan());
                    } else {

                        // Type 3 gives pdAdi units of the gift article for each full group of
                        // pdCan. For example, pdCan 6, pdAdi 1 and 14 units give 2 units. No
                        // amount is computed when the offer names no gift article.
                        if (piTipo == 3) {
                            if (!pcArticulo.trim().equals(""))
                                pdImporte = MdShared.Redondea((int) (pdCanti / pdCan) * pdAdi, oGeneral.getDeciCan());
                        } else {
                            // Type 5 sells each full group of pdCan at pdAdi. For example, pdCan
                            // 3, pdAdi 5, column 7 = 2.00 and 7 units: 2 groups give 2*3*2.00 =
                            // 12, minus 2*5 = 10, so the discount is 2.00.
                            if (piTipo == 5) {
                                if (pdCan != 0) {
                                    float cantidadEntera = (int) (pdCanti / pdCan);
                                    pdImporte = fila.getFloat(7) * cantidadEntera * pdCan;
                                    if (pdImporte != 0)
                                        pdImporte = MdShared.Redondea(pdImporte - (cantidadEntera * pdAdi), oGeneral.getDeciPre());
                                }
                            } else {
                                // pdCan07 and pdAdi07 are cleared before pLeeCanProOfe07 fills
                                // them, so values from the previous row cannot be used when
                                // nothing is found.
                                if (piTipo == 7) {
                                    pdCan07 = 0;
                                    pdAdi07 = 0;
                                    pLeeCanProOfe07("O", pcClaveTmp, pdCanti);
                                    if (pdCan07 != 0 && pdAdi07 != 0)
                                        pdImporte = MdShared.Redondea((int) (pdCanti / pdCan07) * (pdAdi07), oGeneral.getDeciCan());
                                } else {
                                    // pLeeCanPreOfe10 fills piApl10 and pdPre10 from the table in
                                    // pdAdi. Mode 1 is a percentage of the line amount: 10 on
                                    // 50.00 gives 5.00. Mode 2 is a fixed amount per unit: 0.50 on
                                    // 10 units gives 5.00. Mode 3 is a fixed unit price: 50.00 -
                                    // 10*4.00 gives 10.00. Any other mode gives 0.
                                    if (piTipo == 9) {
                                        piApl10 = 0;
                                        pdPre10 = 0;
                                        pLeeCanPreOfe10(pdAdi, pdCanti);
                                        if (pdPre10 != 0) {
                                            if (piApl10 == 1)
                                                pdImporte = MdShared.Redondea((pdPre10 * pdImportLinTmp) / 100, oGeneral.getDeciPre());
                                            else
                                                pdImporte = 0;
                                            if (piApl10 == 2)
                                                pdImporte = MdShared.Redondea((pdPre10 * pdCanti), oGeneral.getDeciPre());
                                            if (piApl10 == 3)
                                                pdImporte = MdShared.Redondea((pdImportLinTmp - (pdCanti * pdPre10)), oGeneral.getDeciPre());
                                        }
                                    } else {
                                        // Type 11 works only on whole pairs. For example, 5 units
                                        // give 2 discounted units; at 4.00 each the base is 8.00.
                                        // Mode 1 with pdCan 50 gives 4.00. Mode 2 prices the
                                        // second unit at pdCan. Mode 3 gives pdCan off each second
                                        // unit.
                                        if (piTipo == 11) {
                                            // Se aplica a cada segunda unidad
                                            float pdMitad = (int) (pdCanti / 2);
                                            pdImporte = pdMitad * fila.getFloat(7);
                                            if (pdImporte != 0) {
                                                if (piApl == 1)
                                                    pdImporte = MdShared.Redondea(pdImporte * pdCan / 100, oGeneral.getDeciPre());
                                                if (piApl == 2)
                                                    pdImporte = MdShared.Redondea((pdImporte - (pdMitad * pdCan)), oGeneral.getDeciPre());
                                                if (piApl == 3)
                                                    pdImporte = MdShared.Redondea((pdMitad * pdCan), oGeneral.getDeciPre());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // No subline is made when there is no amount, or when the recorded line is 0
                    // or 999999. pdUltImporte is not updated for skipped rows.
                    if (pdImporte == 0 || piLin == 0 || piLin == 999999)
                        continue;

                    // The subline copies its data from the main line (sublinea 0) that the bucket
                    // recorded. If that line no longer exists, the row is skipped.
                    oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, piLin, 0);
                    if (oPedidosLin == null)
                        continue;

                    String pcCodArt = oPedidosLin.getArticulo();
                    int piPress = oPedidosLin.getPress();
                    String pcDesc = oPedidosLin.getDesc();
                    String pcTipArt = oPedidosLin.getTipArt();
                    float pdPrecio = oPedidosLin.getPrecio();
                    int piTiva = oPedidosLin.getTIVA();
                    String pcTipoIva = oPedidosLin.getcTipoIVa();
                    int piSecc = oPedidosLin.getSecc();
                    int piDiv = oPedidosLin.getDiv();
                    int piFam = oPedidosLin.getFam();
                    int piSf = oPedidosLin.getSf();
                    int piGru = oPedidosLin.getGru();
                    int piFab = oPedidosLin.getFab();
                    int piMar = oPedidosLin.getMar();
                    float pdMult = oPedidosLin.getMulti();
                    float pdUCom = oPedidosLin.getUCom();
                    float pdULog = oPedidosLin.getULog();
                    String pcRecu = oPedidosLin.getRecu();
                    if (fila.getString(9).trim().equals("R"))
                        pcRecu = "R";
                    String pcEnvAlmCod = oPedidosLin.getEnvAlmCod();
                    int piEnvAlmPrs = oPedidosLin.getEnvAlmPrs();
                    float pdCanEnvAlm = oPedidosLin.getEnvAlmCan();
                    String pcEnvBasCod = oPedidosLin.getEnvBasCod();
                    int piEnvBasPrs = oPedidosLin.getEnvBasPrs();
                    float pdCanEnvBas = oPedidosLin.getEnvBasCan();
                    String pcEnvLogCod = oPedidosLin.getEnvLogCod();
                    int piEnvLogPrs = oPedidosLin.getEnvLogPrs();
                    float pdCanEnvLog = oPedidosLin.getEnvLogCan();
                    String pcEnvComCod = oPedidosLin.getEnvComCod();
                    int piEnvComPrs = oPedidosLin.getEnvComPrs();
                    float pdCanEnvCom = oPedidosLin.getEnvComCan();
                    String pcEnvCsmCod = oPedidosLin.getEnvCsmCod();
                    int piEnvCsmPrs = oPedidosLin.getEnvCsmPrs();
                    float pdCanEnvCsm = oPedidosLin.getEnvCsmCan();
                    String pcEnvPesCod = oPedidosLin.getEnvPesCod();
                    int piEnvPesPrs = oPedidosLin.getEnvPesPrs();
                    float pdCanEnvPes = oPedidosLin.getEnvPesCan();

                    // If the article is not found, the size and unit values from the previous row
                    // are kept.
                    oArticulo = gestorART.leeArt(pcCodArt, String.format(Locale.getDefault(), "%03d", piPress), true);
                    if (oArticulo != null) {
                        pdSumTam = oArticulo.getSumTam();
                        pdUndCsm = oArticulo.getUndCsm();
                        pcTrz = oArticulo.getTrz();
                        pdUndCom = oArticulo.getUndCom();
                        pdUndLog = oArticulo.getUndLog();
                    }

                    // The new subline number is one past the current count of sublines. This
                    // assumes the existing sublines are numbered 1..n without gaps.
                    piSubli = gestorPEDLIN.NumSubLineas(piLin, pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero) + 1;

                    if (piTipo == 2) {
                        if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals(""))
                            pcDesc = "(-ATIPICO: " + MdShared.fFormataVer(pdCan, oGeneral.getDeciCan()).trim() + " x "
                                    + MdShared.fFormataVer(pdAdi, oGeneral.getDeciCan()).trim() + ")-";
                        else
                            pcDesc = oOferta.getDesc();
                        // The free units become a negative quantity priced at the main line's
                        // price. In the 3-for-2 example the subline is -2 x price.
                        pdCanLinea = 0.0F - pdImporte;
                        pcTrz = "0";
                        pdImporte = pdPrecio;
                    } else if (piTipo == 5) {
                        if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals(""))
                            pcDesc = "(-ATIPICO: " + MdShared.fFormataVer(pdCan, oGeneral.getDeciCan()).trim() + " a "
                                    + MdShared.fFormataVer(pdAdi, oGeneral.getDeciPre()).trim();
                        else
                            pcDesc = oOferta.getDesc();
                        // A positive result becomes one unit of -1 at that amount, which is a
                        // discount line. A negative result has its sign flipped and becomes +1,
                        // which is a surcharge. The same rule is used for types 9 and 11.
                        if (pdImporte > 0) {
                            pdCanLinea = -1.0F;
                        } else {
                            pdImporte = 0.0F - pdImporte;
                            pdCanLinea = 1.0F;
                        }
                        pcTrz = "0";
                    } else if (piTipo == 9) {
                        if (piApl10 == 1) {
                            if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals(""))
                                pcDesc = "(-ATIPICO: TABLA " + MdShared.fFormataVer(pdAdi, 0).trim() + " "
                                        + MdShared.fFormataVer(pdPre10, 2) + " % DTO.)-";
                            else
                                pcDesc = oOferta.getDesc();
                        }
                        if (piApl10 == 2) {
                            if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals(""))
                                pcDesc = "(-ATIPICO: TABLA " + MdShared.fFormataVer(pdAdi, 0).trim() + " "
                                        + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + " IMP.DTO.)-";
                            else
                                pcDesc = oOferta.getDesc();
                        }
                        if (piApl10 == 3) {
                            if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals(""))
                                pcDesc = "(-ATIPICO: TABLA " + MdShared.fFormataVer(pdAdi, 0).trim() + " PVP a"
                                        + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + ")-";
                            else
                                pcDesc = oOferta.getDesc();
                        }
                        if (pdImporte > 0) {
                            pdCanLinea = -1.0F;
                        } else {
                            pdImporte = 0.0F - pdImporte;
                            pdCanLinea = 1.0F;
                        }
                        pcTrz = "0";
                    } else if (piTipo == 11) {
                        if (piApl == 1) {
                            if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals(""))
                                pcDesc = "(-ATIPICO: 2a.Und." + MdShared.fFormataVer(pdCan, 2).trim() + " % DTO)-";
                            else
                                pcDesc = oOferta.getDesc();
                        }
                        if (piApl == 2) {
                            if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals(""))
                                pcDesc = "(-ATIPICO: 2a.Und. a " + MdShared.fFormataVer(pdCan, oGeneral.getDeciPre()).trim() + "-)";
                            else
                                pcDesc = oOferta.getDesc();
                        }
                        if (piApl == 3) {
                            if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals(""))
                                pcDesc = "(-ATIPICO: 2a.Und." + MdShared.fFormataVer(pdCan, oGeneral.getDeciPre()).trim() + " IMP.DTO.)-";
                            else
                                pcDesc = oOferta.getDesc();
                        }
                        if (pdImporte > 0) {
                            pdCanLinea = -1.0F;
                        } else {
                            pdImporte = 0.0F - pdImporte;
                            pdCanLinea = 1.0F;
                        }
                        pcTrz = "0";
                    } else if (piTipo == 3 || piTipo == 7) {

                        // Artículo regalado por la oferta
                        if (piTipo == 7) {
                            pcArticulo = pcCodArt;
                            piPressOfe = piPress;
                        }

                        // A gift article recorded in TmpNew replaces the one from the offer or the
                        // main line. Any failure reading it is ignored and the earlier choice is
                        // kept.
                        try {
                            oTmpNewArt = gestorTmpNew.lee(piTipo, "O", pcClaveTmp);
                            if (oTmpNewArt != null) {
                                pcArticulo = oTmpNewArt.getcArt();
                                piPressOfe = oTmpNewArt.getiPres();
                            }
                        } catch (Exception ignored) {
                        }

                        oArticulo = gestorART.leeArt(pcArticulo, String.format(Locale.getDefault(), "%03d", piPressOfe), true);
                        // When the gift article is not found, the amount falls back to the
                        // previous row's value.
                        if (oArticulo == null) {
                            pdImporte = pdUltImporte;
                        } else {
                            String pcDes = oArticulo.getDes();
                            pcTipArt = oArticulo.getTipArt();
                            piTiva = oArticulo.getTiva();
                            pcTipoIva = oArticulo.getcTipoIva();
                            if (pcTipoIva.trim().equals(""))
                                pcTipoIva = MdShared.RPAD((String.format(Locale.getDefault(), "%02d", piTiva) + "100000").trim(), 40);
                            piSecc = oArticulo.getSecc();
                            piDiv = oArticulo.getDiv();
                            piFam = oArticulo.getfam();
                            piSf = oArticulo.getSubf();
                            piGru = oArticulo.getGru();
                            piFab = oArticulo.getFab();
                            piMar = oArticulo.getMar();
                            pdMult = oArticulo.getMult();
                            pdSumTam = oArticulo.getSumTam();
                            pdUndCsm = oArticulo.getUndCsm();
                            pcTrz = oArticulo.getTrz();
                            pcEnvAlmCod = oArticulo.getEAlm();
                            piEnvAlmPrs = oArticulo.getPreEAlm();
                            pdCanEnvAlm = oArticulo.getCanEAlm();
                            pcEnvBasCod = oArticulo.getEBas();
                            piEnvBasPrs = oArticulo.getPreEBas();
                            pdCanEnvBas = oArticulo.getCanEBas();
                            pcEnvLogCod = oArticulo.getELog();
                            piEnvLogPrs = oArticulo.getPreELog();
                            pdCanEnvLog = oArticulo.getCanELog();
                            pcEnvComCod = oArticulo.getECom();
                            piEnvComPrs = oArticulo.getPreECom();
                            pdCanEnvCom = oArticulo.getCanECom();
                            pcEnvCsmCod = oArticulo.getECsm();
                            piEnvCsmPrs = oArticulo.getPreECsm();
                            pdCanEnvCsm = oArticulo.getCanECSm();
                            pcEnvPesCod = oArticulo.getEPes();
                            piEnvPesPrs = oArticulo.getPreEPes();
                            pdCanEnvPes = oArticulo.getCanEPes();
                            pdUndCom = oArticulo.getUndCom();
                            pdUndLog = oArticulo.getUndLog();

                            String pcDescOfe;
                            if (piTipo == 3)
                                pcDescOfe = "(A-OBSQ)" + pcDes.trim();
                            else
                                pcDescOfe = "(A-PROM)" + pcDes.trim();
                            // The description is padded to 50 characters, or cut to 50, so that
                            // substring(0, 50) always has enough characters.
                            if (pcDescOfe.length() <= 50)
                                pcDescOfe = MdShared.RPAD(pcDescOfe.trim(), 50);
                            pcDesc = pcDescOfe.substring(0, 50);

                            // The quantity is turned into consumption units. Type "2" articles and
                            // those with multiplier 1 keep it as it is. Otherwise it is divided by
                            // the multiplier: 12 with multiplier 6 gives 2.
                            if (pcTipArt.trim().equals("2") || pdMult == 1.0F)
                                pdCanUCsm = pdImporte;
                            else
                                pdCanUCsm = MdShared.Redondea(pdImporte / pdMult, oGeneral.getDeciCan());

                            // Reparto en cajas y palets si las unidades son exactas
                            if (pdUCom > 1.0F) {
                                float pdCajas = pdCanUCsm / pdUCom;
                                if (pdCajas == MdShared.Redondea(pdCajas, 0)) {
                                    pdCanUcom = pdCajas;
                                    if (pdULog > 1.0F) {
                                        float pdPalets = pdUCom / pdULog;
                                        if (pdPalets == MdShared.Redondea(pdPalets, 0)) {
                                            pdCanULog = pdPalets;
                                            pdUndLog = pdULog;
                                        }
                                    }
                                    pdUndCom = pdUCom;
                                }
                            } else if (pdULog > 1.0F) {
                                float pdPalets = pdCanUCsm / pdULog;
                                if (pdPalets == MdShared.Redondea(pdPalets, 0)) {
                                    pdCanULog = pdPalets;
                                    pdCanUcom = pdCanUCsm;
                                    pdUndLog = pdULog;
                                    pdUndCom = pdUCom;
                                }
                            }

                            // A gift subline carries the gift quantity at price 0 and takes the
                            // gift article's code and presentation.
                            pdCanLinea = pdImporte;
                            pcCodArt = pcArticulo;
                            pdImporte = 0.0F;
                            piPress = piPressOfe;
                        }
                    } else {
                        // For other offer types the amount falls back to the previous row's value.
                        pdImporte = pdUltImporte;
                    }

                    // Si Envases no esta marcado en la cabecera del Ped/Alb/Fac tampoco se mete ningún ID que tenga el pedido de Oferta

                    if ((piTipo == 3 || piTipo == 7)) {
                        if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                            if (!oGeneral.getEnvases().trim().equals("0")) {

                                if (!pcEnvAlmCod.trim().equals("") && !pcEnvAlmCod.trim().equals("-1")) {
                                    if (leeArtEnv(pcEnvAlmCod, String.format(Locale.getDefault(), "%03d", piEnvAlmPrs))) {
                                        pdTaraAlm = oArtEnv.getTara();
                                        pcTaraVAlm = oArtEnv.getVArTara();
                                    }
                                }

                                if (!pcEnvBasCod.trim().equals("") && !pcEnvBasCod.trim().equals("-1")) {
                                    if (leeArtEnv(pcEnvBasCod, String.format(Locale.getDefault(), "%03d", piEnvBasPrs))) {
                                        pdTaraBas = oArtEnv.getTara();
                                        pcTaraVBas = oArtEnv.getVArTara();
                                    }
                                }

                                if (!pcEnvLogCod.trim().equals("") && !pcEnvLogCod.trim().equals("-1")) {
                                    if (leeArtEnv(pcEnvLogCod, String.format(Locale.getDefault(), "%03d", piEnvLogPrs))) {
                                        pdTaraLog = oArtEnv.getTara();
                                        pcTaraVLog = oArtEnv.getVArTara();
                                    }
                                }

                                if (!pcEnvComCod.trim().equals("") && !pcEnvComCod.trim().equals("-1")) {
                                    if (leeArtEnv(pcEnvComCod, String.format(Locale.getDefault(), "%03d", piEnvComPrs))) {
                                        pdTaraCom = oArtEnv.getTara();
                                        pcTaraVCom = oArtEnv.getVArTara();
                                    }
                                }

                                if (!pcEnvCsmCod.trim().equals("") && !pcEnvCsmCod.trim().equals("-1")) {
                                    if (leeArtEnv(pcEnvCsmCod, String.format(Locale.getDefault(), "%03d", piEnvCsmPrs))) {
                                        pdTaraCsm = oArtEnv.getTara();
                                        pcTaraVCsm = oArtEnv.getVArTara();
                                    }
                                }

                                if (!pcEnvPesCod.trim().equals("") && !pcEnvPesCod.trim().equals("-1")) {
                                    if (leeArtEnv(pcEnvPesCod, String.format(Locale.getDefault(), "%03d", piEnvPesPrs))) {
                                        pdTaraPes = oArtEnv.getTara();
                                        pcTaraVPes = oArtEnv.getVArTara();
                                    }
                                }
                            }
                        }
                    }

                    // A container quantity of zero or less is stored as 1.
                    if (pdCanEnvAlm <= 0) pdCanEnvAlm = 1;
                    if (pdCanEnvBas <= 0) pdCanEnvBas = 1;
                    if (pdCanEnvLog <= 0) pdCanEnvLog = 1;
                    if (pdCanEnvCom <= 0) pdCanEnvCom = 1;
                    if (pdCanEnvCsm <= 0) pdCanEnvCsm = 1;
                    if (pdCanEnvPes <= 0) pdCanEnvPes = 1;

                    // Ahora se crea la sublínea de la oferta
                    if (!gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, piLin, piSubli)) {

                        if (MdShared.isNumerico(oArticulo.getMed(), 0))
                            StringToInteger(oArticulo.getMed());

                        String pcSiPresent = "0";
                        if (TienePrese(pcCodArt)) pcSiPresent = "1";

                        float pdPrPres = 0;
                        // Position 9 of CAM turns on storing the article's PV. Position 8,
                        // together with a header TipoTR or TR of "0", clears the residue group,
                        // type and factor.
                        if (!(oAgente.getCAM().substring(9, 10).trim().equals("0"))) pdPrPres = oArticulo.getPV();

                        int piGTR, piTipoTR;
                        float pdFactor;

                        if (!oAgente.getCAM().substring(8, 9).trim().equals("0")
                                && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                            piGTR = 0;
                            piTipoTR = 0;
                            pdFactor = 0.0F;
                        } else {
                            piGTR = oArticulo.getTR();
                            oResiduos = gestorTR.leeGrupoTR(piGTR);
                            piTipoTR = 0;
                            pdFactor = 0.0F;
                            if (!(oResiduos == null)) {
                                piTipoTR = StringToInteger(oResiduos.getTipo());
                                pdFactor = oResiduos.getImporte();
                            }
                        }

                        int piMediTipo;
                        // A non-numeric measure type is stored as 6.
                        if (MdShared.isNumerico(oArticulo.getMed().trim(), 0))
                            piMediTipo = Integer.parseInt(oArticulo.getMed().trim());
                        else
                            piMediTipo = 6;

                        // fxTamC writes pdTamU and pdTamC. They are cleared first so the values
                        // from the previous subline are not reused.
                        pdTamC = 0;
                        pdTamU = 0;
                        fxTamC(pcTipArt, pdSumTam, pdMult, pdUndCsm);

                        String clasestring = gestorART.ClasesArtString(gestorART.ClasesART(pcCodArt, piPress));

                        int pienid = gestorPEDLIN.siguienteID();

                        // Values are bound in the same order as the "?" marks appear in cadena, so
                        // any column added or moved must keep both in step. Text values are bound;
                        // numbers are written inline.
                        List<Object> valores = new ArrayList<>();
                        cadena = String.format(Locale.getDefault(), "%d", pienid) + ",?,";
                        valores.add(pcShPedido);
                        cadena += String.format(Locale.getDefault(), "%04d", piShEjer) + ",?,";
                        valores.add(pcShSerie);
                        cadena += String.format(Locale.getDefault(), "%d", piShCentro) + ",?,";
                        valores.add(pcShEmisor);
                        // fdNum is formatted with "%f" under the default locale, which may use a
                        // decimal comma. The comma is replaced so SQLite receives a number rather
                        // than two values.
                        cadena += String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + "," +
                                String.format(Locale.getDefault(), "%03d", piLin) + "," +
                                String.format(Locale.getDefault(), "%d", piSubli) + ",";
                        cadena += "?," + String.format(Locale.getDefault(), "%03d", piPress) + ",?,?,?,";
                        valores.add(pcCodArt);
                        valores.add(pcSiPresent);
                        valores.add(oArticulo.getDOS());
                        valores.add(pcDesc);
                        cadena += String.format(Locale.getDefault(), "%d", piTiva) + ",?,";
                        valores.add(pcTipArt);
                        cadena += String.format(Locale.getDefault(), "%d", piSecc) + "," + String.format(Locale.getDefault(), "%d", piDiv) + "," +
                                String.format(Locale.getDefault(), "%d", piFam) + "," + String.format(Locale.getDefault(), "%d", piSf) + ",";
                        cadena += String.format(Locale.getDefault(), "%d", piGru) + "," + String.format(Locale.getDefault(), "%d", piFab) + "," + String.format(Locale.getDefault(), "%d", piMar) + ",?,";
                        valores.add(oArticulo.getGEsUnd());
                        cadena += String.format(Locale.getDefault(), "%d", piMediTipo) + "," + MdShared.FloatToString(pdMult, 2) + "," + MdShared.FloatToString(pdUndCom, 0) + "," + MdShared.FloatToString(pdUndLog, 0) + ",";
                        cadena += MdShared.FloatToString(oArticulo.getLogBase(), 0) + "," + MdShared.FloatToString(oArticulo.getAlmBase(), 0) + "," + MdShared.FloatToString(oArticulo.getUndAlm(), 2) + ",";
                        cadena += String.format(Locale.getDefault(), "%d", 0) + "," + MdShared.FloatToString(0, 2) + "," + MdShared.FloatToString(0, 2) + "," + MdShared.FloatToString(pdCanULog, 2) + ",";
                        cadena += MdShared.FloatToString(pdCanUcom, 2) + "," + MdShared.FloatToString(pdCanUCsm, 2) + "," + MdShared.FloatToString(pdCanLinea, piDeciCan) + ",";
                        cadena += "?," + String.format(Locale.getDefault(), "%d", piEnvAlmPrs) + "," + MdShared.FloatToString(pdTaraAlm, 2) + ",?," +
                                MdShared.FloatToString(pdCanEnvAlm, piDeciCan) + ",";
                        valores.add(pcEnvAlmCod);
                        valores.add(pcTaraVAlm);
                        cadena += "?," + String.format(Locale.getDefault(), "%d", piEnvBasPrs) + "," + MdShared.FloatToString(pdTaraBas, 2) + ",?," +
                                MdShared.FloatToString(pdCanEnvBas, piDeciCan) + ",";
                        valores.add(pcEnvBasCod);
                        valores.add(pcTaraVBas);
                        cadena += "?," + String.format(Locale.getDefault(), "%d", piEnvLogPrs) + "," + MdShared.FloatToString(pdTaraLog, 2) + ",?," +
                                MdShared.FloatToString(pdCanEnvLog, piDeciCan) + ",";
                        valores.add(pcEnvLogCod);
                        valores.add(pcTaraVLog);
                        cadena += "?," + String.format(Locale.getDefault(), "%d", piEnvComPrs) + "," + MdShared.FloatToString(pdTaraCom, 2) + ",?," +
                                MdShared.FloatToString(pdCanEnvCom, piDeciCan) + ",";
                        valores.add(pcEnvComCod);
                        valores.add(pcTaraVCom);
                        cadena += "?," + String.format(Locale.getDefault(), "%d", piEnvCsmPrs) + "," + MdShared.FloatToString(pdTaraCsm, 2) + ",?," +
                                MdShared.FloatToString(pdCanEnvCsm, piDeciCan) + ",";
                        valores.add(pcEnvCsmCod);
                        valores.add(pcTaraVCsm);
                        cadena += "?," + String.format(Locale.getDefault(), "%d", piEnvPesPrs) + "," + MdShared.FloatToString(pdTaraPes, 2) + ",?," +
                                MdShared.FloatToString(pdCanEnvPes, piDeciCan) + ",";
                        valores.add(pcEnvPesCod);
                        valores.add(pcTaraVPes);
                        cadena += MdShared.FloatToString(0, piDeciCan) + "," + MdShared.FloatToString(pdImporte, piDeciPre) + ",'%',";
                        cadena += MdShared.FloatToString(0, piDeciDto) + ",?," + MdShared.FloatToString(pdPrPres, 6) + "," + String.format(Locale.getDefault(), "%d", piGTR) + ",";
                        valores.add(oArticulo.getDtopp());
                        cadena += String.format(Locale.getDefault(), "%d", piTipoTR) + "," + MdShared.FloatToString(pdFactor, 6) + ",'0','0','0'," + MdShared.FloatToString(0, 2) + ",";
                        cadena += MdShared.FloatToString(oArticulo.getAlmPes(), 3) + "," + MdShared.FloatToString(oArticulo.getLogPes(), 3) + "," + MdShared.FloatToString(oArticulo.getComPes(), 3) + ",";
                        cadena += MdShared.FloatToString(oArticulo.getSumPes(), 3) + "," + MdShared.FloatToString(oArticulo.getAlmVol(), 3) + "," + MdShared.FloatToString(oArticulo.getLogVol(), 3) + ",";
                        cadena += MdShared.FloatToString(oArticulo.getComVol(), 3) + "," + MdShared.FloatToString(oArticulo.getSumVol(), 3) + ",";
                        cadena += String.format(Locale.getDefault(), "%d", 0) + ",'0','0','', 0, 0, 0, 0, '', 0, 0, '',";
                        // fcOfe '1' marks this row as an offer subline. Because its fiSubLinea is
                        // above 0, the next call deletes it in the first pass instead of counting
                        // it again.
                        cadena += "'1',";
                        cadena += "?,";
                        valores.add(pcClaveTmp);
                        cadena += String.format(Locale.getDefault(), "%d", piTipo) + "," + MdShared.FloatToString(pdCan, piDeciPre) + "," + MdShared.FloatToString(pdAdi, piDeciPre) + ",";
                        cadena += String.format(Locale.getDefault(), "%d", piApl) + ",";
                        cadena += "0,'',0,'','','',0,0,0,?,?,'',";
                        valores.add(pcTrz);
                        valores.add(pcRecu);
                        // The same tariff price from BuscaTarifa is written to both fdPrTarifa and
                        // fdPrAju.
                        cadena += MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'',";
                        cadena += "'',";
                        cadena += MdShared.FloatToString(oArticulo.getPesAprox(), 4) + "," + MdShared.FloatToString(oArticulo.getTol(), 4) + ",";
                        cadena += MdShared.FloatToString(pdTamU, 6) + "," + MdShared.FloatToString(pdTamC, 6) + ",";
                        cadena += MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'',?,";
                        valores.add(pcTipoIva);
                        cadena += "?, '";
                        valores.add(clasestring);

                        // The column order here must match the order of the values built in
                        // cadena, including the four trailing literals added after it.
                        String sqlInsert = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed ," +
                                " fiEje , fcSer ," +
                                " fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ," +
                                "fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ," +
                                "fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog , " +
                                " fdCANCom , fdCANCsm , fdCan ," +
                                "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ," +
                                "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ," +
                                "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ," +
                                "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ," +
                                "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ," +
                                "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ," +
                                "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ," +
                                "fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ," +
                                "fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ," +
                                "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ," +
                                "fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ," +
                                "fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ," +
                                "fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ," +
                                "fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ," +
                                "fdImpu6, fcDesc1, fcPelTipoIva, fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva)" +

                                " VALUES (" + cadena + "" + "', " + 0.0F + ", '" + "" + "',0 )";

                        db.execSQL(sqlInsert, valores.toArray());

                    }

                    // This amount is kept as the fallback for the next row.
                    pdUltImporte = pdImporte;

                } while (fila.moveToNext());
            }

            fila.close();

        } catch (Exception er) {

            // Any exception stops the remaining rows and is reported with its message.
            AvisoSale("ERROR (fxCOfe)", er.getMessage(), "");
        }

    }

}
