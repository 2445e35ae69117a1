package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import com.epson.epos2.printer.ReceiveListener;
import java.util.Locale;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorTmpImpInv;
import quaritix.beans.Agente;
import quaritix.beans.Almacen;
import quaritix.beans.MdShared;

/**
 * Inventory listing screen. It fills a temporary print table through gestorIMP from stock and
 * article data, and keeps running totals in pdTOTAL and pdTOTLI.
 */
public class FrmImpriInven extends Activity implements
		ReceiveListener
{
	private Agente oAgente;
	private Almacen oAlmacen;
	private GestorTmpImpInv gestorIMP;

	private GestorAlmacenTRZ gestorALMTRZ;

	/**
	 * Running value total of the printed article lines, each rounded to 2 decimals before it is
	 * added.
	 */
	private float pdTOTAL;
	/**
	 * Count of printed article lines; traceability lines are not counted.
	 */
	private float pdTOTLI;
	/**
	 * Sort order: "2" by name, "3" by family and subfamily, anything else by code.
	 */
	private String pcOrd;
	/**
	 * Stock filter: "Positivas", "Negativas", "No a cero" or "Sin existencias"; any other value
	 * prints every row.
	 */
	private String pcExi;
	/**
	 * "1" adds the value total to the footer.
	 */
	private String pcIImp;
	/**
	 * Tariff, "Tarifa-1" to "Tarifa-6"; any other value prices every line at 0.
	 */
	private String pcVal;
	private String pcCampos;
	private SQLiteDatabase db;
	/**
	 * Grouping for the box split: "Consumo", "Comercial", "Logistica" or "Almacenaje"; any other
	 * value gives no split.
	 */
	private String pcAgru;
	/**
	 * "0" turns off both traceability marks and traceability lines.
	 */
	private String pcTipoTRZ;
	/**
	 * "1" prints traceability lines under each article, unless pcTipoTRZ is "0".
	 */
	private String pcVerTRZ;
	/**
	 * Decimals used for quantities and remainders.
	 */
	private int piDeciCan;
	/**
	 * Decimals used for prices.
	 */
	private int piDeciPre;

	/**
	 * Builds the listing body: one "L" row per article that passes the stock filter, each
	 * optionally followed by its traceability rows. It adds to pdTOTAL and pdTOTLI but never
	 * resets them, so a second run without a reset doubles the footer figures.
	 */
	private boolean CargaCUERPO2()
	{
		Cursor miCursor;

		boolean lbRecu;

		String pcSQL;
		int liNumReg;


		String lcOrden1        = "Articulos.fcArtCodigo, Articulos.fiArtPrese";
		String lcOrden2        = "Articulos.fcArtRes,  Articulos.fcArtCodigo, Articulos.fiArtPrese";
		String lcOrden3        = "Articulos.fcArtDes, Articulos.fcArtCodigo, Articulos.fiArtPrese";
		String lcOrden4        = "Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fcArtCodigo, Articulos.fiArtPrese";

		String lcOrder         = "";

		float ldml_stk;
		float ldml_sto;
		float ldblSus;
		float ldblImp;
		float ldblMult;
		float	ldblUndCsm;
		float	ldblUndCom;
		float	ldblUndLog;
		float ldblT1;
		float ldblT2;
		float ldblT3;
		float ldblT4;
		float ldblT5;
		float ldblT6;
		float ldblPreVen;

		float ldCanInv;
		float ldUndInv;

		float ldSTKS;

		int liContieneTrz;
		float ldResto;

		int liValorNegativo;

		float ldbT;
		float ldUndT;

		String lcCodTZ;

		String lcCodigo;
		int lnNumPre;
		String lcDes;
		String lcRes;
		String lcCbarras;
		String lcCantidad;
		String lcuNidades;
		String lcCajas;
		String lcResto;
		String lcPrecio;
		String lcImporte;
		String lcTrz;
		String lcStk;
		String lcSub;


		lbRecu = false;

		//--PONGO EL ORDEN DE IMPRESION DEL LISTADO
		switch (pcOrd.trim())
		{
			// Sorts by the name that will be printed: short name when the agent's setting is "1",
			// description otherwise.
			case "2":
				if (oAgente.getNomArt().trim().equals("1"))
				{
					lcOrder = lcOrden2;
				} else
				{
					lcOrder = lcOrden3;
				}

				break;

			case "3":
				lcOrder = lcOrden4;
				break;

			case "1":
			default:
				lcOrder = lcOrden1;
				break;
		}

		try
		{
			pcSQL = "";
			pcSQL = pcSQL + "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, " ;
			pcSQL = pcSQL + "Articulos.fcArtRes, Articulos.fdArtMult, Articulos.fdArtUndCsm, " ;
			pcSQL = pcSQL + "Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm, " ;
			pcSQL = pcSQL + "Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, ";
			pcSQL = pcSQL + "Articulos.fdArtTar3, Articulos.fdArtTar4, Articulos.fdArtTar5, " ;
			pcSQL = pcSQL + "Articulos.fdArtTar6, Almacen.fdAlmCan, Almacen.fdAlmUni, Almacen.fcAlmDOS FROM Almacen, Articulos " ;
			pcSQL = pcSQL + "WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo AND Almacen.fiAlmPres = Articulos.fiArtPrese AND " ;
			pcSQL = pcSQL + "Almacen.fcAlmDOS = '0' ORDER BY " + lcOrder;


			miCursor = db.rawQuery(pcSQL, null);

			liNumReg = 0;

			if (miCursor.moveToFirst())
			{
				do
				{
					lcCodigo = miCursor.getString(0);
					lnNumPre = miCursor.getInt(1);
					lcDes = miCursor.getString(2);
					lcRes = miCursor.getString(3);
					ldblMult = miCursor.getFloat(4);
					ldblUndCsm = miCursor.getFloat(6);
					ldblUndCom = miCursor.getFloat(7);
					ldblUndLog = miCursor.getFloat(8);
					lcSub = miCursor.getString(9);
					ldblT1 = miCursor.getFloat(10);
					ldblT2 = miCursor.getFloat(11);
					ldblT3 = miCursor.getFloat(12);
					ldblT4 = miCursor.getFloat(13);
					ldblT5 = miCursor.getFloat(14);
					ldblT6 = miCursor.getFloat(15);
					ldCanInv = miCursor.getFloat(16);
					ldUndInv = miCursor.getFloat(17);

					// A zero multiplier, or article type "2", counts as 1 so that the unit size
					// starts from a usable factor.
					if (ldblMult == 0 || (lcSub.trim().equals("2")))
					{
						ldblMult = 1;
					}

					// Stock from the record read with "1" is added to this row's quantity and
					// units before filtering, so the filters and totals see the sum.
					if (leeAlmacen(lcCodigo, lnNumPre, "1"))
					{
						ldCanInv = ldCanInv + oAlmacen.getdCan();
						ldUndInv = ldUndInv + oAlmacen.getdUnd();
					}


					// Any filter value not listed below keeps the row.
					lbRecu = true;

					//--SI
					//--POSITIVAS (<=0) NO ES VALIDO
					//--NEGATIVAS (>=0) NO ES VALIDO
					//--NO A CERO (=0)  NO ES VALIDO
					//--INVENTARIO COMPLETO NO SE MIRA

					if ((pcExi.trim().equals("Positivas")) && (ldCanInv <= 0))
					{
						lbRecu = false;
					}

					if ((pcExi.trim().equals("Negativas")) && (ldCanInv >= 0))
					{
						lbRecu = false;
					}

					if ((pcExi.trim().equals("No a cero")) && (ldCanInv == 0))
					{
						lbRecu = false;
					}

					if ((pcExi.trim().equals("Sin existencias")) && (ldCanInv != 0))
					{
						lbRecu = false;
					}

					if (lbRecu)
					{
						if (!lcSub.trim().equals("2"))
						{
							// Unit size in base quantity for the chosen grouping. Each level
							// multiplies in one more pack factor read from the article.
							ldml_stk = 0;

							if (pcAgru.trim().equals("Consumo"))
							{
								ldml_stk = ldblMult;
							}

							if (pcAgru.trim().equals("Comercial"))
							{
								ldml_stk = ldblMult * ldblUndCsm;
							}

							if (pcAgru.trim().equals("Logistica"))
							{
								ldml_stk = ldblMult * ldblUndCsm * ldblUndCom;
							}

							if (pcAgru.trim().equals("Almacenaje"))
							{
								ldml_stk = ldblMult * ldblUndCsm * ldblUndCom * ldblUndLog;
							}


							// A zero unit size leaves the quantity unsplit instead of dividing by
							// zero. This happens with an unknown grouping name or a zero factor.
							if (ldml_stk != 0)
							{
								liValorNegativo = 0;

								if (ldCanInv < 0)
								{
									ldSTKS = 0 - ldCanInv;
									ldCanInv = ldSTKS;
									liValorNegativo = 1;
								}

								// Boxes are counted on the absolute quantity and the sign is put
								// back afterwards, so boxes and remainder both carry the stock's
								// sign. Example, Comercial with multiplier 1 and factor 12: 30
								// gives 2 boxes and 6 left; -30 gives -2 and -6.
								ldml_sto = Trunca(0, ldCanInv / ldml_stk);
								ldblSus = ldCanInv % ldml_stk;


								if (liValorNegativo == 1)
								{
									ldCanInv = 0 - ldCanInv;
									ldml_sto = 0 - ldml_sto;
									ldblSus = 0 - ldblSus;
								}
							} else
							{
								ldml_sto = 0;
								ldblSus = 0;
								liValorNegativo = 0;
							}
						} else
						{
							ldml_sto = 0;
							ldblSus = 0;
							liValorNegativo = 0;
						}


						//--PRECIO SEGUN LA TARIFA ELEGIDA (0 SI NINGUNA)
						ldblPreVen = 0;

						if (pcVal.trim().equals("Tarifa-1"))
						{
							ldblPreVen = ldblT1;
						}

						if (pcVal.trim().equals("Tarifa-2"))
						{
							ldblPreVen = ldblT2;
						}

						if (pcVal.trim().equals("Tarifa-3"))
						{
							ldblPreVen = ldblT3;
						}

						if (pcVal.trim().equals("Tarifa-4"))
						{
							ldblPreVen = ldblT4;
						}

						if (pcVal.trim().equals("Tarifa-5"))
						{
							ldblPreVen = ldblT5;
						}

						if (pcVal.trim().equals("Tarifa-6"))
						{
							ldblPreVen = ldblT6;
						}

						// The amount is rounded to 2 decimals before it enters the grand total.
						// With no matching tariff, the price and the amount are both 0.
						ldblImp = MdShared.Redondea(ldCanInv * ldblPreVen, 2);

						// Only article lines add to the total and the count. Traceability lines
						// below are written with amount 0.
						pdTOTAL = pdTOTAL + ldblImp;
						pdTOTLI = pdTOTLI + 1;

						// The traceability mark is set only when traceability is on and the
						// article has traceability records.
						if (pcTipoTRZ.trim().equals("0") || (!gestorALMTRZ.HayTRZ(lcCodigo, lnNumPre)))
						{
							liContieneTrz = 0;
						} else
						{
							liContieneTrz = 1;
						}

						//--AHORA FORMATEO
						lcCantidad = MdShared.fFormataVer(ldCanInv, piDeciCan);
						lcuNidades = MdShared.fFormataVer(ldUndInv, 0);
						lcCajas = MdShared.fFormataVer(ldml_sto, 0);

						// With less than one whole box the remainder prints as 0, not the full
						// quantity. For example, 5 with a box of 12 shows 0 boxes and 0 left.
						if (ldml_sto == 0)
						{
							ldblSus = 0;
						}

						lcResto = MdShared.fFormataVer(ldblSus, piDeciCan);
						lcPrecio = MdShared.fFormataVer(ldblPreVen, piDeciPre);
						lcImporte = MdShared.fFormataVer(ldblImp, 2);

						// The short name replaces the description only when the agent's setting is
						// "1" and a short name exists.
						if (oAgente.getNomArt().trim().equals("1") && (!lcRes.trim().equals("")))
						{
							lcDes = lcRes;
						}

						if (liContieneTrz == 0)
						{
							lcTrz = "0";
						} else
						{
							lcTrz = "1";
						}

						// One counter numbers article lines and their traceability lines together,
						// so numbering stays consecutive and a zero count means nothing was
						// written.
						liNumReg = liNumReg + 1;

						//--MARCA DE CANTIDAD NEGATIVA
						if (liValorNegativo == 1)
						{
							lcStk = "1";
						} else
						{
							lcStk = "0";
						}

						// The code is written as code, slash, presentation padded to three digits;
						// for example, presentation 2 gives "/002".
						gestorIMP.GrabaTmp("L", liNumReg, "", "", lcCodigo  + "/"  +  String.format(Locale.getDefault(), "%03d", lnNumPre), lcDes, lcRes, lcCantidad, lcuNidades, lcCajas, lcResto, lcPrecio, lcImporte, lcTrz, pcCampos, lcSub, lcStk, ldblImp, (int) ldml_sto, piDeciCan, pcAgru);

						//--MIRO SI VAN TRAZABILIDADES
						if ((pcVerTRZ.trim().equals("1")) && (!pcTipoTRZ.trim().equals("0")))
						{
							pcSQL = "" ;

							pcSQL = pcSQL + "SELECT fcTRZLote, fcTRZFecCad, fcTRZFecCon, " ;
							pcSQL = pcSQL + "fcTRZFecEnv, fcTRZFecFab, fdTRZCanti, fdTRZUnd FROM AlmacenTRZ " ;
							// The code is bound as a parameter; the presentation is an int
							// appended to the text.
							pcSQL = pcSQL + "WHERE AlmacenTRZ.fcTrzCodigo = ? AND AlmacenTRZ.fiTrzPres = " + lnNumPre;

							Cursor miCursorT =db.rawQuery(pcSQL, new String[]{lcCodigo});


							if (miCursorT.moveToFirst())
							{
								do
								{
									liNumReg = liNumReg + 1;

									ldbT = miCursorT.getFloat(5);
									ldUndT = miCursorT.getFloat(6);


									//--CONTROLO LA SUBFAMILIA
									if (!lcSub.trim().equals("2"))
									{
										ldml_stk = 0;

										if (pcAgru.trim().equals("Consumo"))
										{
											ldml_stk = ldblMult;
										}

										if (pcAgru.trim().equals("Comercial"))
										{
											ldml_stk = ldblMult * ldblUndCsm;
										}

										if (pcAgru.trim().equals("Logistica"))
										{
											ldml_stk = ldblMult * ldblUndCsm * ldblUndCom;
										}

										if (pcAgru.trim().equals("Almacenaje"))
										{
											ldml_stk = ldblMult * ldblUndCsm * ldblUndCom * ldblUndLog;
										}

										// Each traceability quantity is split the same way as its
										// article line, using that article's factors and grouping.
										if (ldml_stk != 0)
										{
											liValorNegativo = 0;

											if (ldbT < 0)
											{
												ldSTKS = 0 - ldbT;
												ldbT = ldSTKS;
												liValorNegativo = 1;
											}

											ldml_sto = Trunca(0, ldbT / ldml_stk);
											ldResto = ldbT % ldml_stk;

											if (liValorNegativo == 1)
											{
												ldbT = 0 - ldbT;
												ldml_sto = 0 - ldml_sto;
												ldResto = 0 - ldResto;
											}
										} else
										{
											ldml_sto = 0;
											ldResto = 0;
										}
									} else
									{
										ldml_sto = 0;
										ldResto = 0;
									}

									//--RELLENO LAS VARIABLES DE LA LINEA DE TRAZABILIDAD
									lcCodTZ = "TZ";

									lcCantidad = MdShared.fFormataVer(ldbT, piDeciCan);
									lcuNidades = MdShared.fFormataVer(ldUndT, 0);
									lcCajas = MdShared.fFormataVer(ldml_sto, 0);
									if (ldml_sto == 0)
									{
										ldResto = 0;
									}
									lcResto = MdShared.fFormataVer(ldResto, piDeciCan);
									// Lot and the four dates, in query order, fill the slots used
									// for description, short name, bar code, price and amount on
									// article lines.
									lcDes = miCursorT.getString(0);
									lcRes = miCursorT.getString(1);
									lcCbarras = miCursorT.getString(2);
									lcPrecio = miCursorT.getString(3);
									lcImporte = miCursorT.getString(4);

									gestorIMP.GrabaTmp("L", liNumReg, lcCodTZ, lcDes, lcRes, lcCbarras, "", lcCantidad, lcuNidades, lcCajas, lcResto, lcPrecio, lcImporte, "", pcCampos, lcSub, lcStk, 0, (int) ldml_sto , piDeciCan, pcAgru);
								} while (miCursorT.moveToNext() != false);
							}
							miCursorT.close();
						}
					}
				} while (miCursor.moveToNext() != false);
			}
			miCursor.close();


			// An empty result only shows a notice; the method still returns true.
			if (liNumReg == 0)
			{
				AvisoSale("Listado inventario", "No existen datos en las acotaciones", "");

			}


			return true;
		} catch (Exception ex)
		{
			// Rows already written to the temporary table stay, and the caller gets false.
			Toast.makeText(FrmImpriInven.this, ex.getMessage(), Toast.LENGTH_LONG).show();
			lbRecu = false;
		}

		return (lbRecu);
	}


	/**
	 * Same body build as CargaCUERPO2, line for line; a change to one must be made in both.
	 */
	private boolean CargaCUERPOEpson()
	{
		Cursor miCursor;

		boolean lbRecu;

		String pcSQL;
		int liNumReg;


		String lcOrden1        = "Articulos.fcArtCodigo, Articulos.fiArtPrese";
		String lcOrden2        = "Articulos.fcArtRes,  Articulos.fcArtCodigo, Articulos.fiArtPrese";
		String lcOrden3        = "Articulos.fcArtDes, Articulos.fcArtCodigo, Articulos.fiArtPrese";
		String lcOrden4        = "Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fcArtCodigo, Articulos.fiArtPrese";

		String lcOrder         = "";

		float ldml_stk;
		float ldml_sto;
		float ldblSus;
		float ldblImp;
		float ldblMult;
		float	ldblUndCsm;
		float	ldblUndCom;
		float	ldblUndLog;
		float ldblT1;
		float ldblT2;
		float ldblT3;
		float ldblT4;
		float ldblT5;
		float ldblT6;
		float ldblPreVen;

		float ldCanInv;
		float ldUndInv;

		float ldSTKS;

		int liContieneTrz;
		float ldResto;

		int liValorNegativo;

		float ldbT;
		float ldUndT;

		String lcCodTZ;

		String lcCodigo;
		int lnNumPre;
		String lcDes;
		String lcRes;
		String lcCbarras;
		String lcCantidad;
		String lcuNidades;
		String lcCajas;
		String lcResto;
		String lcPrecio;
		String lcImporte;
		String lcTrz;
		String lcStk;
		String lcSub;


		lbRecu = false;

		//--PONGO EL ORDEN DE IMPRESION DEL LISTADO
		switch (pcOrd.trim())
		{
			case "2":
				if (oAgente.getNomArt().trim().equals("1"))
				{
					lcOrder = lcOrden2;
				} else
				{
					lcOrder = lcOrden3;
				}

				break;

			case "3":
				lcOrder = lcOrden4;
				break;

			case "1":
			default:
				lcOrder = lcOrden1;
				break;
		}

		try
		{
			pcSQL = "";
			pcSQL = pcSQL + "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, " ;
			pcSQL = pcSQL + "Articulos.fcArtRes, Articulos.fdArtMult, Articulos.fdArtUndCsm, " ;
			pcSQL = pcSQL + "Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm, " ;
			pcSQL = pcSQL + "Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, ";
			pcSQL = pcSQL + "Articulos.fdArtTar3, Articulos.fdArtTar4, Articulos.fdArtTar5, " ;
			pcSQL = pcSQL + "Articulos.fdArtTar6, Almacen.fdAlmCan, Almacen.fdAlmUni, Almacen.fcAlmDOS FROM Almacen, Articulos " ;
			pcSQL = pcSQL + "WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo AND Almacen.fiAlmPres = Articulos.fiArtPrese AND " ;
			pcSQL = pcSQL + "Almacen.fcAlmDOS = '0' ORDER BY " + lcOrder;


			miCursor = db.rawQuery(pcSQL, null);

			liNumReg = 0;

			if (miCursor.moveToFirst())
			{
				do
				{
					lcCodigo = miCursor.getString(0);
					lnNumPre = miCursor.getInt(1);
					lcDes = miCursor.getString(2);
					lcRes = miCursor.getString(3);
					ldblMult = miCursor.getFloat(4);
					ldblUndCsm = miCursor.getFloat(6);
					ldblUndCom = miCursor.getFloat(7);
					ldblUndLog = miCursor.getFloat(8);
					lcSub = miCursor.getString(9);
					ldblT1 = miCursor.getFloat(10);
					ldblT2 = miCursor.getFloat(11);
					ldblT3 = miCursor.getFloat(12);
					ldblT4 = miCursor.getFloat(13);
					ldblT5 = miCursor.getFloat(14);
					ldblT6 = miCursor.getFloat(15);
					ldCanInv = miCursor.getFloat(16);
					ldUndInv = miCursor.getFloat(17);

					if (ldblMult == 0 || (lcSub.trim().equals("2")))
					{
						ldblMult = 1;
					}

					if (leeAlmacen(lcCodigo, lnNumPre, "1"))
					{
						ldCanInv = ldCanInv + oAlmacen.getdCan();
						ldUndInv = ldUndInv + oAlmacen.getdUnd();
					}


					lbRecu = true;

					//--SI
					//--POSITIVAS (<=0) NO ES VALIDO
					//--NEGATIVAS (>=0) NO ES VALIDO
					//--NO A CERO (=0)  NO ES VALIDO
					//--INVENTARIO COMPLETO NO SE MIRA

					if ((pcExi.trim().equals("Positivas")) && (ldCanInv <= 0))
					{
						lbRecu = false;
					}

					if ((pcExi.trim().equals("Negativas")) && (ldCanInv >= 0))
					{
						lbRecu = false;
					}

					if ((pcExi.trim().equals("No a cero")) && (ldCanInv == 0))
					{
						lbRecu = false;
					}

					if ((pcExi.trim().equals("Sin existencias")) && (ldCanInv != 0))
					{
						lbRecu = false;
					}

					if (lbRecu)
					{
						if (!lcSub.trim().equals("2"))
						{
							ldml_stk = 0;

							if (pcAgru.trim().equals("Consumo"))
							{
								ldml_stk = ldblMult;
							}

							if (pcAgru.trim().equals("Comercial"))
							{
								ldml_stk = ldblMult * ldblUndCsm;
							}

							if (pcAgru.trim().equals("Logistica"))
							{
								ldml_stk = ldblMult * ldblUndCsm * ldblUndCom;
							}

							if (pcAgru.trim().equals("Almacenaje"))
							{
								ldml_stk = ldblMult * ldblUndCsm * ldblUndCom * ldblUndLog;
							}


							if (ldml_stk != 0)
							{
								liValorNegativo = 0;

								if (ldCanInv < 0)
								{
									ldSTKS = 0 - ldCanInv;
									ldCanInv = ldSTKS;
									liValorNegativo = 1;
								}

								// Same signed split as in CargaCUERPO2: 30 with a box of 12 gives
								// 2 and 6, -30 gives -2 and -6.
								ldml_sto = Trunca(0, ldCanInv / ldml_stk);
								ldblSus = ldCanInv % ldml_stk;


								if (liValorNegativo == 1)
								{
									ldCanInv = 0 - ldCanInv;
									ldml_sto = 0 - ldml_sto;
									ldblSus = 0 - ldblSus;
								}
							} else
							{
								ldml_sto = 0;
								ldblSus = 0;
								liValorNegativo = 0;
							}
						} else
						{
							ldml_sto = 0;
							ldblSus = 0;
							liValorNegativo = 0;
						}


						//--PRECIO SEGUN LA TARIFA ELEGIDA (0 SI NINGUNA)
						ldblPreVen = 0;

						if (pcVal.trim().equals("Tarifa-1"))
						{
							ldblPreVen = ldblT1;
						}

						if (pcVal.trim().equals("Tarifa-2"))
						{
							ldblPreVen = ldblT2;
						}

						if (pcVal.trim().equals("Tarifa-3"))
						{
							ldblPreVen = ldblT3;
						}

						if (pcVal.trim().equals("Tarifa-4"))
						{
							ldblPreVen = ldblT4;
						}

						if (pcVal.trim().equals("Tarifa-5"))
						{
							ldblPreVen = ldblT5;
						}

						if (pcVal.trim().equals("Tarifa-6"))
						{
							ldblPreVen = ldblT6;
						}

						ldblImp = MdShared.Redondea(ldCanInv * ldblPreVen, 2);

						pdTOTAL = pdTOTAL + ldblImp;
						pdTOTLI = pdTOTLI + 1;

						if (pcTipoTRZ.trim().equals("0") || (!gestorALMTRZ.HayTRZ(lcCodigo, lnNumPre)))
						{
							liContieneTrz = 0;
						} else
						{
							liContieneTrz = 1;
						}

						//--AHORA FORMATEO
						lcCantidad = MdShared.fFormataVer(ldCanInv, piDeciCan);
						lcuNidades = MdShared.fFormataVer(ldUndInv, 0);
						lcCajas = MdShared.fFormataVer(ldml_sto, 0);

						if (ldml_sto == 0)
						{
							ldblSus = 0;
						}

						lcResto = MdShared.fFormataVer(ldblSus, piDeciCan);
						lcPrecio = MdShared.fFormataVer(ldblPreVen, piDeciPre);
						lcImporte = MdShared.fFormataVer(ldblImp, 2);

						if (oAgente.getNomArt().trim().equals("1") && (!lcRes.trim().equals("")))
						{
							lcDes = lcRes;
						}

						if (liContieneTrz == 0)
						{
							lcTrz = "0";
						} else
						{
							lcTrz = "1";
						}

						liNumReg = liNumReg + 1;

						//--MARCA DE CANTIDAD NEGATIVA
						if (liValorNegativo == 1)
						{
							lcStk = "1";
						} else
						{
							lcStk = "0";
						}

						gestorIMP.GrabaTmp("L", liNumReg, "", "", lcCodigo  + "/"  +  String.format(Locale.getDefault(), "%03d", lnNumPre), lcDes, lcRes, lcCantidad, lcuNidades, lcCajas, lcResto, lcPrecio, lcImporte, lcTrz, pcCampos, lcSub, lcStk, ldblImp, (int) ldml_sto, piDeciCan, pcAgru);

						//--MIRO SI VAN TRAZABILIDADES
						if ((pcVerTRZ.trim().equals("1")) && (!pcTipoTRZ.trim().equals("0")))
						{
							pcSQL = "" ;

							pcSQL = pcSQL + "SELECT fcTRZLote, fcTRZFecCad, fcTRZFecCon, " ;
							pcSQL = pcSQL + "fcTRZFecEnv, fcTRZFecFab, fdTRZCanti, fdTRZUnd FROM AlmacenTRZ " ;
							pcSQL = pcSQL + "WHERE AlmacenTRZ.fcTrzCodigo = ? AND AlmacenTRZ.fiTrzPres = " + lnNumPre;

							Cursor miCursorT =db.rawQuery(pcSQL, new String[]{lcCodigo});


							if (miCursorT.moveToFirst())
							{
								do
								{
									liNumReg = liNumReg + 1;

									ldbT = miCursorT.getFloat(5);
									ldUndT = miCursorT.getFloat(6);


									//--CONTROLO LA SUBFAMILIA
									if (!lcSub.trim().equals("2"))
									{
										ldml_stk = 0;

										if (pcAgru.trim().equals("Consumo"))
										{
											ldml_stk = ldblMult;
										}

										if (pcAgru.trim().equals("Comercial"))
										{
											ldml_stk = ldblMult * ldblUndCsm;
										}

										if (pcAgru.trim().equals("Logistica"))
										{
											ldml_stk = ldblMult * ldblUndCsm * ldblUndCom;
										}

										if (pcAgru.trim().equals("Almacenaje"))
										{
											ldml_stk = ldblMult * ldblUndCsm * ldblUndCom * ldblUndLog;
										}

										if (ldml_stk != 0)
										{
											liValorNegativo = 0;

											if (ldbT < 0)
											{
												ldSTKS = 0 - ldbT;
												ldbT = ldSTKS;
												liValorNegativo = 1;
											}

											ldml_sto = Trunca(0, ldbT / ldml_stk);
											ldResto = ldbT % ldml_stk;

											if (liValorNegativo == 1)
											{
												ldbT = 0 - ldbT;
												ldml_sto = 0 - ldml_sto;
												ldResto = 0 - ldResto;
											}
										} else
										{
											ldml_sto = 0;
											ldResto = 0;
										}
									} else
									{
										ldml_sto = 0;
										ldResto = 0;
									}

									//--RELLENO LAS VARIABLES DE LA LINEA DE TRAZABILIDAD
									lcCodTZ = "TZ";

									lcCantidad = MdShared.fFormataVer(ldbT, piDeciCan);
									lcuNidades = MdShared.fFormataVer(ldUndT, 0);
									lcCajas = MdShared.fFormataVer(ldml_sto, 0);
									if (ldml_sto == 0)
									{
										ldResto = 0;
									}
									lcResto = MdShared.fFormataVer(ldResto, piDeciCan);
									lcDes = miCursorT.getString(0);
									lcRes = miCursorT.getString(1);
									lcCbarras = miCursorT.getString(2);
									lcPrecio = miCursorT.getString(3);
									lcImporte = miCursorT.getString(4);

									gestorIMP.GrabaTmp("L", liNumReg, lcCodTZ, lcDes, lcRes, lcCbarras, "", lcCantidad, lcuNidades, lcCajas, lcResto, lcPrecio, lcImporte, "", pcCampos, lcSub, lcStk, 0, (int) ldml_sto , piDeciCan, pcAgru);
								} while (miCursorT.moveToNext() != false);
							}
							miCursorT.close();
						}
					}
				} while (miCursor.moveToNext() != false);
			}
			miCursor.close();


			if (liNumReg == 0)
			{
				AvisoSale("Listado inventario", "No existen datos en las acotaciones", "");

			}


			return true;
		} catch (Exception ex)
		{
			Toast.makeText(FrmImpriInven.this, ex.getMessage(), Toast.LENGTH_LONG).show();
			lbRecu = false;
		}

		return (lbRecu);
	}


	/**
	 * Writes the single total line "T", numbered 1. It must run after the body, since it reads
	 * pdTOTAL and pdTOTLI. With pcIImp "1" the value total comes first, as "TOTAL INVENTARIO: "
	 * plus the formatted total, then "(Articulos 3)" for three lines; otherwise only the count is
	 * written.
	 */
	private boolean CargaPIE1()
	{
		boolean lbRc;
		String lcStr;

		lbRc = false;

		try
		{
			if (pcIImp.trim().equals("1"))
			{
				lcStr = "";
				lcStr = lcStr + "TOTAL INVENTARIO: ";
				lcStr = lcStr + MdShared.fFormataVer(pdTOTAL, 2);
				lcStr = lcStr + "(";
				lcStr = lcStr + "Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";

				gestorIMP.GrabaTmp("T", 1, "s", lcStr, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");


			} else
			{
				lcStr = "";
				lcStr = lcStr + "(";
				lcStr = lcStr + "Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";

				gestorIMP.GrabaTmp("T", 1, "s", lcStr, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

			}

			// Reached only if the line was written; any failure is swallowed and returned as
			// false.
			lbRc = true;
		} catch (Exception e)
		{
		}


		return (lbRc);
	}


	/**
	 * Same footer as CargaPIE1; a change to one must be made in both.
	 */
	private boolean CargaPIE2()
	{
		boolean lbRc;
		String lcStr;

		lbRc = false;

		try
		{
			if (pcIImp.trim().equals("1"))
			{
				lcStr = "";
				lcStr = lcStr + "TOTAL INVENTARIO: ";
				lcStr = lcStr + MdShared.fFormataVer(pdTOTAL, 2);
				lcStr = lcStr + "(";
				lcStr = lcStr + "Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";

				gestorIMP.GrabaTmp("T", 1, "s", lcStr, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");


			} else
			{
				lcStr = "";
				lcStr = lcStr + "(";
				lcStr = lcStr + "Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";

				gestorIMP.GrabaTmp("T", 1, "s", lcStr, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

			}

			lbRc = true;
		} catch (Exception e)
		{
		}


		return (lbRc);
	}
}
