/*
 * Shows the closing dialog for a sales document: it lists the total, collects PAGADO, EFECTIVO, an
 * optional payment breakdown and, for provider notes, albarán, pedido and date fields, and reports
 * the outcome through onSubmitListener. onCreateDialog finds the views, reads shared preferences,
 * wires the listeners and calls PantallaINI to fill the screen from the public fields the caller
 * set. On confirmation, YesFinal runs TestPagado, TestDesglosePag, TestEfectivo, TestNumPedido and
 * TestFecPedido in order before sending "SI" with the validated amounts. Side screens (FrmLinOfe,
 * FrmLinTramo, FrmCompletaProm, FrmVPDtoMercan, FrmDesglosePago) are started for a result, and
 * onActivityResult either cancels, finishes or stores the breakdown. AvisoYN and AvisoVOLVER block
 * the caller by running a nested Looper until a button is pressed.
 */
package quaritix.uti;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import quaritix.app.FrmCompletaProm;
import quaritix.app.FrmDesglosePago;
import quaritix.app.FrmLinOfe;
import quaritix.app.FrmLinTramo;
import quaritix.app.FrmVPDtoMercan;
import quaritix.app.R;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

/**
 * The caller must set the public fields, mListener included, before the dialog is created, because
 * onCreateDialog and PantallaINI call trim, equals and substring on pcDocDoc, pcEstado,
 * pcShPedido, pcGenPlus, pcGenVarios and others with no null check.
 */
public class FinDialogoFragment extends DialogFragment
{
    /**
     * Receives every outcome of the dialog; it is called without a null check, so it must be
     * assigned before any button can be pressed.
     */
    public onSubmitListener mListener;
    /**
     * Accion is "SI" with the validated amounts and fields, "NO" with zeros and "0" flags, or
     * "Cancelar" with every value zero or empty.
     */
    public interface onSubmitListener{
        void setOnFINSubmitListener(String Accion, float pdPagado, float pdEfectivo, String albaran, String pedido,
                                    String cash, String pcEntregado, String pcEstado, String pcFecha,
                                    float pdAppsMovil, float pdTarjeta, float pdTalon, float pdPagare, float pdTransferencia,
                                    float pdPicos, float pdOtros, String pcPagareNUM, String pcPagareVto);
    }

    public int piDE;
    public String pcCliente, pcEstado, pcProvNota, pcTipoTRZ, pcDocDoc, pcYaCash, pcYaServido;
    public String  pcNESiAlba, pcNESiPedi, pcNESiFec, pcPediNE, pcFecNE, pcAlbaNE, pcPediObli, pcFecObli;
    public String  pcParAgeServido;
    public boolean plRegalo;

    public String pcShPedido, pcShSerie;
    public int piShEjercicio, piShCentro;
    public String pcShEmisor;
    public float pdShNumero;
    public String pcTipoDocu;
    private String pcEmisor, pcEmpresa, pcLicencia, pcDelegacion;
    public String pcDos, pcNomSerie, pcGenCash, pcGenPlus, pcGenVarios, pcMasPagado;

    private Button btnDesglose, btnYES, btnNO, btnCancelar, btnAtipico, btnSigTramo, btnMenos, btnCandado;
    private Button btnFecha;

    private TextView lblDesc, lblDesc2, lblTotal, lblPagado, lblEfectivo, lblPregunta, lblPedido, lblFecha, lblAlbaran;
    private EditText etAlbaran, etPedido, etFecha;
    private CheckBox chkCash, chkEntregado;

    private EditText etTotal, etPagado, etEfectivo;

    /**
     * Tramo values decide whether btnSigTramo is shown and whether it is clicked automatically
     * when the dialog opens; they are passed unchanged to FrmLinTramo.
     */
    public int piNumArtOkTramo, piSigTramo, piOkTramo;
    public String pcClaTramo;
    public float pdTOTBAS;

    /**
     * The sign of pdTotal selects the validation branch in TestPagado and TestEfectivo: a positive
     * total is a normal sale, zero or negative uses the return rules.
     */
    public float pdTotal, pdPagado, pdEfectivo;
    /**
     * Upper limit for EFECTIVO checked in TestEfectivo; what happens when it is exceeded depends
     * on pcAgeMaxEfe.
     */
    public float pdMaxEfec;

    /**
     * When nonzero, confirming goes through FrmVPDtoMercan first, and YesFinal only runs when that
     * screen returns RESULT_OK.
     */
    public float pdBaseDTOMER;
    public float pdXXBase;

    private boolean plSdBD;
    private boolean plshCompletaProm;

    /**
     * Set by the EFECTIVO text watcher whenever that field holds text; TestPagado copies PAGADO
     * into a zero EFECTIVO only while it is still false.
     */
    boolean plModEfe;
    /**
     * Last amounts parsed by TestEfectivo and TestPagado; YesFinal sends these, not the field
     * text, so they must be refreshed by those tests in the same call.
     */
    float pdPieEfe, pdPiePag;

    /**
     * Answer of the latest AvisoYN; it is a field rather than a local because the button callbacks
     * write it before the nested loop ends.
     */
    boolean plResul;

    public String pcRiesCero, pcAgeMaxEfe, pcRiguroso;

    SharedPreferences prefe;
    /**
     * Copied from the "DocAbi" preference; only when true can the padlock button be shown.
     */
    private boolean plDocAbierto;
    /**
     * Tells TestPagado which error text to show when the licence DRT rule rejects a partial
     * amount.
     */
    private boolean plMnsjDRT=false;
    /**
     * Holds the dialog opened by AvisoVOLVER so its button callback can dismiss it.
     */
    public Dialog customDialog=null;

    private final int piResulDesglose=3;
    public String pcPagareNUM = "", pcPagareVto = "";
    /**
     * Payment breakdown amounts; they start at zero, are replaced by the FrmDesglosePago result
     * and are summed with EFECTIVO in ControlCobrado.
     */
    public float pdAppsMovil = 0, pdTarjeta = 0, pdTalon = 0, pdPagare = 0, pdTransferencia = 0, pdPicos=0, pdOtros=0;
    /**
     * Reused by twFecha only to learn how many days the typed month has.
     */
    private final Calendar calendario = Calendar.getInstance();
    /**
     * Built in the constructor so showDatePicker can hand it to DatePickerFragment.
     */
    DatePickerDialog.OnDateSetListener ondate;

    /**
     * Can be set from outside or opened by AbrirBD; ExecuteScalar uses it directly, so it must be
     * open before any query runs.
     */
    public SQLiteDatabase db;
    private GestorBD myBDAdapter;

