package quaritix.uti;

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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import quaritix.app.FrmGaleria;
import quaritix.app.FrmInfoArt;
import quaritix.app.FrmStart;
import quaritix.app.R;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorTmpONE;
import quaritix.bbdd.GestorTrasCAB;
import quaritix.bbdd.GestorTrasLIN;
import quaritix.beans.Almacen;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.TmpONE;
import quaritix.beans.TrasCab;
import quaritix.beans.TrasLin;

/**
 * Implements both sub-dialog callbacks, so DialogoTRZ and DialogoEAN report their results straight
 * back to this fragment. Each sub-dialog receives this instance as its mListener.
 */
public class RecaDialogFragment extends DialogFragment  implements DialogoTRZ.onSubmitListener, DialogoEAN.onSubmitListener {

    private LinearLayout lyIni, lyTRZ, lyPeso, lyBorde, lyBorde1;
    /**
     * Entry fields for the packaging levels, from storage units down to the final quantity. fxCan
     * keeps them in step: it multiplies a value entered at an upper level down through the
     * article's factors and locks the levels it derives.
     */
    private EditText etAlm, etBas, etLog, etCom, etUnd, etCan;
    /**
     * Factor labels beside each level. fxAgru sets them to text such as "x 12", built from the
     * article's conversion factors.
     */
    private TextView lblAlm, lblBas, lblLog, lblCom, lblUnd, lblCan;
    /**
     * Headings of the weight panel. fxAgru sets the gross heading to BRUTO, or to the measure name
     * when gross and net are the same.
     */
    private TextView lblCanTot, lblTara, lblNeto;
    private TextView lblDes, lblRes;
    /**
     * Level names. NombreAgru takes them from the Agrupaciones table, or uses fixed defaults such
     * as Und.Alm.
     */
    private TextView lblNomAlm, lblNomBas, lblNomLog, lblNomCom, lblNomUnd, lblNomCan, lblNomLote;
    /**
     * etLote holds the traceability lot. etCanTot, etTara and etNeto make up the weight panel: the
     * running gross, the computed or typed tare, and their difference. fxTar writes the last two.
     */
    private EditText etLote, etCanTot, etTara, etNeto;

    /**
     * Traceability row passed in by the caller when the line starts from a scan with lot data.
     * CampoMal and TesteaTRZ may replace it with the row they insert or read again.
     */
    public TmpONE oTmpONE;
    public GestorTmpONE gestorONE;

    /**
     * Display-only figures: stock on hand, split into total, whole groupings and remainder, and
     * the same split for quantity already loaded on this recarga. onCreateDialog turns off focus
     * and editing for all six.
     */
    private EditText etCanExi, etAgruExi, etRestoExi, etCanRR, etAgruRR, etRestoRR;
    /**
     * Shows the name of the level that has focus; each focus listener rewrites it on entry.
     */
    private TextView lblFoco;

    private Button btnMenos, btnOK, btnCancelar, btnImg, btnResPes, btnInfo, btnTRZ, btnYa;
    /**
     * Settings strings from the caller. Several are read by character position (pcGenFun index 3,
     * pcUsuFUN index 8, pcUsuREC index 2, pcParTrasEnv index 0). Each must be long enough for its
     * substring, or a StringIndexOutOfBoundsException is thrown.
     */
    public String pcCodArt, pcUsuREC, pcUsuVAR, pcUsuFUN, pcGenFun, pcUsuNomArt, pcTipoTRZ, pcGenEnvases, pcModi, pcBloqueado, pcUsuExiControl, pcDos;

    /**
     * When ENTER has already handled a field's exit, its plYaLEAVE* flag is set, so the focus-loss
     * listener does not recompute a second time. plEntryCan tells callers of PulsaENTERCan to keep
     * focus on etCan for another reading. plDedo is raised when a disabled field loses focus and
     * cleared by EnviaFocoNext; the focus-loss paths move focus on only while it is set.
     */
    private boolean plEntryCan, plModCan, plYaLEAVEAlm, plYaLEAVEBas, plYaLEAVELog, plYaLEAVECom, plYaLEAVEUnd, plYaLEAVECan, plUComFija, plDedo, plPeso;
    /**
     * Orientation requested before the dialog opened; onDismiss restores it.
     */
    private int piOrientAntes = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * The etCan watcher sets plNuevaCan when the text changes while piFoco is 8; ValidaLinea then
     * recomputes with fxCan(false) and the typed quantity is not overwritten. plValidadoBoton
     * stops VerTeclado from forcing the keyboard.
     */
    public boolean plBarras, plHayImg, plNuevaCan, plSRCDLin, plValidadoBoton;

    /**
     * Text of each level, captured when it gains focus and again after fxCan. Leaving a field
     * recomputes only when its text differs from this snapshot. Example: entering etCom while it
     * holds 12 and leaving it still at 12 skips fxCan.
     */
    private String pcYaAlm, pcYaBas, pcYaLog, pcYaCom, pcYaUnd;
    /**
     * pdUndTot adds up units from barcode reads. pdTamU and pdTamC are the size factors written by
     * fxTamC and copied into the line.
     */
    private float  pdUndTot, pdTamU, pdTamC;
    /**
     * pdSumCan and pdSumUnd are the quantity and units this recarga already holds for the article;
     * YaCargado shows them.
     */
    public float pdUndAntes, pdCanAntes, pdSumUnd, pdSumCan;
    /**
     * piRecarga is the recarga number, 0 until ValidalineaI creates the header. When piEmiReca is
     * not 0, it is the number used for a new header. piDeciCan is the decimal count for
     * quantities, used by every format and parse of etCan, etUnd and the weight panel.
     */
    public int piAlmacen, piDeciCan, piPress, piDeciDto, piLinea, piRecarga, piDeciPre, piEmiReca, piDeciPV;
    /**
     * piFoco codes the current field: 3 storage, 4 bases, 5 logistic, 6 commercial, 7 units, 8
     * quantity, 9 lot. Setting it to 33 makes EnviaFocoNext start again from the first field.
     * piResultado carries the package count out of fxEnvaPeso.
     */
    private int piResultado, piFoco;
    /**
     * pcAgruDef (0 to 3) picks the grouping used to split stock in ExiArticulo and YaCargado.
     * pcAgruBarras (U, C, B or A) picks which level a barcode read fills with 1 in EnviaOjo.
     */
    public String pcAgruDef, pcAgruBarras;

    /**
     * When true, the line already exists, and ValidalineaII sends ReGrabar instead of Grabar.
     */
    public boolean plYaGrabada;
    /**
     * The line being built. A new line gets a fresh instance in onCreateDialog; for an edit,
     * PintaModi reads the caller's instance and ValidalineaII updates it in place.
     */
    public TrasLin oTrasLin;
    public SQLiteDatabase db;
    public TrasCab oTrasCab;
    public GestorTrasCAB gestorTRASCAB;
    public GestorTrasLIN gestorTRASLIN;
    public GestorAuditoria gestorAUDI;
    private Almacen oAlmacen;
    public GestorAlmacen gestorALMA;
    public Articulo oArticulo;
    public GestorAuditoriaGPS gestorAUDIGPS;
    /**
     * First character of oGeneral.getPlus(), taken in onCreateDialog.
     */
    private String pcParTrasEnv;
    DialogoEAN EANDialogo;
    DialogoTRZ TRZDialogo;
    public General oGeneral;
    /**
     * plNuevaReca becomes true once this dialog has inserted the TrasCab header, and it goes to
     * the listener with Grabar. plLinTRZ marks an article whose lot is tracked; PintaModi reads
     * it.
     */
    private boolean plNuevaReca, plLinTRZ;

    /**
     * Receives Cancelar, Grabar or ReGrabar. It must be set before showing, because the cancel
     * button and validation call it directly.
     */
    public onSubmitListener mListener;
    /**
     * Description and summary text that PantaArticulo shows in the header.
     */
    public String pcDes = "";
    public String pcResum = "";
    public boolean plRecarga = false;

