package quaritix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;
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

public class FrmFichaGRE extends Fragment implements View.OnClickListener,ScrollViewListener,ArtiDialogFragment.onSubmitListener {

    private static int piShEjer;
    private static String pcShSerie;
    private static int piShCentro;
    private static String pcShEmisor;
    private static float pdShNumero;
    private static String pcShPedido;
    private Agente oAgente;
    private PedidosCab oPedidosCab;
    private General oGeneral;
    private Articulo oArticulo, oArtEnv;
    private Residuos oResiduos;
    private int piTivCli,piXXOrden,piXXRuta,piDeciCan,piDeciDto,piDeciPre;

    private SQLiteDatabase db;
    private GestorArt gestorART;
    private GestorPedLIN gestorPEDLIN;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorResiduos gestorTR;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;

    private String pcTipoTRZ;
    public ServicioGPS ServGPS;
    private boolean plshServicioGPS=false;

    private boolean NuevaLinea(PedidosLin oPedidosLinN, boolean pvshAudicostesyficha, boolean pvshAudiaccesoficha) {
        boolean vsbValido=false;
        String vcOrdina, vcLinTRZ, vcDto;
        int viLinNueva, viGRP, viGRPTipo, viLenMAX=40;
        float vdImpTR;
        String vcTipoIva="";
        try {
            if (!oAgente.getCAM().substring(8,9).trim().equals("0") && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                viGRP=0; vdImpTR=0; viGRPTipo=0;
            } else {
                viGRP=oPedidosLinN.getGTR();
                oResiduos=gestorTR.leeGrupoTR(viGRP);
                if (oResiduos!=null) {
                    viGRPTipo=StringToInteger(oResiduos.getTipo()); vdImpTR=oResiduos.getImporte();
                } else {
                    viGRPTipo=0; vdImpTR=(float)0;
                }
            }
            float vdTaraAlm=0;float vdTaraBas=0;float vdTaraLog=0;float vdTaraCom=0;float vdTaraCsm=0;float vdTaraPes=0;
            String VAlm="0",VBas="0",VLog="0",VCom="0",VCsm="0",VPes="0";
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oGeneral.getEnvases().trim().equals("0")) {
                // Se comprueban los envases del articulo
                if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")) {
                    if (leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreEAlm()))) {
                        oArtEnv=gestorART.leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreEAlm()),true);
                        vdTaraAlm=oArtEnv.getTara(); VAlm=oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1")) {
                    if (leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreEBas()))) {
                        oArtEnv=gestorART.leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreEBas()),true);
                        vdTaraBas=oArtEnv.getTara(); VBas=oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1")) {
                    if (leeArt(oArticulo.getELog(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreELog()))) {
                        oArtEnv=gestorART.leeArt(oArticulo.getELog(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreELog()),true);
                        vdTaraLog=oArtEnv.getTara(); VLog=oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1")) {
                    if (leeArt(oArticulo.getECom(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreECom()))) {
                        oArtEnv=gestorART.leeArt(oArticulo.getECom(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreECom()),true);
                        vdTaraCom=oArtEnv.getTara(); VCom=oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1")) {
                    if (leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreECsm()))) {
                        oArtEnv=gestorART.leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreECsm()),true);
                        vdTaraCsm=oArtEnv.getTara(); VCsm=oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1")) {
                    if (leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreEPes()))) {
                        oArtEnv=gestorART.leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreEPes()),true);
                        vdTaraPes=oArtEnv.getTara();  VPes=oArtEnv.getVArTara();
                    }
                }
            }
            oPedidosLinN.setEnvAlmTar(vdTaraAlm);
            oPedidosLinN.setEnvBasTar(vdTaraBas);
            oPedidosLinN.setEnvLogTar(vdTaraLog);
            oPedidosLinN.setEnvComTar(vdTaraCom);
            oPedidosLinN.setEnvCsmTar(vdTaraCsm);
            oPedidosLinN.setEnvPesTar(vdTaraPes);
            oPedidosLinN.setEnvAlmTaV(VAlm);
            oPedidosLinN.setEnvBasTaV(VBas);
            oPedidosLinN.setEnvLogTaV(VLog);
            oPedidosLinN.setEnvComTaV(VCom);
            oPedidosLinN.setEnvCsmTaV(VCsm);
            oPedidosLinN.setEnvPesTaV(VPes);
            viLinNueva=gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
            if (viLinNueva > 999) {
                vsbValido=false;
                AvisoChulo("","Máximo numero de lineas ya grabadas","");
            } else {
                vsbValido=true;
            }
            if (vsbValido) {
                // Si tiene tipo iva especial para el cliente
                int iArtIVA=oArticulo.getTiva();
                vcTipoIva=oArticulo.getcTipoIva();
                if (piTivCli!=-1) { // articulo con IVA especial para el cliente
                    vcTipoIva=MdShared.RPAD(String.format(Locale.getDefault(),"%02d",piTivCli)+"100000",40);
                    iArtIVA=piTivCli;
                }
                if (!oGeneral.getcVar2().substring(6,7).trim().equals("0")) { // Aplico descuento de pedido en forma %
                    if (oPedidosCab.getdDtoMer() != (float)0 && oPedidosCab.getDos().trim().equals("0")) {
                        if ((oPedidosLinN.getOfeCla().trim().equals("") || oPedidosLinN.getOfe().trim().equals("0")) && (oPedidosLinN.getPrECla().trim().equals("") || oPedidosLinN.getPrE().trim().equals("0")) && (oPedidosLinN.getCoECla().trim().equals("") || oPedidosLinN.getCoE().trim().equals("0"))) {
                            if ((oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLinN.getCan()<0) || (!oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLinN.getCan()>0)) {
                                if (oPedidosLinN.getDto()==0 && oPedidosLinN.getProm()==0 && oPedidosCab.getProveedor().trim().equals("")) {
                                    oPedidosLinN.setTDto("%"); // va siempre en formato %
                                    oPedidosLinN.setDto(oPedidosCab.getdDtoMer());
                                    oPedidosLinN.setProm(0);
                                    if (oGeneral.getcVar2().substring(6,7).trim().equals("2")) {
                                        oPedidosLinN.setProm(4);
                                    }
                                }
                            }
                        }
                    }
                }
                // Grabar la linea en la BDDD
                int SgteID = gestorPEDLIN.siguienteID();
                // Buscar los códigos de las clases del artículo
                String vcClasesArt = gestorART.ClasesArtString(gestorART.ClasesART(oPedidosLinN.getArticulo(), oPedidosLinN.getPress()));
                String vcClavePromo = oPedidosLinN.getFcClaveAP();
                vcOrdina = String.format(Locale.getDefault(),"%d",SgteID)+",'"+oPedidosLinN.getPed()+"',"+String.format(Locale.getDefault(),"%04d",oPedidosLinN.getEje())+",'"+oPedidosLinN.getSer()+"',"+String.format(Locale.getDefault(),"%d",oPedidosLinN.getCen())+","+String.format(Locale.getDefault(),"%d",oPedidosLinN.getTer())+","+String.format(Locale.getDefault(),"%f",oPedidosLinN.getNum()).replace(",",".")+","+String.format(Locale.getDefault(),"%03d",viLinNueva)+","+String.format(Locale.getDefault(),"%d",0)+",'"+oPedidosLinN.getArticulo()+"',"+oPedidosLinN.getPress()+",'"+oPedidosLinN.getSiPress()+"','"+oPedidosLinN.getSiDOS()+"','"+oPedidosLinN.getDesc()+"',"+String.format(Locale.getDefault(),"%d",iArtIVA)+",'"+oPedidosLinN.getTipArt()+"',"+String.format(Locale.getDefault(),"%d",oPedidosLinN.getSecc())+","+String.format(Locale.getDefault(),"%d",oPedidosLinN.getDiv())+","+String.format(Locale.getDefault(),"%d",oPedidosLinN.getFam())+","+String.format(Locale.getDefault(),"%d",oPedidosLinN.getSf())+","+String.format(Locale.getDefault(),"%d",oPedidosLinN.getGru())+","+String.format(Locale.getDefault(),"%d",oPedidosLinN.getFab())+","+String.format(Locale.getDefault(),"%d",oPedidosLinN.getMar())+",'"+oPedidosLinN.getSiUnd()+"',"+String.format(Locale.getDefault(),"%d",oPedidosLinN.getMedi())+","+ FloatToString(oPedidosLinN.getMulti(),2)+","+FloatToString(oPedidosLinN.getUCom(),0) +","+FloatToString(oPedidosLinN.getULog(),0) +","+FloatToString(oPedidosLinN.getULoB(),0) +","+FloatToString(oPedidosLinN.getCalB(),0) +","+FloatToString(oPedidosLinN.getUAlm(),2)+","+String.format(Locale.getDefault(),"%d",oPedidosLinN.getUnd())+",";
                vcOrdina = vcOrdina + FloatToString(oPedidosLinN.getCANAlm(),2)+","+FloatToString(oPedidosLinN.getCANBas(),2)+","+FloatToString(oPedidosLinN.getCANLog(),2)+","+FloatToString(oPedidosLinN.getCANCom(),2)+","+FloatToString(oPedidosLinN.getCANCsm(),2)+","+FloatToString(oPedidosLinN.getCan(),piDeciCan)+",'"+oPedidosLinN.getEnvAlmCod()+"',"+String.format(Locale.getDefault(),"%d",oPedidosLinN.getEnvAlmPrs())+","+FloatToString(oPedidosLinN.getEnvAlmTar(),2)+",'"+oPedidosLinN.getEnvAlmTaV()+"',"+FloatToString(oPedidosLinN.getEnvAlmCan(),piDeciCan)+",'"+oPedidosLinN.getEnvBasCod()+"',"+String.format(Locale.getDefault(),"%d",oPedidosLinN.getEnvBasPrs())+","+FloatToString(oPedidosLinN.getEnvBasTar(),2)+",'"+oPedidosLinN.getEnvBasTaV()+"',"+FloatToString(oPedidosLinN.getEnvBasCan(),piDeciCan)+",'";
                if (oPedidosLinN.getTDto().trim().equals("I")) { // descuento en importe fijo
                    vcDto = FloatToString(oPedidosLinN.getDto(),piDeciPre);
                } else {
                    vcDto = FloatToString(oPedidosLinN.getDto(),piDeciDto);
                }
                vcOrdina = vcOrdina + oPedidosLinN.getEnvLogCod()+"',"+String.format(Locale.getDefault(),"%d",oPedidosLinN.getEnvLogPrs())+","+FloatToString(oPedidosLinN.getEnvLogTar(),2)+",'"+oPedidosLinN.getEnvLogTaV()+"',"+FloatToString(oPedidosLinN.getEnvLogCan(),piDeciCan)+",'"+oPedidosLinN.getEnvComCod()+"',"+String.format(Locale.getDefault(),"%d",oPedidosLinN.getEnvComPrs())+","+FloatToString(oPedidosLinN.getEnvComTar(),2)+",'"+oPedidosLinN.getEnvComTaV()+"',"+FloatToString(oPedidosLinN.getEnvComCan(),piDeciCan)+",'"+oPedidosLinN.getEnvCsmCod()+"',"+String.format(Locale.getDefault(),"%d",oPedidosLinN.getEnvCsmPrs())+","+FloatToString(oPedidosLinN.getEnvCsmTar(),2)+",'"+oPedidosLinN.getEnvCsmTaV()+"',"+FloatToString(oPedidosLinN.getEnvCsmCan(),piDeciCan)+",'"+oPedidosLinN.getEnvPesCod()+"',"+String.format(Locale.getDefault(),"%d",oPedidosLinN.getEnvPesPrs())+","+FloatToString(oPedidosLinN.getEnvPesTar(),2)+",'"+oPedidosLinN.getEnvPesTaV()+"',"+FloatToString(oPedidosLinN.getEnvPesCan(),piDeciCan)+","+FloatToString(oPedidosLinN.getTara(),piDeciCan)+","+FloatToString(oPedidosLinN.getPrecio(),piDeciPre)+",'"+oPedidosLinN.getTDto()+"',"+vcDto+",'"+oPedidosLinN.getDtoPP()+"',"+FloatToString(oPedidosLinN.getIPV(),6)+","+String.format(Locale.getDefault(),"%d",viGRP)+","+String.format(Locale.getDefault(),"%d",viGRPTipo)+","+FloatToString(vdImpTR,6)+",'"+oPedidosLinN.getEsEnv()+"','"+oPedidosLinN.getDep()+"','"+oPedidosLinN.getFia()+"',"+FloatToString(oPedidosLinN.getFianza(),2)+","+FloatToString(oPedidosLinN.getPesAlm(),3)+","+FloatToString(oPedidosLinN.getPesLog(),3)+","+FloatToString(oPedidosLinN.getPesCom(),3)+","+FloatToString(oPedidosLinN.getPesCsm(),3)+","+FloatToString(oPedidosLinN.getVolAlm(),3)+","+FloatToString(oPedidosLinN.getVolLog(),3)+","+FloatToString(oPedidosLinN.getVolCom(),3)+","+FloatToString(oPedidosLinN.getVolCsm(),3)+","+String.format(Locale.getDefault(),"%d",oPedidosLinN.getProm())+",'"+oPedidosLinN.getRet()+"','"+oPedidosLinN.getCoE()+"','"+oPedidosLinN.getCoECla()+"',"+String.format(Locale.getDefault(),"%d",oPedidosLinN.getCoETip())+","+FloatToString(oPedidosLinN.getCoEVal(),3)+","+String.format(Locale.getDefault(),"%d",oPedidosLinN.getCoEApli())+","+FloatToString(oPedidosLinN.getCoEPreRES(),3)+",'"+oPedidosLinN.getCoETipRES()+"',"+FloatToString(oPedidosLinN.getCoEDtoRES(),3)+","+FloatToString(oPedidosLinN.getCoEPreAJU(),piDeciPre)+",'"+oPedidosLinN.getCoELab()+"','"+oPedidosLinN.getOfe()+"','"+oPedidosLinN.getOfeCla()+"',"+String.format(Locale.getDefault(),"%d",oPedidosLinN.getOfeTip())+","+FloatToString(oPedidosLinN.getOfeValor(),3)+","+FloatToString(oPedidosLinN.getOfeAdi(),3)+","+String.format(Locale.getDefault(),"%d",oPedidosLinN.getOfeApli())+","+FloatToString(oPedidosLinN.getOfePreRES(),3)+",'"+oPedidosLinN.getOfeTipRES()+"',"+FloatToString(oPedidosLinN.getOfeDtoRES(),3)+",'"+oPedidosLinN.getOfeLabel()+"','"+oPedidosLinN.getPrE()+"','"+oPedidosLinN.getPrECla()+"',"+String.format(Locale.getDefault(),"%d",oPedidosLinN.getPrETipo())+","+FloatToString(oPedidosLinN.getPrEVal(),3)+","+FloatToString(oPedidosLinN.getPrEAdi(),3)+",'"+oPedidosLinN.getTrz()+"','"+oPedidosLinN.getRecu()+"','"+oPedidosLinN.getForNum()+"',"+FloatToString(oPedidosLinN.getPrTarifa(),piDeciPre)+",'"+oPedidosLinN.getInci()+"','"+oPedidosLinN.getUltVta()+"',"+FloatToString(oPedidosLinN.getUndCan(),4)+","+FloatToString(oPedidosLinN.getUndTol(),4)+","+FloatToString(oPedidosLinN.getTamU(),6)+","+FloatToString(oPedidosLinN.getTamC(),6)+","+FloatToString(oPedidosLinN.getPrAju(),piDeciPre)+",'"+oPedidosLinN.getTeleventa()+"','"+oPedidosLinN.getClaveLP()+"','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','";
                vcOrdina = vcOrdina + oPedidosLinN.getcPrEApliFra()+"','";                             // cPrEApliFra
                vcOrdina = vcOrdina + vcTipoIva+"','";                                                 // cTipoIva
                vcOrdina = vcOrdina + vcClasesArt+"', '";                                              // cClasesArt
                vcOrdina = vcOrdina + vcClavePromo+"', ";                                              // cClaveAP
                vcOrdina = vcOrdina + oPedidosLinN.getdPrEExterna()+", '";                             // dPrEExterna
                vcOrdina = vcOrdina + oPedidosLinN.getcPrERefeEsta()+"',";                             // cPrERefeEsta
                vcOrdina = vcOrdina + oPedidosLinN.getiReserva()+")";                                  // iReserva

                vcOrdina = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva  , fcClasesART, fcClaveAP, fdPrEExterna,fcPrERefeEsta,fiReserva) VALUES ("+vcOrdina;
                db.execSQL(vcOrdina);
                // Lotes de trazabilidad pendientes en TmpONE
                if (oArticulo.getTrz().trim().equals("1")) {
                    if (!pcTipoTRZ.trim().equals("0")) {
                        if (oPedidosLinN.getTrz().trim().equals("1")) {
                            Cursor Drc = db.rawQuery("SELECT * FROM TmpONE ORDER BY fiONE_ind", null);
                            if (Drc.moveToFirst()) {
                                do {
                                        SgteID = gestorPEDLINTRZ.siguienteID();
                                        int viNumTRZ = gestorPEDLINTRZ.LineaNEXT(oPedidosLinN.getPed(), oPedidosLinN.getEje(), oPedidosLinN.getSer(), oPedidosLinN.getCen(), oPedidosLinN.getTer(), oPedidosLinN.getNum());
                                        vcLinTRZ = String.format(Locale.getDefault(), "%d", SgteID) + ",'" + oPedidosLinN.getPed() + "'," + String.format(Locale.getDefault(), "%04d", oPedidosLinN.getEje()) + ",'" + oPedidosLinN.getSer() + "'," + String.format(Locale.getDefault(), "%d", oPedidosLinN.getCen()) + "," + String.format(Locale.getDefault(), "%d", oPedidosLinN.getTer()) + "," + String.format(Locale.getDefault(), "%f", oPedidosLinN.getNum()).replace(",", ".") + "," + String.format(Locale.getDefault(), "%03d", viLinNueva) + "," + String.format(Locale.getDefault(), "%d", 0) + "," + String.format(Locale.getDefault(), "%d", viNumTRZ) + ",";
                                        vcLinTRZ = vcLinTRZ + FloatToString(Drc.getInt(12), 0);
                                        vcLinTRZ = vcLinTRZ + ",";
                                        vcLinTRZ = vcLinTRZ + FloatToString(0, 4);
                                        vcLinTRZ = vcLinTRZ + ",";
                                        vcLinTRZ = vcLinTRZ + FloatToString(Drc.getFloat(11), piDeciCan);
                                        vcLinTRZ = vcLinTRZ + ",'";
                                        vcLinTRZ = vcLinTRZ + MdShared.LoteBD(Drc.getString(4).trim(), 20);
                                        vcLinTRZ = vcLinTRZ + "','";
                                        vcLinTRZ = vcLinTRZ + Drc.getString(5);
                                        vcLinTRZ = vcLinTRZ + "','";
                                        vcLinTRZ = vcLinTRZ + Drc.getString(6);
                                        vcLinTRZ = vcLinTRZ + "','";
                                        vcLinTRZ = vcLinTRZ + Drc.getString(7);
                                        vcLinTRZ = vcLinTRZ + "','";
                                        vcLinTRZ = vcLinTRZ + Drc.getString(8);
                                        vcLinTRZ = vcLinTRZ + "')";

                                        vcLinTRZ = "INSERT INTO PedLinTRZ(fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum, fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab) VALUES (" + vcLinTRZ;

                                    db.execSQL(vcLinTRZ);
                                    if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) { // Graba la orden y actualiza las existencias del lote
                                        GrabaOrdenImp(oPedidosLinN.getPed(), oPedidosLinN.getEje(), oPedidosLinN.getSer(), oPedidosLinN.getCen(), oPedidosLinN.getTer(), oPedidosLinN.getNum(), oArticulo.getCodigo(), oArticulo.getPrese());
                                        ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), Drc.getFloat(11), Drc.getInt(12), oPedidosLinN.getRecu(), 0, 0, "R", Drc.getString(4), Drc.getString(5), Drc.getString(6), Drc.getString(7), Drc.getString(8));
                                    }
                                } while (Drc.moveToNext());
                            }
                            Drc.close();
                            db.delete("TmpONE", null, null);
                        }
                    }
                }
                if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                    // Control de existencias
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLinN.getCan(), oPedidosLinN.getUnd(), oPedidosLinN.getRecu(), 0, 0, "R");
                }
                if (pvshAudicostesyficha) {
                    String vcDesc = MdShared.RPAD("Lin:" + String.format(Locale.getDefault(), "%03d", viLinNueva) + " Art:" + oPedidosLinN.getArticulo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oPedidosLinN.getPress()) + " Can:" + MdShared.fFormataVer(oPedidosLinN.getCan(), piDeciCan).trim() + " Pre:" + MdShared.fFormataVer(oPedidosLinN.getPrecio(), piDeciPre).trim() + " Dto:" + MdShared.fFormataVer(oPedidosLinN.getDto(), piDeciDto).trim(), viLenMAX);
                    if (vcDesc.length() > viLenMAX) {
                        vcDesc = vcDesc.substring(0, viLenMAX);
                    }
                    ServGPS = null;
                    if (plshServicioGPS) {
                        ServGPS = new ServicioGPS(getActivity());
                    }
                    if (ServGPS != null && ServGPS.canGetLocation()) {
                        gestorAUDIGPS.Graba(979,oPedidosCab.getCliente(),oPedidosCab.getDE(),piXXRuta,piXXOrden,pcShPedido,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero,oPedidosCab.getAge(),0,vcDesc,ServGPS.getLatitude(),ServGPS.getLongitude());
                        Toast.makeText(getActivity(), "Lat: " + String.valueOf(ServGPS.getLatitude()).toString() + ", Long: " + String.valueOf(ServGPS.getLongitude()).toString(), Toast.LENGTH_LONG).show();
                    } else {
                        gestorAUDI.Graba(979,oPedidosCab.getCliente(),oPedidosCab.getDE(),piXXRuta,piXXOrden,pcShPedido,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero,oPedidosCab.getAge(),0,vcDesc);
                    }
                    if (ServGPS!=null) { ServGPS.stopUsingGPS(); }
                }
                if (pvshAudiaccesoficha) {
                    String vcDesc = MdShared.RPAD("Lin:" + String.format(Locale.getDefault(), "%03d", viLinNueva) + " Art:" + oPedidosLinN.getArticulo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oPedidosLinN.getPress()) + " Can:" + MdShared.fFormataVer(oPedidosLinN.getCan(), piDeciCan).trim() + " Pre:" + MdShared.fFormataVer(oPedidosLinN.getPrecio(), piDeciPre).trim() + " Dto:" + MdShared.fFormataVer(oPedidosLinN.getDto(), piDeciDto).trim(), viLenMAX);
                    if (vcDesc.length() > viLenMAX) {
                        vcDesc = vcDesc.substring(0, viLenMAX);
                    }
                    if (ServGPS == null && plshServicioGPS) {
                        ServGPS = new ServicioGPS(getActivity());
                    }
                    if (ServGPS != null && ServGPS.canGetLocation()) {
                        gestorAUDIGPS.Graba(978,oPedidosCab.getCliente(),oPedidosCab.getDE(),piXXRuta,piXXOrden,pcShPedido,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero,oPedidosCab.getAge(),0,vcDesc,ServGPS.getLatitude(),ServGPS.getLongitude());
                        Toast.makeText(getActivity(), "Lat: " + String.valueOf(ServGPS.getLatitude()).toString() + ", Long: " + String.valueOf(ServGPS.getLongitude()).toString(), Toast.LENGTH_LONG).show();
                    } else {
                        gestorAUDI.Graba(978,oPedidosCab.getCliente(),oPedidosCab.getDE(),piXXRuta,piXXOrden,pcShPedido,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero,oPedidosCab.getAge(),0,vcDesc);
                    }
                    if (ServGPS!=null) { ServGPS.stopUsingGPS(); }
                }
            }
        } catch (Exception ex) {
            AvisoChulo("ERROR (NuevaLinea)", ex.getMessage(),"");
            vsbValido=false;
        }
        return vsbValido;
    }

}