    /**
     * Only builds the date callback; all views are bound later in onCreateDialog, and the callback
     * writes etFecha, so it must not fire before that.
     */
    public FinDialogoFragment() {
        ondate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int anio, int mes, int dia) {
                // DatePicker months start at zero, so one is added before showing the month; the
                // resulting dd/MM/yyyy text also passes through twFecha.
                mes++;
                etFecha.setText(String.format(Locale.getDefault(), "%02d", dia) + "/" + String.format(Locale.getDefault(), "%02d", mes) + "/" + String.valueOf(anio));
            }
        };
    }

    /**
     * Handles the screens started by this fragment; request codes 57, 58, 60, 61 and
     * piResulDesglose each lead to a different outcome.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Request 57 enters this branch whatever its result code; request 58 enters only with
        // RESULT_OK, because the && is evaluated before the ||.
        if (requestCode == 57 || requestCode == 58 && resultCode == Activity.RESULT_OK)
        {
            // The database may be closed or not yet opened at this point, so it is opened before
            // the row count.
            if(db==null || !db.isOpen()){AbrirBD();}

            // ExecuteScalar counts rows; any row in TmpNewArt cancels the whole dialog so the
            // caller can reload the document, while zero rows or an error (-1) keep it open.
            if (ExecuteScalar("SELECT * FROM TmpNewArt") > 0)
            {
                mListener.setOnFINSubmitListener("Cancelar", 0, 0, "", "", "", "", "", "",
                                                                        0, 0, 0, 0, 0, 0, 0, "", "");
            }
        }

        // FrmCompletaProm returning result code 60 cancels the dialog.
        if (requestCode == 60 && resultCode == 60)
        {
            mListener.setOnFINSubmitListener("Cancelar", 0, 0, "", "", "", "", "", "",
                                                                                0, 0, 0, 0, 0, 0, 0, "", "");
        }

        // Returning OK from FrmVPDtoMercan resumes the confirmation that was postponed in the YES
        // button handler.
        if (requestCode == 61 && resultCode == Activity.RESULT_OK)
        {
            try {
                if (!db.isOpen()) {AbrirBD();}
                YesFinal();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // piResulDesglose stores the payment breakdown returned by
        // FrmDesglosePago, which is later checked against PAGADO and sent to the listener.
        if (requestCode == piResulDesglose)
        { // Desglose de pagos
            // A null intent, for example after leaving the breakdown screen with back, keeps the
            // breakdown values that were already stored.
            if (intent != null) {
                pcPagareNUM = intent.getExtras().get("pcPagareNUMDes").toString();
                pcPagareVto = intent.getExtras().get("pcPagareVtoDes").toString();
                pdAppsMovil = MdShared.StringToFloat(intent.getExtras().get("pdAppsMovilDes").toString());
                pdTarjeta = MdShared.StringToFloat(intent.getExtras().get("pdTarjetaDes").toString());
                pdTalon = MdShared.StringToFloat(intent.getExtras().get("pdTalonDes").toString());
                pdPagare = MdShared.StringToFloat(intent.getExtras().get("pdPagareDes").toString());
                pdTransferencia = MdShared.StringToFloat(intent.getExtras().get("pdTransferenciaDes").toString());
                pdPicos = MdShared.StringToFloat(intent.getExtras().get("pdPicosDes").toString());
                pdOtros = MdShared.StringToFloat(intent.getExtras().get("pdOtrosDes").toString());
            }
        }
    }

    /**
     * Builds and shows the dialog, then sets up its controls; several steps depend on order: prefe
     * before leeParametros, leeParametros before the licence checks, and eventosEDIT before
     * PantallaINI so that the amounts PantallaINI writes pass through the text watchers.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = new Dialog(getActivity());

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Only invoices and albaranes have amount fields that need typing, so only they ask for
        // the soft keyboard at once.
        if (pcDocDoc.trim().equals("Factura")  || pcDocDoc.trim().equals("Albaran"))
        {dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);  // Introduce el teclado sin el foco en un edit
        }
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialogo_fin);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Must be read before leeParametros, which takes licence, emisor, empresa, delegación and
        // the sdBD and CompletaProm flags from it.
        prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);

        //--- Iniciar controles de la SubForm
        lblAlbaran		= (TextView)dialog.findViewById(R.id.textView1);
        lblPedido		= (TextView)dialog.findViewById(R.id.textView2);
        lblFecha		= (TextView)dialog.findViewById(R.id.textView7);
        lblTotal		= (TextView)dialog.findViewById(R.id.textView3);
        lblPagado		= (TextView)dialog.findViewById(R.id.textView4);
        lblEfectivo		= (TextView)dialog.findViewById(R.id.textView5);
        lblPregunta		= (TextView)dialog.findViewById(R.id.textView6);

        lblDesc 		= (TextView)dialog.findViewById(R.id.tv1);
        lblDesc2 		= (TextView)dialog.findViewById(R.id.tvRes);

        etAlbaran 		= (EditText)dialog.findViewById(R.id.editText1);
        etPedido 		= (EditText)dialog.findViewById(R.id.editText2);
        etFecha 		= (EditText)dialog.findViewById(R.id.editText7);
        // twFecha keeps etFecha in a dd/MM/yyyy mask as the user types.
        etFecha.addTextChangedListener(twFecha);
        btnFecha        = (Button)dialog.findViewById(R.id.btnfecha);
        btnFecha.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                showDatePicker();
            }
        });

        etTotal 		= (EditText)dialog.findViewById(R.id.editText3);
        etPagado 		= (EditText)dialog.findViewById(R.id.editText4);
        etEfectivo 		= (EditText)dialog.findViewById(R.id.editText5);
        chkCash         = (CheckBox)dialog.findViewById(R.id.chkCash);

        chkEntregado         = (CheckBox)dialog.findViewById(R.id.chkEntregado);
        chkEntregado.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                CheckEntregado();
            }
        });

        btnDesglose		= (Button)dialog.findViewById(R.id.btnDesglose);

        btnYES			= (Button)dialog.findViewById(R.id.btSi);
        btnCancelar		= (Button)dialog.findViewById(R.id.btCancelar);
        btnNO			= (Button)dialog.findViewById(R.id.btNo);
        btnMenos		= (Button)dialog.findViewById(R.id.btnMenos);

        leeParametros();

        eventosEDIT();

        // Hidden here after the watchers are attached; PantallaINI can show it again when it
        // writes a PAGADO greater than zero.
        btnDesglose.setVisibility(View.GONE);

        btnCandado      = (Button)dialog.findViewById(R.id.button1);

        btnAtipico		= (Button)dialog.findViewById(R.id.button2);
        // The atypical-lines button needs plRegalo and a client, and is never offered under the
        // GRM licence.
        if (plRegalo == false || pcCliente.trim().equals("")) {btnAtipico.setVisibility(View.GONE);}
        if (pcLicencia.trim().equals("GRM"))  {btnAtipico.setVisibility(View.GONE);}

        btnSigTramo		= (Button)dialog.findViewById(R.id.button3);
        // Hidden only when both tramo values are zero.
        if (piSigTramo==0 && piOkTramo==0) {btnSigTramo.setVisibility(View.GONE);}

        // The padlock starts visible only when documents may stay open; its image shows pcEstado,
        // "0" closed and any other value open.
        plDocAbierto = prefe.getBoolean("DocAbi", false);
        if (plDocAbierto)
        {
            btnCandado.setVisibility(View.VISIBLE);
            if (pcEstado.equals("0")) {btnCandado.setBackgroundResource(R.drawable.candado_cerrado);}
            else                      {btnCandado.setBackgroundResource(R.drawable.candado_abierto);}
        }  else {btnCandado.setVisibility(View.GONE);}

        // Each of these conditions can still hide the padlock: an existing document already
        // closed, pcTipoTRZ other than "1", or a document type other than Factura, Albaran or Nota
        // Entrega.
        if (pcEstado.equals("0") && !pcShPedido.trim().equals(""))                       {btnCandado.setVisibility(View.GONE);}
        if (!pcTipoTRZ.trim().equals("1"))                                               {btnCandado.setVisibility(View.GONE);}
        if (!pcDocDoc.trim().equals("Factura") && !pcDocDoc.trim().equals("Albaran")
                && !pcDocDoc.trim().equals("Nota Entrega"))         {btnCandado.setVisibility(View.GONE);}

        // Toggles pcEstado between "0" and "1"; YesFinal sends the current pcEstado to the
        // listener.
        btnCandado.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (pcEstado.equals("0"))
                {
                    btnCandado.setBackgroundResource(R.drawable.candado_abierto);
                    pcEstado = "1";
                } else
                {
                    btnCandado.setBackgroundResource(R.drawable.candado_cerrado);
                    pcEstado = "0";
                }
            }
        });

        //---

        btnYES.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    // A nonzero PAGADO must equal EFECTIVO plus all breakdown amounts, compared
                    // after ControlCobrado rounds to two decimals; for example PAGADO 100 with
                    // EFECTIVO 60 and tarjeta 40 passes, while tarjeta 30 shows the mismatch
                    // warning and stops.
                    if (MdShared.StringToFloat((etPagado.getText().toString().trim())) != 0) {
                        if (MdShared.StringToFloat((etPagado.getText().toString().trim())) != ControlCobrado(MdShared.StringToFloat(etEfectivo.getText().toString().trim())))
                        {
                            Aviso("El desglose de pagos no coincide con el PAGADO"); return;
                        }
                    }

                    // With a DTOMER base the final step is postponed until FrmVPDtoMercan answers
                    // through request 61.
                    if (pdBaseDTOMER != 0)
                    {
                        EnlaceDTOMER();
                    } else
                    {
                        YesFinal();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        btnNO.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                NoFinal();
            }
        });

        btnCancelar.setOnClickListener(new OnClickListener() {
            // Cancel sends "Cancelar" with every amount zero and every text empty.
            public void onClick(View v) {mListener.setOnFINSubmitListener("Cancelar", 0, 0, "", "", "", "", "", "",
                                                                                        0, 0, 0, 0, 0, 0, 0, "", "");
            }
        });

        btnAtipico.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), FrmLinOfe.class);

                intent.putExtra("Pedido", pcShPedido);
                intent.putExtra("Ejercicio", piShEjercicio);
                intent.putExtra("Serie", pcShSerie);
                intent.putExtra("Centro", piShCentro);
                intent.putExtra("Terminal", pcShEmisor);
                intent.putExtra("Numero", pdShNumero);
                intent.putExtra("TipoDocu", pcTipoDocu);
                intent.putExtra("Cliente", pcCliente);
                intent.putExtra("DE", piDE);
                intent.putExtra("proveedor", pcProvNota);

                // Request 57 is checked in onActivityResult against TmpNewArt.
                startActivityForResult(intent, 57);
            }
        });

        btnSigTramo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), FrmLinTramo.class);

                intent.putExtra("Pedido", pcShPedido);
                intent.putExtra("Ejercicio", piShEjercicio);
                intent.putExtra("Serie", pcShSerie);
                intent.putExtra("Centro", piShCentro);
                intent.putExtra("Terminal", pcShEmisor);
                intent.putExtra("Numero", pdShNumero);
                intent.putExtra("Tramo", piSigTramo);
                intent.putExtra("TramoOk", piOkTramo);
                intent.putExtra("Clave", pcClaTramo);
                intent.putExtra("Acum", pdTOTBAS);

                // Request 58 is handled together with 57 in onActivityResult.
                startActivityForResult(intent, 58);
            }
        });

        btnMenos.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // piFoco records which amount field last gained focus, so the minus button negates
                // that field's value; for example 25 becomes -25 for a return.
                if (piFoco == 1 && MdShared.isNumerico(etPagado.getText().toString().trim(), 2))
                {
                    float cantidad = MdShared.StringToFloat(etPagado.getText().toString());
                    etPagado.setText(MdShared.fFormataVer((0 - cantidad), 2));
                }

                if (piFoco == 2 && MdShared.isNumerico(etEfectivo.getText().toString().trim(), 2))
                {
                    float cantidad = MdShared.StringToFloat(etEfectivo.getText().toString());
                    etEfectivo.setText(MdShared.fFormataVer((0 - cantidad), 2));
                }
            }
        });

        btnDesglose.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                // The breakdown screen is opened only for a numeric, nonzero PAGADO that does not
                // exceed TOTAL and differs from EFECTIVO, since an all-cash payment has nothing to
                // split.
                if (MdShared.isNumerico(etPagado.getText().toString().trim(), 2))
                {
                    if (MdShared.StringToFloat(etPagado.getText().toString().trim()) != 0)
                    {
                        if (MdShared.StringToFloat(etPagado.getText().toString().trim()) > MdShared.StringToFloat(etTotal.getText().toString().trim()))
                        {
                            Aviso("Cobrado mayor que TOTAL");
                        } else
                        {
                            if (MdShared.StringToFloat(etEfectivo.getText().toString().trim()) == MdShared.StringToFloat(etPagado.getText().toString().trim()))
                            {
                                Aviso("Efectivo igual al PAGADO");
                            } else
                            {
                                // The current breakdown is passed in so FrmDesglosePago starts
                                // from the stored values; its answer comes back as request
                                // piResulDesglose.
                                Intent intent = new Intent(v.getContext(), FrmDesglosePago.class);
                                intent.putExtra("pantCobro", false);

                                intent.putExtra("pdPagado", MdShared.StringToFloat(etPagado.getText().toString()));
                                intent.putExtra("pdEfectivo", MdShared.StringToFloat(etEfectivo.getText().toString()));
                                intent.putExtra("pdAppsMovil", pdAppsMovil);
                                intent.putExtra("pdTarjeta", pdTarjeta);
                                intent.putExtra("pdTalon", pdTalon);
                                intent.putExtra("pdPagare", pdPagare);
                                intent.putExtra("pdTransferencia", pdTransferencia);
                                intent.putExtra("pdPicos", pdPicos);
                                intent.putExtra("pdOtros", pdOtros);
                                intent.putExtra("pcPagareNUM", pcPagareNUM);
                                intent.putExtra("pcPagareVto", pcPagareVto);

                                intent.putExtra("pcCliente", pcCliente);
                                intent.putExtra("piDeCli", piDE);

                                startActivityForResult(intent, piResulDesglose);
                            }
                        }
                    } else
                    {
                        Aviso("PAGADO ERRONEO");
                    }
                } else
                {
                    Aviso("PAGADO ERRONEO");
                }
            }
        });

        // The delivered checkbox exists only when pcParAgeServido is "1"; an already delivered
        // document starts checked with PAGADO and EFECTIVO at zero and locked.
        if (pcParAgeServido.trim().equals("1"))
        {
            chkEntregado.setVisibility(View.VISIBLE);
            chkEntregado.setEnabled(true);
            chkEntregado.setFocusable(true);
            if (pcYaServido.trim().equals("1"))
            {
                chkEntregado.setChecked(true);
                etPagado.setText("0");
                etEfectivo.setText("0");
                etPagado.setFocusable(false);
                etPagado.setEnabled(false);
                etEfectivo.setFocusable(false);
                etEfectivo.setEnabled(false);
            }
        } else
        {
            chkEntregado.setChecked(false);
            chkEntregado.setVisibility(View.GONE);
        }

        // Runs after the checkbox state is set because PantallaINI skips the PAGADO prefill when
        // the checkbox is checked and visible.
        PantallaINI();

        // When tramos are pending and TmpNewArt has no row with fiTmpTip 12, the tramo screen
        // opens at once as if the button were pressed; db must already be open for this query.
        if (piSigTramo != 0 || piOkTramo != 0)
        {
            if (ExecuteScalar("SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = 12") == 0)
            {
                btnSigTramo.performClick();
            }
        }

        // The CompletaProm preference opens FrmCompletaProm when the dialog opens; request 60 is
        // handled in onActivityResult.
        if (plshCompletaProm)
        {
            EnlaceCompletPromo();
        }

        // Focus is placed last, after PantallaINI has decided which fields are visible and
        // enabled.
        EnvioFoco();

        return dialog;
    }

    /**
     * Opens FrmVPDtoMercan with the document key, client, DE and both bases; a RESULT_OK reply on
     * request 61 calls YesFinal.
     */
    private void EnlaceDTOMER()
    {
        Intent intent = new Intent(getActivity(), FrmVPDtoMercan.class);
        intent.putExtra("Pedido", pcShPedido);
        intent.putExtra("Ejercicio", piShEjercicio);
        intent.putExtra("Serie", pcShSerie);
        intent.putExtra("Centro", piShCentro);
        intent.putExtra("Terminal", pcShEmisor);
        intent.putExtra("Numero", pdShNumero);
        intent.putExtra("Cliente", pcCliente);
        intent.putExtra("DE", piDE);
        intent.putExtra("BaseDTOMER", pdBaseDTOMER);
        intent.putExtra("XXBase", pdXXBase);
        startActivityForResult(intent, 61);
    }

    /**
     * Unchecking unlocks the amount fields before PantallaINI refills them; checking lets
     * PantallaINI run and then zeroes and locks both amounts, because PantallaINI re-enables
     * EFECTIVO.
     */
    private void CheckEntregado()
    {
        try {
            if (!chkEntregado.isChecked()) {
                pcYaServido = "0";
                etPagado.setEnabled(true);
                etPagado.setFocusableInTouchMode(true);
                etEfectivo.setEnabled(true);
                etEfectivo.setFocusableInTouchMode(true);
            }

            PantallaINI();

            if (chkEntregado.isChecked()) {
                etPagado.setText("0");
                etEfectivo.setText("0");
                etPagado.setFocusable(false);
                etPagado.setEnabled(false);
                etEfectivo.setFocusable(false);
                etEfectivo.setEnabled(false);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "CheckEntregado() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills labels and amount fields from the public fields; any exception, such as pcGenPlus
     * shorter than nine characters, is caught and shown as a toast instead of stopping the dialog.
     */
    private void PantallaINI() {
        try {
            String cDocu = pcDocDoc;

            // pcTipoDocu "V" marks a sale; any other value is labelled as a return, and pcDos "1"
            // adds an asterisk to the label and to the amount captions.
            if (pcTipoDocu.trim().equals("V")) {cDocu = cDocu + " Venta";} else {cDocu = cDocu + " Devoluci\u00f3n";}

            if (pcDos.trim().equals("1")) {cDocu = cDocu + "*";}

            lblDesc.setText(cDocu);

            if (!pcShPedido.trim().equals("")) {lblDesc2.setText(pcShPedido);} else {lblDesc2.setText("");}

            lblPregunta.setText("Calculando totales.....");

            etEfectivo.setEnabled(true);
            etEfectivo.setFocusable(true);

            if (pcDos.trim().equals("1"))
            {
                lblTotal.setText("*TOTAL");
            }
            etTotal.setText(MdShared.fFormataVer(pdTotal, 2));
            // A null key listener makes TOTAL read-only while keeping it visible.
            etTotal.setKeyListener(null);

            // Only Factura and Albaran can record payments; other documents hide both amounts and
            // keep them at zero so YesFinal sends zeros.
            if (!this.pcDocDoc.trim().equals("Factura") && !this.pcDocDoc.trim().equals("Albaran"))
            {
                lblPagado.setVisibility(View.GONE);
                lblEfectivo.setVisibility(View.GONE);
                etPagado.setText("0");
                etEfectivo.setText("0");
                etPagado.setVisibility(View.GONE);
                etEfectivo.setVisibility(View.GONE);
            } else
            {
                // For an Albaran the ninth character of pcGenPlus must not be "0" for the amounts
                // to be offered.
                if (pcGenPlus.substring(8, 9).equals("0") && this.pcDocDoc.trim().equals("Albaran"))
                {
                    lblPagado.setVisibility(View.GONE);
                    lblEfectivo.setVisibility(View.GONE);
                    etPagado.setText("0");
                    etEfectivo.setText("0");
                    etPagado.setVisibility(View.GONE);
                    etEfectivo.setVisibility(View.GONE);
                } else
                {
                    etPagado.setText(MdShared.fFormataVer(0, 2));
                    etEfectivo.setText(MdShared.fFormataVer(0, 2));

                    if (pcDos.trim().equals("1")) {
                        lblPagado.setText("*PAGADO");
                        lblEfectivo.setText("*EFECTIVO");
                    }

                    // When editing an existing document (pcShPedido not blank), the amounts
                    // already recorded replace the zero defaults.
                    if (!pcShPedido.trim().equals("")) {
                        etPagado.setText(MdShared.fFormataVer(pdPagado, 2));
                        etEfectivo.setText(MdShared.fFormataVer(pdEfectivo, 2));
                    }

                    // A delivered document keeps the amounts written by the caller or by
                    // CheckEntregado and skips the prefill below.
                    if (chkEntregado.isChecked() && chkEntregado.getVisibility() != View.GONE) {
                    } else {
                        // With pcRiesCero "1", or the fifth character of pcGenVarios "1" together
                        // with pcRiguroso "1", PAGADO is forced to TOTAL and locked; for a new
                        // document EFECTIVO is also set to TOTAL.
                        if ((pcRiesCero.trim().equals("1")) ||
                                (pcGenVarios.substring(4, 5).trim().equals("1") && pcRiguroso.trim().equals("1")))
                        {
                            etPagado.setText(MdShared.fFormataVer(pdTotal, 2));
                            etPagado.setFocusable(false);
                            etPagado.setEnabled(false);
                            if (pcShPedido.trim().equals("")) {
                                etEfectivo.setText(MdShared.fFormataVer(pdTotal, 2));
                            }
                        } else {
                            // pcRiguroso "1" alone prefills PAGADO with TOTAL but leaves it
                            // editable.
                            if (pcRiguroso.trim().equals("1")) {
                                etPagado.setText(MdShared.fFormataVer(pdTotal, 2));
                                if (pcShPedido.trim().equals("")) {
                                    etEfectivo.setText(MdShared.fFormataVer(pdTotal, 2));
                                }
                            }
                        }
                    }
                }
            }

            // The question depends on whether the document is new or being changed.
            if (pcShPedido.trim().equals(""))
            {
                lblPregunta.setText("\u00BFGrabamos " + pcNomSerie + "?");
            } else {
                lblPregunta.setText("\u00BFFinalizamos Modificación?");
            }

            // Provider-note fields appear only for a nonblank pcProvNota, each under its own flag,
            // and when editing they show the stored values.
            if (!pcProvNota.trim().equals(""))
            {
                if (pcNESiAlba.trim().equals("1"))
                {
                    etAlbaran.setVisibility(View.VISIBLE);
                    lblAlbaran.setVisibility(View.VISIBLE);
                    if (!pcShPedido.trim().equals("")) {etAlbaran.setText(pcAlbaNE);}
                }

                if (pcNESiPedi.trim().equals("1"))
                {
                    etPedido.setVisibility(View.VISIBLE);
                    lblPedido.setVisibility(View.VISIBLE);
                    if (!pcShPedido.trim().equals("")) {etPedido.setText(pcPediNE);}
                }

                if (pcNESiFec.trim().equals("1"))
                {
                    etFecha.setVisibility(View.VISIBLE);
                    lblFecha.setVisibility(View.VISIBLE);
                    btnFecha.setVisibility(View.VISIBLE);
                    // The date field starts as today in dd/MM/yyyy, then an existing document
                    // overwrites it with pcFecNE.
                    SimpleDateFormat fecha = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    try {
                        etFecha.setText(fecha.format(new Date()));
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                if (!pcShPedido.trim().equals("")) {etFecha.setText(pcFecNE);}
                }
            }

            // The cash checkbox appears only for a sales Pedido with pcGenCash "1" and pcDos not
            // "1"; pcYaCash "1" checks it.
            if (this.pcDocDoc.trim().equals("Pedido")    && pcGenCash.trim().equals("1")
                 && pcTipoDocu.trim().equals("V") && !pcDos.trim().equals("1"))
            {
                chkCash.setVisibility(View.VISIBLE);
                if (pcYaCash.trim().equals("1")) { chkCash.setChecked(true);  }
            }  else{chkCash.setVisibility(View.GONE);}
        } catch (Exception e) {Toast.makeText(getActivity(), "PantallaINI() " + e.getMessage(), Toast.LENGTH_LONG).show();}
    }

    /**
     * Focuses the first visible and enabled field in the order albarán, pedido, fecha, PAGADO,
     * EFECTIVO; only the amount fields bring up the keyboard, and with none of them the keyboard
     * is hidden.
     */
    private void EnvioFoco()
    {
        try {
            if (etAlbaran.getVisibility()==View.VISIBLE && etAlbaran.isEnabled())
            {
                etAlbaran.requestFocus();
            } else if (etPedido.getVisibility()==View.VISIBLE && etPedido.isEnabled())
            {
                etPedido.requestFocus();
            } else if (etFecha.getVisibility()==View.VISIBLE && etFecha.isEnabled())
            {
                etFecha.requestFocus();
            } else if (etPagado.getVisibility()==View.VISIBLE && etPagado.isEnabled())
            {
                etPagado.requestFocus();        // Solo salta el teclado si es visible un edit.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            } else if (etEfectivo.getVisibility()==View.VISIBLE && etEfectivo.isEnabled())
            {
                etEfectivo.requestFocus();      // Solo salta el teclado si es visible un edit.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            } else
            {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "EnvioFoco()" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 1 means PAGADO last had focus, 2 means EFECTIVO; it is read by the minus button.
     */
    int piFoco;
    /**
     * Attaches the key, focus and text listeners to PAGADO and EFECTIVO; it must run after
     * btnDesglose is found, since the PAGADO watcher changes its visibility.
     */
    public void eventosEDIT() {
        try {
            etPagado.setOnKeyListener(new OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter on a nonblank PAGADO runs TestPagado, then copies the PAGADO text into
                    // EFECTIVO.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            if (!etPagado.getText().toString().trim().equals("")) {
                                TestPagado();
                                etEfectivo.setText(etPagado.getText().toString());
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });

            etPagado.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The keyboard request is posted so it runs after the focus change has
                    // finished.
                    etPagado.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager inputMethodManager = (InputMethodManager)
                                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.showSoftInput(etPagado, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                    if (hasFocus) {
                        piFoco = 1;
                        // Sets the raw input type on the focused amount field to the 12-key
                        // layout.
                        etPagado.setRawInputType(Configuration.KEYBOARD_12KEY);
                    }
                }
            });

            etPagado.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (etPagado.getText().toString().trim().length() > 0) {
                        // A trailing '#' becomes '.', letting the keypad's # act as decimal point;
                        // setText re-enters this watcher, but the new last character is '.', so it
                        // does not loop.
                        if (etPagado.getText().toString().charAt(s.length() - 1) == '#') {
                            String temp = s.toString().substring(0, s.length() - 1) + ".";
                            etPagado.setText(temp);
                            etPagado.setSelection(etPagado.length());
                        }
                        // A positive PAGADO reveals the breakdown button; nothing in this watcher
                        // hides it again.
                        if (MdShared.StringToFloat(etPagado.getText().toString().trim()) > 0)
                        {
                            btnDesglose.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });

            // ************************************************************************ //
            etEfectivo.setOnKeyListener(new OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            // Enter in EFECTIVO validates only when PAGADO holds text.
                            if (!etPagado.getText().toString().trim().equals("")) {
                                TestEfectivo();
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });

            etEfectivo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    etEfectivo.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager inputMethodManager = (InputMethodManager)
                                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.showSoftInput(etEfectivo, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                    if (hasFocus) {
                        piFoco = 2;
                        etEfectivo.setRawInputType(Configuration.KEYBOARD_12KEY);
                    }
                }
            });

            etEfectivo.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (etEfectivo.getText().toString().trim().length() > 0) {
                        if (etEfectivo.getText().toString().charAt(s.length() - 1) == '#') {
                            String temp = s.toString().substring(0, s.length() - 1) + ".";
                            etEfectivo.setText(temp);
                            etEfectivo.setSelection(etEfectivo.length());
                        }
                        // Marks EFECTIVO as edited so TestPagado will not overwrite a zero
                        // EFECTIVO with PAGADO.
                        plModEfe = true;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });

        } catch (Exception e) {Toast.makeText(getActivity(), "eventosEDIT() " + e.getMessage(), Toast.LENGTH_LONG).show();}
    }

    /**
     * Validates PAGADO, stores it in pdPiePag and returns true if it is acceptable; on rejection
     * it shows a blocking message that sends focus back to PAGADO.
     */
    private boolean TestPagado()      {
        boolean i = false;
        plMnsjDRT = false;
        try {
            String aCad;
            aCad = etPagado.getText().toString().trim();
            // A comma means comma decimals, so dots are removed first; for example 1.250,50
            // becomes 1250,50.
            int dIndex1 = aCad.indexOf(",");
            if (dIndex1 != -1)
            {
                aCad = aCad.replace(".", ""); // Field no pemite decimales, el punto es separador de miles
                etPagado.setText(aCad);
            }

            if (MdShared.isNumerico(etPagado.getText().toString().trim(), 2))
            {
                pdPiePag = MdShared.StringToFloat(etPagado.getText().toString());

                // Positive total: PAGADO may not be negative or exceed TOTAL unless pcMasPagado is
                // other than "0"; with TOTAL 100, 120 fails when pcMasPagado is "0".
                if (pdTotal > 0)
                {
                    if (pdPiePag > pdTotal && pcMasPagado.trim().equals("0")) {i = false;} else {i = true;}

                    if (pdPiePag < 0) {i = false;}

                    // Under the DRT licence only the full TOTAL or zero is accepted; for TOTAL
                    // 100, 50 fails and sets plMnsjDRT for the specific message.
                    if (pcLicencia.trim().equals("DRT"))
                    {
                        if (pdPiePag != pdTotal && pdPiePag != 0) {i = false; plMnsjDRT = true;}
                    }
                } else
                {
                    // Zero or negative total (a return): PAGADO must not be below TOTAL; with
                    // TOTAL -50, -20 passes and -60 fails.
                    if (pdPiePag < pdTotal) {i = false;} else {i = true;}
                    if (pcLicencia.trim().equals("DRT"))
                    {
                        if (pdPiePag != pdTotal && pdPiePag != 0) {i = false; plMnsjDRT = true;}
                    }
                }
            } else {i = false;}

            if (i)
            {
                etPagado.setText(MdShared.fFormataVer(pdPiePag, 2));
                // After a valid PAGADO, a zero EFECTIVO that the user never edited takes the
                // PAGADO value, so full cash is the default.
                if (MdShared.isNumerico(etEfectivo.getText().toString().trim(), 2))
                {
                    pdEfectivo = MdShared.StringToFloat(etEfectivo.getText().toString());
                    if (pdEfectivo == 0)
                    {
                        if (plModEfe == false) {etEfectivo.setText(MdShared.fFormataVer(pdPiePag, 2));}
                    }
                }
            } else {
                if (plMnsjDRT)
                {
                    AvisoVOLVER("", "Importe PAGADO debe ser completo  o cero", "", "etPagado");
                } else {
                    AvisoVOLVER("", "Importe PAGADO erróneo", "", "etPagado");
                }
            }
        } catch (Exception e) {i = false; Toast.makeText(getActivity(), "TestPagado() " + e.getMessage(), Toast.LENGTH_LONG).show();}
        return i;
    }

    /**
     * Validates EFECTIVO against PAGADO and TOTAL, stores it in pdPieEfe and re-reads PAGADO into
     * pdPiePag; a non-numeric PAGADO counts as 0.
     */
    private boolean TestEfectivo()    {
        boolean i = false;
        try {
            String aCad = etEfectivo.getText().toString().trim();
            int dIndex1 = aCad.indexOf(",");
            if (dIndex1 != -1)
            {
                aCad = aCad.replace(".", ""); // Field no pemite decimales, el punto es separador de miles
                etEfectivo.setText(aCad);
            }

            if (MdShared.isNumerico(etEfectivo.getText().toString().trim(), 2))
            {
                pdPieEfe = MdShared.StringToFloat(etEfectivo.getText().toString());
                // PAGADO is cleaned the same way as in TestPagado but the field text is left as
                // is.
                aCad = etPagado.getText().toString().trim();
                if (aCad.indexOf(",") != -1) aCad = aCad.replace(".", "");       // Field no pemite decimales, el punto es separador de miles
                if (MdShared.isNumerico(aCad, 2))
                {
                    pdPiePag = MdShared.StringToFloat(aCad);
                } else {pdPiePag = 0;}

                // For a positive total, EFECTIVO must be between 0 and PAGADO. It must also not
                // exceed the total unless pcMasPagado allows it. For a return, it must be at least
                // both PAGADO and the total, and not above 0.
                if (pdTotal > 0)
                {
                    if (pdPieEfe > pdTotal && pcMasPagado.trim().equals("0")) {i = false;} else {i = true;}

                    if (pdPieEfe < 0) {i = false;}
                    if (pdPieEfe > pdPiePag) {i = false;}
                } else
                {
                    if (pdPieEfe < pdPiePag) {i = false;} else {i = true;}
                    if (pdPieEfe < pdTotal) {i = false;}
                    if (pdPieEfe > 0) {i = false;}
                }

                // Over pdMaxEfec, pcAgeMaxEfe "0" skips the check, "1" asks for confirmation and
                // any other value rejects; with a limit of 1000, 1200 asks or rejects, while 900
                // passes.
                if (i && pdPieEfe > pdMaxEfec && !pcAgeMaxEfe.trim().equals("0")) // Max permitido
                {
                    if (pcAgeMaxEfe.trim().equals("1")) {
                        AvisoYN("Aviso superior al legal permitido. Max(" + MdShared.fFormataVer(pdMaxEfec, 2), "¿Desea continuar?", getActivity());
                        // AvisoYN blocks until answered, so plResul already holds the answer here.
                        if (plResul == false) {i = false;}
                    } else
                    {
                        Aviso("Efectivo superior al legal permitido");
                        i = false;
                    }
                }
            } else {i = false;}

            if (i)
            {
                etEfectivo.setText(MdShared.fFormataVer(pdPieEfe, 2));
            } else {AvisoVOLVER("", "Importe EFECTIVO erróneo", "", "etEfectivo");}
        } catch (Exception e) {i = false; Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG).show();}
        return i;
    }

    /**
     * Returns false only when PAGADO is nonzero, EFECTIVO and every breakdown amount are zero, and
     * the user declines to move the amount to EFECTIVO; accepting copies PAGADO into EFECTIVO
     * before TestEfectivo reads it.
     */
    public boolean TestDesglosePag () {
        boolean i = false;

        try {
            float cobro = MdShared.StringToFloat(etPagado.getText().toString());
            float efec = MdShared.StringToFloat(etEfectivo.getText().toString());

            if (cobro != 0 && efec == 0 && pdTarjeta == 0 && pdAppsMovil == 0 && pdTalon == 0 && pdPagare == 0 && pdTransferencia == 0 && pdPicos == 0 && pdOtros == 0) {
                AvisoYN("Aviso", "El desglose de pagos es 0\n\n¿Desea ponerlo en efectivo?", getContext());
                if (plResul) {
                    etEfectivo.setText(etPagado.getText().toString());
                    i = true;
                }
            } else {i = true;}
        } catch (Exception e) {i = true; Toast.makeText(getContext(), "TestDesglosePag()  " + e.getMessage(), Toast.LENGTH_SHORT).show();}
        return i;
    }

    /**
     * Requires a pedido number only when its field is visible and pcPediObli is "1"; a null flag
     * means not required.
     */
    private boolean TestNumPedido()     {
        boolean i = true;

        if (etPedido.getVisibility()==View.VISIBLE)
        {
            if (pcPediObli != null && pcPediObli.trim().equals("1"))
            {
                if (etPedido.getText().toString().trim().equals(""))
                {
                    AvisoVOLVER("", "Numero de pedido obligatorio","","etPedido");
                    i = false;
                }
            }
        }

        return i;
    }

    /**
     * Same rule as TestNumPedido for the date field, using pcFecObli.
     */
    private boolean TestFecPedido()     {
        boolean i = true;

        if (etFecha.getVisibility()==View.VISIBLE)
        {
            if (pcFecObli != null && pcFecObli.trim().equals("1"))
            {
                if (etFecha.getText().toString().trim().equals("")) {
                    AvisoVOLVER("", "Fecha de pedido obligatorio", "", "etFecha");
                    i = false;
                }
            }
        }

        return i;
    }

    /**
     * Declining sends "NO" with zero amounts and "0" for cash and delivered.
     */
    private void NoFinal()              {

        mListener.setOnFINSubmitListener("NO", 0, 0, "", "", "0", "0", "", "",
                                                                            0, 0, 0, 0, 0, 0, 0, "", "");
    }

    /**
     * Runs the checks in order and stops at the first failure; the order matters because
     * TestDesglosePag can change EFECTIVO and TestEfectivo refreshes pdPiePag and pdPieEfe that
     * are sent below.
     */
    private void YesFinal()  throws IOException {
        try {
            if (TestPagado() && TestDesglosePag() && TestEfectivo() && TestNumPedido() && TestFecPedido())
            {
                // Calls MdShared.GrabarFicheroSemaforoVentas with the licence, emisor, empresa and
                // delegación values read from preferences, before the listener is told.
                MdShared.GrabarFicheroSemaforoVentas(pcLicencia, pcEmisor, pcEmpresa, pcDelegacion, getActivity());
                String cCash = "0";
                String cEntregado = "0";
                String cFecha = "";

                // A checkbox counts only when visible and checked, so a hidden but checked box
                // still sends "0".
                if (chkCash.getVisibility() == View.VISIBLE && chkCash.isChecked()) {cCash = "1";}
                if (chkEntregado.getVisibility() == View.VISIBLE && chkEntregado.isChecked()) {cEntregado = "1";}
                // The date is sent only when the provider note asks for it; otherwise an empty
                // string goes out.
                if (pcNESiFec.trim().equals("1")) {cFecha = etFecha.getText().toString();}

                mListener.setOnFINSubmitListener("SI", pdPiePag, pdPieEfe, etAlbaran.getText().toString(),
                                                        etPedido.getText().toString(), cCash, cEntregado, pcEstado, cFecha,
                                                                                                    pdAppsMovil, pdTarjeta, pdTalon, pdPagare, pdTransferencia, pdPicos,
                                                                                                                                                                        pdOtros, pcPagareNUM, pcPagareVto);
            }
        } catch (Exception e) {Toast.makeText(getActivity(), "YesFinal() " + e.getMessage(), Toast.LENGTH_LONG).show();}
    }

    /**
     * Must run after prefe is assigned; the values are used in the GRM and DRT licence checks and
     * by YesFinal.
     */
    public void leeParametros()      {
        pcLicencia = prefe.getString("licencia", "");
        pcEmisor = prefe.getString("emisor", "");
        pcEmpresa = prefe.getString("empresa", "");
        pcDelegacion  = prefe.getString("delegacion", "");
        plSdBD = prefe.getBoolean("sdBD", false);
        plshCompletaProm = prefe.getBoolean("CompletaProm", false);
    }

    String pcResp;

    /**
     * Shows a one-button message; unlike AvisoYN it does not block, so code after the call keeps
     * running.
     */
    public void Aviso(String mensaje)   {
        pcResp = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Acme Soft)");
        builder.setMessage(mensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                pcResp = "";
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows a Yes/No dialog and waits for the answer by running a nested Looper.loop on the
     * calling thread, which must have a looper, as the UI thread does.
     */
    public boolean AvisoYN(String titulo, String mensaje, Context pContext)   {
        // The callback throws on purpose; the button handlers post a message, the throw escapes
        // the nested loop, and the catch below ends the wait.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message m) {throw new RuntimeException();
            }
        });

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(pContext);
        alertDialog.setTitle(titulo);

        alertDialog.setMessage(mensaje);

        alertDialog.setPositiveButton("Yes",new  DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alertDialog.show();

        // Blocks here until Yes or No posts its message; plResul was set by the button before
        // that.
        try{Looper.loop(); }catch(RuntimeException re) { }

        return plResul;
    }

    /**
     * Keeps etFecha as dd/MM/yyyy while typing: digits are padded with the DDMMYYYY template, and
     * a full eight digits are clamped to a valid day, month and year.
     */
    private final TextWatcher twFecha = new TextWatcher() {
        private String current = "";
        private final String ddmmyyyy = "DDMMYYYY";
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!s.toString().equals(current)) {
                // Slashes and template letters are removed, leaving the digits entered so far;
                // current holds the last formatted text and stops the setText below from being
                // handled again.
                String clean = s.toString().replaceAll("[^\\d.]", "");
                String cleanC = current.replaceAll("[^\\d.]", "");

                int cl = clean.length();
                int sel = cl;
                // The cursor moves one extra place for each slash already passed; with five digits
                // typed it lands at 7, after both slashes.
                for (int i = 2; i <= cl && i < 6; i += 2) {
                    sel++;
                }

                // When the digits did not change, the edit removed a slash, so the cursor steps
                // back instead of forward.
                if (clean.equals(cleanC)) sel--;

                // Fewer than eight digits are padded from the template; typing 12 gives
                // 12/MM/YYYY.
                if (clean.length() < 8){
                    clean = clean + ddmmyyyy.substring(clean.length());
                }else{
                    int dia  = Integer.parseInt(clean.substring(0,2));
                    int mon  = Integer.parseInt(clean.substring(2,4));
                    int year = Integer.parseInt(clean.substring(4,8));

                    // Month over 12 becomes 12, year is kept within 1900..2100, and the day is
                    // capped at the month's length, so day 31 in month 04 becomes 30.
                    mon = mon > 12 ? 12 : mon;
                    year = (year<1900)? 1900 : (year>2100)? 2100 : year;
                    calendario.set(year, mon-1, 1);
                    dia = dia > calendario.getActualMaximum(Calendar.DATE)? calendario.getActualMaximum(Calendar.DATE):dia;

                    clean = String.format(Locale.getDefault(), "%02d%02d%02d", dia, mon, year);
                }
                clean = String.format(Locale.getDefault(), "%s/%s/%s", clean.substring(0, 2),
                        clean.substring(2, 4),
                        clean.substring(4, 8));
                sel = sel < 0 ? 0 : sel;
                current = clean;
                etFecha.setText(current);
                etFecha.setSelection(sel < current.length() ? sel : current.length());
            }
        }
        @Override
        public void afterTextChanged(Editable s) {}
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    };

    /**
     * Shows a one-button message and blocks like AvisoYN; after Aceptar it returns focus to the
     * field named by cAccion (etPagado, etEfectivo, etPedido or etFecha).
     */
    public void AvisoVOLVER(String titulo, String msj1, String msj2, final String cAccion)
    {

        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        Button dialogButton = (Button) customDialog.findViewById(R.id.btAceptar);

        TextView btTitulo	= (TextView)customDialog.findViewById(R.id.tvTitulo);
        TextView btMsj1	    = (TextView)customDialog.findViewById(R.id.tvMsj1);
        TextView btMsj2	    = (TextView)customDialog.findViewById(R.id.tvMsj2);

        LinearLayout lyYN     = (LinearLayout)customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lyAcep   = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);

        btTitulo.setText(titulo);
        btMsj1.setText(msj1);
        btMsj2.setText(msj2);
        btMsj1.setText(msj1);

        lyYN.setVisibility(View.GONE);
        lyAcep.setVisibility(View.VISIBLE);

        // As in AvisoYN, the throw from this callback is what ends the nested Looper.loop below.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message m) {throw new RuntimeException();
            }
        });

        dialogButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                // The message is posted before focus moves, but the loop only stops once the
                // handler runs after this click handler returns.
                handler.sendMessage(handler.obtainMessage());
                if (cAccion.trim().equals("etPagado"))
                {
                    etPagado.requestFocus();
                } else if (cAccion.trim().equals("etEfectivo"))
                {
                    etEfectivo.requestFocus();
                } else if (cAccion.trim().equals("etPedido"))
                {
                    etPedido.requestFocus();
                } else if (cAccion.trim().equals("etFecha"))
                {
                    etFecha.requestFocus();
                }
            }
        });
        customDialog.show();

        //-----------------	Bloqueador ------------------//
        try{Looper.loop(); }catch(java.lang.RuntimeException re) { }
        //---------------------------------------------------------------//
    }

    /**
     * Adds the breakdown amounts to the given EFECTIVO with MdShared.bSuma and rounds to two
     * decimals; the YES button compares the result with PAGADO.
     */
    private float ControlCobrado (float pdEfectivo)      {
        float obCobrado = pdEfectivo;

        obCobrado = MdShared.bSuma(obCobrado,pdTarjeta);
        obCobrado = MdShared.bSuma(obCobrado,pdTalon);
        obCobrado = MdShared.bSuma(obCobrado,pdPagare);
        obCobrado = MdShared.bSuma(obCobrado,pdTransferencia);
        obCobrado = MdShared.bSuma(obCobrado,pdPicos);
        obCobrado = MdShared.bSuma(obCobrado,pdOtros);
        obCobrado = MdShared.bSuma(obCobrado,pdAppsMovil);
        obCobrado = MdShared.Redondea(obCobrado,2);

        return obCobrado;
    }

    /**
     * Returns false on any failure, leaving db unchanged.
     */
    private boolean AbrirBD() {

        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;
        }
        catch (Exception e) {return false;}
    }

    @Override
    public void onDestroy() {
        // Only closes a database opened by AbrirBD; a db supplied from outside while myBDAdapter
        // is still null is left open.
        if (myBDAdapter != null && db != null && db.isOpen()) {db.close();}
        myBDAdapter = null;
        super.onDestroy();
    }

    /**
     * Counts the rows the query returns by walking the cursor, so "SELECT *" gives the number of
     * rows; returns 0 for none and -1 if the walk fails.
     */
    public int ExecuteScalar(String cSQL)
    {
        int pnRegistros = 0;
        Cursor cursor = db.rawQuery(cSQL, null);
        try {
            if (cursor.moveToFirst())
            {
                do {pnRegistros = pnRegistros + 1;} while(cursor.moveToNext());
            }
            cursor.close();
        }
        catch(Exception e){pnRegistros=-1; cursor.close();}
        return pnRegistros ;
    }

    /**
     * Opens DatePickerFragment on today's date through the platform fragment manager; the chosen
     * date reaches etFecha through ondate.
     */
    private void showDatePicker() {
        DatePickerFragment fecha = new DatePickerFragment();
        Calendar calendar = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        fecha.setArguments(args);
        fecha.setCallBack(ondate);
        fecha.show(getActivity().getFragmentManager(), "datePicker");
    }

    /**
     * Opens FrmCompletaProm with the document key; a result code of 60 on request 60 cancels this
     * dialog.
     */
    private void EnlaceCompletPromo()
    {
        Intent intent = new Intent(getActivity(), FrmCompletaProm.class);
        Bundle extras = new Bundle();
        intent.putExtra("Pedido", pcShPedido);
        intent.putExtra("Ejercicio", piShEjercicio);
        intent.putExtra("Serie", pcShSerie);
        intent.putExtra("Centro", piShCentro);
        intent.putExtra("Terminal", pcShEmisor);
        intent.putExtra("Numero", pdShNumero);
        startActivityForResult(intent, 60);
    }
}
