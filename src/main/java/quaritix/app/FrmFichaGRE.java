package quaritix.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;

import quaritix.adapters.ArtListAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmaWW;
import quaritix.bbdd.GestorAlmaWWTRZ;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorArtiDat;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorNECli;
import quaritix.bbdd.GestorOfertas;
import quaritix.bbdd.GestorOrdRutas;
import quaritix.bbdd.GestorPedCAB;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorPedLinTRZ;
import quaritix.bbdd.GestorPromExt;
import quaritix.bbdd.GestorRenta;
import quaritix.bbdd.GestorResiduos;
import quaritix.bbdd.GestorTmpIvas;
import quaritix.bbdd.GestorTmpONE;
import quaritix.beans.Agente;
import quaritix.beans.ArtiDat;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.EEOportunidades;
import quaritix.beans.General;
import quaritix.beans.Objetivos;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.Residuos;
import quaritix.beans.TabRenta;
import quaritix.beans.TmpONE;
import quaritix.ficha.ObservableScrollView;
import quaritix.ficha.ScrollViewListener;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoAcotaFicha;
import quaritix.uti.ServicioGPS;

/**
 * The fragment is its own click, scroll and article-dialog submit listener, so those callbacks are
 * handled on this instance.
 */
public class FrmFichaGRE extends Fragment  implements View.OnClickListener,ScrollViewListener , ArtiDialogFragment.onSubmitListener {
    private static final int Estadisticas = 1;
    private static final int Condiciones = 2;
    private static final int piNumColum=26;
    /**
     * The header values below are static, filled by newInstance and shared across every instance
     * of this fragment.
     */
    private static String pcShPedido;
    private static int piShEjer;
    private static String pcShSerie;
    private static int piShCentro;
    private static String pcshDelegacion;
    private static String pcShEmisor;
    private static float pdShNumero;
    private String pcFam;
    private static String pcShEmpresa;
    private static String pcShLicencia;
    private static String pcFichaCriterio;
    private static String pcFichaCriterioTxt;
    private String pcWSAgente;
    private String pcCliEnvio;
    private Cliente oCliente;
    private Articulo oArticulo;
    private Articulo oReserva;
    private String pcFilaPulsada;
    private static String pcModi;
    private Menu myMenu;
    private GestorAgente gestorAGE;
    private GestorGeneral gestorGEN;
    private General oGeneral;
    private boolean plAltaLinea;
    private int piTabNego;
    private Agente oAgente;
    private static String pcShURL;
    private  String pcDos;
    private String[][] pcMatrizCaducidad;
    private String[][] pcMatrizCaducidadCant;
    boolean plFichaModifica;
    private String pcCli;
    private String pcArt;
    private String pcPress;
    private String pcProvNota;
    private final String [] pcDDMM={"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};
    private final String [] pcAC={"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};
    private final String [] pcACcad={"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};
    private Objetivos objetivos;
    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;
    private ArtiDat oArtiDat;
    private Articulo oArtEnv;
    private TabRenta oTabRenta;
    private GestorRenta gestorRENTA;
    private GestorCliente gestorCLI;
    private GestorAlmacen gestorALMA;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAlmaWW gestorALMAWW;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
    private boolean plHayImg;
    private static float pdTamU;
    private static float pdTamC;
    private int piDE;
    private int piDeciCan;
    private int piDeciPre;
    private int piDeciDto;
    private int piTivCli;
    private GestorArt gestorART;
    private GestorPedCAB gestorPEDCAB;
    private GestorPedLIN gestorPEDLIN;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private LinearLayout lyPie;
    private boolean plTieneWS;
    boolean plYaAviso=false;
    private ArrayAdapter<String> OrdenAdapter;
    private boolean plOrdenArtiCod;
    private boolean plOrdenArtiDes;
    private boolean plOrdenArtiFam;
    private int piXXOrden;
    private int piXXRuta;
    private String pcOrden="";
    private String pcFiltro="";
    boolean plOcultarArticulos=true;
    private String pcTipoTRZ;
    boolean plNoNego=false;
    String pcRecuAntes;
    String pcPrimeraFamilia;
    float pdCanAntes;
    float pdDtoAntes;
    float pdPreAntes;
    int piUndAntes;
    int piSSpOrden;
    private final ArrayList<Objetivos> lista_objetivos = new ArrayList<>();
    private final ArrayList<Articulo> lista_art= new ArrayList<>();
    private ArtListAdapter adapter;
    private float pfPantaDensity;
    private int piPantawidth;
    private int piPantaheight;
    private Dialog customDialog3=null;
    private Dialog ReservasDialgo=null;
    private TextView recyclableTextView;
    ArtiDialogFragment ArtiDialogo;
    private TmpONE oTmpONE;
    private GestorTmpONE gestorONE;
    private GestorOfertas gestorOFERTA;
    private GestorNECli gestorNECli;
    private GestorTmpIvas gestorTMPIVAS;
    boolean plYapulsado=false;
    private GestorResiduos gestorTR;
    public ServicioGPS ServGPS;
    private Residuos oResiduos;
    private boolean plshServicioGPS=false;
    private GestorArtiDat gestorARTDAT;
    private GestorPromExt gestorPROMEXT;
    private Button btnEstad;
    private Button btCancelar;
    private GestorOrdRutas gestorORDRUT;
    private ObservableScrollView sc1 = null;
    private ObservableScrollView sc2 = null;
    private Dialog customDialog=null;
    private Dialog customDialog2=null;
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private TableRow.LayoutParams wrapWrapTableRowParams;
    private int[] tabLinFijaWidths = {30, 7 };
    private int[] scrollableColumnWidths = { 30, 7 };
    private int fixedRowHeight=80;
    private int fixedHeaderHeight = 80;
    boolean plAmarillo;
    private int piMaxCeldas=350;
    private Handler handler = null;
    public DialogoAcotaFicha.Acotaciones myListener;
    Spinner spOrdena;
    public TextView tvOrdena;
    TableLayout tabCabFija;
    TableLayout tabCabScroll;
    TableLayout tabLinFija;
    TableLayout tabLinScroll;
    ArrayList<EEOportunidades> Lista_DN;
    ArrayList<EEOportunidades> Lista_NT;
    ArrayList<EEOportunidades> Lista_OP;
    private final String[] Orden = {"Codigo", "Descripcion"};
    private final ArrayList<String> ArrOrden = new ArrayList<>();
    int piNumFila=1;
    int piSize=0;
    boolean plResul=false;
    boolean plCerrar=false;
    boolean plArtRepe=false;
    boolean plYaAvisoArt=false;
    private boolean plNotaE=false;
    private boolean plContinuaWS=false;

    // Resultado de la pantalla de notificaciones: abre la linea del articulo o finaliza con la promocion elegida
    ActivityResultLauncher<Intent> ReturnNoti = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // -1 is Activity.RESULT_OK. A cancelled or failed return leaves the lists and
            // plContinuaWS untouched.
            if (result.getResultCode() == -1) {
                Intent data = result.getData();
                // The returning screen must always supply cCodigo, iPres, iLoteProm and cAgruProm.
                // A missing extra throws when toString() is called on null.
                String lcCodigo = data.getExtras().get("cCodigo").toString();
                String lcPres = data.getExtras().get("iPres").toString();
                // iLoteProm arrives in any type and is read back through its text, so that text
                // must be a plain integer. For example, 4 gives "4", which parses to 4.
                int liLoteProm = Integer.parseInt(data.getExtras().get("iLoteProm").toString());
                String lcAgruProm = data.getExtras().get("cAgruProm").toString();
                Lista_OP = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_noti");
                Lista_NT = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_NT");
                Lista_DN = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_DN");
                // The flag is reset on every accepted result so a previous result cannot carry
                // over.
                plContinuaWS = false;
                // All three lists must come back in the result, because each is dereferenced here.
                // Only OP and DN decide whether the WS flow continues; NT is stored but ignored
                // for that.
                if (Lista_OP.size() > 0 || Lista_DN.size() > 0) {
                    plContinuaWS = true;
                }
                // The line dialog opens only when there is neither a grouping nor a lot. iPres
                // must then also be integer text.
                if (lcAgruProm.trim().equals("") && liLoteProm == 0) {
                    DialogoLin2("", "", 0, 0, lcCodigo, Integer.parseInt(lcPres));
                } else if (liLoteProm != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("iLoteProm", liLoteProm);
                    intent.putExtra("cAgruProm", lcAgruProm);
                    Finaliza(intent);
                } else if (!lcAgruProm.trim().equals("")) {
                    Intent intent = new Intent();
                    intent.putExtra("iLoteProm", liLoteProm);
                    intent.putExtra("cAgruProm", lcAgruProm);
                    Finaliza(intent);
                }
            }
        }
    });

