package quaritix.app;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.Menu;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.adapters.ArtListAdapter;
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
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorForPago;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorGesFac;
import quaritix.bbdd.GestorLogi;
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
import quaritix.beans.AlbCirCab;
import quaritix.beans.AlbCirLin;
import quaritix.beans.ArtiDat;
import quaritix.beans.ArtiGas;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.EEOportunidades;
import quaritix.beans.ForPago;
import quaritix.beans.General;
import quaritix.beans.NEClientes;
import quaritix.beans.NEProveedores;
import quaritix.beans.Objetivos;
import quaritix.beans.Ofertas;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.PromExt;
import quaritix.beans.Residuos;
import quaritix.beans.Series;
import quaritix.beans.SeriesPlus;
import quaritix.beans.TabGesFac;
import quaritix.beans.TabLogi;
import quaritix.beans.TabRenta;
import quaritix.beans.TmpByRef;
import quaritix.beans.TmpCalOfe;
import quaritix.beans.TmpCalProm;
import quaritix.beans.TmpEnvase;
import quaritix.beans.TmpIvas;
import quaritix.beans.TmpNewArt;
import quaritix.beans.TmpONE;
import quaritix.beans.TmpSelAs;
import quaritix.beans.TmpXma;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;
import quaritix.uti.ServicioGPS;

/**
 * Fragment for the order lines. Besides its own work it is the callback target for the article,
 * end, EAN and barcode dialogs and for the WSComprobarExiPed async result, so renaming or removing
 * any of those interface methods breaks those callers.
 */
