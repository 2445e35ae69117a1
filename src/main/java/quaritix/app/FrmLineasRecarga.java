/*
 * Shows the lines of one recharge document in a ListView, built from Traslin rows joined with
 * Articulos and the default ARTIMG image. The user can filter them as all, prepared or unprepared,
 * limit them to articles of type '2', search by description or code, and switch between one row
 * per line and a summary built in the TmpW work table. Tapping a line sends it to the host for
 * editing, and confirming a deletion removes the line while reversing its stock and lot movements.
 * The host passes the document through newInstance arguments, which land in static fields, and
 * must implement llamadasActivity. onCreateView opens the database, reads preferences, the General
 * record and the grouping names, then calls DibujaLinea; later reloads go through the AsyncTasks
 * CargarLineasRecarga and CargarLineasRecaBusqueda2. Every loader shares the flag fields, the
 * selected-row fields and Lista_traslin, rebuilds the LinRecaListAdapter and reattaches the same
 * tap and long-press handlers.
 */
package quaritix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import quaritix.adapters.LinRecaListAdapter;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpImp;
import quaritix.bbdd.GestorTmpW;
import quaritix.bbdd.GestorTrasLIN;
import quaritix.beans.General;
import quaritix.beans.TrasLin;


/**
 * Fragment whose host must implement llamadasActivity (checked in onAttach), and whose document
 * data must be set through newInstance before the view is created, since onCreateView reads the
 * static piSh/pcSh fields directly.
 */
public class FrmLineasRecarga extends Fragment {


   /**
    * Host callback captured in onAttach; the tap handler calls ModificaLin, the Salir button calls
    * Volver and onViewCreated calls MoveraLineas through it.
    */
   llamadasActivity mllamar;
   /**
    * Contract the host activity must fulfil: ModificaLin receives the document number and the
    * tapped line number in detail mode, Volver is fired by the Salir button, and MoveraLineas is
    * fired once after the view exists when the document already has lines.
    */
   public interface llamadasActivity {
      public void ModificaLin(int OR,int Index);
      public void Volver();
      public void MoveraLineas();
   }

    private Button btnSinPreparar;
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    /**
     * Shared cursor field reused by every loader, including both background tasks; each loader
     * assigns a fresh query to it and closes it after filling Lista_traslin, so two loaders
     * running at once would overwrite each other's cursor.
     */
    private Cursor crLINREC;
    /**
     * General record read by CargaGenerales; supplies the five default grouping codes and, in
     * DialogoMODF, the key compared against what the user types.
     */
    private General oGeneral;
    private GestorGeneral gestorGEN;
    private GestorTrasLIN gestorTRASLIN;
    private GestorAuditoria gestorAUDI;
    private GestorAlmacen gestorALMA;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorTmpW gestorTMPW;
    private GestorTmpImp gestorIMP;
    /**
     * Scratch holder for the row being built in each loader loop; it is added to Lista_traslin
     * right after construction and carries no meaning between loads.
     */
    private TrasLin oTrasLin;
    private SearchView mSearchView;
    private LinearLayout lyIni;
       private LinearLayout lyIni2;
    private ListView lvLinRec;
    private TextView lblTitu;
    private CheckBox chkPeso;
    /**
     * Confirmation dialog for deleting a line, recreated on each DialogAnu call.
     */
    private Dialog customDialog = null;
    /**
     * Key-entry dialog built by DialogoMODF; any previous instance is dismissed before a new one
     * is created.
     */
    private Dialog customDialog2 = null;
    /**
     * Handler whose callback throws, used by DialogoMODF to break out of the nested Looper.loop
     * once Si or No is pressed.
     */
    private Handler handler = null;
    private  Button btnTodas;
    private Button btnPreparadas;
    private Button btnSinpreparar;
    private Button btnPlus;
    private Button btnSalir;
    /**
     * Progress dialog created in onCreateView and shown by CargarLineasRecarga while it loads,
     * then dismissed in its onPostExecute.
     */
    ProgressDialog dialog;
    /**
     * Rows shown in the list; the synchronous loaders clear and refill it, while the AsyncTasks
     * replace it with a new ArrayList before refilling.
     */
    private ArrayList<TrasLin> Lista_traslin = new ArrayList<TrasLin>();
    LinRecaListAdapter adapter;
    /**
     * Sort choice from leeParametros: 1 code, 2 description, 3 family and subfamily, 4 division, 5
     * line number, 6 section; any other value falls back to line number.
     */
    private int piOrden;
    /**
     * List scroll position and pixel offset of the first visible child, saved on tap or long press
     * and restored with setSelectionFromTop after every reload so the user keeps their place.
     */
    private int piPosition;
    private int piOffset;
    /**
     * Line number, article code and presentation of the last row tapped or long-pressed;
     * BorraLinea reads all three, and in summary mode it overwrites piLinea with each line it
     * deletes.
     */
    private int piLinea;
    private int piPress;
    private String pcArticulo;
    /**
     * Preference "simple", passed unchanged to LinRecaListAdapter.
     */
    private boolean plSimple = false;
    /**
     * Filter state: the three button handlers set exactly one of these true; the loaders test
     * plSinPreparar first, then plPreparadas, and treat anything else as all lines.
     */
    private boolean plTodas = true;
    private boolean plPreparadas = false;
    private boolean plSinPreparar = false;
    /**
     * Summary mode toggled by the Plus button: true shows rows read from TmpW after copying the
     * document lines into it, false shows one row per Traslin line; taps only open a line when it
     * is false.
     */
    private boolean plResum;
    /**
     * Set from the chkPeso check box; when true every loader adds the condition
     * TRIM(A.fcArtTipArt) = '2' to its line query.
     */
    private boolean plPeso = false;
    /**
     * Only ever set to true in the code shown, and only while the all-lines filter is active and
     * an article of type '2' is read; once true the check box stays visible for the life of the
     * fragment.
     */
    private boolean plHayPeso = false;
    /**
     * Preference "LinNoTRZRec"; chooses which of the two header layouts, lyIni or lyIni2, is
     * visible.
     */
    private boolean plPreparaLin;
    /**
     * Whether the document had lines when the view was created; decides both the first DibujaLinea
     * call and the MoveraLineas callback.
     */
    private boolean plTieneLineas;
    /**
     * Default grouping codes from the General record for the five unit kinds; NombreAgru uses them
     * when an article's own grouping code is 0.
     */
    private int piAgAlm;
    private int piAgBas;
    private int piAgLog;
    private int piAgCom;
    private int piAgCsm;
    /**
     * Grouping names indexed by grouping code, 100 slots; codes 100 or above are not stored, so
     * their lookups fall back to the base label.
     */
    private String[] pcNomAgru;
    /**
     * Answer of the last DialogoMODF: set by its Si and No buttons, and read right after
     * DialogoMODF returns to decide whether DialogAnu opens. It starts as true.
     */
    private boolean plResul=true;
    /**
     * Search text read by CargarLineasRecaBusqueda2; that task replaces an empty value with "%"
     * before building its LIKE patterns.
     */
    private String pcTextBus = "";
    /**
     * Last non-empty text typed or submitted in the search view.
     */
    private String pcTxtBuscar;
    /**
     * Fallback key built from today's date by ClaveFecha; DialogoMODF uses it when there is no
     * General record or its key field is blank.
     */
    private String pcPASS;
    /**
     * Reset to the empty string by Aviso and by its Aceptar button; nothing in the shown code
     * reads it.
     */
    private String pcResp;
    /**
     * Document data written by the static newInstance before the fragment exists, so all instances
     * of this class share them and the latest newInstance call wins; DibujaLinea also overwrites
     * the document number and DOS value.
     */
    private static int piShRecarga;
    private static int piShAlmacen;
    private static int piShEmiCarga;
    private static String pcShDos;
    private static int piShDeciPre;
    private static int piShDeciDto;
    private static int piShDeciCan;
    private static int piShDeciPv;
    private static String pcShTipoTRZ;
    /**
     * Licence text from preferences; the value "DRT" makes a long press ask for a key before
     * offering deletion.
     */
    private String pcShLicencia;




    /**
     * Only delegates to the superclass; nothing here reloads the list or rebinds views when the
     * configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }



    /**
     * Builds the fragment and, when args is not null, both stores the bundle as its arguments and
     * copies its entries into the static fields read by onCreateView; missing int keys give 0 and
     * missing string keys give null. The numero parameter is not read.
     */
    public static  FrmLineasRecarga newInstance(Bundle args, int numero) {
        FrmLineasRecarga fragmentrecarga = new FrmLineasRecarga();
        if(args != null ) {
            fragmentrecarga.setArguments(args);
            // The document number read here is what every query filters Traslin by (fiTralNum) and
            // TrasLinTRZ by (fiTrzlCod).
            piShRecarga = args.getInt("Recarga");
            piShAlmacen = args.getInt("Almacen");
           piShEmiCarga = args.getInt("Emisor");
            pcShDos = args.getString("DOS");
            piShDeciCan = args.getInt("DeciCan");
            piShDeciPre = args.getInt("DeciPre");
            piShDeciDto = args.getInt("DeciDto");
            piShDeciPv = args.getInt("DeciPv");
            pcShTipoTRZ = args.getString("TipoTRZ");
        }

        return fragmentrecarga;
    }


    /**
     * Captures the host as llamadasActivity; attaching to a context that does not implement it
     * throws at once rather than failing later at the first callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            if (context instanceof FrmLineasRecarga.llamadasActivity) {
                mllamar = (FrmLineasRecarga.llamadasActivity) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " se debe implementar PintarListener");

        }
    }

    /**
     * Sets up the screen in a fixed order: find views, wire buttons, open the database, read
     * preferences, build the data gateways, load the General record and grouping names, then draw
     * the lines if the document has any. Each step depends on those before it, for example the
     * gateways need db and NombreAgru needs pcNomAgru.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.pantalla_lineasrecarga, container, false);
        getActivity().setTitle("Lineas Precarga");
        // Needed so onCreateOptionsMenu is called and the search view gets added to the menu.
        setHasOptionsMenu(true);

        lyIni = (LinearLayout) v.findViewById(R.id.lyIni);
        lvLinRec = (ListView) v.findViewById(R.id.lvlineasPed);
        lblTitu = (TextView) v.findViewById(R.id.lblTitu) ;
        lyIni2 = (LinearLayout) v.findViewById(R.id.lyIni2);
        btnTodas = (Button) v.findViewById(R.id.btnTodas);
        btnPreparadas = (Button) v.findViewById(R.id.btnPreparadas);
        btnSinpreparar = (Button) v.findViewById(R.id.btnSinPreparar2);
        btnPlus = (Button) v.findViewById(R.id.btnPlus);
        btnSalir = (Button) v.findViewById(R.id.btnSalir);
        chkPeso = (CheckBox) v.findViewById(R.id.chkPeso);

        // Created here so CargarLineasRecarga can show it in onPreExecute; it needs the activity,
        // which exists at this point.
        dialog = new ProgressDialog(getActivity());


        // Listeners are set now but only read the flags and db when tapped, so wiring them before
        // AbrirBD is harmless.
        Eventos();

        // Each new view starts in detail mode with an empty search; plTodas keeps its field value,
        // so the all-lines filter is active on first display.
        plResum = false;
        plSinPreparar = false;
        pcTxtBuscar = "";

        // Must come before the gateway objects below, which are all built around the db it opens.
        AbrirBD();

        // Must run before the layout choice below and before any load, as it sets plPreparaLin,
        // plSimple, the licence and piOrden.
        leeParametros();

        // Shows exactly one of the two header layouts depending on the LinNoTRZRec preference.
        if (!plPreparaLin) {

            lyIni.setVisibility(View.VISIBLE);
            lyIni2.setVisibility(View.GONE);
        } else {
            lyIni.setVisibility(View.GONE);
            lyIni2.setVisibility(View.VISIBLE);
        }



        // All gateways share the one writable database opened by AbrirBD.
        gestorGEN = new GestorGeneral(db);
        gestorTRASLIN = new GestorTrasLIN(db);
        gestorAUDI = new GestorAuditoria(db);
        gestorALMA = new GestorAlmacen(db);
        gestorALMATRZ = new GestorAlmacenTRZ(db);
        gestorTMPW = new GestorTmpW(db);
        gestorIMP = new GestorTmpImp(db);


        // Loads oGeneral, which the five getAg calls below dereference.
        CargaGenerales();

        // The title shows the issuer number only when it is non-zero; otherwise the layout's own
        // text stays.
        if (piShEmiCarga!=0){
            lblTitu.setText("Lineas Recarga Emisor "+ String.format(Locale.getDefault(), "%d", piShEmiCarga));
        }



        // Copies the default grouping codes so NombreAgru can substitute them for articles whose
        // own code is 0.
        piAgAlm = oGeneral.getAgAlm();
        piAgBas = oGeneral.getAgBas();
        piAgLog = oGeneral.getAgLog();
        piAgCom = oGeneral.getAgCom();
        piAgCsm = oGeneral.getAgCsm();

        // Fills pcNomAgru before DibujaLinea, because every row build calls NombreAgru.
        CargaAgrupaciones();

        PintaDOS();


        // Computes the date-based fallback key used by DialogoMODF when no key is stored.
        ClaveFecha();



        // The first draw runs synchronously on the main thread with Refres false, so the filter
        // flags and button colours stay as they are; with no lines the list stays empty and no
        // adapter is set.
        plTieneLineas = gestorTRASLIN.HayLineas(piShRecarga);
        if (plTieneLineas) {

                DibujaLinea(piShRecarga, pcShDos, db, false);

        }


        return v;
    }

/**
 * Toggles summary mode, swaps the Plus button background to match, and reloads in the background
 * with the current filter, weight and order settings.
 */
private void Plus(){
    if (!plResum){
        plResum=true;
        btnPlus.setBackground(getResources().getDrawable(R.drawable.efecto_desglosar));
    } else {
        btnPlus.setBackground(getResources().getDrawable(R.drawable.efecto_agrupar));
        plResum=false;

    }
    new CargarLineasRecarga().execute();
}

