package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import quaritix.bbdd.GestorTmpIvas;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.TabGesFac;
import quaritix.beans.TabLogi;
import quaritix.beans.TmpIvas;

public class FrmRenta extends Activity {
	private SQLiteDatabase db;
	private GestorTmpIvas gestorTMPIVAS;
	private General oGeneral;
	private PedidosCab oPedidosCab;
	private TabGesFac oTabGesFac;
	private TabLogi oTabLogi;
	private TmpIvas oTmpIvas;
	private String pcDos;
	private String pcShEmisor;
	private String pcShPedido;
	private String pcShSerie;
	private float pdCIVAFin;
	private float pdCREQFin;
	private float pdFinan;
	private float pdPieGesFac;
	private float pdPieLogi;
	private float pdPivaFin;
	private float pdPreqFin;
	private float pdShNumero;
	private float pdTOTALBases;
	private int piDeciLin;
	private int piPieGesTiva;
	private int piPieLogTiva;
	private int piShCentro;
	private int piShEjer;
	private int piTivCli;
	private float pdPieFianza = 0;
	private float pdPieLogPes = 0;
	private float pdPieLogVol = 0;
	private float pdPieLogImp = 0;
	private float pdTOTALREGA = 0;

	private void BaseTOTAL() {
		// Logistics and deposit totals build up line by line below, so they start from zero on
		// each call.
		pdPieFianza = 0;
		pdPieLogPes = 0;
		pdPieLogVol = 0;
		pdPieLogImp = 0;
		piTivCli = -1;

		boolean llResu;
		try {
			// Only rows with a nonempty envase code have their deliveries reset.
			String lcSql = "UPDATE TmpEnvase SET fdEnvEnt = " + MdShared.FloatToString(0, 0) + " WHERE TmpEnvase.fcEnvCod <> ''";
			db.execSQL(lcSql); // Pone a cero las entregas

			gestorTMPIVAS.Acerado();
			piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());
		} catch (Exception ex) {
			AvisoSale("ERROR (BaseTOTAL(1))", ex.getMessage(), "");
		}

