package quaritix.app;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorPedCAB;
import quaritix.bbdd.GestorPedIVA;
import quaritix.bbdd.GestorTmpXml;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;
import quaritix.uti.ServicioGPS;

public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener, FinDialogoFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener, WSComprobarExiPed.AsyncResponse {

    private String pcShURL;
    private static String pcShPedido;
    private static String pcShSerie;
    private static int   piShEjer;
    private static int   piShCentro;
    private static String pcShEmisor;
    private static float pdShNumero;
    private SQLiteDatabase db;

    // VARIABLES GENERALES
    private boolean plSWFR;
    private boolean plFirma;
    private int piXXRuta;
    private int piXXOrden;
    private float pdTOTAL;
    private float pdPiePag;
    private float pdPieEfe;
    private boolean plResul;
    private boolean plAudiRies;

    // Variables para saldos
    private String pcNEPed;
    private String pcNEAlb;
    private String pcNEFec;
    private String pcCash;
    private String pcServido;

    private String pcPagareNUM;
    private String pcPagareVto;
    private float pdAppsMovil;
    private float pdTarjeta;
    private float pdTalon;
    private float pdPagare;
    private float pdTransferencia;
    private float pdPicos;
    private float pdOtros;

    private General oGeneral;
    private PedidosCab oPedidosCab;
    private Agente oAgente;
    private Cliente oCliente;

    //GESTORES
    private GestorPedIVA gestorPEDIVA;
    private GestorPedCAB gestorPEDCAB;
    private GestorTmpXml gestorTMPXML;
    public ServicioGPS ServGPS;
    private boolean plshServicioGPS;

    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;

    private String pcDos;

    ActivityResultLauncher<Intent> ReturnPedOnline;

    /**
     * Closes the document and runs the follow-up steps. A blank pcShPedido saves it through
     * GrabarPedido, and nothing else in that branch runs if the save fails. Otherwise the header
     * keyed by pcShPedido, piShEjer, pcShSerie, piShCentro, emisor and pdShNumero is updated in
     * place. Both branches then register the sale, record an audit entry, may launch the online
     * send, and end in the print flow.
     */
    private void YesFinal2() {
        String pcDocDocAux;
        int i;
        // Captured before GrabarPedido runs. The print decisions use this value, while the stock
        // and risk checks below read the header again after saving.
        pcDocDocAux = oPedidosCab.getDocDoc();
        if ( (pcShPedido.trim().equals("")) ) {
            if (GrabarPedido()) {
                if ( !(oPedidosCab.getDocDoc().trim().equals("Pedido")) ) {ExistenciasFIN(); }
                // RIESGO
                try {
                    // Accumulated risk is not raised for a Nota Entrega here, or when plSWFR is
                    // set. Only the unpaid part is added: with RiesAcum 120.00, total 50.00 and
                    // 20.00 paid, the new value is 150.00.
                    if ( !(oPedidosCab.getDocDoc().trim().equals("Nota Entrega") || plSWFR) ) {
                        if ( pdTOTAL - pdPiePag != 0 ) {
                            // The amount is formatted with the device locale, so a comma decimal
                            // separator is swapped for a dot to keep the SQL literal valid. The DE
                            // is written as three digits, so 7 becomes 007.
                            String upsql = "UPDATE CLIENTES" +
                                            " SET fdCliRiesAcum = " + String.format(Locale.getDefault(), "%.2f", oCliente.getRiesAcum() + pdTOTAL - pdPiePag).replace(",", ".") +
                                            " WHERE  fcCliCod = ?" +
                                            " and fiCliDE = " + String.format(Locale.getDefault(), "%03d", oCliente.getDE());
                            db.execSQL(upsql, new Object[]{oPedidosCab.getCliente()});
                        }
                    }
                }
                catch (Exception e) {
                    // A failed risk update is only logged; the sale is still registered and the
                    // flow continues.
                    e.printStackTrace();
                }
                GrabaDocVenta();
                if ( !(oGeneral.getEnvases().trim().equals("0")) ) { GrabarEnvases(); }
                GrabaNextVisita();
                MarcaVisita();
                if ( (plAudiRies) ) {GrabaAuditoria(964); }
                gestorTMPXML.AceraCopia();
                // ======= AUDITORIA
                String clcnCliCod;
                int cliDE;
                // A customer created on the spot has no code yet, so the audit uses a fixed marker
                // code with the DE from the header.
                if (plSWFR) {
                    clcnCliCod = "NUEVO CLIE";
                    cliDE = oPedidosCab.getDE();
                }
                else {
                    clcnCliCod = oCliente.getCodigo();
                    cliDE = oCliente.getDE();
                }
                try {
                    ServGPS = null;
                    // GPS is only started when plshServicioGPS is set. Without a usable location
                    // the entry is written through gestorAUDI without coordinates.
                    if ( plshServicioGPS) ServGPS = new ServicioGPS(this.getActivity());
                    if (ServGPS != null && ServGPS.canGetLocation() ) {
                        gestorAUDIGPS.Graba(999, clcnCliCod, cliDE, piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero, oGeneral.getAge(), (float) 0, "",
                                ServGPS.getLatitude(), ServGPS.getLongitude());
                    }
                    else
                        gestorAUDI.Graba(999, clcnCliCod, cliDE, piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero, oGeneral.getAge(), (float) 0, "");
                    // Stops the location service created just above so it does not keep running
                    // after the audit entry is written.
                    if (ServGPS != null) { ServGPS.stopUsingGPS(); }
                }
                catch (Exception e) {
                    // Audit failures, including a non-numeric pcShEmisor, are swallowed here so
                    // sending and printing still happen.
                    e.printStackTrace();
                }
                // ================ FIN AUDITORIA

                if ( (EnviosOnline()) ) {
                    // ActivityResultLauncher.launch returns at once. The print flow below
                    // therefore runs without waiting for the online send to finish.
                    Intent iout = new Intent(getActivity(), FrmCommOnline.class);
                    iout.putExtra("pcShURL", pcShURL);
                    iout.putExtra("pcPantalla","FrmLineas");
                    iout.putExtra("pcPedido",pcShPedido);
                    iout.putExtra("pcSer",pcShSerie);
                    iout.putExtra("piEje",oPedidosCab.getEje());
                    iout.putExtra("piCen",piShCentro);
                    // pcShEmisor must hold an integer. A parse failure here is outside any try
                    // block.
                    iout.putExtra("piTer", Integer.parseInt(pcShEmisor));
                    iout.putExtra("pdNum",pdShNumero);
                    iout.putExtra("plModifi",EsModificacionOnline());
                    iout.putExtra("pcNuevo",oPedidosCab.getCliente());
                    iout.putExtra("pcDocDoc",oPedidosCab.getDocDoc());
                    ReturnPedOnline.launch(iout);
                }

                // --------------------------
                // Vemos si Obligamos a imprimir
                // --------------------------
                if (oGeneral.getcVar2().substring(40, 41).equals("1") && !( (pcDocDocAux.trim().trim().equals("Pedido")) ) ) {
                    // Omitir

                }
                else {
                    // A signature replaces the whole print prompt when plFirma is set.
                    if (plFirma) { Firma(); }
                    else {
                        // pcDos selects which pair of IMP flags applies. When pcDos is not "1",
                        // the flags are at positions 0 (Pedido) and 1 (Factura/Albaran); when it
                        // is "1", they are at positions 4 and 5. IMP must be long enough for the
                        // positions read, and any other document type keeps printing enabled.
                        if ( !(pcDos.trim().equals("1")) ) {
                            int i2 = 1;
                            if ( (pcDocDocAux.trim().trim().equals("Pedido")) ) {
                                if (!( (oAgente.getIMP().substring(0, 1).trim().equals("1")) )) { i2 = 0; }
                            }
                            if ( (pcDocDocAux.trim().trim().equals("Factura") || (pcDocDocAux.trim().trim().equals("Albaran")) ) ) {
                                if (!( (oAgente.getIMP().substring(1, 2).trim().equals("1")) )) { i2 = 0; }
                            }
                            if (i2 == 0) {
                                TesteaCopia();
                                Salida();
                            }
                            else { if ( (oPedidosCab.getPenTRZ().trim().equals("0")) ) { i = 1; } else { i = 0; }
                                if (i == 0) {
                                    TesteaCopia();
                                    Salida();
                                }
                                else {
                                    DialogoAviso("Impresion documento", "\u00ef\u00bf\u00bdConfirma Impresion?", "", true);
                                    // plResul is read straight after the dialog call. TesteaCopia
                                    // runs on every exit except an accepted print with NumCopia of
                                    // 0.
                                    if (plResul) { if (oAgente.getNumCopia() != 0) { TesteaCopia(); } Impresion(); Salida(); }
                                    else { TesteaCopia(); Salida(); }
                                }
                            }
                        }
                        else {
                            int i2 = 1;
                          if ( (pcDocDocAux.trim().trim().equals("Pedido")) ) {
                              if (!( (oAgente.getIMP().substring(4, 5).trim().equals("1")) )) { i2 = 0; }
                            }
                          if ( (pcDocDocAux.trim().trim().equals("Factura") || (pcDocDocAux.trim().trim().equals("Albaran")) ) ) {
                              if (!( (oAgente.getIMP().substring(5, 6).trim().equals("1")) )) { i2 = 0; }
                            }
                            if (i2 == 0) {
                                TesteaCopia();
                                Salida();
                            } else {
                                if ((oPedidosCab.getPenTRZ().trim().equals("0"))) {
                                    i = 1;
                                } else {
                                    i = 0;
                                }
                                if (i == 0) {
                                    TesteaCopia();
                                    Salida();
                                } else {
                                    DialogoAviso("Impresion documento", "\u00ef\u00bf\u00bdConfirma Impresion?", "", true);
                                    if (plResul) {
                                        if (oAgente.getNumCopia() != 0) { TesteaCopia(); }
                                        Impresion();
                                        Salida();
                                    } else {
                                        TesteaCopia();
                                        Salida();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else { Salida(); }
        }
        else {
            // -----------------------------------------
            // SALDOS EN OTROS DOCUMENTOS QUE NO SEA PED
            // -----------------------------------------
            if (!(pcNEPed.trim().equals("") && pcNEAlb.trim().equals("") && pcNEFec.trim().equals(""))) {
                // NE references are written only when at least one of order, delivery note or date
                // is filled, so blank values never overwrite the header.
                gestorPEDCAB.GrabaCabeNE(pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero, pcNEAlb, pcNEPed, pcNEFec);
            }
            // Payment breakdown, cash and served flags are rewritten on every pass through this
            // branch.
            gestorPEDCAB.GrabaCabePagado(pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero, pdPiePag, pdPieEfe, pdAppsMovil ,pdTarjeta, pdTalon, pdPagare, pdTransferencia, pdPicos, pdOtros, pcPagareNUM, pcPagareVto);
            gestorPEDCAB.GrabaCabeCash(pcShPedido,piShEjer,pcShSerie,piShCentro,Integer.parseInt(pcShEmisor),pdShNumero, pcCash);
            gestorPEDCAB.GrabaCabeServido(pcShPedido,piShEjer,pcShSerie,piShCentro,Integer.parseInt(pcShEmisor),pdShNumero, pcServido);
            GrabaDocVenta();
            if ( !(oGeneral.getEnvases().trim().equals("0"))) { GrabarEnvases(); }
            gestorTMPXML.AceraCopia();
            String clcnCliCod;
            int cliDE;
            if (plSWFR) {
                    clcnCliCod = "NUEVO CLIE";
                    // In this branch a new customer is audited with DE 0, not the header DE.
                    cliDE = 0;
            }
            else {
                clcnCliCod = oCliente.getCodigo();
                cliDE = oCliente.getDE();
            }
            // ======= AUDITORIA
            try {
                ServGPS = null;
                if ( plshServicioGPS ) ServGPS = new ServicioGPS(this.getActivity());
                // The total is padded to 40 characters. For Factura or Albaran it is trimmed and
                // followed by the paid amount. The result is then cut back to 40 characters, so a
                // long paid part loses its tail.
                String cDesc = MdShared.RPAD("Total: " + fFormataImp(pdTOTAL, 7, 2), 40);
                if (pcDocDocAux.trim().equals("Factura") || pcDocDocAux.trim().equals("Albaran")) {
                    cDesc = cDesc.trim() + " Pagado: " + fFormataImp(pdPiePag, 7, 2) ;
                }
                String pcDescrip;
                if (cDesc.length() > 40) {
                    pcDescrip = cDesc.substring(0, 40);
                } else {
                    pcDescrip = cDesc;
                }
                if (ServGPS != null && ServGPS.canGetLocation()) {
                    gestorAUDIGPS.Graba(998, clcnCliCod, cliDE, piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero, oGeneral.getAge(), (float) 0, pcDescrip,
                            ServGPS.getLatitude(), ServGPS.getLongitude());
                } else
                    gestorAUDI.Graba(998, clcnCliCod, cliDE, piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero, oGeneral.getAge(), (float) 0, pcDescrip);
                if ( (ServGPS != null) ) ServGPS.stopUsingGPS();

                // The stored VAT lines for this document are handled first, then rebuilt from
                // TmpIvas. The IVA block sits inside the audit try, so an audit exception also
                // skips it.
                gestorPEDIVA.Acera(pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero);
                Cursor cIvas = db.rawQuery("SELECT * FROM TmpIvas", null);
                if (cIvas.moveToFirst()) {
                    do {
                        // Rows whose columns 3, 6 and 9 are all zero are skipped, so empty rates
                        // produce no line. Each written line takes a new id from siguienteID, and
                        // every amount is rounded to 2 decimals.
                        if (cIvas.getFloat(6) != 0 || cIvas.getFloat(3) != 0 || cIvas.getFloat(9) != 0) {
                            int iItem = gestorPEDIVA.siguienteID();
                            gestorPEDIVA.GrabaLinea(iItem, pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero,
                                    cIvas.getInt(0),
                                    MdShared.Redondea(cIvas.getFloat(1), 2),
                                    MdShared.Redondea(cIvas.getFloat(2), 2),
                                    MdShared.Redondea(cIvas.getFloat(3), 2),
                                    MdShared.Redondea(cIvas.getFloat(4), 2),
                                    MdShared.Redondea(cIvas.getFloat(5), 2),
                                    MdShared.Redondea(cIvas.getFloat(6), 2),
                                    MdShared.Redondea(cIvas.getFloat(7), 2),
                                    MdShared.Redondea(cIvas.getFloat(8), 2),
                                    MdShared.Redondea(cIvas.getFloat(9), 2),
                                    MdShared.Redondea(cIvas.getFloat(10), 2),
                                    MdShared.Redondea(cIvas.getFloat(11), 2),
                                    MdShared.Redondea(cIvas.getFloat(12), 2),
                                    MdShared.Redondea(cIvas.getFloat(13), 2),
                                    MdShared.Redondea(cIvas.getFloat(14), 2),
                                    MdShared.Redondea(cIvas.getFloat(15), 2),
                                    MdShared.Redondea(cIvas.getFloat(16), 2),
                                    MdShared.Redondea(cIvas.getFloat(17), 2)
                            );
                        }
                    } while (cIvas.moveToNext());
                }
                cIvas.close();
            }
            catch (Exception e) {
                // Any failure in the audit or VAT rebuild is only logged, and the risk, send and
                // print steps still run.
                e.printStackTrace();
            }
            // ======= FIN AUDITORIA
            // ************************
            // RIESGO SOLO PARA NE
            // ************************
            if (oPedidosCab.getDocDoc().trim().equals("Nota Entrega")) {
                if ( pdTOTAL - pdPiePag != 0 ) {
                    try {
                        String upsql = "UPDATE CLIENTES" +
                                " SET fdCliRiesAcum = " + String.format(Locale.getDefault(), "%.2f", oCliente.getRiesAcum() + pdTOTAL - pdPiePag).replace(",", ".") +
                                " WHERE  fcCliCod = ?" +
                                " and fiCliDE = " + String.format(Locale.getDefault(), "%03d", oCliente.getDE());
                        db.execSQL(upsql, new Object[]{oPedidosCab.getCliente()});
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // **************************************

            if ( (EnviosOnline()) ) {
                Intent iout = new Intent(getActivity(), FrmCommOnline.class);
                iout.putExtra("pcShURL", pcShURL);
                iout.putExtra("pcPantalla","FrmLineas");
                iout.putExtra("pcPedido",pcShPedido);
                iout.putExtra("pcSer",pcShSerie);
                iout.putExtra("piEje",oPedidosCab.getEje());
                iout.putExtra("piCen",piShCentro);
                iout.putExtra("piTer", Integer.parseInt(pcShEmisor));
                iout.putExtra("pdNum",pdShNumero);
                iout.putExtra("plModifi",EsModificacionOnline());
                iout.putExtra("pcNuevo",oPedidosCab.getCliente());
                iout.putExtra("pcDocDoc",oPedidosCab.getDocDoc());
                ReturnPedOnline.launch(iout);
            }
            // **********************************
            // IMPRESION
            // **********************************
            if (oGeneral.getcVar2().substring(40, 41).equals("1") && !( (pcDocDocAux.trim().trim().equals("Pedido")) )) {
                // omitimos
            }
            else {
                if ( (plFirma) ) { Firma(); }
                else {
                    if (!( (pcDos.trim().equals("1")) )) {
                        int i2 = 1;
                        if ( (pcDocDocAux.trim().trim().equals("Pedido")) ) {
                            if (!(oAgente.getIMP().substring(0, 1).trim().equals("1"))) { i2 = 0; }
                        }
                        if (pcDocDocAux.trim().trim().equals("Factura") || (pcDocDocAux.trim().trim().equals("Albaran"))) {
                            if (!(oAgente.getIMP().substring(1, 2).trim().equals("1"))) { i2 = 0; }
                        }
                        if (i2 == 0) {
                            // Unlike the branch for newly saved documents, no TesteaCopia call is
                            // made on these exits.
                            Salida();
                        }
                        else {
                            if ((oPedidosCab.getPenTRZ().trim().equals("0"))) {
                                i = 1;
                            } else { i = 0; }
                            if (i == 0) {
                                Salida();
                            } else {
                                DialogoAviso("Impresion documento", "\u00ef\u00bf\u00bdIniciamos Impresion?", "", true);
                                if (plResul) {
                                    Impresion();
                                    Salida();
                                } else {
                                    Salida();
                                }
                            }
                        }
                    }
                    else {
                        int i2 = 1;
                        if ( (pcDocDocAux.trim().trim().equals("Pedido")) ) {
                            if (!(oAgente.getIMP().substring(4, 5).trim().equals("1"))) { i2 = 0; }
                        }
                        if (pcDocDocAux.trim().trim().equals("Factura") || (pcDocDocAux.trim().trim().equals("Albaran"))) {
                            if (!(oAgente.getIMP().substring(5, 6).trim().equals("1"))) { i2 = 0; }
                        }
                        if (i2 == 0) {
                            Salida();
                        } else {
                            if ((oPedidosCab.getPenTRZ().trim().equals("0"))) {
                                i = 1;
                            } else {
                                i = 0;
                            }
                            if (i == 0) {
                                Salida();
                            } else {
                                DialogoAviso("Impresion documento", "\u00ef\u00bf\u00bdIniciamos Impresion?", "", true);
                                if (plResul) {
                                    Impresion();
                                    Salida();
                                } else {
                                    Salida();
                                }
                            }
                        }
                    }
                }
            }
        }
    }


}
