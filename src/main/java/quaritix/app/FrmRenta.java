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

/**
 * Screen that reuses the order-lines layout with its main button relabelled "RENTABILIDAD". Every
 * piece of data is loaded once in onCreate, from the document identified by the launching intent's
 * extras.
 */
public class FrmRenta extends Activity {

	private GestorLogi gestorTABLOGI;
	private GestorAgente gestorAGE;
	private GestorCliente gestorCLI;
	private GestorOfertas gestorOFERTA;
	private GestorTmpCalOfe gestorTMPOF;
	private GestorTmpIvas gestorTMPIVAS;
	private GestorPedCAB gestorPEDCAB;
	private GestorPedLIN gestorPEDLIN;
	private GestorPedLinTRZ gestorPEDLINTRZ;
	private GestorArt gestorART;
	private GestorPromExt gestorPROMEXT;
	private GestorTmpCalProm gestorTMPROM;
	private GestorRenta gestorRENTA;
	private GestorNECli gestorNECLI;
	private GestorEntrega gestorENT;

	private TabLogi oTabLogi;
	private Ofertas oOferta;
	private Cliente oCliente;
	private Articulo oArticulo;
	private Articulo oArtEnv;
	private PedidosCab oPedidosCab;
	private Agente oAgente;
	private PedidosLin oPedidosLin;
	private PromExt oPromExt;
	private TmpCalProm oTmpCalProm;
	private TmpCalOfe oTmpCalOfe;
	private TmpIvas oTmpIvas;
	private NEClientes oNECli;
	private TabRenta oTabRenta;
	private TmpNewArt oTmpNewArt;

	private String pcCli;
	private String pcShPedido;
	private float pdShNumero;
	private int piShEjer;
	private String pcShSerie;
	private int piShCentro;
	private String pcShEmisor;
	private String pcShTipoDoc;
	private String pcShLicencia;
	private String pcDocReco;

	// EL CONTROL
	private ListView lvLinPed;
	private Button btnSalir;
	private Button btDocActu;
	private Button btninfo;
	private Button btnPlus;
	private TextView tvTituPie;

	private LinearLayout lyBarra;
	private LinearLayout lyIni;

	private SQLiteDatabase db;
	private GestorBD myBDAdapter;
	private GestorGeneral gestorGEN;
	private GestorGesFac gestorGESFAC;
	private GestorResiduos gestorTR;
	private GestorTmpNew gestorTmpNew;
	private General oGeneral;
	private Residuos oResiduos;
	private GestorTmpSel gestorTmpSel;
	private TmpSelAs oTmpSelAs;
	private TabGesFac oTabGesFac;

	private Dialog customDialog = null;

	// ARRAYLIST
	private ArrayList<PedidosLin> Lista_pedlin = new ArrayList<PedidosLin>();

	// OTRAS VARIABLES
	private boolean plSWFR;
	private String pcNomAgru[];
	private String pcPrECla;
	private String pcPolCla;
	private String pcOfeCla;
	private String pcCod;
	private String pcDos;
	private String pcNEAlb;
	private String pcNEPed;
	private int piOffset;
	private int piPress;
	private int piAgBas;
	private int piAgCsm;
	private int piAgLog;
	private int piAgCom;
	private int piAgAlm;
	private int piCalculoRenta;
	private int piOfeTip;
	private int piPolTip;
	private int piPrETip;
	private int piPosition;
	private int piDE;
	private boolean plSD;
	private int piApl10 = 0;
	private int piTivCli;
	private int piPressNew;

	private int piDeciCan;
	private int piDeciDto;
	private int piDeciLin;
	private int piDeciPV;
	private int piDeciPre;

	private String pcCodArt;
	private String pcCodNew;
	private String pcDescNew;

	private String pcTipoTRZ;

	private int piLin;
	private int piSubLin;
	private float pdTOTAL;
	private float pdTOTALBases;

	private float pdDtoPie;
	private float pdFinan;
	private float pdImpCos;
	private float pdImpVen;
	private float pdRenta;

	private float pdPivaFin;
	private float pdPreqFin;

