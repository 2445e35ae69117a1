/*
 * Shows the customer route list as an ExpandableListView with one group per RUTAS row and its
 * ORDRUT customers as children, and passes the customer the user picks to the host activity.
 * onCreateView opens the database, builds the gestores, reads the General and Agente rows, works
 * out the daily, solo-cobro and weekday settings, fills the two spinners, registers every listener
 * and draws the first list through PantaINI. Each redraw is CargaRutero, which rebuilds
 * lista_rutas sorted by QueryOrden and filtered by the acota spinner, followed by Dibuja, which
 * binds a new AdaptadorRuta over that list. The flags plCreando, plRuteroCargado and plINIPintado
 * decide which spinner events reload the list. piVista, piPosRuta, piPosCli and piIndex track the
 * open group, the last tapped child and the checked row.
 */
package quaritix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import quaritix.adapters.AdaptadorRuta;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorEntrega;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorOrdRutas;
import quaritix.beans.Agente;
import quaritix.beans.Entrega;
import quaritix.beans.General;
import quaritix.beans.OrdRutas;
import quaritix.beans.Rutas;

public class FrmRutero extends Fragment{

    //----------------------------------------------------------------------------------------------
    // VARIABLES DE CONTROL
    //----------------------------------------------------------------------------------------------

    private int piVista = -1;
    /**
     * Group and child of the last tapped customer, or -1 for none; the acota listener re-expands
     * and selects them after a reload, and btnSalir resets them.
     */
    private int piPosRuta = -1;
    private int piPosCli = -1;

    /**
     * Copied from Varios indexes 9 and 10 in PantaINI; in daily mode with the liquidator flag on,
     * a "0" makes CargaRutero drop QP rows (pcVerPar) or QI rows (pcVerImpar).
     */
    private String pcVerPar = "1";
    private String pcVerImpar = "1";

    // Control para que NO intente cambiar de ruta/cliente cuando inicia
    private boolean plCreando = true;
    /**
     * btnBuscar sets this when it has already reloaded and its setSelection(0) will still raise an
     * acota event; that event then only clears it. PantaINI also clears it.
     */
    private boolean plINIPintado = false;
    /**
     * False from onCreateView until setUserVisibleHint(true); while false, both spinner listeners
     * skip the reload, so selection events raised while the adapters are attached don't rebuild
     * the list again.
     */
    private boolean plRuteroCargado = false;

    /**
     * Raised around the blocking dialog of a child long-click; a child click that arrives while it
     * is true only lowers it and opens nothing.
     */
    private boolean plPulLarga = false;

    /**
     * True when Plus index 9 is "3"; CargaRutero then keeps only rows whose rebuilt visit flags
     * have "1" at index 3, which TienePCOB sets.
     */
    private boolean plSoloCobro = false;


    //----------------------------------------------------------------------------------------------
    // GENERICAS
    //----------------------------------------------------------------------------------------------

    private String pcQuery;
    /**
     * Answer of the last DialogoAviso: true for the Si button, false for No. Callers read it right
     * after DialogoAviso returns.
     */
    private boolean plResul;

    /**
     * Calendar.DAY_OF_WEEK of General's work date, so Sunday is 1 and Saturday 7. It is compared
     * as text with ORDRUT.fcOrdDiaSem in every daily query and in HechoAlgo.
     */
    private int piDiaSem;
    /**
     * Daily mode: CargaRutero and Visitar take ORDRUT rows by weekday instead of by route code.
     */
    private boolean plVisDiaria;
    /**
     * SelCli from General, always compared trimmed. "1" hides the search button and the Orden
     * Visita entry; "2" and "3" choose how Visitar and the long-click find and save the next
     * visit.
     */
    private String pcCliEnvio;

    /**
     * 999 marks that the next accepted Aviso must finish the activity; CerrarActivity sets it and
     * PonerFoco checks it.
     */
    private int piFoco;
    /**
     * Flat list position of the checked child row. Every handler unchecks it before checking a new
     * one, so at most one row stays checked.
     */
    private int piIndex;


    //----------------------------------------------------------------------------------------------
    // Controles
    //----------------------------------------------------------------------------------------------

    private LinearLayout lyCab;
    private Spinner spOrden;
    private Spinner spAcota;
    private Button btnSalir;
    private Button btnBuscar;

    private ExpandableListView explv;


    //----------------------------------------------------------------------------------------------
    // GESTORES
    //----------------------------------------------------------------------------------------------

    private GestorBD myBDAdapter;
    /**
     * Writable database from GestorBD. All raw queries here and every gestor built in
     * CargaGestores use it; Salida closes it.
     */
    private SQLiteDatabase db;

    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorOrdRutas gestorORDRUTAS;
    private GestorEntrega gestorENT;

    private Agente oAgente;
    private General oGeneral;

    private Rutas oRutas;
    /**
     * A new list is built on each CargaRutero. AdaptadorRuta instances made anywhere in this class
     * wrap it, so list group and child positions index straight into it.
     */
    private ArrayList<Rutas> lista_rutas;

    private OrdRutas oOrdRutas;
    /**
     * Rows for the route being read. A new list is created after each route, so every Rutas keeps
     * its own list.
     */
    private ArrayList<OrdRutas> lista_ordrutas;

    private Entrega oEntrega;

    // Guarda la pos en el spinner que vaya pulsando por si se regenera
    private int piPosAcotaSp;
    /**
     * Both spinner positions are saved on every QueryOrden call; CargaSpinner puts them back when
     * it runs again after the first time.
     */
    private int piPosOrdenSp;



    //----------------------------------------------------------------------------------------------
    // Otros
    //----------------------------------------------------------------------------------------------

    PasaParam mllamar;


    //----------------------------------------------------------------------------------------------
    // DEFINICIONES, CONSTANTES, COSNTRUCTOR
    //----------------------------------------------------------------------------------------------

    // Caja DEFAULT
    private Dialog customDialog = null;

