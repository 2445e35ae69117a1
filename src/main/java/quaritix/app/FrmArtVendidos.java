/*
 * Builds a per-article summary of the quantities in the order documents stored in the local SQLite
 * database and shows it in a list; tapping a row opens FrmDesgArtVend for that article. Each load
 * empties TmpImp and hands TmpW to gestorTMPW. It then walks the order headers and their lines
 * into TmpW through ActuW. Next it splits each TmpW net quantity into whole multiples of fdWMult
 * and a remainder, and writes it as a text line to TmpImp. LlenaListView turns those lines into
 * Articulo objects for ArtVendidosAdapter. The source is PedidosCab/PedidosLin, loaded in the
 * background by Hilo, or PEDIMPCAB/PEDIMPLIN on the UI thread when the PedImp extra is set; two
 * check boxes choose sales-only or all documents, and the full list or only articles with a
 * remainder.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.ArtVendidosAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpImp;
import quaritix.bbdd.GestorTmpW;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;

/**
 * Activity that is started for a result. It sets its own result only in onActivityResult, with
 * code 1, when the breakdown it opened returns data. Most state is kept in fields because the
 * listeners, the AsyncTask and the load methods all share db, the managers, the check boxes and
 * the flags declared below.
 */
public class FrmArtVendidos extends Activity {
    private ListView listArt;
    private TextView tvTitulo;
    /**
     * Reassigned both by LlenaListView and by the item click handler, which reads it back from the
     * ListView.
     */
    private ArtVendidosAdapter adapArtVend;
    /**
     * Backing list of the adapter. LlenaListView clears and refills it, then builds a new adapter
     * over it on every reload.
     */
    private ArrayList<Articulo> Lista_Art = new ArrayList<>();
    /**
     * Scratch article shared by LlenaListView and AgruExi. Each overwrites it, so its value only
     * means something right after the call that set it.
     */
    private Articulo oArticulo;
    private GestorArt gestorArt;
    private Button btnSalir;
    private ProgressDialog progress;
    /**
     * pcCodigo, pcDescripcion, pcTipArt, pcMed, piPrese and the int and float fields on the next
     * two lines hold a stored article read by leeParametros. They feed only the automatic
     * LanzaDesgloseArticulos call in onCreate. pcOpcionART is the OpcArt value as it was before
     * leeParametros overwrote it, and pcShLicencia is the stored licencia string.
     */
    private String pcOpcionART, pcCodigo, pcDescripcion, pcTipArt, pcMed, pcShLicencia;
    private int piPrese, piAgAlm, piAgBas, piagLog, piAgCom, piAgCsm;
    private float pdSumTam, pdMult, pdUndCsm, pdUndAlm, pdUndCom, pdUndLog;
    private LinearLayout lySoloVen;
    private CheckBox chkVentas, chkPicos;
    /**
     * AgruExi sets plUnidades and plContinua, and its caller reads them right after it returns.
     * plPedImp comes from the PedImp extra and picks the PEDIMPCAB/PEDIMPLIN source. plprimera
     * stays true until either check box listener runs once, so the first box change seen loads
     * nothing, except for the chkVentas reload in PedImp mode.
     */
    private boolean plUnidades, plContinua, plPedImp, plprimera;
    /**
     * Number of decimals used when rounding quantities, copied from General in onCreate. The load
     * methods read it, so it is set before the first load starts.
     */
    private int piDeciCan;

    // Otros
    private GestorBD myBDAdapter;
    /**
     * The single writable database from GestorBD. Every manager built in CargaGestores shares it,
     * and so do the raw queries in this class, including those run on Hilo's worker thread.
     */
    private SQLiteDatabase db;
    private General oGeneral;
    private GestorGeneral gestorGEN;
    private Agente oAgente;
    private GestorAgente gestorAGE;
    /**
     * gestorIMP writes the display lines to TmpImp through GrabaTmp. gestorTMPW receives the
     * first-pass rows for TmpW through ActuW and hands out IDs through siguienteID.
     */
    private GestorTmpImp gestorIMP;
    private GestorTmpW gestorTMPW;
    /**
     * Assigned in leeParametros, which onCreate calls only after AbrirBD succeeds. The Salir
     * handler uses it to remove the stored keys.
     */
    SharedPreferences prefe;

    /**
     * Defaults for a new instance: no PedImp source, and plprimera armed so the first check box
     * change is ignored. plContinua starts true, but AgruExi sets it before each read.
     */
    public FrmArtVendidos() {
        plUnidades = false;
        plContinua = true;
        plPedImp = false;
        plprimera = true;
    }

