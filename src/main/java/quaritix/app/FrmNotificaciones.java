/*
 * Shows a client's pending notices in three swipe list views, one for each type (OP, NT and DN),
 * and hands the detail line the user picks back to the calling screen. onCreate opens the local
 * database, loads the general and agent records and reads flag characters from the agent's cVarWS
 * string. It then fills the full lists in one of three ways: from intent extras, from the
 * EEOportunidades table through leeOportunidades, or from a WSNotificaciones task that reports
 * back through processFinish. Each full list holds a header row (iTipoLin 1) followed by detail
 * rows (iTipoLin 2). The ListasTrabajo methods copy the visible subset into the TRA lists, and
 * RellenaListView binds those lists to the views. Long-pressing a line offers to annul it, either
 * in the local table or through the web service.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.WeService.WSNotificaciones;
import quaritix.adapters.NotificacionesAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorLotProm;
import quaritix.beans.Agente;
import quaritix.beans.DepoCli;
import quaritix.beans.EEOportunidades;
import quaritix.beans.General;
import quaritix.beans.MdShared;

/**
 * Implements WSNotificaciones.AsyncResponse, so both the web-service load and the web-service
 * annulment report back to processFinish or processFinishError on this activity.
 */
public class FrmNotificaciones extends Activity implements WSNotificaciones.AsyncResponse {
    
    /**
     * Base URL taken from the intent and passed to every WSNotificaciones task this screen starts.
     */
    private String pcShURL;
    /**
     * Writable database opened by AbrirBD. It is shared by the gestor objects, the raw queries
     * here and every NotificacionesAdapter.
     */
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    
    private General oGeneral;
    private Agente oAgente;
    private EEOportunidades oEEOport;
    private DepoCli oDepoCli;
    /**
     * Created in CargaGenerales. BorraAGLP and leeOportunidades call it to check that a promotion
     * group or lot still exists, so it must be set before any list is loaded.
     */
    private GestorLotProm gesLP;
    
    //Controles
    private SwipeMenuListView lvOP;
    private SwipeMenuListView lvNT;
    private SwipeMenuListView lvDN;
    /**
     * Besides picking or annulling a line, this button is the user's only way out, since
     * onBackPressed does nothing. Its finish() sets no result, so the caller receives Android's
     * default RESULT_CANCELED.
     */
    private LinearLayout btnSalir;
    /**
     * Stays hidden until at least one list has rows, so a client with no notices never shows the
     * empty frame.
     */
    private LinearLayout lyglobal;
    private LinearLayout lyTrans;
    
    //Listas
    private ArrayList<EEOportunidades> Lista_OP = new ArrayList<>();
    /**
     * Lista_OP, Lista_NT and Lista_DN hold every header and detail row of their type. They are
     * also returned to the caller and received back from it as extras.
     */
    private ArrayList<EEOportunidades> Lista_NT = new ArrayList<>();
    private ArrayList<EEOportunidades> Lista_DN = new ArrayList<>();
    /**
     * The TRA lists are the rows currently shown. Each ListView position indexes its TRA list, not
     * the full list.
     */
    private ArrayList<EEOportunidades> Lista_OPTRA = new ArrayList<>();
    private ArrayList<EEOportunidades> Lista_NTTRA = new ArrayList<>();
    private ArrayList<EEOportunidades> Lista_DNTRA = new ArrayList<>();
    
    //Recogo la llamada
    private String pcPantalla;
    private String pcCliente;
    private int piEmpresa;
    private int piDelegacion;
    private int piEjercicio;
    private int piDE;
    private int piAge;
    /**
     * When true, an empty result closes the screen silently with RESULT_CANCELED instead of
     * showing the "no notices" dialog.
     */
    private boolean plAutomatic;
    
    /**
     * Set from characters 1, 2 and 3 of pcVarWS. A false flag empties that type's list after
     * loading. They keep Java's default of false when pcVarWS is 5 characters or shorter once
     * trimmed, so every list is emptied in that case.
     */
    private boolean plSiOpor;
    private boolean plSiNT;
    private boolean plSiDN;
    private String pcVarWS;
    /**
     * True means notices are loaded and annulled through WSNotificaciones; false means the
     * EEOportunidades table is read and updated directly. It becomes false when cVarWS is null or
     * its character 4 is "1".
     */
    private boolean plOpoWS=true;
    private boolean plYaAvisoArt=false;
    /**
     * Static so dp2px can be given a Context. It is set in onCreate and cleared in onDestroy.
     */
    private static Context mContext;

    /**
     * Converts density-independent pixels to whole pixels, rounding half up. For example, at
     * density 2.625, 60 dp gives 157.5 + 0.5 = 158.
     */
    public static int dp2px(Context context, float dp) {
        float f1 = context.getResources().getDisplayMetrics().density;
        return (int)(dp * f1 + 0.5F);
    }
    
    /**
     * Inverse of dp2px with the same rounding. For example, 158 px at density 2.625 gives 60.19 +
     * 0.5, which truncates to 60.
     */
    public static int px2dp(Context paramContext, float paramFloat) {
        float f1 = paramContext.getResources().getDisplayMetrics().density;
        return (int)(paramFloat / f1 + 0.5F);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.pantalla_listanotificaciones);
        this.setTitle("NOTIFICACIONES");
        mContext=this;

