/*
 * Rebuilds the stock tables from a base snapshot. onCreate opens the database, reads the general
 * settings and seeds the work tables AlmaWW and AlmaWWTRZ from ALMACENII and ALMACENIITRZ; the
 * regenerate button then runs RegeneraALM on a worker thread. That task replays warehouse
 * transfers (TrasLin), adjustments (ReguLin) and documents (PedidosCab with their PedidosLin and
 * EnvaseLin lines) onto the work tables, and updates lot rows too when the traceability flag is
 * not "0". If no error was recorded, AltualizaReal then replaces Almacen and AlmacenTRZ with the
 * work tables and empties them. The steps share plContinua and pcError/pcErrorMsj: each sets
 * plContinua true on entry, and on an exception calls BorraCopia, clears plContinua and reports
 * through Aviso.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.Locale;

import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.General;
import quaritix.beans.MdShared;

/**
 * The suppression covers ProgressDialog and AsyncTask, which the Android SDK marks deprecated. The
 * one database handle db is used both on the UI thread, for seeding and the final copy, and on the
 * task's worker thread, for the replay.
 */
@SuppressWarnings("deprecation")
public class FrmRegenera extends Activity {

    //AREA DATOS
    private String pcError ="";
    /**
     * pcError holds the title of the last failure and pcErrorMsj its exception message.
     * onPostExecute treats a non-blank pcError as a failed run even when plContinua is true.
     */
    private String pcErrorMsj ="";
    /**
     * Counts every TrasLin row visited, including "***" rows that change no stock; it feeds only
     * the final summary.
     */
    private int piTraspasos = 0;
    /**
     * Counts every ReguLin row visited, with the same rule as piTraspasos.
     */
    private int piRegula= 0;
    /**
     * Counts only the document headers actually applied, that is those that passed the 99-document
     * limit and the "Pedido"/"Anulado" filter.
     */
    private int piDocumentos = 0;
    /**
     * Decimal count passed to MdShared.floatToString for every quantity written (fdWWCan,
     * fdWWTRZCanti); units are always written with 0.
     */
    private int piDeciCan;

    /**
     * The regenerate button does nothing while this is false, and onPostExecute copies the work
     * tables to the real ones only while it is true.
     */
    private boolean plContinua = false;

    //AREA BBDD
    private GestorGeneral gestorGEN;
    /**
     * Created in AbrirBD and used only to obtain db.
     */
    private GestorBD myBDAdapter;
    /**
     * Writable database used by every query in the activity, from both the UI thread and the
     * task's worker thread.
     */
    private SQLiteDatabase db;

    //OBJETOS
    private General oGeneral;

    //CONTROLES
    private Button btnRegenerar;
    private Button btnSalir;
    /**
     * Single character from the general settings; "0" turns off all lot (TRZ) work, and any other
     * value turns it on.
     */
    private String pcTipoTRZ;
    /**
     * Indeterminate, non-cancelable dialog shown in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progress2;

    /**
     * The setup stages run in order, and each needs the one before it. A failure at any stage
     * leaves plContinua false, so the button stays inert, and the Aviso dialog closes the screen
     * once it is accepted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pantalla_regenera);

        // Created here so that the task's UI-thread callbacks can show and dismiss it.
        progress2 = new ProgressDialog(this);


        btnRegenerar = findViewById(R.id.btnregenerar);
        btnSalir = findViewById(R.id.btnSalir);

        // When AbrirBD fails, the user sees its toast first and then the "No existe BD" dialog.
        if (AbrirBD()) {
            // A failure here only shows a toast and leaves gestorGEN null. CargarGenerales then
            // fails on the null, catches the exception and returns false, which leads to "Error
            // cargando generales".
            CargarGestores();
            if (CargarGenerales()){

                // Index 12 is the 13th character of getFun(). The string must be at least 13
                // characters long, otherwise substring throws StringIndexOutOfBoundsException,
                // which nothing here catches.
                pcTipoTRZ = oGeneral.getFun().substring(12,13);
                piDeciCan = oGeneral.getDeciCan();

                // The seeding runs when the screen is created, so a run starts from the ALMACENII
                // snapshot. The button is armed only if the seeding succeeds.
                if (leemosCopias()) plContinua = true;

            } else {
                Aviso("", "Error cargando generales");
            }
        } else {
            Aviso("", "No existe BD");
        }

        // Listeners are attached even after a failure, so Salir still closes the screen.
        Eventos();
    }

    private void Eventos() {
        btnRegenerar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (plContinua) {
                    // Hidden before the task starts so it cannot be launched twice. Nothing shows
                    // it again, so after a run the screen closes through Aviso or Salir.
                    btnRegenerar.setVisibility(View.GONE);
                    new RegeneraALM().execute();
                }
            }
        });

        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs three replay phases in doInBackground, each gated by plContinua, then does the final
     * copy and summary in onPostExecute on the UI thread. The Integer result carries nothing,
     * because doInBackground returns null.
     */
    private class RegeneraALM extends AsyncTask<String, Integer, Integer> {

        /**
         * Runs on the UI thread before doInBackground. The dialog cannot be cancelled, so the user
         * waits for the whole replay.
         */
        protected void onPreExecute() {
            progress2.setTitle("Regenerando Almacen......");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false);
            progress2.setIndeterminate(true);
            progress2.show();
        }

