package quaritix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorPedLinTRZ;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;
import quaritix.uti.ServicioGPS;

public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener, FinDialogoFragment.onSubmitListener,
        DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener, WSComprobarExiPed.AsyncResponse {

    // Compartidas entre todas las instancias
    private static String pcShPedido;
    /**
     * These fields are static, so every instance of this fragment works on the same document key.
     */
    private static String pcShSerie;
    private static float pdShNumero;
    private static String pcShEmisor;
    private static int piShCentro;
    private static int piShEjer;

    //Bases de datos.
    private SQLiteDatabase db;
    private GestorArt gestorART;
    private GestorPedLIN gestorPEDLIN;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorAlmacenTRZ gestorALMATRZ;

    private General oGeneral;
    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;
    private Articulo oArticulo;

    private int piLinea;
    private int piPress;
    private int piDeciCan;
    private int piDeciPre;
    private String pcCodArt;
    private String pcPrese;
    private String pcTipoTRZ;

    private boolean plshServicioGPS;

    //Localizacion
    public ServicioGPS ServGPS;

    /**
     * Cancels line lLinea/lSubLin of the document whose key is held in the static pcSh and piSh
     * fields. Depending on the line's keys, it also removes the related sublines or matching
     * lines, restores stock, clears traceability, renumbers and writes an audit entry.
     */
    public void Anula(int lLinea, int lSubLin) {
        //Vamos a borrar una linea de pedido de venta.
        float lnCan;
        int liUnd;
        int liLin;
        int liSub;
        String lcRep;
        String lcCli;
        int liDE;
        int liReparte;
        int liAge;
        String ss;

        try {

            //Comprobar si la linea indicada existe en la tabla.
            oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro,
                    StringToInteger(pcShEmisor), pdShNumero, lLinea, lSubLin);

            //Si existe se anula.
            if (oPedidosLin != null) {
                // The presentation is looked up as a three-digit string, so 7 becomes "007".
                oArticulo = gestorART.leeArt(oPedidosLin.getArticulo(), String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()), true);
                // A non-blank fcClaveLP decides the branch even when fcClaveAP is also set. Only
                // when both are blank is the line treated as a direct sale.
                if (oArticulo != null) {
                    pcCodArt = oArticulo.getCodigo();
                    pcPrese = String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());

                    //Comprobar si se trata de una linea de pedido de venta liberados, parte de picking liberados o una sublinea de un albaran
                    if (oPedidosLin.getClaveLP().trim().equals("") && oPedidosLin.getFcClaveAP().trim().equals("")) {
                        //Venta directa
                        // Ponemos la cantidad de anulacion de linea en cero.
                        lnCan = 0f;
                        liUnd = 0;

                        //Reponemos las existencias
                        if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                            // Stock is restored only when the document is not "Pedido". The line's
                            // quantity and units go in as the old values, with 0 as the new ones.
                            ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), lnCan, liUnd, "R", oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu());
                        }

                        //Eliminamos las trazabilidad del pedido si la tuviera.
                        if (oArticulo.getTrz().trim().equals("1")) {
                            if (!pcTipoTRZ.trim().equals("0")) {
                                if (oPedidosLin.getTrz().trim().equals("1")) {
                                    //Eliminamos la trazabilidad de la línea
                                    gestorALMATRZ.AnulaLineaLotes(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(),
                                            oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosCab.getTipoDoc(),
                                            oPedidosLin.getLinea(), oPedidosLin.getSubLinea(),oGeneral.getDeciCan());
                                    // This step runs only when the article, pcTipoTRZ and the line
                                    // all allow traceability. Lots are cancelled first, then the
                                    // line's traceability rows, and both happen before QuitaLin
                                    // deletes the line itself.
                                    gestorPEDLINTRZ.AnulaLinea(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(),
                                            oPedidosLin.getLinea(), oPedidosLin.getSubLinea());
                                }
                            }
                        }

                        //Finalmente eliminamos la linea por completo.
                        gestorPEDLIN.QuitaLin(pcShPedido, lLinea, lSubLin, oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(),
                                oPedidosLin.getTer(), oPedidosLin.getNum());
                        //Corregimos la numeración
                        gestorPEDLIN.Renumera(pcShPedido, oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum());
                    } else if (!oPedidosLin.getClaveLP().trim().equals("")) {
                        //Liberados de venta
                        ss = "SELECT fiLinea, fiSublinea, fdCan, fiUnd, fcArticulo, fiPress FROM PedidosLin   " +
                                "WHERE PedidosLin.fcPed = ?" +
                                " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) +
                                " AND PedidosLin.fcSer = ?" +
                                " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) +
                                " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) +
                                " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") +
                                " AND PedidosLin.fiLinea = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getLinea()) +
                                " ORDER BY fiLinea, fiSubLinea";

                        // The document number is formatted with %f, which under a comma-decimal
                        // locale gives, for example, 12,500000. Replacing the comma yields
                        // 12.500000, which SQLite reads as a number. Order and series go in as
                        // bound parameters instead.
                        Cursor cur = db.rawQuery(ss, new String[]{oPedidosLin.getPed(), oPedidosLin.getSer()});
                        // All sublines of the same line are returned. Rows with sublinea 0 are
                        // removed as well, but they never touch stock or traceability.
                        if (cur.moveToFirst()) {
                            do {
                                liSub = cur.getInt(1);
                                lnCan = cur.getFloat(2);
                                liUnd = cur.getInt(3);

                                //Reposición de existencias (Solo si no es un pedido)
                                if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && liSub != 0) {
                                    // Each subline restores stock with its own article,
                                    // presentation, quantity and units read from the row, passing
                                    // "R" in the last argument.
                                    ActuExistencias(cur.getString(4), cur.getInt(5), 0f, 0, "R", lnCan, liUnd, "R");
                                }
                                //Eliminamos las trazabilidad del pedido si la tuviera (Solo si no es un pedido)
                                if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                    if (!pcTipoTRZ.trim().equals("0") && liSub != 0) {
                                        //Eliminamos la trazabilidad de la línea
                                        gestorALMATRZ.AnulaLineaLotes(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(),
                                                oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosCab.getTipoDoc(), oPedidosLin.getLinea(), liSub,oGeneral.getDeciCan());
                                        gestorPEDLINTRZ.AnulaLinea(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(),
                                                oPedidosLin.getLinea(), liSub);
                                    }
                                }
                                //Eliminación final de la línea
                                gestorPEDLIN.QuitaLin(pcShPedido, lLinea, liSub, oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(),
                                        oPedidosLin.getTer(), oPedidosLin.getNum());
                            } while (cur.moveToNext());
                        }
                        cur.close();
                        // Renumbering runs once, after the loop, so every QuitaLin call above
                        // still finds its sublines under the original line number lLinea.
                        gestorPEDLIN.Renumera(pcShPedido, oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum());
                    } else {
                        //Venta de albaran directo.
                        String lcClave;
                        String lcArt;
                        String lcArtCab;
                        int liTalla;
                        int liTallaCab;
                        //Clave de la linea a anular
                        lcClave = oPedidosLin.getFcClaveAP();
                        // The regex "\\\t" matches a tab, so the key splits on tabs. Field 0 is
                        // compared as the article and field 4 as the size. A key with fewer than
                        // five fields throws, and the outer catch only shows the message.
                        java.lang.String delims = "\\\t";
                        String[] arrClave = lcClave.split(delims);
                        lcArt = arrClave[0];
                        liTalla = StringToInteger(arrClave[4]);
                        //Bucle de lineas con clave de albaran
                        ss = "SELECT fiLinea, fiSublinea, fdCan, fiUnd, fcArticulo, fiPress, fcClaveAP FROM PedidosLin   " +
                                "WHERE PedidosLin.fcPed = ?" +
                                " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) +
                                " AND PedidosLin.fcSer = ?" +
                                " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) +
                                " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) +
                                " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") +
                                " AND TRIM(PedidosLin.fcClaveAP) <> '' ORDER BY fiLinea, fiSubLinea";
                        // This query covers every line of the document with a non-blank fcClaveAP.
                        // The loop keeps only rows whose key has the same field 0 and field 4 as
                        // the line being cancelled, whatever their line number.
                        Cursor curX = db.rawQuery(ss, new String[]{oPedidosLin.getPed(), oPedidosLin.getSer()});
                        if (curX.moveToFirst()) {
                            do {
                                lcClave = curX.getString(6);
                                arrClave = lcClave.split(delims);
                                lcArtCab = arrClave[0];
                                liTallaCab = StringToInteger(arrClave[4]);
                                if (lcArt.trim().equals(lcArtCab) && liTalla == liTallaCab) {
                                    liLin = curX.getInt(0);
                                    liSub = curX.getInt(1);
                                    lnCan = curX.getFloat(2);
                                    liUnd = curX.getInt(3);

                                    //Reposición de existencias (Sólo si es diferente a un pedido)
                                    if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && liSub != 0) {
                                        // Sumamos la cantidad a las existencias y la restamos a los posibles entregados.
                                        ActuExistencias(curX.getString(4), curX.getInt(5), 0.0f, 0, "R", lnCan, liUnd, "R");
                                    }

                                    //Eliminamos las trazabilidad del pedido si la tuviera (Solo si es diferente a un pedido)
                                    if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                        if (!pcTipoTRZ.trim().equals("0") && liSub != 0) {
                                            //Eliminamos la trazabilidad de la línea.
                                            gestorALMATRZ.AnulaLineaLotes(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(),
                                                    oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosCab.getTipoDoc(), liLin, liSub,oGeneral.getDeciCan());
                                            gestorPEDLINTRZ.AnulaLinea(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(),
                                                    liLin, liSub);
                                        }
                                    }

                                    //Finalmente eliminamos la linea por completo.
                                    gestorPEDLIN.QuitaLin(pcShPedido, liLin, liSub, oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(),
                                            oPedidosLin.getTer(), oPedidosLin.getNum());
                                }
                            } while (curX.moveToNext());
                        }
                        curX.close();
                        // As in the other branches, renumbering waits until all matching lines are
                        // gone.
                        gestorPEDLIN.Renumera(pcShPedido, oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum());
                    }

                    //Escribir en auditoria la anulación.
                    lcRep = "Lin:" + String.format(Locale.getDefault(), "%03d", piLinea) +
                            " Art:" + pcCodArt.trim() +
                            "/" + String.format(Locale.getDefault(), "%03d", piPress) +
                            " Can:" + MdShared.fFormataVer(oPedidosLin.getCan(), piDeciCan).trim() +
                            " Pre:" + MdShared.fFormataVer(oPedidosLin.getPrecio(), piDeciPre).trim();
                    // The audit text is padded and cut to exactly 40 characters, so a 52-character
                    // summary keeps only its first 40.
                    lcRep = MdShared.RPAD(lcRep, 40);
                    if (lcRep.length() > 40) {
                        lcRep = lcRep.substring(0, 40);
                    }

                    //Obtenemos datos de la cabecera
                    ss = "SELECT fcCliente, fiDE, fiRutRepa , fiRutMov, fiAge FROM PedidosCab" +
                            " WHERE PedidosCab.fcPedido = ?" +
                            " AND PedidosCab.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) +
                            " AND PedidosCab.fcSerie = ?" +
                            " AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) +
                            " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) +
                            " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".");

                    Cursor cur = db.rawQuery(ss, new String[]{pcShPedido, oPedidosLin.getSer()});
                    if (cur.moveToFirst()) {
                        lcCli = cur.getString(0);
                        liDE = cur.getInt(1);
                        liReparte = cur.getInt(2);
                        if (liReparte == 0) {
                            // When fiRutRepa is 0, the route is taken from fiRutMov.
                            liReparte = cur.getInt(3);
                        }
                        liAge = cur.getInt(4);
                    } else {
                        // Without a header row the audit is still written, with a blank client and
                        // zero codes.
                        lcCli = "";
                        liDE = 0;
                        liReparte = 0;
                        liAge = 0;
                    }
                    cur.close();

                    //Iniciamos el servicio GPS para registrar la acción de GPS
                    ServGPS = null;
                    if (plshServicioGPS) {
                        ServGPS = new ServicioGPS(getActivity());
                    }

                    if (!pcShPedido.trim().equals("")) {
                        // Event 985 goes to the GPS audit only when a location can be read, and
                        // otherwise to the plain audit without coordinates. It never goes to both,
                        // and to neither when pcShPedido is blank.
                        if (ServGPS != null && ServGPS.canGetLocation()) {
                            //Registramos el evento en la auditoria de GPS
                            gestorAUDIGPS.Graba(985, lcCli, liDE, liReparte, 0,
                                    pcShPedido, pcShSerie, oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), liAge,
                                    0f, lcRep, ServGPS.getLatitude(), ServGPS.getLongitude());

                        } else {
                            //Registramos el evento en la auditoria general sin latitud y longitud.
                            gestorAUDI.Graba(985, lcCli, liDE, liReparte, 0,
                                    pcShPedido, pcShSerie, oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), liAge,
                                    0f, lcRep);

                        }
                    }
                    // The service is stopped whenever it was created, even if no audit was
                    // written.
                    if (ServGPS != null){
                        //Paramos el servicio GPS si estaba activo.
                        ServGPS.stopUsingGPS();
                    }

                    //Grabar cantidades recibidas por ficha
                    if (FichaIniciada()) {
                        // With a card started, quantity 0 is recorded for the cancelled line's
                        // article and presentation.
                        GrabaCanFicha(oPedidosLin.getArticulo(), oPedidosLin.getPress(), 0f);
                    }
                } else {
                    // Nothing has been deleted on this path or on the missing-line path below.
                    // Only the warning and Cancelar run.
                    Aviso("Anulacion de linea", "Objeto Articulo erroneo");
                    Cancelar();
                }
            } else {
                Aviso("Anulacion de linea", "Objeto Linea erroneo");
                Cancelar();
            }

        } catch (Exception e) {
            // Any failure only shows the exception message. This method starts no transaction, so
            // steps already done before the failure are not undone here.
            Aviso("Error", e.getMessage());
        }
    }
}
