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
import quaritix.beans.MdShared;

public class FrmImpriRecarga extends Activity implements ReceiveListener
{
	private SQLiteDatabase db;
	
	private Agente oAgente;
	
	private String pcCampos;
	private String pcAgru, pcVal,pcOrd,pcTipoTRZ, pcVerTRZ;
	private int piDeciPre, piDeciCan;
	/**
	 * Both loaders add to these totals and nothing here sets them back to 0.
	 */
	private float pdTOTAL, pdTOTLI;
	int piRecarga;
	
	private GestorAlmacenTRZ gestorALMTRZ;
	private GestorTmpImpInv gestorIMP;

	/**
	 * Reads the lines of recarga piRecarga with their article data, splits each quantity into
	 * boxes and remainder for grouping pcAgru, prices it at tariff pcVal and writes one row per
	 * line, plus one per lot when traceability is shown, through gestorIMP.
	 */
	private boolean CargaCUERPO2() 
	{ 
		boolean bOK = true; 
		String lcSQL, lcOrdena; 
		
		try 
		{
			// pcOrd "2" sorts by description, or by fcArtRes when the agent's NomArt is "1"; "3"
			// by family and subfamily; "4" by line number; any other value by code and
			// presentation.
			lcOrdena = "A.fcArtCodigo, A.fiArtPrese"; 
			if (pcOrd.trim().equals("2")) 
			{ 
				lcOrdena = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
				if (oAgente.getNomArt().trim().equals("1"))
				{
					lcOrdena = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
				}
			} 
			if (pcOrd.trim().equals("3")) 
			{ 
				lcOrdena = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese"; 
			} 
			if (pcOrd.trim().equals("4")) 
			{ 
				lcOrdena = "B.fiTralLin"; 
			} 
			
			// Only the integer piRecarga and one of the fixed sort strings are built into this
			// query.
			lcSQL = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress," +
					"B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan, B.fdTralUnd," +
					"A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
					"A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt," +
					" A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img " +
					"FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND " +
					"A.fiArtPrese = B.fiTralPress) " +
					"LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
					"WHERE fiTralNum = " + piRecarga + " ORDER BY " + lcOrdena; 
			
			Cursor cursor = db.rawQuery(lcSQL, null); 
			int liNumLin = 0; 
			
			if (cursor.moveToFirst()) 
			{
				do 
				{ 
					// Column indexes follow the SELECT list, so adding or moving a column shifts
					// them: 4 is fiTralLin, 5 fcTralArti, 6 fiTralPress, 9 fdTralCan, 10
					// fdTralUnd, 11 fdArtMult, 13-15 fdArtUndCom/Log/Alm, 21 fcArtTipArt, 22-27
					// the six tariffs.
					int liLin = cursor.getInt(4); 
					String lcCodArt = cursor.getString(5); 
					int liPressArt = cursor.getInt(6); 
					String lcTipoArt = cursor.getString(21); 
					float ldalbcanlog = cursor.getFloat(10); 
					float ldalbcan = cursor.getFloat(9); 
					/*Formateo Datos*/
					String lcDes = cursor.getString(0); 
					String lcResumen = cursor.getString(1); 
					/*Valores del Unidades de Almacenaje*/ 
					float ldUndCSM = cursor.getFloat(11); 
					float ldUndCOM = cursor.getFloat(13); 
					float ldUndLOG = cursor.getFloat(14); 
					float ldUndALM = cursor.getFloat(15); 
					/*Quedamos com las nuevas Tarifas*/  
					float ldTAR1 = cursor.getFloat(22); 
					float ldTAR2 = cursor.getFloat(23); 
					float ldTAR3 = cursor.getFloat(24); 
					float ldTAR4 = cursor.getFloat(25); 
					float ldTAR5 = cursor.getFloat(26); 
					float ldTAR6 = cursor.getFloat(27); 

					// A zero consumption unit becomes 1 so the Consumo grouping never divides by
					// zero; type "2" articles also get 1 and skip the box split below.
					if (ldUndCSM == 0 || lcTipoArt.trim().equals("2")) 
					{ 
						ldUndCSM = 1; 
					} 
					float ldCajas = 0, ldResto = 0; 
					int liNeg = 0; 
					if (!lcTipoArt.trim().equals("2")) 
					{ 
						float ldTotalAgrup = 0; 
						if (pcAgru.trim().equals("Consumo")) 
							ldTotalAgrup=ldUndCSM; 
						if (pcAgru.trim().equals("Comercial")) 
							ldTotalAgrup=ldUndCSM * ldUndCOM; 
						if (pcAgru.trim().equals("Logistica")) 
							ldTotalAgrup=ldUndCSM * ldUndCOM * ldUndLOG; 
						if (pcAgru.trim().equals("Almacenaje")) 
							ldTotalAgrup=ldUndCSM * ldUndCOM * ldUndLOG * ldUndALM; 
						// If pcAgru matches none of the four groupings the divisor stays 0, so
						// boxes and remainder are both 0 and no division is done.
						if (ldTotalAgrup != 0) 
						{ 
							if (ldalbcan < 0) 
							{ 
								ldalbcan = 0-ldalbcan; 
								liNeg = 1; 
							} 
							// Boxes and remainder come from the absolute quantity and then take
							// its sign, e.g. 25 units with Comercial grouping 1 x 12 give 2 boxes
							// and 1 left, and -25 gives -2 boxes and -1 left.
							ldCajas = (float)Trunca(0,(ldalbcan/ldTotalAgrup)); 
							ldResto=ldalbcan%ldTotalAgrup; 
							if (liNeg == 1) //Siempre es en Positivo 
							{ 
								ldalbcan = 0-ldalbcan; 
								ldCajas = 0-ldCajas; 
								ldResto = 0-ldResto; 
							} 
						} else 
						{ 
							ldCajas = 0; 
							ldResto = 0; 
							liNeg = 0; 
						} 
					} else 
					{ 
						ldCajas = 0; 
						ldResto = 0; 
						liNeg = 0; 
					} 	
					/*Cogemos la tarifa con la que estoy Trabajando*/ 
					float ldPrecio=0; 
					// Any pcVal other than Tarifa-1 to Tarifa-6 leaves the price at 0, so the line
					// amount is 0.
					if (pcVal.trim().equals("Tarifa-1")) 
					{ 
						ldPrecio = ldTAR1; 
					} 
					if (pcVal.trim().equals("Tarifa-2")) 
					{ 
						ldPrecio = ldTAR2; 
					} 
					if (pcVal.trim().equals("Tarifa-3")) 
					{ 
						ldPrecio = ldTAR3; 
					} 
					if (pcVal.trim().equals("Tarifa-4")) 
					{ 
						ldPrecio = ldTAR4; 
					} 
					if (pcVal.trim().equals("Tarifa-5")) 
					{ 
					 ldPrecio = ldTAR5; 
					} 
					if (pcVal.trim().equals("Tarifa-6")) 
					{ 
					 ldPrecio = ldTAR6; 
					} 
					// The amount uses the signed quantity, so a negative line subtracts from
					// pdTOTAL, e.g. 25 x 1.35 = 33.75; pdTOTLI counts article lines only, never
					// trace rows.
					float ldImporte = MdShared.Redondea((ldalbcan * ldPrecio), 2); 
					pdTOTAL = pdTOTAL + ldImporte; 
					pdTOTLI = pdTOTLI + 1; 
					//Comprobamos si tam Trazabilidad configurado o si hay Trazabilidad 
					String lcHayTRZ = ""; 
					// With pcTipoTRZ "0" the lookup in gestorALMTRZ is skipped and the line is
					// always marked "0".
					if (pcTipoTRZ.trim().equals("0")) 
					{ 
						lcHayTRZ = "0"; 
					}  else
					{ 
						if (gestorALMTRZ.HayTRZ(lcCodArt, liPressArt) == true)
						{
							lcHayTRZ = "1"; 
						} else 
						{ 
							lcHayTRZ = "0"; 
						} 
					} 
					/*Grabamos un Registro*/ 
					String lcCanNC="", lcUndNC="", lcCajasNC="", lcRestoNC="", lcPreNC="", lcImporteNC=""; 
					lcCanNC = MdShared.fFormataVer(ldalbcan, piDeciCan); 					
					lcUndNC =MdShared.fFormataVer(ldalbcanlog, 0); 
					lcCajasNC = MdShared.fFormataVer(ldCajas, 0); 
					// Quantities below one box print a remainder of 0, e.g. 5 units with a box of
					// 12 show 0 boxes and 0 left.
					if (ldCajas == 0) 
					{ 
						ldResto = 0; 
					} 
					lcRestoNC = MdShared.fFormataVer(ldResto, piDeciCan); 
					lcPreNC = MdShared.fFormataVer(ldPrecio, piDeciPre); 
					lcImporteNC = MdShared.fFormataVer(ldImporte, 2); 	
					
					String lcResumen2 = lcDes; 
					// fcArtRes replaces fcArtDes only when the agent's NomArt is "1" and the
					// summary is not blank; a null summary throws on trim and ends the load
					// through the catch.
					if (oAgente.getNomArt().trim().equals("1")) 
					{ 
						if (lcResumen.trim().equals("")) 
							lcResumen2 = lcDes; 
						else 
							lcResumen2 = lcResumen; 
					} 
					String lcNeg="0"; 
					if (liNeg == 1) 
						lcNeg = "1";
					
					//Grabam a la fens de trabajo el Movimiento
					liNumLin = liNumLin + 1;  
					// The key joins code and presentation padded to three digits, e.g. "A100" and
					// 5 give "A100/005".
					gestorIMP.GrabaTmp("L", liNumLin, "", "", (lcCodArt + "/" + String.format(Locale.getDefault(), "%03d", liPressArt)), lcResumen2, 
							lcResumen, lcCanNC, lcUndNC, lcCajasNC, lcRestoNC, lcPreNC, lcImporteNC, lcHayTRZ, pcCampos, lcTipoArt, lcNeg, ldImporte, (int) ldCajas, piDeciCan, pcAgru); 
					
					// Lots are listed only when pcVerTRZ is "1" and traceability is on; they are
					// matched by this recarga number and the line's fiTralLin.
					if (pcVerTRZ.trim().equals("1"))
					{
						if (!pcTipoTRZ.trim().equals("0"))//Hay trazabilidad
						{
							lcSQL = "SELECT fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab, fdTrzlCan, fdTrzlUnd FROM TRASLINTRZ WHERE TrasLinTRZ.fiTrzlCod = " + piRecarga + " AND TrasLinTRZ.fiTrzlLin = " + liLin; 
							Cursor cursorA = db.rawQuery(lcSQL, null);  
							
							if (cursorA.moveToFirst())
							{
								do 
								{ 
									liNumLin = liNumLin + 1;  
									// Reset for each lot so a type "2" article or a zero grouping
									// writes 0 instead of the values of the previous lot.
									ldCajas = 0;
									ldResto= 0;
									//datos tranzabilidad
									float ldCantidaTRZ, ldUndsTRZ;
									ldCantidaTRZ = cursorA.getFloat(5);
									ldUndsTRZ = cursorA.getFloat(6);
									
									if (!lcTipoArt.trim().equals("2")) 
									{ 
										float ldTotalAgrup = 0; 
										if (pcAgru.trim().equals("Consumo")) 
											ldTotalAgrup=ldUndCSM; 
										if (pcAgru.trim().equals("Comercial")) 
											ldTotalAgrup=ldUndCSM * ldUndCOM; 
										if (pcAgru.trim().equals("Logistica")) 
											ldTotalAgrup=ldUndCSM * ldUndCOM * ldUndLOG; 
										if (pcAgru.trim().equals("Almacenaje")) 
											ldTotalAgrup=ldUndCSM * ldUndCOM * ldUndLOG * ldUndALM; 
										if (ldTotalAgrup != 0) 
										{ 
											int liNegTRZ = 0;
											if (ldCantidaTRZ < 0) 
											{ 
												ldCantidaTRZ = 0-ldCantidaTRZ; 
												liNegTRZ = 1; 
											} 
											ldCajas = (float)Trunca(0,(ldCantidaTRZ/ldTotalAgrup)); 
											ldResto=ldCantidaTRZ%ldTotalAgrup; 
											if (liNegTRZ == 1) 
											{ 
												ldCantidaTRZ = 0-ldCantidaTRZ; 
												ldCajas = 0-ldCajas; 
												ldResto = 0-ldResto; 
											} 
										}
									}
									
									
									
									/*Grabamos un Registro*/ 
									String lcCanNCTRZ="", lcUndNCTRZ="", lcCajasNCTRZ="", lcRestoNCTRZ=""; 
									lcCanNCTRZ = MdShared.fFormataVer(ldCantidaTRZ, piDeciCan); 
									
									lcUndNCTRZ =MdShared.fFormataVer(ldUndsTRZ, 0); 
									lcCajasNCTRZ = MdShared.fFormataVer(ldCajas, 0); 
									if (ldCajas == 0) 
									{ 
										ldResto = 0; 
									} 
									lcRestoNCTRZ = MdShared.fFormataVer(ldResto, piDeciCan); 

									
									// Lot and date strings go in the slots the article row uses
									// for code and description; the amount is 0 so lots never add
									// to the total, and lcNeg is that of the parent line.
									gestorIMP.GrabaTmp("L", liNumLin, "TZ", cursorA.getString(0), cursorA.getString(1), cursorA.getString(2), "", lcCanNCTRZ, 
											lcUndNCTRZ, lcCajasNCTRZ, lcRestoNCTRZ, cursorA.getString(3), cursorA.getString(4), "", pcCampos, lcTipoArt, lcNeg, 0, (int) ldCajas, piDeciCan, pcAgru);
								} while (cursorA.moveToNext());
								
							}
							cursorA.close(); 
						}				
					}
				} while(cursor.moveToNext());
				
			}
			cursor.close(); 
			// The counter is 0 only when the recarga has no lines at all, which is when the notice
			// is shown.
			if (liNumLin == 0)
					AvisoSale("Listado recarga", "No existen datos en las acotaciones",""); 
			
		} catch (Exception ex) 
		{ 
			// Any failure, SQL included, returns false and shows the exception message.
			bOK = false;
			Toast.makeText(FrmImpriRecarga.this ,ex.getMessage(),Toast.LENGTH_LONG).show();
			
		} 
		return bOK; 
	} 
	
