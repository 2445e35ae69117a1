package quaritix.app;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorNEProv;
import quaritix.bbdd.GestorPedCAB;
import quaritix.bbdd.GestorPedIVA;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorPedLinTRZ;
import quaritix.bbdd.GestorRenta;
import quaritix.bbdd.GestorTmpInv;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.NEProveedores;
import quaritix.beans.PedidosCab;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;
import quaritix.uti.ServicioGPS;

public class FrmLineas extends Fragment
        implements ArtiDialogFragment.onSubmitListener,
                   FinDialogoFragment.onSubmitListener,
                   DialogoEAN.onSubmitListener,
                   DialogoBarras.onSubmitListener,
                   WSComprobarExiPed.AsyncResponse
{

    private static String pcShPedido;
    private static int piShEjer;
    private static String pcShSerie;
    private static int piShCentro;
    private static String pcShEmisor;
    private static float pdShNumero;
    private String pcShLicencia;
    private boolean plCorta;
    private float pdTOTALBases;
    private boolean plRegalo;
    private boolean plShOrden;
    private boolean plYaArti;
    private String pcDos;
    private float pdXXPagado;
    private int piXXRuta;
    private int piXXOrden;
    private String pcHoja;
    private String pcQuin;
    private String pcTipoTRZ;
    private boolean plSWFR;
    private NEProveedores oNEProv;
    private String pcProvNota;
    private float pdTOTAL;
    private boolean plshServicioGPS;
    private boolean plResul;
    private int piSigTramo;
    private int piOkTramo;
    private int piNumArtOkTramo;
    private String pcClaTramo;

    private PedidosCab oPedidosCab;
    private Cliente oCliente;
    private Agente oAgente;
    private General oGeneral;

    private GestorPedCAB gestorPEDCAB;
    private GestorPedLIN gestorPEDLIN;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorPedIVA gestorPEDIVA;
    private GestorTmpInv gestorTMPINV;
    private GestorNEProv gestorNEPROV;
    private GestorRenta gestorRENTA;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;

    TextView tvDescripcion;
    TextView tvTacto;
    TextView tvRes;
    EditText etPrese;
    AutoCompleteTextView etArticulo;
    public ServicioGPS ServGPS;

    // Closes the current document; leaves the screen when it ends, otherwise clears the entry fields.
    private void FinDOCU() {
        try {
            boolean plResul;
            // Reset first so that only a FinDOCU3 that opened the end dialog in this call can
            // suppress Salida or the field reset below.
            plCorta = false;
            plResul = FinDOCU1();
            if ( ! plCorta ) {
                if ( plResul ) {
                    // Reached only when closing succeeded without the end dialog, i.e. a document
                    // with no lines was discarded or cancelled.
                    Salida();
                } else {
                    etArticulo.setText("") ;
                    etPrese.setText("000") ;
                    tvDescripcion.setText("") ;
                    tvRes.setText("") ;
                    tvTacto.setText("") ;
                    plShOrden = false;
                    plYaArti = false;
                    etArticulo.requestFocus();
                    ActiPanta( true );
                }
            }
        }
        catch (Exception ex) {
            Toast.makeText(getActivity(), "FinDOCU()  " + ((Exception) ex).getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // Document with lines: runs the checks; without lines: cancels or closes it and records the audit entries.
    private boolean FinDOCU1() {
        boolean plResul = false, plSigue ;
        String pcDoc, pcValola;
        String pcMens1, pcMens2;

        try
        {
            // A document with lines goes through the checks; one without lines is discarded or
            // cancelled here and returns true unless an error or a refusal occurs.
            if (gestorPEDLIN.ExistenLineas( pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero))
            {
                plResul = FINDOCU2();
                if (plResul) plResul = FINDOCU3();
            }
            else if (pcShPedido.trim().equals(""))
            {
                try
                {
                    gestorPEDCAB.BorraPedidosCab( pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
                    gestorPEDLIN.BorraLineas( pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
                    if (! pcTipoTRZ.trim().equals(  "0"))
                    {	gestorPEDLINTRZ.BorraLineas( pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);}
                    // The audit entry for a discarded blank document is written only for these two
                    // licences.
                    if (pcShLicencia.trim().equals("LZA") || pcShLicencia.trim().equals("GEV"))
                    {
                        GrabaAuditoria( 962);
                    }
                } catch (Exception ex) {
                    // Errors while discarding show a dialog and return false, so FinDOCU keeps the
                    // screen open with the fields cleared.
                    AvisoYN("ERROR (FinDOCU1(1))", ((Exception) ex).getMessage(), getActivity());
                    return false;
                }

                plResul = true;
            }
            else
            {
                try
                {
                    pcDoc = oPedidosCab.getDocDoc();
                    pcDoc = pcDoc.trim();
                    plSigue = false;

                    pcMens1 = "";
                    pcMens2 = "";
                    if (pcDoc.trim().equals("Pedido"))
                    {
                        pcMens1 = "Pedido sin lineas";
                        pcMens2 = "Anulamos PEDIDO";
                        // The character at index 3 of the agent's setting decides: "0" closes the
                        // empty document with zero totals, anything else asks to cancel it. A
                        // string shorter than four characters throws and ends in the error dialog
                        // below.
                        pcValola = oAgente.getPED().substring(3, 3 + 1);
                        plSigue = pcValola.trim().equals("0");
                    }
                    if (pcDoc.trim().equals("Factura"))
                    {
                        pcMens1 = "Factura sin lineas";
                        pcMens2 = "Anulamos FACTURA";
                        pcValola = oAgente.getFAC().substring(3, 3 + 1);
                        plSigue = pcValola.trim().equals("0");
                    }
                    if (pcDoc.trim().equals("Albaran"))
                    {
                        pcMens1 = "Albaran sin lineas";
                        pcMens2 = "Anulamos ALBARAN";
                        pcValola = oAgente.getFAC().substring(3, 3 + 1);
                        plSigue = pcValola.trim().equals("0");
                    }
                    if (pcDoc.trim().equals("Nota Entrega"))
                    {
                        pcMens1 = "Nota Entrega sin lineas";
                        pcMens2 = "Anulamos Nota Entrega";
                        pcValola = oAgente.getNE().substring(3, 3 + 1);
                        plSigue = pcValola.trim().equals("0");
                    }


                    if (plSigue)
                    {
                        // Close the empty document with zero totals
                        gestorPEDCAB.GrabaTOTALES( pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero, 0, 0, 0, 0, 0,
                                                   0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

                        gestorPEDCAB.GrabaCabePagado( pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero, 0, 0 ,0 ,0 ,0 ,0 ,0, 0,0, "","");

                        gestorPEDIVA.Acera( pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);

                        gestorPEDCAB.CerrarFactura( pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
                    }
                    else
                    {
                        DialogoAviso("", pcMens1, pcMens2, true);
                        // The local plResul shadows the field; this.plResul is the field the
                        // confirmation dialog leaves its answer in, so a refusal here stops before
                        // anything is deleted or annulled.
                        if ( ! this.plResul )
                            return false;

                        gestorPEDIVA.Acera( pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);

                        // An empty invoice keeps its header and is only marked as annulled; every
                        // other document type has its header, lines and, when traceability is on,
                        // its traceability lines deleted.
                        if (pcDoc.trim().equals("Factura") )
                            gestorPEDCAB.MarcaAnulada( pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
                        else {
                            gestorPEDCAB.BorraPedidosCab(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
                            gestorPEDLIN.BorraLineas(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
                            if (!pcTipoTRZ.trim().equals("0")) {
                                gestorPEDLINTRZ.BorraLineas(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
                                gestorPEDLINTRZ.BorraIMPLineas(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
                            }
                        }


                        String pcCliAux;
                        int piDEAux;
                        // With plSWFR there is no client record, so the audit entry uses "NUEVO
                        // CLIE" with DE 0.
                        if (plSWFR)
                        {	pcCliAux = "NUEVO CLIE";
                            piDEAux = 0;}
                        else
                        {	pcCliAux = oCliente.getCodigo();
                            piDEAux = oCliente.getDE();}

                        // Audit entries, with position when the GPS service can locate
                        if (pcDoc.trim().equals("Albaran"))
                        {
                            ServGPS = null ;
                            if( plshServicioGPS ) {
                                ServGPS = new ServicioGPS(getActivity());
                            }
                            if( ServGPS != null && ServGPS.canGetLocation() ) {
                                gestorAUDIGPS.Graba( 982, pcCliAux, piDEAux, piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero, oAgente.getCodigo(), 0, "", ServGPS.getLatitude(), ServGPS.getLongitude());
                            }
                            else {
                                gestorAUDI.Graba( 982, pcCliAux, piDEAux, piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero, oAgente.getCodigo(), 0, "");
                            }
                            if( pdXXPagado != 0 ) {
                                ServGPS = null ;
                                if( plshServicioGPS ) {
                                    ServGPS = new ServicioGPS(getActivity());
                                }
                                if( ServGPS != null && ServGPS.canGetLocation() ) {
                                    gestorAUDIGPS.Graba( 981, pcCliAux, piDEAux, piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero, oAgente.getCodigo(), pdXXPagado, "", ServGPS.getLatitude(), ServGPS.getLongitude());
                                }
                                else {
                                    gestorAUDI.Graba( 981, pcCliAux, piDEAux, piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero, oAgente.getCodigo(), pdXXPagado, "");
                                }
                            }
                            // Releases the GPS service still referenced once the audit entries are
                            // written.
                            if( ServGPS != null ) {
                                ServGPS.stopUsingGPS();
                            }
                        }
                        else
                        {
                            ServGPS = null ;
                            if( plshServicioGPS ) {
                                ServGPS = new ServicioGPS(getActivity());
                            }
                            if( ServGPS != null && ServGPS.canGetLocation() ) {
                                gestorAUDIGPS.Graba( 997, pcCliAux, piDEAux, piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero, oAgente.getCodigo(), 0, "", ServGPS.getLatitude(), ServGPS.getLongitude());
                            }
                            else {
                                gestorAUDI.Graba( 997, pcCliAux, piDEAux, piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero, oAgente.getCodigo(), 0, "");
                            }
                            if (pdXXPagado != 0)
                            {
                                ServGPS = null ;
                                if( plshServicioGPS ) {
                                    ServGPS = new ServicioGPS(getActivity());
                                }
                                if( ServGPS != null && ServGPS.canGetLocation() ) {
                                    gestorAUDIGPS.Graba( 980, pcCliAux, piDEAux, piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero, oAgente.getCodigo(), pdXXPagado, "", ServGPS.getLatitude(), ServGPS.getLongitude());
                                }
                                else {
                                    gestorAUDI.Graba( 980, pcCliAux, piDEAux, piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero, oAgente.getCodigo(), pdXXPagado, "");
                                }
                            }
                            if( ServGPS != null ) {
                                ServGPS.stopUsingGPS();
                            }
                        }
                    }
                } catch (Exception ex) {
                    AvisoYN("ERROR (FinDOCU1(2))", ((Exception) ex).getMessage(), getActivity());
                    return false;
                }
                plResul = true;
            }
        }
        catch (Exception ex) {
            plResul = false;
            Toast.makeText(getActivity(), "FinDOCU1()  " + ((Exception) ex).getMessage(), Toast.LENGTH_LONG).show();
        }

        return plResul;
    }

    // Checks before ending: stock control, offers, margin, negative amount and amount limits.
    private boolean FINDOCU2() {
        boolean plResul = false;
        String pcControl, pcMens = "";

        try
        {
            plResul = true;

            // Gift flag and tier counters start from zero on every pass so values from an earlier
            // attempt do not leak into the offer calculation.
            plRegalo = false;
            piSigTramo = 0;
            piOkTramo = 0;
            piNumArtOkTramo = 0;
            pcClaTramo = "";

            // Only "2" and "3" in the first character enable the stock check; any other value is
            // blanked so the check after the offer and sort steps is skipped.
            pcControl = oAgente.getExiControl().substring(0, 0 + 1).trim();

            if (pcControl.trim().equals("3") || pcControl.trim().equals("2"))
            {	gestorTMPINV.Acerado();}
            else
                pcControl = "";

            // Offers are applied only when the flag at index 6 is "1", the document is not tied to
            // a supplier note and there is a client (no plSWFR).
            if (oGeneral.getFun().substring(6, 6 + 1).equals("1") && pcProvNota.trim().equals("") && ! plSWFR )
                fxCOfe();
            if (oGeneral.getPlus().substring(7, 7 + 1).trim().equals("1") && ! plSWFR )
            {
                fxCPrE();
                fxPxE();
            }

            fxOrdena();

            fxOrdenaT();

            if (pcControl.trim().equals("3") || pcControl.trim().equals("2"))
            {
                pcMens = gestorTMPINV.HayFalta();
                if (! pcMens.trim().equals("") && plResul )
                {	DialogoAviso("Control existencia atipicos", pcMens, "\u00ef\u00bf\u00bdConfirma continuar?", true);
                    // Same split as in FinDOCU1: the field this.plResul carries the user's answer
                    // and becomes the local result.
                    plResul = this.plResul;}
                // Called again after reading the shortages, so the temporary table is handled the
                // same way before and after the check.
                gestorTMPINV.Acerado();
            }

            // Profitability is checked only when the setting at index 33 is "1" or "2", a margin
            // value or table exists and the client's flag at index 22 is "1".
            if (plResul && (oGeneral.getVarios().substring( 33, 33 + 1).trim().equals("1") || oGeneral.getVarios().substring(33, 33 + 1).trim().equals("2"))
                    && ( oGeneral.getRenta() != 0  || gestorRENTA.HayTabla()) && oCliente.getCliSW().substring(22,22 + 1).trim().equals("1"))
            {
                plResul = true;
                // Cleared so the message below falls back to the generic text when CalculaRenta
                // leaves them empty.
                pcQuin = "";
                pcHoja = "";
                int piPaso = CalculaRenta();
                if (pcQuin.trim().equals("")) pcMens = "Documento rentabilidad negativa";
                else pcMens = "Rentabilidad negativa " + pcQuin.trim() + "/" + pcHoja.trim();

                // A result of 1 only warns and asks to continue; 2 blocks the close outright.
                if ( piPaso == 1 )
                {	DialogoAviso("Fin documento", pcMens, "\u00ef\u00bf\u00bdConfirma continuar?", true);
                    plResul = this.plResul;}

                if ( piPaso == 2 )
                {	DialogoAviso("", pcMens, "", false);
                    plResul = false;}

            }

            if ( plResul )
            {
                try
                {
                    // For a supplier note the note's own LinNeg flag decides whether a negative
                    // total is allowed, and oNEProv is loaded as a side effect; otherwise the
                    // agent's flag at index 2 decides. "0" means a negative total is refused.
                    if (pdTOTAL < 0 && (! pcProvNota.trim().equals("") ? (oNEProv = gestorNEPROV.LeeNEProv( pcProvNota)).getLinNeg().trim().equals("0") : oAgente.getFUN().substring( 2, 2 + 1).trim().equals("0")))
                    {	DialogoAviso("", "Documento con importe negativo(" + MdShared.fFormataVer( pdTOTAL, 2), "", false);
                        plResul = false;}
                    else if (oGeneral.getVarios().substring( 3, 3 + 1).trim().equals("1") && (oPedidosCab.getTipoCli() == 9 || plSWFR))
                    {
                        // The limit is strict: a total of 100.00 passes, 100.01 is refused. It
                        // applies only to licence GRE.
                        if (pdTOTAL > 100 && pcShLicencia.trim().equals("GRE"))
                        {	DialogoAviso("", "Limite (100 Euros) excedido Cliente Detall.   " + MdShared.fFormataVer( pdTOTAL, 2), "", false);
                            plResul = false;}
                    }
                    else
                    {
                        // A MaxImp of 0 means no limit; the comparison uses the sum of bases, not
                        // the total with tax. Example: MaxImp 500 and bases 520 refuse a sales
                        // document when pcDos is "0".
                        if (! plSWFR && oCliente.getMaxImp() != 0 && pdTOTALBases > oCliente.getMaxImp())
                        {
                            if (oPedidosCab.getTipoDoc().trim().equals("V") && pcDos.trim().equals("0"))
                            {	DialogoAviso("", "Importe base superior a " + MdShared.fFormataVer( oCliente.getMaxImp(), 2), "", false);
                                plResul = false;}
                        }
                    }
                } catch (Exception ex) {
                    AvisoYN("ERROR (FinDOCU2)", ((Exception) ex).getMessage(), getActivity());
                    return false;
                }
            }

        }
        catch (Exception ex) {
            plResul = false;
            Toast.makeText(getActivity(), "FinDOCU2()  " + ((Exception) ex).getMessage(), Toast.LENGTH_LONG).show();
        }

        return plResul;
    }

    // Checks the minimum order amount and opens the end-of-document dialog.
    private boolean FINDOCU3() {
        boolean plResul = false;
        float pdMinPed;

        try
        {
            plResul = true;
            pdMinPed = oAgente.getdMinPed();
            // A minimum of 0 disables the check, and it applies only to sales orders. Example:
            // minimum 100 and TOTALDoc 99.50 refuse the close; 100 or more opens the end dialog.
            if (pdMinPed != 0 && oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosCab.getDocDoc().trim().equals("Pedido"))
            {
                if (TOTALDoc() < pdMinPed)
                {	DialogoAviso("Importe m\u00ef\u00bf\u00bdnimo", "El importe m\u00ef\u00bf\u00bdnimo de pedido debe ser superior a " + MdShared.fFormataVer( pdMinPed, 2) + "?", "", false);
                    plResul = false;}
                else {
                    DialogoFIN();
                    // plCorta tells FinDOCU to do nothing more, neither Salida nor clearing the
                    // fields, because the dialog just opened now owns the rest of the closing.
                    plCorta = true;
                }
            }
            else {
                DialogoFIN();
                plCorta = true;
            }

        }
        catch (Exception ex) {
            plResul = false;
            Toast.makeText(getActivity(), "FinDOCU3()  " + ((Exception) ex).getMessage(), Toast.LENGTH_LONG).show();
        }

        return plResul;
    }

}
