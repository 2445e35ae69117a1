package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.LinXmAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpONE;
import quaritix.bbdd.GestorTmpXma;
import quaritix.bbdd.GestorTmpXml;
import quaritix.bbdd.GestorTrasLIN;
import quaritix.bbdd.GestorTrasLinTRZ;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.TmpByRef;
import quaritix.beans.TmpONE;
import quaritix.beans.TmpXma;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoClave;
import quaritix.uti.DialogoEAN;
import quaritix.uti.DialogoTRZ;

/**
 * Implements the submit callbacks of the four dialogs it opens, so each dialog's result comes back
 * into one of the listener methods below through mListener = this.
 */
public class FrmXm extends Fragment implements DialogoTRZ.onSubmitListener, DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener, DialogoClave.onSubmitListener {

    private ListView lv1;
    private Button btRecupera;
    private Button btCancelar;
    private Button btnPreparadas;
    private Button btnSinpreparar;
    private Button btnPreparar;
    /**
     * Filter switch: when checked, every list query adds TRIM(A.fcArtTipArt) = '2'. It is shown
     * only after CargaListadoRecargas or CargaRecarga has seen such an article.
     */
    private CheckBox chkPeso;

    private EditText etEAN;
    private TextView tvTitulo;
    /**
     * Error sound played on unknown or not-pending codes and on exceeded quantities; created in
     * onCreateView and released in onDestroyView.
     */
    private MediaPlayer Alarma;
    private LinearLayout lyIni;
    private LinearLayout lyIni2;
    private General oGeneral;

    private Articulo oArticulo;
    private TmpONE oTmpONE;
    private TmpXma oTmpXma;
    private TmpByRef oByRef;
    private Agente oAgente;

    private SQLiteDatabase db;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    private GestorTmpONE gestorONE;
    private GestorTmpXma gestorXMA;
    private GestorTmpXml gestorXML;
    private GestorArt gestorART;
    private GestorTrasLIN gestorTRASLin;
    private GestorTrasLinTRZ gestorTRASLinTRZ;
    private GestorAgente gestorAgente;
    private Cursor crXM;

    /**
     * The single backing list of the adapter. Every loader clears and refills it, except
     * CargaNOPendiente, which appends to it. Click and scan handlers remove rows from it by index,
     * so adapter positions and list indices must stay aligned.
     */
    private final ArrayList<TmpXma> lista_xma = new ArrayList<>();
    LinXmAdapter adapter;

    /**
     * These arguments are static, so a later newInstance call overwrites them for every FrmXm
     * instance, including one already on screen.
     */
    private static String pcShPedido;
    private static String pcShSerie;
    private static int piShEjer;
    private static int piShCentro;
    private static String pcShEmisor;
    private static double pdShNumero;
    /**
     * Passed unchanged to DialogoTRZ as its pcUsuVAR.
     */
    private static String pcUsuVAR;
    /**
     * Zero selects the pedido flow, which reads TmpXma and PEDIDOSLIN. Any other value is the
     * recarga number used to filter TrasLin and selects the recarga flags, queries and ordering.
     */
    private static int piShRecarga;
    /**
     * Picks the Resultado sent by Salida when the list empties: PREPARADO when true, OK otherwise.
     */
    private static boolean plSinPeparar;


    /**
     * Dialog references kept so the result callbacks can dismiss them. TRZDialogo is reset to null
     * when its result arrives, and the row-click handlers only open a new one while it is null.
     */
    DialogoTRZ TRZDialogo;
    DialogoEAN EANDialogo;
    DialogoBarras BarrDialogo;

    /**
     * The current line: its article code and presentation, set by each scan or row click and read
     * by DialogoTRZ, ValidaLinea and the TmpXma2 quantity updates.
     */
    public String pcArticulo;
    public int piPress;
    public int piDeciCan;

    /**
     * Set true whenever a scan resolves to a pending line; nothing in this class reads it back.
     */
    public boolean plBarras;
    public boolean plEANExce;
    public boolean plEANExceRec;
    public String pcDeciCan;
    public String pcDeciPre;
    public final String pcWW = "";
    public String pcAgruBarras;
    /**
     * Single character taken from position 12 of oGeneral.getFun() in onCreateView.
     */
    public String pcTipoTRZ;
    public String pcObliTRZ;
    public String pcPideTRZ;
    public float pdCanTOT;
    public float pdUndTOT;
    /**
     * Scroll position restored by setSelectionFromTop after each list reload.
     */
    public int piPosition;
    public int piOffset;
    /**
     * piOrden comes from the codest/desest/famest/ultest preferences. piOrdenRec comes from the
     * Rec* preferences and picks the ORDER BY used in recarga mode: 1 code, 2 description, 3
     * family, 4 division, 6 section; 5 and any other value keep the default order.
     */
    public int piOrden;
    public int piOrdenRec;
    public String pcUsuExiControl;
    /**
     * Preference trzlista. When true, tapping or long-pressing a traceable row always opens
     * DialogoTRZ and marks the dialog as opened from the list through plPulsaLV.
     */
    public boolean plTRZLista;
    /**
     * True while DialogoTRZ was opened from a list click; cleared when the TRZ result arrives.
     */
    public boolean plPulsaLV = false;
    public String pcUltLote = "";
    public boolean plYaLoteAnt = false;
    /**
     * True while a DialogoBarras or DialogoEAN is open; cleared in their result callbacks.
     */
    public boolean plTesteandoEAN;
    /**
     * Set in onCreateView for recarga preparation. Reloads then go through CargaListadoRecargas
     * instead of CargaPendiente, and a closed line is also deleted from TmpXma2.
     */
    public boolean plPreparaREC = false;
    private String pcTituAnte;

    /**
     * Preferences LinNoTRZ and LinNoTRZRec: in pedido and recarga mode respectively, they add the
     * TmpXma2 lines without traceability to the list.
     */
    private boolean plLinSinTRZ;
    private boolean plLinSinTRZRec;
    /**
     * Chosen by the Preparadas / Sin preparar buttons. They decide the third argument of every
     * LinXmAdapter: 0 when plSinPreparar is set, else 1 when plPreparadas is set, else 0.
     */
    private boolean plPreparadas;
    private boolean plSinPreparar;

    /**
     * Request codes for FrmMensaje. piFrmMensajeMas answers a partial TmpXma2 read, and
     * onActivityResult removes the row by position. piFrmMensajeMenos answers an over-read, and
     * the row is removed by matching article and presentation.
     */
    private int piFrmMensajeMas = 1, piFrmMensajeMenos = 2;

    /**
     * Handler whose callback throws; DialogoAviso and AvisoPARA use it to break out of their
     * nested Looper.loop.
     */
    private Handler handler=null;
    /**
     * Answer of the last yes/no dialog: true for Si, false for No.
     */
    public boolean plResul;
    private Dialog customDialog=null;
    /**
     * Guards the first-click path of the list: set when a traceable row opens DialogoTRZ, and
     * cleared by the next click or by the TRZ result.
     */
    private boolean plYaListView=false;
    /**
     * True while the list shows already prepared TrasLin lines. Clicks are then ignored, and a
     * scan first switches back through btnSinpreparar.
     */
    private boolean plVerPreparadas = false;
    /**
     * Preference simple, passed to every LinXmAdapter.
     */
    private boolean plSimple = false;
    private boolean plPeso = false;
    /**
     * Only ever set to true in this class, so once a weight article has been seen chkPeso stays
     * visible.
     */
    private boolean plHaypeso = false;
    /**
     * Preference chkAutoSinTRZ. It shows btnPreparar, lets a scan count down TmpXma2 lines, and
     * moves the direct preparation of such rows from a tap to a long press.
     */
    private boolean plAutoSinTRZ = false;

    private SearchView mSearchView;
    public String pcResp;
    /**
     * Preference Ordtrz. It switches pedido queries to family/subfamily ordering, both for TmpXma
     * and for TmpXma2.
     */
    public boolean plOrdTrz;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Releases the MediaPlayer with the view; the field is nulled so nothing can start a released
     * player.
     */
    @Override
    public void onDestroyView() {
        if (Alarma != null) {
            Alarma.release();
            Alarma = null;
        }
        super.onDestroyView();
    }

    /**
     * The arguments are copied into the static fields before the fragment exists, so onCreateView
     * can read them without touching getArguments.
     */
    public static FrmXm newInstance(Bundle args, int index) {
        FrmXm f = new FrmXm();
        if (args != null) {
            f.setArguments(args);

            pcUsuVAR=args.getString("UsuVar");
            piShRecarga = args.getInt("Recarga");
            pcShPedido = args.getString("Pedido");
            piShEjer = args.getInt("Ejercicio");
            pcShSerie = args.getString("Serie");
            piShCentro = args.getInt("Centro");
            pcShEmisor = args.getString("Terminal");
            // Numero is read as a float and widened to double, so it only holds what a float could
            // store.
            pdShNumero = args.getFloat("Numero");
            plSinPeparar = args.getBoolean("SinPrepa");
        }

        return f;
    }