    /**
     * Setup order matters. The database must open before the managers are built on it. General
     * must be read before piDeciCan is taken and before CargaAgente, which looks up
     * oGeneral.getAge(). leeParametros must run before pcOpcionART is tested. A failed step shows
     * its message through Aviso, which blocks until Aceptar is pressed, and skips the later setup
     * steps and the first load. The listeners are attached afterwards, and the setChecked calls at
     * the end go through them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_docrecogidos);
        setTitle("Articulos Vendidos");

        // getExtras() is null when the caller added no extras; plPedImp then keeps its false
        // default.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            plPedImp = extras.getBoolean("PedImp");
        }

        listArt = (ListView) findViewById(R.id.listView1);
        tvTitulo = (TextView) findViewById(R.id.textView26);
        btnSalir = (Button) findViewById(R.id.btnSalir);
        lySoloVen = (LinearLayout) findViewById(R.id.lysoloventas);
        chkVentas = (CheckBox) findViewById(R.id.chkventas);
        // chkVentas starts checked so the first load is sales-only. It is set before its listener
        // is attached, so this call fires nothing.
        chkVentas.setChecked(true);
        chkPicos = (CheckBox) findViewById(R.id.chkPicos);
        lySoloVen.setVisibility(View.VISIBLE);
        chkPicos.setVisibility(View.VISIBLE);
        chkPicos.setText("Todos");

        // One dialog instance is reused by every Hilo run: onPreExecute shows it and onPostExecute
        // dismisses it.
        progress = new ProgressDialog(this);

        if (AbrirBD()) {
            leeParametros();
            if (CargaGestores()) {
                if (CargaGenerales()) {
                    // Read here, after CargaGenerales succeeded, because oGeneral is still null
                    // before that.
                    piDeciCan = oGeneral.getDeciCan();
                    if (CargaAgente()) {
                        // In PedImp mode the documents are loaded on the UI thread and the list is
                        // filled at once. Otherwise Hilo loads in the background and fills the
                        // list in onPostExecute.
                        if (plPedImp) {
                            CargaARTTeleventa();
                            LlenaListView();
                        } else {
                            new Hilo().execute();
                        }
                        // pcOpcionART is the OpcArt value read before leeParametros wrote Ven.
                        // After Salir, which removes OpcArt, the next creation reads an empty
                        // value and shows only the list. A creation while OpcArt is still Ven
                        // opens FrmDesgArtVend at once with the stored article values, on top of
                        // the list that is being loaded.
                        if (pcOpcionART.trim().equals("Ven")) {
                            LanzaDesgloseArticulos(pcCodigo, piPrese, pcDescripcion, pcTipArt, pcMed,
                                    piAgAlm, piAgBas, piagLog, piAgCom, piAgCsm,
                                    pdSumTam, pdMult, pdUndCsm, pdUndAlm, pdUndCom, pdUndLog);
                        }
                    } else {
                        Aviso("Error Cargando Agente");
                    }
                } else {
                    Aviso("Error Cargando Generales");
                }
            } else {
                Aviso("Error Cargando gestores");
            }
        } else {
            Aviso("No existe BD");
        }

        // A tapped row opens the breakdown for the article at that position. Every value is read
        // from the adapter at that position rather than from Lista_Art directly.
        listArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                // Taken from the parent, so the adapter queried is the one the ListView currently
                // holds.
                adapArtVend = (ArtVendidosAdapter) parent.getAdapter();
                String Codigo = adapArtVend.getcCodigo(position);
                int Prese = adapArtVend.getiPrese(position);
                String Desc = adapArtVend.getcDescripcin(position);
                String TipArt = adapArtVend.getcTipArt(position);
                String Med = adapArtVend.getcMed(position);
                int AgAlm = adapArtVend.getiAgAlm(position);
                int AgBas = adapArtVend.getiAgBas(position);
                int AgLog = adapArtVend.getiAgLog(position);
                int AgCom = adapArtVend.getiAgCom(position);
                int AgCsm = adapArtVend.getiAgCsm(position);
                float SumTam = adapArtVend.getdSumTam(position);
                float Mult = adapArtVend.getdMult(position);
                float UndCsm = adapArtVend.getdUndCsm(position);
                float UndAlm = adapArtVend.getdUndAlm(position);
                float UndCom = adapArtVend.getdUndCom(position);
                float UndLog = adapArtVend.getdUndLog(position);

                LanzaDesgloseArticulos(Codigo, Prese, Desc, TipArt, Med, AgAlm, AgBas, AgLog, AgCom, AgCsm, SumTam, Mult, UndCsm, UndAlm, UndCom, UndLog);
            }
        });

        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes OpcArt and every stored article key, so the next creation does not open
                // the breakdown by itself. commit() writes synchronously, so the keys are gone
                // before finish() runs. posUlt is cleared here but is not read in this class.
                prefe.edit()
                        .remove("OpcArt")
                        .remove("posUlt")
                        .remove("pcCodigo").remove("piPrese")
                        .remove("pcDescripcion").remove("pcTipArt").remove("pcMed")
                        .remove("piAgAlm").remove("piAgBas")
                        .remove("piagLog").remove("piAgCom")
                        .remove("piAgCsm").remove("pdSumTam")
                        .remove("pdMult").remove("pdUndCsm")
                        .remove("pdUndAlm").remove("pdUndCom")
                        .remove("pdUndLog").commit();

                finish();
            }
        });

        // In PedImp mode any change reloads the PEDIMPCAB data on the UI thread at once. Otherwise
        // the first call is ignored, and later calls show chkPicos only while sales-only is
        // checked and start a new Hilo, which reads chkVentas to choose its header query.
        chkVentas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (plPedImp) {
                    CargaARTTeleventa();
                    LlenaListView();
                } else {
                    if (!plprimera) {
                        if (buttonView.isChecked()) {
                            chkPicos.setVisibility(View.VISIBLE);
                            new Hilo().execute();
                        } else {
                            chkPicos.setVisibility(View.GONE);
                            new Hilo().execute();
                        }
                    }
                }
                // Cleared after every call, so from the second box change on, counting both boxes,
                // the branches above run.
                plprimera = false;
            }
        });

        // Checked means the full list, built through Hilo. Unchecked means only articles with a
        // remainder, built synchronously by CargaARTSoloPicos. The remainder view forces
        // sales-only and disables chkVentas until chkPicos is checked again.
        chkPicos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!plprimera) {
                    if (buttonView.isChecked()) {
                        chkVentas.setEnabled(true);
                        chkPicos.setText("Todos");
                        new Hilo().execute();
                    } else {
                        // Set before CargaARTSoloPicos because that method reads chkVentas to pick
                        // its header query, so remainders are computed from sales documents only.
                        // If this call changes the box, the chkVentas listener runs as well.
                        chkVentas.setChecked(true);
                        chkVentas.setEnabled(false);
                        chkPicos.setText("Todos");
                        tvTitulo.setText("Parciales");
                        CargaARTSoloPicos();
                        LlenaListView();
                    }
                }
                plprimera = false;
            }
        });

        // For the CO5 licence the screen starts on all documents instead of sales only. The
        // listener is attached by now, so this change goes through it. Outside PedImp mode it only
        // clears plprimera; in PedImp mode it reloads at once. The Hilo started above reads
        // chkVentas when its background work runs, not when it was started.
        if (pcShLicencia.trim().equals("CO5")) {
            chkVentas.setChecked(false);
        }

        // setChecked calls the listener only if the state changes, so the effect depends on the
        // state chkPicos has in the layout. While plprimera is still set, the listener only clears
        // the flag. Once the flag is cleared, for example by the CO5 change above, the checked
        // branch starts another Hilo.
        chkPicos.setChecked(true);
    }

    // ***** Gestion Retorno activity ***************************************
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one LanzaDesgloseArticulos uses. When the breakdown returns data,
        // whatever resultCode it set, the document key it names (documento, Ejercicio, Serie,
        // Centro, Terminal, Numero) is copied unchanged into a new Intent. That Intent goes to
        // this activity's own caller with result code 1, and this screen closes. A return without
        // data leaves the screen open.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            String cDoc = data.getExtras().getString("documento");
            int CiEje = data.getExtras().getInt("Ejercicio");
            String CcSerie = data.getExtras().getString("Serie");
            int CiCentro = data.getExtras().getInt("Centro");
            int CiTermi = data.getExtras().getInt("Terminal");
            float CdNumero = data.getExtras().getFloat("Numero");

            Intent output = new Intent();
            output.putExtra("documento", cDoc);
            output.putExtra("Ejercicio", CiEje);
            output.putExtra("Serie", CcSerie);
            output.putExtra("Centro", CiCentro);
            output.putExtra("Terminal", CiTermi);
            output.putExtra("Numero", CdNumero);
            setResult(1, output);
            finish();
        }
    }

    /**
     * Packs one article's values into extras and opens the breakdown with request code 1, the code
     * onActivityResult waits for. Extra keys are case-sensitive and mixed here (agAlm next to
     * AgCom), so a rename must match on the reading side. SumTam and the Und values go as floats,
     * and PedImp passes the current source mode on.
     */
    private void LanzaDesgloseArticulos(String Codigo, int Prese, String Desc, String TipArt, String Med, int AgAlm, int AgBas, int AgLog, int AgCom, int AgCsm,
                                        float SumTam, float Mult, float UndCsm, float UndAlm, float UndCom, float UndLog) {
        Intent oInt = new Intent(this, FrmDesgArtVend.class);

        oInt.putExtra("codigo", Codigo);
        oInt.putExtra("prese", Prese);
        oInt.putExtra("descripcion", Desc);
        oInt.putExtra("agAlm", AgAlm);
        oInt.putExtra("agBas", AgBas);
        oInt.putExtra("agLog", AgLog);
        oInt.putExtra("AgCom", AgCom);
        oInt.putExtra("AgCsm", AgCsm);
        oInt.putExtra("TipArt", TipArt);
        oInt.putExtra("SumTam", SumTam);
        oInt.putExtra("Mult", Mult);
        oInt.putExtra("UndCsm", UndCsm);
        oInt.putExtra("UndAlm", UndAlm);
        oInt.putExtra("UndCom", UndCom);
        oInt.putExtra("UndLog", UndLog);
        oInt.putExtra("Med", Med);
        oInt.putExtra("PedImp", plPedImp);
        startActivityForResult(oInt, 1);
    }

