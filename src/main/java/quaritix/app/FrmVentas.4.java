package quaritix.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import quaritix.WeService.WSEnvioCliente;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.uti.DialogoInci;

/**
 * Sales screen fragment. It picks the next client to visit from ORDRUT and the position stored in
 * General, and enables menu entries to match the loaded client.
 */
public class FrmVentas extends Fragment implements DialogoInci.onSubmitListener, WSEnvioCliente.AsyncResponse {

    private Button btnVIP;
    private Cliente oCliente;
    AutoCompleteTextView etCliente;
    private EditText etDE;
    private EditText etFecha;

    private SQLiteDatabase db;
    private GestorCliente gestorCLI;
    private GestorGeneral gestorGEN;
    private LinearLayout lyExpositores;

    private Agente   oAgente;
    private General  oGeneral;
    private TextView tvTitucli;

    private String pcCliEnvio;
    private String pcDE;
    private String pcNextCl;
    private int piNextDE;
    private int piXXOrden;
    private int piXXRuta;

    private boolean plVisDiaria   = false;
    private boolean plSoloCobro   = false;
    private boolean plGasoleos;
    /**
     * "0" hides QP (pcVerPar) or QI (pcVerImpar) rows from the daily sequence when the Varios
     * filter is on.
     */
    private String pcVerPar       = "1";
    private String pcVerImpar     = "1";


