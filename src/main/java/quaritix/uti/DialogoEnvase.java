/*
 * Shows a modal entry form for one article line, where a read-only delivered quantity must be
 * split across three editable quantity fields (Reco, Depo, Venta), with two optional price fields
 * alongside. The result goes to setOnSubmitListener.finDialogo. The caller must fill the public
 * p-prefixed fields before the dialog is shown, because onCreate copies them into the views
 * through CargaDatos. All five editable fields are wired the same way: gaining focus records the
 * field's index in piFoco, Enter reformats the value, rechecks the sum with fxMiraSuma and moves
 * on with EnviaFocoNext, and a trailing '#' becomes '.'. Accept reports parsed values only when
 * the asterisk flagging an unbalanced sum is hidden; Cancel reports zeros.
 */
package quaritix.uti;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Locale;

import quaritix.app.R;
import quaritix.beans.MdShared;

/**
 * The dialog handles its own button clicks through onClick. The Activity it is built with is kept
 * in c, so that Aviso can open alerts on top of it.
 */
public class DialogoEnvase extends Dialog implements android.view.View.OnClickListener {

    public Dialog customDialog = null;
    private TextView lblDes;
    private TextView lblRes;
    private TextView lblAste;
    private EditText etEntre;
    private EditText etReco;
    private EditText etDepo;
    private EditText etVenta;
    private EditText etPreVen;
    private EditText etPreFia;
    public Activity c;
    public Button btnMenos;
    public Button btYes;
    public Button btCancelar;
    public Button btPrimero;
    public Button btUltimo;

    /**
     * CargaDatos calls trim on pcArti and pcSwDepo and substring(1,2) on pcGesCAM. These must
     * therefore be non-null before onCreate runs, and pcGesCAM must be at least two characters
     * long, or an exception is thrown.
     */
    public String pcArti;
    public int piPres;
    public String pcDes;
    public float pdCanEnt;
    public float pdCanRec;
    public float pdCanDep;
    public float pdCanVen;
    public float pdPreVen;
    public float pdPreFia;
    /**
     * piDeciCan sets the decimals shown for quantities and piDeciPre those for prices. fFormataVer
     * honours 0 to 6 and shows any other value with no decimals.
     */
    public int piDeciCan;
    public int piDeciPre;
    public String pcModPre;
    public String pcSwDepo;
    public String pcGesCAM;

    public boolean plResul;
    /**
     * Index of the field that last gained focus: 1 Reco, 2 Depo, 3 Venta, 4 PreVen, 5 PreFia.
     * EnviaFocoNext and PulsaMenos both switch on it.
     */
    private int piFoco;
    /**
     * Called without a null check from onClick and ValidaLinea, so it must be set through the
     * constructor.
     */
    public setOnSubmitListener myListener ;

    /**
     * The first argument is "Aceptar" after a balanced accept or "Cancelar" after cancel. On
     * cancel every other argument is empty or zero.
     */
    public interface setOnSubmitListener {
        void finDialogo(
                String tvOpcion,
                String psArti,
                int piPres,
                float pcEntre,
                float pcRecoge,
                float pcDeposito,
                float pcVenta,
                float pcPreVen,
                float pcPreFia
        );
    }
    //------------------------------------------------

    public DialogoEnvase(Activity a, setOnSubmitListener lis) {
        super(a);
        c = a;
        myListener = lis;
    }

    @Override
    public void onClick(View v) {
        // The minus button negates the focused field, accept runs the balance check, and cancel
        // notifies the listener. Any other view that reaches this handler dismisses the dialog.
        switch (v.getId()) {
            case R.id.btnMenos:
                PulsaMenos();
                break;
            case R.id.btnaceptar:
                this.ValidaLinea();
                break;
            case R.id.btncancelar:
                // This branch only notifies the listener and does not call dismiss itself.
                myListener.finDialogo("Cancelar","",0,0,0,0,0,0,0);
                break;
            default:
                dismiss();
                break;
        }
        // fin de switch
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogo_envases);
        lblDes=findViewById(R.id.tvDescripcion);
        lblRes=findViewById(R.id.tvRes);
        lblAste=findViewById(R.id.tvAste);
        etEntre=findViewById(R.id.etEntre);
        etReco=findViewById(R.id.etReco);
        etDepo=findViewById(R.id.etDepo);
        etVenta=findViewById(R.id.etVenta);
        etPreVen=findViewById(R.id.etPreven);
        etPreFia=findViewById(R.id.etPrefia);

        // Runs before Eventos, so the initial setText calls fire none of the key or text listeners
        // attached there.
        CargaDatos();