    /**
     * Runs the same two passes as Hilo.doInBackground, but on the calling thread, and sets
     * tvTitulo for each header inside the loop. An exception is shown through Aviso, which blocks
     * until it is acknowledged. The result is left only in TmpImp, so LlenaListView has to be
     * called afterwards to show it.
     */
    private void CargaART() {
        try {
            String sql = "";
            int piLiCont = 0;
            String pcCodArt = "";
            String pcDescArt = "";

            // TmpImp is emptied outright. TmpW goes through gestorTMPW.Acerado() before any new
            // row is added through ActuW.
            db.delete("TmpImp", null, null);
            gestorTMPW.Acerado();
            // When sales-only is checked, the header query keeps only documents whose trimmed
            // fcTipoDoc is V. Both forms return the same nine columns in date and time order, so
            // the column indexes below hold for either.
            if (chkVentas.isChecked()) {
                sql = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc"
                        + " FROM PedidosCab where TRIM(fcTipoDoc) = 'V' ORDER BY fcFechaMov, fcHoraMov";
            } else {
                sql = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc"
                        + " FROM PedidosCab  ORDER BY fcFechaMov, fcHoraMov";
            }
            // The header cursor stays open across all the line queries and is closed after the
            // loop.
            Cursor oC = db.rawQuery(sql, null);
            if (oC.moveToFirst()) {
                do {
                    // Column 8, the document type, decides below whether a line counts as sold or
                    // returned.
                    String tipDoc = oC.getString(8);
                    if (chkVentas.isChecked()) {
                        tvTitulo.setText("Articulos Vendidos");
                        // Line query for one header. The two text keys are bound as arguments and
                        // the numeric keys are formatted into the text. fiEje uses %04d, so 5
                        // becomes 0005, which SQLite still reads as the number 5. fdNum is printed
                        // with %f and its commas changed to dots, because a comma-decimal locale
                        // gives 12,000000 where SQL needs 12.000000. The sales-only form also adds
                        // fdCan > 0, and the join on code and presentation supplies the
                        // description in column 14.
                        sql = "SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fdCan, PedidosLin.fiUnd, PedidosLin.fcRecu, PedidosLin.fcDesc, PedidosLin.fiDiv, PedidosLin.fiFam, PedidosLin.fiSf, PedidosLin.fcTipArt, PedidosLin.fdMulti, PedidosLin.fdUCom, PedidosLin.fdULog, PedidosLin.fdUAlm, Articulos.fcArtDes, PedidosLin.fiLinea, PedidosLin.fiSubLinea, "
                                + "PedidosLin.fiOfeTip, PedidosLin.fiPrETipo, PedidosLin.fcClaveLP   "
                                + "FROM PedidosLin, Articulos "
                                + " WHERE PedidosLin.fcPed = ? "
                                + "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oC.getInt(1))
                                + "  AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " +
                                String.format(Locale.getDefault(), "%d", oC.getInt(3)) +
                                "  AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", oC.getInt(4)) +
                                "  AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oC.getFloat(5)).replace(",", ".") + " AND PedidosLin.fdCan > 0 "
                                + "\tAND Articulos.fcArtCodigo = PedidosLin.fcArticulo " +
                                "\tAND PedidosLin.fiPress = Articulos.fiArtPrese " +
                                " ORDER BY fiLinea, fiSubLinea ";
                    } else {
                        tvTitulo.setText("Variacion de Stock");
                        sql = "SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fdCan, PedidosLin.fiUnd, PedidosLin.fcRecu, PedidosLin.fcDesc, PedidosLin.fiDiv, PedidosLin.fiFam, PedidosLin.fiSf, PedidosLin.fcTipArt, PedidosLin.fdMulti, PedidosLin.fdUCom, PedidosLin.fdULog, PedidosLin.fdUAlm, Articulos.fcArtDes, PedidosLin.fiLinea, PedidosLin.fiSubLinea, " +
                                "PedidosLin.fiOfeTip, PedidosLin.fiPrETipo, PedidosLin.fcClaveLP " +
                                " FROM PedidosLin, Articulos " +
                                " WHERE PedidosLin.fcPed = ? " + "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oC.getInt(1))
                                + " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " +
                                String.format(Locale.getDefault(), "%d", oC.getInt(3)) +
                                " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", oC.getInt(4)) +
                                " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oC.getFloat(5)).replace(",", ".") +
                                "\tAND Articulos.fcArtCodigo = PedidosLin.fcArticulo " +
                                "\tAND PedidosLin.fiPress = Articulos.fiArtPrese " +
                                " ORDER BY fiLinea, fiSubLinea ";
                    }
                    // The header's fcPedido and fcSerie fill the two placeholders in that order.
                    // String.valueOf turns a null value into the text null rather than passing
                    // null to rawQuery.
                    Cursor oL = db.rawQuery(sql, new String[]{String.valueOf(oC.getString(0)), String.valueOf(oC.getString(2))});
                    if (oL.moveToFirst()) {
                        do {
                            if (oL.getInt(16) != 0) {
                                // The offer test accepts fiOfeTip (17) equal to 3 or 7, fiPrETipo
                                // (18) equal to 3, 7 or 12, or a non-blank fcClaveLP (19); any
                                // other sub-line is skipped. A null fcClaveLP throws from trim()
                                // and ends the whole load in the catch.
                                if (oL.getInt(17) == 3 || oL.getInt(17) == 7 || oL.getInt(18) == 3 || oL.getInt(18) == 7 || oL.getInt(18) == 12 || !oL.getString(19).trim().equals("")) { //Oferta
                                    // Lines whose article code trims to *** are not accumulated.
                                    if (!oL.getString(0).trim().equals("***")) {
                                        // In a sales document a positive quantity goes into the
                                        // sold slot of ActuW with its fiUnd. A non-positive
                                        // quantity counts only when fcRecu is R, and it also goes
                                        // into the sold slot, as a zero or negative amount.
                                        // Because the sales-only query has the fdCan > 0 clause,
                                        // that second branch can be reached only in all-documents
                                        // mode.
                                        if (tipDoc.trim().equals("V")) { //Venta
                                            if (oL.getFloat(2) > 0) {
                                                float Can = oL.getFloat(2);
                                                int Und = oL.getInt(3);
                                                int ID = gestorTMPW.siguienteID();
                                                // ActuW takes its arguments in a different order
                                                // from the columns. After the description come the
                                                // sold and returned quantities, then fiFam (7), fiSf
                                                // (8), fiDiv (6), fcTipArt (9), fdMulti (10), the
                                                // units, fdUCom (11), fdULog (12) and fdUAlm (13).
                                                // Each call takes a fresh siguienteID().
                                                gestorTMPW.ActuW(ID, oL.getString(0), oL.getInt(1), oL.getString(14), Can, 0, oL.getInt(7), oL.getInt(8), oL.getInt(6), oL.getString(9), oL.getFloat(10), Und, oL.getFloat(11), oL.getFloat(12), oL.getFloat(13));
                                            } else {
                                                if (oL.getString(4).trim().equals("R")) {
                                                    int Und = oL.getInt(3);
                                                    float CanDevo = oL.getFloat(2);
                                                    int ID = gestorTMPW.siguienteID();
                                                    gestorTMPW.ActuW(ID, oL.getString(0), oL.getInt(1), oL.getString(14), CanDevo, 0, oL.getInt(7), oL.getInt(8), oL.getInt(6), oL.getString(9), oL.getFloat(10), Und, oL.getFloat(11), oL.getFloat(12), oL.getFloat(13));
                                                }
                                            }
                                        } else { //Devolucion
                                            // In any document that is not V, only lines with
                                            // fcRecu R count. The quantity goes into the returned
                                            // slot and fiUnd is negated, so fiUnd 4 is passed as
                                            // -4.
                                            if (oL.getString(4).trim().equals("R")) {
                                                float CanDevo = oL.getFloat(2);
                                                int Und = 0 - oL.getInt(3);
                                                int ID = gestorTMPW.siguienteID();
                                                gestorTMPW.ActuW(ID, oL.getString(0), oL.getInt(1), oL.getString(14), 0, CanDevo, oL.getInt(7), oL.getInt(8), oL.getInt(6), oL.getString(9), oL.getFloat(10), Und, oL.getFloat(11), oL.getFloat(12), oL.getFloat(13));
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (!oL.getString(0).trim().equals("***")) {
                                    if (tipDoc.trim().equals("V")) { //Venta
                                        if (oL.getFloat(2) > 0) {
                                            float Can = oL.getFloat(2);
                                            int Und = oL.getInt(3);
                                            int ID = gestorTMPW.siguienteID();
                                            gestorTMPW.ActuW(ID, oL.getString(0), oL.getInt(1), oL.getString(14), Can, 0, oL.getInt(7), oL.getInt(8), oL.getInt(6), oL.getString(9), oL.getFloat(10), Und, oL.getFloat(11), oL.getFloat(12), oL.getFloat(13));
                                        } else {
                                            if (oL.getString(4).trim().equals("R")) {
                                                int Und = oL.getInt(3);
                                                float CanDevo = oL.getFloat(2);
                                                int ID = gestorTMPW.siguienteID();
                                                gestorTMPW.ActuW(ID, oL.getString(0), oL.getInt(1), oL.getString(14), CanDevo, 0, oL.getInt(7), oL.getInt(8), oL.getInt(6), oL.getString(9), oL.getFloat(10), Und, oL.getFloat(11), oL.getFloat(12), oL.getFloat(13));
                                            }
                                        }
                                    } else { //Devolucion
                                        if (oL.getString(4).trim().equals("R")) {
                                            float CanDevo = oL.getFloat(2);
                                            int Und = 0 - oL.getInt(3);
                                            int ID = gestorTMPW.siguienteID();
                                            gestorTMPW.ActuW(ID, oL.getString(0), oL.getInt(1), oL.getString(14), 0, CanDevo, oL.getInt(7), oL.getInt(8), oL.getInt(6), oL.getString(9), oL.getFloat(10), Und, oL.getFloat(11), oL.getFloat(12), oL.getFloat(13));
                                        }
                                    }
                                }
                            }
                        } while (oL.moveToNext());
                    }
                    // Each line cursor is closed before the loop moves to the next header, so no
                    // more than two cursors are open at once.
                    oL.close();
                }
                while (oC.moveToNext());
            }
            oC.close();

            //Hasta aqui se han MedioCargado los pedidos, ABANCE AL TMPW

            float pdCanVen = 0;
            float pdCanDev = 0;
            float pdDif = 0;
            String StrCon = "";
            float pdUndV = 0;
            float a = 0;

            // Second pass: each TmpW row becomes one display line. Ordering by family, subfamily
            // and code fixes both the list order and the line numbers given to GrabaTmp.
            sql = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, " +
                    "fdWUndCom, fdWUndLog, fdWUndAlm " +
                    "FROM TmpW " +
                    "ORDER BY fiWFam, fiWSubf, fcWCod";

            oC = db.rawQuery(sql, null);
            if (oC.moveToFirst()) {
                do {
                    pcCodArt = oC.getString(0).trim();
                    pcDescArt = oC.getString(2).trim();
                    pdCanVen = oC.getFloat(3);
                    pdCanDev = oC.getFloat(4);
                    // The net quantity is sold minus returned, so 20 sold and 6 returned give 14.
                    // The split below works on this value.
                    pdDif = pdCanVen - pdCanDev;

                    // fcWTip 2 marks a quantity-only article: it gets no whole multiples, and the
                    // remainder column shows its fiWUnd instead. For any other type, a zero
                    // fdWMult leaves both columns empty.
                    if (!oC.getString(8).trim().equals("2")) { //Si no es 'solo cantidad'
                        if (oC.getFloat(9) != 0) {
                            boolean Neg = false;
                            if (pdDif < 0) {
                                pdDif = 0 - pdDif;
                                Neg = true;
                            }
                            // The split works on the absolute value and puts the sign back
                            // afterwards, so a negative net splits the same way as a positive one.
                            // With net -14 and fdWMult 6, 14/6 truncates to 2 and 14 % 6 is 2,
                            // giving -2 multiples and -2 left over while the net stays -14. Float
                            // % keeps fractions, so 7.5 with multiplier 2 leaves 1.5.
                            pdUndV = TruncaENT(pdDif / oC.getFloat(9));  // cantidad de unidades de venta
                            a = (pdDif % oC.getFloat(9)); // cantidad de unidades sobrantes
                            if (Neg) {
                                pdDif = 0 - pdDif;
                                pdUndV = 0 - pdUndV;
                                a = 0 - a;
                            }
                        } else {
                            pdUndV = 0;
                            a = 0;
                        }
                    } else { //es 'solo cantidad'
                        pdUndV = 0;
                        a = oC.getInt(10);
                    }

                    // Zero multiples give a blank four-character column. Otherwise the float goes
                    // through %4s, which uses Float.toString rather than the locale, so 2
                    // multiples print as " 2.0" with a dot.
                    if (pdUndV == 0) {
                        StrCon = "    ";
                    } else {
                        float ConVal = MdShared.Redondea(pdUndV, 0);
                        StrCon = String.format(Locale.getDefault(), "%4s", ConVal);
                    }

                    String StrCan;
                    // A zero remainder prints as eight blanks, twice the width of the empty
                    // multiples column. A non-zero one is rounded to piDeciCan decimals by
                    // MdShared.Redondea and padded to at least four characters.
                    if (a == 0) {
                        StrCan = "        ";
                    } else {
                        float CanVal = MdShared.Redondea(a, piDeciCan);
                        StrCan = String.format(Locale.getDefault(), "%4s", CanVal);
                    }

                    // The net total is written even when it is zero, rounded to piDeciCan
                    // decimals.
                    float TotUni = MdShared.Redondea(pdDif, piDeciCan);
                    String StrDif = String.format(Locale.getDefault(), "%4s", TotUni);

                    piLiCont++;
                    // Each row becomes a TmpImp line numbered from 1 in query order, with the
                    // presentation padded to three digits, so 5 becomes 005. The empty strings and
                    // the final 0 fill the remaining arguments.
                    gestorIMP.GrabaTmp("N", piLiCont, "",
                            "", pcCodArt, String.format(Locale.getDefault(), "%03d", oC.getInt(1)), pcDescArt,
                            StrCon, StrCan, StrDif, "",
                            "", "", 0);
                } while (oC.moveToNext());
            }
            oC.close();
        } catch (Exception e) {
            Aviso(e.getMessage());
        }
    }

    /**
     * Runs the full-list build off the UI thread and fills the list when it is done. Each check
     * box change creates a new instance, since an AsyncTask runs only once, and with plain
     * execute() the instances run one after another. The title is set in onPreExecute from the box
     * state at start, while the queries read the box when the background work runs.
     */
    private class Hilo extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            progress.setTitle("Cargando Articulos....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
            if (chkVentas.isChecked()) {
                tvTitulo.setText("Articulos Vendidos");
            } else {
                tvTitulo.setText("Variacion de Stock");
            }
        }

        /**
         * Runs the same two passes as CargaART against the shared db on this worker thread and
         * leaves the result in TmpImp for onPostExecute. It returns null in every case, so the
         * Integer result carries nothing.
         */
        @Override
        protected Integer doInBackground(String... params) {
            String sql = "";
            int piLiCont = 0;
            String pcCodArt = "";
            String pcDescArt = "";

            try {
                // The tables are rebuilt from this worker thread, and LlenaListView reads them
                // only in onPostExecute.
                db.delete("TmpImp", null, null);
                gestorTMPW.Acerado();
                if (chkVentas.isChecked()) {
                    sql = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc"
                            + " FROM PedidosCab where TRIM(fcTipoDoc) = 'V' ORDER BY fcFechaMov, fcHoraMov";
                } else {
                    sql = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc"
                            + " FROM PedidosCab  ORDER BY fcFechaMov, fcHoraMov";
                }
                Cursor oC = db.rawQuery(sql, null);
                if (oC.moveToFirst()) {
                    do {
                        String tipDoc = oC.getString(8);
                        if (chkVentas.isChecked()) {
                            sql = "SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fdCan, PedidosLin.fiUnd, PedidosLin.fcRecu, PedidosLin.fcDesc, PedidosLin.fiDiv, PedidosLin.fiFam, PedidosLin.fiSf, PedidosLin.fcTipArt, PedidosLin.fdMulti, PedidosLin.fdUCom, PedidosLin.fdULog, PedidosLin.fdUAlm, Articulos.fcArtDes, PedidosLin.fiLinea, PedidosLin.fiSubLinea, "
                                    + "PedidosLin.fiOfeTip, PedidosLin.fiPrETipo, PedidosLin.fcClaveLP  "
                                    + "  FROM PedidosLin, Articulos "
                                    + " WHERE PedidosLin.fcPed = ? "
                                    + " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oC.getInt(1))
                                    + "  AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " +
                                    String.format(Locale.getDefault(), "%d", oC.getInt(3)) +
                                    "  AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", oC.getInt(4)) +
                                    "  AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oC.getFloat(5)).replace(",", ".") + " AND PedidosLin.fdCan > 0 "
                                    + " \tAND Articulos.fcArtCodigo = PedidosLin.fcArticulo " +
                                    " \tAND PedidosLin.fiPress = Articulos.fiArtPrese " +
                                    " ORDER BY fiLinea, fiSubLinea ";
                        } else {
                            sql = "SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fdCan, PedidosLin.fiUnd, PedidosLin.fcRecu, PedidosLin.fcDesc, PedidosLin.fiDiv, PedidosLin.fiFam, PedidosLin.fiSf, PedidosLin.fcTipArt, PedidosLin.fdMulti, PedidosLin.fdUCom, PedidosLin.fdULog, PedidosLin.fdUAlm, Articulos.fcArtDes, PedidosLin.fiLinea, PedidosLin.fiSubLinea, " +
                                    "PedidosLin.fiOfeTip, PedidosLin.fiPrETipo, PedidosLin.fcClaveLP " +
                                    " FROM PedidosLin, Articulos " +
                                    " WHERE PedidosLin.fcPed = ? " + " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oC.getInt(1))
                                    + " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " +
                                    String.format(Locale.getDefault(), "%d", oC.getInt(3)) +
                                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", oC.getInt(4)) +
                                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oC.getFloat(5)).replace(",", ".") +
                                    "\tAND Articulos.fcArtCodigo = PedidosLin.fcArticulo " +
                                    " \tAND PedidosLin.fiPress = Articulos.fiArtPrese " +
                                    " ORDER BY fiLinea, fiSubLinea ";
                        }
                        // Binds the same text keys and formats the same numeric keys as the line
                        // query in CargaART.
                        Cursor oL = db.rawQuery(sql, new String[]{String.valueOf(oC.getString(0)), String.valueOf(oC.getString(2))});
                        if (oL.moveToFirst()) {
                            do {
                                // These sub-line, offer, *** and sale or return rules are the same
                                // as in CargaART. CargaARTTeleventa and CargaARTSoloPicos repeat
                                // them with differences, so a rule change has to be made in each
                                // copy.
                                if (oL.getInt(16) != 0) {
                                    if (oL.getInt(17) == 3 || oL.getInt(17) == 7 || oL.getInt(18) == 3 || oL.getInt(18) == 7 || oL.getInt(18) == 12 || !oL.getString(19).trim().equals("")) { //Oferta
                                        if (!oL.getString(0).trim().equals("***")) {
                                            if (tipDoc.trim().equals("V")) { //Venta
                                                if (oL.getFloat(2) > 0) {
                                                    float Can = oL.getFloat(2);
                                                    int Und = oL.getInt(3);
                                                    int ID = gestorTMPW.siguienteID();
                                                    gestorTMPW.ActuW(ID, oL.getString(0), oL.getInt(1), oL.getString(14), Can, 0, oL.getInt(7), oL.getInt(8), oL.getInt(6), oL.getString(9), oL.getFloat(10), Und, oL.getFloat(11), oL.getFloat(12), oL.getFloat(13));
                                                } else {
                                                    if (oL.getString(4).trim().equals("R")) {
                                                        int Und = oL.getInt(3);
                                                        float CanDevo = oL.getFloat(2);
                                                        int ID = gestorTMPW.siguienteID();
                                                        gestorTMPW.ActuW(ID, oL.getString(0), oL.getInt(1), oL.getString(14), CanDevo, 0, oL.getInt(7), oL.getInt(8), oL.getInt(6), oL.getString(9), oL.getFloat(10), Und, oL.getFloat(11), oL.getFloat(12), oL.getFloat(13));
                                                    }
                                                }
                                            } else { //Devolucion
                                                if (oL.getString(4).trim().equals("R")) {
                                                    float CanDevo = oL.getFloat(2);
                                                    int Und = 0 - oL.getInt(3);
                                                    int ID = gestorTMPW.siguienteID();
                                                    gestorTMPW.ActuW(ID, oL.getString(0), oL.getInt(1), oL.getString(14), 0, CanDevo, oL.getInt(7), oL.getInt(8), oL.getInt(6), oL.getString(9), oL.getFloat(10), Und, oL.getFloat(11), oL.getFloat(12), oL.getFloat(13));
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (!oL.getString(0).trim().equals("***")) {
                                        if (tipDoc.trim().equals("V")) { //Venta
                                            if (oL.getFloat(2) > 0) {
                                                float Can = oL.getFloat(2);
                                                int Und = oL.getInt(3);
                                                int ID = gestorTMPW.siguienteID();
                                                gestorTMPW.ActuW(ID, oL.getString(0), oL.getInt(1), oL.getString(14), Can, 0, oL.getInt(7), oL.getInt(8), oL.getInt(6), oL.getString(9), oL.getFloat(10), Und, oL.getFloat(11), oL.getFloat(12), oL.getFloat(13));
                                            } else {
                                                if (oL.getString(4).trim().equals("R")) {
                                                    int Und = oL.getInt(3);
                                                    float CanDevo = oL.getFloat(2);
                                                    int ID = gestorTMPW.siguienteID();
                                                    gestorTMPW.ActuW(ID, oL.getString(0), oL.getInt(1), oL.getString(14), CanDevo, 0, oL.getInt(7), oL.getInt(8), oL.getInt(6), oL.getString(9), oL.getFloat(10), Und, oL.getFloat(11), oL.getFloat(12), oL.getFloat(13));
                                                }
                                            }
                                        } else { //Devolucion
                                            if (oL.getString(4).trim().equals("R")) {
                                                float CanDevo = oL.getFloat(2);
                                                int Und = 0 - oL.getInt(3);
                                                int ID = gestorTMPW.siguienteID();
                                                gestorTMPW.ActuW(ID, oL.getString(0), oL.getInt(1), oL.getString(14), 0, CanDevo, oL.getInt(7), oL.getInt(8), oL.getInt(6), oL.getString(9), oL.getFloat(10), Und, oL.getFloat(11), oL.getFloat(12), oL.getFloat(13));
                                            }
                                        }
                                    }
                                }
                            } while (oL.moveToNext());
                        }
                        oL.close();
                    }
                    while (oC.moveToNext());
                }
                oC.close();

                //Hasta aqui se han MedioCargado los pedidos, ABANCE AL TMPW

                float pdCanVen = 0;
                float pdCanDev = 0;
                float pdDif = 0;
                String StrCon = "";
                float pdUndV = 0;
                float a = 0;

                // TmpW now holds the rows passed to ActuW above. This pass reads the same fourteen
                // columns as CargaART and applies the same split, signs and formatting.
                sql = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, " +
                        "fdWUndCom, fdWUndLog, fdWUndAlm " +
                        "FROM TmpW " +
                        "ORDER BY fiWFam, fiWSubf, fcWCod";

                oC = db.rawQuery(sql, null);
                if (oC.moveToFirst()) {
                    do {
                        pcCodArt = oC.getString(0).trim();         //cod articulo
                        pcDescArt = oC.getString(2).trim();       //Descripcion articulo
                        pdCanVen = oC.getFloat(3);
                        pdCanDev = oC.getFloat(4);
                        pdDif = pdCanVen - pdCanDev;

                        if (!oC.getString(8).trim().equals("2")) { //Si no es 'solo cantidad'
                            if (oC.getFloat(9) != 0) {
                                boolean Neg = false;
                                if (pdDif < 0) {
                                    pdDif = 0 - pdDif;
                                    Neg = true;
                                }
                                pdUndV = TruncaENT(pdDif / oC.getFloat(9));  // cantidad de unidades de venta
                                a = (pdDif % oC.getFloat(9)); // cantidas de unidades sobrantes
                                if (Neg) {
                                    pdDif = 0 - pdDif;
                                    pdUndV = 0 - pdUndV;
                                    a = 0 - a;
                                }
                            } else {
                                pdUndV = 0;
                                a = 0;
                            }
                        } else { //es 'solo cantidad'
                            pdUndV = 0;
                            a = oC.getInt(10);
                        }

                        if (pdUndV == 0) {
                            StrCon = "    ";
                        } else {
                            float ConVal = MdShared.Redondea(pdUndV, 0);
                            StrCon = String.format(Locale.getDefault(), "%4s", ConVal);
                        }

                        String StrCan;
                        if (a == 0) {
                            StrCan = "        ";
                        } else {
                            float CanVal = MdShared.Redondea(a, piDeciCan);
                            StrCan = String.format(Locale.getDefault(), "%4s", CanVal);
                        }

                        float TotUni = MdShared.Redondea(pdDif, piDeciCan);
                        String StrDif = String.format(Locale.getDefault(), "%4s", TotUni);

                        piLiCont++;
                        // Line numbering restarts at 1 for each task because piLiCont is local to
                        // doInBackground.
                        gestorIMP.GrabaTmp("N", piLiCont, "",
                                "", pcCodArt, String.format(Locale.getDefault(), "%03d", oC.getInt(1)), pcDescArt,
                                StrCon, StrCan, StrDif, "",
                                "", "", 0);
                    } while (oC.moveToNext());
                }
                oC.close();
            } catch (Exception e) {
                // Aviso builds a dialog and runs a nested loop, which has to happen on the UI
                // thread, so the call is posted there. The worker thread then returns without
                // waiting, and the task still finishes, so onPostExecute fills the list from
                // whatever TmpImp holds.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Aviso(e.getMessage());
                    }
                });
            }
            return null;
        }

        /**
         * Runs on the UI thread after the work, whether or not it failed. Views may only be
         * touched on this thread, so the list is filled here before the shared dialog is
         * dismissed.
         */
        @Override
        protected void onPostExecute(Integer bytes) {
            // se ejecuta en el hilo del ui después de doInBackground.
            // El parametro de entrada es el valor devuelto por doInBackground.
            LlenaListView();
            progress.dismiss();
        }
    }

