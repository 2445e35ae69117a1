/*
 * Lists the special conditions, offers and external promotions that apply to one customer and DE
 * number, optionally narrowed by the article classification filters passed in the intent, and lets
 * the user pick a row to send back to the caller. onCreate calls ObtenerArticulos, which reads the
 * intent extras, opens the SQLite database and loads the general settings, the agent and the
 * customer. Hilo then empties TmpFichArti on a background thread and refills it by running
 * LeeCondiciones, LeeCondicionesOFE and, when two flags allow it, LeeCondicionesPRE, in that
 * order. The three readers use the pc, pi and pd fields as scratch space for the row being built,
 * so a value can stay in a field until a later row or reader overwrites it. The distinct rows of
 * TmpFichArti are then copied into Lista_articulo and shown in the ListView, and tapping a row
 * returns its article code and presentation with result code 102.
 */
package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import quaritix.adapters.ArtCondiAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorOfertas;
import quaritix.bbdd.GestorPromExt;
import quaritix.beans.Agente;
import quaritix.beans.ArtiCondi;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.Ofertas;
import quaritix.beans.PromExt;

/**
 * Keeps nearly all state in fields because the readers run inside Hilo.doInBackground and pass
 * values to one another, and to their INSERT statements, through these fields. Lista_articulo and
 * iHayCondi are filled on the worker thread and read in onPostExecute on the UI thread.
 */
public class FrmCondiCli extends Activity {
    /**
     * Title view. ObtenerArticulos sets it once to the customer code and the DE number padded to
     * at least three digits.
     */
    private TextView tvCod;
    private Button btCancelar;
    /**
     * Helper that supplies db. Salida closes it after db. AbrirBD replaces it with a new instance
     * on every call, so Reabre also gets a new helper.
     */
    private GestorBD myBDAdapter;

    /**
     * Customer code from the "Cliente" extra. Every reader binds it as a query parameter, and the
     * exception lookups compare it padded to 15 characters.
     */
    private String pcCli;
    /**
     * DE number from the "DE" extra. Assignments, offers and promotions stored with DE 1000 match
     * every DE of the customer. Any other value must equal this one.
     */
    private int piDE;
    /**
     * Classification filters taken from the intent. A value of 0 means no filter: the offer and
     * promotion readers add the matching SQL layer and the article check only for nonzero values.
     * LeeCondiciones uses them to select CondiLin lines by level.
     */
    private int piDivi;
    private int piFam;
    private int piSubf;
    private int piGru;
    private int piSecc;
    private int piFab;
    private int piMarca;
    /**
     * Route numbers from the intent. They are not tested for zero: the offer and promotion layers
     * accept a row whose route is 0 or equal to this value, and LeeCondiciones matches assignment
     * levels 5 and 6 on them.
     */
    private int piRutaRep;
    private int piRutaMov;
    /**
     * One flag per type. Each true flag lets the type with the same number through
     * checkTipoPermitido. No flag exists for types 10 and 12; plCondi9 admits them.
     */
    private boolean plCondi1;
    private boolean plCondi2;
    private boolean plCondi3;
    private boolean plCondi4;
    private boolean plCondi5;
    private boolean plCondi6;
    private boolean plCondi7;
    private boolean plCondi8;
    private boolean plCondi9;
    private boolean plCondi11;

    /**
     * Text of one condition row: three 40-character blocks (label, value, blank) built by the
     * switch on piCETip in LeeCondiciones and written to fcTmpATxt2.
     */
    private String pcCoeDes;
    /**
     * Label of a condition row, "TABLA(" plus the six-digit assignment number plus ")", padded to
     * 30. For assignment 42 it is "TABLA(000042)".
     */
    private String pcCoeDesFecha;
    /**
     * First text column of a promotion row. LeeCondicionesPRE empties it for each key and may
     * merge pcPreDes into it when its trimmed text is shorter than 30 characters.
     */
    private String pcPreDesFecha;
    /**
     * Type of the current offer. LeeCondiciones also reuses it to hold the assignment level. The
     * OfertasTab lookup can turn type 9 into 10 or 12.
     */
    private int piOfTip;
    /**
     * Application mode of the offer. For type 11 it chooses how the second-unit text is worded (1,
     * 2 or 3). After the OfertasTab lookup it also decides between types 10 and 12.
     */
    private int piOfApl;
    /**
     * Offer key: the 91-character key plus either the article code padded to 15 or 15 spaces. An
     * empty key means no usable offer, and LeeCondicionesOFE then resets the type, value and
     * application fields.
     */
    private String pcOfCla;
    private String pcOfDes;
    private String pcOfDesFecha;
    /**
     * The two figures of the offer. Their meaning depends on piOfTip: a price, the two amounts of
     * an A x B offer, a percentage, a tariff price and tariff number, or a condition table number.
     */
    private float pdOfVal;
    private float pdOfPor;
    /**
     * Digit width of the presentation or code column of the next row: 4 when a row describes a
     * family without a subfamily, 3 otherwise. The offer and promotion inserts write it to
     * fiTmpATamanio; condition rows always write 3.
     */
    private int piTamanio = 3;    // Nº de dígitos del campo presentación/código

    /**
     * Type taken from the matching validity period of a CondiLin line. Only types 1 to 4 produce
     * text in LeeCondiciones. pdCEVal is the value read from CondiSLin; when no row is found it
     * keeps whatever value it had before.
     */
    private int piCETip;
    private float pdCEVal;
    /**
     * Type of the current external promotion. The OfertasTab lookup can turn type 9 into 10.
     * pdPreVal and pdPrePor hold the two figures of that type.
     */
    private int piPreTip;
    private float pdPreVal;
    private float pdPrePor;
    /**
     * Promotion key: the key with six trailing zeros plus either the article code padded to 15 or
     * 15 spaces. A type-7 table row whose column 23 is "0" clears it.
     */
    private String pcPreCla = "";
    private String pcPreDes = "";

    /**
     * The three display columns of the row about to be inserted. pcArt holds either a real article
     * code or a label such as "Zona" or "Familia". pcPress must hold numeric text or be empty,
     * because every insert passes it to Integer.parseInt after turning empty into "0".
     */
    private String pcArt;
    private String pcPress;
    private String pcDescripcion;

    /**
     * Rows shown in the list. doInBackground adds to it and refreshArticleList wraps it in a new
     * adapter. The field is final, so every adapter sees the same list object.
     */
    private final ArrayList<ArtiCondi> Lista_articulo = new ArrayList<>();
    /**
     * Dialog last opened by AvisoChulo. The Aceptar listener dismisses whatever dialog this field
     * holds when it is clicked.
     */
    private Dialog customDialog = null;
    /**
     * 1 when at least one row was loaded, 0 when none was or the background work failed.
     * onPostExecute uses it to choose between the notice and the list.
     */
    private int iHayCondi;
    /**
     * Created in onCreate, before Hilo starts, so that onPreExecute can show it and onPostExecute
     * can dismiss it.
     */
    private ProgressDialog progress;
    Spinner spOrdena;
    private ListView li;
    /**
     * Article loaded for the current offer or promotion row. It is null when the code does not
     * resolve. Offer type 6 and the SiOfe check read it after it has been reloaded from the offer
     * key.
     */
    private Articulo oArticulo;
    private ArtiCondi oArtiCondi;
    /**
     * Single writable handle opened by AbrirBD. Every manager object gets this handle. Reabre
     * opens a new one if it is null or closed.
     */
    private SQLiteDatabase db;
    private General oGeneral;
    private Agente oAgente;
    private Cliente oCliente;
    private Ofertas oOferta;

    /**
     * Data-access objects built in CargaGestores on db. They must exist before CargaGenerales,
     * CargaAgente and CargaCliente run, and before the readers call leeArt, LeeOferta and
     * LeePromExt.
     */
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorCliente gestorCLI;
    private GestorArt gestorART;
    private GestorOfertas gestorOFERTA;
    public GestorPromExt gestorPROMEXT;

    private PromExt oPromExt;

    private final int piFactura = 1;

    /**
     * Decimal text of the types that may be shown, rebuilt from the plCondi flags in
     * ObtenerArticulos. Each reader checks it before building a row's text and inserting the row.
     */
    List<String> listaTiposPermitidos = new ArrayList<String>();

    /**
     * Only passes the change to the base class. No view is rebuilt and no data is reloaded here,
     * so the list stays as loaded whenever the system delivers this callback.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Order matters here. setContentView must come before any findViewById. The text fields start
     * as empty strings so that the first concatenation or trim never meets null. ObtenerArticulos
     * must run before the click listener is attached because it is the method that assigns li.
     * Hilo starts last because its readers need db, oGeneral, oAgente and oCliente.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_condicli);
        progress = new ProgressDialog(FrmCondiCli.this);
        pcCoeDes = "";
        pcCoeDesFecha = "";
        pcPreDesFecha = "";
        pcOfCla = "";
        pcOfDes = "";
        pcOfDesFecha = "";
        piTamanio = 3;
        pcPreCla = "";
        pcPreDes = "";
        // Hides the soft keyboard before the screen fills; the screen has no text input of its
        // own.
        OcultaTeclado();
        // Also wires the exit button and loads the customer. If a step fails, the AvisoChulo
        // notice it raises closes the screen once accepted.
        ObtenerArticulos();

        // ListView Item Click Listener
        li.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Reads the code and presentation of the tapped row from ArtCondiAdapter by position,
            // returns them in the "art" and "prese" extras with result code 102, and closes the
            // screen. The caller must handle result code 102 to read them.
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ArtCondiAdapter adapter = (ArtCondiAdapter) parent.getAdapter();
                String Articulo = adapter.getCodigo(position);
                int Prese = adapter.getPress(position);
                Intent intent = new Intent();
                intent.putExtra("art", Articulo);
                intent.putExtra("prese", Prese);
                setResult(102, intent);
                finish();
            }
        });
        // Starts even if a load step failed. In that case the background readers fail inside their
        // own catch blocks, and the user gets an error notice or the "no conditions" notice
        // instead of a list.
        new Hilo().execute();
    }

    /**
     * Builds a fresh adapter over Lista_articulo on every call. When the list is empty it sets
     * iHayCondi to 0 and leaves the ListView's adapter unchanged (none on the first call).
     * Otherwise it attaches the adapter and scrolls to the first row. onPostExecute calls it only
     * after a non-empty load.
     */
    public void refreshArticleList() {
        ArtCondiAdapter adapter = new ArtCondiAdapter(FrmCondiCli.this, Lista_articulo);
        if (adapter.getCount() == 0)
            iHayCondi = 0;
        else {
            iHayCondi = 1;
            li.setAdapter(adapter);
            li.setSelection(0);
        }
    }

