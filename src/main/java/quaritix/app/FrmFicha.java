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

/**
 * Fragment that shows the article ficha for one order. Its header and rows are each split into a
 * fixed table and a scrolling table.
 */
@SuppressWarnings("ALL")
public class FrmFicha extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {
	public ServicioGPS ServGPS;
	public DialogoAcotaFicha.Acotaciones myListener;
	public TextView tvOrdena;
	Spinner spOrdena;
	TableLayout tabCabFija, tabCabScroll, tabLinFija, tabLinScroll;
	ArrayList<EEOportunidades> Lista_NT;
	ArrayList<EEOportunidades> Lista_OP;
	ArrayList<EEOportunidades> Lista_DN;
	ArtiDialogFragment ArtiDialogo;
	private static final int Filtrado = 2;
	private static final int Condiciones = 3;
	private static int piSize;
	private static final int Estadisticas = 1;
	private static final int piNumColum = 26;
	private static float pdTamC;
	private static float pdTamU;
	private ArrayAdapter<String> OrdenAdapter;
	private ObservableScrollView sc1 = null;
	private ObservableScrollView sc2 = null;
	private static String pcShEmpresa;
	private static String pcshDelegacion;
	private static String pcShPedido;
	private static int piShEjer;
	private static String pcShSerie;
	private static int piShCentro;
	private static String pcShEmisor;
	private static float pdShNumero;
	private static String pcShURL;
	private static String pcShLicencia;
	private static String pcModi;
	private Dialog customDialog = null, customDialog2 = null, customDialog3 = null, ReservasDialgo = null;
	private ArtListAdapter adapter;
	private Menu myMenu;
	private Handler handler = null;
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
	private SQLiteDatabase db;
	private PedidosCab oPedidosCab;
	private PedidosLin oPedidosLin;
	private Residuos oResiduos;
	private Cliente oCliente;
	private General oGeneral;
	private Agente oAgente;
	private Articulo oArticulo;
	private Articulo oArtEnv;
	private Articulo oReserva;
	private TmpONE oTmpONE;
	private TabRenta oTabRenta;
	private Objetivos objetivos;
	private ArtiDat oArtiDat;
	private TextView recyclableTextView;
	private LinearLayout lyPie;
	private String pcPress, pcDos, pcCli, pcArt, pcWSAgente, pcCliEnvio, pcTipoTRZ;
	private int piXXRuta, piXXOrden, piDE, piTivCli;
	private int piDeciCan, piDeciDto, piDeciPre;
	private String[][] pcMatrizCaducidad, pcMatrizCaducidadCant;
	private final String[] pcDDMM = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
	private final String[] pcAC = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
	private final String[] pcACcad = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
	private String pcOrden = "";
	private String pcFiltro = "";
	private String pcFilaPulsada;
	int piUndAntes;
	String pcRecuAntes;
	float pdCanAntes, pdDtoAntes, pdPreAntes;
	private int piTabNego;
	private String pcProvNota;
	int piSSpOrden;
	private boolean plFichaModifica, plAltaLinea, plTieneWS = false, plHayImg = false, plshServicioGPS = false;
	private final String[] Orden = {"Codigo", "Descripcion", "Division", "Familia/SubFamilia", "Grupo", "Seccion", "Fabricante", "Marca"};
	private final ArrayList<String> ArrOrden = new ArrayList<>();
	int piNumFila = 1;
	private int piMaxCeldas = 350;
	private boolean plSiDialog = true;
	private boolean plYaAviso = false;
	private boolean plResul = false;
	private boolean plCerrar = false;
	private boolean plArtRepe = false;
	private boolean plYaAvisoArt = false;
	private boolean plNoNego = false;
	/**
	 * These defaults of 30 and 7 apply to large screens. onCreateView replaces them on small ones.
	 */
	private int[] tabLinFijaWidths = {30, 7}, scrollableColumnWidths = {30, 7};
	private int fixedRowHeight = 80, fixedHeaderHeight = 80;
	private float pfPantaDensity;
	private int piPantawidth, piPantaheight;
	private TableRow.LayoutParams wrapWrapTableRowParams;
	private final ArrayList<Objetivos> lista_objetivos = new ArrayList<>();
	private final ArrayList<Articulo> lista_art = new ArrayList<>();
	private boolean plNotaE = false;
	private boolean plContinuaWS = false;
	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Every value read here goes into a static field, so all FrmFicha instances share it and the
	 * last instance created decides which order onCreateView loads. If miBundle is null, the
	 * values left by an earlier call stay in place.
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

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pantalla_ficha, container, false);
		lyPie = rootView.findViewById(R.id.lyPie);
		//spinner orden
		tvOrdena = rootView.findViewById(R.id.tvOrdena);
		spOrdena = rootView.findViewById(R.id.spOrdena);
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
				// Positions 0 to 7 match the entries of Orden, so default only repeats the case 0
				// order. The value given where Orden is declared is always replaced.
				switch (position) {
					case 0:
						// plNotaE switches every order except Descripcion between the FichaGreN
						// and FichaGre columns. It is set while the order is read, before the
						// spinner reports its first selection, so the first query uses the right
						// table.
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
					// The choice is saved here so that LeeParamShared can restore the same spinner
					// position next time.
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
				try {
					// The filter is reloaded only when the dialog is accepted and the trimmed text
					// differs. Any exception from the reload is ignored here.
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
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float heightDp = metrics.heightPixels;
		float widthDp = metrics.widthPixels;
		pfPantaDensity = metrics.density;
		piPantawidth = (int) widthDp;
		piPantaheight = (int) heightDp;
		// The metrics values are raw pixels despite their names. A screen under 1000 px on either
		// side gets 60 px rows at density 2 or more and 40 px below that, plus 35/11 column
		// widths. For example, 720x1280 at density 2.0 gives 60 px rows.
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
		// Each step needs the one before it: database, then generales, then agente, then the
		// order. The first failure shows its own message and skips the rest.
		if (AbrirBD()) {
			this.leeParametros();
			//carga gestores
			CargaGestores();
			if (CargaGenerales()) {
				pcCliEnvio = oGeneral.getSelCli();
				// This takes the single character at index 12 of getFun(), so that string must be
				// at least 13 characters long or substring throws.
				pcTipoTRZ = oGeneral.getFun().substring(12, 13);
				if (CargaAgente()) {
					//cargamos tabla de rentabilidad
					CargaTabRenta();
					pcWSAgente = oAgente.getcVarWS();
					// The order key comes from the static fields set in newInstance. "emisor" must
					// hold a numeric string, because Integer.parseInt throws on null or non-digits
					// before the order is read.
					if (leePedido(pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero)) {
						AjustarCeldas();
						pcCli = oPedidosCab.getCliente(); // Cliente del pedido
						piDE = oPedidosCab.getDE();  // DE cliente del pedido
						pcProvNota = oPedidosCab.getProveedor(); //leemos proveedor para ver si hay NE
						// A proveedor that is not blank marks the order as a note, which selects
						// the FichaGreN columns when sorting.
						if (!pcProvNota.trim().equals("")) {
							plNotaE = true;
						}
						// The tax type for the client is worked out from the order date and fiscal
						// regime.
						piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());//buscamos iva aplicable al cliente
						pcDos = oPedidosCab.getDos();
						piXXRuta = 0;
						piXXOrden = 0;
						// With selCli "2" the route is the delivery route and with "3" the mov
						// route. Any other value leaves route and visit order at 0.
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
								// This branch leaves the load to the spinner listener. It rebuilds
								// the ficha whenever the chosen order text differs from pcOrden,
								// and pcOrden starts as "" so the first selection event always
								// loads.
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
							Intent miIntent = new Intent(getActivity(), FrmNotificaciones.class);
							//mando los datos a la pantalla notificaciones
							miIntent.putExtra("pcShURL", pcShURL);
							miIntent.putExtra("pcPantalla", "FrmFicha");
							miIntent.putExtra("pcCliente", pcCli);
							// Empresa and delegación are kept as strings, so both must parse as
							// integers before they go to the notifications screen.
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
		if (!plYaAviso) {
			// pcModi comes from the "Modifica" argument and must not be null here. The promotion
			// list is filled only when no warning has been shown and the order is not opened for
			// modification.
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
				@Override
				public void onActivityResult(ActivityResult result) {
					if (result.getResultCode() == Activity.RESULT_OK) {
						Intent datac = result.getData();
						// The result must carry cCodigo, iPres, iLoteProm and cAgruProm. iPres and
						// iLoteProm must parse as integers, or toString or parseInt throws.
						String pcCodigo = datac.getExtras().get("cCodigo").toString();
						String pdPres = datac.getExtras().get("iPres").toString();
						int piLote = Integer.parseInt(datac.getExtras().get("iLoteProm").toString());
						String pcAgru = datac.getExtras().get("cAgruProm").toString();
						Lista_OP = (ArrayList<EEOportunidades>) datac.getSerializableExtra("Lista_noti");
						Lista_NT = (ArrayList<EEOportunidades>) datac.getSerializableExtra("Lista_NT");
						Lista_DN = (ArrayList<EEOportunidades>) datac.getSerializableExtra("Lista_DN");
						plContinuaWS = false;
						// Lista_OP and Lista_DN must be non-null. If either has entries,
						// plContinuaWS is raised.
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
	private Button btCancelar;
	private Button btnEstad;
}