	private float pdCIVAFin;
	private float pdCREQFin;

	private float pdTamC = 0;
	private float pdTamU = 0;

	private int piPieGesTiva;
	private int piPieLogTiva;

	private float pdPieGesFac;
	private float pdPieLogi;

	private float pdCan07 = 0;
	private float pdAdi07 = 0;

	private float pdPre10 = 0;

	private String pcProvNota;
	private float pdPieFianza = 0;
	private float pdPieLogPes = 0;
	private float pdPieLogVol = 0;
	private float pdPieLogImp = 0;

	private float pdTOTALREGA;
	private int piSigTramo;
	private int piOkTramo;
	private int piNumArtOkTramo;

	private String pcClaTramo;

	private int piFactura = 1;

	private int piPrecioRenta;

	/**
	 * When this runs, the activity is not recreated, so the fields loaded in onCreate stay as they
	 * are. The super call is required by the framework.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_lineaspedido);
		// The launching intent must carry extras, or the reads below throw. "emisor" arrives as a
		// String but is parsed as an int when the document is read, so it must hold digits only.
		Bundle bundle = getIntent().getExtras();
		this.pcShPedido = bundle.getString("pedido");
		this.piShEjer = bundle.getInt("ejercicio");
		this.pcShSerie = bundle.getString("serie");
		this.piShCentro = bundle.getInt("centro");
		this.pcShEmisor = bundle.getString("emisor");
		this.pdShNumero = bundle.getFloat("numero");
		this.pcShTipoDoc = bundle.getString("tipo");
		this.pcDocReco = bundle.getString("SWDocReco");

		// A failed view lookup only shows a message and setup continues. String.valueOf turns a
		// null exception message into "null" rather than throwing.
		try {
			this.lvLinPed = (ListView) this.findViewById(R.id.lvlineasPed);
			this.btnSalir = (Button) this.findViewById(R.id.btnSalir);
			this.btDocActu = (Button) this.findViewById(R.id.btDocActual);
			this.btDocActu.setText("RENTABILIDAD");
			this.btninfo = (Button) this.findViewById(R.id.btninfo);
			this.btnPlus = (Button) this.findViewById(R.id.btnPlus);
			// The plus button is hidden here, so it takes no space in the layout.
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

		// Each step below runs only if the one before it succeeded. Gestores are created after the
		// database opens, and oPedidosCab is read only after leePedido returns true.
		if (this.AbrirBD()) {

			this.leeParametros();

			// //////////////////
			// INSTANCIAS DE GESTORES
			// //////////////////
			this.CargaGestores();

			if (this.CargaGenerales()) {
				if (this.CargaAgente()) {
					if (this.leePedido(this.pcShPedido, this.piShEjer,
							this.pcShSerie, this.piShCentro,
							Integer.parseInt(this.pcShEmisor),
							this.pdShNumero)) {
						this.CargaTabRenta();
						this.pdDtoPie = this.oPedidosCab.getDtoQto();
						this.pcCli = this.oPedidosCab.getCliente();
						this.piDE = this.oPedidosCab.getDE();
						// Only this exact code, ignoring surrounding spaces, sets plSWFR.
						// Otherwise it keeps its default of false.
						if (this.pcCli.trim().equals("NUEVO CLIE")) {
							this.plSWFR = true;
						}

						// Agrupation names are loaded before the agrupations themselves and before
						// the client.
						this.CargarNombreAgru();
						this.CargaAgrupaciones();
						if (this.CargaCliente()) {
							// SI ES NE CARGO CLIENTE NE
							if (!this.oPedidosCab.getProveedor().trim().equals(
									"")) {
								if (this.CargaCliNE()) {
									this.CargaDatos();

									// CargaDatos always runs before CalcularPie, in both branches.
									this.CalcularPie();
								} else {
									this.AvisoSale("No existe Cliente NE", "",
											"");
								}
							} else {
								this.CargaDatos();

								this.CalcularPie();
							}
							// This runs after the client check passes, whichever NE branch was
							// taken, and the events are attached last.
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

}
