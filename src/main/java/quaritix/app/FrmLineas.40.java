package quaritix.app;

import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorResiduos;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.Residuos;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

/**
 * Order-line fragment; receives results from article, end, EAN and barcode dialogs and from the
 * order-existence web check.
 */
public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener,
        FinDialogoFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener,
        WSComprobarExiPed.AsyncResponse {

    private int piDeciDto;
    private int  piDeciCan;
    private int piDeciPre;


    private Agente oAgente;
    private General oGeneral;

    private SQLiteDatabase db;

    private GestorArt  gestorART;
    private GestorPedLIN gestorPEDLIN;

    private Residuos oResiduos;
    private GestorResiduos gestorTR;
    private PedidosCab oPedidosCab;


    private Articulo oArticulo;
    private Articulo oArtEnv;

    private boolean plRegalo;
    private float pdTamU;
    private float pdTamC;
    private String pcPolCla;
    private int piPolTip;
    /**
     * Order key fields are static, so every instance of this fragment shares the same current
     * order. They drive both the duplicate check and the key columns of the insert.
     */
    private static int piShEjer;

    private static int piShCentro;
    private static float pdShNumero;
    private static String pcShPedido;
    private  static String pcShEmisor;
    private  static String pcShSerie;

    private String pcQuin;
    private String pcHoja;


    /**
     * Builds one order line for article Articulo, presentation Secuencia, at Ruta/SubRuta of the
     * current order. It does nothing if the article is not found. It adds the quantity to
     * existences, reads the envases, and inserts into PedidosLin only when no line exists yet for
     * that order and Ruta/SubRuta.
     */
    private void LineaPREX(int Ruta, int SubRuta, String Articulo, int Secuencia, float CantPedida) {
        try {
            // LEEMOS ARTICULO
            oArticulo = gestorART.leeArt(Articulo, String.format(Locale.getDefault(), "%03d", Secuencia), true);


            if (oArticulo != null) {
                String vArDes = oArticulo.getDes();
                String vArTipArt = oArticulo.getTipArt();
                int vArTIVA = oArticulo.getTiva();

                String vArTIVA_Ean = oArticulo.getcTipoIva();
                // A blank tax type is rebuilt from the numeric tiva as two digits plus "100000",
                // padded to 40. For example, tiva 3 gives "03100000" followed by 32 spaces.
                if (vArTIVA_Ean.trim().equals("")) {
                    vArTIVA_Ean = String.format(Locale.getDefault(), "%02d", vArTIVA);
                    vArTIVA_Ean = vArTIVA_Ean + "100000";
                    vArTIVA_Ean = MdShared.RPAD(vArTIVA_Ean.trim(), 40);
                }
                int vArSeccion = oArticulo.getSecc();
                int vArFamilia = oArticulo.getfam();
                int vArDiv=oArticulo.getDiv();
                int vArSubfam = oArticulo.getSubf();
                int vArGru = oArticulo.getGru();
                int vArFab = oArticulo.getFab();
                int vArMar = oArticulo.getMar();
                float vArMulti = oArticulo.getMult();
                float vArTamCaja = oArticulo.getSumTam();
                float vArPesCaja = oArticulo.getUndCsm();
                String vArTrazabilidad = oArticulo.getTrz();
                String vArE1Almacen = oArticulo.getEAlm();
                int vArE1AlmacenPR = oArticulo.getPreEAlm();
                float vArE1AlmacenCT = oArticulo.getCanEAlm();
                String vArE2Basico = oArticulo.getEBas();
                int vArE2BasicoPR = oArticulo.getPreEBas();
                float vArE2BasicoCT = oArticulo.getCanEBas();
                String vArE3Logistico = oArticulo.getELog();
                int vArE3LogisticoPR = oArticulo.getPreELog();
                float vArE3LogisticoCT = oArticulo.getCanELog();
                String vArE4Comercial = oArticulo.getECom();
                int vArE4ComercialPR = oArticulo.getPreECom();
                float vArE4ComercialCT = oArticulo.getCanECom();
                String vArE5Consumo = oArticulo.getECsm();
                int vArE5ConsumoPR = oArticulo.getPreECsm();
                float vArE5ConsumoCT = oArticulo.getCanECSm();
                String vArE6Peso = oArticulo.getEPes();
                int vArE6PesoPR = oArticulo.getPreEPes();
                float vArE6PesoCT = oArticulo.getCanEPes();

                // The description always ends up exactly 50 characters: short text is right-padded
                // to 50 first, because substring(0, 50) throws on anything shorter. Longer text is
                // cut at 50.
                String lcDesc = "(P-PPRM)" + vArDes.trim();
                if (lcDesc.length() <= 50) {
                    lcDesc = MdShared.RPAD(lcDesc.trim(), 50);
                }
                lcDesc = lcDesc.substring(0, 50);

                float lnUnd;
                float lnCant;
                // Type "2" (weight) stores the asked quantity as both units and quantity. Other
                // types divide by the multiple and round to the general quantity decimals, e.g. 24
                // with multiple 6 gives 4 units. A multiple of 1 skips the division.
                if (vArTipArt.trim().equals("2")) {//PES
                    lnUnd = CantPedida;
                    lnCant = CantPedida;
                } else {
                    if (vArMulti == 1) {
                        lnUnd = CantPedida;
                    } else {
                        lnUnd = MdShared.Redondea(CantPedida / vArMulti, oGeneral.getDeciCan());
                    }
                    lnCant = CantPedida;
                }

                // ACUMULAMOS LAS EXISTENCIAS
                ActuExistencias(Articulo, Secuencia, CantPedida, 0, "R", 0, 0, "R");

                // LEEMOS ENVASES
                String lcTaraAlm, lcTaraBas, lcTaraLog, lcTaraCom, lcTaraCsm;
                float lnTaraAlm, lnTaraBas, lnTaraLog, lnTaraCom, lnTaraCsm;
                lcTaraAlm = "0";
                lcTaraBas = "0";
                lcTaraLog = "0";
                lcTaraCom = "0";
                lcTaraCsm = "0";
                lnTaraAlm = 0;
                lnTaraBas = 0;
                lnTaraLog = 0;
                lnTaraCom = 0;
                lnTaraCsm = 0;
                String lcTaraPes = "";
                float lnTaraPes = 0;
                // Envases are read only when the general setting is not "0". A blank code or "-1"
                // means the level has none. Unread levels keep tara 0 and text "0", except the
                // weight level, whose text stays "".
                if (!
                        oGeneral.getEnvases().trim().equals("0")) {
                    if (!vArE1Almacen.trim().equals("") && !vArE1Almacen.trim().equals("-1")) {
                        // The presentation is passed as three digits, e.g. 5 becomes "005",
                        // matching how the article itself is read.
                        if (leeArtEnv(vArE1Almacen, String.format(Locale.getDefault(), "%03d", vArE1AlmacenPR))) {
                            lnTaraAlm = oArtEnv.getTara();
                            lcTaraAlm = oArtEnv.getVArTara();
                        }
                    }
                    if (!vArE2Basico.trim().equals("") && !vArE2Basico.trim().equals("-1")) {
                        if (leeArtEnv(vArE2Basico, String.format(Locale.getDefault(), "%03d", vArE2BasicoPR))) {
                            lnTaraBas = oArtEnv.getTara();
                            lcTaraBas = oArtEnv.getVArTara();
                        }
                    }
                    if (!vArE3Logistico.trim().equals("") && !vArE3Logistico.trim().equals("-1")) {
                        if (leeArtEnv(vArE3Logistico, String.format(Locale.getDefault(), "%03d", vArE3LogisticoPR))) {
                            lnTaraLog = oArtEnv.getTara();
                            lcTaraLog = oArtEnv.getVArTara();
                        }
                    }
                    if (!vArE4Comercial.trim().equals("") && !vArE4Comercial.trim().equals("-1")) {
                        if (leeArtEnv(vArE4Comercial, String.format(Locale.getDefault(), "%03d", vArE4ComercialPR))) {
                            lnTaraCom = oArtEnv.getTara();
                            lcTaraCom = oArtEnv.getVArTara();
                        }
                    }
                    if (!vArE5Consumo.trim().equals("") && !vArE5Consumo.trim().equals("-1")) {
                        if (leeArtEnv(vArE5Consumo, String.format(Locale.getDefault(), "%03d", vArE5ConsumoPR))) {
                            lnTaraCsm = oArtEnv.getTara();
                            lcTaraCsm = oArtEnv.getVArTara();
                        }
                    }
                    if (!vArE6Peso.trim().equals("") && !vArE6Peso.trim().equals("-1")) {
                        if (leeArtEnv(vArE6Peso, String.format(Locale.getDefault(), "%03d", vArE6PesoPR))) {
                            lnTaraPes = oArtEnv.getTara();
                            lcTaraPes = oArtEnv.getVArTara();
                        }
                    }
                }

                // Envase quantities of zero or less are stored as 1, so every level holds at least
                // one unit per envase.
                if (vArE1AlmacenCT <= 0) {
                    vArE1AlmacenCT = 1;
                }
                if (vArE2BasicoCT <= 0) {
                    vArE2BasicoCT = 1;
                }
                if (vArE3LogisticoCT <= 0) {
                    vArE3LogisticoCT = 1;
                }
                if (vArE4ComercialCT <= 0) {
                    vArE4ComercialCT = 1;
                }
                if (vArE5ConsumoCT <= 0) {
                    vArE5ConsumoCT = 1;
                }
                if (vArE6PesoCT <= 0) {
                    vArE6PesoCT = 1;
                }
                // *** FIN LECTURA

                String lcClases = pcPolCla;
                // These values fill fcPrECla and fiPrETipo of the inserted line.
                int lnClases =piPolTip;

                // VEMOS SI YA HA SIDO INSERTADO
                if (!gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero,
                        Ruta, SubRuta)) {
                    if (MdShared.isNumerico(oArticulo.getMed(), 0)) {
                        StringToInteger(oArticulo.getMed());
                    }

                    String lcPresenta;
                    // "1" marks an article that has presentations, "0" one that does not.
                    if (TienePrese(Articulo)) {
                        lcPresenta = "1";
                    } else {
                        lcPresenta = "0";
                    }

                    float lnPreNorm;
                    // Position 9 of the agent's CAM string decides the normal price: "0" stores 0,
                    // anything else stores the article's PV. A CAM shorter than 10 characters
                    // throws, and the toast below shows it.
                    if (oAgente.getCAM().substring(9, 10).trim().equals("0")) {// PRECIO SEGUN CONFIGURACION DEL AGENTE
                        lnPreNorm = 0;
                    } else {
                        lnPreNorm = oArticulo.getPV();
                    }
                    float lnImporte;
                    int lnGTR;
                    int lnTR;

                    // !(a || b) means the residue group is read when agent flag position 8 is "0",
                    // or when the header's TipoTR and TR are both not "0". Otherwise, or when no
                    // group is found, fiGTR, fiTR and fdITR stay 0.
                    if ((oAgente.getCAM().substring(8, 9).trim().equals("0")) || (!(oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0")))) {
                        lnGTR = oArticulo.getTR();
                        oResiduos = gestorTR.leeGrupoTR(lnGTR);
                        if (oResiduos != null) {
                            lnTR = StringToInteger(oResiduos.getTipo());
                            lnImporte = oResiduos.getImporte();
                        } else {
                            lnTR = 0;
                            lnImporte = 0;
                        }
                    } else {
                        lnGTR = 0;
                        lnTR = 0;
                        lnImporte = 0;
                    }
                    int lnMedi;
                    // A non-numeric unit of measure is stored as 6.
                    if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)) {
                        lnMedi = Integer.parseInt(oArticulo.getMed().trim());
                    } else {
                        lnMedi = 6;
                    }

                    // fxTamC fills these two fields, which go into fdTamU and fdTamC. They are
                    // reset first so a previous article's values cannot carry over.
                    pdTamU = 0;
                    pdTamC = 0;
                    fxTamC(vArTipArt, vArTamCaja, vArMulti, vArPesCaja);// VOLUMEN UNDCOMPRA Y CAJA

                    plRegalo = true;

                    String lccClasesART = gestorART.ClasesArtString(gestorART.ClasesART(Articulo, Secuencia));
                    // The new row's fiPedLin_Ind comes from siguienteID() and is written as a
                    // literal.
                    int lnlinea = gestorPEDLIN.siguienteID();
                    String lcSQL = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo ," +
                            " fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ," +
                            "fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ," +
                            "  fdCANCom , fdCANCsm , fdCan ,fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ," +
                            "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ," +
                            "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ," +
                            "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ," +
                            "fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ," +
                            "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ," +
                            "fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ," +
                            "fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ," +
                            "fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ," +
                            "fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ," +
                            "fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva, fcClasesART, fcClaveAP, fdPrEExterna," +
                            "fcPrERefeEsta, fiReserva ) VALUES (";
                    // Zero-padded numbers such as Ruta 7 written as "007" are still numeric
                    // literals, so the column receives 7.
                    lcSQL = lcSQL +
                            String.format(Locale.getDefault(), "%d", lnlinea) + "," +
                            "?," +
                            String.format(Locale.getDefault(), "%04d", piShEjer) + "," +
                            "?," +
                            String.format(Locale.getDefault(), "%d", piShCentro) + ","
                            + pcShEmisor + "," + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + "," +
                            String.format(Locale.getDefault(), "%03d", Ruta) + ","
                            + String.format(Locale.getDefault(), "%d", SubRuta) + "," +
                            "?," +
                            String.format(Locale.getDefault(), "%03d", Secuencia) + "," +
                            "?," +
                            "?," +
                            "?," +
                            String.format(Locale.getDefault(), "%d", vArTIVA) + "," +
                            "?," +
                            String.format(Locale.getDefault(), "%d", vArSeccion) + "," +

                            String.format(Locale.getDefault(), "%d", vArDiv) + "," +
                            String.format(Locale.getDefault(), "%d", vArFamilia) + "," +
                            String.format(Locale.getDefault(), "%d", vArSubfam) + "," +
                            String.format(Locale.getDefault(), "%d", vArGru) + "," +
                            String.format(Locale.getDefault(), "%d", vArFab) + "," +
                            String.format(Locale.getDefault(), "%d", vArMar) + "," +
                            "?," +
                            String.format(Locale.getDefault(), "%d", lnMedi) + "," +
                            MdShared.FloatToString(vArMulti, 2) + "," +
                            MdShared.FloatToString(0, 0) + "," +
                            MdShared.FloatToString(0, 0) + "," +
                            MdShared.FloatToString(oArticulo.getLogBase(), 0) + "," +
                            MdShared.FloatToString(oArticulo.getAlmBase(), 0) + "," +
                            MdShared.FloatToString(oArticulo.getUndAlm(), 2) + "," +
                            String.format(Locale.getDefault(), "%d", 0) + ",";


                    // Quantities use piDeciCan decimals, prices piDeciPre and the discount
                    // piDeciDto. fdPrEVal receives the asked quantity with price decimals.
                    // BuscaTarifa() is called twice, once for fdPrTarifa and once for fdPrAju.
                    lcSQL = lcSQL +
                            MdShared.FloatToString(0, 2) + "," +
                            MdShared.FloatToString(0, 2) + "," +
                            MdShared.FloatToString(0, 2) + "," +
                            MdShared.FloatToString(0, 2) + "," +
                            MdShared.FloatToString(lnUnd, 2) + "," +
                            MdShared.FloatToString(lnCant, piDeciCan) + "," +
                            "?," +
                            String.format(Locale.getDefault(), "%d", vArE1AlmacenPR) + "," +
                            MdShared.FloatToString(lnTaraAlm, 2) + "," +
                            "?," +
                            MdShared.FloatToString(vArE1AlmacenCT, piDeciCan) + "," +
                            "?," +
                            String.format(Locale.getDefault(), "%d", vArE2BasicoPR) + "," +
                            MdShared.FloatToString(lnTaraBas, 2) + "," +
                            "?," +
                            MdShared.FloatToString(vArE2BasicoCT, piDeciCan) + "," +
                            "?," +
                            String.format(Locale.getDefault(), "%d", vArE3LogisticoPR) + "," +
                            MdShared.FloatToString(lnTaraLog, 2) + "," +
                            "?," +
                            MdShared.FloatToString(vArE3LogisticoCT, piDeciCan) + "," +

                            "?," +
                            String.format(Locale.getDefault(), "%d", vArE4ComercialPR) + "," +
                            MdShared.FloatToString(lnTaraCom, 2) + "," +
                            "?," +
                            MdShared.FloatToString(vArE4ComercialCT, piDeciCan) + "," +

                            "?," +
                            String.format(Locale.getDefault(), "%d", vArE5ConsumoPR) + "," +
                            MdShared.FloatToString(lnTaraCsm, 2) + "," +
                            "?," +
                            MdShared.FloatToString(vArE5ConsumoCT, piDeciCan) + "," +

                            "?," +
                            String.format(Locale.getDefault(), "%d", vArE6PesoPR) + "," +
                            MdShared.FloatToString(lnTaraPes, 2) + "," +
                            "?," +
                            MdShared.FloatToString(vArE6PesoCT, piDeciCan) + "," +

                            MdShared.FloatToString(0, piDeciCan) + "," + //fdTara
                            MdShared.FloatToString(0, piDeciPre) + "," + //fdPrecio
                            "'%'," + // fcTDto
                            MdShared.FloatToString(0, piDeciDto) + "," +  // fdDto
                            "?," +
                            MdShared.FloatToString(lnPreNorm, 6) + "," +    //fdIPV
                            String.format(Locale.getDefault(), "%d", lnGTR) + "," +
                            String.format(Locale.getDefault(), "%d", lnTR) + "," + //fiTR
                            MdShared.FloatToString(lnImporte, 6) + "," + //fdITR
                            "'0'," + //fcEsEnv
                            "'0'," +  //fcDep
                            "'0'," +  //fcFia
                            MdShared.FloatToString(0, 2) + "," + // fdFia
                            MdShared.FloatToString(oArticulo.getAlmPes(), 3) + "," + //PesAlm
                            MdShared.FloatToString(oArticulo.getLogPes(), 3) + "," +
                            MdShared.FloatToString(oArticulo.getComPes(), 3) + "," +
                            MdShared.FloatToString(oArticulo.getSumPes(), 3) + "," +
                            MdShared.FloatToString(oArticulo.getAlmVol(), 3) + "," + //VolAlm
                            MdShared.FloatToString(oArticulo.getLogVol(), 3) + "," +
                            MdShared.FloatToString(oArticulo.getComVol(), 3) + "," +
                            MdShared.FloatToString(oArticulo.getSumVol(), 3) + "," +
                            String.format(Locale.getDefault(), "%d", 0) + "," + //fiProm
                            "'0'," + //fcRet
                            "'0'," + //fcCoE
                            "'', " + //fcCoECla
                            "0, " + //fiCoETip
                            "0, " + //fdCoEVal
                            "0, " + //fiCoEApli
                            "0, " +//fdCoEPreRES
                            "'', " + //fcCoETipRES
                            "0, " + //fdCoEDtoRES
                            "0, " + //fdCoEPreAJU
                            "'', " + //fcCoELab
                            "'0'," + //fcOfe
                            "'', " + //fcOfeCla
                            "0, " + //fiOfeTip
                            "0, " + //fdOfeValor
                            "0, " + //fdOfeAdi
                            "0, " + //fiOfeApli
                            "0, " + //fdOfePreRES
                            "'', " + //fcOfeTipRES
                            "0, " + //fdOfeDtoRES
                            "'', " + //fcOfeLabel
                            "'1', " + //fcPrE
                            "?, " + //fcPrECla
                            String.format(Locale.getDefault(), "%d", lnClases) + ", " + //fiPrETipo
                            MdShared.FloatToString(CantPedida, piDeciPre) + ", " +//fdPrEVal
                            MdShared.FloatToString(0, piDeciPre) + ", " +//fdPrEAdi
                            "?, " +
                            "'R', " +
                            "'', " +//fcForNum
                            MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ", " +//fdPrTarifa
                            "'', " + //fcInci
                            "''," +//fcUltVta
                            MdShared.FloatToString(oArticulo.getPesAprox(), 4) + ", " +
                            MdShared.FloatToString(oArticulo.getTol(), 4) + ", " +
                            MdShared.FloatToString(pdTamU, 6) + "," +
                            MdShared.FloatToString(pdTamC, 6) + "," +
                            MdShared.FloatToString(BuscaTarifa(), piDeciPre) + "," + //fdPrAju
                            "'0'," + //fcTeleventa
                            "''," +          // fcClaveLP
                            "?, " +
                            "?, " +
                            "''," + // fcSubv
                            "''," + //fcGesAc
                            "0.0," +
                            "0.0," +
                            "0.0," +
                            "0.0," +
                            "0.0," +
                            "0.0," +
                             "''," + // fcDesc1
                            "'1'," + //fcPrEApliFra
                            "?," + // fcPelTipoIva
                            "?,''," + 0.0f + ", '', 0)"; // fcClasesART, fcClaveAP, fdPrEExterna, fcPrERefeEsta, fiReserva
                    // Each value fills one "?" of the SQL in order of appearance: fcPed, fcSer,
                    // fcArticulo, fcSiPress, fcSiDOS, fcDesc, fcTipArt, fcSiUnd, then code and
                    // tara text for each of the six envase levels, fcDtoPP, fcPrECla, fcTrz,
                    // fcQuinL, fcHRL, fcPelTipoIva and fcClasesART. That makes 27 in all. Adding
                    // or moving a "?" without changing this array shifts every later value into
                    // the wrong column.
                    db.execSQL(lcSQL, new Object[]{pcShPedido, pcShSerie, Articulo, lcPresenta, oArticulo.getDOS(), lcDesc, vArTipArt,
                            oArticulo.getGEsUnd(), vArE1Almacen, lcTaraAlm, vArE2Basico, lcTaraBas, vArE3Logistico, lcTaraLog,
                            vArE4Comercial, lcTaraCom, vArE5Consumo, lcTaraCsm, vArE6Peso, lcTaraPes, oArticulo.getDtopp(),
                            lcClases, vArTrazabilidad, pcQuin, pcHoja, vArTIVA_Ean, lccClasesART});
                }

            }
        } catch (Exception ex) {
            // Any failure shows its message in a long toast and ends the method. No line is
            // inserted, but existences may already be accumulated.
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