    /**
     * Builds the window, binds the views, locks orientation, then seeds either an edit or a new
     * line. The caller's public fields (oArticulo, oGeneral, pcTipoTRZ, pcModi, pcDos, pcGenFun,
     * db and the gestores) must already be set, since this method dereferences them directly.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        // Android requires requestFeature before setContentView, otherwise it throws; so the
        // no-title request comes first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialogo_recargalineas);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Sets the adjust mode to resize, so the layout shrinks above the keyboard instead of
        // being covered.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Saves the previously requested orientation and locks the screen to its current one, so
        // turning the device does not rotate the dialog while a line is entered. onDismiss
        // restores the saved value.
        piOrientAntes = getActivity().getRequestedOrientation();
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        dialog.show();

        lyIni = (LinearLayout) dialog.findViewById(R.id.lyIni);
        lyTRZ = (LinearLayout) dialog.findViewById(R.id.lyTRZ);
        // Gross, tare and net headings of the weight panel; fxAgru hides the tare and net ones
        // when gross equals net.
        lblCanTot = (TextView) dialog.findViewById(R.id.textView3);
        lblTara  = (TextView) dialog.findViewById(R.id.textView5);
        lblNeto  = (TextView) dialog.findViewById(R.id.textView7);
        lyPeso  = (LinearLayout) dialog.findViewById(R.id.lyPeso);
        lyBorde  = (LinearLayout) dialog.findViewById(R.id.borde);
        lyBorde1  = (LinearLayout) dialog.findViewById(R.id.borde1);

        lblDes = (TextView) dialog.findViewById(R.id.tvDescripcion);
        lblRes = (TextView) dialog.findViewById(R.id.tvRes);

        lblFoco = (TextView) dialog.findViewById(R.id.textView8);

        lblNomAlm = (TextView) dialog.findViewById(R.id.lblNomAlm);
        lblNomBas = (TextView) dialog.findViewById(R.id.lblNomBas);
        lblNomLog = (TextView) dialog.findViewById(R.id.lblNomLog);
        lblNomCom = (TextView) dialog.findViewById(R.id.lblNomCom);
        lblNomUnd = (TextView) dialog.findViewById(R.id.lblNomUnd);
        lblNomCan = (TextView) dialog.findViewById(R.id.lblNomCan);
        lblNomLote  = (TextView) dialog.findViewById(R.id.lblNomLote);

        // The six level fields, in the order that piFoco codes 3 to 8 and EnviaFocoNext follow.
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

        // Stock on hand (etEx*) and quantity already loaded on this recarga (etRec*), each shown
        // as total, whole groupings and remainder.
        etCanExi  = (EditText) dialog.findViewById(R.id.etEx1);
        etAgruExi = (EditText) dialog.findViewById(R.id.etEx2);
        etRestoExi= (EditText) dialog.findViewById(R.id.etEx3);
        etCanRR   = (EditText) dialog.findViewById(R.id.etRec1);
        etAgruRR  = (EditText) dialog.findViewById(R.id.etRec2);
        etRestoRR = (EditText) dialog.findViewById(R.id.etRec3);

        btnOK = (Button) dialog.findViewById(R.id.btnaceptar);
        btnCancelar = (Button) dialog.findViewById(R.id.btncancelar);
        btnYa = (Button) dialog.findViewById(R.id.btYa);
        btnImg = (Button) dialog.findViewById(R.id.btnImage);
        btnResPes = (Button) dialog.findViewById(R.id.btResPes);
        btnInfo = (Button) dialog.findViewById(R.id.btnInfo);
        btnTRZ = (Button) dialog.findViewById(R.id.btnTRZ);
        btnMenos = (Button) dialog.findViewById(R.id.btnMenos);

        PintaDOS();

        // Installs the ENTER and focus handlers before any field is filled or focused. The focus
        // requests made later in this method then already run through them.
        eventosEDIT();

        // OK validates the line. The line is handed on only if every check in ValidaLinea passes.
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ValidaLinea();
            }
        });

        // Opens DialogoTRZ for lot entry. Its answer comes back through
        // setOnSubmitListener(String, TmpONE).
        btnTRZ.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogoTRZ();
            }
        });

        // Negates the value of the field that piFoco points at and keeps its decimal count.
        // Integer levels go through Integer.parseInt with 0 decimals; units and quantity go
        // through StringTofloat with piDeciCan. Example: etCom 12 becomes -12. With focus on the
        // lot (9), nothing changes.
        btnMenos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                float idNumero = 0;
                switch (piFoco) {
                    case 3:
                        if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
                            idNumero = Integer.parseInt(etAlm.getText().toString().trim());
                            etAlm.setText(fFormataVer(0 - idNumero, 0));
                        }
                        break;
                    case 4:
                        if (MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
                            idNumero = Integer.parseInt(etBas.getText().toString().trim());
                            etBas.setText(fFormataVer(0 - idNumero, 0));
                        }
                        break;
                    case 5:
                        if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                            idNumero = Integer.parseInt(etLog.getText().toString().trim());
                            etLog.setText(fFormataVer(0 - idNumero, 0));
                        }
                        break;
                    case 6:
                        if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                            idNumero = Integer.parseInt(etCom.getText().toString().trim());
                            etCom.setText(fFormataVer(0 - idNumero, 0));
                        }
                        break;
                    case 7:
                        // Units of a weight article are whole counts, so they keep 0 decimals;
                        // other articles allow piDeciCan decimals here.
                        if (plPeso) {
                            if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                                idNumero = Integer.parseInt(etUnd.getText().toString().trim());
                                etUnd.setText(fFormataVer(0 - idNumero, 0));
                            }
                        } else {
                            if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                                idNumero = StringTofloat(etUnd.getText().toString().trim());
                                etUnd.setText(fFormataVer(0 - idNumero, piDeciCan));
                            }

                        }
                        break;
                    case 8:
                        if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                            idNumero = StringTofloat(etCan.getText().toString().trim());
                            etCan.setText(fFormataVer(0 - idNumero, piDeciCan));
                        }
                        break;
                }
            }
        });

        // Cancel reports Cancelar with the current line and recarga number, then closes without
        // saving.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mListener.setOnSubmitListener("Cancelar", oTrasLin, false, piRecarga);
                dismiss();
            }
        });

        // Restarts the weighing through ResetPESO.
        btnResPes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ResetPESO();
            }
        });

        // Opens the image gallery for the article's code and presentation. Any exception is shown
        // as a toast and the dialog stays open.
        btnImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    Intent intent = new Intent(v.getContext(), FrmGaleria.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ARTICULOS", oArticulo.getCodigo());
                    bundle.putInt("Presentacion", oArticulo.getPrese());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }catch (Exception e){
                    Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        });

        // Opens the article information screen using pcCodArt and piPress from the caller, not the
        // values in oArticulo.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), FrmInfoArt.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ARTICULOS", pcCodArt);
                    bundle.putInt("Presentacion", piPress);
                    intent.putExtras(bundle);
                    startActivity(intent);
            }
        });


        // Turns a trailing # into a decimal point, so # typed on the keypad stands for the point.
        // The setText below fires this watcher again, but the text then ends in a point, so it
        // stops after one pass. Example: 2# becomes "2." with the cursor at the end.
        etUnd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etUnd.getText().toString().trim().length() > 0) {
                    if (etUnd.getText().toString().charAt(s.length() - 1) == '#') {
                        String str = s.toString().substring(0, s.length() - 1) + ".";
                        etUnd.setText(str);
                        etUnd.setSelection(etUnd.length());
                    }
                }
            }
        });


        etCan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change while piFoco is 8, typed or set by code, marks the quantity as
                // entered. ValidaLinea then keeps it by calling fxCan(false).
                if (piFoco == 8) {
                    plNuevaCan = true;
                }

                if (etCan.getText().toString().trim().length() > 0) {
                    if (etCan.getText().toString().charAt(s.length() - 1) == '#') {
                        String str = s.toString().substring(0, s.length() - 1) + ".";
                        etCan.setText(str);
                        etCan.setSelection(etCan.length());
                    }
                }
            }
        });


        // Stock and already-loaded figures are display only; they cannot take focus or be edited.
        etCanExi .setFocusable(false); etCanExi .setEnabled(false);
        etAgruExi.setFocusable(false); etAgruExi.setEnabled(false);
        etRestoExi.setFocusable(false); etRestoExi.setEnabled(false);
        etCanRR.setFocusable(false); etCanRR.setEnabled(false);
        etAgruRR.setFocusable(false); etAgruRR.setEnabled(false);
        etRestoRR.setFocusable(false); etRestoRR.setEnabled(false);


        // When FrmStart.lshEan is set, etCan accepts full text, so a long scanned code can land in
        // it and be recognised by its ENTER handler.
        if  (FrmStart.lshEan == true) etCan.setInputType(InputType.TYPE_CLASS_TEXT);

        // Needs getPlus() to be non-empty, since substring(0, 1) throws otherwise.
        this.pcParTrasEnv = oGeneral.getPlus().substring(0, 1);

        if (!pcParTrasEnv.trim().equals("0")) {
            if (oGeneral.getEnvases().trim().equals("0")) {}
        }

        // Lot entry is offered only when the article's trz flag is 1 and the traceability type is
        // not 0. plLinTRZ records this for PintaModi.
        String pcTRZObliga = oArticulo.getTrz().trim();

        if (pcTRZObliga.trim().equals("1") && (!pcTipoTRZ.trim().equals("0"))) {
            lyTRZ.setVisibility(View.VISIBLE); etLote.setEnabled(true); plLinTRZ = true;
        }
        else  {
            lyTRZ.setVisibility(View.GONE); etLote.setEnabled(false); plLinTRZ = false;
        }


        // pcModi 1 means a saved line is being edited: its values are painted back and the lot is
        // locked. piFoco 33 makes EnviaFocoNext wrap to the first available field, because 33 + 1
        // is above 10 and the search restarts at 3.
        if (pcModi.trim().equals("1")) {
            PintaModi();
            etLote.setEnabled(false);
            piFoco = 33;
            EnviaFocoNext();
        }
        else {
            // A new line starts from an empty TrasLin. PantaArticulo fills the header and stock,
            // fxAgru builds the layout with zeroed fields, and fxCan(true) decides which levels
            // are editable.
            oTrasLin = new TrasLin();
            PantaArticulo();
            fxAgru();
            fxCan(true);


            // With a scanned traceability row, its lot and quantity are copied in; a lot already
            // present locks etLote. For a weight article, PulsaENTERCan then adds the quantity to
            // the gross. Otherwise the line is validated at once when SiFinLinea allows it, or
            // else focus goes to the first field.
            if (oTmpONE !=  null) {
                // Keeps VerTeclado from forcing the keyboard for a line that started from a scan.
                plValidadoBoton = true;
                if (pcTRZObliga.trim().equals("1") && (!pcTipoTRZ.trim().equals("0"))) {
                    etLote.setText(oTmpONE.getLote());
                    if (!oTmpONE.getLote().trim().equals("")) etLote.setEnabled(false); else etLote.setEnabled(true);
                    etCan.setText(fFormataVer(oTmpONE.getCan(), piDeciCan));
                    if  (oArticulo.getGEsUnd().trim().equals("1"))  {
                        etUnd.setText(fFormataVer(oTmpONE.getUnd(), 0));
                    }
                    // A weight scan is added to the gross like a scale reading, and the user
                    // continues from etCan.
                    if (plPeso) PulsaENTERCan();

                    else {  if (SiFinLinea()) ValidaLinea();
                            else EnviaOjo();
                    }
                }
                else EnviaOjo();
            }
            else EnviaOjo();
        }


        return dialog;
    }

    /**
     * Restores the orientation saved in onCreateDialog. The activity may already be gone by then,
     * hence the null check.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(piOrientAntes);
        }
    }





    /**
     * Attaches one pattern to each level. ENTER (key up, non-empty text) and losing focus both
     * recompute the cascade when the text has changed since focus was gained; they also set
     * piFoco, move to the next field and validate when SiFinLinea allows. The plYaLEAVE* flag that
     * ENTER sets stops the focus-loss handler from repeating the work when EnviaFocoNext moves
     * focus away.
     */
    public void eventosEDIT()
    {
        etAlm.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_UP is handled, so one press of ENTER is not processed twice, once
                // for down and once for up. Returning true consumes the key; an empty field lets
                // it pass through.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {

                    if (!etAlm.getText().toString().trim().equals("")) {

                        plModCan = true;
                        // Unchanged text skips fxCan, so entering the same value again does not
                        // rewrite the derived levels.
                        if (etAlm.getText().toString().equals(pcYaAlm)) plModCan = false;
                        if (plModCan) fxCan(true);

                        piFoco = 3;
                        plYaLEAVEAlm = true;
                        // EnviaFocoNext makes this field lose focus. plYaLEAVEAlm, set just above,
                        // makes that focus-loss handler skip its work.
                        EnviaFocoNext();
                        if (SiFinLinea()) ValidaLinea();
                        return true;
                    }
                }
                return false;
            }
        });

        etAlm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // A disabled field only records its focus loss in plDedo; an enabled one tracks
                // both entry and exit.
                if (etAlm.isEnabled()) {
                    if (hasFocus) {
                        etAlm.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 3;
                        plYaLEAVEAlm = false;
                        lblFoco.setText("(*)Unds. almacenaje");

                        plModCan = false;
                        // Snapshot for the change test on exit.
                        pcYaAlm = etAlm.getText().toString();
                    } else {
                        // Runs only when ENTER did not already handle this exit, for example when
                        // the user taps another field.
                        if (!plYaLEAVEAlm) {
                            plModCan = true;
                            if (etAlm.getText().toString().equals(pcYaAlm)) plModCan = false;
                            if (plModCan) fxCan(true);

                            piFoco = 3;
                            plYaLEAVEAlm = true;
                            // Focus moves on only while plDedo is set. After an ordinary tap on
                            // another field, focus stays where the user put it.
                            if (plDedo) EnviaFocoNext();
                            if (SiFinLinea()) ValidaLinea();
                        }
                    }
                } else {
                    if (!hasFocus) plDedo = true;
                }
            }
        });


        // Bases (piFoco 4) behave like storage: a changed value recomputes the lower levels, and
        // ENTER advances.
        etBas.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!etBas.getText().toString().trim().equals("")) {
                        plModCan = true;
                        if (etBas.getText().toString().equals(pcYaBas)) plModCan = false;
                        if (plModCan) fxCan(true);

                        piFoco = 4;
                        plYaLEAVEBas = true;
                        EnviaFocoNext();
                        if (SiFinLinea())  ValidaLinea();
                        return true;
                    }
                }
                return false;
            }
        });


        etBas.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (etBas.isEnabled()) {
                    if (hasFocus) {
                        etBas.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 4;
                        plYaLEAVEBas = false;
                        lblFoco.setText("(*)Bases/Capas");

                        plModCan = false;
                        pcYaBas = etBas.getText().toString();

                    } else {
                        if (!plYaLEAVEBas) {
                            plModCan = true;
                            if (etBas.getText().toString().equals(pcYaBas)) plModCan = false;
                            if (plModCan) fxCan(true);

                            piFoco = 4;
                            plYaLEAVEBas = true;
                            if (plDedo) EnviaFocoNext();
                            if (SiFinLinea()) ValidaLinea();
                        }
                    }
                } else {
                    if (hasFocus != true) plDedo = true;
                }
            }
        });


        // Logistic units (piFoco 5) follow the same pattern. fxAgru shows them only when the
        // article has a UndLog factor.
        etLog.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!etLog.getText().toString().trim().equals("")) {
                        plModCan = true;
                        if (etLog.getText().toString().equals(pcYaLog)) plModCan = false;
                        if (plModCan) fxCan(true);

                        piFoco = 5;
                        plYaLEAVELog = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) ValidaLinea();
                        return true;
                    }
                }
                return false;
            }
        });


        etLog.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (etLog.isEnabled()) {
                    if (hasFocus) {
                        etLog.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 5;
                        plYaLEAVELog = false;
                        lblFoco.setText("(*)Unidades logísticas");

                        plModCan = false;
                        pcYaLog = etLog.getText().toString();
                    } else {
                        if (!plYaLEAVELog) {
                            plModCan = true;
                            if (etLog.getText().toString().equals(pcYaLog)) plModCan = false;
                            if (plModCan) fxCan(true);

                            piFoco = 5;
                            plYaLEAVELog = true;
                            if (plDedo) EnviaFocoNext();
                            if (SiFinLinea()) ValidaLinea();
                        }
                    }
                } else {
                    if (hasFocus != true) plDedo = true;
                }
            }
        });



        // Commercial units (piFoco 6) follow the same pattern. fxCan keeps them locked when the
        // article's commercial units are fixed.
        etCom.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!etCom.getText().toString().trim().equals("")) {
                        plModCan = true;
                        if (etCom.getText().toString().equals(pcYaCom)) plModCan = false;
                        if (plModCan) fxCan(true);

                        piFoco = 6;
                        plYaLEAVECom = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) ValidaLinea();
                        return true;
                    }
                }
                return false;
            }
        });


        etCom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (etCom.isEnabled()) {
                    if (hasFocus) {
                        etCom.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 6;
                        plYaLEAVECom = false;
                        lblFoco.setText("(*)Unidades comerciales");

                        plModCan = false;
                        pcYaCom = etCom.getText().toString();
                    } else {
                        if (!plYaLEAVECom) {
                            plModCan = true;
                            if (etCom.getText().toString().equals(pcYaCom)) plModCan = false;
                            if (plModCan) fxCan(true);

                            piFoco = 6;
                            plYaLEAVECom = true;
                            if (plDedo) EnviaFocoNext();
                            if (SiFinLinea()) ValidaLinea();
                        }
                    }
                } else {
                    if (hasFocus != true) plDedo = true;
                }
            }
        });


        // Units use PulsaENTERUnd instead of fxCan directly. For a weight article it derives etCan
        // from the approximate unit weight; for other articles it runs the cascade.
        etUnd.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!etUnd.getText().toString().trim().equals("")) {
                        plModCan = true;
                        plEntryCan = false;
                        plYaLEAVEUnd = true;
                        if (etUnd.getText().toString().equals(pcYaUnd)) plModCan = false;
                        if (plModCan) PulsaENTERUnd();

                        piFoco = 7;
                        EnviaFocoNext();
                        if (SiFinLinea()) ValidaLinea();
                        return true;
                    }
                }
                return false;
            }
        });


        etUnd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (etUnd.isEnabled()) {
                    if (hasFocus) {
                        plModCan = false;
                        pcYaUnd = etUnd.getText().toString();
                        if (plPeso) lblFoco.setText("(*)Unidades");
                        else lblFoco.setText("(*)Unidades de consumo");
                        // Every entry claims the unit slot and clears the exit flag.
                        etUnd.setRawInputType(Configuration.KEYBOARD_12KEY); piFoco = 7;
                        plYaLEAVEUnd = false;
                    } else {
                        // Unlike the other levels, leaving units does not move focus on; only the
                        // recompute and the optional validation run.
                        if (!plYaLEAVEUnd) {
                            plModCan = true;
                            plEntryCan = false;
                            plYaLEAVEUnd = true;
                            if (etUnd.getText().toString().equals(pcYaUnd)) plModCan = false;
                            if (plModCan) PulsaENTERUnd();

                            piFoco = 7;
                            if (SiFinLinea()) ValidaLinea();
                        }
                    }
                } else {
                    if (hasFocus != true) plDedo = true;
                }
            }
        });


        // In a weight article with lot tracking, text longer than 15 characters with a lot already
        // present is treated as a barcode and sent to DialogoEAN. Any other ENTER adds the reading
        // to the gross through PulsaENTERCan.
        etCan.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!etCan.getText().toString().trim().equals("")) {
                        plEntryCan = false;

                        if (plPeso && oArticulo.getTrz().trim().equals("1") && etCan.getText().toString().trim().length() > 15 && (!etLote.getText().toString().trim().equals(""))) {
                            LeidoScan(etCan.getText().toString().trim());
                            // The EAN dialog's answer, not this handler, then updates the fields.
                            plYaLEAVECan = true;
                        }
                        else  {

                            PulsaENTERCan();

                            piFoco = 8;
                            plYaLEAVECan = true;
                            // After a nonzero weight reading, PulsaENTERCan leaves plEntryCan true
                            // and focus stays here for the next weighing; otherwise focus moves
                            // on.
                            if (plEntryCan) etCan.requestFocus(); else {
                                EnviaFocoNext();
                                if (SiFinLinea()) ValidaLinea();
                            }
                        }
                        return true;
                    }
                }
                // Any other key, or ENTER on an empty field, marks the quantity as possibly
                // modified and lets the key through.
                plModCan = true;
                return false;
            }
        });


        etCan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (etCan.isEnabled()) {
                    if (hasFocus) {
                        etCan.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 8;
                        plModCan = false;
                        // Entering etCan takes a snapshot of the units text. A later change test
                        // on units then compares against the units present when the quantity field
                        // was reached.
                        pcYaUnd = etUnd.getText().toString();
                        plYaLEAVECan = false;

                        // Weight articles show their measure name, for example Kgms for measure 1.
                        if (oArticulo.getTipArt().trim().equals("2")) lblFoco.setText("(*)" + fxLabCan(oArticulo.getMed() , false));
                        else lblFoco.setText("(*)Cantidad");
                    }
                    else {
                        // Leaving without ENTER recomputes with fxCan(true), which can rewrite
                        // etCan from the upper levels.
                        if (!plYaLEAVECan)  fxCan(true);
                    }
                } else {
                    if (hasFocus != true) plDedo = true;
                }
            }
        });

        // ENTER in the lot field acts on the quantity. It needs etCan to be non-empty, runs
        // PulsaENTERCan, and moves on from piFoco 9, so the search passes 10 and wraps to 3.
        etLote.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!etCan.getText().toString().trim().equals("")) {
                        plEntryCan = false;
                        PulsaENTERCan();
                        piFoco = 9;
                        if (plEntryCan) etCan.requestFocus(); else {
                            EnviaFocoNext();
                            if (SiFinLinea()) ValidaLinea();
                        }
                        return true;
                    }
                }
                plModCan = true;
                return false;
            }
        });

        // Focus on the lot clears the level label. With piFoco 9, btnMenos does nothing and
        // PonerFoco falls back to etCan.
        etLote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (etLote.isEnabled()) {
                    if (hasFocus) {
                        piFoco = 9;
                        lblFoco.setText("");
                        plModCan = false;
                    }
                } else { if (!hasFocus) plDedo = true; }

            }
        });

    }







    /**
     * For weight articles, adds the current reading in etCan to the gross in etCanTot, zeroes
     * etCan, and recomputes tare and net. Example: gross 12.50 with a reading of 3.25 gives gross
     * 15.75 and etCan 0.00. A nonzero reading keeps focus on etCan with its text selected and
     * leaves plEntryCan true; a zero reading clears plEntryCan so callers move focus on.
     * Non-weight articles are left untouched.
     */
    private void PulsaENTERCan()
    {
        float pdCanTotAcu=0, pdCanLin=0;
        if (plPeso) {

            if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) pdCanTotAcu = StringTofloat(etCanTot.getText().toString().trim());
            if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) pdCanLin = StringTofloat(etCan.getText().toString().trim());

            etCanTot.setText(fFormataVer(pdCanTotAcu+pdCanLin, piDeciCan));
            etCan.setText(fFormataVer(0, piDeciCan));

            fxTar(true);

            plEntryCan = true;
            // fxCan(false) refreshes the enabled states and the size label without overwriting the
            // fields just written.
            fxCan(false);
            if (pdCanLin != 0) {
                etCan.requestFocus();
                etCan.selectAll();
            } else plEntryCan = false;
        }
    }


    /**
     * Turns a point into a comma in etUnd. For weight articles it then takes the whole unit count
     * and, when the article has an approximate unit weight, sets etCan to units times that weight,
     * zeroes the gross and recomputes tare. It also raises plEntryCan so the next reading stays on
     * etCan. Example: 4 units at 0.25 give etCan 1.00 with 2 decimals. For non-weight units it
     * runs fxCan(true) when the text differs from the snapshot.
     */
    private  void PulsaENTERUnd()
    {
        float idUndEntera=0;
        etUnd.setText(etUnd.getText().toString().trim().replace(".", ","));
        plYaLEAVEUnd = true;

        if (plPeso) {
            // StringToInteger turns the comma back into a point. Text with a decimal part, such as
            // 2,5, therefore fails Integer.parseInt and counts as 0 units.
            if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) idUndEntera = StringToInteger(etUnd.getText().toString().trim());
            if (oArticulo.getPesAprox() != 0) {

                etCan.setText(fFormataVer((idUndEntera*oArticulo.getPesAprox()), piDeciCan));
                etCanTot.setText(fFormataVer(0, piDeciCan));

                fxTar(true);

                plEntryCan = true;

            }
        }
        else if (!etUnd.getText().toString().equals(pcYaUnd)) fxCan(true);
    }



    /**
     * Forces the soft keyboard open on the focused view, unless the line started from a scan
     * (plValidadoBoton). Does nothing when no view has focus.
     */
    public void VerTeclado() {
        InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (plValidadoBoton == false) {
            View view1 = getActivity().getCurrentFocus();
            if (view1 != null)
                lManager.toggleSoftInputFromWindow(view1.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Hands a long code read in etCan to the barcode dialog.
     */
    private void LeidoScan(String pcLeido)
    {
        DialogoEAN(pcLeido);
    }

    /**
     * Result of DialogoEAN. LeeBarras puts the scanned quantity into etCan. For unit-tracked
     * articles it also adds the scanned units to pdUndTot, which was seeded from etUnd when the
     * dialog opened. PulsaENTERCan then moves the reading into the gross. Example: etUnd 3 plus a
     * scan of 2 units shows 5. The EAN dialog is dismissed for every answer.
     */
    @Override
    public void setOnSubmitListener(String respuesta, TmpONE oTmpONE, int piCan) {
        if (respuesta.trim().equals("LeeBarras")) {
            float pdTamRe = oTmpONE.getCan();
            etCan.setText(fFormataVer(pdTamRe, piDeciCan));

            if (oArticulo.getGEsUnd().trim().equals("1")) {
                pdUndTot = pdUndTot + (float) oTmpONE.getUnd();
                etUnd.setText(fFormataVer(pdUndTot, 0));
            }
            PulsaENTERCan();
        }

        if (respuesta.trim().equals("Maximo")) {

        }
        if (respuesta.trim().equals("Cancelar")) {

        }
        EANDialogo.dismiss();
    }


    /**
     * pdUndTot starts from the units already shown, so each scan adds to them instead of replacing
     * them.
     */
    private void DialogoEAN(String pcLeido)
    {
        pdUndTot = 0;
        if (oArticulo.getGEsUnd().trim().equals("1")) {
            if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0))  pdUndTot = StringTofloat(etUnd.getText().toString().trim());
        }
        // abre dialogo leer EAN
        EANDialogo = new DialogoEAN();
        // setCancelable(false) stops the back key from dismissing the EAN dialog.
        // setOnSubmitListener dismisses it instead.
        EANDialogo.mListener = this;
        EANDialogo.setCancelable(false);
        EANDialogo.pcLeido = pcLeido;
        EANDialogo.pcYaArticulo = oArticulo.getCodigo();
        EANDialogo.piYaPress = oArticulo.getPrese();
        EANDialogo.db = db;
        EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();
        EANDialogo.piDeciCan = piDeciCan;
        EANDialogo.gestorONE = gestorONE;
        EANDialogo.pcLoteAnt = "0";
        EANDialogo.show(getFragmentManager(), "");
    }


    /**
     * Builds the field layout from the article. It zeroes all values, decides weight mode (TipArt
     * 2) and fixed commercial units, and shows the lot row when the article is tracked. For weight
     * articles it sets up the gross/tare/net panel. It reveals packaging levels as a nested chain:
     * commercial when UndCom is not 0, then logistic (UndLog), storage (UndAlm) and bases
     * (LogBase), each only when the previous one is shown. Finally it names each level through
     * NombreAgru.
     */
    private void fxAgru()
    {
        pdTamU=0; pdTamC=0;

        plPeso = false;
        if (oArticulo.getTipArt().trim().equals("2")) plPeso = true;
        etCan.setText(fFormataVer(0, piDeciCan));
        // Units start with piDeciCan decimals; for weight articles they are reset below to a whole
        // 0 and limited to digits.
        etUnd.setText(fFormataVer(0, piDeciCan));
        etAlm.setText(fFormataVer(0, 0));
        etBas.setText(fFormataVer(0, 0));
        etLog.setText(fFormataVer(0, 0));
        etCom.setText(fFormataVer(0, 0));

        plUComFija = false;

        if (oArticulo.getUndComF().trim().equals("1")) plUComFija = true;

        if (plPeso) {
            etUnd.setText(fFormataVer(0, 0));
            etUnd.setInputType(InputType.TYPE_CLASS_NUMBER);

        }

        etCanTot.setText(fFormataVer(0, piDeciCan));
        etTara.setText(fFormataVer(0, piDeciCan));
        etNeto.setText(fFormataVer(0, piDeciCan));

        etCan.setVisibility(View.VISIBLE);
        etUnd.setVisibility(View.VISIBLE);
        // The lot row and button stay hidden unless traceability is active and the article is
        // tracked.
        lblNomLote.setVisibility(View.GONE);
        etLote.setVisibility(View.GONE);
        btnTRZ.setVisibility(View.GONE);
        if (!pcTipoTRZ.trim().equals("0")) {
            if (oArticulo.getTrz().trim().equals("1")) {
                lblNomLote.setVisibility(View.VISIBLE);
                etLote.setVisibility(View.VISIBLE);
                btnTRZ.setVisibility(View.VISIBLE);
            }
        }


        if (plPeso == true) {

            lyPeso.setVisibility(View.VISIBLE);
            lyBorde.setVisibility(View.VISIBLE);
            lyBorde1.setVisibility(View.VISIBLE);
            lblCanTot.setVisibility(View.VISIBLE);
            btnResPes.setVisibility(View.VISIBLE);
            etCanTot.setVisibility(View.VISIBLE);
            // The gross is read-only and only PulsaENTERCan builds it. etCan is locked here, but
            // fxCan unlocks it again for weight articles.
            etCanTot.setFocusable(false); etCanTot.setEnabled(false);
            etCan.setFocusable(false); etCan.setEnabled(false);

            if (oArticulo.getGEsUnd().trim().equals("1")) {
                etUnd.setVisibility(View.VISIBLE); etUnd.setEnabled(true); etUnd.setFocusableInTouchMode(true); etUnd.setFocusable(true);
            }
            else etUnd.setVisibility(View.GONE);

            // Gross equals net when the article has no packaging codes at all, or when any code is
            // -1; the tare and net fields are then hidden. Otherwise the gross heading reads BRUTO
            // and tare and net are shown.
            if (oArticulo.getEAlm().trim().equals("") && oArticulo.getEBas().trim().equals("") && oArticulo.getELog().trim().equals("") && oArticulo.getECom().trim().equals("") && oArticulo.getECsm().trim().equals("") && oArticulo.getEPes().trim().equals("")
                    || (oArticulo.getEAlm().trim().equals("-1")) || (oArticulo.getEBas().trim().equals("-1")) || (oArticulo.getELog().trim().equals("-1")) || (oArticulo.getECom().trim().equals("-1")) || (oArticulo.getECsm().trim().equals("-1")) || (oArticulo.getEPes().trim().equals("-1"))) {
                // bruto=neto
                lblCanTot.setText(fxLabCan(oArticulo.getMed(), true));
                etTara.setVisibility(View.GONE); lblTara.setVisibility(View.GONE); etNeto.setVisibility(View.GONE); lblNeto.setVisibility(View.GONE);
                etTara.setFocusableInTouchMode(false); etTara.setFocusable(false); etTara.setEnabled(false);
            }

            else {
                lblCanTot.setText("BRUTO");
                etTara.setVisibility(View.VISIBLE); lblTara.setVisibility(View.VISIBLE); etNeto.setVisibility(View.VISIBLE); lblNeto.setVisibility(View.VISIBLE);

                // Tare is editable only when at least one packaging level has its Tav flag set to
                // 1. With none set, only fxTar computes it.
                if (!oArticulo.getEnvAlmTav().trim().equals("1") && !oArticulo.getEnvBasTav().trim().equals("1") &&
                    !oArticulo.getEnvLogTav().trim().equals("1") && !oArticulo.getEnvComTav().trim().equals("1") &&
                    !oArticulo.getEnvCsmTav().trim().equals("1") && !oArticulo.getEnvPesTav().trim().equals("1")) {

                    etTara.setFocusableInTouchMode(false); etTara.setFocusable(false); etTara.setEnabled(false);
                } else {
                    etTara.setFocusableInTouchMode(true); etTara.setFocusable(true); etTara.setEnabled(true);
                }
            }
        }

        // etCan can be typed only for an article whose multiplier is not 1, and only when the
        // character at index 3 of pcGenFun is 1. With multiplier 1 it stays locked and fxCan fills
        // it.
        if (oArticulo.getMult() != 1) {
            if (pcGenFun.substring(3, 4).equals("1"))  {
                etCan.setFocusableInTouchMode(true); etCan.setFocusable(true); etCan.setEnabled(true);

            } else {
                etCan.setFocusable(false); etCan.setEnabled(false);
            }
        } else {
            etCan.setFocusable(false);
            etCan.setEnabled(false);
        }

        // Shows the multiplier beside units. Example: Mult 2.5 with 2 decimals shows "x 2.50"; the
        // separator follows the device locale.
        if (oArticulo.getMult() != 1) lblUnd.setText("x " + fFormataVer(oArticulo.getMult(), piDeciCan));
        else lblUnd.setText("");

        if (plPeso == false) {
            etUnd.setVisibility(View.VISIBLE); etUnd.setEnabled(true); etUnd.setFocusableInTouchMode(true); etUnd.setFocusable(true);
            lblUnd.setVisibility(View.VISIBLE); lblNomUnd.setVisibility(View.VISIBLE);
            lblNomUnd.setText(NombreAgru(7));
        }

        if (oArticulo.getUndCom() != 0) {
            etCom.setVisibility(View.VISIBLE); etCom.setText("0"); lblNomCom.setVisibility(View.VISIBLE);
            lblNomCom.setText(NombreAgru(6));

            // Weight articles that do not count units hide the commercial factor label.
            if (plPeso == true && oArticulo.getGEsUnd().equals("0"))  {
                lblCom.setVisibility(View.GONE);
            } else {
                lblCom.setVisibility(View.VISIBLE);
                lblCom.setText("x " + fFormataVer(oArticulo.getUndCom(), 0).trim());
            }

            if (oArticulo.getUndLog() != 0) {
                etLog.setVisibility(View.VISIBLE); etLog.setText("0"); lblLog.setVisibility(View.VISIBLE);
                lblLog.setText("x " + fFormataVer(oArticulo.getUndLog(),0).trim());
                lblNomLog.setVisibility(View.VISIBLE); lblNomLog.setText(NombreAgru(5));

                if (oArticulo.getUndAlm() != 0) {
                    etAlm.setVisibility(View.VISIBLE); etAlm.setText("0"); lblAlm.setVisibility(View.VISIBLE);
                    lblAlm.setText("x " + fFormataVer(oArticulo.getUndAlm(),0).trim());
                    lblNomAlm.setVisibility(View.VISIBLE); lblNomAlm.setText(NombreAgru(3));

                    // With bases shown, storage converts to bases (AlmBase) and bases convert to
                    // logistic units (LogBase). The storage label therefore switches from UndAlm
                    // to AlmBase.
                    if (oArticulo.getLogBase() != 0) {
                        etBas.setVisibility(View.VISIBLE); etBas.setText("0");

                        lblAlm.setVisibility(View.VISIBLE);
                        lblAlm.setText("x " + fFormataVer(oArticulo.getAlmBase(),0).trim());

                        lblBas.setVisibility(View.VISIBLE);
                        lblBas.setText("x " + fFormataVer(oArticulo.getLogBase(),0).trim());

                        lblNomBas.setVisibility(View.VISIBLE);
                        lblNomBas.setText(NombreAgru(4));
                    }
                }
            }
        }

        // When pdTamC is 1, the measure name is shown beside the quantity. Otherwise fxCan later
        // writes the converted amount there.
        fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
        if (pdTamC == 1)  {
            lblCan.setVisibility(View.VISIBLE);
            lblCan.setText(fxLabCan(oArticulo.getMed(), true));
        }
        else lblCan.setText("");

        lblNomCan.setVisibility(View.VISIBLE); lblNomCan.setText(NombreAgru(8));

        // A hidden level still gets a default name.
        if (lblNomAlm.getVisibility() == View.VISIBLE) lblNomAlm.setText(NombreAgru(3));
        else lblNomAlm.setText("Und.Alm");

        if (lblNomBas.getVisibility() == View.VISIBLE) lblNomBas.setText(NombreAgru(4));
        else lblNomBas.setText("Und.Bas");

        if (lblNomLog.getVisibility() == View.VISIBLE) lblNomLog.setText(NombreAgru(5));
        else lblNomLog.setText("Und.Log");

        if (lblNomCom.getVisibility() == View.VISIBLE) lblNomCom.setText(NombreAgru(6));
        else lblNomCom.setText("Und.Com");

        if (etUnd.getVisibility()==View.VISIBLE) lblNomUnd.setVisibility(View.VISIBLE);

        if (lblNomUnd.getVisibility()==View.VISIBLE) lblNomUnd.setText(NombreAgru(7));
        else lblNomUnd.setText("Und.Csm");

        if (plPeso) {
            if (lblNomUnd.getVisibility()==View.VISIBLE) lblNomUnd.setText(NombreAgru(7));
            else lblNomUnd.setText("Unidades");
        }

        // Keeps two fields from both being labelled Unidades.
        if (lblNomUnd.getText().toString().equals("Unidades") && lblNomCan.getText().toString().equals("Unidades")) lblNomUnd.setText("Cantidad");

    }


    /**
     * Recomputes the cascade from the highest visible level that holds a nonzero value. Each lower
     * level becomes that value times the factor between them and is locked; levels left at zero
     * are unlocked again. With plPonemos false, only enabled states and the size label change, and
     * field texts are kept. Example: storage 2, UndAlm 5, UndLog 4, UndCom 6 and Mult 1 give
     * logistic 10, commercial 40, units 240 and quantity 240. Any exception is shown as a toast.
     */
    private void fxCan(boolean plPonemos)
    {
        float pdCanArti=0;
        float pdCanAlm = 0, pdCanLog = 0, pdCanBas = 0, pdCanCom = 0, pdCanUnd = 0;
        float idRuedo;

        try{
            // All levels are enabled first; the branches below lock the ones they derive. With
            // fixed commercial units, etCom is locked and, when writing, reset to 0.
            if (oArticulo.getTipArt().trim().equals("2"))  fxCanA("Can");

            fxCanA("Bas");
            fxCanA("Log");
            if (plUComFija == false) { fxCanA("Com"); fxCanA("Und"); }
            else {
                fxCanA("Und");
                fxCanI("Com");
                if (plPonemos) etCom.setText("0");
            }

            if (etAlm.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0))  pdCanAlm = StringTofloat(etAlm.getText().toString());
                if (pdCanAlm != 0)  {

                    // Without bases, logistic comes straight from storage times UndAlm. With bases
                    // it goes through bases instead: storage 2, AlmBase 3 and LogBase 4 give bases
                    // 6 and logistic 24.
                    pdCanLog = pdCanAlm * oArticulo.getUndAlm();

                    if (etBas.getVisibility() == View.VISIBLE) {
                        pdCanBas = pdCanAlm * oArticulo.getAlmBase();
                        fxCanI("Bas");
                        if (plPonemos) etBas.setText(fFormataVer(pdCanBas, 0));
                        pdCanLog = pdCanBas * oArticulo.getLogBase();
                    }

                    if (plPonemos) etLog.setText(fFormataVer(pdCanLog, 0));

                    fxCanI("Log");
                    pdCanCom = pdCanLog * oArticulo.getUndLog();
                    if (plPonemos) etCom.setText(fFormataVer(pdCanCom, 0));

                    fxCanI("Com");
                    pdCanUnd = pdCanCom * oArticulo.getUndCom();

                    // Weight articles that count units round the unit count to a whole number,
                    // then estimate the weight from PesAprox, rounded to piDeciCan. Example: 7.6
                    // units round to 8, which at 0.5 each give 4.00.
                    if (plPeso == true) {
                        if (oArticulo.getGEsUnd().trim().equals("1")) {

                            idRuedo = Redondear(pdCanUnd, 0);
                            if (plPonemos) etUnd.setText(fFormataVer(idRuedo, 0));

                            if (oArticulo.getPesAprox() != 0) {
                                pdCanArti = MdShared.Redondea( (idRuedo * oArticulo.getPesAprox()), piDeciCan);
                                if (plPonemos) etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                            }
                        }


                    } else {

                        if (plPonemos) etUnd.setText(fFormataVer(pdCanUnd, piDeciCan));
                        fxCanI("Und");
                        pdCanArti = pdCanUnd * oArticulo.getMult();

                        if (plPonemos) {
                            etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                            // A multiplier other than 1 together with the pcGenFun switch lets
                            // etCan be typed; once etCan is derived from nonzero levels, it is
                            // locked again.
                            if (oArticulo.getMult() != 1) {
                                if (pcGenFun.substring(3, 4).equals("1"))  fxCanI("Can");
                            }
                        }
                    }

                } else if (etBas.getVisibility() == View.VISIBLE) {

                    fxCanA("Bas");

                    if (MdShared.isNumerico(etBas.getText().toString().trim(), 0))  pdCanBas = StringTofloat(etBas.getText().toString());

                    if (pdCanBas == 0) {
                        fxCanA("Log");

                        if (MdShared.isNumerico(etLog.getText().toString().trim(), 0))  pdCanLog = StringTofloat(etLog.getText().toString().trim());


                        if (pdCanLog == 0) {

                            if (plUComFija == false) fxCanA("Com");
                            else { fxCanA("Und"); fxCanI("Com"); }

                            if (MdShared.isNumerico(etCom.getText().toString().trim(), 0))  pdCanCom = StringTofloat(etCom.getText().toString().trim());


                            // Commercial units drive the unit count only when they are nonzero and
                            // not fixed.
                            if (!(pdCanCom == 0) && plUComFija == false) {

                                pdCanUnd = pdCanCom * oArticulo.getUndCom();

                                if (plPeso == true) {
                                    if (oArticulo.getGEsUnd().trim().equals("1")) {

                                        idRuedo = Redondear(pdCanUnd,0);

                                        if (plPonemos) etUnd.setText(fFormataVer(idRuedo, 0));

                                        if (oArticulo.getPesAprox() != 0) {
                                            pdCanArti = MdShared.Redondea( (idRuedo * oArticulo.getPesAprox()), piDeciCan);
                                            if (plPonemos) etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                                        }
                                    }

                                } else {

                                    if (plPonemos) etUnd.setText(fFormataVer(pdCanUnd, piDeciCan));
                                    fxCanI("Und");
                                    pdCanArti = pdCanUnd * oArticulo.getMult();
                                    if (plPonemos) {
                                        etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                                        if (oArticulo.getMult() != 1) {
                                            if (pcGenFun.substring(3, 4).equals("1")) {
                                                // A zero unit count unlocks etCan so the quantity
                                                // can be typed directly; a nonzero count locks it.
                                                if (pdCanUnd == 0)   fxCanA("Can");
                                                else fxCanI("Can");
                                            }
                                        }
                                    }
                                }

                            } else {

                                // All levels above units are zero, so units are the entry point: a
                                // weight article estimates its weight from them, and a plain
                                // article multiplies them by Mult, so 3 units at 6 give 18.
                                if (plPeso == true) {
                                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                                        if (oArticulo.getPesAprox() != 0) {
                                            if  (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) idRuedo = Integer.parseInt(etUnd.getText().toString().trim()); else idRuedo = 0;

                                            pdCanArti = MdShared.Redondea( (idRuedo * oArticulo.getPesAprox()), piDeciCan);
                                            if (plPonemos) etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                                        }
                                    }

                                } else {

                                    fxCanA("Und");

                                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) pdCanUnd = StringTofloat(etUnd.getText().toString().trim()); else pdCanUnd=0;
                                    pdCanArti = pdCanUnd * oArticulo.getMult();
                                    if (plPonemos) {
                                        etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                                        if (oArticulo.getMult() != 1) {
                                            if (pcGenFun.substring(3, 4).equals("1")) {
                                                if (pdCanUnd == 0) fxCanA("Can");
                                                else fxCanI("Can");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            pdCanCom = pdCanLog * oArticulo.getUndLog();

                            if (plPonemos) etCom.setText(fFormataVer(pdCanCom, 0));
                            fxCanI("Com");
                            pdCanUnd = pdCanCom * oArticulo.getUndCom();

                            if (plPeso == true) {
                                if (oArticulo.getGEsUnd().trim().equals("1"))  {

                                    idRuedo = Redondear(pdCanUnd, 0);
                                    if (plPonemos) etUnd.setText(fFormataVer(idRuedo, 0));

                                    if (oArticulo.getPesAprox() != 0) {
                                        pdCanArti = MdShared.Redondea((idRuedo * oArticulo.getPesAprox()), piDeciCan);
                                        if (plPonemos) etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                                    }
                                }


                            } else {
                                if (plPonemos) etUnd.setText(fFormataVer(pdCanUnd, piDeciCan));
                                fxCanI("Und");
                                pdCanArti = pdCanUnd * oArticulo.getMult();
                                if (plPonemos) {
                                    etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                                    if (oArticulo.getMult() != 1) {
                                        if (pcGenFun.substring(3, 4).equals("1")) {
                                            if (pdCanUnd == 0)   fxCanA("Can");
                                            else  fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        }
                    } else
                    {
                        pdCanLog = pdCanBas * oArticulo.getLogBase();
                        if (plPonemos) etLog.setText(fFormataVer(pdCanLog, 0));
                        fxCanI("Log");

                        pdCanCom = pdCanLog * oArticulo.getUndLog();
                        if (plPonemos) etCom.setText(fFormataVer(pdCanCom, 0));
                        fxCanI("Com");
                        pdCanUnd = pdCanCom * oArticulo.getUndCom();

                        if (plPeso == true) {
                            if (oArticulo.getGEsUnd().trim().equals("1"))  {

                                idRuedo = Redondear(pdCanUnd, 0);
                                if (plPonemos) etUnd.setText(fFormataVer(idRuedo, 0));

                                if (oArticulo.getPesAprox() != 0)  {
                                    pdCanArti = MdShared.Redondea((idRuedo * oArticulo.getPesAprox()), piDeciCan);
                                    if (plPonemos) etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                                }
                            }

                        } else {
                            if (plPonemos) etUnd.setText(fFormataVer(pdCanUnd, piDeciCan));
                            fxCanI("Und");
                            pdCanArti = pdCanUnd * oArticulo.getMult();
                            if (plPonemos) {
                                etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                                if (oArticulo.getMult() != 1) {
                                    if (pcGenFun.substring(3, 4).equals("1")) {
                                        if (pdCanUnd == 0)  fxCanA("Can");
                                        else  fxCanI("Can");
                                    }
                                }
                            }
                        }
                    }

                } else {

                    fxCanA("Log");

                    if (MdShared.isNumerico(etLog.getText().toString().trim(), 0))  pdCanLog = StringTofloat(etLog.getText().toString().trim());
                    if (pdCanLog == 0) {

                        if (plUComFija == false) fxCanA("Com");
                        else { fxCanA("Und"); fxCanI("Com"); }

                        if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) pdCanCom = StringTofloat(etCom.getText().toString().trim());

                        if (!(pdCanCom == 0) && plUComFija == false) {
                            pdCanUnd = pdCanCom * oArticulo.getUndCom();

                            if (plPeso == true) {
                                if (oArticulo.getGEsUnd().trim().equals("1"))  {

                                    idRuedo = Redondear(pdCanUnd, 0);
                                    if (plPonemos) etUnd.setText(fFormataVer(idRuedo, 0));

                                    if (oArticulo.getPesAprox() != 0)  {
                                        pdCanArti = MdShared.Redondea( (idRuedo * oArticulo.getPesAprox()), piDeciCan);
                                        if (plPonemos) etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                                    }
                                }

                            } else {
                                if (plPonemos) etUnd.setText(fFormataVer(pdCanUnd, piDeciCan));
                                fxCanI("Und");
                                pdCanArti = pdCanUnd * oArticulo.getMult();
                                if (plPonemos) {
                                    etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                                    if (oArticulo.getMult() != 1) {
                                        if (pcGenFun.substring(3, 4).equals("1")) {
                                            if (pdCanUnd == 0)  fxCanA("Can");
                                            else  fxCanI("Can");
                                        }
                                    }
                                }

                            }
                        } else
                        {
                            if (plPeso == true) {
                                if (oArticulo.getGEsUnd().trim().equals("1"))
                                {
                                    if (oArticulo.getPesAprox() != 0)  {
                                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) idRuedo = Integer.parseInt(etUnd.getText().toString().trim());
                                        else idRuedo = 0;

                                        pdCanArti = MdShared.Redondea( (idRuedo * oArticulo.getPesAprox()), piDeciCan);
                                        if (plPonemos) etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                                    }
                                }
                            } else
                            {
                                fxCanA("Und");
                                if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan))  pdCanUnd = StringTofloat(etUnd.getText().toString().trim());
                                else pdCanUnd = 0;
                                pdCanArti = pdCanUnd * oArticulo.getMult();
                                if (plPonemos) {
                                    etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                                    if (oArticulo.getMult() != 1) {
                                        if (pcGenFun.substring(3, 4).equals("1")) {
                                            if (pdCanUnd == 0) fxCanA("Can");
                                            else  fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        }

                    } else
                    {
                        pdCanCom = pdCanLog * oArticulo.getUndLog();
                        if (plPonemos) etCom.setText(fFormataVer(pdCanCom, 0));

                        fxCanI("Com");
                        pdCanUnd = pdCanCom * oArticulo.getUndCom();

                        if (plPeso == true) {
                            if (oArticulo.getGEsUnd().trim().equals("1")) {

                                idRuedo = Redondear(pdCanUnd, 0);
                                if (plPonemos) etUnd.setText(fFormataVer(idRuedo, 0));

                                if (oArticulo.getPesAprox() != 0)
                                {
                                    pdCanArti = MdShared.Redondea( (idRuedo * oArticulo.getPesAprox()), piDeciCan);
                                    if (plPonemos) etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                                }
                            }
                        } else
                        {
                            if (plPonemos) etUnd.setText(fFormataVer(pdCanUnd, piDeciCan));
                            fxCanI("Und");

                            pdCanArti = pdCanUnd * oArticulo.getMult();
                            if (plPonemos) {
                                etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                                if (oArticulo.getMult() != 1)
                                {
                                    if (pcGenFun.substring(3, 4).equals("1")) {
                                        if (pdCanUnd == 0)   fxCanA("Can");
                                        else fxCanI("Can");
                                    }
                                }
                            }
                        }
                    }
                }

            } else if (etLog.getVisibility() == View.VISIBLE)
            {
                if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) pdCanLog = StringTofloat(etLog.getText().toString().trim());
                if (pdCanLog != 0)
                {

                    pdCanCom = pdCanLog * oArticulo.getUndLog();
                    if (plPonemos) etCom.setText(fFormataVer(pdCanCom, 0));
                    fxCanI("Com");
                    pdCanUnd = pdCanCom * oArticulo.getUndCom();

                    if (plPeso == true) {
                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                            idRuedo = Redondear(pdCanUnd, 0);
                            if (plPonemos) etUnd.setText(fFormataVer(idRuedo, 0));

                            if (oArticulo.getPesAprox() != 0) {
                                pdCanArti = MdShared.Redondea( (idRuedo * oArticulo.getPesAprox()), piDeciCan);
                                if (plPonemos) etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                            }
                        }

                    } else
                    {
                        if (plPonemos) etUnd.setText(fFormataVer(pdCanUnd, piDeciCan));
                        fxCanI("Und");

                        pdCanArti = pdCanUnd * oArticulo.getMult();
                        if (plPonemos) {
                            etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                            if (oArticulo.getMult() != 1) {
                                if (pcGenFun.substring(3, 4).equals("1")) {
                                    fxCanI("Can");
                                }
                            }
                        }
                    }

                } else {

                    if (!plUComFija)  fxCanA("Com"); else {  fxCanA("Und"); fxCanI("Com"); }

                    if (MdShared.isNumerico(etCom.getText().toString().trim(), 0))  pdCanCom = StringTofloat(etCom.getText().toString().trim());

                    if (!(pdCanCom == 0) && !plUComFija) {

                        pdCanUnd = pdCanCom * oArticulo.getUndCom();

                        if (plPeso == true) {
                            if (oArticulo.getGEsUnd().trim().equals("1")) {
                                idRuedo = Redondear(pdCanUnd, 0);
                                if (plPonemos) etUnd.setText(fFormataVer(idRuedo, 0));

                                if (oArticulo.getPesAprox() != 0)
                                {
                                    pdCanArti = MdShared.Redondea( (idRuedo * oArticulo.getPesAprox()), piDeciCan);
                                    if (plPonemos) etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                                }
                            }

                        } else
                        {
                            if (plPonemos) etUnd.setText(fFormataVer(pdCanUnd, piDeciCan));
                            fxCanI("Und");

                            pdCanArti = pdCanUnd * oArticulo.getMult() ;
                            if (plPonemos) {
                                etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                                if (oArticulo.getMult() != 1)
                                {
                                    if (pcGenFun.substring(3, 4).equals("1")) {
                                        if (pdCanUnd == 0)  fxCanA("Can");
                                        else fxCanI("Can");
                                    }
                                }
                            }
                        }
                    } else
                    {
                        if (plPeso == true) {
                            if (oArticulo.getGEsUnd().trim().equals("1"))
                            {
                                if (oArticulo.getPesAprox() != 0)
                                {
                                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) idRuedo = Integer.parseInt(etUnd.getText().toString().trim());
                                    else idRuedo = 0;

                                    if (oArticulo.getPesAprox() != 0)  {
                                        pdCanArti = MdShared.Redondea( (idRuedo * oArticulo.getPesAprox()), piDeciCan);
                                        if (plPonemos) etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                                    }
                                }
                            }
                        } else
                        {
                            fxCanA("Und");
                            if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) pdCanUnd = StringTofloat(etUnd.getText().toString().trim());
                            else pdCanUnd = 0;
                            pdCanArti = pdCanUnd * oArticulo.getMult();
                            if (plPonemos) {
                                etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                                if (oArticulo.getMult() != 1)
                                {
                                    if (pcGenFun.substring(3, 4).equals("1")) {
                                        if (pdCanUnd == 0)   fxCanA("Can");
                                        else   fxCanI("Can");
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (etCom.getVisibility() != View.VISIBLE) {

                fxCanA("Und");
                if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan) && plPonemos) pdCanUnd = StringTofloat(etUnd.getText().toString().trim());
                else pdCanUnd = 0;
                pdCanArti = pdCanUnd * oArticulo.getMult();
                if (plPonemos && plPeso == false) etCan.setText(fFormataVer(pdCanArti, piDeciCan));

            } else
            {

                if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) pdCanCom = StringTofloat(etCom.getText().toString().trim());
                if (!(pdCanCom == 0))
                {
                    pdCanUnd = pdCanCom * oArticulo.getUndCom();
                    if (plPeso == true)
                    {
                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                            idRuedo = Redondear(pdCanUnd, 0);
                            if (plPonemos) etUnd.setText(fFormataVer(idRuedo, 0));

                            if (oArticulo.getPesAprox() != 0) {
                                pdCanArti = MdShared.Redondea( (idRuedo * oArticulo.getPesAprox()), piDeciCan);
                                if (plPonemos) etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                            }
                        }
                    } else
                    {

                        if (plPonemos) etUnd.setText(fFormataVer(pdCanUnd, piDeciCan));
                        fxCanI("Und");
                        pdCanArti = pdCanUnd * oArticulo.getMult();
                        if (plPonemos)
                        {
                            etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                            if (oArticulo.getMult() != 1)
                            {
                                if (pcGenFun.substring(3, 4).equals("1")) {
                                    fxCanI("Can");
                                }
                            }
                        }
                    }
                } else
                {

                    if (plPeso == true)
                    {
                        if (oArticulo.getGEsUnd().trim().equals("1"))
                        {
                            if (oArticulo.getPesAprox() != 0)
                            {
                                if  (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) idRuedo = Integer.parseInt(etUnd.getText().toString().trim());
                                else  idRuedo = 0;

                                if (oArticulo.getPesAprox() != 0)  {
                                    pdCanArti = MdShared.Redondea( (idRuedo * oArticulo.getPesAprox()), piDeciCan);
                                    if (plPonemos) etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                                }
                            }
                        }
                    } else
                    {
                        fxCanA("Und");
                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) pdCanUnd = StringTofloat(etUnd.getText().toString().trim());
                        else pdCanUnd=0;
                        pdCanArti = pdCanUnd * oArticulo.getMult();
                        if (plPonemos)
                        {
                            etCan.setText(fFormataVer(pdCanArti, piDeciCan));
                            if (oArticulo.getMult() != 1)
                            {
                                if (pcGenFun.substring(3, 4).equals("1")) {
                                    if (pdCanUnd == 0)   fxCanA("Can");
                                    else fxCanI("Can");
                                }
                            }
                        }
                    }
                }
            }

            // When the size factor is not 1 and the quantity is nonzero, the label shows the
            // converted amount. Example: quantity 24 with pdTamC 0.5 and measure 1 shows 12.00
            // Kgms with 2 decimals.
            fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
            String pcLblCan = "";

            if (pdTamC != 1)
            {
                if (pdCanArti != 0) {
                    pcLblCan = fFormataVer(pdCanArti * pdTamC, piDeciCan).trim() + " " + fxLabCan(oArticulo.getMed().trim(), true);
                }
            }

            lblCan.setText(pcLblCan);

            fxDiCan();

            // Snapshots are taken after the recompute, so leaving a field whose text was only
            // rewritten here does not trigger another recompute.
            pcYaAlm = etAlm.getText().toString();
            pcYaBas = etBas.getText().toString();
            pcYaLog = etLog.getText().toString();
            pcYaCom = etCom.getText().toString();
            pcYaUnd = etUnd.getText().toString();

        }catch (Exception e){
            Toast.makeText(getActivity(), "fxCan() "+e.getMessage(), Toast.LENGTH_LONG).show();
        }


    }



    /**
     * Makes the named level editable and focusable. Names other than Bas, Log, Com, Und and Can
     * are ignored.
     */
    private void fxCanA(String pcTipo)
    {
        try{
            if (pcTipo.trim().equals("Bas")) {
                etBas.setFocusableInTouchMode(true); etBas.setFocusable(true); etBas.setEnabled(true);
            }

            if (pcTipo.trim().equals("Log")) {
                etLog.setEnabled(true); etLog.setFocusableInTouchMode(true); etLog.setFocusable(true);
            }

            if (pcTipo.trim().equals("Com")) {
                etCom.setFocusableInTouchMode(true); etCom.setFocusable(true); etCom.setEnabled(true);
            }

            if (pcTipo.trim().equals("Und")) {
                etUnd.setFocusableInTouchMode(true); etUnd.setFocusable(true); etUnd.setEnabled(true);
            }

            if (pcTipo.trim().equals("Can")) {
                etCan.setFocusableInTouchMode(true); etCan.setFocusable(true); etCan.setEnabled(true);
            }

        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Locks the named level, but only when it is currently enabled, so locking it twice has no
     * further effect.
     */
    private void fxCanI(String pcTipo)
    {
        try{
            if (pcTipo.trim().equals("Bas")) if (etBas.isEnabled()) {
                etBas.setEnabled(false); etBas.setFocusableInTouchMode(false); etBas.setFocusable(false);
            }

            if (pcTipo.trim().equals("Log")) if (etLog.isEnabled()) {
                etLog.setEnabled(false); etLog.setFocusableInTouchMode(false); etLog.setFocusable(false);
            }

            if (pcTipo.trim().equals("Com")) if (etCom.isEnabled()) {
                etCom.setEnabled(false); etCom.setFocusableInTouchMode(false); etCom.setFocusable(false);
            }

            if (pcTipo.trim().equals("Und")) if (etUnd.isEnabled()) {
                etUnd.setEnabled(false); etUnd.setFocusableInTouchMode(false); etUnd.setFocusable(false);
            }

            if (pcTipo.trim().equals("Can")) if (etCan.isEnabled()) {
                etCan.setEnabled(false); etCan.setFocusableInTouchMode(false); etCan.setFocusable(false);
            }

        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }








    /**
     * Starts the weighing over: gross and reading go to 0, and fxTar recomputes tare and net from
     * the levels. For a tracked article it calls gestorONE.Acerado() and clears the lot before
     * returning focus to etCan.
     */
    private void ResetPESO()
    {
        etCanTot.setText(fFormataVer( 0, piDeciCan));
        etCan.setText(fFormataVer( 0, piDeciCan));
        fxTar(true);

        if (oArticulo.getTrz().trim().equals("1") && (!pcTipoTRZ.trim().equals("0")))   {
            gestorONE.Acerado();
            etLote.setText("");
        }

        etCan.requestFocus();
    }

    /**
     * Returns a level name for codes 3 to 8. Codes 3 to 7 get a fixed default, replaced by the
     * name from Agrupaciones when the article, or failing that the general settings, gives a
     * grouping code other than 0. If several rows match, the last one wins; if none match, the
     * default stays. Code 8 returns Cantidad, or the long measure name for weight articles. Any
     * other code returns an empty string.
     */
    private String NombreAgru(int piAgru)
    {
        String pcTextAgru = "";

        if (piAgru==3)
        {
            pcTextAgru = "Und.Alm";

            if ((oArticulo.getAgAlm() != 0) || (oGeneral.getAgAlm() != 0))
            {
                int piArtAg_A;
                piArtAg_A = oArticulo.getAgAlm();
                // The article's own grouping takes precedence; the general one is used when the
                // article's is 0.
                if (piArtAg_A == 0) piArtAg_A = oGeneral.getAgAlm();
                // The code is an int, so concatenating it puts a plain number in the SQL text.
                String query = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + piArtAg_A;
                Cursor cursor = db.rawQuery(query, null);

                if (cursor.moveToFirst())
                {
                    do {

                        pcTextAgru = cursor.getString(0);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        }


        if (piAgru == 4)
        {
            pcTextAgru = "Und.Bas";

            if ((oArticulo.getAgBas() != 0) || (oGeneral.getAgBas() != 0))
            {
                int piArtAg_B;
                piArtAg_B = oArticulo.getAgBas();
                if (piArtAg_B == 0) piArtAg_B = oGeneral.getAgBas();
                String query = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + piArtAg_B;
                Cursor cursor = db.rawQuery(query, null);

                if (cursor.moveToFirst())
                {
                    do {

                        pcTextAgru = cursor.getString(0);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        }


        if (piAgru ==5)
        {
            pcTextAgru = "Und.Log";

            if ((oArticulo.getAgLog() != 0) || (oGeneral.getAgLog() != 0))
            {
                int piArtAg_L;
                piArtAg_L = oArticulo.getAgLog();
                if (piArtAg_L == 0) piArtAg_L = oGeneral.getAgLog();
                String query = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + piArtAg_L;
                Cursor cursor = db.rawQuery(query, null);

                if (cursor.moveToFirst())
                {
                    do {

                        pcTextAgru = cursor.getString(0);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        }



        if (piAgru==6)
        {
            pcTextAgru = "Und.Com";

            if ((oArticulo.getAgCom() != 0) || (oGeneral.getAgCom() != 0))
            {
                int piArtAg_C;
                piArtAg_C = oArticulo.getAgCom();
                if (piArtAg_C == 0) piArtAg_C = oGeneral.getAgCom();
                String query = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + piArtAg_C;
                Cursor cursor = db.rawQuery(query, null);

                if (cursor.moveToFirst())
                {
                    do {

                        pcTextAgru = cursor.getString(0);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        }



        if (piAgru==7)
        {
            pcTextAgru = "Und.Csm";

            if ((oArticulo.getAgCsm() != 0) || (oGeneral.getAgCsm() != 0))
            {
                int piArtAg_U;
                piArtAg_U = oArticulo.getAgCsm();
                if (piArtAg_U == 0) piArtAg_U = oGeneral.getAgCsm();
                String query = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + piArtAg_U;
                Cursor cursor = db.rawQuery(query, null);

                if (cursor.moveToFirst())
                {
                    do {

                        pcTextAgru = cursor.getString(0);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        }


        if (piAgru ==8)
        {
            pcTextAgru = "Cantidad";

            if (oArticulo.getTipArt().trim().equals("2"))
            {
                pcTextAgru = fxLabCan(oArticulo.getMed(), false);
            }
        }


        return pcTextAgru;



    }




    /**
     * Returns the quantity that validation and traceability compare against. For weight articles
     * that is the net when tare is shown, otherwise the gross; for other articles it is etCan.
     * Text that fails the numeric check counts as 0.
     */
    private float fxDiCan()
    {
        float pdCalcula = 0;

        if  (plPeso)
        {
            if (etTara.getVisibility() == View.VISIBLE)
            {
                if (MdShared.isNumerico(etNeto.getText().toString().trim(), piDeciCan)) pdCalcula = StringTofloat(etNeto.getText().toString().trim());
            }
            else
            {
                if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) pdCalcula = StringTofloat(etCanTot.getText().toString().trim());
            }
        }
        else
        {
            if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) pdCalcula = StringTofloat(etCan.getText().toString().trim());
        }

    return pdCalcula;
    }




    /**
     * Derives the size factors. pdTamU is the article's total size (1 when not positive), and
     * pdTamC is that size per multiplier unit. Example: size 6 with multiplier 12 gives pdTamU 6
     * and pdTamC 0.5; a multiplier of 0 is treated as 1. Weight articles force both factors to 1.
     */
    private void fxTamC(String pcDobleMed, float pdSumTam, float pdMulti, float pdUndCsm)
    {
        pdTamU = pdSumTam;

        float pdSumMul=1;
        if (pdMulti!=0) pdSumMul=pdMulti;

        if (pdTamU <= 0) pdTamU = 1;
        if (pdMulti == 0 || pcDobleMed.trim().equals("2")) pdSumMul=1;

        pdTamC = pdTamU / pdSumMul;

        if (pdTamC <= 0) pdTamC = 1;

        if (pcDobleMed.trim().equals("2"))
        {
            pdTamU = 1;
            pdTamC = 1;
        }

    }


    /**
     * Maps a numeric measure code to a short label (plAbrev) or a long one. Non-numeric codes
     * count as 0. Codes without a case, such as 6, keep Unds in the short form and get Unidades in
     * the long one.
     */
    private String fxLabCan(String pcMedida, boolean plAbrev)
    {
        int piMedida = 0;
        if (MdShared.isNumerico(pcMedida, 0)) piMedida = Integer.parseInt(pcMedida.trim());
        String pcLabCan = "Unds";
        if (plAbrev)
        {
            switch (piMedida)
            {
                    case 1: pcLabCan = "Kgms";
                    break;
                    case 2: pcLabCan = "Ltrs";
                    break;
                    case 3: pcLabCan = "Mtrs";
                    break;
                    case 4: pcLabCan = "Mtrs2";
                    break;
                    case 5: pcLabCan = "Mtrs3";
                    break;
                    case 7: pcLabCan = "Docs";
                    break;
                    case 8: pcLabCan = "U100g";
                    break;
                    case 9: pcLabCan = "U100ml";
                    break;
                    case 10: pcLabCan = "Lvds";
                    break;
                    case 11: pcLabCan = "Tnms";
                    break;


            }
        }
        else
            {
                switch (piMedida)
                {
                    case 1: pcLabCan = "Kgms";
                    break;
                    case 2: pcLabCan = "Litrs";
                    break;
                    case 3: pcLabCan = "Metrs";
                    break;
                    case 4: pcLabCan = "Metrs2";
                    break;
                    case 5: pcLabCan = "Metrs3";
                    break;
                    case 7: pcLabCan = "Docenas";
                    break;
                    case 8: pcLabCan = "Und.100g";
                    break;
                    case 9: pcLabCan = "Und.100ml";
                    break;
                    case 10: pcLabCan = "Lavados";
                    break;
                    case 11: pcLabCan = "Toneladas";
                    break;
                    default: pcLabCan = "Unidades";
                    break;
                }

        }



        return  pcLabCan;
    }



    /**
     * Decides whether the line may be validated without pressing OK. It returns true only when the
     * character at index 8 of pcUsuFUN is not 1 and traceability is active (pcTipoTRZ not 0); for
     * a tracked article, a lot must also be typed. With traceability off it returns false, so
     * validation waits for OK or another explicit call.
     */
    private boolean SiFinLinea()
    {
        boolean plFinAlgo=false;



        if (!pcUsuFUN.substring(8, 9).trim().equals("1"))
        {
            if (!pcTipoTRZ.trim().equals("0"))
            {
                if (oArticulo.getTrz().trim().equals("1"))
                {
                   if (!etLote.getText().toString().trim().equals(""))  plFinAlgo=true; else plFinAlgo=false;
                }
                else plFinAlgo=true;
            } else plFinAlgo=false;
        } else plFinAlgo=false;

        return plFinAlgo;
    }


    /**
     * Repaints a saved line for editing. The layout and header are rebuilt, and fxCan(false) sets
     * which levels are locked without changing texts. The saved values from oTrasLin are then
     * written over the zeros that fxAgru left.
     */
    private void PintaModi()
    {
        Articulo oArticulo = this.oArticulo;

        fxAgru();
        PantaArticulo();
        fxCan(false);

        if (oArticulo.getTipArt().trim().equals("2"))
        {
            if (etLog.getVisibility() == View.VISIBLE) etLog.setText(fFormataVer(oTrasLin.getdCANLog(), 0));
            if (etCom.getVisibility() == View.VISIBLE) etCom.setText(fFormataVer(oTrasLin.getdCANCom(), 0));

            // Units are restored only when the saved line counts units.
            if (oTrasLin.getcSiUnid().trim().equals("1"))  etUnd.setText(fFormataVer(oTrasLin.getdUnidades(), 0));

            // A weight line puts the saved quantity into net, its tare back, and their sum into
            // gross (the net alone when tare is hidden, as the save then takes the gross), and
            // starts etCan at 0 for new readings.
            etNeto.setText(fFormataVer(oTrasLin.getdCantidad(), this.piDeciCan));
            etTara.setText(fFormataVer(oTrasLin.getdTara(), this.piDeciCan));
            etCanTot.setText(fFormataVer(oTrasLin.getdCantidad() + (etTara.getVisibility() == View.GONE ? 0 : oTrasLin.getdTara()), this.piDeciCan));
            etCan.setText(fFormataVer(0, this.piDeciCan));
        }
        else
        {
            etAlm.setText(fFormataVer(oTrasLin.getdCANAlm(),0));
            etBas.setText(fFormataVer(oTrasLin.getdCANBas(),0));
            etLog.setText(fFormataVer(oTrasLin.getdCANLog(),0));
            etCom.setText(fFormataVer(oTrasLin.getdCANCom(),0));
            etUnd.setText(fFormataVer(oTrasLin.getdCANCsm(), this.piDeciCan));
            etCan.setText(fFormataVer(oTrasLin.getdCantidad(), this.piDeciCan));
        }


        try
        {
            // For a tracked line, copies the saved lots for this recarga and line number from
            // TraslinTRZ into TmpONE under fresh ids, so the lot dialog and TesteaTRZ work on them
            // as on a new entry. The first row's lot fills etLote. Any exception is shown as a
            // toast.
            if (plLinTRZ)
            {
                gestorONE.Acerado();
                String query = "SELECT fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab, ";
                query  += "fdTrzlCan, fdTrzlUnd FROM TraslinTRZ ";
                // Selects the lot rows of this recarga and line, for example fiTrzlCod = 1520 AND
                // fiTrzlLin = 3.
                query  += "WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", piRecarga);
                query  += " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%d", piLinea);

                Cursor cursor = db.rawQuery(query, null);
                int piCodigo=0; String lote = "";
                if (cursor.moveToFirst())
                    {

                        do {
                            if (lote.trim().equals("")) lote = cursor.getString(0);

                            piCodigo = gestorONE.siguienteID();

                            query = "INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru)";
                            query += " VALUES (" + String.format(Locale.getDefault(), "%d", piCodigo) + ",'";
                            // Presentation is padded to three digits, so 5 becomes 005.
                            query += oArticulo.getCodigo() + "'," + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + ",'','";

                            query += MdShared.LoteBD(cursor.getString(0), 20) + "','";

                            query += cursor.getString(1) + "','" + cursor.getString(2) + "','" + cursor.getString(3) + "','" + cursor.getString(4) + "','',''";
                            // %f follows the device locale, so a comma separator is turned into a
                            // point for SQL. Example: 3.5 may format as 3,500000 and is written as
                            // 3.500000.
                            query += "," + String.format(Locale.getDefault(), "%f", cursor.getFloat(5)).replace(",", ".") + ",";
                            query += String.format(Locale.getDefault(), "%f", cursor.getFloat(6)).replace(",", ".") + ",";
                            query += String.format(Locale.getDefault(), "%d", 0);
                            query += ",'U')";

                            db.execSQL(query);


                        } while (cursor.moveToNext());
                    }
                cursor.close();


            etLote.setText(lote.trim());


            // A restored lot cannot be typed over; an empty one stays editable.
            if (!lote.trim().equals("")) etLote.setEnabled(false); else etLote.setEnabled(true);
            }
        } catch (Exception e) { Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show(); }


        }

        /**
         * Fills the header with the description and with a summary prefixed by code and
         * presentation, such as "(A100/005) ". Shows the image button when plHayImg is set, then
         * loads the stock and already-loaded figures.
         */
        private void PantaArticulo()
        {
            String fcArticulo = oArticulo.getCodigo();
            int fiPresent = oArticulo.getPrese();
            String pcDobleMed = oArticulo.getTipArt();
            String pcResumen = "(" + oArticulo.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + ") ";

            lblDes.setText(this.pcDes);
            lblRes.setText(pcResumen + this.pcResum);

            if (plHayImg) btnImg.setVisibility(View.VISIBLE);


            if (!plYaGrabada || plSRCDLin)
            {
                if (oArticulo.getTipArt().trim().equals("4"))
                {
                    if (pcGenEnvases.trim().equals("0")) {}
                }
            }

            ExiArticulo(fcArticulo, fiPresent,pcDobleMed);
            YaCargado(fcArticulo, fiPresent,pcDobleMed);

        }



        /**
         * Shows stock on hand by summing quantity and units from both almacen rows (types 0 and
         * 1). Weight articles show units beside the quantity. Other articles split the quantity
         * into whole groupings of the size chosen by pcAgruDef, plus a remainder. Example: total
         * 53, Mult 1, UndCom 12 and pcAgruDef 1 give 4 groupings with 5 left over. For -53 the
         * result is -4 and -5, because the sign is removed before truncating and put back after.
         */
        private void ExiArticulo(String fcArticulo, int fiPresent, String pcDobleMed)
        {
            float pdCanTot=0, pdUndTot=0, idLibros=0, pdRestCan=0;

            // A missing row or a read error leaves that part at 0.
            boolean leeFilas = leeAlmacen(fcArticulo, fiPresent, "0");
            if (leeFilas)
            {
                pdCanTot = oAlmacen.getdCan();
                pdUndTot = oAlmacen.getdUnd();
            }


            leeFilas = leeAlmacen(fcArticulo, fiPresent, "1");
            if (leeFilas)
            {
                pdCanTot += oAlmacen.getdCan();
                pdUndTot += oAlmacen.getdUnd();
            }

            etCanExi.setText(fFormataVer(pdCanTot ,piDeciCan));
            if (pcDobleMed.trim().equals("2"))
            {
                etRestoExi.setVisibility(View.GONE);
                etAgruExi.setText(fFormataVer(pdUndTot, 0));
            }
            else
            {
                float pdAgru=0;

                // Grouping size by pcAgruDef: 0 is one multiplier, 1 one commercial unit, 2 one
                // logistic unit, 3 one storage unit, each the product of the factors below it.
                // Other values give 0, which shows 0 groupings and a remainder of 0.
                if (pcAgruDef.trim().equals("0")) pdAgru = oArticulo.getMult();
                if (pcAgruDef.trim().equals("1")) pdAgru = oArticulo.getMult()*oArticulo.getUndCom();
                if (pcAgruDef.trim().equals("2")) pdAgru = oArticulo.getMult()*oArticulo.getUndCom()*oArticulo.getUndLog();
                if (pcAgruDef.trim().equals("3")) pdAgru = oArticulo.getMult()*oArticulo.getUndCom()*oArticulo.getUndLog()*oArticulo.getUndAlm();

                if (pdAgru != 0)
                    {
                    boolean menosQueCero = false;
                    if (pdCanTot < 0) {
                        menosQueCero = true;
                        pdCanTot = 0-pdCanTot;
                    }
                    idLibros=Trunca(0, pdCanTot/pdAgru);
                    pdRestCan =pdCanTot-pdAgru*idLibros;
                    if (menosQueCero == true) {
                        pdRestCan = 0 - pdRestCan;
                        idLibros = 0 - idLibros;
                    }
                }
                    else pdRestCan=0;

                etAgruExi.setText(fFormataVer(idLibros, 0));
                etRestoExi.setVisibility(View.VISIBLE);
                etRestoExi.setText(fFormataVer(pdRestCan, 0));

          }

        }



        /**
         * Shows what this recarga already holds for the article (pdSumCan and pdSumUnd from the
         * caller), split the same way as ExiArticulo. The block and btnYa are hidden when there is
         * no recarga yet or both sums are 0.
         */
        private void YaCargado(String fcArticulo, int fiPresent, String pcDobleMed)
        {
            float pdCanTot=0, pdUndTot=0, idLibros=0, pdRestCan=0;
            pdCanTot   = this.pdSumCan;
            pdUndTot   = this.pdSumUnd;
            if (piRecarga != 0)
            {
                if ((pdCanTot != 0) || (pdUndTot != 0))
                {
                        btnYa.setVisibility(View.VISIBLE);

                        etCanRR.setVisibility(View.VISIBLE);
                        etAgruRR.setVisibility(View.VISIBLE);
                        etRestoRR.setVisibility(View.VISIBLE);

                        etCanRR.setText(fFormataVer(pdCanTot, piDeciCan));

                        if (pcDobleMed.trim().equals("2"))
                        {
                            etRestoRR.setVisibility(View.GONE);
                            etAgruRR.setText(fFormataVer(pdUndTot, 0));
                        }
                        else
                        {
                            float pdAgru=0;

                            if (pcAgruDef.trim().equals("0")) pdAgru = oArticulo.getMult();
                            if (pcAgruDef.trim().equals("1")) pdAgru = oArticulo.getMult()*oArticulo.getUndCom();
                            if (pcAgruDef.trim().equals("2")) pdAgru = oArticulo.getMult()*oArticulo.getUndCom()*oArticulo.getUndLog();
                            if (pcAgruDef.trim().equals("3")) pdAgru = oArticulo.getMult()*oArticulo.getUndCom()*oArticulo.getUndLog()*oArticulo.getUndAlm();

                            if (pdAgru != 0)
                            {
                                boolean menosQueCero = false;
                                if (pdCanTot < 0) {
                                    menosQueCero = true;
                                    pdCanTot = 0-pdCanTot;
                                }
                                idLibros=Trunca(0, pdCanTot/pdAgru);
                                pdRestCan =pdCanTot-pdAgru*idLibros;
                                if (menosQueCero == true) {
                                    pdRestCan = 0 - pdRestCan;
                                    idLibros = 0 - idLibros;
                                }
                            } else pdRestCan=0;

                            etAgruRR.setText(fFormataVer(idLibros,0));
                            etRestoRR.setVisibility(View.VISIBLE);
                            etRestoRR.setText(fFormataVer(pdRestCan,0));


                        }
                } else
                    {
                    btnYa.setVisibility(View.GONE);
                    etCanRR.setVisibility(View.GONE);
                    etAgruRR.setVisibility(View.GONE);
                    etRestoRR.setVisibility(View.GONE);
                }
            } else
                {
                btnYa.setVisibility(View.GONE);

                etCanRR.setVisibility(View.GONE);
                etAgruRR.setVisibility(View.GONE);
                etRestoRR.setVisibility(View.GONE);
            }

        }





        /**
         * Computes the tare of the packaging implied by the entered levels, then writes the tare
         * and net = gross - tare. For each level with a packaging code and a nonzero count, the
         * packages needed are the count divided by the package capacity, rounded up; each package
         * adds its own tare. Example: 7 units, capacity 3, tare 0.2 each: 7/3 rounds up to 3
         * packages, so 0.60. fxEnvaPeso sizes the weight-level packaging from the remaining
         * weight.
         */
        private void fxTar(boolean plSwTara)
        {
        int piCheckTav=0, piEnvCan=0;
        float pdTara=0,pdNeto=0,pdCanTot=0,pdEnvUn=0,pdCanEnv=0;

        // piCheckTav is 1 when the tare field is visible and focusable, that is, editable. The
        // tests below apply the computed tare when it is 0, or when it is 1 and plSwTara is true;
        // every call in this class passes true.
        if (!((etTara.isFocusable() == false) || (etTara.getVisibility() == View.GONE))) piCheckTav=1;
        if (oArticulo.getEAlm().trim().equals("") == false)
            {
            if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) piEnvCan = Integer.parseInt(etAlm.getText().toString().trim());
            if (piEnvCan != 0)
            {

                pdCanEnv = oArticulo.getCanEAlm();
                // A capacity of 0 means one item per package.
                if (pdCanEnv == 0) pdCanEnv = 1;
                // envases necesarios, redondeando hacia arriba
                if (pdCanEnv != 1) if ((float)piEnvCan % pdCanEnv == 0) piEnvCan = (int) ((float)piEnvCan/pdCanEnv); else piEnvCan = (int) ((float)piEnvCan/pdCanEnv)+1;

                if (piEnvCan != 0)
                {

                    if ((piCheckTav == 0) || (piCheckTav == 1) && plSwTara)
                    {
                        pdEnvUn = MdShared.Redondea(piEnvCan * oArticulo.getEnvAlmTar(), piDeciCan);
                        pdTara = pdTara + pdEnvUn;
                    }
                }
                else
                {

                    // If the division leaves no packages, the typed tare is used instead.
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) pdTara = StringTofloat(etTara.getText().toString().trim());

                }
            } else
                {
                pdTara=0;
            }

        }

        if (oArticulo.getEBas().trim().equals("") == false)
            {
            piEnvCan = 0;
            if (MdShared.isNumerico(etBas.getText().toString().trim(), 0))  piEnvCan = Integer.parseInt(etBas.getText().toString().trim());
            if (piEnvCan != 0)
            {
                pdCanEnv = oArticulo.getCanEBas();
                if (pdCanEnv == 0) pdCanEnv = 1;
                if (pdCanEnv != 1) if ((float)piEnvCan % pdCanEnv == 0) piEnvCan = (int) ((float)piEnvCan/pdCanEnv); else piEnvCan = (int) ((float)piEnvCan/pdCanEnv)+1;

                // A zero package count at this level replaces the running tare with the value
                // typed in etTara, or with 0 when that value is not numeric.
                if (piEnvCan == 0)  if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) pdTara = StringTofloat(etTara.getText().toString().trim()); else pdTara = 0;
                else
                {

                        if ((piCheckTav == 0) || (piCheckTav == 1) && plSwTara)
                        {
                            pdEnvUn = MdShared.Redondea(piEnvCan * oArticulo.getEnvBasTar(), piDeciCan);
                            pdTara = pdTara + pdEnvUn;
                        }

                }
            }
        }



        if (oArticulo.getELog().trim().equals("") == false)
            {
            piEnvCan = 0;
            if (MdShared.isNumerico(etLog.getText().toString().trim(), 0))  piEnvCan = Integer.parseInt(etLog.getText().toString().trim());
            if (piEnvCan != 0)
            {

                pdCanEnv = oArticulo.getCanELog();
                if (pdCanEnv == 0) pdCanEnv = 1;
                if (pdCanEnv != 1) if ((float)piEnvCan % pdCanEnv == 0) piEnvCan = (int) ((float)piEnvCan/pdCanEnv); else piEnvCan = (int) ((float)piEnvCan/pdCanEnv)+1;

                if (piEnvCan == 0)  if (MdShared.isNumerico(etTara.getText().toString().trim(), 0))  pdTara = StringTofloat(etTara.getText().toString().trim()); else pdTara = 0;
                else
                {
                        if ((piCheckTav == 0) || (piCheckTav == 1) && plSwTara)
                        {
                            pdEnvUn = MdShared.Redondea(piEnvCan * oArticulo.getEnvLogTar(), piDeciCan);
                            pdTara = pdTara + pdEnvUn;
                        }
                }
            }
        }






        if (oArticulo.getECom().trim().equals("") == false)
            {
            piEnvCan = 0;
            if (MdShared.isNumerico(etCom.getText().toString().trim(), 0))  piEnvCan = Integer.parseInt(etCom.getText().toString().trim());
            if (piEnvCan != 0)
            {

                pdCanEnv = oArticulo.getCanECom();
                if (pdCanEnv == 0) pdCanEnv = 1;
                if (pdCanEnv != 1) if ((float)piEnvCan % pdCanEnv == 0) piEnvCan = (int) ((float)piEnvCan/pdCanEnv); else piEnvCan = (int) ((float)piEnvCan/pdCanEnv)+1;

                if (piEnvCan == 0)  if (MdShared.isNumerico(etTara.getText().toString().trim(), 0))  pdTara = StringTofloat(etTara.getText().toString().trim()); else pdTara = 0;
                else
                {

                        if ((piCheckTav == 0) || (piCheckTav == 1) && plSwTara)
                        {
                            pdEnvUn = MdShared.Redondea(piEnvCan * oArticulo.getEnvComTar(), piDeciCan);
                            pdTara = pdTara + pdEnvUn;
                        }
                }
            }
        }



        if (oArticulo.getECsm().trim().equals("") == false)
            {
                piEnvCan = 0;
                // Units count as whole numbers here. Weight articles parse them as int; others
                // truncate the decimal value, so 2.7 counts as 2.
                if (plPeso) {
                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) piEnvCan = Integer.parseInt(etUnd.getText().toString().trim());
                } else if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) piEnvCan = (int) StringTofloat(etUnd.getText().toString().trim());
                if (piEnvCan != 0)
                {

                    pdCanEnv = oArticulo.getCanECSm();
                    if (pdCanEnv == 0)  pdCanEnv = 1;
                    if (pdCanEnv != 1) if ((float)piEnvCan % pdCanEnv == 0) piEnvCan = (int) ((float)piEnvCan/pdCanEnv); else piEnvCan = (int) ((float)piEnvCan/pdCanEnv)+1;

                    if (piEnvCan == 0)  if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) pdTara = StringTofloat(etTara.getText().toString().trim()); else pdTara = 0;
                    else
                    {
                            if ((piCheckTav == 0) || (piCheckTav == 1) && plSwTara)
                            {
                                pdEnvUn = MdShared.Redondea(piEnvCan * oArticulo.getEnvCsmTar(), piDeciCan);
                                pdTara = pdTara + pdEnvUn;
                            }
                    }
                }
            }



        if (oArticulo.getEPes().trim().equals("") == false)
            {
            // The weight packaging is sized on the gross minus the tare gathered so far, and
            // fxEnvaPeso returns its package count in piResultado. A zero count leaves the tare
            // unchanged. Otherwise the packaging tare is added, or the typed tare is used when
            // tare is editable and plSwTara is false.
            if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan))  pdCanTot = StringTofloat(etCanTot.getText().toString().trim());
            else pdCanTot =0;

            // Reset first, so a count from an earlier call is not read.
            piResultado = 0;
            pdEnvUn = fxEnvaPeso("B", oArticulo.getEnvPesTar(), oArticulo.getCanEPes(), pdCanTot - pdTara, piEnvCan);

            if ((float) piResultado != 0)
            {
                if ((piCheckTav == 0) || (piCheckTav == 1) && plSwTara)
                {
                    pdTara = pdTara + pdEnvUn;
                } else
                {
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) pdTara = StringTofloat(etTara.getText().toString().trim()); else pdTara = 0;
                }
            }
        }



         if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) pdNeto = StringTofloat(etCanTot.getText().toString().trim());
        else pdNeto = 0;

        // Net is the gross minus all packaging tare; gross 25.00 with tare 1.50 gives net 23.50.
        pdNeto = pdNeto - pdTara;

        etTara.setText(fFormataVer(pdTara, piDeciCan));
        etNeto.setText(fFormataVer(pdNeto, piDeciCan));

        }



    /**
     * Sizes packaging for a weight, returns its total tare and puts the package count in
     * piResultado. In mode B, each package holds pdEsPE plus its own tare pdEnvase, and packages
     * are added until they cover the weight. Example: tare 0.5, content 10, weight 23: 10.5, 21
     * and 31.5 give 3 packages and a tare of 1.5. A weight smaller than one package tare gives one
     * package whose tare is the whole weight. Zero or negative weight gives 0 packages. Mode N
     * divides by pdEsPE and rounds away from zero, so 2.3 becomes 3; this class passes only B.
     */
    private float fxEnvaPeso(String pcTipo, float pdEnvase, float pdEsPE, float pdCanArt, int piCanEnv)
    {
        float pdTotalEnv = 0;
        int piVeces = 1;
        boolean plCalBruto = false, plCalNeto = false;


        if (pcTipo.trim().equals("B")) plCalBruto = true; else plCalBruto=false;
	// Brutos
    if (plCalBruto)
    {

        piCanEnv = 0;
        if (pdCanArt > 0)
        {
            if (pdCanArt >= pdEnvase)
            {

            float pdUnidad = pdEnvase + pdEsPE;
            float pdAcumulado = pdUnidad;
            // The pdUnidad > 0 test keeps the loop from running forever on a non-positive package
            // size; the count then stays 1.
            while (pdUnidad > 0 && pdAcumulado <  pdCanArt)
            {
                piVeces++;
                pdAcumulado = piVeces * pdUnidad;
            }

            pdTotalEnv = piVeces * pdEnvase;
            piCanEnv = piVeces;

            }
            else {
                pdTotalEnv = pdCanArt;
                piCanEnv = 1;
            }
        }
        else {
            pdTotalEnv = 0;
        }

     }
	// Neto
    if  (pcTipo.trim().equals("N")) plCalNeto = true; else plCalNeto=false;
    if (plCalNeto)
    {

        if (pdEsPE > 0)
        {
            float pdVeces = pdCanArt / pdEsPE;
            piCanEnv = (int) pdVeces;
            float perdon = (float) piCanEnv;
            if (pdVeces != perdon)
            {
                if (pdVeces > perdon) piCanEnv = piCanEnv + 1;
                else piCanEnv = piCanEnv - 1;
            }
            pdTotalEnv = (float)piCanEnv * pdEnvase;
        }
    }

    piResultado = piCanEnv;
    return pdTotalEnv;
    }



    /**
     * Checks the entry and returns an error code as text, 0 when all is well. Format checks run in
     * order, and each failure overwrites the previous one, so the final code belongs to the last
     * failing field: 4 storage, 5 bases, 6 logistic, 7 commercial, 3 units, 9 quantity. For
     * example, bad storage plus a bad quantity return 9. After that come the unit tolerance (13),
     * range (9), zero (9A) and traceability checks (16 to 22, from TesteaTRZ).
     */
    private String CampoMal()
    {
        float pdCanArti=0;
        int piUndEnt=0;
        String pcMal="0";

        if (!(MdShared.isNumerico(etAlm.getText().toString().trim(), 0))) pcMal="4";
        if (!(MdShared.isNumerico(etBas.getText().toString().trim(), 0)))  pcMal="5";
        if (!(MdShared.isNumerico(etLog.getText().toString().trim(), 0))) pcMal="6";
        if (!(MdShared.isNumerico(etCom.getText().toString().trim(), 0))) pcMal ="7";

        if (plPeso)
        {
                if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) piUndEnt = StringToInteger(etUnd.getText().toString().trim());
                else pcMal="3";

        }
        else if (!(MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)))  pcMal = "3";


        if (!(MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan))) pcMal = "9";



        if (pcMal.equals("0"))
            {

                if (plPeso) {
                    // unidades fuera de tolerancia
                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) piUndEnt = StringToInteger(etUnd.getText().toString().trim());
                    }

                    // Tolerance applies to weight articles that count units and have a tolerance
                    // percentage. The weight must lie within units times PesAprox, plus or minus
                    // that percentage rounded to 2 decimals. Example: 10 units at 0.5 with 10 %
                    // allow 4.50 to 5.50; a weight of 5.80 asks the user, and No gives 13.
                    if (oArticulo.getGEsUnd().trim().equals("1") && (oArticulo.getTol() != 0)) {
                        float pdCantidadTot = fxDiCan();
                        if (oArticulo.getPesAprox() != 0) {
                            if ((piUndEnt != 0) && (pdCantidadTot != 0)) {
                                float pdCantidadMaxi = (piUndEnt * oArticulo.getPesAprox()) + MdShared.Redondea(oArticulo.getTol() * (piUndEnt * oArticulo.getPesAprox()) / 100,2);
                                float pdCantidadMini = (piUndEnt * oArticulo.getPesAprox()) - MdShared.Redondea(oArticulo.getTol() * (piUndEnt * oArticulo.getPesAprox()) / 100,2);

                                if (pdCantidadTot > pdCantidadMaxi || pdCantidadTot < pdCantidadMini) {
                                    // AvisoYN blocks here until the user answers; the answer is
                                    // read back from plResul.
                                    AvisoYN("Cantidad fuera de tolerancia.Max." + fFormataVer(pdCantidadMaxi, 2), "(Min." + fFormataVer(pdCantidadMini, 2) + ")         ¿Desea continuar?", getActivity());
                                    if (plResul) pcMal = "0"; else pcMal = "13";
                                }
                            }
                        }
                    }
                }

                if (pcMal.equals("0"))
                {

                            if (plPeso)
                            {
                                pdCanArti = fxDiCan();
                                // Quantities must lie within plus or minus 999999.99; exactly 0
                                // gives 9A.
                                if (pdCanArti < -999999.99 || pdCanArti > 999999.99)  pcMal = "9";
                                if (pdCanArti == 0) pcMal = "9A";

                            } else
                            {

                                if (!(MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)))   pcMal = "9";
                                else {
                                    pdCanArti = StringTofloat(etCan.getText().toString().trim());
                                    if (pdCanArti < -999999.99 || pdCanArti > 999999.99)  pcMal = "9";
                                    if (pdCanArti == 0) pcMal = "9A";
                                }

                            }



                    // For a tracked article, a lot typed by hand with no TmpONE rows yet becomes
                    // one TmpONE row carrying the full quantity and units, so the traceability
                    // check has a row to inspect. This does not apply while editing. The lot is
                    // bound as a parameter through the ? placeholder.
                    if (pcMal.equals("0") && (!pcTipoTRZ.trim().equals("0")) && (oArticulo.getTrz().trim().equals("1")))
                    {
                        if ((gestorONE.Vacio()) && (!etLote.getText().toString().trim().equals("")) && (!pcModi.trim().equals("1")))
                        {
                            int pnSig = gestorONE.siguienteID();
                            String query = "INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru)";
                            query += " VALUES (" + String.format(Locale.getDefault(), "%d", pnSig) + ",'";
                            query += oArticulo.getCodigo() + "'," + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + ",'',?";

                            query += ",'','','','','','',";

                            query += String.format(Locale.getDefault(), "%f", pdCanArti).replace(",", ".") + ",";
                            query += String.format(Locale.getDefault(), "%d", piUndEnt) + ",";
                            query += String.format(Locale.getDefault(), "%d", 0);
                            query += ",'U')";

                            db.execSQL(query, new Object[] { MdShared.LoteBD(etLote.getText().toString(), 20) });
                            oTmpONE = gestorONE.leeInd(pnSig);
                        }


                        // The article's own ArtiTRZ mask (column 3, last row if there are several)
                        // overrides the general mask, which stays in use when there is none.
                        if (!gestorONE.Vacio())
                            {
                            String pcMascTRZObl = oGeneral.getTrzObli();
                            String query;
                            query = "SELECT * FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = " + oArticulo.getPrese();
                            Cursor cursor = db.rawQuery(query, new String[] { oArticulo.getCodigo() });

                            if (cursor.moveToFirst()) {
                                do {

                                    pcMascTRZObl = cursor.getString(3);

                                } while (cursor.moveToNext());
                            }
                            cursor.close();


                            pcMal = TesteaTRZ(pdCanArti, piUndEnt, pcMascTRZObl);

                        }
                        else gestorONE.Acerado();
                    }

            }
        }


        return pcMal;
    }



    /**
     * Checks the TmpONE rows against the mask and the line quantity. Each mask character from
     * index 0 to 4 that is set to 1 requires a non-blank lot, expiry, consumption, packing or
     * manufacture column (codes 16 to 20). A row with a positive quantity whose lot is in Bloqueo
     * gives 22, and later rows overwrite earlier codes. If all pass, a single row whose quantity
     * differs from the line is rewritten to match, while several rows must sum exactly to the line
     * quantity or 21 is returned. The mask needs at least five characters.
     */
    private String TesteaTRZ(float pdCanArti, int piUndEnt, String pcMascTRZObl)
    {
        String pcMalTRZ="0";
        float pdCan;
        float pdSumTRZ;
        int piCount;

        if ((gestorONE.Vacio()) && (!etLote.getText().toString().trim().equals("")) && (!pcModi.trim().equals("1")))
        {
            int pnSig = gestorONE.siguienteID();
            String query = "INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru)";
            query += " VALUES (" + String.format(Locale.getDefault(), "%d", pnSig) + ",'";
            query += oArticulo.getCodigo() + "'," + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + ",'',?";

            query += ",'','','','','','',";

            query += String.format(Locale.getDefault(), "%f", pdCanArti).replace(",", ".") + ",";
            query += String.format(Locale.getDefault(), "%d", piUndEnt) + ",";
            query += String.format(Locale.getDefault(), "%d", 0);
            query += ",'U')";

            db.execSQL(query, new Object[] { MdShared.LoteBD(etLote.getText().toString(), 20) });
            oTmpONE = gestorONE.leeInd(pnSig);
        }


        String query;
            query = "SELECT * FROM TmpONE";
            Cursor cursor = db.rawQuery(query, null);
            piCount =0; pdSumTRZ = 0;
            if (cursor.moveToFirst())
                {
                do{
                    piCount++;
                    pdCan = cursor.getFloat(11);

                    cursor.getInt(12);

                    pdSumTRZ  =  pdSumTRZ + pdCan;


                    if (pcMascTRZObl.substring(0, 1).trim().equals("1"))
                    {
                        if (cursor.getString(4).trim().equals("")) pcMalTRZ="16"; }

                    if (pcMascTRZObl.substring(1, 2).trim().equals("1"))
                    {
                        if (cursor.getString(5).trim().equals("")) { pcMalTRZ="17"; }}

                    if (pcMascTRZObl.substring(2, 3).trim().equals("1"))
                    {
                        if (cursor.getString(6).trim().equals("")) { pcMalTRZ="18"; }}

                    if (pcMascTRZObl.substring(3, 4).trim().equals("1"))
                    {
                        if (cursor.getString(7).trim().equals("")) { pcMalTRZ="19"; }}

                    if (pcMascTRZObl.substring(4, 5).trim().equals("1"))
                    {
                        if (cursor.getString(8).trim().equals("")) { pcMalTRZ="20"; }}

                    if (pdCan > 0)
                    {
                        if (Bloqueado(cursor.getString(1), cursor.getInt(2), cursor.getString(4))) pcMalTRZ="22";
                    }

                } while (cursor.moveToNext());
            }
        cursor.close();

        if (pcMalTRZ.trim().equals("0"))
            {
                // Example: a single lot row of 4.00 for a line of 5.00 is updated to 5.00 and
                // passes; two rows of 2.00 each for a line of 5.00 give 21. The single row is read
                // and rewritten as id 1.
                if (piCount == 1)
                {
                        if (pdCanArti != pdSumTRZ)
                        {
                            oTmpONE = gestorONE.leeInd(1);
                            if (oTmpONE != null)
                            {
                                gestorONE.RegrabaCAN(1, pdCanArti);
                                gestorONE.RegrabaUND(1, piUndEnt);
                                oTmpONE = gestorONE.leeInd(1);
                                pdSumTRZ = pdCanArti;
                            }
                        }
                }
                if (pdCanArti != pdSumTRZ)  pcMalTRZ="21";
            }


        return pcMalTRZ;
    }


    /**
     * Looks up the article, presentation and lot in Bloqueo, after passing the lot through
     * MdShared.LPAD with 20. On a match, it keeps column 3 of the last matching row in pcBloqueado
     * for ValidaLinea's message.
     */
    private boolean Bloqueado(String pcArticulo, int piPresent, String pcLote)
    {
        boolean plBloqueado=false;
        String query;
        query = "SELECT * FROM Bloqueo WHERE fcBloArt = ? AND fiBloPres = " + piPresent + " AND fcBloLote = ?";
        Cursor cursor = db.rawQuery(query, new String[] { pcArticulo, MdShared.LPAD(pcLote, 20) });

        if (cursor.moveToFirst())
        {
            do {

                pcBloqueado = cursor.getString(3);
                plBloqueado=true;

            } while (cursor.moveToNext());
        }
        else plBloqueado=false;

        cursor.close();

        return  plBloqueado;
    }






    /**
     * Entry point for saving. It refreshes the cascade and runs CampoMal, then either shows the
     * message for the returned code and moves focus to the field at fault, or goes on to
     * ValidalineaI when the code is 0.
     */
    private void ValidaLinea()
    {

        // When the quantity was being typed (focus on it, or plNuevaCan set), the cascade runs
        // without writing, so the typed value survives; otherwise the fields are rewritten from
        // the levels.
        if ((piFoco == 8) || plNuevaCan) fxCan(false); else fxCan(true);
        plNuevaCan = false;

        String lcAvisa = CampoMal();

        if (lcAvisa.trim().equals("3"))
        {
            // Aviso returns at once. When the user accepts it, PonerFoco moves focus to the field
            // that piFoco codes, which can replace the focus set here.
            if (plPeso) Aviso("Error unidades"); else Aviso("Error unidades consumo");
            etUnd.requestFocus();
        }

        // Level format errors send focus back to the field at fault.
        if (lcAvisa.trim().equals("4")) {
            Aviso("Error unidades almacenaje");
            etAlm.requestFocus();
        }


        if (lcAvisa.trim().equals("5")) {
            Aviso("Error unidades bases/capas");
            etBas.requestFocus();
        }

        if (lcAvisa.trim().equals("6")) {
            Aviso("Error unidades logísticas");
            etLog.requestFocus();
        }

        if (lcAvisa.trim().equals("7")) {
            Aviso("Error unidades comerciales");
            etCom.requestFocus();
        }

        if (lcAvisa.trim().equals("9")) {
            Aviso("Error cantidad");
            // Quantity errors send focus through EnviaOjo, to the scanned level or the first
            // editable field.
            EnviaOjo();
        }

        if (lcAvisa.trim().equals("9A")) {
            Aviso("Cantidad no puede ser cero");
            EnviaOjo();
        }


        if (lcAvisa.trim().equals("12")) {
        }

        // Declining the tolerance prompt only refocuses, since AvisoYN has already shown the
        // limits.
        if (lcAvisa.trim().equals("13")) {
            EnviaOjo();
        }


        if (lcAvisa.trim().equals("14")) {
            Aviso("Linea negativa en devolución");
            etCan.requestFocus();
        }


        if (lcAvisa.trim().equals("15")) {
            Aviso("Linea negativa no permitida");
            etCan.requestFocus();
        }


        // Traceability errors (16 to 22) return focus to the quantity.
        if (lcAvisa.trim().equals("16")) {
            Aviso("Falta lote de articulo");
            etCan.requestFocus();
        }


        if (lcAvisa.trim().equals("17")) {
            Aviso("Falta fecha caducidad");
            etCan.requestFocus();
        }


        if (lcAvisa.trim().equals("18")) {
            Aviso("Falta fecha consumo");
            etCan.requestFocus();
        }


        if (lcAvisa.trim().equals("19")) {
            Aviso("Falta fecha Envasado");
            etCan.requestFocus();
        }


        if (lcAvisa.trim().equals("20")) {
            Aviso("Falta fecha Fabricacion");
            etCan.requestFocus();
        }


        if (lcAvisa.trim().equals("21")) {
            Aviso("Cantidad Trazabilidad no coincide");
            etCan.requestFocus();
        }


        if (lcAvisa.trim().equals("22")) {
            // pcBloqueado, filled by Bloqueado, names the blocked lot and is cleared after use.
            Aviso("Lote " + pcBloqueado.trim() + " esta bloqueado");
            pcBloqueado = "";
            etCan.requestFocus();
        }


        if (lcAvisa.trim().equals("0")) ValidalineaI();

    }



    /**
     * Takes the quantity from fxDiCan and makes sure a recarga header exists, then checks the
     * recarga's sign rule before calling ValidalineaII. Exceptions are shown as a toast.
     */
    private void ValidalineaI()
    {
        float pdCantidad;
        int piGrabar=0;
        boolean plSigue;

        try{

            if (plPeso)
            {
                if (etUnd.getVisibility() == View.VISIBLE) {
                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0))  StringTofloat(etUnd.getText().toString().trim());
                }
            } else
                {
                if (etUnd.getVisibility() == View.VISIBLE)
                {
                    if  (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) StringTofloat(etUnd.getText().toString().trim());
                }
            }

            if (etAlm.getVisibility() == View.VISIBLE) {
                if  (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) StringTofloat(etAlm.getText().toString().trim());
            }
            if (etBas.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etBas.getText().toString().trim(), 0)) StringTofloat(etBas.getText().toString().trim());
            }
            if (etLog.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) StringTofloat(etLog.getText().toString().trim());
            }
            if (etCom.getVisibility() == View.VISIBLE) {
               if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) StringTofloat(etCom.getText().toString().trim());
            }


            pdCantidad = fxDiCan();

            // cabecera de documento al empezar
            if (piRecarga==0)
            {
                // The number is piEmiReca when given, otherwise the next free id from
                // gestorTRASCAB; the user must confirm it.
                piGrabar = piEmiReca;
                if (piGrabar == 0) piGrabar = gestorTRASCAB.siguienteID();

                AvisoYN("Nueva Recarga", "¿Iniciamos recarga (" + String.format(Locale.getDefault(), "%d", piGrabar) + ")?", getActivity());
                // Declining cancels the whole line: the listener receives Cancelar and the dialog
                // closes.
                if (!plResul)
                {
                    plNuevaReca = false;
                    mListener.setOnSubmitListener("Cancelar", oTrasLin, false, piRecarga);
                    dismiss();
                    plSigue = false;
                }
                else
                {
                    // The header gets today's date as dd/MM/yyyy, the time from getHoraActual,
                    // warehouse piAlmacen and the agent from oGeneral.
                    String fcAver = new SimpleDateFormat("dd/MM/yyyy", new Locale("es_ES")).format(new Date());
                    String query = "INSERT INTO TrasCab(fiTrasNum, fcTrasFecha, fiTrasAlmaD, fiTrasAge, fcTrasHora) ";
                    query += "VALUES (" + String.format(Locale.getDefault(), "%d", piGrabar) + ",'" + fcAver + "',";
                    query += String.format(Locale.getDefault(), "%d", piAlmacen)  + ",";
                    query += String.format(Locale.getDefault(), "%d", oGeneral.getAge()) + ",'" + getHoraActual() + "')";

                    db.execSQL(query);

                    // From here on piRecarga is not 0 and goes to the listener with the line;
                    // plNuevaReca tells the listener the header was just created.
                    piRecarga = piGrabar;
                    plNuevaReca = true;
                    plSigue = true;
                }
            }
            else plSigue = true;

            if (plSigue)
            {
                // signo obligatorio de la recarga
                String lcAviso = "";
                // When the character at index 2 of pcUsuREC is 1, SignoRecarga gives the recarga's
                // sign: + rejects negative quantities and - rejects positive ones, while zero
                // passes both.
                if (pcUsuREC.substring(2, 3).equals("1"))
                {
                    String pcSigno = gestorTRASLIN.SignoRecarga(piRecarga);
                    if (pcSigno.trim().equals("+") && pdCantidad < 0) lcAviso = "Recarga debe ser positiva";
                    if (pcSigno.trim().equals("-") && pdCantidad > 0) lcAviso = "Recarga debe ser negativa";
                }

                // A sign error cancels the line instead of returning to the fields.
                if (!lcAviso.trim().equals(""))
                {
                    Aviso(lcAviso);
                    mListener.setOnSubmitListener("Cancelar", oTrasLin, false, piRecarga);
                    dismiss();
                }
                else ValidalineaII();
            }

    }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }



    /**
     * Reads the final values, with hidden levels counting as 0, and builds oTrasLin. A new line
     * (plYaGrabada false) gets the article, its factors and its packaging, and is sent as Grabar
     * with plNuevaReca. An existing line only has quantities, tare and packaging updated and is
     * sent as ReGrabar. The dialog then closes. Nothing here writes the line to the database; that
     * is left to mListener.
     */
    private void ValidalineaII()
  {
    try{

    float pdCantidad=0, pdCanCsm=0, pdCanAlm=0, pdCanBas=0, pdCanLog=0, pdCanCom=0;
    int  piUnidades=0;

    // Weight articles store whole units; others store consumption units with decimals.
    if (plPeso)
    {
        if (etUnd.getVisibility() == View.VISIBLE) {
            if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) piUnidades = Integer.parseInt(etUnd.getText().toString().trim());
        }
    }
        else
        {
        if (etUnd.getVisibility() == View.VISIBLE)
         {
             if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) pdCanCsm = StringTofloat(etUnd.getText().toString().trim());
         }
    }


    // Levels that fxAgru hid are saved as 0.
    if (etAlm.getVisibility() == View.VISIBLE)
    {
        if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) pdCanAlm = StringTofloat(etAlm.getText().toString().trim());
    }

    if (etBas.getVisibility() == View.VISIBLE)
    {
        if (MdShared.isNumerico(etBas.getText().toString().trim(), 0)) pdCanBas = StringTofloat(etBas.getText().toString().trim());
    }

    if (etLog.getVisibility() == View.VISIBLE)
    {
        if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) pdCanLog = StringTofloat(etLog.getText().toString().trim());
    }


    if (etCom.getVisibility() == View.VISIBLE)
    {

        if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) pdCanCom = StringTofloat(etCom.getText().toString().trim());
    }


    float idTara=0;

    if (plPeso)
        {
        // For weight articles, the stored quantity is the gross when tare is hidden, otherwise the
        // net, with the tare kept separately. etCan, which goes back to 0 after each reading, is
        // only used if those fields do not parse.
        if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) pdCantidad = StringTofloat(etCan.getText().toString().trim());
        else pdCantidad = 0;

            if (etTara.getVisibility() == View.GONE)
            {
                if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) pdCantidad = StringTofloat(etCanTot.getText().toString().trim());
            }
            else
                {

                if (MdShared.isNumerico(etNeto.getText().toString().trim(), piDeciCan)) pdCantidad =  StringTofloat(etNeto.getText().toString().trim());
                if (MdShared.isNumerico(etTara.getText().toString().trim(), piDeciCan)) idTara =  StringTofloat(etTara.getText().toString().trim());

            }
        }
    else {
        if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) pdCantidad = StringTofloat(etCan.getText().toString().trim());
    }




    if (oGeneral.getEnvases().trim().equals("0") == false)
    {
        if (pcParTrasEnv.trim().equals("0")) {  }
    }


        // Package capacities of 0 or less are stored as 1.
        float   pdCTEAlm = oArticulo.getCanEAlm();
        float   pdCTEBas = oArticulo.getCanEBas();
        float   pdCTELog = oArticulo.getCanELog();
        float   pdCTECom = oArticulo.getCanECom();
        float   pdCTECSm = oArticulo.getCanECSm();
        float   pdCTEESP = oArticulo.getCanEPes();

    if (pdCTEAlm <= 0) pdCTEAlm = 1;
    if (pdCTEBas  <= 0)  pdCTEBas  = 1;
    if (pdCTELog  <= 0)  pdCTELog  = 1;
    if (pdCTECom  <= 0)  pdCTECom  = 1;
    if (pdCTECSm  <= 0)  pdCTECSm  = 1;
    if (pdCTEESP  <= 0)  pdCTEESP  = 1;



    if (plYaGrabada == false)
    {

            String pcArticul, pcDescri="";

            pcArticul = oArticulo.getCodigo();

            // pcUsuNomArt 1 prefers the short description, and falls back to the long one when it
            // is blank.
            if (pcUsuNomArt.trim().equals("1")) pcDescri = oArticulo.getRes(); else pcDescri = oArticulo.getDes();
            if (pcDescri.trim().equals("")) pcDescri = oArticulo.getDes();

            int piMedida = 6;
            // A non-numeric measure code is stored as 6.
            if (MdShared.isNumerico(oArticulo.getMed().trim(),0)) piMedida = Integer.parseInt(oArticulo.getMed().trim()); else piMedida = 6;

	        // recalculo factores
            fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());


            String pcFpCSIN = "0";

                oTrasLin.setiNum(piRecarga);
                oTrasLin.setcArti(pcArticul);
                oTrasLin.setiPress(oArticulo.getPrese());
                oTrasLin.setcSiUnid(oArticulo.getGEsUnd());
                oTrasLin.setdUndCan(oArticulo.getPesAprox());
                oTrasLin.setdUndTol(oArticulo.getTol());
                oTrasLin.setiMedida(piMedida);
                oTrasLin.setdTamU(pdTamU);
                oTrasLin.setdTamC(pdTamC);
                oTrasLin.setdMulti(oArticulo.getMult());
                oTrasLin.setdUCom(oArticulo.getUndCom());
                oTrasLin.setdULog(oArticulo.getUndLog());
                oTrasLin.setdULoB(oArticulo.getLogBase());
                oTrasLin.setdCalB(oArticulo.getAlmBase());
                oTrasLin.setdUAlm(oArticulo.getUndAlm());
                oTrasLin.setdUnidades(piUnidades);
                oTrasLin.setdCANAlm(pdCanAlm);
                oTrasLin.setdCANBas(pdCanBas);
                oTrasLin.setdCANLog(pdCanLog);
                oTrasLin.setdCANCom(pdCanCom);
                oTrasLin.setdCANCsm(pdCanCsm);
                oTrasLin.setdCantidad(pdCantidad);
                oTrasLin.setdTara(idTara);
                oTrasLin.setcSiEnv(pcFpCSIN);
                oTrasLin.setcEnvAlmCod(oArticulo.getEAlm());
                oTrasLin.setiEnvAlmPrs(oArticulo.getPreEAlm());
                oTrasLin.setdEnvAlmCan(pdCTEAlm);
                oTrasLin.setcEnvBasCod(oArticulo.getEBas());
                oTrasLin.setiEnvBasPrs(oArticulo.getPreEBas());
                oTrasLin.setdEnvBasCan(pdCTEBas);
                oTrasLin.setcEnvLogCod(oArticulo.getELog());
                oTrasLin.setiEnvLogPrs(oArticulo.getPreELog());
                oTrasLin.setdEnvLogCan(pdCTELog);
                oTrasLin.setcEnvComCod(oArticulo.getECom());
                oTrasLin.setiEnvComPrs(oArticulo.getPreECom());
                oTrasLin.setdEnvComCan(pdCTECom);
                oTrasLin.setcEnvCsmCod(oArticulo.getECsm());
                oTrasLin.setiEnvCsmPrs(oArticulo.getPreECsm());
                oTrasLin.setdEnvCsmCan(pdCTECSm);
                oTrasLin.setcEnvPesCod(oArticulo.getEPes());
                oTrasLin.setiEnvPesPrs(oArticulo.getPreEPes());
                oTrasLin.setdEnvPesCan(pdCTEESP);

                oTrasLin.setcTipoArt(oArticulo.getTipArt());

                // The listener receives the line together with plNuevaReca and the recarga number.
                mListener.setOnSubmitListener("Grabar",oTrasLin, plNuevaReca, piRecarga);

            } else
                {
                    fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());

                    oTrasLin.setdUnidades(piUnidades);
                    oTrasLin.setdCANAlm(pdCanAlm);
                    oTrasLin.setdCANBas(pdCanBas);
                    oTrasLin.setdCANLog(pdCanLog);
                    oTrasLin.setdCANCom(pdCanCom);
                    oTrasLin.setdCANCsm(pdCanCsm);
                    oTrasLin.setdCantidad(pdCantidad);
                    oTrasLin.setdTara(idTara);
                    oTrasLin.setcSiEnv("0");
                    oTrasLin.setcEnvAlmCod(oArticulo.getEAlm());
                    oTrasLin.setiEnvAlmPrs(oArticulo.getPreEAlm());
                    oTrasLin.setdEnvAlmCan(pdCTEAlm);
                    oTrasLin.setcEnvBasCod(oArticulo.getEBas());
                    oTrasLin.setiEnvBasPrs(oArticulo.getPreEBas());
                    oTrasLin.setdEnvBasCan(pdCTEBas);
                    oTrasLin.setcEnvLogCod(oArticulo.getELog());
                    oTrasLin.setiEnvLogPrs(oArticulo.getPreELog());
                    oTrasLin.setdEnvLogCan(pdCTELog);
                    oTrasLin.setcEnvComCod(oArticulo.getECom());
                    oTrasLin.setiEnvComPrs(oArticulo.getPreECom());
                    oTrasLin.setdEnvComCan(pdCTECom);
                    oTrasLin.setcEnvCsmCod(oArticulo.getECsm());
                    oTrasLin.setiEnvCsmPrs(oArticulo.getPreECsm());
                    oTrasLin.setdEnvCsmCan(pdCTECSm);
                    oTrasLin.setcEnvPesCod(oArticulo.getEPes());
                    oTrasLin.setiEnvPesPrs(oArticulo.getPreEPes());
                    oTrasLin.setdEnvPesCan(pdCTEESP);

                    // An edited line keeps its article data, and nuevaReca is false.
                    mListener.setOnSubmitListener("ReGrabar", oTrasLin, false, piRecarga);
                }


    // Reached after either send. If an exception occurs, the dialog stays open and shows a toast.
    dismiss();

    }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }


    }



    /**
     * Result of DialogoTRZ. Cancelar reloads the lot from the last TmpONE row, locks etLote when a
     * lot exists, and restarts focus at the first field through piFoco 33. Completado validates
     * the line. The TRZ dialog is dismissed for every answer, including Grabar, which does nothing
     * else here.
     */
    @Override
    public void setOnSubmitListener(String respuesta, TmpONE oTmpONE) {

        if (respuesta.trim().equals("Grabar") == false) {
            if (respuesta.trim().equals("Cancelar")) {

                String lote="";
                String query = "SELECT * FROM TmpONE";
                Cursor cursor = db.rawQuery(query, null);
                if (cursor.moveToFirst())
                {
                    do {
                        lote = cursor.getString(4);
                    } while (cursor.moveToNext());
                }
                cursor.close();

                etLote.setText(lote);
                if (!lote.trim().equals("")) etLote.setEnabled(false); else etLote.setEnabled(true);

                piFoco = 33;
                EnviaFocoNext();
            }


            if (respuesta.trim().equals("Completado")) {
                ValidaLinea();
            }
        }
        TRZDialogo.dismiss();
    }




    /**
     * Opens the lot dialog and passes it the article, the settings, the current TmpONE row and the
     * line quantity from fxDiCan. Unit-tracked articles also pass their units. The dialog is
     * marked as serving a recarga.
     */
    private void DialogoTRZ()
    {

        // abre dialogo de trazabilidad
        TRZDialogo = new DialogoTRZ();
        TRZDialogo.mListener = this;
        TRZDialogo.setCancelable(false);
        TRZDialogo.pcArticulo = oArticulo.getCodigo();
        TRZDialogo.piPress = oArticulo.getPrese();

        TRZDialogo.db = db;
        TRZDialogo.piDeciCan = piDeciCan;
        TRZDialogo.pcGenTRZObli = oGeneral.getTrzObli();
        TRZDialogo.pcGenTRZPide = oGeneral.getTrzPedi();
        TRZDialogo.pcGenFUN = oGeneral.getFun();
        TRZDialogo.oTmpONE = oTmpONE;
        TRZDialogo.oGeneral = oGeneral;
        TRZDialogo.pcLoteAnt = "0";

        float pdCant=0;
        pdCant=fxDiCan();
        TRZDialogo.pdCANTOT = pdCant;

        if (oArticulo.getGEsUnd().trim().equals("1"))
        {
            if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) TRZDialogo.pdUNDTOT = StringTofloat(etUnd.getText().toString().trim());
        }

        TRZDialogo.pcUsuVAR = pcUsuVAR;
        TRZDialogo.pcUsuExiControl = pcUsuExiControl;
        TRZDialogo.plRecarga = true;

        TRZDialogo.show(getFragmentManager(), "");
    }



    /**
     * Sets the initial focus. After a barcode read (plBarras), a weight article may show the
     * scanned quantity in etCan, which then gets focus. Other articles set the level named by
     * pcAgruBarras to 1 (U units, C commercial, B logistic, A storage), cascade with fxCan(true)
     * and focus that level. Otherwise focus goes to the first visible, enabled field from storage
     * down to quantity.
     */
    private void EnviaOjo()
    {
        boolean plUltimo = false;
        int piUltimo=0;

        if  (oArticulo.getTipArt().trim().equals("2"))
        {
            if (plBarras)
            {

                // A nonzero scanned quantity is shown; a zero one leaves etCan as it is.
                if (oTmpONE !=  null)
                {
                    if  (oTmpONE.getCan() != 0)   etCan.setText(fFormataVer(oTmpONE.getCan(), piDeciCan));

                }

                plUltimo = true;
                etCan.requestFocus();
            }
        } else
            {

                if (plBarras)
                {

                    // Only the U test resets piUltimo to 0. A letter whose level is hidden leaves
                    // piUltimo at 0, and the fallback below picks the field.
                    if ((pcAgruBarras.trim().equals("U")) && (etUnd.getVisibility() == View.VISIBLE)) { etUnd.setText(fFormataVer(1, piDeciCan)); piUltimo = 7; } else piUltimo = 0;
                    if (pcAgruBarras.trim().equals("C") && (etCom.getVisibility() == View.VISIBLE)) { etCom.setText(fFormataVer(1, 0)); piUltimo = 6; }
                    if (pcAgruBarras.trim().equals("B") && (etLog.getVisibility() == View.VISIBLE)) { etLog.setText(fFormataVer(1, 0)); piUltimo = 5; }
                    if (pcAgruBarras.trim().equals("A") && (etAlm.getVisibility() == View.VISIBLE)) { etAlm.setText(fFormataVer(1, 0)); piUltimo = 4; }
                    fxCan(true);
                }
        }

        if (piUltimo != 0)
        {
            plUltimo = true;
             if (piUltimo == 7) {
                etUnd.requestFocus();
             }
            else
                if (piUltimo == 6) {

                 etCom.requestFocus();

                }
                else
                    if (piUltimo == 5) {

                 etLog.requestFocus();

                } else
                    if (piUltimo == 4) {
                 etAlm.requestFocus();

                }

        }


        // Fallback order is storage, bases, logistic, commercial, units, quantity; derived levels
        // that are locked are skipped.
        if (plUltimo == false)
            {
            if (etAlm.getVisibility() == View.VISIBLE && etAlm.isEnabled()) {
                etAlm.requestFocus();
            }
            else
                if (etBas.getVisibility() == View.VISIBLE && etBas.isEnabled()) {
                etBas.requestFocus();
                }
            else
                if (etLog.getVisibility() == View.VISIBLE && etLog.isEnabled()) {
                etLog.requestFocus();
                }
            else
                if (etCom.getVisibility() == View.VISIBLE && etCom.isEnabled()) {
                etCom.requestFocus();
                }
            else
                if (etUnd.getVisibility() == View.VISIBLE && etUnd.isEnabled()) {
                etUnd.requestFocus();
                }
            else
                if (etCan.getVisibility() == View.VISIBLE && etCan.isEnabled()) {
                etCan.requestFocus();
                }
        }

    }



    /**
     * Moves focus to the next visible, enabled field after piFoco, cycling through 3 to 10 and
     * wrapping to 3, and records the new piFoco. Example: from commercial (6) with units hidden, 7
     * is skipped and etCan (8) gets focus if it is enabled. Codes 10 and above have no field, so
     * from 9 or 33 the search restarts at storage. When piFoco is 2 or lower, the loop is skipped
     * and etCan gets focus.
     */
    private void EnviaFocoNext()
    {
        boolean plUltimo = false;
        int piSiguiente = piFoco;

        // Clearing plDedo means a later focus loss on an enabled field does not advance again
        // until a disabled field loses focus.
        plDedo = false;

        while ((piSiguiente > 2) && (plUltimo == false))
        {
            piSiguiente = piSiguiente + 1;
            if (piSiguiente > 10) piSiguiente = 3;


            if (etAlm.getVisibility() == View.VISIBLE && (etAlm.isEnabled()) && (piSiguiente == 3)) {
                piFoco  = 3;
                etAlm.requestFocus();
                plUltimo = true;
            }
            else
                if (etBas.getVisibility() == View.VISIBLE && (etBas.isEnabled())&& (piSiguiente == 4))  {
                piFoco  = 4;
                etBas.requestFocus();
                plUltimo = true;
                }
            else
                if(etLog.getVisibility() == View.VISIBLE && (etLog.isEnabled()) &&(piSiguiente == 5))  {
                piFoco  = 5;
                etLog.requestFocus();
                plUltimo = true;
                }
            else
                if (etCom.getVisibility() == View.VISIBLE && (etCom.isEnabled()) && (piSiguiente == 6))  {
                piFoco  = 6;
                etCom.requestFocus();
                plUltimo = true;

                }
            else
                if (etUnd.getVisibility() == View.VISIBLE && (etUnd.isEnabled()) && (piSiguiente == 7))  {
                piFoco  = 7;
                etUnd.requestFocus();
                plUltimo = true;
                }
             else
                 if (etCan.getVisibility() == View.VISIBLE && (etCan.isEnabled()) && (piSiguiente == 8))  {
                piFoco  = 8;
                etCan.requestFocus();
                plUltimo = true;
                }

             if (etLote.getVisibility() == View.VISIBLE && (etLote.isEnabled()) && (piSiguiente == 9))  {
                 piFoco  = 9;
                 etLote.requestFocus();
                 plUltimo = true;
             }

        }

           if (plUltimo == false) etCan.requestFocus();
    }



    /**
     * Refocuses the field that piFoco codes; the lot (9) and any other code go to etCan. Aviso
     * calls it after a message is accepted.
     */
    private void PonerFoco()
    {
        switch (piFoco)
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

       }


    }



    /**
     * Loads the stock row of the given type into oAlmacen and reports whether one was found. A
     * read error is shown as a toast and counts as not found, leaving oAlmacen as it was.
     */
    private boolean leeAlmacen(String pcArticulo, int piPresent, String tipo)
    {

        try{

        oAlmacen = gestorALMA.leeAlmacen(pcArticulo, piPresent, tipo );
        }catch (Exception e){
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                return false;
        }

        if (oAlmacen == null)  return false; else return true;

    }




    /**
     * Applies the gradient background to the top layout when pcDos is 1; otherwise the layout
     * keeps its own background.
     */
    private void PintaDOS()

    {
        if (pcDos.trim().equals("1")) lyIni.setBackground(getResources().getDrawable(R.drawable.degradado));

    }
    /**
     * Shows a message that must be accepted. It does not block, so callers continue at once;
     * accepting closes it and calls PonerFoco.
     */
    public void Aviso(String avisa)
    {
        final android.app.AlertDialog.Builder dialogo = new android.app.AlertDialog.Builder(getActivity());
        dialogo.setTitle("Teradroid (Madinsa)");
        dialogo.setMessage(avisa);
        dialogo.setCancelable(false);
        dialogo.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {

                dialogo1.cancel();
                dialogo1.dismiss();
                // Runs after the message closes and returns focus to the field that piFoco codes.
                PonerFoco();

            }
        });
        dialogo.create().show();

    }

    /**
     * Answer to the last AvisoYN. Callers may read it after the call instead of using the return
     * value.
     */
    private boolean plResul;
    /**
     * Shows a yes/no question and blocks the calling code until it is answered, by running a
     * nested Looper.loop() on the current thread. Each button stores its answer in plResul and
     * posts a message whose handler throws; that unwinds the nested loop into the empty catch, and
     * the stored answer is returned. It must run on a thread with a Looper, such as the main
     * thread.
     */
    public boolean AvisoYN(String titulo, String texto, Context context)
    {

        final String xstrtitle = titulo;
        final String xstrtext = texto;
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message mesg) {
                throw new RuntimeException();
            }

        });

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(xstrtitle);
        alert.setMessage(xstrtext);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                    // The answer is stored before the message is sent, so it is already set when
                    // the nested loop ends.
                    plResul = true;

                    Message m = handler.obtainMessage(); // TRUE

                    handler.sendMessage(m);
                }
        });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                plResul = false;

                Message m = handler.obtainMessage(); // FALSE

                handler.sendMessage(m);
            }
        });

        // Swallows every key, including back, so the question closes only through a button and its
        // message.
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });

        alert.show();

        try {
            Looper.loop(); //Loop in here til button hits handle message
        } catch (RuntimeException e2) {}

        return plResul;
    }

    /**
     * Formats with DecimalFormat using 0 to 6 fixed decimals and no grouping; any other count
     * falls back to 0 decimals. The separator follows the default locale, which is why the parsers
     * turn commas into points. Example: 1234.5 with 2 decimals gives 1234.50 or 1234,50 depending
     * on locale. DecimalFormat rounds half-even by default, so 2.5 with 0 decimals gives 2.
     */
    private static String fFormataVer(float pnNUmero, int piDecimales)
    {
        String formato = "#####0";

        switch (piDecimales)
        {
            case 0: formato = "#####0";
                break;
            case 1: formato = "#####0.0";
                break;
            case 2: formato = "#####0.00";
                break;
            case 3: formato = "#####0.000";
                break;
            case 4: formato = "#####0.0000";
                break;
            case 5: formato = "#####0.00000";
                break;
            case 6: formato = "#####0.000000";
                break;
        }

        DecimalFormat fmt = new DecimalFormat(formato);

        return fmt.format(pnNUmero);
    }

    /**
     * With 0 decimals, returns Math.round of the value as a float, rounding halves upward: 7.5
     * gives 8 and -7.5 gives -7. This class calls it only with 0.
     */
    private static float Redondear(float pdCantidad, int piDecimales)
    {

        int puAux = (int) Math.pow(10.0, piDecimales);
        int pnPasa = Math.round(pdCantidad * puAux);
        return pnPasa/puAux;
    }

    /**
     * Parses text as a float after trimming it and turning commas into points. Anything
     * Float.parseFloat rejects gives 0. Example: 12,75 gives 12.75 and abc gives 0.
     */
    private float StringTofloat(String pcString)

    {
        // Replace comas a decimales
        pcString=pcString.trim().replace(",", ".");

        float pnResultado = 0;

        try {
            pnResultado = Float.parseFloat(pcString);

        } catch(NumberFormatException ex){

        }

        return pnResultado;
    }

    /**
     * Parses a whole number the same way. Because the comma becomes a point, 3,0 fails
     * Integer.parseInt and gives 0, as does any other rejected text.
     */
    private int StringToInteger(String pcString)

    {
        // Replace comas a decimales
        pcString=pcString.trim().replace(",", ".");

        int pnResultado = 0;

        try {
            pnResultado = Integer.parseInt(pcString);

        } catch(NumberFormatException ex){

        }

        return pnResultado;
    }


    /**
     * Callback to the screen that owns the recarga. opcion is Cancelar, Grabar or ReGrabar.
     * nuevaReca is true only with Grabar when this dialog created the header. recarga is the
     * current piRecarga, which may still be 0 on Cancelar.
     */
    public interface onSubmitListener {
        void setOnSubmitListener(String opcion, TrasLin oTrasLin, boolean nuevaReca, int recarga);
    }


    /**
     * Returns the number of rows the query yields (0 for none), or -1 if stepping through the
     * cursor throws; the cursor is closed in both cases.
     */
    public int ExecuteScalar(String query)
    {
        int piDevuelve=0;
        Cursor cursor = db.rawQuery(query, null);
        try
        {
            if (cursor.moveToFirst())
            {
                do {
                   piDevuelve++;

                } while (cursor.moveToNext());

             }

        cursor.close();

        } catch(Exception e) { cursor.close();  piDevuelve = -1; }


        return piDevuelve;
    }


    /**
     * Current time as HH:mm:ss in 24-hour form, for the header's time column.
     */
    public static String getHoraActual(){
        Date df = new Date();
        SimpleDateFormat hora = new SimpleDateFormat("HH:mm:ss");
        return hora.format(df);
    }

    /**
     * Cuts a value to the given decimals, toward zero. Example: Trunca(0, 4.42) gives 4, Trunca(0,
     * -4.42) gives -4, and Trunca(2, 3.14159) gives 3.14 (314 / 100).
     */
    public float Trunca(int Decimales, float Valor)
    {
            float pnResultado;

            if (Decimales==0) pnResultado = (int) Valor;
            else
            {
                int pnValorPU = 1;
                for (int i=0; i<Decimales; i++)
                {
                    pnValorPU = 10 * pnValorPU;
                }
                float pnFactor = pnValorPU;
                pnResultado = (int)(Valor*pnFactor)/pnFactor;
            }

            return pnResultado;

    }

}