    /* ---------------------------------------------------------------------------- */
    /*   G R A B A   N E X T   V I S I T A                                          */
    /* ---------------------------------------------------------------------------- */
    private void GrabaNextVisita() {
        // Works out the visit after the current one and stores it in General. Mode "2" or "3"
        // without daily visits walks the whole route, while mode "3" with daily visits walks only
        // the rows for the stored weekday.
        int z, na, ri, oi, of, ordf;
        boolean lprim, llast, lSig, lAct;

        try {
            // Only rows whose fcOrdSwVis starts with 000 take part in the sequence.
            if ((pcCliEnvio.trim().equals("2") || pcCliEnvio.trim().equals("3")) && !plVisDiaria) {
                String sql = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden "
                        +",ORDRUT.fcOrdCli, ORDRUT.fiOrdDE, ORDRUT.fcOrdSwVis "
                        +"FROM ORDRUT "
                        +"WHERE substr(ORDRUT.fcOrdSwVis, 1,3) ='000'";
                Cursor cSTocs = db.rawQuery(sql, null);
                lprim = false;
                llast = false;
                lSig  = false;
                lAct  = false;
                ri   = 0;
                oi   = 0;
                na   = 0;
                of   = 0;
                if (cSTocs.moveToFirst()) {
                    do {
                        if (!lprim) {
                            ri = cSTocs.getInt(0);
                            oi = cSTocs.getInt(1);
                            lprim = true;
                        }
                        // Fila siguiente a la posicion actual
                        if (llast && !lSig) {
                            if (lAct) {
                                na = cSTocs.getInt(0);
                                of = cSTocs.getInt(1);
                            } else {
                                na = oGeneral.getPosRuta();
                                of = oGeneral.getPosOrden();
                            }
                            lSig = true;
                        }
                        if (cSTocs.getInt(0) == piXXRuta && cSTocs.getInt(1) == piXXOrden) {
                            llast = true;
                            if (cSTocs.getString(2).trim().equals(oCliente.getCodigo().trim())) {
                                lAct = true;
                            }
                        }
                    } while (cSTocs.moveToNext());
                }
                cSTocs.close();
                // With no match for the current position, or with the match on the last row, the
                // pointer wraps to the first row read. Example: rows (1,10),(1,20),(1,30) with
                // current (1,30) give next (1,10).
                if (!llast || (llast && !lSig)) {
                    na = ri;
                    of = oi;
                }
                gestorGEN.GrabaNextVisita("0","0", "0",na,of);
            }

            if (pcCliEnvio.trim().equals("3") && plVisDiaria) {
                String sql = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden "
                        +",ORDRUT.fcOrdCli, ORDRUT.fiOrdDE,ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind, ORDRUT.fcOrdSwVis, ORDRUT.fcOrdFreq "
                        +"FROM ORDRUT "
                        +"WHERE ORDRUT.fcOrdDiaSem = '"+ String.format(Locale.getDefault(),"%d",oGeneral.getPosDia()) +"' "
                        +"AND substr(ORDRUT.fcOrdSwVis, 1,3) ='000' "
                        +"ORDER BY ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind";
                Cursor cSTocs = db.rawQuery(sql, null);
                lprim = false;
                llast = false;
                lSig  = false;
                lAct  = false;
                ordf = 0;
                ri   = 0;
                oi   = 0;
                na   = 0;
                of   = 0;
                if (cSTocs.moveToFirst()) {
                    do {
                        // SI ES NECESARIO FILTRA POR VIS SEMANA PAR - IMPAR
                        z = 1;
                        // The 9th character of Varios turns on the even/odd week filter. A "0" in
                        // pcVerPar or pcVerImpar then drops QP or QI rows.
                        if (oGeneral.getVarios().substring(8, 9).trim().equals("1")) {
                            z = 1;
                            if (pcVerPar.trim().equals("0") && plVisDiaria && cSTocs.getString(7).trim().equals("QP")) {
                                // PAR NO VISITA
                                z = 0;
                            }
                            if (pcVerImpar.trim().equals("0") && plVisDiaria && cSTocs.getString(7).trim().equals("QI")) {
                                // IMPAR NO VISITA
                                z = 0;
                            }
                        }
                        // SI ES NECESARIO FILTRA SI EL CLIENTE ESTA DADO DE BAJA
                        if (z == 1) {
                            z = z + (CliActivos(cSTocs.getString(2), cSTocs.getInt(3)) ? 1 : 0);
                        }

                        if (z == 2) {
                            if (!lprim) {
                                ri   = cSTocs.getInt(0);
                                oi   = cSTocs.getInt(1);
                                lprim = true;
                            }
                            // Fila siguiente a la posicion actual
                            if (llast && !lSig) {
                                if (lAct) {
                                    na   = cSTocs.getInt(0);
                                    of   = cSTocs.getInt(1);
                                    ordf = cSTocs.getInt(5);
                                } else {
                                    na   = oGeneral.getPosRuta();
                                    of   = oGeneral.getPosOrden();
                                    ordf = oGeneral.getPosInd();
                                }
                                lSig = true;
                            }
                            // The match also needs the index fiOrd_Ind, not just route and order.
                            if (cSTocs.getInt(0) == oGeneral.getPosRuta() && cSTocs.getInt(1) == oGeneral.getPosOrden() && cSTocs.getInt(5) == oGeneral.getPosInd() ) {
                                llast = true;
                                if (cSTocs.getString(2).trim().equals(oCliente.getCodigo().trim())) {
                                    lAct = true;
                                }
                            }
                        }
                    } while (cSTocs.moveToNext());
                }
                cSTocs.close();
                // ordf is set only when a following row is found, so on the wrap-around it is
                // written as 0.
                if (!llast || (llast && !lSig)) {
                    na   = ri;
                    of   = oi;
                }
                gestorGEN.GrabaNextVisitaDiaria("0","0", "1",na,of, oGeneral.getPosDia(), ordf);
            }
        } catch (Exception e) {
            Aviso("Error NextVisita", e.getMessage());
        }
    }


