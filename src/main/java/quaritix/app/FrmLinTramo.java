/*
 * Shows the articles of a promotion as a list and lets the user pick up to piNumObs of them,
 * keeping each pick as a type-12 "P" row in a temporary table reached through gestorTmpNew.
 * onCreate reads the order key and the tier values from the intent extras and opens the database.
 * It then calls Acerado(12), copies the order's saved type-12 lines into the temporary table
 * (YaGrabadas) and builds the list (Listado). Each tap adds or removes a temporary row through
 * ValidaLinea, then rebuilds the whole list. OK returns RESULT_OK only when lee12(12) equals
 * piNumObs; Exit calls Acerado(12) and closes with no result.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.KittDesAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpNew;
import quaritix.beans.General;
import quaritix.beans.KittArt;
import quaritix.beans.MdShared;
import quaritix.beans.TmpNewArt;

public class FrmLinTramo extends Activity {

    /**
     * Last list row built by Listado before it is added to Lista_kit.
     */
    private KittArt oKittArt;
    private GestorGeneral gestorGEN;
    private General oGeneral;
    /**
     * Result of the last leePlus lookup; null means the article and presentation have no type-12
     * "P" temporary row.
     */
    private TmpNewArt oTmpNewArt;
    private GestorTmpNew gestorTmpNew;

    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    /**
     * The field cursor is used by Listado's per-article queries, and crPlus by YaGrabadas.
     */
    private Cursor cr;
    private Cursor crPlus;
    private ListView lv;

    private TextView tvTitu;
    private TextView tvTotal;

    private Button btnSalir;
    private Button btnOK;

    /**
     * Code, presentation, quantity and description of the tapped row, passed on to ValidaLinea.
     */
    private String pcCodSel;
    private int piPreSel;
    private float pdCanSel;
    private String pcDesSel;


    /**
     * piTramo and piOkTramo pick the active tier in Listado. When both are zero every row is built
     * with state 0 and the total is hidden.
     */
    private int piTramo;
    private int piOkTramo;
    /**
     * Accumulated amount from the "Acum" extra. Listado subtracts it from each tier amount to get
     * the amount still missing.
     */
    private float pdTotal;

    private int piDeciCan;
    /**
     * Number of rows in the active tiers that already have a temporary row, recounted on every
     * Listado and compared with piNumObs before an add.
     */
    private int piSelecc;
    /**
     * Limit taken from the obsequio column of the active tier; it stays zero when no active-tier
     * row is built.
     */
    private int piNumObs;
    /**
     * Complete SQL text from the "Clave" extra, run unchanged by Listado.
     */
    private String pcClaTramo;
    /**
     * Filled from the temporary row found for an active-tier article.
     */
    private String pcPrECla;
    private int piLin;
    private int piSubLin;
    /**
     * Scroll position and top offset saved on a tap so the rebuilt list reopens at the same place;
     * piPosi is the Lista_kit index of an active-tier row.
     */
    private int piPosition = 0;
    private int piOffset = 0;
    private int piPosi = 0;

    /**
     * Rows handed to KittDesAdapter, cleared and refilled on each Listado.
     */
    private ArrayList<KittArt> Lista_kit = new ArrayList<KittArt>();


    /**
     * Order key from the extras; YaGrabadas uses these to filter PedidosLin.
     */
    private String pcShPedido;
    private int piShEjercicio;
    private String pcShSerie;
    private int piShCentro;
    private String pcShEmisor;
    private float pdShNumero;




    /**
     * The launching intent must carry these extras, because getExtras returns null when none were
     * put and the reads below would then throw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_listainven);

        Bundle extras = getIntent().getExtras();
        piTramo = extras.getInt("Tramo");
        piOkTramo = extras.getInt("TramoOk");
        pcClaTramo = extras.getString("Clave");
        pdTotal = extras.getFloat("Acum");
        pcShPedido = extras.getString("Pedido");
        piShEjercicio = extras.getInt("Ejercicio");
        pcShSerie = extras.getString("Serie");
        piShCentro = extras.getInt("Centro");
        pcShEmisor = extras.getString("Terminal");
        pdShNumero = extras.getFloat("Numero");

        tvTotal = (TextView)findViewById(R.id.tvTotal);
        lv = (ListView)findViewById(R.id.listView1);
        tvTitu = (TextView)findViewById(R.id.tvTitulo);
        tvTitu.setText("Politica promocional");


        // With no active tier there is no total to show, so the label is removed from the layout
        // instead of left blank.
        if(piTramo==0 && piOkTramo ==0){ tvTotal.setVisibility(View.GONE);
        }else{
            tvTotal.setText("Acumulado: " + MdShared.fFormataVer(pdTotal, 2));
        }

        btnSalir= (Button)findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                // Exit calls Acerado(12) again before finishing without a result.
                gestorTmpNew.Acerado(12);
                finish();
            }
        });

        btnOK = (Button)findViewById(R.id.btnOK);
        btnOK.setVisibility(View.VISIBLE);
        btnOK.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                Salida();
            }
        });

        // The order matters: the managers need db from AbrirBD, CargaGenerales needs gestorGEN,
        // and Acerado(12) runs before YaGrabadas copies the saved lines into the temporary table.
        if(AbrirBD()){
            CargaGestores();
            if (CargaGenerales()) {
                piDeciCan = oGeneral.getDeciCan();
                gestorTmpNew.Acerado(12);
                YaGrabadas();
                Listado();
            }else Aviso("Inicio politica","Error generales");
         }else {
             Aviso("No existe Base de Datos","");
            }

    }

    private void YaGrabadas(){

        String lcSql = "";
        try{

            // Numbers are written into the SQL text. A year of 24 becomes "0024", and 15 becomes
            // "15.000000", with any decimal comma from the locale turned into a dot. The terminal
            // goes through StringToInteger, so a non-numeric value gives 0.
            lcSql = "SELECT PedidosLin.fcArticulo,PedidosLin.fiPress, " +
                    "PedidosLin.fcPrECla, PedidosLin.fiLinea, PedidosLin.fiSublinea, " +
                    "PedidosLin.fcDesc, PedidosLin.fdCan " +
                    "FROM PedidosLin " +
                    "WHERE PedidosLin.fcPed = ? " +
                    "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d",piShEjercicio) + "  " +
                    "AND PedidosLin.fcSer = ? " +
                    "AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d",piShCentro) + "  " +
                    "AND PedidosLin.fiTer = " + StringToInteger(pcShEmisor) + "  " +
                    "AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".") + " " +
                    "AND fiSubLinea <> 0  AND fiPrETipo = 12  ORDER BY PedidosLin.fiLinea ";

            // Order and series are bound as arguments instead of being pasted into the SQL.
            crPlus = db.rawQuery(lcSql, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});
            if (crPlus.moveToFirst()) {
                do {
                    // Each copied line gets a fresh id from siguienteID.
                    int liID= gestorTmpNew.siguienteID();
                    gestorTmpNew.GrabaTmp(liID, 12, "P", crPlus.getString(5), crPlus.getString(2),
                            crPlus.getString(0), crPlus.getInt(1), crPlus.getInt(3), crPlus.getInt(4),
                            crPlus.getFloat(6));
                } while(crPlus.moveToNext());
            }
            crPlus.close();

            } catch (Exception e) {
             Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the five tiers of the promotion row, looks up each tier's up to four articles and
     * builds the list. Tier i takes its amount from column 2+i, its limit from 67+i, its codes
     * from 7+4i to 10+4i, its presentations from 27+4i and its quantities from 47+4i. For i = 2
     * these are 4, 69, 15-18, 35-38 and 55-58.
     */
    private void Listado() {
        String lcSql="";
        String[][] lcCodigos=new String[5][4];
        float[] lfImporte=new float[5];
        int[][] lfPresentacion=new int[5][4];
        int[] lfObs=new int[5];
        float[][] lfCantidadO=new float[5][4];

        // Reset so the first active-tier row is found again on each rebuild.
        piPosi=0;
        try {

            // The query needs at least 72 columns or the getters below throw, and the exception is
            // shown as a toast.
            lcSql = pcClaTramo;

            // Por tramo: importe (2-6), codigos (7-26), presentaciones (27-46), cantidades (47-66), obsequios (67-71)
            Cursor cr = db.rawQuery(lcSql, null);
            if (cr.moveToFirst()) {
                do {
                    lfImporte[0]=cr.getFloat(2);
                    lfObs[0]=cr.getInt(67);
                    lcCodigos[0][0]=cr.getString(7);lcCodigos[0][1]=cr.getString(8);lcCodigos[0][2]=cr.getString(9);lcCodigos[0][3]=cr.getString(10);
                    lfPresentacion[0][0]=cr.getInt(27);lfPresentacion[0][1]=cr.getInt(28);lfPresentacion[0][2]=cr.getInt(29);lfPresentacion[0][3]=cr.getInt(30);
                    lfCantidadO[0][0]=cr.getFloat(47);lfCantidadO[0][1]=cr.getFloat(48);lfCantidadO[0][2]=cr.getFloat(49);lfCantidadO[0][3]=cr.getFloat(50);

                    lfImporte[1]=cr.getFloat(3);
                    lfObs[1]=cr.getInt(68);
                    lcCodigos[1][0]=cr.getString(11);lcCodigos[1][1]=cr.getString(12);lcCodigos[1][2]=cr.getString(13);lcCodigos[1][3]=cr.getString(14);
                    lfPresentacion[1][0]=cr.getInt(31);lfPresentacion[1][1]=cr.getInt(32);lfPresentacion[1][2]=cr.getInt(33);lfPresentacion[1][3]=cr.getInt(34);
                    lfCantidadO[1][0]=cr.getFloat(51);lfCantidadO[1][1]=cr.getFloat(52);lfCantidadO[1][2]=cr.getFloat(53);lfCantidadO[1][3]=cr.getFloat(54);

                    lfImporte[2]=cr.getFloat(4);
                    lfObs[2]=cr.getInt(69);
                    lcCodigos[2][0]=cr.getString(15);lcCodigos[2][1]=cr.getString(16);lcCodigos[2][2]=cr.getString(17);lcCodigos[2][3]=cr.getString(18);
                    lfPresentacion[2][0]=cr.getInt(35);lfPresentacion[2][1]=cr.getInt(36);lfPresentacion[2][2]=cr.getInt(37);lfPresentacion[2][3]=cr.getInt(38);
                    lfCantidadO[2][0]=cr.getFloat(55);lfCantidadO[2][1]=cr.getFloat(56);lfCantidadO[2][2]=cr.getFloat(57);lfCantidadO[2][3]=cr.getFloat(58);

                    lfImporte[3]=cr.getFloat(5);
                    lfObs[3]=cr.getInt(70);
                    lcCodigos[3][0]=cr.getString(19);lcCodigos[3][1]=cr.getString(20);lcCodigos[3][2]=cr.getString(21);lcCodigos[3][3]=cr.getString(22);
                    lfPresentacion[3][0]=cr.getInt(39);lfPresentacion[3][1]=cr.getInt(40);lfPresentacion[3][2]=cr.getInt(41);lfPresentacion[3][3]=cr.getInt(42);
                    lfCantidadO[3][0]=cr.getFloat(59);lfCantidadO[3][1]=cr.getFloat(60);lfCantidadO[3][2]=cr.getFloat(61);lfCantidadO[3][3]=cr.getFloat(62);

                    lfImporte[4]=cr.getFloat(6);
                    lfObs[4]=cr.getInt(71);
                    lcCodigos[4][0]=cr.getString(23);lcCodigos[4][1]=cr.getString(24);lcCodigos[4][2]=cr.getString(25);lcCodigos[4][3]=cr.getString(26);
                    lfPresentacion[4][0]=cr.getInt(43);lfPresentacion[4][1]=cr.getInt(44);lfPresentacion[4][2]=cr.getInt(45);lfPresentacion[4][3]=cr.getInt(46);
                    lfCantidadO[4][0]=cr.getFloat(63);lfCantidadO[4][1]=cr.getFloat(64);lfCantidadO[4][2]=cr.getFloat(65);lfCantidadO[4][3]=cr.getFloat(66);
                } while(cr.moveToNext());
            }
            cr.close();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        try{
            // Recounted from the temporary table, so the limit check sees the state after the last
            // add or remove.
            piSelecc=0;
            int j=0;
            int liCon=0;
            float lfTemp=0;
            Lista_kit.clear();
            for (int i = 0; i < 5; i++) {
                for (j = 0; j < 4; j++) {
                    // Empty or null code slots are skipped, so a tier can list fewer than four
                    // articles.
                    if(lcCodigos[i][j]!=null && !(lcCodigos[i][j].trim().equals("")) ) {
                        // Matches on code and presentation. The left join keeps articles that have
                        // no default image, and column 16 is then null.
                        lcSql = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, " +
                                "Articulos.fcArtRes, Articulos.fdArtMult, Articulos.fdArtUndCsm, " +
                                "Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm, " +
                                "Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, " +
                                "Articulos.fdArtTar3, Articulos.fdArtTar4, Articulos.fdArtTar5, " +
                                "Articulos.fdArtTar6, ARTIMG.fcArtImgFich " +
                                "from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod " +
                                "and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +
                                "WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = "+lfPresentacion[i][j];

                        try {
                            cr = db.rawQuery(lcSql, new String[]{lcCodigos[i][j]});
                            if (cr.moveToFirst()) {
                                do {
                                    lfTemp=0;
                                    // The state passed to KittArt is 0 when there is no active
                                    // tier, 1 for rows of the active tier and 2 for the other
                                    // tiers.
                                    if(piTramo==0 && piOkTramo==0) {
                                        // liCon counts the rows added to Lista_kit, so liCon-1 is
                                        // the index of the current row.
                                        liCon++;
                                        oKittArt=new KittArt(cr.getString(0), cr.getInt(1), cr.getString(2),
                                                "XXX", lfImporte[i],lfTemp,lfTemp,lfCantidadO[i][j],piDeciCan, 0, 0,  cr.getString(16),lfObs[i]);
                                        Lista_kit.add(oKittArt);
                                    } else{
                                        liCon++;
                                        // A tier is active when its index equals piTramo-2 or
                                        // piOkTramo-1. For example piTramo 3 or piOkTramo 2 both
                                        // make tier 1 active.
                                        if(i==piTramo-2 || i==piOkTramo-1){
                                            int liE=0;
                                            if (piPosi==0){
                                                piPosi=liCon-1;
                                            }

                                            // A temporary row for this article marks it as already
                                            // chosen, with liE set to 1, and counts toward
                                            // piSelecc.
                                            oTmpNewArt= gestorTmpNew.leePlus(12, "P" , cr.getString(0), cr.getInt(1));
                                            if (oTmpNewArt != null) {
                                                pcPrECla = oTmpNewArt.getcCla(); piLin=oTmpNewArt.getiLin(); piSubLin=oTmpNewArt.getiSul();
                                                liE=1;
                                                piSelecc=piSelecc+1;
                                            }

                                            // Amount still missing, floored at zero. A tier of 150
                                            // with 120 accumulated gives 30, and a tier of 100
                                            // gives 0.
                                            lfTemp=lfImporte[i]-pdTotal;
                                            if(lfTemp<0) lfTemp=0;
                                            oKittArt= new KittArt(cr.getString(0), cr.getInt(1),
                                                    cr.getString(2), "XXX", lfImporte[i],lfTemp,lfTemp,
                                                    lfCantidadO[i][j],piDeciCan, 1, liE,  cr.getString(16),lfObs[i]);
                                            // When more than one tier is active, the limit comes
                                            // from the last one built.
                                            piNumObs=lfObs[i];
                                        }else{
                                            lfTemp=lfImporte[i]-pdTotal;
                                            if(lfTemp<0) lfTemp=0;
                                            oKittArt= new KittArt(cr.getString(0), cr.getInt(1),
                                                    cr.getString(2), "XXX", lfImporte[i],lfTemp,lfTemp,
                                                    lfCantidadO[i][j],piDeciCan, 2, 0,  cr.getString(16),lfObs[i]);
                                        }
                                        Lista_kit.add(oKittArt);
                                    }

                                } while(cr.moveToNext());
                            }
                            cr.close();
                        } catch (Exception e) {
                            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            lv.setTextFilterEnabled(true);
            KittDesAdapter adaptador = new KittDesAdapter(this, Lista_kit);
            lv.setAdapter(adaptador);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {

                    // Saved before Listado rebuilds the adapter, so the scroll can be restored
                    // afterwards.
                    piPosition = lv.getFirstVisiblePosition();
                    View v2 = lv.getChildAt(0);
                    piOffset = (v2 == null) ? 0 : v2.getTop();

                    // Taps do nothing when there is no tier and no accumulated amount.
                    if(piTramo!=0 || pdTotal!=0) {
                        KittDesAdapter adaptador = (KittDesAdapter) arg0.getAdapter();
                        // Only rows whose getConseguido returns 1 respond. An unchosen row is
                        // added, and a chosen row is removed.
                        if(adaptador.getConseguido(position)==1) {
                            if (adaptador.getElejido(position) == 0) {
                                // The limit only blocks adds; removing is always allowed and
                                // lowers piSelecc on the next rebuild.
                                if(piSelecc>=piNumObs) {
                                    Toast.makeText(v.getContext(), "Maximo numero de regalos ya concedidos", Toast.LENGTH_LONG).show();
                                }else{
                                    pcCodSel = adaptador.getCodK(position);
                                    piPreSel = adaptador.getPresK(position);
                                    pdCanSel = adaptador.getCan(position);
                                    pcDesSel = adaptador.getDes(position);
                                    ValidaLinea("+", pcCodSel, piPreSel,pdCanSel,pcDesSel);
                                    // The rebuild re-runs every query, recounts piSelecc and
                                    // registers this listener again.
                                    Listado();
                                }
                            } else {
                                if (adaptador.getConseguido(position) == 1 && adaptador.getElejido(position) == 1){
                                    pcCodSel = adaptador.getCodK(position);
                                    piPreSel = adaptador.getPresK(position);
                                    pdCanSel = adaptador.getCan(position);
                                    pcDesSel = adaptador.getDes(position);
                                    ValidaLinea("-", pcCodSel, piPreSel,pdCanSel,pcDesSel);
                                    Listado();
                                }
                            }
                        }
                    }
                }
            });

            OcultaTeclado();

            // A saved position of 0, on first load or after a tap at the top, jumps to the first
            // active-tier row; otherwise the saved scroll and offset are restored.
            if(piPosition==0) {
                lv.setSelection(piPosi);
            } else{
                lv.setSelectionFromTop(piPosition, piOffset);
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * "+" inserts a temporary row only when leePlus finds none, so a duplicate is never written.
     * It gets a "(P-PROM)" prefix on the description, an empty clave and line and subline 0. Any
     * other sign deletes the row if it exists.
     */
    private void ValidaLinea(String pcSigno, String pcCodigo, int piPresentacion, float pdCan, String pxDes){

        String lx="(P-PROM)"+pxDes;
        try {
            if(pcSigno.trim().equals("+")) {
                oTmpNewArt= gestorTmpNew.leePlus(12, "P" , pcCodigo, piPresentacion);
                if ( oTmpNewArt == null) {
                    int liID= gestorTmpNew.siguienteID();
                    gestorTmpNew.GrabaTmp(liID, 12, "P", lx, "", pcCodigo, piPresentacion, 0, 0,pdCan);
                }
            }else{
                oTmpNewArt= gestorTmpNew.leePlus(12, "P" , pcCodigo, piPresentacion);
                if (oTmpNewArt != null) gestorTmpNew.Borrar(12, "P", pcCodigo, piPresentacion);
            }
        } catch (Exception e) {
            Toast.makeText(this, ""+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The count must equal piNumObs exactly, so both too few and too many picks stop the exit.
     * With a limit of 0 and no rows, OK finishes at once.
     */
    private void Salida(){
        if(gestorTmpNew.lee12(12)!=piNumObs){
            Toast.makeText(this, "Debe seleccionar " + piNumObs + " articulos de regalo.", Toast.LENGTH_LONG).show();
        }else{
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The database opened in AbrirBD is closed here, since the managers share this one
        // connection.
        if (db != null) db.close();
        super.onDestroy();
    }

    /**
     * Returns true only when getWritableDatabase did not throw; on failure db stays null, which
     * Aviso checks.
     */
    public boolean AbrirBD() {

        boolean llbool=false;
        try{
            myBDAdapter =new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            llbool=true;
        }  catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return llbool;
    }

    /**
     * Returns false if either manager constructor throws; the exception is swallowed.
     */
    private boolean CargaGestores() {

        boolean llOk=false;
        try{
            gestorGEN=new GestorGeneral(db);
            gestorTmpNew=new GestorTmpNew(db);
            llOk=true;
        }  catch (Exception e) {}

        return llOk;
    }

    /**
     * False when leeGeneral returns null or throws.
     */
    private boolean CargaGenerales() {

        boolean llOk=false;
        try{
            oGeneral=gestorGEN.leeGeneral();
            if (oGeneral!=null){
                llOk=true;
            }
        }  catch (Exception e) {}

        return llOk;
    }

    /**
     * Modal dialog: a blank title is replaced by a fixed default, and Back cannot close it. Accept
     * ends the activity only when db is null, so the "Error generales" notice leaves the screen
     * open.
     */
    public void Aviso(String a, String b) {

        AlertDialog.Builder aviso1 = new AlertDialog.Builder(this);
        if(a.trim().equals("")) aviso1.setTitle("Teradroid (Acme)"); else aviso1.setTitle(a);
        aviso1.setMessage(b);
        aviso1.setCancelable(false);
        aviso1.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                        if (db == null) finish();
                    }
                });

        aviso1.create();
        aviso1.show();
    }

    /**
     * Trims the text, turns commas into dots and parses it. "12" gives 12, while "1,5" becomes
     * "1.5", fails to parse and gives 0. A null argument throws NullPointerException, which this
     * catch does not handle.
     */
    private int StringToInteger(String xx){
        int li = 0;
        try {
            li = Integer.parseInt(xx.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            li = 0;
        }
        return li;
    }

    private void OcultaTeclado() {

        // The soft input mode keeps the keyboard from opening on its own, and the explicit hide
        // closes it if it is already showing for the focused view.
        this.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

}
