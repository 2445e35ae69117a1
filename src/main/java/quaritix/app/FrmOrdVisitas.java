/*
 * Lets the user reorder the clients visited on one route for one weekday and stores the new order
 * in the local SQLite database. onCreate opens the database, builds the managers, loads general
 * settings, fills a route spinner and a weekday spinner, and wires the listeners; the weekday
 * handler loads the rows for the chosen route and day into the list. Rows are moved either by drag
 * and drop or by tapping a row and choosing a position in DialogoOrdVisita, and each move sets
 * plModificado. Unsaved moves are written back by deleting that route and day and inserting the
 * rows in list order, synchronously when a spinner changes or in GrabarNueOrd when Accept is
 * pressed.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.DragEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import quaritix.adapters.IncilinAdapter;
import quaritix.adapters.OrdVisitaAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorOrdenDia;
import quaritix.beans.Cliente;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.beans.OrdenDia;
import quaritix.uti.DialogoOrdVisita;

/**
 * The selected route and day live in pcRuta and pcDia and are read by every load and save; the
 * list adapter holds the working order until it is written back.
 */
public class FrmOrdVisitas extends Activity {

    /**
     * GLOBALES
     */
    private SQLiteDatabase db;
    /**
     * Created once in onCreate and reused by GrabarNueOrd to block the screen while saving.
     */
    private ProgressDialog progress;
    Context context;
    private GestorBD myBDAdapter;
    // Gestores
    private GestorGeneral gestorGEN;
    private GestorCliente gesCliente;
    private GestorOrdenDia gesOrdDia;
    //Objetos
    private General oGeneral;
    private Cliente oCliente;
    private Combo oCombo;
    //Adaptadores.
    private IncilinAdapter adapRut;
    private ArrayAdapter<String> DiasAdapter;
    OrdVisitaAdapter adapter;

    private ListView lvruta;
    private Button btnSalir, btnAceptar;
    // Variables Generales.
    private String pcShLicencia, pcShEmpresa, pcShDelegacion;
    /**
     * pcRuta holds the selected route code as zero-padded text, e.g. "007", which is parsed back
     * to 7 for queries; pcDia holds the day code "1" to "7" set by the day handler; pcCliEnvio
     * holds the SelCli setting.
     */
    private String pcRuta, pcDia, pcCliEnvio;
    /**
     * piOldOrd is the row tapped for the position dialog; piPosIni and piPosfin are the list
     * positions where a drag started and ended, -1 when the pointer is over no row.
     */
    private int piOldOrd, piPosIni, piPosfin;
    /**
     * True only when the Fun setting has "1" at index 2 and SelCli is "3"; then routes are read
     * from RUTASWW instead of RUTAS.
     */
    private boolean plVisDiaria;
    // Otras variables

