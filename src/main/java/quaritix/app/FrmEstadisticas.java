/*
 * Shows a customer's purchase statistics as one list row per article, read from SQLite and joined
 * with the Articulos table, and lets the user send a chosen article back to the calling screen.
 * onCreate reads the intent extras, opens the database, loads the saved sort order and the general
 * settings, then fills the list through one of four query methods. Consulta and ConsultaBusqueda
 * read the EstCli table when the "Prov" extra is blank, and ConsultaNE and ConsultaNEBusqueda read
 * the NEstCli table otherwise. All four share the pcVerDos filter, the spinner's sort position and
 * the single list lista_estcli. A tap opens FrmEstadisticas2 for the row; a long press in paste
 * mode, or an article returned from that screen, opens DialogPegar, whose Yes button returns code,
 * presentation and description with RESULT_OK and finishes.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import quaritix.adapters.EstadisAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.EstCli;
import quaritix.beans.General;

public class FrmEstadisticas extends Activity {

    // Controles
    private LinearLayout lyCab;
    private TextView tvNom;
    private Spinner spOrden;
    private ListView lv1;
    private Button btCancelar, btPlus;
    /**
     * Built anew by each DialogPegar call and kept in a field so that its button listeners can
     * dismiss it.
     */
    private Dialog customDialog = null;

    // Gestores
    private GestorBD myBDAdapter;
    /**
     * Writable database opened by AbrirBD; every query method reads through it, and Salida and
     * onDestroy close it.
     */
    private SQLiteDatabase db;

    // Objetos Bean

    private EstCli oEstCli;

    // Variables
    private int piPress, piDE, piOrden;
    /**
     * plDos comes from the "DOS" extra and decides the header colour and the plus button;
     * plCreando stays true only until the first CargaSpinner so the sort labels are added once;
     * plPegar enables the long press and is forwarded to FrmEstadisticas2.
     */
    private boolean plDos, plCreando = true, plPegar = false;
    /**
     * pcVerDos selects the DOS filter: "0" keeps only rows flagged '0', "1" only rows flagged '1',
     * and "2" adds no condition so both kinds are listed. pcDeciCan and pcDeciPre hold the decimal
     * counts as text, and pcArt and pcDes, with piPress, hold the article that DialogPegar
     * returns.
     */
    private String pcDeciCan, pcDeciPre, pcVerDos = "0", pcArt, pcCodCli, pcNomF, pcDes, pcProvNota;

    // ArrayList
    private final ArrayList<EstCli> lista_estcli = new ArrayList<>();
    /**
     * Sort labels; their positions 0 to 3 are the piOrden values that the query methods map to
     * ORDER BY clauses, and CargaParametros2 uses the same numbering.
     */
    private final String[] pcOrden = {"Codigo", "Descripcion", "Familia/Subfamilia", "Ultima compra"};
    /**
     * Backing list for OrdenAdapter, filled from pcOrden only on the first CargaSpinner call.
     */
    private final ArrayList<String> ArrOrden = new ArrayList<>();
    private ArrayAdapter<String> OrdenAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_estadisticas);
        setTitle("Estadisticas");

        // Starts empty on each creation; the search listeners later store the last non-empty
        // search text here.
        pcTxtBuscar = "";

        lyCab = (LinearLayout) findViewById(R.id.lyCabecera);
        spOrden = (Spinner) findViewById(R.id.spinner1);
        tvNom = (TextView) findViewById(R.id.textView26);
        btCancelar = (Button) findViewById(R.id.btnSalir);
        btPlus = (Button) findViewById(R.id.btnPlus);
        lv1 = (ListView) findViewById(R.id.listView1);

        // The caller must pass "Cliente", "DE", "NomF", "DOS", "Prov" and "Pegar"; "Prov" and
        // "Pegar" are trimmed here and in every reload path, so they must be present as strings,
        // and paste mode is on only when "Pegar" is "1" after trimming.
        Bundle extras = getIntent().getExtras();
        pcCodCli = extras.getString("Cliente");
        piDE = extras.getInt("DE");
        pcNomF = extras.getString("NomF");
        tvNom.setText(pcNomF);
        plDos = extras.getBoolean("DOS");
        pcProvNota = extras.getString("Prov");
        if (extras.getString("Pegar").trim().equals("1")) {
            plPegar = true;
        }

        // In DOS mode the list starts filtered to DOS rows ("1") and the plus button can widen it;
        // otherwise pcVerDos stays "0" and the button is hidden, so only rows flagged '0' can be
        // shown.
        if (plDos) {
            pcVerDos = "1";
            btPlus.setVisibility(View.VISIBLE);
        } else {
            btPlus.setVisibility(View.GONE);
        }

        PintaDOS(plDos);

        // Order matters: GestorGeneral needs db, CargaSpinner needs the piOrden set by
        // CargaParametros2, and the query methods need pcDeciCan and pcDeciPre, which exist only
        // after CargaGenerales succeeds; if the database or the general data fails to load, no
        // listeners are attached and the list stays empty.
        if (AbrirBD()) {
            CargaGestores();
            CargaParametros2();
            CargaSpinner();
            if (CargaGenerales()) {
                // %01d gives at least one digit, so a setting of 2 becomes "2"; the two strings
                // are later joined into each row's format string.
                pcDeciCan = String.format(Locale.getDefault(), "%01d", oGeneral.getDeciCan());
                pcDeciPre = String.format(Locale.getDefault(), "%01d", oGeneral.getDeciPre());
                eventos();
                // CARGAR LISTVIEW
                if (pcProvNota.trim().equals("")) {
                    Consulta(pcCodCli, piDE);
                } else {
                    ConsultaNE(pcCodCli, piDE);
                }
                lv1.requestFocus();

            }
        }
    }

    // OPCIONES DEL MENU ACCION
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.frm_lineaspedido, menu);

        // Obtener la referencia de la vista de búsqueda
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The action view is also kept in mSearchView; the two listener methods below branch the
        // same way, so the list is reloaded both on every keystroke and on submit.
        SearchView searchView =  (SearchView) searchItem.getActionView();
        mSearchView = searchView;

        searchView.setQueryHint("Buscar\u2026");

        // Escuchar cambios en el texto de búsqueda
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Blank or whitespace-only text restores the unfiltered list; other text is stored
                // in pcTxtBuscar and passed untrimmed to the filtered query. Any exception is
                // shown in an alert with the default title because the title passed is empty.
                try {
                    // Filtrar la lista en función del texto de búsqueda
                    if(query.trim().equals("")) {
                        if (pcProvNota.trim().equals("")) {
                            // CARGAR LISTVIEW
                            Consulta(pcCodCli, piDE);
                        } else {
                            // CARGAR LISTVIEW NOTA ENTREGA
                            ConsultaNE(pcCodCli, piDE);
                        }
                    }else {
                        pcTxtBuscar = query;
                        if (pcProvNota.trim().equals("")) {
                            // CONSULTA CON FILTRO
                            ConsultaBusqueda(pcCodCli, piDE, pcTxtBuscar);
                        } else {
                            // CONSULTA CON FILTRO
                            ConsultaNEBusqueda(pcCodCli, piDE, pcTxtBuscar);
                        }
                    }
                }catch (Exception ee) {
                    Aviso("" ,ee.getMessage());
                }
                // Returning false leaves the SearchView to its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                try {
                    // Each change reruns a full database query, e.g. typing "ab" runs a filtered
                    // query for "a" and then another for "ab", and clearing the box reloads the
                    // full list.
                    if(newText.trim().equals("")) {
                        if (pcProvNota.trim().equals("")) {
                            // CARGAR LISTVIEW
                            Consulta(pcCodCli, piDE);
                        } else {
                            // CARGAR LISTVIEW NOTA ENTREGA
                            ConsultaNE(pcCodCli, piDE);
                        }
                    }else {
                        pcTxtBuscar = newText;
                        if (pcProvNota.trim().equals("")) {
                            // CONSULTA CON FILTRO
                            ConsultaBusqueda(pcCodCli, piDE, pcTxtBuscar);
                        } else {
                            // CONSULTA CON FILTRO
                            ConsultaNEBusqueda(pcCodCli, piDE, pcTxtBuscar);
                        }
                    }
                }catch (Exception ee) {
                    Aviso("" ,ee.getMessage());
                }
                return false;
            }
        });

        // Returning true makes the inflated menu with its search item appear.
        return true;
    }

    // CONTROL DE LA SELECCION DE LOS ITEMS DEL MENU ACCION
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // No item is handled here; every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    // EVENTOS AL TOCAR LOS CONTROLES
    public void eventos() {

        // A new sort choice reloads the list from the same table as onCreate chose; the query
        // methods read the spinner position themselves, so nothing is passed.
        spOrden.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long id) {
                if (pcProvNota.trim().equals("")) {
                    // CARGAR LISTVIEW
                    Consulta(pcCodCli, piDE);
                } else {
                    // CARGAR LISTVIEW NOTA ENTREGA
                    ConsultaNE(pcCodCli, piDE);
                }
                lv1.requestFocus();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Salida closes the database before finishing the activity.
        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Salida();
            }
        });
        // Only reachable in DOS mode, since the button is hidden otherwise.
        btPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Plus();
            }
        });
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Capturamos el evento de pulsar un item del listview para ir a ver las estadisticas por presentacion y cliente
            @Override
            public void onItemClick(AdapterView<?> listViewArticulos, View vistaItem, int posicion, long id) {
                // Values come from the adapter at the tapped position, so they match the list as
                // it is currently filtered and sorted.
                String clie, art, des, res;
                int de, pre;

                // Obtenemos el objeto del adaptador para obtner los datos y vincular el registro con el item tocado
                EstadisAdapter elemento = (EstadisAdapter) listViewArticulos.getAdapter();

                // Obtenemos los datos del objeto selecciona y almacenamos en las variables que queremos enviar a otra activity
                clie = elemento.getCli(posicion);
                de = elemento.getDE(posicion);
                art = elemento.getArt(posicion);
                pre = elemento.getPress(posicion);
                des = elemento.getDescripcion(posicion);
                res = elemento.getResum(posicion);

                // Enviamos estos datos qu hemos recogido en la activity de estadisticas
                Intent i = new Intent(vistaItem.getContext(), FrmEstadisticas2.class);
                // The child receives the row's own customer and DE values plus this screen's name,
                // DOS flag, filter state, paste flag and table choice; "Pegar" is sent as a
                // boolean here while this screen receives it as a string.
                i.putExtra("Cliente", clie);
                i.putExtra("DE", de);
                i.putExtra("NomF", pcNomF);
                i.putExtra("Articulo", art);
                i.putExtra("Press", pre);
                i.putExtra("Descripcion", des);
                i.putExtra("Resumida", res);
                i.putExtra("DOS", plDos);
                i.putExtra("VerDOS", pcVerDos);
                i.putExtra("Pegar", plPegar);
                i.putExtra("Prov", pcProvNota);
                // Request code 4 is the one onActivityResult waits for; an article chosen on that
                // screen comes back through DialogPegar.
                startActivityForResult(i, 4);
            }
        });
        lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Capturamos el evento de pulsación larga de un item del listview para pegar el articulo
            @Override
            public boolean onItemLongClick(AdapterView<?> listViewArticulos, View vistaItem, int posicion, long id) {
                // Without paste mode a long press does nothing but is still consumed.
                if (plPegar) {
                    // Obtenemos el objeto del adaptador para obtner los datos y vincular el registro con el item tocado
                    EstadisAdapter elemento = (EstadisAdapter) listViewArticulos.getAdapter();

                    // Obtenemos los datos del objeto selecciona y almacenamos en las variables globales
                    pcArt = elemento.getArt(posicion);
                    piPress = elemento.getPress(posicion);
                    pcDes = elemento.getDescripcion(posicion);
                    // DialogPegar shows pcDes and returns pcArt, piPress and pcDes, so these
                    // fields must be set before it opens.
                    DialogPegar();
                }
                // Returning true consumes the long press, so the normal tap handler does not also
                // open FrmEstadisticas2.
                return true;
            }
        });
    }

    @Override
    // Capturamos lo que devuelve la funcion startActivityForResult(i, 4); que hemos ejecutado en el listview - setOnItemClickListener
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request 4 with RESULT_OK is handled; a cancelled child leaves this screen
        // unchanged. The extras are read with get().toString(), so "prese" is accepted whether the
        // child sent a number or text, and StringToInteger then converts it.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            pcArt = intent.getExtras().get("codigo").toString();
            piPress = StringToInteger(intent.getExtras().get("prese").toString());
            pcDes = intent.getExtras().get("descripcion").toString();
            // The user confirms once more here before the article goes on to this screen's caller.
            DialogPegar();
        }
    }

    // Dos o todo
    private void Plus() {
        // Flips between "1" (DOS rows only, plus icon) and "2" (no DOS filter, minus icon); any
        // other value, including the initial "0", moves to "1".
        if (pcVerDos.trim().equals("1")) {
            pcVerDos = "2";
            btPlus.setBackground(getResources().getDrawable(R.drawable.menos));
        } else {
            pcVerDos = "1";
            btPlus.setBackground(getResources().getDrawable(R.drawable.mas));
        }
        // Reloads the unfiltered list with the current sort so the new filter takes effect at
        // once.
        if (pcProvNota.trim().equals("")) {
            Consulta(pcCodCli, piDE);
        } else {
            ConsultaNE(pcCodCli, piDE);
        }
        lv1.requestFocus();
    }

    // Para pintar el color de cabecera segun sea DOS o no
    void PintaDOS(boolean pDos) {
        // A failure loading the drawable is shown as a toast instead of stopping onCreate.
        try {
            if(pDos) {
                lyCab.setBackground(getResources().getDrawable(R.drawable.degradado));
            } else {
                lyCab.setBackground(getResources().getDrawable(R.drawable.degradado_verde));
            }
        }catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // Cargar listview Estadis Cli ---------------------------
    public void Consulta(String pcCli, int piDE) {
        // Builds one SQL query over EstCli joined with Articulos on code and presentation, adds
        // the DOS filter and the spinner's sort, and replaces the rows of lista_estcli with the
        // result.
        String consulta;
        // Filtro DOS segun lo que se quiera ver
        String pcCondi = "";
        // pcVerDos "2" matches neither test, so no DOS condition is added and both kinds of rows
        // are listed.
        if (pcVerDos.trim().equals("0")) pcCondi = " AND EstCli.fcEstDOS = '0'";
        if (pcVerDos.trim().equals("1")) pcCondi = " AND EstCli.fcEstDOS = '1'";
        // GROUP BY article code yields one row per code; because MAX is the only aggregate, SQLite
        // takes the other bare columns from the row holding the latest date, which is also
        // returned as column 29. The customer is a bound parameter, while DE, an int, is written
        // into the text.
        String pcF = "SELECT Estcli.fiEstCli_Ind, Estcli.fcEstCli, Estcli.fiEstDE, Estcli.fcEstFecha," +
                "Estcli.fiEstFam, Estcli.fiEstSubf, Estcli.fcEstArt, Estcli.fiEstPre," +
                "Estcli.fcEstDocum, Estcli.fiEstLin, Estcli.fiEstSubl, Estcli.fdEstCan," +
                "Estcli.fdEstPrec, Estcli.fcEstTipDto, Estcli.fdEstDto, Estcli.fiEstUni," +
                "Estcli.fdEstAlm, Estcli.fdEstBas, Estcli.fdEstLog, Estcli.fdEstCom, Estcli.fdEstCsm," +
                "Estcli.fcEstCom, Estcli.fdEstNeto, Estcli.fiEstAge, Estcli.fcEstDOS, Articulos.fcArtDes," +
                " Articulos.fcArtRes, Articulos.fiArtFam, Articulos.fiArtSubf, MAX(Estcli.fcEstFecha)" +
                " FROM Estcli, ARTICULOS" +
                " WHERE EstCli.fcEstCli=? AND EstCli.fiEstDE="+piDE + pcCondi +
                " AND EstCli.fcEstArt = Articulos.fcArtCodigo AND EstCli.fiEstPre = Articulos.fiArtPrese" +
                " group by EstCli.fcEstArt ";

        // The sort follows the spinner at call time; e.g. position 3 sorts by date newest first,
        // then by code and presentation, and any position other than 1 to 3 falls back to code
        // order.
        piOrden = spOrden.getSelectedItemPosition();
        String pcOrden;
        if (piOrden == 3) {
            // Ultima compra
            pcOrden = " ORDER BY Estcli.fcEstFecha DESC, Estcli.fcEstArt, Estcli.fiEstPre";
        } else if (piOrden == 2) {
            // Familia
            pcOrden = " ORDER BY Articulos.fiArtFam, Articulos.fiArtSubf";
        } else if (piOrden == 1){
            // Descripcion
            pcOrden = " ORDER BY Articulos.fcArtDes";
        } else {
            // Codigo
            pcOrden = " ORDER BY Estcli.fcEstArt, Estcli.fiEstPre ";
        }

        consulta = pcF + pcOrden;

        try {
            // The shared list is emptied first; all four query methods fill this same list, so
            // each load replaces the previous rows.
            lista_estcli.clear();
            Cursor cCursor = db.rawQuery(consulta, new String[]{pcCli});
            // Every row gets the same format string, e.g. 2 quantity decimals and 3 price decimals
            // give "XXX23".
            String pcFormato = "XXX" + pcDeciCan + pcDeciPre;
            String pcFec;
            String pcDocum;
            float pdCan = 0;
            float pdPrec = 0;
            String pcTip;
            float pdDto = 0;
            if (cCursor.moveToFirst()) {
                do {
                    // Column 29, the group's latest purchase date, is passed where column 3 would
                    // go in the bean.
                    pcFec = cCursor.getString(29); // ultima fecha compra
                    pcDocum = cCursor.getString(8);
                    pdCan = cCursor.getFloat(11);
                    pdPrec = cCursor.getFloat(12);
                    pcTip = cCursor.getString(13);
                    pdDto = cCursor.getFloat(14);
                    // Arguments follow the SELECT order by index, with the article description and
                    // short description taken from columns 25 and 26.
                    oEstCli = new EstCli(cCursor.getInt(0), cCursor.getString(1),
                            cCursor.getInt(2), pcFec,
                            cCursor.getInt(4), cCursor.getInt(5), cCursor.getString(6),
                            cCursor.getInt(7), pcDocum,
                            cCursor.getInt(9), cCursor.getInt(10), pdCan, pdPrec,
                            pcTip, pdDto, cCursor.getInt(15),
                            cCursor.getFloat(16), cCursor.getFloat(17), cCursor.getFloat(18),
                            cCursor.getFloat(19), cCursor.getFloat(20), cCursor.getString(21),
                            cCursor.getFloat(22), cCursor.getInt(23), cCursor.getString(25),
                            cCursor.getString(26),
                            pcFormato);
                    lista_estcli.add(oEstCli);
                } while(cCursor.moveToNext());
            }
            cCursor.close();
            // A new adapter wrapping the refilled list is set on every load.
            EstadisAdapter estadisAdapter = new EstadisAdapter(this, lista_estcli);
            lv1.setAdapter(estadisAdapter);
        } catch (Exception ex) {
            // Errors are reported in an alert and the method returns normally.
            Aviso("Leyendo estaditicas" ,ex.getMessage());
        }
    }

    // Cargar listview Estadis Cli con Buscar ---------------------------
    public void ConsultaBusqueda(String pcCli, int piDE, String pcNom) {
        // Same as Consulta plus a text filter on article description or code; columns, grouping,
        // sorting and row mapping are unchanged.
        String consulta;
        // Filtro DOS segun lo que se quiera ver
        String pcCondi = "";
        if (pcVerDos.trim().equals("0")) pcCondi = " AND EstCli.fcEstDOS = '0'";
        if (pcVerDos.trim().equals("1")) pcCondi = " AND EstCli.fcEstDOS = '1'";
        // Four LIKE parameters compare the lowercased and uppercased columns with the lowercased
        // and uppercased text, so a search for "Ab" matches "ab", "AB" or "aB" anywhere in the
        // description or the code; a % or _ typed by the user acts as a LIKE wildcard.
        String pcF = "SELECT Estcli.fiEstCli_Ind, Estcli.fcEstCli, Estcli.fiEstDE, Estcli.fcEstFecha," +
                "Estcli.fiEstFam, Estcli.fiEstSubf, Estcli.fcEstArt, Estcli.fiEstPre," +
                "Estcli.fcEstDocum, Estcli.fiEstLin, Estcli.fiEstSubl, Estcli.fdEstCan," +
                "Estcli.fdEstPrec, Estcli.fcEstTipDto, Estcli.fdEstDto, Estcli.fiEstUni," +
                "Estcli.fdEstAlm, Estcli.fdEstBas, Estcli.fdEstLog, Estcli.fdEstCom, Estcli.fdEstCsm," +
                "Estcli.fcEstCom, Estcli.fdEstNeto, Estcli.fiEstAge, Estcli.fcEstDOS, Articulos.fcArtDes," +
                " Articulos.fcArtRes, Articulos.fiArtFam, Articulos.fiArtSubf, MAX(Estcli.fcEstFecha)" +
                " FROM Estcli, ARTICULOS" +
                " WHERE EstCli.fcEstCli=? AND EstCli.fiEstDE="+piDE + pcCondi +
                " AND EstCli.fcEstArt = Articulos.fcArtCodigo AND EstCli.fiEstPre = Articulos.fiArtPrese " +
                "AND ((LOWER(Articulos.fcArtDes) like ?)  " +
                " or (UPPER(Articulos.fcArtDes) like ?)" +
                " or (LOWER(Articulos.fcArtCodigo) like ?)" +
                " or (UPPER(Articulos.fcArtCodigo) like ?))" +
                " group by EstCli.fcEstArt ";
        // Cliente y texto de busqueda como parametros de la consulta
        String[] pcArgs = new String[]{pcCli, "%" + pcNom.toLowerCase() + "%", "%" + pcNom.toUpperCase() + "%",
                "%" + pcNom.toLowerCase() + "%", "%" + pcNom.toUpperCase() + "%"};

        // Same four-way sort choice as in Consulta.
        piOrden = spOrden.getSelectedItemPosition();
        String pcOrden;
        if (piOrden == 3) {
            // Ultima compra
            pcOrden = " ORDER BY Estcli.fcEstFecha DESC, Estcli.fcEstArt, Estcli.fiEstPre";
        } else if (piOrden == 2) {
            // Familia
            pcOrden = " ORDER BY Articulos.fiArtFam, Articulos.fiArtSubf";
        } else if (piOrden == 1){
            // Descripcion
            pcOrden = " ORDER BY Articulos.fcArtDes";
        } else {
            // Codigo
            pcOrden = " ORDER BY Estcli.fcEstArt, Estcli.fiEstPre ";
        }

        consulta = pcF + pcOrden;

        try {
            lista_estcli.clear();
            // Values are bound in placeholder order: the customer first, then the four patterns.
            Cursor cCursor = db.rawQuery(consulta, pcArgs);
            String pcFormato = "XXX" + pcDeciCan + pcDeciPre;
            String pcFec;
            String pcDocum;
            float pdCan = 0;
            float pdPrec = 0;
            String pcTip;
            float pdDto = 0;
            if (cCursor.moveToFirst()) {
                do {
                    // Row mapping is identical to Consulta, with column 29 as the date.
                    pcFec = cCursor.getString(29); // ultima fecha compra
                    pcDocum = cCursor.getString(8);
                    pdCan = cCursor.getFloat(11);
                    pdPrec = cCursor.getFloat(12);
                    pcTip = cCursor.getString(13);
                    pdDto = cCursor.getFloat(14);
                    oEstCli = new EstCli(cCursor.getInt(0), cCursor.getString(1),
                            cCursor.getInt(2), pcFec,
                            cCursor.getInt(4), cCursor.getInt(5), cCursor.getString(6),
                            cCursor.getInt(7), pcDocum,
                            cCursor.getInt(9), cCursor.getInt(10), pdCan, pdPrec,
                            pcTip, pdDto, cCursor.getInt(15),
                            cCursor.getFloat(16), cCursor.getFloat(17), cCursor.getFloat(18),
                            cCursor.getFloat(19), cCursor.getFloat(20), cCursor.getString(21),
                            cCursor.getFloat(22), cCursor.getInt(23), cCursor.getString(25),
                            cCursor.getString(26),
                            pcFormato);
                    lista_estcli.add(oEstCli);
                } while(cCursor.moveToNext());
            }
            cCursor.close();
            EstadisAdapter estadisAdapter = new EstadisAdapter(this, lista_estcli);
            lv1.setAdapter(estadisAdapter);
        } catch (Exception ex) {
            Aviso("Leyendo estaditicas" ,ex.getMessage());
        }
    }

    // Cargar listview Estadis Cli Nota Entrega ---------------------------
    public void ConsultaNE(String pcCli, int piDE) {
        // Mirror of Consulta over the NEstCli table, whose columns carry an N prefix; the column
        // order matches Consulta, so the same index-based mapping builds the EstCli beans.
        String consulta;
        // Filtro DOS segun lo que se quiera ver
        String pcCondi = "";
        // Same DOS rule as Consulta, applied to the NEstCli flag.
        if (pcVerDos.trim().equals("0")) pcCondi = " AND NEstCli.fcNEstDOS = '0'";
        if (pcVerDos.trim().equals("1")) pcCondi = " AND NEstCli.fcNEstDOS = '1'";
        String pcF = "SELECT NEstCli.fiNEstCli_Ind, NEstCli.fcNEstCli, NEstCli.fiNEstDE, NEstCli.fcNEstFecha," +
                "NEstCli.fiNEstFam, NEstCli.fiNEstSubf, NEstCli.fcNEstArt, NEstCli.fiNEstPre," +
                "NEstCli.fcNEstDocum, NEstCli.fiNEstLin, NEstCli.fiNEstSubl, NEstCli.fdNEstCan," +
                "NEstCli.fdNEstPrec, NEstCli.fcNEstTipDto, NEstCli.fdNEstDto, NEstCli.fiNEstUni," +
                "NEstCli.fdNEstAlm, NEstCli.fdNEstBas, NEstCli.fdNEstLog, NEstCli.fdNEstCom, NEstCli.fdNEstCsm," +
                "NEstCli.fcNEstCom, NEstCli.fdNEstNeto, NEstCli.fiNEstAge, NEstCli.fcNEstDOS, Articulos.fcArtDes," +
                " Articulos.fcArtRes, Articulos.fiArtFam, Articulos.fiArtSubf, MAX(NEstCli.fcNEstFecha)" +
                " FROM NEstCli, ARTICULOS" +
                " WHERE NEstCli.fcNEstCli=? AND NEstCli.fiNEstDE="+piDE + pcCondi +
                " AND NEstCli.fcNEstArt = Articulos.fcArtCodigo AND NEstCli.fiNEstPre = Articulos.fiArtPrese" +
                " group by NEstCli.fcNEstArt ";

        // Date sort uses the NEstCli date column; the other choices are the same as in Consulta.
        piOrden = spOrden.getSelectedItemPosition();
        String pcOrden;
        if (piOrden == 3) {
            // Ultima compra
            pcOrden = " ORDER BY NEstCli.fcNEstFecha DESC, NEstCli.fcNEstArt, NEstCli.fiNEstPre";
        } else if (piOrden == 2) {
            // Familia
            pcOrden = " ORDER BY Articulos.fiArtFam, Articulos.fiArtSubf";
        } else if (piOrden == 1){
            // Descripcion
            pcOrden = " ORDER BY Articulos.fcArtDes";
        } else {
            // Codigo
            pcOrden = " ORDER BY NEstCli.fcNEstArt, NEstCli.fiNEstPre ";
        }

        consulta = pcF + pcOrden;

        try {
            lista_estcli.clear();
            Cursor cCursor = db.rawQuery(consulta, new String[]{pcCli});
            String pcFormato = "XXX" + pcDeciCan + pcDeciPre;
            String pcFec;
            String pcDocum;
            float pdCan = 0;
            float pdPrec = 0;
            String pcTip;
            float pdDto = 0;
            if (cCursor.moveToFirst()) {
                do {
                    // As in Consulta, the group's latest date from column 29 is used.
                    pcFec = cCursor.getString(29); // ultima fecha compra
                    pcDocum = cCursor.getString(8);
                    pdCan = cCursor.getFloat(11);
                    pdPrec = cCursor.getFloat(12);
                    pcTip = cCursor.getString(13);
                    pdDto = cCursor.getFloat(14);
                    oEstCli = new EstCli(cCursor.getInt(0), cCursor.getString(1),
                            cCursor.getInt(2), pcFec,
                            cCursor.getInt(4), cCursor.getInt(5), cCursor.getString(6),
                            cCursor.getInt(7), pcDocum,
                            cCursor.getInt(9), cCursor.getInt(10), pdCan, pdPrec,
                            pcTip, pdDto, cCursor.getInt(15),
                            cCursor.getFloat(16), cCursor.getFloat(17), cCursor.getFloat(18),
                            cCursor.getFloat(19), cCursor.getFloat(20), cCursor.getString(21),
                            cCursor.getFloat(22), cCursor.getInt(23), cCursor.getString(25),
                            cCursor.getString(26),
                            pcFormato);
                    lista_estcli.add(oEstCli);
                } while(cCursor.moveToNext());
            }
            cCursor.close();
            EstadisAdapter estadisAdapter = new EstadisAdapter(this, lista_estcli);
            lv1.setAdapter(estadisAdapter);
        } catch (Exception ex) {
            Aviso("Leyendo estaditicas" ,ex.getMessage());
        }
    }

    // Cargar listview Estadis Cli Nota Entrega con Buscar ---------------------------
    public void ConsultaNEBusqueda(String pcCli, int piDE, String pcNom) {
        // Mirror of ConsultaBusqueda over NEstCli: the same text filter on Articulos, the same
        // five bound values, and the same sort and mapping.
        String consulta;
        // Filtro DOS segun lo que se quiera ver
        String pcCondi = "";
        if (pcVerDos.trim().equals("0")) pcCondi = " AND NEstCli.fcNEstDOS = '0'";
        if (pcVerDos.trim().equals("1")) pcCondi = " AND NEstCli.fcNEstDOS = '1'";
        String pcF = "SELECT NEstCli.fiNEstCli_Ind, NEstCli.fcNEstCli, NEstCli.fiNEstDE, NEstCli.fcNEstFecha," +
                "NEstCli.fiNEstFam, NEstCli.fiNEstSubf, NEstCli.fcNEstArt, NEstCli.fiNEstPre," +
                "NEstCli.fcNEstDocum, NEstCli.fiNEstLin, NEstCli.fiNEstSubl, NEstCli.fdNEstCan," +
                "NEstCli.fdNEstPrec, NEstCli.fcNEstTipDto, NEstCli.fdNEstDto, NEstCli.fiNEstUni," +
                "NEstCli.fdNEstAlm, NEstCli.fdNEstBas, NEstCli.fdNEstLog, NEstCli.fdNEstCom, NEstCli.fdNEstCsm," +
                "NEstCli.fcNEstCom, NEstCli.fdNEstNeto, NEstCli.fiNEstAge, NEstCli.fcNEstDOS, Articulos.fcArtDes," +
                " Articulos.fcArtRes, Articulos.fiArtFam, Articulos.fiArtSubf, MAX(NEstCli.fcNEstFecha)" +
                " FROM NEstCli, ARTICULOS" +
                " WHERE NEstCli.fcNEstCli=? AND NEstCli.fiNEstDE="+piDE + pcCondi +
                " AND NEstCli.fcNEstArt = Articulos.fcArtCodigo AND NEstCli.fiNEstPre = Articulos.fiArtPrese " +
                "AND ((LOWER(Articulos.fcArtDes) like ?)  " +
                " or (UPPER(Articulos.fcArtDes) like ?)" +
                " or (LOWER(Articulos.fcArtCodigo) like ?)" +
                " or (UPPER(Articulos.fcArtCodigo) like ?))" +
                " group by NEstCli.fcNEstArt ";
        // Cliente y texto de busqueda como parametros de la consulta
        String[] pcArgs = new String[]{pcCli, "%" + pcNom.toLowerCase() + "%", "%" + pcNom.toUpperCase() + "%",
                "%" + pcNom.toLowerCase() + "%", "%" + pcNom.toUpperCase() + "%"};

        piOrden = spOrden.getSelectedItemPosition();
        String pcOrden;
        if (piOrden == 3) {
            // Ultima compra
            pcOrden = " ORDER BY NEstCli.fcNEstFecha DESC, NEstCli.fcNEstArt, NEstCli.fiNEstPre";
        } else if (piOrden == 2) {
            // Familia
            pcOrden = " ORDER BY Articulos.fiArtFam, Articulos.fiArtSubf";
        } else if (piOrden == 1){
            // Descripcion
            pcOrden = " ORDER BY Articulos.fcArtDes";
        } else {
            // Codigo
            pcOrden = " ORDER BY NEstCli.fcNEstArt, NEstCli.fiNEstPre ";
        }

        consulta = pcF + pcOrden;

        try {
            lista_estcli.clear();
            // Bound values: the customer, then the lowercase, uppercase, lowercase and uppercase
            // patterns.
            Cursor cCursor = db.rawQuery(consulta, pcArgs);
            String pcFormato = "XXX" + pcDeciCan + pcDeciPre;
            String pcFec;
            String pcDocum;
            float pdCan = 0;
            float pdPrec = 0;
            String pcTip;
            float pdDto = 0;
            if (cCursor.moveToFirst()) {
                do {
                    pcFec = cCursor.getString(29); // ultima fecha compra
                    pcDocum = cCursor.getString(8);
                    pdCan = cCursor.getFloat(11);
                    pdPrec = cCursor.getFloat(12);
                    pcTip = cCursor.getString(13);
                    pdDto = cCursor.getFloat(14);
                    oEstCli = new EstCli(cCursor.getInt(0), cCursor.getString(1),
                            cCursor.getInt(2), pcFec,
                            cCursor.getInt(4), cCursor.getInt(5), cCursor.getString(6),
                            cCursor.getInt(7), pcDocum,
                            cCursor.getInt(9), cCursor.getInt(10), pdCan, pdPrec,
                            pcTip, pdDto, cCursor.getInt(15),
                            cCursor.getFloat(16), cCursor.getFloat(17), cCursor.getFloat(18),
                            cCursor.getFloat(19), cCursor.getFloat(20), cCursor.getString(21),
                            cCursor.getFloat(22), cCursor.getInt(23), cCursor.getString(25),
                            cCursor.getString(26),
                            pcFormato);
                    lista_estcli.add(oEstCli);
                } while(cCursor.moveToNext());
            }
            cCursor.close();
            EstadisAdapter estadisAdapter = new EstadisAdapter(this, lista_estcli);
            lv1.setAdapter(estadisAdapter);
        } catch (Exception ex) {
            Aviso("Leyendo estaditicas" ,ex.getMessage());
        }
    }

    // Mostrar un Dialogo 'Custom Dialog' para preguntar Incorporar al documento
    public void DialogPegar() {
        // Built fresh on each call from the dialogo_anularlin layout; since it is not cancelable,
        // only the Yes and No buttons close it.
        TextView tv;

        customDialog = new Dialog(FrmEstadisticas.this, R.style.Theme_Dialog_Translucent);
        //deshabilitamos el titulo por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //obligamos al usuario a pulsar los botones para cerrarlo
        customDialog.setCancelable(false);
        //establecemos el contenido de nuestro dialog
        customDialog.setContentView(R.layout.dialogo_anularlin);

        // Pregunta
        tv = (TextView) customDialog.findViewById(R.id.textView6);

        // Articulo
        TextView tvC = (TextView) customDialog.findViewById(R.id.tv1);
        // Shows the description last stored in pcDes.
        tvC.setText(pcDes);

        // PREGUNTA
        tv.setText("¿Incorporamos a documento?");

        // No only closes the dialog; pcArt, piPress and pcDes keep their values until the next
        // long press or returned article overwrites them.
        Button bNo = (Button) customDialog.findViewById(R.id.btNo);
        bNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        Button bSi = (Button) customDialog.findViewById(R.id.btSi);
        bSi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Devolvemos codigo, presentacion y descripcion del articulo
                Intent intent = new Intent();
                // These are the same extra names onActivityResult reads, so this screen's caller
                // reads codigo, prese (an int here) and descripcion.
                intent.putExtra("codigo", pcArt);
                intent.putExtra("prese", piPress);
                intent.putExtra("descripcion", pcDes);
                // The result must be set before finish so that it reaches the caller.
                setResult(Activity.RESULT_OK, intent);

                // Salimos de la activity
                finish();

                // Dismissed as well so the dialog window does not outlive the finishing activity.
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    // ABRIR BASE DE DATOS
    public boolean AbrirBD() {
        // Returns false and shows a toast when the helper or the database cannot be created;
        // onCreate then skips all further loading.
        boolean plDev = true;
        try {
            this.myBDAdapter = new GestorBD(this);
            // Abre la BD en modo escritura
            this.db = myBDAdapter.getWritableDatabase();
        } catch (Exception ex) {
            plDev = false;
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return plDev;
    }

    // CREAR LOS GESTORES ---------------------------
    private GestorGeneral gestorGEN;

    private void CargaGestores(){
        // A failure leaves gestorGEN null; CargaGenerales then catches the resulting exception and
        // returns false.
        try {
            gestorGEN = new GestorGeneral(db);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "" + ex, Toast.LENGTH_SHORT).show();
        }
    }

    // Datos generales  ---------------------------
    private General oGeneral;
    private boolean CargaGenerales() {
        boolean plDev = true;
        try {
            // onCreate reads the decimal counts from this object, and only when this method
            // returned true.
            oGeneral = gestorGEN.leeGeneral();
        } catch (Exception ex) {
            plDev = false;
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return plDev;
    }

    // SALIDA ---------------------------
    private void Salida() {
        // Closes the database, then the helper, then finishes; onDestroy checks isOpen, so the
        // database is not closed a second time.
        if (db != null)
            db.close();
        // Cerrar la BD
        myBDAdapter.close();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (db != null && db.isOpen())
            db.close();
        if (myBDAdapter != null)
            myBDAdapter.close();
        super.onDestroy();
    }
    // CARGAR EN LAS VARIABES GLOBALES LOS PARAMETROS GUARDADOS
    public void CargaParametros2() {

        // When none of the four flags is set the sort stays at 0 (code); if several are true the
        // last test wins, e.g. desest and ultest both true give 3 (last purchase).
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);

        piOrden = 0;

        if (prefe.getBoolean("codest", false)) piOrden = 0; // Codigo
        if (prefe.getBoolean("desest", false)) piOrden = 1; // Descripcion
        if (prefe.getBoolean("famest", false)) piOrden = 2; // Familia/Subfamilia
        if (prefe.getBoolean("ultest", false)) piOrden = 3; // Ultima compra

    }

    // Spinner de orden --------------------------------------------------------------------------
    private void CargaSpinner() {
        try {
            // Primera vez que abre el activity
            if (plCreando) {
                //Creamos el adaptador
                ArrOrden.addAll(Arrays.asList(pcOrden));
                OrdenAdapter = new ArrayAdapter<>(this,
                        R.layout.item_spventa, ArrOrden);

                OrdenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                //assigning the adapter to the spinner
                spOrden.setAdapter(OrdenAdapter);
                // Selecting the stored position makes the first query use the saved sort, because
                // the query methods read the spinner rather than the preference.
                spOrden.setSelection(piOrden);
            } else {
                spOrden.setAdapter(OrdenAdapter);
                spOrden.setSelection(piOrden);
            }
        } catch (Exception ee) {
            Aviso("ERROR Cargando Spinner", ee.getMessage());
        }
        // Cleared even when an exception occurred above.
        plCreando = false;
    }

    // DEVOLVER MENSAJES  ---------------------------
    public void Aviso(String pcTit, String pcCom) {
        // Non-cancelable alert closed only by its single button; a blank or whitespace-only title
        // is replaced by a fixed default.
        AlertDialog.Builder advertencia = new AlertDialog.Builder(this);
        if (pcTit.trim().equals(""))
            advertencia.setTitle("Teradroid (Ejemplo)");
        else
            advertencia.setTitle(pcTit);
        advertencia.setMessage(pcCom);
        advertencia.setCancelable(false);
        advertencia.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                dialogo1.cancel();
                dialogo1.dismiss();
            }
        });
        advertencia.create().show();
    }
    // CONVERTIR STRING A INTEGER ---------------------------
    private int StringToInteger(String pcStr) {
        int piInt=0;

        try {
            // Commas become dots before parsing, but Integer.parseInt accepts neither, so "3"
            // gives 3 while "2,5" or "2.5" gives 0.
            piInt = Integer.parseInt(pcStr.trim().replace(",","."));
        }catch(NumberFormatException nfe){
            // valor no numerico: se devuelve 0
        }
        return piInt;
    }

    /**
     * SearchView from the action bar, stored when the options menu is created.
     */
    private SearchView mSearchView;
    /**
     * Last non-empty search text, set by both search listeners and passed to the filtered queries.
     */
    private String pcTxtBuscar = "";
}
