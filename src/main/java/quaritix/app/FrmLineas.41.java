package quaritix.app;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorPromExt;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PromExt;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener, FinDialogoFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener, WSComprobarExiPed.AsyncResponse {

	// Tabla de Descuentos
	private GestorPromExt gestorPROMEXT;
	// Tabla de Clientes
	private Cliente oCliente;
	// Tabla de Generales
	private General oGeneral;
	private int piPolTip, piPress, piFactura;
	private String pcPolCla, pcCodArt;
	private SQLiteDatabase db;
	// Tabla de Pedidoscab
	private PedidosCab oPedidosCab;

	private PromExt oPromExt;

	private void LeeCondicionesPREX() {
		Locale loc = Locale.getDefault();
		String pcCliente = oPedidosCab.getCliente();
		int piDE = oPedidosCab.getDE();
		int piZona = oCliente.getZona();
		int piCanal = oPedidosCab.getCanal();
		int piEstab = oPedidosCab.getEstab();
		int piRutRepa = oPedidosCab.getRutRepa();
		int piRutMov = oPedidosCab.getRutMov();
		int piAgencia = oPedidosCab.getAgencia();
		int piVen = oPedidosCab.getVen();
		String pcFacTip = MdShared.LPAD(oPedidosCab.getFacTipologia(), 3);
		int piPromFide = oPedidosCab.getFide();
		pcCodArt = "";
		int pcSecc = 0;
		int piPromFab = 0;
		// piPress is reset here because it is formatted into the article clause.
		piPress = 0;
		String lcFecha = oPedidosCab.getFecha();
		// Converts dd?mm?yyyy into yyyymmdd so the text compares correctly with the promotion date
		// range. The date needs at least 10 characters, and this runs before the try block.
		String lcFechaOrigen = lcFecha.substring(6, 10)
				+ lcFecha.substring(3, 5) + lcFecha.substring(0, 2);

		try {
			String lcWhereFecha = "(PromExt.fcPromFecha = '0' OR (PromExt.fcPromFecha = '1' AND PromExt.ffPromFechaIni <= "
					+ "?                        AND PromExt.ffPromFechaFin >= ?)) AND ";
			String lcWhereArticulo = " (PromExt.fcPromArticulo = '               ' OR (PromExt.fcPromArticulo = ?"
					+ " AND PromExt.fiPromPrese = 1000 ) OR (PromExt.fcPromArticulo  = ?"
					+ " AND PromExt.fiPromPrese = " + String.format(loc, "%03d", piPress) + " ) )  AND ";
			// With 0 formatted in, both branches reduce to "= 0", so only rows without this
			// restriction pass.
			String lcWhereDivision = "( PromExt.fiPromDiv = 0 OR PromExt.fiPromDiv = " + String.format(loc, "%3d", 0) + ") AND ";
			String lcWhereFamilia  = "( PromExt.fiPromFam = 0 OR ( PromExt.fiPromFam = " + String.format(loc, "%4d", 0) + " AND PromExt.fiPromSubfa = 0 ) OR ( PromExt.fiPromFam = " + String.format(loc, "%4d", 0)
					+ " AND PromExt.fiPromSubfa = " + String.format(loc, "%3d", 0) + ") ) AND ";
			String lcWhereGrupo = "( PromExt.fiPromGru = 0 OR PromExt.fiPromGru = " + String.format(loc, "%3d", 0) + ")  AND ";
			String lcWhereMarca = "( PromExt.fiPromMarca = 0 OR PromExt.fiPromMarca = " + String.format(loc, "%3d", 0) + ") AND ";
			// Clientes
			String lcWhereCliente = "( PromExt.fcPromCliente = '          ' OR ( PromExt.fcPromCliente = ? AND PromExt.fiPromDirEnvio = 1000 ) OR ( PromExt.fcPromCliente = "
					+ "? AND  PromExt.fiPromDirEnvio = " + String.format(loc, "%04d", piDE) + " ) )  AND ";
			// %3d pads with spaces. The SQL reads the result as an unquoted number, so the padding
			// does not affect the comparison.
			String lcWhereZona = "( PromExt.fiPromZona = 0 OR PromExt.fiPromZona = " + String.format(loc, "%3d", piZona) + ") AND ";
			String lcWhereCanal = "( PromExt.fiPromCanal = 0 OR PromExt.fiPromCanal = " + String.format(loc, "%3d", piCanal) + ") AND ";
			String lcWhereEstab = "( PromExt.fiPromEstab = 0 OR PromExt.fiPromEstab = " + String.format(loc, "%3d", piEstab) + ") AND ";
			String lcWhereRutRep = "( PromExt.fiPromRutRep = 0 OR PromExt.fiPromRutRep = " + String.format(loc, "%3d", piRutRepa) + ") AND ";
			String lcWhereAge = "( PromExt.fiPromAge = 0 OR PromExt.fiPromAge = " + String.format(loc, "%3d", oGeneral.getAge()) + ") AND ";
			String lcWhereRutMov = "( PromExt.fiPromRutMov = 0 OR PromExt.fiPromRutMov = " + String.format(loc, "%3d", piRutMov) + ") AND ";
			String lcWhereAgencia = "( PromExt.fiPromAgencia = 0 OR PromExt.fiPromAgencia = " + String.format(loc, "%3d", piAgencia) + ") AND ";
			String lcWhereTipologia = "( PromExt.fcPromTipologia = '   ' OR PromExt.fcPromTipologia = ?) AND ";
			String lcWhereFide = "( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = " + String.format(loc, "%3d", piPromFide) + ") AND ";
			String lcWhereVendedor = "( PromExt.fiPromVendedor = 0 OR PromExt.fiPromVendedor = " + String.format(loc, "%3d", piVen) + ") AND ";
			String lcWhereSeccion = "( PromExt.fiPromSecc = 0 OR PromExt.fiPromSecc = " + String.format(loc, "%03d", pcSecc) + ") AND ";
			String lcWhereFabricante = "( PromExt.fiPromFab = 0 OR PromExt.fiPromFab = " + String.format(loc, "%03d", piPromFab) + ") AND (PromExt.fiPromOrden = 12)";

			// PASO 1: Buscamos la promoción aplicable de menor orden
			// Siempre tenemos en cuenta las condiciones WHERE
			String lcSql = "SELECT * FROM PromExt WHERE " + lcWhereFecha + lcWhereArticulo + lcWhereDivision
					+ lcWhereFamilia + lcWhereGrupo + lcWhereMarca + lcWhereCliente + lcWhereZona + lcWhereCanal
					+ lcWhereEstab + lcWhereRutRep + lcWhereAge + lcWhereRutMov + lcWhereAgencia
					+ lcWhereTipologia + lcWhereFide + lcWhereVendedor + lcWhereSeccion + lcWhereFabricante;

			String lcArtPad = MdShared.LPAD(pcCodArt, 15);
			// The argument order must follow the placeholders: two dates, two article codes, two
			// client codes, then the tipologia.
			String[] laArgs = new String[] { lcFechaOrigen, lcFechaOrigen, lcArtPad, lcArtPad,
					pcCliente, pcCliente, pcFacTip };

			Cursor lqSQL1 = db.rawQuery(lcSql, laArgs);

			if (lqSQL1.moveToFirst()) {
				int piArtOrden = 999999;
				String pcArtFac = "";
				String pcArtCla = "";
				int piArtTip = 0;

				do {
					String lcArt = MdShared.LPAD(lqSQL1.getString(1),15);
					String lcCli = MdShared.LPAD(lqSQL1.getString(10),10);
					String lcFT = MdShared.LPAD(lqSQL1.getString(32),3);
					String lcCadena1 = lcArt + String.format(loc,"%04d",lqSQL1.getInt(2)) + String.format(loc,"%03d",lqSQL1.getInt(3)) + String.format(loc,"%04d",lqSQL1.getInt(4)) + String.format(loc,"%03d",lqSQL1.getInt(5)) + String.format(loc,"%03d",lqSQL1.getInt(6)) + String.format(loc,"%03d",lqSQL1.getInt(7)) + String.format(loc,"%03d",lqSQL1.getInt(8)) + String.format(loc,"%03d",lqSQL1.getInt(9)) + lcCli + String.format(loc,"%04d",lqSQL1.getInt(11)) + String.format(loc,"%03d",lqSQL1.getInt(12)) + String.format(loc,"%03d",lqSQL1.getInt(14)) + String.format(loc,"%03d",lqSQL1.getInt(13)) + String.format(loc,"%03d",lqSQL1.getInt(30)) + String.format(loc,"%03d",lqSQL1.getInt(31)) + String.format(loc,"%03d",lqSQL1.getInt(27)) + String.format(loc,"%03d",lqSQL1.getInt(28)) + lcFT + String.format(loc,"%03d",lqSQL1.getInt(33)) + String.format(loc,"%03d",lqSQL1.getInt(34));
					// Se descartan las promociones exceptuadas para el cliente o el artículo
					if (ExecuteScalar("SELECT * FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = " + DatabaseUtils.sqlEscapeString("C" + lcCadena1) + " AND PromocionesExc.fcPromExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(pcCliente,15)) + " AND PromocionesExc.fiPromExcDirEnvio = " + String.format(loc,"%3d",piDE)) == 0) {
						if (ExecuteScalar("SELECT fcPromExcClave FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = " + DatabaseUtils.sqlEscapeString("A" + lcCadena1) + " AND PromocionesExc.fcPromExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(pcCodArt,15)) + " AND PromocionesExc.fiPromExcDirEnvio = " + String.format(loc,"%03d",piPress)) == 0) {
							// Nos quedamos con la de menor orden
							if (lqSQL1.getInt(23) < piArtOrden) {
								piArtOrden = lqSQL1.getInt(23);
								pcArtCla = lcArt + String.format(loc,"%04d",lqSQL1.getInt(2)) + String.format(loc,"%03d",lqSQL1.getInt(3)) + String.format(loc,"%04d",lqSQL1.getInt(4)) + String.format(loc,"%03d",lqSQL1.getInt(5)) + String.format(loc,"%03d",lqSQL1.getInt(6)) + String.format(loc,"%03d",lqSQL1.getInt(7)) + String.format(loc,"%03d",lqSQL1.getInt(8)) + String.format(loc,"%03d",lqSQL1.getInt(9)) + lcCli + String.format(loc,"%04d",lqSQL1.getInt(11)) + String.format(loc,"%03d",lqSQL1.getInt(12)) + String.format(loc,"%03d",lqSQL1.getInt(14)) + String.format(loc,"%03d",lqSQL1.getInt(13)) + String.format(loc,"%03d",lqSQL1.getInt(30)) + String.format(loc,"%03d",lqSQL1.getInt(31)) + String.format(loc,"%03d",lqSQL1.getInt(27)) + String.format(loc,"%03d",lqSQL1.getInt(28)) + lcFT + String.format(loc,"%03d",lqSQL1.getInt(33)) + String.format(loc,"%03d",lqSQL1.getInt(34)) + String.format(loc,"%06d",0);
								pcArtFac = lqSQL1.getString(24);
								piArtTip = lqSQL1.getInt(18);
							}
						}
					}
				} while (lqSQL1.moveToNext());
				lqSQL1.close();

				// PASO 1.4 *** Modulo De Factura Anticipada ***
				// Si han "seteado" que sean SOLO Aceptadas o No
				if (!pcArtCla.trim().equals("")) {
					// Types 7 and 12 bypass the invoice filter. piFactura 1 discards promotions
					// whose flag is "0", 2 discards those with "1", and 0 applies no filter.
					if (piFactura != 0 && piArtTip !=7 && piArtTip != 12) {
						if (piFactura == 1 && pcArtFac.trim().equals("0")) {
							pcArtCla = "";
						}
						if (piFactura == 2 && pcArtFac.trim().equals("1")) {
							pcArtCla = "";
						}
					}
				}

				if (!pcArtCla.trim().equals("")) {
					String lcClaveCod = pcArtCla.substring(0, 15);
					// A blank field keeps its full-width blanks to match blank-keyed rows. A value
					// whose first character is not a space is trimmed. A value that starts with a
					// space keeps its padding.
					if (lcClaveCod.trim().equals(""))
						lcClaveCod = "               ";
					else if (!lcClaveCod.substring(0, 1).trim().equals(""))
						lcClaveCod = lcClaveCod.trim();
					String lcClaveCliente = pcArtCla.substring(41, 51);
					if (lcClaveCliente.trim().equals(""))
						lcClaveCliente = "          ";
					else if (!lcClaveCliente.substring(0, 1).trim().equals(""))
						lcClaveCliente = lcClaveCliente.trim();
					String lcClaveTipologia = MdShared.LPAD(pcArtCla.substring(76, 79), 3);
					if (lcClaveTipologia.trim().equals(""))
						lcClaveTipologia = "   ";
					else if (!lcClaveTipologia.substring(0, 1).trim().equals(""))
						lcClaveTipologia = lcClaveTipologia.trim();
					// PASO 4: Localizamos la Promoción para montar clave
					// convertirmos la clave en datos reales
					oPromExt = gestorPROMEXT.LeePromExt(lcClaveCod, StringToInteger(pcArtCla.substring(15, 19)),
							StringToInteger(pcArtCla.substring(19, 22)), StringToInteger(pcArtCla.substring(22, 26)),
							StringToInteger(pcArtCla.substring(26, 29)), StringToInteger(pcArtCla.substring(29, 32)),
							StringToInteger(pcArtCla.substring(32, 35)), StringToInteger(pcArtCla.substring(35, 38)),
							StringToInteger(pcArtCla.substring(38, 41)), lcClaveCliente, StringToInteger(pcArtCla.substring(51, 55)),
							StringToInteger(pcArtCla.substring(55, 58)), StringToInteger(pcArtCla.substring(58, 61)),
							StringToInteger(pcArtCla.substring(61, 64)), StringToInteger(pcArtCla.substring(64, 67)),
							StringToInteger(pcArtCla.substring(67, 70)), StringToInteger(pcArtCla.substring(70, 73)),
							StringToInteger(pcArtCla.substring(73, 76)), lcClaveTipologia, StringToInteger(pcArtCla.substring(79, 82)),
							StringToInteger(pcArtCla.substring(82, 85)), 12);
					// If no promotion is found, piPolTip and pcPolCla keep their previous values.
					if (oPromExt != null) {
						piPolTip = oPromExt.getTipo();
						pcPolCla = pcArtCla;
						// Promoción con artículo
						if (oPromExt.getUnico().trim().equals("1")) {
							// For a single-article promotion, the 91-character key grows to 106 by
							// adding the padded article code. Otherwise it is padded with 15
							// blanks.
							pcPolCla = pcPolCla + MdShared.LPAD(pcCodArt, 15);
						} else {
							pcPolCla = pcPolCla + "               ";
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure inside the try is only shown to the user, and the fields already
			// assigned stay as they are.
			AvisoYN("ERROR (LeeCondionesPRE)", e.getMessage(), getActivity());
		}
	}

}