public class FrmLineas extends Fragment
        implements ArtiDialogFragment.onSubmitListener, FinDialogoFragment.onSubmitListener, DialogoEAN.onSubmitListener
        , DialogoBarras.onSubmitListener, WSComprobarExiPed.AsyncResponse
{
    //region Variables
    private static final int piMDocActu = 3;
    /**
     * Option menu item ids continue the sequence begun by piMDocActu = 3 and run up to 13. Each id
     * must stay unique in this menu, or two items would reach the same handling branch.
     */
    private static final int piMTotales = 4;
    private static final int piMEstad = 5;
    private static final int piMDepo = 6;
    private static final int piMMedio = 7;
    private static final int piMSuge = 8;
    private static final int piMCondi = 9;
    private static final int piMCamara = 10;
    private static final int piMFoto = 11;
    private static final int piMEnvase = 12;
    private static final int piMReserva = 13;
    /**
     * Host reference used through the PintarListener contract declared at the end of this class.
     * It stays null until assigned, so every call through it depends on that assignment having
     * happened first.
     */
    PintarListener mCallback;
    private LinearLayout lyIni;
    private Menu myMenu;
    ArtListAdapter adapter;
    ImageButton ImgBlupa;
    Button btnOK, btnFicha, btnAgruprom, btnEstad, btnLotProm;
    Button btnCancelar, btnCatalogo;

    ArtiDialogFragment ArtiDialogo;
    DialogoBarras BarrDialogo;
    DialogoEAN EANDialogo;
    FinDialogoFragment FinDialogo;
    /**
     * Public so code outside this fragment can reach the GPS service instance.
     */
    public ServicioGPS ServGPS;
    /**
     * Kept as a field so one handle can serve many queries. PintarListener.PintamosLinea receives
     * a SQLiteDatabase as an argument rather than opening its own.
     */
    private SQLiteDatabase db;
    private ArrayList<EEOportunidades> Lista_DN;
    private ArrayList<EEOportunidades> Lista_NT;
    private ArrayList<EEOportunidades> Lista_OP;

    Button btnwebservice;
    SoapObject request;
    SoapSerializationEnvelope envelope;
    HttpTransportSE androidHttpTransport;
    ProgressDialog dialogAs;
    /**
     * Flag tied to the existence check run over SOAP, alongside the request, envelope and
     * transport fields above.
     */
    boolean  plErrorDgExiWS ;

    TextView tvTacto, tvRes, tvDescripcion;
    AutoCompleteTextView etArticulo;
    EditText etPrese;
    /**
     * These header values are static, so they belong to the class, not to one fragment instance.
     * They survive the fragment being recreated in the same process and are shared by every
     * instance of it.
     */
    private static String pcShTipoDoc, pcShSerie, pcShPedido, pcShEmisor, pcShSRCD, pcPISerie;
    private static float pdShNumero, pdPINumero;
    /**
     * Also static, so this mode flag carries over between instances until it is set again.
     */
    private static boolean plModLin;
    private static String pcPIPedido;
    /**
     * Static for the same reason. A value set by one instance is what the next instance sees.
     */
    private static int piPIEje, piPICentro, piPITermi, piTabNego, piShEjer, piShCentro;
    private static String pcPASS, pcModi;
    private String pcClaTramo;

    private String pcProvNota, pcCliEnvio;
    private float pdFinan, pdPivaFin, pdPreqFin, pdCIVAFin, pdCREQFin, pdTamU, pdTamC;
    private static boolean plPedImp;

    private String pcCli, pcForD, pcCodArt, pcDos, pcPrese, pcNEPed, pcNEAlb, pcNEFec, pcWLote, pcWFeFab;
    private String pcWFeCad, pcWFeCon, pcWFeEnv, pcPolCla, pcErrWS, pcWS, pcWSAgente;
    private String pcBloqueo, pcAgruBarras, pcShURL, pcShLicencia, pcTipoTRZ;
    private String pcshDelegacion, pcshEmpresa;
    String pcRecuAntes;
    private boolean plSWFR, plBarras, plShVentaCata, plShCatalogo, plVisDiaria, plShOrden;
    private int piFoco, piLinea, piCanCata, piPress, piDE, piPolTip, piDiaSem, piPieGesTiva, piPieLogTiva, piXXOrden, piXXRuta;
    private int piCliGesEnvases, piTivCli, piDeciCan, piDeciPre, piDeciDto, piDeciLin, piFactura;
    private boolean plImprimir, plFirma, plYaPC, plRiesgo, plTesteandoEAN, plshServicioGPS, plShAviObj, plRota;
    private boolean plAutocompleta, plYaArti, plAutoSinTRZ, plHayImg, plTieneWS, plRegalo, plArrastra, plPulsaOK;
    private boolean plCorta, plErrWS, plExceAnt, plResul, plResulWS;
    private boolean plSRCD, plCancela;
    /**
     * Final: the list reference can never be swapped after construction, although its contents may
     * still change. Java requires it to be assigned exactly once on every constructor path.
     */
    private final ArrayList<String> Lista_imgcli;

    private ProgressDialog progress;
    private ProgressDialog progress2;
    private ProgressDialog progressWS;

    /**
     * Final ints with no initializer here. Each must be assigned exactly once in every
     * constructor, and afterwards keeps that value for the life of the instance.
     */
    private final int icodResp;
    private final int piResuCata;
    private final int piResuFirma;
    private final int piRAgruProm;
    /**
     * Not final, unlike the values just above, so it can be reassigned at runtime.
     */
    private int piRDocActual;
    private int piSigTramo, piOkTramo, piNumArtOkTramo;

    private float pdPieLogi, pdPieGesFac, pdXXBase, pdTOTALBases, pdXXPagado, pdTOTAL;
    private float pdPieEfe, pdPiePag;
    float pdCanAntes, pdDtoAntes, pdPreAntes;
    int piUndAntes;
    private int piEnvNum;

    private int piApl10;
    private float pdCan07;
    private float pdAdi07;
    private float pdPre10;
    private String pcQuin;
    private String pcHoja;
    private float pdPieFianza;
    private float pdPieLogPes;
    private float pdPieLogVol;
    private float pdPieLogImp;
    private boolean plYaAvisoArt;
    private boolean plAudiRies;
    private boolean plPulCatalo;
    private float pdTOTALREGA;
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

    private Handler handler;
    private Handler handler2;
    private Dialog customDialog;
    private Dialog customDialog2;
    private Dialog customDialog3;
    private Dialog customDialogWS;
    private Dialog ReservasDialgo;
    private boolean plTiempo;
    private boolean plContinuaWS;
    private String pcMensaje;

    private General oGeneral;
    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;
    private AlbCirCab oAlbCirCab;
    private AlbCirLin oAlbCirLin;
    private TabLogi oTabLogi;
    private TabGesFac oTabGesFac;
    private TabRenta oTabRenta;
    private Articulo oArticulo, oReserva, oArtEnv;
    private ArtiDat oArtiDat;
    private Series oSerie;
    private SeriesPlus oSeriePlus;
    private PromExt oPromExt;
    private Ofertas oOferta;
    private ArtiGas oArtiGas;
    private Residuos oResiduos;
    private NEProveedores oNEProv;
    private NEClientes oNECli;
    private Agente oAgente;
    private Cliente oCliente;
    private ForPago oForPago;
    private TmpByRef oByRef;
    private TmpCalOfe oTmpCalOfe;
    private TmpCalProm oTmpCalProm;
    private TmpEnvase oTmpEnv;
    private TmpIvas oTmpIvas;
    private TmpXma oTmpXma;
    private TmpNewArt oTmpNewArt;
    private TmpSelAs oTmpSelAs;
    private TmpONE oTmpONE;
    /**
     * Final list references. Code that refills these lists must clear and add to them, because the
     * field can never point at a new list.
     */
    private final ArrayList<Objetivos> lista_objetivos;
    private final ArrayList<Articulo> lista_art;
    private Objetivos objetivos;

    private GestorAgente gestorAGE;
    private GestorAlbCirCab gestorALBCIRCAB;
    private GestorAlbCirLin gestorALBCIRLIN;
    private GestorAlbCirHis gestorALBCIRHIS;
    private GestorArtiDat gestorARTDAT;
    private GestorArtiGas gestorARTIGAS;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorArt gestorART;
    private GestorSeriePlus gestorSERIEPlus;
    private GestorSerie gestorSERIE;
    private GestorCliente gestorCLI;
    private GestorForPago gestorFORPAGO;
    private GestorGeneral gestorGEN;
    private GestorGesFac gestorGESFAC;
    private GestorLogi gestorTABLOGI;
    private GestorTmpXml gestorTMPXML;
    private GestorTmpInv gestorTMPINV;
    private GestorAlmacen gestorALMA;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAlmaWW gestorALMAWW;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
    private GestorLotProm gestorLOTPROM;
    private GestorPedCAB gestorPEDCAB;
    private GestorPedIVA gestorPEDIVA;
    private GestorPedLIN gestorPEDLIN;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorPedENV gestorPEDENV;
    private GestorPedImpCab gestorPedImpCab;
    private GestorOfertas gestorOFERTA;
    private GestorPromExt gestorPROMEXT;
    private GestorResiduos gestorTR;
    private GestorRenta gestorRENTA;
    private GestorTmpCalOfe gestorTMPOF;
    private GestorTmpCalProm gestorTMPROM;
    private GestorTmpIvas gestorTMPIVAS;
    private GestorTmpEnv gestorTMPENV;
    private GestorTmpXma gestorTMPXMA;
    private GestorTmpNew gestorTmpNew;
    private GestorNuevoCli gestorNuevoCli;
    private GestorNEArt gestorNEART;
    private GestorNECli gestorNECLI;
    private GestorNEProv gestorNEPROV;
    private GestorBD myBDAdapter;
    private GestorOrdRutas gestorORDRUT;
    private GestorTmpSel gestorTmpSel;
    private GestorTmpONE gestorONE;

    /**
     * Launchers for activities that return a result. The activity-result API requires them to be
     * registered before the fragment reaches STARTED; registering later throws an exception.
     */
    ActivityResultLauncher<Intent> ReturnSuge;
    ActivityResultLauncher<Intent> ReturnLoteProm;
    ActivityResultLauncher<Intent> ReturnAGProm;
    ActivityResultLauncher<Intent> ReturnFicha;
    ActivityResultLauncher<Intent> ReturnNoti;
    ActivityResultLauncher<Intent> ReturnExisOnline;
    ActivityResultLauncher<Intent> ReturnPedOnline;
    //endregion

    //region Interfaces
    public interface PintarListener {
        /**
         * Takes a document number and the database handle to use. Implementers should work with
         * the handle passed in.
         */
        void PintamosLinea(int Documento, SQLiteDatabase dbCrearArray);

        /**
         * Returns the current lines as PedidosLin objects, so this fragment can read them from its
         * host.
         */
        ArrayList<PedidosLin> ObtenerLineas();

        /**
         * No arguments and no result; the call is only a signal to the host.
         */
        void MoveraSRCD();
    }
    //endregion
}
