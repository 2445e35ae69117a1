/*
 * Collects one quantity line for one article in a dialog, either as counts on a chain of packaging
 * levels (storage, bases, logistic, commercial, consumption units, quantity) or, for type "2"
 * articles, as summed weighings with tare and net. The caller sets the public fields before
 * showing it. fxAgru lays out and zeroes the levels, fxCan cascades the first nonzero level down
 * and locks the derived fields, and the key and focus listeners share piFoco, the pcYa* snapshots
 * and the plYaLEAVE* flags to time recalculation and focus moves. ValidaLinea checks the entry,
 * then ValidalineaI fills the Precarga and passes it to mListener.
 */
package quaritix.uti;

import static quaritix.beans.MdShared.isNumerico;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.text.DecimalFormat;
import java.util.Locale;

import quaritix.app.FrmGaleria;
import quaritix.app.FrmInfoArt;
import quaritix.app.R;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorPrecarga;
import quaritix.bbdd.GestorTmpONE;
import quaritix.beans.Almacen;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.Precarga;
import quaritix.beans.TmpONE;

/**
 * Besides answering mListener, it receives barcode results from DialogoEAN through
 * setOnSubmitListener(String, TmpONE, int). Article string getters and the pc* settings are
 * trimmed or cut by position throughout, so they must hold non-null values before onCreateDialog
 * runs.
 */
public class PrecaDialogFragment extends DialogFragment  implements DialogoEAN.onSubmitListener{

  	/**
  	 * Supplies the default grouping codes that NombreAgru falls back to, and the settings string
  	 * whose first character becomes pcParTrasEnv.
  	 */
  	public General oGeneral;
  	/**
  	 * Article being entered: type "2" selects weight mode, and its multiplier and packaging
  	 * factors drive every cascade in fxCan.
  	 */
  	public Articulo oArticulo;
  	/**
  	 * Holds the last row fetched by leeAlmacen; ExiArticulo reads it right after each successful
  	 * call, so it only means something between those two steps.
  	 */
  	private Almacen oAlmacen;
  	/**
  	 * Line being built. A new line gets a fresh Precarga in onCreateDialog; in edit mode the
  	 * caller's object is read by PintaModi and filled in place before it goes back through
  	 * mListener.
  	 */
  	public Precarga oPre;
  	/**
  	 * Barcode read result; when present on a new line it sets plValidadoBoton, and EnviaOjo copies
  	 * its quantity into the weighing field for weight articles.
  	 */
  	public TmpONE oTmpONE ;

	public String pcTipoTRZ;
    /**
     * Settings string read by position: its fourth character at "1" makes the quantity field
     * editable when the multiplier is not 1, so it must have at least four characters.
     */
    public String pcGenFun;
    /**
     * A value of "1" makes PintaDOS paint the gradient background on the top layout.
     */
    public String pcDos;
	public String pcGenEnvases;
	/**
	 * Only the info button uses pcCodArt and piPress; the gallery button takes code and
	 * presentation from oArticulo instead.
	 */
	public String pcCodArt;
	private String pcParTrasEnv;
	public String pcUsuREC;
	public String pcUsuFUN;
	/**
	 * Grouping level "0" to "3" used to split stock and loaded quantities into whole groups and a
	 * remainder; any other value leaves the group size at 0, so no split is done.
	 */
	public String pcAgruDef;
	/**
	 * Letter "U", "C", "B" or "A" naming which level EnviaOjo sets to 1 after a barcode read.
	 */
	public String pcAgruBarras;
	public String pcUsuVAR;
	public String pcUsuNomArt;
	/**
	 * "1" opens an existing line from oPre for editing; any other value starts a new line.
	 */
	public String pcModi;
	public float pdCanAntes;
	public float pdUndAntes;
	/**
	 * Totals already loaded for this article, shown by YaCargado; when both are 0 that row and its
	 * button are hidden.
	 */
	public float pdSumUnd;
	public float pdSumCan;
	/**
	 * Index of the active entry field: 3 storage, 4 bases, 5 logistic, 6 commercial, 7 consumption
	 * units, 8 quantity, 9 lot. EnviaFocoNext, PonerFoco and the minus button read it.
	 */
	private int piFoco;
	/**
	 * Package count left by fxEnvaPeso; fxTar sets it to 0 first and adds the container tare only
	 * when it comes back nonzero.
	 */
	private int piResultado;
	/**
	 * True for type "2" articles: units become whole pieces, the quantity is built from weighings,
	 * and tare and net come into play.
	 */
	private boolean plPeso;
	/**
	 * Set by the caller for a line that comes from a barcode read; EnviaOjo then prefills one
	 * level or the weighing.
	 */
	public boolean plBarras;
	/**
	 * Fixed commercial unit (getUndComF "1"): fxCan keeps the commercial field locked and, when
	 * writing, reset to 0.
	 */
	private boolean plUComFija;
	public boolean plHayImg;
	public boolean plSRCDLin;
	/**
	 * True when the line was saved before: ValidalineaI then sends only quantities and packaging
	 * as "ReGrabar" instead of the full article data as "Grabar".
	 */
	public boolean plYaGrabada;
	/**
	 * Answer of the last AvisoYN, written by its buttons before the blocking loop is released.
	 */
	private boolean plResul;
	/**
	 * Set when a disabled entry field loses focus and cleared by EnviaFocoNext; a focus-loss
	 * callback only moves focus forward while it is set.
	 */
	private boolean plDedo;
	/**
	 * Set by the quantity watcher while index 8 is active; ValidaLinea then recalculates without
	 * writing so the typed quantity survives, and clears it.
	 */
	private boolean plNuevaCan;
	/**
	 * Whether the value being left differs from its snapshot; only a change runs the cascade.
	 */
	private boolean plModCan;
	/**
	 * Set by PulsaENTERCan or PulsaENTERUnd when the next weighing should be keyed into the
	 * quantity field, which keeps focus there instead of moving on.
	 */
	private boolean plEntryCan;
	/**
	 * One flag per level: set once ENTER has handled the field, so the focus loss caused by moving
	 * focus does not run the cascade a second time; cleared on focus gain.
	 */
	private boolean plYaLEAVEAlm;
	private boolean plYaLEAVEBas;
	private boolean plYaLEAVELog;
	private boolean plYaLEAVECom;
	private boolean plYaLEAVEUnd;
	/**
	 * Requested orientation saved before the dialog locked it; onDismiss puts it back.
	 */
	private int piOrientAntes = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	private boolean plYaLEAVECan;
	/**
	 * When true, VerTeclado does not toggle the soft keyboard.
	 */
	public boolean plValidadoBoton;
	
    private LinearLayout lyIni;
    private LinearLayout lyTRZ;
    private LinearLayout lyPeso;
    private LinearLayout lyBorde;
    private LinearLayout lyBorde1;
    
	private TextView lblNomAlm;
	private TextView lblNomBas;
	private TextView lblNomLog;
	private TextView lblNomCom;
	private TextView lblNomUnd;
	private TextView lblNomLote;
	private TextView lblNomCan;
	private TextView lblAlm;
	private TextView lblBas;
	private TextView lblLog;
	private TextView lblCom;
	private TextView lblUnd;
	private TextView lblCan;
	private TextView lblCanTot;
	private TextView lblTara;
	private TextView lblNeto;
	private TextView lblDes;
	private TextView lblRes;
	private TextView lblFoco;
    
	private EditText etAlm;
	private EditText etBas;
	private EditText etLog;
	private EditText etCom;
	private EditText etUnd;
	private EditText etCan;
	private EditText etCanTot;
	private EditText etTara;
	private EditText etNeto;
	private EditText etLote;
	
	/**
	 * Display-only fields: stock (Exi) and already loaded (RR), each as quantity, whole groups and
	 * remainder.
	 */
	private EditText etCanExi;
    private EditText etAgruExi;
    private EditText etRestoExi;
    private EditText etCanRR;
    private EditText etAgruRR;
    private EditText etRestoRR;

	private Button btnOK;
	private Button btnCancelar;
	private Button btnYa;
	private Button btnImg;
	private Button btnResPes;
	private Button btnInfo;
	private Button btnTRZ;
	private Button btnMenos;

	/**
	 * Field text when it gained focus or at the end of the last cascade; comparing against it on
	 * exit decides whether fxCan must run.
	 */
	private String pcYaAlm;
	private String pcYaBas;
	private String pcYaLog;
	private String pcYaCom;
	private String pcYaUnd;

	/**
	 * Size per unit and per quantity set by fxTamC; a pdTamC other than 1 makes fxCan show the
	 * quantity times pdTamC in the measure unit.
	 */
	private float pdTamU;
	private float pdTamC;
	
	/**
	 * pcDes goes to the description label; pcResum follows the code and presentation prefix in the
	 * second label.
	 */
	public String pcDes = "";
	public String pcResum = "";

    /**
     * Decimal places for quantities, used as the fFormataVer pattern index, so values 0 to 6 are
     * meaningful and any other prints whole numbers.
     */
    public int piDeciCan;
    public int piDeciPV;
    public int piDeciDto;
    public int piPress;
    public int piDeciPre;

	/**
	 * Barcode dialog whose result arrives in setOnSubmitListener; it must be assigned before that
	 * callback, which dismisses it.
	 */
	DialogoEAN EANDialogo;
 
	/**
	 * Open database used directly by NombreAgru and ExecuteScalar; of the gestor fields only
	 * gestorALMA is called here, by leeAlmacen.
	 */
	public SQLiteDatabase db;

    public GestorAlmacen gestorALMA;
    public GestorTmpONE gestorONE;
    public GestorPrecarga gestorPRE;
	public GestorAuditoriaGPS gestorAUDIGPS;
 
