/*
 * Sends documents stored in the local SQLite database to a remote web service, one document per
 * round trip, and then keeps going through the ones still pending. onCreate reads the intent
 * extras, opens the database, loads the general settings and the shared preferences, then starts
 * either EnviosPendientes or EnviosPendientesTOT depending on the calling screen. Those methods
 * pick one unsent row from PEDIDOSCAB and pass its key to CargaDatos. CargaDatos turns the header,
 * line, traceability, VAT and container rows into fixed-width text records and hands them to
 * WSRecibeDocu. The callbacks mark the result and either start the next round or show a closing
 * dialog; for invoices with the flag at character 40 of getcVar2 set to "1", WSTBAIGenCodigoTBAI
 * runs first and RespuestaOk continues the loop.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.WeService.WSRecibeDocu;
import quaritix.WeService.WSTBAIGenCodigoTBAI;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorPedCAB;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.TmpRegistros;

/**
 * Implements both web-service callback interfaces, so each background task reports back to this
 * same instance; those callbacks drive the send loop instead of a loop in a single method.
 */
public class FrmCommOnline extends Activity implements WSRecibeDocu.AsyncResponse, WSTBAIGenCodigoTBAI.interRespuesta {
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private GestorGeneral gestorGEN;
    private GestorPedCAB gestorPedCAB;
    /**
     * Rebuilt from scratch on each CargaDatos call and handed whole to WSRecibeDocu; each entry is
     * one fixed-width record tagged 1 to 5 by the table it came from.
     */
    ArrayList<TmpRegistros> Lista_TmpRegistros;
    /**
     * Progress dialog for the document send; it is dismissed and reconfigured before each round,
     * and the callbacks dismiss it.
     */
    private ProgressDialog progress;
    /**
     * Separate progress dialog shown only while WSTBAIGenCodigoTBAI runs, so both steps can have
     * their own title.
     */
    private ProgressDialog progressTBAI;
    /**
     * Value of the "pcNuevo" extra; EnviosPendientes checks it against "NUEVO CLIE" before sending
     * the current document, so a null value fails there.
     */
    private String pcClienteNuevo = "";
    /**
     * Starts as the "pcDocDoc" extra, but EnviosPendientesTOT overwrites it with the type of the
     * row it picked; processFinishWS then uses it to decide whether the WSTBAIGenCodigoTBAI step
     * runs.
     */
    private String pcDocDoc = "";

    //Recibidas
    private String pcShURL;
    private String pcPantalla;
    private String pcPedido;
    private String pcSer;
    private int piEje;
    private int piCen;
    private int piTer;
    /**
     * Number of the document that opened the screen; EnviosPendientes uses it as the upper bound
     * (fdNumero < pdNum), and the callbacks pass this field rather than their own pdNum parameter.
     */
    private float pdNum;
    /**
     * Passed unchanged to WSRecibeDocu with every document sent, including older pending ones.
     */
    private boolean plModifi = false;

    /**
     * The four values below come from the "parametros" preferences in leeParametros; empresa,
     * delegacion and emisor go through Integer.parseInt, so an empty preference throws
     * NumberFormatException where they are parsed.
     */
    private String pcShLicencia;
    private String pcShEmisor;
    private String pcShEmpresa;
    private String pcShDelegacion;

    private General oGeneral;

    /**
     * One dialog at a time: DialogoAviso dismisses any earlier one before it builds the next.
     */
    private Dialog customDialogAviso = null;
    SharedPreferences prefe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: the gestores need the open database, and every send path reads
        // oGeneral. If AbrirBD or CargaGenerales fails, nothing is sent and the screen stays open
        // with no dialog.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pantalla_frmcommonline);

        progress = new ProgressDialog(this);
        progressTBAI = new ProgressDialog(this);

        // getExtras returns null when the intent has no extras, so the caller must always supply
        // them; the extras read below follow from that.
        Bundle bundle = this.getIntent().getExtras();
        // This URL is replaced by the one leeParametros builds from the preferences before
        // anything is sent.
        pcShURL = bundle.getString("pcShURL");
        pcPantalla = bundle.getString("pcPantalla");
        pcPedido = bundle.getString("pcPedido");
        pcSer = bundle.getString("pcSer");
        piEje = bundle.getInt("piEje");
        piCen = bundle.getInt("piCen");
        piTer = bundle.getInt("piTer");
        pdNum = bundle.getFloat("pdNum");
        plModifi = bundle.getBoolean("plModifi");
        pcClienteNuevo = bundle.getString("pcNuevo");
        pcDocDoc = bundle.getString("pcDocDoc");

        if (AbrirBD()) {
            CargaGestores();
            if (CargaGenerales()) {
                leeParametros();

                 // Coming from FrmDocRecogidos, every pending document of any allowed type is
                 // sent; otherwise only those older than the current number and of its type, then
                 // the current one.
                 if (pcPantalla.trim().equals("FrmDocRecogidos")){ //Si es de recogidos existe el parametro para mandar todos los docuemntos a la vez
                     EnviosPendientesTOT();
                 } else {
                     EnviosPendientes(pdNum);
                 }
             }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the handle opened in AbrirBD; the gestores share it, so none of them can be used
        // after this.
        if (this.db != null) {
            this.db.close();
        }
        super.onDestroy();
    }

