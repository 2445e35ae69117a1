package quaritix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.ArtListAdapter;
import quaritix.bbdd.GestorArt;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.Objetivos;
import quaritix.beans.PedidosCab;
import quaritix.ficha.ScrollViewListener;
import quaritix.uti.ArtiDialogFragment;

/**
 * Fragment that builds the list of type 3 objectives the client pcCli, within piDE, has not yet
 * bought, and shows it together with the day's notices.
 */
public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    private SQLiteDatabase db;

    /**
     * Number of objectives put forward for the list in the last llenalist run; reset at its start.
     */
    int piSize = 0;
    private String pcCli;
    private Articulo oArticulo;

    private General oGeneral;
    private PedidosCab oPedidosCab;
    private GestorArt gestorART;


    private int piDE;

    private boolean plNotaE = false;

    private final ArrayList<Objetivos> lista_objetivos = new ArrayList<>();
    private final ArrayList<Articulo> lista_art = new ArrayList<>();

    private ArtListAdapter adapter;


    /*
    Carga en lista_art los artículos de los objetivos de tipo 3 vigentes que el cliente todavía
    no ha comprado y muestra el diálogo de avisos si hay avisos del día o artículos pendientes.
    */
    private void llenalist() {

        String sqlAux, sqlAux2, sqlAux3, fInicial;
        String[] argsAux, argsAux2, argsAux3;
        Cursor cursor, cursorart, cursorEst, cursorFicPres;

        int valObjNivel, precio, contador, tArt, auxCodLP;
        boolean llB, llEntra;
        String sDato, sDato1, cCodArt, sCadenaArt, sAgr = "";

        try {
            piSize = 0;
            lista_objetivos.clear();
            lista_art.clear();

            // fecha de trabajo en formato AAAAMMDD
            fInicial = oGeneral.getFecWork();

            if (fInicial.equals("") && fInicial != null) {
                sCadenaArt = "";
            } else {
                // Rearranges a ten-character day, separator, month, separator, four-digit year
                // into YYYYMMDD, e.g. DD/MM/YYYY becomes YYYYMMDD, so it compares as text with
                // fcObjFeFin. A shorter string throws and ends the load through the catch below.
                sCadenaArt = fInicial.substring(6, 10) + fInicial.substring(3, 5) + fInicial.substring(0, 2);
            }

            sqlAux = "SELECT" +
                    " FCOBJTIP, FCOBJART, FIOBJPRE, FCOBJDES , FDOBJOBJETIVO, FDOBJACTUAL, FDOBJPOR, fcObjFeIni, fcObjFeFin, fiObjNivel, fiObjMar, fiObjFam, fcObjEAN, fiObjLP, fcObjAgr " +
                    " FROM OBJETIVOS " +
                    " WHERE  fcObjTip = '3'" +
                    " AND (fcObjAviso <> '0' or fcObjAviso is null) " +
                    " AND fcObjFeFin >= ?";
            argsAux = new String[]{sCadenaArt};


            cursor = db.rawQuery(sqlAux, argsAux);

            if (cursor.moveToFirst()) {

                cCodArt = "";
                precio = 0;

                do {
                    //NIVEL DEL OBJETIVO
                    valObjNivel = cursor.getInt(9);

                    if (valObjNivel == 3) {
                        sqlAux = " Select fcArtCodigo , fiArtPrese From ARTICULOS WHERE fiArtMar = " + cursor.getInt(cursor.getColumnIndex("fiObjMar"));
                        argsAux = null;
                    }

                    if (valObjNivel == 2) {
                        sqlAux = " Select  fcArtCodigo , fiArtPrese  From ARTICULOS WHERE fiArtFam = " + cursor.getInt(cursor.getColumnIndex("fiObjFam"));
                        argsAux = null;
                    }

                    auxCodLP = 0;
                    if (valObjNivel == 4) {
                        auxCodLP = cursor.getInt(cursor.getColumnIndex("fiObjLP"));
                        sqlAux = " Select  fcLPNom  From LOTESPROM WHERE fiLPNum = " + auxCodLP;
                        argsAux = null;
                    }

                    if (valObjNivel == 5) {
                        sAgr = cursor.getString(cursor.getColumnIndex("fcObjAgr"));
                        sqlAux = " Select  fcAgPAgrupacion  From AGPROMOS WHERE TRIM(fcAgPAgrupacion) = ?";
                        argsAux = new String[]{sAgr.trim()};
                    }

                    // con nivel 1 se repite la consulta anterior; el artículo sale del propio objetivo
                    cursorart = db.rawQuery(sqlAux, argsAux);


                    // On a fresh cursor moveToNext lands on the first row. Level 1 enters even
                    // when cursorart is empty. Levels 2 to 5 are skipped when their lookup returns
                    // nothing.
                    if (cursorart.moveToNext() || valObjNivel == 1) {

                        contador = cursorart.getCount();
                        tArt = 0;
                        llEntra = false;
                        llB = false;

                        do {
                            tArt = tArt + 1;

                            if (valObjNivel == 1) {
                                cCodArt = cursor.getString(cursor.getColumnIndex("fcObjArt"));
                                precio = cursor.getInt(cursor.getColumnIndex("fiObjPre"));
                                llEntra = true;
                                // Level 1 forces contador to 1 and sets llEntra, so the inner loop
                                // runs exactly once, with the objective's own article and
                                // presentation.
                                contador = 1;
                            } else {
                                // Levels 4 and 5 keep cCodArt and precio from an earlier row.
                                // Their stats and order queries below do not read them.
                                if (valObjNivel != 4 && valObjNivel != 5) {
                                    cCodArt = cursorart.getString(cursorart.getColumnIndex("fcArtCodigo"));
                                    precio = cursorart.getInt(cursorart.getColumnIndex("fiArtPrese"));
                                }
                            }

                            // Integer values such as precio and piDE are concatenated into the
                            // SQL. Text values go through bound arguments.
                            sqlAux3 = "SELECT * FROM ESTCLI " +
                                    "WHERE fcEstArt = ? " +
                                    "AND  fiEstPre = " + precio +
                                    " AND fcEstFecha BETWEEN ? AND ?" +
                                    " AND fcEstCli = ? " +
                                    "AND fiEstDE = " + piDE +
                                    " And fdEstCan > 0 ";
                            // The period comes from the objective's own start and end columns, so
                            // stats count only inside it. String.valueOf on a null value passes
                            // the text "null".
                            argsAux3 = new String[]{String.valueOf(cCodArt), String.valueOf(cursor.getString(7)),
                                    String.valueOf(cursor.getString(8)), String.valueOf(pcCli)};

                            if (valObjNivel == 4) {
                                sqlAux3 = "SELECT * FROM  LOTESCLIAP " +
                                        " WHERE fiLPPNum = " + auxCodLP +
                                        " AND fcLPPCli = ? " +
                                        "AND fiLPPDE = " + piDE +
                                        " AND fdLPPAplicado > 0 ";
                                argsAux3 = new String[]{String.valueOf(pcCli)};
                            }

                            if (valObjNivel == 5) {
                                sqlAux3 = "SELECT * FROM  AGPROMOSAPLI " +
                                        " WHERE TRIM(fcAgApAgrupacion) = ?" +
                                        " AND fcAgAPCli = ? " +
                                        "AND fiAgAPDE = " + piDE +
                                        " AND fdAgAPAplicado > 0 ";
                                argsAux3 = new String[]{sAgr.trim(), String.valueOf(pcCli)};
                            }


                            cursorEst = db.rawQuery(sqlAux3, argsAux3);

                            if (cursorEst.moveToFirst()) {
                                llB = true;
                            }

                            if (!llB && !cursorEst.moveToFirst()) {
                                // Only objectives with FDOBJPOR under 100 go on to the order, kit
                                // and barcode checks. At 100 or more none of these runs and the
                                // objective is never listed.
                                if (cursor.getFloat(6) < 100) {

                                    if (valObjNivel == 4) {

                                        sqlAux2 = "SELECT L.fcArticulo " +
                                                "FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                                " WHERE substr(L.fcClaveLP,3,6) = ?" +
                                                " AND L.fcPed = C.fcPedido " +
                                                " AND C.fcCliente = ? " +
                                                "AND C.fiDE = " + piDE +
                                                " AND TRIM(L.fcTeleventa) = '0' " +
                                                " AND fcArticulo = '***'" +
                                                " AND  substr(L.fcClaveLP,12,3) >'000' " +
                                                " AND C.fcTipoDoc = 'V' ";
                                        // Pads the lot number to six digits to match characters 3
                                        // to 8 of fcClaveLP (SQLite substr counts from 1), e.g. 42
                                        // becomes "000042".
                                        argsAux2 = new String[]{String.format(Locale.getDefault(), "%06d", auxCodLP),
                                                String.valueOf(pcCli)};


                                    } else if (valObjNivel == 5) {
                                        sqlAux2 = "SELECT L.fcClaveAP " +
                                                "FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                                " WHERE " +
                                                " L.fcPed = C.fcPedido " +
                                                " AND C.fcCliente = ? " +
                                                "AND C.fiDE = " + piDE +
                                                " AND TRIM(L.fcTeleventa) = '0' " +
                                                " AND  L.fcClaveAP <> '' " +
                                                " AND C.fcTipoDoc = 'V' ";
                                        argsAux2 = new String[]{String.valueOf(pcCli)};
                                    } else {
                                        sqlAux2 = "SELECT L.fcArticulo " +
                                                "FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                                " WHERE L.fcArticulo = ? " +
                                                "AND L.fiPress = " + precio +
                                                " AND L.fcPed = C.fcPedido " +
                                                " AND C.fcCliente = ? " +
                                                "AND C.fiDE = " + piDE +
                                                " AND TRIM(L.fcTeleventa) = '0' " +
                                                " AND L.fdCan > 0" +
                                                " AND C.fcTipoDoc = 'V' ";
                                        argsAux2 = new String[]{String.valueOf(cCodArt), String.valueOf(pcCli)};
                                    }


                                    cursorFicPres = db.rawQuery(sqlAux2, argsAux2);

                                    /* SI NO TIENE PEDIDOSLIN HACER EL CALCULO */
                                    if (cursorFicPres.moveToFirst()) {
                                        if (valObjNivel == 5) {
                                            do {
                                                // The pattern is a backslash followed by a tab,
                                                // which the regex reads as a tab. Only the first
                                                // tab-separated field of fcClaveAP is compared with
                                                // sAgr, both trimmed.
                                                String[] datos = cursorFicPres.getString(0).split("\\\t");
                                                if (datos[0].trim().equals(sAgr.trim())) {
                                                    llB = true;
                                                }
                                            } while (cursorFicPres.moveToNext());
                                        } else {
                                            llB = true;
                                        }
                                    }

                                    //COMPROBAR PROMOS  KITS
                                    if (!llB && valObjNivel != 4 && valObjNivel != 5) {


                                        // Kits apply only to the article-based levels. Lots and
                                        // agrupaciones are decided by their own tables above.
                                        llB = EstaEnUnKit(cCodArt, precio, cursor.getString(7), cursor.getString(8), cursor.getFloat(6));

                                    }

                                    // The same-barcode check runs only when fcObjEAN is "1" after
                                    // trimming, and never for levels 4 and 5.
                                    if (cursor.getString(12) != null && valObjNivel != 4 && valObjNivel != 5 && cursor.getString(12).trim().equals("1") && !llB)
                                        llB = MismoEAN(cCodArt, precio, cursor.getString(7), cursor.getString(8), cursor.getFloat(6));


                                    // The objective is listed only on the last article of its set
                                    // (tArt equals contador) and only if no check has set llB. llB
                                    // is never reset inside the loop, so one article with history
                                    // suppresses the whole objective. For level 5, any order line
                                    // of this client with a non-empty fcClaveAP also suppresses
                                    // it, even when its first field does not match sAgr.
                                    if (!llB && contador == tArt && !cursorFicPres.moveToFirst()) {
                                        piSize++;

                                        // Every level looks up the objective's own FCOBJART and
                                        // FIOBJPRE, not the article read from cursorart. piSize is
                                        // counted before the lookup, so it also counts a level 1
                                        // objective whose article is not found and for which
                                        // nothing is added.
                                        oArticulo = gestorART.leeArti(cursor.getString(1), cursor.getInt(2));

                                        if (oArticulo != null) {
                                            oArticulo.setlSimple(true);
                                            lista_art.add(oArticulo);
                                        } else {
                                            if (valObjNivel != 1) {
                                                // When the article is not found, a placeholder built
                                                // from "NOINFO" and the objective's FCOBJDES is
                                                // listed instead, so the objective still shows.
                                                // Level 1 gets no placeholder.
                                                oArticulo = new Articulo(0, "NOINFO", 0, cursor.getString(3), "", 0, 0, 0, 0,
                                                        0, 0, 0, null, 0,
                                                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                                                        null, null, null, null, null,
                                                        null, null, null, null, null,
                                                        0.0F, 0.0F, 0, 0.0F, 0.0F,
                                                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                                                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                                                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                                                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                                                        0.0F, 0.0F, 0.0F, null, null,
                                                        null, null, 0.0F, null,
                                                        null, 0, 0.0F, null,
                                                        null, 0, 0.0F, null,
                                                        null, 0, 0.0F, null,
                                                        null, 0, 0.0F, null,
                                                        null, 0, 0.0F, 0.0F, null,
                                                        null, null, null, null, 0.0F,
                                                        null, 0.0F, null, 0.0F, null,
                                                        0.0F, null, 0.0F, null, 0.0F,
                                                        null,
                                                        0, 0, 0, 0, 0, 0, 0);
                                                oArticulo.setlSimple(true);
                                                lista_art.add(oArticulo);
                                            }
                                        }
                                    }


                                    cursorFicPres.close();
                                }
                            }
                            cursorEst.close();

                        } while (cursorart.moveToNext() && !llEntra);
                    }
                    cursorart.close();


                } while (cursor.moveToNext());
            }

            cursor.close();

            adapter = new ArtListAdapter(getActivity(), lista_art);

            //AVISOS
            sDato = oPedidosCab.getFecha();

            sDato1 = "";

            // Same day-month-year to YYYYMMDD rearrangement as above, applied to the order date
            // instead of the working date.
            sDato = sDato.substring(6, 10) + sDato.substring(3, 5) + sDato.substring(0, 2);

            // Notices with a blank FCAVICLI apply to every client. Client notices must also match
            // piDE. Only notices dated exactly on the order date with fcSiAviso '1' are taken.
            sqlAux = "SELECT fcAviTexto FROM AVISOS " +
                    " WHERE (TRIM(FCAVICLI) = '' " +
                    " OR (FCAVICLI = ? and fiAviDE = " + piDE + ")) " +
                    " AND fcSiAviso = '1' " +
                    " AND fcAviFecha = ?";

            cursorart = db.rawQuery(sqlAux, new String[]{String.valueOf(pcCli), sDato});

            if (cursorart.moveToFirst()) {
                do {
                    // Each message is preceded by a newline, so a non-empty sDato1 always starts
                    // with "\n".
                    sDato1 = sDato1 + "\n" + cursorart.getString(0).trim();
                } while (cursorart.moveToNext());
            }

            cursorart.close();

            // The dialog appears when there is notice text or at least one objective was counted,
            // even if lista_art ended up empty.
            if (!sDato1.equals("") || (piSize > 0)) {
                dialogoAviso("Avisos", sDato1, "", adapter);
            }

        } catch (Exception ex) {
            // Any failure, including a short date string or an SQL error, stops the load and only
            // shows a short toast.
            Toast.makeText(getActivity(), "LLenalist() " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tells whether the client already has the article through a kit. For each KITS row whose
     * fcKtsComArticulo and fiKtsComPresentacion match, it checks the kit's fcKtsArticulo in stats
     * for the period. If the objective is under 100, it then checks type V order lines. Stops at
     * the first hit.
     */
    private boolean EstaEnUnKit(String sCodArt, int codigo_presentacion, String fIni, String fFin, float fPorObj) {

        boolean llB;
        String sqlKits = "SELECT " +
                " fcKtsArticulo , fiKtsPresentacion " +
                " FROM KITS WHERE fcKtsComArticulo = ?" +
                " AND fiKtsComPresentacion =" + codigo_presentacion;
        llB = false;

//******************************************************************************************************
//OBJETIVOS (TIPO 3) EN QUE HAYA UN KIT QUE CONTENGA UN ARTICULO QUE YA HA HISTORICO EN EL PERIODO QUE ESTA DEFINIDO EL OBJETIVO
//******************************************************************************************************

        Cursor curskits = db.rawQuery(sqlKits, new String[]{String.valueOf(sCodArt)});
        if (curskits.moveToFirst()) {

            llB = false;

            do {
                String cCodKit = curskits.getString(0);
                int codigo_presentacion2 = curskits.getInt(1);
                String sqlAux3 = "";
                String[] argsEst = new String[]{String.valueOf(cCodKit), String.valueOf(fIni),
                        String.valueOf(fFin), String.valueOf(pcCli)};

                // plNotaE chooses NESTCLI over ESTCLI. llenalist itself always reads ESTCLI.
                if (plNotaE) {
                    sqlAux3 = "SELECT * FROM NESTCLI WHERE " +
                            "fcNEstArt = ? AND  " +
                            "fiNEstPre = " + codigo_presentacion2 +
                            " AND fcNEstFecha BETWEEN ? AND ?" +
                            " AND fcNEstCli = ? " +
                            "AND fiNEstDE = " + piDE +
                            " And fdNEstCan > 0 ";

                } else {
                    sqlAux3 = "SELECT * FROM ESTCLI WHERE " +
                            "fcEstArt = ? AND  " +
                            "fiEstPre = " + codigo_presentacion2 +
                            " AND fcEstFecha BETWEEN ? AND ?" +
                            " AND fcEstCli = ? " +
                            "AND fiEstDE = " + piDE +
                            " And fdEstCan > 0 ";
                }

                Cursor cursorEst = db.rawQuery(sqlAux3, argsEst);


                if (cursorEst.moveToFirst()) {
                    llB = true;
                }

                if (!llB) {
                    if (!cursorEst.moveToFirst()) {
                        if (fPorObj < 100) {
                            // Order lines are matched without any date range: any type V order of
                            // this client with a positive quantity counts.
                            String sqlAux = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C WHERE " +
                                    "L.fcArticulo = ? AND " +
                                    "L.fiPress = " + codigo_presentacion2 + " AND " +
                                    "L.fcPed = C.fcPedido  AND " +
                                    "C.fcCliente = ? AND " +
                                    "C.fiDE = " + piDE +
                                    " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
                            Cursor curPedidos = db.rawQuery(sqlAux, new String[]{String.valueOf(cCodKit), String.valueOf(pcCli)});
                            llB = curPedidos.moveToFirst();

                            curPedidos.close();
                        }
                    }
                }
                cursorEst.close();
            } while (curskits.moveToNext() && llB == false);
        }

        curskits.close();
        return llB;
    }

    // Comprueba si algún artículo con el mismo código de barras ya consta como comprado por el cliente en el periodo
    private boolean MismoEAN(String sCodArt, int codigo_presentacion, String fIni, String fFin, float fPorObj) {


        // Each barcode of the article and presentation is expanded to every article sharing it
        // (compared trimmed). The article itself matches its own code, so it is checked again
        // here.
        String sqlAux = "SELECT fcBarrCod FROM CODBARR	WHERE fcBarrArt = ? " +
                "AND fiBarrPrese = " + codigo_presentacion;
        Cursor curbarras = db.rawQuery(sqlAux, new String[]{String.valueOf(sCodArt)});
        boolean llB2 = false;

        if (curbarras.moveToFirst()) {

            do {
                sqlAux = "SELECT fcBarrArt, fiBarrPrese FROM CODBARR	WHERE TRIM(fcBarrCod) = ?";
                Cursor curcodbarres = db.rawQuery(sqlAux, new String[]{curbarras.getString(0).trim()});

                if (curcodbarres.moveToFirst()) {
                    do {

                        String CARTALT = curcodbarres.getString(0);
                        int NPRESALT = curcodbarres.getInt(1);

                        String sqlAux3;
                        String[] argsEst = new String[]{String.valueOf(CARTALT), String.valueOf(fIni),
                                String.valueOf(fFin), String.valueOf(pcCli)};

                        if (plNotaE) {
                            sqlAux3 = "SELECT * FROM NESTCLI WHERE " +
                                    "fcNEstArt = ? AND  " +
                                    "fiNEstPre = " + NPRESALT +
                                    " AND fcNEstFecha BETWEEN ? AND ?" +
                                    " AND fcNEstCli = ? " +
                                    "AND fiNEstDE = " + piDE +
                                    " And fdNEstCan > 0 ";

                        } else {
                            sqlAux3 = "SELECT * FROM ESTCLI WHERE " +
                                    "fcEstArt = ? AND  " +
                                    "fiEstPre = " + NPRESALT +
                                    " AND fcEstFecha BETWEEN ? AND ?" +
                                    " AND fcEstCli = ? " +
                                    "AND fiEstDE = " + piDE +
                                    " And fdEstCan > 0 ";
                        }

                        Cursor cursorEstaD = db.rawQuery(sqlAux3, argsEst);

                        if (cursorEstaD.moveToFirst()) {
                            llB2 = true;
                        }


                        if (!llB2) {
                            // Each same-barcode article also goes through the kit check, so a kit
                            // holding any of them counts as bought.
                            llB2 = EstaEnUnKit(CARTALT, NPRESALT, fIni, fFin, fPorObj);
                        }

                        // Order lines are tried only when stats and kits found nothing and the
                        // objective is under 100.
                        if (!llB2) {
                            if (!cursorEstaD.moveToFirst()) {
                                if (fPorObj < 100) {
                                    String sqlAux2 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C WHERE " +
                                            "L.fcArticulo = ? AND " +
                                            "L.fiPress = " + NPRESALT + " AND " +
                                            "L.fcPed = C.fcPedido  AND " +
                                            "C.fcCliente = ? AND " +
                                            "C.fiDE = " + piDE +
                                            " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
                                    Cursor curPedidos = db.rawQuery(sqlAux2, new String[]{String.valueOf(CARTALT), String.valueOf(pcCli)});
                                    llB2 = curPedidos.moveToFirst();

                                    curPedidos.close();
                                }
                            }

                        }
                        cursorEstaD.close();
                    } while (curcodbarres.moveToNext() && llB2 == false);

                }

                curcodbarres.close();
            }
            while (curbarras.moveToNext() && llB2 == false);
        }

        curbarras.close();
        return llB2;

    }

}
