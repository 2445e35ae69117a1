/*
 * Lists the lines of a stock regularization and lets the user delete one, undoing its stock
 * effect. The host activity supplies a `llamadasActivity` callback, and `newInstance` fills static
 * decimals and traceability settings. `onCreateView` opens the database, then loads general
 * settings, unit-group names and the list, in that order. `CargarLineasRegu` and
 * `CargarLineasReguBusqueda` join `Regulin` with `Articulos` and images, then look up each line's
 * movement concept and lots. They turn each row into a `TrasLin` for `LinRecaListAdapter`. A long
 * click opens `DialogAnu`; confirming runs `BorraLinea`, which deletes the line and its lots and
 * calls the stock managers.
 */
package quaritix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.LinRecaListAdapter;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorReguLIN;
import quaritix.beans.General;
import quaritix.beans.TrasLin;

/**
 * Fragment that holds an open writable database in `db` for its whole life; every query and every
 * manager object below uses that one handle.
 */
public class FrmLineasRegula extends Fragment {
    /**
     * Host callback set in `onAttach`; used for the exit button and for `MoveraLineas` when lines
     * exist.
     */
    llamadasActivity mllamar;
    private TextView lblTitu;
    private Button btnPlus, btnSalir;

    /**
     * Shared cursor for the line query; each load closes the previous one before reopening it.
     */
    private Cursor crLINREC;
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private GestorGeneral gestorGEN;

