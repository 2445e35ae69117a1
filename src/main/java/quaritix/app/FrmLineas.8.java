package quaritix.app;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlbCirCab;
import quaritix.bbdd.GestorAlbCirHis;
import quaritix.bbdd.GestorAlbCirLin;
import quaritix.bbdd.GestorAlmaWW;
import quaritix.bbdd.GestorAlmaWWTRZ;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorArtiDat;
import quaritix.bbdd.GestorArtiGas;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorForPago;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorGesFac;
import quaritix.bbdd.GestorLotProm;
import quaritix.bbdd.GestorNEArt;
import quaritix.bbdd.GestorNECli;
import quaritix.bbdd.GestorNEProv;
import quaritix.bbdd.GestorNuevoCli;
import quaritix.bbdd.GestorOfertas;
import quaritix.bbdd.GestorOrdRutas;
import quaritix.bbdd.GestorPedCAB;
import quaritix.bbdd.GestorPedENV;
import quaritix.bbdd.GestorPedIVA;
import quaritix.bbdd.GestorPedImpCab;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorPedLinTRZ;
import quaritix.bbdd.GestorPromExt;
import quaritix.bbdd.GestorRenta;
import quaritix.bbdd.GestorResiduos;
import quaritix.bbdd.GestorSerie;
import quaritix.bbdd.GestorSeriePlus;
import quaritix.bbdd.GestorTmpCalOfe;
import quaritix.bbdd.GestorTmpCalProm;
import quaritix.bbdd.GestorTmpEnv;
import quaritix.bbdd.GestorTmpInv;
import quaritix.bbdd.GestorTmpIvas;
import quaritix.bbdd.GestorTmpNew;
import quaritix.bbdd.GestorTmpONE;
import quaritix.bbdd.GestorTmpSel;
import quaritix.bbdd.GestorTmpXma;
import quaritix.bbdd.GestorTmpXml;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.NEClientes;
import quaritix.beans.PedidosCab;
import quaritix.beans.TabGesFac;
import quaritix.beans.TabRenta;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

/**
 * A fragment that receives results from the article, end, EAN and barcode dialogs and from the
 * order-existence web service check.
 */
