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
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;
import java.util.Arrays;
import quaritix.app.FrmEstadisticas2;
import quaritix.app.FrmGaleria;
import quaritix.app.FrmInfoArt;
import quaritix.app.FrmRenta;
import quaritix.app.FrmStart;
import quaritix.app.R;
import quaritix.beans.MdShared;
import android.content.Context;
import android.database.Cursor;
import android.view.inputmethod.InputMethodManager;
import android.view.KeyEvent;
import android.app.AlertDialog;
import android.content.DialogInterface;
import java.text.DecimalFormat;
import android.os.Looper;
import android.os.Message;
import android.widget.CompoundButton;
import android.database.DatabaseUtils;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.util.Log;
import java.util.Calendar;
import android.os.AsyncTask;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

/**
 * Dialog fragment that also acts as the submit listener for the DialogoTRZ, DialogoTexto and
 * DialogoEAN sub-dialogs, so their results come back through the overridden methods of this class.
 */
@SuppressWarnings({"Convert2Lambda", "ResultOfMethodCallIgnored"})
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener {

	public SQLiteDatabase db;  // Objeto para abrir la base de datos
	private GestorBD myBDAdapter;  // Elemento que manejara la base de datos

	// BASE
	public  GestorOfertas gestorOFERTA;  	private Ofertas oOferta;
	public  GestorPromExt gestorPROMEXT;  	private PromExt oPromExt;
	public  GestorRenta gestorRENTA;		public TabRenta oTabRenta;
	public  GestorAlmacen gestorALMA;  		private Almacen oAlmacen;
	public  GestorAlmacenTRZ gestorALMATRZ; private AlmacenTRZ oAlmacenTRZ;
	public  Articulo oArticulo;
	public  Cliente oCliente;
	public  ArtiDat oArtiDat;
	public  PedidosCab oPedidosCab;
	public PedidosLin oPedidosLin;
	public  TmpONE oTmpONE; public GestorTmpONE gestorONE;
	private AlmaWW oAlmaWW;
	public GestorAlmaWWTRZ gestorALMAWWTRZ;
	private AlmaWWTRZ oAlmaWWTRZ;
	// Albarancirlin
	public GestorAlbCirLin gestorALBCIRLIN;
	private Combo oCombo, oComboRefe;
	public 		int piTarifa;
	private 	int piOfApl, piOfTip, piCEApl, piCETip, piPreTip, piPreKTip;
	public 		String pcGenEnvases, pcPV, pcTR, pcTipoDocu;
	public 		float pdShNumero;
	public 		Articulo oReserva;

	public 		String pcCodArt;
	private 	String pcErrWS, pcBloqueado;
	public		String pcshDelegacion;
	private 	boolean plWS, plErrWS;

	public boolean plSRCDLin; //Usa SRCD en las lineas
	public String  pcDocDoc, //Descripcion y Nº documento
	   pcProvNota; // Si la ref.proveedor contiene Nota

	public String pcGesCAM, pcHoja, pcF10PromInt, pcCliPromInt;
	public int piPress, piDeciPV, piLinea;
	private int piPantawidth, piPantaheight;
	public 		boolean plHayImg;

	public float	pdCanAntes, pdDtoAntes, pdPreAntes, pdCanMAX ;
	public int		piUndAntes;
	public String pcLoteAnt,pcRecuAntes;
	public	float	pdDtoQto;

	public String	pcShEmisor, pcShPedido, pcShEmpresa, pcShSerie, pcShTipoDoc, pcShURL, pcShSRCD, pcShLicencia;
	public int	piShEjercicio,piShCentro;

	private boolean  plUComFija;
	public String pcTipoTR;
	public String  pcTipoTRZ;
	public boolean plFicha;// true=ficha articulo
	private String pcEDep;
	public String pcAgeVar;
	public int piProm = 0;
	private String pcTrasCan, pcTrasUnd, pcFechaServir,pcFechaRecibir;
	public String pcAgruBarras;
	private LinearLayout lyIni,lyBorde,lyBorde1, lyPulsa,lyCoste,lyRenta,lyTRZ,lyTeclado;
	private Dialog customDialog = null;
	private Dialog DialogExistWS = null;
	private Dialog dialogReserva=null;
	private Dialog dialogoOpcionProm;
	private IncilinAdapter adapInc;

	private View vAnterior;

	public String pcTarifaMin, pcUsuVARSW;
	public String pcDos, pcNoVendido;
	Button btAceptar;
	private ArrayList<String> Arrmotivo = new ArrayList<>();
	private ArrayAdapter<String> MotivoAdapter;
	Spinner spInci, spReferen, spmotivo;
	public int piSubLinea;
	/**
	 * All of these flags start false until set from outside or during setup.
	 */
	public boolean plshServicioGPS = false, plCatalogo = false, plLand = false, plTiempo = false;
	public String pcUsuNomArt,pcUsuExiControl;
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
	private PromoDirRefes oPromRefe;
	private Button btnInfo;
	private String pcEPDV,pcEPDC,pcUnEPDV, pcUnEPDC;
    private boolean plYaLEAVELog,plYaLEAVEUnd,plYaLEAVECan,plYaLEAVEBas,plYaLEAVEAlm,plYaLEAVECom,plEntryCan;

	private int piFoco;
	private boolean  plCargandoModi;

	////////////// TRAZAS //////////////////
	private Button btnTRZ;
	private Button btnResPes;
	private LinearLayout lyImporte,lyPeso,lyPrecio;
	private Button btn0,btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9;
	private Button btnsig,btnretro,btncoma,btnmenos;
	private String pcEXiD,pcExiFUnd,pcExiDUnd,pcExiF,pcExiUnd,pcExiAlm;
	private RadioButton rb1,rb2,rb3,rb4,rb5,rb6,rb7,rb8,rb9,rb10;
	private float pdFianza;
	private boolean plNuevaCan;
	private float pdPre10 = 0.0F;
	private int piFactura = 0;
	private Handler handler = null;
	public String pcDes = "", pcResum = "";
	public float pdDifeDTOM = 0.0F;
	private String pcExi = "";

	// Servicio web
	SoapObject request = null;
	SoapSerializationEnvelope envelope = null;
	HttpTransportSE androidHttpTransport = null;
	boolean plErrorDgExiWS = false;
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
    private boolean plYaPrecio = false, plConsciente = false;
    private String pcCoeDes = "", pcOfDes = "", pcPreDes = "";
    private Button btnCancelar;
    private Button btnEstad;
    private Button btnMenos;
    private Button btnOK;
    private Button btnTexto;
    private TextView lblFoco;
    private boolean plDispoGrande;
    private boolean plTumbado;
    /**
     * This is the quantity used in catalogue mode, and it defaults to one unit.
     */
    public int piCanCata = 1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // This value is the display height, and it becomes piPantaheight.
        float pfwidth = metrics.heightPixels;

        piPantawidth = metrics.widthPixels;
        piPantaheight = ((int) pfwidth);
        // A device counts as large only when both sides are at least 1000 px. For example,
        // 1080x1920 is large and 720x1280 is not.
        if (piPantawidth >= 1000 && piPantaheight >= 1000) {
            plDispoGrande = true;
        } else {
            plDispoGrande = false;
        }


        if ((piPantawidth == 800 && piPantaheight == 1280) || (piPantawidth == 1280 && piPantaheight == 800)) {
            plDispoGrande = false;
        }

        dialogAs = new ProgressDialog(getActivity());
        // The keyboard is requested as always visible here, and OcultaTeclado hides it once setup
        // is finished.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialogo_detallelineas);
        // A fully transparent background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Portrait leaves the host activity's orientation unspecified. Landscape locks the
        // activity to landscape, and this is not undone in this method.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            plLand = true;
        }

        plAgePreU = false;
        plAgeExi = false;
        plAgePreC = false;
        // pcUsuVAR is a string of positional flags, where a character '1' turns an option on. It
        // must be at least 20 characters long or substring throws StringIndexOutOfBoundsException.
        // The rent click reads index 39, so that path needs 40 characters.
        if (pcUsuVAR.substring(11, 12).trim().equals("1")) {
            plAgePreU = true;
        }
        if (pcUsuVAR.substring(12, 13).trim().equals("1")) {
            plAgeExi = true;
        }
        if (pcUsuVAR.substring(13, 14).trim().equals("1")) {
            plAgePreC = true;
        }
        // plAgeTar1..6 are only ever set to true here and are never reset to false. A true value
        // from an earlier call on the same instance therefore carries over, unlike plAgePreU,
        // plAgeExi and plAgePreC above.
        if (pcUsuVAR.substring(14, 15).trim().equals("1")) {
            plAgeTar1 = true;
        }
        if (pcUsuVAR.substring(15, 16).trim().equals("1")) {
            plAgeTar2 = true;
        }
        if (pcUsuVAR.substring(16, 17).trim().equals("1")) {
            plAgeTar3 = true;
        }
        if (pcUsuVAR.substring(17, 18).trim().equals("1")) {
            plAgeTar4 = true;
        }
        if (pcUsuVAR.substring(18, 19).trim().equals("1")) {
            plAgeTar5 = true;
        }
        if (pcUsuVAR.substring(19, 20).trim().equals("1")) {
            plAgeTar6 = true;
        }


        // The dialog is shown before its views are looked up, so the rest of the setup runs while
        // it is on screen.
        dialog.show();
        lyIni=(LinearLayout)dialog.findViewById(R.id.lyIni);
        lyTRZ = (LinearLayout) dialog.findViewById(R.id.lyTRZ);
        lyRenta = (LinearLayout) dialog.findViewById(R.id.lyRenta);
        lyRenta.setVisibility(View.GONE);
        lyImporte = (LinearLayout) dialog.findViewById(R.id.lyImporte);
        lblExi = (TextView) dialog.findViewById(R.id.textView1);
        lblCanTot = (TextView) dialog.findViewById(R.id.textView3);
        lblTara = (TextView) dialog.findViewById(R.id.textView5);
        lblNeto = (TextView) dialog.findViewById(R.id.textView7);
        lblAlm = (TextView) dialog.findViewById(R.id.textView2);
        lblBas = (TextView) dialog.findViewById(R.id.textView4);
        lblLog = (TextView) dialog.findViewById(R.id.textView6);
        lblCom = (TextView) dialog.findViewById(R.id.textView10);
        lblUnd = (TextView) dialog.findViewById(R.id.textView11);
        lblCan = (TextView) dialog.findViewById(R.id.textView12);
        lyPeso = (LinearLayout) dialog.findViewById(R.id.lyPeso);
        lyPulsa = (LinearLayout) dialog.findViewById(R.id.lypulsa);
        lyBorde = (LinearLayout) dialog.findViewById(R.id.borde);
        lyBorde1 = (LinearLayout) dialog.findViewById(R.id.borde1);
        lyPrecio = (LinearLayout) dialog.findViewById(R.id.lyPrecio);
        lblDes = (TextView) dialog.findViewById(R.id.tvDescripcion);
        lblRes = (TextView) dialog.findViewById(R.id.tvRes);
        lblFoco = (TextView) dialog.findViewById(R.id.textView8);
        lblNomAlm = (TextView) dialog.findViewById(R.id.lblNomAlm);
        lblNomBas = (TextView) dialog.findViewById(R.id.lblNomBas);
        lblNomLog = (TextView) dialog.findViewById(R.id.lblNomLog);
        lblNomCom = (TextView) dialog.findViewById(R.id.lblNomCom);
        lblNomUnd = (TextView) dialog.findViewById(R.id.lblNomUnd);
        lblNomCan = (TextView) dialog.findViewById(R.id.lblNomCan);
        lblNomLote = (TextView) dialog.findViewById(R.id.lblNomLote);

        etAlm = (EditText) dialog.findViewById(R.id.editText1);
        etBas = (EditText) dialog.findViewById(R.id.editText2);
        etLog = (EditText) dialog.findViewById(R.id.editText3);
        etCom = (EditText) dialog.findViewById(R.id.editText4);
        etUnd = (EditText) dialog.findViewById(R.id.editText5);
        etCan = (EditText) dialog.findViewById(R.id.editText6);
        etCanTot = (EditText) dialog.findViewById(R.id.editText11);
        etTara = (EditText) dialog.findViewById(R.id.editText13);
        etNeto = (EditText) dialog.findViewById(R.id.editText12);
        etPrec = (EditText) dialog.findViewById(R.id.editText7);
        etDto = (EditText) dialog.findViewById(R.id.editText8);
        etLote = (EditText) dialog.findViewById(R.id.etLote);
        etImporte = (EditText) dialog.findViewById(R.id.etImporte);
        etDifeDto = (EditText) dialog.findViewById(R.id.etDife);
        btnOK = (Button) dialog.findViewById(R.id.btnaceptar);
        btnCancelar = (Button) dialog.findViewById(R.id.btncancelar);
        btnPrecio = (Button) dialog.findViewById(R.id.button5);
        btnDto = (Button) dialog.findViewById(R.id.button6);
        btnImg = (Button) dialog.findViewById(R.id.btnImage);
        btnResPes = (Button) dialog.findViewById(R.id.btResPes);
        btnInfo = (Button) dialog.findViewById(R.id.btnInfo);
        btnPrE = (Button) dialog.findViewById(R.id.btnPre);
        btnOfe = (Button) dialog.findViewById(R.id.btnOfe);
        btnCoe = (Button) dialog.findViewById(R.id.btnCoe);
        btnProm = (Button) dialog.findViewById(R.id.button7);
        btnMenos = (Button) dialog.findViewById(R.id.btnMenos);
        btnEstad = (Button) dialog.findViewById(R.id.btnEstad);
        btnTexto = (Button) dialog.findViewById(R.id.btnTexto);
        btnTRZ = (Button) dialog.findViewById(R.id.btnTRZ);
        chkCoe = (CheckBox) dialog.findViewById(R.id.chkCoe);
        chkOfe = (CheckBox) dialog.findViewById(R.id.chkOfe);
        chkPre = (CheckBox) dialog.findViewById(R.id.chkPre);
        // The checkbox listeners are attached before the block that unchecks chkOfe or chkCoe for
        // a new line, so those unchecks also fire the listeners.
        chkCoe.setOnCheckedChangeListener(new myCheckBoxChnageClicker());
        chkOfe.setOnCheckedChangeListener(new myCheckBoxChnageClicker());
        chkPre.setOnCheckedChangeListener(new myCheckBoxChnageClicker());
        seekbar = (CustomSeekBar) dialog.findViewById(R.id.seekBar0);
        spInci = (Spinner) dialog.findViewById(R.id.spInci);
        spmotivo = (Spinner) dialog.findViewById(R.id.spmotivo);

        // Licence "GEV" with company "001" gets a two-entry list with no "Seleccionar"
        // placeholder. Everyone else gets the five-entry list. Arrmotivo is only appended to and
        // never cleared, so building the dialog twice on one instance doubles the entries.
        if (pcShLicencia.trim().equals("GEV") && pcShEmpresa.trim().equals("001")) {
            Arrmotivo.addAll(Arrays.asList(MotivoGEVE));
        } else {
            Arrmotivo.addAll(Arrays.asList(Motivo));
        }
        MotivoAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spventa, Arrmotivo);
        MotivoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spmotivo.setAdapter(MotivoAdapter);
        // The reason spinner starts hidden, and its listener below controls whether the lot fields
        // are visible.
        spmotivo.setVisibility(View.GONE);

        // Teclado numérico en pantalla
        lyTeclado = (LinearLayout) dialog.findViewById(R.id.lyTeclado);
        btn0 = (Button) dialog.findViewById(R.id.btn0);
        btn1 = (Button) dialog.findViewById(R.id.btn1);
        btn2 = (Button) dialog.findViewById(R.id.btn2);
        btn3 = (Button) dialog.findViewById(R.id.btn3);
        btn4 = (Button) dialog.findViewById(R.id.btn4);
        btn5 = (Button) dialog.findViewById(R.id.btn5);
        btn6 = (Button) dialog.findViewById(R.id.btn6);
        btn7 = (Button) dialog.findViewById(R.id.btn7);
        btn8 = (Button) dialog.findViewById(R.id.btn8);
        btn9 = (Button) dialog.findViewById(R.id.btn9);
        btncoma = (Button) dialog.findViewById(R.id.btncoma);
        btnmenos = (Button) dialog.findViewById(R.id.btnmenos);
        btnretro = (Button) dialog.findViewById(R.id.btnretro);
        btnsig = (Button) dialog.findViewById(R.id.btnsig);

        //EVENTOS
        btn0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("0");
            }
        });
        btn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("1");
            }
        });
        btn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("2");
            }
        });
        btn3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("3");
            }
        });
        btn4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("4");
            }
        });
        btn5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("5");
            }
        });
        btn6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("6");
            }
        });
        btn7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("7");
            }
        });
        btn8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("8");
            }
        });
        btn9.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("9");
            }
        });
        btn0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("0");
            }
        });
        btncoma.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa(",");
            }
        });
        btnmenos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PulsaMenos();
            }
        });
        btnretro.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("RETRO");
            }
        });
        btnsig.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("SIG");
            }
        });

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            plTumbado = false;
        } else {
            plTumbado = true;
        }
        ParametrosTumbado();
        PintaDOS();
        eventosEDIT();
        // The panel disables itself before the stock query starts, so repeated taps do not launch
        // the query again.
        lyPulsa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                lyPulsa.setEnabled(false);
                MdShared.DormirLinearLayout(lyPulsa);
                DialogoExistenciasWS();
            }
        });
        btnTRZ.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The TRZ dialog opens only while plYabtnTrz is false, and the flag is set after
                // every tap. The catch blocks of the image and statistics buttons clear it again.
                // When plModCan is set, fxCan(true) runs before the dialog opens.
                if (!plYabtnTrz) {
                    if (plModCan) {
                        fxCan(true);
                    }
                    DialogoTRZ();
                }
                plYabtnTrz = true;
            }
        });
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EmulaENTER();
                ValidaLinea();
            }
        });
        btnTexto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogoTexto();
            }
        });
        btnMenos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PulsaMenos();
            }
        });
        btnCancelar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only reports "Cancelar" with the current line to mListener. mListener
                // must be set before the dialog is shown.
                mListener.setOnSubmitListener("Cancelar", oPedidosLin, false, false);
            }
        });
        btnResPes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both weight fields are reset to zero with piDeciCan decimals before
                // PulsaENTERCan recomputes the line.
                etCanTot.setText(fFormataVer(0f, piDeciCan).trim());
                etCan.setText(fFormataVer(0f, piDeciCan));
                PulsaENTERCan();
            }
        });
        btnImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent myIntent = new Intent(view.getContext(), FrmGaleria.class);
                    Bundle mlBundle = new Bundle();
                    mlBundle.putString("ARTICULOS", oArticulo.getCodigo());
                    mlBundle.putInt("Presentacion", oArticulo.getPrese());
                    myIntent.putExtras(mlBundle);

                    // The gallery returns through ReturnGaleria, whose callback reopens the dialog
                    // state with Reabre.
                    ReturnGaleria.launch(myIntent);
                } catch (Exception ex) {
                    plYabtnTrz = false;
                    Toast.makeText(view.getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        lyRenta.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rent screen opens only when character 39 of pcUsuVAR is '1'; otherwise the
                // tap does nothing.
                if (pcUsuVAR.substring(39, 40).trim().equals("1")) {
                    Intent myIntent = new Intent(view.getContext(), FrmRenta.class);
                    Bundle mlBundle = new Bundle();
                    mlBundle.putString("pedido", pcShPedido);
                    mlBundle.putInt("ejercicio", piShEjercicio);
                    mlBundle.putString("serie", pcShSerie);
                    mlBundle.putInt("centro", piShCentro);
                    mlBundle.putString("emisor", pcShEmisor);
                    mlBundle.putFloat("numero", pdShNumero);
                    mlBundle.putString("tipo", oPedidosCab.getTipoDoc());
                    mlBundle.putString("SWDocReco", "0");
                    myIntent.putExtras(mlBundle);
                    startActivity(myIntent);
                }
            }
        });
        btnEstad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                String pcDatDos = "1";
                boolean plDatDos = false;

                try {

                    // When DocDoc is "1", DOS is true and VerDOS is "1". Any other value sends
                    // false and "0". Statistics open only when plSWFR is false.
                    if (oPedidosCab.getDocDoc().trim().equals("1")) {
                        plDatDos = true;
                    } else {
                        pcDatDos = "0";
                    }

                    if (!plSWFR) {
                        Intent myIntent = new Intent(view.getContext(), FrmEstadisticas2.class);
                        myIntent.putExtra("Cliente", oCliente.getCodigo());
                        myIntent.putExtra("DE", oCliente.getDE());
                        myIntent.putExtra("NomF", oCliente.getNomFis());
                        myIntent.putExtra("Articulo", oArticulo.getCodigo());
                        myIntent.putExtra("Press", oArticulo.getPrese());
                        myIntent.putExtra("Descripcion", oArticulo.getDes());
                        myIntent.putExtra("Resumida", oArticulo.getRes());
                        myIntent.putExtra("DOS", plDatDos);
                        myIntent.putExtra("VerDOS", pcDatDos);
                        myIntent.putExtra("Pegar", false);
                        myIntent.putExtra("Prov", pcProvNota);

                        ReturnEstad2.launch(myIntent);
                    }

                } catch (Exception ex) {
                    plYabtnTrz = false;
                    Toast.makeText(view.getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        });
        btnInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local Intent has the same name as the gallery launcher field but is started
                // through ReturnInfoArt. It uses pcCodArt and piPress, not oArticulo.
                Intent ReturnGaleria;
                ReturnGaleria = new Intent(getActivity(), FrmInfoArt.class);
                Bundle mlBundle = new Bundle();
                mlBundle.putString("ARTICULOS", pcCodArt);
                mlBundle.putInt("Presentacion", piPress);
                ReturnGaleria.putExtras(mlBundle);
               ReturnInfoArt.launch(ReturnGaleria);
            }
        });

        btnCoe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each condition button disables itself before its notice opens, so a quick second
                // tap cannot open the notice twice.
                btnCoe.setEnabled(false);
                AvisoCondicion("(TABLA DE CONDICIONES)", pcCoeDes);
            }
        });

        btnOfe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                btnOfe.setEnabled(false);
                AvisoCondicion("(ATIPICO)", pcOfDes);
            }
        });

        btnPrE.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                btnPrE.setEnabled(false);
                AvisoCondicion("(PROMOCION)", pcPreDes);
            }
        });

        btnDto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                fxCan(true);
                TipoDto();
            }
        });

        btnProm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                fxCan(true);
                Promocion();
            }
        });
        btnPrecio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // plYaPrecio is set before Precios runs, so further taps do nothing while it stays
                // true.
                if (!plYaPrecio) {
                    plYaPrecio = true;
                    fxCan(true);
                    Precios();
                }
            }
        });

        // En los campos numéricos, '#' se sustituye por '.'
        etUnd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (etUnd.getText().toString().trim().length() > 0) {

                    // Only the last character is checked, so typing '#' turns it into '.' at the
                    // end, for example "12#" becomes "12." with the cursor at the end. setText
                    // calls this watcher again, and the second pass stops because the text now
                    // ends in '.'.
                    if (etUnd.getText().toString().charAt(s.length() - 1) == '#') {
                        String nuevaCadena = s.toString().substring(0, s.length() - 1) + ".";
                        etUnd.setText(nuevaCadena);
                        etUnd.setSelection(etUnd.length());
                    }
                }

            }
        });

        etCan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any change to etCan while piFoco is 8 sets plNuevaCan, and that includes the '#'
                // rewrite below.
                if (piFoco == 8) {
                    plNuevaCan = true;
                }

                if (etCan.getText().toString().trim().length() > 0) {

                    if (etCan.getText().toString().charAt(s.length() - 1) == '#') {
                        String nuevaCadena = s.toString().substring(0, s.length() - 1) + ".";
                        etCan.setText(nuevaCadena);
                        etCan.setSelection(etCan.length());
                    }
                }

            }
        });

        etPrec.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (etPrec.getText().toString().trim().length() > 0) {

                    if (etPrec.getText().toString().charAt(s.length() - 1) == '#') {
                        String nuevaCadena = s.toString().substring(0, s.length() - 1) + ".";
                        etPrec.setText(nuevaCadena);
                        etPrec.setSelection(etPrec.length());
                    }
                }

            }
        });

        etDto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etDto.getText().toString().trim().length() > 0) {

                    if (etDto.getText().toString().charAt(s.length() - 1) == '#') {
                        String nuevaCadena = s.toString().substring(0, s.length() - 1) + ".";
                        etDto.setText(nuevaCadena);
                        etDto.setSelection(etDto.length());
                    }
                }

            }
        });

        // Ordinary lines check for atypical prices. Merchandise-discount lines show the amount
        // panel instead.
        if (!plDtoMercancia) {
            TestAtipicos();
        } else {
            lyImporte.setVisibility(View.VISIBLE);
        }

        CargaSpInci();

        // With FrmStart.lshEan set, etCan accepts free text instead of the layout's input type.
        if (FrmStart.lshEan) {
            etCan.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        if (!TieneEstad(oPedidosCab.getCliente(), oPedidosCab.getDE())) {
            btnEstad.setVisibility(View.GONE);
        }

        // The lot entry is available only when the article's Trz is "1" and pcTipoTRZ is not "0".
        if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
            lyTRZ.setVisibility(View.VISIBLE);
            etLote.setEnabled(true);
        } else {
            lyTRZ.setVisibility(View.GONE);
            etLote.setEnabled(false);
        }

        if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {

        }

        // With plSWFR, pcPromExt is always "1". Otherwise it is forced to "0" when client flag 21
        // is not '1', and keeps the caller's value when it is.
        if (!plSWFR) {

            if (!oCliente.getCliSW().substring(21, 22).trim().equals("1")) {
                pcPromExt = "0";
            }
        } else {
            pcPromExt = "1";
        }


        // pcUsuVARSW may be null, and in that case plConsciente stays false.
        if (pcUsuVARSW != null) {
            if (pcUsuVARSW.substring(20, 21).trim().equals("1")) {
                plConsciente = true;
            }
        }
        // pcModi "1" means an existing line is being edited: its values are painted, the lot is
        // locked and piFoco becomes 33. Any other value starts a fresh PedidosLin.
        if (pcModi.trim().equals("1")) {
            PintaModi();
            etLote.setEnabled(false);
            piFoco = 33;
            EnviaFocoNext();
        } else {
            oPedidosLin = new PedidosLin();

            PantaArticulo();
            fxAgru();

            fxCan(true);

            // Flag 19 of pcUsuVARSW: when the promotion box is visible, chkOfe is unchecked if it
            // is shown, otherwise chkCoe is unchecked if it is shown.
            if (pcUsuVARSW != null) {
                if (pcUsuVARSW.substring(19, 20).trim().equals("1")) {
                    if (chkPre.getVisibility() == View.VISIBLE) {
                        if (chkOfe.getVisibility() == View.VISIBLE) {
                            if (chkOfe.isChecked()) {
                                chkOfe.setChecked(false);
                            }
                        } else {
                            if (chkCoe.getVisibility() == View.VISIBLE) {
                                if (chkCoe.isChecked()) {
                                    chkCoe.setChecked(false);
                                }
                            }
                        }
                    }
                }
            }

            // Articles of type "6" are validated straight away when SiFinLinea allows it;
            // otherwise focus goes to EnviaOjo. A preloaded oTmpONE also sets plValidadoBoton.
            if (oArticulo.getTipArt().trim().equals("6")) {

                if (oTmpONE != null) {
                    plValidadoBoton = true;
                    if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
                        etLote.setText(oTmpONE.getLote());
                    }
                }

                if (SiFinLinea()) {
                    ValidaLinea();
                } else {
                    EnviaOjo();
                }
            } else {
                // For other articles, a preloaded oTmpONE fills the lot and quantity only for
                // traceable articles. Weighed articles also take units when GEsUnd is "1", and
                // then recompute through PulsaENTERCan.
                if (oTmpONE != null) {
                    plValidadoBoton = true;
                    if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
                        etLote.setText(oTmpONE.getLote());
                        etCan.setText(fFormataVer(oTmpONE.getCan(), piDeciCan));
                        if (plPeso) {
                            if (oArticulo.getGEsUnd().trim().equals("1")) {
                                etUnd.setText(fFormataVer(oTmpONE.getUnd(), 0));
                            }
                            PulsaENTERCan();
                        } else {
                            if (SiFinLinea()) {
                                ValidaLinea();
                            } else {
                                EnviaOjo();
                            }
                        }
                    } else {
                        EnviaOjo();
                    }
                } else {
                    EnviaOjo();
                }
            }
        }

        if (!plDtoMercancia) {
            // The rent panel stays hidden when there is no rent setting and no rent table, or when
            // client flag 22 is not '1'. Envase and deposit articles never show it.
            if ((oGeneral.getRenta() == 0 && !gestorRENTA.HayTabla()) || (!oCliente.getCliSW().substring(22, 23).trim().equals("1"))) {
                lyRenta.setVisibility(View.GONE);
            } else {
                if (!plEnvase && !plDeposito) {
                    lyRenta.setVisibility(View.VISIBLE);
                    CalculaRenta();
                }
            }
        }

        spmotivo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // getPosition depends on which list was loaded. With the default list,
                // "Recuperable" is at position 1 after "Seleccionar"; with the GEV/001 list it is
                // at position 0. The lot field and the TRZ button are shown only while that entry
                // is selected.
                if (i==MotivoAdapter.getPosition("Recuperable")) {
                    lblNomLote.setVisibility(View.VISIBLE);
                    etLote.setVisibility(View.VISIBLE);
                    btnTRZ.setVisibility(View.VISIBLE);
                } else {
                    lblNomLote.setVisibility(View.GONE);
                    etLote.setVisibility(View.GONE);
                    btnTRZ.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
        if (plDtoMercancia) {
            OcultaCampos();
        }

        // Catalogue mode fills in piCanCata, which defaults to 1, and then clicks OK in code. This
        // runs EmulaENTER and ValidaLinea exactly as a real tap would.
        if (plCatalogo) {
            cantidadCATA(piCanCata);
            btnOK.performClick();
        }

        plSiReserva = false;
        if (!plCatalogo) {
            MENSAJEART(oArticulo.getCodigo(), oArticulo.getPrese());
            if (oReserva != null) {
                // plSiReserva is reset to false just above and read as soon as AvisoReserva
                // returns. Only a value set during that call counts; otherwise oReserva is
                // discarded.
                AvisoReserva("Reserva de mercancia", "Tiene reservado para el dia " + oReserva.getcReservaFecha() + "   " + oReserva.getdReservaCantidad() + " unidades", "¿Desea incorporar esta mercancia?", true);

                if (plSiReserva) {
                    // The reserved quantity fills both etCan and etUnd with piDeciCan decimals.
                    // The price is copied only when the reserved price is above zero, so a price
                    // of 0 keeps the current price.
                    etCan.setText(fFormataVer(oReserva.getdReservaCantidad(), piDeciCan));
                    etUnd.setText(fFormataVer(oReserva.getdReservaCantidad(), piDeciCan));
                    if (oReserva.getdReservaPrecio() > 0) {
                        etPrec.setText(fFormataVer(oReserva.getdReservaPrecio(), piDeciPre));
                    }
                } else {
                    oReserva = null;
                }
            }
        }

        // The keyboard is hidden last, after every field has been filled.
        OcultaTeclado();


        return dialog;
    }
    /**
     * The order of these entries fixes the spinner positions. "Seleccionar" sits at position 0 as
     * a placeholder.
     */
    private String[] Motivo = new String[]{

            "Seleccionar",
            "Recuperable",
            "Caducado",
            "Deteriorado",
            "Otros Motivos"
    };
    private String[] MotivoGEVE = new String[]{
            "Recuperable",
            "Caducado"

    };
    // Atributos De Clase
    public GestorAlmaWW gestorALMAWW;
    private boolean plEnvase, plDeposito, plAgeExi;
    private TextView lblDes, lblRes, lblExi;
    private Button btnOfe, btnCoe, btnPrE, btnProm, btnDto, btnImg, btnPrecio;

    private boolean TieneEstad(String pcCod, int piEsDe) {
        if (db == null || !db.isOpen()) {
            AbrirBD();
        }
        // Single quotes in the code are doubled so the value stays inside the SQL string literal.
        // The result is true only when ExecuteScalar returns a positive value.
        String pcSql = "SELECT fcEstDocum FROM EstCli WHERE EstCli.fcEstCli = '" + String.valueOf(pcCod).replace("'", "''") + "'" + " AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%d", piEsDe);
        if (ExecuteScalar(pcSql) > 0) {
            return true;
        } else {
            return false;
        }
    }

    private void CargaSpInci() {
        try {
            // Entry "000" always comes first, so spinner position 0, selected below, means no
            // incidence.
            oCombo = new Combo("000", "Sin incidencia");
            arrInci.add(oCombo);
            String pcSql = "SELECT INCILIN.fiInlCod, INCILIN.fcInlNom FROM INCILIN ORDER BY INCILIN.fiInlCod";
            Cursor cursOfe = db.rawQuery(pcSql, null);
            if (cursOfe.moveToFirst()) {
                do {
                    // Codes are zero-padded to three digits to match the "000" entry. For example,
                    // 7 becomes "007".
                    String pcCodigo = String.format(Locale.getDefault(), "%03d", cursOfe.getInt(0));
                    String pcNombre = cursOfe.getString(1);
                    oCombo = new Combo(pcCodigo, pcNombre);
                    arrInci.add(oCombo);
                } while (cursOfe.moveToNext());
            }
            cursOfe.close();
            adapInc = new IncilinAdapter(getActivity(), arrInci);
            spInci.setAdapter(adapInc);
            spInci.setSelection(0);
        } catch (Exception ex) {
            plYabtnTrz = false;
            Aviso("Error cargando incidencias");
        }
    }

    public void OcultaTeclado() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        // With no focused view, only the window's soft-input mode is changed.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void Reabre() {
        if (db == null || !db.isOpen()) {
            AbrirBD();
        }
    }

    private void PintaDOS() {
        // A value other than "1" leaves the layout background unchanged.
        if (pcDos.trim().equals("1")) {
            lyIni.setBackground(getResources().getDrawable(R.drawable.degradado));
        }
    }

    private float BuscaTarifa() {
        float pdTar = 0.0f;
        // A piTarifa outside 1 to 6 leaves the tariff at 0.
        switch (piTarifa) {
            case 1:
                pdTar = oArticulo.getTar1();
                break;
            case 2:
                pdTar = oArticulo.getTar2();
                break;
            case 3:
                pdTar = oArticulo.getTar3();
                break;
            case 4:
                pdTar = oArticulo.getTar4();
                break;
            case 5:
                pdTar = oArticulo.getTar5();
                break;
            case 6:
                pdTar = oArticulo.getTar6();
                break;
        }
        return pdTar;
    }

    private void TestAtipicos() {
        if (!plSWFR) {
            String pcOfeNP = "";
            // Fun position 7 enables coefficients and position 6 enables offers. Each applies only
            // without a supplier note and when the client's CliSW flag is set (position 17 for
            // coefficients, 16 for offers). None of this runs while plSWFR is set.
            if (oGeneral.getFun().substring(7, 8).equals("1")) {             //Coeficiente de descuento
                if (pcProvNota.trim().equals("") && oCliente.getCliSW().substring(17, 18).equals("1")) {
                    fxCOE(true);
                }
            }
            if (oGeneral.getFun().substring(6, 7).equals("1")) {             //Ofertas de descuento
                if (pcProvNota.trim().equals("") && oCliente.getCliSW().substring(16, 17).equals("1")) {
                    fxOfe(true, false);
                }
            }
            if (oGeneral.getPlus().substring(7, 8).trim().equals("1")) {   // Promociones especiales
                if (oArticulo.getcVarios().trim().substring(1, 2).equals("1")) {                                // Promocion Opcional
                    if (pcProvNota.trim().equals("")) {
                        // Promocion especial
                        fxPrE(true);
                    } else {
                        // Comprobar si Proveedor de la nota admite promociones
                        String pcSql = "SELECT fcNEProPromExt FROM NEProveedores WHERE NEProveedores.fcNEProProv = ?";
                        Reabre();
                        // With a supplier note, the promotion depends on that supplier's
                        // fcNEProPromExt. If several rows match, the last one wins. If no row
                        // matches, pcOfeNP stays empty and no promotion is applied.
                        Cursor cursPro = db.rawQuery(pcSql, new String[]{pcProvNota});              //Recupera Proveedor de la nota
                        if (cursPro.moveToFirst()) {
                            do {
                                pcOfeNP = cursPro.getString(0);
                            } while (cursPro.moveToNext());
                        }
                        cursPro.close();
                        if (pcOfeNP.trim().equals("1")) {
                            // Promocion especial
                            fxPrE(true);
                        }
                    }
                }
            }
        }
    }

    private void PantaArticulo() {
        try {
            String pcCodI = "(" + oArticulo.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + ") ";
            lblDes.setText(pcDes);
            lblRes.setText(pcCodI + pcResum);
            etDto.setText(fFormataVer(0.0f, piDeciDto));
            float pdTar = BuscaTarifa();

            float pdTar1 = MdShared.Redondea(pdTar, piDeciPre);

            float pdUlt = 0;
            pdUlt = PreUltimo();
            float pdUlt1 = MdShared.Redondea(pdUlt, piDeciPre);

            etPrec.setText(fFormataVer(pdTar, piDeciPre));

            // Marca si la tarifa difiere del ultimo precio
            lyPrecio.setVisibility(View.GONE);
            // The price box is marked only when there is a last price (non-zero after rounding)
            // and it differs from the rounded tariff. Red means the tariff is above the last
            // price, green means it is below. The field itself shows the unrounded tariff
            // formatted with piDeciPre.
            if (pdUlt1 != 0 && pdUlt1 != pdTar1) {
                lyPrecio.setVisibility(View.VISIBLE);
                if (pdTar1 > pdUlt1) {
                    lyPrecio.setBackgroundResource(R.drawable.efecto_btnrojo);
                } else {
                    lyPrecio.setBackgroundResource(R.drawable.efecto_btnverde);
                }
            }

            chkOfe.setChecked(false);
            chkCoe.setChecked(false);
            chkOfe.setVisibility(View.GONE);
            chkCoe.setVisibility(View.GONE);
            btnOfe.setVisibility(View.GONE);
            btnCoe.setVisibility(View.GONE);
            btnDto.setText("Dto(%)");
            plEnvase = false;
            plDeposito = false;
            pdFianza = 0;

            // Para evitar cambiar precio o dto
            if (pcGesCAM.substring(1, 2).trim().equals("0")) {
                // pcGesCAM is read by position. A "0" at position 1 locks the price and a "0" at
                // position 2 locks the discount. A value other than "1" at position 3 or 4 locks
                // the offer or special-price check box. A string that is too short throws, and the
                // catch at the end skips the rest of the setup.
                etPrec.setFocusable(false);
                etPrec.setEnabled(false);
            }
            if (pcGesCAM.substring(2, 3).trim().equals("0")) {
                etDto.setFocusable(false);
                etDto.setEnabled(false);
            }

            if (plHayImg) {
                btnImg.setVisibility(View.VISIBLE);
            } else {
                btnImg.setVisibility(View.GONE);
            }

            // Existencias cuando no es pedido
            if (!pcDocDoc.trim().equals("Pedido")) {
                // When the document is not an order, stock comes from the route sheet if Fun
                // position 17 is "1". Otherwise it comes from the summed warehouse stock if
                // pcUsuExiControl position 1 is "1". The incidence spinner is shown only for
                // orders.
                if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {  // Si hoja de ruta diferenciada
                    float pdStoHR = gestorALBCIRLIN.ExiHojaRuta(plYaGrabada, oPedidosCab.getDocDoc(), oPedidosCab.getTipoDoc(), pcShPedido, pcHoja, oArticulo.getCodigo(), oArticulo.getPrese());
                    lblExi.setVisibility(View.VISIBLE);
                    lblExi.setText(AgruExi(pdStoHR));
                } else {
                    if (pcUsuExiControl.substring(1, 2).trim().equals("1")) {  // Si control global de stocks
                        lblExi.setVisibility(View.VISIBLE);
                        lblExi.setText(AgruExi(ExiArticulo(oArticulo.getCodigo(), oArticulo.getPrese())));
                    } else {
                        lblExi.setVisibility(View.GONE);
                    }
                }

                spInci.setVisibility(View.GONE);

            } else {
                if (plAgeExi) {
                    if (oArtiDat != null) {
                        lblExi.setVisibility(View.VISIBLE);
                        // With pcUsuVAR position 31 set to "1", only "(OK)" or "(NO)" is shown
                        // instead of the agent's quantity. A quantity of zero or less counts as
                        // "(NO)".
                        if (pcUsuVAR.substring(31, 32).trim().equals("1")) {
                            if (oArtiDat.getdCan() > 0) {
                                lblExi.setText("(OK)");
                            } else {
                                lblExi.setText("(NO)");
                            }
                        } else {
                            lblExi.setText(AgruExi(oArtiDat.getdCan()));
                        }
                    } else {
                        lblExi.setText("");
                        lblExi.setVisibility(View.GONE);
                    }
                } else {
                    lblExi.setText("");
                    lblExi.setVisibility(View.GONE);
                }

                spInci.setVisibility(View.VISIBLE);
            }

            // Envase, promotion, coefficient, offer and special-price handling run only for a line
            // not yet saved, or when plSRCDLin is set. A saved line keeps the tariff and zero
            // discount set above.
            if (!plYaGrabada || plSRCDLin) {
                if (oArticulo.getTipArt().trim().equals("4") && !pcGenEnvases.trim().equals("0")) {
                    // Es un envase
                    plEnvase = true;
                    if (oArticulo.getSwD().trim().equals("1")) {
                        plDeposito = true;
                        pdFianza = oArticulo.getFi();
                    }
                }
                // Si es envase pregunta
                if (plEnvase && plDeposito) {
                    // The price is replaced by the deposit only for a type "4" article with SwD
                    // "1", and only while pcGenEnvases is not "0". It is replaced only when
                    // plResul is true after the question.
                    AvisoYN("Articulo envase", "\u00bfDeposito?", getActivity());
                    if (plResul == true) {
                        etPrec.setText(fFormataVer(pdFianza, piDeciPre));
                        btnPrecio.setText("Fianza");
                    }
                }

                // Promocion previa si precio valido y F10 PROMOCION
                String pcCPS = btnPrecio.getText().toString();
                // The promotion button is offered only while the price button still reads "Precio"
                // or "Precio *". After the deposit question has switched it to "Fianza", no
                // promotion is offered.
                if (pcCPS.trim().equals("Precio") || pcCPS.trim().equals("Precio *")) {
                    if ((pcF10PromInt.trim().equals("1") || pcF10PromExt.trim().equals("1"))) {                            //Promocion interna o externa
                        btnProm.setVisibility(View.VISIBLE);
                    }
                }

                // This runs after the promotion button is shown, so an article whose cVarios
                // characters 1 and 2 are both "0" never gets the button. cVarios is trimmed first,
                // so leading spaces shift the positions that are read.
                if(oArticulo.getcVarios().trim().substring(1,2).equals("0") && oArticulo.getcVarios().trim().substring(2,3).equals("0")){
                    btnProm.setVisibility(View.GONE);
                }

                // Tratar valor COE y OFE
                if (!plSWFR) {
                    if (pcGenFun.substring(7, 8).trim().equals("1") && pcProvNota.trim().equals("")) {
                        if (oCliente.getCliSW().substring(17, 18).equals("1")) {
                            // Tiene Coeficiente
                            if (!pcCECla.trim().equals("")) {
                                chkCoe.setVisibility(View.VISIBLE);
                                chkCoe.setChecked(true);
                                btnCoe.setVisibility(View.VISIBLE);
                                // The discount is reset to zero before the type is chosen. A
                                // percentage then uses piDeciDto decimals, and an amount
                                // ("Dto(I)") uses piDeciPre decimals.
                                etDto.setText(MdShared.fFormataVer(0, piDeciDto));
                                if (pcCoeTipRES.trim().equals("%")) {
                                    btnDto.setText("Dto(%)");
                                    etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciDto));
                                } else {
                                    btnDto.setText("Dto(I)");
                                    etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciPre));
                                }
                                etPrec.setText(MdShared.fFormataVer(pdCoePreRES, piDeciPre));
                            }
                        }
                    }
                    // Offers are applied after the coefficient. When both exist, the offer's
                    // discount, discount type and price overwrite what the coefficient wrote.
                    if (pcGenFun.substring(6, 7).trim().equals("1") && pcProvNota.trim().equals("")) {
                        if (oCliente.getCliSW().substring(16, 17).equals("1")) {
                            // Tiene Oferta.
                            if (!pcOfCla.trim().equals("")) {
                                chkOfe.setVisibility(View.VISIBLE);
                                chkOfe.setChecked(true);
                                btnOfe.setVisibility(View.VISIBLE);
                                etDto.setText(MdShared.fFormataVer(0, piDeciDto));
                                if (pcOfTipRES.trim().equals("%")) {
                                    btnDto.setText("Dto(%)");
                                    etDto.setText(MdShared.fFormataVer(pdOfDesRES, piDeciDto));
                                } else {
                                    btnDto.setText("Dto(I)");
                                    etDto.setText(MdShared.fFormataVer(pdOfDesRES, piDeciPre));
                                }
                                etPrec.setText(MdShared.fFormataVer(pdOfPreRES, piDeciPre));
                                if (!pcGesCAM.substring(3, 4).trim().equals("1")) {
                                    chkOfe.setEnabled(false);
                                }
                                // Con licencia GEV no se vende con COE
                                if (pcShLicencia.trim().equals("GEV") && !pcCECla.trim().equals("")) {
                                    // With the GEV licence an offer cancels the coefficient: the
                                    // coefficient box stays visible but is unchecked.
                                    if (chkCoe.isChecked()) {
                                        chkCoe.setChecked(false);
                                    }
                                }
                            }
                        }
                    }
                    if (!pcPreCla.trim().equals("")) {                                  //Precio especial
                        chkPre.setVisibility(View.VISIBLE);
                        chkPre.setChecked(true);
                        btnPrE.setVisibility(View.VISIBLE);
                        if (!pcGesCAM.substring(4, 5).trim().equals("1")) {
                            chkPre.setEnabled(false);
                        }
                        // Ocultar precio especial
                        if (pcShLicencia.trim().equals("MOR")) {
                            chkPre.setVisibility(View.GONE);
                            btnPrE.setVisibility(View.GONE);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            Toast.makeText(getActivity(), "PantaArticulo()" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stock is the sum of four reads: almacen "0" and "1", then AlmaWW "0" and "1". A missing row
     * adds nothing. If a read throws, the sum gathered up to that point is returned. Example: 10 +
     * 0 + 5 - 2 = 13.
     */
    private float ExiArticulo(String pcArt, int piPrese) {
        float pdSto = 0.00f;
        try {
            oAlmacen = null;
            oAlmacen = gestorALMA.leeAlmacen(pcArt, piPrese, "0");  // Saco existencias
            if (oAlmacen != null) {
                // Hay stock en tabla almacen
                pdSto += oAlmacen.getdCan();
                oAlmacen.getdUnd();
            }
            oAlmacen = null;
            oAlmacen = gestorALMA.leeAlmacen(pcArt, piPrese, "1");  // Otras existencias
            if (oAlmacen != null) {
                // Hay stock en tabla almacen
                pdSto += oAlmacen.getdCan();
                oAlmacen.getdUnd();
            }
            oAlmaWW = null;
            oAlmaWW = gestorALMAWW.leeAlmaWW(pcArt, piPrese, "0");  // Saco existencias
            if (oAlmaWW != null) {
                pdSto += oAlmaWW.getdCan();
                oAlmaWW.getdUnd();
            }
            oAlmaWW = null;
            oAlmaWW = gestorALMAWW.leeAlmaWW(pcArt, piPrese, "1");  // Otras existencias
            if (oAlmaWW != null) {
                pdSto += oAlmaWW.getdCan();
                oAlmaWW.getdUnd();
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "ExiArticulo() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return pdSto;
    }


    // Descompone la existencia en unidades logisticas, comerciales y de consumo
    private String AgruExi(float pdExi) {
        String pcStock = "";
        try {
            String pcTexto = "Ex: ";

            // Articles of type "2" are never split into units; only the raw quantity is shown,
            // with piDeciCan decimals.
            if (oArticulo.getTipArt().trim().equals("2")) {
                return "Ex: Can(" + MdShared.fFormataVer(pdExi, piDeciCan).trim() + ")";
            }

            float pdLog = 0, pdCom = 0, pdCsm = 0;
            int pi = 0;

            // Logistic units are used only when both UndLog and UndCom are non-zero. Otherwise
            // only the commercial factor Mult*UndCom applies. Example: Mult 2, UndCom 6 gives a
            // divisor of 12. Stock 31 becomes Com 2 with 7 left, and the multiple block then turns
            // the 7 into Csm 3 with 1 left.
            if (oArticulo.getUndLog() == 0 || oArticulo.getUndCom() == 0) {
                // No se utilizan Unidades Logisticas
                if (oArticulo.getUndCom() == 0 || oArticulo.getUndCom() == 1) {
                    pdCsm = pdExi;
                } else {
                    // Factor Comercial
                    float pdNumero = oArticulo.getMult() * oArticulo.getUndCom();
                    if (pdNumero == 0) {
                        pdCom = 0;
                        pdCsm = 0;
                    } else {
                        pi = 0;
                        if (pdExi < 0) {
                            pdExi = pdExi * -1;
                            pi = 1;
                        }
                        // The sign is removed first and put back on both the count and the
                        // remainder afterwards, so negative stock splits the same way as positive
                        // stock. Example: Mult 1, UndCom 6, UndLog 10 gives a divisor of 60. For
                        // 135 that is Log 2 with 15 left, then Com 2 with 3 left, then Csm 3. For
                        // -135 it is Log -2, Com -2, Csm -3.
                        pdCom = (int) (pdExi / pdNumero);
                        pdExi = pdExi % pdNumero;
                        if (pi == 1) {
                            pdExi = pdExi * -1;
                            pdCom = pdCom * -1;
                        }
                        if (pdCom == 0) {
                            pdCom = 0;
                        }
                    }
                }
            } else {
                // Factor Logistico
                float pdNumero = oArticulo.getMult() * oArticulo.getUndCom() * oArticulo.getUndLog();
                // A zero divisor means Mult, UndCom or UndLog is zero. The whole stock is then
                // shown as nothing instead of being divided by zero.
                if (pdNumero == 0) {
                    pdExi = 0;
                    pdLog = 0;
                    pdCom = 0;
                    pdCsm = 0;
                } else {
                    pi = 0;
                    if (pdExi < 0) {
                        pdExi = pdExi * -1;
                        pi = 1;
                    }
                    pdLog = (int) (pdExi / pdNumero);
                    pdExi = pdExi % pdNumero;
                    if (pi == 1) {
                        pdLog = pdLog * -1;
                        pdExi = pdExi * -1;
                    }
                    if (pdLog == 0) {
                        pdLog = 0;
                    }
                    // Factor Comercial sobre el resto
                    if (oArticulo.getUndCom() == 0 || oArticulo.getUndCom() == 1) {
                        pdCom = 0;
                    } else {
                        float pdNumero2 = oArticulo.getMult() * oArticulo.getUndCom();
                        if (pdNumero2 == 0) {
                            pdCom = 0;
                        } else {
                            if (pdExi < 0) {
                                pdExi = pdExi * -1;
                                pi = 1;
                            }
                            pdCom = (int) (pdExi / pdNumero2);
                            pdExi = pdExi % pdNumero2;
                            if (pi == 1) {
                                pdCom = pdCom * -1;
                                pdExi = pdExi * -1;
                            }
                            if (pdCom == 0) {
                                pdCom = 0;
                            }
                        }
                    }
                }
            }
            if (oArticulo.getMult() == 1) {
                pdCsm = pdExi;
            } else {
                // Factor MULTIPLO
                float pdNumero = oArticulo.getMult();
                // A zero multiple leaves Csm at 0 and keeps the remainder as it is, so no division
                // by zero is done.
                if (pdNumero == 0) {
                    pdCsm = 0;
                } else {
                    pi = 0;
                    if (pdExi < 0) {
                        pdExi = pdExi * -1;
                        pi = 1;
                    }
                    pdCsm = (int) (pdExi / pdNumero);
                    pdExi = pdExi % pdNumero;
                    if (pi == 1) {
                        pdExi = pdExi * -1;
                        pdCsm = pdCsm * -1;
                    }
                    if (pdCsm == 0) {
                        pdCsm = 0;
                    }
                }
            }

            if (pdLog != 0) {
                // The label is the first three characters of the name from NombreAgru(5).
                // "Und.Log" is shortened to "Log" because its first three characters would be
                // "Und". A name shorter than three characters makes substring throw, and the catch
                // falls back to the default label.
                if (NombreAgru(5).trim().equals("")) {
                    pcTexto = "Ex: Log(" + MdShared.fFormataVer(pdLog, 0).trim() + ")";
                } else {
                    try {
                        String pcAgruUno = NombreAgru(5);
                        if (pcAgruUno.trim().equals("Und.Log")) {
                            pcAgruUno = "Log";
                        }
                        pcTexto = "Ex: " + pcAgruUno.substring(0, 3) + "(" + MdShared.fFormataVer(pdLog, 0).trim() + ")";
                    } catch (Exception ex) {
                        plYabtnTrz = false;
                        pcTexto = "Ex: Log(" + MdShared.fFormataVer(pdLog, 0).trim() + ")";
                    }
                }
            }
            // Commercial and consumption parts are appended with no separator, so a full result
            // reads like "Ex: Log(2)Com(2)Csm(3)".
            if (pdCom != 0) {
                if (NombreAgru(6).trim().equals("")) {
                    pcTexto += "Com(" + MdShared.fFormataVer(pdCom, 0).trim() + ")";
                } else {
                    try {
                        String pcAgruDos = NombreAgru(6);
                        if (pcAgruDos.trim().equals("Und.Com")) {
                            pcAgruDos = "Com";
                        }
                        pcTexto += pcAgruDos.substring(0, 3) + "(" + MdShared.fFormataVer(pdCom, 0).trim() + ")";
                    } catch (Exception ex) {
                        plYabtnTrz = false;
                        pcTexto += "Com(" + MdShared.fFormataVer(pdCom, 0).trim() + ")";
                    }
                }

            }
            if (pdCsm != 0) {
                if (NombreAgru(7).trim().equals("")) {
                    pcTexto += "Csm(" + MdShared.fFormataVer(pdCsm, 0).trim() + ")";
                } else {
                    try {
                        String pcAgruTres = NombreAgru(7);
                        if (pcAgruTres.trim().equals("Und.Csm")) {
                            pcAgruTres = "Csm";
                        }
                        pcTexto += pcAgruTres.substring(0, 3) + "(" + MdShared.fFormataVer(pdCsm, 0).trim() + ")";
                    } catch (Exception ex) {
                        plYabtnTrz = false;
                        pcTexto += "Csm(" + MdShared.fFormataVer(pdCsm, 0).trim() + ")";
                    }
                }
            }
            return pcTexto;
        } catch (Exception ex) {
            Toast.makeText(getActivity(), " AgruExi() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return pcStock;
    }

    private void TipoDto() {
        try {
            if (etDto.isEnabled()) {
                // The discount type toggles only when the field is editable and no promotion is
                // active (piProm 0). The line total and the COE/OFE check are recalculated even
                // when nothing toggled.
                if (piProm == 0) {
                    String pcCADto = btnDto.getText().toString();
                    if (pcCADto.trim().equals("Dto(%)")) {
                        btnDto.setText("Dto(I)");
                        etDto.setText(MdShared.fFormataVer(0, piDeciPre));
                    } else {
                        btnDto.setText("Dto(%)");
                        etDto.setText(MdShared.fFormataVer(0, piDeciDto));
                    }
                }
            }
            fxImpLin();
            fxMiraCOP();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "TipoDto() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

		//Variables globales
		private boolean plDedo;				
		


		/**
		 * Wires Enter and focus handling for every entry field of the line. Each field records its
		 * value on focus gain, recalculates on leaving only if the text changed, and then moves on
		 * and validates when SiFinLinea says the line is complete. Call it after the EditText
		 * fields and lblFoco are assigned, or the listener calls throw NullPointerException.
		 */
		public void eventosEDIT() {		

			etAlm.setOnKeyListener(new View.OnKeyListener() {        //Pierdo el foco con enter
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only the key-up of Enter acts, and only when the field holds more than
					// blanks. Returning true consumes it. Enter on an empty field falls through to
					// the return false below, so focus stays where it is.
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && (!etAlm.getText().toString().trim().equals(""))) {
						plModCan=true;
						// pcYaAlm is the text captured when the field gained focus. The comparison
						// is exact, so "5" against "05" still counts as a change and triggers the
						// recalculation.
						if (etAlm.getText().toString().equals(pcYaAlm)){
							plModCan=false;
						}
						
						if(plModCan) {
							fxCan(true);
							fxImpLin();
						}

			        
						// piFoco is set to this field's number before EnviaFocoNext and SiFinLinea
						// run. The numbers are 3 almacenaje, 4 bases, 5 logisticas, 6 comerciales,
						// 7 unidades, 8 cantidad, 9 lote, 10 precio and 11 descuento.
						piFoco=3;
						// The flag is raised before EnviaFocoNext so that the focus loss it may
						// cause finds plYaLEAVEAlm already true and does not run fxCan, fxImpLin
						// and ValidaLinea a second time.
						plYaLEAVEAlm=true;
						EnviaFocoNext(); 
						
						if (SiFinLinea()) {
							ValidaLinea();
						}
						return true;
			            }					
					
					
				// Every key event that is not a handled Enter recalculates the amount while
				// plDtoMercancia is set. A handled Enter returns before reaching this.
				if (plDtoMercancia){CalcImporte();}
				
				return false;
				}
			});


			etAlm.setOnFocusChangeListener(new View.OnFocusChangeListener() {


				@Override
				public void onFocusChange(View v, boolean hasFocus) {
		            if(etAlm.isEnabled()) {    
				   if (!hasFocus) {

					   if(!plYaLEAVEAlm) {
						   plModCan = true;
						   if (etAlm.getText().toString().equals(pcYaAlm)) {
							   plModCan = false;
						   }

						   if (plModCan) {
							   fxCan(true);
							   fxImpLin();
						   }
						   piFoco = 3;


						   plYaLEAVEAlm = true;
						   // On plain focus loss the next field is only prepared when plDedo is
						   // set. plDedo is raised whenever a disabled field of this dialog loses
						   // focus and is never cleared here.
						   if (plDedo) {
							   EnviaFocoNext();
						   }
						   if (SiFinLinea()) {
							   ValidaLinea();
						   }
					   }
					   
					   
					   
				   }else {		   
		    
					   if (!plDispoGrande && plTumbado) {
						   // With TYPE_NULL no soft keyboard opens on a
						   // small device lying on its side.
						   etAlm.setInputType(InputType.TYPE_NULL);
					   } else { //Se machaca lo anterior para activar el teclado
						   etAlm.setRawInputType(InputType.TYPE_CLASS_PHONE);
					   }


					   piFoco = 3;
					   plSwPri = true;
					   plYaLEAVEAlm=false;
					   lblFoco.setText("(*)Unds. almacenaje");					   

					   plModCan=false;
					   // Snapshot of the text on entry. It is compared on leaving so an unchanged
					   // value skips the recalculation.
					   pcYaAlm=etAlm.getText().toString();
				   }
		            }else{
		                if(!hasFocus){
		                plDedo=true;
		                }
		            }
					
		            if (plDtoMercancia){CalcImporte();}
				}
			});
			
			
		//******************************************************************	
			
			
			
			etBas.setOnKeyListener(new View.OnKeyListener() {        //Pierdo el foco con enter
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && (!etBas.getText().toString().trim().equals(""))) {
						plModCan=true;
						if (etBas.getText().toString().equals(pcYaBas)){
							plModCan=false;
						}
						
						
						
						if(plModCan) {
							fxCan(true);
							fxImpLin();
						}
						piFoco=4;
						plYaLEAVEBas=true;
						EnviaFocoNext(); 
						
						if (SiFinLinea()) {
							ValidaLinea();
						}
						return true;
			            }					
					
					
				if (plDtoMercancia){CalcImporte();}
				
				return false;
				}
			});


			etBas.setOnFocusChangeListener(new View.OnFocusChangeListener() {


				@Override
				public void onFocusChange(View v, boolean hasFocus) {

			        if(etBas.isEnabled()) {    
				   if (!hasFocus) {
					   if(!plYaLEAVEBas) {
						   plModCan = true;
						   if (etBas.getText().toString().equals(pcYaBas)) {
							   plModCan = false;
						   }

						   if (plModCan) {
							   fxCan(true);
							   fxImpLin();
						   }
						   piFoco = 4;

						   plYaLEAVEBas = true;
						   if (plDedo) {
							   EnviaFocoNext();
						   }
						   if (SiFinLinea()) {
							   ValidaLinea();
						   }
					   }
				   }else {		   
		    
					   if (!plDispoGrande && plTumbado) {
						   etBas.setInputType(InputType.TYPE_NULL);
					   } else { //Se machaca lo anterior para activar el teclado
						   etBas.setRawInputType(InputType.TYPE_CLASS_PHONE);
					   }


					   piFoco = 4;
					   plSwPri = true;
					   plYaLEAVEBas=false;
					   lblFoco.setText("(*)Bases/Capas");
						   					   
					   plModCan=false;
					   pcYaBas=etBas.getText().toString();
				   }
			        }else{
			            if(!hasFocus){
			            plDedo=true;
			            }
			        }				
					
				if (plDtoMercancia){CalcImporte();}
				}
			});
			
			
			
		//******************************************************************		

			etLog.setOnKeyListener(new View.OnKeyListener() {        //Pierdo el foco con enter
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && (!etLog.getText().toString().trim().equals(""))) {
						plModCan=true;
						if (etLog.getText().toString().equals(pcYaLog)){
							plModCan=false;
						}
						if(plModCan) {
							fxCan(true);
							fxImpLin();
						}
						piFoco=5;
						plYaLEAVELog=true;    			            
						EnviaFocoNext(); 
						
						if (SiFinLinea()) {
							ValidaLinea();
						}
						return true;
			            }
					if (plDtoMercancia){CalcImporte();}
					
					return false;
				}
			});


			etLog.setOnFocusChangeListener(new View.OnFocusChangeListener() {


				@Override
				public void onFocusChange(View v, boolean hasFocus) {
			        if(etLog.isEnabled()) {    
				   if (!hasFocus) {

					   if(!plYaLEAVELog) {
						   plModCan = true;
						   if (etLog.getText().toString().equals(pcYaLog)) {
							   plModCan = false;
						   }

						   if (plModCan) {
							   fxCan(true);
							   fxImpLin();
						   }
						   piFoco = 5;

						   plYaLEAVELog = true;
						   if (plDedo) {
							   EnviaFocoNext();
						   }
						   if (SiFinLinea()) {
							   ValidaLinea();
						   }
					   }
				   }else {		   
		    
						   if (!plDispoGrande && plTumbado) {
							   etLog.setInputType(InputType.TYPE_NULL);
						   } else { //Se machaca lo anterior para activar el teclado
							   etLog.setRawInputType(InputType.TYPE_CLASS_PHONE);
						   }


					   piFoco = 5;
					   plSwPri = true;
					   plYaLEAVELog=false;
					   lblFoco.setText("(*)Unidades logisticas");
					   plModCan=false;    					   
					   pcYaLog=etLog.getText().toString();
				   }
			        }else{
			            if(!hasFocus){
			            plDedo=true;
			            }
			        }				




					if (plDtoMercancia){CalcImporte();}
									
					
				}
			});
			
			
	//******************************************************************	
			
			
			etCom.setOnKeyListener(new View.OnKeyListener() {        //Pierdo el foco con enter
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && (!etCom.getText().toString().trim().equals(""))) {
						plModCan=true;
						if (etCom.getText().toString().equals(pcYaCom)){
							plModCan=false;
						}
						
						
						if(plModCan) {
							fxCan(true);
							fxImpLin();
						}
						piFoco=6;
						plYaLEAVECom=true;						
						EnviaFocoNext(); 
						
						if (SiFinLinea()) {
							ValidaLinea();
						}
						return true;
			            }					
					
					
				if (plDtoMercancia){CalcImporte();}
				
				return false;
				}
			});


			etCom.setOnFocusChangeListener(new View.OnFocusChangeListener() {


				@Override
				public void onFocusChange(View v, boolean hasFocus) {
			        if(etCom.isEnabled()) {    
				   if (!hasFocus) {
					   if(!plYaLEAVECom) {
						   plModCan = true;
						   if (etCom.getText().toString().equals(pcYaCom)) {
							   plModCan = false;
						   }

						   if (plModCan) {
							   fxCan(true);
							   fxImpLin();
						   }
						   piFoco = 6;


						   plYaLEAVECom = true;
						   if (plDedo) {
							   EnviaFocoNext();
						   }
						   if (SiFinLinea()) {
							   ValidaLinea();
						   }
					   }
					   
					   
					   
				   }else {		   
		    
					   if (!plDispoGrande && plTumbado) {
						   etCom.setInputType(InputType.TYPE_NULL);
					   } else { //Se machaca lo anterior para activar el teclado
						   etCom.setRawInputType(InputType.TYPE_CLASS_PHONE);
					   }


					   piFoco = 6;

					   plYaLEAVECom=false;
					   plSwPri = true;
					   lblFoco.setText("(*)Unidades comerciales");
						   					   
					   plModCan=false;
					   pcYaCom=etCom.getText().toString();
				   }		            
			        }else{
			            if(!hasFocus){
			            plDedo=true;
			            }
			        }
				
				if (plDtoMercancia){CalcImporte();}
				
				}
			});
			
			
	//******************************************************************			


			etUnd.setOnKeyListener(new View.OnKeyListener() {        //Pierdo el foco con enter
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && (!etUnd.getText().toString().trim().equals(""))) {
						
						plModCan=true;
						// plEntryCan is cleared before PulsaENTERUnd so any value it has
						// afterwards comes from that call.
						plEntryCan=false;
						plYaLEAVEUnd=true;
						
						if (etUnd.getText().toString().equals(pcYaUnd)){
							plModCan=false;
						}
						if(plModCan) {
							PulsaENTERUnd();
						}
						piFoco=7;
						
						EnviaFocoNext(); 
							                
						if (SiFinLinea()) {
							ValidaLinea();
						}
						
						return true;
			            }				
					
					
				if (plDtoMercancia){CalcImporte();}
				
				return false;
				}
			});


			etUnd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
			        if(etUnd.isEnabled()) {    
				   if (!hasFocus) {

					   // Unlike the other quantity fields, leaving Unds by focus loss never calls
					   // EnviaFocoNext.
					   if(!plYaLEAVEUnd) {
						   plModCan = true;
						   plEntryCan = false;
						   plYaLEAVEUnd = true;

						   if (etUnd.getText().toString().equals(pcYaUnd)) {
							   plModCan = false;
						   }
						   if (plModCan) {
							   PulsaENTERUnd();
						   }

						   piFoco = 7;
						   if (SiFinLinea()) {
							   ValidaLinea();
						   }

					   }
				   }else {		   
					    
						   plModCan=false;
						   plSwPri = true;

						   pcYaUnd=etUnd.getText().toString();

						   if (plPeso) {
							   lblFoco.setText("(*)Unidades");
						   }else{
							   lblFoco.setText("(*)Unidades de consumo");
						   }
						   // Every entry resets the keyboard type and piFoco and clears the exit flag.
						   if (!plDispoGrande && plTumbado) {
							   etUnd.setInputType(InputType.TYPE_NULL);
						   } else { //Se machaca lo anterior para activar el teclado
							   etUnd.setRawInputType(InputType.TYPE_CLASS_PHONE);
						   }

						   piFoco = 7;
						   plYaLEAVEUnd = false;

				   }
			        }else{
			            if(!hasFocus){
			            plDedo=true;
			            }
			        }




						if (plDtoMercancia){CalcImporte();}
					
				}
			});
			
			
			
	//******************************************************************						

			etCan.setOnKeyListener(new View.OnKeyListener() {        //Pierdo el foco con enter
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && (!etCan.getText().toString().trim().equals(""))) {
						plEntryCan=false;

						// A long code typed into Cantidad counts as a scan and goes to LeidoScan
						// instead of PulsaENTERCan. This needs all four conditions: weighed
						// article, Trz "1", more than 15 characters and a non-empty lote.
						// oArticulo must be non-null here.
						if (plPeso && oArticulo.getTrz().trim().equals("1") && (etCan.getText().toString().trim().length() >15) && (!etLote.getText().toString().trim().equals(""))){
							
							LeidoScan(etCan.getText().toString().trim());
							
							
							
							plYaLEAVECan=true;
							
						}else {
							PulsaENTERCan();
						  
							piFoco = 8;
							plYaLEAVECan = true;
							// If PulsaENTERCan set plEntryCan, focus stays on Cantidad and the
							// line is not validated.
							if (plEntryCan) {
								etCan.requestFocus();
							} else {
								EnviaFocoNext();  //Dejo preparado el siguiente

								if (SiFinLinea()) {
									ValidaLinea();
								}
							}
						}					
						return true;
			            }
					
					
				// Any other key in Cantidad marks the quantity as modified.
				plModCan=true;
				
				if (plDtoMercancia){CalcImporte();}
				
				return false;
				}
			});


			etCan.setOnFocusChangeListener(new View.OnFocusChangeListener() {


				@Override
				public void onFocusChange(View v, boolean hasFocus) {
			        if(etCan.isEnabled()) {    
				   if (!hasFocus) {
						   // Leaving Cantidad by tapping another control recalculates with fxCan
						   // without moving focus or validating.
						   if(!plYaLEAVECan) {    //Este caso es el de que estando en el txtCan, pincha en otro control...
							   fxCan(true);
						   }
				   }else {		   

					   if (!plDispoGrande && plTumbado) {
						   etCan.setInputType(InputType.TYPE_NULL);
					   } else { //Se machaca lo anterior para activar el teclado
						   etCan.setRawInputType(InputType.TYPE_CLASS_PHONE);
					   }


					   piFoco = 8;

					   plModCan = false;
					   plSwPri=true;
					   // Unds is re-captured on entering Cantidad, so a change made to Unds from
					   // here is compared against its current text.
					   pcYaUnd = etUnd.getText().toString();

					   plYaLEAVECan = false;
					   // Articles of type "2" take their label from fxLabCan with the article's
					   // measure. All others show "Cantidad".
					   if (oArticulo.getTipArt().trim().equals("2")) {
						   lblFoco.setText("(*)" + fxLabCan(oArticulo.getMed(), false));
					   } else {
						   lblFoco.setText("(*)Cantidad");
					   }
				   }
			        }else{
			            if(!hasFocus){
			            plDedo=true;
			            }
			        }					
					

		if (plDtoMercancia){CalcImporte();}	

				}
			});			
			
			
	//******************************************************************				

		
			etLote.setOnKeyListener(new View.OnKeyListener() {        //Pierdo el foco con enter
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// This Enter handler tests the text of etCan, not etLote, and then runs the
					// same path as Enter in Cantidad, with piFoco 9.
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && (!etCan.getText().toString().trim().equals(""))) {
						plEntryCan=false;
						PulsaENTERCan();
						
						
						piFoco = 9;
						if (plEntryCan) {
							etCan.requestFocus();
						} else {
							EnviaFocoNext();  //Dejo preparado el siguiente

							if (SiFinLinea()) {
								ValidaLinea();
							}
						}	
						
						
						
						return true;
			            }
					
					
				plModCan=true;
				
				if (plDtoMercancia){CalcImporte();}
				
				return false;
				}
			});
			
			
			
			
			etLote.setOnFocusChangeListener(new View.OnFocusChangeListener() {


				@Override
				public void onFocusChange(View v, boolean hasFocus) {
			        if(etLote.isEnabled()) {    
				   if (hasFocus) {

					   if (!plDispoGrande && plTumbado) {
						   etCan.setInputType(InputType.TYPE_NULL);
					   } else { //Se machaca lo anterior para activar el teclado
						   // This sets etCan's raw type to TYPE_CLASS_NUMBER, where the other
						   // fields use TYPE_CLASS_PHONE.
						   etCan.setRawInputType(InputType.TYPE_CLASS_NUMBER);
					   }


					   piFoco = 9;

					   plSwPri=true;
					   
					   lblFoco.setText("");
						   					   
					   plModCan=false;
				   }
			        }else{
			            if(!hasFocus){
			            plDedo=true;
			            }
			        }					
					

		if (plDtoMercancia){CalcImporte();}	

				}
			});				
			
			
	//******************************************************************				


		
			etPrec.setOnKeyListener(new View.OnKeyListener() {        //Pierdo el foco con enter
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && (!etPrec.getText().toString().trim().equals(""))) {
						PulsaENTERPre();
						piFoco = 10;
						EnviaFocoNext();

						if (SiFinLinea()) {
							ValidaLinea();
						}

						return true;
			            }
					
				if (plDtoMercancia){CalcImporte();}	
					
				return false;
				}
			});
			
			
			
			
			etPrec.setOnFocusChangeListener(new View.OnFocusChangeListener() {


				@Override
				public void onFocusChange(View v, boolean hasFocus) {
			        if(etPrec.isEnabled()) {    
				   if (hasFocus) {

					   if (!plDispoGrande && plTumbado) {
						   etPrec.setInputType(InputType.TYPE_NULL);
					   } else { //Se machaca lo anterior para activar el teclado
						   etPrec.setRawInputType(InputType.TYPE_CLASS_PHONE);
					   }


					   piFoco = 10;

					   lblFoco.setText("");
					   // The price at entry and plModPre are reset here. PulsaENTERPre runs on
					   // Enter with no comparison against pcYaPre in this handler.
					   pcYaPre = etPrec.getText().toString();
					   plModPre = false;

					   plSwPri = true;
					   // Precios only runs for licence "ETT" and company 1. pcShLicencia must be
					   // non-null and pcShEmpresa must parse as an int, or parseInt throws
					   // NumberFormatException.
					   if (pcShLicencia.trim().equals("ETT")) {
						if (Integer.parseInt(pcShEmpresa) == 1) {
							Precios();
						}
					   }
				   }
			        }else{
			            if(!hasFocus){
			            plDedo=true;
			            }
			        }
					

		if (plDtoMercancia){CalcImporte();}	
					
				}
			});			
	
			
			
			
		//******************************************************************				

			
			
			
			etDto.setOnKeyListener(new View.OnKeyListener() {        //Pierdo el foco con enter
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Enter here is accepted even with an empty field. Any other key marks the
					// discount as modified.
					if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						
						// Moving focus to etAlm first makes etDto lose focus, and its focus
						// listener runs TestDto. TestDto then runs again on the next line.
						etAlm.requestFocus();
			        	
						TestDto();
			        	
						piFoco = 11;
						EnviaFocoNext();

						if (SiFinLinea()) {
							ValidaLinea();
						}
						return true;
					} else {
						plModDto = true;
					}
					return false;
				}
			});
			
			
			
			
			etDto.setOnFocusChangeListener(new View.OnFocusChangeListener() {


				@Override
				public void onFocusChange(View v, boolean hasFocus) {
			        if(etDto.isEnabled()) {    
				   if (!hasFocus) {
					   // The discount is checked each time the field is left, whether by Enter or
					   // by tapping elsewhere.
					   TestDto();
				   }else {
						   
					   if (!plDispoGrande && plTumbado) {
						   etDto.setInputType(InputType.TYPE_NULL);
					   } else { //Se machaca lo anterior para activar el teclado
						   etDto.setRawInputType(InputType.TYPE_CLASS_PHONE);
					   }


					   // The discount field never calls CalcImporte, unlike the other fields.
					   piFoco = 11;
					   lblFoco.setText("");
					   plModDto = false;
					   plSwPri=true;
				   }
			        }else{
			            if(!hasFocus){
			            plDedo=true;
			            }
			        }				

				}
			});	
			
			
	//******************************************************************				
			
			
		}//Fin eventosEDIT	

    // DEFINICION DE VARIABLES
    public General oGeneral;
    private String pcYaPre;                         // Precio Anterior
    public boolean plValidadoBoton;                 // Dice si se ha validado con el boton
    /**
     * Running unit count while scanning codes.
     */
    private float pdUndTot;                         // Para tener constancia de las unidades totales
    /**
     * Container count handed out of fxEnvaPeso; 0 means none.
     */
    private int piResultado;                        // Devuelve un resultado

    DialogoEAN EANDialogo;             // Dialogo de lectura EAN


    public void VerTeclado() {
        // MOSTRAMOS EL TECLADO
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Evento
        if (!plValidadoBoton) {

            View currentFocuseedView = getActivity().getCurrentFocus();

            if (currentFocuseedView != null) {

                // This toggles the keyboard, and with no focused view nothing happens.
                imm.toggleSoftInputFromWindow(currentFocuseedView.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

            }

        }

    }

    // EVENTO AL PULSAR EL ENTER EN EL PRECIO
    private void PulsaENTERPre() {
        // Esta modificando el precio?
        plModPre = true;
        // This is an exact text comparison, so "1,5" against a previous "1,50" counts as a change.
        if (etPrec.getText().toString().equals(pcYaPre)) {
            plModPre = false;
        }

        // Lanza el Test Precio
        TestPrecio();

    }

    // EVENTO AL PULSAR EL ENTER EN CANTIDAD
    private void PulsaENTERCan() {

        float pfCanTot = 0;     // Cantidad Total Linea
        float pfCan = 0;        // Cantidad

        try {

            if (plPeso) {

                if (!pcDocDoc.trim().equals("Pedido")) {

                    // Primero Acumulo la cantidad total, despues limpio el campo de cantidad
                    // Cargo la Cantidad Total

                    // Cantidad Total
                    if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) {
                        pfCanTot = StringTofloat(etCanTot.getText().toString().trim());
                    }

                    // Cantidad
                    if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                        pfCan = StringTofloat(etCan.getText().toString().trim());
                    }

                    // Actualizo la cantidad total con la suma de las cantidades introducidad
                    float column_total = pfCanTot + pfCan;
                    // Weighings accumulate: a total of 3,5 plus a weighing of 1,25 gives 4,75, and
                    // quantity is cleared for the next weighing.
                    etCanTot.setText(fFormataVer(column_total, piDeciCan).trim());

                    // Limpio el campo de cantidad poniendo la cantidad a cero
                    etCan.setText(fFormataVer(0, piDeciCan));

                    // Calculo  la Tara
                    fxTar(true);

                    // Marca que hay un Entry de Cantidad
                    plEntryCan = true;

                    fxCan(false);

                    // Si no se ha introducido alguna cantidad se comporta como si no hubiera ENTRY,
                    // en caso contrario se queda en el campo de cantidad para seguir introduciendo pesos
                    if (pfCan == 0) {
                        plEntryCan = false;
                    } else {

                        // Paso el foco por el precio y lo devuelvo a la cantidad
                        etPrec.requestFocus();
                        etCan.requestFocus();

                    }

                } else {

                    // Pone la cantidad calculada en la cantidad total
                    // En el caso de pedidos el introduce el peso que incrementa y no el total por eso es distinto el procedimiento

                    // Cantidad
                    if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                        pfCan = StringTofloat(etCan.getText().toString().trim());
                        // Remembered only when the text is a valid number.
                        pcYaCan = etCan.getText().toString();
                    }

                    // Pone la cantidad calculada en la cantidad total
                    pfCanTot = 0 + pfCan;
                    etCanTot.setText(fFormataVer(pfCanTot, piDeciCan).trim());

                    // Calculo  la Tara
                    fxTar(true);

                }

            }

            // Calculo el importe
            fxImpLin();

        } catch (Exception e) {

            // Errors show as a toast naming the method, and fields keep whatever was set before
            // the failure.
            Toast.makeText(getActivity(), "PulsaENTERCan() " + e.getMessage(), Toast.LENGTH_LONG).show();

        }

    }

    // EVENTO AL PULSAR EL ENTER EN UNIDADES
    private void PulsaENTERUnd() {

        try {

            // Dots become commas so units use the same decimal separator as the rest of the form.
            etUnd.setText(etUnd.getText().toString().trim().replace(".", ","));

            // Set before any parsing, so it stays set even if a later step fails.
            plYaLEAVEUnd = true;

            if (plPeso) {

                int piUnd = 0; // Puede estar vacio

                if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                    piUnd = Integer.parseInt(etUnd.getText().toString().trim());
                }

                // Vemos si tenemos el Peso Aproximado en Cero
                if (oArticulo.getPesAprox() != 0) {

                    // The estimated weight is units times the approximate piece weight, e.g. 4
                    // units at 0,25 give 1,00. The total is cleared, and the ENTER on quantity
                    // adds the estimate to it.
                    etCan.setText(fFormataVer(piUnd * oArticulo.getPesAprox(), piDeciCan));
                    etCanTot.setText(fFormataVer(0, piDeciCan).trim());

                    // Calculo  la Tara
                    fxTar(true);

                    // Marca que hay un Entry de Cantidad
                    plEntryCan = true;

                }

            } else {

                // Si las unidades han cambiado
                if (!etUnd.getText().toString().equals(pcYaUnd)) {
                    fxCan(true);
                }

            }

            // Calculo el importe
            fxImpLin();

            // Si estoy con un dto de mercancia actualizamos el importe
            if (plDtoMercancia) {
                CalcImporte();
            }

        } catch (Exception e) {

            Toast.makeText(getActivity(), "PulsaENTERUnd() " + e.getMessage(), Toast.LENGTH_LONG).show();

        }

    }

    // CODIGO RECIBIDO
    private void LeidoScan(String pcLeido) {

            DialogoEAN(pcLeido);

    }

    @Override
    public void setOnSubmitListener(String pcDato, TmpONE tmpONE, int pid) {

        try {

            // A scan puts the code's amount in quantity, then runs the same accumulation as ENTER
            // in quantity.
            if (pcDato.trim().equals("LeeBarras")) {

                // Cantidad de EAN
                float pfCan = tmpONE.getCan();
                etCan.setText(fFormataVer(pfCan, piDeciCan));

                // Si controlamos unidades sumamos las unidades leidas al recuento de unidades
                if (oArticulo.getGEsUnd().trim().equals("1")) {
                    pdUndTot = pdUndTot + (float) tmpONE.getUnd();
                    etUnd.setText(fFormataVer(pdUndTot, 0));
                }

                PulsaENTERCan();

            } else if (pcDato.trim().equals("Maximo")) {



            } else if (pcDato.trim().equals("Cancelar")) {



            }

            // Cierro el Dialogo EAN
            EANDialogo.dismiss();

        } catch (Exception e) {

            Toast.makeText(getActivity(), "setOnSubmitListener() " + e.getMessage(), Toast.LENGTH_LONG).show();

        }

    }

    // DIALOGO EAN
    private void DialogoEAN(String pcLeido) {

        // Si controlamos unidades cargo las unidades previas
        pdUndTot = 0;
        if (oArticulo.getGEsUnd().trim().equals("1") && MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
            pdUndTot = StringTofloat(etUnd.getText().toString().trim());
        }

        // Abre el Dialogo DialogoEAN
        EANDialogo = new DialogoEAN();

        // Paso los parametros al DialogoEAN
        EANDialogo.mListener = this;
        // Not cancelable, so it closes only through the dismiss in setOnSubmitListener, which
        // needs this EANDialogo reference.
        EANDialogo.setCancelable(false);
        EANDialogo.pcLeido = pcLeido;                       // Código Leido
        EANDialogo.pcYaArticulo = oArticulo.getCodigo();    // Articulo de Pedido
        EANDialogo.piYaPress = oArticulo.getPrese();        // Presentacion del Articulo
        EANDialogo.db = db;                                 // Instancia de la Base de Datos
        EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();    // Hay que solicitar trazabilidad?
        EANDialogo.piDeciCan = piDeciCan;                   // Decimales Cantidad
        EANDialogo.gestorONE = gestorONE;                   // Instancia del Objeto
        EANDialogo.oGeneral = oGeneral;                     // Tabla de parametros de la empresa
        EANDialogo.pcLoteAnt = pcLoteAnt;                   // Utimo lote introducido

        // Muestro el Dialogo
        EANDialogo.show(getFragmentManager(), "");

    }

    // CALCULA LA TARADO
    private void fxTar(boolean plCalcula) {

        float pfValor;
        float pfTara;
        int piCuenta;

        try {

            // plCalcula
            // Si viene a false y la tara es capturable no se calcula la tara

            // Si es peso se controlan los totales
            pfTara = 0;
            pfValor = 0;
            piCuenta = 0;

            // Si va estar capturada la tara se suman las taras, la que este libera esta no se aplica
            int piTar = 0;
            // A tare field that is shown and editable puts the tare in manual mode. Container
            // tares are then added only when plCalcula is true.
            if (etTara.isFocusable() && etTara.getVisibility() != View.GONE) {
                piTar = 1;
            }

            // Recalculo la tara en funcion del envase
            // ALMACEN
            if (!oArticulo.getEAlm().trim().equals("")) {
                if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
                    piCuenta = Integer.parseInt(etAlm.getText().toString().trim());
                }

                // Si esta relleno el kilo recalcula la tara
                if (piCuenta != 0) {

                    // Divido la cantidad en funcion de la cantidad de grupo
                    float pfCanGrupo = oArticulo.getCanEAlm();
                    // A group size of 0 is treated as 1, so the count is never divided by zero.
                    if (pfCanGrupo == 0) {
                        pfCanGrupo = 1;
                    }

                    // Veo cual es el resto de dividir
                    if (pfCanGrupo != 1) {
                        // Containers are grouped, rounding up: 7 containers with 3 per group give
                        // 3 groups. The tare is groups times the container tare, rounded to
                        // piDeciCan decimals.
                        if (piCuenta % pfCanGrupo == 0) {
                            piCuenta = (int) (piCuenta / pfCanGrupo);
                        } else {
                            int piCanRedo = (int) (piCuenta / pfCanGrupo) + 1;
                            piCuenta = piCanRedo;
                        }
                    }

                    // Ahora calculo el tara
                    if (piCuenta != 0) {

                        if ((piTar == 0) || (piTar == 1 && plCalcula)) {
                            pfTara = pfTara + MdShared.Redondea(((float) piCuenta * oArticulo.getEnvAlmTar()), piDeciCan);
                        }

                    } else if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        pfTara = StringTofloat(etTara.getText().toString().trim());
                    }
                }
            }

            // BASES
            if (!oArticulo.getEBas().trim().equals("")) {
                int piEnvases = 0;
                if (MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
                    piEnvases = Integer.parseInt(etBas.getText().toString().trim());
                }

                // Si esta relleno el kilo recalcula la tara
                if (piEnvases != 0) {
                    piCuenta = piEnvases;

                    // Divido la cantidad en funcion de la cantidad de grupo
                    float pfCanGrupo = oArticulo.getCanEBas();
                    if (pfCanGrupo == 0) {
                        pfCanGrupo = 1;
                    }

                    // Veo cual es el resto de dividir
                    if (pfCanGrupo != 1) {
                        if (piCuenta % pfCanGrupo == 0) {
                            piCuenta = (int) (piCuenta / pfCanGrupo);
                        } else {
                            int piCanRedo = (int) (piCuenta / pfCanGrupo) + 1;
                            piCuenta = piCanRedo;
                        }
                    }

                    // Ahora calculo el tara
                    if (piCuenta != 0) {

                        if ((piTar == 0) || (piTar == 1 && plCalcula)) {
                            pfTara = pfTara + MdShared.Redondea(((float) piCuenta * oArticulo.getEnvBasTar()), piDeciCan);
                        }

                    } else if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        pfTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        pfTara = 0;
                    }
                }
            }

            // LOGOTIPOS
            if (!oArticulo.getELog().trim().equals("")) {
                int piEnvases = 0;
                if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                    piEnvases = Integer.parseInt(etLog.getText().toString().trim());
                }

                // Si esta relleno el kilo recalcula la tara
                if (piEnvases != 0) {
                    piCuenta = piEnvases;

                    // Divido la cantidad en funcion de la cantidad de grupo
                    float pfCanGrupo = oArticulo.getCanELog();
                    if (pfCanGrupo == 0) {
                        pfCanGrupo = 1;
                    }

                    // Veo cual es el resto de dividir
                    if (pfCanGrupo != 1) {
                        if (piCuenta % pfCanGrupo == 0) {
                            piCuenta = (int) (piCuenta / pfCanGrupo);
                        } else {
                            int piCanRedo = (int) (piCuenta / pfCanGrupo) + 1;
                            piCuenta = piCanRedo;
                        }
                    }

                    // Ahora calculo el tara
                    if (piCuenta != 0) {

                        if ((piTar == 0) || (piTar == 1 && plCalcula)) {
                            pfTara = pfTara + MdShared.Redondea(((float) piCuenta * oArticulo.getEnvLogTar()), piDeciCan);
                        }

                    } else if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        pfTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        pfTara = 0;
                    }
                }
            }

            // CONSUMO
            if (!oArticulo.getECom().trim().equals("")) {
                int piEnvases = 0;
                if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                    piEnvases = Integer.parseInt(etCom.getText().toString().trim());
                }

                // Si esta relleno el kilo recalcula la tara
                if (piEnvases != 0) {
                    piCuenta = piEnvases;

                    // Divido la cantidad en funcion de la cantidad de grupo
                    float pfCanGrupo = oArticulo.getCanECom();
                    if (pfCanGrupo == 0) {
                        pfCanGrupo = 1;
                    }

                    // Veo cual es el resto de dividir
                    if (pfCanGrupo != 1) {
                        if (piCuenta % pfCanGrupo == 0) {
                            piCuenta = (int) (piCuenta / pfCanGrupo);
                        } else {
                            int piCanRedo = (int) (piCuenta / pfCanGrupo) + 1;
                            piCuenta = piCanRedo;
                        }
                    }

                    // Ahora calculo el tara
                    if (piCuenta != 0) {

                        if ((piTar == 0) || (piTar == 1 && plCalcula)) {
                            pfTara = pfTara + MdShared.Redondea(((float) piCuenta * oArticulo.getEnvComTar()), piDeciCan);
                        }

                    } else if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        pfTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        pfTara = 0;
                    }
                }
            }

            // COMISION CSM
            if (!oArticulo.getECsm().trim().equals("")) {
                // Commission containers come from the units field. For weight articles the field
                // is parsed as an integer; otherwise it is parsed as a decimal and truncated.
                int piEnvases = 0;
                if (plPeso) {

                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                        piEnvases = Integer.parseInt(etUnd.getText().toString().trim());
                    }

                } else {

                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                        piEnvases = (int) StringTofloat(etUnd.getText().toString().trim());
                    }

                }

                // Si esta relleno el kilo recalcula la tara
                if (piEnvases != 0) {
                    piCuenta = piEnvases;

                    // Divido la cantidad en funcion de la cantidad de grupo
                    float pfCanGrupo = oArticulo.getCanECSm();
                    if (pfCanGrupo == 0) {
                        pfCanGrupo = 1;
                    }

                    // Veo cual es el resto de dividir
                    if (pfCanGrupo != 1) {
                        if (piCuenta % pfCanGrupo == 0) {
                            piCuenta = (int) (piCuenta / pfCanGrupo);
                        } else {
                            int piCanRedo = (int) (piCuenta / pfCanGrupo) + 1;
                            piCuenta = piCanRedo;
                        }
                    }

                    // Ahora calculo el tara
                    if (piCuenta != 0) {

                        if ((piTar == 0) || (piTar == 1 && plCalcula)) {
                            pfTara = pfTara + MdShared.Redondea(((float) piCuenta * oArticulo.getEnvCsmTar()), piDeciCan);
                        }

                    } else if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        pfTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        pfTara = 0;
                    }
                }
            }

            // UN PESO PUEDE SER MAS DE UN ENVASE, POR LO TANTO LO DEJO SEA UCA

            // PESO
            if (!oArticulo.getEPes().trim().equals("")) {

                // Cargamos la cantidad actual dependiendo de si es peso o no
                pfValor = 0;
                if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) {
                    pfValor = StringTofloat(etCanTot.getText().toString().trim());
                }

                // Neto
                piResultado = 0;
                // Trays are counted on the total minus the container tares gathered above, not on
                // the gross total.
                float pfResultado = fxEnvaPeso("B", oArticulo.getEnvPesTar(), oArticulo.getCanEPes(), pfValor - pfTara, piCuenta);

                if (piResultado != 0) {

                    // With a capturable tare that is not being recalculated, the typed tare
                    // replaces everything summed so far.
                    if ((piTar == 0) || (piTar == 1 && plCalcula)) {
                        pfTara = pfTara + pfResultado;
                    } else if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        pfTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        pfTara = 0;
                    }

                }

            }

            // Cargamos la cantidad actual
            pfValor = 0;
            if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) {
                pfValor = StringTofloat(etCanTot.getText().toString().trim());
            }

            // Neto
            float pfNeto = pfValor - pfTara;

            // Coloco el neto y el tara
            etTara.setText(fFormataVer(pfTara, piDeciCan));
            etNeto.setText(fFormataVer(pfNeto, piDeciCan));

        } catch (Exception e) {

            Toast.makeText(getActivity(), "fxTar() " + e.getMessage(), Toast.LENGTH_LONG).show();

        }
    }

    // ENVASE SEGUN PESO
    private float fxEnvaPeso(String pcTipo, float pfEnvaseTar, float pfCanEnv, float pfNeto, int piCuenta) {

        // Returns the tare for the containers needed to hold pfNeto and leaves their count in
        // piResultado. It returns 0 on failure or for an unknown type.
        float pfResultado;

        try {

            // pcTipo           --> B = Por Bandejas, N= Por Neto
            // pfEnvaseTar      --> Tara del Envase
            // pfCanEnv         --> Para Bandejas el Peso Maximo, para Neto el Peso del Envase
            // pfNeto           --> Neto calculado para saber el numero de envases
            // piCuenta           --> Numero de Envases

            pfResultado = 0;

            // Si es por bandejas
            if (pcTipo.trim().equals("B")) {

                // Type "B" ignores the piCuenta passed in and counts again from zero. The count
                // leaves only through piResultado; the return value is the tare.
                piCuenta = 0;
                if (pfNeto > 0) {

                    if (pfNeto >= pfEnvaseTar) {

                        // Calculo la variable1
                        float pfValor1 = pfEnvaseTar + pfCanEnv;
                        float pfValor2 = pfValor1;

                        // Saco los envases suponiendo que son 1
                        piCuenta = 1;

                        // Mientras el valor2 sea inferior al valor maximo
                        while (pfValor1 > 0 && pfValor2 < pfNeto) {

                            piCuenta++;

                            // Multiplico el valor1 por el numero de envases declarado, asi siempre lo pones sobre uno
                            pfValor2 = piCuenta * pfValor1;

                        }

                        pfResultado = piCuenta * pfEnvaseTar;

                    } else {

                        // Solo un envase si es la mitad se queda en Cero y si es inferior lo pone todo
                        piCuenta = 1;
                        pfResultado = pfNeto;

                    }

                }

            }

            // Si es por Neto
            if (pcTipo.trim().equals("N")) {

                // Si no esta bien declarado o falla la division devuelve la misma cantidad siempre, ya que seria indeterminado
                if (pfCanEnv > 0) {

                    float pfNetoEnv = pfNeto / pfCanEnv;

                    // Numero de envases redondeado
                    piCuenta = (int) pfNetoEnv;

                    // Si no es el mismo numero cogemos el superior o el inferior, segun sea el resto
                    if (pfNetoEnv != piCuenta) {

                        if (pfNetoEnv > piCuenta) {
                            piCuenta++;
                        } else {
                            piCuenta--;
                        }

                    }

                    // Numero de envases redondeado por envase (pfEnvaseTar)
                    pfResultado = piCuenta * pfEnvaseTar;

                }

            }

            // Devolviendo la obtenido
            piResultado = piCuenta;

        } catch (Exception e) {

            Toast.makeText(getActivity(), "fxEnvaPeso() " + e.getMessage(), Toast.LENGTH_LONG).show();

            // Salgo
            return 0;

        }

        return pfResultado;

    }
    private TextView lblNomCan, lblNomUnd, lblNomCom, lblNomLog, lblNomAlm, lblNomBas, lblUnd, lblCom, lblLog, lblAlm, lblBas, lblCan, lblNomLote, lblCanTot, lblNeto, lblTara;

    /**
     * Both sizes are reset to 0 at the start of every fxAgru call.
     */
    private float pdTamC, pdTamU;

    /**
     * This method configures the quantity dialog for oArticulo: the weight mode, the lot row, and
     * one entry field per packaging level. Any exception, including a null getter result, ends
     * setup with a toast and leaves the views partly configured.
     */
    private void fxAgru() {
        pdTamU = 0;
        pdTamC = 0;
        plPeso = false;

        try {
            // An article is weighted only when its trimmed type is "2".
            if (oArticulo.getTipArt().trim().equals("2"))
                plPeso = true;
            // Quantity and units start at zero with piDeciCan decimals. Packaging counts start at
            // zero with none.
            etCan.setText(fFormataVer(0, piDeciCan));
            etUnd.setText(fFormataVer(0, piDeciCan));
            etAlm.setText(fFormataVer(0, 0));
            etBas.setText(fFormataVer(0, 0));
            etLog.setText(fFormataVer(0, 0));
            etCom.setText(fFormataVer(0, 0));
            if (oArticulo.getUndComF().trim().equals("1"))
                plUComFija = true;
            else
                plUComFija = false;

            // Weighted articles count units as whole numbers: zero decimals, and a numeric
            // keyboard without a decimal sign.
            if (plPeso) {
                etUnd.setText(fFormataVer(0, 0));
                etUnd.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            etCanTot.setText(fFormataVer(0, piDeciCan));
            etTara.setText(fFormataVer(0, piDeciCan));
            etNeto.setText(fFormataVer(0, piDeciCan));

            etCan.setVisibility(View.VISIBLE);
            etUnd.setVisibility(View.VISIBLE);

            lblNomLote.setVisibility(View.GONE);
            etLote.setVisibility(View.GONE);
            btnTRZ.setVisibility(View.GONE);

            // The lot row appears only with traceability mode "1", a traced article, and a
            // document other than "Pedido". The lot button also needs pcModi "1".
            if (pcTipoTRZ.trim().equals("1")) {
                if (oArticulo.getTrz().trim().equals("1") && !pcDocDoc.trim().equals("Pedido")) {
                    lblNomLote.setVisibility(View.VISIBLE);
                    etLote.setVisibility(View.VISIBLE);
                    btnTRZ.setVisibility(View.VISIBLE);
                    if (!pcModi.trim().equals("1")) {
                        btnTRZ.setEnabled(false);
                        btnTRZ.setVisibility(View.GONE);
                    }
                }
            }
            if (plPeso) {
                lyPeso.setVisibility(View.VISIBLE);
                lyBorde.setVisibility(View.VISIBLE);
                lyBorde1.setVisibility(View.VISIBLE);
                lblCanTot.setVisibility(View.VISIBLE);
                btnResPes.setVisibility(View.VISIBLE);
                etCanTot.setVisibility(View.VISIBLE);
                etCanTot.setFocusable(false);
                etCanTot.setEnabled(false);
                etCan.setFocusable(false);
                etCan.setEnabled(false);

                // A weighted article shows the units field only when GEsUnd is "1".
                if (oArticulo.getGEsUnd().trim().equals("1")) {
                    etUnd.setVisibility(View.VISIBLE);
                    etUnd.setEnabled(true);
                    etUnd.setFocusableInTouchMode(true);
                    etUnd.setFocusable(true);
                } else
                    etUnd.setVisibility(View.GONE);

                // An order carries no weighing, so the weight panel, tare and net are hidden and
                // only the disabled total remains.
                if (pcDocDoc.trim().equals("Pedido")) {
                    lyPeso.setVisibility(View.GONE);
                    lyBorde.setVisibility(View.VISIBLE);
                    lyBorde1.setVisibility(View.VISIBLE);
                    lblCanTot.setVisibility(View.VISIBLE);
                    btnResPes.setVisibility(View.VISIBLE);
                    etCanTot.setVisibility(View.VISIBLE);
                    etTara.setVisibility(View.GONE);
                    lblTara.setVisibility(View.GONE);
                    etNeto.setVisibility(View.GONE);
                    lblNeto.setVisibility(View.GONE);
                    etCanTot.setEnabled(false);
                } else {
                    // Tare and net stay hidden when all six E fields are blank or any of them is
                    // "-1". Otherwise the total is shown as gross ("BRUTO") with tare and net.
                    if ((oArticulo.getEAlm().trim().equals("") && oArticulo.getEBas().trim().equals("") && oArticulo.getELog().trim().equals("") &&
                            oArticulo.getECom().trim().equals("") && oArticulo.getECsm().trim().equals("") && oArticulo.getEPes().trim().equals("")) ||
                            (oArticulo.getEAlm().trim().equals("-1")) ||
                            (oArticulo.getEBas().trim().equals("-1")) ||
                            (oArticulo.getELog().trim().equals("-1")) ||
                            (oArticulo.getECom().trim().equals("-1")) ||
                            (oArticulo.getECsm().trim().equals("-1")) ||
                            (oArticulo.getEPes().trim().equals("-1"))) {
                        lblCanTot.setText(fxLabCan(oArticulo.getMed(), true));
                        etTara.setVisibility(View.GONE);
                        lblTara.setVisibility(View.GONE);
                        etNeto.setVisibility(View.GONE);
                        lblNeto.setVisibility(View.GONE);
                        etTara.setFocusableInTouchMode(false);
                        etTara.setFocusable(false);
                        etTara.setEnabled(false);
                    } else {
                        lblCanTot.setText("BRUTO");
                        etTara.setVisibility(View.VISIBLE);
                        lblTara.setVisibility(View.VISIBLE);
                        etNeto.setVisibility(View.VISIBLE);
                        lblNeto.setVisibility(View.VISIBLE);

                        // Tare is editable only if at least one packaging level has its Tav flag
                        // set to "1".
                        if (oArticulo.getEnvAlmTav().trim().equals("1") || oArticulo.getEnvBasTav().trim().equals("1") || oArticulo.getEnvLogTav().trim().equals("1") ||
                                oArticulo.getEnvComTav().trim().equals("1") || oArticulo.getEnvCsmTav().trim().equals("1") || oArticulo.getEnvPesTav().trim().equals("1")) {
                            etTara.setFocusableInTouchMode(true);
                            etTara.setFocusable(true);
                            etTara.setEnabled(true);
                        } else {
                            etTara.setFocusableInTouchMode(false);
                            etTara.setFocusable(false);
                            etTara.setEnabled(false);
                        }
                    }
                }
            }
            // pcGenFun must be at least four characters long, or substring throws. The catch below
            // then shows a toast and skips the rest of the setup. This block runs after the weight
            // block, so a weighted article's etCan can be editable again when Mult is not 1 and
            // the fourth flag is "1".
            if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                etCan.setFocusableInTouchMode(true);
                etCan.setFocusable(true);
                etCan.setEnabled(true);
            } else {
                etCan.setFocusable(false);
                etCan.setEnabled(false);
            }

            if (oArticulo.getMult() != 1) {
                // The multiplier label uses the quantity decimals, for example "x 2.50" when
                // piDeciCan is 2.
                lblUnd.setText("x " + fFormataVer(oArticulo.getMult(), piDeciCan));
            } else
                lblUnd.setText("");

            if (!plPeso) {
                etUnd.setVisibility(View.VISIBLE);
                etUnd.setEnabled(true);
                etUnd.setFocusableInTouchMode(true);
                etUnd.setFocusable(true);
                lblUnd.setVisibility(View.VISIBLE);
                lblNomUnd.setVisibility(View.VISIBLE);
                lblNomUnd.setText(NombreAgru(7));
            }

            // Packaging levels cascade: Log is shown only if Com is nonzero, Alm only if Log is,
            // and Bas only if Alm is. A zero UndCom hides every higher level even when it has a
            // value.
            if (oArticulo.getUndCom() != 0) {
                etCom.setVisibility(View.VISIBLE);
                etCom.setText("0");

                lblNomCom.setVisibility(View.VISIBLE);
                lblNomCom.setText(NombreAgru(6));

                if (plPeso && oArticulo.getGEsUnd().equals("0"))
                    lblCom.setVisibility(View.GONE);
                else {
                    lblCom.setVisibility(View.VISIBLE);
                    lblCom.setText("x " + fFormataVer(oArticulo.getUndCom(), 0).trim());
                }

                if (oArticulo.getUndLog() != 0) {
                    etLog.setVisibility(View.VISIBLE);
                    etLog.setText("0");
                    lblLog.setVisibility(View.VISIBLE);
                    lblLog.setText("x " + fFormataVer(oArticulo.getUndLog(), 0).trim());
                    lblNomLog.setVisibility(View.VISIBLE);
                    lblNomLog.setText(NombreAgru(5));

                    if (oArticulo.getUndAlm() != 0) {
                        etAlm.setVisibility(View.VISIBLE);
                        etAlm.setText("0");
                        lblAlm.setVisibility(View.VISIBLE);
                        lblAlm.setText("x " + fFormataVer(oArticulo.getUndAlm(), 0).trim());
                        lblNomAlm.setVisibility(View.VISIBLE);
                        lblNomAlm.setText(NombreAgru(3));

                        if (oArticulo.getLogBase() != 0) {
                            etBas.setVisibility(View.VISIBLE);
                            etBas.setText("0");
                            lblAlm.setVisibility(View.VISIBLE);
                            lblAlm.setText("x " + fFormataVer(oArticulo.getAlmBase(), 0).trim());
                            lblBas.setVisibility(View.VISIBLE);
                            lblBas.setText("x " + fFormataVer(oArticulo.getLogBase(), 0).trim());
                            lblNomBas.setVisibility(View.VISIBLE);
                            lblNomBas.setText(NombreAgru(4));
                        }
                    }
                }
            }

            fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());

            // pdTamC is reset to 0 at the start of fxAgru and tested only after the fxTamC call,
            // so the call must stay before this check.
            if (pdTamC == 1) {
                lblCan.setVisibility(View.VISIBLE);
                lblCan.setText(fxLabCan(oArticulo.getMed(), true));
            } else
                lblCan.setText("");

            lblNomCan.setVisibility(View.VISIBLE);
            lblNomCan.setText(NombreAgru(8));

            // Fallback names depend on the visibility left by the cascade above, so that block
            // must run first. This method never hides these labels, so a label still visible from
            // an earlier call keeps its configured name.
            if (lblNomAlm.getVisibility() == View.VISIBLE)
                lblNomAlm.setText(NombreAgru(3));
            else
                lblNomAlm.setText("Und.Alm");

            if (lblNomBas.getVisibility() == View.VISIBLE)
                lblNomBas.setText(NombreAgru(4));
            else
                lblNomBas.setText("Und.Bas");

            if (lblNomLog.getVisibility() == View.VISIBLE)
                lblNomLog.setText(NombreAgru(5));
            else
                lblNomLog.setText("Und.Log");

            if (lblNomCom.getVisibility() == View.VISIBLE)
                lblNomCom.setText(NombreAgru(6));
            else
                lblNomCom.setText("Und.Com");

            if (etUnd.getVisibility() == View.VISIBLE)
                lblNomUnd.setVisibility(View.VISIBLE);

            if (lblNomUnd.getVisibility() == View.VISIBLE)
                lblNomUnd.setText(NombreAgru(7));
            else
                lblNomUnd.setText("Und.Csm");

            if (plPeso) {
                if (lblNomUnd.getVisibility() == View.VISIBLE)
                    lblNomUnd.setText(NombreAgru(7));
                else
                    lblNomUnd.setText("Unidades");
            }

            // This keeps two adjacent labels from both reading "Unidades" when units and quantity
            // name the same thing.
            if (lblNomUnd.getText().toString().equals("Unidades") && lblNomCan.getText().toString().equals("Unidades"))
                lblNomUnd.setText("Cantidad");

        } catch (Exception e) {
            Toast.makeText(getActivity(), "fxAgru() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Snapshot of the field texts taken at the end of each successful fxCan run.
     */
    private String pcYaAlm,pcYaBas,pcYaCan,pcYaCom,pcYaLog,pcYaUnd;
    /**
     * Single characters of these strings are read by position: index 3 of pcGenFun and index 32 of
     * pcUsuVAR. pcModi is compared with "1".
     */
    public String pcGenFun,pcUsuVAR,pcModi;

    // Recalcula las cantidades desde la unidad mas alta informada hacia las inferiores.
    // plRellena indica si se escriben en los campos los valores calculados.
    private void fxCan(boolean plRellena){

        float pdCan,pdUnd,pdAlm,pdBas,pdLog,pdCom,pdCan1;
        String pcCan2;
        int piUnd;

        try {

            // pdCan starts at 0 so that paths which write no quantity leave it at 0. These are
            // weight articles not counted in units, or with no approximate weight. A zero pdCan
            // blanks the size label below.
            pdCan = 0;

            // Articles of type "2" always get fxCanA on Can first, before any other field.
            if(oArticulo.getTipArt().trim().equals("2")) {
                fxCanA("Can");
            }

            fxCanA("Bas");
            fxCanA("Log");

            // When the purchase unit is fixed, Com is cleared and its typed value is never used as
            // a source below. Only the Alm, Bas and Log paths still write a computed value into
            // it.
            if (!plUComFija) {
                fxCanA("Com");
                fxCanA("Und");
            }
            else{
                fxCanA("Und");
                fxCanI("Com");
                if(plRellena){
                    etCom.setText("0");
                }
            }

            //PASAR TODO A Unidades de CANTIDAD
            //---------------------------------------------------------------------------------
            if(etAlm.getVisibility()==View.VISIBLE){
                pdAlm=0;
                if(MdShared.isNumerico(etAlm.getText().toString().trim(),0)){pdAlm=StringTofloat(etAlm.getText().toString()) ;}
                if(pdAlm!=0){
                    // This value is used only when Bas is hidden. If Bas is visible, pdLog is
                    // computed again from Bas. Example: Alm 2, AlmBase 3, LogBase 4 gives Bas 6
                    // and Log 24. Then UndLog 5 gives Com 120, UndCom 2 gives Und 240, and Mult
                    // 0.5 gives Can 120.
                    pdLog=pdAlm * oArticulo.getUndAlm();
                    //---------------------------------------------------
                    if(etBas.getVisibility()==View.VISIBLE){
                        pdBas=pdAlm * oArticulo.getAlmBase();
                        fxCanI("Bas");
                        if(plRellena){
                            etBas.setText(fFormataVer(pdBas,0));
                        }
                        // The Bas path replaces the Log value taken straight from Alm. AlmBase and
                        // LogBase then decide the result, not UndAlm.
                        pdLog=pdBas * oArticulo.getLogBase();
                    }
                    //---------------------------------------------------------------
                    //Log
                    //---------------------------------------------------------------
                    if(plRellena){
                        etLog.setText(fFormataVer(pdLog,0));
                    }
                    fxCanI("Log");
                    pdCan1 = pdLog * oArticulo.getUndLog();

                    //Com
                    //---------------------------------------------------------------
                    if(plRellena){
                        etCom.setText(fFormataVer(pdCan1,0));
                    }
                    fxCanI("Com");
                    pdCan1 = pdCan1 * oArticulo.getUndCom();
                    //------------------------------------------------------------------
                    //Und
                    //------------------------------------------------------------------
                    if(plPeso){
                        // Weight articles get a computed quantity only when they are counted in
                        // units (GEsUnd "1"). Otherwise Und and Can are left as typed.
                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                            // Units are forced to a whole count before weighing. For example, 8
                            // units at PesAprox 0.25 give Can 2.0, rounded to piDeciCan decimals.
                            piUnd = (int) Redondear(pdCan1, 0);
                            if(plRellena){
                                etUnd.setText(fFormataVer((float)piUnd,0));
                            }

                            // With PesAprox 0 the Can field keeps whatever was typed, and pdCan
                            // stays 0.
                            if (oArticulo.getPesAprox() != 0) {
                                pdCan = (float) piUnd * oArticulo.getPesAprox();
                                pdCan = MdShared.Redondea(pdCan, piDeciCan);
                                if(plRellena){
                                    etCan.setText(fFormataVer(pdCan,piDeciCan));
                                }
                            }
                        }
                    }
                    else{
                        if(plRellena){
                            etUnd.setText(fFormataVer(pdCan1,piDeciCan));
                        }
                        fxCanI("Und");
                        //PASA A CANTIDAD
                        pdCan=pdCan1 * oArticulo.getMult();

                        if(plRellena){
                            etCan.setText(fFormataVer(pdCan,piDeciCan));
                            // Can gets fxCanI here only when Mult is not 1 and character 3 of
                            // pcGenFun is "1". pcGenFun must then be at least 4 characters long,
                            // or substring throws and the method ends in the toast.
                            if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                fxCanI("Can");
                            }
                        }
                    }
                }
                else {
                    //
                    if(etBas.getVisibility()==View.VISIBLE){
                        // Here Alm is visible but zero, so Bas is the next candidate source.
                        fxCanA("Bas");

                        pdBas=0;
                        if(MdShared.isNumerico(etBas.getText().toString().trim(),0)){pdBas= StringTofloat(etBas.getText().toString()) ;}

                        if(pdBas == 0){
                            fxCanA("Log");

                            pdLog=0;
                            if(MdShared.isNumerico(etLog.getText().toString().trim(),0)){pdLog= StringTofloat(etLog.getText().toString().trim()) ;}

                            if(pdLog == 0){
                                if (!plUComFija) {
                                    fxCanA("Com");
                                }
                                else{
                                    fxCanA("Und");
                                    fxCanI("Com");
                                }
                                pdCom=0;
                                if(MdShared.isNumerico(etCom.getText().toString().trim(),0)){pdCom= StringTofloat(etCom.getText().toString().trim()) ;}
                                // A typed Com is a source only when the purchase unit is not
                                // fixed. Otherwise the code falls through to the units typed in
                                // Und.
                                if(pdCom!=0 && !plUComFija){
                                    pdCan1=pdCom * oArticulo.getUndCom();
                                    if(plPeso){
                                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                                            piUnd = (int) Redondear(pdCan1, 0);
                                            if(plRellena){
                                                etUnd.setText(fFormataVer((float)piUnd,0));
                                            }
                                            if (oArticulo.getPesAprox() != 0) {
                                                pdCan = (float) piUnd * oArticulo.getPesAprox();
                                                pdCan = MdShared.Redondea(pdCan, piDeciCan);
                                                if(plRellena){
                                                    etCan.setText(fFormataVer(pdCan,piDeciCan));
                                                }
                                            }
                                        }
                                    }
                                    else {
                                        if(plRellena){
                                            etUnd.setText(fFormataVer(pdCan1,piDeciCan));
                                        }
                                        fxCanI("Und");
                                        //PASA A CANTIDAD
                                        pdCan=pdCan1 * oArticulo.getMult();

                                        if(plRellena){
                                            etCan.setText(fFormataVer(pdCan,piDeciCan));
                                            if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                                // A zero result gets fxCanA on Can, and a nonzero
                                                // one gets fxCanI. Paths starting from Alm, from a
                                                // nonzero Log, or from a visible Com never take the
                                                // fxCanA branch.
                                                if(pdCan1==0){
                                                    fxCanA("Can");
                                                }
                                                else{
                                                    fxCanI("Can");
                                                }
                                            }
                                        }
                                    }
                                }
                                else{
                                    // For weight articles, Can is derived from Und only when units
                                    // are counted and PesAprox is nonzero. In every other case Can
                                    // is not touched.
                                    if(plPeso){
                                        if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0) {
                                            piUnd=0;
                                            // parseInt accepts only whole numbers. Any other text
                                            // that passes the check throws and ends in the toast
                                            // at the end of the method.
                                            if(MdShared.isNumerico(etUnd.getText().toString().trim(),0)){piUnd=Integer.parseInt(etUnd.getText().toString().trim()) ;}

                                            pdCan = (float) piUnd * oArticulo.getPesAprox();
                                            pdCan = MdShared.Redondea(pdCan, piDeciCan);

                                            if(plRellena){
                                                etCan.setText(fFormataVer(pdCan,piDeciCan));
                                            }
                                        }
                                    }
                                    else{
                                        fxCanA("Und");
                                        pdUnd=0;
                                        // Und is checked with piDeciCan decimals, while Alm, Bas,
                                        // Log and Com are checked with 0 decimals.
                                        if(MdShared.isNumerico(etUnd.getText().toString().trim(),piDeciCan)){pdUnd=StringTofloat(etUnd.getText().toString().trim()) ;}
                                        //PASA A CANTIDAD
                                        pdCan=pdUnd * oArticulo.getMult();

                                        if(plRellena){
                                            etCan.setText(fFormataVer(pdCan,piDeciCan));
                                            if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                                if(pdUnd==0){
                                                    fxCanA("Can");
                                                }
                                                else{
                                                    fxCanI("Can");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else{
                                // A nonzero Log drives Com, Und and Can, and whatever was typed in
                                // those fields is overwritten.
                                pdCan1=pdLog * oArticulo.getUndLog();

                                //Com
                                //---------------------------------------------------------------
                                if(plRellena){
                                    etCom.setText(fFormataVer(pdCan1,0));
                                }
                                fxCanI("Com");

                                pdCan1=pdCan1 * oArticulo.getUndCom();

                                if(plPeso){
                                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                                        piUnd = (int) Redondear(pdCan1, 0);
                                        if(plRellena){
                                            etUnd.setText(fFormataVer((float)piUnd,0));
                                        }
                                        if (oArticulo.getPesAprox() != 0) {
                                            pdCan = (float) piUnd * oArticulo.getPesAprox();
                                            pdCan = MdShared.Redondea(pdCan, piDeciCan);
                                            if(plRellena){
                                                etCan.setText(fFormataVer(pdCan,piDeciCan));
                                            }
                                        }
                                    }
                                }
                                else {
                                    if(plRellena){
                                        etUnd.setText(fFormataVer(pdCan1,piDeciCan));
                                    }
                                    fxCanI("Und");
                                    //PASA A CANTIDAD
                                    pdCan=pdCan1 * oArticulo.getMult();

                                    if(plRellena){
                                        etCan.setText(fFormataVer(pdCan,piDeciCan));
                                        if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                            if(pdCan1==0){
                                                fxCanA("Can");
                                            }
                                            else{
                                                fxCanI("Can");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else{
                            // A nonzero Bas drives Log, Com, Und and Can in turn.
                            pdCan1=pdBas * oArticulo.getLogBase();

                            //Log
                            //---------------------------------------------------------------
                            if(plRellena){
                                etLog.setText(fFormataVer(pdCan1,0));
                            }
                            fxCanI("Log");
                            pdCan1=pdCan1 * oArticulo.getUndLog();

                            //Com
                            //---------------------------------------------------------------
                            if(plRellena){
                                etCom.setText(fFormataVer(pdCan1,0));
                            }
                            fxCanI("Com");
                            pdCan1=pdCan1 * oArticulo.getUndCom();

                            if(plPeso){
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    piUnd = (int) Redondear(pdCan1, 0);
                                    if(plRellena){
                                        etUnd.setText(fFormataVer((float)piUnd,0));
                                    }
                                    if (oArticulo.getPesAprox() != 0) {
                                        pdCan = (float) piUnd * oArticulo.getPesAprox();
                                        pdCan = MdShared.Redondea(pdCan, piDeciCan);
                                        if(plRellena){
                                            etCan.setText(fFormataVer(pdCan,piDeciCan));
                                        }
                                    }
                                }
                            }
                            else {
                                if(plRellena){
                                    etUnd.setText(fFormataVer(pdCan1,piDeciCan));
                                }
                                fxCanI("Und");
                                //PASA A CANTIDAD
                                pdCan=pdCan1 * oArticulo.getMult();

                                if(plRellena){
                                    etCan.setText(fFormataVer(pdCan,piDeciCan));
                                    if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                        if(pdCan1==0){
                                            fxCanA("Can");
                                        }
                                        else{
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        }
                    }
                    //---------------------------------------------------
                    else{
                        fxCanA("Log");
                        pdLog=0;
                        if(MdShared.isNumerico(etLog.getText().toString().trim(), 0)){pdLog = StringTofloat(etLog.getText().toString().trim()) ;}

                        if(pdLog == 0){
                            if (!plUComFija) {
                                fxCanA("Com");
                            }
                            else{
                                fxCanA("Und");
                                fxCanI("Com");
                            }
                            pdCom=0;
                            if(MdShared.isNumerico(etCom.getText().toString().trim(), 0)){pdCom = StringTofloat(etCom.getText().toString().trim()) ;}

                            if(pdCom!=0 && !plUComFija){
                                pdCan1=pdCom * oArticulo.getUndCom();
                                if(plPeso){
                                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                                        piUnd = (int) Redondear(pdCan1, 0);
                                        if(plRellena){
                                            etUnd.setText(fFormataVer((float)piUnd,0));
                                        }
                                        if (oArticulo.getPesAprox() != 0) {
                                            pdCan = (float) piUnd * oArticulo.getPesAprox();
                                            pdCan = MdShared.Redondea(pdCan, piDeciCan);
                                            if(plRellena){
                                                etCan.setText(fFormataVer(pdCan,piDeciCan));
                                            }
                                        }
                                    }
                                }
                                else {
                                    if(plRellena){
                                        etUnd.setText(fFormataVer(pdCan1,piDeciCan));
                                    }
                                    fxCanI("Und");
                                    //PASA A CANTIDAD
                                    pdCan=pdCan1 * oArticulo.getMult();

                                    if(plRellena){
                                        etCan.setText(fFormataVer(pdCan,piDeciCan));
                                        if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                            if(pdCan1==0){
                                                fxCanA("Can");
                                            }
                                            else{
                                                fxCanI("Can");
                                            }
                                        }
                                    }
                                }
                            }
                            else{
                                if(plPeso){
                                    if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0) {
                                        piUnd=0;
                                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)){
                                            piUnd = Integer.parseInt(etUnd.getText().toString().trim());}

                                        pdCan = (float) piUnd * oArticulo.getPesAprox();
                                        pdCan = MdShared.Redondea(pdCan, piDeciCan);

                                        if(plRellena){
                                            etCan.setText(fFormataVer(pdCan,piDeciCan));
                                        }
                                    }
                                }
                                else{
                                    fxCanA("Und");
                                    pdUnd=0;
                                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)){
                                        pdUnd = StringTofloat(etUnd.getText().toString().trim().replace(",", "."));
                                    }
                                    //PASA A CANTIDAD
                                    pdCan=pdUnd * oArticulo.getMult();
                                    if(plRellena){
                                        etCan.setText(fFormataVer(pdCan,piDeciCan));
                                        if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                            if(pdUnd==0){
                                                fxCanA("Can");
                                            }
                                            else{
                                                fxCanI("Can");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else{
                            pdCan1=pdLog * oArticulo.getUndLog();

                            //Com
                            //---------------------------------------------------------------
                            if(plRellena){
                                etCom.setText(fFormataVer(pdCan1,0));
                            }
                            fxCanI("Com");
                            pdCan1=pdCan1 * oArticulo.getUndCom();
                            if(plPeso){
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    piUnd = (int) Redondear(pdCan1, 0);
                                    if(plRellena){
                                        etUnd.setText(fFormataVer((float)piUnd,0));
                                    }
                                    if (oArticulo.getPesAprox() != 0) {
                                        pdCan = (float) piUnd * oArticulo.getPesAprox();
                                        pdCan = MdShared.Redondea(pdCan, piDeciCan);
                                        if(plRellena){
                                            etCan.setText(fFormataVer(pdCan,piDeciCan));
                                        }
                                    }
                                }
                            }
                            else {
                                if(plRellena){
                                    etUnd.setText(fFormataVer(pdCan1,piDeciCan));
                                }
                                fxCanI("Und");
                                //PASA A CANTIDAD
                                pdCan=pdCan1 * oArticulo.getMult();

                                if(plRellena){
                                    etCan.setText(fFormataVer(pdCan,piDeciCan));
                                    if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                        if(pdCan1==0){
                                            fxCanA("Can");
                                        }
                                        else{
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            //---------------------------------------------------------------------------------
            else{

                //LOG
                //---------------------------------------------------
                if(etLog.getVisibility()==View.VISIBLE){

                    pdLog=0;
                    if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                        pdLog=StringTofloat(etLog.getText().toString().trim()) ;
                    }

                    // With Alm hidden, a nonzero Log is the top source.
                    if(pdLog != 0){
                        pdCan1=pdLog * oArticulo.getUndLog();

                        //Com
                        //---------------------------------------------------------------
                        if(plRellena){
                            etCom.setText(fFormataVer(pdCan1,0));
                        }
                        fxCanI("Com");
                        pdCan1=pdCan1 * oArticulo.getUndCom();

                        if(plPeso){
                            if (oArticulo.getGEsUnd().trim().equals("1")) {
                                piUnd = (int) Redondear(pdCan1, 0);
                                if(plRellena){
                                    etUnd.setText(fFormataVer((float)piUnd,0));
                                }
                                if (oArticulo.getPesAprox() != 0) {
                                    pdCan = (float) piUnd * oArticulo.getPesAprox();
                                    pdCan = MdShared.Redondea(pdCan, piDeciCan);
                                    if(plRellena){
                                        etCan.setText(fFormataVer(pdCan,piDeciCan));
                                    }
                                }
                            }
                        }
                        else {
                            if(plRellena){
                                etUnd.setText(fFormataVer(pdCan1,piDeciCan));
                            }
                            fxCanI("Und");
                            //PASA A CANTIDAD
                            pdCan=pdCan1 * oArticulo.getMult();

                            if(plRellena){
                                etCan.setText(fFormataVer(pdCan,piDeciCan));
                                if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                    fxCanI("Can");
                                }
                            }
                        }
                    }
                    else{
                        if (!plUComFija) {
                            fxCanA("Com");
                        }
                        else{
                            fxCanA("Und");
                            fxCanI("Com");
                        }
                        pdCom=0;
                        if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                            pdCom = StringTofloat(etCom.getText().toString().trim());
                        }

                        // As in the Alm paths, a fixed purchase unit makes the typed Com
                        // irrelevant.
                        if(pdCom!=0 && !plUComFija){
                            pdCan1=pdCom * oArticulo.getUndCom();
                            if(plPeso){
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    piUnd = (int) Redondear(pdCan1, 0);
                                    if(plRellena){
                                        etUnd.setText(fFormataVer((float)piUnd,0));
                                    }
                                    if (oArticulo.getPesAprox() != 0) {
                                        pdCan = (float) piUnd * oArticulo.getPesAprox();
                                        pdCan = MdShared.Redondea(pdCan, piDeciCan);
                                        if(plRellena){
                                            etCan.setText(fFormataVer(pdCan,piDeciCan));
                                        }
                                    }
                                }
                            }
                            else{
                                if(plRellena){
                                    etUnd.setText(fFormataVer(pdCan1,piDeciCan));
                                }
                                fxCanI("Und");
                                //PASA A CANTIDAD
                                pdCan=pdCan1 * oArticulo.getMult();

                                if(plRellena){
                                    etCan.setText(fFormataVer(pdCan,piDeciCan));
                                    if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                        if(pdCan1==0){
                                            fxCanA("Can");
                                        }
                                        else{
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        }
                        else{
                            //Calculamos cantidad a partir de las unidades
                            //----------------------------------------------------------------
                            if(plPeso){
                                if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0) {
                                    piUnd=0;
                                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)){
                                        piUnd=Integer.parseInt(etUnd.getText().toString().trim()) ;}

                                    pdCan = (float) piUnd * oArticulo.getPesAprox();
                                    pdCan = MdShared.Redondea(pdCan, piDeciCan);

                                    if(plRellena){
                                        etCan.setText(fFormataVer(pdCan,piDeciCan));
                                    }
                                }
                            }
                            else{
                                fxCanA("Und");
                                pdUnd=0;
                                if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)){
                                    pdUnd = StringTofloat(etUnd.getText().toString().trim()) ;}
                                //PASA A CANTIDAD
                                pdCan=pdUnd * oArticulo.getMult();

                                if(plRellena) {
                                    etCan.setText(fFormataVer(pdCan, piDeciCan));
                                    if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                        if(pdUnd==0){
                                            fxCanA("Can");
                                        }
                                        else{
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                //UND
                //------------------------------------------------------
                else if (etCom.getVisibility() != View.VISIBLE) {
                    // With Alm and Log hidden and Com hidden as well, Und is the only source.
                    fxCanA("Und");

                    pdUnd=0;
                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan) && plRellena){
                        pdUnd = StringTofloat(etUnd.getText().toString().trim()) ;}

                    //PASA A CANTIDAD
                    pdCan= pdUnd * oArticulo.getMult();
                    // Weight articles keep the Can the user typed, because here it is not derived
                    // from units.
                    if(plRellena && !plPeso) {
                        etCan.setText(fFormataVer(pdCan, piDeciCan));
                    }
                }
                //COM
                //------------------------------------------------------
                else {
                    pdCom=0;
                    if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                        pdCom=StringTofloat(etCom.getText().toString().trim());
                    }
                    if (pdCom != 0) {
                        pdCan1 = pdCom * oArticulo.getUndCom();

                        if(plPeso){
                            if (oArticulo.getGEsUnd().trim().equals("1")) {
                                piUnd = (int) Redondear(pdCan1, 0);
                                if(plRellena){
                                    etUnd.setText(fFormataVer((float)piUnd,0));
                                }
                                if (oArticulo.getPesAprox() != 0) {
                                    pdCan = (float) piUnd * oArticulo.getPesAprox();
                                    pdCan = MdShared.Redondea(pdCan, piDeciCan);
                                    if(plRellena) {
                                        etCan.setText(fFormataVer(pdCan, piDeciCan));
                                    }
                                }
                            }
                        }else{
                            if(plRellena) {
                                etUnd.setText(fFormataVer(pdCan1, piDeciCan));
                            }
                            fxCanI("Und");
                            //PASA A CANTIDAD
                            pdCan=pdCan1 * oArticulo.getMult();

                            if(plRellena){
                                etCan.setText(fFormataVer(pdCan,piDeciCan));
                                if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                    fxCanI("Can");
                                }
                            }
                        }
                    }
                    else{
                        if(plPeso){
                            if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0) {
                                piUnd=0;
                                if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)){
                                    piUnd=Integer.parseInt(etUnd.getText().toString().trim()) ;
                                }
                                pdCan = (float) piUnd * oArticulo.getPesAprox();
                                pdCan = MdShared.Redondea(pdCan, piDeciCan);

                                if(plRellena){
                                    etCan.setText(fFormataVer(pdCan,piDeciCan));
                                }
                            }
                        }
                        else{
                            fxCanA("Und");
                            pdUnd=0;
                            if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)){
                                pdUnd = StringTofloat(etUnd.getText().toString().trim()) ;
                            }
                            //PASA A CANTIDAD
                            pdCan=pdUnd * oArticulo.getMult();

                            if(plRellena){
                                etCan.setText(fFormataVer(pdCan,piDeciCan));
                                if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                    if(pdUnd==0){
                                        fxCanA("Can");
                                    }
                                    else{
                                        fxCanI("Can");
                                    }
                                }
                            }
                        }
                    }
                }
            }
            //Aqui verificar si calculamos tamanyo para mostrarlo
            //------------------------------------------------------------------------
            fxTamC(oArticulo.getTipArt(),oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
            // pdTamC is read right after fxTamC, which is called with the article's type, size,
            // multiplier and consumption unit. A factor of 1 or a zero quantity leaves the label
            // empty.
            if( (pdTamC==1) || (pdCan==0) )
            {pcCan2="";}
            else{
                // Example: pdCan 12 and pdTamC 0.5 show 6 followed by the measure label of the
                // article.
                pcCan2=fFormataVer(pdCan * pdTamC,piDeciCan).trim() + " " + fxLabCan(oArticulo.getMed().trim(),true);}

            lblCan.setText(pcCan2);

            //motivo de la devolucion
            //---------------------------------
            pdCan1=fxDiCan();
            //Segun el tipo de documento y el signo de la cantidad se muestra el motivo
            //-------------------------------------------------------------------------
            if(  ((pcTipoDocu.trim().equals("D")) && (pdCan1 >= 0)) ||
                    ((pcTipoDocu.trim().equals("V")) && (pdCan1 < 0))
                    ){
                // Defaults are applied only when the spinner goes from hidden to visible. Later
                // recalculations therefore keep the reason the user picked.
                if(spmotivo.getVisibility()==View.GONE){
                    spmotivo.setVisibility(View.VISIBLE);

                    //Si tenemos permiso para cambiar Precio
                    //--------------------------------------
                    if(pcUsuVAR.substring(32, 33).trim().equals("1")) {
                        etPrec.setFocusableInTouchMode(true);
                        etPrec.setFocusable(true);
                        etPrec.setEnabled(true);
                    }
                    if(oGeneral.getVarios()!=null){
                        // Character 2 of Varios picks the default reason. Letters other than R, C,
                        // D, O and S leave the selection unchanged. The labels must match the
                        // adapter entries exactly for getPosition to find them.
                        if(oGeneral.getVarios().substring(2, 3).trim().equals("R")){
                            spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
                        }
                        if(oGeneral.getVarios().substring(2, 3).trim().equals("C")){
                            spmotivo.setSelection(MotivoAdapter.getPosition("Caducado"));
                        }
                        if(oGeneral.getVarios().substring(2, 3).trim().equals("D")){
                            spmotivo.setSelection(MotivoAdapter.getPosition("Deteriorado"));
                        }
                        if(oGeneral.getVarios().substring(2, 3).trim().equals("O")){
                            spmotivo.setSelection(MotivoAdapter.getPosition("Otros Motivos"));
                        }
                        if(oGeneral.getVarios().substring(2, 3).trim().equals("S")){
                            spmotivo.setSelection(MotivoAdapter.getPosition("Seleccionar"));
                        }
                    }
                    else{
                        // With no Varios string, the default reason is "Recuperable".
                        spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
                    }
                }
            }
            else{
                // A hidden spinner is always reset to "Recuperable", so it never carries another
                // reason.
                spmotivo.setVisibility(View.GONE);
                spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));

                // On an order the lot widgets are hidden together with the reason. The block below
                // may show them again.
                if (pcDocDoc.trim().equals("Pedido")) {
                    lblNomLote.setVisibility(View.GONE);
                    etLote.setVisibility(View.GONE);
                    btnTRZ.setVisibility(View.GONE);
                }
            }
            //Aqui debemos ver si hay que informar del LOTE
                //Si articulo tiene TRAZABILIDAD
                //y configurado para referencias
                //y pedido
                //segun el tipo de documento y el signo de la cantidad
            //--------------------------------------------------------------
            if ( (pcTipoTRZ.trim().equals("1"))
                    && (oArticulo.getTrz().trim().equals("1"))
                    && (pcDocDoc.trim().equals("Pedido"))
                    ){
                // Unlike the reason rule, a zero quantity on a "D" document does not show the lot.
                // Only a strictly positive one does.
                if (((pcTipoDocu.trim().equals("D")) && (pdCan1>0)) ||
                        ((pcTipoDocu.trim().equals("V")) && (pdCan1<0)) ){
                    lblNomLote.setVisibility(View.VISIBLE);
                    etLote.setVisibility(View.VISIBLE);
                    btnTRZ.setVisibility(View.VISIBLE);
                    // Without pcModi "1" the lot field stays visible, but the lot button is
                    // disabled and hidden.
                    if(!pcModi.trim().equals("1")){
                        btnTRZ.setEnabled(false);
                        btnTRZ.setVisibility(View.GONE);
                    }

                }
                else{
                        if (pcDocDoc.trim().equals("Pedido")) {
                            lblNomLote.setVisibility(View.GONE);
                            etLote.setVisibility(View.GONE);
                            btnTRZ.setVisibility(View.GONE);
                        }
                }
            }

            // Guardamos los valores actuales de los campos
            pcYaAlm=etAlm.getText().toString();
            pcYaBas=etBas.getText().toString();
            pcYaLog=etLog.getText().toString();
            pcYaCom=etCom.getText().toString();
            pcYaUnd=etUnd.getText().toString();
            pcYaCan=etCan.getText().toString();

        }
        catch (Exception e){
            // Every failure lands here, including a flag string too short for its substring or a
            // unit text that parseInt rejects. Fields already written keep their new text.
            Toast.makeText(getActivity(), "fxCan() " + e.getMessage(), Toast.LENGTH_LONG).show();}


    }
    private EditText etBas,etAlm,etLog,etCom,etUnd,etCan,etTara,etNeto,etCanTot,etPrec,etDto,etLote;
    public boolean plBarras,plYabtnTrz=false,plDtoMercancia=false;


    /**
     * Enables the field named by the key ("Bas", "Log", "Com", "Und" or "Can") for touch focus.
     * Any other key does nothing. On an exception plYabtnTrz is cleared.
     */
    private void fxCanA(String lcPonFoco){
        try {
            if (lcPonFoco.trim().equals("Bas")){
                etBas.setFocusableInTouchMode(true);
                etBas.setFocusable(true);
                etBas.setEnabled(true);
            }
            if (lcPonFoco.trim().equals("Log")){
                etLog.setEnabled(true);
                etLog.setFocusableInTouchMode(true);
                etLog.setFocusable(true);
            }
            if (lcPonFoco.trim().equals("Com")){
                etCom.setFocusableInTouchMode(true);
                etCom.setFocusable(true);
                etCom.setEnabled(true);
            }
            if (lcPonFoco.trim().equals("Und")){
                etUnd.setFocusableInTouchMode(true);
                etUnd.setFocusable(true);
                etUnd.setEnabled(true);
            }
            if (lcPonFoco.trim().equals("Can")){
                etCan.setFocusableInTouchMode(true);
                etCan.setFocusable(true);
                etCan.setEnabled(true);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),"fxCanA() "  + e.getMessage(), Toast.LENGTH_LONG).show();
            plYabtnTrz=false;
        }
    }


    /**
     * The reverse of fxCanA: only an enabled field is changed. "Alm" is not handled by either
     * method.
     */
    private void fxCanI(String lcPonFoco){
        try {
            if (lcPonFoco.trim().equals("Bas")){
                if (etBas.isEnabled()) {
                    etBas.setEnabled(false);
                    etBas.setFocusableInTouchMode(false);
                    etBas.setFocusable(false);
                }
            }
            if (lcPonFoco.trim().equals("Log")){
                if (etLog.isEnabled()) {
                    etLog.setEnabled(false);
                    etLog.setFocusableInTouchMode(false);
                    etLog.setFocusable(false);
                }
            }
            if (lcPonFoco.trim().equals("Com")){
                if (etCom.isEnabled()) {
                    etCom.setEnabled(false);
                    etCom.setFocusableInTouchMode(false);
                    etCom.setFocusable(false);
                }
            }
            if (lcPonFoco.trim().equals("Und")){
                if (etUnd.isEnabled()) {
                    etUnd.setEnabled(false);
                    etUnd.setFocusableInTouchMode(false);
                    etUnd.setFocusable(false);
                }
            }
            if (lcPonFoco.trim().equals("Can")){
                if (etCan.isEnabled()) {
                    etCan.setEnabled(false);
                    etCan.setFocusableInTouchMode(false);
                    etCan.setFocusable(false);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),"fxCanI() "  + e.getMessage(), Toast.LENGTH_LONG).show();
            plYabtnTrz=false;
        }
    }


    private String NombreAgru(int piAgru){
        String lcNombre="";
        try {
            Cursor cur;
            String query ="";
            Reabre();
            int liCodigo=0;
            lcNombre="";

            if (piAgru == 3){
                lcNombre="Und.Alm";
                // The article's grouping code takes precedence, and the general one is used only
                // when the article's is 0. If no row matches, the default label stays. With
                // several rows, the last one read wins.
                if (oArticulo.getAgAlm() != 0 || oGeneral.getAgAlm() != 0){
                    liCodigo=oArticulo.getAgAlm();
                    if (liCodigo == 0){
                        liCodigo=oGeneral.getAgAlm();
                    }
                    query="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+ liCodigo;
                    cur = db.rawQuery(query, null);
                    if (cur.moveToFirst()) {
                        do {
                            lcNombre = cur.getString(0);
                        } while (cur.moveToNext()) ;
                    }
                    cur.close();
                }
            }

            if (piAgru == 4){
                lcNombre="Und.Bas";
                if (oArticulo.getAgBas() != 0 || oGeneral.getAgBas() != 0){
                    liCodigo=oArticulo.getAgBas();
                    if (liCodigo == 0){
                        liCodigo=oGeneral.getAgBas();
                    }
                    query="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+ liCodigo;
                    cur = db.rawQuery(query, null);
                    if (cur.moveToFirst()) {
                        do {
                            lcNombre = cur.getString(0);
                        } while (cur.moveToNext()) ;
                    }
                    cur.close();
                }
            }

            if (piAgru == 5){
                lcNombre="Und.Log";
                if (oArticulo.getAgLog() != 0 || oGeneral.getAgLog() != 0){
                    liCodigo=oArticulo.getAgLog();
                    if (liCodigo == 0){
                        liCodigo=oGeneral.getAgLog();
                    }
                    query="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+ liCodigo;
                    cur = db.rawQuery(query, null);
                    if (cur.moveToFirst()) {
                        do {
                            lcNombre = cur.getString(0);
                        } while (cur.moveToNext()) ;
                    }
                    cur.close();
                }
            }

            if (piAgru == 6){
                lcNombre="Und.Com";
                if (oArticulo.getAgCom() != 0 || oGeneral.getAgCom() != 0){
                    liCodigo=oArticulo.getAgCom();
                    if (liCodigo == 0){
                        liCodigo=oGeneral.getAgCom();
                    }
                    query="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+ liCodigo;
                    cur = db.rawQuery(query, null);
                    if (cur.moveToFirst()) {
                        do {
                            lcNombre = cur.getString(0);
                        } while (cur.moveToNext()) ;
                    }
                    cur.close();
                }
            }

            if (piAgru == 7){
                lcNombre="Und.Csm";
                if (oArticulo.getAgCsm() != 0 || oGeneral.getAgCsm() != 0){
                    liCodigo=oArticulo.getAgCsm();
                    if (liCodigo == 0){
                        liCodigo=oGeneral.getAgCsm();
                    }
                    query="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+ liCodigo;
                    cur = db.rawQuery(query, null);
                    if (cur.moveToFirst()) {
                        do {
                            lcNombre = cur.getString(0);
                        } while (cur.moveToNext()) ;
                    }
                    cur.close();
                }
            }

            // Code 8 gives the singular measure label for article type "2", or when pdTamC is 1. A
            // code other than 3 to 8 returns "".
            if (piAgru == 8){
                lcNombre="Cantidad";
                if (oArticulo.getTipArt().trim().equals("2") || pdTamC == 1){
                    lcNombre=fxLabCan(oArticulo.getMed(),false);
                }
            }

        } catch (Exception e) {
            Toast.makeText(getActivity(),"NombreAgru() "  + e.getMessage(), Toast.LENGTH_LONG).show();
            lcNombre="";
        }
        return lcNombre;
    }


    private float fxDiCan(){
        float fCanTek=0;
        try {
            // For weighed goods outside a "Pedido" document, the quantity comes from the net field
            // while etTara is visible (0 is View.VISIBLE), otherwise from the total field. Every
            // other case reads etCan. Non-numeric text leaves the result at 0.
            if (plPeso && !pcDocDoc.trim().equals("Pedido")) {
                if (etTara.getVisibility() == View.VISIBLE) {
                    if (MdShared.isNumerico(etNeto.getText().toString().trim(), piDeciCan)) {
                        fCanTek = StringTofloat(etNeto.getText().toString().trim());
                    }
                } else {
                    if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) {
                        fCanTek = StringTofloat(etCanTot.getText().toString().trim());
                    }
                }
            } else {
                if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                    fCanTek = StringTofloat(etCan.getText().toString().trim());
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),"fxDiCan() "  + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return fCanTek;
    }


    /**
     * Sets pdTamU and pdTamC. Example: pdTamUC 12 with pdFactorConv 4 gives pdTamU 12 and pdTamC
     * 3.
     */
    private void fxTamC(String pcMedida, float pdTamUC, float pdFactorConv, float pdTamUSm){
        try {
            pdTamU=pdTamUC;
            if (pdTamU <= 0){
                pdTamU=1;
            }
            float pdFac=pdFactorConv;
            // A zero factor becomes 1 so the division below cannot fail.
            if (pdFactorConv == 0 || pcMedida.trim().equals("2")){
                pdFac=1;
            }
            pdTamC=pdTamU/pdFac;
            if (pdTamC <= 0){
                pdTamC=1;
            }
            // Measure "2" overrides everything computed above: both sizes are forced to 1.
            if (pcMedida.trim().equals("2")){
                pdTamU=1;
                pdTamC=1;
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),"fxTamC() "  + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    private String fxLabCan(String lcMed,boolean plPlural){
        String lcLabel="";
        try {
            int liMed =0;
            if (MdShared.isNumerico(lcMed,0)){
                liMed=Integer.parseInt(lcMed.trim());
            }
            lcLabel="Unidades";
            if (plPlural) {
                // Non-numeric measure text counts as 0. Code 0, code 6 and unknown codes get the
                // default label. Placing default before case 11 does not change matching, so 11
                // still gets its own label.
                switch (liMed){
                    case 1:
                        lcLabel="Kgms";
                        break;
                    case 2:
                        lcLabel="Ltrs";
                        break;
                    case 3:
                        lcLabel="Mtrs";
                        break;
                    case 4:
                        lcLabel="Mtrs2";
                        break;
                    case 5:
                        lcLabel="Mtrs3";
                        break;
                    case 7:
                        lcLabel="Docs";
                        break;
                    case 8:
                        lcLabel="U100g";
                        break;
                    case 9:
                        lcLabel="U100ml";
                        break;
                    case 10:
                        lcLabel="Lvds";
                        break;
                    default:
                        lcLabel="Unds";
                        break;
                    case 11:
                        lcLabel="Tnms";
                        break;

                }
            } else {
                switch (liMed){
                    case 1:
                        lcLabel="Kgms";
                        break;
                    case 2:
                        lcLabel="Litrs";
                        break;
                    case 3:
                        lcLabel="Metrs";
                        break;
                    case 4:
                        lcLabel="Metrs2";
                        break;
                    case 5:
                        lcLabel="Metrs3";
                        break;
                    case 7:
                        lcLabel="Docenas";
                        break;
                    case 8:
                        lcLabel="Und.100g";
                        break;
                    case 9:
                        lcLabel="Und.100ml";
                        break;
                    case 10:
                        lcLabel="Lavados";
                        break;
                    default:
                        lcLabel="Unidades";
                        break;
                    case 11:
                        lcLabel="Toneladas";
                        break;

                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),"fxLabCan() "  + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lcLabel;
    }


    /**
     * Returns true only if every check passes. Each later check can only clear the flag, never set
     * it again.
     */
    private boolean SiFinLinea(){
        boolean lbFin=false;
        try {
            lbFin=true;
            // pcUsuFUN needs at least 9 characters. A shorter string throws, and the catch returns
            // false.
            if (pcUsuFUN.substring(8,9).trim().equals("1")){
                lbFin=false;
            }
            if (!pcTipoTRZ.trim().equals("1")){ //No Trazabilidad.
                lbFin=false;
            }else{
                // A traced article with an empty lot field cannot end the line yet.
                if (oArticulo.getTrz().trim().equals("1") && etLote.getText().toString().trim().equals("")){ //Solicitar lote
                    lbFin=false;
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),"SiFinLinea() "  + e.getMessage(), Toast.LENGTH_LONG).show();
            lbFin=false;
        }
        return lbFin;
    }


    private void TestPrecio(){
        try {
            float fPrec=0,fPrec2=0;

            if (MdShared.isNumerico(etPrec.getText().toString().trim(), piDeciPre)){
                fPrec=StringTofloat(etPrec.getText().toString());
                // A negative price, a price above 999999.99, or non-numeric text is reported and
                // replaced by the BuscaTarifa price.
                if (fPrec < 0 || fPrec > 999999.99){
                    Aviso("Precio erroneo");
                    fPrec2=BuscaTarifa();
                    fPrec=fPrec2;
                }
            }else{
                Aviso("Precio erroneo");
                fPrec2=BuscaTarifa();
                fPrec=fPrec2;
            }
            etPrec.setText(fFormataVer(fPrec,piDeciPre));
            // The line is recalculated only after a real edit. The flag is cleared so the next
            // check does not repeat it.
            if (plModPre){
                fxImpLin();
                fxMiraCOP();
                plModPre=false;
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),"TestPrecio() "  + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    private void TestDto(){
        try {
            float fPrec=0;
            if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto)){
                fPrec=StringTofloat(etDto.getText().toString());
                // In percentage modes only values above 100 are reset to 0. In amount mode the
                // allowed range is -9999.99 to 9999.99. Non-numeric text always becomes 0.
                if (btnDto.getText().equals("Dto(%)") || btnDto.getText().equals("Prom.%")){
                    if (fPrec > 100){
                        fPrec=0;
                    }
                }else{
                    if (fPrec < -9999.99 || fPrec > 9999.99){
                        fPrec=0;
                    }
                }
            }else{
                fPrec=0;
            }
            etDto.setText(fFormataVer(fPrec,piDeciDto));
            if (plModDto){
                fxImpLin();
                fxMiraCOP();
                plModDto=false;
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),"TestDto() "  + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    private void fxImpLin(){
        float fCant=0;
        try {
            fCant=fxDiCan();
            // Only offer types 10 and 12 with a nonzero pdOfPor use the quantity-scaled offer
            // price.
            if (piOfTip == 10 || piOfTip == 12) {
                if (pdOfPor != 0){
                    // Runs before the offer result is recomputed, so the fields are compared with
                    // the previous pdOfPreRES and pdOfDesRES.
                    fxMiraCOP();
                    // pLeeCanPreOfe10 reports back through piApl10 and pdPre10, so both are
                    // cleared first. Otherwise a value from an earlier call would survive when
                    // nothing is found.
                    piApl10=0;
                    pdPre10=0;
                    pLeeCanPreOfe10(pdOfPor,fCant);
                    // pdPre10 still 0 means the scaled lookup gave nothing. The line then falls
                    // back to the tariff price with no discount, or to the coefficient result when
                    // a coefficient applies and is checked.
                    if (pdPre10 == 0){
                        pdOfPreRES=BuscaTarifa();
                        pdOfDesRES=0;
                        pcOfTipRES="%";
                        if (!pcCECla.trim().equals("") && chkCoe.isChecked()){
                            if (piApl10 != 3){
                                // With "0" at index 8 of pcGenFun, the adjusted coefficient price
                                // pdCoePreAJU replaces the tariff. Mode 3 is excluded because it
                                // supplies its own net price.
                                if (pcGenFun.substring(8,9).equals("0")){
                                    pdOfPreRES=pdCoePreAJU;
                                }
                            }
                            pdOfPreRES=MdShared.Redondea(pdOfPreRES,piDeciPre);
                            pcOfTipRES=pcCoeTipRES;
                            pdOfDesRES=pdCoeDesRES;
                        }
                    }else{
                        float fPrec10=BuscaTarifa();
                        if (!pcCECla.trim().equals("") && chkCoe.isChecked()){
                            fPrec10=pdCoePreRES;
                            if (piApl10 != 3){
                                if (pcGenFun.substring(8,9).equals("0")){
                                    fPrec10=pdCoePreAJU;
                                }
                            }
                        }
                        // piApl10 1 applies pdPre10 as a percentage discount, 2 as an amount
                        // discount ("I"), and 3 as the net price with no discount. Any other value
                        // leaves the offer result unchanged.
                        if (piApl10 == 1){
                            pdOfPreRES=fPrec10;
                            pdOfPreRES=MdShared.Redondea(pdOfPreRES,piDeciPre);
                            pcOfTipRES="%";
                            pdOfDesRES=pdPre10;
                        }
                        if (piApl10 == 2){
                            pdOfPreRES=fPrec10;
                            pdOfPreRES=MdShared.Redondea(pdOfPreRES,piDeciPre);
                            pcOfTipRES="I";
                            pdOfDesRES=pdPre10;
                        }
                        if (piApl10 == 3){
                            pdOfPreRES=pdPre10;
                            pdOfPreRES=MdShared.Redondea(pdOfPreRES,piDeciPre);
                            pcOfTipRES="%";
                            pdOfDesRES=0;
                        }
                    }
                    // The computed offer only reaches the screen while the offer box is checked.
                    // Otherwise it is kept just for the fxMiraCOP comparison.
                    if (chkOfe.isChecked()){
                        etPrec.setText(fFormataVer(pdOfPreRES,piDeciPre));
                        if (pcOfTipRES.trim().equals("%")){
                            btnDto.setText("Dto(%)");
                        }else{
                            btnDto.setText("Dto(I)");
                        }
                        etDto.setText(fFormataVer(pdOfDesRES,piDeciDto));
                    }
                }
            }
            // CalcImporte runs whenever plDtoMercancia is set, whatever the offer type.
            if (plDtoMercancia){
                CalcImporte();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),"fxImpLin() "  + e.getMessage(), Toast.LENGTH_LONG).show();
            plYabtnTrz=false;
        }
    }


    private void fxMiraCOP(){
        try {
            // Any nonzero piProm hides and unchecks all three price sources (price, offer,
            // coefficient).
            if (piProm == 0){
                //Hay precio, coeficiente o descuento comercial?.
                if (pcPreCla.trim().equals("")){
                    chkPre.setChecked(false);
                    chkPre.setVisibility(View.GONE);
                    btnPrE.setVisibility(View.GONE);
                }
                else{
                    chkPre.setVisibility(View.VISIBLE);
                    btnPrE.setVisibility(View.VISIBLE);
                    // chkPre is only ever disabled here, never re-enabled. Enabling it is left to
                    // whatever set it up.
                    if (!pcGesCAM.substring(4,5).trim().equals("1")){
                        chkPre.setEnabled(false);
                    }
                    if (pcShLicencia.trim().equals("MOR")){
                        chkPre.setVisibility(View.GONE);
                        btnPrE.setVisibility(View.GONE);
                    }
                }
                if (pcOfCla.trim().equals("")){
                    chkOfe.setChecked(false);
                    chkOfe.setVisibility(View.GONE);
                    btnOfe.setVisibility(View.GONE);
                }else{
                    if (MdShared.isNumerico(etPrec.getText().toString().trim(),piDeciPre))
                    {
                        pdOfPreRES=MdShared.Redondea(pdOfPreRES,piDeciPre);
                        // Exact float comparison after rounding to piDeciPre decimals. Any
                        // difference between the field and the offer result unchecks the offer.
                        if (StringTofloat(etPrec.getText().toString()) != pdOfPreRES)
                        {
                            chkOfe.setChecked(false);
                        }
                    }
                    if (MdShared.isNumerico(etDto.getText().toString().trim(),piDeciDto))
                    {
                        pdOfDesRES=MdShared.Redondea(pdOfDesRES,piDeciPre);
                        if (StringTofloat(etDto.getText().toString()) != pdOfDesRES)
                        {
                            chkOfe.setChecked(false);
                        }
                    }
                    if (btnDto.getText().equals("Dto(%)"))
                    {
                        if (!pcOfTipRES.trim().equals("%"))
                        {
                            chkOfe.setChecked(false);
                        }
                    }
                }
                // This runs after the offer block on purpose: it reads chkOfe as that block just
                // left it.
                if (pcCECla.trim().equals(""))
                {
                    chkCoe.setChecked(false);
                    chkCoe.setVisibility(View.GONE);
                    btnCoe.setVisibility(View.GONE);
                }
                else
                {
                    if (!pcOfCla.trim().equals("") && chkOfe.isChecked()){//Hay oferta comercial.
                        // Offer types 1, 6 and 12 always hide the coefficient, and types 4, 8 and
                        // 10 hide it only when pcGenFun has "1" at index 8. The early return skips
                        // the price and discount comparisons below.
                        if (piOfTip == 1 || piOfTip == 6 || piOfTip == 12 || ((piOfTip  == 4 || piOfTip  == 8 || piOfTip  == 10) && pcGenFun.substring(8,9).trim().equals("1"))){
                            chkCoe.setChecked(false);
                            chkCoe.setVisibility(View.GONE);
                            btnCoe.setVisibility(View.GONE);
                            return;
                        }
                    }
                    chkCoe.setVisibility(View.VISIBLE);
                    btnCoe.setVisibility(View.VISIBLE);
                    if (pcOfCla.trim().equals("") || !chkOfe.isChecked() || chkOfe.getVisibility() == View.GONE){
                        //No hay oferta comercial, no está marcada u oculta: se comprueba que coincidan Prec. y Dto.
                        if (MdShared.isNumerico(etPrec.getText().toString().trim(),piDeciPre))
                        {
                            if (StringTofloat(etPrec.getText().toString()) != pdCoePreRES)
                            {
                                chkCoe.setChecked(false);
                            }
                        }

                        if (MdShared.isNumerico(etDto.getText().toString().trim(),piDeciDto))
                        {
                            if (StringTofloat(etDto.getText().toString()) != pdCoeDesRES)
                            {
                                chkCoe.setChecked(false);
                            }
                        }

                    }

                }
            }
            else{
                chkPre.setChecked(false);
                chkPre.setVisibility(View.GONE);
                btnPrE.setVisibility(View.GONE);
                chkOfe.setChecked(false);
                chkOfe.setVisibility(View.GONE);
                btnOfe.setVisibility(View.GONE);
                chkCoe.setChecked(false);
                chkCoe.setVisibility(View.GONE);
                btnCoe.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),"fxMiraCOP() "  + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Sets the initial focus. After a barcode read, the scanned unit is prefilled into its field.
     */
    private void EnviaOjo(){
        try {
            int liVeAgru=0; //1-Und,2-Com,3-Log,4-Alm.
            boolean plFin=false;
            // For article type "2", the scanned quantity from oTmpONE is used only when it is
            // nonzero. Focus goes to etCan either way.
            if (oArticulo.getTipArt().trim().equals("2")){
                if (plBarras){
                    if (oTmpONE != null){
                        if (oTmpONE.getCan() != 0){
                            etCan.setText(fFormataVer(oTmpONE.getCan(),piDeciCan));
                        }
                    }
                    etCan.requestFocus();
                    plFin=true;
                }

            }else{
                if (plBarras){
                    // The barcode grouping letter picks the field that gets 1: "U", "C", "B" or
                    // "A". The field is filled only if it is visible, so a hidden field leaves
                    // liVeAgru at 0.
                    if (pcAgruBarras.trim().equals("U")){
                        if (etUnd.getVisibility()==View.VISIBLE){
                            etUnd.setText(fFormataVer(1,piDeciCan));
                            liVeAgru=1;
                        }
                    }

                    if (pcAgruBarras.trim().equals("C")){
                        if (etCom.getVisibility()==View.VISIBLE){
                            etCom.setText(fFormataVer(1,0));
                            liVeAgru=2;
                        }
                    }

                    if (pcAgruBarras.trim().equals("B")){
                        if (etLog.getVisibility()==View.VISIBLE){
                            etLog.setText(fFormataVer(1,0));
                            liVeAgru=3;
                        }
                    }

                    if (pcAgruBarras.trim().equals("A")){
                        if (etAlm.getVisibility()==View.VISIBLE){
                            etAlm.setText(fFormataVer(1,0));
                            liVeAgru=4;
                        }
                    }

                    fxCan(true);
                }
            }

            if (liVeAgru != 0){
                if (liVeAgru == 1){
                    etUnd.requestFocus();
                }
                if (liVeAgru == 2){
                    etCom.requestFocus();
                }
                if (liVeAgru == 3){
                    etLog.requestFocus();
                }
                if (liVeAgru == 4){
                    etAlm.requestFocus();
                }
                plFin=true;
            }

            // Without a barcode target, focus goes to the first field that is both visible and
            // enabled, in the order Alm, Bas, Log, Com, Und, Can.
            if (!plFin) {
                if (etAlm.getVisibility()==View.VISIBLE && etAlm.isEnabled()){
                    etAlm.requestFocus();
                }else if (etBas.getVisibility()==View.VISIBLE && etBas.isEnabled()){
                    etBas.requestFocus();
                }else if (etLog.getVisibility()==View.VISIBLE && etLog.isEnabled()){
                    etLog.requestFocus();
                }else if (etCom.getVisibility()==View.VISIBLE && etCom.isEnabled()){
                    etCom.requestFocus();
                }else if (etUnd.getVisibility()==View.VISIBLE && etUnd.isEnabled()){
                    etUnd.requestFocus();
                }else if (etCan.getVisibility()==View.VISIBLE && etCan.isEnabled()){
                    etCan.requestFocus();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),"EnviaOjo() "  + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }
	private EditText etWWPrecio;
	private EditText etWWII;

	/**
	 * Moves focus to the next visible, enabled field after piFoco, wrapping from 11 back to 3.
	 * Example: piFoco 8 with lote shown goes to 9; piFoco 11 goes to 3.
	 */
	private void EnviaFocoNext() {


		try {

			int liPos = piFoco;
			Boolean llSale = false;
			boolean llDedo = plDedo;
			// plDedo is cleared before the loop, so the price, discount, lote preference applies
			// to one call only.
			plDedo=false; // Solo se entra la 1ª vez

			// Position 2 or lower skips the search and falls through to cantidad below.
			while (liPos>2 && llSale==false) {

				liPos ++;
				if (liPos>11) {
					liPos = 3;
				}

				if (etAlm.getVisibility()==View.VISIBLE && etAlm.isEnabled() && liPos==3) {
					piFoco = 3;
					etAlm.requestFocus();
					llSale = true;
				} else if (etBas.getVisibility()==View.VISIBLE && etBas.isEnabled() && liPos==4) {
					piFoco = 4;
					etBas.requestFocus();
					llSale = true;
				} else if (etLog.getVisibility()==View.VISIBLE && etLog.isEnabled() && liPos==5) {
					piFoco = 5;
					etLog.requestFocus();
					llSale = true;
				} else if (etCom.getVisibility()==View.VISIBLE && etCom.isEnabled() && liPos==6) {
					piFoco = 6;
					etCom.requestFocus();
					llSale = true;
				} else if (etUnd.getVisibility()==View.VISIBLE && etUnd.isEnabled() && liPos==7) {
					piFoco = 7;
					etUnd.requestFocus();
					llSale = true;
				} else if (etCan.getVisibility()==View.VISIBLE && etCan.isEnabled() && liPos==8) {
					piFoco = 8;
					etCan.requestFocus();
					llSale = true;
				} else if (llDedo) {
					if (etPrec.getVisibility()==View.VISIBLE && etPrec.isEnabled()) {
						piFoco = 10;
						etPrec.requestFocus();
						llSale = true;
					} else if (etDto.getVisibility()==View.VISIBLE && etDto.isEnabled()) {
						piFoco = 11;
						etDto.requestFocus();
						llSale = true;
					} else if (etLote.getVisibility()==View.VISIBLE && etLote.isEnabled()) {
						piFoco = 9;
						etLote.requestFocus();
						llSale = true;
					}

				} else if (etLote.getVisibility()==View.VISIBLE && etLote.isEnabled() && liPos==9) {
					piFoco = 9;
					etLote.requestFocus();
					llSale = true;
				} else if (etPrec.getVisibility()==View.VISIBLE && etPrec.isEnabled() && liPos==10) {
					piFoco = 10;
					etPrec.requestFocus();
					llSale = true;
				} else if (etDto.getVisibility()==View.VISIBLE && etDto.isEnabled() && liPos==11) {
					piFoco = 11;
					etDto.requestFocus();
					llSale = true;
				}

			}

			if (llSale == false) {
				etCan.requestFocus();
			}

		} catch (Exception ex) {
			Toast.makeText(getActivity(), "EnviaFocoNext() " + ex.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Uses the same position numbers as EnviaFocoNext. Any other value, including 0 or negative,
	 * lands on cantidad.
	 */
	private void PonerFoco() {

		try {
			switch (piFoco) {
			case 3:
				etAlm.requestFocus();
				break;

			case 4:
				etBas.requestFocus();
				break;

			case 5:
				etLog.requestFocus();
				break;

			case 6:
				etCom.requestFocus();
				break;

			case 7:
				etUnd.requestFocus();
				break;

			case 8:
				etCan.requestFocus();
				break;

			case 9:
				etLote.requestFocus();
				break;

			case 10:
				etPrec.requestFocus();
				break;

			case 11:
				etDto.requestFocus();
				break;

			default:
				etCan.requestFocus();
				break;
			}

		} catch (Exception ex) {
			Toast.makeText(getActivity(), "PonerFoco() " + ex.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	private void Precios() {

		try {

			// Character 17 of the function string set to "1" switches to the tax-inclusive dialog.
			// A string shorter than 18 throws and ends in the toast.
			if (oGeneral.getFun().substring(17,18).trim().equals("1")) {	//Calculo de precio II
				DialogoII();
			} else {

				// The list only opens while the button reads exactly "Precio" after trimming.
				if (btnPrecio.getText().toString().trim().equals("Precio")) {

					// Both branches build a new dialog. plConsciente alone picks which one.
					if (customDialog==null ) {
						if (plConsciente==true) {
							DialogoPreciosListView("PRECIOS", "");
						} else {
							DialogoPrecios("PRECIOS", "");
						}
					} else {
						customDialog = null;
						if (plConsciente==true) {
							DialogoPreciosListView("PRECIOS", "");
						} else {
							DialogoPrecios("PRECIOS", "");
						}
					}

				}
			}

			
		} catch (Exception ex) {
			Toast.makeText(getActivity(), "Precios() " + ex.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}
	private Button btnAceptar;
	private Button btnOkDialogo;


	/**
	 * Shows the article's enabled tariffs, last sale, last purchase, cost and supplier price. Only
	 * sale prices that are not zero can be picked. The chosen option goes to pcOpci before
	 * PreciosII runs.
	 */
	public void DialogoPreciosListView(String pcTitu, String pcTexto) {

		ArrayList arlPrecios = new ArrayList<Combo>();

		// ------------------------
		// Configurar dialogo
		// ------------------------
		if (customDialog!=null) {
			// A previous dialog is closed first, so only one stays on screen.
			customDialog.dismiss();
		}
		customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_precios_listview);

		btnOkDialogo = (Button) customDialog.findViewById(R.id.btnAceptar);

		// Kept hidden until a selectable row is tapped, so OK always has a valid piSeleccionado.
		btnOkDialogo.setVisibility(View.GONE);

		TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitulo.setText(pcTitu);

		if (plAgeTar1==true ) {
			Combo lcCombo02 = new Combo("", "");
			lcCombo02.setCod("(Tarifa-1)");
			lcCombo02.setNom(fFormataVer(oArticulo.getTar1(), piDeciPre));
			arlPrecios.add(lcCombo02);
		}

		if (plAgeTar2==true) {
			Combo lcCombo02 = new Combo("", "");
			lcCombo02.setCod("(Tarifa-2)");
			lcCombo02.setNom(fFormataVer(oArticulo.getTar2(), piDeciPre));
			arlPrecios.add(lcCombo02);
		}

		if (plAgeTar3==true) {
			Combo lcCombo02 = new Combo("", "");
			lcCombo02.setCod("(Tarifa-3)");
			lcCombo02.setNom(fFormataVer(oArticulo.getTar3(), piDeciPre));
			arlPrecios.add(lcCombo02);
		}

		if (plAgeTar4==true) {
			Combo lcCombo02 = new Combo("", "");
			lcCombo02.setCod("(Tarifa-4)");
			lcCombo02.setNom(fFormataVer(oArticulo.getTar4(), piDeciPre));
			arlPrecios.add(lcCombo02);
		}

		if (plAgeTar5==true) {
			Combo lcCombo02 = new Combo("", "");
			lcCombo02.setCod("(Tarifa-5)");
			lcCombo02.setNom(fFormataVer(oArticulo.getTar5(), piDeciPre));
			arlPrecios.add(lcCombo02);
		}

		if (plAgeTar6==true) {
			Combo lcCombo02 = new Combo("", "");
			lcCombo02.setCod("(Tarifa-6)");
			lcCombo02.setNom(fFormataVer(oArticulo.getTar6(), piDeciPre));
			arlPrecios.add(lcCombo02);
		}

		// Ultimo precio
		Combo lcCombo03 = new Combo("", "");
		// Last sale is always listed, even when it is zero.
		lcCombo03.setCod("(Ultima Venta)");
		lcCombo03.setNom(fFormataVer(PreUltimo(), piDeciPre));
		arlPrecios.add(lcCombo03);

		if (plAgePreU==true && oArtiDat!=null) {		// Ultima compra
			lcCombo03 = new Combo("", "");
			lcCombo03.setCod("(Ultima Compra)");
			lcCombo03.setNom(fFormataVer(oArtiDat.getdPreU(), piDeciPre));
			arlPrecios.add(lcCombo03);
		}

		// Cost is never listed under the "CHC" licence.
		if (plAgePreC==true  && oArtiDat!=null && !pcShLicencia.trim().equals("CHC")) {			// Coste
			lcCombo03 = new Combo("", "");
			lcCombo03.setCod("(Coste)");
			lcCombo03.setNom(fFormataVer(oArtiDat.getdPreC(), piDeciPre));
			arlPrecios.add(lcCombo03);
		}

		// Needs pcAgeVar to have at least 43 characters, or substring throws. oArtiDat is read
		// here without the null check used above.
		if (pcAgeVar.substring(42,43).equals("1") ) {		// Precio proveedor
			lcCombo03 = new Combo("", "");
			lcCombo03.setCod("(Proveedor)");
			lcCombo03.setNom(fFormataVer(oArtiDat.getdPreP(),piDeciPre));
			arlPrecios.add(lcCombo03);
		}

		btnOkDialogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				plYaPrecio = false;
				customDialog.dismiss();

				customDialog = null;

				Combo lcCombo = (Combo) adapterLV.getItem(piSeleccionado);
				// Matched by label text, so the Cod labels set above and these checks must change
				// together. Tarifa-n gives "n" and Ultima Venta gives "7". Other rows cannot be
				// selected, so pcOpci is not set for them.
				if (lcCombo.getCod().contains("(Tarifa-1)")) {
					pcOpci = "1";
				}

				if (lcCombo.getCod().contains("(Tarifa-2)")) {
					pcOpci = "2";
				}

				if (lcCombo.getCod().contains("(Tarifa-3)")) {
					pcOpci = "3";
				}

				if (lcCombo.getCod().contains("(Tarifa-4)")) {
					pcOpci = "4";
				}

				if (lcCombo.getCod().contains("(Tarifa-5)")) {
					pcOpci = "5";
				}

				if (lcCombo.getCod().contains("(Tarifa-6)")) {
					pcOpci = "6";
				}

				if (lcCombo.getCod().contains("(Ultima Venta)")) {
					pcOpci = "7";
				}

				PreciosII();
			}
		});

		adapterLV = new ListViewPromAdapter(getActivity(), arlPrecios, true);
		lvPrecios = (ListView) customDialog.findViewById(R.id.lvPrecios);
		lvPrecios.setAdapter(adapterLV);

		// When the line price cannot be edited, prices can be viewed but not picked.
		if (etPrec.isEnabled()==false) {
			lvPrecios.setEnabled(false);
		}

		Button btcancelar = (Button) customDialog.findViewById(R.id.btncancelar);
		btcancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// "0" tells PreciosII that nothing was chosen.
				pcOpci = "0";

				customDialog.dismiss();
				customDialog = null;

				PreciosII();
				plYaPrecio = false;


			}
		});

		lvPrecios.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

				Combo lcCombo = (Combo) arlPrecios.get(position);

				// Solo se seleccionan precios de venta distintos de cero
				if (lcCombo.getCod().equalsIgnoreCase("(Proveedor)") || lcCombo.getCod().equalsIgnoreCase("(Coste)")
						|| lcCombo.getCod().equalsIgnoreCase("(Proveedor)")
						|| lcCombo.getCod().equalsIgnoreCase("(Ultima Compra)")
						|| StringTofloat(lcCombo.getNom())==0) {
				}  else {

					// Only one row is highlighted at a time. vAnterior holds the last one so its
					// colour can be restored.
					if (piSeleccionado==-1) {
						view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
						vAnterior=view;
					} else {
						vAnterior.setBackgroundColor(getResources().getColor(R.color.verdeclaro));
						vAnterior = view;
						view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
					}
					piSeleccionado = position;
					btnOkDialogo.setVisibility(View.VISIBLE);
				}

			}
		});



		customDialog.show();

	}

	/**
	 * Two linked fields: a net price and a tax-inclusive amount. Enter in either one fills the
	 * other through CalculaPreGas. Si copies the net price into the line.
	 */
	public void DialogoII() {

		// ------------------------
		// Configurar dialogo
		// ------------------------
		customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_cantidad);
		TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitu);
		TextView tvTitu2 = (TextView) customDialog.findViewById(R.id.tvTitu2);

		LinearLayout lyCan1 = (LinearLayout) customDialog.findViewById(R.id.lyCan1);
		LinearLayout lyCan2 = (LinearLayout) customDialog.findViewById(R.id.lyCan2);
		LinearLayout lyPrecioII = (LinearLayout) customDialog.findViewById(R.id.lyPrecioII);

		lyCan1.setVisibility(View.GONE);
		lyCan2.setVisibility(View.GONE);
		lyPrecioII.setVisibility(View.VISIBLE);

		etWWPrecio = (EditText) customDialog.findViewById(R.id.editPrecio);
		etWWII = (EditText) customDialog.findViewById(R.id.editPrecioII);

		tvTitu.setText("Calculo de precios I.I");
		tvTitu2.setText("Cantidad");

		etWWPrecio.setText(fFormataVer(0, piDeciPre));
		etWWII.setText(fFormataVer(0, piDeciPre));


		etWWPrecio.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {

						if (!etWWPrecio.getText().toString().trim().equals("")) {
							etWWII.setText(fFormataVer(CalculaPreGas(etWWPrecio.getText().toString(), ""),piDeciPre));

							return true;
						}
					}
				}
				return false;
			}
		});

		etWWPrecio.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					// A large device or portrait gets the 12-key input. A small landscape device
					// gets TYPE_NULL, which stops the soft keyboard.
					if (plDispoGrande || plTumbado==false) {
						etWWPrecio.setRawInputType(Configuration.KEYBOARD_12KEY);
					} else {
						etWWPrecio.setInputType(InputType.TYPE_NULL);
					}
					plSwPri = true;
				}
			}
		});

		etWWPrecio.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				if (etWWPrecio.getText().toString().trim().length() > 0) {
					// A trailing '#' becomes the decimal point. setText fires this watcher again,
					// but the last character is then '.', so it does not loop.
					if (etWWPrecio.getText().toString().charAt((s.length() - 1)) == '#') {
						String lcTexto = s.toString().substring(0, (s.length() - 1)) + ".";
						etWWPrecio.setText(lcTexto);
						etWWPrecio.setSelection(etWWPrecio.length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}
		});

		etWWII.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						if (!etWWII.getText().toString().trim().equals("")) {
							etWWPrecio.setText(fFormataVer(CalculaPreGas("", etWWII.getText().toString() ),piDeciPre));
							return true;
						}
					}
				}
				return false;
			}
		});

		etWWII.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					if (plDispoGrande || plTumbado==false) {
						etWWII.setRawInputType(Configuration.KEYBOARD_12KEY);
					} else {
						etWWII.setInputType(InputType.TYPE_NULL);
					}
					plSwPri = true;
				}
			}
		});

		etWWII.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				if (etWWII.getText().toString().trim().length() > 0) {
					if (etWWII.getText().toString().charAt((s.length() - 1)) == '#') {
						String lcTexto = s.toString().substring(0, (s.length() - 1)) + ".";
						etWWII.setText(lcTexto);
						etWWII.setSelection(etWWII.length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}
		});

		
		//--- BOTON NO ---
	    Button btNo = (Button) customDialog.findViewById(R.id.btNo);
		btNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plYaPrecio = false;
				customDialog.dismiss();
				
			}
		});
	    
	    //--- BOTON SI ---
	    Button btSi = (Button) customDialog.findViewById(R.id.btSi);
		btSi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A zero price with a non-zero tax-inclusive amount means Enter was never pressed
				// in that field. The price is derived here so Si still carries a value.
				if (MdShared.isNumerico(etWWPrecio.getText().toString().trim(), oGeneral.getDeciPre()) &&
						StringTofloat(etWWPrecio.getText().toString().trim())==0 &&
						MdShared.isNumerico(etWWII.getText().toString().trim(), oGeneral.getDeciPre()) &&
						StringTofloat(etWWII.getText().toString().trim())!=0) {
					etWWPrecio.setText(fFormataVer(CalculaPreGas("", etWWII.getText().toString() ),piDeciPre));
				}

				plYaPrecio = false;
				ValidaPreII();
				customDialog.dismiss();

			}
		});

		etWWII.requestFocus();

		customDialog.show();

	}

	/**
	 * Copies only a numeric, non-zero price into etPrec. Empty, invalid or zero input leaves the
	 * line price unchanged.
	 */
	private void ValidaPreII() {

		String lcPreII;
		float piPrecio=0;

		lcPreII = etWWPrecio.getText().toString().trim();

		if (!lcPreII.trim().equals("")) {
			if (MdShared.isNumerico(lcPreII.trim(), oGeneral.getDeciPre())) {
				piPrecio = StringTofloat(lcPreII);
				if (piPrecio!=0) {
					etPrec.setText(fFormataVer(piPrecio,piDeciPre));
				}
			}
		}
	}


	/**
	 * Converts in one direction only. A non-empty pcPrecio adds tax; otherwise pcPrecioII is
	 * stripped of tax. Example at rate 21 with 2 decimals: 10.00 gives 10 + 2.10 = 12.10, and
	 * 12.10 / 1.21 gives 10.00. Invalid, zero or failing input returns 0.
	 */
	public float CalculaPreGas(String pcPrecio, String pcPrecioII) {

		float liCalc=0;
		float liIvas=0;

		String lcSQL = "";

		try {

			// Obtenemos el valor del IVA

			liIvas = 0;
			// Rows come oldest date first, and the loop overwrites liIvas on each row. The rate
			// kept is the one on the last row, which has the latest fcIvaFec.
			lcSQL = "SELECT * FROM Ivas WHERE fiIvaCod = " + oArticulo.getTiva() + " ORDER BY Ivas.fcIvaFec";

			Cursor lCur = db.rawQuery(lcSQL, null);

			if (lCur.moveToFirst()) {
				do {
					liIvas = lCur.getFloat(1);

				} while (lCur.moveToNext());
			}
			lCur.close();

		} catch (Exception ex) {
			// If the lookup fails, the rate is 0, so the amounts pass through unchanged.
			liIvas=0;
		}


		try {

			// Precio
			if (!pcPrecio.trim().equals("")) {
				
				if (MdShared.isNumerico(pcPrecio.trim(), oGeneral.getDeciPre())) {
				
					// Calculo por IVA
					liCalc = StringTofloat(pcPrecio);
					if (liCalc != 0) {
						liCalc = liCalc + MdShared.Redondea(MdShared.bDivisionD(MdShared.bMultiplica(liCalc,liIvas), 100, piDeciPre),piDeciPre);
					}
				}
				
				// Precio II
			} else {
				
				if (!pcPrecioII.trim().equals("")) {
					
					if (MdShared.isNumerico(pcPrecioII.trim(), oGeneral.getDeciPre())) {
				
						liCalc = StringTofloat(pcPrecioII);
						if (liCalc != 0) {
							// This reduces to the rounded quotient amount / ((rate+100)/100). The
							// divisor itself is rounded to 2 decimals first.
							liCalc = liCalc - ( liCalc -
									MdShared.Redondea(MdShared.bDivisionD(liCalc,
											MdShared.bDivisionD(liIvas + 100, 100, 2),  oGeneral.getDeciPre())
											,oGeneral.getDeciPre()) );
							liCalc = MdShared.Redondea(liCalc, oGeneral.getDeciPre());
						}
					}
				}
				
			}

		} catch (Exception ex) {
			liCalc = 0;
		}

		return liCalc;

	}
    public boolean plSWFR;    //Factura recurrente
    public int piDeciDto         = 0;
    public int piDeciPre         = 0;
    /**
     * Number of decimals used to format Can and Und and to round weighed quantities.
     */
    public int piDeciCan         = 0;
    public String pcPromExt;                                    //Si utiliza promociones externas
    public String pcUsuFUN;                                     //Usuario   substring(3,4)="1"==>Salta el dialogo de promociones

    //PEDIR PRECIOS
    private String pcOpci;                                      //Opción seleccionada
    private boolean plAgeTar1,plAgeTar2,plAgeTar3,plAgeTar4,plAgeTar5,plAgeTar6;
    private boolean plAgePreU,plAgePreC;
    private TextView lblPre1,lblPre2;

    public void DialogoPrecios(String pcTitulo, String pcSubTitulo){
        // Only one price dialog is open at a time. The button handlers null this reference after
        // dismissing.
        if (customDialog != null)
            customDialog.dismiss();
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // It cannot be cancelled by back or by an outside touch, so it closes only through its
        // buttons.
        customDialog.setCancelable(false);

        customDialog.setContentView(R.layout.dialogo_precios);

        //Cargamos los controles
        LinearLayout lyult         = (LinearLayout) customDialog.findViewById(R.id.lyult);
        TextView tvTitulo     = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(pcTitulo);
        rdgGrupo              = (RadioGroup) customDialog.findViewById(R.id.radioGroup1);
        rdgGrupo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
            }
        });
        lyCoste                      = (LinearLayout) customDialog.findViewById(R.id.lyCoste);
        lyCoste.setVisibility(View.GONE);

        rb1             = (RadioButton) customDialog.findViewById(R.id.rb1);
        rb2             = (RadioButton) customDialog.findViewById(R.id.rb2);
        rb3             = (RadioButton) customDialog.findViewById(R.id.rb3);
        rb4             = (RadioButton) customDialog.findViewById(R.id.rb4);
        rb5             = (RadioButton) customDialog.findViewById(R.id.rb5);
        rb6             = (RadioButton) customDialog.findViewById(R.id.rb6);
        rb7             = (RadioButton) customDialog.findViewById(R.id.rb7);
        rb8             = (RadioButton) customDialog.findViewById(R.id.rb8);
        rb9             = (RadioButton) customDialog.findViewById(R.id.rb9);
        rb10            = (RadioButton) customDialog.findViewById(R.id.rb10);
        btnOkDialogo          = (Button) customDialog.findViewById(R.id.btnaceptar);

        lblPre1         = (TextView) customDialog.findViewById(R.id.tvUltFec);
        lblPre2         = (TextView) customDialog.findViewById(R.id.tvUltCant);

        rb1.setText("(Tarifa-1)   "+fFormataVer(oArticulo.getTar1(), piDeciPre));
        rb2.setText("(Tarifa-2)   "+fFormataVer(oArticulo.getTar2(), piDeciPre));
        rb3.setText("(Tarifa-3)   "+fFormataVer(oArticulo.getTar3(), piDeciPre));
        rb4.setText("(Tarifa-4)   "+fFormataVer(oArticulo.getTar4(), piDeciPre));
        rb5.setText("(Tarifa-5)   "+fFormataVer(oArticulo.getTar5(), piDeciPre));
        rb6.setText("(Tarifa-6)   "+fFormataVer(oArticulo.getTar6(), piDeciPre));
        // PreUltimo() runs its query here, and as a side effect it fills pcFecUlt and pdCanUlt.
        // That is why the block below can test pcFecUlt only after this line. pcFecUlt is assigned
        // only when a row is found.
        rb7.setText("(Ultima Venta) "+fFormataVer(PreUltimo(), piDeciPre));

        if (pcFecUlt!=null) {
            lyult.setVisibility(View.VISIBLE);
            // pcFecUlt is read as YYYYMMDD: characters 0-4 are the year, 4-6 the month and 6-8 the
            // day, shown as DD/MM/YYYY. It must hold at least 8 characters.
            lblPre1.setText(pcFecUlt.substring(6, 8)+"/"+pcFecUlt.substring(4, 6)+"/"+pcFecUlt.substring(0, 4));
            lblPre2.setText("Cantidad "+fFormataVer(pdCanUlt, piDeciCan));
        } else {
            lyult.setVisibility(View.GONE);
        }

        if (plAgePreU && (oArtiDat != null)) {
            // Last purchase and cost are shown disabled, as information only.
            rb8.setText("(Ultima Compra) "+fFormataVer(oArtiDat.getdPreU(), piDeciPre));
            rb8.setEnabled(false);
        } else
            rb8.setVisibility(View.GONE);

        // Cost is hidden for licence CHC, and whenever the agent lacks plAgePreC or there is no
        // oArtiDat.
        if (plAgePreC && (oArtiDat != null) && (!pcShLicencia.trim().equals("CHC"))){
            rb9.setText("(Coste) "+fFormataVer(oArtiDat.getdPreC(), piDeciPre));
            rb9.setEnabled(false);
        } else
            rb9.setVisibility(View.GONE);

        // Position 42 of pcAgeVar set to "1" shows the supplier price. pcAgeVar needs at least 43
        // characters.
        if (pcAgeVar.substring(42,43).equals("1")){
            rb10.setVisibility(View.VISIBLE);
            rb10.setText("(Proveedor) "+fFormataVer(oArtiDat.getdPreP(), piDeciPre));  //P=Proveedor
        } else
            rb10.setVisibility(View.GONE);

        rb1.setChecked(false);
        rb2.setChecked(false);
        rb3.setChecked(false);
        rb4.setChecked(false);
        rb5.setChecked(false);
        rb6.setChecked(false);
        rb7.setChecked(false);
        rb8.setChecked(false);
        rb9.setChecked(false);
        rb10.setChecked(false);

        //Marca la tarifa de la cabecera del pedido
        if (oPedidosCab.getTari()==1) { rb1.setChecked(true); }
        if (oPedidosCab.getTari()==2) { rb2.setChecked(true); }
        if (oPedidosCab.getTari()==3) { rb3.setChecked(true); }
        if (oPedidosCab.getTari()==4) { rb4.setChecked(true); }
        if (oPedidosCab.getTari()==5) { rb5.setChecked(true); }
        if (oPedidosCab.getTari()==6) { rb6.setChecked(true); }

        // A tariff priced at 0 cannot be chosen.
        if (oArticulo.getTar1()==0){ rb1.setEnabled(false);}
        if (oArticulo.getTar2()==0){ rb2.setEnabled(false);}
        if (oArticulo.getTar3()==0){ rb3.setEnabled(false);}
        if (oArticulo.getTar4()==0){ rb4.setEnabled(false);}
        if (oArticulo.getTar5()==0){ rb5.setEnabled(false);}
        if (oArticulo.getTar6()==0){ rb6.setEnabled(false);}

        // PreUltimo() queries again here. A client with no previous sale gets this option
        // disabled.
        if (PreUltimo()==0){ rb7.setEnabled(false);}    //Ultima venta

        // Agent permissions hide tariffs regardless of the enabled state set above.
        if (!plAgeTar1) { rb1.setVisibility(View.GONE); }
        if (!plAgeTar2) { rb2.setVisibility(View.GONE); }
        if (!plAgeTar3) { rb3.setVisibility(View.GONE); }
        if (!plAgeTar4) { rb4.setVisibility(View.GONE); }
        if (!plAgeTar5) { rb5.setVisibility(View.GONE); }
        if (!plAgeTar6) { rb6.setVisibility(View.GONE); }

        btnOkDialogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plYaPrecio= false;
                // If none of rb1 to rb7 is checked, pcOpci keeps its previous value. rb8 to rb10
                // are shown for information only and never set an option.
                if (rb1.isChecked()) { pcOpci= "1"; }
                if (rb2.isChecked()) { pcOpci= "2"; }
                if (rb3.isChecked()) { pcOpci= "3"; }
                if (rb4.isChecked()) { pcOpci= "4"; }
                if (rb5.isChecked()) { pcOpci= "5"; }
                if (rb6.isChecked()) { pcOpci= "6"; }
                if (rb7.isChecked()) { pcOpci= "7"; }
                customDialog.dismiss();
                customDialog = null;
                PreciosII();
            }
        });

        // When the price field is locked, the dialog becomes read-only. OK is hidden, so only
        // cancel closes it.
        if (!etPrec.isEnabled()){
            rb1.setEnabled(false); rb2.setEnabled(false); rb3.setEnabled(false);
            rb4.setEnabled(false); rb5.setEnabled(false); rb6.setEnabled(false);
            rb7.setEnabled(false); rb8.setEnabled(false); rb9.setEnabled(false);
            rb10.setEnabled(false);
            btnOkDialogo.setVisibility(View.GONE);
        }

        Button btnCancelar = (Button) customDialog.findViewById(R.id.btncancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Option "0" tells PreciosII to write nothing into etPrec.
                pcOpci= "0";
                customDialog.dismiss();
                customDialog = null;
                PreciosII();
                plYaPrecio= false;
            }
        });

        Button btnCoste = (Button) customDialog.findViewById(R.id.btncoste);
        btnCoste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog = null;
                plYaPrecio= false;
            }
        });

        customDialog.show();
    }// FIN PEDIR PRECIOS

    private void PreciosII(){
        //PRECIOS
        float pdPrecio= 0;

        try {
            // The price is filled in only when position 1 of pcGesCAM is not "0".
            if (!pcGesCAM.substring(1,2).trim().equals("0")){
                if (pcOpci.trim().equals("1"))    { pdPrecio= oArticulo.getTar1(); }
                else if (pcOpci.trim().equals("2"))    { pdPrecio= oArticulo.getTar2(); }
                else if (pcOpci.trim().equals("3"))    { pdPrecio= oArticulo.getTar3(); }
                else if (pcOpci.trim().equals("4"))    { pdPrecio= oArticulo.getTar4(); }
                else if (pcOpci.trim().equals("5"))    { pdPrecio= oArticulo.getTar5(); }
                else if (pcOpci.trim().equals("6"))    { pdPrecio= oArticulo.getTar6(); }
                else if (pcOpci.trim().equals("7"))    { pdPrecio= PreUltimo(); }  //El  ultimo precio aplicado en el cliente
                // pcOpci "0" means cancelled. Any other value writes the chosen price and
                // revalidates the line.
                if (!pcOpci.trim().equals("0")) {
                    etPrec.setText(fFormataVer(pdPrecio, piDeciPre));
                    ValidaLinea();
                }
            }

        } catch (Exception e){
            Toast.makeText(getActivity(), "PreciosII() "+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }// FIN  PEDIR PRECIOS II

    private float PreUltimo(){
        float pdResult= 0;
        try {
            Reabre();
            if (oCliente != null) {
                // The rows are ordered by fcEstFecha ascending, and the loop overwrites on each
                // row, so the last row, the most recent sale, is the one kept. DE and presentation
                // are padded to three digits, so 7 becomes 007.
                String pcSql= "SELECT fdEstPrec, fdEstCan, fcEstFecha FROM EstCli WHERE fcEstCli = ?"+
                        " AND fiEstDE = "+String.format(Locale.getDefault(), "%03d", oCliente.getDE())+
                        " AND fcEstArt = ?  AND fiEstPre = "+String.format(Locale.getDefault(), "%03d", oArticulo.getPrese())+" ORDER BY fcEstFecha ASC";
                Cursor elCursor= db.rawQuery(pcSql, new String[]{String.valueOf(oCliente.getCodigo()), String.valueOf(oArticulo.getCodigo())});
                // This local shadows the field of the same name. Both end up holding the last
                // row's price.
                float pdPreUlt= 0;
                if (elCursor.moveToFirst()) {
                    do {
                        // The field keeps this price for later reads. pdCanUlt and pcFecUlt stay
                        // paired with it.
                        this.pdPreUlt = (elCursor.getFloat(0));
                        pdCanUlt = (elCursor.getFloat(1));
                        pcFecUlt = (elCursor.getString(2));
                        pdPreUlt = this.pdPreUlt;
                    } while (elCursor.moveToNext());
                }
                elCursor.close();
                pdResult= pdPreUlt;
            }
        } catch (Exception e){
            Toast.makeText(getActivity(), "PreUltimo() "+e.getMessage(), Toast.LENGTH_LONG).show();
            plYabtnTrz= false;
        }
        // Returns 0 when oCliente is null, when no row matches, or after an error.
        return pdResult;
    }
    /*****************************************************************************
     *  FIN  PEDIR PRECIOS  PEDIR PRECIOS  PEDIR PRECIOS  PEDIR PRECIOS  PEDIR PRECIOS
     *****************************************************************************/

    /*****************************************************************************
     *  INICIO   PROMOCIONES  PROMOCIONES  PROMOCIONES  PROMOCIONES  PROMOCIONES  PROMOCIONES
     *****************************************************************************/

    private void Promocion(){
        pcOpci= "0";

        try {
            String pcProvPromExt = "";
            // The button label carries the promotion state. "Promociones" means none is active,
            // and any other label deactivates the promotion. It must match the text set in
            // PromocionII.
            if (btnProm.getText().toString().equals("Promociones")) {
                if (pcPromExt.trim().equals("1")) {
                    DialogoOpcion("PROMOCION", "");
                }else if (pcF10PromInt.trim().equals("1") && pcUsuFUN.substring(3,4).trim().equals("1")){//Salta el dialogo
                    pcOpci= "1";
                    PromocionII();
                }else Aviso("No se gestionan promociones");
            } else { //DESACTIVAR PROMOCIONES
                piProm= 0;
                btnDto.setText("Dto(%)");
                etDto.setText(MdShared.fFormataVer(0, piDeciDto));
                etPrec.setText(MdShared.fFormataVer(BuscaTarifa(), piDeciPre));
                // Position 1 of pcGesCAM re-enables the price field, and position 2 re-enables the
                // discount field.
                if (pcGesCAM.substring(1,2).trim().equals("1"))  { etPrec.setEnabled(true); }
                if (pcGesCAM.substring(2,3).trim().equals("1"))  { etDto.setEnabled(true); }
                btnProm.setText("Promociones");
                if (!plSWFR) {      //No es facturacion recurrente
                    // COE and offers come back only outside recurrent billing, only with no note
                    // supplier, and only when both the Fun flag and the client's CliSW flag are
                    // "1".
                    if (oGeneral.getFun().substring(7,8).equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(17,18).equals("1"))
                        fxCOE(true);
                    if (oGeneral.getFun().substring(6,7).equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(16,17).equals("1"))
                        fxOfe(true, false);
                    if (oGeneral.getPlus().substring(7,8).trim().equals("1") && (!plSWFR)){
                        // cVarios is trimmed before substring, so positions count from its first
                        // non-blank character.
                        if (oArticulo.getcVarios().trim().substring(1,2).equals("1"))
                            if (pcProvNota.trim().equals(""))    //Sin proveedor de nota
                                fxPrE(true);
                            else {
                                //Mira si el proveedor de la nota tiene promociones externas
                                Reabre();
                                String pcSql = "SELECT fcNEProPromExt FROM NEProveedores WHERE NEProveedores.fcNEProProv = ?";
                                Cursor cursor = db.rawQuery(pcSql, new String[]{pcProvNota});
                                // With several rows, the last value wins. With none, pcProvPromExt
                                // stays "" and fxPrE is not called.
                                if (cursor.moveToFirst()) {
                                    do {
                                        pcProvPromExt = cursor.getString(0);
                                    } while (cursor.moveToNext());
                                }
                                cursor.close();
                                if (pcProvPromExt.trim().equals("1")) {
                                    fxPrE(true);
                                }
                            }
                    }
                }
                fxImpLin();
                fxMiraCOP();
                PonerFoco();
            }
        } catch (Exception e){
            Toast.makeText(getActivity(), "Promocion() "+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void PromocionII(){
        // This works on a local copy of the chosen option.
        String pcOpci= this.pcOpci;

        try {
            boolean plVuelo  = false;
            // Position 29 of Varios gives the offer type. Type "A" keeps the discount and restores
            // pdOfPreRES as the price when pcOfCla is not empty.
            String pcTipoOfe = oGeneral.getVarios().substring(29,30);      //Tipo de ofertas

            if (pcOpci.trim().equals("0")) {
                piProm= 0;
            } else {
                // A non-numeric option parses to 0, so piProm becomes 0.
                piProm= StringToInteger(pcOpci);
                btnProm.setText("(X) Promociones");
                chkOfe.setChecked(false); chkCoe.setChecked(false);
                chkOfe.setVisibility(View.GONE); chkCoe.setVisibility(View.GONE);
                btnOfe.setVisibility(View.GONE); btnCoe.setVisibility(View.GONE);

                // Options 3 and 4 lock price and discount and label the discount button "Prom.I"
                // or "Prom.%".
                if (pcOpci.trim().equals("3") || pcOpci.trim().equals("4")    ){
                    if (!pcTipoOfe.trim().equals("A"))  {etDto.setText(MdShared.fFormataVer(0, piDeciDto)); }
                    else if (!pcOfCla.trim().equals(""))  { etPrec.setText(fFormataVer(pdOfPreRES, piDeciPre));}
                    if (pcOpci.trim().equals("3"))        { btnDto.setText("Prom.I"); etPrec.setEnabled(false); etDto.setEnabled(false); }
                    else                                  { btnDto.setText("Prom.%"); etPrec.setEnabled(false); etDto.setEnabled(false); }
                } else {
                    // Internal promotion needs the client flag "1", except in recurrent billing.
                    // Without it, piProm goes back to 0, but the button and checkbox changes above
                    // stay.
                    if (pcOpci.trim().equals("1")  &&  (!pcCliPromInt.trim().equals("1")) && (!plSWFR) ){ //1= Interna
                        plVuelo= true;                //NO se hacen promociones Internas
                        Aviso("Cliente sin promociones internas"); piProm= 0;
                    }
                    if (!plVuelo){
                        // Other options zero and lock both price and discount.
                        plModPre= true;
                        etPrec.setText(MdShared.fFormataVer(0, piDeciPre));
                        btnDto.setText("Dto(%)");
                        etDto.setText(MdShared.fFormataVer(0, piDeciDto));
                        etPrec.setEnabled(false);
                        etDto.setEnabled(false);
                    }
                }
                fxImpLin();
                fxMiraCOP();
                //PONE EL FOCO
                if (pcOpci.trim().equals("3") || pcOpci.trim().equals("4")  ) {
                    etDto.setFocusableInTouchMode(true);
                    etDto.setFocusable(true);
                    etDto.setEnabled(true);
                } else PonerFoco();
            }

        } catch (Exception e){
            Toast.makeText(getActivity(), "PromocionII() "+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /*****************************************************************************
     *  FIN  PROMOCIONES  PROMOCIONES  PROMOCIONES  PROMOCIONES  PROMOCIONES  PROMOCIONES
     *****************************************************************************/

    /*****************************************************************************
     *  INICIO Funciones generales VALIDAR DATOS LINEA  VALIDAR DATOS LINEA
     *****************************************************************************/
    private static String fFormataVer(float pdValor, int piDecimal)
    {
        String psResult= "";
        // Supports 0 to 6 decimals, and any other count formats with none. There is no grouping,
        // the separators follow the default locale, and rounding is half-even, so 12.5 at 0
        // decimals gives "12".
        switch(piDecimal)
        {
            case 0:
                psResult= new DecimalFormat("#####0").format(pdValor);      // 0 decimales
                break;
            case 1:
                psResult= new DecimalFormat("#####0.0").format(pdValor);    // 1 decimal
                break;
            case 2:
                psResult= new DecimalFormat("#####0.00").format(pdValor);   // 2 decimales
                break;
            case 3:
                psResult= new DecimalFormat("#####0.000").format(pdValor);
                break;
            case 4:
                psResult= new DecimalFormat("#####0.0000").format(pdValor);
                break;
            case 5:
                psResult= new DecimalFormat("#####0.00000").format(pdValor);
                break;
            case 6:
                psResult= new DecimalFormat("#####0.000000").format(pdValor);
                break;
            default:
                psResult= new DecimalFormat("#####0").format(pdValor);
        }
        return psResult;
    }

    private static float Redondear(float pdValor, int scale)
    {
        // With scale 2, 3.14159 becomes round(314.159) = 314, then 3.14. Math.round on a float
        // caps at Integer.MAX_VALUE, so at scale 2 values above about 21474836 saturate.
        int pow10                       = (int) Math.pow(10.0, scale);
        return    (float) Math.round(pdValor*pow10)/pow10;
    }

    private float StringTofloat(String valorTexto)
    {
        float valorDatoNumerico;
        try
        {
            // A comma is accepted as the decimal separator, so "1,5" gives 1.5. Unparseable text
            // gives 0.
            valorDatoNumerico           = (Float.parseFloat(valorTexto.trim().replace(",", ".")));
        }
        catch(NumberFormatException ex)
        {
            valorDatoNumerico           = 0f;
            // Every parse or query failure in these helpers also clears plYabtnTrz.
            plYabtnTrz= false;
        }
        return valorDatoNumerico;
    }

    private int StringToInteger(String valorTexto)
    {
        int valorDatoNumerico;
        try
        {
            // The comma becomes a point, so "1,5" turns into "1.5", which Integer.parseInt
            // rejects, and the result is 0.
            valorDatoNumerico           = (Integer.parseInt(valorTexto.trim().replace(",", ".")));
        }
        catch(NumberFormatException ex)
        {
            valorDatoNumerico           = 0;
            plYabtnTrz= false;
        }
        return valorDatoNumerico;
    }

    /**
     * This counts the rows returned. It does not read a column value. It returns -1 if iterating
     * fails, while a failure inside rawQuery throws, because that call sits outside the try.
     */
    public int ExecuteScalar(final String pcSql)
    {
        Reabre();
        int piResult= 0;
        final Cursor cur                = db.rawQuery(pcSql, null);
        try
        {
            if (cur.moveToFirst()) {
                do{piResult++;} while(cur.moveToNext());
            }
        }
        catch(Exception ex)
        {
            piResult= -1;   //ERROR
            plYabtnTrz= false;
        }
        cur.close();
        return piResult;
    }

    public void Aviso(String pcMensaje){
        final AlertDialog.Builder builder   = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Empresa Ejemplo)");
        builder.setMessage(pcMensaje);
        // The notice closes only through "Aceptar", which then puts focus back on the line.
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                dialog.dismiss();
                PonerFoco();
            }
        });
        AlertDialog alert=  builder.create();
        alert.show();
    }
    /*****************************************************************************
     *  FIN  Funciones generales  VALIDAR DATOS LINEA   *******************
     *****************************************************************************/

    public void DialogoAviso(String pTitulo, String pMsj1, String pMsj2, boolean paConYesNo) {
        try {
            TextView dialogTvMsj1, dialogTvMsj2, dialogTvTit;

            customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so back or an outside touch cannot close the dialog; only its
            // buttons do.
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);

            dialogTvTit = (TextView) customDialog.findViewById(R.id.tvTitulo);
            dialogTvTit.setText(pTitulo);

            dialogTvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
            dialogTvMsj1.setText(pMsj1);

            dialogTvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            dialogTvMsj2.setText(pMsj2);

            LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

            dialogTvMsj1.setText(pMsj1);
            // Yes/No mode shows only the Yes/No row. Otherwise only the Aceptar row is shown.
            if (!paConYesNo) {
                lyBtYN.setVisibility(View.GONE);
                lyBtAcep.setVisibility(View.VISIBLE);
            } else {
                lyBtYN.setVisibility(View.VISIBLE);
                lyBtAcep.setVisibility(View.GONE);
            }

            Button dialogBtNo = (Button) customDialog.findViewById(R.id.btNo);
            dialogBtNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {

                    // plResul is set before the message is sent, so the answer is already stored
                    // when the nested loop unwinds.
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            Button dialogBtSi = (Button) customDialog.findViewById(R.id.btSi);
            dialogBtSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            Button dialogBtAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
            dialogBtAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    customDialog.dismiss();
                    PonerFoco();
                }
            });

            // Consuming every key on Yes and No keeps hardware keys from acting on them, so only a
            // touch answers.
            dialogBtNo.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return true;
                }
            });

            dialogBtSi.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return true;
                }
            });

            customDialog.show();

            // Only the Yes/No variant blocks. A plain notice returns right after show().
            if (paConYesNo) {
                try {
                    Looper.loop(); //Esto evita el return y obliga a pulsar Yes o No
                } catch (RuntimeException e2) {
                    // The nested loop ends only when a RuntimeException leaves Looper.loop(), so
                    // reaching here is the normal way out of the prompt.
                    plYabtnTrz = false;
                    customDialog.dismiss();
                }
            }
        } catch (Exception e) {
            plYabtnTrz = false;
            customDialog.dismiss();
        }
    }

    /**
     * Shows a system Yes/No dialog and returns the choice. It must run on a thread with a prepared
     * Looper, normally the UI thread, because it spins Looper.loop() there.
     */
    public boolean AvisoYN(String title, String ask, final Context context) {
        // This local handler hides the field. Its callback throws on purpose, so the message a
        // button sends breaks out of the nested Looper.loop() below.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                throw new RuntimeException();
            }
        });

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(ask);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        // Swallows every key, back included, so the dialog closes only through Yes or No.
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });

        alert.show();

        try {
            Looper.loop(); //Esto evita el return y obliga a pulsar Yes o No
        } catch (RuntimeException e) {
            plYabtnTrz = false;
        }
        return plResul;
    }

/**
 * Non-blocking notice with only the Aceptar button. pMsj2 must not be null, since it is trimmed.
 */
public void AvisoChulo(String pTitulo, String pMsj1, String pMsj2) {
        TextView dialogTvMsj1, dialogTvMsj2, dialogTvTit;
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        // "LETRAGRANDE" in pMsj2 is a marker, not text. pMsj1 is shown at size 30 and the second
        // line is left empty.
        if (pMsj2.trim().equals("LETRAGRANDE")) {
            dialogTvTit = (TextView) customDialog.findViewById(R.id.tvTitulo);
            dialogTvTit.setText(pTitulo);
            dialogTvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
            dialogTvMsj1.setText(pMsj1);
            dialogTvMsj1.setTextSize((float) 30.0);
            dialogTvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            dialogTvMsj2.setText("");
            LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
            dialogTvMsj1.setText(pMsj1);
            lyBtYN.setVisibility(View.GONE);
            lyBtAcep.setVisibility(View.VISIBLE);
        } else {
            dialogTvTit = (TextView) customDialog.findViewById(R.id.tvTitulo);
            dialogTvTit.setText(pTitulo);
            dialogTvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
            dialogTvMsj1.setText(pMsj1);
            dialogTvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            dialogTvMsj2.setText(pMsj2);
            LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
            dialogTvMsj1.setText(pMsj1);
            lyBtYN.setVisibility(View.GONE);
            lyBtAcep.setVisibility(View.VISIBLE);
        }

        Button dialogBtAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
        dialogBtAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                customDialog.dismiss();
                PonerFoco();
            }
        });
        customDialog.show();
    }

    private String pcKeyTab = "", pcKeyOTab = "";


    // Dialogo Explicación Condiciones
    public void AvisoCondicion(String pcTitulo, String pcCondi) {
        // Builds a title-less explanation dialog for a condition. The first 30 characters always
        // go to the first line. The rest comes either from scaled price tables or from fixed
        // slices of pcCondi. getActivity() must return an attached activity when this is called.
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so Aceptar is the only way out. That makes the button
        // re-enabling and the PonerFoco call below run on every close.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_explica);
        TextView textView = customDialog.findViewById(R.id.tvTitulo);
        textView.setText(pcTitulo);
        LinearLayout ly1 = customDialog.findViewById(R.id.Ly1);
        LinearLayout ly2 = customDialog.findViewById(R.id.Ly2);
        LinearLayout ly3 = customDialog.findViewById(R.id.Ly3);
        LinearLayout ly4 = customDialog.findViewById(R.id.Ly4);
        LinearLayout ly5 = customDialog.findViewById(R.id.Ly5);
        LinearLayout ly6 = customDialog.findViewById(R.id.Ly6);
        LinearLayout ly7 = customDialog.findViewById(R.id.Ly7);
        LinearLayout ly8 = customDialog.findViewById(R.id.Ly8);
        LinearLayout ly9 = customDialog.findViewById(R.id.Ly9);
        LinearLayout ly10 = customDialog.findViewById(R.id.Ly10);
        LinearLayout ly11 = customDialog.findViewById(R.id.Ly11);
        LinearLayout ly12 = customDialog.findViewById(R.id.Ly12);
        TextView tvMsj1 = customDialog.findViewById(R.id.tvMsj1);
        TextView tvMsj2 = customDialog.findViewById(R.id.tvMsj2);
        TextView tvMsj3 = customDialog.findViewById(R.id.tvMsj3);
        TextView tvMsj4 = customDialog.findViewById(R.id.tvMsj4);
        TextView tvMsj5 = customDialog.findViewById(R.id.tvMsj5);
        TextView tvMsj6 = customDialog.findViewById(R.id.tvMsj6);
        TextView tvMsj7 = customDialog.findViewById(R.id.tvMsj7);
        TextView tvMsj8 = customDialog.findViewById(R.id.tvMsj8);
        TextView tvMsj9 = customDialog.findViewById(R.id.tvMsj9);
        TextView tvMsj10 = customDialog.findViewById(R.id.tvMsj10);
        TextView tvMsj11 = customDialog.findViewById(R.id.tvMsj11);
        boolean lSalir = false;
        // The substrings below read up to index 180, so lcCondi must be at least 180 characters
        // long or substring throws StringIndexOutOfBoundsException.
        String lcCondi = MdShared.RPAD(pcCondi, 180);

        ly1.setVisibility(View.VISIBLE);
        // The first line is filled in every branch, so a scaled display still shows the first 30
        // characters of pcCondi as its heading.
        tvMsj1.setText(lcCondi.substring(0, 30).trim());
        // The scaled table is used only for a (PROMOCION) title with piPreTip 7. The title is
        // trimmed first, so surrounding spaces still match.
        if (pcTitulo.trim().equals("(PROMOCION)") && (piPreTip == 7)) {
            // Condiciones de precios por escalado
            String lcSql = "SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = ?";
            // db must be open here. The scaled rows are looked up by pcKeyTab, while the (ATIPICO)
            // branch uses pcKeyOTab.
            Cursor DS = db.rawQuery(lcSql, new String[]{pcKeyTab});
            if (DS.moveToFirst()) {
                do {
                    // Each row pairs a sales quantity in columns 2 to 11 with a promotional value
                    // exactly 10 columns later, and a pair shows only when both are nonzero. With
                    // several rows the last matching row's text wins, and a line made visible by
                    // an earlier row stays visible.
                    if ((DS.getFloat(2) != 0) && (DS.getFloat(2 + 10) != 0)) {
                        ly2.setVisibility(View.VISIBLE);
                        tvMsj2.setText("Vta." + fFormataVer(DS.getFloat(2), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(2 + 10), piDeciCan));
                    }
                    if ((DS.getFloat(3) != 0) && (DS.getFloat(3 + 10) != 0)) {
                        ly3.setVisibility(View.VISIBLE);
                        tvMsj3.setText("Vta." + fFormataVer(DS.getFloat(3), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(3 + 10), piDeciCan));
                    }
                    if ((DS.getFloat(4) != 0) && (DS.getFloat(4 + 10) != 0)) {
                        ly4.setVisibility(View.VISIBLE);
                        tvMsj4.setText("Vta." + fFormataVer(DS.getFloat(4), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(4 + 10), piDeciCan));
                    }
                    if ((DS.getFloat(5) != 0) && (DS.getFloat(5 + 10) != 0)) {
                        ly5.setVisibility(View.VISIBLE);
                        tvMsj5.setText("Vta." + fFormataVer(DS.getFloat(5), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(5 + 10), piDeciCan));
                    }
                    if ((DS.getFloat(6) != 0) && (DS.getFloat(6 + 10) != 0)) {
                        ly6.setVisibility(View.VISIBLE);
                        tvMsj6.setText("Vta." + fFormataVer(DS.getFloat(6), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(6 + 10), piDeciCan));
                    }
                    if ((DS.getFloat(7) != 0) && (DS.getFloat(7 + 10) != 0)) {
                        ly7.setVisibility(View.VISIBLE);
                        tvMsj7.setText("Vta." + fFormataVer(DS.getFloat(7), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(7 + 10), piDeciCan));
                    }
                    if ((DS.getFloat(8) != 0) && (DS.getFloat(8 + 10) != 0)) {
                        ly8.setVisibility(View.VISIBLE);
                        tvMsj8.setText("Vta." + fFormataVer(DS.getFloat(8), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(8 + 10), piDeciCan));
                    }
                    if ((DS.getFloat(9) != 0) && (DS.getFloat(9 + 10) != 0)) {
                        ly9.setVisibility(View.VISIBLE);
                        tvMsj9.setText("Vta." + fFormataVer(DS.getFloat(9), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(9 + 10), piDeciCan));
                    }
                    if ((DS.getFloat(10) != 0) && (DS.getFloat(10 + 10) != 0)) {
                        ly10.setVisibility(View.VISIBLE);
                        tvMsj10.setText("Vta." + fFormataVer(DS.getFloat(10), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(10 + 10), piDeciCan));
                    }
                    if ((DS.getFloat(11) != 0) && (DS.getFloat(11 + 10) != 0)) {
                        ly11.setVisibility(View.VISIBLE);
                        tvMsj11.setText("Vta." + fFormataVer(DS.getFloat(11), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(11 + 10), piDeciCan));
                    }

                } while (DS.moveToNext());
            }
            // The cursor is closed only after all rows are read. Any exception inside the loop
            // would leave it open.
            DS.close();
            // Setting lSalir skips the fallback text below even when the cursor returned no rows.
            // In that case ly2 to ly11 keep whatever visibility the layout gives them.
            lSalir = true;
        }
        // For an (ATIPICO) title whose piOfTip is not 7, 10 or 12, lSalir stays false and the
        // plain text fallback is shown.
        if (pcTitulo.trim().equals("(ATIPICO)")) {
            if (piOfTip==7){
                // Condiciones de precios por escalado
                String lcSql = "SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = ?";
                Cursor DS = db.rawQuery(lcSql, new String[]{pcKeyOTab});
                if (DS.moveToFirst()) {
                    do {
                        if ((DS.getFloat(2) != 0) && (DS.getFloat(2 + 10) != 0)) {
                            ly2.setVisibility(View.VISIBLE);
                            tvMsj2.setText("Vta." + fFormataVer(DS.getFloat(2), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(2 + 10), piDeciCan));
                        }
                        if ((DS.getFloat(3) != 0) && (DS.getFloat(3 + 10) != 0)) {
                            ly3.setVisibility(View.VISIBLE);
                            tvMsj3.setText("Vta." + fFormataVer(DS.getFloat(3), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(3 + 10), piDeciCan));
                        }
                        if ((DS.getFloat(4) != 0) && (DS.getFloat(4 + 10) != 0)) {
                            ly4.setVisibility(View.VISIBLE);
                            tvMsj4.setText("Vta." + fFormataVer(DS.getFloat(4), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(4 + 10), piDeciCan));
                        }
                        if ((DS.getFloat(5) != 0) && (DS.getFloat(5 + 10) != 0)) {
                            ly5.setVisibility(View.VISIBLE);
                            tvMsj5.setText("Vta." + fFormataVer(DS.getFloat(5), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(5 + 10), piDeciCan));
                        }
                        if ((DS.getFloat(6) != 0) && (DS.getFloat(6 + 10) != 0)) {
                            ly6.setVisibility(View.VISIBLE);
                            tvMsj6.setText("Vta." + fFormataVer(DS.getFloat(6), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(6 + 10), piDeciCan));
                        }
                        if ((DS.getFloat(7) != 0) && (DS.getFloat(7 + 10) != 0)) {
                            ly7.setVisibility(View.VISIBLE);
                            tvMsj7.setText("Vta." + fFormataVer(DS.getFloat(7), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(7 + 10), piDeciCan));
                        }
                        if ((DS.getFloat(8) != 0) && (DS.getFloat(8 + 10) != 0)) {
                            ly8.setVisibility(View.VISIBLE);
                            tvMsj8.setText("Vta." + fFormataVer(DS.getFloat(8), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(8 + 10), piDeciCan));
                        }
                        if ((DS.getFloat(9) != 0) && (DS.getFloat(9 + 10) != 0)) {
                            ly9.setVisibility(View.VISIBLE);
                            tvMsj9.setText("Vta." + fFormataVer(DS.getFloat(9), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(9 + 10), piDeciCan));
                        }
                        if ((DS.getFloat(10) != 0) && (DS.getFloat(10 + 10) != 0)) {
                            ly10.setVisibility(View.VISIBLE);
                            tvMsj10.setText("Vta." + fFormataVer(DS.getFloat(10), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(10 + 10), piDeciCan));
                        }
                        if ((DS.getFloat(11) != 0) && (DS.getFloat(11 + 10) != 0)) {
                            ly11.setVisibility(View.VISIBLE);
                            tvMsj11.setText("Vta." + fFormataVer(DS.getFloat(11), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(11 + 10), piDeciCan));
                        }

                    } while (DS.moveToNext());
                }
                DS.close();
                lSalir = true;
            }
            // Offer types 12 and 10 share the same tier layout, read from OfertasTab instead of
            // OfeTabProCan.
            if ((piOfTip==12) || (piOfTip==10)){
                // Condiciones de precios por escalado
                String lcSql = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(), "%03d", oOferta.getTari() );
                Cursor DS = db.rawQuery(lcSql, null);
                if (DS.moveToFirst()) {
                    do {
                        // Only rows whose column 22, after trimming, equals "1" are rendered.
                        // Other rows leave the lines untouched.
                        if (DS.getString(22).trim().equals("1")){        //En oferta
                            DS.getInt(1);
                            DS.getInt(1);
                            // Columns 12 to 21 hold the price of each tier and columns 2 to 10
                            // hold the upper bounds. Tier k is priced from column 11+k, starts
                            // just above column k, and ends at column k+1, or is open ended when
                            // the next tier's price column is zero.
                            if (DS.getFloat(12) != 0) {
                                ly2.setVisibility(View.VISIBLE);
                                // The first tier always starts at 1. It reads "Hasta final" when
                                // the second tier's price in column 13 is zero.
                                String lcGrupo = DS.getFloat(13) == 0 ? "Desde  1 Hasta final" : "Desde  1 Hasta" + fFormataVer(DS.getFloat(2), piDeciCan);
                                tvMsj2.setText(lcGrupo + " (" + fFormataVer(DS.getFloat(12), piDeciPre) + ")");
                            }
                            if (DS.getFloat(13) != 0) {
                                ly3.setVisibility(View.VISIBLE);
                                // Incremento mínimo según los decimales de cantidad
                                float lif_ = ((piDeciCan == 0) ? 1 : 0) + (piDeciCan == 1 ? 0.1f : 0) + (piDeciCan == 2 ? 0.01f : 0) + (piDeciCan == 3 ? 0.001f : 0)+ (piDeciCan == 4 ? 0.0001f : 0) + (piDeciCan == 5 ? 0.00001f : 0);
                                String lcGrupo = "Desde" + fFormataVer(DS.getFloat(2) + lif_, piDeciCan) + " Hasta";
                                lcGrupo = DS.getFloat(14) == 0 ? lcGrupo + " final" : lcGrupo+ fFormataVer(DS.getFloat(3), piDeciCan);
                                tvMsj3.setText( lcGrupo + " (" + fFormataVer(DS.getFloat(13), piDeciPre) + ")");
                            }
                            if (DS.getFloat(14) != 0) {
                                ly4.setVisibility(View.VISIBLE);
                                float lif_ = ((piDeciCan == 0) ? 1 : 0) + (piDeciCan == 1 ? 0.1f : 0) + (piDeciCan == 2 ? 0.01f : 0) + (piDeciCan == 3 ? 0.001f : 0)+ (piDeciCan == 4 ? 0.0001f : 0) + (piDeciCan == 5 ? 0.00001f : 0);
                                String lcGrupo = "Desde" + fFormataVer(DS.getFloat(3) + lif_, piDeciCan) + " Hasta";
                                lcGrupo = DS.getFloat(15) == 0 ? lcGrupo + " final" : lcGrupo+ fFormataVer(DS.getFloat(4), piDeciCan);
                                tvMsj4.setText( lcGrupo + " (" + fFormataVer(DS.getFloat(14), piDeciPre) + ")");
                            }
                            if (DS.getFloat(15) != 0) {
                                ly5.setVisibility(View.VISIBLE);
                                float lif_ = ((piDeciCan == 0) ? 1 : 0) + (piDeciCan == 1 ? 0.1f : 0) + (piDeciCan == 2 ? 0.01f : 0) + (piDeciCan == 3 ? 0.001f : 0)+ (piDeciCan == 4 ? 0.0001f : 0) + (piDeciCan == 5 ? 0.00001f : 0);
                                String lcGrupo = "Desde" + fFormataVer(DS.getFloat(4) + lif_, piDeciCan) + " Hasta";
                                lcGrupo = DS.getFloat(16) == 0 ? lcGrupo + " final" : lcGrupo+ fFormataVer(DS.getFloat(5), piDeciCan);
                                tvMsj5.setText( lcGrupo + " (" + fFormataVer(DS.getFloat(15), piDeciPre) + ")");
                            }
                            if (DS.getFloat(16) != 0) {
                                ly6.setVisibility(View.VISIBLE);
                                float lif_ = ((piDeciCan == 0) ? 1 : 0) + (piDeciCan == 1 ? 0.1f : 0) + (piDeciCan == 2 ? 0.01f : 0) + (piDeciCan == 3 ? 0.001f : 0)+ (piDeciCan == 4 ? 0.0001f : 0) + (piDeciCan == 5 ? 0.00001f : 0);
                                String lcGrupo = "Desde" + fFormataVer(DS.getFloat(5) + lif_, piDeciCan) + " Hasta";
                                lcGrupo = DS.getFloat(17) == 0 ? lcGrupo + " final" : lcGrupo+ fFormataVer(DS.getFloat(6), piDeciCan);
                                tvMsj6.setText( lcGrupo + " (" + fFormataVer(DS.getFloat(16), piDeciPre) + ")");
                            }
                            if (DS.getFloat(17) != 0) {
                                ly7.setVisibility(View.VISIBLE);
                                float lif_ = ((piDeciCan == 0) ? 1 : 0) + (piDeciCan == 1 ? 0.1f : 0) + (piDeciCan == 2 ? 0.01f : 0) + (piDeciCan == 3 ? 0.001f : 0)+ (piDeciCan == 4 ? 0.0001f : 0) + (piDeciCan == 5 ? 0.00001f : 0);
                                String lcGrupo = "Desde" + fFormataVer(DS.getFloat(6) + lif_, piDeciCan) + " Hasta";
                                lcGrupo = DS.getFloat(18) == 0 ? lcGrupo + " final" : lcGrupo+ fFormataVer(DS.getFloat(7), piDeciCan);
                                tvMsj7.setText( lcGrupo + " (" + fFormataVer(DS.getFloat(17), piDeciPre) + ")");
                            }
                            if (DS.getFloat(18) != 0) {
                                ly8.setVisibility(View.VISIBLE);
                                float lif_ = ((piDeciCan == 0) ? 1 : 0) + (piDeciCan == 1 ? 0.1f : 0) + (piDeciCan == 2 ? 0.01f : 0) + (piDeciCan == 3 ? 0.001f : 0)+ (piDeciCan == 4 ? 0.0001f : 0) + (piDeciCan == 5 ? 0.00001f : 0);
                                String lcGrupo = "Desde" + fFormataVer(DS.getFloat(7) + lif_, piDeciCan) + " Hasta";
                                lcGrupo = DS.getFloat(19) == 0 ? lcGrupo + " final" : lcGrupo+ fFormataVer(DS.getFloat(8), piDeciCan);
                                tvMsj8.setText( lcGrupo + " (" + fFormataVer(DS.getFloat(18), piDeciPre) + ")");
                            }
                            if (DS.getFloat(19) != 0) {
                                ly9.setVisibility(View.VISIBLE);
                                float lif_ = ((piDeciCan == 0) ? 1 : 0) + (piDeciCan == 1 ? 0.1f : 0) + (piDeciCan == 2 ? 0.01f : 0) + (piDeciCan == 3 ? 0.001f : 0)+ (piDeciCan == 4 ? 0.0001f : 0) + (piDeciCan == 5 ? 0.00001f : 0);
                                String lcGrupo = "Desde" + fFormataVer(DS.getFloat(8) + lif_, piDeciCan) + " Hasta";
                                lcGrupo = DS.getFloat(20) == 0 ? lcGrupo + " final" : lcGrupo+ fFormataVer(DS.getFloat(9), piDeciCan);
                                tvMsj9.setText( lcGrupo + " (" + fFormataVer(DS.getFloat(19), piDeciPre) + ")");
                            }
                            if (DS.getFloat(20) != 0) {
                                ly10.setVisibility(View.VISIBLE);
                                float lif_ = ((piDeciCan == 0) ? 1 : 0) + (piDeciCan == 1 ? 0.1f : 0) + (piDeciCan == 2 ? 0.01f : 0) + (piDeciCan == 3 ? 0.001f : 0)+ (piDeciCan == 4 ? 0.0001f : 0) + (piDeciCan == 5 ? 0.00001f : 0);
                                String lcGrupo = "Desde" + fFormataVer(DS.getFloat(9) + lif_, piDeciCan) + " Hasta";
                                lcGrupo = DS.getFloat(21) == 0 ? lcGrupo + " final" : lcGrupo+ fFormataVer(DS.getFloat(10), piDeciCan);
                                tvMsj10.setText( lcGrupo + " (" + fFormataVer(DS.getFloat(20), piDeciPre) + ")");
                            }
                            if (DS.getFloat(21) != 0) {
                                ly11.setVisibility(View.VISIBLE);
                                float lif_ = ((piDeciCan == 0) ? 1 : 0) + (piDeciCan == 1 ? 0.1f : 0) + (piDeciCan == 2 ? 0.01f : 0) + (piDeciCan == 3 ? 0.001f : 0)+ (piDeciCan == 4 ? 0.0001f : 0) + (piDeciCan == 5 ? 0.00001f : 0);
                                String lcGrupo = "Desde" + fFormataVer(DS.getFloat(10) + lif_, piDeciCan) + " Hasta";
                                // The last tier is always shown as open ended, because column 22
                                // is the offer flag and not another price.
                                lcGrupo = lcGrupo + " final";
                                tvMsj11.setText( lcGrupo + " (" + fFormataVer(DS.getFloat(21), piDeciPre) + ")");
                            }
                        }
                    } while (DS.moveToNext());
                }
                DS.close();
                lSalir = true;
            }
        }
        // The fallback splits the padded text into a 30 character piece at 30 to 60 and three 40
        // character pieces up to 180. It clears the remaining lines so that no earlier text stays
        // in them.
        if (!(lSalir)) {
            ly2.setVisibility(View.VISIBLE);
            ly3.setVisibility(View.VISIBLE);
            ly4.setVisibility(View.VISIBLE);
            ly5.setVisibility(View.VISIBLE);
            tvMsj2.setText(lcCondi.substring(30, 60).trim());
            tvMsj3.setText(lcCondi.substring(60, 100).trim());
            tvMsj4.setText(lcCondi.substring(100, 140).trim());
            tvMsj5.setText(lcCondi.substring(140, 180).trim());
            tvMsj6.setText("");
            tvMsj7.setText("");
            tvMsj8.setText("");
            tvMsj9.setText("");
            tvMsj10.setText("");
            tvMsj11.setText("");
        }
        LinearLayout lyBtAcep = customDialog.findViewById(R.id.lyBtAcep);
        lyBtAcep.setVisibility(View.VISIBLE);
        Button btnAcep = customDialog.findViewById(R.id.btAceptar);

        btnAcep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btnCoe, btnOfe and btnPrE must already be assigned, or this click throws
                // NullPointerException.
                btnCoe.setEnabled(true);
                btnOfe.setEnabled(true);
                btnPrE.setEnabled(true);
                customDialog.dismiss();
                PonerFoco();

            }
        });

        customDialog.show();


    }
    ComboAdapter adap;
    /**
     * Selection state: -1 means a reference is required but none has been tapped yet, and -2 means
     * cargaLvRefe returned false so Accept is allowed without a row. Any other value is the list
     * position of the tapped row.
     */
    private int         piSeleccionado = -1;
    public String pcF10PromExt;

    /**
     * Builds and shows the promotion choice dialog. It uses either the list layout or the spinner
     * layout, depending on plConsciente. pcUsuFUN must hold at least 5 characters and the trimmed
     * cVarios at least 3, or substring throws.
     */
    public void DialogoOpcion(String titulo, String texto) {
        // setCancelable(false) below means the dialog only closes through the Accept or Exit
        // buttons.
        dialogoOpcionProm = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        dialogoOpcionProm.dismiss();
        dialogoOpcionProm = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        dialogoOpcionProm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogoOpcionProm.setCancelable(false);

        if (plConsciente) {
            dialogoOpcionProm.setContentView(R.layout.dialogo_opcion_prom);
            lvPromociones = (ListView) dialogoOpcionProm.findViewById(R.id.lvPromociones);
            lvPromociones.setVisibility(View.GONE);
            svPromo       = (ScrollView) dialogoOpcionProm.findViewById(R.id.svPromo);
            svPromo.setVisibility(View.GONE);
            btnAceptar    = (Button) dialogoOpcionProm.findViewById(R.id.btnaceptar);
            btnAceptar.setVisibility(View.GONE);

            lvPromociones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The first tap highlights the row. Later taps restore the previous row's
                    // colour before highlighting the new one.
                    if (piSeleccionado == -1) {
                        view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                        vAnterior = view;
                    } else {
                        vAnterior.setBackgroundColor(getResources().getColor(R.color.verdeclaro));
                        vAnterior = view;
                        view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                    }
                    piSeleccionado = position;
                    // Any row tap makes Accept available.
                    btnAceptar.setVisibility(View.VISIBLE);
                }
            });
        } else {
            dialogoOpcionProm.setContentView(R.layout.dialogo_opcion);
            spReferen = (Spinner) dialogoOpcionProm.findViewById(R.id.spRefe);
            // El spinner se muestra/oculta según el RadioButton seleccionado
            spReferen.setVisibility(View.GONE);
        }

        // ── Textos de cabecera ──────────────────────────────────────────────
        TextView tvTitulo = (TextView) dialogoOpcionProm.findViewById(R.id.tvTitulo);
        tvTitulo.setText(titulo);

        rdgGrupo = (RadioGroup) dialogoOpcionProm.findViewById(R.id.radioGroup1);
        rdgGrupo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Sin acción: cada RadioButton tiene su propio listener
            }
        });

        // ── Configuración de RadioButtons según opciones disponibles ────────
        if (titulo.trim().equals("PROMOCION")) {
            // rb1-rb4 are only looked up inside this branch, but the code after it uses them for
            // every title.
            rb1 = (RadioButton) dialogoOpcionProm.findViewById(R.id.rb1);
            rb2 = (RadioButton) dialogoOpcionProm.findViewById(R.id.rb2);
            rb3 = (RadioButton) dialogoOpcionProm.findViewById(R.id.rb3);
            rb4 = (RadioButton) dialogoOpcionProm.findViewById(R.id.rb4);

            rb1.setText("Promocion interna");
            rb2.setText("Promocion externa");
            rb3.setText("Promocion externa importe");
            rb4.setText("Promocion externa porcentaje");

            // RB1 – Promoción interna (depende de campo y permiso FUN posición 4)
            if (pcF10PromInt.trim().equals("1")
                    && pcUsuFUN.substring(3, 4).trim().equals("1")) {
                rb1.setChecked(true);
                // btnAceptar is only looked up in the list layout, so it can be null on the
                // spinner path.
                if (btnAceptar != null) {
                    btnAceptar.setVisibility(View.VISIBLE);
                }
            } else {
                rb1.setEnabled(false);
            }

            // RB2-4 – Promoción externa (requieren promoción externa activa + permiso FUN posición 5)
            if (!pcPromExt.trim().equals("1")
                    || !pcF10PromExt.trim().equals("1")
                    || !pcUsuFUN.substring(4, 5).trim().equals("1")) {
                rb2.setEnabled(false);
                rb3.setEnabled(false);
                rb4.setEnabled(false);
            }

            // Si la promoción por defecto es la externa y está disponible, seleccionar RB2
            if (oGeneral.getPrDef().trim().equals("1") && rb2.isEnabled()) {
                rb1.setChecked(false);
                rb2.setChecked(true);
                if (plConsciente) {
                    if (!cargaLvRefe(lvPromociones)) {
                        piSeleccionado = -2;
                        if (btnAceptar != null) btnAceptar.setVisibility(View.VISIBLE);
                    } else {
                        piSeleccionado = -1;
                        if (btnAceptar != null) btnAceptar.setVisibility(View.GONE);
                    }
                } else {
                    cargaSpRefe(spReferen);
                }
            } else {
                // Selección por defecto: la opción más prioritaria que esté habilitada
                if (rb1.isEnabled()) {
                    rb1.setChecked(true);
                } else {
                    // If rb2 is disabled too, nothing is checked, but references are still loaded.
                    if (rb2.isEnabled()) rb2.setChecked(true);
                    // Cargar lista/spinner de referencias para RB2
                    if (plConsciente) {
                        if (!cargaLvRefe(lvPromociones)) {
                            piSeleccionado = -2;
                            if (btnAceptar != null) btnAceptar.setVisibility(View.VISIBLE);
                        } else {
                            piSeleccionado = -1;
                            if (btnAceptar != null) btnAceptar.setVisibility(View.GONE);
                        }
                    } else {
                        cargaSpRefe(spReferen);
                    }
                }
            }

            // Atenuar color de texto si el RB está deshabilitado
            if (!rb1.isEnabled()) rb1.setTextColor(getResources().getColor(R.color.gray));
            if (!rb2.isEnabled()) rb2.setTextColor(getResources().getColor(R.color.gray));
            if (!rb3.isEnabled()) rb3.setTextColor(getResources().getColor(R.color.gray));
            if (!rb4.isEnabled()) rb4.setTextColor(getResources().getColor(R.color.gray));
        }

        // ── Visibilidad de RBs según el campo cVarios del artículo ──────────
        if (oArticulo.getcVarios().trim().substring(1, 2).equals("0")) {
            rb2.setVisibility(View.GONE);
            rb3.setVisibility(View.GONE);
            rb4.setVisibility(View.GONE);
        }
        // This runs before the listeners below are attached, so checking rb2 here does not load
        // references. A checked but disabled rb2 still leaves pcOpci at "0" on Accept, because the
        // handlers also require isEnabled.
        if (oArticulo.getcVarios().trim().substring(2, 3).equals("0")) {
            rb1.setVisibility(View.GONE);
            rb2.setChecked(true);
        }

        // ── Listeners de cambio de selección ────────────────────────────────
        rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (plConsciente) {
                        // Internal promotion needs no reference, so the selection is reset, the
                        // list is hidden, and Accept is always shown.
                        piSeleccionado = -1;
                        svPromo.setVisibility(View.GONE);
                        lvPromociones.setVisibility(View.GONE);
                        btnAceptar.setVisibility(View.VISIBLE);
                    } else {
                        spReferen.setVisibility(View.GONE);
                    }
                }
            }
        });

        rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (plConsciente) {
                        // When references load, a row must be picked before Accept appears. When
                        // they do not, -2 lets Accept go through without one.
                        if (cargaLvRefe(lvPromociones)) {
                            piSeleccionado = -1;
                            btnAceptar.setVisibility(View.GONE);
                        } else {
                            piSeleccionado = -2;
                            btnAceptar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        cargaSpRefe(spReferen);
                    }
                }
            }
        });

        rb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (plConsciente) {
                        if (cargaLvRefe(lvPromociones)) {
                            piSeleccionado = -1;
                            btnAceptar.setVisibility(View.GONE);
                        } else {
                            piSeleccionado = -2;
                            btnAceptar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        cargaSpRefe(spReferen);
                    }
                }
            }
        });

        rb4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (plConsciente) {
                        if (cargaLvRefe(lvPromociones)) {
                            piSeleccionado = -1;
                            btnAceptar.setVisibility(View.GONE);
                        } else {
                            piSeleccionado = -2;
                            btnAceptar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        cargaSpRefe(spReferen);
                    }
                }
            }
        });

        // The Accept row is shown in both layouts.
        LinearLayout lyBtAcep = (LinearLayout) dialogoOpcionProm.findViewById(R.id.lyBtAcep);
        lyBtAcep.setVisibility(View.VISIBLE);

        // ── Botón Aceptar – Lógica de promociones ───────────────────────────
        if (plConsciente) {
            btnAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "0" is the result when no enabled option is checked. Each branch below
                    // overwrites it with "1" to "4".
                    pcOpci = "0";

                    // RB1 – Promoción interna (sin referencia externa)
                    if (rb1.isChecked() && rb1.isEnabled()) {
                        pcOpci       = "1";
                        pcPreERefe   = "";
                        pdPreEPorc   = 0f;
                        dialogoOpcionProm.dismiss();
                        PromocionII();
                    } else if (piSeleccionado == -1) {
                        DialogoAviso("AVISO",
                                "Debe de seleccionar primero que promoción externa se va a aplicar", "", false);
                    } else {
                        // RB2 – Promoción externa estándar
                        if (rb2.isChecked() && rb2.isEnabled()) {
                            pcOpci = "2";
                            if (oComboRefe != null) {
                                // getCodigo must return a numeric string, otherwise parseInt
                                // throws. The lookup only happens when oComboRefe is non-null;
                                // otherwise the outputs are cleared.
                                oPromRefe = ObtenerRefe(Integer.parseInt(adapterprom.getCodigo(piSeleccionado)));
                                if (oPromRefe != null) {
                                    pcPreERefe = oPromRefe.getcReferencia();
                                    pdPreEPorc = oPromRefe.getdExterna();
                                } else {
                                    pcPreERefe = "";
                                    pdPreEPorc = 0f;
                                }
                            } else {
                                pcPreERefe = "";
                                pdPreEPorc = 0f;
                            }
                        }

                        // RB3 – Promoción externa por importe
                        if (rb3.isChecked() && rb3.isEnabled()) {
                            pcOpci = "3";
                            if (oComboRefe != null) {
                                oPromRefe = ObtenerRefe(Integer.parseInt(adapterprom.getCodigo(piSeleccionado)));
                                if (oPromRefe != null) {
                                    pcPreERefe = oPromRefe.getcReferencia();
                                    pdPreEPorc = oPromRefe.getdExterna();
                                } else {
                                    pcPreERefe = "";
                                    pdPreEPorc = 0f;
                                }
                            } else {
                                pcPreERefe = "";
                                pdPreEPorc = 0f;
                            }
                        }

                        // RB4 – Promoción externa por porcentaje
                        if (rb4.isChecked() && rb4.isEnabled()) {
                            pcOpci = "4";
                            if (oComboRefe != null) {
                                oPromRefe = ObtenerRefe(Integer.parseInt(adapterprom.getCodigo(piSeleccionado)));
                                if (oPromRefe != null) {
                                    pcPreERefe = oPromRefe.getcReferencia();
                                    pdPreEPorc = oPromRefe.getdExterna();
                                } else {
                                    pcPreERefe = "";
                                    pdPreEPorc = 0f;
                                }
                            } else {
                                pcPreERefe = "";
                                pdPreEPorc = 0f;
                            }
                        }

                        dialogoOpcionProm.dismiss();
                        PromocionII();
                    }
                }
            });
        } else {
            // This local shadows the btAceptar field, so the field is never assigned here.
            Button btAceptar = (Button) dialogoOpcionProm.findViewById(R.id.btAceptar);
            btAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These checks are independent ifs, but the RadioGroup allows one checked
                    // button, so only one of them applies.
                    pcOpci = "0";

                    // RB1 – Promoción interna
                    if (rb1.isChecked() && rb1.isEnabled()) {
                        pcOpci = "1";
                        pcPreERefe = "";
                        pdPreEPorc = 0f;
                    }

                    // RB2 – Promoción externa estándar
                    if (rb2.isChecked() && rb2.isEnabled()) {
                        pcOpci = "2";
                        if (oComboRefe != null) {
                            // The code is read from the spinner's current position, so the spinner
                            // must hold the adapter adap.
                            oPromRefe = ObtenerRefe(Integer.parseInt(adap.getCodigo(spReferen.getSelectedItemPosition())));
                            if (oPromRefe != null) {
                                pcPreERefe = oPromRefe.getcReferencia();
                                pdPreEPorc = oPromRefe.getdExterna();
                            } else {
                                pcPreERefe = "";
                                pdPreEPorc = 0f;
                            }
                        } else {
                            pcPreERefe = "";
                            pdPreEPorc = 0f;
                        }
                    }

                    // RB3 – Promoción externa por importe
                    if (rb3.isChecked() && rb3.isEnabled()) {
                        pcOpci = "3";
                        if (oComboRefe != null) {
                            oPromRefe = ObtenerRefe(Integer.parseInt(adap.getCodigo(spReferen.getSelectedItemPosition())));
                            if (oPromRefe != null) {
                                pcPreERefe = oPromRefe.getcReferencia();
                                pdPreEPorc = oPromRefe.getdExterna();
                            } else {
                                pcPreERefe = "";
                                pdPreEPorc = 0f;
                            }
                        } else {
                            pcPreERefe = "";
                            pdPreEPorc = 0f;
                        }
                    }

                    // RB4 – Promoción externa por porcentaje
                    if (rb4.isChecked() && rb4.isEnabled()) {
                        pcOpci = "4";
                        if (oComboRefe != null) {
                            oPromRefe = ObtenerRefe(Integer.parseInt(adap.getCodigo(spReferen.getSelectedItemPosition())));
                            if (oPromRefe != null) {
                                pcPreERefe = oPromRefe.getcReferencia();
                                pdPreEPorc = oPromRefe.getdExterna();
                            } else {
                                pcPreERefe = "";
                                pdPreEPorc = 0f;
                            }
                        } else {
                            pcPreERefe = "";
                            pdPreEPorc = 0f;
                        }
                    }

                    dialogoOpcionProm.dismiss();
                    PromocionII();
                }
            });
        }

        // Leaving still calls PromocionII, with pcOpci "0", so PromocionII runs on every way out
        // of the dialog.
        Button btSalir = (Button) dialogoOpcionProm.findViewById(R.id.btSalir);
        btSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pcOpci = "0";
                dialogoOpcionProm.dismiss();
                PromocionII();
            }
        });

        // Focus is requested after show so that it lands on the first enabled option.
        dialogoOpcionProm.show();

        // Foco inicial según disponibilidad
        if      (rb1.isEnabled()) rb1.requestFocus();
        else if (rb2.isEnabled()) rb2.requestFocus();
        else if (rb3.isEnabled()) rb3.requestFocus();
        else if (rb4.isEnabled()) rb4.requestFocus();
    }
	public boolean plSiReserva = false, plPedImp = false;

	/**
	 * With plYN true this blocks the caller in a nested message loop until Sí or No is pressed,
	 * and the answer is left in plSiReserva. With plYN false it returns at once, and Aceptar only
	 * dismisses the dialog and restores focus.
	 */
	public void AvisoReserva(String pcTitulo, String pcMsj1, String pcMsj2, boolean plYN) {
		try {
			if (plYN) {
				// Handler() binds to the calling thread's Looper, so its throw ends the
				// Looper.loop() below on that same thread.
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						throw new RuntimeException();
					}
				};
			}
			AlertDialog.Builder oDialogoBuilder;
			oDialogoBuilder = new AlertDialog.Builder(getActivity());
			dialogReserva = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
			dialogReserva.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancelable, so the back key cannot close the dialog and leave the nested loop
			// waiting.
			dialogReserva.setCancelable(false);
			dialogReserva.setContentView(R.layout.dialogo_comun);
			TextView tvTitulo = (TextView) dialogReserva.findViewById(R.id.tvTitulo);
			tvTitulo.setText(pcTitulo);
			TextView tvMsj1 = (TextView) dialogReserva.findViewById(R.id.tvMsj1);
			tvMsj1.setText(pcMsj1);
			TextView tvMsj2 = (TextView) dialogReserva.findViewById(R.id.tvMsj2);
			tvMsj2.setText(pcMsj2);
			LinearLayout lyBtYN = (LinearLayout) dialogReserva.findViewById(R.id.lyBtYN);
			LinearLayout lyBtAcep = (LinearLayout) dialogReserva.findViewById(R.id.lyBtAcep);
			tvMsj1.setText(pcMsj1);
			if (!plYN) {
				lyBtYN.setVisibility(View.GONE);
				lyBtAcep.setVisibility(View.VISIBLE);
			} else {
				lyBtYN.setVisibility(View.VISIBLE);
				lyBtAcep.setVisibility(View.GONE);
			}
			Button btNo = (Button) dialogReserva.findViewById(R.id.btNo);
			btNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					plSiReserva = false;
					// The message is only queued here. The throw happens after onClick returns,
					// when the loop dispatches it, so plSiReserva is already set.
					handler.sendMessage(handler.obtainMessage());
					dialogReserva.dismiss();
				}
			});
			Button btSi = (Button) dialogReserva.findViewById(R.id.btSi);
			btSi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					plSiReserva = true;
					handler.sendMessage(handler.obtainMessage());
					dialogReserva.dismiss();
				}
			});
			Button btAceptar = (Button) dialogReserva.findViewById(R.id.btAceptar);
			btAceptar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogReserva.dismiss();
					PonerFoco();
				}
			});
			Button btN = (Button) dialogReserva.findViewById(R.id.btNo);
			// Consuming every key means hardware keys cannot trigger or leave Sí/No. Only a touch
			// can answer.
			btN.setOnKeyListener(new Button.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return true;
				}
			});
			Button btS = (Button) dialogReserva.findViewById(R.id.btSi);
			btS.setOnKeyListener(new Button.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return true;
				}
			});
			dialogReserva.show();
			if (plYN) {
				// Espera la respuesta: el handler sale del bucle lanzando una RuntimeException
				try {
					Looper.loop();
				} catch (RuntimeException e) {
					plYabtnTrz = false;
					dialogReserva.dismiss();
				}
			}
		} catch (Exception ex) {
			plYabtnTrz = false;
			dialogReserva.dismiss();
		}
	}

	/**
	 * The format checks overwrite one another, so the last bad field wins: a bad etAlm and a bad
	 * etDto give "11". Later rules mostly run only while the code is still "0". The method may
	 * open dialogs and wait for plResul. An exception shows a toast and returns the code reached
	 * so far.
	 */
	private String CampoMal() {
		String nCampoMal = "0";
		try {
			if (!MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
				nCampoMal = "4";
			}
			if (!MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
				nCampoMal = "5";
			}
			if (!MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
				nCampoMal = "6";
			}
			if (!MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
				nCampoMal = "7";
			}
			// For weighed articles etUnd holds whole units, so no decimals are allowed.
			if (plPeso) {
				if (!MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
					nCampoMal = "3";
				}
			} else {
				if (!MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
					nCampoMal = "3";
				}
			}
			if (!MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
				nCampoMal = "9";
			}
			if (!MdShared.isNumerico(etPrec.getText().toString().trim(), piDeciPre)) {
				nCampoMal = "10";
			}
			if (!MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto)) {
				nCampoMal = "11";
			}
			float pPeso = 0f;
			int iNumUni = 0;
			if (nCampoMal.equals("0") && plPeso) {
				if (oArticulo.getGEsUnd().trim().equals("1")) {
					if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
						iNumUni = StringToInteger(etUnd.getText().toString().trim());
					}
					if (iNumUni == 0 && oGeneral.getcVar2().substring(41, 42).equals("1")) {
						if (pcDocDoc.trim().equals("Pedido") || oArticulo.getPesAprox() != 0) {
							nCampoMal = "13U";
						}
					}
				}
				if (oArticulo.getGEsUnd().trim().equals("1")) {
					if (oArticulo.getTol() != 0f) {
						pPeso = fxDiCan();
						if (oArticulo.getPesAprox() != 0f && iNumUni != 0 && pPeso != 0f) {
							// Example: 3 units of PesAprox 2.5 with Tol 10 give base 7.5 and
							// margin 0.75, so the range is 6.75–8.25. A weight of 9 asks the user:
							// yes gives "0", no gives "13".
							float pMaximo = iNumUni * oArticulo.getPesAprox();
							pMaximo = pMaximo + MdShared.Redondea((pMaximo * oArticulo.getTol()) / 100, 2);
							float pMinimo = iNumUni * oArticulo.getPesAprox();
							pMinimo = pMinimo - MdShared.Redondea((pMinimo * oArticulo.getTol()) / 100, 2);
							if (pPeso > pMaximo || pPeso < pMinimo) {
								AvisoYN("Cantidad fuera de tolerancia.Max." + fFormataVer(pMaximo, 2),
										"(Min." + fFormataVer(pMinimo, 2) + ")         ¿Desea continuar?", this.getActivity());
								if (plResul) {
									nCampoMal = "0";
								} else {
									nCampoMal = "13";
								}
							}
						}
					}
				}
			}
			float pCan;
			if (nCampoMal.equals("0")) {
				if (plPeso) {
					pCan = fxDiCan();

					if (pCan < -999999.99 || pCan > 999999.99) {
						nCampoMal = "9";
					}
					// A weighed line may be zero only in a Pedido.
					if (pCan == 0 && !pcDocDoc.trim().equals("Pedido")) {
						nCampoMal = "9A";
					}
				} else if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
					pCan = StringTofloat(etCan.getText().toString().trim());

					if (pCan < -999999.99 || pCan > 999999.99) {
						nCampoMal = "9";
					}
					if (pCan == 0) {
						nCampoMal = "9A";
					}
					// On plPedImp the quantity may not exceed pdCanMAX: "9C" for a new line
					// (pdCanAntes 0), "9B" when an existing one is changed.
					if (plPedImp) {
						if (pCan > pdCanMAX) {
							if (pdCanAntes == 0) {
								nCampoMal = "9C";
							} else {
								nCampoMal = "9B";
							}
						}
					}
				} else {
					nCampoMal = "9";
					pCan = 0f;
				}
			} else {
				pCan = 0f;
			}
			float pPeC = 0.0f;
			if (MdShared.isNumerico(etPrec.getText().toString().trim(), piDeciPre)) {
				pPeC = StringTofloat(etPrec.getText().toString());
				if (pPeC < 0f || pPeC > 999999.99) {
					nCampoMal = "10";
				}
				if (nCampoMal.equals("0")) {
					// A zero price is rejected only when no Coe/Ofe/Pre box is both checked and
					// visible, no promotion is active, and the tariff is non-zero.
					if (!chkCoe.isChecked() || chkCoe.getVisibility() == View.GONE) {
						if (!chkOfe.isChecked() || chkOfe.getVisibility() == View.GONE) {
							if (!chkPre.isChecked() || chkPre.getVisibility() == View.GONE) {
								if (piProm == 0) { // Si No tiene activo el Promocion
									if (pPeC == 0f) {
										if (BuscaTarifa() != 0f) {
											nCampoMal = "10A";
										}
									}
								}
							}
						}
					}
				}
			} else {
				nCampoMal = "10";
			}
			if (nCampoMal.equals("0")) {
				// For returns (D with quantity ≥ 0, or V with quantity < 0) the price may not
				// exceed the tariff rounded to piDeciPre when that user flag is "1".
				if ((pcTipoDocu.trim().equals("D") && pCan >= 0) || (pcTipoDocu.trim().equals("V") && pCan < 0)) {
					if (pcUsuVAR.substring(32, 33).trim().equals("1")) {
						if (pPeC > MdShared.Redondea(BuscaTarifa(), piDeciPre)) {
							nCampoMal = "10B";
						}
					}
				}
			}
			float pDto = 0.0f;
			if (nCampoMal.equals("0") && (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto))) {
				pDto = StringTofloat(etDto.getText().toString());
				// The button label picks the mode: a percentage is limited to -100..100, an amount
				// to ±9999.99. Changing the label texts changes validation.
				if (btnDto.getText().equals("Dto(%)") || btnDto.getText().equals("Prom.%")) {
					if (pDto < -100f || pDto > 100f) {
						nCampoMal = "11";
					}
				} else {
					if (pDto < -9999.99 || pDto > 9999.99) {
						nCampoMal = "11";
					}
				}
			}
			if (nCampoMal.equals("0") && (btnDto.getText().equals("Dto(I)")) && pDto > pPeC) {
				Aviso("Descuento mayor que precio");
				nCampoMal = "11";
			}
			if (nCampoMal.equals("0")) {
				if (oArtiDat != null
						&& oArtiDat.getdPreC() != 0) {
					float pPVP = 0;
					if (btnDto.getText().equals("Dto(%)") || btnDto.getText().equals("Prom.%")) {
						// Example: price 10 with 15 % gives 8.5. With DtoMenVta "1" and DtoQto 10
						// it becomes 8.5 + 0.85 = 9.35 before it is compared with dPreC.
						pPVP = MdShared.bResta(pPeC, MdShared.bMultiplica(pPeC, MdShared.bDivision(pDto, 100)));
					} else if (btnDto.getText().equals("Dto(I)")) {
						pPVP = MdShared.bResta(pPeC, pDto);
					} else {
						pPVP = pPeC;
					}
					if (oGeneral.getDtoMenVta().trim().equals("1") && oPedidosCab.getDtoQto() != 0) {
						pPVP = MdShared.bSuma(pPVP, MdShared.bMultiplica(pPVP, MdShared.bDivision(oPedidosCab.getDtoQto(), 100)));
					}
					pPVP = MdShared.Redondea(pPVP, piDeciPre);
					if (pPVP < this.oArtiDat.getdPreC()) {
						if (!chkCoe.isChecked() || chkCoe.getVisibility() == View.GONE) {
							if (!chkOfe.isChecked() || chkOfe.getVisibility() == View.GONE) {
								if (!chkPre.isChecked() || chkPre.getVisibility() == View.GONE) {
									if (piProm == 0) { // Si No tiene activo el Promocion
										// A net price below dPreC gives "10C" for flag "3" and
										// "10D" for "2". Any other value lets it pass.
										if (oGeneral.getcVar2().substring(28, 29).equals("3")) {
											nCampoMal = "10C";
										}
										if (oGeneral.getcVar2().substring(28, 29).equals("2")) {
											nCampoMal = "10D";
										}
									}
								}
							}
						}
					}
				}
			}

			if (nCampoMal.trim().equals("0")) {
				// Promotion type 2 needs a quantity. Types 3 and 4 need a discount.
				if (piProm != 0) {
					if (piProm == 2 && pCan == 0) {
						nCampoMal = "30";
					}
					if (piProm == 3 && pDto == 0) {
						nCampoMal = "31";
					}
					if (piProm == 4 && pDto == 0) {
						nCampoMal = "32";
					}
				}
			}
			String plVarios;
			plVarios = oArticulo.getcVarios();
			// An empty cVarios defaults to a value whose first flag is "1", so stock control then
			// applies.
			if (plVarios.trim().equals("")) {
				plVarios = "10000000000000000000";
			}
			// Stock is checked only on V documents that are not a Pedido and have a positive
			// quantity.
			if (nCampoMal.equals("0") && plVarios.substring(0, 1).trim().equals("1") &&
					(!pcDocDoc.trim().equals("Pedido")) &&
					oPedidosCab.getTipoDoc().trim().equals("V") && pCan > 0) {
				float pExistencias;
				if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
					pExistencias = gestorALBCIRLIN.ExiHojaRuta(plYaGrabada, oPedidosCab.getDocDoc(),
							oPedidosCab.getTipoDoc(), pcShPedido, pcHoja, oArticulo.getCodigo(), oArticulo.getPrese());
				} else {
					pExistencias = ExiArticulo(oArticulo.getCodigo(), oArticulo.getPrese());
				}
				// An already saved line has its old quantity deducted, so it is added back.
				// Example: stock 4, previous 3, new 6 gives 7 - 6 = 1, which passes.
				if (plYaGrabada) {
					pExistencias = pExistencias + pdCanAntes;
				}
				if ((pExistencias - pCan) < 0) {
					// The exemption needs envase, depósito and licence HIE all at once.
					if (!plEnvase || !plDeposito || !pcShLicencia.trim().equals("HIE")) {
						// Control mode "3" blocks, "2" asks, and any other value skips the check.
						if (pcUsuExiControl.substring(0, 1).trim().equals("3")) {
							nCampoMal = "12";
						} else if (pcUsuExiControl.substring(0, 1).trim().equals("2")) {
							DialogoAviso("Control Existencias", "Existencias insuficientes", "¿Desea continuar?", true);
							if (!plResul) {
								nCampoMal = "12";
							}
						}
					}
				}
			}
			if (nCampoMal.equals("0") && pcTipoDocu.trim().equals("D") && pCan < 0) {
				nCampoMal = "14";
			}
			if (nCampoMal.equals("0") && pCan < 0 && !pcTipoDocu.trim().equals("D") &&
					!pcUsuFUN.substring(1, 2).equals("1")) {
				nCampoMal = "15";
			}
			boolean plDevu = false;
			if (nCampoMal.equals("0")) {
				// plDevu marks a quantity whose sign is opposite to the document type.
				if ((pCan < 0 && !pcTipoDocu.trim().equals("D")) || (pCan > 0 && pcTipoDocu.trim().equals("D"))) {
					plDevu = true;
					if (pcUsuVAR.substring(0, 1).trim().equals("1")) {
						if (pcNoVendido.trim().equals("1")) {
							nCampoMal = "16";
						}
					}
				}
			}
			if (nCampoMal.equals("0")) {
				if (oArticulo.getMinVta() != 0) {
					// The minimum sale applies only to positive quantities on V documents.
					if (pcTipoDocu.trim().equals("V") && pCan > 0 && pCan < oArticulo.getMinVta()) {
						nCampoMal = "17";
					}
				}
			}
			if (nCampoMal.equals("0")) {
				if (!pcTipoTRZ.trim().equals("0") && oArticulo.getTrz().trim().equals("1")) { // 0-No se exige lote
					if (pcUsuVAR.substring(1, 2).trim().equals("1") && pcTipoTRZ.trim().equals("1") && !plDevu) {
						gestorONE.Acerado();
					} else if (etLote.getText().toString().trim().equals("")) {
						if (!pcModi.trim().equals("1")) {
							gestorONE.Acerado();
						} else {
							oPedidosLin.getCan();
						}
					} else {
						String pcTipTRZ = oGeneral.getTrzObli();
						Reabre();
						// The code is bound as a parameter, and the presentation is an int
						// concatenated into the query.
						String pcSelec = "SELECT * FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = " +
								this.oArticulo.getPrese();
						Cursor DataSet = db.rawQuery(pcSelec, new String[]{String.valueOf(this.oArticulo.getCodigo())});
						if (DataSet.moveToFirst()) {
							//recorremos el cursor hasta que no haya más registros
							do {
								// The last row's column 3 wins. With no rows the general TrzObli
								// value stays.
								pcTipTRZ = DataSet.getString(3);
							} while (DataSet.moveToNext());
						}
						DataSet.close();

						nCampoMal = TesteaTRZ(pCan, iNumUni, pcTipTRZ);

						// Answering yes to the previous-lot warning clears the code. No gives
						// "24".
						if (nCampoMal.equals("0") && pcLoteAnt.trim().equals("1") && plVarios.substring(0, 1).trim().equals("1")) {
							if (plVarios.substring(0, 1).trim().equals("1")) { // Si lleva control de lote anterior
								String pcMsj = ComprobarLoteAnterior(oArticulo.getCodigo(), piPress, etLote.getText().toString(), pCan);
								if (!pcMsj.trim().equals("")) {
									DialogoAviso("Control Existencias", pcMsj, "¿Desea continuar?", true);
									if (!plResul) {
										gestorONE.Acerado();
										nCampoMal = "24";
									} else {
										nCampoMal = "0";
									}
								}
							}
						}
						if (nCampoMal.equals("0")) {
							// Lot stock is checked only when this user flag is neither "1" nor
							// "0".
							if (!pcUsuVAR.substring(27, 28).trim().equals("1") &&
									!pcUsuVAR.substring(27, 28).trim().equals("0")) {
								if (this.oPedidosCab.getTipoDoc().trim().equals("V") && plVarios.substring(0, 1).trim().equals("1")) {
									nCampoMal = ExistenciasTRZ(nCampoMal, oArticulo.getCodigo(), oArticulo.getPrese(), etLote.getText().toString(), pCan);
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			plYabtnTrz = false;
			Toast.makeText(this.getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		return (nCampoMal);
	}

	private String TesteaTRZ(float pdCanDiv, int piUnd,String cVarios) {
		// cBub starts as "21", so a quantity mismatch and any exception caught below both return
		// "21". Only a clean pass or a field error replaces it.
		String cBub="21";		
		String lcErr="0";
		int liNumLin = 0;
		float ldCanLin = 0;
		int liUdsLin = 0;
				
		Reabre();
		try {			
			//Si no existia agrupacion la insertamos
           if (gestorONE.Vacio()) {
	           // A grouping row is inserted only when TmpONE is empty, a lot was typed and pcModi
	           // is not "1".
	           if (!(etLote.getText().toString().trim().equals("")) && !(pcModi.trim().equals("1"))) {
	        	   int liSigID = gestorONE.siguienteID();	        	
	        	   String lcSql=
					"INSERT INTO TmpONE(" +
					"fiONE_ind,"+
					"fcONECod,"+
					"fiONEPress,"+
					"fcONEFea,"+
					"fcONELote,"+
					"fcONEFecCad,"+
					"fcONEFecCon,"+
					"fcONEFecEnv,"+
					"fcONEFecFab,"+
					"fcONEOtros,"+
					"fcONEInt,"+
					"fdONECan,"+
					"fiONEUnd,"+
					"fiONESin,"+
					"fcONEAgru)"+
					" VALUES ("+
					String.format(Locale.getDefault(),"%d",liSigID)  + "," +
					"?,"+
					String.format(Locale.getDefault(),"%03d",oArticulo.getPrese()) + "," +
					"''," +
					"?," +
					"'',''," +
					"'','','',''," +
					String.format(Locale.getDefault(),"%f",pdCanDiv).replace(",",".") + "," +
					String.format(Locale.getDefault(),"%d",piUnd) + "," +
					String.format(Locale.getDefault(),"%d",0) +","+
					"'U'" +
					")"; 
					// Only the article code and lot are bound as parameters; the other values are
					// formatted into the SQL text. With a comma-decimal locale, "%f" of 2.5 gives
					// "2,500000", and the replace turns it into "2.500000" so SQLite reads one
					// number.
					db.execSQL(lcSql, new Object[] { oArticulo.getCodigo(),
							MdShared.LoteBD(etLote.getText().toString(), 20) });
				    //Leemos los datos en la clase TmpONE
				    oTmpONE = gestorONE.leeInd(liSigID);	         
	        	}	           
           }
           Cursor c= db.rawQuery("SELECT * FROM TmpONE", null);
           if (c.moveToFirst()) {
     		  //Recorremos el cursor hasta que no haya más registros
     		   do {
     			liNumLin = liNumLin + 1;   			   
     			
                //Cantidades
                liUdsLin=c.getInt(12);
                
                //Sumando las cantidades
                ldCanLin = ldCanLin + c.getFloat(11);                
                
                // The first five characters of cVarios flag required traceability fields, read
                // from columns 4 to 8. A blank required value sets codes "25" to "29". A later
                // check or row overwrites an earlier code, so only the last failure is reported.
                // cVarios shorter than five characters throws, and the catch returns "21".
                if (cVarios.substring(0, 1).trim().equals("1")) {
        				if (c.getString(4).trim().equals(""))
        					lcErr = "25";
                }
                               
                if (cVarios.substring(1, 2).trim().equals("1"))
    				if (c.getString(5).trim().equals(""))
        					lcErr = "26";                	
                
                if (cVarios.substring(2, 3).trim().equals("1"))
           			if (c.getString(6).trim().equals(""))
    						lcErr = "27";                	
                    
                if (cVarios.substring(3, 4).trim().equals("1"))
                	if (c.getString(7).trim().equals(""))
        						lcErr = "28";                	
                    
                if (cVarios.substring(4, 5).trim().equals("1"))
                    if (c.getString(8).trim().equals(""))
        						lcErr = "29";                	
                    
                // Blocked lots are checked only on sales documents with a positive quantity.
                // Bloqueado also sets pcBloqueado for the "22" message.
                if (oPedidosCab.getTipoDoc().trim().equals("V")) {   
                	if (pdCanDiv > 0) {     
                		if (Bloqueado(c.getString(1),c.getInt(2),c.getString(4))) {
                			lcErr = "22";                    		
                		}
                	}
                }     
     		   } while(c.moveToNext());            
           }
           //Cerramos el cursor
           c.close();        		

           if (lcErr.trim().equals("0") ) {           	
	           // When the grouping has exactly one row, row 1 is rewritten to the line's quantity
	           // and units, so it follows the line. For example, one row of 3 against a line of 5
	           // becomes 5 with no error, while two rows summing 4 against 5 return "21".
	           if ( liNumLin == 1 && pdCanDiv!=ldCanLin) {
	        	   oTmpONE=gestorONE.leeInd(1);
	           	
	           	if (null != oTmpONE) {
	           		gestorONE.RegrabaCAN(1,pdCanDiv);   			    		   
	           		gestorONE.RegrabaUND(1,piUnd);		    		   		    		   
				    //Leemos los datos en la clase TmpONE
				    oTmpONE=gestorONE.leeInd(1);
				    ldCanLin=pdCanDiv;
	           	}
	           }
	           
	           if (pdCanDiv!=ldCanLin) {
                	return cBub;
                }     
           }                        
           // A nonzero field error is returned even when the quantities match.
           cBub=lcErr;
		} catch (Exception e) {
  		  plYabtnTrz=false;
		  Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		} 
		return cBub;
	}
	

	/**
	 * piFoco identifies the focused field: 3 to 7 are the quantity fields, 10 is price and 11 is
	 * discount. A quantity field is recomputed only when its text differs from the pcYa copy taken
	 * earlier.
	 */
	private void EmulaENTER() {
		
		//Unidades almacenaje
		if (piFoco==3) {					
				plModCan=true;
				if (etAlm.getText().toString().equals(pcYaAlm)) {
					plModCan=false;
				}
				
				if (plModCan==true) {
					fxCan(true);
		            fxImpLin();	
				}		
		}
		
		//Bases/capas
		if (piFoco==4) {			
				plModCan=true;					
				if (etBas.getText().toString().equals(pcYaBas)) {
					plModCan=false;
				}
				
				if (plModCan==true) {
					fxCan(true);
		            fxImpLin();		
				}
		}
		
		//Unidades logisticas
		if (piFoco==5) {			
				plModCan=true;					
				if (etLog.getText().toString().equals(pcYaLog)) {
					plModCan=false;
				}
				
				if (plModCan==true) {
					fxCan(true);	
		            fxImpLin();	
				}	
		}
		
		//Unidades comerciales
		if (piFoco==6) {
				plModCan=true;
				if (etCom.getText().toString().equals(pcYaCom)) {
					plModCan=false;
				}
				
				if (plModCan==true){
					fxCan(true);
		            fxImpLin();
				}			
		}
		//Unidades
		if (piFoco==7) {
				plModCan=true;
				// These flags are set even when the units text is unchanged.
				plEntryCan=false;
				plYaLEAVEUnd=true;
				if (etUnd.getText().toString().equals(pcYaUnd)) {
					plModCan=false;
				}	
				
				if (plModCan==true) {
					PulsaENTERUnd();
				}			
		}
		
		
		//Precio
		 if (piFoco==10) {
			 PulsaENTERPre();
		 }
		
		 //Descuento
		 if (piFoco==11) {
			 plModDto=true;
			 TestDto();
		 }
	}
	
	private void ValidaLinea() {
		float ldCanDiv = 0;
		String lcErr = "0"; String lcDialog="";
		
		// The database is reopened only when a handle exists but is closed. A null db is left as
		// it is.
		if (null != db) {
			if (!db.isOpen()) {
				AbrirBD();
			}
		}
		
		if (!etAlm.getText().toString().equals(pcYaAlm) || !etBas.getText().toString().equals(pcYaBas) ||
        		!etLog.getText().toString().equals(pcYaLog) || !etUnd.getText().toString().equals(pcYaUnd) ||
        		!etCan.getText().toString().equals(pcYaCan)) {
        	// Focus on units (7) recomputes from units. Focus on quantity (8), or a pending new
        	// quantity, recomputes from the quantity. Otherwise the quantity is rebuilt from the
        	// packaging fields.
        	if (piFoco==7) {
        			PulsaENTERUnd();
        			fxCan(false);
        	} else {
	            if (piFoco==8 || plNuevaCan) {
	            		PulsaENTERCan();
	            		fxCan(false);
	            } else {
	            		fxCan(true);
	            }
        	}        		
        }								
		
		//Test Errores
        lcErr=CampoMal();
        if (lcErr.trim().equals("3")) {
        		if (plPeso) {
        			Aviso("Error unidades");
        		} else {
        			Aviso("Error unidades consumo");	
        		}        		
        		etUnd.requestFocus();
        }
        if (lcErr.trim().equals("4")) {
    			Aviso("Error unidades almacenaje");
        		etAlm.requestFocus();
        }
        if (lcErr.trim().equals("5")) {
    			Aviso("Error unidades bases/capas");
        		etBas.requestFocus();
        }
        if (lcErr.trim().equals("6")) {
        		Aviso("Error unidades logisticas");
        		etLog.requestFocus();
        }
        if (lcErr.trim().equals("7")) {
				Aviso("Error unidades comerciales");
    			etCom.requestFocus();
        }
        if (lcErr.trim().equals("9")) {
				Aviso("Error cantidad");
				EnviaOjo();
        }
        if (lcErr.trim().equals("9A")) {
				Aviso("Cantidad no puede ser cero");
				EnviaOjo();
        }
        if (lcErr.trim().equals("13U")) {
			Aviso("Unidades no pueden ser cero");
			EnviaOjo();
        }
        if (lcErr.trim().equals("9B")) {
			Aviso("(Pedido importado) No puede vender mas cantidad a " + pdCanMAX);
			EnviaOjo();
        }
        if (lcErr.trim().equals("9C")) {
			Aviso("(Pedido importado) No puede añadir lineas");
			EnviaOjo();
        }
        if (lcErr.trim().equals("10")) {	
        		Aviso("Error precio");
        		etPrec.requestFocus();
        }
        if (lcErr.trim().equals("10A")) {	
    			Aviso("Error precio 0");
        		etPrec.requestFocus();
        }
        if (lcErr.trim().equals("10B")) {	
		    	Aviso("Precio superior a tarifa");
    			etPrec.requestFocus();
        }
        if (lcErr.trim().equals("10C")) {
	    		Aviso("Precio no autorizado");
    			etPrec.requestFocus();
        }
        if (lcErr.trim().equals("10D")) {
        		lcDialog="Precio no autorizado";
        	
        		DialogoAviso("Control Precio", lcDialog, "¿Desea continuar?", true);
        		
            	// The error is cleared only if plResul is true once DialogoAviso returns. That
            	// lets the line go on to ValidalineaI.
            	if (plResul==false) {
        			etPrec.requestFocus();
            	} else {
                   	lcErr="0";	
            	}
        }
        if (lcErr.trim().equals("11")) {
    			Aviso("Error descuento");
        		etDto.requestFocus();
        }
        if (lcErr.trim().equals("11A")) {
			Aviso("Error descuento");
    		etPrec.requestFocus();
        }
        if (lcErr.trim().equals("11B")) {
        		lcDialog="Descuento excedido";
        	
        		DialogoAviso("Control Precio", lcDialog, "¿Desea continuar?", true);
        		
            	if (plResul==false) {
     			etPrec.requestFocus();
            	} else {
                   	lcErr="0";	
            	}
        }
        if (lcErr.trim().equals("12")) {
        		// Only a "3" in the first character of pcUsuExiControl shows a message before
        		// EnviaOjo.
        		if (pcUsuExiControl.substring(0, 1).trim().equals("3")) {
        			Aviso("Control de existencias");	
        		}
				EnviaOjo();
        }
        if (lcErr.trim().equals("13")) {
				EnviaOjo();
        }				        
        if (lcErr.trim().equals("14")) {
				Aviso("Linea negativa en devolucion");
    			etCan.requestFocus();
        }
        if (lcErr.trim().equals("15")) {
				Aviso("Linea negativa no permitida");
    			etCan.requestFocus();
        }
        if (lcErr.trim().equals("16")) {
				Aviso("Devolucion sin compra");
    			etCan.requestFocus();
        }
        
		if (lcErr.trim().equals("17")) {	
    		Aviso("Minima " + lblCan.getText().toString().trim() + " de venta (" + String.format(Locale.getDefault(), "%d",oArticulo.getMinVta()).trim() + ")");
    		etCan.requestFocus();
        }
        
        if (lcErr.trim().equals("21")) {
        		Aviso("Cantidad Trazabilidad no coincide");
        		etCan.requestFocus();
        }
        if (lcErr.trim().equals("22")) {
	      	Aviso("Lote " + pcBloqueado.trim() + " esta bloqueado");
	      	pcBloqueado="";
	  		etCan.requestFocus();
        }
        if (lcErr.trim().equals("23")) {
        		// Reading character 28 requires pcUsuVAR to hold at least 28 characters. A "3"
        		// there adds a warning; otherwise EnviaOjo is called with no message.
        		if (pcUsuVAR.substring(27, 28).trim().equals("3")) {
        			Aviso("Control de existencias lote");	
        		}
        		
				EnviaOjo();        
        }
        		 
        if (lcErr.trim().equals("24")) {
            EnviaOjo();
        }
        if (lcErr.trim().equals("25")) {
            Aviso("Falta lote trazabilidad");
            EnviaOjo();
        }
        if (lcErr.trim().equals("26")) {
        	Aviso("Falta Fec.Caducidad trazabilidad");
        	EnviaOjo();
        }

        if (lcErr.trim().equals("27")) {
            Aviso("Falta Fec.Consumo trazabilidad");
            EnviaOjo();
        }
        if (lcErr.trim().equals("28")) {
        	Aviso("Falta Fec.Envasado trazabilidad");
        	EnviaOjo();
        }
        if (lcErr.trim().equals("29")) {
        	Aviso("Falta Fec.Fabric. trazabilidad");
        	EnviaOjo();
        }
        
        if (lcErr.trim().equals("30")) {
        		Aviso("Prom.Externa cantidad a cero");
        		EnviaOjo();
        }
        
        if (lcErr.trim().equals("31")) {
        		Aviso("Prom.Externa importe dto a cero");
        		EnviaOjo();
        }
        if (lcErr.trim().equals("32")) {
        		Aviso("Prom.Externa % dto a cero");
        		EnviaOjo();
        }
        		          
           
        //Test Excesos descuento
        if (ExcesoDto()==true) {
        		PonerFoco();
                return;
        }
        
        ldCanDiv = fxDiCan();
        // Character 5 of cVarios selects the check. "S" or "N" means per-motive rules in
        // TipoDevolucion, and any other value means TipoDevolucionAntes. Both checks, and
        // ExcesoDto above, run even when lcErr is not "0". Only ValidalineaI is gated by lcErr.
        if (oArticulo.getcVarios().trim().substring(4, 5).equals("S") || 
            oArticulo.getcVarios().trim().substring(4, 5).equals("N")) {
            	if (!(TipoDevolucion(ldCanDiv))) {
        	    	return;
            	}        	
        } else {        
        		if (!(TipoDevolucionAntes(ldCanDiv))) {
        			return;
        		}
        }
        
        //Pasar validaciones del programa de lineas
        if (lcErr.trim().equals("0")) {
        		ValidalineaI();
        } 
	}
	
	private boolean TipoDevolucionAntes(float ldCanLin) {
		String lcTipoDevo="";
		boolean llDevo=true;
		
		if (spmotivo.getVisibility() == View.VISIBLE) {
			// The motive applies only to a return line: a "D" document with quantity >= 0, or a
			// "V" document with a negative quantity. In all other cases the motive code stays
			// empty.
			if ((pcTipoDocu.trim().equals("D") && ldCanLin>=0) ||
				 pcTipoDocu.trim().equals("V") && ldCanLin<0) {
				if (spmotivo.getSelectedItem().toString().trim().equals("Recuperable")) {
					lcTipoDevo="R";
				} else {
					lcTipoDevo="";
				}
				
				if (spmotivo.getSelectedItem().toString().trim().equals("Caducado")) {
					lcTipoDevo="C";
				}
		        	
				if (spmotivo.getSelectedItem().toString().trim().equals("Deteriorado")) {
					lcTipoDevo="D";
				}
		        	
				if (spmotivo.getSelectedItem().toString().trim().equals("Otros Motivos")) {
					lcTipoDevo="O";
				}
				
		        if (spmotivo.getSelectedItem().toString().trim().equals("Seleccionar")) {
		        		lcTipoDevo="S";
		        }    		
			} else {
				lcTipoDevo="";
			}
		} else {
			lcTipoDevo="";
		}
		
		// Character 4 of cVarios equal to "0" refuses negative lines. Under licence "CHC" it
		// refuses them only for motives "C" and "O".
		if (oArticulo.getcVarios().trim().substring(3, 4).equals("0") && ldCanLin<0 &&
			!pcShLicencia.trim().equals("CHC")) {				        		
			AvisoChulo("Aviso", "Este artículo no admite devoluciones", "");

			PonerFoco();
			llDevo = false;
		} else if (oArticulo.getcVarios().trim().substring(3, 4).equals("0") && ldCanLin<0 &&
				  (pcShLicencia.trim().equals("CHC") && (lcTipoDevo.trim().equals("C") || lcTipoDevo.trim().equals("O")) )) {				        		
					
				AvisoChulo("Aviso", "Este artículo no admite devoluciones", "");

				PonerFoco();
				llDevo = false;
		} else {
			llDevo = true;
		}
		return llDevo;
	}

	private boolean TipoDevolucion(float ldCanLin) {
		boolean llDevo=true;
		
		if (spmotivo.getVisibility() == View.VISIBLE) {
			if ((pcTipoDocu.trim().equals("D") && ldCanLin>=0) ||
				 pcTipoDocu.trim().equals("V") && ldCanLin<0) {
				if (spmotivo.getSelectedItem().toString().trim().equals("Recuperable")) {									        		
				    	// Characters 6 to 9 of cVarios allow the motives Recuperable, Caducado,
				    	// Deteriorado and Otros Motivos, in that order. "0" refuses the motive.
				    	if (oArticulo.getcVarios().trim().substring(5, 6).equals("0")) {
				    		AvisoChulo("Aviso", "Este artículo no admite devoluciones Recuperables", "");
				    		PonerFoco();
				    		return false;
				    	}
				}
				
				if (spmotivo.getSelectedItem().toString().trim().equals("Caducado")) {					        		
				   	if (oArticulo.getcVarios().trim().substring(6, 7).equals("0")) {
				    		AvisoChulo("Aviso", "Este artículo no admite devoluciones Caducados", "");
				    		PonerFoco();
				    		return false;
				   	}
				}
		        	
				if (spmotivo.getSelectedItem().toString().trim().equals("Deteriorado")) {					        		
				  	if (oArticulo.getcVarios().trim().substring(7, 8).equals("0")) {
				    		AvisoChulo("Aviso", "Este artículo no admite devoluciones Deteriorado", "");
				    		PonerFoco();
				    		return false;
				  	}
				}
		        	
				if (spmotivo.getSelectedItem().toString().trim().equals("Otros Motivos")) {					        		
				 	if (oArticulo.getcVarios().trim().substring(8, 9).equals("0")) {
			    		AvisoChulo("Aviso", "Este artículo no admite devoluciones Otros Motivos", "");
						PonerFoco();
			    		return false;
				 	}
				}
			}
		} else {
			// With the motive spinner hidden, "N" in character 5 of cVarios blocks the sale
			// entirely.
			if (oArticulo.getcVarios().trim().substring(4, 5).equals("N")) {
	    		AvisoChulo("Aviso", "Este artículo no se vende", "");
				PonerFoco();
	    		return false;
			}			
		}
		
		return llDevo;
	}
	private boolean Bloqueado(String fcArt,int fiPres,String fcLote) {
		String lcSql;
		boolean lbfound=false;

		lcSql="SELECT * FROM Bloqueo" 
				+
				" WHERE fcBloArt = ?" +
				" AND fiBloPres = " + fiPres +
				" AND fcBloLote = ?";
		 
		// The lot is padded to 20 with MdShared.LPAD so it compares against the stored padded
		// value.
		Cursor cBp= db.rawQuery(lcSql, new String[] { String.valueOf(fcArt), String.valueOf(MdShared.LPAD(fcLote,20)) });
		//Nos aseguramos de que existe al menos un registro
		if (cBp.moveToFirst()) {
		   //Recorremos el cursor hasta que no haya más registros
           do {
           		lbfound=true;
           		// If several rows match, pcBloqueado keeps column 3 of the last one. ValidaLinea
           		// shows it for error "22" and then clears it.
           		pcBloqueado=cBp.getString(3);
           } while(cBp.moveToNext());            
		}
		//Cerramos el cursor
		cBp.close();		
		
		return lbfound;
	}
	public String pcTipoPV;
	public GestorAuditoria gestorAUDI; public GestorAuditoriaGPS gestorAUDIGPS; public ServicioGPS ServGPS;
	private boolean plPeso, plModDes;
	private float pdPreEPorc = 0.000f; private String pcPreERefe = ""; private boolean plExcePre = false , plExceDto = false;
	private String pcOfCla = "", pcOfTipRES = "", pcOfeMensa = "", pcPreKey = "";
	/**
	 * Reads every field, fills oPedidosLin and passes it to mListener. Any exception clears
	 * plYabtnTrz and shows its message, and then nothing reaches the listener.
	 */
	private void ValidalineaI() {
		String pcEsEnv, pcTDto, pcTrz, pcFia, pcCoE, pcPrE, pcOfe, pcRecu, pcInci, pcCoeLab, pcOfeLab,pcDesc;
		float pdCan, pdPrecio, pdDto, pv, pdCanCsm, pdTara;
		int piTR, piMed, piUnd;
		float pdCanEAlm, pdCanEBas, pdCanELog, pdCanECom, pdCanECSm, pdCanEPes;
		float pdCanAlm = 0, pdCanBas = 0, pdCanLog = 0, pdCanCom = 0;
		try {
			/* Recojo datos */
			pcEsEnv = "0"; pdTara = 0; pdCanCsm = 0; piUnd = 0; 
			// In weight mode etUnd holds whole units (0 decimals, parsed as int). Otherwise it
			// holds the consumption quantity with piDeciCan decimals. A hidden or non-numeric
			// field leaves 0.
			if (plPeso) {
				// Tratameinto Unidades
				if (etUnd.getVisibility() == View.VISIBLE
						&& MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
					piUnd = Integer.parseInt(etUnd.getText().toString().trim());
				}
			} else {
				if (etUnd.getVisibility() == View.VISIBLE
						&& MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan))
					pdCanCsm = StringTofloat(etUnd.getText().toString().trim());
			}
			// Article type "4" marks the line as a container line.
			if (oArticulo.getTipArt().trim().equals("4")) {
				pcEsEnv = "1";
			}
			/* Tratamiento Almacen */
			if (etAlm.getVisibility() == View.VISIBLE
					&& MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
				// Packaging quantities count only when the field is visible and numeric with 0
				// decimals, and stay 0 otherwise.
				pdCanAlm = StringTofloat(etAlm.getText().toString().trim());
			}
			/* Tratamiento Bases */
			if (etBas.getVisibility() == View.VISIBLE
					&& MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
				pdCanBas = StringTofloat(etBas.getText().toString().trim());
			}
			/* Tratamiento Logisticas */
			if (etLog.getVisibility() == View.VISIBLE
					&& MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
				pdCanLog = StringTofloat(etLog.getText().toString().trim());
			}
			/* Trataminento Comerciales */
			if (etCom.getVisibility() == View.VISIBLE
					&& MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
				pdCanCom = StringTofloat(etCom.getText().toString().trim());
			}
			/* Tratamiento Final */
			if (plPeso) {
				if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan))
					pdCan = StringTofloat(etCan.getText().toString().trim());
				else
					pdCan = 0;
				// Outside "Pedido" documents, weight mode replaces the etCan quantity. With tare
				// hidden it takes the total field, otherwise the net field plus the tare. If the
				// replacement field is not numeric, pdCan keeps the etCan value.
				if (!pcDocDoc.trim().equals("Pedido")) {
					if (etTara.getVisibility() == View.GONE) {
						if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan))
							pdCan = StringTofloat(etCanTot.getText().toString().trim());
						pdTara = 0;
					} else {
						if (MdShared.isNumerico(etNeto.getText().toString().trim(), piDeciCan))
							pdCan = StringTofloat(etNeto.getText().toString().trim());
						if (MdShared.isNumerico(etTara.getText().toString().trim(), piDeciCan))
							pdTara = StringTofloat(etTara.getText().toString().trim());
						else
							pdTara = 0;
					}
				} else	pdTara = 0;

			} else {
				if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan))
					pdCan = StringTofloat(etCan.getText().toString().trim());
				else
					pdCan = 0;
				pdTara = 0;
			}
			// A price that is not numeric with piDeciPre decimals is stored as 0.
			if (MdShared.isNumerico(etPrec.getText().toString().trim(),piDeciPre)) pdPrecio = StringTofloat(etPrec.getText().toString().trim()); else pdPrecio = 0;
			// The button label picks the discount type: "Dto(%)" or "Prom.%" give a percentage
			// checked with piDeciDto decimals. Any other label gives an amount ("I") checked with
			// the price decimals.
			if (btnDto.getText().equals("Dto(%)") || btnDto.getText().equals("Prom.%")) {
				pcTDto = "%"; if (MdShared.isNumerico( etDto.getText().toString().trim(),piDeciDto)) pdDto = StringTofloat(etDto.getText().toString().trim()); else pdDto = 0;
			} else	{
				pcTDto = "I";
				if (MdShared.isNumerico( etDto.getText().toString().trim(),piDeciPre)) pdDto = StringTofloat(etDto.getText().toString().trim()); else pdDto = 0;
			}
			// PV and TR are zeroed when either their type setting or their own setting is "0".
			if (pcTipoPV.trim().equals("0") || pcPV.trim().equals("0"))	pv = 0; else pv = oArticulo.getPV();
			if (pcTipoTR.trim().equals("0") || pcTR.trim().equals("0")) piTR = 0; else piTR = oArticulo.getTR();
			/* Tratamiento Envases */
			if (!pcDocDoc.trim().equals("Pedido") && !pcGenEnvases.trim().equals("0") && !oArticulo.getEAlm().trim().equals("")) {
				oArticulo.getEAlm().trim().equals("-1");
			}
			pdCanEAlm = oArticulo.getCanEAlm(); pdCanEBas = oArticulo.getCanEBas(); pdCanELog = oArticulo.getCanELog(); pdCanECom = oArticulo.getCanECom();
			pdCanECSm = oArticulo.getCanECSm(); pdCanEPes = oArticulo.getCanEPes();
			/* Multiplicadores */
			if (pdCanEAlm <= 0) pdCanEAlm = 1;
			if (pdCanEBas <= 0) pdCanEBas = 1; if (pdCanELog <= 0) pdCanELog = 1;
			if (pdCanECom <= 0) pdCanECom = 1; if (pdCanECSm <= 0) pdCanECSm = 1;
			if (pdCanEPes <= 0) pdCanEPes = 1;

			/* Tratamiento Fianza */
			if (btnPrecio.getText().equals("Fianza")) pcFia = "1"; else pcFia = "0";
			/* Tratamiento Condiciones excepcionales */
			if (chkCoe.isChecked() && chkCoe.getVisibility() != View.GONE) {
				pcCoE = "1";
				if (pcCoeMensa.length() < 35) pcCoeMensa = MdShared.RPAD(pcCoeMensa.trim(), 35);
				pcCoeLab = pcCoeMensa.substring(0, 35);
			} else {
				pcCoE = "0"; pcCoeLab = ""; AceraCE();
			}
			/* Tratamiento Ofertas */
			if (chkOfe.isChecked() && chkOfe.getVisibility() != View.GONE) {
				pcOfe = "1";
				if (pcOfeMensa.length() < 35) pcOfeMensa = MdShared.RPAD(pcOfeMensa.trim(), 35);
				pcOfeLab = pcOfeMensa.substring(0, 35);
			} else {
				pcOfe = "0"; pcOfeLab = ""; AceraOfertas();
			}
			/* Tratamiento PrE */
			if (!chkPre.isChecked()) {
				pcPrE = "0";
				if (pcShLicencia.trim().equals("MOR")) {
					AceraPrE();
				} else if (chkPre.getVisibility() == View.GONE) AceraPrE();
			} else {
				pcPrE = "1";
				if (pcPreMensa.length() < 35) pcPreMensa = MdShared.RPAD(pcPreMensa.trim(), 35);
			}
			/* Recuperable */
			if (spmotivo.getVisibility() == View.VISIBLE && ((pcTipoDocu.trim().equals("D") && pdCan >= 0) || (pcTipoDocu.trim().equals("V") && pdCan < 0))) {
				String pcMotivo = spmotivo.getSelectedItem().toString();
				if (pcMotivo.trim().equals("Recuperable")) pcRecu = "R"; else pcRecu = "R";
				// Motive codes: "C" Caducado, "D" Deteriorado, "O" Otros Motivos, "S" Seleccionar.
				if (pcMotivo.trim().equals("Caducado")) pcRecu = "C";
				if (pcMotivo.trim().equals("Deteriorado")) pcRecu = "D";
				if (pcMotivo.trim().equals("Otros Motivos")) pcRecu = "O"; 
				if (pcMotivo.trim().equals("Seleccionar")) pcRecu = "S";
			} else pcRecu = "R";
			/* Incidencia */
			if (!pcRecu.trim().equals("S") ) {
				// Assumes every spInci item is a Combo; any other item type throws into the catch.
				oCombo = (Combo) spInci.getSelectedItem();
				pcInci = oCombo.getCod();
			} else {
				AvisoChulo("Aviso", "Debe Seleccionar un motivo","");
				return;
			}
			// A new line gets every field copied from the article. A modified line only refreshes
			// quantities, prices, conditions and flags.
			if (!plYaGrabada) { // Nuevo
				// With plModDes the description is left empty. With pcUsuNomArt "1" the short name
				// is used, falling back to the full description when it is blank.
				if (plModDes) pcDesc = ""; else {
					if (pcUsuNomArt.trim().equals("1")) pcDesc = oArticulo.getRes(); else  pcDesc = oArticulo.getDes();
					if (pcDesc.trim().equals(""))  pcDesc = oArticulo.getDes();
				}
				// A non-numeric article Med falls back to 6.
				if (MdShared.isNumerico(oArticulo.getMed().trim(), 0))  piMed = Integer.parseInt(oArticulo.getMed().trim());	else piMed = 6;
				// Called before pdTamU and pdTamC are copied into the line further down.
				fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
				/* Tratamientos TRZ */
				pcTrz = "0";
				// Traceability needs the article flag "1" and pcTipoTRZ other than "0". In
				// "Pedido" it also needs "D" with a strictly positive quantity or "V" with a
				// negative one. Other documents always get it.
				if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
					if (pcDocDoc.trim().equals("Pedido")){
						if ((pcTipoDocu.trim().equals("D") && pdCan > 0) || (pcTipoDocu.trim().equals("V") && pdCan < 0)) pcTrz = "1";
					} else pcTrz = "1";
				}
				oPedidosLin.setPed(pcShPedido); oPedidosLin.setEje(piShEjercicio); oPedidosLin.setSer(pcShSerie); oPedidosLin.setCen(piShCentro);
				// Integer.parseInt throws on a non-numeric pcShEmisor. The catch then shows the
				// message and nothing is saved.
				oPedidosLin.setTer(Integer.parseInt(pcShEmisor)); oPedidosLin.setNum(pdShNumero); oPedidosLin.setArticulo(oArticulo.getCodigo());
				oPedidosLin.setPress(oArticulo.getPrese()); oPedidosLin.setSiPress(pcTienePrese); 
				oPedidosLin.setSiDOS(oArticulo.getDOS());
				oPedidosLin.setDesc(pcDesc); oPedidosLin.setTipArt(oArticulo.getTipArt());oPedidosLin.setSecc(oArticulo.getSecc());
				oPedidosLin.setDiv(oArticulo.getDiv());	oPedidosLin.setFam(oArticulo.getfam());	oPedidosLin.setSf(oArticulo.getSubf());
				oPedidosLin.setGru(oArticulo.getGru());	
				oPedidosLin.setFab(oArticulo.getFab());
				oPedidosLin.setMar(oArticulo.getMar());
				oPedidosLin.setSiUnd(oArticulo.getGEsUnd());
				oPedidosLin.setMedi(piMed); oPedidosLin.setMulti(oArticulo.getMult()); 
				oPedidosLin.setUCom(oArticulo.getUndCom()); 
				oPedidosLin.setULog(oArticulo.getUndLog());
				oPedidosLin.setULoB(oArticulo.getLogBase()); oPedidosLin.setCalB(oArticulo.getAlmBase());
				oPedidosLin.setUAlm(oArticulo.getUndAlm());
				oPedidosLin.setUnd(piUnd);
				oPedidosLin.setCANAlm(pdCanAlm); oPedidosLin.setCANBas(pdCanBas); oPedidosLin.setCANLog(pdCanLog); oPedidosLin.setCANCom(pdCanCom);
				oPedidosLin.setCANCsm(pdCanCsm); oPedidosLin.setCan(pdCan);
				// Detalle Envases 
				oPedidosLin.setEnvAlmCod(oArticulo.getEAlm()); oPedidosLin.setEnvAlmPrs(oArticulo.getPreEAlm()); oPedidosLin.setEnvAlmCan(pdCanEAlm);
				oPedidosLin.setEnvBasCod(oArticulo.getEBas()); oPedidosLin.setEnvBasPrs(oArticulo.getPreEBas()); oPedidosLin.setEnvBasCan(pdCanEBas);
				oPedidosLin.setEnvLogCod(oArticulo.getELog()); oPedidosLin.setEnvLogPrs(oArticulo.getPreELog()); oPedidosLin.setEnvLogCan(pdCanELog);
				oPedidosLin.setEnvComCod(oArticulo.getECom()); oPedidosLin.setEnvComPrs(oArticulo.getPreECom()); oPedidosLin.setEnvComCan(pdCanECom);
				oPedidosLin.setEnvCsmCod(oArticulo.getECsm()); oPedidosLin.setEnvCsmPrs(oArticulo.getPreECsm()); oPedidosLin.setEnvCsmCan(pdCanECSm);
				oPedidosLin.setEnvPesCod(oArticulo.getEPes()); oPedidosLin.setEnvPesPrs(oArticulo.getPreEPes()); oPedidosLin.setEnvPesCan(pdCanEPes);
				oPedidosLin.setTara(pdTara); oPedidosLin.setPrecio(pdPrecio); oPedidosLin.setTDto(pcTDto);
				oPedidosLin.setDto(pdDto); 
				oPedidosLin.setDtoPP(oArticulo.getDtopp());
				oPedidosLin.setIPV(pv); oPedidosLin.setGTR(piTR);				
				oPedidosLin.setEsEnv(pcEsEnv);oPedidosLin.setDep(oArticulo.getSwD());	
				oPedidosLin.setFia(pcFia);
				oPedidosLin.setFia(oArticulo.getFi());
				oPedidosLin.setPesAlm(oArticulo.getAlmPes());	oPedidosLin.setPesLog(oArticulo.getLogPes());
				oPedidosLin.setPesCom(oArticulo.getComPes());	oPedidosLin.setPesCsm(oArticulo.getSumPes());
				oPedidosLin.setVolAlm(oArticulo.getAlmVol());	oPedidosLin.setVolLog(oArticulo.getLogVol());
				oPedidosLin.setVolCom(oArticulo.getComVol());	oPedidosLin.setVolCsm(oArticulo.getSumVol());
				oPedidosLin.setProm(piProm);oPedidosLin.setRet("0");
				oPedidosLin.setCoE(pcCoE); oPedidosLin.setCoECla(pcCECla);oPedidosLin.setCoETip(piCETip); oPedidosLin.setCoEVal(pdCEVal);
				oPedidosLin.setCoEApli(piCEApl); oPedidosLin.setCoEPreRES(pdCoePreRES);oPedidosLin.setCoETipRES(pcCoeTipRES);
				oPedidosLin.setCoEDtoRES(pdCoeDesRES); oPedidosLin.setCoEPreAJU(pdCoePreAJU); oPedidosLin.setCoELab(pcCoeLab);
				oPedidosLin.setOfe(pcOfe);oPedidosLin.setOfeCla(pcOfCla);oPedidosLin.setOfeTip(piOfTip);oPedidosLin.setOfeValor(pdOfVal);
				oPedidosLin.setOfeAdi(pdOfPor);oPedidosLin.setOfeApli(piOfApl); oPedidosLin.setOfePreRES(pdOfPreRES); oPedidosLin.setOfeTipRES(pcOfTipRES);
				oPedidosLin.setOfeDtoRES(pdOfDesRES); oPedidosLin.setOfeLabel(pcOfeLab);
				oPedidosLin.setPrE(pcPrE);
				// Tratamientos Escalado Promociones
				if (piProm != 0) {
					oPedidosLin.setPrECla(pcPreKey); oPedidosLin.setPrETipo(piPreKTip);				
				} else {
					oPedidosLin.setPrECla(pcPreCla); oPedidosLin.setPrETipo(piPreTip);
				}
				oPedidosLin.setcPrEApliFra(pcPreApliFra); oPedidosLin.setPrEVal(pdPreVal); oPedidosLin.setPrEAdi(pdPrePor);
				oPedidosLin.setTrz(pcTrz); oPedidosLin.setRecu(pcRecu); oPedidosLin.setForNum(""); oPedidosLin.setPrTarifa(BuscaTarifa());
				oPedidosLin.setInci(pcInci); oPedidosLin.setUltVta("");
				// Unidad canastilla
				oPedidosLin.setUndCan(oArticulo.getPesAprox()); oPedidosLin.setUndTol(oArticulo.getTol());
				oPedidosLin.setTamU(pdTamU); oPedidosLin.setTamC(pdTamC);
				oPedidosLin.setPrAju(BuscaTarifa());
				oPedidosLin.setTeleventa("0");
				oPedidosLin.setClaveLP("");
				oPedidosLin.setQuinL("");
                oPedidosLin.setHRL("");
				oPedidosLin.setFcClaveAP("");
				oPedidosLin.setdPrEExterna(pdPreEPorc);
				oPedidosLin.setcPrERefeEsta(pcPreERefe);
				// Reserva
				int piReserva = (this.plSiReserva) ? 1 : 0;
				oPedidosLin.setiReserva(piReserva);
				// A null pcYaDesc1 is stored as an empty string.
				if(this.pcYaDesc1  == null)this.pcYaDesc1 = "";
				this.oPedidosLin.setDesc1(this.pcYaDesc1);

				mListener.setOnSubmitListener("Grabar", oPedidosLin, plExceDto, plExcePre);
			} else { // Modificado
				// Changes are audited only when the line had a previous quantity, neither
				// plSRCDLin nor plFicha is set, and the order number is not blank.
				if (pdCanAntes != 0 && !plSRCDLin && !plFicha && !pcShPedido.trim().equals("")) {
					/* Auditoria de cambios */
					int piRuta = oPedidosCab.getRutRepa();
					String pcCliente = ""; int piDE;
					// With plSWFR the audit uses the client "NUEVO CLIE" and DE 0.
					if (plSWFR) {
						pcCliente = "NUEVO CLIE"; piDE = 0;
					} else {
						pcCliente = oCliente.getCodigo(); piDE = oCliente.getDE();
					}
					// The route falls back to getRutMov when getRutRepa is 0.
					if (piRuta == 0) piRuta = oPedidosCab.getRutMov();
					// The GPS service is created only when plshServicioGPS is set and none exists
					// yet.
					if (ServGPS == null && plshServicioGPS) ServGPS = new ServicioGPS(getActivity());
					if (pdCanAntes != pdCan) {
						String pcDescrip = MdShared.RPAD("Lin:" + String.format(Locale.getDefault(), "%03d", piLinea)+" Art:"+ oArticulo.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese())+" Can:"+MdShared.fFormataVer(pdCanAntes, piDeciCan).trim()+"/"+MdShared.fFormataVer(pdCan, piDeciCan).trim(), 40);
						if (pcDescrip.length() > 40) pcDescrip = pcDescrip.substring(0, 40);
						// With a location available the GPS audit stores latitude and longitude.
						// Otherwise the plain audit is written. Code 988 is written for a quantity
						// change.
						if (ServGPS != null) {
							if(ServGPS.canGetLocation()) {
								gestorAUDIGPS.Graba(988, pcCliente, piDE, piRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, pcDescrip, ServGPS.getLatitude(), ServGPS.getLongitude());						
							} else gestorAUDI.Graba(988, pcCliente, piDE, piRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, pcDescrip);							
						} else gestorAUDI.Graba(988, pcCliente, piDE, piRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, pcDescrip);
					} 
					// Prices are compared after rounding to piDeciPre, so smaller differences are
					// not audited (code 989). Quantity and discount are compared exactly.
					if (MdShared.Redondea(pdPreAntes, piDeciPre) != MdShared.Redondea(pdPrecio, piDeciPre)) {
						String pcDescrip = MdShared.RPAD("Lin:"+ String.format(Locale.getDefault(), "%03d", piLinea)+" Art:"+ oArticulo.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese())+" Pre:"+MdShared.fFormataVer(pdPreAntes, piDeciPre).trim()+"/"+MdShared.fFormataVer(pdPrecio, piDeciPre).trim(), 40);
						if (pcDescrip.length() > 40) pcDescrip = pcDescrip.substring(0, 40);
						if (ServGPS != null) {
							if(ServGPS.canGetLocation()) {
								gestorAUDIGPS.Graba(989, pcCliente, piDE, piRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, pcDescrip, ServGPS.getLatitude(), ServGPS.getLongitude());												
							} else gestorAUDI.Graba(989, pcCliente, piDE, piRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, pcDescrip);							
						} else gestorAUDI.Graba(989, pcCliente, piDE, piRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, pcDescrip);
					}
					// A discount change is audited with code 986.
					if (pdDtoAntes != pdDto) {
						String pcDescrip = MdShared.RPAD("Lin:"+String.format(Locale.getDefault(), "%03d", piLinea)+" Art:"+ oArticulo.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese())+" Pre:"+MdShared.fFormataVer(pdDtoAntes, piDeciDto).trim()+"/"+MdShared.fFormataVer(pdDto, piDeciDto).trim(), 40);
						if (pcDescrip.length() > 40) pcDescrip = pcDescrip.substring(0, 40);
						if (ServGPS != null) {
							if(ServGPS.canGetLocation()) {
								gestorAUDIGPS.Graba(986, pcCliente, piDE, piRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, pcDescrip, ServGPS.getLatitude(), ServGPS.getLongitude());												
							} else gestorAUDI.Graba(986, pcCliente, piDE, piRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, pcDescrip);							
						} else gestorAUDI.Graba(986, pcCliente, piDE, piRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, pcDescrip);
					}
					// Stops the service once all audit records for this change are written.
					if (ServGPS != null) ServGPS.stopUsingGPS();
				}
				// Traceability is recalculated on every change, because the quantity sign may have
				// changed.
				fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
				pcTrz = "0";
				if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
					if (pcDocDoc.trim().equals("Pedido")) {
						if ((pcTipoDocu.trim().equals("D") && pdCan > 0) || (pcTipoDocu.trim().equals("V") && pdCan < 0 ))
							pcTrz = "1";
					} else pcTrz = "1";
				}
				oPedidosLin.setUnd(piUnd);	oPedidosLin.setCANAlm(pdCanAlm); oPedidosLin.setCANBas(pdCanBas);
				oPedidosLin.setCANLog(pdCanLog); oPedidosLin.setCANCom(pdCanCom);
				oPedidosLin.setCANCsm(pdCanCsm); oPedidosLin.setCan(pdCan);
				oPedidosLin.setEnvAlmCan(pdCanEAlm); oPedidosLin.setEnvBasCan(pdCanEBas); oPedidosLin.setEnvLogCan(pdCanELog);
				oPedidosLin.setEnvComCan(pdCanECom); oPedidosLin.setEnvCsmCan(pdCanECSm); oPedidosLin.setEnvPesCan(pdCanEPes);
				oPedidosLin.setTara(pdTara); oPedidosLin.setPrecio(pdPrecio); oPedidosLin.setTDto(pcTDto);
				oPedidosLin.setDto(pdDto); 
				oPedidosLin.setIPV(pv); oPedidosLin.setGTR(piTR);
				oPedidosLin.setEsEnv(pcEsEnv);
				oPedidosLin.setFia(pcFia);oPedidosLin.setProm(piProm);oPedidosLin.setRet("0");	
				oPedidosLin.setCoE(pcCoE); oPedidosLin.setCoECla(pcCECla);oPedidosLin.setCoETip(piCETip); oPedidosLin.setCoEVal(pdCEVal);
				oPedidosLin.setCoEApli(piCEApl); oPedidosLin.setCoEPreRES(pdCoePreRES);oPedidosLin.setCoETipRES(pcCoeTipRES);
				oPedidosLin.setCoEDtoRES(pdCoeDesRES); oPedidosLin.setCoEPreAJU(pdCoePreAJU); oPedidosLin.setCoELab(pcCoeLab);
				oPedidosLin.setOfe(pcOfe);oPedidosLin.setOfeCla(pcOfCla);oPedidosLin.setOfeTip(piOfTip);oPedidosLin.setOfeValor(pdOfVal);
				oPedidosLin.setOfeAdi(pdOfPor);oPedidosLin.setOfeApli(piOfApl); oPedidosLin.setOfePreRES(pdOfPreRES); oPedidosLin.setOfeTipRES(pcOfTipRES);
				oPedidosLin.setOfeDtoRES(pdOfDesRES); oPedidosLin.setOfeLabel(pcOfeLab);
				oPedidosLin.setPrE(pcPrE);
				// Tratamientos Escalado Promociones
				if (piProm != 0) {
					oPedidosLin.setPrECla(pcPreKey); oPedidosLin.setPrETipo(piPreKTip);				
				} else {
					oPedidosLin.setPrECla(pcPreCla); oPedidosLin.setPrETipo(piPreTip);
				}
				oPedidosLin.setcPrEApliFra(pcPreApliFra); oPedidosLin.setPrEVal(pdPreVal); oPedidosLin.setPrEAdi(pdPrePor);
				oPedidosLin.setTrz(pcTrz);oPedidosLin.setRecu(pcRecu);oPedidosLin.setForNum("");oPedidosLin.setPrTarifa(BuscaTarifa());
				oPedidosLin.setInci(pcInci);oPedidosLin.setUltVta("");oPedidosLin.setTamU(pdTamU);oPedidosLin.setTamC(pdTamC);
				oPedidosLin.setPrAju(BuscaTarifa());
				// The "1" televenta mark is kept only outside "Pedido" documents. Every other case
				// stores "0".
				if (pcDocDoc.trim().equals("Pedido") || !oPedidosLin.getTeleventa().trim().equals("1")) oPedidosLin.setTeleventa("0");
				oPedidosLin.setClaveLP("");
				oPedidosLin.setQuinL("");
                oPedidosLin.setHRL("");
				oPedidosLin.setFcClaveAP("");
				oPedidosLin.setdPrEExterna(pdPreEPorc);
				oPedidosLin.setcPrERefeEsta(pcPreERefe);
				// Reserva
				int piReserva = (this.plSiReserva) ? 1 : 0;
				oPedidosLin.setiReserva(piReserva);
				if(this.pcYaDesc1  == null)this.pcYaDesc1 = "";
				this.oPedidosLin.setDesc1(this.pcYaDesc1);

				mListener.setOnSubmitListener("ReGrabar", oPedidosLin, false, false);
			}
		} catch(Exception e) {plYabtnTrz = false; Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();} 
	}
    public String pcPreMinimo;

    /**
     * Returns true when the line must be stopped: the price is below the minimum in mode "3", the
     * discount is over the limit in mode "3", or the user declines the "2" question. When the user
     * accepts, plExcePre or plExceDto is set instead.
     */
    private boolean ExcesoDto() {

        float pdPorcen  ;
        float pdImport  ;
        float pdPorcAux ;
        float pdImpoAux ;
        float pdTarifaMin;
        float pdPoBuscar;
        String pcTipDto = "I";
        boolean plExDto = false;
        String pcPreDto;
        String pcDtoPP = oArticulo.getDtopp();
        float pdCan = fxDiCan();

        // Solo se controla cuando la cantidad no es la contraria al tipo de documento
        if (!((oPedidosCab.getTipoDoc().trim().equals("D") && pdCan > 0) || (oPedidosCab.getTipoDoc().trim().equals("V") && pdCan < 0))) {

            // A non-numeric price counts as 0.
            if (MdShared.isNumerico(etPrec.getText().toString().trim(), piDeciPre))
                pdImport = StringTofloat(etPrec.getText().toString().trim());
            else
                pdImport = 0;

            // The button label decides whether etDto is a percentage, read with piDeciDto, or an
            // amount, read with piDeciPre.
            if (btnDto.getText().equals("Dto(%)") || btnDto.getText().equals("Prom.%")) {
                if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto))
                    pdPorcen = StringTofloat(etDto.getText().toString().trim());
                else
                    pdPorcen = 0;
                pcTipDto = "%";
            } else {
                if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciPre))
                    pdPorcen = StringTofloat(etDto.getText().toString().trim());
                else
                    pdPorcen = 0;
                pcTipDto = "I";
            }

            // While a promotion is active, no check runs and the method returns false.
            if (piProm == 0) {

                int piTarif ;
                if (plSWFR) piTarif = oPedidosCab.getTari(); else  piTarif = oCliente.getTarifa();

                // A tariff outside 1..6 leaves pcPreDto empty, which skips the discount-key
                // lookup.
                if  (piTarif == 1) pcPreDto = oArticulo.getDto1() ; else pcPreDto = "";
                if  (piTarif == 2) pcPreDto = oArticulo.getDto2() ;
                if  (piTarif == 3) pcPreDto = oArticulo.getDto3() ;
                if  (piTarif == 4) pcPreDto = oArticulo.getDto4() ;
                if  (piTarif == 5) pcPreDto = oArticulo.getDto5() ;
                if  (piTarif == 6) pcPreDto = oArticulo.getDto6() ;

                //************************************
                // Exceso de descuento
                //************************************
                pdPoBuscar = 0;
                if (!pcPreDto.trim().equals("")) {
                    String sql="SELECT fdClaPorcentaje FROM Clavedto WHERE fcClaCodigo = ?" ;
                    Cursor c = db.rawQuery(sql, new String[]{pcPreDto});
                    if (c.moveToFirst()) {
                        do {
                            // If several rows match, the last one wins.
                            pdPoBuscar =  MdShared.Redondea(c.getFloat(0),2) ;
                        } while (c.moveToNext());
                    }
                    c.close();
                }

                //************************************
                // Precio minimo
                //************************************

                pdTarifaMin = 0;
                // "0" means no minimum. Any value other than 1..6 also leaves pdTarifaMin at 0.
                if (!pcTarifaMin.trim().equals("0")) {
                    if (pcTarifaMin.trim().equals("1") ) {
                        pdTarifaMin = MdShared.Redondea(oArticulo.getTar1(), oGeneral.getDeciPre());
                    }
                    if (pcTarifaMin.trim().equals("2") ) {
                        pdTarifaMin = MdShared.Redondea(oArticulo.getTar2(), oGeneral.getDeciPre());
                    }
                    if (pcTarifaMin.trim().equals("3") ) {
                        pdTarifaMin = MdShared.Redondea(oArticulo.getTar3(), oGeneral.getDeciPre());
                    }
                    if (pcTarifaMin.trim().equals("4") ) {
                        pdTarifaMin = MdShared.Redondea(oArticulo.getTar4(), oGeneral.getDeciPre());
                    }
                    if (pcTarifaMin.trim().equals("5") ) {
                        pdTarifaMin = MdShared.Redondea(oArticulo.getTar5(), oGeneral.getDeciPre());
                    }
                    if (pcTarifaMin.trim().equals("6") ) {
                        pdTarifaMin = MdShared.Redondea(oArticulo.getTar6(), oGeneral.getDeciPre());
                    }
                }

                // Nothing is checked for offer or exchange lines, promotions, or when there is
                // neither a discount key nor a minimum tariff. Here pcUsuFUN must be non-empty, or
                // substring throws.
                if (((oArticulo.getTipArt().trim().equals("3") || pcUsuFUN.substring(0, 1).trim().equals("0")) && pcPreMinimo.trim().equals("1")) || (chkOfe.getVisibility() != View.GONE && chkOfe.isChecked()) ||
                        (chkCoe.getVisibility() != View.GONE && chkCoe.isChecked()) || piProm != 0 || (pdPoBuscar == 0 && pdTarifaMin == 0)) {
                    //no realiza operaciones
                } else {
                    float pdImpBu;
                    boolean plRespweb = false ;
                    pdImpBu = BuscaTarifa() ;
                    if (pdPorcen != 0) {
                        // An amount discount subtracts directly. A percent discount scales the
                        // price, so price 10 at 20% gives 8.
                        if (pcTipDto.trim().equals("I")) pdImport = pdImport - pdPorcen;
                        else pdImport = pdImport - (pdPorcen * pdImport) / 100;
                    }
                    if (pcShLicencia.trim().equals("DYC")) {
                        if (pdDtoQto < 0) {
                            if (pcDtoPP.trim().equals("1")) {
                                // Only a negative pdDtoQto is applied here. For example, -5 on 8
                                // gives 7.6, rounded to 2 decimals.
                                pdImport = MdShared.Redondea(pdImport + ((pdDtoQto * pdImport) / 100), 2);
                            }
                        }
                    } else {
                        // Any non-zero pdDtoQto applies here, and the result is not rounded.
                        if (oGeneral.getDtoMenVta().trim().equals("1") && pdDtoQto != 0) {
                            if (pcDtoPP.trim().equals("1")) {
                                pdImport = pdImport + ((pdDtoQto * pdImport) / 100);
                            }
                        }
                    }

                    pdPorcAux = 0;
                    // Discount is measured against the tariff price, not the typed price. Example:
                    // tariff 10, net 8.5 gives 1.5, then 15.00%, which exceeds a key of 10.
                    pdImpoAux = MdShared.Redondea(BuscaTarifa() - pdImport, 3);
                    if (pdImpBu != 0) pdPorcAux = MdShared.Redondea((pdImpoAux * 100) / pdImpBu, 2);

                    if (pcPreMinimo.trim().equals("1")) {
                        //no hay revision de precio minimo
                    } else {
                        // 2 avisa y pregunta, 3 no lo permite
                        if (pdTarifaMin != 0) {
                            if (pdTarifaMin > pdImport) {
                                if (pcPreMinimo.trim().equals("3")) {
                                    //el precio de venta del articulo es inferior al minimo permitido
                                    plRespweb = true;
                                    DialogoAviso("Control Precio", "Precio inferior al MINIMO", "", false);
                                }
                                if (pcPreMinimo.trim().equals("2")) {
                                    plResul = false;
                                    DialogoAviso("Control Precio","Precio inferior al MINIMO","\u00BFDesea continuar?",true);
                                    if (!plResul) plRespweb = true; else plExcePre = true;
                                }
                            }
                        }
                    }

                    if (pcUsuFUN.substring(0, 1).trim().equals("1")) {
                        // no se hace nada, no hay revision descuento
                    } else {
                        // The discount check is skipped once the minimum-price check has already
                        // blocked the line.
                        if (!plRespweb && pdPoBuscar != 0 && pdPorcAux > pdPoBuscar) {
                            if (pcUsuFUN.substring(0, 1).trim().equals("3")) {
                                DialogoAviso("Exceso Descuento", "Descuento superior al permitido", "", false);
                                plRespweb = true;
                            }
                            if (pcUsuFUN.substring(0, 1).trim().equals("2")) {
                                plResul = false;

                                DialogoAviso("Exceso Descuento", "Descuento superior al permitido", "\u00BFDesea continuar?",true);
                                // Declining returns true at once, so plExDto and plExceDto are
                                // left untouched.
                                if (!plResul) return true;
                                plExceDto = true;
                            }
                        }
                    }
                    plExDto = plRespweb;
                }
            } else {
                plExDto = false;
            }
        }
        return plExDto;
    }

    public float TruncaN(int piDeci, float pdValor) {
        // This rounds half up rather than truncating. With piDeci 2, 1.236 gives 1.24.
        return (float) ((float) Math.round((float) (pdValor * Math.pow(10, piDeci))) / Math.pow(10, piDeci));
    }

    private void DialogoTRZ() {
        TRZDialogo = new DialogoTRZ();
        TRZDialogo.mListener = this;
        // The dialog cannot be cancelled, so it closes only through setOnSubmitListener, which
        // dismisses it on every action.
        TRZDialogo.setCancelable(false);
        TRZDialogo.pcArticulo = oArticulo.getCodigo();
        TRZDialogo.piPress = oArticulo.getPrese();
        TRZDialogo.db=db;
        TRZDialogo.piDeciCan = piDeciCan;
        TRZDialogo.pcGenTRZObli = oGeneral.getTrzObli();
        TRZDialogo.pcGenTRZPide = oGeneral.getTrzPedi();
        TRZDialogo.pcGenFUN = oGeneral.getFun();
        TRZDialogo.oTmpONE = oTmpONE;
        TRZDialogo.pdCANTOT = fxDiCan();
        TRZDialogo.oGeneral = oGeneral;
        TRZDialogo.pcLoteAnt= pcLoteAnt;
        TRZDialogo.pcUsuExiControl=pcUsuExiControl;
        // Units are passed only for articles with GEsUnd "1" and a whole-number units field.
        // Otherwise pdUNDTOT keeps the dialog's own value.
        if (oArticulo.getGEsUnd().trim().equals("1") && MdShared.isNumerico(etUnd.getText().toString().trim(),0)) {
            TRZDialogo.pdUNDTOT=StringTofloat(etUnd.getText().toString().trim());
        }
        TRZDialogo.pcUsuVAR=pcUsuVAR;
        TRZDialogo.show(getFragmentManager(),"");
    }

    @Override
    public void setOnSubmitListener(String pcAccion,TmpONE oTmpTRZ) {
        plYabtnTrz = false;
        // Reopens the database when it has been closed, before the queries below.
        if ((db!=null) && !db.isOpen()) AbrirBD();

        if(pcAccion.trim().equals("Grabar")) {
        } else  if(pcAccion.trim().equals("Cancelar")) {
            // Recupera el lote guardado en TmpONE
            Cursor cLote= db.rawQuery("SELECT * FROM TmpONE", null);
            String pcLoteFin = "";
            if (cLote.moveToFirst()) {
                do {
                    // Column 4 of the last TmpONE row becomes the lot shown.
                    pcLoteFin = cLote.getString(4);
                } while(cLote.moveToNext());
            }
            cLote.close();
            etLote.setText(pcLoteFin);
            // The focus index is set before EnviaFocoNext so focus moves on from the lot field.
            piFoco = 33 ;
            EnviaFocoNext();
        } else  if (pcAccion.trim().equals("Completado")) {
            ValidaLinea() ;
        }
        // The dialog is dismissed for every action, including ones not listed above.
        TRZDialogo.dismiss();

    }

    private float pdCEVal = 0, pdOfVal = 0 , pdPrePor , pdPreVal;
    private float pdOfPor , pdOfPreRES, pdOfDesRES, pdCoeDesRES = 0, pdCoePreRES, pdCoePreAJU;
    private ArrayList<Combo> arrInci = new ArrayList<Combo>();

    /**
     * Fills the dialog from oPedidosLin and the loaded article. plCargandoModi stays true while
     * the fields are written and is cleared only at the end.
     */
    private void PintaModi(){

        plCargandoModi = true;

        fxAgru();
        PantaArticulo();

        fxCan(false);


        // When plSRCDLin is false, conditions, offers and external prices are rebuilt from the
        // stored line, with returns, incidences and promotions. Otherwise only quantities are
        // restored, and then any ticked special condition or offer is reapplied.
        if (!plSRCDLin) {
            if (oPedidosLin.getCan() != 0) {
                // A zero quantity leaves the price field as PantaArticulo filled it.
                etPrec.setText(fFormataVer(oPedidosLin.getPrecio(), piDeciPre));
            }

            // Type "2" articles fill only the visible packaging fields, plus the net and unit
            // fields.
            if (oArticulo.getTipArt().trim().equals("2") == true) { // Compuesto

                if (etLog.getVisibility() == View.VISIBLE) {
                    etLog.setText(fFormataVer(oPedidosLin.getCANLog(), 0));
                }
                if (etCom.getVisibility() == View.VISIBLE) {
                    etCom.setText(fFormataVer(oPedidosLin.getCANCom(), 0));
                }


                if (oPedidosLin.getSiUnd().trim().equals("1") == true) {
                    etUnd.setText(fFormataVer(oPedidosLin.getUnd(), 0));
                }
                etNeto.setText(fFormataVer(oPedidosLin.getCan(),piDeciCan));

                // Outside "Pedido" documents the saved tare comes back, the stored quantity plus
                // that tare (none when tare is hidden, as the save then takes the total) goes to
                // the total field and the entry field starts at 0.
                if ((pcDocDoc.trim().equals("Pedido")== false)){
                    etTara.setText(fFormataVer(oPedidosLin.getTara(),piDeciCan));
                    etCanTot.setText(fFormataVer(oPedidosLin.getCan() + (etTara.getVisibility() == View.GONE ? 0 : oPedidosLin.getTara()),piDeciCan).trim());
                    etCan.setText(fFormataVer(0,piDeciCan));



                    }else{
                    etCan.setText(fFormataVer(oPedidosLin.getCan(),piDeciCan));

                }

            } else {
                etAlm.setText(fFormataVer(oPedidosLin.getCANAlm(), 0));
                etBas.setText(fFormataVer(oPedidosLin.getCANBas(), 0));
                etLog.setText(fFormataVer(oPedidosLin.getCANLog(), 0));
                etCom.setText(fFormataVer(oPedidosLin.getCANCom(), 0));
                etUnd.setText(fFormataVer(oPedidosLin.getCANCsm(), piDeciCan));
                etCan.setText(fFormataVer(oPedidosLin.getCan(), piDeciCan));

            }

            if (oPedidosLin.getTDto().trim().equals("%")) {
                btnDto.setText("Dto(%)");
                etDto.setText(MdShared.fFormataVer(oPedidosLin.getDto(), piDeciDto));
            } else {
                btnDto.setText("Dto(I)");
                etDto.setText(MdShared.fFormataVer(oPedidosLin.getDto(), piDeciPre));
            }

            if (oPedidosLin.getFia().trim().equals("1")) {
                btnPrecio.setText("Fianza");
            }

            //-- Condiciones especiales
            if (oPedidosLin.getCoE().trim().equals("1")) {
                // A stored condition is restored as saved, without recalculating it against the
                // current tariff.
                chkCoe.setVisibility(View.VISIBLE);
                chkCoe.setChecked(true);
                btnCoe.setVisibility(View.VISIBLE);
                piCETip = oPedidosLin.getCoETip();
                piCEApl = oPedidosLin.getCoEApli();
                pcCECla = oPedidosLin.getCoECla();
                pdCEVal = oPedidosLin.getCoEVal();
                pdCoeDesRES = oPedidosLin.getCoEDtoRES();
                pdCoePreRES = oPedidosLin.getCoEPreRES();
                pcCoeTipRES = oPedidosLin.getCoETipRES();
                pdCoePreAJU = oPedidosLin.getCoEPreAJU();
                pcCoeMensa = oPedidosLin.getCoELab();

            } else {  //-- Nuevo o Sin Condicion

                if (plSRCDLin == false) {
                    chkCoe.setVisibility(View.GONE);
                    chkCoe.setChecked(false);
                    btnCoe.setVisibility(View.GONE);

                    AceraCE();

                    // Condition lookup needs plSWFR off, flag 8 of the general functions string,
                    // no provider note and flag 18 of the client switches. The strings must be at
                    // least 8 and 18 characters long, or substring throws.
                    if ((plSWFR == false) &&
                            (oGeneral.getFun().substring(7, 8).equals("1") == true) &&
                            (pcProvNota.trim().equals("") == true) &&
                            (oCliente.getCliSW().substring(17, 18).equals("1") == true)) {

                        // Recalculates from scratch. The box is shown unticked, so a found
                        // condition is only offered to the user, not applied.
                        fxCOE(true);

                        if (pcCECla.trim().equals("") == false) {
                            chkCoe.setVisibility(View.VISIBLE);
                            chkCoe.setChecked(false);
                        }

                    }


                }


            }

            if (oPedidosLin.getOfe().trim().equals("1")) {
                chkOfe.setVisibility(View.VISIBLE);
                chkOfe.setChecked(true);
                // Position 4 of pcGesCAM must be "1" for the user to untick a stored offer.
                if ((pcGesCAM.substring(3, 4).trim().equals("1") == false)) {
                    chkOfe.setEnabled(false);
                }
                btnOfe.setVisibility(View.VISIBLE);
                piOfTip = oPedidosLin.getOfeTip();
                piOfApl = oPedidosLin.getOfeApli();
                pcOfCla = oPedidosLin.getOfeCla();
                pdOfPor = oPedidosLin.getOfeAdi();
                pdOfVal = oPedidosLin.getOfeValor();
                pdOfDesRES = oPedidosLin.getOfeDtoRES();
                pdOfPreRES = oPedidosLin.getOfePreRES();
                pcOfTipRES = oPedidosLin.getOfeTipRES();
                pcOfeMensa = oPedidosLin.getOfeLabel();

                // A non-zero stored offer discount replaces the discount written just above.
                if (pdOfDesRES != 0) {
                    etDto.setText(fFormataVer(pdOfDesRES, piDeciDto));
                }

            } else {  //-- Nuevo o Sin Condicion

                if (plSRCDLin == false) {
                    chkOfe.setVisibility(View.GONE);
                    chkOfe.setChecked(false);
                    btnOfe.setVisibility(View.GONE);
                    AceraOfertas();

                    if ((plSWFR == false) &&
                            (oGeneral.getFun().substring(6, 7).equals("1") == true) &&
                            (pcProvNota.trim().equals("") == true) &&
                            (oCliente.getCliSW().substring(16, 17).equals("1") == true)) {

                        fxOfe(false, true);

                        if (pcOfCla.trim().equals("") == false) {
                            chkOfe.setVisibility(View.VISIBLE);
                            chkOfe.setChecked(false);
                        }

                    }
                }

            }

            if (oPedidosLin.getPrE().trim().equals("1")) {
                chkPre.setVisibility(View.VISIBLE);
                chkPre.setChecked(true);

                if ((pcGesCAM.substring(4, 5).trim().equals("1") == false)) {
                    chkPre.setEnabled(false);
                }
                btnPrE.setVisibility(View.VISIBLE);

                // With the "MOR" licence the external price controls stay hidden even when the
                // line has one.
                if (pcShLicencia.trim().equals("MOR")) {
                    chkPre.setVisibility(View.GONE);
                    btnPrE.setVisibility(View.GONE);
                }


                piPreTip = oPedidosLin.getPrETipo();
                pcPreCla = oPedidosLin.getPrECla();
                pdPrePor = oPedidosLin.getPrEAdi();
                pdPreVal = oPedidosLin.getPrEVal();


            } else {  //-- Nuevo o Sin Condicion

                if (plSRCDLin == false) {
                    chkPre.setVisibility(View.GONE);
                    chkPre.setChecked(false);
                    btnPrE.setVisibility(View.GONE);
                    AceraPrE();
                }

            }

            //DEVOLuciones
            if ((pcTipoDocu.trim().equals("D")==true && oPedidosLin.getCan() > 0)
                    ||(pcTipoDocu.trim().equals("V")==true && oPedidosLin.getCan() < 0)) {

                // A line counts as a return when the document is "D" with a positive quantity or
                // "V" with a negative one.
                spmotivo.setVisibility(View.VISIBLE);

                // Position 33 of pcUsuVAR lets the user edit the price on returns, so that string
                // needs at least 33 characters.
                if (pcUsuVAR.substring(32, 33).trim().equals("1")) {    // Puede cambiar el precio en devoluciones de usuarios
                    etPrec.setFocusableInTouchMode(true);
                    etPrec.setFocusable(true);
                    etPrec.setEnabled(true);
                }



                // Only "R" (recoverable) shows the lot and traceability controls on orders. Any
                // other code hides them, and an unknown code leaves the spinner where it was.
                if (oPedidosLin.getRecu().trim().equals("R") == true) {
                    spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
                    if (pcDocDoc.trim().equals("Pedido") == true) {
                        lblNomLote.setVisibility(View.VISIBLE);
                        etLote.setVisibility(View.VISIBLE);
                        btnTRZ.setVisibility(View.VISIBLE);
                    }
                }

                if (oPedidosLin.getRecu().trim().equals("C") == true) {
                    spmotivo.setSelection(MotivoAdapter.getPosition("Caducado"));
                    if (pcDocDoc.trim().equals("Pedido") == true) {
                        lblNomLote.setVisibility(View.GONE);
                        etLote.setVisibility(View.GONE);
                        btnTRZ.setVisibility(View.GONE);
                    }
                }

                if (oPedidosLin.getRecu().trim().equals("D") == true) {
                    spmotivo.setSelection(MotivoAdapter.getPosition("Deteriorado"));
                    if (pcDocDoc.trim().equals("Pedido") == true) {
                        lblNomLote.setVisibility(View.GONE);
                        etLote.setVisibility(View.GONE);
                        btnTRZ.setVisibility(View.GONE);

                    }
                }
                if (oPedidosLin.getRecu().trim().equals("O") == true) {
                    spmotivo.setSelection(MotivoAdapter.getPosition("Otros Motivos"));
                    if (pcDocDoc.trim().equals("Pedido") == true) {
                        lblNomLote.setVisibility(View.GONE);
                        etLote.setVisibility(View.GONE);
                        btnTRZ.setVisibility(View.GONE);

                    }
                }

            } else {
                spmotivo.setVisibility(View.GONE);
                if (pcDocDoc.trim().equals("Pedido") == true) {
                    lblNomLote.setVisibility(View.GONE);
                    etLote.setVisibility(View.GONE);
                    btnTRZ.setVisibility(View.GONE);
                }
            }


            //INCIDENCIA

            spInci.setSelection(0);
            // Selects the first incidence whose code matches. Only the list code is trimmed, so
            // the stored code must match exactly. With no match position 0 stays selected.
            for (int x = 0; x < arrInci.size(); x++) {
                if (arrInci.get(x).getCod().trim().equals(oPedidosLin.getInci())) {
                    spInci.setSelection(x);
                    break;
                }

            }


            btnProm.setVisibility(View.VISIBLE);

            // Both the 2nd and 3rd characters of the trimmed cVarios set to "0" hide promotions.
            // cVarios needs at least 3 characters after trimming.
            if (oArticulo.getcVarios().trim().substring(1, 2).equals("0")
                    && oArticulo.getcVarios().trim().substring(2, 3).equals("0")) {
                btnProm.setVisibility(View.GONE);
            }

            // A promoted line locks price and discount. Type 3 shows pdDtoAntes as an amount with
            // price decimals. Other types restore pdPreAntes and show pdDtoAntes as a percentage.
            // Both values come from the caller.
            if (oPedidosLin.getProm() != 0) {
                etPrec.setEnabled(false);
                etDto.setEnabled(false);

                if (oPedidosLin.getProm() == 3) {
                    btnDto.setText("Prom(I)");
                    etDto.setText(fFormataVer(pdDtoAntes, piDeciPre));
                } else {
                    etPrec.setText(fFormataVer(pdPreAntes, piDeciPre));

                    btnDto.setText("Dto(%)");
                    etDto.setText(fFormataVer(pdDtoAntes, piDeciDto));

                }

                btnProm.setText("(X) Promociones");
            } else {
                btnProm.setText("Promociones");
            }

        }else{
            // This branch always shows the stored price, whatever the quantity.
            etPrec.setText(fFormataVer(oPedidosLin.getPrecio(), piDeciPre));


            if (oArticulo.getTipArt().trim().equals("2") == true ) {

                if (etLog.getVisibility() == View.VISIBLE) {
                    etLog.setText(fFormataVer(oPedidosLin.getCANLog(),0));
                }
                if (etCom.getVisibility() == View.VISIBLE) {
                    etCom.setText(fFormataVer(oPedidosLin.getCANCom(),0));
                }


                if (oPedidosLin.getSiUnd().trim().equals("1") == true) {
                    etUnd.setText(fFormataVer(oPedidosLin.getUnd(),0));
                }

                etNeto.setText(fFormataVer(oPedidosLin.getCan(),piDeciCan));
                // Here the total field is filled for every document type, not only outside orders,
                // with the saved tare back (none when tare is hidden, as the save then takes the
                // total).
                etTara.setText(fFormataVer(oPedidosLin.getTara(),piDeciCan));
                etCanTot.setText(fFormataVer(oPedidosLin.getCan() + (etTara.getVisibility() == View.GONE ? 0 : oPedidosLin.getTara()),piDeciCan).trim());
                etCan.setText(fFormataVer(0,piDeciCan));
            }else {

                etAlm.setText(fFormataVer(oPedidosLin.getCANAlm(),0));
                etBas.setText(fFormataVer(oPedidosLin.getCANBas(),0));
                etLog.setText(fFormataVer(oPedidosLin.getCANLog(),0));
                etCom.setText(fFormataVer(oPedidosLin.getCANCom(),0));
                etUnd.setText(fFormataVer(oPedidosLin.getCANCsm(),piDeciCan));
                etCan.setText(fFormataVer(oPedidosLin.getCan(),piDeciCan));

                // With quantity entry disabled, multiple 1 and no consumption units, the quantity
                // is shown in the units field instead.
                if (etCan.isEnabled() ==false && oArticulo.getMult()== 1 && oPedidosLin.getCANCsm()==0){
                    etUnd.setText(fFormataVer(oPedidosLin.getCan(),piDeciCan));
                }
            }



            if (oPedidosLin.getTDto().trim().equals("%")) {

                btnDto.setText("Dto(%)");
                etDto.setText(MdShared.fFormataVer(oPedidosLin.getDto(), piDeciDto));
            }else{
                btnDto.setText("Dto(I)");
                etDto.setText(MdShared.fFormataVer(oPedidosLin.getDto(), piDeciPre));
            }

            if (oPedidosLin.getFia().trim().equals("1") ) {
                 btnPrecio.setText("Fianza");
            }

            // Same flag positions as those read from oGeneral.getFun() in the other branch, but
            // taken from pcGenFun.
            if (pcGenFun.substring(7, 8).trim().equals("1") == true) { // Condiciones Especiales

                if (pcProvNota.trim().equals("") == true) {

                    if (oCliente.getCliSW().substring(17, 18).equals("1") == true) {

                        // Applied only when a condition was loaded and the box is ticked. The
                        // offer block below runs afterwards, so if both are ticked the offer's
                        // price and discount win.
                        if (pcCECla.trim().equals("") == false && chkCoe.isChecked() == true) {

                            if (pcCoeTipRES.trim().equals("%")) {
                                btnDto.setText("Dto(%)");
                                etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciDto));

                            }else{
                                btnDto.setText("Dto(I)");
                                etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciPre));
                            }

                            etPrec.setText(MdShared.fFormataVer(pdCoePreRES, piDeciPre));


                        }
                    }
                }
            }

            if (pcGenFun.substring(6, 7).trim().equals("1") == true) { // Ofertas por Porcentaje o Valor Precio Absoluto

                if (pcProvNota.trim().equals("") == true) {
                    if (oCliente.getCliSW().substring(16, 17).equals("1") == true) {

                        if (pcOfCla.trim().equals("") == false && chkOfe.isChecked() == true) {

                            if (pcOfTipRES.trim().equals("%")){
                                btnDto.setText("Dto(%)");
                                etDto.setText(MdShared.fFormataVer(pdOfDesRES, piDeciDto));

                            }else{
                                btnDto.setText("Dto(I)");
                                etDto.setText(MdShared.fFormataVer(pdOfDesRES, piDeciDto));

                            }

                            etPrec.setText(MdShared.fFormataVer(pdOfPreRES, piDeciPre));


                        }
                    }
                }
            }

        }

        // Keeps the external price reference and percentage from the stored line.
        if (oPedidosLin !=null){
            pcPreERefe = oPedidosLin.getcPrERefeEsta();
            pdPreEPorc = oPedidosLin.getdPrEExterna();
        }
        
        plCargandoModi = false;


    }//PintaModi


    /**
     * Works out the special-condition price and discount from the header's tariff price. With
     * lbActuar true the fields are cleared and reread first. With false the already loaded
     * piCETip, piCEApl and pdCEVal are reused.
     */
    private void fxCOE(boolean lbActuar){

        //-- Recoge el Precio de la Tarifa
        float lnPreTa = 0;

        // Only tariffs 1 to 6 are read. Any other value leaves lnPreTa at 0, so cases 1 and 2
        // produce a zero or negative price.
        switch (oPedidosCab.getTari()){
            case 1:
                lnPreTa = oArticulo.getTar1();
                break;
            case 2:
                lnPreTa = oArticulo.getTar2();
                break;
            case 3:
                lnPreTa = oArticulo.getTar3();
                break;
            case 4:
                lnPreTa = oArticulo.getTar4();
                break;
            case 5:
                lnPreTa = oArticulo.getTar5();
                break;
            case 6:
                lnPreTa = oArticulo.getTar6();
                break;
        }

        if (lbActuar == true){

            AceraCE();

            LeeCondiciones();

        }

        // A blank class computes nothing and leaves the previous results. A loaded class must be
        // at least 50 characters, because characters 45 to 49 prefix the message.
        if (pcCECla.trim().equals("") == false){

            switch (piCETip) {
                case 1:   // Dto / Qto  - CondEspeXDto    --------------------------------

                    if (pdCEVal >= 0) {
                        pcCoeMensa = "DTO.PVP -" + MdShared.fFormataVer(pdCEVal, 2).trim() + "%";

                    }else{
                        pcCoeMensa = "QTO.PVP -" + MdShared.fFormataVer(0 - pdCEVal,2).trim() + "%";
                    }

                    // Apply 1 folds the discount into the price. Tariff 20.00 at 10 gives price
                    // 18.00 and discount 0. Otherwise the price stays 20.00 with a separate 10%
                    // discount. A negative value raises the price: -10 gives 22.00.
                    if (piCEApl == 1){   //-- Dto en porcentaje

                        pdCoeDesRES = 0;
                        pdCoePreRES = MdShared.Redondea(lnPreTa - (pdCEVal * lnPreTa / 100), oGeneral.getDeciPre());
                        pcCoeTipRES = "%";

                    }else{

                        pdCoeDesRES = pdCEVal;
                        pdCoePreRES = MdShared.Redondea(lnPreTa, piDeciPre);
                        pcCoeTipRES = "%";
                    }

                    break;

                case 2:   // Dt. IB / Qt. IB - CondEspeXDtI --------------------------------
                    if (pdCEVal >= 0) {
                        pcCoeMensa = "IMP.DTO -" + MdShared.fFormataVer(pdCEVal, oGeneral.getDeciPre()).trim() + "%";
                    }else{
                        pcCoeMensa = "IMP.QTO -" + MdShared.fFormataVer(0 - pdCEVal, oGeneral.getDeciPre()).trim() + "%";

                    }

                    // Apply 1 subtracts an amount: 20.00 less 1.50 gives 18.50. Otherwise the
                    // price stays 20.00 with a separate amount discount of type "I".
                    if (piCEApl == 1){ //-- Dto en porcetaje
                        pdCoeDesRES = 0;
                        pdCoePreRES = MdShared.Redondea(lnPreTa - pdCEVal, oGeneral.getDeciPre());
                        pcCoeTipRES = "%";
                    }else{
                        pdCoeDesRES =pdCEVal;
                        pdCoePreRES =  MdShared.Redondea(lnPreTa, piDeciPre);
                        pcCoeTipRES = "I";
                    }

                    break;

                case 3:   // Prc. Fijo       - CondEspePre --------------------------------

                    //-- Precio Especial
                    pcCoeMensa = "PVP " + MdShared.fFormataVer(pdCEVal, oGeneral.getDeciPre()).trim();


                    pdCoeDesRES =0;
                    // Fixed price: the condition value itself is the price, with no discount.
                    pdCoePreRES = MdShared.Redondea(pdCEVal, piDeciPre);
                    pcCoeTipRES = "%";

                    break;

                case 4:  // Precio por Tarifa

                //-- Precio Especial
                pcCoeMensa = "TARIFA " + MdShared.fFormataVer(pdCEVal, oGeneral.getDeciPre()).trim();


                // The value is a tariff number compared as a float. Values other than 1 to 6 leave
                // pdCoePreRES as it was before.
                if (pdCEVal == 1){
                    pdCoePreRES = oArticulo.getTar1();
                }

                if (pdCEVal == 2){
                    pdCoePreRES = oArticulo.getTar2();
                }

                if (pdCEVal == 3){
                    pdCoePreRES = oArticulo.getTar3();
                }

                if (pdCEVal == 4){
                    pdCoePreRES = oArticulo.getTar4();
                }

                if (pdCEVal == 5){
                    pdCoePreRES = oArticulo.getTar5();
                }

                if (pdCEVal == 6){
                    pdCoePreRES = oArticulo.getTar6();
                }

                pdCoeDesRES = 0;
                pcCoeTipRES = "%";
                break;
            }

            // Net price after the discount. "%" type: 20.00 with 10 gives 18.00. "I" type: 20.00
            // with 1.50 gives 18.50. A zero price stays 0.
            pdCoePreAJU = pdCoePreRES;

            if (pdCoePreAJU != 0){

                if (pcCoeTipRES.trim().equals("%") == true){

                    pdCoePreAJU = MdShared.Redondea(pdCoePreRES - (pdCoePreRES * pdCoeDesRES / 100), oGeneral.getDeciPre());
                }else{

                    pdCoePreAJU = MdShared.Redondea(pdCoePreRES - pdCoeDesRES, oGeneral.getDeciPre());
                }
            }

            //-- Mensaje
            pcCoeMensa = pcCECla.substring( 45,50)+ " " + pcCoeMensa;

        }
    }

    /**
     * These fields hold the result of LeeCondiciones: the applied key, the type, the fiCondiSTip
     * value, the value and the fixed-width text. An empty key means no condition applies.
     */
    private String pcCECla="";

    /**
     * This picks one condition for the article in two rounds. First the best header assigned to
     * the order, then its best line valid on the order date, then that line's value from
     * CondiSLin.
     */
    private void LeeCondiciones(){

        String pcFacCli=oPedidosCab.getCliente();
        int piFacDE=oPedidosCab.getDE();
        int piFacZon=oCliente.getZona();
        int piFacCan=oPedidosCab.getCanal();
        int piFacEsta=oPedidosCab.getEstab();
        int piFacRutRepa=oPedidosCab.getRutRepa();
        int piFacRutMov=oPedidosCab.getRutMov();
        int piFacAge=oPedidosCab.getAge();
        int piFacAgencia=oPedidosCab.getAgencia();
        int piFacVen=oPedidosCab.getVen();
        String pcFacTipo=MdShared.LPAD(oPedidosCab.getFacTipologia(),3);
        int piFacFide=oPedidosCab.getFide();

        Reabre();

        // Fecha del pedido como entero AAAAMMDD
        String pcFacFecha=oPedidosCab.getFecha();
        // The order date is expected as dd?MM?yyyy with separators at positions 2 and 5, so
        // "dd/MM/yyyy" becomes the integer yyyyMMdd and compares in calendar order. A shorter
        // string throws and ends in the catch.
        String pcAno=pcFacFecha.substring(6,10);
        String pcMes=pcFacFecha.substring(3,5);
        String pcDia=pcFacFecha.substring(0,2);
        int piFacFecha=StringToInteger(pcAno+pcMes+pcDia);
        Cursor cursor;

        try {

            String pcConexpr,pcClau,pcConex="";
            boolean plCondi=false;
            // The value 999 is above any real rank, so the first accepted row always replaces it.
            int piPrio=999;
            int piMejo=0;
            int piNumCon=0;

            // There is one branch per assignment level, each matching the order's own value for
            // that level. Level 0 fits every order, and on level 1 a DE of 1000 stands for any DE.
            // Client and tipología are bound in the order of the two ? marks.
            pcConexpr="( CondiAsig.fiCondiNiv=1 AND CondiAsig.fcCondiCli = ? AND( CondiAsig.fiCondiDE =1000 OR CondiAsig.fiCondiDE ="+piFacDE+")           ) or ";
            pcConexpr+="( CondiAsig.fiCondiNiv=2 AND CondiAsig.fiCondiZon = "+piFacZon+"  ) OR ";
            pcConexpr+="( CondiAsig.fiCondiNiv=3 AND CondiAsig.fiCondiCan = "+piFacCan+"  ) OR ";
            pcConexpr+="( CondiAsig.fiCondiNiv=4 AND CondiAsig.fiCondiEstab ="+piFacEsta+"     ) OR ";
            pcConexpr+="( CondiAsig.fiCondiNiv=5 AND CondiAsig.fiCondiRutRep = "+piFacRutRepa+" ) OR ";
            pcConexpr+="( CondiAsig.fiCondiNiv=6 AND CondiAsig.fiCondiRutMov = "+piFacRutMov+"    ) OR ";
            pcConexpr+="( CondiAsig.fiCondiNiv=7 AND CondiAsig.fiCondiAge =  "+piFacAge+"    ) OR ";
            pcConexpr+="( CondiAsig.fiCondiNiv=8 AND CondiAsig.fiCondiAgencia =  "+piFacAgencia+"  ) OR ";
            pcConexpr+="( CondiAsig.fiCondiNiv=9 AND CondiAsig.fcCondiTipologia = ?) OR ";
            pcConexpr+="( CondiAsig.fiCondiNiv=10 AND CondiAsig.fiCondiFide =  "+piFacFide+"    ) OR ";
            pcConexpr+="( CondiAsig.fiCondiNiv=11 AND CondiAsig.fiCondiVendedor =  "+piFacVen+"    ) OR ";
            pcConexpr+="( CondiAsig.fiCondiNiv=0 )";

            cursor = db.rawQuery("SELECT * FROM CondiAsig WHERE "+pcConexpr, new String[]{pcFacCli, pcFacTipo});

            if (cursor.moveToFirst()) {

                do  {

                    // This is the exclusion key: "C", 15 spaces, zero-filled slots, then columns 3
                    // to 14 at fixed widths. The widths must equal those of the keys stored in
                    // CondiExc, or no exclusion ever matches.
                    pcClau="C";
                    pcClau+="               ";

                    pcClau+=String.format(Locale.getDefault(),"%04d",0);
                    pcClau+=String.format(Locale.getDefault(),"%03d",0);
                    pcClau+=String.format(Locale.getDefault(),"%04d",0);
                    pcClau+=String.format(Locale.getDefault(),"%03d",0);
                    pcClau+=String.format(Locale.getDefault(),"%03d",0);
                    pcClau+=String.format(Locale.getDefault(),"%03d",0);
                    pcClau+=String.format(Locale.getDefault(),"%03d",0);
                    pcClau+=String.format(Locale.getDefault(),"%03d",0);

                    pcClau+=MdShared.LPAD(cursor.getString(3),10);
                    pcClau+=String.format(Locale.getDefault(),"%04d",cursor.getInt(4));
                    pcClau+=String.format(Locale.getDefault(),"%03d",cursor.getInt(5));
                    pcClau+=String.format(Locale.getDefault(),"%03d",cursor.getInt(6));
                    pcClau+=String.format(Locale.getDefault(),"%03d",cursor.getInt(7));
                    pcClau+=String.format(Locale.getDefault(),"%03d",cursor.getInt(8));
                    pcClau+=String.format(Locale.getDefault(),"%03d",cursor.getInt(9));
                    pcClau+=String.format(Locale.getDefault(),"%03d",cursor.getInt(10));
                    pcClau+=String.format(Locale.getDefault(),"%03d",cursor.getInt(11));
                    pcClau+=MdShared.LPAD(cursor.getString(12),3);
                    pcClau+=String.format(Locale.getDefault(),"%03d",cursor.getInt(13));
                    pcClau+=String.format(Locale.getDefault(),"%03d",cursor.getInt(14));


                    // The assignment counts only when the exclusion lookup for this header, key,
                    // client padded to 15 and DE returns 0.
                    if (ExecuteScalar("SELECT fcCondiExcClave FROM CondiExc"+
                            " WHERE CondiExc.fiCondiExcNum ="+ String.format(Locale.getDefault(),"%04d",cursor.getInt(0))+
                            " AND CondiExc.fcCondiExcClave ='"+pcClau+"' AND CondiExc.fcCondiExcCodigo = '"+MdShared.LPAD(pcFacCli,15)+"' AND CondiExc.fiCondiExcDE ="+ String.format(Locale.getDefault(),"%d",piFacDE)
                    )==0) {
                        // Column 2 ranks the assignment, and a lower value wins. A 0 is ranked as
                        // 99, so it loses to any set priority. Ties keep the first row read,
                        // because the comparison is strict.
                        piMejo=cursor.getInt(2);
                        if (piMejo==0) {
                            piMejo=99;
                        }
                        if (piMejo< piPrio) {
                            piPrio=piMejo;
                            piNumCon=cursor.getInt(0);
                        }
                    }

                }while (cursor.moveToNext());

            }
            cursor.close();

            // Si he encontrado cab condicion, leo las lineas
            if (piNumCon!=0) {

                //Detalle de la condicion
                int piFacDiv=oArticulo.getDiv();
                int piFacFam=oArticulo.getfam();
                int piFacSub=oArticulo.getSubf();
                int piFacGru=oArticulo.getGru();
                int piFacMar=oArticulo.getMar();
                int piFacFab=oArticulo.getFab();
                int piFacSecc=oArticulo.getSecc();

                // These are the lines of the chosen header, matched by article hierarchy. Level 1
                // is the exact article, padded to 15 and bound, with presentation 1000 as a
                // wildcard. Level 0 fits every article.
                cursor = db.rawQuery("SELECT * FROM CondiLin WHERE CondiLin.fiCondiLNum ="+ String.format(Locale.getDefault(),"%5d",piNumCon)+" AND ("+
                                "( CondiLin.fiCondiLNiv=1 AND CondiLin.fcCondiLArt = ? AND (CondiLin.fiCondiLPrese =1000 OR CondiLin.fiCondiLPrese ="+String.format(Locale.getDefault(),"%03d",piPress)+")      ) OR "+
                                "( CondiLin.fiCondiLNiv=2 AND CondiLin.fiCondiLDiv ="+String.format(Locale.getDefault(),"%03d",piFacDiv)+"  ) OR "+
                                "( CondiLin.fiCondiLNiv=3 AND CondiLin.fiCondiLFam = "+String.format(Locale.getDefault(),"%04d",piFacFam)+" AND CondiLin.fiCondiLSub =" +String.format(Locale.getDefault(),"%03d",piFacSub)+"  ) OR "+
                                "( CondiLin.fiCondiLNiv=4 AND CondiLin.fiCondiLFam = "+String.format(Locale.getDefault(),"%04d",piFacFam)+" ) OR "+
                                "( CondiLin.fiCondiLNiv=5 AND CondiLin.fiCondiLGru = "+String.format(Locale.getDefault(),"%03d",piFacGru)+"     ) OR "+
                                "( CondiLin.fiCondiLNiv=6 AND CondiLin.fiCondiLSecc =" +String.format(Locale.getDefault(),"%03d",piFacSecc)+"   ) OR "+
                                "( CondiLin.fiCondiLNiv=7 AND CondiLin.fiCondiLFab =  "+String.format(Locale.getDefault(),"%03d",piFacFab)+"     ) OR "+
                                "( CondiLin.fiCondiLNiv=8 AND CondiLin.fiCondiLMar =  "+String.format(Locale.getDefault(),"%03d",piFacMar)+"    ) OR "+
                                "CondiLin.fiCondiLNiv=0 )", new String[]{MdShared.LPAD(pcCodArt,15)});

                plCondi=false;
                pcConex="";
                int piNivel;
                int piTip=0;
                // The rank race restarts for the lines.
                piPrio=999;
                piNivel=0;

                if (cursor.moveToFirst()) {
                    do {
                        plCondi=false;

                        // There are twelve validity periods, with starts in columns 12-23, ends in
                        // 24-35 and types in 36-47, all bounds inclusive. When several periods
                        // hold on the order date, the last one checked sets piTip and piNivel.
                        if (StringToInteger(cursor.getString(12))<=piFacFecha && StringToInteger(cursor.getString(24))>=piFacFecha) {
                            plCondi=true;
                            piTip=StringToInteger(cursor.getString(36));
                            piNivel=1;
                        }

                        if (StringToInteger(cursor.getString(13))<=piFacFecha && StringToInteger(cursor.getString(25))>=piFacFecha) {
                            plCondi=true;
                            piTip=StringToInteger(cursor.getString(37));
                            piNivel=2;
                        }

                        if (StringToInteger(cursor.getString(14))<=piFacFecha && StringToInteger(cursor.getString(26))>=piFacFecha) {
                            plCondi=true;
                            piTip=StringToInteger(cursor.getString(38));
                            piNivel=3;
                        }

                        if (StringToInteger(cursor.getString(15))<=piFacFecha && StringToInteger(cursor.getString(27))>=piFacFecha) {
                            plCondi=true;
                            piTip=StringToInteger(cursor.getString(39));
                            piNivel=4;
                        }

                        if (StringToInteger(cursor.getString(16))<=piFacFecha && StringToInteger(cursor.getString(28))>=piFacFecha) {
                            plCondi=true;
                            piTip=StringToInteger(cursor.getString(40));
                            piNivel=5;
                        }
                        if (StringToInteger(cursor.getString(17))<=piFacFecha && StringToInteger(cursor.getString(29))>=piFacFecha) {
                            plCondi=true;
                            piTip=StringToInteger(cursor.getString(41));
                            piNivel=6;
                        }
                        if (StringToInteger(cursor.getString(18))<=piFacFecha && StringToInteger(cursor.getString(30))>=piFacFecha) {
                            plCondi=true;
                            piTip=StringToInteger(cursor.getString(42));
                            piNivel=7;
                        }
                        if (StringToInteger(cursor.getString(19))<=piFacFecha && StringToInteger(cursor.getString(31))>=piFacFecha) {
                            plCondi=true;
                            piTip=StringToInteger(cursor.getString(43));
                            piNivel=8;
                        }
                        if (StringToInteger(cursor.getString(20))<=piFacFecha && StringToInteger(cursor.getString(32))>=piFacFecha) {
                            plCondi=true;
                            piTip=StringToInteger(cursor.getString(44));
                            piNivel=9;
                        }
                        if (StringToInteger(cursor.getString(21))<=piFacFecha && StringToInteger(cursor.getString(33))>=piFacFecha) {
                            plCondi=true;
                            piTip=StringToInteger(cursor.getString(45));
                            piNivel=10;
                        }
                        if (StringToInteger(cursor.getString(22))<=piFacFecha && StringToInteger(cursor.getString(34))>=piFacFecha) {
                            plCondi=true;
                            piTip=StringToInteger(cursor.getString(46));
                            piNivel=11;
                        }
                        if (StringToInteger(cursor.getString(23))<=piFacFecha && StringToInteger(cursor.getString(35))>=piFacFecha) {
                            plCondi=true;
                            piTip=StringToInteger(cursor.getString(47));
                            piNivel=12;
                        }


                        if (plCondi) {

                            // Column 1 ranks the line the way column 2 ranked the header. The same
                            // value is compared as fiCondiLNiv in the check below.
                            piMejo =cursor.getInt(1);
                            if (piMejo==0) {
                                piMejo=99;
                            }

                            if (piMejo < piPrio) { //SI ESTA CONDICION ES MEJOR PRIORIDAD, LA DEJO EN PCCONEX
                                piPrio=piMejo;
                                piCETip=piTip;

                                // This layout is read back by substring below: fcCondiLArt [0,15),
                                // Prese [15,19), Div [19,22), Fam [22,26), Sub [26,29), Gru
                                // [29,32), Secc [32,35), Fab [35,38), Mar [38,41), period [41,43).
                                // The column order here differs from the index order, so
                                // reordering shifts every substring. It assumes column 2 holds
                                // exactly 15 characters.
                                pcConex=cursor.getString(2);

                                pcConex+=String.format(Locale.getDefault(),"%04d",cursor.getInt(3));
                                pcConex+=String.format(Locale.getDefault(),"%03d",cursor.getInt(7));
                                pcConex+=String.format(Locale.getDefault(),"%04d",cursor.getInt(5));
                                pcConex+=String.format(Locale.getDefault(),"%03d",cursor.getInt(6));
                                pcConex+=String.format(Locale.getDefault(),"%03d",cursor.getInt(4));
                                pcConex+=String.format(Locale.getDefault(),"%03d",cursor.getInt(8));
                                pcConex+=String.format(Locale.getDefault(),"%03d",cursor.getInt(9));
                                pcConex+=String.format(Locale.getDefault(),"%03d",cursor.getInt(10));
                                pcConex+=String.format(Locale.getDefault(),"%02d",piNivel);
                            }

                        }

                    }while (cursor.moveToNext());

                }
                cursor.close();

                if (!pcConex.trim().equals("")) {

                    // This undoes the 99 ranking, so a line ranked 0 is looked up as level 0.
                    if (piPrio==99) {
                        piPrio=0;
                    }

                    // The line applies only if it still exists at this level and no article
                    // exclusion matches. That exclusion key is "A", then the layout without its
                    // two period digits, then 44 spaces, matched with the article padded to 15 and
                    // the presentation.
                    if (ExecuteScalar("SELECT * FROM CondiLin WHERE CondiLin.fiCondiLNum = "
                            +String.format(Locale.getDefault(),"%6d" ,piNumCon)+" AND CondiLin.fiCondiLNiv = "+String.format(Locale.getDefault(),"%01d" ,piPrio)
                            +" AND CondiLin.fcCondiLArt = '"+ pcConex.substring(0,15)+ "' AND CondiLin.fiCondiLPrese = "+String.format(Locale.getDefault(),"%03d" ,StringToInteger(pcConex.substring(15,19)))
                            +" AND CondiLin.fiCondiLDiv = "+String.format(Locale.getDefault(),"%03d" ,StringToInteger(pcConex.substring(19,22)))
                            +" AND CondiLin.fiCondiLFam = "+String.format(Locale.getDefault(),"%04d" ,StringToInteger(pcConex.substring(22,26)))
                            +" AND CondiLin.fiCondiLSub = "+String.format(Locale.getDefault(),"%03d" ,StringToInteger(pcConex.substring(26,29)))
                            +" AND CondiLin.fiCondiLGru = "+String.format(Locale.getDefault(),"%03d" ,StringToInteger(pcConex.substring(29,32)))
                            +" AND CondiLin.fiCondiLSecc = "+String.format(Locale.getDefault(),"%03d" ,StringToInteger(pcConex.substring(32,35)))
                            +" AND CondiLin.fiCondiLFab = "+String.format(Locale.getDefault(),"%03d" ,StringToInteger(pcConex.substring(35,38)))
                            +" AND CondiLin.fiCondiLMar = "+String.format(Locale.getDefault(),"%03d" ,StringToInteger(pcConex.substring(38,41)))
                            )>0
                            && ExecuteScalar("SELECT fcCondiExcClave FROM CondiExc WHERE CondiExc.fcCondiExcClave = "+
                                "'A"+pcConex.substring(0,pcConex.length()-2)+"                                            "+"' AND CondiExc.fcCondiExcCodigo = '"+ MdShared.LPAD(pcCodArt,15)+"' AND CondiExc.fiCondiExcDE ="
                                +String.format(Locale.getDefault(),"%03d" ,piPress)+" AND CondiExc.fiCondiExcNum = "+
                                String.format(Locale.getDefault(),"%05d" , piNumCon)
                        )==0) {
                        pcConexpr="CondiSLin.fiCondiSNum = "+ String.format(Locale.getDefault(),"%05d",piNumCon)+ " AND ";
                        pcConexpr+="CondiSLin.fiCondiSNiv = "+ String.format(Locale.getDefault(),"%01d",piPrio)+ " AND ";
                        pcConexpr+="CondiSLin.fcCondiSArt = '"+pcConex.substring(0,15)+ "' AND ";
                        pcConexpr+="CondiSLin.fiCondiSPrese = "+pcConex.substring(15,19)+ " AND ";
                        pcConexpr+="CondiSLin.fiCondiSGru = "+pcConex.substring(29,32)+ " AND ";
                        pcConexpr+="CondiSLin.fiCondiSFam = "+pcConex.substring(22,26)+ " AND ";
                        pcConexpr+="CondiSLin.fiCondiSSub = "+pcConex.substring(26,29)+ " AND ";
                        pcConexpr+="CondiSLin.fiCondiSDiv = "+pcConex.substring(19,22)+ " AND ";
                        pcConexpr+="CondiSLin.fiCondiSSecc = "+pcConex.substring(32,35)+ " AND ";
                        pcConexpr+="CondiSLin.fiCondiSFab = "+pcConex.substring(35,38)+ " AND ";
                        pcConexpr+="CondiSLin.fiCondiSMar = "+pcConex.substring(38,41)+ " AND ";
                        pcConexpr+="CondiSLin.fiCondiSPer = "+pcConex.substring(41,43);

                        cursor = db.rawQuery("SELECT fdCondiSVal,fiCondiSTip FROM CondiSLin WHERE "+ pcConexpr , null  );

                        // When several rows match, the last one sets the value. The key is the
                        // 43-character layout, plus 2 rank digits, plus 5 header digits, for 50
                        // characters in all.
                        if (cursor.moveToFirst()) {
                            do  {

                                pcCECla=pcConex;
                                pcCECla+=String.format(Locale.getDefault(),"%02d",piPrio);
                                pcCECla+=String.format(Locale.getDefault(),"%05d",piNumCon);

                                pdCEVal=cursor.getFloat(0);
                                piCEApl=cursor.getInt(1);

                            }while (cursor.moveToNext());

                        }
                        cursor.close();
                    }


                    //TEXTO CONDICIONES
                    pcCoeDes=MdShared.RPAD("TABLA("+String.format(Locale.getDefault(),"%06d",piNumCon)+")",30);
                    pcCoeDes+=MdShared.RPAD("",30);
                    switch (piCETip) {
                        case 1: //Descuento PVP
                            // A negative value is shown with its sign flipped under the Quebranto
                            // label. Percentages use 2 decimals, while amounts use the price
                            // decimals from oGeneral.
                            if (pdCEVal>=0) {
                                pcCoeDes+= MdShared.RPAD("Descuento en PVP",40);
                                pcCoeDes+= MdShared.RPAD(MdShared.fFormataVer(pdCEVal,2).trim()+"%",40);
                                pcCoeDes+= MdShared.RPAD("",40);
                            } else {
                                pcCoeDes+= MdShared.RPAD("Quebranto en PVP",40);
                                pcCoeDes+= MdShared.RPAD(MdShared.fFormataVer(0-pdCEVal,2).trim()+"%",40);
                                pcCoeDes+= MdShared.RPAD("",40);
                            }
                            break;
                        case 2: //Importe descuento
                            if (pdCEVal>=0) {
                                pcCoeDes+= MdShared.RPAD("Importe Descuento",40);
                                pcCoeDes+= MdShared.RPAD(MdShared.fFormataVer(pdCEVal,oGeneral.getDeciPre()).trim(),40);
                                pcCoeDes+= MdShared.RPAD("",40);
                            } else {
                                pcCoeDes+= MdShared.RPAD("Importe Quebranto",40);
                                pcCoeDes+= MdShared.RPAD(MdShared.fFormataVer(0-pdCEVal,oGeneral.getDeciPre()).trim(),40);
                                pcCoeDes+= MdShared.RPAD("",40);
                            }
                            break;
                        case 3: //PVP
                            pcCoeDes+= MdShared.RPAD("PVP",40);
                            pcCoeDes+= MdShared.RPAD(MdShared.fFormataVer(pdCEVal,oGeneral.getDeciPre()).trim(),40);
                            pcCoeDes+= MdShared.RPAD("",40);
                            break;
                        case 4: //Tarifa
                            pcCoeDes+= MdShared.RPAD("Tarifa",40);
                            pcCoeDes+= MdShared.RPAD(MdShared.fFormataVer(pdCEVal,2).trim(),40);
                            pcCoeDes+= MdShared.RPAD("",40);
                            break;
                    }
                }
            }

            // An article whose SiCE is not "1" never keeps a condition, whatever was found.
            if (!oArticulo.getSiCE().trim().equals("1")) {
                pcCECla="";
            }

            // With no key, type, value and application are cleared, so callers see no condition.
            if (pcCECla.trim().equals("")) {
                piCETip=0;
                pdCEVal=0;
                piCEApl=0;
            }

            return;

        } catch (Exception e) {
            // Any failure, such as a bad date, a null bean or a database error, resets plYabtnTrz
            // and shows the message. The condition fields keep whatever was set before the
            // failure.
            plYabtnTrz=false;
            AvisoYN("ERROR (LeeCondiones)" , e.getMessage(),getActivity());
            return;
        }

    }
    private String pcCoeTipRES = "";
    private String pcCoeMensa = "";
    
    private void AceraCE(){
        piCETip = 0;piCEApl = 0;
        pcCECla = "";
        pdCEVal = 0;pdCoeDesRES=0;pdCoePreRES=0;pcCoeTipRES="";
        pdCoePreAJU=0;
        pcCoeMensa="";pcCoeDes="";
    }

    /**
     * Works out the offer message, discount, price and result type for the current article and
     * order tariff.
     */
    private void fxOfe(boolean lbCE, boolean lbOF){
        float lnPrePVP = 0;

        // Only tariffs 1 to 6 pick a price. Any other value leaves the base price at 0.
        switch(oPedidosCab.getTari()){
            case 1:
                lnPrePVP=oArticulo.getTar1();
                break;
            case 2:
                lnPrePVP=oArticulo.getTar2();
                break;
            case 3:
                lnPrePVP=oArticulo.getTar3();
                break;
            case 4:
                lnPrePVP=oArticulo.getTar4();
                break;
            case 5:
                lnPrePVP=oArticulo.getTar5();
                break;
            case 6:
                lnPrePVP=oArticulo.getTar6();
                break;
        }


        // Offers are only reloaded when one of the flags is set. With both false, the offer and
        // condition fields from the previous load are reused.
        if (lbCE||lbOF){
            AceraOfertas();
            LeeCondicionesOFE();

        }

        // With no offer key, nothing below runs and the previous results stay.
        if (!pcOfCla.trim().equals("")) {//Hay Oferta

            pdOfDesRES=0;
            pdOfPreRES=MdShared.Redondea(lnPrePVP,piDeciPre);
            pcOfTipRES="%";
            // Commercial conditions override the base price and discount only when the checkbox is
            // ticked.
            if (!pcCECla.trim().equals("")&&chkCoe.isChecked())//Hay condiciones comerciales
                if (!pcOfCla.trim().equals("")) {//Hay Oferta
                    pdOfDesRES=pdCoeDesRES;
                    pdOfPreRES=MdShared.Redondea(pdCoePreRES,piDeciPre);
                    pcOfTipRES=pcCoeTipRES;

                }

            // Precio base para los casos 8, 10 y 12
            float Pre=pdOfPreRES;
            if (!pcCECla.trim().equals("")) {//Hay condiciones comerciales
                // substring(8,9) needs getFun() to be at least 9 characters long. Otherwise it
                // throws StringIndexOutOfBoundsException. This test ignores the checkbox, so the
                // adjusted price can replace the base even when conditions are not applied.
                if (oGeneral.getFun().substring(8,9).equals("0")) {
                        Pre=pdCoePreAJU;
                }
            }
            // Types 2, 3, 5, 7, 9 and 11 only build the message. Their result price, discount and
            // type keep the base values set just above.
            switch (piOfTip){
                case 1:
                    pcOfeMensa="PVP " + MdShared.fFormataVer(pdOfVal,oGeneral.getDeciPre()).trim();
                    pdOfDesRES=0;
                    pdOfPreRES=MdShared.Redondea(pdOfVal,piDeciPre);
                    pcOfTipRES="%";
                    break;
                case 2:

                    pcOfeMensa=MdShared.fFormataVer(pdOfVal,oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdOfPor,oGeneral.getDeciCan()).trim();
                    break;
                case 3:
                    pcOfeMensa="OBSQ." +MdShared.fFormataVer(pdOfVal,oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdOfPor,oGeneral.getDeciCan()).trim();
                    break;
                case 4:
                    // This rounds the offer fields themselves, so later calls without a reload see
                    // the rounded values.
                    pdOfVal=MdShared.Redondea(pdOfVal,oGeneral.getDeciPre());
                    pdOfPor=MdShared.Redondea(pdOfPor,2);
                    pcOfeMensa="% DTO.";

                    pdOfDesRES=pdOfPor;
                    pdOfPreRES=pdOfVal;
                    pcOfTipRES="%";


                    break;

                case 5:
                    pcOfeMensa=MdShared.fFormataVer(pdOfVal,oGeneral.getDeciCan()).trim() + " a " + MdShared.fFormataVer(pdOfPor,oGeneral.getDeciPre()).trim();
                    break;

                case 6:
                    pcOfeMensa="TARIFA " + MdShared.fFormataVer(pdOfPor,0);
                    pdOfDesRES=0;
                    pdOfPreRES=MdShared.Redondea(pdOfVal,piDeciPre);
                    pcOfTipRES="%";
                    break;

                case 7:
                    if (pdOfVal == 0 || pdOfPor==0) {
                        pcOfeMensa="PROM. " + "A + B";
                    }else{
                        pcOfeMensa="PROM. " + MdShared.fFormataVer(pdOfVal,oGeneral.getDeciCan()).trim() + " + " + MdShared.fFormataVer(pdOfPor,oGeneral.getDeciCan());
                    }
                    break;

                case 8:
                    pcOfeMensa="IMP.DTO. " + MdShared.fFormataVer(pdOfVal,oGeneral.getDeciPre()).trim() ;
                    // With apply mode 1 the price stays and the amount goes out as an "I"
                    // discount. Otherwise it is taken off the price, e.g. Pre 10.00 minus 1.50
                    // gives 8.50 with type "%".
                    if (piOfApl==1){
                        pdOfDesRES=pdOfVal;
                        pdOfPreRES=MdShared.Redondea(Pre,piDeciPre);
                        pcOfTipRES="I";
                    }else{
                        pdOfDesRES=0;
                        pdOfPreRES=MdShared.Redondea(Pre - pdOfVal,piDeciPre);
                        pcOfTipRES="%";
                    }

                    break;
                case 9:
                    pcOfeMensa="DTO.TABLA " + MdShared.fFormataVer(pdOfPor,0);
                    break;

                case 10:
                    pcOfeMensa="DTO.TABLA " + MdShared.fFormataVer(pdOfPor,0);

                    pdOfDesRES=0;
                    pdOfPreRES=MdShared.Redondea(Pre,piDeciPre);
                    pcOfTipRES="%";

                    break;
                case 11:

                    // Apply modes other than 1 to 3 leave the message from the previous call.
                    if(piOfApl==1){
                        pcOfeMensa="2a.Und." + MdShared.fFormataVer(pdOfVal,2) + " % Dto." ;
                    }
                    if(piOfApl==2){
                        pcOfeMensa="2a.Und. a " + MdShared.fFormataVer(pdOfVal,oGeneral.getDeciPre()) ;
                    }
                    if(piOfApl==3){
                        pcOfeMensa="2a.Und." + MdShared.fFormataVer(pdOfVal,2) + " Imp.Dto." ;
                    }

                    break;
                case 12:
                    pcOfeMensa="DTO.TABLA " + MdShared.fFormataVer(pdOfPor,0);

                    pdOfDesRES=0;
                    pdOfPreRES=MdShared.Redondea(Pre,piDeciPre);
                    pcOfTipRES="%";

                    break;
            }

        }
    }

    /**
     * Finds the single best offer for oArticulo and the current order header and client. Its key
     * goes in pcOfCla, its type, value and percentage in piOfTip, pdOfVal and pdOfPor, and its
     * text in pcOfDes. Discount offers of type 4 also leave their rows in TmpDto.
     */
    private void LeeCondicionesOFE() {

        String lcCodCli = oPedidosCab.getCliente();
        int liDelEnt = oPedidosCab.getDE();
        int liZon = oCliente.getZona();
        int liCanal = oPedidosCab.getCanal();
        int liEstab = oPedidosCab.getEstab();
        int liRutRepa = oPedidosCab.getRutRepa();
        int liRutMov = oPedidosCab.getRutMov();
        int liAgencia = oPedidosCab.getAgencia();
        int liVendedor = oPedidosCab.getVen();
        // The tipology is padded to three characters. It is trimmed again when bound below.
        String lcTipologia = MdShared.LPAD(oPedidosCab.getFacTipologia(), 3);
        int liCadena = oPedidosCab.getFide();

        int liDiv = oArticulo.getDiv();
        int liFam = oArticulo.getfam();
        int liSubf = oArticulo.getSubf();
        int liGru = oArticulo.getGru();
        int liMarca = oArticulo.getMar();
        int liFabri = oArticulo.getFab();
        int liSeccion = oArticulo.getSecc();


        String lcFecha = oPedidosCab.getFecha();


        // Expects getFecha() as dd/mm/yyyy and turns it into yyyymmdd, so it can be compared as
        // text with fOfeDeFec and fOfeHaFec. A shorter string throws here, and the catch at the
        // end handles it.
        String lcFecOfe = lcFecha.substring(6, 10) + lcFecha.substring(3, 5) + lcFecha.substring(0, 2);


        float ldTari1 = 0;
        float ldTari2 = 0;
        float ldTari3 = 0;
        float ldTari4 = 0;
        float ldTari5 = 0;
        float ldTari6 = 0;
        float ldTarSel = 0;

        // Cascade through the six tariffs: levels below the client's stay 0, and levels above copy
        // the one before. So ldTari6 ends as the article price for the client's tariff. It is 0
        // when the tariff is outside 1-6.
        if (oCliente.getTarifa() == 1)
            ldTari1 = oArticulo.getTar1();

        if (oCliente.getTarifa() == 2)
            ldTari2 = oArticulo.getTar2();
        else
            ldTari2 = ldTari1;

        if (oCliente.getTarifa() == 3)
            ldTari3 = oArticulo.getTar3();
        else
            ldTari3 = ldTari2;

        if (oCliente.getTarifa() == 4)
            ldTari4 = oArticulo.getTar4();
        else
            ldTari4 = ldTari3;

        if (oCliente.getTarifa() == 5)
            ldTari5 = oArticulo.getTar5();
        else
            ldTari5 = ldTari4;

        if (oCliente.getTarifa() == 6)
            ldTari6 = oArticulo.getTar6();
        else {
            ldTari6 = ldTari5;
        }

        ldTarSel = ldTari6;
        // A non-blank pcCECla with chkCoe checked replaces the tariff price with pdCoePreAJU.
        // chkCoe must be set whenever pcCECla is non-blank.
        if (!pcCECla.trim().equals("")) {
            if (chkCoe.isChecked()) {
                ldTarSel = pdCoePreAJU;
            }
        }

        try {
            Reabre();

            // Cleared first so that discount rows from an earlier call don't join this article's
            // cascade.
            db.execSQL("DELETE FROM TmpDto");

            //--- LEEMOS Y NOS QUEDAMOS CON LA OFERTAS MAS FAVORABLE ---
            AceraOfertas();

            String lcSSOFE = "";
            lcSSOFE += "(Ofertas.fcOfeFecha = '0' OR (Ofertas.fcOfeFecha = '1' AND Ofertas.fOfeDeFec <= ?";
            lcSSOFE += "                        AND Ofertas.fOfeHaFec >= ?)) AND ";

            //---Condiciones ARTICULO
            lcSSOFE += "(Ofertas.fcOfeArt = '               ' OR (Ofertas.fcOfeArt = ?";
            lcSSOFE += " AND Ofertas.fiOfePres = 0 AND " + piPress + " = 0) OR (Ofertas.fcOfeArt  = ?";
            lcSSOFE += " AND (Ofertas.fiOfePres = " + String.format(Locale.getDefault(),"%03d",piPress) + " OR Ofertas.fiOfePres = 1000 ) )   ) AND ";

            //---Condiciones COMUNES
            lcSSOFE += "( Ofertas.fiOfeDiv = 0 OR Ofertas.fiOfeDiv = " + String.format(Locale.getDefault(),"%3d",liDiv) + ") AND ";
            lcSSOFE += "( Ofertas.fiOfeFam = 0 OR ( Ofertas.fiOfeFam = " + String.format(Locale.getDefault(),"%4d",liFam) + " AND Ofertas.fiOfeSub = 0 ) ";
            lcSSOFE += "OR ( Ofertas.fiOfeFam = " + String.format(Locale.getDefault(),"%4d",liFam) + " AND Ofertas.fiOfeSub = " + String.format(Locale.getDefault(),"%3d",liSubf) + ") ) AND ";
            lcSSOFE += "( Ofertas.fiOfeGru = 0 OR Ofertas.fiOfeGru = " + String.format(Locale.getDefault(),"%3d",liGru) + ")  AND ";
            lcSSOFE += "( Ofertas.fiOfeMar = 0 OR Ofertas.fiOfeMar = " + String.format(Locale.getDefault(),"%3d",liMarca) + ") AND ";
            // A blank client matches every client. A specific client also needs the delivery point
            // to match, or the offer's value to be 1000.
            lcSSOFE += "( Ofertas.fcOfeCli = '          '  OR ( Ofertas.fcOfeCli = ? AND ";
            lcSSOFE += " ( Ofertas.fiOfeDE = " + String.format(Locale.getDefault(),"%04d",liDelEnt);
            lcSSOFE += " OR Ofertas.fiOfeDE = 1000 ) ) ) AND ";
            lcSSOFE += "( Ofertas.fiOfeZon = 0 OR Ofertas.fiOfeZon = " + String.format(Locale.getDefault(),"%3d",liZon) + ") AND ";
            lcSSOFE += "( Ofertas.fiOfeCanal = 0 OR Ofertas.fiOfeCanal = " + String.format(Locale.getDefault(),"%3d",liCanal) + ") AND ";
            lcSSOFE += "( Ofertas.fiOfeEstab = 0 OR Ofertas.fiOfeEstab = " + String.format(Locale.getDefault(),"%3d",liEstab) + ") AND ";
            lcSSOFE += "( Ofertas.fiOfeRutRep = 0 OR Ofertas.fiOfeRutRep = " + String.format(Locale.getDefault(),"%3d",liRutRepa) + ") AND ";
            lcSSOFE += "( Ofertas.fiOfeAge = 0 OR Ofertas.fiOfeAge = " + String.format(Locale.getDefault(),"%3d",oGeneral.getAge()) + ") AND ";
            lcSSOFE += "( Ofertas.fiOfeRutMov = 0 OR Ofertas.fiOfeRutMov = " + String.format(Locale.getDefault(),"%3d",liRutMov) + ") AND ";
            lcSSOFE += "( Ofertas.fiOfeAgencia = 0 OR Ofertas.fiOfeAgencia = " + String.format(Locale.getDefault(),"%3d",liAgencia) + ") AND ";
            lcSSOFE += "( trim(Ofertas.fcOfeTipolo) = '' OR trim(Ofertas.fcOfeTipolo) = ?) AND ";
            lcSSOFE += "( Ofertas.fiOfeFide = 0 OR Ofertas.fiOfeFide = " + String.format(Locale.getDefault(),"%3d",liCadena) + ") AND ";
            lcSSOFE += "( Ofertas.fiOfeVendedor = 0 OR Ofertas.fiOfeVendedor = " + String.format(Locale.getDefault(),"%3d",liVendedor) + ") AND ";
            lcSSOFE += "( Ofertas.fiOfeSecc = 0 OR Ofertas.fiOfeSecc = " + String.format(Locale.getDefault(),"%3d",liSeccion) + ") AND ";
            lcSSOFE += "( Ofertas.fiOfeFab = 0 OR Ofertas.fiOfeFab = " + String.format(Locale.getDefault(),"%3d",liFabri) + ")";

            String lcOFETO = "SELECT * FROM Ofertas WHERE " + lcSSOFE;
            // Bind order follows the placeholders: two dates, article twice, client, then the
            // tipology trimmed to match the trim() applied in SQL.
            String[] laOFETO = new String[]{lcFecOfe, lcFecOfe, MdShared.LPAD(pcCodArt, 15), MdShared.LPAD(pcCodArt, 15), lcCodCli, lcTipologia.trim()};
            Cursor oOfe = db.rawQuery(lcOFETO, laOFETO);

            // Among the matching offers, the one with the lowest column 20 wins. Ties keep the
            // first row read, and a value of 999999 or more is never chosen.
            int liOrdenSin = 999999;
            String lcCodArOf = "";
            int liTipo = 0;
            float ldDto = 0;


            if (oOfe.moveToFirst()) {
                do {
                    String lcCodArAux = MdShared.LPAD(oOfe.getString(1), 15);
                    String lcCodCliAux = MdShared.LPAD(oOfe.getString(10), 10);
                    String lcPresAux = MdShared.RPAD(oOfe.getString(47), 3);
                    String lcClaveDiv = lcCodArAux + String.format(Locale.getDefault(),"%04d",oOfe.getInt(2)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(3)) + String.format(Locale.getDefault(),"%04d",oOfe.getInt(4));
                    lcClaveDiv = lcClaveDiv + String.format(Locale.getDefault(),"%03d",oOfe.getInt(5)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(6)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(7));
                    lcClaveDiv = lcClaveDiv + String.format(Locale.getDefault(),"%03d",oOfe.getInt(8)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(9)) + lcCodCliAux;
                    lcClaveDiv = lcClaveDiv + String.format(Locale.getDefault(),"%04d",oOfe.getInt(11)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(12)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(13));
                    lcClaveDiv = lcClaveDiv + String.format(Locale.getDefault(),"%03d",oOfe.getInt(14)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(15)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(16));
                    lcClaveDiv = lcClaveDiv + String.format(Locale.getDefault(),"%03d",oOfe.getInt(17)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(18)) + lcPresAux;
                    lcClaveDiv = lcClaveDiv + String.format(Locale.getDefault(),"%03d",oOfe.getInt(48)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(49));

                    // An offer is dropped when OfertasExc holds its key prefixed "C" for this
                    // client and delivery point, or prefixed "A" for this article and
                    // presentation. Only a zero result from both lookups lets it through.
                    String lcLookUp = "SELECT fcOfeExcClave FROM OfertasExc WHERE OfertasExc.fcOfeExcClave = " + DatabaseUtils.sqlEscapeString("C" + lcClaveDiv) + " AND ";
                    lcLookUp += "OfertasExc.fcOfeExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(lcCodCli, 15)) + " AND OfertasExc.fiOfeExcDE = " + String.format(Locale.getDefault(),"%3d",liDelEnt);
                    int liLookUpVal = ExecuteScalar(lcLookUp);

                    if (liLookUpVal == 0) {
                        lcLookUp = "SELECT fcOfeExcClave FROM OfertasExc WHERE OfertasExc.fcOfeExcClave = " + DatabaseUtils.sqlEscapeString("A" + lcClaveDiv) + " AND ";
                        lcLookUp += "OfertasExc.fcOfeExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(pcCodArt, 15)) + " AND OfertasExc.fiOfeExcDE = " + String.format(Locale.getDefault(),"%3d",piPress);
                        liLookUpVal = ExecuteScalar(lcLookUp);

                        if (liLookUpVal == 0) {
                            if (oOfe.getInt(20) < liOrdenSin) {
                                liOrdenSin = oOfe.getInt(20);
                                // Build the 91-character key the offer is later re-read by.
                                // Offsets: article 0-15, columns 2 to 9 at 15-41 (widths
                                // 4,3,4,3,3,3,3,3), client 41-51, columns 11 to 18 at 51-76
                                // (widths 4,3,3,3,3,3,3,3), presentation 76-79, columns 48 and 49
                                // at 79-85, row id at 85-91. Every value must fit its width. A
                                // 4-digit value in a %03d field, or a negative one, lengthens the
                                // key and shifts every substring offset used below.
                                lcCodArOf = lcCodArAux + String.format(Locale.getDefault(),"%04d",oOfe.getInt(2)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(3)) + String.format(Locale.getDefault(),"%04d",oOfe.getInt(4));
                                lcCodArOf = lcCodArOf + String.format(Locale.getDefault(),"%03d",oOfe.getInt(5)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(6)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(7));
                                lcCodArOf = lcCodArOf + String.format(Locale.getDefault(),"%03d",oOfe.getInt(8)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(9)) + lcCodCliAux;
                                lcCodArOf = lcCodArOf + String.format(Locale.getDefault(),"%04d",oOfe.getInt(11)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(12)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(13));
                                lcCodArOf = lcCodArOf + String.format(Locale.getDefault(),"%03d",oOfe.getInt(14)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(15)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(16));
                                lcCodArOf = lcCodArOf + String.format(Locale.getDefault(),"%03d",oOfe.getInt(17)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(18)) + lcPresAux;
                                lcCodArOf = lcCodArOf + String.format(Locale.getDefault(),"%03d",oOfe.getInt(48)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(49));
                                lcCodArOf = lcCodArOf + String.format(Locale.getDefault(),"%06d",oOfe.getInt(0));

                                // liTipo keeps the type of the best offer found so far. The check
                                // below uses it, not the type of the current row.
                                liTipo = oOfe.getInt(19);

                                // When the flag at index 4 of getPlus() is "1", TmpDto holds only
                                // the discount of the current best offer. Otherwise a row is added
                                // for every surviving row while liTipo is 4.
                                if (liTipo == 4 && oGeneral.getPlus().substring(4,5).equals("1")) {
                                    db.execSQL("DELETE FROM TmpDto");

                                    // Tariff 1-6 picks columns 29-34. Any other tariff gives a
                                    // discount of 0.
                                    if (oCliente.getTarifa() == 1)
                                        ldDto = oOfe.getFloat(29);
                                    else
                                        ldDto = 0;
                                    if (oCliente.getTarifa() == 2)
                                        ldDto = oOfe.getFloat(30);
                                    if (oCliente.getTarifa() == 3)
                                        ldDto = oOfe.getFloat(31);
                                    if (oCliente.getTarifa() == 4)
                                        ldDto = oOfe.getFloat(32);
                                    if (oCliente.getTarifa() == 5)
                                        ldDto = oOfe.getFloat(33);
                                    if (oCliente.getTarifa() == 6)
                                        ldDto = oOfe.getFloat(34);

                                    String lcInsert = "INSERT INTO TmpDto(tmpiOrd, tmpdDto, tmpiCas, tmpiRed, tmpiApl) VALUES (";
                                    lcInsert += String.format(Locale.getDefault(),"%06d",oOfe.getInt(0)) + "," + String.valueOf(ldDto) + ",";
                                    lcInsert += String.format(Locale.getDefault(),"%01d",oOfe.getInt(46)) + "," + String.format(Locale.getDefault(),"%01d",oOfe.getInt(35)) + ",";
                                    lcInsert += String.format(Locale.getDefault(),"%01d",oOfe.getInt(45)) + ")";
                                    db.execSQL(lcInsert);
                                }
                            }
                            if (liTipo == 4 && !oGeneral.getPlus().substring(4,5).equals("1")) {

                                if (oCliente.getTarifa() == 1)
                                    ldDto = oOfe.getFloat(29);
                                else
                                    ldDto = 0;
                                if (oCliente.getTarifa() == 2)
                                    ldDto = oOfe.getFloat(30);
                                if (oCliente.getTarifa() == 3)
                                    ldDto = oOfe.getFloat(31);
                                if (oCliente.getTarifa() == 4)
                                    ldDto = oOfe.getFloat(32);
                                if (oCliente.getTarifa() == 5)
                                    ldDto = oOfe.getFloat(33);
                                if (oCliente.getTarifa() == 6)
                                    ldDto = oOfe.getFloat(34);

                                String lcInsert = "INSERT INTO TmpDto(tmpiOrd, tmpdDto, tmpiCas, tmpiRed, tmpiApl) VALUES (";
                                lcInsert += String.format(Locale.getDefault(),"%06d",oOfe.getInt(0)) + "," + String.valueOf(ldDto) + ",";
                                lcInsert += String.format(Locale.getDefault(),"%01d",oOfe.getInt(46)) + "," + String.format(Locale.getDefault(),"%01d",oOfe.getInt(35)) + ",";
                                lcInsert += String.format(Locale.getDefault(),"%01d",oOfe.getInt(45)) + ")";
                                db.execSQL(lcInsert);
                            }
                        }
                    }
                } while (oOfe.moveToNext());
            }
            oOfe.close();

            // If no offer survives, pcOfCla, piOfTip, pdOfVal, pdOfPor and piOfApl keep their
            // values from before the call.
            if (!lcCodArOf.trim().equals("")) {
                // A blank article part stays as 15 spaces and a left-aligned one is trimmed. A
                // left-padded one is kept with its padding. The client and presentation parts
                // below follow the same rule.
                String lcArtOF = lcCodArOf.substring(0, 15);
                if (lcArtOF.trim().equals(""))
                    lcArtOF = "               ";
                else if (!lcArtOF.substring(0, 1).trim().equals(""))
                    lcArtOF = lcArtOF.trim();

                String lcCliOF = lcCodArOf.substring(41, 51);
                if (lcCliOF.trim().equals(""))
                    lcCliOF = "          ";
                else if (!lcCliOF.substring(0, 1).trim().equals(""))
                    lcCliOF = lcCliOF.trim();


                String lcPreOF = lcCodArOf.substring(76, 79);
                if (lcPreOF.trim().equals(""))
                    lcPreOF = "   ";
                else if (!lcPreOF.substring(0, 1).trim().equals(""))
                    lcPreOF = lcPreOF.trim();

                // The six-digit row id appended at offset 85.
                int liID = StringToInteger(lcCodArOf.substring(85, 91));

                oOferta = gestorOFERTA.LeeOferta(liID, lcArtOF, StringToInteger(lcCodArOf.substring(15, 19)), StringToInteger(lcCodArOf.substring(19, 22)), StringToInteger(lcCodArOf.substring(22, 26)),
                        StringToInteger(lcCodArOf.substring(26, 29)), StringToInteger(lcCodArOf.substring(29, 32)), StringToInteger(lcCodArOf.substring(32, 35)),
                        StringToInteger(lcCodArOf.substring(35, 38)), StringToInteger(lcCodArOf.substring(38, 41)), lcCliOF, StringToInteger(lcCodArOf.substring(51, 55)),
                        StringToInteger(lcCodArOf.substring(55, 58)), StringToInteger(lcCodArOf.substring(58, 61)), StringToInteger(lcCodArOf.substring(61, 64)), StringToInteger(lcCodArOf.substring(64, 67)),
                        StringToInteger(lcCodArOf.substring(67, 70)), StringToInteger(lcCodArOf.substring(70, 73)), StringToInteger(lcCodArOf.substring(73, 76)), lcPreOF, StringToInteger(lcCodArOf.substring(79, 82)),
                        StringToInteger(lcCodArOf.substring(82, 85)));

                if (oOferta != null) {
                    pdOfVal = 0;
                    pdOfPor = 0;
                    piOfTip = oOferta.getTipo();
                    piOfApl = oOferta.getApli();
                    pcOfCla = lcCodArOf;


                    // pcOfCla is the 91-character key plus 15 more characters: the article code
                    // for offers marked single, spaces otherwise.
                    if (oOferta.getUnico().trim().equals("1"))
                        pcOfCla += MdShared.LPAD(pcCodArt, 15);
                    else
                        pcOfCla += "               ";

                    switch (piOfTip) {
                        case 1:
                            if (oCliente.getTarifa() == 1)
                                pdOfVal = oOferta.getPre1();
                            if (oCliente.getTarifa() == 2)
                                pdOfVal = oOferta.getPre2();
                            if (oCliente.getTarifa() == 3)
                                pdOfVal = oOferta.getPre3();
                            if (oCliente.getTarifa() == 4)
                                pdOfVal = oOferta.getPre4();
                            if (oCliente.getTarifa() == 5)
                                pdOfVal = oOferta.getPre5();
                            if (oCliente.getTarifa() == 6)
                                pdOfVal = oOferta.getPre6();
                            break;
                        case 2:
                            pdOfVal = oOferta.getCan();
                            pdOfPor = oOferta.getAdi();
                            break;
                        case 3:
                            pdOfVal = oOferta.getCan();
                            pdOfPor = oOferta.getAdi();
                            break;
                        case 5:
                            pdOfVal = oOferta.getCan();
                            pdOfPor = oOferta.getAdi();
                            break;
                        case 7:
                            // The table key is the first 85 characters without the id, padded with
                            // 35 spaces. It is looked up with one leading space.
                            String lcClaveTab = lcCodArOf.substring(0, 85) + MdShared.Repite(" ", 35);

                            if (oGeneral.getPlus().substring(6,7).equals("1"))
                                lcClaveTab = MdShared.RPAD(lcClaveTab.substring(0, 15), 15) + lcClaveTab.substring(15, lcClaveTab.length());

                            String lcTabOF = "SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = ?";
                            Cursor oOfeTOF = db.rawQuery(lcTabOF, new String[]{" " + lcClaveTab});

                            if (oOfeTOF.moveToFirst()) {
                                int liNum = 0;
                                do {
                                    pcKeyOTab = lcClaveTab;

                                    // This replaces everything after offset 91 with the article
                                    // code.
                                    if (oOfeTOF.getString(22).trim().equals("1"))
                                        lcCodArOf = lcCodArOf.substring(0, 91) + MdShared.LPAD(pcCodArt, 15);

                                    // liNum counts the pairs of columns 2-11 and 12-21 where both
                                    // sides are non-zero, across all table rows, because it is not
                                    // reset for each row.
                                    if (oOfeTOF.getFloat(2) != 0 && oOfeTOF.getFloat(12) != 0) liNum++;
                                    if (oOfeTOF.getFloat(3) != 0 && oOfeTOF.getFloat(13) != 0) liNum++;
                                    if (oOfeTOF.getFloat(4) != 0 && oOfeTOF.getFloat(14) != 0) liNum++;
                                    if (oOfeTOF.getFloat(5) != 0 && oOfeTOF.getFloat(15) != 0) liNum++;
                                    if (oOfeTOF.getFloat(6) != 0 && oOfeTOF.getFloat(16) != 0) liNum++;
                                    if (oOfeTOF.getFloat(7) != 0 && oOfeTOF.getFloat(17) != 0) liNum++;
                                    if (oOfeTOF.getFloat(8) != 0 && oOfeTOF.getFloat(18) != 0) liNum++;
                                    if (oOfeTOF.getFloat(9) != 0 && oOfeTOF.getFloat(19) != 0) liNum++;
                                    if (oOfeTOF.getFloat(10) != 0 && oOfeTOF.getFloat(20) != 0) liNum++;
                                    if (oOfeTOF.getFloat(11) != 0 && oOfeTOF.getFloat(21) != 0) liNum++;

                                    // Exactly one filled pair gives quantity and value from the
                                    // first pair. With none, lcCodArOf is cleared, but pcOfCla
                                    // keeps the key copied earlier.
                                    if (liNum == 1) {
                                        pdOfVal = oOfeTOF.getFloat(2);
                                        pdOfPor = oOfeTOF.getFloat(12);
                                    }

                                    if (liNum == 0)
                                        lcCodArOf = "";

                                } while (oOfeTOF.moveToNext());
                            }
                            oOfeTOF.close();
                            break;
                        case 6:
                            // pdOfVal is the article's price at the offer's tariff. pdOfPor holds
                            // the tariff number, which the description prints.
                            if (oOferta.getTari() == 1)
                                pdOfVal = oArticulo.getTar1();
                            if (oOferta.getTari() == 2)
                                pdOfVal = oArticulo.getTar2();
                            if (oOferta.getTari() == 3)
                                pdOfVal = oArticulo.getTar3();
                            if (oOferta.getTari() == 4)
                                pdOfVal = oArticulo.getTar4();
                            if (oOferta.getTari() == 5)
                                pdOfVal = oArticulo.getTar5();
                            if (oOferta.getTari() == 6)
                                pdOfVal = oArticulo.getTar6();
                            pdOfPor = oOferta.getTari();
                            break;
                        case 8:
                            if (oCliente.getTarifa() == 1)
                                pdOfVal = oOferta.getPre1();
                            if (oCliente.getTarifa() == 2)
                                pdOfVal = oOferta.getPre2();
                            if (oCliente.getTarifa() == 3)
                                pdOfVal = oOferta.getPre3();
                            if (oCliente.getTarifa() == 4)
                                pdOfVal = oOferta.getPre4();
                            if (oCliente.getTarifa() == 5)
                                pdOfVal = oOferta.getPre5();
                            if (oCliente.getTarifa() == 6)
                                pdOfVal = oOferta.getPre6();
                            break;
                        case 9:
                            // A table number of 0 clears pcOfCla, so the reset at the end zeroes
                            // the offer.
                            pdOfPor = oOferta.getTari();
                            if (pdOfPor == 0) {

                                pcOfCla = "";

                            }

                            break;
                        // Applies the TmpDto discounts one after another. Example with price
                        // 10.00, two decimals and rows (10%, tmpiCas 0, tmpiApl 2, tmpiRed 0) then
                        // (5%, tmpiCas 0, tmpiApl 1). The first takes 1.00, leaving a base of
                        // 9.00, and goes to ldSum2. The second takes 0.45 of 9.00 and goes to
                        // ldSum1. The result is pdOfVal 9.00 and pdOfPor 0.45*100/9.00 = 5.
                        case 4:
                            float ldBase = MdShared.Redondea(ldTarSel, oGeneral.getDeciPre());

                            float ldSum1 = 0;
                            float ldSum2 = 0;
                            // Row order matters because each discount not flagged tmpiCas = 1 is
                            // taken from the base left by the rows before it.
                            Cursor oTmpDto = db.rawQuery("SELECT * FROM TmpDto ORDER BY tmpiOrd", null);

                            if (oTmpDto.moveToFirst()) {
                                do {
                                    float ldTmp;
                                    // With tmpiCas = 1 the percentage applies to the full
                                    // unrounded price. Otherwise it applies to the running base.
                                    if (oTmpDto.getInt(2) == 1)
                                        ldTmp = oTmpDto.getFloat(1) * ldTarSel / (float) 100.0;
                                    else
                                        ldTmp = oTmpDto.getFloat(1) * ldBase / (float) 100.0;

                                    // For tmpiApl = 2 the amount is adjusted so the remaining base
                                    // is rounded to getDeciPre() minus tmpiRed decimals.
                                    if (oTmpDto.getInt(4) == 2) {
                                        float ldDift = ldBase - ldTmp;
                                        ldTmp = ldBase - MdShared.Redondea(ldDift, oGeneral.getDeciPre() - oTmpDto.getInt(3));
                                    }
                                    ldBase = ldBase - ldTmp;

                                    if (oTmpDto.getInt(4) == 1)
                                        ldSum1 = ldSum1 + ldTmp;
                                    else
                                        ldSum2 = ldSum2 + ldTmp;
                                } while (oTmpDto.moveToNext());
                            }
                            oTmpDto.close();
                            // Only tmpiApl = 1 amounts become a percentage. All the others reduce
                            // the price itself. When the price drops to zero, pdOfPor keeps its
                            // earlier value.
                            pdOfVal = ldTarSel - ldSum2;
                            if (pdOfVal != 0) {
                                pdOfPor = ldSum1 * 100 / pdOfVal;
                            }
                            break;
                        default:
                            break;
                        case 10:
                            break;
                        case 11:
                            pdOfVal = oOferta.getDto1();
                            break;
                        case 12:
                            break;
                    }

                    if (!pcOfCla.trim().equals("")) {
                        // Any OfertasTab row of table getTari() with column 22 "1" turns the offer
                        // into type 10, or 12 when its column 1 is 3. The last such row decides.
                        if (piOfTip == 9) {
                            String lcTabOF = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(),"%03d",oOferta.getTari());
                            Cursor oOfeTOF = db.rawQuery(lcTabOF, null);

                            if (oOfeTOF.moveToFirst()) {
                                do {
                                    if (oOfeTOF.getString(22).trim().equals("1")) {
                                        piOfTip = 10;
                                        piOfApl = oOfeTOF.getInt(1);

                                        if (piOfApl == 3)
                                            piOfTip = 12;
                                    }

                                } while (oOfeTOF.moveToNext());
                            }
                            oOfeTOF.close();
                        }
                    }

                    // pcOfDes is appended to, never reset here. Each call adds 30 characters of
                    // description, 30 of validity dates, then three 40-character fields.
                    pcOfDes += MdShared.RPAD(oOferta.getDesc(), 30);

                    if (oOferta.getSiFec().trim().equals("1")) {
                        String htm_aux = oOferta.getDeFec();
                        // getDeFec and getHaFec are yyyymmdd. They are shown as dd/mm/yyyy.
                        htm_aux = htm_aux.substring(6, 8) + "/" + htm_aux.substring(4, 6) + "/" + htm_aux.substring(0, 4);

                        String htm_aux2 = oOferta.getHaFec();
                        htm_aux2 = htm_aux2.substring(6, 8) + "/" + htm_aux2.substring(4, 6) + "/" + htm_aux2.substring(0, 4);

                        pcOfDes += MdShared.RPAD(htm_aux + "-" + htm_aux2, 30);
                    } else
                        pcOfDes += MdShared.RPAD("", 30);


                    switch (piOfTip) {
                        case 1:
                            pcOfDes += MdShared.RPAD("Precio fijo ", 40);
                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            break;
                        case 2:
                            pcOfDes += MdShared.RPAD("Promocion A x B ", 40);
                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()).trim(), 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            break;
                        case 3:
                            pcOfDes += MdShared.RPAD("Obsequio de articulo (" + oOferta.getObs().trim() + "/" + String.format(Locale.getDefault(),"%03d",oOferta.getObsPres()) + ")", 40);
                            String htm_aux = "";
                            String lcArt = "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(),"%03d",oOferta.getObsPres());
                            Cursor oCurArt = db.rawQuery(lcArt, new String[]{oOferta.getObs()});

                            // If the gift article is missing, pcOfCla is cleared and the offer is
                            // reset below. This field is not trimmed, unlike the others.
                            if (oCurArt.moveToFirst()) {
                                do {
                                    htm_aux = oCurArt.getString(0);
                                } while (oCurArt.moveToNext());
                            } else {
                                pcOfCla = "";
                                htm_aux = "";
                            }
                            oCurArt.close();
                            pcOfDes += MdShared.RPAD(htm_aux, 40);
                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()) + " x " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()), 40);
                            break;
                        case 4:
                            pcOfDes += MdShared.RPAD("Descuento en %", 40);
                            // Without the flag, ldDto shows the discount of the last row inserted
                            // into TmpDto. With it, the cascade percentage is shown.
                            if (!oGeneral.getPlus().substring(4,5).equals("1"))
                                pcOfDes += MdShared.RPAD(MdShared.fFormataVer(ldDto, 2).trim(), 40);
                            else
                                pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 2).trim(), 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            break;
                        case 5:
                            pcOfDes += MdShared.RPAD("Cantidad x Importe", 40);
                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " a " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciPre()).trim(), 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            break;
                        case 6:
                            pcOfDes += MdShared.RPAD("Cambio de Tarifa", 40);
                            pcOfDes += MdShared.RPAD("Tarifa (" + MdShared.fFormataVer(pdOfPor, 0).trim() + ")  " + MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            break;
                        case 7:
                            pcOfDes += MdShared.RPAD("Promocion en cantidad segun Tabla", 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            break;
                        case 8:
                            pcOfDes += MdShared.RPAD("Descuento en Importe", 40);
                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            break;
                        case 9:
                            pcOfDes += MdShared.RPAD("Condicion x Cantidad", 40);
                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            break;
                        case 10:
                            pcOfDes += MdShared.RPAD("Condicion x Cantidad", 40);
                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            break;
                        case 11:
                            pcOfDes += MdShared.RPAD("Descuento en 2 Unidad", 40);
                            // These prefixes sit outside the 40-character padding, so this field
                            // runs longer. With piOfApl outside 1-3 the field is left out.
                            if (piOfApl == 1)
                                pcOfDes += "2a.Und." + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, 2).trim() + " % Dto.", 40);
                            if (piOfApl == 2)
                                pcOfDes += "2a.Und. a" + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                            if (piOfApl == 3)
                                pcOfDes += "2a.Und." + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, 2).trim() + " Imp.Dto.", 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            break;
                        case 12:
                            pcOfDes += MdShared.RPAD("Condicion x Cantidad", 40);
                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            break;
                        default:
                            pcOfDes += MdShared.RPAD("", 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            break;
                    }
                }
                // An article not flagged for offers cancels whatever offer was found.
                if (!oArticulo.getSiOfe().trim().equals("1"))
                    pcOfCla = "";

                // An empty key resets type, value and application. pdOfPor is left as it is.
                if (pcOfCla.trim().equals("")) {
                    piOfTip = 0;
                    pdOfVal = 0;
                    piOfApl = 0;
                }
            }

        } catch (Exception e) {
            // Any failure, including SQL errors and short strings, shows the message and resets
            // plYabtnTrz. The offer fields are left partly updated.
            plYabtnTrz = false;
            AvisoYN("ERROR (LeeCondionesOFE)", e.getMessage(), getActivity());
       }
    }

    // - Datos de la linea de oferta
    private int piApl10 = 0;

    // - Datos de la linea de precont
    private String pcPreCla = "";
    private String pcPreMensa = "";

    private void AceraOfertas(){
        this.piOfTip = 0; this.piOfApl = 0;this.pcOfCla = "";this.pdOfPor = 0.0f;this.pdOfVal = 0.0f;
        this.pdOfDesRES = 0.0f;this.pdOfPreRES = 0.0f;this.pcOfTipRES = "";this.pcOfeMensa = "";this.pcOfDes = "";
    }


    /**
     * Looks up the quantity tier of offer table fnOfeNum and stores its type in piApl10 and its
     * tier value in pdPre10. A zero quantity leaves both fields unchanged; no matching rows set
     * both to 0.
     */
    private void pLeeCanPreOfe10(float fnOfeNum, float fnCan) {
        int iApl;
        // This local hides the field of the same name, so the field is never changed here.
        float pdOfPor;

        // Returns are looked up by their size, so -5 uses the same tier as 5.
        if (fnCan < 0) fnCan = 0.0f - fnCan;
        if (fnCan != 0 ) {
            iApl = 0; pdOfPor = 0.0f;
            String c_query = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " +
                    String.format(Locale.getDefault(), "%03d", (int) fnOfeNum);
            Cursor c = db.rawQuery(c_query, null);
            if (c.moveToFirst()) {
                do {
                    iApl = c.getInt(1);
                    // Columns 2 to 11 are upper limits and 12 to 21 their values, and the first
                    // match wins. A limit of 0 is open-ended: with limits 10, 50, 0, a quantity of
                    // 30 takes column 13 and 80 takes column 14. If no limit matches, the previous
                    // value is kept. With several rows, the last row decides.
                    if (fnCan <= c.getFloat(2) || c.getFloat(2) == 0) { pdOfPor = c.getFloat(12); }
                    else if (fnCan <= c.getFloat(3) || c.getFloat(3) == 0) { pdOfPor = c.getFloat(13); }
                    else if (fnCan <= c.getFloat(4) || c.getFloat(4) == 0) { pdOfPor = c.getFloat(14); }
                    else if (fnCan <= c.getFloat(5) || c.getFloat(5) == 0) { pdOfPor = c.getFloat(15); }
                    else if (fnCan <= c.getFloat(6) || c.getFloat(6) == 0) { pdOfPor = c.getFloat(16); }
                    else if (fnCan <= c.getFloat(7) || c.getFloat(7) == 0) { pdOfPor = c.getFloat(17); }
                    else if (fnCan <= c.getFloat(8) || c.getFloat(8) == 0) { pdOfPor = c.getFloat(18); }
                    else if (fnCan <= c.getFloat(9) || c.getFloat(9) == 0) { pdOfPor = c.getFloat(19); }
                    else if (fnCan <= c.getFloat(10) || c.getFloat(10) == 0) { pdOfPor = c.getFloat(20); }
                    else if (fnCan <= c.getFloat(11) || c.getFloat(11) == 0) { pdOfPor = c.getFloat(21); }
                } while (c.moveToNext());
            }
            c.close();
            piApl10 = iApl;
            pdPre10 = pdOfPor;
        }
    }

    private void fxPrE(boolean pvActiva) {
        // Si tiene activada la gestion de los precontratos
        if (oCliente.getCliSW().substring(21, 22).trim().equals("1")) {
            // When false, the precontract fields already loaded are reused.
            if (pvActiva) {
                AceraPrE();
                LeeCondicionesPRE();
            }
            if (!pcPreCla.trim().equals("")) {
                switch (piPreTip) {
                    case 2:
                        pcPreMensa = "AxB  " + MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()).trim() + " + " + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan()).trim();
                        break;
                    case 3: pcPreMensa = "OBSQ." + MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()).trim() + " + " + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan()).trim();
                        break;
                    case 4: pcPreMensa = "DTO. " + MdShared.fFormataVer(pdPreVal, 2).trim() + "%";
                        break;
                    case 7:
                        // If either value is zero, the generic label is shown instead.
                        if (pdPreVal != 0 && pdPrePor != 0) pcPreMensa = "PROM. " + MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()).trim() + " + " + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan());
                        else pcPreMensa = "PROM. A + B";
                        break;
                    case 8:
                        pcPreMensa = "IMP.DTO. " + MdShared.fFormataVer(pdPreVal, oGeneral.getDeciPre()).trim();
                        break;
                    case 9: pcPreMensa = "DTO.TABLA " + MdShared.fFormataVer(pdPreVal, 0);
                        break;
                    case 10: pcPreMensa = "DTO.TABLA " + MdShared.fFormataVer(pdPreVal, 0);
                        break;
                }
            }
        } else AceraPrE();
    }
	private String pcPreApliFra = "";

	/**
	 * Finds the best promotion for the current article and order. It fills pcPreCla, pcPreDes,
	 * piPreTip, pdPreVal, pdPrePor, pcPreApliFra and, for type 7, pcKeyTab.
	 */
	private void LeeCondicionesPRE() {
		//obtenemos los datos necesarios de método de pedido, cliente, general y artículo correspondientes
		String lcCliente = oPedidosCab.getCliente();
		int lcDe = oPedidosCab.getDE();
		int lcZona = oCliente.getZona();
		int lcCanal = oPedidosCab.getCanal();
		int lcEstab = oPedidosCab.getEstab();
		int lcRutRepa = oPedidosCab.getRutRepa();
		int lcRutMov = oPedidosCab.getRutMov();
		int lcAge = oPedidosCab.getAgencia();
		int lcISRec = oPedidosCab.getVen();
		// Stored tipologia values are 3 characters wide, and blanks mean any.
		String lcFacTipologia = MdShared.LPAD(oPedidosCab.getFacTipologia(), 3);
		int lcFide = oPedidosCab.getFide();
		int lcDiv = oArticulo.getDiv();
		int lcFam = oArticulo.getfam();
		int lcSubf = oArticulo.getSubf();
		int lcGru = oArticulo.getGru();
		int lcMar = oArticulo.getMar();
		int liFab = oArticulo.getFab();
		int liSecc = oArticulo.getSecc();
		String lcFecha = oPedidosCab.getFecha();
		// Reorders the order date from dd/mm/yyyy to yyyymmdd so the text comparison with
		// ffPromFechaIni/ffPromFechaFin sorts in date order.
		lcFecha = lcFecha.substring(6, 10) + lcFecha.substring(3, 5) + lcFecha.substring(0, 2);

		try
		{
			// Rows with fcPromFecha "0" match any date. Rows with "1" match only when the order
			// date lies within the inclusive range.
			String lcSql1 = "(PromExt.fcPromFecha = '0' OR (PromExt.fcPromFecha = '1' AND PromExt.ffPromFechaIni <= ?";
			lcSql1 = lcSql1 + "                        AND PromExt.ffPromFechaFin >= ?";
			lcSql1 = lcSql1 + ")) AND ";

			// A blank article matches every article. A row for this article matches with
			// presentation 1000 or with exactly piPress.
			String lcSql2 = " (PromExt.fcPromArticulo = '               ' OR (PromExt.fcPromArticulo = ? AND PromExt.fiPromPrese = 1000 ) OR (PromExt.fcPromArticulo  = ?";
			lcSql2 = lcSql2 + " AND PromExt.fiPromPrese = " + (String.format(Locale.getDefault(),"%03d", piPress)) + " ) )  AND ";

			// A zero in any of these criteria columns matches every value. Otherwise it must equal
			// the order's or article's value.
			String lcSql3 = "( PromExt.fiPromDiv = 0 OR PromExt.fiPromDiv = " + (String.format(Locale.getDefault(),"%3d", lcDiv)) + ") AND ";
			String lcSql4 = "( PromExt.fiPromFam = 0 OR";
			lcSql4 = lcSql4 + " ( PromExt.fiPromFam = " + (String.format(Locale.getDefault(),"%4d", lcFam)) + " AND PromExt.fiPromSubfa = 0 ) OR";
			lcSql4 = lcSql4 + " ( PromExt.fiPromFam = " + (String.format(Locale.getDefault(),"%4d", lcFam)) + " AND PromExt.fiPromSubfa = " + (String.format(Locale.getDefault(),"%3d", lcSubf)) + ") ) AND ";

			String lcSql5 = "( PromExt.fiPromGru = 0 OR PromExt.fiPromGru = " + (String.format(Locale.getDefault(),"%3d", lcGru)) + ")  AND ";
			String lcSql6 = "( PromExt.fiPromMarca = 0 OR PromExt.fiPromMarca = " + (String.format(Locale.getDefault(),"%3d", lcMar)) + ") AND ";
			// A blank client matches every client. A row for this client matches with delivery
			// address 1000 or with exactly this order's address.
			String lcSql7 = "( PromExt.fcPromCliente = '          ' OR ( PromExt.fcPromCliente = ? AND PromExt.fiPromDirEnvio = 1000 ) OR ( PromExt.fcPromCliente = ? AND ";
			lcSql7 = lcSql7 + " PromExt.fiPromDirEnvio = " + (String.format(Locale.getDefault(),"%04d", lcDe)) + " ) )  AND ";

			String lcSql8 = "( PromExt.fiPromZona = 0 OR PromExt.fiPromZona = " + (String.format(Locale.getDefault(),"%3d", lcZona)) + ") AND ";
			String lcSql9 = "( PromExt.fiPromCanal = 0 OR PromExt.fiPromCanal = " + (String.format(Locale.getDefault(),"%3d", lcCanal)) + ") AND ";
			String lcSqlA = "( PromExt.fiPromEstab = 0 OR PromExt.fiPromEstab = " + (String.format(Locale.getDefault(),"%3d", lcEstab)) + ") AND ";
			String lcSqlB = "( PromExt.fiPromRutRep = 0 OR PromExt.fiPromRutRep = " + (String.format(Locale.getDefault(),"%3d", lcRutRepa)) + ") AND ";
			String lcSqlC = "( PromExt.fiPromAge = 0 OR PromExt.fiPromAge = " + (String.format(Locale.getDefault(),"%3d", oGeneral.getAge())) + ") AND ";
			String lcSqlD = "( PromExt.fiPromRutMov = 0 OR PromExt.fiPromRutMov = " + (String.format(Locale.getDefault(),"%3d", lcRutMov)) + ") AND ";
			String lcSqlE = "( PromExt.fiPromAgencia = 0 OR PromExt.fiPromAgencia = " + (String.format(Locale.getDefault(),"%3d", lcAge)) + ") AND ";
			String lcSqlF = "( PromExt.fcPromTipologia = '   ' OR PromExt.fcPromTipologia = ?) AND ";
			String lcSqlG = "( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = " + (String.format(Locale.getDefault(),"%3d", lcFide)) + ") AND ";
			String lcSqlH = "( PromExt.fiPromVendedor = 0 OR PromExt.fiPromVendedor = " + (String.format(Locale.getDefault(),"%3d", lcISRec)) + ") AND ";
			String lcSqlI = "( PromExt.fiPromSecc = 0 OR PromExt.fiPromSecc = " + (String.format(Locale.getDefault(),"%03d", liSecc)) + ") AND ";
			String lcSqlJ = "( PromExt.fiPromFab = 0 OR PromExt.fiPromFab = " + (String.format(Locale.getDefault(),"%03d", liFab)) + ") AND ";
			// Only rows with fiPromOrden 0 are read.
			String lcSqlK = "( PromExt.fiPromOrden = 0)";
			String lcSqls;
			lcSqls = "SELECT * FROM PromExt WHERE " + lcSql1 + lcSql2 + lcSql3 + lcSql4 + lcSql5 + lcSql6 + lcSql7 + lcSql8 + lcSql9 + lcSqlA + lcSqlB + lcSqlC + lcSqlD + lcSqlE + lcSqlF + lcSqlG + lcSqlH + lcSqlI + lcSqlJ + lcSqlK;

			String lcArticulo;
			String lcTabla;
			String lcPrese;
			int lnOrden = 999999;
			String lcFacturaLin = "";
			String lcPreClaUxUn = "";
			//Realizamos cursor y leemos los datos obtenidos
			String lcArtParam = MdShared.LPAD(pcCodArt, 15);
			// The bound values must follow the placeholder order: date twice, article twice,
			// client twice, then tipologia.
			Cursor cCursor1 = db.rawQuery(lcSqls, new String[]{lcFecha, lcFecha, lcArtParam, lcArtParam, lcCliente, lcCliente, lcFacTipologia});
			if (cCursor1.moveToFirst()) {
				do {
					lcArticulo = MdShared.LPAD(cCursor1.getString(1), 15);
					lcTabla = MdShared.LPAD(cCursor1.getString(10), 10);
					lcPrese = MdShared.LPAD(cCursor1.getString(32), 3);
					// Builds an 85-character key. Article 15, then fixed-width numbers at 15-19,
					// 19-22, 22-26, 26-29, 29-41, the table code at 41-51, numbers at 51-76,
					// presentation at 76-79, and two more numbers at 79-85. The substring offsets
					// used with LeePromExt depend on this exact layout.
					String lcPreClaL = lcArticulo + (String.format(Locale.getDefault(),"%04d", cCursor1.getInt(2))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(3))) + (String.format(Locale.getDefault(),"%04d", cCursor1.getInt(4))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(5)));
					lcPreClaL = lcPreClaL + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(6))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(7))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(8))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(9))) + lcTabla + (String.format(Locale.getDefault(),"%04d", cCursor1.getInt(11))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(12)));
					// Column 14 comes before column 13 here. Changing the order shifts the meaning
					// of offsets 58-64.
					lcPreClaL = lcPreClaL + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(14))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(13))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(30))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(31))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(27)));
					lcPreClaL = lcPreClaL + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(28))) + lcPrese + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(33))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(34)));

					// A row is skipped if PromocionesExc holds its key prefixed "C" for this
					// client and delivery address.
					if (ExecuteScalar("SELECT * FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = " + DatabaseUtils.sqlEscapeString("C" + lcPreClaL) + " AND PromocionesExc.fcPromExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(lcCliente, 15)) + " AND PromocionesExc.fiPromExcDirEnvio = " + (String.format(Locale.getDefault(),"%3d", lcDe))) == 0) {
						// A row is also skipped if PromocionesExc holds its key prefixed "A" for
						// this article, with the presentation stored in fiPromExcDirEnvio.
						if (ExecuteScalar("SELECT fcPromExcClave FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = " + DatabaseUtils.sqlEscapeString("A" + lcPreClaL) + " AND PromocionesExc.fcPromExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(pcCodArt, 15)) + " AND PromocionesExc.fiPromExcDirEnvio = " + (String.format(Locale.getDefault(),"%03d", piPress))) == 0) {
							// Keeps the row with the lowest column 23. Because the test is strict,
							// the first row read wins on ties, and a value of 999999 or more is
							// never chosen.
							if (cCursor1.getInt(23) < lnOrden) {
								lnOrden = cCursor1.getInt(23);
								lcPreClaUxUn = lcArticulo + (String.format(Locale.getDefault(),"%04d", cCursor1.getInt(2))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(3))) + (String.format(Locale.getDefault(),"%04d", cCursor1.getInt(4))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(5)));
								lcPreClaUxUn = lcPreClaUxUn + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(6))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(7))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(8))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(9))) + lcTabla + (String.format(Locale.getDefault(),"%04d", cCursor1.getInt(11))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(12)));
								lcPreClaUxUn = lcPreClaUxUn + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(14))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(13))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(30))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(31))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(27)));
								// Appends six zeros, making the chosen key 91 characters long.
								lcPreClaUxUn = lcPreClaUxUn + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(28))) + lcPrese + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(33))) + (String.format(Locale.getDefault(),"%03d", cCursor1.getInt(34))) + (String.format(Locale.getDefault(),"%06d", 0));
								lcFacturaLin = cCursor1.getString(24);
								cCursor1.getInt(18);
								pcPreApliFra = lcFacturaLin;
							} //if
						} //if
					} //if
				} while (cCursor1.moveToNext());
			} //if
			cCursor1.close(); //Cerramos cursor

			//si la clave es vacía, es que no hay promoción
			if (lcPreClaUxUn.trim().equals("")) {
				return;
			} //if

			//comprobamos que la preclave es válida para el tipo de documento (factura o no)
			if ((piFactura != 0) && (!lcPreClaUxUn.trim().equals(""))) {
				if (piFactura == 1) {
					if ((lcFacturaLin.trim().equals("0"))) {
						lcPreClaUxUn = "";
					} //if
				} //if
				if (piFactura == 2) {
					if ((lcFacturaLin.trim().equals("1"))) {
						lcPreClaUxUn = "";
					} //if
				} //if
			} //if
			if (lcPreClaUxUn.trim().equals("")) {
				return;
			} //if

			// A blank field becomes a fixed run of spaces. A field starting with a non-blank
			// character is trimmed. A left-padded field keeps its leading spaces.
			String lcPreArtCod = lcPreClaUxUn.substring(0, 15);
			if (lcPreArtCod.trim().equals("")) {
				lcPreArtCod = "               ";
			} else if (!lcPreArtCod.substring(0, 1).trim().equals("")) {
				lcPreArtCod = lcPreArtCod.trim();
			} //if
			String lcPreTabCod = lcPreClaUxUn.substring(41, 51);
			if (lcPreTabCod.trim().equals("")) {
				lcPreTabCod = "          ";
			} else if (!lcPreTabCod.substring(0, 1).trim().equals("")) {
				lcPreTabCod = lcPreTabCod.trim();
			} //if
			String lcArtPre = lcPreClaUxUn.substring(76, 79);
			lcArtPre = MdShared.LPAD(lcArtPre, 3);
			if (lcArtPre.trim().equals("")) {
				lcArtPre = "   ";
			} else if (!lcArtPre.substring(0, 1).trim().equals("")) {
				lcArtPre = lcArtPre.trim();
			} //if

			// The offsets mirror the key built above, with 19-22 and 22-26 holding 3- and 4-digit
			// fields.
			oPromExt = gestorPROMEXT.LeePromExt(lcPreArtCod,
					StringToInteger(lcPreClaUxUn.substring(15, 19)),
					StringToInteger(lcPreClaUxUn.substring(19, 22)),
					StringToInteger(lcPreClaUxUn.substring(22, 26)),
					StringToInteger(lcPreClaUxUn.substring(26, 29)),
					StringToInteger(lcPreClaUxUn.substring(29, 32)),
					StringToInteger(lcPreClaUxUn.substring(32, 35)),
					StringToInteger(lcPreClaUxUn.substring(35, 38)),
					StringToInteger(lcPreClaUxUn.substring(38, 41)),
					lcPreTabCod,
					StringToInteger(lcPreClaUxUn.substring(51, 55)),
					StringToInteger(lcPreClaUxUn.substring(55, 58)),
					StringToInteger(lcPreClaUxUn.substring(58, 61)),
					StringToInteger(lcPreClaUxUn.substring(61, 64)),
					StringToInteger(lcPreClaUxUn.substring(64, 67)),
					StringToInteger(lcPreClaUxUn.substring(67, 70)),
					StringToInteger(lcPreClaUxUn.substring(70, 73)),
					StringToInteger(lcPreClaUxUn.substring(73, 76)),
					lcArtPre,
					StringToInteger(lcPreClaUxUn.substring(79, 82)),
					StringToInteger(lcPreClaUxUn.substring(82, 85)),
					0);

			// With no PromExt record, every output field keeps its earlier value.
			if (oPromExt == null) {
				return;
			} //if

			//Rellenamos los datos con los correspondientes según sea la lógica
			piPreTip = oPromExt.getTipo();
			pcPreCla = lcPreClaUxUn;

			// pcPreCla always grows to 106 characters. The last 15 hold the article code only for
			// promotions marked unique.
			if (!oPromExt.getUnico().trim().equals("1")) {
				pcPreCla = pcPreCla + "               ";
			} else {
				pcPreCla = pcPreCla + MdShared.LPAD(this.pcCodArt, 15);
			} //if

			// Types 2 and 3 take two quantities, types 4 and 8 a single value, type 7 its values
			// from PrxTabProCan, and type 9 a table number.
			switch (piPreTip) {
				case 2:
				case 3:
					pdPreVal = oPromExt.getCan1();
					pdPrePor = oPromExt.getCan2();
					break;
				case 4:
				case 8:
					pdPreVal = oPromExt.getVal();
					break;
				case 7:
					// Drops the six trailing zeros, giving the 85-character key, then pads it with
					// spaces to 120 to match fcPrxTClave.
					String lcClave = lcPreClaUxUn.substring(0, lcPreClaUxUn.length() - 6);
					lcClave = lcClave + MdShared.Repite(" ", 120 - lcClave.length());
					// When the seventh character of the Plus setting is "1", the first 15
					// characters are rebuilt with RPAD before the lookup.
					if (oGeneral.getPlus().substring(6, 7).equals("1")) {
						lcClave = MdShared.RPAD(lcPreClaUxUn.substring(0, 15), 15) + (lcClave.substring(15, lcClave.length()));
					} //if
					lcSqls = "SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = ?";

					int liAplicar = 0;
					Cursor cCursor2 = db.rawQuery(lcSqls, new String[]{lcClave});
					if (cCursor2.moveToFirst()) {
						do {
							pcKeyTab = lcClave;
							//si el campo de artículo es '1' metemos el artículo en la clave
							if (cCursor2.getString(22).trim().equals("1")) {
								lcPreClaUxUn = lcPreClaUxUn.substring(0, 84) + MdShared.LPAD(pcCodArt, 15);
							} //if
							//si el  campo de artículo es '1' metemos el artículo en la preclave
							if (cCursor2.getString(22).trim().equals("1")) {
								// Replaces the trailing 15-character article part of pcPreCla with
								// this article and appends the three-digit presentation.
								pcPreCla = pcPreCla.substring(0, 91) + MdShared.LPAD(pcCodArt, 15) + (String.format(Locale.getDefault(), "%03d", piPress));
							} //if
							// Counts the column pairs 2..11 and 12..21 where both values are
							// non-zero. The count is not reset between rows, so it adds up over
							// every matching row.
							if ((cCursor2.getFloat(2) != 0) && (cCursor2.getFloat(12) != 0)) {
								liAplicar++;
							} //if
							if ((cCursor2.getFloat(3) != 0) && (cCursor2.getFloat(13) != 0)) {
								liAplicar++;
							} //if
							if ((cCursor2.getFloat(4) != 0) && (cCursor2.getFloat(14) != 0)) {
								liAplicar++;
							} //if
							if ((cCursor2.getFloat(5) != 0) && (cCursor2.getFloat(15) != 0)) {
								liAplicar++;
							} //if
							if ((cCursor2.getFloat(6) != 0) && (cCursor2.getFloat(16) != 0)) {
								liAplicar++;
							} //if
							if ((cCursor2.getFloat(7) != 0) && (cCursor2.getFloat(17) != 0)) {
								liAplicar++;
							} //if
							if ((cCursor2.getFloat(8) != 0) && (cCursor2.getFloat(18) != 0)) {
								liAplicar++;
							} //if
							if ((cCursor2.getFloat(9) != 0) && (cCursor2.getFloat(19) != 0)) {
								liAplicar++;
							} //if
							if ((cCursor2.getFloat(10) != 0) && (cCursor2.getFloat(20) != 0)) {
								liAplicar++;
							} //if
							if ((cCursor2.getFloat(11) != 0) && (cCursor2.getFloat(21) != 0)) {
								liAplicar++;
							} //if
							// Only when exactly one pair has been counted so far are the values
							// taken, and they always come from the first pair (columns 2 and 12).
							if (liAplicar == 1) {
								pdPreVal = cCursor2.getFloat(2);
								pdPrePor = cCursor2.getFloat(12);
							} //if
							if (liAplicar == 0) {
								lcPreClaUxUn = "";
							} //if
						} while (cCursor2.moveToNext());
					} //if
					cCursor2.close(); //Cerramos cursor
					break;
				case 9:
					pdPreVal =oPromExt.getVal();
					break;
			}//switch

			String lcSql;
			String lcDeFec;
			String lcHaFec;
			// Type 9 is shown as type 10 if any OfertasTab row for the table has "1" in column 22.
			// The table number is the promotion value truncated to an int.
			if (piPreTip == 9) {
				lcSql = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " + (String.format(Locale.getDefault(), "%03d", (int) oPromExt.getVal()));
				Cursor cursor3 = db.rawQuery(lcSql, null);
				if (cursor3.moveToFirst()) {
					do {
						if ((cursor3.getString(22).trim().equals("1"))) {
							piPreTip = 10;
						} //if
					} while (cursor3.moveToNext());
				} //if
				cursor3.close(); //Cerramos cursor
			} //if
			// Description layout: 30 characters of promotion text, then 30 for the date range or
			// blanks, then 40-character segments that depend on the type.
			pcPreDes = pcPreDes + (MdShared.RPAD(oPromExt.getDesc(), 30));

			if (oPromExt.getSiFec().trim().equals("1")) {
				lcDeFec = oPromExt.getDeFec();
				// Converts yyyymmdd back to dd/mm/yyyy for display.
				lcDeFec = lcDeFec.substring(6, 8) + '/' + lcDeFec.substring(4, 6) + '/' + lcDeFec.substring(0, 4);
				lcHaFec = oPromExt.getHaFec();
				lcHaFec = lcHaFec.substring(6, 8) + '/' + lcHaFec.substring(4, 6) + '/' + lcHaFec.substring(0, 4);
				pcPreDes = pcPreDes + (MdShared.RPAD(lcDeFec + "-" + lcHaFec, 30));
			} else {
				pcPreDes = pcPreDes + (MdShared.RPAD("", 30));
			} //if

			switch (piPreTip) {
				case 2:
					pcPreDes = pcPreDes + (MdShared.RPAD("Promocion A x B ", 40));
					pcPreDes = pcPreDes + (MdShared.RPAD(MdShared.fFormataVer(pdPreVal,oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdPrePor,oGeneral.getDeciCan()).trim(), 40));
					pcPreDes = pcPreDes + (MdShared.RPAD("", 40));
					break;
				case 3:
					pcPreDes = pcPreDes + (MdShared.RPAD("Obsequio de articulo (" + oPromExt.getObs().trim() + "/" + (String.format(Locale.getDefault(), "%03d", oPromExt.getPres())) + ")", 40));
					lcSql = "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + (String.format(Locale.getDefault(), "%03d", oPromExt.getObsPres())) + "";

					String articulodesc = "";
					Cursor cursor4 = db.rawQuery(lcSql, new String[]{oPromExt.getObs()});
					// If several articles match, the last description read is used. If none match,
					// it stays empty.
					if (cursor4.moveToFirst()) {
						do {
							articulodesc = cursor4.getString(0);
						} while (cursor4.moveToNext());
					} //if
					cursor4.close(); //Cerramos cursor
					pcPreDes = pcPreDes + (MdShared.RPAD(articulodesc, 40));
					pcPreDes = pcPreDes + (MdShared.RPAD(MdShared.fFormataVer(pdPreVal,oGeneral.getDeciCan()) + " x " + MdShared.fFormataVer(pdPrePor,oGeneral.getDeciCan()), 40));
					break;
				case 4:
					pcPreDes = pcPreDes + (MdShared.RPAD("Descuento en %", 40));
					pcPreDes = pcPreDes + (MdShared.RPAD(MdShared.fFormataVer(pdPreVal,2).trim(), 40));
					pcPreDes = pcPreDes + (MdShared.RPAD("", 40));
					break;
				case 7:
					pcPreDes = pcPreDes + (MdShared.RPAD("Promocion en cantidad segun Tabla", 40));
					// Shows "PROM. A + B" unless both table values are non-zero.
					pcPreDes = ((pdPreVal != 0) && (pdPrePor != 0)) ? pcPreDes + (MdShared.RPAD(MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()).trim() + "+" + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan()).trim(), 40)) : pcPreDes + (MdShared.RPAD("PROM. A + B", 40));
					pcPreDes = pcPreDes + (MdShared.RPAD("", 40));
					break;
				case 8:
					pcPreDes = pcPreDes + (MdShared.RPAD("Descuento en Importe", 40));
					pcPreDes = pcPreDes + (MdShared.RPAD(MdShared.fFormataVer(pdPreVal,oGeneral.getDeciPre()).trim(), 40));
					pcPreDes = pcPreDes + (MdShared.RPAD("", 40));
					break;
				case 9:
					pcPreDes = pcPreDes + (MdShared.RPAD("Condicion x Cantidad", 40));
					pcPreDes = pcPreDes + (MdShared.RPAD("Tabla a aplicar (" + MdShared.fFormataVer(pdPreVal,2).trim() + ")", 40));
					pcPreDes = pcPreDes + (MdShared.RPAD("", 40));
					break;
				case 10:
					pcPreDes = pcPreDes + (MdShared.RPAD("Condicion x Cantidad", 40));
					pcPreDes = pcPreDes + (MdShared.RPAD("Tabla a aplicar (" + MdShared.fFormataVer(pdPreVal,2).trim() + ")", 40));
					pcPreDes = pcPreDes + (MdShared.RPAD("", 40));
					break;
			}
		}
		catch (Exception ex) {
			// On any error the fields set before the failure remain, the trace button flag is
			// cleared, and the message is shown to the user.
			plYabtnTrz = false;
			AvisoYN("ERROR (LeeCondionesPRE)",ex.getMessage(), getActivity());
		} //try
	}
	public boolean plYaGrabada = false;
	private boolean plModCan, plSwPri = false;
	public String pcYaDesc1 = null;
    /**
     * Answer of the last yes/no prompt: true for Yes, false for No. It is read after the nested
     * loop ends.
     */
	private boolean plResul = false;

	/**
	 * The current price key and type are saved into pcPreKey and piPreKTip before all price fields
	 * are reset. Copying first is required, since the reset clears pcPreCla and piPreTip.
	 */
	private void AceraPrE() {
		pcPreKey = pcPreCla;
		piPreKTip = piPreTip;
		piPreTip = 0;
		pcPreCla = "";
		pdPrePor = 0;
		pdPreVal = 0;
		pcPreMensa = "";
		pcPreDes = "";
		pcPreApliFra = "";
	}

	/**
	 * Handles the on-screen keypad for the focused field (piFoco). "RETRO" drops the last
	 * character of the trimmed text, "SIG" confirms the field, and any other key is appended.
	 */
	private void Pulsa(String con) {
		boolean plControl = false;
		if (con.trim().equals("RETRO") || con.trim().equals("SIG"))
			plControl = true;
		else
			plControl = false;

		switch (piFoco) {
		case 3: // ALMACEN
			if (plControl) {
				// SIG on an empty field does nothing. The line is recomputed only when the text
				// differs from the value held in pcYaAlm.
				if (con.trim().equals("SIG")) {
					if (!etAlm.getText().toString().trim().equals("")) {
						plModCan = true;
						if (etAlm.getText().toString().equals(pcYaAlm)) {
							plModCan = false;
						}
						if (plModCan) {
							fxCan(true);
							fxImpLin();
						}
						piFoco = 3;
						plYaLEAVEAlm = true;
						EnviaFocoNext();
						if (SiFinLinea())
							ValidaLinea();
					}
				}
				if (con.trim().equals("RETRO")) {
					if (!etAlm.getText().toString().trim().equals("")) {
						etAlm.setText(etAlm.getText().toString().trim()
								.substring(0,
										etAlm.getText().toString().trim()
												.length() - 1));
					}
				}
			} else {
				// plSwPri makes the first key after entering a field replace its content instead
				// of appending to it.
				if (plSwPri) {
					plSwPri = false;
					etAlm.setText("");
				}
				etAlm.setText(etAlm.getText() + con);
			}
			break;
		case 4: // BASTIDORES
			if (plControl) {
				if (con.trim().equals("SIG")) {
					if (!etBas.getText().toString().trim().equals("")) {
						plModCan = true;
						if (etBas.getText().toString().equals(pcYaBas)) {
							plModCan = false;
						}
						if (plModCan) {
							fxCan(true);
							fxImpLin();
						}

						piFoco = 4;
						plYaLEAVEBas = true;
						EnviaFocoNext();
						if (SiFinLinea())
							ValidaLinea();
					}
				}
				if (con.trim().equals("RETRO")) {
					if (!etBas.getText().toString().trim().equals("")) {
						etBas.setText(etBas.getText().toString().trim()
								.substring(0,
										etBas.getText().toString().trim()
												.length() - 1));
					}
				}
			} else {
				if (plSwPri) {
					plSwPri = false;
					etBas.setText("");
				}
				etBas.setText(etBas.getText() + con);
			}
			break;
		case 5: // LOGIS
			if (plControl) {
		        if (con.trim().equals("SIG")) {
		        	if (!etLog.getText().toString().trim().equals("")) {
		        	  plModCan=true;
		        	  if (etLog.getText().toString().equals(pcYaLog)) {
		        	     plModCan=false;}
		        	  if (plModCan){
		        	     fxCan(true);
		        	     fxImpLin();}
		        	  
		        	  piFoco=5;
		        	  plYaLEAVELog=true;
		        	  EnviaFocoNext();
		        	  if (SiFinLinea())
		        		ValidaLinea();}}
		        if (con.trim().equals("RETRO")) {
		          if (!etLog.getText().toString().trim().equals(""))
		        	etLog.setText(etLog.getText().toString().trim().substring(0, etLog.getText().toString().trim().length()-1));}
		     } 
		     else {
		        if (plSwPri) {
		          plSwPri = false;
		          etLog.setText("");}
		        etLog.setText(etLog.getText()+con);}

		     break;
		case 6: // COMERCIAL
			if (plControl) {
		        if (con.trim().equals("SIG")) {
		        	if (!etCom.getText().toString().trim().equals("")) {
		        	  plModCan=true;
		        	  if (etCom.getText().toString().equals(pcYaCom)) {
		        	     plModCan=false;}
		        	  if (plModCan){
		        	     fxCan(true);
		        	     fxImpLin();}
		        	  
		        	  piFoco=6;
		        	  plYaLEAVECom=true;
		        	  EnviaFocoNext();
		        	  if (SiFinLinea())
		        		ValidaLinea();}}
		        if (con.trim().equals("RETRO")) {
		          if (!etCom.getText().toString().trim().equals(""))
		        	  etCom.setText(etCom.getText().toString().trim().substring(0, etCom.getText().toString().trim().length()-1));}
		     } 
		     else {
		        if (plSwPri) {
		          plSwPri = false;
		          etCom.setText("");}
		        etCom.setText(etCom.getText()+con);}

			break;
		case 7: // Unidades
			if (plControl) {
				if (con.trim().equals("SIG")) {
					if (!etUnd.getText().toString().trim().equals("")) {
						plModCan = true;
						plEntryCan = false;
						plYaLEAVEUnd = true;
						if (etUnd.getText().toString().equals(pcYaUnd)) {
							plModCan = false;
						}
						if (plModCan) {
							PulsaENTERUnd();
						}
						piFoco = 7;
						EnviaFocoNext();
						if (SiFinLinea())
							ValidaLinea();
					}
				}
				if (con.trim().equals("RETRO")) {
					if (!etUnd.getText().toString().trim().equals("")) {
						etUnd.setText(etUnd.getText().toString().trim()
								.substring(0,
										etUnd.getText().toString().trim()
												.length() - 1));
					}
				}
			} else {
				if (plSwPri) {
					plSwPri = false;
					etUnd.setText("");
				}
				etUnd.setText(etUnd.getText() + con);
			}
			break;
		case 8: // CANTIDADES
			if (plControl) {
		        if (con.trim().equals("SIG")) {
		        	// A weighed article with traceability "1", more than 15 characters typed and a
		        	// lot already filled is taken as a scanned code, not a quantity. All other
		        	// paths go through PulsaENTERCan.
		        	if (!etCan.getText().toString().trim().equals("")) {
		        	  plEntryCan=false;
		        	  if (plPeso)
		        		  if (oArticulo.getTrz().trim().equals("1"))
		        			  if (etCan.getText().toString().trim().length()>15)
		        				  if (!etLote.getText().toString().trim().equals("")) {
		        					  LeidoScan(etCan.getText().toString().trim());
		        					  plYaLEAVECan=true;}
		        				  else {
		        					  PulsaENTERCan();
		         		        	  piFoco=8;
		         		        	  plYaLEAVECan=true;
		         		        	  // If PulsaENTERCan left plEntryCan set, focus stays on
		         		        	  // quantity and the line is not validated yet.
		         		        	  if (plEntryCan)
		         		        		etCan.requestFocus();
		         		        	  else {
		         		        		EnviaFocoNext();
		         		        		if (SiFinLinea())
		         		        			ValidaLinea();
		         		        	  }
		        				  }
		        			  else {
		        				  PulsaENTERCan();
		        		        	  piFoco=8;
		        		        	  plYaLEAVECan=true;
		        		        	  if (plEntryCan)
		        		        		etCan.requestFocus();
		        		        	  else {
		        		        		EnviaFocoNext();
		        		        		if (SiFinLinea())
		        		        			ValidaLinea();
		        		        	  }}
		        		  else {
		        			  PulsaENTERCan();
		        	        	  piFoco=8;
		        	        	  plYaLEAVECan=true;
		        	        	  if (plEntryCan)
		        	        		etCan.requestFocus();
		        	        	  else {
		        	        		EnviaFocoNext();
		        	        		if (SiFinLinea())
		        	        			ValidaLinea();
		        	        	  }
		        		  }		        	  
		        	  else {
		        		PulsaENTERCan();
		        		piFoco=8;
		        		plYaLEAVECan=true;
		        		if (plEntryCan)
		        			etCan.requestFocus();
		        		else {
		        		   EnviaFocoNext();
		        		   if (SiFinLinea())
			        	      ValidaLinea();}}}}
		          if (con.trim().equals("RETRO")) {
		            if (!etCan.getText().toString().trim().equals(""))
		              etCan.setText(etCan.getText().toString().trim().substring(0, etCan.getText().toString().trim().length()-1));}
			}else{
		        if (plSwPri) {
		          plSwPri = false;
		          etCan.setText("");}
		        etCan.setText(etCan.getText()+con);
			}
			break;
		case 9: // LOTES
			if (plControl) {
		        if (con.trim().equals("SIG")) {
		        	if (!etLote.getText().toString().trim().equals("")) {
		        	  piFoco=9;
		        	  // While a quantity is still pending, confirming the lot sends focus back to
		        	  // quantity instead of moving on.
		        	  if (plEntryCan)
		        		etCan.requestFocus();
		        	  else {
		        		EnviaFocoNext();
		        		if (SiFinLinea())
		        	      ValidaLinea();}}}
		        if (con.trim().equals("RETRO")) {
		          if (!etLote.getText().toString().trim().equals(""))
		            etLote.setText(etLote.getText().toString().trim().substring(0, etLote.getText().toString().trim().length()-1));}
		     } 
		     else {
		        if (plSwPri) {
		          plSwPri = false;
		          etLote.setText("");}
		        etLote.setText(etLote.getText()+con);}

			break;
		case 10: // PRECIO
			if (plControl) {
		        if (con.trim().equals("SIG")) {
		        	if (!etPrec.getText().toString().trim().equals("")) {
		        	  plModPre=true;
		        	  if (etPrec.getText().toString().equals(pcYaPre)) {
		        	     plModPre=false;}
		        	  TestPrecio();
		        	  piFoco=10;
		        	  EnviaFocoNext();
		        	  if (SiFinLinea())
		        		ValidaLinea();}}
		        if (con.trim().equals("RETRO")) {
		          if (!etPrec.getText().toString().trim().equals(""))
		        	etPrec.setText(etPrec.getText().toString().trim().substring(0, etPrec.getText().toString().trim().length()-1));}
		     } 
		     else {
		        if (plSwPri) {
		          plSwPri = false;
		          etPrec.setText("");}
		        etPrec.setText(etPrec.getText()+con);}
			break;
		case 11: // DESCUENTOS
			if (plControl) {
		        // Unlike the other fields, discount is confirmed even when empty.
		        if (con.trim().equals("SIG")) {
		        	  etAlm.requestFocus();
		        	  TestDto();
		        	  piFoco=11;
		        	  EnviaFocoNext();
		        	  if (SiFinLinea())
		        		ValidaLinea();}
		        if (con.trim().equals("RETRO")) {
		          if (!etDto.getText().toString().trim().equals(""))
		        	  etDto.setText(etDto.getText().toString().trim().substring(0, etDto.getText().toString().trim().length()-1));}
		     } 
		     else {
		        if (plSwPri) {
		          plSwPri = false;
		          etDto.setText("");}
		        etDto.setText(etDto.getText()+con);}

			break;

		default:
			break;
		}
	}

	

	/**
	 * Acts only the first time, while the spinner is still hidden. pcUsuVAR must be at least 33
	 * characters and Varios at least 3, or substring throws.
	 */
	private void MuestraCadu() {
		
		if (spmotivo.getVisibility() == View.GONE) {
			spmotivo.setVisibility(View.VISIBLE);
		  // "1" at index 32 of pcUsuVAR also makes the price editable.
		  if (pcUsuVAR.substring(32, 33).trim().equals("1")) {
			  etPrec.setFocusableInTouchMode(true);
			  etPrec.setFocusable(true);
			  etPrec.setEnabled(true);
		  }
		
		  if (oGeneral.getVarios() != null) {
			
			  // The third character of Varios picks the default reason. An unknown letter leaves
			  // the current selection, and a null Varios selects "Recuperable".
			  if (oGeneral.getVarios().substring(2, 3).trim().equals("R")) {
				  spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
			  }
			  if (oGeneral.getVarios().substring(2, 3).trim().equals("C")) {
				  spmotivo.setSelection(MotivoAdapter.getPosition("Caducado"));
			  }
			  if (oGeneral.getVarios().substring(2, 3).trim().equals("D")) {
				  spmotivo.setSelection(MotivoAdapter.getPosition("Deteriorado"));
			  }
			  if (oGeneral.getVarios().substring(2, 3).trim().equals("O")) {
				  spmotivo.setSelection(MotivoAdapter.getPosition("Otros Motivos"));
			  }
			  if (oGeneral.getVarios().substring(2, 3).trim().equals("S")) {
				  spmotivo.setSelection(MotivoAdapter.getPosition("Seleccionar"));
			  } 
			  } else {
		      spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
		  }
		}
	}

	/**
	 * Negates the value of the focused field, for example "12" to "-12" and "-3" to "3". A focused
	 * etUnd overrides piFoco.
	 */
	private void PulsaMenos() {
		int len;
		float lnValor;
		
		if (etUnd.isFocused())
		   piFoco=7;
		switch (piFoco) {
		  case 3: // Almacen
		    // Every field except the discount also shows the reason spinner.
		    MuestraCadu();
			if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
				len = Integer.parseInt(etAlm.getText().toString().trim());
				etAlm.setText(ArtiDialogFragment.fFormataVer(0 - len, 0));
			}
			break;
		  
		  case 4: // Bastidores
			    MuestraCadu();
				if (MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
					len = Integer.parseInt(etBas.getText().toString().trim());
					etBas.setText(ArtiDialogFragment.fFormataVer(0 - len, 0));
				}
				  
			    break;
		  case 5: // Logis
			    MuestraCadu();
				if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
					len = Integer.parseInt(etLog.getText().toString().trim());
					etLog.setText(ArtiDialogFragment.fFormataVer(0 - len, 0));
				}
				  
			    break;
		  case 6: // Comercial
			  MuestraCadu();
			  if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
				  len = Integer.parseInt(etCom.getText().toString().trim());
				  etCom.setText(ArtiDialogFragment.fFormataVer(0 - len, 0));
			  }
				  
			    break;
		  case 7: // Unidades
			    MuestraCadu();
				// Units of a weighed article are whole numbers. Otherwise they use the quantity
				// decimals.
				if (plPeso) {
					if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
						len = Integer.parseInt(etUnd.getText().toString().trim());
						etUnd.setText(ArtiDialogFragment.fFormataVer(0 - len, 0));
					}
				} else {
					if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
						lnValor = StringTofloat(etUnd.getText().toString().trim());
						etUnd.setText(ArtiDialogFragment.fFormataVer(0 - lnValor, piDeciCan));
					}
				}
			    break;
		  case 8: // Cantidad
			    MuestraCadu();
				if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
					lnValor = StringTofloat(etCan.getText().toString().trim());
					etCan.setText(ArtiDialogFragment.fFormataVer(0 - lnValor, piDeciCan));
				}
				  
			    break;
		  case 11: // DTO
			  if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto)) {
				  lnValor = StringTofloat(etDto.getText().toString().trim());
				  etDto.setText(ArtiDialogFragment.fFormataVer(0 - lnValor, piDeciDto));
			  }
				  
			    break;
		  default:
			    break;
		}
	}
	
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientations other than landscape and portrait keep the previous plTumbado.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			plTumbado = true;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			plTumbado = false;
		}
		ParametrosTumbado();
	}
	
	/**
	 * Only landscape on a device that is not large uses the built-in keypad and hides the system
	 * keyboard. Every other case does the opposite.
	 */
	private void ParametrosTumbado() {
		if (plTumbado && !plDispoGrande) {
			this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			lyTeclado.setVisibility(View.VISIBLE);
		} else {
			this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			lyTeclado.setVisibility(View.GONE);
		}
	}
	/**
	 * Abre la base de datos en modo escritura.
	 */
	private boolean AbrirBD() {
		boolean plLen = true;
		try {
			myBDAdapter = new GestorBD(getActivity());
			db = myBDAdapter.getWritableDatabase();
			return plLen;
		} catch (Exception e) {
			// On failure db is not assigned and plYabtnTrz is cleared. Callers must check the
			// return value.
			plYabtnTrz = false;
			plLen = false;
			return plLen;
		}
	}

	private void DialogoTexto() {
		DialogoTexto dialogo = new DialogoTexto();
		dialogo.mListener = this;
		dialogo.setCancelable(false);
		dialogo.show(getFragmentManager(), "");
		 // A null description is passed to the text dialog as "".
		 if (pcYaDesc1==null)
		   pcYaDesc1="";
		dialogo.pcYaDesc1 = pcYaDesc1;
	}

	@Override
	public void setOnTXTSubmitListener(String respuesta, String lcTexto) {
		try {
			// Only "Y" with non-blank text replaces the description. A blank entry keeps the
			// previous one.
			if (respuesta.trim().equals("Y")) {
			  if (!lcTexto.trim().equals(""))
			     pcYaDesc1=lcTexto;
			}
		}	catch (Exception e){
			plYabtnTrz=false;
			Toast.makeText(this.getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private String ExistenciasTRZ(String lcEstado, String lcCod, int liEdi,
			String lcLote, float lnCan) {
		float lnCanDis = 0;

		// Stock is checked only for state "0" on a document other than "Pedido", of type "V", with
		// a positive quantity. Every other case returns the state unchanged.
		if (lcEstado.equals("0") && !pcDocDoc.trim().equals("Pedido")) {
			if (oPedidosCab.getTipoDoc().trim().equals("V") && lnCan > 0) {
				lnCanDis = ExiArticuloTRZ(lcCod, liEdi, lcLote);
				if (plYaGrabada)
				  lnCanDis = lnCanDis + pdCanAntes;
				lnCanDis = lnCanDis - lnCan;
				if (lnCanDis < 0) {
					// The character at index 27 of pcUsuVAR sets the reaction to a shortfall. "3"
					// rejects with "23", "2" asks the user and keeps the state only if plResul is
					// true, and any other value lets the line through.
					if (pcUsuVAR.substring(27, 28).trim().equals("3")) {
					  gestorONE.Acerado();
					  return "23";
					} else {
						if (pcUsuVAR.substring(27, 28).trim().equals("2")) {
						  DialogoAviso("Control Existencias", "Lote " + lcLote
								+ " con Existencias insuficientes",
								"¿Desea continuar?", true);
						  if (plResul)
							 return lcEstado;
						  gestorONE.Acerado();
						  return "23";
						}
					}
				}
			}
		}
		return lcEstado;
	}

	/**
	 * Stock of one lot is the sum of the quantities in both TRZ tables, and a missing row counts
	 * as zero. For example, 5 in one table and 3 in the other give 8.
	 */
	private float ExiArticuloTRZ(String lcCod, int liEdi, String lcLote) {
		float lnExistencias=0;

		oAlmacenTRZ=null;
		oAlmacenTRZ=gestorALMATRZ.leeAlmacenTRZ(lcCod, liEdi, lcLote);
		if (oAlmacenTRZ!=null) {
			   lnExistencias=oAlmacenTRZ.getdCan();
			   oAlmacenTRZ.getdUnd();
			   }
		
		oAlmaWWTRZ=null;
		oAlmaWWTRZ=gestorALMAWWTRZ.leeAlmaWWTRZ(lcCod, liEdi, lcLote);
		if (oAlmaWWTRZ!=null) {
			   lnExistencias=lnExistencias+oAlmaWWTRZ.getdCan();
			   oAlmaWWTRZ.getdUnd();
			   }
		
		return lnExistencias;
	}
	
	/**
	 * Returns a message naming a lot of the same article and presentation whose date is before the
	 * given lot's date and which still has stock. It returns an empty string when there is none or
	 * on any error.
	 */
	private String ComprobarLoteAnterior(String lcCod, int liEdi, String lcLote, float lnCad) {
		String lcMensa="";
		String lcSql;
		Cursor c;
		float lnExistencias=0;
		try {
			SimpleDateFormat currentDate = new SimpleDateFormat("dd/MM/yyyy");
			lcMensa="";
			lcSql="SELECT fcTRZFecAlta FROM ALMACENTRZ "
					+ "WHERE fcTRZCodigo = ? AND " 
					+ " fiTrzPres = " + liEdi + " "
					+ " AND fcTRZLote = ?";
			// The lot is left-padded to 20 characters to match how it is stored. The presentation
			// is an int, so only digits are placed into the SQL text.
			c = db.rawQuery(lcSql, new String[] { String.valueOf(lcCod), String.valueOf(MdShared.LPAD(lcLote, 20)) });
			if (c.moveToFirst()) {
				lcLote=c.getString(0);
				// With no row or a blank date for the lot, the work date from oGeneral is the
				// reference. If oGeneral is null, the date string stays empty.
				if (lcLote==null || lcLote.trim().equals("")) {
					if (oGeneral!=null)
						lcLote=oGeneral.getFecWork();
				}
			} else {
				lcLote="";
				if (oGeneral!=null)
					lcLote=oGeneral.getFecWork();
			}
			c.close();
			// parse with a ParsePosition returns null instead of throwing. A null date makes the
			// before() comparison throw into the catch, which returns "".
			Date dFecWork = currentDate.parse(lcLote, new ParsePosition(0));
			lcSql="SELECT * FROM ALMACENTRZ "
					+ "WHERE fcTRZCodigo = ? AND " 
					+ " fiTrzPres = " + liEdi;
			c = db.rawQuery(lcSql, new String[] { String.valueOf(lcCod) });
			if (c.moveToFirst()) {
				do {
					// Columns 13 and 3 of SELECT * are read by position, so this depends on the
					// column order of ALMACENTRZ.
					if (c.getString(13)!=null)
						if (!c.getString(13).equals("")) {
							Date dFecPla = currentDate.parse(c.getString(13), new ParsePosition(0));
						    // Only a positive lnCad triggers the search. When several earlier lots
						    // have stock, the last one read sets the message.
						    if (lnCad > 0) {
								    lnExistencias = ExiArticuloTRZ(lcCod, liEdi, c.getString(3));
		                            if (lnExistencias>0) 
		                               if (dFecPla.before(dFecWork))
		                                  lcMensa="Lote anterior " + c.getString(3).trim() + " Cantidad " + lnExistencias;
						    }
						}
		        } while (c.moveToNext());}
			else
				lcMensa="";
			c.close();
			return lcMensa;
		} catch (Exception e) {
			Toast.makeText(this.getActivity(), "ComprobarLoteAnterior() " + e.getMessage(), Toast.LENGTH_LONG).show();
			return "";
		}
	}
    EditText etFRecibir, etFServir, etExDis, etExFut, etPedRec, etPedSer;
    private EditText etImporte, etDifeDto;


    private void CalculaRenta() {
        try {

            String lcSqlPedido = "SELECT fcArticulo, fiPress, fdPrecio, fdCan, fdDto, fcPrE, fiProm, fcCoE, fcOfe, fiSubLinea," +
                    " fcCoECla, fcOfeCla, fiOfeTip, fcPrECla, fcClaveLP, fcClaveAP FROM PedidosLin WHERE PedidosLin.fcPed = ?" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", this.piShEjercicio) + " " +
                    " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", this.piShCentro) + " " +
                    " AND PedidosLin.fiTer = " + this.StringToInteger(this.pcShEmisor) + " " +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", this.pdShNumero).replace(",", ".") + " ORDER BY PedidosLin.fiLinea ";
            Cursor rsPedido = db.rawQuery(lcSqlPedido, new String[]{String.valueOf(this.pcShPedido), String.valueOf(this.pcShSerie)});

            float lw_venta = 0, dec_matriz = 0, RentaMaxima = 0,
                    lwesta1 = 0, lwest2 = 0, lwest3 = 0, porcentaje_renta_minima;
            String lcArticulo, lcPrECla, lcCoECla, lcOfeCla, lcClaveLP, lcClaveAP;
            int liSubLinea, liOfeTip, liPress, liProm;
            String lcCoE, lcOfe, lcPrE;
            float ldPrecio, ldCan, ldDto;
            Cursor rsTablaC;
            boolean plPedida = false;
            if (rsPedido.moveToFirst()) {
                do {
                    lcArticulo = rsPedido.getString(0);
                    liPress = rsPedido.getInt(1);
                    ldPrecio = rsPedido.getFloat(2);
                    ldCan = rsPedido.getFloat(3);
                    ldDto = rsPedido.getFloat(4);
                    lcPrE = rsPedido.getString(5);
                    liProm = rsPedido.getInt(6);
                    lcCoE = rsPedido.getString(7);
                    lcOfe = rsPedido.getString(8);
                    liSubLinea = rsPedido.getInt(9);
                    lcCoECla = rsPedido.getString(10);
                    lcOfeCla = rsPedido.getString(11);
                    liOfeTip = rsPedido.getInt(12);
                    lcPrECla = rsPedido.getString(13);
                    lcClaveLP = rsPedido.getString(14);
                    lcClaveAP = rsPedido.getString(15);

                    // For licence "CHC", a line counts toward profitability only if its quantity
                    // sign matches the document type and none of the exclusions below apply. Each
                    // later rule can only clear the flag.
                    String lcLicencia = this.pcShLicencia.trim();
                    if (lcLicencia.equals("CHC")) {
                        // A "D" document with a positive quantity, or a "V" document with a
                        // negative one, is left out.
                        if (this.oPedidosCab.getTipoDoc().trim().equals("D") && ldCan > 0 ||
                                this.oPedidosCab.getTipoDoc().trim().equals("V") && ldCan < 0) {
                            plPedida = false;
                        } else {
                            plPedida = true;
                        }
                        if (liSubLinea == 0 && liProm > 1) {
                            plPedida = false;
                        }
                        if (liSubLinea == 0 && lcCoE.trim().equals("1") && !lcCoECla.trim().equals("")) {
                            plPedida = false;
                        }
                        if (liSubLinea == 0 && lcOfe.trim().equals("1") && !lcOfeCla.trim().equals("") && liOfeTip != 3 && liOfeTip != 7) {
                            plPedida = false;
                        }
                        if (liSubLinea > 0 && (!lcOfeCla.trim().equals("") || !lcPrECla.trim().equals("") || !lcClaveLP.trim().equals(""))) {
                            plPedida = false;
                        }
                        if (!lcClaveAP.trim().equals("")) {
                            plPedida = false;
                        }
                    } else {
                        // For other licences, a line counts only if it has no CoE, Ofe or PrE flag
                        // set to "1" and no promotion type 2, 3 or 4.
                        if (!lcCoE.trim().equals("1") && !lcOfe.trim().equals("1") && !lcPrE.trim().equals("1")
                                && liProm != 2 && liProm != 3 && liProm != 4) {
                            plPedida = true;
                        } else {
                            plPedida = false;
                        }
                    }
                    if (plPedida) {
                        String lcSelA = "SELECT fdDATPreU, fdDATPreC, fdDATPreP FROM ARTIDAT WHERE ARTIDAT.fcDATCod = ?" +
                                " AND ARTIDAT.fiDATPres = " + String.format(Locale.getDefault(), "%03d", liPress);
                        rsTablaC = db.rawQuery(lcSelA, new String[]{String.valueOf(lcArticulo)});
                        float pfCoste;
                        if (rsTablaC.moveToFirst()) {
                            do {
                                // Column 1 (fdDATPreC) is the default cost. Character 33 of Varios
                                // switches it: "1" uses fdDATPreP and "2" uses fdDATPreU. With
                                // several rows, the last row's cost wins. With no row, the cost is
                                // 0.
                                pfCoste = rsTablaC.getFloat(1);
                                if (this.oGeneral.getVarios().substring(32, 33).trim().equals("1")) {
                                    pfCoste = rsTablaC.getFloat(2);
                                }
                                if (this.oGeneral.getVarios().substring(32, 33).trim().equals("2")) {
                                    pfCoste = rsTablaC.getFloat(0);
                                }
                            } while (rsTablaC.moveToNext());
                        } else {
                            pfCoste = 0;
                        }
                        rsTablaC.close();

                        // Character 31 of Varios gives the number of decimals used to round line
                        // amounts. Dto is a percentage, e.g. 10 units at 2.50 with Dto 10 gives
                        // 25.00 - 2.50 = 22.50.
                        float xTotal = MdShared.Redondea(ldCan * ldPrecio, this.StringToInteger(this.oGeneral.getVarios().substring(30, 31)));
                        if (ldDto != 0) {
                            xTotal -= MdShared.Redondea(ldDto * xTotal / 100, StringToInteger(this.oGeneral.getVarios().substring(30, 31)));
                        }
                        if (oGeneral.getDtoMenVta().trim().equals("1")) {
                            xTotal += MdShared.Redondea(this.oPedidosCab.getDtoQto() * xTotal / 100, StringToInteger(this.oGeneral.getVarios().substring(30, 31)));
                        }
                        // Sales add the discounted amount, while cost adds quantity times unit
                        // cost with no discount.
                        lw_venta += xTotal;
                        dec_matriz += ldCan * pfCoste;
                    }
                } while (rsPedido.moveToNext());
                rsPedido.close();
            } else {
                lw_venta = 0;
                dec_matriz = 0;
            }
            // No sales and no cost gives 0%. Sales with zero cost gives 100%, which avoids
            // dividing by zero.
            if (dec_matriz == 0 && lw_venta == 0) {
                porcentaje_renta_minima = 0;
            } else {
                if (dec_matriz == 0) {
                    porcentaje_renta_minima = 100;
                } else {
                    // When character 30 of cVar2 is "0", the percentage is markup over cost,
                    // otherwise it is margin over sales. For example, sales 120 and cost 100 give
                    // 20.00 as markup or 16.67 as margin.
                    if (this.oGeneral.getcVar2().substring(29, 30).trim().equals("0")) {
                        if (dec_matriz != 0) {
                            porcentaje_renta_minima = MdShared.Redondea((lw_venta - dec_matriz) * 100 / dec_matriz, 2);
                        } else {
                            porcentaje_renta_minima = 0;
                        }
                    } else {
                        if (lw_venta != 0) {
                            porcentaje_renta_minima = MdShared.Redondea((lw_venta - dec_matriz) * 100 / lw_venta, 2);
                        } else {
                            porcentaje_renta_minima = 0;
                        }
                    }
                }
            }

            // The fixed figure from General is used unless a rent table exists, in which case the
            // value depends on the sales amount.
            RentaMaxima = this.oGeneral.getRenta();
            if (gestorRENTA.HayTabla()) {
                RentaMaxima = this.CalMaxRenta(lw_venta);
            }

            // The bar has three segments that add up to 100: red up to RentaMaxima, a 5-point
            // yellow band, then green for the rest. For example, RentaMaxima 15 gives 15 / 5 / 80.
            lwesta1 = RentaMaxima;
            lwest2 = 5;
            lwest3 = 100.0f - RentaMaxima - 5;
            // The bar takes whole numbers. A negative percentage is not set, so the bar keeps its
            // previous position.
            porcentaje_renta_minima = Math.round(porcentaje_renta_minima);
            progressItemList = new ArrayList<>();
            // red item
            mProgressItem = new ProgressItem();
            mProgressItem.progressItemPercentage = (lwesta1 / 100) * 100;
            Log.i("Mainactivity", "" + mProgressItem.progressItemPercentage);
            mProgressItem.color = R.color.rojo;
            progressItemList.add(mProgressItem);
            // yellow item
            mProgressItem = new ProgressItem();
            mProgressItem.progressItemPercentage = (lwest2 / 100) * 100;
            mProgressItem.color = R.color.yellow;
            progressItemList.add(mProgressItem);
            // green item
            mProgressItem = new ProgressItem();
            mProgressItem.progressItemPercentage = (lwest3 / 100) * 100;
            mProgressItem.color = R.color.green;
            progressItemList.add(mProgressItem);

            seekbar.initData(progressItemList);
            seekbar.invalidate();

            if (porcentaje_renta_minima >= 0) {
                seekbar.setProgress((int) porcentaje_renta_minima);
            }
            // The bar is display only and the user cannot drag it.
            seekbar.setEnabled(false);

        } catch (Exception e) {
            Toast.makeText(getActivity(), "CalculaRenta() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void esperarXsegundos(int segundos) {
        try {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns the table value for the first band whose upper limit covers the amount. A limit of 0
     * marks an open-ended band. Amounts beyond band 10 give 0.
     */
    private float CalMaxRenta(float importe) {

        float retorno = 0;
        boolean plNeg = false;
        // Negative amounts are looked up by absolute value and the result is negated. For example,
        // with Hasta1 = 1000, -500 returns -Valor1.
        if (importe < 0) {
            plNeg = true;
            importe = 0 - importe;
        }

        // For example, with Hasta1 = 1000 and Hasta2 = 0, an amount of 1500 falls into band 2
        // whatever the later limits are.
        if (importe <= oTabRenta.getdHasta1() || oTabRenta.getdHasta1() == 0) {
            retorno = oTabRenta.getdValor1();
        } else if (importe <= oTabRenta.getdHasta2() || oTabRenta.getdHasta2() == 0) {
            retorno = oTabRenta.getdValor2();
        } else if (importe <= oTabRenta.getdHasta3() || oTabRenta.getdHasta3() == 0) {
            retorno = oTabRenta.getdValor3();
        } else if (importe <= oTabRenta.getdHasta4() || oTabRenta.getdHasta4() == 0) {
            retorno = oTabRenta.getdValor4();
        } else if (importe <= oTabRenta.getdHasta5() || oTabRenta.getdHasta5() == 0) {
            retorno = oTabRenta.getdValor5();
        } else if (importe <= oTabRenta.getdHasta6() || oTabRenta.getdHasta6() == 0) {
            retorno = oTabRenta.getdValor6();
        } else if (importe <= oTabRenta.getdHasta7() || oTabRenta.getdHasta7() == 0) {
            retorno = oTabRenta.getdValor7();
        } else if (importe <= oTabRenta.getdHasta8() || oTabRenta.getdHasta8() == 0) {
            retorno = oTabRenta.getdValor8();
        } else if (importe <= oTabRenta.getdHasta9() || oTabRenta.getdHasta9() == 0) {
            retorno = oTabRenta.getdValor9();
        } else if (importe <= oTabRenta.getdHasta10() || oTabRenta.getdHasta10() == 0) {
            retorno = oTabRenta.getdValor10();
        }

        if (plNeg) {
            retorno = (float) 0 - retorno;
        }
        return retorno;
    }

    public void DialogoExistenciasWS() {
        // After a connection error, waits five seconds before building the stock dialog again. The
        // wait blocks whichever thread calls this method.
        if (pcExi.trim().equals("!!ERR CONNECT!!")) {
            esperarXsegundos(5);
        }
        DialogExistWS = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        DialogExistWS.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DialogExistWS.setCancelable(false);
        DialogExistWS.setContentView(R.layout.dialogo_exiswb);

        etFRecibir = (EditText) DialogExistWS.findViewById(R.id.etFecha);
        etFServir = (EditText) DialogExistWS.findViewById(R.id.etFecha2);
        etExDis = (EditText) DialogExistWS.findViewById(R.id.etExDis);
        etPedRec = (EditText) DialogExistWS.findViewById(R.id.etPedRec);
        etPedSer = (EditText) DialogExistWS.findViewById(R.id.etPedSer);
        etExFut = (EditText) DialogExistWS.findViewById(R.id.etExFut);

        Button btnFechaRecibir = (Button) DialogExistWS.findViewById(R.id.btnfecha);
        Button btnFechaServir = (Button) DialogExistWS.findViewById(R.id.btnfecha2);
        btAceptar = (Button) DialogExistWS.findViewById(R.id.btAceptar);
        plWS = false;
        plErrorDgExiWS = false;
        // This watcher is attached before the date fields are filled in below, so the program's
        // own setText also fires it and starts the first lookup.
        this.etFRecibir.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pcFechaRecibir = etFRecibir.getText().toString();
                pcFechaServir = etFServir.getText().toString();
                plErrWS = false;
                // plWS lets only the first text change per opening of the dialog start a lookup.
                // It is reset to false above each time the dialog is built.
                if (!plWS) {
                    plWS = true;
                    if (MdShared.isOnlineNet()) {
                        plErrorDgExiWS = false;
                        new AsyncExisFuturo().execute();
                    } else {
                        plErrorDgExiWS = true;
                        Aviso("Sin Conexion a internet");
                        lyPulsa.setEnabled(true);
                        DialogExistWS.dismiss();
                    }
                    etExDis.setText(pcEXiD);
                    etPedRec.setText(pcEPDC);
                    etPedSer.setText(pcEPDV);
                    etExFut.setText(pcExiF);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.etFServir.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pcFechaRecibir = etFRecibir.getText().toString();
                pcFechaServir = etFServir.getText().toString();
                plErrWS = false;
                if (!plWS) {
                    plWS = true;
                    if (MdShared.isOnlineNet()) {
                        plErrorDgExiWS = false;
                        new AsyncExisFuturo().execute();
                    } else {
                        plErrorDgExiWS = true;
                        Aviso("Sin Conexion a internet");
                        lyPulsa.setEnabled(true);
                        DialogExistWS.dismiss();
                    }
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnFechaRecibir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        btnFechaServir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker2();
            }
        });

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        this.etFRecibir.setText(formatter.format(new Date()));
        Date datFechaDoc = new Date(); // Your date to add days to
        // The serve date defaults to tomorrow, one day after the receive date.
        this.etFServir.setText(String.valueOf(formatter.format(sumarRestarDiasFecha(datFechaDoc, 1))));

        btAceptar = (Button) DialogExistWS.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogExistWS.dismiss();
                PonerFoco();
            }
        });
        DialogExistWS.show();
        // Covers the offline case, where the watcher ran before show(), so the dialog is closed
        // again right after appearing.
        if (plErrorDgExiWS) {
            DialogExistWS.dismiss();
            PonerFoco();
        }
    }

    /**
     * Opens on today's date. The Calendar month is zero-based, so January is passed as 0. The
     * chosen date comes back through ondate.
     */
    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        date.show(getActivity().getFragmentManager(), "datePicker");
    }

    /**
     * Same as showDatePicker, but the result goes to ondate2 for the serve date. Both pickers
     * share the "datePicker" tag.
     */
    private void showDatePicker2() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate2);
        date.show(getActivity().getFragmentManager(), "datePicker");
    }

    /**
     * Negative dias subtracts days. Calendar rolls over months and years, e.g. 31 Dec + 1 -> 1 Jan
     * of the next year.
     */
    public Date sumarRestarDiasFecha(Date fecha, int dias) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fecha);
        calendar.add(Calendar.DAY_OF_YEAR, dias);
        return calendar.getTime(); // Devuelve el objeto Date con los nuevos días agregados
    }

    /**
     * Hides every control that is not needed in this mode. The views must already be bound, or
     * these calls fail.
     */
    private void OcultaCampos() {
        lyTRZ.setVisibility(View.GONE);
        lyRenta.setVisibility(View.GONE);
        lblExi.setVisibility(View.GONE);
        etDto.setVisibility(View.GONE);
        etLote.setVisibility(View.GONE);
        btnDto.setVisibility(View.GONE);
        btnPrE.setVisibility(View.GONE);
        btnOfe.setVisibility(View.GONE);
        btnCoe.setVisibility(View.GONE);
        btnProm.setVisibility(View.GONE);
        btnMenos.setVisibility(View.GONE);
        btnEstad.setVisibility(View.GONE);
        btnTexto.setVisibility(View.GONE);
        btnTRZ.setVisibility(View.GONE);
        chkCoe.setVisibility(View.GONE);
        chkOfe.setVisibility(View.GONE);
        chkPre.setVisibility(View.GONE);
        seekbar.setVisibility(View.GONE);
        spInci.setVisibility(View.GONE);
        spmotivo.setVisibility(View.GONE);
    }

    private void CalcImporte() {
        try {
            // Importe = units x price, and the difference shown is pdDifeDTOM minus that amount.
            // For example, 100 - 3 x 20 = 40.
            float lnImporte = MdShared.bMultiplica(this.StringTofloat(etUnd.getText().toString()), this.StringTofloat(etPrec.getText().toString()));
            this.etImporte.setText(fFormataVer(lnImporte, 2));
            float lnDif = MdShared.bResta(this.pdDifeDTOM, lnImporte);
            this.etDifeDto.setText(fFormataVer(lnDif, 2));
        } catch (Exception e) {
            // On error, only the amount is reset to 0, and the difference field keeps its last
            // value.
            this.etImporte.setText(fFormataVer(0, 2));
            Toast.makeText(getActivity(), "CalcImporte)" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the quantity into the first field that is both visible and enabled, in the order Alm,
     * Bas, Log, Com, Und, Can. If none qualifies, nothing changes.
     */
    private void cantidadCATA(int cant) {
        if (this.etAlm.getVisibility() == View.VISIBLE && this.etAlm.isEnabled()) {
            this.etAlm.setText(String.valueOf(cant));
        } else {
            if (this.etBas.getVisibility() == View.VISIBLE && this.etBas.isEnabled()) {
                this.etBas.setText(String.valueOf(cant));
            } else {
                if (this.etLog.getVisibility() == View.VISIBLE && this.etLog.isEnabled()) {
                    this.etLog.setText(String.valueOf(cant));
                } else {
                    if (this.etCom.getVisibility() == View.VISIBLE && this.etCom.isEnabled()) {
                        this.etCom.setText(String.valueOf(cant));
                    } else {
                        if (this.etUnd.getVisibility() == View.VISIBLE && this.etUnd.isEnabled()) {
                            this.etUnd.setText(String.valueOf(cant));
                        } else {
                            if (this.etCan.getVisibility() == View.VISIBLE && this.etCan.isEnabled()) {
                                this.etCan.setText(String.valueOf(cant));
                            }
                        }
                    }
                }
            }
        }
    }

    private void MENSAJEART(String pcArt, int pdPress) {
        try {
            String pcStr = "";
            // Both sides are trimmed, so codes stored with padding still match. Only the first
            // matching row is used, and column index 3 holds the text.
            String cSql = "SELECT * FROM MENSAJESA WHERE TRIM(fcMenACodigo) = ? AND fiMenAPre = " + pdPress;
            Cursor xCur = db.rawQuery(cSql, new String[]{pcArt.trim()});
            if (xCur.moveToFirst()) {
                pcStr = xCur.getString(3);
            }
            xCur.close();
            // A blank message opens no dialog. Any database error is ignored and no message is
            // shown.
            if (!pcStr.trim().equals("")) {
                ArtMensaje("MENSAJE", pcStr);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Not cancelable, so only the accept button closes it. Each call replaces the dialog held in
     * customDialog.
     */
    public void ArtMensaje(String pcTitulo, String pcMensaje) {
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_aviso);
        TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMsj1.setText(pcMensaje);

        LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        lyBtAcep.setVisibility(View.VISIBLE);

        Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }


    /**
     *
     *cargaSpinner
     *
     */

    private void cargaSpRefe(Spinner sp) {

        try {
            if(oArticulo.getcGrefu().equals("1")){
                ArrayList<Combo> opciones = new ArrayList<>();

                String lcSQL = "Select * From promodirrefes ";
                Cursor c = db.rawQuery(lcSQL, null);
                if (c.moveToFirst()) {
                    // The spinner is shown whenever the table has rows, even if none is in date
                    // and the list stays empty.
                    spReferen.setVisibility(View.VISIBLE);
                    do {

                        // Column 4 is the start date and column 5 the end date; rows outside that
                        // range are left out.
                        if(Comprobarfecha(c.getString(4), c.getString(5))) {
                            // The code is zero-padded to three digits, so 7 becomes "007".
                            String codigo = String.format(Locale.getDefault(), "%03d", c.getInt(0));

                            String texto = c.getString(1) + " " + c.getString(2);
                            opciones.add(oComboRefe = new Combo(codigo, texto));
                        }
                    } while (c.moveToNext());
                }else{spReferen.setVisibility(View.GONE);}
                c.close();

                adap = new ComboAdapter(getActivity(), opciones);
                sp.setAdapter(adap);

                sp.setSelection(0);

            }else{spReferen.setVisibility(View.GONE);}
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Fills the promotion list and returns true only if at least one in-date row was added. It
     * returns false when the article has no grouping flag or when an error is shown as a toast.
     */
    private boolean cargaLvRefe(ListView lv){

        boolean bRetorno=false;
        ArrayList<Combo> opciones = new ArrayList<>();

        try{
            if(oArticulo.getcGrefu().equals("1")){

                String lcSQL = "Select * From promodirrefes ";
                Cursor c = db.rawQuery(lcSQL, null);
                if (c.moveToFirst()) {
                    svPromo.setVisibility(View.VISIBLE);
                    lvPromociones.setVisibility(View.VISIBLE);
                    //Añadimos los valores de la base de datos en el ArrayList
                    do{
                        if(Comprobarfecha(c.getString(4), c.getString(5))) {
                            String codigo = String.format(Locale.getDefault(), "%03d",c.getInt ( 0 ) );

                            String texto = c.getString( 1 ) +' '+ c.getString(2);
                            opciones.add(oComboRefe = new Combo(codigo, texto));
                        }
                    }while (c.moveToNext());
                }else{svPromo.setVisibility(View.GONE);lvPromociones.setVisibility(View.GONE);}
                c.close();

                adapterprom = new ListViewPromAdapter(getActivity(),opciones );
                lv.setAdapter(adapterprom);

            }else{svPromo.setVisibility(View.GONE);lvPromociones.setVisibility(View.GONE);}
            if(opciones.size()==0){
                bRetorno=false;}else bRetorno=true;
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }


        return bRetorno;

    }

    /**
     * Returns null when the index is zero or negative, or when the query fails.
     */
    private PromoDirRefes ObtenerRefe(int fiPDRF_ind) {

        try {
            if(fiPDRF_ind>0) {
                String lcSQL = "Select * From PROMODIRREFES WHERE fiPDRf_Ind = " + fiPDRF_ind ;
                Cursor c = db.rawQuery(lcSQL, null);
                if (c.moveToFirst()) {
                    oPromRefe=new PromoDirRefes (c.getInt(0),c.getString(1) ,c.getString(2),c.getFloat(3),c.getString(4),c.getString(5));
                }
                c.close();

                return oPromRefe;

            }else {return null;}
        } catch (Exception ignored) {
            return null;
        }
    }

    private boolean Comprobarfecha(String arc, String pve) {
        boolean bRetorno = false;
        SimpleDateFormat dtf = new SimpleDateFormat("yyyyMMdd", new Locale("es_ES"));
        Date fecha = new Date();

        try
        {
            // Formatting today and parsing it back drops the time of day, so equals() can match a
            // start or end date stored as yyyyMMdd.
            fecha = dtf.parse(dtf.format(fecha));
            Date pv=dtf.parse(arc);
            Date fchpve=dtf.parse(pve);
            // The range is inclusive at both ends: a row is valid on its first day, its last day
            // and every day between.
            if ((fecha.after(pv) && fecha.before(fchpve)) || (fecha.equals(pv) || (fecha.equals(fchpve))))
                bRetorno = true;
        }
        catch (Exception ignored) {}

        // Returns false when either date is null or not in yyyyMMdd form, because the parse
        // exception is swallowed.
        return bRetorno;
    }

    private float IvaArti(int pIntRefe){
        return 0;
    }

    /**
     * Drops, without rounding, all but pIntBucles decimals. Example: Trunca(2, 3.14159f) gives
     * 314.159 then 314, and 314 / 100 = 3.14. With 0 decimals it returns the integer part.
     */
    public float Trunca(int pIntBucles,float pIntNumero){

        int i;
        int lintDecimal = 1 ;
        float lcNumero;

        if(pIntBucles==0) {return (int) pIntNumero;}
        else {

            for (i = 0; i < pIntBucles; i++) lintDecimal = lintDecimal * 10;

            // The int cast cuts toward zero, so -2.78 with 2 decimals becomes -2.78 and -2.789
            // becomes -2.78.
            pIntNumero = (int) ( pIntNumero * lintDecimal );
            // pIntNumero is a float here, so the division keeps the decimals.
            lcNumero = ( pIntNumero / lintDecimal );

            return lcNumero;
        }

    }

    /**
     * Asks the stock web service for the article's figures and shows them in the four stock fields
     * when it finishes.
     */
    private class AsyncExisFuturo3 extends AsyncTask<String, Integer, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(final String... params) {

            request = new SoapObject(MdShared.NAMESPACE,"pleeexiwebservice");
            esperarXsegundos(2);

            request.addProperty("lcUsuario","ADM");
            request.addProperty("liEmpre", pcShEmpresa);
            request.addProperty("liDele", 0);
            request.addProperty("liDeleArt", 0);
            request.addProperty("liEjer", piShEjercicio);
            request.addProperty("lcArticulo", oArticulo.getCodigo());
            request.addProperty("liPre", oArticulo.getPrese());
            request.addProperty("liDeAlma",1);
            request.addProperty("liHaAlma",1);
            request.addProperty("lcAccion","A");
            request.addProperty("lfFeaRecibir",pcFechaRecibir);
            request.addProperty("lfFeaServir",pcFechaServir);

            // SOAP 1.1 envelope without .NET encoding; the result is read from bodyIn.
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = false;
            envelope.bodyIn=true;
            envelope.setOutputSoapObject(request);

            androidHttpTransport = new HttpTransportSE(pcShURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

            androidHttpTransport.debug = false;
            try {

                androidHttpTransport.call(MdShared.SOAP_ACTION+"pleeexiwebservice", envelope);

                //Comprobar tipo de respuesta si es SoapFault....
                if( envelope.bodyIn instanceof SoapFault){

                    String str=((SoapFault) envelope.bodyIn).faultstring;
                    envelope.setAddAdornments(false);

                    pcExi="!!ERR CONNECT!!";
                    pcExiUnd="!!ERR CONNECT!!";
                    pcEXiD="!!ERR CONNECT!!";
                    pcExiDUnd="!!ERR CONNECT!!";
                    pcExiF="!!ERR CONNECT!!";
                    pcExiFUnd="!!ERR CONNECT!!";
                    pcEPDC="!!ERR CONNECT!!";
                    pcUnEPDC="!!ERR CONNECT!!";
                    pcEPDV="!!ERR CONNECT!!";
                    pcUnEPDV="!!ERR CONNECT!!";
                    pcTrasCan="!!ERR CONNECT!!";
                    pcTrasUnd="!!ERR CONNECT!!";
                    pcEDep="!!ERR CONNECT!!";
                    plTiempo=true;

                }
                else {

                    SoapObject resultsRequestSOAP =
                            (SoapObject)envelope.bodyIn;

                    if(resultsRequestSOAP.getClass() == SoapObject.class )
                    {
                        // Response properties are read by position: 1 to 13 map to the fields in
                        // this order, and property 0 is not read.
                        pcExi =resultsRequestSOAP.getProperty(1).toString().trim();
                        pcExiUnd = resultsRequestSOAP.getProperty(2).toString().trim();
                        pcEXiD = resultsRequestSOAP.getProperty(3).toString().trim();
                        pcExiDUnd = resultsRequestSOAP.getProperty(4).toString().trim();
                        pcExiF= resultsRequestSOAP.getProperty(5).toString().trim();
                        pcExiFUnd= resultsRequestSOAP.getProperty(6).toString().trim();
                        pcEPDC= resultsRequestSOAP.getProperty(7).toString().trim();
                        pcUnEPDC= resultsRequestSOAP.getProperty(8).toString().trim();
                        pcEPDV= resultsRequestSOAP.getProperty(9).toString().trim();
                        pcUnEPDV= resultsRequestSOAP.getProperty(10).toString().trim();
                        pcTrasCan= resultsRequestSOAP.getProperty(11).toString().trim();
                        pcTrasUnd= resultsRequestSOAP.getProperty(12).toString().trim();
                        pcEDep= resultsRequestSOAP.getProperty(13).toString().trim();

                        
                    }
                    else {
                        plErrWS=true;
                        pcErrWS="SoapEnvelope Error";
                    }
                }

            } catch (SoapFault e) {
                plErrWS=true;
                pcErrWS=e.getMessage().toString();
                e.printStackTrace();
            } catch (Exception e) {
                // After a SOAP fault body, plTiempo stays true and later exceptions only record
                // the message.
                if(plTiempo==false) {plErrWS = true;
                }
                pcErrWS=String.valueOf(e.getMessage());
                e.printStackTrace();
            }
            // The transport is reset after every call, whether it succeeded or failed.
            androidHttpTransport.reset();
            return null;

        }
        @Override
        protected void onProgressUpdate(final Integer... progreso) {}
        @Override
        protected void onPostExecute(final Void result) {
            lyPulsa.setEnabled(true);

            // Only the available, future, pending-receipt and pending-delivery figures are shown.
            // The rest are fetched but not displayed.
            etExDis.setText(pcEXiD);
            etPedRec.setText(pcEPDC);
            etPedSer.setText(pcEPDV);
            etExFut.setText(pcExiF);

            // All figures are cleared after display so the next request does not show old values.
            pcExi="";
            pcExiUnd="";
            pcEXiD="";
            pcExiDUnd="";
            pcExiF="";
            pcExiFUnd="";
            pcEPDC="";
            pcUnEPDC="";
            pcEPDV="";
            pcUnEPDV="";
            pcTrasCan="";
            pcTrasUnd="";
            pcEDep="";


            // On error the wait dialog is closed, the flag is cleared for the next request, the
            // message is shown and focus is restored.
            if(plErrWS==true){
                DialogExistWS.dismiss();
                plErrWS=false;
                Aviso("(Error Web-Service)"+pcErrWS);
                PonerFoco();
            }

        }
   }

        private boolean plModPre=false;
        private boolean plModDto=false;

    /**
     * Fetches stock figures for oArticulo from the web service off the UI thread. Results are
     * parked in the pcExi… fields and shown by onPostExecute.
     */
    private class AsyncExisFuturo extends AsyncTask<String , Integer,Integer > {

        @Override
        protected Integer doInBackground(String... params) {

            String lcURL,lcNAMESPACE,lcMETHOD_NAME,lcSOAP_ACTION;

            lcURL=pcShURL;
            lcSOAP_ACTION=MdShared.SOAP_ACTION;
            lcMETHOD_NAME="pleeexiwebservice";
            lcNAMESPACE=MdShared.NAMESPACE;

            //cargando info de Web Service
            request = new SoapObject(lcNAMESPACE,lcMETHOD_NAME);
            esperarXsegundos(1);
            request.addProperty("lcUsuario", "ADM"); //el usuario es ADM.
            request.addProperty("liEmpre",pcShEmpresa);
            request.addProperty("liDele",0);
            request.addProperty("liDeleArt",0);
            request.addProperty("liEjer",piShEjercicio);
            request.addProperty("lcArticulo",oArticulo.getCodigo());
            request.addProperty("liPre",oArticulo.getPrese());
            request.addProperty("liDeAlma",1);
            request.addProperty("liHaAlma",1);
            request.addProperty("lcAccion","A");
            request.addProperty("lfFeaRecibir",pcFechaRecibir);
            request.addProperty("lfFeaServir",pcFechaServir);

            envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // Request properties are serialized without .NET-style namespace handling.
            envelope.dotNet = false;
            envelope.bodyIn=true;

            envelope.setOutputSoapObject(request);

            androidHttpTransport = new HttpTransportSE(lcURL);
            // This XML declaration is prepended to every request body.
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

            //Notifica por logcat respuesta y solicitud cuando pones true.

            androidHttpTransport.debug = false;
            try {
                // The SOAP action is the shared action prefix followed by the method name.
                androidHttpTransport.call(lcSOAP_ACTION + lcMETHOD_NAME,
                        envelope);

                // On a SOAP fault every field gets the marker text, so the dialog shows it in
                // place of figures. plTiempo is set to true here.
                if (envelope.bodyIn instanceof SoapFault) {
                    String str= ((SoapFault) envelope.bodyIn).faultstring;
                    envelope.setAddAdornments(false);
                    pcExi="!!ERR CONNECT!!";
                    pcExiUnd="!!ERR CONNECT!!";
                    pcEXiD="!!ERR CONNECT!!";
                    pcExiDUnd="!!ERR CONNECT!!";
                    pcExiF="!!ERR CONNECT!!";
                    pcExiFUnd="!!ERR CONNECT!!";
                    pcEPDC="!!ERR CONNECT!!";
                    pcUnEPDC="!!ERR CONNECT!!";
                    pcEPDV="!!ERR CONNECT!!";
                    pcUnEPDV="!!ERR CONNECT!!";
                    pcTrasCan="!!ERR CONNECT!!";
                    pcTrasUnd="!!ERR CONNECT!!";
                    pcEDep="!!ERR CONNECT!!";

                    plTiempo=true;
                } else {
                    SoapObject result = (SoapObject) envelope.bodyIn;
                    // The 13 values are read by position, starting at index 1 and ending at 13, so
                    // this order must match the server's output order. A response with fewer
                    // properties throws, and that is handled by the generic catch below.
                    if (result.getClass() == SoapObject.class)  {
                        // las propiedades de la respuesta empiezan en el indice 1
                        int po=1;
                       pcExi=result.getProperty(po).toString().trim();po++;
                       pcExiUnd=result.getProperty(po).toString().trim();po++;
                       pcEXiD=result.getProperty(po).toString().trim();po++;
                       pcExiDUnd=result.getProperty(po).toString().trim();po++;
                       pcExiF=result.getProperty(po).toString().trim();po++;
                       pcExiFUnd=result.getProperty(po).toString().trim();po++;
                        pcEPDC=result.getProperty(po).toString().trim();po++;
                        pcUnEPDC=result.getProperty(po).toString().trim();po++;
                        pcEPDV=result.getProperty(po).toString().trim();po++;
                        pcUnEPDV=result.getProperty(po).toString().trim();po++;
                        pcTrasCan=result.getProperty(po).toString().trim();po++;
                        pcTrasUnd=result.getProperty(po).toString().trim();po++;
                        pcEDep=result.getProperty(po).toString().trim();po++;

                    } else {
                        plErrWS=true;
                        pcErrWS="SoapEnvelope Error";
                    }

                }
            } catch (SoapFault e) {
                plErrWS=true;
                pcErrWS= e.getMessage().toString();
                e.printStackTrace();
            } catch (Exception e) {
                // While plTiempo is true, an exception only records the message and no error
                // dialog is raised in onPostExecute.
                if (plTiempo==false) {
                    plErrWS=true;
                }
                pcErrWS= String.valueOf(e.getMessage());
                e.printStackTrace();
            }

            // This runs after both success and failure, because both catches swallow the
            // exception.
            androidHttpTransport.reset();
            return null;
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            int ad = progress[0];
            super.onProgressUpdate(progress);
        }
        /**
         * Runs on the UI thread. Only four of the thirteen values are displayed.
         */
        @Override
        protected void onPostExecute(Integer result) {
            lyPulsa.setEnabled(true);

            etExDis.setText(pcEXiD);
            etPedRec.setText(pcEPDC);
            etPedSer.setText(pcEPDV);
            etExFut.setText(pcExiF);
            btAceptar.setText("Aceptar");

            // The fields are cleared after display so a later run starts from empty strings.
            pcExi="";
            pcExiUnd="";
            pcEXiD="";
            pcExiDUnd="";
            pcExiF="";
            pcExiFUnd="";
            pcEPDC="";
            pcUnEPDC="";
            pcEPDV="";
            pcUnEPDV="";
            pcTrasCan="";
            pcTrasUnd="";
            pcEDep="";

            // DialogExistWS starts as null, so it must have been created before the task can end
            // with plErrWS set.
            if (plErrWS) {
                DialogExistWS.dismiss();
                plErrWS=false;
                Aviso("(Error Web-Service)"+pcErrWS);
                PonerFoco();
            }

        }

    }

    /**
     * Keeps the price and discount fields in step with the coefficient, offer and tariff
     * checkboxes. The offer price wins over the coefficient price, and both win over the tariff
     * price.
     */
    class myCheckBoxChnageClicker implements CheckBox.OnCheckedChangeListener
    {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // All checkbox changes are ignored while plCargandoModi is true.
            if (!plCargandoModi) {

                // The coefficient and offer boxes only rewrite the price while plModPre is false.
                // When it is true, the typed price is kept.
                if (buttonView == chkCoe && !plModPre) {
                    if (!pcOfCla.trim().equals("")) {
                        fxOfe(false, true);    /* quito el click  */
                    }
                    // This branch is taken only when an offer class exists and its box is ticked.
                    // Otherwise only the coefficient state decides.
                    if (!pcOfCla.trim().equals("")&& chkOfe.isChecked() ) {
                        if (chkOfe.isChecked()) {
                            etPrec.setText(fFormataVer(pdOfPreRES, piDeciPre));
                            etDto.setText(fFormataVer(0, piDeciDto));
                            // "%" marks a percentage discount, and any other type is shown as an
                            // amount.
                            if (pcOfTipRES.trim().equals("%")) {
                                btnDto.setText("Dto(%)");
                            } else {
                                btnDto.setText("Dto(I)");
                            }
                            etDto.setText(fFormataVer(pdOfDesRES, piDeciDto));
                        } else if (!pcCECla.trim().equals("") && chkCoe.isChecked()) {
                            etPrec.setText(fFormataVer(pdCoePreRES, piDeciPre));
                            etDto.setText(fFormataVer(0, piDeciDto));
                            if (pcCoeTipRES.trim().equals("%")) {
                                btnDto.setText("Dto(%)");
                            } else {
                                btnDto.setText("Dto(I)");
                            }
                            etDto.setText(fFormataVer(pdCoeDesRES, piDeciDto));
                        } else {
                            etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre));
                            btnDto.setText("Dto(%)");
                            etDto.setText(fFormataVer(0, piDeciDto));
                        }
                        fxMiraCOP();

                    } else {  // puede que no tenga de ofe pero si coe
                        // With the box ticked the coefficient price and discount apply. Unticked,
                        // the tariff price applies with a zero percentage discount.
                        if (isChecked) {
                            etPrec.setText(fFormataVer(pdCoePreRES,piDeciPre));
                            if (!etDto.isEnabled() ) {
                                etDto.setText(fFormataVer(0,piDeciDto));
                            }
                            if (pcCoeTipRES.trim().equals("%")) {
                                btnDto.setText("Dto(%)");
                            } else {
                                btnDto.setText("Dto(I)");
                            }
                            etDto.setText(fFormataVer(pdCoeDesRES,piDeciDto));

                        } else {
                            etPrec.setText(fFormataVer(BuscaTarifa(),piDeciPre));
                            btnDto.setText("Dto(%)");
                            etDto.setText(fFormataVer(0,piDeciDto));
                        }
                        fxMiraCOP();
                    }
                }//fin coe
                // The offer box falls back first to the coefficient, if one exists and is ticked,
                // and then to the tariff.
                if (buttonView == chkOfe && !plModPre) {
                    if (isChecked) {
                        etPrec.setText(fFormataVer(pdOfPreRES, piDeciPre));
                        etDto.setText(fFormataVer(0, piDeciDto));
                        if (pcOfTipRES.trim().equals("%")) {
                            btnDto.setText("Dto(%)");
                        } else {
                            btnDto.setText("Dto(I)");
                        }
                        etDto.setText(fFormataVer(pdOfDesRES, piDeciDto));
                    } else if (!pcCECla.trim().equals("") && chkCoe.isChecked()) {
                        etPrec.setText(fFormataVer(pdCoePreRES, piDeciPre));
                        etDto.setText(fFormataVer(0, piDeciDto));
                        if (pcCoeTipRES.trim().equals("%")) {
                            btnDto.setText("Dto(%)");
                        } else {
                            btnDto.setText("Dto(I)");
                        }
                        etDto.setText(fFormataVer(pdCoeDesRES, piDeciDto));
                    } else {
                        etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre));
                        btnDto.setText("Dto(%)");
                        // On the tariff fallback the discount is zeroed when the field is
                        // disabled, or when plModDto is false. A discount entered while plModDto
                        // is true is kept.
                        if (!etDto.isEnabled()){
                            etDto.setText(fFormataVer(0, piDeciDto));
                        } else if  (!plModDto) {
                            etDto.setText(fFormataVer(0, piDeciDto));
                        }
                    }
                    fxMiraCOP();
                }
                // The chkPre box changes no fields itself. It only re-runs fxMiraCOP.
                if (buttonView == chkPre) {
                    fxMiraCOP();
                }
            }
        }
    }
}
