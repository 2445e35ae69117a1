package quaritix.uti;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import quaritix.bbdd.GestorPromExt;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.PromExt;

public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener {
	public Cliente oCliente;
	public General oGeneral;
	public PedidosCab oPedidosCab;
	public Articulo oArticulo;
	public String pcCodArt;
	public int piPress;
	private String pcPreCla = "";
	private String pcPreDes = "";
	private String pcKeyTab = "";
	private PromExt oPromExt;
	private int piPreTip;
	private float pdPreVal;
	private float pdPrePor;
	private String pcPreApliFra = "";
	private int piFactura = 0;
	public boolean plYabtnTrz = false;
	//Clases genéricas
	public GestorPromExt gestorPROMEXT;
	public SQLiteDatabase db;
	public interface onSubmitListener {
		void setOnSubmitListener(String codArt, PedidosLin cPedidosLin, boolean isPromo, boolean pLikeManual);
	}

	/**
	 * Finds the best promotion for the current article and order. It fills pcPreCla, pcPreDes,
	 * piPreTip, pdPreVal, pdPrePor, pcPreApliFra and, for type 7, pcKeyTab.
	 */
	private void LeeCondicionesPRE() {
		//obtenemos los datos necesarios de método de pedido, cliente, general y artículo correspondientes
		String lcCliente = oPedidosCab.getCliente();
		int lcDe = oPedidosCab.getDE();
		int lcZona = oCliente.getZona();
		int lcCanal = oPedidosCab.getCanal();
		int lcEstab = oPedidosCab.getEstab();
		int lcRutRepa = oPedidosCab.getRutRepa();
		int lcRutMov = oPedidosCab.getRutMov();
		int lcAge = oPedidosCab.getAgencia();
		int lcISRec = oPedidosCab.getVen();
		// Stored tipologia values are 3 characters wide, and blanks mean any.
		String lcFacTipologia = MdShared.LPAD(oPedidosCab.getFacTipologia(), 3);
		int lcFide = oPedidosCab.getFide();
		int lcDiv = oArticulo.getDiv();
		int lcFam = oArticulo.getfam();
		int lcSubf = oArticulo.getSubf();
		int lcGru = oArticulo.getGru();
		int lcMar = oArticulo.getMar();
		int liFab = oArticulo.getFab();
		int liSecc = oArticulo.getSecc();
		String lcFecha = oPedidosCab.getFecha();
		// Reorders the order date from dd/mm/yyyy to yyyymmdd so the text comparison with
		// ffPromFechaIni/ffPromFechaFin sorts in date order.
		lcFecha = lcFecha.substring(6, 10) + lcFecha.substring(3, 5) + lcFecha.substring(0, 2);

		try
		{
			// Rows with fcPromFecha "0" match any date. Rows with "1" match only when the order
			// date lies within the inclusive range.
			String lcSql1 = "(PromExt.fcPromFecha = '0' OR (PromExt.fcPromFecha = '1' AND PromExt.ffPromFechaIni <= ?";
			lcSql1 = lcSql1 + "                        AND PromExt.ffPromFechaFin >= ?";
			lcSql1 = lcSql1 + ")) AND ";

			// A blank article matches every article. A row for this article matches with
			// presentation 1000 or with exactly piPress.
			String lcSql2 = " (PromExt.fcPromArticulo = '               ' OR (PromExt.fcPromArticulo = ? AND PromExt.fiPromPrese = 1000 ) OR (PromExt.fcPromArticulo  = ?";
			lcSql2 = lcSql2 + " AND PromExt.fiPromPrese = " + (String.format(Locale.getDefault(),"%03d", piPress)) + " ) )  AND ";

			// A zero in any of these criteria columns matches every value. Otherwise it must equal
			// the order's or article's value.
			String lcSql3 = "( PromExt.fiPromDiv = 0 OR PromExt.fiPromDiv = " + (String.format(Locale.getDefault(),"%3d", lcDiv)) + ") AND ";
			String lcSql4 = "( PromExt.fiPromFam = 0 OR";
			lcSql4 = lcSql4 + " ( PromExt.fiPromFam = " + (String.format(Locale.getDefault(),"%4d", lcFam)) + " AND PromExt.fiPromSubfa = 0 ) OR";
			lcSql4 = lcSql4 + " ( PromExt.fiPromFam = " + (String.format(Locale.getDefault(),"%4d", lcFam)) + " AND PromExt.fiPromSubfa = " + (String.format(Locale.getDefault(),"%3d", lcSubf)) + ") ) AND ";

			String lcSql5 = "( PromExt.fiPromGru = 0 OR PromExt.fiPromGru = " + (String.format(Locale.getDefault(),"%3d", lcGru)) + ")  AND ";
			String lcSql6 = "( PromExt.fiPromMarca = 0 OR PromExt.fiPromMarca = " + (String.format(Locale.getDefault(),"%3d", lcMar)) + ") AND ";
			// A blank client matches every client. A row for this client matches with delivery
			// address 1000 or with exactly this order's address.
			String lcSql7 = "( PromExt.fcPromCliente = '          ' OR ( PromExt.fcPromCliente = ? AND PromExt.fiPromDirEnvio = 1000 ) OR ( PromExt.fcPromCliente = ? AND ";
			lcSql7 = lcSql7 + " PromExt.fiPromDirEnvio = " + (String.format(Locale.getDefault(),"%04d", lcDe)) + " ) )  AND ";

			String lcSql8 = "( PromExt.fiPromZona = 0 OR PromExt.fiPromZona = " + (String.format(Locale.getDefault(),"%3d", lcZona)) + ") AND ";
			String lcSql9 = "( PromExt.fiPromCanal = 0 OR PromExt.fiPromCanal = " + (String.format(Locale.getDefault(),"%3d", lcCanal)) + ") AND ";
			String lcSqlA = "( PromExt.fiPromEstab = 0 OR PromExt.fiPromEstab = " + (String.format(Locale.getDefault(),"%3d", lcEstab)) + ") AND ";
			String lcSqlB = "( PromExt.fiPromRutRep = 0 OR PromExt.fiPromRutRep = " + (String.format(Locale.getDefault(),"%3d", lcRutRepa)) + ") AND ";
			String lcSqlC = "( PromExt.fiPromAge = 0 OR PromExt.fiPromAge = " + (String.format(Locale.getDefault(),"%3d", oGeneral.getAge())) + ") AND ";
			String lcSqlD = "( PromExt.fiPromRutMov = 0 OR PromExt.fiPromRutMov = " + (String.format(Locale.getDefault(),"%3d", lcRutMov)) + ") AND ";
			String lcSqlE = "( PromExt.fiPromAgencia = 0 OR PromExt.fiPromAgencia = " + (String.format(Locale.getDefault(),"%3d", lcAge)) + ") AND ";
			String lcSqlF = "( PromExt.fcPromTipologia = '   ' OR PromExt.fcPromTipologia = ?) AND ";
			String lcSqlG = "( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = " + (String.format(Locale.getDefault(),"%3d", lcFide)) + ") AND ";
			String lcSqlH = "( PromExt.fiPromVendedor = 0 OR PromExt.fiPromVendedor = " + (String.format(Locale.getDefault(),"%3d", lcISRec)) + ") AND ";
			String lcSqlI = "( PromExt.fiPromSecc = 0 OR PromExt.fiPromSecc = " + (String.format(Locale.getDefault(),"%03d", liSecc)) + ") AND ";
			String lcSqlJ = "( PromExt.fiPromFab = 0 OR PromExt.fiPromFab = " + (String.format(Locale.getDefault(),"%03d", liFab)) + ") AND ";
			// Only rows with fiPromOrden 0 are read.
			String lcSqlK = "( PromExt.fiPromOrden = 0)";
			String lcSqls;
			lcSqls = "SELECT * FROM PromExt WHERE " + lcSql1 + lcSql2 + lcSql3 + lcSql4 + lcSql5 + lcSql6 + lcSql7 + lcSql8 + lcSql9 + lcSqlA + lcSqlB + lcSqlC + lcSqlD + lcSqlE + lcSqlF + lcSqlG + lcSqlH + lcSqlI + lcSqlJ + lcSqlK;

			String lcArticulo;
			String lcTabla;
			String lcPrese;
			int lnOrden = 999999;
			String lcFacturaLin = "";
			String lcPreClaUxUn = "";
			//Realizamos cursor y leemos los datos obtenidos
			String lcArtParam = MdShared.LPAD(pcCodArt, 15);
			// The bound values must follow the placeholder order: date twice, article twice,
			// client twice, then tipologia.
			Cursor cCursor1 = db.rawQuery(lcSqls, new String[]{lcFecha, lcFecha, lcArtParam, lcArtParam, lcCliente, lcCliente, lcFacTipologia});
			if (cCursor1.moveToFirst()) {
				do {
					lcArticulo = MdShared.LPAD(cCursor1.getString(1), 15);
					lcTabla = MdShared.LPAD(cCursor1.getString(10), 10);
					lcPrese = MdShared.LPAD(cCursor1.getString(32), 3);
					// Builds an 85-character key. Article 15, then fixed-width numbers at 15-19,
					// 19-22, 22-26, 26-29, 29-41, the table code at 41-51, numbers at 51-76,
					// presentation at 76-79, and two more numbers at 79-85. The substring offsets
					// used with LeePromExt depend on this exact layout.
					String lcPreClaL = lcArticulo + (String.format(Locale.getDefault(),"%04d", cCursor1.getInt(2))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(3))) + (String.format(Locale.getDefault(),"%04d", cCursor1.getInt(4))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(5)));
					lcPreClaL = lcPreClaL + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(6))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(7))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(8))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(9))) + lcTabla + (String.format(Locale.getDefault(),"%04d", cCursor1.getInt(11))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(12)));
					// Column 14 comes before column 13 here. Changing the order shifts the meaning
					// of offsets 58-64.
					lcPreClaL = lcPreClaL + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(14))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(13))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(30))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(31))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(27)));
					lcPreClaL = lcPreClaL + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(28))) + lcPrese + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(33))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(34)));

					// A row is skipped if PromocionesExc holds its key prefixed "C" for this
					// client and delivery address.
					if (ExecuteScalar("SELECT * FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = " + DatabaseUtils.sqlEscapeString("C" + lcPreClaL) + " AND PromocionesExc.fcPromExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(lcCliente, 15)) + " AND PromocionesExc.fiPromExcDirEnvio = " + (String.format(Locale.getDefault(),"%3d", lcDe))) == 0) {
						// A row is also skipped if PromocionesExc holds its key prefixed "A" for
						// this article, with the presentation stored in fiPromExcDirEnvio.
						if (ExecuteScalar("SELECT fcPromExcClave FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = " + DatabaseUtils.sqlEscapeString("A" + lcPreClaL) + " AND PromocionesExc.fcPromExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(pcCodArt, 15)) + " AND PromocionesExc.fiPromExcDirEnvio = " + (String.format(Locale.getDefault(),"%03d", piPress))) == 0) {
							// Keeps the row with the lowest column 23. Because the test is strict,
							// the first row read wins on ties, and a value of 999999 or more is
							// never chosen.
							if (cCursor1.getInt(23) < lnOrden) {
								lnOrden = cCursor1.getInt(23);
								lcPreClaUxUn = lcArticulo + (String.format(Locale.getDefault(),"%04d", cCursor1.getInt(2))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(3))) + (String.format(Locale.getDefault(),"%04d", cCursor1.getInt(4))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(5)));
								lcPreClaUxUn = lcPreClaUxUn + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(6))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(7))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(8))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(9))) + lcTabla + (String.format(Locale.getDefault(),"%04d", cCursor1.getInt(11))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(12)));
								lcPreClaUxUn = lcPreClaUxUn + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(14))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(13))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(30))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(31))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(27)));
								// Appends six zeros, making the chosen key 91 characters long.
								lcPreClaUxUn = lcPreClaUxUn + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(28))) + lcPrese + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(33))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(34))) + (String.format(Locale.getDefault(),"%06d", 0));
								lcFacturaLin = cCursor1.getString(24);
								cCursor1.getInt(18);
								pcPreApliFra = lcFacturaLin;
							} //if
						} //if
					} //if
				} while (cCursor1.moveToNext());
			} //if
			cCursor1.close(); //Cerramos cursor

			//si la clave es vacía, es que no hay promoción
			if (lcPreClaUxUn.trim().equals("")) {
				return;
			} //if

			//comprobamos que la preclave es válida para el tipo de documento (factura o no)
			if ((piFactura != 0) && (!lcPreClaUxUn.trim().equals(""))) {
				if (piFactura == 1) {
					if ((lcFacturaLin.trim().equals("0"))) {
						lcPreClaUxUn = "";
					} //if
				} //if
				if (piFactura == 2) {
					if ((lcFacturaLin.trim().equals("1"))) {
						lcPreClaUxUn = "";
					} //if
				} //if
			} //if
			if (lcPreClaUxUn.trim().equals("")) {
				return;
			} //if

			// A blank field becomes a fixed run of spaces. A field starting with a non-blank
			// character is trimmed. A left-padded field keeps its leading spaces.
			String lcPreArtCod = lcPreClaUxUn.substring(0, 15);
			if (lcPreArtCod.trim().equals("")) {
				lcPreArtCod = "               ";
			} else if (!lcPreArtCod.substring(0, 1).trim().equals("")) {
				lcPreArtCod = lcPreArtCod.trim();
			} //if
			String lcPreTabCod = lcPreClaUxUn.substring(41, 51);
			if (lcPreTabCod.trim().equals("")) {
				lcPreTabCod = "          ";
			} else if (!lcPreTabCod.substring(0, 1).trim().equals("")) {
				lcPreTabCod = lcPreTabCod.trim();
			} //if
			String lcArtPre = lcPreClaUxUn.substring(76, 79);
			lcArtPre = MdShared.LPAD(lcArtPre, 3);
			if (lcArtPre.trim().equals("")) {
				lcArtPre = "   ";
			} else if (!lcArtPre.substring(0, 1).trim().equals("")) {
				lcArtPre = lcArtPre.trim();
			} //if

			// The offsets mirror the key built above, with 19-22 and 22-26 holding 3- and 4-digit
			// fields.
			oPromExt = gestorPROMEXT.LeePromExt(lcPreArtCod,
					StringToInteger(lcPreClaUxUn.substring(15, 19)),
					StringToInteger(lcPreClaUxUn.substring(19, 22)),
					StringToInteger(lcPreClaUxUn.substring(22, 26)),
					StringToInteger(lcPreClaUxUn.substring(26, 29)),
					StringToInteger(lcPreClaUxUn.substring(29, 32)),
					StringToInteger(lcPreClaUxUn.substring(32, 35)),
					StringToInteger(lcPreClaUxUn.substring(35, 38)),
					StringToInteger(lcPreClaUxUn.substring(38, 41)),
					lcPreTabCod,
					StringToInteger(lcPreClaUxUn.substring(51, 55)),
					StringToInteger(lcPreClaUxUn.substring(55, 58)),
					StringToInteger(lcPreClaUxUn.substring(58, 61)),
					StringToInteger(lcPreClaUxUn.substring(61, 64)),
					StringToInteger(lcPreClaUxUn.substring(64, 67)),
					StringToInteger(lcPreClaUxUn.substring(67, 70)),
					StringToInteger(lcPreClaUxUn.substring(70, 73)),
					StringToInteger(lcPreClaUxUn.substring(73, 76)),
					lcArtPre,
					StringToInteger(lcPreClaUxUn.substring(79, 82)),
					StringToInteger(lcPreClaUxUn.substring(82, 85)),
					0);

			// With no PromExt record, every output field keeps its earlier value.
			if (oPromExt == null) {
				return;
			} //if

			//Rellenamos los datos con los correspondientes según sea la lógica
			piPreTip = oPromExt.getTipo();
			pcPreCla = lcPreClaUxUn;

			// pcPreCla always grows to 106 characters. The last 15 hold the article code only for
			// promotions marked unique.
			if (!oPromExt.getUnico().trim().equals("1")) {
				pcPreCla = pcPreCla + "               ";
			} else {
				pcPreCla = pcPreCla + MdShared.LPAD(this.pcCodArt, 15);
			} //if

			// Types 2 and 3 take two quantities, types 4 and 8 a single value, type 7 its values
			// from PrxTabProCan, and type 9 a table number.
			switch (piPreTip) {
				case 2:
				case 3:
					pdPreVal = oPromExt.getCan1();
					pdPrePor = oPromExt.getCan2();
					break;
				case 4:
				case 8:
					pdPreVal = oPromExt.getVal();
					break;
				case 7:
					// Drops the six trailing zeros, giving the 85-character key, then pads it with
					// spaces to 120 to match fcPrxTClave.
					String lcClave = lcPreClaUxUn.substring(0, lcPreClaUxUn.length() - 6);
					lcClave = lcClave + MdShared.Repite(" ", 120 - lcClave.length());
					// When the seventh character of the Plus setting is "1", the first 15
					// characters are rebuilt with RPAD before the lookup.
					if (oGeneral.getPlus().substring(6, 7).equals("1")) {
						lcClave = MdShared.RPAD(lcPreClaUxUn.substring(0, 15), 15) + (lcClave.substring(15, lcClave.length()));
					} //if
					lcSqls = "SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = ?";

					int liAplicar = 0;
					Cursor cCursor2 = db.rawQuery(lcSqls, new String[]{lcClave});
					if (cCursor2.moveToFirst()) {
						do {
							pcKeyTab = lcClave;
							//si el campo de artículo es '1' metemos el artículo en la clave
							if (cCursor2.getString(22).trim().equals("1")) {
								lcPreClaUxUn = lcPreClaUxUn.substring(0, 84) + MdShared.LPAD(pcCodArt, 15);
							} //if
							//si el  campo de artículo es '1' metemos el artículo en la preclave
							if (cCursor2.getString(22).trim().equals("1")) {
								// Replaces the trailing 15-character article part of pcPreCla with
								// this article and appends the three-digit presentation.
								pcPreCla = pcPreCla.substring(0, 91) + MdShared.LPAD(pcCodArt, 15) + (String.format(Locale.getDefault(), "%03d", piPress));
							} //if
							// Counts the column pairs 2..11 and 12..21 where both values are
							// non-zero. The count is not reset between rows, so it adds up over
							// every matching row.
							if ((cCursor2.getFloat(2) != 0) && (cCursor2.getFloat(12) != 0)) {
								liAplicar++;
							} //if
							if ((cCursor2.getFloat(3) != 0) && (cCursor2.getFloat(13) != 0)) {
								liAplicar++;
							} //if
							if ((cCursor2.getFloat(4) != 0) && (cCursor2.getFloat(14) != 0)) {
								liAplicar++;
							} //if
							if ((cCursor2.getFloat(5) != 0) && (cCursor2.getFloat(15) != 0)) {
								liAplicar++;
							} //if
							if ((cCursor2.getFloat(6) != 0) && (cCursor2.getFloat(16) != 0)) {
								liAplicar++;
							} //if
							if ((cCursor2.getFloat(7) != 0) && (cCursor2.getFloat(17) != 0)) {
								liAplicar++;
							} //if
							if ((cCursor2.getFloat(8) != 0) && (cCursor2.getFloat(18) != 0)) {
								liAplicar++;
							} //if
							if ((cCursor2.getFloat(9) != 0) && (cCursor2.getFloat(19) != 0)) {
								liAplicar++;
							} //if
							if ((cCursor2.getFloat(10) != 0) && (cCursor2.getFloat(20) != 0)) {
								liAplicar++;
							} //if
							if ((cCursor2.getFloat(11) != 0) && (cCursor2.getFloat(21) != 0)) {
								liAplicar++;
							} //if
							// Only when exactly one pair has been counted so far are the values
							// taken, and they always come from the first pair (columns 2 and 12).
							if (liAplicar == 1) {
								pdPreVal = cCursor2.getFloat(2);
								pdPrePor = cCursor2.getFloat(12);
							} //if
							if (liAplicar == 0) {
								lcPreClaUxUn = "";
							} //if
						} while (cCursor2.moveToNext());
					} //if
					cCursor2.close(); //Cerramos cursor
					break;
				case 9:
					pdPreVal =oPromExt.getVal();
					break;
			}//switch

			String lcSql;
			String lcDeFec;
			String lcHaFec;
			// Type 9 is shown as type 10 if any OfertasTab row for the table has "1" in column 22.
			// The table number is the promotion value truncated to an int.
			if (piPreTip == 9) {
				lcSql = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " + (String.format(Locale.getDefault(), "%03d", (int) oPromExt.getVal()));
				Cursor cursor3 = db.rawQuery(lcSql, null);
				if (cursor3.moveToFirst()) {
					do {
						if ((cursor3.getString(22).trim().equals("1"))) {
							piPreTip = 10;
						} //if
					} while (cursor3.moveToNext());
				} //if
				cursor3.close(); //Cerramos cursor
			} //if
			// Description layout: 30 characters of promotion text, then 30 for the date range or
			// blanks, then 40-character segments that depend on the type.
			pcPreDes = pcPreDes + (MdShared.RPAD(oPromExt.getDesc(), 30));

			if (oPromExt.getSiFec().trim().equals("1")) {
				lcDeFec = oPromExt.getDeFec();
				// Converts yyyymmdd back to dd/mm/yyyy for display.
				lcDeFec = lcDeFec.substring(6, 8) + '/' + lcDeFec.substring(4, 6) + '/' + lcDeFec.substring(0, 4);
				lcHaFec = oPromExt.getHaFec();
				lcHaFec = lcHaFec.substring(6, 8) + '/' + lcHaFec.substring(4, 6) + '/' + lcHaFec.substring(0, 4);
				pcPreDes = pcPreDes + (MdShared.RPAD(lcDeFec + "-" + lcHaFec, 30));
			} else {
				pcPreDes = pcPreDes + (MdShared.RPAD("", 30));
			} //if

			switch (piPreTip) {
				case 2:
					pcPreDes = pcPreDes + (MdShared.RPAD("Promocion A x B ", 40));
					pcPreDes = pcPreDes + (MdShared.RPAD(MdShared.fFormataVer(pdPreVal,oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdPrePor,oGeneral.getDeciCan()).trim(), 40));
					pcPreDes = pcPreDes + (MdShared.RPAD("", 40));
					break;
				case 3:
					pcPreDes = pcPreDes + (MdShared.RPAD("Obsequio de articulo (" + oPromExt.getObs().trim() + "/" + (String.format(Locale.getDefault(), "%03d", oPromExt.getPres())) + ")", 40));
					lcSql = "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + (String.format(Locale.getDefault(), "%03d", oPromExt.getObsPres())) + "";

					String articulodesc = "";
					Cursor cursor4 = db.rawQuery(lcSql, new String[]{oPromExt.getObs()});
					// If several articles match, the last description read is used. If none match,
					// it stays empty.
					if (cursor4.moveToFirst()) {
						do {
							articulodesc = cursor4.getString(0);
						} while (cursor4.moveToNext());
					} //if
					cursor4.close(); //Cerramos cursor
					pcPreDes = pcPreDes + (MdShared.RPAD(articulodesc, 40));
					pcPreDes = pcPreDes + (MdShared.RPAD(MdShared.fFormataVer(pdPreVal,oGeneral.getDeciCan()) + " x " + MdShared.fFormataVer(pdPrePor,oGeneral.getDeciCan()), 40));
					break;
				case 4:
					pcPreDes = pcPreDes + (MdShared.RPAD("Descuento en %", 40));
					pcPreDes = pcPreDes + (MdShared.RPAD(MdShared.fFormataVer(pdPreVal,2).trim(), 40));
					pcPreDes = pcPreDes + (MdShared.RPAD("", 40));
					break;
				case 7:
					pcPreDes = pcPreDes + (MdShared.RPAD("Promocion en cantidad segun Tabla", 40));
					// Shows "PROM. A + B" unless both table values are non-zero.
					pcPreDes = ((pdPreVal != 0) && (pdPrePor != 0)) ? pcPreDes + (MdShared.RPAD(MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()).trim() + "+" + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan()).trim(), 40)) : pcPreDes + (MdShared.RPAD("PROM. A + B", 40));
					pcPreDes = pcPreDes + (MdShared.RPAD("", 40));
					break;
				case 8:
					pcPreDes = pcPreDes + (MdShared.RPAD("Descuento en Importe", 40));
					pcPreDes = pcPreDes + (MdShared.RPAD(MdShared.fFormataVer(pdPreVal,oGeneral.getDeciPre()).trim(), 40));
					pcPreDes = pcPreDes + (MdShared.RPAD("", 40));
					break;
				case 9:
					pcPreDes = pcPreDes + (MdShared.RPAD("Condicion x Cantidad", 40));
					pcPreDes = pcPreDes + (MdShared.RPAD("Tabla a aplicar (" + MdShared.fFormataVer(pdPreVal,2).trim() + ")", 40));
					pcPreDes = pcPreDes + (MdShared.RPAD("", 40));
					break;
				case 10:
					pcPreDes = pcPreDes + (MdShared.RPAD("Condicion x Cantidad", 40));
					pcPreDes = pcPreDes + (MdShared.RPAD("Tabla a aplicar (" + MdShared.fFormataVer(pdPreVal,2).trim() + ")", 40));
					pcPreDes = pcPreDes + (MdShared.RPAD("", 40));
					break;
			}
		}
		catch (Exception ex) {
			// On any error the fields set before the failure remain, the trace button flag is
			// cleared, and the message is shown to the user.
			plYabtnTrz = false;
			AvisoYN("ERROR (LeeCondionesPRE)",ex.getMessage(), getActivity());
		} //try
	}

}
