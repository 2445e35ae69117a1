/*
 * Edits one stock regularization line for one article in a full-screen dialog. The caller fills
 * the public fields (database, article, general settings, managers, pcModi, pcTipoTRZ, decimals,
 * mListener and the rest) before showing it. onCreateDialog binds the views, loads the movement
 * concepts, lays out the grouping fields with fxAgru, then either reloads a saved line through
 * PintaModi or starts a new ReguLin. Key and focus listeners recompute with fxCan, which cascades
 * the highest non-zero grouping level down to units and quantity, and EnviaFocoNext moves on by
 * piFoco; weighed articles add each reading to a gross total that fxTar splits into tare and net.
 * Accepting runs ValidaLinea and CampoMal, then ValidalineaII hands the line to mListener as
 * "Grabar" or "ReGrabar"; lot rows live in TmpONE and are edited through DialogoTRZ and
 * DialogoEAN, which report back through the two setOnSubmitListener overloads.
 */
package quaritix.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import quaritix.adapters.IncilinAdapter;
import quaritix.app.FrmGaleria;
import quaritix.app.FrmInfoArt;
import quaritix.app.FrmStart;
import quaritix.app.R;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorReguLIN;
import quaritix.bbdd.GestorTmpONE;
import quaritix.beans.Almacen;
import quaritix.beans.Articulo;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.ReguLin;
import quaritix.beans.TmpONE;

/**
 * Implements both sub-dialog callbacks so DialogoTRZ and DialogoEAN can report into this dialog;
 * the two setOnSubmitListener overloads are told apart by the extra int argument of the DialogoEAN
 * one.
 */
