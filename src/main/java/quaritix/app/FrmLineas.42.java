package quaritix.app;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.adapters.ArtListAdapter;
import quaritix.bbdd.GestorArt;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.Objetivos;
import quaritix.beans.PedidosCab;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

/**
 * Order-line fragment that also receives results from the article, end, EAN and barcode dialogs
 * and from the order-existence check.
 */
public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener,
        FinDialogoFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener, WSComprobarExiPed.AsyncResponse {

    private static String pcShPedido;
    private General oGeneral;
    ArtListAdapter adapter;
    private final ArrayList<Objetivos> lista_objetivos = new ArrayList<>();
    private final ArrayList<Articulo> lista_art = new ArrayList<>();
    private SQLiteDatabase db;
    private GestorArt gestorART ;
    private Articulo oArticulo;
    private PedidosCab oPedidosCab;
    private String pcCli;
    private int piDE;
    private Objetivos objetivos;
    private Handler handler;
    private Dialog customDialog;
    private Dialog customDialog3;
    private Handler handler2;

    /**
     * Collects type 3 objectives this client has not yet met for the current DE. It shows them,
     * with the day's notices, in a blocking dialog.
     */
    private void llenalist() {
        try {
            lista_objetivos.clear();
            lista_art.clear();

            String pcFecha;
            String pcFe = oGeneral.getFecWork();
            if (pcFe.equals("") && pcFe != null) {
                pcFecha = "";
            } else {
                // The work date is read by position as two-digit day, two-digit month and
                // four-digit year, and rebuilt as yyyymmdd so it compares as text against
                // fcObjFeFin in date order. A shorter non-empty value throws and ends up in the
                // toast.
                String pcdia = pcFe.substring(0, 2);
                String pcMes = pcFe.substring(3, 5);
                String pcAño = pcFe.substring(6, 10);
                pcFecha = pcAño + pcMes + pcdia;
            }
            int numreg = 0;
            int pcPresentacion = 0;
            int fcMarca;
            int fcFamilia ;

            // Only type 3 objectives whose fcObjAviso is not '0' (null counts as active) and whose
            // end date is not before the work date.
            String sSQl3 = "SELECT FCOBJTIP, FCOBJART, FIOBJPRE, FCOBJDES , FDOBJOBJETIVO, FDOBJACTUAL, FDOBJPOR, fcObjFeIni, fcObjFeFin, fiObjNivel, fiObjMar, fiObjFam, fcObjEAN, fiObjLP, fcObjAgr  FROM OBJETIVOS  WHERE  fcObjTip = '3' AND (fcObjAviso <> '0' or fcObjAviso is null)  AND fcObjFeFin >= ?";
            String[] sSQl3Args = new String[]{pcFecha};


            String pcCodArticulo = "";

            // The detail query starts as the objectives query and keeps its last value between objectives
            String sSQl2 = sSQl3;
            String[] sSQl2Args = sSQl3Args;


            Cursor dt3 = db.rawQuery(sSQl3, sSQl3Args);
            if (dt3.moveToFirst()) {
                do {

                    fcMarca = 0;
                    fcFamilia = 0;
                    int fiLPNum = 0;
                    String fcAgPAgrupacion = "";
                    // The level picks the detail query: 1 single article (the previous query is
                    // kept), 2 family, 3 brand, 4 LP, 5 grouping.
                    int fiObjNivel = dt3.getInt(9);//nivel

                    if (fiObjNivel == 3)//Objetivos por marcas
                    {
                        fcMarca = dt3.getInt(10);//Marca
                        sSQl2 = " Select fcArtCodigo , fiArtPrese From ARTICULOS WHERE fiArtMar = " + fcMarca;
                        sSQl2Args = null;
                    }

                    if (fiObjNivel == 2) {//Objetivos por familias

                        fcFamilia = dt3.getInt(11);
                        sSQl2 = " Select  fcArtCodigo , fiArtPrese  From ARTICULOS WHERE fiArtFam = " + fcFamilia;
                        sSQl2Args = null;
                    }

                    if (fiObjNivel == 4) {//Objetivos por lp
                        fiLPNum = dt3.getInt(12);//fcobjean
                        sSQl2 = " Select  fcLPNom  From LOTESPROM WHERE fiLPNum = " + fiLPNum;
                        sSQl2Args = null;


                    }
                    if (fiObjNivel == 5) {//Objetivos por agrupaciones
                        fcAgPAgrupacion = dt3.getString(13).trim();
                        sSQl2 = " Select  fcAgPAgrupacion  From AGPROMOS WHERE TRIM(fcAgPAgrupacion) = ?";
                        sSQl2Args = new String[]{fcAgPAgrupacion.trim()};


                    }

                    Cursor dt2 = db.rawQuery(sSQl2, sSQl2Args);
                    // Level 1 enters even with no detail rows, because its article comes from the
                    // objective row itself. For level 1, dt2 only drives the loop condition, and
                    // Onlylinea stops the loop after one pass.
                    if (dt2.moveToNext() || fiObjNivel == 1) {

                        // The objective is listed only at its last detail row, and only if no row
                        // met it. plCumple is never reset inside this loop, so one matching
                        // article, kit or EAN marks the whole brand, family, LP or grouping as
                        // met.
                        int pivceces = dt2.getCount();
                        int pitotVeces = 0;

                        boolean plCumple = false;
                        boolean Onlylinea;
                        do {
                            String sSQl5;
                            String[] sSQl5Args;
                            String sSQl4;
                            String[] sSQl4Args;
                            pitotVeces = pitotVeces + 1;
                            if (fiObjNivel == 1) {
                                pcCodArticulo = dt3.getString(1);
                                pcPresentacion = dt3.getInt(2);
                                Onlylinea = true;
                                pivceces = 1;
                            } else {
                                // LP and grouping rows carry no article, so pcCodArticulo keeps
                                // its earlier value. For those levels each row only repeats the LP
                                // or grouping check.
                                if (fiObjNivel != 4 && fiObjNivel != 5) {
                                    pcCodArticulo = dt2.getString(0);
                                    pcPresentacion = dt2.getInt(1);
                                }
                                Onlylinea = false;
                            }

                            if (fiObjNivel == 4) {//Objetivos por lp
                                // For LP and grouping levels, only an applied amount above zero
                                // for this client and DE counts, with no date range.
                                sSQl4 = "SELECT * FROM  LOTESCLIAP  WHERE fiLPPNum = " + fiLPNum + " AND fcLPPCli = ? AND fiLPPDE = " + piDE + " AND fdLPPAplicado > 0 ";
                                sSQl4Args = new String[]{pcCli};
                            } else if (fiObjNivel == 5) {//Objetivos por agrupaciones
                                sSQl4 = "SELECT * FROM  AGPROMOSAPLI  WHERE TRIM(fcAgApAgrupacion) = ? AND fcAgAPCli = ? AND fiAgAPDE = " + piDE + " AND fdAgAPAplicado > 0 ";
                                sSQl4Args = new String[]{fcAgPAgrupacion.trim(), pcCli};
                            } else {
                                // Sales statistics in the objective's own date range (columns 7
                                // and 8); any row with a positive quantity meets it.
                                sSQl4 = "SELECT * FROM ESTCLI WHERE fcEstArt = ? AND  fiEstPre = " + pcPresentacion + " AND fcEstFecha BETWEEN ? AND ? AND fcEstCli = ? AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
                                sSQl4Args = new String[]{pcCodArticulo, String.valueOf(dt3.getString(7)), String.valueOf(dt3.getString(8)), pcCli};

                            }

                            Cursor dt4 = db.rawQuery(sSQl4, sSQl4Args);
                            if (dt4.moveToFirst()) {
                                plCumple = true;
                            }
                            // Pending orders and the kit and EAN fallbacks are checked only when
                            // the objective percentage (column 6) is under 100. At 100 or more
                            // with no sales in range, the objective is never listed.
                            if (!plCumple && !dt4.moveToFirst() && dt3.getFloat(6) < 100) {
                                if (fiObjNivel == 4) {//Objetivos por lp

                                    // fcClaveLP holds the LP number at characters 3 to 8,
                                    // zero-padded to six, so LP 42 is matched as "000042". Only
                                    // lines with article "***" and characters 12 to 14 above "000"
                                    // count.
                                    sSQl5 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C  WHERE substr(L.fcClaveLP,3,6) = '" + String.format(Locale.getDefault(), "%06d", fiLPNum) + "' AND L.fcPed = C.fcPedido  AND C.fcCliente = ? AND C.fiDE = " + piDE + " AND TRIM(L.fcTeleventa) = '0'  AND fcArticulo = '***' AND  substr(L.fcClaveLP,12,3) >'000'  AND C.fcTipoDoc = 'V' ";
                                    sSQl5Args = new String[]{pcCli};

                                } else if (fiObjNivel == 5) {//Objetivos por agrupaciones

                                    sSQl5 = "SELECT L.fcClaveAP FROM PEDIDOSLIN L, PEDIDOSCAB C  WHERE  L.fcPed = C.fcPedido  AND C.fcCliente = ? AND C.fiDE = " + piDE + " AND TRIM(L.fcTeleventa) = '0'  AND  L.fcClaveAP <> ''  AND C.fcTipoDoc = 'V' ";
                                    sSQl5Args = new String[]{pcCli};

                                } else {

                                    sSQl5 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C  WHERE L.fcArticulo = ? AND L.fiPress = " + pcPresentacion + " AND L.fcPed = C.fcPedido  AND C.fcCliente = ? AND C.fiDE = " + piDE + " AND TRIM(L.fcTeleventa) = '0'  AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
                                    sSQl5Args = new String[]{pcCodArticulo, pcCli};

                                }

                                Cursor dt6 = db.rawQuery(sSQl5, sSQl5Args);
                                if (dt6.moveToFirst()) {
                                    if (fiObjNivel == 5) {

                                        do {
                                            // fcClaveAP is tab-separated; only its first field,
                                            // trimmed, is compared with the grouping.
                                            String[] aString = dt6.getString(0).split("\\\t");
                                            String Agap = aString[0].trim();
                                            if (Agap.equals(fcAgPAgrupacion.trim())) {
                                                plCumple = true;
                                            }

                                        }
                                        while (dt6.moveToNext());
                                    } else {
                                        plCumple = true;
                                    }
                                }


                                // The kit and shared-EAN fallbacks apply only to the single
                                // article, family and brand levels.
                                if (!plCumple && fiObjNivel != 4 && fiObjNivel != 5) {
                                    plCumple = EstaEnUnKit(pcCodArticulo, pcPresentacion, dt3.getString(7), dt3.getString(8), dt3.getFloat(6));

                                }

                                // The EAN fallback also requires column 12 (fcObjEAN) to be "1".
                                if (dt3.getString(12) != null && fiObjNivel != 4 && fiObjNivel != 5)

                                    if (dt3.getString(12).trim().equals("1")) {
                                        if (!plCumple) {
                                            plCumple = MismoEAN(pcCodArticulo, pcPresentacion, dt3.getString(7), dt3.getString(8), dt3.getFloat(6));

                                        }
                                    }

                                // The pending-order query must also have returned nothing. For
                                // level 5 this means any pending line with a grouping key keeps
                                // the objective out of the list, whether its key matched or not.
                                if (!plCumple && (pivceces == pitotVeces) && !dt6.moveToFirst()) {
                                    numreg = numreg + 1;
                                    lista_objetivos.add(objetivos);
                                    // The article is read from the objective row (columns 1 and
                                    // 2), not from the detail row. When it is missing, levels 2 to
                                    // 5 still show a "NOINFO" entry labelled with the objective
                                    // description (column 3); level 1 shows nothing.
                                    Articulo art = gestorART.leeArti(dt3.getString(1), dt3.getInt(2));
                                    oArticulo = art;
                                    if (oArticulo != null) {
                                        oArticulo.setlSimple(true);
                                        lista_art.add(oArticulo);

                                    } else if (fiObjNivel != 1) {
                                        Articulo art2 = new Articulo(0, "NOINFO", 0, dt3.getString(3), "", 0, 0, 0, 0,
                                                0, 0, 0, null, 0, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, null, null, null,
                                                null, null, null, null, null, null, null, 0.0F, 0.0F, 0, 0.0F, 0.0F,
                                                0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                                                0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                                                0.0F, 0.0F, 0.0F, null, null, null, null, 0.0F, null, null, 0, 0.0F,
                                                null, null, 0, 0.0F, null, null, 0, 0.0F, null, null, 0, 0.0F, null,
                                                null, 0, 0.0F, null, null, 0, 0.0F, 0.0F, null, null, null, null, null,
                                                0.0F, null, 0.0F, null, 0.0F, null, 0.0F, null, 0.0F, null, 0.0F, null,
                                                0, 0, 0, 0, 0, 0, 0);
                                        oArticulo = art2;
                                        oArticulo.setlSimple(true);
                                        lista_art.add(oArticulo);

                                    }


                                }
                                dt6.close();
                            }
                            dt4.close();
                        } while ((dt2.moveToNext()) && !Onlylinea);
                    }
                    dt2.close();
                } while (dt3.moveToNext());
            }

            dt3.close();

            adapter = new ArtListAdapter(getActivity(), lista_art);


            String pcPediCli;
            String pcFechaPedi = oPedidosCab.getFecha();
            // The order date uses the same positional layout; AVISOS matches it by exact yyyymmdd
            // text.
            String pcAnho = pcFechaPedi.substring(6, 10);
            String pcMes = pcFechaPedi.substring(3, 5);
            String pcDia = pcFechaPedi.substring(0, 2);
            pcPediCli = pcAnho + pcMes + pcDia;

            String pcMsj = "";
            // Notices with a blank client apply to everyone; client-specific ones also need the DE
            // to match.
            String qry = "SELECT fcAviTexto FROM AVISOS  WHERE (TRIM(FCAVICLI) = ''  OR (FCAVICLI = ? and fiAviDE = " + piDE + ")) AND fcSiAviso = '1' AND fcAviFecha = ?";

            Cursor dtavi = db.rawQuery(qry, new String[]{pcCli, pcPediCli});
            if (dtavi.moveToFirst()) {
                do {
                    // Each notice is prefixed with a newline, so a non-empty message starts with a
                    // blank line.
                    pcMsj = pcMsj + "\n" + dtavi.getString(0).trim();
                }
                while (dtavi.moveToNext());
            }

            dtavi.close();
            // Notices alone never open the dialog; it appears only when at least one objective is
            // listed.
            if (numreg > 0) {
                dialogoAvisoObje("Avisos", pcMsj, "", adapter, numreg);
            }

        } catch (Exception e) {
            // Any failure leaves both lists partly filled and only shows a short toast.
            Toast.makeText(getActivity(), "LLenalist() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the notice text and the unmet-objective articles. Tapping an article checks it against
     * the current order.
     */
    public void dialogoAvisoObje(String Titulo, String pcMSj1, String pcMSj2, ArtListAdapter adapterArt, int numreg) {

        // Closes an earlier instance so only one notice dialog is shown at a time.
        if (customDialog3 != null) {
            customDialog3.dismiss();
        }
        try {
            handler2 = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    // Leaves the nested Looper.loop() below
                    throw new RuntimeException();
                }
            });

            customDialog3 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);

            customDialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so back presses and outside taps cannot close the dialog while the
            // nested loop is still running. Only the button ends it.
            customDialog3.setCancelable(false);

            customDialog3.setContentView(R.layout.dialgo_avisofi);
            TextView tvTit = customDialog3.findViewById(R.id.tvTitulo);
            tvTit.setText(Titulo);
            TextView tvMsj = customDialog3.findViewById(R.id.tvMsj1);
            tvMsj.setText(pcMSj1);
            TextView tvMsj2 = customDialog3.findViewById(R.id.tvMsj2);
            tvMsj2.setText(pcMSj2);
            ListView lv = customDialog3.findViewById(R.id.listView1);
            lv.setAdapter(adapterArt);
            TextView tvctos = customDialog3.findViewById(R.id.textView2);
            tvctos.setText("(" + numreg + ")");
            LinearLayout lycontador = customDialog3.findViewById(R.id.lyreferencias);
            if (numreg == 0) {
                lycontador.setVisibility(View.GONE);
            }

            LinearLayout lybottom = customDialog3.findViewById(R.id.lyBtAcep);

            tvMsj.setText(pcMSj1);

            lybottom.setVisibility(View.VISIBLE);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int posi, long id) {
                    ArtListAdapter adapter = (ArtListAdapter) adapterView.getAdapter();
                    String pcArticulo = adapter.getCodigo(posi);
                    int piPresentacion = adapter.getPress(posi);

                    // The presentation is passed as text to both lookups. Only an existing article
                    // goes on to ComprobarArt with the shared static pcShPedido.
                    if (gestorART.Existe(pcArticulo, String.valueOf(piPresentacion))) {
                        oArticulo = gestorART.leeArt(pcArticulo, String.valueOf(piPresentacion), true);
                        if (!pcArticulo.trim().equals("")) {
                            ComprobarArt(pcShPedido, pcArticulo, piPresentacion, "", "", 0, 0);
                        }
                    } else {
                        DialogoAviso("", "Articulo inexistente", "", false);
                    }


                }

            });

            Button btnSave3 = customDialog3.findViewById(R.id.btAceptar);
            btnSave3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog3.dismiss();
                    // Sending through handler2 is what ends the nested loop above.
                    handler2.sendMessage(handler.obtainMessage());
                    customDialog3.dismiss();
                }
            });

            customDialog3.show();
            try {
                // Blocks here in a nested message loop, so the method does not return until the
                // Aceptar button posts to handler2. That handler's callback throws to leave the
                // loop, which makes the catch below the normal exit path.
                Looper.loop();
            } catch (RuntimeException e2) {
                customDialog.dismiss();

            }
        } catch (Exception e1) {

            return;
        }

    }

    /**
     * True when, within the given range, the client bought any kit that contains this article and
     * presentation as a component. Below 100 percent, a sales-order line for that kit also counts.
     * The loop continues after a hit, but the result stays true.
     */
    private boolean EstaEnUnKit(String pcCodArticulo, int pcPresentacion, String psRegiIni, String psRegiFin, double pfPorcenObje) {
        boolean plEncontrado = false;
        String pcArti;
        int pcPresen;

        String sSQl = "SELECT  fcKtsArticulo , fiKtsPresentacion  FROM KITS WHERE fcKtsComArticulo = ? AND fiKtsComPresentacion =" + pcPresentacion;
        Cursor dt = db.rawQuery(sSQl, new String[]{pcCodArticulo});

        if (dt.moveToFirst()) {

            do {
                pcArti = dt.getString(0);
                pcPresen = dt.getInt(1);

                String sSQl2 = "SELECT * FROM ESTCLI WHERE fcEstArt = ? AND  fiEstPre = " + pcPresen + " AND fcEstFecha BETWEEN ? AND ? AND fcEstCli = ? AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
                Cursor dt2 = db.rawQuery(sSQl2, new String[]{pcArti, String.valueOf(psRegiIni), String.valueOf(psRegiFin), pcCli});
                if (dt2.moveToFirst()) {
                    plEncontrado = true;
                }
                if (!plEncontrado && !dt2.moveToFirst()) {
                    if (pfPorcenObje < 100) {
                        // Unlike the sales check, pending orders are not limited to the date
                        // range.
                        String sSQl3 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C WHERE L.fcArticulo = ? AND L.fiPress = " + pcPresen + " AND L.fcPed = C.fcPedido  AND C.fcCliente = ? AND C.fiDE = " + piDE + " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
                        Cursor dt3 = db.rawQuery(sSQl3, new String[]{pcArti, pcCli});
                        plEncontrado = dt3.moveToFirst();
                        dt3.close();
                    }
                }
                dt2.close();
            }
            while (dt.moveToNext());


        }
        dt.close();

        return plEncontrado;
    }

    /**
     * Finds every article and presentation sharing a barcode with this one, itself included, and
     * applies the sales, kit and pending-order checks to each. Both loops stop at the first hit.
     */
    private boolean MismoEAN(String pcPCodArticulo, int pcPpresentacion, String psRegiIni1, String psRegiFin1, float pfPorceObje) {
        String pcCodigoBarras;
        String sSQl;
        boolean plEncontrado = false;

        sSQl = "SELECT fcBarrCod FROM CODBARR\tWHERE fcBarrArt = ? AND fiBarrPrese = " + pcPpresentacion;
        Cursor dt = db.rawQuery(sSQl, new String[]{pcPCodArticulo});
        if (dt.moveToFirst()) {
            do {
                pcCodigoBarras = dt.getString(0);

                String sSQl2 = "SELECT fcBarrArt, fiBarrPrese FROM CODBARR\tWHERE TRIM(fcBarrCod) = ?";
                // Barcodes are compared trimmed on both sides, so padding differences still match.
                Cursor dt2 = db.rawQuery(sSQl2, new String[]{pcCodigoBarras.trim()});
                if (dt2.moveToFirst()) {
                    do {
                        String pcPCodArticuloC = dt2.getString(0);
                        int pcPpresentacionC = dt2.getInt(1);

                        String sSQl3 = "SELECT * FROM ESTCLI WHERE fcEstArt = ? AND  fiEstPre = " + pcPpresentacionC + " AND fcEstFecha BETWEEN ? AND ? AND fcEstCli = ? AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
                        Cursor dt3 = db.rawQuery(sSQl3, new String[]{pcPCodArticuloC, String.valueOf(psRegiIni1), String.valueOf(psRegiFin1), pcCli});
                        if (dt3.moveToFirst()) {
                            plEncontrado = true;
                        }
                        if (!plEncontrado) {
                            plEncontrado = EstaEnUnKit(pcPCodArticuloC, pcPpresentacionC, psRegiIni1, psRegiFin1, pfPorceObje);

                        }
                        if (!plEncontrado && !dt3.moveToFirst()) {
                            if (pfPorceObje < 100) {
                                String sSQl4 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C WHERE L.fcArticulo = ? AND L.fiPress = " + pcPpresentacionC + " AND L.fcPed = C.fcPedido  AND C.fcCliente = ? AND C.fiDE = " + piDE + " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
                                Cursor dt4 = db.rawQuery(sSQl4, new String[]{pcPCodArticuloC, pcCli});
                                plEncontrado = dt4.moveToFirst();
                                dt4.close();
                            }
                        }

                        dt3.close();
                    }
                    while (dt2.moveToNext() && !plEncontrado);


                }
                dt2.close();
            }
            while (dt.moveToNext() && !plEncontrado);

        }
        dt.close();

        return plEncontrado;
    }

    /**
     * Adds a code and presentation to TmpImTrz for one document key unless that pair is already
     * there. An existing pair leaves the table unchanged.
     */
    private void GrabaOrdenImp(String rcImtPedido, int iEjercicio, String rcImtSerie, int iCentro, int iTermi,
                               float fNumero, String pcIMT_SIngredientes, int piPresentacion, int pOrden) {

        try {
            boolean plExiste = false;
            int iOrden = 0;
            String sql = "SELECT fiImtOrden, fcImTCodigo, fiImtPres FROM " +
                    "TmpImTrz WHERE TmpImTrz.fcImTPedido = ? AND " +
                    "TmpImTrz.fiImTEje = " + String.format(Locale.getDefault(),"%04d", iEjercicio) + " AND " +
                    "TmpImTrz.fcImTSerie = ? AND " +
                    "TmpImTrz.fiImTCentro = "+String.format(Locale.getDefault(),"%d", iCentro) + " AND " +
                    "TmpImTrz.fiImTTermi = " + String.format(Locale.getDefault(),"%02d", iTermi) + " AND " +
                    "TmpImTrz.fdImTNumero = " + String.format(Locale.getDefault(),"%f", fNumero).replace(",", ".");
            Cursor cursor = db.rawQuery(sql, new String[]{rcImtPedido, rcImtSerie});
            if (cursor.moveToFirst()) {
                do {
                    // The code is compared trimmed; the presentation must match exactly.
                    if (cursor.getString(1).trim().equals(pcIMT_SIngredientes.trim()) && cursor.getInt(2) == piPresentacion)
                        plExiste = true;
                    // Once the pair is found the maximum stops updating, but then nothing is
                    // inserted. A new row therefore always gets the maximum over all rows of the
                    // document.
                    if (!plExiste && cursor.getInt(0) > iOrden)
                        iOrden = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
            cursor.close();

            if (!plExiste) {
                // A nonzero pOrden is used as it is. Otherwise the next order number is used:
                // existing orders 1, 2 and 4 give 5, and an empty document gives 1.
                if (pOrden != 0)
                    iOrden = pOrden;
                else
                    iOrden++;

                // The row index is unique across the whole table, not per document. On an empty
                // table MAX is null and is read as 0, so the first index is 1.
                cursor = db.rawQuery("SELECT MAX(fiImT_Ind) FROM TmpImTrz", null);
                int iMaxReg = 0;
                if (cursor.moveToFirst())
                    iMaxReg = cursor.getInt(0);
                iMaxReg++;

                cursor.close();

                String sSql = "INSERT INTO TmpImTrz(fiImT_Ind, fcImTPedido, " +
                        "fiImTEje, fcImTSerie, fiImTCentro, fiImTTermi, fdImTNumero, fcImTCodigo, fiImtPres, fiImtOrden) VALUES (" +
                        String.format(Locale.getDefault(),"%d", iMaxReg) + ",?," +
                        String.format(Locale.getDefault(),"%04d", iEjercicio) + ",?," +
                        String.format(Locale.getDefault(),"%d", iCentro) + "," +
                        String.format(Locale.getDefault(),"%d", iTermi) + "," +
                        String.format(Locale.getDefault(),"%f", fNumero).replace(",",".") + ",?," +
                        String.format(Locale.getDefault(),"%03d", piPresentacion) + "," +
                        String.format(Locale.getDefault(),"%d", iOrden) + ")";
                db.execSQL(sSql, new Object[]{rcImtPedido, rcImtSerie, pcIMT_SIngredientes});
            }


        } catch (Exception e) {
            // On failure nothing is inserted, and the caller learns of it only through the toast.
            Toast.makeText(getActivity(), "ImpTRZ " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


}