        /**
         * The urls argument is ignored. Each phase walks its source table row by row and adds or
         * subtracts that row's figures into the matching AlmaWW rows, keyed by article,
         * presentation and a fcWWDOS value.
         */
        protected Integer doInBackground(String... urls) {

            String lcArticu;
            float lnPressio = 0 , lnCantidad = 0 , lnUnidades = 0 ;
            int lnCodigo , lnLinea ;
            String lcReguSigno ;
            float lnCantiAux , lnUndsAux ;
            float lnCantiAlm, lnUnidadesAlm, lnCantidadTrz, lnUnidadesTrz ;
            // Declared outside the try so both the transfer and the adjustment phases reuse it; it
            // is closed after each article lookup.
            Cursor verAlma = null;


            //Traspasos
            plContinua = true;

            // Transfers carry no sign column, so every TrasLin quantity is added to stock.
            try {
                String lcSql = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralNum, fiTralLin FROM TrasLin";

                Cursor verTraslin = db.rawQuery(lcSql, null);

                if (verTraslin.moveToFirst()) {
                    do {

                        lcArticu = verTraslin.getString(0);
                        // A "***" article marks a row with no stock effect. trim lets padded
                        // values match, and a NULL article makes trim throw, which sends the phase
                        // to the catch.
                        if (!lcArticu.trim().equals("***")) {

                            // The presentation is read as an integer and cast back for the %03d
                            // format; for example, 7 becomes the literal 007 in the SQL.
                            lnPressio = verTraslin.getInt(1);
                            lnCantidad = verTraslin.getFloat(2);
                            lnUnidades = verTraslin.getFloat(3);
                            lnCodigo = verTraslin.getInt(4);
                            lnLinea = verTraslin.getInt(5);

                            // Transfers touch only stock rows whose fcWWDOS is '0'. The article is
                            // bound as a parameter, while the presentation is concatenated into
                            // the SQL.
                            lcSql = "SELECT fdWWCan, fdWWUni FROM AlmaWW WHERE AlmaWW.fcWWCod = ? AND AlmaWW.fiWWPres = " +
                                    String.format(Locale.getDefault(), "%03d", (int) lnPressio) + " AND AlmaWW.fcWWDOS = '0'";

                            verAlma = db.rawQuery(lcSql, new String[]{lcArticu});

                            // If the article has no matching AlmaWW row, the transfer is dropped;
                            // this phase never inserts stock rows.
                            if (verAlma.moveToFirst()) {
                                do {
                                    lnCantiAlm = verAlma.getFloat(0);
                                    lnUnidadesAlm = verAlma.getFloat(1);

                                    // Example: stock of 10.5 quantity and 3 units plus a line of 2
                                    // quantity and 1 unit gives 12.5 and 4.
                                    lnCantiAux = lnCantiAlm + lnCantidad;
                                    lnUndsAux = lnUnidadesAlm + lnUnidades;

                                    // Both values are written as quoted strings. The WHERE repeats
                                    // the lookup key, so each cursor row rewrites every row that
                                    // shares that key.
                                    lcSql = "UPDATE AlmaWW SET fdWWUni = '" + MdShared.floatToString(lnUndsAux, 0) +
                                            "' ,fdWWCan = '" + MdShared.floatToString(lnCantiAux, piDeciCan) +
                                            "'WHERE AlmaWW.fcWWCod = ?" +
                                            " AND AlmaWW.fiWWPres = " + String.format(Locale.getDefault(), "%03d", (int) lnPressio) +
                                            " AND AlmaWW.fcWWDOS = '0'";

                                    db.execSQL(lcSql, new Object[]{lcArticu});

                                } while (verAlma.moveToNext());
                            }
                            verAlma.close();

                            // TrasLinTRZ rows belong to this transfer line when fiTrzlCod and
                            // fiTrzlLin equal the line's fiTralNum and fiTralLin.
                            if (!pcTipoTRZ.equals("0")) {

                                lcSql = "SELECT fdTrzlCan, fdTrzlUnd, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab FROM TrasLinTRZ WHERE " +
                                        "TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", lnCodigo) +
                                        " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%d", lnLinea);
                                Cursor verLinTrz = db.rawQuery(lcSql, null);

                                if (verLinTrz.moveToFirst()) {
                                    do {
                                        lnUnidadesTrz = verLinTrz.getFloat(1);
                                        lnCantidadTrz = verLinTrz.getFloat(0);

                                        // The lot is looked up exactly as stored in TrasLinTRZ,
                                        // without the width-20 MdShared.LPAD that RegeneraTRZ
                                        // applies.
                                        String lcFind = verLinTrz.getString(2);
                                        lcSql = "SELECT fcWWTRZCodigo FROM AlmaWWTRZ WHERE AlmaWWTRZ.fcWWTRZCodigo = ?" +
                                                " AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.getDefault(), "%03d", (int) lnPressio) +
                                                " AND AlmaWWTRZ.fcWWTRZLote = ?";
                                        // The existence check decides the write: an existing lot
                                        // row is increased, and a missing one is inserted with the
                                        // transfer's figures.
                                        Cursor verTrza = db.rawQuery(lcSql, new String[]{lcArticu, lcFind});

                                        if (verTrza.moveToFirst()) {
                                            lcSql = "SELECT fdWWTRZUnd, fdWWTRZCanti FROM AlmaWWTRZ WHERE AlmaWWTRZ.fcWWTRZCodigo = " +
                                                    "? AND AlmaWWTRZ.fiWWTrzPres = " +
                                                    String.format(Locale.getDefault(), "%03d", (int) lnPressio) +
                                                    " AND AlmaWWTRZ.fcWWTRZLote = ?";
                                            Cursor verTrzMov = db.rawQuery(lcSql, new String[]{lcArticu, lcFind});

                                            // The row is known to exist from verTrza, so the
                                            // result of moveToFirst is not tested.
                                            verTrzMov.moveToFirst();

                                            // Example: a lot row of 5 units and 12 quantity plus a
                                            // transfer lot of 1 and 3 gives 6 and 15.
                                            lnUndsAux = lnUnidadesTrz + verTrzMov.getFloat(0);
                                            lnCantiAux = lnCantidadTrz + verTrzMov.getFloat(1);
                                            verTrzMov.close();

                                            // UPDATE
                                            lcSql = "UPDATE AlmaWWTRZ SET fdWWTRZUnd = '" + MdShared.floatToString(lnUndsAux, 0) +
                                                    "' ,fdWWTRZCanti = '" + MdShared.floatToString(lnCantiAux, piDeciCan) +
                                                    "' WHERE AlmaWWTRZ.fcWWTRZCodigo = ?" +
                                                    " AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.getDefault(), "%03d", (int) lnPressio) +
                                                    " AND AlmaWWTRZ.fcWWTRZLote = ?";

                                            db.execSQL(lcSql, new Object[]{lcArticu, lcFind});
                                        } else {

                                            // INSERT
                                            lcSql = "INSERT INTO AlmaWWTRZ (fcWWTRZCodigo, fiWWTrzPres, fcWWTRZLote, fcWWTRZFecCad, " +
                                                    "fcWWTRZFecCon, fcWWTRZFecEnv, fcWWTRZFecFab, fcWWTRZOtros, fdWWTRZUnd, fdWWTRZSinMulti, " +
                                                    "fdWWTRZCanti, fcWWTRZLoteInt, fcWWTRZFecAlta) VALUES (?," +
                                                    String.format(Locale.getDefault(), "%03d", (int) lnPressio) + "," +
                                                    "?,?,?,?,?,' ','" + MdShared.floatToString(lnUnidadesTrz, 0) +
                                                    "','" + MdShared.floatToString(0, 0) + "','" + MdShared.floatToString(lnCantidadTrz, piDeciCan) + "','0',' ')";

                                            // The four bound dates are fcTrzlFecCad, fcTrzlFecCon,
                                            // fcTrzlFecEnv and fcTrzlFecFab from the TrasLinTRZ
                                            // row. fcWWTRZOtros is a blank, fdWWTRZSinMulti is 0,
                                            // fcWWTRZLoteInt is '0' and fcWWTRZFecAlta is a blank.
                                            db.execSQL(lcSql, new Object[]{lcArticu, lcFind, verLinTrz.getString(3), verLinTrz.getString(4),
                                                    verLinTrz.getString(5), verLinTrz.getString(6)});
                                        }
                                        verTrza.close();

                                    } while (verLinTrz.moveToNext());
                                }

                                verLinTrz.close();
                            }
                        }
                        // The count comes after the article check, so skipped "***" rows are
                        // included in the summary total.
                        piTraspasos++;
                    } while (verTraslin.moveToNext());
                }

