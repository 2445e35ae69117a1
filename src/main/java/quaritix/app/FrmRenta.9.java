package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import quaritix.bbdd.GestorPromExt;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PromExt;

public class FrmRenta extends Activity {

	private General oGeneral;
	private PedidosCab oPedidosCab;
	private Cliente oCliente;
	private SQLiteDatabase db;
	private int piPolTip, piFactura = 1, piPress;
	private String pcCodArt, pcPolCla;
	private GestorPromExt gestorPROMEXT;
	private PromExt oPromExt;


	/**
	 * Picks the single PromExt rule of order 12 that fits the current order header, client and
	 * date. It stores its key in pcPolCla and its type in piPolTip. Any exception, including a
	 * date shorter than ten characters, is only reported through AvisoSale.
	 */
	private void LeeCondicionesPREX() {
		String lcCodCli = oPedidosCab.getCliente();
		int numDir = oPedidosCab.getDE();
		int lcZonaCli = oCliente.getZona();
		int lcCanal = oPedidosCab.getCanal(); // Canal del cliente
		int lcEstab = oPedidosCab.getEstab(); // Establecimiento del cliente
		int lcRutRep = oPedidosCab.getRutRepa(); // Ruta Repartidor del cliente
		int lcRutMov = oPedidosCab.getRutMov();
		int lcAgencia = oPedidosCab.getAgencia();
		int lcVendedor = oPedidosCab.getVen();
		String lcTipologia = MdShared.LPAD(oPedidosCab.getFacTipologia(), 3);
		int lcFide = oPedidosCab.getFide();

		pcCodArt = "";
		Integer nada = 0;
		piPress = 0;
		// The yyyymmdd form lets the start and end dates be compared as plain strings in the
		// query.
		String lcFchPedido = oPedidosCab.getFecha(); 
		// dd/mm/aaaa -> aaaammdd
		lcFchPedido = lcFchPedido.substring(6, 10)
				+ lcFchPedido.substring(3, 5) + lcFchPedido.substring(0, 2);

		try {
			// Sentencia con todas las condiciones
			String cSelect = "SELECT * FROM PromExt WHERE"
					+ " (PromExt.fcPromFecha = '0' OR (PromExt.fcPromFecha = '1' AND PromExt.ffPromFechaIni <= '"+lcFchPedido+"'"
					+ " AND PromExt.ffPromFechaFin >= '"+lcFchPedido+"')) AND"
					+ " (PromExt.fcPromArticulo = '               ' OR (PromExt.fcPromArticulo = '"+MdShared.LPAD(pcCodArt, 15)+"' AND PromExt.fiPromPrese = 1000 ) OR (PromExt.fcPromArticulo  = '"+MdShared.LPAD(pcCodArt, 15)+"' AND PromExt.fiPromPrese = "+String.format(Locale.getDefault(), "%03d",piPress)+" ) ) "
					+ " AND ( PromExt.fiPromDiv = 0 OR PromExt.fiPromDiv = "+String.format(Locale.getDefault(), "%3d",nada)+") AND"
					+ " ( PromExt.fiPromFam = 0 OR ( PromExt.fiPromFam = "+String.format(Locale.getDefault(), "%4d", nada)+" AND PromExt.fiPromSubfa = 0 ) OR ( PromExt.fiPromFam = "+String.format(Locale.getDefault(), "%4d", nada)+" AND PromExt.fiPromSubfa = "+String.format(Locale.getDefault(), "%3d", nada)+") ) AND"
					+ " ( PromExt.fiPromGru = 0 OR PromExt.fiPromGru = "+String.format(Locale.getDefault(), "%3d", nada)+")  AND"
					+ " ( PromExt.fiPromMarca = 0 OR PromExt.fiPromMarca = "+String.format(Locale.getDefault(), "%3d", nada)+") AND"
					+ " ( PromExt.fcPromCliente = '          ' OR ( PromExt.fcPromCliente = '"+lcCodCli+"' AND PromExt.fiPromDirEnvio = 1000 ) OR ( PromExt.fcPromCliente = '"+lcCodCli+"' AND  PromExt.fiPromDirEnvio = "+String.format(Locale.getDefault(), "%04d", numDir)+" ) )  AND"
					+ " ( PromExt.fiPromZona = 0 OR PromExt.fiPromZona = "+String.format(Locale.getDefault(), "%3d", lcZonaCli)+") AND"
					+ " ( PromExt.fiPromCanal = 0 OR PromExt.fiPromCanal = "+String.format(Locale.getDefault(), "%3d", lcCanal)+") AND"
					+ " ( PromExt.fiPromEstab = 0 OR PromExt.fiPromEstab = "+String.format(Locale.getDefault(), "%3d", lcEstab)+") AND"
					+ " ( PromExt.fiPromRutRep = 0 OR PromExt.fiPromRutRep = "+String.format(Locale.getDefault(), "%3d", lcRutRep)+") AND"
					+ " ( PromExt.fiPromAge = 0 OR PromExt.fiPromAge = "+String.format(Locale.getDefault(), "%3d", oGeneral.getAge())+") AND"
					+ " ( PromExt.fiPromRutMov = 0 OR PromExt.fiPromRutMov = "+String.format(Locale.getDefault(), "%3d", lcRutMov)+") AND"
					+ " ( PromExt.fiPromAgencia = 0 OR PromExt.fiPromAgencia = "+String.format(Locale.getDefault(), "%3d", lcAgencia)+") AND"
					+ " ( PromExt.fcPromTipologia = '   ' OR PromExt.fcPromTipologia = '"+lcTipologia+"')"
					+ " AND ( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = "+String.format(Locale.getDefault(), "%3d", lcFide)+")"
					+ " AND ( PromExt.fiPromVendedor = 0 OR PromExt.fiPromVendedor = "+String.format(Locale.getDefault(), "%3d", lcVendedor)+") AND"
					+ " ( PromExt.fiPromSecc = 0 OR PromExt.fiPromSecc = "+String.format(Locale.getDefault(), "%03d", nada)+") AND"
					+ " ( PromExt.fiPromFab = 0 OR PromExt.fiPromFab = "+String.format(Locale.getDefault(), "%03d", nada)+")"
					+ " AND (PromExt.fiPromOrden = 12)";

			Cursor oRS = db.rawQuery(cSelect, null);

			if (oRS.moveToFirst()) {
				String lcLetra = "";
				String lcCodPol = "";

				String lcCadena;
				// A row is kept only if its weight (column 23) is below the best so far. Ties keep
				// the first row read, and weights of 999999 or more are never chosen.
				int lcIden = 0, peso = 999999;
				do {
					// Builds a fixed-width key of 85 characters. Fields 15/4/3/4/3/3/3/3/3, then
					// 10 for the distributor, then 4/3/3/3/3/3/3/3, 3 for the type key, 3/3.
					// Columns 14 and 13 go in that swapped order. Any numeric value wider than its
					// pattern lengthens the key and shifts every offset read back further down.
					String lcCodiArt = MdShared.LPAD(oRS.getString(1), 15);
					String lcDistri = MdShared.LPAD(oRS.getString(10), 10);
					String lcClavTip = MdShared.LPAD(oRS.getString(32), 3);

					// ponemos la clave en la variable
					lcCadena = lcCodiArt+
					String.format(Locale.getDefault(), "%04d", oRS.getInt(2))+
					String.format(Locale.getDefault(), "%03d", oRS.getInt(3))+
					String.format(Locale.getDefault(), "%04d", oRS.getInt(4))+
					String.format(Locale.getDefault(), "%03d", oRS.getInt(5))+
					String.format(Locale.getDefault(), "%03d", oRS.getInt(6))+
					String.format(Locale.getDefault(), "%03d", oRS.getInt(7))+
					String.format(Locale.getDefault(), "%03d", oRS.getInt(8))+
					String.format(Locale.getDefault(), "%03d", oRS.getInt(9))+
					lcDistri+
					String.format(Locale.getDefault(), "%04d", oRS.getInt(11))+
					String.format(Locale.getDefault(), "%03d", oRS.getInt(12))+
					String.format(Locale.getDefault(), "%03d", oRS.getInt(14))+
					String.format(Locale.getDefault(), "%03d", oRS.getInt(13))+
					String.format(Locale.getDefault(), "%03d", oRS.getInt(30))+
					String.format(Locale.getDefault(), "%03d", oRS.getInt(31))+
					String.format(Locale.getDefault(), "%03d", oRS.getInt(27))+
					String.format(Locale.getDefault(), "%03d", oRS.getInt(28))+
					lcClavTip+
					String.format(Locale.getDefault(), "%03d", oRS.getInt(33))+
					String.format(Locale.getDefault(), "%03d", oRS.getInt(34));

					// buscamos si existe esta clave actual en la tabla de
					// exclusiones clientes
					String exclCli = "SELECT * FROM PromocionesExc" + " WHERE "
							+ "PromocionesExc.fcPromExcClave = 'C" + lcCadena
							+ "'" + " AND PromocionesExc.fcPromExcCodigo = '"
							+ MdShared.LPAD(lcCodCli, 15) + "'"
							+ " AND PromocionesExc.fiPromExcDirEnvio = "
							+ String.format(Locale.getDefault(), "%3d",numDir);

					// buscamos si existe esta clave actual en la tabla de
					// exclusiones articulos

					String exclArti = "SELECT fcPromExcClave FROM PromocionesExc"
							+ " WHERE"
							+ " PromocionesExc.fcPromExcClave = 'A"
							+ lcCadena
							+ "'"
							+ " AND PromocionesExc.fcPromExcCodigo = '"
							+ MdShared.LPAD(pcCodArt, 15)
							+ "'"
							+ " AND PromocionesExc.fiPromExcDirEnvio = "
							+ String.format(Locale.getDefault(), "%03d",piPress);

					// evaluamos que la clave no exista en las tablas de
					// exclusiones y que tenga menor peso

					if (ExecuteScalar(exclCli) == 0
							&& ExecuteScalar(exclArti) == 0
							&& oRS.getInt(23) < peso) {
						// Reached only when neither the client nor the article exclusion, with
						// prefixes C and A, lists this key.
						peso = oRS.getInt(23);
						lcCodPol = lcCadena;
						// Six zeros bring the stored key to 91 characters.
						lcCodPol = lcCodPol+ String.format(Locale.getDefault(), "%06d", nada);

						lcLetra = oRS.getString(24);
						lcIden = oRS.getInt(18);
					}
				} while (oRS.moveToNext());
				oRS.close();

				if (!lcCodPol.trim().equals("")) {
					// Identifiers 7 and 12 skip this filter. With piFactura 1, a letter of "0"
					// drops the rule; with piFactura 2, a letter of "1" drops it.
					if (piFactura != 0 && lcIden != 7 && lcIden != 12) {

						if (piFactura == 1 && lcLetra.trim().equals("0"))
							lcCodPol = "";

						if (piFactura == 2 && lcLetra.trim().equals("1"))
							lcCodPol = "";

					}
				}

				if (!lcCodPol.trim().equals("")) {
					String pkCodiArt, pkDistri, pkClaveTip;

					// Characters 0 to 14 are the article. All blanks stay as 15 spaces. A value
					// starting with a non-blank is trimmed, and a left-padded one keeps its
					// padding.
					pkCodiArt = lcCodPol.substring(0, 15);
					if (pkCodiArt.trim().equals("")) {
						pkCodiArt = "               ";
					} else {
						if (!pkCodiArt.substring(0, 1).trim().equals("")) {
							pkCodiArt = pkCodiArt.trim();
						}
					}

					// Characters 41 to 50 are the distributor, normalised the same way as the
					// article.
					pkDistri = lcCodPol.substring(41, 51);
					if (pkDistri.trim().equals("")) {
						pkDistri = "          ";
					} else {
						if (!pkDistri.substring(0, 1).trim().equals("")) {
							pkDistri = pkDistri.trim();
						}
					}

					// Characters 76 to 78 are the type key, with the same blank and trim rules.
					pkClaveTip = MdShared.LPAD(lcCodPol.substring(76, 79), 3);
					if (pkClaveTip.trim().equals(""))
						pkClaveTip = "   ";
					else {
						if (!pkClaveTip.substring(0, 1).trim().equals(""))
							pkClaveTip = pkClaveTip.trim();
					}
					
					// The substring offsets must match the layout built above. The final 12
					// matches the fiPromOrden filter of the query.
					oPromExt=gestorPROMEXT.LeePromExt(
							pkCodiArt, StringToInteger(lcCodPol.substring(15,19)), StringToInteger(lcCodPol.substring(19,22)), StringToInteger(lcCodPol.substring(22,26)), 
							StringToInteger(lcCodPol.substring(26,29)), StringToInteger(lcCodPol.substring(29,32)), StringToInteger(lcCodPol.substring(32,35)), StringToInteger(lcCodPol.substring(35,38))
							, StringToInteger(lcCodPol.substring(38,41)), pkDistri, StringToInteger(lcCodPol.substring(51,55)), StringToInteger(lcCodPol.substring(55,58)), 
							StringToInteger(lcCodPol.substring(58,61)), StringToInteger(lcCodPol.substring(61,64)), StringToInteger(lcCodPol.substring(64,67)), StringToInteger(lcCodPol.substring(67,70)), 
							StringToInteger(lcCodPol.substring(70,73)), StringToInteger(lcCodPol.substring(73,76)), pkClaveTip, StringToInteger(lcCodPol.substring(79,82)),StringToInteger(lcCodPol.substring(82,85)), 12);
					
					// When no rule is read back, piPolTip and pcPolCla keep their previous values.
					if (oPromExt!=null)
					{
						piPolTip=oPromExt.getTipo();
						pcPolCla=lcCodPol;
						// A unique rule appends the padded article code; otherwise 15 spaces keep
						// pcPolCla at 106 characters.
						if (oPromExt.getUnico().trim().equals("1"))
							pcPolCla=pcPolCla+MdShared.LPAD(pcCodArt,15);
						else
							pcPolCla=pcPolCla+"               ";
					}
				}
			}
		} catch (Exception e) {
			AvisoSale("ERROR (LeeCondionesPRE)", e.getMessage(), "");
		}
	}

}
