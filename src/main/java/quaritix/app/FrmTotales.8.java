package quaritix.app;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import java.util.Locale;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorResiduos;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.Residuos;

/**
 * Activity holding the order header keys, the agent and the general settings used when adding
 * lines to PedidosLin.
 */
public class FrmTotales extends Activity
{

    private GestorPedLIN gestorPEDLIN;
    private GestorArt gestorART;
    private GestorResiduos gestorTR;

    private SQLiteDatabase db;
    private General oGeneral;
    private Agente oAgente;
    private PedidosCab oPedidosCab;
    private Articulo oArticulo;
    private Articulo oArtEnv;
    private Residuos oResiduos;

    /**
     * The order number is held as a float. It is written into the SQL with "%f" in the default
     * locale and any comma replaced by a dot, e.g. 12,500000 -> 12.500000.
     */
    private float pdShNumero;

    private float pdTamC, pdTamU;
    /**
     * pcShEmisor is concatenated into the SQL text as-is and also parsed with StringToInteger, so
     * it must hold numeric text.
     */
    private String pcShPedido, pcShSerie,pcShEmisor;

    /**
     * piDeciPre, piDeciCan and piDeciDto set the decimals used for prices, quantities and
     * discounts in the inserted line.
     */
    private int piShEjer, piShCentro, piDeciPre, piDeciCan, piDeciDto, piPolTip;
    private String pcPolCla;