    @Override     public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Every value read here goes into a static field, so all instances share it, and the most
     * recently created fragment's extras win. With null extras the statics keep whatever an
     * earlier call left. Missing int keys read as 0 and the missing float as 0.0.
     */
    public static FrmFichaGRE newInstance(Bundle extras,int posicion) {
        FrmFichaGRE fragment = new FrmFichaGRE();
        if (extras != null) {
            // The same bundle is also kept as the fragment arguments, so it survives recreation,
            // while the static copies do not.
            fragment.setArguments(extras);
            pcShPedido = extras.getString("pedido");
            piShEjer = extras.getInt("ejercicio");
            pcShSerie = extras.getString("serie");
            piShCentro = extras.getInt("centro");
            pcShEmisor = extras.getString("emisor");
            pdShNumero = extras.getFloat("numero");
            pcModi = extras.getString("Modifica");
            pcFichaCriterio = extras.getString("orden");
            // "orden" must be present, because a missing string key gives null and trim() would
            // throw. Codes "0" to "5" map to a label, so " 3 " becomes "Seccion". Any other code
            // leaves pcFichaCriterioTxt unchanged from the previous instance.
            if (pcFichaCriterio.trim().equals("0")) {
                pcFichaCriterioTxt="Division";
            }
            if (pcFichaCriterio.trim().equals("1")) {
                pcFichaCriterioTxt="Familia";
            }
            if (pcFichaCriterio.trim().equals("2")) {
                pcFichaCriterioTxt="Grupo";
            }
            if (pcFichaCriterio.trim().equals("3")) {
                pcFichaCriterioTxt="Seccion";
            }
            if (pcFichaCriterio.trim().equals("4")) {
                pcFichaCriterioTxt="Fabricante";
            }
            if (pcFichaCriterio.trim().equals("5")) {
                pcFichaCriterioTxt="Marca";
            }
        }
        return fragment;
    }

}