    /**
     * Copies the intent extras into fields, derives listaTiposPermitidos, sets the title and the
     * exit button, and then opens the database and loads the general data, agent and customer. The
     * load order is required: CargaAgente reads oGeneral.getAge(), and the readers need all three
     * objects. An int or boolean extra that is missing reads as 0 or false.
     */
    public void ObtenerArticulos() {
        li = (ListView) findViewById(R.id.lista_articulos);

        Bundle extras = getIntent().getExtras();
        pcCli = extras.getString("Cliente");
        piDE = extras.getInt("DE");
        piDivi = extras.getInt("iDivision");
        piFam = extras.getInt("iFamilia");
        piSubf = extras.getInt("iSubfamilia");
        piGru = extras.getInt("iGrupo");
        piSecc = extras.getInt("iSeccion");
        piFab = extras.getInt("iFabricante");
        piMarca = extras.getInt("iMarca");
        plCondi1 = extras.getBoolean("lCondi1");
        plCondi2 = extras.getBoolean("lCondi2");
        plCondi3 = extras.getBoolean("lCondi3");
        plCondi4 = extras.getBoolean("lCondi4");
        plCondi5 = extras.getBoolean("lCondi5");
        plCondi6 = extras.getBoolean("lCondi6");
        plCondi7 = extras.getBoolean("lCondi7");
        plCondi8 = extras.getBoolean("lCondi8");
        plCondi9 = extras.getBoolean("lCondi9");
        plCondi11 = extras.getBoolean("lCondi11");
        piRutaRep = extras.getInt("RutaRep");
        piRutaMov = extras.getInt("RutaMov");

        // The list is cleared first so that calling this method again does not duplicate entries.
        // plCondi9 also admits "10" and "12" because both readers can rewrite type 9 into 10 (and
        // offers into 12) after the OfertasTab lookup, and the rewritten type is checked again
        // before insert. For example, plCondi2 and plCondi9 give "2", "9", "10", "12".
        listaTiposPermitidos.clear();
        if (plCondi1) {
            listaTiposPermitidos.add("1");
        }
        if (plCondi2) {
            listaTiposPermitidos.add("2");
        }
        if (plCondi3) {
            listaTiposPermitidos.add("3");
        }
        if (plCondi4) {
            listaTiposPermitidos.add("4");
        }
        if (plCondi5) {
            listaTiposPermitidos.add("5");
        }
        if (plCondi6) {
            listaTiposPermitidos.add("6");
        }
        if (plCondi7) {
            listaTiposPermitidos.add("7");
        }
        if (plCondi8) {
            listaTiposPermitidos.add("8");
        }
        if (plCondi9) {
            listaTiposPermitidos.add("9");
            listaTiposPermitidos.add("10");
            listaTiposPermitidos.add("12");
        }
        if (plCondi11) {
            listaTiposPermitidos.add("11");
        }

        tvCod = (TextView) findViewById(R.id.tvTitulo);
        // %03d only pads, it never cuts: DE 7 shows as "/007" and DE 1234 as "/1234".
        tvCod.setText("Condiciones del Cliente " + pcCli.trim() + "/" + String.format(Locale.getDefault(), "%03d", piDE));

        // Leaves through Salida, which closes the database. The back key goes through
        // onBackPressed instead.
        btCancelar = (Button) findViewById(R.id.btnSalir);
        btCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Salida();
            }
        });

        // Each step runs only if the previous one succeeded, and the first failure names itself in
        // an AvisoChulo notice. CargaGestores reports its own errors with a toast and returns
        // nothing, so the chain goes on even if some managers were not created.
        try {
            if (AbrirBD()) {
                CargaGestores();
                if (CargaGenerales()) {
                    if (CargaAgente()) {
                        if (!CargaCliente()) {
                            AvisoChulo("Condiciones cliente", "Error Carga cliente", "");
                        }
                    } else {
                        AvisoChulo("Condiciones cliente", "Error Carga agente", "");
                    }
                } else {
                    AvisoChulo("Condiciones cliente", "Error cargando generales", "");
                }
            } else {
                AvisoChulo("Condiciones cliente", "Imposible abrir BD", "");
            }

        } catch (Exception ex) {
            Toast.makeText(FrmCondiCli.this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates a new GestorBD on each call and takes a writable handle from it. Any exception is
     * shown as a toast and turns into false. Reabre ignores the result, so a failed reopen leaves
     * db as it was.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(FrmCondiCli.this);
            db = myBDAdapter.getWritableDatabase();
            return (true);
        } catch (Exception ex) {
            Toast.makeText(FrmCondiCli.this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return (false);
        }
    }

    /**
     * Removes six keys from the "parametros" preferences. commit() is used, so the keys are
     * removed synchronously before the screen closes. No result is set, so the caller receives
     * RESULT_CANCELED and no "art" extra.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences settings = getSharedPreferences("parametros", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("division").remove("familiaArt").remove("subfamiliaArt").remove("Filtro").remove("SubFiltro").remove("posiArt").commit();
        this.finish();
    }

    /**
     * LeeCondiciones and LeeCondicionesOFE call this before querying. It opens a new handle only
     * when db is null or closed, for example after Salida.
     */
    private void Reabre() {
        if (db == null || !db.isOpen()) {
            AbrirBD();
        }
    }

    /**
     * Linear search with String.equals, so types must be compared in decimal form without padding:
     * String.valueOf(4) matches "4", but "04" would not. An empty list always gives false, and a
     * null type matches nothing.
     */
    public static boolean checkTipoPermitido(List<String> listaTiposPermitidos, String tipoAComprobar) {
        for (String tipoPermitido : listaTiposPermitidos) {
            if (tipoPermitido.equals(tipoAComprobar)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the condition assignments in CondiAsig that reach this customer at any level, drops
     * those excepted for the customer in CondiExc, and reads each remaining assignment's CondiLin
     * lines. For each line with a validity period covering today it takes the value from CondiSLin
     * and inserts one 'T' row into TmpFichArti. Any exception ends the whole reading and is
     * reported on the UI thread.
     */
    private void LeeCondiciones() {
        // Leer condiciones
        String lcSQL;
        String lcZon;
        String lcCan;
        String lcEst;
        String lcAge;
        String lcAgencia;
        String lcTipolo;
        String lcFide;
        String lcVendedor;
        String lcCodArt;
        Cursor lrs1;
        Cursor lrs2;
        Cursor lrs3;
        String lcCve;
        int liPri;
        int liCond;
        int liCT;
        int liCETD;
        String lcCont;
        int liLP;
        int liPrimero;
        String lcCli = pcCli;
        int liDE = piDE;
        int liSecc = piSecc;
        int liDiv = piDivi;
        int liFa = piFam;
        int liSub = piSubf;
        int liGru = piGru;
        int liMar = piMarca;
        int liFab = piFab;
        int liZon = oCliente.getZona();
        int liCan = oCliente.getCanal();
        int liEst = oCliente.getEstab();
        int liAge = oAgente.getCodigo();
        int liAgenci = oCliente.getAgencia();
        int liVendedor = oGeneral.getVen();
        String lcTipologia = MdShared.LPAD(oCliente.getTipologia(), 3);
        int liFidelizacion = oCliente.getFideliza();
        Reabre();
        String lcFecha = Today();
        // Today() returns dd/MM/yyyy. Cutting positions 6-10, 3-5 and 0-2 gives yyyyMMdd, whose
        // integer value grows with the date, so the period tests below can compare dates as plain
        // numbers.
        String lcFec = lcFecha.substring(6, 10) + lcFecha.substring(3, 5) + lcFecha.substring(0, 2);
        try {
            // liPri starts at 999 so that any real level, with 0 counted as 99, is lower. liCETD
            // counts the rows inserted here and becomes fiTmpA_Ind. It starts at 0 because
            // doInBackground emptied TmpFichArti just before, so the first row gets index 1.
            liPri = 999;
            liCT = 0;
            liCETD = 0;
            // Condiciones de cada nivel de asignación
            lcCli = "(CondiAsig.fiCondiNiv = 1 AND CondiAsig.fcCondiCli = ? AND (CondiAsig.fiCondiDE = 1000 OR CondiAsig.fiCondiDE = " + liDE + ") ) OR ";
            // Each OR branch pairs one assignment level with the customer value for that level,
            // taken from oCliente, oAgente, oGeneral or the route fields. Only the level 1 and
            // level 9 branches use ? placeholders. Level 1 is also limited to this DE number or DE
            // 1000.
            lcZon = "(CondiAsig.fiCondiNiv = 2 AND CondiAsig.fiCondiZon = " + liZon + ") OR ";
            lcCan = "(CondiAsig.fiCondiNiv = 3 AND CondiAsig.fiCondiCan = " + liCan + ") OR ";
            lcEst = "(CondiAsig.fiCondiNiv = 4 AND CondiAsig.fiCondiEstab = " + liEst + ") OR ";
            lcSQL = "(CondiAsig.fiCondiNiv = 5 AND CondiAsig.fiCondiRutRep = " + piRutaRep + ") OR ";
            lcSQL += "(CondiAsig.fiCondiNiv = 6 AND CondiAsig.fiCondiRutMov = " + piRutaMov + ") OR ";
            lcAge = "(CondiAsig.fiCondiNiv = 7 AND CondiAsig.fiCondiAge = " + liAge + ") OR ";
            lcAgencia = "(CondiAsig.fiCondiNiv = 8 AND CondiAsig.fiCondiAgencia = " + liAgenci + ") OR ";
            lcTipolo = "(CondiAsig.fiCondiNiv = 9 AND CondiAsig.fcCondiTipologia = ?) OR ";
            lcFide = "(CondiAsig.fiCondiNiv = 10 AND CondiAsig.fiCondiFide = " + liFidelizacion + ") OR ";
            lcVendedor = "(CondiAsig.fiCondiNiv = 11 AND CondiAsig.fiCondiVendedor = " + liVendedor + ") OR ";
            // The final "fiCondiNiv = 0" branch adds general assignments that apply to everybody.
            // SQLite binds the placeholders in the order they appear: pcCli for level 1 first,
            // then the tipologia padded to 3 for level 9.
            lcSQL = "SELECT *" +
                    " FROM CondiAsig" +
                    " WHERE (" + lcCli + lcZon + lcCan + lcEst + lcSQL + lcAge + lcAgencia + lcTipolo + lcFide + lcVendedor +
                    "CondiAsig.fiCondiNiv = 0 )";
            lrs1 = db.rawQuery(lcSQL, new String[]{pcCli, lcTipologia});
            if (lrs1.moveToFirst()) {
                do {
                    // Puede haber varios registros
                    lcCodArt = MdShared.LPAD(lrs1.getString(3), 10);
                    // The key built next starts with 15 spaces and the zeroed classification
                    // fields, followed by the article code padded to 10, columns 4 to 11, this
                    // tipologia and columns 13 and 14. The exception lookup uses it with a "C" in
                    // front.
                    lcTipolo = MdShared.LPAD(lrs1.getString(12), 3);
                    // Construir la clave
                    lcCve = "               " +
                            String.format(Locale.getDefault(), "%04d", 0) +
                            String.format(Locale.getDefault(), "%03d", 0) +
                            String.format(Locale.getDefault(), "%04d", 0) +
                            String.format(Locale.getDefault(), "%03d", 0) +
                            String.format(Locale.getDefault(), "%03d", 0) +
                            String.format(Locale.getDefault(), "%03d", 0) +
                            String.format(Locale.getDefault(), "%03d", 0) +
                            String.format(Locale.getDefault(), "%03d", 0) +
                            lcCodArt +
                            String.format(Locale.getDefault(), "%04d", lrs1.getInt(4)) +
                            String.format(Locale.getDefault(), "%03d", lrs1.getInt(5)) +
                            String.format(Locale.getDefault(), "%03d", lrs1.getInt(6)) +
                            String.format(Locale.getDefault(), "%03d", lrs1.getInt(7)) +
                            String.format(Locale.getDefault(), "%03d", lrs1.getInt(8)) +
                            String.format(Locale.getDefault(), "%03d", lrs1.getInt(9)) +
                            String.format(Locale.getDefault(), "%03d", lrs1.getInt(10)) +
                            String.format(Locale.getDefault(), "%03d", lrs1.getInt(11)) +
                            lcTipolo +
                            String.format(Locale.getDefault(), "%03d", lrs1.getInt(13)) +
                            String.format(Locale.getDefault(), "%03d", lrs1.getInt(14));

                    // liPrimero stays 0 for an assignment excluded for this client, so its lines
                    // are not read; otherwise it is the number of the current assignment row.
                    liPrimero = 0;
                    // Miro si esta excepcionado para el cliente
                    lcSQL = "SELECT fcCondiExcClave FROM CondiExc WHERE CondiExc.fiCondiExcNum = " + String.format(Locale.getDefault(), "%04d", lrs1.getInt(0)) +
                            " AND CondiExc.fcCondiExcClave = ?" +
                            " AND CondiExc.fcCondiExcCodigo = ?" +
                            " AND CondiExc.fiCondiExcDE = " + String.format(Locale.getDefault(), "%d", piDE);
                    // The lookup counts CondiExc rows with this assignment number (four digits),
                    // the key "C"+lcCve, the customer padded to 15 and this DE number. Only a
                    // count of exactly 0 leaves the assignment active. A -1 from an iteration
                    // error also counts as excepted, and liPrimero then stays 0.
                    if (ExecuteScalar(lcSQL, new String[]{"C" + lcCve, MdShared.LPAD(pcCli, 15)}) == 0) {
                        // No está excepcionado tomo el de menor nivel
                        liPrimero = lrs1.getInt(0);
                        liLP = lrs1.getInt(2); //leo el nivel
                        if (liLP == 0) {
                            liLP = 99;
                        }
                        // Both branches give liPrimero the same assignment number, so every
                        // assignment that is not excepted reads its lines. The comparison only
                        // lowers liPri to the smallest level seen. Level 0 counts as 99, so a
                        // level 3 assignment seen after a general one sets liPri to 3.
                        if (liLP < liPri) {
                            // Me quedo con este registro
                            liPrimero = lrs1.getInt(0);
                            liPri = liLP;
                        }
                    }
                    // The assignment level in column 2 chooses the label of the rows this
                    // assignment produces. Levels 5 and 6 have no branch and keep the empty
                    // strings. Level 1 leaves pcArt empty until a level 1 line supplies the
                    // article code.
                    piOfTip = lrs1.getInt(2);
                    pcArt = "";
                    pcPress = "";
                    pcDescripcion = "";
                    if (piOfTip == 0) {
                        pcArt = "Todos";
                        pcPress = String.format(Locale.getDefault(), "%03d", 0);
                        piTamanio = 3;
                        pcDescripcion = "Todos ";
                    }
                    if (piOfTip == 2) {
                        pcArt = "Zona";
                        pcPress = String.format(Locale.getDefault(), "%03d", 0);
                        piTamanio = 3;
                        pcDescripcion = "Zona " + lrs1.getInt(5);
                    }
                    if (piOfTip == 3) {
                        pcArt = "Canal";
                        pcPress = String.format(Locale.getDefault(), "%03d", 0);
                        piTamanio = 3;
                        // Canal, establecimiento, agente, agencia and tipologia labels are looked
                        // up by code in their master tables. When no row is found the description
                        // stays empty and the row is still inserted.
                        lcSQL = "SELECT fcCanDenominacion FROM CANAL where fiCanCanal = " + String.format(Locale.getDefault(), "%03d", lrs1.getInt(6));
                        lrs2 = db.rawQuery(lcSQL, null);
                        if (lrs2.moveToFirst()) {
                            pcDescripcion = lrs2.getString(0);
                        }
                        lrs2.close();
                    }
                    if (piOfTip == 4) {
                        pcArt = "Establecimiento";
                        pcPress = String.format(Locale.getDefault(), "%03d", lrs1.getInt(7));
                        piTamanio = 3;
                        lcSQL = "SELECT fcEstNombre FROM ESTAB where fiEstCod = " + String.format(Locale.getDefault(), "%03d", lrs1.getInt(7));
                        lrs2 = db.rawQuery(lcSQL, null);
                        if (lrs2.moveToFirst()) {
                            pcDescripcion = lrs2.getString(0);
                        }
                        lrs2.close();
                    }
                    if (piOfTip == 7) {
                        pcArt = "Agente";
                        pcPress = String.format(Locale.getDefault(), "%03d", 0);
                        piTamanio = 3;
                        lcSQL = "SELECT fcAgeNom FROM AGENTES where fiAgeCod = " + String.format(Locale.getDefault(), "%03d", lrs1.getInt(10));
                        lrs2 = db.rawQuery(lcSQL, null);
                        if (lrs2.moveToFirst()) {
                            pcDescripcion = lrs2.getString(0);
                        }
                        lrs2.close();
                    }
                    if (piOfTip == 8) {
                        pcArt = "Agencia";
                        pcPress = String.format(Locale.getDefault(), "%03d", 0);
                        piTamanio = 3;
                        lcSQL = "SELECT fcAgTDenominacion FROM AGENCIAS where fiAgTAgencia = " + String.format(Locale.getDefault(), "%03d", lrs1.getInt(11));
                        lrs2 = db.rawQuery(lcSQL, null);
                        if (lrs2.moveToFirst()) {
                            pcDescripcion = lrs2.getString(0);
                        }
                        lrs2.close();
                    }
                    if (piOfTip == 9) {
                        pcArt = "Tipologia";
                        pcPress = String.format(Locale.getDefault(), "%03d", 0);
                        piTamanio = 3;
                        lcSQL = "SELECT fcTipDenominacion FROM TIPOLOGIA where fcTipTipologia = " + String.format(Locale.getDefault(), "%03d", lrs1.getInt(12));
                        lrs2 = db.rawQuery(lcSQL, null);
                        if (lrs2.moveToFirst()) {
                            pcDescripcion = lrs2.getString(0);
                        }
                        lrs2.close();
                    }
                    if (piOfTip == 10) {
                        pcArt = "Fidelizacion";
                        pcPress = String.format(Locale.getDefault(), "%03d", 0);
                        piTamanio = 3;
                        pcDescripcion = "Fidelizacion " + lrs1.getInt(13);
                    }
                    if (piOfTip == 11) {
                        pcArt = "Vendedor";
                        pcPress = String.format(Locale.getDefault(), "%03d", 0);
                        piTamanio = 3;
                        pcDescripcion = "Vendedor " + lrs1.getInt(14);
                    }
                    if (piOfTip == 1) {
                        pcArt = "";
                        pcPress = String.format(Locale.getDefault(), "%03d", 0);
                        piTamanio = 3;
                        pcDescripcion = "Articulo ";
                    }
                    // Takes the lines of this assignment number together with any line whose level
                    // matches one of the classification filters, plus every level 0 line. %5d pads
                    // with spaces, which SQL ignores, so 42 becomes "   42" and still compares as
                    // 42.
                    if (liPrimero != 0) {
                        lcSQL = "SELECT * FROM CondiLin" + " WHERE (CondiLin.fiCondiLNum = " + String.format(Locale.getDefault(), "%5d", liPrimero);
                        lcSQL = lcSQL + " OR (CondiLin.fiCondiLNiv = 2 AND CondiLin.fiCondiLDiv = " + String.format(Locale.getDefault(), "%03d", liDiv) + ") ";
                        lcSQL = lcSQL + " OR (CondiLin.fiCondiLNiv = 3 AND CondiLin.fiCondiLFam = " + String.format(Locale.getDefault(), "%04d", liFa) + " AND CondiLin.fiCondiLSub = " + String.format(Locale.getDefault(), "%03d", liSub) + ") ";
                        lcSQL = lcSQL + " OR (CondiLin.fiCondiLNiv = 4 AND CondiLin.fiCondiLFam = " + String.format(Locale.getDefault(), "%04d", liFa) + ") ";
                        lcSQL = lcSQL + " OR (CondiLin.fiCondiLNiv = 5 AND CondiLin.fiCondiLGru = " + String.format(Locale.getDefault(), "%03d", liGru) + ") ";
                        lcSQL = lcSQL + " OR (CondiLin.fiCondiLNiv = 6 AND CondiLin.fiCondiLSecc = " + String.format(Locale.getDefault(), "%03d", liSecc) + ") ";
                        lcSQL = lcSQL + " OR (CondiLin.fiCondiLNiv = 7 AND CondiLin.fiCondiLFab = " + String.format(Locale.getDefault(), "%03d", liFab) + ") ";
                        lcSQL = lcSQL + " OR (CondiLin.fiCondiLNiv = 8 AND CondiLin.fiCondiLMar = " + String.format(Locale.getDefault(), "%03d", liMar) + ") OR ";
                        lcSQL = lcSQL + "CondiLin.fiCondiLNiv = 0 )";
                        lrs2 = db.rawQuery(lcSQL, null);
                        if (lrs2.moveToFirst()) {
                            lcCont = "";
                            do {
                                // Pueden haber varios registros; se comprueban los 12 periodos de vigencia
                                liPri = 999;
                                liCond = 0;
                                // Each of the 12 periods keeps its start date in columns 12-23,
                                // its end date 12 columns later and its type 12 columns after
                                // that. Later periods overwrite earlier ones, so the
                                // highest-numbered period covering today wins. If periods 3 and 7
                                // both cover today, liCond ends as 7 and liCT comes from column
                                // 42. An empty or non-numeric date parses as 0: as a start it
                                // always passes, as an end it never does.
                                liLP = StringToInteger(lrs2.getString(12));
                                if (liLP <= StringToInteger(lcFec)) {
                                    liLP = StringToInteger(lrs2.getString(24));
                                    if (liLP >= StringToInteger(lcFec)) {
                                        liCT = StringToInteger(lrs2.getString(36));
                                        liCond = 1;
                                    }
                                }
                                liLP = StringToInteger(lrs2.getString(13));
                                if (liLP <= StringToInteger(lcFec)) {
                                    liLP = StringToInteger(lrs2.getString(25));
                                    if (liLP >= StringToInteger(lcFec)) {
                                        liCT = StringToInteger(lrs2.getString(37));
                                        liCond = 2;
                                    }
                                }
                                liLP = StringToInteger(lrs2.getString(14));
                                if (liLP <= StringToInteger(lcFec)) {
                                    liLP = StringToInteger(lrs2.getString(26));
                                    if (liLP >= StringToInteger(lcFec)) {
                                        liCT = StringToInteger(lrs2.getString(38));
                                        liCond = 3;
                                    }
                                }
                                liLP = StringToInteger(lrs2.getString(15));
                                if (liLP <= StringToInteger(lcFec)) {
                                    liLP = StringToInteger(lrs2.getString(27));
                                    if (liLP >= StringToInteger(lcFec)) {
                                        liCT = StringToInteger(lrs2.getString(39));
                                        liCond = 4;
                                    }
                                }
                                liLP = StringToInteger(lrs2.getString(16));
                                if (liLP <= StringToInteger(lcFec)) {
                                    liLP = StringToInteger(lrs2.getString(28));
                                    if (liLP >= StringToInteger(lcFec)) {
                                        liCT = StringToInteger(lrs2.getString(40));
                                        liCond = 5;
                                    }
                                }
                                liLP = StringToInteger(lrs2.getString(17));
                                if (liLP <= StringToInteger(lcFec)) {
                                    liLP = StringToInteger(lrs2.getString(29));
                                    if (liLP >= StringToInteger(lcFec)) {
                                        liCT = StringToInteger(lrs2.getString(41));
                                        liCond = 6;
                                    }
                                }
                                liLP = StringToInteger(lrs2.getString(18));
                                if (liLP <= StringToInteger(lcFec)) {
                                    liLP = StringToInteger(lrs2.getString(30));
                                    if (liLP >= StringToInteger(lcFec)) {
                                        liCT = StringToInteger(lrs2.getString(42));
                                        liCond = 7;
                                    }
                                }
                                liLP = StringToInteger(lrs2.getString(19));
                                if (liLP <= StringToInteger(lcFec)) {
                                    liLP = StringToInteger(lrs2.getString(31));
                                    if (liLP >= StringToInteger(lcFec)) {
                                        liCT = StringToInteger(lrs2.getString(43));
                                        liCond = 8;
                                    }
                                }
                                liLP = StringToInteger(lrs2.getString(20));
                                if (liLP <= StringToInteger(lcFec)) {
                                    liLP = StringToInteger(lrs2.getString(32));
                                    if (liLP >= StringToInteger(lcFec)) {
                                        liCT = StringToInteger(lrs2.getString(44));
                                        liCond = 9;
                                    }
                                }
                                liLP = StringToInteger(lrs2.getString(21));
                                if (liLP <= StringToInteger(lcFec)) {
                                    liLP = StringToInteger(lrs2.getString(33));
                                    if (liLP >= StringToInteger(lcFec)) {
                                        liCT = StringToInteger(lrs2.getString(45));
                                        liCond = 10;
                                    }
                                }
                                liLP = StringToInteger(lrs2.getString(22));
                                if (liLP <= StringToInteger(lcFec)) {
                                    liLP = StringToInteger(lrs2.getString(34));
                                    if (liLP >= StringToInteger(lcFec)) {
                                        liCT = StringToInteger(lrs2.getString(46));
                                        liCond = 11;
                                    }
                                }
                                liLP = StringToInteger(lrs2.getString(23));
                                if (liLP <= StringToInteger(lcFec)) {
                                    liLP = StringToInteger(lrs2.getString(35));
                                    if (liLP >= StringToInteger(lcFec)) {
                                        liCT = StringToInteger(lrs2.getString(47));
                                        liCond = 12;
                                    }
                                }
                                // With a period found, the line's own level from column 1 is used,
                                // and level 0 is counted as 99 so that it still passes the "< 999"
                                // test.
                                if (liCond != 0) {
                                    liLP = lrs2.getInt(1);
                                    if (liLP == 0) {
                                        liLP = 99;
                                    }
                                    if (liLP < 999) {
                                        piCETip = liCT;
                                        // Layout of lcCont: the article code (offsets 0-15; the
                                        // offsets below assume column 2 is 15 characters), the
                                        // four-digit presentation (15-19), then division, family,
                                        // subfamily, group, section, manufacturer and brand at 19,
                                        // 22, 26, 29, 32, 35 and 38, and the two-digit period at
                                        // 41-43. These offsets are cut again by substring in the
                                        // queries that follow.
                                        lcCont = lrs2.getString(2) + String.format(Locale.getDefault(), "%04d", lrs2.getInt(3));
                                        lcCont = lcCont + String.format(Locale.getDefault(), "%03d", lrs2.getInt(7));
                                        lcCont = lcCont + String.format(Locale.getDefault(), "%04d", lrs2.getInt(5));
                                        lcCont = lcCont + String.format(Locale.getDefault(), "%03d", lrs2.getInt(6));
                                        lcCont = lcCont + String.format(Locale.getDefault(), "%03d", lrs2.getInt(4));
                                        lcCont = lcCont + String.format(Locale.getDefault(), "%03d", lrs2.getInt(8));
                                        lcCont = lcCont + String.format(Locale.getDefault(), "%03d", lrs2.getInt(9));
                                        lcCont = lcCont + String.format(Locale.getDefault(), "%03d", lrs2.getInt(10));
                                        lcCont = lcCont + String.format(Locale.getDefault(), "%02d", liCond);
                                        liPri = liLP;
                                    }
                                }
                                // lcCont is emptied only once, before the line loop, so once one
                                // line has matched it stays non-empty for the following lines of
                                // the same assignment.
                                if (!lcCont.trim().equals("")) {
                                    if (liPri == 99) {
                                        liPri = 0;
                                    }
                                    // lcSQL and lcCve are reused here to hold the padded
                                    // assignment number and the one-digit level for the query that
                                    // follows.
                                    lcSQL = String.format(Locale.getDefault(), "%6d", liPrimero);
                                    lcCve = String.format(Locale.getDefault(), "%01d", liPri);
                                    // Counts the CondiLin rows that have exactly this assignment
                                    // number, level, article and classification values, with the
                                    // article bound as a parameter. A positive count confirms that
                                    // the line belongs to this assignment before its value is
                                    // read.
                                    liLP = ExecuteScalar("SELECT * FROM Condilin" + " WHERE CondiLin.fiCondiLNum = " + lcSQL +
                                            " AND CondiLin.fiCondiLNiv = " + lcCve +
                                            " AND CondiLin.fcCondiLArt = ?" +
                                            " AND CondiLin.fiCondiLPrese = " + String.format(Locale.getDefault(), "%03d", StringToInteger(lcCont.substring(15, 19))) +
                                            " AND CondiLin.fiCondiLDiv = " + String.format(Locale.getDefault(), "%03d", StringToInteger(lcCont.substring(19, 22))) +
                                            " AND CondiLin.fiCondiLFam = " + String.format(Locale.getDefault(), "%04d", StringToInteger(lcCont.substring(22, 26))) +
                                            " AND CondiLin.fiCondiLSub = " + String.format(Locale.getDefault(), "%03d", StringToInteger(lcCont.substring(26, 29))) +
                                            " AND CondiLin.fiCondiLGru = " + String.format(Locale.getDefault(), "%03d", StringToInteger(lcCont.substring(29, 32))) +
                                            " AND CondiLin.fiCondiLSecc = " + String.format(Locale.getDefault(), "%03d", StringToInteger(lcCont.substring(32, 35))) +
                                            " AND CondiLin.fiCondiLFab = " + String.format(Locale.getDefault(), "%03d", StringToInteger(lcCont.substring(35, 38))) +
                                            " AND CondiLin.fiCondiLMar = " + String.format(Locale.getDefault(), "%03d", StringToInteger(lcCont.substring(38, 41))),
                                            new String[]{lcCont.substring(0, 15)});
                                    // Miro si esta excepcionado para el articulo
                                    if (liLP > 0 && ExecuteScalar("SELECT fcCondiExcClave FROM CondiExc WHERE CondiExc.fcCondiExcClave = ?" +
                                            " AND CondiExc.fiCondiExcNum = " + String.format(Locale.getDefault(), "%05d", liPrimero),
                                            new String[]{"A" + lcCont.substring(0, lcCont.length() - 2)}) == 0) {
                                        // This runs when the line exists and its key, without the
                                        // two period digits and with "A" in front, is not excepted
                                        // in CondiExc. CondiSLin is then filtered by the same key
                                        // fields plus the period. If several rows match, the value
                                        // of the last one stays in pdCEVal.
                                        lcSQL = "CondiSLin.fiCondiSNum = " + String.format(Locale.getDefault(), "%05d", liPrimero) + " AND ";
                                        lcSQL = lcSQL + "CondiSLin.fiCondiSNiv = " + String.format(Locale.getDefault(), "%01d", liPri) + " AND ";
                                        lcSQL = lcSQL + "CondiSLin.fcCondiSArt = ? AND ";
                                        lcSQL = lcSQL + "CondiSLin.fiCondiSPrese = " + StringToInteger(lcCont.substring(15, 19)) + " AND ";
                                        lcSQL = lcSQL + "CondiSLin.fiCondiSGru = " + StringToInteger(lcCont.substring(29, 32)) + " AND ";
                                        lcSQL = lcSQL + "CondiSLin.fiCondiSFam = " + StringToInteger(lcCont.substring(22, 26)) + " AND ";
                                        lcSQL = lcSQL + "CondiSLin.fiCondiSSub = " + StringToInteger(lcCont.substring(26, 29)) + " AND ";
                                        lcSQL = lcSQL + "CondiSLin.fiCondiSDiv = " + StringToInteger(lcCont.substring(19, 22)) + " AND ";
                                        lcSQL = lcSQL + "CondiSLin.fiCondiSSecc = " + StringToInteger(lcCont.substring(32, 35)) + " AND ";
                                        lcSQL = lcSQL + "CondiSLin.fiCondiSFab = " + StringToInteger(lcCont.substring(35, 38)) + " AND ";
                                        lcSQL = lcSQL + "CondiSLin.fiCondiSMar = " + StringToInteger(lcCont.substring(38, 41)) + " AND ";
                                        lcSQL = lcSQL + "CondiSLin.fiCondiSPer = " + StringToInteger(lcCont.substring(41, 43));
                                        lcSQL = "SELECT fdCondiSVal, fiCondiSTip FROM CondiSLin WHERE " + lcSQL;
                                        lrs3 = db.rawQuery(lcSQL, new String[]{lcCont.substring(0, 15)});
                                        if (lrs3.moveToFirst()) {
                                            do {
                                                pdCEVal = lrs3.getFloat(0);
                                            } while (lrs3.moveToNext());
                                        }
                                        lrs3.close();
                                    }
                                    // The label and text are rebuilt for every line that reaches
                                    // this point, even when no CondiSLin row was read. In that
                                    // case pdCEVal still holds the previous value.
                                    pcCoeDesFecha = MdShared.RPAD("TABLA(" + String.format(Locale.getDefault(), "%06d", liPrimero) + ")", 30);
                                    pcCoeDes = "";
                                    // Types not allowed by listaTiposPermitidos are neither
                                    // described nor inserted. Allowed types other than 1-4 are
                                    // inserted with an empty text.
                                    if (checkTipoPermitido(listaTiposPermitidos, String.valueOf(this.piCETip))) {
                                        switch (this.piCETip) {
                                            case 1:
                                                // A negative value swaps the label to "Quebranto"
                                                // and shows the absolute value. For example, -3.5 on
                                                // type 1 gives "Quebranto en PVP" followed by 3.5
                                                // formatted with two decimals and a "%" sign.
                                                if (pdCEVal >= 0) {
                                                    pcCoeDes = pcCoeDes + MdShared.RPAD("Descuento en PVP", 40);
                                                    pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(pdCEVal, 2).trim() + "%", 40);
                                                    pcCoeDes = pcCoeDes + MdShared.RPAD("", 40);
                                                } else {
                                                    pcCoeDes = pcCoeDes + MdShared.RPAD("Quebranto en PVP", 40);
                                                    pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(-pdCEVal, 2).trim() + "%", 40);
                                                    pcCoeDes = pcCoeDes + MdShared.RPAD("", 40);
                                                }
                                                break;
                                            case 2:
                                                if (pdCEVal >= 0) {
                                                    pcCoeDes = pcCoeDes + MdShared.RPAD("Importe Descuento", 40);
                                                    // Amounts and prices use the decimals set in
                                                    // oGeneral.getDeciPre(). Percentages and tariffs
                                                    // pass a fixed 2.
                                                    pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(pdCEVal, oGeneral.getDeciPre()).trim(), 40);
                                                    pcCoeDes = pcCoeDes + MdShared.RPAD("", 40);
                                                } else {
                                                    pcCoeDes = pcCoeDes + MdShared.RPAD("Importe Quebranto", 40);
                                                    pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(-pdCEVal, oGeneral.getDeciPre()).trim(), 40);
                                                    pcCoeDes = pcCoeDes + MdShared.RPAD("", 40);
                                                }
                                                break;
                                            case 3:
                                                pcCoeDes = pcCoeDes + MdShared.RPAD("PVP", 40);
                                                pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(pdCEVal, oGeneral.getDeciPre()).trim(), 40);
                                                pcCoeDes = pcCoeDes + MdShared.RPAD("", 40);
                                                break;
                                            case 4:
                                                pcCoeDes = pcCoeDes + MdShared.RPAD("Tarifa", 40);
                                                pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(pdCEVal, 2).trim(), 40);
                                                pcCoeDes = pcCoeDes + MdShared.RPAD("", 40);
                                                break;
                                        }

                                        // Incremented before the insert, so the first row written
                                        // here gets fiTmpA_Ind 1. The offer and promotion readers
                                        // continue after it from MAX(fiTmpA_Ind).
                                        liCETD++;
                                        // Only level 1 lines replace the row's label with the
                                        // line's own article code and presentation. Other levels
                                        // keep the text chosen for the assignment level.
                                        if (liPri == 1) {
                                            pcArt = lcCont.substring(0, 15);
                                            pcPress = (String.format(Locale.getDefault(), "%03d", StringToInteger(lcCont.substring(15, 19))));
                                        }
                                        if (pcPress == null) {
                                            pcPress = "";
                                        }
                                        // Empty presentations become "0" because the insert passes
                                        // pcPress to Integer.parseInt.
                                        if (pcPress.trim().equals("")) {
                                            pcPress = "0";
                                        }
                                        // Insert en tabla aux
                                        lcSQL = "INSERT INTO TmpFichArti(fiTmpA_Ind, fcTmpAArt, fiTmpAPress, fcTmpADes, fcTmpATxt, " +
                                                "fcTmpATxt2, fiTmpATamanio, fcTmpATipo) " +
                                                " VALUES (" +
                                                String.format(Locale.getDefault(), "%d", liCETD) + "," +
                                                "?," +
                                                String.format(Locale.getDefault(), "%03d", Integer.parseInt(pcPress)) + "," +
                                                "?," +
                                                "?," +
                                                "?,3," +
                                                "'T')";
                                        // Every text value is bound as a parameter. The
                                        // presentation and index are formatted into the SQL as
                                        // numeric literals. Condition rows are written with size 3
                                        // and type 'T'.
                                        db.execSQL(lcSQL, new Object[]{String.valueOf(pcArt), String.valueOf(pcDescripcion),
                                                String.valueOf(pcCoeDesFecha), String.valueOf(pcCoeDes)});
                                    }
                                }
                            } while (lrs2.moveToNext());
                        } else {
                            liPri = 999;
                        }
                        lrs2.close();
                    }
                } while (lrs1.moveToNext());
            }
            lrs1.close();
        } catch (Exception ex) {
            // This method runs on Hilo's worker thread, so the dialog is shown through
            // runOnUiThread. Accepting it closes the screen.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AvisoChulo("ERROR (LeeCondiones)", ex.getMessage(), "");
                }
            });
        }
    }

    /**
     * Selects the offers whose date, customer, agent, route, tipologia and classification layers
     * fit this customer, then describes each offer by its article or by the first classification
     * it names. Offers excepted for the customer or the article are dropped. Each remaining offer
     * is re-read with LeeOferta, its values are chosen by type and the customer's tariff, and one
     * 'A' row is inserted into TmpFichArti. Type 4 offers are also written to TmpDto.
     */
    private void LeeCondicionesOFE() {
        // Leer ofertas
        String lcCli;
        String lcCapa1;
        String lcCapa2;
        String lcCapa3;
        String lcCapa5;
        String lcCapa6;
        String lcCapa7;
        String lcCapa8;
        String lcCapa9;
        String lcCapa10;
        String lcCapa11;
        String lcCapa12;
        String lcCapa13;
        String lcCapa14;
        String lcCapa15;
        String lcArt;
        String lcOfeArt;
        String lcTipo2;
        String lcTipolo;
        int lnPress;
        int piSigue;
        int lnTipoOfe;
        int liCont;
        int liInd_i;
        Cursor lrs;
        Cursor lrs2;
        Cursor liInd;
        String lcSQL;
        String lcClave;
        String lcTexto;
        String lcFec;
        String lcCve;
        // inicialización de datos
        lcCli = pcCli;
        int lnDE = piDE;
        int lnSeccion = piSecc;
        int lnDivision = piDivi;
        int lnFamilia = piFam;
        int lnSubFamilia = piSubf;
        int lnGrupo = piGru;
        int lnMarca = piMarca;
        int lnFabricante = piFab;
        int lnZona = oCliente.getZona();
        int lnCanal = oCliente.getCanal();
        int lnEstab = oCliente.getEstab();
        int lnAgencia = oCliente.getAgencia();
        String lcTipologia = MdShared.LPAD(oCliente.getTipologia(), 3);
        int lnFidelizacion = oCliente.getFideliza();
        String lcFecha = Today();
        String lcHoy = lcFecha.substring(6, 10) + lcFecha.substring(3, 5) + lcFecha.substring(0, 2);
        try {
            //reabrimos la base de datos
            Reabre();

            // TmpDto is emptied at the start of each run, so it only holds the discounts of this
            // customer's offers.
            db.execSQL("DELETE FROM TmpDto");

            // Clears the offer fields left over from the previous reader or run.
            AceraOfertas();

            // Recoger las ofertas validas para el cliente
            lcCapa1 = " WHERE (Ofertas.fcOfeFecha = '0' OR (Ofertas.fcOfeFecha = '1' AND Ofertas.fOfeDeFec <= '" + lcHoy + "' AND Ofertas.fOfeHaFec >= '" + lcHoy + "')) ";
            // Capa por coincidencia exacta (Cliente y direccion de envio)
            lcCapa2 = " AND ( Ofertas.fcOfeCli = '          '" + " \tOR ( Ofertas.fcOfeCli = ?" +
                    " \t\tAND  ( Ofertas.fiOfeDE = " + String.format(Locale.getDefault(), "%04d", lnDE) +
                    " OR Ofertas.fiOfeDE = 1000 ))) ";
            // The date layer accepts undated offers ('0') and dated ones ('1') whose range
            // contains today; the yyyyMMdd text compares correctly as a string. The customer layer
            // accepts offers with a blank customer, or offers for this customer whose DE number is
            // this one or 1000. The agent layer appears again in lcCapa13.
            lcCapa3 = " AND ( Ofertas.fiOfeAge = 0 OR Ofertas.fiOfeAge = " + String.format(Locale.getDefault(), "%3d", oGeneral.getAge()) + ") ";
            lcCapa5 = "";
            lcCapa6 = "";
            lcCapa7 = "";
            lcCapa8 = "";
            lcCapa14 = "";
            lcCapa15 = "";
            // Classification layers are built only for nonzero filters. Each one accepts offers
            // whose value is 0 (any) or equal to the filter.
            if (lnDivision != 0) {
                lcCapa5 = " AND( "
                        + "Ofertas.fiOfeDiv = 0 OR "
                        + "Ofertas.fiOfeDiv = " + String.format(Locale.getDefault(), "%3d", lnDivision)
                        + ") ";
            }
            // Built when either family or subfamily is set, but appended below only when a family
            // was passed, so a subfamily on its own adds no SQL filter.
            if (lnFamilia != 0 || lnSubFamilia != 0) {
                lcCapa6 = " AND( "
                        + "Ofertas.fiOfeFam = 0 "
                        + "OR ( Ofertas.fiOfeFam = " + String.format(Locale.getDefault(), "%4d", lnFamilia) + " AND Ofertas.fiOfeSub = 0 ) "
                        + "OR ( Ofertas.fiOfeFam = " + String.format(Locale.getDefault(), "%4d", lnFamilia)
                        + " AND Ofertas.fiOfeSub = " + String.format(Locale.getDefault(), "%3d", lnSubFamilia) + ") "
                        + ") ";
            }
            if (lnGrupo != 0) {
                lcCapa7 = "AND ( Ofertas.fiOfeGru = 0 OR Ofertas.fiOfeGru = "
                        + String.format(Locale.getDefault(), "%3d", lnGrupo) + ")";
            }
            if (lnMarca != 0) {
                lcCapa8 = " AND ( Ofertas.fiOfeMar = 0 OR Ofertas.fiOfeMar = "
                        + String.format(Locale.getDefault(), "%3d", lnMarca) + ") ";
            }
            // These layers are always applied. A 0 in the offer accepts every customer value, so
            // only offers naming a different zona, canal, establecimiento, route, agencia or
            // fidelización are left out.
            lcCapa9 = " AND ( Ofertas.fiOfeZon = 0 OR Ofertas.fiOfeZon = " + String.format(Locale.getDefault(), "%3d", lnZona) + ")  ";
            lcCapa10 = " AND ( Ofertas.fiOfeCanal = 0 OR Ofertas.fiOfeCanal = " + String.format(Locale.getDefault(), "%3d", lnCanal) + ") ";
            lcCapa11 = " AND ( Ofertas.fiOfeEstab = 0 OR Ofertas.fiOfeEstab = " + String.format(Locale.getDefault(), "%3d", lnEstab) + ") ";
            lcCapa12 = " AND ( Ofertas.fiOfeRutRep = 0 OR Ofertas.fiOfeRutRep = " + String.format(Locale.getDefault(), "%3d", piRutaRep) + ") ";
            lcCapa13 = " AND ( Ofertas.fiOfeAge = 0 OR Ofertas.fiOfeAge = " + String.format(Locale.getDefault(), "%3d", oGeneral.getAge()) + ") ";
            lcCapa13 += " AND ( Ofertas.fiOfeRutMov = 0 OR Ofertas.fiOfeRutMov = " + String.format(Locale.getDefault(), "%3d", piRutaMov) + ") " + "";

            lcCapa13 += " AND ( Ofertas.fiOfeAgencia = 0 OR Ofertas.fiOfeAgencia = " + String.format(Locale.getDefault(), "%3d", lnAgencia) + ") ";

            // Both sides are trimmed, so a blank tipologia matches every customer, and the bound
            // parameter is trimmed too.
            lcCapa13 += " AND ( trim(Ofertas.fcOfeTipolo) = '' OR trim(Ofertas.fcOfeTipolo) = ?) ";

            lcCapa13 += " AND ( Ofertas.fiOfeFide = 0 OR Ofertas.fiOfeFide = " + String.format(Locale.getDefault(), "%3d", lnFidelizacion) + ") ";

            if (lnSeccion != 0) {
                lcCapa14 = " AND ( Ofertas.fiOfeSecc = 0 OR Ofertas.fiOfeSecc = "
                        + String.format(Locale.getDefault(), "%3d", lnSeccion) + ") ";
            }
            if (lnFabricante != 0) {
                lcCapa15 = " AND ( Ofertas.fiOfeFab = 0 OR Ofertas.fiOfeFab = "
                        + String.format(Locale.getDefault(), "%3d", lnFabricante) + ")";
            }

            // The placeholders appear as the customer in lcCapa2, then the tipologia in lcCapa13,
            // which is the order of the arguments in rawQuery.
            lcSQL = "SELECT * FROM Ofertas " + lcCapa1 + lcCapa2 + lcCapa3;

            if (lnDivision != 0) {
                lcSQL += lcCapa5;
            }
            if (lnFamilia != 0) {
                lcSQL += lcCapa6;
            }
            if (lnGrupo != 0) {
                lcSQL += lcCapa7;
            }
            if (lnMarca != 0) {
                lcSQL += lcCapa8;
            }
            lcSQL += lcCapa9;
            lcSQL += lcCapa10;
            lcSQL += lcCapa11;
            lcSQL += lcCapa12;
            lcSQL += lcCapa13;
            if (lnSeccion != 0) {
                lcSQL += lcCapa14;
            }
            if (lnFabricante != 0) {
                lcSQL += lcCapa15;
            }
            // Undated offers sort before dated ones, and earlier start dates come first. Because
            // lcClave is only replaced by a passing row, this order decides which offer a later
            // non-passing row falls back on.
            lcSQL = lcSQL + " order by Ofertas.fcOfeFecha, Ofertas.fOfeDeFec, Ofertas.fcOfeCli, Ofertas.fiOfeDE, Ofertas.fiOfeAge, Ofertas.fiOfeZon, Ofertas.fiOfeCanal, Ofertas.fiOfeEstab, Ofertas.fcOfeTipolo";
            lrs = db.rawQuery(lcSQL, new String[]{lcCli, lcTipologia.trim()});
            if (lrs.moveToFirst()) {
                lcClave = "";
                liCont = 0;
                lnTipoOfe = 0;
                do {
                    // A presentation that is not numeric throws here and ends the whole offer
                    // reading through the catch. Values above 999 are treated as 0.
                    lnPress = Integer.parseInt(MdShared.LPAD(lrs.getString(2), 3).trim());
                    lcArt = MdShared.LPAD(lrs.getString(1), 15);
                    // lcCli is reused here for the offer's own customer column, padded to 10 for
                    // the key.
                    lcCli = MdShared.LPAD(lrs.getString(10), 10);
                    lcTipo2 = MdShared.LPAD(lrs.getString(47), 3); // Campo tipologia de oferta estandar

                    if (lnPress > 999) {
                        lnPress = 0;
                    }
                    // A row is kept unless an article filter rejects it or the row names an
                    // article code that cannot be loaded.
                    int piSigueArt = 1;
                    piSigue = piSigueArt;

                    // Cargo el articulo
                    oArticulo = gestorART.leeArt(lcArt, String.format(Locale.getDefault(), "%03d", lnPress), true);
                    // A resolved article must also match every nonzero classification filter,
                    // compared against the article's own division, family, group, brand, section
                    // and manufacturer.
                    if (oArticulo != null) {
                        pcArt = oArticulo.getCodigo();
                        pcPress = String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
                        pcDescripcion = oArticulo.getDes();
                        piTamanio = 3;
                        // El articulo debe cumplir los filtros recibidos
                        if (lnDivision != 0 && oArticulo.getDiv() != lnDivision) {
                            piSigue = 0;
                        }
                        if (lnFamilia != 0 && oArticulo.getfam() != lnFamilia) {
                            piSigue = 0;
                        }
                        if (lnGrupo != 0 && oArticulo.getGru() != lnGrupo) {
                            piSigue = 0;
                        }
                        if (lnMarca != 0 && oArticulo.getMar() != lnMarca) {
                            piSigue = 0;
                        }
                        if (lnSeccion != 0 && oArticulo.getSecc() != lnSeccion) {
                            piSigue = 0;
                        }
                        if (lnFabricante != 0 && oArticulo.getFab() != lnFabricante) {
                            piSigue = 0;
                        }
                    } else {
                        // vamos mirando las distintas capas para ver de lo que se trata
                        pcArt = "";
                        pcPress = "";
                        pcDescripcion = "";

                        // When there is no article, the row is described by the first nonzero
                        // classification column, in the order division, family (with subfamily),
                        // group, section, manufacturer and brand. The name comes from the matching
                        // master table, and an empty result leaves the description blank.
                        if (lrs.getInt(3) != 0) {
                            pcArt = "División";
                            pcPress = String.format(Locale.getDefault(), "%03d", lrs.getInt(3));
                            piTamanio = 3;
                            lcSQL = "SELECT fcInlNom FROM DIVISIONES where fiDivCod = " + String.format(Locale.getDefault(), "%03d", lrs.getInt(3));
                            lrs2 = db.rawQuery(lcSQL, null);
                            if (lrs2.moveToFirst()) {
                                pcDescripcion = lrs2.getString(0);
                            }
                            lrs2.close();
                            piSigue = 1;
                        } else if (lrs.getInt(4) != 0) {
                            pcArt = "Familia";
                            pcPress = String.format(Locale.getDefault(), "%04d", lrs.getInt(4));
                            piTamanio = 4;
                            lcSQL = "SELECT fcFamNom FROM FAMILIAS where fiFamCod = " + String.format(Locale.getDefault(), "%04d", lrs.getInt(4));
                            lrs2 = db.rawQuery(lcSQL, null);
                            if (lrs2.moveToFirst()) {
                                pcDescripcion = lrs2.getString(0);
                            }
                            lrs2.close();
                            // A family with a subfamily shows as "Familia/0012  SubFamilia" for
                            // family 12, with the subfamily's three-digit code as presentation.
                            // The width goes back to 3.
                            if (lrs.getInt(5) != 0) {
                                pcArt += "/" + pcPress + "  SubFamilia";
                                pcPress = String.format(Locale.getDefault(), "%03d", lrs.getInt(5));
                                piTamanio = 3;
                                lcSQL = "SELECT fcSFNom FROM SUBFAMILIAS where fiSSubfCod = " + String.format(Locale.getDefault(), "%03d", lrs.getInt(5)) +
                                        " AND fiSFamCod=" + lrs.getInt(4);
                                lrs2 = db.rawQuery(lcSQL, null);
                                if (lrs2.moveToFirst()) {
                                    pcDescripcion += " / " + lrs2.getString(0);
                                }
                                lrs2.close();
                            }
                            piSigue = 1;

                        } else if (lrs.getInt(6) != 0) {
                            pcArt = "Grupo";
                            pcPress = String.format(Locale.getDefault(), "%03d", lrs.getInt(6));
                            piTamanio = 3;
                            lcSQL = "SELECT fcGruNombre FROM Grupos WHERE fiGruCodigo = " + String.format(Locale.getDefault(), "%03d", lrs.getInt(6));
                            lrs2 = db.rawQuery(lcSQL, null);
                            if (lrs2.moveToFirst()) {
                                pcDescripcion = lrs2.getString(0);
                            }
                            lrs2.close();
                            piSigue = 1;

                        } else if (lrs.getInt(7) != 0) {
                            pcArt = "Sección";
                            pcPress = String.format(Locale.getDefault(), "%03d", lrs.getInt(7));
                            piTamanio = 3;
                            lcSQL = "SELECT fcSecDescripcion FROM Secciones WHERE fiSecCodigo = " + String.format(Locale.getDefault(), "%03d", lrs.getInt(7));
                            lrs2 = db.rawQuery(lcSQL, null);
                            if (lrs2.moveToFirst()) {
                                pcDescripcion = lrs2.getString(0);
                            }
                            lrs2.close();
                            piSigue = 1;

                        } else if (lrs.getInt(8) != 0) {
                            pcArt = "Fabricante";
                            pcPress = String.format(Locale.getDefault(), "%03d", lrs.getInt(8));
                            piTamanio = 3;
                            lcSQL = "SELECT fcFabNombre FROM Fabricantes WHERE fiFabCodigo = " + String.format(Locale.getDefault(), "%03d", lrs.getInt(8));
                            lrs2 = db.rawQuery(lcSQL, null);
                            if (lrs2.moveToFirst()) {
                                pcDescripcion = lrs2.getString(0);
                            }
                            lrs2.close();
                            piSigue = 1;

                        } else if (lrs.getInt(9) != 0) {
                            pcArt = "Marca";
                            pcPress = String.format(Locale.getDefault(), "%03d", lrs.getInt(9));
                            piTamanio = 3;
                            lcSQL = "SELECT fcMarDescripcion FROM Marcas WHERE fiMarCodigo = " + String.format(Locale.getDefault(), "%03d", lrs.getInt(9));
                            lrs2 = db.rawQuery(lcSQL, null);
                            if (lrs2.moveToFirst()) {
                                pcDescripcion = lrs2.getString(0);
                            }
                            lrs2.close();
                            piSigue = 1;

                        } else if (lcArt.trim().equals("")) {
                            // A blank article code with no classification means the offer covers
                            // every article. pcPress takes the brand column, which is 0 on this
                            // path, so it shows as "000".
                            pcArt = "Todos";
                            pcPress = String.format(Locale.getDefault(), "%03d", lrs.getInt(9));
                            piTamanio = 3;
                            pcDescripcion = "";
                            piSigue = 1;
                        } else {
                            // A non-blank article code that leeArt cannot load, with no
                            // classification to fall back on, drops the row.
                            piSigue = 0;
                        }
                    }
                    // Ahora procedo a la validación de las excepciones de oferta
                    if (piSigue != 0) {
                        // Construir la clave
                        lcSQL = lcArt +
                                String.format(Locale.getDefault(), "%04d", lrs.getInt(2)) +
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(3)) +
                                String.format(Locale.getDefault(), "%04d", lrs.getInt(4)) +
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(5)) +
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(6)) +
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(7)) +
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(8)) +
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(9)) +
                                lcCli +
                                String.format(Locale.getDefault(), "%04d", lrs.getInt(11)) +
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(12)) +
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(13)) +
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(14)) +
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(15)) +
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(16)) +
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(17)) +
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(18)) +
                                lcTipo2 + String.format(Locale.getDefault(), "%03d", lrs.getInt(48)) + String.format(Locale.getDefault(), "%03d", lrs.getInt(49));
                        // Ni excepcionado para el cliente ni para el articulo
                        if (ExecuteScalar("SELECT fcOfeExcClave FROM OfertasExc WHERE OfertasExc.fcOfeExcClave = ?" +
                                " AND OfertasExc.fcOfeExcCodigo = ?" +
                                " AND OfertasExc.fiOfeExcDE = " + String.format(Locale.getDefault(), "%3d", lnDE),
                                new String[]{"C" + lcSQL, MdShared.LPAD(pcCli, 15)}) == 0
                                && ExecuteScalar("SELECT fcOfeExcClave FROM OfertasExc WHERE OfertasExc.fcOfeExcClave = ?" +
                                " AND OfertasExc.fcOfeExcCodigo = ?" +
                                " AND OfertasExc.fiOfeExcDE = " + String.format(Locale.getDefault(), "%3d", lnPress),
                                new String[]{"A" + lcSQL, MdShared.LPAD(pcArt, 15)}) == 0) {
                            // Solo las de nivel inferior a 999
                            if (lrs.getInt(20) < 999) {
                                // The key is 91 characters long: the article code (15), the
                                // presentation (4), division (3), family (4), subfamily (3),
                                // group, section, manufacturer and brand (3 each), the customer
                                // (10), the DE number (4), seven three-digit fields from columns
                                // 12-18, the tipologia (3), columns 48 and 49 (3 each), and the
                                // offer number (6). Only offers whose column 20 is below 999 get a
                                // key.
                                lcClave = lcSQL + String.format(Locale.getDefault(), "%06d", lrs.getInt(0));
                                lnTipoOfe = lrs.getInt(19);
                                // The fifth character of oGeneral.getPlus() controls TmpDto. When
                                // it is "1", the table is emptied before each type 4 offer is
                                // inserted, so only the last one stays.
                                if (lnTipoOfe == 4 && oGeneral.getPlus().substring(4, 5).equals("1")) {
                                    db.execSQL("DELETE FROM TmpDto");
                                    float lnOfeDtoVal;
                                    lnOfeDtoVal = 0.0f;
                                    // Columns 29 to 34 hold the discount for tariffs 1 to 6. Any
                                    // other tariff leaves 0.
                                    if (oCliente.getTarifa() == 1) {
                                        lnOfeDtoVal = lrs.getFloat(29);
                                    }
                                    if (oCliente.getTarifa() == 2) {
                                        lnOfeDtoVal = lrs.getFloat(30);
                                    }
                                    if (oCliente.getTarifa() == 3) {
                                        lnOfeDtoVal = lrs.getFloat(31);
                                    }
                                    if (oCliente.getTarifa() == 4) {
                                        lnOfeDtoVal = lrs.getFloat(32);
                                    }
                                    if (oCliente.getTarifa() == 5) {
                                        lnOfeDtoVal = lrs.getFloat(33);
                                    }
                                    if (oCliente.getTarifa() == 6) {
                                        lnOfeDtoVal = lrs.getFloat(34);
                                    }

                                    // Stores the offer number, the discount and columns 46, 35 and
                                    // 45 as one-digit values. Everything is formatted into the SQL
                                    // text, so the float's decimal text is written as it is.
                                    lcSQL = "INSERT INTO TmpDto(tmpiOrd, tmpdDto, tmpiCas, tmpiRed, tmpiApl) VALUES (" + String.format(Locale.getDefault(), "%06d", lrs.getInt(0)) + "," + String.valueOf(lnOfeDtoVal) + "," + String.format(Locale.getDefault(), "%01d", lrs.getInt(46)) + "," + String.format(Locale.getDefault(), "%01d", lrs.getInt(35)) + "," + String.format(Locale.getDefault(), "%01d", lrs.getInt(45)) + ")";
                                    db.execSQL(lcSQL);
                                }
                            }
                            // This test sits outside the level check and reads lnTipoOfe, which
                            // keeps its value from earlier rows. When the flag is not "1", a row
                            // that fails the level check can therefore still add a TmpDto row if
                            // the last accepted offer had type 4.
                            if (lnTipoOfe == 4 && !oGeneral.getPlus().substring(4, 5).equals("1")) {
                                float lnOfeDtoVal;
                                lnOfeDtoVal = 0.0f;
                                if (oCliente.getTarifa() == 1) {
                                    lnOfeDtoVal = lrs.getFloat(29);
                                }
                                if (oCliente.getTarifa() == 2) {
                                    lnOfeDtoVal = lrs.getFloat(30);
                                }
                                if (oCliente.getTarifa() == 3) {
                                    lnOfeDtoVal = lrs.getFloat(31);
                                }
                                if (oCliente.getTarifa() == 4) {
                                    lnOfeDtoVal = lrs.getFloat(32);
                                }
                                if (oCliente.getTarifa() == 5) {
                                    lnOfeDtoVal = lrs.getFloat(33);
                                }
                                if (oCliente.getTarifa() == 6) {
                                    lnOfeDtoVal = lrs.getFloat(34);
                                }

                                lcSQL = "INSERT INTO TmpDto(tmpiOrd, tmpdDto, tmpiCas, tmpiRed, tmpiApl) VALUES (" + String.format(Locale.getDefault(), "%06d", lrs.getInt(0)) + "," + String.valueOf(lnOfeDtoVal) + "," + String.format(Locale.getDefault(), "%01d", lrs.getInt(46)) + "," + String.format(Locale.getDefault(), "%01d", lrs.getInt(35)) + "," + String.format(Locale.getDefault(), "%01d", lrs.getInt(45)) + ")";
                                db.execSQL(lcSQL);
                            }
                        }
                        // lcClave is set before the loop and only replaced by a row that passes,
                        // so a row excepted here still reaches this block with the key of the last
                        // offer that passed.
                        if (!lcClave.trim().equals("")) {
                            // The article is reloaded from the key, so pcArt, pcPress and
                            // pcDescripcion describe the article the key names. When that code
                            // cannot be loaded, they keep the labels chosen above.
                            lcArt = lcClave.substring(0, 15);
                            oArticulo = gestorART.leeArt(lcArt, lcClave.substring(15, 18), true);
                            if (oArticulo != null) {
                                pcArt = oArticulo.getCodigo();
                                pcPress = (String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()));
                                pcDescripcion = oArticulo.getDes();
                                piTamanio = 3;
                            }
                            // The same rule normalises the article, customer and tipologia before
                            // LeeOferta: a blank value becomes the full-width run of spaces, a
                            // value starting with a non-blank character is trimmed, and a value
                            // that starts with spaces keeps them.
                            lcOfeArt = lcArt;
                            if (lcOfeArt.trim().equals("")) {
                                lcOfeArt = "               ";
                            } else {
                                if (!lcOfeArt.substring(0, 1).trim().equals("")) {
                                    lcOfeArt = lcOfeArt.trim();
                                }
                            }
                            lcCli = lcClave.substring(41, 51);
                            if (lcCli.trim().equals("")) {
                                lcCli = "          ";
                            } else {
                                if (!lcCli.substring(0, 1).trim().equals("")) {
                                    lcCli = lcCli.trim();
                                }
                            }
                            lcTipolo = lcClave.substring(76, 79);
                            if (lcTipolo.trim().equals("")) {
                                lcTipolo = "   ";
                            } else {
                                if (!lcTipolo.substring(0, 1).trim().equals("")) {
                                    lcTipolo = lcTipolo.trim();
                                }
                            }
                            // The key is cut back into its fields at the offsets listed where it
                            // is built. The offer number from offsets 85-91 goes first.
                            oOferta = gestorOFERTA.LeeOferta(StringToInteger(lcClave.substring(85, 91)),
                                    lcOfeArt,
                                    StringToInteger(lcClave.substring(15, 19)),
                                    StringToInteger(lcClave.substring(19, 22)),
                                    StringToInteger(lcClave.substring(22, 26)),
                                    StringToInteger(lcClave.substring(26, 29)),
                                    StringToInteger(lcClave.substring(29, 32)),
                                    StringToInteger(lcClave.substring(32, 35)),
                                    StringToInteger(lcClave.substring(35, 38)),
                                    StringToInteger(lcClave.substring(38, 41)),
                                    lcCli,
                                    StringToInteger(lcClave.substring(51, 55)),
                                    StringToInteger(lcClave.substring(55, 58)),
                                    StringToInteger(lcClave.substring(58, 61)),
                                    StringToInteger(lcClave.substring(61, 64)),
                                    StringToInteger(lcClave.substring(64, 67)),
                                    StringToInteger(lcClave.substring(67, 70)),
                                    StringToInteger(lcClave.substring(70, 73)),
                                    StringToInteger(lcClave.substring(73, 76)),
                                    lcTipolo,
                                    StringToInteger(lcClave.substring(79, 82)),
                                    StringToInteger(lcClave.substring(82, 85))

                            );

                            // Both figures are reset so that a type that sets only one of them
                            // does not show a leftover from the previous offer.
                            if (oOferta != null) {
                                pdOfVal = 0;
                                pdOfPor = 0;
                                piOfTip = oOferta.getTipo();
                                piOfApl = oOferta.getApli();
                                pcOfCla = lcClave;

                                // When the offer is marked unique, the current article code is
                                // appended to the key; otherwise 15 spaces keep the key at its
                                // full length.
                                if (oOferta.getUnico().trim().equals("1")) {
                                    pcOfCla += MdShared.LPAD(pcArt, 15);
                                } else {
                                    pcOfCla += "               ";
                                }

                                // A type that is not allowed skips both the value selection and
                                // the insert. pcOfCla is still checked below against the article's
                                // offer flag.
                                if (checkTipoPermitido(listaTiposPermitidos, String.valueOf(this.piOfTip))) {
                                    switch (piOfTip) {// valores de la oferta segun tipo y tarifa del cliente
                                        case 1:  // Precio fijo
                                            if (oCliente.getTarifa() == 1) {
                                                pdOfVal = oOferta.getPre1();
                                            }
                                            if (oCliente.getTarifa() == 2) {
                                                pdOfVal = oOferta.getPre2();
                                            }
                                            if (oCliente.getTarifa() == 3) {
                                                pdOfVal = oOferta.getPre3();
                                            }
                                            if (oCliente.getTarifa() == 4) {
                                                pdOfVal = oOferta.getPre4();
                                            }
                                            if (oCliente.getTarifa() == 5) {
                                                pdOfVal = oOferta.getPre5();
                                            }
                                            if (oCliente.getTarifa() == 6) {
                                                pdOfVal = oOferta.getPre6();
                                            }
                                            break;
                                        case 2: // Promoción A x B
                                            pdOfVal = oOferta.getCan();
                                            pdOfPor = oOferta.getAdi();
                                            break;
                                        case 3: // Obsequio de artículos. Form A x B
                                            pdOfVal = oOferta.getCan();
                                            pdOfPor = oOferta.getAdi();
                                            break;
                                        case 4:  // Descuento en porcentaje
                                            if (oCliente.getTarifa() == 1) {
                                                pdOfPor = oOferta.getDto1();
                                            }
                                            if (oCliente.getTarifa() == 2) {
                                                pdOfPor = oOferta.getDto2();
                                            }
                                            if (oCliente.getTarifa() == 3) {
                                                pdOfPor = oOferta.getDto3();
                                            }
                                            if (oCliente.getTarifa() == 4) {
                                                pdOfPor = oOferta.getDto4();
                                            }
                                            if (oCliente.getTarifa() == 5) {
                                                pdOfPor = oOferta.getDto5();
                                            }
                                            if (oCliente.getTarifa() == 6) {
                                                pdOfPor = oOferta.getDto6();
                                            }
                                            break;
                                        case 5:  // Cantidad a importe. Form A a B
                                            pdOfVal = oOferta.getCan();
                                            pdOfPor = oOferta.getAdi();
                                            break;
                                        case 6: // Cambio de tarifa
                                            // Type 6 shows the article's price for the tariff the
                                            // offer names; pdOfPor keeps that tariff number for
                                            // the text. When the article could not be loaded, the
                                            // price stays 0.
                                            if (oArticulo != null) {
                                                if (oOferta.getTari() == 1) {
                                                    pdOfVal = oArticulo.getTar1();
                                                }
                                                if (oOferta.getTari() == 2) {
                                                    pdOfVal = oArticulo.getTar2();
                                                }
                                                if (oOferta.getTari() == 3) {
                                                    pdOfVal = oArticulo.getTar3();
                                                }
                                                if (oOferta.getTari() == 4) {
                                                    pdOfVal = oArticulo.getTar4();
                                                }
                                                if (oOferta.getTari() == 5) {
                                                    pdOfVal = oArticulo.getTar5();
                                                }
                                                if (oOferta.getTari() == 6) {
                                                    pdOfVal = oArticulo.getTar6();
                                                }
                                            }
                                            pdOfPor = oOferta.getTari();
                                            break;
                                        case 7: // Tabla promoción de cantidades
                                            // With the seventh character of oGeneral.getPlus() set
                                            // to "1", the article part of the key is right-padded
                                            // to 15. The table key is the first 85 characters plus
                                            // 35 spaces, 120 in all.
                                            if (oGeneral.getPlus().substring(6, 7).equals("1")) {
                                                lcClave = MdShared.RPAD(lcClave.substring(0, 15), 15) + lcClave.substring(15, lcClave.length());
                                            }
                                            lcSQL = "SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = ?";
                                            lrs2 = db.rawQuery(lcSQL, new String[]{lcClave.substring(0, 85) + MdShared.Repite(" ", 35)});
                                            if (lrs2.moveToFirst()) {
                                                do {
                                                    // Miro a ver si es por articulo o oferta
                                                    if (lrs2.getString(22).trim().equals("1")) {
                                                        lcClave = lcClave.substring(0, 91) + MdShared.LPAD(pcArt, 15);
                                                    }
                                                    // Counts the nonzero pairs among columns 2-11 and
                                                    // 12-21, pairing each column with the one ten places
                                                    // later. liCont is set to 0 only once, before the
                                                    // offer loop, so it keeps counting across rows and
                                                    // offers. Only a total of exactly 1 copies the first
                                                    // pair into the figures; a total of 0 clears
                                                    // lcClave.
                                                    if (lrs2.getFloat(2) != 0 && lrs2.getFloat(12) != 0) {
                                                        liCont += 1;
                                                    }
                                                    if (lrs2.getFloat(3) != 0 && lrs2.getFloat(13) != 0) {
                                                        liCont += 1;
                                                    }
                                                    if (lrs2.getFloat(4) != 0 && lrs2.getFloat(14) != 0) {
                                                        liCont += 1;
                                                    }
                                                    if (lrs2.getFloat(5) != 0 && lrs2.getFloat(15) != 0) {
                                                        liCont += 1;
                                                    }
                                                    if (lrs2.getFloat(6) != 0 && lrs2.getFloat(16) != 0) {
                                                        liCont += 1;
                                                    }
                                                    if (lrs2.getFloat(7) != 0 && lrs2.getFloat(17) != 0) {
                                                        liCont += 1;
                                                    }
                                                    if (lrs2.getFloat(8) != 0 && lrs2.getFloat(18) != 0) {
                                                        liCont += 1;
                                                    }
                                                    if (lrs2.getFloat(9) != 0 && lrs2.getFloat(19) != 0) {
                                                        liCont += 1;
                                                    }
                                                    if (lrs2.getFloat(10) != 0 && lrs2.getFloat(20) != 0) {
                                                        liCont += 1;
                                                    }
                                                    if (lrs2.getFloat(11) != 0 && lrs2.getFloat(21) != 0) {
                                                        liCont += 1;
                                                    }

                                                    if (liCont == 1) {
                                                        pdOfVal = lrs2.getFloat(2);
                                                        pdOfPor = lrs2.getFloat(12);
                                                    }
                                                    if (liCont == 0) {
                                                        lcClave = "";
                                                    }
                                                } while (lrs2.moveToNext());
                                            }
                                            lrs2.close();
                                            break;

                                        case 8: // Descuento en importe
                                            if (oCliente.getTarifa() == 1) {
                                                pdOfVal = oOferta.getPre1();
                                            }
                                            if (oCliente.getTarifa() == 2) {
                                                pdOfVal = oOferta.getPre2();
                                            }
                                            if (oCliente.getTarifa() == 3) {
                                                pdOfVal = oOferta.getPre3();
                                            }
                                            if (oCliente.getTarifa() == 4) {
                                                pdOfVal = oOferta.getPre4();
                                            }
                                            if (oCliente.getTarifa() == 5) {
                                                pdOfVal = oOferta.getPre5();
                                            }
                                            if (oCliente.getTarifa() == 6) {
                                                pdOfVal = oOferta.getPre6();
                                            }
                                            break;

                                        case 9:
                                            // el campo ofetari contiene el numero de condicion ( solo para oferta tipo 9)
                                            pdOfPor = oOferta.getTari();
                                            // For type 9, pdOfPor carries the number of the
                                            // condition table. Table number 0 clears pcOfCla,
                                            // which skips the OfertasTab lookup and makes the
                                            // closing step reset the offer fields.
                                            if (pdOfPor == 0) {
                                                pcOfCla = "";
                                            }
                                            break;

                                        case 11: // Descuento en 2ª unidad
                                            pdOfVal = oOferta.getDto1();
                                            break;
                                    }
                                    // Si es del tipo 9, voy a buscar a la tabla
                                    if (!pcOfCla.trim().equals("")) {
                                        // In OfertasTab, a row whose column 22 is "1" turns type 9
                                        // into 10, or into 12 when that row's column 1 is 3. The
                                        // last such row decides, and piOfApl keeps its column 1.
                                        if (piOfTip == 9) {
                                            lcSQL = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(), "%03d", oOferta.getTari());
                                            lrs2 = db.rawQuery(lcSQL, null);
                                            if (lrs2.moveToFirst()) {
                                                do {
                                                    // Miro a ver si es por articulo o oferta
                                                    if (lrs2.getString(22).trim().equals("1")) {
                                                        piOfTip = 10;
                                                        piOfApl = lrs2.getInt(1);
                                                        if (piOfApl == 3) {
                                                            piOfTip = 12;
                                                        }
                                                    }
                                                } while (lrs2.moveToNext());
                                            }
                                            lrs2.close();
                                        }
                                    }
                                    // Descripcion de la fecha
                                    pcOfDesFecha = MdShared.RPAD(oOferta.getDesc(), 20);
                                    if (oOferta.getSiFec().trim().equals("1")) {
                                        lcTexto = oOferta.getDeFec();
                                        lcTexto = lcTexto.substring(6, 8) + "/" + lcTexto.substring(4, 6) + "/" + lcTexto.substring(0, 4);
                                        lcFec = oOferta.getHaFec();
                                        lcFec = lcFec.substring(6, 8) + "/" + lcFec.substring(4, 6) + "/" + lcFec.substring(0, 4);
                                        pcOfDesFecha += MdShared.RPAD(lcTexto + "-" + lcFec, 20);
                                    } else {
                                        pcOfDesFecha += MdShared.RPAD("", 20);
                                    }
                                    pcOfDes = "";

                                    if (lcOfeArt.trim().equals("317")) {
                                        pcOfDes = "";
                                    }

                                    // Each case appends three blocks, mostly 40 characters wide.
                                    // The insert trims the result, so trailing blanks do not reach
                                    // the table.
                                    switch (piOfTip) {


                                        case 1:  // Tipo precio fijo
                                            pcOfDes += MdShared.RPAD("Precio fijo ", 40);
                                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                                            pcOfDes += MdShared.RPAD("", 40);
                                            break;

                                        case 2:  // Promoción de precios (a * b)
                                            // This label is padded to 25, not 40, so the A x B
                                            // figures sit closer to it.
                                            pcOfDes += MdShared.RPAD("Promoción A x B ", 25);
                                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()).trim(), 40);
                                            pcOfDes += MdShared.RPAD("", 40);
                                            break;

                                        case 3:  // Obsequio de artículos
                                            // The gift is shown as code/presentation and then the
                                            // gift article's description. If several Articulos
                                            // rows match, the last one's description is used.
                                            pcOfDes += MdShared.RPAD("Obsequio de artículo (" + oOferta.getObs().trim() + "/" + String.format(Locale.getDefault(), "%03d", oOferta.getObsPres()) + ")", 40);
                                            lcSQL = "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = ?" + " AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(), "%03d", oOferta.getObsPres());
                                            lrs2 = db.rawQuery(lcSQL, new String[]{oOferta.getObs()});
                                            lcCve = "";
                                            if (lrs2.moveToFirst()) {
                                                do {
                                                    lcCve = lrs2.getString(0); // vemos la descripción del articulo de obsequio
                                                } while (lrs2.moveToNext());
                                            }
                                            lrs2.close();
                                            pcOfDes += MdShared.RPAD(lcCve, 40);
                                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()) + " x " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()), 40);
                                            break;

                                        case 4:  // Desc en %
                                            pcOfDes += MdShared.RPAD("Descuento en %", 40);
                                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 2).trim(), 40);
                                            pcOfDes += MdShared.RPAD("", 40);
                                            break;

                                        case 5:  // Cantidad x importe
                                            pcOfDes += MdShared.RPAD("Cantidad x Importe", 40);
                                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " a " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciPre()).trim(), 40);
                                            pcOfDes += MdShared.RPAD("", 40);
                                            break;

                                        case 6:  // Cambio de tarifa
                                            pcOfDes += MdShared.RPAD("Cambio de Tarifa", 40);
                                            pcOfDes += MdShared.RPAD("Tarifa (" + MdShared.fFormataVer(pdOfPor, 0).trim() + ")" + "  " + MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                                            pcOfDes += MdShared.RPAD("", 40);
                                            break;

                                        case 7:  // Tabla promoción de cantidades
                                            pcOfDes += MdShared.RPAD("Promoción en cantidad segun Tabla", 40);
                                            pcOfDes += MdShared.RPAD("", 40);
                                            pcOfDes += MdShared.RPAD("", 40);
                                            break;

                                        case 8:  // Desc importe al cliente
                                            pcOfDes += MdShared.RPAD("Descuento en Importe", 40);
                                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                                            pcOfDes += MdShared.RPAD("", 40);
                                            break;

                                        case 9:  // Condicion x cantidad
                                            pcOfDes += MdShared.RPAD("Condicion x Cantidad", 40);
                                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);
                                            pcOfDes += MdShared.RPAD("", 40);
                                            break;

                                        case 10:  // Condicion x cantidad
                                            pcOfDes += MdShared.RPAD("Condicion x Cantidad", 40);
                                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);
                                            pcOfDes += MdShared.RPAD("", 40);
                                            break;
                                        case 11:  // Descuento en 2ª unidad
                                            pcOfDes += MdShared.RPAD("Descuento en 2ª Unidad", 40);
                                            // piOfApl chooses the wording: 1 a percentage discount
                                            // on the second unit, 2 a price for it, 3 a discount
                                            // amount. Any other value adds only the label and the
                                            // final blank block.
                                            if (piOfApl == 1) {
                                                pcOfDes += "2a.Und." + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, 2).trim() + " % Dto.", 40);
                                            }
                                            if (piOfApl == 2) {
                                                pcOfDes += "2a.Und. a" + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                                            }
                                            if (piOfApl == 3) {
                                                pcOfDes += "2a.Und." + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, 2).trim() + " Imp.Dto.", 40);
                                            }
                                            pcOfDes += MdShared.RPAD("", 40);
                                            break;
                                        case 12:  // Condicion x cantidad
                                            pcOfDes += MdShared.RPAD("Condicion x Cantidad", 40);
                                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);
                                            pcOfDes += MdShared.RPAD("", 40);
                                            break;
                                        default:
                                            pcOfDes += MdShared.RPAD("", 40);
                                            pcOfDes += MdShared.RPAD("", 40);
                                            pcOfDes += MdShared.RPAD("", 40);
                                    }
                                    // Grabar la línea de oferta en la tabla auxiliar
                                    // Obtener el indice para el secuencial
                                    liInd = db.rawQuery("SELECT MAX(fiTmpA_Ind) FROM TmpFichArti", null);
                                    if (liInd.moveToFirst()) {
                                        liInd_i = liInd.getInt(0);
                                        liInd.close();
                                    } else {
                                        liInd_i = 0;
                                    }
                                    if (liInd_i == 0) {
                                        liInd_i = 1;
                                    } else {
                                        liInd_i = liInd_i + 1;
                                    }
                                    // An empty presentation becomes "0" because the insert parses
                                    // it with Integer.parseInt.
                                    if (pcPress.trim().equals("")) {
                                        pcPress = "0";
                                    }
                                    // Checked a second time because the OfertasTab lookup may have
                                    // turned type 9 into 10 or 12, which are admitted only through
                                    // plCondi9.
                                    if (checkTipoPermitido(listaTiposPermitidos, String.valueOf(this.piOfTip))) {
                                        // The presentation is padded to piTamanio digits, four for
                                        // a bare family and three otherwise. It goes into the SQL
                                        // as a numeric literal, and the size is stored with the
                                        // row. The offer texts are trimmed and bound as
                                        // parameters.
                                        lcSQL = "INSERT INTO TmpFichArti(fiTmpA_Ind, fcTmpAArt, fiTmpAPress, fcTmpADes, fcTmpATxt, " +
                                                "fcTmpATxt2, fiTmpATamanio, fcTmpATipo) " +
                                                " VALUES (" +
                                                String.format(Locale.getDefault(), "%d", liInd_i) + "," +
                                                "?," +
                                                String.format(Locale.getDefault(), "%0" + Integer.toString(piTamanio) + "d", Integer.parseInt(pcPress)) + "," +
                                                "?," +
                                                "?," +
                                                "?," +
                                                piTamanio + "," +
                                                "'A')";
                                        db.execSQL(lcSQL, new Object[]{String.valueOf(pcArt), String.valueOf(pcDescripcion),
                                                pcOfDesFecha.trim(), pcOfDes.trim()});
                                    }
                                }
                            }

                            // Solo si el articulo admite ofertas se conserva la clave
                            if (oArticulo != null) {
                                // An article whose SiOfe flag is not "1" does not take offers, so
                                // its key is cleared. This runs after the insert, so the row is
                                // still listed.
                                if (!oArticulo.getSiOfe().trim().equals("1")) {
                                    pcOfCla = ("");
                                }
                            }
                            // An empty key resets the type, value and application fields so the
                            // next offer does not inherit them.
                            if (pcOfCla.trim().equals("")) {
                                piOfTip = 0;
                                pdOfVal = 0;
                                piOfApl = 0;
                            }
                        }
                    }
                } while (lrs.moveToNext());
            }
            lrs.close();
        } catch (Exception ex) {
            // Shown through runOnUiThread because this method runs on Hilo's worker thread.
            // Accepting the dialog closes the screen.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AvisoChulo("ERROR (LeeCondionesOFE)", ex.getMessage(), "");
                }
            });
        }
    }

    /**
     * Works like LeeCondicionesOFE on the PromExt table: it selects the promotions whose date,
     * customer and classification layers fit, drops those excepted for the customer or the article
     * in PromocionesExc, re-reads each with LeePromExt, picks its figures by type and inserts one
     * 'P' row into TmpFichArti. It does not call Reabre and does not touch TmpDto.
     */
    private void LeeCondicionesPRE() {
        // Leer Condiciones de PROMOCION EXTERNA
        String lcCli;
        int lnDE;
        int lnSecc;
        int lnDiv;
        int lnFam;
        int lnSubFam;
        int lnGru;
        int lnMarca;
        int lnFab;
        int lnZon;
        int lnCan;
        int lnEst;
        int lnAgencia;
        String lcTipolo;
        int lnFidelizacion;

        String lcCodArt;
        String lcTipo;
        int lnTipoPre;
        int lnPrese;
        int lnPreseExc;
        int piSigue;
        int lnApli;
        String lcFec;
        String lcTexto;
        String lcClave;
        String lcSQL;
        String lcArt;
        String lcArtPro;
        String lcCliPro;
        String lcTipoPro;
        String lcTipo2; // Campo tipologia de articulo estandar
        String lcCve;
        String lcTabla;
        Cursor lrs;
        Cursor lrs2;
        Cursor liLP_aux;
        int liLP;
        int liLP_aux_i;

        // inicialización de datos
        lcCli = pcCli;
        lnDE = piDE;
        lnSecc = piSecc;
        lnDiv = piDivi;
        lnFam = piFam;
        lnSubFam = piSubf;
        lnGru = piGru;
        lnMarca = piMarca;
        lnFab = piFab;
        lnZon = oCliente.getZona();
        lnCan = oCliente.getCanal();
        lnEst = oCliente.getEstab();
        lnAgencia = oCliente.getAgencia();
        lcTipolo = MdShared.LPAD(oCliente.getTipologia(), 3);
        lnFidelizacion = oCliente.getFideliza();

        // Today's date as yyyyMMdd, compared as text against ffPromFechaIni and ffPromFechaFin.
        String lcFecha = Today();
        String lcHoy = lcFecha.substring(6, 10) + lcFecha.substring(3, 5) + lcFecha.substring(0, 2);

        try {
            // Recoger los precios y condiciones especiales validos para el cliente
            String lcCapa1 = "(PromExt.fcPromFecha = '0'  OR (PromExt.fcPromFecha = '1' AND PromExt.ffPromFechaIni <= '" + lcHoy + "' AND PromExt.ffPromFechaFin >= '" + lcHoy + "')) ";
            String lcCapa2 = "";
            String lcCapa3 = "";
            String lcCapa4 = "";
            String lcCapa5 = "";
            String lcCapa6 = "";
            String lcCapa7;
            String lcCapa8;
            String lcCapa9;
            String lcCapa10;
            String lcCapa11;
            String lcCapa12;
            String lcCapa13 = "";
            String lcCapa14 = "";

            // Classification layers are added only for nonzero filters and accept 0 or the filter
            // value. Unlike in the offer reader, the family layer is appended whenever either
            // family or subfamily is set.
            if (lnDiv != 0) {
                lcCapa3 = " AND ( PromExt.fiPromDiv = 0 OR PromExt.fiPromDiv = " + String.format(Locale.getDefault(), "%3d", lnDiv) + ")  ";
            }
            // The accepted pairs are: any family; this family with subfamily 0; this family with
            // this subfamily. With family 0 and subfamily 5 this means family 0, or family 0 with
            // subfamily 0 or 5.
            if (lnFam != 0 || lnSubFam != 0) {
                lcCapa4 = " AND( PromExt.fiPromFam = 0 " +
                        "\tOR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", lnFam) +
                        " AND PromExt.fiPromSubfa = 0 ) " +
                        "\tOR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", lnFam) +
                        " \t\tAND PromExt.fiPromSubfa = " + String.format(Locale.getDefault(), "%3d", lnSubFam) + ")) ";
            }
            if (lnGru != 0) {
                lcCapa5 = " AND ( PromExt.fiPromGru = 0 OR PromExt.fiPromGru = " + String.format(Locale.getDefault(), "%3d", lnGru) + ") ";
            }
            if (lnMarca != 0) {
                lcCapa6 = " AND ( PromExt.fiPromMarca = 0 OR PromExt.fiPromMarca = " + String.format(Locale.getDefault(), "%3d", lnMarca) + ") ";
            }

            // Capa por coincidencia exacta (Cliente y direccion de envio)
            lcCapa7 = " AND( PromExt.fcPromCliente = '          ' " +
                    "OR ( PromExt.fcPromCliente = ?" +
                    " AND PromExt.fiPromDirEnvio = 1000 ) " +
                    "OR ( " +
                    "PromExt.fcPromCliente = ? " +
                    "AND  PromExt.fiPromDirEnvio = " +
                    String.format(Locale.getDefault(), "%04d", lnDE) + " ) " +
                    ") ";
            // lcCapa7 accepts a blank customer, this customer with DE 1000, or this customer with
            // this DE number. Its two placeholders take pcCli twice.
            lcCapa8 = " AND ( PromExt.fiPromZona = 0 OR PromExt.fiPromZona = " + String.format(Locale.getDefault(), "%3d", lnZon) + ")";
            lcCapa9 = " AND ( PromExt.fiPromCanal = 0 OR PromExt.fiPromCanal = " + String.format(Locale.getDefault(), "%3d", lnCan) + ")";
            lcCapa10 = " AND ( PromExt.fiPromEstab = 0 OR PromExt.fiPromEstab = " + String.format(Locale.getDefault(), "%3d", lnEst) + ")";
            lcCapa11 = " AND ( PromExt.fiPromRutRep = 0 OR PromExt.fiPromRutRep = " + String.format(Locale.getDefault(), "%3d", piRutaRep) + ")";
            lcCapa12 = " AND ( PromExt.fiPromAge = 0 OR PromExt.fiPromAge = " + String.format(Locale.getDefault(), "%3d", oGeneral.getAge()) + ")";
            lcCapa12 += " AND ( PromExt.fiPromRutMov = 0 OR PromExt.fiPromRutMov = " + String.format(Locale.getDefault(), "%3d", piRutaMov) + ")";
            lcCapa12 += " AND ( PromExt.fiPromAgencia = 0 OR PromExt.fiPromAgencia = " + String.format(Locale.getDefault(), "%3d", lnAgencia) + ")";
            // The tipologia must be exactly three spaces or equal to the bound value, which is
            // padded to 3 but not trimmed.
            lcCapa12 += " AND ( PromExt.fcPromTipologia = '   ' OR PromExt.fcPromTipologia = ?)";
            lcCapa12 += " AND ( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = " + String.format(Locale.getDefault(), "%3d", lnFidelizacion) + ")";
            if (lnSecc != 0) {
                lcCapa13 = " AND ( PromExt.fiPromSecc = 0 OR PromExt.fiPromSecc = " + String.format(Locale.getDefault(), "%03d", lnSecc) + ")";
            }
            if (lnFab != 0) {
                lcCapa14 = " AND ( PromExt.fiPromFab = 0 OR PromExt.fiPromFab = " + String.format(Locale.getDefault(), "%03d", lnFab) + ")";
            }
            // Placeholders appear in lcCapa7 (twice) and then in lcCapa12, which matches the
            // argument order customer, customer, tipologia.
            lcSQL = "SELECT * FROM PromExt WHERE " + lcCapa1 + "" +
                    lcCapa2 + "" +
                    lcCapa3 + "" +
                    lcCapa4 + "" +
                    lcCapa5 + "" +
                    lcCapa6 + "" +
                    lcCapa7 + "" +
                    lcCapa8 + "" +
                    lcCapa9 + "" +
                    lcCapa10 + "" +
                    lcCapa11 + "" +
                    lcCapa12 + "" +
                    lcCapa13 + "" +
                    lcCapa14 + "";
            lcSQL += " order by fcPromFecha, ffPromFechaIni, ffPromFechaFin, fcPromCliente, fiPromDirEnvio, fiPromDiv, fiPromFam, fiPromSubfa";

            // Rows come back with undated promotions first, then by dates, customer, DE number and
            // classification.
            lrs = db.rawQuery(lcSQL, new String[]{lcCli, lcCli, lcTipolo});

            if (lrs.moveToFirst()) {
                lcTipo = "";
                lnTipoPre = 0;
                do {
                    // Column 35 is passed to LeePromExt as its last argument.
                    lnApli = lrs.getInt(35);
                    lcArt = MdShared.LPAD(lrs.getString(1), 15);
                    lcCli = MdShared.LPAD(lrs.getString(10), 10);
                    lcTipo2 = MdShared.LPAD(lrs.getString(32), 3); // Campo tipologia de articulo estandar  para ofertas
                    lnPrese = lrs.getInt(2);
                    // Presentations above 999 are treated as 0.
                    if (lnPrese > 999) {
                        lnPrese = 0;
                    }
                    piSigue = 1;

                    // The promotion fields are cleared for every row, so one promotion's figures
                    // never carry into the next.
                    AceraPrE();
                    pcArt = "";
                    pcPress = "";
                    pcDescripcion = "";
                    // Cargo el articulo
                    oArticulo = gestorART.leeArt(lcArt, String.format(Locale.getDefault(), "%03d", lnPrese), true);
                    // An article that loads must match every nonzero classification filter, or the
                    // row is skipped.
                    if (oArticulo != null) {
                        pcArt = oArticulo.getCodigo();
                        pcPress = (String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()));
                        pcDescripcion = oArticulo.getDes();
                        piTamanio = 3;
                        if (lnDiv != 0 && oArticulo.getDiv() != lnDiv) {
                            piSigue = 0;
                        }
                        if (lnFam != 0 && oArticulo.getfam() != lnFam) {
                            piSigue = 0;
                        }
                        if (lnGru != 0 && oArticulo.getGru() != lnGru) {
                            piSigue = 0;
                        }
                        if (lnMarca != 0 && oArticulo.getMar() != lnMarca) {
                            piSigue = 0;
                        }
                        if (lnSecc != 0 && oArticulo.getSecc() != lnSecc) {
                            piSigue = 0;
                        }
                        if (lnFab != 0 && oArticulo.getFab() != lnFab) {
                            piSigue = 0;
                        }
                    } else {
                        // vamos mirando las capas para ver de lo que se trata
                        pcArt = "";
                        pcPress = "";
                        pcDescripcion = "";
                        // Without an article, the first nonzero classification names the row, in
                        // the same order and with the same master tables as in the offer reader.
                        if (lrs.getInt(3) != 0) {
                            pcArt = "División";
                            pcPress = String.format(Locale.getDefault(), "%03d", lrs.getInt(3));
                            piTamanio = 3;
                            lcSQL = "SELECT fcInlNom FROM DIVISIONES where fiDivCod = " + String.format(Locale.getDefault(), "%03d", lrs.getInt(3));
                            lrs2 = db.rawQuery(lcSQL, null);
                            if (lrs2.moveToFirst()) {
                                pcDescripcion = lrs2.getString(0);
                            }
                            lrs2.close();
                            piSigue = 1;
                        } else if (lrs.getInt(4) != 0) {
                            pcArt = "Familia";
                            pcPress = String.format(Locale.getDefault(), "%04d", lrs.getInt(4));
                            piTamanio = 4;
                            lcSQL = "SELECT fcFamNom FROM FAMILIAS where fiFamCod = " + String.format(Locale.getDefault(), "%04d", lrs.getInt(4));
                            lrs2 = db.rawQuery(lcSQL, null);
                            if (lrs2.moveToFirst()) {
                                pcDescripcion = lrs2.getString(0);
                            }
                            lrs2.close();
                            if (lrs.getInt(5) != 0) {
                                pcArt += "/" + pcPress + "  SubFamilia";
                                pcPress = String.format(Locale.getDefault(), "%03d", lrs.getInt(5));
                                piTamanio = 3;
                                lcSQL = "SELECT fcSFNom FROM SUBFAMILIAS where fiSSubfCod = " + String.format(Locale.getDefault(), "%03d", lrs.getInt(5)) +
                                        " AND fiSFamCod=" + lrs.getInt(4);
                                lrs2 = db.rawQuery(lcSQL, null);
                                if (lrs2.moveToFirst()) {
                                    pcDescripcion += " / " + lrs2.getString(0);
                                }
                                lrs2.close();
                            }
                            piSigue = 1;
                        } else if (lrs.getInt(6) != 0) {
                            pcArt = "Grupo";
                            pcPress = String.format(Locale.getDefault(), "%03d", lrs.getInt(6));
                            piTamanio = 3;
                            lcSQL = "SELECT fcGruNombre FROM Grupos WHERE fiGruCodigo = " + String.format(Locale.getDefault(), "%03d", lrs.getInt(6));
                            lrs2 = db.rawQuery(lcSQL, null);
                            if (lrs2.moveToFirst()) {
                                pcDescripcion = lrs2.getString(0);
                            }
                            lrs2.close();
                            piSigue = 1;
                        } else if (lrs.getInt(7) != 0) {
                            pcArt = "Sección";
                            pcPress = String.format(Locale.getDefault(), "%03d", lrs.getInt(7));
                            piTamanio = 3;
                            lcSQL = "SELECT fcSecDescripcion FROM Secciones WHERE fiSecCodigo = " + String.format(Locale.getDefault(), "%03d", lrs.getInt(7));
                            lrs2 = db.rawQuery(lcSQL, null);
                            if (lrs2.moveToFirst()) {
                                pcDescripcion = lrs2.getString(0);
                            }
                            lrs2.close();
                            piSigue = 1;
                        } else if (lrs.getInt(8) != 0) {
                            pcArt = "Fabricante";
                            pcPress = String.format(Locale.getDefault(), "%03d", lrs.getInt(8));
                            piTamanio = 3;
                            lcSQL = "SELECT fcFabNombre FROM Fabricantes WHERE fiFabCodigo = " + String.format(Locale.getDefault(), "%03d", lrs.getInt(8));
                            lrs2 = db.rawQuery(lcSQL, null);
                            if (lrs2.moveToFirst()) {
                                pcDescripcion = lrs2.getString(0);
                            }
                            lrs2.close();
                            piSigue = 1;
                        } else if (lrs.getInt(9) != 0) {
                            pcArt = "Marca";
                            pcPress = String.format(Locale.getDefault(), "%03d", lrs.getInt(9));
                            piTamanio = 3;
                            lcSQL = "SELECT fcMarDescripcion FROM Marcas WHERE fiMarCodigo = " + String.format(Locale.getDefault(), "%03d", lrs.getInt(9));
                            lrs2 = db.rawQuery(lcSQL, null);
                            if (lrs2.moveToFirst()) {
                                pcDescripcion = lrs2.getString(0);
                            }
                            lrs2.close();
                            piSigue = 1;
                        } else {
                            pcArt = "Todos";
                            pcPress = String.format(Locale.getDefault(), "%03d", lrs.getInt(9));
                            piTamanio = 3;
                            pcDescripcion = "";
                            piSigue = 1;
                        }
                    }
                    // Ahora procedo a la validación de las excepciones de promoción externa
                    if (piSigue != 0) {
                        // Construir la clave
                        lcSQL = lcArt +// cod art
                                String.format(Locale.getDefault(), "%04d", lrs.getInt(2)) +// pres
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(3)) +// div
                                String.format(Locale.getDefault(), "%04d", lrs.getInt(4)) +// fam
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(5)) +// subfam
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(6)) +// grup
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(7)) +//secc
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(8)) +//fab
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(9)) +//marca
                                lcCli +//cliente
                                String.format(Locale.getDefault(), "%04d", lrs.getInt(11)) +//dirent
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(12)) +
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(14)) +
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(13)) +
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(30)) +
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(31)) +
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(27)) +
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(28)) +
                                lcTipo2 +//tipologia
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(33)) +
                                String.format(Locale.getDefault(), "%03d", lrs.getInt(34));

                        // Miro si esta excepcionado para el cliente
                        liLP = ExecuteScalar("SELECT * FROM PromocionesExc" +
                                " WHERE PromocionesExc.fcPromExcClave = ?" +
                                " AND PromocionesExc.fcPromExcCodigo = ?" +
                                " AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%3d", lnDE),
                                new String[]{"C" + lcSQL, MdShared.LPAD(pcCli, 15)});
                        // The key built just before has the same offset layout as the offer key,
                        // but takes columns 12, 14, 13, 30, 31, 27 and 28 for the seven
                        // three-digit fields and columns 32-34 for the tipologia and the last two
                        // fields. liLP counts the customer exceptions, keyed "C"+key with this DE
                        // number.
                        lcCodArt = lrs.getString(1);
                        lnPreseExc = lrs.getInt(2);

                        // Ni excepcionado para el cliente ni para el articulo, y de nivel valido
                        if (liLP == 0
                                && ExecuteScalar("SELECT fcPromExcClave FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = ?" +
                                " AND PromocionesExc.fcPromExcCodigo = ?" +
                                " AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%03d", lnPreseExc),
                                new String[]{"A" + lcSQL, MdShared.LPAD(lcCodArt, 15)}) == 0
                                && lrs.getInt(23) < 999999) {
                            // The key passes only when there is no customer exception, no article
                            // exception (keyed "A"+key, with the row's own article code and its
                            // presentation in the DE column), and column 23 is below 999999. Six
                            // zeros stand in the offer-number place so the offsets stay the same.
                            lcClave = lcSQL + String.format(Locale.getDefault(), "%06d", 0);
                            lcTipo = lrs.getString(24);
                            lnTipoPre = lrs.getInt(18);
                        } else {
                            lcClave = "";
                        }

                        // A promotion whose column 24 is "0" is dropped unless its type is 7.
                        if (!lcClave.trim().equals("") && lnTipoPre != 7 && lcTipo.trim().equals("0")) {
                            lcClave = "";
                        }

                        if (!lcClave.trim().equals("")) {
                            lcArtPro = lcClave.substring(0, 15);
                            // The same normalisation as for offers: blank becomes 15 spaces, a
                            // value starting with a non-blank character is trimmed, and a value
                            // starting with spaces is kept as it is.
                            lcArtPro = lcArtPro.trim().equals("") ? "               " : !lcArtPro.substring(0, 1).trim().equals("") ? lcArtPro.trim() : lcArtPro;

                            lcCliPro = lcClave.substring(41, 51);
                            if (lcCliPro.trim().equals("")) {
                                lcCliPro = "          ";
                            } else if (!lcCliPro.substring(0, 1).trim().equals("")) {
                                lcCliPro = lcCliPro.trim();
                            }

                            lcTipoPro = MdShared.LPAD(lcClave.substring(76, 79), 3);
                            if (lcTipoPro.trim().equals("")) {
                                lcTipoPro = "   ";
                            } else if (!lcTipoPro.substring(0, 1).trim().equals("")) {
                                lcTipoPro = lcTipoPro.trim();
                            }

                            // The figures and texts are cleared before LeePromExt so that a
                            // promotion not found, or of a type without a case, leaves nothing
                            // from the previous row.
                            pdPreVal = 0;
                            pdPrePor = 0;
                            pcPreDesFecha = "";
                            pcPreDes = "";
                            // Each numeric field is cut from the key at the offsets used when the
                            // key was built; lnApli goes last.
                            oPromExt = gestorPROMEXT.LeePromExt(lcArtPro,
                                    StringToInteger(lcClave.substring(15, 19)),
                                    StringToInteger(lcClave.substring(19, 22)),
                                    StringToInteger(lcClave.substring(22, 26)),
                                    StringToInteger(lcClave.substring(26, 29)),
                                    StringToInteger(lcClave.substring(29, 32)),
                                    StringToInteger(lcClave.substring(32, 35)),
                                    StringToInteger(lcClave.substring(35, 38)),
                                    StringToInteger(lcClave.substring(38, 41)),
                                    lcCliPro,
                                    StringToInteger(lcClave.substring(51, 55)),
                                    StringToInteger(lcClave.substring(55, 58)),
                                    StringToInteger(lcClave.substring(58, 61)),
                                    StringToInteger(lcClave.substring(61, 64)),
                                    StringToInteger(lcClave.substring(64, 67)),
                                    StringToInteger(lcClave.substring(67, 70)),
                                    StringToInteger(lcClave.substring(70, 73)),
                                    StringToInteger(lcClave.substring(73, 76)),
                                    lcTipoPro,
                                    StringToInteger(lcClave.substring(79, 82)),
                                    StringToInteger(lcClave.substring(82, 85)),
                                    lnApli);

                            if (oPromExt != null) {
                                piPreTip = oPromExt.getTipo();
                                pcPreCla = lcClave;

                                // A unique promotion appends the row's own article code from
                                // column 1; otherwise 15 spaces keep the key length.
                                if (oPromExt.getUnico().trim().equals("1")) {
                                    pcPreCla += MdShared.LPAD(lcCodArt, 15);
                                } else {
                                    pcPreCla += "               ";
                                }

                                // Types not admitted by listaTiposPermitidos get no figures, no
                                // text and no insert.
                                if (checkTipoPermitido(listaTiposPermitidos, String.valueOf(this.piPreTip))) {
                                    switch (piPreTip) {
                                        case 2:  // Promoción A x B
                                            pdPreVal = oPromExt.getCan1();
                                            pdPrePor = oPromExt.getCan2();
                                            break;

                                        case 3: // Obsequio de artículo
                                            pdPreVal = oPromExt.getCan1();
                                            pdPrePor = oPromExt.getCan2();
                                            break;

                                        case 4:  // Descuento en %
                                            pdPreVal = oPromExt.getVal();
                                            break;

                                        case 7: // Tabla promoción de cantidades
                                            // Clave de la tabla sin el numero de oferta, rellena hasta 120 posiciones
                                            lcCve = lcClave.substring(0, lcClave.length() - 6);
                                            // The table key is the promotion key without its
                                            // six-zero tail, padded with spaces to 120 characters.
                                            // The seventh character of oGeneral.getPlus() controls
                                            // the same right-padding of the article part as for
                                            // offers.
                                            lcTabla = lcCve + MdShared.Repite(" ", 120 - lcCve.length());
                                            if (oGeneral.getPlus().substring(6, 7).equals("1")) {
                                                lcTabla = MdShared.RPAD(lcTabla.substring(0, 15), 15) + lcTabla.substring(15, lcTabla.length());
                                            }
                                            lcSQL = "SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = ? order by fcPrxTClave ";
                                            lrs2 = db.rawQuery(lcSQL, new String[]{lcTabla});
                                            if (lrs2.moveToFirst()) {
                                                // Here liCont is a fresh local counter for each
                                                // promotion. It adds up the nonzero pairs among
                                                // columns 2-11 and 12-21 over all the table rows. A
                                                // total of exactly 1 takes the first pair as the A +
                                                // B figures, and a total of 0 clears lcClave.
                                                int liCont = 0;
                                                do {
                                                    // Miro a ver si es por articulo o promocion
                                                    if (lrs2.getString(22).trim().equals("1")) {
                                                        // A table row marked per article, with "1" in column
                                                        // 22, rewrites lcClave with the article code.
                                                        lcClave = lcClave.substring(0, 84) + MdShared.LPAD(lcCodArt, 15);
                                                    }
                                                    if (lrs2.getFloat(2) != 0 && lrs2.getFloat(12) != 0) {
                                                        liCont += 1;
                                                    }
                                                    if (lrs2.getFloat(3) != 0 && lrs2.getFloat(13) != 0) {
                                                        liCont += 1;
                                                    }
                                                    if (lrs2.getFloat(4) != 0 && lrs2.getFloat(14) != 0) {
                                                        liCont += 1;
                                                    }
                                                    if (lrs2.getFloat(5) != 0 && lrs2.getFloat(15) != 0) {
                                                        liCont += 1;
                                                    }
                                                    if (lrs2.getFloat(6) != 0 && lrs2.getFloat(16) != 0) {
                                                        liCont += 1;
                                                    }
                                                    if (lrs2.getFloat(7) != 0 && lrs2.getFloat(17) != 0) {
                                                        liCont += 1;
                                                    }
                                                    if (lrs2.getFloat(8) != 0 && lrs2.getFloat(18) != 0) {
                                                        liCont += 1;
                                                    }
                                                    if (lrs2.getFloat(9) != 0 && lrs2.getFloat(19) != 0) {
                                                        liCont += 1;
                                                    }
                                                    if (lrs2.getFloat(10) != 0 && lrs2.getFloat(20) != 0) {
                                                        liCont += 1;
                                                    }
                                                    if (lrs2.getFloat(11) != 0 && lrs2.getFloat(21) != 0) {
                                                        liCont += 1;
                                                    }
                                                    if (liCont == 1) {
                                                        pdPreVal = lrs2.getFloat(2);
                                                        pdPrePor = lrs2.getFloat(12);
                                                    }
                                                    if (liCont == 0) {
                                                        lcClave = "";
                                                    }
                                                    // A table row whose column 23 is "0" clears
                                                    // pcPreCla. The row is still inserted.
                                                    if (lrs2.getString(23).trim().equals("0")) {
                                                        pcPreCla = "";
                                                    }
                                                } while (lrs2.moveToNext());
                                            }
                                            lrs2.close();
                                            break;

                                        case 8: // Descuento en importe
                                            pdPreVal = oPromExt.getVal();
                                            break;


                                        case 9:
                                            // Condicion x cantidad: el valor contiene el numero de tabla
                                            pdPreVal = oPromExt.getVal();
                                            break;
                                    }
                                    // Type 9 looks up the table whose number is the promotion's
                                    // value in OfertasTab. Any row there with column 22 equal to
                                    // "1" turns it into type 10; promotions never become type 12.
                                    if (piPreTip == 9) {
                                        lcSQL = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(), "%03d", (int) oPromExt.getVal());
                                        lrs2 = db.rawQuery(lcSQL, null);
                                        if (lrs2.moveToFirst()) {
                                            do {
                                                // Miro a ver si es por articulo o promo
                                                if (lrs2.getString(22).trim().equals("1")) {
                                                    piPreTip = 10;
                                                }
                                            }
                                            while (lrs2.moveToNext());
                                        }
                                        lrs2.close();
                                    }
                                    // Descripcion de la fecha
                                    pcPreDes = MdShared.RPAD(oPromExt.getDesc(), 30);
                                    if (oPromExt.getSiFec().trim().equals("1")) {
                                        lcTexto = oPromExt.getDeFec();
                                        lcTexto = lcTexto.substring(6, 8) + "/" + lcTexto.substring(4, 6) + "/" + lcTexto.substring(0, 4);
                                        lcFec = oPromExt.getHaFec();
                                        lcFec = lcFec.substring(6, 8) + "/" + lcFec.substring(4, 6) + "/" + lcFec.substring(0, 4);
                                        pcPreDes += MdShared.RPAD(lcTexto + "-" + lcFec, 30);
                                    } else {
                                        // Undated promotions put the type label into pcPreDesFecha
                                        // and the figures into pcPreDes. Type 2 keeps three
                                        // 40-character blocks in pcPreDesFecha and leaves pcPreDes
                                        // as the padded description.
                                        switch (piPreTip) {
                                            case 2:  // Promoción de precios (a * b)
                                                pcPreDesFecha += MdShared.RPAD("Promocion A x B ", 40);
                                                pcPreDesFecha += MdShared.RPAD(MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan()).trim(), 40);
                                                pcPreDesFecha += MdShared.RPAD("", 40);
                                                break;

                                            case 3:  // Obsequio de artículo
                                                // For a gift, the label and the gift article's
                                                // description go into pcPreDesFecha, and pcPreDes is
                                                // replaced by the two amounts, so the promotion's
                                                // own description is not shown.
                                                pcPreDesFecha = ("Obsequio de artíc" + "ulo (" + oPromExt.getObs().trim() + "/" + String.format(Locale.getDefault(), "%03d", oPromExt.getPres()) + ")");
                                                lcSQL = "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = ?" + " AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(), "%03d", oPromExt.getObsPres());
                                                lrs2 = db.rawQuery(lcSQL, new String[]{oPromExt.getObs()});
                                                lcCve = "";
                                                if (lrs2.moveToFirst()) {
                                                    do {
                                                        lcCve = lrs2.getString(0);
                                                    }
                                                    while (lrs2.moveToNext());
                                                }
                                                lrs2.close();
                                                pcPreDesFecha += lcCve;
                                                pcPreDes = MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()) + " x " + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan());
                                                break;

                                            case 4:  // Descuento en %
                                                pcPreDesFecha = MdShared.RPAD("Descuento en %", 40);
                                                pcPreDes = MdShared.fFormataVer(pdPreVal, 2).trim();
                                                break;

                                            case 7: // Tabla promoción de cantidades
                                                pcPreDesFecha = "Promoción en cantidad segun Tabla";
                                                // Shows "A+B" with the table figures when both are
                                                // nonzero; otherwise a fixed "PROM. A + B".
                                                if (pdPreVal != 0 && pdPrePor != 0) {
                                                    pcPreDes = MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()).trim() + "+" + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan()).trim();
                                                } else {
                                                    pcPreDes = "PROM. A + B";
                                                }
                                                break;

                                            case 8:  // Descuento en importe
                                                pcPreDesFecha = MdShared.RPAD("Descuento en Importe", 40);
                                                // The discount amount is shown with its sign
                                                // flipped.
                                                pcPreDes = MdShared.fFormataVer(-pdPreVal, oGeneral.getDeciPre()).trim();
                                                break;

                                            case 9:  //Condicion x cantidad
                                                pcPreDesFecha = "Condicion x Cantidad";
                                                pcPreDes = "Tabla a aplicar (" + MdShared.fFormataVer(pdPreVal, 2).trim() + ")";
                                                break;

                                            case 10:  //Condicion x cantidad
                                                pcPreDesFecha = "Condicion x Cantidad";
                                                pcPreDes = "Tabla a aplicar (" + MdShared.fFormataVer(pdPreVal, 2).trim() + ")";
                                                break;
                                        }
                                    }
                                    // Grabar la línea de promoción externa (Aux)
                                    // Obtener el indice para el secuencial
                                    liLP_aux = db.rawQuery("SELECT MAX(fiTmpA_Ind) FROM TmpFichArti", null);
                                    if (liLP_aux.moveToFirst()) {
                                        liLP_aux_i = liLP_aux.getInt(0);
                                        liLP_aux.close();
                                    } else {
                                        liLP_aux_i = 0;
                                    }
                                    if (liLP_aux_i == 0) {
                                        liLP_aux_i = 1;
                                    } else {
                                        liLP_aux_i = liLP_aux_i + 1;
                                    }
                                    if (pcPress.trim().equals("")) {
                                        pcPress = "0";
                                    }

                                    // Si el texto es corto se juntan ambas descripciones en una sola línea
                                    if (pcPreDesFecha.trim().length() < 30) {
                                        pcPreDesFecha = pcPreDesFecha.trim() + " " + pcPreDes.trim();
                                        pcPreDes = ("");
                                    }
                                    // Insert en tabla aux
                                    lcSQL = "INSERT INTO TmpFichArti(fiTmpA_Ind, fcTmpAArt, fiTmpAPress, fcTmpADes, fcTmpATxt, " +
                                            "fcTmpATxt2, fiTmpATamanio, fcTmpATipo) " +
                                            " VALUES (" +
                                            String.format(Locale.getDefault(), "%d", liLP_aux_i) + "," +
                                            "?," +
                                            String.format(Locale.getDefault(), "%03d", Integer.parseInt(pcPress)) + "," +
                                            "?," +
                                            "?," +
                                            "?," +
                                            piTamanio + "," +
                                            "'P')";
                                    // Inserted as type 'P' with the current piTamanio as size,
                                    // while the presentation is formatted with three digits. The
                                    // texts are trimmed and bound as parameters.
                                    db.execSQL(lcSQL, new Object[]{String.valueOf(pcArt), String.valueOf(pcDescripcion),
                                            pcPreDesFecha.trim(), pcPreDes.trim()});
                                }
                            }
                        }
                    }
                } while (lrs.moveToNext());
                lrs.close();
            }
        } catch (Exception ex) {
            // Runs on Hilo's worker thread, so the notice is posted to the UI thread. Accepting it
            // closes the screen.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AvisoChulo("ERROR (LeeCondionesPRE)", ex.getMessage(), "");
                }
            });
        }
    }

    /**
     * Clears the promotion type, key, figures and second text before each PromExt row.
     * pcPreDesFecha is cleared later, only for rows whose key passes.
     */
    private void AceraPrE() {
        piPreTip = 0;
        pcPreCla = "";
        pdPrePor = 0;
        pdPreVal = 0;
        pcPreDes = "";
    }

    /**
     * Clears the offer type, application mode, key, figures and text. It is called once, at the
     * start of LeeCondicionesOFE.
     */
    private void AceraOfertas() {
        piOfTip = 0;
        piOfApl = 0;
        pcOfCla = "";
        pdOfPor = 0;
        pdOfVal = 0;
        pcOfDes = "";
    }

    /**
     * Returns today's date in the fixed form dd/MM/yyyy. Every reader depends on these positions
     * when it cuts the date into yyyyMMdd.
     */
    private String Today() {
        Date date = new Date();
        return (new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date));
    }

    /**
     * Every manager shares the same db handle, so this must run after AbrirBD. A failure is only
     * shown as a short toast, and the managers not yet created stay null.
     */
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorCLI = new GestorCliente(db);
            gestorART = new GestorArt(db);
            gestorOFERTA = new GestorOfertas(db);
            gestorPROMEXT = new GestorPromExt(db);
        } catch (Exception ex) {
            Toast.makeText(FrmCondiCli.this, "" + ex, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the general settings that the readers use for the agent code, the decimals and the
     * oGeneral.getPlus() flags. Any exception turns into false and stops the load chain.
     */
    private boolean CargaGenerales() {
        // Leer datos generales
        try {
            oGeneral = gestorGEN.leeGeneral();
            return (true);
        } catch (Exception ex) {
            Toast.makeText(FrmCondiCli.this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return (false);
        }
    }

    /**
     * Uses the agent code from oGeneral, so CargaGenerales must succeed first. Both an exception
     * and a null result give false.
     */
    private boolean CargaAgente() {
        // Leer datos agente
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        } catch (Exception ex) {
            Toast.makeText(FrmCondiCli.this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return (false);
        }
        return (oAgente != null) ? true : false;
    }

    /**
     * Looks up the customer by code and DE number. The DE number is passed as plain decimal text,
     * so DE 7 is sent as "7". Both an exception and a null result give false.
     */
    private boolean CargaCliente() {
        // Leer datos cliente
        try {
            oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(), "%d", piDE));
        } catch (Exception ex) {
            Toast.makeText(FrmCondiCli.this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return (false);
        }
        return (oCliente != null) ? true : false;
    }

    /**
     * The readers use the count as an existence test, where 0 means no matching row.
     */
    public int ExecuteScalar(String tStr_) {
        /**
         * Ejecuta una consulta y devuelve el numero de filas obtenidas
         * (-1 si hay error al recorrerlas)
         */
        return ExecuteScalar(tStr_, null);
    }

    /**
     * Exceptions thrown by rawQuery, such as SQL errors or bad bindings, happen before the try and
     * reach the caller. Only an error while iterating returns -1, after the cursor has been
     * closed. The count walks every row, so each call costs one full scan of the result.
     */
    private int ExecuteScalar(String tStr_, String[] args) {
        Cursor ldao = db.rawQuery(tStr_, args);
        try {
            int Cont = 0;
            if (ldao.moveToFirst()) {
                do {
                    Cont += 1;
                } while (ldao.moveToNext());
            }
            ldao.close();
            return (Cont);
        } catch (Exception e) {
            ldao.close();
            return (-1);
        }
    }

    /**
     * Closes the database and its helper before finishing. Like onBackPressed, it sets no result,
     * so the caller receives RESULT_CANCELED.
     */
    private void Salida() {
        if (db != null) {
            db.close();
        }
        myBDAdapter.close();
        finish();
    }

    /**
     * Trims, replaces commas with dots and parses as an integer. Any text that is not a whole
     * number gives 0: " 42 " gives 42, while "3,5" becomes "3.5" and gives 0. A null argument
     * throws NullPointerException, which this catch does not handle.
     */
    private int StringToInteger(String pcRaw) {
        int resultado;
        try {
            resultado = Integer.parseInt(pcRaw.trim().replace(",", "."));
        } catch (NumberFormatException nfe) {
            resultado = 0;
        }
        return resultado;
    }

    //region Complementos
    public void OcultaTeclado() {
        // The soft-input mode keeps the keyboard hidden for this window from now on. The explicit
        // hide covers a keyboard already open on a focused view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        /*
         * Si focusedView es !=Null y cuando iniciamos la app el teclado
         * aparece. Escondemos el teclado.
         */
        if (focusedView != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * setCancelable(false) means neither the back key nor a touch outside closes it. Because the
     * Aceptar button also finishes the activity, every error or empty-result notice ends the
     * screen.
     */
    public void AvisoChulo(String titulo, String msj1, String msj2) {
        /**
         * Aviso con boton Aceptar, 2 parrafos de texto y sin barra de titulo;
         * al aceptar se cierra la pantalla
         */
        customDialog = new Dialog(FrmCondiCli.this, R.style.Theme_Dialog_Translucent);
        // The title bar must be removed before setContentView; the dialog shows its own title text
        // instead.
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        ((TextView) customDialog.findViewById(R.id.tvTitulo)).setText(titulo);
        TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMsj1.setText(msj1);
        TextView tvMsj22 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMsj22.setText(msj2);
        LinearLayout lyBtnYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lyAceptar = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        tvMsj1.setText(msj1);
        // Hides the yes/no buttons of the shared dialog layout and leaves only Aceptar.
        lyBtnYN.setVisibility(View.GONE);
        lyAceptar.setVisibility(View.VISIBLE);

        Button btn = (Button) customDialog.findViewById(R.id.btAceptar);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                FrmCondiCli.this.finish();
            }
        });
        customDialog.show();
    }
    //endregion

    private class Hilo extends AsyncTask<String, Integer, Integer> {
        /**
         * Runs on the UI thread before the background work starts and shows a non-cancellable,
         * indeterminate progress dialog, so the user cannot interact while TmpFichArti is being
         * rebuilt.
         */
        @Override
        protected void onPreExecute() {
            progress.setTitle("Cargando condiciones....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping
            // outside of the dialog
            progress.setIndeterminate(true);
            progress.show();
        }

        /**
         * Runs on a worker thread. Every database write and read of the load happens here, and the
         * results are passed back only through Lista_articulo and iHayCondi.
         */
        @Override
        protected Integer doInBackground(String... arg0) {
            // Starts at 0 so that any failure, or an empty result, leads to the "no conditions"
            // notice.
            iHayCondi = 0;
            try {
                // TmpFichArti is emptied before the readers run because LeeCondiciones numbers its
                // rows from 1 without checking MAX. The readers must then run in the order
                // conditions, offers, promotions, so the later ones continue the index.
                db.execSQL("DELETE FROM TmpFichArti");

                // Leer Condiciones
                LeeCondiciones();

                // Leer Ofertas
                LeeCondicionesOFE();

                // Leer promociones externas solo si lo activan el parametro PLUS (posicion 8) y el SW del cliente (posicion 22)
                if (oGeneral.getPlus().substring(7, 8).trim().equals("1") && oCliente.getCliSW().substring(21, 22).trim().equals("1")) {
                    // This runs only when the eighth character of oGeneral.getPlus() and the 22nd
                    // character of oCliente.getCliSW() are both "1".
                    LeeCondicionesPRE();
                }

                // Cargar en la lista las lineas de TmpFichArti sin duplicados
                String lcSQL = "SELECT distinct tmpFichArti.fcTmpAArt, tmpFichArti.fiTmpAPress, tmpFichArti.fcTmpADes, " +
                        "tmpFichArti.fcTmpATxt,  tmpFichArti.fcTmpATxt2, Artimg.fcArtImgFich, " +
                        "tmpFichArti.fiTmpATamanio, tmpFichArti.fcTmpATipo " +
                        " FROM TmpFichArti " +
                        "LEFT OUTER JOIN ARTIMG on (tmpFichArti.fcTmpAArt = Artimg.fcArtImgCod " +
                        " AND tmpFichArti.fiTmpAPress = Artimg.fiArtImgPrese " +
                        " AND ARTIMG.fcArtImgPredet=1 ) " +
                        " ORDER BY tmpFichArti.fcTmpATipo, tmpFichArti.fcTmpAArt, tmpFichArti.fiTmpAPress";
                // DISTINCT compares every selected column but not fiTmpA_Ind, so identical rows
                // from different readers or lines appear once. The outer join adds the article's
                // default image file name when there is one and leaves it null otherwise. Rows
                // sort by type letter, so offers ('A') come before promotions ('P') and conditions
                // ('T').
                Cursor lrs = db.rawQuery(lcSQL, null);
                if (lrs.moveToFirst()) {
                    do {
                        String lcArt = lrs.getString(0);
                        int liPress = lrs.getInt(1);
                        String lcDescripcion = lrs.getString(2);
                        String lcTxt = lrs.getString(3);
                        String lcTxt2 = lrs.getString(4);
                        String lcFoto = lrs.getString(5);
                        int liTamanio = lrs.getInt(6);
                        String lcTipo = lrs.getString(7);
                        // Each row becomes one ArtiCondi with code, presentation, description, the
                        // two texts, image, size and type.
                        oArtiCondi = new ArtiCondi(lcArt, liPress, lcDescripcion, lcTxt, lcTxt2, lcFoto, liTamanio, lcTipo);
                        Lista_articulo.add(oArtiCondi);
                        iHayCondi = 1;
                    } while (lrs.moveToNext());
                }
                lrs.close();
            } catch (Exception ex) {
                // Any failure, including a null db or oCliente left by a failed load, ends here
                // with no list. Rows already added to Lista_articulo stay there but are not shown.
                iHayCondi = 0;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread after the background work. It closes the progress dialog, then
            // either shows the notice, which closes the screen, or attaches the loaded list.
            progress.dismiss();
            if (iHayCondi == 0){
                AvisoChulo("Sin condiciones especiales", "Cliente no afectado por condiciones especiales", "");
            }
            else{
                refreshArticleList();
            }
        }
    }
}
