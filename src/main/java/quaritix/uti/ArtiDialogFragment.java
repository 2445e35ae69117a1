package quaritix.uti;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import java.util.ArrayList;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import quaritix.adapters.ComboAdapter;
import quaritix.adapters.CustomSeekBar;
import quaritix.adapters.IncilinAdapter;
import quaritix.adapters.ListViewPromAdapter;
import quaritix.bbdd.GestorAlbCirLin;
import quaritix.bbdd.GestorAlmaWW;
import quaritix.bbdd.GestorAlmaWWTRZ;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorOfertas;
import quaritix.bbdd.GestorPromExt;
import quaritix.bbdd.GestorRenta;
import quaritix.bbdd.GestorTmpONE;
import quaritix.beans.AlmaWW;
import quaritix.beans.AlmaWWTRZ;
import quaritix.beans.Almacen;
import quaritix.beans.AlmacenTRZ;
import quaritix.beans.ArtiDat;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.beans.Ofertas;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.ProgressItem;
import quaritix.beans.PromExt;
import quaritix.beans.PromoDirRefes;
import quaritix.beans.TabRenta;
import quaritix.beans.TmpONE;

/**
 * Dialog fragment that also acts as the submit listener for the DialogoTRZ, DialogoTexto and
 * DialogoEAN sub-dialogs, so their results come back through the overridden methods of this class.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener {

	public SQLiteDatabase db;  // Objeto para abrir la base de datos
	private GestorBD myBDAdapter;  // Elemento que manejara la base de datos

	// BASE
	public  GestorOfertas gestorOFERTA;  	private Ofertas oOferta;
	public  GestorPromExt gestorPROMEXT;  	private PromExt oPromExt;
	public  GestorAuditoria gestorAUDI;
	public  GestorAuditoriaGPS gestorAUDIGPS;
	public  GestorRenta gestorRENTA;		public TabRenta oTabRenta;
	public  GestorAlmacen gestorALMA;  		private Almacen oAlmacen;
	public  GestorAlmacenTRZ gestorALMATRZ; private AlmacenTRZ oAlmacenTRZ;
	public  Articulo oArticulo;
	public General oGeneral;
	public  Cliente oCliente;
	public  ArtiDat oArtiDat;
	public  PedidosCab oPedidosCab;
	public PedidosLin oPedidosLin;
	public  TmpONE oTmpONE; public GestorTmpONE gestorONE;
	// ww
	public GestorAlmaWW gestorALMAWW;
	private AlmaWW oAlmaWW;
	public GestorAlmaWWTRZ gestorALMAWWTRZ;
	private AlmaWWTRZ oAlmaWWTRZ;
	// Albarancirlin
	public GestorAlbCirLin gestorALBCIRLIN;
	private Combo oCombo, oComboRefe;

	// VARIABLES GENERALES
	public  	String pcUsuFUN, pcGenFun;
	public 		int piTarifa;
	private 	int piOfApl, piOfTip, piCEApl, piCETip, piPreTip, piPreKTip;
	public 		String pcUsuVAR, pcGenEnvases, pcPV, pcTR, pcTipoDocu;
	public 		float pdShNumero;
	public 		Articulo oReserva;

	public 		String pcCodArt;
	private 	String pcOpci;
	private 	String pcErrWS, pcBloqueado;
	public		String pcshDelegacion;
	public 		String pcF10PromExt, pcModi, pcPreMinimo;
	private 	boolean plWS, plErrWS;

	public boolean plSRCDLin; //Usa SRCD en las lineas
	public String  pcDocDoc, //Descripcion y Nº documento
	   pcProvNota; // Si la ref.proveedor contiene Nota

	public String pcGesCAM, pcHoja, pcF10PromInt, pcCliPromInt;
	public int piPress, piDeciPre, piDeciPV, piDeciDto, piLinea;
	private int piPantawidth, piPantaheight;
	public 		boolean plHayImg;

	public float	pdCanAntes, pdDtoAntes, pdPreAntes, pdCanMAX ;
	public int		piUndAntes;
	private boolean plModCan,plModDto,plModPre,plModDes;
	public String pcLoteAnt,pcRecuAntes;
	public	float	pdDtoQto;
	public ServicioGPS ServGPS;

	public String	pcShEmisor, pcShPedido, pcShEmpresa, pcShSerie, pcShTipoDoc, pcShURL, pcShSRCD, pcShLicencia;
	public int	piShEjercicio,piShCentro;

	private boolean  plUComFija;
	private boolean plSwPri;
	public boolean plSiReserva = false;
	public String pcTipoTR;
	public String  pcTipoTRZ;
	public boolean plFicha;// true=ficha articulo
	public boolean plBarras; // true=codigos de barras;
	private String pcEDep;
	public String pcAgeVar;
	private boolean plDeposito;
	public int piProm = 0;
	public boolean plYaGrabada;
	private String pcTrasCan, pcTrasUnd, pcFechaServir,pcFechaRecibir;
	public boolean 	plSWFR;
	public String pcAgruBarras;
	private boolean plPeso, plEnvase, plDedo,plDispoGrande,plTumbado;
	private LinearLayout lyIni,lyBorde,lyBorde1, lyPulsa,lyCoste,lyRenta,lyTRZ,lyTeclado;
	private Dialog customDialog = null;
	private Dialog DialogExistWS = null;
	private Dialog dialogReserva=null;
	private Dialog dialogoOpcionProm;
	/**
	 * arrInci starts as an empty list, never null, so it can be handed to an adapter before any
	 * entry is added.
	 */
	ComboAdapter adap; private ArrayList<Combo> arrInci= new ArrayList<>();
	private IncilinAdapter adapInc;

	private View vAnterior;

	public String pcTarifaMin, pcUsuVARSW;
	public String pcDos, pcNoVendido;

	private Button 	     btnImg,btnMenos,btnCancelar,btnAceptar,btnOkDialogo;
	Button btAceptar;
	private EditText 	 etLote;
	private TextView lblNomLote;

	public int piDeciCan;

	/**
	 * Index 0 of Motivo is the prompt "Seleccionar", so a real reason sits at position 1 or later.
	 * MotivoGEVE has no prompt and holds only two of those reasons, so the same position means a
	 * different reason in each array.
	 */
	private String [] Motivo = {"Seleccionar","Recuperable","Caducado","Deteriorado","Otros Motivos"},
			MotivoGEVE = {"Recuperable","Caducado"};
	private ArrayList<String> Arrmotivo = new ArrayList<>();
	private ArrayAdapter<String> MotivoAdapter;
	Spinner spInci, spReferen, spmotivo;
	EditText etFServir, etFRecibir;
	public int piSubLinea;
	/**
	 * All of these flags start false until set from outside or during setup.
	 */
	public boolean plshServicioGPS = false, plDtoMercancia = false, plCatalogo = false, plLand = false, plTiempo = false;
	public String pcUsuNomArt,pcUsuExiControl;
	private int  piResultado;
	private boolean plResul,plAgePreU,plAgePreC,plAgeTar1,plAgeTar2, plAgeTar3, plAgeTar4, plAgeTar5, plAgeTar6, plAgeExi;
	ProgressItem mProgressItem;
	 ArrayList<ProgressItem> progressItemList;  ProgressDialog dialogAs;
	private CustomSeekBar seekbar;
	private CheckBox chkPre,chkCoe,chkOfe;
	private float pdPreUlt, pdCanUlt;
	private String pcFecUlt;
	public String pcTienePrese;
	private ListView lvPromociones, lvPrecios;
	ListViewPromAdapter adapterprom;
	private ListViewPromAdapter adapterLV;
	private ScrollView svPromo;
	private RadioGroup rdgGrupo;
	public String pcPromExt, pcTipoPV;
	private PromoDirRefes oPromRefe;
	private Button btnInfo;
	private String pcEPDV,pcEPDC,pcUnEPDV, pcUnEPDC;
	public String pcYaDesc1;
    private String pcYaLog,pcYaUnd,pcYaCan,pcYaBas,pcYaAlm,pcYaCom,pcYaPre;
    private boolean plYaLEAVELog,plYaLEAVEUnd,plYaLEAVECan,plYaLEAVEBas,plYaLEAVEAlm,plYaLEAVECom,plEntryCan;
	public boolean plValidadoBoton;
	private TextView lblRes;

	private int piFoco;

	private String  pcPreKey = "";
	private boolean  plCargandoModi;

	////////////// TRAZAS //////////////////
	private Button btnTRZ;
	/**
	 * Starts false for each new instance.
	 */
	public boolean plYabtnTrz = false;
	private Button btnResPes;
	private float pdCEVal;

	private Button btnEstad,btnCoe,btnOfe,btnDto,btnPrecio,btnOK;
	private Button btnPrE,btnProm,btnTexto;
	private EditText etBas,etUnd,etNeto,etImporte,etPrec,etCom,etCan,etAlm,etDifeDto,etTara,etDto;
	EditText etExDis;
	private TextView lblBas,lblNomUnd,lblExi,lblFoco,lblCom,lblPre1,lblPre2,lblDes,lblLog,lblNeto;
	private LinearLayout lyImporte,lyPeso,lyPrecio;
	private Button btn0,btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9;
	private Button btnsig,btnretro,btncoma,btnmenos;
	private EditText etWWII,etWWPrecio,etLog,etCanTot;
	EditText etExFut,etPedRec,etPedSer;
	private TextView lblUnd,lblTara,lblNomLog,lblAlm,lblNomAlm,lblNomCom,lblCanTot,lblNomBas,lblCan,lblNomCan;
	private String pcEXiD,pcExiFUnd,pcExiDUnd,pcExiF,pcExiUnd,pcExiAlm;
	private RadioButton rb1,rb2,rb3,rb4,rb5,rb6,rb7,rb8,rb9,rb10;

	private float pdPreVal,pdPrePor,pdOfVal,pdOfPor;
	private float pdCoeDesRES, pdCoePreAJU, pdCoePreRES, pdOfDesRES, pdOfPreRES;
	private float pdFianza;

	private float pdTamU, pdTamC;
	private boolean plNuevaCan;
	private boolean  plExcePre = false, plExceDto = false, plYaPrecio = false;
	private float pdPreEPorc = 0.0F;
	private String pcPreERefe = "";

	private String pcCECla = "", pcCoeTipRES = "", pcCoeMensa = "", pcCoeDes = "";
	private String pcOfCla = "", pcOfTipRES = "", pcOfeMensa = "", pcOfDes = "", pcKeyOTab = "";
	private int piApl10 = 0;
	private String pcPreCla = "", pcPreMensa = "", pcPreDes = "", pcKeyTab = "", pcPreApliFra = "";
	private float pdPre10 = 0.0F;
	private int piFactura = 0;
	private Handler handler = null;
	public String pcDes = "", pcResum = "";
	public float pdDifeDTOM = 0.0F;
	public int piCanCata = 1;
	public boolean plPedImp = false;
	private boolean plConsciente = false;
	private String pcExi = "";

	private float pdUndTot;

	// Servicio web
	SoapObject request = null;
	SoapSerializationEnvelope envelope = null;
	HttpTransportSE androidHttpTransport = null;
	boolean plErrorDgExiWS = false;

	DialogoEAN EANDialogo;
	DialogoTRZ TRZDialogo;

	// VARIABLES Y FUNCIONES INTERFACE onSubmitListener
	public onSubmitListener mListener;
	/**
	 * Implemented by the host to receive the outcome: a code, the PedidosLin built here, and the
	 * flags plWWYa and plTRZYa. Changing this signature breaks every host that implements it.
	 */
	public interface onSubmitListener{
		void setOnSubmitListener(String pcCod, PedidosLin oPedidosLin, boolean plWWYa,boolean plTRZYa);
	}

	/**
	 * -1 cannot clash with a real position, since list positions start at 0.
	 */
	private int piSeleccionado = -1; // Ninguna opción seleccionada por defecto

		/**
		 * Activity-result launchers must be registered before the fragment is created, which is
		 * why they are field initializers. Calling registerForActivityResult after onCreate throws
		 * IllegalStateException. The result code and data are ignored: Reabre() runs whether the
		 * launched screen was confirmed or cancelled.
		 */
		ActivityResultLauncher<Intent> ReturnGaleria = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						Reabre();
					}
				});

		/**
		 * Same pattern as ReturnGaleria. Any return, including a cancel, calls Reabre(). This
		 * launcher is also registered at construction time, so it is ready before onCreate.
		 */
		ActivityResultLauncher<Intent> ReturnEstad2 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						Reabre();
					}
				});

		/**
		 * Same pattern again. Each screen that must reopen this dialog on return needs its own
		 * launcher declared as a field like these.
		 */
		ActivityResultLauncher<Intent> ReturnInfoArt = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						Reabre();
					}
				});

		// Fecha a recibir en formato aaaa-mm-dd
		DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
	        @Override
	        public void onDateSet(DatePicker view, int year, int month, int day) {
	            // DatePicker months are 0-based, hence month+1. %02d pads month and day to two
	            // digits, so month 0 and day 7 give "-01-07". etFRecibir must already be bound to
	            // its view before this picker can fire.
	            etFRecibir.setText(String.valueOf(year) + "-" + String.format(Locale.getDefault(), "%02d", month+1) + "-" + String.format(Locale.getDefault(), "%02d", day));
	}
	};

	// Fecha a servir en formato aaaa-mm-dd
	DatePickerDialog.OnDateSetListener ondate2 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Same formatting as ondate but writes to etFServir. That field must be bound before
            // the picker is shown, or setText has nothing to write to.
            etFServir.setText(String.valueOf(year) + "-" + String.format(Locale.getDefault(), "%02d", month+1) + "-" + String.format(Locale.getDefault(), "%02d", day));
	}
	};

}
