/*
 * Shows the inventory entry lines stored in the local SQLite database as a list, lets the user
 * filter them by article description or code, hand one to the host for editing, and delete one
 * after confirmation. onCreateView opens the database, builds the gestor objects over that one
 * connection and loads the General settings. If Inventa has lines, it then runs CargaLineasInve.
 * That method and CargaLineasInveBusqueda join Articulos, Inventa and the default ARTIMG image,
 * resolve grouping names through NombreAgru and lot text through InvTRZ, and give the Inventa
 * beans to LinInvEntListAdapter. Display and traceability settings live in static fields filled by
 * newInstance, so every instance shares them.
 */
package quaritix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.LinInvEntListAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorInventa;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.General;
import quaritix.beans.Inventa;

/**
 * Fragment whose host activity must implement llamadasActivity. It keeps one SQLiteDatabase,
 * opened in onCreateView and closed in onDestroy, plus one cursor for the current list query.
 */
public class FrmLineasInvEnt  extends Fragment {


    private GestorGeneral gestorGEN;

    private General oGeneral;

    private GestorInventa gestorINVENTA;
    private GestorTmpImp gestorIMP;

    private Inventa oInventa;

    private ListView lvLinRec;
    /**
     * Backing list for the adapter. Each reload clears it and refills it in fiInv_Ind order, so
     * adapter positions match the rows of the last query.
     */
    private ArrayList<Inventa> Lista_inventa =  new ArrayList<>();

    /**
     * Helper that opens db. It is only recreated when AbrirBD finds no open connection.
     */
    private GestorBD myBDAdapter;
    /**
     * Cursor of the last list query. It is closed before each requery and again in onDestroy.
     */
    private Cursor crLININV;
    /**
     * Single connection shared with gestorGEN, gestorINVENTA and gestorIMP.
     */
    private SQLiteDatabase db;

    /**
     * Code and presentation of the line last tapped or long-pressed. BorraLinea deletes by this
     * pair, so both must be set before DialogAnu runs.
     */
    private String pcArticulo;
    private int piPress;
    /**
     * Last non-blank search text; blank queries reload without changing it.
     */
    private String pcTxtBuscar;

    /**
     * Scroll state that setSelectionFromTop restores after every reload: the list index to place
     * at the top and its pixel offset. For example, a first child at -40 px keeps that row partly
     * scrolled out after a delete.
     */
    private int piPosition;
    private int piOffset;

    /**
     * Settings copied from the newInstance bundle. DOS picks the background in PintaDOS, DeciCan
     * is the decimal count passed to every Inventa, and a TipoTRZ of "0" turns off lot lookup and
     * lot deletion. Being static, they are replaced by the next newInstance call that has a
     * bundle.
     */
    private static String pcShDos;
    private static int piShDeciCan;
    private static String pcShTipoTRZ;

    private Button btnSalir;
    private Button btnPlus;

    private SearchView mSearchView;

    private LinearLayout lyIni;
    /**
     * Set in onCreateView from gestorINVENTA.HayLineas(). onViewCreated also uses it to decide
     * whether to ask the host to move to the lines.
     */
    private boolean plTieneLineas;

    /**
     * Confirmation dialog, built afresh on each long press and kept in a field so its buttons can
     * dismiss it.
     */
    private Dialog customDialog = null;

    /**
     * Host callbacks, set in onAttach.
     */
    llamadasActivity mllamar;

    public FrmLineasInvEnt() {
    }

    /**
     * Creates the fragment. When a bundle is given, it attaches it as the arguments and copies
     * DOS, DeciCan and TipoTRZ into the static fields. With a null bundle, the statics keep
     * whatever an earlier call stored.
     */
    public static FrmLineasInvEnt newInstance(Bundle bundle, int sectionNumber) {
        FrmLineasInvEnt fragment = new FrmLineasInvEnt();
        if (bundle!=null)
        {
            fragment.setArguments(bundle);
            pcShDos = bundle.getString("DOS");
            piShDeciCan = bundle.getInt("DeciCan");
            pcShTipoTRZ = bundle.getString("TipoTRZ");
        }
        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets the activity title and registers for the options menu. Without setHasOptionsMenu(true),
     * onCreateOptionsMenu and the search box would never be reached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("Lineas Entrada Inventario");
        setHasOptionsMenu(true);
    }