        btnMenos=findViewById(R.id.btnMenos);
        btnMenos.setOnClickListener(this);

        btYes=findViewById(R.id.btnaceptar);
        btYes.setOnClickListener(this);

        btCancelar=findViewById(R.id.btncancelar);
        btCancelar.setOnClickListener(this);

        Eventos();
        // Matches the focus request on etReco below, so the minus button acts on Reco even before
        // a focus change is reported.
        piFoco=1;

        // Opens the soft keyboard as soon as the dialog appears, ready for the first field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        etReco.requestFocus();
    }
    //###### fin de oncreate

    private void Eventos() {

        // Disabled fields are skipped, so piFoco only ever points at a field the user can edit.
        etReco.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etReco.isEnabled() && hasFocus) {
                    // The phone keypad offers digits plus '#', which the text watcher below turns
                    // into the decimal point.
                    etReco.setRawInputType(EditorInfo.TYPE_CLASS_PHONE);
                    piFoco=1;
                }
            }
        });

        etReco.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter is handled, so one press runs the block once
                // rather than twice.
                if (event.getAction()== KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            // On empty text the method returns false, so Enter gets its default
                            // handling and the focus stays put.
                            if (etReco.getText().toString().trim().equals(""))
                                return false;
                            if (MdShared.isNumerico(etReco.getText().toString().trim(), piDeciCan)) {
                                float ldCanti = StringTofloat(etReco.getText().toString().trim());
                                // For example, "3.5" with piDeciCan 2 becomes "3.50".
                                // DecimalFormat uses the default locale's separator, so it may
                                // read "3,50"; StringTofloat accepts either form.
                                etReco.setText(fFormataVer(ldCanti, piDeciCan));
                            }
                            fxMiraSuma();
                            EnviaFocoNext();
                            // Returning true consumes Enter, so the EditText does no default
                            // action of its own after the focus has been moved.
                            return true;
                    }
                }
                return false;
            }
        });

        etReco.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String cadena;
                if (etReco.getText().toString().trim().length() > 0) {
                    // For example, "12#" becomes "12.". The setText call fires this watcher again,
                    // but the last character is then '.', so it does not loop. setSelection puts
                    // the cursor back at the end.
                    if (etReco.getText().toString().charAt(s.length() - 1) == '#') {
                        cadena = s.toString().substring(0, s.length() - 1) + ".";
                        etReco.setText(cadena);
                        etReco.setSelection(etReco.length());
                    }
                }
            }
        });

        // Same pattern as Reco, with index 2. When pcSwDepo is "0", the field is disabled and this
        // listener never sets piFoco.
        etDepo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etDepo.isEnabled() && hasFocus) {
                    etDepo.setRawInputType(EditorInfo.TYPE_CLASS_PHONE);
                    piFoco=2;
                }
            }
        });
        etDepo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction()== KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (etDepo.getText().toString().trim().equals(""))
                                return false;
                            if (MdShared.isNumerico(etDepo.getText().toString().trim(), piDeciCan)) {
                                float ldCanti = StringTofloat(etDepo.getText().toString().trim());
                                etDepo.setText(fFormataVer(ldCanti, piDeciCan));
                            }
                            fxMiraSuma();
                            EnviaFocoNext();
                            return true;
                    }
                }
                return false;
            }
        });
        etDepo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String cadena;
                if (etDepo.getText().toString().trim().length() > 0) {
                    if (etDepo.getText().toString().charAt(s.length() - 1) == '#') {
                        cadena = s.toString().substring(0, s.length() - 1) + ".";
                        etDepo.setText(cadena);
                        etDepo.setSelection(etDepo.length());
                    }
                }
            }
        });

        // Same pattern as Reco, with index 3.
        etVenta.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etVenta.isEnabled() && hasFocus) {
                    etVenta.setRawInputType(EditorInfo.TYPE_CLASS_PHONE);
                    piFoco=3;
                }
            }
        });

        etVenta.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction()== KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (etVenta.getText().toString().trim().equals(""))
                                return false;
                            if (MdShared.isNumerico(etVenta.getText().toString().trim(), piDeciCan)) {
                                float ldCanti = StringTofloat(etVenta.getText().toString().trim());
                                etVenta.setText(fFormataVer(ldCanti, piDeciCan));
                            }
                            fxMiraSuma();
                            EnviaFocoNext();
                            return true;
                    }
                }
                return false;
            }
        });

        etVenta.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String cadena;
                if (etVenta.getText().toString().trim().length() > 0) {
                    if (etVenta.getText().toString().charAt(s.length() - 1) == '#') {
                        cadena = s.toString().substring(0, s.length() - 1) + ".";
                        etVenta.setText(cadena);
                        etVenta.setSelection(etVenta.length());
                    }
                }
            }
        });

        // Same pattern, with index 4. The price fields validate and format with piDeciPre instead
        // of piDeciCan.
        etPreVen.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etPreVen.isEnabled() && hasFocus) {
                    etPreVen.setRawInputType(EditorInfo.TYPE_CLASS_PHONE);
                    piFoco=4;
                }
            }
        });
        etPreVen.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction()== KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (etPreVen.getText().toString().trim().equals(""))
                                return false;
                            if (MdShared.isNumerico(etPreVen.getText().toString().trim(), piDeciPre)) {
                                float ldCanti = StringTofloat(etPreVen.getText().toString().trim());
                                etPreVen.setText(fFormataVer(ldCanti, piDeciPre));
                            }
                            fxMiraSuma();
                            EnviaFocoNext();
                            return true;
                    }
                }
                return false;
            }
        });
        etPreVen.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String cadena;
                if (etPreVen.getText().toString().trim().length() > 0) {
                    if (etPreVen.getText().toString().charAt(s.length() - 1) == '#') {
                        cadena = s.toString().substring(0, s.length() - 1) + ".";
                        etPreVen.setText(cadena);
                        etPreVen.setSelection(etPreVen.length());
                    }
                }
            }
        });

        // Same pattern as PreVen, with index 5.
        etPreFia.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etPreFia.isEnabled() && hasFocus) {
                    etPreFia.setRawInputType(EditorInfo.TYPE_CLASS_PHONE);
                    piFoco=5;
                }
            }
        });
        etPreFia.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction()== KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (etPreFia.getText().toString().trim().equals(""))
                                return false;
                            if (MdShared.isNumerico(etPreFia.getText().toString().trim(), piDeciPre)) {
                                float ldCanti = StringTofloat(etPreFia.getText().toString().trim());
                                etPreFia.setText(fFormataVer(ldCanti, piDeciPre));
                            }
                            fxMiraSuma();
                            EnviaFocoNext();
                            return true;
                    }
                }
                return false;
            }
        });
        etPreFia.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String cadena;
                if (etPreFia.getText().toString().trim().length() > 0) {
                    if (etPreFia.getText().toString().charAt(s.length() - 1) == '#') {
                        cadena = s.toString().substring(0, s.length() - 1) + ".";
                        etPreFia.setText(cadena);
                        etPreFia.setSelection(etPreFia.length());
                    }
                }
            }
        });

    }
    //###### fin de eventos

    private void CargaDatos() {
        String lcProd;

        // For example, pcArti " AB12 " with piPres 7 gives "(AB12/007) ", since the code is
        // trimmed and the second number is zero-padded to three digits.
        lcProd="(" + pcArti.trim() + "/" + String.format(Locale.getDefault(),"%03d",piPres) + ") ";
        lblDes.setText(pcDes);
        lblRes.setText(lcProd);

        // Every field is first set to zero and then overwritten with the caller's values on the
        // following lines.
        etEntre.setText(fFormataVer(0,piDeciCan));
        etReco.setText(fFormataVer(0,piDeciCan));
        etDepo.setText(fFormataVer(0,piDeciCan));
        etVenta.setText(fFormataVer(0,piDeciCan));
        etPreVen.setText(fFormataVer(0,piDeciCan));
        etPreFia.setText(fFormataVer(0,piDeciCan));

        etEntre.setText(fFormataVer(pdCanEnt,piDeciCan));
        etReco.setText(fFormataVer(pdCanRec,piDeciCan));
        etDepo.setText(fFormataVer(pdCanDep,piDeciCan));
        etVenta.setText(fFormataVer(pdCanVen,piDeciCan));
        etPreVen.setText(fFormataVer(pdPreVen,piDeciCan));
        etPreFia.setText(fFormataVer(pdPreFia,piDeciCan));

        // When pcSwDepo is "0", Depo is forced to zero and locked. Any pdCanDep value passed in is
        // then neither shown nor counted in the sum.
        if (pcSwDepo.trim().equals("0")) {
            etDepo.setText(fFormataVer(0,piDeciCan));
            etDepo.setEnabled(false);
        }
        // Only the second character of pcGesCAM is tested. When it is "0", both price fields
        // become unfocusable and disabled, and EnviaFocoNext then skips them.
        if (pcGesCAM.substring(1,2).trim().equals("0")) {
            etPreVen.setFocusable(false);
            etPreVen.setEnabled(false);
            etPreFia.setFocusable(false);
            etPreFia.setEnabled(false);
        }
        // The delivered quantity is shown as a fixed target and cannot be edited.
        etEntre.setEnabled(false);
        etPreVen.setText(fFormataVer(pdPreVen,piDeciPre));
        etPreFia.setText(fFormataVer(pdPreFia,piDeciPre));

        // Sets the asterisk's initial visibility from the loaded values, so an unbalanced line is
        // flagged as soon as the dialog opens.
        this.fxMiraSuma();
    }

    private void ValidaLinea(){
        // These locals hide the public fields of the same names, so the public fields keep the
        // values loaded at start. The parsed results reach the caller only through finDialogo.
        float   pdCanEnt;
        float   pdCanRec;
        float   pdCanDep;
        float   pdCanVen;
        float   pdPreVen;
        float   pdPreFia;

        // comprobamos que recogida + deposito + venta cuadran con la entrega
        this.fxMiraSuma();
        // fxMiraSuma has just refreshed the asterisk, so its visibility is the balance check.
        // While it is visible, only the alert is shown and the listener is not called.
        if (lblAste.getVisibility()==View.VISIBLE)
            Aviso("No coinciden cantidades");
        else {
            pdCanEnt = 0;
            pdCanRec = 0;
            pdCanDep = 0;
            pdCanVen = 0;
            pdPreVen = 0;
            pdPreFia = 0;

            // Fields that fail MdShared.isNumerico are sent as 0; prices are checked with
            // piDeciPre.
            if (MdShared.isNumerico(etEntre.getText().toString().trim(), piDeciCan)) {
                pdCanEnt = StringTofloat(etEntre.getText().toString().trim());
            }
            if (MdShared.isNumerico(etReco.getText().toString().trim(), piDeciCan)) {
                pdCanRec = StringTofloat(etReco.getText().toString().trim());
            }
            if (MdShared.isNumerico(etDepo.getText().toString().trim(), piDeciCan)) {
                pdCanDep = StringTofloat(etDepo.getText().toString().trim());
            }
            if (MdShared.isNumerico(etVenta.getText().toString().trim(), piDeciCan)) {
                pdCanVen = StringTofloat(etVenta.getText().toString().trim());
            }
            if (MdShared.isNumerico(etPreVen.getText().toString().trim(), piDeciPre)) {
                pdPreVen = StringTofloat(etPreVen.getText().toString().trim());
            }
            if (MdShared.isNumerico(etPreFia.getText().toString().trim(), piDeciPre)) {
                pdPreFia = StringTofloat(etPreFia.getText().toString().trim());
            }
            // The article and presentation values are passed back unchanged from the public
            // fields.
            myListener.finDialogo("Aceptar",
                    pcArti,
                    piPres,
                    pdCanEnt,
                    pdCanRec,
                    pdCanDep,
                    pdCanVen,
                    pdPreVen,
                    pdPreFia);
        }

    }

    /**
     * Delivered must equal collected + deposit + sale, both rounded to piDeciCan decimals. For example, 10
     * delivered with 4 collected, 2 deposit and 4 sold hides the asterisk; 4, 2 and 3 shows it.
     * Any field that fails MdShared.isNumerico counts as 0.
     */
    private void fxMiraSuma(){
        float pdCanEnt;
        float pdCanRec;
        float pdCanDep;
        float pdCanVen;
        float pdSuma;

        pdCanEnt = 0;
        pdCanRec = 0;
        pdCanDep = 0;
        pdCanVen = 0;


        if (MdShared.isNumerico(etEntre.getText().toString().trim(), piDeciCan)) {
            pdCanEnt = StringTofloat(etEntre.getText().toString().trim());
        }
        if (MdShared.isNumerico(etReco.getText().toString().trim(), piDeciCan)) {
            pdCanRec = StringTofloat(etReco.getText().toString().trim());
        }
        if (MdShared.isNumerico(etDepo.getText().toString().trim(), piDeciCan)) {
            pdCanDep = StringTofloat(etDepo.getText().toString().trim());
        }
        if (MdShared.isNumerico(etVenta.getText().toString().trim(), piDeciCan)) {
            pdCanVen = StringTofloat(etVenta.getText().toString().trim());
        }

        // Only the three editable quantities are summed; the price fields play no part in the
        // balance.
        pdSuma = pdCanRec + pdCanDep + pdCanVen;

        if (MdShared.Redondea(pdSuma, piDeciCan)!=MdShared.Redondea(pdCanEnt, piDeciCan))
            lblAste.setVisibility(View.VISIBLE);
        else
            lblAste.setVisibility(View.GONE);
    }

    private void EnviaFocoNext(){
        // Order of travel: Reco, then Depo, or Venta when Depo is disabled, then Venta, PreVen,
        // PreFia, and back to Reco.
        if (piFoco==1) {
            if (etDepo.isEnabled())
                etDepo.requestFocus();
            else
                etVenta.requestFocus();
        }
        else if (piFoco==2) {
            etVenta.requestFocus();
        }
        else if (piFoco==3 && etPreVen.isEnabled()) {
            etPreVen.requestFocus();
        }
        else if (piFoco==4 && etPreFia.isEnabled()) {
            etPreFia.requestFocus();
        }
        else
            etReco.requestFocus();
    }

    private void PulsaMenos(){
        // Negates the field recorded in piFoco. For example, "2.50" becomes "-2.50" and "-2.50"
        // becomes "2.50". Non-numeric text is left as it is. The asterisk is not refreshed here;
        // that happens on the next Enter or in ValidaLinea.
        float etNumero=0;
        switch (piFoco) {
            case 1:
                if (MdShared.isNumerico(etReco.getText().toString().trim(), piDeciCan)) {
                    etNumero = StringTofloat(etReco.getText().toString().trim());
                    etReco.setText(fFormataVer(0 - etNumero, piDeciCan));
                }
                break;
            case 2:
                if (MdShared.isNumerico(etDepo.getText().toString().trim(), piDeciCan)) {
                    etNumero = StringTofloat(etDepo.getText().toString().trim());
                    etDepo.setText(fFormataVer(0 - etNumero, piDeciCan));
                }
                break;
            case 3:
                if (MdShared.isNumerico(etVenta.getText().toString().trim(), piDeciCan)) {
                    etNumero = StringTofloat(etVenta.getText().toString().trim());
                    etVenta.setText(fFormataVer(0 - etNumero, piDeciCan));
                }
                break;
            case 4:
                if (MdShared.isNumerico(etPreVen.getText().toString().trim(), piDeciPre)) {
                    etNumero = StringTofloat(etPreVen.getText().toString().trim());
                    etPreVen.setText(fFormataVer(0 - etNumero, piDeciPre));
                }
                break;
            case 5:
                if (MdShared.isNumerico(etPreFia.getText().toString().trim(), piDeciPre)) {
                    etNumero = StringTofloat(etPreFia.getText().toString().trim());
                    etPreFia.setText(fFormataVer(0 - etNumero, piDeciPre));
                }
                break;
        }
        // fin de switch
    }

    /**
     * The patterns use no grouping separator, so 12345.6f with 1 decimal prints as "12345.6".
     * DecimalFormat rounds half-even by default: 2.5f with 0 decimals gives "2" and 3.5f gives
     * "4".
     */
    private static String fFormataVer(float ldNumero, int piDeci) {
        String pcValor;
        switch (piDeci) {
            case 0:
                pcValor=new DecimalFormat("#####0").format(ldNumero);
                break;
            case 1:
                pcValor=new DecimalFormat("#####0.0").format(ldNumero);
                break;
            case 2:
                pcValor=new DecimalFormat("#####0.00").format(ldNumero);
                break;
            case 3:
                pcValor=new DecimalFormat("#####0.000").format(ldNumero);
                break;
            case 4:
                pcValor=new DecimalFormat("#####0.0000").format(ldNumero);
                break;
            case 5:
                pcValor=new DecimalFormat("#####0.00000").format(ldNumero);
                break;
            case 6:
                pcValor=new DecimalFormat("#####0.000000").format(ldNumero);
                break;
            // A decimal count outside 0 to 6 gives a whole number, the same output as case 0.
            default:
                pcValor=new DecimalFormat("#####0").format(ldNumero);
                break;
        }
        return pcValor;
    }

    /**
     * Returns 0 for any text that Float.parseFloat rejects. An error is therefore treated as a
     * zero quantity rather than raised.
     */
    private float StringTofloat( String pcString) {
        float result = 0;
        try {
            // Commas become dots so that text written by fFormataVer under a comma-decimal locale
            // parses again. For example, "3,50" gives 3.5.
            pcString=pcString.trim().replace(",",".");
            result = Float.parseFloat(pcString);
        } catch (NumberFormatException nfe) {
            return 0;
        }
        return result;
    }

    public void Aviso(String mens){
        // Built on the owning Activity instead of this dialog, so the alert opens over the entry
        // form.
        AlertDialog.Builder alert = new AlertDialog.Builder(c);
        alert.setTitle("Teradroid (Ejemplo)");
        alert.setMessage(mens);
        // With cancelable set to false, back or an outside tap cannot close the alert; only its
        // single button does.
        alert.setCancelable(false);
        alert.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog alert1 = alert.create();
        alert1.show();
    }

}
