/*
 * Runs a three-page sales flow with the FrmRutero route list at position 0, FrmVentas at 1 and
 * FrmVentas2 at 2, and acts as the callback target for all three fragments. At creation it reads
 * the General record to set plRutero and then opens on page 1. Each time page 2 is selected, it
 * reopens the database and reloads General, the agent and its user code, the current customer and
 * its delivery. It also counts statistics and pending-collection rows, then closes the database.
 * It then hands everything to FrmVentas2 through CargaInicial, or bounces back to page 1 when no
 * customer was loaded. Every database use goes through AbrirBD, which replaces the shared db and
 * myBDAdapter fields, and the caller closes both afterwards.
 */
package quaritix.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

import quaritix.adapters.MyFragmentPagerAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorEntrega;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.Entrega;
import quaritix.beans.General;
import quaritix.beans.MdShared;

public class FrmVPVentas extends FragmentActivity implements FrmVentas.llamadasActivity,FrmVentas2.llamadasActivity,
        FrmRutero.PasaParam {


    /**
     * Positions 0, 1 and 2 are cast to FrmRutero, FrmVentas and FrmVentas2, so the order of the
     * addFragment calls must not change.
     */
    MyFragmentPagerAdapter adapter;
    ViewPager pagerr = null;
    /**
     * Replaced on each AbrirBD call and closed by the caller after use; ExecuteScalar expects it
     * to be open.
     */
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    /**
     * Set in onCreate: true when the General SelCli value, trimmed, is anything other than "3".
     */
    private boolean plRutero;
    private GestorGeneral gestorGEN;
    private General oGeneral;
    private GestorCliente gestorCLI;
    /**
     * True only when the last page-2 load read a customer record; together with oCliente it
     * decides between CargaInicial and bouncing back to page 1.
     */
    private boolean plEncontrado;
    private Cliente oCliente;
    private boolean plTienePcob;
    /**
     * Set by MandaMarcaVentas2, cleared by ClienteRutero and for "NUEVO CLIE", and passed to both
     * FrmVentas and FrmVentas2.
     */
    private boolean plDos;
    private boolean plTieneEstad;
    private Agente oAgente;
    private GestorAgente gestorAGE;
    /**
     * Turned on during a page-2 load when the tenth character of General Plus is "3"; nothing here
     * turns it off again.
     */
    private boolean plSoloCobro = false;
    /**
     * User code of the current agent; if the query returns no rows, it keeps its previous value.
     */
    private String pcUsu = "";
    private GestorEntrega gestorENT;
    private Entrega oEntrega;
    private boolean plDistribuidorGRE;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vpventas);
        pagerr = (ViewPager)findViewById(R.id.pager);

        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(FrmRutero.newInstance());
        adapter.addFragment(FrmVentas.newInstance());
        adapter.addFragment(FrmVentas2.newInstance());
        pagerr.setAdapter(adapter);
        try {
            pagerr.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                private int prevPage = -1;
                private int oldPos = pagerr.getCurrentItem();

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    switch(state){
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            prevPage=pagerr.getCurrentItem();
                            break;
                        case ViewPager.SCROLL_STATE_IDLE:
                            break;
                        case ViewPager.SCROLL_STATE_SETTLING:

                            break;
                    }
                }

                @Override
                public void onPageSelected(int pos) {
                    if (pos==2){
                        // The result flags are reset before each load so earlier results cannot
                        // leak in; oCliente is not reset, but CargaInicial also requires
                        // plEncontrado.
                        plEncontrado = false;
                        plTienePcob = false;
                        plTieneEstad = false;
                        if (AbrirBD()){
                            gestorGEN = new GestorGeneral(db);
                            try {
                                oGeneral = gestorGEN.leeGeneral();
                                if (oGeneral!=null){
                                    gestorAGE = new GestorAgente(db);
                                    oAgente = gestorAGE.leeAgente(oGeneral.getAge());

                                    // The agent number is concatenated into the SQL, and if
                                    // several users share that agent, the last row read wins.
                                    String loUsua ="SELECT fcUsuCod FROM Usuarios WHERE Usuarios.fiUsuAgente = " + oGeneral.getAge();
                                    Cursor loTabla2 = db.rawQuery(loUsua, null);
                                    try {
                                        if (loTabla2.moveToFirst()) {
                                            do {
                                                pcUsu = loTabla2.getString(0);
                                            } while (loTabla2.moveToNext());
                                        }
                                        loTabla2.close();
                                    } catch (Exception e) {
                                        // The cursor is closed on the failure path as well.
                                        loTabla2.close();
                                    }


                                    String rutero = oGeneral.getRutero();
                                    String manual = oGeneral.getManual();
                                    String expres = oGeneral.getVisita();
                                    String yaCli = oGeneral.getYaCli();
                                    plDistribuidorGRE=gestorGEN.DistribuidorGRE();
                                    int deleg = oGeneral.getYaDE();

                                    // Comprobar si el cliente tiene estadisticas
                                    try {
                                        // Counts statistics rows for the customer, with the code
                                        // padded to 10 by MdShared.LPAD; the delegation is written
                                        // plainly, so 5 becomes "fiEstDE = 5".
                                        String cSQLEst = "SELECT COUNT(fcEstDocum) FROM EstCli WHERE EstCli.fcEstCli = ? AND EstCli.fiEstDE = " +
                                                String.format(Locale.getDefault(),"%d",deleg);
                                        Cursor loTablaEst = db.rawQuery(cSQLEst, new String[]{MdShared.LPAD(yaCli,10)});
                                        int ContEst = 0;
                                        if (loTablaEst.moveToFirst()) {
                                            do {
                                                // COUNT yields a single row, so the loop reads
                                                // exactly one value.
                                                ContEst = loTablaEst.getInt(0);
                                            } while (loTablaEst.moveToNext());
                                        }
                                        loTablaEst.close();
                                        if (ContEst==0){
                                            plTieneEstad=false;
                                        } else {
                                            plTieneEstad=true;
                                        }
                                    } catch (Exception e) {
                                        // Any query failure is treated as having no statistics.
                                        plTieneEstad=false;
                                    }

                                    // When none of the Rutero, Manual or Visita values is "1", the
                                    // data is only cleared for "NUEVO CLIE" and no customer is
                                    // loaded, so plEncontrado stays false.
                                    if  (!(rutero.trim().equals("1") || manual.trim().equals("1") || expres.trim().equals("1"))){
                                        if (yaCli.trim().equals("NUEVO CLIE")){
                                            oCliente = null;
                                            oEntrega = null;
                                            plTienePcob=false;
                                            plDos=false;
                                        }
                                    } else {
                                        if (!yaCli.trim().equals("")) {
                                            gestorCLI = new GestorCliente(db);
                                            gestorENT = new GestorEntrega(db);
                                            // Here the delegation is zero-padded to three digits,
                                            // so 5 becomes "005", unlike the plain "5" used in the
                                            // statistics query.
                                            oCliente = gestorCLI.leeCliente(yaCli, String.format(Locale.getDefault(),"%03d",deleg));
                                            if (oCliente!=null){
                                                oEntrega = gestorENT.lee(yaCli, String.format(Locale.getDefault(),"%03d",deleg));
                                                plEncontrado=true;
                                            }else{
                                                oEntrega=null;
                                            }


                                            // The first character of the agent COB string enables
                                            // the pending-collection check, and its fourth
                                            // character limits the count to this agent; a COB that
                                            // is too short throws into the outer catch.
                                            if (oAgente.getCOB().substring(0,1).equals("1")){
                                                String cSQL = "";
                                                if (oAgente.getCOB().substring(3,4).equals("1")){
                                                    cSQL = "SELECT COUNT(fcPcoDocum) FROM Pcob WHERE Pcob.fcPcoCod = ? AND Pcob.fiPcoAge = " +
                                                            String.format(Locale.getDefault(),"%d",oGeneral.getAge());
                                                } else {
                                                    cSQL = "SELECT COUNT(fcPcoDocum) FROM Pcob WHERE Pcob.fcPcoCod = ?";
                                                }
                                                int Cont = 0;
                                                Cursor loTabla = db.rawQuery(cSQL, new String[]{MdShared.LPAD(yaCli,10)});
                                                if (loTabla.moveToFirst()) {
                                                    do {
                                                        Cont = loTabla.getInt(0);
                                                    } while (loTabla.moveToNext());
                                                }
                                                loTabla.close();
                                                if (Cont==0){
                                                    plTienePcob=false;
                                                } else {
                                                    plTienePcob=true;
                                                }
                                            }

                                        }
                                    }






                                }
                            } catch (Exception e) {
                                // Any failure while loading, for example a missing agent, leaves
                                // the customer marked as not found, so the pager returns to page
                                // 1.
                                plEncontrado=false;
                            }
                        }
                        // The database is closed whether or not the load succeeded.
                        if (db!=null){
                            db.close();
                        }
                        myBDAdapter.close();
                        // Plus must have at least ten characters; a shorter value throws out of
                        // onPageSelected.
                        if (oGeneral != null && oGeneral.getPlus().substring(9,10).trim().equals("3")){
                            plSoloCobro = true;
                        }

                        // Both conditions must hold, so a customer left over from an earlier load
                        // is not reused.
                        if (plEncontrado && oCliente != null) {
                            FrmVentas2 frV = (FrmVentas2) adapter.getItem(2);
                            frV.CargaInicial(oCliente,oEntrega,plTienePcob,plDos,plTieneEstad,pcUsu,oGeneral.getVarios(),
                                    plSoloCobro,plDistribuidorGRE);
                        } else {
                            // Jumping back without animation fires the page-1 branch, which
                            // repaints FrmVentas with plDos.
                            pagerr.setCurrentItem(1,false);
                        }

                        // Forzar Oculte teclado
                        InputMethodManager imm;
                        // The soft keyboard is hidden only when a view currently has focus.
                        View view = getCurrentFocus();
                        if (view != null) {
                            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }


                    }


                    if (pos == 0) {
                        // Selecting the route page regenerates the list and calls OcultaTeclado on
                        // it.
                        FrmRutero frgRuta = (FrmRutero) adapter.getItem(0);
                        frgRuta.Regenerar();
                        frgRuta.OcultaTeclado();
                    }
                    if (pos==1){
                        FrmVentas frgVentas = (FrmVentas) adapter.getItem(1);
                        // The isAdded guard matters because this branch also runs for the initial
                        // jump to page 1, when the fragment may not be attached yet.
                        if (frgVentas.isAdded()){
                            frgVentas.PintaDOS(plDos);
                        }
                    }
                }
            });
            // The initial load uses its own open and close cycle and only sets plRutero.
            plRutero=false;
            if (AbrirBD()){
                gestorGEN = new GestorGeneral(db);

                try {
                    oGeneral = gestorGEN.leeGeneral();
                    if (oGeneral!=null){
                        if (!oGeneral.getSelCli().trim().equals("3")){
                            plRutero=true;
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
            if (db!=null){
                db.close();
            }
            myBDAdapter.close();
            // Moving from 0 to 1 after the listener is registered runs the page-1 branch once at
            // startup.
            pagerr.setCurrentItem(1);


        } catch (Exception e){
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Back goes to a static FrmVentas method, and super is not called.
     */
    @Override public void onBackPressed() {
        FrmVentas.onBackPressed();
    }

    /**
     * Stores the flag so later page-2 loads reuse it, and repaints FrmVentas2 straight away.
     */
    @Override
    public void MandaMarcaVentas2(boolean pnDos) {
        try {
            plDos = pnDos;
            FrmVentas2 frg2 = (FrmVentas2) adapter.getItem(2);
            frg2.PintaDOS(plDos);
        } catch (Exception e) {
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    @Override public void MandaRuta(int lpRuta) {
        try {
            FrmVentas2 frgVentas = (FrmVentas2) adapter.getItem(2);
            frgVentas.RecibeRuta(lpRuta);
        } catch (Exception e) {
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Request code 9 refreshes the route page in the same way as selecting page 0.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==9){
            FrmRutero frgRuta = (FrmRutero) adapter.getItem(0);
            frgRuta.Regenerar();
            frgRuta.OcultaTeclado();
        }
    }

    @Override public void Volver() {
        // Steps one page back; on page 0 this asks for -1, which ViewPager clamps to 0.
        pagerr.setCurrentItem(pagerr.getCurrentItem()-1);
    }
    /**
     * Going to 0 and then to 1 makes both selection branches run: the route list regenerates, then
     * FrmVentas is repainted. If the pager is already on 0, the first call changes nothing.
     */
    @Override public void Siguiente(){
        try {
            pagerr.setCurrentItem(0);
            pagerr.setCurrentItem(1);
        } catch (Exception e) {
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates a new GestorBD on every call and returns false, after a toast, if opening fails;
     * callers must close db and myBDAdapter afterwards.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        }catch (Exception ex) {
            Toast.makeText(this,ex.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Selecting a customer on the route page clears plDos, passes the customer and sale numbering
     * to FrmVentas with true, and animates to page 1.
     */
    @Override public void ClienteRutero(String pcCli, int pnVendNum,int pnVendSerie,int pnLinea) {
        plDos = false;
        FrmVentas frgVentas = (FrmVentas) adapter.getItem(1);
        frgVentas.RecibeRutero(pcCli,pnVendNum,pnVendSerie,pnLinea,true);
        pagerr.setCurrentItem(1,true);
    }

    /**
     * Returns the number of rows the query yields rather than any column value, for example 3 for
     * three rows and 1 for a COUNT query. It returns -1 if reading fails, and it needs db to be
     * open.
     */
    public int ExecuteScalar(String lpSQL){
        int lpContador = 0;
        Cursor loTabla2 = db.rawQuery(lpSQL, null);
        try {
            if (loTabla2.moveToFirst()) {
                do {
                    lpContador+=1;
                } while (loTabla2.moveToNext());
            }
            loTabla2.close();
        } catch (Exception e) {
            lpContador=-1;
            loTabla2.close();
        }
        return lpContador;
    }

}
