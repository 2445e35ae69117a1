package quaritix.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import quaritix.WeService.WSEnvioCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.uti.DialogoInci;

// Sales screen: event wiring of the header fields, discount display logic, and the
// launchers for the client, pending collection and deposit screens.
public class FrmVentas extends Fragment implements DialogoInci.onSubmitListener, WSEnvioCliente.AsyncResponse {

    private EditText etFecha, etFechaSum,
                    etDE, etDto;

    private boolean plYaCli, plSwPri,
                    plYaDE = false;

    private Spinner spTipDoc, spAccion;

    /**
     * piFoco records the last focused input: 1 client, 2 DE, 3 etFecha, 4 etFechaSum, 5 spTipDoc,
     * 6 spAccion, 7 etDto.
     */
    private int piFoco, piXXRuta;

    private String pcShLicencia, pcPuesto;

    private CheckBox chkFac, chkLogi, chkPV, chkTR, chkDOS;

    private Cliente oCliente;

    private General oGeneral;

    //Indica si el Cliente Tiene Depósitos
    private boolean plSiDepositos = false;

    private GestorGeneral gestorGEN;

    private LinearLayout lyIni;

    private TextView lblDto, tvNombrefis, tvNombrecom;

    private Button btnMenos, btnOK;

    private Dialog customDialog = null;
    /**
     * Set when Enter hands focus to DE for a client with DEs. While true, the client focus-loss
     * handler skips the not-found dialog.
     */
    private boolean plYaDialog = false;

    AutoCompleteTextView etCliente;

    private String pcNo;

