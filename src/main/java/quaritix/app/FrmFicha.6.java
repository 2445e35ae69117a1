package quaritix.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorPedLinTRZ;
import quaritix.bbdd.GestorResiduos;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.Residuos;
import quaritix.ficha.ScrollViewListener;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.ServicioGPS;

/**
 * Fragment that saves one order line at a time into PedidosLin, with its traceability rows, stock
 * updates and audit records. The order header it writes against is held in the static
 * pcSh/piSh/pdSh fields.
 */
public class FrmFicha extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    /**
     * While this stays false, NuevaLinea never creates a ServicioGPS, and every audit record goes
     * through gestorAUDI without coordinates.
     */
    private boolean plshServicioGPS = false;  // Si TRUE trabajamos con el servicio de GPS standard de Android.

    private GestorArt gestorART;
    private GestorPedLIN gestorPEDLIN;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;

    private Articulo oArticulo, oArtEnv;
    private PedidosCab oPedidosCab;
    private General oGeneral;


    private SQLiteDatabase db;

    /**
     * Decimal places used when writing quantity, price and percentage discount. A discount of type
     * "I" is written with piDeciPre instead.
     */
    private int piDeciCan, piDeciPre, piDeciDto;


    /**
     * Static, so these header values are shared by every instance and keep the last values set.
     * LineaNEXT and the audit records read them, not pLineaLocal.
     */
    private static int piShCentro, piShEjer;
    private static String pcShPedido, pcShSerie;
    private static float pdShNumero;
    private static String pcShEmisor;
    /**
     * "0" turns off writing PedLinTRZ rows even for articles with traceability.
     */
    private String pcTipoTRZ;


    // Datos para poder grabar la LINEA en el PEDIDO.
    private int piTivCli, piXXRuta, piXXOrden;

    // Residuos
    private Residuos oResiduos;
    private GestorResiduos gestorTR;
    private Agente oAgente;

    // Para coger la POSICION GPS
    public ServicioGPS ServGPS;

    // Funcion NUEVALINEA
    private boolean NuevaLinea(PedidosLin pLineaLocal, boolean pAuditarAlta, boolean pAuditarModificar){
        boolean plRdo = true;


        try {
            String pcClasesArtPEDIDOSLIN="";
            int gTR=0, cTR=0;
            float cTarifaTR=0;
            Residuos vResiduos;
            // Residue data is skipped only when character 9 of CAM is not "0" and the header's
            // TipoTR or TR is "0". A CAM shorter than 9 characters throws here, and the catch
            // turns that into a false result.
            if (!oAgente.getCAM().substring(8,9).trim().equals("0")
                    && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                // No es necesario pedir ninguna clase de residuos
            } else {
                gTR = pLineaLocal.getGTR();
                // Leemos el grupo de residuos
                vResiduos = gestorTR.leeGrupoTR(gTR);
                // A missing group leaves oResiduos null and cTR and cTarifaTR at 0, but gTR is
                // still written to the line.
                oResiduos = vResiduos;  // Lo dejo a Nullo si NO existe
                if (vResiduos != null) {
                    cTR=StringToInteger(vResiduos.getTipo());
                    cTarifaTR=oResiduos.getImporte();
                }
            }

            // Defaults of "0" and 0, so all six tare columns are written even when no container is
            // read.
            String pcEnv_Tv="0", pcEnva_Tv="0", pcEngv_Tv="0", pcEnpv_Tv="0", pcEnbv_Tv="0", pcEmpv_Tv="0";
            float pdEnva_t=0, pdEngv_t=0, pdEnpv_t=0, pdEnbv_t=0, pdEmpv_t=0, pdEnv_t=0;
            // Orders ("Pedido") and installations with Envases "0" never read container articles,
            // so all tares stay at 0.
            boolean plPEDIDO_OFERTA=(oPedidosCab.getDocDoc().trim().equals("Pedido"));
            if (plPEDIDO_OFERTA || oGeneral.getEnvases().trim().equals("0")) {
                // NO LEE NINGUN ARTICULO PARA LOS ENVASES

            } else {
                // Saco datos de los Envases
                if (oArticulo.getEAlm().trim().equals("") || oArticulo.getEAlm().trim().equals("-1")) {
                    // No hay Envase
                } else {
                    // leeArt only checks that the container exists before the full read below. The
                    // presentation is zero-padded to three digits, so 5 becomes "005". oArtEnv is
                    // overwritten by each container and ends up holding the last one read.
                    if (leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm())) == true) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()), true);
                        pdEnva_t=oArtEnv.getTara();
                        pcEnva_Tv=oArtEnv.getVArTara();
                    }
                }
                if (oArticulo.getEBas().trim().equals("") || oArticulo.getEBas().trim().equals("-1")) {
                    // No hay Envase
                } else {
                    if (leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas())) == true) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()), true);
                        pdEnv_t=oArtEnv.getTara();
                        pcEnv_Tv=oArtEnv.getVArTara();
                    }
                }
                if (oArticulo.getELog().trim().equals("") || oArticulo.getELog().trim().equals("-1")) {
                    // No hay Envase
                } else {
                    if (leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog())) == true) {
                        oArtEnv = gestorART.leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()), true);
                        pdEngv_t=oArtEnv.getTara();
                        pcEngv_Tv=oArtEnv.getVArTara();
                    }
                }
                if (oArticulo.getECom().trim().equals("") || oArticulo.getECom().trim().equals("-1")) {
                    // No hay Envase
                } else {
                    if (leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom())) == true) {
                        oArtEnv = gestorART.leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()), true);
                        pdEnpv_t=oArtEnv.getTara();
                        pcEnpv_Tv=oArtEnv.getVArTara();
                    }
                }
                if (oArticulo.getECsm().trim().equals("") || oArticulo.getECsm().trim().equals("-1")) {
                    // No hay Envase
                } else {
                    if (leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm())) == true) {
                        oArtEnv = gestorART.leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()), true);
                        pdEnbv_t=oArtEnv.getTara();
                        pcEnbv_Tv=oArtEnv.getVArTara();
                    }
                }
                if (oArticulo.getEPes().trim().equals("") || oArticulo.getEPes().trim().equals("-1")) {
                    // No hay Envase
                } else {
                    if (leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes())) == true) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()), true);
                        pdEmpv_t=oArtEnv.getTara();
                        pcEmpv_Tv=oArtEnv.getVArTara();
                    }
                }
            }

            // The local names do not match the slots. Bas uses pdEnv_t, Log uses pdEngv_t, Com
            // uses pdEnpv_t, Csm uses pdEnbv_t and Pes uses pdEmpv_t. Keep this mapping if the
            // reads above change.
            pLineaLocal.setEnvAlmTar(pdEnva_t);
            pLineaLocal.setEnvBasTar(pdEnv_t);
            pLineaLocal.setEnvLogTar(pdEngv_t);
            pLineaLocal.setEnvComTar(pdEnpv_t);
            pLineaLocal.setEnvCsmTar(pdEnbv_t);
            pLineaLocal.setEnvPesTar(pdEmpv_t);
            pLineaLocal.setEnvAlmTaV(pcEnva_Tv);
            pLineaLocal.setEnvBasTaV(pcEnv_Tv);
            pLineaLocal.setEnvLogTaV(pcEngv_Tv);
            pLineaLocal.setEnvComTaV(pcEnpv_Tv);
            pLineaLocal.setEnvCsmTaV(pcEnbv_Tv);
            pLineaLocal.setEnvPesTaV(pcEmpv_Tv);


            // The article classes of this line are stored in fcClasesART.
            pcClasesArtPEDIDOSLIN=gestorART.ClasesArtString(gestorART.ClasesART(pLineaLocal.getArticulo(),pLineaLocal.getPress()));    // Pongo las clases de esta línea en el pedido
            String clave_ap= pLineaLocal.getFcClaveAP();
            // The line number comes from the header in the static fields, but the row is keyed by
            // pLineaLocal's Ped/Eje/Ser/Cen/Ter/Num, so both must name the same order. The number
            // is written with %03d, which is why anything above 999 is refused.
            int lNEXTLinea=gestorPEDLIN.LineaNEXT(pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero);
            if (lNEXTLinea > 999) {
                // Nothing has been written yet at this point, so refusing leaves the database
                // unchanged.
                AvisoChulo("", "Máximo numero de lineas ya grabadas", "");
                plRdo = false;
            } else {
                // Tipo de IVA del cliente, si lo tiene
                int vTIVAArt=oArticulo.getTiva();
                String vcPelTipoIva=oArticulo.getcTipoIva();
                // -1 means the client has no VAT type of its own, and the article's type is kept.
                // Otherwise the client's type replaces it. For example, 3 gives "03100000" padded
                // to 40.
                if (piTivCli!=-1) {
                    vTIVAArt=piTivCli;
                    vcPelTipoIva = MdShared.RPAD(String.format(Locale.getDefault(), "%02d", piTivCli) + "100000",40);

                }

                //  Dto por PRONTO PAGO.
                if (oGeneral.getcVar2().substring(6,7).trim().equals("0") ){           // NO APLICAN DTOS por Prontopago
                    // No hay que hacer NADA!
                } else {
                    // The header discount is copied only when all of these hold. The header has a
                    // non-zero dDtoMer, Dos is "0" and Proveedor is blank. The line has no offer,
                    // no special price and no CoE, and it has no discount or promotion yet. Its
                    // quantity must be negative for type "V" and positive for any other type. If
                    // any check fails, the line is left as it came.
                    if (oPedidosCab.getdDtoMer() == 0 || !oPedidosCab.getDos().trim().equals("0") || !(pLineaLocal.getOfeCla().trim().equals("") || pLineaLocal.getOfe().trim().equals("0")) || !(pLineaLocal.getPrECla().trim().equals("") || pLineaLocal.getPrE().trim().equals("0")) || !(pLineaLocal.getCoECla().trim().equals("") || pLineaLocal.getCoE().trim().equals("0")) ||
                            !((oPedidosCab.getTipoDoc().trim().equals("V") && pLineaLocal.getCan() < 0) || (!oPedidosCab.getTipoDoc().trim().equals("V") && pLineaLocal.getCan() > 0)) || pLineaLocal.getDto() != 0 || pLineaLocal.getProm() != 0 || !oPedidosCab.getProveedor().trim().equals("") ) {
                        // No hay que hacer NADA!
                    } else {
                        // "%" makes the discount a percentage, so it is written with piDeciDto.
                        pLineaLocal.setTDto("%");
                        pLineaLocal.setDto(oPedidosCab.getdDtoMer());
                        pLineaLocal.setProm(0);
                        if (oGeneral.getcVar2().substring(6,7).trim().equals("2") ){
                            pLineaLocal.setProm(4);
                        }
                    }
                }

                int sigId = gestorPEDLIN.siguienteID();
                String cadena = String.format(Locale.getDefault(),"%d", sigId) + "," +
                        "?,"  +
                        String.format(Locale.getDefault(), "%04d",pLineaLocal.getEje()) + "," +
                        "?,"  +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getCen())  + "," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getTer())  + "," +
                        String.format(Locale.getDefault(), "%f", pLineaLocal.getNum()).replace(",",".")  + "," +
                        String.format(Locale.getDefault(), "%03d", lNEXTLinea) + "," +
                        String.format(Locale.getDefault(), "%d", 0) + "," +
                        "?," +
                        pLineaLocal.getPress() + ",?,?,?," +
                        String.format(Locale.getDefault(), "%d", vTIVAArt) + ",?," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getSecc()) + "," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getDiv()) + "," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getFam()) + "," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getSf()) + "," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getGru()) + "," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getFab()) + "," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getMar()) + "," +
                        "?," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getMedi()) + "," +
                        FloatToString(pLineaLocal.getMulti(), 2) + "," +
                        FloatToString(pLineaLocal.getUCom(), 0) + "," +
                        FloatToString(pLineaLocal.getULog(), 0) + "," +
                        FloatToString(pLineaLocal.getULoB(), 0) + "," +
                        FloatToString(pLineaLocal.getCalB(), 0)  + "," +
                        FloatToString(pLineaLocal.getUAlm(), 2) + "," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getUnd()) + "," +
                        FloatToString(pLineaLocal.getCANAlm(), 2) + "," +
                        FloatToString(pLineaLocal.getCANBas(), 2) + "," +
                        FloatToString(pLineaLocal.getCANLog(), 2) + "," +
                        FloatToString(pLineaLocal.getCANCom(), 2) + "," +
                        FloatToString(pLineaLocal.getCANCsm(), 2) + "," +
                        FloatToString(pLineaLocal.getCan(), piDeciCan) + "," +
                        "?,"  +
                        String.format(Locale.getDefault(), "%d",pLineaLocal.getEnvAlmPrs()) + "," +
                        FloatToString(pLineaLocal.getEnvAlmTar(), 2)  + ",?," +
                        FloatToString(pLineaLocal.getEnvAlmCan(), piDeciCan) + ",?,"  +
                        String.format(Locale.getDefault(), "%d",pLineaLocal.getEnvBasPrs()) + "," +
                        FloatToString(pLineaLocal.getEnvBasTar(), 2)  + ",?," +
                        FloatToString(pLineaLocal.getEnvBasCan(), piDeciCan) + ",?,"  +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getEnvLogPrs()) + "," +
                        FloatToString(pLineaLocal.getEnvLogTar(), 2) + ",?," +
                        FloatToString(pLineaLocal.getEnvLogCan(), piDeciCan) + ",?,"  +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getEnvComPrs()) + "," +
                        FloatToString(pLineaLocal.getEnvComTar(), 2) + ",?," +
                        FloatToString(pLineaLocal.getEnvComCan(), piDeciCan) + ",?,"  +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getEnvCsmPrs()) + "," +
                        FloatToString(pLineaLocal.getEnvCsmTar(), 2) + ",?," +
                        FloatToString(pLineaLocal.getEnvCsmCan(), piDeciCan) + ",?,"  +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getEnvPesPrs()) + "," +
                        FloatToString(pLineaLocal.getEnvPesTar(), 2) + ",?," +
                        FloatToString(pLineaLocal.getEnvPesCan(), piDeciCan) + "," +
                        FloatToString(pLineaLocal.getTara(), piDeciCan) + "," +
                        FloatToString(pLineaLocal.getPrecio(), piDeciPre) + ",?," +
                        ((!pLineaLocal.getTDto().trim().equals("I"))?(FloatToString(pLineaLocal.getDto(), piDeciDto)):(FloatToString(pLineaLocal.getDto(), piDeciPre))) + ",?," + // Si es Importe, con los decimales del precio
                        FloatToString(pLineaLocal.getIPV(), 6) + "," +
                        String.format(Locale.getDefault(), "%d", gTR) +"," +
                        String.format(Locale.getDefault(), "%d", cTR) +"," +
                        FloatToString(cTarifaTR, 6) +",?,?,?," +
                        FloatToString(pLineaLocal.getFianza(), 2) + "," +
                        FloatToString(pLineaLocal.getPesAlm(), 3) + "," +
                        FloatToString(pLineaLocal.getPesLog(), 3) + "," +
                        FloatToString(pLineaLocal.getPesCom(), 3) + "," +
                        FloatToString(pLineaLocal.getPesCsm(), 3) + "," +
                        FloatToString(pLineaLocal.getVolAlm(), 3) + "," +
                        FloatToString(pLineaLocal.getVolLog(), 3) + "," +
                        FloatToString(pLineaLocal.getVolCom(), 3) + "," +
                        FloatToString(pLineaLocal.getVolCsm(), 3) + "," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getProm()) + ",?,?,?," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getCoETip()) + "," +
                        FloatToString(pLineaLocal.getCoEVal(), 3) + "," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getCoEApli()) + "," +
                        FloatToString(pLineaLocal.getCoEPreRES(), 3) + ",?," +
                        FloatToString(pLineaLocal.getCoEDtoRES(), 3) + "," +
                        FloatToString(pLineaLocal.getCoEPreAJU(), 3) + ",?,?,?,"  +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getOfeTip()) + "," +
                        FloatToString(pLineaLocal.getOfeValor(), 3) + "," +
                        FloatToString(pLineaLocal.getOfeAdi(), 3) + "," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getOfeApli()) + "," +
                        FloatToString(pLineaLocal.getOfePreRES(), 3) + ",?," +
                        FloatToString(pLineaLocal.getOfeDtoRES(), 3) + ",?,?,?," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getPrETipo()) + "," +
                        FloatToString(pLineaLocal.getPrEVal(), 3) + "," +
                        FloatToString(pLineaLocal.getPrEAdi(), 3) + ",?,?,?," +
                        FloatToString(pLineaLocal.getPrTarifa(),piDeciPre) + ",?,?," +
                        FloatToString(pLineaLocal.getUndCan(), 4) + "," +
                        FloatToString(pLineaLocal.getUndTol(), 4) + "," +
                        FloatToString(pLineaLocal.getTamU(), 6) + "," +
                        FloatToString(pLineaLocal.getTamC(), 6) + "," +
                        FloatToString(pLineaLocal.getPrAju(), piDeciPre) + "," +
                        "?,?,'', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'',?,?, ?,?, " + MdShared.floatToString(pLineaLocal.getdPrEExterna(),5) + ", ?," + pLineaLocal.getiReserva() + ")";

                // Holds 48 values, bound by position to the "?" marks in cadena from left to
                // right. Adding or moving a column means changing the column list, cadena and this
                // array together.
                Object[] argsLin = new Object[] {
                        pLineaLocal.getPed(),
                        pLineaLocal.getSer(),
                        pLineaLocal.getArticulo(),
                        pLineaLocal.getSiPress(),
                        pLineaLocal.getSiDOS(),
                        pLineaLocal.getDesc(),
                        pLineaLocal.getTipArt(),
                        pLineaLocal.getSiUnd(),
                        pLineaLocal.getEnvAlmCod(),
                        pLineaLocal.getEnvAlmTaV(),
                        pLineaLocal.getEnvBasCod(),
                        pLineaLocal.getEnvBasTaV(),
                        pLineaLocal.getEnvLogCod(),
                        pLineaLocal.getEnvLogTaV(),
                        pLineaLocal.getEnvComCod(),
                        pLineaLocal.getEnvComTaV(),
                        pLineaLocal.getEnvCsmCod(),
                        pLineaLocal.getEnvCsmTaV(),
                        pLineaLocal.getEnvPesCod(),
                        pLineaLocal.getEnvPesTaV(),
                        pLineaLocal.getTDto(),
                        pLineaLocal.getDtoPP(),
                        pLineaLocal.getEsEnv(),
                        pLineaLocal.getDep(),
                        pLineaLocal.getFia(),
                        pLineaLocal.getRet(),
                        pLineaLocal.getCoE(),
                        pLineaLocal.getCoECla(),
                        pLineaLocal.getCoETipRES(),
                        pLineaLocal.getCoELab(),
                        pLineaLocal.getOfe(),
                        pLineaLocal.getOfeCla(),
                        pLineaLocal.getOfeTipRES(),
                        pLineaLocal.getOfeLabel(),
                        pLineaLocal.getPrE(),
                        pLineaLocal.getPrECla(),
                        pLineaLocal.getTrz(),
                        pLineaLocal.getRecu(),
                        pLineaLocal.getForNum(),
                        pLineaLocal.getInci(),
                        pLineaLocal.getUltVta(),
                        pLineaLocal.getTeleventa(),
                        pLineaLocal.getClaveLP(),
                        pLineaLocal.getcPrEApliFra(),
                        vcPelTipoIva,
                        pcClasesArtPEDIDOSLIN,
                        clave_ap,
                        pLineaLocal.getcPrERefeEsta()
                };

                // The order of the column list must match the order of the values in cadena
                // exactly.
                String sql =  "INSERT INTO PedidosLin"+
                        "(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , "+
                        "fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , "+
                        "fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,"+
                        "fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , "+
                        "fdULoB , fdCalB ,"+
                        "fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog , "+
                        " fdCANCom , fdCANCsm , fdCan ,"+
                        "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,"+
                        "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,"+
                        "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,"+
                        "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,"+
                        "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,"+
                        "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,"+
                        "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,"+
                        "fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm "+
                        ",fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm "+
                        ",fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli "+
                        ",fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe "+
                        ",fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES "+
                        ",fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi "+
                        ", fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan "+
                        ", fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva,  fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva ) " +
                        "VALUES (" + cadena;
                // A failure in the insert throws into the catch, and the method returns false.
                db.execSQL(sql, argsLin);

                // Grabamos Trz
                if (oArticulo.getTrz().trim().equals("1")) {
                    // Es un ARTICULO CON TRAZABILIDAD
                    if (pcTipoTRZ.trim().equals("0") || !pLineaLocal.getTrz().trim().equals("1")) {
                        // NO SE TIENE NADA DE TRAZABILIDAD
                    } else {
                        // TmpONE is read by column index. Index 4 is the lot, 5 to 8 are the
                        // dates, 11 is the quantity and 12 is the units, so its column order must
                        // not change.
                        Cursor cRS = db.rawQuery("SELECT * FROM TmpONE ORDER BY fiONE_ind", null);
                        if(cRS.moveToFirst()) {
                            do{
                                // Each lot gets its own id and a running number inside the order.
                                // fiTRZLin reuses the line number just inserted, and fiTRZSub is 0
                                // like fiSubLinea, which links these rows to that line.
                                int sigTRZ = gestorPEDLINTRZ.siguienteID();
                                int lNEXTLinea2 = gestorPEDLINTRZ.LineaNEXT(pLineaLocal.getPed(), pLineaLocal.getEje(), pLineaLocal.getSer(), pLineaLocal.getCen(), pLineaLocal.getTer(), pLineaLocal.getNum());

                                String sql2 =  "INSERT INTO PedLinTRZ" +
                                        "(fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, "+
                                        "fiTRZNum, fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab) " +
                                        "VALUES (" + String.format(Locale.getDefault(),"%d", sigTRZ) + ",?," +
                                        String.format(Locale.getDefault(), "%04d",pLineaLocal.getEje()) + ",?,"  +
                                        String.format(Locale.getDefault(), "%d", pLineaLocal.getCen())  + "," +
                                        String.format(Locale.getDefault(), "%d", pLineaLocal.getTer())  + "," +
                                        String.format(Locale.getDefault(), "%f", pLineaLocal.getNum()).replace(",",".")  + "," +
                                        String.format(Locale.getDefault(), "%03d", lNEXTLinea) + "," +
                                        String.format(Locale.getDefault(), "%d", 0) +  "," +      // no metemos la subL en el pedido.
                                        String.format(Locale.getDefault(), "%d", lNEXTLinea2) + "," +
                                        FloatToString((float)cRS.getInt(12),0) + "," + // fdTRZUnd
                                        FloatToString(0,4) + "," +  // fdTRZSin
                                        FloatToString(cRS.getFloat(11),piDeciCan)+  "," +    //fdTRZCan
                                        "?," +    //fcTRZLote
                                        "?," +    //fcTRZFCad
                                        "?," +    //fcTRZFCon
                                        "?," +    //fcTRZFEnv
                                        "?)";           //fcTRZFFab

                                db.execSQL(sql2, new Object[] {
                                        pLineaLocal.getPed(),
                                        pLineaLocal.getSer(),
                                        MdShared.LoteBD(cRS.getString(4).trim(),20),
                                        cRS.getString(5),
                                        cRS.getString(6),
                                        cRS.getString(7),
                                        cRS.getString(8)
                                });

                                // For documents other than "Pedido", each lot updates the print
                                // order data and the stock of that lot. This happens once per
                                // TmpONE row.
                                if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                    // He grabado la linea y la TRZ tengo los datos -- ENTREGA a CUENTA
                                    String xccCod = pLineaLocal.getPed();
                                    int xciEje = pLineaLocal.getEje();
                                    String xccSer = pLineaLocal.getSer();
                                    int xciCen = pLineaLocal.getCen();
                                    int xciTer = pLineaLocal.getTer();
                                    float xcdNum = pLineaLocal.getNum();
                                    // Grabo el numero de línea en los datos de la línea de Pedido para la IMPRESORA
                                    GrabaOrdenImp(xccCod, xciEje, xccSer, xciCen, xciTer, xcdNum, oArticulo.getCodigo(), oArticulo.getPrese());     // Grabamos contra el artículo.
                                    ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(),cRS.getFloat(11),cRS.getInt(12),pLineaLocal.getRecu(),0,0,"R",cRS.getString(4),cRS.getString(5),cRS.getString(6),cRS.getString(7),cRS.getString(8));
                                }
                            }while(cRS.moveToNext());
                        }
                        // TmpONE is emptied after use so the next traceable line does not pick up
                        // these lots again. This only happens inside this branch.
                        cRS.close();
                        // Borro el contenido de TMPONE
                        db.delete("TmpONE",null,null);

                    }
                }

                // ACTUALIZA EXISTENCIAS
                if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), pLineaLocal.getCan(), pLineaLocal.getUnd(), pLineaLocal.getRecu(), 0, 0, "R");
                }

                // The alta and modify records differ only in code 979 or 978. If both flags are
                // true, two records are written. The description reads like "Lin:007 Art:.../005
                // Can:... Pre:... Dto:..." and is cut to at most 40 characters.
                if (pAuditarAlta) {
                    String pcDescAudiAlta = "Lin:" + String.format(Locale.getDefault(), "%03d", lNEXTLinea) + " Art:" + pLineaLocal.getArticulo().trim() + "/" + String.format(Locale.getDefault(), "%03d",pLineaLocal.getPress()) + " Can:" + MdShared.fFormataVer(pLineaLocal.getCan(), piDeciCan).trim() + " Pre:" + MdShared.fFormataVer(pLineaLocal.getPrecio(), piDeciPre).trim() + " Dto:" + MdShared.fFormataVer(pLineaLocal.getDto(),piDeciDto).trim();
                    pcDescAudiAlta = MdShared.RPAD(pcDescAudiAlta,40);
                    if (pcDescAudiAlta.length() > 40) {
                        pcDescAudiAlta = pcDescAudiAlta.substring(0, 40);   // Lo dejo en 40
                    }

                    // Reset so the position comes from a new service, or no position at all.
                    // Without a service, or when it can't get a location, the record is written
                    // without coordinates through gestorAUDI.
                    ServGPS = null;
                    if (plshServicioGPS) {
                        ServGPS = new ServicioGPS(getActivity());
                    }


                    if (ServGPS == null || !ServGPS.canGetLocation()) {
                        gestorAUDI.Graba(979,
                                oPedidosCab.getCliente(),
                                oPedidosCab.getDE(),
                                piXXRuta,
                                piXXOrden,
                                pcShPedido,
                                pcShSerie,
                                piShCentro,
                                StringToInteger(pcShEmisor),
                                pdShNumero,
                                oPedidosCab.getAge(),
                                0.0F,
                                pcDescAudiAlta);
                    } else {
                        gestorAUDIGPS.Graba(979,
                                oPedidosCab.getCliente(),
                                oPedidosCab.getDE(),
                                piXXRuta,
                                piXXOrden,
                                pcShPedido,
                                pcShSerie,
                                piShCentro,
                                StringToInteger(pcShEmisor),
                                pdShNumero,
                                oPedidosCab.getAge(),
                                0.0F,
                                pcDescAudiAlta,
                                ServGPS.getLatitude(),
                                ServGPS.getLongitude());
                    }
                    // The service is stopped right after use, and ServGPS keeps the stopped
                    // instance.
                    if(ServGPS != null) {
                        ServGPS.stopUsingGPS();
                    }
                }

                if (pAuditarModificar) {

                    String pcDescAudiAlta = "Lin:" + String.format(Locale.getDefault(), "%03d", lNEXTLinea) + " Art:" + pLineaLocal.getArticulo().trim() + "/" + String.format(Locale.getDefault(), "%03d",pLineaLocal.getPress()) + " Can:" + MdShared.fFormataVer(pLineaLocal.getCan(), piDeciCan).trim() + " Pre:" + MdShared.fFormataVer(pLineaLocal.getPrecio(), piDeciPre).trim() + " Dto:" + MdShared.fFormataVer(pLineaLocal.getDto(),piDeciDto).trim();
                    pcDescAudiAlta = MdShared.RPAD(pcDescAudiAlta,40);
                    if (pcDescAudiAlta.length() > 40) {
                        pcDescAudiAlta = pcDescAudiAlta.substring(0, 40);   // Lo dejo en 40
                    }

                    // Unlike the alta branch, ServGPS is not reset here, so an instance left by
                    // the alta branch is reused.
                    if (ServGPS == null && plshServicioGPS) {
                        ServGPS = new ServicioGPS(getActivity());
                    }

                    if (ServGPS == null || !ServGPS.canGetLocation()) {
                        gestorAUDI.Graba(978,
                                oPedidosCab.getCliente(),
                                oPedidosCab.getDE(),
                                piXXRuta,
                                piXXOrden,
                                pcShPedido,
                                pcShSerie,
                                piShCentro,
                                StringToInteger(pcShEmisor),
                                pdShNumero,
                                oPedidosCab.getAge(),
                                0.0F,
                                pcDescAudiAlta);
                    } else {
                        gestorAUDIGPS.Graba(978,
                                oPedidosCab.getCliente(),
                                oPedidosCab.getDE(),
                                piXXRuta,
                                piXXOrden,
                                pcShPedido,
                                pcShSerie,
                                piShCentro,
                                StringToInteger(pcShEmisor),
                                pdShNumero,
                                oPedidosCab.getAge(),
                                0.0F,
                                pcDescAudiAlta,
                                ServGPS.getLatitude(),
                                ServGPS.getLongitude());
                    }
                    if(ServGPS != null) {
                        ServGPS.stopUsingGPS();
                    }
                }

            }

        } catch (Exception e) {
            // Any exception, including a short CAM or cVar2, ends here. The message is shown and
            // false is returned, and earlier inserts stay written.
            plRdo=false;
            AvisoChulo("ERROR (NuevaLinea)", e.getMessage(), "");
        }
        return plRdo;
    }

}