    private boolean CliActivos(String pcCliente, int piDE) {
        try {
            // The database is reopened on demand, because this is called once per row inside the
            // cursor loop of GrabaNextVisita.
            if (db == null || !db.isOpen()) {
                AbrirBD();
            }
            // DE is zero-padded to three digits, so 7 becomes 007. Any error returns false, which
            // excludes the row from the daily sequence.
            String sql = "SELECT fcCliSitu FROM CLIENTES WHERE fcCliCod = '"+ pcCliente +"' AND fiCliDE = "+ String.format(Locale.getDefault(),"%03d", piDE) +" AND fcCliSitu = '1'";
            return (ExecuteScalar(sql) != 0);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "CliActivos() " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Loads the next client from the stored position and shows it. Returns false when no client is
     * found.
     */
    private boolean VisitaGeneral() {
        try {
            // pcNextCl is reset so that a failed search ends with an empty code and a false
            // return.
            pcNextCl  = "";
            piXXRuta  = 0;
            piXXOrden = 0;

            if (plSoloCobro) {
                GrabaNextVisitaSoloCobros();
            }

            // && binds tighter than ||, so mode "2" always enters this block, while mode "3"
            // enters only when plVisDiaria is false.
            if (pcCliEnvio.trim().equals("2") || pcCliEnvio.trim().equals("3") && !plVisDiaria) {
                oGeneral  = gestorGEN.leeGeneral();
                if (oGeneral != null) {
                    int ri = oGeneral.getPosRuta();
                    int oi = oGeneral.getPosOrden();
                    if (ri == 0 && oi == 0) {
                        Aviso("", "Orden de visita perdido");
                    }

                    // ri and oi of 0 still run the query after the warning. The first row returned
                    // with an order at or past oi becomes the next client.
                    String sql = "SELECT ORDRUT.fcOrdCli, ORDRUT.fiOrdDE FROM ORDRUT WHERE ORDRUT.fiOrdRuta = "+ ri +" AND ORDRUT.fiOrdOrden >= "+ oi;
                    Cursor cP = db.rawQuery(sql, null);
                    if(cP.moveToFirst()){
                        pcNextCl  = cP.getString(0);
                        piNextDE  = cP.getInt(1);
                        piXXRuta  = ri;
                        piXXOrden = oi;
                    }
                    cP.close();
                }
            }

            if (pcCliEnvio.trim().equals("3") && plVisDiaria) {
                oGeneral  = gestorGEN.leeGeneral();
                if (oGeneral != null) {
                    int  ri = oGeneral.getPosRuta();
                    int  oi = oGeneral.getPosOrden();
                    int sem = oGeneral.getPosDia();
                    int ind = oGeneral.getPosInd();

                    // An index of 0 means there is no position within the day yet, and the day's
                    // first row that passes the filters is written as the first visit.
                    if (ind == 0) {
                        String sql = "SELECT "
                                + "ORDRUT.fiOrd_Ind,"
                                + " ORDRUT.fiOrdRuta,"
                                + " ORDRUT.fiOrdOrden,"
                                + " ORDRUT.fcOrdFreq ,"
                                + " ORDRUT.fcOrdCli,"
                                + " ORDRUT.fiOrdDE "
                                + "FROM ORDRUT "
                                + "WHERE ORDRUT.fcOrdDiaSem = '"+ String.format(Locale.getDefault(),"%d", sem) +"' "
                                + "ORDER BY ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind";
                        Cursor cP = db.rawQuery(sql, null);
                        if(cP.moveToFirst()){
                            if (plSoloCobro) {
                                boolean lValidaCli;
                                do {
                                    lValidaCli = true;
                                    // SI ES NECESARIO FILTRA POR VIS SEMANA PAR - IMPAR
                                    if (oGeneral.getVarios().substring(8, 9).trim().equals("1")) {
                                        lValidaCli = true;
                                        if (pcVerPar.trim().equals("0") && plVisDiaria && cP.getString(3).trim().equals("QP")) {
                                            // PAR NO VISITA
                                            lValidaCli = false;
                                        }
                                        if (pcVerImpar.trim().equals("0") && plVisDiaria && cP.getString(3).trim().equals("QI")) {
                                            // IMPAR NO VISITA
                                            lValidaCli = false;
                                        }
                                    }
                                    // ES SOLO COBRO
                                    if (plSoloCobro) {
                                        lValidaCli = TienePCOB(cP.getString(4), cP.getInt(5));
                                    }
                                    if (lValidaCli) {
                                        ind = cP.getInt(0);
                                        ri  = cP.getInt(1);
                                        oi  = cP.getInt(2);
                                        gestorGEN.GrabaPrimeraVisita(ri, oi, ind);
                                    }
                                } while (cP.moveToNext() || lValidaCli);
                            } else {
                                boolean lValidaCli;
                                lValidaCli = true;
                                // SI ES NECESARIO FILTRA POR VIS SEMANA PAR - IMPAR
                                if (oGeneral.getVarios().substring(8, 9).trim().equals("1")) {
                                    lValidaCli = true;
                                    if (pcVerPar.trim().equals("0") && plVisDiaria && cP.getString(3).trim().equals("QP")) {
                                        // PAR NO VISITA
                                        lValidaCli = false;
                                    }
                                    if (pcVerImpar.trim().equals("0") && plVisDiaria && cP.getString(3).trim().equals("QI")) {
                                        // IMPAR NO VISITA
                                        lValidaCli = false;
                                    }
                                }
                                if (lValidaCli) {
                                    ind = cP.getInt(0);
                                    ri = cP.getInt(1);
                                    oi = cP.getInt(2);
                                    gestorGEN.GrabaPrimeraVisita(ri, oi, ind);
                                }

                            }
                        }
                        while (cP.moveToNext());
                        cP.close();
                    }

                    if (sem == 0 && ind == 0) {
                        Aviso("", "Orden de visita perdido");
                    }

                    // Columns 3 and 4 repeat client and DE so that TienePCOB can read them by its
                    // own indexes.
                    String sql = "SELECT ORDRUT.fcOrdCli, ORDRUT.fiOrdDE, ORDRUT.fcOrdFreq, ORDRUT.fcOrdCli, ORDRUT.fiOrdDE  "
                            +"FROM ORDRUT "
                            +"WHERE ORDRUT.fcOrdDiaSem = '"+ String.format(Locale.getDefault(),"%d", sem) +"' "
                            +"AND ORDRUT.fiOrd_Ind = '"+ String.format(Locale.getDefault(),"%d", ind)+ "' "
                            +"AND ORDRUT.fiOrdRuta = "+ ri +" AND ORDRUT.fiOrdOrden = "+ oi;
                    Cursor cP = db.rawQuery(sql, null);
                    if(cP.moveToFirst()){
                        do {
                            boolean lValidaCli;
                            lValidaCli = true;
                            // SI ES NECESARIO FILTRA POR VIS SEMANA PAR - IMPAR
                            if (oGeneral.getVarios().substring(8, 9).trim().equals("1")) {
                                lValidaCli = true;
                                if (pcVerPar.trim().equals("0") && plVisDiaria && cP.getString(2).trim().equals("QP")) {
                                    // PAR NO VISITA
                                    lValidaCli = false;
                                }
                                if (pcVerImpar.trim().equals("0") && plVisDiaria && cP.getString(2).trim().equals("QI")) {
                                    // IMPAR NO VISITA
                                    lValidaCli = false;
                                }
                            }
                            // ES SOLO COBRO
                            if (plSoloCobro) {
                                lValidaCli = TienePCOB(cP.getString(3), cP.getInt(4));
                            }
                            // If several rows match, the last one that passes wins.
                            if (lValidaCli) {
                                pcNextCl  = cP.getString(0);
                                piNextDE  = cP.getInt(1);
                                piXXRuta  = ri;
                                piXXOrden = oi;
                            }
                        } while (cP.moveToNext());
                    }
                    cP.close();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "VisitaGeneral() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // This is called even after an exception, with whatever was found up to that point.
        PintaRuta(pcNextCl, piNextDE);

        return !pcNextCl.trim().equals("");
    }


    /* ---------------------------------------------------------------------------- */
    /*   M E N U                                                                    */
    /* ---------------------------------------------------------------------------- */
    private Menu myMenu;
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Titulo de la activity
            getActivity().setTitle("Ventas");
            // Identificamos el menu de la activity
            getActivity().getMenuInflater().inflate(R.menu.ventas, menu);
            menu.add(0, 3, 0, "Documentos Recogidos");
            menu.add(0, 4, 0, "Nuevos Clientes");
            menu.add(0, 5, 0, "Estadisticas");
            menu.add(0, 6, 0, "Depositos Cliente");
            menu.add(0, 7, 0, "Fotos Cliente");
            menu.add(0, 8, 0, "Medios Cedidos").getIntent();
            menu.add(0, 9, 0, "ON-LINE Cliente").getIntent();
            menu.add(0, 10, 0, "Liquidacion").getIntent();
            menu.add(0, 11, 0, "Nuevo Aviso").getIntent();
            menu.add(0, 12, 0, "Modificar Cliente").getIntent();
            menu.add(0, 13, 0, "Seguimiento Objetivos");

            if (HayPedImportados()) {
               menu.add(0, 14, 0, "Pedidos Importados");
            }

            // - Si visita de solo cobro, quitamos pedir documentos.
            if (plSoloCobro) {
                menu.getItem(3).setEnabled(false);
            }
            if (plGasoleos) {
                menu.add(0, 15, 0, "Albaran Circulacion");
            }

            // getItem takes a position, not the id given to add. These positions match ids 5 to 9
            // and 12 only while the inflated layout holds three items. The optional items are
            // added after position 13, so these positions stay put.
            menu.getItem(5).setEnabled(false);
            menu.getItem(6).setEnabled(false);
            menu.getItem(7).setEnabled(false);
            menu.getItem(8).setEnabled(false);
            menu.getItem(9).setEnabled(false);
            // Client-specific entries start disabled, and TestMENU enables them once a real client
            // is loaded.
            menu.getItem(12).setEnabled(false);

            this.myMenu = menu;
            // CONDICIONES Y VISBILIDAD DE LOS MENU
            TestMENU(etCliente.getText().toString(), StringToInteger(etDE.getText().toString().trim()));
        } catch (Exception e) {
            Toast.makeText(getActivity(), "onCreateOptionsMenu() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        super.onCreateOptionsMenu(menu,inflater);
    }

    /**
     * Builds the same items as onCreateOptionsMenu, so both lists must be kept in step or the
     * positions used by TestMENU will shift.
     */
    private void masMenu(Menu menu) {
        menu.add(0, 3, 0, "Documentos Recogidos");
        menu.add(0, 4, 0, "Nuevos Clientes");
        menu.add(0, 5, 0, "Estadisticas");
        menu.add(0, 6, 0, "Depositos Cliente");
        menu.add(0, 7, 0, "Fotos Cliente");
        menu.add(0, 8, 0, "Medios Cedidos").getIntent();
        menu.add(0, 9, 0, "ON-LINE Cliente").getIntent();
        menu.add(0, 10, 0, "Liquidacion").getIntent();
        menu.add(0, 11, 0, "Nuevo Aviso").getIntent();
        menu.add(0, 12, 0, "Modificar Cliente").getIntent();
        menu.add(0, 13, 0, "Seguimiento Objetivos");
        if (HayPedImportados()) {
            menu.add(0, 14, 0, "Pedidos Importados");
        }
        if (plSoloCobro) {
            menu.getItem(3).setEnabled(false);
        }
        if (plGasoleos) {
            menu.add(0, 15, 0, "Albaran Circulacion");
        }
        menu.getItem(5).setEnabled(false);
        menu.getItem(6).setEnabled(false);
        menu.getItem(7).setEnabled(false);
        menu.getItem(8).setEnabled(false);
        menu.getItem(9).setEnabled(false);
        menu.getItem(12).setEnabled(false);

    }

    /**
     * Any exception, including a VAR or Plus string shorter than the index read, silently stops
     * the remaining steps.
     */
    private void TestMENU(String pcTienda, int piDE) {
        try {
            if (myMenu != null) {
                // A menu with only the inflated items has not received the added items yet.
                if (myMenu.size() <= 2) {
                    masMenu(myMenu);
                }
                myMenu.getItem(0).setVisible(TestAvisos(pcTienda,piDE));
                myMenu.getItem(1).setVisible(TestEncuestas(pcTienda, piDE, piXXRuta) > 0);
                myMenu.getItem(2).setVisible(TieneNotifica());
                myMenu.getItem(13).setEnabled(TieneObjetivos());
                // Objectives are hidden, not just greyed out, when there are none.
                if (!myMenu.getItem(13).isEnabled()) {
                    myMenu.getItem(13).setVisible(false);
                }
                // The 26th character of the agent's VAR string allows new clients (position 4).
                // The 21st, read below, allows editing a client (position 12).
                if (!oAgente.getVAR().substring(25, 26).trim().equals("1")) {
                    myMenu.getItem(4).setEnabled(false);
                }
                // An empty code or "NUEVO CLIE" means there is no stored client, so every
                // client-specific entry stays disabled.
                if (pcTienda.trim().equals("")) {
                    myMenu.getItem(5).setEnabled(false);
                    myMenu.getItem(6).setEnabled(false);
                    myMenu.getItem(7).setEnabled(false);
                    myMenu.getItem(8).setEnabled(false);
                    myMenu.getItem(9).setEnabled(false);
                    myMenu.getItem(12).setEnabled(false);
                } else {
                    if (pcTienda.trim().equals("NUEVO CLIE")) {
                        myMenu.getItem(5).setEnabled(false);
                        myMenu.getItem(6).setEnabled(false);
                        myMenu.getItem(7).setEnabled(false);
                        myMenu.getItem(8).setEnabled(false);
                        myMenu.getItem(9).setEnabled(false);
                        myMenu.getItem(12).setEnabled(false);
                    } else {
                        myMenu.getItem(5).setEnabled(false);
                        if (!plSoloCobro && TieneEstad(pcTienda, piDE)) {
                            myMenu.getItem(5).setEnabled(true);
                        }
                        myMenu.getItem(6).setEnabled(true);
                        if (TieneDepo(pcTienda, piDE)) {
                            Depositos(pcTienda, pcDE);
                            lyExpositores.setVisibility(View.VISIBLE);
                        } else {
                            lyExpositores.setVisibility(View.GONE);
                        }
                        myMenu.getItem(7).setEnabled(false);
                        if (TieneFotos(pcTienda, piDE)) {
                            myMenu.getItem(7).setEnabled(true);
                        }
                        myMenu.getItem(8).setEnabled(false);
                        if (TieneMedio(pcTienda, piDE)) {
                            myMenu.getItem(8).setEnabled(true);
                        }
                        myMenu.getItem(9).setEnabled(true);
                        if (oAgente.getVAR().substring(20, 21).trim().equals("1")) {
                            myMenu.getItem(12).setEnabled(true);
                        }
                    }
                }
                // The VIP button starts hidden with the title shown. It is shown only for a real
                // client when the 8th character of Plus is "1".
                btnVIP.setVisibility(View.GONE);
                tvTitucli.setVisibility(View.VISIBLE);
                if (!pcTienda.trim().equals("") && !pcTienda.trim().equals("NUEVO CLIE") && oGeneral.getPlus().substring(7, 8).trim().equals("1")) {
                    BotonVIP(pcTienda, piDE);
                }
            }
        } catch (Exception e) {
            // Errores de menu ignorados
        }
    }

    /* ---------------------------------------------------------------------------- */
    /*   B O T ON   V I P   F I D E L I Z A C I ON                                  */
    /* ---------------------------------------------------------------------------- */
    private String pcClaTramo;
    private void BotonVIP(String pcCliVIP, int piDE) {
        // Carga el boton VIP si procede
        try {
            pcClaTramo = gestorCLI.Fidelizacion(pcCliVIP, piDE, etFecha.getText().toString());
            // Padding with 15 spaces lets a result of 70 characters or more reach the 85 needed
            // for the key. Example: a 75-character result becomes 90 long, and the key is those 75
            // characters plus 10 spaces.
            pcClaTramo = pcClaTramo + "               ";
            if (pcClaTramo.length() >= 85) {
                pcClaTramo = "SELECT * FROM PrxTabPolPro WHERE PrxTabPolPro.fcPrxTPPClave = '" + pcClaTramo.substring(0, 85) +"'";
            }
            // Only a blank result keeps the title. Any lookup error also brings the title back.
            if (!pcClaTramo.trim().equals("")) {
                tvTitucli.setVisibility(View.GONE);
                btnVIP.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            btnVIP.setVisibility(View.GONE);
            tvTitucli.setVisibility(View.VISIBLE);
        }
    }
}