	/**
	 * Builds a titleless full-screen window with a transparent background, binds the views, wires
	 * buttons and watchers, then branches on pcModi. The layout and cascade helpers touch the
	 * views, so every findViewById happens before them.
	 */
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog;
        dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialogo_recargalineas);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Locks the current orientation; a rotation would recreate the activity and drop the entry
		// state, which lives only in this object's fields.
		piOrientAntes = getActivity().getRequestedOrientation();
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		dialog.show();

		lyIni = (LinearLayout) dialog.findViewById(R.id.lyIni);
		lyTRZ = (LinearLayout) dialog.findViewById(R.id.lyTRZ);

		lblCanTot = (TextView) dialog.findViewById(R.id.textView3);		//HintCantidad.
		lblTara = (TextView) dialog.findViewById(R.id.textView5);		//HintTara.
		lblNeto = (TextView) dialog.findViewById(R.id.textView7);		//HintNeto.
		lyPeso = (LinearLayout) dialog.findViewById(R.id.lyPeso);

		lyBorde = (LinearLayout) dialog.findViewById(R.id.borde);
		lyBorde1 = (LinearLayout) dialog.findViewById(R.id.borde1);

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
		
		// editText1 to editText6 are storage, bases, logistic, commercial, consumption units and
		// quantity, matching piFoco 3 to 8.
		etAlm = (EditText) dialog.findViewById(R.id.editText1);
		etBas = (EditText) dialog.findViewById(R.id.editText2);
		etLog = (EditText) dialog.findViewById(R.id.editText3);
		etCom = (EditText) dialog.findViewById(R.id.editText4);
		etUnd = (EditText) dialog.findViewById(R.id.editText5);
		etCan = (EditText) dialog.findViewById(R.id.editText6);
		
		lblAlm = (TextView) dialog.findViewById(R.id.textView2);
		lblBas = (TextView) dialog.findViewById(R.id.textView4);
		lblLog = (TextView) dialog.findViewById(R.id.textView6);
		lblCom = (TextView) dialog.findViewById(R.id.textView10);
		lblUnd = (TextView) dialog.findViewById(R.id.textView11);
		lblCan = (TextView) dialog.findViewById(R.id.textView12);
		
		etLote = (EditText) dialog.findViewById(R.id.etLote);
		etCanTot = (EditText) dialog.findViewById(R.id.editText11);
		etTara = (EditText) dialog.findViewById(R.id.editText13);
		etNeto = (EditText) dialog.findViewById(R.id.editText12);

		etCanExi = (EditText) dialog.findViewById(R.id.etEx1);
        etAgruExi =(EditText) dialog.findViewById(R.id.etEx2);
        etRestoExi=(EditText) dialog.findViewById(R.id.etEx3);
        etCanRR = (EditText) dialog.findViewById(R.id.etRec1);
        etAgruRR =(EditText) dialog.findViewById(R.id.etRec2);
        etRestoRR=(EditText) dialog.findViewById(R.id.etRec3);

		btnOK = (Button) dialog.findViewById(R.id.btnaceptar);
		btnCancelar = (Button) dialog.findViewById(R.id.btncancelar);
		btnYa = (Button) dialog.findViewById(R.id.btYa);
		btnImg = (Button) dialog.findViewById(R.id.btnImage);
		btnResPes = (Button) dialog.findViewById(R.id.btResPes);
		btnInfo = (Button) dialog.findViewById(R.id.btnInfo);
		btnTRZ = (Button) dialog.findViewById(R.id.btnTRZ);btnTRZ.setVisibility(View.GONE);
		btnMenos = (Button) dialog.findViewById(R.id.btnMenos);
		
		PintaDOS();
		eventosEDIT();
		
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same path as finishing the last field: validation first, and the line is only
				// sent and the dialog closed when CampoMal returns "0".
				ValidaLinea();
			}
		});
		
		btnMenos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Negates the field named by piFoco, e.g. "5" becomes "-5". Package counts and
				 // weight units are negated as integers, consumption units and quantity as
				 // decimals with piDeciCan places; non-numeric text is left alone. The cascade is
				 // not rerun here; it runs when the field is left or the line is validated.
				 switch (piFoco) {
				 	case 3:
				 		if (isNumerico(etAlm.getText().toString().trim(),0)) {
				 			int in=Integer.parseInt(etAlm.getText().toString().trim());
				 			etAlm.setText(fFormataVer(0-in,0));
				 		}
				 		break;
				 	case 4:
				 		if (isNumerico(etBas.getText().toString().trim(),0)) {
				 			int in=Integer.parseInt(etBas.getText().toString().trim());
				 			etBas.setText(fFormataVer(0-in,0));
				 		}
				 		break;
				 	case 5:
				 		if (isNumerico(etLog.getText().toString().trim(),0)) {
				 			int in=Integer.parseInt(etLog.getText().toString().trim());
				 			etLog.setText(fFormataVer(0-in,0));
				 		}
				 		break;
				 	case 6:
				 		if (isNumerico(etCom.getText().toString().trim(),0)) {
				 			int in=Integer.parseInt(etCom.getText().toString().trim());
				 			etCom.setText(fFormataVer(0-in,0));
				 		}
				 		break;
				 	case 7:
				 		if (plPeso) {
				 			if (isNumerico(etUnd.getText().toString().trim(),0)) {
					 			int in=Integer.parseInt(etUnd.getText().toString().trim());
					 			etUnd.setText(fFormataVer(0-in,0));
					 		}
				 		}else {
				 		    if (isNumerico(etUnd.getText().toString().trim(),piDeciCan)) {
				 		        float fl = StringTofloat(etUnd.getText().toString().trim());
				 			    etUnd.setText(PrecaDialogFragment.fFormataVer(0-fl,piDeciCan));
				 		    }
				 		}
				 		break;
				 	case 8:
				 	    if (isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
				 	        float fl = StringTofloat(etCan.getText().toString().trim());
				 		    etCan.setText(PrecaDialogFragment.fFormataVer(0-fl,piDeciCan));
				 	    }
				 	break;
				 }
			}
		});

        btnCancelar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel still hands oPre to the listener; on a new line it is the empty Precarga
                // created below.
                mListener.setOnSubmitListener("Cancelar",oPre);
                dismiss();
            }
        });

        btnResPes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { ResetPESO(); }
        });

		btnImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The gallery gets the article code and presentation; a failure to start it
					// shows as a toast and the dialog stays open.
					Intent intent = new Intent(v.getContext(), FrmGaleria.class);
					Bundle b = new Bundle();
					b.putString("ARTICULOS", oArticulo.getCodigo());
					b.putInt("Presentacion", oArticulo.getPrese());
					intent.putExtras(b);
					startActivity(intent);
				}
				catch(Exception e){ Toast.makeText(v.getContext(),e.getMessage(), Toast.LENGTH_LONG).show(); }
				}
		});

		btnInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), FrmInfoArt.class);
				Bundle b = new Bundle();
				b.putString("ARTICULOS", pcCodArt);
				b.putInt("Presentacion", piPress);
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		// A trailing '#' from the phone keypad becomes a decimal point, e.g. "12#" turns into
		// "12.". setText fires this watcher again, but the text then ends in '.', so it stops
		// after one pass.
		etUnd.addTextChangedListener(new TextWatcher(){
            public void onTextChanged(CharSequence s, int a, int b, int c){            }
            public void beforeTextChanged(CharSequence s, int a, int b, int c){
            }
            public void afterTextChanged(Editable s) {
            	if (etUnd.getText().toString().trim().length() > 0) {
            		if (etUnd.getText().toString().charAt(s.length()-1)=='#'){
            			String x = s.toString().substring(0, s.length()-1) + ".";
            			etUnd.setText(x);
            			etUnd.setSelection(etUnd.length());
            		}
            	}
            }
        });
		
		etCan.addTextChangedListener(new TextWatcher(){
            public void onTextChanged(CharSequence s, int a, int b, int c){            }
            public void beforeTextChanged(CharSequence s, int a, int b, int c){ }
            public void afterTextChanged(Editable s) {
            	// An edit counts as a typed quantity only while index 8 is active; writes by fxCan
            	// while another index is active leave the flag alone.
            	if (piFoco==8) { plNuevaCan=true; }
            	if (etCan.getText().toString().trim().length() > 0) {
            		if (etCan.getText().toString().charAt(s.length()-1)=='#'){
            			String x = s.toString().substring(0, s.length()-1) + ".";
            			etCan.setText(x);
            			etCan.setSelection(etCan.length());
            		}
            	}
            }
        });
		
		// Stock and loaded fields are display only.
		etCanExi.setFocusable(false);etCanExi.setEnabled(false);
        etAgruExi.setFocusable(false);etAgruExi.setEnabled(false);
        etRestoExi.setFocusable(false);etRestoExi.setEnabled(false);
        etCanRR.setFocusable(false);etCanRR.setEnabled(false);
        etAgruRR.setFocusable(false);etAgruRR.setEnabled(false);
        etRestoRR.setFocusable(false);etRestoRR.setEnabled(false);

		// Takes the first character of the general plus settings, so getPlus() must return at
		// least one character.
		pcParTrasEnv = oGeneral.getPlus().substring(0,1);
		if (!pcParTrasEnv.trim().equals("0")) {
			oGeneral.getEnvases().trim().equals("0");
		}

        // The lot field starts disabled and fxAgru hides it, so EnviaFocoNext never stops at index
        // 9.
        lyTRZ.setVisibility(View.GONE);
	    
	    etLote.setEnabled(false);
		
		// On a new line the order matters: PantaArticulo fills the header and stock, fxAgru zeroes
		// and lays out the levels, fxCan(true) decides which fields are editable, and only then
		// can EnviaOjo choose where focus goes.
		if (pcModi.trim().equals("1")){
			PintaModi();
			// 33 is above the last index, so EnviaFocoNext wraps to 3 and focuses the first
			// visible, enabled field.
			piFoco = 33;
			EnviaFocoNext();
		}else {
			oPre = new Precarga();
			PantaArticulo();
			fxAgru();
			fxCan(true);
			// A barcode record marks the line as validated, which stops VerTeclado from forcing
			// the keyboard.
			if (oTmpONE!=null) { plValidadoBoton = true; EnviaOjo(); }else { EnviaOjo(); }
		}

		return dialog;
    }

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The activity may already be detached when the dismissal completes, in which case there
		// is nothing to restore.
		if (getActivity() != null) {
			getActivity().setRequestedOrientation(piOrientAntes);
		}
	}

    /**
     * Wires each entry field with an ENTER key listener and a focus listener. The package levels
     * share one pattern: on focus gain they switch to the phone keypad, record their index, clear
     * their leave flag and snapshot their text; on ENTER or focus loss they compare with the
     * snapshot, run the cascade only on change, set the leave flag, move on and call ValidaLinea
     * when SiFinLinea allows it.
     */
    public void eventosEDIT() {
		
		etAlm.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Only the key release of ENTER counts, so one press does not fire twice; an empty
				// field leaves the event unhandled and focus stays.
				if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					if (!etAlm.getText().toString().trim().equals("")){
						plModCan = true;
						// ENTER on unchanged text, e.g. snapshot "2" and text "2", skips fxCan so
						// the derived fields keep their values.
						if (etAlm.getText().toString().equals(pcYaAlm)) { plModCan=false; }
						if (plModCan)  { fxCan(true); }
						// The leave flag is set before EnviaFocoNext because requesting focus
						// elsewhere fires this field's focus-loss callback, which then sees the
						// flag and does nothing.
						piFoco=3;plYaLEAVEAlm=true;EnviaFocoNext();
						if(SiFinLinea()) { ValidaLinea(); }
						handled = true;
					}
				}
				return handled;
		    }
		});

		etAlm.setOnFocusChangeListener(new OnFocusChangeListener() { 
		    public void onFocusChange(View v, boolean hasFocus) {
		    	// A disabled field only records, through plDedo, that it lost focus; its value is
		    	// derived and is not recalculated from here.
		    	if (etAlm.isEnabled()) {
		    		if(!hasFocus) {
		    			if (!plYaLEAVEAlm) {
		    				plModCan = true;
		    				if (etAlm.getText().toString().equals(pcYaAlm)) { plModCan=false; }
		    				if (plModCan)   { fxCan(true); }
		    				piFoco=3;plYaLEAVEAlm=true;
		    				// Focus is moved on here only while plDedo is set; otherwise the field
		    				// that took focus keeps it.
		    				if (plDedo) { EnviaFocoNext(); }
		    				if(SiFinLinea()) { ValidaLinea(); }
		    			}
		    		}else {
		    			// Each focus gain rearms the exit logic: phone keypad, index 3, leave flag
		    			// cleared and a snapshot of the current text.
		    			etAlm.setRawInputType(InputType.TYPE_CLASS_PHONE);
		    			piFoco=3;plYaLEAVEAlm=false;
		    			lblFoco.setText("(*)Unds. almacenaje");
		    			plModCan = false;
		    			pcYaAlm = etAlm.getText().toString();
		    		}
		    	}else {
		    		if(!hasFocus) { plDedo=true; }
		    	}
		   }
		});
		
		// Bases/layers (index 4) follow the storage field's ENTER logic exactly.
		etBas.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					if (!etBas.getText().toString().trim().equals("")){
						plModCan = true;
						if (etBas.getText().toString().equals(pcYaBas)) { plModCan=false; }
						if (plModCan)  { fxCan(true); }
						piFoco=4;plYaLEAVEBas=true;EnviaFocoNext();
						if(SiFinLinea()) { ValidaLinea(); }
						handled = true;
					}
				}
				return handled;
		    }
		});

		// Same focus handling as storage, with index 4 and its own snapshot.
		etBas.setOnFocusChangeListener(new OnFocusChangeListener() { 
		    public void onFocusChange(View v, boolean hasFocus) {
		    	if (etBas.isEnabled()) {
		    		if(!hasFocus) {
		    			if (!plYaLEAVEBas) {
		    				plModCan = true;
		    				if (etBas.getText().toString().equals(pcYaBas)) { plModCan=false; }
		    				if (plModCan)   { fxCan(true); }
		    				piFoco=4;plYaLEAVEBas =true;
		    				if (plDedo) { EnviaFocoNext(); }
		    				if(SiFinLinea()) { ValidaLinea(); }
		    			}
		    		}else {
						etBas.setRawInputType(InputType.TYPE_CLASS_PHONE);
		    			piFoco=4;plYaLEAVEBas =false;
		    			lblFoco.setText("(*)Bases/Capas");
		    			plModCan = false;
		    			pcYaBas = etBas.getText().toString();
					}
				}else { if(!hasFocus) { plDedo=true; } }
		   }
		});
		
		// Logistic units (index 5), same ENTER logic as storage.
		etLog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					if (!etLog.getText().toString().trim().equals("")){
						plModCan = true;
						if (etLog.getText().toString().equals(pcYaLog)) { plModCan=false; }
						if (plModCan) { fxCan(true); }
						piFoco=5;plYaLEAVELog=true;EnviaFocoNext();
						if(SiFinLinea()) { ValidaLinea(); }
						handled = true;
					}
				}
				return handled;
		    }
		});

		// Same focus handling as storage, with index 5.
		etLog.setOnFocusChangeListener(new OnFocusChangeListener() { 
		    public void onFocusChange(View v, boolean hasFocus) {
		    	if (etLog.isEnabled()) {
		    		if(!hasFocus) {
		    			if (!plYaLEAVELog) {
		    				plModCan = true;
		    				if (etLog.getText().toString().equals(pcYaLog)) { plModCan=false; }
		    				if (plModCan)   { fxCan(true); }
		    				piFoco=5;plYaLEAVELog=true;
		    				if (plDedo) { EnviaFocoNext(); }
		    				if(SiFinLinea()) { ValidaLinea(); }
		    			}
		    		}else {
		    			etLog.setRawInputType(InputType.TYPE_CLASS_PHONE);
		    			piFoco=5;plYaLEAVELog=false;
		    			lblFoco.setText("(*)Unidades log\u00edsticas");
		    			plModCan = false;
		    			pcYaLog = etLog.getText().toString();
		    		}
		    	}else {
		    		if(!hasFocus) { plDedo=true; }
		    	}
		   }
		});
		
		// Commercial units (index 6), same ENTER logic; with a fixed commercial unit fxCan keeps
		// this field locked.
		etCom.setOnKeyListener(new OnKeyListener() {
			@Override public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					if (!etCom.getText().toString().trim().equals("")){
						plModCan = true;
						if (etCom.getText().toString().equals(pcYaCom)) { plModCan=false; }
						if (plModCan)  { fxCan(true); }
						piFoco=6;plYaLEAVECom=true;EnviaFocoNext();
						if(SiFinLinea()) { ValidaLinea(); }
						handled = true;
					}
				}
				return handled;
		    }
		});

		// Same focus handling as storage, with index 6.
		etCom.setOnFocusChangeListener(new OnFocusChangeListener() { 
		    public void onFocusChange(View v, boolean hasFocus) {
		    	if (etCom.isEnabled()) {
		    		if(!hasFocus) {
		    			if (!plYaLEAVECom) {
		    				plModCan = true;
		    				if (etCom.getText().toString().equals(pcYaCom)) { plModCan=false; }
		    				if (plModCan)   { fxCan(true); }
		    				piFoco=6;plYaLEAVECom=true;
		    				if (plDedo) { EnviaFocoNext(); }
		    				if(SiFinLinea()) { ValidaLinea(); }
		    			}
		    		}else {
		    			etCom.setRawInputType(InputType.TYPE_CLASS_PHONE);
		    			piFoco=6;plYaLEAVECom=false;
		    			lblFoco.setText("(*)Unidades comerciales");
		    			plModCan = false;
		    			pcYaCom = etCom.getText().toString();
		    		}
		    	}else {
		    		if(!hasFocus) { plDedo=true; }
		    	}
		   }
		});
		
		// Consumption units differ: the leave flag is set before any work, and PulsaENTERUnd
		// replaces fxCan because in weight mode the units feed the approximate weight rather than
		// the package cascade.
		etUnd.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					if (!etUnd.getText().toString().trim().equals("")){
						plModCan = true;
						plEntryCan = false;
						plYaLEAVEUnd=true;
						if (etUnd.getText().toString().equals(pcYaUnd)) { plModCan=false; }
						if (plModCan)  { PulsaENTERUnd(); }
						piFoco=7;EnviaFocoNext();
						if(SiFinLinea()) { ValidaLinea(); }
						handled = true;
					}
				}
				return handled;
		    }
		});

		etUnd.setOnFocusChangeListener(new OnFocusChangeListener() { 
	    public void onFocusChange(View v, boolean hasFocus) {
	    	if (etUnd.isEnabled()) {
	    		if(!hasFocus) {
	    			// Unlike the package levels, leaving consumption units without ENTER never
	    			// moves focus on, whatever plDedo holds.
	    			if (!plYaLEAVEUnd) {
	    				plModCan = true;
	    				plEntryCan = false;
	    				plYaLEAVEUnd=true;
	    				if (etUnd.getText().toString().equals(pcYaUnd)) { plModCan=false; }
	    				if (plModCan)  { PulsaENTERUnd(); }
	    				piFoco=7;
	    				if(SiFinLinea()) { ValidaLinea(); }
	    			}
	    		}else {
					// Every focus gain takes the snapshot, switches the keypad, claims the unit
					// slot and clears the exit flag.
					plModCan = false;
					pcYaUnd = etUnd.getText().toString();
					if (plPeso) {
						lblFoco.setText("(*)Unidades");
					}else {
						lblFoco.setText("(*)Unidades de consumo");
					}
					etUnd.setRawInputType(InputType.TYPE_CLASS_PHONE);
					piFoco=7;plYaLEAVEUnd=false;
	    		}
	    	}else {
	    		if(!hasFocus) { plDedo=true; }
	    	}
	   }
		});
		
		// ENTER on a non-empty quantity runs PulsaENTERCan. In weight mode a nonzero weighing sets
		// plEntryCan and focus stays here for the next weighing; a zero weighing, or any entry
		// outside weight mode, moves focus on.
		etCan.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER) && !etCan.getText().toString().trim().equals("")) {
					plEntryCan = false;
					PulsaENTERCan();
					piFoco=8;plYaLEAVECan=true;
					if (plEntryCan) { etCan.requestFocus(); } else {  EnviaFocoNext(); if(SiFinLinea()) { ValidaLinea(); } }
					return true;
				}
				// Every other key event, ENTER on an empty field included, marks the quantity as
				// modified and is left to default handling.
				plModCan = true;
				return false;
		    }
		});

		etCan.setOnFocusChangeListener(new OnFocusChangeListener() { 
		    public void onFocusChange(View v, boolean hasFocus) {
		    	if (etCan.isEnabled()) {
		    		if(!hasFocus) {
		    			// Leaving the quantity without ENTER reruns the cascade in write mode.
		    			if (!plYaLEAVECan) { fxCan(true); }
		    		}else {
		    			etCan.setRawInputType(InputType.TYPE_CLASS_PHONE);
		    			// The consumption units text, not the quantity, is snapshotted here into
		    			// pcYaUnd.
		    			piFoco=8;plModCan = false;pcYaUnd = etUnd.getText().toString();plYaLEAVECan=false;
		    			// Weight articles show their measure name in the focus label, e.g. "Kgms"
		    			// for measure 1.
		    			if (oArticulo.getTipArt().trim().equals("2")) { lblFoco.setText("(*)"+fxLabCan(oArticulo.getMed(), false)); }else {lblFoco.setText("(*)Cantidad");}
		    		}
		    	}else {
		    		if(!hasFocus) { plDedo=true; }
		    	}
		   }
		});

		// The lot field's ENTER checks the quantity text and runs the weighing step as the
		// quantity field does, but records index 9.
		etLote.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER) && !etCan.getText().toString().trim().equals("")) {
					plEntryCan = false;
					PulsaENTERCan();
					piFoco=9;
					if (plEntryCan) { etCan.requestFocus(); } else {  EnviaFocoNext(); if(SiFinLinea()) { ValidaLinea(); } }
					return true;
				}
				plModCan = true;
				return false;
		    }
		});

		// The lot field only clears the focus label and records its index; it has no exit logic.
		etLote.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (etLote.isEnabled()) {
					if(hasFocus) {
						piFoco=9;
						lblFoco.setText("");
						plModCan = false;
					}
				}else {
					if(!hasFocus) { plDedo=true; }
				}
			}
		});

	}   //cierre eventos edit

	//** EVENTOS AUXILIARES **//
	
	private void PulsaENTERCan(){
		// Acts only in weight mode: the current weighing is added to the running total, e.g. 3.50
		// plus 1.25 gives 4.75, and the weighing field resets to 0.00. fxTar recomputes tare and
		// net from the new total and fxCan(false) refreshes enabled states without writing. A
		// nonzero weighing reselects the field for the next one; a zero one clears plEntryCan so
		// the caller moves focus on.
		if (plPeso) {
			float fnCanT=0,fnCan=0;
			if (isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) { fnCanT =StringTofloat(etCanTot.getText().toString().trim()); }
			if (isNumerico(etCan.getText().toString().trim(), piDeciCan)) { fnCan =StringTofloat(etCan.getText().toString().trim()); }
			fnCanT = fnCanT + fnCan;
			etCanTot.setText(fFormataVer(fnCanT,piDeciCan));
			etCan.setText(fFormataVer(0, piDeciCan));
			fxTar(true);
			plEntryCan = true;
			fxCan(false);
			if (fnCan==0) { plEntryCan = false; }else { etCan.requestFocus();etCan.selectAll(); }
		}
	}

	/**
	 * Applied when consumption units change. In weight mode whole units times the piece weight
	 * become the weighing and the total is zeroed, e.g. 4 units at 0.25 give 1.00, then fxTar
	 * recalculates tare; without a piece weight nothing is filled. Outside weight mode the cascade
	 * runs only when the text differs from the snapshot.
	 */
	private void PulsaENTERUnd(){
		// Points are turned into commas before the text is written back; StringTofloat accepts
		// either separator when reading it.
		String x =etUnd.getText().toString().trim().replace(".",",");
		etUnd.setText(x);
		plYaLEAVEUnd=true;
		if (plPeso) {
			int fnUnd=0;
			if (isNumerico(etUnd.getText().toString().trim(),piDeciCan)) { fnUnd =StringToInteger(etUnd.getText().toString().trim()); }
			if (oArticulo.getPesAprox() != 0) {
				etCan.setText(fFormataVer(oArticulo.getPesAprox() * fnUnd, piDeciCan));
				etCanTot.setText(fFormataVer(0, piDeciCan));
				fxTar(true);
				plEntryCan = true;
			}
		}else {  if(!etUnd.getText().toString().equals(pcYaUnd)) { fxCan(true); } }
	}
	
	/**
	 * Forces the soft keyboard on the focused view unless the line came validated from a barcode;
	 * with no focused view nothing happens. toggleSoftInputFromWindow toggles, so a second call
	 * hides it again.
	 */
	public void VerTeclado(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	if (!plValidadoBoton) {
			View view = getActivity().getCurrentFocus();
			if (view != null) { imm.toggleSoftInputFromWindow(view.getApplicationWindowToken(),InputMethodManager.SHOW_FORCED, 0); }
		}
	}
	
	//para la ventanas que devuelven informacion
	@Override public void setOnSubmitListener(String argument, TmpONE bd_ONE, int indice) {
		// "LeeBarras" copies the read quantity into the weighing field and runs the weighing step,
		// so in weight mode it is added to the total. The barcode dialog is dismissed whatever the
		// argument.
		if (argument.trim().equals("LeeBarras")) {                                                //resultado de la lectura del codigo de barras
			float fnCan = bd_ONE.getCan();
			etCan.setText(fFormataVer(fnCan, piDeciCan));
			PulsaENTERCan();
		} else {
			if (!argument.trim().equals("Maximo")){
				argument.trim().equals("Cancelar");
			}
		}
		EANDialogo.dismiss();
    }
		
	/**
	 * Resets the form for the current article: all levels to 0, weight mode from the type, fixed
	 * commercial unit from getUndComF, and the visibility and labels of each level. Levels appear
	 * nested, each only when the one below exists: commercial when getUndCom is not 0, then
	 * logistic, storage and bases. No derived values are written; fxCan must follow to set which
	 * fields are editable.
	 */
	private void fxAgru(){
		
		pdTamU=0;pdTamC=0;
		plPeso=false;
		if (oArticulo.getTipArt().trim().equals("2")){ plPeso=true; }
		etCan.setText(fFormataVer(0, piDeciCan));
		etUnd.setText(fFormataVer(0, piDeciCan));
		etAlm.setText(fFormataVer(0, 0));
		etBas.setText(fFormataVer(0, 0));
		etLog.setText(fFormataVer(0, 0));
		etCom.setText(fFormataVer(0, 0));
		if (oArticulo.getUndComF().trim().equals("1")) {
			plUComFija=true;
		}else {
			plUComFija=false;
		}
		
		// Weight units are whole pieces, so the field switches to a plain number keypad.
		if (plPeso) { etUnd.setText(fFormataVer(0, 0)); etUnd.setInputType(InputType.TYPE_CLASS_NUMBER); }
		etCanTot.setText(fFormataVer(0, piDeciCan));
		etTara.setText(fFormataVer(0, piDeciCan));
		etNeto.setText(fFormataVer(0, piDeciCan));
		etCan.setVisibility(View.VISIBLE);
		etUnd.setVisibility(View.VISIBLE);
		lblNomLote.setVisibility(View.GONE);
		etLote.setVisibility(View.GONE);
		btnTRZ.setVisibility(View.GONE);
	
		// In weight mode the total and weighing fields are shown but locked here; fxCan reopens
		// the weighing field at its start because the type is "2".
		if (plPeso) {
			lyPeso.setVisibility(View.VISIBLE);
			lyBorde.setVisibility(View.VISIBLE);
			lyBorde1.setVisibility(View.VISIBLE);
			lblCanTot.setVisibility(View.VISIBLE);
			btnResPes.setVisibility(View.VISIBLE);
			etCanTot.setVisibility(View.VISIBLE);
			etCanTot.setFocusable(false);etCanTot.setEnabled(false);
			etCan.setFocusable(false);etCan.setEnabled(false);
			// Units are only asked for when the article is weighed by piece (getGEsUnd "1").
			if (oArticulo.getGEsUnd().trim().equals("1")) { etUnd.setVisibility(View.VISIBLE); etUnd.setEnabled(true);etUnd.setFocusableInTouchMode(true);etUnd.setFocusable(true);}else { etUnd.setVisibility(View.GONE); }
			// Tare and net are hidden when no packaging code is set or any is "-1", and the total
			// is then labelled with the measure name. Otherwise the total becomes the gross, and
			// tare is editable only if some packaging has its Tav flag at "1".
			if  ((oArticulo.getEAlm().trim().equals("") && oArticulo.getEBas().trim().equals("") && oArticulo.getELog().trim().equals("") && oArticulo.getECom().trim().equals("") && oArticulo.getECsm().trim().equals("") && oArticulo.getEPes().trim().equals("")) ||
					(oArticulo.getEAlm().trim().equals("-1") || oArticulo.getEBas().trim().equals("-1") || oArticulo.getELog().trim().equals("-1") || oArticulo.getECom().trim().equals("-1") || oArticulo.getECsm().trim().equals("-1") || oArticulo.getEPes().trim().equals("-1"))) { 
				lblCanTot.setText(fxLabCan(oArticulo.getMed(), true));
				etTara.setVisibility(View.GONE);
				lblTara.setVisibility(View.GONE);
				etNeto.setVisibility(View.GONE);
				lblNeto.setVisibility(View.GONE);
				etTara.setFocusableInTouchMode(false);etTara.setFocusable(false);etTara.setEnabled(false);
			}else { lblCanTot.setText("BRUTO");
				etTara.setVisibility(View.VISIBLE);
				lblTara.setVisibility(View.VISIBLE);
				etNeto.setVisibility(View.VISIBLE);
				lblNeto.setVisibility(View.VISIBLE);
				if (oArticulo.getEnvAlmTav().trim().equals("1") || oArticulo.getEnvBasTav().trim().equals("1") ||
						oArticulo.getEnvLogTav().trim().equals("1") || oArticulo.getEnvComTav().trim().equals("1") ||
						oArticulo.getEnvCsmTav().trim().equals("1") || oArticulo.getEnvPesTav().trim().equals("1")){ etTara.setFocusableInTouchMode(true);etTara.setFocusable(true);etTara.setEnabled(true);
				}else {
					etTara.setFocusableInTouchMode(false);etTara.setFocusable(false);etTara.setEnabled(false); }
			}
		} 
	
		// The quantity field is editable only with a multiplier other than 1 and the fourth
		// character of pcGenFun at "1"; otherwise the quantity is always derived.
		if ((oArticulo.getMult() != 1) && (pcGenFun.substring(3,4).equals("1"))) { etCan.setFocusableInTouchMode(true); etCan.setFocusable(true); etCan.setEnabled(true);  }else { etCan.setFocusable(false);etCan.setEnabled(false); }
		// The units label shows the multiplier, e.g. "x 6", so the user sees how units turn into
		// quantity.
		if (oArticulo.getMult() != 1) { lblUnd.setText("x " + fFormataVer(oArticulo.getMult(), piDeciCan)); }else { lblUnd.setText(""); }
		if (!plPeso) { etUnd.setVisibility(View.VISIBLE);etUnd.setEnabled(true);etUnd.setFocusableInTouchMode(true);etUnd.setFocusable(true);
		            lblUnd.setVisibility(View.VISIBLE); lblNomUnd.setVisibility(View.VISIBLE); lblNomUnd.setText(NombreAgru(7)); }
		// Weight articles not weighed by piece show no commercial factor, since no units are
		// multiplied out of it.
		if (oArticulo.getUndCom() != 0) { etCom.setVisibility(View.VISIBLE); etCom.setText("0"); lblNomCom.setVisibility(View.VISIBLE);lblNomCom.setText(NombreAgru(6));
										  if (plPeso && oArticulo.getGEsUnd().equals("0")) { lblCom.setVisibility(View.GONE); }else { lblCom.setVisibility(View.VISIBLE); lblCom.setText("x " + fFormataVer(oArticulo.getUndCom(), 0).trim()); }
				if (oArticulo.getUndLog() != 0) { etLog.setVisibility(View.VISIBLE); etLog.setText("0"); lblLog.setVisibility(View.VISIBLE); lblLog.setText("x " + fFormataVer(oArticulo.getUndLog(), 0).trim()); lblNomLog.setVisibility(View.VISIBLE); lblNomLog.setText(NombreAgru(5));
					if (oArticulo.getUndAlm() != 0) { etAlm.setVisibility(View.VISIBLE); etAlm.setText("0"); lblAlm.setVisibility(View.VISIBLE); lblAlm.setText("x " + fFormataVer(oArticulo.getUndAlm(), 0).trim()); lblNomAlm.setVisibility(View.VISIBLE); lblNomAlm.setText(NombreAgru(3));
						// With bases present the storage label switches to the storage-to-bases
						// factor, because the cascade then goes storage, bases, logistic instead
						// of storage straight to logistic.
						if (oArticulo.getLogBase() != 0) { etBas.setVisibility(View.VISIBLE); etBas.setText("0"); lblAlm.setVisibility(View.VISIBLE); lblAlm.setText("x " + fFormataVer(oArticulo.getAlmBase(), 0).trim()); lblBas.setVisibility(View.VISIBLE);	lblBas.setText("x " + fFormataVer(oArticulo.getLogBase(), 0).trim()); lblNomBas.setVisibility(View.VISIBLE); lblNomBas.setText(NombreAgru(4)); }
					}
				}
		}
	
		// The size factors must be current before the quantity label is chosen; a pdTamC of 1
		// shows the measure name, any other value leaves the label for fxCan to fill.
		fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
		if (pdTamC == 1) {  lblCan.setVisibility(View.VISIBLE); lblCan.setText(fxLabCan(oArticulo.getMed(), true)); } else { lblCan.setText(""); }
		lblNomCan.setVisibility(View.VISIBLE); lblNomCan.setText(NombreAgru(8));
		// Hidden levels still get a short default name so the later label comparisons have text.
		if (lblNomAlm.getVisibility()==View.VISIBLE) { lblNomAlm.setText(NombreAgru(3)); }else { lblNomAlm.setText("Und.Alm"); }
		if (lblNomBas.getVisibility()==View.VISIBLE) { lblNomBas.setText(NombreAgru(4)); }else { lblNomBas.setText("Und.Bas"); }
		if (lblNomLog.getVisibility()==View.VISIBLE) { lblNomLog.setText(NombreAgru(5)); }else { lblNomLog.setText("Und.Log"); }
		if (lblNomCom.getVisibility()==View.VISIBLE) { lblNomCom.setText(NombreAgru(6)); }else { lblNomCom.setText("Und.Com"); }
		if (etUnd.getVisibility()==View.VISIBLE) {  lblNomUnd.setVisibility(View.VISIBLE); }
		if (lblNomUnd.getVisibility()==View.VISIBLE) { lblNomUnd.setText(NombreAgru(7)); }else { lblNomUnd.setText("Und.Csm"); }
		if (plPeso) { if (lblNomUnd.getVisibility()==View.VISIBLE) { lblNomUnd.setText(NombreAgru(7)); }else { lblNomUnd.setText("Unidades"); } }
		// Keeps the units and quantity labels from both reading "Unidades" by renaming the units
		// one.
		if (lblNomUnd.getText().toString().equals("Unidades") && lblNomCan.getText().toString().equals("Unidades")) { lblNomUnd.setText("Cantidad"); }
	}

	// Recalcula las agrupaciones en cascada (Alm > Bas > Log > Com > Und > Can) a partir del primer campo con valor
	private void fxCan(boolean LbInput){
		try {
			
			float fnTemp = 0;
			float fnUndI = 0;
			float fnCanAI = 0;
			int inUndI = 0;
						
			// Weight articles always get an editable weighing field, as weighings are keyed there.
			if (oArticulo.getTipArt().trim().equals("2")){ fxCanA("Can");}
			fxCanA("Bas");
			fxCanA("Log");
			// With a fixed commercial unit the commercial level is never an input: it is locked
			// and, in write mode, zeroed before the cascade.
			if (!plUComFija) { fxCanA("Com"); fxCanA("Und");
			}else { fxCanA("Und");fxCanI("Com"); if (LbInput) {etCom.setText("0");}}

	        // Storage drives when shown and nonzero; each zero level hands over to the next one
	        // down.
	        if (etAlm.getVisibility()==View.VISIBLE) {
	            fnTemp = 0;
	            if (isNumerico(etAlm.getText().toString().trim(),0)) { fnTemp =StringTofloat(etAlm.getText().toString()); }
	            if (fnTemp != 0) {
	                float fnAlm = fnTemp;
	                fnTemp = oArticulo.getUndAlm() * fnAlm;
	                // With bases shown the path goes through them, e.g. storage 2, getAlmBase 3
	                // and getLogBase 5 give bases 6 and logistic 30, replacing the getUndAlm
	                // product above.
	                if (etBas.getVisibility()==View.VISIBLE) {
	                    float fnBas = fnAlm * oArticulo.getAlmBase();
	                    fxCanI("Bas");
	                    if (LbInput) { etBas.setText(fFormataVer(fnBas, 0)); }
	                    fnTemp = fnBas * oArticulo.getLogBase();
	                }
	                if (LbInput){ etLog.setText(fFormataVer(fnTemp, 0)); }
	                fxCanI("Log");
	                fnTemp = fnTemp * oArticulo.getUndLog();
	                if (LbInput) { etCom.setText(fFormataVer(fnTemp, 0)); }
	                fxCanI("Com");
	                fnUndI = fnTemp * oArticulo.getUndCom();
	                // Weight mode stops at whole pieces: units are rounded to an integer and, with
	                // a piece weight, quantity is pieces times getPesAprox rounded to piDeciCan,
	                // e.g. 12 pieces at 0.25 give 3.00.
	                if (plPeso) {
	                    fnCanAI = 0;
	                    if (oArticulo.getGEsUnd().trim().equals("1")) {
	                        int z = (int)Redondear(fnUndI, 0);
	                        if (LbInput) { etUnd.setText(fFormataVer(z, 0)); }
	                        if (oArticulo.getPesAprox() != 0) {
	                            fnCanAI = MdShared.Redondea(z * oArticulo.getPesAprox(), piDeciCan);
	                            if (LbInput) { etCan.setText(fFormataVer(fnCanAI, piDeciCan)); }
	                        }
	                    }
	                }else {
	                    if (LbInput){ etUnd.setText(fFormataVer(fnUndI, piDeciCan)); }
	                    fxCanI("Und");
	                    // Outside weight mode quantity is units times the multiplier, e.g. 576
	                    // units by 1 give 576.
	                    fnCanAI = oArticulo.getMult() * fnUndI;
	                    if (LbInput) {
	                        etCan.setText(fFormataVer(fnCanAI, piDeciCan));
	                        // A derived quantity is locked even where it could be typed, so it
	                        // cannot drift from the units.
	                        if ((oArticulo.getMult() != 1) && (pcGenFun.substring(3,4).equals("1"))) { fxCanI("Can"); }
	                    }
	                }
	            }else if (etBas.getVisibility()==View.VISIBLE) {
	                fxCanA("Bas");
	                fnTemp = 0;
	                if (isNumerico(etBas.getText().toString().trim(),0)) { fnTemp =StringTofloat(etBas.getText().toString()); }
	                if (fnTemp == 0) {
	                    fxCanA("Log");
	                    if (isNumerico(etLog.getText().toString().trim(),0)) { fnTemp =StringTofloat(etLog.getText().toString().trim()); }
	                    if (fnTemp == 0) {
	                        if (!plUComFija) { fxCanA("Com"); }else { fxCanA("Und");fxCanI("Com"); }
	                        if (isNumerico(etCom.getText().toString().trim(),0)) { fnTemp =StringTofloat(etCom.getText().toString().trim()); }
	                        // With a fixed commercial unit a commercial count is never the source;
	                        // units drive instead.
	                        if (fnTemp != 0 && !plUComFija) {
	                            fnUndI = fnTemp * oArticulo.getUndCom();
	                            if (plPeso) {
	                                fnCanAI = 0;
	                                if (oArticulo.getGEsUnd().trim().equals("1")) {
	                                    int z = (int)Redondear(fnUndI, 0);
	                                    if (LbInput) { etUnd.setText(fFormataVer(z, 0)); }
	                                    if (oArticulo.getPesAprox() != 0) {
	                                        fnCanAI = MdShared.Redondea(z * oArticulo.getPesAprox(), piDeciCan);
	                                        if (LbInput){  etCan.setText(fFormataVer(fnCanAI, piDeciCan)); }
	                                    }
	                                }
	                            }else {
	                                if (LbInput){ etUnd.setText(fFormataVer(fnUndI, piDeciCan));}
	                                fxCanI("Und");
	                                fnCanAI = oArticulo.getMult() * fnUndI;
	                                if (LbInput){
	                                    etCan.setText(fFormataVer(fnCanAI, piDeciCan));
	                                    if ((oArticulo.getMult() != 1) && (pcGenFun.substring(3,4).equals("1"))) {
	                                        if (fnUndI == 0){ fxCanA("Can"); }else { fxCanI("Can"); }
	                                    }
	                                }
	                            }
	                        }else {
	                            // No package level set: in weight mode the typed pieces give the
	                            // quantity through the piece weight.
	                            if (plPeso) {
	                                fnCanAI = 0;
	                                if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0) {
	                                    if (isNumerico(etUnd.getText().toString().trim(),0)) { inUndI = Integer.parseInt(etUnd.getText().toString().trim()); }
	                                    fnCanAI = MdShared.Redondea(inUndI * oArticulo.getPesAprox(), piDeciCan);
	                                    if (LbInput)  { etCan.setText(fFormataVer(fnCanAI, piDeciCan));}
	                                }
	                            }else {
	                                // Non-weight fallback: units drive, and the quantity is
	                                // reopened when units are 0 so it can be typed.
	                                fxCanA("Und");
	                                fnUndI =0;
	                                if (isNumerico(etUnd.getText().toString().trim(),piDeciCan)) { fnUndI =StringTofloat(etUnd.getText().toString().trim()); }
	                                fnCanAI = oArticulo.getMult() * fnUndI;
	                                if (LbInput) {
	                                    etCan.setText(fFormataVer(fnCanAI, piDeciCan));
	                                    if ((oArticulo.getMult() != 1) && (pcGenFun.substring(3,4).equals("1"))) {
	                                        if (fnUndI == 0){ fxCanA("Can"); }else { fxCanI("Can"); }
	                                    }
	                                }
	                            }
	                        }
	                    }else {
	                        // Logistic nonzero: commercial is logistic times getUndLog, then down
	                        // the chain as usual.
	                        fnTemp = fnTemp * oArticulo.getUndLog();
	                        if (LbInput){ etCom.setText(fFormataVer(fnTemp, 0)); }
	                        fxCanI("Com");
	                        fnUndI = fnTemp * oArticulo.getUndCom();
	                        if (plPeso) {
	                            fnCanAI = 0;
	                            if (oArticulo.getGEsUnd().trim().equals("1")) {
	                                int z = (int)Redondear(fnUndI, 0);
	                                if (LbInput) { etUnd.setText(fFormataVer(z, 0)); }
	                                if (oArticulo.getPesAprox() != 0) {
	                                    fnCanAI = MdShared.Redondea(z * oArticulo.getPesAprox(), piDeciCan);
	                                    if (LbInput) {etCan.setText(fFormataVer(fnCanAI, piDeciCan));}
	                                }
	                            }
	                        }else {
	                            if (LbInput){ etUnd.setText(fFormataVer(fnUndI, piDeciCan));}
	                            fxCanI("Und");
	                            fnCanAI = oArticulo.getMult() * fnUndI;
	                            if (LbInput) {
	                                etCan.setText(fFormataVer(fnCanAI, piDeciCan));
	                                if ((oArticulo.getMult() != 1) && (pcGenFun.substring(3,4).equals("1"))) {
	                                    if (fnUndI == 0){ fxCanA("Can"); }else { fxCanI("Can"); }
	                                }
	                            }
	                        }
	                    }
	                }else {
	                    // Bases nonzero: logistic is bases times getLogBase, e.g. 4 times 5 gives
	                    // 20.
	                    fnTemp = fnTemp * oArticulo.getLogBase();
	                    if (LbInput) { etLog.setText(fFormataVer(fnTemp, 0));}
	                    fxCanI("Log");
	                    fnTemp = fnTemp * oArticulo.getUndLog();
	                    if (LbInput){ etCom.setText(fFormataVer(fnTemp, 0)); }
	                    fxCanI("Com");
	                    fnUndI = fnTemp * oArticulo.getUndCom();
	                    if (plPeso) {
	                        fnCanAI = 0;
	                        if (oArticulo.getGEsUnd().trim().equals("1")) {
	                            int z = (int)Redondear(fnUndI, 0);
	                            if (LbInput) {etUnd.setText(fFormataVer(z, 0)); }
	                            if (oArticulo.getPesAprox() != 0) {
	                                fnCanAI =MdShared.Redondea(z * oArticulo.getPesAprox(), piDeciCan);
	                                if (LbInput) { etCan.setText(fFormataVer(fnCanAI, piDeciCan));}
	                            }
	                        }
	                    }else {
	                        if (LbInput) { etUnd.setText(fFormataVer(fnUndI, piDeciCan)); }
	                        fxCanI("Und");
	                        fnCanAI = oArticulo.getMult() * fnUndI;
	                        if (LbInput) {
	                            etCan.setText(fFormataVer(fnCanAI, piDeciCan));
	                            if ((oArticulo.getMult() != 1) && (pcGenFun.substring(3,4).equals("1"))) {
	                                if (fnUndI == 0){ fxCanA("Can"); }else { fxCanI("Can"); }
	                            }
	                        }
	                    }
	                }
	            }else {
	                // Storage shown but bases absent: logistic is the first candidate below
	                // storage.
	                fxCanA("Log");
	                fnTemp = 0;
	                if (isNumerico(etLog.getText().toString().trim(),0)) { fnTemp =StringTofloat(etLog.getText().toString().trim()); }
	                if (fnTemp == 0) {
	                    if (!plUComFija) { fxCanA("Com"); }else { fxCanA("Und");fxCanI("Com"); }
	                    if (isNumerico(etCom.getText().toString().trim(),0)) { fnTemp =StringTofloat(etCom.getText().toString().trim()); }
	                    if (fnTemp != 0 && !plUComFija) {
	                        fnUndI = fnTemp * oArticulo.getUndCom();
	                        if (plPeso) {
	                            fnCanAI = 0;
	                            if (oArticulo.getGEsUnd().trim().equals("1")) {
	                                int z = (int)Redondear(fnUndI, 0);
	                                if (LbInput) { etUnd.setText(fFormataVer(z, 0)); }
	                                if (oArticulo.getPesAprox() != 0) {
	                                    fnCanAI = MdShared.Redondea(z * oArticulo.getPesAprox(), piDeciCan);
	                                    if (LbInput){  etCan.setText(fFormataVer(fnCanAI, piDeciCan)); }
	                                }
	                            }
	                        }else {
	                            if (LbInput){ etUnd.setText(fFormataVer(fnUndI, piDeciCan));}
	                            fxCanI("Und");
	                            fnCanAI = oArticulo.getMult() * fnUndI;
	                            if (LbInput){
	                                etCan.setText(fFormataVer(fnCanAI, piDeciCan));
	                                if ((oArticulo.getMult() != 1) && (pcGenFun.substring(3,4).equals("1"))) {
	                                    if (fnUndI == 0){ fxCanA("Can"); }else { fxCanI("Can"); }
	                                }
	                            }
	                        }
	                    }else {
	                        if (plPeso) {
	                            fnCanAI = 0;
	                            if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0) {
	                                if (isNumerico(etUnd.getText().toString().trim(),0)) { inUndI = Integer.parseInt(etUnd.getText().toString().trim()); }
	                                fnCanAI = MdShared.Redondea(inUndI * oArticulo.getPesAprox(), piDeciCan);
	                                if (LbInput)  { etCan.setText(fFormataVer(fnCanAI, piDeciCan));}
	                            }
	                        }else {
	                            fxCanA("Und");
	                            fnUndI =0;
	                            if (isNumerico(etUnd.getText().toString().trim(),piDeciCan)) { fnUndI =StringTofloat(etUnd.getText().toString().trim().replace(",", ".")); }
	                            fnCanAI = oArticulo.getMult() * fnUndI;
	                            if (LbInput) {
	                                etCan.setText(fFormataVer(fnCanAI, piDeciCan));
	                                if ((oArticulo.getMult() != 1) && (pcGenFun.substring(3,4).equals("1"))) {
	                                    if (fnUndI == 0){ fxCanA("Can"); }else { fxCanI("Can"); }
	                                }
	                            }
	                        }
	                    }
	                }else {
	                    fnTemp = fnTemp * oArticulo.getUndLog();
	                    if (LbInput){ etCom.setText(fFormataVer(fnTemp, 0)); }
	                    fxCanI("Com");
	                    fnUndI = fnTemp * oArticulo.getUndCom();
	                    if (plPeso) {
	                        fnCanAI = 0;
	                        if (oArticulo.getGEsUnd().trim().equals("1")) {
	                            int z = (int)Redondear(fnUndI, 0);
	                            if (LbInput) { etUnd.setText(fFormataVer(z, 0)); }
	                            if (oArticulo.getPesAprox() != 0) {
	                                fnCanAI = MdShared.Redondea(z * oArticulo.getPesAprox(), piDeciCan);
	                                if (LbInput) {etCan.setText(fFormataVer(fnCanAI, piDeciCan));}
	                            }
	                        }
	                    }else {
	                        if (LbInput){ etUnd.setText(fFormataVer(fnUndI, piDeciCan));}
	                        fxCanI("Und");
	                        fnCanAI = oArticulo.getMult() * fnUndI;
	                        if (LbInput) {
	                            etCan.setText(fFormataVer(fnCanAI, piDeciCan));
	                            if ((oArticulo.getMult() != 1) && (pcGenFun.substring(3,4).equals("1"))) {
	                                if (fnUndI == 0){ fxCanA("Can"); }else { fxCanI("Can"); }
	                            }
	                        }
	                    }
	                }
	            }
	        }else if (etLog.getVisibility()==View.VISIBLE) {
	            fnTemp = 0;
	            if (isNumerico(etLog.getText().toString().trim(),0)) { fnTemp =StringTofloat(etLog.getText().toString().trim()); }
	            if (fnTemp != 0) {
	                fnTemp = fnTemp * oArticulo.getUndLog();
	                if (LbInput) { etCom.setText(fFormataVer(fnTemp, 0)); }
	                fxCanI("Com");
	                fnUndI = fnTemp * oArticulo.getUndCom();
	                if (plPeso) {
	                    fnCanAI = 0;
	                    if (oArticulo.getGEsUnd().trim().equals("1")) {
	                        int z =(int)Redondear(fnUndI, 0);
	                        if (LbInput) { etUnd.setText(fFormataVer(z, 0)); }   
	                        if (oArticulo.getPesAprox() != 0) {
	                            fnCanAI =MdShared.Redondea(z * oArticulo.getPesAprox(), piDeciCan);
	                            if (LbInput) { etCan.setText(fFormataVer(fnCanAI, piDeciCan)); }
	                        }
	                    }
	                }else {
	                    if (LbInput){ etUnd.setText(fFormataVer(fnUndI, piDeciCan));}
	                    fxCanI("Und");
	                    fnCanAI = fnUndI * oArticulo.getMult();
	                    if (LbInput) {
	                        etCan.setText(fFormataVer(fnCanAI, piDeciCan));
	                        if ((oArticulo.getMult() != 1) && (pcGenFun.substring(3,4).equals("1"))) { fxCanI("Can"); }
	                    }
	                }
	            }else {
	                if (!plUComFija) {
	                    fxCanA("Com");	                            
	                }else {
	                    fxCanA("Und");
	                    fxCanI("Com");
	                }
	                fnTemp =0;
	                if (isNumerico(etCom.getText().toString().trim(),0)) { fnTemp =StringTofloat(etCom.getText().toString().trim()); }
	                if (fnTemp != 0 && !plUComFija) {
	                    fnUndI = fnTemp * oArticulo.getUndCom(); 
	                    if (plPeso) {
	                        fnCanAI = 0;
	                        if (oArticulo.getGEsUnd().trim().equals("1")) {
	                            int z =(int)Redondear(fnUndI, 0);
	                            if (LbInput){   etUnd.setText(fFormataVer(z, 0)); }   
	                            if (oArticulo.getPesAprox() != 0) {
	                                fnCanAI =MdShared.Redondea(z * oArticulo.getPesAprox(), piDeciCan);
	                                if (LbInput){	etCan.setText(fFormataVer(fnCanAI, piDeciCan));}
	                            }
	                        }
	                    }else {
	                        if (LbInput){ etUnd.setText(fFormataVer(fnUndI, piDeciCan)); } 
	                        fxCanI("Und"); 
	                        fnCanAI = oArticulo.getMult() * fnUndI;
	                        if (LbInput) {
	                            etCan.setText(fFormataVer(fnCanAI, piDeciCan));
	                            if ((oArticulo.getMult() != 1) && (pcGenFun.substring(3,4).equals("1"))) {
	                                if (fnUndI == 0){ fxCanA("Can"); }else { fxCanI("Can"); }
	                            }
	                        }
	                    }
	                }else {
	                    if (plPeso) {
	                        fnCanAI = 0;
	                        if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0) {
	                            if (isNumerico(etUnd.getText().toString().trim(),0)) { inUndI =Integer.parseInt(etUnd.getText().toString().trim()); }
	                            fnCanAI =MdShared.Redondea(inUndI * oArticulo.getPesAprox(), piDeciCan);
	                            if (LbInput) { etCan.setText(fFormataVer(fnCanAI, piDeciCan)); }
	                        }
	                    }else {
	                    	fxCanA("Und");
	                    	fnUndI =0;
	                    	if (isNumerico(etUnd.getText().toString().trim(),piDeciCan)) { fnUndI =StringTofloat(etUnd.getText().toString().trim()); }
	                        fnCanAI = oArticulo.getMult() * fnUndI;
	                        if (LbInput) {
	                            etCan.setText(fFormataVer(fnCanAI, piDeciCan));
	                            if ((oArticulo.getMult() != 1) && (pcGenFun.substring(3,4).equals("1"))) {
	                                if (fnUndI == 0){ fxCanA("Can"); }else { fxCanI("Can"); }
	                            }
	                        }
	                    }
	                }
	            }
	        }else if (etCom.getVisibility()!=View.VISIBLE) {
	            fxCanA("Und");
	            fnUndI =0;
	            if (isNumerico(etUnd.getText().toString().trim(),piDeciCan) && LbInput) { fnUndI =StringTofloat(etUnd.getText().toString().trim()); }
	            fnCanAI = fnUndI * oArticulo.getMult();
	            if (LbInput && !plPeso) { etCan.setText(fFormataVer(fnCanAI, piDeciCan)); }
	        }else {
	            // Commercial is the top shown level: commercial times getUndCom gives units.
	            fnTemp =0;
	            if (isNumerico(etCom.getText().toString().trim(),0)) { fnTemp =StringTofloat(etCom.getText().toString().trim()); }
	            if (fnTemp != 0) {
	                fnUndI = fnTemp * oArticulo.getUndCom();
	                if (plPeso) {
	                    fnCanAI = 0;
	                    if (oArticulo.getGEsUnd().trim().equals("1")) {
	                        int z =(int)Redondear(fnUndI, 0);
	                        if (LbInput) { etUnd.setText(fFormataVer(z, 0)); }   
	                        if (oArticulo.getPesAprox() != 0) {
	                            fnCanAI =MdShared.Redondea(z * oArticulo.getPesAprox(), piDeciCan);
	                            if (LbInput) { etCan.setText(fFormataVer(fnCanAI, piDeciCan)); }
	                        }
	                    }
	                }else {
	                    if (LbInput) { etUnd.setText(fFormataVer(fnUndI, piDeciCan)); }  
	                    fxCanI("Und"); 
	                    fnCanAI = fnUndI * oArticulo.getMult();
	                    if (LbInput) {
	                        etCan.setText(fFormataVer(fnCanAI, piDeciCan));
	                        if ((oArticulo.getMult() != 1) && (pcGenFun.substring(3,4).equals("1"))) { fxCanI("Can"); }
	                    }
	                }
	            }else {
	                if (plPeso) {
	                    fnCanAI = 0;
	                    if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0) {                                   
	                        if (isNumerico(etUnd.getText().toString().trim(),0)) { inUndI =Integer.parseInt(etUnd.getText().toString().trim()); }
	                        fnCanAI =MdShared.Redondea(inUndI * oArticulo.getPesAprox(), piDeciCan);
	                        if (LbInput) { etCan.setText(fFormataVer(fnCanAI, piDeciCan)); }
	                    }
	                }else {
	                    fxCanA("Und");
	                    fnUndI =0;
	                    if (isNumerico(etUnd.getText().toString().trim(),piDeciCan)) { fnUndI =StringTofloat(etUnd.getText().toString().trim()); }
	                    fnCanAI = oArticulo.getMult() * fnUndI;
	                    if (LbInput){
	                    	etCan.setText(fFormataVer(fnCanAI, piDeciCan)); 
	                    	if ((oArticulo.getMult() != 1) && (pcGenFun.substring(3,4).equals("1"))) { 
	                    		if (fnUndI == 0){ fxCanA("Can"); }else { fxCanI("Can"); }
	                    	}
	                    }
	                }
	            }
	        }

			fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());

			String LcKgms;
			LcKgms="";
			// Shows the quantity in measure units when the size factor is not 1, e.g. quantity 4,
			// pdTamC 3 and measure 1 give "12 Kgms" with 0 decimals; zero quantity or factor 1
			// clears it.
			if ((pdTamC != 1) && (fnCanAI != 0)) { LcKgms = fFormataVer((fnCanAI * pdTamC), piDeciCan).trim() + " " + fxLabCan(oArticulo.getMed().trim(), true);}
			lblCan.setText(LcKgms);

			fxDiCan();

			// Fresh snapshots, so leaving a field unchanged right after a cascade does not
			// recalculate again.
			pcYaAlm = etAlm.getText().toString();
			pcYaBas = etBas.getText().toString();
			pcYaLog = etLog.getText().toString();
			pcYaCom = etCom.getText().toString();
			pcYaUnd = etUnd.getText().toString();

		}catch (Exception e){
			// A failure in the cascade shows as a toast prefixed "fxCan()", and the fields keep
			// whatever was written so far.
			Toast toast = Toast.makeText(this.getActivity(),"fxCan() " + e.getMessage() , Toast.LENGTH_LONG);toast.show();

		}
	}

	/**
	 * Makes the named field editable and focusable; the names are "Bas", "Log", "Com", "Und" and
	 * "Can", any other does nothing, and storage is never toggled here.
	 */
	private void fxCanA(String Tipo) {
		try{
			if(Tipo.trim().equals("Bas")) { etBas.setFocusableInTouchMode(true);etBas.setFocusable(true);etBas.setEnabled(true); }
			if(Tipo.trim().equals("Log")) { etLog.setEnabled(true);etLog.setFocusableInTouchMode(true); etLog.setFocusable(true);}
			if(Tipo.trim().equals("Com")) { etCom.setFocusableInTouchMode(true);etCom.setFocusable(true); etCom.setEnabled(true);}
			if(Tipo.trim().equals("Und")) { etUnd.setFocusableInTouchMode(true); etUnd.setFocusable(true);etUnd.setEnabled(true); }
			if(Tipo.trim().equals("Can")) { etCan.setFocusableInTouchMode(true);etCan.setFocusable(true); etCan.setEnabled(true); }

		}catch (Exception x){
			Toast toast = Toast.makeText(this.getActivity(), x.getMessage(), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Locks the named field, and only if it is enabled now, so repeated calls leave an already
	 * locked field untouched.
	 */
	private void fxCanI(String Tipo) {
		try{
			if(Tipo.trim().equals("Bas")) { if (etBas.isEnabled()) { etBas.setEnabled(false);etBas.setFocusableInTouchMode(false);etBas.setFocusable(false); } }
			if(Tipo.trim().equals("Log")) { if (etLog.isEnabled()) { etLog.setEnabled(false);etLog.setFocusableInTouchMode(false);etLog.setFocusable(false); } }
			if(Tipo.trim().equals("Com")) { if (etCom.isEnabled()) { etCom.setEnabled(false);etCom.setFocusableInTouchMode(false); etCom.setFocusable(false);} }
			if(Tipo.trim().equals("Und")) { if (etUnd.isEnabled()) { etUnd.setEnabled(false);etUnd.setFocusableInTouchMode(false);etUnd.setFocusable(false);} }
			if(Tipo.trim().equals("Can")) { if (etCan.isEnabled()) { etCan.setEnabled(false);etCan.setFocusableInTouchMode(false); etCan.setFocusable(false);} }

		}catch (Exception x){
			Toast toast = Toast.makeText(this.getActivity(), x.getMessage(), Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * Discards all weighings: total and current weighing back to 0, tare and net recomputed, focus
	 * on the weighing field for a new start.
	 */
	private void ResetPESO(){
		etCanTot.setText(fFormataVer(0, piDeciCan));
		etCan.setText(fFormataVer(0, piDeciCan));
		fxTar(true);
		etCan.requestFocus();
	}
	
	/**
	 * Returns the display name of a level, indexes 3 to 7 as in piFoco. The article's grouping
	 * code is used, or the general default when the article's is 0, and the name comes from the
	 * Agrupaciones table, the last matching row winning. With both codes 0 or no row the short
	 * default such as "Und.Alm" stays. Index 8 gives the measure name for weight articles and
	 * "Cantidad" otherwise; other indexes give an empty string.
	 */
	private String NombreAgru(int Indice) {
		String lcCaraUnd="";
		String lcNombre = "";
		int tcAgrupacion=0;
		if (Indice==3) {
			lcNombre = "Und.Alm";
			if (oArticulo.getAgAlm()!=0 || oGeneral.getAgAlm()!=0) {tcAgrupacion = oArticulo.getAgAlm();lcCaraUnd = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+ ((tcAgrupacion == 0) ? oGeneral.getAgAlm(): tcAgrupacion);
		    	Cursor dt = db.rawQuery(lcCaraUnd,null);
		    	if (dt.moveToFirst()){do { lcNombre = dt.getString(0); } while (dt.moveToNext()); } dt.close(); }}
		if (Indice==4) {
			lcNombre = "Und.Bas";
			if (oArticulo.getAgBas()!=0 || oGeneral.getAgBas()!=0) {tcAgrupacion = oArticulo.getAgBas();lcCaraUnd = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+ ((tcAgrupacion == 0) ? oGeneral.getAgBas(): tcAgrupacion);
		    	Cursor dt = db.rawQuery(lcCaraUnd,null);
		    	if (dt.moveToFirst()){do { lcNombre = dt.getString(0); } while (dt.moveToNext()); } dt.close(); }}
		if (Indice==5) {
			lcNombre = "Und.Log";
			if (oArticulo.getAgLog()!=0 || oGeneral.getAgLog()!=0) {tcAgrupacion = oArticulo.getAgLog();lcCaraUnd = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+ ((tcAgrupacion == 0) ? oGeneral.getAgLog(): tcAgrupacion);
		    	Cursor dt = db.rawQuery(lcCaraUnd,null);
		    	if (dt.moveToFirst()){do { lcNombre = dt.getString(0); } while (dt.moveToNext()); } dt.close(); }}
		if (Indice==6) {
			lcNombre = "Und.Com";
			if (oArticulo.getAgCom()!=0 || oGeneral.getAgCom()!=0) {tcAgrupacion = oArticulo.getAgCom();lcCaraUnd = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+ ((tcAgrupacion == 0) ? oGeneral.getAgCom(): tcAgrupacion);
		    	Cursor dt = db.rawQuery(lcCaraUnd,null);
		    	if (dt.moveToFirst()){do { lcNombre = dt.getString(0); } while (dt.moveToNext()); } dt.close(); }}
		if (Indice==7) {
			lcNombre = "Und.Csm";
			if (oArticulo.getAgCsm()!=0 || oGeneral.getAgCsm()!=0) {tcAgrupacion = oArticulo.getAgCsm();lcCaraUnd = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+ ((tcAgrupacion == 0) ? oGeneral.getAgCsm(): tcAgrupacion);
		    	Cursor dt = db.rawQuery(lcCaraUnd,null);
		    	if (dt.moveToFirst()){do { lcNombre = dt.getString(0); } while (dt.moveToNext()); } dt.close(); }}
		if (Indice==8) { if (oArticulo.getTipArt().trim().equals("2")) { lcNombre = fxLabCan(oArticulo.getMed(), false); }else { lcNombre = "Cantidad"; } }
		return lcNombre;
	}

	/**
	 * Effective quantity of the line: the net when tare is shown, the total when it is hidden, or
	 * the quantity field outside weight mode. Non-numeric text counts as 0.
	 */
	private float fxDiCan(){
		float fnCanAI =0;
		if (plPeso) {
			if (etTara.getVisibility()==View.VISIBLE) { if (isNumerico(etNeto.getText().toString().trim(),piDeciCan)) { fnCanAI =StringTofloat(etNeto.getText().toString().trim()); }
			}else {
				if (isNumerico(etCanTot.getText().toString().trim(),piDeciCan)) { fnCanAI =StringTofloat(etCanTot.getText().toString().trim()); }
			}
		}else { if (isNumerico(etCan.getText().toString().trim(),piDeciCan)) { fnCanAI =StringTofloat(etCan.getText().toString().trim()); } }
		return fnCanAI;
	}


	//***FUNCIONES APÑOS***//

	public float Trunca(int r, float num) {
		// Truncates toward zero to r decimal places, e.g. r 2 and 3.456 give 3.45, and r 0 with
		// -2.7 gives -2.
		if (r == 0) {return (int) num;}
		else {
			int mul = 1;
			for (int x = 0; x < r; x++) {mul *= 10;}
			return ((int) (num * mul)) / (float) mul;
		}
	}
	
	/**
	 * Sets pdTamU and pdTamC. The size per unit is lnTamU, or 1 when not positive; the size per
	 * quantity divides it by the multiplier, 0 counting as 1, e.g. size 6 and multiplier 2 give 3.
	 * Weight articles always get 1 and 1.
	 */
	private void fxTamC(String lcT, float lnTamU, float lnMulti, float lnUndCsm){
		pdTamU = lnTamU;
		if (pdTamU <= 0) { pdTamU = 1; }
		if (lnMulti == 0 || lcT.trim().equals("2")) { lnMulti = 1; }
		pdTamC = pdTamU / lnMulti;
		if (pdTamC <= 0) { pdTamC = 1; }
		if(lcT.trim().equals("2")){
	        pdTamU = 1;
	        pdTamC = 1;
	    }
	}
	
	/**
	 * Maps the measure code to its name: lbGr true gives the short form (1 "Kgms", 2 "Ltrs"),
	 * false the long one (2 "Litrs"). Non-numeric codes count as 0, and 0, 6 or any unlisted code
	 * gives "Unds" or "Unidades".
	 */
	private String fxLabCan(String lcM, boolean lbGr) {
	    String lcFoco = "";
	    int in=0;
		if (isNumerico(lcM,0)) { in =Integer.parseInt(lcM.trim()); }
		if(lbGr) {
			switch (in) {
				case 1:
					lcFoco = "Kgms";
					break;
				case 2:
					lcFoco = "Ltrs";
					break;
				case 3:
					lcFoco = "Mtrs";
					break;
				case 4:
					lcFoco = "Mtrs2";
					break;
				case 5:
					lcFoco = "Mtrs3";
					break;
				case 7:
					lcFoco = "Docs";
					break;
				case 8:
					lcFoco = "U100g";
					break;
				case 9:
					lcFoco = "U100ml";
					break;
				case 10:
					lcFoco = "Lvds";
					break;
				case 11:
					lcFoco = "Tnms";
					break;
				default:
					lcFoco = "Unds";
			}
		}else{
			switch (in) {
				case 1:
					lcFoco = "Kgms";
					break;
				case 2:
					lcFoco = "Litrs";
					break;
				case 3:
					lcFoco = "Metrs";
					break;
				case 4:
					lcFoco = "Metrs2";
					break;
				case 5:
					lcFoco = "Metrs3";
					break;
				case 7:
					lcFoco = "Docenas";
					break;
				case 8:
					lcFoco = "Und.100g";
					break;
				case 9:
					lcFoco = "Und.100ml";
					break;
				case 10:
					lcFoco = "Lavados";
					break;
				case 11:
					lcFoco = "Toneladas";
					break;
				default:
					lcFoco = "Unidades";
			}
		}
	    	
	    return lcFoco;
	}
	
	
	private boolean SiFinLinea(){
		boolean lbRet=false;
		if (pcUsuFUN.substring(8,9).trim().equals("1")) {
			
		}
		return lbRet;
	}
	
	/**
	 * Works out how many weight containers a net weight needs and their tare, returning the tare
	 * and leaving the count in piResultado. Type "B" steps the count until count times (lnTaraNor
	 * plus lnVarTaraNor) reaches the net; type "N" rounds net divided by lnVarTaraNor away from
	 * zero. Other types, or "N" with lnVarTaraNor 0 or less, return 0 and pass lnCant through as
	 * the count.
	 */
	private float fxEnvaPeso(String lcTipo, float lnTaraNor, float lnVarTaraNor, float lnPesoNeto, int lnCant) {
	    float lnTaraEnv=0;
	    int in =1;
	    // Example: lnTaraNor 0.2, lnVarTaraNor 0.8 and net 2.5 give steps of 1.0 and limits 1.0,
	    // 2.0, 3.0, so 3 containers and tare 0.6. A net below one tare gives 1 container whose
	    // tare is the net itself; no net gives 0.
	    if (lcTipo.trim().equals("B")) {
	        lnCant =0;
	        if (lnPesoNeto > 0) {
	            if (lnPesoNeto >= lnTaraNor) {
	                float lnPaso = lnTaraNor + lnVarTaraNor;
	                float lnLimite = lnPaso;
	                while (lnPaso > 0 && lnLimite < lnPesoNeto) {
	                	in+=1;
	                	lnLimite = in * lnPaso;
	                }
	                lnTaraEnv = in * lnTaraNor;
	                lnCant = in;
	            }else {
	                lnTaraEnv = lnPesoNeto;
	                lnCant =1;
	            }
	        }
	    }
	    
	    // Example: net 2.5 with lnVarTaraNor 1 gives 2.5, rounded up to 3 containers; -2.5 gives
	    // -3.
	    if (lcTipo.trim().equals("N") && lnVarTaraNor > 0) {
	        float lnDivision = lnPesoNeto/lnVarTaraNor;
	        lnCant = (int)lnDivision;
	        if (lnDivision != lnCant) {
	        	if (lnDivision > lnCant) {
	        		lnCant++;
	        	}else {
	        		lnCant--;
	        	}
	        }
	        lnTaraEnv = lnCant * lnTaraNor;
	    }
	    
	    piResultado = lnCant;
	    return lnTaraEnv;
	}
	
	/**
	 * Recomputes tare and net of the weighing. For each packaging level with a code and a nonzero
	 * count, packages are the count divided by the per-package capacity rounded up (capacity 0
	 * counts as 1), and their tare is added, e.g. commercial 5 with capacity 2 is 3 packages, 0.45
	 * at 0.15 each. The container level is then sized on the total minus that tare, and net is
	 * total minus tare.
	 */
	private void fxTar(boolean write){
        float fnTempC=0,fnTara=0,fnNeto=0;
        float lnCanEnv=0;
        int lnContenido=0,lnCantidad=0;

        int SiuTamanyo= 0;
        boolean lbBandaCode;
        lbBandaCode = false;

	    // Tare counts as typed by the user when its field is focusable and shown; computed tare
	    // then replaces it only when write is true.
	    if ((etTara.isFocusable()) && (etTara.getVisibility()!=View.GONE)) {SiuTamanyo =1;}else {SiuTamanyo =0; }

	    // The storage level starts the sum from 0; the later levels add to it.
	    if (!oArticulo.getEAlm().trim().equals("")) {
	    	lnCantidad=0;
	        if (isNumerico(etAlm.getText().toString().trim(),0)) { lnCantidad = Integer.parseInt(etAlm.getText().toString().trim()); }
	        if (lnCantidad != 0) {
	            lnCanEnv = oArticulo.getCanEAlm();
	            if (lnCanEnv == 0) { lnCanEnv = 1; }
	            if (lnCanEnv == 1) { lnContenido = lnCantidad; }else {
	                if (lnCantidad % lnCanEnv  == 0) {
	                	lnContenido = (int) (lnCantidad / lnCanEnv );
	                }else {
						int a = (int) (lnCantidad / lnCanEnv);
	                	lnContenido = a + 1;
	                }
	            }
	            if (lnContenido != 0) {
	                fnTara =0;
	            	if (SiuTamanyo ==0 || (SiuTamanyo ==1 && (write) || lbBandaCode)) {
	            		fnTara = MdShared.Redondea(oArticulo.getEnvAlmTar() * lnContenido, piDeciCan)+fnTara;
	                }
	            	lbBandaCode = false;
	            }else {
	            	if (isNumerico(etTara.getText().toString().trim(),0)) { fnTara =StringTofloat(etTara.getText().toString().trim()); }else { fnTara = 0; }
	            }
	        }
	    }
	    
	    if (!oArticulo.getEBas().trim().equals("")) {
	    	lnCantidad=0;
	        if (isNumerico(etBas.getText().toString().trim(),0)) { lnCantidad = Integer.parseInt(etBas.getText().toString().trim()); }
	        if (lnCantidad != 0) {
	            lnCanEnv = oArticulo.getCanEBas();
	            if (lnCanEnv == 0) { lnCanEnv = 1; }
	            if (lnCanEnv == 1) { lnContenido = lnCantidad; }else {
	                if (lnCantidad % lnCanEnv  == 0) {
	                	lnContenido = (int) (lnCantidad / lnCanEnv);
	                }else {
	                	lnContenido = (int) (lnCantidad / lnCanEnv) + 1;
	                }
	            }
	            if (lnContenido != 0) {
	            	if (SiuTamanyo ==0 || (SiuTamanyo ==1 && (write))) {
	            		fnTara = MdShared.Redondea(oArticulo.getEnvBasTar() * lnContenido, piDeciCan) + fnTara;
	                }
	            }else {
	            	if (isNumerico(etTara.getText().toString().trim(),0)) { fnTara =StringTofloat(etTara.getText().toString().trim()); }else { fnTara = 0; }
	            }
	        }
	    }
	    
	    if (!oArticulo.getELog().trim().equals("")) {
	    	lnCantidad=0;
	        if (isNumerico(etLog.getText().toString().trim(),0)) { lnCantidad = Integer.parseInt(etLog.getText().toString().trim()); }
	        if (lnCantidad != 0) {
	            lnCanEnv = oArticulo.getCanELog();
	            if (lnCanEnv == 0) { lnCanEnv = 1; }
	            if (lnCanEnv == 1) { lnContenido = lnCantidad; }else {
	                if (lnCantidad % lnCanEnv  == 0) {
	                	lnContenido = (int) (lnCantidad / lnCanEnv);
	                }else {
	                	lnContenido = (int) (lnCantidad / lnCanEnv) + 1;
	                }
	            }
	            if (lnContenido != 0) {
	            	if (SiuTamanyo ==0 || (SiuTamanyo ==1 && (write))) {
	            		fnTara = MdShared.Redondea(oArticulo.getEnvLogTar() * lnContenido, piDeciCan) + fnTara;
	                }
	            }else {
	            	if (isNumerico(etTara.getText().toString().trim(),0)) { fnTara =StringTofloat(etTara.getText().toString().trim()); }else { fnTara = 0; }
	            }
	        }
	    }
	    
	    if (!oArticulo.getECom().trim().equals("")) {
	        lnCantidad = 0;
	        if (isNumerico(etCom.getText().toString().trim(),0)) { lnCantidad = Integer.parseInt(etCom.getText().toString().trim()); }
	        if (lnCantidad  != 0) {
	            lnCanEnv = oArticulo.getCanECom();
	            if (lnCanEnv == 0) { lnCanEnv = 1; }
	            if (lnCanEnv == 1) { lnContenido = lnCantidad; }else {
	                if (lnCantidad % lnCanEnv  == 0) {
	                	lnContenido = (int) (lnCantidad / lnCanEnv);
	                }else {
	                	lnContenido = (int) (lnCantidad / lnCanEnv) + 1;
	                }
	            }
	            if (lnContenido != 0) {
	            	if (SiuTamanyo ==0 || (SiuTamanyo ==1 && (write))) {
	            		fnTara = MdShared.Redondea(oArticulo.getEnvComTar() * lnContenido, piDeciCan) + fnTara;
	                }
	            }else {
	            	if (isNumerico(etTara.getText().toString().trim(),0)) { fnTara =StringTofloat(etTara.getText().toString().trim()); }else { fnTara = 0; }
	            }
	        }
	    }
	    
	    // Consumption units count as whole pieces in weight mode and are truncated from decimals
	    // otherwise, e.g. 2.7 counts as 2.
	    if (!oArticulo.getECsm().trim().equals("")) {
	        lnCantidad = 0;

	        if (plPeso) {
	        	if (isNumerico(etUnd.getText().toString().trim(),0)) { lnCantidad = Integer.parseInt(etUnd.getText().toString().trim()); }
	        }else {
	        	if (isNumerico(etUnd.getText().toString().trim(),piDeciCan)) { lnCantidad =(int) StringTofloat(etUnd.getText().toString().trim()); }
	        }
	        if (lnCantidad  != 0) {
	            lnCanEnv = oArticulo.getCanECSm();
	            if (lnCanEnv == 0) { lnCanEnv = 1; }
	            if (lnCanEnv == 1) { lnContenido = lnCantidad; }else {
	                if (lnCantidad % lnCanEnv  == 0) {
	                	lnContenido = (int) (lnCantidad / lnCanEnv);
	                }else {
	                	lnContenido = (int) (lnCantidad / lnCanEnv) + 1;
	                }
	            }
	            if (lnContenido != 0) {
	            	if (SiuTamanyo ==0 || (SiuTamanyo ==1 && (write))) {
	            		fnTara = MdShared.Redondea(oArticulo.getEnvCsmTar() * lnContenido, piDeciCan) + fnTara;
	                }
	            }else {
	            	if (isNumerico(etTara.getText().toString().trim(),0)) { fnTara =StringTofloat(etTara.getText().toString().trim()); }else { fnTara = 0; }
	            }
	        }
	    }
	    
	    // The container level is sized on what is left after the package tare, e.g. total 10.00
	    // minus 0.45 leaves 9.55 to spread over containers.
	    if (!oArticulo.getEPes().trim().equals("")) {
	    	float ffPesoBoni;
	    	float ffCanEnv;
	    	if (isNumerico(etCanTot.getText().toString().trim(),0)) { fnTempC =StringTofloat(etCanTot.getText().toString().trim()); }
	    	ffPesoBoni = fnTempC - fnTara ;
			piResultado = 0;
			ffCanEnv = fxEnvaPeso("B", oArticulo.getEnvPesTar(), oArticulo.getCanEPes(), ffPesoBoni, lnContenido);
            if (piResultado  != 0) {
            	if (((SiuTamanyo ==0) || ((SiuTamanyo ==1) && (write)))) {
            		fnTara = fnTara + ffCanEnv;
                }else {
	            	if (isNumerico(etTara.getText().toString().trim(),0)) { fnTara =StringTofloat(etTara.getText().toString().trim()); }else { fnTara = 0; }
	            }
            }
	    }
	    
	    // Net is total minus the final tare, e.g. 10.00 minus 1.05 gives 8.95; it goes negative
	    // when tare exceeds the total.
	    if (isNumerico(etCanTot.getText().toString().trim(),0)) { fnTempC =StringTofloat(etCanTot.getText().toString().trim()); }
	    fnNeto = fnTempC - fnTara;
	    
	    etTara.setText(fFormataVer(fnTara, piDeciCan));
	    etNeto.setText(fFormataVer(fnNeto, piDeciCan));

	}
	
	/**
	 * Returns "0" when the entry can be saved, otherwise a code: "4" storage, "5" bases, "6"
	 * logistic, "7" commercial, "3" units, "9" quantity not numeric or beyond 999999.99 either
	 * way, "9A" zero quantity, "13" out-of-tolerance weight refused. The format checks run in
	 * order and each overwrites the previous code, so with storage and quantity both bad the
	 * answer is "9".
	 */
	private String CampoMal(){

        String lcRetorno ="0";
        int ffCantidad=0;
        
        if (!isNumerico(etAlm.getText().toString().trim(),0)) { lcRetorno ="4"; }
        if (!isNumerico(etBas.getText().toString().trim(),0)) { lcRetorno ="5"; }
        if (!isNumerico(etLog.getText().toString().trim(),0)) { lcRetorno ="6"; }
        if (!isNumerico(etCom.getText().toString().trim(),0)) { lcRetorno ="7"; }
        
		if (plPeso) {
		    if (!isNumerico(etUnd.getText().toString().trim(),0)) { lcRetorno ="3"; }else { ffCantidad = StringToInteger(etUnd.getText().toString().trim()); }
		}else {
		    if (!isNumerico(etUnd.getText().toString().trim(),piDeciCan)) { lcRetorno ="3"; }
		}

		if (!isNumerico(etCan.getText().toString().trim(),piDeciCan)) { lcRetorno ="9"; }
        if ((lcRetorno.equals("0")) && (plPeso)) {
        	float fnDiCan=0;
        	fnDiCan=fxDiCan();
        	
			// Pieces weighed with a tolerance are checked: expected weight is pieces times piece
			// weight, plus or minus tol percent rounded to 2 decimals. Example: 10 pieces at 0.5
			// with 10 give 4.5 to 5.5; a net of 5.8 asks the user and "No" yields "13". A zero
			// piece weight, count or net skips the check.
			if ((oArticulo.getGEsUnd().trim().equals("1")) && (oArticulo.getTol() != 0)) {
			    if (isNumerico(etUnd.getText().toString().trim(),piDeciCan)) { ffCantidad = StringToInteger(etUnd.getText().toString().trim()); }
			    if ((oArticulo.getPesAprox() != 0)  && (ffCantidad != 0) && (fnDiCan != 0)) {
			        float lnMax = (oArticulo.getPesAprox() * ffCantidad) + MdShared.Redondea(((oArticulo.getPesAprox() * ffCantidad) * oArticulo.getTol()/ 100), 2);
			        float lnMin = (oArticulo.getPesAprox() * ffCantidad) - MdShared.Redondea(((oArticulo.getPesAprox() * ffCantidad) * oArticulo.getTol() / 100), 2);
			        if ((fnDiCan > lnMax) || (fnDiCan < lnMin)) {AvisoYN("Cantidad fuera de tolerancia.Max." + fFormataVer(lnMax, 2), "(Min." + fFormataVer(lnMin, 2) + ")         ¿Desea continuar?", this.getActivity());
				    	if (plResul==true) { lcRetorno = "0"; }else { lcRetorno = "13"; } }
			    }
			}
		}
		
		// The quantity tested is the net or total in weight mode, and the quantity field
		// otherwise.
		if (lcRetorno.equals("0")) {
            float fnDiCan=0;
            fnDiCan=fxDiCan();
            if (plPeso) {
            	if  (fnDiCan < -999999.99 || fnDiCan > 999999.99) { lcRetorno = "9";
                }else {
                	if (fnDiCan == 0) { lcRetorno= "9A"; }
                }
            }else {
            	float fnTemp=0;
            	if (isNumerico(etCan.getText().toString().trim(),piDeciCan)) {  fnTemp = StringTofloat(etCan.getText().toString().trim());
            	    if (fnTemp < -999999.99 || fnTemp > 999999.99) { lcRetorno = "9";
                    }else { if (fnTemp == 0) { lcRetorno = "9A"; } }
                }else { lcRetorno = "9"; }
            }
		}
		
		return lcRetorno;
	}
	
	/**
	 * Brings the derived fields up to date, runs CampoMal, then either reports the field error
	 * with focus on that field or goes on to ValidalineaI. A quantity typed by the user (index 8
	 * active or plNuevaCan) is kept by running the cascade in read mode; write mode would
	 * recompute it, e.g. units 2 with multiplier 3 would turn a typed 7 back into 6.
	 */
	private void ValidaLinea(){
		
		if ((piFoco != 8) && (plNuevaCan==false)) {
			fxCan(true);
		}else {
			fxCan(false);
		}
		plNuevaCan=false;
		
		String Texto = "0";
		String pcRetorno;
		
		Texto = CampoMal();
		pcRetorno = Texto.trim();
		
		// Aviso returns at once, so these focus requests run immediately, and PonerFoco sends
		// focus back to the field of piFoco once the message is accepted.
		if (pcRetorno.trim().equals("3")) { if (plPeso) { Aviso("Error unidades"); }else { Aviso("Error unidades consumo"); } etUnd.requestFocus(); }
		if (pcRetorno.trim().equals("4")) { Aviso("Error unidades almacenaje");  etAlm.requestFocus();	}
		if (pcRetorno.trim().equals("5")) { Aviso("Error unidades bases/capas");  etBas.requestFocus(); }
		if (pcRetorno.trim().equals("6")) { Aviso("Error unidades logísticas"); etLog.requestFocus(); }
		if (pcRetorno.trim().equals("7")) { Aviso("Error unidades comerciales"); etCom.requestFocus(); }
		// Quantity errors send focus through EnviaOjo, to the weighing or to the first editable
		// field.
		if (pcRetorno.trim().equals("9")) { Aviso("Error cantidad"); EnviaOjo(); }
		if (pcRetorno.trim().equals("9A")) { Aviso("Cantidad no puede ser cero");  EnviaOjo(); }
		
		if (pcRetorno.trim().equals("12")) {  }
		if (pcRetorno.trim().equals("13")) { EnviaOjo(); }
		if (pcRetorno.trim().equals("14")) { Aviso("Linea negativa en devolución"); etCan.requestFocus(); }
		if (pcRetorno.trim().equals("15")) { Aviso("Linea negativa no permitida"); etCan.requestFocus();  }
		if (pcRetorno.trim().equals("16")) {Aviso("Falta lote de articulo"); etCan.requestFocus(); }
		if (pcRetorno.trim().equals("17")) {  Aviso("Falta fecha caducidad");  etCan.requestFocus(); }
		if (pcRetorno.trim().equals("18")) { Aviso("Falta fecha consumo");  etCan.requestFocus();}
		if (pcRetorno.trim().equals("19")) { Aviso("Falta fecha Envasado");  etCan.requestFocus();}
		if (pcRetorno.trim().equals("20")) {  Aviso("Falta fecha Fabricacion");   etCan.requestFocus();}
		if (pcRetorno.trim().equals("21")) { Aviso("Cantidad Trazabilidad no coincide");   etCan.requestFocus();}
		
		if (pcRetorno.trim().equals("0")) { ValidalineaI(); }
		
	}
	
	/**
	 * Reads every shown level (hidden ones count 0), the quantity and tare, copies them with the
	 * article's factors and packaging into oPre, hands it to mListener and closes the dialog. Any
	 * exception shows a toast and leaves the dialog open.
	 */
	private void ValidalineaI(){ 
		
		String lcQUIBruVen;
		
		int liUndCsm=0;
		float lnUndAlm=0;
		float lnUndBas=0;
		float lnUndLog=0;
		float lnUndCom=0;
		float lnUndCsm=0;
		float lnCantidad=0;
		
		float lnTara = 0;
		
		float lnCanEAlm=0;
		float lnCanEBas=0;
		float lnCanELog=0;
		float lnCanECom=0;
		float lnCanECSm=0;
		float lnCanEPes=0;
		
		try {

		// Units are whole pieces in weight mode and go to dUnidades; otherwise they are decimals
		// and go to dCANCsm, so one of the two stays 0.
		if(plPeso){
			if ((etUnd.getVisibility()== View.VISIBLE) && isNumerico(etUnd.getText().toString().trim(), 0)) {
				liUndCsm = Integer.parseInt(etUnd.getText().toString().trim());
			}
		}else{
			if ((etUnd.getVisibility()== View.VISIBLE) && isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
				lnUndCsm = StringTofloat(etUnd.getText().toString().trim());
			}
		}

        if (etAlm.getVisibility()== View.VISIBLE) {
            if (isNumerico(etAlm.getText().toString().trim(),0)) { lnUndAlm = StringTofloat(etAlm.getText().toString().trim()); } else { lnUndAlm = 0; }
        }else { lnUndAlm = 0; }
        
        if (etBas.getVisibility()== View.VISIBLE) {
            if (isNumerico(etBas.getText().toString().trim(),0)) { lnUndBas = StringTofloat(etBas.getText().toString().trim()); }else { lnUndBas = 0; }
        }else { lnUndBas = 0; }
        
        if (etLog.getVisibility()== View.VISIBLE) {
            if (isNumerico(etLog.getText().toString().trim(),0)) { lnUndLog = StringTofloat(etLog.getText().toString().trim()); }else { lnUndLog = 0; }
        }else { lnUndLog = 0; }
        
        if (etCom.getVisibility()== View.VISIBLE) {
            if (isNumerico(etCom.getText().toString().trim(),0)) { lnUndCom = StringTofloat(etCom.getText().toString().trim()); }else { lnUndCom = 0; }
        }else { lnUndCom = 0; }

		// Weight quantity is the total when tare is hidden, with tare 0, else the net with the
		// shown tare, e.g. total 10.00 and tare 1.05 save quantity 8.95 and tare 1.05.
		if(plPeso){
			if (isNumerico(etCan.getText().toString().trim(), piDeciCan)) { lnCantidad = StringTofloat(etCan.getText().toString().trim()); } else { lnCantidad = 0; }
			if (etTara.getVisibility()== View.GONE) {
				if (isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) { lnCantidad = StringTofloat(etCanTot.getText().toString().trim()); }
				lnTara = 0;
			}else {
				if (isNumerico(etNeto.getText().toString().trim(),piDeciCan)) { lnCantidad = StringTofloat(etNeto.getText().toString().trim()); }
				if (isNumerico(etTara.getText().toString().trim(),piDeciCan)) { lnTara = StringTofloat(etTara.getText().toString().trim()); }else { lnTara = 0; }
			}
		} else {
			if (isNumerico(etCan.getText().toString().trim(), piDeciCan)) { lnCantidad = StringTofloat(etCan.getText().toString().trim()); } else { lnCantidad = 0; }
			lnTara = 0;
		}
		
		if (!oGeneral.getEnvases().trim().equals("0")){
	        pcParTrasEnv.trim().equals("0");
		}

		// Package capacities of 0 or less are saved as 1, matching how fxTar counts packages.
		lnCanEAlm=oArticulo.getCanEAlm();
		lnCanEBas=oArticulo.getCanEBas();
		lnCanELog=oArticulo.getCanELog();
		lnCanECom=oArticulo.getCanECom();
		lnCanECSm=oArticulo.getCanECSm();
		lnCanEPes=oArticulo.getCanEPes();
		if (lnCanEAlm <= 0.0) { lnCanEAlm = 1; }
		if (lnCanEBas <= 0.0) { lnCanEBas = 1; }
		if (lnCanELog <= 0.0) { lnCanELog = 1; }
		if (lnCanECom <= 0.0) { lnCanECom = 1; }
		if (lnCanECSm <= 0.0) { lnCanECSm = 1; }
		if (lnCanEPes <= 0.0) { lnCanEPes = 1; }

		if (!plYaGrabada){
			if (pcUsuNomArt.trim().equals("1")){ lcQUIBruVen = oArticulo.getRes();
			}else { lcQUIBruVen = oArticulo.getDes(); }
			if (lcQUIBruVen.trim().equals("")) { lcQUIBruVen = oArticulo.getDes(); }

			// The measure defaults to 6 when the article's code is not numeric.
			int fiMedArt= 6;
			if (isNumerico(oArticulo.getMed().trim(),0)) { fiMedArt =Integer.parseInt(oArticulo.getMed().trim()); }
			fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());

			oPre.setcArti(oArticulo.getCodigo());
			oPre.setiPress(oArticulo.getPrese());
			oPre.setcSiUnid(oArticulo.getGEsUnd());
			oPre.setdUndCan(oArticulo.getPesAprox());
			oPre.setdUndTol(oArticulo.getTol());
			oPre.setiMedida(fiMedArt);
			oPre.setdTamU(0);
			oPre.setdTamC(0);
			oPre.setdMulti(oArticulo.getMult());
			oPre.setdUCom(oArticulo.getUndCom());
			oPre.setdULog(oArticulo.getUndLog());
			oPre.setdULoB(oArticulo.getLogBase());
			oPre.setdCalB(oArticulo.getAlmBase());
			oPre.setdUAlm(oArticulo.getUndAlm());

			oPre.setdUnidades(liUndCsm);
			oPre.setdCANAlm(lnUndAlm);
			oPre.setdCANBas(lnUndBas);
			oPre.setdCANLog(lnUndLog);
			oPre.setdCANCom(lnUndCom);
			oPre.setdCANCsm(lnUndCsm);
			oPre.setdCantidad(lnCantidad);

			oPre.setdTara(lnTara);
			oPre.setcSiEnv("0");

			oPre.setcEnvAlmCod(oArticulo.getEAlm());
			oPre.setiEnvAlmPrs(oArticulo.getPreEAlm());
			oPre.setdEnvAlmCan(lnCanEAlm);

			oPre.setcEnvBasCod(oArticulo.getEBas());
			oPre.setiEnvBasPrs(oArticulo.getPreEBas());
			oPre.setdEnvBasCan(lnCanEBas);

			oPre.setcEnvLogCod(oArticulo.getELog());
			oPre.setiEnvLogPrs(oArticulo.getPreELog());
			oPre.setdEnvLogCan(lnCanELog);

			oPre.setcEnvComCod(oArticulo.getECom());
			oPre.setiEnvComPrs(oArticulo.getPreECom());
			oPre.setdEnvComCan(lnCanECom);

			oPre.setcEnvCsmCod(oArticulo.getECsm());
			oPre.setiEnvCsmPrs(oArticulo.getPreECsm());
			oPre.setdEnvCsmCan(lnCanECSm);

			oPre.setcEnvPesCod(oArticulo.getEPes());
			oPre.setiEnvPesPrs(oArticulo.getPreEPes());
			oPre.setdEnvPesCan(lnCanEPes);

			oPre.setcTipoArt(oArticulo.getTipArt());
			// New line: full article data plus quantities, announced as "Grabar".
			mListener.setOnSubmitListener("Grabar",oPre);
		}else {

			// Saved line: the article data already on oPre is kept, and only quantities, tare and
			// packaging are refreshed and sent as "ReGrabar".
			fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());

			oPre.setdUnidades(liUndCsm);
			oPre.setdCANAlm(lnUndAlm);
			oPre.setdCANBas(lnUndBas);
			oPre.setdCANLog(lnUndLog);
			oPre.setdCANCom(lnUndCom);
			oPre.setdCANCsm(lnUndCsm);
			oPre.setdCantidad(lnCantidad);

			oPre.setdTara(lnTara);
			oPre.setcSiEnv("0");

			oPre.setcEnvAlmCod(oArticulo.getEAlm());
			oPre.setiEnvAlmPrs(oArticulo.getPreEAlm());
			oPre.setdEnvAlmCan(lnCanEAlm);

			oPre.setcEnvBasCod(oArticulo.getEBas());
			oPre.setiEnvBasPrs(oArticulo.getPreEBas());
			oPre.setdEnvBasCan(lnCanEBas);

			oPre.setcEnvLogCod(oArticulo.getELog());
			oPre.setiEnvLogPrs(oArticulo.getPreELog());
			oPre.setdEnvLogCan(lnCanELog);

			oPre.setcEnvComCod(oArticulo.getECom());
			oPre.setiEnvComPrs(oArticulo.getPreECom());
			oPre.setdEnvComCan(lnCanECom);

			oPre.setcEnvCsmCod(oArticulo.getECsm());
			oPre.setiEnvCsmPrs(oArticulo.getPreECsm());
			oPre.setdEnvCsmCan(lnCanECSm);

			oPre.setcEnvPesCod(oArticulo.getEPes());
			oPre.setiEnvPesPrs(oArticulo.getPreEPes());
			oPre.setdEnvPesCan(lnCanEPes);

			mListener.setOnSubmitListener("ReGrabar",oPre);
		}

		// The dialog closes only after the listener returns, so an exception from the listener
		// ends in the toast below with the dialog still open.
		dismiss(); 
		
		}catch (Exception x){
			Toast toast = Toast.makeText(this.getActivity(), x.getMessage(), Toast.LENGTH_LONG);
			toast.show(); 
		}
	}
	
	/**
	 * Places the initial focus. Weight articles read by barcode get the read quantity in the
	 * weighing field and focus there. Other barcode reads set 1 at the level named by pcAgruBarras
	 * ("U" units, "C" commercial, "B" logistic, "A" storage, when shown), run the cascade and
	 * focus that field. Without a barcode, or when the named level is hidden, focus goes to the
	 * first shown, enabled field from storage down to quantity.
	 */
	private void EnviaOjo() {
		boolean Salir = false;
		int lnFoco =0;

		if (oArticulo.getTipArt().trim().equals("2")){
			if (plBarras) {
				// A missing or zero read quantity leaves the weighing field as it was.
				if (oTmpONE !=null) { if (oTmpONE.getCan()!=0)  { etCan.setText(fFormataVer(oTmpONE.getCan(), piDeciCan)); } }
				etCan.requestFocus();
				Salir = true;
			}
     	}else {
	        if (plBarras) {
	            if (pcAgruBarras.trim().equals("U")) {
	            	if (etUnd.getVisibility()== View.VISIBLE) {
	            		etUnd.setText(fFormataVer(1, piDeciCan));lnFoco=1;
	            	}
	            }
	            if (pcAgruBarras.trim().equals("C")) {
	            	if (etCom.getVisibility()== View.VISIBLE) {
	            		etCom.setText(fFormataVer(1, 0));lnFoco=2;
	            	}
	            }
	            if (pcAgruBarras.trim().equals("B")) {
	            	if (etLog.getVisibility()== View.VISIBLE) {
	            		etLog.setText(fFormataVer(1, 0));lnFoco=3;
	            	}
	            }
	            if (pcAgruBarras.trim().equals("A")) {
	            	if (etAlm.getVisibility()== View.VISIBLE) {
	            		etAlm.setText(fFormataVer(1, 0));lnFoco=4;
	            	}
	            }
	            // The cascade runs even when the named level was hidden, refreshing the enabled
	            // states.
	            fxCan(true);
	        }
     	}
        if (lnFoco !=0) {
		    if (lnFoco ==1) { etUnd.requestFocus(); }
		    if (lnFoco ==2) { etCom.requestFocus(); }
		    if (lnFoco ==3) { etLog.requestFocus(); }
		    if (lnFoco ==4) { etAlm.requestFocus(); }
        }else { if (!Salir){
        	// Fallback order is storage, bases, logistic, commercial, units, quantity; a hidden or
        	// locked field is passed over.
        	if ((etAlm.getVisibility()== View.VISIBLE) && (etAlm.isEnabled())) {
        		etAlm.requestFocus();
        	}else { if ((etBas.getVisibility()== View.VISIBLE) && (etBas.isEnabled())) {
        		etBas.requestFocus();
        	}else { if ((etLog.getVisibility()== View.VISIBLE) && (etLog.isEnabled())) {
        		etLog.requestFocus();
        	}else { if ((etCom.getVisibility()== View.VISIBLE) && (etCom.isEnabled())) {
        		etCom.requestFocus();
        	}else { if ((etUnd.getVisibility()== View.VISIBLE) && (etUnd.isEnabled())) {
        		etUnd.requestFocus();
        	}else {if ((etCan.getVisibility()== View.VISIBLE) && (etCan.isEnabled())) {
        		etCan.requestFocus();
        	}}}}}}
        }
        }
	}

	/**
	 * Moves focus to the next shown, enabled field after piFoco and updates piFoco. Example: from
	 * storage (3) with bases hidden and logistic shown, 4 is passed over and logistic (5) gets
	 * focus. With piFoco 2 or lower no search runs and the quantity field gets focus. plDedo is
	 * cleared on every call.
	 */
	private void EnviaFocoNext() {
		boolean LbSalir=false;
		int lnAnt = piFoco;
		plDedo =false;
		while ((lnAnt >2) && (LbSalir==false)) {
			lnAnt =lnAnt +1;
			// Indexes run 3 to 10; past 10 the search restarts at storage, so from quantity (8),
			// with the lot field unavailable, the next stop is the first editable level.
			if (lnAnt > 10) {lnAnt = 3;}
			if ((etAlm.getVisibility()== View.VISIBLE) && (etAlm.isEnabled()) && (lnAnt ==3)) {
				piFoco=3;
				etAlm.requestFocus();
				LbSalir=true;
			}else if ((etBas.getVisibility()== View.VISIBLE) && (etBas.isEnabled()) && (lnAnt ==4)) {
				piFoco=4;
				etBas.requestFocus();
				LbSalir=true;
			}else if ((etLog.getVisibility()== View.VISIBLE) && (etLog.isEnabled()) && (lnAnt ==5)) {
				piFoco=5;
				etLog.requestFocus();
				LbSalir=true;
			}else if ((etCom.getVisibility()== View.VISIBLE) && (etCom.isEnabled()) && (lnAnt ==6)) {
				piFoco=6;
				etCom.requestFocus();
				LbSalir=true;
			}else if ((etUnd.getVisibility()== View.VISIBLE) && (etUnd.isEnabled()) && (lnAnt ==7)) {
				piFoco=7;
				etUnd.requestFocus();
				LbSalir=true;
			}else {
				if ((etCan.getVisibility()== View.VISIBLE) && (etCan.isEnabled()) && (lnAnt ==8)) {
					piFoco=8;
					etCan.requestFocus();
					LbSalir=true;
				}
				
				if ((etLote.getVisibility()== View.VISIBLE) && (etLote.isEnabled()) && (lnAnt ==9)) {
					piFoco=9;
					etLote.requestFocus();
					LbSalir=true;
				}
			}
		}
		if (LbSalir==false) { etCan.requestFocus(); }
	}
	
	/**
	 * Returns focus to the field of piFoco; index 9 or any unknown index falls back to the
	 * quantity field. Aviso calls it when its message is accepted.
	 */
	private void PonerFoco(){
		switch(piFoco)
		{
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
		default:
			etCan.requestFocus();
			break;
		}
	}
	
	/**
	 * Loads the stock row for article, presentation and lot flag into oAlmacen and reports whether
	 * one was found; an exception becomes a toast and false.
	 */
	private boolean leeAlmacen(String lcCodigo, int liPress, String ccLote){
		try {
			oAlmacen = gestorALMA.leeAlmacen(lcCodigo, liPress, ccLote);
			return (oAlmacen != null);
		} catch (Exception e) { Toast.makeText(this.getActivity(), e.getMessage(), Toast.LENGTH_LONG).show(); return false; }
	}

	/**
	 * Shows what is already loaded for the article from pdSumCan and pdSumUnd, hiding the row and
	 * its button when both are 0. Weight articles show the units total; others split the quantity
	 * into whole groups of the pcAgruDef size and a remainder.
	 */
	private void YaCargado(String pcArti, int pnPresen, String pTipoArt){

		float fnSumCan = pdSumCan;
		float fnSumUnd = pdSumUnd;

		if (fnSumCan == 0 && fnSumUnd == 0) {
			btnYa.setVisibility(View.GONE);
			etCanRR.setVisibility(View.GONE);
			etAgruRR.setVisibility(View.GONE);
			etRestoRR.setVisibility(View.GONE);
		} else {
			btnYa.setVisibility(View.VISIBLE);
			etCanRR.setVisibility(View.VISIBLE);
			etAgruRR.setVisibility(View.VISIBLE);
			etRestoRR.setVisibility(View.VISIBLE);
			etCanRR.setText(fFormataVer(fnSumCan, piDeciCan));

			if (pTipoArt.trim().equals("2")) {
				etRestoRR.setVisibility(View.GONE);
				etAgruRR.setText(fFormataVer(fnSumUnd, 0));
			} else {

				float fnUnidAgru=0f;
				float fnRestoAgru=0f;
				float fnTamano =0f;

				// Group size in quantity terms: "0" one multiplier, "1" a commercial unit, "2" a
				// logistic unit, "3" a storage unit; e.g. multiplier 1, getUndCom 12 and "1" give
				// 12.
				if (pcAgruDef.trim().equals("0")){fnTamano = oArticulo.getMult();}
				if (pcAgruDef.trim().equals("1")){fnTamano = oArticulo.getMult() * oArticulo.getUndCom();}
				if (pcAgruDef.trim().equals("2")){fnTamano = oArticulo.getMult() * oArticulo.getUndCom() * oArticulo.getUndLog();}
				if (pcAgruDef.trim().equals("3")){fnTamano = oArticulo.getMult() * oArticulo.getUndCom() * oArticulo.getUndLog() * oArticulo.getUndAlm();}

				if (fnTamano != 0) {
					boolean lbNeg=false;
					// The split runs on the absolute value and the sign is put back on both parts,
					// e.g. 30 with size 12 gives 2 groups and 6, and -30 gives -2 and -6.
					if (fnSumCan<0) {lbNeg = true;fnSumCan=0-fnSumCan; }

					fnUnidAgru = Trunca(0, (fnSumCan/fnTamano));
					fnRestoAgru = fnSumCan - (fnTamano * fnUnidAgru);

					if (lbNeg) {fnRestoAgru =0-fnRestoAgru; fnUnidAgru = 0-fnUnidAgru; }
				}else{
					fnRestoAgru =0;
				}
				etAgruRR.setText(fFormataVer(fnUnidAgru, 0));
				etRestoRR.setVisibility(View.VISIBLE);
				etRestoRR.setText(fFormataVer(fnRestoAgru, 0));
			}
		}
	}

	/**
	 * Order matters: fxAgru zeroes and lays out the fields, and fxCan(false) sets which are
	 * enabled. Only then are the saved values written, without recalculating. Weight articles get
	 * the saved quantity as net, its tare back and their sum as total (the net alone when tare is
	 * hidden, as the save then takes the total), with quantity at 0 for new weighings.
	 */
	private void PintaModi(){

		fxAgru();
		PantaArticulo();
		fxCan(false);
		if (oArticulo.getTipArt().trim().equals("2")) {
			// Weight lines restore only logistic and commercial counts; storage and bases keep the
			// zeros from fxAgru, and units come back only for lines weighed by piece.
			if (etLog.getVisibility()== View.VISIBLE) { etLog.setText(fFormataVer(oPre.getdCANLog(), 0)); }
			if (etCom.getVisibility()== View.VISIBLE) { etCom.setText(fFormataVer(oPre.getdCANCom(), 0));  }

			if (oPre.getcSiUnid().trim().equals("1")){
				etUnd.setText(fFormataVer(oPre.getdUnidades(), 0));
			}
			
			etNeto.setText(fFormataVer(oPre.getdCantidad(), piDeciCan));
			etTara.setText(fFormataVer(oPre.getdTara(), piDeciCan));
			etCanTot.setText(fFormataVer(oPre.getdCantidad() + (etTara.getVisibility() == View.GONE ? 0 : oPre.getdTara()), piDeciCan));
			etCan.setText(fFormataVer(0.00f, piDeciCan));
			
		}else {
			etAlm.setText(fFormataVer(oPre.getdCANAlm(), 0));
			etBas.setText(fFormataVer(oPre.getdCANBas(), 0));
			etLog.setText(fFormataVer(oPre.getdCANLog(), 0));
			etCom.setText(fFormataVer(oPre.getdCANCom(), 0));
			etUnd.setText(fFormataVer(oPre.getdCANCsm(), piDeciCan));
			etCan.setText(fFormataVer(oPre.getdCantidad(), piDeciCan));
		}

	}
	
	/**
	 * Fills the header and both stock rows. The second label reads the code and presentation in
	 * brackets, the presentation padded to three digits, followed by pcResum, e.g. code "A1" and
	 * presentation 5 give "(A1/005) ".
	 */
	private void PantaArticulo(){
		String pnArticulo = oArticulo.getCodigo();
		int pnPresen = oArticulo.getPrese();
		String pcTipoArt = oArticulo.getTipArt();

		String ccArtDesc= "("+oArticulo.getCodigo().trim()+"/"+String.format(Locale.getDefault(),"%03d",oArticulo.getPrese())+") ";

		this.lblDes.setText(pcDes);
		ccArtDesc = ccArtDesc + pcResum;
		this.lblRes.setText(ccArtDesc); 
		
		// The image button is only ever shown here, never hidden.
		if (plHayImg) { btnImg.setVisibility(View.VISIBLE); }
		
		if ((!plYaGrabada || plSRCDLin) && (oArticulo.getTipArt().trim().equals("4"))) {
		    pcGenEnvases.trim().equals("0");
		}
		
		ExiArticulo(pnArticulo, pnPresen, pcTipoArt);
		YaCargado(pnArticulo, pnPresen, pcTipoArt);
			
	}

	/**
	 * Shows current stock as the sum of the rows for lot flags "0" and "1", each added only when
	 * found. Weight articles show the units total; others split the quantity into groups of the
	 * pcAgruDef size and a remainder, as YaCargado does.
	 */
	private void ExiArticulo(String pnArticulo, int pnPresen, String pcTipoArt) {

		float fnCanEx =0;
		float fnUndEx =0;

		if (leeAlmacen(pnArticulo, pnPresen, "0")){
			fnCanEx = fnCanEx + oAlmacen.getdCan();
			fnUndEx =fnUndEx  + oAlmacen.getdUnd();
		}

		if (leeAlmacen(pnArticulo, pnPresen, "1")){
			fnCanEx = fnCanEx + oAlmacen.getdCan();
			fnUndEx =fnUndEx  + oAlmacen.getdUnd();
		}

		etCanExi.setText(fFormataVer(fnCanEx, piDeciCan));

		if (pcTipoArt.trim().equals("2")) {
			etRestoExi.setVisibility(View.GONE);
			etAgruExi.setText(fFormataVer(fnUndEx, 0));
		} else {

			float fnUnidAgru=0f;
			float fnRestoAgru=0f;
			float fnTamano =0f;

			if (pcAgruDef.trim().equals("0")){fnTamano = oArticulo.getMult();}
			if (pcAgruDef.trim().equals("1")){fnTamano = oArticulo.getMult() * oArticulo.getUndCom();}
			if (pcAgruDef.trim().equals("2")){fnTamano = oArticulo.getMult() * oArticulo.getUndCom() * oArticulo.getUndLog();}
			if (pcAgruDef.trim().equals("3")){fnTamano = oArticulo.getMult() * oArticulo.getUndCom() * oArticulo.getUndLog() * oArticulo.getUndAlm();}

			if (fnTamano != 0) {
				boolean lbNeg=false;
				if (fnCanEx<0) {lbNeg = true;fnCanEx=0-fnCanEx; }

				fnUnidAgru = Trunca(0, (fnCanEx/fnTamano));
				fnRestoAgru = fnCanEx - (fnTamano * fnUnidAgru);

				if (lbNeg) {fnRestoAgru =0-fnRestoAgru; fnUnidAgru = 0-fnUnidAgru; }
			}else{
				fnRestoAgru =0;
			}
			etAgruExi.setText(fFormataVer(fnUnidAgru, 0));
			etRestoExi.setVisibility(View.VISIBLE);
			etRestoExi.setText(fFormataVer(fnRestoAgru, 0));
		}
	}
	
	// Dialogo Si/No bloqueante: el Handler lanza una excepcion para salir del Looper.loop()
	public boolean AvisoYN(String titulo,String cad,Context context) {
	        // Returns the button's answer: each button stores plResul before posting its message,
	        // so the value is set by the time the loop is left. Looper.loop keeps dispatching this
	        // thread's queue meanwhile, which is how the dialog's clicks reach the buttons. The
	        // Handler binds to the calling thread's looper, so the call needs a thread that has
	        // one, such as the main thread.
	        final Handler handler = new Handler(new Handler.Callback() {

	            @Override
	            public boolean handleMessage(Message msg) {
	                throw new RuntimeException();
	            }
	        });

	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setTitle(titulo);
	        builder.setMessage(cad);
	        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                plResul=true;
	                handler.sendMessage(handler.obtainMessage());
	            }
	        });
	        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                plResul=false;
	                handler.sendMessage(handler.obtainMessage());
	            }
	        });

	        builder.show();

	        try{Looper.loop();}
	        catch(RuntimeException e2){}
	        
	   return plResul;	    
	}

	/**
	 * Shows a message that can only be closed with its button; the call returns at once, and
	 * accepting it puts focus back on the field of piFoco.
	 */
	public void Aviso(String titulo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Teradroid (Madinsa)");
		builder.setMessage(titulo);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id){
				dialog.cancel();
				dialog.dismiss();
				PonerFoco();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Formats with 0 to 6 decimals chosen by piTipoVer, any other value giving none, with no
	 * grouping and the default locale's decimal separator, e.g. 1.234 with 2 gives "1.23" or
	 * "1,23". DecimalFormat rounds half to even, so 2.5 with 0 gives "2". StringTofloat accepts
	 * both separators when reading back.
	 */
	private static String fFormataVer(float dgConVer, int piTipoVer) {
        String FormatoNumero ="";
        switch (piTipoVer)
        {
        case 0:
            FormatoNumero ="#####0";
            break;
        case 1:
            FormatoNumero ="#####0.0";
            break;
        case 2:
            FormatoNumero ="#####0.00";
            break;
        case 3:
            FormatoNumero ="#####0.000";
            break;
        case 4:
            FormatoNumero ="#####0.0000";
            break;
        case 5:
            FormatoNumero ="#####0.00000";
            break;
        case 6:
            FormatoNumero ="#####0.000000";
            break;
        default:
            FormatoNumero ="#####0";
            break;
        }
        return new DecimalFormat(FormatoNumero).format(dgConVer);
    }
	
	/**
	 * Rounds half up through Math.round; the callers here pass 0 decimal places, where the factor
	 * is 1, e.g. 11.6 gives 12 and 2.5 gives 3.
	 */
	private static float Redondear(float valueToRound, int numberOfDecimalPlaces) {
        int multiplicationFactor = (int)Math.pow(10, numberOfDecimalPlaces);
        return Math.round(valueToRound * multiplicationFactor) / multiplicationFactor;
	}

	/**
	 * Arguments sent: "Grabar" for a new line, "ReGrabar" for a saved one, "Cancelar" from the
	 * cancel button; oPre carries the line in every case.
	 */
	public interface onSubmitListener {
		public void setOnSubmitListener(String argument,Precarga oPre);
	}

	/**
	 * Must be set before the dialog is shown, since cancel and save call it directly.
	 */
	public onSubmitListener mListener;
	
	/**
	 * Parses with either decimal separator by turning commas into points; unparsable text gives 0.
	 */
	private float StringTofloat(String text)
	{
		try
		{
			return Float.parseFloat(text.trim().replace(",", "."));            
		}
		catch (NumberFormatException nfe)
		{
			return 0;
		}
	}
	
	/**
	 * Parses a whole number; text with a decimal separator, or anything else unparsable, gives 0,
	 * e.g. "12" gives 12 and "12,5" gives 0.
	 */
	private int StringToInteger(String text)
	{
		try
		{
			return Integer.parseInt(text.trim().replace(",", "."));            
		}
		catch (NumberFormatException nfe)
		{
			return 0;
		}
	}

	/**
	 * Counts the rows a query returns rather than reading a value; an error while stepping the
	 * cursor gives -1, while an error in the query itself reaches the caller.
	 */
	public int ExecuteScalar(String strSQL){
		Cursor Datos = db.rawQuery(strSQL, null);
		try {
			int lnRetorno = 0;
			if (Datos.moveToFirst()){
				do {
					lnRetorno = lnRetorno + 1;
				} while(Datos.moveToNext());
			}
			Datos.close();
			return lnRetorno;
		}catch (Exception e){Datos.close();return -1;}
	}

	/**
	 * Switches the top layout to the gradient drawable when pcDos is "1"; otherwise the background
	 * is left as the layout defines it.
	 */
	private void PintaDOS() { if (pcDos.trim().equals("1")) { lyIni.setBackground(getResources().getDrawable(R.drawable.degradado)); } }
	
}
