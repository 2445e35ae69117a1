package quaritix.app;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorAlmaWW;
import quaritix.bbdd.GestorAlmaWWTRZ;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorTmpONE;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.TmpONE;
import quaritix.ficha.ScrollViewListener;
import quaritix.uti.ArtiDialogFragment;

public class FrmFichaGRE extends Fragment implements
		View.OnClickListener,
		ScrollViewListener,
		ArtiDialogFragment.onSubmitListener {

	private General oGeneral;

	/**
	 * These are static, so they are shared by every instance of this fragment and outlive a single
	 * one.
	 */
	private static String pcFichaCriterio;

	private static String pcShSerie;
	private static int piShEjer;
	private static int piShCentro;
	private static String pcShEmisor;
	private static float pdShNumero;
	private static float pdTamU;
	private static float pdTamC;
	private static String pcShPedido;

	private String pcDos;
	private int piTabNego;
	private int piDeciCan;
	boolean plAmarillo;
	int piSSpOrden;
	private boolean plOrdenArtiDes; // ordenarlo por descripción del articulo
	private boolean plOrdenArtiCod; // ordenarlo por cod del articulo
	private boolean plOrdenArtiFam; // ordenarlo por familia y cod del articulo
	private SQLiteDatabase db;
	private GestorArt gestorART;
	private PedidosCab oPedidosCab;
	private GestorAlmacen gestorALMA;
	private GestorAlmaWW gestorALMAWW;
	private GestorPedLIN gestorPEDLIN;
	private GestorAlmacenTRZ gestorALMATRZ;
	private GestorAlmaWWTRZ gestorALMAWWTRZ;
	private GestorTmpONE gestorONE;
	private TmpONE oTmpONE;
	private Articulo oArticulo, oArtEnv;

	/**
	 * Returns true only when the article exists with this presentation, some negotiated line in
	 * table piTabNego matches it, and no exception row cancels that match. Levels are tried in a
	 * fixed order and the first hit wins: article+presentation, article+1000, division,
	 * family+subfamily, family, group, section, manufacturer, brand.
	 */
	private boolean SiNegociado(String pcCodArti, String pcNum) {
		boolean plNegociado = false;
		int piNum = 0;
		int iCount = 0;
		int piFam = 0;
		int piSubf = 0;
		int piDiv = 0;
		int piGru = 0;
		int piMar = 0;
		int piFab = 0;
		int piSecc = 0;
		String pcArtDos;

		try {
			// con piNum tenemos la presentación o unidad del articulo
			piNum = StringToInteger(pcNum);

			String csql1 = "SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, fiArtSecc FROM Articulos WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + pcNum;
			Cursor cursor1 = db.rawQuery(csql1, new String[]{MdShared.LPAD(pcCodArti, 15)});
			// If several rows share code and presentation, only the last row's classification
			// survives the loop. No row leaves plNegociado false and skips every lookup below.
			if (cursor1.moveToFirst()) {

				do {
					piFam = 0;
					piSubf = 0;
					piDiv = 0;
					piGru = 0;
					piMar = 0;
					piFab = 0;
					piSecc = 0;

					piDiv = cursor1.getInt(2);
					piFam = cursor1.getInt(0);
					piSubf = cursor1.getInt(1);
					piGru = cursor1.getInt(3);
					piMar = cursor1.getInt(5);
					piFab = cursor1.getInt(4);
					piSecc = cursor1.getInt(6);

				} while (cursor1.moveToNext());
				plNegociado = true;
			}
			cursor1.close();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			plNegociado = false;
		}

		if (plNegociado) {
			// pcArtDos is a fixed-width key: code at 0 (15 chars, padded by LPAD), presentation at
			// 15 (4 digits), division at 19 (3), family at 22 (4), subfamily at 26 (3), group at
			// 29, section at 32, manufacturer at 35 (4), brand at 38. Example: family 12,
			// subfamily 3 gives 22 spaces + "0012" + "003" + 51 spaces, 80 chars.
			pcArtDos = MdShared.Repite(" ", 80);

			try {
				// negociado por Articulo
				iCount = ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '" + MdShared.LPAD(pcCodArti, 15) + "' AND NegoLin.fiNegPres = " + pcNum);
				if (iCount > 0) {
					pcArtDos = MdShared.LPAD(pcCodArti, 15) + String.format(Locale.getDefault(), "%04d", piNum) + MdShared.Repite(" ", 61);
				}
				// negociado por nivel 1 Articulo y por nivel pres=1000
				if (iCount <= 0) {
					iCount = ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '" + MdShared.LPAD(pcCodArti, 15) + "' AND NegoLin.fiNegPres = 1000");
					if (iCount > 0) {
						pcArtDos = MdShared.LPAD(pcCodArti, 15) + "1000" + MdShared.Repite(" ", 61);
					}
				}
				// negociado por Division
				if (iCount <= 0) {
					iCount = ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 2 AND NegoLin.fiNegDiv = " + String.format(Locale.getDefault(), "%d", piDiv));
					if (iCount > 0) {
						pcArtDos = MdShared.Repite(" ", 19) + String.format(Locale.getDefault(), "%03d", piDiv) + MdShared.Repite(" ", 58);
					}
				}
				// negociado por Familia y Subfamilia
				if (iCount <= 0) {
					iCount = ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 3 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(), "%d", piFam) + " AND NegoLin.fiNegSub = " + String.format(Locale.getDefault(), "%d", piSubf));
					if (iCount > 0) {
						pcArtDos = MdShared.Repite(" ", 22) + String.format(Locale.getDefault(), "%04d", piFam) + String.format(Locale.getDefault(), "%03d", piSubf) + MdShared.Repite(" ", 51);
					}
				}

				// negociado por Familia
				if (iCount <= 0) {
					iCount = ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 4 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(), "%d", piFam));
					if (iCount > 0) {
						pcArtDos = MdShared.Repite(" ", 22) + String.format(Locale.getDefault(), "%04d", piFam) + MdShared.Repite(" ", 54);
					}
				}
				// negociado por grupo
				if (iCount <= 0) {
					iCount = ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 5 AND NegoLin.fiNegGru = " + String.format(Locale.getDefault(), "%d", piGru));
					if (iCount > 0) {
						pcArtDos = MdShared.Repite(" ", 29) + String.format(Locale.getDefault(), "%03d", piGru) + MdShared.Repite(" ", 48);
					}
				}
				// negociado por seccion
				if (iCount <= 0) {
					iCount = ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 6 AND NegoLin.fiNegSecc = " + String.format(Locale.getDefault(), "%d", piSecc));
					if (iCount > 0) {
						pcArtDos = MdShared.Repite(" ", 32) + String.format(Locale.getDefault(), "%03d", piSecc) + MdShared.Repite(" ", 45);
					}
				}
				// negociado por fabricante
				if (iCount <= 0) {
					iCount = ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 7 AND NegoLin.fiNegFab = " + String.format(Locale.getDefault(), "%d", piFab));
					if (iCount > 0) {
						pcArtDos = MdShared.Repite(" ", 35) + String.format(Locale.getDefault(), "%04d", piFab) + MdShared.Repite(" ", 42);
					}
				}
				// negociado por marca
				if (iCount <= 0) {
					iCount = ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 8 AND NegoLin.fiNegMar = " + String.format(Locale.getDefault(), "%d", piMar));
					if (iCount > 0) {
						pcArtDos = MdShared.Repite(" ", 38) + String.format(Locale.getDefault(), "%03d", piMar) + MdShared.Repite(" ", 39);
					}
				}
				// Exceptions are only checked when some level matched; no match at any level means
				// not negotiated.
				if (iCount > 0) {
					// excepciones del negociado encontrado
					iCount = ExecuteScalar("SELECT * FROM NegoExc WHERE NegoExc.fcNegExcClave = 'A" + pcArtDos.substring(0, 79) + "' AND NegoExc.fcNegExcCodigo = '" + MdShared.LPAD(pcCodArti, 15) + "' AND NegoExc.fiNegExcDE = " + String.format(Locale.getDefault(), "%04d", piNum));
					if (iCount > 0) {
						plNegociado = false;
					}
				} else {
					plNegociado = false;
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
				plNegociado = false;
			}
		}
		return plNegociado;
	}

	/**
	 * Sets the shared unit and box sizes. Non-positive unit size becomes 1, zero conversion
	 * becomes 1, so unit 12 and conversion 4 give box 3. Record type "2" always forces both to 1.
	 */
	private void fxTamC(String pcRecord, float pdNumTamU, float pdConver, float pdKilome) {
		pdTamU = pdNumTamU;
		if (pdNumTamU <= 0) {
			pdTamU = (float) 1;
		}
		if (pdConver == 0 || pcRecord.trim().equals("2")) {
			pdConver = 1;
		}
		pdTamC = pdTamU / pdConver;
		// A negative conversion gives a negative box size, which falls back to 1 here.
		if (pdTamC <= 0) {
			pdTamC = (float) 1;
		}
		if (pcRecord.trim().equals("2")) {
			pdTamU = 1;
			pdTamC = 1;
		}
	}

	/**
	 * False when no record is found or the read throws; oArtEnv holds the record only on true.
	 */
	private boolean leeArtEnv(String pccodi, String pcpres) {
		try {
			oArtEnv = gestorART.leeArtEnva(pccodi, pcpres);
			if (oArtEnv == null) {
				return false;
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	private void Cancelar() {
		gestorONE.Acerado();
		oTmpONE = null;
	}

	/**
	 * Blank code means family mode: the quantity is summed per family and cached in TmpFicha by
	 * family. Otherwise it is summed per article and presentation. The summed quantity is returned
	 * whether or not the cache row changed.
	 */
	private float CantidadYA(String piCodFamilTmp, String pcCodi, int piPres) {

		float pdCantityA = 0;
		// Presentation is zero-padded to 3 digits, e.g. 5 becomes "005", to match fiTmpFPress.
		String pcPres = String.format(Locale.getDefault(), "%03d", piPres);

		String csql;
		if (pcCodi.trim().equals("")) {
			pdCantityA = gestorPEDLIN.SumCanCriterio(pcFichaCriterio.trim(), pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, piCodFamilTmp);
			csql = "SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fiTmpFFam = " + piCodFamilTmp;

			Cursor c = db.rawQuery(csql, null);
			float pdCanti = 0;
			int plEncon;

			if (c.moveToFirst()) {
				plEncon = 1;
				pdCanti = c.getFloat(0);
				c.close();
			} else {
				plEncon = 0;
			}

			if (plEncon == 1) {
				// The row is only rewritten when the stored quantity differs from the fresh sum.
				if (pdCanti != pdCantityA) {
					csql = "UPDATE TmpFicha SET fdTmpFCan = " + FloatToString(pdCantityA, piDeciCan) + " WHERE fiTmpFFam = " + piCodFamilTmp + " and fcTmpFArt = '' ";
					db.execSQL(csql);
				}
			} else {
				// On an empty table MAX returns NULL, which getInt reads as 0.
				Cursor c1 = db.rawQuery("SELECT MAX(fiTmpF_Ind) FROM TmpFicha", null);
				int piNumReg = 0;
				if (c1.moveToFirst()) {
					piNumReg = c1.getInt(0);
					c1.close();
				}

				// The five stock columns start at zero; only fdTmpFCan carries the summed
				// quantity.
				csql = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, fdTmpFCANCsm, fdTmpFCan, fiTmpFFam) VALUES (" +
						String.format(Locale.getDefault(), "%d", piNumReg) +
						"," + "?" + "," + String.format(Locale.getDefault(), "%03d", StringToInteger(pcPres)) +
						"," + FloatToString(0, 2) +
						"," + FloatToString(0, 2) +
						"," + FloatToString(0, 2) +
						"," + FloatToString(0, 2) +
						"," + FloatToString(0, 2) +
						"," + FloatToString(pdCantityA, piDeciCan) +
						"," + StringToInteger(piCodFamilTmp) + ")";

				db.execSQL(csql, new Object[]{pcCodi});
			}

		} else {

			pdCantityA = gestorPEDLIN.SumCan(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, pcCodi, pcPres);

			csql = "SELECT fdTmpFCan FROM TmpFicha " +
					" WHERE " +
					" fcTmpFArt = ? AND fiTmpFPress = " + pcPres;

			Cursor c = db.rawQuery(csql, new String[]{pcCodi});
			float dbCanti = 0;
			int plEncon;

			if (c.moveToFirst()) {
				plEncon = 1;
				dbCanti = c.getFloat(0);
				c.close();
			} else {
				plEncon = 0;
			}

			if (plEncon == 1) {
				if (dbCanti != pdCantityA) {
					csql = "UPDATE TmpFicha SET fdTmpFCan = " + FloatToString(pdCantityA, piDeciCan) +
							" WHERE " +
							" fcTmpFArt = ? AND fiTmpFPress = " + pcPres;
					db.execSQL(csql, new Object[]{pcCodi});
				}
			} else {
				Cursor c1 = db.rawQuery("SELECT MAX(fiTmpF_Ind) FROM TmpFicha", null);
				int piNumReg = 0;
				if (c1.moveToFirst()) {
					piNumReg = c1.getInt(0);
					c1.close();
				}
				csql = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, fdTmpFCANCsm, fdTmpFCan, fiTmpFFam) VALUES (" +
						String.format(Locale.getDefault(), "%d", piNumReg) +
						"," + "?" + "," + String.format(Locale.getDefault(), "%03d", StringToInteger(pcPres)) +
						"," + FloatToString(0, 2) +
						"," + FloatToString(0, 2) +
						"," + FloatToString(0, 2) +
						"," + FloatToString(0, 2) +
						"," + FloatToString(0, 2) +
						"," + FloatToString(pdCantityA, piDeciCan) +
						"," + StringToInteger(piCodFamilTmp) + ")";
				db.execSQL(csql, new Object[]{pcCodi});
			}
		}
		return pdCantityA;
	}

	private void ActuExistencias(String pcAlm, int piUbic, float pdCantidad, int piLnCab, String pcLote, float pdUniTap, float pdGramos, String pcOpe) {
		// Warehouse "***" means no stock is moved at all.
		if (!pcAlm.trim().equals("***")) {
			// A blank order number sends the update to the WW stock tables, otherwise to the order
			// stock tables.
			if (pcShPedido.trim().equals("")) {
				// SIN PEDIDO
				gestorALMAWW.ActuAlmaWW(oArticulo.getCodigo(), oArticulo.getPrese(), pcDos, pdCantidad, piLnCab, pcLote, pdUniTap, pdGramos, oPedidosCab.getTipoDoc(), pcOpe, oGeneral.getDeciCan());
			} else {
				// CON PEDIDO
				gestorALMA.ActuAlmacen(oArticulo.getCodigo(), oArticulo.getPrese(), pcDos, pdCantidad, piLnCab, pcLote, pdUniTap, pdGramos, oPedidosCab.getTipoDoc(), pcOpe, oGeneral.getDeciCan());
			}

		}
	}

	private void ActuExiUnLoteTRZ(String pcAlm, int piUbic, float pdCantidad, int piLnCab, String pcLote, float pdUniTap, float pdGramos, String pcOperacion,
								  String pcAlma_zo1, String pcAlma_pas1, String pcAlma_est1, String pcAlma_hue1, String pcTipoCap1) {
		// Same split as ActuExistencias but on the lot and location tables.
		if (!pcAlm.trim().equals("***")) {
			if (pcShPedido.trim().equals("")) {
				// SIN PEDIDO
				gestorALMAWWTRZ.ActuAlmaTRZ(pcAlm, piUbic, pcAlma_zo1, pcAlma_pas1, pcAlma_est1, pcAlma_hue1, pcTipoCap1, pdCantidad, piLnCab, 0, pcLote, pdUniTap, pdGramos, 0, oPedidosCab.getTipoDoc(), pcOperacion, oGeneral.getDeciCan(), "0");
			} else {
				// CON PEDIDO
				gestorALMATRZ.ActuAlmaTRZ(pcAlm, piUbic, pcAlma_zo1, pcAlma_pas1, pcAlma_est1, pcAlma_hue1, pcTipoCap1, pdCantidad, piLnCab, 0, pcLote, pdUniTap, pdGramos, 0, oPedidosCab.getTipoDoc(), pcOperacion, oGeneral.getDeciCan(), "0");
			}
		}
	}

	/**
	 * Returns false if any read throws, for example when the fragment has no activity.
	 */
	private boolean LeeParamShared() {
		try {
			SharedPreferences prefs = getActivity().getSharedPreferences("ficha", 0); // MODE_PRIVATE
			piSSpOrden = prefs.getInt("spOrden", 0);
			// Only 0 and 1 are kept for order values; anything above 1 falls back to 0.
			if (piSSpOrden > 1) {
				piSSpOrden = 0;
			}
			prefs = getActivity().getSharedPreferences("parametros", 0); // MODE_PRIVATE
			plOrdenArtiDes = prefs.getBoolean("desFich", false);
			plOrdenArtiCod = prefs.getBoolean("codFich", true);
			plOrdenArtiFam = prefs.getBoolean("famFich", false);
			plAmarillo = prefs.getBoolean("fichaColor", true);
			// At least one sort option must be on, so order by code is forced when all three are
			// off.
			if (!plOrdenArtiDes && !plOrdenArtiCod && !plOrdenArtiFam) {
				plOrdenArtiCod = true;
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
}