    /**
     * Builds the screen in a fixed order. It finds the views, opens the database, reads the
     * preferences, creates the gestores on the same db, then loads the general settings. Each
     * later step uses what the earlier ones set, and a failure to open the database or read the
     * settings shows an Aviso and returns the bare view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view=(ViewGroup) inflater.inflate(R.layout.pantalla_xm, container,false);
        setHasOptionsMenu(true);

        try {
            lv1 = (ListView) view.findViewById(R.id.lvlineas);
            btCancelar = (Button) view.findViewById(R.id.btnSalir);
            // The recovery button starts hidden and is shown only by TestRecupera when gestorXML
            // reports a copy.
            btRecupera = (Button) view.findViewById(R.id.btnRecupera);btRecupera.setVisibility(View.GONE);
            etEAN=(EditText) view.findViewById(R.id.etEAN);
            tvTitulo=(TextView)view.findViewById(R.id.textView3);
            lyIni=(LinearLayout)view.findViewById(R.id.lyIni);
            lyIni2=(LinearLayout)view.findViewById(R.id.lyIni2);

            btnPreparadas=(Button)view.findViewById(R.id.btnPreparadas);
            btnSinpreparar=(Button)view.findViewById(R.id.btnSinPreparar);
            btnPreparar=(Button)view.findViewById(R.id.btnPreparar);
            chkPeso=(CheckBox)view.findViewById(R.id.chkPeso);

            if (!AbrirBD()) {
                Aviso("No existe BD");
                return view;
            }

            // leeParametros must run before the mode is chosen below, because it sets plLinSinTRZ,
            // plLinSinTRZRec, plAutoSinTRZ and piOrdenRec.
            leeParametros();

            CargaGestores();
            CargaParametros2();
            if (!CargaGenerales()) {
                Aviso("Error Cargando gestores");
                return view;
            }

            try {

                if (plAutoSinTRZ) {
                    btnPreparar.setVisibility(View.VISIBLE);
                }
                else {
                    btnPreparar.setVisibility(View.GONE);
                }

                Alarma = MediaPlayer.create( getActivity(), R.raw.error );
                // Decimal counts are formatted as text for later use; piDeciCan keeps the numeric
                // count used to round and format quantities.
                pcDeciCan = String.format(Locale.getDefault(),"%01d",oGeneral.getDeciCan());
                pcDeciPre = String.format(Locale.getDefault(),"%01d",oGeneral.getDeciPre());
                pcTipoTRZ = oGeneral.getFun().substring(12,12 + 1);
                pcObliTRZ = oGeneral.getTrzObli();
                pcPideTRZ = oGeneral.getTrzPedi();
                piDeciCan = oGeneral.getDeciCan();

                eventos();

                // Pedido mode with LinNoTRZ first rebuilds TmpXma2 from PEDIDOSLIN, then lists
                // TmpXma plus TmpXma2. Recarga mode with LinNoTRZRec rebuilds TmpXma2 from TrasLin
                // and lists only TmpXma2. Any other case lists TmpXma alone.
                if (plLinSinTRZ && piShRecarga == 0) {
                    tvTitulo.setText("Lineas pendientes de preparar");
                    lyIni2.setVisibility(View.GONE);
                    GrabaNoPendiente();
                    CargaPendiente();
                }
                else if (plLinSinTRZRec && piShRecarga !=0) {
                    tvTitulo.setText("Lineas pendientes de preparar");
                    CargaRecarga();
                    CargaListadoRecargas();
                    plPreparaREC = true;
                    lyIni.setVisibility(View.GONE);
                    lyIni2.setVisibility(View.VISIBLE);
                }
                else {
                    lyIni2.setVisibility(View.GONE);
                    CargaPendiente();
                }
                // Runs after the list is built, so the recovery button reflects the copy state of
                // TmpXml.
                TestRecupera();

                CargaAgente();
                // pcUsuExiControl is one character at index 27 of the agent's VAR string; a
                // shorter string throws and lands in the catch below.
                pcUsuExiControl=oAgente.getVAR().substring(27,28);

                etEAN.setText("");
                etEAN.requestFocus();
            }
            catch (Exception e) {
                Toast.makeText( getActivity(), "cargando parametros " + e.getMessage(), Toast.LENGTH_LONG ).show();
            }

            // In automatic mode an empty starting list means nothing is pending. TmpXma2 is
            // emptied, and since the list stays empty, Salida closes the screen with PREPARADO or
            // OK.
            if (plAutoSinTRZ) {
                if (lista_xma.size() == 0) {
                    try {
                        db.delete("TmpXma2",null,null);
                        for (int counter = lista_xma.size() - 1; counter >= 0; counter--) {
                            if (adapter.getSinTRZ(counter) == 0) {
                                lista_xma.remove(counter);
                            }
                        }
                        if (lista_xma.size() > 0) {
                            adapter.notifyDataSetChanged();
                        }
                        else {
                            if (plSinPeparar) {
                                Salida("PREPARADO");
                            } else {
                                Salida("OK");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e) {
            Toast.makeText( getActivity(), "onCreateView() " + e.getMessage(), Toast.LENGTH_LONG ).show();
        }
        return view;
    }

    /**
     * Receives the FrmMensaje answers. On RESULT_OK the line is deleted from the non-pending table
     * with gestorXMA.BorrarNOpendientes and its row leaves the list. The last row removed ends the
     * screen through Salida.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode==piFrmMensajeMas) {
            if (resultCode==Activity.RESULT_OK) {

                String pcArticulo=data.getStringExtra("Codigo");
                int piPrese=data.getIntExtra("Press",0);
                int piPosi=data.getIntExtra("posicion",0);

                // The extras default to 0 when absent, so a missing Press or posicion value
                // targets presentation 0 or row 0.
                gestorXMA.BorrarNOpendientes(pcArticulo,piPrese);

                // Removal by the posicion extra relies on the list not having been reloaded since
                // FrmMensaje was opened.
                lista_xma.remove(piPosi);
                if (lista_xma.size() > 0) {
                    adapter.notifyDataSetChanged();
                }
                else {
                    if (plSinPeparar) {
                        Salida("PREPARADO");
                    } else {
                        Salida("OK");
                    }
                }
            }
        }

        if (requestCode==piFrmMensajeMenos) {
            if (resultCode==Activity.RESULT_OK) {

                String pcArticulo=data.getStringExtra("Codigo");
                int piPrese=data.getIntExtra("Press",0);

                gestorXMA.BorrarNOpendientes(pcArticulo,piPrese);

                // Each row whose trimmed code and presentation match is removed. Removing shifts
                // later rows down by one during the forward loop.
                for (int counter = 0; counter < lista_xma.size(); counter++) {
                    String pcArti = adapter.getArticulo(counter);
                    int piPres = adapter.getPress(counter);

                    if (pcArticulo.trim().equals(pcArti.trim()) && piPrese == piPres) {
                        lista_xma.remove(counter);
                        if (lista_xma.size() > 0) {
                            adapter.notifyDataSetChanged();
                        }
                        else {
                            if (plSinPeparar) {
                                Salida("PREPARADO");
                            } else {
                                Salida("OK");
                            }
                        }
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wires every listener of the screen. The handlers share the current-line fields with the scan
     * path, so a tap sets pcArticulo, piPress and the totals exactly as a scan would before
     * opening DialogoTRZ.
     */
    public void eventos() {
        try {

            lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, final int position,
                                        long arg3) {

                    // Prepared lines are read-only; the tap does nothing while they are shown.
                    if (plVerPreparadas) return;

                    LinXmAdapter adapter=(LinXmAdapter) parent.getAdapter();

                    // The adapter reports 1 for traceable rows, which go to DialogoTRZ; other rows
                    // are handled in the else branch.
                    if (adapter.getSinTRZ(position) == 1) {

                        // First tap on a traceable row: plYaListView is set so a second tap before
                        // the dialog result goes to the else branch, which clears the flag again.
                        if (!plYaListView && !plTRZLista) {

                            plYaListView = true;
                            pcArticulo = adapter.getArticulo(position);
                            piPress = adapter.getPress(position);
                            pdCanTOT = adapter.getCan(position);
                            pdUndTOT = adapter.getUnd(position);
                            gestorONE.Acerado();
                            plYaLoteAnt = false;
                            if (TRZDialogo == null) {
                                DialogoTRZ();
                            }
                        } else {

                            // With trzlista enabled every tap opens the dialog. Without it, a
                            // repeated tap only resets plYaListView, so the next tap opens the
                            // dialog again.
                            if (plTRZLista) {
                                pcArticulo = adapter.getArticulo(position);
                                piPress = adapter.getPress(position);
                                pdCanTOT = adapter.getCan(position);
                                pdUndTOT = adapter.getUnd(position);
                                gestorONE.Acerado();
                                plYaLoteAnt = false;
                                plPulsaLV = true;
                                if (TRZDialogo == null) {
                                    DialogoTRZ();
                                }
                            }
                            plYaListView = false;
                        }
                    } else {

                        // A tap on a row without traceability prepares it at once, unless
                        // automatic mode is on; then the long press does it. Example: with
                        // plAutoSinTRZ false, tapping such a row deletes it from the non-pending
                        // table, marks TrasLin line getNumLin as prepared and drops it from the
                        // list.
                        if ((adapter.getSinTRZ(position) == 0) && (!plAutoSinTRZ)) {
                            gestorXMA.BorrarNOpendientes(adapter.getArticulo(position),adapter.getPress(position));

                            // Preparar receives the recarga number and the row's TrasLin line
                            // number; in pedido mode piShRecarga is 0.
                            gestorTRASLin.Preparar(piShRecarga,adapter.getNumLin(position));
                            lista_xma.remove(position);
                            if (lista_xma.size() > 0) {
                                FrmXm.this.adapter.notifyDataSetChanged();
                            }
                            else {
                                if (plSinPeparar) {
                                    Salida("PREPARADO");
                                } else {
                                    Salida("OK");
                                }
                            }
                        }
                    }
                }
            });

            // The long press covers two cases. With trzlista it opens DialogoTRZ for a traceable
            // row. Otherwise, in automatic mode, it prepares the pressed row directly whatever its
            // flag.
            lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
                @Override
                public boolean onItemLongClick(AdapterView<?> parent,  View arg1, final int position, long arg3) {

                    if (plVerPreparadas) return false;

                    LinXmAdapter adapter=(LinXmAdapter) parent.getAdapter();
                    if (plTRZLista && adapter.getSinTRZ(position) == 1) {
                        pcArticulo = adapter.getArticulo(position);
                        piPress = adapter.getPress(position);
                        pdCanTOT = adapter.getCan(position);
                        pdUndTOT = adapter.getUnd(position);
                        gestorONE.Acerado();
                        plYaLoteAnt = false;
                        plPulsaLV = true;
                        if (TRZDialogo == null) {
                            DialogoTRZ();
                        }
                    }
                    else if (plAutoSinTRZ) {
                        gestorXMA.BorrarNOpendientes(adapter.getArticulo(position),adapter.getPress(position));

                        gestorTRASLin.Preparar(piShRecarga,adapter.getNumLin(position));
                        lista_xma.remove(position);
                        if (lista_xma.size() > 0) {
                            FrmXm.this.adapter.notifyDataSetChanged();
                        }
                        else {
                            if (plSinPeparar) {
                                Salida("PREPARADO");
                            } else {
                                Salida("OK");
                            }
                        }
                    }
                    // Returns false, so the long press is not reported as consumed.
                    return false;
                }
            });

            // Enter with non-blank text processes the scan. Codes of 7 characters or fewer are
            // dropped, but Limpia still clears the field.
            etEAN.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // If the event is a key-down event on the "enter" button with text entered
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER) &&
                            (!etEAN.getText().toString().trim().equals(""))) {
                        // Perform action on key press
                        if (etEAN.getText().toString().trim().length() > 7) {
                            LeidoScan(etEAN.getText().toString().trim());
                        }
                        // Clears the field after every processed Enter so the next scan starts
                        // empty; the key is consumed by returning true.
                        Limpia();
                        return true;
                    }
                    return false;
                }
            });

            // Leaving by Salir always reports INCOMPLETA, whatever is still pending.
            btCancelar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Salida("INCOMPLETA");
                }
            });

            btRecupera.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Recupera();
                }
            });

            // The Preparadas button switches the list to the prepared TrasLin lines and swaps the
            // button backgrounds to mark which view is active.
            btnPreparadas.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    plPreparadas = true;
                    plSinPreparar = false;

                    btnPreparadas.setBackgroundResource(R.drawable.degradado_verderaya);
                    btnSinpreparar.setBackgroundResource(R.drawable.degradado_verde);

                    VerLinPreparadas();
                    // Set after VerLinPreparadas has built the list, so the click guard applies to
                    // the new rows.
                    plVerPreparadas = true;
                }
            });

            // Returns to the pending view, reloading from TmpXma2 in recarga preparation and from
            // TmpXma otherwise.
            btnSinpreparar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    plPreparadas = false;
                    plSinPreparar = true;

                    btnPreparadas.setBackgroundResource(R.drawable.degradado_verde);
                    btnSinpreparar.setBackgroundResource(R.drawable.degradado_verderaya);

                    tvTitulo.setText(pcTituAnte);

                    plVerPreparadas = false;
                    // Reloads the pending list of the current mode so it matches what the button
                    // selects.
                    if (plPreparaREC) {
                        CargaListadoRecargas();
                    }
                    else {
                        CargaPendiente();
                    }
                }
            });

            // Each change of the weight filter reloads whichever list is on screen, so the filter
            // takes effect at once.
            chkPeso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (chkPeso.isChecked()) {
                        plPeso = true;
                    }
                    else {
                        plPeso = false;
                    }

                    if (plVerPreparadas) {
                        VerLinPreparadas();
                    }
                    else {
                        if (plPreparaREC) {
                            CargaListadoRecargas();
                        }
                        else {
                            CargaPendiente();
                        }
                    }
                }
            });

            // Manual preparation requires DialogoClave; its answer arrives in
            // setOnFINSubmitListener.
            btnPreparar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DialogoClave();
                }
            });
        }
        catch (Exception e) {
            Toast.makeText( getActivity(), "Eventos() " + e.getMessage(), Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * gestorONE.Acerado() runs before the field is emptied, then focus returns to the field for
     * the next scan.
     */
    public void Limpia() {
        try {
            gestorONE.Acerado();
            etEAN.setText("");
            etEAN.requestFocus();
        }
        catch (Exception e) {
            Toast.makeText( getActivity(),"Limpia() " + e.getMessage(), Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Sorts a scan by length. More than 15 characters goes to DialogoEAN; exactly 8, 12, 13 or 14
     * goes to LeeBarras; any other length is ignored and focus stays on the field.
     */
    private void LeidoScan(String leido) {

        try {

            // A scan always works on pending lines, so the prepared view is closed first by
            // simulating the button, which reloads the pending list.
            if (plVerPreparadas) {
                btnSinpreparar.performClick();
            }

            int piLong = leido.length();

            // Example: a 20-character code opens DialogoEAN, which reports back through
            // setOnSubmitListener with a TmpONE row.
            if (piLong > 15) {
                DialogoEAN(leido);
            }
            else {

                //  EAN13/EAN8/DUN14/EAN12
                if ((piLong == 13) || (piLong == 8) || (piLong == 14) || (piLong == 12)) {
                    // Example: a 13-character code is looked up in CODBARR by LeeBarras; a
                    // 10-character code is ignored.
                    LeeBarras(leido);
                }
                else {
                    etEAN.requestFocus();
                }
            }
        }
        catch (Exception e) {
            Toast.makeText( getActivity(), "LeidoScan() " + e.getMessage(), Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Resolves a short barcode to a pending line. One CODBARR match becomes the current article
     * and presentation. Several matches open DialogoBarras, and none plays the alarm. pcArticulo
     * is reset first, so only a TmpXma or TmpXma2 hit sets it, and the later blank checks decide
     * the outcome.
     */
    private void LeeBarras(String pcLeido) {

        try {

            String pcBarras, pcSelect, pcArti;
            int piCount, piPres;
            Cursor cr;

            pcAgruBarras="";
            pcArticulo="";
            // The code is passed through MdShared.LPAD with width 15 before matching fcBarrCod.
            // The padded value is also what DialogoBarras receives.
            pcBarras = MdShared.LPAD(pcLeido,15);

            pcSelect = "SELECT * FROM CODBARR" +
                    " WHERE fcBarrCod  = ?";

            // Columns 2, 3 and 4 are article, presentation and agrupación; with several rows the
            // last one's values remain, but that case goes to the chooser instead.
            cr = db.rawQuery( pcSelect, new String[] { pcBarras });
            piCount = 0;
            pcArti = ""; piPres = 0;

            if (cr.moveToFirst()) {
                do {
                    pcArti = cr.getString(2);
                    piPres = cr.getInt(3);
                    pcAgruBarras = cr.getString(4);
                    piCount++;

                } while (cr.moveToNext());
            }

            cr.close();

            // Zero matches means an unknown code: alarm, toast and focus back to the scan field.
            if (piCount == 0) {
                Alarma.start();
                Toast.makeText( getActivity(), "Artículo inexistente", Toast.LENGTH_LONG ).show();
                etEAN.requestFocus();
            } else {

                if (piCount > 1) {
                    EligeDialogoBarras(pcBarras);
                } else {

                    // The presentation is formatted with three digits, for example 7 becomes
                    // "007", as leeArt and the TmpXma filter expect.
                    if (leeArt(pcArti,String.format(Locale.getDefault(),"%03d",piPres))) {

                        Cursor cr2;
                        String pcArt = pcArti;

                        // Comprobar si el articulo esta pendiente en TmpXma
                        pcSelect = "SELECT * FROM TmpXma"+
                                " WHERE TmpXma.fcXmaCodigo  = ?"+
                                " AND TmpXma.fiXmaPres = "+
                                String.format(Locale.getDefault(),"%03d",piPres);

                        // Looks the article up among the traceable pending lines; a hit copies its
                        // quantity (column 4) and units (column 3) into pdCanTOT and pdUndTOT.
                        cr2 = db.rawQuery(pcSelect, new String[] { pcArt });

                        if (cr2.moveToFirst()) {

                            do {
                                pcArticulo = pcArt;
                                piPress=piPres;
                                plBarras=true;
                                pdCanTOT = cr2.getFloat(4);
                                pdUndTOT = cr2.getFloat(3);
                            } while (cr2.moveToNext());
                        }

                        cr2.close();

                        // existeCopiaLoc records that the hit came from TmpXma2; such lines are
                        // counted down here and never reach DialogoTRZ.
                        boolean existeCopiaLoc=false;

                        // Automatic mode only: when the article is not in TmpXma, each scan counts
                        // one unit off its TmpXma2 line.
                        if (plAutoSinTRZ) {
                            if (pcArticulo.trim().equals("")) {

                                pdCanTOT=0;

                                pcSelect = "SELECT * FROM TmpXma2"+
                                        " WHERE TmpXma2.fcXmaCodigo  = ?"+
                                        " AND TmpXma2.fiXmaPres = "+
                                        String.format(Locale.getDefault(),"%03d",piPres);

                                cr2 = db.rawQuery(pcSelect, new String[] { pcArt });

                                if (cr2.moveToFirst()) {

                                    do {
                                        pcArticulo = pcArt;
                                        piPress=piPres;
                                        plBarras=true;
                                        pdCanTOT = cr2.getFloat(4);
                                        pdUndTOT = cr2.getFloat(3);
                                    } while (cr2.moveToNext());
                                    existeCopiaLoc=true;
                                }

                                cr2.close();

                                if (!pcArticulo.trim().equals("")) {
                                    // A pending quantity of exactly 1 means this scan completes
                                    // the line. It is deleted through BorrarNOpendientes, and its
                                    // row leaves the list or ends the screen.
                                    if (1 == pdCanTOT) {
                                        gestorXMA.BorrarNOpendientes(pcArticulo, piPress);
                                        for (int counter = 0; counter < lista_xma.size(); counter++) {
                                            String pcArti2 = adapter.getArticulo(counter);
                                            int piPres2 = adapter.getPress(counter);

                                            if (pcArticulo.trim().equals(pcArti2.trim()) && piPress == piPres2) {
                                                lista_xma.remove(counter);
                                                if (lista_xma.size() > 0) {
                                                    adapter.notifyDataSetChanged();
                                                } else {
                                                    if (plSinPeparar) {
                                                        Salida("PREPARADO");
                                                    } else {
                                                        Salida("OK");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    else if (1 < pdCanTOT) {
                                        // Example: a TmpXma2 line with 3 pending becomes 2,
                                        // written back with piDeciCan decimals, and the matching
                                        // row shows 2.
                                        float pdCanRes=pdCanTOT - 1;
                                        pcSelect ="UPDATE TmpXma2 SET fdXmaCan = "+ MdShared.FloatToString(pdCanRes,piDeciCan)+
                                                " WHERE TmpXma2.fcXmaCodigo = ?"+
                                                "  AND TmpXma2.fiXmaPres = "+ String.format(Locale.getDefault(),"%03d",piPress);
                                        db.execSQL(pcSelect, new Object[] { pcArticulo });

                                        // piPosi keeps the index of the last matching row; it is
                                        // sent to FrmMensaje and returns in onActivityResult to
                                        // remove that row.
                                        int piPosi=0;
                                        for (int counter = 0; counter < lista_xma.size(); counter++) {
                                            String pcArti2 = adapter.getArticulo(counter);
                                            int piPres2 = adapter.getPress(counter);

                                            if (pcArticulo.trim().equals(pcArti2.trim()) && piPress == piPres2) {
                                                adapter.setCan(counter,pdCanRes);
                                                if (lista_xma.size() > 0) {
                                                    adapter.notifyDataSetChanged();
                                                } else {
                                                    if (plSinPeparar) {
                                                        Salida("PREPARADO");
                                                    } else {
                                                        Salida("OK");
                                                    }
                                                }
                                                piPosi = counter;
                                            }
                                        }

                                        // Tells the operator how much remains, for example "RESTO
                                        // 2.0". The answer comes back with piFrmMensajeMas, and
                                        // RESULT_OK removes the line even though units remain.
                                        Intent i= new Intent(getActivity(), FrmMensaje.class);
                                        i.putExtra("titulo", "AVISO");
                                        i.putExtra("tv1", "RESTO "+pdCanRes);
                                        i.putExtra("tv2", pcArt+ "/" + String.format(Locale.getDefault(),"%03d",piPres));
                                        i.putExtra("tv3", gestorART.leeDescripcion(pcArt,piPres));
                                        i.putExtra("Ventana", "FrmXm-Mas");
                                        i.putExtra("Codigo", pcArt);
                                        i.putExtra("prese", piPres);
                                        i.putExtra("posicion", piPosi);
                                        startActivityForResult(i, piFrmMensajeMas);
                                    }
                                    else {
                                        // Reached when the pending quantity is below 1, for
                                        // example 0 or 0.5; the scan is rejected with an over-read
                                        // warning and nothing is written.
                                        Intent ii=new Intent(getActivity(), FrmMensaje.class);
                                        ii.putExtra("titulo", "AVISO");
                                        ii.putExtra("tv1", "Cantidad leida superior a vendida");
                                        ii.putExtra("tv2", pcArt+ "/" + String.format(Locale.getDefault(),"%03d",piPres));
                                        ii.putExtra("tv3", gestorART.leeDescripcion(pcArt,piPres));
                                        ii.putExtra("Ventana", "FrmXm");
                                        startActivity(ii);

                                        etEAN.requestFocus();
                                    }
                                }
                            }
                        }

                        // Still blank means the code exists but matches no pending line of either
                        // table; the operator is warned and nothing changes.
                        if (pcArticulo.trim().equals("")) {

                            Alarma.start();
                            Intent i=new Intent(getActivity(), FrmMensaje.class);
                            i.putExtra("titulo", "AVISO");
                            i.putExtra("tv1", "Codigo no pendiente de validar");
                            i.putExtra("tv2", pcArt+ "/" + String.format(Locale.getDefault(),"%03d",piPres));
                            i.putExtra("tv3", gestorART.leeDescripcion(pcArt,piPres));
                            i.putExtra("Ventana", "FrmXm");
                            startActivity(i);

                            Toast.makeText( getActivity(), "Codigo no pendiente de validar", Toast.LENGTH_LONG ).show();
                            etEAN.requestFocus();
                        }
                        else {
                            // gestorONE.Acerado() runs before DialogoTRZ opens. TmpXma2 lines were
                            // already handled above, so they skip the dialog.
                            gestorONE.Acerado();
                            if (!existeCopiaLoc) {
                                DialogoTRZ();
                            }
                        }
                    } else {
                        Alarma.start();
                        Toast.makeText( getActivity(), "Artículo inexistente", Toast.LENGTH_LONG ).show();
                        etEAN.requestFocus();
                    }
                }
            }
        }
        catch (Exception e) {
            Toast.makeText( getActivity(), "LeeBarras() " + e.getMessage(), Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Opens the chooser for a barcode that matches several CODBARR rows, handing it the database,
     * the padded code and the agent's web-service variable; the choice returns in setDevolver.
     */
    private void EligeDialogoBarras(String pcLeido) {

        try {
            plTesteandoEAN =true;

            BarrDialogo = new DialogoBarras();
            BarrDialogo.mListener = this;
            BarrDialogo.setCancelable(false);
            BarrDialogo.db = db;
            BarrDialogo.pcBarras = pcLeido;
            BarrDialogo.pcUsuVARSW=oAgente.getcVarWS();
            BarrDialogo.show(getFragmentManager(),"");
        }
        catch (Exception e) {
            Toast.makeText( getActivity(), "EligeDialogoBarras() " + e.getMessage(), Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Finishes a barcode that matched several articles once DialogoBarras reports the chosen one.
     * It repeats LeeBarras' TmpXma / TmpXma2 resolution but shows no RESTO message on a partial
     * count. It relies on LeeBarras having blanked pcArticulo before the chooser opened, and the
     * chooser is dismissed on every path.
     */
    @Override
    public void setDevolver(String res, String codArti, String presArti) {
        try {
            plTesteandoEAN =false;

            // Only an answer of "Y" with a non-blank article continues; any other answer just
            // returns focus to the scan field.
            if ((res.trim().equals("Y")) && (!codArti.trim().equals(""))) {

                String pcSelect;
                int piPres;
                Cursor cr2;

                // A presentation that does not parse as an integer becomes 0, which then fails
                // leeArt or matches no pending line.
                piPres = StringToInteger(presArti);

                if (leeArt(codArti,String.format(Locale.getDefault(),"%03d",piPres))) {

                    pcSelect = "SELECT * FROM TmpXma"+
                            " WHERE TmpXma.fcXmaCodigo  = ?"+
                            " AND TmpXma.fiXmaPres = "+
                            String.format(Locale.getDefault(),"%03d",piPres);

                    cr2 = db.rawQuery(pcSelect, new String[] { codArti });

                    if (cr2.moveToFirst()) {
                        do {
                            pcArticulo = codArti;
                            piPress=piPres;
                            plBarras=true;
                            pdCanTOT = cr2.getFloat(4);
                            pdUndTOT = cr2.getFloat(3);
                        } while (cr2.moveToNext());
                    }

                    cr2.close();

                    boolean existeCopiaLoc = false;

                    // Same one-unit countdown as in LeeBarras: a pending 1 closes the line, above
                    // 1 is decremented, below 1 is rejected.
                    if (plAutoSinTRZ) {

                        if (pcArticulo.trim().equals("")) {

                            pcSelect = "SELECT * FROM TmpXma2"+
                                    " WHERE TmpXma2.fcXmaCodigo  = ?"+
                                    " AND TmpXma2.fiXmaPres = "+
                                    String.format(Locale.getDefault(),"%03d",piPres);

                            cr2 = db.rawQuery(pcSelect, new String[] { codArti });

                            if (cr2.moveToFirst()) {

                                do {
                                    pcArticulo = codArti;
                                    piPress=piPres;
                                    plBarras=true;
                                    pdCanTOT = cr2.getFloat(4);
                                    pdUndTOT = cr2.getFloat(3);
                                } while (cr2.moveToNext());
                                existeCopiaLoc=true;
                            }

                            cr2.close();

                            if (!pcArticulo.trim().equals("")) {
                                // Exactly one unit pending: the line is removed from the
                                // non-pending table and its row leaves the list.
                                if (1 == pdCanTOT) {
                                    gestorXMA.BorrarNOpendientes(pcArticulo, piPress);
                                    for (int counter = 0; counter < lista_xma.size(); counter++) {
                                        String pcArti2 = adapter.getArticulo(counter);
                                        int piPres2 = adapter.getPress(counter);

                                        if (pcArticulo.trim().equals(pcArti2.trim()) && piPress == piPres2) {
                                            lista_xma.remove(counter);
                                            if (lista_xma.size() > 0) {
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                if (plSinPeparar) {
                                                    Salida("PREPARADO");
                                                } else {
                                                    Salida("OK");
                                                }
                                            }
                                        }
                                    }
                                }
                                else if (1 < pdCanTOT) {
                                    // Example: 5 pending becomes 4 in TmpXma2 and in the matching
                                    // row, with no message shown.
                                    float pdCanRes=pdCanTOT - 1;
                                    pcSelect ="UPDATE TmpXma2 SET fdXmaCan = "+ MdShared.FloatToString(pdCanRes,piDeciCan)+
                                            " WHERE TmpXma2.fcXmaCodigo = ?"+
                                            "  AND TmpXma2.fiXmaPres = "+ String.format(Locale.getDefault(),"%03d",piPress);
                                    db.execSQL(pcSelect, new Object[] { pcArticulo });

                                    for (int counter = 0; counter < lista_xma.size(); counter++) {
                                        String pcArti2 = adapter.getArticulo(counter);
                                        int piPres2 = adapter.getPress(counter);

                                        if (pcArticulo.trim().equals(pcArti2.trim()) && piPress == piPres2) {
                                            adapter.setCan(counter,pdCanRes);
                                            if (lista_xma.size() > 0) {
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                if (plSinPeparar) {
                                                    Salida("PREPARADO");
                                                } else {
                                                    Salida("OK");
                                                }
                                            }
                                        }
                                    }
                                }
                                else {
                                    // A pending quantity under 1 makes this scan an over-read; a
                                    // warning screen opens and no table is changed.
                                    Intent ii=new Intent(getActivity(), FrmMensaje.class);
                                    ii.putExtra("titulo", "AVISO");
                                    ii.putExtra("tv1", "Cantidad leida superior a vendida");
                                    ii.putExtra("tv2", codArti+ "/" + String.format(Locale.getDefault(),"%03d",piPres));
                                    ii.putExtra("tv3", gestorART.leeDescripcion(codArti,piPres));
                                    ii.putExtra("Ventana", "FrmXm");
                                    startActivity(ii);

                                    etEAN.requestFocus();
                                }
                            }
                        }
                    }

                    // Unlike the LeeBarras path, this warning is started without a Ventana extra.
                    if (pcArticulo.trim().equals("")) {
                        Alarma.start();
                        Intent i=new Intent(getActivity(), FrmMensaje.class);
                        i.putExtra("titulo", "AVISO");
                        i.putExtra("tv1", "Codigo no pendiente de validar");
                        i.putExtra("tv2", codArti+ "/" + String.format(Locale.getDefault(),"%03d",piPres));
                        i.putExtra("tv3", gestorART.leeDescripcion(codArti,piPres));
                        startActivity(i);

                        Toast.makeText( getActivity(), "Codigo no pendiente de validar", Toast.LENGTH_LONG ).show();
                        etEAN.requestFocus();
                    }
                    else {
                        gestorONE.Acerado();
                        if (!existeCopiaLoc) {
                            DialogoTRZ();
                        }
                    }
                } else {
                    Alarma.start();
                    Toast.makeText( getActivity(), "Artículo inexistente", Toast.LENGTH_LONG ).show();
                    etEAN.requestFocus();
                }

            } else {
                etEAN.requestFocus();
            }
            // Dismissal comes after the work above, so the chooser stays open until the scan has
            // been applied.
            BarrDialogo.dismiss();

        }
        catch (Exception e) {
            Toast.makeText( getActivity(), "setDevolver() " + e.getMessage(), Toast.LENGTH_LONG ).show();
            BarrDialogo.dismiss();
        }
    }

    /**
     * Handles the result reported for TRZDialogo. Both list flags are cleared and the dialog is
     * closed and nulled, so a later tap or scan can open a new one. "Completado" first marks the
     * line traced through gestorTRASLin.PreparadoTRZ. "Cancelar" also validates, so TmpONE rows
     * read before cancelling still count. Any other result leaves the line untouched.
     */
    @Override
    public void setOnSubmitListener(String pcRes, TmpONE oTmpONE) {
        try {
            plYaListView = false;
            plPulsaLV = false;

            // TRZDialogo is nulled right after dismissal, because the row-click handlers open a
            // new dialog only when it is null.
            TRZDialogo.dismiss();
            TRZDialogo = null;

            if (pcRes.trim().equals("Cancelar")) {

                Cursor crTRZ;
                String pcSelect;

                // The rows are read and their values discarded; ValidaLinea below queries TmpONE
                // again.
                pcSelect = "SELECT * FROM TmpONE";
                crTRZ = db.rawQuery(pcSelect, null);
                if (crTRZ.moveToFirst()) {
                    do {
                        crTRZ.getString(4);
                    } while (crTRZ.moveToNext());
                }
                crTRZ.close();
                ValidaLinea();
            } else {
                if (pcRes.trim().equals("Completado")) {
                    // Marks the line traced for piShRecarga with the current article and
                    // presentation before ValidaLinea processes the lotes.
                    gestorTRASLin.PreparadoTRZ(piShRecarga, pcArticulo, piPress);
                    ValidaLinea();
                }
            }
        }
        catch (Exception e) {
            TRZDialogo.dismiss();
            Aviso("Error Fin DialogoTRZ");
        }
    }

    /**
     * Opens the traceability dialog for the current line unless the already read quantity breaks
     * the excess rule. It sums the quantity (column 11) and counts the rows of TmpONE. The dialog
     * receives the current line, its totals, the settings and the shared gestores.
     */
    private void DialogoTRZ() {
        try {
            Cursor crTRZ;
            String pcSelect;
            float pdCANLIN = 0;
            int piNumLin = 0;
            boolean plPasa = true;

            pcSelect = "SELECT * FROM TmpONE";
            crTRZ = db.rawQuery(pcSelect, null);
            if (crTRZ.moveToFirst()) {
                do {
                    crTRZ.getString(4);
                    pdCANLIN = pdCANLIN + crTRZ.getFloat(11);
                    piNumLin = piNumLin + 1;
                } while (crTRZ.moveToNext());
            }
            crTRZ.close();

            // The excess check applies only when enabled for the current mode: EanExce for pedidos
            // and EanExceRec for recargas.
            if ((plEANExce && piShRecarga == 0) || (plEANExceRec && piShRecarga != 0)) {
                if (!((pdCanTOT - pdCANLIN)==0)) {
                    // Only one TmpONE row whose quantity alone exceeds the line total blocks the
                    // dialog. Example: pdCanTOT 5 with one row of 6 plays the alarm; one row of 5,
                    // or two rows of 3 and 4, lets it open.
                    if ((pdCANLIN > pdCanTOT) && (piNumLin == 1)) {
                        Alarma.start();
                        Toast.makeText(getActivity(), "Cantidad excedida", Toast.LENGTH_LONG).show();
                        plPasa=false;
                    }
                }
            }
            // The dialog is non-cancelable and reports through setOnSubmitListener; plXM is set
            // for every opening from this screen.
            if (plPasa) {
                TRZDialogo = new DialogoTRZ();
                TRZDialogo.mListener = this;
                TRZDialogo.setCancelable(false);
                TRZDialogo.pcArticulo = pcArticulo;
                TRZDialogo.piPress = piPress;
                TRZDialogo.db = db;
                TRZDialogo.piDeciCan = piDeciCan;
                TRZDialogo.pcGenTRZObli = oGeneral.getTrzObli();
                TRZDialogo.pcGenTRZPide = oGeneral.getTrzPedi();
                TRZDialogo.pcGenFUN = oGeneral.getFun();
                TRZDialogo.oTmpONE=oTmpONE;
                TRZDialogo.pdCANTOT=pdCanTOT;
                TRZDialogo.pdUNDTOT=pdUndTOT;
                TRZDialogo.pcUsuVAR=pcUsuVAR;
                TRZDialogo.plXM=true;
                TRZDialogo.plEANExce=plEANExce;
                TRZDialogo.plEANExceRec=plEANExceRec;
                TRZDialogo.gestorXML = gestorXML;
                TRZDialogo.gestorALMATRZ=gestorALMATRZ;
                TRZDialogo.pcUsuExiControl = pcUsuExiControl;
                TRZDialogo.oGeneral=oGeneral;
                TRZDialogo.plTRZLista=plTRZLista;
                TRZDialogo.plPulsaLV=plPulsaLV;
                // One character at index 30 of the agent's VAR string; oAgente must already be
                // loaded, which onCreateView does before any dialog can open.
                TRZDialogo.pcLoteAnt = oAgente.getVAR().substring(30, 30 + 1);
                if (piShRecarga!=0) {
                    TRZDialogo.plRecarga = true;
                }
                TRZDialogo.show(getFragmentManager(),"");
            }
            // pcUltLote is cleared on every path, including when the excess rule blocked the
            // dialog.
            pcUltLote = "";
        }
        catch (Exception e) {
            pcUltLote = "";
            Aviso("Error DialogoTRZ");
        }
    }

    /**
     * Shows the common dialog layout and blocks the caller until a button is pressed.
     * Looper.loop() runs a nested message loop, so the dialog keeps receiving events. A button
     * posts to the handler, whose callback throws RuntimeException, and that unwinds the nested
     * loop into the catch. The chosen answer is left in plResul.
     */
    public void DialogoAviso(String pcTitulo,String pcMj1,String pcMj2,boolean plSiNo) {

        TextView tvTitulo, tvMsj1, tvMsj2;
        LinearLayout lyYN, lyAcep;

        // Any dialog still open from a previous call is dismissed first, since customDialog holds
        // only one reference.
        if (customDialog!=null) customDialog.dismiss();

        try {
            // The throwing handler is built only for the yes/no form; it replaces whatever handler
            // the field held before.
            if (plSiNo) {
                handler = new Handler(new Handler.Callback() {
                    public boolean handleMessage(Message mesg) {
                        throw new RuntimeException();
                    }
                });
            }

            customDialog = new Dialog( getActivity(), R.style.Theme_Dialog_Translucent );
            customDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            customDialog.setCancelable(false);
            customDialog.setContentView( R.layout.dialogo_comun );
            Button btNo=(Button)customDialog.findViewById(R.id.btNo);
            Button btSi=(Button)customDialog.findViewById(R.id.btSi);
            Button btAcep=(Button)customDialog.findViewById(R.id.btAceptar);
            tvTitulo=(TextView)customDialog.findViewById(R.id.tvTitulo);
            tvMsj1=(TextView)customDialog.findViewById(R.id.tvMsj1);
            tvMsj2=(TextView)customDialog.findViewById(R.id.tvMsj2);
            lyYN=(LinearLayout)customDialog.findViewById(R.id.lyBtYN);
            lyAcep=(LinearLayout)customDialog.findViewById(R.id.lyBtAcep);

            tvTitulo.setText(pcTitulo);
            tvMsj1.setText(pcMj1);
            tvMsj2.setText(pcMj2);

            if (!plSiNo) {
                lyYN.setVisibility(View.GONE);
                lyAcep.setVisibility(View.VISIBLE);
                tvMsj1.setText(pcMj1);
            }
            else {
                lyYN.setVisibility(View.VISIBLE);
                lyAcep.setVisibility(View.GONE);
            }

            btNo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    plResul=false;
                    handler.sendMessage( handler.obtainMessage() );
                    customDialog.dismiss();
                }
            });

            btSi.setOnClickListener( new View.OnClickListener() {
                public void onClick(View view) {
                    plResul=true;
                    handler.sendMessage( handler.obtainMessage() );
                    customDialog.dismiss();
                }
            } );

            btAcep.setOnClickListener( new View.OnClickListener() {
                public void onClick(View view) {
                    handler.sendMessage( handler.obtainMessage() );
                    customDialog.dismiss();
                }
            } );

            // The dialog must be shown before the nested loop starts, or nothing could post the
            // message that ends it.
            customDialog.show();

            try {
                Looper.loop();
            } catch( RuntimeException e2 ) {
                customDialog.dismiss();
            }
        }
        catch (Exception e) {
            customDialog.dismiss();
            Toast.makeText( getActivity(), "Error DialogoAviso", Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * Handles the result reported for EANDialogo. "LeeBarras" carries the article, presentation
     * and quantity read from the long code in oTmpONE. The line is resolved as in LeeBarras, but
     * the TmpXma2 countdown subtracts oTmpONE.getCan() instead of one. "Maximo" and "Cancelar"
     * only close the dialog.
     */
    @Override
    public void setOnSubmitListener(String res, TmpONE oTmpONE, int posi) {

        try {

            plTesteandoEAN =false;

            // Blanked first so that only a TmpXma or TmpXma2 hit below sets a current article.
            pcArticulo="";

            if (res.trim().equals("LeeBarras")) {

                String pcSelect, pcArt;
                int piPres;
                Cursor cr2;

                // Article and presentation come from the TmpONE row the dialog filled, not from a
                // CODBARR lookup.
                pcArt = oTmpONE.getCodArt();
                piPres = oTmpONE.getPress();

                if (leeArt(pcArt,String.format(Locale.getDefault(),"%03d",piPres))) {

                    pcSelect = "SELECT * FROM TmpXma"+
                            " WHERE TmpXma.fcXmaCodigo  = ?"+
                            " AND TmpXma.fiXmaPres = "+
                            String.format(Locale.getDefault(),"%03d",piPres);

                    cr2 = db.rawQuery(pcSelect, new String[] { pcArt });

                    if (cr2.moveToFirst()) {

                        do {
                            pcArticulo = pcArt;
                            piPress=piPres;
                            pcAgruBarras = oTmpONE.getAgru();
                            plBarras=true;
                            pdCanTOT = cr2.getFloat(4);
                            pdUndTOT = cr2.getFloat(3);
                        } while (cr2.moveToNext());
                    }

                    cr2.close();

                    boolean existeCopiaLoc = false;

                    if (plAutoSinTRZ) {

                        if (pcArticulo.trim().equals("")) {

                            pcSelect = "SELECT * FROM TmpXma2" +
                                    " WHERE TmpXma2.fcXmaCodigo  = ?" +
                                    " AND TmpXma2.fiXmaPres = " +
                                    String.format(Locale.getDefault(), "%03d", piPres);

                            cr2 = db.rawQuery(pcSelect, new String[] { pcArt });

                            if (cr2.moveToFirst()) {

                                do {
                                    pcArticulo = pcArt;
                                    piPress=piPres;
                                    plBarras=true;
                                    pdCanTOT = cr2.getFloat(4);
                                    pdUndTOT = cr2.getFloat(3);
                                } while (cr2.moveToNext());
                                existeCopiaLoc=true;
                            }

                            cr2.close();

                            if (!pcArticulo.trim().equals("")) {
                                // A read quantity equal to the pending one closes the TmpXma2 line
                                // and drops its row.
                                if (oTmpONE.getCan() == pdCanTOT) {
                                    gestorXMA.BorrarNOpendientes(pcArticulo, piPress);
                                    for (int counter = 0; counter < lista_xma.size(); counter++) {
                                        String pcArti2 = adapter.getArticulo(counter);
                                        int piPres2 = adapter.getPress(counter);

                                        if (pcArticulo.trim().equals(pcArti2.trim()) && piPress == piPres2) {
                                            lista_xma.remove(counter);
                                            if (lista_xma.size() > 0) {
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                if (plSinPeparar) {
                                                    Salida("PREPARADO");
                                                } else {
                                                    Salida("OK");
                                                }
                                            }
                                        }
                                    }
                                } else if (oTmpONE.getCan() < pdCanTOT) {
                                    // Example: 10 pending and 4 read leave 6. The row is updated
                                    // and FrmMensaje shows "RESTO 6.0", with the row index sent as
                                    // posicion.
                                    float pdCanRes = pdCanTOT - oTmpONE.getCan();
                                    pcSelect = "UPDATE TmpXma2 SET fdXmaCan = " + MdShared.FloatToString(pdCanRes, piDeciCan) +
                                            " WHERE TmpXma2.fcXmaCodigo = ?" +
                                            "  AND TmpXma2.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", piPress);
                                    db.execSQL(pcSelect, new Object[] { pcArticulo });

                                    for (int counter = 0; counter < lista_xma.size(); counter++) {
                                        String pcArti2 = adapter.getArticulo(counter);
                                        int piPres2 = adapter.getPress(counter);

                                        if (pcArticulo.trim().equals(pcArti2.trim()) && piPress == piPres2) {
                                            adapter.setCan(counter,pdCanRes);
                                            if (lista_xma.size() > 0) {
                                                adapter.notifyDataSetChanged();
                                                Intent i = new Intent(getActivity(), FrmMensaje.class);
                                                i.putExtra("titulo", "AVISO");
                                                i.putExtra("tv1", "RESTO " + pdCanRes);
                                                i.putExtra("tv2", pcArt + "/" + String.format(Locale.getDefault(), "%03d", piPres));
                                                i.putExtra("tv3", gestorART.leeDescripcion(pcArt, piPres));
                                                i.putExtra("Ventana", "FrmXm-Mas");
                                                i.putExtra("Codigo", pcArt);
                                                i.putExtra("prese", piPres);
                                                i.putExtra("posicion", counter);
                                                startActivityForResult(i, piFrmMensajeMas);
                                            } else {
                                                if (plSinPeparar) {
                                                    Salida("PREPARADO");
                                                } else {
                                                    Salida("OK");
                                                }
                                            }
                                        }
                                    }
                                } else {

                                    // Example: 3 read against 2 pending. The warning goes out with
                                    // piFrmMensajeMenos, and a RESULT_OK answer deletes the line
                                    // by article and presentation in onActivityResult.
                                    Intent i = new Intent(getActivity(), FrmMensaje.class);
                                    i.putExtra("titulo", "AVISO");
                                    i.putExtra("tv1", "Cantidad leida ("+oTmpONE.getCan()+") superior a vendida ("+pdCanTOT+")");
                                    i.putExtra("tv2", pcArt + "/" + String.format(Locale.getDefault(), "%03d", piPres));
                                    i.putExtra("tv3", gestorART.leeDescripcion(pcArt, piPres));
                                    i.putExtra("Codigo", pcArt);
                                    i.putExtra("prese", piPres);
                                    i.putExtra("Ventana", "FrmXm-Menos");
                                    startActivityForResult(i, piFrmMensajeMenos);

                                    etEAN.requestFocus();
                                    // The dialog is dismissed here as well, because the closing
                                    // checks below run afterwards and dismiss again.
                                    EANDialogo.dismiss();
                                }
                            }
                        }
                    }

                    if (pcArticulo.trim().equals("")) {

                        Alarma.start();
                        Intent i = new Intent(getActivity(), FrmMensaje.class);
                        i.putExtra("titulo", "AVISO");
                        i.putExtra("tv1", "Codigo no pendiente de validar");
                        i.putExtra("tv2", pcArt + "/" + String.format(Locale.getDefault(), "%03d", piPres));
                        i.putExtra("tv3", gestorART.leeDescripcion(pcArt, piPres));
                        startActivity(i);

                        Toast.makeText(getActivity(), "Codigo no pendiente de validar", Toast.LENGTH_LONG).show();
                        etEAN.requestFocus();
                        EANDialogo.dismiss();
                    } else {
                        EANDialogo.dismiss();
                        if (!existeCopiaLoc) {
                            DialogoTRZ();
                        }
                    }
                } else {
                    Alarma.start();
                    Toast.makeText( getActivity(), "Artículo inexistente", Toast.LENGTH_LONG ).show();
                    etEAN.requestFocus();
                    EANDialogo.dismiss();
                }

            } else if (res.trim().equals("Maximo")) {
                etEAN.requestFocus();
                EANDialogo.dismiss();
            } else if (res.trim().equals("Cancelar")) {
                etEAN.requestFocus();
                EANDialogo.dismiss();
            }

        } catch (Exception e) {
            EANDialogo.dismiss();
            Toast.makeText(getActivity(), "Error fin DialogoEAN", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the long-code dialog with the raw scan and no preselected article. It shares the
     * database and the gestores for TmpONE, TmpXml, almacén traceability and articles. The result
     * returns in the three-argument setOnSubmitListener.
     */
    private void DialogoEAN(String barrEAN) {
        try {
            plTesteandoEAN =true;
            EANDialogo = new DialogoEAN();
            EANDialogo.mListener = this;
            EANDialogo.setCancelable(false);
            EANDialogo.pcLeido = barrEAN;
            EANDialogo.pcYaArticulo = "";
            EANDialogo.piYaPress = 0;
            EANDialogo.db = db;
            EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();
            EANDialogo.piDeciCan = oGeneral.getDeciCan();
            EANDialogo.gestorONE = gestorONE;
            EANDialogo.plRecoTrz = false;
            EANDialogo.plEANExce = plEANExce;
            EANDialogo.plEANExceRec = plEANExceRec;
            EANDialogo.gestorXML = gestorXML;
            EANDialogo.gestorALMATRZ = gestorALMATRZ;
            EANDialogo.pcUsuExiControl = pcUsuExiControl;
            EANDialogo.plExistTRZ =true;
            EANDialogo.oGeneral=oGeneral;
            // Same single character from the agent's VAR string that DialogoTRZ receives.
            EANDialogo.pcLoteAnt = oAgente.getVAR().substring(30, 30 + 1);
            EANDialogo.gestorArt = gestorART;
            if (piShRecarga!=0) {
                EANDialogo.plRecarga = true;
            }
            EANDialogo.show(getFragmentManager(),"");
        }
        catch (Exception e) {
            Toast.makeText( getActivity(), "Error DialogoEAN", Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Rebuilds lista_xma from TmpXma joined to Articulos, with the default image from ARTIMG, and
     * installs a new adapter. When the no-traceability preferences apply to the current mode, it
     * appends the TmpXma2 rows, so traceable rows come first.
     */
    private void CargaPendiente() {

        String pcSQL1;
        String pcWhere=" ORDER BY  B.fiXma_Ind";

        // The ORDER BY chosen from piOrdenRec is only used in recarga mode; pedido mode sets it to
        // empty and orders in the query branches below. Example: piOrdenRec 5 keeps the default
        // order by fiXma_Ind.
        if (piShRecarga != 0) {

            if (piOrdenRec==1) {
                pcWhere=" ORDER BY B.fcXmaCodigo ,B.fiXmaPres";
            }
            else if (piOrdenRec==2) {
                pcWhere=" ORDER BY A.fcArtDes , B.fcXmaCodigo ,B.fiXmaPres ";
            }
            else if (piOrdenRec==3) {
                pcWhere=" ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese  ";
            }
            else if (piOrdenRec==4) {
                pcWhere=" ORDER BY A.fiArtDiv , A.fcArtDes , B.fcXmaCodigo ,B.fiXmaPres ";
            }
            else if (piOrdenRec==5) {
            }
            else if (piOrdenRec==6) {
                pcWhere=" ORDER BY A.fiArtSecc, A.fcArtDes , B.fcXmaCodigo ,B.fiXmaPres  ";
            }
        }
        else {
            pcWhere = "";
        }

        try {

            pcSQL1="SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiXma_Ind,"+
                    " B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin,A.fdArtMult,"+
                    "A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,"+
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img "+
                    "FROM (Articulos as A INNER JOIN TmpXma as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) " +
            "LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";

            // Pedido mode with Ordtrz orders by family, subfamily, code and presentation; without
            // Ordtrz it orders by code and presentation.
            if (plOrdTrz && piShRecarga==0) {
                if (plPeso) {
                    pcSQL1 = pcSQL1 + " WHERE TRIM(A.fcArtTipArt) = '2'";
                }
                pcSQL1=pcSQL1+ " ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese ";
            } else if (piShRecarga!=0) {
                // The recarga query adds A.fiArtSecc so the section ordering of piOrdenRec 6 can
                // apply.
                pcSQL1 = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiXma_Ind," +
                        " B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin,A.fdArtMult," +
                        "A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                        "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img , A.fiArtSecc " +
                        "FROM (Articulos as A INNER JOIN TmpXma as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) " +
                        "LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";
                if (plPeso) {
                    pcSQL1 = pcSQL1 + " WHERE TRIM(A.fcArtTipArt) = '2' ";
                }
                pcSQL1 = pcSQL1 + pcWhere;
            } else {
                if (plPeso) {
                    pcSQL1 = pcSQL1 + " WHERE TRIM(A.fcArtTipArt) = '2' ";
                }
                pcSQL1 = pcSQL1 + " ORDER BY A.fcArtCodigo, A.fiArtPrese";
            }
            // crXM is a field, reused by CargaNOPendiente, which runs after this cursor is closed.
            crXM = db.rawQuery( pcSQL1, null );
            lista_xma.clear();
            TmpXma xma;

            if (crXM.moveToFirst()) {
                do {

                    String pcArtDes,pcArtres;
                    String pcTipArt;

                    pcArtDes = crXM.getString(0);
                    pcArtres = crXM.getString(1);
                    pcTipArt = crXM.getString(2);

                    // Columns 14 to 18 hold the article's agrupación codes; NombreAgru turns each
                    // into a name, falling back to the general code and then to the default label.
                    String pcAgru1 = NombreAgru(crXM.getInt(14), oGeneral.getAgAlm(), "Und.Alm");
                    String pcAgru2 = NombreAgru(crXM.getInt(15), oGeneral.getAgBas(), "Und.Bas");
                    String pcAgru3 = NombreAgru(crXM.getInt(16), oGeneral.getAgLog(), "Und.Log");
                    String pcAgru4 = NombreAgru(crXM.getInt(17), oGeneral.getAgCom(), "Und.Com");
                    String pcAgru5 = NombreAgru(crXM.getInt(18), oGeneral.getAgCsm(), "Und.Csm");

                    // Quantity (column 7) is passed before units (column 6), and column 19 is the
                    // image file. The trailing 1 marks rows coming from TmpXma; CargaNOPendiente
                    // passes 0 for TmpXma2 rows.
                    xma = oTmpXma = new TmpXma(
                            crXM.getInt( 3 ),
                            crXM.getString( 4 ),
                            crXM.getInt( 5 ),
                            pcArtDes, pcArtres,
                            pcTipArt,
                            crXM.getFloat(7 ),
                            crXM.getFloat( 6 ),
                            piDeciCan,
                            crXM.getString( 19 ),
                            crXM.getFloat( 9 ),
                            crXM.getFloat( 10 ),
                            crXM.getFloat( 11 ),
                            crXM.getFloat( 12 ),
                            crXM.getFloat( 13 ),
                            pcAgru1,pcAgru2,pcAgru3,pcAgru4,pcAgru5, 1);
                    lista_xma.add( xma );
                } while (crXM.moveToNext());
            }
            crXM.close();

            // Appends the TmpXma2 lines after the TmpXma ones when LinNoTRZ applies in pedido mode
            // or LinNoTRZRec in recarga mode.
            if ((plLinSinTRZ && piShRecarga==0) || (plLinSinTRZRec && piShRecarga != 0)) {
                CargaNOPendiente();
            }

            // A new adapter is built on each reload; the click handlers cast the list's current
            // adapter, so they always see these rows.
            adapter = new LinXmAdapter(getActivity(), lista_xma, plSimple, (plSinPreparar) ? 0 : (plPreparadas) ? 1 : 0);
            lv1.setAdapter(adapter);
            // The keyboard is hidden after the reload so the scanner input is not covered.
            lv1.setSelectionFromTop(piPosition, piOffset);
            OcultaTeclado();
        }
        catch (Exception e) {
            Aviso(e.getMessage());
        }
    }

    /**
     * Same load as CargaPendiente but filtered by the search text, matched as a substring of the
     * description or the code. Unlike CargaPendiente it has no weight filter and does not hide the
     * keyboard.
     */
    private void CargaPendienteBus(String pcBus) {

        String pcSQL1;
        String pcWhere=" ORDER BY  B.fiXma_Ind";

        if (piShRecarga != 0) {

            if (piOrdenRec==1) {
                pcWhere=" ORDER BY B.fcXmaCodigo ,B.fiXmaPres";
            }
            else if (piOrdenRec==2) {
                pcWhere=" ORDER BY A.fcArtDes , B.fcXmaCodigo ,B.fiXmaPres ";
            }
            else if (piOrdenRec==3) {
                pcWhere=" ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese  ";
            }
            else if (piOrdenRec==4) {
                pcWhere=" ORDER BY A.fiArtDiv , A.fcArtDes , B.fcXmaCodigo ,B.fiXmaPres ";
            }
            else if (piOrdenRec==5) {
            }
            else if (piOrdenRec==6) {
                pcWhere=" ORDER BY A.fiArtSecc, A.fcArtDes , B.fcXmaCodigo ,B.fiXmaPres  ";
            }
        }
        else {
            pcWhere = "";
        }

        try {

            // Escapar comillas del texto buscado
            pcBus = pcBus.replace("'", "''");

            // Single quotes were doubled just above because the text is concatenated into the SQL
            // literal. Example: O'Neil becomes O''Neil inside the LIKE pattern.
            if (plOrdTrz && piShRecarga==0) {
                pcSQL1 = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiXma_Ind," +
                        " B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin,A.fdArtMult," +
                        "A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                        "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img " +
                        "FROM (Articulos as A INNER JOIN TmpXma as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) " +
                        "LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";
                pcSQL1=pcSQL1+" WHERE ( ";
                // The text is tried both in lower case against LOWER() and in upper case against
                // UPPER(), on both description and code.
                pcSQL1=pcSQL1+"(LOWER(A.fcArtDes) like '%"+pcBus.toLowerCase()+"%') "+
                        "or (UPPER(A.fcArtDes) like '%"+pcBus.toUpperCase()+"%') "+
                        "or (LOWER(A.fcArtCodigo) like '%"+pcBus.toLowerCase()+"%') "+
                        "or (UPPER(A.fcArtCodigo) like '%"+pcBus.toUpperCase()+"%') ";
                pcSQL1=pcSQL1+") ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese ";
            } else {
                if (piShRecarga!=0) {
                    pcSQL1 = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiXma_Ind," +
                            " B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin,A.fdArtMult," +
                            "A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                            "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img , A.fiArtSecc " +
                            "FROM (Articulos as A INNER JOIN TmpXma as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) " +
                            "LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";

                    pcSQL1=pcSQL1+" WHERE ( ";
                    pcSQL1=pcSQL1+"(LOWER(A.fcArtDes) like '%"+pcBus.toLowerCase()+"%') "+
                            "or (UPPER(A.fcArtDes) like '%"+pcBus.toUpperCase()+"%') "+
                            "or (LOWER(A.fcArtCodigo) like '%"+pcBus.toLowerCase()+"%') "+
                            "or (UPPER(A.fcArtCodigo) like '%"+pcBus.toUpperCase()+"%') ";
                    pcSQL1=pcSQL1+") "+pcWhere;
                }
                else {
                    pcSQL1 = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiXma_Ind," +
                            " B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin,A.fdArtMult," +
                            "A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                            "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img " +
                            "FROM (Articulos as A INNER JOIN TmpXma as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) " +
                            "LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";

                    pcSQL1=pcSQL1+" WHERE ( ";
                    pcSQL1=pcSQL1+"(LOWER(A.fcArtDes) like '%"+pcBus.toLowerCase()+"%') "+
                            "or (UPPER(A.fcArtDes) like '%"+pcBus.toUpperCase()+"%') "+
                            "or (LOWER(A.fcArtCodigo) like '%"+pcBus.toLowerCase()+"%') "+
                            "or (UPPER(A.fcArtCodigo) like '%"+pcBus.toUpperCase()+"%') ";
                    pcSQL1=pcSQL1+") ORDER BY A.fcArtCodigo, A.fiArtPrese";
                }
            }
            // Each search replaces the whole list and adapter, so clearing the search in
            // onQueryTextChange reloads the full list.
            crXM = db.rawQuery( pcSQL1, null );
            lista_xma.clear();
            TmpXma xma;

            if (crXM.moveToFirst()) {
                do {

                    String pcArtDes,pcArtres;
                    String pcTipArt;

                    pcArtDes = crXM.getString(0);
                    pcArtres = crXM.getString(1);
                    pcTipArt = crXM.getString(2);

                    String pcAgru1 = NombreAgru(crXM.getInt(14), oGeneral.getAgAlm(), "Und.Alm");
                    String pcAgru2 = NombreAgru(crXM.getInt(15), oGeneral.getAgBas(), "Und.Bas");
                    String pcAgru3 = NombreAgru(crXM.getInt(16), oGeneral.getAgLog(), "Und.Log");
                    String pcAgru4 = NombreAgru(crXM.getInt(17), oGeneral.getAgCom(), "Und.Com");
                    String pcAgru5 = NombreAgru(crXM.getInt(18), oGeneral.getAgCsm(), "Und.Csm");

                    xma = oTmpXma = new TmpXma(
                            crXM.getInt( 3 ),
                            crXM.getString( 4 ),
                            crXM.getInt( 5 ),
                            pcArtDes, pcArtres,
                            pcTipArt,
                            crXM.getFloat(7 ),
                            crXM.getFloat( 6 ),
                            piDeciCan,
                            crXM.getString( 19 ),
                            crXM.getFloat( 9 ),
                            crXM.getFloat( 10 ),
                            crXM.getFloat( 11 ),
                            crXM.getFloat( 12 ),
                            crXM.getFloat( 13 ),
                            pcAgru1,pcAgru2,pcAgru3,pcAgru4,pcAgru5, 1 );
                    lista_xma.add( xma );
                } while (crXM.moveToNext());
            }
            crXM.close();

            if ((plLinSinTRZ && piShRecarga==0) || (plLinSinTRZRec && piShRecarga != 0)) {
                CargaNOPendiente();
            }

            // The TmpXma2 rows are appended after the filtered query, without applying the search
            // text to them.
            adapter = new LinXmAdapter(getActivity(), lista_xma, plSimple, (plSinPreparar) ? 0 : (plPreparadas) ? 1 : 0);
            lv1.setAdapter(adapter);
            lv1.setSelectionFromTop(piPosition, piOffset);
        }
        catch (Exception e) {
            Aviso(e.getMessage());
        }
    }

    /**
     * Applies the TmpONE rows read for the current line. Each one is merged into TmpXml, the
     * pending quantities of the TmpXma line are reduced, and the line closes once nothing remains.
     * It then reloads the list or ends the screen. It relies on pcArticulo and piPress still
     * naming the line the dialog was opened for.
     */
    private void ValidaLinea() {
        try {
            Cursor crLOT;
            String pcSelect;
            float pdCanLIN=0;
            float pdUndLIN=0;
            float pdSinLIN=0;
            int i;

            // Guardamos en TmpXml los lotes leidos
            if ((oTmpXma = gestorXMA.Lee(pcArticulo,piPress))!=null) {

                String pcLote, pcFecCad, pcFecCon, pcFecEnv, pcFecFab;
                float pdCanSin;
                int piId, piNumLin;

                // Every TmpONE row is applied to the current line: a lote already in TmpXml for
                // this article is rewritten with ReGrabaXmlTrz, and a new lote gets a fresh id and
                // line number.
                pcSelect = "SELECT * FROM TmpONE";
                crLOT = db.rawQuery(pcSelect, null);
                if (crLOT.moveToFirst()) {
                    do {
                        pcLote = crLOT.getString( 4 );
                        pcFecCad = crLOT.getString( 5 );
                        pcFecCon = crLOT.getString( 6 );
                        pcFecEnv = crLOT.getString( 7 );
                        pcFecFab = crLOT.getString( 8 );

                        // Quantity and sin-quantity are rounded to piDeciCan decimals, and units
                        // to whole numbers, before summing, so the later subtraction compares
                        // rounded values.
                        float pdCan=MdShared.Redondea(crLOT.getFloat(11), piDeciCan);
                        float pdUND=MdShared.Redondea(crLOT.getInt(12), 0);
                        float pdCanSin2=MdShared.Redondea(crLOT.getFloat(13), piDeciCan);

                        pdCanLIN = pdCanLIN + pdCan;
                        pdUndLIN = pdUndLIN + pdUND;
                        pdSinLIN = pdSinLIN + pdCanSin2;

                        if (gestorXML.HayLote(pcArticulo,piPress,pcLote)) {
                            gestorXML.ReGrabaXmlTrz(pcArticulo,piPress,pdUND,pdCan,pcLote,pdCanSin2,piDeciCan);
                        }
                        else {
                            // NumLineaXml and siguienteID supply the line number and id of the
                            // inserted TmpXml row.
                            piNumLin = gestorXML.NumLineaXml(pcArticulo, piPress);
                            piId = gestorXML.siguienteID();
                            // The numeric fields are formatted into the SQL text; the article,
                            // lote and the four dates are bound as parameters.
                            String valoresIns = String.format(Locale.getDefault(),"%d",piId) + ",?," +
                                    piPress + "," + piNumLin + "," +
                                    MdShared.FloatToString(pdUND, 0) + "," +
                                    MdShared.FloatToString(pdCan, piDeciCan) + "," +
                                    "?,?,?,?,?, " +
                                    MdShared.FloatToString(pdCanSin2, piDeciCan) + ")";
                            String sqlInsert = "INSERT INTO TmpXml(" +
                                    "fiXml_Ind," +
                                    "fcXmlCodigo," +
                                    "fiXmlPres," +
                                    "fiXmlNum," +
                                    "fdXmlUnd," +
                                    "fdXmlCan," +
                                    "fcXmlLote," +
                                    "fcXmlFecCad," +
                                    "fcXmlFecCon," +
                                    "fcXmlFecEnv," +
                                    "fcXmlFecFab," +
                                    "fdXmlSin) VALUES (" + valoresIns;
                            db.execSQL(sqlInsert, new Object[] { pcArticulo, pcLote, pcFecCad, pcFecCon, pcFecEnv, pcFecFab });
                        }
                    } while (crLOT.moveToNext());
                }

                crLOT.close();

                // Remaining equals the line total minus what was read. Example: a line of 10 with
                // lotes of 4 and 6 leaves 0 and closes; with only 4 read, 6 remains and is written
                // back by ReGrabaXma.
                pdCanLIN = MdShared.Redondea(oTmpXma.getCan(), piDeciCan) - pdCanLIN;
                pdUndLIN = MdShared.Redondea(oTmpXma.getUnd(), 0) - pdUndLIN;
                pdCanSin = MdShared.Redondea(oTmpXma.getCanSin(), piDeciCan) - pdSinLIN;

                // An exact zero closes the line; any other remainder, including a negative one
                // from an over-read, is stored as the new pending amount.
                if (pdCanLIN==0) {
                    // For a recarga, Barajea distributes the TmpXml lotes of this article to the
                    // TrasLin lines before the TmpXma line is cancelled.
                    if (piShRecarga != 0) {
                        Barajea(pcArticulo, piPress);
                    }
                    // In recarga preparation the line is also removed from TmpXma2, which is the
                    // table that list is built from.
                    gestorXMA.AnulaXma(pcArticulo,piPress);
                    if (plPreparaREC) {
                        gestorXMA.BorrarNOpendientes(pcArticulo,piPress);
                    }
                    // getItemPosition returns -1 when the row is not listed, so nothing is removed
                    // in that case.
                    i=getItemPosition(pcArticulo,piPress);
                    if (i >= 0) {
                        lista_xma.remove(i);
                    }
                    if (lista_xma.size() >= 0) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    // Stores the remaining units, quantity and sin-quantity so the line stays
                    // pending with reduced totals.
                    gestorXMA.ReGrabaXma(pcArticulo,piPress,pdUndLIN,pdCanLIN,pdCanSin,piDeciCan);
                }
            }
            // Once a line has been validated, the recoverable copy of TmpXml is cleared with
            // AceraCopia and the recovery button disappears.
            if (btRecupera.getVisibility()==View.VISIBLE) {
                gestorXML.AceraCopia();
                btRecupera.setVisibility(View.GONE);
            }
            // Any row left in TmpXma reloads the list of the current mode. An empty TmpXma ends
            // the screen with OK only if the list has also emptied; PREPARADO is never sent from
            // here.
            pcSelect="SELECT * FROM TmpXma";
            crLOT=db.rawQuery(pcSelect, null);
            if (crLOT.moveToFirst()) {
                crLOT.close();
                if (plPreparaREC) {
                    CargaListadoRecargas();
                }
                else {
                    CargaPendiente();
                }
            } else {
                crLOT.close();
                if (lista_xma.size() <= 0) {
                    Salida("OK");
                }
            }
        }
        catch (Exception e) {
            Aviso("ValidaLinea() "+e.getMessage());
        }
    }

    /**
     * Assigns the lotes read for one article to the TrasLin lines of the current recarga, in line
     * order. Each traceable line gets its share of TmpXml lotes as TrasLinTRZ rows, the almacén
     * traceability stock is moved, and the used lotes are deducted from TmpXml. A line whose share
     * cannot be fully covered has its assignments cancelled.
     */
    private void Barajea(String pcArticu, Integer piPres) {

        String pcSQL;
        Cursor cra, cr2;

        try {

            // Selects every TrasLin line of this recarga for the article and presentation, ordered
            // by line number, so earlier lines consume the lotes first.
            pcSQL = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm"+
                    " FROM TrasLin"+
                    " WHERE TrasLin.fiTralNum = "+String.format(Locale.getDefault(),"%d",piShRecarga)+
                    " AND TrasLin.fcTralArti = ?"+
                    " AND TrasLin.fiTralPress = "+String.format(Locale.getDefault(),"%03d",piPres)+
                    " ORDER BY TrasLin.fiTralLin";

            cra = db.rawQuery(pcSQL, new String[] { pcArticu });
            if (cra.moveToFirst()) {
                do {

                    //	sacamos la cantidad
                    float pdCant, dCanCSM;
                    int piUnd;
                    String fcTralArti;
                    int fiTralPress, fiTralLin;

                    fcTralArti = cra.getString(0);
                    fiTralPress = cra.getInt(1);
                    pdCant = cra.getFloat(2);
                    piUnd = (int) cra.getFloat(3);
                    fiTralLin = cra.getInt(4);
                    dCanCSM = cra.getFloat(5);

                    // Only articles found by leeArt and whose traceability field is "1" take part;
                    // other lines are skipped.
                    boolean plPasa = (leeArt(fcTralArti,String.format(Locale.getDefault(),"%03d",fiTralPress)));

                    if (plPasa && oArticulo.getTrz().trim().equals("1")) {

                        // LineaTRZCompleta receives the line's quantity, units, consumption
                        // quantity and article data. When islValor1() is false, getdValor1() is
                        // used as the quantity still to cover.
                        oByRef = gestorTRASLinTRZ.LineaTRZCompleta(piShRecarga, fiTralLin, pdCant, piUnd, dCanCSM, oArticulo.getTipArt(), oArticulo.getMult(), oArticulo.getGEsUnd());

                        if (!oByRef.islValor1()) {
                            pdCant =oByRef.getdValor1();

                            //	Ahora leemos el TmpXml
                            String pcXmlLote, pcFecCad, pcFecCon, pcFecEnv, pcFecFab;
                            int piNum;
                            float pdImp;
                            boolean plPedido = false;
                            int piLineas = 0;
                            float dAcumidos = 0;

                            pcSQL = "SELECT * FROM TmpXml"+
                                    " WHERE TmpXml.fcXmlCodigo  = ? "+
                                    " AND TmpXml.fiXmlPres = "+
                                    String.format(Locale.getDefault(),"%03d",oArticulo.getPrese());

                            // A negative quantity is handled by its absolute value, with plPedido
                            // remembering that signs must be flipped when writing. Example: -4 is
                            // handled as 4 and later written as -4.
                            if (pdCant<0) {
                                pdImp=0-pdCant;
                                plPedido=true;
                            }
                            else {
                                pdImp=pdCant;
                            }

                            cr2 = db.rawQuery(pcSQL, new String[] { oArticulo.getCodigo() });
                            if (cr2.moveToFirst()) {
                                do {

                                    // Lotes are consumed in TmpXml order until the accumulated
                                    // amount reaches the quantity needed; the loop then stops.
                                    if (dAcumidos < pdImp) {

                                        float pdCanLote;
                                        float pdUndLote;

                                        pcXmlLote = cr2.getString(6);
                                        pcFecCad = cr2.getString(7);
                                        pcFecCon = cr2.getString(8);
                                        pcFecEnv = cr2.getString(9);
                                        pcFecFab = cr2.getString(10);
                                        piNum = cr2.getInt(3);
                                        pdUndLote = cr2.getFloat(4);
                                        pdCanLote = cr2.getFloat(5);

                                        // For a negative line the lote's units are negated,
                                        // matching the sign of the quantity written.
                                        if (pdCant<0) {
                                            pdUndLote=0-pdUndLote;
                                        }

                                        // Lotes with no quantity left are skipped. From a larger
                                        // lote only the missing amount is taken. Example: 7 needed
                                        // from lotes of 5 and 4 takes 5, then 2.
                                        if (pdCanLote > 0) {
                                            float pdCanMovAux;
                                            if (pdCanLote > (pdImp - dAcumidos)) {
                                                pdCanMovAux = pdImp - dAcumidos;
                                            } else {
                                                pdCanMovAux = pdCanLote;
                                            }

                                            piLineas = piLineas + 1;   // numero de lote

                                            // cantidad con signo para el movimiento
                                            float pdCanMovim = pdCanMovAux;
                                            // The movement keeps the sign of the original line
                                            // quantity; the lote deduction below uses the unsigned
                                            // amount.
                                            if (plPedido) {
                                                pdCanMovim=0-pdCanMovAux;
                                            }

                                            // grabamos el tralintrz
                                            pcSQL = String.format(Locale.getDefault(),"%d",piShRecarga) + "," +
                                                    String.format(Locale.getDefault(),"%d",fiTralLin) + "," +
                                                    String.format(Locale.getDefault(),"%d",piLineas) + "," +
                                                    MdShared.FloatToString(pdUndLote, 0) + "," +
                                                    MdShared.FloatToString(0, 4) + "," +
                                                    MdShared.FloatToString(pdCanMovim, piDeciCan) + "," +
                                                    "?,?,?,?,?)";

                                            // piLineas numbers the TrasLinTRZ rows of this TrasLin
                                            // line from 1 in the order the lotes were used; the
                                            // units written are the lote's whole units.
                                            pcSQL = "INSERT INTO TrasLinTRZ(" +
                                                    "fiTrzlCod," +
                                                    "fiTrzlLin," +
                                                    "fiTrzlNum," +
                                                    "fdTrzlUnd," +
                                                    "fdTrzlSinMulti," +
                                                    "fdTrzlCan," +
                                                    "fcTrzlLote," +
                                                    "fcTrzlFecCad," +
                                                    "fcTrzlFecCon," +
                                                    "fcTrzlFecEnv," +
                                                    "fcTrzlFecFab) VALUES (" + pcSQL;

                                            db.execSQL(pcSQL, new Object[] { pcXmlLote, pcFecCad, pcFecCon, pcFecEnv, pcFecFab });

                                            // Bajamos el stock de trazabilidad de los almacenes
                                            if (oArticulo.getTrz().trim().equals("1") && (!pcXmlLote.trim().equals(""))) {
                                                // Only lotes with a non-blank code move almacén
                                                // traceability stock; the code is padded to width 20
                                                // with MdShared.LPAD before ActuAlmaTRZ.
                                                gestorALMATRZ.ActuAlmaTRZ(pcArticu, piPres, MdShared.LPAD(pcXmlLote, 20), pcFecCad, pcFecCon, pcFecEnv, pcFecFab, pdCanMovim, Float.valueOf(0), Float.valueOf(0), "R", Float.valueOf(0),Float.valueOf(0), Float.valueOf(0), "D", "R", oGeneral.getDeciCan(),"0");
                                            }

                                            //	Ahora fixeamos el lote de XML
                                            float pdCanResto = pdCanLote - pdCanMovAux;
                                            // A lote used up completely is deleted from TmpXml;
                                            // otherwise its quantity is reduced. Example: 2 taken
                                            // from a lote of 4 leaves 2.
                                            if (pdCanResto == 0) {
                                                // Hay que borrar la linea
                                                pcSQL = "DELETE FROM TmpXml" +
                                                        " WHERE fcXmlCodigo  = ? " +
                                                        " AND fiXmlPres = " +
                                                        String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) +
                                                        " AND fiXmlNum = " +
                                                        String.format(Locale.getDefault(), "%d", piNum) +
                                                        " AND fcXmlLote = ?";
                                                db.execSQL(pcSQL, new Object[] { oArticulo.getCodigo(), pcXmlLote });
                                            } else {
                                                pcSQL = "UPDATE TmpXml SET " +
                                                        " fdXmlCan = " + MdShared.FloatToString(pdCanResto, piDeciCan) +
                                                        " WHERE TmpXml.fcXmlCodigo = ? " +
                                                        " AND fiXmlPres = " +
                                                        String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) +
                                                        " AND fiXmlNum = " +
                                                        String.format(Locale.getDefault(), "%d", piNum) +
                                                        " AND fcXmlLote = ?";
                                                db.execSQL(pcSQL, new Object[] { oArticulo.getCodigo(), pcXmlLote });
                                            }
                                            // The accumulated amount drives the stop test above
                                            // and the coverage check after the loop.
                                            dAcumidos = dAcumidos + pdCanMovAux;
                                        }
                                    }
                                    else { break; }
                                } while (cr2.moveToNext());
                            }

                            cr2.close();

                            // If the lotes ran out before covering the line, its TrasLinTRZ rows
                            // and almacén lote movements are cancelled through AnulaLinea and
                            // AnuLinLotesTras.
                            if (dAcumidos < pdImp) {
                                gestorTRASLinTRZ.AnulaLinea(piShRecarga, fiTralLin);
                                gestorALMATRZ.AnuLinLotesTras(piShRecarga, "V", fiTralLin, piDeciCan);
                            }
                        }
                    }

                } while (cra.moveToNext());
            }
            cra.close();

        }
        catch (Exception e)  {
            AvisoYN("ERROR Barajeando", e.getMessage(), getActivity());
        }
    }

    /**
     * Opens the writable database through GestorBD; onCreateView stops if this returns false.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;
        }
        catch (Exception e) {
            Toast.makeText( getActivity(), " AbrirBD() " + e.getMessage(), Toast.LENGTH_LONG ).show();
            return false;
        }
    }

    /**
     * Every gestor is built on the same db handle, so their reads and writes share one connection,
     * which Salida closes.
     */
    private void CargaGestores(){
        try {
            gestorGEN = new GestorGeneral(db);
            gestorONE = new GestorTmpONE(db);
            gestorXMA = new GestorTmpXma(db);
            gestorXML = new GestorTmpXml(db);
            gestorART = new GestorArt(db);
            gestorTRASLin = new GestorTrasLIN(db);
            gestorTRASLinTRZ = new GestorTrasLinTRZ(db);
            gestorALMATRZ = new GestorAlmacenTRZ(db);
            gestorAgente = new GestorAgente(db);
        }
        catch (Exception e) {
            Toast.makeText( getActivity(), "CargaGestores() "+e.getMessage(), Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Loads the general settings that the rest of onCreateView reads; a failure makes onCreateView
     * show an Aviso and stop.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            return true;
        }
        catch (Exception e) {
            Toast.makeText( getActivity(), "CargaGenerales() "+e.getMessage(), Toast.LENGTH_LONG ).show();
            return false;
        }
    }

    /**
     * Loads the agent whose code comes from the general settings; the result is false when no
     * agent is found.
     */
    private boolean CargaAgente() {
        try {
            oAgente = gestorAgente.leeAgente( oGeneral.getAge() );
            return oAgente != null;
        }
        catch (Exception e) {
            Toast.makeText( getActivity(), "CargaAgente() "+e.getMessage(), Toast.LENGTH_LONG ).show();
            return false;
        }
    }

    /**
     * Loads the article and presentation into oArticulo, which Barajea reads. Failure and absence
     * both return false, so callers treat them as an unknown article.
     */
    private boolean leeArt(String pcArticu, String piPrese) {
        try {
            oArticulo = gestorART.leeArt( pcArticu, piPrese, true );
            return oArticulo != null;
        }
        catch (Exception e) {
            Toast.makeText( getActivity(), "leeArt() "+e.getMessage(), Toast.LENGTH_LONG ).show();
            return false;
        }
    }

    /**
     * Ends the screen with a Resultado extra. The database and its helper are closed first, so no
     * query may follow this call. If anything throws, the activity is still finished, without a
     * result.
     */
    private void Salida(String pcResultado) {
        try {

            if (db != null) {
                db.close();
                myBDAdapter.close();
            }

            Intent returnIntent = new Intent();
            returnIntent.putExtra("Resultado",pcResultado);
            // The result is always RESULT_OK; the outcome travels only in the Resultado extra.
            getActivity().setResult(Activity.RESULT_OK,returnIntent);
            getActivity().finish();
        }
        catch (Exception e) {
            Toast.makeText( getActivity(), "Salida() "+e.getMessage(), Toast.LENGTH_LONG ).show();
            getActivity().finish();
        }
    }

    /**
     * Reads ordering and excess preferences. For the order flags the last true one wins. Example:
     * desest and famest both true give piOrden 2.
     */
    public void CargaParametros2() {
        try {
            SharedPreferences prfs = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);

            piOrden=0;

            boolean plLeido = prfs.getBoolean("codest", false);
            if (plLeido) piOrden = 0;
            plLeido = prfs.getBoolean("desest", false);
            if (plLeido) piOrden = 1;
            plLeido = prfs.getBoolean("famest", false);
            if (plLeido) piOrden = 2;
            plLeido = prfs.getBoolean("ultest", false);
            if (plLeido) piOrden = 3;

            // EanExce and EanExceRec drive the excess check in DialogoTRZ and are passed on to
            // both scan dialogs.
            plEANExce = prfs.getBoolean("EanExce",false);
            plEANExceRec = prfs.getBoolean("EanExceRec",false);

            plOrdTrz = prfs.getBoolean("Ordtrz", false);
            plTRZLista = prfs.getBoolean("trzlista",false);
        }
        catch (Exception e) {
            Toast.makeText( getActivity(), "CargaParametros2() "+e.getMessage(), Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Shows a non-cancelable message with a single Aceptar button; unlike DialogoAviso it does not
     * block the caller.
     */
    public void Aviso(String msg) {

        pcResp="";

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Ejemplo Soft)");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton){
                pcResp="";
                dialog.cancel();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Hides the soft keyboard for the window and for the focused view, if any; called after list
     * reloads so the list stays visible.
     */
    public void OcultaTeclado() {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        if ( v!= null) inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Accept-only variant of DialogoAviso that blocks the caller with a nested Looper.loop. The
     * Aceptar button dismisses and posts to the handler field, and the loop ends when that
     * handler's callback throws.
     */
    public void AvisoPARA(String pcTitulo,String pcMj1,String pcMj2) {

        TextView tvTit, tvMsj1, tvMsj2;
        LinearLayout lyYN, lyAcep;

        try {
            customDialog = new Dialog( getActivity(), R.style.Theme_Dialog_Translucent );
            customDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            customDialog.setCancelable(false);
            customDialog.setContentView( R.layout.dialogo_comun );
            Button btAcep=(Button)customDialog.findViewById(R.id.btAceptar);
            tvTit=(TextView)customDialog.findViewById(R.id.tvTitulo);
            tvMsj1=(TextView)customDialog.findViewById(R.id.tvMsj1);
            tvMsj2=(TextView)customDialog.findViewById(R.id.tvMsj2);
            lyYN=(LinearLayout)customDialog.findViewById(R.id.lyBtYN);
            lyAcep=(LinearLayout)customDialog.findViewById(R.id.lyBtAcep);

            tvTit.setText(pcTitulo);
            tvMsj1.setText(pcMj1);
            tvMsj2.setText(pcMj2);

            tvMsj1.setText(pcMj1);

            lyYN.setVisibility(View.GONE);
            lyAcep.setVisibility(View.VISIBLE);

            btAcep.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    customDialog.dismiss();
                    handler.sendMessage( handler.obtainMessage() );
                }
            } );

            customDialog.show();

            try {
                Looper.loop();
            } catch( RuntimeException e2 ) {
                customDialog.dismiss();
            }

        }
        catch (Exception e) {
            Toast.makeText( getActivity(), "AvisoPARA() "+e.getMessage(), Toast.LENGTH_LONG ).show();
            customDialog.dismiss();
        }
    }

    /**
     * Returns the index of the last row whose trimmed code and presentation match, or -1 when none
     * do.
     */
    public int getItemPosition(String pcArti, int piPrese) {

        int posi=-1;

        for(int i=0; i<lista_xma.size(); i++) {

            if (lista_xma.get(i).getArti().trim().equals(pcArti.trim()) && lista_xma.get(i).getPress()==piPrese) {
                posi=i;
            }
        }
        return posi;
    }

    /**
     * Commas become dots before parsing, and any text that is not a plain integer throws
     * NumberFormatException. Example: "3,0" becomes "3.0", fails, shows the toast and returns 0.
     */
    private int StringToInteger(String pcStringNUMB) {
        int piSalida = 0;
        try {
            piSalida = Integer.parseInt(pcStringNUMB.trim().replace(",", "."));
        } catch (NumberFormatException nfe) {
            Toast.makeText( getActivity(), "StringToInteger() "+nfe.getMessage(), Toast.LENGTH_LONG ).show();
        }
        return piSalida;
    }

    /**
     * Blocking yes/no question with the platform AlertDialog. Each button sets plResul and posts
     * to a local handler that throws, ending the nested Looper.loop. The answer is read from
     * plResul after the loop exits; if building the dialog fails, the previous value of plResul is
     * returned.
     */
    public boolean AvisoYN(String msg1, String msg2, final Context context) {
        try {
            // The handler is local and final, so each call has its own and the buttons of this
            // dialog cannot end another dialog's loop.
            final Handler handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message mesg) {
                    throw new RuntimeException();
                }
            });

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(msg1);
            builder.setMessage(msg2);

            builder.setPositiveButton("SI",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            plResul=true;
                            handler.sendMessage(handler.obtainMessage());
                        }
                    });
            builder.setNegativeButton("NO",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            plResul=false;
                            handler.sendMessage(handler.obtainMessage());
                        }
                    });
            builder.show();
            try {
                Looper.loop();
            } catch (RuntimeException e2) {
            }
            return plResul;

        } catch (Exception e) {
            Toast.makeText( getActivity(), "AvisoYN() "+e.getMessage(), Toast.LENGTH_LONG ).show();
            return plResul;
        }
    }

    /**
     * Shows the recovery button only when gestorXML reports a saved copy.
     */
    private void TestRecupera() {
        try {

            if (gestorXML.HayCopia()) {
                btRecupera.setVisibility(View.VISIBLE);
            }
            else {
                btRecupera.setVisibility(View.GONE);
            }
        }
        catch (Exception e)  {
            Toast.makeText( getActivity(), "TestRecupera() " + e.getMessage(), Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Restores TmpXml from its copy, discards the copy and hides the button. It then reloads the
     * list of the current mode, or ends with OK when TmpXma has no rows left.
     */
    private void Recupera() {
        try {
            Cursor crLOT;
            String pcSelect;

            gestorXML.Recupera(piDeciCan);
            gestorXML.AceraCopia();
            btRecupera.setVisibility(View.GONE);
            pcSelect="SELECT * FROM TmpXma";
            crLOT=db.rawQuery(pcSelect, null);
            if (crLOT.moveToFirst()) {
                crLOT.close();
                if (plPreparaREC) {
                    CargaListadoRecargas();
                }
                else {
                    CargaPendiente();
                }
            } else {
                crLOT.close();
                Salida("OK");
            }
        }
        catch (Exception e) {
            Toast.makeText( getActivity(), "Recupera() " + e.getMessage(), Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Appends the TmpXma2 lines to lista_xma without clearing it, so it must run after a loader
     * has filled the TmpXma rows. Rows carry 0 as the flag before the TrasLin line number, so the
     * click handlers prepare them directly instead of opening DialogoTRZ.
     */
    private void CargaNOPendiente() {

        String pcSQL1;

        try {

            // With Ordtrz the rows follow family, subfamily, code and presentation; otherwise code
            // and presentation. The weight filter is not applied to these rows.
            if (plOrdTrz) {
                pcSQL1 = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiXma_Ind," +
                        " B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin,A.fdArtMult," +
                        "A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                        "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img , B.fiXmaNumLin " +
                        "FROM (Articulos as A INNER JOIN TmpXma2 as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) " +
                        "LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";

                pcSQL1 = pcSQL1 + " ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
            } else {
                pcSQL1 = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiXma_Ind," +
                        " B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin,A.fdArtMult," +
                        "A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                        "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img , B.fiXmaNumLin " +
                        "FROM (Articulos as A INNER JOIN TmpXma2 as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) " +
                        "LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1";
                pcSQL1 = pcSQL1 + " ORDER BY A.fcArtCodigo, A.fiArtPrese";
            }
            crXM = db.rawQuery(pcSQL1, null);
            TmpXma xma;

            if (crXM.moveToFirst()) {
                do {

                    String pcArtDes, pcArtres;
                    String pcTipArt;

                    pcArtDes = crXM.getString(0);
                    pcArtres = crXM.getString(1);
                    pcTipArt = crXM.getString(2);

                    String pcAgru1 = NombreAgru(crXM.getInt(14), oGeneral.getAgAlm(), "Und.Alm");
                    String pcAgru2 = NombreAgru(crXM.getInt(15), oGeneral.getAgBas(), "Und.Bas");
                    String pcAgru3 = NombreAgru(crXM.getInt(16), oGeneral.getAgLog(), "Und.Log");
                    String pcAgru4 = NombreAgru(crXM.getInt(17), oGeneral.getAgCom(), "Und.Com");
                    String pcAgru5 = NombreAgru(crXM.getInt(18), oGeneral.getAgCsm(), "Und.Csm");

                    // Column 20 (fiXmaNumLin) is passed as the line number that the adapter
                    // returns to gestorTRASLin.Preparar.
                    xma = oTmpXma = new TmpXma(
                            crXM.getInt(3),
                            crXM.getString(4),
                            crXM.getInt(5),
                            pcArtDes, pcArtres,
                            pcTipArt,
                            crXM.getFloat(7),
                            crXM.getFloat(6),
                            piDeciCan,
                            crXM.getString(19),
                            crXM.getFloat(9),
                            crXM.getFloat(10),
                            crXM.getFloat(11),
                            crXM.getFloat(12),
                            crXM.getFloat(13),
                            pcAgru1, pcAgru2, pcAgru3, pcAgru4, pcAgru5, 0,crXM.getInt(20));

                    lista_xma.add(xma);
                } while (crXM.moveToNext());
            }
            crXM.close();
        }
        catch (Exception e) {
            Aviso(e.getMessage());
        }
    }

    /**
     * Rebuilds TmpXma2 from the PEDIDOSLIN lines of the current pedido that have fcTrz '0' and
     * fcTeleventa '0'. It keeps only lines marked "R" that meet the pending rule below. Quantities
     * are added up per article and presentation, so each pair has one TmpXma2 row.
     */
    private void GrabaNoPendiente() {

        String pcSQL1="";
        String pcSelect;
        Cursor crXM1;
        int piItem=0;

        // gestorXMA.Acerado2() runs before anything is inserted, and piItem numbers the new rows
        // from 1.
        gestorXMA.Acerado2();

        // The pedido and serie are bound as parameters; the other key parts are concatenated. The
        // terminal is parsed with Long.parseLong, so a non-numeric value throws out to
        // onCreateView's catch.
        pcSQL1="SELECT fiLinea , fiSubLinea , fcArticulo , fiPress, fcRecu, fdCANCsm,"+
                "      fcCOE, fiCoETip, fcOfe, fiOfeTip, fcPrE, fiPrETipo, fcClaveLP, "+
                "     fcSiUnd, fdCan "+
                " FROM PEDIDOSLIN PL "+
                " WHERE PL.fcPed = ?"+
                " AND PL.fiEje = " + piShEjer +
                " AND PL.fcSer = ?"+
                " AND PL.fiCen = " + piShCentro +
                " AND PL.fiTer = " + Long.parseLong(pcShEmisor.trim()) +
                " AND PL.fdNum = " + pdShNumero +
                " AND PL.fcTrz = '0' "+
                " AND fcTeleventa = '0' ";

        crXM= db.rawQuery( pcSQL1, new String[] { pcShPedido, pcShSerie } );

        if (crXM.moveToFirst()) {

            do {

                int piSubLinea=crXM.getInt(1);
                String pcRecu=crXM.getString(4);

                // Only lines whose fcRecu trims to "R" are considered.
                if (pcRecu.trim().equals("R")) {

                    int piOfeTipo=crXM.getInt(9);
                    int piPreTipo=crXM.getInt(11);
                    String pcCLP=crXM.getString(12);

                    // A line counts when its sublínea is 0, its offer type is 3 or 7, its price
                    // type is 3, 7 or 12, or it has a non-blank fcClaveLP.
                    boolean plPend=(piSubLinea==0 || piOfeTipo==3 || piOfeTipo==7 || piPreTipo==3 ||
                            piPreTipo==7 || piPreTipo==12 || (!pcCLP.trim().equals("")));

                    if (plPend) {

                        boolean plNuevoReg = true;
                        float pdCan=0;

                        // Looks for an existing row by trimmed code and numeric presentation to
                        // decide between insert and accumulate.
                        pcSelect = "Select * FROM  TmpXma2"+
                                " where TRIM(fcXmaCodigo) = ?"+
                                " AND fiXmaPres = "+crXM.getInt(3);
                        crXM1 = db.rawQuery(pcSelect, new String[] { crXM.getString(2).trim() });

                        // Example: a second pending line of 3 for an article already holding 2
                        // gives 5; column 4 of TmpXma2 is read elsewhere in this class as the
                        // pending quantity.
                        if (crXM1.moveToFirst()) {
                            plNuevoReg = false;
                            pdCan = crXM.getFloat(14) + crXM1.getFloat(4);
                        }
                        crXM1.close();

                        if (plNuevoReg) {

                            piItem=piItem+1;

                            // The first line of an article inserts a row with 0 units, the line's
                            // fdCan as quantity, and 0 sin-quantity.
                            pcSelect="INSERT INTO TmpXma2("+
                                    "fiXma_Ind,"+
                                    "fcXmaCodigo,"+
                                    "fiXmaPres,"+
                                    "fdXmaUnd,"+
                                    "fdXmaCan,"+
                                    "fdXmaSin) VALUES ("+

                                    piItem+", ?,"
                                    +String.format(Locale.getDefault(),"%03d",crXM.getInt(3))
                                    +" ," +
                                    MdShared.FloatToString(0, 0)+
                                    " ,"+
                                    MdShared.FloatToString(crXM.getFloat(14), piDeciCan)+
                                    " ,"+
                                    MdShared.FloatToString(0, piDeciCan)+
                                    ")";

                            db.execSQL(pcSelect, new Object[] { crXM.getString(2) });
                        }
                        else {
                            // Actualizamos TmpXma2
                            pcSelect ="UPDATE TmpXma2 SET fdXmaCan = "+ MdShared.FloatToString(pdCan,piDeciCan)+
                                    " WHERE TmpXma2.fcXmaCodigo = ?"+
                                    " AND TmpXma2.fiXmaPres = "+
                                    String.format(Locale.getDefault(),"%03d",crXM.getInt(3));

                            // Later lines of the same article overwrite the quantity with the
                            // accumulated total computed above.
                            db.execSQL(pcSelect, new Object[] { crXM.getString(2) });
                        }
                    }
                }

            } while (crXM.moveToNext());
        }
        crXM.close();
    }

    /**
     * Reads the list and mode preferences. piOrdenRec follows a fixed priority: RecCod 1, RecFam
     * 3, RecDiv 4, RecCar 5, RecDes 2 (true when absent), then RecSec 6. So section order only
     * applies when RecDes is explicitly false.
     */
    public void leeParametros() {
        SharedPreferences prfs = getActivity().getSharedPreferences( "parametros", Context.MODE_PRIVATE );
        plLinSinTRZ = prfs.getBoolean("LinNoTRZ",false);
        plLinSinTRZRec = prfs.getBoolean("LinNoTRZRec",false);
        plSimple = prfs.getBoolean("simple",false);
        plAutoSinTRZ = prfs.getBoolean("chkAutoSinTRZ",false);

        // Example: RecFam and RecSec both true give 3. With none set, RecDes defaults to true and
        // gives 2.
        if (prfs.getBoolean("RecCod",false)) {
            piOrdenRec=1;
        } else if (prfs.getBoolean("RecFam",false)) {
            piOrdenRec=3;
        } else if (prfs.getBoolean("RecDiv",false)) {
            piOrdenRec=4;
        } else if (prfs.getBoolean("RecCar",false)) {
            piOrdenRec=5;
        } else if (prfs.getBoolean("RecDes",true)) {
            piOrdenRec=2;
        } else if (prfs.getBoolean("RecSec",false)) {
            piOrdenRec=6;
        }
    }

    /**
     * Rebuilds lista_xma from TmpXma2 for recarga preparation, optionally limited to weight
     * articles, and installs a new adapter. Rows carry the article's fcArtTrz as their flag and
     * the TrasLin line number. chkPeso is shown only when a weight article has been seen.
     */
    private void CargaListadoRecargas() {

        String pcSQL1;

        try {

            // Both branches select the same columns. The query has no ORDER BY, so rows come back
            // in whatever order SQLite returns.
            if (plPeso) {
                pcSQL1 = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiXma_Ind," +
                        " B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin,A.fdArtMult," +
                        "A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                        "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img ,A.fcArtTrz, B.fiXmaNumLin, A.fcArtTipArt  " +
                        "FROM (Articulos as A INNER JOIN TmpXma2 as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres)  " +
                        "LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";
                pcSQL1 = pcSQL1 + " WHERE TRIM(A.fcArtTipArt) = '2'";
            }
            else {
                pcSQL1 = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiXma_Ind," +
                        " B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin,A.fdArtMult," +
                        "A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                        "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img ,A.fcArtTrz, B.fiXmaNumLin, A.fcArtTipArt  " +
                        "FROM (Articulos as A INNER JOIN TmpXma2 as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres)  " +
                        "LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";
            }

            crXM = db.rawQuery( pcSQL1, null );
            lista_xma.clear();
            TmpXma xma;

            if (crXM.moveToFirst()) {
                do {

                    String pcArtDes,pcArtres;
                    String pcTipArt;

                    pcArtDes = crXM.getString(0);
                    pcArtres = crXM.getString(1);
                    pcTipArt = crXM.getString(2);

                    String pcAgru1 = NombreAgru(crXM.getInt(14), oGeneral.getAgAlm(), "Und.Alm");
                    String pcAgru2 = NombreAgru(crXM.getInt(15), oGeneral.getAgBas(), "Und.Bas");
                    String pcAgru3 = NombreAgru(crXM.getInt(16), oGeneral.getAgLog(), "Und.Log");
                    String pcAgru4 = NombreAgru(crXM.getInt(17), oGeneral.getAgCom(), "Und.Com");
                    String pcAgru5 = NombreAgru(crXM.getInt(18), oGeneral.getAgCsm(), "Und.Csm");

                    // Column 20 (fcArtTrz) becomes the row flag, so a traceable article opens
                    // DialogoTRZ on tap; column 21 is the TrasLin line number.
                    xma = oTmpXma = new TmpXma(
                            crXM.getInt( 3 ),
                            crXM.getString( 4 ),
                            crXM.getInt( 5 ),
                            pcArtDes, pcArtres,
                            pcTipArt,
                            crXM.getFloat(7 ),
                            crXM.getFloat( 6 ),
                            piDeciCan,
                            crXM.getString( 19 ),
                            crXM.getFloat( 9 ),
                            crXM.getFloat( 10 ),
                            crXM.getFloat( 11 ),
                            crXM.getFloat( 12 ),
                            crXM.getFloat( 13 ),
                            pcAgru1,pcAgru2,pcAgru3,pcAgru4,pcAgru5, crXM.getInt( 20 ), crXM.getInt( 21 ));
                    lista_xma.add( xma );

                    // Column 22 repeats the article type; type "2" marks a weight article and lets
                    // chkPeso appear.
                    if (crXM.getString( 22 ).trim().equals("2") ) {
                        plHaypeso=true;
                    }

                } while (crXM.moveToNext());
            }
            crXM.close();

            // The adapter is recreated and the scroll position restored from piPosition and
            // piOffset.
            adapter = new LinXmAdapter(getActivity(), lista_xma, plSimple, (plSinPreparar) ? 0 : (plPreparadas) ? 1 : 0);
            lv1.setAdapter(adapter);
            lv1.setSelectionFromTop(piPosition, piOffset);

            OcultaTeclado();

            // The weight box appears only in this recarga flow and in CargaRecarga; other loaders
            // leave its visibility as it was.
            if (plHaypeso) {
                chkPeso.setVisibility(View.VISIBLE);
            }
            else {
                chkPeso.setVisibility(View.GONE);
            }

        }
        catch (Exception e) {
            Aviso(e.getMessage());
        }
    }

    /**
     * Search variant of CargaListadoRecargas: the text is matched as a substring of description or
     * code in both letter cases, and the weight filter is added with AND.
     */
    private void CargaListadoRecargasBus(String pcBus) {

        String pcSQL1;

        try {

            // Escapar comillas del texto buscado
            pcBus = pcBus.replace("'", "''");

            // The query does not select column 22, so searching never changes plHaypeso or the
            // visibility of chkPeso.
            pcSQL1="SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiXma_Ind,"+
                    " B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin,A.fdArtMult,"+
                    "A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,"+
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img ,A.fcArtTrz, B.fiXmaNumLin "+
                    " FROM (Articulos as A INNER JOIN TmpXma2 as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) "+
                    "LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1  ";

            pcSQL1=pcSQL1+" WHERE ( ";
            pcSQL1=pcSQL1+"(LOWER(A.fcArtDes) like '%"+pcBus.toLowerCase()+"%') "+
                    "or (UPPER(A.fcArtDes) like '%"+pcBus.toUpperCase()+"%') "+
                    "or (LOWER(A.fcArtCodigo) like '%"+pcBus.toLowerCase()+"%') "+
                    "or (UPPER(A.fcArtCodigo) like '%"+pcBus.toUpperCase()+"%') ";
            pcSQL1=pcSQL1+")";

            // The weight condition is appended after the closing parenthesis of the search group,
            // so it restricts every alternative.
            if (plPeso) {
                pcSQL1=pcSQL1+" AND TRIM(A.fcArtTipArt) = '2'";
            }

            crXM = db.rawQuery( pcSQL1, null );
            lista_xma.clear();
            TmpXma xma;

            if (crXM.moveToFirst()) {
                do {

                    String pcArtDes,pcArtres;
                    String pcTipArt;

                    pcArtDes = crXM.getString(0);
                    pcArtres = crXM.getString(1);
                    pcTipArt = crXM.getString(2);

                    String pcAgru1 = NombreAgru(crXM.getInt(14), oGeneral.getAgAlm(), "Und.Alm");
                    String pcAgru2 = NombreAgru(crXM.getInt(15), oGeneral.getAgBas(), "Und.Bas");
                    String pcAgru3 = NombreAgru(crXM.getInt(16), oGeneral.getAgLog(), "Und.Log");
                    String pcAgru4 = NombreAgru(crXM.getInt(17), oGeneral.getAgCom(), "Und.Com");
                    String pcAgru5 = NombreAgru(crXM.getInt(18), oGeneral.getAgCsm(), "Und.Csm");

                    xma = oTmpXma = new TmpXma(
                            crXM.getInt( 3 ),
                            crXM.getString( 4 ),
                            crXM.getInt( 5 ),
                            pcArtDes, pcArtres,
                            pcTipArt,
                            crXM.getFloat(7 ),
                            crXM.getFloat( 6 ),
                            piDeciCan,
                            crXM.getString( 19 ),
                            crXM.getFloat( 9 ),
                            crXM.getFloat( 10 ),
                            crXM.getFloat( 11 ),
                            crXM.getFloat( 12 ),
                            crXM.getFloat( 13 ),
                            pcAgru1,pcAgru2,pcAgru3,pcAgru4,pcAgru5, crXM.getInt( 20 ), crXM.getInt( 21 ));
                    lista_xma.add( xma );
                } while (crXM.moveToNext());
            }
            crXM.close();

            adapter = new LinXmAdapter(getActivity(), lista_xma, plSimple, (plSinPreparar) ? 0 : (plPreparadas) ? 1 : 0);
            lv1.setAdapter(adapter);
            lv1.setSelectionFromTop(piPosition, piOffset);
        }
        catch (Exception e) {
            Aviso(e.getMessage());
        }
    }

    /**
     * Rebuilds TmpXma2 from the unprepared TrasLin lines of the current recarga, one row per
     * article and presentation, inserted in the chosen ORDER BY. Example: lines of 2 and 5 for one
     * article give one row of 7, which keeps the line number of whichever line came first.
     */
    private void CargaRecarga() {

        String pcSQL1="";
        String pcSQL2="";
        Cursor cra;
        int piItem=0;
        String pcOrdenRec=" ORDER BY T.fiTralLin ";

        try {

            // Same piOrdenRec mapping as the list queries. Ordering by fiTralLin stays in force
            // for 5 and for any value outside 1 to 6.
            if (piOrdenRec==1) {
                pcOrdenRec=" ORDER BY T.fcTralArti, T.fiTralPress ";
            }
            else if (piOrdenRec==2) {
                pcOrdenRec=" ORDER BY A.fcArtDes, T.fcTralArti, T.fiTralPress ";
            }
            else if (piOrdenRec==3) {
                pcOrdenRec=" ORDER BY A.fiArtFam, A.fiArtSubf, T.fcTralArti, T.fiTralPress   ";
            }
            else if (piOrdenRec==4) {
                pcOrdenRec=" ORDER BY A.fiArtDiv, A.fcArtDes, T.fcTralArti, T.fiTralPress ";
            }
            else if (piOrdenRec==5) {

            }
            else if (piOrdenRec==6) {
                pcOrdenRec=" ORDER BY A.fiArtSecc, A.fcArtDes, T.fcTralArti, T.fiTralPress ";
            }

            // Recorre las lineas de TRASLIN sin preparar: si el articulo
            //    ya esta en TmpXma2 acumula la cantidad, si no lo da de alta.
            gestorXMA.Acerado2();

            // Only lines with fcTralPreparada trimmed to '0' are taken, so lines already prepared
            // never reach TmpXma2.
            pcSQL1="SELECT T.fiTralLin ,T.fcTralArti, T.fiTralPress,  T.fdTralCan , A.fcArtDes," +
                    " A.fiArtFam, A.fiArtDiv, A.fcArtTrz, A.fiArtSecc, T.fcTralTipArt"+
                    "   FROM TRASLIN AS T" +
                    " INNER JOIN ARTICULOS AS A " +
                    " ON T.fcTralArti = A.fcArtCodigo" +
                    " AND T.fiTralPress = A.fiArtPrese" +
                    "  WHERE fiTralNum = "+piShRecarga+
                    " AND TRIM(fcTralPreparada) = '0'";
            pcSQL2 = pcSQL1 + pcOrdenRec;

            cra = db.rawQuery(pcSQL2, null);

            if (cra.moveToFirst()) { do {

                int piIndice;

                // gestorXMA.Lee2 returns null when the pair is not yet in TmpXma2. That decides
                // between a new row and accumulating into the existing one.
                if ( (oTmpXma = gestorXMA.Lee2(cra.getString(1),cra.getInt(2)))==null)   {
                    piItem=piItem+1;

                    //  Lo metemos en TmpXma2
                    piIndice=piItem;

                    // piItem gives new rows consecutive fiXma_Ind values in the order of the
                    // query, so that index follows the chosen ordering.
                    pcSQL1="INSERT INTO TmpXma2("+
                            "fiXma_Ind,"+
                            "fcXmaCodigo,"+
                            "fiXmaPres,"+
                            "fdXmaUnd,"+
                            "fdXmaCan,"+
                            "fdXmaSin," +
                            "fiXmaNumLin) VALUES ("+

                            piIndice+", ?,"
                            +String.format(Locale.getDefault(),"%03d",cra.getInt(2))
                            +" ," +
                            MdShared.FloatToString(0, 0)+
                            " ,"+
                            MdShared.FloatToString(cra.getFloat(3), piDeciCan)+
                            " ,"+
                            MdShared.FloatToString(0, piDeciCan)+
                            ", "+cra.getInt(0)+")";

                    db.execSQL(pcSQL1, new Object[] { cra.getString(1) });

                    // A TrasLin type "2" line marks that a weight article exists in this recarga.
                    if (cra.getString(9).trim().equals("2")) {
                        plHaypeso=true;
                    }
                }
                else {
                    // Actualizamos TmpXma2
                    float pdUND,pdCanTot,pdSinTot;
                    // Only the quantity accumulates; units and sin-quantity are rewritten with the
                    // values already stored.
                    pdCanTot=cra.getFloat(3) + oTmpXma.getCan();
                    pdUND=0 + oTmpXma.getUnd();
                    pdSinTot=0 + oTmpXma.getCanSin();

                    pcSQL1="UPDATE TmpXma2 SET fdXmaUnd = " +
                            MdShared.FloatToString(pdUND, 0)+" ,"+
                            "fdXmaCan = "+MdShared.FloatToString(pdCanTot, piDeciCan)+" ,"+
                            "fdXmaSin = "+MdShared.FloatToString(pdSinTot, piDeciCan)+
                            " WHERE TmpXma2.fcXmaCodigo = ?"+
                            " AND TmpXma2.fiXmaPres = "+
                            String.format(Locale.getDefault(),"%03d",cra.getInt(2));
                    db.execSQL(pcSQL1, new Object[] { cra.getString(1) });
                }

            } while (cra.moveToNext());
            }
            cra.close();

        }
        catch (Exception e) {
            Toast.makeText(getActivity(), "cargando parametros " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds the search action to the menu. Each submit or text change reloads the list of the
     * current view, with the full list for blank text and the matching search loader otherwise.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.frm_lineaspedido, menu);

        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) myActionMenuItem.getActionView();
        String pcSerchTxt="Buscar\u2026";
        mSearchView.setQueryHint(pcSerchTxt);
        // Submit and text change do the same work, so the list filters while typing.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                try {
                    if (query.trim().equals("")) {
                        if (plVerPreparadas) {
                            VerLinPreparadas();
                        }
                        else {
                            if (plPreparaREC) {
                                CargaListadoRecargas();
                            }
                            else {
                                CargaPendiente();
                            }
                        }
                    }
                    else {
                        if (plVerPreparadas) {
                            VerLinPreparadasBUS(query);
                        }
                        else {
                            if (plPreparaREC) {
                                CargaListadoRecargasBus(query);
                            }
                            else {
                                CargaPendienteBus(query);
                            }
                        }
                    }
                } catch (Exception e) {
                    Aviso(e.getMessage());
                }
                // Returns false for the submit and the text change, leaving the default SearchView
                // behaviour in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    if (newText.trim().equals("")) {
                        if (plVerPreparadas) {
                            VerLinPreparadas();
                        }
                        else {
                            if (plPreparaREC) {
                                CargaListadoRecargas();
                            }
                            else {
                                CargaPendiente();
                            }
                        }
                    }
                    else {
                        if (plVerPreparadas) {
                            VerLinPreparadasBUS(newText);
                        }
                        else {
                            if (plPreparaREC) {
                                CargaListadoRecargasBus(newText);
                            }
                            else {
                                CargaPendienteBus(newText);
                            }
                        }
                    }
                }
                catch (Exception e) {
                    Aviso(e.getMessage());
                }
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the TrasLin lines of the current recarga already marked prepared ('1'), with the
     * weight filter when checked. Rows are numbered 1, 2, 3 in query order, and the adapter is
     * replaced, but the scroll position is not restored.
     */
    public void VerLinPreparadas() {

        try {
            String pcSQL1;
            int piOrden = 0;

            // TRASLIN columns are mapped into the same positions the TmpXma loaders use, so one
            // TmpXma constructor serves both; column 20 is fcArtTrz.
            pcSQL1 = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiTral_Ind," +
                    " B.fcTralArti, B.fiTralPress, B.fdTralUndCan, " +
                    "B.fdTralCan, B.fcTralPreparada," +
                    "A.fdArtMult," +
                    "A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img ," +
                    "A.fcArtTrz  " +
                    "FROM (Articulos as A INNER JOIN TRASLIN as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress)  " +
                    "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                    "Where fiTralNum = " + piShRecarga + " AND fcTralPreparada = '1'";

            if (plPeso) {
                pcSQL1 = pcSQL1 + " AND TRIM(A.fcArtTipArt) = '2'";
            }

            Cursor cra = db.rawQuery(pcSQL1, null);
            lista_xma.clear();
            TmpXma xmaLista;

            if (cra.moveToFirst()) {
                do {
                    String pcArtDes, pcArtres;
                    String pcTipArt;

                    // The local piOrden numbers the rows; it is separate from the piOrden field
                    // read from preferences.
                    piOrden = piOrden + 1;
                    pcArtDes = cra.getString(0);
                    pcArtres = cra.getString(1);
                    pcTipArt = cra.getString(2);

                    String pcAgru1;
                    String pcAgru2;
                    String pcAgru3;
                    String pcAgru4;
                    String pcAgru5;

                    pcAgru1 = NombreAgru(cra.getInt(14), oGeneral.getAgAlm(), "Und.Alm");
                    pcAgru2 = NombreAgru(cra.getInt(15), oGeneral.getAgBas(), "Und.Bas");
                    pcAgru3 = NombreAgru(cra.getInt(16), oGeneral.getAgLog(), "Und.Log");
                    pcAgru4 = NombreAgru(cra.getInt(17), oGeneral.getAgCom(), "Und.Com");
                    pcAgru5 = NombreAgru(cra.getInt(18), oGeneral.getAgCsm(), "Und.Csm");

                    xmaLista = oTmpXma = new TmpXma(
                            piOrden,
                            cra.getString( 4 ),
                            cra.getInt( 5 ),
                            pcArtDes,
                            pcArtres,
                            pcTipArt,
                            cra.getFloat( 7 ),
                            cra.getFloat( 6 ),
                            piDeciCan,
                            cra.getString( 19 ),
                            cra.getFloat( 9 ),
                            cra.getFloat( 10 ),
                            cra.getFloat( 11 ),
                            cra.getFloat( 12 ),
                            cra.getFloat( 13 ),
                            pcAgru1,
                            pcAgru2,
                            pcAgru3,
                            pcAgru4,
                            pcAgru5,
                            cra.getInt( 20 ),
                            1
                    );
                    lista_xma.add(xmaLista);
                } while (cra.moveToNext());
            }
            cra.close();

            // These rows are informational; the click handlers return early while plVerPreparadas
            // is true.
            adapter = new LinXmAdapter(getActivity(), lista_xma, plSimple, (plSinPreparar) ? 0 : (plPreparadas) ? 1 : 0);
            lv1.setAdapter(adapter);

        } catch (Exception e) {
            Toast.makeText( getActivity(), "(VerLinPreparadas)",Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * Search variant of VerLinPreparadas: quotes are doubled and the text is matched in
     * description or code, in both letter cases, among the prepared lines.
     */
    public void VerLinPreparadasBUS(String pcBus) {

        try {
            String pcSQL1;
            int piOrden = 0;

            // Escapar comillas del texto buscado
            pcBus = pcBus.replace("'", "''");

            pcSQL1 = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiTral_Ind," +
                    " B.fcTralArti, B.fiTralPress, B.fdTralUndCan, " +
                    "B.fdTralCan, B.fcTralPreparada," +
                    "A.fdArtMult," +
                    "A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img ," +
                    "A.fcArtTrz  " +
                    "FROM (Articulos as A INNER JOIN TRASLIN as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress)  " +
                    "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                    "Where fiTralNum = " + piShRecarga + " AND fcTralPreparada = '1' ";

            pcSQL1 = pcSQL1 + " AND ( ";
            pcSQL1 = pcSQL1 + "(LOWER(A.fcArtDes) like '%" + pcBus.toLowerCase() + "%') " +
                    "or (UPPER(A.fcArtDes) like '%" + pcBus.toUpperCase() + "%') " +
                    "or (LOWER(A.fcArtCodigo) like '%" + pcBus.toLowerCase() + "%') " +
                    "or (UPPER(A.fcArtCodigo) like '%" + pcBus.toUpperCase() + "%') ";
            pcSQL1 = pcSQL1 + ")";

            if (plPeso) {
                pcSQL1 = pcSQL1 + " AND TRIM(A.fcArtTipArt) = '2'";
            }

            Cursor cra = db.rawQuery(pcSQL1, null);
            lista_xma.clear();
            TmpXma xmaLista;

            if (cra.moveToFirst()) {
                do {
                    String pcArtDes, pcArtres;
                    String pcTipArt;

                    piOrden = piOrden + 1;
                    pcArtDes = cra.getString(0);
                    pcArtres = cra.getString(1);
                    pcTipArt = cra.getString(2);

                    String pcAgru1;
                    String pcAgru2;
                    String pcAgru3;
                    String pcAgru4;
                    String pcAgru5;

                    pcAgru1 = NombreAgru(cra.getInt(14), oGeneral.getAgAlm(), "Und.Alm");
                    pcAgru2 = NombreAgru(cra.getInt(15), oGeneral.getAgBas(), "Und.Bas");
                    pcAgru3 = NombreAgru(cra.getInt(16), oGeneral.getAgLog(), "Und.Log");
                    pcAgru4 = NombreAgru(cra.getInt(17), oGeneral.getAgCom(), "Und.Com");
                    pcAgru5 = NombreAgru(cra.getInt(18), oGeneral.getAgCsm(), "Und.Csm");

                    xmaLista = oTmpXma = new TmpXma(
                            piOrden,
                            cra.getString( 4 ),
                            cra.getInt( 5 ),
                            pcArtDes,
                            pcArtres,
                            pcTipArt,
                            cra.getFloat( 7 ),
                            cra.getFloat( 6 ),
                            piDeciCan,
                            cra.getString( 19 ),
                            cra.getFloat( 9 ),
                            cra.getFloat( 10 ),
                            cra.getFloat( 11 ),
                            cra.getFloat( 12 ),
                            cra.getFloat( 13 ),
                            pcAgru1,
                            pcAgru2,
                            pcAgru3,
                            pcAgru4,
                            pcAgru5,
                            cra.getInt( 20 ),
                            1
                    );
                    lista_xma.add(xmaLista);
                } while (cra.moveToNext());
            }
            cra.close();

            adapter = new LinXmAdapter(getActivity(), lista_xma, plSimple, (plSinPreparar) ? 0 : (plPreparadas) ? 1 : 0);
            lv1.setAdapter(adapter);

        } catch (Exception e) {
            Toast.makeText( getActivity(), "(VerLinPreparadas)",Toast.LENGTH_SHORT ).show();
        }
    }

    // Devuelve el nombre de la agrupacion (o la general si no tiene); si no hay, el nombre por defecto
    private String NombreAgru(int piAgrupacion,int piGeneral, String pcNombre) {

        // A lookup happens only when the article or the general setting has a code. The article's
        // code wins over the general one; with both 0 the default label is returned. Example:
        // article 0 and general 4 read agrupación 4.
        if ((piAgrupacion != 0) || (piGeneral != 0)) {
            try {

                String sql = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + ((piAgrupacion == 0) ? piGeneral : piAgrupacion);

                Cursor cra = db.rawQuery(sql, null);
                // If several rows match, the last name read is kept; if none match, the default
                // label stays.
                if (cra.moveToFirst()) {
                    do {
                        pcNombre = cra.getString( 0 );
                    } while (cra.moveToNext());
                }

                cra.close();
            }
            catch (Exception e) {
                Toast.makeText(getActivity(), "Error NombreAgru", Toast.LENGTH_LONG).show();
                return pcNombre;
            }
        }
        return pcNombre;
    }

    /**
     * Asks for the key before manual preparation; the dialog gets the general settings and answers
     * through setOnFINSubmitListener.
     */
    private void DialogoClave() {

        DialogoClave diaClave = new DialogoClave();
        diaClave.mListener = this;
        diaClave.ogeneral=oGeneral;
        diaClave.setCancelable(false);
        diaClave.show(getFragmentManager(), "");
    }

    /**
     * Only a confirmed key acts. TmpXma2 is emptied and every row flagged 0 leaves the list. The
     * screen ends if nothing traceable remains, and a refused key changes nothing.
     */
    @Override
    public void setOnFINSubmitListener(boolean plOk) {
        if (plOk) {
            try {

                db.delete("TmpXma2",null,null);
                // Walks backwards so removals do not shift the indices still to be checked.
                // Example: with rows flagged 1, 0, 0, indices 2 and 1 go and row 0 stays.
                for (int counter = lista_xma.size() - 1; counter >= 0; counter--) {
                    if (adapter.getSinTRZ(counter) == 0) {
                        lista_xma.remove(counter);
                    }
                }

                if (lista_xma.size() > 0) {
                    adapter.notifyDataSetChanged();
                }
                else {
                    if (plSinPeparar) {
                        Salida("PREPARADO");
                    } else {
                        Salida("OK");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