    public void eventosEDIT() {

        // This try only covers registering the listeners. Exceptions thrown later inside the
        // callbacks, such as substring on a short Varios, are not caught here.
        try {
            etCliente.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Acts only when focus is lost with a non-empty client and plYaCli unset.
                    // Every other case, including losing focus with an empty field, falls into the
                    // reset branch below.
                    if(!hasFocus && !plYaCli && !etCliente.getText().toString().trim().equals("")){
                        if(leeCliente(etCliente.getText().toString(), etDE.getText().toString())){
                           if( TieneDE(etCliente.getText().toString())){

                               //Con licencia GRE o callejero por referencias, se abre el Callejero para elegir
                               if((pcShLicencia.trim().equals("GRE")) || (oGeneral.getVarios().substring(3, 4).trim().equals("1")) ){
                                    // plYaDE makes the callejero open once per entered code. It is
                                    // cleared whenever the client text changes.
                                    if (!plYaDE) {
                                        piFoco = 2;
                                        consultaClientes();
                                        plYaDE = true;
                                    }
                               }
                               etCliente.setNextFocusDownId(R.id.etDe);
                           }else{
                               etCliente.setNextFocusDownId(R.id.etFecha);
                               PintaCli(false);
                           }

                        }else{
                            if(!plYaDialog){
                                // Same order as the Enter path: capture client/DE for the message
                                // before clearing the field.
                                pcNo = etCliente.getText().toString().trim() + "/" + etDE.getText().toString().trim();
                                DialogoAviso("Cliente Inexistente", "Cliente " + pcNo + " no existe", "", false);
                                btnOK.setEnabled(true);
                                etCliente.setText("");
                                pcPuesto = "";
                            }
                        }
                    }else{
                        piFoco = 1;
                        plYaCli = false;
                        plSwPri = true;
                        if(!etCliente.getText().toString().trim().equals("")) {
                            etCliente.selectAll();
                        }
                    }
                }
            });

            etCliente.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER && !etCliente.getText().toString().trim().equals("")) {
                        if (leeCliente(etCliente.getText().toString(), etDE.getText().toString())) {
                            // The deposits flag is only reset on the Enter path after a successful
                            // lookup.
                            plSiDepositos = false;
                            if (TieneDE(etCliente.getText().toString())) {
                                //Con licencia GRE o callejero por referencias, se abre el Callejero para elegir
                                etCliente.setNextFocusDownId(R.id.etDe);

                                if ((pcShLicencia.trim().equals("GRE")) || (oGeneral.getVarios().substring(3, 4).trim().equals("1"))) {
                                    if (!plYaDE) {
                                        piFoco = 2;
                                        consultaClientes();
                                        plYaDE = true;
                                    }
                                }
                            } else {
                                // etFecha becomes the next focus target only when it is enabled.
                                // Otherwise the previous target is kept.
                                if(etFecha.isEnabled()) {
                                    etCliente.setNextFocusDownId(R.id.etFecha);
                                }
                                PintaCli(false);
                                AveriguaRuta(etCliente.getText().toString(), StringToInteger(etDE.getText().toString()));
                                // The entry is recorded before CargaGenerales reloads. The failure
                                // paths record "0","0","0" with an empty client and DE 0 instead.
                                gestorGEN.GrabaTipoEntrada("0", "1", "0", etCliente.getText().toString(), StringToInteger(etDE.getText().toString()));
                                CargaGenerales();
                            }
                        } else {
                            //Con DE "000" y cliente con DE, se abre el Callejero o se pasa el foco al DE
                            if(etDE.getText().toString().equals("000") && TieneDE(etCliente.getText().toString()))
                            {
                                if((pcShLicencia.trim().equals("GRE")) || (oGeneral.getVarios().substring(3, 4).trim().equals("1")) ){
                                    if (!plYaDE) {
                                        // piFoco 1 makes consultaClientes dismiss customDialog
                                        // before launching, unlike the piFoco 2 paths.
                                        piFoco = 1;
                                        consultaClientes();
                                        plYaDE = true;
                                    }
                                }else {
                                    piFoco = 2;
                                    etCliente.setNextFocusDownId(R.id.etDe);
                                    plYaDialog = true;
                                }
                            }else{
                                // pcNo must be built before the text is cleared. setText("") also
                                // fires afterTextChanged, which rewrites pcPuesto and resets
                                // plYaDE.
                                pcNo = etCliente.getText().toString().trim() + "/" + etDE.getText().toString().trim();
                                etCliente.setText("");
                                pcPuesto = "";
                                btnOK.setEnabled(true);

                                DialogoAviso("Cliente Inexistente", "Cliente " + pcNo + " no existe", "", false);
                            }
                        }
                        // Consuming Enter on ACTION_DOWN keeps the default Enter handling from
                        // also running. Enter's ACTION_UP still returns false.
                        return true;
                    } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_MENU ) {
                        // Any key press except Enter or Menu resets DE to "000". The first press
                        // after the field gains focus (plSwPri) also empties the client text, so
                        // typing replaces the previous code.
                        etDE.setText("000");
                        if (plSwPri) {
                            plSwPri = false;
                            etCliente.setText("");
                            plYaDE = false;
                        }
                    } else if(keyCode != KeyEvent.KEYCODE_ENTER){
                        etDto.setText("");
                    }
                    return false;
                }
            });

            etCliente.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // pcPuesto mirrors the client text on every change. plYaDE is reset so a new
                    // code can open the callejero again.
                    pcPuesto = etCliente.getText().toString();
                    plYaDE = false;
                }
            });

            etDE.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    // Posted so the keyboard request runs after the focus change completes. It
                    // runs on both gaining and losing focus.
                    etDE.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager)
                                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(etDE, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });

                    // On success this path only paints the client and moves to etFecha. Unlike the
                    // Enter handler, it calls neither AveriguaRuta nor GrabaTipoEntrada.
                    if(!hasFocus && !plYaCli && !etCliente.getText().toString().trim().equals("")){
                        if(leeCliente(etCliente.getText().toString(), etDE.getText().toString())){

                            PintaCli(false);

                            etDE.clearFocus();

                            etFecha.requestFocus();
                            etFecha.setCursorVisible(true);

                        }else{
                            pcNo = etCliente.getText().toString().trim() + "/" + etDE.getText().toString().trim();
                            btnOK.setEnabled(true);

                            DialogoAviso("Cliente Inexistente", "Cliente " + pcNo + " no existe", "", false);

                            Cancelar();

                            gestorGEN.GrabaTipoEntrada("0", "0", "0", "", 0);
                            CargaGenerales();

                        }
                    }else{
                        piFoco = 2;
                        plYaCli = false;
                    }
                }
            });

            etDE.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER && !etCliente.getText().toString().trim().equals("")) {
                        if(leeCliente(etCliente.getText().toString(), etDE.getText().toString())){
                            PintaCli(false);

                            AveriguaRuta(etCliente.getText().toString(), StringToInteger(etDE.getText().toString()));
                            gestorGEN.GrabaTipoEntrada("0", "1", "0", etCliente.getText().toString(), StringToInteger(etDE.getText().toString()));
                            CargaGenerales();

                            etDE.clearFocus();

                            etFecha.requestFocus();
                            etFecha.setCursorVisible(true);

                        }else{
                            pcNo = etCliente.getText().toString().trim() + "/" + etDE.getText().toString().trim();
                            btnOK.setEnabled(true);

                            DialogoAviso("Cliente Inexistente", "Cliente " + pcNo + " no existe", "", false);

                            Cancelar();

                            gestorGEN.GrabaTipoEntrada("0", "0", "0", "", 0);
                            CargaGenerales();
                        }
                        return true;
                    }
                    return false;
                }
            });

            etFecha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        piFoco = 3;
                    }
                }
            });

            etFechaSum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        piFoco = 4;
                    }
                }
            });

            spTipDoc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        piFoco = 5;
                    }
                }
            });

            spAccion.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        piFoco = 6;
                    }
                }
            });

            etDto.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // 66 is KeyEvent.KEYCODE_ENTER. This field reacts on ACTION_UP, while the
                    // client and DE fields react on ACTION_DOWN. An invalid discount keeps focus
                    // here.
                    if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == 66) {
                         if(!TestDto(etDto.getText().toString())){
                             etDto.requestFocus();
                         } else{
                             etFecha.requestFocus();
                         }
                        return true;
                    }
                    return false;
                }
            });

            etDto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // A comma is accepted as the decimal separator, so "2,5" becomes 2.5 and
                        // is reformatted to getDeciDto decimals. A positive value is labelled
                        // Quebranto, and zero or negative Descuento. Non-numeric text and the
                        // label are left unchanged.
                        if(MdShared.isNumerico(etDto.getText().toString(), oGeneral.getDeciDto())){
                            float lnImporte = Float.parseFloat(etDto.getText().toString().replace(",", "."));
                            etDto.setText(MdShared.fFormataVer(lnImporte, oGeneral.getDeciDto()));
                            if (lnImporte > 0) {
                                lblDto.setText("% Quebranto:");
                            } else {
                                lblDto.setText("% Descuento:");
                            }
                        }

                        // btnMenos is hidden on every focus loss, whether or not the value parsed.
                        btnMenos.setVisibility(View.GONE);
                    } else {
                        piFoco = 7;
                        btnMenos.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            // Duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(getActivity(), "eventosEDIT() "+ e.getMessage(), 1).show();
        }
    }

    /**
     * Returns true only when a client is entered and chkDOS is checked. It then loads discount,
     * checkboxes and background from the DOS or the normal client values.
     */
    private boolean CheckDOS() {
        boolean lbDos = false;
        try {
            if (!etCliente.getText().toString().trim().equals("")) {

                if(chkDOS.isChecked()){
                    lbDos = true;
                    etDto.setText(MdShared.fFormataVer(this.oCliente.getDtoDos(), oGeneral.getDeciDto()));
                    if (oCliente.getDtoDos() > 0) {
                        lblDto.setText("% Quebranto:");
                    } else {
                        lblDto.setText("% Descuento:");
                    }

                    //Posición 3 de GesDOS: qué Descuento toma en DOS
                    if(oGeneral.getGesDOS().substring(2, 3).trim().equals("1")){
                        etDto.setText(MdShared.fFormataVer(this.oCliente.getDto(), oGeneral.getDeciDto()));
                        if (oCliente.getDto() > 0) {
                            lblDto.setText("% Quebranto:");
                        } else {
                            lblDto.setText("% Descuento:");
                        }
                    }

                    if(oGeneral.getGesDOS().substring(2, 3).trim().equals("2")){
                        lblDto.setText("% Descuento:");
                        etDto.setText(MdShared.fFormataVer(0f, oGeneral.getDeciDto()));
                    }

                    // CliSW holds the flags in pairs: the DOS values sit at indexes 9, 7, 5, 3 and
                    // the non-DOS values at 8, 6, 4, 2. Only "0" unchecks. A blank character trims
                    // to "" and checks the box. CliSW shorter than 10 characters throws and ends
                    // in the catch.
                    if (oCliente.getCliSW().substring(9, 10).trim().equals("0")) {
                        chkFac.setChecked(false);
                    } else {
                        chkFac.setChecked(true);
                    }
                    //LOGI
                    if (oCliente.getCliSW().substring(7, 8).trim().equals("0")) {
                        chkLogi.setChecked(false);
                    } else {
                        chkLogi.setChecked(true);
                    }
                    //PV
                    if (oCliente.getCliSW().substring(5, 6).trim().equals("0")) {
                        chkPV.setChecked(false);
                    } else {
                        chkPV.setChecked(true);
                    }
                    //TR
                    if (oCliente.getCliSW().substring(3, 4).trim().equals("0")) {
                        chkTR.setChecked(false);
                    } else {
                        chkTR.setChecked(true);
                    }

                    // The degradado background marks DOS mode and degradado_verde the normal mode,
                    // the same pairing PintaDOS uses.
                    lyIni.setBackground(getResources().getDrawable(R.drawable.degradado));

                    return true;
                }else{
                    etDto.setText(MdShared.fFormataVer(this.oCliente.getDto(), oGeneral.getDeciDto()));
                    if (oCliente.getDto() > 0) {
                        lblDto.setText("% Quebranto:");
                    } else {
                        lblDto.setText("% Descuento:");
                    }

                    if (oCliente.getCliSW().substring(8, 9).trim().equals("0")) {
                        chkFac.setChecked(false);
                    } else {
                        chkFac.setChecked(true);
                    }
                    //LOGI
                    if (oCliente.getCliSW().substring(6, 7).trim().equals("0")) {
                        chkLogi.setChecked(false);
                    } else {
                        chkLogi.setChecked(true);
                    }
                    //PV
                    if (oCliente.getCliSW().substring(4, 5).trim().equals("0")) {
                        chkPV.setChecked(false);
                    } else {
                        chkPV.setChecked(true);
                    }
                    //TR
                    if (oCliente.getCliSW().substring(2, 3).trim().equals("0")) {
                        chkTR.setChecked(false);
                    } else {
                        chkTR.setChecked(true);
                    }

                    lyIni .setBackground(getResources().getDrawable(R.drawable.degradado_verde));

                    return false;
                }
            }

            return false;
        } catch (Exception e) {
            Toast.makeText(getActivity(), "CheckDOS() "+ e.getMessage(), 1).show();
            // lbDos is only set once the DOS branch is entered, so a failure there still reports
            // DOS as active.
            return lbDos;
        }
    }

    public void PintaDOS(boolean pIniciar) {
        try {
            if (pIniciar) {
                chkDOS.setChecked(true);
                lyIni.setBackground(getResources().getDrawable(R.drawable.degradado));
            } else {
                chkDOS.setChecked(false);
                lyIni.setBackground(getResources().getDrawable(R.drawable.degradado_verde));
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "PintaDOS() "+ e.getMessage(), 1).show();
        }
    }

    /**
     * Launches FrmConsuCli with request code 1. The client code is passed only when piFoco is 1 or
     * 2 and the client has DEs. Otherwise "Cliente" is empty.
     */
    public void consultaClientes(){
        try {
            String lcCliente = "";
            Intent i;
            if(piFoco == 2 && !etCliente.getText().toString().trim().equals("")){
                if(TieneDE(etCliente.getText().toString())){
                    lcCliente = etCliente.getText().toString();
                }
            }
            if(piFoco == 1 && !etCliente.getText().toString().trim().equals("")){
                if(TieneDE(etCliente.getText().toString())){
                    lcCliente = etCliente.getText().toString();
                    if(customDialog != null){
                        customDialog.dismiss();
                    }
                }
            }

            i = new Intent(getActivity(), FrmConsuCli.class);

            Bundle bundle = new Bundle();
            bundle.putString("Cliente", lcCliente);
            i.putExtras(bundle);
            startActivityForResult(i, 1);

        } catch (Exception e) {
            Toast.makeText(getActivity(), "consultaClientes() "+ e.getMessage(), 1).show();
        }
    }

    /**
     * Launches FrmPendCobro with request code 3, only when TienePCOB reports pending collections
     * for the client/DE.
     */
    public void consultaPCobro(){
        try {
            if (!etCliente.getText().toString().trim().equals("")) {
                if(TienePCOB(etCliente.getText().toString(), StringToInteger(etDE.getText().toString().trim()))){
                    Intent i = new Intent(getActivity(), FrmPendCobro.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("Cliente", etCliente.getText().toString());
                    bundle.putInt("DE", StringToInteger(etDE.getText().toString()));
                    bundle.putString("NomF", tvNombrefis.getText().toString());
                    bundle.putString("NomC", tvNombrecom.getText().toString());
                    bundle.putInt("Ruta", piXXRuta);
                    i.putExtras(bundle);
                    startActivityForResult(i, 3);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "consultaPCobro() "+ e.getMessage(), 1).show();
        }
    }

    /**
     * Launches FrmDepoCli with request code 4 without checking for deposits. Here the client code
     * is left-padded to 10 characters, while the other launchers pass it as typed.
     */
    public void consultaDepositos(boolean pModificar){
        try {
            if (!etCliente.getText().toString().trim().equals("")) {
                Intent i = new Intent(getActivity(), FrmDepoCli.class);

                Bundle bundle = new Bundle();
                bundle.putString("Cliente", MdShared.LPAD(etCliente.getText().toString(), 10));
                bundle.putInt("DE", StringToInteger(etDE.getText().toString()));
                bundle.putString("NomF", tvNombrefis.getText().toString());
                bundle.putString("NomC", tvNombrecom.getText().toString());
                bundle.putBoolean("Modificar", pModificar);
                i.putExtras(bundle);
                startActivityForResult(i, 4);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "consultaDepositos() "+ e.getMessage(), 1).show();
        }
    }

}