    /**
     * Created by each waiting DialogoAviso; its callback throws, which ends the nested
     * Looper.loop.
     */
    private Handler handler = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }


    // Para las opciones del Menu

    private Menu myMenu;
    /**
     * Item ids for the two items added in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private static final int Ordenar = Menu.FIRST;
    private static final int Quincenar = Menu.FIRST + 1;

    // SPINNER ORDEN
    private final String[] pcOrden = {"Orden Visita", "Nombre Fiscal", "Codigo", "Nombre Comercial"};
    /**
     * Backing list of spOrden, filled once. QueryOrden and CargaSpinner compare the selected text
     * with these literals, so renaming an entry changes which sort is used.
     */
    private final ArrayList<String> ArrOrden = new ArrayList<>();
    private ArrayAdapter<String> OrdenAdapter;


    // SPINNER ACOTA
    private final String[] pcAcota = { "Todos", "Visitados", "No Visitados", "Solo Documentos", "Solo Incidencias","Cobros Recogidos", "Reg.Depositos", "Sin Reg.Depositos", "Activ./No Visit." , "Activos", "Inactivos"};
    /**
     * Backing list of spAcota, filled once from pcAcota. CargaRutero filters by comparing the
     * selected text with these exact labels.
     */
    private final ArrayList<String> ArrAcota = new ArrayList<>();
    private ArrayAdapter<String> AcotaAdapter;


    public FrmRutero() {
        // Required empty public constructor
    }




    public static FrmRutero newInstance() {
        return new FrmRutero();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
    }


    //----------------------------------------------------------------------------------------------
    // MENU
    //----------------------------------------------------------------------------------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        getActivity().setTitle("Ventas");
        MenuInflater inflater2 = getActivity().getMenuInflater();
        inflater2.inflate(R.menu.frm_rutero, menu);

        // The two added items are appended after whatever R.menu.frm_rutero inflates; TestMENU
        // later addresses items by index 0 and 1 of this menu.
        menu.add(0, Ordenar, 0, "Ordenar Visitas");
        menu.add(0, Quincenar, 0, "Quincenar");

        // Kept so TestMENU can enable or disable items after the mode flags are known.
        myMenu = menu;
        TestMENU();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case Ordenar:
                startActivity(new Intent(getActivity(), FrmOrdVisitas.class));
                return true;
            case Quincenar:
                // Requests with code 888; onActivityResult tests the result code rather than the
                // request code.
                startActivityForResult (new Intent(getActivity(), FrmQuincenar.class),888);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 888 rereads General, recomputes the weekday and redraws through
        // PantaINI. A result code of 2 leaves through Salida. Any other code does nothing.
        if (resultCode == 888) {
            CargaGenerales();
            try {
                piDiaSem = DiaSemana();
            } catch (ParseException e) {
                // Same fallback as in onCreateView: Sunday's value 1.
                piDiaSem = 1;
            }
            PantaINI();
        } else if (resultCode == 2) {
            Salida();
        }
    }

    //----------------------------------------------------------------------------------------------
    // Override de la vida y milagros de un fragment
    //----------------------------------------------------------------------------------------------


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // onChildClick calls ClienteRutero and Siguiente on the host, so a host that doesn't
            // implement PasaParam is rejected here with a RuntimeException.
            if (!(activity instanceof PasaParam)) {
                throw new RuntimeException(activity.toString()
                        + " must implement OnFragmentInteractionListener");
            }


            mllamar = (PasaParam)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " se debe implementar PintarListener");
        }
    }


    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
    }


    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        if (visible) {
            // Turns on spinner-driven reloads the first time the page is shown.
            plRuteroCargado = true;
        }
    }

    // View que previamente enganchamos menos en los programas activity, en este caso la inflamos
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.pantalla_rutero, container, false);

        lyCab = (LinearLayout) rootView.findViewById(R.id.lyCabecera);
        spOrden = (Spinner) rootView.findViewById(R.id.spinner1);
        spAcota = (Spinner) rootView.findViewById(R.id.spinner2);

        btnSalir = (Button) rootView.findViewById(R.id.btnSalir);
        btnBuscar = (Button) rootView.findViewById(R.id.btnBusca);

        // Reset on every view creation, so spinner events raised while this view is set up don't
        // reload until the page becomes visible.
        plRuteroCargado = false;

        explv = (ExpandableListView) rootView.findViewById(R.id.expandableListView1);

        // Each step needs the one before it: the gestores need db, CargaAgente needs
        // oGeneral.getAge(), and CargaSpinner and PantaINI need pcCliEnvio and plVisDiaria. Any
        // failure goes to CerrarActivity, which finishes the activity once its message is
        // accepted. rootView is returned either way.
        if (AbrirBD()) {
            CargaGestores();        // Instanciamos gestores

            if (CargaGenerales()) { // Cargamos oGeneral
                if (CargaAgente()) {
                    // Daily mode needs Fun character 2 = "1" and SelCli "3". piDiaSem is computed in
                    // every mode, as on the return from Quincenar, because HechoAlgo reads it.
                    plVisDiaria = false;
                    pcCliEnvio = oGeneral.getSelCli();
                    try {
                        piDiaSem = DiaSemana();
                    } catch (ParseException e) {
                        piDiaSem = 1;
                    }

                    // Verificar si es visita diaria
                    if (oGeneral.getFun().substring(2, 3).trim().equals("1") && pcCliEnvio.trim().equals("3")) {
                        plVisDiaria = true;
                    }

                    // Filtro Solo Cobros
                    plSoloCobro = false;
                    // Plus must be at least ten characters long for this check.
                    if (oGeneral.getPlus().substring(9, 10).trim().equals("3")) { // Solo Cobros
                        plSoloCobro = true;
                    }

                    // Adapters are attached before Eventos registers the listeners, and PantaINI
                    // then performs the first load directly rather than through a spinner event.
                    CargaSpinner();
                    Eventos();

                    PantaINI();

                } else {
                    CerrarActivity("Agente " + oGeneral.getAge() + " no encontrado.");
                }
            } else {
                CerrarActivity("ERROR en tabla GENERALES");
            }
        } else {
            CerrarActivity("No existe BD");
        }
        return rootView;

    }


    //----------------------------------------------------------------------------------------------
    //
    //----------------------------------------------------------------------------------------------


    private void TestMENU() {

        // Any exception is swallowed, for example from a short VAR or Varios string or a null
        // oAgente, and the items then keep their current state.
        try {
            if (myMenu != null) {

                // Si no es ruta diaria o el agente no lo tiene habilitado no puede dar la orden de visitas
                if (!plVisDiaria || !oAgente.getVAR().substring(24, 25).trim().equals("1")) {
                    myMenu.getItem(0).setEnabled(false);
                }

                // Si no Quincena no se dejan marcas Rojas (no hay q hacer nada)

                // Si Agente continuo (oGeneral.Varios.Substring(8,1) = 1)
                // Solo podra dar por hecha la visita si no se ha hecho nada antes

                if (oGeneral.getVarios().substring(8, 9).trim().equals("1")) { // Solo Liquidador
                    getActivity().setTitle("Ventas (Quincenando)");
                    if (!HechoAlgo()) {
                        myMenu.getItem(1).setEnabled(true);
                    } else {
                        myMenu.getItem(1).setEnabled(false);
                    }

                } else {
                    myMenu.getItem(1).setEnabled(false);
                }
            }
        } catch (Exception e) {
        }
    }

    // Comprueba si se ha hecho algo para marcar cliente quincenando
    private boolean HechoAlgo() {

        boolean plHA = false;

        // Reads every ORDRUT row whose fcOrdDiaSem equals piDiaSem as text, for example '2' on
        // Monday. It checks all of them and does not stop at the first hit.
        String pcQueryX = "SELECT fcOrdSwVis, fcOrdFreq FROM ORDRUT WHERE ORDRUT.fcOrdDiaSem = '"
                + String.format(Locale.getDefault(), "%d", piDiaSem) + "' ORDER BY ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind ";

        Cursor c = db.rawQuery(pcQueryX, null);

        // Nos recorremos el Cursos obteniendo los datos
        if (c.moveToFirst()) {
            do {

                boolean plActiva = false;

                // Under the liquidator flag, QP rows are skipped when Varios index 9 is "0" and QI
                // rows when index 10 is "0". Without the flag every row counts.
                if (oGeneral.getVarios().substring(8, 9).trim().equals("1")) { // Solo Liquidador

                    // identificamos los liquidadores (imparables) y descartamos si olvido tildarlo
                    plActiva = true;

                    if ((oGeneral.getVarios().substring(9, 10).trim().equals("0") && c.getString(1).trim().equals("QP"))) {
                        plActiva = false;
                    }
                    if ((oGeneral.getVarios().substring(10, 11).trim().equals("0") && c.getString(1).trim().equals("QI"))) {
                        plActiva = false;
                    }
                } else {
                    plActiva = true;
                }


                if (plActiva) {

                    String pcVisitas = c.getString(0);

                    // Any "1" among the first three visit flags counts as done. For example, "010"
                    // is true through index 1. fcOrdSwVis needs at least three characters.
                    if ((pcVisitas.substring(0, 1).trim().equals("1")) || // Visitado
                            (pcVisitas.substring(2, 3).trim().equals("1")) || // Incidencia
                            (pcVisitas.substring(1, 2).trim().equals("1")) // Pcob de Docs
                            ) {
                        plHA = true;
                    }
                }
            } while (c.moveToNext());
        }

        c.close();
        return (plHA);
    }


    //----------------------------------------------------------------------------------------------
    // SPINNER
    //----------------------------------------------------------------------------------------------

    private void CargaSpinner() {

        try {

            // Only the first call builds the lists and adapters. Later calls reattach the existing
            // adapters and restore the saved positions, because calling addAll again would append
            // the entries a second time.
            if (plCreando) {

                // SPINNER 1

                ArrOrden.addAll(Arrays.asList(pcOrden));

                // Removing Orden Visita makes Nombre Fiscal the first entry, so with SelCli "1"
                // the spinner never asks for route order.
                if (pcCliEnvio.trim().equals("1")) {  // SO
                    ArrOrden.remove(0);
                } else if ((pcCliEnvio.trim().equals("3")) && (plVisDiaria)) { // CD
                    // Daily mode renames entry 0; QueryOrden maps "Visita diaria" to weekday, turn
                    // and fiOrd_Ind order.
                    ArrOrden.set(0, "Visita diaria");
                }


                OrdenAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spventa, ArrOrden);
                OrdenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spOrden.setAdapter(OrdenAdapter);



                // SPINNER 2

                ArrAcota.addAll(Arrays.asList(pcAcota));
                AcotaAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spventa, ArrAcota);
                AcotaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spAcota.setAdapter(AcotaAdapter);

                // The filter starts on active, not yet visited customers; this text must match an
                // entry in pcAcota, or getPosition returns -1.
                spAcota.setSelection(AcotaAdapter.getPosition("Activ./No Visit."));
            }   else   {
                spOrden.setAdapter(OrdenAdapter);
                spAcota.setAdapter(AcotaAdapter);

                spOrden.setSelection(piPosOrdenSp);
                spAcota.setSelection(piPosAcotaSp);
            }

        } catch (Exception e) {
            Aviso("ERROR Cargando Spinner", e.getMessage());
        }

        // Cleared even after an exception, so the next call only reattaches the adapters.
        plCreando = false;

    }


    //----------------------------------------------------------------------------------------------
    // INICIO
    //----------------------------------------------------------------------------------------------


    private void PantaINI() {

        if (pcCliEnvio.trim().equals("1")) {  // SO
            btnBuscar.setVisibility(View.GONE);
        }

        // Varios must have at least eleven characters here.
        pcVerPar = oGeneral.getVarios().substring(9, 10).trim();
        pcVerImpar = oGeneral.getVarios().substring(10, 11).trim();

        // Loads first and then binds, so Dibuja always wraps the lista_rutas just built.
        CargaRutero();
        Dibuja();
        OcultaTeclado();

        // Cleared after the draw, so the next acota event reloads. The first spinner event is
        // already held back by plRuteroCargado.
        plINIPintado = false;
    }


    /**
     * Switches the header background between two drawables; any failure is shown as a toast.
     */
    void PintaDOS(boolean plVerde) {
        try {
            if (plVerde) {
                lyCab.setBackground(getResources().getDrawable(R.drawable.degradado));
            } else {
                lyCab.setBackground(getResources().getDrawable(R.drawable.degradado_verde));
            }
        } catch (Exception e) {
            Toast toast1 = Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }
    }

    /**
     * Only rebuilds lista_rutas; the list keeps showing its current adapter until Dibuja or
     * Regenerar binds a new one.
     */
    public void Refresh() {
        CargaRutero();
        return;
    }

    public void onBackPressed() {
    }


    public void OcultaTeclado() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager systemService = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getActivity().getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so only the
        // soft input mode is set.
        if (currentFocus != null) {
            systemService.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }



    //----------------------------------------------------------------------------------------------
    // EVENTOS
    //----------------------------------------------------------------------------------------------


    public void Eventos() {


        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When nothing is open or chosen, this leaves through Salida. Otherwise a press
                // only unchecks the row, collapses the open group (piPosRuta when piVista is -1),
                // and forgets the chosen customer; a second press then exits.
                if (piVista == -1 && piPosRuta == -1 && piPosCli == -1) {
                    Salida();
                } else {

                    explv.setItemChecked(piIndex, false);

                    if (piVista == -1) {
                        explv.collapseGroup(piPosRuta);
                    } else {
                        explv.collapseGroup(piVista);
                    }

                    piPosRuta = -1;
                    piPosCli = -1;
                }
            }
        });

        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int piPosAnt = spAcota.getSelectedItemPosition();
                spAcota.setSelection(0);

                // Toggles with the acota listener. If no skip is pending, the list is reloaded
                // here and, when the selection changes, the flag makes the acota listener skip its
                // next reload. Otherwise the flag is cleared so that event reloads instead.
                if (!plINIPintado) {
                    CargaRutero();
                    Dibuja();
                    // Example: from position 8 the list reloads here and the flag turns true, so
                    // the acota event for position 0 only clears it. When already at 0, no event
                    // follows and the flag stays false.
                    plINIPintado = (piPosAnt != 0);
                } else {
                    plINIPintado = false;
                }

                // Runs after the reload, so the row positions it computes refer to the adapter
                // just bound.
                Visitar();
            }
        });


        // Pasa por el acotado y se dibuja
        spAcota.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // Skips a reload in two cases: one selection event right after btnBuscar has
                // drawn, and every event before the fragment has been shown
                // (plRuteroCargado).
                if (plINIPintado || !plRuteroCargado) {
                    plINIPintado = false;
                } else {

                    // A reload discards the previous adapter; the last chosen customer is restored
                    // below.
                    CargaRutero();
                    Dibuja();

                    // Cleared after Dibuja has used it, so the expandGroup below doesn't make the
                    // expand listener collapse a previously recorded group first.
                    piVista = -1;

                    // Restores the last tapped customer, but only once spinner setup has finished
                    // and a customer was chosen; the positions refer to the new list and can point
                    // elsewhere if the filter changed it.
                    if ((!plCreando) && (piPosRuta != -1) && (piPosCli != -1)) {
                        explv.expandGroup(piPosRuta);
                        explv.setSelectedChild(piPosRuta, piPosCli, true);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });


        // Pasa por el ordenado y se dibuja
        spOrden.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // Guarded like the acota listener, but this listener never clears plINIPintado.
                if (!plINIPintado && plRuteroCargado) {
                    CargaRutero();
                    Dibuja();
                    piVista = -1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });


        explv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {



                long packedPosition = id;
                int packedPositionType = ExpandableListView.getPackedPositionType(packedPosition);
                // The row type is read from id, while the group is taken from the flat position
                // converted to a packed position.
                int piGrupo = ExpandableListView.getPackedPositionGroup(((ExpandableListView) parent).getExpandableListPosition(position));


                if (packedPositionType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {


                    ExpandableListView elv = (ExpandableListView) parent;
                    elv.getExpandableListAdapter();

                    long pos = elv.getExpandableListPosition(position);
                    int childPos = ExpandableListView.getPackedPositionChild(pos);
                    int groupPos = ExpandableListView.getPackedPositionGroup(pos);

                    // A new adapter over the current lista_rutas is built only to read the row's
                    // fields by group and child position.
                    AdaptadorRuta adapter = new AdaptadorRuta(getActivity(), lista_rutas, plVisDiaria);
                    String pcCodCli = adapter.getCodCli(groupPos, childPos);
                    int piRutaCod = adapter.getiRuta(groupPos, childPos);
                    int piOrd = adapter.getOrdenVis(groupPos, childPos);
                    String pcDiaSem = adapter.getiDiaSem(groupPos, childPos);
                    long piPar = adapter.getiIND(groupPos, childPos);

                    // Raised before the blocking dialog and lowered as soon as it returns. A child
                    // click handled while the dialog's nested loop runs only clears the flag.
                    plPulLarga = true;

                    // Blocks inside DialogoAviso until Si or No is pressed; plResul then holds the
                    // answer.
                    DialogoAviso("Orden de Visita", "", "¿Proximo cliente a visitar?", true);
                    plPulLarga = false;

                    if (plResul) {

                        // Si Semanal o Frecuencial (R)
                        if (((pcCliEnvio.trim().equals("2")) || (pcCliEnvio.trim().equals("3"))) && (!plVisDiaria))  {
                            // No varia el numero de linea
                            gestorGEN.GrabaNextVisita("0", "0", "0", piRutaCod, piOrd);
                        }

                        // Si Semanal o Frecuencial (D)
                        if ((pcCliEnvio.trim().equals("3")) && (plVisDiaria))  {
                            // DIA
                            gestorGEN.GrabaNextVisitaDiaria("0", "0", "1", piRutaCod, piOrd, Integer.parseInt(pcDiaSem), (int)piPar);
                        }

                        getActivity().finish();
                    }
                } else if (!TestElementoRuta(piGrupo)) {

                    // Reached for a group row when TestElementoRuta finds its group index valid.
                    DialogoAviso("Mapa de la Ruta", "", "¿Desea ver el mapa de la ruta?", true);

                    if (plResul) {
                        MostrarMapa(piGrupo);
                    }
                }


                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });


        explv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

                // Se cierra el grupo que estuviera abierto antes
                if (piVista != -1) explv.collapseGroup(piVista);

                piVista = groupPosition;
            }
        });


        explv.setOnGroupCollapseListener(new  ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

                // Collapsing any group also unchecks the checked row, because its flat position no
                // longer matches.
                if (explv.isItemChecked(piIndex)) {
                    explv.setItemChecked(piIndex, false);
                }

                piVista = -1;
            }
        });


        // hijo
        explv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                try {

                    // A click that arrives while plPulLarga is set only lowers the flag.
                    if (!plPulLarga) {

                        AdaptadorRuta adapter = new AdaptadorRuta(getActivity(), lista_rutas, plVisDiaria);
                        String pcCodCli = adapter.getCodCli(groupPosition, childPosition);
                        int piDE = adapter.getDE(groupPosition, childPosition);
                        int piRuta = adapter.getRutaCod(groupPosition);
                        int piOrd = adapter.getOrdenVis(groupPosition, childPosition);

                        piVista = -1;

                        // VARIABLE para que no me pinte dos veces la primera vez q pulso una ruta (si la ruta llegase a estar expandida nueva de la nada)
                        piPosRuta = groupPosition;
                        piPosCli = childPosition;


                        // Se desmarca la linea marcada anteriormente
                        if (explv.isItemChecked(piIndex)) {
                            explv.setItemChecked(piIndex, false);
                        }

                        // The flat position is computed after expansion, so it matches the row
                        // actually on screen.
                        piIndex = parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
                        parent.setItemChecked(piIndex, true);

                        // Records in General that the customer was entered by a tap, with its code
                        // and address number.
                        gestorGEN.GrabaTipoEntrada("1", "0", "0", pcCodCli, piDE);

                        int piRutaGrabar = piRuta;

                        if (plVisDiaria) {
                            // In daily mode every group lists the same day's rows, so the route to
                            // record is looked up by customer, address and weekday instead of
                            // taking the group's route.
                            piRutaGrabar = gestorORDRUTAS.RutaDiaria(pcCodCli, piDE, piDiaSem);
                        }


                        // Se pasa el cliente elegido
                        mllamar.ClienteRutero(pcCodCli, piDE, piRutaGrabar, piOrd);

                        // ClienteRutero must come before Siguiente, which the host calls to move
                        // on with that customer.
                        mllamar.Siguiente();

                    } else plPulLarga = false;

                } catch (Exception e) {
                    Aviso("Posicionando", e.getMessage());
                }

                // Returning false leaves the click unhandled, so the list's default click handling
                // still runs.
                return false;
            }


        });

    }

    /**
     * Returns true only when the adapter throws for this group index; a valid group gives false.
     */
    protected boolean TestElementoRuta(int grupo) {
        boolean plPedir = false;
        AdaptadorRuta aAdapt = new AdaptadorRuta(getActivity(), lista_rutas, plVisDiaria);

        try {
            aAdapt.getChildrenCount(grupo);
        } catch (Exception ex) {
            plPedir = true;
        }

        return plPedir;
    }


    //----------------------------------------------------------------------------------------------
    // Auto-Visitado
    //----------------------------------------------------------------------------------------------


    private void Visitar() {

        try {

            // piRCab and piRReg are the group and child that are finally expanded and checked;
            // both stay 0 when nothing matches.
            int piRCab = 0;
            int piRReg = 0;


            /*------------------------------------------------------------------
            // Por Secuencial
            //------------------------------------------------------------------*/

            if (pcCliEnvio.trim().equals("2") || (pcCliEnvio.trim().equals("3")) && (!plVisDiaria)) {

                // Recorremos la BD hasta dar con el valor para pintar la línea

                oGeneral = gestorGEN.leeGeneral();

                // Reached for SelCli "2", or "3" outside daily mode, because && binds tighter than
                // || in the test above.
                if (oGeneral != null) {

                    // Variables auxiliares
                    int piRutX = oGeneral.getPosRuta(); // Ruta
                    int piRegX = oGeneral.getPosOrden(); // Cliente

                    // With no saved position it warns but still searches, for route 0.
                    if ((piRutX == 0) && (piRegX == 0)) {
                        Aviso("", "Orden de visita perdido");
                    }

                    // Buscamos la línea

                    int index = 0;
                    for (Rutas rut : lista_rutas) {  // Siendo rut un Rutas nuevo cada vez que entre al bucle
                        // A route matches when its code equals the saved PosRuta; piRCab then
                        // takes the loop counter at that point.
                        if (piRutX == rut.getCod()) {
                            piRCab = index;  // Donde compensaremos luego los cliente de otras rutas

                            // Uses the same ORDER BY as the list through QueryOrden, so the
                            // counted position follows the list's sort order.
                            String pcQryX = "SELECT ORDRUT.fiOrd_Ind, ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, ORDRUT.fcOrdCli, ORDRUT.fiOrdDE, ORDRUT.fcOrdDias, " +
                                    "ORDRUT.fcOrdFreq, ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fcOrdSwVis, CLIENTES.fcCliNomFis, CLIENTES.fcCliNomCom FROM ORDRUT, CLIENTES " +
                                    "WHERE ORDRUT.fiOrdRuta = " + piRutX + " AND ORDRUT.fcOrdCli = CLIENTES.fcCliCod AND ORDRUT.fiOrdDE = CLIENTES.fiCliDE " + QueryOrden();

                            Cursor c = db.rawQuery(pcQryX, null);

                            // Nos recorremos el Cursor obteniendo los datos
                            int vuelta = 0; // index
                            if (c.moveToFirst()) {
                                do {
                                    // The last row whose fiOrdOrden equals the saved order wins.
                                    // Its cursor position becomes the child index, which matches
                                    // the list only while no row before it was filtered out.
                                    if (piRegX == (c.getInt(2))) {
                                        piRReg = vuelta;
                                    }

                                    vuelta = vuelta + 1;
                                } while (c.moveToNext());
                            }
                            c.close();

                            index = vuelta;
                        }
                        index++;
                    }

                } // if

            } // fin if

            /*------------------------------------------------------------------
            // Por Diaria
            //------------------------------------------------------------------*/

            if (pcCliEnvio.trim().equals("3") && plVisDiaria) {

                // Recorremos la BD hasta dar con el valor para pintar la línea

                oGeneral = gestorGEN.leeGeneral();

                if (oGeneral != null) {

                    // Variables auxiliares
                    int piRutX = oGeneral.getPosRuta(); // Ruta
                    int piRegX = oGeneral.getPosOrden(); // Cliente
                    oGeneral.getPosDia();
                    // In daily mode the row is identified by route, order and fiOrd_Ind together,
                    // because one day can hold several rows with the same route and order.
                    int piIndX = oGeneral.getPosInd();

                    String pcQryX = "SELECT ORDRUT.fiOrd_Ind, ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, ORDRUT.fcOrdCli, ORDRUT.fiOrdDE, ORDRUT.fcOrdDias, " +
                            "ORDRUT.fcOrdFreq, ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fcOrdSwVis, CLIENTES.fcCliNomFis, CLIENTES.fcCliNomCom FROM ORDRUT, CLIENTES " +
                            "WHERE ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(), "%d", piDiaSem) + "' " +
                            "AND ORDRUT.fcOrdCli = CLIENTES.fcCliCod AND ORDRUT.fiOrdDE = CLIENTES.fiCliDE " + QueryOrden();

                    // Buscamos la línea
                    Cursor c = db.rawQuery(pcQryX, null);

                    // Nos recorremos el Cursor obteniendo los datos
                    int vuelta = 0; // index
                    if (c.moveToFirst()) { // comprobacion por si esta vacio
                        do {
                            // piRCab stays 0 here, so the first group is opened; in daily mode
                            // every group carries the same day's rows.
                            if ((piRutX == (c.getInt(1))) && (piRegX == (c.getInt(2))) && (piIndX == (c.getInt(0)))) {
                                piRReg = vuelta;
                            }

                            vuelta = vuelta + 1;
                        } while (c.moveToNext());
                    }
                    c.close();

                } // if


            } // fin if


            /*------------------------------------------------------------------
            // Por Quincena
            //------------------------------------------------------------------ */


            if (pcCliEnvio.trim().equals("3") && plVisDiaria) {

            }


            //------------------------------------------------------------------
            // Hacemos la sustitucion (RCab -> el orden de la ruta; RReg -> el orden del envio de la ruta)
            //------------------------------------------------------------------

            if (explv.isItemChecked(piIndex)) {
                explv.setItemChecked(piIndex, false);
            }

            // Collapses the last tapped route before opening the one found.
            explv.collapseGroup(piPosRuta);
            explv.expandGroup(piRCab);
            explv.setSelectedChild(piRCab, piRReg, true);

            // The checked position is recomputed after expanding, since expanding a group shifts
            // the flat positions.
            piIndex = explv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(piRCab, piRReg));
            explv.setItemChecked(piIndex, true);



        } catch (Exception e) {
            Aviso("Buscando Visitar", e.getMessage());
        }

    }


    //----------------------------------------------------------------------------------------------
    // Cargas varias
    //----------------------------------------------------------------------------------------------

    private String QueryOrden() {

        // Returns " ORDER BY " plus the columns for spOrden's text, and saves both spinner
        // positions for CargaSpinner as a side effect. For example, "Nombre Fiscal" gives " ORDER
        // BY  CLIENTES.fcCliNomFis".
        String pcCmpX = "";

        try {

            if ((spOrden != null) && (spAcota != null)) {

                String pcOrdx = spOrden.getSelectedItem().toString().trim();

                piPosOrdenSp = spOrden.getSelectedItemPosition();
                piPosAcotaSp = spAcota.getSelectedItemPosition();


                // The literals must match pcOrden and the "Visita diaria" rename in CargaSpinner
                // exactly.
                if (!pcOrdx.trim().equals("Orden Visita")) {

                    if (pcOrdx.trim().equals("Nombre Fiscal")) {
                        pcCmpX = " CLIENTES.fcCliNomFis";
                    } else if (pcOrdx.trim().equals("Nombre Comercial")) {
                        pcCmpX = " CLIENTES.fcCliNomCom";
                    } else if (pcOrdx.trim().equals("Codigo")) {
                        pcCmpX = " ORDRUT.fcOrdCli";
                    } else if (pcOrdx.trim().equals("Visita diaria")) {
                        pcCmpX = " ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind";
                    }

                } else {
                    pcCmpX = " ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden";
                }
            }
            else {
                // Before the spinners exist the list uses route then visit order.
                pcCmpX = " ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden";
            }

            pcCmpX = " ORDER BY " + pcCmpX;

        } catch (Exception e) {
            Aviso("Cargando QueryOrden", e.getMessage());
        }

        return (pcCmpX);
    }


    public void CargaRutero() {

        // Computed once per load, so every route's query uses the same sort.
        String pcOrden = QueryOrden();

        lista_rutas = new ArrayList<>();
        lista_ordrutas = new ArrayList<>();
        Cursor c2 = null;
        Cursor c1 = null;
        boolean plVisi;


        try {

            // Obtenemos las rutas
            pcQuery = "Select * FROM RUTAS ORDER BY fiRutOrd, fiRutCod";

            // The routes come out in fiRutOrd order, then by code; this decides the group order.
            c2 = db.rawQuery(pcQuery, null);

            // Nos recorremos el Cursos obteniendo los datos
            if (c2.moveToFirst()) {
                do {

                    // Obtenemos el objeto de la fila que estamos en el cursor
                    oRutas = new Rutas();
                    // Select * is read by column index: 0 is the code, 1 the order, 2 the name.
                    // The column order of RUTAS must stay this way.
                    oRutas.setCod(c2.getInt(0));
                    oRutas.setOrd(c2.getInt(1));
                    oRutas.setNom(c2.getString(2));

                    // Only the per-route query uses this code. The daily query filters by weekday
                    // alone, so in daily mode every route gets the same day's rows.
                    int piRutaCod = c2.getInt(0);

                    // Obtenemos los clientes de esa ruta
                    // Asignar al arra dentro de  la ruta OrdRutas.getCodCli
                    // al apk tambien le hace falta los campos del rutero

                    if (plVisDiaria) {

                        // Coge el dia y asigna con el orden de las Ruta
                        pcQuery = "SELECT ORDRUT.fiOrd_Ind, ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, ORDRUT.fcOrdCli, ORDRUT.fiOrdDE, ORDRUT.fcOrdDias, " +
                                "ORDRUT.fcOrdFreq, ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fcOrdSwVis, CLIENTES.fcCliNomFis, CLIENTES.fcCliNomCom," +
                                "CLIENTES.fcCliSig, CLIENTES.fcCliNum, CLIENTES.fcCliDom, CLIENTES.fcCliPob " +
                                "FROM ORDRUT, CLIENTES " +
                                "WHERE ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(), "%d", piDiaSem) + "' " +
                                "AND ORDRUT.fcOrdCli = CLIENTES.fcCliCod AND ORDRUT.fiOrdDE = CLIENTES.fiCliDE " + pcOrden;

                    } else {
                        pcQuery = "SELECT ORDRUT.fiOrd_Ind, ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, ORDRUT.fcOrdCli, ORDRUT.fiOrdDE, ORDRUT.fcOrdDias, " +
                                "ORDRUT.fcOrdFreq, ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fcOrdSwVis, CLIENTES.fcCliNomFis, CLIENTES.fcCliNomCom, " +
                                "CLIENTES.fcCliSig, CLIENTES.fcCliNum, CLIENTES.fcCliDom, CLIENTES.fcCliPob " +
                                "FROM ORDRUT, CLIENTES " +
                                "WHERE ORDRUT.fiOrdRuta = " + piRutaCod + " AND ORDRUT.fcOrdCli = CLIENTES.fcCliCod AND ORDRUT.fiOrdDE = CLIENTES.fiCliDE " + pcOrden;
                    }

                    lista_ordrutas.clear();

                    // Each route's query goes to a new cursor that is closed before the next
                    // route, so only one c1 is open at a time.
                    c1 = db.rawQuery(pcQuery, null);

                    // Nos recorremos el Cursor obteniendo los datos
                    if (c1.moveToFirst()) {
                        do {


                            // Visit flags by index, as labelled in the Visitados branch. The
                            // filters read up to index 4, so a shorter string throws and the catch
                            // ends the whole load.
                            String pcVSW = c1.getString(9);

                            // Read before the flags are rewritten below, so the incidence text
                            // follows the stored flag.
                            boolean plIncid = (pcVSW.substring(2, 3).trim().equals("1")); // Buscar toda la info de incidencias solo si la tiene

                            // Filtrado (Acotado) por Estados   /  pulldowm result

                            boolean plActiva = false;

                            String myPulA;
                            // spAcota is null only before onCreateView has bound it.
                            if (spAcota == null) {   // Por defecto
                                myPulA = "Activ./No Visit.";
                            } else {
                                myPulA = spAcota.getSelectedItem().toString().trim();
                            }

                            // Each filter label has its own branch; any other text keeps no rows.
                            // Example for "Activ./No Visit.": flags "00000" with fcCliSitu '1' are
                            // kept, while "10000" is dropped.
                            if (myPulA.trim().equals("Reg.Depositos")) {
                                plActiva = (Regularizados(c1.getString(3), c1.getInt(4)));
                            } else if (myPulA.trim().equals("Sin Reg.Depositos")) {
                                plActiva = (NoRegularizados(c1.getString(3), c1.getInt(4)));
                            } else if (myPulA.trim().equals("Activ./No Visit.")) {
                                plActiva = (!pcVSW.substring(0, 1).trim().equals("1")) && (!pcVSW.substring(2, 3).trim().equals("1"))
                                        && (!pcVSW.substring(1, 2).trim().equals("1")) && (!pcVSW.substring(4, 5).trim().equals("1")) &&
                                        (CliActivos(c1.getString(3), c1.getInt(4)));
                            } else if (myPulA.trim().equals("Activos")) {
                                plActiva = CliActivos(c1.getString(3), c1.getInt(4));
                            } else if (myPulA.trim().equals("Inactivos")) {
                                plActiva = CliInactivos(c1.getString(3), c1.getInt(4));
                            } else if (myPulA.trim().equals("Todos")) {
                                plActiva = true;
                            } else if (myPulA.trim().equals("Visitados")) {
                                plActiva = (pcVSW.substring(0, 1).trim().equals("1") || //Visitado
                                        pcVSW.substring(2, 3).trim().equals("1") || //Incidencia
                                        pcVSW.substring(1, 2).trim().equals("1") || //  Cobro
                                        pcVSW.substring(4, 5).trim().equals("1")); // Depositos

                            } else if (myPulA.trim().equals("No Visitados")) {
                                plActiva = !pcVSW.substring(0, 1).trim().equals("1") && !pcVSW.substring(2, 3).trim().equals("1") &&
                                        !pcVSW.substring(1, 2).trim().equals("1") && !pcVSW.substring(4, 5).trim().equals("1"); // Real
                            } else if (myPulA.trim().equals("Solo Incidencias")) {
                                plActiva = (pcVSW.substring(2, 3).trim().equals("1") && (!pcVSW.substring(0, 1).trim().equals("1")) &&
                                        (!pcVSW.substring(1, 2).trim().equals("1")));
                            } else if (myPulA.trim().equals("Cobros Recogidos")) {
                                plActiva = (pcVSW.substring(1, 2).trim().equals("1"));
                            } else if (myPulA.trim().equals("Solo Documentos")) {
                                plActiva = (pcVSW.substring(0, 1).trim().equals("1"));
                            }


                            // Se ha modificado plActiva de arriba (Tot/Al)
                            if (oGeneral.getVarios().substring(8, 9).trim().equals("1")) { // Solo Liquidador

                                // identificamos los liquidadores (imparables) y descartamos si olvido tildarlo
                                if (plActiva) {

                                    plActiva = true;

                                    // solo si es una ruta diaria
                                    if ((pcVerPar.trim().equals("0")) && (plVisDiaria) && c1.getString(6).trim().equals("QP")) {
                                        plActiva = false;
                                    }
                                    if ((pcVerImpar.trim().equals("0")) && (plVisDiaria) && c1.getString(6).trim().equals("QI")) {
                                        plActiva = false;
                                    }
                                }
                            }


                            if (plActiva) {

                                // Only the first three stored flags are kept. Index 3 becomes PCOB
                                // presence and index 4 becomes pending imported orders. For
                                // example, "10110" with no PCOB and one order becomes "10101".
                                plVisi = TienePCOB(c1.getString(3), c1.getInt(4)); // Comprueba que tiene PCOB
                                pcVSW = (plVisi) ? pcVSW.substring(0, 3) + "1" : pcVSW.substring(0, 3) + "0";

                                // Comprobar si tiene pedidos en ped_imp
                                plVisi = TienePedIMP(c1.getString(3), c1.getInt(4)); // Comprueba que tiene Ped imp
                                pcVSW = (plVisi) ? pcVSW.substring(0, 4) + "1" : pcVSW.substring(0, 4) + "0";


                                String pcTxInc = "";
                                // The audit tables are only queried for rows flagged with an
                                // incidence.
                                if (plIncid) {
                                    pcTxInc = TextoInc(c1.getString(3), c1.getInt(4));
                                }


                                // Direccion de entrega o, si no hay, la de la ficha del cliente
                                String pcDireccion = "";
                                String pcPob;

                                String pcCodCli = c1.getString(3);
                                int piDirCli = c1.getInt(4);
                                // Looks up the delivery address by customer code and address
                                // number as text.
                                oEntrega = gestorENT.lee(pcCodCli, String.valueOf(piDirCli));

                                if (oEntrega != null) {
                                    oEntrega.getSigla().trim();
                                    pcDireccion = oEntrega.getDomicilio().toString().trim() + "," + oEntrega.getNumero().toString().trim();
                                    pcPob = oEntrega.getPobla();
                                } else {
                                    //Rellenar los campos con las cosas de la ficha del cliente
                                    pcDireccion = (!c1.getString(12).trim().equals("")) ? c1.getString(12).trim() + "/" : "";
                                    pcDireccion += c1.getString(14).trim();
                                    pcDireccion += (!c1.getString(13).trim().equals("")) ? "," + c1.getString(13).trim() : "";

                                    pcPob = c1.getString(15);
                                }



                                oOrdRutas = new OrdRutas();

                                oOrdRutas.setiInd(c1.getInt(0));
                                oOrdRutas.setiCodRuta(c1.getInt(1));
                                oOrdRutas.setiOrd(c1.getInt(2));
                                oOrdRutas.setcCli(c1.getString(3));
                                oOrdRutas.setiDE(c1.getInt(4));
                                oOrdRutas.setcNomF(c1.getString(10));
                                oOrdRutas.setcNomC(c1.getString(11));
                                oOrdRutas.setcDias(c1.getString(5));
                                oOrdRutas.setcFreq(c1.getString(6));
                                oOrdRutas.setcDiaSem(c1.getString(7));
                                oOrdRutas.setcTurno(c1.getString(8));
                                oOrdRutas.setcSWVis(pcVSW);
                                oOrdRutas.setcNomInc(pcTxInc);

                                oOrdRutas.setcDir(pcDireccion);
                                oOrdRutas.setcPob(pcPob);

                                // In solo-cobro mode only rows with pending collection documents
                                // (rebuilt index 3) are listed.
                                if (plSoloCobro) {
                                    if (pcVSW.substring(3, 4).trim().equals("1")) {
                                        lista_ordrutas.add(oOrdRutas);
                                    }
                                } else {
                                    lista_ordrutas.add(oOrdRutas);
                                }

                            }

                        } while (c1.moveToNext());

                        // A route is added only when its query returned rows. If every row was
                        // filtered out, the route still appears with an empty child list.
                        oRutas.setArrOrdRuta(lista_ordrutas);
                        lista_rutas.add(oRutas);
                    }
                    c1.close();

                    // A new list prevents the next route from sharing and clearing this route's
                    // rows.
                    lista_ordrutas = new ArrayList<>();

                } while (c2.moveToNext());
            }

            c2.close();


        } catch (Exception e) {

            // Both cursors are closed and the error is shown. lista_rutas keeps the routes read
            // before the failure, and Dibuja still shows them.
            if (c2 != null) {
                c2.close();
            }
            if (c1 != null) {
                c1.close();
            }

            Aviso("Cargando Rutero(II)", e.getMessage());
        }
    }


    // Rescata datos de incidencia
    private String TextoInc(String pcCli, int piDir) {

        // Ends with the last row in fcAudFecha order: its audit comment when not blank, otherwise
        // the incidence name. Returns "" when there are no rows.
        String pcTxt = "";

        String pcQry = "Select Auditoria.fiAudCodigo, Auditoria.fcAudCom, Incidencias.fcIncNombre " +
                "FROM Auditoria, Incidencias WHERE  Auditoria.fiAudCodigo = Incidencias.fiIncCod  AND " +
                "Auditoria.fcAudCliente = ? AND Auditoria.fiAudDirecc = " + piDir + "  ORDER BY Auditoria.fcAudFecha";

        // The customer code is bound as a parameter; the address number is concatenated as an int.
        Cursor c = db.rawQuery(pcQry, new String[]{String.valueOf(pcCli)});

        try {
            // Ciclo que rellena nombres de incidencias
            if (c.moveToFirst()) {
                do {

                    pcTxt = c.getString(2);
                    String pcTxt2 = c.getString(1); // auditorías

                    if (!pcTxt2.trim().equals("")) {
                        pcTxt = pcTxt2;
                    }

                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception et) {
            c.close();
        }

        return (pcTxt);

    }


    private boolean TienePCOB(String pcCli, int piDE) {

        boolean plSW = false;

        // Reopens the database if it was closed, for example by Salida.
        if (db == null || !db.isOpen()) {
            AbrirBD();
        }

        // Comprobamos PCOB si el agente lo tiene activado
        if (oAgente.getCOB().substring(0, 1).equals("1")) {

            String pcQuery = "";

            if (oAgente.getCOB().substring(3, 4).equals("1")) {
                // Solo los del agente
                pcQuery = "SELECT COUNT(fcPcoDocum) FROM Pcob WHERE Pcob.fcPcoCod = ?" +
                        " AND Pcob.fiPcoAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());

            } else {
                pcQuery = "SELECT COUNT(fcPcoDocum) FROM Pcob WHERE Pcob.fcPcoCod = ?";
            }


            Cursor c = db.rawQuery(pcQuery, new String[]{String.valueOf(pcCli)});

            int piContador = 0;

            // COUNT yields one row, so the loop reads that single value.
            if (c.moveToFirst()) {
                do {
                    piContador = c.getInt(0);
                } while (c.moveToNext());
            }

            c.close();

            if (piContador != 0) {
                plSW = true;
            }
        }

        return plSW;
    }


    private boolean TienePedIMP(String pcCli, int piDE) {

        // Both sides are trimmed, so padding differences in fcPicCliente don't prevent a match.
        String pcQueryX = "Select COUNT(fcPicPed) FROM PedImpCab WHERE TRIM(fcPicCliente) = ?" + " AND fiPicDE = " + piDE;
        Cursor cPed = db.rawQuery(pcQueryX, new String[]{pcCli.trim()});

        boolean plAf = false;

        if (cPed.moveToFirst()) {
            if (cPed.getInt(0) > 0) {
                plAf = true;
            }
        }

        cPed.close();
        return plAf;
    }


    // Regularizados
    //
    private boolean Regularizados(String pcCli, int piDE) {

        boolean plSW = true;

        if (db == null || !db.isOpen()) {
            AbrirBD();
        }

        // The zero-padded number is unquoted in the SQL, so 7 becomes 007, which SQLite reads as
        // the integer 7. Only regularized, unsent deposits with an article are counted.
        String pcQuery = "SELECT COUNT(fiDepRegularizado) FROM DepoCli WHERE fcDepCli = ? AND fiDepDE = " +
                String.format(Locale.getDefault(), "%03d", piDE) + " AND fiDepRegularizado = 1  AND fiDepEnviado = 0  AND DepoCli.fcDepArt <> '' ";


        Cursor c = db.rawQuery(pcQuery, new String[]{String.valueOf(pcCli)});

        int piContador = 0;

        if (c.moveToFirst()) {
            do {
                piContador = c.getInt(0);
            } while (c.moveToNext());
        }

        c.close();

        if (piContador == 0) {
            plSW = false;
        }

        return plSW;
    }


    // No Regularizados
    //
    private boolean NoRegularizados(String pcCli, int piDE) {

        boolean plSW = true;

        if (db == null || !db.isOpen()) {
            AbrirBD();
        }

        // Counts deposits with an article whose regularized flag is anything but 1, null included,
        // whether sent or not.
        String pcQuery = "SELECT COUNT(fcDepCli) FROM DepoCli WHERE fcDepCli = ? AND fiDepDE = " +
                String.format(Locale.getDefault(), "%03d", piDE) + " AND (fiDepRegularizado <> 1 OR fiDepRegularizado is null) AND DepoCli.fcDepArt <> '' ";


        Cursor c = db.rawQuery(pcQuery, new String[]{String.valueOf(pcCli)});

        int piContador = 0;

        if (c.moveToFirst()) {
            do {
                piContador = c.getInt(0);
            } while (c.moveToNext());
        }

        c.close();

        if (piContador == 0) {
            plSW = false;
        }

        return plSW;
    }


    // Activos
    //

    private boolean CliActivos(String pcCli, int piDE) {

        boolean plSW = true;

        if (db == null || !db.isOpen()) {
            AbrirBD();
        }

        // Active means fcCliSitu '1' for this code and address; any value other than '1' or '0'
        // falls in neither Activos nor Inactivos.
        String pcQuery = "SELECT COUNT(fcCliSitu) FROM CLIENTES WHERE fcCliCod = ? AND fiCliDE = " +
                String.format(Locale.getDefault(), "%03d", piDE) + " AND fcCliSitu = '1'";


        Cursor c = db.rawQuery(pcQuery, new String[]{String.valueOf(pcCli)});

        int piContador = 0;

        if (c.moveToFirst()) {
            do {
                piContador = c.getInt(0);
            } while (c.moveToNext());
        }

        c.close();

        if (piContador == 0) {
            plSW = false;
        }

        return plSW;
    }



    // InActivos
    //

    private boolean CliInactivos(String pcCli, int piDE) {

        boolean plSW = true;

        if (db == null || !db.isOpen()) {
            AbrirBD();
        }

        // Same count as CliActivos but for fcCliSitu '0'.
        String pcQuery = "SELECT COUNT(fcCliSitu) FROM CLIENTES WHERE fcCliCod = ? AND fiCliDE = " +
                String.format(Locale.getDefault(), "%03d", piDE) + " AND fcCliSitu = '0'";


        Cursor c = db.rawQuery(pcQuery, new String[]{String.valueOf(pcCli)});

        int piContador = 0;

        if (c.moveToFirst()) {
            do {
                piContador = c.getInt(0);
            } while (c.moveToNext());
        }

        c.close();

        if (piContador == 0) {
            plSW = false;
        }

        return plSW;
    }



    //----------------------------------------------------------------------------------------------
    // METODOS
    //----------------------------------------------------------------------------------------------

    private void Dibuja() {

        // A new adapter starts with every group collapsed; the group in piVista is then expanded
        // and scrolled into view.
        AdaptadorRuta myadapter = new AdaptadorRuta(getActivity(), lista_rutas, plVisDiaria);
        explv.setAdapter(myadapter);

        if (piVista != -1) {
            explv.expandGroup(piVista);
            explv.setSelectedGroup(piVista);
        }
    }


    //----------------------------------------------------------------------------------------------
    // MAPA
    //----------------------------------------------------------------------------------------------

    public void MostrarMapa(int grupo) {

        // Al mapa se le pasa los ARRAYLIST con la direccion completa, el nombre comercial del cliente y sus coordenadas GPS
        Intent intent = new Intent(getActivity(), FrmMapaRuta.class);

        try {
            AdaptadorRuta aAdapt = new AdaptadorRuta(getActivity(), lista_rutas,plVisDiaria);
            ArrayList<String> ArrMapa = new ArrayList<String>();
            ArrayList<String> ArrNClie = new ArrayList<String>();
            ArrayList<String> ArrLat = new ArrayList<String>();
            ArrayList<String> ArrLong = new ArrayList<String>();

            // For every child of the group, collects a printable address, trade name and
            // coordinates in four parallel lists that FrmMapaRuta receives through the Bundle.
            int nhijos = aAdapt.getChildrenCount(grupo);

            if (nhijos > 0) {
                for (int a = 0; a < nhijos; a++) {

                    String pcCliente = aAdapt.getCodCli(grupo, a);
                    int piDe = aAdapt.getDE(grupo, a);

                    // GPS lat y long con el CLIENTE
                    String strQuery = " Select fcCliSig, fcCliDom, fcCliNum, fcCliPob, fcCliProv, fcCliCodPos, fcCliNomCom,  fdGPSLatFis, fdGPSLonFis " +
                            " FROM Clientes WHERE fcCliCod = ? AND fiCliDE = " + piDe;

                    Cursor c = db.rawQuery(strQuery, new String[]{String.valueOf(pcCliente)});

                    String pcDomicilio = "";
                    String pcSigla = "";
                    String pcNumer = "";
                    String pcPobla = "";
                    String pcProvi = "";
                    String pcCodPo = "";
                    String pcNomCl = "";
                    String pcLatitud = "";
                    String pcLongi = "";

                    if (c.moveToFirst()) {
                        do {
                            pcDomicilio = c.getString(1).trim();
                            pcSigla = c.getString(0).trim();
                            pcNumer = c.getString(2).trim();
                            pcPobla = c.getString(3).trim();
                            pcProvi = c.getString(4).trim();
                            pcCodPo = c.getString(5).trim();
                            pcNomCl = c.getString(6).trim();
                            // Coordinates are read as floats and passed as text, so an empty
                            // column becomes "0.0".
                            pcLatitud = String.valueOf(c.getFloat(7)).trim();
                            pcLongi = String.valueOf(c.getFloat(8)).trim();
                        } while (c.moveToNext());
                    }

                    c.close();


                    // Entrega

                    String pcDomicilioEnt = "";
                    String pcSiglaEnt = "";
                    String pcNumeroEnt = "";
                    String pcPoblaEnt = "";
                    String pcProviEnt = "";
                    String pcCodPoEnt = "";
                    String pcLatitudEnt = "";
                    String pcLongiEnt = "";


                    String strQuery2 = " Select Entrega.fcETSig, Entrega.fcETDom, Entrega.fcETNum, Entrega.fcETPob,  Entrega.fcETPos, Entrega.fcETPrv, Clientes.fdGPSLatEnt, Clientes.fdGPSLonEnt " +
                            " FROM Entrega INNER JOIN Clientes on Clientes.fcCliCod = Entrega.fcETCod WHERE Entrega.fcETCod = ? AND Entrega.fiETDE = " + piDe;

                    // Delivery address and delivery coordinates for the same customer and address
                    // number; when several rows match, the last one wins.
                    final Cursor c2 = db.rawQuery(strQuery2, new String[]{String.valueOf(pcCliente)});

                    if (c2.moveToFirst()) {
                        do {
                            pcDomicilioEnt = c2.getString(1).trim();
                            pcSiglaEnt = c2.getString(0).trim();
                            pcNumeroEnt = c2.getString(2).trim();
                            pcPoblaEnt = c2.getString(3).trim();
                            pcCodPoEnt = c2.getString(4).trim();
                            pcProviEnt = c2.getString(5).trim();
                            pcLatitudEnt = String.valueOf(c2.getFloat(6)).trim();
                            pcLongiEnt = String.valueOf(c2.getFloat(7)).trim();

                        } while (c2.moveToNext());
                    }

                    c2.close();


                    String LLocalizacion = "";
                    String strLat = "";
                    String strLong = "";

                    // The delivery address is used when its domicile isn't blank; otherwise the
                    // customer's own address is used, and only if that isn't blank either.
                    if (pcDomicilioEnt.trim().equals("")) {
                        if (!pcDomicilio.trim().equals("")) {
                            LLocalizacion = pcSigla + " " + pcDomicilio + " " + pcNumer + "," + pcPobla + "," + pcProvi + "," + "ESPAÑA" + " " + pcCodPo;
                            strLat = pcLatitud;
                            strLong = pcLongi;
                        }
                    } else {
                        LLocalizacion = pcSiglaEnt + " " + pcDomicilioEnt + " " + pcNumeroEnt + "," + pcPoblaEnt + "," + pcProviEnt + "," + "ESPAÑA" + " " + pcCodPoEnt;
                        strLat = pcLatitudEnt;
                        strLong = pcLongiEnt;
                    }


                    // Customers without any address are skipped in all four lists at once, so
                    // equal indexes always refer to the same customer.
                    if (!LLocalizacion.trim().equals("")) {
                        ArrMapa.add(LLocalizacion);
                        ArrNClie.add(pcNomCl);
                        ArrLat.add(strLat);
                        ArrLong.add(strLong);
                    }
                }
            }

            Bundle ParBundle = new Bundle();
            // FrmMapaRuta expects these four keys with lists of equal length.
            ParBundle.putStringArrayList("LocGPS", ArrMapa);
            ParBundle.putStringArrayList("NomClien", ArrNClie);
            ParBundle.putStringArrayList("GPSLatitud", ArrLat);
            ParBundle.putStringArrayList("GPSLongitud", ArrLong);
            intent.putExtras(ParBundle);

            startActivity(intent);
        } catch (Exception e) {
            Aviso("ERROR MostrarMapa", e.getMessage());
        }
    }


    public void Regenerar() {
        CargaRutero();
        Dibuja();
        // Se vuelve a expandir el grupo que estaba abierto
        int piVistaAnt = piVista;
        piVista = -1;
        if (piVistaAnt != -1) {
            explv.expandGroup(piVistaAnt);
        }
    }


    //----------------------------------------------------------------------------------------------
    // GESTOR
    //----------------------------------------------------------------------------------------------

    public boolean AbrirBD() {

        try {
            // Each call creates a new GestorBD and replaces db; the gestores keep the database
            // object they were built with.
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;

        } catch (Exception e) {
            Toast toast1 = Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
            return false;

        }
    }

    private void Salida() {
        // Clears the entry record in General before the database is closed, since the gestor needs
        // it open.
        gestorGEN.GrabaTipoEntrada("0", "0", "0", "", 0);

        if (db != null) {
            db.close();
        }

        myBDAdapter.close();
        getActivity().finish();
    }

    private void CargaGestores()    {
        gestorGEN = new GestorGeneral(db);
        gestorAGE = new GestorAgente(db);
        gestorORDRUTAS = new GestorOrdRutas(db);
        gestorENT = new GestorEntrega(db);
    }


    private boolean CargaGenerales() {

        try {
            // Any exception or a missing General row returns false, and onCreateView then closes
            // the activity.
            oGeneral = gestorGEN.leeGeneral();

        } catch (Exception e) {
            Toast toast1 = Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
            return false;
        }

        return (oGeneral != null);
    }


    private boolean CargaAgente() {

        try {
            // Uses the agent code from General; a missing agent returns false.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());

        } catch (Exception e) {
            Toast toast1 = Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
            return false;
        }

        return (oAgente != null);
    }


    //----------------------------------------------------------------------------------------------
    // FINAL
    //----------------------------------------------------------------------------------------------

    private void CerrarActivity(String pcMsg) {
        // The message is shown first; the activity only finishes once it is accepted, through
        // PonerFoco.
        Aviso("", pcMsg);
        piFoco = 999;
    }


    //----------------------------------------------------------------------------------------------
    // DIALOGOS
    //----------------------------------------------------------------------------------------------


    public void Aviso(String pcTit, String pcMsg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A blank title falls back to a fixed default title.
        if (pcTit.trim().equals("")) {
            builder.setTitle("Teradroid (Empresa Ejemplo)");
        } else {
            builder.setTitle(pcTit);
        }

        builder.setMessage(pcMsg);
        builder.setCancelable(false);

        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();

                // Called after the dialog closes, so a pending close from CerrarActivity happens
                // only after the user has read the message.
                PonerFoco();
            }
        });

        AlertDialog alert11 = builder.create();

        alert11.show();

    }

    private void PonerFoco() {
        if (piFoco == 999) {
            getActivity().finish();
        }
    }

    // DIALOGO PERSONALIZADO
    // Si waitForResult, bloquea con un bucle del Looper hasta que se pulse un boton
    public void DialogoAviso(String pcTit, String pcMsg, String pcMsg2, boolean waitForResult) {

        if (waitForResult) {
            // Waiting mode runs a nested Looper.loop on the main thread, so the caller doesn't
            // return until a button is pressed. A button sends a message to this handler, whose
            // callback throws; the exception unwinds out of Looper.loop into the empty catch
            // below, and DialogoAviso then returns with plResul set.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);

        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);

        customDialog.setContentView(R.layout.dialogo_comun);
        TextView myTitle = customDialog.findViewById(R.id.tvTitulo);

        myTitle.setText(pcTit);

        TextView myMsg = customDialog.findViewById(R.id.tvMsj1);
        myMsg.setText(pcMsg);

        TextView myMsg2 = customDialog.findViewById(R.id.tvMsj2);
        myMsg2.setText(pcMsg2);

        // Decidir si estan visibles o no
        LinearLayout lyYN = customDialog.findViewById(R.id.lyBtYN);  // Botones si / no
        LinearLayout lyAcep = customDialog.findViewById(R.id.lyBtAcep);  // Boton aceptar

        // Block Default
        myMsg.setText(pcMsg);
        lyYN.setVisibility(View.VISIBLE);
        lyAcep.setVisibility(View.GONE);


        Button btNo = customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plResul = false;  // NO

                // plResul is set before the message is sent, so it is already final when the loop
                // unwinds and the caller reads it.
                handler.sendMessage(handler.obtainMessage());

                customDialog.dismiss();
            }
        });

        Button btSi = customDialog.findViewById(R.id.btSi);
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                plResul = true;  // SI

                handler.sendMessage(handler.obtainMessage());

                customDialog.dismiss();
            }
        });

        customDialog.show();

        if (waitForResult) {
            try {
                // While this loop runs, other events such as list clicks are still dispatched.
                Looper.loop();
            } catch (RuntimeException e2) {
            }
        }

    }




    //----------------------------------------------------------------------------------------------
    // Otros
    //----------------------------------------------------------------------------------------------

    private int DiaSemana() throws ParseException {

        //ESTA FUNCION SOLO DEVUELVE EL DIA DE LA SEMANA EN NUMEROS. EJEM: DOMINGO => 1
        Date myDate;
        String fecha;
        // The work date is parsed as dd/MM/yyyy. Sunday gives 1, Monday 2, up to Saturday 7. A
        // parse failure is handled here and returns 2, so callers' ParseException handlers don't
        // see it.
        fecha = oGeneral.getFecWork();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        try {
            myDate = sdf.parse(fecha);
            Calendar c = Calendar.getInstance();
            c.setTime(myDate);
            return c.get(Calendar.DAY_OF_WEEK);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (2);  //Lunes
    }


    //Interface para enviar los datos a la actividad
    public interface PasaParam{
        /**
         * Receives the customer code, the address number, the route to record (the daily route in
         * daily mode) and the visit order; Siguiente is called right after it.
         */
        public void ClienteRutero(String codigo, int dir, int t, int orden);
        void Siguiente();

    }


}
