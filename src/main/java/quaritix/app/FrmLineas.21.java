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

public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener, FinDialogoFragment.onSubmitListener,
        DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener, WSComprobarExiPed.AsyncResponse {
    ArtiDialogFragment ArtiDialogo;

    private SQLiteDatabase db;

    private GestorAlbCirLin gestorALBCIRLIN;
    private GestorAlmacen gestorALMA;
    private GestorAlmaWW gestorALMAWW;
    private GestorArt gestorART;
    private GestorAuditoria gestorAUDI;
    private GestorOfertas gestorOFERTA;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
    private GestorRenta gestorRENTA;
    private GestorPromExt gestorPROMEXT;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorTmpONE gestorONE;
    private GestorPedImpCab gestorPedImpCab;

    private Agente oAgente;
    private Articulo oArticulo;
    private Cliente oCliente;
    private General oGeneral;
    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;
    private Articulo oReserva;
    private TabRenta oTabRenta;
    private TmpONE oTmpONE;
    private ArtiDat oArtiDat;

    private boolean plResul;

    private String pcHoja;

    private String pcshDelegacion;
    private String pcshEmpresa;
    private String pcProvNota;
    private String pcTipoTRZ;
    private String pcAgruBarras;
    private String pcShLicencia;
    private String pcShURL;

    private boolean plSWFR;
    private boolean plBarras;
    private boolean plHayImg;
    private boolean plshServicioGPS;

    private boolean plPulsaOK;


    String pcRecuAntes;
    int piUndAntes;
    float pdCanAntes;
    float pdDtoAntes;
    float pdPreAntes;

    private int piDE;

    /**
     * These fields are static, so every FrmLineas instance shares them and their values outlive
     * any single fragment.
     */
    private static int piShEjer, piShCentro, piPIEje, piPICentro, piPITermi;
    private static String pcShSerie, pcShEmisor, pcShTipoDoc, pcShSRCD, pcPISerie, pcPIPedido, pcShPedido;
    private static float pdShNumero,pdPINumero;
    EditText etPrese;
    AutoCompleteTextView etArticulo;
    private String pcCodArt;
    private String pcPrese;
    private String pcCli;
    private static boolean plPedImp;


    /**
     * Opens the line dialog for the current article. With pcModi "1" it edits line
     * piLinea/piSubLinea; with anything else it starts a new line with zeroed previous values.
     */
    private void DialogoLin(String pcSRCD, String pcModi, int piLinea, int piSubLinea) {
        try {
            // While a recharge is not finished, no line can be entered; the user is warned and the
            // form is cleared.
            if (!RecargasNOPreparadas()) {
                // Comprobamos si el cliente pedido tiene cif
                if (!plSWFR && oCliente.getCif().trim().equals("") && oCliente.getTipoCli() != 9) {
                    // Reached only when plSWFR is false, the CIF is blank and the client type is
                    // not 9.
                    Aviso("", "Cliente sin CIF");
                    Limpia();
                } else {
                    boolean lVale = true;
                    // plResul is read right after AvisoYN, so the answer must already be stored
                    // when AvisoYN returns. A "no" ends in Cancelar().
                    if (oArticulo.getSituacion() == 0) {
                        AvisoYN(oArticulo.getDes(), "Articulo INACTIVO \u00ef\u00bf\u00bdDesea continuar?", getActivity());
                        if (!plResul) {
                            lVale = false;
                        }
                    }
                    if (lVale) {
                        String lNoVendido;
                        // lNoVendido is "1" when plSWFR is set. It is "0" when the first character
                        // of the agent VAR is not "1". Otherwise it is "0" only if the article is
                        // listed for this client, delegation and presentation, or belongs to a
                        // kit.
                        if (!plSWFR) {
                            // getVAR() must not be empty here; later it also has to reach index
                            // 30.
                            if (oAgente.getVAR().substring(0,1).trim().equals("1")) {
                                // Check Noventas, buscar si existe el cliente en ESTCLI
                                // Buscar en EstCli si esta el articulo listado como de Venta. Por cliente, delegacion.
                                // si no está tb hay que ver si hay algun KIT del articulo
                                if (pcProvNota.trim().equals("")) {
                                    // ESTCLI NORMAL
                                    String sql = "SELECT COUNT (fiEstCli_Ind) FROM EstCli WHERE EstCli.fcEstCli" +
                                            " = ?" +
                                            " AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%d",
                                            oCliente.getDE()) +
                                            " AND EstCli.fcEstArt = ?" +
                                            " AND EstCli.fiEstPre = " + String.format(Locale.getDefault(), "%d",
                                            oArticulo.getPrese());
                                    // Client and article codes are bound as parameters, while DE
                                    // and presentation are written in as integers. COUNT with no
                                    // GROUP BY always returns exactly one row, so moveToFirst()
                                    // always lands on a row.
                                    Cursor cursor = db.rawQuery(sql, new String[]{
                                            String.valueOf(oCliente.getCodigo()),
                                            String.valueOf(oArticulo.getCodigo())});
                                    cursor.moveToFirst();
                                    lVale = (cursor.getInt(0) != 0);
                                    cursor.close();
                                    // EstaEnUnKit is the left operand of ||, so it runs every
                                    // time, even when EstCli already matched.
                                    lVale = EstaEnUnKit(oArticulo.getCodigo(), oArticulo.getPrese()) || lVale;
                                    if (lVale) {
                                        lNoVendido = "0";
                                    } else {
                                        lNoVendido = "1";
                                    }
                                } else {
                                    // ESTCLI nueva
                                    String sql = "SELECT COUNT (fiNEstCli_Ind) FROM NESTCLI WHERE NESTCLI.fcNEstCli" +
                                            " = ?" +
                                            " AND NESTCLI.fiNEstDE = " + String.format(Locale.getDefault(), "%d",
                                            oCliente.getDE()) +
                                            " AND NESTCLI.fcNEstArt = ?" +
                                            " AND NESTCLI.fiNEstPre = " + String.format(Locale.getDefault(), "%d",
                                            oArticulo.getPrese());
                                    Cursor cursor = db.rawQuery(sql, new String[]{
                                            String.valueOf(oCliente.getCodigo()),
                                            String.valueOf(oArticulo.getCodigo())});
                                    cursor.moveToFirst();
                                    lVale = (cursor.getInt(0) != 0);
                                    cursor.close();
                                    lVale = EstaEnUnKit(oArticulo.getCodigo(), oArticulo.getPrese()) || lVale;
                                    if (lVale) {
                                        lNoVendido = "0";
                                    } else {
                                        lNoVendido = "1";
                                    }
                                }
                            } else {
                                lNoVendido = "0";
                            }
                        } else {
                            lNoVendido = "1";
                        }
                        // The dialog cannot be dismissed by back or outside touch. Its result
                        // comes back through mListener to this fragment.
                        ArtiDialogo = new ArtiDialogFragment();
                        ArtiDialogo.mListener = this;
                        ArtiDialogo.setCancelable(false);
                        ArtiDialogo.plshServicioGPS = plshServicioGPS;
                        ArtiDialogo.plDtoMercancia = false;
                        // datos iniciales
                        String pcSeparador;
                        // pcTienePrese is passed as the string "1" or "0", not as a boolean.
                        if (TienePrese(oArticulo.getCodigo())) {
                            pcSeparador = "1";
                        } else {
                            pcSeparador = "0";
                        }
                        // The reservation lookup uses the pcCli and piDE fields, not oCliente.
                        oReserva = gestorART.DatosReserva(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());
                        ArtiDialogo.db = db;
                        ArtiDialogo.gestorOFERTA = this.gestorOFERTA;
                        ArtiDialogo.gestorPROMEXT = this.gestorPROMEXT;
                        ArtiDialogo.gestorAUDI = this.gestorAUDI;
                        ArtiDialogo.gestorALMA = this.gestorALMA;
                        ArtiDialogo.gestorALMAWW = this.gestorALMAWW;
                        ArtiDialogo.gestorONE = this.gestorONE;
                        ArtiDialogo.gestorAUDIGPS = this.gestorAUDIGPS;
                        ArtiDialogo.gestorALMATRZ = this.gestorALMATRZ;
                        ArtiDialogo.gestorALMAWWTRZ = this.gestorALMAWWTRZ;
                        ArtiDialogo.gestorRENTA = this.gestorRENTA;
                        ArtiDialogo.gestorALBCIRLIN = this.gestorALBCIRLIN;
                        String pcCliPromInt = "";
                        // In plSWFR mode the dialog gets no client, and the internal promotion
                        // code stays blank.
                        if (!plSWFR) {
                            ArtiDialogo.oCliente = oCliente;
                            pcCliPromInt = oCliente.getPromInt();
                        } else {
                            ArtiDialogo.oCliente = null;
                        }
                        ArtiDialogo.oArticulo = oArticulo;
                        ArtiDialogo.oReserva = oReserva;
                        ArtiDialogo.oGeneral = this.oGeneral;
                        ArtiDialogo.oPedidosCab = this.oPedidosCab;
                        ArtiDialogo.oTabRenta = this.oTabRenta;
                        // The presentation is padded to three digits, e.g. 5 becomes "005".
                        // oArtiDat is passed only when leeArtDat finds the record; otherwise the
                        // dialog gets null.
                        if (leeArtDat(oArticulo.getCodigo(), String.format(Locale.getDefault(), "%03d",
                                oArticulo.getPrese()))) {
                            ArtiDialogo.oArtiDat = this.oArtiDat;
                        } else {
                            ArtiDialogo.oArtiDat = null;
                        }
                        // The TmpONE record with index 1 is re-read on every call, so the dialog
                        // sees its current values.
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
                        ArtiDialogo.pcCliPromInt = pcCliPromInt;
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
                        ArtiDialogo.pcTienePrese = pcSeparador;
                        ArtiDialogo.pcGesCAM = oAgente.getCAM();
                        ArtiDialogo.pcProvNota = pcProvNota;
                        ArtiDialogo.plSWFR = plSWFR;
                        ArtiDialogo.pcTarifaMin = oAgente.getTarifaMin();
                        ArtiDialogo.pcPreMinimo = oAgente.getPreMinimo();
                        ArtiDialogo.pdDtoQto = oPedidosCab.getDtoQto();
                        ArtiDialogo.pcNoVendido = lNoVendido;
                        // pcLoteAnt is the 31st character of the agent VAR (index 30). A shorter
                        // VAR throws StringIndexOutOfBoundsException, which ends up in the toast
                        // below.
                        ArtiDialogo.pcLoteAnt = oAgente.getVAR().substring(30,31);
                        ArtiDialogo.pcShEmpresa = pcshEmpresa;
                        ArtiDialogo.pcshDelegacion = pcshDelegacion;
                        ArtiDialogo.plPedImp = plPedImp;
        				ArtiDialogo.pcHoja=pcHoja;
        				ArtiDialogo.pcAgeVar=oAgente.getVAR();

                        // In edit mode the article and presentation fields on screen are
                        // overwritten with those of the stored line.
                        if (pcModi.trim().equals("1")) {
                            // si pedido impresos controlamos las cantidades por lineas
                            ArtiDialogo.pcModi = "1";
                            ArtiDialogo.piLinea = piLinea;
                            ArtiDialogo.piSubLinea = piSubLinea;
                            ArtiDialogo.plYaGrabada = true;
                            ArtiDialogo.pcYaDesc1 = oPedidosLin.getDesc1();
                            pcCodArt = oPedidosLin.getArticulo();
                            pcPrese = String.format(Locale.getDefault(), "%03d",
                                    oPedidosLin.getPress());
                            etArticulo.setText(pcCodArt);
                            etPrese.setText(pcPrese);
                            if (pcSRCD.trim().equals("1")) {
                                ArtiDialogo.plSRCDLin = true;
                            } else {
                                ArtiDialogo.plSRCDLin = false;
                            }
                            if (oPedidosLin != null) {
                                ArtiDialogo.oPedidosLin = this.oPedidosLin;

                                // The line's previous unit, quantity, price, discount and recu
                                // values are kept both in this fragment and in the dialog.
                                piUndAntes = oPedidosLin.getUnd();
                                pdCanAntes = oPedidosLin.getCan();
                                pdPreAntes = oPedidosLin.getPrecio();
                                pdDtoAntes = oPedidosLin.getDto();
                                pcRecuAntes = oPedidosLin.getRecu();

                                // pdCanMAX is set only for printed orders. It is computed from the
                                // printed-order key and the line and subline being edited.
                                if (plPedImp) {
                                    ArtiDialogo.pdCanMAX = gestorPedImpCab.CanMax(pcPIPedido, piPIEje, pcPISerie, piPICentro,
                                            piPITermi, pdPINumero, piLinea, piSubLinea);
                                }
                                ArtiDialogo.piUndAntes = oPedidosLin.getUnd();
                                ArtiDialogo.pdCanAntes = oPedidosLin.getCan();
                                ArtiDialogo.pdPreAntes = oPedidosLin.getPrecio();
                                ArtiDialogo.pdDtoAntes = oPedidosLin.getDto();
                                ArtiDialogo.pcRecuAntes = oPedidosLin.getRecu();
                                ArtiDialogo.piProm = oPedidosLin.getProm();
                            }
                        } else {
                            // The *Antes fields are reused across calls, so a new line resets them
                            // here and in the dialog. Without this, values from an earlier edit
                            // would carry over.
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
                        // Nothing runs after show(); all further handling happens in the listener
                        // callbacks.
                        ArtiDialogo.show(FrmLineas.this.getFragmentManager(), "");
                    } else {
                        Cancelar();
                    }
                }
            } else {
                Aviso("", "Recarga sin finalizar");
                Limpia();
            }
        } catch (Exception error) {
            Toast.makeText(getActivity(), "DialogoLin()  " + error.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
