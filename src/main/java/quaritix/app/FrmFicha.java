package quaritix.app;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import quaritix.adapters.ArtListAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmaWW;
import quaritix.bbdd.GestorAlmaWWTRZ;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorArtiDat;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorNECli;
import quaritix.bbdd.GestorOfertas;
import quaritix.bbdd.GestorOrdRutas;
import quaritix.bbdd.GestorPedCAB;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorPedLinTRZ;
import quaritix.bbdd.GestorPromExt;
import quaritix.bbdd.GestorRenta;
import quaritix.bbdd.GestorResiduos;
import quaritix.bbdd.GestorTmpIvas;
import quaritix.bbdd.GestorTmpONE;
import quaritix.beans.Agente;
import quaritix.beans.ArtiDat;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.EEOportunidades;
import quaritix.beans.General;
import quaritix.beans.Objetivos;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.Residuos;
import quaritix.beans.TabRenta;
import quaritix.beans.TmpONE;
import quaritix.ficha.ObservableScrollView;
import quaritix.ficha.ScrollViewListener;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoAcotaFicha;
import quaritix.uti.ServicioGPS;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;
import android.view.Gravity;
import android.content.pm.ActivityInfo;
import quaritix.beans.MdShared;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.os.Looper;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.KeyEvent;

/**
 * Fragment that is also the tap listener for every body row, the scroll listener of both body
 * scroll views, and the submit listener of the line dialog, so all three kinds of event come back
 * to this one instance and share its fields.
 */
@SuppressWarnings("ALL")
public class FrmFicha extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {
	/**
	 * Filter callback handed to DialogoAcotaFicha. When the dialog closes with OK and a different
	 * SQL fragment, it stores the fragment in pcFiltro and rebuilds the whole table. An unchanged
	 * or cancelled filter causes no reload.
	 */
	public DialogoAcotaFicha.Acotaciones myListener;
	/**
	 * Footer label whose text and background follow the sort spinner's open or closed state (see
	 * pintacolorTV).
	 */
	public TextView tvOrdena;
	Spinner spOrdena;
	/**
	 * The four tables form one grid: tabCabFija and tabCabScroll hold the header rows, tabLinFija
	 * and tabLinScroll the body. Each body row exists twice, once per side, and both halves carry
	 * the same Integer tag, the row number starting at 1. Taps and highlighting use that tag to
	 * find the matching half.
	 */
	TableLayout tabCabFija, tabCabScroll, tabLinFija, tabLinScroll;
	/**
	 * Lists returned by the notifications screen. They are only kept so they can be sent back
	 * unchanged when that screen is relaunched after a line dialog closes (see plContinuaWS).
	 */
	ArrayList<EEOportunidades> Lista_NT;
	ArrayList<EEOportunidades> Lista_OP;
	ArrayList<EEOportunidades> Lista_DN;
	/**
	 * Item ids for the three menu entries added in onCreateOptionsMenu; onOptionsItemSelected
	 * switches on these same values, so they must stay distinct from the ids of the inflated menu.
	 */
	private static final int Filtrado = 2;
	private static final int Condiciones = 3;
	private static final int Estadisticas = 1;
	/**
	 * Columns per row of the expiry matrices and of the scratch arrays. Index 0 is not used, so
	 * history columns run from 1 to 25, while the body draws cells 1 to 24 only.
	 */
	private static final int piNumColum = 26;
	/**
	 * Static results of fxTamC. CargaTeleventa calls fxTamC and afterwards writes these two values
	 * into fdTamU and fdTamC of the new line, so that call must come before the insert is built.
	 */
	private static float pdTamC;
	private static float pdTamU;
	private ArrayAdapter<String> OrdenAdapter;
	private ObservableScrollView sc1 = null;
	private ObservableScrollView sc2 = null;
	/**
	 * Order key copied from the arguments by newInstance. These fields are static, so every
	 * FrmFicha instance sees the values of the most recent newInstance call that had a bundle.
	 */
	private static String pcShSerie;
	private static int piShCentro;
	private static String pcShEmisor;
	private static float pdShNumero;
	private static String pcShLicencia;
	/**
	 * Value of "Modifica" from the arguments. "1" means modify mode, which suppresses the
	 * objectives and notices dialog. It is compared with equals in onCreateView and
	 * setOnSubmitListener, so it must be non-null.
	 */
	private static String pcModi;
	/**
	 * customDialog backs AvisoChulo, customDialog2 DialogoAvisoArt, customDialog3 the notices list
	 * and ReservasDialgo DialogoReservas; each new call of those methods replaces the field with a
	 * fresh dialog.
	 */
	private Dialog customDialog = null, customDialog2 = null, customDialog3 = null, ReservasDialgo = null;
	private ArtListAdapter adapter;
	private Menu myMenu;
	/**
	 * Handler that the yes/no buttons of DialogoAvisoArt and DialogoReservas post to in order to
	 * leave their nested Looper.loop(). It is assigned only by DialogoReservas in question mode,
	 * with a callback that throws a RuntimeException.
	 */
	private Handler handler = null;
	/**
	 * Data managers, all built by CargaGestores over the same SQLiteDatabase. Many of them are
	 * handed to ArtiDialogFragment, so the dialog writes through the same connection as this
	 * fragment.
	 */
	private GestorPedCAB gestorPEDCAB;
	private GestorPedLIN gestorPEDLIN;
	private GestorPedLinTRZ gestorPEDLINTRZ;
	private GestorArt gestorART;
	private GestorCliente gestorCLI;
	private GestorGeneral gestorGEN;
	private GestorTmpIvas gestorTMPIVAS;
	private GestorAgente gestorAGE;
	private GestorAlmacen gestorALMA;
	private GestorAlmacenTRZ gestorALMATRZ;
	private GestorOfertas gestorOFERTA;
	private GestorAlmaWW gestorALMAWW;
	private GestorAlmaWWTRZ gestorALMAWWTRZ;
	private GestorRenta gestorRENTA;
	private GestorTmpONE gestorONE;
	private GestorOrdRutas gestorORDRUT;
	private GestorArtiDat gestorARTDAT;
	private GestorPromExt gestorPROMEXT;
	private GestorResiduos gestorTR;
	private GestorAuditoria gestorAUDI;
	private GestorAuditoriaGPS gestorAUDIGPS;
	private GestorNECli gestorNECli;
	private GestorBD myBDAdapter;
	/**
	 * Current order header, line, customer, general settings and agent. They are loaded in
	 * onCreateView, and almost every later step reads them, so the write paths depend on that
	 * initial load having succeeded.
	 */
	private PedidosCab oPedidosCab;
	private PedidosLin oPedidosLin;
	private Cliente oCliente;
	private General oGeneral;
	private Agente oAgente;
	private Articulo oReserva;
	private TmpONE oTmpONE;
	private TabRenta oTabRenta;
	private Objetivos objetivos;
	private ArtiDat oArtiDat;
	/**
	 * Holds the last cell built by makeTableRowWithText; every call overwrites it, so it is only a
	 * working reference and never a stable one.
	 */
	private TextView recyclableTextView;
	private LinearLayout lyPie;
	/**
	 * pcArt and pcPress hold the tapped article and presentation text until CargaDatosArticulo has
	 * used them; the "ReGrabar" path sets them again for GrabaCantidad. pcCliEnvio is the general
	 * SelCli value: "2" takes route data from the delivery route, "3" from the movement route.
	 * pcTipoTRZ is the thirteenth character of the general Fun string; "0" stops lot lines from
	 * being written.
	 */
	private String pcPress, pcDos, pcCli, pcArt, pcWSAgente, pcCliEnvio, pcTipoTRZ;
	/**
	 * Scratch arrays for one body row: pcAC holds the formatted quantity of each history column
	 * and pcACcad its expiry code. CargaCUERPO resets the first piNumColum entries before each
	 * article.
	 */
	private final String[] pcAC = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
	private final String[] pcACcad = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
	/**
	 * SQL fragment appended after the WHERE conditions of the body query; empty means no filter.
	 * It is set only through myListener.
	 */
	private String pcFiltro = "";
	/**
	 * Tag text, meaning the row number, of the last tapped row. PintarVista highlights that row
	 * and GrabaCantidad writes the new quantity into it. Null or empty means no row is selected.
	 */
	private String pcFilaPulsada;
	/**
	 * Units and recu of the line as they were before the dialog changed them. RegrabaLinea passes
	 * them, together with pdCanAntes, to ActuExistencias for confirmed lines.
	 */
	int piUndAntes;
	String pcRecuAntes;
	/**
	 * Negotiation table number. 0 means every article is allowed; any other value means
	 * SiNegociado must accept an article before its line dialog opens.
	 */
	private int piTabNego;
	/**
	 * Provider of the order header. A non-empty value sets plNotaE and switches every ficha and
	 * statistics query to the N-suffixed tables filtered by this provider.
	 */
	private String pcProvNota;
	/**
	 * Spinner position read back from the "ficha" preferences by LeeParamShared.
	 */
	int piSSpOrden;
	/**
	 * plFichaModifica (preference "ModFicha") selects QueLineaModi and skips re-reading TmpFicha
	 * in GrabaCantidad. plAltaLinea is true when the current line was just inserted by
	 * CargaTeleventa, so a cancel removes it again. plshServicioGPS allows audit records that
	 * carry a position.
	 */
	private boolean plFichaModifica, plAltaLinea, plTieneWS = false, plHayImg = false, plshServicioGPS = false;
	/**
	 * Spinner labels. The position in this array is the case number in the spinner listener, so
	 * reordering it changes which sort each label chooses.
	 */
	private final String[] Orden = {"Codigo", "Descripcion", "Division", "Familia/SubFamilia", "Grupo", "Seccion", "Fabricante", "Marca"};
	private final ArrayList<String> ArrOrden = new ArrayList<>();
	/**
	 * Row capacity of the expiry matrices; CargaCUERPO stops adding rows when its row counter
	 * reaches 350.
	 */
	private int piMaxCeldas = 350;
	/**
	 * Gate for row taps: onClick only acts while this is true. PintarVista sets it true, and
	 * onClick sets it false after handling a tap, so further taps are ignored until PintarVista
	 * runs again. That happens when the line dialog returns, or at once when a rejected article
	 * sets plNoNego or plArtRepe.
	 */
	private boolean plSiDialog = true;
	/**
	 * Preference "avisoficha". It becomes true once the notices dialog is closed with Aceptar,
	 * after which llenalist is not run again.
	 */
	private boolean plYaAviso = false;
	/**
	 * Answer to the last AvisoYN or DialogoReservas question, true for yes; DialogoLin and
	 * DialogoLin2 read it right after AvisoYN returns.
	 */
	private boolean plResul = false;
	private boolean plCerrar = false;
	/**
	 * plArtRepe is true when the article already has a confirmed line in the document, when "No"
	 * was pressed in DialogoAvisoArt, or when DialogoLin refused to open. It makes LineaArticulo
	 * call NoRepeArt and lets onClick accept the next tap.
	 */
	private boolean plArtRepe = false;
	/**
	 * Armed by ComprobarArt before its question so that the first "Sí" in DialogoAvisoArt confirms
	 * at once.
	 */
	private boolean plYaAvisoArt = false;
	/**
	 * Set when LineaArticulo rejects a non-negotiated article, so that onClick re-enables taps
	 * immediately.
	 */
	private boolean plNoNego = false;
	/**
	 * Row and header heights in pixels. onCreateView lowers them for small screens, and
	 * AjustarCeldas raises them to 100 for large dense screens.
	 */
	private int fixedRowHeight = 80, fixedHeaderHeight = 80;
	private float pfPantaDensity;
	/**
	 * Shared wrap_content layout parameters applied to every table row.
	 */
	private TableRow.LayoutParams wrapWrapTableRowParams;
	/**
	 * Output of llenalist. lista_art feeds the ArtListAdapter shown in the notices dialog; both
	 * lists are cleared at the start of each run.
	 */
	private final ArrayList<Objetivos> lista_objetivos = new ArrayList<>();
	private final ArrayList<Articulo> lista_art = new ArrayList<>();
	/**
	 * True when the order has a provider. It selects FICHACABN/FICHAGREN in the grid queries,
	 * NEstCli in CargaTeleventa, and the FichaGreN column names in the sort clauses.
	 */
	private boolean plNotaE = false;
	/**
	 * True when the notifications screen returned a non-empty opportunity or DN list.
	 * setOnSubmitListener then relaunches that screen with the lists.
	 */
	private boolean plContinuaWS = false;
	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Creates the fragment and copies the order key and the "Modifica" flag from the bundle into
	 * static fields; with a null bundle the statics keep the values of an earlier call. The
	 * "emisor" string is later parsed with Integer.parseInt, so it must hold digits only.
	 */
	public static FrmFicha newInstance(Bundle miBundle, int piEmpresa) {
		FrmFicha myFragment = new FrmFicha();
		if (miBundle != null) {
			myFragment.setArguments(miBundle);
			pcShPedido = miBundle.getString("pedido");
			piShEjer = miBundle.getInt("ejercicio");
			pcShSerie = miBundle.getString("serie");
			piShCentro = miBundle.getInt("centro");
			pcShEmisor = miBundle.getString("emisor");
			pdShNumero = miBundle.getFloat("numero");
			pcModi = miBundle.getString("Modifica");
		}
		return myFragment; //Devuelve Fragmento
	}

