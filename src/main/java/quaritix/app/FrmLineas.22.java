package quaritix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorPedLinTRZ;
import quaritix.bbdd.GestorResiduos;
import quaritix.beans.Agente;
import quaritix.beans.ArtiGas;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.Residuos;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;
import quaritix.uti.ServicioGPS;

/**
 * Line-entry fragment. It also receives callbacks from the article, end, EAN and barcode dialogs,
 * and from the order-existence web-service check.
 */
public class FrmLineas extends Fragment
        implements ArtiDialogFragment.onSubmitListener, FinDialogoFragment.onSubmitListener,
                    DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener,
                    WSComprobarExiPed.AsyncResponse {

    private SQLiteDatabase              db;
    private GestorArt                   gestorART;
    private Articulo                    oArticulo;
    private PedidosCab                  oPedidosCab;
    private GestorPedLIN                gestorPEDLIN;
    private Agente                      oAgente;
    private General                     oGeneral;
    private ArtiGas                     oArtiGas;

 private GestorPedLinTRZ gestorPEDLINTRZ;
 private Articulo oArtEnv;
 private String pcTipoTRZ;
 private Residuos oResiduos;
 private GestorResiduos gestorTR;

 private String pcQuin;

 private String pcHoja;
    /**
     * These document keys are static, so every instance of the fragment shares them. They select
     * the header whose next line number is requested and tag each audit record.
     */
    private static String pcShPedido;
    private static int piShEjer;
    private static String pcShSerie;
    private static int piShCentro;
    private static String pcShEmisor;
    private static float pdShNumero;

    /**
     * Decimal counts used when writing quantities, prices and discounts. In piTivCli, -1 means the
     * client has no VAT type of its own and the article's type is kept.
     */
    private int piDeciCan, piDeciPre,piDeciDto,piTivCli;

 private GestorAuditoria gestorAUDI;
 private GestorAuditoriaGPS gestorAUDIGPS;

    public ServicioGPS ServGPS;
    private boolean plshServicioGPS;

    private int piXXRuta, piXXOrden;

    //Añade el valor a la lista de argumentos de la sentencia y devuelve su marcador
    private static String enlaza(List<Object> poArgs, Object poValor) {
        // Every bound value goes in as text. Because poValor is an Object, a null becomes the
        // four-letter string "null" rather than SQL NULL.
        poArgs.add(String.valueOf(poValor));
        // The placeholders are positional, so the calls must be made in the same order as the
        // columns they fill. Adding, removing or reordering a column means moving its enlaza call
        // to match, or every later value shifts one column.
        return "?";
    }


//Graba una nueva linea con sus envases, impuestos y trazabilidad, actualiza existencias y auditoria
private boolean NuevaLinea(PedidosLin poPedidosLin,boolean Tipo979, boolean Tipo978) {
        // Returns true only when the line number was within range and no exception occurred. The
        // envase tara setters below change the caller's poPedidosLin even when the line is then
        // rejected.
        String lcPediLin_pcSQL="", lcTextoAudi="";
        int lnGrupoTR=0;
        float lnIPVTR=0;
        String lcTipTR="";
        String lcTrazabilidad="";

        boolean lshResultado=false;
 float ln1Impu1=0, ln1Impu2=0, ln1Impu3=0, ln1Impu4=0, ln1Impu5=0, ln1Impu6=0;
 String lcClaArtConcat="";
 String lcFcClaveAP="";
 float lnPrEExterna=0;
 String lcRefEsta;

        try {
            // A residue group is used when position 9 of the agent's CAM is "0", or when the
            // header has both TipoTR and TR other than "0". A CAM shorter than 9 characters
            // throws, and the catch below turns that into a false result.
            if (oAgente.getCAM().substring(8,9).trim().equals("0") || (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))) {
                lnGrupoTR = poPedidosLin.getGTR();
                oResiduos = gestorTR.leeGrupoTR(lnGrupoTR);
                if (oResiduos!=null) {
                    // The type is re-formatted as a plain integer because it is later written into
                    // the SQL as a bare number, without a placeholder.
                    lcTipTR = String.format(Locale.getDefault(), "%d", StringToInteger(oResiduos.getTipo()));
                    lnIPVTR = oResiduos.getImporte();
                } else {
                    // An unknown residue group still records the group number, but with type "0"
                    // and no amount.
                    lcTipTR = "0";
                    lnIPVTR = 0;
                }
            } else {
                lnGrupoTR = 0;
                lnIPVTR = 0;
                lcTipTR = "0";
            }

            // Orders, and setups with the envases flag at "0", carry no container taras at all, so
            // all six pairs are zeroed.
            if (oPedidosCab.getDocDoc().trim().equals("Pedido") || oGeneral.getEnvases().trim().equals("0")) {
                //Pedido
                poPedidosLin.setEnvAlmTar(0);
                poPedidosLin.setEnvAlmTaV("0");
                poPedidosLin.setEnvPesTar(0);
                poPedidosLin.setEnvPesTaV("0");
                poPedidosLin.setEnvLogTar(0);
                poPedidosLin.setEnvLogTaV("0");
                poPedidosLin.setEnvCsmTar(0);
                poPedidosLin.setEnvCsmTaV("0");
                poPedidosLin.setEnvComTar(0);
                poPedidosLin.setEnvComTaV("0");
                poPedidosLin.setEnvBasTar(0);
                poPedidosLin.setEnvBasTaV("0");
            } else {
                //Albaran o Factura
                //ENVASE ALMACEN
                if (oArticulo.getEAlm().trim().equals("") || oArticulo.getEAlm().trim().equals("-1") || !leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(),"%03d", oArticulo.getPreEAlm()))) {
                    poPedidosLin.setEnvAlmTar(0);
                    poPedidosLin.setEnvAlmTaV("0");
                } else {
                    poPedidosLin.setEnvAlmTar(oArtEnv.getTara());
                    poPedidosLin.setEnvAlmTaV(oArtEnv.getVArTara());
                }
                //ENVASE BASE
                if (oArticulo.getEBas().trim().equals("") || oArticulo.getEBas().trim().equals("-1") || !leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(),"%03d", oArticulo.getPreEBas()))) {
                    poPedidosLin.setEnvBasTar(0);
                    poPedidosLin.setEnvBasTaV("0");
                } else {
                    poPedidosLin.setEnvBasTar(oArtEnv.getTara());
                    poPedidosLin.setEnvBasTaV(oArtEnv.getVArTara());
                }
                //ENVASE LOGISTICO
                if (oArticulo.getELog().trim().equals("") || oArticulo.getELog().trim().equals("-1") || !leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(),"%03d", oArticulo.getPreELog()))) {
                    poPedidosLin.setEnvLogTar(0);
                    poPedidosLin.setEnvLogTaV("0");
                } else {
                    poPedidosLin.setEnvLogTar(oArtEnv.getTara());
                    poPedidosLin.setEnvLogTaV(oArtEnv.getVArTara());
                }
                //ENVASE COMERCIAL
                if (oArticulo.getECom().trim().equals("") || oArticulo.getECom().trim().equals("-1") || !leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(),"%03d", oArticulo.getPreECom()))) {
                    poPedidosLin.setEnvComTar(0);
                    poPedidosLin.setEnvComTaV("0");
                } else {
                    poPedidosLin.setEnvComTar(oArtEnv.getTara());
                    poPedidosLin.setEnvComTaV(oArtEnv.getVArTara());
                }
                //ENVASE CONSUMO
                if (oArticulo.getECsm().trim().equals("") || oArticulo.getECsm().trim().equals("-1") || !leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(),"%03d", oArticulo.getPreECsm()))) {
                    poPedidosLin.setEnvCsmTar(0);
                    poPedidosLin.setEnvCsmTaV("0");
                } else {
                    poPedidosLin.setEnvCsmTar(oArtEnv.getTara());
                    poPedidosLin.setEnvCsmTaV(oArtEnv.getVArTara());
                }
                //ENVASE PESO
                if (oArticulo.getEPes().trim().equals("") || oArticulo.getEPes().trim().equals("-1") || !leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(),"%03d", oArticulo.getPreEPes()))) {
                    poPedidosLin.setEnvPesTar(0);
                    poPedidosLin.setEnvPesTaV("0");
                } else {
                    poPedidosLin.setEnvPesTar(oArtEnv.getTara());
                    poPedidosLin.setEnvPesTaV(oArtEnv.getVArTara());
                }
            }

            //Siguiente numero de linea
            int lnNumLin= gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero);
            // The line number is written with %03d in the insert, the traceability rows and the
            // audit text, so 1000 and above is refused. Nothing is inserted in that case.
            if (lnNumLin>999) {
                lshResultado=false;
                Aviso("","Maximo numero de lineas ya grabadas");
            } else {
                lshResultado=true;
            }

            if (lshResultado) {
                int lnTIVA = oArticulo.getTiva();
                String lcTIVA = oArticulo.getcTipoIva();
                // With no VAT type string on the article, one is built from the two-digit type
                // plus "100000" and padded to 40 by RPAD. For example, type 3 starts as
                // "03100000".
                if (lcTIVA.trim().equals("")) {
                    lcTIVA = MdShared.RPAD(String.format(Locale.getDefault(),"%02d",lnTIVA)+"100000",40);
                }

                // A client VAT type overrides the article's type and rebuilds the string the same
                // way.
                if (piTivCli!=-1) {
                    lnTIVA=piTivCli;
                    lcTIVA=MdShared.RPAD(String.format(Locale.getDefault(),"%02d",lnTIVA)+"100000",40);
                }

                //Descuento de mercancia de la cabecera
                if (!oGeneral.getcVar2().substring(6,7).trim().equals("0")) {
                    // The header discount applies only to a line with no offer, special price or
                    // CoE, no discount or promotion of its own, and no supplier on the header. The
                    // sign rule groups as (V and Can<0) or (not V and Can>0). A zero quantity
                    // therefore never qualifies.
                    if ( (oPedidosCab.getdDtoMer()!=0)
                            && oPedidosCab.getDos().trim().equals("0")
                            && (poPedidosLin.getOfeCla().trim().equals("") || poPedidosLin.getOfe().trim().equals("0"))
                            && (poPedidosLin.getPrECla().trim().equals("") || poPedidosLin.getPrE().trim().equals("0"))
                            && (poPedidosLin.getCoECla().trim().equals("") || poPedidosLin.getCoE().trim().equals("0"))
                            && (oPedidosCab.getTipoDoc().trim().equals("V") && poPedidosLin.getCan()<0 || !oPedidosCab.getTipoDoc().trim().equals("V") && poPedidosLin.getCan()>0)
                            && (poPedidosLin.getDto()==0 && poPedidosLin.getProm()==0)
                            && oPedidosCab.getProveedor().trim().equals("")
                    ) {
                        poPedidosLin.setTDto("%");
                        poPedidosLin.setDto(oPedidosCab.getdDtoMer());
                        poPedidosLin.setProm(0);
                        if (oGeneral.getcVar2().substring(6,7).trim().equals("2")) {
                            poPedidosLin.setProm(4);
                        }
                    }
                }

 //CLASES de la APP para el articulo
  lcClaArtConcat = gestorART.ClasesArtString(gestorART.ClasesART(poPedidosLin.getArticulo(),poPedidosLin.getPress()));
  // These values are read once here and written into the insert further down.
  lcFcClaveAP = poPedidosLin.getFcClaveAP();
  lcRefEsta=poPedidosLin.getcPrERefeEsta();
  lnPrEExterna=poPedidosLin.getdPrEExterna();

  // Position 18 of Fun set to "1" takes the six taxes from oArtiGas. Otherwise they are written as
  // zero. The same flag decides the extra gas-line record after the insert.
  if (oGeneral.getFun().substring(17,18).trim().equals("1") ) {
                    ln1Impu1 = oArtiGas.getdImpu1();
                    ln1Impu2 = oArtiGas.getdImpu2();
                    ln1Impu3 = oArtiGas.getdImpu3();
                    ln1Impu4 = oArtiGas.getdImpu4();
                    ln1Impu5 = oArtiGas.getdImpu5();
                    ln1Impu6 = oArtiGas.getdImpu6();
                } else {
   ln1Impu1 = 0;
   ln1Impu2 = 0;
   ln1Impu3 = 0;
   ln1Impu4 = 0;
   ln1Impu5 = 0;
   ln1Impu6 = 0;
                }

                // Numbers are written into the SQL as text, while strings go through enlaza. The
                // column list and the value list must stay in the same order.
                int lnNuevoID = gestorPEDLIN.siguienteID();
                List<Object> laArgs = new ArrayList<>();
                // %f follows the default locale, which may use a comma as the decimal separator.
                // The replace keeps the number a single SQL literal, e.g. "12,500000" becomes
                // "12.500000". The year is zero-padded, e.g. 7 becomes "0007".
                lcPediLin_pcSQL = "INSERT INTO PedidosLin" +
                        "(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab , " +
                            "fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB , fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog , " +
                            " fdCANCom , fdCANCsm , fdCan , " +
                            "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan , " +
                            "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan , " +
                            "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan , " +
                            "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan , " +
                            "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan , " +
                            "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan , " +
                            "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR , " +
                            "fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm , " +
                            "fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm , " +
                            "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli , " +
                            "fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , " +
                            "fcOfe , fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , " +
                            "fdOfePreRES , fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , " +
                            "fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , " +
                            "fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , " +
                            "fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC , " +
                            "fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , " +
                            "fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 , fdImpu6, " +
                            "fcDesc1, fcPrEApliFra, fcPelTipoIva,fcClasesART, fcClaveAP, fdPrEExterna,fcPrERefeEsta,fiReserva " +
                           " ) VALUES (" +
                            String.format(Locale.getDefault(),"%d",lnNuevoID) + "," +
                            enlaza(laArgs, poPedidosLin.getPed()) + ","+
                            String.format(Locale.getDefault(),"%04d",poPedidosLin.getEje()) + "," +
                            enlaza(laArgs, poPedidosLin.getSer()) + ","+
                            String.format(Locale.getDefault(),"%d",poPedidosLin.getCen()) + "," +
                            String.format(Locale.getDefault(),"%d",poPedidosLin.getTer()) + "," +
                            String.format(Locale.getDefault(),"%f",poPedidosLin.getNum()).replace(",",".") + "," +
                            String.format(Locale.getDefault(),"%03d",lnNumLin) + "," +
                            String.format(Locale.getDefault(),"%d",0) + "," +
                            enlaza(laArgs, poPedidosLin.getArticulo()) + ","+
                            poPedidosLin.getPress() + "," +
                            enlaza(laArgs, poPedidosLin.getSiPress()) + "," +
                            enlaza(laArgs, poPedidosLin.getSiDOS()) + ","+
                            enlaza(laArgs, poPedidosLin.getDesc()) + "," +
                            String.format(Locale.getDefault(),"%d",lnTIVA) + "," +
                            enlaza(laArgs, poPedidosLin.getTipArt()) + ","+
   String.format(Locale.getDefault(),"%d",poPedidosLin.getSecc()) + "," +
   String.format(Locale.getDefault(),"%d",poPedidosLin.getDiv()) + "," +
   String.format(Locale.getDefault(),"%d",poPedidosLin.getFam()) + "," +
   String.format(Locale.getDefault(),"%d",poPedidosLin.getSf()) + "," +
   String.format(Locale.getDefault(),"%d",poPedidosLin.getGru()) + "," +
   String.format(Locale.getDefault(),"%d",poPedidosLin.getFab()) + "," +
   String.format(Locale.getDefault(),"%d",poPedidosLin.getMar()) + ","+
   enlaza(laArgs, poPedidosLin.getSiUnd()) + ","+
   String.format(Locale.getDefault(),"%d",poPedidosLin.getMedi()) + "," +
   MdShared.FloatToString(poPedidosLin.getMulti(),2) + "," +
   MdShared.FloatToString(poPedidosLin.getUCom(),0) + "," +
   MdShared.FloatToString(poPedidosLin.getULog(),0) + "," +
   MdShared.FloatToString(poPedidosLin.getULoB(),0) + "," +
   MdShared.FloatToString(poPedidosLin.getCalB(),0) + "," +
   MdShared.FloatToString(poPedidosLin.getUAlm(),2) + "," +
   String.format(Locale.getDefault(),"%d",poPedidosLin.getUnd()) + ",";

  // Quantity, container quantities and tara use piDeciCan. Price uses piDeciPre.
  lcPediLin_pcSQL += MdShared.FloatToString(poPedidosLin.getCANAlm(),2) + "," +
                            MdShared.FloatToString(poPedidosLin.getCANBas(),2) + "," +
                            MdShared.FloatToString(poPedidosLin.getCANLog(),2) + "," +
                            MdShared.FloatToString(poPedidosLin.getCANCom(),2) + "," +
                            MdShared.FloatToString(poPedidosLin.getCANCsm(),2) + "," +
                            MdShared.FloatToString(poPedidosLin.getCan(),piDeciCan) + "," +

                            enlaza(laArgs, poPedidosLin.getEnvAlmCod()) + ","+
                            String.format(Locale.getDefault(),"%d",poPedidosLin.getEnvAlmPrs()) + "," +
                            MdShared.FloatToString(poPedidosLin.getEnvAlmTar(),2) + "," +
                            enlaza(laArgs, poPedidosLin.getEnvAlmTaV()) + ","+
                            MdShared.FloatToString(poPedidosLin.getEnvAlmCan(),piDeciCan) + "," +
                            enlaza(laArgs, poPedidosLin.getEnvBasCod()) + ","+
                            String.format(Locale.getDefault(),"%d",poPedidosLin.getEnvBasPrs()) + "," +
                            MdShared.FloatToString(poPedidosLin.getEnvBasTar(),2) + "," +
                            enlaza(laArgs, poPedidosLin.getEnvBasTaV()) + ","+
                            MdShared.FloatToString(poPedidosLin.getEnvBasCan(),piDeciCan) + "," +

                            enlaza(laArgs, poPedidosLin.getEnvLogCod()) + ","+
                            String.format(Locale.getDefault(),"%d",poPedidosLin.getEnvLogPrs()) + "," +
                            MdShared.FloatToString(poPedidosLin.getEnvLogTar(),2) + "," +
                            enlaza(laArgs, poPedidosLin.getEnvLogTaV()) + ","+
                            MdShared.FloatToString(poPedidosLin.getEnvLogCan(),piDeciCan) + "," +
                            enlaza(laArgs, poPedidosLin.getEnvComCod()) + ","+
                            String.format(Locale.getDefault(),"%d",poPedidosLin.getEnvComPrs()) + "," +
                            MdShared.FloatToString(poPedidosLin.getEnvComTar(),2) + "," +
                            enlaza(laArgs, poPedidosLin.getEnvComTaV()) + ","+
                            MdShared.FloatToString(poPedidosLin.getEnvComCan(),piDeciCan) + "," +
                            enlaza(laArgs, poPedidosLin.getEnvCsmCod()) + ","+
                            String.format(Locale.getDefault(),"%d",poPedidosLin.getEnvCsmPrs()) + "," +
                            MdShared.FloatToString(poPedidosLin.getEnvCsmTar(),2) + "," +
                            enlaza(laArgs, poPedidosLin.getEnvCsmTaV()) + ","+
                            MdShared.FloatToString(poPedidosLin.getEnvCsmCan(),piDeciCan) + "," +
                            enlaza(laArgs, poPedidosLin.getEnvPesCod()) + ","+
                            String.format(Locale.getDefault(),"%d",poPedidosLin.getEnvPesPrs()) + "," +
                            MdShared.FloatToString(poPedidosLin.getEnvPesTar(),2) + "," +
                            enlaza(laArgs, poPedidosLin.getEnvPesTaV()) + ","+
                            MdShared.FloatToString(poPedidosLin.getEnvPesCan(),piDeciCan) + "," +
                            MdShared.FloatToString(poPedidosLin.getTara(),piDeciCan) + "," +
                            MdShared.FloatToString(poPedidosLin.getPrecio(),piDeciPre) + ","+
                            enlaza(laArgs, poPedidosLin.getTDto()) + ","  ;

 // The residue type lcTipTR goes in unquoted. This relies on its integer formatting above.
 String lcPediLin_pcSQLConcat2 = "";
 lcPediLin_pcSQLConcat2= MdShared.FloatToString(poPedidosLin.getDto(),poPedidosLin.getTDto().trim().equals("I")?piDeciPre:piDeciDto) + "," + //Dto con los decimales de precio si es importe o de descuento si es %
                            enlaza(laArgs, poPedidosLin.getDtoPP()) + "," +
                            MdShared.FloatToString(poPedidosLin.getIPV(),6) + "," +
                            String.format(Locale.getDefault(),"%d",lnGrupoTR) + "," +//Grupo Tasa Residuo
                            lcTipTR + "," +//Tipo Tasa Residuo
                            MdShared.FloatToString(lnIPVTR,6) + "," +
                            enlaza(laArgs, poPedidosLin.getEsEnv()) + "," +
                            enlaza(laArgs, poPedidosLin.getDep()) + ","+
                            enlaza(laArgs, poPedidosLin.getFia()) + ","+
                            MdShared.FloatToString(poPedidosLin.getFianza(),2) + "," +

                            MdShared.FloatToString(poPedidosLin.getPesAlm(),3) + "," +
                            MdShared.FloatToString(poPedidosLin.getPesLog(),3) + "," +
                            MdShared.FloatToString(poPedidosLin.getPesCom(),3) + "," +
                            MdShared.FloatToString(poPedidosLin.getPesCsm(),3) + "," +
                            MdShared.FloatToString(poPedidosLin.getVolAlm(),3) + "," +
                            MdShared.FloatToString(poPedidosLin.getVolLog(),3) + "," +
                            MdShared.FloatToString(poPedidosLin.getVolCom(),3) + "," +
                            MdShared.FloatToString(poPedidosLin.getVolCsm(),3) + "," +
                            String.format(Locale.getDefault(),"%d",poPedidosLin.getProm()) + "," +
                            enlaza(laArgs, poPedidosLin.getRet()) + ","+enlaza(laArgs, poPedidosLin.getCoE()) + "," ;
 lcPediLin_pcSQL += lcPediLin_pcSQLConcat2;

 // CoE prices use price decimals and CoE discounts use discount decimals. The offer block below
 // follows the same rule.
 lcPediLin_pcSQL +=       enlaza(laArgs, poPedidosLin.getCoECla()) + ","+
                            String.format(Locale.getDefault(),"%d",poPedidosLin.getCoETip()) + "," +
                            MdShared.FloatToString(poPedidosLin.getCoEVal(),piDeciPre) + "," +
                            String.format(Locale.getDefault(),"%d",poPedidosLin.getCoEApli()) + "," +
                            MdShared.FloatToString(poPedidosLin.getCoEPreRES(),piDeciPre) + "," +
                            enlaza(laArgs, poPedidosLin.getCoETipRES()) + "," +
                            MdShared.FloatToString(poPedidosLin.getCoEDtoRES(),piDeciDto) + "," +
                            MdShared.FloatToString(poPedidosLin.getCoEPreAJU(),piDeciPre) + "," +
                            enlaza(laArgs, poPedidosLin.getCoELab())+"," ;
 lcPediLin_pcSQL += enlaza(laArgs, poPedidosLin.getOfe())+"," +
                            enlaza(laArgs, poPedidosLin.getOfeCla())+"," +
                            String.format(Locale.getDefault(),"%d",poPedidosLin.getOfeTip()) + "," +
                            MdShared.FloatToString(poPedidosLin.getOfeValor(),3) + "," +
                            MdShared.FloatToString(poPedidosLin.getOfeAdi(),3) + "," +
                            String.format(Locale.getDefault(),"%d",poPedidosLin.getOfeApli()) + "," +
                            MdShared.FloatToString(poPedidosLin.getOfePreRES(),piDeciPre)+"," +
                            enlaza(laArgs, poPedidosLin.getOfeTipRES())+"," +
                            MdShared.FloatToString(poPedidosLin.getOfeDtoRES(),piDeciDto)+"," +
                            enlaza(laArgs, poPedidosLin.getOfeLabel())+"," ;

  // After pcQuin and pcHoja come two empty literals for fcSubv and fcGesAC. fiReserva is appended
  // as it stands, without formatting or a placeholder.
  lcPediLin_pcSQL +=    enlaza(laArgs, poPedidosLin.getPrE())+"," +
                            enlaza(laArgs, poPedidosLin.getPrECla())+"," +
                            String.format(Locale.getDefault(),"%d",poPedidosLin.getPrETipo()) + "," +
                            MdShared.FloatToString(poPedidosLin.getPrEVal(),3)+ "," +
                            MdShared.FloatToString(poPedidosLin.getPrEAdi(),3)+"," +
                            enlaza(laArgs, poPedidosLin.getTrz()) + "," +

                            enlaza(laArgs, poPedidosLin.getRecu()) + "," +
                            enlaza(laArgs, poPedidosLin.getForNum()) + "," +
                            MdShared.FloatToString(poPedidosLin.getPrTarifa(),piDeciPre) + "," +
                            enlaza(laArgs, poPedidosLin.getInci()) + "," +
                            enlaza(laArgs, poPedidosLin.getUltVta()) + "," +
                            MdShared.FloatToString(poPedidosLin.getUndCan(),4) + "," +
                            MdShared.FloatToString(poPedidosLin.getUndTol(),4) + "," +
                            MdShared.FloatToString(poPedidosLin.getTamU(),6) + "," +
                            MdShared.FloatToString(poPedidosLin.getTamC(),6) + "," +
                            MdShared.FloatToString(poPedidosLin.getPrAju(),piDeciPre) + "," +
                            enlaza(laArgs, poPedidosLin.getTeleventa())+ "," +
                            enlaza(laArgs, poPedidosLin.getClaveLP())+ "," +
                            enlaza(laArgs, pcQuin)+ ", " + enlaza(laArgs, pcHoja) + ", '', '', " +
                            MdShared.FloatToString(ln1Impu1 ,6)+","+
                            MdShared.FloatToString(ln1Impu2 ,6)+", "+
                            MdShared.FloatToString(ln1Impu3 ,6)+", "+
                            MdShared.FloatToString(ln1Impu4 ,6)+", "+
                            MdShared.FloatToString(ln1Impu5 ,6)+", "+
                            MdShared.FloatToString(ln1Impu6 ,6) + ", " +
                            enlaza(laArgs, poPedidosLin.getDesc1()) + "," + enlaza(laArgs, poPedidosLin.getcPrEApliFra())+"," + enlaza(laArgs, lcTIVA)+","+enlaza(laArgs, lcClaArtConcat)+","+enlaza(laArgs, lcFcClaveAP)+", "+
                            MdShared.FloatToString(lnPrEExterna,5)+", " + enlaza(laArgs, lcRefEsta)+", "+
                            poPedidosLin.getiReserva() +
                            ")";

                    // The number of entries in laArgs must equal the number of "?" marks in the
                    // SQL, or execSQL throws.
                    db.execSQL(lcPediLin_pcSQL, laArgs.toArray());


 // Runs only after the line row exists, with the same document key and line number 0 as the
 // sub-line.
 if (oGeneral.getFun().substring(17,18).trim().equals("1") ) {
                    gestorPEDLIN.GrabaPedidoLinGas(poPedidosLin.getPed(),poPedidosLin.getEje(),poPedidosLin.getSer(),poPedidosLin.getCen(),poPedidosLin.getTer(),poPedidosLin.getNum(),lnNumLin,0,poPedidosLin.getArticulo(),poPedidosLin.getPress());
                }




                // Lot rows are written only when the article, the trace setting and the line all
                // ask for traceability. They come from the TmpONE work table.
                if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0") && poPedidosLin.getTrz().trim().equals("1")) {

                    //RECORRO TMPONE
                    String lcSQL="SELECT * FROM TmpONE ORDER BY fiONE_ind";

                    // SELECT * is read by column index (4 to 8, 11, 12). Changing the column order
                    // of TmpONE changes what is stored here.
                    Cursor mRegistros = db.rawQuery(lcSQL,null);
                    if (mRegistros.moveToFirst()) {
                        do {
                            int piPedLinTRZ_Ind= gestorPEDLINTRZ.siguienteID();
                            // The TRZ line number is requested again for each row, so it sees the
                            // rows inserted earlier in this loop.
                            int piPedLinTRZ_piTRZLin= gestorPEDLINTRZ.LineaNEXT(poPedidosLin.getPed(),poPedidosLin.getEje(),poPedidosLin.getSer(),poPedidosLin.getCen(),poPedidosLin.getTer(),poPedidosLin.getNum());
                            List<Object> laArgsTRZ = new ArrayList<>();
                            // The lot code is passed through LoteBD with length 20 before binding.
                            // The unit count from column 12 is written with no decimals.
                            lcTrazabilidad="INSERT INTO PedLinTRZ(fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum, fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab) VALUES (" +
                                    String.format(Locale.getDefault(),"%d", piPedLinTRZ_Ind) + "," + enlaza(laArgsTRZ, poPedidosLin.getPed()) + "," + String.format(Locale.getDefault(), "%04d", poPedidosLin.getEje()) + "," + enlaza(laArgsTRZ, poPedidosLin.getSer()) + "," + String.format(Locale.getDefault(), "%d", poPedidosLin.getCen()) + "," + String.format(Locale.getDefault(), "%d", poPedidosLin.getTer()) + "," + String.format(Locale.getDefault(), "%f", poPedidosLin.getNum()).replace(",", ".") + "," +
                                    String.format(Locale.getDefault(), "%03d", lnNumLin) + "," + String.format(Locale.getDefault(), "%d", 0) + "," + String.format(Locale.getDefault(), "%d", piPedLinTRZ_piTRZLin) + "," + MdShared.FloatToString(mRegistros.getInt(12), 0) + "," + MdShared.FloatToString(0, 4) + "," + MdShared.FloatToString(mRegistros.getFloat(11), piDeciCan) + "," + enlaza(laArgsTRZ, MdShared.LoteBD(mRegistros.getString(4).trim(), 20)) + "," + enlaza(laArgsTRZ, mRegistros.getString(5)) + "," +
                                    enlaza(laArgsTRZ, mRegistros.getString(6)) + "," + enlaza(laArgsTRZ, mRegistros.getString(7)) + "," + enlaza(laArgsTRZ, mRegistros.getString(8)) + ")";
                            db.execSQL(lcTrazabilidad, laArgsTRZ.toArray());


                            // Orders leave stock untouched. Documents other than orders update
                            // stock lot by lot, once per TmpONE row.
                            if ( !oPedidosCab.getDocDoc().trim().equals("Pedido") ) {
                                GrabaOrdenImp(poPedidosLin.getPed(),poPedidosLin.getEje(),poPedidosLin.getSer(),poPedidosLin.getCen(),poPedidosLin.getTer(),poPedidosLin.getNum(),oArticulo.getCodigo(),oArticulo.getPrese(),0);
                                ActuExiUnLoteTRZ(oArticulo.getCodigo(),oArticulo.getPrese(),mRegistros.getFloat(11),mRegistros.getInt(12),poPedidosLin.getRecu(), 0,0,"R",mRegistros.getString(4),mRegistros.getString(5),mRegistros.getString(6),mRegistros.getString(7),mRegistros.getString(8));
                            }

                        } while (mRegistros.moveToNext());

                    }

                    // TmpONE is emptied after every traced line, whether or not it held rows, so
                    // lots from one line never carry over to the next.
                    mRegistros.close();
                    //BORRO TmpONE
                    db.delete("TmpONE",null,null);

                }




                //Si es un pedido no actualizo existencias
                if (!oPedidosCab.getDocDoc().trim().equals("Pedido") ) {
 // Stock is updated for the whole line quantity, in addition to the per-lot updates above.
 ActuExistencias(oArticulo.getCodigo(),oArticulo.getPrese(),poPedidosLin.getCan(),poPedidosLin.getUnd(),poPedidosLin.getRecu(), 0,0,"R");
                }
                //***AUDITORIA MERCANCIA 979
                if (Tipo979) {
                    // The audit text is forced to exactly 40 characters. It is padded when shorter
                    // and cut when longer, so a long article code can drop the end of the Dto
                    // part.
                    lcTextoAudi="Lin:" + String.format(Locale.getDefault(),"%03d",lnNumLin) + " Art:" + poPedidosLin.getArticulo().trim() + "/" + String.format(Locale.getDefault(),"%03d",poPedidosLin.getPress()) + " Can:" + MdShared.fFormataVer(poPedidosLin.getCan(),piDeciCan).trim() + " Pre:" + MdShared.fFormataVer(poPedidosLin.getPrecio(),piDeciPre).trim() + " Dto:" + MdShared.fFormataVer(poPedidosLin.getDto(),piDeciDto).trim();
  lcTextoAudi= MdShared.RPAD(lcTextoAudi,40);
                    if (lcTextoAudi.length()>40) {lcTextoAudi = lcTextoAudi.substring(0, 40);}
                    // A GPS service is created per audit record only when the GPS option is on.
                    // The position is stored only if a location is available. Otherwise the plain
                    // audit record is written.
                    ServGPS=null;
                    if (plshServicioGPS) {
                        ServGPS = new ServicioGPS(getActivity());
                    }
                    if (ServGPS!=null && ServGPS.canGetLocation()) {
                        gestorAUDIGPS.Graba(979,oPedidosCab.getCliente(),oPedidosCab.getDE(),piXXRuta,piXXOrden,pcShPedido,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero,oPedidosCab.getAge(),0,lcTextoAudi, ServGPS.getLatitude(),ServGPS.getLongitude());
                    } else {
                        gestorAUDI.Graba(979, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, lcTextoAudi);
                    }
                    // Whenever a service was created, it is stopped, whichever audit path was
                    // taken.
                    if (ServGPS!=null) {
                        ServGPS.stopUsingGPS();
                    }

                }
                //***AUDITORIA MERCANCIA 978
                if (Tipo978) {
                    // Same 40-character text as the 979 record. Both records can be written for
                    // one line.
                    lcTextoAudi="Lin:" + String.format(Locale.getDefault(),"%03d",lnNumLin) + " Art:" + poPedidosLin.getArticulo().trim() + "/" + String.format(Locale.getDefault(),"%03d",poPedidosLin.getPress()) + " Can:" + MdShared.fFormataVer(poPedidosLin.getCan(),piDeciCan).trim() + " Pre:" + MdShared.fFormataVer(poPedidosLin.getPrecio(),piDeciPre).trim() + " Dto:" + MdShared.fFormataVer(poPedidosLin.getDto(),piDeciDto).trim();
  lcTextoAudi= MdShared.RPAD(lcTextoAudi,40);
                    if (lcTextoAudi.length()>40) {lcTextoAudi = lcTextoAudi.substring(0, 40);}

                    ServGPS=null;
                    if (plshServicioGPS) {
                        ServGPS = new ServicioGPS(getActivity());
                    }
                    if (ServGPS!=null && ServGPS.canGetLocation()) {
                        gestorAUDIGPS.Graba(978,oPedidosCab.getCliente(),oPedidosCab.getDE(),piXXRuta,piXXOrden,pcShPedido,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero,oPedidosCab.getAge(),0,lcTextoAudi,ServGPS.getLatitude(),ServGPS.getLongitude());
                    } else {
                        gestorAUDI.Graba(978, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, lcTextoAudi);
                    }
                    if (ServGPS!=null) ServGPS.stopUsingGPS();

                }

                // The quantity is added to the open stock sheet only when one has been started.
                if (FichaIniciada()) {
                    GrabaCanFicha(poPedidosLin.getArticulo(),poPedidosLin.getPress(),poPedidosLin.getCan());
                }

            }


        } catch(Exception e) {
            // Any failure shows its message and returns false. Rows already written earlier in
            // this method, such as the line or its lots, are not undone here.
            AvisoYN("ERROR (NuevaLinea)",e.getMessage(),getActivity());
            lshResultado=false;
        }
        return lshResultado;
    }

}
