/*
 * Shows a client's purchase history for the current order as a two-part table grouped by the
 * criterion passed in, and lets the user add or change order lines from it. onCreateView opens the
 * database, then reads the general, agent, order header and client records in that order;
 * CargaFicha must then build the day header before the body, because the body places quantities by
 * day. Tapping a group row expands its article rows; tapping an article finds or creates its line
 * and opens ArtiDialogFragment, whose answer in setOnSubmitListener writes PedidosLin, stock and
 * lots. The static order key, selected row, expiry matrices and TmpFicha quantities are shared
 * state.
 */
package quaritix.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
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
import androidx.fragment.app.Fragment;
import java.util.ArrayList;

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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import java.util.Arrays;
import java.util.Locale;
import android.database.Cursor;
import android.widget.Toast;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Gravity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.content.pm.ActivityInfo;
import quaritix.beans.MdShared;
import android.app.Activity;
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
 * The fragment is its own click listener for every table row, its own scroll listener so the fixed
 * and scrolling parts move together, and the submit listener of ArtiDialogFragment, whose result
 * comes back through setOnSubmitListener.
 */
public class FrmFichaGRE extends Fragment  implements View.OnClickListener,ScrollViewListener , ArtiDialogFragment.onSubmitListener {
    /**
     * Item id given to the menu entry added in onCreateOptionsMenu; onOptionsItemSelected matches
     * this value to open the statistics screen.
     */
    private static final int Estadisticas = 1;
    /**
     * Item id of the second added menu entry; selecting it opens the client conditions screen
     * through consultaCondiciones.
     */
    private static final int Condiciones = 2;
    /**
     * Number of columns in each row of both expiry matrices and the bound of every column loop
     * over pcAC, pcACcad and pcDDMM; index 0 is kept apart and day columns run from 1 to 25.
     */
    private static final int piNumColum=26;
    /**
     * Last part of the order key; newInstance copies it from the "numero" extra and every
     * PedidosLin lookup, insert and update passes it along.
     */
    private static float pdShNumero;
    /**
     * Heading of the name column in the fixed header, chosen in newInstance from the criterion
     * code "0" to "5"; any other code leaves the earlier value.
     */
    private static String pcFichaCriterioTxt;
    private Cliente oCliente;
    /**
     * Copied from the "Modifica" extra; when it equals "1" the pending-article notice from
     * llenalist is not shown, neither at start nor after the article dialog closes.
     */
    private static String pcModi;
    private Menu myMenu;
    private GestorAgente gestorAGE;
    private GestorGeneral gestorGEN;
    private General oGeneral;
    private Agente oAgente;
    /**
     * Expiry marker per body row and column: "0" none, "1" expired, "2" near expiry. Column 0
     * carries the marker of a whole group row, set by RevisarCaducidadAgrupacion; columns 1 to 25
     * follow the day columns.
     */
    private String[][] pcMatrizCaducidad;
    /**
     * Formatted quantity per body row and day column, filled while the body loads; TestCaducados
     * reads it to find the most recent purchases of each row.
     */
    private String[][] pcMatrizCaducidadCant;
    /**
     * Provider of the order header; a non-empty value sets plNotaE and makes every query use the N
     * tables and filter on this provider.
     */
    private String pcProvNota;
    /**
     * Scratch buffer for the text of the day cells of the row being built; CargaCUERPO blanks it
     * before each row and fills index m when a day matches pcDDMM[m].
     */
    private final String [] pcAC={"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};
    /**
     * Scratch buffer for the expiry type of each day cell of the row being built, reset to "0"
     * before each row; article scroll cells take their marker from here.
     */
    private final String [] pcACcad={"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};
    private Objetivos objetivos;
    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;
    private ArtiDat oArtiDat;
    private Articulo oArtEnv;
    private TabRenta oTabRenta;
    private GestorRenta gestorRENTA;
    private GestorCliente gestorCLI;
    private GestorAlmacen gestorALMA;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAlmaWW gestorALMAWW;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
    private GestorPedCAB gestorPEDCAB;
    private GestorPedLIN gestorPEDLIN;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private LinearLayout lyPie;
    /**
     * Read from the "tieneWS" preference; TieneNotifica returns false whenever it is off, so no
     * notification screen or menu entry appears.
     */
    private boolean plTieneWS;
    private ArrayAdapter<String> OrdenAdapter;
    /**
     * ORDER BY clause appended to the group query in CargaCUERPO. It starts empty, so the first
     * spinner selection always differs from it and triggers the first load.
     */
    private String pcOrden="";
    /**
     * Last filter text accepted from the acotaciones dialog; the listener reloads the table only
     * when the new text differs from it.
     */
    private String pcFiltro="";
    /**
     * Article rows are created hidden while this is true, so a freshly loaded table shows only
     * group rows until one is expanded.
     */
    boolean plOcultarArticulos=true;
    /**
     * One character taken from the general function string in onCreateView; "0" stops every
     * traceability lot from being written or cancelled.
     */
    private String pcTipoTRZ;
    /**
     * Set by LineaArticulo when the client has no negotiation for the tapped article; onClick then
     * clears plYapulsado so the next tap can open another article.
     */
    boolean plNoNego=false;
    String pcRecuAntes;
    String pcPrimeraFamilia;
    /**
     * Saved spinner position read from the "ficha" preferences; only 0 (code) and 1 (description)
     * are valid, anything larger is reset to 0.
     */
    int piSSpOrden;
    /**
     * Filled by llenalist, but nothing in the shown code reads it.
     */
    private final ArrayList<Objetivos> lista_objetivos = new ArrayList<>();
    /**
     * Articles from pending objectives, filled by llenalist and shown through ArtListAdapter in
     * the notice dialog.
     */
    private final ArrayList<Articulo> lista_art= new ArrayList<>();
    private ArtListAdapter adapter;
    /**
     * Screen density factor from DisplayMetrics; the column widths, row heights and text sizes
     * branch on thresholds such as 1, 1.4, 1.5, 2 and 3.
     */
    private float pfPantaDensity;
    /**
     * The notice dialog; once it has been created, setOnSubmitListener dismisses it after each
     * article dialog and calls llenalist again while the notice is still unacknowledged.
     */
    private Dialog customDialog3=null;
    /**
     * Reservations dialog; DialogoReservas dismisses the previous one before building a new one,
     * so only one is open at a time.
     */
    private Dialog ReservasDialgo=null;
    /**
     * Holds the cell most recently built by makeTableRowWithText; every call replaces it with a
     * new TextView.
     */
    private TextView recyclableTextView;
    /**
     * Current article dialog; DialogoLin and DialogoLin2 build it and fill its public fields
     * before show(), and setOnSubmitListener dismisses it.
     */
    ArtiDialogFragment ArtiDialogo;
    /**
     * Temporary lot record passed to the article dialog: DialogoLin sends null, DialogoLin2 sends
     * the record with index 1, and Cancelar resets it.
     */
    private TmpONE oTmpONE;
    private GestorTmpONE gestorONE;
    private GestorOfertas gestorOFERTA;
    private GestorNECli gestorNECli;
    private GestorTmpIvas gestorTMPIVAS;
    private GestorResiduos gestorTR;
    /**
     * GPS helper created only while an audit record is written in NuevaLinea; it is stopped right
     * after the audit is saved.
     */
    public ServicioGPS ServGPS;
    private Residuos oResiduos;
    /**
     * Read from the "sdGPS" preference; when true, audit records are written with latitude and
     * longitude if a location is available.
     */
    private boolean plshServicioGPS=false;
    private GestorArtiDat gestorARTDAT;
    private GestorPromExt gestorPROMEXT;
    private Button btnEstad;
    private Button btCancelar;
    private GestorOrdRutas gestorORDRUT;
    /**
     * The second scroll view; onScrollChanged copies each scroll position of one view to the
     * other.
     */
    private ObservableScrollView sc2 = null;
    private Dialog customDialog=null;
    private Dialog customDialog2=null;
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    /**
     * Wrap-content layout shared by every row created for the four tables.
     */
    private TableRow.LayoutParams wrapWrapTableRowParams;
    /**
     * Height of header cells; the scrolling day cells of the body use this height too, while the
     * fixed cells use fixedRowHeight.
     */
    private int fixedHeaderHeight = 80;
    /**
     * Created by DialogoReservas when it shows Yes/No buttons; its callback throws a
     * RuntimeException, which ends the nested Looper.loop that keeps a dialog modal.
     * DialogoAvisoArt's buttons also post to it.
     */
    private Handler handler = null;
    /**
     * Callback given to the acotaciones dialog; finDialogoCC reloads the table when new filter
     * values are applied.
     */
    public DialogoAcotaFicha.Acotaciones myListener;
    Spinner spOrdena;
    public TextView tvOrdena;
    /**
     * Spinner entries; position 0 orders by code and position 1 by description, as the selection
     * listener expects.
     */
    private final String[] Orden = {"Codigo", "Descripcion"};
    private final ArrayList<String> ArrOrden = new ArrayList<>();
    boolean plCerrar=false;
    /**
     * Controls the Yes button of DialogoAvisoArt: true closes the dialog and accepts the repeat on
     * the first press; false makes the first press only set it to true.
     */
    boolean plYaAvisoArt=false;
    /**
     * True when the order header has a provider; selects FichaGREN, FichaCabN and NESTCLI, with
     * their column names, instead of FichaGRE, FichaCab and ESTCLI.
     */
    private boolean plNotaE=false;
    /**
     * Set from the notification result when the OP or DN list has entries; after the next article
     * dialog closes, the notification screen is launched again with the three lists.
     */
    private boolean plContinuaWS=false;

    // Resultado de la pantalla de notificaciones: abre la linea del articulo o finaliza con la promocion elegida
    ActivityResultLauncher<Intent> ReturnNoti = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
        // Receives the answer of the notification screen, whether it was launched automatically or
        // from the menu.
        @Override
        public void onActivityResult(ActivityResult result) {
            // -1 is Activity.RESULT_OK; any other result, such as a back press, leaves the screen
            // unchanged.
            if (result.getResultCode() == -1) {
                Intent data = result.getData();
                // The code and presentation of the article picked on the notification screen; the
                // presentation is parsed to int when the article dialog is opened.
                String lcCodigo = data.getExtras().get("cCodigo").toString();
                String lcPres = data.getExtras().get("iPres").toString();
                int liLoteProm = Integer.parseInt(data.getExtras().get("iLoteProm").toString());
                String lcAgruProm = data.getExtras().get("cAgruProm").toString();
                // The three lists are kept so that setOnSubmitListener can send them back to the
                // notification screen when plContinuaWS is true.
                Lista_OP = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_noti");
                Lista_NT = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_NT");
                Lista_DN = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_DN");
                plContinuaWS = false;
                // The NT list does not count here; only OP or DN entries make the notification
                // screen open again.
                if (Lista_OP.size() > 0 || Lista_DN.size() > 0) {
                    plContinuaWS = true;
                }
                // Three outcomes: no lot and no grouping opens the article dialog for the returned
                // article; a non-zero lot, or a non-blank grouping, ends the activity and returns
                // both values. For example iLoteProm 0 with cAgruProm "" calls DialogoLin2, while
                // iLoteProm 7 finishes.
                if (lcAgruProm.trim().equals("") && liLoteProm == 0) {
                    // Empty origin and mode strings make DialogoLin2 treat the article as a new
                    // line.
                    DialogoLin2("", "", 0, 0, lcCodigo, Integer.parseInt(lcPres));
                } else if (liLoteProm != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("iLoteProm", liLoteProm);
                    intent.putExtra("cAgruProm", lcAgruProm);
                    // Finaliza sets RESULT_OK with this intent and finishes the activity, so the
                    // caller gets the lot number and grouping.
                    Finaliza(intent);
                } else if (!lcAgruProm.trim().equals("")) {
                    Intent intent = new Intent();
                    intent.putExtra("iLoteProm", liLoteProm);
                    intent.putExtra("cAgruProm", lcAgruProm);
                    // Same return as the lot branch; here the lot is 0 and only the grouping is
                    // filled.
                    Finaliza(intent);
                }
            }
        }
    });

    /**
     * Nothing beyond the default handling, so the layout is not rebuilt here when the
     * configuration changes.
     */
    @Override     public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the fragment and copies the extras into static fields. Because the fields are static,
     * every instance of this class sees the values of the last call, and they are ready before
     * onCreateView runs. With null extras nothing is copied.
     */
    public static FrmFichaGRE newInstance(Bundle extras,int posicion) {
        FrmFichaGRE fragment = new FrmFichaGRE();
        if (extras != null) {
            fragment.setArguments(extras);
            // These six values form the order key used by leePedido and by every PedidosLin call:
            // order, year, series, centre, issuer and number.
            pcShPedido = extras.getString("pedido");
            piShEjer = extras.getInt("ejercicio");
            pcShSerie = extras.getString("serie");
            piShCentro = extras.getInt("centro");
            pcShEmisor = extras.getString("emisor");
            pdShNumero = extras.getFloat("numero");
            // Held as given; only the value "1" changes behaviour elsewhere.
            pcModi = extras.getString("Modifica");
            // Criterion code "0" to "5"; it chooses the lookup table joined in CargaCUERPO, the
            // ordering by name, the screen title and the order-line field used as group code.
            pcFichaCriterio = extras.getString("orden");
            // Each code maps to the heading of the group name column; for example "2" gives
            // "Grupo".
            if (pcFichaCriterio.trim().equals("0")) {
                pcFichaCriterioTxt="Division";
            }
            if (pcFichaCriterio.trim().equals("1")) {
                pcFichaCriterioTxt="Familia";
            }
            if (pcFichaCriterio.trim().equals("2")) {
                pcFichaCriterioTxt="Grupo";
            }
            if (pcFichaCriterio.trim().equals("3")) {
                pcFichaCriterioTxt="Seccion";
            }
            if (pcFichaCriterio.trim().equals("4")) {
                pcFichaCriterioTxt="Fabricante";
            }
            if (pcFichaCriterio.trim().equals("5")) {
                pcFichaCriterioTxt="Marca";
            }
        }
        return fragment;
    }

    // Views and data objects
    private ObservableScrollView sc1 = null;

    // Anchos de columnas de la tabla
    private int[] tabLinFijaWidths = {30, 7};      // Columnas de Detalle
    /**
     * pcWSAgente is the agent's web-service setting string read by TieneNotifica; pcDos is the
     * order header value passed to the stock updates in ActuExistencias.
     */
    private String pcWSAgente, pcDos;

    // Gestores de base de datos
    private GestorArt gestorART;



    /**
     * Builds the screen and runs the start-up chain; each step runs only if the previous one
     * succeeded, and a failure shows a message naming the step.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout must contain the footer, spinner, both scroll views and the four tables
        // looked up below.
        View view = inflater.inflate(R.layout.pantalla_ficha, container, false);

        lyPie = view.findViewById(R.id.lyPie);

        tvOrdena = (TextView) view.findViewById(R.id.tvOrdena);

        spOrdena = view.findViewById(R.id.spOrdena);

        // Opciones de spinner

        try {
            // The adapter shows the Orden entries in their fixed order, so spinner positions match
            // the cases of the selection listener.
            ArrOrden.addAll(Arrays.asList(Orden));

            OrdenAdapter = new ArrayAdapter<>
                    (getActivity(), R.layout.item_spficha, ArrOrden);

            OrdenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spOrdena.setAdapter(OrdenAdapter);

        } catch (Exception e) {
            // AvisoChulo returns at once, so start-up goes on even when the spinner could not be
            // filled.
            AvisoChulo("Gesti\u00f3n de ficha", "Error cargando spinnerOrd", "");
        }

        // Its onOpen and onClose hooks recolour the footer and change its label while the spinner
        // list is shown.
        new OnOpenListenerSpin(spOrdena) {
            @Override
            public void onOpen() {
                pintacolorTV(true);
            }

            @Override
            public void onClose() {
                pintacolorTV(false);
            }

        };

        spOrdena.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Builds the ORDER BY clause for the chosen position and reloads the table only when
            // the clause has changed.
            public void onItemSelected(AdapterView<?> parent, View v, int posicion, long id) {


                // tipos de orden
                String pcOrden_aux = " ORDER BY FichaGREN.fiChagNFam, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";

                // codigo
                if (posicion != 1) {
                    // Code order sorts by group code, then article and presentation, in the table
                    // that plNotaE selects.
                    if (plNotaE) {
                        pcOrden_aux = " ORDER BY FichaGREN.fiChagNFam, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                    } else {
                        pcOrden_aux = " ORDER BY FichaGRE.fiChagFam, FichaGre.fcChagArt, FichaGre.fiChagPress";
                    }
                }

                // descripcion
                if (posicion == 1) {
                    // en funci\u00f3n del criterio de ficha
                    pcOrden_aux = " ORDER BY Familias.fcFamNom, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";

                    // Description order starts with the family name and is replaced below by the
                    // name column of the lookup table that matches the criterion, so the clause
                    // always refers to the table CargaCUERPO joins.
                    if (plNotaE) {
                        pcOrden_aux = " ORDER BY Familias.fcFamNom, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                    } else {
                        pcOrden_aux = " ORDER BY Familias.fcFamNom, FichaGre.fcChagArt, FichaGre.fiChagPress";
                    }

                    //0-Divisiones, 1-Familias, 2-Grupos, 3-Secciones, 4-Fabricantes, 5-Marcas
                    if (pcFichaCriterio.trim().equals("0")) {
                        // Criterion "0" joins Divisiones, so its name column leads the ordering.
                        if (plNotaE) {
                            pcOrden_aux = " ORDER BY Divisiones.fcInlNom, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        } else {
                            pcOrden_aux = " ORDER BY Divisiones.fcInlNom, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                    }

                    // Criterion "1" joins Familias.
                    if (pcFichaCriterio.trim().equals("1")) {
                        if (plNotaE) {
                            pcOrden_aux = " ORDER BY Familias.fcFamNom, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        } else {
                            pcOrden_aux = " ORDER BY Familias.fcFamNom, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                    }

                    // Criterion "2" joins Grupos.
                    if (pcFichaCriterio.trim().equals("2")) {
                        if (plNotaE) {
                            pcOrden_aux = " ORDER BY Grupos.fcGruNombre, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        } else {
                            pcOrden_aux = " ORDER BY Grupos.fcGruNombre, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                    }

                    // Criterion "3" joins Secciones.
                    if (pcFichaCriterio.trim().equals("3")) {
                        if (plNotaE) {
                            pcOrden_aux = " ORDER BY Secciones.fcSecDescripcion, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        } else {
                            pcOrden_aux = " ORDER BY Secciones.fcSecDescripcion, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                    }

                    // Criterion "4" joins Fabricantes.
                    if (pcFichaCriterio.trim().equals("4")) {
                        if (plNotaE) {
                            pcOrden_aux = " ORDER BY Fabricantes.fcFabNombre, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        } else {
                            pcOrden_aux = " ORDER BY Fabricantes.fcFabNombre, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                    }

                    // Criterion "5" joins Marcas.
                    if (pcFichaCriterio.trim().equals("5")) {
                        if (plNotaE) {
                            pcOrden_aux = " ORDER BY Marcas.fcMarDescripcion, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        } else {
                            pcOrden_aux = " ORDER BY Marcas.fcMarDescripcion, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                    }
                }

                // Solo se recarga la ficha si cambia el orden

                if (!pcOrden.trim().equals(pcOrden_aux.trim())) {

                    // Example: position 0 without provider differs from the empty starting value,
                    // so the table is cleared, rebuilt and the position saved; choosing the same
                    // position again does nothing.
                    pcOrden = pcOrden_aux;

                    // The old rows must be removed first because CargaCUERPO only appends rows and
                    // restarts numbering at 1.
                    LimpiarFicha();

                    CargaFicha();

                    // grabar en el shared preferences
                    GrabaParamShared();
                }


                // Restores the green footer whatever the selection was, since the spinner list has
                // closed.
                pintacolorTV(false);

            }

            public void onNothingSelected(AdapterView<?> parent) {
                pintacolorTV(false);
            }
        });

        // Listener del dialogo de acotaciones

        myListener = new DialogoAcotaFicha.Acotaciones() {
            // Runs when the acotaciones dialog closes; only an applied, changed filter clears and
            // rebuilds the table. Any exception is dropped silently.
            @Override
            public void finDialogoCC(String valores, boolean Aplicar) {

                try {
                    if (Aplicar) {

                        if (!pcFiltro.trim()
                                .equals(valores.trim())) {
                            pcFiltro = valores;

                            LimpiarFicha();

                            CargaFicha();
                        }
                    }
                } catch (Exception e) {

                }
            }
        };


        btCancelar = view.findViewById(R.id.btnSalir);
        //BOTON SALIR
        btCancelar.setOnClickListener(new View.OnClickListener() {
            // Salida closes the database and ends the activity with RESULT_OK.
            public void onClick(View view) {
                Salida();
            }
        });

        // The statistics button does the same as the statistics menu entry.
        btnEstad = view.findViewById(R.id.btnEstad);

        btnEstad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                consultaEstadisticas();
            }
        });

        // One layout object shared by every row built for the tables.
        wrapWrapTableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        // Obtenemos el tama\u00f1o de la pantalla.

        DisplayMetrics physicalMetrics = new DisplayMetrics();

        // Reads the current display size in pixels; heightPixels and widthPixels feed
        // piPantaheight and piPantawidth.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(physicalMetrics);

        // Despite the names, these hold pixel counts, not densities.
        float ydpi = physicalMetrics.heightPixels;
        float xdpi = physicalMetrics.widthPixels;
        pfPantaDensity = physicalMetrics.density;
        piPantawidth = (int) xdpi;
        piPantaheight = (int) ydpi;

        // Screens with either side under 1000 px get rows and headers 60 px high at density 2 or
        // more, otherwise 40 px, and columns of 35% and 11%; AjustarCeldas may replace the widths
        // once the order is read.
        if (piPantawidth < 1000 || piPantaheight < 1000) {
            if (pfPantaDensity >= (float) 2.0) {
                fixedRowHeight = 60;
                fixedHeaderHeight = 60;
            } else {
                fixedRowHeight = 40;
                fixedHeaderHeight = 40;
            }
            tabLinFijaWidths = new int[]{8 * 4 + 3, 11};
            scrollableColumnWidths = new int[]{8 * 4 + 3, 11};
        }

        // Tabla
        sc1 = view.findViewById(R.id.sc1);
        // Both scroll views report to onScrollChanged, which mirrors each movement onto the other.
        sc1.setScrollViewListener(this);
        sc2 = view.findViewById(R.id.sc2);
        sc2.setScrollViewListener(this);

        // Fixed header and fixed body hold code, presentation, name and today's quantity; scroll
        // header and scroll body hold one column per day of history.
        tabCabFija = view.findViewById(R.id.table_headerf);
        tabCabScroll = view.findViewById(R.id.table_headers);
        tabLinFija = view.findViewById(R.id.fixed_column);
        tabLinScroll = view.findViewById(R.id.scrollable_part);


        // proceso principal
        if (AbrirBD()) {

            // Loads company, delegation, GPS, licence, notice and modification flags and the
            // service address before any gestor is used.
            leeParametros();

            // Cargar los gestores

            CargaGestores();

            // Tabla general
            if (CargaGenerales()) {
                // Client delivery setting from the general record; "2" and "3" select which route
                // of the order header is used below.
                pcCliEnvio = oGeneral.getSelCli();
                // Requires the general function string to have at least 13 characters; the
                // character at index 12 becomes pcTipoTRZ.
                pcTipoTRZ = oGeneral.getFun().substring(12, 13);

                // oAgente is needed for the web-service string, the line dialog settings and the
                // audit records.
                if (CargaAgente()) {

                    // Cargar la tabla de renta

                    CargaTabRenta();

                    // TieneNotifica looks at characters 1 to 3 of this string.
                    pcWSAgente = oAgente.getcVarWS();

                    // Leer los datos del pedido en si
                    if (leePedido(pcShPedido, piShEjer, pcShSerie,
                            piShCentro, Integer.parseInt(pcShEmisor), pdShNumero)) {

                        // Run after the general record is read, because the narrow column width
                        // adds the number of quantity decimals.
                        AjustarCeldas();

                        pcCli = oPedidosCab.getCliente();
                        piDE = oPedidosCab.getDE();
                        pcProvNota = oPedidosCab.getProveedor();
                        if (!pcProvNota.trim().equals("")) {
                            plNotaE = true;
                        }

                        // Returns the client's special tax type, or -1 when there is none; new
                        // lines use it instead of the article's tax type.
                        piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());

                        pcDos = oPedidosCab.getDos();

                        // Ruta y orden de visita segun el tipo de envio
                        piXXRuta = 0;
                        // Route and visit order stay 0 unless the delivery setting selects a
                        // route; they are only written into audit records.
                        piXXOrden = 0;
                        // Setting "2" uses the distribution route of the header, "3" uses the
                        // mobile route; the visit order is looked up for that route, client and
                        // address.
                        if (pcCliEnvio.trim().equals("2")) {
                            // Sacar la ruta
                            piXXRuta = oPedidosCab.getRutRepa();
                            piXXOrden = gestorORDRUT.OrdenVisita(piXXRuta, oPedidosCab.getCliente(), oPedidosCab.getDE());
                        }

                        if (pcCliEnvio.trim().equals("3")) {
                            // sacar la ruta
                            piXXRuta = oPedidosCab.getRutMov();
                            piXXOrden = gestorORDRUT.OrdenVisita(piXXRuta, oPedidosCab.getCliente(), oPedidosCab.getDE());
                        }

                        // The client must load before the table is built, because the negotiation
                        // table and the CIF and type checks come from it.
                        if (CargaCliente()) {

                            // Si es nota de entrada y el cliente origen del pedido esta vinculado a un proveedor
                            // su tarifa es el numero tarifa de NECLI
                            if ((pcProvNota.equals(""))) {
                                // With no provider the client's own negotiation table applies; a
                                // non-zero value makes every tapped article pass SiNegociado.
                                piTabNego = oCliente.getTabNego();
                            } else {
                                // esta vinculado?
                                if (gestorNECli.VinculadoCli(oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", oCliente.getDE())) != 0) {
                                    // With a provider, only a client linked in NECli gets the
                                    // NECli table; otherwise piTabNego keeps its previous value.
                                    piTabNego = gestorNECli.TabNego(pcProvNota, oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", oCliente.getDE()));
                                }
                            }

                            // Sets every group of this client to collapsed before the first load,
                            // so no group opens expanded from an earlier session.
                            AceraFamilias();


                            // Si hay parametros guardados se restaura la ordenacion
                            if (LeeParamShared()) {
                                // Selecting the saved position fires the spinner listener, which
                                // builds the table because pcOrden is still empty; the direct load
                                // below is used only if the preferences cannot be read.
                                spOrdena.setSelection(piSSpOrden);
                            } else {

                                // Carga inicial de la ficha

                                if (!CargaFicha()) {
                                    // Only a load failure reaches this message; an empty history
                                    // still counts as success.
                                    AvisoChulo("Gesti\u00f3n de ficha",
                                            "Error Cargando datos ficha", "");
                                }

                            }

                        } else {
                            AvisoChulo("Gesti\u00f3n de ficha", "Error Carga cliente", "");
                        }

                        // Abrir la pantalla de notificaciones
                        if (TieneNotifica()) {
                            // Opened automatically with plAutomati true; the answer is handled by
                            // ReturnNoti.
                            Intent itent = new Intent(getActivity(), FrmNotificaciones.class);
                            // Entrada automatica: plAutomati a true

                            itent.putExtra("pcShURL", pcShURL);
                            // The screen name tells the notification screen which caller it
                            // serves.
                            itent.putExtra("pcPantalla", "FrmFichaGRE");
                            itent.putExtra("pcCliente", pcCli);
                            itent.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
                            itent.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
                            itent.putExtra("piEjercicio", piShEjer);
                            itent.putExtra("piDE", piDE);
                            itent.putExtra("piAge", oAgente.getCodigo());
                            itent.putExtra("plAutomati", true);

                            // The launcher was registered when the fragment was created, so it can
                            // be launched here.
                            ReturnNoti.launch(itent);

                        }

                        // damos aviso de que tiene reservas
                        String xcText = gestorART.TieneReservas(pcCli, piDE);

                        // A non-empty text means the client has reservations; the dialog has only
                        // an accept button and does not block.
                        if (!xcText.trim().equals("")) {
                            DialogoReservas("RESERVAS", xcText, "", false);
                        }


                    } else {
                        AvisoChulo("Gesti\u00f3n de ficha", "Error leyendo pedido", "");
                    }

                } else {
                    AvisoChulo("Gesti\u00f3n de ficha", "Error Carga agente", "");
                }

            } else {
                AvisoChulo("Gesti\u00f3n de ficha", "Error cargando generales", "");
            }

        } else {
            AvisoChulo("Gesti\u00f3n de ficha", "Imposible abrir BD", "");
        }

        // Hides the soft keyboard once the screen is built.
        OcultaTeclado();

        // The notice of pending objectives and daily notices appears only until the user accepts
        // it once, since that sets the "avisoficha" preference, and never in modification mode.
        if (!plYaAviso && !pcModi.equals("1")) {

            llenalist();

        }

        // The view is returned even after a failed start-up; the error dialogs are already shown
        // over it.
        return view;

    }

    /**
     * Count of pending objective articles, shown in brackets in the notice dialog; when it stays 0
     * the list section is hidden.
     */
    int piSize = 0;