    /**
     * Static, so the decimals value from the last `newInstance` call is shared by every instance
     * of this fragment.
     */
    private static int piShDeciCan;
    private General oGeneral;
    private ListView lvLinRec;
    /**
     * Set in `onCreateView` from `HayLineas()`; `onViewCreated` reads it later to decide whether
     * to call `MoveraLineas`.
     */
    private boolean plTieneLineas;
    /**
     * Scroll position (first visible row and its top pixel offset) saved on long click and
     * restored after each reload.
     */
    private int piPosition, piOffset;
    /**
     * `piLinea`, `pcArticulo` and `piPress` hold the long-clicked line for `BorraLinea`; the
     * `piAg*` values are default unit-group codes from the general settings.
     */
    private int piPress, piLinea, piAgAlm, piAgBas, piAgLog, piAgCom, piAgCsm;
    private String pcArticulo;
    private Dialog customDialog = null;
    private ArrayList<TrasLin> Lista_traslin = new ArrayList<>();
    private TrasLin oTrasLin;
    private GestorReguLIN gestorREGULIN;
    /**
     * Builds the fragment and, when `args` is present, writes the static fields `pcShDos` (always
     * "0"), `piShDeciCan` and `pcShTipoTRZ`. With null `args` those statics keep whatever an
     * earlier call set.
     */
    public static FrmLineasRegula newInstance(Bundle args, int positionNew) {
        FrmLineasRegula fragment = new FrmLineasRegula();
        if (args != null) {
            fragment.setArguments(args);
            pcShDos = "0";
            piShDeciCan = args.getInt("DeciCan");
            pcShTipoTRZ = args.getString("TipoTRZ");

        }

        return fragment;
    }
    private SearchView mSearchView;
    private String pcTxtBuscar;
    /**
     * Unit-group names indexed by group code (0–99), filled by `CargaAgrupaciones` and read by
     * `NombreAgru`.
     */
    private String[] pcNomAgru;
    private GestorAlmacen gestorALMA;
    private GestorAlmacenTRZ gestorALMATRZ;
    private boolean plSimple = false;
    /**
     * Regularization number used in the `WHERE` clause of both list queries; it is set to 0 here
     * and again in `onCreateView`.
     */
    private int piRegularizacion=0;
    /**
     * `pcShTipoTRZ` is the traceability setting: "0" disables lot handling both in the list and in
     * `BorraLinea`. `pcShDos` is passed as-is to `ActuAlmacen`.
     */
    private static String pcShTipoTRZ, pcShDos;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Requires the host to implement `llamadasActivity`; any other context raises a
     * `RuntimeException`, so the fragment cannot attach without the callbacks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if (context instanceof llamadasActivity) {
                mllamar = (llamadasActivity) context;

            } else {
                throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
            }
        } catch (ClassCastException castException) {
            throw new ClassCastException(context.toString() + " se debe implementar PintarListener");

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, wires the buttons, then prepares data in a fixed order: database,
        // preferences, managers, general settings, group names, and finally the list.
        View view = inflater.inflate(R.layout.pantalla_lineasregula, container, false);

        getActivity().setTitle("Lineas Regularizaciones");
        setHasOptionsMenu(true);

        lvLinRec = view.findViewById(R.id.lvlineasPed);

        lblTitu = view.findViewById(R.id.lblTitu);
        lblTitu.setText("Lineas Regularización");

        btnPlus = view.findViewById(R.id.btnPlus);
        // Adding lines is not offered on this screen, so the plus button is hidden.
        btnPlus.setVisibility(View.GONE);
        btnSalir = view.findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mllamar.Volver();
            }
        });



        pcTxtBuscar = "";
        // The database must be open before the managers are built, because each manager receives
        // `db` in its constructor.
        AbrirBD();
        // Reads `plSimple` before any adapter is created, since the adapter receives it.
        leeParametros();
        gestorGEN = new GestorGeneral(db);
        gestorREGULIN = new GestorReguLIN(db);
        gestorALMA = new GestorAlmacen(db);
        gestorALMATRZ = new GestorAlmacenTRZ(db);
        // Loads `oGeneral`; the getters below assume it is not null.
        CargaGenerales();
        piAgAlm     = oGeneral.getAgAlm();
        piAgBas     = oGeneral.getAgBas();
        piAgLog     = oGeneral.getAgLog();
        piAgCom     = oGeneral.getAgCom();
        piAgCsm     = oGeneral.getAgCsm();

        // Group names must be loaded before the list is drawn, because `NombreAgru` reads
        // `pcNomAgru` for every row.
        CargaAgrupaciones();



        piRegularizacion =0;
        // Assignment inside the condition: stores whether lines exist and only draws the list when
        // they do, leaving the list empty otherwise.
        if (plTieneLineas = gestorREGULIN.HayLineas())
            DibujaLinea(db);
        
        return view;
    }
    @Override
    public void onViewCreated (View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so the host is told to move to the lines only once the list
        // view is in place.
        if (plTieneLineas )
            mllamar.MoveraLineas();

    }
    /**
     * Fills a 100-slot array so a group code maps straight to its name. Codes of 100 or more are
     * skipped, and any exception is ignored, leaving the array partly filled.
     */
    private void CargaAgrupaciones() {
        int liCodigo;
        try {
            pcNomAgru = new String[100];
            Cursor llcAgru ;
            String sqlAgru = "SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones";
            llcAgru = db.rawQuery(sqlAgru, null);

            if (llcAgru.moveToFirst()) {
                do {
                    liCodigo = llcAgru.getInt(0);
                    if (liCodigo < 100)
                        pcNomAgru[liCodigo] = llcAgru.getString(1);
                } while (llcAgru.moveToNext());
            }
            llcAgru.close();
        } catch (Exception e) {
        }
    }

    /**
     * Reopens the database only when the passed handle is null; otherwise the argument is not used
     * and the field `db` is queried.
     */
    public void DibujaLinea(SQLiteDatabase dbActual) {
        try {
            if (dbActual == null)
                AbrirBD();
            CargarLineasRegu();

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Rebuilds the unfiltered list for `piRegularizacion`. For each line it adds the concept
     * label, unit names and lot summary, signs the quantities, and fills `Lista_traslin`. It then
     * resets the adapter, restores the scroll position and hides the keyboard.
     */
    private void CargarLineasRegu() {
        try {
            int liUnidades;
            String lcArticulo, lcConcepto, lcLote, lcTrazabi = "";
            String lcSql,  lcUnidadAlm, lcUnidadBas,lcUnidadLog, lcUnidadCom, lcUnidadCsm;
            lcTrazabi = "";
            lcArticulo = "";
            String lcTipoMov ="";
            // Column order matters: indices used below are 0 description, 2 traceability flag, 4
            // line number, 5 article, 6 presentation, 7 article type, 8–10 quantities, 11 concept,
            // 12–16 unit factors, 17–21 group codes, 22 image file.
            lcSql = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiReguNum, B.fiReguLin, B.fcReguArti, B.fiReguPress," +
                    "B.fcReguTipArt, B.fdReguCanLog, B.fdReguCan, B.fdReguUnd, B.fiReguConcepto," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img " +
                    "FROM (Articulos as A INNER JOIN Regulin as B On A.fcArtCodigo = B.fcReguArti AND A.fiArtPrese = B.fiReguPress) " +
                    "LEFT OUTER JOIN ARTIMG AS C ON B.fcReguArti = C.fcArtImgCod AND B.fiReguPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                    "WHERE fiReguNum = " +piRegularizacion+
                    " ORDER BY B.fiReguLin ";

            if (crLINREC != null && !crLINREC.isClosed()) crLINREC.close();
            crLINREC = db.rawQuery(lcSql, null);
            // Cargamos el array
            Lista_traslin.clear();
            if (crLINREC.moveToFirst()) {
                do {
                    lcArticulo = crLINREC.getString(0);
                    // If several concept rows match, the loop keeps the last one. Column 1 becomes
                    // the label, e.g. "Rotura " → "(*Rotura*)", and column 2 is the movement type.
                    lcSql = "SELECT * FROM ConceptosMov WHERE fiCovConcepto = " + crLINREC.getInt(11);
                    Cursor crConcepto = db.rawQuery(lcSql, null);
                    if (crConcepto.moveToFirst()) {
                        lcConcepto = "";
                        do {
                            lcConcepto = "(*" + crConcepto.getString(1).trim() + "*)";
                            lcTipoMov  = crConcepto.getString(2);
                        } while (crConcepto.moveToNext());
                    } else { lcConcepto = ""; lcTipoMov = ""; }
                    crConcepto.close();
                    // Each unit name falls back to the group from general settings when the
                    // article's code is 0, and to the fixed text when no name is found.
                    lcUnidadAlm = NombreAgru(crLINREC.getInt(17),piAgAlm,"Und.Alm");
                    lcUnidadBas = NombreAgru(crLINREC.getInt(18),piAgBas,"Und.Bas");
                    lcUnidadLog = NombreAgru(crLINREC.getInt(19),piAgLog,"Und.Log");
                    lcUnidadCom = NombreAgru(crLINREC.getInt(20),piAgCom,"Und.Com");
                    lcUnidadCsm = NombreAgru(crLINREC.getInt(21),piAgCsm,"Und.Csm");
                    // Bucame los lotes para esta linea (si tiene)
                    if (pcShTipoTRZ.trim().equals("0") || !crLINREC.getString(2).trim().equals("1")) // no tiene parametrizado trazabilidad o el articulo no lo requiere
                        lcTrazabi = "0";
                    else {
                        // Lots are matched by line number only; the loop counts rows and keeps the
                        // last lot read, so 3 rows give `liUnidades` 3 and `lcTrazabi` "MAS".
                        lcSql = "SELECT fcTrzuLote FROM ReguLinTRZ WHERE ReguLinTRZ.fiTrzuLin = " + crLINREC.getInt(4);
                        Cursor crTrzL = db.rawQuery(lcSql, null);
                        if (crTrzL.moveToFirst()) {
                            lcLote = "";
                            liUnidades = 0;
                            do {
                                lcLote = crTrzL.getString(0);
                                liUnidades++;
                            } while (crTrzL.moveToNext());
                        } else {
                            lcLote = "";
                            liUnidades = 0;
                        }
                        crTrzL.close();
                        if (liUnidades == 1)
                            lcTrazabi = "LOTE("+lcLote.trim()+")";
                        else {
                            if (liUnidades != 0)
                                lcTrazabi = "MAS";
                            else lcTrazabi = "1";
                        }
                    }
                    // Entry concepts ("E") keep quantities as stored; any other type, including no
                    // concept, negates columns 9 and 10, e.g. 5.0 shows as -5.0. Column 8 is never
                    // negated.
                    if (lcTipoMov.trim().equals("E"))
                        oTrasLin = new TrasLin(0, crLINREC.getInt(4), crLINREC.getString(5), crLINREC.getInt(6), lcArticulo, lcConcepto,
                                crLINREC.getString(7), crLINREC.getFloat(8), crLINREC.getFloat(9), crLINREC.getFloat(10), piShDeciCan,
                                crLINREC.getString(22), lcTrazabi, crLINREC.getFloat(12), crLINREC.getFloat(13), crLINREC.getFloat(14),
                                crLINREC.getFloat(15), crLINREC.getFloat(16),lcUnidadAlm, lcUnidadBas, lcUnidadLog, lcUnidadCom, lcUnidadCsm);
                    else oTrasLin = new TrasLin(0, crLINREC.getInt(4), crLINREC.getString(5), crLINREC.getInt(6), lcArticulo, lcConcepto,
                            crLINREC.getString(7), crLINREC.getFloat(8), (0 - crLINREC.getFloat(9)), (0 - crLINREC.getFloat(10)), piShDeciCan,
                            crLINREC.getString(22), lcTrazabi, crLINREC.getFloat(12), crLINREC.getFloat(13), crLINREC.getFloat(14),
                            crLINREC.getFloat(15), crLINREC.getFloat(16),lcUnidadAlm, lcUnidadBas, lcUnidadLog, lcUnidadCom, lcUnidadCsm);
                    Lista_traslin.add(oTrasLin);
                } while (crLINREC.moveToNext());
            }
            crLINREC.close();
            LinRecaListAdapter adapter = new LinRecaListAdapter(getActivity(), Lista_traslin, plSimple);
            lvLinRec.setAdapter(adapter);
            // Restores the scroll position saved on the last long click, so after a deletion the
            // list stays near where the user was.
            lvLinRec.setSelectionFromTop(piPosition, piOffset);
            OcultaTeclado();

            // Long click stores the scroll position and the line, article and presentation of the
            // pressed row, then asks for confirmation before deleting.
            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView adpaterView, View v, int position, long id) {
                    // guardamos la posicion del listView
                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View view = lvLinRec.getChildAt(0);
                    if (view != null) {
                        piOffset = view.getTop();
                    }
                    else piOffset = 0;
                    LinRecaListAdapter adapter = (LinRecaListAdapter) adpaterView.getAdapter();
                    piLinea = adapter.getLinea(position);
                    pcArticulo = adapter.getArticulo(position);
                    piPress = adapter.getPress(position);
                    DialogAnu();
                    return true;

                }
            });


            // A plain click is handled but does nothing, so only long click acts on a row.
            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adpaterView, View v, int position, long id) {
                }
            });

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same load as `CargarLineasRegu`, but with a filter on description or article code. It does
     * not hide the keyboard or set a plain-click listener.
     */
    public void CargarLineasReguBusqueda(String pcTxtBuscar) {
        try {
            String lcTxtBuscar;
            int liUnidades;
            String lcArticulo, lcConcepto = "", lcLote, lcTrazabi = "";
            String lcSql,  lcUnidadAlm, lcUnidadBas,lcUnidadLog, lcUnidadCom, lcUnidadCsm;
            lcTrazabi = "";
            lcArticulo = "";
            String lcTipoMov ="";


            // A blank search becomes "%", giving patterns like "%%%" that match any non-null text.
            if (pcTxtBuscar.trim().equals(""))
                lcTxtBuscar = "%";
            else lcTxtBuscar = pcTxtBuscar;

            lcSql = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiReguNum, B.fiReguLin, B.fcReguArti, B.fiReguPress," +
                    "B.fcReguTipArt, B.fdReguCanLog, B.fdReguCan,B.fdReguUnd,B.fiReguConcepto," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img " +
                    "FROM (Articulos as A INNER JOIN Regulin as B On A.fcArtCodigo = B.fcReguArti AND A.fiArtPrese = B.fiReguPress) " +
                    "LEFT OUTER JOIN ARTIMG AS C ON B.fcReguArti = C.fcArtImgCod AND B.fiReguPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                    "WHERE fiReguNum = " + piRegularizacion + " AND ( (LOWER(A.fcArtDes) like ?) or (UPPER(A.fcArtDes) like ?) or " +
                    "(LOWER(A.fcArtCodigo) like ?) or (UPPER(A.fcArtCodigo) like ?) ) ORDER BY B.fiReguLin ";
            if (crLINREC != null && !crLINREC.isClosed()) crLINREC.close();
            // The search text is passed as bound parameters in lower and upper case for both
            // description and code; only `piRegularizacion` is joined into the SQL text.
            crLINREC = db.rawQuery(lcSql, new String[]{"%" + lcTxtBuscar.toLowerCase() + "%", "%" + lcTxtBuscar.toUpperCase() + "%",
                    "%" + lcTxtBuscar.toLowerCase() + "%", "%" + lcTxtBuscar.toUpperCase() + "%"});
            // Cargamos el array
            Lista_traslin.clear();
            if (crLINREC.moveToFirst()) {
                do {
                    lcArticulo = crLINREC.getString(0);
                    lcSql = "SELECT * FROM ConceptosMov WHERE fiCovConcepto = " + crLINREC.getInt(11);
                    Cursor crConcepto = db.rawQuery(lcSql, null);
                    if (crConcepto.moveToFirst()) {
                        lcConcepto = "";
                        do {
                            lcConcepto = "(*" + crConcepto.getString(1).trim() + "*)";
                            lcTipoMov  = crConcepto.getString(2);
                        } while (crConcepto.moveToNext());
                    } else { lcConcepto = ""; lcTipoMov = ""; }
                    crConcepto.close();
                    lcUnidadAlm = NombreAgru(crLINREC.getInt(17),piAgAlm,"Und.Alm");
                    lcUnidadBas = NombreAgru(crLINREC.getInt(18),piAgBas,"Und.Bas");
                    lcUnidadLog = NombreAgru(crLINREC.getInt(19),piAgLog,"Und.Log");
                    lcUnidadCom = NombreAgru(crLINREC.getInt(20),piAgCom,"Und.Com");
                    lcUnidadCsm = NombreAgru(crLINREC.getInt(21),piAgCsm,"Und.Csm");
                    // Bucame los lotes para esta linea (si tiene)
                    if (pcShTipoTRZ.trim().equals("0") || !crLINREC.getString(2).trim().equals("1")) // no tiene parametrizado trazabilidad o el artiuclo no lo requiere
                        lcTrazabi = "0";
                    else {
                        // Lot lookup keyed only by line number, exactly as in the unfiltered load.
                        lcSql = "SELECT fcTrzuLote FROM ReguLinTRZ WHERE ReguLinTRZ.fiTrzuLin = " + crLINREC.getInt(4);
                        Cursor crTrzL = db.rawQuery(lcSql, null);
                        if (crTrzL.moveToFirst()) {
                            lcLote = "";
                            liUnidades = 0;
                            do {
                                lcLote = crTrzL.getString(0);
                                liUnidades++;
                            } while (crTrzL.moveToNext());
                        } else {
                            lcLote = "";
                            liUnidades = 0;
                        }
                        crTrzL.close();
                        if (liUnidades == 1)
                            lcTrazabi = "LOTE("+lcLote.trim()+")";
                        else {
                            if (liUnidades != 0)
                                lcTrazabi = "MAS";
                            else lcTrazabi = "1";
                        }
                    }
                    // Sign rule as in the unfiltered load: only "E" keeps quantities positive.
                    if (lcTipoMov.trim().equals("E"))
                        oTrasLin = new TrasLin(0, crLINREC.getInt(4), crLINREC.getString(5), crLINREC.getInt(6), lcArticulo, lcConcepto,
                                crLINREC.getString(7), crLINREC.getFloat(8), crLINREC.getFloat(9), crLINREC.getFloat(10), piShDeciCan,
                                crLINREC.getString(22), lcTrazabi, crLINREC.getFloat(12), crLINREC.getFloat(13), crLINREC.getFloat(14),
                                crLINREC.getFloat(15), crLINREC.getFloat(16),lcUnidadAlm, lcUnidadBas, lcUnidadLog, lcUnidadCom, lcUnidadCsm);
                    else oTrasLin = new TrasLin(0, crLINREC.getInt(4), crLINREC.getString(5), crLINREC.getInt(6), lcArticulo, lcConcepto,
                            crLINREC.getString(7), crLINREC.getFloat(8), (0 - crLINREC.getFloat(9)), (0 - crLINREC.getFloat(10)), piShDeciCan,
                            crLINREC.getString(22), lcTrazabi, crLINREC.getFloat(12), crLINREC.getFloat(13), crLINREC.getFloat(14),
                            crLINREC.getFloat(15), crLINREC.getFloat(16),lcUnidadAlm, lcUnidadBas, lcUnidadLog, lcUnidadCom, lcUnidadCsm);
                    Lista_traslin.add(oTrasLin);
                } while (crLINREC.moveToNext());
            }
            crLINREC.close();
            LinRecaListAdapter adapter = new LinRecaListAdapter(getActivity(), Lista_traslin, plSimple);
            lvLinRec.setAdapter(adapter);
            // Restores the saved scroll position, so the filtered list opens at the same offset as
            // the last long click.
            lvLinRec.setSelectionFromTop(piPosition, piOffset);

            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView adpaterView, View v, int position, long id) {
                    // guardamos la posicion del listView
                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View view = lvLinRec.getChildAt(0);
                    if (view != null) {
                        piOffset = view.getTop();
                    }
                    else piOffset = 0;
                    LinRecaListAdapter adapter = (LinRecaListAdapter) adpaterView.getAdapter();
                    piLinea = adapter.getLinea(position);
                    pcArticulo = adapter.getArticulo(position);
                    piPress = adapter.getPress(position);
                    DialogAnu();
                    return true;

                }
            });

          } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the group name for a code, using `piDefecto` when the code is 0. E.g. code 0,
     * default 3, `pcNomAgru[3]` = "Caja" gives "Caja". An empty, null or out-of-range slot keeps
     * `pcTexto`, such as "Und.Alm", because the exception is swallowed.
     */
    private String NombreAgru(int pcAgru, int piDefecto, String pcTexto) {
        String lcTexto = pcTexto;
        if (pcAgru == 0)  pcAgru=piDefecto;
        try {
            if (!pcNomAgru[pcAgru].trim().equals(""))
                lcTexto = pcNomAgru[pcAgru];
        } catch (Exception e) {

        }
        return lcTexto;
    }

    public void DialogAnu() {
        // Builds a non-cancelable confirmation dialog, so the user must pick one of the two
        // buttons.
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);
        TextView lblTitu = customDialog.findViewById(R.id.textView6);
        lblTitu.setText("¿Anulamos linea?");

        Button btNo = customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        Button btSi = customDialog.findViewById(R.id.btSi);
        btSi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Deletes, then always reloads the unfiltered list, so an active search filter is
                // not reapplied after a deletion.
                BorraLinea();
                CargarLineasRegu();
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    /**
     * Reverses the chosen line in three stages: read its quantities and sign, delete it, then
     * update stock and lots. The sign comes from `fcReguSigno` in `ReguLin`, not from the concept
     * table the list uses.
     */
    private void BorraLinea() {
    int piRegistros = 0;
    String lcTipoMovimiento="";
    float lfCantidad=0,lfCantidadOtras=0;
    Cursor crDatos = null;
    try {
        // If several rows share the line number, the values of the last row are kept and counted.
        String lSql = "SELECT fcReguArti, fiReguPress, fdReguCan, fdReguUnd, fcReguSigno FROM ReguLin WHERE ReguLin.fiReguLin  = " + String.format(Locale.getDefault(), "%d", piLinea);
        crDatos = db.rawQuery(lSql, null);
        piRegistros = 0;
        if (crDatos.moveToFirst()) {
            do {
                lfCantidad = crDatos.getFloat(2);
                lfCantidadOtras = crDatos.getFloat(3);
                lcTipoMovimiento =crDatos.getString(4);
                piRegistros++;
            } while (crDatos.moveToNext());
        } else piRegistros = 0;
        crDatos.close();
    } catch (Exception e) {
        // On a failed read the cursor is closed and the method goes on with the count reached so
        // far; only a failing close shows a toast and returns.
        try {
            crDatos.close();
        } catch (Exception el) {
            Toast.makeText(getActivity(), el.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
    }

    // No matching line means nothing to delete or undo.
    if ( piRegistros <=0) return;



    try {
        // The line is deleted before the stock updates, so if a later update throws, the row is
        // already gone and only a toast reports it.
        String lSql = "DELETE FROM ReguLin WHERE ReguLin.fiReguLin  = " + String.format(Locale.getDefault(), "%d", piLinea);
        db.execSQL(lSql);
        if (lcTipoMovimiento.trim().equals("E")) {
            // For an entry ("E") both quantities are passed negated; e.g. a stored 4.0 is sent as
            // -4.0.
            gestorALMA.ActuAlmacen(pcArticulo, piPress, pcShDos, 0, 0, "R", 0- lfCantidad, 0- lfCantidadOtras, "V", "R", piShDeciCan);
            // Lots are handled only when traceability is enabled; they are read before their rows
            // are deleted, since the reads need them.
            if (!pcShTipoTRZ.trim().equals("0")) { // si articulos con trz.. tenemos que actualizar los lotes
                // primero hay que leer los lotes que se generaron
                lSql = "SELECT * FROM RegulinTRZ WHERE ReguLinTRZ.fiTrzuLin = " + String.format(Locale.getDefault(), "%d", piLinea);
                crDatos = db.rawQuery(lSql, null);

                if (crDatos.moveToFirst()) {
                    do {
                        // Columns 6–10 identify the lot and go through as text; columns 5 and 3
                        // are the quantities, negated for an entry.
                        gestorALMATRZ.ActuAlmaTRZ(pcArticulo, piPress, crDatos.getString(6), crDatos.getString(7), crDatos.getString(8), crDatos.getString(9), crDatos.getString(10) , 0, 0, 0, "R", 0- crDatos.getFloat(5), 0- crDatos.getFloat(3), 0, "V", "R", piShDeciCan,"1" );

                    } while (crDatos.moveToNext());
                }
                crDatos.close();
                // una vez que se han actualizdo.. borramos el registro;
                 lSql = "DELETE FROM ReguLinTRZ WHERE ReguLinTRZ.fiTrzuLin = " + String.format(Locale.getDefault(), "%d", piLinea);
                db.execSQL(lSql);

            }

        } else {
            // For a non-entry line the stored quantities are passed unchanged, the opposite sign
            // of the entry branch.
            gestorALMA.ActuAlmacen(pcArticulo, piPress, pcShDos, 0, 0, "R", lfCantidad, lfCantidadOtras, "V", "R", piShDeciCan);
            if (!pcShTipoTRZ.trim().equals("0")) {
            // primero hay que leer los lotes que se generaron
                lSql = "SELECT * FROM RegulinTRZ WHERE ReguLinTRZ.fiTrzuLin = " + String.format(Locale.getDefault(), "%d", piLinea);
                crDatos = db.rawQuery(lSql, null);

                if (crDatos.moveToFirst()) {
                    do {
                        // Same lot update as the entry branch but with unnegated quantities.
                        gestorALMATRZ.ActuAlmaTRZ(pcArticulo, piPress, crDatos.getString(6), crDatos.getString(7), crDatos.getString(8), crDatos.getString(9), crDatos.getString(10), 0, 0, 0, "R", crDatos.getFloat(5), crDatos.getFloat(3), 0, "V", "R",piShDeciCan,"1");

                    } while (crDatos.moveToNext());
                }
                crDatos.close();
                // una vez que se han actualizado los almacenes.. borramos el registro;
                lSql = "DELETE FROM ReguLinTRZ WHERE ReguLinTRZ.fiTrzuLin = " + String.format(Locale.getDefault(), "%d", piLinea);
                db.execSQL(lSql);

            }
        }
    } catch (Exception l) {
        Toast.makeText(getActivity(), l.getMessage(), Toast.LENGTH_LONG).show();
    }

    }

    /**
     * Sets up the search view so each keystroke and each submit reload the list: blank text gives
     * the full list, any other text gives the filtered one.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getActivity().getMenuInflater().inflate(R.menu.frm_lineasrecarga, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setQueryHint("Buscar\u2026");
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                try {
                    if (query.trim().equals("")) {  // Carga normal
                        CargarLineasRegu();

                    } else {
                        pcTxtBuscar = query;
                        CargarLineasReguBusqueda(pcTxtBuscar);
                    }

                } catch (Exception e) {
                    Aviso(e.getMessage());
                }
                // Returning false leaves the default submit handling to the search view.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    if (newText.trim().equals("")) {  // Carga normal
                        CargarLineasRegu();
                    } else {
                        pcTxtBuscar = newText;
                        CargarLineasReguBusqueda(pcTxtBuscar);
                    }
                } catch (Exception e) {
                    Aviso(e.getMessage());
                }
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, menuInflater);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    /**
     * Creates a new `GestorBD` on each call and replaces `db`; on failure it shows a toast and
     * returns false.
     */
    public boolean AbrirBD() {

        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }


    /**
     * Returns whether general settings loaded; exceptions are ignored and leave `oGeneral` as it
     * was.
     */
    private boolean CargaGenerales() {
        boolean lbOk;

        lbOk = false;
        try {
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral != null) lbOk = true;
        } catch (Exception e) {
        }
        return lbOk;
    }

    /**
     * Shows a non-cancelable message dialog with one button that closes it; used for errors raised
     * while searching.
     */
    public void Aviso(String mensaje) {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getActivity());
        dialogo1.setTitle("Teradroid (Ejemplo Soft)");
        dialogo1.setMessage(mensaje);
        dialogo1.setCancelable(false);
        dialogo1.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                dialogo1.cancel();
                dialogo1.dismiss();
            }
        });
        dialogo1.create().show();
    }
    /**
     * Callbacks the host activity must provide; `Volver` is called by the exit button and
     * `MoveraLineas` when the regularization has lines.
     */
    public interface llamadasActivity {
        void Volver();

        void ModificaLin(int linea);

        void MoveraLineas();
    }

    /**
     * Sets the window to keep the keyboard hidden, then also hides it from the focused view if
     * there is one.
     */
    public void OcultaTeclado() {
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View mView = getActivity().getCurrentFocus();
        if (mView != null) {
            mgr.hideSoftInputFromWindow(mView.getWindowToken(), 0);
        }
    }
    /**
     * Reads the "simple" flag from the "parametros" preferences, false when never saved; the
     * adapter uses it for its row layout.
     */
    private void leeParametros() {
        SharedPreferences prefs;

        prefs = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);   // aqui cargalos parametros si se han guardado alguna vez
        plSimple = prefs.getBoolean("simple", false);

    }

}