                verTraslin.close();

            } catch (Exception ex) {
                // Any failure empties both work tables. The later phases are then skipped,
                // onPostExecute copies nothing, and Almacen keeps its previous contents.
                BorraCopia();
                plContinua = false;
                pcError = "Error Regenerar Traspasos";
                pcErrorMsj = ex.getMessage();
                Aviso(pcError, pcErrorMsj);
            }

            // Adjustments run only if the transfer phase finished without an exception.
            if (plContinua) {

                //Regularizaciones
                try {
                    // Adjustments work like transfers but carry a sign in fcReguSigno: "E" adds,
                    // and any other value subtracts.
                    String lcSql = "SELECT fcReguArti, fiReguPress, fdReguCan, fdReguUnd, fiReguNum, fiReguLin, fcReguSigno FROM ReguLin";
                    Cursor verRegula = db.rawQuery(lcSql, null);
                    if (verRegula.moveToFirst()) {
                        do {
                            lcArticu = verRegula.getString(0);

                            if (!lcArticu.trim().equals("***")) {

                                lnPressio = verRegula.getInt(1);
                                lnCantidad = verRegula.getFloat(2);
                                lnUnidades = verRegula.getFloat(3);
                                lnCodigo = verRegula.getInt(4);
                                lnLinea = verRegula.getInt(5);
                                // A NULL sign makes trim throw below, which ends the phase through
                                // the catch.
                                lcReguSigno = verRegula.getString(6);

                                lcSql = "SELECT fdWWCan, fdWWUni FROM AlmaWW WHERE AlmaWW.fcWWCod = ?" +
                                        " AND AlmaWW.fiWWPres = " + String.format(Locale.getDefault(), "%03d", (int) lnPressio) +
                                        " AND AlmaWW.fcWWDOS = '0'";
                                verAlma = db.rawQuery(lcSql, new String[]{lcArticu});

                                if (verAlma.moveToFirst()) {

                                    do {
                                        lnCantiAlm = verAlma.getFloat(0);
                                        lnUnidadesAlm = verAlma.getFloat(1);

                                        if (lcReguSigno.trim().equals("E")) {
                                            lnCantiAux = lnCantiAlm + lnCantidad;
                                            lnUndsAux = lnUnidadesAlm + lnUnidades;
                                        } else {
                                            // Example: sign "S", stock of 10 quantity and 2 units
                                            // and a line of 3 and 1 gives 7 and 1. Results can go
                                            // negative; nothing clamps them.
                                            lnCantiAux = lnCantiAlm - lnCantidad;
                                            lnUndsAux = lnUnidadesAlm - lnUnidades;
                                        }

                                        lcSql = "UPDATE AlmaWW SET fdWWUni = '" + MdShared.floatToString(lnUndsAux, 0) +
                                                "' ,fdWWCan = '" + MdShared.floatToString(lnCantiAux, piDeciCan) +
                                                "'WHERE AlmaWW.fcWWCod = ?" +
                                                " AND AlmaWW.fiWWPres = " + String.format(Locale.getDefault(), "%03d", (int) lnPressio) +
                                                " AND AlmaWW.fcWWDOS = '0'";
                                        db.execSQL(lcSql, new Object[]{lcArticu});

                                    } while (verAlma.moveToNext());
                                }

                                verAlma.close();

                                // ReguLinTRZ rows belong to this adjustment line when fiTrzuCod
                                // and fiTrzuLin equal its fiReguNum and fiReguLin.
                                if (!pcTipoTRZ.equals("0")) {

                                    lcSql = "SELECT fdTrzuCan, fdTrzuUnd, fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab FROM ReguLinTRZ " +
                                            "WHERE ReguLinTRZ.fiTrzuCod = " + String.format(Locale.getDefault(), "%d", lnCodigo) +
                                            " AND ReguLinTRZ.fiTrzuLin = " + String.format(Locale.getDefault(), "%d", lnLinea);

                                    Cursor verLinTrz = db.rawQuery(lcSql, null);

                                    if (verLinTrz.moveToFirst()) {
                                        do {
                                            lnUnidadesTrz = verLinTrz.getFloat(1);
                                            lnCantidadTrz = verLinTrz.getFloat(0);

                                            // SI LA FASE FUESE UNA SALIDA.
                                            if (!lcReguSigno.trim().equals("E")) {
                                                // Negating here lets both the update and the insert
                                                // below simply add. A lot of 4 taken out of an
                                                // existing 10 leaves 6, and a lot with no row is
                                                // inserted as -4.
                                                lnCantidadTrz = 0 - lnCantidadTrz;
                                                lnUnidadesTrz = 0 - lnUnidadesTrz;

                                            }

                                            // As with transfers, the lot is used unpadded.
                                            String lcFind = verLinTrz.getString(2);
                                            lcSql = "SELECT fcWWTRZCodigo FROM AlmaWWTRZ WHERE AlmaWWTRZ.fcWWTRZCodigo = ?" +
                                                    " AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.getDefault(), "%03d", (int) lnPressio) +
                                                    " AND AlmaWWTRZ.fcWWTRZLote = ?";
                                            Cursor verTrza = db.rawQuery(lcSql, new String[]{lcArticu, lcFind});
                                            if (verTrza.moveToFirst()) {

                                                lcSql = "SELECT fdWWTRZUnd, fdWWTRZCanti FROM AlmaWWTRZ WHERE AlmaWWTRZ.fcWWTRZCodigo = " +
                                                        "? AND AlmaWWTRZ.fiWWTrzPres = " +
                                                        String.format(Locale.getDefault(), "%03d", (int) lnPressio) +
                                                        " AND AlmaWWTRZ.fcWWTRZLote = ?";
                                                Cursor verTrzMov = db.rawQuery(lcSql, new String[]{lcArticu, lcFind});

                                                verTrzMov.moveToFirst();

                                                lnUndsAux = lnUnidadesTrz + verTrzMov.getFloat(0);
                                                lnCantiAux = lnCantidadTrz + verTrzMov.getFloat(1);
                                                verTrzMov.close();

                                                lcSql = "UPDATE AlmaWWTRZ SET fdWWTRZUnd = '" + MdShared.floatToString(lnUndsAux, 0) +
                                                        "' ,fdWWTRZCanti = '" + MdShared.floatToString(lnCantiAux, piDeciCan) +
                                                        "' WHERE AlmaWWTRZ.fcWWTRZCodigo = ?" +
                                                        " AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.getDefault(), "%03d", (int) lnPressio) +
                                                        " AND AlmaWWTRZ.fcWWTRZLote = ?";

                                                db.execSQL(lcSql, new Object[]{lcArticu, lcFind});
                                            } else {

                                                // The inserted lot row gets the same fixed extra
                                                // columns as the transfer insert.
                                                lcSql = "INSERT INTO AlmaWWTRZ (fcWWTRZCodigo, fiWWTrzPres, fcWWTRZLote, fcWWTRZFecCad, fcWWTRZFecCon, " +
                                                        "fcWWTRZFecEnv, fcWWTRZFecFab, fcWWTRZOtros, fdWWTRZUnd, fdWWTRZSinMulti, " +
                                                        "fdWWTRZCanti, fcWWTRZLoteInt, fcWWTRZFecAlta) VALUES (?," +
                                                        String.format(Locale.getDefault(), "%03d", (int) lnPressio) + "," +
                                                        "?,?,?,?,?,' ','" +
                                                        MdShared.floatToString(lnUnidadesTrz, 0) + "','" + MdShared.floatToString(0, 0) + "','" +
                                                        MdShared.floatToString(lnCantidadTrz, piDeciCan) + "','0',' ')";

                                                db.execSQL(lcSql, new Object[]{lcArticu, lcFind, verLinTrz.getString(3), verLinTrz.getString(4),
                                                        verLinTrz.getString(5), verLinTrz.getString(6)});
                                            }
                                            verTrza.close();
                                        } while (verLinTrz.moveToNext());
                                    }
                                    verLinTrz.close();
                                }
                            }
                            // This count also includes "***" rows.
                            piRegula ++;
                        } while (verRegula.moveToNext());
                    }

                    verRegula.close();

                } catch (Exception ex) {
                    BorraCopia();
                    plContinua = false;
                    pcError = "Error Regenera Regularizaciones";
                    pcErrorMsj = ex.getMessage();
                    Aviso(pcError, pcErrorMsj);
                }
            }

            // Documents are applied only if both earlier phases succeeded.
            if (plContinua) {

                //Regula Documentos
                try {
                    //Eliminamos las cabeceras sin pedido
                    db.execSQL("DELETE FROM PedidosCab WHERE PedidosCab.fcPedido = ''");
                    // The count is taken after the headers with an empty fcPedido are deleted, so
                    // those headers do not count toward the limit.
                    final String lcRowCount = "SELECT COUNT(*) FROM PedidosCab";
                    int lnNumber = (int) DatabaseUtils.longForQuery(db, lcRowCount, null);

                    // The whole phase is refused at 99 or more headers. plContinua is then false,
                    // so the final copy is skipped, and the dialog closes the screen.
                    if (lnNumber == 99 || lnNumber > 99){
                        pcError = "Error";
                        pcErrorMsj = "Exceso de documentos para regenerar";
                        Aviso(pcError, pcErrorMsj);
                        plContinua = false;
                    } else {
                        String lcSql = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc FROM PedidosCab ";
                        Cursor verPedido = db.rawQuery(lcSql, null);

                        // lnNumber is reused as a running count that limits how many headers are
                        // applied.
                        lnNumber = 0;
                        if (verPedido.moveToFirst()) {
                            do {
                                // Headers whose fcDocDoc is "Pedido" or "Anulado" are skipped and
                                // never change stock.
                                if (lnNumber < 99  && !verPedido.getString(7).equals("Pedido") && !verPedido.getString(7).equals("Anulado")) {

                                    String lcPedido = verPedido.getString(0);
                                    int lnEjer = verPedido.getInt(1);
                                    String lcSerie = verPedido.getString(2);
                                    int lnCentro = verPedido.getInt(3);
                                    int lnTermi = verPedido.getInt(4);
                                    float lnNumero = verPedido.getFloat(5);
                                    String lcDos = verPedido.getString(6);
                                    String lcDocDoc = verPedido.getString(7);
                                    String lcTipoDoc = verPedido.getString(8);

                                    // Documentos adjusts AlmaWW for this header's lines and
                                    // containers, then RegeneraTRZ adjusts its lots. Both reset
                                    // plContinua on entry and this loop does not test it, so it
                                    // continues after a failure, while pcError stays set for
                                    // onPostExecute.
                                    Documentos(lcPedido, lnEjer, lcSerie, lnCentro, lnTermi, lnNumero, lcDos, lcDocDoc, lcTipoDoc);

                                    // The flag is trimmed here; the other traceability checks
                                    // compare it untrimmed.
                                    if (!pcTipoTRZ.trim().equals("0")) {
                                        RegeneraTRZ(lcPedido, lnEjer, lcSerie, lnCentro, lnTermi, lnNumero, lcDos, lcDocDoc, lcTipoDoc);
                                    }

                                    // Incremented only for applied headers; this is the number
                                    // shown in the summary.
                                    piDocumentos = piDocumentos + 1;
                                }

                                // The running count starts at 0 and depends on fcTipoDoc (column 8)
                                // not being "Pedido" and fcDocDoc not being "Anulado". Once it reaches
                                // 99, the check above stops further documents from being applied.
                                if (!verPedido.getString(8).equals("Pedido") && !verPedido.getString(7).equals("Anulado")) {
                                    lnNumber = lnNumber + 1 ;
                                }

                            } while (verPedido.moveToNext());
                        }
                        verPedido.close();
                    }
                } catch (Exception ex) {
                    BorraCopia();
                    plContinua = false;
                    pcError = "Error Regenera Documentos";
                    pcErrorMsj = ex.getMessage();
                    Aviso(pcError, pcErrorMsj);
                }

            }

            // onPostExecute reads the shared fields rather than this result.
            return null;
        }

        /**
         * Runs on the UI thread, so the final copy in AltualizaReal runs there too.
         */
        protected void onPostExecute(Integer result) {
            progress2.dismiss();
            if (plContinua) {
                // A non-blank pcError with plContinua true means a step failed and a later step
                // reset the flag; the real tables are then left untouched.
                if (pcError.trim().equals("")) {
                    // AltualizaReal can clear plContinua itself, hence the second check before the
                    // summary.
                    AltualizaReal();
                    if (plContinua) {
                        // Example: 3 documents, 0 transfers and 2 adjustments give "Documentos: 3"
                        // and "Regularizaciones : 2" on separate lines. Zero transfer or
                        // adjustment counts are left out, but the document count always appears.
                        String lcAviso = "Documentos: " + piDocumentos + "\n";

                        if (piTraspasos != 0) {
                            lcAviso = lcAviso + "Traspasos de Almacen: " + piTraspasos + "\n";
                        }

                        if (piRegula != 0) {
                            lcAviso = lcAviso + "Regularizaciones : " + piRegula + "\n";
                        }

                        // Accepting this dialog also finishes the activity.
                        Aviso("Regeneración finalizada", lcAviso);
                    }
                } else {
                    Aviso("Error", "No se puede regenerar almacen");
                }
            }
        }
    }

    /**
     * Rebuilds the work tables from ALMACENII and ALMACENIITRZ, index column included, so each run
     * starts from the same base. When traceability is off, the lot copy is skipped and AlmaWWTRZ
     * stays empty.
     */
    private boolean leemosCopias(){
        String lcSql;
        plContinua = true;
        try {
            // Both work tables are emptied first, the lot table even when traceability is off, so
            // no rows from an earlier run survive.
            db.execSQL("DELETE FROM AlmaWW");
            db.execSQL("DELETE FROM AlmaWWTRZ");

            lcSql="INSERT into  ALMAWW (fiWW_Ind, fcWWCod ,fiWWPres ,fcWWDOS ,fdWWCan , fdWWUni) " +
                    "SELECT fiAlmII_Ind, fcAlmIICod, fiAlmIIPres, fcAlmIIDOS, fdAlmIICan, fdAlmIIUni FROM ALMACENII " ;
            db.execSQL(lcSql);
            if (!pcTipoTRZ.equals("0")){
                lcSql = "INSERT into ALMAWWTRZ (fiWWTRZ_Ind, fcWWTRZCodigo, fiWWTrzPres, fcWWTRZLote, fcWWTRZFecCad, " +
                        "fcWWTRZFecCon, fcWWTRZFecEnv, fcWWTRZFecFab, fcWWTRZOtros, fdWWTRZUnd, fdWWTRZSinMulti, fdWWTRZCanti, " +
                        "fcWWTRZLoteInt, fcWWTRZFecAlta )  " +
                        "SELECT fiTRZII_Ind, fcTRZIICodigo, fiTrzIIPres, fcTRZIILote, fcTRZIIFecCad, fcTRZIIFecCon, " +
                        "fcTRZIIFecEnv, fcTRZIIFecFab, fcTRZIIOtros, fdTRZIIUnd, fdTRZIISinMulti, fdTRZIICanti, " +
                        "fcTRZIILoteInt, fcTRZIIFecAlta FROM ALMACENIITRZ " ;
                db.execSQL(lcSql);
            }
            // Returned to onCreate, which uses it to arm the button.
            plContinua = true;
        } catch (Exception ex) {
            BorraCopia();
            plContinua = false;
            pcError = "Error leemosCopias()";
            pcErrorMsj = ex.getMessage();
            Aviso(pcError, pcErrorMsj);
        }
        return plContinua;
    }

    /**
     * Applies one document header to AlmaWW. First its PedidosLin lines flagged "R" in fcRecu,
     * then its EnvaseLin container lines. Type "V" subtracts and every other type adds. Only stock
     * rows whose fcWWDOS equals the header's fcDos are touched, and a missing stock row means the
     * line is dropped.
     */
    private void Documentos(String lcPedido, int lnEjer, String lcSerie, int lnCentro, int lnTermi, float lnNumero, String lcDos, String lcDocDoc, String lcTipoDoc) {

        String lcArti ;
        int lnPresi, lnUndLin, lnSubLin, lnTipoDoc, lnPreTDo ;
        float lnCantLi, lnCantLT;
        float lnDepo,lnVenta ;

        plContinua = true;
        try {

            // The header key is matched on order, year as a 4-digit literal, series, centre,
            // terminal as a 2-digit literal (3 becomes 03) and number rendered with piDeciCan
            // decimals.
            String lcSql ="SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fiOfeTip, fiPrETipo, fiSubLinea " +
                    "FROM PedidosLin WHERE PedidosLin.fcPed = ? " +
                    "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", lnEjer) + " AND PedidosLin.fcSer = ? " +
                    "AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", lnCentro) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", lnTermi) + " " +
                    "AND PedidosLin.fdNum = " + MdShared.floatToString(lnNumero, piDeciCan);

            Cursor verPedido = db.rawQuery(lcSql, new String[]{lcPedido, lcSerie});

            // lnCantLT is overwritten from the stock row before each use in the container section.
            lnCantLT = 0;
            lnCantLi = 0;
            if (verPedido.moveToFirst()) {
                do {
                    lcArti = verPedido.getString(0);
                    // In a do-while, continue jumps to the moveToNext condition, so "***" lines
                    // are skipped without ending the loop.
                    if (lcArti.trim().equals("***")) continue;
                    lnPresi = verPedido.getInt(1);
                    lnCantLi = verPedido.getFloat(2);
                    lnUndLin = verPedido.getInt(3);
                    String lcFlag = verPedido.getString(4);
                    lnTipoDoc = verPedido.getInt(5);
                    lnPreTDo = verPedido.getInt(6);
                    lnSubLin = verPedido.getInt(7);

                    boolean plValido = false;
                    if (lnSubLin == 0 || lnTipoDoc == 3 || lnTipoDoc == 7 || lnPreTDo == 3 || lnPreTDo == 7 || lnPreTDo == 12) {
                        plValido = true;
                    }
                    if (plValido) {
                        // The comparison is exact, without trim, unlike the "R" check in
                        // RegeneraTRZ.
                        if (lcFlag.equals("R")) {


                            lcSql = "SELECT fdWWCan, fdWWUni FROM AlmaWW  WHERE AlmaWW.fcWWCod = ? AND " +
                                    "AlmaWW.fiWWPres = " + String.format(Locale.getDefault(), "%03d", lnPresi) + " AND AlmaWW.fcWWDOS = ?";
                            Cursor verAlWw = db.rawQuery(lcSql, new String[]{lcArti, lcDos});

                            if (verAlWw.moveToFirst()) {
                                do {
                                    lnDepo = verAlWw.getFloat(1);
                                    lnVenta = verAlWw.getFloat(0);

                                    // Example: type "V", stock of 5 units and 8 quantity and a
                                    // line of 2 units and 1.5 quantity gives 3 and 6.5; any other
                                    // type gives 7 and 9.5.
                                    if (lcTipoDoc.equals("V")) {
                                        lnDepo = lnDepo - lnUndLin;
                                        lnCantLT = lnVenta - lnCantLi;
                                    } else {
                                        lnDepo = lnDepo + lnUndLin;
                                        lnCantLT = lnVenta + lnCantLi;
                                    }

                                    lcSql = "UPDATE AlmaWW SET fdWWUni = '" + MdShared.floatToString(lnDepo, 0) +
                                            "' , fdWWCan = '" + MdShared.floatToString(lnCantLT, piDeciCan) +
                                            "' WHERE fcWWCod = ? AND fiWWPres = " +
                                            String.format(Locale.getDefault(), "%03d", lnPresi) +
                                            " AND fcWWDOS = ?";

                                    db.execSQL(lcSql, new Object[]{lcArti, lcDos});
                                } while (verAlWw.moveToNext());
                            }
                            verAlWw.close();

                        }
                    }
                } while (verPedido.moveToNext());
            }

            verPedido.close();

            // Container lines use the same header key, but the number is rendered with 0 decimals
            // here.
            lcSql = "SELECT fcLevArt, fiLevPres, fdLevDepo, fdLevVenta FROM EnvaseLin " +
                    "WHERE EnvaseLin.fcLevPedido = ? AND EnvaseLin.fiLevEje = " + String.format(Locale.getDefault(), "%04d", lnEjer) +
                    " AND EnvaseLin.fcLevSerie = ? AND EnvaseLin.fiLevCentro = " + String.format(Locale.getDefault(), "%d", lnCentro) +
                    " AND EnvaseLin.fiLevTermi = " + String.format(Locale.getDefault(), "%02d", lnTermi) + " " +
                    "AND EnvaseLin.fdLevNumero = " + MdShared.floatToString(lnNumero, 0);
            Cursor verEnvase = db.rawQuery(lcSql, new String[]{lcPedido, lcSerie});

            if (verEnvase.moveToFirst()) {
                do {
                    lcArti = verEnvase.getString(0);
                    lnPresi = verEnvase.getInt(1);
                    lnDepo = verEnvase.getFloat(2);
                    lnVenta = verEnvase.getFloat(3);

                    lcSql = "SELECT fdWWCan, fdWWUni FROM AlmaWW  WHERE AlmaWW.fcWWCod = ?" +
                            " AND AlmaWW.fiWWPres = " + String.format(Locale.getDefault(), "%03d", lnPresi) +
                            " AND AlmaWW.fcWWDOS = ?";

                    Cursor verWW = db.rawQuery(lcSql, new String[]{lcArti, lcDos});

                    if (verWW.moveToFirst()) {
                        do {

                            // The container's deposit and sale figures move its own stock, as the
                            // article lines do. Units keep the stock row's value on every write.
                            lnCantLT = verWW.getFloat(0);
                            // A zero deposit writes nothing at this step.
                            if (lnDepo != 0) {
                                if (lcTipoDoc.trim().equals("V")) {
                                    lnCantLT = lnCantLT - lnDepo;
                                } else {
                                    lnCantLT = lnCantLT + lnDepo;
                                }

                                lcSql = "UPDATE AlmaWW SET fdWWUni = '" + MdShared.floatToString(verWW.getFloat(1), 0) +
                                        "' ,fdWWCan = '" + MdShared.floatToString(lnCantLT, piDeciCan) +
                                        "' WHERE AlmaWW.fcWWCod = ?" +
                                        " AND AlmaWW.fiWWPres = " + String.format(Locale.getDefault(), "%03d", lnPresi) +
                                        " AND AlmaWW.fcWWDOS = ?";
                                db.execSQL(lcSql, new Object[]{lcArti, lcDos});
                            }

                            // When lnVenta is 0, lnCantLT keeps its value from the deposit step or
                            // the stock row, and the update below writes that value.
                            if (lnVenta != 0) {
                                if (lcTipoDoc.trim().equals("V")) {
                                    lnCantLT = lnCantLT - lnVenta;
                                } else {
                                    lnCantLT = lnCantLT + lnVenta;
                                }
                            }

                            // A row with both figures set is written twice. Example: type "V",
                            // stock 10, deposit 2 and sale 1 writes 8 and then 7. With both
                            // figures at 0, the unchanged 10 is written back.
                            lcSql = "UPDATE AlmaWW SET fdWWUni = '" + MdShared.floatToString(verWW.getFloat(1), 0) +
                                    "' ,fdWWCan = '" + MdShared.floatToString(lnCantLT, piDeciCan) +
                                    "' WHERE AlmaWW.fcWWCod = ?" +
                                    " AND AlmaWW.fiWWPres = " + String.format(Locale.getDefault(), "%03d", lnPresi) +
                                    " AND AlmaWW.fcWWDOS = ?";
                            db.execSQL(lcSql, new Object[]{lcArti, lcDos});

                        } while (verWW.moveToNext());
                    }

                    verWW.close();

                } while (verEnvase.moveToNext());
            }
            verEnvase.close();

        } catch (Exception ex) {
            BorraCopia();
            plContinua = false;
            pcError = "Error Documentos()";
            pcErrorMsj = ex.getMessage();
            Aviso(pcError, pcErrorMsj);
        }

    }

    /**
     * Applies one document's lot lines from PedLinTRZ to AlmaWWTRZ, but only when fcDos trims to
     * "0"; for other values it changes nothing and returns true. Each lot line is joined back to
     * its PedidosLin row by line and sub-line to get the article, presentation and fcRecu flag,
     * and only "R" lines move lot stock. "V" documents subtract, and all others add.
     */
    private boolean RegeneraTRZ(String lcPedido, int lnEjer, String lcSerie, int lnCentro, int lnTermi, float lnNumero, String lcDos, String lcDocDoc, String lcTipoDoc)   {

        String lcSql, lcArticu, lcLote, lcFlag;
        int lnSubLinea ;
        int lnLinea, lnPresi;
        float lnCanTrz, lnUnidadTrz , lnCanticad, lnUnidades;

        Cursor verPedido , verTrza , verTrzMov , LinTRZ;
        plContinua = true;
        try {

        if (lcDos.trim().equals("0")) {
            // Here the number is matched with 0 decimals.
            lcSql = "SELECT fiTRZLin, fiTRZSub, fdTRZCan, fdTRZUnd, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab " +
                    "FROM PedLinTRZ WHERE PedLinTRZ.fcTRZPedido = ? AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", lnEjer) +
                    " AND PedLinTRZ.fcTRZSerie = ? AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", lnCentro) +
                    " AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d", lnTermi) +
                    " AND PedLinTRZ.fdTRZNumero = " + MdShared.floatToString(lnNumero, 0);
            LinTRZ = db.rawQuery(lcSql, new String[]{lcPedido, lcSerie});

            if (LinTRZ.moveToFirst()) {

                // Estos valores se conservan de una línea a la siguiente
                lcFlag = "";
                lcArticu = "";
                lnPresi = 0;
                lnUnidades = 0;
                lnCanticad = 0;

                do {

                    lnLinea = LinTRZ.getInt(0);
                    lnSubLinea = LinTRZ.getInt(1);
                    lnCanTrz = LinTRZ.getFloat(2);
                    lnUnidadTrz = LinTRZ.getFloat(3);
                    lcLote = LinTRZ.getString(4);

                    // If no PedidosLin row matches, the article, presentation and flag from the
                    // previous lot line stay in force. Before any match the flag is empty, so the
                    // lot line is skipped.
                    lcSql = "SELECT fcArticulo, fiPress, fcRecu  FROM PedidosLin WHERE PedidosLin.fcPed = ?" +
                            " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", lnEjer) +
                            " AND PedidosLin.fcSer = ? " +
                            "AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", lnCentro) +
                            " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", lnTermi) +
                            " AND PedidosLin.fdNum = " + MdShared.floatToString(lnNumero, 0) +
                            " AND PedidosLin.fiLinea = " + String.format(Locale.getDefault(), "%d", lnLinea) +
                            " AND PedidosLin.fiSubLinea = " + String.format(Locale.getDefault(), "%d", lnSubLinea);

                    verPedido = db.rawQuery(lcSql, new String[]{lcPedido, lcSerie});

                    if (verPedido.moveToFirst()) {
                        lcArticu = verPedido.getString(0);
                        lnPresi = verPedido.getInt(1);
                        lcFlag = verPedido.getString(2);
                    }
                    verPedido.close();

                    if (lcFlag.trim().equals("R")) {

                        // Passed through MdShared.LPAD with width 20 before both the lookup and
                        // the write, so lots touched here are read and stored in that form.
                        lcLote = MdShared.LPAD(lcLote, 20);

                        lcSql = "SELECT fcWWTRZCodigo FROM AlmaWWTRZ WHERE " +
                                "fcWWTRZCodigo = ? AND fiWWTrzPres = " + String.format(Locale.getDefault(), "%03d", lnPresi) +
                                " AND fcWWTRZLote = ?";

                        verTrza = db.rawQuery(lcSql, new String[]{lcArticu, lcLote});

                        // Insertamos
                        if (!verTrza.moveToFirst()) {

                            // A new lot row starts from zero, so a "V" document inserts the
                            // negated figures; for example, 3 units sold from a lot with no row is
                            // inserted as -3.
                            if (lcTipoDoc.trim().equals("V")) {
                                lnCanticad = 0 - lnCanTrz;
                                lnUnidades = 0 - lnUnidadTrz;
                            } else {
                                lnCanticad = 0 + lnCanTrz;
                                lnUnidades = 0 + lnUnidadTrz;
                            }

                            // fcWWTRZLoteInt and fcWWTRZFecAlta are written as blanks here, and
                            // the four dates are bound from PedLinTRZ columns 5 to 8.
                            lcSql = "INSERT INTO AlmaWWTRZ (fcWWTRZCodigo, fiWWTrzPres, fcWWTRZLote, fcWWTRZFecCad, fcWWTRZFecCon, " +
                                    "fcWWTRZFecEnv, fcWWTRZFecFab, fcWWTRZOtros, fdWWTRZUnd, fdWWTRZSinMulti, fdWWTRZCanti, fcWWTRZLoteInt, " +
                                    "fcWWTRZFecAlta) VALUES (?," + String.format(Locale.getDefault(), "%03d", lnPresi) + ",?" +
                                    ",?,?,?,?," +
                                    "' ','" + MdShared.floatToString(lnUnidades, 0) + "','" + MdShared.floatToString(0, 0) + "','" + MdShared.floatToString(lnCanticad, piDeciCan) + "'," +
                                    "' ',' ')";
                            db.execSQL(lcSql, new Object[]{lcArticu, lcLote, LinTRZ.getString(5), LinTRZ.getString(6),
                                    LinTRZ.getString(7), LinTRZ.getString(8)});
                        } else {

                            lcSql = "SELECT fdWWTRZUnd, fdWWTRZCanti FROM AlmaWWTRZ WHERE AlmaWWTRZ.fcWWTRZCodigo = ? " +
                                    "AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.getDefault(), "%03d", lnPresi) + " AND AlmaWWTRZ.fcWWTRZLote = ?";

                            verTrzMov = db.rawQuery(lcSql, new String[]{lcArticu, lcLote});
                            if (verTrzMov.moveToFirst()) {
                                lnUnidades = verTrzMov.getFloat(0);
                                lnCanticad = verTrzMov.getFloat(1);
                            }
                            verTrzMov.close();

                            // Example: an existing 10 units and 20 quantity with a sale of 2 and 4
                            // leaves 8 and 16.
                            if (lcTipoDoc.trim().equals("V")) {
                                lnUnidades = lnUnidades - lnUnidadTrz;
                                lnCanticad = lnCanticad - lnCanTrz;
                            } else {
                                lnUnidades = lnUnidades + lnUnidadTrz;
                                lnCanticad = lnCanticad + lnCanTrz;
                            }

                            lcSql = "UPDATE AlmaWWTRZ SET fdWWTRZUnd = '" + MdShared.floatToString(lnUnidades, 0) + "' ," +
                                    "fdWWTRZCanti = '" + MdShared.floatToString(lnCanticad, piDeciCan) + "' " +
                                    "WHERE fcWWTRZCodigo = ? AND fiWWTrzPres = " + String.format(Locale.getDefault(), "%03d", lnPresi) + " AND  fcWWTRZLote = ?";

                            db.execSQL(lcSql, new Object[]{lcArticu, lcLote});
                        }
                        verTrza.close();
                    }

                } while (LinTRZ.moveToNext());
            }

            LinTRZ.close();
        }
        } catch (Exception ex) {
            BorraCopia();
            plContinua = false;
            pcError = "Error RegeneraTRZ";
            pcErrorMsj = ex.getMessage();
            Aviso(pcError, pcErrorMsj);
        }
        return plContinua;
    }

    /**
     * Publishes the work tables. Almacen is emptied and refilled from AlmaWW, then AlmacenTRZ from
     * AlmaWWTRZ when traceability is on, and each work table is emptied after its copy.
     */
    private void AltualizaReal() {
        plContinua = true;
        try {
            db.execSQL("DELETE FROM ALMACEN");
            db.execSQL("INSERT into Almacen (fiAlm_Ind , fcAlmCod ,fiAlmPres ,fcAlmDOS ,fdAlmCan , fdAlmUni) " +
                    "SELECT  fiWW_Ind, fcWWCod , fiWWPres, fcWWDOS, fdWWCan, fdWWUni FROM AlmaWW");

            // Runs only after the insert into Almacen has succeeded.
            db.execSQL("DELETE FROM AlmaWW");
        } catch (Exception ex) {
            BorraCopia();
            plContinua = false;
            pcError = "Error ActualizaReal()";
            pcErrorMsj = ex.getMessage();
            Aviso(pcError, pcErrorMsj);
            }

        try {
            // The lot copy runs only if the stock copy succeeded.
            if (plContinua) {
                if (!pcTipoTRZ.trim().equals("0")) {
                    db.execSQL("DELETE FROM AlmacenTRZ");
                    db.execSQL("INSERT into AlmacenTRZ (fiTRZ_Ind, fcTRZCodigo, fiTrzPres, fcTRZLote, fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab, " +
                            "fcTRZOtros, fdTRZUnd, fdTRZSinMulti, fdTRZCanti,  fcTRZLoteInt, fcTRZFecAlta) " +
                            "SELECT  fiWWTRZ_Ind, fcWWTRZCodigo, fiWWTrzPres, fcWWTRZLote, fcWWTRZFecCad, fcWWTRZFecCon, fcWWTRZFecEnv, fcWWTRZFecFab, " +
                            "fcWWTRZOtros, fdWWTRZUnd, fdWWTRZSinMulti, fdWWTRZCanti, fcWWTRZLoteInt, fcWWTRZFecAlta FROM AlmaWWTRZ");

                    db.execSQL("DELETE FROM AlmaWWTRZ");
                }
            }
        } catch (Exception ex) {
            BorraCopia();
            plContinua = false;
            pcError = "Error Error ActualizaRealTrz()";
            pcErrorMsj = ex.getMessage();
            Aviso(pcError, pcErrorMsj);
        }

    }

    /**
     * Empties both work tables and leaves the real Almacen tables untouched. They are seeded again
     * only by leemosCopias, which runs from onCreate.
     */
    private void BorraCopia() {
        db.execSQL("DELETE FROM AlmaWW");
        db.execSQL("DELETE FROM AlmaWWTRZ");
    }

    //ABRIR, CARGAR DATOS, AVISOS.
    public boolean AbrirBD() {
        // On any exception, shows the message in a toast and returns false, so onCreate skips
        // loading the settings.
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception ex) {
            Toast.makeText(FrmRegenera.this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Wraps db in GestorGeneral; on failure, gestorGEN stays null and the next stage fails.
     */
    private void CargarGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
        } catch (Exception ex) {
            Toast.makeText(FrmRegenera.this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns false on any exception, including the null gestorGEN case, so pcTipoTRZ and
     * piDeciCan are then never set.
     */
    private boolean CargarGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();

            return true;
        } catch (Exception ex) {
            Toast.makeText(FrmRegenera.this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Builds the dialog inside runOnUiThread, so the task can call it from doInBackground. A blank
     * title gets a fixed default title.
     */
    public void Aviso(final String titulo, final String Mensaje) {
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder Dialogo = new AlertDialog.Builder(FrmRegenera.this);
                if (titulo.trim().equals("")) {
                    Dialogo.setTitle("Teradroid (Ejemplosoft)");
                } else {
                    Dialogo.setTitle(titulo);
                }

                Dialogo.setMessage(Mensaje);
                // The dialog cannot be dismissed by back or by an outside tap, so the user must
                // press Aceptar.
                Dialogo.setCancelable(false);

                Dialogo.setNeutralButton(
                        "Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                dialog.dismiss();
                                // Every message, the success summary included, ends the screen
                                // once it is accepted.
                                finish();
                            }
                        });

                AlertDialog alert = Dialogo.create();
                alert.show();
            }
        });
    }

}