    /**
     * Builds one order line for an article and inserts it into PedidosLin under the current order
     * header. It reads the article, prefixes the description with "(P-PPRM)", fills the six
     * packaging levels and sets price and residue data from the agent and header flags. An article
     * that is not found inserts nothing.
     */
    private void LineaPREX(int piLin, int piSubLin,String pcArticulo, int piArticulo,float pdCantidad)
    {
        String pcDESC, pcTipArt, pcTrz, pcPELOTIPOIVA, SqlRed;
        String eAlm, eBas, eLog, eCom,ePes, eCsm, pcVArTaraEAlm, pcVArTaraEBas, pcVArTaraELog, pcVArTaraECom, pcVArTaraEPes, pcVArTaraECsm;
        String pcClasesART, pcTienePres;
        int piTiva,piSecc,piDiv,piFam,piSubF,piGru,piFab,piMar,piMedi,piTR,piTipoTR,piSiguiente_ID;
        float pdMult, pdSumTam, pdUndCsm, pdPvp, pdCantidadU, pdImporteTR;
        float  pdTaraEAlm, pdTaraEBas, pdTaraELog, pdTaraECom, pdTaraECsm, pdTaraEPes;
        float  pdCanEAlm, pdCanEBas, pdCanELog, pdCanECom, pdCanECSm, pdCanEPes;
        int piTarEAlm, piTarEBas, piTarELog, piTarECom, piTarECsm, piTarEPes;

        try
        {

            // The article's numeric part is padded to three digits, e.g. 7 -> "007".
            oArticulo = gestorART.leeArt(pcArticulo, String.format(Locale.getDefault(),"%03d", piArticulo), true);
            if (oArticulo != null)
            {

                pcDESC = oArticulo.getDes();
                piTiva = oArticulo.getTiva();
                pcTipArt = oArticulo.getTipArt();
                pcPELOTIPOIVA = oArticulo.getcTipoIva();
                piSecc = oArticulo.getSecc();
                piDiv = oArticulo.getDiv();
                piFam = oArticulo.getfam();
                piSubF = oArticulo.getSubf();
                piGru = oArticulo.getGru();
                piFab = oArticulo.getFab();
                piMar = oArticulo.getMar();
                pdMult = oArticulo.getMult();
                pdSumTam = oArticulo.getSumTam();
                pdUndCsm = oArticulo.getUndCsm();
                pcTrz = oArticulo.getTrz();
                eAlm = oArticulo.getEAlm();
                piTarEAlm = oArticulo.getPreEAlm();
                pdCanEAlm = oArticulo.getCanEAlm();
                eBas = oArticulo.getEBas();
                piTarEBas = oArticulo.getPreEBas();
                pdCanEBas = oArticulo.getCanEBas();
                eLog = oArticulo.getELog();
                piTarELog = oArticulo.getPreELog();
                pdCanELog = oArticulo.getCanELog();
                eCom = oArticulo.getECom();
                piTarECom = oArticulo.getPreECom();
                pdCanECom = oArticulo.getCanECom();
                eCsm = oArticulo.getECsm();
                piTarECsm = oArticulo.getPreECsm();
                pdCanECSm = oArticulo.getCanECSm();
                ePes = oArticulo.getEPes();
                piTarEPes = oArticulo.getPreEPes();
                pdCanEPes = oArticulo.getCanEPes();

                //  Preparo la descripcion
                pcDESC = "(P-PPRM)" + pcDESC.trim();
                if (pcDESC.length() > 50) {
                    pcDESC = pcDESC.trim().substring(0, 50);
                } else {
                    pcDESC = MdShared.RPAD(pcDESC, 50);
                }

                // The final cut keeps the description at exactly 50 characters, whether it was
                // truncated or padded above.
                pcDESC = pcDESC.substring(0, 50);
                pcTienePres = "0";

                // Articles of type "2" keep the quantity as given. For others, a multiplier other
                // than 1 divides the quantity, rounded to the general quantity decimals, e.g. 24
                // with multiplier 12 -> 2.
                if (pcTipArt.trim().equals("2")) {
                    pdCantidadU = pdCantidad;
                } else {
                    if (pdMult != 1) {
                        pdCantidadU = MdShared.Redondea(pdCantidad / pdMult, oGeneral.getDeciCan());
                    } else {
                        pdCantidadU = pdCantidad;
                    }
                }

                // The defaults cover three cases: packaging switched off in the general settings,
                // no packaging code, or a failed lookup. In each case the insert still gets a tare
                // of 0 and "0". The weight level alone defaults to an empty string.
                pdTaraEBas = 0;
                pdTaraEAlm = 0;
                pdTaraELog = 0;
                pdTaraECom = 0;
                pdTaraECsm = 0;
                pdTaraEPes = 0;
                pcVArTaraEAlm = "0";
                pcVArTaraEBas = "0";
                pcVArTaraELog = "0";
                pcVArTaraECom = "0";
                pcVArTaraECsm = "0";
                pcVArTaraEPes = "";

                //  Solo cojo los envases si en las generales esta seleccionado
                if (!oGeneral.getEnvases().trim().equals("0"))
                {
                    // An empty code or "-1" means the article has no packaging at this level. The
                    // tariff is padded to three digits, e.g. 5 -> "005". leeArtEnv fills the
                    // shared oArtEnv field, so its tare is copied right away, before the next
                    // level overwrites it.
                    if ( !eAlm.trim().equals("") && !eAlm.trim().equals("-1"))
                    {
                        if (leeArtEnv(eAlm, String.format(Locale.getDefault(),"%03d", piTarEAlm)))
                        {
                            pdTaraEAlm = oArtEnv.getTara();
                            pcVArTaraEAlm = oArtEnv.getVArTara();
                        }
                    }
                    if ( !eBas.trim().equals("") && !eBas.trim().equals("-1"))
                    {
                        if (leeArtEnv(eBas, String.format(Locale.getDefault(),"%03d", piTarEBas)))
                        {
                            pdTaraEBas = oArtEnv.getTara();
                            pcVArTaraEBas = oArtEnv.getVArTara();
                        }
                    }
                    if ( !eLog.trim().equals("") && !eLog.trim().equals("-1"))
                    {
                        if (leeArtEnv(eLog, String.format(Locale.getDefault(),"%03d", piTarELog)))
                        {
                            pdTaraELog = oArtEnv.getTara();
                            pcVArTaraELog = oArtEnv.getVArTara();
                        }
                    }
                    if ( !eCom.trim().equals("") && !eCom.trim().equals("-1"))
                    {
                        if (leeArtEnv(eCom, String.format(Locale.getDefault(),"%03d", piTarECom)))
                        {
                            pdTaraECom = oArtEnv.getTara();
                            pcVArTaraECom = oArtEnv.getVArTara();
                        }
                    }
                    if ( !eCsm.trim().equals("") && !eCsm.trim().equals("-1"))
                    {
                        if (leeArtEnv(eCsm, String.format(Locale.getDefault(),"%03d", piTarECsm)))
                        {
                            pdTaraECsm = oArtEnv.getTara();
                            pcVArTaraECsm = oArtEnv.getVArTara();
                        }
                    }
                    if ( !ePes.trim().equals("") && !ePes.trim().equals("-1"))
                    {
                        if (leeArtEnv(ePes, String.format(Locale.getDefault(),"%03d", piTarEPes)))
                        {
                            pdTaraEPes = oArtEnv.getTara();
                            pcVArTaraEPes = oArtEnv.getVArTara();
                        }
                    }

                }

                // A pack quantity of 0 or below is stored as 1, so every level records at least
                // one unit per pack, e.g. -2 -> 1.
                if (pdCanEAlm <= 0) {
                    pdCanEAlm = 1;
                }
                if (pdCanEBas <= 0) {
                    pdCanEBas = 1;
                }
                if (pdCanELog <= 0) {
                    pdCanELog = 1;
                }
                if (pdCanECom <= 0) {
                    pdCanECom = 1;
                }
                if (pdCanECSm <= 0) {
                    pdCanECSm = 1;
                }
                if (pdCanEPes <= 0) {
                    pdCanEPes = 1;
                }

                // Nothing is inserted when a line with this order key, line and subline already
                // exists. A repeated call therefore adds no duplicate row.
                if (!gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, piLin, piSubLin))
                {
                    if (MdShared.isNumerico(oArticulo.getMed(), 0))
                    {
                        StringToInteger(oArticulo.getMed());
                    }

                    if (TienePrese(pcArticulo))
                    {
                        pcTienePres = "1";
                    }

                    // The character at index 9 of the agent's CAM string decides the price: "0"
                    // stores a price of 0, anything else stores the article's PV. CAM must be at
                    // least 10 characters long, or substring throws and the catch below shows the
                    // message.
                    if (oAgente.getCAM().substring(9, 10).trim().equals("0"))
                    {
                        pdPvp = 0;
                    }
                    else
                    {
                        pdPvp = oArticulo.getPV();
                    }

                    //  En funcion del campo de entidad de si cobra o nn residuos, cojo el importe y demas de el
                    if (!oAgente.getCAM().substring(8, 9).trim().equals("0") && ( oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0")) )
                    {
                        // The line carries no residue charge when the agent's character at index 8
                        // is not "0" and the order header has TipoTR or TR set to "0". Group, type
                        // and amount are then all 0.
                        piTR = 0;
                        piTipoTR = 0;
                        pdImporteTR = 0;
                    }
                    else
                    {
                        piTR = oArticulo.getTR();
                        oResiduos = gestorTR.leeGrupoTR(piTR);
                        // When the article's residue group is not found, type and amount fall back
                        // to 0, but the group code itself is still stored.
                        if (oResiduos != null)
                        {
                            piTipoTR = StringToInteger(oResiduos.getTipo());
                            pdImporteTR = oResiduos.getImporte();

                        }
                        else
                        {
                            piTipoTR = 0;
                            pdImporteTR = 0;
                        }
                    }

                    if (MdShared.isNumerico(oArticulo.getMed().trim(), 0))
                    {
                        piMedi = Integer.parseInt(oArticulo.getMed().trim());
                    }
                    else
                    {
                        // A measure that is not numeric is stored as 6.
                        piMedi = 6;
                    }

                    // The insert reads pdTamU and pdTamC from fields, so they are zeroed here,
                    // before fxTamC runs for this line.
                    pdTamC = 0;
                    pdTamU = 0;
                    fxTamC(pcTipArt, pdSumTam, pdMult, pdUndCsm);

                    pcClasesART = gestorART.ClasesArtString(gestorART.ClasesART(pcArticulo, piArticulo));

                    // The new ID is taken right before the insert and written as the first column.
                    piSiguiente_ID = gestorPEDLIN.siguienteID();


                    // Los textos van como parametros (?) en el mismo orden que el array de execSQL
                    SqlRed = "INSERT INTO PedidosLin(" +
" fiPedLin_Ind, fcPed " +
", fiEje " +
", fcSer " +
", fiCen " +
", fiTer " +
", fdNum " +
", fiLinea " +
", fiSubLinea " +
", fcArticulo " +
", fiPress " +
", fcSiPress " +
", fcSiDOS " +
", fcDesc " +
", fiTIVA " +
", fcTipArt " +

", fiSecc " +
", fiDiv " +
", fiFam " +
", fiSf " +
", fiGru " +
", fiFab " +
", fiMar " +
", fcSiUnd " +

", fiMedi " +
", fdMulti " +
", fdUCom " +
", fdULog " +
", fdULoB " +
", fdCalB " +
", fdUAlm " +
", fiUnd " +

", fdCANAlm " +
", fdCANBas " +
", fdCANLog " +
", fdCANCom " +
", fdCANCsm " +
", fdCan " +

", fcEnvAlmCod " +
", fiEnvAlmPrs " +
", fdEnvAlmTar " +
", fcEnvAlmTaV " +
", fdEnvAlmCan " +

", fcEnvBasCod " +
", fiEnvBasPrs " +
", fdEnvBasTar " +
", fcEnvBasTaV " +
", fdEnvBasCan " +

", fcEnvLogCod " +
", fiEnvLogPrs " +
", fdEnvLogTar " +
", fcEnvLogTaV " +
", fdEnvLogCan " +

", fcEnvComCod " +
", fiEnvComPrs " +
", fdEnvComTar " +
", fcEnvComTaV " +
", fdEnvComCan " +

", fcEnvCsmCod " +
", fiEnvCsmPrs " +
", fdEnvCsmTar " +
", fcEnvCsmTaV " +
", fdEnvCsmCan " +

", fcEnvPesCod " +
", fiEnvPesPrs " +
", fdEnvPesTar " +
", fcEnvPesTaV " +
", fdEnvPesCan " +

", fdTara " +
", fdPrecio " +
", fcTDto " +
", fdDto " +
", fcDtoPP " +
", fdIPV " +
", fiGTR " +

", fiTR " +
", fdITR " +
", fcEsEnv " +
", fcDep " +
", fcFia " +
", fdFia " +
", fdPesAlm " +

", fdPesLog " +
", fdPesCom " +
", fdPesCsm " +
", fdVolAlm " +
", fdVolLog " +
", fdVolCom " +
", fdVolCsm " +

", fiProm " +
", fcRet " +
", fcCoE " +
", fcCoECla " +
", fiCoETip " +
", fdCoEVal " +
", fiCoEApli " +

", fdCoEPreRES " +
", fcCoETipRES " +
", fdCoEDtoRES " +
", fdCoEPreAJU " +
", fcCoELab " +
", fcOfe " +

", fcOfeCla " +
", fiOfeTip " +
", fdOfeValor " +
", fdOfeAdi " +
", fiOfeApli " +
", fdOfePreRES " +

", fcOfeTipRES " +
", fdOfeDtoRES " +
", fcOfeLabel " +
", fcPrE " +
", fcPrECla " +
", fiPrETipo " +

", fdPrEVal " +
", fdPrEAdi " +
", fcTrz " +
", fcRecu " +
", fcForNum " +
", fdPrTarifa " +
", fcInci " +
", fcUltVta " +
", fdUndCan " +
", fdUndTol " +
", fdTamU " +
", fdTamC " +
", fdPrAju " +
", fcTeleventa " +
", fcClaveLP " +

", fcQuinL" +
", fcHRL" +
", fcSubv " +

", fcGesAC " +
", fdImpu1 " +
", fdImpu2 " +
", fdImpu3 " +
", fdImpu4 " +
", fdImpu5, " +

" fdImpu6, " +
" fcDesc1, " +
" fcPrEApliFra, " +
" fcPelTipoIva , fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva)" +
" VALUES (" + String.format(Locale.getDefault(),"%d", piSiguiente_ID) + "," +
"?," +
""  + String.format(Locale.getDefault(),"%04d", piShEjer) + "," +
"?," +
"" + String.format(Locale.getDefault(),"%d", piShCentro) + "," +
"" + pcShEmisor + "," +
"" + String.format(Locale.getDefault(),"%f", pdShNumero).replace(",", ".") + "," +
"" + String.format(Locale.getDefault(),"%03d", piLin) + "," +
"" + String.format(Locale.getDefault(),"%d", piSubLin) + "," +
"?," +
""  + String.format(Locale.getDefault(),"%03d", piArticulo) + "," +
"'" + pcTienePres + "'," +
"?," +
"?," +
"" + String.format(Locale.getDefault(),"%d", piTiva) + "," +
"?," +
"" +  String.format(Locale.getDefault(),"%d", piSecc) + "," +
"" +  String.format(Locale.getDefault(),"%d", piDiv) + "," +
"" +  String.format(Locale.getDefault(),"%d", piFam) + "," +
"" +  String.format(Locale.getDefault(),"%d", piSubF) + "," +
"" +  String.format(Locale.getDefault(),"%d", piGru) + "," +
"" + String.format(Locale.getDefault(),"%d", piFab) + "," +
"" + String.format(Locale.getDefault(),"%d", piMar) + "," +
"?," +
"" + String.format(Locale.getDefault(),"%d", piMedi) + "," +
"" + MdShared.FloatToString(pdMult, 2) + "," +
"" + MdShared.FloatToString(0.0F, 0) + "," +
"" + MdShared.FloatToString(0.0F, 0) + "," +
"" + MdShared.FloatToString(oArticulo.getLogBase(), 0) + "," +
"" + MdShared.FloatToString(oArticulo.getAlmBase(), 0) + "," +
"" + MdShared.FloatToString(oArticulo.getUndAlm(), 2) + "," +
"" + String.format(Locale.getDefault(),"%d", 0) +"," +
"" + MdShared.FloatToString(0.0F, 2) + "," +
"" + MdShared.FloatToString(0.0F, 2) + "," +
"" + MdShared.FloatToString(0.0F, 2) + "," +
"" + MdShared.FloatToString(0.0F, 2) + "," +
"" + MdShared.FloatToString(pdCantidadU, 2) + "," +
"" + MdShared.FloatToString(pdCantidad, piDeciCan) + "," +
"?,"+
"" + String.format(Locale.getDefault(),"%d", piTarEAlm) + "," +
"" + MdShared.FloatToString(pdTaraEAlm, 2) + "," +
"?," +
"" + MdShared.FloatToString(pdCanEAlm, piDeciCan) + "," +
"?,"+
"" + String.format(Locale.getDefault(),"%d", piTarEBas) + "," +
"" + MdShared.FloatToString(pdTaraEBas, 2) + "," +
"?," +
"" + MdShared.FloatToString(pdCanEBas, piDeciCan) + "," +
"?,"+
"" + String.format(Locale.getDefault(),"%d", piTarELog) + "," +
"" + MdShared.FloatToString(pdTaraELog, 2) + "," +
"?," +
"" + MdShared.FloatToString(pdCanELog, piDeciCan) + "," +
"?,"+
"" + String.format(Locale.getDefault(),"%d", piTarECom) + "," +
"" + MdShared.FloatToString(pdTaraECom, 2) + "," +
"?," +
"" + MdShared.FloatToString(pdCanECom, piDeciCan) + "," +
"?,"+
"" + String.format(Locale.getDefault(),"%d", piTarECsm) + "," +
"" + MdShared.FloatToString(pdTaraECsm, 2) + "," +
"?," +
"" + MdShared.FloatToString(pdCanECSm, piDeciCan) + "," +
"?,"+
"" + String.format(Locale.getDefault(),"%d", piTarEPes) + "," +
"" + MdShared.FloatToString(pdTaraEPes, 2) + "," +
"?," +
"" + MdShared.FloatToString(pdCanEPes, piDeciCan) + "," +
""  + MdShared.FloatToString(0.0F, piDeciCan) + "," +
""  + MdShared.FloatToString(0.0F, piDeciPre) + "," +
"'%',"+
""  + MdShared.FloatToString(0.0F, piDeciDto) + "," +
"?,"+
""  + MdShared.FloatToString(pdPvp, 6) + "," +
""  + String.format(Locale.getDefault(),"%d", piTR) + "," +
""  + String.format(Locale.getDefault(),"%d", piTipoTR) + "," +
""  + MdShared.FloatToString(pdImporteTR, 6) + "," +
"'0',"+ "'0',"+ "'0'," +
""  + MdShared.FloatToString(0.0F, 2) + "," +
""  + MdShared.FloatToString(oArticulo.getAlmPes(), 3) + "," +
""  + MdShared.FloatToString(oArticulo.getLogPes(), 3) + "," +
""  + MdShared.FloatToString(oArticulo.getComPes(), 3) + "," +
""  + MdShared.FloatToString(oArticulo.getSumPes(), 3) + "," +
""  + MdShared.FloatToString(oArticulo.getAlmVol(), 3) + "," +
""  + MdShared.FloatToString(oArticulo.getLogVol(), 3) + "," +
""  + MdShared.FloatToString(oArticulo.getComVol(), 3) + "," +
""  + MdShared.FloatToString(oArticulo.getSumVol(), 3) + "," +
""  + String.format(Locale.getDefault(),"%d", 0) + "," +
"'0','0','', 0, 0, 0, 0, '', 0, 0, '','0','', 0, 0, 0, 0, 0, '', 0, '','1',?,"+
""  + String.format(Locale.getDefault(),"%d", piPolTip) + "," +
""  + MdShared.FloatToString(pdCantidad, piDeciPre) + "," +
""  + MdShared.FloatToString(0.0F, piDeciPre) + "," +
"?,'R','',"+
""  + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + "," +
"'',''," +
""  + MdShared.FloatToString(oArticulo.getPesAprox(), 4) + "," +
""  + MdShared.FloatToString(oArticulo.getTol(), 4) + "," +
""  + MdShared.FloatToString(pdTamU, 6) + "," +
""  + MdShared.FloatToString(pdTamC, 6) + "," +
""  + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + "," +
"'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','1',?,?,'', " + MdShared.FloatToString(0.0F, 5) + ", '',0)";

                    // Values bind to the '?' placeholders strictly by position, and there are 24
                    // of them. A new column that uses '?' needs its value placed at the matching
                    // position in this array, or every later value shifts one column. Numbers, by
                    // contrast, are written straight into the SQL text.
                    db.execSQL(SqlRed, new Object[] {
                            String.valueOf(pcShPedido),
                            String.valueOf(pcShSerie),
                            String.valueOf(pcArticulo),
                            String.valueOf(oArticulo.getDOS()),
                            pcDESC,
                            pcTipArt,
                            String.valueOf(oArticulo.getGEsUnd()),
                            eAlm,
                            String.valueOf(pcVArTaraEAlm),
                            eBas,
                            String.valueOf(pcVArTaraEBas),
                            eLog,
                            String.valueOf(pcVArTaraELog),
                            eCom,
                            String.valueOf(pcVArTaraECom),
                            eCsm,
                            String.valueOf(pcVArTaraECsm),
                            ePes,
                            String.valueOf(pcVArTaraEPes),
                            String.valueOf(oArticulo.getDtopp()),
                            String.valueOf(pcPolCla),
                            String.valueOf(pcTrz),
                            String.valueOf(pcPELOTIPOIVA),
                            String.valueOf(pcClasesART)
                    });

                }
            }
        }
        catch (Exception E)
        {
            // Any exception, from the article lookup, the CAM substrings or the insert, ends the
            // method and shows only its message. Nothing is inserted when the failure happens
            // before execSQL.
            Toast.makeText(this, E.getMessage(),Toast.LENGTH_LONG).show();
        }
    }



}