    //---------------------------------------------------------------------------------------
    @Override
    public void processFinishWS(String output, String pcSer, int piEje, int piCen, int piTer, float pdNum, boolean Ultimo) {
        // The parameters hide the fields of the same name: they identify the document that was
        // just sent, while this.pdNum is still the number from the intent. If getcVar2 is shorter
        // than 41 characters, substring throws, and the empty catch at the end means nothing is
        // marked and no dialog appears.
        try {
            // Character 40 of getcVar2 set to "1", together with a document type of "Factura",
            // sends the document through the signing step. In that branch the send is marked at
            // once whatever the value of Ultimo; Ultimo is then passed on, and RespuestaOk uses it
            // to decide what comes next.
            if (oGeneral.getcVar2().substring(40,41).equals("1") && pcDocDoc.trim().equals("Factura")){ //TBAI
                progress.dismiss();

                //MARCAR COMO ENVIADO
                gestorPedCAB.MarcarEnviada(output,piEje,pcSer,piCen,piTer,pdNum);

                //ENVIAR A GENERAR EL TICKET
                //Cargar el progress de firma del tbai
                if (progressTBAI.isShowing()) progressTBAI.dismiss();
                progressTBAI.setTitle("Firmando Fichero....");
                progressTBAI.setMessage("Por favor espere.......");
                progressTBAI.setCancelable(false);
                progressTBAI.setIndeterminate(true);
                progressTBAI.show();
                //Invocar a la clase de generar codigo tbai
                WSTBAIGenCodigoTBAI WS = new WSTBAIGenCodigoTBAI(Integer.parseInt(pcShEmpresa),Integer.parseInt(pcShDelegacion),oGeneral.getEje(),pcSer,
                piCen,piTer,pdNum,pcShURL,this,Ultimo);
                // RespuestaTBAI is pointed at this activity before execute so that RespuestaOk or
                // RespuestaError receives the result.
                WS.RespuestaTBAI = this;
                WS.execute();

            } else {
                // Ultimo true means the sent document was chosen from the pending query, so the
                // same query runs again to look for the next one. The row is marked first, and the
                // query runs only after that.
                if (Ultimo) {
                    //MARCAR COMO ENVIADO
                    progress.dismiss();

                    gestorPedCAB.MarcarEnviada(output, piEje, pcSer, piCen, piTer, pdNum);
                    if (pcPantalla.trim().equals("FrmDocRecogidos")){ //Si es de recogidos existe el parametro para mandar todos los docuemntos a la vez
                        EnviosPendientesTOT();
                    } else {
                        EnviosPendientes(this.pdNum);
                    }
                } else {
                    // Ultimo false means this was the last document of the run; the dialog's
                    // Aceptar closes the activity because plCierra is true.
                    progress.dismiss();

                    DialogoAviso("AVISO", "DOCUMENTO ENVIADO", "", true);
                    //MARCAR COMO ENVIADO
                    gestorPedCAB.MarcarEnviada(output, piEje, pcSer, piCen, piTer, pdNum);
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void processFinishErrorWS(String output, String pcPedido, String pcSer, int piEje, int piCen, int piTer, float pdNum) {
        // On error the document is marked as not sent and the closing dialog stops the loop;
        // documents still pending are left for a later run.
        progress.dismiss();

        DialogoAviso("ERROR",output,"", true);
        //Marcamos el que estaba como no enviado
        gestorPedCAB.MarcarNOEnviada(pcPedido, piEje, pcSer, piCen, piTer, pdNum);
    }
    //---------------------------------------------------------------------------------------

    //------------------------PROCESO DE ENVIO DE COMUNICACIONES------------------------------
    private void CargaDatos (String pcPedido, int piEje, String pcSer, int piCen, int piTer, float pdNum, boolean Ultimo) {
        if (oGeneral.getPlus().substring(9,10).trim().equals("1")) { //Pedido de la central
            oGeneral.getAlm();
        } else {
             if (oGeneral.getPlus().substring(9,10).trim().equals("2")) {//Pedido de la delegacion
             }
        }
        // Licence code built from one padded character of getSelCli plus the agent and year as
        // zero-padded three-digit numbers; for example agent 7 and year 24 give "007" and "024".
        // %03d pads but does not cut, so a year of 2024 adds four digits.
        String pcLic = MdShared.LPAD(oGeneral.getSelCli(),1) +
                String.format(Locale.getDefault(), "%03d", oGeneral.getAge()) +
                String.format(Locale.getDefault(), "%03d", oGeneral.getEje());

        //CABECERO
        try {
            // A new list each call means records from the document sent in the previous round are
            // never carried into this one.
            Lista_TmpRegistros = new ArrayList<>();

            // Pedido and series are bound as parameters; the numbers are formatted into the SQL.
            // "%f" uses the default locale, so 15.0 can come out as "15,000000", and the replace
            // turns it into "15.000000" so SQLite reads it as one number.
            String cSql = "SELECT * FROM PedidosCab WHERE PedidosCab.fcPedido = ? AND PedidosCab.fiEje = " + String.format(Locale.getDefault(), "%04d", piEje) + " AND PedidosCab.fcSerie = ?"
                    + " AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(), "%d", piCen) + " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(), "%02d", piTer) + " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(), "%f", pdNum).replace(",", ".");

            // Column positions used below assume the column order of SELECT * on this table;
            // adding or moving a column in the schema shifts every field of the record.
            Cursor c = this.db.rawQuery(cSql, new String[]{pcPedido, pcSer});
            try {
            if (c.moveToFirst()) {
                do {
                    TmpRegistros tmpRegistros;
                    // The 12-character value "Nota Entrega" is shortened to the nine characters of
                    // "N.Entrega" so it fits the 10-character slot it is padded to below.
                    String cCampo31cab = c.getString(8);
                    if (cCampo31cab.trim().equals("Nota Entrega")){
                        cCampo31cab="N.Entrega";
                    }
                    // Rows whose pedido column is blank are skipped and produce no record.
                    if (!c.getString(1).trim().equals("")) {
                        String lineaScript = "";
                        // Builds one fixed-width header record in column order: text goes through
                        // RPAD or LPAD to a fixed width, integers through zero-padded formats such
                        // as %04d, and decimals through DASENV with the number of decimals given.
                        // The receiver depends on this position-based layout, so changing one
                        // width shifts every later field. Column 95 is not written.
                        lineaScript += MdShared.RPAD(c.getString(1), 40) + String.format(Locale.getDefault(), "%04d", c.getInt(2)) + MdShared.RPAD(c.getString(3), 2) + String.format(Locale.getDefault(), "%03d", c.getInt(4)) + String.format(Locale.getDefault(), "%02d", c.getInt(5)) +
                                MdShared.DASENV(c.getFloat(6), 0) + MdShared.RPAD(c.getString(7), 1) + MdShared.RPAD(cCampo31cab, 10) + MdShared.RPAD(c.getString(9), 1) + MdShared.LPAD(c.getString(10), 10) + String.format(Locale.getDefault(), "%03d", c.getInt(11))
                                + MdShared.LPAD(c.getString(12), 10) + MdShared.LPAD(c.getString(13), 10) + MdShared.RPAD(MdShared.Filtro(c.getString(14)), 50) + MdShared.RPAD(MdShared.Filtro(c.getString(15)), 40) + MdShared.RPAD(MdShared.Filtro(c.getString(16)), 40) + MdShared.RPAD(c.getString(17), 20)
                                + MdShared.DASENV(c.getFloat(18), 2) + MdShared.DASENV(c.getFloat(19), 2) + MdShared.DASENV(c.getFloat(20), 2) + MdShared.RPAD(c.getString(21), 1) + MdShared.DASENV(c.getFloat(22), 2)
                                + MdShared.DASENV(c.getFloat(23), 2) + MdShared.DASENV(c.getFloat(24), 2) + MdShared.DASENV(c.getFloat(25), 2) + String.format(Locale.getDefault(), "%02d", c.getInt(26)) + MdShared.DASENV(c.getFloat(27), 2) + MdShared.DASENV(c.getFloat(28), 2) + String.format(Locale.getDefault(), "%02d", c.getInt(29))
                                + MdShared.DASENV(c.getFloat(30), 2) + MdShared.DASENV(c.getFloat(31), 2) + MdShared.DASENV(c.getFloat(32), 2) + MdShared.DASENV(c.getFloat(33), 2) + MdShared.DASENV(c.getFloat(34), 2) + MdShared.DASENV(c.getFloat(35), 2) + String.format(Locale.getDefault(), "%03d", c.getInt(36))
                                + String.format(Locale.getDefault(), "%03d", c.getInt(37)) + String.format(Locale.getDefault(), "%03d", c.getInt(38)) + String.format(Locale.getDefault(), "%03d", c.getInt(39)) + String.format(Locale.getDefault(), "%03d", c.getInt(40))
                                + String.format(Locale.getDefault(), "%03d", c.getInt(41)) + String.format(Locale.getDefault(), "%03d", c.getInt(42)) + MdShared.LPAD(c.getString(43), 3) + String.format(Locale.getDefault(), "%02d", c.getInt(44)) + String.format(Locale.getDefault(), "%02d", c.getInt(45))
                                + MdShared.RPAD(c.getString(46), 1) + MdShared.DASENV(c.getFloat(47), 2) + String.format(Locale.getDefault(), "%02d", c.getInt(48)) + String.format(Locale.getDefault(), "%01d", c.getInt(49)) + String.format(Locale.getDefault(), "%03d", c.getInt(50))
                                + MdShared.DASENV(c.getFloat(51), oGeneral.getDeciDto()) + MdShared.RPAD(c.getString(52), 1) + MdShared.RPAD(c.getString(53), 1) + String.format(Locale.getDefault(), "%03d", c.getInt(54))
                                + String.format(Locale.getDefault(), "%01d", c.getInt(55)) + String.format(Locale.getDefault(), "%03d", c.getInt(56)) + String.format(Locale.getDefault(), "%03d", c.getInt(57)) + MdShared.RPAD(c.getString(58), 2)
                                + MdShared.RPAD(MdShared.Filtro(c.getString(59)), 50)
                                + MdShared.RPAD(c.getString(60), 8) + MdShared.RPAD(c.getString(61), 6) + MdShared.RPAD(MdShared.Filtro(c.getString(62)), 30) + MdShared.RPAD(MdShared.Filtro(c.getString(63)), 30)
                                + MdShared.RPAD(MdShared.Filtro(c.getString(64)), 25) + String.format(Locale.getDefault(), "%02d", c.getInt(65)) + String.format(Locale.getDefault(), "%01d", c.getInt(66))
                                + MdShared.DASENV(c.getFloat(67), 2) + MdShared.DASENV(c.getFloat(68), 2) + MdShared.LPAD(c.getString(69), 1) + MdShared.DASENV(c.getFloat(70), 2) + String.format(Locale.getDefault(), "%02d", c.getInt(71))
                                + String.format(Locale.getDefault(), "%02d", c.getInt(72)) + String.format(Locale.getDefault(), "%02d", c.getInt(73)) + String.format(Locale.getDefault(), "%02d", c.getInt(74)) + MdShared.DASENV(c.getFloat(75), 2)
                                + MdShared.DASENV(c.getFloat(76), 2) + MdShared.LPAD(c.getString(77), 10) + MdShared.RPAD(c.getString(78), 15) + MdShared.RPAD(c.getString(79), 15) + MdShared.RPAD(c.getString(80), 15)
                                + MdShared.RPAD(c.getString(81), 8) + MdShared.LPAD(c.getString(82), 10) + MdShared.DASENV(c.getFloat(83), 2) + MdShared.DASENV(c.getFloat(84), 2) + MdShared.LPAD(c.getString(85), 1)
                                + MdShared.RPAD(c.getString(86), 1) + MdShared.RPAD(c.getString(87), 20) + MdShared.RPAD(c.getString(88), 20) + MdShared.RPAD(c.getString(89), 1) + MdShared.RPAD(c.getString(90), 1)
                                + MdShared.RPAD(MdShared.Filtro(c.getString(91)),160) + MdShared.DASENV(c.getFloat(92), 8) + MdShared.DASENV(c.getFloat(93), 8) + MdShared.RPAD(c.getString(94), 1)
                                + String.format(Locale.getDefault(), "%04d", c.getInt(96)) + MdShared.RPAD(c.getString(97), 2) + String.format(Locale.getDefault(), "%03d", c.getInt(98)) + MdShared.DASENV(c.getFloat(99), 0)
                                + MdShared.RPAD(c.getString(100), 40) + String.format(Locale.getDefault(), "%02d", c.getInt(101)) + MdShared.RPAD(c.getString(102), 10) + MdShared.DASENV(c.getFloat(103), oGeneral.getDeciDto())
                                + MdShared.RPAD(c.getString(104), 120) + MdShared.DASENV(c.getFloat(105), 2) + MdShared.DASENV(c.getFloat(106), 2) + MdShared.DASENV(c.getFloat(107), 2)
                                + MdShared.DASENV(c.getFloat(108), 2) + MdShared.DASENV(c.getFloat(109), 2) + MdShared.DASENV(c.getFloat(110), 2) + MdShared.DASENV(c.getFloat(111), 2) + MdShared.RPAD(c.getString(112), 15) + MdShared.RPAD(c.getString(113), 10);

                        // Header records carry the document key (year, series padded to 2, centre,
                        // terminal, number, pedido padded to 40) and zero for line and subline, as
                        // the sections without lines do.
                        tmpRegistros = new TmpRegistros(1, c.getInt(2), MdShared.RPAD(c.getString(3), 2), c.getInt(4), c.getInt(5), c.getFloat(6),
                                MdShared.RPAD(c.getString(1), 40), 0, 0, lineaScript);
                        Lista_TmpRegistros.add(tmpRegistros);
                    }
                } while (c.moveToNext());
            }
            } finally {
                // The finally closes the cursor even when building a record throws, before the
                // catch below shows its message.
                c.close();
            }
        } catch (Exception e) {
            // Aviso closes the activity when acknowledged, and the return keeps a partial document
            // from being sent.
            Aviso("Error", "ERROR AL LEER CABECERO");
            return;
        }
        //LINEAS
        try {
            // Lines are ordered by line and subline so the records reach the service in document
            // order.
            String cSql = "SELECT * FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piEje) + " AND PedidosLin.fcSer = ?"
                    + " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piCen) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", piTer) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdNum).replace(",", ".") + " ORDER BY fcPed, fiLinea, fiSubLinea";

            Cursor c = this.db.rawQuery(cSql, new String[]{pcPedido, pcSer});
            try {
            if (c.moveToFirst()) {
                do {
                    TmpRegistros tmpRegistros;

                    // Los textos largos se ajustan a 120 caracteres
                    String cCam93 = c.getString(92);
                    if (cCam93.length() > 120) {
                        cCam93 = cCam93.substring(0, 120);
                    } else {
                        int len = 120 - cCam93.length();
                        for (int i = 0; i < len; i++) {
                            cCam93 = cCam93 + " ";
                        }
                    }
                    String cCam103 = c.getString(102);
                    if (cCam103.length() > 120) {
                        cCam103 = cCam103.substring(0, 120);
                    } else {
                        int len = 120 - cCam103.length();
                        for (int i = 0; i < len; i++) {
                            cCam103 = cCam103 + " ";
                        }
                    }
                    String cCam113 = c.getString(112);
                    if (cCam113.length() > 120) {
                        cCam113 = cCam113.substring(0, 120);
                    } else {
                        int len = 120 - cCam113.length();
                        for (int i = 0; i < len; i++) {
                            cCam113 = cCam113 + " ";
                        }
                    }
                    // As in the header, a line whose pedido column is blank produces no record.
                    if (!c.getString(1).trim().equals("")) {
                        String lineaScript = "";
                        // Fixed-width line record; the extra string arguments given to some
                        // String.format calls are ignored, because there are more arguments than
                        // format specifiers. Columns 127, 129, 130, 140 and 141 are not written,
                        // and 92, 102 and 112 enter only through the padded texts above.
                        lineaScript += MdShared.RPAD(c.getString(1), 40) + String.format(Locale.getDefault(), "%04d", c.getInt(2)) + MdShared.RPAD(c.getString(3), 2) + String.format(Locale.getDefault(), "%03d", c.getInt(4)) + String.format(Locale.getDefault(), "%02d", c.getInt(5)) +
                                MdShared.DASENV(c.getFloat(6), 0) + String.format(Locale.getDefault(), "%03d", c.getInt(7)) + String.format(Locale.getDefault(), "%03d", c.getInt(8)) + MdShared.LPAD(c.getString(9), 15) + String.format(Locale.getDefault(), "%03d", c.getInt(10)) +
                                MdShared.LPAD(c.getString(11), 1) + MdShared.LPAD(c.getString(12), 1) + MdShared.RPAD(c.getString(13), 50) + String.format(Locale.getDefault(), "%02d", c.getInt(14)) +
                                MdShared.RPAD(c.getString(15), 1) + String.format(Locale.getDefault(), "%03d", c.getInt(16)) + String.format(Locale.getDefault(), "%03d", c.getInt(17)) + String.format(Locale.getDefault(), "%04d", c.getInt(18)) +
                                String.format(Locale.getDefault(), "%03d", c.getInt(19)) + String.format(Locale.getDefault(), "%03d", c.getInt(20)) + String.format(Locale.getDefault(), "%03d", c.getInt(21)) + String.format(Locale.getDefault(), "%03d", c.getInt(22)) +
                                MdShared.RPAD(c.getString(23), 1) + String.format(Locale.getDefault(), "%03d", c.getInt(24)) + MdShared.DASENV(c.getFloat(25), 3) + MdShared.DASENV(c.getFloat(26), 3) +
                                MdShared.DASENV(c.getFloat(27), 3) + MdShared.DASENV(c.getFloat(28), 3) + MdShared.DASENV(c.getFloat(29), 3) + MdShared.DASENV(c.getFloat(30), 3) +
                                String.format(Locale.getDefault(), "%09d", c.getInt(31), "000000000") + MdShared.DASENV(c.getFloat(32), 0) + MdShared.DASENV(c.getFloat(33), 0) + MdShared.DASENV(c.getFloat(34), 0) +
                                MdShared.DASENV(c.getFloat(35), 0) + MdShared.DASENV(c.getFloat(36), oGeneral.getDeciCan()) + MdShared.DASENV(c.getFloat(37), oGeneral.getDeciCan()) +
                                MdShared.LPAD(c.getString(38), 15) + String.format(Locale.getDefault(), "%03d", c.getInt(39)) + MdShared.DASENV(c.getFloat(40), 3) + MdShared.RPAD(c.getString(41), 1) +
                                MdShared.DASENV(c.getFloat(42), 3) + MdShared.LPAD(c.getString(43), 15) + String.format(Locale.getDefault(), "%03d", c.getInt(44)) + MdShared.DASENV(c.getFloat(45), 3) +
                                MdShared.RPAD(c.getString(46), 1) + MdShared.DASENV(c.getFloat(47), 3) + MdShared.LPAD(c.getString(48), 15) + String.format(Locale.getDefault(), "%03d", c.getInt(49)) +
                                MdShared.DASENV(c.getFloat(50), 3) + MdShared.RPAD(c.getString(51), 1) + MdShared.DASENV(c.getFloat(52), 3) + MdShared.LPAD(c.getString(53), 15) +
                                String.format(Locale.getDefault(), "%03d", c.getInt(54), "000") + MdShared.DASENV(c.getFloat(55), 3) + MdShared.RPAD(c.getString(56), 1) + MdShared.DASENV(c.getFloat(57), 3) +
                                MdShared.LPAD(c.getString(58), 15) + String.format(Locale.getDefault(), "%03d", c.getInt(59)) + MdShared.DASENV(c.getFloat(60), 3) + MdShared.RPAD(c.getString(61), 1) +
                                MdShared.DASENV(c.getFloat(62), 3) + MdShared.LPAD(c.getString(63), 15) + String.format(Locale.getDefault(), "%03d", c.getInt(64)) + MdShared.DASENV(c.getFloat(65), 3) +
                                MdShared.RPAD(c.getString(66), 1) + MdShared.DASENV(c.getFloat(67), 3) + MdShared.DASENV(c.getFloat(68), 3) +
                                MdShared.DASENV(c.getFloat(69), oGeneral.getDeciPre()) + MdShared.RPAD(c.getString(70), 1);
                        //Dependiendo de la forma de calcular que sea eso implicara que en una casilla o en otra este el precio
                        if (MdShared.RPAD(c.getString(70), 1).trim().equals("I")) { //Manual
                            // The width of this field is fixed, but its number of decimals depends
                            // on the calculation mode in column 70: "I" writes column 71 with the
                            // price decimals, and any other value writes it with the discount
                            // decimals.
                            lineaScript += MdShared.DASENV(c.getFloat(71), oGeneral.getDeciPre());
                        } else {
                            lineaScript += MdShared.DASENV(c.getFloat(71), oGeneral.getDeciDto());
                        }
                        lineaScript += MdShared.RPAD(c.getString(72), 1) + MdShared.DASENV(c.getFloat(73), oGeneral.getDeciPV()) + String.format(Locale.getDefault(), "%03d", c.getInt(74)) +
                                String.format(Locale.getDefault(), "%03d", c.getInt(75)) + MdShared.DASENV(c.getFloat(76), 2) + MdShared.RPAD(c.getString(77), 1) + MdShared.RPAD(c.getString(78), 1) +
                                MdShared.RPAD(c.getString(79), 1) + MdShared.DASENV(c.getFloat(80), 5) + MdShared.DASENV(c.getFloat(81), 5) + MdShared.DASENV(c.getFloat(82), 5) +
                                MdShared.DASENV(c.getFloat(83), 5) + MdShared.DASENV(c.getFloat(84), 5) + MdShared.DASENV(c.getFloat(85), 5) + MdShared.DASENV(c.getFloat(86), 5) +
                                MdShared.DASENV(c.getFloat(87), 5) + MdShared.DASENV(c.getFloat(88), 5) + String.format(Locale.getDefault(), "%01d", c.getInt(89)) + MdShared.LPAD(c.getString(90), 1) +
                                MdShared.LPAD(c.getString(91), 1) + cCam93.substring(0, 100) + String.format(Locale.getDefault(), "%02d", c.getInt(93)) +
                                MdShared.DASENV(c.getFloat(94), 5) + String.format(Locale.getDefault(), "%01d", c.getInt(95)) + MdShared.DASENV(c.getFloat(96), 5) + MdShared.LPAD(c.getString(97), 1) +
                                MdShared.DASENV(c.getFloat(98), 5) + MdShared.DASENV(c.getFloat(99), 5) + MdShared.RPAD(c.getString(100), 35) + MdShared.LPAD(c.getString(101), 1) +
                                cCam103.substring(0, 100) + String.format(Locale.getDefault(), "%02d", c.getInt(103)) + MdShared.DASENV(c.getFloat(104), 5) + MdShared.DASENV(c.getFloat(105), 5) +
                                String.format(Locale.getDefault(), "%01d", c.getInt(106)) + MdShared.DASENV(c.getFloat(107), 5) + MdShared.LPAD(c.getString(108), 1) + MdShared.DASENV(c.getFloat(109), 5) +
                                MdShared.RPAD(c.getString(110), 35) + MdShared.LPAD(c.getString(111), 1) + cCam113.substring(0, 100) + String.format(Locale.getDefault(), "%02d", c.getInt(113), "00") +
                                MdShared.DASENV(c.getFloat(114), 5) + MdShared.DASENV(c.getFloat(115), 5) + MdShared.LPAD(c.getString(116), 1) + MdShared.LPAD(c.getString(117), 1) + MdShared.RPAD(c.getString(118), 15) +
                                MdShared.DASENV(c.getFloat(119), 5) + MdShared.RPAD(c.getString(120), 3) + MdShared.LPAD(c.getString(121), 10) + MdShared.DASENV(c.getFloat(122), 5) + MdShared.DASENV(c.getFloat(123), 5) +
                                MdShared.DASENV(c.getFloat(124), 5) + MdShared.DASENV(c.getFloat(125), 5) + MdShared.DASENV(c.getFloat(126), 5) + MdShared.RPAD(c.getString(128), 25) + MdShared.RPAD(c.getString(131), 1) +
                                MdShared.RPAD(c.getString(132), 1) + MdShared.DASENV(c.getFloat(133), 5) + MdShared.DASENV(c.getFloat(134), 5) + MdShared.DASENV(c.getFloat(135), 5) + MdShared.DASENV(c.getFloat(136), 5) +
                                MdShared.DASENV(c.getFloat(137), 5) + MdShared.DASENV(c.getFloat(138), 5) + cCam93.substring(100, 120) + cCam103.substring(100, 120) + cCam113.substring(100, 120) +
                                MdShared.RPAD(c.getString(139), 100) + MdShared.RPAD(c.getString(142), 40) + MdShared.RPAD(c.getString(143), 120) + MdShared.RPAD(c.getString(144), 25) +
                                MdShared.DASENV(c.getFloat(145), 5) + MdShared.RPAD(c.getString(146), 8) + String.format(Locale.getDefault(), "%01d", c.getInt(147));
                        // Line records also carry line and subline (columns 7 and 8), so the
                        // receiver can attach traceability records of type 3 to their line.
                        tmpRegistros = new TmpRegistros(2, c.getInt(2), MdShared.RPAD(c.getString(3), 2), c.getInt(4), c.getInt(5), c.getFloat(6),
                                MdShared.RPAD(c.getString(1), 40), c.getInt(7), c.getInt(8), lineaScript);
                        Lista_TmpRegistros.add(tmpRegistros);
                    }
                } while (c.moveToNext());
            }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            Aviso("Error", "ERROR AL LEER LINEAS");
            return;
        }
        //TRAZA
        try {
            // Unlike the other sections, an exception while reading traceability is swallowed, so
            // the document is still sent with whatever traceability records were added before the
            // failure.
            String cSql = "SELECT * FROM PedLinTRZ WHERE PedLinTRZ.fcTRZPedido = ? AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", piEje) + " "
                    + " AND PedLinTRZ.fcTRZSerie = ? AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", piCen) + " "
                    + " AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d", piTer) + "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", pdNum).replace(",", ".")
                    + " ORDER BY fcTRZPedido, fiTRZLin, fiTRZSub ";
            Cursor c = this.db.rawQuery(cSql, new String[]{pcPedido, pcSer});
            if (c.moveToFirst()) {
                do {
                    TmpRegistros tmpRegistros;
                    if (!c.getString(1).trim().equals("")) {
                        String lineaScript = "";

                        // Traceability record: the document key, then line, subline and a third
                        // counter, quantities with the quantity decimals, and five left-padded
                        // text fields.
                        lineaScript += MdShared.RPAD(c.getString(1), 40) + String.format(Locale.getDefault(), "%04d", c.getInt(2)) + MdShared.RPAD(c.getString(3), 2) +
                                String.format(Locale.getDefault(), "%03d", c.getInt(4)) + String.format(Locale.getDefault(), "%02d", c.getInt(5)) + MdShared.DASENV(c.getFloat(6), 0) +
                                String.format(Locale.getDefault(), "%03d", c.getInt(7)) + String.format(Locale.getDefault(), "%03d", c.getInt(8)) + String.format(Locale.getDefault(), "%03d", c.getInt(9)) +
                                MdShared.DASENV(c.getFloat(10), 0) + MdShared.DASENV(c.getFloat(11), oGeneral.getDeciCan()) + MdShared.DASENV(c.getFloat(12), oGeneral.getDeciCan()) +
                                MdShared.LPAD(c.getString(13), 20) + MdShared.LPAD(c.getString(14), 10) + MdShared.LPAD(c.getString(15), 10) + MdShared.LPAD(c.getString(16), 10) +
                                MdShared.LPAD(c.getString(17), 10);
                        // Tagged 3, with line and subline from columns 7 and 8 like the line
                        // records.
                        tmpRegistros = new TmpRegistros(3, c.getInt(2), MdShared.RPAD(c.getString(3), 2), c.getInt(4), c.getInt(5), c.getFloat(6),
                                MdShared.RPAD(c.getString(1), 40), c.getInt(7), c.getInt(8), lineaScript);
                        Lista_TmpRegistros.add(tmpRegistros);
                    }
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
        }
        //IVAS
        try {
            // VAT rows are ordered by pedido only; they all belong to the one document selected by
            // the WHERE clause.
            String cSql = "SELECT * FROM PedidosIVA WHERE PedidosIVA.fcIvPed = ? AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(), "%04d", piEje) + " AND PedidosIVA.fcIvSer = ?"
                    + " AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(), "%d", piCen) + " AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(), "%02d", piTer) + " AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(), "%f", pdNum).replace(",", ".")
                    + " ORDER BY fcIvPed";
            Cursor c = this.db.rawQuery(cSql, new String[]{pcPedido, pcSer});
            if (c.moveToFirst()) {
                do {
                    TmpRegistros tmpRegistros;
                    if (!c.getString(1).trim().equals("")) {
                        String lineaScript = "";

                        // VAT record: the document key, a two-digit code, then eighteen amounts
                        // each written with two decimals.
                        lineaScript += MdShared.RPAD(c.getString(1), 40) + String.format(Locale.getDefault(), "%04d", c.getInt(2)) + MdShared.RPAD(c.getString(3), 2) +
                                String.format(Locale.getDefault(), "%03d", c.getInt(4)) + String.format(Locale.getDefault(), "%02d", c.getInt(5)) + MdShared.DASENV(c.getFloat(6), 0) +
                                String.format(Locale.getDefault(), "%02d", c.getInt(7)) + MdShared.DASENV(c.getFloat(8), 2) + MdShared.DASENV(c.getFloat(9), 2) +
                                MdShared.DASENV(c.getFloat(10), 2) + MdShared.DASENV(c.getFloat(11), 2) + MdShared.DASENV(c.getFloat(12), 2) +
                                MdShared.DASENV(c.getFloat(13), 2) + MdShared.DASENV(c.getFloat(14), 2) + MdShared.DASENV(c.getFloat(15), 2) +
                                MdShared.DASENV(c.getFloat(16), 2) + MdShared.DASENV(c.getFloat(17), 2) + MdShared.DASENV(c.getFloat(18), 2) +
                                MdShared.DASENV(c.getFloat(19), 2) + MdShared.DASENV(c.getFloat(20), 2) + MdShared.DASENV(c.getFloat(21), 2) +
                                MdShared.DASENV(c.getFloat(22), 2) + MdShared.DASENV(c.getFloat(23), 2) + MdShared.DASENV(c.getFloat(24), 2);
                        // Tagged 4, with zero line and subline.
                        tmpRegistros = new TmpRegistros(4, c.getInt(2), MdShared.RPAD(c.getString(3), 2), c.getInt(4), c.getInt(5), c.getFloat(6),
                                MdShared.RPAD(c.getString(1), 40), 0, 0, lineaScript);
                        Lista_TmpRegistros.add(tmpRegistros);
                    }
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            Aviso("Error", "ERROS AL LEER IVAS");
            return;
        }
        //ENVASES
        try {
            // The container section is read only when getEnvases is not "0"; this section has no
            // blank-pedido check, so every matching row becomes a record.
            if (!oGeneral.getEnvases().trim().equals("0")) {
                String cSql = "SELECT * FROM EnvaseLin WHERE EnvaseLin.fcLevPedido = ? AND EnvaseLin.fiLevEje = " + String.format(Locale.getDefault(), "%04d", piEje)
                        + " AND EnvaseLin.fcLevSerie = ?  AND EnvaseLin.fiLevCentro = " + String.format(Locale.getDefault(), "%d", piCen)
                        + " AND EnvaseLin.fiLevTermi = " + String.format(Locale.getDefault(), "%02d", piTer) + " AND EnvaseLin.fdLevNumero = " + String.format(Locale.getDefault(), "%f", pdNum).replace(",",".")
                        + " ORDER BY fcLevPedido";
                Cursor c = this.db.rawQuery(cSql, new String[]{pcPedido, pcSer});
                if (c.moveToFirst()) {
                    do {
                        TmpRegistros tmpRegistros;
                        // Here the document type is in column 7, one position earlier than in the
                        // header, and it gets the same shortening from "Nota Entrega" to
                        // "N.Entrega".
                        String cCampo31cab = c.getString(7);
                        if (cCampo31cab.trim().equals("Nota Entrega")){
                            cCampo31cab="N.Entrega";
                        }
                        String lineaScript = "";
                        // Container record: quantities use the quantity decimals and prices the
                        // price decimals from oGeneral.
                        lineaScript += MdShared.RPAD(c.getString(1), 40) + String.format(Locale.getDefault(), "%04d", c.getInt(2)) + MdShared.RPAD(c.getString(3), 2) +
                                String.format(Locale.getDefault(), "%03d", c.getInt(4)) + String.format(Locale.getDefault(), "%02d", c.getInt(5)) + MdShared.DASENV(c.getFloat(6), 0) +
                                MdShared.RPAD(cCampo31cab, 10) + MdShared.RPAD(c.getString(8), 1) + MdShared.LPAD(c.getString(9), 15) + String.format(Locale.getDefault(), "%03d", c.getInt(10)) +
                                MdShared.RPAD(c.getString(11), 1) + MdShared.RPAD(c.getString(12), 50) + MdShared.RPAD(c.getString(13), 1) + MdShared.RPAD(c.getString(14), 1) +
                                MdShared.RPAD(c.getString(15), 1) + MdShared.DASENV(c.getFloat(16), oGeneral.getDeciCan()) + MdShared.DASENV(c.getFloat(17), oGeneral.getDeciCan()) +
                                MdShared.DASENV(c.getFloat(18), oGeneral.getDeciCan()) + MdShared.DASENV(c.getFloat(19), oGeneral.getDeciCan()) + MdShared.DASENV(c.getFloat(20), oGeneral.getDeciPre()) +
                                MdShared.DASENV(c.getFloat(21), oGeneral.getDeciPre()) + MdShared.DASENV(c.getFloat(22), oGeneral.getDeciPre()) + MdShared.DASENV(c.getFloat(23), oGeneral.getDeciPre()) +
                                MdShared.DASENV(c.getFloat(24), oGeneral.getDeciPre());

                        // Tagged 5, with zero line and subline.
                        tmpRegistros = new TmpRegistros(5, c.getInt(2), MdShared.RPAD(c.getString(3), 2), c.getInt(4), c.getInt(5), c.getFloat(6),
                                MdShared.RPAD(c.getString(1), 40), 0, 0, lineaScript);
                        Lista_TmpRegistros.add(tmpRegistros);
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception e) {
            Aviso("Error", "ERROR AL LEER ENVASES");
            return;
        }
        // The Integer.parseInt calls run outside any try, so a non-numeric empresa, delegacion or
        // emisor preference throws out of CargaDatos. The year passed is oGeneral.getEje(), and
        // the document key, plModifi and Ultimo go along with the records.
        WSRecibeDocu WS = new WSRecibeDocu(pcShURL, this, Integer.parseInt(pcShEmpresa),Integer.parseInt(pcShDelegacion), oGeneral.getEje(),
                Integer.parseInt(pcShEmisor) ,pcLic,Lista_TmpRegistros,pcPedido,pcSer,piEje,piCen,piTer,pdNum,plModifi,Ultimo);
        // delegateWS is set before execute so that processFinishWS or processFinishErrorWS on this
        // activity receives the result.
        WS.delegateWS = this;
        WS.execute();
    }
    //--------------------------------------------------------------------------------------

    //----------------------BLOQUE DE RUTINAS DE LECTURA DE BBDD----------------------------
    private boolean AbrirBD() {
        try {
            if (this.myBDAdapter == null) {
                this.myBDAdapter = new GestorBD(this);
                this.db = this.myBDAdapter.getWritableDatabase();
            }
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Both gestores work on the same db handle, which onDestroy closes.
     */
    private void CargaGestores() {
        this.gestorGEN = new GestorGeneral(this.db);
        this.gestorPedCAB = new GestorPedCAB(this.db);
    }

    /**
     * Returns false if reading the general settings throws; oGeneral is then left unset, and
     * onCreate stops before any send path reads it.
     */
    private boolean CargaGenerales() {
        //Carga Datos Generales
        try {
            oGeneral = gestorGEN.leeGeneral();
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    //--------------------------------------------------------------------------------------

    //*********** LECTURA DE PARAMETROS *********
    public void leeParametros() {
        prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);

        pcShLicencia = prefe.getString("licencia", "");
        pcShEmisor = prefe.getString("emisor", "");
        pcShEmpresa = prefe.getString("empresa", "");
        pcShDelegacion = prefe.getString("delegacion", "");
        // Built as http with the "externa" value as host, "puertoWS" as port and the path
        // /wsa/wsa1; this replaces the URL from the intent for every later send.
        pcShURL = "http://" + prefe.getString("externa", "") + ":" + prefe.getString("puertoWS", "") + "/wsa/wsa1";
    }

    //*********** AVISOS *********
    public void Aviso(String psTitulo, String psMensaje) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        if (psTitulo.trim().equals("")) {
            alertDialogBuilder.setTitle("Teradroid (Ejemplo Software)");
        } else {
            alertDialogBuilder.setTitle(psTitulo);
        }
        alertDialogBuilder.setMessage(psMensaje);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shows the shared custom dialog with a title, two message lines and only the Aceptar button
     * row. plCierra decides whether Aceptar also sets RESULT_CANCELED and finishes the activity;
     * every call in this class passes true. If building the dialog throws, the catch dismisses it.
     */
    public void DialogoAviso(String psTitulo, String psMensaje1, String psMensaje2, boolean plCierra) {
        if (customDialogAviso != null) {
            customDialogAviso.dismiss();
        }
        try {
            customDialogAviso = new Dialog(this, R.style.Theme_Dialog_Translucent);
            customDialogAviso.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialogAviso.setCancelable(false);
            customDialogAviso.setContentView(R.layout.dialogo_comun);

            TextView msgTitulo = (TextView) customDialogAviso.findViewById(R.id.tvTitulo);
            msgTitulo.setText(psTitulo);

            TextView msgMsj1 = (TextView) customDialogAviso.findViewById(R.id.tvMsj1);
            msgMsj1.setText(psMensaje1);

            TextView msgMsj2 = (TextView) customDialogAviso.findViewById(R.id.tvMsj2);
            msgMsj2.setText(psMensaje2);

            LinearLayout btSINO = (LinearLayout) customDialogAviso.findViewById(R.id.lyBtYN);
            LinearLayout btACEPTAR = (LinearLayout) customDialogAviso.findViewById(R.id.lyBtAcep);

            msgMsj1.setText(psMensaje1);
            // The layout holds both a yes/no row and an accept row; only the accept row is used
            // here.
            btSINO.setVisibility(View.GONE);
            btACEPTAR.setVisibility(View.VISIBLE);

            Button btAceptar = (Button) customDialogAviso.findViewById(R.id.btAceptar);
            btAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialogAviso.dismiss();
                    if (plCierra) {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                }
            });
            customDialogAviso.show();

        } catch (Exception e) {
            customDialogAviso.dismiss();
        }
    }
    //--------------------------------------------

    //--------------------------------------------------------------------------------------
    private void EnviosPendientes(float pdNum) {
        if (progress.isShowing()) {
            progress.dismiss();
        }
        progress.setTitle("Enviando documento....");
        progress.setMessage("Por favor espere.......");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();

        String cSql = "";

        // The type queried depends on the flag and on pcDocDoc. With the flag at "1", "Factura"
        // and "Albaran" query their own type. Anything else queries "Pedido": for example, flag
        // "0" with pcDocDoc "Factura" still looks only at pending orders.
        if (oGeneral.getcVar2().substring(40,41).equals("1") && pcDocDoc.trim().equals("Factura")){ //TBAI
            // pdNum is joined with Java's float toString, which always uses a dot: 15.0 gives
            // "fdNumero < 15.0", and ordering by fdNumero sends the oldest first.
            cSql = "SELECT * FROM PEDIDOSCAB WHERE (fiPedEnviado = 0 or  fiPedEnviado is null) and fcDocDoc = 'Factura' and  fdNumero < " + pdNum + " ORDER BY  fdNumero ";
        } else if (oGeneral.getcVar2().substring(40,41).equals("1") && pcDocDoc.trim().equals("Albaran")){
            cSql = "SELECT * FROM PEDIDOSCAB WHERE (fiPedEnviado = 0 or  fiPedEnviado is null) and fcDocDoc = 'Albaran' and  fdNumero < " + pdNum + " ORDER BY  fdNumero ";
        } else {
            cSql = "SELECT * FROM PEDIDOSCAB WHERE (fiPedEnviado = 0 or  fiPedEnviado is null) and fcDocDoc = 'Pedido' and  fdNumero < " + pdNum + " ORDER BY fdNumero ";
        }

        Cursor c = this.db.rawQuery(cSql, null);
        if (c.moveToFirst()) {
            //Primero revisamos si el documento es de cliente nuevo manual
            if (c.getString(10).trim().equals("NUEVO CLIE")) {
                DialogoAviso("AVISO", "CLIENTE NUEVO MANUAL", "Envia datos mediante sincronizacion", true);
            } else {
                CargaDatos(c.getString(1), c.getInt(2), c.getString(3), c.getInt(4), c.getInt(5), c.getFloat(6), true);
            }
        } else {
            //Sin mas documentos pendientes: se respeta el cliente nuevo manual del documento actual
            if (pcClienteNuevo.trim().equals("NUEVO CLIE")) {
                DialogoAviso("AVISO", "CLIENTE NUEVO MANUAL", "Envia datos mediante sincronizacion", true);
            } else {
                CargaDatos(pcPedido, piEje, pcSer, piCen, piTer, this.pdNum, false);
            }
        }
        c.close();
    }
    //--------------------------------------------------------------------------------------

    //Envia pendientes de todos los docuementos
    private void EnviosPendientesTOT() {
        if (progress.isShowing()) {
            progress.dismiss();
        }
        progress.setTitle("Enviando documento....");
        progress.setMessage("Por favor espere.......");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();

        String cSql = "";

        if (oGeneral.getcVar2().substring(40,41).equals("1")){ //TBAI
            cSql = "SELECT * FROM PEDIDOSCAB WHERE (fiPedEnviado = 0 or  fiPedEnviado is null)  ORDER BY fcDocDoc, fdNumero ";
        } else {
            cSql = "SELECT * FROM PEDIDOSCAB WHERE (fiPedEnviado = 0 or  fiPedEnviado is null) and fcDocDoc = 'Pedido' ORDER BY fdNumero ";
        }

        Cursor c = this.db.rawQuery(cSql, null);
        if (c.moveToFirst()) {
            // Storing the picked row's type here is what makes processFinishWS send an invoice
            // through the signing step in this mode.
            pcDocDoc = c.getString(8);
            int nCount = c.getCount();
            //Primero revisamos si el documento es de cliente nuevo manual
            String cClienteNuevo = c.getString(10);
            // Ultimo is false only when exactly one document is pending, so the callback ends with
            // "DOCUMENTO ENVIADO" instead of querying again. For example, with three pending
            // documents sent one by one, the rounds get true, true and then false.
            boolean Ultimo = true;
            if (nCount == 1) {
                Ultimo = false;
            }
            // A manually created customer stops the whole run with a closing dialog and nothing is
            // sent; the progress dialog is dismissed first.
            if (cClienteNuevo.trim().equals("NUEVO CLIE")) {
                progress.dismiss();
                DialogoAviso("AVISO", "CLIENTE NUEVO MANUAL", "Envia datos mediante sincronizacion", true);
            } else {
                // A pending row with an empty pedido column is reported as unfinished, and the run
                // stops.
                if (c.getString(1).trim().equals("")) {
                    progress.dismiss();
                    DialogoAviso("AVISO", "PEDIDO SIN FINALIZAR", "", true);
                } else {
                    CargaDatos(c.getString(1), c.getInt(2), c.getString(3), c.getInt(4), c.getInt(5), c.getFloat(6), Ultimo);
                }
            }
        } else {
            // Nothing pending: the progress dialog is dismissed and the message closes the screen.
            progress.dismiss();
            DialogoAviso("AVISO", "NO EXISTEN DOCUMENTOS PENDIENTES DE ENVIAR", "", true);
        }
        c.close();
    }

    @Override
    public void RespuestaOk(String respuesta,boolean Ultimo,String pcTBAI,String pcURLQR, String pcPedido,int piEje,int piCen,int piTerm,float pdNum) {
        progressTBAI.dismiss();
        //Lo que hay que hacer es grabar el tbai
        gestorPedCAB.GrabaTBAI(piEje,pcPedido,piCen,piTerm,pdNum, pcTBAI);
        gestorPedCAB.GrabarURLQR(piEje,pcPedido,piCen,piTerm,pdNum, pcURLQR);
        // The loop continues only when Ultimo is true, through the same method the screen started
        // with, and against the intent's number this.pdNum.
        if (Ultimo){
            if (pcPantalla.trim().equals("FrmDocRecogidos")){ //Si es de recogidos existe el parametro para mandar todos los docuemntos a la vez
                EnviosPendientesTOT();
            } else {
                EnviosPendientes(this.pdNum);
            }
        } else {
            DialogoAviso("AVISO", "DOCUMENTO ENVIADO", "", true);
        }

    }

    @Override
    public void RespuestaError(String respuesta) {
        // A signing error stops the run with a closing dialog; the document was already marked as
        // sent in processFinishWS before the signing started.
        progressTBAI.dismiss();
        DialogoAviso("ERROR", respuesta, "", true);
    }
}
