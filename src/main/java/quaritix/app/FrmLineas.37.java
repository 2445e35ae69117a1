package quaritix.app;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorPedLinTRZ;
import quaritix.bbdd.GestorTmpXml;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener,
        FinDialogoFragment.onSubmitListener,
DialogoEAN.onSubmitListener,
DialogoBarras.onSubmitListener,
WSComprobarExiPed.AsyncResponse {



    private PedidosCab oPedidosCab;
    private String pcWLote;
    private String pcWFeCad;
    private String pcWFeCon;
    private String pcWFeEnv;
    private String pcWFeFab;

    private boolean plImprimir;
    private boolean plYaAvisoArt;


    private SQLiteDatabase db;
    private GestorTmpXml gestorTMPXML;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private Dialog customDialog2;
    private General oGeneral;
    private Agente oAgente;


    /**
     * Counts finished documents toward a backup. The counter is stored in GENERAL row 1, and the
     * threshold comes from the agent.
     */
    private void TesteaCopia() {

        // INICIO ++++ +++++++ Control copia Seg
        int copSeg = oAgente.getNumCopia();
        // A threshold of 0 turns counting off. The document is then only printed and closed.
        if (copSeg != 0) {

            String sqlCopia = "SELECT fiGenCopias From GENERAL WHERE fiGenCod = 1";
            Cursor cCop = db.rawQuery(sqlCopia, null);
            int pnCopia = 0;
            // If several rows come back, the last one wins. With no row the counter starts from 0.
            if (cCop.moveToFirst()) {
                do {
                    pnCopia = (cCop.getInt(0));

                } while (cCop.moveToNext());
            }
            cCop.close();
            pnCopia = pnCopia + 1;
            // Example: threshold 5 and stored 3 give 4, which is stored. The next call reaches 5.
            if (pnCopia >= copSeg) {
                // A compulsory backup resets the counter and opens FrmCopiaSeguridad with "auto"
                // and request code 88. This branch neither prints nor calls Salida.
                if (oAgente.getObliCopia().trim().equals("1")) {
                    String psUpdateCopia = "UPDATE GENERAL SET fiGenCopias = 0 WHERE fiGenCod = 1";
                    db.execSQL(psUpdateCopia);
                    // Si es necesario llamamos a copia de seguridad
                    Intent intCopia = new Intent(getActivity(), FrmCopiaSeguridad.class);
                    Bundle extras = new Bundle();
                    extras.putBoolean("auto", true);
                    intCopia.putExtras(extras);
                    startActivityForResult(intCopia, 88);
                } else {
             // The counter is not stored when the backup is not compulsory, so every later call
             // also reaches the threshold.
             if (plImprimir && oPedidosCab.getPenTRZ().trim().equals("0")) {
                   Impresion();
            }
         Salida() ;
                }
            } else {
                String psUpdateCopia = "UPDATE GENERAL SET fiGenCopias = " + pnCopia + " WHERE fiGenCod = 1";
                db.execSQL(psUpdateCopia);
                // Printing happens only when requested and getPenTRZ is "0". Salida always
                // follows.
                if (plImprimir && oPedidosCab.getPenTRZ().trim().equals("0")) {
                    Impresion();
                }
             Salida() ;
            }
        } else {
            // NO hay que hacer copia de seguridad
            if (plImprimir && oPedidosCab.getPenTRZ().trim().equals("0")) {
                Impresion();
            }
       Salida() ;
        }
    }
    // FIN ++++ +++++++ Control copia Seg








    private static String pcShEmisor;

    /**
     * These static fields are shared by all instances. They identify the order whose reserved lots
     * LotesTRZAutom takes into account.
     */
    private static int piShEjer;
    private static String pcShSerie;
    private static int piShCentro;
    private static float pdShNumero;
    private static String pcShPedido;

    /**
     * Checks whether the article with this presentation is already on a non-televenta line of the
     * document. An empty psPedido matches lines whose order code is empty.
     */
    private void ComprobarArt(String psPedido, String psArt, int piPres, String cSRCD, String cModi, int iLin, int iSubl) {
        // The code is left-padded to 15 to match how fcArticulo is compared.
        String psWArt = MdShared.LPAD(psArt, 15);
        String lcSql = "";
        String[] laArgs;
        if (!psPedido.equals("")) {
            lcSql = "SELECT  fcPed, fcArticulo, fiPress FROM PEDIDOSLIN "
                    + " WHERE fcPed = ? "
                    + " AND fcArticulo = ?"
                    + " AND fiPress = " + piPres
                    + " AND fcTeleventa = '0'";
            laArgs = new String[]{psPedido, psWArt};
        } else {
            lcSql = "SELECT  fcPed, fcArticulo, fiPress FROM PEDIDOSLIN "
                    + " WHERE fcPed = '' "
                    + " AND fcArticulo = ?"
                    + " AND fiPress = " + piPres
                    + " AND fcTeleventa = '0'";
            laArgs = new String[]{psWArt};

        }
        Cursor cArt = db.rawQuery(lcSql, laArgs);
        // The cursor is closed in both branches before any dialog opens. A duplicate asks for
        // confirmation; otherwise line entry opens directly.
        if (cArt.moveToFirst()) {
            cArt.close();
            DialogoAvisoArt("Articulo ", "Articulo ya en documento ", "ï¿½Desea continuar?", true, cSRCD, cModi, iLin, iSubl);
        } else {
            cArt.close();
            DialogoLin(cSRCD, cModi, iLin, iSubl);
        }
    }

// ++++++++++++++++++++++++++++++++++++++

    public void DialogoAvisoArt(String Titulo, String pcLin1, String pcLin2, boolean sino, final String cSRCD, final String cModi,
                                final int iLin, final int iSubl) {

        // Shows the shared dialog. When sino is true a Yes/No pair is shown, otherwise a single
        // accept button.
        try {
            // Only one instance of customDialog2 is open at a time.
            if (customDialog2 != null) {
                customDialog2.dismiss();
            }
            customDialog2 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog cannot be dismissed with back, so one of the buttons must be pressed.
            customDialog2.setCancelable(false); //not cancelable
            customDialog2.setContentView(R.layout.dialogo_comun);

            TextView tvTitulo = (TextView) customDialog2.findViewById(R.id.tvTitulo);
            tvTitulo.setText(Titulo);
            TextView tvMsj1 = (TextView) customDialog2.findViewById(R.id.tvMsj1);
            tvMsj1.setText(pcLin1);

            TextView tvMsj2 = (TextView) customDialog2.findViewById(R.id.tvMsj2);
            tvMsj2.setText(pcLin2);
            LinearLayout vBtYN = (LinearLayout) customDialog2.findViewById(R.id.lyBtYN);
            LinearLayout vBtAcep = (LinearLayout) customDialog2.findViewById(R.id.lyBtAcep);
            tvMsj1.setText(pcLin1);
            if (!sino) {
                vBtYN.setVisibility(View.GONE);
                vBtAcep.setVisibility(View.VISIBLE);

            } else {
                vBtYN.setVisibility(View.VISIBLE);
                vBtAcep.setVisibility(View.GONE);

            }

            Button dialogButtonNo = (Button) customDialog2.findViewById(R.id.btNo);
            dialogButtonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // No dismisses the dialog, cancels and clears the entry.
                    customDialog2.dismiss();
                    Cancelar();
                    Limpia();
                }
            });
            Button dialogButtonSi = (Button) customDialog2.findViewById(R.id.btSi);
            dialogButtonSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Hace falta una segunda pulsación para confirmar
                    if (plYaAvisoArt) {
                        // The flag is reset only here, so the next warning again needs two presses
                        // unless No was pressed in between.
                        plYaAvisoArt = false;
                        // DialogoLin is opened before the dialog is dismissed.
                        DialogoLin(cSRCD, cModi, iLin, iSubl);
                        customDialog2.dismiss();
                    } else {
                        plYaAvisoArt = true;
                    }

                }

            });
            customDialog2.show();
        } catch (Exception e) {
            customDialog2.dismiss();

        }

    }

    /**
     * Assigns lots to every TmpXma row that has a matching article and presentation in Articulos.
     * Rows without a match are left out by the join. Each assignment is written through GrabaXml
     * and ActuExiUnLoteTRZ.
     */
    private void LotesTRZAutom() {
        gestorTMPXML.Acerado();

        String psSql = "SELECT TmpXma.fcXmaCodigo, TmpXma.fiXmaPres, TmpXma.fdXmaUnd, TmpXma.fdXmaCan ,TmpXma.fdXmaSin,  " +
                " Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom,  " +
                "Articulos.fdArtUndLog, Articulos.fdArtUndAlm, Articulos.fcArtTipArt, Articulos.fcArtGesUnd  " +
                " FROM TmpXma, Articulos " +
                " WHERE TmpXma.fcXmaCodigo = Articulos.fcArtCodigo " +
                " AND TmpXma.fiXmaPres = Articulos.fiArtPrese "
                ;

        Cursor cLinea = db.rawQuery(psSql, null);


        if (cLinea.moveToFirst()) {
            do {

                // The indexes follow the SELECT list: 0 code, 1 presentation, 2 units, 3 quantity,
                // 4 loose quantity, 7 multiple, 12 article type, 13 unit handling.
                String psCodigo = cLinea.getString(0);
                int piPres = cLinea.getInt(1);
                float pfCantidad = cLinea.getFloat(3);
                float pfUnidades = cLinea.getFloat(2);
                float pfSinUnd = cLinea.getFloat(4);
                String pcTipArt = cLinea.getString(12);         // ARTICULOS
                String pcGesUnds = cLinea.getString(13);         // ARTICULOS
                float pfMultiplo = cLinea.getFloat(7);           // ARTICULOS
                // A multiple of 0, or article type "2", counts as 1. A multiple of 1 later zeroes
                // the loose quantity.
                if (pfMultiplo == 0 || pcTipArt.trim().equals("2")) {
                    pfMultiplo = 1;
                }

                boolean plDevolucion = false;

                // A return is a "V" document with negative quantity or a "D" document with
                // positive quantity. Returns skip stock lookup and take the generic lot.
                if (oPedidosCab.getTipoDoc().trim().equals("V") && pfCantidad < 0) {
                    plDevolucion = true;
                }
                if (oPedidosCab.getTipoDoc().trim().equals("D") && pfCantidad > 0) {
                    plDevolucion = true;
                }

                if (plDevolucion) {
                    // Le damos el lote genenrico
                    pcWLote = MdShared.LPAD("(*****)", 20);
                    pcWFeCon = "";
                    pcWFeCad = "";
                    pcWFeFab = "";
                    pcWFeEnv = "";

                    // GeneraDatTRZ runs after the dates are cleared and before the record is
                    // written.
                    GeneraDatTRZ();
                    GrabaXml(psCodigo, piPres, pfCantidad, pfUnidades, pfSinUnd);
                    // Units are truncated to int, e.g. 2.7 becomes 2.
                    ActuExiUnLoteTRZ(psCodigo, piPres, pfCantidad, (int) pfUnidades, "R", 0, 0, "R", MdShared.LPAD(pcWLote, 20), pcWFeCad,
                            pcWFeCon, pcWFeEnv, pcWFeFab);


                } else {
                    // Cogemos las opciones de asignación de lotes
                    String pcOptLotes = oGeneral.getFun().substring(13, 14);
                    // The option is character 13 and the direction character 14 of getFun, counted
                    // from zero. getFun must be at least 15 characters long, or substring throws
                    // StringIndexOutOfBoundsException. Direction "0" sorts ascending and any other
                    // value descending. Every date option breaks ties by lot.
                    String pcOrdLotes = oGeneral.getFun().substring(14, 15);
                    String psTemp = "";

                    String pcOrder = "";

                    if (pcOptLotes.trim().equals("1")) {
                        // Ordenar por fecha alta
                        if (pcOrdLotes.trim().equals("0")) {
                            // Ascendente
                            pcOrder = "fcTRZFecAlta, fcTRZLote";
                        } else {
                            // Descendente
                            pcOrder = "fcTRZFecAlta DESC, fcTRZLote DESC";
                        }
                    } else if (pcOptLotes.trim().equals("2")) {
                        // Ordenar por lote
                        if (pcOrdLotes.trim().equals("0")) {
                            // Ascendente
                            pcOrder = "fcTRZLote";
                        } else {
                            // Descendente
                            pcOrder = "fcTRZLote DESC";
                        }
                    } else if (pcOptLotes.trim().equals("3")) {
                        // Ordenar por fecha caducidad
                        if (pcOrdLotes.trim().equals("0")) {
                            // Ascendente
                            pcOrder = "fcTRZFecCad, fcTRZLote";
                        } else {
                            // Descendente
                            pcOrder = "fcTRZFecCad DESC, fcTRZLote DESC";
                        }
                    } else if (pcOptLotes.trim().equals("4")) {
                        // Ordenar por fecha consumo
                        if (pcOrdLotes.trim().equals("0")) {
                            // Ascendente
                            pcOrder = "fcTRZFecCon, fcTRZLote";
                        } else {
                            // Descendente
                            pcOrder = "fcTRZFecCon DESC, fcTRZLote DESC";
                        }
                    } else if (pcOptLotes.trim().equals("5")) {
                        // Ordenar por fecha envasado
                        if (pcOrdLotes.trim().equals("0")) {
                            // Ascendente
                            pcOrder = "fcTRZFecEnv, fcTRZLote";
                        } else {
                            // Descendente
                            pcOrder = "fcTRZFecEnv DESC, fcTRZLote DESC";
                        }
                    } else if (pcOptLotes.trim().equals("6")) {
                        // Ordenar por fecha fabricación
                        if (pcOrdLotes.trim().equals("0")) {
                            // Ascendente
                            pcOrder = "fcTRZFecFab, fcTRZLote";
                        } else {
                            // Descendente
                            pcOrder = "fcTRZFecFab DESC, fcTRZLote DESC";
                        }
                    }


                    // With an option outside 1 to 6 the order stays empty, and nothing is written
                    // for this article.
                    if (!pcOrder.trim().equals("")) {
                        // Code and presentation are fixed by the WHERE clause, so the rows are
                        // effectively sorted by the chosen key. psTemp is reused by the fallback
                        // query below.
                        psTemp =  " ORDER BY fcTRZCodigo, fiTrzPres, " + pcOrder;
                            // The presentation is written with three digits, e.g. 7 becomes "007".
                            String strSQL2 = "SELECT * " +
                                    " FROM AlmacenTRZ " +
                                    " WHERE AlmacenTRZ.fcTRZCodigo = ? AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", (piPres)) + psTemp;
                            Cursor cArticulo = db.rawQuery(strSQL2, new String[]{psCodigo});
                            float pnTotCant = 0;
                            float pnTotUnds = 0;
                            float pnTotSin = 0;
                            String psLotTemp = "";
                            // The loop runs only for a positive quantity. A zero or negative
                            // quantity that is not a return writes nothing for this article,
                            // because the shortfall check below is also false.
                            if (cArticulo.moveToFirst() && 0 < pfCantidad) {
                                do {
                                    // These indexes come from "SELECT *", so they depend on the
                                    // AlmacenTRZ column order: 3 lot, 4 expiry, 5 consumption, 6
                                    // packing, 7 manufacture, 9 units, 10 loose quantity, 11
                                    // available quantity.
                                    float pfCantDis = cArticulo.getFloat(11);
                                    float pfUndsDis = cArticulo.getFloat(9);
                                    float pfSinDis = cArticulo.getFloat(10);
                                    String pfLote = cArticulo.getString(3);

                                    // Availability is corrected against the current order only
                                    // when pcShPedido is blank.
                                    if (pcShPedido.trim().equals("")) {
                                        // Preguntamos si el pedido tiene las líneas generadas. Si las tiene no podemos tocar los lotes
                                        if (gestorPEDLINTRZ.HayLineas(pcShPedido, piShEjer, pcShSerie,
                                                piShCentro, Integer.parseInt(pcShEmisor), pdShNumero)) {

                                            // This subtracts what lines of this order have already
                                            // reserved in PedLinTRZ for the same lot, so the same
                                            // stock is not handed out twice. The number is
                                            // formatted with a dot as decimal separator even in a
                                            // decimal-comma locale, e.g. "12,000000" becomes
                                            // "12.000000".
                                            String strSQL3 = "SELECT fiLinea, fiSubLinea, fiUnd, fdCan FROM PedidosLin "
                                                    + " WHERE PedidosLin.fcPed = ?"
                                                    + " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", (piShEjer))
                                                    + " AND PedidosLin.fcSer = ?"
                                                    + " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", (piShCentro))
                                                    + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", (Integer.parseInt(pcShEmisor)))
                                                    + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", (pdShNumero)).replace(",", ".")
                                                    + " AND PedidosLin.fcArticulo = ?"
                                                    + " AND PedidosLin.fiPress = " + String.format(Locale.getDefault(), "%03d", (piPres))
                                                    + " AND PedidosLin.fcTeleventa = '0' "
                                                    + " ORDER BY fiLinea ";

                                            Cursor cPedTrz = db.rawQuery(strSQL3, new String[]{pcShPedido, pcShSerie, psCodigo});
                                            if (cPedTrz.moveToFirst()) {
                                                do {
                                                    // The match is on blank order, year, series, centre,
                                                    // terminal, line, sub-line and trimmed lot. Every
                                                    // matching row is subtracted.
                                                    String strSQL4 = "SELECT fdTRZUnd, fdTRZSin, fdTRZCan FROM PedLinTRZ "
                                                            + "WHERE TRIM(PedLinTRZ.fcTRZPedido) = ''  "
                                                            + " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", (piShEjer))
                                                            + "  AND PedLinTRZ.fcTRZSerie = ?"
                                                            + " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", (piShCentro))
                                                            + "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d", (Integer.parseInt(pcShEmisor)))
                                                            + "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(), "%d", (cPedTrz.getInt(0)))
                                                            + "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d", (cPedTrz.getInt(1)))
                                                            + "  AND TRIM(PedLinTRZ.fcTRZLote) = ?"
                                                            ;
                                                    Cursor cTmpPed = db.rawQuery(strSQL4, new String[]{pcShSerie, pfLote.trim()});
                                                    if (cTmpPed.moveToFirst()) {
                                                        do {
                                                            pfCantDis -= cTmpPed.getFloat(2);
                                                            pfUndsDis -= cTmpPed.getFloat(0);
                                                            pfSinDis -= cTmpPed.getFloat(1);
                                                        } while (cTmpPed.moveToNext());
                                                    }
                                                    cTmpPed.close();
                                                } while (cPedTrz.moveToNext());
                                            }
                                            cPedTrz.close();

                                        } else {
                                            // Es un pedido normal luego el stock no se ha visto alterado
                                            String strSQLWW = "SELECT fdWWTRZUnd, fdWWTRZSinMulti, fdWWTRZCanti FROM AlmaWWTRZ WHERE AlmaWWTRZ.fcWWTRZCodigo = ? AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.getDefault(), "%03d", (piPres)) +
                                                    " AND AlmaWWTRZ.fcWWTRZLote = ?";
                                            // This adds back the quantities recorded in AlmaWWTRZ
                                            // for the same code, presentation and lot. The lot is
                                            // compared untrimmed here, unlike the trimmed
                                            // comparison against PedLinTRZ.
                                            Cursor cWeb = db.rawQuery(strSQLWW, new String[]{psCodigo, pfLote});
                                            if (cWeb.moveToFirst()) {

                                                do {
                                                    pfCantDis += cWeb.getFloat(2);
                                                    pfUndsDis += cWeb.getFloat(0);
                                                    pfSinDis += cWeb.getFloat(1);
                                                } while (cWeb.moveToNext());
                                            }
                                            cWeb.close();

                                        }

                                    }
                                    // COMPROBAR ACUMULADOS DE LOTE POR PEDIDO

                                    if (pfCantDis > 0) {
                                        // Only lots with positive availability take part. When a
                                        // lot holds more than is still missing, only the remainder
                                        // is taken; for example, 10 requested, 6 already assigned
                                        // and 7 available means 4 are taken. Units are carried
                                        // only for type "2" articles with unit handling "1", and
                                        // the loose quantity only when the multiple is not 1.
                                        if (pfCantDis > (pfCantidad - pnTotCant)) {
                                            if (pcTipArt.trim().equals("2") && pcGesUnds.trim().equals("1")) {
                                                pfUndsDis = pfUnidades - pnTotUnds;
                                            } else {
                                                pfUndsDis = 0;
                                            }
                                            if (pfMultiplo != 1) {
                                                pfSinDis = pfSinUnd - pnTotSin;
                                            } else {
                                                pfSinDis = 0;
                                            }
                                            pfCantDis = pfCantidad - pnTotCant;
                                        } else {


                                            // The lot covers less than what is missing, so its
                                            // whole available quantity is taken. Units and loose
                                            // quantity keep the lot's own availability only under
                                            // the same conditions as above.
                                            if (pcTipArt.trim().equals("2") && pcGesUnds.trim().equals("1")) {
                                            } else {
                                                pfUndsDis = 0;
                                            }
                                            if (pfMultiplo != 1) {
                                            } else {
                                                pfSinDis = 0;
                                            }
                                        }
                                        // The lot and its dates must be stored in the fields
                                        // before GrabaXml and ActuExiUnLoteTRZ run. Note that
                                        // index 4 is expiry and index 5 is consumption.
                                        pcWLote = cArticulo.getString(3);
                                        pcWFeCon = cArticulo.getString(5);
                                        pcWFeCad = cArticulo.getString(4);
                                        pcWFeFab = cArticulo.getString(7);
                                        pcWFeEnv = cArticulo.getString(6);
                                        GrabaXml(psCodigo, piPres, pfCantDis, pfUndsDis, pfSinDis);
                                        ActuExiUnLoteTRZ(psCodigo, piPres, pfCantDis, (int) pfUndsDis, "R", 0, 0, "R", pcWLote, pcWFeCad,
                                                pcWFeCon, pcWFeEnv, pcWFeFab);

                                        // The last lot that received quantity is kept here for the
                                        // shortfall step.
                                        psLotTemp = pcWLote;
                                        pnTotCant += pfCantDis;
                                        pnTotUnds += pfUndsDis;
                                        pnTotSin += pfSinDis;
                                    }

                                } while (cArticulo.moveToNext());
                            }
                            cArticulo.close();

                            // Comprobar si hemos asignado la canstidad pedida
                            if (pnTotCant < pfCantidad) {
                                // Stock did not cover the request. If the last used lot already
                                // appears in TmpXml, the remainder goes to that lot with empty
                                // dates.
                                Integer pnTemp;
                                float pnTot;
                                float pnUnds;
                                float pnSin;
                                // The values are quoted with sqlEscapeString because ExecuteScalar
                                // receives a finished statement and no bind arguments.
                                String strSQL4 = "SELECT * FROM TmpXml WHERE TmpXml.fcXmlCodigo  = " + DatabaseUtils.sqlEscapeString(psCodigo) + "  AND TmpXml.fiXmlPres = " + String.format(Locale.getDefault(), "%03d", (piPres)) +
                                        " AND TmpXml.fcXmlLote = " + DatabaseUtils.sqlEscapeString(psLotTemp);
                                if (ExecuteScalar(strSQL4) != 0) {
                                    pcWLote = psLotTemp;
                                    pcWFeCon = "";
                                    pcWFeCad = "";
                                    pcWFeFab = "";
                                    pcWFeEnv = "";
                                    pnTemp = piPres;
                                    pnUnds = pfUnidades - pnTotUnds;
                                    pnTot = pfCantidad - pnTotCant;
                                    pnSin = pfSinUnd - pnTotSin;
                                    GrabaXml(psCodigo, pnTemp.intValue(), pnTot, pnUnds, pnSin);
                                    ActuExiUnLoteTRZ(psCodigo, piPres, pnTot, (int) pnUnds, "R", 0, 0, "R", psLotTemp, "", "", "", "");


                                } else {
                                    // The last lot is not in TmpXml but one was used, so the
                                    // remainder still goes to it with empty dates.
                                    if (!psLotTemp.trim().equals("")) {
                                        pnTot = pfCantidad - pnTotCant;
                                        if (pnTot >= 0) {
                                            pcWLote = psLotTemp;
                                            pcWFeCon = "";
                                            pcWFeCad = "";
                                            pcWFeFab = "";
                                            pcWFeEnv = "";
                                            pnTemp = piPres;
                                            pnUnds = pfUnidades - pnTotUnds;
                                            pnSin = pfSinUnd - pnTotSin;
                                            GrabaXml(psCodigo, pnTemp.intValue(), pnTot, pnUnds, pnSin);

                                            ActuExiUnLoteTRZ(psCodigo, piPres, pnTot, (int) pnUnds, "R", 0, 0, "R", psLotTemp, "", "", "", "");

                                        }
                                    } else {
                                        // No lot received anything. The same ordered query runs
                                        // again and the loop keeps only the last row, so the whole
                                        // quantity goes to the last lot in the chosen order.
                                        String strSQL5 = "SELECT * FROM AlmacenTRZ WHERE AlmacenTRZ.fcTRZCodigo = ? AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", (piPres)) + psTemp;
                                        Cursor cLine = db.rawQuery(strSQL5, new String[]{psCodigo});
                                        String psLote = "";

                                        String psFeCad = "";
                                        String psFeCon = "";
                                        String psFeFab = "";
                                        String psFeEnv = "";

                                        // The second condition always holds here, because this
                                        // branch is reached only with a shortfall.
                                        if (cLine.moveToFirst() && pnTotCant < pfCantidad) {
                                            do {
                                                psLote = cLine.getString(3);
                                                psFeCad = cLine.getString(4);
                                                psFeCon = cLine.getString(5);
                                                psFeFab = cLine.getString(7);
                                                psFeEnv = cLine.getString(6);
                                            } while (cLine.moveToNext());
                                        }
                                        cLine.close();


                                        // The article has no lots at all, so it gets the generic
                                        // lot for the full quantity.
                                        if (psLote.trim().equals("")) {
                                            pcWLote = MdShared.LPAD("(*****)", 20);
                                            pcWFeCon = "";
                                            pcWFeCad = "";
                                            pcWFeFab = "";
                                            pcWFeEnv = "";
                                            GeneraDatTRZ();
                                            GrabaXml(psCodigo, piPres, pfCantidad, pfUnidades, pfSinUnd);
                                            ActuExiUnLoteTRZ(psCodigo, piPres, pfCantidad, (int) pfUnidades, "R", 0, 0, "R", MdShared.LPAD(pcWLote, 20), pcWFeCad,
                                                    pcWFeCon, pcWFeEnv, pcWFeFab);


                                        } else {
                                            pcWLote = psLote;
                                            pcWFeCon = psFeCon;
                                            pcWFeCad = psFeCad;
                                            pcWFeFab = psFeFab;
                                            pcWFeEnv = psFeEnv;
                                            GrabaXml(psCodigo, piPres, pfCantidad, pfUnidades, pfSinUnd);
                                            ActuExiUnLoteTRZ(psCodigo, piPres, pfCantidad, (int) pfUnidades, "R", 0, 0, "R", MdShared.LPAD(pcWLote, 20), pcWFeCad,
                                                    pcWFeCon, pcWFeEnv, pcWFeFab);

                                        }
                                    }

                                }

                            }
                        }



                }


            } while (cLinea.moveToNext());
        }
        cLinea.close();


    }
}
