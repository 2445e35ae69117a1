package quaritix.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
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
 * Order-line screen. It answers the article, end, EAN and barcode dialogs and the order-existence
 * web service check.
 */
public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener, FinDialogoFragment.onSubmitListener
		, DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener ,
                WSComprobarExiPed.AsyncResponse {

	private SQLiteDatabase db;
	private Articulo oArticulo;

	private Articulo oArtEnv;
	private General oGeneral;

	private Agente oAgente;

	private String pcQuin,pcHoja;
	private PedidosCab oPedidosCab;

	private GestorPedLIN gestorPEDLIN;
	private GestorResiduos gestorTR;
	private Residuos oResiduos;
	private String pcTipoTRZ;
	/**
	 * -1 means the client fixes no VAT type, so each article keeps its own.
	 */
	private int piTivCli;
	/**
	 * Decimal places used when formatting prices, discounts and quantities into the SQL text of
	 * inserted lines.
	 */
	private int piDeciPre;
	private int piDeciDto;
	private int piDeciCan;
	/**
	 * Written into fdTamU and fdTamC of each promotion subline.
	 */
	private float pdTamU;
	private float pdTamC;
	/**
	 * Static, so every FrmLineas instance shares one current order key. These six values identify
	 * the order that new lines are attached to.
	 */
	private static String pcShPedido;
	private static int piShEjer;
	private static String pcShSerie;
	private static int piShCentro;
	private static String pcShEmisor;
	private static float pdShNumero;

	// Inserta una linea cabecera del lote de promocion y una sublinea por cada articulo del lote
	private void CargaLotesProm(String pcLote,String pcLabel,String pcTipMov,String pcMult){
		int piNumLote;
		int nInd;
		String pcCodigo;

		try {
			 piNumLote = StringToInteger(pcLote);
			 String sSql;
			 int liNumLotes;
			 String lcPres;
			 String lcCodArt;

			 int miMult;

			miMult=StringToInteger(pcMult);
			// A zero multiplier is treated as 1, so lot quantities are never all scaled to zero.
			if (miMult==0) miMult=1;
			 // Header and sublines share this line number. They differ only in fiSubLinea: 0 for
			 // the header, then 1, 2, 3 and so on for each article.
			 int nNumLin=gestorPEDLIN.LineaNEXT(pcShPedido,piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
		sSql="SELECT LotesPromA.fcLPACodigo, LotesPromA.fiLPAPres, LotesPromA.fdLPACanLog, LotesPromA.fdLPACanCom, LotesPromA.fdLPACanCsm, LotesPromA.fdLPACan, LotesPromA.fcLPATipo, LotesPromA.fdLPAValor FROM LotesPromA WHERE LotesPromA.fiLPANum = ?";
		Cursor cLotesPromA = db.rawQuery(sSql, new String[]{pcLote});
			 if (cLotesPromA.moveToFirst()) {
				 pcCodigo = "";
				 nInd = 0;
				 do {
					 String sTaArtAl = "0";

					 // Primero, crear la linea cabecera del lote de promocion
					 if (nInd == 0) {
						 // Movement type "1" puts 2 in the lot-count digit of the key; anything
						 // else puts 1.
						 if (pcTipMov.trim().equals("1"))
						 	 liNumLotes=2;
						 else
							 liNumLotes=1;
						 // Lot key shared by the header and all its sublines through fcClaveLP.
						 // For lot 12, movement "1" and multiplier 3 it is
						 // "00"+"000012"+"00"+"2"+"003"+"0" = "000000120020030". A multiplier
						 // above 999 makes the key longer.
						 pcCodigo = "00" + String.format(Locale.getDefault(),"%06d",piNumLote) + "00"+ liNumLotes +
								 String.format(Locale.getDefault(),"%03d",miMult) + "0";

						 // Padded to 40 characters and stored as the header's fcPelTipoIva.
						 String sEspecial = MdShared.RPAD("01100000", 40);
						int mId=gestorPEDLIN.siguienteID();
						 // fdNum goes through %f and then swaps ',' for '.', because the default
						 // locale may use a decimal comma that would break the SQL number. The
						 // header row stores '***' as its article and carries only the label, lot
						 // key, Quin, Hoja and VAT string.
						 sSql = "INSERT INTO PedidosLin(" +
								 "fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , " +
								 "fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ," +
								 "fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ," +
								 "fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ," +
								 "  fdCANCom , fdCANCsm , fdCan ," +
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
								 "fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , " +
								 "fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ," +
								 "fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ," +
								 "fdImpu6, fcDesc1, fcPelTipoIva,fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva ) VALUES (" +
								String.format(Locale.getDefault(),"%d",mId) + "," +
								 "?," +
								 String.format(Locale.getDefault(),"%04d",piShEjer) + "," +
								 "?," +
								 String.format(Locale.getDefault(),"%d",piShCentro) + "," +
								 String.format(Locale.getDefault(),"%d",StringToInteger(pcShEmisor)) + "," +
								 String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".") + "," +
								 String.format(Locale.getDefault(),"%03d",nNumLin) + "," +
								 String.format(Locale.getDefault(),"%d",nInd) + "," +
								"'***',0,'0'," +
								"'0',?,0,'1',0,0,0,0,0,0,0,'0',0,0,0,0,0,0,0,0," +
								 "0,0,0,0,0,0,'0',0,0,'',0,'',0,0,'',0," +
								 "'',0,0,'',0,'',0,0,'',0,'',0,0,'',0,'',0,0,'',0,0,0,'%',0,'0',0,0,0,0,'0','0','0',0,0,0,0,0,0,0,0,0,0,'0','0','',0,0,0,0,'',0,0,'','0','',0,0,0,0,0,'0',0,'','0','',0,0,0,'0','R','',0,'','',0,0,0,0,0,'0',?," +
								 "?, ?, '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0," +
								 "'',?,'', '', " + 0.0F + ", '',0" +
								 ")";
						 db.execSQL(sSql, new Object[]{pcShPedido, pcShSerie, pcLabel.trim() + ":",
								 pcCodigo, pcQuin, pcHoja, sEspecial});
					 }

					 lcCodArt = cLotesPromA.getString(0);
					 // Presentation is looked up as three digits, e.g. 5 becomes "005".
					 lcPres = String.format(Locale.getDefault(),"%03d", cLotesPromA.getInt(1));
					 // Haber si existe el articulo
					 boolean lcActualizar = leeArt(lcCodArt, lcPres);
					 if (lcActualizar == true) {
						 nInd ++;

						 // lcPres is reused here as a has-presentations flag for fcSiPress. The
						 // real presentation stored in fiPress is oArticulo.getPrese().
						 if (TienePrese(lcCodArt))
							 lcPres="1";
						 else
							 lcPres="0";
						 String pcNomGen;
							 if (oAgente.getNomArt().trim().equals("1"))
								 pcNomGen=oArticulo.getRes();
							 else
								 pcNomGen=oArticulo.getDes();
							 if (pcNomGen.trim().equals(""))
								 pcNomGen=oArticulo.getDes();

							 // Name becomes "LP" plus the subline number, e.g. "LP7  " plus the
							 // article name for subline 7. Names longer than 50 characters are cut
							 // to 50.
							 pcNomGen="LP" + String.format(Locale.getDefault(),"%3d",nInd).trim() + "  " + pcNomGen;
							if (pcNomGen.trim().length()>50)
								pcNomGen=pcNomGen.substring(0,50);
							int liDecArt;
						 // Uses the article's measure as its decimal count when numeric; otherwise
						 // 6.
						 if ( MdShared.isNumerico(oArticulo.getMed(),0))
							 liDecArt=Integer.parseInt(oArticulo.getMed().trim());
						 else
							 liDecArt=6;
						 // Runs before the insert, which reads pdTamU and pdTamC.
						 fxTamC(oArticulo.getTipArt(),oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());

						 int lnTR;
						 float	lnImpREI;
						 int tipoTR;

						 float lnPV;
						 // Position 10 of the agent's CAM string set to "0" stores a zero PV. A
						 // CAM shorter than 10 characters throws, and the catch below reports it.
						 if (oAgente.getCAM().substring(9, 10).trim().equals("0")) lnPV = 0.0f;
						 else lnPV=oArticulo.getPV();

						 // Residue tax is zeroed when CAM position 9 is not "0" and the order
						 // header has TipoTR or TR set to "0". Otherwise the article's group is
						 // read, and an unknown group gives type and amount 0.
						 if (!oAgente.getCAM().substring(8, 9).trim().equals("0") && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
							 tipoTR =0;
							 lnTR=0;
							 lnImpREI=0.00f;
						 } else {
							 tipoTR =oArticulo.getTR();
							 oResiduos = gestorTR.leeGrupoTR(tipoTR);

							 if (oResiduos !=null){
								 lnTR=StringToInteger(oResiduos.getTipo());
								 lnImpREI=oResiduos.getImporte();
							 }else {
								 lnTR=0;
								 lnImpREI=0;
							 }
						 }
						 // Fecha pedido
						 String lcFecha = oPedidosCab.getFecha();
						 float nCanLog, nCanCom, nCanCsm, nCanPes, nTarifa,nDto;
						 String lcTipDto;
						 // Lot quantities are multiplied by the lot multiplier, e.g. 2.5 with
						 // multiplier 3 gives 7.5.
						 nCanLog = cLotesPromA.getFloat(2) * miMult;
						 nCanCom = cLotesPromA.getFloat(3) * miMult;
						 nCanCsm = cLotesPromA.getFloat(4) * miMult;
						 nCanPes = cLotesPromA.getFloat(5) * miMult;
						 nTarifa = BuscaTarifa();
						 nDto=0.0f;
						 lcTipDto = "%";
						 if (cLotesPromA.getString(6).trim().equals("D"))
							 nDto = cLotesPromA.getFloat(7);
						 if (cLotesPromA.getString(6).trim().equals("I")) {
							 nDto = cLotesPromA.getFloat(7);
							 lcTipDto = "I";
						 }
						 if (cLotesPromA.getString(6).trim().equals("P")) {
							 nTarifa = cLotesPromA.getFloat(7);
							 nDto=0.00f;
							 lcTipDto = "%";
						 }
						 if (cLotesPromA.getString(6).trim().equals("R")) {
							 nTarifa = 0.00f;
							 nDto = 0.00f;
							 lcTipDto = "%";
						 }

						 String fcTRZ = "0";
						 // Traceability is marked only when the article uses it and pcTipoTRZ is
						 // not "0".
						 if (oArticulo.getTrz().trim().equals("1")) {
							 if (!pcTipoTRZ.trim().equals("0")) fcTRZ="1";
						 }

						 String swD = "0";
						 String swDFlag = "0";

						 String sAlmEnv = "", sBasEnv = "", sLogEnv = "";
						 String sComEnv = "", sCsmEnv = "", sPesEnv = "";
						 int liPreEnvAlm = 0, liPreEnvBas = 0, liPreEnvLog = 0;
						 int liPreEnvCom = 0, liPreEnvCsm = 0, liPreEnvPes = 0;
						 String sTaArtBa="0",sTaArtLo="0",sTaArtCo="0",sTaArtCs="0",sTaArtPe="0";

						 float nTaEnvAl=0.00f, nTaEnvBa=0.00f, nTaEnvLo=0.00f, nTaEnvCo=0.00f, nTaEnvCs=0.00f, nTaEnvPe=0.00f;

						 // Article type "4" carries no packaging codes. swDFlag is "1" only when
						 // general setting position 4 and the article's SwD are both "1".
						 if (oArticulo.getTipArt().trim().equals("4")) {
							 swD = "1";
							 if (oGeneral.getVarios().substring(3, 4).trim().equals("1") && oArticulo.getSwD().trim().equals("1")) {
								 swDFlag = "1";
								 liPreEnvAlm = 0;
								 liPreEnvBas = 0;
								 liPreEnvLog = 0;
								 liPreEnvCom = 0;
								 liPreEnvCsm = 0;
								 liPreEnvPes = 0;
								 sAlmEnv = "";
								 sBasEnv = "";
								 sLogEnv = "";
								 sComEnv = "";
								 sCsmEnv = "";
								 sPesEnv = "";

							 } else {
								 swDFlag = "0";
								 liPreEnvAlm = 0;
								 liPreEnvBas = 0;
								 liPreEnvLog = 0;
								 liPreEnvCom = 0;
								 liPreEnvCsm = 0;
								 liPreEnvPes = 0;
								 sAlmEnv = "";
								 sBasEnv = "";
								 sLogEnv = "";
								 sComEnv = "";
								 sCsmEnv = "";
								 sPesEnv = "";
							 }
						 } else {

						 sAlmEnv = oArticulo.getEAlm();
						 liPreEnvAlm = oArticulo.getPreEAlm();
						 // Return values are not used; container quantities are read again after
						 // the tare lookups.
						 oArticulo.getCanEAlm();

						 sBasEnv = oArticulo.getEBas();
						 liPreEnvBas = oArticulo.getPreEBas();
						 oArticulo.getCanEBas();

						 sLogEnv = oArticulo.getELog();
						 liPreEnvLog = oArticulo.getPreELog();
						 oArticulo.getCanELog();

						 sComEnv = oArticulo.getECom();
						 liPreEnvCom = oArticulo.getPreECom();
						 oArticulo.getCanECom();

						 sCsmEnv = oArticulo.getECsm();
						 liPreEnvCsm = oArticulo.getPreECsm();
						 oArticulo.getCanECSm();

						 sPesEnv = oArticulo.getEPes();
						 liPreEnvPes = oArticulo.getPreEPes();
						 oArticulo.getCanEPes();
						 swDFlag = "0";
						 }
						 float nCanEnvAlm, nCanEnvBas, nCanEnvLog;
						 float nCanEnvCom, nCanEnvCsm, nCanEnvPes;
						 // Tares are looked up only when packaging is enabled. An empty code or
						 // "-1" means no container, giving tare 0 and flag "0".
						 if (!oGeneral.getEnvases().trim().equals("0")) {
							 if ((!sAlmEnv.trim().equals("")) && (!sAlmEnv.trim().equals("-1"))) {
								 if (leeArtEnv(sAlmEnv,String.format(Locale.getDefault(),"%03d",liPreEnvAlm)))
								 {
									 nTaEnvAl = oArtEnv.getTara();
									 sTaArtAl = oArtEnv.getVArTara();
								 } else {
									 nTaEnvAl = 0.00f;
									 sTaArtAl = "0";
								 }
							 } else {
								 nTaEnvAl = 0.00f;
								 sTaArtAl = "0";
							 }
							 if ((!sBasEnv.trim().equals("")) && (!sBasEnv.trim().equals("-1"))) {
								 if (leeArtEnv(sBasEnv,String.format(Locale.getDefault(),"%03d",liPreEnvBas)))	{
									 nTaEnvBa = oArtEnv.getTara();
									 sTaArtBa= oArtEnv.getVArTara();
								 } else {
									 nTaEnvBa = 0.00f;
									 sTaArtBa= "0";
								 }
							 } else {
								 nTaEnvBa = 0.00f;
								 sTaArtBa= "0";
							 }
							 if ((!sLogEnv.trim().equals("")) && (!sLogEnv.trim().equals("-1"))) {
								 if (leeArtEnv(sLogEnv,String.format(Locale.getDefault(),"%03d",liPreEnvLog)))	{
									 nTaEnvLo = oArtEnv.getTara();
									 sTaArtLo= oArtEnv.getVArTara();
								 } else {
									 nTaEnvLo = 0.00f;
									 sTaArtLo= "0";
								 }
							 } else {
								 nTaEnvLo = 0.00f;
								 sTaArtLo= "0";
							 }
							 if ((!sComEnv.trim().equals("")) && (!sComEnv.trim().equals("-1"))) {
								 if (leeArtEnv(sComEnv,String.format(Locale.getDefault(),"%03d",liPreEnvCom)))	{
									 nTaEnvCo = oArtEnv.getTara();
									 sTaArtCo= oArtEnv.getVArTara();
								 } else {
									 nTaEnvCo = 0.00f;
									 sTaArtCo= "0";
								 }
							 } else {
								 nTaEnvCo = 0.00f;
								 sTaArtCo= "0";
							 }
							 if ((!sCsmEnv.trim().equals("")) && (!sCsmEnv.trim().equals("-1"))) {
								 if (leeArtEnv(sCsmEnv,String.format(Locale.getDefault(),"%03d",liPreEnvCsm)))	{
									 nTaEnvCs = oArtEnv.getTara();
									 sTaArtCs= oArtEnv.getVArTara();
								 } else {
									 nTaEnvCs = 0.00f;
									 sTaArtCs= "0";
								 }
							 } else {
								 nTaEnvCs = 0.00f;
								 sTaArtCs= "0";
							 }
							 if ((!sPesEnv.trim().equals("")) && (!sPesEnv.trim().equals("-1"))) {
								 if (leeArtEnv(sPesEnv,String.format(Locale.getDefault(),"%03d",liPreEnvPes))) {
									 nTaEnvPe = oArtEnv.getTara();
									 sTaArtPe = oArtEnv.getVArTara();
								 } else {
									 nTaEnvPe = 0.00f;
									 sTaArtPe = "0";
								 }
							 } else {
								 nTaEnvPe = 0.00f;
								 sTaArtPe="0";
							 }

						 }

						 nCanEnvAlm = oArticulo.getCanEAlm();
						 nCanEnvBas = oArticulo.getCanEBas();
						 nCanEnvLog = oArticulo.getCanELog();
						 nCanEnvCom = oArticulo.getCanECom();
						 nCanEnvCsm = oArticulo.getCanECSm();
						 nCanEnvPes = oArticulo.getCanEPes();

						 // A zero or negative container quantity is stored as 1.
						 if (nCanEnvAlm <= 0) nCanEnvAlm = 1;
						 if (nCanEnvBas <= 0) nCanEnvBas = 1;
						 if (nCanEnvLog <= 0) nCanEnvLog = 1;
						 if (nCanEnvCom <= 0) nCanEnvCom = 1;
						 if (nCanEnvCsm <= 0) nCanEnvCsm = 1;
						 if (nCanEnvPes <= 0) nCanEnvPes = 1;

						 int liTiva=oArticulo.getTiva();
						 String vIvaArt=oArticulo.getcTipoIva();
						 // With no VAT string on the article, one is built from its VAT type, e.g.
						 // 7 gives "07100000" padded to 40.
						 if (vIvaArt.trim().equals(""))
							 vIvaArt= MdShared.RPAD(String.format(Locale.getDefault(),"%02d",liTiva)+"100000",40);
						 // Tipo de IVA fijado por el cliente
						 if (piTivCli!=-1){
							 vIvaArt= MdShared.RPAD(String.format(Locale.getDefault(),"%02d",piTivCli)+"100000",40);
							 liTiva=piTivCli;
						 }

						 String lcDto;
						 if (lcTipDto.trim().equals("I"))
							 lcDto = MdShared.FloatToString(nDto, piDeciPre);
						 else
							 lcDto = MdShared.FloatToString(nDto, piDeciDto);

						 // Each subline takes its own new ID.
						 int siguienteID=gestorPEDLIN.siguienteID();
						 String ln2Insert="INSERT INTO PedidosLin(" +
								 "fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , " +
								 "fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ," +
								 "fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ," +
								 "fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ," +
								 "  fdCANCom , fdCANCsm , fdCan ," +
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
								 "fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , " +
								 "fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ," +
								 "fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ," +
								 "fdImpu6, fcDesc1, fcPelTipoIva,fcClasesART,  fcClaveAP, fdPrEExterna,fcPrERefeEsta,fiReserva ) VALUES (" +
								 String.format(Locale.getDefault(),"%d",siguienteID)+","+
								 "?," + String.format(Locale.getDefault(),"%04d",piShEjer) + ","+
								 "?," + String.format(Locale.getDefault(),"%d",piShCentro) + ","+
								 String.format(Locale.getDefault(),"%d",StringToInteger(pcShEmisor))+","+
								 String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".") + ","+
								 String.format(Locale.getDefault(),"%03d",nNumLin)+","+
								 String.format(Locale.getDefault(),"%d",nInd)+",?,"+
								 String.format(Locale.getDefault(),"%03d", oArticulo.getPrese()) + ",?,?,?,"+
								 String.format(Locale.getDefault(),"%d", liTiva) + ",?,"+
								 String.format(Locale.getDefault(),"%d", oArticulo.getSecc())+","+
								 String.format(Locale.getDefault(),"%d",oArticulo.getDiv()) + ","+
								 String.format(Locale.getDefault(),"%d", oArticulo.getfam())+","+
								 String.format(Locale.getDefault(),"%d", oArticulo.getSubf())+","+
								 String.format(Locale.getDefault(),"%d", oArticulo.getGru()) +","+
								 String.format(Locale.getDefault(),"%d",oArticulo.getFab())+","+
								 String.format(Locale.getDefault(),"%d",oArticulo.getMar()) + ",?,"+
								 String.format(Locale.getDefault(),"%d",liDecArt) + ","+
								 MdShared.FloatToString(oArticulo.getMult(), 2) +","+
								 MdShared.FloatToString(oArticulo.getUndCom(), 0) + "," + MdShared.FloatToString(oArticulo.getUndLog(), 0) +","+
								 MdShared.FloatToString(oArticulo.getLogBase(), 0) + "," + MdShared.FloatToString(oArticulo.getAlmBase(), 0)+","+
								 MdShared.FloatToString(oArticulo.getUndAlm(), 2) + ","+
								 String.format(Locale.getDefault(),"%d",0)+","+
								 MdShared.FloatToString(0.0f, 2) + ","+ MdShared.FloatToString(0.0f, 2) + "," +
								 MdShared.FloatToString(nCanLog, 2) + "," + MdShared.FloatToString(nCanCom, 2)+","+
								 MdShared.FloatToString(nCanCsm, 2) + "," + MdShared.FloatToString(nCanPes, piDeciCan)+",?,"+
								 String.format(Locale.getDefault(),"%d",liPreEnvAlm) +"," +
								 MdShared.FloatToString(nTaEnvAl, 2) + ",?," +
								 MdShared.FloatToString(nCanEnvAlm, piDeciCan) + ",?,"+ String.format(Locale.getDefault(),"%d",liPreEnvBas) + "," +
								 MdShared.FloatToString(nTaEnvBa, 2) + ",?," + MdShared.FloatToString(nCanEnvBas, piDeciCan) + ",?," +
								 String.format(Locale.getDefault(),"%d",liPreEnvLog) +","+ MdShared.FloatToString(nTaEnvLo, 2) +  ",?," +
								 MdShared.FloatToString(nCanEnvLog, piDeciCan) +  ",?," +
								 String.format(Locale.getDefault(),"%d",liPreEnvCom) + "," + MdShared.FloatToString(nTaEnvCo, 2) + ",?,"+
								 MdShared.FloatToString(nCanEnvCom, piDeciCan) + ",?," + String.format(Locale.getDefault(),"%d",liPreEnvCsm) + "," +
								 MdShared.FloatToString(nTaEnvCs, 2) + ",?,"+MdShared.FloatToString(nCanEnvCsm, piDeciCan) +  ",?,"+
								 String.format(Locale.getDefault(),"%d",liPreEnvPes) +  "," + MdShared.FloatToString(nTaEnvPe, 2) + ",?,"+
								 MdShared.FloatToString(nCanEnvPes, piDeciCan) + ",0," + MdShared.FloatToString(nTarifa, piDeciPre) +","+
								 "?," + lcDto + ",?," +
								 MdShared.FloatToString(lnPV, 6) + "," + String.format(Locale.getDefault(),"%d",tipoTR) + "," +
								 String.format(Locale.getDefault(),"%d",lnTR) + "," + MdShared.FloatToString(lnImpREI, 6) +
								 ",?,?,?," + MdShared.FloatToString(oArticulo.getFi(), 2)+ "," +
								 MdShared.FloatToString(oArticulo.getAlmPes(), 3) + "," + MdShared.FloatToString(oArticulo.getLogPes(), 3) +"," +
								 MdShared.FloatToString(oArticulo.getComPes(), 3) + "," + MdShared.FloatToString(oArticulo.getSumPes(), 3) + ","+
								 MdShared.FloatToString(oArticulo.getAlmVol(), 3) + "," + MdShared.FloatToString(oArticulo.getLogVol(), 3) + "," +
								 MdShared.FloatToString(oArticulo.getComVol(), 3) + "," + MdShared.FloatToString(oArticulo.getSumVol(), 3) + "," +
								 String.format(Locale.getDefault(),"%d",0) +  "," + "'0','0',"+
								 "'',"+  String.format(Locale.getDefault(),"%d",0) +   "," +
								 MdShared.FloatToString(0.0f, 3) +","+
								 String.format(Locale.getDefault(),"%d",0) + "," +
								 MdShared.FloatToString(0.0f, 3)+  ",''," + MdShared.FloatToString(0.0f, 3) + "," +
								 MdShared.FloatToString(0.0f, 3) + ",'','0',''," +
								 String.format(Locale.getDefault(),"%d",0) + "," +
								 MdShared.FloatToString(0.0f, 3) + "," + MdShared.FloatToString(0.0f, 3) + "," +
								 String.format(Locale.getDefault(),"%d",0) + "," +
								 MdShared.FloatToString(0.0f, 3) + ",'0'," + MdShared.FloatToString(0.0f, 3) +
								 ",'','0',''," + String.format(Locale.getDefault(),"%d",0) + "," + MdShared.FloatToString(0.0f, 3) + ","+
								 MdShared.FloatToString(0.0f, 3) + ",?,'R',''," + MdShared.FloatToString(BuscaTarifa(), piDeciPre) +",'',?," +
								 MdShared.FloatToString(oArticulo.getPesAprox(), 4) + "," + MdShared.FloatToString(oArticulo.getTol(), 4) +
								 "," + MdShared.FloatToString(pdTamU, 6) + "," + MdShared.FloatToString(pdTamC, 6) +
								 "," + MdShared.FloatToString(nTarifa, piDeciPre) + ","+ "'0',?,?, ?, '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'',?," +
								 "'', '', " + 0.0F + ", '',0)";
						 // Bind values must follow the exact order of the 31 '?' placeholders in
						 // ln2Insert. Adding or moving a column means changing both lists
						 // together.
						 db.execSQL(ln2Insert, new Object[]{
								 pcShPedido, pcShSerie,
								 oArticulo.getCodigo(), lcPres, oArticulo.getDOS(), pcNomGen,
								 oArticulo.getTipArt(), oArticulo.getGEsUnd(),
								 sAlmEnv, sTaArtAl, sBasEnv, sTaArtBa, sLogEnv, sTaArtLo,
								 sComEnv, sTaArtCo, sCsmEnv, sTaArtCs, sPesEnv, sTaArtPe,
								 lcTipDto, oArticulo.getDtopp(),
								 swD, oArticulo.getSwD(), swDFlag,
								 fcTRZ, lcFecha,
								 pcCodigo, pcQuin, pcHoja, vIvaArt});
						 // Stock is adjusted by the scaled quantity for every document except
						 // "Pedido".
						 if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
							 ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), nCanPes, 0, "R", 0.0F, 0.0F, "R");
						 }
					 }
				 } while (cLotesPromA.moveToNext() && nInd<999);
			 }
			 cLotesPromA.close();

		 }catch(Exception e){
			// Any failure in the method ends here with a toast. Lines inserted before the failure
			// stay in PedidosLin.
			Toast.makeText(getActivity(), "CargaLotesProm() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}


	}

}