    /*
    Carga en lista_art los artículos de los objetivos de tipo 3 vigentes que el cliente todavía
    no ha comprado y muestra el diálogo de avisos si hay avisos del día o artículos pendientes.
    */
    private void llenalist() {

        // sqlAux is reused: first for the objectives, then for the lookup chosen by level. When
        // the level is 1 the previous query text runs again.
        String sqlAux, sqlAux2, sqlAux3, fInicial;
        String[] argsAux, argsAux2, argsAux3;
        Cursor cursor, cursorart, cursorEst, cursorFicPres;

        int valObjNivel, precio, contador, tArt, auxCodLP;
        boolean llB, llEntra;
        String sDato, sDato1, cCodArt, sCadenaArt, sAgr = "";

        // Both lists are rebuilt from scratch on every call, so repeated calls do not add
        // duplicates.
        try {
            piSize = 0;
            lista_objetivos.clear();
            lista_art.clear();

            // fecha de trabajo en formato AAAAMMDD
            fInicial = oGeneral.getFecWork();

            if (fInicial.equals("") && fInicial != null) {
                // With no working date the filter string is empty.
                sCadenaArt = "";
            } else {
                // Rebuilds a DD/MM/AAAA date as AAAAMMDD so that plain string comparison in SQL
                // gives date order.
                sCadenaArt = fInicial.substring(6, 10) + fInicial.substring(3, 5) + fInicial.substring(0, 2);
            }

            // Type '3' objectives that still warn and end on or after the working date. Columns
            // used by position: 1 article, 2 presentation, 3 description, 6 percentage, 7 start, 8
            // end, 9 level, 12 EAN flag.
            sqlAux = "SELECT" +
                    " FCOBJTIP, FCOBJART, FIOBJPRE, FCOBJDES , FDOBJOBJETIVO, FDOBJACTUAL, FDOBJPOR, fcObjFeIni, fcObjFeFin, fiObjNivel, fiObjMar, fiObjFam, fcObjEAN, fiObjLP, fcObjAgr " +
                    " FROM OBJETIVOS " +
                    " WHERE  fcObjTip = '3'" +
                    " AND (fcObjAviso <> '0' or fcObjAviso is null) " +
                    " AND fcObjFeFin >= ?";
            argsAux = new String[]{sCadenaArt};


            cursor = db.rawQuery(sqlAux, argsAux);

            // Each objective is handled by level: 1 a single article, 2 a family, 3 a brand, 4 a
            // lot promotion, 5 a promotion grouping.
            if (cursor.moveToFirst()) {

                cCodArt = "";
                precio = 0;

                do {
                    //NIVEL DEL OBJETIVO
                    valObjNivel = cursor.getInt(9);

                    // Level 3 lists every article and presentation of the objective's brand.
                    if (valObjNivel == 3) {
                        sqlAux = " Select fcArtCodigo , fiArtPrese From ARTICULOS WHERE fiArtMar = " + cursor.getInt(cursor.getColumnIndex("fiObjMar"));
                        argsAux = null;
                    }

                    // Level 2 lists every article and presentation of the objective's family.
                    if (valObjNivel == 2) {
                        sqlAux = " Select  fcArtCodigo , fiArtPrese  From ARTICULOS WHERE fiArtFam = " + cursor.getInt(cursor.getColumnIndex("fiObjFam"));
                        argsAux = null;
                    }

                    auxCodLP = 0;
                    // Level 4 looks up the lot promotion by number; auxCodLP is also used by the
                    // purchase checks below.
                    if (valObjNivel == 4) {
                        auxCodLP = cursor.getInt(cursor.getColumnIndex("fiObjLP"));
                        sqlAux = " Select  fcLPNom  From LOTESPROM WHERE fiLPNum = " + auxCodLP;
                        argsAux = null;
                    }

                    // Level 5 looks up the promotion grouping by its trimmed name.
                    if (valObjNivel == 5) {
                        sAgr = cursor.getString(cursor.getColumnIndex("fcObjAgr"));
                        sqlAux = " Select  fcAgPAgrupacion  From AGPROMOS WHERE TRIM(fcAgPAgrupacion) = ?";
                        argsAux = new String[]{sAgr.trim()};
                    }

                    // con nivel 1 se repite la consulta anterior; el artículo sale del propio objetivo
                    cursorart = db.rawQuery(sqlAux, argsAux);


                    // On a fresh cursor moveToNext lands on the first row. Level 1 enters even
                    // when that lookup is empty, because its article comes from the objective
                    // itself.
                    if (cursorart.moveToNext() || valObjNivel == 1) {

                        // contador is the number of lookup rows and tArt counts the passes; the
                        // objective is listed only on the last pass, so a family or brand
                        // objective is listed once and only if none of its articles was bought.
                        contador = cursorart.getCount();
                        tArt = 0;
                        llEntra = false;
                        // llB is set once per objective; once any article of the lookup is found
                        // bought it stays true and the remaining articles are not checked.
                        llB = false;

                        // For level 1, llEntra makes the loop run exactly once.
                        do {
                            tArt = tArt + 1;

                            if (valObjNivel == 1) {
                                // Level 1 takes code and presentation from the objective and fixes
                                // the count to 1, so this single pass counts as the last one.
                                cCodArt = cursor.getString(cursor.getColumnIndex("fcObjArt"));
                                precio = cursor.getInt(cursor.getColumnIndex("fiObjPre"));
                                llEntra = true;
                                contador = 1;
                            } else {
                                // Levels 4 and 5 do not check a single article, so cCodArt and
                                // precio keep their earlier values.
                                if (valObjNivel != 4 && valObjNivel != 5) {
                                    cCodArt = cursorart.getString(cursorart.getColumnIndex("fcArtCodigo"));
                                    precio = cursorart.getInt(cursorart.getColumnIndex("fiArtPrese"));
                                }
                            }

                            // Purchases of this article and presentation by the client and address
                            // with positive quantity, dated inside the objective's period; the
                            // period bounds come from columns 7 and 8.
                            sqlAux3 = "SELECT * FROM ESTCLI " +
                                    "WHERE fcEstArt = ? " +
                                    "AND  fiEstPre = " + precio +
                                    " AND fcEstFecha BETWEEN ? AND ?" +
                                    " AND fcEstCli = ? " +
                                    "AND fiEstDE = " + piDE +
                                    " And fdEstCan > 0 ";
                            argsAux3 = new String[]{String.valueOf(cCodArt), String.valueOf(cursor.getString(7)),
                                    String.valueOf(cursor.getString(8)), String.valueOf(pcCli)};

                            // Level 4 asks instead whether the lot promotion was already applied
                            // to this client and address.
                            if (valObjNivel == 4) {
                                sqlAux3 = "SELECT * FROM  LOTESCLIAP " +
                                        " WHERE fiLPPNum = " + auxCodLP +
                                        " AND fcLPPCli = ? " +
                                        "AND fiLPPDE = " + piDE +
                                        " AND fdLPPAplicado > 0 ";
                                argsAux3 = new String[]{String.valueOf(pcCli)};
                            }

                            // Level 5 asks whether the grouping was already applied to this client
                            // and address.
                            if (valObjNivel == 5) {
                                sqlAux3 = "SELECT * FROM  AGPROMOSAPLI " +
                                        " WHERE TRIM(fcAgApAgrupacion) = ?" +
                                        " AND fcAgAPCli = ? " +
                                        "AND fiAgAPDE = " + piDE +
                                        " AND fdAgAPAplicado > 0 ";
                                argsAux3 = new String[]{sAgr.trim(), String.valueOf(pcCli)};
                            }


                            cursorEst = db.rawQuery(sqlAux3, argsAux3);

                            // Any matching history row counts as already bought.
                            if (cursorEst.moveToFirst()) {
                                llB = true;
                            }

                            if (!llB && !cursorEst.moveToFirst()) {
                                // Only objectives whose percentage (column 6) is below 100 go on
                                // to the order and kit checks; at 100 or more an unbought article
                                // is never listed.
                                if (cursor.getFloat(6) < 100) {

                                    if (valObjNivel == 4) {

                                        // For level 4, order lines are matched on characters 3 to
                                        // 8 of the lot key (SQLite substr is 1-based): lot 42 is
                                        // compared as "000042"; the line must also have characters
                                        // 12 to 14 above '000'.
                                        sqlAux2 = "SELECT L.fcArticulo " +
                                                "FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                                " WHERE substr(L.fcClaveLP,3,6) = ?" +
                                                " AND L.fcPed = C.fcPedido " +
                                                " AND C.fcCliente = ? " +
                                                "AND C.fiDE = " + piDE +
                                                " AND TRIM(L.fcTeleventa) = '0' " +
                                                " AND fcArticulo = '***'" +
                                                " AND  substr(L.fcClaveLP,12,3) >'000' " +
                                                " AND C.fcTipoDoc = 'V' ";
                                        // The lot number is zero-padded to six digits to match the
                                        // key slice.
                                        argsAux2 = new String[]{String.format(Locale.getDefault(), "%06d", auxCodLP),
                                                String.valueOf(pcCli)};


                                    } else if (valObjNivel == 5) {
                                        // For level 5, every confirmed sales line of the client
                                        // with a promotion key is read; the grouping is compared
                                        // in Java below.
                                        sqlAux2 = "SELECT L.fcClaveAP " +
                                                "FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                                " WHERE " +
                                                " L.fcPed = C.fcPedido " +
                                                " AND C.fcCliente = ? " +
                                                "AND C.fiDE = " + piDE +
                                                " AND TRIM(L.fcTeleventa) = '0' " +
                                                " AND  L.fcClaveAP <> '' " +
                                                " AND C.fcTipoDoc = 'V' ";
                                        argsAux2 = new String[]{String.valueOf(pcCli)};
                                    } else {
                                        // For other levels, a confirmed sales line of the same
                                        // article and presentation with positive quantity counts
                                        // as bought.
                                        sqlAux2 = "SELECT L.fcArticulo " +
                                                "FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                                " WHERE L.fcArticulo = ? " +
                                                "AND L.fiPress = " + precio +
                                                " AND L.fcPed = C.fcPedido " +
                                                " AND C.fcCliente = ? " +
                                                "AND C.fiDE = " + piDE +
                                                " AND TRIM(L.fcTeleventa) = '0' " +
                                                " AND L.fdCan > 0" +
                                                " AND C.fcTipoDoc = 'V' ";
                                        argsAux2 = new String[]{String.valueOf(cCodArt), String.valueOf(pcCli)};
                                    }


                                    cursorFicPres = db.rawQuery(sqlAux2, argsAux2);

                                    /* SI NO TIENE PEDIDOSLIN HACER EL CALCULO */
                                    if (cursorFicPres.moveToFirst()) {
                                        // The promotion key holds tab-separated fields; the regex
                                        // "\\\t" matches one tab and the first field is compared
                                        // with the grouping.
                                        if (valObjNivel == 5) {
                                            do {
                                                String[] datos = cursorFicPres.getString(0).split("\\\t");
                                                if (datos[0].trim().equals(sAgr.trim())) {
                                                    llB = true;
                                                }
                                            } while (cursorFicPres.moveToNext());
                                        } else {
                                            // For levels other than 5, any returned order line
                                            // counts as bought.
                                            llB = true;
                                        }
                                    }

                                    //COMPROBAR PROMOS  KITS
                                    if (!llB && valObjNivel != 4 && valObjNivel != 5) {


                                        // An article also counts as bought when a kit containing
                                        // it was bought in the period.
                                        llB = EstaEnUnKit(cCodArt, precio, cursor.getString(7), cursor.getString(8), cursor.getFloat(6));

                                    }

                                    // With EAN flag "1", articles sharing a barcode with this one
                                    // are checked too; levels 4 and 5 skip this.
                                    if (cursor.getString(12) != null && valObjNivel != 4 && valObjNivel != 5 && cursor.getString(12).trim().equals("1") && !llB)
                                        llB = MismoEAN(cCodArt, precio, cursor.getString(7), cursor.getString(8), cursor.getFloat(6));


                                    // Lists the objective only after the last lookup row and only
                                    // when neither history, orders, kits nor barcodes showed a
                                    // purchase.
                                    if (!llB && contador == tArt && !cursorFicPres.moveToFirst()) {
                                        // The counter drives the "(n)" label and whether the list
                                        // section is visible.
                                        piSize++;

                                        // The listed article is the objective's own article and
                                        // presentation (columns 1 and 2), not the last lookup row.
                                        oArticulo = gestorART.leeArti(cursor.getString(1), cursor.getInt(2));

                                        if (oArticulo != null) {
                                            oArticulo.setlSimple(true);
                                            lista_art.add(oArticulo);
                                        } else {
                                            // When that article is missing, levels 2 to 5 still
                                            // appear as a "NOINFO" placeholder carrying the
                                            // objective description; clicks on "NOINFO" are
                                            // ignored, and a missing level 1 article is not
                                            // listed.
                                            if (valObjNivel != 1) {
                                                oArticulo = new Articulo(0, "NOINFO", 0, cursor.getString(3), "", 0, 0, 0, 0,
                                                        0, 0, 0, null, 0,
                                                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                                                        null, null, null, null, null,
                                                        null, null, null, null, null,
                                                        0.0F, 0.0F, 0, 0.0F, 0.0F,
                                                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                                                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                                                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                                                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                                                        0.0F, 0.0F, 0.0F, null, null,
                                                        null, null, 0.0F, null,
                                                        null, 0, 0.0F, null,
                                                        null, 0, 0.0F, null,
                                                        null, 0, 0.0F, null,
                                                        null, 0, 0.0F, null,
                                                        null, 0, 0.0F, null, null, 0, 0.0F, 0.0F, null,
                                                        null, null, null, null, 0.0F,
                                                        null, 0.0F, null, 0.0F, null,
                                                        0.0F, null, 0.0F, null, 0.0F,
                                                        null,
                                                        0, 0, 0, 0, 0, 0, 0);
                                                oArticulo.setlSimple(true);
                                                lista_art.add(oArticulo);
                                            }
                                        }
                                    }


                                    // The order cursor exists only when the percentage branch ran,
                                    // so it is closed inside that branch.
                                    cursorFicPres.close();
                                }
                            }
                            cursorEst.close();

                        } while (cursorart.moveToNext() && !llEntra);
                    }
                    // Each lookup cursor is closed before moving to the next objective.
                    cursorart.close();


                } while (cursor.moveToNext());
            }

            cursor.close();

            // The adapter is built even when the list is empty, because dialogoAviso always
            // receives one.
            adapter = new ArtListAdapter(getActivity(), lista_art);

            //AVISOS
            sDato = oPedidosCab.getFecha();

            // Collects the notice texts; each one is preceded by a newline.
            sDato1 = "";

            // Converts the order date from DD/MM/AAAA to AAAAMMDD to match the notice date column.
            sDato = sDato.substring(6, 10) + sDato.substring(3, 5) + sDato.substring(0, 2);

            // Notices flagged '1' for the order's date that are either general (blank client) or
            // meant for this client and address.
            sqlAux = "SELECT fcAviTexto FROM AVISOS " +
                    " WHERE (TRIM(FCAVICLI) = '' " +
                    " OR (FCAVICLI = ? and fiAviDE = " + piDE + ")) " +
                    " AND fcSiAviso = '1' " +
                    " AND fcAviFecha = ?";

            cursorart = db.rawQuery(sqlAux, new String[]{String.valueOf(pcCli), sDato});

            if (cursorart.moveToFirst()) {
                do {
                    sDato1 = sDato1 + "\n" + cursorart.getString(0).trim();
                } while (cursorart.moveToNext());
            }

            cursorart.close();

            // The dialog appears when there is at least one notice or one pending article;
            // otherwise nothing is shown.
            if (!sDato1.equals("") || (piSize > 0)) {
                dialogoAviso("Avisos", sDato1, "", adapter);
            }

        } catch (Exception ex) {
            // Any failure only shows a short toast; the notice dialog is then not opened.
            Toast.makeText(getActivity(), "LLenalist() " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when a kit that contains the given article and presentation as a component was
     * already bought by the client: in the history during the period, or, for objectives under
     * 100%, in any confirmed sales order line.
     */
    private boolean EstaEnUnKit(String sCodArt, int codigo_presentacion, String fIni, String fFin, float fPorObj) {

        boolean llB;
        // Each returned row is a kit that lists the article as one of its components.
        String sqlKits = "SELECT " +
                " fcKtsArticulo , fiKtsPresentacion " +
                " FROM KITS WHERE fcKtsComArticulo = ?" +
                " AND fiKtsComPresentacion =" + codigo_presentacion;
        llB = false;

//******************************************************************************************************
//OBJETIVOS (TIPO 3) EN QUE HAYA UN KIT QUE CONTENGA UN ARTICULO QUE YA HA HISTORICO EN EL PERIODO QUE ESTA DEFINIDO EL OBJETIVO
//******************************************************************************************************

        Cursor curskits = db.rawQuery(sqlKits, new String[]{String.valueOf(sCodArt)});
        if (curskits.moveToFirst()) {

            // Checks stop as soon as one kit is found bought.
            llB = false;

            do {
                // Kit article and presentation; the purchase checks below run on the kit, not on
                // the component.
                String cCodKit = curskits.getString(0);
                int codigo_presentacion2 = curskits.getInt(1);
                String sqlAux3 = "";
                String[] argsEst = new String[]{String.valueOf(cCodKit), String.valueOf(fIni),
                        String.valueOf(fFin), String.valueOf(pcCli)};

                // Provider orders read the history from NESTCLI, the others from ESTCLI, with the
                // same period, client and address filters.
                if (plNotaE) {
                    sqlAux3 = "SELECT * FROM NESTCLI WHERE " +
                            "fcNEstArt = ? AND  " +
                            "fiNEstPre = " + codigo_presentacion2 +
                            " AND fcNEstFecha BETWEEN ? AND ?" +
                            " AND fcNEstCli = ? " +
                            "AND fiNEstDE = " + piDE +
                            " And fdNEstCan > 0 ";

                } else {
                    sqlAux3 = "SELECT * FROM ESTCLI WHERE " +
                            "fcEstArt = ? AND  " +
                            "fiEstPre = " + codigo_presentacion2 +
                            " AND fcEstFecha BETWEEN ? AND ?" +
                            " AND fcEstCli = ? " +
                            "AND fiEstDE = " + piDE +
                            " And fdEstCan > 0 ";
                }

                Cursor cursorEst = db.rawQuery(sqlAux3, argsEst);


                // A history row for the kit in the period is enough.
                if (cursorEst.moveToFirst()) {
                    llB = true;
                }

                if (!llB) {
                    if (!cursorEst.moveToFirst()) {
                        // Without history, kits of objectives below 100% may still count through a
                        // confirmed sales line with positive quantity.
                        if (fPorObj < 100) {
                            String sqlAux = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C WHERE " +
                                    "L.fcArticulo = ? AND " +
                                    "L.fiPress = " + codigo_presentacion2 + " AND " +
                                    "L.fcPed = C.fcPedido  AND " +
                                    "C.fcCliente = ? AND " +
                                    "C.fiDE = " + piDE +
                                    " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
                            Cursor curPedidos = db.rawQuery(sqlAux, new String[]{String.valueOf(cCodKit), String.valueOf(pcCli)});
                            // Any returned order line means the kit was bought.
                            llB = curPedidos.moveToFirst();

                            curPedidos.close();
                        }
                    }
                }
                // The history cursor of each kit is closed before the next kit is read.
                cursorEst.close();
            } while (curskits.moveToNext() && llB == false);
        }

        curskits.close();
        return llB;
    }

    // Comprueba si algún artículo con el mismo código de barras ya consta como comprado por el cliente en el periodo
    private boolean MismoEAN(String sCodArt, int codigo_presentacion, String fIni, String fFin, float fPorObj) {


        // Every barcode of the given article and presentation is read first.
        String sqlAux = "SELECT fcBarrCod FROM CODBARR	WHERE fcBarrArt = ? " +
                "AND fiBarrPrese = " + codigo_presentacion;
        Cursor curbarras = db.rawQuery(sqlAux, new String[]{String.valueOf(sCodArt)});
        boolean llB2 = false;

        if (curbarras.moveToFirst()) {

            do {
                // Then every article and presentation sharing each barcode, the given one
                // included, is checked.
                sqlAux = "SELECT fcBarrArt, fiBarrPrese FROM CODBARR	WHERE TRIM(fcBarrCod) = ?";
                Cursor curcodbarres = db.rawQuery(sqlAux, new String[]{curbarras.getString(0).trim()});

                if (curcodbarres.moveToFirst()) {
                    do {

                        String CARTALT = curcodbarres.getString(0);
                        int NPRESALT = curcodbarres.getInt(1);

                        String sqlAux3;
                        String[] argsEst = new String[]{String.valueOf(CARTALT), String.valueOf(fIni),
                                String.valueOf(fFin), String.valueOf(pcCli)};

                        // History check in NESTCLI or ESTCLI, as in EstaEnUnKit.
                        if (plNotaE) {
                            sqlAux3 = "SELECT * FROM NESTCLI WHERE " +
                                    "fcNEstArt = ? AND  " +
                                    "fiNEstPre = " + NPRESALT +
                                    " AND fcNEstFecha BETWEEN ? AND ?" +
                                    " AND fcNEstCli = ? " +
                                    "AND fiNEstDE = " + piDE +
                                    " And fdNEstCan > 0 ";

                        } else {
                            sqlAux3 = "SELECT * FROM ESTCLI WHERE " +
                                    "fcEstArt = ? AND  " +
                                    "fiEstPre = " + NPRESALT +
                                    " AND fcEstFecha BETWEEN ? AND ?" +
                                    " AND fcEstCli = ? " +
                                    "AND fiEstDE = " + piDE +
                                    " And fdEstCan > 0 ";
                        }

                        Cursor cursorEstaD = db.rawQuery(sqlAux3, argsEst);

                        // A history row for the alternative article in the period is enough.
                        if (cursorEstaD.moveToFirst()) {
                            llB2 = true;
                        }


                        // Otherwise a kit containing the alternative article may count.
                        if (!llB2) {
                            llB2 = EstaEnUnKit(CARTALT, NPRESALT, fIni, fFin, fPorObj);
                        }

                        if (!llB2) {
                            if (!cursorEstaD.moveToFirst()) {
                                // Below 100%, a confirmed sales line of the alternative article
                                // counts too.
                                if (fPorObj < 100) {
                                    String sqlAux2 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C WHERE " +
                                            "L.fcArticulo = ? AND " +
                                            "L.fiPress = " + NPRESALT + " AND " +
                                            "L.fcPed = C.fcPedido  AND " +
                                            "C.fcCliente = ? AND " +
                                            "C.fiDE = " + piDE +
                                            " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
                                    Cursor curPedidos = db.rawQuery(sqlAux2, new String[]{String.valueOf(CARTALT), String.valueOf(pcCli)});
                                    llB2 = curPedidos.moveToFirst();

                                    curPedidos.close();
                                }
                            }

                        }
                        cursorEstaD.close();
                    } while (curcodbarres.moveToNext() && llB2 == false);

                }

                // Each barcode's cursor is closed before the next barcode is tried; the loops stop
                // at the first article found bought.
                curcodbarres.close();
            }
            while (curbarras.moveToNext() && llB2 == false);
        }

        curbarras.close();
        return llB2;

    }

    /**
     * pcArt and pcPress come from cells 0 and 1 of the tapped fixed row; pcCli is the order's
     * client; pcFam is the code of the expanded group or "" after an article tap; pcFilaPulsada is
     * the 1-based tag of the selected row.
     */
    private String pcArt, pcPress, pcCli, pcCliEnvio, pcFam, pcFilaPulsada;

    /**
     * Picks the two column widths, in percent of screen width, by screen width, density and
     * orientation (landscape when width exceeds height). The second width grows with the quantity
     * decimals: density 2, wide landscape, 2 decimals gives 40 and 11.
     */
    private void AjustarCeldas() {
        // Wide screens (more than 1000 px) are split by density: above 2, exactly 2, 1 or less,
        // and between 1 and 2.
        if (piPantawidth > 1000) {
            if (pfPantaDensity > 2) {
                if (piPantawidth > piPantaheight) {
                    tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                } else {
                    tabLinFijaWidths = new int[]{44, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{44, oGeneral.getDeciCan() + 9};
                }
                // Only wide screens above density 2 get 100 px rows and headers; the other
                // branches keep the heights set in onCreateView.
                fixedRowHeight = 100;
                fixedHeaderHeight = 100;
            } else if (pfPantaDensity == 2) {
                if (piPantawidth > piPantaheight) {
                    tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                } else {
                    tabLinFijaWidths = new int[]{35, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{35, oGeneral.getDeciCan() + 9};
                }
            } else {
                // At density 1 or less, portrait gives the scroll table one percent less than the
                // fixed table's second width.
                if (pfPantaDensity <= 1) {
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
            }
        } else {
            // Screens up to 1000 px wide use 46% for the name column in landscape and 34% or 35%
            // in portrait.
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
     * Orange background with "Ordenando" while the spinner list is open, green with "Ordena"
     * otherwise; failures appear as a toast.
     */
    private void pintacolorTV(boolean lyPintado){
        try {
            if (lyPintado){
                lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_naranja));
                tvOrdena.setText("Ordenando");
            }else {
                lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_verde));
                tvOrdena.setText("Ordena");
            }
        }catch (Exception error){
            Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call Android would not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }


    /**
     * Sets the title from the criterion, inflates the menu resource and adds the statistics and
     * conditions entries.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reloads the preferences, because the service flag used by TieneNotifica comes from them.
        leeParametros();
        // Each criterion code shows its grouping in the title, for example "1" shows FAMILIAS.
        if (pcFichaCriterio.trim().equals("0")) getActivity().setTitle("Ficha  (DIVISIONES)");
        if (pcFichaCriterio.trim().equals("1")) getActivity().setTitle("Ficha  (FAMILIAS)");
        if (pcFichaCriterio.trim().equals("2")) getActivity().setTitle("Ficha  (GRUPOS)");
        if (pcFichaCriterio.trim().equals("3")) getActivity().setTitle("Ficha  (SECCIONES)");
        if (pcFichaCriterio.trim().equals("4")) getActivity().setTitle("Ficha  (FABRICANTES)");
        if (pcFichaCriterio.trim().equals("5")) getActivity().setTitle("Ficha  (MARCAS)");

        // Inflated items come first in the menu, so index 0 below refers to the first item of the
        // resource when it declares one.
        getActivity().getMenuInflater().inflate(R.menu.ficha, menu);
        menu.add(0, Estadisticas, 0, "Estadisticas");
        // That first item stays hidden unless TieneNotifica returns true.
        menu.getItem(0).setVisible(false);
        if (TieneNotifica()) menu.getItem(0).setVisible(true);

        menu.add(0, Condiciones, 0, "Condiciones");

        // Kept so the menu can be reached later.
        myMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two added ids and the notification item from the resource are handled here; anything
        // else goes to the default handling.
        switch (item.getItemId()) {

            case Estadisticas:
                consultaEstadisticas();
                break;

            case Condiciones:
                consultaCondiciones();
                break;

            // Opening notifications from the menu sends plAutomati false and the screen name
            // "FrmFicha"; the answer goes through ReturnNoti like the automatic launch.
            case R.id.action_notificaciones:
                Intent intencion = new Intent(getActivity(), FrmNotificaciones.class);
                intencion.putExtra("pcShURL", pcShURL);
                intencion.putExtra("pcPantalla", "FrmFicha");
                intencion.putExtra("pcCliente", pcCli);
                intencion.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
                intencion.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
                intencion.putExtra("piEjercicio", piShEjer);
                intencion.putExtra("piDE", piDE);
                intencion.putExtra("piAge", oAgente.getCodigo());
                intencion.putExtra("plAutomati", false);
                ReturnNoti.launch(intencion);
                return true;

        }
     return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the client conditions screen with client, address and route; delivery setting "2"
     * sends the distribution route, any other the mobile route.
     */
    private void consultaCondiciones() {

        try {
            Intent intencion = new Intent(getActivity(), FrmAcotaCondiCli.class);
            Bundle b = new Bundle();
            b.putString("Cliente", pcCli);
            b.putInt("DE", piDE);
            if (pcCliEnvio.trim().equals("2"))
                b.putInt("Ruta",oPedidosCab.getRutRepa());
            else
                b.putInt("Ruta",oPedidosCab.getRutMov());
            intencion.putExtras(b);
            startActivity(intencion);
        }catch (Exception error){
            Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the statistics screen with the header's names, the DOS flag as a boolean ("1" gives
     * true), a fixed "0" for "Pegar" and the provider.
     */
    private void consultaEstadisticas() {

        try {
            Intent intencion = new Intent(getActivity(), FrmEstadisticas.class);
            Bundle b = new Bundle();
            b.putString("Cliente", pcCli);
            b.putInt("DE", piDE);
            b.putString("NomF", oPedidosCab.getNomFis());
            b.putString("NomC", oPedidosCab.getNomCom());
            b.putBoolean("DOS", oPedidosCab.getDos().trim().equals("1"));
            b.putString("Pegar", "0");
            b.putString("Prov", oPedidosCab.getProveedor());
            intencion.putExtras(b);
            startActivity(intencion);
        }catch (Exception error){
            Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Row ids: 1 group fixed row, 2 group scroll row, 3 article fixed row, 4 article scroll row. A
     * fixed row and its scroll row share one numeric tag, so the tapped row's tag finds its twin
     * in the other table for highlighting and for reading code and presentation.
     */
    @Override
    public void onClick(View v) {
        String lcKey="";
        // Keeps the row selected before this tap, so a group expanded earlier can be collapsed
        // from its own row.
        String pcFilaPulsada1=pcFilaPulsada;


        // Scroll-table taps: find the tapped row, remember its tag, then highlight both it and its
        // twin in the fixed table.
        if (v.getId()==2 || v.getId()==4) {
            for (int i = 0; i < tabLinScroll.getChildCount(); i++) {
                View row = tabLinScroll.getChildAt(i);
                if (row == v) {
                    row = tabLinScroll.getChildAt(i);
                    // Tags are row numbers set in CargaCUERPO, so lcKey is the row number as text.
                    lcKey = row.getTag().toString();
                    pcFilaPulsada = lcKey;
                    for(int j=0;j<((ViewGroup) row).getChildCount();j++){
                        TextView celda = (TextView) ((ViewGroup) row).getChildAt(j);
                        // Only article rows (id 4) get the selected background; group rows keep
                        // theirs.
                        if (v.getId()==4) celda.setBackgroundResource(R.drawable.celda_seleccionada);
                    }
                } else {
                    for(int j=0;j<((ViewGroup) row).getChildCount();j++){
                        TextView celda = (TextView) ((ViewGroup) row).getChildAt(j);
                        if (v.getId()==4)
                            celda.setBackgroundResource(R.drawable.celda_familia);
                        else
                            celda.setBackgroundResource(R.drawable.celda_articulo);
                    }
                }
            }

            for (int i = 0; i < tabLinFija.getChildCount(); i++) {
                View row = tabLinFija.getChildAt(i);
                // The fixed twin supplies the code (cell 0) and presentation (cell 1); for a group
                // row these are the group code and the literal "2".
                if (row.getTag().toString().equals(lcKey)) {
                    for(int j=0;j<((ViewGroup) row).getChildCount();j++){
                        TextView celda = (TextView) ((ViewGroup) row).getChildAt(j);
                        if (j == 0)
                            pcArt = celda.getText().toString();
                        if (j == 1)
                            pcPress = celda.getText().toString();
                        if (v.getId() == 4) celda.setBackgroundResource(R.drawable.celda_seleccionada);

                    }
                } else {
                    for(int j=0;j<((ViewGroup) row).getChildCount();j++){
                        TextView celda = (TextView) ((ViewGroup) row).getChildAt(j);
                        // Cell 3 of a fixed row is today's quantity and keeps its own background.
                        if (j==3)
                            celda.setBackgroundResource(R.drawable.celda_hoy);
                        else if (v.getId()==4)
                            celda.setBackgroundResource(R.drawable.celda_familia);
                        else
                            celda.setBackgroundResource(R.drawable.celda_articulo);
                    }
                }
            }
        } else {
            // Fixed-table taps: the same steps with the tables swapped.
            for (int i = 0; i < tabLinFija.getChildCount(); i++) {
                View row = tabLinFija.getChildAt(i);
                if (row == v) {
                    row = tabLinFija.getChildAt(i);
                    lcKey = row.getTag().toString();
                    pcFilaPulsada = lcKey;
                    for(int j=0;j<((ViewGroup) row).getChildCount();j++){
                        TextView celda = (TextView) ((ViewGroup) row).getChildAt(j);
                        if (j == 0)
                            pcArt = celda.getText().toString();
                        if (j == 1)
                            pcPress = celda.getText().toString();
                        // Only article fixed rows (id 3) get the selected background.
                        if (v.getId() == 3) celda.setBackgroundResource(R.drawable.celda_seleccionada);
                    }
                } else {
                    for(int j=0;j<((ViewGroup) row).getChildCount();j++){
                        TextView celda = (TextView) ((ViewGroup) row).getChildAt(j);

                        if (j==3)
                            celda.setBackgroundResource(R.drawable.celda_hoy);
                        else if (v.getId() == 3)
                            celda.setBackgroundResource(R.drawable.celda_articulo);
                        else
                            celda.setBackgroundResource(R.drawable.celda_familia);
                    }
                }
            }

            // Highlights the scroll twin that shares the tapped row's tag.
            for (int i = 0; i < tabLinScroll.getChildCount(); i++) {
                View row = tabLinScroll.getChildAt(i);
                if (row.getTag().toString().equals(lcKey)) {
                    for(int j=0;j<((ViewGroup) row).getChildCount();j++){
                        TextView celda = (TextView) ((ViewGroup) row).getChildAt(j);
                        if (v.getId() == 3) celda.setBackgroundResource(R.drawable.celda_seleccionada);
                    }
                } else {
                    for(int j=0;j<((ViewGroup) row).getChildCount();j++){
                        TextView celda = (TextView) ((ViewGroup) row).getChildAt(j);
                        if (v.getId() == 3)
                            celda.setBackgroundResource(R.drawable.celda_articulo);
                        else
                            celda.setBackgroundResource(R.drawable.celda_familia);
                    }
                }
            }
        }

        // Group taps (ids 1 and 2): a group expanded before is collapsed using the row selected
        // before this tap, then the tapped code becomes pcFam.
        if (v.getId() == 1 ||v.getId() == 2) {
            // The first group tap has no previous group, so no collapse runs.
            if (pcFam!=null && !pcFam.trim().equals("")) {
                // Repaint the previous family with the row that was selected before this click
                String lcFilaActual = pcFilaPulsada;
                // PintarVista counts rows from pcFilaPulsada, so it is briefly set back to the old
                // row and restored after the call.
                pcFilaPulsada = pcFilaPulsada1;
                PintarVista(pcFam, 0, 1);
                pcFilaPulsada = lcFilaActual;
            }

            // For group rows pcArt holds the group code from cell 0.
            pcFam = pcArt;
        }else{
            // An article tap leaves no group to toggle, so the code goes on to open the line.
            pcFam="";
        }
        if (!pcFam.trim().equals("")) {
            // Expansion flag of the group: 2 expanded, 0 collapsed; stays 0 when no row is found.
            int piVbora = 0;
            Cursor mCursor;
            // The group code is put into the SQL as text and the address zero-padded to three
            // digits.
            final String MY_QUERY = "SELECT fcChagTip FROM FichaGRE WHERE " +
                    "fcChagCli = ?" +
                    " AND fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE) +
                    " AND fiChagFam = " + pcFam ;
            if (plNotaE) {
                final String MY_QUERYN = "SELECT fcChagNTip FROM FichaGREN WHERE " +
                        "fcChagNCli = ?" +
                        " AND fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE) +
                        " AND fiChagNFam = " + pcFam ;
                mCursor = db.rawQuery(MY_QUERYN, new String[]{String.valueOf(pcCli)});
            }else
                mCursor = db.rawQuery(MY_QUERY, new String[]{String.valueOf(pcCli)});
            if (mCursor.moveToFirst()) {
                piVbora = mCursor.getInt(0);
                mCursor.close();
            }

            // Toggle: an unmarked family becomes expanded (2), an expanded one collapses (0)
            if (piVbora == 0)
                piVbora = 2;
            else
                piVbora = 0;

            // Clears the expanded flag on every group of the client and address, so at most one
            // group is expanded at a time.
            String lcSql="UPDATE FichaGRE SET fcChagTip = 0 " +
                "WHERE fcChagTip = 2 " +
                "and fcChagCli = ? " +
                "AND fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE);
            if (plNotaE){
                lcSql="UPDATE FichaGREN SET fcChagNTip = 0 " +
                        " WHERE fcChagNTip = 2 " +
                        " AND fcChagNCli = ? " +
                        " AND fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE);
            }


            try {
                // A failed update shows a toast and the view is still repainted.
                db.execSQL(lcSql, new Object[]{String.valueOf(pcCli)});
            }catch (Exception error){
                Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_LONG).show();}

            // Only an expanding tap marks the group; a collapsing tap leaves every group at 0.
            if (piVbora == 2) {
                lcSql="UPDATE FichaGRE " +
                        "SET fcChagTip = 2 " +
                        "WHERE fcChagCli = ? " +
                        "AND fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE) +
                        " AND fiChagFam = " + pcFam;
                if (plNotaE){
                    lcSql="UPDATE FichaGREN " +
                            "SET fcChagNTip = 2 " +
                            "WHERE fcChagNCli = ? " +
                            "AND fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE) +
                            " AND fiChagNFam = " + pcFam;
                }
                try {
                    db.execSQL(lcSql, new Object[]{String.valueOf(pcCli)});
                 }catch (Exception error){
                    Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_LONG).show();}
            }
            // Shows or hides the group's article rows according to the new flag and repaints
            // backgrounds.
            PintarVista(pcFam, piVbora, v.getId());
        } else {

            // plYapulsado blocks repeated taps while an article line is being opened; the dialog
            // result or an error clears it.
            if (!plYapulsado && !pcArt.trim().equals("")) {
                // Finds or creates the order line for the article and opens the line dialog.
                CargaDatosArticulo(pcArt, pcPress);

                // Cleared so a later group tap does not reuse the article's code.
                pcArt="";
                pcPress="";
            }
            plYapulsado = true;
            // A non-negotiated article reopens taps at once, since no dialog was shown.
            if (plNoNego) {
                plYapulsado = false;
                plNoNego = false;
            }

            // A declined repeated article also reopens taps.
            if (plArtRepe) {
                plYapulsado = false;
                plArtRepe=false;
            }
        }
    }


    /**
     * Copies the new position to the other scroll view; View.scrollTo calls onScrollChanged only
     * when the position changes, so the mirroring stops after one round.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (scrollView == sc1)
            sc2.scrollTo(x, y);
        else if (scrollView == sc2)
            sc1.scrollTo(x, y);
    }
    /**
     * Fixed header, scroll header, fixed body and scroll body, looked up in onCreateView and
     * rebuilt by CargaFicha.
     */
    TableLayout tabCabFija, tabCabScroll, tabLinFija, tabLinScroll;
    /**
     * plFichaModifica comes from the "ModFicha" preference and selects the modify lookup and
     * replacement in GrabaCantidad; plAmarillo comes from "fichaColor" and enables the near-expiry
     * colour.
     */
    boolean plFichaModifica, plAmarillo;
	
	/**
	 * Stores the quantity of the current article (pcArt, pcPress) in TmpFicha and writes it in
	 * today's cell of the selected fixed row.
	 */
	private void GrabaCantidad(float fCan) {
		// Busca si ya hay cantidad en esta referencia
		Cursor cPMPR = db.rawQuery(
				"SELECT fdTmpFCan FROM TmpFicha "
				+ "WHERE tmpFicha.fcTmpFArt = ?"
				+ " AND tmpFicha.fiTmpFPress = "
				+ pcPress, new String[] {String.valueOf(pcArt)});
		// lFind tells whether TmpFicha already has a row for this article and presentation.
		boolean lFind = false;
		float fPRCan = 0;
		if (cPMPR.moveToFirst()) {
			// In modify mode the previous quantity counts as 0, so the new value replaces it.
			if (plFichaModifica)
				fPRCan = 0;
			else
				fPRCan = cPMPR.getFloat(0);
			lFind = true;
		}
		cPMPR.close();
		String pcDireSQL;
		if (lFind) {
			// Cantidad anterior más actual
			if (!plFichaModifica) {
				// Otherwise the quantities add up: 5 already stored plus 3 entered gives 8; in
				// modify mode the result is 3.
				fCan = fCan + fPRCan;
			}
			// The quantity text comes from FloatToString, so it always uses a dot decimal
			// separator.
			pcDireSQL = "UPDATE TmpFicha SET fdTmpFCan = "
					+ FloatToString(fCan, piDeciCan)
					+ " WHERE  fcTmpFArt = ?"
					+ " AND fiTmpFPress = " + pcPress;
		} else {
			// Coge el índice máximo para el nuevo registro (1 si no hay ninguno)
			cPMPR = db.rawQuery(
					"SELECT MAX(fiTmpF_Ind) FROM TmpFicha", null);
			// Index for a new row, from the largest index in use.
			int piIndiceM = 0;
			if (cPMPR.moveToFirst()) {
				piIndiceM = cPMPR.getInt(0);
				if (piIndiceM == 0)
					piIndiceM = 1;
				cPMPR.close();
			}
			// The five unit columns are written as 0 and only the total quantity is kept.
			pcDireSQL = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, fdTmpFCANCsm, fdTmpFCan) "
					+ "VALUES ("
					+ String.format(Locale.getDefault(), "%d", piIndiceM)
					+ ","
					+ "?"
					+ ","
					+ String.format(Locale.getDefault(), "%03d",
							StringToInteger(pcPress)) + ","
					+ FloatToString(0, 2) + "," + FloatToString(0, 2)
					+ "," + FloatToString(0, 2) + ","
					+ FloatToString(0, 2) + ","
					+ FloatToString(0, 2) + "," + FloatToString(fCan, piDeciCan)
					+ ")";
		}
		db.execSQL(pcDireSQL, new Object[] {String.valueOf(pcArt)});
		// Fixed rows are added in tag order from 1, so child index i holds the row tagged i+1; the
		// selected row is child pcFilaPulsada-1.
		int liMax = tabLinFija.getChildCount();
		TableRow tr;
		TextView tv;
		int i;
		int j;
		for (i = 0; i < liMax; i++) {
			if (i == (StringToInteger(pcFilaPulsada) - 1)) {
				tr = (TableRow) tabLinFija.getChildAt(i);
				for (j = 0; j < tr.getChildCount(); j++) {
					// Cell 3 is today's quantity.
					if (j == 3) {
						tv = (TextView) tr.getChildAt(j);
						tv.setText(fFormataCan(fCan, 4, piDeciCan));
						break;
					}
				}
			}
		}

	}

	/**
	 * Shows (piOp 2) or hides (any other value) the article rows of group pcCod and repaints every
	 * row's background. Those article rows are the liNRFic rows after the group row: a group on
	 * row 5 with 3 articles covers rows 6 to 8.
	 */
	private void PintarVista(String pcCod, int piOp,
			int piTipoPulsacion)
	{
		// pcFilaPulsada must hold the numeric tag of the group's row.
		int liFPulsada = Integer.valueOf(pcFilaPulsada);
		
		String pcDire= "";
		// Counts the distinct non-blank articles of the group for this client and address; blank
		// rows are the group's own totals.
		if (plNotaE)
			pcDire = "SELECT COUNT(*) FROM ("
					+ "SELECT DISTINCT FichaGREN.fcChagNArt FROM FichaGREN "
					+ " WHERE FichaGREN.fcChagNCli = ? "
					+ " AND FichaGREN.fiChagNDE = "
					+ String.format(Locale.getDefault(), "%03d", piDE)
					+ " AND FichaGREN.fiChagNFam = " + pcCod
					+ " AND TRIM(FichaGREN.fcChagNArt) <> '' "
					+ ")";
		else
			pcDire = "SELECT COUNT(*) FROM   (SELECT DISTINCT FichaGRE.fcChagArt "
					+ "from FichaGRE "
					+ "WHERE FichaGRE.fcChagCli = ? "
					+  "AND FichaGRE.fiChagDE = "
					+ String.format(Locale.getDefault(), "%03d", piDE)
					+ " AND FichaGRE.fiChagFam = " + pcCod
					+ " AND TRIM(FichaGRE.fcChagArt) <> '' )";

		Cursor cFic = db.rawQuery(pcDire, new String[] {String.valueOf(pcCli)});
		int liNRFic = 0;
		// When the count cannot be read, no article row lies in the range and none are shown or
		// hidden.
		if (cFic.moveToFirst()) {
			liNRFic = cFic.getInt(0);
			cFic.close();
		}

		View tr;
		int liMax = tabLinFija.getChildCount();
		
		int i;
		int j;
		int liNLin;
		ViewGroup vg2;
		TextView vv;
		// Fixed table: rows inside the range become visible or hidden; every other row gets the
		// group background.
		for (i = 0; i < liMax; i++) {
			tr = tabLinFija.getChildAt(i);
			liNLin = Integer.valueOf(tr.getTag().toString());
			// Range check: after the group row and no further than the number of its articles.
			if ((liNLin > liFPulsada)
					&& (liNLin <= liFPulsada
							+ liNRFic)) {
				if (piOp == 2)
				{
					tr.setVisibility(View.VISIBLE);
					vg2 = (ViewGroup) tr;
					for (j = 0; j < vg2.getChildCount(); j++) {
						if (j != 3) {
							vv = (TextView) vg2.getChildAt(j);
							vv.setBackgroundResource(R.drawable.celda_articulo);
							// The first column with a marker other than "0" decides the colour:
							// "1" expired, "2" near expiry only when plAmarillo is on; column 0 is
							// the whole-row marker.
							for (int k=0;k<piNumColum;k++){
								if (!pcMatrizCaducidad[liNLin][k].equals("0")){
									if (pcMatrizCaducidad[liNLin][k].equals("1")){
										vv.setBackgroundResource(R.drawable.celda_articulocad);
										}
									if (pcMatrizCaducidad[liNLin][k].equals("2")&&plAmarillo){
										vv.setBackgroundResource(R.drawable.celda_articulocasicad);
									}
									break;
								}
								}
							
						} else {
							// Cell 3 keeps the today background whatever the expiry state.
							vv = (TextView) vg2.getChildAt(j);
							vv.setBackgroundResource(R.drawable.celda_hoy);
						}
					}
				} else {
					// Collapsing hides the rows; their backgrounds are left unchanged.
					tr.setVisibility(View.GONE);
				}
			} else {
				// Rows outside the range get the group background with the expired group colour.
				vg2 = (ViewGroup) tr;
				for (j = 0; j < vg2.getChildCount(); j++) {
					if (j != 3) {
						vv = (TextView) vg2.getChildAt(j);
						vv.setBackgroundResource(R.drawable.celda_familia);
						for (int k=0;k<piNumColum;k++){
							if (!pcMatrizCaducidad[liNLin][k].equals("0")){
								if (pcMatrizCaducidad[liNLin][k].equals("1")){
									vv.setBackgroundResource(R.drawable.celda_familiacad);
									}
								if (pcMatrizCaducidad[liNLin][k].equals("2")&&plAmarillo){
									vv.setBackgroundResource(R.drawable.celda_articulocasicad);
								}
								break;
							}

							}
						
					} else {
						vv = (TextView) vg2.getChildAt(j);
						vv.setBackgroundResource(R.drawable.celda_hoy);
					}
				}
			}
		}

		// Scroll table: the same visibility and colours, cell by cell.
		liMax = tabLinScroll.getChildCount();
		for (i = 0; i < liMax; i++) {
			tr = tabLinScroll.getChildAt(i);
			// Tags were set from an int, so the boxed Integer can be cast back.
			liNLin = (int) tr.getTag();
			if ((liNLin > liFPulsada)
					&& (liNLin <= liFPulsada
							+ liNRFic)) {
				if (piOp == 2)
				{
					tr.setVisibility(View.VISIBLE);
					vg2 = (ViewGroup) tr;
					for (j = 0; j < vg2.getChildCount(); j++) {
						vv = (TextView) vg2.getChildAt(j);
						vv.setBackgroundResource(R.drawable.celda_articulo);
						// Scroll cell j shows day column j+1, because matrix column 0 is the
						// whole-row marker.
						if (pcMatrizCaducidad[liNLin][j+1].equals("1")){vv.setBackgroundResource(R.drawable.celda_articulocad);}
						if (pcMatrizCaducidad[liNLin][j+1].equals("2")&&plAmarillo){
							vv.setBackgroundResource(R.drawable.celda_articulocasicad);
							}
					}
				} else {
					tr.setVisibility(View.GONE);
				}
			} else {
				vg2 = (ViewGroup) tr;
				for (j = 0; j < vg2.getChildCount(); j++) {
					vv = (TextView) vg2.getChildAt(j);
					vv.setBackgroundResource(R.drawable.celda_familia);
					if (pcMatrizCaducidad[liNLin][j+1].equals("1")){vv.setBackgroundResource(R.drawable.celda_familiacad);}
					if (pcMatrizCaducidad[liNLin][j+1].equals("2")&&plAmarillo){vv.setBackgroundResource(R.drawable.celda_articulocasicad);}
				}
			}
		}

	}

	/**
	 * Builds the table in a fixed order: the day header fills pcDDMM, which the body needs to
	 * place each day's quantity; any failed step stops the load and returns false.
	 */
	private boolean CargaFicha() {
		// CABECERA DE LA FICHA
		if (!CargaCABFIJA())
			return false;
		if (!CargaCABSCROLL())
			return false;
		if (!CargaCUERPO())
			return false;
		// The first group row has tag 1, so the paint below uses it as the base row.
		pcFilaPulsada = "1";
		// Turns the raw expiry types into the final markers before the first paint.
		TestCaducados();
		// Op 0 leaves the first group collapsed and gives every row its background.
		PintarVista(pcPrimeraFamilia, 0, 1);
		return true;
	}

			// Marca cada fila como caducada o casi caducada según sus primeras cantidades
			private void TestCaducados(){
				// Column from which a near-expiry row is cleared.
				int Desde=0;
				// Rows 1 to piNumFila-1 are the rows just loaded. Columns run newest first,
				// because the day header is sorted by day descending.
				for (int i=1;i<piNumFila;i++){
					int Num=0;
					boolean Cad=false;
					boolean Cas=false;
					boolean Si=false;
					// Only the two most recent purchases of a row can mark it; the scan stops once
					// one of them is marked.
					for (int j=1;j<piNumColum;j++){
						String pcCompara=pcMatrizCaducidadCant[i][j];
					// A "*" suffix marks a sum of two values; only the digits before it are
					// tested.
					if (pcCompara.contains("*")){pcCompara=pcCompara.substring(0,pcCompara.indexOf("*"));}
					// Cells still blank or holding the initial "0" fill are not purchases and are
					// skipped.
					if ((!pcCompara.trim().equals(""))&&(!pcCompara.trim().equals("0"))){
						Num=Num+1;
						if (pcMatrizCaducidad[i][j].equals("1")) {
							// If the most recent purchase is expired, the whole row becomes
							// expired.
							if (Num==1) {
								Cad = true;
								Si=true;

							}
							// If the second most recent is expired, it becomes "2" and everything
							// after it is cleared. Example: purchases in columns 1, 3 and 4 with
							// types "0", "1", "1": column 3 becomes "2" and columns 4 onward
							// become "0".
							if (Num == 2) {
								pcMatrizCaducidad[i][j] = "2";
								Desde = j+1;
								Cas = true;
								Si = true;
						}
							// An expired mark on an older purchase is dropped.
							if (Num>2){pcMatrizCaducidad[i][j]="0";}

					}
					if (Si){
						break;
						}
					}}
					// Marks every day column of the row as expired.
					if (Cad){
						for (int j=1;j<piNumColum;j++){
							pcMatrizCaducidad[i][j]="1";
						}
						}
					// Clears the columns after the near-expiry one.
					if (Cas){
						for (int j=Desde;j<piNumColum;j++) {
							pcMatrizCaducidad[i][j] = "0";
						}
					}

					}


			}





	private void LimpiarFicha() {
		// Limpia totalmente la ficha
		tabCabFija.removeAllViews();
		tabCabScroll.removeAllViews();
		tabLinFija.removeAllViews();
		tabLinScroll.removeAllViews();
		// Resets every group's expanded flag, so a reload starts collapsed.
		AceraFamilias();
		// No group is expanded after clearing, so the next group tap collapses nothing.
		pcFam = "";
	}

	/**
	 * Builds the single header row of the fixed table: code, presentation, criterion name and
	 * today's column.
	 */
	private boolean CargaCABFIJA() {
		// Carga la cabecera fija de la ficha
		try {
			final TableRow tr = new TableRow(getActivity());
			tr.setLayoutParams(wrapWrapTableRowParams);
			tr.setGravity(Gravity.CENTER);
			// Code and presentation headers use the narrow width and the name header the wide one.
			TextView v = makeTableRowWithText("HF", 0, "Cod",	tabLinFijaWidths[1], fixedHeaderHeight);
			tr.addView(v);
			v = makeTableRowWithText("HF", 0, "Press",tabLinFijaWidths[1], fixedHeaderHeight);
			tr.addView(v);
			v = makeTableRowWithText("HF",
					0, pcFichaCriterioTxt, tabLinFijaWidths[0],
					fixedHeaderHeight);
			tr.addView(v);
			// Marker 4 gives the "HOY" header the today background.
			v = makeTableRowWithText("HS",4, "HOY",tabLinFijaWidths[1], fixedHeaderHeight);
			tr.addView(v);
			tr.setBackgroundResource(R.drawable.celda_cabecera);
			tabCabFija.addView(tr);
			return true;
		} catch (Exception E) {
			Toast.makeText(getActivity(), E.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

	}

	/**
	 * Builds the header of the day columns from the client's history days, newest first, and
	 * stores each raw day key in pcDDMM so the body can place values by day.
	 */
	private boolean CargaCABSCROLL() {
		// Carga la cabecera desplazable de la ficha

		try {
			final TableRow tr = new TableRow(getActivity());
			tr.setLayoutParams(wrapWrapTableRowParams);
			tr.setGravity(Gravity.CENTER);

			String pcFecha;
			// Day columns start at 1, matching pcDDMM and the matrices.
			int liNfila = 1;
			String pcDire= "";
			String[] pcArgs;
			// Provider orders read the day list from FichaCabN for that provider; others from
			// FichaCab.
			if (plNotaE) {
				pcDire = "SELECT fcChacNDia "
						+ "FROM FichaCabN "
						+ " WHERE FichaCabN.fcChacNCli = ? "
						+ " AND FichaCabN.fiChacNDE = "
						+ String.format(Locale.getDefault(), "%03d", piDE)
						+ " AND FichaCabN.fcChacNProv "
						+ " = ? "
						+
						" ORDER BY FichaCabN.fcChacNDia DESC";
				pcArgs = new String[] {String.valueOf(pcCli), String.valueOf(pcProvNota)};
			} else {
				pcDire = "SELECT fcChacDia "
						+ "FROM FichaCab "
						+ "WHERE FichaCab.fcChacCli = ? "
						+ "AND FichaCab.fiChacDE = " + String.format(Locale.getDefault(), "%03d", piDE)
						+ " ORDER BY FichaCab.fcChacDia DESC";
				pcArgs = new String[] {String.valueOf(pcCli)};
			}

			Cursor cLinFic = db.rawQuery(pcDire, pcArgs);

			if (cLinFic.moveToFirst()) {
				do {
					// Days are stored as AAAAMMDD and shown as DD/MM.
					pcFecha = cLinFic.getString(0);
					pcFecha = pcFecha.substring(6, 8) + "/"
							+ pcFecha.substring(4, 6);

					TextView v = makeTableRowWithText("HS", 0, pcFecha,
							tabLinFijaWidths[1], fixedHeaderHeight);
					tr.addView(v);
					// The raw key is kept for the exact string match in CargaCUERPO.
					pcDDMM[liNfila] = cLinFic.getString(0);
					liNfila = liNfila + 1;
				} while (cLinFic.moveToNext());
			}
			cLinFic.close();

			// Fills the rest of the header with blank cells so short histories still show a full
			// set of columns.
			for (int i = liNfila + 1; i < piNumColum; i++) {
				TextView v = makeTableRowWithText("HS", 0, "",
						tabLinFijaWidths[1], fixedHeaderHeight);
				tr.addView(v);
				pcDDMM[liNfila] = "";
			}
			// Any exception shows a toast and returns false, so CargaFicha stops before the body.
			tr.setBackgroundResource(R.drawable.celda_cabecera);
			tr.setPadding(2, 0, 0, 0);
			tabCabScroll.addView(tr);
			return true;
		} catch (Exception E) {
			Toast.makeText(getActivity(), E.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

	}
    /**
     * Widths in percent of screen width: index 0 for the name column, index 1 for code,
     * presentation and day columns.
     */
    private int[] scrollableColumnWidths = new int[] {30, 7};

    /**
     * Height of fixed body cells; changed by the screen checks in onCreateView and AjustarCeldas.
     */
    private int fixedRowHeight   = 80;
    /**
     * Index m holds the raw day key shown in scroll column m; index 0 is unused.
     */
    private final String[] pcDDMM = {"","","","",  "" ,"","","",  "" ,"","","",  "" ,"","","",  "" ,"","","",  "" ,"","","", "","","","", "","","", "","","","",""  };

    /**
     * Next body row number; rows start at 1 and a fixed row and its scroll twin share the number
     * as tag.
     */
    int piNumFila =1 ;
    /**
     * Number of matrix rows; loading stops once the row count reaches 350.
     */
    private int piMaxCeldas = 350;






    /**
     * Builds the body: for each group a fixed and a scroll row, then hidden rows for each of its
     * articles, filling the day cells and the expiry matrices. Returns false if any step throws.
     */
    private boolean CargaCUERPO(){
        boolean plAGREC = true;
        String pcSelect = "";
        try {
            // Numbering restarts, which is why the tables must be cleared before a reload.
            piNumFila = 1;
            // The matrices are created once and refilled with "0" on every load.
            if (pcMatrizCaducidad == null) pcMatrizCaducidad = new String[piMaxCeldas][piNumColum];
            if (pcMatrizCaducidadCant == null) pcMatrizCaducidadCant = new String[piMaxCeldas][piNumColum];

            for (int r = 0; r < piMaxCeldas; r++)
                for (int c = 0; c < piNumColum; c++) {
                    pcMatrizCaducidad[r][c] = "0";
                    pcMatrizCaducidadCant[r][c] = "0";
                }
            db.execSQL("DELETE FROM TmpFichArti");

            new TableRow(getActivity());


            // Base columns: client, address, group code (index 2) and expanded flag; the
            // criterion's name column is appended as index 4.
            pcSelect = "";
            if (plNotaE == true)
                pcSelect = "SELECT distinct FichaGREN.fcChagNCli, FichaGREN.fiChagNDE, FichaGREN.fiChagNFam, FichaGREN.fcChagNTip";
            else
                pcSelect = "SELECT distinct FichaGRE.fcChagCli, FichaGRE.fiChagDE, FichaGRE.fiChagFam, FichaGRE.fcChagTip";


            // Each criterion joins its lookup table on the group code and excludes rows whose flag
            // is 1; provider orders also filter on the provider.
            if (pcFichaCriterio.trim().equals("0")) {
                if (plNotaE == true)
                    pcSelect = pcSelect + ", Divisiones.fcInlNom "
                            + " FROM FichaGREN, Divisiones "
                            + " WHERE FichaGREN.fcChagNCli = ? "
                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGREN.fiChagNFam = Divisiones.fiDivCod "
                            + " AND FichaGREN.fcChagNProv  = ? "
                            + " AND FichaGREN.fcChagNTip <> 1";
                else pcSelect = pcSelect + ", Divisiones.fcInlNom "
                        + " FROM FichaGRE, Divisiones "
                        + " WHERE FichaGRE.fcChagCli = ? "
                        + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                        + " AND FichaGRE.fiChagFam = Divisiones.fiDivCod "
                        + " AND FichaGRE.fcChagTip <> 1";

            }

            if (pcFichaCriterio.trim().equals("1")) {

                if (plNotaE == true)
                    pcSelect = pcSelect + ", Familias.fcFamNom "
                            + " FROM FichaGREN, Familias "
                            + " WHERE FichaGREN.fcChagNCli = ? "
                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGREN.fiChagNFam = Familias.fiFamCod "
                            + " AND FichaGREN.fcChagNProv  = ? "
                            + " AND FichaGREN.fcChagNTip <> 1";
                else pcSelect = pcSelect + ", Familias.fcFamNom "
                        + " FROM FichaGRE, Familias "
                        + " WHERE FichaGRE.fcChagCli = ? "
                        + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                        + " AND FichaGRE.fiChagFam = Familias.fiFamCod "
                        + " AND FichaGRE.fcChagTip <> 1";

            }
            if (pcFichaCriterio.trim().equals("2")) {
                if (plNotaE == true)
                    pcSelect = pcSelect + ", Grupos.fcGruNombre "
                            + " FROM FichaGREN, Grupos "
                            + " WHERE FichaGREN.fcChagNCli = ? "
                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGREN.fiChagNFam = Grupos.fiGruCodigo "
                            + " AND FichaGREN.fcChagNProv  = ? "
                            + " AND FichaGREN.fcChagNTip <> 1";
                else
                    pcSelect = pcSelect + ", Grupos.fcGruNombre "
                            + " FROM FichaGRE, Grupos "
                            + " WHERE FichaGRE.fcChagCli = ? "
                            + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGRE.fiChagFam = Grupos.fiGruCodigo "
                            + " AND FichaGRE.fcChagTip <> 1";
            }
            if (pcFichaCriterio.trim().equals("3")) {
                if (plNotaE == true)
                    pcSelect = pcSelect + ", Secciones.fcSecDescripcion "
                            + " FROM FichaGREN, Secciones "
                            + " WHERE FichaGREN.fcChagNCli = ? "
                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGREN.fiChagNFam = Secciones.fiSecCodigo "
                            + " AND FichaGREN.fcChagNProv  = ? "
                            + " AND FichaGREN.fcChagNTip <> 1";
                else pcSelect = pcSelect + ", Secciones.fcSecDescripcion "
                        + " FROM FichaGRE, Secciones "
                        + " WHERE FichaGRE.fcChagCli = ? "
                        + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                        + " AND FichaGRE.fiChagFam = Secciones.fiSecCodigo "
                        + " AND FichaGRE.fcChagTip <> 1";

            }
            if (pcFichaCriterio.trim().equals("4")) {
                if (plNotaE == true)
                    pcSelect = pcSelect + ", Fabricantes.fcFabNombre "
                            + " FROM FichaGREN, Fabricantes "
                            + " WHERE FichaGREN.fcChagNCli = ? "
                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGREN.fiChagNFam = Fabricantes.fiFabCodigo "
                            + " AND FichaGREN.fcChagNProv  = ? "
                            + " AND FichaGREN.fcChagNTip <> 1";
                else pcSelect = pcSelect + ", Fabricantes.fcFabNombre "
                        + " FROM FichaGRE, Fabricantes "
                        + " WHERE FichaGRE.fcChagCli = ? "
                        + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                        + " AND FichaGRE.fiChagFam = Fabricantes.fiFabCodigo "
                        + " AND FichaGRE.fcChagTip <> 1";

            }
            if (pcFichaCriterio.trim().equals("5")) {
                if (plNotaE == true)
                    pcSelect = pcSelect + ", Marcas.fcMarDescripcion"
                            + " FROM FichaGREN, Marcas "
                            + " WHERE FichaGREN.fcChagNCli = ? "
                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGREN.fiChagNFam = Marcas.fiMarCodigo "
                            + " AND FichaGREN.fcChagNProv  = ? "
                            + " AND FichaGREN.fcChagNTip <> 1";
                else
                    pcSelect = pcSelect + ", Marcas.fcMarDescripcion"
                            + " FROM FichaGRE, Marcas "
                            + " WHERE FichaGRE.fcChagCli = ? "
                            + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGRE.fiChagFam = Marcas.fiMarCodigo "
                            + " AND FichaGRE.fcChagTip <> 1";

            }
            if (pcOrden == null)
            {
                if (plNotaE == true)
                    pcOrden = " ORDER BY FichaGREN.fiChagNFam";
                else pcOrden = " ORDER BY FichaGRE.fiChagFam";
            }
            // The ordering from the spinner is appended as is, so it must name the joined lookup
            // table.
            pcSelect = pcSelect + pcOrden;

            // Provider orders bind client and provider; the rest bind only the client.
            String[] paArgsCab = (plNotaE == true) ? new String[] {pcCli, pcProvNota} : new String[] {pcCli};
            Cursor dFamilia = db.rawQuery(pcSelect, paArgsCab);
            // Nothing is added when the client has no history for the criterion, and the load
            // still succeeds.
            if (dFamilia.moveToFirst()) {
                int piPrimera = 1;
                do {
                    // The first group is remembered so CargaFicha can paint from it.
                    if (piPrimera == 1) {
                        pcPrimeraFamilia = dFamilia.getString(2);
                        piPrimera = 2;
                    }
                    // Group code (used for matching and SQL) and group name (shown).
                    String pcAfamilia= dFamilia.getString(2);
                    String pcFamilia= dFamilia.getString(4);
                    // Group fixed row: tapping it toggles the group through onClick.
                    TableRow row = new TableRow(getActivity());
                    row.setClickable(true);
                    row.setOnClickListener(this);
                    row.setId(1);
                    // The same row number goes on the scroll twin, linking the two.
                    row.setTag(piNumFila);
                    row.setLayoutParams(wrapWrapTableRowParams);
                    row.setGravity(Gravity.CENTER);
                    row.addView(this.makeTableRowWithText("CF",0, pcAfamilia, scrollableColumnWidths[1], fixedRowHeight));
                    // Presentation cell of a group row shows a fixed 2.
                    row.addView(makeTableRowWithText("CF",0, String.format(Locale.getDefault(),"%d",2), scrollableColumnWidths[1], fixedRowHeight));
                    row.addView(makeTableRowWithText("CF",0, pcFamilia, scrollableColumnWidths[0], fixedRowHeight));
                    // Refreshes the group's TmpFicha total from the current order lines before it
                    // is read back.
                    CantidadYA(pcAfamilia, "", 0);
                    String pcFamTotal = "";
                    // Today's column shows the group's TmpFicha quantity, blank when 0 or missing.
                    Cursor dTmpFicha = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fiTmpFFam = ?", new String[] {pcAfamilia});
                    if (dTmpFicha.moveToFirst()) {
                        float dCantidadFam = dTmpFicha.getFloat(0);
                        if (dCantidadFam != 0)
                            pcFamTotal = fFormataCan(dCantidadFam, 4, piDeciCan);
                        else pcFamTotal = "";
                        dTmpFicha.close();
                    }
                    // Marker 4 gives the today cell its own background.
                    row.addView(makeTableRowWithText("CS",4, pcFamTotal, scrollableColumnWidths[1], fixedRowHeight));
                    tabLinFija.addView(row);

                    // Group scroll row holding the day cells.
                    TableRow row2 = new TableRow(getActivity());
                    row2.setClickable(true);
                    row2.setOnClickListener(this);
                    row2.setId(2);
                    row2.setTag(piNumFila);
                    row2.setLayoutParams(wrapWrapTableRowParams);
                    row2.setGravity(android.view.Gravity.CENTER);

                    // The buffers are cleared before each row, so values from the previous row are
                    // not reused.
                    for (int v = 0; v < piNumColum; v++) {
                        pcAC[v] = "";
                        pcACcad[v] = "0";
                    }
                    // Day values of the group's own rows, where the article is blank, newest
                    // first.
                    if (plNotaE == true)
                        pcSelect = "SELECT FichaGREN.fcChagNDia, FichaGREN.fdChagNAC, FichaGREN.fcChagNTipCad,  FichaGREN.fdChagNACD "
                                +" FROM FichaGREN "
                                +" WHERE FichaGREN.fcChagNCli = ? "
                                + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                                + " AND FichaGREN.fiChagNFam = ? "
                                + " AND FichaGREN.fcChagNProv  = ? "
                                +" AND TRIM(FichaGREN.fcChagNArt) = ''"
                                +" ORDER BY FichaGREN.fcChagNDia  DESC";

                    else pcSelect = "SELECT FichaGRE.fcChagDia, FichaGRE.fdChagAC, FichaGRE.fcChagTipCad, FichaGRE.fdChagACD "
                            +" FROM FichaGRE"
                            +" WHERE FichaGRE.fcChagCli = ?"
                            +" AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            +" AND FichaGRE.fiChagFam = ?"
                            +" AND TRIM(FichaGRE.fcChagArt) = ''"
                            +" ORDER BY FichaGRE.fcChagDia  DESC";

                    String[] paArgsFam = (plNotaE == true) ? new String[] {pcCli, pcAfamilia, pcProvNota} : new String[] {pcCli, pcAfamilia};
                    Cursor dDiaFam = db.rawQuery( pcSelect, paArgsFam);
                    if (dDiaFam.moveToFirst()) {
                        do {
                            String pcDia = dDiaFam.getString(0);
                            String pcTipoCad = dDiaFam.getString(2);
                            // The cell shows the sum of both quantity columns.
                            String pcFamCantidad = fFormataCan(dDiaFam.getFloat(1) + dDiaFam.getFloat(3), 4, piDeciCan);

                            // Each day goes in the column whose header key matches; days missing
                            // from the header are dropped.
                            for (int m = 1; m < piNumColum; m++) {
                                if (pcDDMM[m].trim().equals(pcDia)) {
                                    pcAC[m] = pcFamCantidad;
                                    pcACcad[m] = pcTipoCad;
                                    pcMatrizCaducidadCant[piNumFila][m] = pcFamCantidad;
                                    // Only type "1" is recorded now; TestCaducados and
                                    // RevisarCaducidadAgrupacion decide the final markers.
                                    if (pcTipoCad .equals("1"))
                                        pcMatrizCaducidad[piNumFila][m] = pcTipoCad;
                                    break;
                                }
                            }
                        } while (dDiaFam.moveToNext());
                    }
                    // Sets the whole-row marker in column 0 from the group's articles; it runs
                    // before piNumFila moves on, so it marks this group row.
                    RevisarCaducidadAgrupacion(pcAfamilia);
                    dDiaFam.close();
                    // Cells 1 to 24 are built; each takes the group marker, so a "1" gives every
                    // cell the expired background.
                    for (int n = 1; n < 25; n++)
                    {
                        if (pcAC[n].trim().equals(""))
                            row2.addView(makeTableRowWithText("CS", Integer.valueOf(pcMatrizCaducidad[piNumFila][0]) , "", scrollableColumnWidths[1], fixedHeaderHeight));
                        else
                            row2.addView(makeTableRowWithText("CS", Integer.valueOf(pcMatrizCaducidad[piNumFila][0]) , pcAC[n], scrollableColumnWidths[1], fixedHeaderHeight));
                    }
                    tabLinScroll.addView(row2);
                    // The article rows of this group take the following numbers.
                    piNumFila++;
                    // Article order from preferences: description, or family and subfamily,
                    // otherwise code and presentation.
                    String pcOrdenArti = "Articulos.fcArtCodigo, Articulos.fiArtPrese";
                    if (plOrdenArtiDes == true) {
                        pcOrdenArti = "Articulos.fcArtDes";
                    } else if (plOrdenArtiFam == true)
                        pcOrdenArti = "Articulos.fiArtFam, Articulos.fiArtSubf";


                    // Articles of the group joined with Articulos for their names; the same
                    // binding array as the group's day query applies.
                    if (plNotaE == true) {
                        pcSelect = "SELECT DISTINCT FichaGREN.fcChagNCli, FichaGREN.fiChagNDE, FichaGREN.fcChagNTip,  FichaGREN.fiChagNFam, FichaGREN.fcChagNArt, FichaGREN.fiChagNPress, Articulos.fcArtDes, Articulos.fcArtRes "
                                + " FROM FichaGREN, Articulos "
                                + " WHERE FichaGREN.fcChagNCli = ? "
                                + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                                + " AND FichaGREN.fiChagNFam = ? "
                                + " AND FichaGREN.fcChagNArt = Articulos.fcArtCodigo "
                                + " AND FichaGREN.fiChagNPress = Articulos.fiArtPrese "
                                + " AND FichaGREN.fcChagNProv  = ? "
                                + " ORDER BY " + pcOrdenArti;

                    } else pcSelect = "SELECT DISTINCT FichaGRE.fcChagCli, FichaGRE.fiChagDE, FichaGRE.fcChagTip, FichaGRE.fiChagFam, FichaGRE.fcChagArt, FichaGRE.fiChagPress,Articulos.fcArtDes, Articulos.fcArtRes"
                            + " FROM FichaGRE, Articulos"
                            + " WHERE FichaGRE.fcChagCli = ?"
                            + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGRE.fiChagFam = ?"
                            + " AND FichaGRE.fcChagArt = Articulos.fcArtCodigo"
                            + " AND FichaGRE.fiChagPress = Articulos.fiArtPrese "
                            + " ORDER BY " + pcOrdenArti;
                    Cursor dArtiCodigo = db.rawQuery( pcSelect, paArgsFam);


                    // A grouping row can also take the count to 350: its articles and the later
                    // groupings are then left out, as the matrices end at row 349.
                    if (piNumFila < 350 && dArtiCodigo.moveToFirst()) {
                        // Each article adds a fixed and a scroll row under the group.
                        do {
                            String pcArticulo = dArtiCodigo.getString(4);
                            float dCantidadPress = 0;
                            int piPresenta = dArtiCodigo.getInt(5);
                            // The short name (fcArtRes) is shown, falling back to the description
                            // when it is blank.
                            String pcDescripcion = dArtiCodigo.getString(7);
                            if (pcDescripcion.trim().equals(""))
                                pcDescripcion = dArtiCodigo.getString(6);
                            // Article fixed row: tapping it opens the order line.
                            TableRow row3 = new TableRow(getActivity());
                            row3.setClickable(true);
                            row3.setOnClickListener(this);
                            row3.setId(3);
                            row3.setTag(piNumFila);
                            row3.setLayoutParams(wrapWrapTableRowParams);
                            row3.setGravity(android.view.Gravity.CENTER);
                            row3.addView(makeTableRowWithText("CF2",0, pcArticulo, scrollableColumnWidths[1], fixedRowHeight));
                            row3.addView(makeTableRowWithText("CF2",0, String.format(Locale.getDefault(),"%d", piPresenta), scrollableColumnWidths[1], fixedRowHeight));
                            row3.addView(makeTableRowWithText("CF2",0, pcDescripcion, scrollableColumnWidths[0], fixedRowHeight));
                            // Refreshes the article's TmpFicha quantity from the order lines.
                            CantidadYA(pcAfamilia, pcArticulo, piPresenta);
                            String pcPressTotal;
                            // Presentation is matched zero-padded to three digits, as TmpFicha
                            // stores it.
                            Cursor dTmpFiArti = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fcTmpFArt = ?" + " AND tmpFicha.fiTmpFPress = " + String.format(Locale.getDefault(),"%03d", piPresenta), new String[] {pcArticulo});
                            if (dTmpFiArti.moveToFirst()) {
                                dCantidadPress = dTmpFiArti.getFloat(0);
                                if (dCantidadPress != 0)
                                    pcPressTotal = fFormataCan(dCantidadPress, 4, piDeciCan);
                                else pcPressTotal = "";
                                dTmpFiArti.close();
                            } else pcPressTotal = "";

                            row3.addView(makeTableRowWithText("CS2",4, pcPressTotal, scrollableColumnWidths[1], fixedRowHeight));
                            // Hidden until the group is expanded by PintarVista.
                            if (plOcultarArticulos == true) row3.setVisibility(View.GONE);
                            tabLinFija.addView(row3);
                            // Article scroll row with the day cells.
                            TableRow row4 = new TableRow(getActivity());
                            row4.setClickable(true);
                            row4.setOnClickListener(this);
                            row4.setId(4);
                            row4.setTag(piNumFila);
                            row4.setLayoutParams(wrapWrapTableRowParams);
                            row4.setGravity(android.view.Gravity.CENTER);
                            for (int v = 0; v < piNumColum; v++) {
                                pcAC[v] = "";
                                pcACcad[v] = "0";
                            }
                            // Day values of this article and presentation, newest first.
                            if (plNotaE == true)
                                pcSelect = "SELECT FichaGREN.fcChagNDia, FichaGREN.fdChagNAC, FichaGREN.fcChagNTipCad,  FichaGREN.fdChagNACD "
                                        + " FROM FichaGREN "
                                        + " WHERE FichaGREN.fcChagNCli = ? "
                                        + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                                        + " AND FichaGREN.fcChagNArt = ? "
                                        + " AND FichaGREN.fiChagNPress = " + String.format(Locale.getDefault(), "%03d", piPresenta)
                                        + " AND FichaGREN.fcChagNProv  = ? "
                                        + " ORDER BY FichaGREN.fcChagNDia  DESC";
                            else pcSelect = "SELECT FichaGRE.fcChagDia, FichaGRE.fdChagAC, FichaGRE.fcChagTipCad, FichaGRE.fdChagACD "
                                    + " FROM FichaGRE"
                                    + " WHERE FichaGRE.fcChagCli = ? "
                                    + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                                    + " AND FichaGRE.fcChagArt = ? "
                                    + " AND FichaGRE.fiChagPress = " + String.format(Locale.getDefault(), "%03d", piPresenta)
                                    + " ORDER BY FichaGRE.fcChagDia  DESC";

                            String[] paArgsArti = (plNotaE == true) ? new String[] {pcCli, pcArticulo, pcProvNota} : new String[] {pcCli, pcArticulo};
                            Cursor dDiaArti = db.rawQuery( pcSelect, paArgsArti);
                            if (dDiaArti.moveToFirst()) {
                                do {
                                    String pcDia = dDiaArti.getString(0);
                                    String pcTipoCad = dDiaArti.getString(2);
                                    // fFormataCanArt adds both quantity columns and appends "*"
                                    // when both are non-zero, which makeTableRowWithText shows in
                                    // bold blue.
                                    String pcFamCantidad = fFormataCanArt(dDiaArti.getFloat(1), dDiaArti.getFloat(3), 4, piDeciCan);
                                    // Places values by matching the header day key, as for groups.
                                    for (int m = 1; m < piNumColum; m++)
                                        if (pcDDMM[m].trim().equals(pcDia)) {
                                            pcAC[m] = pcFamCantidad;
                                            pcACcad[m] = pcTipoCad;
                                            pcMatrizCaducidadCant[piNumFila][m] = pcFamCantidad;
                                            if (pcTipoCad.equals("1"))
                                                pcMatrizCaducidad[piNumFila][m] = pcTipoCad;
                                            break;
                                        }
                                } while (dDiaArti.moveToNext());
                            }
                            dDiaArti.close();
                            // Each article cell takes its own day's expiry type as marker; "1"
                            // gives the expired background.
                            for (int n = 1; n < 25; n++)
                                if (pcAC[n].trim().equals(""))
                                    row4.addView(makeTableRowWithText("CS2",  Integer.valueOf(pcACcad[n]), "", scrollableColumnWidths[1], fixedHeaderHeight));
                                else row4.addView(makeTableRowWithText("CS2", Integer.valueOf(pcACcad[n]),  pcAC[n], scrollableColumnWidths[1], fixedHeaderHeight));
                            // Scroll twins start hidden too, so both tables keep the same visible
                            // rows.
                            if (plOcultarArticulos == true) row4.setVisibility(View.GONE);
                            tabLinScroll.addView(row4);
                            // The next row number is taken even if the row stays hidden.
                            piNumFila++;
                            // row limit reached: jump both cursors to their end to stop loading
                            if (piNumFila == 350)
                            {
                                // Moving both cursors to their last row ends both loops after this
                                // pass.
                                dArtiCodigo.moveToLast();
                                dFamilia.moveToLast();
                                // Tells the user that not all history fits.
                                Toast.makeText(getActivity(), "Ficha Completa", Toast.LENGTH_LONG).show();
                            }
                        } while (dArtiCodigo.moveToNext());
                    }
                } while (piNumFila < 350 && dFamilia.moveToNext());
            }
            // The group cursor is closed once all groups are read.
            dFamilia.close();
        } catch (Exception e) {
            String loError = e.getMessage();
            Toast.makeText(getActivity(), loError, Toast.LENGTH_LONG).show();
            // Any exception, such as a bad cell value, fails the whole load; rows built so far
            // stay on screen.
            plAGREC = false;
        }
        return plAGREC;
    }
	/**
	 * Year and centre of the order key, set in newInstance.
	 */
	private static int piShEjer,piShCentro;
	/**
	 * Screen size in pixels, the order header's address number, and the negotiation table used by
	 * SiNegociado.
	 */
	private int piPantawidth, piPantaheight, piDE, piTabNego;

	/**
	 * Sets the whole-row marker of the current group row from its articles' most recent days: "1"
	 * when some article's newest day is expired, otherwise "2" when some article's second newest
	 * is; either way the day columns are cleared.
	 */
	private void RevisarCaducidadAgrupacion(String pcCodigoFamAgru) {
		String qryCad;
		String[] argsCad;
		// Rows are sorted by article and presentation, newest day first, so consecutive rows of
		// one article can be counted.
		if (plNotaE) {
			qryCad = "SELECT DISTINCT FG.fcChagNArt, FG.fiChagNPress, Art.fcArtDes, Art.fcArtRes,  FG.fcChagNDia, FG.fdChagNAC, FG.fdChagNACD, FG.fcChagNTipCad, FG.fcChagNCli,  FG.fiChagNDE  FROM FichaGREN FG, Articulos  Art  WHERE FG.fcChagNCli = ?"
					+ " AND FG.fiChagNDE = " + String.format(Locale.getDefault(), "%d", piDE)
					+ " AND FG.fiChagNFam = " + pcCodigoFamAgru
					+ " AND TRIM(FG.fcChagNArt) <> ''  AND FG.fcChagNArt = Art.fcArtCodigo  AND FG.fiChagNPress = Art.fiArtPrese AND FG.fcChagNProv  = ?"
					+ " ORDER BY FG.fcChagNArt ASC, FG.fiChagNPress ASC, FG.fcChagNDia DESC ";
			argsCad = new String[] { String.valueOf(pcCli), String.valueOf(pcProvNota) };
		} else {
			qryCad = "SELECT DISTINCT FG.fcChagArt, FG.fiChagPress, Art.fcArtDes, Art.fcArtRes, FG.fcChagDia, FG.fdChagAC, FG.fdChagACD, FG.fcChagTipCad,  FG.fcChagCli, FG.fiChagDE FROM FichaGRE FG, Articulos  Art  WHERE FG.fcChagCli = ?"
					+ " AND FG.fiChagDE = " + String.format(Locale.getDefault(), "%d", piDE)
					+ " AND FG.fiChagFam = " + pcCodigoFamAgru
					+ " AND TRIM(FG.fcChagArt) <> ''  AND FG.fcChagArt = Art.fcArtCodigo AND FG.fiChagPress = Art.fiArtPrese ORDER BY FG.fcChagArt ASC, FG.fiChagPress ASC, FG.fcChagDia DESC ";
			argsCad = new String[] { String.valueOf(pcCli) };
		}

		Cursor cCad = db.rawQuery(qryCad, argsCad);
		// plCaducaUltimo: the latest day of some article has expiry type "1";
		// plCaducaPenultimo: the day before the latest one has it
		boolean plCaducaUltimo = false;
		boolean plCaducaPenultimo = false;
		// Each article's days are counted from its newest.
		if (cCad.moveToFirst()) {
			String pcCodArtAnt = "";
			int piVeces = 0;
			boolean plPendiente = false;
			do {
				String pcCodArt = cCad.getString(0);
				cCad.getFloat(5);
				cCad.getFloat(6);
				String pcTipCad = cCad.getString(7);
				// A new article restarts the count and the check.
				if (!pcCodArtAnt.trim().equals(pcCodArt.trim())) {
					pcCodArtAnt = pcCodArt;
					piVeces = 0;
					plPendiente = true;
				}
				piVeces++;
				// Only the first two days of each article are looked at.
				if (pcTipCad.trim().equals("1") && piVeces < 3 && plPendiente) {
					// An expired newest day decides the result and stops the scan.
					if (piVeces == 1) {
						plCaducaUltimo = true;
						break;
					}
					// An expired second day is recorded and the scan moves on; a later article may
					// still find an expired newest day.
					if (piVeces == 2) {
						plPendiente = false;
						plCaducaPenultimo = true;
					} else {
						plPendiente = false;
					}
				}
			} while (cCad.moveToNext());
		}
		cCad.close();

		// A near-expiry result clears the day columns and keeps only the row marker.
		if (plCaducaPenultimo) {
			pcMatrizCaducidad[piNumFila][0] = "2";
			for (int i = 1; i < piNumColum; i++) {
				pcMatrizCaducidad[piNumFila][i] = "0";
			}
		}
		// An expired result overrides near expiry.
		if (plCaducaUltimo) {
			pcMatrizCaducidad[piNumFila][0] = "1";
			for (int i = 1; i < piNumColum; i++) {
				pcMatrizCaducidad[piNumFila][i] = "0";
			}
		}
	}
	
	/**
	 * Builds one cell. pcTipCol tells where it goes: "HF" fixed header, "HS" day header, "CF" and
	 * "CS" group cells, "CF2" and "CS2" article cells. pcMarcar 1 gives the expired background and
	 * 4 the today background. Width is a percent of screen width and height is in pixels.
	 */
	public TextView makeTableRowWithText(String pcTipCol, int pcMarcar, String text,
			int widthInPercentOfScreenWidth, int fixedHeightInPixels){
		recyclableTextView = new TextView(getActivity());
		recyclableTextView.setText(text);
		// Group name cells are bold italic.
		if(pcTipCol.trim().equals("CF"))
			recyclableTextView.setTypeface(null,Typeface.BOLD_ITALIC);
		// Header text is white; everything else dark grey.
		if(pcTipCol.trim().equals("HF") || (pcTipCol.trim().equals("HS")))
			recyclableTextView.setTextColor(getResources().getColor(
					R.color.white));
		else
			recyclableTextView.setTextColor(getResources().getColor(
					R.color.gris_oscuro));
		// Narrow screens set text size by density and cell kind.
		if (piPantawidth < 1000) {
			if (pcTipCol.trim().equals("HF") 
					|| pcTipCol.trim().equals("CF") 
					|| pcTipCol.trim().equals("CF2") 
					) {
				if (pfPantaDensity < 2.0f) {
					if (pfPantaDensity <= 1.4) {
						recyclableTextView.setTextSize(13);
					} else {
						recyclableTextView.setTextSize(10);
					}
				} else {
					if (pfPantaDensity > 3.0f) {
						recyclableTextView.setTextSize(9);
					} else {
						// At densities between 2 and 3 on narrow screens, a licence value of "CES"
						// gets larger text in fixed cells.
						if (FrmStart.cshLicencia.trim().equals("CES"))
							recyclableTextView.setTextSize(16);
						else
							recyclableTextView.setTextSize(12);
					}
				}
			} else {
				if (pfPantaDensity < 2.0f) {
					if (pfPantaDensity <= 1.4) {
						recyclableTextView.setTextSize(13);
					} else {
						recyclableTextView.setTextSize(10);
					}
				} else {
					if (pfPantaDensity > 3.0f) {
						recyclableTextView.setTextSize(10);
					} else {
						recyclableTextView.setTextSize(12);
					}
				}
			}
		} else {
			// Wide screens use smaller text above density 2.
			if (pfPantaDensity > 2.0f) {
				if (pcTipCol.trim().equals("CF") || pcTipCol.trim().equals("CF2")
						)
					recyclableTextView.setTextSize(10);
				else
					recyclableTextView.setTextSize(12);
			} else {
				if (pcTipCol.trim().equals("CF") || pcTipCol.trim().equals("CF2")
						) {
					if (pfPantaDensity < 2.0f) {
						if (pfPantaDensity <= 1.5) {
							recyclableTextView.setTextSize(14);
						} else {
							recyclableTextView.setTextSize(10);
						}
					} else {
						if (piPantawidth >= 1000 && piPantaheight >= 1000)
							recyclableTextView.setTextSize(20);
						else
							recyclableTextView.setTextSize(12);
							}
				} else {
					if (pfPantaDensity < 2.0f) {
						if (pfPantaDensity <= 1.5) {
							recyclableTextView.setTextSize(14);
						} else {
							recyclableTextView.setTextSize(10);
						}
					} else {
						if (piPantawidth >= 1000 && piPantaheight >= 1000)
							recyclableTextView.setTextSize(20);
						else
							recyclableTextView.setTextSize(12);
							}
				}
			}
		}

		// Width: percent times screen width over 100 with integer maths, adjusted by orientation,
		// density and cell kind. Example: portrait, density 3, a "CS2" cell at 7% on a 1080 px
		// screen is (7+2)*1080/100 = 97 px.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (pfPantaDensity > 2.0f) {
				if (pcTipCol.trim().equals("HF") 
						|| pcTipCol.trim().equals("CF")
						|| pcTipCol.trim().equals("CF2")
						) {
					// Fixed columns use the given percent as is.
					recyclableTextView.setWidth(widthInPercentOfScreenWidth
							* piPantawidth / 100);
				} else {
					recyclableTextView
							.setWidth((widthInPercentOfScreenWidth + 2)
									* piPantawidth / 100);

				}
			} else {
				// At density 2 or less in portrait, fixed columns get ten extra percent.
				if (pcTipCol.trim().equals("HF") 
						|| pcTipCol.trim().equals("CF")
						|| (pcTipCol.trim().equals("CF2"))
						)
					recyclableTextView
							.setWidth((widthInPercentOfScreenWidth + 10)
									* piPantawidth / 100);
				else
					recyclableTextView.setWidth(widthInPercentOfScreenWidth
							* piPantawidth / 100);
			}
		} else {
			// Landscape narrows the columns because the screen is wider.
			if (pfPantaDensity > 2.0f) {
				if (pcTipCol.trim().equals("HF") 
						|| pcTipCol.trim().equals("CF") 
						|| (pcTipCol.trim().equals("CF2")) 
						 )
				{
					recyclableTextView
							.setWidth((widthInPercentOfScreenWidth - 5)
									* piPantawidth / 100);
				} else {
					recyclableTextView
							.setWidth((widthInPercentOfScreenWidth - 1)
									* piPantawidth / 100);

				}
			} else {
				// A 1024 by 600 screen at density 1 gets its own widths.
				if (piPantawidth == 1024 && piPantaheight == 600
						&& pfPantaDensity == 1)
				{
					if (pcTipCol.trim().equals("HF") 
							|| pcTipCol.trim().equals("CF")
							|| (pcTipCol.trim().equals("CF2")) 
							)
						recyclableTextView
								.setWidth(widthInPercentOfScreenWidth
										* piPantawidth / 100);
					else {
						if (pcTipCol.trim().equals("HS"))
							recyclableTextView
									.setWidth((widthInPercentOfScreenWidth + 1)
											* piPantawidth / 100);
						else
							recyclableTextView
									.setWidth((widthInPercentOfScreenWidth + 2)
											* piPantawidth / 100);
					}
				} else {
					// Other landscape screens take ten percent off fixed columns and two off the
					// rest.
					if (pcTipCol.trim().equals("HF") 
							|| pcTipCol.trim().equals("CF")
							|| (pcTipCol.trim().equals("CF2")) 
							) {
						recyclableTextView
								.setWidth((widthInPercentOfScreenWidth - 10)
										* piPantawidth / 100);
					} else {
						recyclableTextView
								.setWidth((widthInPercentOfScreenWidth - 2)
										* piPantawidth / 100);

					}
				}
			}

		}
		// Same fixed height for every cell of the row, so both tables line up.
		recyclableTextView.setHeight(fixedHeightInPixels);
		// Numeric cells align right.
		if (pcTipCol.trim().equals("HS") 
				|| pcTipCol.trim().equals("CS")
				|| (pcTipCol.trim().equals("CS2")) 
				)
			recyclableTextView.setGravity(Gravity.RIGHT);

		// Background by kind; a later marker or a negative value can replace it.
		if (pcTipCol.trim().equals("HS") || pcTipCol.trim().equals("HF"))
			recyclableTextView.setBackgroundResource(R.drawable.celda_cabecera);
		if (pcTipCol.trim().equals("CS"))
			recyclableTextView.setBackgroundResource(R.drawable.celda_familia);
		if (pcTipCol.trim().equals("CF2") 
				|| pcTipCol.trim().equals("CS2") 
				)
			recyclableTextView.setBackgroundResource(R.drawable.celda_articulo);
		// Text that parses to a negative number gets a red background; text that does not parse
		// counts as 0 and stays as is.
		if (StringToFloat(text) < 0)
			recyclableTextView.setBackgroundColor(Color.RED);
		// The expired marker replaces the earlier backgrounds.
		if(pcMarcar == 1){
			recyclableTextView
					.setBackgroundResource(R.drawable.celda_articulocad);
		}
		// A "*" suffix means two quantities were added, shown in bold blue.
		if (text.contains("*")) {
			recyclableTextView.setTypeface(Typeface.DEFAULT_BOLD);
			recyclableTextView.setTextColor(Color.BLUE);
		}
		// The today marker is applied last, so it wins over red and expired.
		if(pcMarcar == 4 ){
			recyclableTextView.setBackgroundResource(R.drawable.celda_hoy);
		}
		return recyclableTextView;

	}

	/**
	 * Finds the order line of the tapped article. With none, CargaTeleventa creates lines from the
	 * client's history and the lookup runs again; plAltaLinea records that the line is new, so a
	 * cancel removes it.
	 */
	private void CargaDatosArticulo(String codArticulo, String codPresentacion) {
		int piLinea, piLineaInt;
		// Normal mode uses QueLinea; modification mode uses QueLineaModi with the same key.
		if(plFichaModifica==false){
			
			try{
				piLinea=gestorPEDLIN.QueLinea(pcShPedido, piShEjer, pcShSerie, piShCentro,
						StringToInteger(pcShEmisor), pdShNumero, codArticulo, codPresentacion);
				// 0 means no line exists yet for this article.
				if(piLinea==0){
					plAltaLinea = true;
					// Inserts history lines marked as not yet confirmed ('1').
					CargaTeleventa(codArticulo,codPresentacion);
					piLineaInt=gestorPEDLIN.QueLinea(pcShPedido, piShEjer, pcShSerie, piShCentro,
							StringToInteger(pcShEmisor), pdShNumero, codArticulo, codPresentacion);
					// If history had no row for the article, nothing is opened.
					if(piLineaInt!=0){
						LineaArticulo(piLineaInt);
					}
				}
				else{
					plAltaLinea = false;
					LineaArticulo(piLinea);
					
				}
				
			}
			catch(Exception e){
				// Errors clear plYapulsado so the user can tap again.
				AvisoChulo("Error leyendo linea pedidos",e.getMessage(), "" );
				plYapulsado = false;
			}
		}
		else{
			try{
				piLinea=gestorPEDLIN .QueLineaModi(pcShPedido, piShEjer, pcShSerie, piShCentro,
						StringToInteger(pcShEmisor), pdShNumero, codArticulo, codPresentacion);

				if(piLinea==0){
					plAltaLinea = true;
					CargaTeleventa(codArticulo,codPresentacion);
					piLineaInt=gestorPEDLIN .QueLineaModi(pcShPedido, piShEjer, pcShSerie, piShCentro,
							StringToInteger(pcShEmisor), pdShNumero, codArticulo, codPresentacion);

					if(piLineaInt!=0){
						LineaArticulo(piLineaInt);
					}
				}
				else{
					plAltaLinea = false;
					LineaArticulo(piLinea);
					
				}
			}
			catch(Exception e){
				AvisoChulo("Error leyendo linea pedidos",e.getMessage(), "" );
				plYapulsado = false;
			}
		}
	}

	/**
	 * Loads the line and its article, checks negotiation and repeats, then opens the line dialog
	 * in modification state; every failure clears plYapulsado.
	 */
	private void LineaArticulo(int piLinea) {
		int piLineaSub = 0;
		oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, 
				piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), 
				pdShNumero, piLinea, piLineaSub);
		if(oPedidosLin!=null){
			oArticulo = gestorART.leeArt(oPedidosLin.getArticulo(), String.format(Locale.getDefault(),
					"%03d", oPedidosLin.getPress()),true);
			if(oArticulo!=null){
				pcArt = oArticulo.getCodigo();
				// The article's own code and formatted presentation replace the values read from
				// the row.
				pcPress = String.format(Locale.getDefault(),"%03d", oArticulo.getPrese());
				// A negotiation table is enforced only when one is set.
				if (piTabNego!=0) {
					if(!SiNegociado(pcArt,pcPress)){
						AvisoChulo("Comprobando articulo","Articulo no negociado", "" );
						plNoNego = true;
						plYapulsado = false;
						return;
					}
				}

				// The dialog is told whether the article has an image.
				if(gestorART.TieneIMG(pcArt, pcPress)){
					plHayImg = true;
 				}

				// Repeat check only outside modify mode; it may ask the user through a modal
				// dialog.
				if(plFichaModifica==false){
					ComprobarArt(oPedidosLin.getPed());
				}
				// The line is opened with its own unconfirmed flag as qcRese and state "1", that
				// is, an existing line.
				if(plArtRepe==false){
					DialogoLin(oPedidosLin.getTeleventa(),"1",piLinea,0); 
				}
				else{
					// A declined repeat removes the new line and restores the view.
					NoRepeArt();
					plYapulsado= false;
				}
			}
			else{
				AvisoChulo("Leyendo articulo pedido","Objeto Art\u00edculo err\u00f3neo","");
				plYapulsado = false;
			}
		}
		else{
			AvisoChulo("Leyendo linea pedido","Objeto Linea err\u00f3neo",""  );
			plYapulsado = false;
		}
		
	}
    /**
     * Values of the line before the dialog changed it, set in DialogoLin; RegrabaLinea passes them
     * to the stock update.
     */
    float pdCanAntes,pdPreAntes,pdDtoAntes;
    /**
     * plYapulsado blocks repeated taps; plYaAviso mirrors the "avisoficha" preference; plResul
     * holds the last Yes/No answer; plArtRepe marks an article already in the document.
     */
    boolean plYapulsado=false,plYaAviso=false,plResul=false, plArtRepe=false;
    ArrayList<EEOportunidades> Lista_DN,Lista_NT,Lista_OP;

    /**
     * Called by ArtiDialogFragment with "Grabar" (new line), "ReGrabar" (changed line) or
     * "Cancelar". Each path updates the table, then the temporary lots are cleared, dialogs
     * closed, and notifications may reopen.
     */
    @Override
    public void setOnSubmitListener(String qcDato,PedidosLin oLin,boolean qlAualizaDto, boolean qlGrabarLineas ){

        plYapulsado = false;
        // Gives orientation control back after the dialog.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);

        OcultaTeclado();

        if (qcDato.trim().equals("Grabar")) {
            // Inserts the line, then rebuilds the whole table so the new quantities appear.
            NuevaLinea (oLin,qlAualizaDto, qlGrabarLineas);
            LimpiarFicha();
            CargaFicha();
            // Saves the spinner position again after the reload.
            GrabaParamShared();
        } else {

            if (qcDato.trim().equals("ReGrabar")) {
                // Only a successful rewrite updates the table cells.
                if (RegrabaLinea(oLin)) {

                    pcArt = oLin.getArticulo();
                    pcPress = String.format(Locale.getDefault(),  "%03d", oLin.getPress());

                    // Group code of the line by criterion, matched with cell 0 of the fixed rows.
                    pcFam =String.valueOf( oLin.getFam());
                    if (pcFichaCriterio.trim().equals("0")) {pcFam =String.valueOf( oLin.getDiv());}
                    if (pcFichaCriterio.trim().equals("1")) {pcFam =String.valueOf( oLin.getFam());}
                    if (pcFichaCriterio.trim().equals("2")) {pcFam =String.valueOf( oLin.getGru());}
                    if (pcFichaCriterio.trim().equals("3")) {pcFam =String.valueOf( oLin.getSecc());}
                    if (pcFichaCriterio.trim().equals("4")) {pcFam =String.valueOf( oLin.getFab());}
                    if (pcFichaCriterio.trim().equals("5")) {pcFam =String.valueOf( oLin.getMar());}

                    // Uses pcFilaPulsada, still the tapped article row, to write today's quantity
                    // in the article row.
                    GrabaCantidad(oLin.getCan());

                    String lcDes = "";
                    String simbolo = "";

                    // Recorremos todas las filas posibles
                    for (int y = 0; y < tabLinFija.getChildCount(); y++) {

                        View filaView = tabLinFija.getChildAt(y);
                        String nombreFia = filaView.getTag().toString();

                        ViewGroup fila = (ViewGroup) filaView;

                        // Recorremos todas las columnas de la fila
                        for (int x = 0; x < fila.getChildCount(); x++) {

                            TextView columna = (TextView) fila.getChildAt(x);

                            if (x == 0) { lcDes = columna.getText().toString(); }

                            // Cell 3 of the row whose cell 0 equals the group code receives the
                            // group total.
                            if (x == 3 && pcFam.equals(lcDes)) {

                                // CantidadYA with a blank article returns the group total and
                                // refreshes TmpFicha.
                                float numero = CantidadYA(lcDes, simbolo, 0); // Obtenemos el valor numérico

                                String numeroFormateado = fFormataCan(numero,4, piDeciCan);

                                columna.setText(numeroFormateado);

                                // The group row becomes the base for the repaint.
                                pcFilaPulsada = nombreFia;
                                break;
                            } // del if de posicion, familia y cantidad
                        } // del for de cantidad y desceripcion de columna
                    } // del for ed filas

                    // Op 2 keeps the group expanded after the update.
                    PintarVista(pcFam,2, 1);
                }
            }
            else {
                if (qcDato.trim().equals("Cancelar")) {
                    // A line created from history for this dialog is removed again.
                    if (plAltaLinea) {
                        AnulaLineaTeleventa(oLin.getLinea(), oLin.getSubLinea());
                    }

                    pcFam =String.valueOf( oLin.getFam());
                    if (pcFichaCriterio.trim().equals("0")) {pcFam =String.valueOf( oLin.getDiv());}
                    if (pcFichaCriterio.trim().equals("1")) {pcFam =String.valueOf( oLin.getFam());}
                    if (pcFichaCriterio.trim().equals("2")) {pcFam =String.valueOf( oLin.getGru());}
                    if (pcFichaCriterio.trim().equals("3")) {pcFam =String.valueOf( oLin.getSecc());}
                    if (pcFichaCriterio.trim().equals("4")) {pcFam =String.valueOf( oLin.getFab());}
                    if (pcFichaCriterio.trim().equals("5")) {pcFam =String.valueOf( oLin.getMar());}

                    String lcDes="";
                    // Recorremos todas las filas posibles
                    for (int y = 0; y < tabLinFija.getChildCount(); y++) {

                        View filaView = tabLinFija.getChildAt(y);
                        String nombreFia = filaView.getTag().toString();

                        ViewGroup fila = (ViewGroup) filaView;

                        // Cell 0 of each fixed row is compared with the group code to find the
                        // group row.
                        if (fila.getChildCount() > 0 ) {
                            // Descripcion de la columna 0
                            TextView columna = (TextView) fila.getChildAt(0);

                            lcDes = columna.getText().toString();
                        }

                        if (pcFam.equals(lcDes)) {
                            pcFilaPulsada = nombreFia;
                            break;
                        } // del if de familia
                    } // del for ed filas

                    // Re-expands the group of the cancelled article.
                    PintarVista(pcFam,2, 1);
                }
            }
        }

        // Clears the temporary lots whatever the outcome.
        Cancelar();
        // When the notice dialog exists it is closed and rebuilt while the notice has not been
        // accepted.
        if (this.customDialog3 != null) {
            this.customDialog3.dismiss();
            if (!plYaAviso && !pcModi.equals("1")) {
                llenalist();
            }
        }

        ArtiDialogo.dismiss();

        // Sends the kept lists back to the notification screen under the name "FrmFichaGRE2".
        if (plContinuaWS ) {
            Intent intent = new Intent(getActivity(), FrmNotificaciones.class);
            // enviar a la siguiente activity valores necesarios
            intent.putExtra("pcShURL",  pcShURL);
            intent.putExtra("pcPantalla",  "FrmFichaGRE2");
            intent.putExtra("pcCliente",  pcCli);
            intent.putExtra("piEmpresa",  Integer.parseInt(pcShEmpresa));
            intent.putExtra("piDelegacion",  Integer.parseInt(pcshDelegacion));
            intent.putExtra("piEjercicio",  piShEjer);
            intent.putExtra("piDE",  piDE);
            intent.putExtra("piAge",  oAgente.getCodigo());
            intent.putExtra("Lista_noti", Lista_OP);
            intent.putExtra("Lista_NT", Lista_NT );
            intent.putExtra("Lista_DN", Lista_DN );
            intent.putExtra("plAutomati", true );
            ReturnNoti.launch(intent);
        }
    }
    /**
     * Checks that the line may be edited, then fills and shows the article dialog. qcEstado "1"
     * opens an existing line qiLinea/qiSubLinea; qcRese "1" sets plSRCDLin.
     */
    private void DialogoLin(String qcRese,String qcEstado,int qiLinea,int qiSubLinea) {

        boolean elArticulo = true;

        // An inactive article asks Yes/No; AvisoYN blocks until answered and No stops the dialog.
        if (oArticulo.getSituacion() == 0) {
            AvisoYN(oArticulo.getDes(),"Articulo INACTIVO ¿Desea continuar?",getActivity());
            if (!plResul) {
                elArticulo = false;
            }
        }

        // Clients without CIF are refused unless their type is 9.
        if (oCliente.getCif ().equals("") && oCliente.getTipoCli() != 9) {
            AvisoChulo("","Cliente sin cif","");
            elArticulo = false;
        }

        // Pending traceability recharges block the dialog.
        if (RecargasNOPreparadas()) {
            AvisoChulo("","Recarga sin finalizar","");
            elArticulo = false;
        }

        // Reservation data for this client, address and article goes into the dialog.
        oReserva = gestorART.DatosReserva(pcCli, piDE,  oArticulo.getCodigo(),  oArticulo.getPrese() );

        if (elArticulo) {

            // The dialog reports back through setOnSubmitListener and cannot be dismissed by
            // touching outside.
            ArtiDialogo = new ArtiDialogFragment();
            ArtiDialogo.mListener = this;
            ArtiDialogo.plshServicioGPS = plshServicioGPS;
            ArtiDialogo.setCancelable(false);
            ArtiDialogo.plDtoMercancia = false;

            String lcTiene = "0";

            // "1" when the article has other presentations.
            if (TienePrese( oArticulo.getCodigo())) {
                lcTiene = "1";
            }

            // Extra article data, null when missing or unreadable.
            if (leeArtDat(oArticulo.getCodigo(), String.format(Locale.getDefault(),  "%03d", oArticulo.getPrese())) ) {
                ArtiDialogo.oArtiDat = oArtiDat;
            } else {
                ArtiDialogo.oArtiDat = null;
            }

            // The dialog gets the same database and gestor objects, so its writes share this
            // connection.
            ArtiDialogo.db = db;  // lleva base de datos
            ArtiDialogo.gestorOFERTA = gestorOFERTA; //  lleva gestor de ofertas
            ArtiDialogo.gestorPROMEXT = gestorPROMEXT; //  lleva gestor de promociones externas
            ArtiDialogo.gestorAUDI = gestorAUDI; //  lleva gestor de auditoria
            ArtiDialogo.gestorAUDIGPS = gestorAUDIGPS; //  lleva gestor de auditoria GPS
            ArtiDialogo.gestorALMA = gestorALMA; //  lleva gestor de almacen
            ArtiDialogo.gestorALMAWW = gestorALMAWW; //  lleva gestor de almacen
            ArtiDialogo.gestorONE = gestorONE;
            ArtiDialogo.gestorRENTA = gestorRENTA; //  lleva gestor de RENTABI
            ArtiDialogo.oCliente = oCliente;
            ArtiDialogo.oArticulo = oArticulo;
            ArtiDialogo.oReserva = oReserva;
            ArtiDialogo.oGeneral = oGeneral;
            ArtiDialogo.oPedidosCab = oPedidosCab;
            ArtiDialogo.oTabRenta = oTabRenta;
            ArtiDialogo.plPedImp =false;
            // This path starts the dialog without a temporary lot record.
            oTmpONE = null;
            ArtiDialogo.oTmpONE =oTmpONE;
            ArtiDialogo.pcShPedido =pcShPedido;
            ArtiDialogo.piShEjercicio =piShEjer;
            ArtiDialogo.pcShSerie =pcShSerie;
            ArtiDialogo.piShCentro =piShCentro;
            ArtiDialogo.pcShEmisor =pcShEmisor;
            ArtiDialogo.pdShNumero =pdShNumero;
            ArtiDialogo.pcShTipoDoc =oPedidosCab.getTipoDoc();
            ArtiDialogo.pcShLicencia =pcShLicencia;
            ArtiDialogo.pcShURL =pcShURL;
            ArtiDialogo.pcCodArt =oArticulo.getCodigo();
            ArtiDialogo.piPress =oArticulo.getPrese();
            ArtiDialogo.pcDes =oArticulo.getDes();
            ArtiDialogo.pcResum =oArticulo.getRes();
            ArtiDialogo.piDeciCan =oGeneral.getDeciCan();
            ArtiDialogo.piDeciDto =oGeneral.getDeciDto();
            ArtiDialogo.piDeciPre =oGeneral.getDeciPre();
            ArtiDialogo.piDeciPV =oGeneral.getDeciPV();
            ArtiDialogo.pcCliPromInt =oCliente.getPromInt();
            ArtiDialogo.pcPromExt =oGeneral.getPrEx();
            ArtiDialogo.pcF10PromInt =oGeneral.getF10I();
            ArtiDialogo.pcF10PromExt =oGeneral.getF10E();
            ArtiDialogo.pcTipoTRZ =pcTipoTRZ;
            ArtiDialogo.plFicha =true;
            ArtiDialogo.pcDocDoc =oPedidosCab.getDocDoc();
            ArtiDialogo.pcGenFun =oGeneral.getFun();
            ArtiDialogo.pcUsuFUN =oAgente.getFUN();
            ArtiDialogo.pcUsuVAR =oAgente.getVAR();
            ArtiDialogo.pcUsuVARSW =oAgente.getcVarWS();
            ArtiDialogo.pcUsuExiControl =oAgente.getExiControl();
            ArtiDialogo.pcUsuNomArt =oAgente.getNomArt();
            ArtiDialogo.pcTipoDocu = oPedidosCab.getTipoDoc();
            ArtiDialogo.piTarifa = oPedidosCab.getTari();
            ArtiDialogo.pcDos = oPedidosCab.getDos();
            ArtiDialogo.pcGenEnvases = oGeneral.getEnvases();
            ArtiDialogo.plHayImg = plHayImg;
            ArtiDialogo.pcTipoPV = oPedidosCab.getTipoPV ();
            ArtiDialogo.pcPV = oPedidosCab.getPV ();
            ArtiDialogo.pcTipoTR = oPedidosCab.getTipoTR ();
            ArtiDialogo.pcTR = oPedidosCab.getTR ();
            ArtiDialogo.pcTienePrese = lcTiene;
            ArtiDialogo.pcGesCAM =  oAgente.getCAM ();
            ArtiDialogo.pcProvNota = pcProvNota;
            ArtiDialogo.plSWFR = false;

            ArtiDialogo.pcTarifaMin = oAgente.getTarifaMin();
            ArtiDialogo.pcPreMinimo = oAgente.getPreMinimo();
            ArtiDialogo.pdDtoQto = oPedidosCab.getDtoQto();

            ArtiDialogo.pcNoVendido = "0";
            // Requires the agent VAR string to have at least 31 characters.
            ArtiDialogo.pcLoteAnt = oAgente.getVAR().substring(30,31);

            ArtiDialogo.pcShEmpresa = pcShEmpresa ;
            ArtiDialogo.pcshDelegacion = pcshDelegacion ;

            ArtiDialogo.pcAgeVar = oAgente.getVAR() ;

            // An existing line passes its numbers and its values before the edit; RegrabaLinea
            // later uses the stored copies.
            if ( qcEstado.trim().equals("1")) {
                ArtiDialogo.pcModi = "1";
                ArtiDialogo.piLinea = qiLinea;
                ArtiDialogo.piSubLinea = qiSubLinea;
                ArtiDialogo.plYaGrabada = true;
                // "1" marks a line not yet confirmed.
                if (qcRese.trim().equals("1") ) {
                    ArtiDialogo.plSRCDLin = true;
                } else {
                    ArtiDialogo.plSRCDLin = false;
                }
                if (oPedidosLin != null) {
                    ArtiDialogo.oPedidosLin = oPedidosLin; // lee datos de lineas
                    // valores de la linea antes de modificarla
                    piUndAntes = oPedidosLin.getUnd();
                    // Kept so the stock update can be computed against the old values.
                    pdCanAntes = oPedidosLin.getCan();
                    pdPreAntes = oPedidosLin.getPrecio();
                    pdDtoAntes = oPedidosLin.getDto();
                    pcRecuAntes = oPedidosLin.getRecu();
                    ArtiDialogo.piUndAntes = oPedidosLin.getUnd();
                    ArtiDialogo.pdCanAntes = oPedidosLin.getCan();
                    ArtiDialogo.pdPreAntes = oPedidosLin.getPrecio();
                    ArtiDialogo.pdDtoAntes = oPedidosLin.getDto();
                    ArtiDialogo.pcRecuAntes = oPedidosLin.getRecu();
                }
            } else {
                // A new line starts with zero previous values.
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
            // A refused line is removed, the view restored, and plArtRepe set so the next tap is
            // allowed.
            NoRepeArt ();
            plYapulsado = false;
            plArtRepe = true;
        }
    }

    /**
     * Sets the expanded flag of every row of the client and address (and provider) to 0, whatever
     * it held before.
     */
    private void AceraFamilias() {
        String sql;
        Object[] args;

        try {

            // Provider orders update FichaGREN for that provider only.
            if (plNotaE) {
                sql = "UPDATE FichaGREN SET fcChagNTip = 0  WHERE fcChagNCli = ?  AND fiChagNDE = "
                        + String.format(Locale.getDefault(), "%03d", piDE)  + " AND fcChagNProv  = ?";
                args = new Object[]{pcCli, pcProvNota};

            } else {
                sql = "UPDATE FichaGRE SET fcChagTip = 0 WHERE fcChagCli = ? AND fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE);
                args = new Object[]{pcCli};
            }

            // Errors are shown as a toast and the load goes on.
            db.execSQL(sql, args);

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Units of the line before editing, set in DialogoLin and DialogoLin2.
     */
    int piUndAntes;

    /**
     * Rewrites an edited order line: residue charge, packaging tares, header goods discount,
     * column update, traceability lots and stock. Returns false on any exception.
     */
    private boolean RegrabaLinea(PedidosLin oPedidosLin) {
        // Regraba los datos de la línea pedido que se acaba de actualizar.
        // Le añade el importe del residuo, si lo hubiera, y regraba la línea.

        try {

            int iTipoTR = 0;
            int iGTR = 0;
            float fImporteTR = 0;
            String pcIDEnvasesAlm = "", pcIDEnvasesBas = "", pcIDEnvasesLog = "", pcIDEnvasesCom = "", pcIDEnvasesCsm = "", pcIDEnvasesPes = "";
            float pdTarEnvAlmModi = 0, pdTarEnvBasModi = 0, pdTarEnvLogModi = 0, pdTarEnvComModi = 0, pdTarEnvCsmModi = 0, pdTarEnvPesModi = 0;

            // Same rule as NuevaLinea and CargaTeleventa: the residue group is used when CAM
            // character 9 is "0", or when both the header's TR type and TR are non-"0".
            if (oAgente.getCAM().substring(8, 9).trim().equals("0") || !(oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {

                // Buscamos el importe del residuo.
                iGTR = oPedidosLin.getGTR();
                // An unknown residue group leaves type and amount at 0.
                oResiduos = gestorTR.leeGrupoTR(iGTR);
                if (oResiduos != null) {
                    iTipoTR = StringToInteger(oResiduos.getTipo());
                    fImporteTR = oResiduos.getImporte();
                }
            }

            // Orders of type "Pedido", or general envases "0", carry no packaging.
            if (oPedidosCab.getDocDoc().trim().equals("Pedido") || oGeneral.getEnvases().trim().equals("0")) {
                pcIDEnvasesAlm = "0";
                pcIDEnvasesBas = "0";
                pcIDEnvasesLog = "0";
                pcIDEnvasesCom = "0";
                pcIDEnvasesCsm = "0";
                pcIDEnvasesPes = "0";
            } else {

                // Each of six packaging codes counts only when not blank, not "-1" and found; then
                // its tare and tare code are copied, else the code is "0".
                if (!oArticulo.getEAlm().trim().equals("") && ( !oArticulo.getEAlm().trim().equals("-1") )
                        && leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                    oArtEnv = gestorART.leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()), true);
                    pdTarEnvAlmModi = oArtEnv.getTara();
                    pcIDEnvasesAlm = oArtEnv.getVArTara();
                } else {
                    pcIDEnvasesAlm = "0";
                }

                if (!oArticulo.getEBas().trim().equals("") && ( !oArticulo.getEBas().trim().equals("-1") )
                        && leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                    oArtEnv = gestorART.leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()), true);
                    pdTarEnvBasModi = oArtEnv.getTara();
                    pcIDEnvasesBas = oArtEnv.getVArTara();
                } else {
                    pcIDEnvasesBas = "0";
                }

                if (!oArticulo.getELog().trim().equals("") && ( !oArticulo.getELog().trim().equals("-1") )
                        && leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                    oArtEnv = gestorART.leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()), true);
                    pdTarEnvLogModi = oArtEnv.getTara();
                    pcIDEnvasesLog = oArtEnv.getVArTara();
                } else {
                    pcIDEnvasesLog = "0";
                }

                if (!oArticulo.getECom().trim().equals("") && ( !oArticulo.getECom().trim().equals("-1") )
                        && leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                    oArtEnv = gestorART.leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()), true);
                    pdTarEnvComModi = oArtEnv.getTara();
                    pcIDEnvasesCom = oArtEnv.getVArTara();
                } else {
                    pcIDEnvasesCom = "0";
                }

                if (!oArticulo.getECsm().trim().equals("") && ( !oArticulo.getECsm().trim().equals("-1") )
                        && leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
                    oArtEnv = gestorART.leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()), true);
                    pdTarEnvCsmModi = oArtEnv.getTara();
                    pcIDEnvasesCsm = oArtEnv.getVArTara();
                } else {
                    pcIDEnvasesCsm = "0";
                }

                if (!oArticulo.getEPes().trim().equals("") && ( !oArticulo.getEPes().trim().equals("-1") )
                        && leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
                    oArtEnv = gestorART.leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()), true);
                    pdTarEnvPesModi = oArtEnv.getTara();
                    pcIDEnvasesPes = oArtEnv.getVArTara();
                } else {
                    pcIDEnvasesPes = "0";
                }
            }

