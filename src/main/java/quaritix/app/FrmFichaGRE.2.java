package quaritix.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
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
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorNECli;
import quaritix.bbdd.GestorOrdRutas;
import quaritix.bbdd.GestorTmpIvas;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.PedidosCab;
import quaritix.ficha.ObservableScrollView;
import quaritix.ficha.ScrollViewListener;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoAcotaFicha;

/**
 * Fragment that shows the product sheet of one order. It has a fixed column and a scrolling part,
 * both scroll views report to this listener, and it offers a sort selector and a filter dialog.
 */
public class FrmFichaGRE extends Fragment
        implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    // Parametros compartidos
    private static String pcFichaCriterio;
    private static String pcModi;
    private static String pcShEmisor;
    private static String pcShEmpresa;
    private static String pcShPedido;
    private static String pcShSerie;
    private static String pcShURL;
    private static String pcshDelegacion;
    private static float pdShNumero;
    private static int piShCentro;
    private static int piShEjer;

    // Views and data objects
    private ObservableScrollView sc1 = null;
    private ObservableScrollView sc2 = null;
    TableLayout tabCabFija;
    TableLayout tabCabScroll;
    TableLayout tabLinFija;
    TableLayout tabLinScroll;
    private LinearLayout lyPie;
    private Button btCancelar;
    private Button btnEstad;
    private TableRow.LayoutParams wrapWrapTableRowParams;

    private General oGeneral;
    private Agente oAgente;
    private PedidosCab oPedidosCab;
    private Cliente oCliente;

    // Anchos de columnas de la tabla
    private int[] tabLinFijaWidths = {30, 7};      // Columnas de Detalle

    private int[] scrollableColumnWidths = {30, 7};

    private int piDE, piXXOrden, piXXRuta;
    private int piPantawidth, piPantaheight;
    private float pfPantaDensity;
    private int piTabNego, piTivCli;
    /**
     * This is the default height in pixels. onCreateView lowers it to 60 or 40 on small screens.
     */
    private int fixedRowHeight = 80;
    private int fixedHeaderHeight = 80;
    private String pcWSAgente, pcDos;

    // Gestores de base de datos
    private GestorArt gestorART;
    private GestorNECli gestorNECli;
    private GestorOrdRutas gestorORDRUT;
    private String pcCli;
    private String pcCliEnvio;
    private GestorTmpIvas gestorTMPIVAS;
    private String pcTipoTRZ;
    private String pcProvNota;

    private String pcOrden = "";
    public TextView tvOrdena;
    Spinner spOrdena;
    private final String[] Orden = {"Codigo", "Descripcion"};
    private ArrayAdapter<String> OrdenAdapter;
    private final ArrayList<String> ArrOrden = new ArrayList<>();

    private String pcFiltro = "";
    boolean plYaAviso = false;
    public DialogoAcotaFicha.Acotaciones myListener;
    int piSSpOrden;
    private boolean plNotaE = false;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pantalla_ficha, container, false);

        lyPie = view.findViewById(R.id.lyPie);

        tvOrdena = (TextView) view.findViewById(R.id.tvOrdena);

        spOrdena = view.findViewById(R.id.spOrdena);

        // Opciones de spinner

        try {
            ArrOrden.addAll(Arrays.asList(Orden));

            OrdenAdapter = new ArrayAdapter<>
                    (getActivity(), R.layout.item_spficha, ArrOrden);

            OrdenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spOrdena.setAdapter(OrdenAdapter);

        } catch (Exception e) {
            AvisoChulo("Gesti\u00f3n de ficha", "Error cargando spinnerOrd", "");
        }

        // Highlights the ordering label while the dropdown is open and restores it on close.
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
            // Position 1 is "Descripcion" and any other position is "Codigo", matching the order
            // of the Orden array. With plNotaE set, the clauses sort on FichaGreN columns;
            // otherwise they sort on FichaGre columns.
            public void onItemSelected(AdapterView<?> parent, View v, int posicion, long id) {


                // tipos de orden
                String pcOrden_aux = " ORDER BY FichaGREN.fiChagNFam, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";

                // codigo
                if (posicion != 1) {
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

                    if (plNotaE) {
                        pcOrden_aux = " ORDER BY Familias.fcFamNom, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                    } else {
                        pcOrden_aux = " ORDER BY Familias.fcFamNom, FichaGre.fcChagArt, FichaGre.fiChagPress";
                    }

                    //0-Divisiones, 1-Familias, 2-Grupos, 3-Secciones, 4-Fabricantes, 5-Marcas
                    if (pcFichaCriterio.trim().equals("0")) {
                        if (plNotaE) {
                            pcOrden_aux = " ORDER BY Divisiones.fcInlNom, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        } else {
                            pcOrden_aux = " ORDER BY Divisiones.fcInlNom, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                    }

                    if (pcFichaCriterio.trim().equals("1")) {
                        if (plNotaE) {
                            pcOrden_aux = " ORDER BY Familias.fcFamNom, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        } else {
                            pcOrden_aux = " ORDER BY Familias.fcFamNom, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                    }

                    if (pcFichaCriterio.trim().equals("2")) {
                        if (plNotaE) {
                            pcOrden_aux = " ORDER BY Grupos.fcGruNombre, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        } else {
                            pcOrden_aux = " ORDER BY Grupos.fcGruNombre, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                    }

                    if (pcFichaCriterio.trim().equals("3")) {
                        if (plNotaE) {
                            pcOrden_aux = " ORDER BY Secciones.fcSecDescripcion, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        } else {
                            pcOrden_aux = " ORDER BY Secciones.fcSecDescripcion, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                    }

                    if (pcFichaCriterio.trim().equals("4")) {
                        if (plNotaE) {
                            pcOrden_aux = " ORDER BY Fabricantes.fcFabNombre, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        } else {
                            pcOrden_aux = " ORDER BY Fabricantes.fcFabNombre, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                    }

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

                    pcOrden = pcOrden_aux;

                    LimpiarFicha();

                    CargaFicha();

                    // grabar en el shared preferences
                    GrabaParamShared();
                }


                // The label highlight is reset after every selection, whether or not the order
                // changed.
                pintacolorTV(false);

            }

            public void onNothingSelected(AdapterView<?> parent) {
                pintacolorTV(false);
            }
        });

        // Listener del dialogo de acotaciones

        myListener = new DialogoAcotaFicha.Acotaciones() {
            @Override
            public void finDialogoCC(String valores, boolean Aplicar) {

                // Only an applied dialog with a changed, trimmed filter reloads the sheet. Any
                // exception, including a null valores, is swallowed without a message.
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
            public void onClick(View view) {
                Salida();
            }
        });

        btnEstad = view.findViewById(R.id.btnEstad);

        btnEstad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                consultaEstadisticas();
            }
        });

        wrapWrapTableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        // Obtenemos el tama\u00f1o de la pantalla.

        DisplayMetrics physicalMetrics = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(physicalMetrics);

        // These hold pixel counts, not dpi, despite the variable names.
        float ydpi = physicalMetrics.heightPixels;
        float xdpi = physicalMetrics.widthPixels;
        pfPantaDensity = physicalMetrics.density;
        piPantawidth = (int) xdpi;
        piPantaheight = (int) ydpi;

        // A screen counts as small when either side is under 1000 px. At density 2.0 or more, rows
        // are 60 px high, otherwise 40. For example, 720x1280 at density 2.0 gives 60. Widths
        // become 8*4+3 = 35 and 11.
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
        sc1.setScrollViewListener(this);
        sc2 = view.findViewById(R.id.sc2);
        sc2.setScrollViewListener(this);

        tabCabFija = view.findViewById(R.id.table_headerf);
        tabCabScroll = view.findViewById(R.id.table_headers);
        tabLinFija = view.findViewById(R.id.fixed_column);
        tabLinScroll = view.findViewById(R.id.scrollable_part);


        // proceso principal
        if (AbrirBD()) {

            leeParametros();

            // Cargar los gestores

            CargaGestores();

            // Tabla general
            if (CargaGenerales()) {
                pcCliEnvio = oGeneral.getSelCli();
                // Takes the 13th character of getFun(), which is index 12. A value shorter than 13
                // characters throws StringIndexOutOfBoundsException.
                pcTipoTRZ = oGeneral.getFun().substring(12, 13);

                if (CargaAgente()) {

                    // Cargar la tabla de renta

                    CargaTabRenta();

                    pcWSAgente = oAgente.getcVarWS();

                    // Leer los datos del pedido en si
                    if (leePedido(pcShPedido, piShEjer, pcShSerie,
                            piShCentro, Integer.parseInt(pcShEmisor), pdShNumero)) {

                        AjustarCeldas();

                        pcCli = oPedidosCab.getCliente();
                        piDE = oPedidosCab.getDE();
                        pcProvNota = oPedidosCab.getProveedor();
                        // A non-blank provider marks the order as an entry note. This switches
                        // every ordering clause to the FichaGreN columns.
                        if (!pcProvNota.trim().equals("")) {
                            plNotaE = true;
                        }

                        piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());

                        pcDos = oPedidosCab.getDos();

                        // Ruta y orden de visita segun el tipo de envio
                        piXXRuta = 0;
                        piXXOrden = 0;
                        // Send type "2" takes the route from getRutRepa and type "3" from
                        // getRutMov. Any other type leaves both route and visit order at 0.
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

                        if (CargaCliente()) {

                            // Si es nota de entrada y el cliente origen del pedido esta vinculado a un proveedor
                            // su tarifa es el numero tarifa de NECLI
                            if ((pcProvNota.equals(""))) {
                                piTabNego = oCliente.getTabNego();
                            } else {
                                // esta vinculado?
                                if (gestorNECli.VinculadoCli(oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", oCliente.getDE())) != 0) {
                                    piTabNego = gestorNECli.TabNego(pcProvNota, oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", oCliente.getDE()));
                                }
                            }

                            AceraFamilias();


                            // Si hay parametros guardados se restaura la ordenacion
                            if (LeeParamShared()) {
                                // The stored order is applied through the spinner, so the sheet is
                                // loaded by the selection listener rather than by the CargaFicha
                                // call in the else branch.
                                spOrdena.setSelection(piSSpOrden);
                            } else {

                                // Carga inicial de la ficha

                                if (!CargaFicha()) {
                                    AvisoChulo("Gesti\u00f3n de ficha",
                                            "Error Cargando datos ficha", "");
                                }

                            }

                        } else {
                            AvisoChulo("Gesti\u00f3n de ficha", "Error Carga cliente", "");
                        }

                        // Abrir la pantalla de notificaciones
                        if (TieneNotifica()) {
                            Intent itent = new Intent(getActivity(), FrmNotificaciones.class);
                            // Entrada automatica: plAutomati a true

                            itent.putExtra("pcShURL", pcShURL);
                            itent.putExtra("pcPantalla", "FrmFichaGRE");
                            itent.putExtra("pcCliente", pcCli);
                            // Company and delegation are passed as ints, so both shared strings
                            // must parse as numbers.
                            itent.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
                            itent.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
                            itent.putExtra("piEjercicio", piShEjer);
                            itent.putExtra("piDE", piDE);
                            itent.putExtra("piAge", oAgente.getCodigo());
                            itent.putExtra("plAutomati", true);

                            ReturnNoti.launch(itent);

                        }

                        // damos aviso de que tiene reservas
                        String xcText = gestorART.TieneReservas(pcCli, piDE);

                        // A blank text means the client has no reservations, so no dialog is
                        // shown.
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

        OcultaTeclado();

        // The list is filled only when no warning has been flagged and pcModi is not "1". pcModi
        // must be non-null.
        if (!plYaAviso && !pcModi.equals("1")) {

            llenalist();

        }

        return view;

    }

}
