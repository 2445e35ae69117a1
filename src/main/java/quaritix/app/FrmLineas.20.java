package quaritix.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorAlbCirLin;
import quaritix.bbdd.GestorAlmaWW;
import quaritix.bbdd.GestorAlmaWWTRZ;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorOfertas;
import quaritix.bbdd.GestorPedImpCab;
import quaritix.bbdd.GestorPromExt;
import quaritix.bbdd.GestorRenta;
import quaritix.bbdd.GestorTmpONE;
import quaritix.beans.Agente;
import quaritix.beans.ArtiDat;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.TabRenta;
import quaritix.beans.TmpONE;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

/**
 * Receives results from the article-line dialog, the closing dialog, the EAN and barcode dialogs,
 * and the asynchronous order stock check.
 */
public class FrmLineas extends Fragment
        implements  ArtiDialogFragment.onSubmitListener,
                    FinDialogoFragment.onSubmitListener,
                    DialogoEAN.onSubmitListener,
                    DialogoBarras.onSubmitListener,
                    WSComprobarExiPed.AsyncResponse {

    private int piDE;

    private boolean plshServicioGPS;
    private String pcTipoTRZ;
    private boolean plBarras;
    private String pcAgruBarras;
    private boolean plHayImg;

    private String pcshEmpresa;
    private String pcshDelegacion;
    private String pcHoja;

    /**
     * Static fields are shared by every instance of this fragment and keep their values while the
     * process lives, so the current document survives the fragment being recreated.
     */
    private static String pcShPedido;
    private static int piShEjer;
    private static String pcShSerie;
    private static int piShCentro;
    private static String pcShEmisor;
    private static float pdShNumero;
    private String pcShURL;
    private String pcShLicencia;
    private static String pcShTipoDoc;
    private static String pcShSRCD;

    /**
     * Imported-order key; it is only read when plPedImp is true.
     */
    private static boolean plPedImp;
    private static String pcPIPedido;
    private static int piPIEje, piPICentro;
    private static String pcPISerie;
    private static int piPITermi;
    private static float pdPINumero;

    private Articulo oArticulo;
    private PedidosCab oPedidosCab;
    private Cliente oCliente;
    private General oGeneral;
    private ArtiDat oArtiDat;
    private TabRenta oTabRenta;
    private TmpONE oTmpONE;
    private Agente oAgente;
    private PedidosLin oPedidosLin;

    private String pcCodArt;
    private String pcPrese;
    AutoCompleteTextView etArticulo;
    EditText etPrese;

    private boolean plSWFR;
    private String pcProvNota;

    private String pcCli;
    private int piCanCata;

    private boolean plPulsaOK;

    /**
     * Values of the line before editing. They are zero or empty for a new line and are reset each
     * time the dialog is opened.
     */
    int piUndAntes;
    float pdCanAntes;
    float pdPreAntes;
    float pdDtoAntes;
    String pcRecuAntes;

    private SQLiteDatabase db;
    private GestorPromExt gestorPROMEXT;
    private GestorAuditoria gestorAUDI;
    private GestorAlmacen gestorALMA;

    private GestorAlmaWW gestorALMAWW;
    private GestorTmpONE gestorONE;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorRenta gestorRENTA;
    private GestorAlbCirLin gestorALBCIRLIN;

    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;

    private GestorArt gestorART;
    private GestorOfertas gestorOFERTA;
    private GestorPedImpCab gestorPedImpCab;

    /**
     * Reservation data for the current customer and article, read again every time the line dialog
     * is opened.
     */
    private Articulo oReserva;

    ArtiDialogFragment ArtiDialogo;

    /**
     * Opens the article line dialog in catalogue mode. modiFlag "1" edits an existing line
     * (piLinea/piSubLinea), any other value adds a new one. srcdFlag "1" marks the edited line as
     * SRCD. Both flags are trimmed before comparing.
     */
    private void DialogoLinCata(String srcdFlag, String modiFlag, int piLinea, int piSubLinea, int piOrden) {
        try {
            // A customer with a blank CIF is rejected unless its type is 9. The method warns,
            // clears the entry and returns before any dialog is built.
            if (!plSWFR) {
                if (oCliente.getCif().trim().equals("") && (oCliente.getTipoCli() != 9) ) {
                    Aviso("","Cliente sin CIF"); Limpia(); return;
                }
            }

            // "1" when the customer has never bought this article (and it is not part of a kit)
            String pcCirculado = "0";
            if (!plSWFR) {
                // Only a "1" in the first character of the agent VAR string enables the
                // never-bought check. An empty VAR string throws here, and the outer catch then
                // reports it.
                if (oAgente.getVAR().substring(0, 1).trim().equals("1")) {
                    // With no provisional note the sales history comes from EstCli, otherwise from
                    // NESTCLI. Both queries count rows for the same customer, DE, article and
                    // presentation.
                    if (pcProvNota.trim().equals("")) {
                        String lcQuery = "SELECT COUNT (fiEstCli_Ind) FROM EstCli WHERE EstCli.fcEstCli = ?"
                                + " AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%d", oCliente.getDE())
                                + " AND EstCli.fcEstArt = ?"
                                + " AND EstCli.fiEstPre = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());
                        Cursor crECOL = db.rawQuery(lcQuery, new String[]{oCliente.getCodigo(), oArticulo.getCodigo()});
                        // COUNT always returns exactly one row, so moveToFirst succeeds and
                        // getInt(0) is 0 when there is no history.
                        crECOL.moveToFirst();
                        int liNumReg = crECOL.getInt(0);
                        crECOL.close();

                        // An article that belongs to a kit is treated as already sold, so it is
                        // never flagged.
                        if (EstaEnUnKit(oArticulo.getCodigo(), oArticulo.getPrese())) {
                            liNumReg = 1;
                        }

                        if (liNumReg == 0) pcCirculado = "1";
                    } else {
                        String lcQuery = "SELECT COUNT (fiNEstCli_Ind) FROM NESTCLI WHERE NESTCLI.fcNEstCli = ?"
                                + " AND NESTCLI.fiNEstDE = " + String.format(Locale.getDefault(), "%d", oCliente.getDE())
                                + " AND NESTCLI.fcNEstArt = ?"
                                + " AND NESTCLI.fiNEstPre = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());
                        Cursor crECOL = db.rawQuery(lcQuery, new String[]{oCliente.getCodigo(), oArticulo.getCodigo()});
                        crECOL.moveToFirst();
                        int liNumReg = crECOL.getInt(0);
                        crECOL.close();

                        if (EstaEnUnKit(oArticulo.getCodigo(), oArticulo.getPrese())) {
                            liNumReg = 1;
                        }

                        if (liNumReg == 0) pcCirculado = "1";
                    }
                }
            } else {
                // In SWFR mode every article is flagged as not sold, because no customer is used.
                pcCirculado = "1";
            }

            oReserva = gestorART.DatosReserva(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());

            ArtiDialogo = new ArtiDialogFragment();
            ArtiDialogo.mListener = this;
            // Not cancelable: the dialog closes only through its own buttons, and results come
            // back through mListener.
            ArtiDialogo.setCancelable(false);
            ArtiDialogo.plshServicioGPS = plshServicioGPS;
            ArtiDialogo.plDtoMercancia = false;
            ArtiDialogo.plCatalogo = true;
            ArtiDialogo.piCanCata = piCanCata;
            ArtiDialogo.oReserva = oReserva;
            String pcTienePrese;
            if (TienePrese(oArticulo.getCodigo())) {
                pcTienePrese = "1";
            } else {
                pcTienePrese = "0";
            }
            ArtiDialogo.db = db;
            ArtiDialogo.gestorOFERTA = gestorOFERTA;
            ArtiDialogo.gestorPROMEXT = gestorPROMEXT;
            ArtiDialogo.gestorAUDI = gestorAUDI;
            ArtiDialogo.gestorALMA = gestorALMA;
            ArtiDialogo.gestorALMAWW = gestorALMAWW;
            ArtiDialogo.gestorONE = gestorONE;
            ArtiDialogo.gestorAUDIGPS = gestorAUDIGPS;
            ArtiDialogo.gestorALMATRZ = gestorALMATRZ;
            ArtiDialogo.gestorALMAWWTRZ = gestorALMAWWTRZ;
            ArtiDialogo.gestorRENTA = gestorRENTA;
            ArtiDialogo.gestorALBCIRLIN = gestorALBCIRLIN;
            String pcPromInt = "";
            // In SWFR mode the dialog gets no customer and an empty internal promotion code.
            if (!plSWFR) {
                ArtiDialogo.oCliente = oCliente;
                pcPromInt = oCliente.getPromInt();
            } else {
                ArtiDialogo.oCliente = null;
            }
            ArtiDialogo.oArticulo = oArticulo;
            ArtiDialogo.oGeneral = oGeneral;
            ArtiDialogo.oPedidosCab = oPedidosCab;
            ArtiDialogo.oTabRenta = oTabRenta;
            // The presentation is padded to three digits, e.g. 5 becomes "005". If no ArtiDat row
            // exists, the dialog receives null.
            if (leeArtDat(oArticulo.getCodigo(), String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()))) {
                ArtiDialogo.oArtiDat = oArtiDat;
            } else {
                ArtiDialogo.oArtiDat = null;
            }
            // Temporary record with index 1 is reread on each opening, so the dialog sees its
            // latest state.
            oTmpONE = gestorONE.leeInd(1);
            ArtiDialogo.oTmpONE = oTmpONE;
            ArtiDialogo.pcShPedido = pcShPedido;
            ArtiDialogo.piShEjercicio = piShEjer;
            ArtiDialogo.pcShSerie = pcShSerie;
            ArtiDialogo.piShCentro = piShCentro;
            ArtiDialogo.pcShEmisor = pcShEmisor;
            ArtiDialogo.pdShNumero = pdShNumero;
            ArtiDialogo.pcShTipoDoc = pcShTipoDoc;
            ArtiDialogo.pcShSRCD = pcShSRCD;
            ArtiDialogo.pcShURL = pcShURL;
            ArtiDialogo.pcShLicencia = pcShLicencia;
            ArtiDialogo.pcCodArt = oArticulo.getCodigo();
            ArtiDialogo.piPress = oArticulo.getPrese();
            ArtiDialogo.pcDes = oArticulo.getDes();
            ArtiDialogo.pcResum = oArticulo.getRes();
            ArtiDialogo.piDeciCan = oGeneral.getDeciCan();
            ArtiDialogo.piDeciDto = oGeneral.getDeciDto();
            ArtiDialogo.piDeciPre = oGeneral.getDeciPre();
            ArtiDialogo.piDeciPV = oGeneral.getDeciPV();
            ArtiDialogo.pcCliPromInt = pcPromInt;
            ArtiDialogo.pcPromExt = oGeneral.getPrEx();
            ArtiDialogo.pcF10PromInt = oGeneral.getF10I();
            ArtiDialogo.pcF10PromExt = oGeneral.getF10E();
            ArtiDialogo.pcTipoTRZ = pcTipoTRZ;
            ArtiDialogo.plBarras = plBarras;
            ArtiDialogo.pcAgruBarras = pcAgruBarras;
            ArtiDialogo.plValidadoBoton = plPulsaOK;
            ArtiDialogo.pcDocDoc = oPedidosCab.getDocDoc();
            ArtiDialogo.pcGenFun = oGeneral.getFun();
            ArtiDialogo.pcUsuFUN = oAgente.getFUN();
            ArtiDialogo.pcUsuVAR = oAgente.getVAR();
            ArtiDialogo.pcUsuVARSW = oAgente.getcVarWS();
            ArtiDialogo.pcUsuExiControl = oAgente.getExiControl();
            ArtiDialogo.pcUsuNomArt = oAgente.getNomArt();
            ArtiDialogo.pcTipoDocu = oPedidosCab.getTipoDoc();
            ArtiDialogo.piTarifa = oPedidosCab.getTari();
            ArtiDialogo.pcDos = oPedidosCab.getDos();
            ArtiDialogo.pcGenEnvases = oGeneral.getEnvases();
            ArtiDialogo.plHayImg = plHayImg;
            ArtiDialogo.pcTipoPV = oPedidosCab.getTipoPV();
            ArtiDialogo.pcPV = oPedidosCab.getPV();
            ArtiDialogo.pcTipoTR = oPedidosCab.getTipoTR();
            ArtiDialogo.pcTR = oPedidosCab.getTR();
            ArtiDialogo.pcTienePrese = pcTienePrese;
            ArtiDialogo.pcGesCAM = oAgente.getCAM();
            ArtiDialogo.pcProvNota = pcProvNota;
            ArtiDialogo.plSWFR = plSWFR;
            ArtiDialogo.pcTarifaMin = oAgente.getTarifaMin();
            ArtiDialogo.pcPreMinimo = oAgente.getPreMinimo();
            ArtiDialogo.pdDtoQto = oPedidosCab.getDtoQto();
            ArtiDialogo.pcNoVendido = pcCirculado;
            // Passes the 31st character of VAR. A VAR shorter than 31 characters throws, and the
            // dialog is not shown.
            ArtiDialogo.pcLoteAnt = oAgente.getVAR().substring(30, 31);
            ArtiDialogo.pcShEmpresa = pcshEmpresa;
            ArtiDialogo.pcshDelegacion = pcshDelegacion;
            ArtiDialogo.plPedImp = plPedImp;
            ArtiDialogo.pcHoja = pcHoja;
            ArtiDialogo.pcAgeVar = oAgente.getVAR();
            if (modiFlag.trim().equals("1")) {
                ArtiDialogo.pcModi = "1";
                ArtiDialogo.piLinea = piLinea;
                ArtiDialogo.piSubLinea = piSubLinea;
                // Marks the line as already saved, so the dialog updates it rather than adding a
                // new line.
                ArtiDialogo.plYaGrabada = true;

                ArtiDialogo.pcYaDesc1 = oPedidosLin.getDesc1();

                // The article and presentation boxes are set to the line being edited, with the
                // presentation padded to three digits.
                pcCodArt = oPedidosLin.getArticulo();
                pcPrese = String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress());
                etArticulo.setText(pcCodArt);
                etPrese.setText(pcPrese);
                if (srcdFlag.trim().equals("1")) {
                    ArtiDialogo.plSRCDLin = true;
                } else {
                    ArtiDialogo.plSRCDLin = false;
                }
                if (oPedidosLin != null) {
                    ArtiDialogo.oPedidosLin = oPedidosLin;
                    // The previous values are kept on this fragment as well as passed to the
                    // dialog, so both can compare the edit against them.
                    piUndAntes = oPedidosLin.getUnd();
                    pdCanAntes = oPedidosLin.getCan();
                    pdPreAntes = oPedidosLin.getPrecio();
                    pdDtoAntes = oPedidosLin.getDto();
                    pcRecuAntes = oPedidosLin.getRecu();
                    if (plPedImp) {
                        // Maximum quantity allowed for this line of the imported order, looked up
                        // by its full key plus line and subline.
                        ArtiDialogo.pdCanMAX = gestorPedImpCab.CanMax(pcPIPedido, piPIEje, pcPISerie, piPICentro, piPITermi, pdPINumero, piLinea, piSubLinea);
                    }
                    ArtiDialogo.piUndAntes = oPedidosLin.getUnd();
                    ArtiDialogo.pdCanAntes = oPedidosLin.getCan();
                    ArtiDialogo.pdPreAntes = oPedidosLin.getPrecio();
                    ArtiDialogo.pdDtoAntes = oPedidosLin.getDto();
                    ArtiDialogo.pcRecuAntes = oPedidosLin.getRecu();
                    ArtiDialogo.piProm = oPedidosLin.getProm();
                }
            } else {
                // New line: every "before" value is zeroed so figures from an earlier edit do not
                // carry over.
                ArtiDialogo.pcModi = "0";
                piUndAntes = 0;
                pdCanAntes = 0;
                pdPreAntes = 0;
                pdDtoAntes = 0;
                pcRecuAntes = "";
                ArtiDialogo.piLinea = 0;
                ArtiDialogo.piSubLinea = 0;
                ArtiDialogo.plYaGrabada = false;
                ArtiDialogo.plSRCDLin = false;
                ArtiDialogo.piUndAntes = 0;
                ArtiDialogo.pdCanAntes = 0;
                ArtiDialogo.pdPreAntes = 0;
                ArtiDialogo.pdDtoAntes = 0;
                ArtiDialogo.pcRecuAntes = "";
            }
            ArtiDialogo.show(getFragmentManager(), "");

        } catch (Exception ex) {
            // Any failure, including missing data or a short VAR string, ends here. The dialog is
            // not shown, and a long toast names this method.
            Toast.makeText(getActivity(), "DialogoLin()  " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