public class ReguDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener,
        DialogoEAN.onSubmitListener {
    /**
     * Kept in fields because their callbacks end by dismissing them; each is created anew every
     * time its sub-dialog is opened.
     */
    DialogoEAN EANDialogo;
    DialogoTRZ TRZDialogo;
    private IncilinAdapter adapInc;
    private Combo oCombo;
    /**
     * Rows for the concept spinner. oCombo is left on the last row loaded, so it stays null when
     * ConceptosMov returned nothing or failed, and CampoMal reports that as error 22.
     */
    private ArrayList<Combo> arrInci = new ArrayList<Combo>();

    /**
     * Set by the caller before the dialog is shown; onCreateDialog and the methods it calls read
     * db, oArticulo, oGeneral, pcModi, pcTipoTRZ, pcGenFun and pcDos straight away, so these must
     * be assigned first.
     */
    public SQLiteDatabase db;
    /**
     * Line being edited: replaced by a new ReguLin for a new line, expected to hold the saved line
     * when pcModi is "1", and always the object passed to mListener.
     */
    public ReguLin oReguLin;
    public Articulo oArticulo;
    public TmpONE oTmpONE;
    public General oGeneral;
    private Almacen oAlmacen;

    public GestorAlmacen gestorALMA;
    public GestorReguLIN gestorReguLin;
    public GestorAuditoria gestorAUDI;
    public GestorAuditoriaGPS gestorAUDIGPS;
    public GestorTmpONE gestorONE;
    public onSubmitListener mListener;

    public String pcCodArt, pcUsuNomArt, pcUsuFUN, pcUsuREC, pcGenFun;
    /**
     * piDeciCan sets the decimals for every format and numeric check of etCan, non-weighed etUnd
     * and the weight fields; piLinea selects the saved lot rows that PintaModi copies.
     */
    public int piPress, piAlmacen, piLinea, piDeciCan, piDeciDto, piDeciPV, piDeciPre;
    public float pdCanAntes, pdUndAntes;
    /**
     * pcModi "1" reloads a saved line instead of starting one; pcTipoTRZ "0" turns lot handling
     * off for the whole dialog.
     */
    public String pcModi, pcTipoTRZ, pcGenEnvases;
    /**
     * pcAgruDef picks the divisor used to show stock and counted totals as groups plus remainder;
     * pcAgruBarras picks which grouping field EnviaOjo preloads with 1 when plBarras is set.
     */
    public String pcAgruDef, pcAgruBarras;
    /**
     * plYaGrabada decides between "Grabar" with full article data and "ReGrabar" with quantities
     * only in ValidalineaII.
     */
    public boolean plBarras, plYaGrabada, plSRCDLin;
    public String pcSignoAntes, pcOrden, pcDos, pcUsuVAR;
    public String pcDes = "";
    public String pcResum = "";
    /**
     * Totals already counted for this article, shown by YaCargado; both zero hides that section.
     */
    public float pdSumCan, pdSumUnd;
    public boolean plHayImg;
    /**
     * Once set, VerTeclado no longer forces the soft keyboard open.
     */
    public boolean plValidadoBoton;

    /**
     * Text of each grouping field taken when it gains focus and after every fxCan; the listeners
     * compare against it so an unchanged value does not trigger a recompute.
     */
    private String pcYaAlm, pcYaBas, pcYaLog, pcYaCom, pcYaUnd;
    /**
     * pcSigno is the sign ("E" or "S") that CampoMal reads for the chosen concept; pcParTrasEnv is
     * the first character of oGeneral.getPlus().
     */
    private String pcSigno, pcParTrasEnv;
    private int piConcepto;
    /**
     * Position of the field being edited: 3 Alm, 4 Bas, 5 Log, 6 Com, 7 Und, 8 Can, 9 lot.
     * EnviaFocoNext searches forward from it and wraps any value above 10 back to 3, which is why
     * 33 means start from the first field.
     */
    private int piFoco;
    /**
     * Container count written by fxEnvaPeso; fxTar clears it before the call and adds the weighing
     * tare only when it comes back non-zero.
     */
    private int piResultado;
    /**
     * Running unit count while barcode scans are added, seeded from etUnd by DialogoEAN.
     */
    private float pdUndTot;
    /**
     * Size factors from fxTamC, saved into the line and used for the sized label under the
     * quantity.
     */
    private float pdTamU, pdTamC;
    /**
     * plDedo is set when a disabled field loses focus and cleared by EnviaFocoNext; focus-loss
     * handlers advance focus themselves only while it is set. plUComFija keeps the commercial
     * level locked at 0 in fxCan.
     */
    private boolean plDedo, plUComFija;
    /**
     * The plYaLEAVE flags record that Enter already handled a field's exit, so the focus loss that
     * follows does not recompute again; focus gain resets them. plEntryCan keeps focus in etCan
     * for another reading, and plNuevaCan marks a quantity typed by hand.
     */
    private boolean plYaLEAVEAlm, plYaLEAVEBas, plYaLEAVELog, plYaLEAVECom, plYaLEAVEUnd, plYaLEAVECan,
            plEntryCan, plNuevaCan;
    /**
     * plResul holds the AvisoYN answer; plPeso marks a weighed article (TipArt "2"); plLinTRZ
     * marks a lot-tracked line for PintaModi.
     */
    private boolean plResul, plPeso, plModCan, plLinTRZ;
    /**
     * Orientation the activity requested before the dialog locked it, given back in onDismiss.
     */
    private int piOrientAntes = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    private EditText etAlm, etBas, etLog, etCom, etUnd, etCan, etCanExi, etAgruExi, etRestoExi, etCanRR,
            etAgruRR, etRestoRR, etTara, etNeto, etCanTot, etLote;
    private Button btnOK, btnCancelar, btnYa, btnImg, btnResPes, btnInfo, btnTRZ, btnMenos;
    private LinearLayout lyIni, lyTRZ, lyPeso, lyBorde, lyBorde1;
    private TextView lblDes, lblRes, lblFoco, lblNomAlm, lblNomBas, lblNomLog, lblNomCom, lblNomUnd,
            lblNomCan, lblNomLote, lblAlm, lblBas, lblLog, lblCom, lblUnd, lblCan;
    private TextView lblCanTot, lblNeto, lblTara;
    private Spinner spConceptos;

    /**
     * Builds a title-less, full-screen dialog with a transparent background and binds every view
     * before cargaSpConceptos, PintaDOS and eventosEDIT run, since all three touch those views.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog mDialog = new Dialog(getActivity());
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mDialog.setContentView(R.layout.dialogo_regulalineas);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Saved so onDismiss can restore it; the activity is then pinned to whichever orientation
        // it has now, so the screen cannot rotate while the line is edited.
        piOrientAntes = getActivity().getRequestedOrientation();
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        mDialog.show();

        lyIni = (LinearLayout) mDialog.findViewById(R.id.lyIni);
        lyTRZ = (LinearLayout) mDialog.findViewById(R.id.lyTRZ);
        lblCanTot = (TextView) mDialog.findViewById(R.id.textView3);
        lblTara = (TextView) mDialog.findViewById(R.id.textView5);
        lblNeto = (TextView) mDialog.findViewById(R.id.textView7);
        lyPeso = (LinearLayout) mDialog.findViewById(R.id.lyPeso);
        lyBorde = (LinearLayout) mDialog.findViewById(R.id.borde);
        lyBorde1 = (LinearLayout) mDialog.findViewById(R.id.borde1);
        lblDes = (TextView) mDialog.findViewById(R.id.tvDescripcion);
        lblRes = (TextView) mDialog.findViewById(R.id.tvRes);
        lblFoco = (TextView) mDialog.findViewById(R.id.textView8);
        lblNomAlm = (TextView) mDialog.findViewById(R.id.lblNomAlm);
        lblNomBas = (TextView) mDialog.findViewById(R.id.lblNomBas);
        lblNomLog = (TextView) mDialog.findViewById(R.id.lblNomLog);
        lblNomCom = (TextView) mDialog.findViewById(R.id.lblNomCom);
        lblNomUnd = (TextView) mDialog.findViewById(R.id.lblNomUnd);
        lblNomCan = (TextView) mDialog.findViewById(R.id.lblNomCan);
        lblNomLote = (TextView) mDialog.findViewById(R.id.lblNomLote);
        etAlm = (EditText) mDialog.findViewById(R.id.editText1);
        etBas = (EditText) mDialog.findViewById(R.id.editText2);
        etLog = (EditText) mDialog.findViewById(R.id.editText3);
        etCom = (EditText) mDialog.findViewById(R.id.editText4);
        etUnd = (EditText) mDialog.findViewById(R.id.editText5);
        etCan = (EditText) mDialog.findViewById(R.id.editText6);
        lblAlm = (TextView) mDialog.findViewById(R.id.textView2);
        lblBas = (TextView) mDialog.findViewById(R.id.textView4);
        lblLog = (TextView) mDialog.findViewById(R.id.textView6);
        lblCom = (TextView) mDialog.findViewById(R.id.textView10);
        lblUnd = (TextView) mDialog.findViewById(R.id.textView11);
        lblCan = (TextView) mDialog.findViewById(R.id.textView12);
        etLote = (EditText) mDialog.findViewById(R.id.etLote);
        etCanTot = (EditText) mDialog.findViewById(R.id.editText11);
        etTara = (EditText) mDialog.findViewById(R.id.editText13);
        etNeto = (EditText) mDialog.findViewById(R.id.editText12);
        etCanExi = (EditText) mDialog.findViewById(R.id.etEx1);
        etAgruExi = (EditText) mDialog.findViewById(R.id.etEx2);
        etRestoExi = (EditText) mDialog.findViewById(R.id.etEx3);
        etCanRR = (EditText) mDialog.findViewById(R.id.etRec1);
        etAgruRR = (EditText) mDialog.findViewById(R.id.etRec2);
        etRestoRR = (EditText) mDialog.findViewById(R.id.etRec3);
        btnOK = (Button) mDialog.findViewById(R.id.btnaceptar);
        btnCancelar = (Button) mDialog.findViewById(R.id.btncancelar);
        btnYa = (Button) mDialog.findViewById(R.id.btYa);
        btnImg = (Button) mDialog.findViewById(R.id.btnImage);
        btnResPes = (Button) mDialog.findViewById(R.id.btResPes);
        btnInfo = (Button) mDialog.findViewById(R.id.btnInfo);
        btnTRZ = (Button) mDialog.findViewById(R.id.btnTRZ);
        btnMenos = (Button) mDialog.findViewById(R.id.btnMenos);
        spConceptos = (Spinner) mDialog.findViewById(R.id.spinner1);

        // The listeners are installed before fxAgru and fxCan fill the fields, so the focus
        // requests made while filling already go through the focus handlers.
        cargaSpConceptos();
        PintaDOS();
        eventosEDIT();

        // Accept runs the whole validation; the dialog closes only when ValidalineaII hands the
        // line to mListener.
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ValidaLinea();
            }
        });

        btnTRZ.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogoTRZ();
            }
        });
        // Flips the sign of the field at piFoco. Grouping fields and weighed unit counts are whole
        // numbers, so "5" becomes "-5"; non-weighed units and the quantity keep piDeciCan
        // decimals. A field that isNumerico rejects, and positions other than 3 to 8, are left
        // unchanged.
        btnMenos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (piFoco) {
                    case 3:
                        if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
                            int liCan = Integer.parseInt(etAlm.getText().toString().trim());
                            liCan = 0 - liCan;
                            etAlm.setText(fFormataVer(liCan, 0));
                        }
                        break;
                    case 4:
                        if (MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
                            int liCan = Integer.parseInt(etBas.getText().toString().trim());
                            liCan = 0 - liCan;
                            etBas.setText(fFormataVer(liCan, 0));
                        }
                        break;
                    case 5:
                        if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                            int liCan = Integer.parseInt(etLog.getText().toString().trim());
                            liCan = 0 - liCan;
                            etLog.setText(fFormataVer(liCan, 0));
                        }
                        break;
                    case 6:
                        if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                            int liCan = Integer.parseInt(etCom.getText().toString().trim());
                            liCan = 0 - liCan;
                            etCom.setText(fFormataVer(liCan, 0));
                        }
                        break;
                    case 7:
                        if (plPeso) {
                            if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                                int liCan = Integer.parseInt(etUnd.getText().toString().trim());
                                liCan = 0 - liCan;
                                etUnd.setText(fFormataVer(liCan, 0));
                            }
                        } else {
                            if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                                float lfCan = StringTofloat(etUnd.getText().toString().trim());
                                lfCan = 0 - lfCan;
                                etUnd.setText(fFormataVer(lfCan, piDeciCan));
                            }
                        }
                        break;
                    case 8:
                        if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                            float lfCan = StringTofloat(etCan.getText().toString().trim());
                            lfCan = 0 - lfCan;
                            etCan.setText(fFormataVer(lfCan, piDeciCan));
                        }
                        break;
                }
            }
        });

        // Reports "Cancelar" with the current line before closing; onDismiss then restores the
        // orientation.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mListener.setOnSubmitListener("Cancelar", oReguLin);
                dismiss();
            }
        });

        // Empties the weighing so a new set of readings can start from zero.
        btnResPes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ResetPESO();
            }
        });

        // Opens the image gallery for the article's code and presentation; any failure starting it
        // is shown as a toast instead of closing the dialog.
        btnImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent browser = new Intent(v.getContext(), FrmGaleria.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ARTICULOS", oArticulo.getCodigo());
                    bundle.putInt("Presentacion", oArticulo.getPrese());
                    browser.putExtras(bundle);
                    startActivity(browser);
                } catch (Exception ex) {
                    Toast.makeText(v.getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The info screen uses pcCodArt and piPress as passed by the caller, not oArticulo.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent browser = new Intent(v.getContext(), FrmInfoArt.class);
                Bundle bundle = new Bundle();
                bundle.putString("ARTICULOS", pcCodArt);
                bundle.putInt("Presentacion", piPress);
                browser.putExtras(bundle);
                startActivity(browser);
            }
        });

        // Turns a trailing '#' into '.', so a keypad without a decimal point can still enter one:
        // "12#" becomes "12." with the cursor at the end. The setText re-enters this watcher, but
        // the last character is then '.', so it stops there.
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
                        String str = s.toString().substring(0, s.length() - 1);
                        str = str + '.';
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
                // Typing into etCan while it holds the focus marks the quantity as entered by
                // hand, so ValidaLinea recomputes with fxCan(false) and keeps it; the same '#' to
                // '.' swap as in etUnd follows.
                if (piFoco == 8) plNuevaCan = true;
                if (etCan.getText().toString().trim().length() > 0) {
                    if (etCan.getText().toString().charAt(s.length() - 1) == '#') {
                        String str = s.toString().substring(0, s.length() - 1);
                        str = str + '.';
                        etCan.setText(str);
                        etCan.setSelection(etCan.length());
                    }
                }
            }
        });

        // Stock and already-counted fields are display only.
        etCanExi.setFocusable(false);
        etCanExi.setEnabled(false);
        etAgruExi.setFocusable(false);
        etAgruExi.setEnabled(false);
        etRestoExi.setFocusable(false);
        etRestoExi.setEnabled(false);
        etCanRR.setFocusable(false);
        etCanRR.setEnabled(false);
        etAgruRR.setFocusable(false);
        etAgruRR.setEnabled(false);
        etRestoRR.setFocusable(false);
        etRestoRR.setEnabled(false);

        // When FrmStart.lshEan is set, etCan takes plain text, so a long code can reach the
        // barcode branch of its Enter handler.
        if (FrmStart.lshEan) etCan.setInputType(InputType.TYPE_CLASS_TEXT);

        // substring(0, 1) needs oGeneral.getPlus() to be at least one character long.
        pcParTrasEnv = oGeneral.getPlus().substring(0, 1);
        if (!pcParTrasEnv.trim().equals("0")) {
            oGeneral.getEnvases().trim().equals("0");
        }
        // The lot section shows and etLote takes input only for a traceable article while
        // pcTipoTRZ is not "0"; plLinTRZ keeps that result for PintaModi.
        if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
            lyTRZ.setVisibility(View.VISIBLE);
            etLote.setEnabled(true);
            plLinTRZ = true;
        } else {
            lyTRZ.setVisibility(View.GONE);
            etLote.setEnabled(false);
            plLinTRZ = false;
        }

        // Edit mode reloads the saved line; piFoco 33 makes EnviaFocoNext wrap to position 3 and
        // focus the first open field from storage down.
        if (pcModi.trim().equals("1")) {
            PintaModi();
            piFoco = 33;
            EnviaFocoNext();
        } else {
            // New line: PantaArticulo shows header and stock, fxAgru clears and lays out the
            // fields, and fxCan(true) sets which fields stay open while everything is zero.
            oReguLin = new ReguLin();

            PantaArticulo();

            fxAgru();
            fxCan(true);
            // A TmpONE record handed in sets plValidadoBoton, which stops VerTeclado from forcing
            // the keyboard.
            if (oTmpONE != null) {
                plValidadoBoton = true;
            }
            // With a prefilled lot, its lot, quantity and (when units are tracked) units are
            // copied in. Weighed articles then add the quantity to the gross total; others
            // validate at once when SiFinLinea allows; otherwise focus goes to the first field.
            // Without a lot record, EnviaOjo only places the focus.
            if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
                if (oTmpONE != null) {
                    etLote.setText(oTmpONE.getLote());
                    etCan.setText(fFormataVer(oTmpONE.getCan(), piDeciCan));
                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                        etUnd.setText(fFormataVer(oTmpONE.getUnd(), 0));
                    }
                    if (plPeso) {
                        PulsaENTERCan();
                    } else if (SiFinLinea()) {
                        ValidaLinea();
                    } else {
                        EnviaOjo();
                    }
                } else {
                    EnviaOjo();
                }
            } else {
                EnviaOjo();
            }
        }

        return mDialog;
    }

    /**
     * getActivity() is null once the fragment is detached, so the orientation is only restored
     * while an activity is still attached.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(piOrientAntes);
        }
    }

    /**
     * Loads ConceptosMov into the spinner, ordered by text for pcOrden "1", by code for "2", by
     * sign descending for "3", unsorted otherwise. Each row becomes a Combo with the code
     * zero-padded to three digits (7 gives "007") and the text "(sign)name" from columns 2 and 1.
     * Any failure only shows a message and can leave the spinner without an adapter.
     */
    private void cargaSpConceptos() {
        try {
            String lcSql = "SELECT * FROM ConceptosMov";
            if (pcOrden.trim().equals("1")) {
                lcSql = lcSql + " ORDER BY fcCovTexto";
            } else {
                if (pcOrden.trim().equals("2")) {
                    lcSql = lcSql + " ORDER BY fiCovConcepto";
                } else {
                    if (pcOrden.trim().equals("3")) {
                        lcSql = lcSql + " ORDER BY fcCovSigno DESC";
                    }
                }
            }
            Cursor mCur = db.rawQuery(lcSql, null);
            if (mCur.moveToFirst()) {
                do {
                    String lc = String.format(Locale.getDefault(), "%03d", mCur.getInt(0));
                    String lcCon = "(" + mCur.getString(2) + ")" + mCur.getString(1);
                    oCombo = new Combo(lc, lcCon);
                    arrInci.add(oCombo);
                } while (mCur.moveToNext());
            }
            mCur.close();
            adapInc = new IncilinAdapter(getActivity(), arrInci);
            spConceptos.setAdapter(adapInc);
            spConceptos.setSelection(0);
        } catch (Exception ex) {
            Aviso("Error cargando incidencias");
        }
    }

    /**
     * Gives each quantity field the same pair of handlers. Enter (key up, non-empty text) and
     * focus loss both recompute only when the text differs from the focus-gain snapshot, record
     * piFoco, set the field's leave flag so the other path does not repeat the work, and validate
     * when SiFinLinea says the line is complete. Enter always advances with EnviaFocoNext; focus
     * loss advances only while plDedo is set.
     */
    public void eventosEDIT() {
        etAlm.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting on ACTION_UP handles each Enter
                // press once, and an empty field lets the key through.
                if (((event.getAction()) == KeyEvent.ACTION_UP) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (!etAlm.getText().toString().trim().equals("")) {
                        plModCan = true;
                        // Comparing the raw text with pcYaAlm skips fxCan when Enter is pressed on
                        // an unchanged value, which would otherwise rewrite every lower level
                        // again.
                        if (etAlm.getText().toString().equals(pcYaAlm)) {
                            plModCan = false;
                        }
                        if (plModCan) {
                            fxCan(true);
                        }
                        piFoco = 3;
                        plYaLEAVEAlm = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) {
                            ValidaLinea();
                        }
                        // Returning true consumes the Enter so the field does not also receive it
                        // as input.
                        return true;
                    }
                }
                return false;
            }
        });

        // Focus handling runs only while the field is enabled; a locked field losing focus just
        // sets plDedo.
        etAlm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (etAlm.isEnabled()) {
                    if (!hasFocus) {
                        if (!plYaLEAVEAlm) {
                            plModCan = true;
                            if (etAlm.getText().toString().equals(pcYaAlm)) {
                                plModCan = false;
                            }
                            if (plModCan) {
                                fxCan(true);
                            }
                            piFoco = 3;
                            plYaLEAVEAlm = true;
                            if (plDedo) {
                                EnviaFocoNext();
                            }
                            if (SiFinLinea()) {
                                ValidaLinea();
                            }
                        }
                    } else {
                        // Focus gain passes Configuration.KEYBOARD_12KEY as the raw input type,
                        // names the field in lblFoco and snapshots its text so the next exit can
                        // tell whether it changed.
                        etAlm.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 3;
                        plYaLEAVEAlm = false;
                        lblFoco.setText("(*)Unds. almacenaje");
                        plModCan = false;
                        pcYaAlm = etAlm.getText().toString();
                    }
                } else if (!hasFocus) {
                    plDedo = true;
                }
            }
        });

        etBas.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (((event.getAction()) == KeyEvent.ACTION_UP) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (!etBas.getText().toString().trim().equals("")) {
                        plModCan = true;
                        if (etBas.getText().toString().equals(pcYaBas)) {
                            plModCan = false;
                        }
                        if (plModCan) {
                            fxCan(true);
                        }
                        // Same flow as storage, at position 4; EnviaFocoNext starts its search
                        // from here.
                        piFoco = 4;
                        plYaLEAVEBas = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) {
                            ValidaLinea();
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        etBas.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (etBas.isEnabled()) {
                    if (!hasFocus) {
                        if (!plYaLEAVEBas) {
                            plModCan = true;
                            if (etBas.getText().toString().equals(pcYaBas)) {
                                plModCan = false;
                            }
                            if (plModCan) {
                                fxCan(true);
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
                    } else {
                        // Bases focus gain: same snapshot and label handling as storage.
                        etBas.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 4;
                        plYaLEAVEBas = false;
                        lblFoco.setText("(*)Bases/Capas");
                        plModCan = false;
                        pcYaBas = etBas.getText().toString();
                    }
                } else if (!hasFocus) {
                    plDedo = true;
                }
            }
        });

        etLog.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (((event.getAction()) == KeyEvent.ACTION_UP) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (!etLog.getText().toString().trim().equals("")) {
                        plModCan = true;
                        if (etLog.getText().toString().equals(pcYaLog)) {
                            plModCan = false;
                        }
                        if (plModCan) {
                            fxCan(true);
                        }
                        // Same flow at position 5 for logistic units.
                        piFoco = 5;
                        plYaLEAVELog = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) {
                            ValidaLinea();
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        etLog.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (etLog.isEnabled()) {
                    if (!hasFocus) {
                        if (!plYaLEAVELog) {
                            plModCan = true;
                            if (etLog.getText().toString().equals(pcYaLog)) {
                                plModCan = false;
                            }
                            if (plModCan) {
                                fxCan(true);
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
                    } else {
                        // Logistic focus gain: same snapshot and label handling.
                        etLog.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 5;
                        plYaLEAVELog = false;
                        lblFoco.setText("(*)Unidades logísticas");
                        plModCan = false;
                        pcYaLog = etLog.getText().toString();
                    }
                } else if (!hasFocus) {
                    plDedo = true;
                }
            }
        });

        etCom.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (((event.getAction()) == KeyEvent.ACTION_UP) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (!etCom.getText().toString().trim().equals("")) {
                        plModCan = true;
                        if (etCom.getText().toString().equals(pcYaCom)) {
                            plModCan = false;
                        }
                        if (plModCan) {
                            fxCan(true);
                        }
                        // Same flow at position 6 for commercial units.
                        piFoco = 6;
                        plYaLEAVECom = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) {
                            ValidaLinea();
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        etCom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (etCom.isEnabled()) {
                    if (!hasFocus) {
                        if (!plYaLEAVECom) {
                            plModCan = true;
                            if (etCom.getText().toString().equals(pcYaCom)) {
                                plModCan = false;
                            }
                            if (plModCan) {
                                fxCan(true);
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
                    } else {
                        // Commercial focus gain: same snapshot and label handling.
                        etCom.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 6;
                        plYaLEAVECom = false;
                        lblFoco.setText("(*)Unidades comerciales");
                        plModCan = false;
                        pcYaCom = etCom.getText().toString();
                    }
                } else if (!hasFocus) {
                    plDedo = true;
                }
            }
        });

        // Units go through PulsaENTERUnd instead of fxCan, so a weighed article gets units ×
        // approximate weight in etCan. plEntryCan is cleared and plYaLEAVEUnd set before the call,
        // so the focus loss that EnviaFocoNext causes does not recompute again.
        etUnd.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (((event.getAction()) == KeyEvent.ACTION_UP) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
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
                        if (SiFinLinea()) {
                            ValidaLinea();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        // Unlike the grouping fields, losing focus here never calls EnviaFocoNext; it only
        // recomputes and may validate.
        etUnd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (etUnd.isEnabled()) {
                    if (!hasFocus) {
                        if (!plYaLEAVEUnd) {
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
                    } else {
                        // The focus label reads plain units for weighed articles and consumption
                        // units otherwise; the snapshot taken here is what PulsaENTERUnd compares
                        // against.
                        plModCan = false;
                        pcYaUnd = etUnd.getText().toString();
                        if (plPeso) {
                            lblFoco.setText("(*)Unidades");
                        } else {
                            lblFoco.setText("(*)Unidades de consumo");
                        }
                        etUnd.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 7;
                        plYaLEAVEUnd = false;
                    }
                } else if (!hasFocus) {
                    plDedo = true;
                }
            }
        });

        // A weighed traceable article with a lot typed and more than 15 characters in etCan treats
        // the text as a scanned code for DialogoEAN. Otherwise PulsaENTERCan adds the reading to
        // the gross total; when that sets plEntryCan, focus stays for another reading, else focus
        // moves on and the line may validate.
        etCan.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (((event.getAction()) == KeyEvent.ACTION_UP) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (!etCan.getText().toString().trim().equals("")) {
                        plEntryCan = false;
                        if (plPeso && oArticulo.getTrz().trim().equals("1") &&
                                etCan.getText().toString().trim().length() > 15 &&
                                !etLote.getText().toString().trim().equals("")) {
                            LeidoScan(etCan.getText().toString().trim());
                            plYaLEAVECan = true;
                        } else {
                            PulsaENTERCan();
                            piFoco = 8;
                            plYaLEAVECan = true;
                            if (plEntryCan) {
                                etCan.requestFocus();
                            } else {
                                EnviaFocoNext();
                                if (SiFinLinea()) {
                                    ValidaLinea();
                                }
                            }
                        }
                        return true;
                    }
                }
                // Any other key, and Enter on an empty field, sets plModCan and is passed on to
                // the field.
                plModCan = true;
                return false;
            }
        });
        // Losing focus without Enter recomputes with fxCan(true); focus gain snapshots etUnd, not
        // etCan, and labels the field with the long unit name for weighed articles.
        etCan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (etCan.isEnabled()) {
                    if (!hasFocus) {
                        if (!plYaLEAVECan) {
                            fxCan(true);
                        }
                    } else {
                        etCan.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 8;
                        plModCan = false;
                        pcYaUnd = etUnd.getText().toString();
                        plYaLEAVECan = false;
                        if (oArticulo.getTipArt().trim().equals("2")) {
                            lblFoco.setText("(*)" + fxLabCan(oArticulo.getMed(), false));
                        } else {
                            lblFoco.setText("(*)Cantidad");
                        }
                    }
                } else if (!hasFocus) {
                    plDedo = true;
                }
            }
        });

        // Enter on the lot field completes a pending reading as Enter in etCan would (when etCan
        // is not empty), with piFoco 9 so the search for the next field starts after the lot.
        etLote.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (((event.getAction()) == KeyEvent.ACTION_UP) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (!etCan.getText().toString().trim().equals("")) {
                        plEntryCan = false;
                        PulsaENTERCan();
                        piFoco = 9;
                        if (plEntryCan) {
                            etCan.requestFocus();
                        } else {
                            EnviaFocoNext();
                            if (SiFinLinea()) {
                                ValidaLinea();
                            }
                        }
                        return true;
                    }
                }
                plModCan = true;
                return false;
            }
        });
        // The lot field has no name shown in lblFoco and no recompute on exit.
        etLote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (etLote.isEnabled()) {
                    if (hasFocus) {
                        piFoco = 9;
                        lblFoco.setText("");
                        plModCan = false;
                    }
                } else if (!hasFocus) {
                    plDedo = true;
                }
            }
        });
    }

    /**
     * Weighed articles only: adds the reading in etCan to the gross total in etCanTot and resets
     * the reading to 0, e.g. gross 10.5 plus a reading of 2.25 gives 12.75. fxTar recomputes tare
     * and net and fxCan(false) updates the locks without rewriting fields. A zero reading clears
     * plEntryCan so the caller moves on; a non-zero one keeps focus and selection in etCan for the
     * next reading.
     */
    private void PulsaENTERCan() {
        if (plPeso) {
            float lfNue = 0, lfCanTot = 0;
            if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) {
                lfCanTot = StringTofloat(etCanTot.getText().toString().trim());
            }
            lfNue = 0;
            if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                lfNue = StringTofloat(etCan.getText().toString().trim());
            }
            lfCanTot = lfCanTot + lfNue;
            etCanTot.setText(fFormataVer(lfCanTot, piDeciCan));
            etCan.setText(fFormataVer(0, piDeciCan));
            fxTar(true);
            plEntryCan = true;
            fxCan(false);
            if (lfNue == 0) {
                plEntryCan = false;
            } else {
                etCan.requestFocus();
                etCan.selectAll();
            }
        }
    }

    /**
     * Replaces '.' with ',' in the unit text and writes it back. Weighed: StringToInteger gives 4
     * for "4" but 0 for text with a decimal separator; with an approximate weight per unit, etCan
     * becomes count × weight (4 × 0.25 = 1), the gross total restarts at 0, tare is recomputed and
     * plEntryCan is set. Non-weighed: fxCan(true) runs when the text now differs from pcYaUnd.
     */
    private void PulsaENTERUnd() {
        String lcTexto = etUnd.getText().toString().trim();
        lcTexto = lcTexto.replace(".", ",");
        etUnd.setText(lcTexto);
        plYaLEAVEUnd = true;
        if (plPeso) {
            int liUnd = 0;
            if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                liUnd = StringToInteger(etUnd.getText().toString().trim());
            }
            if (oArticulo.getPesAprox() != 0) {
                float lfCan = liUnd * oArticulo.getPesAprox();
                etCan.setText(fFormataVer(lfCan, piDeciCan));
                etCanTot.setText(fFormataVer(0, piDeciCan));
                fxTar(true);
                plEntryCan = true;
            }
        } else {
            if (!etUnd.getText().toString().equals(pcYaUnd)) {
                fxCan(true);
            }
        }
    }

    /**
     * Shows the soft keyboard for the focused view unless plValidadoBoton is set; nothing happens
     * when no view has focus. toggleSoftInputFromWindow toggles, so calling it while the keyboard
     * is up hides it.
     */
    public void VerTeclado() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!plValidadoBoton) {
            View vFoco = getActivity().getCurrentFocus();
            if (vFoco != null) {
                imm.toggleSoftInputFromWindow(vFoco.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    /**
     * A scanned code is resolved by the DialogoEAN sub-dialog.
     */
    private void LeidoScan(String pcLeido) {
        DialogoEAN(pcLeido);
    }

    /**
     * DialogoEAN result. "LeeBarras" copies the scanned quantity into etCan and, when the article
     * tracks units, adds the scan's units to pdUndTot and shows the sum; PulsaENTERCan then adds
     * the quantity to the gross total. "Maximo", "Cancelar" and any other value change nothing,
     * and the sub-dialog is closed in every case.
     */
    public void setOnSubmitListener(String value, TmpONE pTmpONE, int Incidencia) {
        if (value.trim().equals("LeeBarras")) {
            float lfCan = pTmpONE.getCan();
            etCan.setText(fFormataVer(lfCan, piDeciCan));
            if (oArticulo.getGEsUnd().trim().equals("1")) {
                pdUndTot = pdUndTot + pTmpONE.getUnd();
                etUnd.setText(fFormataVer(pdUndTot, 0));
            }
            PulsaENTERCan();
        } else {
            if (value.trim().equals("Maximo")) {
            } else {
                if (value.trim().equals("Cancelar")) {
                }
            }
        }
        EANDialogo.dismiss();
    }

    /**
     * Seeds pdUndTot with the units already in etUnd so scans accumulate: 3 shown plus a scan of 2
     * gives 5. The sub-dialog is not cancelable, so it ends only through the callback above; the
     * article's code and presentation, db, gestorONE, decimals and the general lot mask go with
     * it.
     */
    private void DialogoEAN(String pcLeido) {
        pdUndTot = 0;
        if (oArticulo.getGEsUnd().trim().equals("1") &&
                MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
            pdUndTot = StringTofloat(etUnd.getText().toString().trim());
        }
        EANDialogo = new DialogoEAN();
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
     * Zeroes every entry field and lays the screen out for the article: plPeso for TipArt "2",
     * plUComFija for UndComF "1", the lot controls for traceable articles, the weight panel for
     * weighed ones and the grouping fields nested by their factors.
     */
    private void fxAgru() {
        pdTamU = 0;
        pdTamC = 0;
        plPeso = false;
        if (oArticulo.getTipArt().trim().equals("2")) plPeso = true;
        etCan.setText(fFormataVer(0, piDeciCan));
        etUnd.setText(fFormataVer(0, piDeciCan));
        etAlm.setText(fFormataVer(0, 0));
        etBas.setText(fFormataVer(0, 0));
        etLog.setText(fFormataVer(0, 0));
        etCom.setText(fFormataVer(0, 0));
        if (oArticulo.getUndComF().trim().equals("1")) {
            plUComFija = true;
        } else {
            plUComFija = false;
        }
        if (plPeso) {
            etUnd.setText(fFormataVer(0, 0));
            // With TYPE_CLASS_NUMBER weighed articles take only whole
            // unit counts.
            etUnd.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // The weight fields are zeroed for every article, but the panel holding them is only shown
        // when weighed.
        etCanTot.setText(fFormataVer(0, piDeciCan));
        etTara.setText(fFormataVer(0, piDeciCan));
        etNeto.setText(fFormataVer(0, piDeciCan));
        etCan.setVisibility(View.VISIBLE);
        etUnd.setVisibility(View.VISIBLE);
        lblNomLote.setVisibility(View.GONE);
        etLote.setVisibility(View.GONE);
        btnTRZ.setVisibility(View.GONE);
        if (!pcTipoTRZ.trim().equals("0") &&
                oArticulo.getTrz().trim().equals("1")) {
            lblNomLote.setVisibility(View.VISIBLE);
            etLote.setVisibility(View.VISIBLE);
            btnTRZ.setVisibility(View.VISIBLE);
        }
        // Weighed layout: the gross total is display only and etCan starts locked; units are shown
        // only when GEsUnd is "1".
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
            if (oArticulo.getGEsUnd().trim().equals("1")) {
                etUnd.setVisibility(View.VISIBLE);
                etUnd.setEnabled(true);
                etUnd.setFocusableInTouchMode(true);
                etUnd.setFocusable(true);
            } else {
                etUnd.setVisibility(View.GONE);
            }
            // && binds tighter than ||, so this reads: all six container codes empty, or any one
            // of them "-1". Then only the total is shown, labelled with the short unit; otherwise
            // it is labelled "BRUTO", tare and net appear, and the tare can be typed only when one
            // of the six Tav flags is "1".
            if (oArticulo.getEAlm().trim().equals("") &&
                    oArticulo.getEBas().trim().equals("") &&
                    oArticulo.getELog().trim().equals("") &&
                    oArticulo.getECom().trim().equals("") &&
                    oArticulo.getECsm().trim().equals("") &&
                    oArticulo.getEPes().trim().equals("") ||
                    oArticulo.getEAlm().trim().equals("-1") ||
                    oArticulo.getEBas().trim().equals("-1") ||
                    oArticulo.getELog().trim().equals("-1") ||
                    oArticulo.getECom().trim().equals("-1") ||
                    oArticulo.getECsm().trim().equals("-1") ||
                    oArticulo.getEPes().trim().equals("-1")) {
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
                if (oArticulo.getEnvAlmTav().trim().equals("1") ||
                        oArticulo.getEnvBasTav().trim().equals("1") ||
                        oArticulo.getEnvLogTav().trim().equals("1") ||
                        oArticulo.getEnvComTav().trim().equals("1") ||
                        oArticulo.getEnvCsmTav().trim().equals("1") ||
                        oArticulo.getEnvPesTav().trim().equals("1")) {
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
        // etCan can be typed only for a multiplier other than 1 with the fourth character of
        // pcGenFun set to "1" (pcGenFun needs at least four characters); otherwise it starts
        // locked and is derived.
        if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
            etCan.setFocusableInTouchMode(true);
            etCan.setFocusable(true);
            etCan.setEnabled(true);
        } else {
            etCan.setFocusable(false);
            etCan.setEnabled(false);
        }
        // With a multiplier, the units label shows it, e.g. "x 2" with 0 decimals, since quantity
        // = units × multiplier.
        if (oArticulo.getMult() != 1) {
            lblUnd.setText("x " + fFormataVer(oArticulo.getMult(), piDeciCan));
        } else {
            lblUnd.setText("");
        }
        // Non-weighed articles always show the units field, open for typing.
        if (!plPeso) {
            etUnd.setVisibility(View.VISIBLE);
            etUnd.setEnabled(true);
            etUnd.setFocusableInTouchMode(true);
            etUnd.setFocusable(true);
            lblUnd.setVisibility(View.VISIBLE);
            lblNomUnd.setVisibility(View.VISIBLE);
            lblNomUnd.setText(NombreAgru(7));
        }
        // Grouping fields are shown as a nested chain: commercial when UndCom is non-zero,
        // logistic inside that when UndLog is non-zero, storage inside that when UndAlm is
        // non-zero, and bases inside that when LogBase is non-zero. Each is reset to "0" and its
        // label shows the factor to the next level down.
        if (oArticulo.getUndCom() != 0) {
            etCom.setVisibility(View.VISIBLE);
            etCom.setText("0");
            lblNomCom.setVisibility(View.VISIBLE);
            lblNomCom.setText(NombreAgru(6));

            // A weighed article that does not track units has no unit field below, so the
            // commercial factor label is hidden.
            if (plPeso && oArticulo.getGEsUnd().equals("0")) {
                lblCom.setVisibility(View.GONE);
            } else {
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
                    // With bases present the storage label switches from UndAlm to AlmBase,
                    // matching fxCan, which then converts storage to bases and bases to logistic
                    // units through LogBase.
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
        // The short unit label sits beside the quantity only when the size factor is 1; otherwise
        // fxCan writes the sized quantity there.
        fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
        if (pdTamC == 1) {
            lblCan.setVisibility(View.VISIBLE);
            lblCan.setText(fxLabCan(oArticulo.getMed(), true));
        } else {
            lblCan.setText("");
        }
        lblNomCan.setVisibility(View.VISIBLE);
        lblNomCan.setText(NombreAgru(8));
        // Visible levels take their name from NombreAgru, hidden ones a fixed default.
        if (lblNomAlm.getVisibility() == View.VISIBLE) {
            lblNomAlm.setText(NombreAgru(3));
        } else {
            lblNomAlm.setText("Und.Alm");
        }
        if (lblNomBas.getVisibility() == View.VISIBLE) {
            lblNomBas.setText(NombreAgru(4));
        } else {
            lblNomBas.setText("Und.Bas");
        }
        if (lblNomLog.getVisibility() == View.VISIBLE) {
            lblNomLog.setText(NombreAgru(5));
        } else {
            lblNomLog.setText("Und.Log");
        }
        if (lblNomCom.getVisibility() == View.VISIBLE) {
            lblNomCom.setText(NombreAgru(6));
        } else {
            lblNomCom.setText("Und.Com");
        }
        if (etUnd.getVisibility() == View.VISIBLE) {
            lblNomUnd.setVisibility(View.VISIBLE);
        }
        if (lblNomUnd.getVisibility() == View.VISIBLE) {
            lblNomUnd.setText(NombreAgru(7));
        } else {
            lblNomUnd.setText("Und.Csm");
        }
        if (plPeso) {
            if (lblNomUnd.getVisibility() == View.VISIBLE) {
                lblNomUnd.setText(NombreAgru(7));
            } else {
                lblNomUnd.setText("Unidades");
            }
        }
        // When units and quantity would both read "Unidades", the units label becomes "Cantidad"
        // so the two differ.
        if (lblNomUnd.getText().toString().equals("Unidades") &&
                lblNomCan.getText().toString().equals("Unidades")) {
            lblNomUnd.setText("Cantidad");
        }
    }

    // Recalculates the lower grouping levels from the highest one filled in;
    // llPinta tells whether the calculated values are written to the fields.
    private void fxCan(boolean llPinta) {
        // Each call first reopens Bas, Log, Com and Und (and Can for weighed articles), or with
        // fixed commercial units reopens Und and locks Com at 0, then locks whichever levels the
        // highest non-zero level fills, so the open fields always follow the current values.
        try {
            if (oArticulo.getTipArt().trim().equals("2")) {
                fxCanA("Can");
            }
            fxCanA("Bas");
            fxCanA("Log");
            if (!plUComFija) {
                fxCanA("Com");
                fxCanA("Und");
            } else {
                fxCanA("Und");
                fxCanI("Com");
                if (llPinta) {
                    etCom.setText("0");
                }
            }
            int liUnd = 0;
            float lfCan = 0;
            // From storage: without bases Log = UndAlm × Alm; with bases Bas = Alm × AlmBase and
            // Log = Bas × LogBase. Then Com = Log × UndLog, units = Com × UndCom, quantity = Mult
            // × units. Without bases, Alm 2, UndAlm 10, UndLog 4, UndCom 6 and Mult 1 give Log 20,
            // Com 80, units 480 and quantity 480.
            if (etAlm.getVisibility() == View.VISIBLE) {
                float lfAlm = 0;
                if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
                    lfAlm = StringTofloat(etAlm.getText().toString());
                }
                if (lfAlm != 0) {
                    float lfLog = oArticulo.getUndAlm() * lfAlm;
                    if (etBas.getVisibility() == View.VISIBLE) {
                        float lfBas = lfAlm * oArticulo.getAlmBase();
                        fxCanI("Bas");
                        if (llPinta) {
                            etBas.setText(fFormataVer(lfBas, 0));
                        }
                        lfLog = lfBas * oArticulo.getLogBase();
                    }
                    if (llPinta) {
                        etLog.setText(fFormataVer(lfLog, 0));
                    }
                    fxCanI("Log");
                    float lfCom = lfLog * oArticulo.getUndLog();
                    if (llPinta) {
                        etCom.setText(fFormataVer(lfCom, 0));
                    }
                    fxCanI("Com");
                    float lfCsm = lfCom * oArticulo.getUndCom();
                    // Weighed articles count whole units (Redondear to 0 decimals, 2.6 gives 3)
                    // and estimate the weight as units × approximate weight rounded to piDeciCan;
                    // when GEsUnd is not "1" neither field is touched.
                    if (plPeso) {
                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                            int liUnidades = (int) Redondear(lfCsm, 0);
                            if (llPinta) {
                                etUnd.setText(fFormataVer(liUnidades, 0));
                            }
                            if (oArticulo.getPesAprox() != 0) {
                                lfCan = MdShared.Redondea(liUnidades * oArticulo.getPesAprox(), piDeciCan);
                                if (llPinta) {
                                    etCan.setText(fFormataVer(lfCan, piDeciCan));
                                }
                            }
                        }
                    } else {
                        if (llPinta) {
                            etUnd.setText(fFormataVer(lfCsm, piDeciCan));
                        }
                        fxCanI("Und");
                        lfCan = oArticulo.getMult() * lfCsm;
                        if (llPinta) {
                            etCan.setText(fFormataVer(lfCan, piDeciCan));
                            // A typed-multiplier quantity is locked once it is derived from a
                            // non-zero level.
                            if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                fxCanI("Can");
                            }
                        }
                    }
                } else if (etBas.getVisibility() == View.VISIBLE) {
                    fxCanA("Bas");
                    float lfBas = 0;
                    if (MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
                        lfBas = StringTofloat(etBas.getText().toString());
                    }
                    if (lfBas == 0) {
                        fxCanA("Log");
                        float lfLog = 0;
                        if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                            lfLog = StringTofloat(etLog.getText().toString().trim());
                        }
                        if (lfLog == 0) {
                            if (!plUComFija) {
                                fxCanA("Com");
                            } else {
                                fxCanA("Und");
                                fxCanI("Com");
                            }
                            float lfCom = 0;
                            if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                                lfCom = StringTofloat(etCom.getText().toString().trim());
                            }
                            // With fixed commercial units a commercial value is ignored and the
                            // units field is read directly instead.
                            if (lfCom != 0 && !plUComFija) {
                                float lfCsm = lfCom * oArticulo.getUndCom();
                                if (plPeso) {
                                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                                        int liUnidades = (int) Redondear(lfCsm, 0);
                                        if (llPinta) {
                                            etUnd.setText(fFormataVer(liUnidades, 0));
                                        }
                                        if (oArticulo.getPesAprox() != 0) {
                                            lfCan = MdShared.Redondea(liUnidades * oArticulo.getPesAprox(), piDeciCan);
                                            if (llPinta) {
                                                etCan.setText(fFormataVer(lfCan, piDeciCan));
                                            }
                                        }
                                    }
                                } else {
                                    if (llPinta) {
                                        etUnd.setText(fFormataVer(lfCsm, piDeciCan));
                                    }
                                    fxCanI("Und");
                                    lfCan = oArticulo.getMult() * lfCsm;
                                    if (llPinta) {
                                        etCan.setText(fFormataVer(lfCan, piDeciCan));
                                        if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                            // With a typed-multiplier quantity, etCan stays open
                                            // while units are 0 so the quantity can be typed;
                                            // non-zero units derive it and lock it.
                                            if (lfCsm == 0) {
                                                fxCanA("Can");
                                            } else {
                                                fxCanI("Can");
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Weighed fallback: with no higher level set, the typed unit count
                                // times the approximate weight gives the quantity, e.g. 3 × 0.4 =
                                // 1.2.
                                if (plPeso) {
                                    if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0) {
                                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                                            liUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                        }
                                        lfCan = MdShared.Redondea(liUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (llPinta) {
                                            etCan.setText(fFormataVer(lfCan, piDeciCan));
                                        }
                                    }
                                } else {
                                    fxCanA("Und");
                                    float lfCsm = 0;
                                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                                        lfCsm = StringTofloat(etUnd.getText().toString().trim());
                                    }
                                    lfCan = oArticulo.getMult() * lfCsm;
                                    if (llPinta) {
                                        etCan.setText(fFormataVer(lfCan, piDeciCan));
                                        if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                            if (lfCsm == 0) {
                                                fxCanA("Can");
                                            } else {
                                                fxCanI("Can");
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            float lfCom = lfLog * oArticulo.getUndLog();
                            if (llPinta) {
                                etCom.setText(fFormataVer(lfCom, 0));
                            }
                            fxCanI("Com");
                            float lfCsm = lfCom * oArticulo.getUndCom();
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    int liUnidades = (int) Redondear(lfCsm, 0);
                                    if (llPinta) {
                                        etUnd.setText(fFormataVer(liUnidades, 0));
                                    }
                                    if (oArticulo.getPesAprox() != 0) {
                                        lfCan = MdShared.Redondea(liUnidades * oArticulo.getPesAprox(), piDeciCan);
                                        if (llPinta) {
                                            etCan.setText(fFormataVer(lfCan, piDeciCan));
                                        }
                                    }
                                }
                            } else {
                                if (llPinta) {
                                    etUnd.setText(fFormataVer(lfCsm, piDeciCan));
                                }
                                fxCanI("Und");
                                lfCan = oArticulo.getMult() * lfCsm;
                                if (llPinta) {
                                    etCan.setText(fFormataVer(lfCan, piDeciCan));
                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (lfCsm == 0) {
                                            fxCanA("Can");
                                        } else {
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Bases drive the cascade: Log = Bas × LogBase, then down through
                        // commercial and units as from storage.
                        float lfLog = lfBas * oArticulo.getLogBase();
                        if (llPinta) {
                            etLog.setText(fFormataVer(lfLog, 0));
                        }
                        fxCanI("Log");
                        float lfCom = lfLog * oArticulo.getUndLog();
                        if (llPinta) {
                            etCom.setText(fFormataVer(lfCom, 0));
                        }
                        fxCanI("Com");
                        float lfCsm = lfCom * oArticulo.getUndCom();
                        if (plPeso) {
                            if (oArticulo.getGEsUnd().trim().equals("1")) {
                                int liUnidades = (int) Redondear(lfCsm, 0);
                                if (llPinta) {
                                    etUnd.setText(fFormataVer(liUnidades, 0));
                                }
                                if (oArticulo.getPesAprox() != 0) {
                                    lfCan = MdShared.Redondea(liUnidades * oArticulo.getPesAprox(), piDeciCan);
                                    if (llPinta) {
                                        etCan.setText(fFormataVer(lfCan, piDeciCan));
                                    }
                                }
                            }
                        } else {
                            if (llPinta) {
                                etUnd.setText(fFormataVer(lfCsm, piDeciCan));
                            }
                            fxCanI("Und");
                            lfCan = oArticulo.getMult() * lfCsm;
                            if (llPinta) {
                                etCan.setText(fFormataVer(lfCan, piDeciCan));
                                if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                    if (lfCsm == 0) {
                                        fxCanA("Can");
                                    } else {
                                        fxCanI("Can");
                                    }
                                }
                            }
                        }
                    }
                } else {
                    fxCanA("Log");
                    float lfLog = 0;
                    if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                        lfLog = StringTofloat(etLog.getText().toString().trim());
                    }
                    if (lfLog == 0) {
                        if (!plUComFija) {
                            fxCanA("Com");
                        } else {
                            fxCanA("Und");
                            fxCanI("Com");
                        }
                        float lfCom = 0;
                        if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                            lfCom = StringTofloat(etCom.getText().toString().trim());
                        }
                        if (lfCom != 0 && !plUComFija) {
                            float lfCsm = lfCom * oArticulo.getUndCom();
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    int liUnidades = (int) Redondear(lfCsm, 0);
                                    if (llPinta) {
                                        etUnd.setText(fFormataVer(liUnidades, 0));
                                    }
                                    if (oArticulo.getPesAprox() != 0) {
                                        lfCan = MdShared.Redondea(liUnidades * oArticulo.getPesAprox(), piDeciCan);
                                        if (llPinta) {
                                            etCan.setText(fFormataVer(lfCan, piDeciCan));
                                        }
                                    }
                                }
                            } else {
                                if (llPinta) {
                                    etUnd.setText(fFormataVer(lfCsm, piDeciCan));
                                }
                                fxCanI("Und");
                                lfCan = oArticulo.getMult() * lfCsm;
                                if (llPinta) {
                                    etCan.setText(fFormataVer(lfCan, piDeciCan));
                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (lfCsm == 0) {
                                            fxCanA("Can");
                                        } else {
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        } else {
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0) {
                                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                                        liUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                    }
                                    lfCan = MdShared.Redondea(liUnd * oArticulo.getPesAprox(), piDeciCan);
                                    if (llPinta) {
                                        etCan.setText(fFormataVer(lfCan, piDeciCan));
                                    }
                                }
                            } else {
                                fxCanA("Und");
                                float lfCsm = 0;
                                if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                                    // Commas are swapped for dots before parsing here;
                                    // StringTofloat does the same swap itself.
                                    lfCsm = StringTofloat(etUnd.getText().toString().trim().replace(",", "."));
                                }
                                lfCan = oArticulo.getMult() * lfCsm;
                                if (llPinta) {
                                    etCan.setText(fFormataVer(lfCan, piDeciCan));
                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (lfCsm == 0) {
                                            fxCanA("Can");
                                        } else {
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        float lfCom = lfLog * oArticulo.getUndLog();
                        if (llPinta) {
                            etCom.setText(fFormataVer(lfCom, 0));
                        }
                        fxCanI("Com");
                        float lfCsm = lfCom * oArticulo.getUndCom();
                        if (plPeso) {
                            if (oArticulo.getGEsUnd().trim().equals("1")) {
                                int liUnidades = (int) Redondear(lfCsm, 0);
                                if (llPinta) {
                                    etUnd.setText(fFormataVer(liUnidades, 0));
                                }
                                if (oArticulo.getPesAprox() != 0) {
                                    lfCan = MdShared.Redondea(liUnidades * oArticulo.getPesAprox(), piDeciCan);
                                    if (llPinta) {
                                        etCan.setText(fFormataVer(lfCan, piDeciCan));
                                    }
                                }
                            }
                        } else {
                            if (llPinta) {
                                etUnd.setText(fFormataVer(lfCsm, piDeciCan));
                            }
                            fxCanI("Und");
                            lfCan = oArticulo.getMult() * lfCsm;
                            if (llPinta) {
                                etCan.setText(fFormataVer(lfCan, piDeciCan));
                                if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                    if (lfCsm == 0) {
                                        fxCanA("Can");
                                    } else {
                                        fxCanI("Can");
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (etLog.getVisibility() == View.VISIBLE) {
                float lfLog = 0;
                if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                    lfLog = StringTofloat(etLog.getText().toString().trim());
                }
                if (lfLog != 0) {
                    float lfCom = lfLog * oArticulo.getUndLog();
                    if (llPinta) {
                        etCom.setText(fFormataVer(lfCom, 0));
                    }
                    fxCanI("Com");
                    float lfCsm = lfCom * oArticulo.getUndCom();
                    if (plPeso) {
                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                            int liUnidades = (int) Redondear(lfCsm, 0);
                            if (llPinta) {
                                etUnd.setText(fFormataVer(liUnidades, 0));
                            }
                            if (oArticulo.getPesAprox() != 0) {
                                lfCan = MdShared.Redondea(liUnidades * oArticulo.getPesAprox(), piDeciCan);
                                if (llPinta) {
                                    etCan.setText(fFormataVer(lfCan, piDeciCan));
                                }
                            }
                        }
                    } else {
                        if (llPinta) {
                            etUnd.setText(fFormataVer(lfCsm, piDeciCan));
                        }
                        fxCanI("Und");
                        lfCan = lfCsm * oArticulo.getMult();
                        if (llPinta) {
                            etCan.setText(fFormataVer(lfCan, piDeciCan));
                            if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                fxCanI("Can");
                            }
                        }
                    }
                } else {
                    if (!plUComFija) {
                        fxCanA("Com");
                    } else {
                        fxCanA("Und");
                        fxCanI("Com");
                    }
                    float lfCom = 0;
                    if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                        lfCom = StringTofloat(etCom.getText().toString().trim());
                    }
                    if (lfCom != 0 && !plUComFija) {
                        float lfCsm = lfCom * oArticulo.getUndCom();
                        if (plPeso) {
                            if (oArticulo.getGEsUnd().trim().equals("1")) {
                                int liUnidades = (int) Redondear(lfCsm, 0);
                                if (llPinta) {
                                    etUnd.setText(fFormataVer(liUnidades, 0));
                                }
                                if (oArticulo.getPesAprox() != 0) {
                                    lfCan = MdShared.Redondea(liUnidades * oArticulo.getPesAprox(), piDeciCan);
                                    if (llPinta) {
                                        etCan.setText(fFormataVer(lfCan, piDeciCan));
                                    }
                                }
                            }
                        } else {
                            if (llPinta) {
                                etUnd.setText(fFormataVer(lfCsm, piDeciCan));
                            }
                            fxCanI("Und");
                            lfCan = oArticulo.getMult() * lfCsm;
                            if (llPinta) {
                                etCan.setText(fFormataVer(lfCan, piDeciCan));
                                if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                    if (lfCsm == 0) {
                                        fxCanA("Can");
                                    } else {
                                        fxCanI("Can");
                                    }
                                }
                            }
                        }
                    } else {
                        if (plPeso) {
                            if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0) {
                                if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                                    liUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                }
                                if (oArticulo.getPesAprox() != 0) {
                                    lfCan = MdShared.Redondea(liUnd * oArticulo.getPesAprox(), piDeciCan);
                                    if (llPinta) {
                                        etCan.setText(fFormataVer(lfCan, piDeciCan));
                                    }
                                }
                            }
                        } else {
                            fxCanA("Und");
                            float lfCsm = 0;
                            if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                                lfCsm = StringTofloat(etUnd.getText().toString().trim());
                            }
                            lfCan = oArticulo.getMult() * lfCsm;
                            if (llPinta) {
                                etCan.setText(fFormataVer(lfCan, piDeciCan));
                                if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                    if (lfCsm == 0) {
                                        fxCanA("Can");
                                    } else {
                                        fxCanI("Can");
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (etCom.getVisibility() != View.VISIBLE) {
                fxCanA("Und");
                float lfCsm = 0;
                if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan) && llPinta) {
                    lfCsm = StringTofloat(etUnd.getText().toString().trim());
                }
                lfCan = lfCsm * oArticulo.getMult();
                if (llPinta && !plPeso) {
                    etCan.setText(fFormataVer(lfCan, piDeciCan));
                }
            } else {
                float lfCom = 0;
                if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                    lfCom = StringTofloat(etCom.getText().toString().trim());
                }
                if (lfCom != 0) {
                    float lfCsm = lfCom * oArticulo.getUndCom();
                    if (plPeso) {
                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                            int liUnidades = (int) Redondear(lfCsm, 0);
                            if (llPinta) {
                                etUnd.setText(fFormataVer(liUnidades, 0));
                            }
                            if (oArticulo.getPesAprox() != 0) {
                                lfCan = MdShared.Redondea(liUnidades * oArticulo.getPesAprox(), piDeciCan);
                                if (llPinta) {
                                    etCan.setText(fFormataVer(lfCan, piDeciCan));
                                }
                            }
                        }
                    } else {
                        if (llPinta) {
                            etUnd.setText(fFormataVer(lfCsm, piDeciCan));
                        }
                        fxCanI("Und");
                        lfCan = lfCsm * oArticulo.getMult();
                        if (llPinta) {
                            etCan.setText(fFormataVer(lfCan, piDeciCan));
                            if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                fxCanI("Can");
                            }
                        }
                    }
                } else {
                    if (plPeso) {
                        if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0) {
                            if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                                liUnd = Integer.parseInt(etUnd.getText().toString().trim());
                            }
                            if (oArticulo.getPesAprox() != 0) {
                                lfCan = MdShared.Redondea(liUnd * oArticulo.getPesAprox(), piDeciCan);
                                if (llPinta) {
                                    etCan.setText(fFormataVer(lfCan, piDeciCan));
                                }
                            }
                        }
                    } else {
                        fxCanA("Und");
                        float lfCsm = 0;
                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                            lfCsm = StringTofloat(etUnd.getText().toString().trim());
                        }
                        lfCan = oArticulo.getMult() * lfCsm;
                        if (llPinta) {
                            etCan.setText(fFormataVer(lfCan, piDeciCan));
                            if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                if (lfCsm == 0) {
                                    fxCanA("Can");
                                } else {
                                    fxCanI("Can");
                                }
                            }
                        }
                    }
                }
            }
            // Shows the quantity in sized units when the size factor is not 1: quantity 24 with
            // pdTamC 0.25 and Med 1 shows 6 plus " Kgms", formatted with piDeciCan decimals.
            fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
            String lcTamC = "";
            if (pdTamC != 1 && lfCan != 0) {
                lcTamC = fFormataVer(lfCan * pdTamC, piDeciCan).trim() + " " +
                        fxLabCan(oArticulo.getMed().trim(), true);
            }
            lblCan.setText(lcTamC);
            fxDiCan();
            // Snapshots are refreshed after every recompute so the next Enter on an unchanged
            // field skips fxCan.
            pcYaAlm = etAlm.getText().toString();
            pcYaBas = etBas.getText().toString();
            pcYaLog = etLog.getText().toString();
            pcYaCom = etCom.getText().toString();
            pcYaUnd = etUnd.getText().toString();
        } catch (Exception ex) {
            // Any failure, such as a non-numeric text reaching Integer.parseInt, stops the cascade
            // where it is and is shown as a toast.
            Toast.makeText(getActivity(), "fxCan() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reopens the field named by lcCampo ("Bas", "Log", "Com", "Und" or "Can") for typing and
     * touch focus; any other name does nothing.
     */
    private void fxCanA(String lcCampo) {
        try {
            if (lcCampo.trim().equals("Bas")) {
                etBas.setFocusableInTouchMode(true);
                etBas.setFocusable(true);
                etBas.setEnabled(true);
            }
            if (lcCampo.trim().equals("Log")) {
                etLog.setEnabled(true);
                etLog.setFocusableInTouchMode(true);
                etLog.setFocusable(true);
            }
            if (lcCampo.trim().equals("Com")) {
                etCom.setFocusableInTouchMode(true);
                etCom.setFocusable(true);
                etCom.setEnabled(true);
            }
            if (lcCampo.trim().equals("Und")) {
                etUnd.setFocusableInTouchMode(true);
                etUnd.setFocusable(true);
                etUnd.setEnabled(true);
            }
            if (lcCampo.trim().equals("Can")) {
                etCan.setFocusableInTouchMode(true);
                etCan.setFocusable(true);
                etCan.setEnabled(true);
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Locks the named field; a field that is already disabled is left as it is.
     */
    private void fxCanI(String lcCampo) {
        try {
            if (lcCampo.trim().equals("Bas") && etBas.isEnabled()) {
                etBas.setEnabled(false);
                etBas.setFocusableInTouchMode(false);
                etBas.setFocusable(false);
            }
            if (lcCampo.trim().equals("Log") && etLog.isEnabled()) {
                etLog.setEnabled(false);
                etLog.setFocusableInTouchMode(false);
                etLog.setFocusable(false);
            }
            if (lcCampo.trim().equals("Com") && etCom.isEnabled()) {
                etCom.setEnabled(false);
                etCom.setFocusableInTouchMode(false);
                etCom.setFocusable(false);
            }
            if (lcCampo.trim().equals("Und") && etUnd.isEnabled()) {
                etUnd.setEnabled(false);
                etUnd.setFocusableInTouchMode(false);
                etUnd.setFocusable(false);
            }
            if (lcCampo.trim().equals("Can") && etCan.isEnabled()) {
                etCan.setEnabled(false);
                etCan.setFocusableInTouchMode(false);
                etCan.setFocusable(false);
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears the weighing: gross and reading go to 0 and tare and net are recomputed. For
     * lot-tracked lines it also calls gestorONE.Acerado() and empties the lot field before focus
     * returns to etCan.
     */
    private void ResetPESO() {
        etCanTot.setText(fFormataVer(0, piDeciCan));
        etCan.setText(fFormataVer(0, piDeciCan));
        fxTar(true);
        if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
            gestorONE.Acerado();
            etLote.setText("");
        }
        etCan.requestFocus();
    }

    /**
     * Display name for grouping level agr (3 storage, 4 bases, 5 logistic, 6 commercial, 7 units,
     * 8 quantity). For 3 to 7 the article's grouping code is used, or the general one when the
     * article's is 0; the name comes from Agrupaciones, the last matching row wins, and the
     * default stays when both codes are 0 or no row matches. Other values return an empty string.
     */
    private String NombreAgru(int agr) {
        String lcTextAlma = "";
        String lcTexto = "";
        if (agr == 3) {
            lcTextAlma = "Und.Alm";
            if (oArticulo.getAgAlm() != 0 || oGeneral.getAgAlm() != 0) {
                int liNumAlma = oArticulo.getAgAlm();
                if (liNumAlma == 0) liNumAlma = oGeneral.getAgAlm();
                Cursor mCur = db.rawQuery("SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " +
                        liNumAlma, null);
                if (mCur.moveToFirst()) {
                    do {
                        lcTextAlma = mCur.getString(0);
                    } while (mCur.moveToNext());
                }
                mCur.close();
            }
            lcTexto = lcTextAlma;
        }
        if (agr == 4) {
            lcTextAlma = "Und.Bas";
            if (oArticulo.getAgBas() != 0 || oGeneral.getAgBas() != 0) {
                int liNumBase = oArticulo.getAgBas();
                if (liNumBase == 0) liNumBase = oGeneral.getAgBas();
                Cursor mCur = db.rawQuery("SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " +
                        liNumBase, null);
                if (mCur.moveToFirst()) {
                    do {
                        lcTextAlma = mCur.getString(0);
                    } while (mCur.moveToNext());
                }
                mCur.close();
            }
            lcTexto = lcTextAlma;
        }
        if (agr == 5) {
            lcTextAlma = "Und.Log";
            if (oArticulo.getAgLog() != 0 || oGeneral.getAgLog() != 0) {
                int liNumLogi = oArticulo.getAgLog();
                if (liNumLogi == 0) liNumLogi = oGeneral.getAgLog();
                Cursor mCur = db.rawQuery("SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " +
                        liNumLogi, null);
                if (mCur.moveToFirst()) {
                    do {
                        lcTextAlma = mCur.getString(0);
                    } while (mCur.moveToNext());
                }
                mCur.close();
            }
            lcTexto = lcTextAlma;
        }
        if (agr == 6) {
            lcTextAlma = "Und.Com";
            if (oArticulo.getAgCom() != 0 || oGeneral.getAgCom() != 0) {
                int liNumComp = oArticulo.getAgCom();
                if (liNumComp == 0) liNumComp = oGeneral.getAgCom();
                Cursor mCur = db.rawQuery("SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " +
                        liNumComp, null);
                if (mCur.moveToFirst()) {
                    do {
                        lcTextAlma = mCur.getString(0);
                    } while (mCur.moveToNext());
                }
                mCur.close();
            }
            lcTexto = lcTextAlma;
        }
        if (agr == 7) {
            lcTextAlma = "Und.Csm";
            if (oArticulo.getAgCsm() != 0 || oGeneral.getAgCsm() != 0) {
                int liNumCons = oArticulo.getAgCsm();
                if (liNumCons == 0) liNumCons = oGeneral.getAgCsm();
                Cursor mCur = db.rawQuery("SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " +
                        liNumCons, null);
                if (mCur.moveToFirst()) {
                    do {
                        lcTextAlma = mCur.getString(0);
                    } while (mCur.moveToNext());
                }
                mCur.close();
            }
            lcTexto = lcTextAlma;
        }
        // Quantity is "Cantidad", or for weighed articles the long unit name.
        if (agr == 8) {
            lcTextAlma = "Cantidad";
            lcTexto = lcTextAlma;
            if (oArticulo.getTipArt().trim().equals("2")) {
                lcTextAlma = fxLabCan(oArticulo.getMed(), false);
                lcTexto = lcTextAlma;
            }
        }
        return lcTexto;
    }

    /**
     * Effective quantity of the line: for weighed articles the net when tare is visible, else the
     * gross total; otherwise etCan. Text that isNumerico rejects counts as 0.
     */
    private float fxDiCan() {
        float xNeto = 0;
        if (plPeso) {
            if (etTara.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etNeto.getText().toString().trim(), piDeciCan)) {
                    xNeto = StringTofloat(etNeto.getText().toString().trim());
                }
            } else {
                if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) {
                    xNeto = StringTofloat(etCanTot.getText().toString().trim());
                }
            }
        } else {
            if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                xNeto = StringTofloat(etCan.getText().toString().trim());
            }
        }
        return xNeto;
    }

    /**
     * pdTamU is SumTam, or 1 when not positive; the multiplier becomes 1 when 0 or weighed; pdTamC
     * = pdTamU / multiplier, or 1 when not positive. SumTam 0.5 with multiplier 2 gives 0.5 and
     * 0.25; weighed articles always get 1 and 1.
     */
    private void fxTamC(String pcTipo, float pdVal, float pdMulti, float pdCsm) {
        pdTamU = pdVal;
        if (pdTamU <= 0) pdTamU = 1;
        if (pdMulti == 0 || pcTipo.trim().equals("2")) {
            pdMulti = 1;
        }
        pdTamC = pdTamU / pdMulti;
        if (pdTamC <= 0) pdTamC = 1;
        if (pcTipo.trim().equals("2")) {
            pdTamU = 1;
            pdTamC = 1;
        }
    }

    /**
     * Maps the numeric Med code to a unit label, short or long. Codes without a case, and text
     * that is not numeric (taken as 0), give "Unds" in the short form and "Unidades" in the long
     * one; 1 gives "Kgms" in both, 2 gives "Ltrs" short and "Litrs" long.
     */
    private String fxLabCan(String lcMedi, boolean CORTO) {
        int liMedi = 0;
        if (MdShared.isNumerico(lcMedi, 0)) liMedi = Integer.parseInt(lcMedi.trim());
        String lcTexto = "Unds";
        if (CORTO) {
            switch (liMedi) {
                case 1:
                    lcTexto = "Kgms";
                    break;
                case 2:
                    lcTexto = "Ltrs";
                    break;
                case 3:
                    lcTexto = "Mtrs";
                    break;
                case 4:
                    lcTexto = "Mtrs2";
                    break;
                case 5:
                    lcTexto = "Mtrs3";
                    break;
                case 7:
                    lcTexto = "Docs";
                    break;
                case 8:
                    lcTexto = "U100g";
                    break;
                case 9:
                    lcTexto = "U100ml";
                    break;
                case 10:
                    lcTexto = "Lvds";
                    break;
                case 11:
                    lcTexto = "Tnms";
                    break;
            }
        } else {
            switch (liMedi) {
                case 1:
                    lcTexto = "Kgms";
                    break;
                case 2:
                    lcTexto = "Litrs";
                    break;
                case 3:
                    lcTexto = "Metrs";
                    break;
                case 4:
                    lcTexto = "Metrs2";
                    break;
                case 5:
                    lcTexto = "Metrs3";
                    break;
                case 7:
                    lcTexto = "Docenas";
                    break;
                case 8:
                    lcTexto = "Und.100g";
                    break;
                case 9:
                    lcTexto = "Und.100ml";
                    break;
                case 10:
                    lcTexto = "Lavados";
                    break;
                case 11:
                    lcTexto = "Toneladas";
                    break;
                default:
                    lcTexto = "Unidades";
                    break;
            }
        }
        lcTexto = lcTexto.trim();
        return lcTexto;
    }

    /**
     * False when the ninth character of pcUsuFUN is "1" or lot handling is off; otherwise false
     * only for a traceable article with no lot typed. pcUsuFUN needs at least nine characters;
     * true makes the field handlers validate straight after Enter or exit.
     */
    private boolean SiFinLinea() {
        boolean Final = true;

        if (pcUsuFUN.substring(8, 9).trim().equals("1") ||
                pcTipoTRZ.trim().equals("0")) {
            Final = false;
        } else {
            if (oArticulo.getTrz().trim().equals("1") &&
                    etLote.getText().toString().trim().equals("")) {
                Final = false;
            }
        }
        return Final;
    }

    /**
     * Rebuilds the screen from a saved line: fxAgru lays out and zeroes, PantaArticulo shows
     * header and stock, and fxCan(false) sets the locks before the saved values are written, so no
     * recompute overwrites them.
     */
    private void PintaModi() {
        fxAgru();
        PantaArticulo();
        fxCan(false);
        // Weighed lines restore logistic and commercial counts when those fields are visible, and
        // the unit count only when the line tracks units.
        if (oArticulo.getTipArt().trim().equals("2")) {
            if (etLog.getVisibility() == View.VISIBLE) {
                etLog.setText(fFormataVer(oReguLin.getdCANLog(), 0));
            }
            if (etCom.getVisibility() == View.VISIBLE) {
                etCom.setText(fFormataVer(oReguLin.getdCANCom(), 0));
            }
            if (oReguLin.getcSiUnid().trim().equals("1")) {
                etUnd.setText(fFormataVer(oReguLin.getdUnidades(), 0));
            }
            // For weighed articles, the saved quantity becomes the net, its tare comes back, the
            // gross total is their sum (the net alone when tare is hidden, as the save then takes
            // the gross), and the reading field starts at 0 for any further weighing.
            etNeto.setText(fFormataVer(oReguLin.getdCantidad(), piDeciCan));
            etTara.setText(fFormataVer(oReguLin.getdTara(), piDeciCan));
            etCanTot.setText(fFormataVer(oReguLin.getdCantidad() + (etTara.getVisibility() == View.GONE ? 0 : oReguLin.getdTara()), piDeciCan));
            etCan.setText(fFormataVer(0, piDeciCan));
        } else {
            etAlm.setText(fFormataVer(oReguLin.getdCANAlm(), 0));
            etBas.setText(fFormataVer(oReguLin.getdCANBas(), 0));
            etLog.setText(fFormataVer(oReguLin.getdCANLog(), 0));
            etCom.setText(fFormataVer(oReguLin.getdCANCom(), 0));
            etUnd.setText(fFormataVer(oReguLin.getdCANCsm(), piDeciCan));
            etCan.setText(fFormataVer(oReguLin.getdCantidad(), piDeciCan));
        }
        try {
            // Lot rows of the saved line (TraslinTRZ by piLinea) are copied into TmpONE after
            // gestorONE.Acerado(), each under gestorONE.siguienteID(); the first lot read becomes
            // etLote. The quantity goes through "%f" and a comma-to-dot swap so Double.valueOf
            // parses it in any locale, and units are cast to int.
            if (plLinTRZ) {
                gestorONE.Acerado();
                String lcLote = "";
                Cursor mCurLin = db.rawQuery("SELECT fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab, fdTrzlCan, fdTrzlUnd FROM TraslinTRZ WHERE TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%d", piLinea), null);
                if (mCurLin.moveToFirst()) {
                    do {
                        if (lcLote.trim().equals("")) lcLote = mCurLin.getString(0);
                        int liInd = gestorONE.siguienteID();
                        String lcInsert = "INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru) VALUES (" +
                                "?, ?, ?, '', ?, ?, ?, ?, ?, '', '', ?, ?, ?, 'U')";
                        db.execSQL(lcInsert, new Object[]{
                                liInd,
                                oArticulo.getCodigo(),
                                oArticulo.getPrese(),
                                MdShared.LoteBD(mCurLin.getString(0), 20),
                                mCurLin.getString(1),
                                mCurLin.getString(2),
                                mCurLin.getString(3),
                                mCurLin.getString(4),
                                Double.valueOf(String.format(Locale.getDefault(), "%f", mCurLin.getFloat(5)).replace(",", ".")),
                                (int) mCurLin.getFloat(6),
                                0});
                    } while (mCurLin.moveToNext());
                }
                mCurLin.close();
                etLote.setText(lcLote.trim());
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Heading shows the description and "(code/presentation) " plus summary, e.g. code "A12" with
     * presentation 5 gives "(A12/005) "; the image button appears when plHayImg is set. Stock and
     * counted totals follow.
     */
    private void PantaArticulo() {
        String lcCodigo = oArticulo.getCodigo();
        int liPrese = oArticulo.getPrese();
        String lcTipoArt = oArticulo.getTipArt();
        String lcArticulo = "(" + oArticulo.getCodigo().trim();
        lcArticulo = lcArticulo + "/" +
                String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
        lcArticulo = lcArticulo + ") ";
        lblDes.setText(pcDes);
        lblRes.setText(lcArticulo + pcResum);
        if (plHayImg) btnImg.setVisibility(View.VISIBLE);
        if ((!plYaGrabada || plSRCDLin) && oArticulo.getTipArt().trim().equals("4")) {
            if (!pcGenEnvases.trim().equals("0")) {

            }
        }

        ExiArticulo(lcCodigo, liPrese, lcTipoArt);
        YaCargado(lcCodigo, liPrese, lcTipoArt);
    }

    /**
     * Stock read with sign argument "0" and with "1" is added together. leeAlmacen leaves the
     * record in oAlmacen, so each read must be consumed before the next call.
     */
    private void ExiArticulo(String pcCod, int piPre, String pcTipo) {
        boolean leido;
        float lfCan = 0, lfUnd = 0, lfAgru = 0, lfResto = 0;

        leido = leeAlmacen(pcCod, piPre, "0");
        if (leido) {
            lfCan = oAlmacen.getdCan();
            lfUnd = oAlmacen.getdUnd();
        }
        leido = leeAlmacen(pcCod, piPre, "1");
        if (leido) {
            lfCan = lfCan + oAlmacen.getdCan();
            lfUnd = lfUnd + oAlmacen.getdUnd();
        }
        etCanExi.setText(fFormataVer(lfCan, piDeciCan));
        // Weighed articles show stock quantity and units; others split the quantity into groups
        // plus remainder.
        if (pcTipo.trim().equals("2")) {
            etRestoExi.setVisibility(View.GONE);
            etAgruExi.setText(fFormataVer(lfUnd, 0));
        } else {
            // The divisor grows with pcAgruDef: "0" multiplier, "1" × UndCom, "2" × UndLog, "3" ×
            // UndAlm. With multiplier 1 and UndCom 12 under "1", 30 splits into 2 groups and 6
            // left; -30 into -2 and -6, since the split runs on the absolute value. Other values
            // leave the divisor 0 and show 0 and 0.
            float lfMulti = 0;
            if (pcAgruDef.trim().equals("0")) lfMulti = oArticulo.getMult();
            if (pcAgruDef.trim().equals("1")) lfMulti = oArticulo.getMult() * oArticulo.getUndCom();
            if (pcAgruDef.trim().equals("2")) lfMulti = oArticulo.getMult() *
                    oArticulo.getUndCom() * oArticulo.getUndLog();
            if (pcAgruDef.trim().equals("3")) lfMulti = oArticulo.getMult() *
                    oArticulo.getUndCom() * oArticulo.getUndLog() * oArticulo.getUndAlm();
            lfAgru = 0;
            lfResto = 0;
            if (lfMulti != 0) {
                boolean Negativa = false;
                if (lfCan < 0) {
                    Negativa = true;
                    lfCan = 0 - lfCan;
                }
                lfAgru = lfCan / lfMulti;
                lfAgru = Trunca(0, lfAgru);
                lfResto = lfCan - (lfMulti * lfAgru);
                if (Negativa) {
                    lfResto = 0 - lfResto;
                    lfAgru = 0 - lfAgru;
                }
            }
            etAgruExi.setText(fFormataVer(lfAgru, 0));
            etRestoExi.setVisibility(View.VISIBLE);
            etRestoExi.setText(fFormataVer(lfResto, 0));
        }
    }

    /**
     * Shows the totals already counted for this article, split into groups and remainder exactly
     * as ExiArticulo does for stock; the whole section is hidden when both totals are 0.
     */
    private void YaCargado(String lcCodigo, int liPress, String lcTipo) {
        float lfSumCan = 0, lfSumUnd = 0, lfAgru = 0, lfResto = 0;
        lfSumCan = pdSumCan;
        lfSumUnd = pdSumUnd;
        if (lfSumCan == 0 && lfSumUnd == 0) {
            btnYa.setVisibility(View.GONE);
            etCanRR.setVisibility(View.GONE);
            etAgruRR.setVisibility(View.GONE);
            etRestoRR.setVisibility(View.GONE);
        } else {
            btnYa.setVisibility(View.VISIBLE);
            etCanRR.setVisibility(View.VISIBLE);
            etAgruRR.setVisibility(View.VISIBLE);
            etRestoRR.setVisibility(View.VISIBLE);
            etCanRR.setText(fFormataVer(lfSumCan, piDeciCan));
            if (lcTipo.trim().equals("2")) {
                etRestoRR.setVisibility(View.GONE);
                etAgruRR.setText(fFormataVer(lfSumUnd, 0));
            } else {
                float lfMulti = 0;
                if (pcAgruDef.trim().equals("0")) lfMulti = oArticulo.getMult();
                if (pcAgruDef.trim().equals("1")) lfMulti = oArticulo.getMult() *
                        oArticulo.getUndCom();
                if (pcAgruDef.trim().equals("2")) lfMulti = oArticulo.getMult() *
                        oArticulo.getUndCom() * oArticulo.getUndLog();
                if (pcAgruDef.trim().equals("3")) lfMulti = oArticulo.getMult() *
                        oArticulo.getUndCom() * oArticulo.getUndLog() * oArticulo.getUndAlm();
                lfAgru = 0;
                lfResto = 0;
                if (lfMulti != 0) {
                    boolean Negativa = false;
                    if (lfSumCan < 0) {
                        Negativa = true;
                        lfSumCan = 0 - lfSumCan;
                    }
                    lfAgru = lfSumCan / lfMulti;
                    lfAgru = Trunca(0, lfAgru);
                    lfResto = lfSumCan - (lfMulti * lfAgru);
                    if (Negativa) {
                        lfResto = 0 - lfResto;
                        lfAgru = 0 - lfAgru;
                    }
                }

                etAgruRR.setText(fFormataVer(lfAgru, 0));
                etRestoRR.setVisibility(View.VISIBLE);
                etRestoRR.setText(fFormataVer(lfResto, 0));
            }
        }
    }

    /**
     * Works out tare and net for the weight panel. Each level whose article container code is set
     * turns its count into containers, rounding up by the container capacity, and adds containers
     * × container tare; the weighing container then comes from fxEnvaPeso over what is left, and
     * net = gross − tare. Counts that fail isNumerico count as 0.
     */
    private void fxTar(boolean llAlta) {
        int liCOA, liCBA, liCLG, liCCM, liCCS;
        float lfEnvAlm, lfEnvBas, lfEnvLog, lfEnvCom, lfEnvCsm, lfResPes, lfEnvPes, lfTar = 0,
                lfNeto = 0;
        boolean llCargaBru;
        // Tare is typed by hand when its field is focusable and shown; container tare is then
        // added only when llAlta is set, as every call here passes.
        llCargaBru = (etTara.isFocusable() && etTara.getVisibility() != View.GONE);
        liCOA = 0;
        lfEnvAlm = 0;
        if (!oArticulo.getEAlm().trim().equals("")) {
            liCOA = 0;
            if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
                liCOA = Integer.parseInt(etAlm.getText().toString().trim());
            }
            // Containers round up: 7 storage units with capacity 3 need 3 containers (7 % 3 is not
            // 0, so 2 + 1); capacity 0 counts as 1.
            if (liCOA != 0) {
                float lfEquAlm = oArticulo.getCanEAlm();
                if (lfEquAlm == 0) lfEquAlm = 1;
                if (lfEquAlm != 1) {
                    if ((liCOA % lfEquAlm) == 0) {
                        liCOA = (int) (liCOA / lfEquAlm);
                    } else {
                        liCOA = (int) (liCOA / lfEquAlm) + 1;
                    }
                }
                if (liCOA != 0) {
                    if (!llCargaBru || llAlta) {
                        lfEnvAlm = oArticulo.getEnvAlmTar() * liCOA;
                        lfEnvAlm = MdShared.Redondea(lfEnvAlm, piDeciCan);
                        lfTar = lfTar + lfEnvAlm;
                    }
                } else {
                    // When no containers result, the tare is taken from the typed tare field
                    // instead, replacing what has been added so far.
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        lfTar = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        lfTar = 0;
                    }
                }
            }
        }
        liCOA = 0;
        liCBA = 0;
        if (!oArticulo.getEBas().trim().equals("")) {
            liCBA = 0;
            if (MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
                liCBA = Integer.parseInt(etBas.getText().toString().trim());
            }
            if (liCBA != 0) {
                float lfEquBas = oArticulo.getCanEBas();
                if (lfEquBas == 0) lfEquBas = 1;
                if (lfEquBas != 1) {
                    if ((liCBA % lfEquBas) == 0) {
                        liCOA = (int) (liCBA / lfEquBas);
                    } else {
                        liCOA = (int) (liCBA / lfEquBas) + 1;
                    }
                } else {
                    liCOA = liCBA;
                }
                if (liCOA != 0) {
                    if (!llCargaBru || llAlta) {
                        lfEnvBas = oArticulo.getEnvBasTar() * liCOA;
                        lfEnvBas = MdShared.Redondea(lfEnvBas, piDeciCan);
                        lfTar = lfTar + lfEnvBas;
                    }
                } else {
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        lfTar = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        lfTar = 0;
                    }
                }
            }
        }
        liCOA = 0;
        liCLG = 0;
        if (!oArticulo.getELog().trim().equals("")) {
            liCLG = 0;
            if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                liCLG = Integer.parseInt(etLog.getText().toString().trim());
            }
            if (liCLG != 0) {
                float lfEquLog = oArticulo.getCanELog();
                if (lfEquLog == 0) lfEquLog = 1;
                if (lfEquLog != 1) {
                    if ((liCLG % lfEquLog) == 0) {
                        liCOA = (int) (liCLG / lfEquLog);
                    } else {
                        liCOA = (int) (liCLG / lfEquLog) + 1;
                    }
                } else {
                    liCOA = liCLG;
                }
                if (liCOA != 0) {
                    if (!llCargaBru || llAlta) {
                        lfEnvLog = oArticulo.getEnvLogTar() * liCOA;
                        lfEnvLog = MdShared.Redondea(lfEnvLog, piDeciCan);
                        lfTar = lfTar + lfEnvLog;
                    }
                } else {
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        lfTar = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        lfTar = 0;
                    }
                }
            }
        }
        liCOA = 0;
        liCCM = 0;
        if (!oArticulo.getECom().trim().equals("")) {
            liCCM = 0;
            if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                liCCM = Integer.parseInt(etCom.getText().toString().trim());
            }
            if (liCCM != 0) {
                float lfEquCom = oArticulo.getCanECom();
                if (lfEquCom == 0) lfEquCom = 1;
                if (lfEquCom != 1) {
                    if ((liCCM % lfEquCom) == 0) {
                        liCOA = (int) (liCCM / lfEquCom);
                    } else {
                        liCOA = (int) (liCCM / lfEquCom) + 1;
                    }
                } else {
                    liCOA = liCCM;
                }
                if (liCOA != 0) {
                    if (!llCargaBru || llAlta) {
                        lfEnvCom = oArticulo.getEnvComTar() * liCOA;
                        lfEnvCom = MdShared.Redondea(lfEnvCom, piDeciCan);
                        lfTar = lfTar + lfEnvCom;
                    }
                } else {
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        lfTar = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        lfTar = 0;
                    }
                }
            }
        }
        liCOA = 0;
        liCCS = 0;
        if (!oArticulo.getECsm().trim().equals("")) {
            liCCS = 0;
            if (plPeso) {
                if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                    liCCS = Integer.parseInt(etUnd.getText().toString().trim());
                }
            } else {
                // Non-weighed units are truncated to whole units for the container count, 2.7
                // giving 2.
                if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                    liCCS = (int) StringTofloat(etUnd.getText().toString().trim());
                }
            }
            if (liCCS != 0) {
                float lfEquCsm = oArticulo.getCanECSm();
                if (lfEquCsm == 0) lfEquCsm = 1;
                if (lfEquCsm != 1) {
                    if ((liCCS % lfEquCsm) == 0) {
                        liCOA = (int) (liCCS / lfEquCsm);
                    } else {
                        liCOA = (int) (liCCS / lfEquCsm) + 1;
                    }
                } else {
                    liCOA = liCCS;
                }
                if (liCOA != 0) {
                    if (!llCargaBru || llAlta) {
                        lfEnvCsm = oArticulo.getEnvCsmTar() * liCOA;
                        lfEnvCsm = MdShared.Redondea(lfEnvCsm, piDeciCan);
                        lfTar = lfTar + lfEnvCsm;
                    }
                } else {
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        lfTar = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        lfTar = 0;
                    }
                }
            }
        }

        // The weighing container is sized against the gross minus the container tare so far;
        // piResultado is cleared first so a stale count cannot add tare.
        lfResPes = 0;
        if (!oArticulo.getEPes().trim().equals("")) {
            lfResPes = 0;
            if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) {
                lfResPes = StringTofloat(etCanTot.getText().toString().trim());
            }
            piResultado = 0;
            lfEnvPes = fxEnvaPeso("B", oArticulo.getEnvPesTar(), oArticulo.getCanEPes(),
                    lfResPes - lfTar, liCOA);
            if (piResultado != 0) {
                if (!llCargaBru || llAlta) {
                    lfTar = lfTar + lfEnvPes;
                } else {
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        lfTar = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        lfTar = 0;
                    }
                }
            }
        }
        if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) {
            lfResPes = StringTofloat(etCanTot.getText().toString().trim());
        } else {
            lfResPes = 0;
        }
        // Example: gross 10 with 7 commercial units, capacity 3 and container tare 0.2 gives 3
        // containers, tare 0.6 and net 9.4.
        lfNeto = lfResPes - lfTar;
        etTara.setText(fFormataVer(lfTar, piDeciCan));
        etNeto.setText(fFormataVer(lfNeto, piDeciCan));
    }

    /**
     * Mode "B": for a remainder of at least one container tare, counts containers until count ×
     * (tare + capacity) reaches the remainder; tare 0.5, capacity 5 and remainder 12 give 3
     * containers (5.5, 11, 16.5) and tare 1.5. A smaller positive remainder is itself the tare
     * with 1 container, and a remainder of 0 or less gives tare 0 and count 0. Mode "N" divides by
     * capacity rounding away from zero, 7 / 2 giving 4. The count lands in piResultado.
     */
    private float fxEnvaPeso(String Cual, float mfTaraEnvase, float mfCanEnvase, float lfRes,
                             int liResultado) {
        float lfTara = 0;
        if (Cual.trim().equals("B")) {
            liResultado = 0;
            if (lfRes > 0) {
                if (lfRes >= mfTaraEnvase) {
                    int i = 1;
                    float lfPorEnvase = mfTaraEnvase + mfCanEnvase;
                    float lfSource = lfPorEnvase;
                    while (lfPorEnvase > 0 && lfSource < lfRes) {
                        ++i;
                        lfSource = i * lfPorEnvase;
                    }
                    lfTara = mfTaraEnvase * i;
                    liResultado = i;
                } else {
                    lfTara = lfRes;
                    liResultado = 1;
                }
            } else {
                lfTara = 0;
            }
        }
        if (Cual.trim().equals("N")) {
            if (mfCanEnvase > 0) {
                float i = lfRes / mfCanEnvase;
                liResultado = (int) i;
                int i2 = liResultado;
                if (i != i2) {
                    if (i > i2) ++liResultado;
                    else --liResultado;
                }
                lfTara = mfTaraEnvase * liResultado;
            }
        }
        piResultado = liResultado;
        return lfTara;
    }

    /**
     * Returns "0" when the line can be saved, else an error code that ValidaLinea turns into a
     * message. Field checks run in order and each failure overwrites the code, so the last bad
     * field wins; the quantity checks below only run while the code is still "0".
     */
    private String CampoMal() {
        String lcTexto = "0";
        int liUnds = 0;
        float lfDiCan = 0;
        float lfCan = 0;
        if (!MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) lcTexto = "4";
        if (!MdShared.isNumerico(etBas.getText().toString().trim(), 0)) lcTexto = "5";
        if (!MdShared.isNumerico(etLog.getText().toString().trim(), 0)) lcTexto = "6";
        if (!MdShared.isNumerico(etCom.getText().toString().trim(), 0)) lcTexto = "7";
        if (plPeso) {
            if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                liUnds = StringToInteger(etUnd.getText().toString().trim());
            } else {
                lcTexto = "3";
            }
        } else {
            if (!MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                lcTexto = "3";
            }
        }
        if (!MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) lcTexto = "9";
        if (lcTexto.equals("0")) {
            if (plPeso) {
                if (oArticulo.getGEsUnd().trim().equals("1") &&
                        MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                    liUnds = StringToInteger(etUnd.getText().toString().trim());
                }
                // Weighed articles that track units and have a tolerance check the weight against
                // units × approximate weight ± tolerance percent: 10 units of 0.5 with tolerance 4
                // allows 4.8 to 5.2, and 5.5 asks whether to go on.
                if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getTol() != 0) {
                    lfDiCan = fxDiCan();
                    if (oArticulo.getPesAprox() != 0 && liUnds != 0 && lfDiCan != 0) {
                        float lfPeso = liUnds * oArticulo.getPesAprox();
                        float lfMax = lfPeso + (MdShared.Redondea(oArticulo.getTol() * lfPeso / 100, 2));
                        float lfMin = lfPeso - (MdShared.Redondea(oArticulo.getTol() * lfPeso / 100, 2));
                        if (lfDiCan > lfMax || lfDiCan < lfMin) {
                            AvisoYN("Cantidad fuera de tolerancia.Max." + fFormataVer(lfMax, 2),
                                    "(Min." + fFormataVer(lfMin, 2) + ")         ¿Desea continuar?",
                                    getActivity());

                            // AvisoYN blocks until answered: yes keeps "0", no returns "13", which
                            // ValidaLinea handles by refocusing without a message.
                            if (plResul) {
                                lcTexto = "0";
                            } else {
                                lcTexto = "13";
                            }
                        }
                    }
                }

            }
        }
        // The quantity must be within ±999999.99 ("9") and not zero ("9A"); for weighed articles
        // it is the effective net or gross from fxDiCan.
        if (lcTexto.equals("0")) {
            if (plPeso) {
                lfCan = fxDiCan();
                if (lfCan < -999999.99 || lfCan > 999999.99) {
                    lcTexto = "9";
                }
                if (lfCan == 0) {
                    lcTexto = "9A";
                }
            } else {
                if (!MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                    lcTexto = "9";
                } else {
                    lfCan = StringTofloat(etCan.getText().toString().trim());
                    if (lfCan < -999999.99 || lfCan > 999999.99) {
                        lcTexto = "9";
                    }
                    if (lfCan == 0) {
                        lcTexto = "9A";
                    }
                }
            }
        }
        // The concept check runs whatever the code so far, so a concept failure replaces an
        // earlier error with "22". The sign is read from column 2 of the concept row and must be
        // "E" or "S".
        pcSigno = "";
        piConcepto = 0;
        if (oCombo == null) {
            lcTexto = "22";
        } else {
            oCombo = (Combo) spConceptos.getSelectedItem();
            piConcepto = StringToInteger(oCombo.getCod());
            String lcSql = "SELECT * FROM ConceptosMov WHERE fiCovConcepto = " +
                    piConcepto;
            Cursor mCur = db.rawQuery(lcSql, null);
            if (mCur.moveToFirst()) {
                do {
                    pcSigno = mCur.getString(2);
                } while (mCur.moveToNext());
            }
            mCur.close();
            if (pcSigno.trim().equals("") || piConcepto == 0 ||
                    !(pcSigno.trim().equals("E") || pcSigno.trim().equals("S"))) {
                lcTexto = "22";
            }
        }
        // Traceable lines with no lot rows yet, a lot typed and not in edit mode get one TmpONE
        // row with the lot, quantity and units. The required-field mask comes from ArtiTRZ for the
        // article, falling back to the general one, and TesteaTRZ checks the rows against it.
        if (lcTexto.equals("0")) {
            if (!pcTipoTRZ.trim().equals("0") && oArticulo.getTrz().trim().equals("1")) {
                if (gestorONE.Vacio() && !etLote.getText().toString().trim().equals("") &&
                        !pcModi.trim().equals("1")) {
                    int liInd = gestorONE.siguienteID();
                    String lcInsert = "INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru) VALUES (" +
                            "?, ?, ?, '', ?, '', '', '', '', '', '', ?, ?, ?, 'U')";
                    db.execSQL(lcInsert, new Object[]{
                            liInd,
                            oArticulo.getCodigo(),
                            oArticulo.getPrese(),
                            MdShared.LoteBD(etLote.getText().toString(), 20),
                            Double.valueOf(String.format(Locale.getDefault(), "%f", lfCan).replace(",", ".")),
                            liUnds,
                            0});
                    oTmpONE = gestorONE.leeInd(liInd);
                }
                String lcTrzObli = oGeneral.getTrzObli();
                Cursor mCur = db.rawQuery("SELECT * FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = " +
                        oArticulo.getPrese(), new String[]{oArticulo.getCodigo()});
                if (mCur.moveToFirst()) {
                    do {
                        lcTrzObli = mCur.getString(3);
                    } while (mCur.moveToNext());
                }
                mCur.close();
                lcTexto = TesteaTRZ(lfCan, liUnds, lcTrzObli);
            }
        }

        return lcTexto;
    }

    /**
     * Sums quantity (column 11) over every TmpONE row and checks the mask: its first five
     * characters require columns 4 to 8 to be non-empty, reported as "16" to "20", the last
     * failing check winning. The mask needs at least five characters.
     */
    private String TesteaTRZ(float lfCan, int liUnds, String lcTrzObli) {
        String lcTexto = "0";
        int liRegistrosTrz = 0;
        float lfCanTot = 0;
        if (gestorONE.Vacio() && !etLote.getText().toString().trim().equals("") &&
                !pcModi.trim().equals("1")) {
            int liInd = gestorONE.siguienteID();
            String lcInsert = "INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru) VALUES (" +
                    "?, ?, ?, '', ?, '', '', '', '', '', '', ?, ?, ?, 'U')";
            db.execSQL(lcInsert, new Object[]{
                    liInd,
                    oArticulo.getCodigo(),
                    oArticulo.getPrese(),
                    MdShared.LoteBD(etLote.getText().toString(), 20),
                    Double.valueOf(String.format(Locale.getDefault(), "%f", lfCan).replace(",", ".")),
                    liUnds,
                    0});
            oTmpONE = gestorONE.leeInd(liInd);
        }
        Cursor mCur = db.rawQuery("SELECT * FROM TmpONE", null);
        if (mCur.moveToFirst()) {
            do {
                liRegistrosTrz++;
                float lfCant = mCur.getFloat(11);
                int liUni = mCur.getInt(12);
                lfCanTot = lfCanTot + lfCant;
                if (lcTrzObli.substring(0, 1).trim().equals("1")) {
                    if (mCur.getString(4).trim().equals("")) {
                        lcTexto = "16";
                    }
                }
                if (lcTrzObli.substring(1, 2).trim().equals("1")) {
                    if (mCur.getString(5).trim().equals("")) {
                        lcTexto = "17";
                    }
                }
                if (lcTrzObli.substring(2, 3).trim().equals("1")) {
                    if (mCur.getString(6).trim().equals("")) {
                        lcTexto = "18";
                    }
                }
                if (lcTrzObli.substring(3, 4).trim().equals("1")) {
                    if (mCur.getString(7).trim().equals("")) {
                        lcTexto = "19";
                    }
                }
                if (lcTrzObli.substring(4, 5).trim().equals("1")) {
                    if (mCur.getString(8).trim().equals("")) {
                        lcTexto = "20";
                    }
                }
            } while (mCur.moveToNext());
        }
        mCur.close();
        if (lcTexto.trim().equals("0")) {
            // A single lot row whose quantity differs is rewritten with the line's quantity and
            // units, so one lot always matches; with several rows, 3 + 2 against a line of 5.5
            // returns "21".
            if (liRegistrosTrz == 1) {
                if (lfCan != lfCanTot) {
                    oTmpONE = gestorONE.leeInd(1);
                    if (oTmpONE != null) {
                        gestorONE.RegrabaCAN(1, lfCan);
                        gestorONE.RegrabaUND(1, liUnds);
                        oTmpONE = gestorONE.leeInd(1);
                        lfCanTot = lfCan;
                    }
                }
            }
            if (lfCan != lfCanTot) {
                lcTexto = "21";
            }
        }
        return lcTexto;
    }

    /**
     * Entry point of validation, from the accept button, the field handlers and the lot dialog.
     */
    private void ValidaLinea() {
        // When the quantity was typed or etCan has the focus, fxCan(false) keeps it instead of
        // rewriting it from units; plNuevaCan is then cleared for the next attempt.
        if (piFoco != 8 && !plNuevaCan) {
            fxCan(true);
        } else {
            fxCan(false);
        }
        plNuevaCan = false;
        String lcError = CampoMal();
        // Each error shows a message and returns focus to the field to fix; codes "9", "9A" and
        // "13" call EnviaOjo to focus the first entry field instead.
        if (lcError.trim().equals("3")) {
            if (plPeso) {
                Aviso("Error unidades");
            } else {
                Aviso("Error unidades consumo");
            }
            etUnd.requestFocus();
        }
        if (lcError.trim().equals("4")) {
            Aviso("Error unidades almacenaje");
            etAlm.requestFocus();
        }
        if (lcError.trim().equals("5")) {
            Aviso("Error unidades bases/capas");
            etBas.requestFocus();
        }
        if (lcError.trim().equals("6")) {
            Aviso("Error unidades logísticas");
            etLog.requestFocus();
        }
        if (lcError.trim().equals("7")) {
            Aviso("Error unidades comerciales");
            etCom.requestFocus();
        }
        if (lcError.trim().equals("9")) {
            Aviso("Error cantidad");
            EnviaOjo();
        }
        if (lcError.trim().equals("9A")) {
            Aviso("Cantidad no puede ser cero");
            EnviaOjo();
        }
        if (lcError.trim().equals("12")) {
        }
        if (lcError.trim().equals("13")) {
            EnviaOjo();
        }
        if (lcError.trim().equals("14")) {
            Aviso("Linea negativa en devolución");
            etCan.requestFocus();
        }
        if (lcError.trim().equals("15")) {
            Aviso("Linea negativa no permitida");
            etCan.requestFocus();
        }
        if (lcError.trim().equals("16")) {
            Aviso("Falta lote de articulo");
            etCan.requestFocus();
        }
        if (lcError.trim().equals("17")) {
            Aviso("Falta fecha caducidad");
            etCan.requestFocus();
        }
        if (lcError.trim().equals("18")) {
            Aviso("Falta fecha consumo");
            etCan.requestFocus();
        }
        if (lcError.trim().equals("19")) {
            Aviso("Falta fecha Envasado");
            etCan.requestFocus();
        }
        if (lcError.trim().equals("20")) {
            Aviso("Falta fecha Fabricacion");
            etCan.requestFocus();
        }
        if (lcError.trim().equals("21")) {
            Aviso("Cantidad Trazabilidad no coincide");
            etCan.requestFocus();
        }
        if (lcError.trim().equals("22")) {
            Aviso("Error concepto de movimiento");
            etCan.requestFocus();
        }
        // Only a clean check moves on to building the line.
        if (lcError.trim().equals("0")) {
            ValidalineaI();
        }
    }

    /**
     * Runs ValidalineaII inside a try, so any parse or setter failure shows a toast and the dialog
     * stays open.
     */
    private void ValidalineaI() {
        try {
            if (plPeso) {
                if (etUnd.getVisibility() == View.VISIBLE &&
                        MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                    StringTofloat(etUnd.getText().toString().trim());
                }
            } else if (etUnd.getVisibility() == View.VISIBLE &&
                    MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                StringTofloat(etUnd.getText().toString().trim());
            }
            if (etAlm.getVisibility() == View.VISIBLE &&
                    MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
                StringTofloat(etAlm.getText().toString().trim());
            }
            if (etBas.getVisibility() == View.VISIBLE &&
                    MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
                StringTofloat(etBas.getText().toString().trim());
            }
            if (etLog.getVisibility() == View.VISIBLE &&
                    MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                StringTofloat(etLog.getText().toString().trim());
            }
            if (etCom.getVisibility() == View.VISIBLE &&
                    MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                StringTofloat(etCom.getText().toString().trim());
            }
            fxDiCan();
            ValidalineaII();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads every visible field into numbers, fills oReguLin and hands it to mListener, then
     * closes the dialog. Hidden or non-numeric fields count as 0.
     */
    private void ValidalineaII() {
        try {
            int liUnidades = 0;
            float lfCsm = 0, lfAlm = 0, lfBas = 0, lfLog = 0, lfCom = 0, lfCan = 0, lfTara = 0;
            if (plPeso) {
                if (etUnd.getVisibility() == View.VISIBLE &&
                        MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                    liUnidades = Integer.parseInt(etUnd.getText().toString().trim());
                }
            } else if (etUnd.getVisibility() == View.VISIBLE &&
                    MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                lfCsm = StringTofloat(etUnd.getText().toString().trim());
            }
            if (etAlm.getVisibility() == View.VISIBLE &&
                    MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
                lfAlm = StringTofloat(etAlm.getText().toString().trim());
            }
            if (etBas.getVisibility() == View.VISIBLE &&
                    MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
                lfBas = StringTofloat(etBas.getText().toString().trim());
            }
            if (etLog.getVisibility() == View.VISIBLE &&
                    MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                lfLog = StringTofloat(etLog.getText().toString().trim());
            }
            if (etCom.getVisibility() == View.VISIBLE &&
                    MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                lfCom = StringTofloat(etCom.getText().toString().trim());
            }
            // Weighed quantity is the gross total when tare is hidden, else the net with its tare
            // saved alongside.
            if (plPeso) {
                if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                    lfCan = StringTofloat(etCan.getText().toString().trim());
                }
                if (etTara.getVisibility() == View.GONE) {
                    if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) {
                        lfCan = StringTofloat(etCanTot.getText().toString().trim());
                    }
                } else {
                    if (MdShared.isNumerico(etNeto.getText().toString().trim(), piDeciCan)) {
                        lfCan = StringTofloat(etNeto.getText().toString().trim());
                    }
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), piDeciCan)) {
                        lfTara = StringTofloat(etTara.getText().toString().trim());
                    }
                }
            } else {
                if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                    lfCan = StringTofloat(etCan.getText().toString().trim());
                }
            }
            if (!oGeneral.getEnvases().trim().equals("0")) {
                pcParTrasEnv.trim().equals("0");
            }
            float lfEquAlm = oArticulo.getCanEAlm();
            float lfEquBas = oArticulo.getCanEBas();
            float lfEquLog = oArticulo.getCanELog();
            float lfEquCom = oArticulo.getCanECom();
            float lfEquCsm = oArticulo.getCanECSm();
            float lfEquPes = oArticulo.getCanEPes();
            // Container capacities of 0 or less are saved as 1.
            if (lfEquAlm <= 0.0) lfEquAlm = 1;
            if (lfEquBas <= 0.0) lfEquBas = 1;
            if (lfEquLog <= 0.0) lfEquLog = 1;
            if (lfEquCom <= 0.0) lfEquCom = 1;
            if (lfEquCsm <= 0.0) lfEquCsm = 1;
            if (lfEquPes <= 0.0) lfEquPes = 1;
            // A new line gets the full article data; the name is the short one when pcUsuNomArt is
            // "1" and not blank, else the long description.
            if (!plYaGrabada) {
                String lcNombre = pcUsuNomArt.trim().equals("1") ? oArticulo.getRes() : oArticulo.getDes();
                if (lcNombre.trim().equals("")) {
                    lcNombre = oArticulo.getDes();
                }
                // Med that isNumerico rejects is saved as measure 6.
                int liMedida = 6;
                if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)) {
                    liMedida = Integer.parseInt(oArticulo.getMed().trim());
                }
                fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
                oReguLin.setiNum(0);
                oReguLin.setcArti(oArticulo.getCodigo());
                oReguLin.setiPress(oArticulo.getPrese());
                oReguLin.setcSiUnid(oArticulo.getGEsUnd());
                oReguLin.setdUndCan(oArticulo.getPesAprox());
                oReguLin.setdUndTol(oArticulo.getTol());
                oReguLin.setiMedida(liMedida);
                oReguLin.setdTamU(pdTamU);
                oReguLin.setdTamC(pdTamC);
                oReguLin.setdMulti(oArticulo.getMult());
                oReguLin.setdUCom(oArticulo.getUndCom());
                oReguLin.setdULog(oArticulo.getUndLog());
                oReguLin.setdULoB(oArticulo.getLogBase());
                oReguLin.setdCalB(oArticulo.getAlmBase());
                oReguLin.setdUAlm(oArticulo.getUndAlm());
                oReguLin.setdUnidades(liUnidades);
                oReguLin.setdCANAlm(lfAlm);
                oReguLin.setdCANBas(lfBas);
                oReguLin.setdCANLog(lfLog);
                oReguLin.setdCANCom(lfCom);
                oReguLin.setdCANCsm(lfCsm);
                oReguLin.setdCantidad(lfCan);
                oReguLin.setdTara(lfTara);
                oReguLin.setcSiEnv("0");
                oReguLin.setcEnvAlmCod(oArticulo.getEAlm());
                oReguLin.setiEnvAlmPrs(oArticulo.getPreEAlm());
                oReguLin.setdEnvAlmCan(lfEquAlm);
                oReguLin.setcEnvBasCod(oArticulo.getEBas());
                oReguLin.setiEnvBasPrs(oArticulo.getPreEBas());
                oReguLin.setdEnvBasCan(lfEquBas);
                oReguLin.setcEnvLogCod(oArticulo.getELog());
                oReguLin.setiEnvLogPrs(oArticulo.getPreELog());
                oReguLin.setdEnvLogCan(lfEquLog);
                oReguLin.setcEnvComCod(oArticulo.getECom());
                oReguLin.setiEnvComPrs(oArticulo.getPreECom());
                oReguLin.setdEnvComCan(lfEquCom);
                oReguLin.setcEnvCsmCod(oArticulo.getECsm());
                oReguLin.setiEnvCsmPrs(oArticulo.getPreECsm());
                oReguLin.setdEnvCsmCan(lfEquCsm);
                oReguLin.setcEnvPesCod(oArticulo.getEPes());
                oReguLin.setiEnvPesPrs(oArticulo.getPreEPes());
                oReguLin.setdEnvPesCan(lfEquPes);
                oReguLin.setcTipoArt(oArticulo.getTipArt());
                oReguLin.setiConcepto(piConcepto);
                oReguLin.setcSigno(pcSigno);
                // "Grabar" asks the listener to add the line; the dialog closes right after either
                // call.
                mListener.setOnSubmitListener("Grabar", oReguLin);
            } else {
                // A line already saved only gets quantities, containers and concept refreshed,
                // then "ReGrabar".
                fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
                oReguLin.setdUnidades(liUnidades);
                oReguLin.setdCANAlm(lfAlm);
                oReguLin.setdCANBas(lfBas);
                oReguLin.setdCANLog(lfLog);
                oReguLin.setdCANCom(lfCom);
                oReguLin.setdCANCsm(lfCsm);
                oReguLin.setdCantidad(lfCan);
                oReguLin.setdTara(lfTara);
                oReguLin.setcSiEnv("0");
                oReguLin.setcEnvAlmCod(oArticulo.getEAlm());
                oReguLin.setiEnvAlmPrs(oArticulo.getPreEAlm());
                oReguLin.setdEnvAlmCan(lfEquAlm);
                oReguLin.setcEnvBasCod(oArticulo.getEBas());
                oReguLin.setiEnvBasPrs(oArticulo.getPreEBas());
                oReguLin.setdEnvBasCan(lfEquBas);
                oReguLin.setcEnvLogCod(oArticulo.getELog());
                oReguLin.setiEnvLogPrs(oArticulo.getPreELog());
                oReguLin.setdEnvLogCan(lfEquLog);
                oReguLin.setcEnvComCod(oArticulo.getECom());
                oReguLin.setiEnvComPrs(oArticulo.getPreECom());
                oReguLin.setdEnvComCan(lfEquCom);
                oReguLin.setcEnvCsmCod(oArticulo.getECsm());
                oReguLin.setiEnvCsmPrs(oArticulo.getPreECsm());
                oReguLin.setdEnvCsmCan(lfEquCsm);
                oReguLin.setcEnvPesCod(oArticulo.getEPes());
                oReguLin.setiEnvPesPrs(oArticulo.getPreEPes());
                oReguLin.setdEnvPesCan(lfEquPes);
                oReguLin.setiConcepto(piConcepto);
                oReguLin.setcSigno(pcSigno);
                mListener.setOnSubmitListener("ReGrabar", oReguLin);
            }
            dismiss();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * DialogoTRZ result. "Cancelar" puts back the lot from the last TmpONE row (column 4) and
     * focuses the first field; "Completado" validates the line; "Grabar" and any other value only
     * close the sub-dialog, which happens in every case.
     */
    public void setOnSubmitListener(String value, TmpONE pTmpONE) {
        if (!value.trim().equals("Grabar")) {
            if (value.trim().equals("Cancelar")) {
                String lcLote = "";
                Cursor mCur = db.rawQuery("SELECT * FROM TmpONE", null);
                if (mCur.moveToFirst()) {
                    do {
                        lcLote = mCur.getString(4);
                    } while (mCur.moveToNext());
                }
                mCur.close();
                etLote.setText(lcLote);
                piFoco = 33;
                EnviaFocoNext();
            } else if (value.trim().equals("Completado")) {
                ValidaLinea();
            }
        }
        TRZDialogo.dismiss();
    }

    /**
     * Opens the lot dialog with the effective quantity from fxDiCan, the typed unit count when the
     * article tracks units, the general lot settings and any lot record already passed in; it is
     * not cancelable, so it ends through the callback above.
     */
    private void DialogoTRZ() {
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
        TRZDialogo.pdCANTOT = fxDiCan();
        if (oArticulo.getGEsUnd().trim().equals("1") &&
                MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
            TRZDialogo.pdUNDTOT = StringTofloat(etUnd.getText().toString().trim());
        }
        TRZDialogo.pcUsuVAR = pcUsuVAR;
        TRZDialogo.show(getFragmentManager(), "");
    }

    /**
     * Places the first focus. Weighed barcode lines prefill etCan from the lot record when its
     * quantity is non-zero. Other barcode lines put 1 in the unit, commercial, logistic or storage
     * field for pcAgruBarras "U", "C", "B" or "A" when that field is visible, recompute and focus
     * it. Otherwise the first visible, enabled field from storage to quantity gets the focus.
     */
    private void EnviaOjo() {
        boolean llPrimera = false;
        if (oArticulo.getTipArt().trim().equals("2")) {
            if (plBarras) {
                if (oTmpONE != null) {
                    if (oTmpONE.getCan() != 0)
                        etCan.setText(fFormataVer(oTmpONE.getCan(), piDeciCan));
                }
                etCan.requestFocus();
                llPrimera = true;
            }
        } else {
            if (plBarras) {
                int liPosFoco = 0;
                if (pcAgruBarras.trim().equals("U") && etUnd.getVisibility() == View.VISIBLE) {
                    etUnd.setText(fFormataVer(1, piDeciCan));
                    liPosFoco = 1;
                }
                if (pcAgruBarras.trim().equals("C") && etCom.getVisibility() == View.VISIBLE) {
                    etCom.setText(fFormataVer(1, 0));
                    liPosFoco = 2;
                }
                if (pcAgruBarras.trim().equals("B") && etLog.getVisibility() == View.VISIBLE) {
                    etLog.setText(fFormataVer(1, 0));
                    liPosFoco = 3;
                }
                if (pcAgruBarras.trim().equals("A") && etAlm.getVisibility() == View.VISIBLE) {
                    etAlm.setText(fFormataVer(1, 0));
                    liPosFoco = 4;
                }
                fxCan(true);
                if (liPosFoco != 0) {
                    if (liPosFoco == 1) {
                        etUnd.requestFocus();
                    }
                    if (liPosFoco == 2) {
                        etCom.requestFocus();
                    }
                    if (liPosFoco == 3) {
                        etLog.requestFocus();
                    }
                    if (liPosFoco == 4) {
                        etAlm.requestFocus();
                    }
                    llPrimera = true;
                }
            }
        }

        if (!llPrimera) {
            if (etAlm.getVisibility() == View.VISIBLE && etAlm.isEnabled()) {
                etAlm.requestFocus();
            } else if (etBas.getVisibility() == View.VISIBLE && etBas.isEnabled()) {
                etBas.requestFocus();
            } else if (etLog.getVisibility() == View.VISIBLE && etLog.isEnabled()) {
                etLog.requestFocus();
            } else if (etCom.getVisibility() == View.VISIBLE && etCom.isEnabled()) {
                etCom.requestFocus();
            } else if (etUnd.getVisibility() == View.VISIBLE && etUnd.isEnabled()) {
                etUnd.requestFocus();
            } else {
                if (etCan.getVisibility() == View.VISIBLE && etCan.isEnabled()) {
                    etCan.requestFocus();
                }
            }
        }
    }

    /**
     * Moves focus to the next visible, enabled field after piFoco, wrapping 10 back to 3, and
     * records the new position. From 5 with commercial hidden and units open, 6 matches nothing
     * and 7 focuses units.
     */
    private void EnviaFocoNext() {
        boolean Primera = false;
        plDedo = false;
        int liFoco = piFoco;
        while (liFoco > 2 && !Primera) {
            ++liFoco;
            if (liFoco > 10) {
                liFoco = 3;
            }
            if (etAlm.getVisibility() == View.VISIBLE && etAlm.isEnabled() && liFoco == 3) {
                piFoco = 3;
                etAlm.requestFocus();
                Primera = true;
            } else if (etBas.getVisibility() == View.VISIBLE && etBas.isEnabled() && liFoco == 4) {
                piFoco = 4;
                etBas.requestFocus();
                Primera = true;
            } else if (etLog.getVisibility() == View.VISIBLE && etLog.isEnabled() && liFoco == 5) {
                piFoco = 5;
                etLog.requestFocus();
                Primera = true;
            } else if (etCom.getVisibility() == View.VISIBLE && etCom.isEnabled() && liFoco == 6) {
                piFoco = 6;
                etCom.requestFocus();
                Primera = true;
            } else if (etUnd.getVisibility() == View.VISIBLE && etUnd.isEnabled() && liFoco == 7) {
                piFoco = 7;
                etUnd.requestFocus();
                Primera = true;
            } else {
                // Quantity and lot are tested separately, so each matches only its own position.
                if (etCan.getVisibility() == View.VISIBLE && etCan.isEnabled() && liFoco == 8) {
                    piFoco = 8;
                    etCan.requestFocus();
                    Primera = true;
                }
                if (etLote.getVisibility() == View.VISIBLE && etLote.isEnabled() && liFoco == 9) {
                    piFoco = 9;
                    etLote.requestFocus();
                    Primera = true;
                }
            }
        }
        // When piFoco is 2 or less the loop does not run and the focus goes to etCan.
        if (!Primera) {
            etCan.requestFocus();
        }
    }

    /**
     * Returns focus to the field at piFoco after a message is closed; positions 9 and above, and
     * unknown ones, go to etCan.
     */
    private void PonerFoco() {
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
            default:
                etCan.requestFocus();
                break;
        }
    }

    /**
     * Stores the read in oAlmacen and reports whether a record came back; a read error shows a
     * toast and counts as not found.
     */
    private boolean leeAlmacen(String pcCodigo, int liPrese, String lcSigno) {
        try {
            oAlmacen = gestorALMA.leeAlmacen(pcCodigo, liPrese, lcSigno);
            if (oAlmacen == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * pcDos "1" gives the top layout the gradient background.
     */
    private void PintaDOS() {
        if (pcDos.trim().equals("1")) {
            Resources res = getResources();
            lyIni.setBackground(res.getDrawable(R.drawable.degradado));
        }
    }

    /**
     * Modal message with one button; closing it calls PonerFoco so focus returns to the field at
     * piFoco.
     */
    public void Aviso(String cMens) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Ejemplo)");
        builder.setMessage(cMens);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                        PonerFoco();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Yes/No question that blocks its caller and returns the answer. A Handler on the current
     * thread's looper throws in handleMessage; each button stores plResul and posts a message, the
     * nested Looper.loop() dispatches it, and the throw unwinds out of the loop into the catch, so
     * execution resumes here. Other UI events keep running while it waits.
     */
    public boolean AvisoYN(String Link, String Message, Context Context) {
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                throw new RuntimeException();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(Context);
        builder.setTitle(Link);
        builder.setMessage(Message);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        builder.show();
        try {
            Looper.loop();
        } catch (RuntimeException E) {
        }
        return plResul;
    }

    /**
     * Formats with 0 to 6 decimals, no grouping, in the default locale; other decimal counts give
     * 0 decimals. DecimalFormat rounds half-even, so 12.5 with 0 decimals shows "12" and 13.5
     * shows "14".
     */
    private static String fFormataVer(float vlr, int decimales) {
        DecimalFormat df = null;
        String s = null;
        switch (decimales) {
            case 0:
                df = new DecimalFormat("#####0");
                s = df.format(vlr);
                break;
            case 1:
                df = new DecimalFormat("#####0.0");
                s = df.format(vlr);
                break;
            case 2:
                df = new DecimalFormat("#####0.00");
                s = df.format(vlr);
                break;
            case 3:
                df = new DecimalFormat("#####0.000");
                s = df.format(vlr);
                break;
            case 4:
                df = new DecimalFormat("#####0.0000");
                s = df.format(vlr);
                break;
            case 5:
                df = new DecimalFormat("#####0.00000");
                s = df.format(vlr);
                break;
            case 6:
                df = new DecimalFormat("#####0.000000");
                s = df.format(vlr);
                break;
            default:
                df = new DecimalFormat("#####0");
                s = df.format(vlr);
                break;
        }
        return s;
    }

    /**
     * With decimales 0, as every call here passes, it returns Math.round of the value: 2.5 gives 3
     * and -2.5 gives -2.
     */
    private static float Redondear(float numero, int decimales) {
        int liFactor = (int) Math.pow(10.0, decimales);
        return Math.round(numero * liFactor) / liFactor;
    }

    /**
     * Trims, turns commas into dots and parses, so "3,5" gives 3.5; unparseable text gives 0.
     */
    private float StringTofloat(String pc) {
        float lfcan = 0;
        try {
            pc = pc.trim();
            pc = pc.replace(",", ".");
            lfcan = Float.parseFloat(pc);
            return lfcan;
        } catch (NumberFormatException nfe) {
            return lfcan;
        }
    }

    /**
     * The same comma swap means "12" gives 12 but "3,5" becomes "3.5", which Integer.parseInt
     * rejects, giving 0.
     */
    private int StringToInteger(String pc) {
        int liCan = 0;
        try {
            pc = pc.trim();
            pc = pc.replace(",", ".");
            liCan = Integer.parseInt(pc);
            return liCan;
        } catch (NumberFormatException nfe) {
            return liCan;
        }
    }

    /**
     * Counts the rows the query returns, or -1 if reading the cursor throws.
     */
    public int ExecuteScalar(String vcSelect) {
        int NReg = 0;
        Cursor mCur = db.rawQuery(vcSelect, null);
        try {
            if (mCur.moveToFirst()) {
                do {
                    NReg = NReg + 1;
                } while (mCur.moveToNext());
            }
            mCur.close();
        } catch (Exception e) {
            mCur.close();
            NReg = -1;
        }
        return NReg;

    }

    /**
     * Current time as HH:mm:ss in the default time zone.
     */
    public static String getHoraActual() {
        Date dateNow = new Date();
        SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm:ss");
        return formatoHora.format(dateNow);
    }

    /**
     * Cuts a value toward zero to d decimals: d 0 gives the integer part (2.9 gives 2, -2.9 gives
     * -2), d 2 turns 3.14159 into 3.14.
     */
    public float Trunca(int d, float number) {
        float x = 1;
        for (int i = 0; i < d; i++)
            x *= 10;
        if (d == 0) {
            x = number;
            return (int) x;
        } else x = ((int) (number * x)) / x;
        return x;
    }

    /**
     * Receives "Cancelar" from the cancel button, and "Grabar" or "ReGrabar" with the filled line
     * from ValidalineaII.
     */
    public interface onSubmitListener {
        public void setOnSubmitListener(String value, ReguLin oReguLin);
    }
}
