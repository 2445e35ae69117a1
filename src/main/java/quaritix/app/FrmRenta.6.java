package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorPromExt;
import quaritix.bbdd.GestorResiduos;
import quaritix.bbdd.GestorTmpCalProm;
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

public class FrmRenta extends Activity {

	private SQLiteDatabase db;
	private String pcShPedido;
	private int piShEjer;
	private String pcShSerie;
	private int piShCentro;
	private String pcShEmisor;
	private float pdShNumero;
	private String pcDos;

	private GestorArt gestorART;
	private GestorResiduos gestorTR;
	private GestorPedLIN gestorPEDLIN;
	private GestorPromExt gestorPROMEXT;
	private GestorTmpCalProm gestorTMPROM;
	private GestorTmpNew gestorTmpNew;

	private Articulo oArticulo;
	private PedidosLin oPedidosLin;
	private TmpCalProm oTmpCalProm;
	private PromExt oPromExt;
	private TmpNewArt oTmpNewArt;

    private General oGeneral;
    private Agente oAgente;
	private Articulo oArtEnv;
	private Residuos oResiduos;

	private PedidosCab oPedidosCab;

	private float pdTamC;
	private float pdTamU;
	private int piDeciCan;
	private int piDeciDto;
	private int piDeciLin;
	private int piDeciPre;

	private int piApl10 = 0;
	private float pdCan07 = 0;
	private float pdAdi07 = 0;
	private float pdPre10 = 0;