    /**
     * Builds the list from PEDIMPCAB/PEDIMPLIN on the calling thread, which is the UI thread for
     * both callers in this class. It follows the CargaART passes with three differences. There is
     * no sub-line or offer filter. The header type sits in column 7 because this header query
     * returns eight columns. The sales-only title reads Articulos a Vender.
     */
    private void CargaARTTeleventa() {
        try {
            String sql = "";
            int piLiCont = 0;
            String pcCodArt = "";
            String pcDescArt = "";

            // Hidden on every load in this mode, because the remainder view built by
            // CargaARTSoloPicos reads PedidosCab only.
            chkPicos.setVisibility(View.GONE);

            db.delete("TmpImp", null, null);
            gestorTMPW.Acerado();
            if (chkVentas.isChecked()) {
                sql = "SELECT fcPicPed, fiPicEje, fcPicSerie, fiPicCentro, fiPicTermi, fdPicNumero, fcPicDos,  fcPicTipoDoc"
                        + " FROM PEDIMPCAB where TRIM(fcPicTipoDoc) = 'V' " +
                        " ORDER BY fcPicFecha ";
            } else {
                sql = "SELECT fcPicPed, fiPicEje, fcPicSerie, fiPicCentro, fiPicTermi, fdPicNumero, fcPicDos,  fcPicTipoDoc"
                        + " FROM PEDIMPCAB " +
                        " ORDER BY fcPicFecha ";
            }

            Cursor oC = db.rawQuery(sql, null);
            if (oC.moveToFirst()) {
                do {
                    // Column 7 here, not 8 as in the PedidosCab header query.
                    String tipDoc = oC.getString(7);
                    if (chkVentas.isChecked()) {
                        tvTitulo.setText("Articulos a Vender");
                        // PEDIMPLIN lines are matched on the header key the same way as
                        // PedidosLin: text keys bound, fiPilEje as %04d and fdPilNum printed with
                        // %f and a dot. Only 15 columns are selected, so the indexes used below
                        // stop at 14.
                        sql = "SELECT PEDIMPLIN.fcPilArticulo, PEDIMPLIN.fiPilPress, PEDIMPLIN.fdPilCan, PEDIMPLIN.fiPilUnd, PEDIMPLIN.fcPilRecu, PEDIMPLIN.fcPilDesc, PEDIMPLIN.fiPilDiv, PEDIMPLIN.fiPilFam, PEDIMPLIN.fiPilSf, PEDIMPLIN.fcPilTipArt, PEDIMPLIN.fdPilMulti, PEDIMPLIN.fdPilUCom, PEDIMPLIN.fdPilULog, PEDIMPLIN.fdPilUAlm, Articulos.fcArtDes "
                                + "  FROM PEDIMPLIN, Articulos "
                                + " WHERE PEDIMPLIN.fcPilPed = ? "
                                + " AND PEDIMPLIN.fiPilEje = " + String.format(Locale.getDefault(), "%04d", oC.getInt(1)) + "  AND PEDIMPLIN.fcPilSer = ? AND PEDIMPLIN.fiPilCen = " +
                                String.format(Locale.getDefault(), "%d", oC.getInt(3)) +
                                "  AND PEDIMPLIN.fiPilTer = " + String.format(Locale.getDefault(), "%d", oC.getInt(4)) +
                                "  AND PEDIMPLIN.fdPilNum = " + String.format(Locale.getDefault(), "%f", oC.getFloat(5)).replace(",", ".") + " AND PEDIMPLIN.fdPilCan > 0 "
                                + " \tAND Articulos.fcArtCodigo = PEDIMPLIN.fcPilArticulo " +
                                " \tAND PEDIMPLIN.fiPilPress = Articulos.fiArtPrese " +
                                " ORDER BY fiPilLinea, fiPilSubLinea ";
                    } else {
                        tvTitulo.setText("Variacion de Stock");
                        sql = "SELECT PEDIMPLIN.fcPilArticulo, PEDIMPLIN.fiPilPress, PEDIMPLIN.fdPilCan, PEDIMPLIN.fiPilUnd, PEDIMPLIN.fcPilRecu, PEDIMPLIN.fcPilDesc, PEDIMPLIN.fiPilDiv, PEDIMPLIN.fiPilFam, PEDIMPLIN.fiPilSf, PEDIMPLIN.fcPilTipArt, PEDIMPLIN.fdPilMulti, PEDIMPLIN.fdPilUCom, PEDIMPLIN.fdPilULog, PEDIMPLIN.fdPilUAlm, Articulos.fcArtDes "
                                + " FROM PEDIMPLIN, Articulos " +
                                " WHERE PEDIMPLIN.fcPilPed = ? " + " AND PEDIMPLIN.fiPilEje = " + String.format(Locale.getDefault(), "%04d", oC.getInt(1))
                                + " AND PEDIMPLIN.fcPilSer = ? AND PEDIMPLIN.fiPilCen = " +
                                String.format(Locale.getDefault(), "%d", oC.getInt(3))
                                + " AND PEDIMPLIN.fiPilTer = " + String.format(Locale.getDefault(), "%d", oC.getInt(4))
                                + " AND PEDIMPLIN.fdPilNum = " + String.format(Locale.getDefault(), "%f", oC.getFloat(5)).replace(",", ".") +
                                "\tAND Articulos.fcArtCodigo = PEDIMPLIN.fcPilArticulo " +
                                " \tAND PEDIMPLIN.fiPilPress = Articulos.fiArtPrese " +
                                " ORDER BY fiPilLinea, fiPilSubLinea ";
                    }

                    Cursor oL = db.rawQuery(sql, new String[]{String.valueOf(oC.getString(0)), String.valueOf(oC.getString(2))});
                    if (oL.moveToFirst()) {
                        do {
                            // With no sub-line filter, every line except those with code ***
                            // reaches the sale or return rules used in CargaART.
                            if (!oL.getString(0).trim().equals("***")) {
                                if (tipDoc.trim().equals("V")) { //Venta
                                    if (oL.getFloat(2) > 0) {
                                        float Can = oL.getFloat(2);
                                        int Und = oL.getInt(3);
                                        int ID = gestorTMPW.siguienteID();
                                        gestorTMPW.ActuW(ID, oL.getString(0), oL.getInt(1), oL.getString(14), Can, 0, oL.getInt(7), oL.getInt(8), oL.getInt(6), oL.getString(9), oL.getFloat(10), Und, oL.getFloat(11), oL.getFloat(12), oL.getFloat(13));
                                    } else {
                                        if (oL.getString(4).trim().equals("R")) {
                                            int Und = oL.getInt(3);
                                            float CanDevo = oL.getFloat(2);
                                            int ID = gestorTMPW.siguienteID();
                                            gestorTMPW.ActuW(ID, oL.getString(0), oL.getInt(1), oL.getString(14), CanDevo, 0, oL.getInt(7), oL.getInt(8), oL.getInt(6), oL.getString(9), oL.getFloat(10), Und, oL.getFloat(11), oL.getFloat(12), oL.getFloat(13));
                                        }
                                    }
                                } else { //Devolucion
                                    if (oL.getString(4).trim().equals("R")) {
                                        float CanDevo = oL.getFloat(2);
                                        int Und = 0 - oL.getInt(3);
                                        int ID = gestorTMPW.siguienteID();
                                        gestorTMPW.ActuW(ID, oL.getString(0), oL.getInt(1), oL.getString(14), 0, CanDevo, oL.getInt(7), oL.getInt(8), oL.getInt(6), oL.getString(9), oL.getFloat(10), Und, oL.getFloat(11), oL.getFloat(12), oL.getFloat(13));
                                    }
                                }
                            }
                        } while (oL.moveToNext());
                    }
                    oL.close();
                }
                while (oC.moveToNext());
            }
            oC.close();

            //Hasta aqui se han MedioCargado los pedidos, ABANCE AL TMPW

            float fdWCanVen = 0;
            float fdWCanDev = 0;
            float pdDif = 0;
            String StrCon = "";

            float a = 0;

            sql = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, " +
                    "fdWUndCom, fdWUndLog, fdWUndAlm " +
                    "FROM TmpW " +
                    "ORDER BY fiWFam, fiWSubf, fcWCod";

            oC = db.rawQuery(sql, null);

            if (oC.moveToFirst()) {
                do {
                    pcCodArt = oC.getString(0).trim();

                    pcDescArt = oC.getString(2).trim();
                    fdWCanVen = oC.getFloat(3);
                    fdWCanDev = oC.getFloat(4);

                    // The net, the split into multiples and remainder, and the formatting follow
                    // CargaART's second pass, over the same TmpW columns.
                    pdDif = fdWCanVen - fdWCanDev;
                    String StrDif;
                    float pdUndV = 0;
                    if (!oC.getString(8).trim().equals("2")) { //Si no es de 'solo cantidad'
                        if (oC.getFloat(9) != 0) {
                            boolean Neg = false;
                            if (pdDif < 0) {
                                pdDif = 0 - pdDif;
                                Neg = true;
                            }
                            pdUndV = TruncaENT(pdDif / oC.getFloat(9));
                            a = (pdDif % oC.getFloat(9));
                            if (Neg) {
                                pdDif = 0 - pdDif;
                                a = 0 - a;
                                pdUndV = 0 - pdUndV;
                            }
                        } else {
                            a = 0;
                            pdUndV = 0;
                        }
                    } else { //es 'solo cantidad'
                        pdUndV = 0;
                        a = oC.getInt(10);
                    }

                    if (pdUndV == 0) {
                        StrCon = "    ";
                    } else {
                        float ConVal = MdShared.Redondea(pdUndV, 0);
                        StrCon = String.format(Locale.getDefault(), "%4s", ConVal);
                    }

                    String StrCan;
                    if (a == 0) {
                        StrCan = "        ";
                    } else {
                        float CanVal = MdShared.Redondea(a, piDeciCan);
                        StrCan = String.format(Locale.getDefault(), "%4s", CanVal);
                    }

                    float TotUni = MdShared.Redondea(pdDif, piDeciCan);

                    StrDif = String.format(Locale.getDefault(), "%4s", TotUni);

                    // Line numbers restart at 1 on every load because piLiCont is local.
                    piLiCont++;
                    gestorIMP.GrabaTmp("N", piLiCont, "", "", pcCodArt, String.format(Locale.getDefault(), "%03d", oC.getInt(1)), pcDescArt,
                            StrCon, StrCan, StrDif, "",
                            "", "", 0);
                }
                while (oC.moveToNext());
            }
            oC.close();
        } catch (Exception e) {
            Aviso(e.getMessage());
        }
    }