    Spinner spDias, spRut;
    /**
     * Makes the route spinner's first selection skip loading the list, leaving the first load to
     * the day spinner's handler.
     */
    private boolean plInicio = true;
    /**
     * Set by each drag or dialog move; while true, changing route or day saves first and Exit asks
     * for confirmation. Cleared only after a save.
     */
    private boolean plModificado = false;
    /**
     * Set when a drag starts and cleared once its move is applied with a known start row, so a
     * drop followed by the drag-ended event moves the row only once.
     */
    private boolean plYaCambio=false;
    /**
     * Index of the weekday last loaded; starting at -1 makes the first day selection always load.
     */
    private int piPosAnt = -1;
    private final ArrayList<Combo> arrRut = new ArrayList<Combo>();
    /**
     * Spinner labels with index 0 as Monday and index 6 as Sunday; the day handler maps each index
     * to a day code.
     */
    private final String[] pcDias = {"Lunes", "Martes", "Miercoles", "Jueves", "Viernes", "Sabado", "Domingo"};
    private final ArrayList<String> ArrDias = new ArrayList<>();
    private Dialog customDialog = null;
    /**
     * Used only by DialogoAviso to end its nested message loop.
     */
    private Handler handler = null;
    //LISTAS PARA LA ORDENACION.
    ArrayList<OrdenDia> datos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_ordvisita);
        spDias = (Spinner) findViewById(R.id.spdia);
        spRut = (Spinner) findViewById(R.id.spinner1);
        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnAceptar = (Button) findViewById(R.id.btnOk);
        lvruta = (ListView) findViewById(R.id.lvordruta);
        progress = new ProgressDialog(FrmOrdVisitas.this);
        // The day spinner stays hidden unless the database opens and the general settings load.
        spDias.setVisibility(View.GONE);
        if (AbrirBD()) {
            CargaGestores();
            leeParametros();
            if (CargaGenerales()) {
                pcCliEnvio = oGeneral.getSelCli();
                // substring(2, 3) is the single character at index 2, so Fun needs at least three
                // characters here.
                if (oGeneral.getFun().substring(2, 3).trim().equals("1") && pcCliEnvio.trim().equals("3")) {
                    plVisDiaria = true;
                }
                // The route handler reads arrRut and the day handler parses pcRuta, so both
                // spinners are filled before Eventos attaches the listeners.
                cargarSpDias();
                spDias.setVisibility(View.VISIBLE);
                CargaSpRut();
                Eventos();
                if (oGeneral.getSelCli().trim().equals("2")) {

                } else {
                    if (oGeneral.getSelCli().trim().equals("3")) {

                    }
                }
            }
        }
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unsaved moves trigger a confirmation; with none the screen closes at once.
                if (plModificado) {
                    DialogoAviso("Orden Ruta", "Perderemos los Cambios", "¿Confirma Abandonar?", true);
                } else {
                    Salida();
                }
            }
        });
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // GUARDAR LOS CAMBIOS EN EL ORDEN DE RUTA POR DIAS RUTA Y DIAS
                gesOrdDia.borraRuta(Integer.parseInt(pcRuta), pcDia);
                new GrabarNueOrd().execute();
            }
        });
    }

    /**
     * Wires the list taps, both spinners, the dialog result and drag handling; all of them act on
     * the shared adapter order and plModificado.
     */
    private void Eventos() {
        lvruta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The dialog receives the row count and the tapped row's name; its answer returns
                // through myListener, which is assigned later in this method, before any tap can
                // happen.
                DialogoOrdVisita dialogo = new DialogoOrdVisita(FrmOrdVisitas.this, myListener);
                piOldOrd = i; // i es el inicial
                dialogo.piUltimo = adapter.getCount();
                dialogo.pcNomFis = adapter.getcNomFis(i);
                dialogo.piOldOrd = piOldOrd;
                dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialogo.show();
            }
        });
        spRut.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                oCombo = (Combo) spRut.getSelectedItem();
                // Saving runs before pcRuta is replaced, so borraRuta and grabar still target the
                // route that was on screen.
                if (plModificado) {
                    // BORRAR TODAS LAS LINEAS DEL DIA Y RUTA
                    gesOrdDia.borraRuta(Integer.parseInt(pcRuta), pcDia);
                    // GRABAR CON EL ORDEN ACTUAL LOS CAMBIOS
                    grabar();
                }
                pcRuta = oCombo.getCod();
                // On the first selection only pcRuta is set; the day handler then performs the
                // first load.
                if (!plInicio) {
                    CargalvClientes(Integer.parseInt(pcRuta), pcDia);
                }
                plInicio = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spDias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // pcDia still holds the day that was on screen, so the unsaved order is written to
                // that day before switching.
                if (plModificado) {
                    // BORRAR TODAS LAS LINEAS DEL DIA Y RUTA
                    gesOrdDia.borraRuta(Integer.parseInt(pcRuta), pcDia);
                    // GRABAR CON EL ORDEN ACTUAL LOS CAMBIOS
                    grabar();
                }
                // Index to day code: Monday (0) is "2" up to Saturday (5) "7", and Sunday (6) is
                // "1". Picking the day already shown reloads nothing.
                if (i != piPosAnt) {
                    if (i == 0) {
                        pcDia = "2";
                        piPosAnt = 0;
                    }
                    if (i == 1) {
                        pcDia = "3";
                        piPosAnt = 1;
                    }
                    if (i == 2) {
                        pcDia = "4";
                        piPosAnt = 2;
                    }
                    if (i == 3) {
                        pcDia = "5";
                        piPosAnt = 3;
                    }
                    if (i == 4) {
                        pcDia = "6";
                        piPosAnt = 4;
                    }
                    if (i == 5) {
                        pcDia = "7";
                        piPosAnt = 5;
                    }
                    if (i == 6) {
                        pcDia = "1";
                        piPosAnt = 6;
                    }
                    // Uses pcRuta, so the route handler must already have set it.
                    CargalvClientes(Integer.parseInt(pcRuta), pcDia);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Routes every dialog answer to cierredialogo.
        myListener = new DialogoOrdVisita.myOnClickListener() {
            public void finDialogo(int requestcode, String respuesta, int posicion) {
                cierredialogo(requestcode, respuesta, posicion);
            }
        };
        // The row view must carry a non-null tag, since its text becomes the clip label and item;
        // the drop handling itself works from pointer coordinates, not from this data.
        lvruta.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    /*
                     Marcamos como tag que es el string de cuenta de giro para saber que se esta
                     arrastrando, tan solo se puede realizar un arrastre individual,
                     no se permite multiarrastre.
                     Si hay alguna variable que identifique al valor seleccionado
                     para saber que se esta arrastrando colocar tag a su valor.
                     */
                ClipData.Item item = new ClipData.Item(view.getTag().toString());
                String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                ClipData dragData = new ClipData(view.getTag().toString(), clipDescription, item);
                View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);
                view.startDrag(dragData,  // data to be dragged
                        myShadow,  // drag shadow builder
                        null,      // no need to use local data
                        0);        // flags (not currently used, set to 0)
                return true;
            }
        });
        // Every event returns true, so the list keeps receiving the remaining events of the drag.
        lvruta.setOnDragListener(new View.OnDragListener() {

            @Override
            public boolean onDrag(View v, DragEvent event) {
                // Obtener el elemento de accion que ha producido el evento.
                int action = event.getAction();
                switch (action) {
                    // Mientras se arrastra sobre la lista, desplazarla.
                    case DragEvent.ACTION_DRAG_LOCATION:
                    case DragEvent.ACTION_DRAG_ENTERED:
                    case DragEvent.ACTION_DRAG_EXITED:
                        int x,y;
                        x=(int) event.getX();
                        y=(int) event.getY();
                        int pos;

                        // pointToPosition returns -1 off any row. Past the first visible row the
                        // list scrolls one beyond the pointer, otherwise one before it; e.g.
                        // pointer on row 8 with row 5 first visible scrolls toward row 9.
                        pos=lvruta.pointToPosition(x,y);
                        if(pos>lvruta.getFirstVisiblePosition()){
                            lvruta.smoothScrollToPosition(pos+1);
                        }
                        else{
                            lvruta.smoothScrollToPosition(pos-1);
                        }

                        break;
                    // Cuando se empezo a arrastrar tu objeto
                    case DragEvent.ACTION_DRAG_STARTED:
                        x=(int) event.getX();
                        y=(int) event.getY();
                        // The start row comes from the pointer position when the drag begins,
                        // which lies over the long-pressed row.
                        piPosIni=lvruta.pointToPosition(x,y);
                        plYaCambio=true; // Marca que se ha movido algo.
                        break;
                    // Cuando se suelta el elemento o termina el arrastre.
                    case DragEvent.ACTION_DROP:
                    // No break: once the end row is found, control falls through into default to
                    // apply the move.
                    case DragEvent.ACTION_DRAG_ENDED:
                        x=(int) event.getX();
                        y=(int) event.getY();
                        piPosfin=lvruta.pointToPosition(x,y);
                        // A drop on no row (the blank under the last one) puts the row last.
                        if(piPosfin<0) piPosfin=adapter.getCount()-1;
                    // Also reached by any other drag action, which applies a pending move if
                    // plYaCambio is still set; plModificado becomes true whenever this block
                    // finishes without an exception, even if no row moved.
                    default:

                        try {
                            if(piPosIni>-1){
                                if(plYaCambio){
                                    // e.g. start 1, end 4: onDrop(1, 4) moves the second row to
                                    // fifth place and notifyDataSetChanged redraws the list.
                                    adapter.onDrop(piPosIni,piPosfin);
                                    adapter.notifyDataSetChanged();
                                    plYaCambio=false;
                                }
                            }
                            else{
                                if(plYaCambio){
                                    // A start over no row is taken as row 0.
                                    piPosIni=0;
                                    adapter.onDrop(piPosIni,piPosfin);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            plModificado = true;
                        } catch (Exception e) {
                            Aviso("Error Al cambiar Orden");
                        }
                        break;
                }

                return true;
            }

        });

    }

    public DialogoOrdVisita.myOnClickListener myListener;

    /**
     * On "YES", posicion is the 1-based place chosen for the tapped row. With 5 rows, 3 gives
     * index 2 and the row moves there; 6 gives 5, beyond the last index 4, and is refused; 0 or
     * less moves it to the top. Any other answer leaves the list unchanged.
     */
    private void cierredialogo(int requestcode, String respuesta, int posicion) {
        try {
            int realor;
            if (respuesta.trim().equals("YES")) {
                realor = posicion - 1;
                if (realor > datos.size() - 1) {
                    Aviso("Fuera de rango");
                } else {
                    if (realor < 0) {
                        adapter.onDrop(piOldOrd, 0);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.onDrop(piOldOrd, realor);
                        adapter.notifyDataSetChanged();
                    }
                    plModificado = true;
                }
            }
        } catch (Exception e) {
            Aviso("Error Al cambiar Orden");
        }
    }

    /**
     * Appends one Combo per route row to arrRut without clearing it, and is called once. The two
     * tables keep the description in different columns: 1 in RUTASWW, 2 in RUTAS.
     */
    private void CargaSpRut() {
        Cursor c;
        try {
            if (pcCliEnvio.trim().equals("3") && plVisDiaria) {
                c = db.rawQuery("SELECT * FROM RUTASWW ORDER BY fiRutWCod", null);
                if (c.moveToFirst()) {
                    do {
                        // The numeric code is zero-padded to three digits, e.g. 7 becomes "007";
                        // the spinner handlers parse it back to 7.
                        String piCombo = String.format(Locale.getDefault(), "%03d", c.getInt(0));
                        String pcDesc = c.getString(1);
                        oCombo = new Combo(piCombo, pcDesc.trim());
                        arrRut.add(oCombo);
                    } while (c.moveToNext());
                }
                c.close();
                adapRut = new IncilinAdapter(FrmOrdVisitas.this, arrRut);
                spRut.setAdapter(adapRut);
                spRut.setSelection(0);
            } else {
                c = db.rawQuery("SELECT * FROM RUTAS ORDER BY fiRutCod, fiRutOrd", null);
                if (c.moveToFirst()) {
                    do {
                        String piCombo = String.format(Locale.getDefault(), "%03d", c.getInt(0));
                        String pcDesc = c.getString(2);
                        oCombo = new Combo(piCombo, pcDesc.trim());
                        arrRut.add(oCombo);
                    } while (c.moveToNext());
                }
                c.close();
                adapRut = new IncilinAdapter(FrmOrdVisitas.this, arrRut);
                spRut.setAdapter(adapRut);
                // Una vez todo cargado hay que coger el primmero y actualizar
                spRut.setSelection(0);
            }
        } catch (Exception e) {
            Aviso("Error cargando rutas");
        }
    }

    /**
     * Rebuilds datos and a new adapter for one route and day, so any unsaved order held by the
     * previous adapter is discarded.
     */
    private void CargalvClientes(int piRuta, String pcDia) {
        Cliente sTmpCli;
        try {
            datos = new ArrayList<>();
            int piSumRuta;
            String pcSumDia;
            int piSumOrden;
            String pcSumCliente;
            int piSumDirEnvio;
            String pcSumFrec;
            // Joins each OrdenDia row with its ORDRUT row on route, client and ship-to address to
            // get the frequency; GROUP BY keeps one row per client and address, and ORDER BY
            // yields the stored visit order. piRuta and pcDia are written into the SQL text; pcDia
            // comes from the day codes "1" to "7".
            String sqlQry = "SELECT OrdenDia.fiOrdDiaRuta, OrdenDia.fcOrdDiaDia, OrdenDia.fiOrdDiaOrden, " +
                    "OrdenDia.fcOrdDiaCliente, OrdenDia.fiOrdDiaDirEnvio, OrdenDia.fcOrdDiaModificado, " +
                    "ORDRUT.fcOrdFreq FROM OrdenDia, ORDRUT " +
                    "WHERE OrdenDia.fiOrdDiaRuta =" + piRuta + " AND OrdenDia.fcOrdDiaDia = '" + pcDia + "' " +
                    "AND OrdenDia.fiOrdDiaRuta = ORDRUT.fiOrdRuta " +
                    "AND OrdenDia.fcOrdDiaCliente = ORDRUT.fcOrdCli " +
                    "AND OrdenDia.fiOrdDiaDirEnvio = ORDRUT.fiOrdDE " +
                    "GROUP BY fcOrdDiaCliente,fiOrdDiaDirEnvio  ORDER BY fiOrdDiaOrden ";

            Cursor c = db.rawQuery(sqlQry, null);
            if (c.moveToFirst()) {
                do {
                    piSumRuta = c.getInt(0);
                    pcSumDia = c.getString(1);
                    piSumOrden = c.getInt(2);
                    pcSumCliente = c.getString(3);
                    piSumDirEnvio = c.getInt(4);
                    pcSumFrec = c.getString(6);
                    // Si el cliente no esta activo se busca entre los de baja
                    sTmpCli = gesCliente.leeCliente(pcSumCliente, String.valueOf(piSumDirEnvio));
                    if (sTmpCli != null) {
                        oCliente = sTmpCli;
                        String pcNomFis = oCliente.getNomFis();
                        String pcNomCom = oCliente.getNomCom();
                        String pcDomicilio = oCliente.getDomicilio();
                        String pcSigla = oCliente.getSigla();
                        // SiTu must be numeric text, otherwise parseInt throws and the whole load
                        // ends in the error message.
                        int piSiTu = Integer.parseInt(oCliente.getSiTu());
                        datos.add(new OrdenDia(piSumRuta, pcSumDia, piSumOrden, pcSumCliente, piSumDirEnvio, pcNomFis, pcNomCom, pcDomicilio, pcSigla, piSiTu, pcSumFrec));
                    } else {
                        oCliente = gesCliente.leeClienteBaja(pcSumCliente, String.valueOf(piSumDirEnvio));
                        String pcNomFis = oCliente.getNomFis();
                        String pcNomCom = oCliente.getNomCom();
                        String pcDomicilio = oCliente.getDomicilio();
                        String pcSigla = oCliente.getSigla();
                        int piSiTu = 2;
                        datos.add(new OrdenDia(piSumRuta, pcSumDia, piSumOrden, pcSumCliente, piSumDirEnvio, pcNomFis, pcNomCom, pcDomicilio, pcSigla, piSiTu, pcSumFrec));
                    }
                } while (c.moveToNext());
            }
            // The adapter is replaced only after every row is read; on a failure the previous
            // adapter stays on screen while datos has already been replaced.
            adapter = new OrdVisitaAdapter(FrmOrdVisitas.this, datos);
            lvruta.setAdapter(adapter);
            c.close();
        } catch (Exception e) {
            System.out.println(e);
            Aviso("Error cargando Clientes");
        }
    }

    /**
     * Writes the on-screen order back on the UI thread: row i gets order i+1, so rows C, A, B
     * become C=1, A=2, B=3, each with the current pcDia, its own route and ship-to address, and
     * the flag "1". Callers delete the route and day with borraRuta first. plModificado is cleared
     * only if every write succeeds.
     */
    private void grabar() {
        int piOrden = 0;
        int piRuta;
        String pcCodigo;
        int piDE;
        try {
            for (int i = 0; i < adapter.getCount(); i++) {
                piOrden++;
                piRuta = adapter.getiRuta(i);
                pcCodigo = adapter.getcCodigo(i);
                piDE = adapter.getiDE(i);
                gesOrdDia.GrabaOrdenRuta(piRuta, pcDia, piOrden, pcCodigo, piDE, "1");
            }
            plModificado = false;
        } catch (Exception e) {
            Aviso("Error al Grabar nuevo Orden");
        }
    }

    /**
     * A false result makes onCreate skip all loading and listener setup, leaving empty spinners
     * and the day spinner hidden.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(FrmOrdVisitas.this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(FrmOrdVisitas.this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * All three managers work on the same db handle; a failure here only shows a toast.
     */
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gesCliente = new GestorCliente(db);
            gesOrdDia = new GestorOrdenDia(db);
        } catch (Exception e) {
            Toast toast = Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    /**
     * oGeneral supplies the SelCli and Fun values that decide which route table is read.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            return true;
        } catch (Exception e) {
            Toast.makeText(FrmOrdVisitas.this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Fills the day spinner in Monday to Sunday order and selects Monday; it only appends to
     * ArrDias and is called once from onCreate.
     */
    private void cargarSpDias() {
        ArrDias.addAll(Arrays.asList(pcDias));
        DiasAdapter = new ArrayAdapter<>(FrmOrdVisitas.this, R.layout.spinner_item, ArrDias);
        DiasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDias.setAdapter(DiasAdapter);
        spDias.setSelection(0);
    }

    /**
     * Reads the licence, company and branch values from the private "parametros" preferences, each
     * defaulting to empty when absent.
     */
    public void leeParametros() {
        SharedPreferences preferences = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShLicencia = preferences.getString("licencia", "");
        pcShEmpresa = preferences.getString("empresa", "");
        pcShDelegacion = preferences.getString("delegacion", "");
    }

    /**
     * Closes the database handle and its helper before finishing, so the screen leaves no
     * connection open.
     */
    private void Salida() {
        if (db != null) {
            db.close();
        }
        myBDAdapter.close();
        finish();
    }

    /**
     * Shows a Yes/No dialog. With Espera true the call does not return at once: Looper.loop runs a
     * nested message loop on the main thread, so the screen keeps handling events while the method
     * waits.
     */
    public void DialogoAviso(String pcTitulo, String pcMsj1, String pcMsj2, boolean Espera) {
        if (Espera) {
            // The handler binds to the calling thread's looper; its callback throws so that the
            // message sent by No unwinds out of the nested loop, where the catch below ends the
            // wait.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }
        customDialog = new Dialog(FrmOrdVisitas.this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(pcTitulo);
        TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMsj1.setText(pcMsj1);
        TextView tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMsj2.setText(pcMsj2);
        LinearLayout btResp = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout btAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        tvMsj1.setText(pcMsj1);
        btResp.setVisibility(View.VISIBLE);
        btAcep.setVisibility(View.GONE);
        Button btnNo = (Button) customDialog.findViewById(R.id.btNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No ends the wait through the handler, then closes the dialog and stays on the
                // screen.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        Button btnSi = (Button) customDialog.findViewById(R.id.btSi);
        btnSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes closes the database and finishes the activity, dropping the unsaved moves.
                Salida();
            }
        });
        customDialog.show();
        if (Espera) {
            try {
                Looper.loop();
            } catch (RuntimeException e2) {
            }
        }
    }

    /**
     * Non-cancelable alert whose single button closes it; it builds a dialog, so it must run on
     * the UI thread.
     */
    public void Aviso(String pcMens) {
        AlertDialog.Builder alert = new AlertDialog.Builder(FrmOrdVisitas.this);
        alert.setTitle("Teradroid (Ejemplo Soft)");
        alert.setMessage(pcMens);
        alert.setCancelable(false);
        alert.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Saves the current list order off the UI thread while a non-cancelable progress dialog covers
     * the screen; the Accept handler has already deleted the old rows.
     */
    private class GrabarNueOrd extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            progress.setTitle("Guardando cambios..");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            int piOrden = 0;
            int piRuta;
            String pcCodigo;
            int piDE;
            try {
                // Same numbering as grabar, row i gets order i+1; the adapter is read from the
                // worker thread while the progress dialog keeps the user from moving rows.
                for (int i = 0; i < adapter.getCount(); i++) {
                    piOrden++;
                    piRuta = adapter.getiRuta(i);
                    pcCodigo = adapter.getcCodigo(i);
                    piDE = adapter.getiDE(i);
                    gesOrdDia.GrabaOrdenRuta(piRuta, pcDia, piOrden, pcCodigo, piDE, "1");
                }
            } catch (Exception e) {
                // Aviso creates a dialog, so the error is shown through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Aviso("Error al Grabar nuevo Orden");
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Runs even after a write error: plModificado is cleared and the list is reloaded from
            // the database, so the screen shows what was stored, numbered from 1.
            plModificado = false;
            CargalvClientes(Integer.parseInt(pcRuta), pcDia);
            progress.dismiss();
        }
    }




}
