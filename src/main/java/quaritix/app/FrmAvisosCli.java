/*
 * Shows, for one client and delivery point, a list of pending notices, and opens the screen that
 * handles whichever one is tapped. onCreate reads the client, delivery point, names, route and
 * date from the intent extras. LoadFrm then opens the database, builds the table managers and
 * loads the general settings, the agent and the client. When the agent's COB flags allow
 * collections, CargaPen copies the client's outstanding documents into TmpCob. Llenalist then runs
 * one count per notice kind and adds a row only when that count is above zero. Every query goes
 * through the shared db field, which is closed on exit or destroy.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.AvisosListaAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpCob;
import quaritix.beans.Agente;
import quaritix.beans.AvisosLista;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.TmpCob;
import quaritix.uti.PendCobroDialog;

public class FrmAvisosCli extends Activity {
    /**
     * Holds this activity so that the anonymous item-click listener in Llenalist can use it as the
     * Context for its intents.
     */
    private Activity Actividad;
    private AvisosListaAdapter
            adapter;
    private Button
            btnCancelar;
    /**
     * Scratch cursor shared by the counting sections of Llenalist; each local cursor there is
     * assigned the same object, so closing crTmp closes that section's query.
     */
    private Cursor
            crTmp;
    private SQLiteDatabase
            db;
    private GestorAgente
            gestorAGE;
    private GestorCliente
            gestorCLI;
    private GestorGeneral
            gestorGEN;
    private GestorTmpCob
            gestorTMPCOB;
    private ListView
            lvLineas;
    private LinearLayout
            lyCliente;
    private GestorBD
            myBDAdapter;
    public PendCobroDialog.myOnClickListener myListener;
    private Agente
            oAgente;
    private AvisosLista
            oAvisos;
    private Cliente
            oCliente;
    private General
            oGeneral;
    private TmpCob
            oTmpCob;
    /**
     * pcMensaERR is set by LoadFrm when loading fails and becomes the title of the dialog shown in
     * onCreate; pcShLicencia is read from preferences and goes into the Aviso title.
     */
    private String
            pcCodCli,
            pcFecha,
            pcMensaERR,
            pcNomC,
            pcNomF,
            pcShLicencia;
    /**
     * piSize is reused as the counter in every Llenalist section and is reset to zero before each
     * one; piDE is the delivery point, used both as a query filter and in the header.
     */
    private int
            piDE,
            piSize,
            piXXRuta;
    /**
     * Set by the yes and no buttons of DialogoAviso; onCreate reads it after a modal dialog
     * returns to decide whether to close the screen.
     */
    private boolean
            plResul;
    private TextView
            txtCod,
            txtDE,
            txtNomC,
            txtNomF;
    /**
     * Rows backing the list adapter; Llenalist clears it first, so a rebuild after
     * onActivityResult does not duplicate rows.
     */
    private final ArrayList<AvisosLista> lista_avisos = new ArrayList<>();
    private Dialog
            customDialog = null;
    /**
     * Created only for modal dialogs; its callback throws, which ends the nested message loop that
     * DialogoAviso starts.
     */
    private Handler
            handler = null;


    /**
     * True when TienePCOB finds at least one Pcob row for this client under the agent's COB flags;
     * it is set from LoadFrm through TestAvisos.
     */
    boolean  plPteCobro = false ;
    boolean  plAvisosWeb = false ;
    boolean  plCaducados = false ;
    boolean  plObjetivos = false ;
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_avisoscli);
        // The launching intent must carry extras; if it carries none, getExtras returns null and
        // the reads below throw. The key names must match those the caller puts.
        Bundle bundle = getIntent().getExtras();
        pcCodCli = bundle.getString("Cliente");
        piDE = bundle.getInt("DE");
        pcNomF = bundle.getString("NomF");
        pcNomC = bundle.getString("NomC");
        // The route is not used on this screen; it is only passed on to FrmPendCobro when the
        // collections row is tapped.
        piXXRuta = bundle.getInt("Ruta");
        pcFecha = bundle.getString("fecha");
        Actividad = this;
        lyCliente = (LinearLayout)findViewById(R.id.lyCliente);
        lvLineas = (ListView)findViewById(R.id.lvlineas);
        txtCod = (TextView)findViewById(R.id.textView1);
        txtDE = (TextView)findViewById(R.id.textView4);
        txtNomF = (TextView)findViewById(R.id.textView5);
        txtNomC = (TextView)findViewById(R.id.textView6);
        btnCancelar = (Button)findViewById(R.id.btnCancelar);
        OcultaTeclado();
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FrmAvisosCli.this.Salida();
            }
        });
        // On failure, pcMensaERR becomes the title of a modal yes/no dialog. DialogoAviso blocks
        // until a button is pressed, so plResul is already set when the next line reads it. Yes
        // closes the screen; no leaves it open with an empty list.
        if (!(LoadFrm())) {
            DialogoAviso(pcMensaERR, "", "Abandonamos ventana de avisos", true);
            if (plResul)
                Salida();
        } else {
            // CargaPen fills TmpCob, which Llenalist counts for the collections entry, so it must
            // run first. COB char 0 "1" enables collections. A failure here sets pcMensaERR and
            // shows it, and the list may stay empty or partial.
            try {
                // Reading character 0 requires a non-empty COB string; a shorter value throws, and
                // the catch below reports it.
                if (oAgente.getCOB().substring(0, 1).equals("1"))
                    CargaPen();

                Llenalist();
            } catch (Exception e) {
                pcMensaERR = "Error al cargar vista de avisos";
                Aviso(pcMensaERR);
            }
        }
    }

    /**
     * Steps run in dependency order: database, preferences, managers, general settings, agent
     * (looked up by the agent number from the general settings), then client. The result is true
     * once the agent is found, even if the client is not; in that case only the client header is
     * hidden. Every failure path leaves its text in pcMensaERR.
     */
    private boolean LoadFrm() {
        pcMensaERR = "";
        boolean bdAbierta = AbrirBD();
        boolean result = false;
        if (bdAbierta) {
            leeParametros();
            CargaGestores();
            if (CargaGenerales()) {
                if (!CargaAgente()) {
                    pcMensaERR = "Agente " + oGeneral.getAge() + " no encontrado.";
                } else {
                    if (CargaCliente()) {
                        try {
                            txtCod.setText(pcCodCli.trim());
                            // Pads the delivery point to three digits, for example 7 becomes
                            // "007".
                            txtDE.setText(String.format(Locale.getDefault(), "%03d", piDE));
                            txtNomF.setText(pcNomF);
                            txtNomC.setText(pcNomC);
                            TestAvisos(pcCodCli, piDE);
                        } catch (Exception e) {
                            pcMensaERR = "Error al cargar el cliente";
                            // An exception while filling the header returns false here, before
                            // result is set, so onCreate treats it as a load failure.
                            return result;
                        }
                    } else {
                        lyCliente.setVisibility(View.GONE);
                    }
                    result = true;
                }
            } else {
                pcMensaERR = "ERROR en tabla GENERALES";
            }
        } else {
            pcMensaERR = "No existe BD";
        }
        return result;
    }



    /**
     * Only sets plPteCobro; the other notice flags are not assigned in this method.
     */
    private void TestAvisos(String cod, int de)
    {
        plPteCobro = TienePCOB( cod , de) ;
    }



    /**
     * Uses ExecuteScalar to count matching Pcob rows; a count above zero means pending documents.
     * COB character 0 must be "1". Character 3 equal to "1" also restricts the count to the agent
     * number from the general settings. For example, with COB "1001" only this agent's rows count.
     * An ExecuteScalar error returns -1, which reads as false.
     */
    private boolean TienePCOB(String cliente , int iDE)
    {
        // Reopens through AbrirBD if the shared connection was closed, so this check can run after
        // Salida or onDestroy closed it.
        if (db == null || !db.isOpen())
            AbrirBD();


        return  (( oAgente.getCOB().substring(0,1).equals("1")) && ( oAgente.getCOB().substring(3,4).equals("1") ? ExecuteScalar("SELECT fcPcoDocum FROM Pcob WHERE Pcob.fcPcoCod = ? AND Pcob.fiPcoAge = " +  String.format(Locale.getDefault(), "%d",oGeneral.getAge()), argumentos(cliente)) > 0: ExecuteScalar("SELECT fcPcoDocum FROM Pcob WHERE Pcob.fcPcoCod = ?", argumentos(cliente)) > 0 ));
    }





    /**
     * For each Pcob document of the current client, this method sums the matching Cobros rows and
     * computes the amount still pending. It then inserts the document into TmpCob if it is not
     * already there. Llenalist later counts those rows for the collections notice.
     */
    private void CargaPen() {

        // COB character 1 equal to "0" means manual mode; only in manual mode does a document that
        // already has collections get marcado "1".
        boolean lCobroManual = oAgente.getCOB().substring(1, 2).equals("0");
        try {
            boolean lCobroAuto = !lCobroManual;
            gestorTMPCOB.Acerado();
            String codigoTipoTerminal = "";
            // When VAR character 6 is "0", Pcob rows with fcPcoTip 'A' are left out of both query
            // forms.
            if (oAgente.getVAR().substring(6, 7).trim().equals("0")) {
                codigoTipoTerminal = " AND Pcob.fcPcoTip <> 'A' ";
            }

            String pendentesCobroSQL = "";
            // COB character 3 equal to "1" restricts documents to the agent number from the
            // general settings; otherwise any agent's documents for this client are read. Both
            // forms order by due date fcPcoFeV.
            if (oAgente.getCOB().substring(3, 4).trim().equals("1")) {
                pendentesCobroSQL = "SELECT Pcob.fcPcoCod, Pcob.fiPcoEje, Pcob.fcPcoSer, Pcob.fiPcoCen, Pcob.fiPcoTer, Pcob.fdPcoNum, Pcob.fcPcoDocum, Pcob.fcPcoForm, Pcob.fdPcoDocImp, Pcob.fiPcoVto, Pcob.fdPcoDeb, Pcob.fdPcoHab, Pcob.fcPcoFeV, Pcob.fcPcoFea, Pcob.fiPcoAge, Pcob.fcPcoDOS, pCob.fcPcoTip, pCob.fiPcoNumDevo " +
                        "FROM Pcob " +
                        "WHERE Pcob.fcPcoFeV <= '22001231' " +
                        "AND Pcob.fcPcoCod = ? " +
                        "AND Pcob.fiPcoAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge()) + codigoTipoTerminal + " " +
                        "ORDER BY fcPcoFeV";

            } else {
                pendentesCobroSQL = "SELECT Pcob.fcPcoCod, Pcob.fiPcoEje, Pcob.fcPcoSer, Pcob.fiPcoCen, Pcob.fiPcoTer, Pcob.fdPcoNum, Pcob.fcPcoDocum, Pcob.fcPcoForm, Pcob.fdPcoDocImp, Pcob.fiPcoVto, Pcob.fdPcoDeb, Pcob.fdPcoHab, Pcob.fcPcoFeV, Pcob.fcPcoFea, Pcob.fiPcoAge, Pcob.fcPcoDOS, pCob.fcPcoTip, pCob.fiPcoNumDevo " +
                        "FROM Pcob " +
                        "WHERE Pcob.fcPcoFeV <= '22001231' " +
                        "AND Pcob.fcPcoCod = ? " +
                        codigoTipoTerminal + " " +
                        "ORDER BY fcPcoFeV";

            }

            Cursor pendentesCobroDB = db.rawQuery(pendentesCobroSQL, argumentos(this.pcCodCli));

            String marcado, RFKEY, RFACT, RFCAD, RFCODFOR;
            float TZEDB, TZEHB, RFCOBRADO, RFACUMULADO, RFCOMCOB, RFPTE, RFRPT, RFRPTp, RFPI, RFRGP, RFRENT, RFRENTp, RFCOM;
            int RFNUDEVO, CAMDAT, RFNUMRImp;
            if (pendentesCobroDB.moveToFirst()) {

                // Estos valores se conservan del último cobro leído si el documento no tiene cobros
                CAMDAT = 0;
                RFRPT = 0;
                RFRPTp = 0;
                RFPI = 0;
                RFRGP = 0;
                RFRENT = 0;
                RFRENTp = 0;
                RFCOM = 0;
                RFCAD = "";
                RFCODFOR = "";
                RFNUMRImp = 0;
                do {
                    // Indexes follow the SELECT list order: 10 is fdPcoDeb, 11 is fdPcoHab and 17
                    // is fiPcoNumDevo. Reordering the selected columns would silently shift every
                    // getX call below.
                    TZEDB = pendentesCobroDB.getFloat(10);
                    TZEHB = pendentesCobroDB.getFloat(11);
                    RFNUDEVO = pendentesCobroDB.getInt(17);

                    // A collection matches its document on the full key: code, year, series,
                    // centre, terminal, number, due number, document and return number. The year
                    // is padded to four digits, so 7 becomes "0007"; terminal and due number are
                    // padded to two.
                    String cobrosSQL = "SELECT * " +
                            "FROM Cobros " +
                            "WHERE fcCobCod = ? " +
                            "AND fiCobEje = " + String.format(Locale.getDefault(), "%04d", pendentesCobroDB.getInt(1)) + " " +
                            "AND fcCobSer = ? " +
                            "AND fiCobCen = " + String.format(Locale.getDefault(), "%d", pendentesCobroDB.getInt(3)) + " " +
                            "AND fiCobTer = " + String.format(Locale.getDefault(), "%02d", pendentesCobroDB.getInt(4)) + " " +
                            "AND fdCobNum = " + String.format(Locale.getDefault(), "%f", pendentesCobroDB.getFloat(5)).replace(",", ".") + " " +
                            "AND fiCobVto = " + String.format(Locale.getDefault(), "%02d", pendentesCobroDB.getInt(9)) + " " +
                            "AND fcCobDocum = ? " +
                            "AND fiCobNumDevo = " + String.format(Locale.getDefault(), "%d", RFNUDEVO);
                    // Bound in placeholder order: client code (column 0), series (column 2) and
                    // document (column 6).
                    Cursor cobrosDB = db.rawQuery(cobrosSQL, argumentos(pendentesCobroDB.getString(0), pendentesCobroDB.getString(2), pendentesCobroDB.getString(6)));

                    if (cobrosDB.moveToFirst()) {
                        marcado = "0";
                        RFCOBRADO = 0;
                        RFACUMULADO = 0;
                        do {
                            // lCobroAuto is the inverse of lCobroManual, so this marks the
                            // document only in manual mode.
                            if (!lCobroAuto) {
                                marcado = "1";
                            }
                            // Collected and accumulated amounts are summed over all matching rows;
                            // every other field is overwritten on each row, so the last row's
                            // value is what gets stored.
                            RFCOBRADO += cobrosDB.getFloat(12);
                            RFACUMULADO += cobrosDB.getFloat(13);
                            RFKEY = cobrosDB.getString(17);
                            RFACT = cobrosDB.getString(18);
                            RFCOMCOB = cobrosDB.getFloat(19);
                            CAMDAT = cobrosDB.getInt(22);
                            RFRPT = cobrosDB.getFloat(23);
                            RFRPTp = cobrosDB.getFloat(24);
                            RFPI = cobrosDB.getFloat(25);
                            RFRGP = cobrosDB.getFloat(26);
                            RFRENT = cobrosDB.getFloat(27);
                            RFRENTp = cobrosDB.getFloat(28);
                            RFCOM = cobrosDB.getFloat(29);
                            RFCAD = cobrosDB.getString(30);
                            RFCODFOR = cobrosDB.getString(31);
                            RFNUMRImp = cobrosDB.getInt(32);
                        } while (cobrosDB.moveToNext());
                    } else {
                        // Without collections, the key, the action and all collected amounts start
                        // from empty or zero for this document.
                        marcado = "0";
                        RFKEY = "";
                        RFACT = "";
                        RFCOBRADO = 0;
                        RFACUMULADO = 0;
                        RFCOMCOB = 0;
                    }
                    cobrosDB.close();
                    // Pending equals debit minus credit minus collected; for example, debit 100,
                    // credit 20 and collected 30 leave 50 pending.
                    RFPTE = TZEDB - TZEHB - RFCOBRADO;

                    // Solo se graba en TmpCob si el documento no estaba ya
                    oTmpCob = gestorTMPCOB.lee(pendentesCobroDB.getString(6), pendentesCobroDB.getInt(1), pendentesCobroDB.getString(2), pendentesCobroDB.getInt(3), pendentesCobroDB.getInt(4), pendentesCobroDB.getFloat(5), pendentesCobroDB.getInt(9), RFNUDEVO);

                    if (oTmpCob == null) {
                        String fechaVencimiento = pendentesCobroDB.getString(12);
                        // A fresh id is taken only when a new row is about to be written.
                        int id = gestorTMPCOB.siguienteID();
                        // Besides the key, it passes Pcob column 15 fcPcoDOS, 13 fcPcoFea, 12 the
                        // due date, 10 the debit amount and 16 fcPcoTip, along with the collection
                        // values gathered above.
                        gestorTMPCOB.GrabaTmp(id, pendentesCobroDB.getString(6), pendentesCobroDB.getInt(1), pendentesCobroDB.getString(2), pendentesCobroDB.getInt(3), pendentesCobroDB.getInt(4), pendentesCobroDB.getFloat(5), pendentesCobroDB.getInt(9), RFPTE, RFCOBRADO, RFACUMULADO, pendentesCobroDB.getString(15), pendentesCobroDB.getString(13), fechaVencimiento, pendentesCobroDB.getFloat(10), RFKEY, RFACT, RFCOMCOB, pendentesCobroDB.getString(16), RFNUDEVO, CAMDAT, marcado, RFRPT, RFRPTp, RFPI, RFRGP, RFRENT, RFRENTp, RFCOM, RFCAD, RFCODFOR, RFNUMRImp);
                    }

                } while (pendentesCobroDB.moveToNext());
            }
            pendentesCobroDB.close();
        } catch (Exception e) {
            // Any exception stops the loop; TmpCob rows already written stay, and the message is
            // shown in a dialog.
            Aviso("ERROR (CargaPen)" + e.getMessage());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rebuilds the whole list for any request or result code, so the counts reflect what the
        // child screen changed. Only the screens started for result (avisos and notas) return
        // through here.
        Llenalist();
    }





    /**
     * Each section counts rows and, when the count is above zero, adds a row whose running number
     * tipo reflects how many rows came before it. It then binds a new adapter and click listener;
     * each tap starts the screen for that row's getTipo value.
     */
    private void Llenalist() {
        AvisosLista avisosLista;
        int tipo = 0;
        lista_avisos.clear();

        // Day notices are AVISOS rows with a blank client and a date equal to the date passed in
        // the extras.
        String avisosSQL = "SELECT * FROM AVISOS WHERE TRIM(FCAVICLI) = '' AND fcAviFecha = ?";
        Cursor avisosDB = crTmp = db.rawQuery(avisosSQL, argumentos(pcFecha));

        piSize = 0;
        if (avisosDB.moveToFirst()) {
            do {
                piSize++;
            } while (crTmp.moveToNext());
        }
        crTmp.close();

        if (piSize > 0) {
            tipo++;
            oAvisos = avisosLista = new AvisosLista(tipo, 1, "Gestionar avisos (" + String.valueOf(piSize) + ") ");
            lista_avisos.add(avisosLista);
        }

        //--------------------------------- pendentes -----------------------------------------------------//
        String pendentesSQL = "SELECT * FROM TmpCob";
        // Counts every row in TmpCob, with no client filter in this query.
        Cursor pendentesDB = crTmp = db.rawQuery(pendentesSQL, null);

        piSize = 0;
        if (pendentesDB.moveToFirst()) {
            do {
                piSize++;
            } while (crTmp.moveToNext());
        }
        crTmp.close();

        if (piSize > 0) {
            tipo++;
            oAvisos = avisosLista = new AvisosLista(tipo, 2, "Gestionar recogida de cobros de (" + String.valueOf(piSize) + ") documentos ");
            lista_avisos.add(avisosLista);
        }

        //--------------------------------- pendentes -----------------------------------------------------//
        //--------------------------------- caducidades -----------------------------------------------------//
        String articulosSQL = "SELECT DISTINCT FG.fcChagArt, FG.fiChagPress, Art.fcArtDes, Art.fcArtRes, FG.fcChagDia, FG.fdChagAC, FG.fdChagACD, FG.fcChagTipCad,  FG.fcChagCli, FG.fiChagDE " +
                "FROM FichaGRE FG, Articulos " +
                " Art  WHERE FG.fcChagCli = ? " +
                "AND FG.fiChagDE = " + String.format(Locale.getDefault(), "%d", piDE) + " " +
                "AND TRIM(FG.fcChagArt) <> '' " +
                " AND FG.fcChagArt = Art.fcArtCodigo AND FG.fiChagPress = Art.fiArtPrese ORDER BY FG.fcChagArt ASC, FG.fiChagPress ASC, FG.fcChagDia DESC ";
        Cursor caducidadesDB = crTmp = db.rawQuery(articulosSQL, argumentos(pcCodCli));

        piSize = 0;
        String pcUltArt = "";
        int piConta = 0;
        int piYaArt = 0;
        if (caducidadesDB.moveToFirst()) {
            do {
                // An article is counted at most once: only if one of its first two rows has
                // fcChagTipCad "1". For example, article A with types "0","1","1" counts at its
                // second row; article B with "0","0","1" does not, because the "1" is its third
                // row. Rows are grouped by article code only, so presentations of one code share
                // the count.
                if (!pcUltArt.trim().equals(crTmp.getString(0).trim())) {
                    pcUltArt = crTmp.getString(0);
                    piConta = 0;
                    piYaArt = 1;
                }

                piConta++;

                if ((crTmp.getString(7).trim().equals("1")) && (piConta < 3) && (piYaArt == 1)) {
                    piYaArt = 0;
                    piSize++;
                }

            } while (crTmp.moveToNext());
        }
        crTmp.close();

        if (piSize > 0) {
            tipo++;
            oAvisos = avisosLista = new AvisosLista(tipo, 3, "Supervisar caducidad de productos en (" + String.valueOf(piSize) + ") referencias");
            lista_avisos.add(avisosLista);
        }

        //--------------------------------- caducidades -----------------------------------------------------//
        //--------------------------------- IMBATIDOS -----------------------------------------------------//


        String imbatidosSQL = "SELECT * FROM OBJETIVOS";
        Cursor imbatidosDB = crTmp = db.rawQuery(imbatidosSQL, null);

        piSize = 0;
        if (imbatidosDB.moveToFirst()) {
            do {
                piSize++;
            } while (crTmp.moveToNext());
        }
        crTmp.close();

        if (piSize > 0) {
            tipo++;
            oAvisos = avisosLista = new AvisosLista(tipo, 4, "Supervisar objetivos de productos en (" + String.valueOf(piSize) + ") referencias");
            lista_avisos.add(avisosLista);
        }

        //--------------------------------- IMBATIDOS -----------------------------------------------------//
        //--------------------------------- Notas -----------------------------------------------------//
        String notasSQL = "SELECT * FROM AVISOS WHERE FCAVICLI = ? ";
        Cursor notasDB = crTmp = db.rawQuery(notasSQL, argumentos(pcCodCli));

        piSize = 0;
        if (notasDB.moveToFirst()) {
            do {
                piSize++;
            } while (crTmp.moveToNext());
        }
        crTmp.close();

        if (piSize > 0) {
            tipo++;
            oAvisos = avisosLista = new AvisosLista(tipo, 5, "Gestionar notas (" + String.valueOf(piSize) + ") ");
            lista_avisos.add(avisosLista);
        }

        //--------------------------------- Notas -----------------------------------------------------//
        //--------------------------------- Objetivos -------------------------------------------------//
        String fecWork = oGeneral.getFecWork();
        // fecWork is read as day, month and year at fixed positions (DD?MM?YYYY) and rebuilt as
        // YYYYMMDD, so it compares as text against fcObjFeFin.
        String dia = fecWork.substring(0, 2);
        String mes = fecWork.substring(3, 5);
        String _fecWork = fecWork.substring(6, 10) + mes + dia;


        piSize = 0 ;
        // Type '3' objectives whose notice flag is not '0' (or is null) and that are still
        // running. Column positions used below: 6 FDOBJPOR, 7 start, 8 end, 9 level, 12 fiObjLP.
        String objetivosSQL = "SELECT FCOBJTIP, FCOBJART, FIOBJPRE, FCOBJDES , FDOBJOBJETIVO, FDOBJACTUAL, FDOBJPOR, fcObjFeIni, fcObjFeFin, fiObjNivel, fiObjMar, fiObjFam , fiObjLP, fcObjAgr  FROM " +
                "OBJETIVOS  " +
                "WHERE  fcObjTip = '3' " +
                "AND (fcObjAviso <> '0' or fcObjAviso is null) " +
                " AND fcObjFeFin >= ?";
        String[] objetivosArgs = argumentos(_fecWork);

        Cursor objetivosDB = crTmp = db.rawQuery(objetivosSQL, objetivosArgs);

        if (objetivosDB.moveToFirst()) {
            String codArt = "";
            int piPresencia = 0;
            String pcArtObj = "";
            do {
                String sql;
                String[] sqlArgs;
                int piNumLP = 0;
                // The level selects where the article list comes from: 3 lists ARTICULOS by
                // fiArtMar, 2 by fiArtFam, 4 reads the LOTESPROM lot and 5 the AGPROMOS grouping.
                int pNivel = crTmp.getInt(9);
                // En nivel 1 se reutiliza la consulta anterior: el artículo sale del propio objetivo
                if (pNivel == 3) {
                    objetivosSQL = " Select fcArtCodigo , fiArtPrese From ARTICULOS WHERE fiArtMar = " + crTmp.getInt(crTmp.getColumnIndex("fiObjMar"));
                    objetivosArgs = null;
                }
                if (pNivel == 2) {
                    objetivosSQL = " Select  fcArtCodigo , fiArtPrese  From ARTICULOS WHERE fiArtFam = " + crTmp.getInt(crTmp.getColumnIndex("fiObjFam"));
                    objetivosArgs = null;
                }

                if (pNivel == 4) {
                    piNumLP = crTmp.getInt(crTmp.getColumnIndex("fiObjLP"));
                    objetivosSQL = " Select  fcLPNom  From LOTESPROM WHERE fiLPNum = "+ piNumLP;
                    objetivosArgs = null;
                }

                if (pNivel == 5) {
                    pcArtObj = crTmp.getString(crTmp.getColumnIndex("fcObjAgr"));
                    objetivosSQL = " Select  fcAgPAgrupacion  From AGPROMOS WHERE TRIM(fcAgPAgrupacion) = ?";
                    objetivosArgs = argumentos(pcArtObj.trim());
                }
                Cursor articulosDB = db.rawQuery(objetivosSQL, objetivosArgs);
                // On a fresh cursor moveToNext lands on the first row. An empty list skips the
                // objective, except at level 1, where the article comes from the objective row
                // itself.
                if (!articulosDB.moveToNext() && pNivel != 1) {
                    articulosDB.close();
                    continue;
                }
                // The size of the list marks the last article, so an objective is counted at most
                // once, on its final pass.
                int TotArt = articulosDB.getCount();
                int LoopArt = 0;
                boolean pteDeRealizar = false;
                // primero: el objetivo es de un único artículo (nivel 1)
                boolean primero;
                do {
                    LoopArt++;
                    if (pNivel == 1) {
                        codArt = crTmp.getString(crTmp.getColumnIndex("fcObjArt"));
                        piPresencia = crTmp.getInt(crTmp.getColumnIndex("fiObjPre"));
                        primero = true;
                        TotArt = 1;
                    } else {
                        if (pNivel != 4  && pNivel != 5) {
                            codArt = articulosDB.getString(articulosDB.getColumnIndex("fcArtCodigo"));
                            piPresencia = articulosDB.getInt(articulosDB.getColumnIndex("fiArtPrese"));
                        }
                        primero = false;
                    }

                    // Checks whether the client already has the objective: level 4 looks for the
                    // lot applied in LOTESCLIAP, level 5 for the grouping in AGPROMOSAPLI, and
                    // other levels for ESTCLI sales between the objective's start and end dates.
                    if (pNivel == 4) {
                        sql = "SELECT * FROM  LOTESCLIAP  WHERE fiLPPNum = " + piNumLP + " AND fcLPPCli = ? AND fiLPPDE = " + piDE + " AND fdLPPAplicado > 0 ";
                        sqlArgs = argumentos(pcCodCli);
                    } else if (pNivel == 5) {
                        sql = "SELECT * FROM  AGPROMOSAPLI  WHERE TRIM(fcAgApAgrupacion) = ? AND fcAgAPCli = ? AND fiAgAPDE = " + piDE + " AND fdAgAPAplicado > 0 ";
                        sqlArgs = argumentos(pcArtObj.trim(), pcCodCli);
                    } else {
                        sql = "SELECT * FROM ESTCLI WHERE fcEstArt = ? AND  fiEstPre = " + piPresencia + " AND fcEstFecha BETWEEN ? AND ? AND fcEstCli = ? AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
                        sqlArgs = argumentos(codArt, crTmp.getString(7), crTmp.getString(8), pcCodCli);
                    }
                    Cursor estadisticasDB = db.rawQuery(sql, sqlArgs);
                    // pteDeRealizar is not reset per article, so once any article of this
                    // objective matches, later articles skip the checks and the objective is not
                    // counted.
                    if (estadisticasDB.moveToFirst()) {
                        pteDeRealizar = true;
                    }

                    if (!pteDeRealizar && (!estadisticasDB.moveToFirst())) {

                        // Order lines are searched only when column 6 is below 100.
                        if (crTmp.getFloat(6) < 100) {

                            if (pNivel == 4) { //lote promocional
                                // Characters 3 to 8 of fcClaveLP must equal the lot number padded
                                // to six digits (lot 42 gives "000042"), and characters 12 to 14
                                // must be above '000'; only sale documents of type 'V' count.
                                sql = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C  WHERE substr(L.fcClaveLP,3,6) = '" + String.format(Locale.getDefault(), "%06d", piNumLP) + "' AND L.fcPed = C.fcPedido  AND C.fcCliente = ? AND C.fiDE = " + piDE + " AND TRIM(L.fcTeleventa) = '0'  AND fcArticulo = '***' AND  substr(L.fcClaveLP,12,3) >'000'  AND C.fcTipoDoc = 'V' ";
                                sqlArgs = argumentos(pcCodCli);
                            } else if (pNivel == 5) {
                                sql = "SELECT L.fcClaveAP FROM PEDIDOSLIN L, PEDIDOSCAB C  WHERE  L.fcPed = C.fcPedido  AND C.fcCliente = ? AND C.fiDE = " + piDE + " AND TRIM(L.fcTeleventa) = '0'  AND  L.fcClaveAP <> ''  AND C.fcTipoDoc = 'V' ";
                                sqlArgs = argumentos(pcCodCli);
                            } else {
                             sql = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C WHERE L.fcArticulo = ? AND L.fiPress = " + piPresencia + " AND L.fcPed = C.fcPedido  AND C.fcCliente = ? AND C.fiDE = " + piDE + " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
                             sqlArgs = argumentos(codArt, pcCodCli);
                            }
                            Cursor pedLin = db.rawQuery(sql, sqlArgs);
                            if (pedLin.moveToFirst()) {
                                if (pNivel == 5) {
                                    do {
                                        // The pattern is an escaped tab, so the key splits on
                                        // tabs; for example "AG1\tX" gives "AG1" as the first
                                        // field, which is compared with the grouping.
                                        String[] result = pedLin.getString(0).split("\\\t");
                                        if (result[0].trim().equals(pcArtObj.trim())) {
                                            pteDeRealizar = true;
                                            break;
                                        }

                                    } while (pedLin.moveToNext());
                                } else  pteDeRealizar = true;


                            }
                            // Levels 1 to 3 also count as done if the article is a component of a
                            // kit that the client bought.
                            if (!pteDeRealizar && ((pNivel != 4 && pNivel != 5)))
                                pteDeRealizar = EstaEnUnKit(codArt, piPresencia, crTmp.getString(7), crTmp.getString(8), crTmp.getFloat(6));

                            // Column 12 (fiObjLP) equal to "1" enables the check through articles
                            // that share a barcode with this one.
                            if (crTmp.getString(12) !=null && (pNivel != 4 && pNivel != 5))
                                if ((crTmp.getString(12).trim().equals("1") ) && (!pteDeRealizar))
                                    pteDeRealizar = MismoEAN(codArt, piPresencia, crTmp.getString(7), crTmp.getString(8), crTmp.getFloat(6));

                            // Counts only on the last article. For levels other than 5, the
                            // order-lines query must also be empty; for example, a family with
                            // three unsold articles is counted once, when LoopArt reaches 3.
                            if (!pteDeRealizar)
                                if (TotArt == LoopArt)
                                    if (pNivel == 5 || !pedLin.moveToFirst())
                                        piSize++;
                            pedLin.close();
                        }
                    }
                    estadisticasDB.close();
                } while (articulosDB.moveToNext() && !primero);

                articulosDB.close();
            } while (crTmp.moveToNext());
        }
        crTmp.close();

        if (piSize > 0) {
            tipo++;
            oAvisos = avisosLista = new AvisosLista(tipo, 6, "Revisar referencia objetivo DN (" + String.valueOf(piSize) + ") ");
            lista_avisos.add(avisosLista);
        }

        //--------------------------------- Objetivos -------------------------------------------------//

        AvisosListaAdapter adaptador = adapter = new AvisosListaAdapter(this, lista_avisos);
        lvLineas.setAdapter(adaptador);
        // The listener reads each row's type, so the switch below maps types 1 to 6 onto their
        // screens; any other type shows a message.
        lvLineas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                AvisosLista avisos = (AvisosLista) parent.getItemAtPosition(position);
                int opcion = avisos.getTipo();

                Intent i;
                Bundle b = new Bundle();
                switch (opcion) {

                    // Day notices open FrmAvisosWeb with Avisos true and the date, for result, so
                    // the list is rebuilt on return.
                    case 1:   //avisos
                        i = new Intent(Actividad, FrmAvisosWeb.class);
                        b.putString("Cliente", pcCodCli);
                        b.putInt("DE", piDE);
                        b.putString("NomF", pcNomF);
                        b.putString("NomC", pcNomC);
                        b.putBoolean("Avisos", true);
                        b.putString("fecha", pcFecha);
                        i.putExtras(b);
                        startActivityForResult(i, 1);
                        break;
                    case 2:   //realizar cobros

                        // Started without a result, so onActivityResult does not run and the
                        // collections count is not refreshed on return.
                        i = new Intent(Actividad, FrmPendCobro.class);
                        b.putString("Cliente", pcCodCli);
                        b.putInt("DE", piDE);
                        b.putString("NomF", pcNomF);
                        b.putString("NomC", pcNomC);
                        b.putInt("Ruta", piXXRuta);
                        i.putExtras(b);
                        startActivity(i);
                        break;
                    case 3:   //caducados

                        i = new Intent(Actividad, FrmAvisosCaducados.class);
                        b.putString("Cliente", pcCodCli);
                        b.putInt("DE", piDE);
                        b.putString("NomF", pcNomF);
                        b.putString("NomC", pcNomC);
                        i.putExtras(b);
                        startActivity(i);
                        break;
                    case 4:   //objetivos


                        // FrmEligeObjetivos receives no extras.
                        i = new Intent(Actividad, FrmEligeObjetivos.class);
                        startActivity(i);

                        break;
                    case 5:   //notas (comentarios)

                        // Client notes reuse FrmAvisosWeb with Avisos false and no date.
                        i = new Intent(Actividad, FrmAvisosWeb.class);
                        b.putString("Cliente", pcCodCli);
                        b.putInt("DE", piDE);
                        b.putString("NomF", pcNomF);
                        b.putString("NomC", pcNomC);
                        b.putBoolean("Avisos", false);
                        i.putExtras(b);
                        startActivityForResult(i, 1);
                        break;

                    case 6:   //objetivos DN

                        // FrmObjetivos receives aviso 1 with the client code and delivery point
                        // under lowercase keys.
                        i = new Intent(Actividad, FrmObjetivos.class);
                         b.putInt("aviso", 1);
                         b.putString("codigo", pcCodCli);
                         b.putInt("de", piDE);
                         i.putExtras(b);
                        startActivity(i);
                        break;

                    default:

                        Aviso("Pendiente de implementar");

                }

            }
        });

    }

    /**
     * All four managers share the one db connection, so AbrirBD must have succeeded before this
     * runs.
     */
    private void CargaGestores() {
        gestorGEN = new GestorGeneral(
                this.db);
        gestorAGE = new GestorAgente(this.db);
        gestorTMPCOB = new GestorTmpCob(this.db);
        gestorCLI = new GestorCliente(this.db);
    }

    /**
     * Any exception, or a null result from leeGeneral, yields false.
     */
    private boolean CargaGenerales() {
        boolean result = false;
        try {
            if ((oGeneral = gestorGEN.leeGeneral()) != null)
                result = true;
        } catch (Exception ignored) {
        }
        return result;
    }

    private boolean CargaCliente() {
        boolean mensaje = false;
        try {
            // The delivery point is passed as a plain decimal string; an exception shows its
            // message in a toast and returns false.
            oCliente = gestorCLI.leeCliente(pcCodCli, String.format(Locale.getDefault(), "%d", piDE));
            if (oCliente != null)
                mensaje = true;
        } catch (Exception e) {
            Toast.makeText(
                    this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return mensaje;
    }

    private boolean CargaAgente() {
        boolean result = false;
        try {
            // Needs oGeneral, so CargaGenerales must have succeeded first.
            if ((oAgente = gestorAGE.leeAgente(oGeneral.getAge())) != null)
                result = true;
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Each call creates a new GestorBD and replaces db; any failure shows a toast and returns
     * false.
     */
    public boolean AbrirBD() {
        boolean abrir = true;
        try {
            this.myBDAdapter = new GestorBD(this);
            this.db = this.myBDAdapter.getWritableDatabase();
        } catch (Exception e) {
            abrir = false;
            Toast.makeText(
                    this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return abrir;
    }

    public void leeParametros() {
        SharedPreferences mispref = getSharedPreferences("parametros",
                MODE_PRIVATE);
        // Falls back to an empty license when the preference is missing.
        this.pcShLicencia = mispref.getString("licencia", "");
    }

    private void Salida() {
        // Closes the shared connection before finishing; onDestroy checks isOpen, so it does not
        // close it a second time.
        if (this.db != null)
            this.db.close();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (this.db != null && this.db.isOpen())
            this.db.close();
        super.onDestroy();
    }

    private void OcultaTeclado() {
        // Keeps the soft keyboard hidden for this window and also hides it from whichever view
        // currently has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * In modal mode the call blocks. Looper.loop runs a nested message loop after the dialog is
     * shown. A button press sets plResul and sends a message whose callback throws; the empty
     * catch ends the loop, and the method then returns to its caller.
     */
    public void DialogoAviso(String titulo, String mensa1, String mensa2, boolean modal) {
        if (modal) {
            Handler.Callback callback = new Handler.Callback() {

                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            };
            handler = new Handler(callback);
        }
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so only the yes and no buttons close it.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(titulo);

        TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMsj1.setText(mensa1);

        TextView tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMsj2.setText(mensa2);

        LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

        tvMsj1.setText(mensa1);
        // Only the yes/no button row is shown; the single-accept row is hidden.
        lyBtYN.setVisibility(View.VISIBLE);
        lyBtAcep.setVisibility(View.GONE);

        Button btNo = (Button) customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                FrmAvisosCli.this.plResul = false;
                FrmAvisosCli.this.handler.sendMessage(FrmAvisosCli.this.handler
                        .obtainMessage());
                FrmAvisosCli.this.customDialog.dismiss();
            }
        });
        Button btSi = (Button) customDialog
                .findViewById(R.id.btSi);
        btSi.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                FrmAvisosCli.this.plResul = true;
                FrmAvisosCli.this.handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        customDialog.show();
        if (modal)
            try {
                Looper.loop();
            } catch (RuntimeException e) {
            }
    }

    public void Aviso(String mensaje) {
        // Unlike DialogoAviso, this returns right away; the dialog stays up until Aceptar is
        // pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Ejemplo-" + this.pcShLicencia + ")");
        builder.setMessage(mensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Returns a row count rather than a column value; see the two-argument form.
     */
    public int ExecuteScalar(String sql) {
        return ExecuteScalar(sql, null);
    }

    /**
     * Each value goes through String.valueOf for binding, so a null becomes the text "null" and
     * numbers become their decimal text.
     */
    private static String[] argumentos(Object... valores) {
        String[] args = new String[valores.length];
        for (int i = 0; i < valores.length; i++)
            args[i] = String.valueOf(valores[i]);
        return args;
    }

    /**
     * Counts the rows returned: 0 for an empty result, or -1 if an exception is thrown while the
     * rows are walked.
     */
    private int ExecuteScalar(String sql, String[] args) {
        Cursor cursor = this.db.rawQuery(sql, args);
        int resultado = -1;
        try {
            resultado = 0;
            if (cursor.moveToFirst())
                do {

                    resultado++;
                } while (cursor.moveToNext());
            cursor.close();
        } catch (Exception ignored) {
            cursor.close();
            resultado = -1;
        }
        return resultado;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * For each kit that contains the given article and presentation as a component, this checks
     * ESTCLI sales of the kit within the date range. If there are none and compliance is below
     * 100, it looks for sale-type order lines of the kit for this client. The flag is not reset
     * between kits, so the result is true if any kit matched.
     */
    private boolean EstaEnUnKit(String pcArt, int piPresenAsoc, String pcDesde, String pcHasta , float pdCumplimiento) {
        boolean pteDeRealizar = false;

        String sql = "SELECT  fcKtsArticulo , fiKtsPresentacion  FROM KITS WHERE fcKtsComArticulo = ? AND fiKtsComPresentacion =" + piPresenAsoc;
        Cursor kits = db.rawQuery(sql, argumentos(pcArt));
        if (kits.moveToFirst()) {
            pteDeRealizar = false;
            do {
                String pcArtKit = kits.getString(0);
                int piPresenKit = kits.getInt(1);
                sql = "SELECT * FROM ESTCLI WHERE fcEstArt = ? AND  fiEstPre = " + piPresenKit + " AND fcEstFecha BETWEEN ? AND ? AND fcEstCli = ? AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
                Cursor estcli = db.rawQuery(sql, argumentos(pcArtKit, pcDesde, pcHasta, pcCodCli));
                if (estcli.moveToFirst()) {
                    pteDeRealizar = true;
                }

                if (!pteDeRealizar)
                    if (!estcli.moveToFirst()) {

                        if (pdCumplimiento < 100) {
                            sql = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C WHERE L.fcArticulo = ? AND L.fiPress = " + piPresenKit + " AND L.fcPed = C.fcPedido  AND C.fcCliente = ? AND C.fiDE = " + piDE + " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
                            Cursor pedLin = db.rawQuery(sql, argumentos(pcArtKit, pcCodCli));
                            if (pedLin.moveToFirst()) {
                                pteDeRealizar = true;
                            }
                            pedLin.close();
                        }

                    }

                estcli.close();
            } while (kits.moveToNext());
        }
        kits.close();
        return pteDeRealizar;
    }


    /**
     * Goes through each barcode of the article, then through every article and presentation that
     * shares that trimmed barcode, including the article itself. Each one is checked for ESTCLI
     * sales, for kit membership through EstaEnUnKit, and, below 100 compliance, for sale-type
     * order lines. Both loops stop at the first match.
     */
    private boolean MismoEAN(String pcArt, int piPresenAsoc, String pcDesde, String pcHasta , float pdCumplimiento) {
        boolean pteDeRealizar = false;

        // The tab before WHERE is ordinary whitespace in SQL.
        String sql = "SELECT fcBarrCod FROM CODBARR\tWHERE fcBarrArt = ? AND fiBarrPrese = " + piPresenAsoc;
        Cursor barcode = db.rawQuery(sql, argumentos(pcArt));
        if (barcode.moveToFirst()) {
            pteDeRealizar = false;
            do {
                sql = "SELECT fcBarrArt, fiBarrPrese FROM CODBARR\tWHERE TRIM(fcBarrCod) = ?";
                Cursor barcodeKit = db.rawQuery(sql, argumentos(barcode.getString(0).trim()));
                if (barcodeKit.moveToFirst()) {
                    do {
                        String pcArtEan = barcodeKit.getString(0);
                        int piPresentEan = barcodeKit.getInt(1);
                        sql =  "SELECT * FROM ESTCLI WHERE fcEstArt = ? AND  fiEstPre = " + piPresentEan + " AND fcEstFecha BETWEEN ? AND ? AND fcEstCli = ? AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
                        Cursor estcli = db.rawQuery(sql, argumentos(pcArtEan, pcDesde, pcHasta, pcCodCli));
                        if (estcli.moveToFirst()) {
                            pteDeRealizar = true;
                        }

                        if (!pteDeRealizar)
                            pteDeRealizar = EstaEnUnKit(pcArtEan, piPresentEan, pcDesde, pcHasta , pdCumplimiento) ;

                        if (!pteDeRealizar)
                            if (!estcli.moveToFirst()) {

                                if (pdCumplimiento < 100) {
                                    sql = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C WHERE L.fcArticulo = ? AND L.fiPress = " + piPresentEan + " AND L.fcPed = C.fcPedido  AND C.fcCliente = ? AND C.fiDE = " + piDE + " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
                                    Cursor pedLin = db.rawQuery(sql, argumentos(pcArtEan, pcCodCli));
                                    if (pedLin.moveToFirst()) {
                                        pteDeRealizar = true;
                                    }
                                    pedLin.close();
                                }
                            }
                        estcli.close();
                        if ((pteDeRealizar))
                            break;
                    } while (barcodeKit.moveToNext());
                }
                barcodeKit.close();
                if (pteDeRealizar)
                    break;
            }  while (barcode.moveToNext());
        }

        barcode.close();
        return pteDeRealizar;
    }


}