public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener, FinDialogoFragment.onSubmitListener,
        DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener, WSComprobarExiPed.AsyncResponse {

    /**
     * These are static, so every instance of this fragment shares the order key. The last value
     * set is what CargaCAB reads.
     */
    private static String pcShPedido, pcShSerie, pcShEmisor;
    private static float pdShNumero;
    private static int piShEjer, piShCentro;

    private Agente oAgente;
    private General oGeneral;
    private Cliente oCliente;
    private NEClientes oNECli;
    private PedidosCab oPedidosCab;
    private TabGesFac oTabGesFac;
    private TabRenta oTabRenta;

    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorPedCAB gestorPEDCAB;
    private GestorPedLIN gestorPEDLIN;
    private GestorPedIVA gestorPEDIVA;
    private GestorPedENV gestorPEDENV;
    private GestorCliente gestorCLI;
    private GestorNECli gestorNECLI;
    private GestorNEArt gestorNEART;
    private GestorNEProv gestorNEPROV;
    private GestorArt gestorART;
    private GestorArtiDat gestorARTDAT;
    private GestorArtiGas gestorARTIGAS;
    private GestorAlbCirCab gestorALBCIRCAB;
    private GestorAlbCirLin gestorALBCIRLIN;
    private GestorAlbCirHis gestorALBCIRHIS;
    private GestorTmpIvas gestorTMPIVAS;
    private GestorForPago gestorFORPAGO;
    private GestorSerie gestorSERIE;
    private GestorSeriePlus gestorSERIEPlus;
    private GestorResiduos gestorTR;
    private GestorOfertas gestorOFERTA;
    private GestorRenta gestorRENTA;
    private GestorTmpCalOfe gestorTMPOF;
    private GestorTmpCalProm gestorTMPROM;
    private GestorPromExt gestorPROMEXT;
    private GestorOrdRutas gestorORDRUT;
    private GestorLotProm gestorLOTPROM;
    private GestorAuditoria gestorAUDI;
    private GestorTmpONE gestorONE;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorAlmacen gestorALMA;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAlmaWW gestorALMAWW;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
    private GestorTmpXma gestorTMPXMA;
    private GestorTmpXml gestorTMPXML;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorTmpEnv gestorTMPENV;
    private GestorTmpInv gestorTMPINV;

    private GestorGesFac gestorGESFAC;
    private GestorTmpNew gestorTmpNew;
    private GestorTmpSel gestorTmpSel;
    private GestorNuevoCli gestorNuevoCli;
    private GestorPedImpCab gestorPedImpCab;

    /**
     * plSWFR, piDE, pcProvNota and pcCli are the keys for the client lookups in CargaCliente and
     * CargaCliNE.
     */
    private boolean plSWFR;
    private int piDE;
    private String pcProvNota;
    private String pcCli;

    private SQLiteDatabase db;

    /**
     * Every gestor is built on db, so db must be assigned first. If one constructor throws, the
     * gestores after it stay null and the only sign is a toast.
     */
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorPEDCAB = new GestorPedCAB(db);
            gestorPEDLIN = new GestorPedLIN(db);
            gestorPEDIVA = new GestorPedIVA(db);
            gestorPEDENV = new GestorPedENV(db);
            gestorART = new GestorArt(db);
            gestorARTDAT = new GestorArtiDat(db);
            gestorARTIGAS = new GestorArtiGas(db);
            gestorTMPIVAS = new GestorTmpIvas(db);
            gestorFORPAGO = new GestorForPago(db);
            gestorCLI = new GestorCliente(db);
            gestorSERIE = new GestorSerie(db);
            gestorSERIEPlus = new GestorSeriePlus(db);
            gestorTR = new GestorResiduos(db);
            gestorOFERTA = new GestorOfertas(db);
            gestorRENTA = new GestorRenta(db);
            gestorTMPOF = new GestorTmpCalOfe(db);
            gestorTMPROM = new GestorTmpCalProm(db);
            gestorPROMEXT = new GestorPromExt(db);
            gestorORDRUT = new GestorOrdRutas(db);
            gestorLOTPROM = new GestorLotProm(db);
            gestorAUDI = new GestorAuditoria(db);
            gestorONE = new GestorTmpONE(db);
            gestorPEDLINTRZ = new GestorPedLinTRZ(db);
            gestorALMA = new GestorAlmacen(db);
            gestorALMATRZ = new GestorAlmacenTRZ(db);
            gestorALMAWW = new GestorAlmaWW(db);
            gestorALMAWWTRZ = new GestorAlmaWWTRZ(db);
            gestorTMPXMA = new GestorTmpXma(db);
            gestorTMPXML = new GestorTmpXml(db);
            gestorAUDIGPS = new GestorAuditoriaGPS(db);
            gestorTMPENV = new GestorTmpEnv(db);
            gestorTMPINV = new GestorTmpInv(db);
            gestorTmpNew = new GestorTmpNew(db);
            gestorTmpSel = new GestorTmpSel(db);
            // This is the only gestor that also takes the activity. getActivity() is null if the
            // fragment is not attached.
            gestorNuevoCli = new GestorNuevoCli(db, getActivity());
            gestorPedImpCab = new GestorPedImpCab(db);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "CargaGestores()" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    private void CargaGestoresGAS() {
        try {
            gestorALBCIRCAB = new GestorAlbCirCab(db);
            gestorALBCIRLIN = new GestorAlbCirLin(db);
            gestorALBCIRHIS = new GestorAlbCirHis(db);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "CargaGestoresGAS()" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * These are loaded separately from CargaGestores. CargaCliNE needs gestorNECLI, so this must
     * run before it whenever pcProvNota is not blank.
     */
    private void CargaGestoresNE() {
        try {
            gestorNECLI = new GestorNECli(db);
            gestorNEART = new GestorNEArt(db);
            gestorNEPROV = new GestorNEProv(db);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "CargaGestoresNE()" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Returns true whenever the read does not throw, even if it yields null.
     */
    private boolean CargaGenerales() {
        boolean RtnDo = false;
        try {
            oGeneral = gestorGEN.leeGeneral();
            RtnDo = true;
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "CargaGenerales() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return RtnDo;
    }
    /**
     * Needs oGeneral from CargaGenerales. If oGeneral is null, the NullPointerException is caught
     * and the method returns false.
     */
    private boolean CargaAgente() {
        boolean RtnDo = false;
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente != null) {
                RtnDo = true;
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "CargaAgente() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return RtnDo;
    }
    /**
     * Loads the order header keyed by the shared static fields. A non-numeric pcShEmisor throws
     * NumberFormatException, which is caught here, so the method returns false with a toast.
     */
    private boolean CargaCAB() {
        boolean RtnDo = false;
        try {
            oPedidosCab = gestorPEDCAB.leePedido(pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero);
            if (oPedidosCab != null) {
                // Only a GesFac of "1" (after trimming) loads oTabGesFac. Any other value leaves
                // oTabGesFac as it was, so it can be null or left over from an earlier call.
                if (oPedidosCab.getGesFac().trim().equals("1")) {
                    gestorGESFAC = new GestorGesFac(db);
                    oTabGesFac = gestorGESFAC.leeGesFac();
                }
                RtnDo = true;
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "CargaCAB() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return RtnDo;
    }
    /**
     * oTabRenta is set only when the table exists. Otherwise it stays unset, so code that reads it
     * must allow for null.
     */
    private void CargaTabRenta() {
        try {
            if (gestorRENTA.HayTabla()) {
                oTabRenta = gestorRENTA.leeTabRenta();
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "CargaRenta() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * When plSWFR is set, no client is read and oCliente keeps its previous value, yet the method
     * still reports success.
     */
    private boolean CargaCliente() {
        boolean RtnDo = false;
        if (plSWFR) {
            RtnDo = true;
        } else {
            try {
                // piDE is passed as text. For example, 3 becomes "3", written with the default
                // locale's digits.
                oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(), "%d", piDE));
                if (oCliente != null) {
                    RtnDo = true;
                }
            } catch (Exception ex) {
                Toast.makeText(getActivity(), "CargaCliente() " + ex.getMessage(), Toast.LENGTH_LONG).show();
                RtnDo = false;
            }
        }
        return RtnDo;
    }
    /**
     * A blank pcProvNota counts as success without reading oNECli. A null pcProvNota throws, which
     * the outer catch turns into false.
     */
    private boolean CargaCliNE() {
        boolean RtnDo = false;
        try {
            if (pcProvNota.trim().equals("")) {
                RtnDo = true;
            } else {
                try {
                    oNECli = gestorNECLI.LeeNECli(pcProvNota, pcCli, String.format(Locale.getDefault(), "%d", piDE));
                    if (oNECli != null) {
                        RtnDo = true;
                    }
                } catch (Exception ex) {
                    // Unlike the other handlers, this toast has no method-name prefix.
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                    RtnDo = false;
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "CargaCliNE() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return RtnDo;
    }

}