    /**
     * Gives lyIni the gradient background when the DOS value trims to "1"; a null DOS value makes
     * trim throw, which ends in the catch and shows the message as a toast.
     */
    private void PintaDOS() {
        try {
            if (pcShDos.trim().equals("1")) {
                lyIni.setBackground(getResources().getDrawable(R.drawable.degradado));
            }
        } catch (Exception ex) {
            Toast toast1 = Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }
    }

    /**
     * Runs after onCreateView, so plTieneLineas is already known; the host is told to move to the
     * lines only when the document has some.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (plTieneLineas) {
            mllamar.MoveraLineas();
        }
    }


    /**
     * Reads every grouping code and name into pcNomAgru, indexed by code. The catch is empty: any
     * failure, including a negative code, stops the load, leaves the remaining slots null and
     * keeps the cursor open.
     */
    private void CargaAgrupaciones() {
        try {
            pcNomAgru = new String[100];
            String rawQuery = "SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones";
            Cursor c = db.rawQuery(rawQuery, null);
            if (c.moveToFirst()) {
                do {
                    int piNumAgru = c.getInt(0);
                    // Codes of 100 or more would overflow the array and are skipped; NombreAgru
                    // then shows the base label for them.
                    if (piNumAgru < 100) {
                        pcNomAgru[piNumAgru] = c.getString(1);
                    }
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Public entry used by onCreateView and callable by the host: optionally resets the filter to
     * all lines, stores the document number and DOS value in the static fields, and reloads the
     * list synchronously through CargaLineasRecarga.
     */
    public void DibujaLinea(int DOCUSER, String DOS, SQLiteDatabase DB, boolean Refres){
        try{

            // A refresh resets the filter to all lines and repaints the three buttons, the
            // highlighted one with the striped background, exactly as the Todas button does.
            if (Refres){
                plTodas = true;
                plPreparadas = false;
                plSinPreparar = false;

                btnTodas.setBackgroundResource(R.drawable.degradado_verderaya);
                btnPreparadas.setBackgroundResource(R.drawable.degradado_verde);
                btnSinpreparar.setBackgroundResource(R.drawable.degradado_verde);
            }

            piShRecarga=DOCUSER;
            pcShDos = DOS;

            // Only a null DB argument triggers AbrirBD; the loader always queries the field db,
            // not the argument.
            if (DB==null){
                AbrirBD();
            }
            // Synchronous load, so it runs on the calling thread and blocks it until the list is
            // rebuilt.
            CargaLineasRecarga();


        }catch (Exception ex){
            Toast toast1 = Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }

    }



    /**
     * Synchronous loader similar to CargaLineasRecarga but without the weight filter and without
     * setting plHayPeso; it builds Lista_traslin and the adapter, restores the scroll and
     * reattaches the row handlers.
     */
    private void CargarLineasReca() {
        try {
            // Default line-number order, kept when piOrden is 0 or outside 1 to 6.
            String OrderBy = " ORDER BY B.fiTralLin ";
            if (piOrden == 1) {
                OrderBy = " ORDER BY A.fcArtCodigo, A.fiArtPrese ";
            } else if (piOrden == 2) {
                OrderBy = " ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese ";
            } else if (piOrden == 3) {
                OrderBy = " ORDER BY A.fiArtFam , A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese   ";
            } else if (piOrden == 4) {
                OrderBy = " ORDER BY A.fiArtDiv , A.fcArtDes , A.fcArtCodigo, A.fiArtPrese ";
            } else if (piOrden == 5) {


                // Order 5 gives the same ordering as the default.
                OrderBy = " ORDER BY B.fiTralLin ";
            } else if (piOrden == 6) {
                OrderBy = " ORDER BY A.fiArtSecc  , A.fcArtDes , A.fcArtCodigo, A.fiArtPrese  ";
            }

            String rawQuery = "";
            String pcPrepa = "1"; // Todas las lineas
            // Summary mode: empties TmpW, copies each filtered document line into it, and then
            // lists TmpW joined to Articulos, so the rows come from TmpW and not from single
            // Traslin lines.
            if (plResum) {
                // Empties the work table first; without it, rows from an earlier summary would
                // appear again.
                gestorTMPW.Acerado();


                if (plSinPreparar) {
                    rawQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,"
                            + "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd,"
                            + "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fiArtSecc "
                            + "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                            + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                            + "WHERE B.fiTralNum = " + piShRecarga + " AND TRIM(B.fcTralPreparada) = '0' " + OrderBy;
                    // pcPrepa becomes "0" only for the unprepared filter in summary mode and is
                    // passed as the last TrasLin argument; the other summary branches keep "1".
                    pcPrepa = "0";
                } else if (plPreparadas) {
                    rawQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,"
                            + "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd,"
                            + "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fiArtSecc "
                            + "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                            + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                            + "WHERE B.fiTralNum = " + piShRecarga + " AND TRIM(B.fcTralPreparada) = '1' " + OrderBy;
                } else {
                    rawQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,"
                            + "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd,"
                            + "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv "
                            + "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                            + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                            + "WHERE B.fiTralNum = " + piShRecarga + OrderBy;
                }
                Cursor crPRODREAL = db.rawQuery(rawQuery, null);
                try {
                    if (crPRODREAL.moveToFirst()) {
                        do {

                            String pcGalba = crPRODREAL.getString(5);
                            int pnPress = crPRODREAL.getInt(6);
                            // Each line gets the next TmpW id from siguienteID and is written with
                            // the "AcumRecarga" tag. Column 9 (fdTralCan) goes in the quantity
                            // slot, column 10 (fdTralUnd) truncated to int goes in the unit slot,
                            // column 7 is the line's article type and column 8 is fdTralCanLog.
                            int pnGane = gestorTMPW.siguienteID();
                            float pndCanLog = crPRODREAL.getFloat(9);
                            int pndUndLog = (int) crPRODREAL.getFloat(10);
                            gestorTMPW.ActuW(pnGane, pcGalba, pnPress, "AcumRecarga", pndCanLog,
                                    0, 0, 0, 0, crPRODREAL.getString(7),
                                    1, pndUndLog, 0, crPRODREAL.getFloat(8),
                                    0);
                        } while (crPRODREAL.moveToNext());
                    }
                    // The cursor is closed on both the normal and the exception path, so a failing
                    // ActuW still releases it; the exception itself is dropped.
                    crPRODREAL.close();
                } catch (Exception ex) {
                    crPRODREAL.close();
                }

                // Second pass: reads the work table back in fiTmpW_Ind order with article data and
                // image. Columns 3 and 4 are code and presentation, 5 to 8 the stored type and
                // amounts, 9 to 13 the unit factors, 14 to 18 the grouping codes and 19 the image.
                rawQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fcWCod, B.fiWPrese,"
                        + "B.fcWTip, B.fdWUndLog, B.fdWCanVen, B.fiWUnd,"
                        + "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,"
                        + "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM,"
                        + "C.fcArtImgFich as Img "
                        + "FROM (Articulos as A INNER JOIN TmpW as B On A.fcArtCodigo = B.fcWCod AND A.fiArtPrese = B.fiWPrese) "
                        + "LEFT OUTER JOIN ARTIMG AS C ON B.fcWCod = C.fcArtImgCod AND B.fiWPrese = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                        + "ORDER BY B.fiTmpW_Ind ";

                crLINREC = db.rawQuery(rawQuery, null);

                Lista_traslin.clear();
                if (crLINREC.moveToFirst()) {

                    do {
                        String pcArticulo = crLINREC.getString(0);
                        String pcGalba = crLINREC.getString(3);
                        int pnPress = crLINREC.getInt(4);
                        // fiWUnd is read as an int and widened to float, so a fractional stored
                        // value would lose its decimals.
                        float pndUndLog = crLINREC.getInt(8);
                        String pcUndAlm = NombreAgru(crLINREC.getInt(14), piAgAlm, "Und.Alm");
                        String pcUndBas = NombreAgru(crLINREC.getInt(15), piAgBas, "Und.Bas");
                        String pcUndLog = NombreAgru(crLINREC.getInt(16), piAgLog, "Und.Log");
                        String pcUndCom = NombreAgru(crLINREC.getInt(17), piAgCom, "Und.Com");
                        String pcUndCsm = NombreAgru(crLINREC.getInt(18), piAgCsm, "Und.Csm");
                        String hayLote = "0";
                        // Lots are shown only when traceability is on (TipoTRZ not "0") and the
                        // article itself is marked traceable (fcArtTrz "1"); otherwise the label
                        // stays "0".
                        if (!pcShTipoTRZ.trim().equals("0") && crLINREC.getString(2).trim().equals("1")) {
                            // Resets the lot work table so the count below covers this article
                            // only.
                            gestorIMP.Acera();
                            String pcGrabaLote = "";
                            String rawLineas = "";
                            // The lot search reuses the active filter, so for example the
                            // unprepared view only counts lots attached to unprepared lines of
                            // that article and presentation.
                            if (plSinPreparar) {
                                rawLineas = "SELECT fiTralLin FROM TrasLin "
                                        + "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga)
                                        + " AND TrasLin.fcTralArti = '" + pcGalba + "' AND TrasLin.fiTralPress = " + pnPress
                                        + " AND TRIM(TrasLin.fcTralPreparada) = '0' ";
                            } else if (plPreparadas) {
                                rawLineas = "SELECT fiTralLin FROM TrasLin "
                                        + "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga)
                                        + " AND TrasLin.fcTralArti = '" + pcGalba + "' AND TrasLin.fiTralPress = " + pnPress
                                        + " AND TRIM(TrasLin.fcTralPreparada) = '1' ";
                            } else {
                                rawLineas = "SELECT fiTralLin FROM TrasLin "
                                        + "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga)
                                        + " AND TrasLin.fcTralArti = '" + pcGalba + "' AND TrasLin.fiTralPress = " + pnPress;
                            }

                            Cursor crLOTES = db.rawQuery(rawLineas, null);

                            try {
                                if (crLOTES.moveToFirst()) {

                                    do {

                                        int pnLinea = crLOTES.getInt(0);

                                        String rawLote = "SELECT fcTrzlLote FROM TrasLinTRZ "
                                                + "WHERE TrasLinTRZ.fiTrzlCod = " + piShRecarga
                                                + " AND TrasLinTRZ.fiTrzlLin = " + pnLinea;
                                        // For each matching line, every TrasLinTRZ lot row is
                                        // stored through GrabaLote; pcGrabaLote keeps the last lot
                                        // read, which is the one shown when the count is 1.
                                        Cursor crLotes = db.rawQuery(rawLote, null);

                                        if (crLotes.moveToFirst()) {

                                            do {
                                                pcGrabaLote = crLotes.getString(0);
                                                gestorIMP.GrabaLote(pcGrabaLote);


                                            } while (crLotes.moveToNext());

                                        }

                                        crLotes.close();


                                    } while (crLOTES.moveToNext());
                                }
                                crLOTES.close();

                            } catch (Exception e) {
                                crLOTES.close();
                            }

                            // The label depends on the number of lots that CuentaLotes reports: 1
                            // gives "LOTE(" plus the trimmed lot, for example "LOTE(A12)", 0 gives
                            // "1" and anything higher gives "MAS".
                            int piUnLotes = gestorIMP.CuentaLotes();

                            if (piUnLotes == 1) {
                                hayLote = "LOTE(" + pcGrabaLote.trim() + ")";
                            } else {
                                if (piUnLotes == 0)
                                    hayLote = "1";
                                else
                                    hayLote = "MAS";
                            }

                        }

                        // Line number 0 is passed because a summary row is not tied to one Traslin
                        // line; the extra pcPrepa argument is only given in summary mode.
                        oTrasLin = new TrasLin(piShRecarga, 0, crLINREC.getString(3), crLINREC.getInt(4), pcArticulo
                                , "", crLINREC.getString(5), crLINREC.getFloat(6), crLINREC.getFloat(7)
                                , pndUndLog, piShDeciCan, crLINREC.getString(19), hayLote,

                                crLINREC.getFloat(9), crLINREC.getFloat(10), crLINREC.getFloat(11), crLINREC.getFloat(12), crLINREC.getFloat(13), pcUndAlm, pcUndBas, pcUndLog, pcUndCom, pcUndCsm,pcPrepa);
                        Lista_traslin.add(oTrasLin);
                    } while (crLINREC.moveToNext());
                }
                crLINREC.close();
                // Adapter mode: 0 all lines, 1 prepared, 2 unprepared; plSinPreparar is checked
                // last, so it would win if both flags were set.
                int pnPreparar=0;
                if (plPreparadas) {
                    pnPreparar =1;
                }
                if (plSinPreparar) {
                    pnPreparar =2;
                }
                adapter = new LinRecaListAdapter(getActivity(), Lista_traslin,pnPreparar,plSimple);
                lvLinRec.setAdapter(adapter);
                // Restores the saved scroll so a reload after an edit or deletion keeps the user's
                // place.
                lvLinRec.setSelectionFromTop(piPosition, piOffset);
                OcultaTeclado();
            } else {

                // Detail mode: one row per Traslin line, with units, groupings and image taken
                // straight from the joined query.
                if (plSinPreparar) {

                    rawQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,"
                            + "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd,"
                            + "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,"
                            + "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM,"
                            + "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv "
                            + "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                            + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                            + "WHERE fiTralNum = " + piShRecarga + "  AND TRIM(B.fcTralPreparada) = '0' " + OrderBy;
                } else if (plPreparadas) {
                    rawQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,"
                            + "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd,"
                            + "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,"
                            + "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM,"
                            + "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv "
                            + "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                            + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                            + "WHERE fiTralNum = " + piShRecarga + "  AND TRIM(B.fcTralPreparada) = '1' " + OrderBy;
                } else {
                    rawQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,"
                            + "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd,"
                            + "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,"
                            + "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM,"
                            + "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv "
                            + "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                            + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                            + "WHERE fiTralNum = " + piShRecarga + OrderBy;
                }

                crLINREC = db.rawQuery(rawQuery, null);

                Lista_traslin.clear();
                if (crLINREC.moveToFirst()) {
                    do {
                        String pcArticulo = crLINREC.getString(0);
                        String pcUndAlm = NombreAgru(crLINREC.getInt(16), piAgAlm, "Und.Alm");
                        String pcUndBas = NombreAgru(crLINREC.getInt(17), piAgBas, "Und.Bas");
                        String pcUndLog = NombreAgru(crLINREC.getInt(18), piAgLog, "Und.Log");
                        String pcUndCom = NombreAgru(crLINREC.getInt(19), piAgCom, "Und.Com");
                        String pcUndCsm = NombreAgru(crLINREC.getInt(20), piAgCsm, "Und.Csm");

                        String hayLote = "0";
                        if (!pcShTipoTRZ.trim().equals("0") && crLINREC.getString(2).trim().equals("1")) {
                            // In detail mode lots are counted per line directly from TrasLinTRZ,
                            // without the lot work table; one lot row gives "LOTE(x)", none gives
                            // "1", two or more give "MAS".
                            String rawLote = "SELECT fcTrzlLote FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + piShRecarga + " AND TrasLinTRZ.fiTrzlLin = " + crLINREC.getInt(4);
                            String pcGrabaLote = "";

                            Cursor crLOTES = db.rawQuery(rawLote, null);
                            int piUnLotes = 0;
                            if (crLOTES.moveToFirst()) {
                                do {
                                    pcGrabaLote = crLOTES.getString(0);
                                    piUnLotes++;

                                } while (crLOTES.moveToNext());
                            }
                            crLOTES.close();

                            if (piUnLotes == 1) {
                                hayLote = "LOTE(" + pcGrabaLote.trim() + ")";
                            } else {
                                if (piUnLotes == 0)
                                    hayLote = "1";
                                else
                                    hayLote = "MAS";
                            }

                        }

                        // Detail rows carry the real line number from column 4 and the image from
                        // column 21; column 8 is fdTralCanLog, 9 fdTralCan and 10 fdTralUnd,
                        // followed by the five unit factors in columns 11 to 15.
                        oTrasLin = new TrasLin(piShRecarga, crLINREC.getInt(4), crLINREC.getString(5), crLINREC.getInt(6), pcArticulo,
                                "", crLINREC.getString(7), crLINREC.getFloat(8), crLINREC.getFloat(9),
                                crLINREC.getFloat(10), piShDeciCan, crLINREC.getString(21), hayLote,
                                crLINREC.getFloat(11), crLINREC.getFloat(12), crLINREC.getFloat(13), crLINREC.getFloat(14), crLINREC.getFloat(15),
                                pcUndAlm, pcUndBas, pcUndLog, pcUndCom, pcUndCsm);

                        Lista_traslin.add(oTrasLin);
                    } while (crLINREC.moveToNext());


                }
                crLINREC.close();
                int pnPreparar=0;
                if (plPreparadas) {
                    pnPreparar =1;
                }
                if (plSinPreparar) {
                    pnPreparar =2;
                }
                adapter = new LinRecaListAdapter(getActivity(), Lista_traslin,pnPreparar,plSimple);
                lvLinRec.setAdapter(adapter);
                lvLinRec.setSelectionFromTop(piPosition, piOffset);

                OcultaTeclado();
            }
            // Long press records the scroll position, the line, article and presentation of the
            // row, then offers deletion; with the "DRT" licence a key must be entered first.
            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                                    @Override
                                                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                                                        // Saves the first visible position, not the pressed
                                                        // one, together with the first child's top offset,
                                                        // so the reload after a deletion restores the exact
                                                        // scroll.
                                                        piPosition = lvLinRec.getFirstVisiblePosition();
                                                        View v = lvLinRec.getChildAt(0);
                                                        piOffset = (v == null) ? 0 : v.getTop();

                                                        LinRecaListAdapter albaAdap = (LinRecaListAdapter) parent.getAdapter();
                                                        piLinea = albaAdap.getLinea(position);
                                                        pcArticulo = albaAdap.getArticulo(position);
                                                        piPress = albaAdap.getPress(position);
                                                        // DialogoMODF blocks here in a nested loop until Si
                                                        // or No is pressed, so plResul already holds the
                                                        // answer when the next line tests it.
                                                        if (pcShLicencia.trim().equals("DRT")) {
                                                            DialogoMODF("Modificacion", "MODIFICACION NO PERMITIDA", "Para modificar introduzca la clave", true, 4);
                                                            if (plResul) {
                                                                DialogAnu();
                                                            }
                                                        } else {
                                                            DialogAnu();
                                                        }
                                                        return true;
                                                    }
                                                }
            );




            // Tap opens the line for editing through the host, but only in detail mode, since
            // summary rows have no single line number.
            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                            {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view,
                                                                        int position, long id) {
                                                    // In summary mode the user is asked to expand the
                                                    // lines instead.
                                                    if (!plResum) {
                                                        piPosition = position;
                                                        View v = lvLinRec.getChildAt(0);
                                                        piOffset = (v == null) ? 0 : v.getTop();
                                                        LinRecaListAdapter albaAdap = (LinRecaListAdapter) parent.getAdapter();
                                                        piLinea = albaAdap.getLinea(position);
                                                        pcArticulo = albaAdap.getArticulo(position);
                                                        piPress = albaAdap.getPress(position);

                                                        // The host receives the document number and the line
                                                        // number taken from the adapter row.
                                                        mllamar.ModificaLin(piShRecarga,piLinea);

                                                    } else {
                                                        Aviso("Desglosar lineas para modificar");
                                                    }
                                                }

                                            }
            );



        } catch (Exception ex) {
            Toast toast1 = Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }
    }

    /**
     * Main synchronous loader, used by DibujaLinea: builds the ORDER BY from piOrden, runs the
     * summary or detail path with the weight filter, marks plHayPeso, then sets the adapter, the
     * check-box visibility, the scroll and the row handlers.
     */
    private void CargaLineasRecarga() {
        try {
            String OrderBy;
            if (piOrden == 1) {
                OrderBy = " ORDER BY A.fcArtCodigo, A.fiArtPrese ";
            } else if (piOrden == 2) {
                OrderBy = " ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese ";
            } else if (piOrden == 3) {
                OrderBy = " ORDER BY A.fiArtFam , A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese   ";
            } else if (piOrden == 4) {
                OrderBy = " ORDER BY A.fiArtDiv , A.fcArtDes , A.fcArtCodigo, A.fiArtPrese ";
            } else if (piOrden == 5) {
                OrderBy = " ORDER BY B.fiTralLin ";
            } else if (piOrden == 6) {
                OrderBy = " ORDER BY A.fiArtSecc  , A.fcArtDes , A.fcArtCodigo, A.fiArtPrese  ";
            } else {
                OrderBy = " ORDER BY B.fiTralLin ";
            }

            String rawQuery = "";
            String pcPrepa = "1"; // Todas las lineas
            if (plResum) {
                gestorTMPW.Acerado();


                if (plSinPreparar) {
                    rawQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,"
                            + "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd,"
                            + "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fiArtSecc, A.fcArtTipArt "
                            + "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                            + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                            + "WHERE B.fiTralNum = " + piShRecarga + " AND TRIM(B.fcTralPreparada) = '0' ";
                    // The weight filter is appended before ORDER BY, which is added once after the
                    // three branches.
                    if (plPeso) {
                        rawQuery = rawQuery + " AND TRIM(A.fcArtTipArt) = '2'";
                    }
                    pcPrepa = "0";
                } else if (plPreparadas) {
                    rawQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,"
                            + "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd,"
                            + "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fiArtSecc, A.fcArtTipArt "
                            + "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                            + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                            + "WHERE B.fiTralNum = " + piShRecarga + " AND TRIM(B.fcTralPreparada) = '1' ";

                    if (plPeso) {
                        rawQuery = rawQuery + " AND TRIM(A.fcArtTipArt) = '2'";
                    }
                } else {
                    rawQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,"
                            + "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd,"
                            + "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fiArtSecc, A.fcArtTipArt "
                            + "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                            + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                            + "WHERE B.fiTralNum = " + piShRecarga;
                    if (plPeso) {
                        rawQuery = rawQuery + " AND TRIM(A.fcArtTipArt) = '2'";
                    }
                }
                // ORDER BY is appended last so that every filter condition above stays inside the
                // WHERE clause.
                rawQuery = rawQuery + OrderBy;

                Cursor crPRODREAL = db.rawQuery(rawQuery, null);
                try {
                    if (crPRODREAL.moveToFirst()) {
                        do {

                            String pcGalba = crPRODREAL.getString(5);
                            int pnPress = crPRODREAL.getInt(6);
                            int pnGane = gestorTMPW.siguienteID();
                            float pndCanLog = crPRODREAL.getFloat(9);
                            int pndUndLog = (int) crPRODREAL.getFloat(10);
                            gestorTMPW.ActuW(pnGane, pcGalba, pnPress, "AcumRecarga", pndCanLog,
                                    0, 0, 0, 0, crPRODREAL.getString(7),
                                    1, pndUndLog, 0, crPRODREAL.getFloat(8),
                                    0);
                            // Column 15 is A.fcArtTipArt in this query; a type-"2" article seen
                            // while the all-lines filter is active makes the check box visible.
                            if (crPRODREAL.getString(15).trim().equals("2")) {
                                if (plTodas) {
                                    plHayPeso = true;
                                }
                            }
                        } while (crPRODREAL.moveToNext());
                    }
                    crPRODREAL.close();
                } catch (Exception ex) {
                    crPRODREAL.close();
                }

                // The work table read back here carries no weight or prepared conditions; the
                // filtering happened when TmpW was filled above.
                rawQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fcWCod, B.fiWPrese,"
                        + "B.fcWTip, B.fdWUndLog, B.fdWCanVen, B.fiWUnd,"
                        + "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,"
                        + "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM,"
                        + "C.fcArtImgFich as Img "
                        + "FROM (Articulos as A INNER JOIN TmpW as B On A.fcArtCodigo = B.fcWCod AND A.fiArtPrese = B.fiWPrese) "
                        + "LEFT OUTER JOIN ARTIMG AS C ON B.fcWCod = C.fcArtImgCod AND B.fiWPrese = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                        + "ORDER BY B.fiTmpW_Ind ";

                crLINREC = db.rawQuery(rawQuery, null);

                Lista_traslin.clear();
                if (crLINREC.moveToFirst()) {

                    do {
                        String pcArticulo = crLINREC.getString(0);
                        String pcGalba = crLINREC.getString(3);
                        int pnPress = crLINREC.getInt(4);
                        float pndUndLog = crLINREC.getInt(8);
                        String pcUndAlm = NombreAgru(crLINREC.getInt(14), piAgAlm, "Und.Alm");
                        String pcUndBas = NombreAgru(crLINREC.getInt(15), piAgBas, "Und.Bas");
                        String pcUndLog = NombreAgru(crLINREC.getInt(16), piAgLog, "Und.Log");
                        String pcUndCom = NombreAgru(crLINREC.getInt(17), piAgCom, "Und.Com");
                        String pcUndCsm = NombreAgru(crLINREC.getInt(18), piAgCsm, "Und.Csm");
                        String hayLote = "0";
                        if (!pcShTipoTRZ.trim().equals("0") && crLINREC.getString(2).trim().equals("1")) {
                            gestorIMP.Acera();
                            String pcGrabaLote = "";
                            String rawLineas = "";
                            if (plSinPreparar) {
                                rawLineas = "SELECT fiTralLin FROM TrasLin "
                                        + "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga)
                                        + " AND TrasLin.fcTralArti = '" + pcGalba + "' AND TrasLin.fiTralPress = " + pnPress
                                        + " AND TRIM(TrasLin.fcTralPreparada) = '0' ";
                            } else if (plPreparadas) {
                                rawLineas = "SELECT fiTralLin FROM TrasLin "
                                        + "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga)
                                        + " AND TrasLin.fcTralArti = '" + pcGalba + "' AND TrasLin.fiTralPress = " + pnPress
                                        + " AND TRIM(TrasLin.fcTralPreparada) = '1' ";
                            } else {
                                rawLineas = "SELECT fiTralLin FROM TrasLin "
                                        + "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga)
                                        + " AND TrasLin.fcTralArti = '" + pcGalba + "' AND TrasLin.fiTralPress = " + pnPress;
                            }

                            Cursor crLOTES = db.rawQuery(rawLineas, null);


                            try {
                                if (crLOTES.moveToFirst()) {

                                    do {

                                        int pnLinea = crLOTES.getInt(0);



                                        String rawLote = "SELECT fcTrzlLote FROM TrasLinTRZ "
                                                + "WHERE TrasLinTRZ.fiTrzlCod = " + piShRecarga
                                                + " AND TrasLinTRZ.fiTrzlLin = " + pnLinea;
                                        Cursor crLotes = db.rawQuery(rawLote, null);

                                        if (crLotes.moveToFirst()) {

                                            do {
                                                pcGrabaLote = crLotes.getString(0);
                                                gestorIMP.GrabaLote(pcGrabaLote);


                                            } while (crLotes.moveToNext());

                                        }

                                        crLotes.close();


                                    } while (crLOTES.moveToNext());
                                }
                                crLOTES.close();

                            } catch (Exception e) {
                                crLOTES.close();
                            }

                            int piUnLotes = gestorIMP.CuentaLotes();

                            if (piUnLotes == 1) {
                                hayLote = "LOTE(" + pcGrabaLote.trim() + ")";
                            } else {
                                if (piUnLotes == 0)
                                    hayLote = "1";
                                else
                                    hayLote = "MAS";
                            }

                        }

                        oTrasLin = new TrasLin(piShRecarga, 0, crLINREC.getString(3), crLINREC.getInt(4), pcArticulo
                                , "", crLINREC.getString(5), crLINREC.getFloat(6), crLINREC.getFloat(7)
                                , pndUndLog, piShDeciCan, crLINREC.getString(19), hayLote,

                                crLINREC.getFloat(9), crLINREC.getFloat(10), crLINREC.getFloat(11), crLINREC.getFloat(12), crLINREC.getFloat(13), pcUndAlm, pcUndBas, pcUndLog, pcUndCom, pcUndCsm, pcPrepa);
                        Lista_traslin.add(oTrasLin);
                    } while (crLINREC.moveToNext());
                }
                crLINREC.close();
            } else {

                if (plSinPreparar) {

                    rawQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,"
                            + "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd,"
                            + "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,"
                            + "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM,"
                            + "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fcArtTipArt "
                            + "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                            + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                            + "WHERE fiTralNum = " + piShRecarga + "  AND TRIM(B.fcTralPreparada) = '0' ";
                    if (plPeso) {
                        rawQuery = rawQuery + " AND TRIM(A.fcArtTipArt) = '2'";
                    }
                } else if (plPreparadas) {
                    rawQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,"
                            + "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd,"
                            + "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,"
                            + "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM,"
                            + "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fcArtTipArt "
                            + "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                            + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                            + "WHERE fiTralNum = " + piShRecarga + "  AND TRIM(B.fcTralPreparada) = '1' ";
                    if (plPeso) {
                        rawQuery = rawQuery + " AND TRIM(A.fcArtTipArt) = '2'";
                    }
                } else {
                    rawQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,"
                            + "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd,"
                            + "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,"
                            + "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM,"
                            + "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fcArtTipArt "
                            + "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                            + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                            + "WHERE fiTralNum = " + piShRecarga;
                    if (plPeso) {
                        rawQuery = rawQuery + " AND TRIM(A.fcArtTipArt) = '2' ";
                    }
                }

                // Detail query with its filter conditions in place gets its ORDER BY last.
                rawQuery = rawQuery + OrderBy;


                crLINREC = db.rawQuery(rawQuery, null);

                Lista_traslin.clear();
                if (crLINREC.moveToFirst()) {
                    do {
                        String pcArticulo = crLINREC.getString(0);
                        String pcUndAlm = NombreAgru(crLINREC.getInt(16), piAgAlm, "Und.Alm");
                        String pcUndBas = NombreAgru(crLINREC.getInt(17), piAgBas, "Und.Bas");
                        String pcUndLog = NombreAgru(crLINREC.getInt(18), piAgLog, "Und.Log");
                        String pcUndCom = NombreAgru(crLINREC.getInt(19), piAgCom, "Und.Com");
                        String pcUndCsm = NombreAgru(crLINREC.getInt(20), piAgCsm, "Und.Csm");

                        String hayLote = "0";
                        if (!pcShTipoTRZ.trim().equals("0") && crLINREC.getString(2).trim().equals("1")) {
                            String rawLote = "SELECT fcTrzlLote FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + piShRecarga + " AND TrasLinTRZ.fiTrzlLin = " + crLINREC.getInt(4);
                            String pcGrabaLote = "";

                            Cursor crLOTES = db.rawQuery(rawLote, null);
                            int piUnLotes = 0;
                            if (crLOTES.moveToFirst()) {
                                do {
                                    pcGrabaLote = crLOTES.getString(0);
                                    piUnLotes++;

                                } while (crLOTES.moveToNext());
                            }
                            crLOTES.close();

                            if (piUnLotes == 1) {
                                hayLote = "LOTE(" + pcGrabaLote.trim() + ")";
                            } else {
                                if (piUnLotes == 0)
                                    hayLote = "1";
                                else
                                    hayLote = "MAS";
                            }

                        }

                        oTrasLin = new TrasLin(piShRecarga, crLINREC.getInt(4), crLINREC.getString(5), crLINREC.getInt(6), pcArticulo,
                                "", crLINREC.getString(7), crLINREC.getFloat(8), crLINREC.getFloat(9),
                                crLINREC.getFloat(10), piShDeciCan, crLINREC.getString(21), hayLote,
                                crLINREC.getFloat(11), crLINREC.getFloat(12), crLINREC.getFloat(13), crLINREC.getFloat(14), crLINREC.getFloat(15),
                                pcUndAlm, pcUndBas, pcUndLog, pcUndCom, pcUndCsm);
                        Lista_traslin.add(oTrasLin);
                        // Column 24 is A.fcArtTipArt in the detail query; only the all-lines view
                        // can switch the weight check box on.
                        if (crLINREC.getString(24).trim().equals("2")) {
                            if (plTodas) {
                                plHayPeso = true;
                            }
                        }
                    } while (crLINREC.moveToNext());
                }
                crLINREC.close();
            }
            // Adapter mode: 0 all, 1 prepared, 2 unprepared.
            int pnPreparar = 0;
            if (plPreparadas) {
                pnPreparar = 1;
            }
            if (plSinPreparar) {
                pnPreparar = 2;
            }
            adapter = new LinRecaListAdapter(getActivity(), Lista_traslin, pnPreparar, plSimple);
            lvLinRec.setAdapter(adapter);
            // The check box is shown only once plHayPeso has become true, which only happens under
            // the all-lines filter.
            if (plHayPeso) {
                chkPeso.setVisibility(View.VISIBLE);
            } else {
                chkPeso.setVisibility(View.GONE);
            }
            lvLinRec.setSelectionFromTop(piPosition, piOffset);

            // Same long-press flow as the other loaders: save the scroll, remember the row,
            // require the key for the "DRT" licence, then ask for deletion.
            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                                    @Override
                                                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                                                        piPosition = lvLinRec.getFirstVisiblePosition();
                                                        View v = lvLinRec.getChildAt(0);
                                                        piOffset = (v == null) ? 0 : v.getTop();

                                                        LinRecaListAdapter albaAdap = (LinRecaListAdapter) parent.getAdapter();
                                                        piLinea = albaAdap.getLinea(position);
                                                        pcArticulo = albaAdap.getArticulo(position);
                                                        piPress = albaAdap.getPress(position);
                                                        if (pcShLicencia.trim().equals("DRT")) {
                                                            DialogoMODF("Modificacion", "MODIFICACION NO PERMITIDA", "Para modificar introduzca la clave", true, 4);
                                                            if (plResul) {
                                                                DialogAnu();
                                                            }
                                                        } else {
                                                            DialogAnu();
                                                        }
                                                        return true;
                                                    }
                                                }
            );





            // Same tap flow as the other loaders: in detail mode the host opens the line for
            // editing, in summary mode a notice is shown.
            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                            {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view,
                                                                        int position, long id) {
                                                    if (!plResum) {
                                                        piPosition = position;
                                                        View v = lvLinRec.getChildAt(0);
                                                        piOffset = (v == null) ? 0 : v.getTop();
                                                        LinRecaListAdapter albaAdap = (LinRecaListAdapter) parent.getAdapter();
                                                        piLinea = albaAdap.getLinea(position);
                                                        pcArticulo = albaAdap.getArticulo(position);
                                                        piPress = albaAdap.getPress(position);

                                                        mllamar.ModificaLin(piShRecarga,piLinea);

                                                    } else {
                                                        Aviso("Desglosar lineas para modificar");
                                                    }
                                                }

                                            }
            );

            // Hides the soft keyboard after every rebuild so it does not cover the refreshed list.
            OcultaTeclado();

        } catch (Exception ex) {
            Toast toast1 = Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }
    }

    /**
     * Stores the text and starts a background search; the list is replaced when that task's
     * onPostExecute runs.
     */
    public void TextoBusqueda(String pcTextBuscar) {
        pcTextBus = pcTextBuscar;
        new CargarLineasRecaBusqueda2().execute();
    }

    /**
     * Returns the display name for a unit grouping: code 0 means use the general default, and a
     * missing, blank or out-of-range entry falls back to the base label. For example, with code 0,
     * default 3 and pcNomAgru[3] equal to "Box", the result is "Box"; with code 150 the array
     * access throws and the result is the base label, such as "Und.Alm".
     */
    private String NombreAgru(int paNumAgr, int paAgrGene, String paTextoBase) {
        int piCual = paNumAgr;
        String pcTexto = paTextoBase;
        if (piCual == 0) {
            piCual = paAgrGene;
        }

        // A null slot makes trim throw, so codes with no stored name also reach the catch and
        // return the base label.
        try {
            if (!pcNomAgru[piCual].trim().equals("")) {
                pcTexto = pcNomAgru[piCual];
            }
        } catch (Exception e) {
            pcTexto = paTextoBase;
        }
        return pcTexto;
    }


    /**
     * Wires the Plus, Salir and filter buttons and the weight check box; every filter change
     * reloads through CargarLineasRecarga with the current summary and weight settings.
     */
    private void Eventos() {

        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Plus();
            }
        });


        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mllamar.Volver();
            }
        });


        // Each filter button sets exactly one of the three flags true, gives its own button the
        // striped background and the other two the plain one, then reloads.
        btnTodas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plTodas = true;
                plPreparadas = false;
                plSinPreparar = false;

                btnTodas.setBackgroundResource(R.drawable.degradado_verderaya);
                btnPreparadas.setBackgroundResource(R.drawable.degradado_verde);
                btnSinpreparar.setBackgroundResource(R.drawable.degradado_verde);

                new CargarLineasRecarga().execute();
            }
        });

        btnPreparadas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plTodas = false;
                plPreparadas = true;
                plSinPreparar = false;

                btnTodas.setBackgroundResource(R.drawable.degradado_verde);
                btnPreparadas.setBackgroundResource(R.drawable.degradado_verderaya);
                btnSinpreparar.setBackgroundResource(R.drawable.degradado_verde);

                new CargarLineasRecarga().execute();
            }
        });
        btnSinpreparar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plTodas = false;
                plPreparadas = false;
                plSinPreparar = true;

                btnTodas.setBackgroundResource(R.drawable.degradado_verde);
                btnPreparadas.setBackgroundResource(R.drawable.degradado_verde);
                btnSinpreparar.setBackgroundResource(R.drawable.degradado_verderaya);

                new CargarLineasRecarga().execute();
            }
        });



        // The check box state is copied into plPeso and the list is reloaded with or without the
        // type-"2" condition.
        chkPeso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chkPeso.isChecked()) {
                    plPeso = true;
                } else {
                    plPeso = false;
                }
                new CargarLineasRecarga().execute();
            }
        });


    }



    /**
     * Asks whether to cancel the selected line; No only closes the dialog, Si deletes through
     * BorraLinea and reloads before closing.
     */
    public void DialogAnu() {

        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back or an outside touch cannot close it; only Si or No does.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);
        TextView titulo = (TextView) customDialog.findViewById(R.id.textView6);
        titulo.setText("\u00bfAnulamos linea?");

        Button dialogButtonNo = (Button) customDialog.findViewById(R.id.btNo);
        dialogButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                customDialog.dismiss();

            }
        });
        Button dialogButtonSi = (Button) customDialog.findViewById(R.id.btSi);
        dialogButtonSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // BorraLinea runs first and synchronously, so the reload that follows already sees
               // the deleted rows; it uses the row fields saved by the long press.
               BorraLinea();

                new CargarLineasRecarga().execute();


                customDialog.dismiss();
            }
        });

        customDialog.show();
    }




    /**
     * Deletes the selected line, or in summary mode every line of the selected article and
     * presentation, and reverses the stock through ActuAlmacen with negated quantities. When
     * traceability is on it also reverses each lot through ActuAlmaTRZ and deletes the TrasLinTRZ
     * rows. Errors are shown as a toast; statements already run are not undone.
     */
    private void BorraLinea() {


        String pcQuery = "";
        int piCuantos = 0;
        float pndBase = 0;
        float pndCuota = 0;
        Cursor crLINEAS = null;
        String rawUpdate = "";
        try {
            // Detail mode only reads the quantities of the one line here and counts it; the
            // deletion itself happens in the piCuantos block at the end.
            if (!plResum) {
                pcQuery = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd FROM TrasLin "
                        + "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga)
                        + " AND TrasLin.fiTralLin  = " + String.format(Locale.getDefault(), "%d", piLinea);
                crLINEAS = db.rawQuery(pcQuery, null);

                try {
                    // fdTralCan goes to pndBase and fdTralUnd to pndCuota; with one matching line
                    // piCuantos ends at 1.
                    if (crLINEAS.moveToFirst()) {
                        do {
                            pndBase = crLINEAS.getFloat(2);
                            pndCuota = crLINEAS.getFloat(3);
                            piCuantos++;
                        } while (crLINEAS.moveToNext());
                    }
                    crLINEAS.close();
                } catch (Exception e) {
                    crLINEAS.close();
                }

            } else {
                // Summary mode: every Traslin line of this document with the selected article and
                // presentation is handled inside the loop, and piCuantos stays 0, so the final
                // block is skipped.
                pcQuery = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin FROM TrasLin "
                        + "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga)
                        + " AND TrasLin.fcTralArti = '" + pcArticulo + "'  AND TrasLin.fiTralPress  = " + String.format(Locale.getDefault(), "%d", piPress);
                crLINEAS = db.rawQuery(pcQuery, null);

                try {
                    if (crLINEAS.moveToFirst()) {
                        do {
                            pndBase = crLINEAS.getFloat(2);
                            pndCuota = crLINEAS.getFloat(3);
                            piLinea = crLINEAS.getInt(4);

                            // Deletes this line, then reverses its stock with the negated
                            // quantities; for example fdTralCan 12 and fdTralUnd 2 are passed as
                            // -12 and -2.
                            String rawDelete = "DELETE FROM TrasLin "
                                    + "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga)
                                    + " AND TrasLin.fiTralLin  = " + String.format(Locale.getDefault(), "%d", piLinea);
                            db.execSQL(rawDelete);
                            // The article and presentation passed are the ones of the long-pressed
                            // row, which match this line because the query filters by them.
                            gestorALMA.ActuAlmacen(pcArticulo, piPress, pcShDos, 0, 0, "R", 0 - pndBase, 0 - pndCuota, "V", "R", piShDeciCan);
                            // With traceability on, the lot rows are read and reversed before they
                            // are deleted; the reverse order would leave nothing to reverse.
                            if (!pcShTipoTRZ.trim().equals("0")) {
                                String rawTrz = "SELECT * FROM TraslinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", piShRecarga)
                                        + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%d", piLinea);

                                Cursor crTRZ = db.rawQuery(rawTrz, null);
                                boolean XX;
                                if (crTRZ.moveToFirst()) {
                                    do {
                                        // Passes columns 6 to 10 of the TrasLinTRZ row as lot data
                                        // and the negated values of columns 5 and 3 as the
                                        // amounts, so each lot's stock movement is undone.
                                        gestorALMATRZ.ActuAlmaTRZ(pcArticulo, piPress, crTRZ.getString(6), crTRZ.getString(7),
                                                crTRZ.getString(8), crTRZ.getString(9), crTRZ.getString(10),
                                                0, 0, 0, "R", 0 - crTRZ.getFloat(5), 0 - crTRZ.getFloat(3), 0, "V", "R", piShDeciCan, "1");
                                        XX = crTRZ.moveToNext();

                                    } while (XX);
                                }
                                crTRZ.close();
                                // Removes the lot rows of this line once their stock has been
                                // reversed.
                                rawDelete = "DELETE FROM TrasLinTRZ "
                                        + "WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", piShRecarga)
                                        + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%d", piLinea);
                                db.execSQL(rawDelete);

                            }

                        } while (crLINEAS.moveToNext());
                    }
                    crLINEAS.close();
                } catch (Exception e) {
                    crLINEAS.close();
                }
            }
            // Reached with piCuantos above 0 only in detail mode, when the selected line existed;
            // a line already gone leaves everything untouched.
            if (piCuantos > 0) {
                rawUpdate = "DELETE FROM TrasLin "
                        + "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga)
                        + " AND TrasLin.fiTralLin  = " + String.format(Locale.getDefault(), "%d", piLinea);
                db.execSQL(rawUpdate);
                // Same reversal as in summary mode, using the quantities read above.
                gestorALMA.ActuAlmacen(pcArticulo, piPress, pcShDos, 0, 0, "R", 0 - pndBase, 0 - pndCuota, "V", "R", piShDeciCan);
                if (!pcShTipoTRZ.trim().equals("0")) {
                    rawUpdate = "SELECT * FROM TraslinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", piShRecarga)
                            + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%d", piLinea);

                    Cursor crTRZ = db.rawQuery(rawUpdate, null);
                    boolean XX;
                    if (crTRZ.moveToFirst()) {
                        do {
                            gestorALMATRZ.ActuAlmaTRZ(pcArticulo, piPress, crTRZ.getString(6), crTRZ.getString(7),
                                    crTRZ.getString(8), crTRZ.getString(9), crTRZ.getString(10),
                                    0, 0, 0, "R", 0 - crTRZ.getFloat(5), 0 - crTRZ.getFloat(3), 0, "V", "R", piShDeciCan, "1");
                            XX = crTRZ.moveToNext();

                        } while (XX);
                    }
                    crTRZ.close();
                    rawUpdate = "DELETE FROM TrasLinTRZ "
                            + "WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", piShRecarga)
                            + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%d", piLinea);
                    db.execSQL(rawUpdate);

                }
            }
        } catch (Exception ex) {
            Toast toast1 = Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }
    }


    /**
     * Inflates the menu and connects the search view: an empty query reloads the full filtered
     * list, any other text starts the background search.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflates with the activity's inflater; the inflater parameter is passed only to the
        // superclass call at the end.
        getActivity().getMenuInflater().inflate(R.menu.frm_lineasrecarga, menu);

        MenuItem item = menu.findItem(R.id.action_search);
      mSearchView = (SearchView) item.getActionView();

        mSearchView.setQueryHint("Buscar\u2026");
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String pcTextBuscar) {
                try {
                    if (pcTextBuscar.trim().equals("")) {
                        new CargarLineasRecarga().execute();
                    } else {
                        pcTxtBuscar = pcTextBuscar;
                        TextoBusqueda(pcTxtBuscar);
                    }
                } catch (Exception ex) {
                    Aviso(ex.getMessage());
                }
                // Returning false lets the search view also run its default handling of the
                // submitted query.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String pcTextBuscar) {
                try {
                    if (pcTextBuscar.trim().equals("")) {
                        new CargarLineasRecarga().execute();
                    } else {
                        pcTxtBuscar = pcTextBuscar;
                        TextoBusqueda(pcTxtBuscar);
                    }
                } catch (Exception ex) {
                    Aviso(ex.getMessage());
                }

                return false;
            }


        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * No items are handled here; every selection goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        return super.onOptionsItemSelected(item);
    }


    /**
     * Opens the writable database through GestorBD and stores it in db; on failure it shows the
     * message and returns false, leaving db as it was.
     */
    public boolean AbrirBD() {

        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception ex) {
            Toast toast1 = Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
            return false;
        }
    }

    /**
     * Loads the single General record into oGeneral and reports whether it was found; exceptions
     * are swallowed and give false. The caller in onCreateView ignores the result.
     */
    private boolean CargaGenerales() {
        boolean plGen = false;
        try {
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral != null) {
                plGen = true;
            }
        } catch (Exception ex) {
        }
        return plGen;
    }

    /**
     * Shows a non-cancelable message with one Aceptar button; it does not block, so the caller
     * continues at once.
     */
    public void Aviso(String texto) {
        final String pcRespuesta = "";
        pcResp = pcRespuesta;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        alertDialogBuilder.setTitle("Teradroid (Soluciones Norte)");
        alertDialogBuilder
                .setMessage(texto)
                .setCancelable(false)
                .setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        pcResp = pcRespuesta;
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }




    /**
     * Forces the window's soft-input state to hidden, and also hides the keyboard from the focused
     * view when there is one; with no focused view only the window state changes.
     */
    public void OcultaTeclado() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds the fallback key from five characters of today's date formatted as dd/MM/yyyy: the
     * second day digit, the first day digit, the first month digit, the third year digit and the
     * second month digit, in that order.
     */
    private void ClaveFecha() {
        String currentDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());


        pcPASS = currentDate.substring(1, 2) + currentDate.substring(0, 1) + currentDate.substring(3, 4) +
                currentDate.substring(8, 9) + currentDate.substring(4, 5);
    }


    /**
     * Shows the common dialog with a title and two messages. With pbBloq true it shows the Si/No
     * row and blocks the caller in a nested Looper.loop until one of them is pressed; with pbBloq
     * false it shows the Aceptar row and returns at once. Type 4 hides Si and shows the key field,
     * so Si only appears once the right key is typed.
     */
    public void DialogoMODF(String Titulo, String Mensaje1, String Mensaje2, boolean pbBloq, int pnTipo) {

        // Closes any dialog left from an earlier call so only one is on screen.
        if (customDialog2 != null) {
            customDialog2.dismiss();
        }
        try {

            // The handler is bound to the current thread's looper; its callback throwing is what
            // unwinds the nested loop started below.
            if (pbBloq) {
                // 1. Se crea el handler y definimos su método que debe generar una excepción
                handler = new Handler(new Handler.Callback() {
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }
            customDialog2 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog2.setCancelable(false);
            customDialog2.setContentView(R.layout.dialogo_comun);

            TextView titulo = (TextView) customDialog2.findViewById(R.id.tvTitulo);
            titulo.setText(Titulo);

            TextView msj1 = (TextView) customDialog2.findViewById(R.id.tvMsj1);
            msj1.setText(Mensaje1);

            TextView msj2 = (TextView) customDialog2.findViewById(R.id.tvMsj2);
            msj2.setText(Mensaje2);

            LinearLayout lyYN = (LinearLayout) customDialog2.findViewById(R.id.lyBtYN);
            LinearLayout lyAcep = (LinearLayout) customDialog2.findViewById(R.id.lyBtAcep);
            LinearLayout lyClave = (LinearLayout) customDialog2.findViewById(R.id.lyClave);

            final EditText edClave = (EditText) customDialog2.findViewById(R.id.etClave);


            msj1.setText(Mensaje1);

            // Blocking calls offer Si/No, which feed plResul; non-blocking calls only offer
            // Aceptar.
            if (!pbBloq) {
                lyYN.setVisibility(View.GONE);
                lyAcep.setVisibility(View.VISIBLE);
            } else {
                lyYN.setVisibility(View.VISIBLE);
                lyAcep.setVisibility(View.GONE);
            }


            // For type 4, Si stays hidden until the key watcher below makes it visible; other
            // types show Si from the start.
            if (pnTipo == 4) {
                Button dialogButtonSi = (Button) customDialog2.findViewById(R.id.btSi);
                dialogButtonSi.setVisibility(View.GONE);
                lyClave.setVisibility(View.VISIBLE);
            } else {
                Button dialogButtonSi = (Button) customDialog2.findViewById(R.id.btSi);
                dialogButtonSi.setVisibility(View.VISIBLE);
            }

            edClave.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // Recomputes the expected key on every keystroke: the General record's key field
                // cut to its first five characters, or the date key when there is no record or
                // that field is blank. For example, a stored value of eight characters is compared
                // by its first five only.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String NumeroSn = edClave.getText().toString();
                    String pcPass = "";
                    if (oGeneral == null) {
                        pcPass = pcPASS;
                    } else {
                        pcPass = oGeneral.getcVar2();
                        if (pcPass.length() > 5) {
                            pcPass = pcPass.substring(0, 5);
                        }
                        if (pcPass.trim().equals("")) {
                            pcPass = pcPASS;
                        }

                    }

                    // The typed text is trimmed before comparing. It opens Si if it equals pcPass.
                    if (NumeroSn.trim().equals(pcPass)) {
                        Button dialogButtonSi = (Button) customDialog2.findViewById(R.id.btSi);
                        dialogButtonSi.setVisibility(View.VISIBLE);
                    } else {
                        Button dialogButtonSi = (Button) customDialog2.findViewById(R.id.btSi);
                        dialogButtonSi.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }

            });


            Button dialogButtonNo = (Button) customDialog2.findViewById(R.id.btNo);
            dialogButtonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No records a refusal, then posts the message whose handler throws, ending
                    // the nested loop, and closes the dialog.
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog2.dismiss();
                }

            });

            Button dialogButtonSi = (Button) customDialog2.findViewById(R.id.btSi);
            dialogButtonSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Si records acceptance the same way; the caller reads plResul once
                    // DialogoMODF returns.
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog2.dismiss();
                }
            });

            Button dialogButtonAcep = (Button) customDialog2.findViewById(R.id.btAceptar);
            dialogButtonAcep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog2.dismiss();
                }
            });


            customDialog2.show();

            // The nested loop keeps the user interface responsive while holding this method open;
            // the RuntimeException thrown by the handler is caught here, which makes the method
            // return.
            if (pbBloq) {
                try {
                    // 3. Ahora que se ha mostrado el diálogo entramos en un bucle y esperamos hasta el evento que genera la excepción
                    Looper.loop();
                } catch (RuntimeException e2) {
                    customDialog2.dismiss();
                }
            }
        } catch (Exception ex) {
            // Any other failure while building the dialog just closes it, and plResul keeps its
            // previous value.
            customDialog2.dismiss();
        }
    }

    /**
     * Reads the "parametros" preferences: the header layout flag, the simple flag, the licence,
     * and a sort order picked by the first true key in a fixed priority.
     */
    private void leeParametros() {


        SharedPreferences prefs =
                getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);

       plPreparaLin = prefs.getBoolean("LinNoTRZRec", false);
        plSimple = prefs.getBoolean("simple", false);
        pcShLicencia = prefs.getString("licencia", "");

        // RecCod, RecFam and RecDiv default to false, while RecCar defaults to true, so a device
        // that never stored RecCar gets order 5; RecDes and RecSec are only reached when RecCar is
        // stored as false.
        if (prefs.getBoolean("RecCod", false)) {
            piOrden = 1;
        } else if (prefs.getBoolean("RecFam", false)) {
            piOrden = 3;
        } else if (prefs.getBoolean("RecDiv", false)) {
            piOrden = 4;
        } else if ((prefs.getBoolean("RecCar", true))) {
            piOrden = 5;
        } else if ((prefs.getBoolean("RecDes", true))) {
            piOrden = 2;
        } else if ((prefs.getBoolean("RecSec", true))) {
            piOrden = 6;
        }
    }


    /**
     * Background search: builds the same list as CargarLineasRecarga but adds a case-insensitive
     * LIKE on description and code, then onPostExecute installs the adapter and the row handlers
     * on the main thread.
     */
    private class CargarLineasRecaBusqueda2 extends AsyncTask<String, Float, Integer> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(String... v) {
            Cursor crPRODREAL;
            try {
                // An empty search becomes "%", which turns every pattern into '%%%' and matches
                // every non-null description or code; the field itself keeps "%" afterwards.
                if (pcTextBus.trim().equals("")) {
                    pcTextBus = "%";
                }
                // Texto de búsqueda con las comillas escapadas para el literal SQL
                String pcBuscar = pcTextBus.replace("'", "''");

                String OrderBy = " ORDER BY B.fiTralLin ";
                if (piOrden == 1) {
                    OrderBy = " ORDER BY A.fcArtCodigo, A.fiArtPrese ";
                } else if (piOrden == 2) {
                    OrderBy = " ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese ";
                } else if (piOrden == 3) {
                    OrderBy = " ORDER BY A.fiArtFam , A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese   ";
                } else if (piOrden == 4) {
                    OrderBy = " ORDER BY A.fiArtDiv , A.fcArtDes , A.fcArtCodigo, A.fiArtPrese ";
                } else if (piOrden == 5) {
                    OrderBy = " ORDER BY B.fiTralLin ";
                } else if (piOrden == 6) {
                    OrderBy = " ORDER BY A.fiArtSecc  , A.fcArtDes , A.fcArtCodigo, A.fiArtPrese  ";
                }

                String rawQuery = "";

                // Detail search: one row per matching Traslin line, with the weight and prepared
                // filters applied.
                if (!plResum) {
                    if (plSinPreparar) {
                        rawQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,"
                                + "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd,"
                                + "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,"
                                + "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM,"
                                + "C.fcArtImgFich as Img "
                                + "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                                + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                                + "WHERE fiTralNum = " + piShRecarga + " and ( (LOWER(A.fcArtDes) like '%" + pcBuscar.toLowerCase() + "%') or (UPPER(A.fcArtDes) like '%" + pcBuscar.toUpperCase() + "%') or (LOWER(A.fcArtCodigo) like '%" + pcBuscar.toLowerCase() + "%') or (UPPER(A.fcArtCodigo) like '%" + pcBuscar.toUpperCase() + "%') ) AND TRIM(B.fcTralPreparada) = '0' ";
                        if (plPeso) {
                            rawQuery = rawQuery + " AND TRIM(A.fcArtTipArt) = '2' ";
                        }
                        rawQuery = rawQuery + OrderBy;
                    } else if (plPreparadas) {
                        rawQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,"
                                + "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd,"
                                + "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,"
                                + "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM,"
                                + "C.fcArtImgFich as Img "
                                + "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                                + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                                + "WHERE fiTralNum = " + piShRecarga + " and ( (LOWER(A.fcArtDes) like '%" + pcBuscar.toLowerCase() + "%') or (UPPER(A.fcArtDes) like '%" + pcBuscar.toUpperCase() + "%') or (LOWER(A.fcArtCodigo) like '%" + pcBuscar.toLowerCase() + "%') or (UPPER(A.fcArtCodigo) like '%" + pcBuscar.toUpperCase() + "%'))  AND TRIM(B.fcTralPreparada) = '1' ";
                        if (plPeso) {
                            rawQuery = rawQuery + " AND TRIM(A.fcArtTipArt) = '2' ";
                        }
                        rawQuery = rawQuery + OrderBy;

                    } else {
                        rawQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,"
                                + "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd,"
                                + "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,"
                                + "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM,"
                                + "C.fcArtImgFich as Img "
                                + "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                                + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                                + "WHERE fiTralNum = " + piShRecarga + " and ( (LOWER(A.fcArtDes) like '%" + pcBuscar.toLowerCase() + "%') or (UPPER(A.fcArtDes) like '%" + pcBuscar.toUpperCase() + "%') or (LOWER(A.fcArtCodigo) like '%" + pcBuscar.toLowerCase() + "%') or (UPPER(A.fcArtCodigo) like '%" + pcBuscar.toUpperCase() + "%') ) ";

                        if (plPeso) {
                            rawQuery = rawQuery + " AND TRIM(A.fcArtTipArt) = '2' ";
                        }
                        rawQuery = rawQuery + OrderBy;
                    }

                    crLINREC = db.rawQuery(rawQuery, null);

                    // A fresh list is created instead of clearing the old one, so the adapter
                    // still on screen keeps its own list while this thread fills the new one.
                    Lista_traslin = new ArrayList<TrasLin>();
                    if (crLINREC.moveToFirst()) {
                        do {
                            String pcArticulo = crLINREC.getString(0);
                            String pcUndAlm = NombreAgru(crLINREC.getInt(16), piAgAlm, "Und.Alm");
                            String pcUndBas = NombreAgru(crLINREC.getInt(17), piAgBas, "Und.Bas");
                            String pcUndLog = NombreAgru(crLINREC.getInt(18), piAgLog, "Und.Log");
                            String pcUndCom = NombreAgru(crLINREC.getInt(19), piAgCom, "Und.Com");
                            String pcUndCsm = NombreAgru(crLINREC.getInt(20), piAgCsm, "Und.Csm");
                            String hayLote = "0";
                            if (!pcShTipoTRZ.trim().equals("0") && crLINREC.getString(2).trim().equals("1")) {
                                String rawLote = "SELECT fcTrzlLote FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + piShRecarga + " AND TrasLinTRZ.fiTrzlLin = " + crLINREC.getInt(4);
                                String pcGrabaLote = "";

                                Cursor crLOTES = db.rawQuery(rawLote, null);
                                int piUnLotes = 0;
                                if (crLOTES.moveToFirst()) {


                                    do {
                                        pcGrabaLote = crLOTES.getString(0);
                                        piUnLotes++;


                                    } while (crLOTES.moveToNext());

                                }

                                crLOTES.close();

                                if (piUnLotes == 1) {
                                    hayLote = "LOTE(" + pcGrabaLote.trim() + ")";
                                } else {
                                    if (piUnLotes == 0)
                                        hayLote = "1";
                                    else
                                        hayLote = "MAS";
                                }

                            }
                            oTrasLin = new TrasLin(piShRecarga, crLINREC.getInt(4), crLINREC.getString(5), crLINREC.getInt(6), pcArticulo,
                                    "", crLINREC.getString(7), crLINREC.getFloat(8), crLINREC.getFloat(9),
                                    crLINREC.getFloat(10), piShDeciCan, crLINREC.getString(21), hayLote,
                                    crLINREC.getFloat(11), crLINREC.getFloat(12), crLINREC.getFloat(13), crLINREC.getFloat(14), crLINREC.getFloat(15),
                                    pcUndAlm, pcUndBas, pcUndLog, pcUndCom, pcUndCsm);

                            Lista_traslin.add(oTrasLin);

                        } while (crLINREC.moveToNext());
                    }
                    crLINREC.close();
                    int pnPreparar=0;
                    if (plPreparadas) {
                        pnPreparar =1;
                    }
                    if (plSinPreparar) {
                        pnPreparar =2;
                    }
                    // The adapter is built here off the main thread and only attached in
                    // onPostExecute.
                    adapter = new LinRecaListAdapter(getActivity(), Lista_traslin,pnPreparar,plSimple);
                } else {

                    // Summary search: the matching lines are copied into the emptied TmpW as in
                    // the other loaders, and the text filter is applied again when TmpW is read
                    // back.
                    gestorTMPW.Acerado();
                    String rawLinReca = "";

                    if (plSinPreparar) {
                        rawLinReca = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,"
                                + "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd,C.fcArtImgFich as Img "
                                + "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                                + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1  "
                                + "WHERE fiTralNum = " + piShRecarga
                                + " and ( (LOWER(A.fcArtDes) like '%" + pcBuscar.toLowerCase() + "%') or (UPPER(A.fcArtDes) like '%" + pcBuscar.toUpperCase() + "%') or (LOWER(A.fcArtCodigo) like '%" + pcBuscar.toLowerCase() + "%') or (UPPER(A.fcArtCodigo) like '%" + pcBuscar.toUpperCase() + "%') )"
                                + " AND TRIM(B.fcTralPreparada) = '0' ";
                        if (plPeso) {
                            rawLinReca = rawLinReca + " AND TRIM(A.fcArtTipArt) = '2' ";
                        }
                        rawLinReca = rawLinReca + OrderBy;

                    } else if (plPreparadas) {
                        rawLinReca = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd,C.fcArtImgFich as Img "
                                + "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                                + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                                + "WHERE fiTralNum = " + piShRecarga
                                + " and ( (LOWER(A.fcArtDes) like '%" + pcBuscar.toLowerCase() + "%') or (UPPER(A.fcArtDes) like '%" + pcBuscar.toUpperCase() + "%') or (LOWER(A.fcArtCodigo) like '%" + pcBuscar.toLowerCase() + "%') or (UPPER(A.fcArtCodigo) like '%" + pcBuscar.toUpperCase() + "%') ) "
                                + " AND TRIM(B.fcTralPreparada) = '1' ";
                        if (plPeso) {
                            rawLinReca = rawLinReca + " AND TRIM(A.fcArtTipArt) = '2' ";
                        }
                        rawLinReca = rawLinReca + OrderBy;
                    } else {
                        rawLinReca = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,"
                                + "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd,C.fcArtImgFich as Img "
                                + "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                                + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                                + "WHERE fiTralNum = " + piShRecarga
                                + " and ( (LOWER(A.fcArtDes) like '%" + pcBuscar.toLowerCase() + "%') "
                                + "or (UPPER(A.fcArtDes) like '%" + pcBuscar.toUpperCase() + "%') "
                                + "or (LOWER(A.fcArtCodigo) like '%" + pcBuscar.toLowerCase() + "%') "
                                + "or (UPPER(A.fcArtCodigo) like '%" + pcBuscar.toUpperCase() + "%') "
                                + ") ";
                        if (plPeso) {
                            rawLinReca = rawLinReca + " AND TRIM(A.fcArtTipArt) = '2' ";
                        }
                        rawLinReca = rawLinReca + OrderBy;
                    }
                    crPRODREAL = db.rawQuery(rawLinReca, null);
                    try {
                        if (crPRODREAL.moveToFirst()) {
                            do {

                                String pcGalba = crPRODREAL.getString(5);
                                int pnPress = crPRODREAL.getInt(6);
                                int pnGane = gestorTMPW.siguienteID();
                                float pndCanLog = crPRODREAL.getFloat(9);
                                int pndUndLog = (int) crPRODREAL.getFloat(10);
                                gestorTMPW.ActuW(pnGane, pcGalba, pnPress, "AcumRecarga", pndCanLog,
                                        0, 0, 0, 0, crPRODREAL.getString(7),
                                        1, pndUndLog, 0, crPRODREAL.getFloat(8),
                                        0);
                            } while (crPRODREAL.moveToNext());
                        }
                        crPRODREAL.close();
                    } catch (Exception ex) {
                        crPRODREAL.close();
                    }
                    // The read-back repeats the text condition on the joined article, so only
                    // matching articles appear even if TmpW held other rows.
                    rawLinReca = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fcWCod, B.fiWPrese,"
                            + "B.fcWTip, B.fdWUndLog, B.fdWCanVen, B.fiWUnd,"
                            + "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,"
                            + "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM,"
                            + "C.fcArtImgFich as Img "
                            + "FROM (Articulos as A INNER JOIN TmpW as B On A.fcArtCodigo = B.fcWCod AND A.fiArtPrese = B.fiWPrese) "
                            + "LEFT OUTER JOIN ARTIMG AS C ON B.fcWCod = C.fcArtImgCod AND B.fiWPrese = C.fiArtImgPrese AND C.fcArtImgPredet=1  "
                            + "WHERE ( (LOWER(A.fcArtDes) like '%" + pcBuscar.toLowerCase() + "%') or (UPPER(A.fcArtDes) like '%" + pcBuscar.toUpperCase() + "%') or (LOWER(A.fcArtCodigo) like '%" + pcBuscar.toLowerCase() + "%') or (UPPER(A.fcArtCodigo) like '%" + pcBuscar.toUpperCase() + "%') ) "
                            + "ORDER BY B.fiTmpW_Ind ";


                    crLINREC = db.rawQuery(rawLinReca, null);

                    Lista_traslin = new ArrayList<TrasLin>();
                    if (crLINREC.moveToFirst()) {

                        do {
                            String pcArticulo = crLINREC.getString(0);
                            String pcGalba = crLINREC.getString(3);
                            int pnPress = crLINREC.getInt(4);
                            float pndUndLog = crLINREC.getInt(8);
                            String pcUndAlm = NombreAgru(crLINREC.getInt(14), piAgAlm, "Und.Alm");
                            String pcUndBas = NombreAgru(crLINREC.getInt(15), piAgBas, "Und.Bas");
                            String pcUndLog = NombreAgru(crLINREC.getInt(16), piAgLog, "Und.Log");
                            String pcUndCom = NombreAgru(crLINREC.getInt(17), piAgCom, "Und.Com");
                            String pcUndCsm = NombreAgru(crLINREC.getInt(18), piAgCsm, "Und.Csm");
                            String hayLote = "0";
                            if (!pcShTipoTRZ.trim().equals("0") && crLINREC.getString(2).trim().equals("1")) {
                                gestorIMP.Acera();
                                String pcGrabaLote = "";
                                // Unlike the other summary paths, this lot search does not apply
                                // the prepared filter and counts lots of every line of the article
                                // and presentation.
                                String rawLineas = "SELECT fiTralLin FROM TrasLin "
                                        + "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga)
                                        + " AND TrasLin.fcTralArti = '" + pcGalba + "' AND TrasLin.fiTralPress = " + pnPress;
                                Cursor crLOTES = db.rawQuery(rawLineas, null);


                                try {
                                    if (crLOTES.moveToFirst()) {

                                        do {

                                            int pnLinea = crLOTES.getInt(0);



                                            String rawLote = "SELECT fcTrzlLote FROM TrasLinTRZ "
                                                    + "WHERE TrasLinTRZ.fiTrzlCod = " + piShRecarga
                                                    + " AND TrasLinTRZ.fiTrzlLin = " + pnLinea;
                                            Cursor crLotes = db.rawQuery(rawLote, null);

                                            if (crLotes.moveToFirst()) {

                                                do {
                                                    pcGrabaLote = crLotes.getString(0);
                                                    gestorIMP.GrabaLote(pcGrabaLote);


                                                } while (crLotes.moveToNext());

                                            }

                                            crLotes.close();


                                        } while (crLOTES.moveToNext());
                                    }
                                    crLOTES.close();

                                } catch (Exception e) {
                                    crLOTES.close();
                                }

                                int piUnLotes = gestorIMP.CuentaLotes();

                                if (piUnLotes == 1) {
                                    hayLote = "LOTE(" + pcGrabaLote.trim() + ")";
                                } else {
                                    if (piUnLotes == 0)
                                        hayLote = "1";
                                    else
                                        hayLote = "MAS";
                                }

                            }

                            oTrasLin = new TrasLin(piShRecarga, 0, crLINREC.getString(3), crLINREC.getInt(4), pcArticulo
                                    , "", crLINREC.getString(5), crLINREC.getFloat(6), crLINREC.getFloat(7)
                                    , pndUndLog, piShDeciCan, crLINREC.getString(19), hayLote,

                                    crLINREC.getFloat(9), crLINREC.getFloat(10), crLINREC.getFloat(11), crLINREC.getFloat(12), crLINREC.getFloat(13), pcUndAlm, pcUndBas, pcUndLog, pcUndCom, pcUndCsm);
                            Lista_traslin.add(oTrasLin);
                        } while (crLINREC.moveToNext());
                    }
                    crLINREC.close();
                    int pnPreparar=0;
                    if (plPreparadas) {
                        pnPreparar =1;
                    }
                    if (plSinPreparar) {
                        pnPreparar =2;
                    }
                    adapter = new LinRecaListAdapter(getActivity(), Lista_traslin,pnPreparar,plSimple);

                }
            } catch (Exception ex) {
                // doInBackground runs off the main thread, so the toast has to be posted to it
                // through runOnUiThread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast1 = Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                        toast1.show();
                    }
                });
            }
            return null;
        }

        private void publishProgress(int progreso) {
        }

        /**
         * Runs on the main thread: attaches the adapter built in the background, updates the check
         * box from plHayPeso, restores the scroll and reattaches the handlers.
         */
        @Override
        protected void onPostExecute(Integer startId) {

            // Clase Adaptadora que se utilizara en el listado de objetos
            lvLinRec.setAdapter(adapter);
            if (plHayPeso) {
                chkPeso.setVisibility(View.VISIBLE);
            } else {
                chkPeso.setVisibility(View.GONE);
            }

            lvLinRec.setSelectionFromTop(piPosition, piOffset);
            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                                    @Override
                                                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                                                        piPosition = lvLinRec.getFirstVisiblePosition();
                                                        View v = lvLinRec.getChildAt(0);
                                                        piOffset = (v == null) ? 0 : v.getTop();

                                                        LinRecaListAdapter albaAdap = (LinRecaListAdapter) parent.getAdapter();
                                                        piLinea = albaAdap.getLinea(position);
                                                        pcArticulo = albaAdap.getArticulo(position);
                                                        piPress = albaAdap.getPress(position);
                                                        if (pcShLicencia.trim().equals("DRT")) {
                                                            DialogoMODF("Modificacion", "MODIFICACION NO PERMITIDA", "Para modificar introduzca la clave", true, 4);
                                                            if (plResul) {
                                                                DialogAnu();
                                                            }
                                                        } else {
                                                            DialogAnu();
                                                        }

                                                        return true;
                                                    }
                                                }
            );




            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view,
                                                                        int position, long id) {
                                                    if (!plResum) {
                                                        piPosition = position;
                                                        View v = lvLinRec.getChildAt(0);
                                                        piOffset = (v == null) ? 0 : v.getTop();
                                                        LinRecaListAdapter albaAdap = (LinRecaListAdapter) parent.getAdapter();
                                                        piLinea = albaAdap.getLinea(position);
                                                        pcArticulo = albaAdap.getArticulo(position);
                                                        piPress = albaAdap.getPress(position);

                                                        mllamar.ModificaLin(piShRecarga,piLinea);

                                                    } else {
                                                        Aviso("Desglosar lineas para modificar");
                                                    }
                                                }

                                            }
            );

        }
    }

    /**
     * Main background reload used by the buttons, the check box, DialogAnu and an empty search:
     * shows a progress dialog, builds Lista_traslin off the main thread using the same queries and
     * rules as CargaLineasRecarga, then binds the list on the main thread.
     */
    private class CargarLineasRecarga extends AsyncTask<String, Float, Integer> {

        /**
         * The dialog cannot be cancelled, which blocks the screen until onPostExecute dismisses
         * it.
         */
        protected void onPreExecute() {

            // Se muestra en EL HILO PRINCIPAL
            dialog.setMessage("Cargando Lineas....");
            dialog.setTitle("Progreso");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.show();

        }

        /**
         * Only builds Lista_traslin and may set plHayPeso; the adapter and views are left to
         * onPostExecute.
         */
        protected Integer doInBackground(String... v) {
            // TRABAJO EN SEGUNDO PLANO
            try {


                String OrderBy;
                if (piOrden == 1) {
                    OrderBy = " ORDER BY A.fcArtCodigo, A.fiArtPrese ";
                } else if (piOrden == 2) {
                    OrderBy = " ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese ";
                } else if (piOrden == 3) {
                    OrderBy = " ORDER BY A.fiArtFam , A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese   ";
                } else if (piOrden == 4) {
                    OrderBy = " ORDER BY A.fiArtDiv , A.fcArtDes , A.fcArtCodigo, A.fiArtPrese ";
                } else if (piOrden == 5) {
                    OrderBy = " ORDER BY B.fiTralLin ";
                } else if (piOrden == 6) {
                    OrderBy = " ORDER BY A.fiArtSecc  , A.fcArtDes , A.fcArtCodigo, A.fiArtPrese  ";
                } else {
                    OrderBy = " ORDER BY B.fiTralLin ";
                }

                String rawQuery = "";
                String pcPrepa = "1"; // Todas las lineas
                if (plResum) {
                    gestorTMPW.Acerado();


                    if (plSinPreparar) {
                        rawQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,"
                                + "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd,"
                                + "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fiArtSecc, A.fcArtTipArt "
                                + "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                                + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                                + "WHERE B.fiTralNum = " + piShRecarga + " AND TRIM(B.fcTralPreparada) = '0' ";
                        if (plPeso) {
                            rawQuery = rawQuery + " AND TRIM(A.fcArtTipArt) = '2'";
                        }
                        pcPrepa = "0";
                    } else {
                        if (plPreparadas) {
                            rawQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,"
                                    + "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd,"
                                    + "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fiArtSecc, A.fcArtTipArt "
                                    + "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                                    + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                                    + "WHERE B.fiTralNum = " + piShRecarga + " AND TRIM(B.fcTralPreparada) = '1' ";
                            if (plPeso) {
                                rawQuery = rawQuery + " AND TRIM(A.fcArtTipArt) = '2'";
                            }
                        } else {
                            rawQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,"
                                    + "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd,"
                                    + "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fiArtSecc, A.fcArtTipArt "
                                    + "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                                    + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                                    + "WHERE B.fiTralNum = " + piShRecarga;
                            if (plPeso) {
                                rawQuery = rawQuery + " AND TRIM(A.fcArtTipArt) = '2'";
                            }
                        }
                    }
                    rawQuery = rawQuery + OrderBy;

                    Cursor crPRODREAL = db.rawQuery(rawQuery, null);
                    try {
                        if (crPRODREAL.moveToFirst()) {
                            do {

                                String pcGalba = crPRODREAL.getString(5);
                                int pnPress = crPRODREAL.getInt(6);
                                int pnGane = gestorTMPW.siguienteID();
                                float pndCanLog = crPRODREAL.getFloat(9);
                                int pndUndLog = (int) crPRODREAL.getFloat(10);
                                gestorTMPW.ActuW(pnGane, pcGalba, pnPress, "AcumRecarga", pndCanLog,
                                        0, 0, 0, 0, crPRODREAL.getString(7),
                                        1, pndUndLog, 0, crPRODREAL.getFloat(8),
                                        0);
                                // Column 15 is A.fcArtTipArt; only the all-lines filter can turn
                                // plHayPeso on.
                                if (crPRODREAL.getString(15).trim().equals("2")) {
                                    if (plTodas) {
                                        plHayPeso = true;
                                    }
                                }
                            } while (crPRODREAL.moveToNext());
                        }
                        crPRODREAL.close();
                    } catch (Exception ex) {
                        crPRODREAL.close();
                    }

                    rawQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fcWCod, B.fiWPrese,"
                            + "B.fcWTip, B.fdWUndLog, B.fdWCanVen, B.fiWUnd,"
                            + "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,"
                            + "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM,"
                            + "C.fcArtImgFich as Img "
                            + "FROM (Articulos as A INNER JOIN TmpW as B On A.fcArtCodigo = B.fcWCod AND A.fiArtPrese = B.fiWPrese) "
                            + "LEFT OUTER JOIN ARTIMG AS C ON B.fcWCod = C.fcArtImgCod AND B.fiWPrese = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                            + "ORDER BY B.fiTmpW_Ind ";

                    crLINREC = db.rawQuery(rawQuery, null);

                    // A new list rather than clear(), so the adapter on screen is not altered
                    // while this thread fills it.
                    Lista_traslin = new ArrayList<TrasLin>();
                    if (crLINREC.moveToFirst()) {

                        do {
                            String pcArticulo = crLINREC.getString(0);
                            String pcGalba = crLINREC.getString(3);
                            int pnPress = crLINREC.getInt(4);
                            float pndUndLog = crLINREC.getInt(8);
                            String pcUndAlm = NombreAgru(crLINREC.getInt(14), piAgAlm, "Und.Alm");
                            String pcUndBas = NombreAgru(crLINREC.getInt(15), piAgBas, "Und.Bas");
                            String pcUndLog = NombreAgru(crLINREC.getInt(16), piAgLog, "Und.Log");
                            String pcUndCom = NombreAgru(crLINREC.getInt(17), piAgCom, "Und.Com");
                            String pcUndCsm = NombreAgru(crLINREC.getInt(18), piAgCsm, "Und.Csm");
                            String hayLote = "0";
                            if (!pcShTipoTRZ.trim().equals("0") && crLINREC.getString(2).trim().equals("1")) {
                                gestorIMP.Acera();
                                String pcGrabaLote = "";
                                String rawLineas = "";
                                if (plSinPreparar) {
                                    rawLineas = "SELECT fiTralLin FROM TrasLin "
                                            + "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga)
                                            + " AND TrasLin.fcTralArti = '" + pcGalba + "' AND TrasLin.fiTralPress = " + pnPress
                                            + " AND TRIM(TrasLin.fcTralPreparada) = '0' ";
                                } else if (plPreparadas) {
                                    rawLineas = "SELECT fiTralLin FROM TrasLin "
                                            + "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga)
                                            + " AND TrasLin.fcTralArti = '" + pcGalba + "' AND TrasLin.fiTralPress = " + pnPress
                                            + " AND TRIM(TrasLin.fcTralPreparada) = '1' ";
                                } else {
                                    rawLineas = "SELECT fiTralLin FROM TrasLin "
                                            + "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga)
                                            + " AND TrasLin.fcTralArti = '" + pcGalba + "' AND TrasLin.fiTralPress = " + pnPress;
                                }

                                Cursor crLOTES = db.rawQuery(rawLineas, null);


                                try {
                                    if (crLOTES.moveToFirst()) {

                                        do {

                                            int pnLinea = crLOTES.getInt(0);



                                            String rawLote = "SELECT fcTrzlLote FROM TrasLinTRZ "
                                                    + "WHERE TrasLinTRZ.fiTrzlCod = " + piShRecarga
                                                    + " AND TrasLinTRZ.fiTrzlLin = " + pnLinea;
                                            Cursor crLotes = db.rawQuery(rawLote, null);

                                            if (crLotes.moveToFirst()) {

                                                do {
                                                    pcGrabaLote = crLotes.getString(0);
                                                    gestorIMP.GrabaLote(pcGrabaLote);


                                                } while (crLotes.moveToNext());

                                            }

                                            crLotes.close();


                                        } while (crLOTES.moveToNext());
                                    }
                                    crLOTES.close();

                                } catch (Exception e) {
                                    crLOTES.close();
                                }

                                int piUnLotes = gestorIMP.CuentaLotes();

                                if (piUnLotes == 1) {
                                    hayLote = "LOTE(" + pcGrabaLote.trim() + ")";
                                } else {
                                    if (piUnLotes == 0)
                                        hayLote = "1";
                                    else
                                        hayLote = "MAS";
                                }

                            }

                            oTrasLin = new TrasLin(piShRecarga, 0, crLINREC.getString(3), crLINREC.getInt(4), pcArticulo
                                    , "", crLINREC.getString(5), crLINREC.getFloat(6), crLINREC.getFloat(7)
                                    , pndUndLog, piShDeciCan, crLINREC.getString(19), hayLote,

                                    crLINREC.getFloat(9), crLINREC.getFloat(10), crLINREC.getFloat(11), crLINREC.getFloat(12), crLINREC.getFloat(13), pcUndAlm, pcUndBas, pcUndLog, pcUndCom, pcUndCsm, pcPrepa);
                            Lista_traslin.add(oTrasLin);
                        } while (crLINREC.moveToNext());
                    }
                    crLINREC.close();
                } else {
                    // Detail path with the prepared and weight filters; column 24 below is
                    // A.fcArtTipArt.
                    if (plSinPreparar) {
                        rawQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,"
                                + "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd,"
                                + "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,"
                                + "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM,"
                                + "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fcArtTipArt "
                                + "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                                + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                                + "WHERE fiTralNum = " + piShRecarga + "  AND TRIM(B.fcTralPreparada) = '0' ";
                        if (plPeso) {
                            rawQuery = rawQuery + " AND TRIM(A.fcArtTipArt) = '2'";
                        }
                    } else if (plPreparadas) {
                        rawQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,"
                                + "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd,"
                                + "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,"
                                + "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM,"
                                + "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fcArtTipArt "
                                + "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                                + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                                + "WHERE fiTralNum = " + piShRecarga + "  AND TRIM(B.fcTralPreparada) = '1' ";
                        if (plPeso) {
                            rawQuery = rawQuery + " AND TRIM(A.fcArtTipArt) = '2'";
                        }
                    } else {
                        rawQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,"
                                + "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd,"
                                + "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,"
                                + "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM,"
                                + "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fcArtTipArt "
                                + "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                                + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                                + "WHERE fiTralNum = " + piShRecarga;
                        if (plPeso) {
                            rawQuery = rawQuery + " AND TRIM(A.fcArtTipArt) = '2' ";
                        }
                    }

                    rawQuery = rawQuery + OrderBy;


                    crLINREC = db.rawQuery(rawQuery, null);

                    Lista_traslin = new ArrayList<TrasLin>();
                    if (crLINREC.moveToFirst()) {
                        do {
                            String pcArticulo = crLINREC.getString(0);
                            String pcUndAlm = NombreAgru(crLINREC.getInt(16), piAgAlm, "Und.Alm");
                            String pcUndBas = NombreAgru(crLINREC.getInt(17), piAgBas, "Und.Bas");
                            String pcUndLog = NombreAgru(crLINREC.getInt(18), piAgLog, "Und.Log");
                            String pcUndCom = NombreAgru(crLINREC.getInt(19), piAgCom, "Und.Com");
                            String pcUndCsm = NombreAgru(crLINREC.getInt(20), piAgCsm, "Und.Csm");

                            String hayLote = "0";
                            if (!pcShTipoTRZ.trim().equals("0") && crLINREC.getString(2).trim().equals("1")) {
                                String rawLote = "SELECT fcTrzlLote FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + piShRecarga + " AND TrasLinTRZ.fiTrzlLin = " + crLINREC.getInt(4);
                                String pcGrabaLote = "";

                                Cursor crLOTES = db.rawQuery(rawLote, null);
                                int piUnLotes = 0;
                                if (crLOTES.moveToFirst()) {
                                    do {
                                        pcGrabaLote = crLOTES.getString(0);
                                        piUnLotes++;

                                    } while (crLOTES.moveToNext());
                                }
                                crLOTES.close();

                                if (piUnLotes == 1) {
                                    hayLote = "LOTE(" + pcGrabaLote.trim() + ")";
                                } else {
                                    if (piUnLotes == 0)
                                        hayLote = "1";
                                    else
                                        hayLote = "MAS";
                                }

                            }

                            oTrasLin = new TrasLin(piShRecarga, crLINREC.getInt(4), crLINREC.getString(5), crLINREC.getInt(6), pcArticulo,
                                    "", crLINREC.getString(7), crLINREC.getFloat(8), crLINREC.getFloat(9),
                                    crLINREC.getFloat(10), piShDeciCan, crLINREC.getString(21), hayLote,
                                    crLINREC.getFloat(11), crLINREC.getFloat(12), crLINREC.getFloat(13), crLINREC.getFloat(14), crLINREC.getFloat(15),
                                    pcUndAlm, pcUndBas, pcUndLog, pcUndCom, pcUndCsm);
                            Lista_traslin.add(oTrasLin);
                            if (crLINREC.getString(24).trim().equals("2")) {
                                if (plTodas) {
                                    plHayPeso = true;
                                }
                            }
                        } while (crLINREC.moveToNext());
                    }
                    crLINREC.close();
                }

            } catch (Exception ex) {
                // Errors are shown on the main thread; the list keeps whatever rows were added
                // before the failure, and onPostExecute still runs.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast1 = Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                        toast1.show();
                    }
                });
            }
            return null;

        }

        /**
         * A private helper with an int parameter, separate from AsyncTask's own publishProgress;
         * it sets the bar directly, so it has to run on the main thread.
         */
        private void publishProgress(int progreso) {
            dialog.setProgress(progreso);
        }

        /**
         * Closes the progress dialog, builds the adapter on the main thread from the list filled
         * in the background, updates the check box, restores the scroll and reattaches the tap and
         * long-press handlers.
         */
        protected void onPostExecute(Integer startId) {
            // PARTE FINAL EN EL HILO PRINCIPAL
            dialog.dismiss();

            int pnPreparar=0;
            if (plPreparadas) {
                pnPreparar =1;
            }
            if (plSinPreparar) {
                pnPreparar =2;
            }
            // Mode 0 all, 1 prepared, 2 unprepared, and plSimple as read from the preferences.
            adapter = new LinRecaListAdapter(getActivity(), Lista_traslin,pnPreparar,plSimple);
            lvLinRec.setAdapter(adapter);
            if (plHayPeso) {
                chkPeso.setVisibility(View.VISIBLE);
            } else {
                chkPeso.setVisibility(View.GONE);
            }
            lvLinRec.setSelectionFromTop(piPosition, piOffset);

            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                                    @Override
                                                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                                                        piPosition = lvLinRec.getFirstVisiblePosition();
                                                        View v = lvLinRec.getChildAt(0);
                                                        piOffset = (v == null) ? 0 : v.getTop();

                                                        LinRecaListAdapter albaAdap = (LinRecaListAdapter) parent.getAdapter();
                                                        piLinea = albaAdap.getLinea(position);
                                                        pcArticulo = albaAdap.getArticulo(position);
                                                        piPress = albaAdap.getPress(position);
                                                        if (pcShLicencia.trim().equals("DRT")) {
                                                            DialogoMODF("Modificacion", "MODIFICACION NO PERMITIDA", "Para modificar introduzca la clave", true, 4);
                                                            if (plResul) {
                                                                DialogAnu();
                                                            }
                                                        } else {
                                                            DialogAnu();
                                                        }
                                                        return true;
                                                    }
                                                }
            );




            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view,
                                                                        int position, long id) {
                                                    if (!plResum) {
                                                        piPosition = position;
                                                        View v = lvLinRec.getChildAt(0);
                                                        piOffset = (v == null) ? 0 : v.getTop();
                                                        LinRecaListAdapter albaAdap = (LinRecaListAdapter) parent.getAdapter();
                                                        piLinea = albaAdap.getLinea(position);
                                                        pcArticulo = albaAdap.getArticulo(position);
                                                        piPress = albaAdap.getPress(position);

                                                        mllamar.ModificaLin(piShRecarga,piLinea);

                                                    } else {
                                                        Aviso("Desglosar lineas para modificar");
                                                    }
                                                }

                                            }
            );

            OcultaTeclado();

        }
    }





}