    /**
     * Binds the host as llamadasActivity. A host that does not implement it makes attachment fail
     * with a RuntimeException, so later calls through mllamar can rely on it being set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if (context instanceof llamadasActivity) {
                mllamar = (llamadasActivity) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " se debe implementar PintarListener");
        }
    }

    /**
     * Builds the view and runs start-up in a fixed order. The database must be open before the
     * gestor objects are created on it. General must be loaded before any list load, because
     * NombreAgru reads its default groupings from oGeneral.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.pantalla_lineasinvent, container, false);

        lyIni = (LinearLayout)rootView.findViewById(R.id.lyIni);
        lvLinRec = (ListView)rootView.findViewById(R.id.lvlineasPed);

        btnPlus =  (Button)rootView.findViewById(R.id.btnPlus);
        // The plus button gets an empty handler and is then hidden, so it does nothing on this
        // screen.
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btnPlus.setVisibility(View.GONE);
        btnSalir = (Button)rootView.findViewById(R.id.btnSalir);
        // Leaving the screen is handed to the host through Volver.
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mllamar.Volver();
            }
        });

        pcTxtBuscar="";

        AbrirBD();
        gestorGEN = new GestorGeneral(db);
        gestorINVENTA = new GestorInventa(db);
        gestorIMP = new GestorTmpImp(db);

        CargaGenerales();

        PintaDOS ();

        // The list is built only when Inventa has lines; otherwise the ListView gets no adapter
        // here.
        plTieneLineas = gestorINVENTA.HayLineas();
        if (plTieneLineas) DibujaLinea(pcShDos, db);

        return rootView;
    }

    /**
     * Applies the gradient background when the trimmed DOS value is "1"; any other value keeps the
     * layout's own background. Errors such as a null DOS appear as a toast instead of stopping
     * view creation.
     */
    private void PintaDOS (){
        try {

            if (pcShDos.trim().equals("1")) {
                lyIni.setBackground(getResources().getDrawable(R.drawable.degradado));
            }

        }catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Runs after onCreateView, so plTieneLineas is already known. The host is told to move to the
     * lines only when lines exist.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (plTieneLineas) mllamar.MoveraLineas();
    }

