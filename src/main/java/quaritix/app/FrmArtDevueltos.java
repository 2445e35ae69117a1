/*
 * Builds a list of returned articles from locally stored order headers and lines, lets the user
 * narrow it by return reason, and opens a breakdown screen for one article. Choosing a reason in
 * the spinner rebuilds two scratch tables. Matching lines are pushed into TmpW through GestorTmpW,
 * then each TmpW row is turned into formatted box, unit, quantity and value text in TmpImp, which
 * LlenaListView reads back into Articulo beans for the list. An intent flag picks between the
 * PedidosCab/PedidosLin tables and the PEDIMPCAB/PEDIMPLIN tables. Shared preferences remember the
 * last article and filter so the breakdown can be reopened at start, and the breakdown screen's
 * document result is passed straight back to the caller.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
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
 * The open database, the table gestors and the article fields restored from preferences are all
 * instance state. onCreate must open the database, then create the gestors, then load the general
 * record, then the agent record, because each step uses what the one before it set.
 */
public class FrmArtDevueltos extends Activity {

    /**
     * Agent record looked up with the agent code held in oGeneral. If it cannot be loaded,
     * onCreate shows a warning and never fills the spinner.
     */
    private Agente oAgente;
    /**
     * General settings record. It supplies the quantity and price decimal counts and the five
     * flags handed to ArtVendidosAdapter when the list is built.
     */
    private General oGeneral;

    private Articulo oArticulo;
    private ArtVendidosAdapter adapArtVend;
    private ListView listArt;
    /**
     * Spinner labels in display order. The selection listener maps each label to a one-letter
     * filter code (T, R, C, D, O) by exact text, so a label renamed here without changing the
     * listener reaches the queries as its raw text.
     */
    private final String[] pcAcota = {"Todos", "Recuperable", "Caducado", "Deteriorado", "Otros Motivos"};
    private Spinner spRecu;
    /**
     * Backing list for the spinner adapter. cargaSpiner appends all of pcAcota to it, so each
     * extra call would show every label again.
     */
    private final ArrayList<String> ArrAcota = new ArrayList<String>();
    private ArrayAdapter<String> AcotaAdapter;
    private TextView tvTitulo;
    private EditText ettotal;

    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorTmpImp gestorIMP;
    private GestorTmpW gestorTMPW;
    private GestorArt gestorArt;

    private SQLiteDatabase db;
    private Button btnSalir;

    /**
     * pcOpcion is the current filter letter; it is sent to the breakdown screen and saved under
     * "ArtDev". pcOpcionART is the "OpcArt" preference as it stood before leeParametros overwrote
     * it with "Dev".
     */
    private String pcOpcion = "", pcOpcionART;
    /**
     * Decimal places taken from oGeneral in onCreate. The quantity column is formatted with
     * piDeciCan. The warehouse value column and LlenaListView's running total both use piDeciPre.
     */
    private int piDeciCan, piDeciPre;
    /**
     * These fields and the float fields below hold the article last opened in the breakdown
     * screen, restored by leeParametros. onCreate uses them only to reopen that screen at start;
     * they are zero or empty when nothing was stored.
     */
    private int piPrese, piAgAlm, piAgBas, piagLog, piAgCom, piAgCsm;
    private float pdSumTam, pdMult, pdUndCsm, pdUndAlm, pdUndCom, pdUndLog;
    private String pcCodigo, pcDescripcion, pcTipArt, pcMed;
    private GestorBD myBDAdapter;
    /**
     * Preferences file "parametros", opened in leeParametros. onCreate calls leeParametros only
     * after the database opens, and the exit button and spinner listener both write through this
     * field.
     */
    SharedPreferences prefe;

    /**
     * Articulo beans behind the list view. LlenaListView clears and refills it on every rebuild,
     * and the adapter is created over it.
     */
    private final ArrayList<Articulo> Lista_Art = new ArrayList<Articulo>();

    private LinearLayout lytotal;

