package quaritix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorOfertas;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorResiduos;
import quaritix.bbdd.GestorTmpCalOfe;
import quaritix.bbdd.GestorTmpInv;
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
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

@SuppressWarnings("deprecation")
public class FrmLineas extends Fragment
		implements ArtiDialogFragment.onSubmitListener, FinDialogoFragment.onSubmitListener,
		DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener, WSComprobarExiPed.AsyncResponse {
	// VARIABLES RECIBIDAS
	private static int piShCentro;
	private static int piShEjer;
	private static String pcShSerie, pcShPedido, pcShEmisor;
	private static float pdShNumero;

	// OBJETOS LOCALES
	private Agente oAgente;
	private General oGeneral;
	private Articulo oArticulo, oArtEnv;
	private Ofertas oOferta;
	private PedidosCab oPedidosCab;
	private PedidosLin oPedidosLin;
	private Residuos oResiduos;
	private TmpCalOfe oTmpCalOfe;
	private TmpNewArt oTmpNewArt;

	// GESTORES LOCALES
	private GestorArt gestorART;
	private GestorOfertas gestorOFERTA;
	private GestorPedLIN gestorPEDLIN;
	private GestorResiduos gestorTR;
	private GestorTmpCalOfe gestorTMPOF;
	private GestorTmpInv gestorTMPINV;
	private GestorTmpNew gestorTmpNew;

	// Otras Variables
	private SQLiteDatabase db;
	private int piDeciCan, piDeciPre, piDeciDto, piDeciLin;
	private float pdTamC, pdTamU;
	private boolean plRegalo;
	private String pcDos;
	private int piApl10; // Aplicacion de la oferta de tabla: 1.-% Descuento, 2.-Importe descuento, 3.-Precio

	/**
	 * Filled by pLeeCanPreOfe10 (pdPre10) and pLeeCanProOfe07 (pdCan07, pdAdi07) and read right
	 * after those calls.
	 */
	private float pdPre10, pdCan07, pdAdi07;

	private String pcQuin, pcHoja;

	/**
	 * Rebuilds the offer sublines of the current order in two passes. The first pass adds up the
	 * base lines of each offer into TmpCalOfe and deletes every existing offer subline. The second
	 * pass reads each TmpCalOfe group, works out the offer result in vnPrec and writes one new
	 * subline under the group's base line. Any exception ends both passes and is only shown
	 * through AvisoYN, so rows deleted or written before it stay as they are.
	 */
	private void fxCOfe() {
		int v_iLinea, v_iSubLinea;
		Cursor oDatColOfe;
		String tmpcoe;
		String cRecuOfe;
		float CAN, n_Precio;
		int i_nLinea;
		// Valores que se conservan de una oferta a la siguiente
		String VTAL, VTBA, VTLO, VTCO, VTCS, VTPE;
		String cTrz;
		float lcCAN, undCom, sumTam, undLog, undCsm, nPLogB, nPComB, nPCsmB;
		float nTAl, nTBa, nTLo, nTCo, nTCs, nTPe;
		float vnPrecAnt;
		// Datos de cada oferta
		String vcQue, cQueIni, cQueMed, cQueFin, cQueOfe;
		String c_Vofe;
		int iTipo, n_Vap, iPres, iBase;
		float vnCan, vnAdi, nCanOfe, vnImp, vnPrec;
		float nMitad, nVeces, nPComCal, nPLogCal;
		// Datos de la linea base
		String cArt, cDesc, cDOS, tipoIvaOfe;
		int nPress, n_Tiva, n_Secc, n_Div, n_Fami, n_Sf, n_Gru, n_Fab, n_Mar;
		float n_Mult, n_Und, n_ULog;
		String cUAlm, cBasCod, cLogCod, cComCod, cCsmCod, cPesCod;
		int pAlm, pBas, pLog, pCom, pCsm, pPes;
		float nPAl, nPBa, nPLo, nPCo, nPCs, nPPe;
		String vwDen, vlColOk, cClasesArt;
		float nIPV, n_Vage;
		int n_Vagi, n_Vagi1, n_Vagt;

		// -----------------------------------------------------------------------------
		// HACE LAS OFERTAS/*PROMOCIONES*/ QUE TENGA EL ARTICULO
		// Elimina los registros de PedidosLin y los graba en TmpCalofe
		// Calcula los Saltos
		// Graba los registros de PedidosLin y TmpCalofe
		// -----------------------------------------------------------------------------
		try {
			// Vacia TmpCalOfe
			db.execSQL("DELETE FROM TmpCalOfe");
			// ------------------------------------------------
			// APLICO LOS DESTAJOS DE UNA VEZ POR TODOS
			String sqlquery = "SELECT fiLinea, fiSublinea, fdCan, fdPrecio, fcOfeCla, fiOfeTip, fcArticulo, fiPress, fiUnd, fcRecu " +
					"FROM PedidosLin " +
					"WHERE PedidosLin.fcPed = ?" +
					" AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) +
					" AND PedidosLin.fcSer = ?" +
					" AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) +
					" AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor)) +
					" AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero)
					.replace(",", ".") +
					" AND PedidosLin.fcOfe = '1' AND PedidosLin.fcOfeCla <> '' AND PedidosLin.fcTeleventa = '0'" +
					" AND (PedidosLin.fiOfeTip = 2 OR" +
					" PedidosLin.fiOfeTip = 3 OR PedidosLin.fiOfeTip = 5 OR PedidosLin.fiOfeTip = 7 OR" +
					" PedidosLin.fiOfeTip = 9 OR PedidosLin.fiOfeTip = 11" +
					")" +
					" ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";

			// Order and series are bound as parameters. The other keys are formatted inline, and
			// fdNum has its comma replaced because a locale with a decimal comma prints 12.5 as
			// "12,500000"; after the swap it is "12.500000".
			oDatColOfe = db.rawQuery(sqlquery, new String[]{pcShPedido, pcShSerie});
			if (oDatColOfe.moveToFirst()) {
				do {
					v_iLinea = oDatColOfe.getInt(0);
					v_iSubLinea =  oDatColOfe.getInt(1);
					if (v_iSubLinea == 0) {
						// Los que tienen que calcularse
						tmpcoe = "0";
						// Character 5 of getcVar2() picks which negative-quantity lines go into a
						// separate bonus group ("1"). On "2" every negative line does. On "1" only
						// those whose fcRecu is not "R" do. getcVar2() must hold at least 6
						// characters.
						if (oGeneral.getcVar2().substring(5, 6).trim().equals("2") && oDatColOfe.getFloat(2) < 0)
							tmpcoe = "1"; // BONIFICACION
						if (oGeneral.getcVar2().substring(5, 6).trim().equals("1") && oDatColOfe.getFloat(2) < 0
								&& !oDatColOfe.getString(9).trim().equals("R")) {
							tmpcoe = "1"; // BONIFICACION
						}
						// Read or create the group row, then read it again, so the totals below
						// always have a row to add to.
						oTmpCalOfe = gestorTMPOF.lee(tmpcoe, pcDos, oDatColOfe.getString(4));
						if (oTmpCalOfe == null) {
							i_nLinea = gestorTMPOF.siguienteID();
							gestorTMPOF.GrabaTmp(i_nLinea, pcDos, oDatColOfe.getString(4), oDatColOfe.getInt(5), 0, 0, 0, 0, tmpcoe, "");
							oTmpCalOfe = gestorTMPOF.lee(tmpcoe, pcDos, oDatColOfe.getString(4));
						}
						// Running totals of the group. Stored 5 units for 10.00 plus a line of 3
						// at 2.50 gives CAN 8 and n_Precio 17.50. Each line's amount is rounded to
						// piDeciLin before it is added.
						CAN = oTmpCalOfe.getCantidad() + oDatColOfe.getFloat(2);
						n_Precio = oTmpCalOfe.getImporte() + MdShared.Redondea(oDatColOfe.getFloat(2) * oDatColOfe.getFloat(3), piDeciLin);
						// Once any line of the group has fcRecu "R", the group keeps "R".
						if (oDatColOfe.getString(9).trim().equals("R")) {
							cRecuOfe = "R";
						} else {
							cRecuOfe = oTmpCalOfe.getcRecu();
						}
						gestorTMPOF.ReGrabaTmp(pcDos, oDatColOfe.getString(4), oDatColOfe.getInt(5), CAN, n_Precio, v_iLinea, oDatColOfe.getFloat(3), tmpcoe, cRecuOfe);
					} else {
						//ESTOS REGALOS TIENEN QUE RECALCULARSE Y VOLVERSE A CREAR
						if ((oDatColOfe.getInt(5) == 3 || oDatColOfe.getInt(5) == 7) && !oPedidosCab.getDocDoc().trim().equals("Pedido")) {
							ActuExistencias(oDatColOfe.getString(6), oDatColOfe.getInt(7), 0, 0, "R", oDatColOfe.getFloat(2), oDatColOfe.getInt(8), oDatColOfe.getString(9));
						}
						// Every offer subline is deleted so the second pass can create it again.
						// NumSubLineas later counts only what is left.
						gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, v_iLinea, v_iSubLinea);
					}
				} while (oDatColOfe.moveToNext());
			}
			oDatColOfe.close();
			//-----------------------------------------------
			// CALCULAR LAS OFERTAS/*PROMOCIONES*/
			oDatColOfe = db.rawQuery("SELECT * FROM TmpCalOfe", null);
			// These values are set once before the loop and are not reset for each group. A group
			// that does not overwrite them, for example because its article or container is not
			// found, writes the values left by the previous group.
			if (oDatColOfe.moveToFirst()) {
				VTPE = "";
				cTrz = "0";
				VTAL = VTBA = VTLO = VTCO = VTCS = "0";
				lcCAN = undCom = sumTam = undLog = nPLogB = nPComB = nPCsmB = 0;
				nTAl = nTBa = nTLo = nTCo = nTCs = nTPe = 0;
				vnPrecAnt = 0;
				undCsm = 0;
				do {
					// The offer key has a fixed layout and must be at least 91 characters long.
					// Text fields sit at 0-15, 41-51 and 76-79. Numeric fields are at 15-41, 51-76
					// and 79-91. A text field that is all blank keeps its full width of spaces.
					// One that starts with a non-blank is trimmed. One that starts with a blank
					// keeps its leading spaces.
					vcQue = oDatColOfe.getString(2);
					// Claves alfanumericas de la oferta: en blanco o ajustadas
					cQueIni = vcQue.substring(0, 15);
					if (cQueIni.trim().equals("")) {
						cQueIni = "               ";
					} else if (!cQueIni.substring(0, 1).trim().equals("")) {
						cQueIni = cQueIni.trim();
					}
					cQueMed = vcQue.substring(41, 51);
					if (cQueMed.trim().equals("")) {
						cQueMed = "          ";
					} else if (!cQueMed.substring(0, 1).trim().equals("")) {
						cQueMed = cQueMed.trim();
					}
					cQueFin = vcQue.substring(76, 79);
					if (cQueFin.trim().equals("")) {
						cQueFin = "   ";
					} else if (!cQueFin.substring(0, 1).trim().equals("")) {
						cQueFin = cQueFin.trim();
					}

					// The first argument comes from the tail of the key, positions 85-91. The rest
					// follow the key from left to right.
					oOferta = gestorOFERTA.LeeOferta(StringToInteger(vcQue.substring(85, 91)),
							cQueIni,
							StringToInteger(vcQue.substring(15, 19)),
							StringToInteger(vcQue.substring(19, 22)),
							StringToInteger(vcQue.substring(22, 26)),
							StringToInteger(vcQue.substring(26, 29)),
							StringToInteger(vcQue.substring(29, 32)),
							StringToInteger(vcQue.substring(32, 35)),
							StringToInteger(vcQue.substring(35, 38)),
							StringToInteger(vcQue.substring(38, 41)),
							cQueMed,
							StringToInteger(vcQue.substring(51, 55)),
							StringToInteger(vcQue.substring(55, 58)),
							StringToInteger(vcQue.substring(58, 61)),
							StringToInteger(vcQue.substring(61, 64)),
							StringToInteger(vcQue.substring(64, 67)),
							StringToInteger(vcQue.substring(67, 70)),
							StringToInteger(vcQue.substring(70, 73)),
							StringToInteger(vcQue.substring(73, 76)),
							cQueFin,
							StringToInteger(vcQue.substring(79, 82)),
							StringToInteger(vcQue.substring(82, 85))
					);

					// With no offer found, iTipo stays 0, vnPrec is 0 and no subline is made.
					if (oOferta != null) {
						iTipo = oOferta.getTipo();
						// vnCan and vnAdi mean different things by type: for 11, vnCan is the
						// discount; for 9, vnAdi is the table; for 3, the gift article comes from
						// Obs.
						switch (iTipo) {
							case 2:
								vnCan = oOferta.getCan();
								vnAdi = oOferta.getAdi();
								c_Vofe = "";
								iPres = 0;
								break;
							case 3:
								vnCan = oOferta.getCan();
								vnAdi = oOferta.getAdi();
								c_Vofe = oOferta.getObs();
								iPres = oOferta.getObsPres();
								break;
							case 5:
								vnCan = oOferta.getCan();
								vnAdi = oOferta.getAdi();
								c_Vofe = "";
								iPres = 0;
								break;
							case 11:
								vnCan = oOferta.getDto1();
								vnAdi = 0;
								c_Vofe = "";
								iPres = 0;
								break;
							case 9:
								vnAdi = oOferta.getTari();
								vnCan = 0;
								c_Vofe = "";
								iPres = 0;
								break;
							default:
								vnCan = 0;
								c_Vofe = "";
								vnAdi = 0;
								iPres = 0;
						}
						n_Vap = oOferta.getApli();
					} else {
						c_Vofe = "";
						iTipo = 0;
						vnCan = 0;
						vnAdi = 0;
						n_Vap = 0;
						iPres = 0;
					}
					// QUE
					cQueOfe = oDatColOfe.getString(2);
					// COFE_CAN
					nCanOfe = oDatColOfe.getFloat(4);
					vnImp = MdShared.Redondea(oDatColOfe.getFloat(5), piDeciLin);
					// Columns of SELECT * on TmpCalOfe are read by position: 2 key, 4 quantity, 5
					// amount, 6 base line, 7 price, 9 recu flag.
					iBase = oDatColOfe.getInt(6);
					switch (iTipo) {
						case 11:
							// Second unit offer. nCanOfe 5 gives nMitad 2 after truncation; at
							// price 3.00, vnPrec is 6.00. With n_Vap 1 and vnCan 50, that becomes
							// 3.00. With n_Vap 2 and vnCan 1.00, it becomes 6.00 - 2 = 4.00. With
							// n_Vap 3, it becomes 2 × 1.00 = 2.00.
							nMitad = (int) (nCanOfe / 2);
							vnPrec = nMitad * oDatColOfe.getFloat(7);
							if (vnPrec != 0) {
								if (n_Vap == 1) // Descuento %
									vnPrec = MdShared.Redondea(vnPrec * vnCan / 100,
											oGeneral.getDeciPre());
								if (n_Vap == 2) // Precio
									vnPrec = MdShared.Redondea(vnPrec - nMitad * vnCan,
											oGeneral.getDeciPre());
								if (n_Vap == 3) // Importe descuento
									vnPrec = MdShared.Redondea(nMitad * vnCan,
											oGeneral.getDeciPre());
							}
							break;
						case 2:
							vnCan = oOferta.getCan();
							vnAdi = oOferta.getAdi();
							// Here vnPrec is a quantity, rounded with the quantity decimals. With
							// vnCan 3, vnAdi 2 and nCanOfe 7: (int)(7/3) = 2, and 2 × (3 - 2) = 2
							// units to deduct.
							if (vnCan == 0)
								vnPrec = 0;
							else
								vnPrec = MdShared.Redondea((int) (nCanOfe / vnCan) * (vnCan - vnAdi),
										oGeneral.getDeciCan());
							break;
						case 3:
							// Gift quantity, but only when the offer names a gift article. With
							// vnCan 10, vnAdi 1 and nCanOfe 25, the result is 2 gift units.
							if (c_Vofe.trim().equals(""))
								vnPrec = 0;
							else
								vnPrec = MdShared.Redondea((int) (nCanOfe / vnCan) * vnAdi,
										oGeneral.getDeciCan());
							break;
						case 5:
							if (vnCan == 0) {
								vnPrec = 0;
							} else {
								// With vnCan 3, vnAdi 10.00, price 4.00 and nCanOfe 7: nVeces is
								// 2, so 24.00 - 20.00 = 4.00 left to take off.
								nVeces = (int) (nCanOfe / vnCan);
								vnPrec = oDatColOfe.getFloat(7) * nVeces * vnCan;
								if (vnPrec != 0)
									vnPrec = MdShared.Redondea(vnPrec - nVeces * vnAdi, oGeneral.getDeciPre());
							}
							break;
						case 9:
							// pLeeCanPreOfe10 fills piApl10 and pdPre10, which are reset first so
							// values from an earlier group cannot apply. As a worked case, piApl10
							// 1 with pdPre10 5 on vnImp 100.00 gives 5.00.
							piApl10 = 0;
							pdPre10 = 0;
							pLeeCanPreOfe10(vnAdi, nCanOfe);
							if (pdPre10 == 0) {
								vnPrec = 0;
							} else {
								if (piApl10 == 1)
									vnPrec = MdShared.Redondea(pdPre10 * vnImp / 100, oGeneral.getDeciPre());
								else
									vnPrec = 0;
								if (piApl10 == 2)
									vnPrec = MdShared.Redondea(pdPre10 * nCanOfe, oGeneral.getDeciPre());
								if (piApl10 == 3)
									vnPrec = MdShared.Redondea(vnImp - nCanOfe * pdPre10, oGeneral.getDeciPre());
							}
							break;
						case 7:
							// pLeeCanProOfe07 fills pdCan07 and pdAdi07, which are reset first.
							// The gift quantity is (int)(nCanOfe / pdCan07) × pdAdi07.
							pdCan07 = 0;
							pdAdi07 = 0;
							pLeeCanProOfe07("O", vcQue, nCanOfe);
							if (pdCan07 != 0) {
								if (pdAdi07 != 0) {
									vnPrec = MdShared.Redondea((int) (nCanOfe / pdCan07) * pdAdi07, oGeneral.getDeciCan());
								} else {
									vnPrec = 0;
								}
							} else {
								vnPrec = 0;
							}
							break;
						default:
							vnPrec = 0;
					}
					// A subline is only made for a non-zero result with a base line other than 0
					// and 999999.
					if (vnPrec != 0 && iBase != 0 && iBase != 999999) {
						oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iBase, 0);
						if (oPedidosLin != null) {
							cArt = oPedidosLin.getArticulo();
							nPress = oPedidosLin.getPress();
							cDesc = oPedidosLin.getDesc();
							cDOS = oPedidosLin.getTipArt();
							n_Precio = oPedidosLin.getPrecio();
							n_Tiva = oPedidosLin.getTIVA();
							tipoIvaOfe = oPedidosLin.getcTipoIVa();
							n_Secc = oPedidosLin.getSecc();
							n_Div = oPedidosLin.getDiv();
							n_Fami = oPedidosLin.getFam();
							n_Sf = oPedidosLin.getSf();
							n_Gru = oPedidosLin.getGru();
							n_Fab = oPedidosLin.getFab();
							n_Mar = oPedidosLin.getMar();
							n_Mult = oPedidosLin.getMulti();
							n_Und = oPedidosLin.getUCom();
							n_ULog = oPedidosLin.getULog();
							cRecuOfe = oPedidosLin.getRecu();
							if (oDatColOfe.getString(9).trim().equals("R")) {
								cRecuOfe = "R";
							}
							// ENVASES PARA EL ALMACEN
							cUAlm = oPedidosLin.getEnvAlmCod();
							pAlm = oPedidosLin.getEnvAlmPrs();
							nPAl = oPedidosLin.getEnvAlmCan();
							// ENVASES PARA EL ART. DE VENTA
							cBasCod = oPedidosLin.getEnvBasCod();
							pBas = oPedidosLin.getEnvBasPrs();
							nPBa = oPedidosLin.getEnvBasCan();
							// ENVASES PARA EL ART. LOGISTICO
							cLogCod = oPedidosLin.getEnvLogCod();
							pLog = oPedidosLin.getEnvLogPrs();
							nPLo = oPedidosLin.getEnvLogCan();
							// ENVASES PARA EL ART. COMERCIAL
							cComCod = oPedidosLin.getEnvComCod();
							pCom = oPedidosLin.getEnvComPrs();
							nPCo = oPedidosLin.getEnvComCan();
							// ENVASES PARA EL ARTICULO DE CONSUMO
							cCsmCod = oPedidosLin.getEnvCsmCod();
							pCsm = oPedidosLin.getEnvCsmPrs();
							nPCs = oPedidosLin.getEnvCsmCan();
							// ENVASES PARA EL PESO MEDIO VARIABLE
							cPesCod = oPedidosLin.getEnvPesCod();
							pPes = oPedidosLin.getEnvPesPrs();
							nPPe = oPedidosLin.getEnvPesCan();
						} else {
							// continue goes to the loop test, so the next group follows and
							// vnPrecAnt is left unchanged.
							continue;
						}
						// HAGO UNA SUBLINEA
						oArticulo = gestorART.leeArt(cArt, String.format(Locale.getDefault(), "%03d", nPress), true);
						if (oArticulo != null) {
							sumTam = oArticulo.getSumTam();
							undCsm = oArticulo.getUndCsm();
							cTrz = oArticulo.getTrz();
							undCom = oArticulo.getUndCom();
							undLog = oArticulo.getUndLog();
						}
						// The subline number is one more than the sublines already under iBase, so
						// groups sharing a base line get consecutive numbers.
						v_iSubLinea = gestorPEDLIN.NumSubLineas(iBase, pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero) + 1;
						String strDescLinea = "";
						switch (iTipo) {
							case 3:
							case 7:
								// Type 7 gives the base article itself by default, and type 3
								// gives the one from Obs/ObsPres. A TmpNew entry replaces either.
								// If that lookup throws, the default is kept.
								if (iTipo == 7) {
									c_Vofe = cArt;
									iPres = nPress;
								}
								try {
									oTmpNewArt = gestorTmpNew.lee(iTipo, "O", vcQue);
									if (oTmpNewArt != null) {
										c_Vofe = oTmpNewArt.getcArt();
										iPres = oTmpNewArt.getiPres();
									}
								} catch (Exception ignored) {
								}

								oArticulo = gestorART.leeArt(c_Vofe, String.format(Locale.getDefault(), "%03d", iPres), true);
								if (oArticulo != null) {
									cDesc = oArticulo.getDes();
									cDOS = oArticulo.getTipArt();
									n_Tiva = oArticulo.getTiva();
									tipoIvaOfe = oArticulo.getcTipoIva();
									// An empty VAT type is built from the two-digit n_Tiva. For
									// example, 3 becomes "03100000", padded to 40 characters.
									if (tipoIvaOfe.trim().equals("")) {
										tipoIvaOfe = String.format(Locale.getDefault(), "%02d", n_Tiva) + "100000";
										tipoIvaOfe = MdShared.RPAD(tipoIvaOfe.trim(), 40);
									}
									n_Secc = oArticulo.getSecc();
									n_Div = oArticulo.getDiv();
									n_Fami = oArticulo.getfam();
									n_Sf = oArticulo.getSubf();
									n_Gru = oArticulo.getGru();
									n_Fab = oArticulo.getFab();
									n_Mar = oArticulo.getMar();
									n_Mult = oArticulo.getMult();
									// SACO LA MEDIDA DEL ARTICULO
									sumTam = oArticulo.getSumTam();
									undCsm = oArticulo.getUndCsm();
									cTrz = oArticulo.getTrz();
									// DATOS DE LOS ENVASES PARA EL ALMACEN
									cUAlm = oArticulo.getEAlm();
									pAlm = oArticulo.getPreEAlm();
									nPAl = oArticulo.getCanEAlm();
									// DATOS DE LOS ENVASES PARA EL ART. DE VENTA
									cBasCod = oArticulo.getEBas();
									pBas = oArticulo.getPreEBas();
									nPBa = oArticulo.getCanEBas();
									// DATOS DE LOS ENVASES PARA EL ART. LOGISTICO
									cLogCod = oArticulo.getELog();
									pLog = oArticulo.getPreELog();
									nPLo = oArticulo.getCanELog();
									// DATOS DE LOS ENVASES PARA EL ART. COMERCIAL
									cComCod = oArticulo.getECom();
									pCom = oArticulo.getPreECom();
									nPCo = oArticulo.getCanECom();
									// DATOS DE LOS ENVASES PARA EL ART. CONSUMO
									cCsmCod = oArticulo.getECsm();
									pCsm = oArticulo.getPreECsm();
									nPCs = oArticulo.getCanECSm();
									// DATOS DE LOS ENVASES PARA EL PESO MEDIO VARIABLE
									cPesCod = oArticulo.getEPes();
									pPes = oArticulo.getPreEPes();
									nPPe = oArticulo.getCanEPes();
									// NUMERO DE UNIDADES DE COMPRA EL ARTICULO
									undCom = oArticulo.getUndCom();
									// NUM.UNID.DE COMPRA DEL ARTICULO LOGISTICO
									undLog = oArticulo.getUndLog();
									if (iTipo == 3)
										vwDen = "(A-OBSQ)" + cDesc.trim();
									else
										vwDen = "(A-PROM)" + cDesc.trim();
									// The description is cut or padded to exactly 50 characters,
									// with the 8-character prefix included.
									if (vwDen.length() <= 50)
										vwDen = MdShared.RPAD(vwDen.trim(), 50);
									strDescLinea = vwDen.substring(0, 50);
									//----------------------
									// UNIDADES
									if (cDOS.trim().equals("2") || n_Mult == 1) {
										nPCsmB = vnPrec;
									} else {
										nPCsmB = MdShared.Redondea(vnPrec / n_Mult, oGeneral.getDeciCan());
									}
									//----------------------
									// N.ARTICULOS COMERCIALES
									if (n_Und > 1) {
										nPComCal = nPCsmB / n_Und;
										if (nPComCal == MdShared.Redondea(nPComCal, 0)) {
											//----------------------
											// N.ARTICULOS LOGISTICOS
											if (n_ULog > 1) {
												nPLogCal = n_Und / n_ULog;
												if (nPLogCal == MdShared.Redondea(nPLogCal, 0)) {
													nPLogB = nPLogCal;
													undLog = n_ULog;
												}
											}
											nPComB = nPComCal;
											undCom = n_Und;
										}
									} else if (n_ULog > 1) {
										nPLogCal = nPCsmB / n_ULog;
										if (nPLogCal == MdShared.Redondea(nPLogCal, 0)) {
											nPLogB = nPLogCal;
											nPComB = nPCsmB;
											undLog = n_ULog;
											undCom = n_Und;
										}
									}
									// The subline becomes the gift article with quantity vnPrec
									// and price 0. If the gift article is not found, the price
									// falls back to vnPrecAnt, the base description is used, and
									// lcCAN keeps whatever value it last had.
									nPress = iPres;
									lcCAN = vnPrec;
									cArt = c_Vofe;
									vnPrec = 0;
								} else {
									vnPrec = vnPrecAnt;
									strDescLinea = cDesc;
								}
								break;
							case 2:
								if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals(""))
									strDescLinea = "(-ATIPICO: " + MdShared.fFormataVer(vnCan, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(vnAdi, oGeneral.getDeciCan()).trim() + ")-";
								else
									strDescLinea = oOferta.getDesc();
								// The deduction is written as a negative quantity at the base
								// line's price. For example, 2 units at 1.50 gives -2 × 1.50.
								lcCAN = 0 - vnPrec;
								cTrz = "0";
								vnPrec = n_Precio;
								break;
							case 5:
								if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals(""))
									strDescLinea = "(-ATIPICO: " + MdShared.fFormataVer(vnCan, oGeneral.getDeciCan()).trim() + " a " + MdShared.fFormataVer(vnAdi, oGeneral.getDeciPre()).trim();
								else
									strDescLinea = oOferta.getDesc();
								// The result becomes a single-unit line priced at vnPrec. A
								// positive amount gives quantity -1. A negative one has its sign
								// flipped and gets quantity +1, so the stored price is never
								// negative.
								if (vnPrec > 0) {
									lcCAN = -1;
								} else {
									vnPrec = 0 - vnPrec;
									lcCAN = 1;
								}
								cTrz = "0";
								break;
							case 9:
								if (piApl10 == 1) {
									if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals(""))
										strDescLinea = "(-ATIPICO: TABLA " + MdShared.fFormataVer(vnAdi, 0).trim() + " " + MdShared.fFormataVer(pdPre10, 2) + " % DTO.)-";
									else
										strDescLinea = oOferta.getDesc();
								} else {
									strDescLinea = cDesc;
								}
								if (piApl10 == 2) {
									if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals(""))
										strDescLinea = "(-ATIPICO: TABLA " + MdShared.fFormataVer(vnAdi, 0).trim() + " " + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + " IMP.DTO.)-";
									else
										strDescLinea = oOferta.getDesc();
								}
								if (piApl10 == 3) {
									if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals(""))
										strDescLinea = "(-ATIPICO: TABLA " + MdShared.fFormataVer(vnAdi, 0).trim() + " PVP a" + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + ")-";
									else
										strDescLinea = oOferta.getDesc();
								}
								if (vnPrec > 0) {
									lcCAN = -1;
								} else {
									vnPrec = 0 - vnPrec;
									lcCAN = 1;
								}
								cTrz = "0";
								break;
							case 11:
								if (n_Vap == 1) {
									if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals(""))
										strDescLinea = "(-ATIPICO: " + "2a.Und." + MdShared.fFormataVer(vnCan, 2).trim() + " % DTO)-";
									else
										strDescLinea = oOferta.getDesc();
								} else {
									strDescLinea = cDesc;
								}
								if (n_Vap == 2) {
									if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals(""))
										strDescLinea = "(-ATIPICO: 2a.Und. a " + MdShared.fFormataVer(vnCan, oGeneral.getDeciPre()).trim() + "-)";
									else
										strDescLinea = oOferta.getDesc();
								}
								if (n_Vap == 3) {
									if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals(""))
										strDescLinea = "(-ATIPICO: 2a.Und." + MdShared.fFormataVer(vnCan, oGeneral.getDeciPre()).trim() + " IMP.DTO.)-";
									else
										strDescLinea = oOferta.getDesc();
								}
								if (vnPrec > 0) {
									lcCAN = -1;
								} else {
									vnPrec = 0 - vnPrec;
									lcCAN = 1;
								}
								cTrz = "0";
								break;
							default:
								vnPrec = vnPrecAnt;
								strDescLinea = cDesc;
						}
						// Stock moves only for gift types, only when the article was read, and
						// only outside "Pedido" documents. When the first character of ExiControl
						// is 2 or 3, the line is "R" and stock is short, the article is noted
						// through ActuTmp. Stock is still updated after that.
						if (oArticulo != null && (iTipo == 3 || iTipo == 7)) {
							if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
								// ACTUALIZAR EXISTENCIAS DE REGALOS
								if ((oAgente.getExiControl().substring(0, 1).trim().equals("3") || oAgente.getExiControl().substring(0, 1).trim().equals("2"))
										&& cRecuOfe.trim().equals("R")) {
									if (!HayExistencias(cArt, nPress, lcCAN)) {
										gestorTMPINV.ActuTmp(cArt, nPress, cDesc);
									}
								}
								ActuExistencias(cArt, nPress, lcCAN, 0, cRecuOfe, 0, 0, "R");
								// Container tares are read only when getEnvases() is not "0".
								// Codes that are empty or "-1" are skipped, and their tare keeps
								// its earlier value.
								if (!oGeneral.getEnvases().trim().equals("0")) {
									// CALCULAR LOS IMPORTES DE LOS ENVASES SI LO TUVIERA.........
									// ENVASES PARA EL ALMACEN
									if (!cUAlm.trim().equals("") && !cUAlm.trim().equals("-1")) {
										if (leeArtEnv(cUAlm, String.format(Locale.getDefault(), "%03d", pAlm))) {
											nTAl = oArtEnv.getTara();
											VTAL = oArtEnv.getVArTara();
										}
									}
									// ENVASES PARA EL ART. DE VENTA
									if (!cBasCod.trim().equals("") && !cBasCod.trim().equals("-1")) {
										if (leeArtEnv(cBasCod, String.format(Locale.getDefault(), "%03d", pBas))) {
											nTBa = oArtEnv.getTara();
											VTBA = oArtEnv.getVArTara();
										}
									}
									// ENVASES PARA EL ART. LOGISTICO
									if (!cLogCod.trim().equals("") && !cLogCod.trim().equals("-1")) {
										if (leeArtEnv(cLogCod, String.format(Locale.getDefault(), "%03d", pLog))) {
											nTLo = oArtEnv.getTara();
											VTLO = oArtEnv.getVArTara();
										}
									}
									// ENVASES PARA EL ART. COMERCIAL
									if (!cComCod.trim().equals("") && !cComCod.trim().equals("-1")) {
										if (leeArtEnv(cComCod, String.format(Locale.getDefault(), "%03d", pCom))) {
											nTCo = oArtEnv.getTara();
											VTCO = oArtEnv.getVArTara();
										}
									}
									// ENVASES PARA EL ARTICULO DE CONSUMO
									if (!cCsmCod.trim().equals("") && !cCsmCod.trim().equals("-1")) {
										if (leeArtEnv(cCsmCod, String.format(Locale.getDefault(), "%03d", pCsm))) {
											nTCs = oArtEnv.getTara();
											VTCS = oArtEnv.getVArTara();
										}
									}
									// ENVASES PARA EL PESO MEDIO VARIABLE
									if (!cPesCod.trim().equals("") && !cPesCod.trim().equals("-1")) {
										if (leeArtEnv(cPesCod, String.format(Locale.getDefault(), "%03d", pPes))) {
											nTPe = oArtEnv.getTara();
											VTPE = oArtEnv.getVArTara();
										}
									}
								}
							}
						}
						// PROTECCION DE CANTIDADES
						if (nPAl <= 0) nPAl = 1;
						if (nPBa <= 0) nPBa = 1;
						if (nPLo <= 0) nPLo = 1;
						if (nPCo <= 0) nPCo = 1;
						if (nPCs <= 0) nPCs = 1;
						if (nPPe <= 0) nPPe = 1;
						// GRABA
						if (oArticulo != null && !gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro,
								StringToInteger(pcShEmisor), pdShNumero, iBase, v_iSubLinea)) {
							if (MdShared.isNumerico(oArticulo.getMed(), 0))
								StringToInteger(oArticulo.getMed());
							if (TienePrese(cArt))
								vlColOk = "1";
							else
								vlColOk = "0";
							// Character 9 of CAM set to "0" stores no PVP. The residue fee is zero
							// when character 8 is not "0" and the header's TipoTR or TR is "0".
							// Otherwise the fee comes from the article's TR group.
							if (oAgente.getCAM().substring(9, 10).trim().equals("0"))
								nIPV = 0;
							else
								nIPV = oArticulo.getPV(); // PVP
							// TASA DE RESIDUOS SI LA HUBIERA
							if (!oAgente.getCAM().substring(8, 9).trim().equals("0") && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
								n_Vage = 0;
								n_Vagi = 0;
								n_Vagi1 = 0;
							} else {
								n_Vagi = oArticulo.getTR();
								oResiduos = gestorTR.leeGrupoTR(n_Vagi);
								if (oResiduos != null) {
									n_Vagi1 = StringToInteger(oResiduos.getTipo());
									n_Vage = oResiduos.getImporte();
								} else {
									n_Vage = 0;
									n_Vagi1 = 0;
								}
							}
							// A non-numeric Med stores 6.
							if (MdShared.isNumerico(oArticulo.getMed().trim(), 0))
								n_Vagt = Integer.parseInt(oArticulo.getMed().trim());
							else
								n_Vagt = 6;
							// fxTamC fills these two fields, which are cleared first.
							pdTamC = 0;
							pdTamU = 0;
							fxTamC(cDOS, sumTam, n_Mult, undCsm);
							// plRegalo is only ever set to true here, never back to false.
							if (iTipo == 3 || iTipo == 7)
								plRegalo = true;
							cClasesArt = gestorART.ClasesArtString(gestorART.ClasesART(cArt, nPress));
							int idPed = gestorPEDLIN.siguienteID();
							String c_Vart =
									String.format(Locale.getDefault(), "%d", idPed) + "," +
									"?," +
									String.format(Locale.getDefault(), "%04d", piShEjer) + "," +
									"?," +
									String.format(Locale.getDefault(), "%d", piShCentro) + "," +
									String.format(Locale.getDefault(), "%d", StringToInteger(pcShEmisor)) + "," +
									String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + "," +
									String.format(Locale.getDefault(), "%03d", iBase) + "," +
									String.format(Locale.getDefault(), "%d", v_iSubLinea) + "," +
									"?," +
									String.format(Locale.getDefault(), "%03d", nPress) + "," +
									"?," +
									"?," +
									"?," +
									String.format(Locale.getDefault(), "%d", n_Tiva) + "," +
									"?," +
									String.format(Locale.getDefault(), "%d", n_Secc) + "," +
									String.format(Locale.getDefault(), "%d", n_Div) + "," +
									String.format(Locale.getDefault(), "%d", n_Fami) + "," +
									String.format(Locale.getDefault(), "%d", n_Sf) + "," +
									String.format(Locale.getDefault(), "%d", n_Gru) + "," +
									String.format(Locale.getDefault(), "%d", n_Fab) + "," +
									String.format(Locale.getDefault(), "%d", n_Mar) + "," +
									"?," +
									String.format(Locale.getDefault(), "%d", n_Vagt) + "," +
									MdShared.FloatToString(n_Mult, 2) + "," +
									MdShared.FloatToString(undCom, 0) + "," +
									MdShared.FloatToString(undLog, 0) + "," +
									MdShared.FloatToString(oArticulo.getLogBase(), 0) + "," +
									MdShared.FloatToString(oArticulo.getAlmBase(), 0) + "," +
									MdShared.FloatToString(oArticulo.getUndAlm(), 2) + "," +
									String.format(Locale.getDefault(), "%d", 0) + "," +
									MdShared.FloatToString(0.0F, 2) + "," +
									MdShared.FloatToString(0.0F, 2) + "," +
									MdShared.FloatToString(nPLogB, 2) + "," +
									MdShared.FloatToString(nPComB, 2) + "," +
									MdShared.FloatToString(nPCsmB, 2) + "," +
									MdShared.FloatToString(lcCAN, piDeciCan) + "," +
									"?," +
									String.format(Locale.getDefault(), "%d", pAlm) + "," +
									MdShared.FloatToString(nTAl, 2) + "," +
									"?," +
									MdShared.FloatToString(nPAl, piDeciCan) + "," +
									"?," +
									String.format(Locale.getDefault(), "%d", pBas) + "," +
									MdShared.FloatToString(nTBa, 2) + "," +
									"?," +
									MdShared.FloatToString(nPBa, piDeciCan) + ",?," +
									String.format(Locale.getDefault(), "%d", pLog) + "," +
									MdShared.FloatToString(nTLo, 2) + "," +
									"?," +
									MdShared.FloatToString(nPLo, piDeciCan) + ",?," +
									String.format(Locale.getDefault(), "%d", pCom) + "," +
									MdShared.FloatToString(nTCo, 2) + "," +
									"?," +
									MdShared.FloatToString(nPCo, piDeciCan) + ",?," +
									String.format(Locale.getDefault(), "%d", pCsm) + "," +
									MdShared.FloatToString(nTCs, 2) + "," +
									"?," +
									MdShared.FloatToString(nPCs, piDeciCan) + ",?," +
									String.format(Locale.getDefault(), "%d", pPes) + "," +
									MdShared.FloatToString(nTPe, 2) + "," +
									"?," +
									MdShared.FloatToString(nPPe, piDeciCan) + "," +
									MdShared.FloatToString(0.0F, piDeciCan) + "," +
									MdShared.FloatToString(vnPrec, piDeciPre) + "," +
									"'%'," +
									MdShared.FloatToString(0.0F, piDeciDto) + "," +
									"?," +
									MdShared.FloatToString(nIPV, 6) + "," +
									String.format(Locale.getDefault(), "%d", n_Vagi) + "," +
									String.format(Locale.getDefault(), "%d", n_Vagi1) + "," +
									MdShared.FloatToString(n_Vage, 6) + ",'" +
									"0','0','0'," +
									MdShared.FloatToString(0.0F, 2) + "," +
									MdShared.FloatToString(oArticulo.getAlmPes(), 3) + "," +
									MdShared.FloatToString(oArticulo.getLogPes(), 3) + "," +
									MdShared.FloatToString(oArticulo.getComPes(), 3) + "," +
									MdShared.FloatToString(oArticulo.getSumPes(), 3) + "," +
									MdShared.FloatToString(oArticulo.getAlmVol(), 3) + "," +
									MdShared.FloatToString(oArticulo.getLogVol(), 3) + "," +
									MdShared.FloatToString(oArticulo.getComVol(), 3) + "," +
									MdShared.FloatToString(oArticulo.getSumVol(), 3) + "," +
									String.format(Locale.getDefault(), "%d", 0) +
									",'0','0','', 0, 0, 0, 0, '', 0, 0, '','1',?," +
									String.format(Locale.getDefault(), "%d", iTipo) + "," +
									MdShared.FloatToString(vnCan, piDeciPre) + "," +
									MdShared.FloatToString(vnAdi, piDeciPre) + "," +
									String.format(Locale.getDefault(), "%d", n_Vap) +
									",0,'',0,'','','',0,0,0," +
									"?," +
									"?," +
									"''," +
									MdShared.FloatToString(BuscaTarifa(), piDeciPre) + "," +
									"'',''," + MdShared.FloatToString(oArticulo.getPesAprox(), 4) + "," +
									MdShared.FloatToString(oArticulo.getTol(), 4) + "," +
									MdShared.FloatToString(pdTamU, 6) + "," +
									MdShared.FloatToString(pdTamC, 6) + "," +
									MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'0','',?, ?, '', "+
									"'', 0.0, 0.0, 0.0, 0.0, "+
									"0.0, 0.0,'',?,?,"+
									"'', "+ 0.0F +", '',0" +
									")";
							String c_sqlquery = "INSERT INTO PedidosLin(" +
									"fiPedLin_Ind, " +
									"fcPed ," +
									" fiEje , " +
									"fcSer , " +
									"fiCen , " +
									"fiTer , " +
									"fdNum , " +
									"fiLinea , " +
									"fiSubLinea , " +
									"fcArticulo , " +
									"fiPress , " +
									"fcSiPress , " +
									"fcSiDOS , " +
									"fcDesc , " +
									"fiTIVA , " +
									"fcTipArt , " +
									"fiSecc , " +
									"fiDiv , " +
									"fiFam , " +
									"fiSf , " +
									"fiGru , " +
									"fiFab , " +
									"fiMar , " +
									"fcSiUnd , " +
									"fiMedi , " +
									"fdMulti , " +
									"fdUCom , " +
									"fdULog , " +
									"fdULoB , " +
									"fdCalB , " +
									"fdUAlm , " +
									"fiUnd , " +
									"fdCANAlm , " +
									"fdCANBas , " +
									"fdCANLog ,  " +
									"fdCANCom , " +
									"fdCANCsm , " +
									"fdCan ," +
									"fcEnvAlmCod , " +
									"fiEnvAlmPrs , " +
									"fdEnvAlmTar , " +
									"fcEnvAlmTaV , " +
									"fdEnvAlmCan ," +
									"fcEnvBasCod , " +
									"fiEnvBasPrs , " +
									"fdEnvBasTar , " +
									"fcEnvBasTaV , " +
									"fdEnvBasCan ," +
									"fcEnvLogCod , " +
									"fiEnvLogPrs , " +
									"fdEnvLogTar , " +
									"fcEnvLogTaV , " +
									"fdEnvLogCan ," +
									"fcEnvComCod , " +
									"fiEnvComPrs , " +
									"fdEnvComTar , " +
									"fcEnvComTaV , " +
									"fdEnvComCan ," +
									"fcEnvCsmCod , " +
									"fiEnvCsmPrs , " +
									"fdEnvCsmTar , " +
									"fcEnvCsmTaV , " +
									"fdEnvCsmCan ," +
									"fcEnvPesCod , " +
									"fiEnvPesPrs , " +
									"fdEnvPesTar , " +
									"fcEnvPesTaV , " +
									"fdEnvPesCan ," +
									"fdTara , " +
									"fdPrecio , " +
									"fcTDto , " +
									"fdDto , " +
									"fcDtoPP , " +
									"fdIPV , " +
									"fiGTR ," +
									"fiTR , " +
									"fdITR , " +
									"fcEsEnv , " +
									"fcDep , " +
									"fcFia , " +
									"fdFia , " +
									"fdPesAlm ," +
									"fdPesLog , " +
									"fdPesCom , " +
									"fdPesCsm , " +
									"fdVolAlm , " +
									"fdVolLog , " +
									"fdVolCom , " +
									"fdVolCsm ," +
									"fiProm , " +
									"fcRet , " +
									"fcCoE , " +
									"fcCoECla , " +
									"fiCoETip , " +
									"fdCoEVal , " +
									"fiCoEApli ," +
									"fdCoEPreRES , " +
									"fcCoETipRES , " +
									"fdCoEDtoRES , " +
									"fdCoEPreAJU , " +
									"fcCoELab , " +
									"fcOfe ," +
									"fcOfeCla , " +
									"fiOfeTip , " +
									"fdOfeValor , " +
									"fdOfeAdi , " +
									"fiOfeApli , " +
									"fdOfePreRES ," +
									"fcOfeTipRES , " +
									"fdOfeDtoRES , " +
									"fcOfeLabel , " +
									"fcPrE , " +
									"fcPrECla , " +
									"fiPrETipo , " +
									"fdPrEVal , " +
									"fdPrEAdi , " +
									"fcTrz , " +
									"fcRecu , " +
									"fcForNum , " +
									"fdPrTarifa , " +
									"fcInci , " +
									"fcUltVta , " +
									"fdUndCan , " +
									"fdUndTol , " +
									"fdTamU , " +
									"fdTamC ," +
									"fdPrAju , " +
									"fcTeleventa , " +
									"fcClaveLP , " +
									"fcQuinL," +
									" fcHRL," +
									" fcSubv , " +
									"fcGesAC , " +
									"fdImpu1 , " +
									"fdImpu2 , " +
									"fdImpu3 , " +
									"fdImpu4 , " +
									"fdImpu5 ," +
									"fdImpu6," +
									" fcDesc1," +
									" fcPelTipoIva,"+
									"fcClasesART,"+
									"  fcClaveAP," +
									" fdPrEExterna," +
									"fcPrERefeEsta," +
									" fiReserva" +
									") VALUES (" +
									c_Vart;
							// These 28 values fill the ? placeholders of c_Vart in order, from
							// fcPed to fcClasesART. Adding or moving a ? means changing this array
							// at the same position.
							db.execSQL(c_sqlquery, new Object[]{
									pcShPedido, pcShSerie, cArt, vlColOk, oArticulo.getDOS(), strDescLinea, cDOS,
									oArticulo.getGEsUnd(), cUAlm, VTAL, cBasCod, VTBA, cLogCod, VTLO, cComCod, VTCO,
									cCsmCod, VTCS, cPesCod, VTPE, oArticulo.getDtopp(), cQueOfe, cTrz, cRecuOfe,
									pcQuin, pcHoja, tipoIvaOfe, cClasesArt});
							// When character 17 of getFun() is "1", a GrabaPedidoLinGas row is
							// also written for the new subline.
							if (oGeneral.getFun().substring(17, 18).trim().equals("1"))
								gestorPEDLIN.GrabaPedidoLinGas(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iBase, v_iSubLinea, cArt, nPress);
						}
						// The fallback price for the next group. After a gift is found, this is 0.
						vnPrecAnt = vnPrec;
					}
				} while (oDatColOfe.moveToNext());
			}
			oDatColOfe.close();
		} catch (Exception et) {
			AvisoYN("ERROR (fxCOfe)", et.getMessage(), getActivity());
		}

	}

}