	/**
	 * Writes the same rows as CargaCUERPO2, since ldCajas and ldResto start at 0 where that method
	 * sets them in else branches; a change to either method belongs in both.
	 */
	private boolean CargaCUERPOEpson() 
	{ 
		boolean bOK = true; 
		String lcSQL, lcOrdena; 
		
		try 
		{
			lcOrdena = "A.fcArtCodigo, A.fiArtPrese"; 
			if (pcOrd.trim().equals("2")) 
			{ 
				lcOrdena = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
				if (oAgente.getNomArt().trim().equals("1"))
				{
					lcOrdena = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
				}
			} 
			if (pcOrd.trim().equals("3")) 
			{ 
				lcOrdena = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese"; 
			} 
			if (pcOrd.trim().equals("4")) 
			{ 
				lcOrdena = "B.fiTralLin"; 
			} 
			
			lcSQL = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress," +
					"B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan, B.fdTralUnd," +
					"A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
					"A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt," +
					" A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img " +
					"FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND " +
					"A.fiArtPrese = B.fiTralPress) " +
					"LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
					"WHERE fiTralNum = " + piRecarga + " ORDER BY " + lcOrdena; 
			
			Cursor cursor = db.rawQuery(lcSQL, null); 
			int liNumLin = 0; 
			
			if (cursor.moveToFirst()) 
			{
				do 
				{ 
					int liLin = cursor.getInt(4); 
					String lcCodArt = cursor.getString(5); 
					int liPressArt = cursor.getInt(6); 
					String lcTipoArt = cursor.getString(21); 
					float ldalbcanlog = cursor.getFloat(10); 
					float ldalbcan = cursor.getFloat(9); 
					/*Formateo Datos*/
					String lcDes = cursor.getString(0); 
					String lcResumen = cursor.getString(1); 
					/*Valores del Unidades de Almacenaje*/ 
					float ldUndCSM = cursor.getFloat(11); 
					float ldUndCOM = cursor.getFloat(13); 
					float ldUndLOG = cursor.getFloat(14); 
					float ldUndALM = cursor.getFloat(15); 
					/*Quedamos com las nuevas Tarifas*/  
					float ldTAR1 = cursor.getFloat(22); 
					float ldTAR2 = cursor.getFloat(23); 
					float ldTAR3 = cursor.getFloat(24); 
					float ldTAR4 = cursor.getFloat(25); 
					float ldTAR5 = cursor.getFloat(26); 
					float ldTAR6 = cursor.getFloat(27); 
					if (ldUndCSM == 0 || lcTipoArt.trim().equals("2")) 
					{ 
						ldUndCSM = 1; 
					} 
					float ldCajas = 0, ldResto = 0; 
					int liNeg = 0;
					if (!lcTipoArt.trim().equals("2")) 
					{ 
						float ldTotalAgrup = 0; 
									
						if (pcAgru.trim().equals("Consumo")) 
							ldTotalAgrup=ldUndCSM; 
						if (pcAgru.trim().equals("Comercial")) 
							ldTotalAgrup=ldUndCSM * ldUndCOM; 
						if (pcAgru.trim().equals("Logistica")) 
							ldTotalAgrup=ldUndCSM * ldUndCOM * ldUndLOG; 
						if (pcAgru.trim().equals("Almacenaje")) 
							ldTotalAgrup=ldUndCSM * ldUndCOM * ldUndLOG * ldUndALM; 
						if (ldTotalAgrup != 0) 
						{ 
							if (ldalbcan < 0) 
							{ 
								ldalbcan = 0-ldalbcan; 
								liNeg = 1; 
							} 
							ldCajas = (float)Trunca(0,(ldalbcan/ldTotalAgrup)); 
							ldResto=ldalbcan%ldTotalAgrup; 
							if (liNeg == 1) //Siempre es en Positivo 
							{ 
								ldalbcan = 0-ldalbcan; 
								ldCajas = 0-ldCajas; 
								ldResto = 0-ldResto; 
							}
						}
					}	
					/*Cogemos la tarifa con la que estoy Trabajando*/ 
					float ldPrecio=0; 
					if (pcVal.trim().equals("Tarifa-1")) 
					{ 
						ldPrecio = ldTAR1; 
					} 
					if (pcVal.trim().equals("Tarifa-2")) 
					{ 
						ldPrecio = ldTAR2; 
					} 
					if (pcVal.trim().equals("Tarifa-3")) 
					{ 
						ldPrecio = ldTAR3; 
					} 
					if (pcVal.trim().equals("Tarifa-4")) 
					{ 
						ldPrecio = ldTAR4; 
					} 
					if (pcVal.trim().equals("Tarifa-5")) 
					{ 
					 ldPrecio = ldTAR5; 
					} 
					if (pcVal.trim().equals("Tarifa-6")) 
					{ 
					 ldPrecio = ldTAR6; 
					} 
					float ldImporte = MdShared.Redondea((ldalbcan * ldPrecio), 2); 
					pdTOTAL = pdTOTAL + ldImporte; 
					pdTOTLI = pdTOTLI + 1; 
					//Comprobamos si tam Trazabilidad configurado o si hay Trazabilidad 
					String lcHayTRZ = ""; 
					if (pcTipoTRZ.trim().equals("0")) 
					{ 
						lcHayTRZ = "0"; 
					}  else
					{ 
						if (gestorALMTRZ.HayTRZ(lcCodArt, liPressArt) == true)
						{
							lcHayTRZ = "1"; 
						} else 
						{ 
							lcHayTRZ = "0"; 
						} 
					} 
					/*Grabamos un Registro*/ 
					String lcCanNC="", lcUndNC="", lcCajasNC="", lcRestoNC="", lcPreNC="", lcImporteNC=""; 
					lcCanNC = MdShared.fFormataVer(ldalbcan, piDeciCan); 					
					lcUndNC =MdShared.fFormataVer(ldalbcanlog, 0); 
					lcCajasNC = MdShared.fFormataVer(ldCajas, 0); 
					if (ldCajas == 0) 
					{ 
						ldResto = 0; 
					} 
					lcRestoNC = MdShared.fFormataVer(ldResto, piDeciCan); 
					lcPreNC = MdShared.fFormataVer(ldPrecio, piDeciPre); 
					lcImporteNC = MdShared.fFormataVer(ldImporte, 2); 	
					
					String lcResumen2 = lcDes; 
					if (oAgente.getNomArt().trim().equals("1")) 
					{ 
						if (lcResumen.trim().equals("")) 
							lcResumen2 = lcDes; 
						else 
							lcResumen2 = lcResumen; 
					} 
					String lcNeg="0"; 
					if (liNeg == 1) 
						lcNeg = "1";
					
					//Grabam a la fens de trabajo el Movimiento
					liNumLin = liNumLin + 1;  
					gestorIMP.GrabaTmp("L", liNumLin, "", "", (lcCodArt + "/" + String.format(Locale.getDefault(), "%03d", liPressArt)), lcResumen2, 
							lcResumen, lcCanNC, lcUndNC, lcCajasNC, lcRestoNC, lcPreNC, lcImporteNC, lcHayTRZ, pcCampos, lcTipoArt, lcNeg, ldImporte, (int) ldCajas, piDeciCan, pcAgru); 
					if (pcVerTRZ.trim().equals("1"))
					{
						if (!pcTipoTRZ.trim().equals("0"))//Hay trazabilidad
						{
							lcSQL = "SELECT fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab, fdTrzlCan, fdTrzlUnd FROM TRASLINTRZ WHERE TrasLinTRZ.fiTrzlCod = " + piRecarga + " AND TrasLinTRZ.fiTrzlLin = " + liLin; 
							Cursor cursorA = db.rawQuery(lcSQL, null);  
							
							if (cursorA.moveToFirst())
							{
								do 
								{ 
									liNumLin = liNumLin + 1;  
									ldCajas = 0;
									ldResto= 0;
									//datos tranzabilidad
									float ldCantidaTRZ, ldUndsTRZ;
									ldCantidaTRZ = cursorA.getFloat(5);
									ldUndsTRZ = cursorA.getFloat(6);
									
									if (!lcTipoArt.trim().equals("2")) 
									{ 
										float ldTotalAgrup = 0; 
										if (pcAgru.trim().equals("Consumo")) 
											ldTotalAgrup=ldUndCSM; 
										if (pcAgru.trim().equals("Comercial")) 
											ldTotalAgrup=ldUndCSM * ldUndCOM; 
										if (pcAgru.trim().equals("Logistica")) 
											ldTotalAgrup=ldUndCSM * ldUndCOM * ldUndLOG; 
										if (pcAgru.trim().equals("Almacenaje")) 
											ldTotalAgrup=ldUndCSM * ldUndCOM * ldUndLOG * ldUndALM; 
										if (ldTotalAgrup != 0) 
										{ 
											int liNegTRZ = 0;
											if (ldCantidaTRZ < 0) 
											{ 
												ldCantidaTRZ = 0-ldCantidaTRZ; 
												liNegTRZ = 1; 
											} 
											ldCajas = (float)Trunca(0,(ldCantidaTRZ/ldTotalAgrup)); 
											ldResto=ldCantidaTRZ%ldTotalAgrup; 
											if (liNegTRZ == 1) 
											{ 
												ldCantidaTRZ = 0-ldCantidaTRZ; 
												ldCajas = 0-ldCajas; 
												ldResto = 0-ldResto; 
											} 
										}
									}
									
									
									
									/*Grabamos un Registro*/ 
									String lcCanNCTRZ="", lcUndNCTRZ="", lcCajasNCTRZ="", lcRestoNCTRZ=""; 
									lcCanNCTRZ = MdShared.fFormataVer(ldCantidaTRZ, piDeciCan); 
									
									lcUndNCTRZ =MdShared.fFormataVer(ldUndsTRZ, 0); 
									lcCajasNCTRZ = MdShared.fFormataVer(ldCajas, 0); 
									if (ldCajas == 0) 
									{ 
										ldResto = 0; 
									} 
									lcRestoNCTRZ = MdShared.fFormataVer(ldResto, piDeciCan); 

									
									gestorIMP.GrabaTmp("L", liNumLin, "TZ", cursorA.getString(0), cursorA.getString(1), cursorA.getString(2), "", lcCanNCTRZ, 
											lcUndNCTRZ, lcCajasNCTRZ, lcRestoNCTRZ, cursorA.getString(3), cursorA.getString(4), "", pcCampos, lcTipoArt, lcNeg, 0, (int) ldCajas, piDeciCan, pcAgru);
								} while (cursorA.moveToNext());
								
							}
							cursorA.close(); 
						}				
					}
				} while(cursor.moveToNext());
				
			}
			cursor.close(); 
			if (liNumLin == 0)
					AvisoSale("Listado recarga", "No existen datos en las acotaciones",""); 
			
		} catch (Exception ex) 
		{ 
			bOK = false;
			Toast.makeText(FrmImpriRecarga.this ,ex.getMessage(),Toast.LENGTH_LONG).show();
			
		} 
		return bOK; 
	} 

}