            // Actualizamos los envases
            oPedidosLin.setEnvAlmTar(pdTarEnvAlmModi);
            // The tares found, or 0, are stored on the line before the update is built.
            oPedidosLin.setEnvBasTar(pdTarEnvBasModi);
            oPedidosLin.setEnvLogTar(pdTarEnvLogModi);
            oPedidosLin.setEnvComTar(pdTarEnvComModi);
            oPedidosLin.setEnvCsmTar(pdTarEnvCsmModi);
            oPedidosLin.setEnvPesTar(pdTarEnvPesModi);
            oPedidosLin.setEnvAlmTaV(pcIDEnvasesAlm);
            oPedidosLin.setEnvBasTaV(pcIDEnvasesBas);
            oPedidosLin.setEnvLogTaV(pcIDEnvasesLog);
            oPedidosLin.setEnvComTaV(pcIDEnvasesCom);
            oPedidosLin.setEnvCsmTaV(pcIDEnvasesCsm);
            oPedidosLin.setEnvPesTaV(pcIDEnvasesPes);

            // Dto. Merc. Solo si v.var. no vacio y es <> 0
            if (!oGeneral.getcVar2().substring(6, 7).trim().equals("0")) {
                // Encontrado la variable de Dto. Mer.
                // Dto. comercial en cabecera <> 0 y la línea no está procesada en oferta, promoción o descuentos personalizados
                if (oPedidosCab.getdDtoMer() != 0 && oPedidosCab.getDos().trim().equals("0") && (oPedidosLin.getOfeCla().trim().equals("") || oPedidosLin.getOfe().trim().equals("0")) && (oPedidosLin.getPrECla().trim().equals("") || oPedidosLin.getPrE().trim().equals("0")) && (oPedidosLin.getCoECla().trim().equals("") || oPedidosLin.getCoE().trim().equals("0")) &&
                        (oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() < 0 || !(oPedidosCab.getTipoDoc().trim().equals("V")) && oPedidosLin.getCan() > 0) && oPedidosLin.getDto() == 0 && oPedidosLin.getProm() == 0 && oPedidosCab.getProveedor().trim().equals("")) {
                    // The header discount applies as a percentage; cVar2 character 7 "2" also
                    // marks the line with promotion 4.
                    oPedidosLin.setTDto("%");
                    oPedidosLin.setDto(oPedidosCab.getdDtoMer());
                    oPedidosLin.setProm(0);
                    if ((oGeneral.getcVar2().substring(6, 7)).trim().equals("2")) {
                        oPedidosLin.setProm(4);
                    }
                }
            }