        //Controles
        lvOP=(SwipeMenuListView) findViewById(R.id.lvOP);
        lvNT=(SwipeMenuListView) findViewById(R.id.lvNT);
        lvDN=(SwipeMenuListView) findViewById(R.id.lvDN);
        btnSalir =(LinearLayout) findViewById(R.id.button9);
        lyglobal =(LinearLayout) findViewById(R.id.lyglobal);
        lyglobal.setVisibility(View.GONE);
        lyTrans =(LinearLayout) findViewById(R.id.lyTrans);

        //Recibo la llamada
        Bundle bundle = getIntent().getExtras();
        // getExtras() is used without a null check, so every launch of this screen must supply
        // these extras.
        pcShURL=bundle.getString("pcShURL");
        pcPantalla=bundle.getString("pcPantalla");
        pcCliente =bundle.getString("pcCliente");
        piEmpresa =bundle.getInt("piEmpresa");
        piDelegacion =bundle.getInt("piDelegacion");
        piEjercicio =bundle.getInt("piEjercicio");
        piDE =bundle.getInt("piDE");
        piAge =bundle.getInt("piAge");
        // The extra key is "plAutomati", and the caller must use that exact spelling.
        plAutomatic=bundle.getBoolean("plAutomati");
        
        // Each load step needs the one before it: CargaGenerales needs db, and CargaAgente needs
        // oGeneral.
        if (!AbrirBD()) {
            Aviso("","No existe BD");
        }else{
            if (!CargaGenerales()) {
                Aviso("","ERROR en tabla GENERALES");
            } else {

                if (!CargaAgente()) {
                    Aviso("","ERROR en tabla AGENTES");
                    // Returning early skips eventos and all list loading, leaving only the error
                    // dialog, whose button closes the screen.
                    return;
                }

                pcVarWS=oAgente.getcVarWS();
                if (pcVarWS == null) {
                    pcVarWS="";
                    plOpoWS=false;
                }
                // Example: cVarWS "011101" sets plSiOpor, plSiNT and plSiDN to true, and because
                // character 4 is "0", plOpoWS stays true.
                if (pcVarWS.trim().length() > 5) {
                    if (pcVarWS.substring(4, 5).equals("1"))
                        plOpoWS=false;
                    plSiOpor=false;
                    if (pcVarWS.substring(1, 2).equals("1"))
                        plSiOpor=true;
                    plSiNT=false;
                    if (pcVarWS.substring(2, 3).equals("1"))
                        plSiNT=true;
                    plSiDN=false;
                    if (pcVarWS.substring(3, 4).equals("1"))
                        plSiDN=true;
                }
                // Listeners are attached before the lists are filled, because the web-service path
                // fills them later, asynchronously.
                eventos();
                
                // These callers re-open the screen with the lists it returned earlier (the same
                // three extra keys set in the item-click result), so nothing is reloaded.
                if (pcPantalla.trim().equals("FrmFichaGRE2") || (pcPantalla.trim().equals("FrmFicha2")) || (pcPantalla.trim().equals("FrmLineas2"))) {
                    lyglobal.setVisibility(View.VISIBLE);
                    Lista_OP = (ArrayList<EEOportunidades>) getIntent().getSerializableExtra("Lista_noti");
                    Lista_NT = (ArrayList<EEOportunidades>) getIntent().getSerializableExtra("Lista_NT");
                    Lista_DN = (ArrayList<EEOportunidades>) getIntent().getSerializableExtra("Lista_DN");
                    // Removes lines whose promotion group has disappeared since the lists were
                    // returned. NT is then shown collapsed, while OP and DN are shown expanded.
                    BorraAGLP();

                    ListasTrabajoNT("NT", false);
                    ListasTrabajoOP("OP", true);
                    ListasTrabajoDN("DN", true);
                }else{
                    // The web-service task calls processFinish with code 1. The local path builds
                    // the lists synchronously.
                    if (plOpoWS){
                        WSNotificaciones notificaciones = new WSNotificaciones(pcShURL, FrmNotificaciones.this,
                                pcCliente, piEmpresa, piDelegacion, piDE, piAge, piEjercicio, 1);
                        notificaciones.delegate = this;
                        notificaciones.execute();
                    }else{
                        leeOportunidades();
                    }
                }
            }
        }
        