	/**
	 * Builds the screen: the spinner, the filter callback, the buttons and the cell sizes. It then
	 * runs a chain of loads (database, managers, general settings, agent, order, customer), and
	 * any failure shows a notice and skips the rest. After the ficha loads it may open
	 * notifications automatically and shows reservation notes. Finally it builds the objectives
	 * and notices dialog unless that was already acknowledged or the screen is in modify mode.
	 */
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pantalla_ficha, container, false);
		lyPie = rootView.findViewById(R.id.lyPie);
		//spinner orden
		tvOrdena = rootView.findViewById(R.id.tvOrdena);
		spOrdena = rootView.findViewById(R.id.spOrdena);
		// Labels come from Orden, so spinner positions line up with the cases of the selection
		// listener.
		try {
			ArrOrden.addAll(Arrays.asList(Orden));
			OrdenAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spficha, ArrOrden);
			OrdenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spOrdena.setAdapter(OrdenAdapter);
		} catch (Exception e) {
			AvisoChulo("Gestión de ficha", "Error cargando spinnerOrd", "");
		}
		//pintamos el spinner al abrir y al cerrar
		new OnOpenListener(spOrdena) {
			@Override public void onOpen() { pintacolorTV(true); }
			@Override public void onClose() { pintacolorTV(false); }
		};
		spOrdena.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				//hacemos la consulta nueva dependiendo si hay o no nota.
				//hay que tener cuidado ya que aqui se compara el valor de la nota ya que coge un valor u otro.
				String Orden = "ORDER BY FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
				// Each position maps to an ORDER BY clause. Every position except 1 ends with
				// article and presentation as tie-breakers, and uses FichaGreN or FichaGre column
				// names according to plNotaE, because the body query selects from only one of
				// those tables. Position 1 sorts by description alone.
				switch (position) {
					case 0:
						if (plNotaE) {
							Orden = "ORDER BY FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
						} else {
							Orden = "ORDER BY FichaGre.fcChagArt, FichaGre.fiChagPress";
						}
						break;
					case 1: Orden = "ORDER BY Articulos.fcArtDes"; break;
					case 2:
						if (plNotaE) {
							Orden = "ORDER BY Articulos.fiArtDiv, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
						} else {
							Orden = "ORDER BY Articulos.fiArtDiv, FichaGre.fcChagArt, FichaGre.fiChagPress";
						}
						break;
					case 3:
						if (plNotaE) {
							Orden = "ORDER BY Articulos.fiArtFam, Articulos.fiArtSubf, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
						} else {
							Orden = "ORDER BY Articulos.fiArtFam, Articulos.fiArtSubf, FichaGre.fcChagArt, FichaGre.fiChagPress";
						}
						break;
					case 4:
						if (plNotaE) {
							Orden = "ORDER BY Articulos.fiArtGru, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
						} else {
							Orden = "ORDER BY Articulos.fiArtGru, FichaGre.fcChagArt, FichaGre.fiChagPress";
						}
						break;
					case 5:
						if (plNotaE) {
							Orden = "ORDER BY Articulos.fiArtSecc, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
						} else {
							Orden = "ORDER BY Articulos.fiArtSecc, FichaGre.fcChagArt, FichaGre.fiChagPress";
						}
						break;
					case 6:
						if (plNotaE) {
							Orden = "ORDER BY Articulos.fiArtFab, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
						} else {
							Orden = "ORDER BY Articulos.fiArtFab, FichaGre.fcChagArt, FichaGre.fiChagPress";
						}
						break;
					case 7:
						if (plNotaE) {
							Orden = "ORDER BY Articulos.fiArtMar, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
						} else {
							Orden = "ORDER BY Articulos.fiArtMar, FichaGre.fcChagArt, FichaGre.fiChagPress";
						}
						break;
					default:
						if (plNotaE) {
							Orden = "ORDER BY FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
						} else {
							Orden = "ORDER BY FichaGre.fcChagArt, FichaGre.fiChagPress";
						}
						break;
				}
				//si cambia el orden cargamos la ficha
				if (!pcOrden.trim().equals(Orden.trim())) {
					pcOrden = Orden;
					LimpiarFicha();
					CargaFicha();
					GrabaParamShared();
				}
				pintacolorTV(false);
			}
			@Override
			public void onNothingSelected(AdapterView<?> spFicha) {
				pintacolorTV(false);
			}
		});
		myListener = new DialogoAcotaFicha.Acotaciones() {
			@Override
			public void finDialogoCC(String vsFiltro, boolean vlOK) {
				// Any exception raised while reloading is dropped silently, leaving whatever rows
				// were drawn.
				try {
					if (vlOK && !pcFiltro.trim().equals(vsFiltro.trim())) {
						pcFiltro = vsFiltro;
						LimpiarFicha();
						CargaFicha();
					}
				} catch (Exception ignored) {
				}
			}
		};
		btCancelar = rootView.findViewById(R.id.btnSalir);
		// Salida closes the database and finishes the activity with RESULT_OK.
		btCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Salida();
			}
		});
		btnEstad = rootView.findViewById(R.id.btnEstad);
		btnEstad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				consultaEstadisticas();
			}
		});
		wrapWrapTableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		//region obtenemos resolucion de pantalla
		DisplayMetrics metrics = new DisplayMetrics();
		// Sizes here are raw pixels despite the variable names. Example: 720 x 1280 at density 2
		// is under 1000 wide, so rows become 60 px and widths {35, 11}; AjustarCeldas later
		// replaces these widths.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float heightDp = metrics.heightPixels;
		float widthDp = metrics.widthPixels;
		pfPantaDensity = metrics.density;
		piPantawidth = (int) widthDp;
		piPantaheight = (int) heightDp;
		if (piPantawidth < 1000 || piPantaheight < 1000) {
			if (pfPantaDensity >= 2) {
				fixedRowHeight = 60;
				fixedHeaderHeight = 60;
			} else {
				fixedRowHeight = 40;
				fixedHeaderHeight = 40;
			}
			tabLinFijaWidths = new int[]{35, 11};
			scrollableColumnWidths = new int[]{35, 11};
		}
		//endregion
		sc1 = rootView.findViewById(R.id.sc1);
		sc1.setScrollViewListener(this);
		sc2 = rootView.findViewById(R.id.sc2);
		sc2.setScrollViewListener(this);
		//tablas
		tabCabFija = rootView.findViewById(R.id.table_headerf);
		tabCabScroll = rootView.findViewById(R.id.table_headers);
		tabLinFija = rootView.findViewById(R.id.fixed_column);
		tabLinScroll = rootView.findViewById(R.id.scrollable_part);
		// Load chain whose order matters, because each step reads what the previous one loaded:
		// CargaGestores needs db, CargaAgente needs oGeneral, and leePedido and AjustarCeldas need
		// the managers and oGeneral.
		if (AbrirBD()) {
			this.leeParametros();
			//carga gestores
			CargaGestores();
			if (CargaGenerales()) {
				pcCliEnvio = oGeneral.getSelCli();
				// Needs a Fun string of at least 13 characters; the thirteenth character is the
				// traceability type.
				pcTipoTRZ = oGeneral.getFun().substring(12, 13);
				if (CargaAgente()) {
					//cargamos tabla de rentabilidad
					CargaTabRenta();
					pcWSAgente = oAgente.getcVarWS();
					// The emisor text is parsed to the terminal number; a non-numeric value throws
					// out of onCreateView.
					if (leePedido(pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero)) {
						// AjustarCeldas reads the quantity decimals from oGeneral, so it can only
						// run after CargaGenerales; it must also run before CargaFicha draws any
						// cell.
						AjustarCeldas();
						pcCli = oPedidosCab.getCliente(); // Cliente del pedido
						piDE = oPedidosCab.getDE();  // DE cliente del pedido
						pcProvNota = oPedidosCab.getProveedor(); //leemos proveedor para ver si hay NE
						if (!pcProvNota.trim().equals("")) {
							plNotaE = true;
						}
						// piTivCli is the customer VAT code for the order date and fiscal regime.
						// -1, as tested in NuevaLinea and CargaTeleventa, means the article's own
						// VAT applies.
						piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());//buscamos iva aplicable al cliente
						pcDos = oPedidosCab.getDos();
						// Route and visit order are only written into audit records. They stay 0
						// unless SelCli is "2" or "3".
						piXXRuta = 0;
						piXXOrden = 0;
						if (pcCliEnvio.trim().equals("2")) {//si selCli =2,el cliente envio es el de reparto
							piXXRuta = oPedidosCab.getRutRepa(); // hacemos select para saber orden.
							piXXOrden = gestorORDRUT.OrdenVisita(piXXRuta, oPedidosCab.getCliente(), oPedidosCab.getDE());
						}
						if (pcCliEnvio.trim().equals("3")) {//si selCli =3,el cliente envio es el de mov
							piXXRuta = oPedidosCab.getRutMov(); // hacemos select para saber orden.
							piXXOrden = gestorORDRUT.OrdenVisita(piXXRuta, oPedidosCab.getCliente(), oPedidosCab.getDE());
						}
						//Leo Cliente del pedido
						if (CargaCliente()) {
							// Without a provider, the customer's own negotiation table applies.
							// With a provider, the table comes from the customer-provider link,
							// and only when VinculadoCli reports a link; otherwise piTabNego keeps
							// its previous value. DE is formatted with three digits, so 7 becomes
							// "007".
							if (pcProvNota.equals("")) {
								piTabNego = oCliente.getTabNego();
							} else {
								//Si el cliente esta vinculado al proveedor de la nota, tomamos la TabNego del vinculo.
								//Sino esta vinculado, se queda la del cliente.
								int Vincu = gestorNECli.VinculadoCli(oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", oCliente.getDE()));
								if (Vincu != 0) {
									piTabNego = gestorNECli.TabNego(pcProvNota, oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", oCliente.getDE()));
								}
							}
							//Cargamos parámetros ficha
							if (LeeParamShared()) {
								// LeeParamShared returns true unless reading preferences throws.
								// setSelection then fires the spinner listener, which performs the
								// first CargaFicha; CargaFicha is called directly only when
								// preferences could not be read.
								spOrdena.setSelection(piSSpOrden);
							} else {
								if (!CargaFicha()) {
									AvisoChulo("Gestión de ficha", "Error Cargando datos ficha", "");
								}
							}
						} else {
							AvisoChulo("Gestión de ficha", "Error Carga cliente", "");
						}
						//Vemos si tiene notificaciones
						if (TieneNotifica()) {
							// Opens the notifications screen automatically ("plAutomati" true);
							// its result arrives in ReturnNoti.
							Intent miIntent = new Intent(getActivity(), FrmNotificaciones.class);
							//mando los datos a la pantalla notificaciones
							miIntent.putExtra("pcShURL", pcShURL);
							miIntent.putExtra("pcPantalla", "FrmFicha");
							miIntent.putExtra("pcCliente", pcCli);
							miIntent.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
							miIntent.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
							miIntent.putExtra("piEjercicio", piShEjer);
							miIntent.putExtra("piDE", piDE);
							miIntent.putExtra("piAge", oAgente.getCodigo());
							miIntent.putExtra("plAutomati", true);  // Indicamos que es automatico
							ReturnNoti.launch(miIntent);
						}
						//si tiene instrucciones de reserva avisamos
						String ln = gestorART.TieneReservas(pcCli, piDE);
						// TieneReservas returns the customer's reservation instructions as text.
						// It is shown in an information-only dialog that does not wait for an
						// answer.
						if (!ln.trim().equals("")) {
							DialogoReservas("RESERVAS", ln, "", false);
						}
					} else {
						AvisoChulo("Gestión de ficha", "Error leyendo pedido", "");
					}
				} else {
					AvisoChulo("Gestión de ficha", "Error Carga agente", "");
				}
			} else {
				AvisoChulo("Gestión de ficha", "Error cargando generales", "");
			}
		} else {
			AvisoChulo("Gestión de ficha", "Imposible abrir BD", "");
		}
		OcultaTeclado();
		// Objectives and notices are built once per acknowledgement and never in modify mode
		// ("1").
		if (!plYaAviso) {
			if (!pcModi.equals("1")) {
				//llenamos el array con promocion por articulo
				llenalist();
			}
		}
		return rootView;
	}
	//resultado de la pantalla de notificaciones
	ActivityResultLauncher<Intent> ReturnNoti = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				// Callback of the launcher registered as a field initializer, which meets the rule
				// that registerForActivityResult runs before the fragment is created. It is shared
				// by the automatic, manual and follow-up launches of the notifications screen.
				@Override
				public void onActivityResult(ActivityResult result) {
					// On RESULT_OK: with neither a promotional lot nor a grouping, it opens a new
					// line dialog for the returned article. Otherwise it ends the activity,
					// returning lot and grouping to the caller.
					if (result.getResultCode() == Activity.RESULT_OK) {
						Intent datac = result.getData();
						// Each extra is turned into text with toString, so a missing key throws
						// NullPointerException here.
						String pcCodigo = datac.getExtras().get("cCodigo").toString();
						String pdPres = datac.getExtras().get("iPres").toString();
						int piLote = Integer.parseInt(datac.getExtras().get("iLoteProm").toString());
						String pcAgru = datac.getExtras().get("cAgruProm").toString();
						// getSerializableExtra returns null when the key is absent; the size
						// checks below read both Lista_OP and Lista_DN.
						Lista_OP = (ArrayList<EEOportunidades>) datac.getSerializableExtra("Lista_noti");
						Lista_NT = (ArrayList<EEOportunidades>) datac.getSerializableExtra("Lista_NT");
						Lista_DN = (ArrayList<EEOportunidades>) datac.getSerializableExtra("Lista_DN");
						plContinuaWS = false;
						if (Lista_OP.size() > 0 || Lista_DN.size() > 0) {
							plContinuaWS = true;
						}
						//sin lote ni agrupacion abrimos la linea del articulo
						if (pcAgru.trim().equals("") && piLote == 0) {
							DialogoLin2("", "", 0, 0, pcCodigo, Integer.parseInt(pdPres));
						} else {
							//si hay alguna promoción termina la pantalla.
							if (piLote != 0) {
								Intent miIntent = new Intent();
								miIntent.putExtra("iLoteProm", piLote);
								miIntent.putExtra("cAgruProm", pcAgru);
								Finaliza(miIntent);
							} else { //es por agrupacion
								if (!pcAgru.trim().equals("")) {
									Intent miIntent = new Intent();
									miIntent.putExtra("iLoteProm", piLote);
									miIntent.putExtra("cAgruProm", pcAgru);
									Finaliza(miIntent);
								} // de agru
							} // de lote
						}
					}
				}
			});
	/**
	 * Exit button; it closes the database and ends the activity through Salida.
	 */
	private Button btCancelar;
	private Button btnEstad;

    // Variables
    private static int piShEjer, piSize;
    /**
     * Static settings read from preferences "parametros" in leeParametros. pcShEmpresa and
     * pcshDelegacion are parsed to int whenever notifications are launched, so they must hold
     * digits.
     */
    private static String pcShEmpresa, pcShURL, pcshDelegacion;
    /**
     * Screen size in pixels, and the customer's delivery address number (DE) taken from the order
     * header.
     */
    private int piPantawidth, piPantaheight, piDE;
    /**
     * Column widths as percentages of the screen width: [0] for the description column, [1] for
     * every narrow column. makeTableRowWithText turns them into pixels.
     */
    private int[] tabLinFijaWidths = new int[]{30, 7};
    private int[] scrollableColumnWidths = new int[]{30, 7};

    /**
     * Finds active objectives of type '3' that the customer has not met and builds the list of
     * articles to suggest, then collects today's notices. It shows dialogoAviso when there is any
     * notice or any suggestion. Any exception is reported in a toast and nothing is shown.
     */
    private void llenalist() {
        String sql = "", sql_art = "";

        try {
            piSize = 0;

            lista_objetivos.clear();
            lista_art.clear();

            // Formateo la fecha de trabajo para la consulta de objetivos
            String fecSql = "", dd, mm, ff = "";
            // Saco la fecha de trabajo
            ff = oGeneral.getFecWork();
            // The work date "DD/MM/YYYY" is rearranged by substrings into "YYYYMMDD", so that it
            // compares as text with fcObjFeFin; an empty work date leaves an empty lower bound.
            if ((ff.equals("")) && (ff != null)) {
                fecSql = "";
            } else {
                dd = ff.substring(0, 2);
                mm = ff.substring(3, 5);
                fecSql = ff.substring(6, 10) + mm + dd;
            }

            // Para el tipo 1 no se cambia sql_art, así que se vuelve a lanzar la última consulta guardada
            sql_art = "SELECT FCOBJTIP, FCOBJART, FIOBJPRE, FCOBJDES , FDOBJOBJETIVO, FDOBJACTUAL, FDOBJPOR, " +
                    "fcObjFeIni, fcObjFeFin, fiObjNivel, fiObjMar, fiObjFam, fcObjEAN, fiObjLP,  fcObjAgr  FROM OBJETIVOS  " +
                    "WHERE  fcObjTip = '3' AND (fcObjAviso <> '0' or fcObjAviso is null)  AND fcObjFeFin >= '" + fecSql + "'";
            // Columns read later by index: 1 article, 2 presentation, 3 description, 6 achieved
            // percentage, 7 and 8 start and end dates, 9 level, 12 EAN flag.
            Cursor cursor = db.rawQuery(sql_art, null);
            if (cursor.moveToFirst()) {
                int piTipo = 0;
                String pcArtAux = "";
                int pcPresAux = 0, piLP = 0;
                String pcAgr = "";

                String sqlCont = "";


                // fiObjNivel decides how the objective's articles are found: 1 the objective's own
                // article, 2 all articles of a family, 3 all articles of a brand, 4 a promotional
                // lot, 5 a promotion grouping. For 4 and 5 the query only confirms that the lot or
                // grouping exists.
                do {
                    // Nos vamos al tipo
                    piTipo = cursor.getInt(9);

                    // Por marca
                    if (piTipo == 3) {
                        sql_art = " Select fcArtCodigo , fiArtPrese " +
                                "From ARTICULOS WHERE fiArtMar = " + cursor.getInt(cursor.getColumnIndex("fiObjMar"));
                    }

                    // Por familia
                    if (piTipo == 2) {
                        sql_art = " Select  fcArtCodigo , fiArtPrese " +
                                " From ARTICULOS WHERE fiArtFam = " + cursor.getInt(cursor.getColumnIndex("fiObjFam"));
                    }

                    // Por LP
                    if (piTipo == 4) {
                        piLP = cursor.getInt(cursor.getColumnIndex("fiObjLP"));
                        sql_art = " Select  fcLPNom  From LOTESPROM WHERE fiLPNum = " + piLP;
                    } else {
                        piLP = 0;
                    }

                    // Por AGrupacion
                    if (piTipo == 5) {
                        pcAgr = cursor.getString(cursor.getColumnIndex("fcObjAgr"));
                        sql_art = " Select  fcAgPAgrupacion  From AGPROMOS WHERE TRIM(fcAgPAgrupacion) = '" + pcAgr.trim() + "'";
                    }

                    // Nos vamos a sacar los articulos a los que le podemos notificar el objetivo
                    Cursor cursorArt = db.rawQuery(sql_art, null);
                    // Type 1 enters even when the query is empty, because its article comes from
                    // the objective row itself.
                    if (cursorArt.moveToNext() || (piTipo == 1)) {
                        // piNumArt is how many candidate articles the objective has. The
                        // notification is only added after the last candidate (piCont == piNumArt)
                        // has been checked without a hit. For type 1 it is forced to 1, and
                        // plUnArt ends the loop after one pass.
                        int piNumArt = cursorArt.getCount(), piCont = 0;
                        // plArt is shared by all candidates of one objective. Once any article
                        // shows a purchase it stays true, and no entry is added for that
                        // objective.
                        boolean plArt = false, plUnArt = false;
                        do {
                            piCont += 1;
                            if (piTipo == 1) {
                                // Por artículo cogemos de la tabla
                                pcArtAux = cursor.getString(cursor.getColumnIndex("fcObjArt"));
                                pcPresAux = cursor.getInt(cursor.getColumnIndex("fiObjPre"));
                                piNumArt = 1;
                                plUnArt = true;
                            } else {
                                plUnArt = false;
                                if ((piTipo != 4) && (piTipo != 5)) {
                                    // Si es por Marca o Familia cambiamos articulo y preseentacion
                                    pcArtAux = cursorArt.getString(cursorArt.getColumnIndex("fcArtCodigo"));
                                    pcPresAux = cursorArt.getInt(cursorArt.getColumnIndex("fiArtPrese"));
                                }
                            }

                            // Nos queda ver si el cliente está reforzando estos artÍculos
                            String[] laArgs = null;
                            // First check is a purchase already recorded. Lots and groupings use
                            // their applied tables with a positive applied amount. Articles use
                            // ESTCLI rows with positive quantity inside the objective's date
                            // range, for this customer and DE.
                            if (piTipo == 4) {
                                sql = "SELECT * FROM  LOTESCLIAP  WHERE fiLPPNum = " + piLP + " AND fcLPPCli = '" + pcCli + "'" +
                                        " AND fiLPPDE = " + piDE + " AND fdLPPAplicado > 0 ";
                            } else if (piTipo == 5) {
                                sql = "SELECT * FROM  AGPROMOSAPLI  WHERE TRIM(fcAgApAgrupacion) = '" + pcAgr.trim() + "'" + " AND fcAgAPCli = '" + pcCli + "'" +
                                        " AND fiAgAPDE = " + piDE + " AND fdAgAPAplicado > 0 ";
                            } else {
                                sql = "SELECT * FROM ESTCLI WHERE fcEstArt = ? AND  fiEstPre = " + pcPresAux + " AND fcEstFecha BETWEEN ? AND ? AND fcEstCli = ? AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
                                laArgs = new String[]{String.valueOf(pcArtAux), String.valueOf(cursor.getString(7)), String.valueOf(cursor.getString(8)), String.valueOf(pcCli)};
                            }

                            Cursor cursorEstco = db.rawQuery(sql, laArgs);
                            if (cursorEstco.moveToFirst()) {
                                plArt = true;
                            }

                            // Si no llega al 100% del objetivo consultamos si lo ha pedido
                            if (plArt == false && cursorEstco.moveToFirst() == false) {
                                // With nothing in statistics and the objective under 100 percent,
                                // it looks for the item in this customer's sales documents ('V')
                                // among lines already confirmed (fcTeleventa '0').
                                if ((cursor.getFloat(6) < 100)) {
                                    laArgs = null;
                                    if (piTipo == 4) {
                                        // Lot lines are '***' lines whose fcClaveLP holds the lot
                                        // number at characters 3 to 8, padded to six digits (lot
                                        // 42 gives "000042"), and a value above '000' at
                                        // characters 12 to 14.
                                        sqlCont = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                                " WHERE substr(L.fcClaveLP,3,6) = '" + String.format(Locale.getDefault(), "%06d", piLP) + "' AND L.fcPed = C.fcPedido " +
                                                " AND C.fcCliente = '" + pcCli + "' AND C.fiDE = " + piDE +
                                                " AND TRIM(L.fcTeleventa) = '0'  AND fcArticulo = '***' AND  substr(L.fcClaveLP,12,3) >'000' " +
                                                " AND C.fcTipoDoc = 'V' ";
                                    } else {
                                        if (piTipo == 5) {
                                            sqlCont = "SELECT L.fcClaveAP FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                                    " WHERE  L.fcPed = C.fcPedido " +
                                                    " AND C.fcCliente = '" + pcCli + "' AND C.fiDE = " + piDE +
                                                    " AND TRIM(L.fcTeleventa) = '0'  AND  L.fcClaveAP <> ''  " +
                                                    " AND C.fcTipoDoc = 'V' ";
                                        } else {
                                            sqlCont = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                                    " WHERE L.fcArticulo = ? AND L.fiPress = " + pcPresAux +
                                                    " AND L.fcPed = C.fcPedido " +
                                                    " AND C.fcCliente = ? AND C.fiDE = " + piDE +
                                                    " AND TRIM(L.fcTeleventa) = '0'  AND L.fdCan > 0" +
                                                    " AND C.fcTipoDoc = 'V' ";
                                            laArgs = new String[]{String.valueOf(pcArtAux), String.valueOf(pcCli)};
                                        }

                                    }

                                    Cursor cursorBBDDCont = db.rawQuery(sqlCont, laArgs);
                                    if (cursorBBDDCont.moveToFirst()) {
                                        // Grouping keys are tab-separated; only the first field is
                                        // compared with the grouping code.
                                        if (piTipo == 5) {
                                            do {
                                                String[] pcAux = cursorBBDDCont.getString(0).split("\\\t");
                                                if (pcAux[0].trim().equals(pcAgr.trim())) {
                                                    plArt = true;
                                                }

                                            } while (cursorBBDDCont.moveToNext());
                                        } else {
                                            plArt = true;
                                        }
                                    }

                                    // Fallbacks for plain articles: first a kit containing the
                                    // article, then, when the objective's EAN flag is "1", any
                                    // article sharing one of its barcodes.
                                    if (plArt == false) {
                                        // Comprobamos si el articulo está en un Kit
                                        if ((piTipo != 4) && (piTipo != 5))
                                            plArt = EstaEnUnKit(pcArtAux, pcPresAux, cursor.getString(7), cursor.getString(8), cursor.getFloat(6));

                                        // Sino está en Kit comprobamos si ha pedido algún artículo con el mismo EAN
                                        if (cursor.getString(12) != null) {
                                            if (piTipo != 4 && piTipo != 5) {
                                                if ((cursor.getString(12).trim().equals("1")) && (plArt == false)) {
                                                    plArt = MismoEAN(pcArtAux, pcPresAux, cursor.getString(7), cursor.getString(8), cursor.getFloat(6));
                                                }
                                            }
                                        }

                                    }

                                    // Si nos queda un sólo artículo por comprobar y no está en ESTCLI ni en pedidos tenemos que notificar que deben de pedir un artículo de la familia
                                    if (!plArt && piNumArt == piCont && cursorBBDDCont.moveToFirst() == false) {
                                        // Example: a family objective with three articles, none
                                        // bought, adds one entry when piCont reaches 3. The entry
                                        // is the objective's own article; when that article cannot
                                        // be read and the objective is not type 1, it is a
                                        // "NOINFO" placeholder carrying the objective description.
                                        piSize += 1;
                                        oArticulo = gestorART.leeArti(cursor.getString(1), cursor.getInt(2));
                                        if (oArticulo != null) {
                                            // Indicamos que es simple el artírculo
                                            oArticulo.setlSimple(true);
                                            lista_art.add(oArticulo);
                                        } else {
                                            if (!plUnArt) {
                                                oArticulo = new Articulo(0, "NOINFO", 0, cursor.getString(3), "", 0, 0, 0, 0,
                                                        0, 0, 0, null, 0, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, null, null, null,
                                                        null, null, null, null, null, null, null, 0.0F, 0.0F, 0, 0.0F, 0.0F,
                                                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                                                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                                                        0.0F, 0.0F, 0.0F, null, null, null, null, 0.0F, null, null, 0, 0.0F,
                                                        null, null, 0, 0.0F, null, null, 0, 0.0F, null, null, 0, 0.0F, null,
                                                        null, 0, 0.0F, null, null, 0, 0.0F, 0.0F, null, null, null, null, null,
                                                        0.0F, null, 0.0F, null, 0.0F, null, 0.0F, null, 0.0F, null, 0.0F, null,
                                                        0, 0, 0, 0, 0, 0, 0);
                                                // Indicamos que es simple el artírculo
                                                oArticulo.setlSimple(true);
                                                lista_art.add(oArticulo);
                                            }
                                        }

                                    }
                                    cursorBBDDCont.close();
                                }
                            }
                            cursorEstco.close();
                        } while (cursorArt.moveToNext() && plUnArt != true);

                    }
                    cursorArt.close();
                } while (cursor.moveToNext());
            }
            cursor.close();

            // Creo el adaptador con la lista de artículos
            adapter = new ArtListAdapter(getActivity(), lista_art);

            // Recupero los avisos
            String fec = oPedidosCab.getFecha();
            String fechaAGuardar = fec.substring(6, 10) + fec.substring(3, 5) + fec.substring(0, 2);
            String pcAviso = "";
            // Picks active notices for that date: global ones with a blank customer, and those for
            // this customer and DE. Each is appended on a new line.
            sql = "SELECT fcAviTexto FROM AVISOS  WHERE (TRIM(FCAVICLI) = ''  OR (FCAVICLI = '" + pcCli + "' and fiAviDE = " + piDE + ")) AND fcSiAviso = '1' AND fcAviFecha = '" + fechaAGuardar + "'";
            Cursor cursorAvisos = db.rawQuery(sql, null);
            if (cursorAvisos.moveToFirst()) {
                do {
                    pcAviso += "\n" + cursorAvisos.getString(0).trim();
                } while (cursorAvisos.moveToNext());
            }
            cursorAvisos.close();

            // The dialog opens when there is notice text or at least one counted objective; piSize
            // is shown as the count.
            if (!pcAviso.equals("") || piSize > 0)
                dialogoAviso("Avisos", pcAviso, "", adapter);

        } catch (Exception e) {
            Toast.makeText(getActivity(), "LLenalist() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the column widths from screen width, density and orientation, and the row heights for
     * dense large screens. The narrow width grows with the quantity decimals. Example: width 1440,
     * density 3, landscape and DeciCan 2 give {40, 11} and rows of 100 px.
     */
    private void AjustarCeldas() {

        if (piPantawidth > 1000) {
            if (pfPantaDensity > 2)
            {
                if (piPantawidth > piPantaheight) {
                    tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                } else {
                    tabLinFijaWidths = new int[]{44, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{44, oGeneral.getDeciCan() + 9};
                }
                fixedRowHeight = 100;
                fixedHeaderHeight = 100;
            } else if (pfPantaDensity == 2)
            {
                if (piPantawidth > piPantaheight) {
                    tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                } else {
                    tabLinFijaWidths = new int[]{35, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{35, oGeneral.getDeciCan() + 9};
                }
            } else if (pfPantaDensity <= 1)
            {
                if (piPantawidth > piPantaheight) {
                    tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 5};
                    scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 5};
                } else {
                    tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 5};
                    scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 4};
                }
            } else {
                if (piPantawidth > piPantaheight) {
                    tabLinFijaWidths = new int[]{30, oGeneral.getDeciCan() + 7};
                    scrollableColumnWidths = new int[]{30, oGeneral.getDeciCan() + 7};
                } else {
                    tabLinFijaWidths = new int[]{30, oGeneral.getDeciCan() + 8};
                    scrollableColumnWidths = new int[]{30, oGeneral.getDeciCan() + 8};
                }
            }
        } else {
            // Screens up to 1000 px wide. Example: density above 1, portrait, DeciCan 3 gives {34,
            // 14}.
            if (pfPantaDensity > 1) {
                if (piPantawidth > piPantaheight) {
                    tabLinFijaWidths = new int[]{46, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{46, oGeneral.getDeciCan() + 9};
                } else {
                    tabLinFijaWidths = new int[]{34, oGeneral.getDeciCan() + 11};
                    scrollableColumnWidths = new int[]{34, oGeneral.getDeciCan() + 11};
                }
            } else {
                if (piPantawidth > piPantaheight) {
                    tabLinFijaWidths = new int[]{46, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{46, oGeneral.getDeciCan() + 9};
                } else {
                    tabLinFijaWidths = new int[]{35, oGeneral.getDeciCan() + 11};
                    scrollableColumnWidths = new int[]{35, oGeneral.getDeciCan() + 11};
                }
            }

        }

    }

    /**
     * Footer feedback for the sort spinner: orange with "Ordenando" while choosing, green with
     * "Ordena" otherwise. Errors only show a toast.
     */
    private void pintacolorTV(boolean nColor) {
        try {
            if (nColor) {
                lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_naranja));
                tvOrdena.setText("Ordenando");
            } else {
                lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_verde));
                tvOrdena.setText("Ordena");
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true); // Para que cargue el menu que hemos añadido
    }

    /**
     * Re-reads preferences because TieneNotifica depends on plTieneWS. Item 0 of the inflated menu
     * is the notifications entry, visible only when notifications apply. The three added items use
     * the ids handled in onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        leeParametros();
        getActivity().setTitle("Ficha consumos");
        MenuInflater inflate = getActivity().getMenuInflater();
        inflate.inflate(R.menu.ficha, menu);
        menu.getItem(0).setVisible(false);
        if (TieneNotifica()) {
            menu.getItem(0).setVisible(true);
        }
        menu.add(0, Estadisticas, 0, "Estadisticas");
        menu.getItem(1).setEnabled(true);
        menu.add(0, Filtrado, 0, "Filtrado");
        menu.getItem(2).setEnabled(true);
        menu.add(0, Condiciones, 0, "Condiciones");
        menu.getItem(3).setEnabled(true);
        myMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Controlamos la opcion seleccionada
        switch (item.getItemId()) {
            // Manual launch of the notifications screen; "plAutomati" false tells it apart from
            // the automatic launch in onCreateView.
            case R.id.action_notificaciones:
                // Lanzo la pantalla de notificaciones
                Intent miIntent = null;
                miIntent = new Intent(getActivity(), FrmNotificaciones.class);
                miIntent.putExtra("pcShURL", pcShURL);
                miIntent.putExtra("pcPantalla", "FrmFicha");
                miIntent.putExtra("pcCliente", pcCli);
                miIntent.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
                miIntent.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
                miIntent.putExtra("piEjercicio", piShEjer);
                miIntent.putExtra("piDE", piDE);
                miIntent.putExtra("piAge", oAgente.getCodigo());
                miIntent.putExtra("plAutomati", false);
                ReturnNoti.launch(miIntent);
                return true;
            case Estadisticas:
                consultaEstadisticas();
                break;
            // Filtrado opens the filter dialog and also the customer conditions screen.
            case Filtrado:
                consultaFiltrado();
                consultaCondiciones();
                break;
            case Condiciones:
                consultaCondiciones();
                break;
            default:
                break;
        }
        // Every item except notifications falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The filter dialog gets the fragment's open database and reports its result through
     * myListener.
     */
    private void consultaFiltrado() {
        DialogoAcotaFicha dialog = new DialogoAcotaFicha(getActivity(), myListener);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.db = db;
        dialog.show();
    }

    /**
     * Sends the customer and order header data to the statistics activity; DOS is true when the
     * header's Dos flag is "1". Any exception becomes a toast.
     */
    private void consultaEstadisticas() {
        try {
            Intent inte = new Intent(getActivity(), FrmEstadisticas.class);
            Bundle bundle = new Bundle();
            bundle.putString("Cliente", pcCli);
            bundle.putInt("DE", piDE);
            bundle.putString("NomF", oPedidosCab.getNomFis());
            bundle.putString("NomC", oPedidosCab.getNomCom());
            bundle.putBoolean("DOS", oPedidosCab.getDos().trim().equals("1"));
            bundle.putString("Pegar", "0");
            bundle.putString("Prov", oPedidosCab.getProveedor());
            inte.putExtras(bundle);
            startActivity(inte);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the customer conditions screen with customer, DE and route.
     */
    private void consultaCondiciones() {
        try {

            Intent inte = new Intent(getActivity(), FrmAcotaCondiCli.class);
            Bundle b = new Bundle();
            b.putString("Cliente", pcCli);
            b.putInt("DE", piDE);
            // The route sent is the delivery route when SelCli is "2", otherwise the movement
            // route.
            if (pcCliEnvio.trim().equals("2"))
                b.putInt("Ruta", oPedidosCab.getRutRepa());
            else b.putInt("Ruta", oPedidosCab.getRutMov());
            inte.putExtras(b);
            startActivity(inte);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles a tap on a body row. Scroll rows have id 2 and fixed rows id 1, as set in
     * CargaCUERPO. For a scroll row, its tag is read and the fixed row with the same tag supplies
     * the article code (cell 0) and presentation (cell 1). The row is highlighted, then
     * CargaDatosArticulo finds or creates the order line and opens its dialog.
     */
    @Override
    public void onClick(View view) {
        if (plSiDialog) {

            // El ultimo campo es el seleccionado
            if (view.getId() == 2) {

                // Primero recuperamos el numero de la fila
                String pcId = "";
                // Comparing by identity with the tapped view gives its tag, the 1-based row number
                // shared with the fixed half.
                for (int i = 0; i < tabLinScroll.getChildCount(); i++) {
                    View nextChild = tabLinScroll.getChildAt(i);
                    if (nextChild == view) {
                        pcId = nextChild.getTag().toString();
                        pcFilaPulsada = pcId;
                        break;
                    }
                }
                // Luego nos vamos al otro lado
                for (int i = 0; i < tabLinFija.getChildCount(); i++) {
                    View nextChild = tabLinFija.getChildAt(i);
                    String pcIdFila = nextChild.getTag().toString();
                    // Si tienen el mismo numero de fila procedemos a seleccionarlo
                    if (pcIdFila.equals(pcId)) {
                        ViewGroup viewGroup = (ViewGroup) nextChild;
                        for (int ii = 0; ii < viewGroup.getChildCount(); ii++) {
                            TextView textloop = (TextView) viewGroup.getChildAt(ii);
                            // Sacamos el codigo de artículo y la presentación
                            if (ii == 0) pcArt = textloop.getText().toString();
                            if (ii == 1) {
                                pcPress = textloop.getText().toString();
                                break;
                            }
                        }
                        break;
                    }
                }
            } else {
                for (int i = 0; i < tabLinFija.getChildCount(); i++) {
                    View nextChild = tabLinFija.getChildAt(i);
                    // Recuperamos el elemento al que hemos hecho click
                    if (nextChild == view) {
                        pcFilaPulsada = nextChild.getTag().toString();
                        // Buscamos la referencia y presentacions
                        ViewGroup viewGroup = (ViewGroup) nextChild;
                        for (int ii = 0; ii < viewGroup.getChildCount(); ii++) {
                            TextView textloop = (TextView) viewGroup.getChildAt(ii);
                            // Sacamos el codigo de artículo y la presentación
                            if (ii == 0) pcArt = textloop.getText().toString();
                            if (ii == 1) {
                                pcPress = textloop.getText().toString();
                                break;
                            }
                        }
                        break;
                    }
                }
            }
            // PintarVista also sets plSiDialog back to true before the reset below runs.
            if (plSiDialog) PintarVista();

            // pcArt must be non-null here. It is cleared after use so that the values of one tap
            // are not reused by the next.
            if (!pcArt.trim().equals("")) {
                CargaDatosArticulo(pcArt, pcPress);
                pcArt = "";
                pcPress = "";
            }
        }
        plSiDialog = false; // Lo ponemos a false pero en caso de que se haya pulsado un NO NEGOCIO ó ART YA RESUELTO lo ponemos en true para que no salte el dialog y se pueda pulsar otro put
        if (plNoNego) {
            plSiDialog = true;
            plNoNego = false;
        }
        if (plArtRepe) {
            plSiDialog = true;
            plArtRepe = false;
        }
    }

    // Sincroniza el desplazamiento de los dos scrollView
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Calling scrollTo with the position the other view already has changes nothing further,
        // so the pair settles instead of bouncing.
        if (scrollView == sc1) sc2.scrollTo(x, y);
        else if (scrollView == sc2) sc1.scrollTo(x, y);
    }
    /**
     * ORDER BY clause for the body query, set by the spinner listener; empty until the first
     * selection.
     */
    private String pcOrden = "";
    /**
     * Next body row number. After CargaCUERPO it equals the number of rows plus 1, which bounds
     * the row loop in TestCaducados.
     */
    int piNumFila = 1;

    /**
     * Expiry code per [row][column]: "0" none, "1" expired, "2" flagged in the second quantity
     * column. PintarVista reads it at [row][cell + 1].
     */
    private String[][] pcMatrizCaducidad;

    /**
     * Formatted quantity per [row][column]; TestCaducados only considers columns whose value is
     * neither empty nor "0".
     */
    private String[][] pcMatrizCaducidadCant;

    /**
     * Adds FicCan to the TmpFicha quantity of pcArt/pcPress, inserting the row when absent, then
     * shows the stored total in cell 3 ("today") of the tapped fixed row. Example: TmpFicha holds
     * 5 and the rewritten line has 3, so the row stores and shows 8. The caller must set pcArt,
     * pcPress and pcFilaPulsada first.
     */
    private void GrabaCantidad(float FicCan) {
        Cursor cur;
        boolean QEx = false;
        String pcSql;
        cur = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fcTmpFArt = ? AND tmpFicha.fiTmpFPress = " + pcPress,
                new String[]{String.valueOf(pcArt)});
        if (cur.moveToFirst()) {
            QEx = true;
        }
        cur.close();
        if (QEx == true) { // Si ya existía el registro, lo Actualizo:
            // FloatToString always writes six decimals with a dot, whatever piDeciCan holds.
            pcSql = "UPDATE TmpFicha SET fdTmpFCan = fdTmpFCan + " + FloatToString(FicCan, piDeciCan) + " WHERE  fcTmpFArt = ? AND fiTmpFPress = " + pcPress;
            db.execSQL(pcSql, new Object[]{String.valueOf(pcArt)});
        } // Si NO existía el registro, lo Grabo:
        else {
            // The new row's index is read from MAX(fiTmpF_Ind). On an empty table MAX is NULL, and
            // getInt turns it into 0.
            int xMaxIndi = 0;
            cur = db.rawQuery("SELECT MAX(fiTmpF_Ind) FROM TmpFicha", null);
            if (cur.moveToFirst()) {
                xMaxIndi = cur.getInt(0);
                cur.close();
            }
            pcSql = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, " +
                    "fdTmpFCANAlm, " +
                    "fdTmpFCANBas, " +
                    "fdTmpFCANLog, " +
                    "fdTmpFCANCom, " +
                    "fdTmpFCANCsm, " +
                    "fdTmpFCan) " +
                    "VALUES (" +
                    String.format(Locale.getDefault(), "%d", xMaxIndi) + ",?,"
                    + String.format(Locale.getDefault(), "%03d", StringToInteger(pcPress)) + "," +
                    FloatToString(0F, 2) + "," +
                    FloatToString(0F, 2) + "," +
                    FloatToString(0F, 2) + "," +
                    FloatToString(0F, 2) + "," +
                    FloatToString(0F, 2) + "," +
                    FloatToString(FicCan, piDeciCan) + ")";
            db.execSQL(pcSql, new Object[]{String.valueOf(pcArt)});
        }
        //Leo el valor ya incrementado y lo pongo en la vista
        if (plFichaModifica == false) {
            // Outside modify mode the cell shows the stored total read back here. In modify mode
            // it shows FicCan as passed.
            cur = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fcTmpFArt = ? AND tmpFicha.fiTmpFPress = " + pcPress,
                    new String[]{String.valueOf(pcArt)});
            if (cur.moveToFirst()) {
                FicCan = cur.getFloat(0);
                cur.close();
            }
        }
        int rowidx = tabLinFija.getChildCount();
        for (int i = 0; i < rowidx; i++) {
            // Tags start at 1 while child indexes start at 0, so row "3" is child 2.
            if (i == StringToInteger(pcFilaPulsada) - 1) {
                //Obtenemos cada fila del TableLayout
                TableRow fila = (TableRow) tabLinFija.getChildAt(i);
                for (int j = 0; j < fila.getChildCount(); j++) {
                    //Obtenemos cada columna del TableRow
                    if (j == 3) {
                        TextView cela = (TextView) fila.getChildAt(j);
                        cela.setText(fFormataCan(FicCan, 4, piDeciCan));
                    }
                } //for j
            }
        } //for i
    }

    /**
     * Repaints the selection. The row whose tag matches pcFilaPulsada gets the selected background
     * on both sides. Other fixed rows get the article background with cell 3 marked as today.
     * Other scroll cells take their background from pcMatrizCaducidad. No selection gives index 0,
     * which matches no row. CargaCUERPO must have filled the matrix first.
     */
    private void PintarVista() {
        int indReg;
        int indFila;
        int indCel;
        plSiDialog = true;

        /*'Pinto Artículo pulsado'*/
        if (pcFilaPulsada != null && pcFilaPulsada.trim().equals("") == false) {
            indReg = Integer.valueOf(pcFilaPulsada);
        } else {
            indReg = 0;
        }
        //Obtenemos la vista y la recorremos para pintarla
        int numTotalreg = tabLinFija.getChildCount();
        View regVista = null;
        for (indFila = 0; indFila < numTotalreg; indFila++) {
            regVista = tabLinFija.getChildAt(indFila);
            if (Integer.valueOf(regVista.getTag().toString()) == indReg) {
                ViewGroup vg = (ViewGroup) regVista;
                for (indCel = 0; indCel < vg.getChildCount(); indCel++) {
                    TextView celaVista = (TextView) vg.getChildAt(indCel);    // getting child at specified index
                    celaVista.setBackgroundResource(R.drawable.celda_seleccionada);
                }
            } else {
                ViewGroup vg = (ViewGroup) regVista;
                for (indCel = 0; indCel < vg.getChildCount(); indCel++) {
                    TextView celaVista = (TextView) vg.getChildAt(indCel);
                    if (indCel == 3) celaVista.setBackgroundResource(R.drawable.celda_hoy);
                    else celaVista.setBackgroundResource(R.drawable.celda_articulo);
                }
            }
        }
        // Pinto la vista Normal
        for (indFila = 0; indFila < tabLinScroll.getChildCount(); indFila++) {
            View v = tabLinScroll.getChildAt(indFila);
            // Tags are Integers set in CargaCUERPO, so the cast works; scroll cell i shows history
            // column i + 1.
            int reg = (int) v.getTag();
            if (reg == indReg) {
                ViewGroup vg = (ViewGroup) v;
                for (indCel = 0; indCel < vg.getChildCount(); indCel++) {
                    TextView celaVista = (TextView) vg.getChildAt(indCel);    // getting child at specified index
                    celaVista.setBackgroundResource(R.drawable.celda_seleccionada);
                }
            } else {
                ViewGroup vg = (ViewGroup) v;
                for (indCel = 0; indCel < vg.getChildCount(); indCel++) {
                    TextView celaVista = (TextView) vg.getChildAt(indCel);    // getting child at specified index
                    celaVista.setBackgroundResource(R.drawable.celda_articulo);
                    if (pcMatrizCaducidad[reg][indCel + 1].equals("1")) {
                        celaVista.setBackgroundResource(R.drawable.celda_articulocad);
                    }
                    if (pcMatrizCaducidad[reg][indCel + 1].equals("2")) {
                        celaVista.setBackgroundResource(R.drawable.celda_articulocasicad);
                    }
                }
            }
        }
    } //pintar

    /**
     * Builds the table in a fixed order: fixed header, then the scrolled header, which fills
     * pcDDMM with the day of each column. Next comes the body, which places history values by
     * pcDDMM, then expiry flags and colouring. Returns false if any step fails, leaving the rows
     * already added in place.
     */
    private boolean CargaFicha() {
        boolean lOk;
        lOk = false;
        if (CargaCABFIJA() == true) {
            if (CargaCABSCROLL() == true) {
                if (CargaCUERPO() == true) {
                    lOk = true;
                    TestCaducados();
                    PintarVista();
                }
            }
        }
        return (lOk);
    }

    /**
     * Reduces the expiry marks of each row. Scanning the columns that have a quantity, the first
     * flagged one decides. If it is the first quantity column, the whole row becomes "1". If it is
     * the second, that column becomes "2" and every later column is cleared. Example: quantities
     * in columns 1, 3 and 4, only column 3 flagged; column 3 is the second quantity, so it becomes
     * "2" and columns 4 to 25 become "0".
     */
    private void TestCaducados() {
        /*'FICHA CON 25 COLUMNAS CADUCIDADES'*/
        /*
         * Rows, desde 1 a la ultima
         * Recorro los DD/MM con cantidad:
         * si la primera columna con cantidad tiene caducidad se marca toda la fila;
         * si la tiene la segunda, esa columna se marca con "2" y se limpian las siguientes
         */
        //recorro todas las filas
        int piMaxCAd;
        boolean plAmarillo;
        boolean plRojo;
        int piNumCAd;
        for (int row = 1; row < piNumFila; row++) {
            piNumCAd = 0;
            piMaxCAd = 0;
            plAmarillo = false;
            plRojo = false;
            for (int col = 1; col < piNumColum; col++) { //+miro todos los DD/MM
                //++Si la Cantidad está rellena
                String pcCan = pcMatrizCaducidadCant[row][col];
                // An empty text or "0" means no quantity for that day, and the column is not
                // counted.
                if (pcCan.trim().equals("") == false && pcCan.trim().equals("0") == false) {
                    piNumCAd = piNumCAd + 1;
                    //++Si el dia tiene caducidad:
                    if (pcMatrizCaducidad[row][col].equals("1")) {
                        if (piNumCAd == 1) {
                            plAmarillo = true;
                        }
                        if (piNumCAd == 2) {
                            pcMatrizCaducidad[row][col] = "2";
                            piMaxCAd = col + 1; // columna desde la que se limpia
                            plRojo = true;
                        }
                        // A flag on the third or a later quantity column is cleared to "0", and
                        // the scan goes on.
                        if (piNumCAd > 2) {
                            pcMatrizCaducidad[row][col] = "0"; //blanco
                        }
                    }
                    if (plAmarillo == true || plRojo == true) {
                        break;
                    }
                }
            }
            // First quantity column flagged: every history column of the row becomes "1".
            if (plAmarillo == true) {
                for (int col = 1; col < piNumColum; col++) { //+miro todos los DD/MM
                    pcMatrizCaducidad[row][col] = "1";
                }
            }
            // Second quantity column flagged: everything after it is cleared.
            if (plRojo == true) {
                for (int col = piMaxCAd; col < piNumColum; col++) {
                    pcMatrizCaducidad[row][col] = "0";
                }
            }
        }//ROW
    } //Caducados

    /**
     * Removes every row from the four tables; callers run it before CargaFicha so that rebuilt
     * rows do not pile up.
     */
    private void LimpiarFicha() {
        tabCabFija.removeAllViews();
        tabCabScroll.removeAllViews();
        tabLinFija.removeAllViews();
        tabLinScroll.removeAllViews();
    }

    /**
     * Fixed header row with code, presentation, description and today's quantity. "HOY" is styled
     * as a scroll header so it is right-aligned like the quantities below it.
     */
    private boolean CargaCABFIJA() {
        boolean CargaCabFija = false;

        try {
            TableRow row = new TableRow(getActivity());
            row.setLayoutParams(wrapWrapTableRowParams);
            row.setGravity(Gravity.CENTER);

            row.addView(makeTableRowWithText("HF", 0, "Cod", tabLinFijaWidths[1],
                    fixedHeaderHeight));
            row.addView(makeTableRowWithText("HF", 0, "Press", tabLinFijaWidths[1],
                    fixedHeaderHeight));
            row.addView(makeTableRowWithText("HF", 0, "Articulo", tabLinFijaWidths[0],
                    fixedHeaderHeight));
            row.addView(makeTableRowWithText("HS", 0, "HOY", tabLinFijaWidths[1],
                    fixedHeaderHeight));
            row.setBackgroundResource(R.drawable.celda_cabecera);
            tabCabFija.addView(row);
            CargaCabFija = true;
        } catch (Exception error) {
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
        }
        return CargaCabFija;
    }

    /**
     * Scrolled header: one "DD/MM" cell per ficha day, most recent first, then blank cells.
     * Example: three days fill columns 1 to 3, Cont ends at 4, the skip makes it 5, and indexes 5
     * to 25 add 21 blanks. That gives 24 header cells, matching the 24 body cells.
     */
    private boolean CargaCABSCROLL() {
        boolean lOk = false;
        TableRow row;
        try {
            row = new TableRow(getActivity());
            row.setLayoutParams(wrapWrapTableRowParams);
            row.setGravity(Gravity.CENTER);
            //#### Datos Cabecera en el Scroll
            String pcSql;
            String[] pcArgs;
            if (plNotaE) {
                // DE is written inline with three digits, which SQLite reads as a number ("007"
                // equals 7).
                pcSql = "SELECT fcChacNDia FROM FICHACABN  WHERE FICHACABN.fcChacNCli = ?" +
                        "  AND FICHACABN.fiChacNDE = " + String.format(Locale.getDefault(), "%03d", piDE) +
                        " AND FICHACABN.fcChacNProv = ?" +
                        "  ORDER BY FICHACABN.fcChacNDia DESC";
                pcArgs = new String[]{String.valueOf(pcCli), String.valueOf(pcProvNota)};
            } else {
                pcSql = "SELECT fcChacDia FROM FichaCab WHERE FichaCab.fcChacCli = ?" +
                        " AND FichaCab.fiChacDE = " + String.format(Locale.getDefault(), "%03d", piDE) +
                        " ORDER BY FichaCab.fcChacDia DESC";
                pcArgs = new String[]{String.valueOf(pcCli)};
            }
            Cursor cur = db.rawQuery(pcSql, pcArgs);
            int Cont = 1;
            if (cur.moveToFirst()) {
                do {
                    String rol = cur.getString(0);
                    // Days are stored as "YYYYMMDD"; characters 6 to 7 and 4 to 5 give "DD/MM".
                    String pcDiaMes = "" + rol.substring(6, 8) + "/" + rol.substring(4, 6);
                    row.addView(makeTableRowWithText("HS", 0, pcDiaMes, tabLinFijaWidths[1],
                            fixedHeaderHeight));
                    // The pcDDMM index equals the header column. More than 35 days would run past
                    // the 36-entry array, and the catch below turns that into a failed load.
                    pcDDMM[Cont] = cur.getString(0);
                    Cont++;
                } while (cur.moveToNext());
            }
            cur.close();
            Cont++; //+Saltamos 1 columna
            for (int i = Cont; i < piNumColum; i++) { //+Rellenamos en blanco los que falten
                row.addView(makeTableRowWithText("HS", 0, "", tabLinFijaWidths[1], fixedHeaderHeight));
                pcDDMM[Cont - 1] = "";
            }
            row.setBackgroundResource(R.drawable.celda_cabecera);
            row.setPadding(2, 0, 0, 0);
            tabCabScroll.addView(row);
            lOk = true;
        } catch (Exception error) {
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lOk;
    }

    /**
     * Raw day key ("YYYYMMDD") for each header column, with index 0 unused; CargaCUERPO matches
     * history rows against it.
     */
    private final String[] pcDDMM = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", ""};

    /**
     * Builds one fixed row and one scroll row per distinct article and presentation of the
     * customer's ficha. The main query returns a row per day, so TmpFichArti records the articles
     * already drawn, and later rows of the same article are skipped. Each fixed row shows code,
     * presentation, description and the quantity already ordered. Each scroll row shows the 24
     * history quantities, placed by day and coloured by expiry.
     */
    private boolean CargaCUERPO() {
        boolean lOk;

        try {
            TableRow row1;
            TableRow row2;
            piNumFila = 1;

            // The matrices are allocated once, 350 x 26, and reset to "0" on every load.
            if (pcMatrizCaducidad == null) {
                pcMatrizCaducidad = new String[piMaxCeldas][piNumColum]; // linea 25 día
            }
            if (pcMatrizCaducidadCant == null) {
                pcMatrizCaducidadCant = new String[piMaxCeldas][piNumColum]; // linea 25 día
            }
            for (int row = 0; row < piMaxCeldas; row++) {
                for (int col = 0; col < piNumColum; col++) {
                    pcMatrizCaducidad[row][col] = "0"; // Inicializa a 0 (Blanco s/caducidades)
                    pcMatrizCaducidadCant[row][col] = "0"; //Inicializo la matriz de canntidades
                }
            }
            /*'+Guardo en una tabla temporal los Artículos incluidos en la ficha'*/
            db.execSQL("DELETE FROM TmpFichArti");

            TableRow row;
            row = new TableRow(getActivity());

            String pcSql;
            String[] pcArgs;
            if (plNotaE) {
                pcSql = "SELECT FICHAGREN.fcChagNCli, FICHAGREN.fiChagNDE, FICHAGREN.fcChagNDia, "
                        + " FICHAGREN.fcChagNArt, FICHAGREN.fiChagNPress, FICHAGREN.fdChagNAC, "
                        + " Articulos.fcArtDes, Articulos.fcArtRes, FICHAGREN.fdChagNACD "
                        + " FROM FICHAGREN, Articulos "
                        + " WHERE FICHAGREN.fcChagNCli = ? "
                        + " AND FICHAGREN.fiChagNDE = "
                        + String.format(Locale.getDefault(), "%03d", piDE) + ""
                        + " AND FICHAGREN.fcChagNArt = Articulos.fcArtCodigo "
                        + " AND FICHAGREN.fiChagNPress = Articulos.fiArtPrese "
                        + " AND FICHAGREN.fcChagNProv = ?";
                pcArgs = new String[]{String.valueOf(pcCli), String.valueOf(pcProvNota)};
            } else {
                pcSql = "SELECT FichaGre.fcChagCli, FichaGre.fiChagDE, FichaGre.fcChagDia, "
                        + " FichaGre.fcChagArt, FichaGre.fiChagPress,FichaGre.fdChagAC, "
                        + " Articulos.fcArtDes, Articulos.fcArtRes, FichaGRE.fdChagACD "
                        + " FROM FichaGre, Articulos "
                        + " WHERE FichaGre.fcChagCli = ? "
                        + " AND FichaGre.fiChagDE = "
                        + String.format(Locale.getDefault(), "%03d", piDE) + ""
                        + " AND FichaGre.fcChagArt = Articulos.fcArtCodigo"
                        + " AND FichaGre.fiChagPress = Articulos.fiArtPrese ";
                pcArgs = new String[]{String.valueOf(pcCli)};
            }
            // pcFiltro is appended before the ORDER BY, so it must begin with a joiner such as "
            // AND".
            if (pcFiltro != null) {
                pcSql = pcSql + pcFiltro; //Artículos
            }
            //+Si no hay orden, ordeno por Artículo y Presentación
            if (pcOrden == null) {
                if (plNotaE) {
                    pcOrden = "ORDER BY FICHAGREN.fcChagNArt, FICHAGREN.fiChagNPress";
                } else {
                    pcOrden = "ORDER BY FichaGre.fcChagArt, FichaGre.fiChagPress";
                }
            }
            // pcOrden starts as an empty string, so the order comes from the spinner's clause; an
            // empty clause leaves the query unordered.
            pcSql = pcSql + pcOrden;
            String pcCha_Art = "";
            int piCha_Press = 0;
            String pcChacDia = "";
            String pcChadESCPre = "";
            float pnAC, pnACD;
            int indAC;
            float pnCan;
            String pcCan = "";
            String pcChagACCad = "";
            Cursor cur = db.rawQuery(pcSql, pcArgs);
            Cursor curArt;
            if (cur.moveToFirst()) {
                do {
                    pcCha_Art = cur.getString(3);
                    piCha_Press = cur.getInt(4);
                    pcChadESCPre = cur.getString(6);
                    //+Artículo y presentación NUEVOS
                    pcSql = "SELECT tmpFichArti.fiTmpA_Ind FROM TmpFichArti " +
                            "WHERE tmpFichArti.fcTmpAArt = ? " +
                            "AND tmpFichArti.fiTmpAPress = " +
                            String.format(Locale.getDefault(), "%03d", piCha_Press);
                    // Article already drawn in this load: skip it.
                    curArt = db.rawQuery(pcSql, new String[]{String.valueOf(pcCha_Art)});
                    boolean lExiste = curArt.moveToFirst();
                    curArt.close();
                    if (!lExiste) {
                        //++Guardo el Artículo se mostrará en la pantalla
                        int xMaxIndi = 1;
                        // The index written is the current MAX, which is 0 on an empty table
                        // because getInt of NULL gives 0.
                        curArt = db.rawQuery("SELECT MAX(fiTmpA_Ind) FROM TmpFichArti", null);
                        if (curArt.moveToFirst()) {
                            xMaxIndi = curArt.getInt(0);
                            curArt.close();
                        }
                        pcSql = "INSERT INTO TmpFichArti(fiTmpA_Ind, fcTmpAArt, fiTmpAPress) VALUES ("
                                + String.format(Locale.getDefault(), "%d", xMaxIndi) + ",?,"
                                + String.format(Locale.getDefault(), "%03d", piCha_Press) + ")";
                        db.execSQL(pcSql, new Object[]{String.valueOf(pcCha_Art)});
                        row1 = new TableRow(getActivity());
                        row1.setClickable(true);
                        row1.setOnClickListener(this);
                        // Ids tell the halves apart in onClick (1 fixed, 2 scroll); the tag
                        // piNumFila links them.
                        row1.setId(1);
                        row1.setTag(piNumFila);
                        row1.setLayoutParams(wrapWrapTableRowParams);
                        row1.setGravity(Gravity.CENTER);
                        //+Rell. Art y Def
                        row1.addView(makeTableRowWithText("CF", 0, pcCha_Art,
                                scrollableColumnWidths[1], fixedRowHeight));
                        row1.addView(makeTableRowWithText("CF", 0, String.format(Locale.getDefault(), "%d", piCha_Press),
                                scrollableColumnWidths[1], fixedRowHeight));
                        row1.addView(makeTableRowWithText("CF", 0, pcChadESCPre,
                                scrollableColumnWidths[0], fixedRowHeight));
                        //Cantidad guardad YA
                        pnAC = CantidadYA(pcCha_Art, piCha_Press);
                        // CantidadYA has just summed the order's lines for this article and stored
                        // the sum in TmpFicha. The value read back here is that sum, shown blank
                        // when it is zero.
                        pcSql = "SELECT fdTmpFCan FROM TmpFicha " +
                                "WHERE tmpFicha.fcTmpFArt = ? " +
                                "AND tmpFicha.fiTmpFPress = " +
                                String.format(Locale.getDefault(), "%03d", piCha_Press);
                        curArt = db.rawQuery(pcSql, new String[]{String.valueOf(pcCha_Art)});
                        if (curArt.moveToFirst()) {
                            pnCan = curArt.getFloat(0);
                            if (pnCan == 0) {
                                pcCan = "";
                            } else {
                                pcCan = fFormataCan(pnCan, 4, piDeciCan);
                            }
                            curArt.close();
                        } else {
                            pcCan = "";
                        }
                        //++Cantidad
                        row1.addView(makeTableRowWithText("CS", 4, pcCan,
                                scrollableColumnWidths[1], fixedRowHeight));

                        row1.setBackgroundResource(R.drawable.celda_articulo);

                        tabLinFija.addView(row1);

                        //+Rellenar FIla de los datos Historico DD/MM
                        row2 = new TableRow(getActivity());
                        row2.setClickable(true);
                        row2.setOnClickListener(this);
                        row2.setId(2);
                        row2.setTag(piNumFila);
                        row2.setLayoutParams(wrapWrapTableRowParams);
                        row2.setGravity(Gravity.CENTER);

                        // valores DD/MM
                        for (indAC = 0; indAC < piNumColum; indAC++) {
                            pcAC[indAC] = "";
                            pcACcad[indAC] = "0";
                        }
                        if (plNotaE) {
                            pcSql = "SELECT FICHAGREN.fcChagNDia, FICHAGREN.fdChagNAC, FICHAGREN.fcChagNTipCad, "
                                    + " FICHAGREN.fdChagNACD "
                                    + " FROM FICHAGREN "
                                    + " WHERE FICHAGREN.fcChagNCli = ?"
                                    + " AND FICHAGREN.fiChagNDE = "
                                    + String.format(Locale.getDefault(), "%03d", piDE)
                                    + " AND FICHAGREN.fcChagNArt = ? "
                                    + " AND FICHAGREN.fiChagNPress = "
                                    + String.format(Locale.getDefault(), "%03d", piCha_Press)
                                    + " ORDER BY FICHAGREN.fcChagNDia  DESC";
                        } else {
                            pcSql = "SELECT FichaGre.fcChagDia, FichaGre.fdChagAC, FichaGRE.fcChagTipCad, "
                                    + " FichaGRE.fdChagACD "
                                    + " FROM FichaGRE "
                                    + " WHERE FichaGre.fcChagCli = ?"
                                    + " AND FichaGre.fiChagDE = "
                                    + String.format(Locale.getDefault(), "%03d", piDE)
                                    + " AND FichaGre.fcChagArt = ? "
                                    + " AND FichaGre.fiChagPress = "
                                    + String.format(Locale.getDefault(), "%03d", piCha_Press)
                                    + " ORDER BY FichaGre.fcChagDia  DESC";
                        }
                        curArt = db.rawQuery(pcSql, new String[]{String.valueOf(pcCli), String.valueOf(pcCha_Art)});
                        if (curArt.moveToFirst()) {
                            do {
                                pcChacDia = curArt.getString(0);
                                pcChagACCad = curArt.getString(2); // Caduidad
                                pnAC = curArt.getFloat(1); //Normal
                                pnACD = curArt.getFloat(3); // Deriva
                                //+Recorro el string DDMM
                                boolean lEnc = false;
                                // Finds the header column for the same day; history rows for days
                                // not shown in the header are dropped.
                                for (indAC = 1; indAC < piNumColum; indAC++) {
                                    if (pcDDMM[indAC].trim().equals(pcChacDia) == true) {
                                        lEnc = true;
                                        break;
                                    }
                                }

                                if (lEnc == true) { // '++Solo si lo enc. en la cabecera de la Ficha
                                    // The shown quantity is the normal plus the derived quantity.
                                    // A non-"0" expiry code also marks the matrix cell.
                                    pnAC = pnAC + pnACD;
                                    pcCan = fFormataCan(pnAC, 4, piDeciCan);
                                    pcAC[indAC] = pcCan; // Guardo en Historico.
                                    pcACcad[indAC] = pcChagACCad; //Esta caducado
                                    pcMatrizCaducidadCant[piNumFila][indAC] = pcCan;
                                    if (!(pcChagACCad).equals("0")) {
                                        pcMatrizCaducidad[piNumFila][indAC] = pcChagACCad;
                                    }
                                }
                            } while (curArt.moveToNext());
                        }
                        curArt.close();
                        //+Pongo AC historico Ficha por cada DD/MM
                        for (indAC = 1; indAC < 25; indAC++) {
                            // Only columns 1 to 24 are drawn, matching the header, and each cell's
                            // TipoCol is its expiry code.
                            if (pcAC[indAC].trim().equals("")) {
                                row2.addView(makeTableRowWithText("CS", Integer.valueOf(pcACcad[indAC]), "",
                                        scrollableColumnWidths[1], fixedHeaderHeight));
                            } else {
                                row2.addView(makeTableRowWithText("CS", Integer.valueOf(pcACcad[indAC]), pcAC[indAC],
                                        scrollableColumnWidths[1], fixedHeaderHeight));
                            }
                        }
                        row2.setBackgroundResource(R.drawable.celda_articulo);
                        tabLinScroll.addView(row2);
                        piNumFila = piNumFila + 1;
                        //+Sólo pongo hasta el Máximo de Filas/CELDAS
                        if (piNumFila == 350) {
                            // At 350 rows the cursor jumps to its last row, so the following
                            // moveToNext ends the loop.
                            cur.moveToLast();
                            Toast.makeText(getActivity(), "Ficha Completa", Toast.LENGTH_LONG).show();
                        }
                    } //+Artículo y presentación NUEVOS
                } while (cur.moveToNext());
            }
            cur.close();
            lOk = true;
        } catch (Exception error) {
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            lOk = false;
        }
        return (lOk);
    }
    float pdDtoAntes;
    float pdPreAntes;


    /**
     * Builds one table cell. CelFF chooses the style: "HF" fixed header, "HS" scrolled header,
     * "CF" fixed body, "CS" scrolled body. Text size depends on width, density and, on small
     * screens, the licence value. Width and height come from wei and hei; TipoCol sets special
     * backgrounds.
     */
    public TextView makeTableRowWithText(String CelFF, int TipoCol, String text, int wei, int hei) {
        recyclableTextView = new TextView(getActivity());
        recyclableTextView.setText(text);

        if (CelFF.trim().equals("HF") || CelFF.trim().equals("HS")) {
            recyclableTextView.setTextColor(getResources().getColor(R.color.white));
        } else {
            recyclableTextView.setTextColor(getResources().getColor(R.color.gris_oscuro));
        }

        if (piPantawidth < 1000) {
            if (CelFF.trim().equals("HF") || (CelFF.trim().equals("CF"))) {
                if (this.pfPantaDensity < 2.0) {
                    if (this.pfPantaDensity <= 1.4) {
                        recyclableTextView.setTextSize(13);
                    } else {
                        recyclableTextView.setTextSize(10);
                    }
                } else if (this.pfPantaDensity > (float) 3.0) {
                    recyclableTextView.setTextSize(9);
                } else if (FrmStart.cshLicencia.trim().equals("CES")) {
                    recyclableTextView.setTextSize(15);
                } else {
                    recyclableTextView.setTextSize(12);
                }
            } else {
                if (this.pfPantaDensity < 2.0) {
                    if (this.pfPantaDensity <= 1.4) {
                        recyclableTextView.setTextSize(13);
                    } else {
                        recyclableTextView.setTextSize(10);
                    }
                } else if (this.pfPantaDensity > (float) 3.0) {
                    recyclableTextView.setTextSize(10);
                } else {
                    recyclableTextView.setTextSize(12);
                }
            }
        } else {
            if (this.pfPantaDensity > 2.0) {
                if (CelFF.trim().equals("CF")) {
                    recyclableTextView.setTextSize(14);
                } else {
                    recyclableTextView.setTextSize(14);
                }
            } else {
                if (CelFF.trim().equals("CF")) {
                    if (this.pfPantaDensity < 2.0) {
                        if (this.pfPantaDensity <= 1.5) {
                            recyclableTextView.setTextSize(14);
                        } else {
                            recyclableTextView.setTextSize(10);
                        }
                    } else {
                        if (piPantawidth >= 1000 && piPantaheight >= 1000) {
                            recyclableTextView.setTextSize(20);
                        } else {
                            recyclableTextView.setTextSize(12);
                        }
                    }
                } else {
                    if (this.pfPantaDensity < 2.0) {
                        if (this.pfPantaDensity <= 1.5) {
                            recyclableTextView.setTextSize(14);
                        } else {
                            recyclableTextView.setTextSize(10);
                        }
                    } else {
                        if (piPantawidth >= 1000 && piPantaheight >= 1000) {
                            recyclableTextView.setTextSize(20);
                        } else {
                            recyclableTextView.setTextSize(12);
                        }
                    }
                }
            }
        }

        // Width is wei percent of the screen width, adjusted by orientation and density. Example:
        // portrait, density 3, width 1080, a "CS" cell with wei 11 gets 1080 x 13 / 100 = 140 px.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (this.pfPantaDensity > (float) 2.0) {
                if (CelFF.trim().equals("HF") || CelFF.trim().equals("CF")) {
                    recyclableTextView.setWidth((piPantawidth * wei) / 100);
                } else {
                    recyclableTextView.setWidth((piPantawidth * (wei + 2)) / 100);
                }
            } else {
                if (CelFF.trim().equals("HF") || CelFF.trim().equals("CF")) {
                    recyclableTextView.setWidth((piPantawidth * (wei + 10)) / 100);
                } else {
                    recyclableTextView.setWidth((piPantawidth * wei) / 100);
                }
            }
        } else {
            if (this.pfPantaDensity > (float) 2.0) {
                if ((CelFF.trim().equals("HF") || CelFF.trim().equals("CF"))) {
                    recyclableTextView.setWidth((piPantawidth * (wei - 5)) / 100);
                } else {
                    recyclableTextView.setWidth((piPantawidth * (wei - 1)) / 100);
                }
            } else {
                if (piPantawidth == 1024 && piPantaheight == 600 && this.pfPantaDensity == (float) 1.0) {
                    if (CelFF.trim().equals("HF") || CelFF.trim().equals("CF")) {
                        recyclableTextView.setWidth((piPantawidth * wei) / 100);
                    } else {
                        if (CelFF.trim().equals("HS")) {
                            recyclableTextView.setWidth((piPantawidth * (wei + 1)) / 100);
                        } else {
                            recyclableTextView.setWidth((piPantawidth * (wei + 2)) / 100);
                        }
                    }
                } else {
                    if (CelFF.trim().equals("HF") || CelFF.trim().equals("CF")) {
                        recyclableTextView.setWidth((piPantawidth * (wei - 10)) / 100);
                    } else {
                        recyclableTextView.setWidth((piPantawidth * (wei - 2)) / 100);
                    }
                }
            }
        }

        recyclableTextView.setHeight(hei);

        if (CelFF.trim().equals("HS") || CelFF.trim().equals("CS")) {
            recyclableTextView.setGravity(Gravity.RIGHT);
        }

        if (CelFF.trim().equals("HS") || CelFF.trim().equals("HF")) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_cabecera);
        }
        if (CelFF.trim().equals("CF") || CelFF.trim().equals("CS")) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_articulo);
        }

        // Text that parses to a negative number gets a red background. The TipoCol rules below run
        // later and win, so a flagged or today cell does not stay red. Example: "-3,50" parses to
        // -3.5.
        if (this.StringToFloat(text) < 0) {
            recyclableTextView.setBackgroundColor(Color.RED);
        }
        if (TipoCol == 1) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_articulocad);
        }
        if (TipoCol == 2) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_articulocad);
        }
        if (TipoCol == 4) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_hoy);
        }

        return recyclableTextView;
    }
	/**
	 * Finds the order line for the tapped article and presentation and opens its dialog. If none
	 * exists, CargaTeleventa inserts one from the customer's statistics and the lookup is
	 * repeated; plAltaLinea records that this tap created it, so a cancel can remove it. If the
	 * statistics give no row, nothing opens. Modify mode uses QueLineaModi instead of QueLinea.
	 */
	private void CargaDatosArticulo(String pcArt, String pcPress) {

		if (plFichaModifica == false) {

			try {
				int piLinevasio = 0;
				piLinevasio = gestorPEDLIN.QueLinea(pcShPedido, piShEjer,
				pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero,
				 pcArt, pcPress);

				if (piLinevasio != 0) {
					plAltaLinea = false;
					LineaArticulo(piLinevasio);
				} else {
					plAltaLinea = true;
					CargaTeleventa(pcArt, pcPress);
					piLinevasio = gestorPEDLIN.QueLinea(pcShPedido, piShEjer,
							pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero,
							pcArt, pcPress);
					if (piLinevasio != 0) {
						LineaArticulo(piLinevasio);
					}
				}

			} catch (Exception e) {
				AvisoChulo(
						"Error leyendo linea pedidos",
						e.getMessage(), "");
			}

		} else {
			try {
				int piLinevasio = 0;
				piLinevasio = gestorPEDLIN.QueLineaModi(pcShPedido, piShEjer,
						pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero,
						pcArt, pcPress);
				if (piLinevasio != 0) {
					plAltaLinea = false;
					LineaArticulo(piLinevasio);
				} else {
					plAltaLinea = true;
					CargaTeleventa(pcArt, pcPress);
					piLinevasio = gestorPEDLIN.QueLineaModi(pcShPedido, piShEjer,
							pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero,
							pcArt, pcPress);
					if (piLinevasio != 0) {
						LineaArticulo(piLinevasio);
					}
				}

			} catch (Exception e) {
				AvisoChulo(
						"Error leyendo linea pedidos",
						e.getMessage(), "");
			}
		}
	}
	/**
	 * Loads line piNumLin and its article. It enforces negotiation when piTabNego is not 0 and,
	 * outside modify mode, the duplicate check, then opens DialogoLin in modify mode ("1"). A
	 * rejected article sets plNoNego so the next tap is accepted.
	 */
	private void LineaArticulo(int piNumLin) {

		oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie,
				piShCentro, StringToInteger(pcShEmisor), pdShNumero,
				piNumLin, 0);
		if (oPedidosLin != null) {
			oArticulo = gestorART.leeArt(oPedidosLin.getArticulo(),
                    String.format(Locale.getDefault(),"%03d",oPedidosLin.getPress()),
					true);
			if (oArticulo != null) {
				pcArt = oArticulo.getCodigo();
				pcPress = String.format(Locale.getDefault(),"%03d",oArticulo.getPrese());
				// plHayImg is only ever set to true here; its value is passed to the dialog.
				if (gestorART.TieneIMG(pcArt, pcPress)) {
					plHayImg = true;
				}
				boolean plValido = true;
				if (piTabNego != 0) {
					plValido = SiNegociado(pcArt, pcPress);
				}
				if (plValido) {
					if (plFichaModifica == false) {
						ComprobarArt(oPedidosLin.getPed());
					}
					if (plArtRepe == false) {
						DialogoLin(oPedidosLin.getTeleventa(), "1", piNumLin, 0);
					} else {
						NoRepeArt();
					}
				} else {
					AvisoChulo("Comprobando articulo",
							"Articulo no negociado", "");
					plNoNego = true;
				}

			} else {
				AvisoChulo("Leyendo articulo pedido",
						"Objeto Artículo erróneo", "");
			}

		}else {
			AvisoChulo("Leyendo linea pedido", "Objeto Linea erróneo",
					"");
		}
	}
	/**
	 * Validates and opens ArtiDialogFragment for an existing line. AvisoYN blocks for the
	 * inactive-article question. A customer with an empty CIF is refused unless it is of type 9,
	 * and unfinished traced reloads also refuse. When refused, NoRepeArt removes a line just
	 * created, and plArtRepe re-enables taps.
	 */
	private void DialogoLin(String Televenta, String pcModi, int piLinea,
			int piSubLinea) {
		boolean puedeAbrir = true;

		String pcTienePrese;
		if (oArticulo.getSituacion() == 0) {
            this.AvisoYN(
            oArticulo.getDes(),
                    "Articulo INACTIVO ¿Desea continuar?",
                    getActivity());
            if (plResul == false) {
                puedeAbrir = false;
            }
		}
		String Cif = oCliente.getCif();
		if (Cif.equals("")) {
			if (oCliente.getTipoCli() != 9) {
				AvisoChulo("", "Cliente sin cif", "");
				puedeAbrir = false;
			}
		}
		if (RecargasNOPreparadas()) {
			AvisoChulo("", "Recarga sin finalizar", "");
			puedeAbrir = false;
		}

		// Reservation data of this customer and article, handed to the dialog.
		oReserva = gestorART.DatosReserva(pcCli, piDE,
				oArticulo.getCodigo(), oArticulo.getPrese());

		if (puedeAbrir) {
			ArtiDialogo = new ArtiDialogFragment();
			ArtiDialogo.mListener = this;
			ArtiDialogo.plshServicioGPS = plshServicioGPS;
			ArtiDialogo.setCancelable(false);
			ArtiDialogo.plDtoMercancia = false;
			if (TienePrese(oArticulo.getCodigo())) {
                pcTienePrese = "1";
            } else {
                pcTienePrese = "0";
            }
			ArtiDialogo.db = this.db;
			ArtiDialogo.gestorOFERTA = this.gestorOFERTA;
			ArtiDialogo.gestorPROMEXT = this.gestorPROMEXT;
			ArtiDialogo.gestorAUDI = this.gestorAUDI;
			ArtiDialogo.gestorAUDIGPS = this.gestorAUDIGPS;
			ArtiDialogo.gestorALMA = this.gestorALMA;
		    ArtiDialogo.gestorALMAWW = this.gestorALMAWW;
			ArtiDialogo.gestorONE = this.gestorONE;
			ArtiDialogo.gestorRENTA = this.gestorRENTA;
			ArtiDialogo.oCliente = this.oCliente;
			ArtiDialogo.oArticulo = this.oArticulo;
			ArtiDialogo.oReserva = this.oReserva;
			ArtiDialogo.oGeneral = this.oGeneral;
			ArtiDialogo.oPedidosCab = this.oPedidosCab;
			ArtiDialogo.plPedImp = false;
			oTmpONE = null;
			// The dialog starts with no lot data here.
			ArtiDialogo.oTmpONE = oTmpONE;
			ArtiDialogo.pcShPedido = pcShPedido;
			ArtiDialogo.piShEjercicio = piShEjer;
			ArtiDialogo.pcShSerie = pcShSerie;
			ArtiDialogo.piShCentro = piShCentro;
			ArtiDialogo.pcShEmisor = pcShEmisor;
			ArtiDialogo.pdShNumero = pdShNumero;
            ArtiDialogo.pcShTipoDoc = this.oPedidosCab.getTipoDoc();
			ArtiDialogo.pcShLicencia = pcShLicencia;
			ArtiDialogo.pcShURL = pcShURL;
			ArtiDialogo.pcCodArt = oArticulo.getCodigo();
            ArtiDialogo.piPress= oArticulo.getPrese();
			ArtiDialogo.pcDes = oArticulo.getDes();
			ArtiDialogo.pcResum = oArticulo.getRes();
			ArtiDialogo.piDeciCan = oGeneral.getDeciCan();
			ArtiDialogo.piDeciDto = oGeneral.getDeciDto();
			ArtiDialogo.piDeciPre = oGeneral.getDeciPre();
			ArtiDialogo.piDeciPV = oGeneral.getDeciPV();
			ArtiDialogo.pcCliPromInt = oCliente.getPromInt();
			ArtiDialogo.pcPromExt = oGeneral.getPrEx();
			ArtiDialogo.pcF10PromInt = oGeneral.getF10I();
			ArtiDialogo.pcF10PromExt = oGeneral.getF10E();
			ArtiDialogo.pcTipoTRZ = pcTipoTRZ;
			ArtiDialogo.plFicha = true;
			ArtiDialogo.pcDocDoc = this.oPedidosCab.getDocDoc();
			ArtiDialogo.pcGenFun = oGeneral.getFun();
			ArtiDialogo.pcUsuFUN = oAgente.getFUN();
			ArtiDialogo.pcUsuVAR = oAgente.getVAR();
			ArtiDialogo.pcUsuVARSW = oAgente.getcVarWS();
			ArtiDialogo.pcUsuExiControl = oAgente.getExiControl();
			ArtiDialogo.pcUsuNomArt = oAgente.getNomArt();
			ArtiDialogo.pcTipoDocu = oPedidosCab.getTipoDoc();
			ArtiDialogo.piTarifa = oPedidosCab.getTari();
			ArtiDialogo.pcDos = oPedidosCab.getDos();
			// Needs an agent VAR string of at least 31 characters.
			ArtiDialogo.pcLoteAnt = oAgente.getVAR().substring(30, 31);
			ArtiDialogo.pcShEmpresa = pcShEmpresa;
			ArtiDialogo.pcshDelegacion = pcshDelegacion;
			ArtiDialogo.pcGenEnvases = oGeneral.getEnvases();
			ArtiDialogo.plHayImg = plHayImg;
			ArtiDialogo.pcTipoPV = oPedidosCab.getTipoPV();
			ArtiDialogo.pcPV = oPedidosCab.getPV();
            ArtiDialogo.pcTipoTR = oPedidosCab.getTipoTR();
            ArtiDialogo.pcTR = oPedidosCab.getTR();
			ArtiDialogo.pcTienePrese = pcTienePrese;
			ArtiDialogo.pcGesCAM = oAgente.getCAM();
			ArtiDialogo.pcProvNota = pcProvNota;
			ArtiDialogo.plSWFR = false;
			ArtiDialogo.pcTarifaMin = oAgente.getTarifaMin();
			ArtiDialogo.pcPreMinimo = oAgente.getPreMinimo();
			ArtiDialogo.pdDtoQto = oPedidosCab.getDtoQto();
            ArtiDialogo.pcNoVendido = "0";
            ArtiDialogo.pcAgeVar = oAgente.getVAR();
			if (pcModi.trim().equals("1")) {

				ArtiDialogo.pcModi = "1";
				ArtiDialogo.piLinea = piLinea;
				ArtiDialogo.piSubLinea = piSubLinea;
				ArtiDialogo.plYaGrabada = true;
				// Lines still flagged Televenta "1" come from statistics and were never confirmed;
				// the dialog gets plSRCDLin true for them.
				if (Televenta.trim().equals("1")) {
					ArtiDialogo.plSRCDLin = true;
				} else {
					ArtiDialogo.plSRCDLin = false;
				}

				// The line's quantity, units, price, discount and recu before editing are kept
				// both here and in the dialog; RegrabaLinea later uses pdCanAntes, piUndAntes and
				// pcRecuAntes for stock.
				if (this.oPedidosLin != null) {
					ArtiDialogo.oPedidosLin = this.oPedidosLin;
					piUndAntes = this.oPedidosLin.getUnd();
					pdCanAntes = this.oPedidosLin.getCan();
					pdPreAntes = this.oPedidosLin.getPrecio();
					pdDtoAntes = this.oPedidosLin.getDto();
					pcRecuAntes = this.oPedidosLin.getRecu();
					ArtiDialogo.piUndAntes = this.oPedidosLin.getUnd();
					ArtiDialogo.pdCanAntes = this.oPedidosLin.getCan();
					ArtiDialogo.pdPreAntes = this.oPedidosLin.getPrecio();
					ArtiDialogo.pdDtoAntes = this.oPedidosLin.getDto();
					ArtiDialogo.pcRecuAntes = this.oPedidosLin.getRecu();
				}

			} else {
				ArtiDialogo.pcModi = "0";
				ArtiDialogo.piLinea = 0;
				ArtiDialogo.piSubLinea = 0;
				ArtiDialogo.plYaGrabada = false;
				ArtiDialogo.plSRCDLin = false;
				ArtiDialogo.piUndAntes = 0;
				ArtiDialogo.pdCanAntes = 0;
				ArtiDialogo.pdPreAntes = 0;
				ArtiDialogo.pdDtoAntes = 0;
				ArtiDialogo.pcRecuAntes = "";
			}
			ArtiDialogo.show(getFragmentManager(), "");

		} else {
			NoRepeArt();
			plArtRepe = true;
		}
	}
	/**
	 * Receives the line dialog's result. "Grabar" inserts a new line and rebuilds the whole table.
	 * "ReGrabar" rewrites the line and updates only the tapped row's quantity. "Cancelar" removes
	 * a line inserted for this tap. Afterwards the lot temp data is cleared, an open notices
	 * dialog is rebuilt, the dialog closes, and notifications relaunch when plContinuaWS is set.
	 */
	@Override
	public void setOnSubmitListener(String pcAction,
                                    PedidosLin oPedidosLin,boolean pdTotMar, boolean pdTotMarEur) {
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_BEHIND);
		OcultaTeclado();
		if (pcAction.trim().equals("Grabar")) {
			// The two booleans from the dialog become NuevaLinea's audit flags (alta and
			// modification).
			NuevaLinea(oPedidosLin,pdTotMar,pdTotMarEur);
			LimpiarFicha();
			CargaFicha();
            GrabaParamShared();
		} else if (pcAction.trim().equals("ReGrabar")) {
			if (RegrabaLinea(oPedidosLin)) {
				pcArt = oPedidosLin.getArticulo();
				pcPress = String.format(Locale.getDefault(),"%03d",oPedidosLin.getPress());
				GrabaCantidad(oPedidosLin.getCan());
				PintarVista();
			}
		}  else if (pcAction.trim().equals("Cancelar")) {
            if (plAltaLinea) {
                AnulaLineaTeleventa(oPedidosLin.getLinea(), oPedidosLin.getSubLinea());
            }
            PintarVista();
		}

		Cancelar();
		if (customDialog3 != null) {
			customDialog3.dismiss();
			// Rebuilds the objectives so that an article just ordered can drop out of the
			// suggestions.
			if (plYaAviso == false && pcModi.equals("1") == false) {
				llenalist();
			}
		}
		ArtiDialogo.dismiss();
		if (plContinuaWS) {
			Intent i = new Intent(getActivity(), FrmNotificaciones.class);
			i.putExtra("pcShURL", pcShURL);
			// "FrmFicha2" marks this as the follow-up launch that carries the earlier lists back.
			i.putExtra("pcPantalla", "FrmFicha2");
			i.putExtra("pcCliente", this.pcCli);
			i.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
			i.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
			i.putExtra("piEjercicio", piShEjer);
			i.putExtra("piDE", piDE);
			i.putExtra("piAge", oAgente.getCodigo());
			i.putExtra("Lista_noti", Lista_OP);
			i.putExtra("Lista_NT", Lista_NT);
			i.putExtra("Lista_DN", Lista_DN);
			i.putExtra("plAutomati", true);
			ReturnNoti.launch(i);
		}
	}

	float pdCanAntes;

	/**
	 * Rewrites an existing line of the order with the dialog's values, then its lot lines and the
	 * stock. Residue data, container tares and the merma discount are recomputed first. Returns
	 * false and shows the error if any step throws.
	 */
	private boolean RegrabaLinea(PedidosLin pedidosLin) {
		String fcSQL, fcCampo;
		int liGrupo;
		int TipoTRVal;
		int GTR;
		Cursor tmpONE;
		float lcValor = 0;
		
		try {
	      	// Residue data comes from the line's group when CAM position 9 is "0" or the header
	      	// has both residue type and residue set; otherwise all three values are 0. A missing
	      	// group gives type and amount 0 but keeps the line's group.
	      	if (oAgente.getCAM().substring(8,9).trim().equals("0") || (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))) {
		       liGrupo = pedidosLin.getGTR();
			   oResiduos = gestorTR.leeGrupoTR(liGrupo);
	           if (oResiduos != null) {
	        	   TipoTRVal = StringToInteger(oResiduos.getTipo());
	        	   GTR  = pedidosLin.getGTR();
	        	   lcValor  = oResiduos.getImporte();
	           } else {
	        	   TipoTRVal = 0;	
	        	   GTR  = pedidosLin.getGTR();
		           lcValor = 0;
	           }			
			} else {
		       TipoTRVal = 0;	
		       GTR  = 0;
		       lcValor = 0;
			}
	      	
	      	// Actualizo envases
	      	//HAY ENVASE, pero no es doc.provedor
      		float fdEnvAlmTar , fdEnvBasTar, fdEnvLogTar, fdEnvComTar, fdEnvCsmTar, fdEnvPesTar;
      		String fcEnvAlmTaV, fcEnvBasTaV, fcEnvLogTaV, fcEnvComTaV, fcEnvCsmTaV, fcEnvPesTaV;

	      	// Order documents ("Pedido") and setups without containers store zero tares. Otherwise
	      	// each of the six container codes contributes its tare and tare value when it is not
	      	// blank, not "-1" and exists as an article.
	      	if (oPedidosCab.getDocDoc().trim().equals("Pedido") || oGeneral.getEnvases().trim().equals("0")) {
	      		fdEnvAlmTar = 0; fdEnvBasTar = 0; fdEnvLogTar = 0; fdEnvComTar = 0; fdEnvCsmTar = 0; fdEnvPesTar = 0;
	      		fcEnvAlmTaV = "0"; fcEnvBasTaV = "0"; fcEnvLogTaV = "0"; fcEnvComTaV = "0"; fcEnvCsmTaV = "0"; fcEnvPesTaV = "0";
	      	} else {
	      		//HAY ENVASE, pero no es doc.provedor
	      		if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1") && leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
	      			oArtEnv = gestorART.leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()), true);
	      			fdEnvAlmTar = oArtEnv.getTara();
	      			fcEnvAlmTaV = oArtEnv.getVArTara();
	      		} else {
	      			fdEnvAlmTar = 0;
	      			fcEnvAlmTaV = "0";
	      		}
	      		
	      		//HAY ENVASE, pero no es doc.provedor
	      		if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1") && leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
	      			oArtEnv = gestorART.leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()), true);
	      			fdEnvBasTar = oArtEnv.getTara();
	      			fcEnvBasTaV = oArtEnv.getVArTara();
	      		} else {
	      			fdEnvBasTar = 0;
	      			fcEnvBasTaV = "0";
	      		}

	      		//HAY ENVASE, pero no es doc.provedor
	      		if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1") && leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
	      			oArtEnv = gestorART.leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()), true);
	      			fdEnvLogTar = oArtEnv.getTara();
	      			fcEnvLogTaV = oArtEnv.getVArTara();
	      		} else {
	      			fdEnvLogTar = 0;
	      			fcEnvLogTaV = "0";
	      		}

	      		//HAY ENVASE, pero no es doc.provedor
	      		if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1") && leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
	      			oArtEnv = gestorART.leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()), true);
	      			fdEnvComTar = oArtEnv.getTara();
	      			fcEnvComTaV = oArtEnv.getVArTara();
	      		} else {
	      			fdEnvComTar = 0;
	      			fcEnvComTaV = "0";
	      		}
	      		
	      		//HAY ENVASE, pero no es doc.provedor
	      		if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1") && leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
	      			oArtEnv = gestorART.leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()), true);
	      			fdEnvCsmTar = oArtEnv.getTara();
	      			fcEnvCsmTaV = oArtEnv.getVArTara();
	      		} else {
	      			fdEnvCsmTar = 0;
	      			fcEnvCsmTaV = "0";
	      		}

	      		//HAY ENVASE, pero no es doc.provedor
	      		if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1") && leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
	      			oArtEnv = gestorART.leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()), true);
	      			fdEnvPesTar = oArtEnv.getTara();
	      			fcEnvPesTaV = oArtEnv.getVArTara();
	      		} else {
	      			fdEnvPesTar = 0;
	      			fcEnvPesTaV = "0";
	      		}
	      	}
	      	pedidosLin.setEnvAlmTar( fdEnvAlmTar );
	      	pedidosLin.setEnvBasTar( fdEnvBasTar );
	      	pedidosLin.setEnvLogTar( fdEnvLogTar );
	      	pedidosLin.setEnvComTar( fdEnvComTar );
	      	pedidosLin.setEnvCsmTar( fdEnvCsmTar );
	      	pedidosLin.setEnvPesTar( fdEnvPesTar );

	      	pedidosLin.setEnvAlmTaV( fcEnvAlmTaV );
	      	pedidosLin.setEnvBasTaV( fcEnvBasTaV );
	      	pedidosLin.setEnvLogTaV( fcEnvLogTaV );
	      	pedidosLin.setEnvComTaV( fcEnvComTaV );
	      	pedidosLin.setEnvCsmTaV( fcEnvCsmTaV );
	      	pedidosLin.setEnvPesTaV( fcEnvPesTaV );
	      	
	      	// Extrafuncionalidad " Descuento % Merma"
			// TEMA DE LOS DESCUENTOS
			//   Si se cumplen todas estas condiciones se aplica el descuento de merma de la cabecera

			if (!oGeneral.getcVar2().substring(6, 7).trim().equals("0") && oPedidosCab.getdDtoMer() != 0 && oPedidosCab.getDos().trim().equals("0")) {
				// Merma discount applies only when cVar2 position 7 is not "0", the header has a
				// merma discount and Dos is "0", and the line has no offer, external promotion,
				// condition, discount, promotion or provider. The quantity sign must also match
				// the document: negative on sales ('V'), positive otherwise. Example: header merma
				// 3 on a sales line of -2 gives fcTDto "%" and fdDto 3, with promotion 4 when the
				// setting is "2".
				if ((((pedidosLin.getOfeCla().trim().equals("")) || pedidosLin.getOfe().trim().equals("0")) &&
						((pedidosLin.getPrECla().trim().equals("")) || pedidosLin.getPrE().trim().equals("0")) &&
						((pedidosLin.getCoECla().trim().equals("")) || pedidosLin.getCoE().trim().equals("0"))) &&
						((oPedidosCab.getTipoDoc().trim().equals("V") && pedidosLin.getCan() < 0) || (!oPedidosCab.getTipoDoc().trim().equals("V") && pedidosLin.getCan() > 0)) &&
						pedidosLin.getDto() == 0 &&
						pedidosLin.getProm() == 0 &&
						oPedidosCab.getProveedor().trim().equals("")) {
					pedidosLin.setTDto("%");
					pedidosLin.setDto(oPedidosCab.getdDtoMer());
					pedidosLin.setProm(0);
					if (oGeneral.getcVar2().substring(6, 7).trim().equals("2")) {
						pedidosLin.setProm(4);
					}
				}
			}

	      // Grabo la línea
	      String Sentencia = "SELECT fcArticulo FROM PedidosLin " +
                  "WHERE PedidosLin.fcPed = '" + pedidosLin.getPed() + "' " +
                  "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", pedidosLin.getEje()) + " " +
                  "AND PedidosLin.fcSer = '" + pedidosLin.getSer() + "' " +
                  "AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", pedidosLin.getCen()) + " " +
                  "AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", pedidosLin.getTer()) + " " +
                  "AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pedidosLin.getNum()).replace(",", ".") + " " +
                  "AND PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", pedidosLin.getLinea()) + " " +
                  "AND fiSubLinea = " + String.format(Locale.getDefault(), "%d", pedidosLin.getSubLinea());

		      // Updates only when the key matches a line. ExecuteScalar counts rows, and its -1 on
		      // error also skips the update.
		      if (ExecuteScalar(Sentencia)>0) {				  
	      	// The UPDATE also sets fcTeleventa to '0', marking the line as confirmed, so
	      	// AnulaLineaTeleventa no longer removes it.
	      	fcSQL = "UPDATE PedidosLin SET " +
			  "fiUnd = " + String.format(Locale.getDefault(), "%d", pedidosLin.getUnd()) + ", " +
			  "fdCANAlm = " + FloatToString(pedidosLin.getCANAlm(), 2) + ", " +
			  "fdCANBas = " + FloatToString(pedidosLin.getCANBas(), 2) + ", " +
			  "fdCANLog = " + FloatToString(pedidosLin.getCANLog(), 2) + ", " +
			  "fdCANCom = " + FloatToString(pedidosLin.getCANCom(), 2) + ", " +
			  "fdCANCsm = " + FloatToString(pedidosLin.getCANCsm(), 2) + ", " +
			  "fdCan = " + FloatToString(pedidosLin.getCan(), piDeciCan);

			// Amount discounts ("I") pass the price decimals and percentages the discount
			// decimals; both go through FloatToString, whose text always has six decimals.
			if (pedidosLin.getTDto().trim().equals("I")) {
					fcCampo = FloatToString(pedidosLin.getDto(), piDeciPre);
				} else {
					fcCampo = FloatToString(pedidosLin.getDto(), piDeciDto);
				}

			fcSQL += ", fdTara = " + FloatToString(pedidosLin.getTara(), piDeciCan) + ", " +
					"fdPrecio = " + FloatToString(pedidosLin.getPrecio(), piDeciCan) + ", " +
					"fcTDto = ?, " +
					"fdDto = " + fcCampo + ", " +
					"fcDtoPP = ?, " +
					"fdIPV = " + FloatToString(pedidosLin.getIPV(), 6) + ", " +
					"fiGTR = " + String.format(Locale.getDefault(), "%d", GTR) + ", " +
					"fiTR = " + String.format(Locale.getDefault(), "%d", TipoTRVal) + ", " +
					"fdITR = " + FloatToString(lcValor, 6) + ", " +
					"fcEsEnv = ?, " +
					"fcDep = ?, " +
					"fcFia = ?, " +
					"fdFia = " + FloatToString(pedidosLin.getFianza(), 2);

			fcSQL += ", fdPesAlm = " + FloatToString(pedidosLin.getPesAlm(), 3) + ", " +
					"fdPesLog = " + FloatToString(pedidosLin.getPesLog(), 3) + ", " +
					"fdPesCom = " + FloatToString(pedidosLin.getPesCom(), 3) + ", " +
					"fdPesCsm = " + FloatToString(pedidosLin.getPesCsm(), 3) + ", " +
	        		"fdVolAlm = " + FloatToString(pedidosLin.getVolAlm(), 3) + ", " +
	        		"fdVolLog = " + FloatToString(pedidosLin.getVolLog(), 3) + ", " +
	        		"fdVolCom = " + FloatToString(pedidosLin.getVolCom(), 3) + ", " +
	        		"fdVolCsm = " + FloatToString(pedidosLin.getVolCsm(), 3) + ", " +
	        		"fiProm = " + String.format(Locale.getDefault(), "%d", pedidosLin.getProm()) + ", " +
	        		"fcRet = ?, " +
	        		"fcCoE = ?, " +
	        		"fcCoECla = ?, " +
	        		"fiCoETip = " + String.format(Locale.getDefault(), "%d", pedidosLin.getCoETip()) + ", " +
	        		"fdCoEVal = " + FloatToString(pedidosLin.getCoEVal(), 3) + ", " +
	        		"fiCoEApli = " + String.format(Locale.getDefault(), "%d", pedidosLin.getCoEApli()) + ", " +
	        		"fdCoEPreRES = " + FloatToString(pedidosLin.getCoEPreRES(), 3) + ", " +
	        		"fcCoETipRES = ?, " +
	        		"fdCoEDtoRES = " + FloatToString(pedidosLin.getCoEDtoRES(), 3) + ", " +
	        		"fdCoEPreAJU = " + FloatToString(pedidosLin.getCoEPreAJU(), piDeciPre) + ", " +
	        		"fcCoELab = ? , " +
	        		"fcOfe = ?, " +
	        		"fcOfeCla = ?, " +
	        		"fiOfeTip = " + String.format(Locale.getDefault(), "%d", pedidosLin.getOfeTip()) + ", " +
	        		"fdOfeValor = " + FloatToString(pedidosLin.getOfeValor(), 3) + ", " +
	        		"fdOfeAdi = " + FloatToString(pedidosLin.getOfeAdi(), 3) + ", " +
	        		"fiOfeApli = " + String.format(Locale.getDefault(), "%d", pedidosLin.getOfeApli()) + ", " +
	        		"fdOfePreRES = " + FloatToString(pedidosLin.getOfePreRES(), 3) + ", " +
	        		"fcOfeTipRES = ?, " +
	        		"fdOfeDtoRES = " + FloatToString(pedidosLin.getOfeDtoRES(), 3) + ", " +
	        		"fcOfeLabel = ?, " +
	        		"fcPrE = ?, " +		        		
	        		"fcPrECla = ?, " +
	        		"fiPrETipo = " + String.format(Locale.getDefault(), "%d", pedidosLin.getPrETipo()) + ", " +
	        		"fdPrEVal = " + FloatToString(pedidosLin.getPrEVal(), 3) + ", " +
	        		"fdPrEAdi = " + FloatToString(pedidosLin.getPrEAdi(), 3) + ", " +
	        		"fcTrz = ?, " +
	        		"fcRecu = ?, " +
	        		"fcForNum = ?, " +
	        		"fcInci = ?, " +
	        		"fdUndCan = " + FloatToString(pedidosLin.getUndCan(), 4) + ", " +
	        		"fdUndTol = " + FloatToString(pedidosLin.getUndTol(), 4) + ", " +
	        		"fdTamU = " + FloatToString(pedidosLin.getTamU(), 6) + ", " +
	        		"fdTamC = " + FloatToString(pedidosLin.getTamC(), 6) + "," +
	        		"fdPrAju = " + FloatToString(pedidosLin.getPrAju(), piDeciPre) + ", " +
	        	
	        		"fcTeleventa = '0' , " +
	        		"fcPrEApliFra = ?, " + 
					"fcDesc1 = ?, " +
					"fcClasesART = ?,  " +
					"fcClaveAP = ? , " + 
					"fdPrEExterna = " + MdShared.FloatToString(pedidosLin.getdPrEExterna(), 5) + ", " +
					"fcPrERefeEsta = ?, " +
					"fdPrEExterna = " + MdShared.FloatToString(pedidosLin.getdPrEExterna(), 5) + ", " +
					"fcPrERefeEsta = ?, "  +
	        		"fiReserva = " + pedidosLin.getiReserva(); 
	      	// Condiciones
	      		fcSQL += " WHERE PedidosLin.fcPed = ? " +
	      				"AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", pedidosLin.getEje()) + " " +
	      				"AND PedidosLin.fcSer = ? " +
	      				"AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", pedidosLin.getCen()) + " " +
	      				"AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", pedidosLin.getTer()) + " " +
	      				"AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pedidosLin.getNum()).replace(",", ".") + " " +
	      				"AND PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", pedidosLin.getLinea()) + " " +
	      				"AND fiSubLinea = " + String.format(Locale.getDefault(), "%d", pedidosLin.getSubLinea());

	      		// 28 placeholders are bound in order: the 26 text fields of the SET part, then the
	      		// order code and series of the WHERE. Adding a "?" anywhere needs the matching
	      		// argument at the same position.
	      		db.execSQL(fcSQL, new Object[] {
	      				pedidosLin.getTDto(), pedidosLin.getDtoPP(), pedidosLin.getEsEnv(), pedidosLin.getDep(), pedidosLin.getFia(),
	      				pedidosLin.getRet(), pedidosLin.getCoE(), pedidosLin.getCoECla(), pedidosLin.getCoETipRES(), pedidosLin.getCoELab(),
	      				pedidosLin.getOfe(), pedidosLin.getOfeCla(), pedidosLin.getOfeTipRES(), pedidosLin.getOfeLabel(),
	      				pedidosLin.getPrE(), pedidosLin.getPrECla(), pedidosLin.getTrz(), pedidosLin.getRecu(), pedidosLin.getForNum(),
	      				pedidosLin.getInci(), pedidosLin.getcPrEApliFra(), pedidosLin.getDesc1(), pedidosLin.getFcClasesART(),
	      				pedidosLin.getFcClaveAP(), pedidosLin.getcPrERefeEsta(), pedidosLin.getcPrERefeEsta(),
	      				pedidosLin.getPed(), pedidosLin.getSer() });
		   }
		      
    // Si el artículo es TRZ se regraban los lotes de la línea
			if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0") && pedidosLin.getTrz().trim().equals("1")) {			      
				  // Borro las líneas de trz de la línea que se ha modificado
				  if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oArticulo.getCodigo().trim().equals("***")) {
					  // For traced articles on non-order documents, except the '***' code, the
					  // earlier lot stock movements are undone first. The WW managers are used
					  // when the order code is empty, the regular ones otherwise.
					  if (pcShPedido.trim().equals("")) {
		           		  gestorALMAWWTRZ.AnulaLineaLotes(pedidosLin.getPed(), pedidosLin.getEje(), pedidosLin.getSer(), pedidosLin.getCen(), pedidosLin.getTer(), pedidosLin.getNum(), oPedidosCab.getTipoDoc(), pedidosLin.getLinea(),
		           				  pedidosLin.getSubLinea(), oGeneral.getDeciCan());
		           	  } else {
		           		  gestorALMATRZ.AnulaLineaLotes(pedidosLin.getPed(), pedidosLin.getEje(), pedidosLin.getSer(), pedidosLin.getCen(), pedidosLin.getTer(), pedidosLin.getNum(), oPedidosCab.getTipoDoc(), pedidosLin.getLinea(),
		           				  pedidosLin.getSubLinea(), oGeneral.getDeciCan());
		           	  }
				  }	
				  
				  // Deletes the line's lot rows so that the lots held in TmpONE can be written
				  // again as the complete set.
				  gestorPEDLINTRZ.AnulaLinea(pedidosLin.getPed(), pedidosLin.getEje(), pedidosLin.getSer(), pedidosLin.getCen(), pedidosLin.getTer(), pedidosLin.getNum(), pedidosLin.getLinea(),
								  pedidosLin.getSubLinea());
	        	  // Grabo lotes en la tabla PedLinTRZ
	        	  tmpONE = db.rawQuery("SELECT * FROM TmpONE ORDER BY fiONE_ind", null);
				  // TmpONE columns used below: 4 lot, 5 to 8 dates, 11 quantity, 12 units.
				  if (tmpONE.moveToFirst()) {
					   do {
						   // siguienteID gives the next row index; LineaNEXT gives the next lot
						   // sequence number within the document.
						   int siguienteID = gestorPEDLINTRZ.siguienteID();
						   int lineaNext = gestorPEDLINTRZ.LineaNEXT(pedidosLin.getPed(), pedidosLin.getEje(), pedidosLin.getSer(), pedidosLin.getCen(), pedidosLin.getTer(), pedidosLin.getNum());						
						   		fcSQL = "INSERT INTO PedLinTRZ(" +
							            "fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, " +
							            "fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum, fdTRZUnd, fdTRZSin, " +
							            "fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab) " +
							            "VALUES (" + String.format(Locale.getDefault(), "%d", siguienteID) + ",?," +
							            String.format(Locale.getDefault(), "%04d", pedidosLin.getEje()) + ",?," +
							            String.format(Locale.getDefault(), "%d", pedidosLin.getCen()) + "," +
							            String.format(Locale.getDefault(), "%d", pedidosLin.getTer()) + "," + String.format(Locale.getDefault(), "%f", pedidosLin.getNum()).replace(",", ".") + "," +
							            String.format(Locale.getDefault(), "%03d", pedidosLin.getLinea()) + "," + String.format(Locale.getDefault(), "%d", pedidosLin.getSubLinea()) + "," +
							            String.format(Locale.getDefault(), "%d", lineaNext) + "," +	
							            FloatToString(tmpONE.getInt(12), 0) + "," + FloatToString(0, 4) + "," + FloatToString(tmpONE.getFloat(11), piDeciCan) + "," +
							            "?,?,?,?,?)";
						   		// The lot text is passed through MdShared.LPAD to 20 before being
						   		// stored.
						   		db.execSQL(fcSQL, new Object[] { pedidosLin.getPed(), pedidosLin.getSer(),
						   				MdShared.LPAD(tmpONE.getString(4).trim(), 20), tmpONE.getString(5), tmpONE.getString(6),
						   				tmpONE.getString(7), tmpONE.getString(8) });
						   	
						   	// Non-order documents also get a print-order entry and a stock
						   	// movement for each lot.
						   	if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
						   		GrabaOrdenImp(pedidosLin.getPed(), pedidosLin.getEje(), pedidosLin.getSer(), pedidosLin.getCen(), pedidosLin.getTer(), pedidosLin.getNum(), oArticulo.getCodigo(),
						   				oArticulo.getPrese());
						   		ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), tmpONE.getFloat(11), tmpONE.getInt(12), pedidosLin.getRecu(), 0, 0, "R", tmpONE.getString(4),
						   				tmpONE.getString(5), tmpONE.getString(6), tmpONE.getString(7), tmpONE.getString(8));
						   	}
					   } while (tmpONE.moveToNext());
				  }
				  tmpONE.close();
				  // Borro tabla temporal de lotes
    	          db.delete("TmpONE", null, null);
			}
			
	        // Stock for non-order documents. A line still flagged Televenta "1" is moved in full
	        // with no previous values. A confirmed line passes the quantity, units and recu
	        // captured when the dialog opened.
	        if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
				if (pedidosLin.getTeleventa().trim().equals("1")) {
					ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), pedidosLin.getCan(), pedidosLin.getUnd(), pedidosLin.getRecu(), 0, 0, "R");
				} else {
					ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), pedidosLin.getCan(), pedidosLin.getUnd(), pedidosLin.getRecu(), pdCanAntes, piUndAntes, pcRecuAntes);
				}
			}
	        return true;
	    } catch (Exception e) {
			AvisoChulo("ERROR (RegrabaLinea)", e.getMessage(), "");
			return false;
		}

	}

    /**
     * Article of the current line, and the last container article read for tares.
     */
    private Articulo oArticulo, oArtEnv;

    /**
     * Decimal counts cached from general settings by CargaGenerales.
     */
    private int piDeciCan, piDeciPre, piDeciDto;


    // Datos para poder grabar la LINEA en el PEDIDO.
    private int piTivCli, piXXRuta, piXXOrden;

    // Residuos
    private Residuos oResiduos;

    // Para coger la POSICION GPS
    public ServicioGPS ServGPS;

    // Funcion NUEVALINEA
    private boolean NuevaLinea(PedidosLin pLineaLocal, boolean pAuditarAlta, boolean pAuditarModificar){
        // Inserts a new line from the dialog, numbered after the last one, plus its lot lines, a
        // stock movement and optional audit records. pAuditarAlta writes audit code 979 and
        // pAuditarModificar code 978; both may be written. Returns false when the next line number
        // is above 999, or on any exception.
        boolean plRdo = true;


        try {
            String pcClasesArtPEDIDOSLIN="";
            int gTR=0, cTR=0;
            float cTarifaTR=0;
            Residuos vResiduos;
            // Residue data stays 0 when CAM position 9 is not "0" and the header lacks residue
            // type or residue. Otherwise it comes from the line's group, and oResiduos is left
            // null when that group does not exist.
            if (!oAgente.getCAM().substring(8,9).trim().equals("0")
                    && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                // No es necesario pedir ninguna clase de residuos
            } else {
                gTR = pLineaLocal.getGTR();
                // Leemos el grupo de residuos
                vResiduos = gestorTR.leeGrupoTR(gTR);
                oResiduos = vResiduos;  // Lo dejo a Nullo si NO existe
                if (vResiduos != null) {
                    cTR=StringToInteger(vResiduos.getTipo());
                    cTarifaTR=oResiduos.getImporte();
                }
            }

            String pcEnv_Tv="0", pcEnva_Tv="0", pcEngv_Tv="0", pcEnpv_Tv="0", pcEnbv_Tv="0", pcEmpv_Tv="0";
            float pdEnva_t=0, pdEngv_t=0, pdEnpv_t=0, pdEnbv_t=0, pdEmpv_t=0, pdEnv_t=0;
            boolean plPEDIDO_OFERTA=(oPedidosCab.getDocDoc().trim().equals("Pedido"));
            // Same container rule as RegrabaLinea: no tares on order documents or without
            // containers.
            if (plPEDIDO_OFERTA || oGeneral.getEnvases().trim().equals("0")) {
                // NO LEE NINGUN ARTICULO PARA LOS ENVASES

            } else {
                // Saco datos de los Envases
                if (oArticulo.getEAlm().trim().equals("") || oArticulo.getEAlm().trim().equals("-1")) {
                    // No hay Envase
                } else {
                    if (leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm())) == true) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()), true);
                        pdEnva_t=oArtEnv.getTara();
                        pcEnva_Tv=oArtEnv.getVArTara();
                    }
                }
                if (oArticulo.getEBas().trim().equals("") || oArticulo.getEBas().trim().equals("-1")) {
                    // No hay Envase
                } else {
                    if (leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas())) == true) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()), true);
                        pdEnv_t=oArtEnv.getTara();
                        pcEnv_Tv=oArtEnv.getVArTara();
                    }
                }
                if (oArticulo.getELog().trim().equals("") || oArticulo.getELog().trim().equals("-1")) {
                    // No hay Envase
                } else {
                    if (leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog())) == true) {
                        oArtEnv = gestorART.leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()), true);
                        pdEngv_t=oArtEnv.getTara();
                        pcEngv_Tv=oArtEnv.getVArTara();
                    }
                }
                if (oArticulo.getECom().trim().equals("") || oArticulo.getECom().trim().equals("-1")) {
                    // No hay Envase
                } else {
                    if (leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom())) == true) {
                        oArtEnv = gestorART.leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()), true);
                        pdEnpv_t=oArtEnv.getTara();
                        pcEnpv_Tv=oArtEnv.getVArTara();
                    }
                }
                if (oArticulo.getECsm().trim().equals("") || oArticulo.getECsm().trim().equals("-1")) {
                    // No hay Envase
                } else {
                    if (leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm())) == true) {
                        oArtEnv = gestorART.leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()), true);
                        pdEnbv_t=oArtEnv.getTara();
                        pcEnbv_Tv=oArtEnv.getVArTara();
                    }
                }
                if (oArticulo.getEPes().trim().equals("") || oArticulo.getEPes().trim().equals("-1")) {
                    // No hay Envase
                } else {
                    if (leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes())) == true) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()), true);
                        pdEmpv_t=oArtEnv.getTara();
                        pcEmpv_Tv=oArtEnv.getVArTara();
                    }
                }
            }

            pLineaLocal.setEnvAlmTar(pdEnva_t);
            pLineaLocal.setEnvBasTar(pdEnv_t);
            pLineaLocal.setEnvLogTar(pdEngv_t);
            pLineaLocal.setEnvComTar(pdEnpv_t);
            pLineaLocal.setEnvCsmTar(pdEnbv_t);
            pLineaLocal.setEnvPesTar(pdEmpv_t);
            pLineaLocal.setEnvAlmTaV(pcEnva_Tv);
            pLineaLocal.setEnvBasTaV(pcEnv_Tv);
            pLineaLocal.setEnvLogTaV(pcEngv_Tv);
            pLineaLocal.setEnvComTaV(pcEnpv_Tv);
            pLineaLocal.setEnvCsmTaV(pcEnbv_Tv);
            pLineaLocal.setEnvPesTaV(pcEmpv_Tv);


            // The article's classes are stored on the line as text produced by ClasesArtString.
            pcClasesArtPEDIDOSLIN=gestorART.ClasesArtString(gestorART.ClasesART(pLineaLocal.getArticulo(),pLineaLocal.getPress()));    // Pongo las clases de esta línea en el pedido
            String clave_ap= pLineaLocal.getFcClaveAP();
            int lNEXTLinea=gestorPEDLIN.LineaNEXT(pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero);
            // Line numbers are written with three digits, so 999 is the last one allowed.
            if (lNEXTLinea > 999) {
                AvisoChulo("", "Máximo numero de lineas ya grabadas", "");
                plRdo = false;
            } else {
                // Tipo de IVA del cliente, si lo tiene
                int vTIVAArt=oArticulo.getTiva();
                String vcPelTipoIva=oArticulo.getcTipoIva();
                // Customer VAT overrides the article's. Example: piTivCli 3 gives TIVA 3 and the
                // type text "03100000", passed through MdShared.RPAD to 40.
                if (piTivCli!=-1) {
                    vTIVAArt=piTivCli;
                    vcPelTipoIva = MdShared.RPAD(String.format(Locale.getDefault(), "%02d", piTivCli) + "100000",40);

                }

                //  Dto por PRONTO PAGO.
                if (oGeneral.getcVar2().substring(6,7).trim().equals("0") ){           // NO APLICAN DTOS por Prontopago
                    // No hay que hacer NADA!
                } else {
                    // Same merma discount rule as RegrabaLinea, written as its negation.
                    if (oPedidosCab.getdDtoMer() == 0 || !oPedidosCab.getDos().trim().equals("0") || !(pLineaLocal.getOfeCla().trim().equals("") || pLineaLocal.getOfe().trim().equals("0")) || !(pLineaLocal.getPrECla().trim().equals("") || pLineaLocal.getPrE().trim().equals("0")) || !(pLineaLocal.getCoECla().trim().equals("") || pLineaLocal.getCoE().trim().equals("0")) ||
                            !((oPedidosCab.getTipoDoc().trim().equals("V") && pLineaLocal.getCan() < 0) || (!oPedidosCab.getTipoDoc().trim().equals("V") && pLineaLocal.getCan() > 0)) || pLineaLocal.getDto() != 0 || pLineaLocal.getProm() != 0 || !oPedidosCab.getProveedor().trim().equals("") ) {
                        // No hay que hacer NADA!
                    } else {
                        pLineaLocal.setTDto("%");
                        pLineaLocal.setDto(oPedidosCab.getdDtoMer());
                        pLineaLocal.setProm(0);
                        if (oGeneral.getcVar2().substring(6,7).trim().equals("2") ){
                            pLineaLocal.setProm(4);
                        }
                    }
                }

                // Numbers and fixed values are written inline. Text fields go as "?" and are bound
                // from argsLin in order, so the VALUES list, argsLin and the column list must stay
                // aligned.
                int sigId = gestorPEDLIN.siguienteID();
                String cadena = String.format(Locale.getDefault(),"%d", sigId) + "," +
                        "?,"  +
                        String.format(Locale.getDefault(), "%04d",pLineaLocal.getEje()) + "," +
                        "?,"  +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getCen())  + "," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getTer())  + "," +
                        String.format(Locale.getDefault(), "%f", pLineaLocal.getNum()).replace(",",".")  + "," +
                        String.format(Locale.getDefault(), "%03d", lNEXTLinea) + "," +
                        String.format(Locale.getDefault(), "%d", 0) + "," +
                        "?," +
                        pLineaLocal.getPress() + ",?,?,?," +
                        String.format(Locale.getDefault(), "%d", vTIVAArt) + ",?," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getSecc()) + "," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getDiv()) + "," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getFam()) + "," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getSf()) + "," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getGru()) + "," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getFab()) + "," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getMar()) + "," +
                        "?," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getMedi()) + "," +
                        FloatToString(pLineaLocal.getMulti(), 2) + "," +
                        FloatToString(pLineaLocal.getUCom(), 0) + "," +
                        FloatToString(pLineaLocal.getULog(), 0) + "," +
                        FloatToString(pLineaLocal.getULoB(), 0) + "," +
                        FloatToString(pLineaLocal.getCalB(), 0)  + "," +
                        FloatToString(pLineaLocal.getUAlm(), 2) + "," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getUnd()) + "," +
                        FloatToString(pLineaLocal.getCANAlm(), 2) + "," +
                        FloatToString(pLineaLocal.getCANBas(), 2) + "," +
                        FloatToString(pLineaLocal.getCANLog(), 2) + "," +
                        FloatToString(pLineaLocal.getCANCom(), 2) + "," +
                        FloatToString(pLineaLocal.getCANCsm(), 2) + "," +
                        FloatToString(pLineaLocal.getCan(), piDeciCan) + "," +
                        "?,"  +
                        String.format(Locale.getDefault(), "%d",pLineaLocal.getEnvAlmPrs()) + "," +
                        FloatToString(pLineaLocal.getEnvAlmTar(), 2)  + ",?," +
                        FloatToString(pLineaLocal.getEnvAlmCan(), piDeciCan) + ",?,"  +
                        String.format(Locale.getDefault(), "%d",pLineaLocal.getEnvBasPrs()) + "," +
                        FloatToString(pLineaLocal.getEnvBasTar(), 2)  + ",?," +
                        FloatToString(pLineaLocal.getEnvBasCan(), piDeciCan) + ",?,"  +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getEnvLogPrs()) + "," +
                        FloatToString(pLineaLocal.getEnvLogTar(), 2) + ",?," +
                        FloatToString(pLineaLocal.getEnvLogCan(), piDeciCan) + ",?,"  +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getEnvComPrs()) + "," +
                        FloatToString(pLineaLocal.getEnvComTar(), 2) + ",?," +
                        FloatToString(pLineaLocal.getEnvComCan(), piDeciCan) + ",?,"  +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getEnvCsmPrs()) + "," +
                        FloatToString(pLineaLocal.getEnvCsmTar(), 2) + ",?," +
                        FloatToString(pLineaLocal.getEnvCsmCan(), piDeciCan) + ",?,"  +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getEnvPesPrs()) + "," +
                        FloatToString(pLineaLocal.getEnvPesTar(), 2) + ",?," +
                        FloatToString(pLineaLocal.getEnvPesCan(), piDeciCan) + "," +
                        FloatToString(pLineaLocal.getTara(), piDeciCan) + "," +
                        FloatToString(pLineaLocal.getPrecio(), piDeciPre) + ",?," +
                        ((!pLineaLocal.getTDto().trim().equals("I"))?(FloatToString(pLineaLocal.getDto(), piDeciDto)):(FloatToString(pLineaLocal.getDto(), piDeciPre))) + ",?," + // Si es Importe, con los decimales del precio
                        FloatToString(pLineaLocal.getIPV(), 6) + "," +
                        String.format(Locale.getDefault(), "%d", gTR) +"," +
                        String.format(Locale.getDefault(), "%d", cTR) +"," +
                        FloatToString(cTarifaTR, 6) +",?,?,?," +
                        FloatToString(pLineaLocal.getFianza(), 2) + "," +
                        FloatToString(pLineaLocal.getPesAlm(), 3) + "," +
                        FloatToString(pLineaLocal.getPesLog(), 3) + "," +
                        FloatToString(pLineaLocal.getPesCom(), 3) + "," +
                        FloatToString(pLineaLocal.getPesCsm(), 3) + "," +
                        FloatToString(pLineaLocal.getVolAlm(), 3) + "," +
                        FloatToString(pLineaLocal.getVolLog(), 3) + "," +
                        FloatToString(pLineaLocal.getVolCom(), 3) + "," +
                        FloatToString(pLineaLocal.getVolCsm(), 3) + "," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getProm()) + ",?,?,?," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getCoETip()) + "," +
                        FloatToString(pLineaLocal.getCoEVal(), 3) + "," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getCoEApli()) + "," +
                        FloatToString(pLineaLocal.getCoEPreRES(), 3) + ",?," +
                        FloatToString(pLineaLocal.getCoEDtoRES(), 3) + "," +
                        FloatToString(pLineaLocal.getCoEPreAJU(), 3) + ",?,?,?,"  +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getOfeTip()) + "," +
                        FloatToString(pLineaLocal.getOfeValor(), 3) + "," +
                        FloatToString(pLineaLocal.getOfeAdi(), 3) + "," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getOfeApli()) + "," +
                        FloatToString(pLineaLocal.getOfePreRES(), 3) + ",?," +
                        FloatToString(pLineaLocal.getOfeDtoRES(), 3) + ",?,?,?," +
                        String.format(Locale.getDefault(), "%d", pLineaLocal.getPrETipo()) + "," +
                        FloatToString(pLineaLocal.getPrEVal(), 3) + "," +
                        FloatToString(pLineaLocal.getPrEAdi(), 3) + ",?,?,?," +
                        FloatToString(pLineaLocal.getPrTarifa(),piDeciPre) + ",?,?," +
                        FloatToString(pLineaLocal.getUndCan(), 4) + "," +
                        FloatToString(pLineaLocal.getUndTol(), 4) + "," +
                        FloatToString(pLineaLocal.getTamU(), 6) + "," +
                        FloatToString(pLineaLocal.getTamC(), 6) + "," +
                        FloatToString(pLineaLocal.getPrAju(), piDeciPre) + "," +
                        "?,?,'', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'',?,?, ?,?, " + MdShared.floatToString(pLineaLocal.getdPrEExterna(),5) + ", ?," + pLineaLocal.getiReserva() + ")";

                Object[] argsLin = new Object[] {
                        pLineaLocal.getPed(),
                        pLineaLocal.getSer(),
                        pLineaLocal.getArticulo(),
                        pLineaLocal.getSiPress(),
                        pLineaLocal.getSiDOS(),
                        pLineaLocal.getDesc(),
                        pLineaLocal.getTipArt(),
                        pLineaLocal.getSiUnd(),
                        pLineaLocal.getEnvAlmCod(),
                        pLineaLocal.getEnvAlmTaV(),
                        pLineaLocal.getEnvBasCod(),
                        pLineaLocal.getEnvBasTaV(),
                        pLineaLocal.getEnvLogCod(),
                        pLineaLocal.getEnvLogTaV(),
                        pLineaLocal.getEnvComCod(),
                        pLineaLocal.getEnvComTaV(),
                        pLineaLocal.getEnvCsmCod(),
                        pLineaLocal.getEnvCsmTaV(),
                        pLineaLocal.getEnvPesCod(),
                        pLineaLocal.getEnvPesTaV(),
                        pLineaLocal.getTDto(),
                        pLineaLocal.getDtoPP(),
                        pLineaLocal.getEsEnv(),
                        pLineaLocal.getDep(),
                        pLineaLocal.getFia(),
                        pLineaLocal.getRet(),
                        pLineaLocal.getCoE(),
                        pLineaLocal.getCoECla(),
                        pLineaLocal.getCoETipRES(),
                        pLineaLocal.getCoELab(),
                        pLineaLocal.getOfe(),
                        pLineaLocal.getOfeCla(),
                        pLineaLocal.getOfeTipRES(),
                        pLineaLocal.getOfeLabel(),
                        pLineaLocal.getPrE(),
                        pLineaLocal.getPrECla(),
                        pLineaLocal.getTrz(),
                        pLineaLocal.getRecu(),
                        pLineaLocal.getForNum(),
                        pLineaLocal.getInci(),
                        pLineaLocal.getUltVta(),
                        pLineaLocal.getTeleventa(),
                        pLineaLocal.getClaveLP(),
                        pLineaLocal.getcPrEApliFra(),
                        vcPelTipoIva,
                        pcClasesArtPEDIDOSLIN,
                        clave_ap,
                        pLineaLocal.getcPrERefeEsta()
                };

                String sql =  "INSERT INTO PedidosLin"+
                        "(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , "+
                        "fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , "+
                        "fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,"+
                        "fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , "+
                        "fdULoB , fdCalB ,"+
                        "fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog , "+
                        " fdCANCom , fdCANCsm , fdCan ,"+
                        "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,"+
                        "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,"+
                        "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,"+
                        "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,"+
                        "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,"+
                        "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,"+
                        "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,"+
                        "fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm "+
                        ",fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm "+
                        ",fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli "+
                        ",fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe "+
                        ",fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES "+
                        ",fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi "+
                        ", fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan "+
                        ", fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva,  fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva ) " +
                        "VALUES (" + cadena;
                // From here the line exists; lot rows, stock and audit records follow.
                db.execSQL(sql, argsLin);

                // Grabamos Trz
                if (oArticulo.getTrz().trim().equals("1")) {
                    // Es un ARTICULO CON TRAZABILIDAD
                    if (pcTipoTRZ.trim().equals("0") || !pLineaLocal.getTrz().trim().equals("1")) {
                        // NO SE TIENE NADA DE TRAZABILIDAD
                    } else {
                        // Lot rows go to PedLinTRZ with the new line number and subline 0. TmpONE
                        // is emptied afterwards so the next line starts without lots.
                        Cursor cRS = db.rawQuery("SELECT * FROM TmpONE ORDER BY fiONE_ind", null);
                        if(cRS.moveToFirst()) {
                            do{
                                int sigTRZ = gestorPEDLINTRZ.siguienteID();
                                int lNEXTLinea2 = gestorPEDLINTRZ.LineaNEXT(pLineaLocal.getPed(), pLineaLocal.getEje(), pLineaLocal.getSer(), pLineaLocal.getCen(), pLineaLocal.getTer(), pLineaLocal.getNum());

                                String sql2 =  "INSERT INTO PedLinTRZ" +
                                        "(fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, "+
                                        "fiTRZNum, fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab) " +
                                        "VALUES (" + String.format(Locale.getDefault(),"%d", sigTRZ) + ",?," +
                                        String.format(Locale.getDefault(), "%04d",pLineaLocal.getEje()) + ",?,"  +
                                        String.format(Locale.getDefault(), "%d", pLineaLocal.getCen())  + "," +
                                        String.format(Locale.getDefault(), "%d", pLineaLocal.getTer())  + "," +
                                        String.format(Locale.getDefault(), "%f", pLineaLocal.getNum()).replace(",",".")  + "," +
                                        String.format(Locale.getDefault(), "%03d", lNEXTLinea) + "," +
                                        String.format(Locale.getDefault(), "%d", 0) +  "," +      // no metemos la subL en el pedido.
                                        String.format(Locale.getDefault(), "%d", lNEXTLinea2) + "," +
                                        FloatToString((float)cRS.getInt(12),0) + "," + // fdTRZUnd
                                        FloatToString(0,4) + "," +  // fdTRZSin
                                        FloatToString(cRS.getFloat(11),piDeciCan)+  "," +    //fdTRZCan
                                        "?," +    //fcTRZLote
                                        "?," +    //fcTRZFCad
                                        "?," +    //fcTRZFCon
                                        "?," +    //fcTRZFEnv
                                        "?)";           //fcTRZFFab

                                db.execSQL(sql2, new Object[] {
                                        pLineaLocal.getPed(),
                                        pLineaLocal.getSer(),
                                        MdShared.LoteBD(cRS.getString(4).trim(),20),
                                        cRS.getString(5),
                                        cRS.getString(6),
                                        cRS.getString(7),
                                        cRS.getString(8)
                                });

                                if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                    // He grabado la linea y la TRZ tengo los datos -- ENTREGA a CUENTA
                                    String xccCod = pLineaLocal.getPed();
                                    int xciEje = pLineaLocal.getEje();
                                    String xccSer = pLineaLocal.getSer();
                                    int xciCen = pLineaLocal.getCen();
                                    int xciTer = pLineaLocal.getTer();
                                    float xcdNum = pLineaLocal.getNum();
                                    // Grabo el numero de línea en los datos de la línea de Pedido para la IMPRESORA
                                    GrabaOrdenImp(xccCod, xciEje, xccSer, xciCen, xciTer, xcdNum, oArticulo.getCodigo(), oArticulo.getPrese());     // Grabamos contra el artículo.
                                    ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(),cRS.getFloat(11),cRS.getInt(12),pLineaLocal.getRecu(),0,0,"R",cRS.getString(4),cRS.getString(5),cRS.getString(6),cRS.getString(7),cRS.getString(8));
                                }
                            }while(cRS.moveToNext());
                        }
                        cRS.close();
                        // Borro el contenido de TMPONE
                        db.delete("TmpONE",null,null);

                    }
                }

                // ACTUALIZA EXISTENCIAS
                if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), pLineaLocal.getCan(), pLineaLocal.getUnd(), pLineaLocal.getRecu(), 0, 0, "R");
                }

                if (pAuditarAlta) {
                    // The audit text looks like "Lin:004 Art:<code>/001 Can:… Pre:… Dto:…" and is
                    // padded and then cut to 40 characters.
                    String pcDescAudiAlta = "Lin:" + String.format(Locale.getDefault(), "%03d", lNEXTLinea) + " Art:" + pLineaLocal.getArticulo().trim() + "/" + String.format(Locale.getDefault(), "%03d",pLineaLocal.getPress()) + " Can:" + MdShared.fFormataVer(pLineaLocal.getCan(), piDeciCan).trim() + " Pre:" + MdShared.fFormataVer(pLineaLocal.getPrecio(), piDeciPre).trim() + " Dto:" + MdShared.fFormataVer(pLineaLocal.getDto(),piDeciDto).trim();
                    pcDescAudiAlta = MdShared.RPAD(pcDescAudiAlta,40);
                    if (pcDescAudiAlta.length() > 40) {
                        pcDescAudiAlta = pcDescAudiAlta.substring(0, 40);   // Lo dejo en 40
                    }

                    ServGPS = null;
                    if (plshServicioGPS) {
                        ServGPS = new ServicioGPS(getActivity());
                    }


                    // The GPS variant is used only when the GPS service is enabled and can give a
                    // location; otherwise the plain audit is written.
                    if (ServGPS == null || !ServGPS.canGetLocation()) {
                        gestorAUDI.Graba(979,
                                oPedidosCab.getCliente(),
                                oPedidosCab.getDE(),
                                piXXRuta,
                                piXXOrden,
                                pcShPedido,
                                pcShSerie,
                                piShCentro,
                                StringToInteger(pcShEmisor),
                                pdShNumero,
                                oPedidosCab.getAge(),
                                0.0F,
                                pcDescAudiAlta);
                    } else {
                        gestorAUDIGPS.Graba(979,
                                oPedidosCab.getCliente(),
                                oPedidosCab.getDE(),
                                piXXRuta,
                                piXXOrden,
                                pcShPedido,
                                pcShSerie,
                                piShCentro,
                                StringToInteger(pcShEmisor),
                                pdShNumero,
                                oPedidosCab.getAge(),
                                0.0F,
                                pcDescAudiAlta,
                                ServGPS.getLatitude(),
                                ServGPS.getLongitude());
                    }
                    if(ServGPS != null) {
                        ServGPS.stopUsingGPS();
                    }
                }

                if (pAuditarModificar) {

                    String pcDescAudiAlta = "Lin:" + String.format(Locale.getDefault(), "%03d", lNEXTLinea) + " Art:" + pLineaLocal.getArticulo().trim() + "/" + String.format(Locale.getDefault(), "%03d",pLineaLocal.getPress()) + " Can:" + MdShared.fFormataVer(pLineaLocal.getCan(), piDeciCan).trim() + " Pre:" + MdShared.fFormataVer(pLineaLocal.getPrecio(), piDeciPre).trim() + " Dto:" + MdShared.fFormataVer(pLineaLocal.getDto(),piDeciDto).trim();
                    pcDescAudiAlta = MdShared.RPAD(pcDescAudiAlta,40);
                    if (pcDescAudiAlta.length() > 40) {
                        pcDescAudiAlta = pcDescAudiAlta.substring(0, 40);   // Lo dejo en 40
                    }

                    // ServGPS is created here only when the alta block did not leave one.
                    if (ServGPS == null && plshServicioGPS) {
                        ServGPS = new ServicioGPS(getActivity());
                    }

                    if (ServGPS == null || !ServGPS.canGetLocation()) {
                        gestorAUDI.Graba(978,
                                oPedidosCab.getCliente(),
                                oPedidosCab.getDE(),
                                piXXRuta,
                                piXXOrden,
                                pcShPedido,
                                pcShSerie,
                                piShCentro,
                                StringToInteger(pcShEmisor),
                                pdShNumero,
                                oPedidosCab.getAge(),
                                0.0F,
                                pcDescAudiAlta);
                    } else {
                        gestorAUDIGPS.Graba(978,
                                oPedidosCab.getCliente(),
                                oPedidosCab.getDE(),
                                piXXRuta,
                                piXXOrden,
                                pcShPedido,
                                pcShSerie,
                                piShCentro,
                                StringToInteger(pcShEmisor),
                                pdShNumero,
                                oPedidosCab.getAge(),
                                0.0F,
                                pcDescAudiAlta,
                                ServGPS.getLatitude(),
                                ServGPS.getLongitude());
                    }
                    if(ServGPS != null) {
                        ServGPS.stopUsingGPS();
                    }
                }

            }

        } catch (Exception e) {
            plRdo=false;
            AvisoChulo("ERROR (NuevaLinea)", e.getMessage(), "");
        }
        return plRdo;
    }
	
	/**
	 * Hides the soft keyboard through the window setting and, when a view has focus, through the
	 * input manager.
	 */
	public void OcultaTeclado() {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Obtenemos su gestor
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		// Obtenemos la vista que tiene el foco
		View v = getActivity().getCurrentFocus();

		// Y le decimos al gestor que oculte el teclado
		if (v != null)
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

	}

	/**
	 * Single connection opened by AbrirBD and shared with every manager and dialog; Salida closes
	 * it.
	 */
	private SQLiteDatabase db = null;

	/**
	 * Opens the writable database. Returns false with a toast on failure, which stops
	 * onCreateView's load chain.
	 */
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(getActivity());
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Exception ee = e;
			Toast.makeText(getActivity(), ee.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}
	}

	/**
	 * Builds every manager over db, so it must follow AbrirBD. Errors only show a toast, leaving
	 * the later managers null.
	 */
	private void CargaGestores() {
		try {
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gestorCLI = new GestorCliente(db);
			gestorNECli = new GestorNECli(db);
			gestorART = new GestorArt(db);
			gestorPEDCAB = new GestorPedCAB(db);
			gestorPEDLIN = new GestorPedLIN(db);
			gestorPEDLINTRZ = new GestorPedLinTRZ(db);

			gestorTMPIVAS = new GestorTmpIvas(db);
			gestorOFERTA = new GestorOfertas(db);
			gestorPROMEXT = new GestorPromExt(db);

			gestorTR = new GestorResiduos(db);

			gestorAUDI = new GestorAuditoria(db);
			gestorAUDIGPS = new GestorAuditoriaGPS(db);
			gestorORDRUT = new GestorOrdRutas(db);

			gestorALMA = new GestorAlmacen(db);

			gestorALMATRZ = new GestorAlmacenTRZ(db);

			gestorALMAWW = new GestorAlmaWW(db);

			gestorALMAWWTRZ = new GestorAlmaWWTRZ(db);

			gestorONE = new GestorTmpONE(db);

			gestorARTDAT = new GestorArtiDat(db);

			gestorRENTA = new GestorRenta(db);

		} catch (Exception e) {
			Exception ee = e;
			Toast.makeText(getActivity(), "" + ee, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Reads preferences "parametros": company, delegation, GPS flag, licence, notices
	 * acknowledged, modify mode and web-service flag. It also builds the web-service URL from the
	 * "externa" host and the "puertoWS" port. It is called from onCreateView and again from
	 * onCreateOptionsMenu.
	 */
	public void leeParametros() {
		SharedPreferences prefs1 = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);

		pcShEmpresa = prefs1.getString("empresa", "");
		pcshDelegacion = prefs1.getString("delegacion", "0");

		plshServicioGPS = prefs1.getBoolean("sdGPS", false);

		pcShLicencia = prefs1.getString("licencia", "");

		plYaAviso = prefs1.getBoolean("avisoficha", false);

		plFichaModifica = prefs1.getBoolean("ModFicha", false);

		pcShURL = "http://" + prefs1.getString("externa", "") + ":"
				+ prefs1.getString("puertoWS", "") + "/wsa/wsa1";

		plTieneWS = prefs1.getBoolean("tieneWS", false);

	}

	/**
	 * Loads general settings and caches the decimal counts used when formatting SQL values.
	 */
	private boolean CargaGenerales() {
		try {
			oGeneral = gestorGEN.leeGeneral();
			piDeciCan = oGeneral.getDeciCan();
			piDeciDto = oGeneral.getDeciDto();
			piDeciPre = oGeneral.getDeciPre();
			return true;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}
	}

	/**
	 * The agent comes from the agent code stored in general settings; a null agent counts as
	 * failure.
	 */
	private boolean CargaAgente() {
		try {
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			return oAgente != null;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}
	}

	/**
	 * Leaves oTabRenta null when no profitability table exists; DialogoLin2 passes it to the
	 * dialog as it is.
	 */
	private void CargaTabRenta() {
		try {

			if (gestorRENTA.HayTabla()) {
				oTabRenta = gestorRENTA.leeTabRenta();
			}

		} catch (Exception e) {
			Toast.makeText(getActivity(), "CargaRenta() " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

	}


	/**
	 * DE is formatted here without padding.
	 */
	private boolean CargaCliente() {
		try {
			oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(), "%d",piDE));
			return oCliente != null;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}
	}

	/**
	 * The first parameter carries the order code.
	 */
	private boolean leePedido(String pcEmpresa, int piEje, String pcSer,
							  int piCen, int piTer, float pfNum) {
		try {
			oPedidosCab = gestorPEDCAB.leePedido(pcEmpresa, piEje, pcSer, piCen,
					piTer, pfNum);
			return oPedidosCab != null;
		} catch (Exception e) {
			Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}
	}

	/**
	 * Only tests that the article exists; the caller reads it again.
	 */
	private boolean leeArt(String pcArticulo, String pcPress) {
		try {
			return gestorART.leeArt(pcArticulo, pcPress, true) != null;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}
	}

	/**
	 * Counts the rows a query returns by walking the cursor, so it works with plain SELECT *
	 * queries; aArgs binds the "?" placeholders. Returns -1 if reading the cursor throws; an error
	 * inside rawQuery itself propagates to the caller.
	 */
	public int ExecuteScalar(String sqlSelectCount, String... aArgs) {

		Cursor cr = db.rawQuery(sqlSelectCount, aArgs);
		int result = 0; // numero de filas devueltas
		try {
			if (cr.moveToFirst()) {
				do {
					result++;
				} while (cr.moveToNext());
			}
			cr.close();
		} catch (Exception e1) {

			cr.close();
			result = -1; // Se produjo algún error
		}

		return result;
	}

	
	/**
	 * Closes the database and its helper, then ends the activity with RESULT_OK. Nothing in this
	 * fragment may use db afterwards.
	 */
	private void Salida() {
		if (db != null)
			db.close();
		myBDAdapter.close();

		getActivity().setResult(Activity.RESULT_OK);

		getActivity().finish();
	}

	/**
	 * Passes the code through MdShared.LPAD to 10 before asking the manager.
	 */
	private boolean TienePrese(String pcArt) {
		pcArt = MdShared.LPAD(pcArt, 10);
		return gestorART.TienePrese(pcArt);
	}

	/**
	 * Formats a quantity as text. The second argument is used as the width of the integer part,
	 * taken from the first characters of a 7-wide "%7d" text. The third is the number of decimals.
	 * Negative values are formatted as positive and then prefixed with "-".
	 */
	private String fFormataCan(Float pfCan, int DeciCan, int DeciDto) {
		String lcCan, lcDeci;
		boolean negativo = false;

		if (pfCan < 0) {
			pfCan = 0 - pfCan;
			negativo = true;
		}

		lcCan = MdShared.LPAD(MdShared.RPAD(
				String.format(Locale.getDefault(), "%7d", pfCan.intValue()), 7)
				.substring(0, DeciCan).trim(), DeciCan);

		Float pf1 = pfCan - pfCan.intValue();

		// Decimals come from "%.5f" of the fraction, skipping its first two characters. Example:
		// 0.25 prints "0.25000" (or with a comma), characters 2 onwards give "25000", and two
		// decimals keep "25".
		lcDeci = MdShared.RPAD(
				String.format(Locale.getDefault(), "%.5f", pf1).substring(2, String.format(Locale.getDefault(), "%.5f", pf1).length()),
				5).substring(0, DeciDto);

		if (DeciDto != 0)
			lcCan = lcCan + "," + lcDeci;

		return ((negativo == true) ? "-" + lcCan.trim() : lcCan);

	}

	/**
	 * Commas become dots before parseInt, so "12" gives 12 while "1,5" is not an integer and gives
	 * 0. Null throws NullPointerException, which is not caught here.
	 */
	private int StringToInteger(String pcNum) {

		int piReturn = 0;

		try {

			piReturn = Integer.parseInt(pcNum.trim().replace(",", "."));

		} catch (NumberFormatException nfe) {

			piReturn = 0;

		}

		return piReturn;

	}

	/**
	 * Commas become dots: "-3,50" gives -3.5, and unparseable text gives 0. Null throws.
	 */
	private float StringToFloat(String pcNum) {

		float piReturn = 0;

		try {

			piReturn = Float.parseFloat(pcNum.trim().replace(",", "."));

		} catch (NumberFormatException nfe) {

			piReturn = 0;

		}

		return piReturn;

	}

	/**
	 * Always "%f", six decimals, with the locale's decimal comma turned into a dot, whatever
	 * piLong says: 2.5 gives "2.500000".
	 */
	private String FloatToString(float pfNum, int piLong) {

		return (String.format(Locale.getDefault(), "%f", pfNum).replace(",", "."));
	}

	/**
	 * Information dialog with a single Aceptar button. It does not wait, so the caller carries on
	 * right after show().
	 */
	public void AvisoChulo(String pcTit, String pcMsg1, String pcMsg2) {
		customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		TextView text = (TextView) customDialog.findViewById(R.id.tvTitulo);
		text.setText(pcTit);
		text = (TextView) customDialog.findViewById(R.id.tvMsj1);
		text.setText(pcMsg1);
		text = (TextView) customDialog.findViewById(R.id.tvMsj2);
		text.setText(pcMsg2);
		LinearLayout ly1 = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout ly2 = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

		text = (TextView) customDialog.findViewById(R.id.tvMsj1);
		text.setText(pcMsg1);

		ly1.setVisibility(View.GONE);
		ly2.setVisibility(View.VISIBLE);

		Button btYes = (Button) customDialog.findViewById(R.id.btAceptar);
		btYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});

		customDialog.show();
	}

	/**
	 * Notices dialog with the notice text plus the list of suggested articles and their count; the
	 * list section is hidden when piSize is 0. Tapping an article opens a new line dialog for it.
	 * Aceptar stores the acknowledgement so that llenalist is not run again.
	 */
	public void dialogoAviso(String pcTit, String pcMsg1, String pcMsg2,
			 ArtListAdapter dataAdapter) {
		customDialog3 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
		customDialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog3.setCancelable(false);
		customDialog3.setContentView(R.layout.dialgo_avisofi);

		TextView text = (TextView) customDialog3.findViewById(R.id.tvTitulo);
		text.setText(pcTit);
		text = (TextView) customDialog3.findViewById(R.id.tvMsj1);
		text.setText(pcMsg1);
		text = (TextView) customDialog3.findViewById(R.id.tvMsj2);
		text.setText(pcMsg2);



		ListView lista = (ListView) customDialog3.findViewById(R.id.listView1);
		lista.setAdapter(dataAdapter);

		text = (TextView) customDialog3.findViewById(R.id.textView2);
		text.setText("(" + piSize + ")");

		LinearLayout ly = (LinearLayout) customDialog3.findViewById(R.id.lyreferencias);
		if (piSize == 0) {
			ly.setVisibility(View.GONE);
		}

		ly = (LinearLayout) customDialog3.findViewById(R.id.lyBtAcep);

		text = (TextView) customDialog3.findViewById(R.id.tvMsj1);
		text.setText(pcMsg1);

		ly.setVisibility(View.VISIBLE);

		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Al pulsar una referencia se abre su linea si el articulo existe
				ArtListAdapter ad = (ArtListAdapter) adapterView.getAdapter();

				String codigo = ad.getCodigo(position);
				String press = String.valueOf(ad.getPress(position));

				if (codigo.trim().equals("") || press.trim().equals(""))
					return;

				// In modify mode taps on the list do nothing. Otherwise the article must exist and
				// must not already be confirmed in the document; ComprobarArt may block on its
				// question.
				if (!plFichaModifica) {

					if (gestorART.Existe(codigo, press)) {

						ComprobarArt(pcShPedido);

						if (plArtRepe == false) {

							DialogoLin2("", "", 0, 0, codigo,
									Integer.parseInt(press));
						} else
							NoRepeArt();

					} else {

						AvisoChulo("", "Articulo no existe", "");

					}
				}

			}

		});

		final Button btClose = (Button) customDialog3
				.findViewById(R.id.btAceptar);
		btClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				siAvisoShared(true);

				plYaAviso = true;
				customDialog3.dismiss();

			}
		});
		customDialog3.show();
	}

	/**
	 * commit writes the flag synchronously before returning.
	 */
	private void siAvisoShared(boolean plFlag) {

		SharedPreferences prefs1 = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs1.edit();

		editor.putBoolean("avisoficha", plFlag);

		editor.commit();

	}

	/**
	 * Reads an article attribute into oArtiDat; returns false when it is absent or on error.
	 */
	private boolean leeArtDat(String pcArt, String pcAtriCod) {
		boolean flag;
		try {
			this.oArtiDat = this.gestorARTDAT.leer(pcArt, pcAtriCod);
			if (oArtiDat != null) {
				flag = true;
			} else {
				flag = false;
			}
			return flag;
		} catch (Exception localException) {

			Toast.makeText(getActivity(), localException.getMessage(),
					Toast.LENGTH_LONG).show();
		}
		return false;
	}

	/**
	 * Removes a line only while it is still flagged Televenta "1", meaning created from statistics
	 * and not confirmed, then renumbers the order's lines. It uses the document fields of
	 * oPedidosLin, the line last loaded by LineaArticulo.
	 */
	private void AnulaLineaTeleventa(int piECN , int piLIN ) {

		try {

			if (oPedidosLin.getTeleventa().trim().equals("1")) {

				gestorPEDLIN.QuitaLin(pcShPedido, piECN, piLIN,
						oPedidosLin.getEje(), oPedidosLin.getSer(),
						oPedidosLin.getCen(), oPedidosLin.getTer(),
						oPedidosLin.getNum());

				gestorPEDLIN.Renumera(pcShPedido, oPedidosLin.getEje(),
						oPedidosLin.getSer(), oPedidosLin.getCen(),
						oPedidosLin.getTer(), oPedidosLin.getNum());

			}

		} catch (Exception e) {

			Toast.makeText(getActivity(), e.getMessage(),
					Toast.LENGTH_LONG).show();

		}

	}
    /**
     * Order code from newInstance; an empty value selects the WW stock managers.
     */
    private static String pcShPedido;


    /**
     * Inserts a provisional order line (fcTeleventa '1') for one article and presentation from the
     * customer's sales statistics: NEstCli for a provider order, EstCli otherwise. The query fixes
     * article and presentation, so every row has the same key and only the first one inserts;
     * later rows are skipped as repeats. Price, containers, quantities, residues and VAT follow
     * the agent and general settings. Errors become a toast.
     */
    private void CargaTeleventa(String pp_codigoArt, String pp_npresentacion) {

        float LC_TraemosTarifa, LC_Precio;
        float LC_TraemosEnvA, LC_TraemosEnvB, LC_TraemosEnvL, LC_TraemosEnvC, LC_TraemosEnvS, LC_TraemosEnvP;
        float LC_FAlfa, LC_Ftara, LC_PesoAp, LC_DepoA, LC_TamU, LC_TamC;
        String LC_TEnv1, LC_TEnv2, LC_TEnv3, LC_TEnv4, LC_TEnv5, LC_TEnv6;
        int LC_npresentacion, LC_PreseAux, LC_NumLinea;
        String LC_CodArtAux, LC_ModoPreUn, LC_sql, LC_sql_filtro_age, LC_sql_filtro_dos;
        String[] LC_sql_args;

        Cursor dataArt;
        try {
            LC_npresentacion = StringToInteger(pp_npresentacion);

            // Recomputes piTabNego the same way onCreateView does.
            if (pcProvNota.equals(""))
                piTabNego = oCliente.getTabNego();
            else {
                if (gestorNECli.VinculadoCli(oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", oCliente.getDE())) != 0) {
                    piTabNego = gestorNECli.TabNego(pcProvNota, oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", oCliente.getDE()));
                }
            }

            // SRCD position 2 chooses the price: "2" the statistics price, "3" zero, anything else
            // the header's tariff.
            LC_ModoPreUn = oAgente.getSRCD().substring(1, 2);
            // Statistics of this agent only when VAR position 4 is "1"; rows must also match the
            // header's Dos flag.
            if (!pcProvNota.trim().equals("")) {
                // NEst
                if (oAgente.getVAR().substring(3, 4).trim().equals("1"))
                    LC_sql_filtro_age = " AND NEstCli.fiNEstAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());
                else
                    LC_sql_filtro_age = "";

                if (oPedidosCab.getDos().trim().equals("1"))
                    LC_sql_filtro_dos = " AND NEstCli.fcNEstDos = '1' ";
                else
                    LC_sql_filtro_dos = " AND NEstCli.fcNEstDos = '0' ";

                LC_sql = "SELECT NEstCli.fcNEstArt, NEstCli.fiNEstPre, NEstCli.fdNEstPrec, NEstCli.fcNEstFecha, NEstCli.fiNEstUni, NEstCli.fdNEstAlm, NEstCli.fdNEstBas, NEstCli.fdNEstLog, NEstCli.fdNEstCom, NEstCli.fdNEstCsm, NEstCli.fdNEstCan, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3,Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6,Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, Articulos.fdArtPV, Articulos.fiArtGruTR, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fcArtDOS, Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, Articulos.fcArtGesUnd, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtDtopp, Articulos.fcArtSwD, Articulos.fdArtFi, Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva " +
                        "FROM NEstcli, Articulos " +
                        "WHERE NEstCli.fcNEstCli = ? AND " +
                        "NEstCli.fiNEstDE = " + String.format(Locale.getDefault(), "%03d", oPedidosCab.getDE()) + " AND " +
                        "NEstCli.fcNEstProv = ?  AND " +
                        "NEstCli.fcNEstArt = Articulos.fcArtCodigo AND " +
                        "NEstCli.fiNEstPre = Articulos.fiArtPrese  AND " +
                        "Articulos.fcArtCodigo = ? AND " +
                        "Articulos.fiArtPrese = " + LC_npresentacion + " " +
                        LC_sql_filtro_age + LC_sql_filtro_dos;
                LC_sql_args = new String[]{String.valueOf(oPedidosCab.getCliente()), pcProvNota,
                        String.valueOf(pp_codigoArt)};

            } else {
                if (oAgente.getVAR().substring(3, 4).trim().equals("1"))
                    LC_sql_filtro_age = " AND EstCli.fiEstAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());
                else
                    LC_sql_filtro_age = "";

                if (oPedidosCab.getDos().trim().equals("1"))
                    LC_sql_filtro_dos = " AND EstCli.fcEstDos = '1' ";
                else
                    LC_sql_filtro_dos = " AND EstCli.fcEstDos = '0' ";

                LC_sql = "SELECT EstCli.fcEstArt, EstCli.fiEstPre, EstCli.fdEstPrec, EstCli.fcEstFecha, EstCli.fiEstUni, EstCli.fdEstAlm, EstCli.fdEstBas, EstCli.fdEstLog, EstCli.fdEstCom, EstCli.fdEstCsm, EstCli.fdEstCan, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3,Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6,Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, Articulos.fdArtPV, Articulos.fiArtGruTR, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fcArtDOS, Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, Articulos.fcArtGesUnd, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtDtopp, Articulos.fcArtSwD, Articulos.fdArtFi, Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva " +
                        "FROM Estcli, Articulos " +
                        "WHERE fcEstCli = ? AND " +
                        "EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%03d", oPedidosCab.getDE()) + " AND " +
                        "EstCli.fcEstArt = Articulos.fcArtCodigo AND " +
                        "Estcli.fiEstPre = Articulos.fiArtPrese  AND " +
                        "Articulos.fcArtCodigo = ? AND " +
                        "Articulos.fiArtPrese = " + LC_npresentacion + " " +
                        LC_sql_filtro_age + LC_sql_filtro_dos;
                LC_sql_args = new String[]{String.valueOf(oPedidosCab.getCliente()), String.valueOf(pp_codigoArt)};
            }
            // Columns are read by position below, so the SELECT list order is part of the
            // contract.
            dataArt = db.rawQuery(LC_sql, LC_sql_args);

            if (dataArt.moveToFirst()) {

                LC_CodArtAux = "";
                LC_TEnv1 = "0";
                LC_TEnv2 = "0";
                LC_TEnv3 = "0";
                LC_TEnv4 = "0";
                LC_TEnv5 = "0";
                LC_TEnv6 = "0";
                LC_PreseAux = 0;
                LC_NumLinea = 0;
                LC_TraemosTarifa = 0;
                LC_TraemosEnvA = 0;
                LC_FAlfa = 0;
                LC_TraemosEnvB = 0;
                LC_Ftara = 0;
                LC_TraemosEnvL = 0;
                LC_PesoAp = 0;
                LC_TraemosEnvC = 0;
                LC_DepoA = 0;
                LC_TraemosEnvS = 0;
                LC_TamU = 0;
                LC_TraemosEnvP = 0;
                LC_TamC = 0;
                LC_Precio = 0;

                do {
                    dataArt.getInt(45);
                    dataArt.getString(72);

                    // Las filas repetidas (mismo artículo y presentación) se saltan
                    if ((LC_CodArtAux.trim().equals(dataArt.getString(0).trim()) == false) || (LC_PreseAux != dataArt.getInt(1))) {
                        // The first row of a new article and presentation is processed; identical
                        // keys later are skipped.
                        LC_CodArtAux = dataArt.getString(0);
                        LC_PreseAux = dataArt.getInt(1);

                        int LC_a100;
                        // LC_a100 allows pricing: the article must be negotiated, or no table
                        // applies, and consignment articles (type "4") also need SRCD position 4
                        // "1". When not allowed, tariff and price keep their starting value 0, and
                        // the line is still written.
                        if ((piTabNego == 0) || (SiNegociado(pp_codigoArt, String.format(Locale.getDefault(), "%03d", LC_npresentacion)) == true)) {
                            LC_a100 = 1;
                        } else {
                            LC_a100 = 0;
                        }
                        if ((LC_a100 == 1) && (dataArt.getString(11).trim().equals("4")) && (oAgente.getSRCD().substring(3, 4).trim().equals("1") == false))
                            LC_a100 = 0;

                        if (LC_a100 == 1) {
                            // Tariffs 1 to 6 pick columns 12 to 17 (fdArtTar1 to fdArtTar6).
                            if (oPedidosCab.getTari() == 1)
                                LC_TraemosTarifa = dataArt.getFloat(12);
                            if (oPedidosCab.getTari() == 2)
                                LC_TraemosTarifa = dataArt.getFloat(13);
                            if (oPedidosCab.getTari() == 3)
                                LC_TraemosTarifa = dataArt.getFloat(14);
                            if (oPedidosCab.getTari() == 4)
                                LC_TraemosTarifa = dataArt.getFloat(15);
                            if (oPedidosCab.getTari() == 5)
                                LC_TraemosTarifa = dataArt.getFloat(16);
                            if (oPedidosCab.getTari() == 6)
                                LC_TraemosTarifa = dataArt.getFloat(17);

                            if (LC_ModoPreUn.trim().equals("2")) {
                                LC_Precio = dataArt.getFloat(2);
                            } else if (LC_ModoPreUn.trim().equals("3")) {
                                LC_Precio = 0;
                            } else {
                                LC_Precio = LC_TraemosTarifa;
                            }
                        }

                        String LC_SiPress;
                        if (TienePrese(pp_codigoArt) == true)
                            LC_SiPress = "1";
                        else
                            LC_SiPress = "0";

                        String LC_NomArt;
                        // Agent NomArt "1" uses the short name, falling back to the description
                        // when it is blank.
                        if (oAgente.getNomArt().trim().equals("1")) {
                            LC_NomArt = dataArt.getString(19);
                        } else {
                            LC_NomArt = dataArt.getString(18);
                        }
                        if (LC_NomArt.trim().equals(""))
                            LC_NomArt = dataArt.getString(18);

                        int LC_Medida;
                        // A non-numeric measure code becomes 6.
                        if (MdShared.isNumerico(dataArt.getString(20), 0) == true)
                            LC_Medida = Integer.parseInt(dataArt.getString(20).trim());
                        else
                            LC_Medida = 6;

                        // Sets pdTamU and pdTamC for the insert below.
                        fxTamC(dataArt.getString(11), dataArt.getFloat(41), dataArt.getFloat(42), dataArt.getFloat(43));

                        // With SRCD position 4 "1", container tares are read for non-order
                        // documents with containers. The six container quantities (columns 23, 26,
                        // 29, 32, 35 and 38) are copied, with zero or negative ones replaced by 1.
                        if (oAgente.getSRCD().substring(3, 4).trim().equals("1")) {
                            if ((oPedidosCab.getDocDoc().trim().equals("Pedido") == false) && (oGeneral.getEnvases().trim().equals("0") == false)) {
                                if ((dataArt.getString(21).trim().equals("") == false) && (dataArt.getString(21).trim().equals("-1") == false))
                                    if (leeArtEnv(dataArt.getString(21), String.format(Locale.getDefault(), "%03d", dataArt.getInt(22))) == true) {
                                        LC_TraemosEnvA = oArtEnv.getTara();
                                        LC_TEnv1 = oArtEnv.getVArTara();
                                    }
                                if ((dataArt.getString(24).trim().equals("") == false) && (dataArt.getString(24).trim().equals("-1") == false))
                                    if (leeArtEnv(dataArt.getString(24), String.format(Locale.getDefault(), "%03d", dataArt.getInt(25))) == true) {
                                        LC_TraemosEnvB = oArtEnv.getTara();
                                        LC_TEnv2 = oArtEnv.getVArTara();
                                    }
                                if ((dataArt.getString(27).trim().equals("") == false) && (dataArt.getString(27).trim().equals("-1") == false))
                                    if (leeArtEnv(dataArt.getString(27), String.format(Locale.getDefault(), "%03d", dataArt.getInt(28))) == true) {
                                        LC_TraemosEnvL = oArtEnv.getTara();
                                        LC_TEnv3 = oArtEnv.getVArTara();
                                    }
                                if ((dataArt.getString(30).trim().equals("") == false) && (dataArt.getString(30).trim().equals("-1") == false))
                                    if (leeArtEnv(dataArt.getString(30), String.format(Locale.getDefault(), "%03d", dataArt.getInt(31))) == true) {
                                        LC_TraemosEnvC = oArtEnv.getTara();
                                        LC_TEnv4 = oArtEnv.getVArTara();
                                    }
                                if ((dataArt.getString(33).trim().equals("") == false) && (dataArt.getString(33).trim().equals("-1") == false))
                                    if (leeArtEnv(dataArt.getString(33), String.format(Locale.getDefault(), "%03d", dataArt.getInt(34))) == true) {
                                        LC_TraemosEnvS = oArtEnv.getTara();
                                        LC_TEnv5 = oArtEnv.getVArTara();
                                    }
                                if ((dataArt.getString(36).trim().equals("") == false) && (dataArt.getString(36).trim().equals("-1") == false))
                                    if (leeArtEnv(dataArt.getString(36), String.format(Locale.getDefault(), "%03d", dataArt.getInt(37))) == true) {
                                        LC_TraemosEnvP = oArtEnv.getTara();
                                        LC_TEnv6 = oArtEnv.getVArTara();
                                    }
                            }
                            LC_FAlfa = dataArt.getFloat(23);
                            LC_Ftara = dataArt.getFloat(26);
                            LC_PesoAp = dataArt.getFloat(29);
                            LC_DepoA = dataArt.getFloat(32);
                            LC_TamU = dataArt.getFloat(35);
                            LC_TamC = dataArt.getFloat(38);

                            // Si viene a cero el factor de conversión ponemos un 1
                            if (LC_FAlfa <= 0) LC_FAlfa = 1;
                            if (LC_Ftara <= 0) LC_Ftara = 1;
                            if (LC_PesoAp <= 0) LC_PesoAp = 1;
                            if (LC_DepoA <= 0) LC_DepoA = 1;
                            if (LC_TamU <= 0) LC_TamU = 1;
                            if (LC_TamC <= 0) LC_TamC = 1;
                        }

                        float LC_importedto;
                        // The PV amount (column 39) is kept only when CAM position 10 is not "0".
                        if (oAgente.getCAM().substring(9, 10).trim().equals("0"))
                            LC_importedto = 0;
                        else
                            LC_importedto = dataArt.getFloat(39);

                        int LC_ParaGtr, LC_IParaGtr;
                        float LC_IPara;
                        // Same residue rule as NuevaLinea, using the article's residue group
                        // (column 40).
                        if ((oAgente.getCAM().substring(8, 9).trim().equals("0") == false) && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                            LC_ParaGtr = 0;
                            LC_IParaGtr = 0;
                            LC_IPara = 0;
                        } else {
                            LC_ParaGtr = dataArt.getInt(40);
                            oResiduos = gestorTR.leeGrupoTR(LC_ParaGtr);
                            if (oResiduos != null) {
                                LC_IParaGtr = StringToInteger(oResiduos.getTipo());
                                LC_IPara = oResiduos.getImporte();
                            } else {
                                LC_IParaGtr = 0;
                                LC_IPara = 0;
                            }
                        }

                        // Consignment articles (type "4") are written with fcEsEnv "1".
                        String LC_EsConsigna;
                        if (dataArt.getString(11).trim().equals("4"))
                            LC_EsConsigna = "1";
                        else
                            LC_EsConsigna = "0";

                        // The statistics date "YYYYMMDD" becomes "DD/MM/YYYY" and is stored as
                        // fcUltVta.
                        String LC_FecEntrega = dataArt.getString(3);
                        LC_FecEntrega = LC_FecEntrega.substring(6, 8) + "/" + LC_FecEntrega.substring(4, 6) + "/" + LC_FecEntrega.substring(0, 4);

                        int LC_ICanEnv;
                        float LC_ICanAlm, LC_ICanBas, LC_ICanLog, LC_ICanCom, LC_ICanCsm, LC_ICanTotal;
                        // Quantities of the last sale are copied only when SRCD position 3 is "1";
                        // otherwise the line starts with zero quantities.
                        if (oAgente.getSRCD().substring(2, 3).trim().equals("1")) {
                            LC_ICanEnv = dataArt.getInt(4);
                            LC_ICanAlm = dataArt.getFloat(5);
                            LC_ICanBas = dataArt.getFloat(6);
                            LC_ICanLog = dataArt.getFloat(7);
                            LC_ICanCom = dataArt.getFloat(8);
                            LC_ICanCsm = dataArt.getFloat(9);
                            LC_ICanTotal = dataArt.getFloat(10);
                        } else {
                            LC_ICanEnv = 0;
                            LC_ICanAlm = 0;
                            LC_ICanBas = 0;
                            LC_ICanLog = 0;
                            LC_ICanCom = 0;
                            LC_ICanCsm = 0;
                            LC_ICanTotal = 0;
                        }

                        // Next free line number of the order; lines numbered 999 or more are not
                        // created.
                        LC_NumLinea = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
                        if (LC_NumLinea < 999) {
                            int LC_ArtTiva = dataArt.getInt(45);
                            String LC_TipoIva = dataArt.getString(72);
                            int LC_ITipCli = piTivCli;
                            // Customer VAT, when set, overrides the article's code and type text,
                            // as in NuevaLinea.
                            if (LC_ITipCli != -1) {
                                LC_TipoIva = MdShared.RPAD(String.format(Locale.getDefault(), "%02d", LC_ITipCli) + "100000", 40);
                            } else {
                                LC_ITipCli = LC_ArtTiva;
                            }

                            String LC_ClasesArt = gestorART.ClasesArtString(gestorART.ClasesART(pp_codigoArt, LC_npresentacion));
                            int LC_req = gestorPEDLIN.siguienteID();

                            // The insert writes fcTeleventa '1' (provisional), subline 0, percent
                            // discount type with a 0 discount and fcRecu 'R'. Its 24 "?" values
                            // are bound in order from the array below.
                            LC_sql = "INSERT INTO PedidosLin(" +
                                    "fiPedLin_Ind, " +
                                    "fcPed , " +
                                    "fiEje , " +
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
                                    "fiFab ," +
                                    "fiMar , " +
                                    "fcSiUnd , " +
                                    "fiMedi , " +
                                    "fdMulti , " +
                                    "fdUCom , " +
                                    "fdULog , " +
                                    "fdULoB , " +
                                    "fdCalB ," +
                                    "fdUAlm , " +
                                    "fiUnd , " +
                                    "fdCANAlm , " +
                                    "fdCANBas , " +
                                    "fdCANLog , " +
                                    " fdCANCom , " +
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
                                    "fcQuinL, " +
                                    "fcHRL, " +
                                    "fcSubv , " +
                                    "fcGesAC , " +
                                    "fdImpu1 , " +
                                    "fdImpu2 , " +
                                    "fdImpu3 , " +
                                    "fdImpu4 , " +
                                    "fdImpu5 ," +
                                    "fdImpu6, " +
                                    "fcDesc1, " +
                                    "fcPrEApliFra, " +
                                    "fcPelTipoIva , " +
                                    "fcClasesART, " +
                                    "fcClaveAP," +
                                    "fdPrEExterna,fcPrERefeEsta,fiReserva)" +
                                    " VALUES (" +
                                    String.format(Locale.getDefault(), "%d", LC_req) + ",?," +
                                    String.format(Locale.getDefault(), "%04d", piShEjer) + ",?," +
                                    String.format(Locale.getDefault(), "%d", piShCentro) + "," +
                                    String.format(Locale.getDefault(), "%d", StringToInteger(pcShEmisor)) + "," +
                                    String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + "," +
                                    String.format(Locale.getDefault(), "%03d", LC_NumLinea) + "," +
                                    String.format(Locale.getDefault(), "%d", 0) + ",?," +
                                    LC_npresentacion + ",'" +
                                    LC_SiPress + "',?,?," +
                                    String.format(Locale.getDefault(), "%d", LC_ITipCli) + ",?," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(46)) + "," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(47)) + "," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(48)) + "," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(49)) + "," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(50)) + "," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(51)) + "," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(52)) + ",?," +
                                    String.format(Locale.getDefault(), "%d", LC_Medida) + "," +
                                    FloatToString(dataArt.getFloat(42), 2) + "," +
                                    FloatToString(dataArt.getFloat(54), 0) + "," +
                                    FloatToString(dataArt.getFloat(55), 0) + "," +
                                    FloatToString(dataArt.getFloat(56), 0) + "," +
                                    FloatToString(dataArt.getFloat(57), 0) + "," +
                                    FloatToString(dataArt.getFloat(58), 2) + "," +
                                    String.format(Locale.getDefault(), "%d", LC_ICanEnv) + "," +
                                    FloatToString(LC_ICanAlm, 2) + "," +
                                    FloatToString(LC_ICanBas, 2) + "," +
                                    FloatToString(LC_ICanLog, 2) + "," +
                                    FloatToString(LC_ICanCom, 2) + "," +
                                    FloatToString(LC_ICanCsm, 2) + "," +
                                    FloatToString(LC_ICanTotal, piDeciCan) + ",?," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(22)) + "," +
                                    FloatToString(LC_TraemosEnvA, 2) + ",?," +
                                    FloatToString(LC_FAlfa, piDeciCan) + ",?," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(25)) + "," +
                                    FloatToString(LC_TraemosEnvB, 2) + ",?," +
                                    FloatToString(LC_Ftara, piDeciCan) + ",?," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(28)) + "," +
                                    FloatToString(LC_TraemosEnvL, 2) + ",?," +
                                    FloatToString(LC_PesoAp, piDeciCan) + ",?," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(31)) + "," +
                                    FloatToString(LC_TraemosEnvC, 2) + ",?," +
                                    FloatToString(LC_DepoA, piDeciCan) + ",?," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(34)) + "," +
                                    FloatToString(LC_TraemosEnvS, 2) + ",?," +
                                    FloatToString(LC_TamU, piDeciCan) + ",?," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(37)) + "," +
                                    FloatToString(LC_TraemosEnvP, 2) + ",?," +
                                    FloatToString(LC_TamC, piDeciCan) + "," +
                                    FloatToString(0.0F, piDeciCan) + "," +
                                    FloatToString(LC_Precio, piDeciPre) + ",'%'," +
                                    FloatToString(0.0F, piDeciDto) + ",?," +
                                    FloatToString(LC_importedto, 6) + "," +
                                    String.format(Locale.getDefault(), "%d", LC_ParaGtr) + "," +
                                    String.format(Locale.getDefault(), "%d", LC_IParaGtr) + "," +
                                    FloatToString(LC_IPara, 6) + ",'" +
                                    LC_EsConsigna + "',?,'0'," +
                                    FloatToString(dataArt.getFloat(61), 2) + "," +
                                    FloatToString(dataArt.getFloat(62), 3) + "," +
                                    FloatToString(dataArt.getFloat(63), 3) + "," +
                                    FloatToString(dataArt.getFloat(64), 3) + "," +
                                    FloatToString(dataArt.getFloat(65), 3) + "," +
                                    FloatToString(dataArt.getFloat(66), 3) + "," +
                                    FloatToString(dataArt.getFloat(67), 3) + "," +
                                    FloatToString(dataArt.getFloat(68), 3) + "," +
                                    FloatToString(dataArt.getFloat(69), 3) + "," +
                                    String.format(Locale.getDefault(), "%d", 0) + ",'0','0',''," +
                                    String.format(Locale.getDefault(), "%d", 0) + "," +
                                    FloatToString(0.0F, 3) + "," +
                                    String.format(Locale.getDefault(), "%d", 0) + "," +
                                    FloatToString(0.0F, 3) + ",''," +
                                    FloatToString(0.0F, 3) + "," +
                                    FloatToString(0.0F, 3) + ",'','0',''," +
                                    String.format(Locale.getDefault(), "%d", 0) + "," +
                                    FloatToString(0.0F, 3) + "," +
                                    FloatToString(0.0F, 3) + "," +
                                    String.format(Locale.getDefault(), "%d", 0) + "," +
                                    FloatToString(0.0F, 3) + ",'0'," +
                                    FloatToString(0.0F, 3) + ",'','0',''," +
                                    String.format(Locale.getDefault(), "%d", 0) + "," +
                                    FloatToString(0.0F, 3) + "," +
                                    FloatToString(0.0F, 3) + ",'0','R',''," +
                                    FloatToString(LC_TraemosTarifa, piDeciPre) + ",'',?," +
                                    FloatToString(dataArt.getFloat(70), 4) + "," +
                                    FloatToString(dataArt.getFloat(71), 4) + "," +
                                    FloatToString(pdTamU, 6) + "," +
                                    FloatToString(pdTamC, 6) + "," +
                                    FloatToString(LC_TraemosTarifa, 2) +
                                    ",'1','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','1',?, ?, '', " + 0.0F + " , '',0)";

                            // Argument order follows the "?" order in VALUES: order, series,
                            // article, then the text fields up to VAT type and classes.
                            db.execSQL(LC_sql, new Object[]{pcShPedido, pcShSerie, pp_codigoArt,
                                    dataArt.getString(44), String.valueOf(LC_NomArt), dataArt.getString(11),
                                    dataArt.getString(53), dataArt.getString(21), LC_TEnv1,
                                    dataArt.getString(24), LC_TEnv2, dataArt.getString(27), LC_TEnv3,
                                    dataArt.getString(30), LC_TEnv4, dataArt.getString(33), LC_TEnv5,
                                    dataArt.getString(36), LC_TEnv6, dataArt.getString(59),
                                    dataArt.getString(60), LC_FecEntrega, LC_TipoIva, LC_ClasesArt});

                            LC_NumLinea++;
                        }
                    }

                    // The loop ends at the last row or once the line number reaches 999.
                    if (dataArt.moveToNext() == false)
                        break;
                } while (LC_NumLinea < 999);

            }

            dataArt.close();

        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Cuadro de dialogo de aviso de artículo repetido
	 */

	public void DialogoAvisoArt(String pcTitulo, String pcMsj1, String pcMsj2, boolean plBotonera){

		// Custom dialog for the repeated-article question or a plain notice. With plBotonera it
		// shows Sí/No and blocks in Looper.loop() until a button posts to the handler field, whose
		// callback throws. "No" sets plArtRepe. "Sí" clears it only when plYaAvisoArt is already
		// armed; otherwise the first press just arms it. Without plBotonera it shows Aceptar and
		// returns at once.
		try {

			if( customDialog2 != null ) {
				customDialog2.dismiss();
			}

			customDialog2 = new Dialog(getActivity(),
					R.style.Theme_Dialog_Translucent);

			//deshabilitamos el título por defecto
			customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			//obligamos al usuario a pulsar los botones para cerrarlo
			customDialog2.setCancelable(false);
			//establecemos el contenido de nuestro dialog
			customDialog2.setContentView(R.layout.dialogo_comun);

			TextView tvTitulo = (TextView)
					customDialog2.findViewById(R.id.tvTitulo);
			tvTitulo.setText(pcTitulo);

			TextView tvMsj1 = (TextView)
					customDialog2.findViewById(R.id.tvMsj1);
			tvMsj1.setText(pcMsj1);

			TextView tvMsj2 = (TextView)
					customDialog2.findViewById(R.id.tvMsj2);
			tvMsj2.setText(pcMsj2);

			LinearLayout lyBtYN = (LinearLayout)
					customDialog2.findViewById(R.id.lyBtYN);

			LinearLayout lyBtAcep = (LinearLayout)
				customDialog2.findViewById(R.id.lyBtAcep);

			tvMsj1.setText(pcMsj1);

			if(!plBotonera){
				lyBtYN.setVisibility(View.GONE);
				lyBtAcep.setVisibility(View.VISIBLE);
			}else{
				lyBtYN.setVisibility(View.VISIBLE);
				lyBtAcep.setVisibility(View.GONE);
			}

			//personalizamos el botón
			Button btNo = (Button) customDialog2.findViewById(R.id.btNo);
			//y le asignamos la acción
			btNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//indicamos que el articulo es repe
					plArtRepe = true;
					//llamamos al hilo para que conteste a lo del articulo repetido
					handler.sendMessage(handler.obtainMessage());

					//cerramos el cuadro de dialogo
					customDialog2.dismiss();
				}
			});

			//personalizamos el botón
			Button btSi = (Button) customDialog2.findViewById(R.id.btSi);
			//y le asignamos la acción
			btSi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					if(plYaAvisoArt){
						plYaAvisoArt = false;
						plArtRepe = false;
						//llamamos al hilo para que conteste a lo del articulo repetido
						handler.sendMessage(handler.obtainMessage());

						//cerramos el cuadro de dialogo
						customDialog2.dismiss();
					}else
						plYaAvisoArt = true;
				}
			});


			//personalizamos el botón
			Button btAceptar = (Button) customDialog2.findViewById(R.id.btAceptar);
			//y le asignamos la acción
			btAceptar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//cerramos el cuadro de dialogo
					customDialog2.dismiss();
				}
			});

			customDialog2.show();

			// Blocks here until a Sí or No press posts to the handler and the thrown exception
			// ends the loop.
			if (plBotonera) {
				try {

					Looper.loop();
				}
				catch(java.lang.RuntimeException e) {

					customDialog2.dismiss();
				}
			}
		} catch (Exception e) {
			customDialog2.dismiss();
		}

	}




	/**
	 * Decides whether the article is in negotiation table piTabNego. It reads the article's
	 * classification, then tries levels in order: 1 article with its presentation, 1 article with
	 * presentation 1000, 2 division, 3 family and subfamily, 4 family, 5 group, 6 section, 7
	 * manufacturer, 8 brand. The first match builds a key with that value at a fixed offset. An
	 * exception row in NegoExc turns the result false. An article that is not found is not
	 * negotiated.
	 */
	private boolean SiNegociado(String pcCodigo, String pcPres) {
		String lcPrese;
		String lcClave;
		String lcSql;

		boolean llNego = false;

		boolean llAux;
		int liPres = 0;

		int liDivi = 0, liSubf = 0, liFami = 0, liMarc= 0, liFabr= 0;
		int liGrup = 0, liSecc= 0;

		boolean llExiste = false;

		try {

			liPres = StringToInteger(pcPres);

			lcSql =  "SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, fiArtSecc " +
					"FROM Articulos " +
					"WHERE Articulos.fcArtCodigo = ? " +
					"AND Articulos.fiArtPrese = " + pcPres;


			// Article codes are compared after MdShared.LPAD to 15.
			Cursor cursor = db.rawQuery(lcSql, new String[]{MdShared.LPAD(pcCodigo , 15)});

			if (cursor.moveToFirst()) {
				//recorremos el cursor hasta que no haya más registros
				do {
					liDivi = cursor.getInt(2);
					liFami = cursor.getInt(0);
					liSubf = cursor.getInt(1);
					liGrup = cursor.getInt(3);
					liMarc = cursor.getInt(5);
					liFabr = cursor.getInt(4);
					liSecc = cursor.getInt(6);

				} while(cursor.moveToNext());

				llExiste = true;
			}

			cursor.close();

		} catch (Exception e) {


			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

			llExiste = false;
		}


		if(llExiste){
			try {
				lcPrese = MdShared.Repite(" " , 80);

				//artículo
				lcSql = "SELECT * FROM NegoLin " +
						"WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " " +
						"AND NegoLin.fiNegNiv = 1 " +
						"AND NegoLin.fcNegArt = ? " +
						"AND NegoLin.fiNegPres = " + pcPres;

				// ExecuteScalar counts matching NegoLin rows; any count above 0 is a match.
				llAux = ExecuteScalar(lcSql, MdShared.LPAD(pcCodigo , 15)) > 0;
				if( llAux ){

					lcPrese = MdShared.LPAD(pcCodigo , 15) +
							String.format(Locale.getDefault(), "%04d", liPres) +
							MdShared.Repite(" " , 61);

					llNego = true;
				}

				//artículo presentación 1000
				if(!llNego){
					// Presentation 1000 is tried as a second article-level entry when the exact
					// presentation has none.
					lcSql = "SELECT * FROM NegoLin " +
							"WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " " +
							"AND NegoLin.fiNegNiv = 1 " +
							"AND NegoLin.fcNegArt = ? " +
							"AND NegoLin.fiNegPres = " + "1000";


					llAux = ExecuteScalar(lcSql, MdShared.LPAD(pcCodigo , 15)) > 0;
					if( llAux ){

						lcPrese = MdShared.LPAD(pcCodigo , 15) +
							"1000" +
							MdShared.Repite(" " , 61);

						llNego = true;
					}

				}

				//división
				if(!llNego){
					lcSql = "SELECT * FROM NegoLin " +
							"WHERE Negolin.fiNegNum = " +  String.format(Locale.getDefault(), "%d", piTabNego) + " " +
							"AND NegoLin.fiNegNiv = 2 " +
							"AND NegoLin.fiNegDiv = " +  String.format(Locale.getDefault(), "%d", liDivi);

					llAux = ExecuteScalar(lcSql) > 0;
					if( llAux ){

						// Example: division 12 gives MdShared.Repite(" ", 19) + "012" + Repite("
						// ", 58).
						lcPrese = MdShared.Repite(" " , 19) +
								String.format(Locale.getDefault(), "%03d", liDivi) +
								MdShared.Repite(" " , 58);

						llNego = true;
					}
				}

				//subfamilia
				if(!llNego){
					lcSql =  "SELECT * FROM NegoLin " +
							"WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " " +
							"AND NegoLin.fiNegNiv = 3 " +
							"AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(), "%d", liFami) + " " +
							"AND NegoLin.fiNegSub = " + String.format(Locale.getDefault(), "%d", liSubf);

					llAux = ExecuteScalar(lcSql) > 0;
					if( llAux ){

						lcPrese = MdShared.Repite(" " , 22) +
								String.format(Locale.getDefault(), "%04d", liFami) +
								String.format(Locale.getDefault(), "%03d", liSubf) +
								MdShared.Repite(" " , 51);

						llNego = true;
					}
				}

				//familia
				if(!llNego){
					lcSql =  "SELECT * FROM NegoLin " +
							"WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " " +
							"AND NegoLin.fiNegNiv = 4 " +
							"AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(), "%d", liFami);
					llAux = ExecuteScalar(lcSql) > 0;
					if( llAux ){

						lcPrese = MdShared.Repite(" " , 22) +
								String.format(Locale.getDefault(), "%04d", liFami) +
								MdShared.Repite(" " , 54);

						llNego = true;
					}
				}

				//grupo
				if(!llNego){
					lcSql =  "SELECT * FROM NegoLin " +
							"WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " " +
							"AND NegoLin.fiNegNiv = 5 " +
							"AND NegoLin.fiNegGru = " + String.format(Locale.getDefault(), "%d", liGrup);

					llAux = ExecuteScalar(lcSql) > 0;
					if( llAux ){

						lcPrese = MdShared.Repite(" " , 29) +
								String.format(Locale.getDefault(), "%03d", liGrup) +
								MdShared.Repite(" " , 48);

						llNego = true;
					}
				}

				//sección
				if(!llNego){
					lcSql =  "SELECT * FROM NegoLin " +
							"WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " " +
							"AND NegoLin.fiNegNiv = 6 " +
							"AND NegoLin.fiNegSecc = " + String.format(Locale.getDefault(), "%d", liSecc);

					llAux = ExecuteScalar(lcSql) > 0;
					if( llAux ){

						lcPrese = MdShared.Repite(" " , 32) +
								String.format(Locale.getDefault(), "%03d", liSecc) +
								MdShared.Repite(" " , 45);

						llNego = true;
					}
				}

				//fabricante
				if(!llNego){
					lcSql =  "SELECT * FROM NegoLin " +
							"WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " " +
							"AND NegoLin.fiNegNiv = 7 " +
							"AND NegoLin.fiNegFab = " + String.format(Locale.getDefault(), "%d", liFabr);

					llAux = ExecuteScalar(lcSql) > 0;
					if( llAux ){

						lcPrese = MdShared.Repite(" " , 35) +
								String.format(Locale.getDefault(), "%04d", liFabr) +
								MdShared.Repite(" " , 42);

						llNego = true;
					}
				}

				//marca
				if(!llNego){
					lcSql =  "SELECT * FROM NegoLin " +
							"WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " " +
							"AND NegoLin.fiNegNiv = 8 " +
							"AND NegoLin.fiNegMar = " + String.format(Locale.getDefault(), "%d", liMarc);

					llAux = ExecuteScalar(lcSql) > 0;
					if( llAux ){

						lcPrese = MdShared.Repite(" " , 38) +
								String.format(Locale.getDefault(), "%03d", liMarc) +
								MdShared.Repite(" " , 39);

						llNego = true;
					}
				}


				if( llNego ){
					// The exception key is "A" plus the first 79 characters of the built text; the
					// presentation goes into fiNegExcDE as four digits, so 1 becomes 0001.
					lcClave = "A" + lcPrese.substring(0, 79);

					//artículo excepción
					lcSql = "SELECT * FROM NegoExc " +
							"WHERE NegoExc.fcNegExcClave = ? " +
							"AND NegoExc.fcNegExcCodigo = ? " +
							"AND NegoExc.fiNegExcDE = " +  String.format(Locale.getDefault(), "%04d", liPres);
					llAux = ExecuteScalar(lcSql, lcClave, MdShared.LPAD(pcCodigo , 15)) > 0;
					if( llAux ){
						llNego = false;
					}
				}

			}catch (Exception e) {
				llNego = false;
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}

		return llNego;
	}


	/**
	 * Computes pdTamU and pdTamC. pdTamU is pnTamU, or 1 when that is not positive. pdTamC is
	 * pdTamU divided by pnTamC, using 1 as the divisor when pnTamC is 0 or the type is "2", and it
	 * becomes 1 when the result is not positive. Example: 6 and 2 give pdTamU 6 and pdTamC 3; type
	 * "2" leaves both at 1.
	 */
	private void fxTamC(String pcTipTam, float pnTamU, float pnTamC,
			float pnPreU) {

		pdTamU = pnTamU;
		if (pdTamU <= 0){
			pdTamU = 1;
		}

		if (pnTamC == 0 || pcTipTam.trim().equals("2")){
			pdTamC = 1;
		}else{
			pdTamC = pnTamC;
		}

		pdTamC = pdTamU / pdTamC;

		if (pdTamC <= 0){
			pdTamC = 1;
		}

		//con tipo "2" ambos tamaños quedan a 1
		if (pcTipTam.trim().equals("2")){
			pdTamU = 1;
			pdTamC = 1;
		}
	}


	/**
	 * Loads a container article into oArtEnv, replacing the previous one; returns false when it is
	 * missing or on error.
	 */
	private boolean leeArtEnv(String pcCodigo, String pcPres) { 

		/*
		esta funcion lee el articulo a enviar
		si devuelve true se leyo un articulo si es false no se leyó datos
		*/ 

		try {

			oArtEnv = gestorART.leeArtEnva(pcCodigo,  pcPres);

		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

		if(oArtEnv == null)
			return false;
		else
			return  true;
	} 


	/**
	 * Clears the lot temp data through gestorONE.Acerado and drops the oTmpONE reference.
	 */
	private void Cancelar() {

		gestorONE.Acerado();
		oTmpONE = null;
	}

	/**
	 * Returns the quantity of this article already in the order, the sum of its lines, and
	 * overwrites TmpFicha with it, inserting the row when absent. GrabaCantidad adds to the stored
	 * value; this sets it.
	 */
	private float CantidadYA(String pcCodigo, int piPres) {

		String lcPres;
		float lnCantidad;
		boolean llAux;

		// Presentation is formatted to three digits, so 1 becomes "001".
		lcPres = String.format(Locale.getDefault(), "%03d", piPres);
		lnCantidad = gestorPEDLIN.SumCan(pcShPedido, piShEjer, pcShSerie,
				piShCentro, StringToInteger(pcShEmisor), pdShNumero,
				pcCodigo, lcPres);

		String lcSql = "SELECT fdTmpFCan FROM TmpFicha " +
				"WHERE tmpFicha.fcTmpFArt = ? "
				+ "AND tmpFicha.fiTmpFPress = " + lcPres;


	   	Cursor cursor = db.rawQuery(lcSql, new String[]{String.valueOf(pcCodigo)});

		if (cursor.moveToFirst()) {

			llAux = true;

		} else {

			llAux = false;
		}
		cursor.close();

		if (llAux ){
			lcSql = "UPDATE TmpFicha " +
					"SET fdTmpFCan = " + FloatToString(lnCantidad, piDeciCan) + " " +
					"WHERE  fcTmpFArt = ? " +
					"AND fiTmpFPress = " + lcPres;

			db.execSQL(lcSql, new Object[]{String.valueOf(pcCodigo)});

		} else {
			int llExiste;

			lcSql = "SELECT MAX(fiTmpF_Ind) FROM TmpFicha";
			cursor = db.rawQuery(lcSql, null);

			if (cursor.moveToFirst()) {

				llExiste = cursor.getInt(0);
				cursor.close();

			} else {

				llExiste = 0;
			}

			lcSql = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, "
					+ "fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, fdTmpFCANCsm, fdTmpFCan) "
					+ "VALUES ("
					+ String.format(Locale.getDefault(), "%d", llExiste)		+ "," 		//fiTmpF_Ind
					+ "?,"																//fcTmpFArt
					+ String.format(Locale.getDefault(), "%03d", StringToInteger(lcPres))+ "," 		//fiTmpFPress
					+ FloatToString(0, 2)  										+ "," 		//fdTmpFCANAlm
					+ FloatToString(0, 2) 										+ "," 		//fdTmpFCANBas
					+ FloatToString(0, 2) 										+ ","		//fdTmpFCANLog
					+ FloatToString(0, 2)  										+ ","		//fdTmpFCANCom
					+ FloatToString(0, 2) 										+ ","		//fdTmpFCANCsm
					+ FloatToString(lnCantidad , piDeciCan)						+ ")";		//fdTmpFCan
			db.execSQL(lcSql, new Object[]{String.valueOf(pcCodigo)});

		}

		return lnCantidad;

	}

	/**
	 * Moves stock for a line unless the code is "***". It uses oArticulo's code and presentation
	 * rather than its first two arguments. WW stock is used when the order code is empty, regular
	 * stock otherwise.
	 */
	private void ActuExistencias(String pcOtSec, int piLinea, float pnCan, int piTipoMov, String pcSerie, float pnCosto, float pnPrecio, String pcSector){

		if(!pcOtSec.trim().equals("***")){

			if(pcShPedido.trim().equals("")){

				gestorALMAWW.ActuAlmaWW(oArticulo.getCodigo(), oArticulo.getPrese(), pcDos, pnCan, piTipoMov, pcSerie, pnCosto, pnPrecio,
										oPedidosCab.getTipoDoc(), pcSector, oGeneral.getDeciCan());
			}
			else{
				gestorALMA.ActuAlmacen(oArticulo.getCodigo(), oArticulo.getPrese(), pcDos, pnCan, piTipoMov, pcSerie, pnCosto, pnPrecio,
										oPedidosCab.getTipoDoc(), pcSector, oGeneral.getDeciCan());

			}

		}

	}

	/**
	 * Stock movement for one lot. Callers pass the article code as the first argument, and that
	 * argument is checked against "***".
	 */
	private void ActuExiUnLoteTRZ(String pcNumLote,  int piLinea, float pnCan, int piTipoMov,
								 String pcSerie,  float pnCosto, float pnPrecio, String pcSector,
								 String pcArticulo, String pcAlbaran, String pcAlbPrese, String pcAlbLin, String pcAlbSubL){
		if(!pcNumLote.trim().equals("***")){
			if(pcShPedido.trim().equals("")){

				gestorALMAWWTRZ.ActuAlmaTRZ(pcNumLote, piLinea, pcArticulo, pcAlbaran, pcAlbPrese, pcAlbLin, pcAlbSubL, pnCan, piTipoMov, 0, pcSerie, pnCosto,
											pnPrecio, 0, oPedidosCab.getTipoDoc(), pcSector, oGeneral.getDeciCan(), "0");
			}else

				gestorALMATRZ.ActuAlmaTRZ(pcNumLote, piLinea, pcArticulo, pcAlbaran, pcAlbPrese, pcAlbLin, pcAlbSubL, pnCan, piTipoMov, 0, pcSerie, pnCosto,
										pnPrecio, 0, oPedidosCab.getTipoDoc(), pcSector, oGeneral.getDeciCan(), "0");
		}

	}

	/**
	 * Reads the saved spinner position from preferences "ficha", default 0; returns true unless
	 * reading throws.
	 */
	private boolean LeeParamShared() {  
		
		boolean lbTodoOk = false;

		try {

			SharedPreferences prefe = this.getActivity().getSharedPreferences(
				"ficha",
				Context.MODE_PRIVATE);

			piSSpOrden = prefe.getInt("spOrden", 0);

			lbTodoOk = true;

			return lbTodoOk;

		}catch (Exception e) {
			return lbTodoOk;
		}
	} 

	
	/**
	 * Saves the current spinner position; errors are ignored.
	 */
	private void GrabaParamShared() {
		try {

			SharedPreferences prefe = this.getActivity().getSharedPreferences(
				"ficha",
				Context.MODE_PRIVATE);
			prefe.edit().putInt("spOrden", spOrdena.getSelectedItemPosition()).commit();

		}catch (Exception e) {

		}
	}

	/**
	 * Looks for a confirmed line (fcTeleventa '0') with the same article and presentation in the
	 * document. If one is found, it arms plArtRepe and plYaAvisoArt and asks whether to continue,
	 * blocking until answered. oArticulo must already be loaded.
	 */
	private void ComprobarArt(String pcAlbaran) {

		String lcSql;

		if(!pcAlbaran.equals("")){
			lcSql = "SELECT  fcPed, fcArticulo, fiPress FROM PEDIDOSLIN " +
					"WHERE fcPed = ?" +
					" AND fcArticulo = ?" +
					" AND fiPress = " + oArticulo.getPrese() +
					" AND fcTeleventa = '0'";
		}else{
			lcSql = "SELECT  fcPed, fcArticulo, fiPress FROM PEDIDOSLIN "
					+ "WHERE fcPed = ?" + " AND fcArticulo = ?"
					+ " AND fiPress = "
					+ oArticulo.getPrese() +" AND fcTeleventa = '0'";
		}

	   	Cursor cursor = db.rawQuery(lcSql, new String[]{pcAlbaran, String.valueOf(oArticulo.getCodigo())});

		if (cursor.moveToFirst()) {

			plArtRepe = true;
			plYaAvisoArt = true;
			DialogoAvisoArt("Articulo ",
					"Articulo ya en documento ", "¿Desea continuar?", true);
		} else {
			plArtRepe = false;
		}
		cursor.close();

	}

	/**
	 * Undoes a refused line open: restores orientation, hides the keyboard, removes the line
	 * created for this tap and repaints, which re-enables taps.
	 */
	public void	NoRepeArt() {

		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
		OcultaTeclado();

		//si la línea ya está dada de alta se anula

		if (plAltaLinea) {

			AnulaLineaTeleventa(oPedidosLin.getLinea(),oPedidosLin.getSubLinea());
		}

		PintarVista();

	}

    /**
     * Current line dialog; its result arrives in setOnSubmitListener of this fragment.
     */
    ArtiDialogFragment ArtiDialogo;

    /**
     * Used from the notifications result and the notices list. The article is read with its
     * presentation as plain text, so 1 is passed as "1". When any check fails, Cancelar clears the
     * lot data and no dialog opens.
     */
    private void DialogoLin2(String pcNumped, String pcModi, int piLin, int piSubLin, String pcCodArt, int piPres) {
        // Abre el diálogo de línea para el artículo indicado; pcModi = "1" indica modificación de línea

        boolean plSeguir = true;

        // Reads the article with its presentation as unpadded text.
        oArticulo = gestorART.leeArt(pcCodArt, String.valueOf(piPres), true);

        if (oArticulo.getSituacion() == 0) {
            AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?", getActivity())   ;
            if (!plResul){
                plSeguir = false;
            }
        }
        // A customer with an empty CIF cannot get a line unless it is of type 9. Every check in this block
        // runs, so several notices can appear before Cancelar().
        if(oCliente.getCif().equals("")&&oCliente.getTipoCli()!=9){
            AvisoChulo("","Cliente sin cif","");
            plSeguir = false;
        }

        if (RecargasNOPreparadas()) {
            AvisoChulo("","Recarga sin finalizar","");
            plSeguir = false;
        }

        if(plSeguir) {
            String pcCliPromInt;
            String pcPromInt;
            String pcNoVendido = "0";
            // With VAR position 1 "1", pcNoVendido becomes "1" when the statistics hold no row for
            // this customer, DE, article and presentation.
            pcPromInt = oAgente.getVAR().substring(0,1).trim().equals("1") ? "S" : "";
            if (pcPromInt.trim().equals("S")){
                if (pcProvNota.trim().equals("")){
                    // ESTCLI
                    String sSQL = "SELECT COUNT (fiEstCli_Ind) FROM EstCli WHERE EstCli.fcEstCli = ? AND EstCli.fiEstDE = " + String.format(Locale.getDefault(),"%d", oCliente.getDE()) + " AND EstCli.fcEstArt = ? AND EstCli.fiEstPre = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());
                    Cursor c1 = db.rawQuery(sSQL, new String[]{String.valueOf(oCliente.getCodigo()), String.valueOf(oArticulo.getCodigo())});
                    c1.moveToFirst();
                    pcNoVendido =  (c1.getInt(0) != 0)?"0":"1";
                    c1.close();
                }else{
                    // NESTCLI
                    String sSQL = "SELECT COUNT (fiNEstCli_Ind) FROM NESTCLI WHERE NESTCLI.fcNEstCli = ? AND NESTCLI.fiNEstDE = " + String.format(Locale.getDefault(),"%d", oCliente.getDE()) + " AND NESTCLI.fcNEstArt = ? AND NESTCLI.fiNEstPre = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());
                    Cursor c1 = db.rawQuery(sSQL, new String[]{String.valueOf(oCliente.getCodigo()), String.valueOf(oArticulo.getCodigo())});
                    c1.moveToFirst();
                    pcNoVendido =  (c1.getInt(0) != 0)?"0":"1";
                    c1.close();
                }
            }
            // Obtenemos datos de la reserva
            oReserva = gestorART.DatosReserva(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());

            // A dialog still open from an earlier call is dismissed before the new one is created.
            if(ArtiDialogo != null) {
                ArtiDialogo.dismiss();
                ArtiDialogo = null; }
            ArtiDialogo = new ArtiDialogFragment();
            ArtiDialogo.mListener = this;
            ArtiDialogo.setCancelable(false);
            ArtiDialogo.plshServicioGPS = plshServicioGPS;
            ArtiDialogo.plDtoMercancia = false;
            String pcTienePrese = TienePrese(oArticulo.getCodigo()) ? "1" : "0";
            ArtiDialogo.db = db;
            ArtiDialogo.gestorOFERTA = gestorOFERTA;
            ArtiDialogo.gestorPROMEXT = gestorPROMEXT;
            ArtiDialogo.gestorAUDI = gestorAUDI;
            ArtiDialogo.gestorALMA = gestorALMA;
            ArtiDialogo.gestorALMAWW = gestorALMAWW;
            ArtiDialogo.gestorONE = gestorONE;
            ArtiDialogo.gestorAUDIGPS = gestorAUDIGPS;
            ArtiDialogo.gestorALMATRZ = gestorALMATRZ;
            ArtiDialogo.gestorALMAWWTRZ	= gestorALMAWWTRZ;
            ArtiDialogo.gestorRENTA = gestorRENTA;
            ArtiDialogo.oCliente = oCliente;
            pcCliPromInt = oCliente.getPromInt();
            ArtiDialogo.oArticulo = oArticulo;
            ArtiDialogo.oReserva = oReserva;
            ArtiDialogo.oGeneral = oGeneral;
            ArtiDialogo.oPedidosCab = oPedidosCab;
            ArtiDialogo.oTabRenta = oTabRenta;
            ArtiDialogo.plPedImp = false;
            // Lot temp row with index 1 is preloaded for the dialog.
            oTmpONE = gestorONE.leeInd(1);
            ArtiDialogo.oTmpONE = oTmpONE;
            ArtiDialogo.pcShPedido = pcShPedido;

            ArtiDialogo.piShEjercicio = piShEjer;
            ArtiDialogo.pcShSerie = pcShSerie;
            ArtiDialogo.piShCentro = piShCentro;
            ArtiDialogo.pcShEmisor = pcShEmisor;
            ArtiDialogo.pdShNumero = pdShNumero;
            ArtiDialogo.pcShTipoDoc = oPedidosCab.getTipoDoc();
            ArtiDialogo.pcShLicencia = pcShLicencia;
            ArtiDialogo.pcShURL = pcShURL;

            ArtiDialogo.pcCodArt = oArticulo.getCodigo();
            ArtiDialogo.piPress = oArticulo.getPrese();
            ArtiDialogo.pcDes = oArticulo.getDes();
            ArtiDialogo.pcResum = oArticulo.getRes();
            ArtiDialogo.piDeciCan = oGeneral.getDeciCan();
            ArtiDialogo.piDeciDto = oGeneral.getDeciDto();
            ArtiDialogo.piDeciPre = oGeneral.getDeciPre();
            ArtiDialogo.piDeciPV = oGeneral.getDeciPV();
            ArtiDialogo.pcCliPromInt = pcCliPromInt;
            ArtiDialogo.pcPromExt = oGeneral.getPrEx();
            ArtiDialogo.pcF10PromInt = oGeneral.getF10I();
            ArtiDialogo.pcF10PromExt = oGeneral.getF10E();
            ArtiDialogo.pcTipoTRZ = pcTipoTRZ;

            ArtiDialogo.pcDocDoc = oPedidosCab.getDocDoc();
            ArtiDialogo.pcGenFun = oGeneral.getFun();
            ArtiDialogo.pcUsuFUN = oAgente.getFUN();
            ArtiDialogo.pcUsuVAR = oAgente.getVAR();
            ArtiDialogo.pcUsuVARSW = oAgente.getcVarWS();
            ArtiDialogo.pcUsuExiControl = oAgente.getExiControl();
            ArtiDialogo.pcUsuNomArt = oAgente.getNomArt();
            ArtiDialogo.pcTipoDocu = oPedidosCab.getTipoDoc();
            ArtiDialogo.piTarifa = oPedidosCab.getTari();
            ArtiDialogo.pcDos = oPedidosCab.getDos();
            ArtiDialogo.pcGenEnvases = oGeneral.getEnvases();
            ArtiDialogo.plHayImg = plHayImg;
            ArtiDialogo.pcTipoPV = oPedidosCab.getTipoPV();
            ArtiDialogo.pcPV = oPedidosCab.getPV();
            ArtiDialogo.pcTipoTR = oPedidosCab.getTipoTR();
            ArtiDialogo.pcTR = oPedidosCab.getTR();
            ArtiDialogo.pcTienePrese = pcTienePrese;
            ArtiDialogo.pcGesCAM = oAgente.getCAM();
            ArtiDialogo.pcProvNota = pcProvNota;
            ArtiDialogo.plSWFR = false;
            ArtiDialogo.pcTarifaMin = oAgente.getTarifaMin();
            ArtiDialogo.pcPreMinimo = oAgente.getPreMinimo();
            ArtiDialogo.pdDtoQto = oPedidosCab.getDtoQto();
            ArtiDialogo.pcNoVendido = pcNoVendido;
            ArtiDialogo.plFicha = true;
            ArtiDialogo.pcShEmpresa = pcShEmpresa;
            ArtiDialogo.pcshDelegacion = pcshDelegacion;
            ArtiDialogo.pcAgeVar = oAgente.getVAR();

            // New line: no line numbers, not yet saved, all previous values zero.
            if (!pcModi.trim().equals("1")) { // Línea nueva
                ArtiDialogo.pcModi = "0";
                piUndAntes = 0;
                pdCanAntes = 0;
                pdPreAntes = 0;
                pdDtoAntes = 0;
                pcRecuAntes = "";

                ArtiDialogo.piLinea = 0;
                ArtiDialogo.piSubLinea = 0;
                ArtiDialogo.plYaGrabada = false;
                ArtiDialogo.plSRCDLin = false;

                ArtiDialogo.piUndAntes = 0;
                ArtiDialogo.pdCanAntes = 0;
                ArtiDialogo.pdPreAntes = 0;
                ArtiDialogo.pdDtoAntes = 0;
                ArtiDialogo.pcRecuAntes = "";
            }
            ArtiDialogo.show(getFragmentManager(), "");
        }else{
            Cancelar();
        }
    }

    /**
     * Blocking yes/no dialog. It shows an AlertDialog and runs a nested Looper.loop(). Either
     * button sets plResul and posts to a local handler whose callback throws, which ends the loop,
     * and the answer is returned. Returns true if a NumberFormatException escapes.
     */
    public boolean AvisoYN(String psTitulo, String psMensaje, Context psContexto){
        try {
            // El diálogo se hace modal con un bucle del Looper que se corta al lanzar la excepción
            final Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message mesg) {
                    throw new RuntimeException();
                }    //	handleMessage
            });
            AlertDialog.Builder alert = new AlertDialog.Builder(psContexto);
            alert.setTitle(psTitulo);
            alert.setMessage(psMensaje);

            alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                 }
            });

            alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            alert.show();
            try {
                // The RuntimeException thrown by the handler lands here and ends the wait.
                Looper.loop();
            } catch(RuntimeException e2) {}
            return plResul;
        } catch(NumberFormatException nfe) {
            return true;
        } // catch
    }

    /**
     * True if the customer bought any kit containing the article. A kit counts when it appears in
     * ESTCLI within the dates with positive quantity, or, when rotation is under 100, in a sales
     * line with positive quantity. Once true it stays true for the remaining kits. The local
     * plResul hides the field of the same name.
     */
    private boolean EstaEnUnKit(String pcArticulo, int piPrese, String pcFecIni, String pcFecFin, float pdRotacion){

        // Comprueba si el artículo forma parte de algún kit vendido al cliente
        boolean plResul = false;

        String pcSQL = "SELECT  fcKtsArticulo , fiKtsPresentacion  FROM KITS WHERE fcKtsComArticulo = ? AND fiKtsComPresentacion =" + piPrese;
        Cursor oC = db.rawQuery(pcSQL, new String[]{String.valueOf(pcArticulo)});
        if (oC.moveToFirst()) {
            plResul = false;
            do {
                String pcArtiKit = oC.getString(0);
                int    piPresKit = oC.getInt(1);
                String pcSQLEst = "SELECT * FROM ESTCLI WHERE fcEstArt = ? AND  fiEstPre = " + piPresKit + " AND fcEstFecha BETWEEN ? AND ? AND fcEstCli = ? AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
                Cursor oEst = db.rawQuery(pcSQLEst, new String[]{String.valueOf(pcArtiKit), String.valueOf(pcFecIni), String.valueOf(pcFecFin), String.valueOf(pcCli)});
                // Se comprueba primero si está en estadística
                if (oEst.moveToFirst()) {
                    plResul = true;
                }
                // Order lines are only searched while the kit is still unmatched.
                if (!plResul) { // Se comprueba sólo si antes no ha sido encontrado
                    if (!oEst.moveToFirst() && pdRotacion < 100) {
                        String pcSQLPed = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C WHERE L.fcArticulo = ?"
                                + " AND L.fiPress = " + piPresKit + " AND L.fcPed = C.fcPedido" +
                                "  AND C.fcCliente = ? AND C.fiDE = " + piDE + " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";

                        Cursor oPed = db.rawQuery(pcSQLPed, new String[]{String.valueOf(pcArtiKit), String.valueOf(pcCli)});
                        plResul = oPed.moveToFirst();
                        oPed.close();
                    }
                }
                oEst.close();
            }while (oC.moveToNext());
        }
        oC.close();
        return plResul;
    }

    /**
     * True if the customer bought any article sharing a barcode with this one, the article itself
     * included. It counts a hit in ESTCLI within the dates, as part of a kit, or, under 100
     * rotation, in a sales line. Both loops stop at the first hit.
     */
    private boolean MismoEAN(String pcArticulo, int piPrese, String pcFecIni, String pcFecFin, float pdRotacion){

        // Buscar si se vende un artículo con el mismo código de barras

        boolean plResultado = false;

        String pcSQL = "SELECT fcBarrCod FROM CODBARR	WHERE fcBarrArt = ?AND fiBarrPrese = " + piPrese;

        Cursor oC = db.rawQuery(pcSQL, new String[]{String.valueOf(pcArticulo)});
        if (oC.moveToFirst()) {
            do {
                // Ahora se buscará por el código de barras
                String pcSQLArti = "SELECT fcBarrArt, fiBarrPrese FROM CODBARR	WHERE TRIM(fcBarrCod) = ?";

                Cursor oEAN = db.rawQuery(pcSQLArti, new String[]{oC.getString(0).trim()});
                if (oEAN.moveToFirst()) {    // Artículos que comparten ese código de barras
                    do {
                        String pcArtiEst = oEAN.getString(0);
                        int piPresEst = oEAN.getInt(1);
                        String pcSQLEst = "SELECT * FROM ESTCLI WHERE fcEstArt = ? AND  fiEstPre = " + piPresEst + " AND fcEstFecha BETWEEN ? AND ? AND fcEstCli = ? AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
                        Cursor oEst = db.rawQuery(pcSQLEst, new String[]{String.valueOf(pcArtiEst), String.valueOf(pcFecIni), String.valueOf(pcFecFin), String.valueOf(pcCli)});
                        // Se comprueba primero si está en estadística
                        if (oEst.moveToFirst()) {
                            plResultado = true;
                        }
                        if(!plResultado){
                            plResultado = EstaEnUnKit(pcArtiEst, piPresEst, pcFecIni, pcFecFin, pdRotacion);
                        }
                        // Order lines are only searched when neither statistics nor kits matched.
                        if (!plResultado) { // Sólo si antes no ha sido encontrado
                            if (!oEst.moveToFirst() && pdRotacion < 100) {
                                String pcSQLPed = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C WHERE L.fcArticulo = ?"
                                        + " AND L.fiPress = " + piPresEst + " AND L.fcPed = C.fcPedido" +
                                        "  AND C.fcCliente = ? AND C.fiDE = " + piDE + " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";

                                Cursor oPed = db.rawQuery(pcSQLPed, new String[]{String.valueOf(pcArtiEst), String.valueOf(pcCli)});
                                plResultado = oPed.moveToFirst();
                                oPed.close();
                            }
                        }
                        oEst.close();
                    }while(oEAN.moveToNext()&&!plResultado);
                }
                oEAN.close();
            }while (oC.moveToNext()&&!plResultado);
        }
        oC.close();
        return plResultado;
    }

    /**
     * Gives an article its print order within the document in TmpImTrz. If the article is already
     * there, nothing changes. Otherwise the order is the highest existing one plus 1, and the
     * index is MAX(fiImT_Ind) plus 1. Example: orders 1 and 2 present give 3. Errors show a toast.
     */
    private void GrabaOrdenImp(String pcPed, int piEje, String pcSerie, int piCentro, int piTermi, float pdNumero, String pcArt, int piPresentacion){
        // Graba el artículo en la tabla temporal de orden de impresión si aún no está en ella
        Cursor OImp = null;
        boolean plYaExiste = false;
        int	  piOrdenImp = 0;

        try{
            // Búsqueda en tabla temporal
            String pcSQLImp = "SELECT fiImtOrden, fcImTCodigo, fiImtPres FROM TmpImTrz WHERE TmpImTrz.fcImTPedido = ?"
                    + " AND TmpImTrz.fiImTEje = " + String.format(Locale.getDefault(),"%04d", piEje)
                    + " AND TmpImTrz.fcImTSerie = ? AND TmpImTrz.fiImTCentro = "
                    + String.format(Locale.getDefault(),"%d", piCentro) + " AND TmpImTrz.fiImTTermi = "
                    + String.format(Locale.getDefault(),"%02d", piTermi)
                    + " AND TmpImTrz.fdImTNumero = " + String.format(Locale.getDefault(),"%f", pdNumero).replace(",",".");
            OImp = db.rawQuery(pcSQLImp, new String[]{String.valueOf(pcPed), String.valueOf(pcSerie)});

            if (OImp.moveToFirst()) {
                // Se busca el código de artículo dentro de la tabla
                do {
                    // Article and presentation already listed for this document: no new entry.
                    if (OImp.getString(1).trim().equals(pcArt.trim()) && OImp.getInt(2) == piPresentacion){
                        plYaExiste = true;
                    }
                    // Se obtiene la última orden grabada
                    if (!plYaExiste) {
                        if (OImp.getInt(0) > piOrdenImp) {
                            piOrdenImp = OImp.getInt(0);
                        }
                    }
                } while(OImp.moveToNext());
            }
            OImp.close();
            if (!plYaExiste) {
                piOrdenImp = piOrdenImp + 1;

                // Búsqueda del último código insertado en TmpImTrz
                String pcSQL = "SELECT MAX(fiImT_Ind) FROM TmpImTrz";
                Cursor Ind = db.rawQuery(pcSQL, null);
                // An empty table gives 0, so the first entry gets index 1.
                int piInd = Ind.moveToFirst() ? Ind.getInt(0) : 0;
                Ind.close();

                String pcComando = "INSERT INTO TmpImTrz(fiImT_Ind, fcImTPedido, fiImTEje, fcImTSerie, fiImTCentro, fiImTTermi, fdImTNumero, fcImTCodigo, fiImtPres, fiImtOrden) VALUES ("
                        + String.format(Locale.getDefault(), "%d", piInd + 1) + ",?,"
                        + String.format(Locale.getDefault(), "%04d", piEje) + ",?,"
                        + String.format(Locale.getDefault(), "%d", piCentro) + "," + String.format(Locale.getDefault(), "%d", piTermi)
                        + "," + String.format(Locale.getDefault(), "%f", pdNumero).replace(",",".") + ",?,"
                        + String.format(Locale.getDefault(), "%03d", piPresentacion) + ","
                        + String.format(Locale.getDefault(), "%d", piOrdenImp) + ")";
                db.execSQL(pcComando, new Object[]{String.valueOf(pcPed), String.valueOf(pcSerie), String.valueOf(pcArt)});
            }
        } catch(Exception e){
            Toast.makeText(getActivity(), "ImpTRZ " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns true if any transfer line for a traced article with an obligatory lot has lot
     * quantities that do not add up to the line quantity, or if the check itself fails.
     */
    private boolean RecargasNOPreparadas() {

        /*
        Detecta recarga con trazabilidad obligatoria no completada
         */

        boolean tbResul = false;

        // Checks every transfer line joined with its article; only traced articles (fcArtTrz "1")
        // are tested.
        try {

            Cursor cur = db.rawQuery("SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm, fiTralNum," +
                    "fcArtTrz" +
                    " FROM TrasLin A, Articulos B" +
                    " WHERE A.fcTralArti = B.fcArtCodigo AND A.fiTralPress = B.fiArtPrese", null);

            if (cur.moveToFirst()) {
                do {

                    int liNumRec = cur.getInt(6);

                    if (cur.getString(7).trim().equals("1")) {

                        float lfCanArt = cur.getFloat(2);
                        int liLin = cur.getInt(4);

                        Cursor curBis;
                        String lcSql;

                        // The article's own obligation setting, where the last row read wins; a
                        // blank value falls back to the general setting.
                        lcSql = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = " + String.format(Locale.getDefault(), "%03d", cur.getInt(1));
                        curBis = db.rawQuery(lcSql, new String[]{cur.getString(0)});

                        String lcArtTrz = "";
                        if (curBis.moveToFirst()) {
                            do {
                                lcArtTrz = curBis.getString(0);
                            } while (curBis.moveToNext());
                        }

                        curBis.close();

                        if (lcArtTrz.trim().equals("")) {
                            lcArtTrz = oGeneral.getTrzObli();
                        }

                        //-----------------------------------------------------------
                        // Cantidad asignada a Trz
                        //-----------------------------------------------------------

                        float lfCanTrz = 0;

                        // Sums the lot quantities of this transfer and line, counting only rows
                        // that have a lot. Example: a line of 10 with lots of 6 and 4 is ready.
                        lcSql = "SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote," + " fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab  FROM TrasLinTRZ" + " WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", liNumRec) + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%03d", liLin);

                        curBis = db.rawQuery(lcSql, null);

                        if (curBis.moveToFirst()) {
                            do {

                                if (!curBis.getString(5).trim().equals("")) {
                                    lfCanTrz = lfCanTrz + curBis.getFloat(4);
                                }

                            } while (curBis.moveToNext());
                        }

                        curBis.close();

                        // Where the lot is obligatory, any difference between the assigned and line
                        // quantity marks the whole set as not ready.
                        if (lfCanTrz != lfCanArt && lcArtTrz.startsWith("1")) {
                            tbResul = true;
                        }

                    }

                } while (cur.moveToNext());
            }
            cur.close();

        } catch (Exception e) {

            // A failure counts as not ready, and AvisoYN blocks until it is answered.
            tbResul = true;
            AvisoYN("ERROR (Testeando TRZ)", e.getMessage(), getActivity());

        }

        return tbResul;
    }


    /**
     * Ends the activity with RESULT_OK, returning the given intent to the caller.
     */
    private void Finaliza(Intent intent) {
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * True when web services are on, the distributor check passes, and the agent's WS string is
     * longer than 5 characters with "1" at position 2, 3 or 4. Example: "0100000" gives true from
     * position 2.
     */
    private boolean TieneNotifica() {
        boolean tbResul = false;

        if (plTieneWS) {

            if (gestorGEN.DistribuidorGRE()) {

                if (pcWSAgente == null) {
                    pcWSAgente = "";
                }

                if (pcWSAgente.trim().length() > 5) {

                    if (pcWSAgente.trim().substring(1, 2).equals("1")) {
                        tbResul = true;
                    }
                    if (pcWSAgente.trim().substring(2, 3).equals("1")) {
                        tbResul = true;
                    }
                    if (pcWSAgente.trim().substring(3, 4).equals("1")) {
                        tbResul = true;
                    }

                }

            }

        }

        return tbResul;
    }


    /**
     * Dialog for reservation notes or a question. In question mode it creates the throwing handler
     * field, shows Sí/No and blocks in Looper.loop() until a button sets plResul and posts.
     * Otherwise only Aceptar shows and the method returns at once.
     */
    public void DialogoReservas(String pcCod, String pcConcep1, String pcConcep2, boolean zComoPregunta) {

        String cCodigo, cConcep1, cConcep2;
        boolean bComoPregunta;

        cCodigo = pcCod;
        cConcep1 = pcConcep1;
        cConcep2 = pcConcep2;
        bComoPregunta = zComoPregunta;

        if (ReservasDialgo != null)
            ReservasDialgo.dismiss();

        try {

            // El handler lanza una excepcion para salir del Looper.loop() y devolver el control

            if (bComoPregunta) {
                // Assigning the field also gives DialogoAvisoArt a handler whose callback ends a
                // nested loop.
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }

            ReservasDialgo = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            ReservasDialgo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ReservasDialgo.setCancelable(false);

            ReservasDialgo.setContentView(R.layout.dialogo_comun);

            TextView tvTitulo = ReservasDialgo.findViewById(R.id.tvTitulo);
            tvTitulo.setText(cCodigo);

            TextView tvMsj1 = ReservasDialgo.findViewById(R.id.tvMsj1);
            tvMsj1.setText(cConcep1);

            TextView tvMsj2 = ReservasDialgo.findViewById(R.id.tvMsj2);
            tvMsj2.setText(cConcep2);

            LinearLayout lyBtYN = ReservasDialgo.findViewById(R.id.lyBtYN);
            LinearLayout lyBtAcep = ReservasDialgo.findViewById(R.id.lyBtAcep);

            tvMsj1.setText(cConcep1);

            if (!bComoPregunta) {
                lyBtYN.setVisibility(View.GONE);
                lyBtAcep.setVisibility(View.VISIBLE);
            } else {
                lyBtYN.setVisibility(View.VISIBLE);
                lyBtAcep.setVisibility(View.GONE);
            }

            Button btNo = ReservasDialgo.findViewById(R.id.btNo);
            // Key events on Sí and No are consumed, so only taps answer the question.
            btNo.setOnKeyListener(new Button.OnKeyListener() {
                public boolean onKey(View v, int keyCode,
                                     KeyEvent event) {
                    return true;
                }
            });

            Button btSi = ReservasDialgo.findViewById(R.id.btSi);
            btSi.setOnKeyListener(new Button.OnKeyListener() {
                public boolean onKey(View v, int keyCode,
                                     KeyEvent event) {
                    return true;
                }
            });

            btNo.setOnClickListener(new Button.OnClickListener() {

                public void onClick(View v) {

                    try {

                        plResul = false;
                        handler.sendMessage(handler.obtainMessage());
                        ReservasDialgo.dismiss();

                    } catch (Exception e) {
                        Toast.makeText(v.getContext(), "btNo  " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            });

            btSi.setOnClickListener(new Button.OnClickListener() {

                public void onClick(View v) {

                    try {

                        plResul = true;
                        handler.sendMessage(handler.obtainMessage());
                        ReservasDialgo.dismiss();

                    } catch (Exception e) {
                        Toast.makeText(v.getContext(), "btSi  " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            });

            Button btAceptar = ReservasDialgo.findViewById(R.id.btAceptar);
            btAceptar.setOnClickListener(new Button.OnClickListener() {

                public void onClick(View v) {
                    ReservasDialgo.dismiss();
                }
            });

            ReservasDialgo.show();

            // Blocks until Sí or No posts and the thrown exception ends the loop; the dialog is
            // dismissed there as well.
            if (bComoPregunta) {
                try {
                    Looper.loop();
                } catch (java.lang.RuntimeException e) {
                    ReservasDialgo.dismiss();
                }
            }

        } catch (Exception e) {
            ReservasDialgo.dismiss();
        }

    }
}
