package quaritix.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorPrecarga;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoClave;
import quaritix.uti.DialogoEAN;
import quaritix.uti.PrecaDialogFragment;

/**
 * Fragment that listens for results from the precarga, EAN, key and barcode dialogs. Its
 * background task rebuilds the Precarga table from the order lines.
 */
public class FrmPrecarga extends Fragment implements PrecaDialogFragment.onSubmitListener
        , DialogoEAN.onSubmitListener
        , DialogoClave.onSubmitListener
        , DialogoBarras.onSubmitListener {

    // General Var.
    private General oGeneral;
    private SQLiteDatabase db;

    private boolean plHecho;
    /**
     * pdTamU and pdTamC are written into each new Precarga row with 6 decimals.
     */
    private float pdTamC;
    private float pdTamU;
    /**
     * Number of decimals used for cantidad, tare and envase quantities in the SQL built below.
     */
    private int piDeciCan;
    private Articulo oArtEnv;
    private GestorPrecarga gestorPRE;

    // Envases: taras y cantidades.
    float ldzzEnvAlmTar =0;
    float ldzzEnvBasTar =0;
    float ldzzEnvLogTar =0;
    float ldzzEnvComTar =0;
    float ldzzEnvCsmTar =0;
    float ldzzEnvPesTar =0;
    /**
     * The quantities are overwritten from the article on every line, and 1 replaces any value that
     * is not positive.
     */
    float ldzzEnvAlmCan =0;
    float ldzzEnvBasCan =0;
    float ldzzEnvLogCan =0;
    float ldzzEnvComCan =0;
    float ldzzEnvCsmCan =0;
    float ldzzEnvPesCan =0;

    /**
     * Tare values as text, "0" until a lookup succeeds. They are bound as parameters on insert.
     */
    String lczzEnvAlmTav="0";
    String lczzEnvBasTav="0";
    String lczzEnvLogTav="0";
    String lczzEnvComTav="0";
    String lczzEnvCsmTav="0";
    String lczzEnvPesTav="0";
    /**
     * Stays 0 unless the background rebuild throws, then 1.
     */
    private Integer piERROR_CODE = 0;


    /**
     * Runs the rebuild off the main thread. It reports a progress count after every processed line
     * and returns no value.
     */
    private class PrssAutoVentas extends AsyncTask<String, Integer, Integer> {

        int progress = 0;
        /**
         * VACIA Y RELLENA LA TABLA PRECARGA.
         */
        protected Integer doInBackground(String... values) {
            try{
                // The table is rebuilt from scratch on each pass. Every row afterwards comes from
                // the documents read below, which is why the lookup further down can treat an
                // existing row as an earlier line of this same pass.
                db.execSQL("DELETE FROM Precarga");

                // The literal keeps its trailing spaces, so only headers whose fcDocDoc holds
                // exactly that padded text are left out. The document type check below trims
                // instead.
                String lcSQL = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc " +
                        " FROM PedidosCab WHERE PedidosCab.fcDocDoc <> 'Anulado   '";

                Cursor oCursorLIN;
                Cursor mCursor = db.rawQuery(lcSQL, null);
                if (mCursor.moveToFirst()) {
                    do {
                        //  Leo la cabecera del pedido.
                        String lcPedido = mCursor.getString(0);
                        int liEje = mCursor.getInt(1);
                        String lcSerie = mCursor.getString(2);
                        int liCentro = mCursor.getInt(3);
                        int liTermi = mCursor.getInt(4);
                        float ldNum = mCursor.getFloat(5);
                        String lcDocDoc = mCursor.getString(7);
                        String lcTipoDoc = mCursor.getString(8);
                        // Only Factura, Albaran and Nota Entrega headers feed the precarga. Other
                        // headers are read and passed over. Trimming makes padding in the stored
                        // value irrelevant.
                        if (lcDocDoc.trim().equals("Factura")
                            ||  lcDocDoc.trim().equals("Albaran")
                            ||  lcDocDoc.trim().equals("Nota Entrega")) {
                            //  Leo todas las lineas.
                            lcSQL = " SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fiUnd, PedidosLin.fdCANAlm, PedidosLin.fdCANBas, PedidosLin.fdCANLog, PedidosLin.fdCANCom, " +
                                    "PedidosLin.fdCANCsm, PedidosLin.fdCan, PedidosLin.fcRecu, " +
                                    "Articulos.fcArtGesUnd, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtMed, " +
                                    "Articulos.fcArtTipArt, Articulos.fdArtSumTam, Articulos.fdArtMult " +
                                    ",Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm " +
                                    ",Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas " +
                                    ",Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fcArtECom, Articulos.fiArtPreECom " +
                                    ",Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes " +
                                    ",Articulos.fdArtCanEAlm, Articulos.fdArtCanEBas " +
                                    ", Articulos.fdArtCanELog " +
                                    ", Articulos.fdArtCanECom " +
                                    ", Articulos.fdArtCanECsm " +
                                    ", Articulos.fdArtCanEPes " +
                                    " FROM PedidosLin, Articulos " +
                                    " WHERE PedidosLin.fcPed = ?" +
                                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", liEje) +
                                    " AND PedidosLin.fcSer = ? " +
                                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%03d", liCentro) +
                                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", liTermi) +
                                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", ldNum).replace(",", ".") +
                                    " AND PedidosLin.fcArticulo = Articulos.fcArtCodigo" +
                                    " AND PedidosLin.fiPress = Articulos.fiArtPrese ";
                            // Only order and series are bound as parameters; year, centre,
                            // terminal and number are formatted into the text. The %f number gets
                            // six decimals, for example 125 gives "125.000000". In locales that
                            // use a comma as the decimal separator, the comma is turned into a dot
                            // so the SQL stays valid.
                            oCursorLIN = db.rawQuery(lcSQL, new String[]{lcPedido, lcSerie});
                            if (oCursorLIN.moveToFirst()) {
                                //  La tara se conserva entre las lineas del mismo documento.
                                float ldTaraDeci = 0;
                                do {
                                    // Column indexes follow the SELECT order: 0-9 line fields,
                                    // 10-22 article data, 23-34 envase code and presentation pairs
                                    // (Alm, Bas, Log, Com, Csm, Pes), 35-40 envase quantities.
                                    // Reordering the SELECT shifts every index below.
                                    String lcCodArt = oCursorLIN.getString(0);
                                    int liPresen = oCursorLIN.getInt(1);
                                    float ldPreUnd, ldPreCAN, ldPreCanAlm, ldPreCanBas, ldPreCanLog, ldPreCanCom, ldPreCanCsm;
                                    String lcRecu;
                                    String lcEnvCodAlm;
                                    int liEnvPresAlm;
                                    String lcTavAlm;
                                    String lcEnvCodBas;
                                    int liEnvPresBas;
                                    String lcTavBas;
                                    String lcEnvCodLog;
                                    int liEnvPresLog;
                                    String lcTavLog;
                                    String lcEnvCodCom; int liEnvPresCom; String lcTavCom;
                                    String lcEnvCodCsm;
                                    int liEnvPresCsm;
                                    String lcTavCsm;
                                    String lcEnvCodPes; int liEnvPresPes; String lcTavPes;
                                    float ldPeso;
                                    float ldTolpeso;
                                    int liMed;
                                    //  Las lineas con recuperacion C, D u O no entran en la precarga.
                                    lcRecu = oCursorLIN.getString(9);
                                    // This is a do-while, so continue jumps to the moveToNext()
                                    // test and the cursor still advances; the line is skipped
                                    // without touching Precarga or the progress count.
                                    if (lcRecu.trim().equals("C")
                                            || lcRecu.trim().equals("D")
                                            || lcRecu.trim().equals("O")) continue;
                                    //  Peso aproximado y tolerancia del articulo.
                                    ldPeso = oCursorLIN.getFloat(11);
                                    ldTolpeso = oCursorLIN.getFloat(12);
                                    //  Medida del articulo, 6 si no es numerica.
                                    liMed = 6;
                                    // Medida defaults to 6 and is replaced only when the trimmed
                                    // text passes MdShared.isNumerico, so Integer.parseInt only
                                    // sees text that check accepted.
                                    if (MdShared.isNumerico(oCursorLIN.getString(13).trim(), 0)) liMed = Integer.parseInt(oCursorLIN.getString(13).trim());
                                    //  Recupero   mercancia.
                                    fxTamC(oCursorLIN.getString(14), oCursorLIN.getFloat(15), oCursorLIN.getFloat(16), oCursorLIN.getFloat(17));
                                    String lcSiEnv="0";
                                    // fcPreSiEnv is "1" only for article type "4"; every other
                                    // type stores "0".
                                    if (oCursorLIN.getString(14).trim().equals("4")) lcSiEnv = "1";
                                    // Envase tares are looked up only when the general envases
                                    // setting is not "0". Otherwise the tare fields keep their
                                    // previous values, which are 0 until a lookup succeeds.
                                    if (!oGeneral.getEnvases().trim().equals("0")) {
                                        //  Busco la tara de cada envase del articulo.
                                        //  Almacén.
                                        if (!oCursorLIN.getString(23).trim().equals("")
                                                && !oCursorLIN.getString(23).trim().equals("-1")) {
                                            if (leeArtEnv(oCursorLIN.getString(23), String.format(Locale.getDefault(), "%03d", oCursorLIN.getInt(24)))) {
                                                // Each envase found overwrites ldTaraDeci, so the
                                                // line keeps the tare of the last one in the order
                                                // Alm, Bas, Log, Com, Csm, Pes. If none is found, it
                                                // keeps the value from the previous line of the same
                                                // document.
                                                ldTaraDeci = oArtEnv.getTara();
                                                // The ldzzEnv*Tar fields and lczzEnv*TaV strings are
                                                // fields and are never reset here. A line whose
                                                // envase is blank, "-1", not found, or skipped
                                                // because envases are off writes whatever an earlier
                                                // line or document left.
                                                ldzzEnvAlmTar = oArtEnv.getTara();
                                                lcTavAlm = oArtEnv.getVArTara();
                                                lczzEnvAlmTav = lcTavAlm;
                                            }
                                        }
                                        //  Base.
                                        if (!oCursorLIN.getString(25).trim().equals("")
                                                && !oCursorLIN.getString(25).trim().equals("-1")) {
                                            if (leeArtEnv(oCursorLIN.getString(25), String.format(Locale.getDefault(), "%03d", oCursorLIN.getInt(26)))) {
                                                ldTaraDeci = oArtEnv.getTara();
                                                ldzzEnvBasTar = oArtEnv.getTara();
                                                lcTavBas = oArtEnv.getVArTara();
                                                lczzEnvBasTav = lcTavBas;
                                            }
                                        }
                                        //  Logistica.
                                        if (!oCursorLIN.getString(27).trim().equals("")
                                                && !oCursorLIN.getString(27).trim().equals("-1")) {
                                            if (leeArtEnv(oCursorLIN.getString(27), String.format(Locale.getDefault(), "%03d", oCursorLIN.getInt(28)))) {
                                                ldTaraDeci = oArtEnv.getTara();
                                                ldzzEnvLogTar = oArtEnv.getTara();
                                                lcTavLog = oArtEnv.getVArTara();
                                                lczzEnvLogTav = lcTavLog;
                                            }
                                        }
                                        //  Compras.
                                        if (!oCursorLIN.getString(29).trim().equals("")
                                                && !oCursorLIN.getString(29).trim().equals("-1")) {
                                            if (leeArtEnv(oCursorLIN.getString(29), String.format(Locale.getDefault(), "%03d", oCursorLIN.getInt(30)))) {
                                                ldTaraDeci = oArtEnv.getTara();
                                                ldzzEnvComTar = oArtEnv.getTara();
                                                lcTavCom = oArtEnv.getVArTara();
                                                lczzEnvComTav = lcTavCom;
                                            }
                                        }
                                        //  Consumo.
                                        if (!oCursorLIN.getString(31).trim().equals("")
                                                && !oCursorLIN.getString(31).trim().equals("-1")) {
                                            if (leeArtEnv(oCursorLIN.getString(31), String.format(Locale.getDefault(), "%03d", oCursorLIN.getInt(32)))) {
                                                ldTaraDeci = oArtEnv.getTara();
                                                ldzzEnvCsmTar = oArtEnv.getTara();
                                                lcTavCsm = oArtEnv.getVArTara();
                                                lczzEnvCsmTav = lcTavCsm;
                                            }
                                        }
                                        //  Peso.
                                        if (!oCursorLIN.getString(33).trim().equals("")
                                                && !oCursorLIN.getString(33).trim().equals("-1")) {
                                            if (leeArtEnv(oCursorLIN.getString(33), String.format(Locale.getDefault(), "%03d", oCursorLIN.getInt(34)))) {
                                                ldTaraDeci = oArtEnv.getTara();
                                                ldzzEnvPesTar = oArtEnv.getTara();
                                                lcTavPes = oArtEnv.getVArTara();
                                                lczzEnvPesTav = lcTavPes;
                                            }
                                        }
                                    }
                                    //  Asigno la cantidad de cada envase, 1 si no es positiva.
                                    ldzzEnvAlmCan = oCursorLIN.getFloat(35);
                                    ldzzEnvBasCan = oCursorLIN.getFloat(36);
                                    ldzzEnvLogCan = oCursorLIN.getFloat(37);
                                    ldzzEnvComCan = oCursorLIN.getFloat(38);
                                    ldzzEnvCsmCan = oCursorLIN.getFloat(39);
                                    ldzzEnvPesCan = oCursorLIN.getFloat(40);
                                    // A zero or negative envase quantity becomes 1, for example 0
                                    // or -2 becomes 1. Quantities, unlike tares, are read fresh
                                    // for every line.
                                    if (ldzzEnvAlmCan <= 0) ldzzEnvAlmCan = 1;
                                    if (ldzzEnvBasCan <= 0) ldzzEnvBasCan = 1;
                                    if (ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;
                                    if (ldzzEnvComCan <= 0) ldzzEnvComCan = 1;
                                    if (ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;
                                    if (ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;
                                    //  Precarga.
                                    ldPreUnd = 0; ldPreCAN=0; ldPreCanAlm=0; ldPreCanBas=0; ldPreCanLog=0; ldPreCanCom=0; ldPreCanCsm=0;
                                    // Precarga was emptied at the start, so a match can only come
                                    // from an earlier line in this pass. Rows therefore accumulate
                                    // per article and presentation across all documents. If
                                    // several rows match, the last one read supplies the starting
                                    // totals.
                                    lcSQL = "SELECT fdPreUnd, fdPreCANAlm, fdPreCANBas, fdPreCANLog, fdPreCANCom, fdPreCANCsm, fdPreCan" +
                                            " FROM Precarga WHERE Precarga.fcPreArti = ?" +
                                            " AND Precarga.fiPrePress = " +
                                            String.format(Locale.getDefault(), "%03d", liPresen);
                                    // The presentation is padded to three digits, for example 5
                                    // becomes 005. The UPDATE key below is built the same way, so
                                    // lookup and update address the same rows.
                                    Cursor oCursorPre = db.rawQuery(lcSQL, new String[]{lcCodArt});
                                    int liExiste = 0;
                                    if (oCursorPre.moveToFirst()) {
                                        do {
                                            // Se ha encontrado
                                            ldPreUnd = oCursorPre.getFloat(0);
                                            ldPreCanAlm = oCursorPre.getFloat(1);
                                            ldPreCanBas = oCursorPre.getFloat(2);
                                            ldPreCanLog = oCursorPre.getFloat(3);
                                            ldPreCanCom = oCursorPre.getFloat(4);
                                            ldPreCanCsm = oCursorPre.getFloat(5);
                                            ldPreCAN = oCursorPre.getFloat(6);
                                            liExiste = 1;
                                        } while (oCursorPre.moveToNext());
                                    }
                                    oCursorPre.close();
                                    //  Y aqui meto las unidades y las caja o cantida.
                                    if (lcTipoDoc.trim().equals("V")) {
                                        ldPreUnd = ldPreUnd + oCursorLIN.getInt(2);
                                        ldPreCanAlm = ldPreCanAlm + oCursorLIN.getFloat(3);
                                        ldPreCanBas = ldPreCanBas + oCursorLIN.getFloat(4);
                                        ldPreCanLog = ldPreCanLog + oCursorLIN.getFloat(5);
                                        ldPreCanCom = ldPreCanCom + oCursorLIN.getFloat(6);
                                        ldPreCanCsm = ldPreCanCsm + oCursorLIN.getFloat(7);
                                        ldPreCAN = ldPreCAN + oCursorLIN.getFloat(8);
                                    } else {
                                        ldPreUnd = ldPreUnd - oCursorLIN.getInt(2);
                                        ldPreCanAlm = ldPreCanAlm - oCursorLIN.getFloat(3);
                                        ldPreCanBas = ldPreCanBas - oCursorLIN.getFloat(4);
                                        ldPreCanLog = ldPreCanLog - oCursorLIN.getFloat(5);
                                        ldPreCanCom = ldPreCanCom - oCursorLIN.getFloat(6);
                                        ldPreCanCsm = ldPreCanCsm - oCursorLIN.getFloat(7);
                                        ldPreCAN = ldPreCAN - oCursorLIN.getFloat(8);
                                    }
                                    // No row for this article and presentation yet, so a full row
                                    // is inserted with article data, envase data and the totals
                                    // just computed. fdPreCanPat and fdPreExiCam always start at
                                    // 0.
                                    if (liExiste == 0) {
                                        //  Lo meto.
                                        int liID = gestorPRE.siguienteID();
                                        String lcSQLF = "INSERT INTO Precarga (fiPre_Ind, fcPreArti, fiPrePress, fcPreSiUnd, fdPreUndCan, fdPreUndTol, fiPreMedi, fdPreTamU, fdPreTamC, fdPreMulti, " +
                                                "fdPreUCom, fdPreULog, fdPreULoB, fdPreCalB, fdPreUAlm, fdPreUnd, fdPreCANAlm, fdPreCANBas, fdPreCANLog, fdPreCANCom, fdPreCANCsm, fdPreCan, fdPreTara, " +
                                                "fcPreSiEnv, fcPreEnvAlmCod, fiPreEnvAlmPrs, fdPreEnvAlmTar, fcPreEnvAlmTaV, fdPreEnvAlmCan, fcPreEnvBasCod, " +
                                                "fiPreEnvBasPrs, fdPreEnvBasTar, fcPreEnvBasTaV, fdPreEnvBasCan, fcPreEnvLogCod, fiPreEnvLogPrs, " +
                                                "fdPreEnvLogTar, fcPreEnvLogTaV, fdPreEnvLogCan, fcPreEnvComCod, fiPreEnvComPrs, fdPreEnvComTar," +
                                                " fcPreEnvComTaV, fdPreEnvComCan, fcPreEnvCsmCod, fiPreEnvCsmPrs, fdPreEnvCsmTar, fcPreEnvCsmTaV, fdPreEnvCsmCan," +
                                                " fcPreEnvPesCod, fiPreEnvPesPrs, fdPreEnvPesTar, fcPreEnvPesTaV, fdPreEnvPesCan, fcPreTipArt" +
                                                ", fdPreCanPat, fdPreExiCam " +
                                                ") VALUES (" +
                                                "" + String.format(Locale.getDefault(), "%d", liID) + "," +
                                                "?," + String.valueOf(liPresen) + "," +
                                                "?," + FloatToString(ldPeso, 4) + "," + FloatToString(ldTolpeso, 4) + "," +
                                                String.format(Locale.getDefault(), "%d", liMed) + "," + FloatToString(pdTamU, 6) + ","	+
                                                FloatToString(pdTamC, 6) + "," + FloatToString(oCursorLIN.getFloat(16), 2) + "," +
                                                FloatToString(oCursorLIN.getFloat(18), 0) + "," +
                                                FloatToString(oCursorLIN.getFloat(19), 0) + "," +
                                                FloatToString(oCursorLIN.getFloat(20), 0) + "," + FloatToString(oCursorLIN.getFloat(21), 0) + "," +
                                                FloatToString(oCursorLIN.getFloat(22), 2) + "," + FloatToString(ldPreUnd, 2) + ",";

                                        //  Meto el almacen.
                                        lcEnvCodAlm = oCursorLIN.getString(23);
                                        liEnvPresAlm = oCursorLIN.getInt(24);

                                        // Cantidad and tare use piDeciCan decimals, the per-level
                                        // cantidades and envase tares use 2.
                                        lcSQLF = lcSQLF + FloatToString(ldPreCanAlm, 2) + "," + FloatToString(ldPreCanBas, 2) + ","
                                                + FloatToString(ldPreCanLog, 2) + "," + FloatToString(ldPreCanCom, 2) +
                                                "," + FloatToString(ldPreCanCsm, 2) + "," + FloatToString(ldPreCAN, piDeciCan) + "," +
                                                FloatToString(ldTaraDeci, piDeciCan) + ",?," +
                                                "?," + String.format(Locale.getDefault(), "%d", liEnvPresAlm) + "," + FloatToString(ldzzEnvAlmTar, 2) + "," +
                                                "?," + FloatToString(ldzzEnvAlmCan, piDeciCan) + ",";

                                        //  Meto la base.
                                        lcEnvCodBas = oCursorLIN.getString(25);
                                        liEnvPresBas = oCursorLIN.getInt(26);

                                        lcSQLF = lcSQLF + "?," + String.format(Locale.getDefault(), "%d", liEnvPresBas) + "," +
                                                FloatToString(ldzzEnvBasTar, 2) + "," +
                                                "?," + FloatToString(ldzzEnvBasCan, piDeciCan) + ",";

                                        //  Meto la logistica.
                                        lcEnvCodLog = oCursorLIN.getString(27);
                                        liEnvPresLog = oCursorLIN.getInt(28);

                                        lcSQLF = lcSQLF + "?," + String.format(Locale.getDefault(), "%d", liEnvPresLog) + "," +
                                                FloatToString(ldzzEnvLogTar, 2) + "," +
                                                "?," + FloatToString(ldzzEnvLogCan, piDeciCan) + ",";

                                        //  Meto la compra.
                                        lcEnvCodCom = oCursorLIN.getString(29);
                                        liEnvPresCom = oCursorLIN.getInt(30);

                                        lcSQLF = lcSQLF + "?," + String.format(Locale.getDefault(), "%d", liEnvPresCom) + "," +
                                                FloatToString(ldzzEnvComTar, 2) + "," +
                                                "?," + FloatToString(ldzzEnvComCan, piDeciCan) + ",";

                                        //  Meto el consumo.
                                        lcEnvCodCsm = oCursorLIN.getString(31);
                                        liEnvPresCsm = oCursorLIN.getInt(32);

                                        lcSQLF = lcSQLF + "?," + String.format(Locale.getDefault(), "%d", liEnvPresCsm) + "," +
                                                FloatToString(ldzzEnvCsmTar, 2) + "," +
                                                "?," + FloatToString(ldzzEnvCsmCan, piDeciCan) + ",";

                                        //  Meto el peso.
                                        lcEnvCodPes = oCursorLIN.getString(33);
                                        liEnvPresPes = oCursorLIN.getInt(34);

                                        lcSQLF = lcSQLF + "?," + String.format(Locale.getDefault(), "%d", liEnvPresPes) + "," +
                                                FloatToString(ldzzEnvPesTar, 2) + "," +
                                                "?," + FloatToString(ldzzEnvPesCan, piDeciCan) + ",";

                                        //  y el tipo de articulo.
                                        lcSQLF = lcSQLF + "?," + FloatToString(0,2) + "," + FloatToString(0,2) + ")";
                                        // The sixteen values must follow the order of the ? marks
                                        // above: article, fcArtGesUnd, lcSiEnv, then a code and
                                        // TaV pair for Alm, Bas, Log, Com, Csm and Pes, and last
                                        // the article type. Adding a column means keeping both
                                        // lists in step.
                                        db.execSQL(lcSQLF, new Object[]{
                                                lcCodArt, oCursorLIN.getString(10), lcSiEnv,
                                                lcEnvCodAlm, lczzEnvAlmTav,
                                                lcEnvCodBas, lczzEnvBasTav,
                                                lcEnvCodLog, lczzEnvLogTav,
                                                lcEnvCodCom, lczzEnvComTav,
                                                lcEnvCodCsm, lczzEnvCsmTav,
                                                lcEnvCodPes, lczzEnvPesTav,
                                                oCursorLIN.getString(14)});
                                        //  Y muestro.
                                        progress++;
                                        publishProgress(progress);
                                    } else {
                                        //  Lo actualizo.
                                        String lcSQLF = "UPDATE Precarga SET fdPreUnd = " + FloatToString(ldPreUnd, 0) + ","
                                                + " fdPreCANAlm = " + FloatToString(ldPreCanAlm, 2) + ", "
                                                + " fdPreCANBas = " + FloatToString(ldPreCanBas, 2) + ", "
                                                + " fdPreCANLog = " + FloatToString(ldPreCanLog, 2) + ", "
                                                + " fdPreCANCom = " + FloatToString(ldPreCanCom, 2) + ", "
                                                + " fdPreCANCsm = " + FloatToString(ldPreCanCsm, 2) + ", "
                                                + " fdPreCan = " + FloatToString(ldPreCAN, piDeciCan) +
                                                ", fdPreTara = " + FloatToString(ldTaraDeci, piDeciCan);
                                        lcSQLF = lcSQLF + "  WHERE Precarga.fcPreArti = ?" +
                                                " AND Precarga.fiPrePress  = " + String.format(Locale.getDefault(), "%03d", liPresen);
                                        db.execSQL(lcSQLF, new Object[]{lcCodArt});
                                        //  Y muestro.
                                        progress++;
                                        publishProgress(progress);
                                        // plHecho is set only when an existing row is updated; a
                                        // pass that only inserts leaves it unchanged.
                                        plHecho=true;
                                    }

                                } while (oCursorLIN.moveToNext());

                            }
                            oCursorLIN.close();
                        }


                    } while (mCursor.moveToNext());
                }
                mCursor.close();

            } catch (Exception e) { piERROR_CODE = 1;}
            // The result is always null; success or failure is reported only through piERROR_CODE.
            return null;
        }

    }
}