        // step 1. create a MenuCreator
        final SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                // Create different menus depending on the view type
                switch (menu.getViewType()) {
                    case 1:
                        openItem = new SwipeMenuItem(getApplicationContext());
                        openItem.setBackground(R.drawable.efecto_blanco);
                        openItem.setWidth(dp2px(mContext, 60));
                        openItem.setIcon(R.drawable.efecto_eliminar);
                        openItem.setTitle("TODO");
                        menu.addMenuItem(openItem);
                        break;
                    case 2:
                        openItem = new SwipeMenuItem(getApplicationContext());
                        openItem.setBackground(R.drawable.efecto_blanco);
                        openItem.setWidth(dp2px(mContext, 60));
                        openItem.setIcon(R.drawable.efecto_eliminar_negro);
                        menu.addMenuItem(openItem);
                        break;
                    default:
                        break;
                }
                
            }
        };
        
    }
    
    
    /**
     * Attaches all click handlers. Each handler reads the tapped row from the TRA list that backs
     * its ListView, using the given position.
     */
    private void eventos() {

        lyTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(v.getContext(),"Cargando datos",Toast.LENGTH_LONG).show();
            }
        });

        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lvOP.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                EEOportunidades notificaciones = Lista_OPTRA.get(position);              

                // A header row toggles its section: its lAbrir flag is true while the section is
                // collapsed, so passing it expands the section, and passing false collapses it.
                // CerrarOtros then collapses the other two sections.
                if (notificaciones.getiTipoLin()==1){
                    ListasTrabajoOP(notificaciones.getcTipo(),notificaciones.islAbrir());
                    CerrarOtros(notificaciones.getcTipo());
                }else{
                    // When the caller is FrmVentas, tapping a detail line does nothing.
                    if(!pcPantalla.trim().equals("FrmVentas")) {
                        Lista_OPTRA.remove(position);
                        Lista_OP.remove(position);
                        BorraCabecera(notificaciones.getcTipo());
                        // The result carries the picked line's article, presentation, lot and
                        // promotion group, plus the remaining full lists. The caller can pass
                        // those lists back so that this screen opens without reloading.
                        Intent intenta = new Intent();
                        intenta.putExtra("cCodigo", notificaciones.getcArticulo());
                        intenta.putExtra("iPres", notificaciones.getiPress());
                        intenta.putExtra("iLoteProm", notificaciones.getiLotProm());
                        intenta.putExtra("cAgruProm", notificaciones.getcAgru());
                        intenta.putExtra("Lista_noti", Lista_OP);
                        intenta.putExtra("Lista_NT", Lista_NT);
                        intenta.putExtra("Lista_DN", Lista_DN);
                        setResult(RESULT_OK, intenta);
                        finish();
                    }
                }
            }
        });

        lvNT.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // NT rows only expand or collapse. Tapping an NT detail line has no effect.
                EEOportunidades notificaciones = Lista_NTTRA.get(position);
                if (notificaciones.getiTipoLin()==1){
                    ListasTrabajoNT(notificaciones.getcTipo(),notificaciones.islAbrir());
                    CerrarOtros(notificaciones.getcTipo());
                }
            }
        });
        lvDN.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                EEOportunidades notificaciones = Lista_DNTRA.get(position);

                if (notificaciones.getiTipoLin()==1){
                    ListasTrabajoDN(notificaciones.getcTipo(),notificaciones.islAbrir());
                    CerrarOtros(notificaciones.getcTipo());
                }else{
                    // Same selection path as OP: the line is removed, the header is cleared if no
                    // details of its type remain, and the line is returned to the caller.
                    if(!pcPantalla.trim().equals("FrmVentas")) {
                        Lista_DNTRA.remove(position);
                        Lista_DN.remove(position);
                        BorraCabecera(notificaciones.getcTipo());
                        Intent intenta = new Intent();
                        intenta.putExtra("cCodigo", notificaciones.getcArticulo());
                        intenta.putExtra("iPres", notificaciones.getiPress());
                        intenta.putExtra("iLoteProm", notificaciones.getiLotProm());
                        intenta.putExtra("cAgruProm", notificaciones.getcAgru());
                        intenta.putExtra("Lista_noti", Lista_OP);
                        intenta.putExtra("Lista_NT", Lista_NT);
                        intenta.putExtra("Lista_DN", Lista_DN);
                        setResult(RESULT_OK, intenta);
                        finish();
                    }
                }
            }
        });

        lvOP.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            
            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }
            
            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });
        // Pulsacion larga: anular la linea
        lvOP.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                EEOportunidades notificaciones = Lista_OPTRA.get(position);                              
                // Long press offers to annul only when cPermiteAnu is "1". Returning true consumes
                // the event.
                if (notificaciones.getcPermiteAnu().trim().equals("1")){
                    DialogAnu("OP", position);  
                } else {
                    DialogoAviso("AVISO", "No se puede Anular","",false);
                }
                return true;
            }

        });
        lvNT.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                EEOportunidades notificaciones = Lista_NTTRA.get(position);
                if (notificaciones.getcPermiteAnu().trim().equals("1")){
                    DialogAnu("NT", position);
                }else {
                    DialogoAviso("AVISO", "No se puede Anular","",false);
                }
                return false;
            }
        });
        lvDN.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                EEOportunidades notificaciones = Lista_DNTRA.get(position);
                if (notificaciones.getcPermiteAnu().trim().equals("1")){
                    DialogAnu("DN", position);
                }else {
                    DialogoAviso("AVISO", "No se puede Anular","",false);
                }
                return true;
            }
        });

    }
    
    /**
     * Counts the detail rows (iTipoLin 2) left in the given type's full list. When none remain,
     * BorrarClave empties that type so that a lone header does not stay on screen. It always
     * redraws the lists.
     */
    private void BorraCabecera(String pctipo) {
        int nCab;
        
        if (pctipo.trim().equals("OP")) {
            nCab=0;
            for (int a = Lista_OP.size() - 1; a >= 0; a--) {
                EEOportunidades notificaciones = Lista_OP.get(a);
                if ((pctipo.trim().equals(notificaciones.getcTipo())) && (notificaciones.getiTipoLin() == 2))
                    nCab++;
            }
            if (nCab==0)
                BorrarClave(pctipo);
        }
        if (pctipo.trim().equals("NT")) {
            nCab=0;
            for (int a = Lista_NT.size() - 1; a >= 0; a--) {
                EEOportunidades notificaciones = Lista_NT.get(a);
                if ((pctipo.trim().equals(notificaciones.getcTipo())) && (notificaciones.getiTipoLin() == 2))
                    nCab++;
            }
            if (nCab==0)
                BorrarClave(pctipo);
        }
        if (pctipo.trim().equals("DN")) {
            nCab=0;
            for (int a = Lista_DN.size() - 1; a >= 0; a--) {
                EEOportunidades notificaciones = Lista_DN.get(a);
                if ((pctipo.trim().equals(notificaciones.getcTipo())) && (notificaciones.getiTipoLin() == 2))
                    nCab++;
            }
            if (nCab==0)
                BorrarClave(pctipo);
        }
        
        RellenaListView();
    }
    
    /**
     * Empties both the full list and the working list of one type, then rebinds all three views.
     * Unknown types only cause the redraw.
     */
    private void BorrarClave(String pctipo) {
        
        if (pctipo.trim().equals("OP")){
            Lista_OP.clear();
            Lista_OPTRA.clear();
        }
        if (pctipo.trim().equals("NT")){
            Lista_NTTRA.clear();
            Lista_NT.clear();
        }
        if (pctipo.trim().equals("DN")){
            Lista_DN.clear();
            Lista_DNTRA.clear();
        }
        RellenaListView();

    }
    
    /**
     * Removes OP and DN rows whose non-blank promotion group no longer exists in GestorLotProm.
     * The loop runs backwards so that removals do not shift unvisited indexes. Headers have a
     * blank group and are always kept. NT is not checked.
     */
    private void BorraAGLP() {
        for (int a = Lista_OP.size()-1 ; a>=0   ; a--){
            EEOportunidades notificaciones =Lista_OP.get(a);

            if (!notificaciones.getcAgru().trim().equals("")){
                if (!gesLP.ExisteAgruProm(notificaciones.getcAgru())){
                    Lista_OP.remove(notificaciones);
                }
            }
        }

        for (int a = Lista_DN.size()-1 ; a>=0   ; a--){
            EEOportunidades notificaciones =Lista_DN.get(a);
            if (!notificaciones.getcAgru().trim().equals("")){
                if (!gesLP.ExisteAgruProm(notificaciones.getcAgru())){
                    Lista_DN.remove(notificaciones);
                }
            }
        }
        
    }
    
    /**
     * Rebuilds Lista_NTTRA from Lista_NT for the given type. With placde true, the header gets
     * lAbrir false, each detail gets lVisible true, and every row is added. With placde false, the
     * header gets lAbrir true and is added alone, while details get lVisible false and are left
     * out. Example: a header with three details gives four shown rows when expanded and one when
     * collapsed.
     */
    private void ListasTrabajoNT(String pctipo,boolean placde) {
        EEOportunidades notificaciones;
        
        Lista_NTTRA.clear();
        for (int a = 0; a<Lista_NT.size(); a++) {
            notificaciones=Lista_NT.get(a);
            if (pctipo.trim().equals(notificaciones.getcTipo()) ){
                if (notificaciones.getiTipoLin()==1){
                    notificaciones.setlAbrir(!placde);
                    if (!placde)
                        Lista_NTTRA.add(notificaciones);
                }else{
                    notificaciones.setlVisible(placde);
                }

                if (placde)
                    Lista_NTTRA.add(notificaciones);
            }
        }
        
        RellenaListView();
    }
    
    /**
     * Same expand and collapse rules as ListasTrabajoNT, applied to Lista_OP and Lista_OPTRA.
     */
    private void ListasTrabajoOP(String pctipo, boolean placde) {
        EEOportunidades notificaciones;
        
        Lista_OPTRA.clear();
        for (int a = 0; a<Lista_OP.size(); a++) {
            notificaciones =Lista_OP.get(a);
            if (pctipo.trim().equals(notificaciones.getcTipo())) {
                if (notificaciones.getiTipoLin() == 1) {
                    notificaciones.setlAbrir(!placde);
                    if (!placde)
                        Lista_OPTRA.add(notificaciones);
                } else {
                    notificaciones.setlVisible(placde);
                }

                if (placde)
                    Lista_OPTRA.add(notificaciones);
            }
        }
        
        RellenaListView();
    }
    
    
    /**
     * Same expand and collapse rules as ListasTrabajoNT, applied to Lista_DN and Lista_DNTRA.
     */
    private void ListasTrabajoDN(String pctipo,boolean placde) {
        EEOportunidades notificaciones;
        
        Lista_DNTRA.clear();
        for (int a = 0; a<Lista_DN.size(); a++) {
            notificaciones=Lista_DN.get(a);
            if (pctipo.trim().equals(notificaciones.getcTipo()) ){
                if (notificaciones.getiTipoLin()==1){
                    notificaciones.setlAbrir(!placde);
                    if (!placde)
                        Lista_DNTRA.add(notificaciones);
                }else{
                    notificaciones.setlVisible(placde);
                }
                if (placde)
                    Lista_DNTRA.add(notificaciones);
            }
        }
        
        RellenaListView();
    }
    
    /**
     * Builds a new adapter for each of the three views every time, so any change to a TRA list
     * only appears after this call.
     */
    private void RellenaListView() {
        //Relleno ListView OP
        NotificacionesAdapter adaptador= new NotificacionesAdapter(this, Lista_OPTRA,db);
        lvOP.setAdapter(adaptador);
        //Relleno ListView NT
        NotificacionesAdapter adaptador2= new NotificacionesAdapter(this, Lista_NTTRA,db);
        lvNT.setAdapter(adaptador2);
        ///Relleno ListView DN
        NotificacionesAdapter adaptador3= new NotificacionesAdapter(this, Lista_DNTRA,db);
        lvDN.setAdapter(adaptador3);
    }
    
    
    /**
     * Collapses the two sections other than pctipo. It first runs BorraAGLP again, because the
     * full lists are rebuilt from scratch.
     */
    private void CerrarOtros(String pctipo) {
        
        if (pctipo.trim().equals("OP")) {
            BorraAGLP();
            ListasTrabajoNT("NT",false);
            ListasTrabajoDN("DN",false);
        }
        if (pctipo.trim().equals("NT")) {
            BorraAGLP();
            ListasTrabajoOP("OP",false);
            ListasTrabajoDN("DN",false);
        }
        if (pctipo.trim().equals("DN")) {
            BorraAGLP();
            ListasTrabajoOP("OP",false);
            ListasTrabajoNT("NT",false);
        }  
    }
    
    /**
     * Loads the client's live notices (fcEEOpMatado '0') from the local table. It keeps a row only
     * if its promotion group and lot still exist and ComprobarArt reports no matching purchase.
     * Kept rows are sorted into the three full lists, each preceded by one generated header.
     */
    private void leeOportunidades() {
        
        String cOpor,cDato1,cDato2,cDato3,cDato4,cDato5;
        // The client goes in as a bound parameter, while piDE is concatenated as a number. Columns
        // are read by position 1 to 13, so the table's column order matters.
        String sql="Select * FROM EEOportunidades "+
                " WHERE fcEEOpCliente = ? "+
                " AND fiEEOpDE = " + piDE + " AND fcEEOpMatado = '0'";
        int iID=0;
        boolean plTodoBien;
        boolean plCabeP=false;
        boolean plCabeT=false;
        boolean plCabeA=false;

        Cursor mCursor = db.rawQuery(sql, new String[]{String.valueOf(pcCliente)});
        
        if (mCursor.moveToFirst()) {
            
            do {
                cOpor=mCursor.getString(1);
                int iNum=mCursor.getInt(2);
                String cDocu=mCursor.getString(3);
                int iLin=mCursor.getInt(4);
                String cArticulo=mCursor.getString(5);
                int iPres=mCursor.getInt(6);
                int iLoteProm=mCursor.getInt(7);
                String cAgru=mCursor.getString(8);
                cDato1=mCursor.getString(9);
                cDato2=mCursor.getString(10);
                cDato3=mCursor.getString(11);
                cDato4=mCursor.getString(12);
                cDato5=mCursor.getString(13);
            
        
                    // ---------------  comprobacion LOTpromo y AGRUpromo 
                plTodoBien=true;
                if (!cAgru.trim().equals(""))
                    plTodoBien=gesLP.ExisteAgruProm(cAgru);
                if (plTodoBien && iLoteProm!=0)
                    plTodoBien=gesLP.ExisteLote(iLoteProm);
                
                if (plTodoBien)
                    plTodoBien=ComprobarArt(cArticulo, iPres, pcCliente, piDE, iLoteProm, cAgru);

                if (plTodoBien){

                    if (cOpor.trim().equals("OP")){
                        plTodoBien=true;
                    }

                        //////////// Cargo Listas //////////////////////
                    if (cOpor.trim().equals("OP")){
                        // The header is created only before the first row of its type. iID is one
                        // counter shared by all three types. Example: the first OP row gets header
                        // id 1 and detail id 2, then the first NT row gets header id 3 and detail
                        // id 4.
                        if (!plCabeP){
                            iID= iID + 1;
                            EEOportunidades notificacines = new EEOportunidades (iID,cOpor,0,"",0,"", 0, 0, "", "", "", "0", "0","OPORTUNIDADES",1,true,true);
                            Lista_OP.add(notificacines);
                            plCabeP=true;                            
                        }
                        iID= iID + 1;
                        oEEOport = new EEOportunidades(iID,cOpor,iNum,cDocu, iLin,cArticulo,iPres,iLoteProm,cAgru,cDato1,cDato2, cDato3,cDato4,cDato5,2,false,false);
                        Lista_OP.add(oEEOport);
                    }

                    if (cOpor.trim().equals("NT")){
                        if (!plCabeT){
                            iID= iID + 1;
                            EEOportunidades notificaciones = new EEOportunidades (iID,cOpor,0,"",0,"", 0, 0, "", "", "", "0", "0","NOTAS/AVISOS",1,true,true);
                            Lista_NT.add(notificaciones);
                            plCabeT=true;
                        }
                        iID= iID + 1;
                        oEEOport = new EEOportunidades(iID,cOpor,iNum,cDocu, iLin,cArticulo,iPres,iLoteProm,cAgru,cDato1,cDato2, cDato3,cDato4,cDato5,2,false,false);
                        Lista_NT.add(oEEOport);
                    }

                    if (cOpor.trim().equals("DN")){
                        if (!plCabeA){
                            iID= iID + 1;
                            EEOportunidades notificaciones = new EEOportunidades (iID,cOpor,0,"",0,"", 0, 0, "", "", "", "0", "0","DN",1,true,true);
                            Lista_DN.add(notificaciones);
                            plCabeA=true;
                        }
                        iID= iID + 1;
                        oEEOport = new EEOportunidades(iID,cOpor,iNum,cDocu, iLin,cArticulo,iPres,iLoteProm,cAgru,cDato1,cDato2, cDato3,cDato4,cDato5,2,false,false);
                        Lista_DN.add(oEEOport);
                    }
                }
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        
        // Types disabled by the cVarWS flags are dropped only after loading, so their rows still
        // went through all the checks above.
        if (!plSiDN)
            Lista_DN.clear();
        if (!plSiNT)
            Lista_NT.clear();
        if (!plSiOpor)
            Lista_OP.clear();
        
        Boolean plCerrar=false;
        // NT starts expanded only when NT or OP is empty. Example: with no OP rows and two NT
        // rows, plCerrar is true and the NT details show at once. OP and DN always start expanded.
        if (Lista_NT.size() > 0 || Lista_OP.size() > 0 || Lista_DN.size() > 0) {
            if (Lista_NT.size()==0 || Lista_OP.size()==0) {
                plCerrar=true;
            }
            lyglobal.setVisibility(View.VISIBLE);
            BorraAGLP();
            ListasTrabajoNT("NT",plCerrar);
            ListasTrabajoOP("OP",true);
            ListasTrabajoDN("DN",true);
        } else {
            if (!plAutomatic) {
                DialogoAviso("", "No existen avisos para este cliente", "", true);
            }else{
                setResult(RESULT_CANCELED, null);
                finish();
            }
        }
    }
    
    /**
     * Sets fcEEOpMatado to '1' for the row with the given id and type, so leeOportunidades no
     * longer selects it. Any SQL error is swallowed silently.
     */
    private void marcaAnulado(int nCodNot, String pcTipo) {
        try {
            String stSql = "UPDATE EEOportunidades SET fcEEOpMatado = '1'" +
                    " WHERE fiEEOpID = " + nCodNot + " AND fcEEOpTipo = ?";
            db.execSQL(stSql, new Object[]{pcTipo});
        } catch (Exception e) {
            return;
        }
    }
    
    
    /**
     * Clears the static context only if it still points to this instance, so a newer instance's
     * value is not wiped.
     */
    @Override
    protected void onDestroy() {
        if (mContext == this)
            mContext = null;
        super.onDestroy();
    }

    /**
     * Left empty, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }
    
    /**
     * Web-service callback. Only code 1 is handled here: the received lists replace the full
     * lists, are filtered by the cVarWS flags and BorraAGLP, and are shown using the same expand
     * rules as leeOportunidades. Any other code leaves the screen unchanged.
     */
    @Override
    public void processFinish(ArrayList<EEOportunidades> Lista_hOP, ArrayList<EEOportunidades> Lista_hNT,
                              ArrayList<EEOportunidades> Lista_hDN, int codigo) {
        Boolean plCerrar;
        if (codigo==1) {
            plCerrar = false;
            if (!plSiDN)
                Lista_hDN.clear();
            if (!plSiNT)
                Lista_hNT.clear();
            if (!plSiOpor)
                Lista_hOP.clear();

            if (Lista_hNT.size() > 0 || Lista_hOP.size() > 0 || Lista_hDN.size() > 0) {
                if (Lista_hNT.size() == 0 || Lista_hOP.size() == 0) {
                    plCerrar = true;
                }
                        lyglobal.setVisibility(View.VISIBLE);
                        // These lists are used as returned. Unlike leeOportunidades, no lot or
                        // ComprobarArt check is applied here.
                        Lista_OP = Lista_hOP;
                        Lista_NT = Lista_hNT;
                        Lista_DN = Lista_hDN;
                        BorraAGLP();
                        ListasTrabajoNT("NT", plCerrar);
                        ListasTrabajoOP("OP", true);
                        ListasTrabajoDN("DN", true);
            } else {
                if (!plAutomatic) {
                        DialogoAviso("", "No existen avisos para este cliente", "", true);
                    } else{
                        setResult(RESULT_CANCELED, null);
                        finish();
                    }
            }
        }
        
    }
    
    /**
     * Any web-service error ends the screen, because Aviso's button finishes with RESULT_CANCELED.
     */
    @Override
    public void processFinishError(String respuesta) {
        Aviso("",respuesta);
    }
    
    /**
     * Exceptions from opening the database are shown as a toast and reported as false to onCreate.
     */
    public boolean AbrirBD() {

        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    
    /**
     * Reads the general record and creates gesLP. A failure here stops onCreate from loading any
     * notices.
     */
    private boolean CargaGenerales() {
        try {

            gestorGEN = new GestorGeneral(db);
            oGeneral = gestorGEN.leeGeneral();

            gesLP=new GestorLotProm(db);
            return (true);
        } catch (Exception efg) {
            Toast.makeText(this, efg.getMessage(), Toast.LENGTH_LONG).show();
            return (false);
        }
    }
    
    /**
     * Loads the agent named in the general record. A null agent counts as a failure, just like an
     * exception.
     */
    private boolean CargaAgente() {
        try {
            
            gestorAGE = new GestorAgente(db);
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        
            return (oAgente != null);
        } catch (Exception efg) {
            Toast.makeText(this, efg.getMessage(), Toast.LENGTH_LONG).show();
            return (false);
        }
    }
    
    /**
     * Non-cancelable alert. Its single button always closes the screen with RESULT_CANCELED, so it
     * is only used for errors that end the flow. A blank title is replaced by a fixed one.
     */
    public void Aviso(String pctitu, String pcMsj) {
        AlertDialog.Builder ventanaAlert = new AlertDialog.Builder(this);
        if (pctitu.trim().equals(""))
            ventanaAlert.setTitle("Teradroid (Norvalia)");
        else
            ventanaAlert.setTitle(pctitu);
        ventanaAlert.setMessage(pcMsj);
        ventanaAlert.setCancelable(false);
        ventanaAlert.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });
        AlertDialog alerta = ventanaAlert.create();
        alerta.show();
    }
    
    /**
     * Returns true when no matching purchase is found for the client, meaning the notice still
     * applies. Only one test runs, chosen in order: article code, then lot, then promotion group.
     * If all three are empty, no query runs and the result is true.
     */
    private boolean ComprobarArt(String pcCodigo, int piPresenta, String pcCliente, int pnDE, int iLotePromo, String cClaveAPVenta) {
        
        String sql;
        String[] sqlArgs = null;
        
        String cCodACompa = MdShared.LPAD(pcCodigo, 15);
        sql = ""; 
        // Article case: any recovered ('R') order line for this client, DE, article and
        // presentation counts as a purchase. The presentation is zero-padded to three digits, so 7
        // becomes "007".
        if (!cCodACompa.trim().equals("")) {
            sql = "SELECT PEDIDOSLIN.fdCan FROM PEDIDOSCAB ,PEDIDOSLIN " +
                    " WHERE PEDIDOSCAB.fcPedido = PEDIDOSLIN.fcPed " +
                    " AND PEDIDOSCAB.fcCliente = ? " +
                    " AND PEDIDOSCAB.fiDE = " + pnDE + " AND PEDIDOSLIN.fcArticulo = ? " +
                    "AND PEDIDOSLIN.fiPress =" + String.format(Locale.getDefault(), "%03d", piPresenta) +
                    " AND PedidosLin.fcRecu = 'R'";
            sqlArgs = new String[]{String.valueOf(pcCliente), String.valueOf(MdShared.LPAD(cCodACompa, 15))};
        } else if (iLotePromo != 0) {
            sql = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                    " WHERE substr(L.fcClaveLP,3,6) = '" + String.format(Locale.getDefault(), "%06d", iLotePromo) + "'" +
                    " AND L.fcPed = C.fcPedido " +
                    " AND C.fcCliente = ?" +
                    " AND C.fiDE = " + piDE + " AND TRIM(L.fcTeleventa) = '0' " +
                    " AND fcArticulo = '***' AND  substr(L.fcClaveLP,12,3) >'000' " +
                    " AND C.fcTipoDoc = 'V' ";
            sqlArgs = new String[]{String.valueOf(pcCliente)};
        } else if (!cClaveAPVenta.trim().equals("")) {
            sql = "SELECT L.fcClaveAP FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                    " WHERE  L.fcPed = C.fcPedido " +
                    " AND C.fcCliente = ?" +
                    " AND C.fiDE = " + piDE + " AND TRIM(L.fcTeleventa) = '0' " +
                    " AND  L.fcClaveAP <> '' " +
                    " AND C.fcTipoDoc = 'V' ";
            sqlArgs = new String[]{String.valueOf(pcCliente)};
        }
        
        boolean plNoCompra=true;
        
        if (!sql.trim().equals("")){
            Cursor mCursor = db.rawQuery(sql, sqlArgs);

            if (mCursor.moveToFirst()) {

                // For the group case a row alone is not enough: the first tab-separated field of
                // fcClaveAP must equal the group key once both are trimmed. For the other two
                // cases, any row means a purchase.
                if (!cClaveAPVenta.trim().equals("")){

                do {

                    String cAPCom=(mCursor.getString(0));
                    String[]cCASer=cAPCom.split("\\\t");
                    if (cCASer[0].trim().equals(cClaveAPVenta.trim()))
                        plNoCompra=false;

                } while (mCursor.moveToNext());
                }else{
                    plNoCompra=false;
                }

            }
            mCursor.close();
        }
        return plNoCompra;
    }
    
    /**
     * Asks for confirmation before annulling the row at position in the given type's working list.
     * The question text depends on the type, and the dialog can only be closed through its two
     * buttons.
     */
    public   void DialogAnu(final String cTipo, final int position){
        customDialog = null;
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);              
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);
        TextView tvPregunta=(TextView)customDialog.findViewById(R.id.textView6);
        
        if (cTipo.trim().equals("OP"))
            tvPregunta.setText("\u00bfAnulamos Oportunidad?");
        else   if (cTipo.trim().equals("DN"))
            tvPregunta.setText("\u00bfAnulamos DN?"); 
        else   if (cTipo.trim().equals("NT"))
            tvPregunta.setText("\u00bfAnulamos NT?");
        
        // The btNo button only dismisses the dialog, leaving the lists and the stored data
        // unchanged.
        Button okButton=(Button)customDialog.findViewById(R.id.btNo);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                customDialog.dismiss();                
            }
        });
        Button siButton=(Button)customDialog.findViewById(R.id.btSi);
        siButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cPermiteAnu is checked again, because this dialog is reached only through a long
                // press. The row is removed from both lists at the same position.
                if (cTipo.trim().equals("OP")){
                    EEOportunidades notificaciones = Lista_OPTRA.get(position);              
                    if (notificaciones.getcPermiteAnu().trim().equals("1")){
                        //Borramos
                        Lista_OPTRA.remove(position);                    
                        Lista_OP.remove(position);                    
                        // Local mode marks the row annulled in the table. Web-service mode starts
                        // a code-2 task instead, whose reply processFinish does not act on.
                        if (!plOpoWS)
                            marcaAnulado(notificaciones.getiID(),notificaciones.getcTipo());
                        else
                            MataNotificacionesWS(notificaciones.getcTipo(),notificaciones.getiID(),
                                    notificaciones.getcArticulo(),notificaciones.getiPress(),
                                    notificaciones.getiLotProm(),notificaciones.getcAgru());
                        // Runs after the removal so the header count reflects the lines that
                        // remain. It also redraws the lists.
                        BorraCabecera(notificaciones.getcTipo());
                    }
                }else {
                    if (cTipo.trim().equals("DN")) {
                        EEOportunidades notificaciones = Lista_DNTRA.get(position);
                        if (notificaciones.getcPermiteAnu().trim().equals("1")) {

                            Lista_DNTRA.remove(position);
                            Lista_DN.remove(position);
                            if (!plOpoWS)
                                marcaAnulado(notificaciones.getiID(), notificaciones.getcTipo());
                            else
                                MataNotificacionesWS(notificaciones.getcTipo(), notificaciones.getiID(),
                                        notificaciones.getcArticulo(), notificaciones.getiPress(),
                                        notificaciones.getiLotProm(), notificaciones.getcAgru());
                            BorraCabecera(notificaciones.getcTipo());
                        }
                    }else {
                        if (cTipo.trim().equals("NT")) {
                            EEOportunidades notificaciones = Lista_NTTRA.get(position);
                            if (notificaciones.getcPermiteAnu().trim().equals("1")) {

                                Lista_NTTRA.remove(position);
                                Lista_NT.remove(position);
                                if (!plOpoWS)
                                    marcaAnulado(notificaciones.getiID(), notificaciones.getcTipo());
                                else
                                    MataNotificacionesWS(notificaciones.getcTipo(), notificaciones.getiID(),
                                            notificaciones.getcArticulo(), notificaciones.getiPress(),
                                            notificaciones.getiLotProm(), notificaciones.getcAgru());
                                BorraCabecera(notificaciones.getcTipo());
                            }
                        }
                    }
                }
                customDialog.dismiss(); 
            }
        });
        customDialog.show();
    }
    
    
    /**
     * Single instances reused across calls. DialogoAviso dismisses the previous notice before
     * showing a new one.
     */
    private  Dialog customDialog=null;
    private  Dialog customDialogAviso=null;
    
    /////////////////////////  Ventanas de Aviso /////////////////////////
    public void DialogoAviso(String titulo, String mensaje,String mensaje2,boolean plCierra) {
        // Shows a non-cancelable notice with only the accept button. When plCierra is true,
        // accepting also closes the screen with RESULT_CANCELED. Any exception while building the
        // notice dismisses it instead.
        if (customDialogAviso !=null)
            customDialogAviso.dismiss();
        try {
            customDialogAviso = new Dialog(this, R.style.Theme_Dialog_Translucent);
            customDialogAviso.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialogAviso.setCancelable(false);
            customDialogAviso.setContentView(R.layout.dialogo_comun);

            TextView tvTitulo = customDialogAviso.findViewById(R.id.tvTitulo);
            tvTitulo.setText(titulo);
            TextView tvMsj1 = customDialogAviso.findViewById(R.id.tvMsj1);
            tvMsj1.setText(mensaje);
            TextView tvMsj2 = customDialogAviso.findViewById(R.id.tvMsj2);
            tvMsj2.setText(mensaje2);
            LinearLayout lyBtYN = customDialogAviso.findViewById(R.id.lyBtYN);
            LinearLayout lyBtAcep = customDialogAviso.findViewById(R.id.lyBtAcep);
            
            tvMsj1.setText(mensaje);
            lyBtYN.setVisibility(View.GONE);
            lyBtAcep.setVisibility(View.VISIBLE);

            Button btAceptar = customDialogAviso.findViewById(R.id.btAceptar);
            btAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialogAviso.dismiss();
                    if (plCierra){
                        setResult(RESULT_CANCELED, null);
                        finish();
                    }
                }
            });
            customDialogAviso.show();
        } catch (Exception ex) {
            customDialogAviso.dismiss();
        }
    }
    
    /**
     * Asks the web service to annul one notice, identified by type, id, article, presentation, lot
     * and group. The work is asynchronous and reports back through this activity's processFinish
     * or processFinishError.
     */
    private void MataNotificacionesWS(String cTipo, int nCodNot, String pcArticulo, int piPresenta, int piLotePromo, String pcAgruProm) {
        WSNotificaciones notificaciones = new WSNotificaciones(pcShURL, FrmNotificaciones.this,
                pcCliente, piEmpresa, piDelegacion, piDE, piAge, piEjercicio,
                2,cTipo, nCodNot,  pcArticulo,  piPresenta,  piLotePromo,  pcAgruProm);
        notificaciones.delegate = this;
        notificaciones.execute();
    }
    
}
