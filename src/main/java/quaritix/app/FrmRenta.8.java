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
 * Every line inserted here uses the pcSh* fields as the order key and the piDeci* fields for
 * decimal places.
 */
public class FrmRenta extends Activity {
	private SQLiteDatabase db = null;
	private Articulo oArticulo;
	private GestorArt gestorART;
	private General oGeneral;
	private Agente oAgente;
	private Articulo oArtEnv;
	private PedidosCab oPedidosCab;
	private Residuos oResiduos;
	private GestorPedLIN gestorPEDLIN;
	private GestorResiduos gestorTR;
	private String pcShPedido;
	private int piShEjer;
	private String pcShSerie;
	private int piShCentro;
	private String pcShEmisor;
	private float pdShNumero;
	private float pdTamU;
	private float pdTamC;
	private String pcPolCla;
	private int piPolTip;
	private int piDeciPre;
	private int piDeciDto;
	private int piDeciCan;

	// Inserta en PedidosLin una linea "(P-PPRM)" del articulo, si la linea no existe ya.
	private void LineaPREX(int piCodTerm, int piCont, String pcArticulo,
			int piPresenta, float pdPrecio) {

		//Declaraciones
		String lcPresentacion;
		String lcTipArt;
		float ldPVta;
		int liPresenta;
		String pcArtFijo;
		int liSecc;
		int liFam;
		int liDiv;
		int liSf;
		int liGru;
		int liFab;
		int liMar;
		float lfMult;
		float lfTamUni;
		float lfUndCsm;
		float lfCanCsm;
		String lcTrz;

		String lcEAlm;
		int liPEAlm;
		float lfCEAlm;
		String lcArtTaraAlmacen;
		float lfTaraAlmacen;

		String lcEBas;
		int liPEBas;
		float lfCEBas;
		String lcArtTaraBasico;
		float lfTaraBasico;

		String lcELog;
		int liPELog;
		float lfCELog;
		String lcArtTaraLog;
		float lfTaraLog;

		String lcELCom;
		int liPELCom;
		float lfCELCom;
		String lcArtTaraCom;
		float lfTaraCom;

		String lcECsm;
		int liPECsm;
		float lfCECsm;
		String lcArtTaraCsm;
		float lfTaraCsm;

		String lcEPes;
		int liPEPes;
		float lfCEPes;
		String lcArtTaraPes;
		float lfTaraPes;

		int liGTR;
		float lfImpTR;
		int liTipoTR;

		try {
			// The presentation code is zero-padded to three digits, so 5 becomes "005". A null
			// result skips the whole insert.
			oArticulo = gestorART.leeArt(pcArticulo,String.format(Locale.getDefault(),"%03d",(int) piPresenta), true);

			if (oArticulo != null) {
				lcPresentacion = oArticulo.getDes().trim();
				lcTipArt = oArticulo.getTipArt();
				// liPresenta holds getTiva(), not the presentation. It fills fiTIVA and prefixes
				// pcArtFijo, while piPresenta fills fiPress.
				liPresenta = oArticulo.getTiva();

				// A blank cTipoIva builds a default of two digits plus "100000", padded to 40. For
				// example, getTiva() 7 gives "07100000" followed by spaces.
				if (oArticulo.getcTipoIva().trim().equals("")) {
					pcArtFijo = MdShared.RPAD((String.format(Locale.getDefault(), "%02d",(int) liPresenta) + "100000").trim(),
											   40);
				} else {
					pcArtFijo = oArticulo.getcTipoIva();
				}

				liSecc = oArticulo.getSecc();
				liDiv = oArticulo.getDiv();
				liFam = oArticulo.getfam();
				liSf = oArticulo.getSubf();
				liGru = oArticulo.getGru();
				liFab = oArticulo.getFab();
				liMar = oArticulo.getMar();
				lfMult = oArticulo.getMult();
				lfTamUni = oArticulo.getSumTam();
				lfUndCsm = oArticulo.getUndCsm();

				lcTrz = oArticulo.getTrz();

				lcEAlm = oArticulo.getEAlm();
				liPEAlm = oArticulo.getPreEAlm();
				lfCEAlm = oArticulo.getCanEAlm();

				lcEBas = oArticulo.getEBas();
				liPEBas = oArticulo.getPreEBas();
				lfCEBas = oArticulo.getCanEBas();

				lcELog = oArticulo.getELog();
				liPELog = oArticulo.getPreELog();
				lfCELog = oArticulo.getCanELog();

				lcELCom = oArticulo.getECom();
				liPELCom = oArticulo.getPreECom();
				lfCELCom = oArticulo.getCanECom();

				lcECsm = oArticulo.getECsm();
				liPECsm = oArticulo.getPreECsm();
				lfCECsm = oArticulo.getCanECSm();

				lcEPes = oArticulo.getEPes();
				liPEPes = oArticulo.getPreEPes();
				lfCEPes = oArticulo.getCanEPes();

				// The description is padded first so the cut to 50 never runs past the end. For
				// example, a 30-character text becomes 38 characters with the prefix and is padded
				// to 50, while a 60-character text is cut to its first 42 after the prefix.
				lcPresentacion = "(P-PPRM)" + lcPresentacion.trim();
				if (lcPresentacion.length() <= 50) {
					lcPresentacion = MdShared.RPAD(lcPresentacion.trim(), 50);
				}

				lcPresentacion = lcPresentacion.substring(0, 50);

				// Cantidad en unidades de consumo
				if (lcTipArt.trim().equals("2") || lfMult == 1) {
					lfCanCsm = pdPrecio;
				} else {
					lfCanCsm = MdShared.Redondea(pdPrecio / lfMult, oGeneral.getDeciCan());
				}

				// With containers switched off, every tare is 0. The code is "0" for all levels
				// except the weighed one, which stays empty.
				if ((oGeneral.getEnvases().trim().equals("0"))) {

					lcArtTaraAlmacen = "0";
					lcArtTaraBasico = "0";
					lcArtTaraLog = "0";
					lcArtTaraCom = "0";
					lcArtTaraCsm = "0";
					lcArtTaraPes = "";

					lfTaraAlmacen = 0;
					lfTaraBasico = 0;
					lfTaraLog = 0;
					lfTaraCom = 0;
					lfTaraCsm = 0;
					lfTaraPes = 0;

				} else {

					lfTaraAlmacen = 0;
					lcArtTaraAlmacen = "0";

					// An empty code or "-1" means no container at this level. leeArtEnv fills
					// oArtEnv, so its tare must be read right after a true result, before the next
					// level reuses it.
					if (!((lcEAlm.trim().equals(""))
							|| (lcEAlm.trim().equals("-1")))) {
						if (leeArtEnv(lcEAlm, String.format(Locale.getDefault(),"%03d",(int) liPEAlm))) {
							lfTaraAlmacen = oArtEnv.getTara();
							lcArtTaraAlmacen = oArtEnv.getVArTara();
						}
					}

					lfTaraBasico = 0;
					lcArtTaraBasico = "0";

					if (!((lcEBas.trim().equals("")) || (lcEBas.trim()
							.equals("-1")))) {

						if (leeArtEnv(lcEBas, String.format(Locale.getDefault(),"%03d",(int) liPEBas))) {
							lfTaraBasico = oArtEnv.getTara();
							lcArtTaraBasico = oArtEnv.getVArTara();
						}
					}

					lfTaraLog = 0;
					lcArtTaraLog = "0";

					if (!((lcELog.trim().equals("")) || (lcELog.trim()
							.equals("-1")))) {
						if (leeArtEnv(lcELog, String.format(Locale.getDefault(),"%03d",(int) liPELog))) {
							lfTaraLog = oArtEnv.getTara();
							lcArtTaraLog = oArtEnv.getVArTara();
						}
					}

					lfTaraCom = 0;
					lcArtTaraCom = "0";

					if (!((lcELCom.trim().equals(""))
							|| (lcELCom.trim().equals("-1")))) {

						if (leeArtEnv(lcELCom, String.format(Locale.getDefault(),"%03d",(int) liPELCom))) {
							lfTaraCom = oArtEnv.getTara();
							lcArtTaraCom = oArtEnv.getVArTara();
						}
					}

					lfTaraCsm = 0;
					lcArtTaraCsm = "0";

					if (!((lcECsm.trim().equals("")) || (lcECsm.trim()
							.equals("-1")))) {
						if (leeArtEnv(lcECsm, String.format(Locale.getDefault(),"%03d",(int) liPECsm))) {
							lfTaraCsm = oArtEnv.getTara();
							lcArtTaraCsm = oArtEnv.getVArTara();
						}
					}

					lfTaraPes = 0;
					lcArtTaraPes = "";

					if (!((lcEPes.trim().equals("")) || (lcEPes.trim()
							.equals("-1")))) {
						if (leeArtEnv(lcEPes, String.format(Locale.getDefault(),"%03d",(int) liPEPes))) {
							lfTaraPes = oArtEnv.getTara();
							lcArtTaraPes = oArtEnv.getVArTara();
						}
					}
				}

				// A container quantity of zero or less is stored as 1.
				if (lfCEAlm <= 0) {
					lfCEAlm = 1;
				}

				if (lfCEBas <= 0) {
					lfCEBas = 1;
				}

				if (lfCELog <= 0) {
					lfCELog = 1;
				}

				if (lfCELCom <= 0) {
					lfCELCom = 1;
				}

				if (lfCECsm <= 0) {
					lfCECsm = 1;
				}

				if (lfCEPes <= 0) {
					lfCEPes = 1;
				}

				// *****************Inserta la línea del pedido**********************

				String lcclases = pcPolCla;
				int liclases = piPolTip;

				// Nothing is inserted if a line with this order key, terminal and counters already
				// exists, so a repeated call does not duplicate it.
				if (!gestorPEDLIN.YaExisteLi(pcShPedido,
						piShEjer,
						pcShSerie,
						piShCentro,
						StringToInteger(pcShEmisor),
						pdShNumero,
						piCodTerm,
						piCont)) {

					if (MdShared.isNumerico(oArticulo.getMed(), 0)) {
						StringToInteger(oArticulo.getMed());
					}

					// Controlamos si existen Presentes para ese articulo

					String lcPreses;

					// fcSiPress records "1" when the article has presents and "0" otherwise.
					if (TienePrese(pcArticulo)) {
						lcPreses = "1";
					} else {
						lcPreses = "0";
					}

					// getCAM() must have at least 10 characters, or substring throws and the catch
					// below shows the error. A "0" at position 9 stores a sale price of 0.
					if (oAgente.getCAM().substring(9, 10).trim().equals("0")) {
						ldPVta = 0;
					} else {
						ldPVta = oArticulo.getPV();
					}

					// Residues are skipped only when CAM position 8 is not "0" and the order
					// header has TipoTR or TR set to "0". In every other case the article's
					// residue group is looked up. A missing group gives type and amount 0.
					if (!(oAgente.getCAM().substring(8, 9).trim().equals("0"))
							&& (oPedidosCab.getTipoTR().trim().equals("0")
							|| oPedidosCab.getTR().trim().equals("0"))) {

						liGTR = 0;
						liTipoTR = 0;
						lfImpTR = 0;

					} else {

						liGTR = oArticulo.getTR();
						oResiduos = gestorTR.leeGrupoTR(liGTR);
						if (oResiduos != null) {
							liTipoTR = StringToInteger(oResiduos.getTipo());
							lfImpTR = oResiduos.getImporte();
						} else {
							liTipoTR = 0;
							lfImpTR = 0;
						}
					}

					int liCiclo;
					// A non-numeric Med falls back to a cycle of 6.
					if (!MdShared.isNumerico(oArticulo.getMed().trim(), 0)) {
						liCiclo = 6;
					} else {
						liCiclo = Integer.parseInt(oArticulo.getMed().trim());
					}

					// Both sizes are cleared before fxTamC so the insert never reads values left
					// from an earlier article.
					pdTamC = 0;
					pdTamU = 0;

					fxTamC(lcTipArt, lfTamUni, lfMult, lfUndCsm);

					// Cogemos las Clases del Articulo
					String lcClasesArt = gestorART.ClasesArtString(gestorART.ClasesART(pcArticulo,piPresenta));

					// The new id is concatenated into the statement as a plain integer.
					int idpedlin= gestorPEDLIN.siguienteID();

					// Numbers are written into the SQL text and strings go through the 26 "?"
					// placeholders. piCodTerm fills fiLinea and piCont fills fiSubLinea, the same
					// pair YaExisteLi checks. The value passed as pdPrecio is stored as the
					// quantity fdCan and as fdPrEVal, while fdPrecio stays 0.
					String sql = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,"
							+ "fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,"
							+ "fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,"
							+ "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,"
							+ "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,"
							+ "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,"
							+ "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,"
							+ "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,"
							+ "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,"
							+"fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,"
							+ "fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,"
							+ "fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,"
							+ "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,"
						    + "fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,"
							+ "fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,"
							+ "fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , "
							+ "fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , " +
							"fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, " +
							"fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, "
							+"fcDesc1, fcPrEApliFra, fcPelTipoIva, fcClasesART, fcClaveAP ,fdPrEExterna,fcPrERefeEsta,fiReserva) VALUES ("
							+ String.format(Locale.getDefault(),"%d",(int) idpedlin) + ","
							+ "?,"
							+ String.format(Locale.getDefault(),"%04d",(int) piShEjer) + ","
							+ "?,"
							+ String.format(Locale.getDefault(),"%d",(int) piShCentro) + ","
							+ "?,"
							+ String.format(Locale.getDefault(),"%f",pdShNumero).replace(",", ".") + ","
							+ String.format(Locale.getDefault(),"%03d",(int) piCodTerm) + ","
							+ String.format(Locale.getDefault(),"%d",(int) piCont)+ ","
							+ "?,"
							+ String.format(Locale.getDefault(),"%03d",(int) piPresenta) + ","
							+ "?,"
							+ "?,"
							+ "?,"
							+ String.format(Locale.getDefault(),"%d",(int) liPresenta)  + ","
							+ "?,"
							+ String.format(Locale.getDefault(),"%d",(int) liSecc)  + ","
							+ String.format(Locale.getDefault(),"%d",(int) liDiv) + ","
							+ String.format(Locale.getDefault(),"%d",(int) liFam) + ","
							+ String.format(Locale.getDefault(),"%d",(int) liSf) + ","
							+ String.format(Locale.getDefault(),"%d",(int) liGru) + ","
							+ String.format(Locale.getDefault(),"%d",(int) liFab) + ","
							+ String.format(Locale.getDefault(),"%d",(int) liMar) + ","
							+ "?,"
							+ String.format(Locale.getDefault(),"%d",(int) liCiclo) + ","
							+ MdShared.FloatToString(lfMult,2) + ","
							+ MdShared.FloatToString(0,0) + ","
							+ MdShared.FloatToString(0,0) + ","
							+ MdShared.FloatToString(oArticulo.getLogBase(),0) + ","
							+ MdShared.FloatToString(oArticulo.getAlmBase(),0) + ","
							+ MdShared.FloatToString(oArticulo.getUndAlm(),2) + ","
							+ String.format(Locale.getDefault(),"%d",(int) 0) + ","
							+ MdShared.FloatToString(0,2) + ","
							+ MdShared.FloatToString(0,2) + ","
							+ MdShared.FloatToString(0,2) + ","
							+ MdShared.FloatToString(0,2) + ","
							+ MdShared.FloatToString(lfCanCsm,2) + ","
							+ MdShared.FloatToString(pdPrecio,piDeciCan) + ","
							+ "?,"
							+ String.format(Locale.getDefault(),"%d",(int) liPEAlm) + ","
							+ MdShared.FloatToString(lfTaraAlmacen,2) + ","
							+ "?,"
							+ MdShared.FloatToString(lfCEAlm,piDeciCan) + ","
							+ "?,"
							+ String.format(Locale.getDefault(),"%d",(int) liPEBas) + ","
							+ MdShared.FloatToString(lfTaraBasico,2) + ","
							+ "?,"
							+ MdShared.FloatToString(lfCEBas,piDeciCan) + ","
							+ "?,"
							+ String.format(Locale.getDefault(),"%d",(int) liPELog) + ","
							+ MdShared.FloatToString(lfTaraLog,2) + ","
							+ "?,"
							+ MdShared.FloatToString(lfCELog,piDeciCan) + ","
							+ "?,"
							+ String.format(Locale.getDefault(),"%d",(int) liPELCom) + ","
							+ MdShared.FloatToString(lfTaraCom,2) + ","
							+ "?,"
							+ MdShared.FloatToString(lfCELCom,piDeciCan) + ","
							+ "?,"
							+ String.format(Locale.getDefault(),"%d",(int) liPECsm) + ","
							+ MdShared.FloatToString(lfTaraCsm,2) + ","
							+ "?,"
							+ MdShared.FloatToString(lfCECsm,piDeciCan) + ","
							+ "?,"
							+ String.format(Locale.getDefault(),"%d",(int) liPEPes) + ","
							+ MdShared.FloatToString(lfTaraPes,2) + ","
							+ "?,"
							+ MdShared.FloatToString(lfCEPes,piDeciCan) + ","
							+ MdShared.FloatToString(0,piDeciCan) + ","		//fdTara
							+ MdShared.FloatToString(0,piDeciPre) + ","		//fdPrecio
							+ "'%'," + MdShared.FloatToString(0,piDeciDto) + "," + "?,"
							+ MdShared.FloatToString(ldPVta,6) + ","
							+ String.format(Locale.getDefault(),"%d",(int) liGTR) + ","
							+ String.format(Locale.getDefault(),"%d",(int) liTipoTR ) + ","
							+ MdShared.FloatToString(lfImpTR ,6) + ","
							+ "'0',"					//FcEsEnv
							+ "'0',"					//FcDep
							+ "'0',"					//FcFia
							+ MdShared.FloatToString(0,2) + ","//FdFia
							+ MdShared.FloatToString(oArticulo.getAlmPes(),3) + ","
							+ MdShared.FloatToString(oArticulo.getLogPes(),3) + ","
							+ MdShared.FloatToString(oArticulo.getComPes(),3) + ","
							+ MdShared.FloatToString(oArticulo.getSumPes(),3) + ","
							+ MdShared.FloatToString(oArticulo.getAlmVol(),3) + ","
							+ MdShared.FloatToString(oArticulo.getLogVol(),3) + ","
							+ MdShared.FloatToString(oArticulo.getComVol(),3) + ","
							+ MdShared.FloatToString(oArticulo.getSumVol(),3) + ","
							+ String.format(Locale.getDefault(),"%d",(int) 0)
							+ ",'0','0','', 0, 0, 0, 0, '', 0, 0, '','0','', 0, 0, 0, 0, 0, '', 0, '','1',?,"
							+ String.format(Locale.getDefault(),"%d",(int) liclases) + ","	// fiPrETipo
							+ MdShared.FloatToString(pdPrecio,piDeciPre) + ","			// fdPrEVal
							+ MdShared.FloatToString(0,piDeciPre) + ","
							+ "?,'R',''," 
							+ MdShared.FloatToString(BuscaTarifa(),piDeciPre) + ",'','',"
							+ MdShared.FloatToString(oArticulo.getPesAprox(),4) + ","
							+ MdShared.FloatToString(oArticulo.getTol(),4) + ","
							+ MdShared.FloatToString(pdTamU,6) + ","
							+ MdShared.FloatToString(pdTamC,6) + ","
							+ MdShared.FloatToString(BuscaTarifa(),piDeciPre)
							+ ",'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','1',?,?"
							+ ",'', " + 0.0 + ", '',0)";

					// The order of these values must follow the "?" placeholders left to right.
					// For example, lcclases lands in fcPrECla, pcArtFijo in fcPelTipoIva and
					// lcClasesArt in fcClasesART. Inserting or moving a placeholder without moving
					// its value here shifts every later column.
					db.execSQL(sql, new Object[] {
							pcShPedido,
							pcShSerie,
							StringToInteger(pcShEmisor),
							pcArticulo,
							lcPreses,
							oArticulo.getDOS(),
							lcPresentacion,
							lcTipArt,
							oArticulo.getGEsUnd(),
							lcEAlm,
							lcArtTaraAlmacen,
							lcEBas,
							lcArtTaraBasico,
							lcELog,
							lcArtTaraLog,
							lcELCom,
							lcArtTaraCom,
							lcECsm,
							lcArtTaraCsm,
							lcEPes,
							lcArtTaraPes,
							oArticulo.getDtopp(),
							lcclases,
							lcTrz,
							pcArtFijo,
							lcClasesArt });

				}
			}

		} catch (Exception e) {
			// Any exception, including a failed insert, ends here and is shown as a long toast.
			// The line is then simply not written and the caller is not told.
			Toast.makeText(FrmRenta.this, e.getMessage(), 1)
					.show();
		}
	}




}
