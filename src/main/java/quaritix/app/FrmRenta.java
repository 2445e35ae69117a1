/*
 * Shows one order document's lines coloured by profitability, after rebuilding its generated offer
 * and promotion sublines and its VAT totals in the local SQLite database. onCreate opens the
 * database, creates the Gestor* helpers over it and loads settings, agent, header and client,
 * stopping with a dialog at the first step that fails. CalcularPie then runs fxCOfe, fxCPrE and
 * fxPxE, which delete and reinsert sublines in PedidosLin through temporary tables, and fxOrdena
 * and fxOrdenaT, which rebuild per-VAT-type sums in TmpIvas. CalculaRenta finally reads the lines,
 * computes line and document margins against a threshold and fills the list. Most methods share
 * state through fields set in onCreate.
 */
package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorEntrega;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorGesFac;
import quaritix.bbdd.GestorLogi;
import quaritix.bbdd.GestorNECli;
import quaritix.bbdd.GestorOfertas;
import quaritix.bbdd.GestorPedCAB;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorPedLinTRZ;
import quaritix.bbdd.GestorPromExt;
import quaritix.bbdd.GestorRenta;
import quaritix.bbdd.GestorResiduos;
import quaritix.bbdd.GestorTmpCalOfe;
import quaritix.bbdd.GestorTmpCalProm;
import quaritix.bbdd.GestorTmpIvas;
import quaritix.bbdd.GestorTmpNew;
import quaritix.bbdd.GestorTmpSel;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.NEClientes;
import quaritix.beans.Ofertas;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.PromExt;
import quaritix.beans.Residuos;
import quaritix.beans.TabGesFac;
import quaritix.beans.TabLogi;
import quaritix.beans.TabRenta;
import quaritix.beans.TmpCalOfe;
import quaritix.beans.TmpCalProm;
import quaritix.beans.TmpIvas;
import quaritix.beans.TmpNewArt;
import quaritix.beans.TmpSelAs;
import android.database.Cursor;
import android.widget.Toast;
import java.util.Locale;
import quaritix.adapters.LinPedListAdapter;
import quaritix.beans.MdShared;
import java.util.List;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Each instance works on the single document whose key arrives in the launching Intent; the
 * database handle opened in onCreate is closed either by Salida or, if still open, by onDestroy.
 */
public class FrmRenta extends Activity {
	private Ofertas oOferta;
	private PromExt oPromExt;
	private TmpCalProm oTmpCalProm;
	private TmpCalOfe oTmpCalOfe;
	private TmpIvas oTmpIvas;
	private TmpNewArt oTmpNewArt;
	private Button btnSalir;
	private Button btninfo;
	private Button btnPlus;
	private GestorBD myBDAdapter;
	private Residuos oResiduos;
	private TmpSelAs oTmpSelAs;

	/**
	 * Holds the dialog last built by AvisoSale, so that a new call can dismiss it first and two of
	 * these dialogs are never stacked.
	 */
	private Dialog customDialog = null;

	// ARRAYLIST
    /** Lista de líneas de pedido calculadas con sus datos de rentabilidad. */
	private ArrayList<PedidosLin> Lista_pedlin = new ArrayList<PedidosLin>();

	// OTRAS VARIABLES
	private boolean plSWFR;
	/**
	 * Grouping names indexed by grouping code, sized 100 by CargaAgrupaciones; NombreAgru reads it
	 * and catches any index outside that range, so a code of 100 or more falls back to the default
	 * label.
	 */
	private String pcNomAgru[];
	private String pcPrECla;
	private String pcOfeCla;
	private String pcCod;
	private String pcNEAlb;
	private String pcNEPed;
	private int piOfeTip;
	private int piPrETip;
	private boolean plSD;
	/**
	 * VAT type answered by gestorTMPIVAS.IniIVAS; any value other than -1 replaces the configured
	 * VAT type of the logistics and management footer charges in BaseTOTALT and fxOrdenaT.
	 */
	private int piTivCli;
	private int piPressNew;

	/**
	 * Article filter used by LeeCondicionesPREX, which sets it to an empty code before building
	 * its PromExt and exclusion queries; LineaPREX receives its article as a parameter instead.
	 */
	private String pcCodArt;
	private String pcCodNew;
	private String pcDescNew;

	private int piLin;
	private int piSubLin;
	/**
	 * Document total written by fxOrdenaT: bases, VAT and surcharge over all TmpIvas rows plus
	 * financing and its VAT and surcharge, rounded to 2 decimals.
	 */
	private float pdTOTAL;
	/**
	 * Sum of the TmpIvas bases; fxOrdenaT adds the financing amount to it after its VAT loop,
	 * while BaseTOTALT leaves financing out.
	 */
	private float pdTOTALBases;
	/**
	 * Financing amount, a header percentage of the running total; both total methods clamp it at
	 * zero and only recompute it when the header percentage is non-zero, so a zero percentage
	 * keeps the previous value.
	 */
	private float pdFinan;
	/**
	 * Copied from the general settings in CargaDatos; the threshold comparisons in CalculaRenta
	 * read oGeneral.getRenta() directly.
	 */
	private float pdRenta;

	/**
	 * VAT percentage of the financing charge, read from the TmpIvas row for the header's financing
	 * VAT type.
	 */
	private float pdPivaFin;
	/**
	 * Surcharge percentage of the financing charge; only set when the header's fiscal regime has
	 * surcharge flag 1.
	 */
	private float pdPreqFin;

	/**
	 * VAT amount on the financing charge, pdFinan × pdPivaFin / 100 rounded to 2 decimals; 10.00
	 * at 21 gives 2.10.
	 */
	private float pdCIVAFin;
	/**
	 * Surcharge amount on the financing charge, computed only when pdPreqFin is non-zero; 10.00 at
	 * 5.2 gives 0.52.
	 */
	private float pdCREQFin;

	/**
	 * Unit and consumption sizes produced by fxTamC; every caller zeroes both before calling it
	 * and then writes them into fdTamU and fdTamC of the inserted line.
	 */
	private float pdTamC = 0;
	private float pdTamU = 0;
	/**
	 * Footer accumulators for deposit base and logistics weight, volume and amount; BaseTOTAL and
	 * fxOrdena reset them and add each counted line, and CalcuLogi picks one of the last three by
	 * the logistics table's accumulation mode.
	 */
	private float pdPieFianza = 0;
	private float pdPieLogPes = 0;
	private float pdPieLogVol = 0;
	private float pdPieLogImp = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Salida may already have closed the database before finish(), so the isOpen check avoids
	 * closing it a second time.
	 */
	@Override
	protected void onDestroy() {
		if (db != null && db.isOpen())
			db.close();
		super.onDestroy();
	}

	/**
	 * Builds the screen and runs the whole load-and-calculate chain synchronously on the UI
	 * thread; each later step depends on fields set by the earlier ones, so the order below must
	 * be kept.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_lineaspedido);
		// The launching Intent must carry these extras; a null bundle makes the first getString
		// throw, and this part is outside any try block.
		Bundle bundle = getIntent().getExtras();
		this.pcShPedido = bundle.getString("pedido");
		this.piShEjer = bundle.getInt("ejercicio");
		this.pcShSerie = bundle.getString("serie");
		this.piShCentro = bundle.getInt("centro");
		this.pcShEmisor = bundle.getString("emisor");
		this.pdShNumero = bundle.getFloat("numero");
		this.pcShTipoDoc = bundle.getString("tipo");
		// A value of 1 marks a recovered document: CalcularPie regenerates nothing for it and
		// Salida deletes nothing.
		this.pcDocReco = bundle.getString("SWDocReco");

		// A failure while finding the views only shows an error dialog; the load chain below still
		// runs.
		try {
			this.lvLinPed = (ListView) this.findViewById(R.id.lvlineasPed);
			this.btnSalir = (Button) this.findViewById(R.id.btnSalir);
			this.btDocActu = (Button) this.findViewById(R.id.btDocActual);
			// The title button is reused as the profitability indicator; CalculaRenta later paints
			// its background green, yellow or red.
			this.btDocActu.setText("RENTABILIDAD");
			this.btninfo = (Button) this.findViewById(R.id.btninfo);
			this.btnPlus = (Button) this.findViewById(R.id.btnPlus);
			// The add button of the shared lines layout is hidden here and gets no listener.
			this.btnPlus.setVisibility(View.GONE);
			this.lyBarra = (LinearLayout) this.findViewById(R.id.lybarra);
			this.lyIni = (LinearLayout) this.findViewById(R.id.lyIni);
			this.tvTituPie = (TextView) this.findViewById(R.id.tvTituPie);
			this.tvTituPie.setVisibility(Button.VISIBLE);
		} catch (Exception e) {
			this
					.Aviso("Error cargando pantalla"
							+ String.valueOf(e.getMessage()));
		}

		// Each stage runs only if the previous one succeeded; the innermost failure reached
		// decides which message is shown.
		if (this.AbrirBD()) {

			this.leeParametros();

			// //////////////////
			// INSTANCIAS DE GESTORES
			// //////////////////
			this.CargaGestores();

			if (this.CargaGenerales()) {
				if (this.CargaAgente()) {
					// pcShEmisor must be numeric text here, because Integer.parseInt is not
					// wrapped in a try and throws on anything else.
					if (this.leePedido(this.pcShPedido, this.piShEjer,
							this.pcShSerie, this.piShCentro,
							Integer.parseInt(this.pcShEmisor),
							this.pdShNumero)) {
						// Loads oTabRenta before CalculaRenta needs it; CalMaxRenta reads that
						// object whenever gestorRENTA.HayTabla() is true.
						this.CargaTabRenta();
						// The header's footer discount percentage, applied to line amounts by
						// CalculaRenta when the general DtoMenVta setting is 1.
						this.pdDtoPie = this.oPedidosCab.getDtoQto();
						this.pcCli = this.oPedidosCab.getCliente();
						this.piDE = this.oPedidosCab.getDE();
						// The placeholder client code NUEVO CLIE sets plSWFR, which makes
						// CargaCliente succeed without a lookup and keeps CalcularPie from
						// generating offers and promotions.
						if (this.pcCli.trim().equals("NUEVO CLIE")) {
							this.plSWFR = true;
						}

						// Grouping defaults and names must be loaded before CalculaRenta, which
						// builds each line's unit labels from them.
						this.CargarNombreAgru();
						this.CargaAgrupaciones();
						if (this.CargaCliente()) {
							// SI ES NE CARGO CLIENTE NE
							if (!this.oPedidosCab.getProveedor().trim().equals(
									"")) {
								// When the header names a provider, the NE client record must also
								// exist; otherwise an exit dialog is shown instead of calculating
								// the footer.
								if (this.CargaCliNE()) {
									// CargaDatos sets the decimals, the margin mode, pcDos,
									// pcProvNota and the logistics and management tables, all of
									// which CalcularPie and CalculaRenta read, so it has to come
									// first.
									this.CargaDatos();

									this.CalcularPie();
								} else {
									this.AvisoSale("No existe Cliente NE", "",
											"");
								}
							} else {
								this.CargaDatos();

								this.CalcularPie();
							}
							// Reached from both provider branches; CalculaRenta reads PedidosLin
							// after CalcularPie has rewritten the generated sublines, so the list
							// shows the regenerated lines.
							this.CalculaRenta();
							this.Eventos();

						} else {
							this.AvisoSale("No existe Cliente", "", "");
						}
					} else {
						this.Aviso("No existe Documento");
					}
				} else {
					this.Aviso("Agente erróneo");
				}
			} else {
				this.Aviso("Error leyendo generales");
			}
		} else {
			this.Aviso("No existe Base de Datos");
		}

	}

    /** Acumulador del importe de costo total del documento (coste × cantidad). */
    private float    pdImpCos;

    /** Acumulador del importe de venta total del documento. */
    private float    pdImpVen;

    /** Objeto reutilizable con los datos de una línea del pedido. */
    private PedidosLin       oPedidosLin;

    /** Botón que se colorea según la rentabilidad global del documento. */
    private Button           btDocActu;

    /** Layout inicial del Activity, utilizado para aplicar el degradado de color. */
    private LinearLayout     lyIni;

    /** Barra del Activity, utilizada para aplicar el degradado de color. */
    private LinearLayout     lyBarra;

    /** Porcentaje de descuento pie de documento. */
    private float            pdDtoPie;

    /**
     * Precio usado en el cálculo de rentabilidad de cada artículo:
     * <ul>
     *   <li>1 = fdDATPreP.</li>
     *   <li>2 = fdDATPreU.</li>
     *   <li>otro valor = fdDATPreC.</li>
     * </ul>
     */
    private int      piPrecioRenta;

    /** Número de pedido. */
    private float    pdShNumero;

    /** Tipo de documento (D, V, ...). */
    private String   pcShTipoDoc;

    /** ListView que muestra las líneas del pedido con colores de rentabilidad. */
    private ListView       lvLinPed;

    /** TextView del pie con la rentabilidad global calculada. */
    private TextView       tvTituPie;

    /** Índice de scroll de la lista para restaurar la posición anterior. */
    private int      piPosition;

    /** Offset de scroll de la lista para restaurar la posición anterior. */
    private int      piOffset;

    /**
     * Default grouping codes for the five unit levels, from the general settings; NombreAgru uses
     * them when an article's own grouping code is 0.
     */
    private int      piAgAlm, piAgBas, piAgLog, piAgCom, piAgCsm;

    /**
     * Calcula y muestra la rentabilidad del pedido completo.
     *
     * <p>Lee todas las líneas válidas del pedido, acumula importes de venta y coste,
     * determina la rentabilidad de cada artículo consultando {@link #RentaUnoUno},
     * integra los {@link PedidosLin} en un {@link ArrayList}, calcula la rentabilidad
     * global según {@code piCalculoRenta} y actualiza la UI con colores de degradado.</p>
     */
    private void CalculaRenta(){
        // Declared outside the try so that the catch block can close it.
        Cursor cPedLin = null;
        try {
            // Localizacion de datos
            String vSqlStr = "SELECT B.fcPed,B.fiEje, B.fcSer,B.fiCen,B.fiTer,B.fdNum,B.fiLinea,B.fiSubLinea,B.fcArticulo,B.fiPress,B.fcDesc,B.fcTipArt," +
                    "B.fcRecu,B.fdCanLog, B.fdCan,B.fiUnd,B.fdPrecio,B.fdDto,B.fcTDto,B.fcTeleventa, B.fcClaveLP, B.fiProm, B.fiOfeTip, B.fiPrETipo, B.fiCoETip, B.fcInci," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTrz, C.fcArtImgFich as Img, " +
                    "B.fcDesc1, B.fcOfeCla, B.fcPrECla, B.fcPrE, B.fcCoE, B.fcOfe, B.fcCoECla, B.fcClaveAP";
            // Only lines whose article and presentation exist in Articulos are returned; the image
            // join is optional and keeps just the default image. The code below reads columns by
            // index, so the select list order must not change.
            vSqlStr += "  FROM (Articulos as A INNER JOIN PedidosLin as B On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress)";
            vSqlStr += " LEFT OUTER JOIN ARTIMG AS C ON B.fcArticulo = C.fcArtImgCod AND B.fiPress = C.fiArtImgPrese AND C.fcArtImgPredet=1";
            vSqlStr += " WHERE B.fcPed = ?";
            // Pedido and serie are bound as parameters; the numeric key parts are formatted into
            // the text, the exercise as 4 digits.
            vSqlStr += " AND B.fiEje = "    + String.format(Locale.getDefault(), "%04d", piShEjer);
            vSqlStr += "  AND B.fcSer = ?";
            vSqlStr += " AND B.fiCen = "    + String.format(Locale.getDefault(), "%d",piShCentro);
            // StringToInteger turns a non-numeric emitter into 0 instead of failing.
            vSqlStr += "  AND B.fiTer = "   + StringToInteger(pcShEmisor);
            // %f follows the default locale and may produce a comma, as in 125,000000; replacing
            // it with a dot keeps the literal numeric for SQLite.
            vSqlStr += "  AND B.fdNum = "   + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".");
            vSqlStr += " ORDER BY B.fiLinea ";

            cPedLin = db.rawQuery(vSqlStr, new String[]{pcShPedido, pcShSerie});
            // Cleared so that a repeated call rebuilds the list rather than appending to it.
            Lista_pedlin.clear();
            float	pdArtRenta;

            if (cPedLin.moveToFirst()) {
                // Se conserva entre líneas: si no se puede calcular, queda el valor de la línea anterior
                float pdPorcentajeRenta = 0;
                do {
                    // Unit labels come from grouping columns 31 to 35, falling back to the fixed
                    // names when no grouping name is configured.
                    String cArtUseMin 	= NombreAgru(cPedLin.getInt(31), piAgAlm , "Und.Alm");
                    String cArtUseBas 	= NombreAgru(cPedLin.getInt(32), piAgBas , "Und.Bas");
                    String cArtUseLog 	= NombreAgru(cPedLin.getInt(33), piAgLog , "Und.Log");
                    String cArtUseCom 	= NombreAgru(cPedLin.getInt(34), piAgCom , "Und.Com");
                    String cArtUseCSM 	= NombreAgru(cPedLin.getInt(35), piAgCsm , "Und.Csm");


                    // vInAgr1 to vInAgr6 are article code, presentation, description, price,
                    // quantity and line discount percentage.
                    String vInAgr1   = cPedLin.getString(8);
                    int vInAgr2   = cPedLin.getInt(9);
                    String vInAgr3   = cPedLin.getString(10);
                    float vInAgr4   = cPedLin.getFloat(16);
                    float vInAgr5   = cPedLin.getFloat(14);
                    float vInAgr6   = cPedLin.getFloat(17);
                    String vInAgr7   = cPedLin.getString(41);                         // fcPrE
                    int vInAgr8      = cPedLin.getInt(21);    						// fiProm
                    String vInAgr9   = cPedLin.getString(43);    						// fcOfe
                    String vInAgr9a  = cPedLin.getString(42);    						// fcCoE
                    int   vInAgr9b   = cPedLin.getInt(7);                           // fiSubLinea
                    String vInAgr10  = cPedLin.getString(44);    						// fcCoECla
                    String vInAgr11  = cPedLin.getString(39);    						// fcOfeCla
                    int  vInAgr12    = cPedLin.getInt(22);							// fiOfeTip
                    String vInAgr12a = cPedLin.getString(40);    						// fcPrECla
                    String vInAgr12b = cPedLin.getString(20);    						// fcClaveLP

                    String vInAgr14 = cPedLin.getString(45);							// fcClaveAP
                    String cSql		 = "";
                    boolean vFseguir = false;
                    // Two filter sets decide whether a line counts: for licence CHC a line starts
                    // counted and the rules below can drop it; for every other licence any offer,
                    // CoE or PrE flag, or promotion type 2 to 4, drops it.
                    if (pcShLicencia.trim().equals("CHC")){
                        vFseguir = true;

                        // Lines whose quantity sign is the opposite of the document type, positive
                        // on a D document or negative on a V document, are left out.
                        if (oPedidosCab.getTipoDoc().trim().equals("D") && vInAgr5 > 0)
                            vFseguir = false;

                        if (oPedidosCab.getTipoDoc().trim().equals("V") && vInAgr5 < 0)
                            vFseguir = false;

                        // Si es una bonificacion de promocion no la cuento para el calculo de Rentabilidad
                        if (vInAgr9b == 0 && vInAgr8 > 1)
                            vFseguir = false;

                        // Las líneas con fcCoE y clave informada no se tienen en cuenta en el calculo
                        if (vInAgr9b == 0 && vInAgr9a.trim().equals("1") && !vInAgr10.trim().equals(""))
                            vFseguir = false;

                        // Las ofertas que no sean de 3 y 7 no las voy a tener en cuenta en el calculo
                        if (vInAgr9b == 0 && vInAgr9.trim().equals("1") && !vInAgr11.trim().equals("") && vInAgr12 != 3 && vInAgr12 != 7)
                            vFseguir = false;

                        // Las bonificaciones no las voy a tener en cuenta en el calculo
                        if ((vInAgr9b > 0 && (!vInAgr11.trim().equals("") || !vInAgr12a.trim().equals("")))
                                || !vInAgr12b.trim().equals(""))
                            vFseguir = false;

                        // Si tiene fcClaveAP informada no se tiene en cuenta
                        if (!vInAgr14.trim().equals(""))
                            vFseguir = false;

                    }
                    else
                    {
                        // In this query vInAgr9 is fcOfe, vInAgr9a fcCoE and vInAgr7 fcPrE, so any
                        // line flagged 1 in one of them is excluded, as are promotion types 2, 3
                        // and 4.
                        vFseguir = true;

                        if (vInAgr9.trim().equals("1"))
                            vFseguir = false;

                        if (vInAgr9a.trim().equals("1"))
                            vFseguir = false;

                        if (vInAgr7.trim().equals("1"))
                            vFseguir = false;

                        if (vInAgr8 == 2 || vInAgr8 == 3 || vInAgr8 == 4)
                            vFseguir = false;
                    }

                    // Si la Linea es de televenta no la calculo en la Rentabilidad
                    if (cPedLin.getString(19).trim().equals("1"))
						vFseguir = false;

                    // Only counted lines get a cost, add to the document totals and appear in the
                    // list; excluded lines are not shown at all.
                    if (vFseguir){
                        pdArtRenta = 0;

                        // Miro si hay precio de compra
                        cSql = "SELECT fdDATPreU, fdDATPreC, fdDATPreP FROM ARTIDAT WHERE ARTIDAT.fcDATCod = ? AND ARTIDAT.fiDATPres = " + String.format(Locale.getDefault(), "%03d", vInAgr2);
                        // ARTIDAT columns are PreU, PreC and PreP in that order; if several rows
                        // match the last one wins, and with no row the cost stays 0.
                        Cursor cPreCom = db.rawQuery(cSql, new String[]{vInAgr1});

                        if (cPreCom.moveToFirst()) {
                            do{
                                pdArtRenta = cPreCom.getFloat(1);

                                // piPrecioRenta comes from character 32 of the Varios setting,
                                // read in CargaDatos.
                                if (piPrecioRenta == 1)
                                    pdArtRenta = cPreCom.getFloat(2);

                                if (piPrecioRenta == 2)
                                    pdArtRenta = cPreCom.getFloat(0);

                            }while (cPreCom.moveToNext());
                        }
                        cPreCom.close();

                        // Importe de Linea
                        float pdImpVarios1 = MdShared.Redondea(vInAgr5 * vInAgr4, StringToInteger(oGeneral.getVarios().substring(30,31))) ;

                        // The line discount is a percentage subtracted from the rounded amount: 3
                        // units at 2.50 give 7.50, and a discount of 10 leaves 6.75. Amounts are
                        // rounded to the decimals in character 30 of Varios.
                        if (vInAgr6 != 0)
                            pdImpVarios1 -= MdShared.Redondea((pdImpVarios1 * vInAgr6) / 100, StringToInteger(oGeneral.getVarios().substring(30,31)));

                        // Importe de Dto. de Pie
                        if (oGeneral.getDtoMenVta().trim().equals("1"))
                            pdImpVarios1 += MdShared.Redondea((pdDtoPie * pdImpVarios1) / 100, StringToInteger(oGeneral.getVarios().substring(30,31)));

                        // Cost is quantity times the chosen cost price, not rounded; 3 × 1.80
                        // gives 5.40.
                        float pdImpCosto = vInAgr5 * pdArtRenta;
                        // pdImpVen and pdImpCos collect the counted lines for the document margin
                        // computed after the loop.
                        pdImpVen += pdImpVarios1;
                        pdImpCos += pdImpCosto;

                        // Buscamos Rentabilidad .............. importante para el color
                        float	pdArtRentaTab   = oGeneral.getRenta();
                        // With a bracket table the threshold depends on this line's amount through
                        // CalMaxRenta; otherwise the single general value is used.
                        if (gestorRENTA.HayTabla()) pdArtRentaTab = CalMaxRenta(pdImpVarios1);

                        // A zero cost gives 100, except for a zero-price line, which gets exactly
                        // the threshold and is therefore shown yellow.
                        if (pdImpCosto == 0)
                            pdPorcentajeRenta = vInAgr4 == 0 ? pdArtRentaTab : 100;
                        else {
                            // Sobre coste
                            if(piCalculoRenta == 0){
                                // On cost, sale 6.75 and cost 5.40 give 1.35 × 100 / 5.40 = 25.
                                if (pdImpCosto != 0)
                                    pdPorcentajeRenta = MdShared.Redondea( ((pdImpVarios1 - pdImpCosto ) * 100) / pdImpCosto, 2);
                            } else// Sobre venta
                            {
                                // On sale, the same line gives 1.35 × 100 / 6.75 = 20.
                                if (pdImpVarios1 != 0)
                                    pdPorcentajeRenta = MdShared.Redondea( ((pdImpVarios1 - pdImpCosto ) * 100) / pdImpVarios1, 2);
                            }
                        }

                        // Color de la línea
                        String	Colorcill = "";
                        // Above the threshold is green and equal is yellow; below is red only when
                        // RentaUnoUno confirms it, because that check can use a per-article
                        // threshold instead, and otherwise the line is green.
                        if (pdPorcentajeRenta > pdArtRentaTab)
                            Colorcill = "Verde";
                        if (pdPorcentajeRenta == pdArtRentaTab)
                            Colorcill = "Amarillo";
                        if (pdPorcentajeRenta < pdArtRentaTab){
                            if (RentaUnoUno(vInAgr1, vInAgr2, pdArtRentaTab, pdImpVarios1, pdImpCosto))
                                Colorcill = "Rojo"; 					//  Menor
                            else
                                Colorcill = "Verde"; 					//  Menor
                        }

                        //   Averigua si tiene Lote
                        String pcTRZLote = "0";

                        // The lot is only looked up when the traceability mode is not 0 and the
                        // article's fcArtTrz flag (column 36) is 1; otherwise the marker stays 0.
                        if (!pcTipoTRZ.trim().equals("0") && cPedLin.getString(36).trim().equals("1")) {
                            // The traceability rows are matched on every key field of this line,
                            // including line and subline.
                            String cSqlTRZ = "SELECT fcTRZLote   FROM PedLinTRZ   WHERE PedLinTRZ.fcTRZPedido = ? AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", cPedLin.getInt(1));
                            cSqlTRZ += "  AND PedLinTRZ.fcTRZSerie = ? AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", cPedLin.getInt(3));
                            cSqlTRZ += "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d", cPedLin.getInt(4));
                            cSqlTRZ += "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", cPedLin.getFloat(5)).replace(",", ".");
                            cSqlTRZ += "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(), "%d", cPedLin.getInt(6));
                            cSqlTRZ += "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d", cPedLin.getInt(7));