		try {
			String lcSql = "SELECT fcTeleventa, fdCan, fdPrecio,"
				+ " fdDto, fcTDto, fiTIVA, fcDtoPP, fdIPV, fcFia,"
				+ " fiTR, fdITR, fdPrTarifa, fcTipArt,"
				+ " fdPesCsm, fdVolCsm, fdCANAlm, fdPesAlm, fdVolAlm,"
				+ " fdCANLog, fdPesLog, fdVolLog, fdCANCom, fdPesCom, fdVolCom, fdCANCsm,"
				+ " fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan,"
				+ " fcEnvBasCod, fiEnvBasPrs, fdCANBas, fdEnvBasCan,"
				+ " fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan,"
				+ " fcEnvComCod, fiEnvComPrs, fdEnvComCan,"
				+ " fcEnvCsmCod, fiEnvCsmPrs, fiUnd, fdEnvCsmCan,"
				+ " fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan"
				+ ", fdEnvPesTar"
				+ ", fcArticulo"
				+ " , fiPress FROM PedidosLin "
				+ " WHERE PedidosLin.fcPed = '" + pcShPedido + "'"
				+ " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer)
				+ " AND PedidosLin.fcSer = '" + pcShSerie + "'"
				+ " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro)
				+ " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor))
				+ " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".")
				+ " AND PedidosLin.fcTeleventa = '0'"
				+ " ORDER BY fiLinea, fiSublinea ";
			Cursor cursor = db.rawQuery(lcSql, null);

			if (cursor.moveToFirst()) {
				do {
					if (cursor.getString(0).trim().equals("0")) { // No TeleVenta
						llResu = true;

						// Solo artículos con fcArtGrefu = '1'
						lcSql = "SELECT fcArtGrefu FROM Articulos"
							+ " WHERE Articulos.fcArtCodigo = '" + MdShared.LPAD(cursor.getString(46), 15) + "'"
							+ " AND Articulos.fiArtPrese = " + cursor.getInt(47)
							+ " AND Articulos.fcArtGrefu = '1'";

						// A line whose article has no row with fcArtGrefu = '1' gives 0 here and
						// takes no part in any total, logistics or deposit.
						if (ExecuteScalar(lcSql) == 0) llResu = false;

						if (llResu) {
							float ldCantidad = 0, ldBaseImponible = 0, ldBaseAcum = 0, ldBasePiePromedio = 0;
							int tiposIva = 0;
							float ldDtoGeneral = 0, ldBasePV = 0, ldBaseTR = 0;

							ldCantidad = cursor.getFloat(1);
							// Example: price 2.5 by quantity 4 gives 10.00; a 10 "%" discount
							// takes 1.00, any other fcTDto takes 0.2 per unit, 0.80 here.
							ldBaseImponible = MdShared.Redondea(cursor.getFloat(2) * ldCantidad, piDeciLin); // Base = Precio * Cantidad

							if (cursor.getFloat(3) != 0) {
								if (cursor.getString(4).trim().equals("%")) {
									ldDtoGeneral = cursor.getFloat(3) * ldBaseImponible / 100; // DtoGeneral = TDtoGeneral * Base / 100
								} else {
									ldDtoGeneral = cursor.getFloat(3) * ldCantidad; // DtoGeneral = TDtoGeneral * Cantidad
								}
								ldBaseImponible -= ldDtoGeneral; // Base = Base - DtoGeneral
							}
							ldBaseImponible = MdShared.Redondea(ldBaseImponible, piDeciLin); // Base = Base - DtoGeneral(Redondeado)
							tiposIva = cursor.getInt(5);

							// Requires GesDOS to have at least two characters; a shorter value
							// throws and AvisoSale reports it.
							if ((pcDos.trim().equals("1")) && (oGeneral.getGesDOS().substring(1, 2).trim().equals("0"))) {
								tiposIva = 0;
							}

							oTmpIvas = gestorTMPIVAS.LeeTmpIvas(tiposIva);

							if (oTmpIvas != null) {
								ldBasePV = oTmpIvas.getBaD();
								ldBasePiePromedio = oTmpIvas.getBasPV();
								ldBaseTR = oTmpIvas.getBasTR();
								// From here ldDtoGeneral holds the running average-type base for
								// this tax type, not a discount, and it is passed as the last
								// argument of Acumula.
								ldDtoGeneral = oTmpIvas.getBasProm();
							} else {
								// With no row for the tax type, the line goes to type 0 and its
								// average base starts from zero.
								oTmpIvas = gestorTMPIVAS.LeeTmpIvas(0);
								ldDtoGeneral = 0;
								tiposIva = 0;
							}

							ldBaseAcum = oTmpIvas.getSub() + ldBaseImponible;

							if (cursor.getString(6).trim().equals("1")) { // DescuentoProntoPago
								ldBasePV = oTmpIvas.getBaD() + ldBaseImponible;
							}

							if (!(oGeneral.getVerde().trim().equals("0")) && oPedidosCab.getPV().trim().equals("1")) {
								float ldImpoPV = MdShared.Redondea(cursor.getFloat(7) * ldCantidad, piDeciLin); // ImportePV = IvasPuntoVerde * Cantidad

								ldBasePiePromedio = oTmpIvas.getBasPV() + ldImpoPV;

								// Verde "2" keeps the green point out of the taxable subtotal; "1"
								// leaves it inside.
								if (oGeneral.getVerde().trim().equals("2")) {
									ldBaseAcum -= ldImpoPV;

									if (cursor.getString(6).trim().equals("1") && cursor.getString(8).trim().equals("0")) {
										ldBasePV -= ldImpoPV;
									}
								}
							}

							if (!(oGeneral.getResiduos().trim().equals("0")) && (cursor.getInt(9) != 0) && oPedidosCab.getTR().trim().equals("1")) {
								float ldImpoTR;
								if (cursor.getInt(9) == 1) { // Porcentaje
									if (oGeneral.getResiduos().trim().equals("1")) { // incluir base imponible
										// Percentage charged on top of the base: base 100 at 5
										// gives 5.00.
										ldImpoTR = MdShared.Redondea(ldBaseImponible * cursor.getFloat(10) / 100, 2); // ImporteTR = Base * CosteResiduosPorcentaje / 100
									} else {
										// With the amount already inside the base, the charge is
										// the part above the net: base 121 at 21 gives 121 - 121 /
										// 1.21 = 21.00.
										ldImpoTR = MdShared.Redondea(ldBaseImponible - ldBaseImponible / ((cursor.getFloat(10) + 100) / 100), 2); // ImporteTR incluido en la base
									}
								} else {
									ldImpoTR = MdShared.Redondea(cursor.getFloat(10) * ldCantidad, piDeciLin); // ImporteTR = CosteResiduos * Cantidad
								}

								ldBaseTR = oTmpIvas.getBasTR() + ldImpoTR;

								// Any other nonzero Residuos value leaves the charge inside the
								// line base, so it is taken out of the subtotal and, for
								// prompt-payment lines that are not deposits, out of the discount
								// base.
								if (oGeneral.getResiduos().trim().equals("2")) { // no incluir base imponible
									ldBaseAcum -= ldImpoTR;

									if (cursor.getString(6).trim().equals("1") && cursor.getString(8).trim().equals("0")) { // TipoDescuentoProntopago
										ldBasePV -= ldImpoTR;
									}
								}
							}

							if ((oPedidosCab.getIvaProm() != 0) && (cursor.getFloat(2) == 0)) { // Tiva Promedio en líneas sin precio
								ldDtoGeneral = oTmpIvas.getBasProm() + MdShared.Redondea(cursor.getFloat(11) * ldCantidad, 2);
							}

							if (cursor.getString(8).trim().equals("1")) pdPieFianza += ldBaseImponible; // Fianza

							if (oPedidosCab.getFacLog().trim().equals("1")) {  // Si/No
								// Type "2" articles use unit weight and volume times quantity;
								// others use the first nonzero quantity among warehouse, logistics
								// and commercial units, and otherwise the consumption units.
								if (cursor.getString(12).trim().equals("2")) {
									pdPieLogPes += cursor.getFloat(13) * ldCantidad;
									pdPieLogVol += ldCantidad * cursor.getFloat(14);
									pdPieLogImp += ldBaseImponible;
								} else {
									if (cursor.getFloat(15) != 0) {
										pdPieLogPes += cursor.getFloat(15) * cursor.getFloat(16);
										pdPieLogVol += cursor.getFloat(15) * cursor.getFloat(17);
									} else if (cursor.getFloat(18) != 0) {
										pdPieLogPes += cursor.getFloat(18) * cursor.getFloat(19);
										pdPieLogVol += cursor.getFloat(18) * cursor.getFloat(20);
									} else if (cursor.getFloat(21) != 0) {
										pdPieLogPes += cursor.getFloat(21) * cursor.getFloat(22);
										pdPieLogVol += cursor.getFloat(21) * cursor.getFloat(23);
									} else { // unidades
										pdPieLogPes += cursor.getFloat(24) * cursor.getFloat(13);
										pdPieLogVol += cursor.getFloat(24) * cursor.getFloat(14);
									}

									pdPieLogImp += ldBaseImponible;
								}
							}

							// Every value passed is the type's stored total plus this line, not
							// just this line's share, so the call stores new running totals.
							gestorTMPIVAS.Acumula(tiposIva, ldBaseAcum, ldBasePV, ldBasePiePromedio, ldBaseTR, ldDtoGeneral);
						}
					}
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception ex) {
			AvisoSale("ERROR (BaseTOTAL(2))", ex.getMessage(), "");
		}
	}

	private void BaseTOTALT() {
		try {
			String lcSql = "SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip";
			Cursor cursor = db.rawQuery(lcSql, null);

			float ldBaseImponible = 0, ldTOTAL = 0;

			if (cursor.moveToFirst()) {
				do {
					float ldSub = cursor.getFloat(1); // Subtotal
					float ldDescuento = 0;

					if (oPedidosCab.getDtoQto() != 0) {
						// Signed percentage of the discount base: base 200 with DtoQto -5 gives
						// -10.00 and a subtotal of 190.
						ldDescuento = MdShared.Redondea(cursor.getFloat(2) * oPedidosCab.getDtoQto() / 100, 2); // BaseDescuento = BaseDto * descuento / 100
						ldSub = cursor.getFloat(1) + ldDescuento; // Subtotal = Subtotal + BaseDescuento
					}

					if ((oGeneral.getVerde().trim().equals("1")) || (oGeneral.getVerde().trim().equals("2")))
						ldSub += cursor.getFloat(3); // Subtotal = Subtotal + PuntoVerde

					ldSub += cursor.getFloat(4); // Subtotal = Subtotal + Residuos
					ldBaseImponible += ldSub; // TotalBases

					gestorTMPIVAS.AcumulaI(cursor.getInt(0), ldDescuento, ldSub);
				} while (cursor.moveToNext());
			}
			cursor.close();

			// Inicio.Logistica ------------------------------------------------------------------
			if (oPedidosCab.getFacLog().trim().equals("1")) {  // Si/No
				// With the fourth Plus character "0", an order whose bases sum to zero gets no
				// logistics charge and type 0.
				if ((oGeneral.getPlus().substring(3, 4).trim().equals("0")) && (ldBaseImponible == 0)) {
					pdPieLogi = 0; // Pie Logística
					piPieLogTiva = 0; // Tipo IVA NTM Logística
				} else {
					if (oTabLogi != null) {
						pdPieLogi = CalcuLogi(); // Pie Logística
						piPieLogTiva = oGeneral.getTivaLog(); // Tipo IVA NT Logística

						// piTivCli is set to -1 before IniIVAS, so if IniIVAS throws, the
						// configured type is kept.
						if (piTivCli != -1) piPieLogTiva = piTivCli; // -1: IniIVAS no devolvió tipo

						if ((pcDos.trim().equals("1")) && (oGeneral.getGesDOS().substring(1, 2).trim().equals("0"))) {
							piPieLogTiva = 0;
						}

						oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);
						gestorTMPIVAS.AcumulaBas(piPieLogTiva, oTmpIvas.getBas() + pdPieLogi);

						// Logistics is added to the bases before the management fee below, so
						// CalGes works on bases that include it; moving this block after
						// management changes the fee.
						ldBaseImponible += pdPieLogi; // TotalBases
					}
				}
			}
			// Fin.Logistica ---------------------------------------------------------------------

			// Inicio.Gestion ------------------------------------------------------------------
			if (!(oPedidosCab.getDocDoc().trim().equals("Pedido")) && (oPedidosCab.getGesFac().trim().equals("1"))) {
				if (oTabGesFac != null) {
					pdPieGesFac = CalGes(ldBaseImponible); // Pie Gestión
					piPieGesTiva = oGeneral.getTivaGF(); // Tipo IVA NT Gestión

					if (piTivCli != -1) piPieGesTiva = piTivCli; // -1: IniIVAS no devolvió tipo

					// Management reads the third character of GesDOS, logistics the second; each
					// needs GesDOS long enough, otherwise the exception ends the whole total.
					if ((pcDos.trim().equals("1")) && (oGeneral.getGesDOS().substring(2, 3).equals("0"))) {
						piPieGesTiva = 0;
					}

					oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieGesTiva);
					gestorTMPIVAS.AcumulaBas(piPieGesTiva, oTmpIvas.getBas() + pdPieGesFac);
				}
			}
			// Fin.Gestion ---------------------------------------------------------------------

			pdTOTALBases = 0;

			lcSql = "SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, fdTmpBasPV, fdTmpBasTR, fdTmpReq FROM TmpIvas ORDER BY fiTmpTip";
			cursor = db.rawQuery(lcSql, null);

			float ldIVA = 0, ldREQ = 0;
			float ldIVAProm = 0, ldREQProm = 0, ldReqPV = 0, ldReqTR = 0;

			if (cursor.moveToFirst()) {
				do {
					// Type 0 rows get no IVA or REQ entry, but their base still counts in the
					// totals below.
					if (cursor.getInt(0) != 0) { // Tipo 0 (sin IVA) no se acumula
						float ldTmpBaseAcum = MdShared.Redondea(cursor.getFloat(1), 2); // Base
						float ldTmpIvasBasProm = MdShared.Redondea(cursor.getFloat(3), 2); // Base promedio
						float ldTmpIva = MdShared.Redondea(cursor.getFloat(2), 2); // IVA

						// Example: base 100.00 at 21 gives 21.00.
						ldIVA = MdShared.Redondea(ldTmpBaseAcum * ldTmpIva / 100, 2); // IVA = Base * Iva / 100

						if (ldTmpIvasBasProm != 0) {
							if (oGeneral.getTivaProm() == 2) { // No generar, sumar a IvaNormal
								ldIVA += MdShared.Redondea(ldTmpIvasBasProm * ldTmpIva / 100, 2); // IVA = Base * Iva / 100 (base promedio)
							}
							if (oGeneral.getTivaProm() == 1) { // Generar otro tipo de Iva
								ldIVAProm = MdShared.Redondea(ldTmpIvasBasProm * ldTmpIva / 100, 2); // IVA = Base * Iva / 100  (base promedio)
							}
						}

						float ldTmpIvasBasPV = MdShared.Redondea(cursor.getFloat(4) * cursor.getFloat(2) / 100, 2); // IvaPuntoVerde = BasePuntoVerde * TIPOIva / 100
						float ldTmpIvasBasTR = MdShared.Redondea(cursor.getFloat(5) * cursor.getFloat(2) / 100, 2); // IvaResiduos = BaseResiduos * TIPOIva / 100

						if (oPedidosCab.getRegFisReq().trim().equals("1")) {
							ldREQ = MdShared.Redondea(cursor.getFloat(1) * cursor.getFloat(6) / 100, 2); // Req = Base * Req / 100

							if (cursor.getFloat(3) != 0.0) {
								if (oGeneral.getTivaProm() == 2) { // No generar, sumar a IvaNormal
									ldREQ += MdShared.Redondea(cursor.getFloat(3) * cursor.getFloat(6) / 100, 2); // Req = Base * Req / 100 (base promedio)
								}
								if (oGeneral.getTivaProm() == 1) { // Generar otro tipo de Iva
									ldREQProm = MdShared.Redondea(cursor.getFloat(3) * cursor.getFloat(6) / 100, 2); // Req = Base * Req / 100 (base promedio)
								}
							}

							ldReqPV = MdShared.Redondea(cursor.getFloat(4) * cursor.getFloat(6) / 100, 2); // PuntoVerdeReq = BasePuntoVerde * REQ / 100
							ldReqTR = MdShared.Redondea(cursor.getFloat(5) * cursor.getFloat(6) / 100, 2); // ResiduosReq = BaseResiduos * REQ / 100
						}

						gestorTMPIVAS.AcumulaIVAS(cursor.getInt(0), ldIVA, ldIVAProm, ldTmpIvasBasPV, ldTmpIvasBasTR, ldREQ, ldREQProm, ldReqPV, ldReqTR);
					}

					// The total adds only base, normal IVA and REQ; average, green point and waste
					// quotas are stored per type but not added here.
					ldTOTAL = ldTOTAL + cursor.getFloat(1) + ldIVA + ldREQ; // Total = Total + Base + Iva + Req
					pdTOTALBases = pdTOTALBases + cursor.getFloat(1); // TotalBases = TotalBases + BaseImponible
				} while (cursor.moveToNext());
			}
			cursor.close();

			if (oPedidosCab.getFinPorce() != 0) {
				// Example: total 1000 at 2 gives 20.00; with a 21 IVA type the quota is 4.20.
				pdFinan = MdShared.Redondea(oPedidosCab.getFinPorce() * ldTOTAL / 100, 2); // Financiación = Total * Porcentaje / 100
			}

			// A negative percentage yields no financing and no IVA or REQ on it.
			if (pdFinan < 0) pdFinan = 0; // Sin financiación negativa

			if ((pdFinan != 0) && (oPedidosCab.getFinIVA() != 0)) {
				oTmpIvas = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());
				pdPivaFin = oTmpIvas.getIVA();
				pdCIVAFin = MdShared.Redondea(pdFinan * oTmpIvas.getIVA() / 100, 2); // CuotaIVA = Financiación * PIVA / 100

				if (oPedidosCab.getRegFisReq().trim().equals("1")) {
					pdPreqFin = oTmpIvas.getREQ();
					if (pdPreqFin != 0) pdCREQFin = MdShared.Redondea(pdFinan * oTmpIvas.getREQ() / 100, 2); // CuotaREQ = Financiación * PREQ / 100
				}
			}

			pdTOTALREGA = MdShared.Redondea(ldTOTAL + pdFinan + pdCIVAFin + pdCREQFin, 2); // Total + Financiación + CuotaIVA + CuotaREQ

		} catch (Exception ex) {
			AvisoSale("ERROR (fxOrdenaT)", ex.getMessage(), "");
		}
	}
}
