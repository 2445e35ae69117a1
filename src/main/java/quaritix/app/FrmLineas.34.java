package quaritix.app;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorOrdRutas;
import quaritix.bbdd.GestorPedLIN;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener, FinDialogoFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener, WSComprobarExiPed.AsyncResponse {

    private GestorGeneral gestorGEN;
    private GestorArt gestorART;
    private GestorOrdRutas gestorORDRUT;
    private GestorPedLIN gestorPEDLIN;

    private SQLiteDatabase db;

    private General oGeneral;
    private Agente oAgente;
    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;
    private Articulo oArticulo;
    private Cliente oCliente;


    private static boolean plModLin;
    private static boolean plPedImp;
    private boolean plVisDiaria;
    private int piDiaSem;
    private String pcCliEnvio;
    private boolean plResul;

    private String pcDos;
    private String pcCodArt;
    private String pcPrese;
    private static int piShEjer, piShCentro;
    private static String pcShPedido, pcShSerie, pcShEmisor;
    private static float pdShNumero;


    /**
     * Counts this client's due items of type pcTipoClie whose pending amount is zero, treating
     * items with a negative document amount as settled. Any exception ends the loop and returns
     * the count reached so far.
     */
    private int NumDocuYaCob(String pcCliente, String pcTipoClie) {
        // Devuelve el numero de doctos-venc. ya cobrados del cliente
        String lcSqlVen;
        int liImporte = 0;
        // When the fourth character of the agent's COB flags is "1", only items of the current
        // agent count; otherwise all agents' items for the client are read. getCOB() must be at
        // least four characters long.
        if (oAgente.getCOB().substring(3, 4).trim().equals("1")) {
            lcSqlVen = "SELECT Pcob.fcPcoCod, Pcob.fiPcoEje, Pcob.fcPcoSer, Pcob.fiPcoCen, Pcob.fiPcoTer, Pcob.fdPcoNum";
            lcSqlVen = lcSqlVen + ", Pcob.fcPcoDocum, Pcob.fcPcoForm, Pcob.fdPcoDocImp, Pcob.fiPcoVto, Pcob.fdPcoDeb";
            lcSqlVen = lcSqlVen + ", Pcob.fdPcoHab, Pcob.fcPcoFeV, Pcob.fcPcoFea, Pcob.fiPcoAge, Pcob.fcPcoDOS";
            lcSqlVen = lcSqlVen + ", pCob.fcPcoTip FROM Pcob WHERE Pcob.fcPcoCod = '" + pcCliente + "'";
            lcSqlVen = lcSqlVen + " AND Pcob.fiPcoAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());
            lcSqlVen = lcSqlVen + " AND fcPcoDOS = '" + pcTipoClie + "' ORDER BY fcPcoDocum, fiPcoVto";
        } else {
            lcSqlVen = "SELECT Pcob.fcPcoCod, Pcob.fiPcoEje, Pcob.fcPcoSer, Pcob.fiPcoCen, Pcob.fiPcoTer, Pcob.fdPcoNum";
            lcSqlVen = lcSqlVen + ", Pcob.fcPcoDocum, Pcob.fcPcoForm, Pcob.fdPcoDocImp, Pcob.fiPcoVto, Pcob.fdPcoDeb";
            lcSqlVen = lcSqlVen + ", Pcob.fdPcoHab, Pcob.fcPcoFeV, Pcob.fcPcoFea, Pcob.fiPcoAge, Pcob.fcPcoDOS";
            lcSqlVen = lcSqlVen + ", pCob.fcPcoTip FROM Pcob WHERE Pcob.fcPcoCod = '" + pcCliente + "' ";
            lcSqlVen = lcSqlVen + " AND fcPcoDOS = '" + pcTipoClie + "' ORDER BY fcPcoDocum, fiPcoVto";
        }
        Cursor cursorven = db.rawQuery(lcSqlVen, null);
        try {
            if (cursorven.moveToFirst()) {
                do {
                    // Columns 10 and 11 are fdPcoDeb and fdPcoHab, by their position in the select
                    // list above.
                    float ldImpor = cursorven.getFloat(10);
                    float ldHaber = cursorven.getFloat(11);
                    String lcSql = "SELECT * FROM Cobros WHERE fcCobCod = '" + cursorven.getString(0) + "'";
                    lcSql = lcSql + " AND fiCobEje = " + String.format(Locale.getDefault(), "%04d", cursorven.getInt(1));
                    lcSql = lcSql + " AND fcCobSer = '" + cursorven.getString(2) + "'";
                    lcSql = lcSql + " AND fiCobCen = " + String.format(Locale.getDefault(), "%d", cursorven.getInt(3));
                    lcSql = lcSql + " AND fiCobTer = " + String.format(Locale.getDefault(), "%02d", cursorven.getInt(4));
                    // With a locale that uses a decimal comma, %f gives "1234,500000"; the replace
                    // turns it into "1234.500000" so SQLite reads one number.
                    lcSql = lcSql + " AND fdCobNum = " + String.format(Locale.getDefault(), "%f", cursorven.getFloat(5)).replace(",", ".");
                    lcSql = lcSql + " AND fiCobVto = " + String.format(Locale.getDefault(), "%02d", cursorven.getInt(9));
                    lcSql = lcSql + " AND fcCobDocum = '" + cursorven.getString(6) + "'";
                    Cursor cursorcob = db.rawQuery(lcSql, null);
                    float ldCobrado = 0;
                    if (cursorcob.moveToFirst()) {
                        do {
                            // Column 12 is taken by position from SELECT *, so it depends on the
                            // column order of Cobros.
                            ldCobrado = ldCobrado + cursorcob.getFloat(12);
                            cursorcob.getFloat(13);
                        } while (cursorcob.moveToNext());
                    }
                    cursorcob.close();
                    // Pending is debit minus (credit plus collected). For example, 100 - (30 + 70)
                    // = 0, so the item counts.
                    float ldPtoRespuesta = MdShared.bResta(ldImpor, MdShared.bSuma(ldHaber, ldCobrado));
                    // A negative document amount forces pending to 0, so such items always count.
                    if (cursorven.getFloat(8) < 0) {
                        ldPtoRespuesta = 0;
                    }
                    float ldImpFactura = ldPtoRespuesta;
                    if (ldImpFactura == 0) {
                        liImporte = liImporte + 1;
                    }
                } while (cursorven.moveToNext());
            }
            cursorven.close();
        } catch (Exception e) {
            cursorven.close();
        }
        return liImporte;
    }

    /**
     * Works out the next pending stop after the current client and stores it through gestorGEN.
     * Any error is shown as a message instead of being thrown.
     */
    private void GrabaNextVisita() {
        try {
            if (pcCliEnvio.trim().equals("2") || pcCliEnvio.trim().equals("3")) {
                if (plVisDiaria == false) {
                    if (oGeneral.getManual().trim().equals("1") == false) {
                        int liTraba = 0;
                        int liOrden = 0;
                        int liRutaP = 0;
                        int liOrdenP = 0;
                        int liRutaS = 0;
                        int liOrdenS = 0;
                        int liPrimero = 0;
                        int liEncontrado = 0;
                        int liSiguiente = 0;
                        int liEsCliente = 0;
                        if (pcCliEnvio.trim().equals("2")) {
                            liTraba = oPedidosCab.getRutRepa();
                        }
                        if (pcCliEnvio.trim().equals("3")) {
                            liTraba = oPedidosCab.getRutMov();
                        }
                        // Without a route on the order header, the stored current position is used
                        // as the stop to search from.
                        if (liTraba == 0) {
                            liTraba = oGeneral.getPosRuta();
                            liOrden = oGeneral.getPosOrden();
                        } else {
                            String lcSql = "SELECT ORDRUT.fiOrdOrden, ORDRUT.fcOrdSwVis FROM ORDRUT WHERE ORDRUT.fiOrdRuta = " + liTraba;
                            lcSql = lcSql + " AND ORDRUT.fcOrdCli = '" + oPedidosCab.getCliente() + "'";
                            lcSql = lcSql + " AND ORDRUT.fiOrdDE = " + oPedidosCab.getDE();
                            Cursor cursor = db.rawQuery(lcSql, null);
                            if (cursor.moveToFirst()) {
                                do {
                                    liOrden = cursor.getInt(0);
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                        }
                        // Busca el primer cliente pendiente y el siguiente a la posicion actual
                        String lcSql = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden ,ORDRUT.fcOrdCli, ORDRUT.fiOrdDE ";
                        // A stop is pending when the first three characters of fcOrdSwVis are
                        // "000". There is no ORDER BY, so "first" and "next" follow the order in
                        // which SQLite returns the rows.
                        lcSql = lcSql + " FROM ORDRUT WHERE substr(ORDRUT.fcOrdSwVis, 1,3) ='000'";
                        Cursor cursor = db.rawQuery(lcSql, null);
                        if (cursor.moveToFirst()) {
                            do {
                                if (liPrimero == 0) {
                                    liRutaP = cursor.getInt(0);
                                    liOrdenP = cursor.getInt(1);
                                    liPrimero = 1;
                                }
                                // This test runs before the match test, so the next stop is taken
                                // from the row after the match and never from the matched row
                                // itself.
                                if (liEncontrado == 1 && liSiguiente == 0) {
                                    if (liEsCliente == 1) {
                                        liRutaS = cursor.getInt(0);
                                        liOrdenS = cursor.getInt(1);
                                    } else {
                                        liRutaS = oGeneral.getPosRuta();
                                        liOrdenS = oGeneral.getPosOrden();
                                    }
                                    liSiguiente = 1;
                                }
                                if (cursor.getInt(0) == liTraba && cursor.getInt(1) == liOrden) {
                                    liEncontrado = 1;
                                    if (cursor.getString(2).trim().equals(oCliente.getCodigo().trim())) {
                                        liEsCliente = 1;
                                    }
                                }
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        // If the current stop is missing or is the last pending one, the search
                        // wraps to the first pending stop. With no pending rows at all, route 0
                        // and order 0 are stored.
                        if (liEncontrado == 0 || (liEncontrado == 1 && liSiguiente == 0)) {
                            liRutaS = liRutaP;
                            liOrdenS = liOrdenP;
                        }
                        gestorGEN.GrabaNextVisita("0", "0", "0", liRutaS, liOrdenS);
                    }
                }
            }
            // Daily visits use the weekday plan: only pending stops of the current weekday, in
            // turn and index order.
            if (pcCliEnvio.trim().equals("3")) {
                if (plVisDiaria == true) {
                    int liRuta = oGeneral.getPosRuta();
                    int liOrden = oGeneral.getPosOrden();
                    int liDiaSem = oGeneral.getPosDia();
                    int liInd = oGeneral.getPosInd();
                    int liRutaP = 0;
                    int liOrdenP = 0;
                    int liRutaS = 0;
                    int liOrdenS = 0;
                    int liIndS = 0;
                    int liPrimero = 0;
                    int liEncontrado = 0;
                    int liSiguiente = 0;
                    int liEsCliente = 0;
                    String lcSql = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden ,ORDRUT.fcOrdCli, ORDRUT.fiOrdDE,ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind ,ORDRUT.fcOrdSwVis, ORDRUT.fcOrdFreq";
                    lcSql = lcSql + " FROM ORDRUT WHERE ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(), "%d", liDiaSem) + "'";
                    lcSql = lcSql + " AND substr(ORDRUT.fcOrdSwVis, 1,3) ='000'";
                    lcSql = lcSql + " ORDER BY ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind";
                    Cursor cursor = db.rawQuery(lcSql, null);
                    if (cursor.moveToFirst()) {
                        boolean plGraba = true;
                        do {
                            // The ninth character of Varios turns on the frequency filter. A "0"
                            // in the tenth excludes "QP" stops, and a "0" in the eleventh excludes
                            // "QI" stops. Varios must be at least nine characters long.
                            if (oGeneral.getVarios().substring(8, 9).trim().equals("1")) {
                                plGraba = true;
                                // Compruebo los Pares
                                if (oGeneral.getVarios().substring(9, 10).trim().equals("0")) {
                                    if (cursor.getString(7).trim().equals("QP")) {
                                        plGraba = false;
                                    }
                                }
                                // Compruebo los Impares
                                if (oGeneral.getVarios().substring(10, 11).trim().equals("0")) {
                                    if (cursor.getString(7).trim().equals("QI")) {
                                        plGraba = false;
                                    }
                                }
                            }
                            if (plGraba) {
                                if (liPrimero == 0) {
                                    liRutaP = cursor.getInt(0);
                                    liOrdenP = cursor.getInt(1);
                                    liPrimero = 1;
                                }
                                if (liEncontrado == 1 && liSiguiente == 0) {
                                    if (liEsCliente == 1) {
                                        liRutaS = cursor.getInt(0);
                                        liOrdenS = cursor.getInt(1);
                                        liIndS = cursor.getInt(5);
                                    } else {
                                        liRutaS = oGeneral.getPosRuta();
                                        liOrdenS = oGeneral.getPosOrden();
                                        liIndS = oGeneral.getPosInd();
                                    }
                                    liSiguiente = 1;
                                }
                                // In the daily plan a stop is identified by route, order and index
                                // together.
                                if (cursor.getInt(0) == liRuta && cursor.getInt(1) == liOrden && cursor.getInt(5) == liInd) {
                                    liEncontrado = 1;
                                    if (cursor.getString(2).trim().equals(oPedidosCab.getCliente().trim())) {
                                        liEsCliente = 1;
                                    }
                                }
                                // The counter only grows, so the first stop recorded above is
                                // never overwritten.
                                liPrimero = liPrimero + 1;
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    // On wrap-around liIndS keeps the index it already has; only route and order
                    // are taken from the first stop.
                    if (liEncontrado == 0 || (liEncontrado == 1 && liSiguiente == 0)) {
                        liRutaS = liRutaP;
                        liOrdenS = liOrdenP;
                    }
                    gestorGEN.GrabaNextVisitaDiaria("0", "0", "1", liRutaS, liOrdenS, liDiaSem, liIndS);
                }
            }
        } catch (Exception e) {
            Aviso("Error NextVisita", e.getMessage());
        }
    }

    /**
     * Marks the client as visited on the route that matches the delivery mode: "2" the delivery
     * route, "3" the movement route, "4" route 0, order 0.
     */
    private void MarcaVisita() {
        // Coloca el Cliente como visitado
        if (pcCliEnvio.trim().equals("2")) {
            int liTraba = oPedidosCab.getRutRepa();
            int liOrden = gestorORDRUT.OrdenVisita(liTraba, oPedidosCab.getCliente(), oPedidosCab.getDE());
            gestorORDRUT.MarcaVisita(liTraba, liOrden, oPedidosCab.getCliente(), oPedidosCab.getDE());
        }
        if (pcCliEnvio.trim().equals("3")) {
            int liTraba = oPedidosCab.getRutMov();
            int liOrden = gestorORDRUT.OrdenVisita(liTraba, oPedidosCab.getCliente(), oPedidosCab.getDE());
            if (plVisDiaria == true) {
                try {
                    // The weekday is computed again from the work date. If the date cannot be
                    // parsed, 1 is used, which is Calendar.SUNDAY.
                    piDiaSem = DiaSemana();
                } catch (ParseException e) {
                    piDiaSem = 1;
                }
                // In daily mode the order is looked up again for the weekday, replacing the one
                // found above.
                liOrden = gestorORDRUT.OrdenVisitaDiaria(liTraba, oPedidosCab.getCliente(), oPedidosCab.getDE(), piDiaSem);
                gestorORDRUT.MarcaVisitaDiaria(liTraba, liOrden, oPedidosCab.getCliente(), oPedidosCab.getDE(), oGeneral.getFecWork(), oGeneral.getAge(), piDiaSem);
            } else {
                gestorORDRUT.MarcaVisita(liTraba, liOrden, oPedidosCab.getCliente(), oPedidosCab.getDE());
            }
        }
        if (pcCliEnvio.trim().equals("4")) {
            gestorORDRUT.MarcaVisita(0, 0, oPedidosCab.getCliente(), oPedidosCab.getDE());
        }
    }

    /**
     * Returns Calendar.DAY_OF_WEEK for the work date, from 1 = Sunday to 7 = Saturday. The date
     * must be dd/MM/yyyy. The parser is lenient, so "31/02/…" rolls over into the next month.
     */
    private int DiaSemana() throws ParseException {

        SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");

        int diaSemana = 2;

        try {
            Date dateformat = formater.parse(oGeneral.getFecWork());
            Calendar c = Calendar.getInstance();
            c.setTime(dateformat);
            diaSemana = c.get(Calendar.DAY_OF_WEEK);
        } catch (android.net.ParseException e) {
            e.printStackTrace();
        }

        return (diaSemana);
    }

     private void Impresion() {
        try {
            Intent i = new Intent(getActivity(), FrmImpri.class);
            i.putExtra("Pedido", pcShPedido);
            // The year sent is the working year from oGeneral, not piShEjer.
            i.putExtra("Ejercicio", oGeneral.getEje());
            i.putExtra("Serie", pcShSerie);
            i.putExtra("Centro", piShCentro);
            i.putExtra("Terminal", pcShEmisor);
            i.putExtra("Numero", pdShNumero);
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "ERROR 1:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void Firma() {
        boolean plImpri = false;
        // The signature file name is the document key. For company "1", year 7, series "A", centre
        // 3, terminal "4" and number 12 it is "0010007A0304" + "12.000000" + ".jpg". The company
        // and terminal strings must parse as integers.
        String Cadena = String.format(Locale.getDefault(), "%03d", Integer.parseInt(FrmStart.cshEmpresa))
                + String.format(Locale.getDefault(), "%04d", oGeneral.getEje())
                + pcShSerie
                + String.format(Locale.getDefault(), "%02d", piShCentro)
                + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor))
                + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".");
        File tarjeta = new File(MdShared.RutaFirmas(getActivity()));
        File file = new File(tarjeta, Cadena + ".jpg");
        // With no signature on file, the signature screen opens with request code 7. Printing and
        // exit are not done on this path.
        if (file.exists() == false) {
            Intent i = new Intent(getActivity(), FrmFirma.class);
            i.putExtra("Pedido", pcShPedido);
            i.putExtra("Ejercicio", oGeneral.getEje());
            i.putExtra("Serie", pcShSerie);
            i.putExtra("Centro", piShCentro);
            i.putExtra("Terminal", pcShEmisor);
            i.putExtra("Numero", pdShNumero);
            startActivityForResult(i, 7);
        } else {
            String lcDocumento = oPedidosCab.getDocDoc();
            // When pcDos is "1", the fifth and sixth characters of the IMP flags control printing;
            // otherwise the first and second do. Document types other than the three named here
            // always print.
            if (pcDos.trim().equals("1")) {
                if (lcDocumento.trim().trim().equals("Pedido") && oAgente.getIMP().substring(4, 5).trim().equals("1") == false) {
                    plImpri = false;
                } else {
                    plImpri = true;
                }
                if ((lcDocumento.trim().trim().equals("Factura") || lcDocumento.trim().trim().equals("Albaran")) && oAgente.getIMP().substring(5, 6).trim().equals("1") == false) {
                    plImpri = false;
                }
            } else {
                if (lcDocumento.trim().trim().equals("Pedido") && oAgente.getIMP().substring(0, 1).trim().equals("1") == false) {
                    plImpri = false;
                } else {
                    plImpri = true;
                }
                if ((lcDocumento.trim().trim().equals("Factura") || lcDocumento.trim().trim().equals("Albaran")) && oAgente.getIMP().substring(1, 2).trim().equals("1") == false) {
                    plImpri = false;
                }
            }
            // Printing is offered only when PenTRZ is "0".
            if (plImpri && oPedidosCab.getPenTRZ().trim().equals("0")) {
                DialogoAviso("Impresion documento", "\u00ef\u00bf\u00bdConfirma Impresion?", "", true);
                if (plResul) {
                    // After confirming, TesteaCopia runs only when the agent has a copy count.
                    // Every other path runs it unconditionally.
                    if (oAgente.getNumCopia() != 0) {
                        TesteaCopia();
                    }
                    Impresion();
                    Salida();
                } else {
                    TesteaCopia();
                    Salida();
                }
            } else {
                TesteaCopia();
                Salida();
            }
        }
    }

    /**
     * Loads the line by its full document key and sub-line, then its article by code and
     * three-digit presentation, and opens it for editing.
     */
    public void Modifica(int piLinea, int piSubLinea) {
        // Modifica una linea del pedido.
        try {
            oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, piLinea, piSubLinea);
            if (oPedidosLin == null) {
                Aviso("Modificacion de linea", "Objeto Linea erroneo");
            } else {
                oArticulo = gestorART.leeArt(oPedidosLin.getArticulo(), String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()), true);
                if (oArticulo == null) {
                    Aviso("Modificacion de linea", "Objeto Articulo erroneo");
                } else {
                    pcCodArt = oArticulo.getCodigo();
                    pcPrese = String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
                    // plModLin is static, so edit mode is shared by every FrmLineas instance.
                    plModLin = true;
                    if (TestArticulo() == true) {
                        PintaArticulo();
                        // Televenta lines go through ComprobarArt before editing. Other lines open
                        // the line dialog directly.
                        if (oPedidosLin.getTeleventa().equals("1")) {
                            ComprobarArt(pcShPedido, pcCodArt, StringToInteger(pcPrese), oPedidosLin.getTeleventa(), "1", piLinea, piSubLinea);
                        } else {
                            DialogoLin(oPedidosLin.getTeleventa(), "1", piLinea, piSubLinea);
                        }
                    } else {
                        // No message is shown when plPedImp is set.
                        if (plPedImp == false) {
                            Aviso("Modificacion de linea", "Test Articulo erroneo");
                        }
                    }
                }
            }
        } catch (Exception e) {
            Aviso("Error", e.getMessage());
        }
    }
}