                            Cursor cPedLinTRZ = db.rawQuery(cSqlTRZ, new String[]{cPedLin.getString(0), cPedLin.getString(2)});

                            int piLoteContados = 0;
                            String pcLITRZLote = "";

                            // Counts the lot rows and keeps the last lot code read.
                            if (cPedLinTRZ.moveToFirst()) {
                                do {
                                    pcLITRZLote = cPedLinTRZ.getString(0);
                                    piLoteContados++;
                                } while (cPedLinTRZ.moveToNext());
                            }

                            cPedLinTRZ.close();

                            // One row gives LOTE with that lot code and more than one gives MAS.
                            if (piLoteContados == 1)
                                pcTRZLote = "LOTE(" + pcLITRZLote.trim() + ")";
                            else if (piLoteContados != 0)
                                pcTRZLote = "MAS";
                            else
                                pcTRZLote = "1"; // No hay TRZ
                        }

                        boolean pcDev = false;
                        // pcDev flags a line whose quantity sign contradicts the document type
                        // passed in the Intent; the adapter receives it with the line.
                        if (pcShTipoDoc.trim().equals("D") && cPedLin.getFloat(14) > 0)
                            pcDev = true;

                        if (pcShTipoDoc.trim().equals("V") && cPedLin.getFloat(14) < 0)
                            pcDev = true;

                        // The cost is only passed to the adapter when character 13 of the agent's
                        // VAR field is 1; -1 is passed otherwise.
                        float pdCoste = pdArtRenta;
                        if (!oAgente.getVAR().substring(13,14).trim().equals("1"))
                            pdCoste = -1;

                        // The bean carries the computed margin and colour together with the line
                        // data and the current decimal settings, and the list adapter is built
                        // from these beans.
                        oPedidosLin = new PedidosLin(
                                cPedLin.getString(0),
                                cPedLin.getInt(1),
                                cPedLin.getString(2),
                                cPedLin.getInt(3),
                                cPedLin.getInt(4),
                                cPedLin.getFloat(5),
                                cPedLin.getInt(6),
                                cPedLin.getInt(7),
                                vInAgr1,
                                vInAgr2,
                                vInAgr3,
                                cPedLin.getString(11),
                                cPedLin.getString(12),
                                pdPorcentajeRenta,
                                vInAgr5,
                                cPedLin.getInt(15),
                                vInAgr4,
                                vInAgr6,
                                cPedLin.getString(18),
                                Colorcill,
                                piDeciCan,
                                piDeciPre,
                                piDeciDto,
                                piDeciPV,
                                cPedLin.getString(19),
                                cPedLin.getString(20),
                                cPedLin.getInt(21),
                                cPedLin.getInt(22),
                                cPedLin.getInt(24),
                                cPedLin.getInt(23),
                                "",
                                pcTRZLote,
                                cPedLin.getFloat(26),
                                cPedLin.getFloat(27),
                                cPedLin.getFloat(28),
                                cPedLin.getFloat(29),
                                cPedLin.getFloat(30),
                                cArtUseMin, cArtUseBas, cArtUseLog, cArtUseCom, cArtUseCSM,
                                pcDev,
                                cPedLin.getString(38),
                                cPedLin.getString(39),
                                cPedLin.getString(40),
                                pdCoste
                        );

                        Lista_pedlin.add(oPedidosLin);
                    }
                } while (cPedLin.moveToNext());
            }
            cPedLin.close();

            // Document margin from the accumulated totals: both zero gives 0, zero cost gives 100,
            // otherwise the same formula as per line; sales 100 and cost 80 give 25 on cost or 20
            // on sale.
            pdArtRenta = 0;
            if (pdImpCos == 0 && pdImpVen == 0)
                pdArtRenta = 0;
            else if (pdImpCos == 0)
                pdArtRenta = 100;
            else {

                // Sobre coste
                if(piCalculoRenta == 0)
                {
                    if(pdImpCos != 0)
                        pdArtRenta = MdShared.Redondea( ((pdImpVen - pdImpCos ) * 100) / pdImpCos, 2);
                } else // Sobre Venta
                {
                    pdArtRenta = MdShared.Redondea( ((pdImpVen - pdImpCos ) * 100) / pdImpVen, 2);
                }

            }

            float	pdArtRentaTab = oGeneral.getRenta();
            // The document threshold comes from the bracket table applied to the total sales when
            // that table exists.
            if (gestorRENTA.HayTabla()) pdArtRentaTab = CalMaxRenta(pdImpVen);

            // Header button, top layout and bar all take the same gradient; the three comparisons
            // exclude each other.
            if (pdArtRenta > pdArtRentaTab){
                btDocActu.setBackgroundResource(R.drawable.degradado_verde);
                lyIni.setBackgroundResource(R.drawable.degradado_verde);
                lyBarra.setBackgroundResource(R.drawable.degradado_verde);
            }

            if (pdArtRenta < pdArtRentaTab){
                btDocActu.setBackgroundResource(R.drawable.degradado_rojo);
                lyIni.setBackgroundResource(R.drawable.degradado_rojo);
                lyBarra.setBackgroundResource(R.drawable.degradado_rojo);
            }

            if (pdArtRenta == pdArtRentaTab){
                btDocActu.setBackgroundResource(R.drawable.degradado_amarillo);
                lyIni.setBackgroundResource(R.drawable.degradado_amarillo);
                lyBarra.setBackgroundResource(R.drawable.degradado_amarillo);
            }

            tvTituPie.setText("Rentabilidad : " + MdShared.fFormataVer(pdArtRenta, 2));

            // The adapter gets the filled list, the document margin and the flag true.
            LinPedListAdapter adapter = new LinPedListAdapter(this, Lista_pedlin, pdArtRenta, true);
            lvLinPed.setAdapter(adapter);
            lvLinPed.setSelectionFromTop(piPosition, piOffset);

            OcultaTeclado();
        }
        catch (Exception e){
            // Any error ends the calculation with a toast naming the method; list and colours keep
            // whatever was set before the error.
            Toast.makeText(this, "(CalculaRentaPed()) " + e.getMessage(), Toast.LENGTH_LONG).show();
            if (cPedLin != null) cPedLin.close();
        }
    }

    /**
     * Returns an alert mode: 0 when no counted line falls below its threshold or on any error,
     * otherwise 1 or 2 according to character 33 of Varios, any other character also giving 0. It
     * repeats CalculaRenta's line filter and amount calculation straight from PedidosLin, without
     * the article join, and asks RentaUnoUno line by line.
     */
    private int RentaPlus(float	pdArtRentaTab){
        try {
            // The column order here differs from CalculaRenta's query; the indexes below belong to
            // this select.
            String cSql = "SELECT fcArticulo, fiPress, fdPrecio, fdCan, fdDto, fcPrE, fiProm, fcCoE, fcOfe, fiSubLinea, fcCoECla, fcOfeCla, fiOfeTip, fcPrECla, fcClaveLP, fcClaveAP"
                    + " FROM PedidosLin"
                    + " WHERE PedidosLin.fcPed = ?"
                    + " AND PedidosLin.fiEje = " 	+ String.format(Locale.getDefault(),"%04d", piShEjer)
                    + "  AND PedidosLin.fcSer = ?"
                    + " AND PedidosLin.fiCen = " 	+ String.format(Locale.getDefault(),"%d", piShCentro)
                    + "  AND PedidosLin.fiTer = " 	+ StringToInteger(pcShEmisor)
                    + "  AND PedidosLin.fdNum = " 	+ String.format(Locale.getDefault(),"%f", pdShNumero).replace(",", ".")
                    + " ORDER BY PedidosLin.fiLinea ";

            Cursor cPedLin = db.rawQuery(cSql, new String[]{pcShPedido, pcShSerie});

            boolean pbAlerta = false;
            float	pdArtRenta;

            if (cPedLin.moveToFirst()) {
                do {
                    String vInAgr1   = cPedLin.getString(0);
                    int vInAgr2   	= cPedLin.getInt(1);
                    float vInAgr4   = cPedLin.getFloat(2);
                    float vInAgr5   = cPedLin.getFloat(3);
                    float vInAgr6   = cPedLin.getFloat(4);
                    String vInAgr7   = cPedLin.getString(5);                           // fcPrE
                    int vInAgr8      = cPedLin.getInt(6);    						// fiProm
                    String vInAgr9   = cPedLin.getString(7);    						// fcCoE
                    String vInAgr10  = cPedLin.getString(8);    						// fcOfe
                    int vInAgr10a    = cPedLin.getInt(9);    						// fiSubLinea

                    String vInAgr11  = cPedLin.getString(10);    						// fcCoECla
                    String vInAgr12  = cPedLin.getString(11);    						// fcOfeCla
                    int   vInAgr12a  = cPedLin.getInt(12);							// fiOfeTip
                    String vInAgr12b = cPedLin.getString(13);    						// fcPrECla
                    String vInAgr12c = cPedLin.getString(14);    						// fcClaveLP

                    String vInAgr13 = cPedLin.getString(15);							// fcClaveAP

                    String cSql2  = "";
                    boolean vFseguir = false;
                    // Same counting rules as CalculaRenta, with vInAgr9 as fcCoE and vInAgr10 as
                    // fcOfe in this query; unlike there, televenta lines are not excluded.
                    if (pcShLicencia.trim().equals("CHC")){
                        vFseguir = true;
                        if (oPedidosCab.getTipoDoc().trim().equals("D") && vInAgr5 > 0)
                            vFseguir = false;

                        if (oPedidosCab.getTipoDoc().trim().equals("V") && vInAgr5 < 0)
                            vFseguir = false;

                        if (vInAgr10a == 0 && vInAgr8 > 1)
                            vFseguir = false;

                        if (vInAgr10a == 0 && vInAgr9.trim().equals("1") && !vInAgr11.trim().equals(""))
                            vFseguir = false;

                        // Las ofertas que no sean de 3 y 7 no las voy a tener en cuenta en el calculo
                        if (vInAgr10a == 0 && vInAgr10.trim().equals("1") && !vInAgr12.trim().equals("") && vInAgr12a != 3 && vInAgr12a != 7)
                            vFseguir = false;

                        if ((vInAgr10a > 0 && (!vInAgr12.trim().equals("") || !vInAgr12b.trim().equals("")))
                                || !vInAgr12c.trim().equals(""))
                            vFseguir = false;

                        if (!vInAgr13.trim().equals(""))
                            vFseguir = false;

                    }
                    else{
                        vFseguir = true;

                        if (vInAgr9.trim().equals("1"))
                            vFseguir = false;

                        if (vInAgr10.trim().equals("1"))
                            vFseguir = false;

                        if (vInAgr7.trim().equals("1"))
                            vFseguir = false;

                        if (vInAgr8 == 2 || vInAgr8 == 3 || vInAgr8 == 4)
                            vFseguir = false;
                    }

                    if (vFseguir){
                        pdArtRenta = 0;

                        // Miro si hay precio de compra
                        cSql2 = "SELECT fdDATPreU, fdDATPreC, fdDATPreP FROM ARTIDAT WHERE ARTIDAT.fcDATCod = ? AND ARTIDAT.fiDATPres = " + String.format(Locale.getDefault(),"%03d", vInAgr2);
                        Cursor cPreCom = db.rawQuery(cSql2, new String[]{vInAgr1});

                        if (cPreCom.moveToFirst()) {
                            do{
                                pdArtRenta = cPreCom.getFloat(1);
                                // The cost price is chosen from character 32 of Varios directly,
                                // the same character that sets piPrecioRenta.
                                if (oGeneral.getVarios().substring(32,33).trim().equals("1"))
                                    pdArtRenta = cPreCom.getFloat(2);

                                if (oGeneral.getVarios().substring(32,33).trim().equals("2"))
                                    pdArtRenta = cPreCom.getFloat(0);
                            }while (cPreCom.moveToNext());
                        }
                        cPreCom.close();

                        // Importe de Linea
                        float pdImpVarios1 = MdShared.Redondea(vInAgr5 * vInAgr4, StringToInteger(oGeneral.getVarios().substring(30,31))) ;

                        if (vInAgr6 != 0)
                            pdImpVarios1 -= MdShared.Redondea((pdImpVarios1 * vInAgr6) / 100, StringToInteger(oGeneral.getVarios().substring(30,31)));

                        // Importe de Dto. de Pie
                        if (oGeneral.getDtoMenVta().trim().equals("1"))
                            pdImpVarios1 += MdShared.Redondea((oPedidosCab.getDtoQto() * pdImpVarios1) / 100, StringToInteger(oGeneral.getVarios().substring(30,31)));

                        // Cost is quantity times the chosen cost price; the line amount above uses
                        // the header's footer discount directly.
                        float pdImpCosto = vInAgr5 * pdArtRenta;

                        // Once a line is found below its threshold RentaUnoUno is no longer
                        // called, although the loop keeps reading lines.
                        if (!pbAlerta)
                            pbAlerta = RentaUnoUno(vInAgr1, vInAgr2, pdArtRentaTab, pdImpVarios1, pdImpCosto);

                    }
                } while (cPedLin.moveToNext());

                cPedLin.close();
            }

            // Alertamos
            if (pbAlerta) {
                int salida = 0;
                // Character 33 of Varios chooses the alert mode returned.
                if (oGeneral.getVarios().substring(33,34).trim().equals("1"))
                    salida = 1;

                if (oGeneral.getVarios().substring(33,34).trim().equals("2"))
                    salida = 2;

                return salida;
            } else {
                return 0;
            }
        } catch (Exception e){
            return 0;
        }
    }

    /**
     * Says whether one line's margin is below its threshold. An article-specific threshold from
     * ArtRentabilidad replaces the given one when non-zero; a final threshold of 0 means no line
     * is ever below it.
     */
    private boolean RentaUnoUno(String cArticulo, int iPresentacion, float	pdArtRentaTab, float pdImpVarios1, float pdImpcosto){
        // Miro si hay rentabilidad de articulo
        float pdCancArt = gestorART.ArtRentabilidad( cArticulo, iPresentacion );
        if (pdCancArt != 0) pdArtRentaTab = pdCancArt;

        if (pdArtRentaTab == 0)
            return false;

        // Margin as in CalculaRenta, with on cost or on sale read from character 29 of cVar2, the
        // same character as piCalculoRenta; zero cost with a non-zero sale gives 100.
        float pdPorcentajeRenta = 0;
        if (pdImpcosto == 0 && pdImpVarios1 == 0)
            pdPorcentajeRenta = 0;
        else if (pdImpcosto == 0)
            pdPorcentajeRenta = 100;
        else {
            if (pdImpcosto != 0) {
                // Sobre coste
                if (oGeneral.getcVar2().substring(29,30).trim().equals("0")) {
                    if (pdImpcosto != 0) pdPorcentajeRenta = MdShared.Redondea(((pdImpVarios1 - pdImpcosto) * 100) / pdImpcosto, 2);
                }// Sobre venta
                else {
                    if (pdImpVarios1 != 0) pdPorcentajeRenta = MdShared.Redondea(((pdImpVarios1 - pdImpcosto) * 100) / pdImpVarios1, 2);
                }
            }
        }

        // Negative margins are raised to 0 before comparing: sale 10 and cost 12 give -16.67 on
        // cost, which becomes 0, below a threshold of 15, so the line is flagged.
        if (pdPorcentajeRenta < 0) pdPorcentajeRenta = 0;
        return pdPorcentajeRenta < pdArtRentaTab;
    }

    // Looks up the value of the first bracket whose limit covers the amount (a zero limit counts as open);
    // the sign of the amount is kept on the result.
    private float CalMaxRenta (float vlImpRent)
    {   boolean vlNeg = (vlImpRent < 0);
        float vlMRen  = 0;
        float vlImp   = (vlNeg ? 0 - vlImpRent : vlImpRent);

        // Only called when gestorRENTA.HayTabla() is true, so oTabRenta has been loaded by
        // CargaTabRenta. With limits 100, 500, 0 and values 10, 12, 15, an amount of 300 gives 12,
        // 800 reaches the open third bracket and gives 15, and -300 gives -12.
        if (vlImp <= oTabRenta.getdHasta1() || oTabRenta.getdHasta1() == 0) vlMRen = oTabRenta.getdValor1();
        else
        if (vlImp <= oTabRenta.getdHasta2() || oTabRenta.getdHasta2() == 0) vlMRen = oTabRenta.getdValor2();
        else
        if (vlImp <= oTabRenta.getdHasta3() || oTabRenta.getdHasta3() == 0) vlMRen = oTabRenta.getdValor3();
        else
        if (vlImp <= oTabRenta.getdHasta4() || oTabRenta.getdHasta4() == 0) vlMRen = oTabRenta.getdValor4();
        else
            if (vlImp <= oTabRenta.getdHasta5() || oTabRenta.getdHasta5() == 0) vlMRen = oTabRenta.getdValor5();
        else
        if (vlImp <= oTabRenta.getdHasta6() || oTabRenta.getdHasta6() == 0) vlMRen = oTabRenta.getdValor6();
        else
            if (vlImp <= oTabRenta.getdHasta7() || oTabRenta.getdHasta7() == 0) vlMRen = oTabRenta.getdValor7();
        else
            if (vlImp <= oTabRenta.getdHasta8() || oTabRenta.getdHasta8() == 0) vlMRen = oTabRenta.getdValor8();
        else
            if (vlImp <= oTabRenta.getdHasta9() || oTabRenta.getdHasta9() == 0) vlMRen = oTabRenta.getdValor9();
        else
            if (vlImp <= oTabRenta.getdHasta10() || oTabRenta.getdHasta10() == 0) vlMRen = oTabRenta.getdValor10();
        else
            vlMRen = 0;
      return (vlNeg ? 0 - vlMRen : vlMRen);
    }

    /**
     * Only the exit button gets a listener; it finishes the screen without the subline cleanup
     * that Salida performs.
     */
    private void Eventos()
    { btnSalir.setOnClickListener (new View.OnClickListener() {
           @Override
           public void onClick (View v) {  FrmRenta.this.finish(); }
       });
     }

    /**
     * Nothing is regenerated for a recovered document. Offers need character 6 of Fun at 1, no
     * provider and a client other than NUEVO CLIE; promotions need character 7 of Plus at 1 and
     * such a client; fxOrdena and fxOrdenaT then rebuild the VAT sums from the lines as rewritten.
     */
    private void CalcularPie ()
    { if (!pcDocReco.trim().equals("1"))
    {   if (oGeneral.getFun().substring(6,7).equals("1") &&
            pcProvNota.trim().equals("")                 && !plSWFR) fxCOfe();
        if (oGeneral.getPlus().substring(7,8).trim().equals("1") && !plSWFR) { fxCPrE(); fxPxE(); }
        fxOrdena();
        fxOrdenaT();
    }
    }
    /**
     * Outputs of pLeeCanProOfe07 (reached threshold and gift quantity) and pLeeCanPreOfe10 (table
     * price); callers zero them before each call so a lookup that finds nothing leaves 0.
     */
    private float pdCan07 = 0.0F, pdAdi07 = 0.0F, pdPre10 = 0.0F;

    /**
     * Regenerates offer sublines in two phases. First it groups the document's offer lines by
     * offer key in TmpCalOfe, summing quantity and amount of main lines and deleting existing
     * sublines; then, for each group, it reads the offer, computes the benefit by offer type and
     * inserts one new subline under the group's last main line. Offer types handled are 2, 3, 5,
     * 7, 9 and 11.
     */
    private void fxCOfe() {

        try {

            Cursor fila;
            String pcClaveOfe, pcFopago;
            int piLin, piSubli;
            float pdCanti, pdImpor, pdImportLinTmp;

            // TmpCalOfe is emptied first, so groups from an earlier run cannot mix into this one.
            db.execSQL("DELETE FROM TmpCalOfe");

            // Only lines flagged as offer lines with an offer key, not televenta, and of the six
            // handled types are read, ordered by line and subline.
            String cadena = "SELECT fiLinea, fiSublinea, fdCan, fdPrecio, fcOfeCla, fiOfeTip, fcArticulo, fiPress, fiUnd, fcRecu " +
                    "FROM PedidosLin WHERE PedidosLin.fcPed = ?" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) + " AND PedidosLin.fcSer = ?" +
                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor)) +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +
                    " AND PedidosLin.fcOfe = '1' AND PedidosLin.fcOfeCla <> ''" +
                    " AND PedidosLin.fcTeleventa = '0'" +
                    " AND (PedidosLin.fiOfeTip = 2 OR PedidosLin.fiOfeTip = 3 OR PedidosLin.fiOfeTip = 5 OR PedidosLin.fiOfeTip = 7 OR PedidosLin.fiOfeTip = 9 OR PedidosLin.fiOfeTip = 11)" +
                    " ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";

            fila = db.rawQuery(cadena, new String[]{pcShPedido, pcShSerie});

            if (fila.moveToFirst()) {
                do {

                    piLin = fila.getInt(0);
                    piSubli = fila.getInt(1);

                    // Subline 0 is a main line and is accumulated; any other subline is deleted
                    // here, so phase two can insert fresh ones without duplicates.
                    if (piSubli == 0) {
                        // pcClaveOfe splits each offer into separate groups for positive and
                        // negative quantities: with character 5 of cVar2 at 2 every negative line
                        // goes to group 1, with 1 only negative lines whose fcRecu is not R.
                        pcClaveOfe = "0";
                        if (oGeneral.getcVar2().substring(5, 6).trim().equals("2") && fila.getFloat(2) < 0)
                            pcClaveOfe = "1";

                        if (oGeneral.getcVar2().substring(5, 6).trim().equals("1") && fila.getFloat(2) < 0)
                            if (!fila.getString(9).trim().equals("R"))
                                pcClaveOfe = "1";

                        // A group that does not exist yet is created with zero totals and read
                        // back, so oTmpCalOfe refers to a stored row from here on.
                        oTmpCalOfe = gestorTMPOF.lee(pcClaveOfe, pcDos, fila.getString(4));

                        if (oTmpCalOfe == null) {
                            int piSigID = gestorTMPOF.siguienteID();
                            pcFopago = "";
                            gestorTMPOF.GrabaTmp(piSigID, pcDos, fila.getString(4), fila.getInt(5), 0, 0, 0, 0, pcClaveOfe, pcFopago);
                            oTmpCalOfe = gestorTMPOF.lee(pcClaveOfe, pcDos, fila.getString(4));
                        }

                        // Adds the line to its group: a group at 6 units and 15.00 plus a line of
                        // 4 at 2.50 becomes 10 units and 25.00. ReGrabaTmp also stores this line's
                        // number and price, so the group keeps those of its last main line.
                        pdCanti = oTmpCalOfe.getCantidad() + fila.getFloat(2);
                        pdImportLinTmp = MdShared.Redondea(fila.getFloat(2) * fila.getFloat(3), piDeciLin);
                        pdImpor = oTmpCalOfe.getImporte() + pdImportLinTmp;
                        pcFopago = oTmpCalOfe.getcRecu();
                        // An R line marks the group R; the stored mark is carried forward, so
                        // later lines do not clear it.
                        if (fila.getString(9).trim().equals("R"))
                            pcFopago = "R";
                        gestorTMPOF.ReGrabaTmp(pcDos, fila.getString(4), fila.getInt(5), pdCanti, pdImpor, fila.getInt(0), fila.getFloat(3), pcClaveOfe, pcFopago);

                    } else {

                        // Borro la sublínea anterior de oferta
                        if (fila.getInt(5) == 3 || fila.getInt(5) == 7) {
                            oPedidosCab.getDocDoc().trim().equals("Pedido");
                        }

                        // Deletes the previously generated subline by its exact key.
                        gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, piLin, piSubli);

                    }

                } while (fila.moveToNext());
            }

            fila.close();

            // --------------------------------------------------------------------------------------------------------------------------------------------------------------
            // Incluir las sublíneas de las ofertas acumuladas en TmpCalOfe
            // --------------------------------------------------------------------------------------------------------------------------------------------------------------

            fila = db.rawQuery("SELECT * FROM TmpCalOfe", null);

            // Phase two: each TmpCalOfe row is one offer group that can yield one subline.
            if (fila.moveToFirst()) {

                // Estos valores se conservan de una fila a la siguiente
                String pcTaraVPes = "", pcTaraVAlm = "0", pcTaraVBas = "0", pcTaraVLog = "0", pcTaraVCom = "0",
                        pcTaraVCsm = "0", pcTrz = "0";
                float pdUndLog = 0.0F, pdCanULog = 0.0F, pdSumTam = 0.0F, pdCanUcom = 0.0F, pdCanUCsm = 0.0F,
                        pdCanLinea = 0.0F, pdTaraAlm = 0.0F, pdTaraBas = 0.0F, pdTaraLog = 0.0F, pdTaraCom = 0.0F,
                        pdTaraCsm = 0.0F, pdTaraPes = 0.0F, pdUltImporte = 0.0F, pdUndCsm = 0.0F, pdUndCom = 0.0F;

                do {

                    // La clave de la oferta lleva sus campos en posiciones fijas
                    String pcClaveTmp = fila.getString(2);

                    // A blank 15-character field becomes 15 spaces; a non-blank one is trimmed
                    // only when it does not start with a space, so left-padded codes keep their
                    // padding. The 10- and 3-character fields below follow the same rule.
                    String pcClase = pcClaveTmp.substring(0, 15);
                    if (pcClase.trim().equals("")) {
                        pcClase = "               ";
                    } else {
                        if (!pcClase.substring(0, 1).trim().equals(""))
                            pcClase = pcClase.trim();
                    }

                    pcClaveOfe = pcClaveTmp.substring(41, 51);
                    if (pcClaveOfe.trim().equals("")) {
                        pcClaveOfe = "          ";
                    } else {
                        if (!pcClaveOfe.substring(0, 1).trim().equals(""))
                            pcClaveOfe = pcClaveOfe.trim();
                    }

                    pcFopago = pcClaveTmp.substring(76, 79);
                    if (pcFopago.trim().equals("")) {
                        pcFopago = "   ";
                    } else {
                        if (!pcFopago.substring(0, 1).trim().equals(""))
                            pcFopago = pcFopago.trim();
                    }

                    // The key is cut back into the fields it was built from: numeric fields of 3
                    // or 4 digits between the text fields, plus the 6-digit number at 85 to 91
                    // passed first; StringToInteger turns blank numeric fields into 0.
                    oOferta = gestorOFERTA.LeeOferta(StringToInteger(pcClaveTmp.substring(85, 91)), pcClase,
                            StringToInteger(pcClaveTmp.substring(15, 19)), StringToInteger(pcClaveTmp.substring(19, 22)),
                            StringToInteger(pcClaveTmp.substring(22, 26)), StringToInteger(pcClaveTmp.substring(26, 29)),
                            StringToInteger(pcClaveTmp.substring(29, 32)), StringToInteger(pcClaveTmp.substring(32, 35)),
                            StringToInteger(pcClaveTmp.substring(35, 38)), StringToInteger(pcClaveTmp.substring(38, 41)),
                            pcClaveOfe, StringToInteger(pcClaveTmp.substring(51, 55)), StringToInteger(pcClaveTmp.substring(55, 58)),
                            StringToInteger(pcClaveTmp.substring(58, 61)), StringToInteger(pcClaveTmp.substring(61, 64)),
                            StringToInteger(pcClaveTmp.substring(64, 67)), StringToInteger(pcClaveTmp.substring(67, 70)),
                            StringToInteger(pcClaveTmp.substring(70, 73)), StringToInteger(pcClaveTmp.substring(73, 76)),
                            pcFopago, StringToInteger(pcClaveTmp.substring(79, 82)), StringToInteger(pcClaveTmp.substring(82, 85)));

                    String pcArticulo = "";
                    int piPressOfe = 0, piTipo = 0, piApl = 0;
                    float pdCan = 0.0F, pdAdi = 0.0F;

                    // With no offer found piTipo stays 0, no amount is computed and the group is
                    // skipped below.
                    if (!(oOferta == null)) {
                        piTipo = oOferta.getTipo();
                        if (piTipo == 2) {
                            pdCan = oOferta.getCan();
                            pdAdi = oOferta.getAdi();
                        }
                        if (piTipo == 3) {
                            pdCan = oOferta.getCan();
                            pdAdi = oOferta.getAdi();
                            pcArticulo = oOferta.getObs();
                            piPressOfe = oOferta.getObsPres();
                        }
                        if (piTipo == 5) {
                            pdCan = oOferta.getCan();
                            pdAdi = oOferta.getAdi();
                        }
                        if (piTipo == 9) {
                            pdAdi = oOferta.getTari();
                        }
                        if (piTipo == 11) {
                            pdCan = oOferta.getDto1();
                        }
                        piApl = oOferta.getApli();
                    }

                    // TmpCalOfe columns used: 4 total quantity, 5 total amount, 6 last main line,
                    // 7 its price and 9 the R mark.
                    pdCanti = fila.getFloat(4);
                    pdImportLinTmp = MdShared.Redondea(fila.getFloat(5), piDeciLin);
                    piLin = fila.getInt(6);
                    float pdImporte = 0.0F;

                    // Type 2, take A pay B: full groups of pdCan times the free units per group.
                    // With pdCan 3, pdAdi 2 and 10 units, (int)(10 / 3) = 3 groups give 3 free
                    // units.
                    if (piTipo == 2) {
                        pdCan = oOferta.getCan();
                        pdAdi = oOferta.getAdi();
                        if (pdCan != 0)
                            pdImporte = MdShared.Redondea((int) (pdCanti / pdCan) * (pdCan - pdAdi), oGeneral.getDeciCan());
                    } else {

                        // Type 3 gives pdAdi units of the gift article for each full group of
                        // pdCan. For example, pdCan 6, pdAdi 1 and 14 units give 2 units. No
                        // amount is computed when the offer names no gift article or pdCan is 0.
                        if (piTipo == 3) {
                            if (!pcArticulo.trim().equals("") && pdCan != 0)
                                pdImporte = MdShared.Redondea((int) (pdCanti / pdCan) * pdAdi, oGeneral.getDeciCan());
                        } else {
                            if (piTipo == 5) {
                                if (pdCan != 0) {
                                    // Type 5, group price: the full groups are charged at pdAdi
                                    // instead of the unit price. With price 1.20, pdCan 3, pdAdi
                                    // 3.00 and 7 units, 2 groups give 1.20 × 2 × 3 − 2 × 3.00 =
                                    // 1.20 of discount.
                                    float cantidadEntera = (int) (pdCanti / pdCan);
                                    pdImporte = fila.getFloat(7) * cantidadEntera * pdCan;
                                    if (pdImporte != 0)
                                        pdImporte = MdShared.Redondea(pdImporte - (cantidadEntera * pdAdi), oGeneral.getDeciPre());
                                }
                            } else {
                                if (piTipo == 7) {
                                    // Type 7, quantity scale: pLeeCanProOfe07 gives the reached
                                    // threshold and its gift units. A threshold of 24 with 3 gift
                                    // units and 30 units gives (int)(30 / 24) × 3 = 3.
                                    pdCan07 = 0;
                                    pdAdi07 = 0;
                                    pLeeCanProOfe07("O", pcClaveTmp, pdCanti);
                                    if (pdCan07 != 0 && pdAdi07 != 0)
                                        pdImporte = MdShared.Redondea((int) (pdCanti / pdCan07) * (pdAdi07), oGeneral.getDeciCan());
                                } else {
                                    if (piTipo == 9) {
                                        piApl10 = 0;
                                        pdPre10 = 0;
                                        // Type 9, price table pdAdi: mode 1 takes a percentage of
                                        // the group amount, 2 an amount per unit, 3 a target
                                        // price. In mode 3, 12 units worth 30.00 with table price
                                        // 2.20 give 30.00 − 26.40 = 3.60.
                                        pLeeCanPreOfe10(pdAdi, pdCanti);
                                        if (pdPre10 != 0) {
                                            if (piApl10 == 1)
                                                pdImporte = MdShared.Redondea((pdPre10 * pdImportLinTmp) / 100, oGeneral.getDeciPre());
                                            else
                                                pdImporte = 0;
                                            if (piApl10 == 2)
                                                pdImporte = MdShared.Redondea((pdPre10 * pdCanti), oGeneral.getDeciPre());
                                            if (piApl10 == 3)
                                                pdImporte = MdShared.Redondea((pdImportLinTmp - (pdCanti * pdPre10)), oGeneral.getDeciPre());
                                        }
                                    } else {
                                        if (piTipo == 11) {
                                            // Se aplica a cada segunda unidad
                                            float pdMitad = (int) (pdCanti / 2);
                                            // Half the units, rounded down, get the benefit at the
                                            // group's line price. With 5 units at 2.00 and pdCan
                                            // 50, mode 1 gives 2 × 2.00 × 50 / 100 = 2.00, mode 2
                                            // prices those 2 units at pdCan, and mode 3 takes
                                            // pdCan off each of them.
                                            pdImporte = pdMitad * fila.getFloat(7);
                                            if (pdImporte != 0) {
                                                if (piApl == 1)
                                                    pdImporte = MdShared.Redondea(pdImporte * pdCan / 100, oGeneral.getDeciPre());
                                                if (piApl == 2)
                                                    pdImporte = MdShared.Redondea((pdImporte - (pdMitad * pdCan)), oGeneral.getDeciPre());
                                                if (piApl == 3)
                                                    pdImporte = MdShared.Redondea((pdMitad * pdCan), oGeneral.getDeciPre());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Groups with no benefit, no main line, or line number 999999 get no subline.
                    if (pdImporte == 0 || piLin == 0 || piLin == 999999)
                        continue;

                    // The main line supplies the defaults for the new subline: classification,
                    // VAT, units and packaging.
                    oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, piLin, 0);
                    if (oPedidosLin == null)
                        continue;

                    String pcCodArt = oPedidosLin.getArticulo();
                    int piPress = oPedidosLin.getPress();
                    String pcDesc = oPedidosLin.getDesc();
                    String pcTipArt = oPedidosLin.getTipArt();
                    float pdPrecio = oPedidosLin.getPrecio();
                    int piTiva = oPedidosLin.getTIVA();
                    String pcTipoIva = oPedidosLin.getcTipoIVa();
                    int piSecc = oPedidosLin.getSecc();
                    int piDiv = oPedidosLin.getDiv();
                    int piFam = oPedidosLin.getFam();
                    int piSf = oPedidosLin.getSf();
                    int piGru = oPedidosLin.getGru();
                    int piFab = oPedidosLin.getFab();
                    int piMar = oPedidosLin.getMar();
                    float pdMult = oPedidosLin.getMulti();
                    float pdUCom = oPedidosLin.getUCom();
                    float pdULog = oPedidosLin.getULog();
                    String pcRecu = oPedidosLin.getRecu();
                    // An R group passes R to the new subline even when its main line is not R.
                    if (fila.getString(9).trim().equals("R"))
                        pcRecu = "R";
                    String pcEnvAlmCod = oPedidosLin.getEnvAlmCod();
                    int piEnvAlmPrs = oPedidosLin.getEnvAlmPrs();
                    float pdCanEnvAlm = oPedidosLin.getEnvAlmCan();
                    String pcEnvBasCod = oPedidosLin.getEnvBasCod();
                    int piEnvBasPrs = oPedidosLin.getEnvBasPrs();
                    float pdCanEnvBas = oPedidosLin.getEnvBasCan();
                    String pcEnvLogCod = oPedidosLin.getEnvLogCod();
                    int piEnvLogPrs = oPedidosLin.getEnvLogPrs();
                    float pdCanEnvLog = oPedidosLin.getEnvLogCan();
                    String pcEnvComCod = oPedidosLin.getEnvComCod();
                    int piEnvComPrs = oPedidosLin.getEnvComPrs();
                    float pdCanEnvCom = oPedidosLin.getEnvComCan();
                    String pcEnvCsmCod = oPedidosLin.getEnvCsmCod();
                    int piEnvCsmPrs = oPedidosLin.getEnvCsmPrs();
                    float pdCanEnvCsm = oPedidosLin.getEnvCsmCan();
                    String pcEnvPesCod = oPedidosLin.getEnvPesCod();
                    int piEnvPesPrs = oPedidosLin.getEnvPesPrs();
                    float pdCanEnvPes = oPedidosLin.getEnvPesCan();

                    // Sizes of the main line's article; for gift types they are replaced by the
                    // gift article's values further down.
                    oArticulo = gestorART.leeArt(pcCodArt, String.format(Locale.getDefault(), "%03d", piPress), true);
                    if (oArticulo != null) {
                        pdSumTam = oArticulo.getSumTam();
                        pdUndCsm = oArticulo.getUndCsm();
                        pcTrz = oArticulo.getTrz();
                        pdUndCom = oArticulo.getUndCom();
                        pdUndLog = oArticulo.getUndLog();
                    }

                    // The new subline number is one past the count NumSubLineas returns for this
                    // line.
                    piSubli = gestorPEDLIN.NumSubLineas(piLin, pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero) + 1;

                    if (piTipo == 2) {
                        // A description stored on the offer always replaces the generated one.
                        if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals(""))
                            pcDesc = "(-ATIPICO: " + MdShared.fFormataVer(pdCan, oGeneral.getDeciCan()).trim() + " x "
                                    + MdShared.fFormataVer(pdAdi, oGeneral.getDeciCan()).trim() + ")-";
                        else
                            pcDesc = oOferta.getDesc();
                        // For type 2 the free units become a negative quantity, and pdImporte is
                        // reused from here on as the price written into fdPrecio, here the main
                        // line's price.
                        pdCanLinea = 0.0F - pdImporte;
                        pcTrz = "0";
                        pdImporte = pdPrecio;
                    } else if (piTipo == 5) {
                        if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals(""))
                            pcDesc = "(-ATIPICO: " + MdShared.fFormataVer(pdCan, oGeneral.getDeciCan()).trim() + " a "
                                    + MdShared.fFormataVer(pdAdi, oGeneral.getDeciPre()).trim();
                        else
                            pcDesc = oOferta.getDesc();
                        // Keeps the stored price non-negative: a positive benefit becomes quantity
                        // −1 at that price, a negative one quantity 1 at its absolute value, so
                        // quantity × price is always minus the computed benefit.
                        if (pdImporte > 0) {
                            pdCanLinea = -1.0F;
                        } else {
                            pdImporte = 0.0F - pdImporte;
                            pdCanLinea = 1.0F;
                        }
                        pcTrz = "0";
                    } else if (piTipo == 9) {
                        // Type 9 descriptions name the table number and the band rate or price,
                        // chosen by the apply mode pLeeCanPreOfe10 returned.
                        if (piApl10 == 1) {
                            if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals(""))
                                pcDesc = "(-ATIPICO: TABLA " + MdShared.fFormataVer(pdAdi, 0).trim() + " "
                                        + MdShared.fFormataVer(pdPre10, 2) + " % DTO.)-";
                            else
                                pcDesc = oOferta.getDesc();
                        }
                        if (piApl10 == 2) {
                            if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals(""))
                                pcDesc = "(-ATIPICO: TABLA " + MdShared.fFormataVer(pdAdi, 0).trim() + " "
                                        + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + " IMP.DTO.)-";
                            else
                                pcDesc = oOferta.getDesc();
                        }
                        if (piApl10 == 3) {
                            if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals(""))
                                pcDesc = "(-ATIPICO: TABLA " + MdShared.fFormataVer(pdAdi, 0).trim() + " PVP a"
                                        + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + ")-";
                            else
                                pcDesc = oOferta.getDesc();
                        }
                        if (pdImporte > 0) {
                            pdCanLinea = -1.0F;
                        } else {
                            pdImporte = 0.0F - pdImporte;
                            pdCanLinea = 1.0F;
                        }
                        pcTrz = "0";
                    } else if (piTipo == 11) {
                        if (piApl == 1) {
                            if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals(""))
                                pcDesc = "(-ATIPICO: 2a.Und." + MdShared.fFormataVer(pdCan, 2).trim() + " % DTO)-";
                            else
                                pcDesc = oOferta.getDesc();
                        }
                        if (piApl == 2) {
                            if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals(""))
                                pcDesc = "(-ATIPICO: 2a.Und. a " + MdShared.fFormataVer(pdCan, oGeneral.getDeciPre()).trim() + "-)";
                            else
                                pcDesc = oOferta.getDesc();
                        }
                        if (piApl == 3) {
                            if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals(""))
                                pcDesc = "(-ATIPICO: 2a.Und." + MdShared.fFormataVer(pdCan, oGeneral.getDeciPre()).trim() + " IMP.DTO.)-";
                            else
                                pcDesc = oOferta.getDesc();
                        }
                        if (pdImporte > 0) {
                            pdCanLinea = -1.0F;
                        } else {
                            pdImporte = 0.0F - pdImporte;
                            pdCanLinea = 1.0F;
                        }
                        pcTrz = "0";
                    } else if (piTipo == 3 || piTipo == 7) {

                        // Artículo regalado por la oferta
                        if (piTipo == 7) {
                            // Type 7 gives away more of the main line's own article; a TmpNewArt
                            // entry for this offer key, if any, overrides the gift article for
                            // types 3 and 7.
                            pcArticulo = pcCodArt;
                            piPressOfe = piPress;
                        }

                        // A lookup error is ignored and keeps the article chosen above.
                        try {
                            oTmpNewArt = gestorTmpNew.lee(piTipo, "O", pcClaveTmp);
                            if (oTmpNewArt != null) {
                                pcArticulo = oTmpNewArt.getcArt();
                                piPressOfe = oTmpNewArt.getiPres();
                            }
                        } catch (Exception ignored) {
                        }

                        oArticulo = gestorART.leeArt(pcArticulo, String.format(Locale.getDefault(), "%03d", piPressOfe), true);
                        if (oArticulo == null) {
                            // Without the gift article no subline is inserted further down,
                            // because the insert requires oArticulo.
                            pdImporte = pdUltImporte;
                        } else {
                            String pcDes = oArticulo.getDes();
                            pcTipArt = oArticulo.getTipArt();
                            piTiva = oArticulo.getTiva();
                            pcTipoIva = oArticulo.getcTipoIva();
                            // An article without a VAT key gets one built from its single VAT type
                            // with share 100000 in the first 8-character block, padded to 40: the
                            // layout fxOrdenaDiva splits.
                            if (pcTipoIva.trim().equals(""))
                                pcTipoIva = MdShared.RPAD((String.format(Locale.getDefault(), "%02d", piTiva) + "100000").trim(), 40);
                            piSecc = oArticulo.getSecc();
                            piDiv = oArticulo.getDiv();
                            piFam = oArticulo.getfam();
                            piSf = oArticulo.getSubf();
                            piGru = oArticulo.getGru();
                            piFab = oArticulo.getFab();
                            piMar = oArticulo.getMar();
                            pdMult = oArticulo.getMult();
                            pdSumTam = oArticulo.getSumTam();
                            pdUndCsm = oArticulo.getUndCsm();
                            pcTrz = oArticulo.getTrz();
                            pcEnvAlmCod = oArticulo.getEAlm();
                            piEnvAlmPrs = oArticulo.getPreEAlm();
                            pdCanEnvAlm = oArticulo.getCanEAlm();
                            pcEnvBasCod = oArticulo.getEBas();
                            piEnvBasPrs = oArticulo.getPreEBas();
                            pdCanEnvBas = oArticulo.getCanEBas();
                            pcEnvLogCod = oArticulo.getELog();
                            piEnvLogPrs = oArticulo.getPreELog();
                            pdCanEnvLog = oArticulo.getCanELog();
                            pcEnvComCod = oArticulo.getECom();
                            piEnvComPrs = oArticulo.getPreECom();
                            pdCanEnvCom = oArticulo.getCanECom();
                            pcEnvCsmCod = oArticulo.getECsm();
                            piEnvCsmPrs = oArticulo.getPreECsm();
                            pdCanEnvCsm = oArticulo.getCanECSm();
                            pcEnvPesCod = oArticulo.getEPes();
                            piEnvPesPrs = oArticulo.getPreEPes();
                            pdCanEnvPes = oArticulo.getCanEPes();
                            pdUndCom = oArticulo.getUndCom();
                            pdUndLog = oArticulo.getUndLog();

                            // The description is prefixed and then padded or cut to exactly 50
                            // characters, so substring(0, 50) is always valid.
                            String pcDescOfe;
                            if (piTipo == 3)
                                pcDescOfe = "(A-OBSQ)" + pcDes.trim();
                            else
                                pcDescOfe = "(A-PROM)" + pcDes.trim();
                            if (pcDescOfe.length() <= 50)
                                pcDescOfe = MdShared.RPAD(pcDescOfe.trim(), 50);
                            pcDesc = pcDescOfe.substring(0, 50);

                            // Gift units are converted to consumption units, dividing by the
                            // multiplier unless the article type is 2 or the multiplier is 1.
                            if (pcTipArt.trim().equals("2") || pdMult == 1.0F)
                                pdCanUCsm = pdImporte;
                            else
                                pdCanUCsm = MdShared.Redondea(pdImporte / pdMult, oGeneral.getDeciCan());

                            // Reparto en cajas y palets si las unidades son exactas
                            if (pdUCom > 1.0F) {
                                // Boxes are only set when the consumption units divide exactly: 24
                                // units with 6 per box give 4. The logistic count is then pdUCom /
                                // pdULog when that is whole, for example 6 / 2 = 3.
                                float pdCajas = pdCanUCsm / pdUCom;
                                if (pdCajas == MdShared.Redondea(pdCajas, 0)) {
                                    pdCanUcom = pdCajas;
                                    if (pdULog > 1.0F) {
                                        float pdPalets = pdUCom / pdULog;
                                        if (pdPalets == MdShared.Redondea(pdPalets, 0)) {
                                            pdCanULog = pdPalets;
                                            pdUndLog = pdULog;
                                        }
                                    }
                                    pdUndCom = pdUCom;
                                }
                            } else if (pdULog > 1.0F) {
                                // With no more than one unit per box, the units are split straight
                                // into logistic units, again only when the division is exact.
                                float pdPalets = pdCanUCsm / pdULog;
                                if (pdPalets == MdShared.Redondea(pdPalets, 0)) {
                                    pdCanULog = pdPalets;
                                    pdCanUcom = pdCanUCsm;
                                    pdUndLog = pdULog;
                                    pdUndCom = pdUCom;
                                }
                            }

                            // The gift subline carries the gift quantity, the gift article and
                            // price 0.
                            pdCanLinea = pdImporte;
                            pcCodArt = pcArticulo;
                            pdImporte = 0.0F;
                            piPress = piPressOfe;
                        }
                    } else {
                        pdImporte = pdUltImporte;
                    }

                    // Si Envases no esta marcado en la cabecera del Ped/Alb/Fac tampoco se mete ningún ID que tenga el pedido de Oferta

                    if ((piTipo == 3 || piTipo == 7)) {
                        // Packaging tare only applies to gift sublines, never on order documents,
                        // and only when the Envases setting is not 0; codes blank or -1 are
                        // skipped, and leeArtEnv loads oArtEnv for each remaining one.
                        if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                            if (!oGeneral.getEnvases().trim().equals("0")) {

                                if (!pcEnvAlmCod.trim().equals("") && !pcEnvAlmCod.trim().equals("-1")) {
                                    if (leeArtEnv(pcEnvAlmCod, String.format(Locale.getDefault(), "%03d", piEnvAlmPrs))) {
                                        pdTaraAlm = oArtEnv.getTara();
                                        pcTaraVAlm = oArtEnv.getVArTara();
                                    }
                                }

                                if (!pcEnvBasCod.trim().equals("") && !pcEnvBasCod.trim().equals("-1")) {
                                    if (leeArtEnv(pcEnvBasCod, String.format(Locale.getDefault(), "%03d", piEnvBasPrs))) {
                                        pdTaraBas = oArtEnv.getTara();
                                        pcTaraVBas = oArtEnv.getVArTara();
                                    }
                                }

                                if (!pcEnvLogCod.trim().equals("") && !pcEnvLogCod.trim().equals("-1")) {
                                    if (leeArtEnv(pcEnvLogCod, String.format(Locale.getDefault(), "%03d", piEnvLogPrs))) {
                                        pdTaraLog = oArtEnv.getTara();
                                        pcTaraVLog = oArtEnv.getVArTara();
                                    }
                                }

                                if (!pcEnvComCod.trim().equals("") && !pcEnvComCod.trim().equals("-1")) {
                                    if (leeArtEnv(pcEnvComCod, String.format(Locale.getDefault(), "%03d", piEnvComPrs))) {
                                        pdTaraCom = oArtEnv.getTara();
                                        pcTaraVCom = oArtEnv.getVArTara();
                                    }
                                }

                                if (!pcEnvCsmCod.trim().equals("") && !pcEnvCsmCod.trim().equals("-1")) {
                                    if (leeArtEnv(pcEnvCsmCod, String.format(Locale.getDefault(), "%03d", piEnvCsmPrs))) {
                                        pdTaraCsm = oArtEnv.getTara();
                                        pcTaraVCsm = oArtEnv.getVArTara();
                                    }
                                }

                                if (!pcEnvPesCod.trim().equals("") && !pcEnvPesCod.trim().equals("-1")) {
                                    if (leeArtEnv(pcEnvPesCod, String.format(Locale.getDefault(), "%03d", piEnvPesPrs))) {
                                        pdTaraPes = oArtEnv.getTara();
                                        pcTaraVPes = oArtEnv.getVArTara();
                                    }
                                }
                            }
                        }
                    }

                    // Packaging quantities of zero or less are stored as 1.
                    if (pdCanEnvAlm <= 0) pdCanEnvAlm = 1;
                    if (pdCanEnvBas <= 0) pdCanEnvBas = 1;
                    if (pdCanEnvLog <= 0) pdCanEnvLog = 1;
                    if (pdCanEnvCom <= 0) pdCanEnvCom = 1;
                    if (pdCanEnvCsm <= 0) pdCanEnvCsm = 1;
                    if (pdCanEnvPes <= 0) pdCanEnvPes = 1;

                    // Ahora se crea la sublínea de la oferta
                    if (oArticulo != null && !gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, piLin, piSubli)) {

                        if (MdShared.isNumerico(oArticulo.getMed(), 0))
                            StringToInteger(oArticulo.getMed());

                        // fcSiPress is 1 when TienePrese finds presents for the subline's article.
                        String pcSiPresent = "0";
                        if (TienePrese(pcCodArt)) pcSiPresent = "1";

                        float pdPrPres = 0;
                        // The article's PV price is only stored when character 9 of the agent's
                        // CAM field is not 0.
                        if (!(oAgente.getCAM().substring(9, 10).trim().equals("0"))) pdPrPres = oArticulo.getPV();

                        int piGTR, piTipoTR;
                        float pdFactor;

                        // Waste charges are cleared when character 8 of CAM is not 0 and the
                        // header has TR type or TR at 0; otherwise the article's waste group gives
                        // type and amount, both 0 when the group is missing.
                        if (!oAgente.getCAM().substring(8, 9).trim().equals("0")
                                && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                            piGTR = 0;
                            piTipoTR = 0;
                            pdFactor = 0.0F;
                        } else {
                            piGTR = oArticulo.getTR();
                            oResiduos = gestorTR.leeGrupoTR(piGTR);
                            piTipoTR = 0;
                            pdFactor = 0.0F;
                            if (!(oResiduos == null)) {
                                piTipoTR = StringToInteger(oResiduos.getTipo());
                                pdFactor = oResiduos.getImporte();
                            }
                        }

                        int piMediTipo;
                        // A non-numeric measure code is stored as measure type 6.
                        if (MdShared.isNumerico(oArticulo.getMed().trim(), 0))
                            piMediTipo = Integer.parseInt(oArticulo.getMed().trim());
                        else
                            piMediTipo = 6;

                        pdTamC = 0;
                        pdTamU = 0;
                        fxTamC(pcTipArt, pdSumTam, pdMult, pdUndCsm);

                        String clasestring = gestorART.ClasesArtString(gestorART.ClasesART(pcCodArt, piPress));

                        int pienid = gestorPEDLIN.siguienteID();

                        // Numeric values are written into the SQL text, while text values go into
                        // valores in the same order as their ? markers appear; adding or moving a
                        // column means updating both.
                        List<Object> valores = new ArrayList<>();
                        cadena = String.format(Locale.getDefault(), "%d", pienid) + ",?,";
                        valores.add(pcShPedido);
                        cadena += String.format(Locale.getDefault(), "%04d", piShEjer) + ",?,";
                        valores.add(pcShSerie);
                        cadena += String.format(Locale.getDefault(), "%d", piShCentro) + ",?,";
                        valores.add(pcShEmisor);
                        cadena += String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + "," +
                                String.format(Locale.getDefault(), "%03d", piLin) + "," +
                                String.format(Locale.getDefault(), "%d", piSubli) + ",";
                        cadena += "?," + String.format(Locale.getDefault(), "%03d", piPress) + ",?,?,?,";
                        valores.add(pcCodArt);
                        valores.add(pcSiPresent);
                        valores.add(oArticulo.getDOS());
                        valores.add(pcDesc);
                        cadena += String.format(Locale.getDefault(), "%d", piTiva) + ",?,";
                        valores.add(pcTipArt);
                        cadena += String.format(Locale.getDefault(), "%d", piSecc) + "," + String.format(Locale.getDefault(), "%d", piDiv) + "," +
                                String.format(Locale.getDefault(), "%d", piFam) + "," + String.format(Locale.getDefault(), "%d", piSf) + ",";
                        cadena += String.format(Locale.getDefault(), "%d", piGru) + "," + String.format(Locale.getDefault(), "%d", piFab) + "," + String.format(Locale.getDefault(), "%d", piMar) + ",?,";
                        valores.add(oArticulo.getGEsUnd());
                        cadena += String.format(Locale.getDefault(), "%d", piMediTipo) + "," + MdShared.FloatToString(pdMult, 2) + "," + MdShared.FloatToString(pdUndCom, 0) + "," + MdShared.FloatToString(pdUndLog, 0) + ",";
                        cadena += MdShared.FloatToString(oArticulo.getLogBase(), 0) + "," + MdShared.FloatToString(oArticulo.getAlmBase(), 0) + "," + MdShared.FloatToString(oArticulo.getUndAlm(), 2) + ",";
                        cadena += String.format(Locale.getDefault(), "%d", 0) + "," + MdShared.FloatToString(0, 2) + "," + MdShared.FloatToString(0, 2) + "," + MdShared.FloatToString(pdCanULog, 2) + ",";
                        cadena += MdShared.FloatToString(pdCanUcom, 2) + "," + MdShared.FloatToString(pdCanUCsm, 2) + "," + MdShared.FloatToString(pdCanLinea, piDeciCan) + ",";
                        cadena += "?," + String.format(Locale.getDefault(), "%d", piEnvAlmPrs) + "," + MdShared.FloatToString(pdTaraAlm, 2) + ",?," +
                                MdShared.FloatToString(pdCanEnvAlm, piDeciCan) + ",";
                        valores.add(pcEnvAlmCod);
                        valores.add(pcTaraVAlm);
                        cadena += "?," + String.format(Locale.getDefault(), "%d", piEnvBasPrs) + "," + MdShared.FloatToString(pdTaraBas, 2) + ",?," +
                                MdShared.FloatToString(pdCanEnvBas, piDeciCan) + ",";
                        valores.add(pcEnvBasCod);
                        valores.add(pcTaraVBas);
                        cadena += "?," + String.format(Locale.getDefault(), "%d", piEnvLogPrs) + "," + MdShared.FloatToString(pdTaraLog, 2) + ",?," +
                                MdShared.FloatToString(pdCanEnvLog, piDeciCan) + ",";
                        valores.add(pcEnvLogCod);
                        valores.add(pcTaraVLog);
                        cadena += "?," + String.format(Locale.getDefault(), "%d", piEnvComPrs) + "," + MdShared.FloatToString(pdTaraCom, 2) + ",?," +
                                MdShared.FloatToString(pdCanEnvCom, piDeciCan) + ",";
                        valores.add(pcEnvComCod);
                        valores.add(pcTaraVCom);
                        cadena += "?," + String.format(Locale.getDefault(), "%d", piEnvCsmPrs) + "," + MdShared.FloatToString(pdTaraCsm, 2) + ",?," +
                                MdShared.FloatToString(pdCanEnvCsm, piDeciCan) + ",";
                        valores.add(pcEnvCsmCod);
                        valores.add(pcTaraVCsm);
                        cadena += "?," + String.format(Locale.getDefault(), "%d", piEnvPesPrs) + "," + MdShared.FloatToString(pdTaraPes, 2) + ",?," +
                                MdShared.FloatToString(pdCanEnvPes, piDeciCan) + ",";
                        valores.add(pcEnvPesCod);
                        valores.add(pcTaraVPes);
                        // fdTara is 0, fdPrecio comes from pdImporte, and the discount is type %
                        // with value 0.
                        cadena += MdShared.FloatToString(0, piDeciCan) + "," + MdShared.FloatToString(pdImporte, piDeciPre) + ",'%',";
                        cadena += MdShared.FloatToString(0, piDeciDto) + ",?," + MdShared.FloatToString(pdPrPres, 6) + "," + String.format(Locale.getDefault(), "%d", piGTR) + ",";
                        valores.add(oArticulo.getDtopp());
                        cadena += String.format(Locale.getDefault(), "%d", piTipoTR) + "," + MdShared.FloatToString(pdFactor, 6) + ",'0','0','0'," + MdShared.FloatToString(0, 2) + ",";
                        cadena += MdShared.FloatToString(oArticulo.getAlmPes(), 3) + "," + MdShared.FloatToString(oArticulo.getLogPes(), 3) + "," + MdShared.FloatToString(oArticulo.getComPes(), 3) + ",";
                        cadena += MdShared.FloatToString(oArticulo.getSumPes(), 3) + "," + MdShared.FloatToString(oArticulo.getAlmVol(), 3) + "," + MdShared.FloatToString(oArticulo.getLogVol(), 3) + ",";
                        cadena += MdShared.FloatToString(oArticulo.getComVol(), 3) + "," + MdShared.FloatToString(oArticulo.getSumVol(), 3) + ",";
                        cadena += String.format(Locale.getDefault(), "%d", 0) + ",'0','0','', 0, 0, 0, 0, '', 0, 0, '',";
                        // fcOfe is set to 1 and the full group key goes into fcOfeCla, followed by
                        // offer type, group size, extra value and apply mode.
                        cadena += "'1',";
                        cadena += "?,";
                        valores.add(pcClaveTmp);
                        cadena += String.format(Locale.getDefault(), "%d", piTipo) + "," + MdShared.FloatToString(pdCan, piDeciPre) + "," + MdShared.FloatToString(pdAdi, piDeciPre) + ",";
                        cadena += String.format(Locale.getDefault(), "%d", piApl) + ",";
                        cadena += "0,'',0,'','','',0,0,0,?,?,'',";
                        valores.add(pcTrz);
                        valores.add(pcRecu);
                        // BuscaTarifa reads the current oArticulo, which for types 3 and 7 is the
                        // gift article and otherwise the main line's article.
                        cadena += MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'',";
                        cadena += "'',";
                        cadena += MdShared.FloatToString(oArticulo.getPesAprox(), 4) + "," + MdShared.FloatToString(oArticulo.getTol(), 4) + ",";
                        cadena += MdShared.FloatToString(pdTamU, 6) + "," + MdShared.FloatToString(pdTamC, 6) + ",";
                        cadena += MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'',?,";
                        valores.add(pcTipoIva);
                        cadena += "?, '";
                        valores.add(clasestring);

                        String sqlInsert = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed ," +
                                " fiEje , fcSer ," +
                                " fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ," +
                                "fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ," +
                                "fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog , " +
                                " fdCANCom , fdCANCsm , fdCan ," +
                                "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ," +
                                "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ," +
                                "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ," +
                                "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ," +
                                "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ," +
                                "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ," +
                                "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ," +
                                "fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ," +
                                "fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ," +
                                "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ," +
                                "fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ," +
                                "fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ," +
                                "fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ," +
                                "fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ," +
                                "fdImpu6, fcDesc1, fcPelTipoIva, fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva)" +

                                " VALUES (" + cadena + "" + "', " + 0.0F + ", '" + "" + "',0 )";

                        // valores.toArray() supplies the bound values in the order they were
                        // added.
                        db.execSQL(sqlInsert, valores.toArray());

                    }

                    // Remembered for the next group, whose gift branch falls back to it when its
                    // article cannot be read.
                    pdUltImporte = pdImporte;

                } while (fila.moveToNext());
            }

            fila.close();

        } catch (Exception er) {

            // Any failure stops the remaining groups and shows the exit dialog; sublines already
            // inserted stay in PedidosLin.
            AvisoSale("ERROR (fxCOfe)", er.getMessage(), "");
        }

    }

   // ------------------------
   // Resultados de la lectura de ofertas
   private int   piApl10   = 0;


   // ------------------------
   // Lee los campos de ofertas y se asigna.
   // Si la oferta no se encuentra, pdPre10 se deja en cero
   private void pLeeCanPreOfe10( float pdNumOfe10, float pdCant07 ) {
      // Looks up price table pdNumOfe10, formatted as 3 digits, in OfertasTab. Column 1 is the
      // apply mode, 2 to 11 the band limits and 12 to 21 their prices; with several rows the last
      // wins, and no row gives mode 0 and price 0. With limits 10, 50, 0 and prices 2.50, 2.30,
      // 2.10, 30 units give 2.30 and 60 units 2.10; a quantity reaching all ten non-zero limits
      // gives 0. A zero quantity leaves both fields untouched.
      String lsSql;
      Cursor lrs;
      float  ldPre10 = 0;
      int    liApl10 = 0;

      // si la cantidad es negativa lo convertimos a numero positivo
      if ( pdCant07 < 0 ) pdCant07 = 0 - pdCant07;

      // Si la cantidad es cero, ni siguiera la buscamos
      if ( pdCant07 != 0 ) {
         // Buscamos la oferta
         lsSql = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(), "%03d", (int) pdNumOfe10);
         lrs   = db.rawQuery(lsSql, null);
         if ( lrs.moveToFirst() ) {
            ldPre10 = 0;
            do {
               liApl10 = lrs.getInt(1);
               // Se toma el precio del primer tramo cuyo limite no se alcanza (o esta vacio)
               if ( pdCant07 < lrs.getFloat(2) || lrs.getFloat(2) == 0 ) {
                  ldPre10 = lrs.getFloat(12);
               } else if ( pdCant07 < lrs.getFloat(3) || lrs.getFloat(3) == 0 ) {
                  ldPre10 = lrs.getFloat(13);
               } else if ( pdCant07 < lrs.getFloat(4) || lrs.getFloat(4) == 0 ) {
                  ldPre10 = lrs.getFloat(14);
               } else if ( pdCant07 < lrs.getFloat(5) || lrs.getFloat(5) == 0 ) {
                  ldPre10 = lrs.getFloat(15);
               } else if ( pdCant07 < lrs.getFloat(6) || lrs.getFloat(6) == 0 ) {
                  ldPre10 = lrs.getFloat(16);
               } else if ( pdCant07 < lrs.getFloat(7) || lrs.getFloat(7) == 0 ) {
                  ldPre10 = lrs.getFloat(17);
               } else if ( pdCant07 < lrs.getFloat(8) || lrs.getFloat(8) == 0 ) {
                  ldPre10 = lrs.getFloat(18);
               } else if ( pdCant07 < lrs.getFloat(9) || lrs.getFloat(9) == 0 ) {
                  ldPre10 = lrs.getFloat(19);
               } else if ( pdCant07 < lrs.getFloat(10) || lrs.getFloat(10) == 0 ) {
                  ldPre10 = lrs.getFloat(20);
               } else if ( pdCant07 < lrs.getFloat(11) || lrs.getFloat(11) == 0 ) {
                  ldPre10 = lrs.getFloat(21);
               }
            } while( lrs.moveToNext() );
         }
         lrs.close();

         piApl10 = liApl10;
         pdPre10 = ldPre10;
      }
   }

   // ----------------------
   // Lee la escala de precios de producto
   // Si no se encuentra, pdCan07 y pdAdi07 se dejan en cero
   private void pLeeCanProOfe07( String tipPr11, String lsClaCli20, float pdCant07 ) {
      // Finds the highest quantity band reached in OfeTabProCan (kind O) or PrxTabProCan (kind P).
      // A band is reached when the quantity is at least its limit and both limit and value are
      // non-zero; the climb stops at the first band that fails. pdCan07 gets the reached limit and
      // pdAdi07 its value, both 0 when nothing matches: limits 10 and 24 with values 1 and 3 give
      // 24 and 3 for 30 units, 10 and 1 for 15.
      String lsSql;
      Cursor lrs;
      float ldPre10 = 0;
      float ldAdi10 = 0;
      String lsClaCli;
      lsClaCli = lsClaCli20;

      // Si la cantidad es negativa la convertimos en positiva
      if ( pdCant07 < 0 ) pdCant07 = 0 - pdCant07;

      // Tipo O: se busca en la escala de ofertas
      if ( tipPr11.trim().equals("O") && pdCant07 != 0 ) {
         if ( oGeneral.getPlus().substring(6, 7).equals("1") )
         {
            // When character 6 of Plus is 1, the first 15 key characters go through RPAD before
            // the lookup.
            lsClaCli =MdShared.RPAD(lsClaCli20.substring(0, 15), 15) + lsClaCli20.substring(15, lsClaCli20.length());
         }

         // Buscamos la oferta
         lsSql = "SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = ?";
         // The kind O key is its first 85 characters followed by 35 spaces, 120 in all.
         lrs   = db.rawQuery(lsSql, new String[] { lsClaCli.substring(0, 85) + MdShared.Repite(" ", 35) });
         if ( lrs.moveToFirst() ) {
            ldPre10 = 0;
            ldAdi10 = 0;
            do {
               // Se avanza por los tramos mientras la cantidad alcance el limite y haya valor
               if ( pdCant07 >= lrs.getFloat(2) && lrs.getFloat(2) != 0 && lrs.getFloat(12) != 0 ) {
                  ldPre10 = lrs.getFloat(2);
                  ldAdi10 = lrs.getFloat(12);
                  if ( pdCant07 >= lrs.getFloat(3) && lrs.getFloat(3) != 0 && lrs.getFloat(13) != 0 ) {
                     ldPre10 = lrs.getFloat(3);
                     ldAdi10 = lrs.getFloat(13);
                     if ( pdCant07 >= lrs.getFloat(4) && lrs.getFloat(4) != 0 && lrs.getFloat(14) != 0 ) {
                        ldPre10 = lrs.getFloat(4);
                        ldAdi10 = lrs.getFloat(14);
                        if ( pdCant07 >= lrs.getFloat(5) && lrs.getFloat(5) != 0 && lrs.getFloat(15) != 0 ) {
                           ldPre10 = lrs.getFloat(5);
                           ldAdi10 = lrs.getFloat(15);
                           if ( pdCant07 >= lrs.getFloat(6) && lrs.getFloat(6) != 0 && lrs.getFloat(16) != 0 ) {
                              ldPre10 = lrs.getFloat(6);
                              ldAdi10 = lrs.getFloat(16);
                              if ( pdCant07 >= lrs.getFloat(7) && lrs.getFloat(7) != 0 && lrs.getFloat(17) != 0 ) {
                                 ldPre10 = lrs.getFloat(7);
                                 ldAdi10 = lrs.getFloat(17);
                                 if ( pdCant07 >= lrs.getFloat(8) && lrs.getFloat(8) != 0 && lrs.getFloat(18) != 0 ) {
                                    ldPre10 = lrs.getFloat(8);
                                    ldAdi10 = lrs.getFloat(18);
                                    if ( pdCant07 >= lrs.getFloat(9) && lrs.getFloat(9) != 0 && lrs.getFloat(19) != 0 ) {
                                       ldPre10 = lrs.getFloat(9);
                                       ldAdi10 = lrs.getFloat(19);
                                       if ( pdCant07 >= lrs.getFloat(10) && lrs.getFloat(10) != 0 && lrs.getFloat(20) != 0 ) {
                                          ldPre10 = lrs.getFloat(10);
                                          ldAdi10 = lrs.getFloat(20);
                                          if ( pdCant07 >= lrs.getFloat(11) && lrs.getFloat(11) != 0 && lrs.getFloat(21) != 0 ) {
                                             ldPre10 = lrs.getFloat(11);
                                             ldAdi10 = lrs.getFloat(21);
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            } while( lrs.moveToNext() );
         }
         lrs.close();
      }

      // Tipo P: se busca en la escala de precios PrxTabProCan
      if ( tipPr11.trim().equals("P") && pdCant07 != 0 ) {
         // Clave de 85 caracteres completada con espacios hasta 120
         lsClaCli = lsClaCli.substring(0, 85);
         // Padded to 120 characters, the width the kind P key is compared at.
         lsClaCli = lsClaCli + MdShared.Repite(" ", 120 - lsClaCli.length());

         if ( oGeneral.getPlus().substring(6, 7).equals("1") )
         {
            lsClaCli =MdShared.RPAD(lsClaCli.substring(0, 15), 15) + lsClaCli.substring(15, lsClaCli.length());
         }

         // Buscamos la oferta
         lsSql = "SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = ?";
         lrs   = db.rawQuery(lsSql, new String[] { lsClaCli });
         if ( lrs.moveToFirst() ) {
            do {
               // Se avanza por los tramos mientras la cantidad alcance el limite y haya valor
               if ( pdCant07 >= lrs.getFloat(2) && lrs.getFloat(2) != 0 && lrs.getFloat(12) != 0 ) {
                  ldPre10 = lrs.getFloat(2);
                  ldAdi10 = lrs.getFloat(12);
                  if ( pdCant07 >= lrs.getFloat(3) && lrs.getFloat(3) != 0 && lrs.getFloat(13) != 0 ) {
                     ldPre10 = lrs.getFloat(3);
                     ldAdi10 = lrs.getFloat(13);
                     if ( pdCant07 >= lrs.getFloat(4) && lrs.getFloat(4) != 0 && lrs.getFloat(14) != 0 ) {
                        ldPre10 = lrs.getFloat(4);
                        ldAdi10 = lrs.getFloat(14);
                        if ( pdCant07 >= lrs.getFloat(5) && lrs.getFloat(5) != 0 && lrs.getFloat(15) != 0 ) {
                           ldPre10 = lrs.getFloat(5);
                           ldAdi10 = lrs.getFloat(15);
                           if ( pdCant07 >= lrs.getFloat(6) && lrs.getFloat(6) != 0 && lrs.getFloat(16) != 0 ) {
                              ldPre10 = lrs.getFloat(6);
                              ldAdi10 = lrs.getFloat(16);
                              if ( pdCant07 >= lrs.getFloat(7) && lrs.getFloat(7) != 0 && lrs.getFloat(17) != 0 ) {
                                 ldPre10 = lrs.getFloat(7);
                                 ldAdi10 = lrs.getFloat(17);
                                 if ( pdCant07 >= lrs.getFloat(8) && lrs.getFloat(8) != 0 && lrs.getFloat(18) != 0 ) {
                                    ldPre10 = lrs.getFloat(8);
                                    ldAdi10 = lrs.getFloat(18);
                                    if ( pdCant07 >= lrs.getFloat(9) && lrs.getFloat(9) != 0 && lrs.getFloat(19) != 0 ) {
                                       ldPre10 = lrs.getFloat(9);
                                       ldAdi10 = lrs.getFloat(19);
                                       if ( pdCant07 >= lrs.getFloat(10) && lrs.getFloat(10) != 0 && lrs.getFloat(20) != 0 ) {
                                          ldPre10 = lrs.getFloat(10);
                                          ldAdi10 = lrs.getFloat(20);
                                          if ( pdCant07 >= lrs.getFloat(11) && lrs.getFloat(11) != 0 && lrs.getFloat(21) != 0 ) {
                                             ldPre10 = lrs.getFloat(11);
                                             ldAdi10 = lrs.getFloat(21);
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            } while( lrs.moveToNext() );
         }
         lrs.close();
      }
      // Pasamos los buenos valores
      pdCan07 = ldPre10;
      pdAdi07 = ldAdi10;
   }

	/**
	 * Regenerates promotion sublines the way fxCOfe does for offers, through TmpCalProm. A first
	 * pass groups type 10 promotion lines, a second pass the other types except 12, both only
	 * lines with fcPrEApliFra 1; existing sublines are deleted in both passes. Each group then
	 * yields at most one subline whose amount depends on the promotion type.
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

			// TmpCalProm is emptied so this run's groups start from zero.
			db.execSQL("DELETE FROM TmpCalProm");

			lcCampos = "fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcRecu";
			lcTabla = "FROM PedidosLin";

			lcWhere = " WHERE PedidosLin.fcPed = ?" + " AND PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",piShEjer) + " AND PedidosLin.fcSer = ?" + " AND PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d", piShCentro) + " AND PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%02d",StringToInteger(pcShEmisor)) + " AND PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".");

            lcRestPromo = "SELECT " + lcCampos + " " + lcTabla  + lcWhere;

			cApliT10 = " AND PedidosLin.fcPrE = '1'"+" AND PedidosLin.fcPrECla <> ''"+" AND PedidosLin.fcTeleventa = '0'"+" AND PedidosLin.fiPrETipo = 10"+" AND PedidosLin.fcPrEApliFra = '1'";

			cOrdenPromo = "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";

			cRestPromo = lcRestPromo + cApliT10 + cOrdenPromo;
			// Pedido and serie are bound; the rest of the key is inlined as in the other queries.
			Cursor cursor = db.rawQuery(cRestPromo,new String[] { pcShPedido, pcShSerie });
			if (cursor.moveToFirst() == true) {
				do {
					piLinea = cursor.getInt(0);
					piSubLinea = cursor.getInt(1);
					if (piSubLinea==0)
					{
						// pcRecu separates negative-quantity lines into their own group exactly as
						// pcClaveOfe does in fxCOfe.
						if (oGeneral.getcVar2().substring(5,6).trim().equals("2") && cursor.getFloat(2) < 0) pcRecu="1";
						else pcRecu="0";
						if (oGeneral.getcVar2().substring(5,6).trim().equals("1") && cursor.getFloat(2) < 0 && cursor.getString(6).trim().equals("R") == false) pcRecu="1";

						oTmpCalProm = gestorTMPROM.lee(pcDos,cursor.getString(4),pcRecu);
						if (oTmpCalProm == null) { // GRABO
							piId = gestorTMPROM.siguienteID();
							gestorTMPROM.GrabaTmp(piId ,pcDos ,cursor.getString(4),cursor.getInt(5),0,0,0,0,pcRecu,"");
							oTmpCalProm = gestorTMPROM.lee(pcDos,cursor.getString(4),pcRecu);
						}
						// Group amounts use the line's tariff price fdPrTarifa, not its selling
						// price: 4 units at a tariff of 3.00 add 12.00.
						pdCanAcu = oTmpCalProm.getCantidad() + cursor.getFloat(2);
                        pdImpAcu = oTmpCalProm.getImporte() + MdShared.Redondea(cursor.getFloat(2) * cursor.getFloat(3),piDeciLin);
						if (cursor.getString(6).trim().equals("R")) lcRecu="R";
						else lcRecu=oTmpCalProm.getcRecu();
						// ReGrabaTmp stores this line's number and tariff price, so each group
						// ends with those of its last main line, under which the subline is
						// inserted.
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

			lcCampos = "fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcArticulo, fiPress, fiUnd, fcRecu";
			lcTabla = "FROM PedidosLin";

			lcWhere = " WHERE PedidosLin.fcPed = ?" + " AND PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",piShEjer) + " AND PedidosLin.fcSer = ?" + " AND PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d", piShCentro) + " AND PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%02d",StringToInteger(pcShEmisor)) + " AND PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".");

            lcRestPromo = "SELECT " + lcCampos + " " + lcTabla  + lcWhere;

			// Types 10 and 12 are left out of this pass; type 10 lines were grouped in the first
			// pass.
			cApliT10 = " AND PedidosLin.fcPrE = '1'"+" AND PedidosLin.fcPrECla <> ''"+" AND PedidosLin.fcTeleventa = '0'"+" AND PedidosLin.fiPrETipo <> 10 AND PedidosLin.fiPrETipo <> 12 AND PedidosLin.fcPrEApliFra = '1'";

			cOrdenPromo = "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";

			cRestPromo = lcRestPromo + cApliT10 + cOrdenPromo;
			cursor = db.rawQuery(cRestPromo,new String[] { pcShPedido, pcShSerie });
			if (cursor.moveToFirst() == true) {
				do {
					piLinea = cursor.getInt(0);
					piSubLinea = cursor.getInt(1);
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

			cursor = db.rawQuery("SELECT * FROM TmpCalProm",null);
			if (cursor.moveToFirst() == true) {
				do {
					lcCLasArt = cursor.getString(2);
					// Key decoding follows fxCOfe; the 3-character field is left-padded to 3 and
					// passed as text.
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

                    // The promotion parameters are reset for each group so that a missing PromExt
                    // record leaves type 0 and no amount.
                    prCan1 = 0;
                    prCan2 = 0;
                    pcObs="";
					piObsPres = 0;
                    prTipo =0;
					lcwhere2 = MdShared.LPAD(lcCLasArt.substring(76, 79), 3);
						
					oPromExt = gestorPROMEXT.LeePromExt(prClave, StringToInteger(lcCLasArt.substring(15, 19)),StringToInteger(lcCLasArt.substring(19, 22)),StringToInteger(lcCLasArt.substring(22, 26)),StringToInteger(lcCLasArt.substring(26, 29)),StringToInteger(lcCLasArt.substring(29, 32)),StringToInteger(lcCLasArt.substring(32, 35)),StringToInteger(lcCLasArt.substring(35, 38)),StringToInteger(lcCLasArt.substring(38, 41)),lcClaveProc,StringToInteger(lcCLasArt.substring(51, 55)),StringToInteger(lcCLasArt.substring(55, 58)),StringToInteger(lcCLasArt.substring(58, 61)),StringToInteger(lcCLasArt.substring(61, 64)),StringToInteger(lcCLasArt.substring(64, 67)),StringToInteger(lcCLasArt.substring(67, 70)),StringToInteger(lcCLasArt.substring(70, 73)),StringToInteger(lcCLasArt.substring(73, 76)),lcwhere2,StringToInteger(lcCLasArt.substring(79, 82)),StringToInteger(lcCLasArt.substring(82, 85)),0);
					if (oPromExt != null) {
						prTipo = oPromExt.getTipo();
						// Type 2 takes the A pay B values, 3 also the gift article, 4 a percentage
						// rounded to the discount decimals, 8 a value per unit and 9 a price table
						// number.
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

					// pcTpVenta holds the full group key and is written into fcPrECla of the new
					// subline; column 4 is the group quantity, although it is read into prPrecio.
					pcTpVenta = cursor.getString(2);
					prTipo2 = cursor.getInt(3);
					prPrecio = cursor.getFloat(4);
                    lnImporte = MdShared.Redondea(cursor.getFloat(5),piDeciLin);
					// Column 6 is the group's last main line, the parent of the new subline.
					piLinea = cursor.getInt(6);

					// A type 9 promotion grouped from type 10 lines becomes type 10; both share
					// one calculation, so only the stored fiPrETipo changes.
					if (prTipo == 9 && prTipo2 == 10) prTipo = 10;

					switch (prTipo) {
					case 2:
	    				// Same take A pay B rule as offer type 2, on the group quantity: 3 for 2
	    				// with 10 units gives 3 free units.
	    				if (prCan1 != 0) lnImpAux = MdShared.Redondea(((int) (prPrecio / prCan1)) * (prCan1 - prCan2),oGeneral.getDeciCan());
	    				else lnImpAux = 0;
						break;
					case 3:
						if (pcObs.trim().equals("") == false)   lnImpAux = MdShared.Redondea(((int) (prPrecio / prCan1)) * prCan2,oGeneral.getDeciCan());
						else lnImpAux = 0;
						break;
					case 4:
						 // A percentage of the group amount: 5 on 40.00 gives 2.00.
						 lnImpAux = MdShared.Redondea((lnImporte * prCan1) / 100,oGeneral.getDeciPre());
						break;
					case 7:
		    			pdCan07=0;
		    			pdAdi07=0;
		    			pLeeCanProOfe07("P",lcCLasArt,prPrecio);
		    			// TruncaENT drops the fraction toward zero, like the int cast used for
		    			// offers.
		    			if (pdCan07 != 0 && pdAdi07 != 0)  lnImpAux = MdShared.Redondea(TruncaENT(prPrecio/pdCan07) * pdAdi07,oGeneral.getDeciCan());
		    			else lnImpAux = 0;
						break;
					case 8:
                        // Value per unit times group quantity: 12 units at 0.10 give 1.20.
                        lnImpAux = MdShared.Redondea((prPrecio * prCan1),oGeneral.getDeciPre());
						break;
					case 9:
					case 10:
                        piApl10=0;
		    			pdPre10=0;
		    			// prCan2 holds the table number and the group quantity selects the band;
		    			// the three apply modes work as in offer type 9.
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

		                // The main line is read back as the template for the subline; without it
		                // the group is skipped.
		                oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido , piShEjer , pcShSerie,  piShCentro,  StringToInteger(pcShEmisor),  pdShNumero,  piLinea,  0);
						if (oPedidosLin != null) {
							pcArt = oPedidosLin.getArticulo();
							piPress = oPedidosLin.getPress();
							pcDesc = oPedidosLin.getDesc();
							pcTipArt = oPedidosLin.getTipArt();
							pcRecu=oPedidosLin.getRecu();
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
							// The new subline number is one past the count NumSubLineas returns
							// for the parent line.
							piItem = gestorPEDLIN.NumSubLineas(piLinea,pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero);
							piItem++;
							switch (prTipo) {
							case 2:
								// For type 2 the free units go in as a negative quantity at the
								// main line's net price.
								if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) pcDesc = "(-PR.EXT.: AxB " + MdShared.fFormataVer(prCan1,oGeneral.getDeciCan()).trim()+ " x " + MdShared.fFormataVer(prCan2,oGeneral.getDeciCan()).trim()+ " % )";
								else pcDesc = oPromExt.getDesc();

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
	    						// Same sign rule as for offers: the stored price stays
	    						// non-negative and quantity × price is minus the computed amount.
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
								// Same gift-article rule as offers, with TmpNewArt looked up under
								// kind P.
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

									// Gift descriptions get the P-OBSQ or P-PROM prefix and are
									// padded or cut to 50 characters.
									if (prTipo == 3) pcDesc = "(P-OBSQ)" + pcDesc.trim();
									else pcDesc = "(P-PROM)" + pcDesc.trim();
									
									if (pcDesc.length() <= 50) pcDesc = MdShared.RPAD(pcDesc.trim(),50);
									pcDesc = pcDesc.substring(0, 50);

	    							if (pcTipArt.trim().equals("2") || pdMulti == 1) pdCanCsm = lnImpAux;
	    							else pdCanCsm = MdShared.Redondea((lnImpAux / pdMulti),oGeneral.getDeciCan());

									// Reparto en cajas y capas solo si la cantidad es exacta
    								if (pdUComLin > 1) {
										// Boxes and layers are only filled when the gift quantity
										// divides exactly, as in fxCOfe.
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

									piPress = piObsPres;
									pcArt = pcObs;
									pnPrTar = 0;
									pdCan = lnImpAux;
								}
								break;
							default:
								break;
							}

							// Packaging tare for gift sublines follows the same conditions as in
							// fxCOfe.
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

							// Packaging quantities of zero or less are stored as 1.
							if (pnAlm<=0) pnAlm=1;
    						if (pnBas<=0) pnBas=1;
                            if (pnLog<=0) pnLog=1;
                            if (pnCom<=0) pnCom=1;
                            if (pnCsm<=0) pnCsm=1;
                            if (pnPes<=0) pnPes=1;
		                    
			            	// Inserted only when an article is loaded and the subline number is
			            	// free; for non-gift types oArticulo is the main line's article read
			            	// above.
			            	if (oArticulo != null && gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro,  StringToInteger(pcShEmisor), pdShNumero, piLinea, piItem) == false){

                        		if (MdShared.isNumerico(oArticulo.getMed(),0)) StringToInteger(oArticulo.getMed());
                        		
                				lcPrese = "0";
                				if (TienePrese(pcArt)==true) lcPrese = "1";
                				
			                    if (oAgente.getCAM().substring(9,10).trim().equals("0")) pnPvp = 0;
			                    else pnPvp = oArticulo.getPV();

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
			                    
			                    int v_medida_art = 6;
			                    if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)) v_medida_art = Integer.parseInt(oArticulo.getMed().trim());

								pdTamC = 0;
								pdTamU = 0;
								fxTamC(pcTipArt,fiTamU,pdMulti,fiUndCsm);
								lcPreBas =gestorART.ClasesArtString(gestorART.ClasesART(pcArt,piPress));

								piId = gestorPEDLIN.siguienteID();
								// Numeric values are inlined; the 26 ? markers are bound, in
								// order, by the Object array passed to execSQL below, which must
								// be kept in step with this text.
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

								cRestPromo = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva, fcClasesART, fcClaveAP ,fdPrEExterna,fcPrERefeEsta,fiReserva ) VALUES (" + lcDatos2Dim2;
								// The array follows the ? markers: document key, article, text
								// flags, description and type, the six packaging code and
								// tare-value pairs, then prompt-payment flag, group key,
								// traceability, R mark, VAT key and classes.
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
			// Any failure stops the remaining groups and shows the exit dialog; sublines already
			// inserted stay.
			AvisoSale("ERROR (fxCPrE)",e.getMessage(),"");
		}
	}
	/**
	 * Footer logistics and management amounts and their VAT types, set by BaseTOTALT and fxOrdenaT
	 * through CalcuLogi and CalGes.
	 */
	private float pdPieGesFac,pdPieLogi;
    /**
     * pcClaTramo keeps the band-table query of the last fxPxE run; pcPolCla is the policy
     * promotion key found by LeeCondicionesPREX, with a 15-character article suffix.
     */
    private String pcClaTramo,pcPolCla;
    private int piPieLogTiva,piPieGesTiva;
  	/**
  	 * Document total computed by BaseTOTALT over articles flagged fcArtGrefu 1; fxPxE uses it as
  	 * the base that selects a band.
  	 */
  	private float	pdTOTALREGA=0;
  	/**
  	 * Band bookkeeping of fxPxE: next band (1 when nothing was staged), band reached and its
  	 * article count, which bounds the loop in NuevaPrEX.
  	 */
  	private int piSigTramo=0;
  	private int piOkTramo=0;
  	private int piNumArtOkTramo=0;
 	
	/**
	 * Adds the articles of a type 12 policy promotion whose amount bands the document reaches.
	 * BaseTOTAL and BaseTOTALT first compute a total over articles flagged fcArtGrefu 1; if
	 * settings, client flag and a positive total allow it, LeeCondicionesPREX finds the policy,
	 * its band table picks the band, the band's articles are staged in TmpSel and NuevaPrEX
	 * inserts them.
	 */
	private void fxPxE() {
	    BaseTOTAL();
  	    BaseTOTALT();
  	    // The footer charges set by BaseTOTALT are cleared here; fxOrdenaT, run afterwards by
  	    // CalcularPie, sets them again when the header asks for them.
  	    pdPieLogi =0;
  	    piPieLogTiva =0;
  	    pdPieGesFac =0;
  	    piPieGesTiva =0;
  	
  	    pdTOTALBases=0;
  	    float pdBase=pdTOTALREGA;
  	    
  	    // Requires character 7 of Plus at 1, no provider, character 21 of the client's CliSW at 1
  	    // and a positive base; CalcularPie only calls this for a client other than NUEVO CLIE, so
  	    // oCliente has been loaded.
  	    if (oGeneral.getPlus().substring(7,8).trim().equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(21,22).trim().equals("1") && pdBase>0) {
  	    	piPolTip=0;
  	    	pcPolCla="";
  	    	Cursor cursor;
  	    	gestorTmpSel.Acerado();
  	    	LeeCondicionesPREX();//pcPolCla, piPolTip
            // Only a policy with a key and of type 12 continues.
            if (pcPolCla.trim().equals("") || piPolTip!=12 ) {
            } else {
    		    try {
    		    	// The band table is keyed by the first 85 characters of the policy key; the
    		    	// same query text is reused by NexTramo.
    		    	String pcSQL="SELECT * FROM PrxTabPolPro WHERE PrxTabPolPro.fcPrxTPPClave = '"+pcPolCla.substring(0,85)+"'";
    		    	cursor = db.rawQuery(pcSQL,null);
    		    	// piOK: articles recorded, piTramo: band reached, piNumArt: articles of that band
    		    	int piOK=0;
    		    	int piTramo=0;
    		    	int piNumArt=0;
    		    	if (cursor.moveToFirst()){
    				    do { 
    					// Columns 2 to 6 are the band limits; the deepest band whose limit is
    					// non-zero and not above the base is chosen, so limits 100, 300, 0 pick
    					// band 1 for a base of 250 and band 2 for 350. Bands 1 to 5 keep four
    					// article codes in columns 7-10, 11-14, 15-18, 19-22 and 23-26,
    					// presentations 20 columns later, quantities 40 columns later, and their
    					// article counts in 67 to 71.
    					if (cursor.getFloat(2)!=0 && pdBase>=cursor.getFloat(2)){
	    					if (cursor.getFloat(3)!=0 && pdBase>=cursor.getFloat(3)){
	    						if (cursor.getFloat(4)!=0 && pdBase>=cursor.getFloat(4)){
	    							if (cursor.getFloat(5)!=0 && pdBase>=cursor.getFloat(5)){
	    								if (cursor.getFloat(6)!=0 && pdBase>=cursor.getFloat(6)){
	    									piNumArt=cursor.getInt(71);
	    									if (!cursor.getString(23).trim().equals("") && cursor.getFloat(63)!=0){
	    										// Slots with a blank code or zero quantity are
	    										// skipped; staged entries are numbered from 1 by
	    										// piOK, the numbering NuevaPrEX reads back.
	    										piOK =piOK+1;
	    										gestorTmpSel.Graba(piOK,cursor.getString(23),cursor.getInt(43),cursor.getFloat(63));	
	    									}
	    									if (!cursor.getString(24).trim().equals("") && cursor.getFloat(64)!=0){
	    										piOK =piOK+1;
	    										gestorTmpSel.Graba(piOK,cursor.getString(24),cursor.getInt(44),cursor.getFloat(64));	
	    									}
	    									if (!cursor.getString(25).trim().equals("") && cursor.getFloat(65)!=0){
	    										piOK =piOK+1;
	    										gestorTmpSel.Graba(piOK,cursor.getString(25),cursor.getInt(45),cursor.getFloat(65));	
	    									}
	    									if (!cursor.getString(26).trim().equals("") && cursor.getFloat(66)!=0){
	    										piOK =piOK+1;
	    										gestorTmpSel.Graba(piOK,cursor.getString(26),cursor.getInt(46),cursor.getFloat(66));	
	            							}
	    									piTramo=5;
	    								}else{
	        								piNumArt=cursor.getInt(70);
	    									if (!cursor.getString(19).trim().equals("") && cursor.getFloat(59)!=0){
	    										piOK =piOK+1;
	    										gestorTmpSel.Graba(piOK,cursor.getString(19),cursor.getInt(39),cursor.getFloat(59));	
	    									}
	    									if (!cursor.getString(20).trim().equals("") && cursor.getFloat(60)!=0){
	    										piOK =piOK+1;
	    										gestorTmpSel.Graba(piOK,cursor.getString(20),cursor.getInt(40),cursor.getFloat(60));	
	    									}
	    									if (!cursor.getString(21).trim().equals("") && cursor.getFloat(61)!=0){
	    										piOK =piOK+1;
	    										gestorTmpSel.Graba(piOK,cursor.getString(21),cursor.getInt(41),cursor.getFloat(61));	
	    									}
	    									if (!cursor.getString(22).trim().equals("") && cursor.getFloat(62)!=0){
	    										piOK =piOK+1;
	    										gestorTmpSel.Graba(piOK,cursor.getString(22),cursor.getInt(42),cursor.getFloat(62));	
	            							}
	    									piTramo=4;
	    								}
	    							}else{
	    								piNumArt=cursor.getInt(69);
	    								if (!cursor.getString(15).trim().equals("") && cursor.getFloat(55)!=0){
	    									piOK =piOK+1;
	    									gestorTmpSel.Graba(piOK,cursor.getString(15),cursor.getInt(35),cursor.getFloat(55));	
										}
	    								if (!cursor.getString(16).trim().equals("") && cursor.getFloat(56)!=0){
	    									piOK =piOK+1;
	    									gestorTmpSel.Graba(piOK,cursor.getString(16),cursor.getInt(36),cursor.getFloat(56));	
	    								}
	    								if (!cursor.getString(17).trim().equals("") && cursor.getFloat(57)!=0){
	    									piOK =piOK+1;
	    									gestorTmpSel.Graba(piOK,cursor.getString(17),cursor.getInt(37),cursor.getFloat(57));	
	    								}
	    								if (!cursor.getString(18).trim().equals("") && cursor.getFloat(58)!=0){
	    									piOK =piOK+1;
	    									gestorTmpSel.Graba(piOK,cursor.getString(18),cursor.getInt(38),cursor.getFloat(58));	
	            						}
	    								piTramo=3;
	    							} 
	    						}else{
	    							piNumArt=cursor.getInt(68);
									if (!cursor.getString(11).trim().equals("") && cursor.getFloat(51)!=0){
										piOK =piOK+1;
										gestorTmpSel.Graba(piOK,cursor.getString(11),cursor.getInt(31),cursor.getFloat(51));	
									}
									if (!cursor.getString(12).trim().equals("") && cursor.getFloat(52)!=0){
										piOK =piOK+1;
										gestorTmpSel.Graba(piOK,cursor.getString(12),cursor.getInt(32),cursor.getFloat(52));	
									}
									if (!cursor.getString(13).trim().equals("") && cursor.getFloat(53)!=0){
										piOK =piOK+1;
										gestorTmpSel.Graba(piOK,cursor.getString(13),cursor.getInt(33),cursor.getFloat(53));	
									}
									if (!cursor.getString(14).trim().equals("") && cursor.getFloat(54)!=0){
										piOK =piOK+1;
										gestorTmpSel.Graba(piOK,cursor.getString(14),cursor.getInt(34),cursor.getFloat(54));	
									}
									piTramo=2;
	    						} 
	    					}else{
	    						piNumArt=cursor.getInt(67);
	    						if (!cursor.getString(7).trim().equals("") && cursor.getFloat(47)!=0){
	    							piOK =piOK+1;
	    							gestorTmpSel.Graba(piOK,cursor.getString(7),cursor.getInt(27),cursor.getFloat(47));	
	    						}
	    						if (!cursor.getString(8).trim().equals("") && cursor.getFloat(48)!=0){
	    							piOK =piOK+1;
	    							gestorTmpSel.Graba(piOK,cursor.getString(8),cursor.getInt(28),cursor.getFloat(48));	
	    						}
	    						if (!cursor.getString(9).trim().equals("") && cursor.getFloat(49)!=0){
	    							piOK =piOK+1;
	    							gestorTmpSel.Graba(piOK,cursor.getString(9),cursor.getInt(29),cursor.getFloat(49));	
	        					}
	    						if (!cursor.getString(10).trim().equals("") && cursor.getFloat(50)!=0){
	    							piOK =piOK+1;
	    							gestorTmpSel.Graba(piOK,cursor.getString(10),cursor.getInt(30),cursor.getFloat(50));	
	        					}
	    						piTramo=1;
	        				}
    					}
    				  }while(cursor.moveToNext());
    				} 
    		    	cursor.close();
    		    	pcClaTramo=pcSQL;
    		    	// Nothing staged means the next band to reach is band 1; otherwise the reached
    		    	// band and its count are recorded and its articles inserted.
    		    	if (piOK==0){
    		    		piSigTramo=1;
    		    		piNumArtOkTramo=0;
    		    		piOkTramo=0;
    		    	}else{
    		    		piOkTramo=piTramo;
    		    		piNumArtOkTramo=piNumArt;
        				piSigTramo=NexTramo(pcSQL,pdBase,piTramo); 
        				NuevaPrEX();
    		    	}
    		    } catch(Exception ex){  }  
	  	    }
  	    }
	}
	
  	/**
  	 * Returns the band after ok when the first row of the band table has a non-zero limit for it,
  	 * and 0 after band 5 or when that limit is 0; with ok 2 and a fourth-band limit of 300 it
  	 * returns 3. Errors leave 0.
  	 */
  	private int NexTramo(String pcClavS, float pdImpReg,int ok){
      	String pcCla=pcClavS;
    	int piTramoS=0;
  		int piOk=ok;
      	Cursor cur = null;

      	try {
    		cur = db.rawQuery(pcCla,null);
  	    	if (cur.moveToFirst()){  
  	    		if (piOk==1 && cur.getFloat(3)!=0){ piTramoS=2;}
  	    		if (piOk==2 && cur.getFloat(4)!=0){piTramoS=3;}
  	    		if (piOk==3 && cur.getFloat(5)!=0){piTramoS=4;}
  	    		if (piOk==4 && cur.getFloat(6)!=0){piTramoS=5;}
  	    		if (piOk==5){piTramoS=0;}           	    		
  	    	}
      	} catch(Exception ex){  }   
      	if (cur != null) cur.close();
      	return piTramoS;
  	}
  	
  	/**
  	 * Inserts the staged policy articles as new sublines under the document's last line. When
  	 * gestorTmpNew.lee12(12) gives 0 it reads TmpSel entries 1 to piNumArtOkTramo; otherwise it
  	 * inserts every TmpNewArt row of type 12 and kind P, with code, presentation and quantity from
  	 * columns 5, 6 and 9.
  	 */
  	private void NuevaPrEX(){ 
	    String pcCodPrEx="";
	    int piPres=0;
	    float pdCan=0;
	    int piShLinea=0;
	    int piOrigen= gestorTmpNew.lee12(12);
	    if (piOrigen==0){
  	    	int pintjk=0;
  	    	int piLLinea=0;
		   	boolean pbVale =false;
		   	// The do-while runs at least once; last line and subline count are re-read each turn,
		   	// so each insert gets the next free subline number.
		   	do {
	   	        piShLinea=gestorPEDLIN.LineaLAST(pcShPedido,piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor),pdShNumero);
	   	        piLLinea=gestorPEDLIN.NumSubLineas(piShLinea,pcShPedido,piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor),pdShNumero);
	   	        piLLinea=piLLinea+1;
	   	        pintjk=pintjk+1;
	   	        pbVale =false;
		   		try{
		   	        oTmpSelAs = gestorTmpSel.lee(pintjk);
		   			if (oTmpSelAs!=null ){ 
			   			pcCodPrEx=oTmpSelAs.getCod();
			   			piPres=oTmpSelAs.getPres();
			   			pdCan=oTmpSelAs.getCan();
			   			pbVale =true;
		   			}  else { pbVale =false; } 
		   		}catch (Exception ex){} 
		   		if (pbVale) { 
   		    		LineaPREX(piShLinea,piLLinea,pcCodPrEx, piPres, pdCan);	   	
		   		}
		   	} while (pintjk<piNumArtOkTramo);
	    }else{
		    String pcSQL;
			Cursor cur;
			pcSQL = "SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = 12  AND TmpNewArt.fcTmpTip = 'P'";
			cur = db.rawQuery(pcSQL, null);
			if (cur.moveToFirst()){
					do { 
		   	        	piShLinea=gestorPEDLIN.LineaLAST(pcShPedido,piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor),pdShNumero);
		   	            LineaPREX(piShLinea,gestorPEDLIN.NumSubLineas(piShLinea,pcShPedido,piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor),pdShNumero)+1,cur.getString(5),cur.getInt(6),cur.getFloat(9));
					} while(cur.moveToNext());
			}
			cur.close();
	    }
  	} 
    /** Instancia de acceso a la base de datos SQLite. */
	private SQLiteDatabase db = null;

	// Inserta en PedidosLin una linea "(P-PPRM)" del articulo, si la linea no existe ya.
	private void LineaPREX(int piCodTerm, int piCont, String pcArticulo,
			int piPresenta, float pdPrecio) {

		//Declaraciones
		String lcPresentacion;
		// Inserts one P-PPRM subline for the given article under line piCodTerm with subline
		// number piCont; pdPrecio is used as a quantity, stored in fdCan and fdPrEVal, while
		// fdPrecio is 0. An unknown article or an existing subline inserts nothing.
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
			oArticulo = gestorART.leeArt(pcArticulo,String.format(Locale.getDefault(),"%03d",piPresenta), true);

			if (oArticulo != null) {
				lcPresentacion = oArticulo.getDes().trim();
				lcTipArt = oArticulo.getTipArt();
				liPresenta = oArticulo.getTiva();

				if (oArticulo.getcTipoIva().trim().equals("")) {
					pcArtFijo = MdShared.RPAD((String.format(Locale.getDefault(), "%02d",liPresenta) + "100000").trim(),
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

				// The description is prefixed and padded or cut to exactly 50 characters.
				lcPresentacion = "(P-PPRM)" + lcPresentacion.trim();
				if (lcPresentacion.length() <= 50) {
					lcPresentacion = MdShared.RPAD(lcPresentacion.trim(), 50);
				}

				lcPresentacion = lcPresentacion.substring(0, 50);

				// Cantidad en unidades de consumo
				if (lcTipArt.trim().equals("2") || lfMult == 1) {
					// Consumption units are the quantity itself for article type 2 or multiplier
					// 1, otherwise quantity divided by the multiplier, rounded to the quantity
					// decimals.
					lfCanCsm = pdPrecio;
				} else {
					lfCanCsm = MdShared.Redondea(pdPrecio / lfMult, oGeneral.getDeciCan());
				}

				// With Envases at 0 no packaging tare is looked up; otherwise each packaging level
				// with a code other than blank or -1 takes tare and tare value from leeArtEnv.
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

					if (!((lcEAlm.trim().equals(""))
							|| (lcEAlm.trim().equals("-1")))) {
						if (leeArtEnv(lcEAlm, String.format(Locale.getDefault(),"%03d",liPEAlm))) {
							lfTaraAlmacen = oArtEnv.getTara();
							lcArtTaraAlmacen = oArtEnv.getVArTara();
						}
					}

					lfTaraBasico = 0;
					lcArtTaraBasico = "0";

					if (!((lcEBas.trim().equals("")) || (lcEBas.trim()
							.equals("-1")))) {

						if (leeArtEnv(lcEBas, String.format(Locale.getDefault(),"%03d",liPEBas))) {
							lfTaraBasico = oArtEnv.getTara();
							lcArtTaraBasico = oArtEnv.getVArTara();
						}
					}

					lfTaraLog = 0;
					lcArtTaraLog = "0";

					if (!((lcELog.trim().equals("")) || (lcELog.trim()
							.equals("-1")))) {
						if (leeArtEnv(lcELog, String.format(Locale.getDefault(),"%03d",liPELog))) {
							lfTaraLog = oArtEnv.getTara();
							lcArtTaraLog = oArtEnv.getVArTara();
						}
					}

					lfTaraCom = 0;
					lcArtTaraCom = "0";

					if (!((lcELCom.trim().equals(""))
							|| (lcELCom.trim().equals("-1")))) {

						if (leeArtEnv(lcELCom, String.format(Locale.getDefault(),"%03d",liPELCom))) {
							lfTaraCom = oArtEnv.getTara();
							lcArtTaraCom = oArtEnv.getVArTara();
						}
					}

					lfTaraCsm = 0;
					lcArtTaraCsm = "0";

					if (!((lcECsm.trim().equals("")) || (lcECsm.trim()
							.equals("-1")))) {
						if (leeArtEnv(lcECsm, String.format(Locale.getDefault(),"%03d",liPECsm))) {
							lfTaraCsm = oArtEnv.getTara();
							lcArtTaraCsm = oArtEnv.getVArTara();
						}
					}

					lfTaraPes = 0;
					lcArtTaraPes = "";

					if (!((lcEPes.trim().equals("")) || (lcEPes.trim()
							.equals("-1")))) {
						if (leeArtEnv(lcEPes, String.format(Locale.getDefault(),"%03d",liPEPes))) {
							lfTaraPes = oArtEnv.getTara();
							lcArtTaraPes = oArtEnv.getVArTara();
						}
					}
				}

				// Packaging quantities of zero or less are stored as 1.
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
				// The policy type and key from LeeCondicionesPREX become fiPrETipo and fcPrECla of
				// the inserted subline.
				int liclases = piPolTip;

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

					if (TienePrese(pcArticulo)) {
						lcPreses = "1";
					} else {
						lcPreses = "0";
					}

					if (oAgente.getCAM().substring(9, 10).trim().equals("0")) {
						ldPVta = 0;
					} else {
						ldPVta = oArticulo.getPV();
					}

					// Waste charges follow the same agent and header rule as in fxCOfe.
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
					if (!MdShared.isNumerico(oArticulo.getMed().trim(), 0)) {
						liCiclo = 6;
					} else {
						liCiclo = Integer.parseInt(oArticulo.getMed().trim());
					}

					pdTamC = 0;
					pdTamU = 0;

					fxTamC(lcTipArt, lfTamUni, lfMult, lfUndCsm);

					// Cogemos las Clases del Articulo
					String lcClasesArt = gestorART.ClasesArtString(gestorART.ClasesART(pcArticulo,piPresenta));

					int idpedlin= gestorPEDLIN.siguienteID();

					// Box and logistic units and counts are written as 0 and only the consumption
					// quantity is set; fcRecu is R.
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
							+ String.format(Locale.getDefault(),"%d",idpedlin) + ","
							+ "?,"
							+ String.format(Locale.getDefault(),"%04d",piShEjer) + ","
							+ "?,"
							+ String.format(Locale.getDefault(),"%d",piShCentro) + ","
							+ "?,"
							+ String.format(Locale.getDefault(),"%f",pdShNumero).replace(",", ".") + ","
							+ String.format(Locale.getDefault(),"%03d",piCodTerm) + ","
							+ String.format(Locale.getDefault(),"%d",piCont)+ ","
							+ "?,"
							+ String.format(Locale.getDefault(),"%03d",piPresenta) + ","
							+ "?,"
							+ "?,"
							+ "?,"
							+ String.format(Locale.getDefault(),"%d",liPresenta)  + ","
							+ "?,"
							+ String.format(Locale.getDefault(),"%d",liSecc)  + ","
							+ String.format(Locale.getDefault(),"%d",liDiv) + ","
							+ String.format(Locale.getDefault(),"%d",liFam) + ","
							+ String.format(Locale.getDefault(),"%d",liSf) + ","
							+ String.format(Locale.getDefault(),"%d",liGru) + ","
							+ String.format(Locale.getDefault(),"%d",liFab) + ","
							+ String.format(Locale.getDefault(),"%d",liMar) + ","
							+ "?,"
							+ String.format(Locale.getDefault(),"%d",liCiclo) + ","
							+ MdShared.FloatToString(lfMult,2) + ","
							+ MdShared.FloatToString(0,0) + ","
							+ MdShared.FloatToString(0,0) + ","
							+ MdShared.FloatToString(oArticulo.getLogBase(),0) + ","
							+ MdShared.FloatToString(oArticulo.getAlmBase(),0) + ","
							+ MdShared.FloatToString(oArticulo.getUndAlm(),2) + ","
							+ String.format(Locale.getDefault(),"%d",0) + ","
							+ MdShared.FloatToString(0,2) + ","
							+ MdShared.FloatToString(0,2) + ","
							+ MdShared.FloatToString(0,2) + ","
							+ MdShared.FloatToString(0,2) + ","
							+ MdShared.FloatToString(lfCanCsm,2) + ","
							+ MdShared.FloatToString(pdPrecio,piDeciCan) + ","
							+ "?,"
							+ String.format(Locale.getDefault(),"%d",liPEAlm) + ","
							+ MdShared.FloatToString(lfTaraAlmacen,2) + ","
							+ "?,"
							+ MdShared.FloatToString(lfCEAlm,piDeciCan) + ","
							+ "?,"
							+ String.format(Locale.getDefault(),"%d",liPEBas) + ","
							+ MdShared.FloatToString(lfTaraBasico,2) + ","
							+ "?,"
							+ MdShared.FloatToString(lfCEBas,piDeciCan) + ","
							+ "?,"
							+ String.format(Locale.getDefault(),"%d",liPELog) + ","
							+ MdShared.FloatToString(lfTaraLog,2) + ","
							+ "?,"
							+ MdShared.FloatToString(lfCELog,piDeciCan) + ","
							+ "?,"
							+ String.format(Locale.getDefault(),"%d",liPELCom) + ","
							+ MdShared.FloatToString(lfTaraCom,2) + ","
							+ "?,"
							+ MdShared.FloatToString(lfCELCom,piDeciCan) + ","
							+ "?,"
							+ String.format(Locale.getDefault(),"%d",liPECsm) + ","
							+ MdShared.FloatToString(lfTaraCsm,2) + ","
							+ "?,"
							+ MdShared.FloatToString(lfCECsm,piDeciCan) + ","
							+ "?,"
							+ String.format(Locale.getDefault(),"%d",liPEPes) + ","
							+ MdShared.FloatToString(lfTaraPes,2) + ","
							+ "?,"
							+ MdShared.FloatToString(lfCEPes,piDeciCan) + ","
							+ MdShared.FloatToString(0,piDeciCan) + ","		//fdTara
							+ MdShared.FloatToString(0,piDeciPre) + ","		//fdPrecio
							+ "'%'," + MdShared.FloatToString(0,piDeciDto) + "," + "?,"
							+ MdShared.FloatToString(ldPVta,6) + ","
							+ String.format(Locale.getDefault(),"%d",liGTR) + ","
							+ String.format(Locale.getDefault(),"%d",liTipoTR ) + ","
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
							+ String.format(Locale.getDefault(),"%d",0)
							+ ",'0','0','', 0, 0, 0, 0, '', 0, 0, '','0','', 0, 0, 0, 0, 0, '', 0, '','1',?,"
							+ String.format(Locale.getDefault(),"%d",liclases) + ","	// fiPrETipo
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

					// Bound in the order of the ? markers; the emitter goes in as an integer.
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
			// Any error is shown as a toast and the subline is not inserted.
			Toast.makeText(FrmRenta.this, e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}
	/**
	 * piFactura stays 1 here, so LeeCondicionesPREX drops a candidate whose letter is 0; piPress
	 * is the presentation filter, which LeeCondicionesPREX sets to 0.
	 */
	private int piPolTip, piFactura = 1, piPress;


	/**
	 * Finds the policy promotion of order 12 that applies to this document and stores its type in
	 * piPolTip and key in pcPolCla. The PromExt query treats 0 or blank fields as wildcards and
	 * matches the others against header and client values; article and product-hierarchy fields
	 * are compared with an empty code and zero. Among candidates not excluded for the client or
	 * the article, the lowest weight wins.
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
		// The header date in dd/mm/yyyy form is rearranged to yyyymmdd so that text comparison
		// against start and end dates orders correctly.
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

			// Values are concatenated into the text rather than bound.
			Cursor oRS = db.rawQuery(cSelect, null);

			if (oRS.moveToFirst()) {
				String lcLetra = "";
				String lcCodPol = "";

				String lcCadena;
				// peso starts at 999999, so only candidates weighing less can be chosen.
				int lcIden = 0, peso = 999999;
				do {
					// Each candidate's key is rebuilt in the fixed-width layout that fxCOfe and
					// fxCPrE cut apart: 15-character article, numeric fields of 4 and 3 digits, a
					// 10-character field at 41, more numeric fields, a 3-character field at 76 and
					// two 3-digit fields, 85 characters in all.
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
						// A candidate needs both exclusion queries to return 0 rows, and
						// ExecuteScalar's -1 on error also rejects it; a strictly lower weight is
						// needed, so the first of equal weights is kept, and six zero digits
						// extend the key to 91 characters.
						peso = oRS.getInt(23);
						lcCodPol = lcCadena;
						lcCodPol = lcCodPol+ String.format(Locale.getDefault(), "%06d", nada);

						lcLetra = oRS.getString(24);
						lcIden = oRS.getInt(18);
					}
				} while (oRS.moveToNext());
				oRS.close();

				if (!lcCodPol.trim().equals("")) {
					// Except for identifier 7 or 12, the letter of the chosen policy must fit
					// piFactura: with 1 a letter 0 discards it, with 2 a letter 1 does.
					if (piFactura != 0 && lcIden != 7 && lcIden != 12) {

						if (piFactura == 1 && lcLetra.trim().equals("0"))
							lcCodPol = "";

						if (piFactura == 2 && lcLetra.trim().equals("1"))
							lcCodPol = "";

					}
				}

				if (!lcCodPol.trim().equals("")) {
					String pkCodiArt, pkDistri, pkClaveTip;

					// Decoded with the same rules as in fxCOfe before reading the full PromExt
					// record with order 12.
					pkCodiArt = lcCodPol.substring(0, 15);
					if (pkCodiArt.trim().equals("")) {
						pkCodiArt = "               ";
					} else {
						if (!pkCodiArt.substring(0, 1).trim().equals("")) {
							pkCodiArt = pkCodiArt.trim();
						}
					}

					pkDistri = lcCodPol.substring(41, 51);
					if (pkDistri.trim().equals("")) {
						pkDistri = "          ";
					} else {
						if (!pkDistri.substring(0, 1).trim().equals("")) {
							pkDistri = pkDistri.trim();
						}
					}

					pkClaveTip = MdShared.LPAD(lcCodPol.substring(76, 79), 3);
					if (pkClaveTip.trim().equals(""))
						pkClaveTip = "   ";
					else {
						if (!pkClaveTip.substring(0, 1).trim().equals(""))
							pkClaveTip = pkClaveTip.trim();
					}
					
					oPromExt=gestorPROMEXT.LeePromExt(
							pkCodiArt, StringToInteger(lcCodPol.substring(15,19)), StringToInteger(lcCodPol.substring(19,22)), StringToInteger(lcCodPol.substring(22,26)), 
							StringToInteger(lcCodPol.substring(26,29)), StringToInteger(lcCodPol.substring(29,32)), StringToInteger(lcCodPol.substring(32,35)), StringToInteger(lcCodPol.substring(35,38))
							, StringToInteger(lcCodPol.substring(38,41)), pkDistri, StringToInteger(lcCodPol.substring(51,55)), StringToInteger(lcCodPol.substring(55,58)), 
							StringToInteger(lcCodPol.substring(58,61)), StringToInteger(lcCodPol.substring(61,64)), StringToInteger(lcCodPol.substring(64,67)), StringToInteger(lcCodPol.substring(67,70)), 
							StringToInteger(lcCodPol.substring(70,73)), StringToInteger(lcCodPol.substring(73,76)), pkClaveTip, StringToInteger(lcCodPol.substring(79,82)),StringToInteger(lcCodPol.substring(82,85)), 12);
					
					if (oPromExt!=null)
					{
						piPolTip=oPromExt.getTipo();
						pcPolCla=lcCodPol;
						// A policy marked unique appends the article code to the key, otherwise 15
						// spaces.
						if (oPromExt.getUnico().trim().equals("1"))
							pcPolCla=pcPolCla+MdShared.LPAD(pcCodArt,15);
						else
							pcPolCla=pcPolCla+"               ";
					}
				}
			} else {
				oRS.close();
			}
		} catch (Exception e) {
			AvisoSale("ERROR (LeeCondionesPRE)", e.getMessage(), "");
		}
	}

	/**
	 * First half of the fxPxE total: clears the footer accumulators and TmpEnvase deliveries,
	 * resets TmpIvas for the header date and fiscal regime, then adds every non-televenta line
	 * whose article has fcArtGrefu 1 to its VAT type's sums. Unlike fxOrdena, the whole line goes
	 * to the single VAT type in fiTIVA.
	 */
	private void BaseTOTAL() {
		pdPieFianza = 0;
		pdPieLogPes = 0;
		pdPieLogVol = 0;
		pdPieLogImp = 0;
		// -1 stays if IniIVAS fails, and the footer VAT types then keep their configured values.
		piTivCli = -1;

		boolean llResu;
		try {
			String lcSql = "UPDATE TmpEnvase SET fdEnvEnt = " + MdShared.FloatToString(0, 0) + " WHERE TmpEnvase.fcEnvCod <> ''";
			db.execSQL(lcSql); // Pone a cero las entregas

			gestorTMPIVAS.Acerado();
			piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());
		} catch (Exception ex) {
			AvisoSale("ERROR (BaseTOTAL(1))", ex.getMessage(), "");
		}

		try {
			// Values are concatenated into the text; this query and the article check below bind
			// nothing.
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

						// A line whose article is not flagged fcArtGrefu 1 is not counted; an
						// error in the check returns -1 and the line is counted.
						if (ExecuteScalar(lcSql) == 0) llResu = false;

						if (llResu) {
							float ldCantidad = 0, ldBaseImponible = 0, ldBaseAcum = 0, ldBasePiePromedio = 0;
							int tiposIva = 0;
							float ldDtoGeneral = 0, ldBasePV = 0, ldBaseTR = 0;

							ldCantidad = cursor.getFloat(1);
							// 4 units at 2.50 give 10.00; a % discount of 10 leaves 9.00, an
							// amount discount of 0.30 per unit leaves 8.80.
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

							// When pcDos is 1 and character 1 of GesDOS is 0, everything goes to
							// VAT type 0.
							if ((pcDos.trim().equals("1")) && (oGeneral.getGesDOS().substring(1, 2).trim().equals("0"))) {
								tiposIva = 0;
							}

							// An unknown VAT type falls back to the type 0 row and drops the
							// average-VAT base for this line.
							oTmpIvas = gestorTMPIVAS.LeeTmpIvas(tiposIva);

							if (oTmpIvas != null) {
								ldBasePV = oTmpIvas.getBaD();
								ldBasePiePromedio = oTmpIvas.getBasPV();
								ldBaseTR = oTmpIvas.getBasTR();
								ldDtoGeneral = oTmpIvas.getBasProm();
							} else {
								oTmpIvas = gestorTMPIVAS.LeeTmpIvas(0);
								ldDtoGeneral = 0;
								tiposIva = 0;
							}

							// Acumula receives new totals rather than increments, so each starts
							// from the row's stored value.
							ldBaseAcum = oTmpIvas.getSub() + ldBaseImponible;

							if (cursor.getString(6).trim().equals("1")) { // DescuentoProntoPago
								ldBasePV = oTmpIvas.getBaD() + ldBaseImponible;
							}

							// Green point: with the setting not 0 and the header's PV flag at 1,
							// quantity × unit green point joins its own base; with setting 2 it is
							// also taken out of the subtotal and, for prompt-payment lines that
							// are not deposits, out of the prompt-payment base.
							if (!(oGeneral.getVerde().trim().equals("0")) && oPedidosCab.getPV().trim().equals("1")) {
								float ldImpoPV = MdShared.Redondea(cursor.getFloat(7) * ldCantidad, piDeciLin); // ImportePV = IvasPuntoVerde * Cantidad

								ldBasePiePromedio = oTmpIvas.getBasPV() + ldImpoPV;

								if (oGeneral.getVerde().trim().equals("2")) {
									ldBaseAcum -= ldImpoPV;

									if (cursor.getString(6).trim().equals("1") && cursor.getString(8).trim().equals("0")) {
										ldBasePV -= ldImpoPV;
									}
								}
							}

							if (!(oGeneral.getResiduos().trim().equals("0")) && (cursor.getInt(9) != 0) && oPedidosCab.getTR().trim().equals("1")) {
								float ldImpoTR;
								// Waste type 1 is a percentage: setting 1 adds it on top, so base
								// 100 at 10 gives 10.00; otherwise it is contained in the base, so
								// 110 at 10 gives 110 − 100 = 10.00. Other types charge an amount
								// per unit.
								if (cursor.getInt(9) == 1) { // Porcentaje
									if (oGeneral.getResiduos().trim().equals("1")) { // incluir base imponible
										ldImpoTR = MdShared.Redondea(ldBaseImponible * cursor.getFloat(10) / 100, 2); // ImporteTR = Base * CosteResiduosPorcentaje / 100
									} else {
										ldImpoTR = MdShared.Redondea(ldBaseImponible - ldBaseImponible / ((cursor.getFloat(10) + 100) / 100), 2); // ImporteTR incluido en la base
									}
								} else {
									ldImpoTR = MdShared.Redondea(cursor.getFloat(10) * ldCantidad, piDeciLin); // ImporteTR = CosteResiduos * Cantidad
								}

								ldBaseTR = oTmpIvas.getBasTR() + ldImpoTR;

								if (oGeneral.getResiduos().trim().equals("2")) { // no incluir base imponible
									ldBaseAcum -= ldImpoTR;

									if (cursor.getString(6).trim().equals("1") && cursor.getString(8).trim().equals("0")) { // TipoDescuentoProntopago
										ldBasePV -= ldImpoTR;
									}
								}
							}

							// With average VAT on the header, a zero-price line adds tariff ×
							// quantity to the average-VAT base.
							if ((oPedidosCab.getIvaProm() != 0) && (cursor.getFloat(2) == 0)) { // Tiva Promedio en líneas sin precio
								ldDtoGeneral = oTmpIvas.getBasProm() + MdShared.Redondea(cursor.getFloat(11) * ldCantidad, 2);
							}

							if (cursor.getString(8).trim().equals("1")) pdPieFianza += ldBaseImponible; // Fianza

							// Logistics weight and volume: article type 2 uses quantity times unit
							// weight and volume; otherwise the first non-zero of storage, logistic
							// and box quantities times that level's weight and volume, falling
							// back to consumption units.
							if (oPedidosCab.getFacLog().trim().equals("1")) {  // Si/No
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

							// Stores the new totals for this VAT type.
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

	/**
	 * Second half of the fxPxE total: per VAT type adds footer discount, green point and waste to
	 * the subtotal, adds the logistics and management charges, then computes VAT, surcharge,
	 * financing and pdTOTALREGA. It mirrors fxOrdenaT but leaves pdTOTAL untouched.
	 */
	private void BaseTOTALT() {
		try {
			String lcSql = "SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip";
			Cursor cursor = db.rawQuery(lcSql, null);

			float ldBaseImponible = 0, ldTOTAL = 0;

			if (cursor.moveToFirst()) {
				do {
					float ldSub = cursor.getFloat(1); // Subtotal
					float ldDescuento = 0;

					// The footer discount is added with its sign: DtoQto -5 on a discountable base
					// of 200 adds -10.00.
					if (oPedidosCab.getDtoQto() != 0) {
						ldDescuento = MdShared.Redondea(cursor.getFloat(2) * oPedidosCab.getDtoQto() / 100, 2); // BaseDescuento = BaseDto * descuento / 100
						ldSub = cursor.getFloat(1) + ldDescuento; // Subtotal = Subtotal + BaseDescuento
					}

					if ((oGeneral.getVerde().trim().equals("1")) || (oGeneral.getVerde().trim().equals("2")))
						ldSub += cursor.getFloat(3); // Subtotal = Subtotal + PuntoVerde

					// Waste is always added to the subtotal, green point only with setting 1 or 2.
					ldSub += cursor.getFloat(4); // Subtotal = Subtotal + Residuos
					ldBaseImponible += ldSub; // TotalBases

					gestorTMPIVAS.AcumulaI(cursor.getInt(0), ldDescuento, ldSub);
				} while (cursor.moveToNext());
			}
			cursor.close();

			// Inicio.Logistica ------------------------------------------------------------------
			if (oPedidosCab.getFacLog().trim().equals("1")) {  // Si/No
				// No logistics charge when character 3 of Plus is 0 and the bases total 0;
				// otherwise it needs oTabLogi, loaded in CargaDatos.
				if ((oGeneral.getPlus().substring(3, 4).trim().equals("0")) && (ldBaseImponible == 0)) {
					pdPieLogi = 0; // Pie Logística
					piPieLogTiva = 0; // Tipo IVA NTM Logística
				} else {
					if (oTabLogi != null) {
						pdPieLogi = CalcuLogi(); // Pie Logística
						piPieLogTiva = oGeneral.getTivaLog(); // Tipo IVA NT Logística

						if (piTivCli != -1) piPieLogTiva = piTivCli; // -1: IniIVAS no devolvió tipo

						// pcDos 1 with character 1 of GesDOS at 0 sends the logistics charge to
						// VAT type 0; the management charge below uses character 2.
						if ((pcDos.trim().equals("1")) && (oGeneral.getGesDOS().substring(1, 2).trim().equals("0"))) {
							piPieLogTiva = 0;
						}

						oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);
						gestorTMPIVAS.AcumulaBas(piPieLogTiva, oTmpIvas.getBas() + pdPieLogi);

						ldBaseImponible += pdPieLogi; // TotalBases
					}
				}
			}
			// Fin.Logistica ---------------------------------------------------------------------

			// Inicio.Gestion ------------------------------------------------------------------
			if (!(oPedidosCab.getDocDoc().trim().equals("Pedido")) && (oPedidosCab.getGesFac().trim().equals("1"))) {
				// Management charge only for non-order documents with GesFac 1; CalGes picks the
				// bracket from the bases including logistics.
				if (oTabGesFac != null) {
					pdPieGesFac = CalGes(ldBaseImponible); // Pie Gestión
					piPieGesTiva = oGeneral.getTivaGF(); // Tipo IVA NT Gestión

					if (piTivCli != -1) piPieGesTiva = piTivCli; // -1: IniIVAS no devolvió tipo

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
					if (cursor.getInt(0) != 0) { // Tipo 0 (sin IVA) no se acumula
						float ldTmpBaseAcum = MdShared.Redondea(cursor.getFloat(1), 2); // Base
						float ldTmpIvasBasProm = MdShared.Redondea(cursor.getFloat(3), 2); // Base promedio
						float ldTmpIva = MdShared.Redondea(cursor.getFloat(2), 2); // IVA

						// VAT per type: base 100.00 at 21 gives 21.00. With average-VAT setting 2
						// the average base's VAT is added to it, with 1 it is kept apart.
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

						// Surcharge amounts are only computed when the header's fiscal regime has
						// surcharge flag 1.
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

					// The running total adds base, VAT and surcharge of each row.
					ldTOTAL = ldTOTAL + cursor.getFloat(1) + ldIVA + ldREQ; // Total = Total + Base + Iva + Req
					pdTOTALBases = pdTOTALBases + cursor.getFloat(1); // TotalBases = TotalBases + BaseImponible
				} while (cursor.moveToNext());
			}
			cursor.close();

			if (oPedidosCab.getFinPorce() != 0) {
				// Financing 2 on a total of 500.00 gives 10.00; a negative result becomes 0 below.
				pdFinan = MdShared.Redondea(oPedidosCab.getFinPorce() * ldTOTAL / 100, 2); // Financiación = Total * Porcentaje / 100
			}

			if (pdFinan < 0) pdFinan = 0; // Sin financiación negativa

			if ((pdFinan != 0) && (oPedidosCab.getFinIVA() != 0)) {
				// Financing VAT and surcharge use the TmpIvas row for the header's financing VAT
				// type.
				oTmpIvas = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());
				pdPivaFin = oTmpIvas.getIVA();
				pdCIVAFin = MdShared.Redondea(pdFinan * oTmpIvas.getIVA() / 100, 2); // CuotaIVA = Financiación * PIVA / 100

				if (oPedidosCab.getRegFisReq().trim().equals("1")) {
					pdPreqFin = oTmpIvas.getREQ();
					if (pdPreqFin != 0) pdCREQFin = MdShared.Redondea(pdFinan * oTmpIvas.getREQ() / 100, 2); // CuotaREQ = Financiación * PREQ / 100
				}
			}

			// pdTOTALREGA includes financing and its VAT and surcharge; fxPxE compares it with the
			// band limits.
			pdTOTALREGA = MdShared.Redondea(ldTOTAL + pdFinan + pdCIVAFin + pdCREQFin, 2); // Total + Financiación + CuotaIVA + CuotaREQ

		} catch (Exception ex) {
			AvisoSale("ERROR (fxOrdenaT)", ex.getMessage(), "");
		}
	}


	/**
	 * Rebuilds TmpIvas from all non-televenta lines of the document, except lines whose article
	 * code is ***, and refills the deposit and logistics footer accumulators. Each line's net base
	 * is split across its VAT key by fxOrdenaDiva; fxOrdenaT then turns these sums into totals.
	 */
	private void fxOrdena (){
		
          pdPieFianza = 0;
          pdPieLogPes = 0;
          pdPieLogVol = 0;
          pdPieLogImp = 0;
          
        try{    

			gestorTMPIVAS.Acerado();
			
			// IniIVAS prepares the TmpIvas rows for the header date and fiscal regime; its answer
			// also replaces the footer VAT types when not -1.
			piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());

        }	catch (Exception e)	{
        	Aviso("ERROR (fxOrdena(1))");
        }
                 
		try{  
     	        
     		String 	lsQuery= "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, fiTIVA, fcDtoPP, fdIPV, fcFia, fiTR, fdITR, fdPrTarifa, fcTipArt, fdPesCsm, fdVolCsm, " + 
	        		 		  		"fdCANAlm, fdPesAlm, fdVolAlm, fdCANLog, fdPesLog, fdVolLog, fdCANCom, fdPesCom, fdVolCom, fdCANCsm, fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, " +
	        		 		  		"fcEnvBasCod, fiEnvBasPrs, fdCANBas, fdEnvBasCan, fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, fcEnvComCod, fiEnvComPrs, fdEnvComCan, fcEnvCsmCod, " + 
	        		 		  		"fiEnvCsmPrs, fiUnd, fdEnvCsmCan, fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, fcPelTipoIva, fcArticulo " +                 		
            		 	          " FROM PedidosLin " + 
            		 	          " WHERE PedidosLin.fcPed = ?" +
            		 	          " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) + 
            		 	          " AND PedidosLin.fcSer = ?" + 
				     			  " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) + 
            		 	          " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor)) +  
				     			  " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f", pdShNumero).replace(",", ".") +
				     			  " AND PedidosLin.fcTeleventa = '0'" + 
				     			  " ORDER BY fiLinea, fiSublinea "; 
     		
             // Column 46 is the line's VAT key and 47 its article code.
             Cursor cr = db.rawQuery(lsQuery, new String[] { String.valueOf(pcShPedido), String.valueOf(pcShSerie) });
    		
             if (cr.moveToFirst()) {
            	 do {

            	    if ((cr.getString(0).trim().equals("0")) && (!cr.getString(47).trim().equals("***"))) {
	            	    
	 	            	 float ldBase = cr.getFloat(1);
	 					 // Base is quantity times price; a % discount subtracts that percentage of
	 					 // it, any other discount type an amount per unit times quantity, and the
	 					 // result is rounded to the line decimals.
	 					 ldBase = MdShared.bMultiplica(ldBase, cr.getFloat(2)); 

	 	            	 if (cr.getFloat(3) != 0) {
	 		            	 if (cr.getString(4).trim().equals("%")) {
		 			        	ldBase = MdShared.bResta(ldBase, MdShared.bPorcen(ldBase, cr.getFloat(3)));
	 		            	 } else {
	 			            	 ldBase = MdShared.bResta(ldBase, MdShared.bMultiplica(cr.getFloat(1), cr.getFloat(3)));
	 		            	 }
						 }
	                   
	 					ldBase = MdShared.Redondea(ldBase, piDeciLin);

	 					boolean lbFianza = false;
						// A deposit line is any with fcFia other than 0; its base joins the
						// deposit footer and fxOrdenaDiva puts it under the deposit VAT type.
						if (!cr.getString(8).trim().equals("0")) {
							lbFianza = true;
							pdPieFianza += ldBase;
				        }        
				         
				        // Column 6 is passed twice, once as the prompt-payment flag and once for
				        // the green-point and waste adjustments.
				        fxOrdenaDiva(lbFianza, ldBase, cr.getString(46), cr.getString(6), cr.getFloat(1), cr.getFloat(7), cr.getString(6), cr.getString(8), cr.getInt(9), cr.getFloat(10), cr.getFloat(2), cr.getFloat(11));

				        // Logistics weight and volume follow the same level order as in BaseTOTAL.
				        if (oPedidosCab.getFacLog().trim().equals("1")) {
				        	
						        if (cr.getString(12).trim().equals("2")) {
				             	    pdPieLogPes += cr.getFloat(1) * cr.getFloat(13);
				             	    pdPieLogVol += cr.getFloat(1) * cr.getFloat(14);
								pdPieLogImp += ldBase;
							} else { 	
								if (cr.getFloat(15) != 0) {
				             	    pdPieLogPes += cr.getFloat(15) * cr.getFloat(16);
				             	    pdPieLogVol += cr.getFloat(15) * cr.getFloat(17);
				             	} else if (cr.getFloat(18) != 0) {
				             	    pdPieLogPes += cr.getFloat(18) * cr.getFloat(19);
				             	    pdPieLogVol += cr.getFloat(18) * cr.getFloat(20);
				             	} else if (cr.getFloat(21) != 0) {
				             	    pdPieLogPes += cr.getFloat(21) * cr.getFloat(22);
				             	    pdPieLogVol += cr.getFloat(21) * cr.getFloat(23);
				             	} else {
				             	    pdPieLogPes += cr.getFloat(24) * cr.getFloat(13);
				             	    pdPieLogVol += cr.getFloat(24) * cr.getFloat(14);
				             	}
	
				             	pdPieLogImp += ldBase;
		    			   	}
				        }
            	    }
                } while (cr.moveToNext());
             	
             }
             
             cr.close();
             
        }	catch (Exception e)	{
        	Aviso("ERROR (fxOrdena(2))");
        }
        
	}
	
	
	/**
	 * Turns the TmpIvas sums into the document total: adds footer discount, green point and waste
	 * to each type's base, adds logistics and management charges, computes VAT and surcharge per
	 * type, then financing and pdTOTAL. pdTOTALBases ends as the sum of bases plus financing.
	 */
	private void fxOrdenaT (){
		
      	   float ldAcumulado = 0;
         float ldDto;
         float ldPrqIva;
         float ldPrqREQ;
         float ldPrqBasePrM;
         float ldPrqBasePV;
         float ldPrqBaseTR;
         float ldPrqIvaPrM;
         float ldPrqReqPrM;
         float ldPrqReqPV;
         float ldPrqReqTR;
         float ldBase;
                 
        try{  
    	        
    		Cursor cr;
    		String 	lsQuery;
    		
			lsQuery = "SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip";
			cr = db.rawQuery(lsQuery, null);
             if (cr.moveToFirst()) {
            	 ldAcumulado=0;
            	 do {

					 ldBase =  MdShared.Redondea(cr.getFloat(1),2);

					 if (oPedidosCab.getDtoQto()!=0) {
						 // Footer discount on the prompt-payment base, added to the subtotal and
						 // recorded through AcumulaI.
						 ldDto =  MdShared.Redondea(MdShared.bPorcen(cr.getFloat(2), oPedidosCab.getDtoQto()), 2);
						 ldBase =  MdShared.bSuma(ldBase, ldDto);
					 }else {
						 ldDto =0;
					 }
					 
					 if (oGeneral.getVerde().trim().equals("1")||(oGeneral.getVerde().trim().equals("2"))) {
						   ldBase =  MdShared.bSuma(ldBase, cr.getFloat(3));
					 }

					 ldBase =  MdShared.bSuma(ldBase, cr.getFloat(4));

					 ldAcumulado = MdShared.bSuma(ldAcumulado, ldBase);

					 gestorTMPIVAS.AcumulaI(cr.getInt(0), ldDto, ldBase);

            	 } while (cr.moveToNext());
             	
             }
			 cr.close();

             if (oPedidosCab.getFacLog().trim().equals("1"))  {

            	 // Same logistics and management rules as BaseTOTALT; each charge joins its VAT
            	 // type's base and the running total, which then feeds CalGes.
            	 if ((oGeneral.getPlus().substring(3, 4).trim().equals("0"))&&
    					 (ldAcumulado==0))  {
            		 pdPieLogi = 0;
            		 piPieLogTiva = 0;
            		 
            	 } else {
            	 	if (oTabLogi!=null){
	            		 pdPieLogi    = CalcuLogi();
	            		 piPieLogTiva = oGeneral.getTivaLog();
	
	            		 if (piTivCli != -1) {
	            			    piPieLogTiva = piTivCli;
	            		 }
	
	                     if (pcDos.trim().equals("1"))
	                    	 if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0"))
	                    		 piPieLogTiva = 0;
	
	                     oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);
	
			 			 	ldBase = MdShared.bSuma(oTmpIvas.getBas(), pdPieLogi);                    
	
	                     gestorTMPIVAS.AcumulaBas(piPieLogTiva, ldBase);
		            	 
		            	 ldAcumulado = MdShared.bSuma(ldAcumulado, pdPieLogi);
            		 }

            	 }	    		             		
             }

             if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {

	             if (oPedidosCab.getGesFac().trim().equals("1")) {

	            	 if ( oTabGesFac!=null){

		            	 pdPieGesFac = CalGes(ldAcumulado);
		            	 
		            	 piPieGesTiva = oGeneral.getTivaGF();
	
		            	 if (piTivCli != -1) {
		            		    piPieGesTiva = piTivCli;
		            	 }
	
		            	 if (pcDos.trim().equals("1"))
		            		if (oGeneral.getGesDOS().substring(2, 3).equals("0"))
		            			piPieGesTiva = 0;
	
	                     oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieGesTiva);
	
	             		ldBase = MdShared.bSuma(oTmpIvas.getBas(), pdPieGesFac);                    

	                     gestorTMPIVAS.AcumulaBas(piPieGesTiva, ldBase);
	                     
	                     ldAcumulado = MdShared.bSuma(ldAcumulado, pdPieGesFac);
	            	 }
	             }

             }
         
             pdTOTALBases = 0;
             lsQuery = "SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, fdTmpBasPV, fdTmpBasTR, fdTmpReq, fdTmpDto FROM TmpIvas ORDER BY fiTmpTip";
             cr = db.rawQuery(lsQuery, null);
             if (cr.moveToFirst()) {
            	 // Second pass: ldDto now holds each type's VAT amount, and ldAcumulado restarts
            	 // to collect base, VAT and surcharge.
            	 ldAcumulado=0;
            	 int liAnt = 0;
            	 ldDto=0;
            	 ldPrqREQ=0;
            	 ldPrqIvaPrM=0;
            	 ldPrqReqPrM=0;
            	 ldPrqReqPV=0;
    			 ldPrqReqTR=0;

            	 do {
						if (cr.getInt(0) != 0) {
							MdShared.Redondea(cr.getFloat(7), 2);
							ldBase =  MdShared.Redondea(cr.getFloat(1),2);
							ldPrqBasePrM =  MdShared.Redondea(cr.getFloat(3),2);
							ldPrqIva =  MdShared.Redondea(cr.getFloat(2),2);
							// VAT of the type from its rounded base and rate; average-VAT setting
							// 2 folds the average base's VAT in, setting 1 keeps it apart in
							// ldPrqIvaPrM.
							ldDto =  MdShared.Redondea(MdShared.bPorcen(ldBase, ldPrqIva), 2);
							ldPrqIvaPrM = 0;
							ldPrqReqPrM = 0;

							if (ldPrqBasePrM != 0) {
								if (oGeneral.getTivaProm()== 2){
									ldDto = MdShared.bSuma(ldDto, MdShared.Redondea(MdShared.bPorcen(ldPrqBasePrM, ldPrqIva), 2));
							   }

								if (oGeneral.getTivaProm() == 1){
									ldPrqIvaPrM = MdShared.Redondea(MdShared.bPorcen(ldPrqBasePrM, ldPrqIva), 2);
							   }
							}

		                  ldPrqBasePV = MdShared.Redondea(MdShared.bPorcen(cr.getFloat(4),cr.getFloat(2)), 2);
		                  ldPrqBaseTR = MdShared.Redondea(MdShared.bPorcen(cr.getFloat(5),cr.getFloat(2)), 2);

		                  // Surcharge amounts are only computed for fiscal regimes with surcharge
		                  // flag 1; otherwise they stay 0.
		                  if (oPedidosCab.getRegFisReq().trim().equals("1")){

		                   	  ldPrqREQ = MdShared.bPorcen(cr.getFloat(1), cr.getFloat(6));
		                   	  ldPrqREQ =  MdShared.Redondea(ldPrqREQ, 2);

		                   	  if (cr.getFloat(3) != 0) {
		                   	  	if (oGeneral.getTivaProm()== 2){
		                			    ldPrqREQ = MdShared.bSuma(ldPrqREQ, MdShared.Redondea(MdShared.bPorcen(cr.getFloat(3), cr.getFloat(6)), 2));
		                   	  	}

		                   	  	if (oGeneral.getTivaProm()== 1){
		                   	  	  ldPrqReqPrM = MdShared.Redondea(MdShared.bPorcen(cr.getFloat(3), cr.getFloat(6)), 2);
		                   	  	}
		                   	  }
		                   	  ldPrqReqPV = MdShared.Redondea(MdShared.bPorcen(cr.getFloat(4), cr.getFloat(6)), 2);
		                   	  ldPrqReqTR = MdShared.Redondea(MdShared.bPorcen(cr.getFloat(5), cr.getFloat(6)), 2);
		                   }
		                   gestorTMPIVAS.AcumulaIVAS(cr.getInt(0), ldDto, ldPrqIvaPrM, ldPrqBasePV, ldPrqBaseTR, ldPrqREQ, ldPrqReqPrM, ldPrqReqPV, ldPrqReqTR);

		                   liAnt++;
		                   if (liAnt > 3)
		                   	  liAnt=3;
						}

                 ldAcumulado = ldAcumulado + cr.getFloat(1) + ldDto + ldPrqREQ;
                 pdTOTALBases = MdShared.bSuma(pdTOTALBases, cr.getFloat(1));

            	 } while (cr.moveToNext());
             	
             } else {
            	 ldAcumulado = 0;
             }
                     
             cr.close();
             
            if (oPedidosCab.getFinPorce()!=0){
            	
            	// Financing is a header percentage of the running total and is never negative.
            	pdFinan = MdShared.Redondea(MdShared.bPorcen(ldAcumulado, oPedidosCab.getFinPorce()), 2);
							         
            }
            
            if (pdFinan<0)
            	pdFinan=0;
            	           	
            if ((pdFinan!=0)&&(oPedidosCab.getFinIVA()!=0)) {
            	
            	oTmpIvas = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());
            	
            	pdPivaFin = oTmpIvas.getIVA();
            	pdCIVAFin  = MdShared.Redondea(MdShared.bPorcen(pdFinan, oTmpIvas.getIVA()), 2);

	        	if (oPedidosCab.getRegFisReq().trim().equals("1")){
			        	
	        			pdPreqFin = oTmpIvas.getREQ();
	        			
	        			if (pdPreqFin!=0){
	        				pdCREQFin = MdShared.Redondea(MdShared.bPorcen(pdFinan, oTmpIvas.getREQ()), 2);
	        			}
	        	}
            }

			// pdTOTAL includes financing and its VAT and surcharge; pdTOTALBases also gets the
			// financing amount.
			pdTOTAL = MdShared.Redondea(ldAcumulado + pdFinan + pdCIVAFin + pdCREQFin, 2);
           pdTOTALBases = MdShared.bSuma(pdTOTALBases, pdFinan);
	       
	    } catch (Exception e) {
			Aviso("ERROR (fxOrdenaT)");
		}
        
	}
	
	
	/**
	 * Splits one line's base across the up to five VAT blocks of its 40-character VAT key and adds
	 * each share to that VAT type's TmpIvas sums: subtotal, prompt-payment base, green point,
	 * waste and average-VAT base. Deposit lines use the VAT type in characters 48 to 50 of Varios
	 * instead of the line's own key.
	 */
	private void fxOrdenaDiva(boolean lbFianza, float ldBase, String lcTipoIva,
			String lcDtoPP, float ldCanLin, float ldIPV, String lcDtoPPVer,  String lcFia, 
			int liTR, float ldITR, float pdPrTarifa, float pdPrTarifaLogi){
		
		try {

			String  lcTIVAS;
		    int  liTipo;
		    float ldPorIva;
		    float ldImps;
		    float ldAcumulado;
		    float ldResid;
		    float ldImpPV;
		    float ldImpTR;
		    float ldImpProm;
		    float ldPrSub;
		    float ldPrBase;
		    float ldPrBasePV;
		    float ldPrBaseTR;
		    float ldPrBasePrM;
		    
		    int liIVAViejo;
			
		    ldPrBase = 0;
		    ldPrBasePV = 0;
		    ldPrBaseTR = 0;
		    ldPrBasePrM = 0;
			
         if (lbFianza) {
                // A blank or non-numeric value gives 0, which still passes the >= 0 test, so VAT
                // type 00 is then used.
                int liVarios = StringToInteger(oGeneral.getVarios().substring(48, 50));
	            if (liVarios>=0) {
	            	lcTIVAS=String.format(Locale.getDefault(), "%02d", liVarios) + "100000";
	            	lcTIVAS = MdShared.RPAD(lcTIVAS, 40);
	            } else {
	            	lcTIVAS = lcTipoIva;        		 
	            }
         } else {
        	 lcTIVAS = lcTipoIva;
         }         
         ldAcumulado=0;
         // Each 8-character block: 2-digit VAT type followed by its share of the line in thousandths of a percent
         for(int i=0;i<=4;i++){
	                
        	 liIVAViejo = i*8;
        	 liTipo= StringToInteger(lcTIVAS.substring(liIVAViejo, liIVAViejo+2));
           ldPorIva = StringTofloat(lcTIVAS.substring(liIVAViejo+2, liIVAViejo+8));
           
           ldPorIva = MdShared.bDivisionD(ldPorIva, 1000, 3);

           // Each block's share of the base, rounded to the line decimals: shares 50000 and 50000
           // split 10.00 into 5.00 and 5.00.
           ldImps = MdShared.Redondea(MdShared.bPorcen(ldBase, ldPorIva), piDeciLin);
                                  
           if (ldImps != 0) {

               // If rounding gave 5.01 and 5.01 for a base of 10.01, the last non-empty block is
               // corrected to 5.00 so the parts add up to the base. Reading the next block needs a
               // 40-character key; a shorter key throws and the catch shows an error.
               ldAcumulado = MdShared.bSuma(ldAcumulado, ldImps);
               
               // The last block absorbs the rounding difference
               if (i == 4 || lcTIVAS.substring(((i+1)*8), ((i+1)*8)+8).trim().equals(""))
                  if (ldAcumulado != ldBase)
                     ldImps = MdShared.bSuma(ldImps, MdShared.bResta(ldBase, ldAcumulado));
               
               if (pcDos.trim().equals("1"))
            	    if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0"))
            	    	liTipo=0;

               // A missing VAT type falls back to the type 0 row.
               oTmpIvas = gestorTMPIVAS.LeeTmpIvas(liTipo);

               if (oTmpIvas != null){
               	oTmpIvas.getSub();
               }else {
               		oTmpIvas = gestorTMPIVAS.LeeTmpIvas(0);
						liTipo=0;
               }
               ldPrBase = oTmpIvas.getBaD();
               ldPrBasePV = oTmpIvas.getBasPV();
               ldPrBaseTR = oTmpIvas.getBasTR();
               ldPrBasePrM = oTmpIvas.getBasProm();

               // The type's subtotal plus this share.
               ldPrSub =  MdShared.Redondea(MdShared.bSuma(oTmpIvas.getSub(), ldImps), piDeciLin);
						
               // The share joins the prompt-payment base only for prompt-payment lines that are
               // not deposits.
               if (lcDtoPP.trim().equals("1")&&
            	   lcFia.trim().equals("0"))
            	   ldPrBase =  MdShared.Redondea(MdShared.bSuma(oTmpIvas.getBaD(), ldImps), piDeciLin);

   				if (!oGeneral.getVerde().trim().equals("0"))
					if (oPedidosCab.getPV().trim().equals("1")){
						// Green point share: quantity × unit green point, rounded to 2, times this
						// block's share.
						ldImpPV=  MdShared.Redondea(MdShared.bPorcen(MdShared.Redondea(MdShared.bMultiplica(ldCanLin, ldIPV),2), ldPorIva), piDeciLin);

						ldPrBasePV= MdShared.Redondea(MdShared.bSuma(oTmpIvas.getBasPV(), ldImpPV),
						                    piDeciLin);

						if (oGeneral.getVerde().trim().equals("2")) {
							ldPrSub= MdShared.Redondea(MdShared.bResta(ldPrSub, ldImpPV),piDeciLin);                            
								 
							if ((lcDtoPPVer.trim().equals("1"))&&
								(lcFia.trim().equals("0"))){

								 ldPrBase = MdShared.Redondea(MdShared.bResta(ldPrBase, ldImpPV),piDeciLin);
							}
						}
   				}
		                   
		         if (!oGeneral.getResiduos().trim().equals("0"))
		         	 if (liTR!=0)		         	 
		        		 if (oPedidosCab.getTR().trim().equals("1")){
		        		 	
				           if (liTR==1) {
				        	   // Percentage waste: setting 1 charges it on top of the base,
				        	   // otherwise it is contained in the base; per-unit waste is dropped
				        	   // on a zero base.
				        	   if (oGeneral.getResiduos().trim().equals("1")) {
				        		   ldResid = MdShared.Redondea(MdShared.bPorcen(ldBase, ldITR), piDeciLin);
				        	   } else {
				        		   ldResid = MdShared.bResta(ldBase, MdShared.bDivisionD(ldBase, MdShared.bDivisionD(MdShared.bSuma(100, ldITR), 100, piDeciLin), piDeciLin));
				        	   }
				           } else {
								   ldResid = (MdShared.Redondea(MdShared.bMultiplica(ldCanLin, ldITR), piDeciLin));

								   if (ldBase == 0){
								   	  ldResid = 0;
								   }
				           }

				           ldImpTR = MdShared.bPorcen(ldResid, ldPorIva);                  
								ldImpTR =  MdShared.Redondea(ldImpTR, piDeciLin);

								ldPrBaseTR= MdShared.Redondea(MdShared.bSuma(oTmpIvas.getBasTR(), ldImpTR), piDeciLin);
				   				
								if (oGeneral.getResiduos().trim().equals("2")) {

				            	   ldPrSub= MdShared.Redondea(MdShared.bResta(ldPrSub, ldImpTR), piDeciLin);
				            
				                   if ((lcDtoPPVer.trim().equals("1"))&&
				                      (lcFia.trim().equals("0")))
			                    	   
				                      ldPrBase = MdShared.Redondea(MdShared.bResta(ldPrBase, ldImpTR), piDeciLin);									   
				               }
				           
		        		   }

			           // With average VAT on the header, lines whose price (the pdPrTarifa
			           // argument) is 0 add quantity × tariff (the pdPrTarifaLogi argument),
			           // scaled by the share, to the average-VAT base.
			           if (oPedidosCab.getIvaProm() != 0)
			           	if (pdPrTarifa==0){
							ldImpProm = MdShared.Redondea(MdShared.bMultiplica(ldCanLin, pdPrTarifaLogi), piDeciLin);
							ldImpProm = MdShared.Redondea(MdShared.bPorcen(ldImpProm, ldPorIva), piDeciLin);
									ldPrBasePrM = MdShared.bSuma(oTmpIvas.getBasProm(), ldImpProm);
			           	}

				// Stores the new totals for this VAT type.
				gestorTMPIVAS.Acumula(liTipo, ldPrSub, ldPrBase, ldPrBasePV, ldPrBaseTR, ldPrBasePrM );
		           
				}

            }

        	} catch(Exception e){ Aviso("ERROR (fxOrdenaDiva)"); }
       
	}
	/**
	 * Document key parts from the Intent and decimal settings from CargaDatos; piCalculoRenta 0
	 * computes margins on cost, any other value on sale.
	 */
	private int piShEjer, piDE, piShCentro, piDeciCan, piDeciPV, piDeciDto, piDeciPre, piDeciLin, piCalculoRenta;
	/**
	 * pcShLicencia selects the profitability filter, pcTipoTRZ other than 0 enables lot lookups,
	 * pcProvNota and pcDos come from the header, and pcDocReco 1 disables regeneration.
	 */
	private String pcShPedido, pcShSerie, pcShEmisor, pcShLicencia, pcCli, pcTipoTRZ, pcProvNota, pcDos, pcDocReco;
	/**
	 * All helpers are built by CargaGestores over the same db handle, except the logistics and
	 * management ones, created in CargaDatos when needed.
	 */
	private GestorGeneral gestorGEN;private GestorAgente gestorAGE;private GestorPedCAB gestorPEDCAB;private GestorPedLIN gestorPEDLIN;private GestorArt gestorART;private GestorOfertas gestorOFERTA;private GestorRenta gestorRENTA;
	private GestorResiduos gestorTR;private GestorPedLinTRZ gestorPEDLINTRZ;private GestorTmpCalOfe gestorTMPOF;private GestorTmpCalProm gestorTMPROM;private GestorGesFac gestorGESFAC;
	private GestorCliente gestorCLI;private GestorNECli gestorNECLI;private GestorEntrega gestorENT;private GestorLogi gestorTABLOGI;private GestorPromExt gestorPROMEXT;private GestorTmpIvas gestorTMPIVAS;
	private GestorTmpNew gestorTmpNew;private GestorTmpSel gestorTmpSel;
	/**
	 * Loaded objects shared by all methods; oArticulo is overwritten by each article lookup and
	 * oArtEnv is set by leeArtEnv.
	 */
	private General oGeneral;private Agente oAgente;private PedidosCab oPedidosCab;private Articulo oArticulo, oArtEnv;private Cliente oCliente;private NEClientes oNECli; 
	/**
	 * Bracket tables; each stays null unless its loader ran, and CalcuLogi, CalGes and CalMaxRenta
	 * rely on their callers' checks.
	 */
	private TabLogi oTabLogi;private TabGesFac oTabGesFac;private TabRenta oTabRenta;

	// Valor del primer tramo de gastos cuyo límite alcanza el importe (límite 0 = sin límite)
	private float CalGes(float pnVal) {
		// The amount is made positive for the lookup and the sign is restored on the result: -250
		// looks up 250 and returns the negated value. No matching bracket gives 0; callers check
		// that oTabGesFac is not null.
		int pnNeg = 0;
		float lvalor = 0;
		if (pnVal < 0) {
			pnVal = pnVal - (pnVal * 2);
			pnNeg = 1;
		}
		if ((pnVal <= oTabGesFac.getHasta1()) || (oTabGesFac.getHasta1() == 0))
			lvalor=oTabGesFac.getValor1();
			else
		if ((pnVal <= oTabGesFac.getHasta2()) || (oTabGesFac.getHasta2() == 0))
			lvalor=oTabGesFac.getValor2();
			else
		if ((pnVal <= oTabGesFac.getHasta3()) || (oTabGesFac.getHasta3() == 0))
			lvalor=oTabGesFac.getValor3();
			else
		if ((pnVal <= oTabGesFac.getHasta4()) || (oTabGesFac.getHasta4() == 0))
			lvalor=oTabGesFac.getValor4();
			else
		if ((pnVal <= oTabGesFac.getHasta5()) || (oTabGesFac.getHasta5() == 0))
			lvalor=oTabGesFac.getValor5();
			else
		if ((pnVal <= oTabGesFac.getHasta6()) || (oTabGesFac.getHasta6() == 0))
			lvalor=oTabGesFac.getValor6();
			else
		if ((pnVal <= oTabGesFac.getHasta7()) || (oTabGesFac.getHasta7() == 0))
			lvalor=oTabGesFac.getValor7();
			else
		if ((pnVal <= oTabGesFac.getHasta8()) || (oTabGesFac.getHasta8() == 0))
			lvalor=oTabGesFac.getValor8();
			else
		if ((pnVal <= oTabGesFac.getHasta9()) || (oTabGesFac.getHasta9() == 0))
			lvalor=oTabGesFac.getValor9();
			else
		if ((pnVal <= oTabGesFac.getHasta10()) || (oTabGesFac.getHasta10() == 0))
			lvalor=oTabGesFac.getValor10();
		if (pnNeg == 1)
			lvalor = lvalor - (lvalor * 2);
		return lvalor;
	}
	
	// Coste logístico según el acumulado (1 peso, 2 volumen, 3 importe) y la tabla de tramos
	private float CalcuLogi() {
		// The sign is taken only from the weight accumulator, even when the table accumulates by
		// volume or amount.
		String lcTipo = "";
		float lnImporteLog = 0,lvalorLog = 0;
		int pnNeg = 0;
		if (pdPieLogPes < 0) {
			pdPieLogPes = pdPieLogPes - (pdPieLogPes * 2);
			pnNeg = 1;
		}
		if (oTabLogi.getAcum().trim().equals("1"))
			lnImporteLog = pdPieLogPes;
		if (oTabLogi.getAcum().trim().equals("2"))
			lnImporteLog = pdPieLogVol;
		if (oTabLogi.getAcum().trim().equals("3"))
			lnImporteLog = pdPieLogImp;
		// Return documents get no charge when the table's Devol flag is 0.
		boolean lswImporte = true;
		if (oPedidosCab.getTipoDoc().trim().equals("D") && oTabLogi.getDevol().trim().equals("0")) 
			lswImporte = false;
		if (lswImporte) {
			if ((lnImporteLog <= oTabLogi.getHasta1()) || (oTabLogi.getHasta1() == 0)) {
				lcTipo = oTabLogi.getTipo1();
				lvalorLog = oTabLogi.getValor1();
			} else
			if ((lnImporteLog <= oTabLogi.getHasta2()) || (oTabLogi.getHasta2() == 0)) {
				lcTipo = oTabLogi.getTipo2();
				lvalorLog = oTabLogi.getValor2();
			} else
			if ((lnImporteLog <= oTabLogi.getHasta3()) || (oTabLogi.getHasta3() == 0)) {
				lcTipo = oTabLogi.getTipo3();
				lvalorLog = oTabLogi.getValor3();
			} else
			if ((lnImporteLog <= oTabLogi.getHasta4()) || (oTabLogi.getHasta4() == 0)) {
				lcTipo = oTabLogi.getTipo4();
				lvalorLog = oTabLogi.getValor4();
			} else
			if ((lnImporteLog <= oTabLogi.getHasta5()) || (oTabLogi.getHasta5() == 0)) {
				lcTipo = oTabLogi.getTipo5();
				lvalorLog = oTabLogi.getValor5();
			} else
			if ((lnImporteLog <= oTabLogi.getHasta6()) || (oTabLogi.getHasta6() == 0)) {
				lcTipo = oTabLogi.getTipo6();
				lvalorLog = oTabLogi.getValor6();
			} else
			if ((lnImporteLog <= oTabLogi.getHasta7()) || (oTabLogi.getHasta7() == 0)) {
				lcTipo = oTabLogi.getTipo7();
				lvalorLog = oTabLogi.getValor7();
			} else
			if ((lnImporteLog <= oTabLogi.getHasta8()) || (oTabLogi.getHasta8() == 0)) {
				lcTipo = oTabLogi.getTipo8();
				lvalorLog = oTabLogi.getValor8();
			} else
			if ((lnImporteLog <= oTabLogi.getHasta9()) || (oTabLogi.getHasta9() == 0)) {
				lcTipo = oTabLogi.getTipo9();
				lvalorLog = oTabLogi.getValor9();
			} else
			if ((lnImporteLog <= oTabLogi.getHasta10()) || (oTabLogi.getHasta10() == 0)) {
				lcTipo = oTabLogi.getTipo10();
				lvalorLog = oTabLogi.getValor10();
			}
		}
		// Type P charges the value per accumulated unit, other non-blank types a flat value, and
		// no matching band gives 0; 120 at 0.05 with type P gives 6.00.
		if (!lcTipo.trim().equals("")) {
			if (lcTipo.trim().equals("P"))
				lvalorLog = lnImporteLog * lvalorLog;
		} else
			lvalorLog = 0;
		lvalorLog =  MdShared.Redondea(lvalorLog,piDeciLin)  ;
		if (pnNeg == 1)
			lvalorLog = lvalorLog - (lvalorLog * 2);
		return lvalorLog;
	}
	
	/**
	 * GestorBD provides the writable database; a failure shows a toast and onCreate stops with a
	 * message.
	 */
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * The licence decides which filter CalculaRenta and RentaPlus apply; sdBD is stored in plSD.
	 */
	public void leeParametros() {
		SharedPreferences parametros = getSharedPreferences("parametros",Context.MODE_PRIVATE);
		pcShLicencia = parametros.getString("licencia", "");
		plSD = parametros.getBoolean("sdBD", false);
	}

	/**
	 * Must run after AbrirBD, since every helper is built over db; an error only shows a toast,
	 * leaving the later helpers null.
	 */
	private void CargaGestores() {
		try {
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gestorPEDCAB = new GestorPedCAB(db);
			gestorPEDLIN = new GestorPedLIN(db);
			gestorART = new GestorArt(db);
			gestorOFERTA = new GestorOfertas(db);
			gestorTMPOF = new GestorTmpCalOfe(db);
			gestorTMPROM = new GestorTmpCalProm(db);
			gestorTR = new GestorResiduos(db);
			gestorPROMEXT = new GestorPromExt(db);
			gestorTMPIVAS = new GestorTmpIvas(db);
			gestorCLI = new GestorCliente(db);
			gestorNECLI = new GestorNECli(db);
			gestorENT = new GestorEntrega(db);
			gestorTmpNew = new GestorTmpNew(db);
			gestorTmpSel = new GestorTmpSel(db);
			gestorPEDLINTRZ =new GestorPedLinTRZ(db);
			gestorRENTA = new GestorRenta(db);
		}catch (Exception e) {
			Toast.makeText(getApplicationContext(), "" + e,Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * oTabRenta stays null when there is no bracket table; CalculaRenta checks HayTabla before
	 * calling CalMaxRenta.
	 */
	private void CargaTabRenta() {
		try {
			if (gestorRENTA.HayTabla())
				oTabRenta = gestorRENTA.leeTabRenta();
		} catch (Exception e) {
        	Toast.makeText(this,"CargaRenta() " + e.getMessage(),Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Character 12 of Fun gives the traceability mode used for lot lookups and in Salida.
	 */
	private boolean CargaGenerales() {
		try {
			oGeneral = gestorGEN.leeGeneral();
			pcTipoTRZ = oGeneral.getFun().substring(12, 13);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * The agent code comes from the general settings, so CargaGenerales must run first; a missing
	 * agent fails the load.
	 */
	private boolean CargaAgente() {
		try {
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		if (oAgente == null)
			return false;
		return true;
	}
	
	/**
	 * pcDE is the numeric emitter from the Intent; a missing header returns false.
	 */
	private boolean leePedido(String pcShPedido, int piShEjer, String pcShSerie, int piShCentro, int pcDE, float pdShNumero) {
		try {
			oPedidosCab = gestorPEDCAB.leePedido(pcShPedido, piShEjer, pcShSerie, piShCentro, pcDE, pdShNumero);
		} catch (Exception e) {
			Toast.makeText(this, "" +e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		if (oPedidosCab == null)
			return false;
		return true;
	}
	
	/**
	 * A NUEVO CLIE document has no client record to read, so it succeeds without a lookup and
	 * oCliente stays null.
	 */
	private boolean CargaCliente() {
		if (plSWFR)
			return true;
		try {
			oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(),"%d", piDE));
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		if (oCliente == null)
			return false;
		return true;
	}
	
	/**
	 * Reads the NE client for the header's provider, client and address; with no provider there is
	 * nothing to read.
	 */
	private boolean CargaCliNE() {
		if (oPedidosCab.getProveedor().trim().equals("") )
			return true;
		try {
			oNECli = gestorNECLI.LeeNECli(oPedidosCab.getProveedor(), pcCli,
					String.format(Locale.getDefault(),"%d",piDE));
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		if (oNECli == null)
			return false;
		return true;
	}
	
	/**
	 * Shows a non-cancellable message with a single button and returns at once; the code after the
	 * call keeps running.
	 */
	public void Aviso(String pcMsj) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Proveedora Ejemplo)");
		builder.setMessage(pcMsj);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	 /**
	  * Shows a non-cancellable message whose button runs Salida, which ends the screen. The
	  * Looper.loop call keeps this method from returning while the dialog is open; a
	  * RuntimeException thrown out of it is caught and ignored.
	  */
	 public void AvisoSale(String titulo,String msj1, String msj2) {
			// A previous dialog is dismissed so only one is on screen.
			if (customDialog != null)
				customDialog.dismiss();
			customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.setCancelable(false);
			customDialog.setContentView(R.layout.dialogo_comun);
			TextView texto = (TextView) customDialog.findViewById(R.id.tvTitulo);
			texto.setText(titulo);
			TextView mensaje1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
			mensaje1.setText(msj1);
			texto = (TextView) customDialog.findViewById(R.id.tvMsj2);
			texto.setText(msj2);
			LinearLayout botones = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
			LinearLayout boton = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
			mensaje1.setText(msj1);
			botones.setVisibility(View.GONE);
			boton.setVisibility(View.VISIBLE);
			Button BtAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
			BtAceptar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					customDialog.dismiss();
					Salida();
				}
			});
			customDialog.show();
			// Espera modal hasta que se pulse Aceptar
			try {
				Looper.loop();
			} catch (RuntimeException e2) {
				;
			}
		}

	 
	 
	 
	/**
	 * Unless the document is recovered, calls BorraSubLineas with 99999 on the lines and, when
	 * traceability is on, on the traceability rows; then closes the database and finishes.
	 */
	private void Salida() {
		if (!pcDocReco.trim().equals("1")) {
			gestorPEDLIN.BorraSubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro,
					StringToInteger(pcShEmisor), pdShNumero, 99999);
			if (!pcTipoTRZ.trim().equals("0")) {
				gestorPEDLINTRZ.BorraSubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro,
						StringToInteger(pcShEmisor), pdShNumero, 99999);
			}
		}
		if (db != null)
			db.close();
		finish();
	}

	/**
	 * Blank or non-numeric text gives 0: ' 12 ' gives 12, while '' and 'AB' give 0. A null
	 * argument is not covered, since trim() would throw NullPointerException.
	 */
	private int StringToInteger(String pcmiCampo) {
		int pimiEntero = 0;
		try {
			pimiEntero = Integer.parseInt(pcmiCampo.trim().replace(",", "."));
		} catch (NumberFormatException e) {
			pimiEntero = 0;
		}
		return pimiEntero;
	}

	/**
	 * Commas are read as decimal points, so '12,5' gives 12.5; unparsable text gives 0.
	 */
	private float StringTofloat(String pcmiCampo) {
		float pimiFloat = 0;
		try {
			pimiFloat = Float.parseFloat(pcmiCampo.trim().replace(",","."));
		} catch (NumberFormatException e) {
			pimiFloat = 0;
		}
		return pimiFloat;
	}

	
	/**
	 * Copies the decimal and profitability settings out of oGeneral and loads the logistics and
	 * management tables the header asks for; it must run after leePedido and before CalcularPie.
	 */
	private void CargaDatos() 
	{
		piDeciCan = oGeneral.getDeciCan();
		piDeciDto = oGeneral.getDeciDto();
		piDeciPre = oGeneral.getDeciPre();
		piDeciPV = oGeneral.getDeciPV();
		pdRenta = oGeneral.getRenta();
		// Character 32 of Varios chooses the cost price and character 30 the line decimals;
		// character 29 of cVar2 chooses on-cost or on-sale margins.
		piPrecioRenta = StringToInteger(oGeneral.getVarios().substring(32, 33));
		piDeciLin = StringToInteger(oGeneral.getVarios().substring(30, 31));
		piCalculoRenta = StringToInteger(oGeneral.getcVar2().substring(29, 30));
		// Line amounts are rounded to at least 2 decimals.
		if (piDeciLin < 2)
			piDeciLin = 2;
		plSWFR = false;
		if (oPedidosCab.getFacLog().trim().equals("1")) {
			gestorTABLOGI = new GestorLogi(db);
			oTabLogi = gestorTABLOGI.leelogi();
		}
		if (!oPedidosCab.getDocDoc().trim().equals("Pedido"))
			if (oPedidosCab.getGesFac().trim().equals("1")) {	
				gestorGESFAC = new GestorGesFac(db);
				oTabGesFac = gestorGESFAC.leeGesFac();
			}
		if (oPedidosCab.getCliente().trim().equals("NUEVO CLIE"))
			plSWFR = true;
		pcProvNota = oPedidosCab.getProveedor();
		pcDos = oPedidosCab.getDos();
	}
	
	/**
	 * Tariff price 1 to 6 of the current oArticulo, chosen by the header; any other tariff number
	 * gives 0, so callers must load the intended article first.
	 */
	private float BuscaTarifa() {
		float pdPrecio = 0;
		switch (oPedidosCab.getTari()) {
		case 1:
			pdPrecio = oArticulo.getTar1();
			break;
		case 2:
			pdPrecio = oArticulo.getTar2();
			break;
		case 3:
			pdPrecio = oArticulo.getTar3();
			break;
		case 4:
			pdPrecio = oArticulo.getTar4();
			break;
		case 5:
			pdPrecio = oArticulo.getTar5();
			break;
		case 6:
			pdPrecio = oArticulo.getTar6();
			break;
		}
		return pdPrecio;
	}

	private boolean TienePrese(String pcArt) {
		// The article code is left-padded to 10 characters before asking gestorART.
		pcArt = MdShared.LPAD(pcArt, 10);
		return gestorART.TienePrese(pcArt);
	}
	
	/**
	 * Loads packaging article pcArt with presentation pcTar into oArtEnv; on false, callers do not
	 * read oArtEnv.
	 */
	private boolean leeArtEnv(String pcArt, String pcTar) {
		try {
			oArtEnv = gestorART.leeArtEnva(pcArt,pcTar);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		if (oArtEnv == null)
			return false;
		return true;
	}

	
	/**
	 * pdTamU is the unit size, 1 when not positive; pdTamC is pdTamU divided by the multiplier
	 * unless the article type is 2 or the multiplier is 0, a non-positive result becomes 1, and
	 * type 2 forces both to 1. Size 12 with multiplier 6 gives 12 and 2.
	 */
	private void fxTamC(String pctpux, float pnTamU, float pnSalVuEue, float pnTamVendE) {
		pdTamU = pnTamU;
		if (pnTamU <= 0)
			pdTamU = 1;
		pdTamC = pdTamU / 1;
		if (pnSalVuEue != 0 && !pctpux.trim().equals("2"))
			pdTamC = pdTamU / pnSalVuEue;
		if (pdTamC <= 0)
			pdTamC = 1;
		if (pctpux.trim().equals("2")) {
			pdTamU = 1;
			pdTamC = 1;
		}
	}

	
	/**
	 * Returns the number of rows the query yields, or -1 if reading them fails; an error in
	 * rawQuery itself reaches the caller.
	 */
	public int ExecuteScalar(String consulta) {
		int liValor = 0;
		liValor = 0;
		Cursor cursor = db.rawQuery(consulta, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					liValor += 1;
				} while (cursor.moveToNext());
			}
			cursor.close();
			return liValor;
		} catch (Exception e) {
			cursor.close();
			liValor = -1;
		}
		return liValor;
	}

	private void CargarNombreAgru() {
		piAgAlm = oGeneral.getAgAlm();
		piAgBas = oGeneral.getAgBas();
		piAgLog = oGeneral.getAgLog();
		piAgCom = oGeneral.getAgCom();
		piAgCsm = oGeneral.getAgCsm();
	}

	/**
	 * A line code of 0 falls back to the general default code; the label is the stored grouping
	 * name when non-blank, otherwise nombreGe. With code 0, default 3 and a name stored under 3,
	 * that name is returned.
	 */
	private String NombreAgru(int codigo, int codigoGe, String nombreGe) {
		String nombreAgru = nombreGe;
		if (codigo == 0)
			codigo = codigoGe;
		try {
			if (codigo != 0) {
				if (!pcNomAgru[codigo].trim().equals(""))
					nombreAgru = pcNomAgru[codigo];
			}
		} catch (Exception e1) {
		}
		return nombreAgru;
	}
	
	private void CargaAgrupaciones() {
		try {
			// Codes of 100 or more are ignored so the array index stays in range.
			pcNomAgru = new String[100];
			int nCodigo;
			String lsCon2 = "SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones";
			Cursor cursor = db.rawQuery(lsCon2, null);
			if (cursor.moveToFirst()) {
				do {
					nCodigo = cursor.getInt(0);
					if (nCodigo < 100)
						pcNomAgru[nCodigo] = cursor.getString(1);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
        catch(Exception e){
        };
	}

	
	/**
	 * Hides the soft keyboard for the window and for the focused view, if any.
	 */
	public void OcultaTeclado() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();
		if (v != null) {
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	/**
	 * Truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
	 */
	public float TruncaENT(float num) {
		return (int) num;
	}
}