	/**
	 * Rebuilds the external promotion sublines of the current order. First, matching main lines
	 * are summed into TmpCalProm per class and recu flag, and their old sublines are deleted. Then
	 * one subline is inserted per class with a nonzero amount. Any exception ends the pass with
	 * rows already deleted or inserted left in place.
	 */
	private void fxCPrE() {

		String lcCampos;
		String lcTabla;
		String lcWhere;
		String lcRestPromo;
		String cApliT10;
		String cOrdenPromo;
		String cRestPromo;

		int piId;
		int piLinea = 0;
		int piSubLinea = 0;
		String pcRecu = "";
		String lcRecu = "";
		float pdCanAcu = 0, pdImpAcu = 0;

		String lcCLasArt;
		String prClave;
		String lcClaveProc;
		String lcwhere2;
		int prTipo = 0, prTipo2 = 0;
		float prCan1 = 0, prCan2 = 0;
		String pcObs = "";
		int piObsPres = 0;
		String pcTpVenta = "";
		float prPrecio = 0;
		float lnImporte = 0;
		float lnImpAux = 0;

		String lcArtEnv = "";
		int liCodArtEnv = 0;

		String lcPrese;
		float pnPvp;
		int piGTR, piTR;
		float pnITR;
		String lcPreBas;
		String lcDatos2Dim2;

		String pcArt = "";
		int piPress = 0;
		String pcDesc = "";
		String pcTipArt = "";
		int piTiva = 0;
		int piSecc = 0, piDiv = 0, piFam = 0, piSF = 0;
		int piGru = 0, piFab = 0, piMar = 0;
		String pcEst = "";
		float pdMulti = 0;
		float pdUComLin = 0, pdULogLin = 0;
		float lnCajas, lnCapas;
		int piItem = 0;

		String pcEAlm = "";
		int piPreAlm = 0;
		String pcEBas = "";
		int piPreBas = 0;
		String pcELog = "";
		int piPreLog = 0;
		String pcECom = "";
		int piPreCom = 0;
		String pcECsm = "";
		int piPreCsm = 0;
		String pcEPes = "";
		int piPrePes = 0;
		float pnAlm = 0, pnBas = 0, pnLog = 0, pnCom = 0, pnCsm = 0, pnPes = 0;

		// Valores que se conservan de una promoción a la siguiente
		float pdUCom = 0, pdULog = 0;
		float pdCanLog = 0, pdCanCom = 0, pdCanCsm = 0, pdCan = 0;
		float fiTamU = 0, fiUndCsm = 0;
		float pnPrTar = 0;
		String pcTrz = "0";

		float pdTaraAlmMo = 0, pdTaraBasMo = 0, pdTaraLogMo = 0;
		float pdTaraComMo = 0, pdTaraCsmMo = 0, pdTaraPesMo = 0;
		String pcTaVAlm = "0", pcTaVBas = "0", pcTaVLog = "0";
		String pcTaVCom = "0", pcTaVCsm = "0", pcTaVPes = "";

		try {

			// The table must start empty, because each row found below is read and added to. Rows
			// left from a previous run would be summed again.
			db.execSQL("DELETE FROM TmpCalProm");

			lcCampos = "fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcRecu";
			lcTabla = "FROM PedidosLin";

			lcWhere = " WHERE PedidosLin.fcPed = ?" + " AND PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",piShEjer) + " AND PedidosLin.fcSer = ?" + " AND PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d", piShCentro) + " AND PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%02d",StringToInteger(pcShEmisor)) + " AND PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".");

            lcRestPromo = "SELECT " + lcCampos + " " + lcTabla  + lcWhere;

			// The first pass takes only type 10 lines and the second everything except 10 and 12.
			// Type 12 lines are therefore never summed, and their sublines are never deleted here.
			// cOrdenPromo has no leading space; this works only because this filter ends in a
			// quote.
			cApliT10 = " AND PedidosLin.fcPrE = '1'"+" AND PedidosLin.fcPrECla <> ''"+" AND PedidosLin.fcTeleventa = '0'"+" AND PedidosLin.fiPrETipo = 10"+" AND PedidosLin.fcPrEApliFra = '1'";

			cOrdenPromo = "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";

			cRestPromo = lcRestPromo + cApliT10 + cOrdenPromo;
			Cursor cursor = db.rawQuery(cRestPromo,new String[] { pcShPedido, pcShSerie });
			if (cursor.moveToFirst() == true) {
				do {
					piLinea = cursor.getInt(0);
					piSubLinea = cursor.getInt(1);
					if (piSubLinea==0)
					{
						// Character 6 of cVar2 decides separate summing of negative quantities.
						// With "2", every negative line goes under recu "1". With "1", only
						// negative lines whose fcRecu is not "R" do. Example: mode "1", fdCan -3,
						// fcRecu "R" gives "0". A cVar2 shorter than 6 throws.
						if (oGeneral.getcVar2().substring(5,6).trim().equals("2") && cursor.getFloat(2) < 0) pcRecu="1";
						else pcRecu="0";
						if (oGeneral.getcVar2().substring(5,6).trim().equals("1") && cursor.getFloat(2) < 0 && cursor.getString(6).trim().equals("R") == false) pcRecu="1";

						// Read or create: a missing key is written with zeros and read again, so
						// oTmpCalProm is never null when summing.
						oTmpCalProm = gestorTMPROM.lee(pcDos,cursor.getString(4),pcRecu);
						if (oTmpCalProm == null) { // GRABO
							piId = gestorTMPROM.siguienteID();
							gestorTMPROM.GrabaTmp(piId ,pcDos ,cursor.getString(4),cursor.getInt(5),0,0,0,0,pcRecu,"");
							oTmpCalProm = gestorTMPROM.lee(pcDos,cursor.getString(4),pcRecu);
						}
						// Each line's amount is rounded before it is added. Example: quantities 3
						// and 2 at 1.25 with piDeciLin 2 give 5 and 3.75 + 2.50 = 6.25. piLinea
						// stored is the last main line of the key in fiLinea order.
						pdCanAcu = oTmpCalProm.getCantidad() + cursor.getFloat(2);
                        pdImpAcu = oTmpCalProm.getImporte() + MdShared.Redondea(cursor.getFloat(2) * cursor.getFloat(3),piDeciLin);
						// Once any line of a key has fcRecu "R", the stored flag keeps "R"; later
						// lines only carry the stored value forward.
						if (cursor.getString(6).trim().equals("R")) lcRecu="R";
						else lcRecu=oTmpCalProm.getcRecu();
						gestorTMPROM.ReGrabaTmp(pcDos,cursor.getString(4),cursor.getInt(5),pdCanAcu,pdImpAcu,piLinea,cursor.getFloat(3),pcRecu,lcRecu);
					}
					else
					{
						// Borro la Sublinea que no cumple
						gestorPEDLIN.BorraUnaSubli(pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero,piLinea,piSubLinea);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();

			// fcRecu is column 9 here, not 6 as in the first pass; fcArticulo, fiPress and fiUnd
			// are read but not used.
			lcCampos = "fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcArticulo, fiPress, fiUnd, fcRecu";
			lcTabla = "FROM PedidosLin";

			lcWhere = " WHERE PedidosLin.fcPed = ?" + " AND PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",piShEjer) + " AND PedidosLin.fcSer = ?" + " AND PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d", piShCentro) + " AND PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%02d",StringToInteger(pcShEmisor)) + " AND PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".");

            lcRestPromo = "SELECT " + lcCampos + " " + lcTabla  + lcWhere;

			cApliT10 = " AND PedidosLin.fcPrE = '1'"+" AND PedidosLin.fcPrECla <> ''"+" AND PedidosLin.fcTeleventa = '0'"+" AND PedidosLin.fiPrETipo <> 10 AND PedidosLin.fiPrETipo <> 12 AND PedidosLin.fcPrEApliFra = '1'";

			cOrdenPromo = "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";

			cRestPromo = lcRestPromo + cApliT10 + cOrdenPromo;
			cursor = db.rawQuery(cRestPromo,new String[] { pcShPedido, pcShSerie });
			if (cursor.moveToFirst() == true) {
				do {
					piLinea = cursor.getInt(0);
					piSubLinea = cursor.getInt(1);
					// Only subline 0 is summed; every other subline of a matching line is deleted,
					// since the third pass rebuilds them.
					if (piSubLinea==0) // Lineas Normales
					{
						if (oGeneral.getcVar2().substring(5,6).trim().equals("2") && cursor.getFloat(2) < 0) pcRecu="1";
						else pcRecu="0";

						if (oGeneral.getcVar2().substring(5,6).trim().equals("1") && cursor.getFloat(2) < 0 && cursor.getString(9).trim().equals("R") == false) pcRecu="1";

						oTmpCalProm = gestorTMPROM.lee(pcDos,cursor.getString(4),pcRecu);
						if (oTmpCalProm == null) { // GRABO
							piId = gestorTMPROM.siguienteID();
							gestorTMPROM.GrabaTmp(piId ,pcDos ,cursor.getString(4),cursor.getInt(5),0,0,0,0,pcRecu,"");
							oTmpCalProm = gestorTMPROM.lee(pcDos,cursor.getString(4),pcRecu);
						}
						pdCanAcu = oTmpCalProm.getCantidad() + cursor.getFloat(2);
                        pdImpAcu = oTmpCalProm.getImporte() + MdShared.Redondea(cursor.getFloat(2) * cursor.getFloat(3),piDeciLin);
						if (cursor.getString(9).trim().equals("R")) lcRecu="R";
						else lcRecu=oTmpCalProm.getcRecu();
						gestorTMPROM.ReGrabaTmp(pcDos,cursor.getString(4),cursor.getInt(5),pdCanAcu,pdImpAcu,piLinea,cursor.getFloat(3),pcRecu,lcRecu);
					}
					else
					{
						if (cursor.getInt(5) == 3 || cursor.getInt(5) == 7 || cursor.getInt(5) == 12)
						{
							if (oPedidosCab.getDocDoc().trim().equals("Pedido"))
							{
								// No le afecta
							}
						}
						// Borro la Sublinea que no cumple
						gestorPEDLIN.BorraUnaSubli(pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero,piLinea,piSubLinea);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();

			// Columns are read by position from SELECT *. Judging by the order in which GrabaTmp
			// and ReGrabaTmp take their values: 2 is the class key, 3 the type, 4 and 5 the
			// accumulated values, 6 the line, and 9 the second recu flag.
			cursor = db.rawQuery("SELECT * FROM TmpCalProm",null);
			if (cursor.moveToFirst() == true) {
				do {
					lcCLasArt = cursor.getString(2);
					// lcCLasArt is a fixed-width key of at least 85 characters, or the substrings
					// throw and the whole pass ends in the catch. A blank class becomes 15 spaces.
					// A class starting with a space keeps its padding; any other class is trimmed.
					// The process key at 41-51 follows the same rule.
					prClave = lcCLasArt.substring(0, 15);
					if (prClave.trim().equals("")) prClave = "               ";
					else {
						if (prClave.substring(0, 1).equals(" ") == false)
							prClave = prClave.trim();
					}

					lcClaveProc = lcCLasArt.substring(41, 51);
					if (lcClaveProc.trim().equals(""))
						lcClaveProc = "          ";
					else {
						if (lcClaveProc.substring(0, 1).equals(" ") == false)
							lcClaveProc = lcClaveProc.trim();
					}

                    // Reset per row so a missing PromExt, or a type that does not set these, does
                    // not reuse the previous promotion's values.
                    prCan1 = 0;
                    prCan2 = 0;
                    pcObs="";
					piObsPres = 0;
                    prTipo =0;
					lcwhere2 = MdShared.LPAD(lcCLasArt.substring(76, 79), 3);
						
					oPromExt = gestorPROMEXT.LeePromExt(prClave, StringToInteger(lcCLasArt.substring(15, 19)),StringToInteger(lcCLasArt.substring(19, 22)),StringToInteger(lcCLasArt.substring(22, 26)),StringToInteger(lcCLasArt.substring(26, 29)),StringToInteger(lcCLasArt.substring(29, 32)),StringToInteger(lcCLasArt.substring(32, 35)),StringToInteger(lcCLasArt.substring(35, 38)),StringToInteger(lcCLasArt.substring(38, 41)),lcClaveProc,StringToInteger(lcCLasArt.substring(51, 55)),StringToInteger(lcCLasArt.substring(55, 58)),StringToInteger(lcCLasArt.substring(58, 61)),StringToInteger(lcCLasArt.substring(61, 64)),StringToInteger(lcCLasArt.substring(64, 67)),StringToInteger(lcCLasArt.substring(67, 70)),StringToInteger(lcCLasArt.substring(70, 73)),StringToInteger(lcCLasArt.substring(73, 76)),lcwhere2,StringToInteger(lcCLasArt.substring(79, 82)),StringToInteger(lcCLasArt.substring(82, 85)),0);
					if (oPromExt != null) {
						prTipo = oPromExt.getTipo();
						switch (prTipo) {
						case 2:
							prCan1 = oPromExt.getCan1();
							prCan2 = oPromExt.getCan2();
							break;
						case 3:
							prCan1 = oPromExt.getCan1();
							prCan2 = oPromExt.getCan2();
							pcObs = oPromExt.getObs();
							piObsPres = oPromExt.getObsPres();
							break;
						case 4:
                            prCan1 = MdShared.Redondea(oPromExt.getVal(),oGeneral.getDeciDto());
							break;
						case 8:
							prCan1 = oPromExt.getVal();
							break;
						case 9:
							prCan2 = oPromExt.getVal();
							break;
						}
					}

					// The whole class string is later bound to fcPrECla of the new subline.
					pcTpVenta = cursor.getString(2);
					prTipo2 = cursor.getInt(3);
					prPrecio = cursor.getFloat(4);
                    lnImporte = MdShared.Redondea(cursor.getFloat(5),piDeciLin);
					piLinea = cursor.getInt(6);

					// A PromExt of type 9 on a row summed as type 10 is handled, and written, as
					// type 10.
					if (prTipo == 9 && prTipo2 == 10) prTipo = 10;

					switch (prTipo) {
					case 2:
	    				// Example: prPrecio 7, prCan1 3, prCan2 2 gives (int)(7/3) = 2, times
	    				// (3-2) = 2. Types 2, 3 and 7 round to getDeciCan; 4, 8, 9 and 10 round to
	    				// getDeciPre.
	    				if (prCan1 != 0) lnImpAux = MdShared.Redondea(((int) (prPrecio / prCan1)) * (prCan1 - prCan2),oGeneral.getDeciCan());
	    				else lnImpAux = 0;
						break;
					case 3:
						// Example: prPrecio 7, prCan1 3, prCan2 1 gives 2 × 1 = 2. The amount is
						// left at zero when the promotion gives no article.
						if (pcObs.trim().equals("") == false)   lnImpAux = MdShared.Redondea(((int) (prPrecio / prCan1)) * prCan2,oGeneral.getDeciCan());
						else lnImpAux = 0;
						break;
					case 4:
						 // Example: lnImporte 50.00 with prCan1 10 gives 5.00.
						 lnImpAux = MdShared.Redondea((lnImporte * prCan1) / 100,oGeneral.getDeciPre());
						break;
					case 7:
		    			// pLeeCanProOfe07 fills pdCan07 and pdAdi07; they are zeroed first so an
		    			// earlier row's values never apply.
		    			pdCan07=0;
		    			pdAdi07=0;
		    			pLeeCanProOfe07("P",lcCLasArt,prPrecio);
		    			if (pdCan07 != 0 && pdAdi07 != 0)  lnImpAux = MdShared.Redondea(TruncaENT(prPrecio/pdCan07) * pdAdi07,oGeneral.getDeciCan());
		    			else lnImpAux = 0;
						break;
					case 8:
                        lnImpAux = MdShared.Redondea((prPrecio * prCan1),oGeneral.getDeciPre());
						break;
					case 9:
					case 10:
                        // pLeeCanPreOfe10 fills piApl10 and pdPre10. Mode 1 is a percentage of the
                        // amount, mode 2 is pdPre10 × prPrecio, and mode 3 is the amount minus
                        // prPrecio × pdPre10. Any other mode gives 0. Example for mode 3: 20 - 10
                        // × 1.5 = 5.
                        piApl10=0;
		    			pdPre10=0;
		    			pLeeCanPreOfe10(prCan2,prPrecio);
		    			if (pdPre10 != 0)
		    			{
		    				if (piApl10==1) lnImpAux = MdShared.Redondea(((pdPre10 * lnImporte) / 100),oGeneral.getDeciPre());
		    				else lnImpAux = 0;
		    				if (piApl10==2) lnImpAux = MdShared.Redondea((pdPre10 * prPrecio),oGeneral.getDeciPre());
		    				if (piApl10==3) lnImpAux = MdShared.Redondea((lnImporte-(prPrecio * pdPre10)),oGeneral.getDeciPre());
		    			}
		    			else
		    			{
		    				lnImpAux = 0;
		    			}
		    			break;
					default:
						lnImpAux = 0;
						break;
					}

					if (lnImpAux != 0 && piLinea != 0 && piLinea != 999999) {

		                oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido , piShEjer , pcShSerie,  piShCentro,  StringToInteger(pcShEmisor),  pdShNumero,  piLinea,  0);
						if (oPedidosLin != null) {
							pcArt = oPedidosLin.getArticulo();
							piPress = oPedidosLin.getPress();
							pcDesc = oPedidosLin.getDesc();
							pcTipArt = oPedidosLin.getTipArt();
							pcRecu=oPedidosLin.getRecu();
							// The recu flag comes from the main line, but "R" on the summed row
							// overrides it.
							if (cursor.getString(9).trim().equals("R")) pcRecu="R";
							piTiva = oPedidosLin.getTIVA();
							pcEst = oPedidosLin.getcTipoIVa();
							piSecc = oPedidosLin.getSecc();
							piDiv = oPedidosLin.getDiv();
							piFam = oPedidosLin.getFam();
							piSF = oPedidosLin.getSf();
							piGru = oPedidosLin.getGru();
							piFab = oPedidosLin.getFab();
							piMar = oPedidosLin.getMar();
							pdMulti = oPedidosLin.getMulti();
							pdUComLin = oPedidosLin.getUCom();
							pdULogLin = oPedidosLin.getULog();

							pcEAlm = oPedidosLin.getEnvAlmCod();
							piPreAlm = oPedidosLin.getEnvAlmPrs();
							pnAlm = oPedidosLin.getEnvAlmCan();

							pcEBas = oPedidosLin.getEnvBasCod();
							piPreBas = oPedidosLin.getEnvBasPrs();
							pnBas = oPedidosLin.getEnvBasCan();

			                pcELog = oPedidosLin.getEnvLogCod();
							piPreLog = oPedidosLin.getEnvLogPrs();
							pnLog = oPedidosLin.getEnvLogCan();

							pcECom = oPedidosLin.getEnvComCod();
							piPreCom = oPedidosLin.getEnvComPrs();
							pnCom =oPedidosLin.getEnvComCan();

							pcECsm = oPedidosLin.getEnvCsmCod();
							piPreCsm = oPedidosLin.getEnvCsmPrs();
							pnCsm =oPedidosLin.getEnvCsmCan();

							pcEPes = oPedidosLin.getEnvPesCod();
							piPrePes = oPedidosLin.getEnvPesPrs();
							pnPes = oPedidosLin.getEnvPesCan();
							
			                oArticulo = gestorART.leeArt(pcArt,String.format(Locale.getDefault(),"%03d",piPress),true);
							if (oArticulo != null) {
								fiTamU = oArticulo.getSumTam();
								fiUndCsm = oArticulo.getUndCsm();
								pcTrz = oArticulo.getTrz();
							}
							// The new subline takes the next number after those still on the line.
							piItem = gestorPEDLIN.NumSubLineas(piLinea,pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero);
							piItem++;
							switch (prTipo) {
							case 2:
								if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) pcDesc = "(-PR.EXT.: AxB " + MdShared.fFormataVer(prCan1,oGeneral.getDeciCan()).trim()+ " x " + MdShared.fFormataVer(prCan2,oGeneral.getDeciCan()).trim()+ " % )";
								else pcDesc = oPromExt.getDesc();

								// The subline quantity is minus the computed units, priced at the
								// line price net of its discount. Example: price 2.00 with 10 %
								// gives 1.80. With TDto "I" the discount is subtracted as an
								// amount, and a negative result becomes 0.
								pdCan = 0 - lnImpAux;

    							pnPrTar = oPedidosLin.getPrecio();
								if (oPedidosLin.getDto()!=0)
								{
									if (oPedidosLin.getTDto().trim().equals("I")) pnPrTar = MdShared.Redondea((pnPrTar-oPedidosLin.getDto()),oGeneral.getDeciPre());
                                    else pnPrTar = MdShared.Redondea((pnPrTar-(oPedidosLin.getDto()*pnPrTar)/100),oGeneral.getDeciPre());
								}
								if (pnPrTar<0) pnPrTar = 0;
								
								pcTrz = "0";
								break;
							case 8:
								if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) pcDesc = "(-PR.EXT.: DTO" + MdShared.fFormataVer(prCan1,oGeneral.getDeciDto()).trim()+ " % )-";
								else pcDesc = oPromExt.getDesc();
	    						// One unit at the absolute amount: a positive amount gives
	    						// quantity -1 and a negative one gives quantity 1, so the price
	    						// written is never negative.
	    						if (lnImpAux > 0) {
	    			                pdCan = -1;
	    						} else {
	    							lnImpAux = 0 - lnImpAux;
	    			                pdCan = 1;
	    						}
								pnPrTar = lnImpAux;
								break;
							case 9:
							case 10:
								if (piApl10==1)
		                        {
									if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) pcDesc = "(-PR.EXT.: TABLA " + MdShared.fFormataVer(prCan2,0).trim()+ " " + MdShared.fFormataVer(pdPre10,2) + " % DTO.)-";
									else pcDesc = oPromExt.getDesc();
		                        }
								if (piApl10==2)
		                        {
									if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) pcDesc = "(-PR.EXT.: TABLA " + MdShared.fFormataVer(prCan2,0).trim()+ " " + MdShared.fFormataVer(pdPre10,oGeneral.getDeciPre()) + " IMP.DTO.)-";
									else pcDesc = oPromExt.getDesc();
		                        }
								if (piApl10==3)
		                        {
									if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) pcDesc = "(-PR.EXT.: TABLA " + MdShared.fFormataVer(prCan2,0).trim()+ " PVP a" + MdShared.fFormataVer(pdPre10,oGeneral.getDeciPre()) + ")-";
									else pcDesc = oPromExt.getDesc();
		                        }
	    						if (lnImpAux > 0) {
	    			                pdCan = -1;
	    						} else {
	    							lnImpAux = 0 - lnImpAux;
	    			                pdCan = 1;
	    						}
								pnPrTar = lnImpAux;
								break;
							case 4:
								if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) pcDesc = "(-PR.EXT.: DTO" + MdShared.fFormataVer(prCan1,oGeneral.getDeciDto()).trim()+ " % )-";
								else pcDesc = oPromExt.getDesc();
								if (lnImpAux > 0) {
									pdCan = -1;
								} else {
									lnImpAux = 0 - lnImpAux;
									pdCan = 1;
								}
								pnPrTar = lnImpAux;
								break;
							case 3:
							case 7:
								// The gift article defaults to the PromExt article for type 3 and
								// to the line's own article for type 7. A TmpNewArt row replaces
								// it, and errors in that lookup are ignored.
								if (prTipo == 7) {
									pcObs = pcArt;
									piObsPres = piPress;
								}

								try {
									oTmpNewArt = gestorTmpNew.lee(prTipo,"P",lcCLasArt);
									if (oTmpNewArt != null) {
										pcObs = oTmpNewArt.getcArt();
										piObsPres = oTmpNewArt.getiPres();
									}
								}
								catch(Exception e) {
									// Sin articulo alternativo: se queda el de la promocion
								}

								oArticulo = gestorART.leeArt(pcObs,String.format(Locale.getDefault(),"%03d",piObsPres),true);
								if (oArticulo != null) {
									pcDesc = oArticulo.getDes();
									pcTipArt = oArticulo.getTipArt();
									piTiva = oArticulo.getTiva();
									pcEst =oArticulo.getcTipoIva();
									// An empty tax type is built from the two-digit TIVA plus
									// "100000", e.g. TIVA 7 gives "07100000", padded to 40.
									if (pcEst.trim().equals("")) pcEst = MdShared.RPAD((String.format(Locale.getDefault(),"%02d",piTiva)+"100000").trim(),40);
					                piSecc = oArticulo.getSecc();
									piDiv = oArticulo.getDiv();
									piFam = oArticulo.getfam();
									piSF = oArticulo.getSubf();
									piGru = oArticulo.getGru();
									piFab = oArticulo.getFab();
									piMar = oArticulo.getMar();
									pdMulti = oArticulo.getMult();
									fiTamU = oArticulo.getSumTam();
									fiUndCsm = oArticulo.getUndCsm();
									pcTrz = oArticulo.getTrz();

									pcEAlm = oArticulo.getEAlm();
									piPreAlm = oArticulo.getPreEAlm();
									pnAlm = oArticulo.getCanEAlm();

									pcEBas = oArticulo.getEBas();
				                    piPreBas = oArticulo.getPreEBas();
									pnBas = oArticulo.getCanEBas();

				                    pcELog = oArticulo.getELog();
				                    piPreLog = oArticulo.getPreELog();
									pnLog = oArticulo.getCanELog();

				                    pcECom =  oArticulo.getECom();
				                    piPreCom = oArticulo.getPreECom();
				                    pnCom = oArticulo.getCanECom();

				                    pcECsm = oArticulo.getECsm();
				                    piPreCsm  = oArticulo.getPreECsm();
				                    pnCsm = oArticulo.getCanECSm();

				                    pcEPes = oArticulo.getEPes();
				                    piPrePes  = oArticulo.getPreEPes();
				                    pnPes = oArticulo.getCanEPes();

									if (prTipo == 3) pcDesc = "(P-OBSQ)" + pcDesc.trim();
									else pcDesc = "(P-PROM)" + pcDesc.trim();
									
									// The description ends up exactly 50 characters long: padded
									// when shorter, cut when longer.
									if (pcDesc.length() <= 50) pcDesc = MdShared.RPAD(pcDesc.trim(),50);
									pcDesc = pcDesc.substring(0, 50);

	    							// Example: 12 units with multiplier 6 give 2 consumption
	    							// units. Article type "2" or multiplier 1 keeps the amount as
	    							// is.
	    							if (pcTipArt.trim().equals("2") || pdMulti == 1) pdCanCsm = lnImpAux;
	    							else pdCanCsm = MdShared.Redondea((lnImpAux / pdMulti),oGeneral.getDeciCan());

									// Reparto en cajas y capas solo si la cantidad es exacta
    								if (pdUComLin > 1) {
										// Example: 24 units with UCom 12 give 2 boxes. With ULog
										// 4, 12 / 4 gives 3 layers. A non-whole quotient leaves
										// the previous values.
										lnCajas = pdCanCsm / pdUComLin;
										if (lnCajas == MdShared.Redondea(lnCajas,0)) {
											pdUCom = pdUComLin;
											pdCanCom = lnCajas;
					        				if (pdULogLin > 1)
					        				{
												lnCapas = pdUComLin / pdULogLin;
						        				if (lnCapas == MdShared.Redondea(lnCapas,0))
						        				{
													pdULog = pdULogLin;
													pdCanLog = lnCapas;
						        				}
					        				}
	                        			}
	    							} else {
				        				if (pdULogLin > 1)
				        				{
											lnCapas = pdCanCsm / pdULogLin;
			        						if (lnCapas == MdShared.Redondea(lnCapas,0))
			        						{
												pdUCom = pdUComLin;
												pdCanCom = pdCanCsm;
												pdULog = pdULogLin;
												pdCanLog = lnCapas;
			        						}
		        						}
	                        		}

									// The gift subline carries the gift article at price 0 and a
									// positive quantity.
									piPress = piObsPres;
									pcArt = pcObs;
									pnPrTar = 0;
									pdCan = lnImpAux;
								}
								break;
							default:
								break;
							}

							// Tare lookups are done only for gift articles, never on a "Pedido"
							// document, and only when getEnvases is not "0". A code that is empty
							// or "-1" means no packaging. Tare values are not reset between rows.
							if (prTipo == 3 || prTipo ==7)
							{
								if (oPedidosCab.getDocDoc().trim().equals("Pedido"))
								{
									// No hay que establecer Envases
								}
								else
								{
									if (oGeneral.getEnvases().trim().equals("0"))
									{
										// No hay que establecer Envases
									}
									else
									{
										if (!pcEAlm.trim().equals("") && !pcEAlm.trim().equals("-1"))
										{	lcArtEnv = pcEAlm;
											liCodArtEnv = piPreAlm;
											if (leeArtEnv(lcArtEnv,String.format(Locale.getDefault(),"%03d",liCodArtEnv))==true)
											{
												pdTaraAlmMo = oArtEnv.getTara();
												pcTaVAlm = oArtEnv.getVArTara();
											}
										}

										if (!pcEBas.trim().equals("") && !pcEBas.trim().equals("-1"))
										{	lcArtEnv = pcEBas;
											liCodArtEnv = piPreBas;
											if (leeArtEnv(lcArtEnv,String.format(Locale.getDefault(),"%03d",liCodArtEnv))==true)
											{
												pdTaraBasMo = oArtEnv.getTara();
												pcTaVBas = oArtEnv.getVArTara();
											}
										}
										
										if (!pcELog.trim().equals("") && !pcELog.trim().equals("-1"))
				                        {	lcArtEnv = pcELog;
				                        	liCodArtEnv = piPreLog;
				                            if (leeArtEnv(lcArtEnv,String.format(Locale.getDefault(),"%03d",liCodArtEnv))==true)
				                            {
				                                pdTaraLogMo = oArtEnv.getTara();
				                                pcTaVLog = oArtEnv.getVArTara();
				                            }
		                        		}
										
										if (!pcECom.trim().equals("") && !pcECom.trim().equals("-1"))
				                        {	lcArtEnv = pcECom;
				                        	liCodArtEnv = piPreCom;
				                            if (leeArtEnv(lcArtEnv,String.format(Locale.getDefault(),"%03d",liCodArtEnv))==true)
				                            {
				                                pdTaraComMo = oArtEnv.getTara();
				                                pcTaVCom = oArtEnv.getVArTara();
				                            }
		                        		}
										
										if (!pcECsm.trim().equals("") && !pcECsm.trim().equals("-1"))
					                    {	lcArtEnv = pcECsm;
					                    	liCodArtEnv = piPreCsm;
					                        if (leeArtEnv(lcArtEnv,String.format(Locale.getDefault(),"%03d",liCodArtEnv))==true)
					                        {
					                            pdTaraCsmMo = oArtEnv.getTara();
					                            pcTaVCsm = oArtEnv.getVArTara();
					                        }
					                    }
										
										if (!pcEPes.trim().equals("") && !pcEPes.trim().equals("-1"))
					                    {	lcArtEnv = pcEPes;
					                    	liCodArtEnv = piPrePes;
					                        if (leeArtEnv(lcArtEnv,String.format(Locale.getDefault(),"%03d",liCodArtEnv))==true)
					                        {
					                            pdTaraPesMo = oArtEnv.getTara();
					                            pcTaVPes = oArtEnv.getVArTara();
					                        }
					                    }
									}
								}
							}

							// Packaging quantities of zero or less are written as 1.
							if (pnAlm<=0) pnAlm=1;
    						if (pnBas<=0) pnBas=1;
                            if (pnLog<=0) pnLog=1;
                            if (pnCom<=0) pnCom=1;
                            if (pnCsm<=0) pnCsm=1;
                            if (pnPes<=0) pnPes=1;
		                    
			            	// The insert is skipped if that subline number is already taken.
			            	if (gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro,  StringToInteger(pcShEmisor), pdShNumero, piLinea, piItem) == false){

                        		if (MdShared.isNumerico(oArticulo.getMed(),0)) StringToInteger(oArticulo.getMed());
                        		
                				lcPrese = "0";
                				if (TienePrese(pcArt)==true) lcPrese = "1";
                				
			                    // Character 10 of CAM set to "0" writes PVP 0.
			                    if (oAgente.getCAM().substring(9,10).trim().equals("0")) pnPvp = 0;
			                    else pnPvp = oArticulo.getPV();

		                    	// No residue fee is written when character 9 of CAM is not "0" and
		                    	// the order's TipoTR or TR is "0". Otherwise the article's group
		                    	// decides, and an unknown group gives type and amount 0.
		                    	if (!oAgente.getCAM().substring(8,9).trim().equals("0") && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0")))
		                    	{
		                    		piGTR = 0;
		                    		piTR = 0;
		                    		pnITR = 0;
		                    	}
		                    	else
		                    	{
		                    		piGTR = oArticulo.getTR();
		                			oResiduos = gestorTR.leeGrupoTR(piGTR);
		                			if (oResiduos != null)
		                			{
		                				piTR = StringToInteger(oResiduos.getTipo());
		                				pnITR = oResiduos.getImporte();
		                			}
		                			else
		                			{
		                				piTR = 0;
		                				pnITR = 0;
		                			}
								}
			                    
			                    // A non-numeric measure is written as 6.
			                    int v_medida_art = 6;
			                    if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)) v_medida_art = Integer.parseInt(oArticulo.getMed().trim());

								// fxTamC fills pdTamC and pdTamU; they are zeroed first so a row
								// never inherits them.
								pdTamC = 0;
								pdTamU = 0;
								fxTamC(pcTipArt,fiTamU,pdMulti,fiUndCsm);
								lcPreBas =gestorART.ClasesArtString(gestorART.ClasesART(pcArt,piPress));

								piId = gestorPEDLIN.siguienteID();
								// Numbers are written straight into the SQL text and strings go in
								// as "?" markers. The 26 markers must match, in order, the 26
								// values bound below and the INSERT column list. fdNum gets the
								// same comma-to-dot replacement as in the WHERE clauses.
								lcDatos2Dim2 = String.format(Locale.getDefault(),"%d", piId)
								+ ",?"
								+ "," + String.format(Locale.getDefault(),"%04d", piShEjer)
								+ ",?"
								+ "," + String.format(Locale.getDefault(),"%d", piShCentro)
								+ "," + String.format(Locale.getDefault(),"%d", StringToInteger(pcShEmisor))
								+ "," + String.format(Locale.getDefault(),"%f", pdShNumero).replace(",", ".")
								+ "," + String.format(Locale.getDefault(),"%03d", piLinea)
								+ "," + String.format(Locale.getDefault(),"%d", piItem)
								+ ",?"
								+ "," + String.format(Locale.getDefault(),"%03d",piPress)
								+ ",?"
								+ ",?"
								+ ",?"

								+ "," + String.format(Locale.getDefault(),"%d", piTiva)
								+ ",?"
								+ "," + String.format(Locale.getDefault(),"%d", piSecc)
								+ "," + String.format(Locale.getDefault(),"%d", piDiv)
								+ "," + String.format(Locale.getDefault(),"%d", piFam)
								+ "," + String.format(Locale.getDefault(),"%d", piSF)
								+ "," + String.format(Locale.getDefault(),"%d", piGru)
								+ "," + String.format(Locale.getDefault(),"%d", piFab)
								+ "," + String.format(Locale.getDefault(),"%d", piMar)
								+ ",?"
								+ "," + String.format(Locale.getDefault(),"%d", v_medida_art)
								+ "," + MdShared.FloatToString(pdMulti, 2)
								+ "," + MdShared.FloatToString(pdUCom, 0)
								+ "," + MdShared.FloatToString(pdULog, 0)
								+ "," + MdShared.FloatToString(oArticulo.getLogBase(), 0)
								+ "," + MdShared.FloatToString(oArticulo.getAlmBase(), 0)
								+ "," + MdShared.FloatToString(oArticulo.getUndAlm(), 2)
								+ "," + String.format(Locale.getDefault(),"%d", 0)
								+ "," + MdShared.FloatToString(0, 2)
								+ "," + MdShared.FloatToString(0, 2)
								+ "," + MdShared.FloatToString(pdCanLog, 2)
								+ "," + MdShared.FloatToString(pdCanCom, 2)
								+ "," + MdShared.FloatToString(pdCanCsm, 2)
								+ "," + MdShared.FloatToString(pdCan, piDeciCan)

								+ ",?"
								+ "," + String.format(Locale.getDefault(), "%d", piPreAlm)
								+ "," + MdShared.FloatToString(pdTaraAlmMo, 2)
								+ ",?"
								+ "," + MdShared.FloatToString(pnAlm, piDeciCan)

								+ ",?"
								+ "," + String.format(Locale.getDefault(), "%d", piPreBas)
								+ "," + MdShared.FloatToString(pdTaraBasMo, 2)
								+ ",?"
								+ "," + MdShared.FloatToString(pnBas, piDeciCan)

								+ ",?"
								+ "," + String.format(Locale.getDefault(),"%d", piPreLog)
								+ "," + MdShared.FloatToString(pdTaraLogMo, 2)
								+ ",?"
								+ "," + MdShared.FloatToString(pnLog, piDeciCan)

								+ ",?"
								+ "," + String.format(Locale.getDefault(),"%d", piPreCom)
								+ "," + MdShared.FloatToString(pdTaraComMo, 2)
								+ ",?"
								+ "," + MdShared.FloatToString(pnCom, piDeciCan)

								+ ",?"
								+ "," + String.format(Locale.getDefault(),"%d", piPreCsm)
								+ "," + MdShared.FloatToString(pdTaraCsmMo, 2)
								+ ",?"
								+ "," + MdShared.FloatToString(pnCsm, piDeciCan)

								+ ",?"
								+ "," + String.format(Locale.getDefault(),"%d", piPrePes)
								+ "," + MdShared.FloatToString(pdTaraPesMo, 2)
								+ ",?"
								+ "," + MdShared.FloatToString(pnPes, piDeciCan)

								+ "," + MdShared.FloatToString(0, piDeciCan)
								+ "," + MdShared.FloatToString(pnPrTar, piDeciPre)
								+ ",'%'"
								+ "," + MdShared.FloatToString(0, piDeciDto)
								+ ",?"
								+ "," + MdShared.FloatToString(pnPvp, 6)
								+ "," + String.format(Locale.getDefault(),"%d", piGTR)
								+ "," + String.format(Locale.getDefault(),"%d", piTR)
								+ "," + MdShared.FloatToString(pnITR, 6)
								+ ",'0','0','0'"
								+ "," + MdShared.FloatToString(0, 2)
								+ "," + MdShared.FloatToString(oArticulo.getAlmPes(), 3)
								+ "," + MdShared.FloatToString(oArticulo.getLogPes(), 3)
								+ "," + MdShared.FloatToString(oArticulo.getComPes(), 3)
								+ "," + MdShared.FloatToString(oArticulo.getSumPes(), 3)
								+ "," + MdShared.FloatToString(oArticulo.getAlmVol(), 3)
								+ "," + MdShared.FloatToString(oArticulo.getLogVol(), 3)
								+ "," + MdShared.FloatToString(oArticulo.getComVol(), 3)
								+ "," + MdShared.FloatToString(oArticulo.getSumVol(), 3)
								+ "," + String.format(Locale.getDefault(),"%d", 0)
								+ ",'0','0','', 0, 0, 0, 0, '', 0, 0, '','0','', 0, 0, 0, 0, 0, '', 0, '','1'"
								+ ",?"
								+ "," + String.format(Locale.getDefault(),"%d", prTipo)
								+ "," + MdShared.FloatToString(prCan1, piDeciPre)
								+ "," + MdShared.FloatToString(prCan2, piDeciPre)
								+ ",?"
								+ ",?"
								+ ",''"
								+ "," + MdShared.FloatToString(BuscaTarifa(), piDeciPre)
								+ ",'',''"
								+ "," + MdShared.FloatToString(oArticulo.getPesAprox(), 4)
								+ "," + MdShared.FloatToString(oArticulo.getTol(), 4)
								+ "," + MdShared.FloatToString(pdTamU, 6)
								+ "," + MdShared.FloatToString(pdTamC, 6)
								+ "," + MdShared.FloatToString(BuscaTarifa(), piDeciPre)
								+ ",'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,' ','1'"
								+ ",?"
								+ ",?"
								+ ", '" + "" + "'"
								+ ", " + 0.0F
								+ ", '" + "" + "',0)";

								// The new subline is written with fcPrE '1', fcTeleventa '0',
								// fcPrEApliFra '1', its promotion class and type, and a subline
								// number above 0. So the next run's first or second pass will pick
								// it up as a subline and delete it before regenerating.
								cRestPromo = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva, fcClasesART, fcClaveAP ,fdPrEExterna,fcPrERefeEsta,fiReserva ) VALUES (" + lcDatos2Dim2;
								db.execSQL(cRestPromo, new Object[] { pcShPedido, pcShSerie, pcArt, lcPrese, String.valueOf(oArticulo.getDOS()), pcDesc, pcTipArt, String.valueOf(oArticulo.getGEsUnd()),
										pcEAlm, pcTaVAlm, pcEBas, pcTaVBas, pcELog, pcTaVLog, pcECom, pcTaVCom, pcECsm, pcTaVCsm, pcEPes, pcTaVPes,
										String.valueOf(oArticulo.getDtopp()), pcTpVenta, pcTrz, pcRecu, pcEst, lcPreBas });
				            }
						}
					}

				} while (cursor.moveToNext());
			}
			cursor.close();

		}
		catch(Exception e) {
			// The error reports the method name; changes already made are not undone.
			AvisoSale("ERROR (fxCPrE)",e.getMessage(),"");
		}
	}

}