    /**
     * Public entry point for redrawing the full list. It stores the given DOS value in the shared
     * static field. The db argument only decides whether AbrirBD is called; the query always runs
     * on the fragment's own db field.
     */
    public void DibujaLinea (final String pcShDos, final SQLiteDatabase db){
        try {
            this.pcShDos = pcShDos;

            if (db==null){
                AbrirBD();
            }
            CargaLineasInve();

        }catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the full list with one row per Inventa line, joined to its article by code and
     * presentation plus the article's default image if any. Column indices follow this SELECT:
     * code 4, presentation 5, image 18. CargaLineasInveBusqueda orders its columns differently, so
     * indices must not be copied between the two. Any exception, including a null oGeneral, ends
     * the load as a toast and can leave Lista_inventa partly filled.
     */
    private void CargaLineasInve (){
        try {

            // Closing the previous cursor first keeps at most one open list cursor.
            if (crLININV != null) crLININV.close();
            crLININV = db.rawQuery("SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, A.fcArtTipArt, B.fcInvArti, B.fiInvPress, B.fdInvUnd, B.fdInvCan, A.fdArtMult, " +
                    "A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, " +
                    "C.fcArtImgFich as Img " +
                    "FROM (Articulos as A INNER JOIN Inventa as B On A.fcArtCodigo = B.fcInvArti AND A.fiArtPrese = B.fiInvPress) " +
                    "LEFT OUTER JOIN ARTIMG AS C ON B.fcInvArti = C.fcArtImgCod AND B.fiInvPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                    "ORDER BY fiInv_Ind",null);
            Lista_inventa.clear();

            // These labels and the lot text are declared outside the row loop. Each row reassigns
            // the labels, but pcTrzLote is reset only when an article has no lots.
            String pcAgrAlm = "";
            String pcAgrCsm = "";
            String pcAgrBas = "";
            String pcAgrLog = "";
            String pcAgrCom = "";
            String pcTrzLote = "";
            String pcTrzReg;
            String pcArtCod;
            String pcArtRes;
            String pcArtDes;
            String pcArtTip;
            String pcArtLot;
            String pcArtImg;


            float pdInvUnd;
            float pdInvCan;

            int piArtPrese;
            int piArtAgAlm;
            int piArtAgBas;
            int piArtAgCom;
            int piArtAgCsm;
            int piArtAgLog;

            float pdArtMult;
            float pdArtAgUndAlm;
            float pdArtAgUndCom;
            float pdArtAgUndCsm;
            float pdArtAgUndLog;

            if (crLININV.moveToFirst()) {
                do {

                    pcArtCod = crLININV.getString(4);
                    piArtPrese = crLININV.getInt(5);
                    pcArtDes = crLININV.getString(0);
                    pcArtRes = crLININV.getString(1);

                    pcArtTip = crLININV.getString(3);

                    pdArtAgUndCsm = crLININV.getFloat(9)    ;
                    pdArtAgUndCom = crLININV.getFloat(10)    ;
                    pdArtAgUndLog = crLININV.getFloat(11)    ;
                    pdArtAgUndAlm = crLININV.getFloat(12)    ;

                    piArtAgAlm = crLININV.getInt(13);
                    piArtAgBas = crLININV.getInt(14);
                    piArtAgLog = crLININV.getInt(15);
                    piArtAgCom = crLININV.getInt(16);
                    piArtAgCsm = crLININV.getInt(17);

                    // Resolves the names of the five unit groupings. Each uses the article's own
                    // code if it is non-zero, else the General default, else the fixed label such
                    // as "Und.Alm".
                    pcAgrAlm = NombreAgru(piArtAgAlm, oGeneral.getAgAlm(), "Und.Alm");
                    pcAgrBas = NombreAgru(piArtAgBas, oGeneral.getAgBas(), "Und.Bas");
                    pcAgrLog = NombreAgru(piArtAgLog, oGeneral.getAgLog(), "Und.Log");
                    pcAgrCom = NombreAgru(piArtAgCom, oGeneral.getAgCom(), "Und.Com");
                    pcAgrCsm = NombreAgru(piArtAgCsm, oGeneral.getAgCsm(), "Und.Csm");

                    pdArtMult = crLININV.getFloat(8);
                    pdInvUnd = crLININV.getFloat(6);
                    pdInvCan = crLININV.getFloat(7);
                    pcArtImg = crLININV.getString(18);

                    // Lot text is built only when traceability is on in settings and the article
                    // is marked "1"; otherwise the row gets "0". gestorIMP.Acera() runs first,
                    // then every InvTRZ lot for this code and presentation goes to GrabaLote. If
                    // CuentaLotes() reports exactly one, the row shows "LOTE(x)"; for example, lot
                    // "A12 " gives "LOTE(A12)". Any other count gives "1".
                    if (!pcShTipoTRZ.trim().equals("0") && crLININV.getString(2).trim().equals("1")) {
                        gestorIMP.Acera();
                        String SQLLote = "SELECT fcTrzLote FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ? AND InvTRZ.fiTrzPress = " + piArtPrese;
                        Cursor crTRZ = db.rawQuery(SQLLote, new String[] { pcArtCod });
                        if (crTRZ.moveToFirst()) {
                            do {
                                pcArtLot = crTRZ.getString(0);
                                pcTrzLote = pcArtLot;
                                gestorIMP.GrabaLote(pcArtLot);
                            } while (crTRZ.moveToNext());
                        } else {
                            pcArtLot = "";
                            pcTrzLote = "";
                        }
                        crTRZ.close();
                        if (gestorIMP.CuentaLotes() == 1) {
                            pcTrzReg = "LOTE(" + pcTrzLote.trim() + ")";
                        } else {
                            pcTrzReg = "1";
                        }
                    } else {
                        pcTrzReg = "0";
                    }
                    // Code and presentation are read again from columns 4 and 5, the same values
                    // as pcArtCod and piArtPrese. The decimal count comes from the shared DeciCan
                    // setting.
                    oInventa = new Inventa(crLININV.getString(4), crLININV.getInt(5), pcArtDes, pcArtRes, pcArtTip,
                            pdInvCan, pdInvUnd, piShDeciCan, pcArtImg, pcTrzReg,pdArtMult,pdArtAgUndCsm,pdArtAgUndCom,pdArtAgUndLog,pdArtAgUndAlm,
                            pcAgrAlm,pcAgrBas,pcAgrLog,pcAgrCom,pcAgrCsm);

                    Lista_inventa.add(oInventa);
                } while (crLININV.moveToNext());
            }
            // The cursor is released once every row has been copied into beans, before the adapter
            // is built.
            crLININV.close();
            // Construimos el adaptador
            LinInvEntListAdapter oLinInvAdapter = new LinInvEntListAdapter(getActivity(), Lista_inventa);
            // Lo seteamos al ListView
            lvLinRec.setAdapter(oLinInvAdapter);

            // Restores the scroll state saved by the last tap or long press. Both values are 0 on
            // the first load, so the list starts at the top.
            lvLinRec.setSelectionFromTop(piPosition, piOffset);

            // Hides the soft keyboard after each full reload, including those after a blank search
            // or a delete.
            OcultaTeclado();

            // A long press saves the current scroll, meaning the first visible row and its offset
            // rather than the pressed row. It then records the pressed line's code and
            // presentation and opens the delete confirmation. Returning true consumes the event,
            // so no normal click follows.
            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();

                    LinInvEntListAdapter adapter = (LinInvEntListAdapter) adapterView.getAdapter();

                    pcArticulo = adapter.getArticulo(position);
                    piPress = adapter.getPress(position);

                    DialogAnu();

                    return true;
                }
            });
            // A tap saves the tapped index as the row to restore, with the offset still taken from
            // the first visible child. It then passes the line's code and presentation to the host
            // through ModificaLin.
            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    piPosition = position;
                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();

                    LinInvEntListAdapter adapter = (LinInvEntListAdapter) adapterView.getAdapter();

                    pcArticulo = adapter.getArticulo(position);
                    piPress = adapter.getPress(position);

                    mllamar.ModificaLin(pcArticulo, piPress);

                }
            });


        }catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Filtered version of CargaLineasInve, with the same row building, adapter and handlers. The
     * criterion matches anywhere in the description or code, in lower- or upper-case form, through
     * SQLite LIKE. A blank criterion becomes "%", which wrapped as "%%%" matches every line.
     * Column order differs here: code 14, presentation 15, units 16, quantity 17, image 18.
     */
    public void CargaLineasInveBusqueda (String pcCriterio){
        try{
            if (pcCriterio.trim().equals("")) {
                pcCriterio = "%";
            }
            String SQL =  "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, A.fcArtTipArt, A.fdArtMult, " +
                    "A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm," +
                    " A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, B.fcInvArti, B.fiInvPress, " +
                    "B.fdInvUnd, B.fdInvCan, C.fcArtImgFich as Img " +
                    "FROM (Articulos as A INNER JOIN Inventa as B On A.fcArtCodigo = B.fcInvArti AND A.fiArtPrese = B.fiInvPress) " +
                    "LEFT OUTER JOIN ARTIMG AS C ON B.fcInvArti = C.fcArtImgCod AND B.fiInvPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                    "WHERE   ( (LOWER(A.fcArtDes) like ?) or (UPPER(A.fcArtDes) like ?) or (LOWER(A.fcArtCodigo) like ?) or (UPPER(A.fcArtCodigo) like ?) ) ORDER BY fiInv_Ind";

            if (crLININV != null) crLININV.close();
            // Four bound parameters, one per LIKE. For example, criterion "Tor" gives "%tor%" and
            // "%TOR%" for the description and again for the code.
            crLININV = db.rawQuery(SQL, new String[] {
                    "%" + pcCriterio.toLowerCase() + "%", "%" + pcCriterio.toUpperCase() + "%",
                    "%" + pcCriterio.toLowerCase() + "%", "%" + pcCriterio.toUpperCase() + "%" });
            Lista_inventa.clear();

            String pcAgrAlm = "";
            String pcAgrCsm = "";
            String pcAgrBas = "";
            String pcAgrLog = "";
            String pcAgrCom = "";
            String pcTrzLote = "";
            String pcTrzReg;
            String pcArtCod;
            String pcArtRes;
            String pcArtDes;
            String pcArtTip;
            String pcArtLot;
            String pcArtImg;


            float pdInvUnd;
            float pdInvCan;

            int piArtPrese;
            int piArtAgAlm;
            int piArtAgBas;
            int piArtAgCom;
            int piArtAgCsm;
            int piArtAgLog;

            float pdArtMult;
            float pdArtAgUndAlm;
            float pdArtAgUndCom;
            float pdArtAgUndCsm;
            float pdArtAgUndLog;

            if(crLININV.moveToFirst()) {
                do {

                    pcArtCod = crLININV.getString(14);
                    piArtPrese = crLININV.getInt(15);
                    pcArtDes = crLININV.getString(0);
                    pcArtRes = crLININV.getString(1);

                    pcArtTip = crLININV.getString(3);

                    pdArtAgUndCsm = crLININV.getFloat(5);
                    pdArtAgUndCom = crLININV.getFloat(6);
                    pdArtAgUndLog = crLININV.getFloat(7);
                    pdArtAgUndAlm = crLININV.getFloat(8);

                    piArtAgAlm = crLININV.getInt(9);
                    piArtAgBas = crLININV.getInt(10);
                    piArtAgLog = crLININV.getInt(11);
                    piArtAgCom = crLININV.getInt(12);
                    piArtAgCsm = crLININV.getInt(13);

                    pcAgrAlm = NombreAgru(piArtAgAlm, oGeneral.getAgAlm(), "Und.Alm");
                    pcAgrBas = NombreAgru(piArtAgBas, oGeneral.getAgBas(), "Und.Bas");
                    pcAgrLog = NombreAgru(piArtAgLog, oGeneral.getAgLog(), "Und.Log");
                    pcAgrCom = NombreAgru(piArtAgCom, oGeneral.getAgCom(), "Und.Com");
                    pcAgrCsm = NombreAgru(piArtAgCsm, oGeneral.getAgCsm(), "Und.Csm");

                    pdArtMult = crLININV.getFloat(4);
                    pdInvUnd = crLININV.getFloat(16);
                    pdInvCan = crLININV.getFloat(17);
                    pcArtImg = crLININV.getString(18);

                    // Same lot rule as the full load: exactly one lot gives "LOTE(x)", any other
                    // count "1", and non-traceable rows "0".
                    if (!pcShTipoTRZ.trim().equals("0") && crLININV.getString(2).trim().equals("1")) {
                        gestorIMP.Acera();
                        String SQLLote = "SELECT fcTrzLote FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ? AND InvTRZ.fiTrzPress = " + piArtPrese;
                        Cursor crTRZ = db.rawQuery(SQLLote, new String[] { pcArtCod });
                        if (crTRZ.moveToFirst()) {
                            do {
                                pcArtLot = crTRZ.getString(0);
                                pcTrzLote = pcArtLot;
                                gestorIMP.GrabaLote(pcArtLot);
                            } while (crTRZ.moveToNext());
                        } else {
                            pcArtLot = "";
                            pcTrzLote = "";
                        }
                        crTRZ.close();
                        if (gestorIMP.CuentaLotes() == 1) {
                            pcTrzReg = "LOTE(" + pcTrzLote.trim() + ")";
                        } else {
                            pcTrzReg = "1";
                        }
                    } else {
                        pcTrzReg = "0";
                    }
                    oInventa = new Inventa(pcArtCod, crLININV.getInt(15), pcArtDes, pcArtRes, pcArtTip,
                            pdInvCan, pdInvUnd, piShDeciCan, pcArtImg, pcTrzReg,pdArtMult,pdArtAgUndCsm,pdArtAgUndCom,pdArtAgUndLog,pdArtAgUndAlm,
                            pcAgrAlm,pcAgrBas,pcAgrLog,pcAgrCom,pcAgrCsm);

                    Lista_inventa.add(oInventa);
                } while (crLININV.moveToNext());
            }
            crLININV.close();
            // Construimos el adaptador
            LinInvEntListAdapter oLinInvAdapter = new LinInvEntListAdapter(getActivity(), Lista_inventa);
            // Lo seteamos al ListView
            lvLinRec.setAdapter(oLinInvAdapter);

            // Restores the same saved scroll state as the full load.
            lvLinRec.setSelectionFromTop(piPosition, piOffset);

            // The handlers read from the filtered adapter, so positions refer to the filtered
            // rows.
            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();

                    LinInvEntListAdapter adapter = (LinInvEntListAdapter) adapterView.getAdapter();

                    pcArticulo = adapter.getArticulo(position);
                    piPress = adapter.getPress(position);

                    DialogAnu();

                    return true;
                }
            });
            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    piPosition = position;
                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();

                    LinInvEntListAdapter adapter = (LinInvEntListAdapter) adapterView.getAdapter();

                    pcArticulo = adapter.getArticulo(position);
                    piPress = adapter.getPress(position);

                    mllamar.ModificaLin(pcArticulo, piPress);

                }
            });

        }catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the display name of one unit grouping. When both codes are 0, the fixed label AgrDef
     * is returned without a query. Otherwise the article code pdAgrPed is used unless it is 0, in
     * which case the default pdAgrDef is used. For example, (0, 3, "Und.Alm") looks up fiAgrCodigo
     * = 3 and returns its fcAgrNombre, or "Und.Alm" if no such row exists. With several matching
     * rows, the last one read wins.
     */
    private String NombreAgru(int pdAgrPed, int pdAgrDef, String AgrDef) {
        if (pdAgrPed!=0 || pdAgrDef!= 0) {
            String pcAgrCod = "";
            // The int is promoted to float for this comparison, so it is a plain test for zero.
            if (pdAgrPed == (float) 0.00) pcAgrCod = String.valueOf(pdAgrDef);
            else pcAgrCod = String.valueOf(pdAgrPed);

            String SQL = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + pcAgrCod;

            String cdesc;

            Cursor crAGR = db.rawQuery(SQL, null);
            if (crAGR.moveToFirst()) {
                do {
                    cdesc = crAGR.getString(0);
                    AgrDef = cdesc;
                } while (crAGR.moveToNext());
            }
            crAGR.close();
        }
        return AgrDef;
    }


    /**
     * Opens a modal, title-less confirmation for the line in pcArticulo and piPress. Because it is
     * not cancelable, back and outside touches do not close it; only its two buttons do.
     */
    public void DialogAnu(){
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);
        TextView txtTitulo = (TextView)customDialog.findViewById(R.id.textView6);
        txtTitulo.setText("¿Anulamos linea?");

        Button btNo = (Button) customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        Button btSi = (Button)customDialog.findViewById(R.id.btSi);
        // Yes deletes the line, reloads the full unfiltered list at the saved scroll position,
        // then closes the dialog. Any active search filter is not reapplied.
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BorraLinea();
                CargaLineasInve();
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    /**
     * Deletes the selected line only if Inventa holds at least one row with that code and
     * presentation, counted by walking a cursor. The Inventa delete formats the presentation with
     * %d and the InvTRZ delete with %03d, so presentation 7 becomes "7" and "007" in the SQL text.
     * Lots are deleted only when traceability is on. Errors appear as a toast, and the caller
     * still reloads the list.
     */
    private void BorraLinea (){
        try{


            int n = 0;
            final String SQL = "SELECT * FROM Inventa WHERE Inventa.fcInvArti = ? AND Inventa.fiInvPress = " + String.format(Locale.getDefault(),"%d", piPress);
            Cursor cr = db.rawQuery(SQL, new String[] { pcArticulo });
            // The inner try closes the counting cursor on both the normal and the failing path. A
            // failure while counting leaves n at the number of rows counted so far.
            try {
                if (cr.moveToFirst()) {
                    do {
                        n=n+1;
                    } while (cr.moveToNext()) ;}
                cr.close();
            }
            catch (Exception ex1) {
                cr.close();
            }
            if (n > 0) {
                final String SQL2 = "DELETE FROM Inventa WHERE Inventa.fcInvArti = ? AND Inventa.fiInvPress = " + String.format(Locale.getDefault(),"%d", piPress);
                db.execSQL(SQL2, new Object[] { pcArticulo });
                if (!pcShTipoTRZ.trim().equals("0")){
                    final String SQL3 = "DELETE FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ? AND InvTRZ.fiTrzPress = " + String.format(Locale.getDefault(),"%03d", piPress);
                    db.execSQL(SQL3, new Object[] { pcArticulo });
                }
            }


        }catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Inflates the menu and wires up the search box. Both a submit and every text change trigger a
     * reload. Blank text shows the full list; other text is stored in pcTxtBuscar and filtered.
     * Returning false leaves SearchView's default handling in place.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.frm_lineasinvent, menu);
        mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        mSearchView.setQueryHint("Buscar\u2026");

    mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String pcTextoBusar) {
                try {
                    if (pcTextoBusar.trim().equals("")) {
                    	CargaLineasInve();
                    } else {
                        pcTxtBuscar = pcTextoBusar;
                        CargaLineasInveBusqueda(pcTxtBuscar);
                    }
                } catch (Exception ex) {
                    Aviso(ex.getMessage());
                }
                return false;
            }
            
            @Override
            public boolean onQueryTextChange(String pcTextoBusar) {
                try {
                    if (pcTextoBusar.trim().equals("")) {
                    	CargaLineasInve();
                    } else {
                        pcTxtBuscar = pcTextoBusar;
                        CargaLineasInveBusqueda(pcTxtBuscar);
                    }
                } catch (Exception ex) {
                    Aviso(ex.getMessage());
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
     * Releases the list cursor and the connection shared with the gestor objects.
     */
    @Override
    public void onDestroy() {
        if (crLININV != null) crLININV.close();
        if (db != null) db.close();
        super.onDestroy();
    }

    /**
     * Opens the writable database unless the field already holds an open one, so repeated calls
     * reuse one connection. If opening fails, it shows a toast and returns false, leaving db
     * unchanged.
     */
    public boolean AbrirBD() {
        try{
            if (db != null && db.isOpen()) return true;
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception ex){
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }


    /**
     * Loads the General settings into oGeneral and reports whether a value was returned.
     * Exceptions are swallowed and give false. Both list loads depend on oGeneral being set.
     */
    private boolean CargaGenerales (){
        boolean exito=false;
        try {
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral != null){
                exito=true;
            }

        }catch (Exception ex){

        }
        return exito;
    }


    /**
     * Shows msg in a modal alert with a single accept button. The search handlers use it to report
     * errors.
     */
    public void Aviso(String msg){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Teradroid (Acme)");
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Forces the soft keyboard hidden for the window and also hides it from the focused view. With
     * no focused view, only the window mode changes.
     */
    public void OcultaTeclado(){
        // Hides the soft keyboard
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = getActivity().getCurrentFocus();
        if (currentFocusedView != null) {
            imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }

    /**
     * Callbacks the host activity must provide. ModificaLin receives the tapped line's code and
     * presentation, MoveraLineas is called at start-up when lines exist, and Volver handles the
     * exit button.
     */
    public interface llamadasActivity {
        void ModificaLin(String codArticulo, int piPress);
        void MoveraLineas();
        void Volver();
    }


}