    /**
     * Turns each TmpImp line into an Articulo through gestorArt.leeArticulos and then replaces the
     * adapter. It uses the first text column as the code, the trimmed second as cTipo, the third
     * as the description and the sixth as the quantity. It only shows something meaningful after
     * one of the load methods has rebuilt that table.
     */
    private void LlenaListView() {
        float cant;
        String cTipo, cDesCod;

        // Cleared first because the same list object is reused across reloads; otherwise rows from
        // earlier loads would remain.
        Lista_Art.clear();
        // SQLite compares table names without regard to case, so this reads the TmpImp table the
        // load methods fill. There is no ORDER BY, so the row order is whatever SQLite returns.
        Cursor oC = db.rawQuery("SELECT fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6 FROM TMPIMP", null);
        if (oC.moveToFirst()) {
            do {
                String cCodART = oC.getString(0);
                cTipo = oC.getString(1).trim();
                cDesCod = oC.getString(2); // Descripcion
                String cCantidad = oC.getString(5);
                // A blank or non-numeric quantity text becomes 0 through StringTofloat instead of
                // failing the whole list.
                cant = StringTofloat(cCantidad);

                // The Articulo comes from gestorArt.leeArticulos and is added to the list without
                // further checks.
                oArticulo = gestorArt.leeArticulos(cCodART, cTipo, cDesCod, cant);
                Lista_Art.add(oArticulo);
            }
            while (oC.moveToNext());
        }
        oC.close();

        // A new adapter is built on every fill, carrying the decimals and the five Ag settings
        // from General. The item click listener reads from whichever adapter the ListView holds at
        // that moment.
        adapArtVend = new ArtVendidosAdapter(this, Lista_Art, oGeneral.getDeciCan(), oGeneral.getAgAlm(), oGeneral.getAgBas(), oGeneral.getAgLog(), oGeneral.getAgCom(), oGeneral.getAgCsm());
        listArt.setAdapter(adapArtVend);
        OcultaTeclado();
    }