            // Counts lines with this full key; the update runs only when the line exists.
            int i_Registros = ExecuteScalar("SELECT fcArticulo " +
                    "FROM PedidosLin " +
                    "WHERE PedidosLin.fcPed = '" + oPedidosLin.getPed() + "' AND " +
                    "PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + " AND " +
                    "PedidosLin.fcSer = '" + oPedidosLin.getSer() + "' AND " +
                    "PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + " AND " +
                    "PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) + " AND " +
                    "PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") + " AND " +
                    "PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getLinea()) + " AND " +
                    "fiSubLinea = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea()));

            if (i_Registros > 0) {
                // Quantities go into the SQL as text from FloatToString, which always uses a dot.
                String pcComando = "UPDATE PedidosLin " +
                        "SET fiUnd = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getUnd()) + ", " +
                        "fdCANAlm = " + FloatToString(oPedidosLin.getCANAlm(), 2) + ", " +
                        "fdCANBas = " + FloatToString(oPedidosLin.getCANBas(), 2) + ", " +
                        "fdCANLog = " + FloatToString(oPedidosLin.getCANLog(), 2) + ", " +
                        "fdCANCom = " + FloatToString(oPedidosLin.getCANCom(), 2) + ", " +
                        "fdCANCsm = " + FloatToString(oPedidosLin.getCANCsm(), 2) + ", " +
                        "fdCan = " + FloatToString(oPedidosLin.getCan(), piDeciCan);

                // A fixed-amount discount ("I") uses price decimals, a percentage uses discount
                // decimals.
                String cDato = oPedidosLin.getTDto().trim().equals("I") ? FloatToString(oPedidosLin.getDto(), piDeciPre) : FloatToString(oPedidosLin.getDto(), piDeciDto);
                // Placeholders "?" are bound below in the order they appear in the statement.
                pcComando = pcComando +
                        ", fdTara = " + FloatToString(oPedidosLin.getTara(), piDeciCan) +
                        ", fdPrecio = " + FloatToString(oPedidosLin.getPrecio(), piDeciCan) +
                        ", fcTDto = ?, fdDto = " + cDato +
                        ", fcDtoPP = ?, fdIPV = " + FloatToString(oPedidosLin.getIPV(), 6) +
                        ", fiGTR = " + String.format(Locale.getDefault(), "%d", iGTR) + ", fiTR = " + String.format(Locale.getDefault(), "%d", iTipoTR) +
                        ", fdITR = " + FloatToString(fImporteTR, 6) +
                        ", fcEsEnv = ?, fcDep = ?, fcFia = ?, fdFia = " + FloatToString(oPedidosLin.getFianza(), 2);

                pcComando = pcComando +
                        ", fdPesAlm = " + FloatToString(oPedidosLin.getPesAlm(), 3) +
                        ", fdPesLog = " + FloatToString(oPedidosLin.getPesLog(), 3) +
                        ", fdPesCom = " + FloatToString(oPedidosLin.getPesCom(), 3) +
                        ", fdPesCsm = " + FloatToString(oPedidosLin.getPesCsm(), 3) +
                        ", fdVolAlm = " + FloatToString(oPedidosLin.getVolAlm(), 3) +
                        ", fdVolLog = " + FloatToString(oPedidosLin.getVolLog(), 3) +
                        ", fdVolCom = " + FloatToString(oPedidosLin.getVolCom(), 3) +
                        ", fdVolCsm = " + FloatToString(oPedidosLin.getVolCsm(), 3) +
                        ", fiProm = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getProm()) + ", fcRet = ?" +
                        ", fcCoE = ?, fcCoECla = ?, fiCoETip = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCoETip()) + "" +
                        ", fdCoEVal = " + FloatToString(oPedidosLin.getCoEVal(), 3) + ", fiCoEApli = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCoEApli()) + ", fdCoEPreRES = " + FloatToString(oPedidosLin.getCoEPreRES(), 3) +
                        ", fcCoETipRES = ?, fdCoEDtoRES = " + FloatToString(oPedidosLin.getCoEDtoRES(), 3) + "" +
                        ", fdCoEPreAJU = " + FloatToString(oPedidosLin.getCoEPreAJU(), piDeciPre) + ", fcCoELab = ? " +
                        ", fcOfe = ?, fcOfeCla = ?, fiOfeTip = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeTip()) + "" +
                        ", fdOfeValor = " + FloatToString(oPedidosLin.getOfeValor(), 3) + ", fdOfeAdi = " + FloatToString(oPedidosLin.getOfeAdi(), 3) + ", fiOfeApli = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeApli()) + "" +
                        ", fdOfePreRES = " + FloatToString(oPedidosLin.getOfePreRES(), 3) + ", fcOfeTipRES = ?, fdOfeDtoRES = " + FloatToString(oPedidosLin.getOfeDtoRES(), 3) + ", fcOfeLabel = ?" +
                        ", fcPrE = ?, fcPrECla = ?, fiPrETipo = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getPrETipo()) + ", fdPrEVal = " + FloatToString(oPedidosLin.getPrEVal(), 3) + ", fdPrEAdi = " + FloatToString(oPedidosLin.getPrEAdi(), 3) + "" +
                        ", fcTrz = ?, fcRecu = ?, fcForNum = ?, fcInci = ?, fdUndCan = " + FloatToString(oPedidosLin.getUndCan(), 4) +
                        ", fdUndTol = " + FloatToString(oPedidosLin.getUndTol(), 4) + ", fdTamU = " + FloatToString(oPedidosLin.getTamU(), 6) + ", fdTamC = " + FloatToString(oPedidosLin.getTamC(), 6) +
                        ",fdPrAju = " + FloatToString(oPedidosLin.getPrAju(), piDeciPre) +
                        ", fcTeleventa = '0' , fcPrEApliFra = ?, fcDesc1 = ? " + ", fcClasesART = ?"
                        + ", fcClaveAP = ?"
                        + ", fdPrEExterna = " + MdShared.FloatToString(oPedidosLin.getdPrEExterna(), 5)
                        + ", fcPrERefeEsta = ?"
                        + ", fdPrEExterna = " + MdShared.FloatToString(oPedidosLin.getdPrEExterna(), 5)
                        + ", fcPrERefeEsta = ?"
                        + ", fiReserva = " + oPedidosLin.getiReserva();
                // The bound values must follow the placeholder order of SET and then WHERE; the
                // array ends with order and series for the WHERE clause.
                pcComando = pcComando + " WHERE PedidosLin.fcPed = ? AND " +
                        "PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + " AND " +
                        "PedidosLin.fcSer = ? AND " +
                        "PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + " AND " +
                        "PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) + " AND " +
                        "PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") + " AND " +
                        "PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getLinea()) + " AND " +
                        "fiSubLinea = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea());
                // Regraba la línea.
                db.execSQL(pcComando, new Object[]{
                        oPedidosLin.getTDto(), oPedidosLin.getDtoPP(),
                        oPedidosLin.getEsEnv(), oPedidosLin.getDep(), oPedidosLin.getFia(),
                        oPedidosLin.getRet(), oPedidosLin.getCoE(), oPedidosLin.getCoECla(),
                        oPedidosLin.getCoETipRES(), oPedidosLin.getCoELab(),
                        oPedidosLin.getOfe(), oPedidosLin.getOfeCla(),
                        oPedidosLin.getOfeTipRES(), oPedidosLin.getOfeLabel(),
                        oPedidosLin.getPrE(), oPedidosLin.getPrECla(),
                        oPedidosLin.getTrz(), oPedidosLin.getRecu(), oPedidosLin.getForNum(), oPedidosLin.getInci(),
                        oPedidosLin.getcPrEApliFra(), oPedidosLin.getDesc1(), oPedidosLin.getFcClasesART(),
                        oPedidosLin.getFcClaveAP(),
                        oPedidosLin.getcPrERefeEsta(),
                        oPedidosLin.getcPrERefeEsta(),
                        oPedidosLin.getPed(), oPedidosLin.getSer()});
            }



            // Lots are rewritten only when the article, the general setting and the line all use
            // traceability.
            if (oArticulo.getTrz().trim().equals("1")) {
                if (!(pcTipoTRZ.trim().equals("0"))) {
                    if (oPedidosLin.getTrz().trim().equals("1")) {
                        // TRAZABILIDAD
                        if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !(oArticulo.getCodigo().trim().equals("***"))) {
                            // An empty order number uses the WW lot gestor; otherwise the regular
                            // one.
                            if (pcShPedido.trim().equals("")) {
                                gestorALMAWWTRZ.AnulaLineaLotes(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(),
                                        oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosCab.getTipoDoc(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea(), oGeneral.getDeciCan());
                            } else {
                                gestorALMATRZ.AnulaLineaLotes(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(),
                                        oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosCab.getTipoDoc(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea(), oGeneral.getDeciCan());
                            }
                        }
                        // Borrar los lotes que estuvieran asociados a esa línea de pedido.
                        gestorPEDLINTRZ.AnulaLinea(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(),
                                oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea());

                        // Regrabamos todos los lotes de la tabla temporal.
                        Cursor ca = db.rawQuery("SELECT * FROM TmpONE ORDER BY fiONE_ind", null);
                        // Every lot in TmpONE becomes a PedLinTRZ row for this line, each with the
                        // next id and lot line number.
                        if (ca.moveToFirst()) {
                            do {
                                int iContLotes = gestorPEDLINTRZ.siguienteID();
                                int siLinea = gestorPEDLINTRZ.LineaNEXT(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum());

                                // TmpONE columns used: 4 lot, 5 to 8 dates, 11 quantity, 12 units.
                                String pcComandoSQL = "INSERT INTO PedLinTRZ(fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, " +
                                        "fiTRZNum, fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab) VALUES (" + String.format(Locale.getDefault(), "%d", iContLotes) +
                                        ",?," + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + ",?," + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) +
                                        "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getTer()) + "," + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") +
                                        "," + String.format(Locale.getDefault(), "%03d", oPedidosLin.getLinea()) + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea()) + "," + String.format(Locale.getDefault(), "%d", siLinea) +
                                        "," + FloatToString(ca.getInt(12), 0) + "," + FloatToString(0f, 4) + "," + FloatToString(ca.getFloat(11), piDeciCan) + ",?,?" +
                                        ",?,?,?)";
                                // The lot code is left-padded to 20 characters.
                                db.execSQL(pcComandoSQL, new Object[]{
                                        oPedidosLin.getPed(), oPedidosLin.getSer(),
                                        MdShared.LPAD(ca.getString(4).trim(), 20), ca.getString(5),
                                        ca.getString(6), ca.getString(7), ca.getString(8)});

                                // Only non-"Pedido" documents record the print order and take the
                                // lot from stock.
                                if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                    // Graba la orden y actualiza las existencias del lote.
                                    GrabaOrdenImp(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oArticulo.getCodigo(), oArticulo.getPrese());
                                    ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), ca.getFloat(11), ca.getInt(12), oPedidosLin.getRecu(), 0, 0, "R", ca.getString(4), ca.getString(5), ca.getString(6), ca.getString(7), ca.getString(8));
                                }
                            } while (ca.moveToNext());
                        }
                        // TmpONE is emptied after the lots are copied, so they are not written
                        // twice.
                        ca.close();

                        // Limpiar la Temporal.
                        db.delete("TmpONE", null, null);
                    }
                }
            }

            // Solo reponemos existencias si no es un pedido
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                // A line still unconfirmed never counted in stock, so only its new quantity is
                // applied; otherwise the previous quantity, units and lot are passed too.
                if (oPedidosLin.getTeleventa().trim().equals("1")) {
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu(), 0, 0, "R");
                } else {
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu(), pdCanAntes, piUndAntes, pcRecuAntes);
                }
            }
        } catch (Exception exError) {
            // The error appears in a dialog and the table keeps its old values.
            AvisoChulo("ERROR (RegrabaLinea)", exError.getMessage(), "");
            return false;
        }

        return true;
    }
    /**
     * piTivCli holds the client's tax type or -1; piXXOrden and piXXRuta go to audits; the three
     * decimals are copied from the general record.
     */
    private int piTivCli,piXXOrden,piXXRuta,piDeciCan,piDeciDto,piDeciPre;

    /**
     * Inserts a new order line with the next line number, its lots and its stock movement, then
     * writes audit records when asked. Returns true only when the line number was accepted and no
     * exception occurred.
     */
    private boolean NuevaLinea(PedidosLin oPedidosLinN, boolean pvshAudicostesyficha, boolean pvshAudiaccesoficha) {
        boolean vsbValido=false;
        String vcOrdina, vcLinTRZ, vcDto;
        int viLinNueva, viGRP, viGRPTipo, viLenMAX=40;
        float vdImpTR;
        String vcTipoIva="";
        try {
            // The residue charge is left out when CAM character 9 is not "0" and the header's TR
            // type or TR is "0".
            if (!oAgente.getCAM().substring(8,9).trim().equals("0") && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                viGRP=0; vdImpTR=0; viGRPTipo=0;
            } else {
                viGRP=oPedidosLinN.getGTR();
                oResiduos=gestorTR.leeGrupoTR(viGRP);
                if (oResiduos!=null) {
                    viGRPTipo=StringToInteger(oResiduos.getTipo()); vdImpTR=oResiduos.getImporte();
                } else {
                    viGRPTipo=0; vdImpTR=(float)0;
                }
            }
            float vdTaraAlm=0;float vdTaraBas=0;float vdTaraLog=0;float vdTaraCom=0;float vdTaraCsm=0;float vdTaraPes=0;
            // Packaging tare codes default to "0" when no packaging applies.
            String VAlm="0",VBas="0",VLog="0",VCom="0",VCsm="0",VPes="0";
            // Packaging is read only for non-"Pedido" documents with envases enabled.
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oGeneral.getEnvases().trim().equals("0")) {
                // Se comprueban los envases del articulo
                if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")) {
                    if (leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreEAlm()))) {
                        oArtEnv=gestorART.leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreEAlm()),true);
                        vdTaraAlm=oArtEnv.getTara(); VAlm=oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1")) {
                    if (leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreEBas()))) {
                        oArtEnv=gestorART.leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreEBas()),true);
                        vdTaraBas=oArtEnv.getTara(); VBas=oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1")) {
                    if (leeArt(oArticulo.getELog(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreELog()))) {
                        oArtEnv=gestorART.leeArt(oArticulo.getELog(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreELog()),true);
                        vdTaraLog=oArtEnv.getTara(); VLog=oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1")) {
                    if (leeArt(oArticulo.getECom(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreECom()))) {
                        oArtEnv=gestorART.leeArt(oArticulo.getECom(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreECom()),true);
                        vdTaraCom=oArtEnv.getTara(); VCom=oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1")) {
                    if (leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreECsm()))) {
                        oArtEnv=gestorART.leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreECsm()),true);
                        vdTaraCsm=oArtEnv.getTara(); VCsm=oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1")) {
                    if (leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreEPes()))) {
                        oArtEnv=gestorART.leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(),"%03d",oArticulo.getPreEPes()),true);
                        vdTaraPes=oArtEnv.getTara();  VPes=oArtEnv.getVArTara();
                    }
                }
            }
            // The tares go on the line object before the insert reads them.
            oPedidosLinN.setEnvAlmTar(vdTaraAlm);
            oPedidosLinN.setEnvBasTar(vdTaraBas);
            oPedidosLinN.setEnvLogTar(vdTaraLog);
            oPedidosLinN.setEnvComTar(vdTaraCom);
            oPedidosLinN.setEnvCsmTar(vdTaraCsm);
            oPedidosLinN.setEnvPesTar(vdTaraPes);
            oPedidosLinN.setEnvAlmTaV(VAlm);
            oPedidosLinN.setEnvBasTaV(VBas);
            oPedidosLinN.setEnvLogTaV(VLog);
            oPedidosLinN.setEnvComTaV(VCom);
            oPedidosLinN.setEnvCsmTaV(VCsm);
            oPedidosLinN.setEnvPesTaV(VPes);
            viLinNueva=gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
            // Line numbers above 999 are refused.
            if (viLinNueva > 999) {
                vsbValido=false;
                AvisoChulo("","Máximo numero de lineas ya grabadas","");
            } else {
                vsbValido=true;
            }
            if (vsbValido) {
                // Si tiene tipo iva especial para el cliente
                int iArtIVA=oArticulo.getTiva();
                // The article's tax type is used unless the client has a special one.
                vcTipoIva=oArticulo.getcTipoIva();
                if (piTivCli!=-1) { // articulo con IVA especial para el cliente
                    // Special tax is two digits plus "100000", right-padded to 40: piTivCli 3
                    // gives "03100000" and spaces.
                    vcTipoIva=MdShared.RPAD(String.format(Locale.getDefault(),"%02d",piTivCli)+"100000",40);
                    iArtIVA=piTivCli;
                }
                // cVar2 character 7 other than "0" enables the header goods discount.
                if (!oGeneral.getcVar2().substring(6,7).trim().equals("0")) { // Aplico descuento de pedido en forma %
                    if (oPedidosCab.getdDtoMer() != (float)0 && oPedidosCab.getDos().trim().equals("0")) {
                        if ((oPedidosLinN.getOfeCla().trim().equals("") || oPedidosLinN.getOfe().trim().equals("0")) && (oPedidosLinN.getPrECla().trim().equals("") || oPedidosLinN.getPrE().trim().equals("0")) && (oPedidosLinN.getCoECla().trim().equals("") || oPedidosLinN.getCoE().trim().equals("0"))) {
                            // Sales ("V") need a negative quantity, other documents a positive
                            // one.
                            if ((oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLinN.getCan()<0) || (!oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLinN.getCan()>0)) {
                                if (oPedidosLinN.getDto()==0 && oPedidosLinN.getProm()==0 && oPedidosCab.getProveedor().trim().equals("")) {
                                    oPedidosLinN.setTDto("%"); // va siempre en formato %
                                    oPedidosLinN.setDto(oPedidosCab.getdDtoMer());
                                    oPedidosLinN.setProm(0);
                                    if (oGeneral.getcVar2().substring(6,7).trim().equals("2")) {
                                        oPedidosLinN.setProm(4);
                                    }
                                }
                            }
                        }
                    }
                }
                // Grabar la linea en la BDDD
                int SgteID = gestorPEDLIN.siguienteID();
                // Buscar los códigos de las clases del artículo
                String vcClasesArt = gestorART.ClasesArtString(gestorART.ClasesART(oPedidosLinN.getArticulo(), oPedidosLinN.getPress()));
                // The promotion key of the line is kept for the insert.
                String vcClavePromo = oPedidosLinN.getFcClaveAP();
                // Values are built in the exact order of the column list below; each "?" takes the
                // next entry of the bound array.
                vcOrdina = String.format(Locale.getDefault(),"%d",SgteID)+",?,"+String.format(Locale.getDefault(),"%04d",oPedidosLinN.getEje())+",?,"+String.format(Locale.getDefault(),"%d",oPedidosLinN.getCen())+","+String.format(Locale.getDefault(),"%d",oPedidosLinN.getTer())+","+String.format(Locale.getDefault(),"%f",oPedidosLinN.getNum()).replace(",",".")+","+String.format(Locale.getDefault(),"%03d",viLinNueva)+","+String.format(Locale.getDefault(),"%d",0)+",?,"+oPedidosLinN.getPress()+",?,?,?,"+String.format(Locale.getDefault(),"%d",iArtIVA)+",?,"+String.format(Locale.getDefault(),"%d",oPedidosLinN.getSecc())+","+String.format(Locale.getDefault(),"%d",oPedidosLinN.getDiv())+","+String.format(Locale.getDefault(),"%d",oPedidosLinN.getFam())+","+String.format(Locale.getDefault(),"%d",oPedidosLinN.getSf())+","+String.format(Locale.getDefault(),"%d",oPedidosLinN.getGru())+","+String.format(Locale.getDefault(),"%d",oPedidosLinN.getFab())+","+String.format(Locale.getDefault(),"%d",oPedidosLinN.getMar())+",?,"+String.format(Locale.getDefault(),"%d",oPedidosLinN.getMedi())+","+ FloatToString(oPedidosLinN.getMulti(),2)+","+FloatToString(oPedidosLinN.getUCom(),0) +","+FloatToString(oPedidosLinN.getULog(),0) +","+FloatToString(oPedidosLinN.getULoB(),0) +","+FloatToString(oPedidosLinN.getCalB(),0) +","+FloatToString(oPedidosLinN.getUAlm(),2)+","+String.format(Locale.getDefault(),"%d",oPedidosLinN.getUnd())+",";
                vcOrdina = vcOrdina + FloatToString(oPedidosLinN.getCANAlm(),2)+","+FloatToString(oPedidosLinN.getCANBas(),2)+","+FloatToString(oPedidosLinN.getCANLog(),2)+","+FloatToString(oPedidosLinN.getCANCom(),2)+","+FloatToString(oPedidosLinN.getCANCsm(),2)+","+FloatToString(oPedidosLinN.getCan(),piDeciCan)+",?,"+String.format(Locale.getDefault(),"%d",oPedidosLinN.getEnvAlmPrs())+","+FloatToString(oPedidosLinN.getEnvAlmTar(),2)+",?,"+FloatToString(oPedidosLinN.getEnvAlmCan(),piDeciCan)+",?,"+String.format(Locale.getDefault(),"%d",oPedidosLinN.getEnvBasPrs())+","+FloatToString(oPedidosLinN.getEnvBasTar(),2)+",?,"+FloatToString(oPedidosLinN.getEnvBasCan(),piDeciCan)+",?,";
                // Fixed-amount discounts use price decimals.
                if (oPedidosLinN.getTDto().trim().equals("I")) { // descuento en importe fijo
                    vcDto = FloatToString(oPedidosLinN.getDto(),piDeciPre);
                } else {
                    vcDto = FloatToString(oPedidosLinN.getDto(),piDeciDto);
                }
                vcOrdina = vcOrdina + String.format(Locale.getDefault(),"%d",oPedidosLinN.getEnvLogPrs())+","+FloatToString(oPedidosLinN.getEnvLogTar(),2)+",?,"+FloatToString(oPedidosLinN.getEnvLogCan(),piDeciCan)+",?,"+String.format(Locale.getDefault(),"%d",oPedidosLinN.getEnvComPrs())+","+FloatToString(oPedidosLinN.getEnvComTar(),2)+",?,"+FloatToString(oPedidosLinN.getEnvComCan(),piDeciCan)+",?,"+String.format(Locale.getDefault(),"%d",oPedidosLinN.getEnvCsmPrs())+","+FloatToString(oPedidosLinN.getEnvCsmTar(),2)+",?,"+FloatToString(oPedidosLinN.getEnvCsmCan(),piDeciCan)+",?,"+String.format(Locale.getDefault(),"%d",oPedidosLinN.getEnvPesPrs())+","+FloatToString(oPedidosLinN.getEnvPesTar(),2)+",?,"+FloatToString(oPedidosLinN.getEnvPesCan(),piDeciCan)+","+FloatToString(oPedidosLinN.getTara(),piDeciCan)+","+FloatToString(oPedidosLinN.getPrecio(),piDeciPre)+",?,"+vcDto+",?,"+FloatToString(oPedidosLinN.getIPV(),6)+","+String.format(Locale.getDefault(),"%d",viGRP)+","+String.format(Locale.getDefault(),"%d",viGRPTipo)+","+FloatToString(vdImpTR,6)+",?,?,?,"+FloatToString(oPedidosLinN.getFianza(),2)+","+FloatToString(oPedidosLinN.getPesAlm(),3)+","+FloatToString(oPedidosLinN.getPesLog(),3)+","+FloatToString(oPedidosLinN.getPesCom(),3)+","+FloatToString(oPedidosLinN.getPesCsm(),3)+","+FloatToString(oPedidosLinN.getVolAlm(),3)+","+FloatToString(oPedidosLinN.getVolLog(),3)+","+FloatToString(oPedidosLinN.getVolCom(),3)+","+FloatToString(oPedidosLinN.getVolCsm(),3)+","+String.format(Locale.getDefault(),"%d",oPedidosLinN.getProm())+",?,?,?,"+String.format(Locale.getDefault(),"%d",oPedidosLinN.getCoETip())+","+FloatToString(oPedidosLinN.getCoEVal(),3)+","+String.format(Locale.getDefault(),"%d",oPedidosLinN.getCoEApli())+","+FloatToString(oPedidosLinN.getCoEPreRES(),3)+",?,"+FloatToString(oPedidosLinN.getCoEDtoRES(),3)+","+FloatToString(oPedidosLinN.getCoEPreAJU(),piDeciPre)+",?,?,?,"+String.format(Locale.getDefault(),"%d",oPedidosLinN.getOfeTip())+","+FloatToString(oPedidosLinN.getOfeValor(),3)+","+FloatToString(oPedidosLinN.getOfeAdi(),3)+","+String.format(Locale.getDefault(),"%d",oPedidosLinN.getOfeApli())+","+FloatToString(oPedidosLinN.getOfePreRES(),3)+",?,"+FloatToString(oPedidosLinN.getOfeDtoRES(),3)+",?,?,?,"+String.format(Locale.getDefault(),"%d",oPedidosLinN.getPrETipo())+","+FloatToString(oPedidosLinN.getPrEVal(),3)+","+FloatToString(oPedidosLinN.getPrEAdi(),3)+",?,?,?,"+FloatToString(oPedidosLinN.getPrTarifa(),piDeciPre)+",?,?,"+FloatToString(oPedidosLinN.getUndCan(),4)+","+FloatToString(oPedidosLinN.getUndTol(),4)+","+FloatToString(oPedidosLinN.getTamU(),6)+","+FloatToString(oPedidosLinN.getTamC(),6)+","+FloatToString(oPedidosLinN.getPrAju(),piDeciPre)+",?,?,'', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'',";
                vcOrdina = vcOrdina + "?,";                                                            // cPrEApliFra
                vcOrdina = vcOrdina + "?,";                                                            // cTipoIva
                vcOrdina = vcOrdina + "?, ";                                                           // cClasesArt
                vcOrdina = vcOrdina + "?, ";                                                           // cClaveAP
                vcOrdina = vcOrdina + oPedidosLinN.getdPrEExterna()+", ";                              // dPrEExterna
                vcOrdina = vcOrdina + "?,";                                                            // cPrERefeEsta
                vcOrdina = vcOrdina + oPedidosLinN.getiReserva()+")";                                  // iReserva

                // The column list must keep the same order and count as the values.
                vcOrdina = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva  , fcClasesART, fcClaveAP, fdPrEExterna,fcPrERefeEsta,fiReserva) VALUES ("+vcOrdina;
                db.execSQL(vcOrdina, new Object[]{
                        String.valueOf(oPedidosLinN.getPed()), String.valueOf(oPedidosLinN.getSer()), String.valueOf(oPedidosLinN.getArticulo()),
                        String.valueOf(oPedidosLinN.getSiPress()), String.valueOf(oPedidosLinN.getSiDOS()), String.valueOf(oPedidosLinN.getDesc()),
                        String.valueOf(oPedidosLinN.getTipArt()), String.valueOf(oPedidosLinN.getSiUnd()), String.valueOf(oPedidosLinN.getEnvAlmCod()),
                        String.valueOf(oPedidosLinN.getEnvAlmTaV()), String.valueOf(oPedidosLinN.getEnvBasCod()), String.valueOf(oPedidosLinN.getEnvBasTaV()),
                        String.valueOf(oPedidosLinN.getEnvLogCod()), String.valueOf(oPedidosLinN.getEnvLogTaV()), String.valueOf(oPedidosLinN.getEnvComCod()),
                        String.valueOf(oPedidosLinN.getEnvComTaV()), String.valueOf(oPedidosLinN.getEnvCsmCod()), String.valueOf(oPedidosLinN.getEnvCsmTaV()),
                        String.valueOf(oPedidosLinN.getEnvPesCod()), String.valueOf(oPedidosLinN.getEnvPesTaV()), String.valueOf(oPedidosLinN.getTDto()),
                        String.valueOf(oPedidosLinN.getDtoPP()), String.valueOf(oPedidosLinN.getEsEnv()), String.valueOf(oPedidosLinN.getDep()),
                        String.valueOf(oPedidosLinN.getFia()), String.valueOf(oPedidosLinN.getRet()), String.valueOf(oPedidosLinN.getCoE()),
                        String.valueOf(oPedidosLinN.getCoECla()), String.valueOf(oPedidosLinN.getCoETipRES()), String.valueOf(oPedidosLinN.getCoELab()),
                        String.valueOf(oPedidosLinN.getOfe()), String.valueOf(oPedidosLinN.getOfeCla()), String.valueOf(oPedidosLinN.getOfeTipRES()),
                        String.valueOf(oPedidosLinN.getOfeLabel()), String.valueOf(oPedidosLinN.getPrE()), String.valueOf(oPedidosLinN.getPrECla()),
                        String.valueOf(oPedidosLinN.getTrz()), String.valueOf(oPedidosLinN.getRecu()), String.valueOf(oPedidosLinN.getForNum()),
                        String.valueOf(oPedidosLinN.getInci()), String.valueOf(oPedidosLinN.getUltVta()), String.valueOf(oPedidosLinN.getTeleventa()),
                        String.valueOf(oPedidosLinN.getClaveLP()), String.valueOf(oPedidosLinN.getcPrEApliFra()), String.valueOf(vcTipoIva),
                        String.valueOf(vcClasesArt), String.valueOf(vcClavePromo), String.valueOf(oPedidosLinN.getcPrERefeEsta())});
                // Lotes de trazabilidad pendientes en TmpONE
                if (oArticulo.getTrz().trim().equals("1")) {
                    // Lots are written only with traceability enabled in the general setting and
                    // on the line.
                    if (!pcTipoTRZ.trim().equals("0")) {
                        if (oPedidosLinN.getTrz().trim().equals("1")) {
                            Cursor Drc = db.rawQuery("SELECT * FROM TmpONE ORDER BY fiONE_ind", null);
                            if (Drc.moveToFirst()) {
                                do {
                                        // Each lot gets a fresh id and lot line number.
                                        SgteID = gestorPEDLINTRZ.siguienteID();
                                        int viNumTRZ = gestorPEDLINTRZ.LineaNEXT(oPedidosLinN.getPed(), oPedidosLinN.getEje(), oPedidosLinN.getSer(), oPedidosLinN.getCen(), oPedidosLinN.getTer(), oPedidosLinN.getNum());
                                        vcLinTRZ = String.format(Locale.getDefault(), "%d", SgteID) + ",'" + oPedidosLinN.getPed() + "'," + String.format(Locale.getDefault(), "%04d", oPedidosLinN.getEje()) + ",'" + oPedidosLinN.getSer() + "'," + String.format(Locale.getDefault(), "%d", oPedidosLinN.getCen()) + "," + String.format(Locale.getDefault(), "%d", oPedidosLinN.getTer()) + "," + String.format(Locale.getDefault(), "%f", oPedidosLinN.getNum()).replace(",", ".") + "," + String.format(Locale.getDefault(), "%03d", viLinNueva) + "," + String.format(Locale.getDefault(), "%d", 0) + "," + String.format(Locale.getDefault(), "%d", viNumTRZ) + ",";
                                        vcLinTRZ = vcLinTRZ + FloatToString(Drc.getInt(12), 0);
                                        vcLinTRZ = vcLinTRZ + ",";
                                        vcLinTRZ = vcLinTRZ + FloatToString(0, 4);
                                        vcLinTRZ = vcLinTRZ + ",";
                                        vcLinTRZ = vcLinTRZ + FloatToString(Drc.getFloat(11), piDeciCan);
                                        vcLinTRZ = vcLinTRZ + ",'";
                                        vcLinTRZ = vcLinTRZ + MdShared.LoteBD(Drc.getString(4).trim(), 20);
                                        vcLinTRZ = vcLinTRZ + "','";
                                        vcLinTRZ = vcLinTRZ + Drc.getString(5);
                                        vcLinTRZ = vcLinTRZ + "','";
                                        vcLinTRZ = vcLinTRZ + Drc.getString(6);
                                        vcLinTRZ = vcLinTRZ + "','";
                                        vcLinTRZ = vcLinTRZ + Drc.getString(7);
                                        vcLinTRZ = vcLinTRZ + "','";
                                        vcLinTRZ = vcLinTRZ + Drc.getString(8);
                                        vcLinTRZ = vcLinTRZ + "')";

                                        vcLinTRZ = "INSERT INTO PedLinTRZ(fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum, fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab) VALUES (" + vcLinTRZ;

                                    // Lot values are written directly into the statement text.
                                    db.execSQL(vcLinTRZ);
                                    // Non-"Pedido" documents also record the print order and take
                                    // the lot from stock.
                                    if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) { // Graba la orden y actualiza las existencias del lote
                                        GrabaOrdenImp(oPedidosLinN.getPed(), oPedidosLinN.getEje(), oPedidosLinN.getSer(), oPedidosLinN.getCen(), oPedidosLinN.getTer(), oPedidosLinN.getNum(), oArticulo.getCodigo(), oArticulo.getPrese());
                                        ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), Drc.getFloat(11), Drc.getInt(12), oPedidosLinN.getRecu(), 0, 0, "R", Drc.getString(4), Drc.getString(5), Drc.getString(6), Drc.getString(7), Drc.getString(8));
                                    }
                                } while (Drc.moveToNext());
                            }
                            Drc.close();
                            // TmpONE is emptied once its lots are saved.
                            db.delete("TmpONE", null, null);
                        }
                    }
                }
                // Non-"Pedido" documents take the new quantity from stock.
                if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                    // Control de existencias
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLinN.getCan(), oPedidosLinN.getUnd(), oPedidosLinN.getRecu(), 0, 0, "R");
                }
                // Audit 979 records line, article, quantity, price and discount in at most 40
                // characters.
                if (pvshAudicostesyficha) {
                    String vcDesc = MdShared.RPAD("Lin:" + String.format(Locale.getDefault(), "%03d", viLinNueva) + " Art:" + oPedidosLinN.getArticulo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oPedidosLinN.getPress()) + " Can:" + MdShared.fFormataVer(oPedidosLinN.getCan(), piDeciCan).trim() + " Pre:" + MdShared.fFormataVer(oPedidosLinN.getPrecio(), piDeciPre).trim() + " Dto:" + MdShared.fFormataVer(oPedidosLinN.getDto(), piDeciDto).trim(), viLenMAX);
                    if (vcDesc.length() > viLenMAX) {
                        vcDesc = vcDesc.substring(0, viLenMAX);
                    }
                    ServGPS = null;
                    // GPS is started only when enabled.
                    if (plshServicioGPS) {
                        ServGPS = new ServicioGPS(getActivity());
                    }
                    // With a location the GPS audit is written and a toast shows the coordinates;
                    // otherwise the plain audit.
                    if (ServGPS != null && ServGPS.canGetLocation()) {
                        gestorAUDIGPS.Graba(979,oPedidosCab.getCliente(),oPedidosCab.getDE(),piXXRuta,piXXOrden,pcShPedido,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero,oPedidosCab.getAge(),0,vcDesc,ServGPS.getLatitude(),ServGPS.getLongitude());
                        Toast.makeText(getActivity(), "Lat: " + String.valueOf(ServGPS.getLatitude()).toString() + ", Long: " + String.valueOf(ServGPS.getLongitude()).toString(), Toast.LENGTH_LONG).show();
                    } else {
                        gestorAUDI.Graba(979,oPedidosCab.getCliente(),oPedidosCab.getDE(),piXXRuta,piXXOrden,pcShPedido,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero,oPedidosCab.getAge(),0,vcDesc);
                    }
                    if (ServGPS!=null) { ServGPS.stopUsingGPS(); }
                }
                // Audit 978 carries the same description.
                if (pvshAudiaccesoficha) {
                    String vcDesc = MdShared.RPAD("Lin:" + String.format(Locale.getDefault(), "%03d", viLinNueva) + " Art:" + oPedidosLinN.getArticulo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oPedidosLinN.getPress()) + " Can:" + MdShared.fFormataVer(oPedidosLinN.getCan(), piDeciCan).trim() + " Pre:" + MdShared.fFormataVer(oPedidosLinN.getPrecio(), piDeciPre).trim() + " Dto:" + MdShared.fFormataVer(oPedidosLinN.getDto(), piDeciDto).trim(), viLenMAX);
                    if (vcDesc.length() > viLenMAX) {
                        vcDesc = vcDesc.substring(0, viLenMAX);
                    }
                    if (ServGPS == null && plshServicioGPS) {
                        ServGPS = new ServicioGPS(getActivity());
                    }
                    if (ServGPS != null && ServGPS.canGetLocation()) {
                        gestorAUDIGPS.Graba(978,oPedidosCab.getCliente(),oPedidosCab.getDE(),piXXRuta,piXXOrden,pcShPedido,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero,oPedidosCab.getAge(),0,vcDesc,ServGPS.getLatitude(),ServGPS.getLongitude());
                        Toast.makeText(getActivity(), "Lat: " + String.valueOf(ServGPS.getLatitude()).toString() + ", Long: " + String.valueOf(ServGPS.getLongitude()).toString(), Toast.LENGTH_LONG).show();
                    } else {
                        gestorAUDI.Graba(978,oPedidosCab.getCliente(),oPedidosCab.getDE(),piXXRuta,piXXOrden,pcShPedido,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero,oPedidosCab.getAge(),0,vcDesc);
                    }
                    if (ServGPS!=null) { ServGPS.stopUsingGPS(); }
                }
            }
        } catch (Exception ex) {
            // Any error shows a dialog and returns false; statements already run stay in the
            // database.
            AvisoChulo("ERROR (NuevaLinea)", ex.getMessage(),"");
            vsbValido=false;
        }
        return vsbValido;
    }

	/**
	 * Sets the window to keep the soft keyboard hidden and hides it now if a view has focus.
	 */
	public void OcultaTeclado() {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // Oculta
																	// teclado
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getActivity().getCurrentFocus();
		if (v != null) // Lo oculta cuando un textView tiene el foco
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Opens the app database for writing; every gestor and query uses this connection until Salida
	 * closes it.
	 */
	public boolean AbrirBD() {

		try {
			myBDAdapter = new GestorBD(getActivity());
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}

	}

	// Carga todos los gestores de la bbdd
	private void CargaGestores() {

		// Every gestor wraps the same connection.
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
			Toast.makeText(getActivity(), "" + e, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Reads the "parametros" preferences into fields; the service address is built from the
	 * external host and port values.
	 */
	public void leeParametros() {

		SharedPreferences preferences = getActivity()
				.getSharedPreferences("parametros",
						Context.MODE_PRIVATE);
		// -- Recupera datos generales
		pcShEmpresa = preferences.getString("empresa", "");
		pcshDelegacion = preferences.getString("delegacion", "");
		plshServicioGPS = preferences.getBoolean("sdGPS", false);
		pcShLicencia = preferences.getString("licencia", "");
		plYaAviso = preferences.getBoolean("avisoficha", false);
		plFichaModifica = preferences.getBoolean("ModFicha", false);
		pcShURL = "http://"+preferences.getString("externa", "") + ":"
				+ preferences.getString("puertoWS", "") + "/wsa/wsa1";
		// Gates every notification launch.
		plTieneWS = preferences.getBoolean("tieneWS", false);
	}

	// Leer tabla Generales
	private boolean CargaGenerales() {
		// Caches the decimals for quantities, discounts and prices used by all formatting.
		try {
			oGeneral = gestorGEN.leeGeneral();
			piDeciCan = oGeneral.getDeciCan();
			piDeciDto = oGeneral.getDeciDto();
			piDeciPre = oGeneral.getDeciPre();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}

		return true;
	}

	// Leer tabla Agente
	private boolean CargaAgente() {
		try {
			// The agent is read by the code stored in the general record; a null agent stops
			// start-up.
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());

		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}

		return (oAgente != null);
	}

	private void CargaTabRenta() {

		try {
			// Without the table oTabRenta stays null and the dialog receives null.
			if (gestorRENTA.HayTabla()) {
				oTabRenta = gestorRENTA.leeTabRenta();
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "CargaRenta() " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

	}

	// Leer tabla Cliente
	private boolean CargaCliente() {
		try {
			// The address is passed without padding here.
			oCliente = gestorCLI.leeCliente(pcCli,
					String.format(Locale.getDefault(), "%d", piDE));
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}

		return (oCliente != null);
	}

	// Lee cabecera pedido
	private boolean leePedido(String pcEmp, int piDE, String Age, int NOrd,
			int Ejer, float Serie) {
		try {
			oPedidosCab = gestorPEDCAB.leePedido(pcEmp, piDE, Age, NOrd, Ejer,
					Serie);

		} catch (Exception e) {
			Toast.makeText(getActivity(), "" + e.getMessage(),
					Toast.LENGTH_LONG).show();
			return false;
		}

		return oPedidosCab != null;
	}

	// -- Lee tabla articulos
	private boolean leeArt(String pcArticulo, String pcPresen) {
		try {
			// True when the article and presentation exist.
			return gestorART.leeArt(pcArticulo, pcPresen, true) != null;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}
	}

	// Devuelve el número de registros de la consulta, o -1 si falla
	public int ExecuteScalar(String cSql, String... aArgs) {
		// Counts the rows by stepping through the cursor; a failure while stepping returns -1,
		// while a failure in rawQuery itself reaches the caller.
		int retorno = 0;
		Cursor Crs = db.rawQuery(cSql, aArgs);

		try {
			int i = 0; // Contador
			if (Crs.moveToFirst()) {
				do {
					i = i + 1;
				} while (Crs.moveToNext());
			}

			Crs.close();
			retorno = i; // asignamos el número de registros de la consulta
		} catch (Exception ex) {
			Crs.close();
			retorno = -1;
		}

		return retorno;
	}

	/**
	 * Closes the connection and its helper, then ends the activity with RESULT_OK.
	 */
	private void Salida() {
		if (db != null)
			db.close();
		myBDAdapter.close();
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}

	/**
	 * The code is left-padded to 10 characters before asking whether other presentations exist.
	 */
	private boolean TienePrese(String CodArt) {
		boolean Retorno = false;
		// Rellenamos el articulo
		String artaux = MdShared.LPAD(CodArt, 10);
		Retorno = gestorART.TienePrese(artaux);
		return Retorno;
	}

	// && piDeciCan Cuantos decimales mostar 1,2,3
	private String fFormataCanArt(Float NumDec, float NumDec2, int piLon,
			int piDeciCan) {
		// Adds both quantities, formats the sum like fFormataCan and appends "*" when both inputs
		// are non-zero.
		int intInt;
		float intDec;
		String cadena;
		int Asterisco = 0;
		// The "*" flag is decided before the values are added.
		if (NumDec != 0 && NumDec2 != 0)
			Asterisco = 1;
		cadena = "";
		NumDec = NumDec + NumDec2;
		String GrupoDec;
		String datodec = "";

		// Obtenemos el signo
		int negativo = 0;
		// The sign is handled apart and put back at the end.
		if (NumDec < 0) {
			negativo = 1;
			NumDec = 0 - NumDec;
		}
		// Obtenemos la parte entera
		intInt = (NumDec.intValue());
		// The integer part is right-aligned in seven characters, cut to piLon, trimmed and
		// left-padded back to piLon.
		GrupoDec = String.format(Locale.getDefault(), "%7d", intInt);
		GrupoDec = MdShared.RPAD(GrupoDec, 7);

		// Cortamos la parte no utilizada
		GrupoDec = GrupoDec.substring(0, piLon);
		GrupoDec = GrupoDec.trim();
		GrupoDec = MdShared.LPAD(GrupoDec, piLon);

		intDec = NumDec - intInt;
		// The fraction is printed with five decimals and the text after "0," or "0." is cut to
		// piDeciCan digits.
		cadena = String.format(Locale.getDefault(), "%.5f", intDec);
		// coge la parte decimal
		datodec = cadena.substring(2, cadena.length());
		datodec = MdShared.RPAD(datodec, 5);
		// Cortamos la parte no utilizada
		datodec = datodec.substring(0, piDeciCan);
		// A comma separates the decimals; with zero decimals only the integer part remains.
		if (piDeciCan != 0) {
			cadena = GrupoDec + "," + datodec;
		} else {
			cadena = GrupoDec;
		}

		// Editamos el signo
		if (negativo == 1) {
			cadena = "-" + cadena.trim();
		}
		// The mark makes makeTableRowWithText show the cell in bold blue.
		if (Asterisco == 1) {
			cadena = cadena.trim() + "*";
		}
		return cadena;
	}

	/**
	 * Formats a quantity for the table: integer part padded to piLon, comma, piDeciCan decimals,
	 * "-" prefix when negative.
	 */
	private String fFormataCan(Float NumDec, int piLon, int piDeciCan) {
		int intInt;
		float intDec;
		String cadena;
		cadena = "";
		String GrupoDec;
		String datodec = "";

		// Obtenemos el signo
		int negativo = 0;
		if (NumDec < 0) {
			negativo = 1;
			NumDec = 0 - NumDec;
		}
		// Obtenemos la parte entera
		intInt = (NumDec.intValue());
		GrupoDec = String.format(Locale.getDefault(), "%7d", intInt);
		GrupoDec = MdShared.RPAD(GrupoDec, 7);

		// Cortamos la parte no utilizada
		GrupoDec = GrupoDec.substring(0, piLon);
		GrupoDec = GrupoDec.trim();
		GrupoDec = MdShared.LPAD(GrupoDec, piLon);

		intDec = NumDec - intInt;
		cadena = String.format(Locale.getDefault(), "%.5f", intDec);
		// coge la parte decimal
		datodec = cadena.substring(2, cadena.length());
		datodec = MdShared.RPAD(datodec, 5);
		// Cortamos la parte no utilizada
		datodec = datodec.substring(0, piDeciCan);
		if (piDeciCan != 0) {
			cadena = GrupoDec + "," + datodec;
		} else {
			cadena = GrupoDec;
		}

		// Editramos el signo
		if (negativo == 1) {
			cadena = "-" + cadena.trim();
		}

		return cadena;
	}

	/**
	 * Parses an integer after trimming; text that is not a plain integer, such as "12,5", gives 0.
	 */
	private int StringToInteger(String cadena) {
		int retorno = 0;

		try {
			retorno = Integer.parseInt(cadena.trim().replace(",", "."));
		} catch (NumberFormatException nfe) {
			retorno = 0;
		}

		return retorno;
	}

	/**
	 * Parses a decimal after turning a comma into a dot: "-2,50" gives -2.5, text that does not
	 * parse gives 0.
	 */
	private float StringToFloat(String cadena) {
		float retorno = 0.0f;

		try {
			retorno =  Float.parseFloat(cadena.trim().replace(",", "."));

		} catch (NumberFormatException nfe) {
			retorno = 0.0f;
		}

		return retorno;
	}

	/**
	 * Formats with %f, so six decimals, and turns a comma separator into a dot so the text can go
	 * straight into SQL: 2.5 gives "2.500000".
	 */
	private String FloatToString(float numero, int numDecim) {
		String retorno = "";
		String cadena = "";

		cadena = String.format(Locale.getDefault(), "%f", numero);
		retorno = cadena.replace(",", ".");

		return retorno;
	}

	/**
	 * Shows a message with one accept button and returns at once, so the caller carries on while
	 * it is visible.
	 */
	public void AvisoChulo(String Titulo, String Mensaje,
			String Mensaje2) {
		customDialog = new Dialog(getActivity(),
				R.style.Theme_Dialog_Translucent);
		// deshabilitamos el título por defecto
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// obligamos al usuario a pulsar los botones para cerrarlo
		customDialog.setCancelable(false);
		// establecemos el contenido de nuestro dialog
		customDialog.setContentView(R.layout.dialogo_comun);
		TextView txtTitulo = (TextView) customDialog
				.findViewById(R.id.tvTitulo);
		txtTitulo.setText(Titulo);
		TextView txtMensaje1 = (TextView) customDialog
				.findViewById(R.id.tvMsj1);
		txtMensaje1.setText(Mensaje);
		TextView txtMensaje2 = (TextView) customDialog
				.findViewById(R.id.tvMsj2);
		txtMensaje2.setText(Mensaje2);
		LinearLayout ly1 = (LinearLayout) customDialog
				.findViewById(R.id.lyBtYN);
		LinearLayout ly2 = (LinearLayout) customDialog
				.findViewById(R.id.lyBtAcep);
		txtMensaje1.setText(Mensaje);
		ly1.setVisibility(View.GONE);
		ly2.setVisibility(View.VISIBLE);
		// nos aseguramos de que el boton pueda cerrar el dialog
		Button dialogButton = (Button) customDialog
				.findViewById(R.id.btAceptar);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				customDialog.dismiss();

			}

		});
		customDialog.show();
	}

	/**
	 * Shows the day's notices and the pending objective articles; tapping an article opens its
	 * line, and Accept stores the "avisoficha" preference so the notice is not shown again.
	 */
	public void dialogoAviso(String Titulo, String Mensaje,
			String Mensaje2, ArtListAdapter adapt) {
		// The previous dialog is replaced, not dismissed.
		customDialog3 = null;
		customDialog3 = new Dialog(getActivity(),
				R.style.Theme_Dialog_Translucent);
		// deshabilitamos el título por defecto
		customDialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// obligamos al usuario a pulsar los botones para cerrarlo
		customDialog3.setCancelable(false);
		// establecemos el contenido de nuestro dialog
		customDialog3.setContentView(R.layout.dialgo_avisofi);
		TextView txtTitulo = (TextView) customDialog3
				.findViewById(R.id.tvTitulo);
		txtTitulo.setText(Titulo);
		TextView txtMensaje1 = (TextView) customDialog3
				.findViewById(R.id.tvMsj1);
		txtMensaje1.setText(Mensaje);
		TextView txtMensaje2 = (TextView) customDialog3
				.findViewById(R.id.tvMsj2);
		txtMensaje2.setText(Mensaje2);
		ListView lv1 = (ListView) customDialog3.findViewById(R.id.listView1);
		lv1.setAdapter(adapt);
		TextView txtMensaje3 = (TextView) customDialog3
				.findViewById(R.id.textView2);
		// Shows the number of pending articles.
		txtMensaje3.setText("(" + piSize + ")");

		LinearLayout ly11 = (LinearLayout) customDialog3
				.findViewById(R.id.lyreferencias);
		// Si no hay datos que no se vea
		if (piSize == 0) {

			// With no pending articles only the notice texts remain.
			ly11.setVisibility(View.GONE);
		}

		LinearLayout ly2 = (LinearLayout) customDialog3
				.findViewById(R.id.lyBtAcep);
		txtMensaje1.setText(Mensaje);
		ly2.setVisibility(View.VISIBLE);
		// Tapping a listed article opens a new line for it after the same checks as a table tap.
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				ArtListAdapter sAdapter = (ArtListAdapter) l.getAdapter();
				String Art = sAdapter.getCodigo(position);
				String Pre = String.valueOf(sAdapter.getPress(position));

				if (!Art.trim().equals("")) {
					if (!Pre.trim().equals("")) {
						// "NOINFO" placeholders do not open anything, and modify mode ignores
						// taps.
						if (!Art.trim().equals("NOINFO")) {
							// Comprobamos si tiene modificaciones para no dar
							// el aviso.
							if (!(plFichaModifica)) {
								// consultamos si el articulo existe
								if (gestorART.Existe(Art, Pre)) {
									// Si existe preguntamos si repite
									ComprobarArt(pcShPedido);
									// ComprobarArt may ask Yes/No through a blocking dialog before
									// plArtRepe is read.
									if (!plArtRepe) {
										// lanza dialogo
										DialogoLin2("", "", 0, 0, Art,
												Integer.parseInt(Pre));
									} else {
										// A declined repeat removes the new line and re-enables
										// taps.
										NoRepeArt();
										// Desbloqueamos el pulsado así no se
										// repite avisa y puede modificar
										plYapulsado = false;
									}
								} else {
									AvisoChulo("", "Articulo no existe", "");
								}
							}

						}
					}
				}

			}
		});
		// nos aseguramos de que el boton pueda cerrar el dialog
		final Button btAceptar = (Button) customDialog3
				.findViewById(R.id.btAceptar);
		btAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preference and the field are set together so llenalist is not called again.
				siAvisoShared(true);
				plYaAviso = true;
				customDialog3.dismiss();

			}

		});

		customDialog3.show();
	}

	/**
	 * Stores the notice-accepted flag at once with commit.
	 */
	private void siAvisoShared(boolean Aviso) {
		SharedPreferences preferences = getActivity()
				.getSharedPreferences("parametros", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("avisoficha", Aviso).commit();
	}

	/**
	 * Loads extra article data into oArtiDat; false when missing or on error.
	 */
	private boolean leeArtDat(String pcCodigo, String pcPresen) {
		try {
			oArtiDat = gestorARTDAT.leer(pcCodigo, pcPresen);
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}

		return oArtiDat != null;

	}

	/**
	 * Removes a line only when oPedidosLin, the line read last, is still unconfirmed, and
	 * renumbers the remaining lines of the order.
	 */
	private void AnulaLineaTeleventa(int ln, int lna) {
		try {
			if (oPedidosLin.getTeleventa().trim().equals("1")) {
				gestorPEDLIN.QuitaLin(pcShPedido, ln, lna, oPedidosLin.getEje(),
						oPedidosLin.getSer(), oPedidosLin.getCen(),
						oPedidosLin.getTer(), oPedidosLin.getNum());
				gestorPEDLIN.Renumera(pcShPedido, oPedidosLin.getEje(),
						oPedidosLin.getSer(), oPedidosLin.getCen(),
						oPedidosLin.getTer(), oPedidosLin.getNum());
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}
    /**
     * Unit and conversion sizes set by fxTamC and read by CargaTeleventa for the next insert.
     */
    private static float pdTamU,pdTamC;


    /**
     * Creates unconfirmed order lines ('1') for an article from the client's sales history, with
     * tariff or last price, packaging, residue charges and quantities by the agent's settings.
     */
    private void CargaTeleventa(String pcArticulo, String pcPrese){
        int piPrese = 0;
        String lcSwD;
        String lcWhere;
        String pcSQL;
        String[] laArgs;

        try {
            // Text that does not parse gives presentation 0.
            piPrese = StringToInteger(pcPrese);
            // Refreshes the negotiation table as onCreateView does.
            if (pcProvNota.equals("")) {
                piTabNego = oCliente.getTabNego();
            }else{
                // Está informado proveedor para nota de entrega
                if (gestorNECli.VinculadoCli(oCliente.getCodigo(), String.format(Locale.getDefault(),"%03d",oCliente.getDE()))!=0){
                    piTabNego = gestorNECli.TabNego(pcProvNota,oCliente.getCodigo(),String.format(Locale.getDefault(),"%03d",oCliente.getDE()));
                }
            }

            // SRCD character 2 picks the line price: "2" last sale price, "3" zero, anything else
            // the tariff price.
            lcSwD = oAgente.getSRCD().substring(1,2);
            lcWhere = "";
            // Provider orders read NESTCLI for that provider, others EstCli.
            if (!pcProvNota.trim().equals("")){

                // VAR character 4 "1" limits history to the current agent.
                if (oAgente.getVAR().substring(3,4).trim().equals("1")) {
                    lcWhere = lcWhere + " AND NEstCli.fiNEstAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());
                }
                // History must match the header's DOS flag.
                if (oPedidosCab.getDos().trim().equals("1")){
                    lcWhere = lcWhere + " AND NEstCli.fcNEstDos = '1' ";
                }else{
                    lcWhere = lcWhere + " AND NEstCli.fcNEstDos = '0' ";
                }

                pcSQL = "SELECT NEstCli.fcNEstArt, NEstCli.fiNEstPre, NEstCli.fdNEstPrec, NEstCli.fcNEstFecha, NEstCli.fiNEstUni, NEstCli.fdNEstAlm, NEstCli.fdNEstBas, NEstCli.fdNEstLog, NEstCli.fdNEstCom, NEstCli.fdNEstCsm, NEstCli.fdNEstCan, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3,Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6," +
                        "Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes,Articulos.fdArtPV,Articulos.fiArtGruTR,Articulos.fdArtSumTam,Articulos.fdArtMult,Articulos.fdArtUndCsm,Articulos.fcArtDOS,Articulos.fiArtTiva,Articulos.fiArtSecc,Articulos.fiArtDiv,Articulos.fiArtFam,Articulos.fiArtSubf,Articulos.fiArtGru,Articulos.fiArtFab,Articulos.fiArtMar,Articulos.fcArtGesUnd,Articulos.fdArtUndCom,Articulos.fdArtUndLog,Articulos.fdArtLogBase,Articulos.fdArtAlmBase,Articulos.fdArtUndAlm,Articulos.fcArtDtopp, " +
                        "                Articulos.fcArtSwD, Articulos.fdArtFi, Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva "+
                        "FROM NEstcli, Articulos " +
                        "WHERE NEstCli.fcNEstCli = ?" +
                        " AND NEstCli.fiNEstDE = " + String.format(Locale.getDefault(), "%03d", oPedidosCab.getDE()) +
                        " AND NEstCli.fcNEstProv = ? "+
                        " AND NEstCli.fcNEstArt = Articulos.fcArtCodigo " +
                        "AND NEstCli.fiNEstPre = Articulos.fiArtPrese  AND Articulos.fcArtCodigo = ?" +
                        " AND Articulos.fiArtPrese = " + piPrese + " " +lcWhere ;
                laArgs = new String[]{String.valueOf(oPedidosCab.getCliente()), pcProvNota, String.valueOf(pcArticulo)};
            } else {

                if (oAgente.getVAR().substring(3,4).trim().equals("1")) {
                    lcWhere = lcWhere + " AND EstCli.fiEstAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());
                }
                if (oPedidosCab.getDos().trim().equals("1")){
                    lcWhere = lcWhere + " AND EstCli.fcEstDos = '1' ";
                }else{
                    lcWhere = lcWhere + " AND EstCli.fcEstDos = '0' ";
                }

                pcSQL = "SELECT EstCli.fcEstArt, EstCli.fiEstPre, EstCli.fdEstPrec, EstCli.fcEstFecha, EstCli.fiEstUni, EstCli.fdEstAlm, EstCli.fdEstBas, EstCli.fdEstLog, EstCli.fdEstCom, EstCli.fdEstCsm, EstCli.fdEstCan, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3,Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6," +
                        "Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes,Articulos.fdArtPV,Articulos.fiArtGruTR,Articulos.fdArtSumTam,Articulos.fdArtMult,Articulos.fdArtUndCsm,Articulos.fcArtDOS,Articulos.fiArtTiva,Articulos.fiArtSecc,Articulos.fiArtDiv,Articulos.fiArtFam,Articulos.fiArtSubf,Articulos.fiArtGru,Articulos.fiArtFab,Articulos.fiArtMar,Articulos.fcArtGesUnd,Articulos.fdArtUndCom,Articulos.fdArtUndLog,Articulos.fdArtLogBase,Articulos.fdArtAlmBase,Articulos.fdArtUndAlm,Articulos.fcArtDtopp, " +
                        "                Articulos.fcArtSwD, Articulos.fdArtFi, Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva "+
                        "FROM Estcli, Articulos " +
                        "WHERE fcEstCli = ?" +
                        " AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%03d", oPedidosCab.getDE()) +
                        " AND EstCli.fcEstArt = Articulos.fcArtCodigo " +
                        "AND Estcli.fiEstPre = Articulos.fiArtPrese  AND Articulos.fcArtCodigo = ?" +
                        " AND Articulos.fiArtPrese = " + piPrese + " " +lcWhere ;
                laArgs = new String[]{String.valueOf(oPedidosCab.getCliente()), String.valueOf(pcArticulo)};
            }

            final Cursor cursor = db.rawQuery(pcSQL, laArgs);

            // With no history row no line is created and the caller finds none.
            if (cursor.moveToFirst()) {
                String lcCodigo = "";
                String lcFecha,lcArtDesc;
                String lcTaEnvAlm = "0", lcTaEnvBas = "0",  lcTaEnvLog = "0", lcTaEnvCom = "0", lcTaEnvCsm = "0", lcTaEnvPes = "0";
                int liPrese, liLinea,liUnid, liTRSwd, liGTR, liTR, liTiva;
                float ldEnvCanEAlm = 0, ldEnvCanEBas = 0, ldEnvCanELog = 0, ldEnvCanECom =0, ldEnvCanECsm=0, ldEnvCanEPes = 0;
                float ldTaraEAlm = 0,ldTarEBas=0,ldTarELog=0,ldTarECom=0,ldTarECsm=0,ldTarEPes=0;
                float ldDia1, ldDia2, ldDia3, ldDia4, ldDia5, ldDia6;
                float ldTar,ldItr, ldVarTR;
                int liTipArt;
                String lcTipArt,lcArt, lcDocDOS, tivText;

                ldTar = 0;
                liPrese = 0;
                liLinea = 0;
                float ldPreLin = 0;

                do {
                    lcDocDOS = cursor.getString(72);
                    // A row repeating the previous code and presentation is skipped.
                    if (lcCodigo.trim().equals(cursor.getString(0).trim()) && liPrese == cursor.getInt(1) ){
                        // Es la misma prese no la leemos
                    }else{
                        lcCodigo = cursor.getString(0);
                        liPrese = cursor.getInt(1);

                        // Comprobamos que tenga negociado el artículo el cliente
                        boolean lSiNego = false; // Todavía no tiene el artículo negociado
                        // A client without negotiation, or with this article negotiated, may get
                        // the line.
                        if (piTabNego == 0 || SiNegociado(pcArticulo,String.format(Locale.getDefault(),"%03d",piPrese))){
                            // Cliente sin negociación o bien con el artículo negociado
                            lSiNego = true;
                        }
                        if (lSiNego) {
                            // Packaging articles (type "4") need SRCD character 4 "1".
                            if (cursor.getString(11).trim().equals("4")) {
                                // Articulo envase
                                if (oAgente.getSRCD().substring(3, 4).trim().equals("1")) {
                                    lSiNego = true;
                                } else {
                                    // No tiene gestion de envases
                                    lSiNego = false;
                                }
                            }
                        }

                        if (lSiNego) {
                            //  Mira en que tarifa esta el cliente y coge el precio

                            if (oPedidosCab.getTari() == 1) {
                                // Tariffs 1 to 6 read columns 12 to 17; another value keeps the
                                // previous price.
                                ldTar = cursor.getFloat(12);
                            }
                            if (oPedidosCab.getTari() == 2) {
                                ldTar = cursor.getFloat(13);
                            }
                            if (oPedidosCab.getTari() == 3) {
                                ldTar = cursor.getFloat(14);
                            }
                            if (oPedidosCab.getTari() == 4) {
                                ldTar = cursor.getFloat(15);
                            }
                            if (oPedidosCab.getTari() == 5) {
                                ldTar = cursor.getFloat(16);
                            }
                            if (oPedidosCab.getTari() == 6) {
                                ldTar = cursor.getFloat(17);
                            }


                            // Precio de la línea según el indicador del agente
                            if (lcSwD.trim().equals("2")) {
                                ldPreLin = cursor.getFloat(2);
                            }else if (lcSwD.trim().equals("3")){
                                ldPreLin = 0;
                            }else{
                                ldPreLin = ldTar;
                            }
                        }
                        // "1" when the article has other presentations.
                        lcArt = "0";
                        if (TienePrese(pcArticulo))
                            lcArt = "1";

                        // Recuperamos el nombre del articulo
                        if (oAgente.getNomArt().trim().equals("1")){
                            lcArtDesc = cursor.getString(19);
                        }else{
                            lcArtDesc = cursor.getString(18);
                        }
                        // A blank short name falls back to the description.
                        if (lcArtDesc.trim().equals("")){
                            lcArtDesc = cursor.getString(18);
                        }

                        // Unit of measure from the article, 6 when not numeric.
                        if (MdShared.isNumerico(cursor.getString(20),0)) {
                            liTRSwd= Integer.parseInt(cursor.getString(20).trim());
                        }else {
                            liTRSwd = 6;
                        }

                        lcTipArt = cursor.getString(11);
                        // Sets pdTamU and pdTamC for this article type.
                        fxTamC(lcTipArt,cursor.getFloat(41),cursor.getFloat(42),cursor.getFloat(43));

                        // Tratamiento de envases, si es pedido no hacemos nada
                        if (oAgente.getSRCD().substring(3,4).trim().equals("1")){
                            // tiene gestion de envases
                            if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oGeneral.getEnvases().trim().equals("0")) {
                                // Comprobamos si tiene envase en almacen
                                if (!cursor.getString(21).trim().equals("") && !cursor.getString(21).trim().equals("-1")) {
                                    // Each packaging code found gives its tare and tare code;
                                    // codes blank or "-1" are skipped.
                                    if (leeArtEnv(cursor.getString(21), String.format(Locale.getDefault(), "%03d", cursor.getInt(22)))) {
                                        lcTaEnvAlm = oArtEnv.getVArTara();
                                        ldTaraEAlm = oArtEnv.getTara();

                                    }
                                }

                                if (!cursor.getString(24).trim().equals("")&& !cursor.getString(24).trim().equals("-1")) {
                                    if (leeArtEnv(cursor.getString(24), String.format(Locale.getDefault(), "%03d", cursor.getInt(25)))) {
                                        lcTaEnvBas = oArtEnv.getVArTara();
                                        ldTarEBas = oArtEnv.getTara();
                                    }
                                }
                                if (!cursor.getString(27).trim().equals("")&& !cursor.getString(27).trim().equals("-1")) {
                                    if (leeArtEnv(cursor.getString(27), String.format(Locale.getDefault(), "%03d", cursor.getInt(28)))) {
                                        lcTaEnvLog = oArtEnv.getVArTara();
                                        ldTarELog = oArtEnv.getTara();
                                    }
                                }
                                if (!cursor.getString(30).trim().equals("")&& !cursor.getString(30).trim().equals("-1")) {
                                    if (leeArtEnv(cursor.getString(30), String.format(Locale.getDefault(), "%03d", cursor.getInt(31)))) {
                                        lcTaEnvCom = oArtEnv.getVArTara();
                                        ldTarECom = oArtEnv.getTara();
                                    }
                                }
                                if (!cursor.getString(33).trim().equals("")&& !cursor.getString(33).trim().equals("-1")) {
                                    if (leeArtEnv(cursor.getString(33), String.format(Locale.getDefault(), "%03d", cursor.getInt(34)))) {
                                        lcTaEnvCsm = oArtEnv.getVArTara();
                                        ldTarECsm = oArtEnv.getTara();
                                    }
                                }
                                if (!cursor.getString(36).trim().equals("")&& !cursor.getString(36).trim().equals("-1")) {
                                    if (leeArtEnv(cursor.getString(36), String.format(Locale.getDefault(), "%03d", cursor.getInt(37)))) {
                                        lcTaEnvPes = oArtEnv.getVArTara();
                                        ldTarEPes = oArtEnv.getTara();
                                    }
                                }
                            }
                            // Packaging quantities of 0 or less become 1.
                            ldEnvCanEAlm = cursor.getFloat(23);
                            ldEnvCanEBas = cursor.getFloat(26);
                            ldEnvCanELog = cursor.getFloat(29);
                            ldEnvCanECom = cursor.getFloat(32);
                            ldEnvCanECsm = cursor.getFloat(35);
                            ldEnvCanEPes = cursor.getFloat(38);

                            if (ldEnvCanEAlm<=0){
                                ldEnvCanEAlm=1;
                            }
                            if (ldEnvCanEBas<=0){
                                ldEnvCanEBas=1;
                            }
                            if (ldEnvCanELog<=0){
                                ldEnvCanELog=1;
                            }
                            if (ldEnvCanECom<=0){
                                ldEnvCanECom=1;
                            }
                            if (ldEnvCanECsm<=0){
                                ldEnvCanECsm=1;
                            }
                            if (ldEnvCanEPes<=0){
                                ldEnvCanEPes=1;
                            }
                        }

                        // Gestion tasas reciclado y retornable
                        ldVarTR = 0;
                        // CAM character 10 "0" drops the per-unit TR value.
                        if (oAgente.getCAM().substring(9,10).trim().equals("0")){
                            ldVarTR = 0;
                        }else{
                            ldVarTR = cursor.getFloat(39);
                        }

                        liGTR = 0;
                        liTR = 0;
                        ldItr = 0;
                        // Same residue rule as RegrabaLinea and NuevaLinea.
                        if (oAgente.getCAM().substring(8,9).trim().equals("0") || (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))){
                            liGTR = cursor.getInt(40);

                            oResiduos = gestorTR.leeGrupoTR(liGTR);
                            if (oResiduos != null) {
                                liTR = StringToInteger(oResiduos.getTipo());
                                ldItr = oResiduos.getImporte();
                            }
                        }
                        // Miramos si la línea es de un articulo envase
                        String lcEsEnv = "0";
                        // Packaging articles are flagged on the line.
                        if (cursor.getString(11).trim().equals("4")){
                            lcEsEnv = "1";
                        }
                        // Fecha aaaammdd a dd/mm/aaaa
                        lcFecha = cursor.getString(3);
                        // The last sale date is stored as DD/MM/AAAA from AAAAMMDD.
                        lcFecha = lcFecha.substring(6,8) + "/" + lcFecha.substring(4,6) + "/" + lcFecha.substring(0,4);

                        // Unidades y cantidades por unidad de medida
                        if (oAgente.getSRCD().substring(2,3).trim().equals("1")) {
                            // SRCD character 3 "1" copies units and quantities from history;
                            // otherwise they start at 0.
                            liUnid = cursor.getInt(4);
                            ldDia1 = cursor.getFloat(5);
                            ldDia2 = cursor.getFloat(6);
                            ldDia3 = cursor.getFloat(7);
                            ldDia4 = cursor.getFloat(8);
                            ldDia5 = cursor.getFloat(9);
                            ldDia6 = cursor.getFloat(10);
                        }else{
                            liUnid = 0;
                            ldDia1 = 0;
                            ldDia2 = 0;
                            ldDia3 = 0;
                            ldDia4 = 0;
                            ldDia5 = 0;
                            ldDia6 = 0;
                        }

                        // Lines are added only while the next number is under 999.
                        liLinea = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
                        if (liLinea < 999) {
                            // Todavía se pueden grabar lineas
                            liTipArt = cursor.getInt(45);
                            // Tax text defaults to the article's, replaced by the client's special
                            // type when there is one.
                            tivText = cursor.getString(72);
                            liTiva = piTivCli;
                            if (liTiva != -1) {
                                tivText = String.format(Locale.getDefault(),"%02d",liTiva) +"100000";
                                tivText = MdShared.RPAD(tivText,40);
                            }else{
                                liTiva = liTipArt;
                            }

                            // Clases incompatibles del articulo
                            String pcIncom=gestorART.ClasesArtString(gestorART.ClasesART(pcArticulo, piPrese));
                            // Each insert takes the next row id.
                            int liLastID = gestorPEDLIN.siguienteID();

                            // Values follow the column list below; each "?" takes the next entry
                            // of laValores.
                            String sContenido = String.format(Locale.getDefault(),"%d",liLastID) + ",?," +
                                    String.format(Locale.getDefault(), "%04d", piShEjer) + "," +
                                    "?" + "," +
                                    String.format(Locale.getDefault(), "%d", piShCentro) + "," +
                                    String.format(Locale.getDefault(), "%d", StringToInteger(pcShEmisor)) + "," +
                                    String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".")+","+
                                    String.format(Locale.getDefault(), "%03d",liLinea)+","+
                                    String.format(Locale.getDefault(), "%d",0)+","+
                                    "?" + "," + piPrese + "," + "?" + "," +
                                    "?" + "," + "?" + "," +
                                    String.format(Locale.getDefault(), "%d", liTiva)+ "," +
                                    "?" + "," + String.format(Locale.getDefault(), "%d", cursor.getInt(46)) + "," +
                                    String.format(Locale.getDefault(), "%d", cursor.getInt(47)) + "," +
                                    String.format(Locale.getDefault(), "%d", cursor.getInt(48)) + "," +
                                    String.format(Locale.getDefault(), "%d", cursor.getInt(49)) + "," +
                                    String.format(Locale.getDefault(), "%d", cursor.getInt(50)) + "," +
                                    String.format(Locale.getDefault(), "%d", cursor.getInt(51)) + "," + // Fabricante
                                    String.format(Locale.getDefault(), "%d", cursor.getInt(52)) + "," + // Marca
                                    "?,"+ // Gestion por unidades
                                    String.format(Locale.getDefault(), "%d", liTRSwd) + "," + // Unidad de medida
                                    FloatToString(cursor.getFloat(42),2) + "," +  // multiplicador
                                    FloatToString(cursor.getFloat(54),0) + "," +
                                    FloatToString(cursor.getFloat(55),0) + "," +
                                    FloatToString(cursor.getFloat(56),0) + "," +
                                    FloatToString(cursor.getFloat(57),0) + "," +
                                    FloatToString(cursor.getFloat(58),2) + "," +
                                    String.format(Locale.getDefault(),"%d",liUnid) + "," + // Unidades
                                    FloatToString(ldDia1,2) + "," + // Almacen
                                    FloatToString(ldDia2,2) + "," + // Basico
                                    FloatToString(ldDia3,2) + "," + // Logistico
                                    FloatToString(ldDia4,2) + "," + // Comercial
                                    FloatToString(ldDia5,2) + "," + // Consumo
                                    FloatToString(ldDia6,piDeciCan) + "," +   // Cantidad
                                    //Datos Envases   Origen de Datos tabla Articulos Envases
                                    "?," + "" +  // Cod1ArtiEnv*
                                    String.format(Locale.getDefault(),"%d",cursor.getInt(22)) + "," + // Cod1EnvPre*
                                    FloatToString(ldTaraEAlm,2) + "," + // Taraenv1
                                    "?," + // TAraEnv1VAR
                                    FloatToString(ldEnvCanEAlm,piDeciCan) + "," + // CanTaraEnv1*
                                    "?," + "" +  // Cod2ArtiEnv*
                                    String.format(Locale.getDefault(),"%d",cursor.getInt(25)) + "," + // Cod2EnvPre*
                                    FloatToString(ldTarEBas,2) + "," + // Taraenv2
                                    "?," + // TAraEnv2VAR
                                    FloatToString(ldEnvCanEBas,piDeciCan) + "," + // CanTaraEnv2*
                                    "?," + "" +  // Cod3ArtiEnv*
                                    String.format(Locale.getDefault(),"%d",cursor.getInt(28)) + "," + // Cod3EnvPre*
                                    FloatToString(ldTarELog,2) + "," + // Taraenv3
                                    "?," + // TAraEnv3VAR
                                    FloatToString(ldEnvCanELog,piDeciCan) + "," + // CanTaraEnv3*
                                    "?," + "" +  // Cod4ArtiEnv*
                                    String.format(Locale.getDefault(),"%d",cursor.getInt(31)) + "," + // Cod4EnvPre*
                                    FloatToString(ldTarECom,2) + "," + // Taraenv4
                                    "?," + // TAraEnv4VAR
                                    FloatToString(ldEnvCanECom,piDeciCan) + "," + // CanTaraEnv4*
                                    "?," + "" +  // Cod5ArtiEnv*
                                    String.format(Locale.getDefault(),"%d",cursor.getInt(34)) + "," + // Cod5EnvPre*
                                    FloatToString(ldTarECsm,2) + "," + // Taraenv5
                                    "?," + // TAraEnv5VAR
                                    FloatToString(ldEnvCanECsm,piDeciCan) + "," + // CanTaraEnv5*
                                    "?," + "" +  // Cod6ArtiEnv*
                                    String.format(Locale.getDefault(),"%d",cursor.getInt(37)) + "," + // Cod6EnvPre*
                                    FloatToString(ldTarEPes,2) + "," + // Taraenv6
                                    "?," + // TAraEnv6VAR
                                    FloatToString(ldEnvCanEPes,piDeciCan) + "," + // CanTaraEnv6*
                                    FloatToString(0,piDeciCan) + "," + // Tara
                                    FloatToString(ldPreLin,piDeciPre) + "," + // Precio Linea
                                    "'%'," + FloatToString(0,piDeciDto) + "," + // Descuento
                                    "?," + // DescuentoPP
                                    FloatToString(ldVarTR,6) + "," +
                                    String.format(Locale.getDefault(), "%d", liGTR) + "," +
                                    String.format(Locale.getDefault(), "%d", liTR) + "," +
                                    FloatToString(ldItr,6) + ",?,?,"+ "'0'"+","+
                                    FloatToString(cursor.getFloat(61),2) + "," +
                                    FloatToString(cursor.getFloat(62),3) + "," +
                                    FloatToString(cursor.getFloat(63),3) + "," +
                                    FloatToString(cursor.getFloat(64),3) + "," +
                                    FloatToString(cursor.getFloat(65),3) + "," +
                                    FloatToString(cursor.getFloat(66),3) + "," +
                                    FloatToString(cursor.getFloat(67),3) + "," +
                                    FloatToString(cursor.getFloat(68),3) + "," +
                                    FloatToString(cursor.getFloat(69),3) + "," +
                                    String.format(Locale.getDefault(), "%d", 0) + "," + // Articulo promoción
                                    "'0'"+ "," + // fcRet
                                    "'0'"+ "," + // fcCoE
                                    "'" + "" + "',"+ "" + // fcCoECla
                                    String.format(Locale.getDefault(), "%d", 0) + "," + // fiCoETip
                                    FloatToString(0,3) + "," + // fdCoEVal
                                    String.format(Locale.getDefault(), "%d", 0) + "," + // fiCoEApli
                                    FloatToString(0,3) + "," + // fdCoEPreRES
                                    "'"+ ""+ "',"+ // fcCoETipRES
                                    FloatToString(0,3) + "," + // fdCoEDtoRES
                                    FloatToString(0,3) + "," + // fdCoEPreAJU
                                    "'"+ ""+ "',"+ // fcCoELab
                                    "'0'"+ "," + // fcOfe
                                    "'"+ "" + "',"+ // fcOfeCla
                                    String.format(Locale.getDefault(), "%d", 0) + "," + // fiOfeTip
                                    FloatToString(0,3) + "," + // fdOfeValor
                                    FloatToString(0,3) + "," + // fdOfeAdi
                                    String.format(Locale.getDefault(), "%d", 0) + "," + // fiOfeApli
                                    FloatToString(0,3) + "," + // fdOfePreRES
                                    "'0'"+ "," + // fcOfeTipRES
                                    FloatToString(0,3) + "," + // fdOfeDtoRES
                                    "'"+ ""+ "',"+ // fcOfeLabel
                                    "'0'"+ "," + // fcPrE
                                    "'"+ "" + "',"+ // fcPrECla
                                    String.format(Locale.getDefault(), "%d", 0) + "," + // fiPrETipo
                                    FloatToString(0,3) + "," + // fdPrEVal
                                    FloatToString(0,3) + "," + // fdPrEAdi
                                    "'0'"+ "," + // TRZ
                                    "'R'"+ "," + // RECU
                                    "''"+ "," + // FORNUM
                                    FloatToString(ldTar,piDeciPre) + "," + // Precio tarifa
                                    "''," +
                                    "?," +
                                    FloatToString(cursor.getFloat(70),4) + "," +
                                    FloatToString(cursor.getFloat(71),4) + "," +
                                    FloatToString(pdTamU,6) + "," +
                                    FloatToString(pdTamC,6) + "," +
                                    FloatToString(ldTar,2) + "," +
                                    "'1','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,"+
                                    "'','1',?,"+
                                    "?,'' , " + 0.0F + ", '',"+ "0)";
                            // Bound strings in placeholder order, ending with the tax text and the
                            // incompatible classes.
                            Object[] laValores = new Object[]{
                                    String.valueOf(pcShPedido), String.valueOf(pcShSerie),
                                    String.valueOf(pcArticulo), String.valueOf(lcArt),
                                    String.valueOf(cursor.getString(44)), String.valueOf(lcArtDesc),
                                    String.valueOf(cursor.getString(11)), String.valueOf(cursor.getString(53)),
                                    String.valueOf(cursor.getString(21)), String.valueOf(lcTaEnvAlm),
                                    String.valueOf(cursor.getString(24)), String.valueOf(lcTaEnvBas),
                                    String.valueOf(cursor.getString(27)), String.valueOf(lcTaEnvLog),
                                    String.valueOf(cursor.getString(30)), String.valueOf(lcTaEnvCom),
                                    String.valueOf(cursor.getString(33)), String.valueOf(lcTaEnvCsm),
                                    String.valueOf(cursor.getString(36)), String.valueOf(lcTaEnvPes),
                                    String.valueOf(cursor.getString(59)),
                                    String.valueOf(lcEsEnv), String.valueOf(cursor.getString(60)),
                                    String.valueOf(lcFecha),
                                    String.valueOf(tivText),
                                    String.valueOf(pcIncom)};
                            // The statement uses the same column list as NuevaLinea, so both
                            // inserts fill the same columns.
                            pcSQL = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ," +
                                    "fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva , fcClasesART, fcClaveAP, fdPrEExterna,fcPrERefeEsta,fiReserva) VALUES (" + sContenido;
                            db.execSQL(pcSQL, laValores);
                            // The local count moves on even though the next number is re-read from
                            // the database on the next row.
                            liLinea = liLinea + 1;
                        }
                    }
                } while (cursor.moveToNext() && liLinea < 999);
            }
            cursor.close();
        } catch (Exception e) {
            // Errors show a toast; lines inserted before the error stay.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
	/**
	 * Article ordering preferences for the body, read in LeeParamShared; description wins over
	 * family.
	 */
	private boolean plOrdenArtiDes; // ordenarlo por descripción del articulo
	private boolean plOrdenArtiCod; // ordenarlo por cod del articulo
	private boolean plOrdenArtiFam; // ordenarlo por familia y cod del articulo

	/**
	 * True when the article and presentation fall under the client's negotiation table at some
	 * level and no exception excludes them. Levels are tried from article to brand; the first
	 * match builds an 80-character key that is checked against NegoExc.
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

			// Reads the classification codes of the article; the code is left-padded to 15
			// characters.
			String csql1 = "SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, fiArtSecc FROM Articulos WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + pcNum;
			Cursor cursor1 = db.rawQuery(csql1, new String[]{MdShared.LPAD(pcCodArti, 15)});
			// Finding the article enables the checks; a missing article is not negotiated.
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

		// Each level below runs only if no earlier level matched.
		if (plNegociado) {
			pcArtDos = MdShared.Repite(" ", 80);

			try {
				// negociado por Articulo
				iCount = ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = ? AND NegoLin.fiNegPres = " + pcNum, MdShared.LPAD(pcCodArti, 15));
				// Article level: code in 15 characters, presentation in 4, then 61 spaces.
				if (iCount > 0) {
					pcArtDos = MdShared.LPAD(pcCodArti, 15) + String.format(Locale.getDefault(), "%04d", piNum) + MdShared.Repite(" ", 61);
				}
				// negociado por nivel 1 Articulo y por nivel pres=1000
				if (iCount <= 0) {
					// Also article level with presentation 1000.
					iCount = ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = ? AND NegoLin.fiNegPres = 1000", MdShared.LPAD(pcCodArti, 15));
					if (iCount > 0) {
						pcArtDos = MdShared.LPAD(pcCodArti, 15) + "1000" + MdShared.Repite(" ", 61);
					}
				}
				// negociado por Division
				if (iCount <= 0) {
					// Division level: division at offset 19.
					iCount = ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 2 AND NegoLin.fiNegDiv = " + String.format(Locale.getDefault(), "%d", piDiv));
					if (iCount > 0) {
						pcArtDos = MdShared.Repite(" ", 19) + String.format(Locale.getDefault(), "%03d", piDiv) + MdShared.Repite(" ", 58);
					}
				}
				// negociado por Familia y Subfamilia
				if (iCount <= 0) {
					// Family and subfamily level: family in 4 digits at offset 22, subfamily in 3
					// after it. Example: family 12, subfamily 3 gives 22 spaces, "0012", "003", 51
					// spaces.
					iCount = ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 3 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(), "%d", piFam) + " AND NegoLin.fiNegSub = " + String.format(Locale.getDefault(), "%d", piSubf));
					if (iCount > 0) {
						pcArtDos = MdShared.Repite(" ", 22) + String.format(Locale.getDefault(), "%04d", piFam) + String.format(Locale.getDefault(), "%03d", piSubf) + MdShared.Repite(" ", 51);
					}
				}

				// negociado por Familia
				if (iCount <= 0) {
					// Family level alone, at the same offset.
					iCount = ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 4 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(), "%d", piFam));
					if (iCount > 0) {
						pcArtDos = MdShared.Repite(" ", 22) + String.format(Locale.getDefault(), "%04d", piFam) + MdShared.Repite(" ", 54);
					}
				}
				// negociado por grupo
				if (iCount <= 0) {
					// Group level at offset 29.
					iCount = ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 5 AND NegoLin.fiNegGru = " + String.format(Locale.getDefault(), "%d", piGru));
					if (iCount > 0) {
						pcArtDos = MdShared.Repite(" ", 29) + String.format(Locale.getDefault(), "%03d", piGru) + MdShared.Repite(" ", 48);
					}
				}
				// negociado por seccion
				if (iCount <= 0) {
					// Section level at offset 32.
					iCount = ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 6 AND NegoLin.fiNegSecc = " + String.format(Locale.getDefault(), "%d", piSecc));
					if (iCount > 0) {
						pcArtDos = MdShared.Repite(" ", 32) + String.format(Locale.getDefault(), "%03d", piSecc) + MdShared.Repite(" ", 45);
					}
				}
				// negociado por fabricante
				if (iCount <= 0) {
					// Manufacturer level at offset 35 with 4 digits.
					iCount = ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 7 AND NegoLin.fiNegFab = " + String.format(Locale.getDefault(), "%d", piFab));
					if (iCount > 0) {
						pcArtDos = MdShared.Repite(" ", 35) + String.format(Locale.getDefault(), "%04d", piFab) + MdShared.Repite(" ", 42);
					}
				}
				// negociado por marca
				if (iCount <= 0) {
					// Brand level at offset 38.
					iCount = ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 8 AND NegoLin.fiNegMar = " + String.format(Locale.getDefault(), "%d", piMar));
					if (iCount > 0) {
						pcArtDos = MdShared.Repite(" ", 38) + String.format(Locale.getDefault(), "%03d", piMar) + MdShared.Repite(" ", 39);
					}
				}
				if (iCount > 0) {
					// excepciones del negociado encontrado
					iCount = ExecuteScalar("SELECT * FROM NegoExc WHERE NegoExc.fcNegExcClave = ? AND NegoExc.fcNegExcCodigo = ? AND NegoExc.fiNegExcDE = " + String.format(Locale.getDefault(), "%04d", piNum), "A" + pcArtDos.substring(0, 79), MdShared.LPAD(pcCodArti, 15));
					// An exception row for "A" plus the first 79 key characters, this article and
					// this presentation removes the negotiation.
					if (iCount > 0) {
						plNegociado = false;
					}
				} else {
					// No level matched.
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
	 * Sets the unit size and conversion size: unit size of 0 or less becomes 1, conversion 0 or
	 * type "2" becomes 1, and conversion size = unit size / conversion, at least 1; type "2"
	 * forces both to 1. Example: unit size 12 and conversion 4 give 3.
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
		if (pdTamC <= 0) {
			pdTamC = (float) 1;
		}
		if (pcRecord.trim().equals("2")) {
			pdTamU = 1;
			pdTamC = 1;
		}
	}

	/**
	 * Loads a packaging article into oArtEnv; false when missing or on error.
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

	/**
	 * Calls Acerado on the TmpONE gestor and drops the temporary lot record.
	 */
	private void Cancelar() {
		gestorONE.Acerado();
		oTmpONE = null;
	}

	/**
	 * Returns the quantity already ordered for a group (blank article) or for an article and
	 * presentation, and stores it in TmpFicha. Groups use the criterion sum, articles the line
	 * sum.
	 */
	private float CantidadYA(String piCodFamilTmp, String pcCodi, int piPres) {

		float pdCantityA = 0;
		String pcPres = String.format(Locale.getDefault(), "%03d", piPres);

		String csql;
		if (pcCodi.trim().equals("")) {
			// The group sum is grouped by the criterion code.
			pdCantityA = gestorPEDLIN.SumCanCriterio(pcFichaCriterio.trim(), pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, piCodFamilTmp);
			csql = "SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fiTmpFFam = " + piCodFamilTmp;

			Cursor c = db.rawQuery(csql, null);
			float pdCanti = 0;
			int plEncon;

			if (c.moveToFirst()) {
				plEncon = 1;
				pdCanti = c.getFloat(0);
			} else {
				plEncon = 0;
			}
			c.close();

			// An existing row is updated only when the value changed.
			if (plEncon == 1) {
				if (pdCanti != pdCantityA) {
					csql = "UPDATE TmpFicha SET fdTmpFCan = " + FloatToString(pdCantityA, piDeciCan) + " WHERE fiTmpFFam = " + piCodFamilTmp + " and fcTmpFArt = '' ";
					db.execSQL(csql);
				}
			} else {
				// New rows take the largest index in use.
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

		} else {

			// Article sum for this article and presentation in the current order.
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
			} else {
				plEncon = 0;
			}
			c.close();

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
		// The computed sum is returned whether or not TmpFicha changed.
		return pdCantityA;
	}

	/**
	 * Updates stock for the current article; callers pass code and presentation first, but the
	 * call reads oArticulo, so oArticulo must be that article. Codes "***" are skipped, and an
	 * empty order number uses the WW gestor.
	 */
	private void ActuExistencias(String pcAlm, int piUbic, float pdCantidad, int piLnCab, String pcLote, float pdUniTap, float pdGramos, String pcOpe) {
		if (!pcAlm.trim().equals("***")) {
			if (pcShPedido.trim().equals("")) {
				// SIN PEDIDO
				gestorALMAWW.ActuAlmaWW(oArticulo.getCodigo(), oArticulo.getPrese(), pcDos, pdCantidad, piLnCab, pcLote, pdUniTap, pdGramos, oPedidosCab.getTipoDoc(), pcOpe, oGeneral.getDeciCan());
			} else {
				// CON PEDIDO
				gestorALMA.ActuAlmacen(oArticulo.getCodigo(), oArticulo.getPrese(), pcDos, pdCantidad, piLnCab, pcLote, pdUniTap, pdGramos, oPedidosCab.getTipoDoc(), pcOpe, oGeneral.getDeciCan());
			}

		}
	}

	/**
	 * Updates one lot's stock with its location fields; same "***" and empty-order rules as
	 * ActuExistencias.
	 */
	private void ActuExiUnLoteTRZ(String pcAlm, int piUbic, float pdCantidad, int piLnCab, String pcLote, float pdUniTap, float pdGramos, String pcOperacion,
								  String pcAlma_zo1, String pcAlma_pas1, String pcAlma_est1, String pcAlma_hue1, String pcTipoCap1) {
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
	 * Reads the saved spinner position and the article order and colour preferences; returns false
	 * only on an exception.
	 */
	private boolean LeeParamShared() {
		try {
			SharedPreferences prefs = getActivity().getSharedPreferences("ficha", Context.MODE_PRIVATE);
			piSSpOrden = prefs.getInt("spOrden", 0);
			// Positions above 1 are reset to code order.
			if (piSSpOrden > 1) {
				piSSpOrden = 0;
			}
			prefs = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
			plOrdenArtiDes = prefs.getBoolean("desFich", false);
			plOrdenArtiCod = prefs.getBoolean("codFich", true);
			plOrdenArtiFam = prefs.getBoolean("famFich", false);
			plAmarillo = prefs.getBoolean("fichaColor", true);
			// When no article order is set, code order is used.
			if (!plOrdenArtiDes && !plOrdenArtiCod && !plOrdenArtiFam) {
				plOrdenArtiCod = true;
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

    /**
     * Shared by all instances: order key parts from newInstance and company data from
     * leeParametros.
     */
    private static String
            pcFichaCriterio, pcShPedido, pcShSerie, pcShEmisor, pcShEmpresa, pcShLicencia, pcShURL, pcshDelegacion;
    /**
     * plHayImg tells the dialog the article has an image; plAltaLinea marks a line created for the
     * current dialog.
     */
    private boolean plHayImg, plAltaLinea;
    private Articulo oArticulo, oReserva;

    /**
     * Saves the spinner position in the "ficha" preferences; errors are ignored.
     */
    private void GrabaParamShared() {

        try {
            SharedPreferences settings = getActivity().getSharedPreferences("ficha",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("spOrden", spOrdena.getSelectedItemPosition()).commit();

        } catch (Exception ex) {
        }
    }

    /**
     * Looks for a confirmed line of the same article and presentation in this document; if found,
     * sets plArtRepe and asks Yes/No, and Yes clears plArtRepe.
     */
    private void ComprobarArt(String sPedido) {
        String sql;
        String[] args;
        // An empty order number looks at lines with an empty order.
        if (!sPedido.equals("")) {
            sql = "SELECT  fcPed, fcArticulo, fiPress FROM PEDIDOSLIN WHERE fcPed = ?"
                    + " AND fcArticulo = ? AND fiPress = " + oArticulo.getPrese()
                    + " AND fcTeleventa = '0'";
            args = new String[]{sPedido, oArticulo.getCodigo()};
        } else {

            sql = "SELECT  fcPed, fcArticulo, fiPress FROM PEDIDOSLIN WHERE fcPed = ''"
                    + " AND fcArticulo = ? AND fiPress = " + oArticulo.getPrese()
                    + " AND fcTeleventa = '0'";
            args = new String[]{oArticulo.getCodigo()};
        }
        Cursor c = db.rawQuery(sql, args);

        if (c.moveToFirst()) {
            plArtRepe = true;
            plYaAvisoArt = true;
            // The dialog blocks until answered, so plArtRepe holds the answer when this returns.
            DialogoAvisoArt("Articulo ", "Articulo ya en documento ", "¿Desea continuar?", true);
        } else
            plArtRepe = false;
        c.close();
    }

    /**
     * Shows a message; with plSiNo it shows Yes/No and blocks in a nested Looper.loop until a
     * button posts to handler and its callback throws.
     */
    public void DialogoAvisoArt(String sTitulo, String sMsj1, String sMsj2, boolean plSiNo) {

        TextView tvMsj1, tvMsj2, tvTitulo;
        LinearLayout lyBtYN, lyBtAcep;

        try {
            // An earlier dialog of this kind is closed first.
            if (customDialog2 != null) customDialog2.dismiss();
            customDialog2 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog2.setCancelable(false);

            customDialog2.setContentView(R.layout.dialogo_comun);
            tvTitulo = customDialog2.findViewById(R.id.tvTitulo);
            tvTitulo.setText(sTitulo);
            tvMsj1 = customDialog2.findViewById(R.id.tvMsj1);
            tvMsj1.setText(sMsj1);
            tvMsj2 = customDialog2.findViewById(R.id.tvMsj2);
            tvMsj2.setText(sMsj2);
            lyBtYN = customDialog2.findViewById(R.id.lyBtYN);
            lyBtAcep = customDialog2.findViewById(R.id.lyBtAcep);

            tvMsj1.setText(sMsj1);

            if (!plSiNo) {
                lyBtYN.setVisibility(View.GONE);
                lyBtAcep.setVisibility(View.VISIBLE);
            } else {
                lyBtYN.setVisibility(View.VISIBLE);
                lyBtAcep.setVisibility(View.GONE);
            }

            Button cmdNo = customDialog2.findViewById(R.id.btNo);
            cmdNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // No keeps the article marked as repeated and ends the wait.
                    plArtRepe = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog2.dismiss();
                }
            });

            Button cmdSi = customDialog2.findViewById(R.id.btSi);
            cmdSi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Yes accepts the repeat when plYaAvisoArt is set.
                    if (plYaAvisoArt) {
                        plYaAvisoArt = false;
                        plArtRepe = false;
                        handler.sendMessage(handler.obtainMessage());
                        customDialog2.dismiss();
                    } else {
                        plYaAvisoArt = true;
                    }
                }
            });

            // Accept only closes; it is shown when plSiNo is false and the method does not block.
            Button cmdPAceptar = customDialog2.findViewById(R.id.btAceptar);
            cmdPAceptar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    customDialog2.dismiss();
                }
            });

            customDialog2.show();

            // Espera modal hasta que el handler interrumpe el bucle
            if (plSiNo) {
                try {
                    // Runs the message loop here until the handler's exception ends it.
                    Looper.loop();
                } catch (java.lang.RuntimeException ex) {
                    customDialog2.dismiss();
                }
            }


        } catch (Exception ex) {
            customDialog2.dismiss();
        }
    }


    /**
     * Handles a refused article: re-enables taps, removes a line created for it, finds its group
     * row, expands it and clears the temporary lots.
     */
    public void NoRepeArt() {
        plYapulsado = false;

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        OcultaTeclado();

        // Only a line created for this dialog is removed.
        if (plAltaLinea) {
            AnulaLineaTeleventa(oPedidosLin.getLinea(), oPedidosLin.getSubLinea());
        }

        // Situar fila de ultimo artículo consultado
        pcFam = String.valueOf(oPedidosLin.getFam());
        // Group code by criterion from the line's fields.
        if (pcFichaCriterio.trim().equals("0")) pcFam = String.valueOf(oPedidosLin.getDiv());
        if (pcFichaCriterio.trim().equals("1")) pcFam = String.valueOf(oPedidosLin.getFam());
        if (pcFichaCriterio.trim().equals("2")) pcFam = String.valueOf(oPedidosLin.getGru());
        if (pcFichaCriterio.trim().equals("3")) pcFam = String.valueOf(oPedidosLin.getSecc());
        if (pcFichaCriterio.trim().equals("4")) pcFam = String.valueOf(oPedidosLin.getFab());
        if (pcFichaCriterio.trim().equals("5")) pcFam = String.valueOf(oPedidosLin.getMar());

        View v;
        String pcTexto = "";

        for (int a = 0; a < tabLinFija.getChildCount(); a++) {
            v = tabLinFija.getChildAt(a);
            String sEtiqueta = v.getTag().toString();
            ViewGroup grupo = (ViewGroup) v;

            int contador = grupo.getChildCount();

            if (contador > 0) {
                TextView t = (TextView) grupo.getChildAt(0);
                pcTexto = t.getText().toString();
            }


            // The group row is the fixed row whose cell 0 equals the code.
            if (pcFam.equals(pcTexto)) {
                pcFilaPulsada = sEtiqueta;
                break;
            }

        }
        // Op 2 expands that group.
        PintarVista(pcFam, 2, 1);
        Cancelar();
    }


    /**
     * Opens the article dialog for a new line started from the notice list or the notification
     * screen; the same checks as DialogoLin apply, and a refusal clears the temporary lots.
     */
    private void DialogoLin2(String pcOrigen, String pcModi, int piLinea, int piSubLinea, String pcCodArt, int piPresentacion) {
        int piResul = 1;

        // The presentation is passed without padding here.
        oArticulo = gestorART.leeArt(pcCodArt, String.valueOf(piPresentacion), true);

        if (oArticulo.getSituacion() == 0) {
            AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?", getActivity());
            if (!plResul)
                piResul = 0;
        }
        // A client with no CIF cannot receive lines here unless it is of type 9.
        if (oCliente.getCif().equals("") && oCliente.getTipoCli() != 9) {
            AvisoChulo("", "Cliente sin cif", "");
            piResul = 0;
        }

        if (RecargasNOPreparadas()) {
            AvisoChulo("", "Recarga sin finalizar", "");
            piResul = 0;
        }


        if (piResul == 1) {


            String pcNoVendido = "0";

            String sql = "";

            // VAR character 1 "1" marks the article as never sold when the client's history has no
            // row for it.
            if (oAgente.getVAR().substring(0, 1).trim().equals("1")) {
                if (pcProvNota.trim().equals("")) {
                    sql = "SELECT COUNT (fiEstCli_Ind) FROM EstCli "
                            + "WHERE EstCli.fcEstCli = ? "
                            + "AND EstCli.fiEstDE = "
                            + String.format(Locale.getDefault(),"%d", oCliente.getDE()) + " "
                            + "AND EstCli.fcEstArt = ? "
                            + "AND EstCli.fiEstPre = "
                            + String.format(Locale.getDefault(),"%d", oArticulo.getPrese());

                    Cursor c = db.rawQuery(sql, new String[]{oCliente.getCodigo(), oArticulo.getCodigo()});
                    // A COUNT query always returns one row.
                    c.moveToFirst();

                    int iRegNOVendido = c.getInt(0);
                    c.close();
                    if (iRegNOVendido != 0)
                        pcNoVendido = "0";
                    else
                        pcNoVendido = "1";
                } else {
                    sql = "SELECT COUNT (fiNEstCli_Ind) FROM NESTCLI "
                            + "WHERE NESTCLI.fcNEstCli = ? "
                            + "AND NESTCLI.fiNEstDE = "
                            + String.format(Locale.getDefault(),"%d", oCliente.getDE()) + " "
                            + "AND NESTCLI.fcNEstArt = ? "
                            + "AND NESTCLI.fiNEstPre = "
                            + String.format(Locale.getDefault(),"%d", oArticulo.getPrese());

                    Cursor c = db.rawQuery(sql, new String[]{oCliente.getCodigo(), oArticulo.getCodigo()});
                    c.moveToFirst();
                    int iRegNOVendido = c.getInt(0);
                    c.close();
                    if (iRegNOVendido != 0)
                        pcNoVendido = "0";
                    else
                        pcNoVendido = "1";
                }
            }

            oReserva = gestorART.DatosReserva(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());

            // A previous dialog still open is closed first.
            if (ArtiDialogo != null) {
                ArtiDialogo.dismiss();
                ArtiDialogo = null;
            }

            ArtiDialogo = new ArtiDialogFragment();
            ArtiDialogo.mListener = this;

            ArtiDialogo.setCancelable(false);
            ArtiDialogo.plshServicioGPS = plshServicioGPS;
            ArtiDialogo.plDtoMercancia = false;

            String pcTienePrese = "0";

            if (TienePrese(oArticulo.getCodigo()))
                pcTienePrese = "1";


            ArtiDialogo.db = db;
            ArtiDialogo.gestorOFERTA = gestorOFERTA;
            ArtiDialogo.gestorPROMEXT = gestorPROMEXT;
            ArtiDialogo.gestorAUDI = gestorAUDI;
            ArtiDialogo.gestorALMA = gestorALMA;
            ArtiDialogo.gestorALMAWW = gestorALMAWW;
            ArtiDialogo.gestorONE = gestorONE;
            ArtiDialogo.gestorAUDIGPS = gestorAUDIGPS;
            ArtiDialogo.gestorALMATRZ = gestorALMATRZ;
            ArtiDialogo.gestorALMAWWTRZ = gestorALMAWWTRZ;
            ArtiDialogo.gestorRENTA = gestorRENTA;


            ArtiDialogo.oCliente = oCliente;
            String pcPromInt = oCliente.getPromInt();


            ArtiDialogo.oArticulo = oArticulo;
            ArtiDialogo.oReserva = oReserva;
            ArtiDialogo.oGeneral = oGeneral;
            ArtiDialogo.oPedidosCab = oPedidosCab;
            ArtiDialogo.plPedImp = false;

            if (leeArtDat(oArticulo.getCodigo(), String.format(Locale.getDefault(),"%03d", oArticulo.getPrese()))) {
                ArtiDialogo.oArtiDat = oArtiDat;
            }else {
                ArtiDialogo.oArtiDat =null;
            }


            // Lot record 1 from TmpONE goes to the dialog.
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

            ArtiDialogo.pcCliPromInt = pcPromInt;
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
            ArtiDialogo.pcUsuNomArt =  oAgente.getNomArt();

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
            ArtiDialogo.pcTarifaMin =  oAgente.getTarifaMin();
            ArtiDialogo.pcPreMinimo =  oAgente.getPreMinimo();
            ArtiDialogo.pdDtoQto = oPedidosCab.getDtoQto();
            ArtiDialogo.pcNoVendido = pcNoVendido;
            ArtiDialogo.plFicha = true;

            ArtiDialogo.pcShEmpresa = pcShEmpresa;
            ArtiDialogo.pcshDelegacion = pcshDelegacion;
            ArtiDialogo.pcAgeVar = oAgente.getVAR();


            // This refers to the parameter, which both callers pass as "", so the dialog always
            // opens as a new line.
            if (!pcModi.trim().equals("1")) {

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


        } else {
            // Clears the temporary lots when the checks fail.
            Cancelar();
        }
    }
	/**
	 * Shows a Yes/No alert and blocks in a nested Looper.loop until a button is pressed; returns
	 * the answer in plResul.
	 */
	public boolean AvisoYN(String pcMennsaje, String pcaOption1, Context pcContex){
		try{
			// The handler throws to leave the nested Looper.loop() once a button is pressed
			final Handler handlerAdver = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message mesg) {
					throw new RuntimeException();
				}
			});

			AlertDialog.Builder alert = new AlertDialog.Builder(pcContex);
			alert.setTitle(pcMennsaje);
			alert.setMessage(pcaOption1);
			alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
	            	plResul = true;
		              handlerAdver.sendMessage(handlerAdver.obtainMessage());
	            }
	          });

			alert.setNegativeButton("NO", new  DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	plResul = false;
		              handlerAdver.sendMessage(handlerAdver.obtainMessage());
		            }
		          });
			
			alert.show();
			// The handler's exception ends the loop and is caught here.
			try{Looper.loop();}catch(RuntimeException e2){}
		    return plResul;		
		}catch (NumberFormatException e) {
			// Only a NumberFormatException reaches this return; the answer then counts as Yes.
			return true;
		} 
	}
	/**
	 * Records the print order of an article in TmpImTrz for this document: nothing when it is
	 * already there, otherwise the next order after the highest found. With orders 1 and 2
	 * present, a new article gets 3.
	 */
	private void GrabaOrdenImp(String pcPedido, int pnAno, String pcSerie,int pnCentro, int pnTermi, float pnNumero, String pcCodigo, int pnPrese ) {
		try{
			String pcComando;int nMaxOrden=0; boolean lbuscado = false;;
			pcComando = "SELECT fiImtOrden, fcImTCodigo, fiImtPres " +  
		    " FROM TmpImTrz" + 
		    " WHERE TmpImTrz.fcImTPedido = ?" +  
			" AND TmpImTrz.fiImTEje = " + String.format(Locale.getDefault(),"%04d", pnAno) +  
		    " AND TmpImTrz.fcImTSerie = ?" + 
		    " AND TmpImTrz.fiImTCentro = " + String.format(Locale.getDefault(),"%d", pnCentro) +  
		    " AND TmpImTrz.fiImTTermi = " + String.format(Locale.getDefault(),"%02d", pnTermi) +  
		    " AND TmpImTrz.fdImTNumero = " + String.format(Locale.getDefault(),"%f", pnNumero).replace(",", ".");  
			
			Cursor oCursor = db.rawQuery(pcComando, new String[] { pcPedido, pcSerie });
			if (oCursor.moveToFirst()) {// Si hay registros, sino se obtiene un cero
				do {
			    	// Once the article is found, the highest order stops changing and nothing is
			    	// inserted.
			    	if (oCursor.getString(1).trim().equals(pcCodigo.trim()) && oCursor.getInt(2)==pnPrese){
			    		lbuscado = true;
			    	}
			    	if (!lbuscado){
				    	if (oCursor.getInt(0) > nMaxOrden ) {
				    		nMaxOrden = oCursor.getInt(0);
				    	}
			    	}
			    	
				} while(oCursor.moveToNext());
			}  
		 	oCursor.close();
		 	
		 	
		 	if (!lbuscado){
		 		nMaxOrden++;
		 		// The new row's index is the largest index plus 1, or 1 on an empty table.
		 		pcComando = "SELECT MAX(fiImT_Ind) FROM TmpImTrz";
		 		oCursor = db.rawQuery(pcComando, null);
				int nMaxInd = 0;// Si no hay registros se obtiene un 0
				if (oCursor.moveToFirst()) {
					nMaxInd = oCursor.getInt(0);
				}
				nMaxInd++;
				oCursor.close();
		 
		 	
		 			pcComando = "INSERT INTO TmpImTrz(fiImT_Ind, fcImTPedido, fiImTEje, fcImTSerie, fiImTCentro, fiImTTermi, fdImTNumero, fcImTCodigo, fiImtPres, fiImtOrden) " +
	 						 	   "VALUES (" + String.format(Locale.getDefault(),"%d", nMaxInd) + ",?," + String.format(Locale.getDefault(),"%04d", pnAno) +  ",?," + String.format(Locale.getDefault(),"%d", pnCentro) + 	 	   
	 						 		"," + String.format(Locale.getDefault(),"%d", pnTermi)  + "," + String.format(Locale.getDefault(),"%f", pnNumero).replace(",", ".")  +  ",?," + String.format(Locale.getDefault(),"%03d", pnPrese)  +  "," + String.format(Locale.getDefault(),"%d", nMaxOrden)+ ")"; 
		 		db.execSQL(pcComando, new Object[] { pcPedido, pcSerie, pcCodigo });
		 			
		 	}
		 	
		}catch (Exception e){
			// Errors show a short toast and no row is added.
			Toast.makeText(getActivity(),"ImpTRZ " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Returns true when any line of an article with fcArtTrz "1" and an obligatory lot has lot
	 * quantities that do not add up to the line quantity. It also returns true if an error occurs.
	 */
	private boolean RecargasNOPreparadas() {
		// Starts true, so an error returns true.
		boolean lbNoPreparado = true;
		Cursor oCursorLote;
		float lnCan;
		String pcComando,lcObli,pcTrz;
		int lnCod,lnLinea;
		try{
			// Every transfer line with its article's traceability flag.
			pcComando = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm, fiTralNum,fcArtTrz  " +  
			" FROM TrasLin A, Articulos B " + 
		    " WHERE A.fcTralArti = B.fcArtCodigo " +  
			" AND A.fiTralPress = B.fiArtPrese ";
			
			Cursor oCursor = db.rawQuery(pcComando, null);
			boolean lbPendiente = false;
			if (oCursor.moveToFirst()) {
				do {
		    		lnCod = oCursor.getInt(6);
			    	pcTrz = oCursor.getString(7).trim();
		    		// Only traceability articles are checked.
		    		if (pcTrz.equals("1")){ //Recarga de trz
		    			// Lot obligation from the article's setting, the last row winning, with
		    			// the general setting when blank.
		    			pcComando = " SELECT fcArtTRZObli " +  
				  	                        "FROM ArtiTRZ " +  
				  	                        "WHERE fcArtTRZCod = ?" +
								    		" AND fiArtTRZPres = " + String.format(Locale.getDefault(),"%03d", oCursor.getInt(1));
						Cursor oCursorArti  = db.rawQuery(pcComando, new String[] { oCursor.getString(0) });
						lcObli = "";
						if (oCursorArti.moveToFirst()) {
							do {
								lcObli = oCursorArti.getString(0); 
							} while (oCursorArti.moveToNext());
						}
						oCursorArti.close();
						if (lcObli.trim().equals("")){
							lcObli = oGeneral.getTrzObli();
						}
		    			lnCan = oCursor.getFloat(2);
		    			lnLinea = oCursor.getInt(4);
		    			// Lots recorded for this line.
		    			pcComando = "SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab " +  
								    " FROM TrasLinTRZ " + 
								    " WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(),"%d", lnCod) +  
									" AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(),"%03d", lnLinea);								
		
								oCursorLote = db.rawQuery(pcComando, null);
								float lnPend = 0;
								if (oCursorLote.moveToFirst()) {
									do {
										// Only lots with a code count.
										if (!oCursorLote.getString(5).trim().equals("")){//que tiene lote									
											lnPend = lnPend + oCursorLote.getFloat(4);
										}
									} while(oCursorLote.moveToNext());
								}
								oCursorLote.close();
								
								// With an obligation starting "1", lot quantities must add up to
								// the line: 4 plus 5 for a line of 10 leaves it pending.
								if (lnPend != lnCan && lcObli.startsWith("1")){
									lbPendiente = true;
								}					
							}
				} while(oCursor.moveToNext());
			}
			oCursor.close();
			lbNoPreparado = lbPendiente;
		}catch (Exception e) {
		// The error is shown in a blocking Yes/No alert.
		AvisoYN("ERROR (Testeando TRZ)", e.getMessage(), getActivity());
		}
		return lbNoPreparado;
	}
	/**
	 * Returns RESULT_OK with the given data and closes the activity.
	 */
	private void  Finaliza(Intent poIntentRetorno){
		getActivity().setResult(Activity.RESULT_OK,poIntentRetorno);
		getActivity().finish();
	}
	/**
	 * True only when the service is enabled, the general check DistribuidorGRE passes, and the
	 * agent's web-service string has more than five characters with "1" at index 1, 2 or 3.
	 */
	private boolean TieneNotifica() {
		boolean lbResult = true;
		if (plTieneWS && gestorGEN.DistribuidorGRE()){
			
			if (pcWSAgente==null){
				pcWSAgente="";
			}
			
			if (pcWSAgente.trim().length()>5) {// any of the flags at positions 1 to 3 enables notification

				// Example: a string with "1" at index 1 gives true even when the next two are "0".
				lbResult = (pcWSAgente.trim().substring(1, 2).equals("1"));
				if (pcWSAgente.trim().substring(2, 3).equals("1")){
					lbResult=true;
				}
				if (pcWSAgente.trim().substring(3, 4).equals("1")){
					lbResult=true;
				}
			}else{
				lbResult=false;
			}
		}else{
			lbResult=false;
		}
		
		return lbResult;
	}
	/**
	 * Shows a message; with plBotones it shows Yes/No, sets up handler and blocks until a button
	 * posts to it; without, it shows Accept and returns at once.
	 */
	public void DialogoReservas(String pcTitulo,String pcMsj1 ,String pcMsj2 ,boolean plBotones){
		// Only one reservations dialog is open at a time.
		if ( ReservasDialgo != null )
			ReservasDialgo.dismiss();
		 
		try{
			if (plBotones){
				// The handler throws to leave the nested Looper.loop() once a button is pressed
				handler = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message mesg) {
						throw new RuntimeException();
					}
				});
				
			}
			ReservasDialgo = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
			ReservasDialgo.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			ReservasDialgo.setCancelable(false);
			ReservasDialgo.setContentView(R.layout.dialogo_comun);
			 
			TextView textViewTitulo = (TextView) ReservasDialgo.findViewById(R.id.tvTitulo);
			textViewTitulo.setText(pcTitulo);
			TextView textViewMsj1 = (TextView) ReservasDialgo.findViewById(R.id.tvMsj1);
			textViewMsj1.setText(pcMsj1);
			TextView textViewMsj2 = (TextView) ReservasDialgo.findViewById(R.id.tvMsj2);
			textViewMsj2.setText(pcMsj2);
			LinearLayout lySiNo = (LinearLayout) ReservasDialgo.findViewById(R.id.lyBtYN);
			LinearLayout lyAcep = (LinearLayout) ReservasDialgo.findViewById(R.id.lyBtAcep);
			
			textViewMsj1.setText(pcMsj1);
			if (!plBotones){
				lySiNo.setVisibility(View.GONE);
				lyAcep.setVisibility(View.VISIBLE);
			} else {
				lySiNo.setVisibility(View.VISIBLE);
				lyAcep.setVisibility(View.GONE);
			}
			
			
		    Button oButtonNo = (Button) ReservasDialgo.findViewById(R.id.btNo);
		    // Key presses on the buttons are consumed.
		    oButtonNo.setOnKeyListener(new View.OnKeyListener() {						
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return true;
				}
			});
		    Button oButtonSi = (Button) ReservasDialgo.findViewById(R.id.btSi);
		    oButtonSi.setOnKeyListener(new View.OnKeyListener() {						
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return true;
				}
			});
						
		    
		    oButtonNo.setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) {
		    		try{
		    		plResul = false;
		    	    // Posting to handler makes its callback throw, which ends the nested loop
		    	    // below.
		    	    handler.sendMessage(handler.obtainMessage());
		    	    ReservasDialgo.dismiss();
		    		}catch (Exception e) {
		    			Toast.makeText(v.getContext(), "btNo  "+e.getMessage(),Toast.LENGTH_LONG).show();
					}
		    	}
		    });
		    oButtonSi.setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) {
		    		try{
			    		plResul = true;
			    	    handler.sendMessage(handler.obtainMessage());
			    	    ReservasDialgo.dismiss();
		    			}catch (Exception e) {
		    			Toast.makeText(v.getContext(), "btSi  "+e.getMessage(),Toast.LENGTH_LONG).show();
					}
		    	}
		    });
		    Button oButtonAceptar = (Button) ReservasDialgo.findViewById(R.id.btAceptar);		    
		    // Accept only closes; the method has already returned.
		    oButtonAceptar.setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) {
		    	    ReservasDialgo.dismiss();
		    	}
		    });
		    
		    
	        ReservasDialgo.show();
	        if (plBotones){
	        	// The exception from the handler ends the wait and the dialog is closed.
	        	try{Looper.loop();}catch(RuntimeException e2){
	        		ReservasDialgo.dismiss(); 
	        	}
	        }
		} catch (Exception e) {
			// Any other error closes the dialog.
			ReservasDialgo.dismiss();
		}		
	}
}
