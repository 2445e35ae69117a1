/*
 * Lists the preload (Precarga) lines joined to their articles and default images, and lets the
 * user narrow them by text, hide lines with zero quantity, open a line for modification, or delete
 * it after confirmation. onCreateView opens one writable database and builds the gestor helpers on
 * it. It then loads General, the grouping names, the agent and a date-based fallback password, all
 * of which the list code and dialogs later read. Editing and deleting depend on the character at
 * index 40 of the agent's VAR string. Without that flag, DialogoMODF shows a password dialog and
 * blocks by running a nested Looper, leaving its answer in plResul. The host activity must
 * implement llamadasActivity, which receives the navigation calls.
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

import quaritix.adapters.LinPrecaLisAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorPrecarga;
import quaritix.bbdd.GestorTmpW;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.Precarga;

public class FrmLineasPrecarga extends Fragment {

    /**
     * Static, so every instance shares the values from the last newInstance call that had a
     * bundle. piShDeciCan is passed into each Precarga built for the list.
     */
    private static int piShDeciCan = 0, piShDeciDto=0, piShDeciPre=0, piShDeciPv=0;

    /**
     * Host activity callback, stored by onAttach and used by Salir, item clicks and onViewCreated.
     */
    llamadasActivity mllamar;

    /**
     * Filled in onCreateView from gestorPRE.HayLineas(); when true, onViewCreated asks the host to
     * move to the lines screen.
     */
    private boolean plTieneLineas;

    private LinearLayout lyIni;
    private Button btnPlus, btnSalir;
    /**
     * piPosition/piOffset hold the scroll state that setSelectionFromTop restores after each
     * reload. piPress is the presentation of the pressed line. The piAg* fields are the default
     * grouping codes from General that NombreAgru falls back to.
     */
    private int piPosition, piOffset, piPress, piAgAlm, piAgBas, piAgCom, piAgLog, piAgCsm;
    private ListView lvLinRec;
    private SearchView mSearchView;
    private String pcArticulo, pcTxtBuscar,pcPASS,pcResp;
    /**
     * Grouping names indexed by grouping code; slots 0..99, filled by CargaAgrupaciones, with
     * missing codes left null.
     */
    private String[] pcNomAgru;
    private Agente oAgente;
    private General oGeneral;
    private GestorBD myBDAdapter;
    private Precarga oPre;
    private GestorAgente gestorAGE;
    private GestorGeneral gestorGEN;
    private SQLiteDatabase db;
    private GestorPrecarga gestorPRE;
    private GestorTmpW gestorTMPW;
    /**
     * customDialog is the delete confirmation; customDialog2 is the message/password dialog, and
     * DialogoMODF dismisses it before opening a new one.
     */
    private Dialog customDialog = null,customDialog2 = null;
    /**
     * Created only for blocking dialogs; any message it receives throws, which ends the nested
     * Looper.loop in DialogoMODF.
     */
    private Handler handler=null;
    /**
     * Answer of the last blocking DialogoMODF, read by the list listeners right after that call
     * returns.
     */
    private boolean plResul;
    /**
     * One list reused by every load: cleared, refilled and handed to a new adapter each time.
     */
    private ArrayList<Precarga> Lista_pre= new ArrayList<Precarga>();
    private Cursor crLINREC;
    private TextView lblTitu;
    /**
     * When true, lines whose fdPreCan and fdPreUnd are both 0 are left out of the list; toggled by
     * Plus.
     */
    private boolean plResum=false;

    // los fragmentos deben ser creados con newInstance,
    //  pasando como argumento cualquier dato que se vaya a utilizar
    public static FrmLineasPrecarga newInstance(Bundle oBundle, int kk) {
        FrmLineasPrecarga myFragment = new FrmLineasPrecarga();
        // Keys DeciCan, DeciPre, DeciDto and DeciPv fill the static decimal fields; with a null
        // bundle those fields keep their previous values (0 before any bundle).
        if (oBundle!=null) {// se puede comprobar a null, por si llamada sin el uso de parametros
            myFragment.setArguments(oBundle);
            // cargar variables    uno a uno
            piShDeciCan = oBundle.getInt("DeciCan");
            piShDeciPre = oBundle.getInt("DeciPre");
            piShDeciDto = oBundle.getInt("DeciDto");
            piShDeciPv = oBundle.getInt("DeciPv");
        }
        return myFragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A host that does not implement llamadasActivity fails at attach time with a
        // RuntimeException; otherwise the callback is kept in mllamar.
        try {   // utilizamos este fragment para comunicar con el activity
            // con una interfaz, listener o callback
            if (!(activity instanceof llamadasActivity)) {
                throw new RuntimeException(activity.toString()
                        + " must implement OnFragmentInteractionListener");
            } else {
                mllamar = (llamadasActivity) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " se debe implementar PintarListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pantalla_lineasrecarga, container, false);
        // Sets the ActionBar title of the host activity.
        getActivity().setTitle("Lineas Precarga");// titulo en ActionBar
        // Needed so onCreateOptionsMenu runs; the search view and its listeners are only wired
        // there.
        setHasOptionsMenu(true);


        //  ----------------- cargar valores iniciales  --------------------------
        // Leemos el elemento a mostrar
        lyIni=(LinearLayout) rootView.findViewById(R.id.lyIni);//view raiz
        lvLinRec=(ListView) rootView.findViewById(R.id.lvlineasPed);
        lblTitu=(TextView) rootView.findViewById(R.id.lblTitu) ;
        lblTitu.setText("Lineas precarga");
        btnPlus=(Button) rootView.findViewById(R.id.btnPlus);
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Plus();
            }
        });
        btnSalir=(Button) rootView.findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving is delegated to the host through Volver.
                mllamar.Volver();
            }
        });

        // cargamos Variables para la consulta
        pcTxtBuscar="";

        // creamos objetos necesarios
        AbrirBD(); // abre bbdd
        // All gestors share the single db handle opened by AbrirBD, so they must be built after
        // it.
        gestorGEN= new GestorGeneral(db);
        gestorPRE= new GestorPrecarga(db);
        gestorTMPW=new GestorTmpW(db);
        gestorAGE=new GestorAgente(db);

        // leemos valores necesarios de diferentes tablas
        CargaGenerales(); // cargamos parámetros
        // These reads require CargaGenerales to have set oGeneral.
        piAgAlm=oGeneral.getAgAlm();
        piAgBas=oGeneral.getAgBas();
        piAgLog=oGeneral.getAgLog();
        piAgCom=oGeneral.getAgCom();
        piAgCsm=oGeneral.getAgCsm();

        // Grouping names must be loaded before any list build, because NombreAgru reads pcNomAgru.
        // CargaAgente reads oGeneral.getAge(), so it has to follow CargaGenerales.
        CargaAgrupaciones(); // cargamos Nombres de las diferente agrupaciones
        CargaAgente();

        // Builds pcPASS, the fallback password DialogoMODF compares against when General has no
        // key.
        ClaveFecha();

        // --------------------------------------------------------------------------------
        plTieneLineas=gestorPRE.HayLineas();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the handle that onCreateView opened; each new view opens its own.
        if (db != null) { db.close(); }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Runs after onCreateView has set plTieneLineas, so a preload that already has lines sends
        // the host to the lines screen.
        if (plTieneLineas){mllamar.MoveraLineas();}
    }

    /**
     * Reopens the fragment's database into db only when the given handle is null; with a non-null
     * handle nothing happens.
     */
    public void DibujaLinea(SQLiteDatabase dbb) {
        try{
            if (dbb==null){ AbrirBD();}
        } catch (Exception e) {
            Toast.makeText(getActivity(),e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills pcNomAgru from Agrupaciones. Only codes below 100 are stored; later rows with the same
     * code overwrite earlier ones, and any exception ends the load silently.
     */
    private void CargaAgrupaciones() {
        Cursor mCursor=null;
        int iiCod;

        try {
            pcNomAgru= new String[100];

            mCursor = db.rawQuery("SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones" ,null);
            if (mCursor.moveToFirst()){
                do{
                    iiCod=mCursor.getInt(0) ;
                    if (iiCod<100){
                        pcNomAgru[iiCod]=mCursor.getString(1) ;
                    }
                } while (mCursor.moveToNext());
            }
            mCursor.close();
        }catch (Exception ex) {

        }
    }

    /**
     * Loads every preload line, applies the plResum filter, rebinds the ListView and installs the
     * click listeners. CargarLineasPrecaBusqueda repeats the same code with a WHERE clause, so
     * changes must be made in both.
     */
    private void CargarLineasPreca() {
        try {
            boolean plPintar;
            String pcDesc,pcRef;
            float pdCan,pdUnd;
            String pcVar1,pcVar2,pcVar3,pcVar4,pcVar5;

            // The inner join keeps only preload rows whose article code and presentation match an
            // Articulos row. The left join adds the default image file name as column 19, or null
            // when there is none. Columns 14..18 are the article's own grouping codes.
            crLINREC =db.rawQuery("SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fcPreArti, B.fiPrePress," +
                    "B.fcPreTipArt, B.fdPreCanLog, B.fdPreCan, B.fdPreUnd," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM," +
                    " C.fcArtImgFich as Img " +
                    "FROM (Articulos as A" +
                    " INNER JOIN Precarga as B On A.fcArtCodigo = B.fcPreArti AND A.fiArtPrese = B.fiPrePress) " +
                    "LEFT OUTER JOIN ARTIMG AS C ON B.fcPreArti = C.fcArtImgCod AND B.fiPrePress = C.fiArtImgPrese AND C.fcArtImgPredet=1" ,null);
            Lista_pre.clear();
            if (crLINREC.moveToFirst()){
                do{
                    pcDesc =crLINREC.getString(0);
                    pcRef=crLINREC.getString(1);

                    pdUnd=crLINREC.getFloat(8);
                    pdCan=crLINREC.getFloat(7);
                    plPintar=true;
                    // Example: with plResum true, a row with fdPreCan 0 and fdPreUnd 0 is skipped,
                    // while one with fdPreCan 0 and fdPreUnd 2 is shown.
                    if (plResum && pdUnd==0 && pdCan==0){
                        plPintar=false;
                    }

                    if (plPintar){
                        // Each unit kind gets a label: the article's grouping code, or the General
                        // default when that code is 0, mapped to its name; otherwise the literal
                        // label given.
                        pcVar1=NombreAgru(crLINREC.getInt(14),piAgAlm,"Und.Alm");
                        pcVar2=NombreAgru(crLINREC.getInt(15),piAgBas,"Und.Bas");
                        pcVar3=NombreAgru(crLINREC.getInt(16),piAgLog,"Und.Log");
                        pcVar4=NombreAgru(crLINREC.getInt(17),piAgCom,"Und.Com");
                        pcVar5=NombreAgru(crLINREC.getInt(18),piAgCsm,"Und.Csm");

                        // Built from columns 3, 4, 5, 6, 7 and 8, the decimal count, the image
                        // name (19), the literal "0", the factors in columns 9..13 and the five
                        // grouping labels.
                        oPre=new Precarga(crLINREC.getString(3),crLINREC.getInt(4),
                                pcDesc,pcRef,
                                crLINREC.getString(5),crLINREC.getFloat(6),
                                crLINREC.getFloat(7),pdUnd,
                                piShDeciCan , crLINREC.getString(19), "0",
                                crLINREC.getFloat(9),crLINREC.getFloat(10),crLINREC.getFloat(11),
                                crLINREC.getFloat(12),crLINREC.getFloat(13),
                                pcVar1,pcVar2,pcVar3,pcVar4,pcVar5 );

                        Lista_pre.add(oPre);
                    }

                } while (crLINREC.moveToNext());

            }
            crLINREC.close();

            // A new adapter over the shared list. setSelectionFromTop then puts back the saved row
            // and pixel offset so the reload does not jump to the top.
            LinPrecaLisAdapter adapter = new LinPrecaLisAdapter(getActivity(), Lista_pre);
            lvLinRec.setAdapter(adapter);
            lvLinRec.setSelectionFromTop(piPosition, piOffset);

            // pulsación larga: anular la línea
            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                    //Obtener posicion del List
                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View viewww = lvLinRec.getChildAt(0);
                    piOffset = (viewww == null) ? 0 : viewww.getTop();
                    //-----------------------------------------------------------------

                    LinPrecaLisAdapter xasd = (LinPrecaLisAdapter) parent.getAdapter();

                    // Article code and presentation are kept in fields because BorraLinea reads
                    // them later from DialogAnu.
                    pcArticulo = xasd.getArticulo(position);
                    piPress = xasd.getPress(position);

                    // The permission flag is the single character at index 40 of the agent's VAR,
                    // so VAR must be at least 41 characters long.
                    if (oAgente.getVAR().substring(40, 41).equals("1")) { //comprobar modificar precarga

                        // For the DRT licence, a preload that gestorPRE reports as sent cannot
                        // lose lines; the user is only warned.
                        if (FrmStart.cshLicencia.equals("DRT")) { // Es usuario Desatendido
                            if (gestorPRE.PreEnviada()) {
                                Aviso("Debe actualizar la precarga y realizar una nueva");
                            } else {
                                DialogAnu();
                            }
                        } else {
                            DialogAnu();
                        }

                    }else{    // si no tiene permiso pos desactivado
                        // Blocks until the dialog is closed. Because nTipo is 4, Si only appears
                        // once the correct key is typed, so plResul is true only after a valid
                        // key.
                        DialogoMODF("Modificacion","MODIFICACION NO PERMITIDA",
                                "Para modificar introduzca la clave",
                                true,4);
                        if (plResul){
                            DialogAnu();
                        }

                    }

                    // Returning true consumes the long press, so onItemClick does not also fire
                    // for the same touch.
                    return true;
                }

            });

            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // modificar
                    if (oAgente.getVAR().substring(40, 41).trim().equals("1")) {
                        // Unlike the long press, this saves the tapped row as the position, paired
                        // with the first child's offset.
                        piPosition = position;
                        View view_ = lvLinRec.getChildAt(0);
                        piOffset = (view_ == null) ? 0 : view_.getTop();
                        //-----------------------------------------------------------------

                        LinPrecaLisAdapter xasd = (LinPrecaLisAdapter) parent.getAdapter();

                        pcArticulo = xasd.getArticulo(position);
                        piPress = xasd.getPress(position);
                        // The host opens the modification screen for this article and
                        // presentation.
                        mllamar.ModificaLin(pcArticulo, piPress);
                    }else{
                        // si no tiene permiso por desactivado
                        DialogoMODF("Modificacion","MODIFICACION NO PERMITIDA",
                                "Para modificar introduzca la clave",
                                true,4);
                        if (plResul){
                            piPosition = position;
                            View view_ = lvLinRec.getChildAt(0);
                            piOffset = (view_ == null) ? 0 : view_.getTop();
                            //-----------------------------------------------------------------

                            LinPrecaLisAdapter xasd = (LinPrecaLisAdapter) parent.getAdapter();

                            pcArticulo = xasd.getArticulo(position);
                            piPress = xasd.getPress(position);
                            mllamar.ModificaLin(pcArticulo, piPress);
                        }

                    }
                }
            });

        }
        catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Runs after every reload, whether or not it failed.
        OcultaTeclado(); //Salta siempre el teclado
}

    /**
     * Toggles hiding of zero-quantity lines and swaps the button image. It always reloads the
     * unfiltered list, so any current search text is not reapplied.
     */
    private void Plus() {
        if (!plResum) {
            plResum=true;
            btnPlus.setBackground(getResources().getDrawable(R.drawable.efecto_desglosar));
        }else {
            plResum=false;
            btnPlus.setBackground(getResources().getDrawable(R.drawable.efecto_agrupar));
        }
        CargarLineasPreca();
    }

    public void CargarLineasPrecaBusqueda(String pcValor) {
        try {
            String pcSQL ;
            boolean plPintar;
            String pcDesc,pcRef;
            float pdCan,pdUnd;
            String pcVar1,pcVar2,pcVar3,pcVar4,pcVar5;

            // Blank input becomes "%", so the patterns become "%%%" and every joined line matches.
            if (pcValor.trim().equals("")){
                pcValor="%";
            }

            pcSQL="SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fcPreArti, B.fiPrePress," +
                    "B.fcPreTipArt, B.fdPreCanLog, B.fdPreCan,B.fdPreUnd," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, " +
                    "C.fcArtImgFich as Img " +
                    "FROM (Articulos as A" +
                    " INNER JOIN Precarga as B On A.fcArtCodigo = B.fcPreArti AND A.fiArtPrese = B.fiPrePress) " +
                    "LEFT OUTER JOIN ARTIMG AS C ON B.fcPreArti = C.fcArtImgCod AND B.fiPrePress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                     " WHERE "+
                    " ( " +
                    "(LOWER(A.fcArtDes) like ?)"+
                    " or (UPPER(A.fcArtDes) like ?)"+
                    " or (LOWER(A.fcArtCodigo) like ?)"+
                    " or (UPPER(A.fcArtCodigo) like ?)"+
                    " )";

            // The value is bound as parameters, never spliced into the SQL. Example: "ab" is
            // matched as "%ab%" and "%AB%" against both the description and the article code.
            crLINREC=db.rawQuery(pcSQL,new String[]{
                    "%"+ pcValor.toLowerCase()+"%",
                    "%"+ pcValor.toUpperCase()+"%",
                    "%"+ pcValor.toLowerCase()+"%",
                    "%"+ pcValor.toUpperCase()+"%"});

            Lista_pre.clear();
            if (crLINREC.moveToFirst()){
                do{
                    pcDesc =crLINREC.getString(0);
                    pcRef=crLINREC.getString(1);

                    pdUnd=crLINREC.getFloat(8);
                    pdCan=crLINREC.getFloat(7);
                    plPintar=true;
                    // Same zero-quantity filter as in CargarLineasPreca.
                    if (plResum == true && pdUnd==0 && pdCan==0){
                        plPintar=false;
                    }

                    if (plPintar== true){
                        pcVar1=NombreAgru(crLINREC.getInt(14),piAgAlm,"Und.Alm");
                        pcVar2=NombreAgru(crLINREC.getInt(15),piAgBas,"Und.Bas");
                        pcVar3=NombreAgru(crLINREC.getInt(16),piAgLog,"Und.Log");
                        pcVar4=NombreAgru(crLINREC.getInt(17),piAgCom,"Und.Com");
                        pcVar5=NombreAgru(crLINREC.getInt(18),piAgCsm,"Und.Csm");

                        oPre=new Precarga(crLINREC.getString(3),crLINREC.getInt(4),
                                pcDesc,pcRef,
                                crLINREC.getString(5),crLINREC.getFloat(6),
                                crLINREC.getFloat(7),pdUnd,
                                piShDeciCan,crLINREC.getString(19),"0",
                                crLINREC.getFloat(9),crLINREC.getFloat(10),crLINREC.getFloat(11),
                                crLINREC.getFloat(12),crLINREC.getFloat(13),
                                pcVar1,pcVar2,pcVar3,pcVar4,pcVar5);

                        Lista_pre.add(oPre);
                    }

                } while (crLINREC.moveToNext());

            }
            crLINREC.close();

            // From here the adapter, scroll restore and listeners are identical to
            // CargarLineasPreca.
            LinPrecaLisAdapter adapter = new LinPrecaLisAdapter(getActivity(), Lista_pre);
            lvLinRec.setAdapter(adapter);
            lvLinRec.setSelectionFromTop(piPosition, piOffset);

            // pulsación larga: anular la línea
            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                    //Obtener posicion del List
                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View viewww = lvLinRec.getChildAt(0);
                    piOffset = (viewww == null) ? 0 : viewww.getTop();
                    //-----------------------------------------------------------------

                    LinPrecaLisAdapter xasd = (LinPrecaLisAdapter) parent.getAdapter();

                    pcArticulo = xasd.getArticulo(position);
                    piPress = xasd.getPress(position);

                    // Same rule as the long press in CargarLineasPreca: character 40 of VAR, then
                    // the DRT sent-preload check.
                    if (oAgente.getVAR().substring(40, 41).equals("1")) { //comprobar modificar precarga

                        if (FrmStart.cshLicencia.equals("DRT")) { // Es usuario Desatendido
                            if (gestorPRE.PreEnviada()) {
                                Aviso("Debe actualizar la precarga y realizar una nueva");
                            } else {
                                DialogAnu();
                            }
                        } else {
                            DialogAnu();
                        }

                    }else{    // si no tiene permiso pos desactivado

                        DialogoMODF("Modificacion","MODIFICACION NO PERMITIDA",
                                "Para modificar introduzca la clave",
                                true,4);
                        // Set by the blocking DialogoMODF call just above.
                        if (plResul==true){
                            DialogAnu();
                        }

                    }

                    return true;
                }
            });

            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // modificar
                    if (oAgente.getVAR().substring(40, 41).trim().equals("1")) {
                        piPosition = position;
                        View view_ = lvLinRec.getChildAt(0);
                        piOffset = (view_ == null) ? 0 : view_.getTop();
                        //-----------------------------------------------------------------

                        LinPrecaLisAdapter xasd = (LinPrecaLisAdapter) parent.getAdapter();

                        pcArticulo = xasd.getArticulo(position);
                        piPress = xasd.getPress(position);
                        mllamar.ModificaLin(pcArticulo, piPress);
                    }else{
                        // si no tiene permiso por desactivado
                        DialogoMODF("Modificacion","MODIFICACION NO PERMITIDA",
                                "Para modificar introduzca la clave",
                                true,4);

                        if (plResul==true){
                            piPosition = position;
                            View view_ = lvLinRec.getChildAt(0);
                            piOffset = (view_ == null) ? 0 : view_.getTop();
                            //-----------------------------------------------------------------

                            LinPrecaLisAdapter xasd = (LinPrecaLisAdapter) parent.getAdapter();

                            pcArticulo = xasd.getArticulo(position);
                            piPress = xasd.getPress(position);
                            mllamar.ModificaLin(pcArticulo, piPress);
                        }

                    }
                }
            });

    }
    catch (Exception e) {
        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
    }
    OcultaTeclado(); //Salta siempre el teclado
}

    /**
     * Example: piCodCmp 0 with piCodFor 3 and pcNomAgru[3] "Caja" returns "Caja". A null, blank or
     * out-of-range slot makes the catch or the check fall through, so the default label such as
     * "Und.Alm" is returned.
     */
    private String NombreAgru(int piCodCmp, int piCodFor, String pcNombre) {
        // retornamos el nombre de agrupacion a variable documento
        if (piCodCmp==0){ piCodCmp=piCodFor;}

        try{
            if (!pcNomAgru[piCodCmp].trim().equals("")){
                pcNombre=pcNomAgru[piCodCmp];
            }
        }catch (Exception ee) {

        }


        return (pcNombre);
    }

    /**
     * Non-cancelable confirmation. The btNo button only closes it; btSi deletes the line picked by
     * the last long press, then reloads the unfiltered list.
     */
    public void DialogAnu() {

        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //obligamos al usuario a pulsar los botones para cerrarlo
        customDialog.setCancelable(false);
        //establecemos el contenido de nuestro dialog
        customDialog.setContentView(R.layout.dialogo_anularlin);
        TextView mensaje=(TextView)customDialog.findViewById(R.id.textView6);
        mensaje.setText("¿Anulamos linea?");  //El texto del mensaje en tiempo ejecución

        Button btnAceptar=(Button)customDialog.findViewById(R.id.btNo);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                customDialog.dismiss();

            }
        });

        Button btCancelar=(Button)customDialog.findViewById(R.id.btSi);
        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete first, then reload, so the list no longer shows the removed line.
                BorraLinea();
                CargarLineasPreca();
                customDialog.dismiss();
            }
        });
        //Mostramos el dialog
        customDialog.show();
    }
    /**
     * Deletes every Precarga row matching pcArticulo and piPress, but only after a count query
     * finds at least one. Errors are shown as toasts.
     */
    private void BorraLinea() {

        String strSQL;
        Cursor mCursor;
        float pdUnd,pdCan;
        int lnXX=0;

        try {
            // The presentation is formatted to three digits before it is compared with fiPrePress,
            // e.g. piPress 5 becomes "005"; the article code is a bound parameter.
            strSQL="SELECT fcPreArti, fiPrePress, fdPreCan, fdPreUnd FROM Precarga WHERE Precarga.fcPreArti = ? AND Precarga.fiPrePress  = "+String.format(Locale.getDefault(), "%03d",piPress);

            mCursor =db.rawQuery(strSQL,new String[]{pcArticulo});
        }  catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // lnXX counts the matching rows; only a count above zero lets the DELETE run.
            if (mCursor.moveToFirst()) {

                do {
                    pdCan=mCursor.getFloat(2);
                    pdUnd=mCursor.getFloat(3);
                    lnXX++;
                } while (mCursor.moveToNext());
            }
            // The cursor is closed on success and again in the catch if reading failed.
            mCursor.close();
        }  catch (Exception e) {
            try{
                mCursor.close();
            }catch (Exception exc){
                Toast.makeText(getActivity(), exc.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
        }
        try {
            if (lnXX > 0) {
                // Uses the same article/presentation condition as the count query, so every
                // matching row is removed.
                strSQL="DELETE FROM Precarga WHERE Precarga.fcPreArti = ? AND Precarga.fiPrePress  = "+String.format(Locale.getDefault(), "%03d",piPress);
                db.execSQL(strSQL, new Object[]{pcArticulo});
            }

        }  catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only delegates to the superclass.
        super.onConfigurationChanged(newConfig);
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Inflates through the activity's inflater; the item action_search must carry a SearchView
        // action view.
        getActivity().getMenuInflater().inflate(R.menu.frm_lineasrecarga, menu);
        final MenuItem item = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) item.getActionView();

        mSearchView.setQueryHint("Buscar\u2026");

        // Configura el listener
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Both submit and every text change reload the list: blank text shows all lines,
            // anything else goes through the search query. Returning false keeps the SearchView's
            // default handling.
            @Override
            public boolean onQueryTextSubmit(String newText) {
                try{
                    if (newText.trim().equals("")){
                        CargarLineasPreca();
                    }else {
                        // Keeps the last non-blank search text in pcTxtBuscar.
                        pcTxtBuscar=newText;
                        CargarLineasPrecaBusqueda(pcTxtBuscar);
                    }
                }catch (Exception e){
                    // Errors from a reload are shown in a non-blocking alert.
                    Aviso(e.getMessage());
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try{
                    if (newText.trim().equals("")){
                        CargarLineasPreca();
                    }else {
                        pcTxtBuscar=newText;
                        CargarLineasPrecaBusqueda(pcTxtBuscar);
                    }
                }catch (Exception e){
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

    // abre DB
    public boolean AbrirBD() {
        // Creates the helper and a writable handle into db. On failure it shows a toast and
        // returns false, leaving db unchanged; onCreateView ignores the return value.
        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();

            return  true;
        } catch (Exception ex) {

            Toast.makeText(getActivity(),ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Returns true only when leeGeneral returns an object; an exception leaves oGeneral unchanged
     * and returns false.
     */
    private boolean CargaGenerales() {
        boolean plResul=false;
        try {
            oGeneral=gestorGEN.leeGeneral();
            if (oGeneral!= null) {plResul=true;}
        } catch (Exception e) {
        }
        return  plResul;
    }

    /**
     * Needs oGeneral for the agent code; any exception, including a missing oGeneral, yields false
     * and leaves oAgente unchanged.
     */
    private boolean CargaAgente() {
        boolean  plResul=false;
        try {
            oAgente=gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente!= null) {plResul=true;}
        } catch (Exception e) {
        }
        return plResul;
    }

    /**
     * Non-cancelable alert with one Aceptar button. It does not block; the caller continues at
     * once.
     */
    public void Aviso(String pcMensaje){
        pcResp = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Acme)");
        builder.setMessage(pcMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pcResp = "";
                dialog.cancel();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Sets the window to keep the soft keyboard hidden, and hides it for the focused view when
     * there is one.
     */
    public void OcultaTeclado() {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        if (v!=null){inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);}
    }



    /**
     * Shows the common dialog. With plYesNo, the call blocks on the main thread: show() is
     * followed by Looper.loop(), which keeps dispatching events. Si or No sets plResul and posts a
     * message, the handler throws, and the catch ends the loop, so the caller reads plResul after
     * return. nTipo 4 adds the password field.
     */
    public void DialogoMODF(String pcTitu, String pcLin1, String pcLin2,
                            boolean plYesNo, int nTipo) {

        // Only one customDialog2 is open at a time; a previous one is dismissed first.
        if(customDialog2!=null){customDialog2.dismiss();}//PARA QUE NO SE ABRA OTRO

        try{

        final Button btAcep,btNO,btYES;
        final LinearLayout lyBtYN, lyBtAcep;
        final EditText etClave;

        // The handler binds to the calling thread's Looper, so a blocking call must come from the
        // main thread.
        if(plYesNo){ // para bloquear con señal
            // el mensaje enviado al pulsar un botón corta el Looper.loop()
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        customDialog2 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog2.setCancelable(false);
        customDialog2.setContentView(R.layout.dialogo_comun);

        TextView Titulo=(TextView)customDialog2.findViewById(R.id.tvTitulo);
        Titulo.setText(pcTitu);

        TextView mensajeT1=(TextView)customDialog2.findViewById(R.id.tvMsj1);
        mensajeT1.setText(pcLin1);

        TextView mensajeT2=(TextView)customDialog2.findViewById(R.id.tvMsj2);
        mensajeT2.setText(pcLin2);

        lyBtYN=(LinearLayout) customDialog2.findViewById(R.id.lyBtYN);
        lyBtAcep=(LinearLayout) customDialog2.findViewById(R.id.lyBtAcep);

        LinearLayout layoutClave =(LinearLayout)customDialog2.findViewById(R.id.lyClave);
        etClave =(EditText) customDialog2.findViewById(R.id.etClave);

        mensajeT1.setText(pcLin1);

            // plYesNo chooses between the Si/No row and the single Aceptar row.
            if(plYesNo==false) {
                lyBtYN.setVisibility(View.GONE);
                lyBtAcep.setVisibility(View.VISIBLE);
            }else{
                lyBtYN.setVisibility(View.VISIBLE);
                lyBtAcep.setVisibility(View.GONE);
            }

        // For nTipo 4, Si starts hidden and the key field is shown; the text watcher reveals Si
        // only when the key matches.
        if(nTipo==4){
            Button btSi =(Button)customDialog2.findViewById(R.id.btSi);
            btSi.setVisibility(View.GONE);
            layoutClave.setVisibility(View.VISIBLE);
        }else{
            Button btSi =(Button)customDialog2.findViewById(R.id.btSi);
            btSi.setVisibility(View.VISIBLE);
        }

        // The expected key is the first 5 characters of General's cVar2 (e.g. "abcdefg" gives
        // "abcde"). pcPASS is used when oGeneral is null or that key is blank. The trimmed input
        // may also equal the fixed literal. Si hides again as soon as the text stops matching.
        etClave.addTextChangedListener(new TextWatcher() {
               @Override
               public void onTextChanged(CharSequence s, int start, int before, int count) {
                   String clave = etClave.getText().toString();
                   String contrasena="";

                   if(oGeneral==null){
                       contrasena=pcPASS;
                   }else{
                       if(oGeneral.getcVar2().length()>5){
                           contrasena = oGeneral.getcVar2().substring(0, 5);
                       }else {
                            contrasena = oGeneral.getcVar2()  ;
                       }

                       if(contrasena.trim().equals("")){
                           contrasena=pcPASS;
                       }
                   }

                   if(clave.trim().equals(contrasena)|| clave.trim().equals("MASTER_KEY_PLACEHOLDER")) {
                       Button btSi =(Button)customDialog2.findViewById(R.id.btSi);
                       btSi.setVisibility(View.VISIBLE);
                   } else {
                       Button btSi =(Button)customDialog2.findViewById(R.id.btSi);
                       btSi.setVisibility(View.GONE);
                   }

               }
               @Override
               public void afterTextChanged(Editable s) {

               }
               @Override
               public void beforeTextChanged(CharSequence s, int start, int count, int after) {
               }
        });

        // Sets plResul false and posts the message that ends the nested loop before closing.
        btAcep = (Button)customDialog2.findViewById(R.id.btNo);
        btAcep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    plResul=false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog2.dismiss();

            }
        });

        // Si sets plResul true; it can only be pressed once it is visible.
        btYES = (Button)customDialog2.findViewById(R.id.btSi);
        btYES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                plResul=true;
                handler.sendMessage(handler.obtainMessage());
                customDialog2.dismiss();

            }
        });

        // Aceptar only closes the dialog and posts no message, so it belongs to the non-blocking
        // layout.
        btNO = (Button)customDialog2.findViewById(R.id.btAceptar);
        btNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                customDialog2.dismiss();

            }
        });

        customDialog2.show();
        // The nested loop returns only through the handler's exception, which is caught here and
        // closes the dialog.
        if(plYesNo==true){
            try{Looper.loop();}catch(RuntimeException e2){customDialog2.dismiss();};
        }
    }catch(Exception ex){customDialog2.dismiss();}

    }

    /**
     * Formats today's date as dd/MM/yyyy, written d1d2/m1m2/y1y2y3y4. It then takes the characters
     * at indexes 1, 0, 3, 8 and 4, giving the five-character key d2 d1 m1 y3 m2.
     */
    private void ClaveFecha() {
        String pcFecha;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        pcFecha = dateFormat.format(new Date()) ;
        pcPASS=pcFecha.substring(1,2)+pcFecha.substring(0,1)+pcFecha.substring(3,4)+
                pcFecha.substring(8,9)+pcFecha.substring(4,5);
    }
    // clase para interfaz, para acceso al listener (callback)
    public interface llamadasActivity {
        //  ejecución de métodos con eventos o informar de cambios en activity
        void ModificaLin(final String borra, final int ModArti);
        /**
         * Volver is called by the Salir button. ModificaLin, declared above, receives the article
         * code and presentation of the tapped line.
         */
        void Volver();
        /**
         * Called from onViewCreated when the preload already has lines.
         */
        void MoveraLineas();
    }


}