    /**
     * Accepts either decimal separator, so "  1,50" is trimmed, becomes 1.50 and returns 1.5.
     * Blank text or text that is still not a number returns 0.
     */
    private float StringTofloat(String numero) { //Pasamos a float un String
        try {
            return Float.parseFloat(numero.trim().replace(",", "."));
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Shows a non-cancelable dialog. Looper.loop() then runs a nested message loop on the calling
     * thread, so this call does not return while that loop runs. Aceptar ends it through a handler
     * that throws; the RuntimeException coming out of the loop is swallowed.
     */
    public void Aviso(String Mensaje) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle("Teradroid (Madinsa)");
        alertbox.setMessage(Mensaje);
        alertbox.setCancelable(false);
        // This handler exists only to throw, so that the message posted by Aceptar breaks the
        // nested Looper.loop below.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                throw new RuntimeException();
            }
        });
        alertbox.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        dialog.dismiss();
                        // The dialog is cancelled and dismissed before the message is sent, so the
                        // nested loop ends only after the dialog has gone.
                        handler.sendMessage(handler.obtainMessage());
                    }
                });
        AlertDialog alert = alertbox.create();
        alert.show();
        try {
            Looper.loop();
        } catch (RuntimeException e2) {
        }
    }

    /**
     * Opens or creates the database through GestorBD. Any exception from GestorBD or
     * getWritableDatabase returns false, and onCreate then shows No existe BD.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception YerrToAbrir) {
            return false;
        }
    }

    /**
     * Returns false both when leeGeneral throws and when it returns null, so after a true result
     * oGeneral is non-null.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception YerrToAbrir) {
            return false;
        }
    }

    /**
     * All five managers share the one db, so this runs only after a successful AbrirBD. Any
     * exception from a constructor turns into false.
     */
    private boolean CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorIMP = new GestorTmpImp(db);
            gestorTMPW = new GestorTmpW(db);
            gestorArt = new GestorArt(db);
            return true;
        } catch (Exception ErrCargarGestores) {
            return false;
        }
    }

    /**
     * Looks up the agent named in General, so it needs oGeneral from CargaGenerales. A null result
     * or an exception gives false, and onCreate then reports Error Cargando Agente.
     */
    private boolean CargaAgente() {
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception YerrToAbrir) {
            return false;
        }
    }

    /**
     * Reads the stored article under the keys the Salir handler removes, defaulting to an empty
     * string or 0 when a key is absent, and then writes OpcArt as Ven. Because the read comes
     * first, pcOpcionART holds the earlier value. It is empty on the first creation after Salir
     * and Ven on any later one until Salir runs again.
     */
    public void leeParametros() {
        prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcOpcionART = prefe.getString("OpcArt", "");
        pcCodigo = prefe.getString("pcCodigo", "");
        piPrese = prefe.getInt("piPrese", 0);
        pcDescripcion = prefe.getString("pcDescripcion", "");
        pcTipArt = prefe.getString("pcTipArt", "");
        pcMed = prefe.getString("pcMed", "");
        piAgAlm = prefe.getInt("piAgAlm", 0);
        piAgBas = prefe.getInt("piAgBas", 0);
        piagLog = prefe.getInt("piagLog", 0);
        piAgCom = prefe.getInt("piAgCom", 0);
        piAgCsm = prefe.getInt("piAgCsm", 0);
        pdSumTam = prefe.getFloat("pdSumTam", 0);
        pdMult = prefe.getFloat("pdMult", 0);
        pdUndCsm = prefe.getFloat("pdUndCsm", 0);
        pdUndAlm = prefe.getFloat("pdUndAlm", 0);
        pdUndCom = prefe.getFloat("pdUndCom", 0);
        pdUndLog = prefe.getFloat("pdUndLog", 0);

        // commit() saves synchronously, so the mark is stored before onCreate continues. That
        // stored mark is what makes a later creation reopen the breakdown.
        prefe.edit().putString("OpcArt", "Ven").commit();

        // Read after the commit. This class never writes the licencia key, and Salir leaves it in
        // place.
        pcShLicencia = prefe.getString("licencia", "");
    }

    /**
     * Builds the remainder-only list synchronously. The first pass is the same as CargaART's over
     * PedidosCab, except that the offer test has no fcClaveLP clause and the line query selects
     * four Articulos unit columns that the loop does not read. The second pass runs each net total
     * through AgruExi and writes only the rows it marks. The caller must call LlenaListView to
     * show the result.
     */
    private void CargaARTSoloPicos() {
        try {
            String sql = "";
            int piLiCont = 0;
            String pcCodArt = "";
            String pcDescArt = "";

            db.delete("TmpImp", null, null);
            gestorTMPW.Acerado();
            // The chkPicos listener forces chkVentas on before calling this, so from there the
            // sales-only header query is the one used.
            if (chkVentas.isChecked()) {
                sql = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc"
                        + " FROM PedidosCab where TRIM(fcTipoDoc) = 'V' " +
                        " ORDER BY fcFechaMov, fcHoraMov";
            } else {
                sql = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc"
                        + " FROM PedidosCab  " +
                        " ORDER BY fcFechaMov, fcHoraMov";
            }
            // Set before the queries. This runs on the UI thread, so the new title is drawn only
            // after the method returns.
            tvTitulo.setText("Parciales");
            Cursor oC = db.rawQuery(sql, null);

            if (oC.moveToFirst()) {
                do {
                    String tipDoc = oC.getString(8);

                    if (chkVentas.isChecked()) {
                        sql = "SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fdCan, PedidosLin.fiUnd, PedidosLin.fcRecu, PedidosLin.fcDesc, PedidosLin.fiDiv, PedidosLin.fiFam, PedidosLin.fiSf, PedidosLin.fcTipArt, PedidosLin.fdMulti, PedidosLin.fdUCom, PedidosLin.fdULog, PedidosLin.fdUAlm, Articulos.fcArtDes, PedidosLin.fiLinea, PedidosLin.fiSubLinea, " +
                                "PedidosLin.fiOfeTip, PedidosLin.fiPrETipo, " +
                                "  Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm  " +

                                "FROM PedidosLin, Articulos "
                                + " WHERE PedidosLin.fcPed = ? "
                                + "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oC.getInt(1)) + "  AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " +
                                String.format(Locale.getDefault(), "%d", oC.getInt(3)) +
                                "  AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", oC.getInt(4)) +
                                "  AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oC.getFloat(5)).replace(",", ".") + " AND PedidosLin.fdCan > 0 "
                                + "\tAND Articulos.fcArtCodigo = PedidosLin.fcArticulo " +
                                "\tAND PedidosLin.fiPress = Articulos.fiArtPrese " +
                                " ORDER BY fiLinea, fiSubLinea ";
                    } else {
                        sql = "SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fdCan, PedidosLin.fiUnd, PedidosLin.fcRecu, PedidosLin.fcDesc, PedidosLin.fiDiv, PedidosLin.fiFam, PedidosLin.fiSf, PedidosLin.fcTipArt, PedidosLin.fdMulti, PedidosLin.fdUCom, PedidosLin.fdULog, PedidosLin.fdUAlm, Articulos.fcArtDes, PedidosLin.fiLinea, PedidosLin.fiSubLinea, " +
                                "PedidosLin.fiOfeTip, PedidosLin.fiPrETipo, " +
                                " Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm  " +

                                "FROM PedidosLin, Articulos "
                                + " WHERE PedidosLin.fcPed = ? "
                                + "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oC.getInt(1))
                                + " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " +
                                String.format(Locale.getDefault(), "%d", oC.getInt(3))
                                + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", oC.getInt(4))
                                + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oC.getFloat(5)).replace(",", ".") +
                                "\tAND Articulos.fcArtCodigo = PedidosLin.fcArticulo " +
                                "\tAND PedidosLin.fiPress = Articulos.fiArtPrese " +
                                " ORDER BY fiLinea, fiSubLinea ";
                    }

                    Cursor oL = db.rawQuery(sql, new String[]{String.valueOf(oC.getString(0)), String.valueOf(oC.getString(2))});
                    if (oL.moveToFirst()) {
                        do {
                            if (oL.getInt(16) != 0) {
                                // Unlike CargaART and Hilo, this offer test ignores fcClaveLP. A
                                // sub-line that those loads accept only because of a non-blank
                                // fcClaveLP is left out here.
                                if (oL.getInt(17) == 3 || oL.getInt(17) == 7 || oL.getInt(18) == 3 || oL.getInt(18) == 7 || oL.getInt(18) == 12) { //Oferta
                                    if (!oL.getString(0).trim().equals("***")) {
                                        if (tipDoc.trim().equals("V")) { //Venta
                                            if (oL.getFloat(2) > 0) {
                                                float Can = oL.getFloat(2);
                                                int Und = oL.getInt(3);
                                                int ID = gestorTMPW.siguienteID();
                                                gestorTMPW.ActuW(ID, oL.getString(0), oL.getInt(1), oL.getString(14), Can, 0, oL.getInt(7), oL.getInt(8), oL.getInt(6), oL.getString(9), oL.getFloat(10), Und, oL.getFloat(11), oL.getFloat(12), oL.getFloat(13));
                                            } else {
                                                if (oL.getString(4).trim().equals("R")) {
                                                    int Und = oL.getInt(3);
                                                    float CanDevo = oL.getFloat(2);
                                                    int ID = gestorTMPW.siguienteID();
                                                    gestorTMPW.ActuW(ID, oL.getString(0), oL.getInt(1), oL.getString(14), CanDevo, 0, oL.getInt(7), oL.getInt(8), oL.getInt(6), oL.getString(9), oL.getFloat(10), Und, oL.getFloat(11), oL.getFloat(12), oL.getFloat(13));
                                                }
                                            }
                                        } else { //Devolucion
                                            if (oL.getString(4).trim().equals("R")) {
                                                float CanDevo = oL.getFloat(2);
                                                int Und = 0 - oL.getInt(3);
                                                int ID = gestorTMPW.siguienteID();
                                                gestorTMPW.ActuW(ID, oL.getString(0), oL.getInt(1), oL.getString(14), 0, CanDevo, oL.getInt(7), oL.getInt(8), oL.getInt(6), oL.getString(9), oL.getFloat(10), Und, oL.getFloat(11), oL.getFloat(12), oL.getFloat(13));
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (!oL.getString(0).trim().equals("***")) {
                                    if (tipDoc.trim().equals("V")) { //Venta

                                        if (oL.getFloat(2) > 0) {
                                            float Can = oL.getFloat(2);
                                            int Und = oL.getInt(3);
                                            int ID = gestorTMPW.siguienteID();
                                            gestorTMPW.ActuW(ID, oL.getString(0), oL.getInt(1), oL.getString(14), Can, 0, oL.getInt(7), oL.getInt(8), oL.getInt(6), oL.getString(9), oL.getFloat(10), Und, oL.getFloat(11), oL.getFloat(12), oL.getFloat(13));
                                        } else {
                                            if (oL.getString(4).trim().equals("R")) {
                                                int Und = oL.getInt(3);
                                                float CanDevo = oL.getFloat(2);
                                                int ID = gestorTMPW.siguienteID();
                                                gestorTMPW.ActuW(ID, oL.getString(0), oL.getInt(1), oL.getString(14), CanDevo, 0, oL.getInt(7), oL.getInt(8), oL.getInt(6), oL.getString(9), oL.getFloat(10), Und, oL.getFloat(11), oL.getFloat(12), oL.getFloat(13));
                                            }
                                        }
                                    } else { //Devolucion
                                        if (oL.getString(4).trim().equals("R")) {
                                            float CanDevo = oL.getFloat(2);
                                            int Und = 0 - oL.getInt(3);
                                            int ID = gestorTMPW.siguienteID();
                                            gestorTMPW.ActuW(ID, oL.getString(0), oL.getInt(1), oL.getString(14), 0, CanDevo, oL.getInt(7), oL.getInt(8), oL.getInt(6), oL.getString(9), oL.getFloat(10), Und, oL.getFloat(11), oL.getFloat(12), oL.getFloat(13));
                                        }
                                    }
                                }
                            }
                        } while (oL.moveToNext());
                    }
                    oL.close();
                }
                while (oC.moveToNext());
            }
            oC.close();

            //Hasta aqui se han MedioCargado los pedidos, ABANCE AL TMPW

            float fdWCanVen = 0;
            float fdWCanDev = 0;
            float pdDif = 0;
            String StrCon = "";

            float a = 0;

            sql = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, " +
                    "fdWUndCom, fdWUndLog, fdWUndAlm " +
                    "FROM TmpW " +
                    "ORDER BY fiWFam, fiWSubf, fcWCod";

            oC = db.rawQuery(sql, null);
            if (oC.moveToFirst()) {
                do {
                    pcCodArt = oC.getString(0).trim();
                    pcDescArt = oC.getString(2).trim();
                    fdWCanVen = oC.getFloat(3);
                    fdWCanDev = oC.getFloat(4);
                    pdDif = fdWCanVen - fdWCanDev;
                    float pdUndV = 0;

                    if (!oC.getString(8).trim().equals("2")) { //Si no es de 'solo cantidad'
                        if (oC.getFloat(9) != 0) {
                            boolean Neg = false;
                            if (pdDif < 0) {
                                pdDif = 0 - pdDif;
                                Neg = true;
                            }
                            pdUndV = TruncaENT(pdDif / oC.getFloat(9));
                            a = (pdDif % oC.getFloat(9));
                            if (Neg) {
                                pdDif = 0 - pdDif;
                                a = 0 - a;
                                pdUndV = 0 - pdUndV;
                            }
                        } else {
                            a = 0;
                            pdUndV = 0;
                        }
                    } else { //es de 'solo cantidad'
                        pdUndV = 0;
                        a = oC.getInt(10);
                    }

                    if (pdUndV == 0) {
                        StrCon = "    ";
                    } else {
                        float ConVal = MdShared.Redondea(pdUndV, 0);
                        StrCon = String.format(Locale.getDefault(), "%4s", ConVal);
                    }

                    String StrCan;
                    if (a == 0) {
                        StrCan = "        ";
                    } else {
                        float CanVal = MdShared.Redondea(a, piDeciCan);
                        StrCan = String.format(Locale.getDefault(), "%4s", CanVal);
                    }

                    // AgruExi receives the net total after it has been rounded to piDeciCan
                    // decimals, not the raw TmpW value.
                    float TotUni = MdShared.Redondea(pdDif, piDeciCan);

                    // The String that AgruExi returns is discarded. Only the plContinua flag it
                    // sets is used, and it has to be read before the next row's call replaces it.
                    AgruExi(TotUni, oC.getString(0).trim(), oC.getInt(1));
                    String StrDif = String.format(Locale.getDefault(), "%4s", TotUni);

                    // Only articles that AgruExi marked as having a remainder are written, so
                    // piLiCont numbers the kept rows 1, 2, 3 with no gaps.
                    if (plContinua) {
                        piLiCont++;
                        gestorIMP.GrabaTmp("N", piLiCont, "",
                                "", pcCodArt, String.format(Locale.getDefault(), "%03d", oC.getInt(1)), pcDescArt,
                                StrCon, StrCan, StrDif, "",
                                "", "", 0);
                    }
                } while (oC.moveToNext());
            }
            oC.close();
            // Hides the keyboard here and again in LlenaListView, which the listener calls right
            // after this method.
            OcultaTeclado();
        } catch (Exception e) {
            Aviso(e.getMessage());
        }
    }

    // Deja en plContinua si quedan picos (restos) tras quitar logistica, comercial y consumo
    private String AgruExi(float pdCantidad, String pcCodigo, int piPres) {
        // Strips the quantity level by level: first whole multiples of Mult×UndCom×UndLog, then of
        // Mult×UndCom, then of Mult, each time on the absolute value with the sign put back. With
        // Mult 1, UndCom 6, UndLog 4 and 51: 51 % 24 = 3, 3 % 6 = 3, the Mult step is skipped, and
        // the 3 left marks a remainder. With Mult 2 and 50: 50 % 48 = 2, 2 % 12 = 2, 2 % 2 = 0, so
        // nothing is marked.
        String pcAux = "";
        int piSigno = 0;

        // Reads the article by code and by presentation as text, so presentation 5 is passed as
        // "5". Its unit values drive the steps below. A null result would throw from getTipArt
        // into the caller's catch.
        oArticulo = gestorArt.leeArt(pcCodigo, String.valueOf(piPres), true);
        plUnidades = false;
        // This is reset for every article, so one row's result never carries over into the next
        // row's decision, and a quantity-only article (type "2", no packs) is never a partial.
        plContinua = false;

        // Quantity-only articles skip every step. The formatted text is only returned, and
        // plContinua stays false for them.
        if (oArticulo.getTipArt().trim().equals("2")) { // solo cantidad
            pcAux = "Can(" + MdShared.fFormataVer(pdCantidad, piDeciCan) + ")";
        } else {
            // The outer step needs both a logistic and a commercial unit. When either one is 0,
            // plUnidades is set, and the inner steps still run but cannot make plContinua true.
            if (oArticulo.getUndLog() != 0 && oArticulo.getUndCom() != 0) {
                // **Si existe logistica **
                float pdMul = oArticulo.getMult() * oArticulo.getUndCom() * oArticulo.getUndLog();
                // A zero product, for example Mult 0, skips this whole block, including the
                // commercial step inside it.
                if (pdMul != 0) {
                    // piSigno is not reset between steps. Each step starts from the sign already
                    // restored, so a negative value stays negative through all of them: -51 in the
                    // first example ends as -3.
                    if (pdCantidad < 0) {
                        piSigno = 1;
                        pdCantidad = 0 - pdCantidad;
                    }
                    pdCantidad = (pdCantidad % pdMul);
                    if (piSigno == 1) pdCantidad = 0 - pdCantidad;

                    // **Si existe comercial **
                    if (oArticulo.getUndCom() != 0 && oArticulo.getUndCom() != 1) {
                        // UndCom 1 skips this step, because removing multiples of Mult×1 is the
                        // same as the Mult step below.
                        pdMul = oArticulo.getMult() * oArticulo.getUndCom();
                        if (pdMul != 0) {
                            if (pdCantidad < 0) {
                                piSigno = 1;
                                pdCantidad = 0 - pdCantidad;
                            }
                            pdCantidad = (pdCantidad % pdMul);
                            if (piSigno == 1) pdCantidad = 0 - pdCantidad;
                        }
                    }
                }
            } else {
                // Articles without both units are flagged here, so the final test leaves
                // plContinua false for them whatever remains.
                plUnidades = true;
                // **Si existe comercial **
                if (oArticulo.getUndCom() != 0 && oArticulo.getUndCom() != 1) {
                    float pdMul = oArticulo.getMult() * oArticulo.getUndCom();
                    if (pdMul != 0) {
                        if (pdCantidad < 0) {
                            piSigno = 1;
                            pdCantidad = 0 - pdCantidad;
                        }
                        pdCantidad = (pdCantidad % pdMul);
                        if (piSigno == 1) pdCantidad = 0 - pdCantidad;
                    }
                }
            }

            // **Si existe Consumo **
            if (oArticulo.getMult() != 1) {
                // When Mult is 1 this step is skipped, so a fractional remainder such as 0.5 still
                // counts as a remainder.
                float pdMul = oArticulo.getMult();
                if (pdMul != 0) {
                    if (pdCantidad < 0) {
                        piSigno = 1;
                        pdCantidad = 0 - pdCantidad;
                    }
                    pdCantidad = (pdCantidad % pdMul);
                    if (piSigno == 1) pdCantidad = 0 - pdCantidad;
                }
            }

            // The only place where plContinua becomes true: something is left after all the steps
            // and the article has both logistic and commercial units.
            if (pdCantidad != 0 && !plUnidades) {
                plContinua = true;
            }
        }
        // pcAux is empty for every article except quantity-only ones.
        return pcAux;
    }

    /**
     * Hides the soft keyboard in two ways. The window's input mode asks for it to stay hidden, and
     * if a view has focus, its window token is used to close the keyboard now.
     */
    public void OcultaTeclado() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Casting to int truncates toward zero, so 2.9 gives 2 and -2.9 gives -2. Values beyond the
     * int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE. Callers pass a quotient whose
     * numerator has already been made non-negative.
     */
    public float TruncaENT(float pdCantidad) {
        return ((int) pdCantidad);
    }
}