    /**
     * True when the launching intent sets the "PedImp" extra. It makes the spinner call
     * CargaARTTeleventa instead of CargaART, and it is forwarded to the breakdown screen.
     */
    private boolean plPedImp= false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_docrecogidos);
        setTitle("Articulos Devueltos");

        listArt = findViewById(R.id.listView1);
        tvTitulo = findViewById(R.id.textView26);
        btnSalir = findViewById(R.id.btnSalir);
        spRecu = findViewById(R.id.sprecu);

        tvTitulo.setText("Articulos Devueltos");
        ettotal = findViewById(R.id.ettotal);

        spRecu.setVisibility(View.VISIBLE);
        lytotal = findViewById(R.id.lytotal);
        lytotal.setVisibility(View.VISIBLE);

        // Without extras, plPedImp keeps its default false and the PedidosCab/PedidosLin tables
        // are used.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            plPedImp = extras.getBoolean("PedImp");
        }

        // Each step runs only if the previous one succeeded, and the first failure shows a single
        // warning dialog. Because the spinner is filled only after the agent loads, any failure
        // leaves the list empty.
        if(AbrirBD()) {
            leeParametros();
            if(CargaGestores()) {
                if(CargaGenerales()) {
                    // Decimal counts must be copied before the spinner is filled, since filling it
                    // leads to the rebuild that formats with them.
                    piDeciCan= oGeneral.getDeciCan();
                    piDeciPre= oGeneral.getDeciPre();
                    if(CargaAgente()) {
                        cargaSpiner();
                        // pcOpcionART holds the value read before leeParametros wrote "Dev". If it
                        // was already "Dev" and a non-blank article code is stored, the breakdown
                        // screen opens at once with the stored fields and the filter saved under
                        // "ArtDev".
                        if(pcOpcionART.trim().equals("Dev") && !pcCodigo.trim().equals("")) {
                            pcOpcion = prefe.getString("ArtDev", "");
                            LanzaDesgloseArticulos(pcCodigo, piPrese, pcDescripcion, pcTipArt, pcMed, piAgAlm, piAgBas, piagLog, piAgCom, piAgCsm, pdSumTam, pdMult, pdUndCsm, pdUndAlm, pdUndCom, pdUndLog);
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

        // Tapping a row reads every article field for that position from the adapter and opens the
        // breakdown. The locals shadow the same-named fields, which keep the values restored from
        // preferences.
        listArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long arg3) {
                adapArtVend = (ArtVendidosAdapter)av.getAdapter();

                String pcCodigo = adapArtVend.getcCodigo(pos);
                int piPrese = adapArtVend.getiPrese(pos);
                String pcDescripcion = adapArtVend.getcDescripcin(pos);
                String pcTipArt = adapArtVend.getcTipArt(pos);
                String pcMed = adapArtVend.getcMed(pos);
                int piAgAlm = adapArtVend.getiAgAlm(pos);
                int piAgBas = adapArtVend.getiAgBas(pos);
                int piagLog = adapArtVend.getiAgLog(pos);
                int piAgCom = adapArtVend.getiAgCom(pos);
                int piAgCsm = adapArtVend.getiAgCsm(pos);
                float pdSumTam = adapArtVend.getdSumTam(pos);
                float pdMult = adapArtVend.getdMult(pos);
                float pdUndCsm = adapArtVend.getdUndCsm(pos);
                float pdUndAlm = adapArtVend.getdUndAlm(pos);
                float pdUndCom = adapArtVend.getdUndCom(pos);
                float pdUndLog = adapArtVend.getdUndLog(pos);

                LanzaDesgloseArticulos(pcCodigo, piPrese, pcDescripcion, pcTipArt, pcMed, piAgAlm, piAgBas, piagLog, piAgCom, piAgCsm, pdSumTam, pdMult, pdUndCsm, pdUndAlm, pdUndCom, pdUndLog);

            }
        });

        // Removes every key this screen reads or writes, including "OpcArt", "ArtDev" and
        // "posUlt", so the next start does not reopen the breakdown screen. It then closes without
        // setting a result.
        btnSalir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                prefe.edit().remove("OpcArt").remove("posUlt").remove("pcCodigo").remove("piPrese").remove("pcDescripcion").remove("pcTipArt").remove("pcMed").remove("piAgAlm").remove("piAgBas").remove("piagLog").remove("piAgCom").remove("piAgCsm").remove("pdSumTam").remove("pdMult").remove("pdUndCsm").remove("pdUndAlm").remove("pdUndCom").remove("pdUndLog").remove("ArtDev").commit();
                finish();
            }
        });

        // Selecting a reason rebuilds the list. This listener is the only caller of CargaART and
        // CargaARTTeleventa, so the list is filled only when the spinner reports a selection.
        spRecu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // Example: "Caducado" becomes "C". That letter is stored in pcOpcion, passed to
                // the loader as the filter and saved under "ArtDev". A label that matches none of
                // the tests keeps its trimmed text.
                String pcText = spRecu.getSelectedItem().toString().trim();
                if(pcText.equals("Todos")) {
                    pcText= "T";
                }
                if(pcText.equals("Caducado")) {
                    pcText= "C";
                }
                if(pcText.equals("Recuperable")) {
                    pcText= "R";
                }
                if(pcText.equals("Deteriorado")) {
                    pcText= "D";
                }
                if(pcText.equals("Otros Motivos")) {
                    pcText= "O";
                }
                pcOpcion= pcText;
                // The flag set from the intent picks the source tables: false reads
                // PedidosCab/PedidosLin, true reads PEDIMPCAB/PEDIMPLIN.
                if(plPedImp== false) {
                    CargaART(pcText);
                } else {
                    CargaARTTeleventa(pcText);
                }

                prefe.edit().putString("ArtDev", pcOpcion).commit();//grabamos los datos para luego encontrar el registro
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
    }

    /**
     * Puts the article fields under the keys the breakdown screen reads. It adds "devueltos" = 1,
     * the current filter letter and the PedImp flag. Request code 1 ties the reply to
     * onActivityResult.
     */
    private void LanzaDesgloseArticulos(String pcCodigo, int piPrese, String pcDescripcion, String pcTipArt, String pcMed, int piAgAlm, int piAgBas, int piagLog, int piAgCom, int piAgCsm, float pdSumTam, float pdMult, float pdUndCsm, float pdUndAlm, float pdUndCom, float pdUndLog) {
        Intent pantalla = new Intent(FrmArtDevueltos.this, FrmDesgArtVend.class);

        pantalla.putExtra("codigo", pcCodigo);
        pantalla.putExtra("prese", piPrese);
        pantalla.putExtra("descripcion", pcDescripcion);
        pantalla.putExtra("agAlm", piAgAlm);
        pantalla.putExtra("agBas", piAgBas);
        pantalla.putExtra("agLog", piagLog);
        pantalla.putExtra("AgCom", piAgCom);
        pantalla.putExtra("AgCsm", piAgCsm);
        pantalla.putExtra("TipArt", pcTipArt);
        pantalla.putExtra("SumTam", pdSumTam);
        pantalla.putExtra("Mult", pdMult);
        pantalla.putExtra("UndCsm", pdUndCsm);
        pantalla.putExtra("UndAlm", pdUndAlm);
        pantalla.putExtra("UndCom", pdUndCom);
        pantalla.putExtra("UndLog", pdUndLog);
        pantalla.putExtra("Med", pcMed);
        pantalla.putExtra("devueltos", 1);
        pantalla.putExtra("Opcion", pcOpcion);
        pantalla.putExtra("PedImp", plPedImp);
        startActivityForResult(pantalla, 1);
    }

    @Override
    protected void onActivityResult(int pRequest, int pResult, Intent phData) {
        super.onActivityResult(pRequest, pResult, phData);

        // Only replies to request 1 that carry an intent are handled. When the breakdown screen
        // closes without returning an intent, phData is null and this screen stays open.
        if (pRequest == 1) {
            if (phData != null) {
                String pcDocumento = phData.getExtras().getString("documento");
                int piEjercicio = phData.getExtras().getInt("Ejercicio");
                String pcSerie = phData.getExtras().getString("Serie");
                int piCentro = phData.getExtras().getInt("Centro");
                int piTerminal = phData.getExtras().getInt("Terminal");
                float pdNumero = phData.getExtras().getFloat("Numero");


                // Copies the six document keys into a new intent, returns it with result code 1
                // and finishes, so the caller receives the document identity produced by the
                // breakdown screen.
                Intent intent = new Intent();
                intent.putExtra("documento", pcDocumento);
                intent.putExtra("Ejercicio", piEjercicio);
                intent.putExtra("Serie", pcSerie);
                intent.putExtra("Centro", piCentro);
                intent.putExtra("Terminal", piTerminal);
                intent.putExtra("Numero", pdNumero);
                setResult(1, intent);
                finish();
            }
        }
    }

    private void cargaSpiner() {
        ArrAcota.addAll(Arrays.asList(pcAcota));
        AcotaAdapter = new ArrayAdapter<>(this, R.layout.item_spventa, ArrAcota);
        AcotaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRecu.setAdapter(AcotaAdapter);

        int spinnerPosition = AcotaAdapter.getPosition("Todos");
        spRecu.setSelection(spinnerPosition);
    }

    /**
     * Rebuilds the returned-article list from PedidosCab and PedidosLin for filter letter pcRecu.
     * Headers are read in movement date and time order, and each header's qualifying lines go into
     * TmpW. TmpW is then read by family, subfamily and code, and each row is written to TmpImp as
     * display text before LlenaListView shows it. Any exception stops the rebuild and its message
     * is shown in a dialog.
     */
    private void CargaART(String pcRecu) {
        Cursor cCabPed= null;
        Cursor cTMPW= null;
        Cursor cLinPed= null;
        String pcCodigo;
        String pcDescripcion;

        float pdCantidad;
        String pcTipo;
        float  pdUAlm;

        int siguienteID;

        String pcAlmacen;
        float pdVentas, pdDevoluciones;

        float pdResto, pdBultos;
        String pcUnidades;
        String pcCaja;
        String pcCantidad;
        float pdImporte, pdUMed;
        int  piDifUnd;

        int siguien = 0, piPresenta = 0;
        int mofeTip;

        try
        {
            // Both scratch tables are emptied first so rows from the previous filter do not mix
            // with this one. A delete with a null where-clause removes every TmpImp row.
            db.delete ("TmpImp", null, null);
            gestorTMPW.Acerado();//vacia el contenido de la BD TMPW

            String sqlqueryCab = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov";
            cCabPed = db.rawQuery (sqlqueryCab, null);
            if (cCabPed.moveToFirst()) {
                do {
                    // Column 8 is fcTipoDoc. Only lines under "D" headers, and negative-quantity
                    // lines under "V" headers, are added below.
                    String piPedCabTipo = cCabPed.getString(8);
                    String sqlqueryLin= "";

                    if(pcRecu.trim().equals("R")) {
                        sqlqueryLin = "SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fdCan, PedidosLin.fiUnd, PedidosLin.fcRecu, PedidosLin.fcDesc, PedidosLin.fiDiv, PedidosLin.fiFam, PedidosLin.fiSf, PedidosLin.fcTipArt, PedidosLin.fdMulti, PedidosLin.fdUCom, PedidosLin.fdULog, PedidosLin.fdUAlm,PedidosLin.fdPrecio, Articulos.fcArtDes, PedidosLin.fiLinea, PedidosLin.fiSubLinea, PedidosLin.fiOfeTip, PedidosLin.fiPrETipo  FROM PedidosLin, Articulos  WHERE PedidosLin.fcPed = '" + cCabPed.getString(0) + "' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d", cCabPed.getInt(1)) + " AND PedidosLin.fcSer = '" + cCabPed.getString(2) + "' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d", cCabPed.getInt(3)) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%d",cCabPed.getInt(4)) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",cCabPed.getFloat(5)).replace(",", ".") + " AND PedidosLin.fcRecu = '" + pcRecu + "'\tAND Articulos.fcArtCodigo = PedidosLin.fcArticulo \tAND PedidosLin.fiPress = Articulos.fiArtPrese \tAND PedidosLin.fiSubLinea = 0   ORDER BY fiLinea, fiSubLinea ";
                    } else {
                        if(pcRecu.trim().equals("T")) {
                            sqlqueryLin= "SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fdCan, PedidosLin.fiUnd, PedidosLin.fcRecu, PedidosLin.fcDesc, PedidosLin.fiDiv, PedidosLin.fiFam, PedidosLin.fiSf, PedidosLin.fcTipArt,  PedidosLin.fdMulti, PedidosLin.fdUCom, PedidosLin.fdULog, PedidosLin.fdUAlm,PedidosLin.fdPrecio, Articulos.fcArtDes,  PedidosLin.fiLinea, PedidosLin.fiSubLinea, PedidosLin.fiOfeTip, PedidosLin.fiPrETipo FROM PedidosLin, Articulos  WHERE PedidosLin.fcPed = '" + cCabPed.getString(0) + "' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d", cCabPed.getInt(1)) + " AND PedidosLin.fcSer = '" + cCabPed.getString(2) + "' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d", cCabPed.getInt(3)) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%d",cCabPed.getInt(4)) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",cCabPed.getFloat(5)).replace(",", ".") + "\tAND Articulos.fcArtCodigo = PedidosLin.fcArticulo \tAND PedidosLin.fiPress = Articulos.fiArtPrese \tAND PedidosLin.fiSubLinea = 0  ORDER BY fiLinea, fiSubLinea ";
                        } else {
                            sqlqueryLin= "SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fdCan, PedidosLin.fiUnd, PedidosLin.fcRecu, PedidosLin.fcDesc, PedidosLin.fiDiv, PedidosLin.fiFam, PedidosLin.fiSf, PedidosLin.fcTipArt,  PedidosLin.fdMulti, PedidosLin.fdUCom, PedidosLin.fdULog, PedidosLin.fdUAlm,PedidosLin.fdPrecio, Articulos.fcArtDes,  PedidosLin.fiLinea, PedidosLin.fiSubLinea, PedidosLin.fiOfeTip, PedidosLin.fiPrETipo FROM PedidosLin, Articulos  WHERE PedidosLin.fcPed = '" + cCabPed.getString(0) + "' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d", cCabPed.getInt(1)) + " AND PedidosLin.fcSer = '" + cCabPed.getString(2) + "' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d", cCabPed.getInt(3)) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%d",cCabPed.getInt(4)) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",cCabPed.getFloat(5)).replace(",", ".") + " AND PedidosLin.fcRecu = '" + pcRecu + "'\tAND Articulos.fcArtCodigo = PedidosLin.fcArticulo \tAND PedidosLin.fiPress = Articulos.fiArtPrese  ORDER BY fiLinea, fiSubLinea ";
                        }
                    }

                    // Lines are joined to Articulos on code and presentation, so a line with no
                    // matching article row is not returned.
                    cLinPed = db.rawQuery(sqlqueryLin, null);
                    if (cLinPed.moveToFirst()) {
                        do {
                            // Lines whose code is "***" are skipped. In a do-while, continue jumps
                            // to the moveToNext condition, so the loop still advances.
                            if(cLinPed.getString(0).trim().equals("***")) {
                                continue;
                            } else {

                                // Column 17 is fiSubLinea, so mofeTip is non-zero only for
                                // sub-lines. The "R" and "T" queries exclude sub-lines, so for
                                // those two filters the else branch always runs.
                                mofeTip = cLinPed.getInt(17);

                                if(mofeTip != 0) {
                                    // A sub-line is kept only if fiOfeTip (column 18) or fiPrETipo
                                    // (column 19) is 3 or 7, or fiPrETipo is 12.
                                    if((cLinPed.getInt(18) == 3 || cLinPed.getInt(18) == 7) || (cLinPed.getInt(19) == 3 || cLinPed.getInt(19) == 7) || cLinPed.getInt(19) == 12) {
                                        // A "D" header always counts, and a "V" header counts only
                                        // for a negative quantity. Example: a "V" line with fdCan
                                        // -4, fiUnd -4 and price 2.5 gives sales -4, units -4,
                                        // amount -10 and returns 0.
                                        if(piPedCabTipo.trim().equals("D") || (piPedCabTipo.trim().equals("V") && cLinPed.getFloat(2) < 0)) {
                                            pdVentas= 0;
                                            pdDevoluciones= 0;
                                            if(piPedCabTipo.trim().equals("V")) {
                                                if(cLinPed.getFloat(2) > 0) {
                                                    pdVentas= cLinPed.getFloat(2);
                                                    piDifUnd= cLinPed.getInt(3);
                                                    pdImporte= pdVentas * cLinPed.getFloat(14);
                                                } else {
                                                    pdVentas= cLinPed.getFloat(2);
                                                    piDifUnd= cLinPed.getInt(3);
                                                    pdImporte= pdVentas * cLinPed.getFloat(14);
                                                }
                                            } else {
                                                // Under a "D" header the quantity and units are
                                                // negated into the returns figures, e.g. fdCan 3 at
                                                // price 2 gives returns -3, units -3 and amount -6.
                                                pdDevoluciones= 0 - cLinPed.getFloat(2);
                                                piDifUnd= 0 - cLinPed.getInt(3);
                                                pdImporte= pdDevoluciones * cLinPed.getFloat(14);
                                            }

                                            // Each qualifying line gets the next id from
                                            // gestorTMPW. It is passed with code, presentation,
                                            // the Articulos description, sales, returns, family,
                                            // subfamily, division, article type, multiplier,
                                            // units, fdUCom, fdULog and amount.
                                            siguienteID= gestorTMPW.siguienteID();
                                            gestorTMPW.ActuW2(siguienteID, cLinPed.getString(0), cLinPed.getInt(1), cLinPed.getString(15), pdVentas, pdDevoluciones, cLinPed.getInt(7), cLinPed.getInt(8), cLinPed.getInt(6), cLinPed.getString(9), cLinPed.getFloat(10), piDifUnd, cLinPed.getFloat(11), cLinPed.getFloat(12), pdImporte);
                                        }
                                    }
                                } else {
                                    if(piPedCabTipo.trim().equals("D") || (piPedCabTipo.trim().equals("V") && cLinPed.getFloat(2) < 0)) {
                                        pdVentas= 0;
                                        pdDevoluciones= 0;
                                        if(piPedCabTipo.trim().equals("V")) {
                                            if(cLinPed.getFloat(2) > 0) {
                                                pdVentas= cLinPed.getFloat(2);
                                                piDifUnd= cLinPed.getInt(3);
                                                pdImporte= pdVentas * cLinPed.getFloat(14);
                                            } else {
                                                pdVentas= cLinPed.getFloat(2);
                                                piDifUnd= cLinPed.getInt(3);
                                                pdImporte= pdVentas * cLinPed.getFloat(14);
                                            }
                                        } else {
                                            pdDevoluciones= 0 - cLinPed.getFloat(2);
                                            piDifUnd= 0 - cLinPed.getInt(3);
                                            pdImporte= pdDevoluciones * cLinPed.getFloat(14);
                                        }

                                        siguienteID= gestorTMPW.siguienteID();
                                        gestorTMPW.ActuW2(siguienteID, cLinPed.getString(0), cLinPed.getInt(1), cLinPed.getString(15), pdVentas, pdDevoluciones, cLinPed.getInt(7), cLinPed.getInt(8), cLinPed.getInt(6), cLinPed.getString(9), cLinPed.getFloat(10), piDifUnd, cLinPed.getFloat(11), cLinPed.getFloat(12), pdImporte);
                                    }
                                }
                            }
                        } while (cLinPed.moveToNext());
                    }
                    // Each line cursor is closed before the next header runs its own query.
                    cLinPed.close();
                } while (cCabPed.moveToNext());
            }
            // The header cursor is closed before TmpW is read back.
            cCabPed.close();

            // TmpW is read in family, subfamily and code order, and siguien numbers the TmpImp
            // rows in that same sequence.
            cTMPW= db.rawQuery("SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod", null);
            if (cTMPW.moveToFirst()) {
                do {
                        pcCodigo = cTMPW.getString(0).trim();

                        piPresenta= cTMPW.getInt(1);
                        pcDescripcion = cTMPW.getString(2).trim();

                        // The net quantity is the sales column plus the returns column.
                        pdCantidad= cTMPW.getFloat(3) + cTMPW.getFloat(4);//aqui sacaremos la linea
                        pcTipo = cTMPW.getString(8).trim();
                        pdUAlm = cTMPW.getFloat(13);
                        // pdUMed is fdWMult (column 9), the divisor that splits the quantity into
                        // boxes and remaining units.
                        pdUMed = cTMPW.getFloat(9);

                    // Type "2" rows show no boxes and take units straight from fiWUnd. Other types
                    // split the quantity by the multiplier, and a zero multiplier sets both boxes
                    // and units to zero instead of dividing.
                    if(pcTipo.trim().equals("2")) {
                        pdBultos = 0;
                        pdResto = cTMPW.getInt(10);
                    } else {
                        if(pdUMed!=0) {
                            int mVal= 0;
                            // The sign is removed before dividing and restored afterwards, so
                            // boxes and units share the quantity's sign. Example: quantity -25
                            // with multiplier 12 gives 25/12 truncated to 2 boxes and 25 % 12 = 1
                            // unit, then -2 boxes, -1 unit and quantity -25 again.
                            if(pdCantidad < 0) {
                                mVal= 1;
                                pdCantidad= 0 - pdCantidad;
                            }

                            pdBultos= TruncaENT(pdCantidad / pdUMed);// TRUNCA EL NUMERO (por eso hemos llamado a una funcion para q nos lo trunque
                            pdResto = ( pdCantidad % pdUMed);
                            if(mVal==1) {
                                pdResto= 0 - pdResto;
                                pdCantidad= 0 - pdCantidad;
                                pdBultos= 0 - pdBultos;
                            }
                        } else {
                            pdBultos = 0;
                            pdResto = 0;
                        }
                    }

                    // Zero boxes print as four blanks and zero units as eight blanks. Otherwise
                    // boxes go through MdShared.Redondea with 0 decimals and are padded to four
                    // characters with %4s.
                    if(pdBultos == 0) {
                        pcCaja= "    ";
                    } else {
                        float pdRedondeo= MdShared.Redondea(pdBultos,0);
                        pcCaja= String.format(Locale.getDefault(),"%4s",pdRedondeo);
                    }

                    if(pdResto==0) {
                        pcUnidades= "        ";
                    } else {
                        // Units are always formatted with two decimals, while the total quantity
                        // below uses piDeciCan.
                        pcUnidades= MdShared.fFormataVer(pdResto, 2 );
                    }

                    pcCantidad= MdShared.fFormataVer(pdCantidad, piDeciCan);

                    // The warehouse value comes from fdWUndAlm, formatted with piDeciPre decimals,
                    // with any comma turned into a dot.
                    pcAlmacen= MdShared.fFormataVer(pdUAlm, piDeciPre).replace(",", ".");

                    // siguien numbers the TmpImp rows from 1, and the presentation is zero-padded
                    // to three digits, e.g. 5 becomes "005".
                    siguien++;
                    gestorIMP.GrabaTmp("N", siguien, "", "", pcCodigo, String.format(Locale.getDefault(),"%03d",piPresenta), pcDescripcion, pcCaja, pcUnidades, pcCantidad, pcAlmacen, "", "", 0);

                } while (cTMPW.moveToNext());
            }
            cTMPW.close();
            // The list view is refilled only after TmpImp is complete.
            LlenaListView();
        }
        catch(Exception e)
        {
            Aviso(e.getMessage());
        }
    }

    /**
     * Performs the same rebuild as CargaART over PEDIMPCAB and PEDIMPLIN, ordering headers by
     * fcPicFecha alone and retitling the screen. Its line query selects no sub-line or offer
     * columns, so every non-"***" line that meets the "D"/"V" rule is added without an offer-type
     * test.
     */
    private void CargaARTTeleventa(String pcRecu) {
        Cursor cTMPW= null;
        Cursor cCabPed=null;
        Cursor cLinPed=null;
        String pcCodigo;
        String pcDescripcion;
        float pdCantidad;
        String pcTipo;
        float  pdUAlm;

        int siguienteID;
        String pcAlmacen;
        float pdVentas, pdDevoluciones;
        float pdResto, pdBultos;

        String pcUnidades;
        String pcCaja;
        String pcCantidad;
        float pdImporte, pdUMed;
        int piDifUnd;

        int siguien = 0, piPresenta = 0;

        try
        {
            this.setTitle("Articulos a Devolver");

            // Both scratch tables are emptied before the rebuild, so rows from the previous filter
            // do not remain.
            db.delete ("TmpImp", null, null);
            gestorTMPW.Acerado();//vacia el contenido de la BD TMPW

            String sqlqueryCab = "SELECT fcPicPed, fiPicEje, fcPicSerie, fiPicCentro, fiPicTermi, fdPicNumero,"
                    + " fcPicDos,  fcPicTipoDoc FROM PEDIMPCAB ORDER BY fcPicFecha";
            cCabPed = db.rawQuery (sqlqueryCab, null);
            if (cCabPed.moveToFirst()) {
                do {
                    // Here the document type is column 7, because this header query selects eight
                    // columns.
                    String piPedCabTipo = cCabPed.getString(7);

                    //REALIZAMOS CONSULTA DE LINEAS
                    String sqlqueryLin= "";
                    if(pcRecu.trim().equals("R")) {
                        sqlqueryLin = "SELECT PEDIMPLIN.fcPilArticulo, PEDIMPLIN.fiPilPress, PEDIMPLIN.fdPilCan, PEDIMPLIN.fiPilUnd,"
                                + " PEDIMPLIN.fcPilRecu, PEDIMPLIN.fcPilDesc, PEDIMPLIN.fiPilDiv, PEDIMPLIN.fiPilFam, PEDIMPLIN.fiPilSf,"
                                + " PEDIMPLIN.fcPilTipArt, PEDIMPLIN.fdPilMulti, PEDIMPLIN.fdPilUCom, PEDIMPLIN.fdPilULog, PEDIMPLIN.fdPilUAlm,"
                                + "PEDIMPLIN.fdPilPrecio, Articulos.fcArtDes "
                                + " FROM PEDIMPLIN, Articulos "
                                + " WHERE PEDIMPLIN.fcPilPed = '" + cCabPed.getString(0) + "'"
                                + " AND PEDIMPLIN.fiPilEje = " + String.format(Locale.getDefault(),"%04d", cCabPed.getInt(1))
                                + " AND PEDIMPLIN.fcPilSer = '" + cCabPed.getString(2) + "'"
                                + " AND PEDIMPLIN.fiPilCen = " + String.format(Locale.getDefault(),"%d", cCabPed.getInt(3))
                                + " AND PEDIMPLIN.fiPilTer = " + String.format(Locale.getDefault(),"%d",cCabPed.getInt(4))
                                + " AND PEDIMPLIN.fdPilNum = " + String.format(Locale.getDefault(),"%f",cCabPed.getFloat(5)).replace(",", ".")
                                + " AND PEDIMPLIN.fcPilRecu = '" + pcRecu + "'"
                                + "\tAND Articulos.fcArtCodigo = PEDIMPLIN.fcPilArticulo "
                                + "\tAND PEDIMPLIN.fiPilPress = Articulos.fiArtPrese "
                                + "\tAND PEDIMPLIN.fiPilSubLinea = 0   ORDER BY fiPilLinea, fiPilSubLinea ";
                    } else {
                        if(pcRecu.trim().equals("T")) {
                            sqlqueryLin= "SELECT PEDIMPLIN.fcPilArticulo, PEDIMPLIN.fiPilPress, PEDIMPLIN.fdPilCan, PEDIMPLIN.fiPilUnd,"
                                    + " PEDIMPLIN.fcPilRecu, PEDIMPLIN.fcPilDesc, PEDIMPLIN.fiPilDiv, PEDIMPLIN.fiPilFam, PEDIMPLIN.fiPilSf,"
                                    + " PEDIMPLIN.fcPilTipArt, PEDIMPLIN.fdPilMulti, PEDIMPLIN.fdPilUCom, PEDIMPLIN.fdPilULog, PEDIMPLIN.fdPilUAlm,"
                                    + "PEDIMPLIN.fdPilPrecio, Articulos.fcArtDes "
                                    + " FROM PEDIMPLIN, Articulos "
                                    + " WHERE PEDIMPLIN.fcPilPed = '" + cCabPed.getString(0) + "'"
                                    + " AND PEDIMPLIN.fiPilEje = " + String.format(Locale.getDefault(),"%04d", cCabPed.getInt(1))
                                    + " AND PEDIMPLIN.fcPilSer = '" + cCabPed.getString(2) + "'"
                                    + " AND PEDIMPLIN.fiPilCen = " + String.format(Locale.getDefault(),"%d", cCabPed.getInt(3))
                                    + " AND PEDIMPLIN.fiPilTer = " + String.format(Locale.getDefault(),"%d",cCabPed.getInt(4))
                                    + " AND PEDIMPLIN.fdPilNum = " + String.format(Locale.getDefault(),"%f",cCabPed.getFloat(5)).replace(",", ".")
                                    + "\tAND Articulos.fcArtCodigo = PEDIMPLIN.fcPilArticulo "
                                    + "\tAND PEDIMPLIN.fiPilPress = Articulos.fiArtPrese "
                                    + "\tAND PEDIMPLIN.fiPilSubLinea = 0  ORDER BY fiPilLinea, fiPilSubLinea ";
                        } else {
                            sqlqueryLin= "SELECT PEDIMPLIN.fcPilArticulo, PEDIMPLIN.fiPilPress, PEDIMPLIN.fdPilCan, PEDIMPLIN.fiPilUnd,"
                                    + " PEDIMPLIN.fcPilRecu, PEDIMPLIN.fcPilDesc, PEDIMPLIN.fiPilDiv, PEDIMPLIN.fiPilFam, PEDIMPLIN.fiPilSf,"
                                    + " PEDIMPLIN.fcPilTipArt, PEDIMPLIN.fdPilMulti, PEDIMPLIN.fdPilUCom, PEDIMPLIN.fdPilULog, PEDIMPLIN.fdPilUAlm,"
                                    + "PEDIMPLIN.fdPilPrecio, Articulos.fcArtDes "
                                    + " FROM PEDIMPLIN, Articulos "
                                    + " WHERE PEDIMPLIN.fcPilPed = '" + cCabPed.getString(0) + "'"
                                    + " AND PEDIMPLIN.fiPilEje = " + String.format(Locale.getDefault(),"%04d", cCabPed.getInt(1))
                                    + " AND PEDIMPLIN.fcPilSer = '" + cCabPed.getString(2) + "'"
                                    + " AND PEDIMPLIN.fiPilCen = " + String.format(Locale.getDefault(),"%d", cCabPed.getInt(3))
                                    + " AND PEDIMPLIN.fiPilTer = " + String.format(Locale.getDefault(),"%d",cCabPed.getInt(4))
                                    + " AND PEDIMPLIN.fdPilNum = " + String.format(Locale.getDefault(),"%f",cCabPed.getFloat(5)).replace(",", ".")
                                    + " AND PEDIMPLIN.fcPilRecu = '" + pcRecu + "'"
                                    + "\tAND Articulos.fcArtCodigo = PEDIMPLIN.fcPilArticulo "
                                    + "\tAND PEDIMPLIN.fiPilPress = Articulos.fiArtPrese "
                                    + " ORDER BY fiPilLinea, fiPilSubLinea ";
                        }
                    }

                    cLinPed = db.rawQuery(sqlqueryLin, null);
                    if (cLinPed.moveToFirst()) {
                        do {
                            // continue in this do-while still reaches moveToNext, so the "***"
                            // line is skipped and the loop advances.
                            if(cLinPed.getString(0).trim().equals("***")) {
                                continue;
                            }

                            // Same rule as CargaART: "D" headers always count, and "V" headers
                            // count only for a negative quantity. Returns under "D" are negated,
                            // and the amount is quantity times fdPilPrecio.
                            if(piPedCabTipo.trim().equals("D") || (piPedCabTipo.trim().equals("V") && cLinPed.getFloat(2) < 0)) {
                                pdVentas= 0;
                                pdDevoluciones= 0;
                                if(piPedCabTipo.trim().equals("V")) {
                                    if(cLinPed.getFloat(2) > 0) {
                                        pdVentas= cLinPed.getFloat(2);
                                        piDifUnd= cLinPed.getInt(3);
                                        pdImporte= pdVentas * cLinPed.getFloat(14);
                                    } else {
                                        pdVentas= cLinPed.getFloat(2);
                                        piDifUnd= cLinPed.getInt(3);
                                        pdImporte= pdVentas * cLinPed.getFloat(14);
                                    }
                                } else {
                                    pdDevoluciones= 0 - cLinPed.getFloat(2);
                                    piDifUnd= 0 - cLinPed.getInt(3);
                                    pdImporte= pdDevoluciones * cLinPed.getFloat(14);
                                }

                                // Each line gets the next id from gestorTMPW and is written with
                                // the same argument order CargaART uses.
                                siguienteID= gestorTMPW.siguienteID();
                                gestorTMPW.ActuW2(siguienteID, cLinPed.getString(0), cLinPed.getInt(1), cLinPed.getString(15), pdVentas,
                                        pdDevoluciones, cLinPed.getInt(7), cLinPed.getInt(8), cLinPed.getInt(6), cLinPed.getString(9),
                                        cLinPed.getFloat(10),piDifUnd, cLinPed.getFloat(11), cLinPed.getFloat(12), pdImporte);
                            }
                        } while (cLinPed.moveToNext());
                    }
                    cLinPed.close();
                } while (cCabPed.moveToNext());
            }
            cCabPed.close();

            //GRABAMOS IMPRESION
            cTMPW= db.rawQuery("SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam,"
                    + " fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm"
                    + " FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod", null);
            // TmpW rows are converted with the same box, unit, quantity and value formatting as in
            // CargaART.
            if (cTMPW.moveToFirst()) {
                do {
                    pcCodigo = cTMPW.getString(0).trim();
                    piPresenta= cTMPW.getInt(1);
                    pcDescripcion = cTMPW.getString(2).trim();

                    //COLOCAMOS LA LINEA DE IMPRESION
                    pdCantidad= cTMPW.getFloat(3) + cTMPW.getFloat(4);//aqui sacaremos la linea
                    pcTipo = cTMPW.getString(8).trim();
                    pdUAlm = cTMPW.getFloat(13);
                    pdUMed = cTMPW.getFloat(9);

                    // Type "2" takes units straight from fiWUnd. Other types split by the
                    // multiplier with the sign handled as in CargaART, e.g. -25 by 12 gives -2
                    // boxes and -1 unit.
                    if(pcTipo.trim().equals("2")) {
                        pdBultos = 0;
                        pdResto = cTMPW.getInt(10);
                    } else {
                        if(pdUMed!=0) {
                            int mVal= 0;
                            if(pdCantidad < 0) {
                                mVal= 1;
                                pdCantidad= 0 - pdCantidad;
                            }

                            pdBultos= TruncaENT(pdCantidad / pdUMed);// TRUNCA EL NUMERO (por eso hemos llamado a una funcion para q nos lo trunque
                            pdResto = ( pdCantidad % pdUMed);
                            if(mVal==1) {
                                pdResto= 0 - pdResto;
                                pdCantidad= 0 - pdCantidad;
                                pdBultos= 0 - pdBultos;
                            }
                        } else {
                            pdBultos = 0;
                            pdResto = 0;
                        }
                    }

                    if(pdBultos == 0) {
                        pcCaja= "    ";
                    } else {
                        float pdRedondeo= MdShared.Redondea(pdBultos,0);
                        pcCaja= String.format(Locale.getDefault(),"%4s",pdRedondeo);
                    }

                    if(pdResto==0) {
                        pcUnidades= "        ";
                    } else {
                        pcUnidades= MdShared.fFormataVer(pdResto, 2 );
                    }

                    pcCantidad= MdShared.fFormataVer(pdCantidad, piDeciCan);

                    pcAlmacen= MdShared.fFormataVer(pdUAlm, piDeciPre).replace(",", ".");

                    // TmpImp rows are numbered from 1 in TmpW order, with the presentation padded
                    // to three digits.
                    siguien++;
                    gestorIMP.GrabaTmp("N", siguien, "", "", pcCodigo, String.format(Locale.getDefault(),"%03d",piPresenta),
                            pcDescripcion, pcCaja, pcUnidades, pcCantidad, pcAlmacen, "", "", 0);
                } while (cTMPW.moveToNext());
            }
            cTMPW.close();
            LlenaListView();
        }
        catch(Exception e)
        {
            Aviso(e.getMessage());
        }
    }

    /**
     * Rebuilds Lista_Art from every TmpImp row. Columns 0–2 and the quantity from column 5 are
     * passed to gestorArt.leeArticulos, and the resulting bean is added to the list. Column 6 is
     * added to a running total, rounded to piDeciPre decimals after each row, and the total is
     * shown in ettotal.
     */
    private void LlenaListView() {
        Lista_Art.clear();
        Cursor cImpresion = db.rawQuery("SELECT fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7"
                + " FROM TMPIMP", null);
        float pdSuma= 0;

        if (cImpresion.moveToFirst()) {
            do {
                String pcFamilia = cImpresion.getString(0);
                String pcSubf = cImpresion.getString(1).trim();
                String pcCodigo = cImpresion.getString(2);
                // Column 5 goes through StringTofloat, so commas and blanks are accepted and
                // unparseable text counts as 0.
                float  pdCanti = StringTofloat(cImpresion.getString(5));
                // Column 6 goes straight to Float.parseFloat, so non-numeric text throws here. The
                // exception reaches the catch in the calling loader, which shows its message.
                pdSuma= MdShared.Redondea(pdSuma + Float.parseFloat(cImpresion.getString(6)),piDeciPre);
                oArticulo = gestorArt.leeArticulos(pcFamilia, pcSubf, pcCodigo, pdCanti);
                Lista_Art.add(oArticulo);
            } while(cImpresion.moveToNext());
        }
        cImpresion.close();
        // A new adapter is created over the refilled list on every rebuild, using the quantity
        // decimals and the five flags from oGeneral.
        adapArtVend = new ArtVendidosAdapter(this, Lista_Art, oGeneral.getDeciCan(),
                oGeneral.getAgAlm(), oGeneral.getAgBas(), oGeneral.getAgLog(), oGeneral.getAgCom(), oGeneral.getAgCsm());
        listArt.setAdapter(adapArtVend);
        ettotal.setText(String.valueOf(pdSuma));
    }

    /**
     * Trims the text and turns commas into dots before parsing, e.g. " 3,50" gives 3.5.
     * Unparseable text yields 0 instead of throwing.
     */
    private float StringTofloat(String stg )
    {
        float fRet = 0;

        try { fRet = Float.parseFloat ( stg.trim().replace(",", ".")  ); }
        catch ( NumberFormatException excn ) { fRet = 0; }

        return fRet;
    }

    /**
     * Shows the message in a dialog that cannot be cancelled by back or outside touch and has a
     * single "Aceptar" button. show() returns at once, so the caller keeps running after the
     * dialog appears.
     */
    public void Aviso(String mensaje)
    {
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Madinsa)");
        builder.setMessage(mensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog alert= builder.create();
        alert.show();
    }

    /**
     * Creates the GestorBD helper and opens a writable database into db. Any exception is reported
     * as false, and onCreate then shows "No existe BD".
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true only when leeGeneral returns a non-null record without throwing. It needs
     * gestorGEN, so it must run after CargaGestores.
     */
    private boolean CargaGenerales() {
        boolean plDatos= false;
        try {
            oGeneral = gestorGEN.leeGeneral();
            if(oGeneral != null) {
                plDatos= true;
            } else  {
                plDatos= false;
            }
        } catch (Exception e) {
            plDatos= false;
        }

        return plDatos;
    }

    /**
     * Creates all five gestors over the same db, so every table operation in this screen goes
     * through one connection.
     */
    private boolean CargaGestores() {
        boolean plDatos= false;

        try
        {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorIMP = new GestorTmpImp(db);
            gestorTMPW = new GestorTmpW(db);
            gestorArt= new GestorArt(db);
            plDatos= true;
        } catch(Exception e) {
            plDatos= false;
        }

        return plDatos;
    }

    /**
     * Looks up the agent with the code from oGeneral, so it must run after CargaGenerales. A null
     * result or an exception returns false.
     */
    private boolean CargaAgente() {
        boolean plDatos=false;
        try {
            oAgente= gestorAGE.leeAgente(oGeneral.getAge());
            if(oAgente!=null) {
                plDatos= true;
            } else {
                plDatos= false;
            }
        } catch (Exception e) {
            plDatos= false;
        }
        return plDatos;
    }

    /**
     * Reads the saved article fields with empty or zero defaults, then sets "OpcArt" to "Dev" with
     * commit, which writes synchronously. pcOpcionART keeps the earlier value, so onCreate can
     * tell whether "Dev" was already set before this start.
     */
    public void leeParametros() {
        prefe = this.getSharedPreferences("parametros", MODE_PRIVATE);
        pcOpcionART = prefe.getString("OpcArt", "");
        pcCodigo= prefe.getString("pcCodigo", "");
        piPrese= prefe.getInt("piPrese", 0);
        pcDescripcion= prefe.getString("pcDescripcion", "");
        pcTipArt= prefe.getString("pcTipArt", "");
        pcMed= prefe.getString("pcMed", "");
        piAgAlm= prefe.getInt("piAgAlm", 0);
        piAgBas= prefe.getInt("piAgBas", 0);
        piagLog= prefe.getInt("piagLog", 0);
        piAgCom= prefe.getInt("piAgCom", 0);
        piAgCsm= prefe.getInt("piAgCsm", 0);
        pdSumTam= prefe.getFloat("pdSumTam", 0);
        pdMult= prefe.getFloat("pdMult", 0);
        pdUndCsm= prefe.getFloat("pdUndCsm", 0);
        pdUndAlm= prefe.getFloat("pdUndAlm", 0);
        pdUndCom= prefe.getFloat("pdUndCom", 0);
        pdUndLog= prefe.getFloat("pdUndLog", 0);
        prefe.edit().putString("OpcArt", "Dev").commit();
    }

    /**
     * Casting to int drops the fraction toward zero, e.g. 2.9 gives 2 and -2.9 gives -2. Values
     * outside the int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
     */
    public float TruncaENT(float a)
    {
        a= (int)a;
        return a;
    }

    /**
     * Closes the helper that owns db. The null check covers the case where the GestorBD
     * constructor threw in AbrirBD and myBDAdapter was never assigned.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myBDAdapter != null) {
            myBDAdapter.close();
        }
    }
}
