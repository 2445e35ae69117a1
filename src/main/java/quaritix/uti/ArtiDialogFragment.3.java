package quaritix.uti;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import java.util.ArrayList;
import java.util.Locale;
import quaritix.adapters.IncilinAdapter;
import quaritix.app.R;
import quaritix.bbdd.GestorAlbCirLin;
import quaritix.bbdd.GestorAlmaWW;
import quaritix.bbdd.GestorAlmacen;
import quaritix.beans.AlmaWW;
import quaritix.beans.Almacen;
import quaritix.beans.ArtiDat;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;

public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener,
        DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener {
    // Atributos De Clase
    public GestorAlmaWW gestorALMAWW;
    public SQLiteDatabase db;
    public GestorAlmacen gestorALMA;
    public GestorAlbCirLin gestorALBCIRLIN;
    public Articulo oArticulo;
    private AlmaWW oAlmaWW;
    private Almacen oAlmacen;
    public General oGeneral;
    private float pdFianza;
    private boolean plEnvase, plDeposito, plAgeExi;
    private LinearLayout lyIni, lyPrecio;
    public PedidosCab oPedidosCab;
    public String pcUsuExiControl,pcUsuVAR;
    // COE
    private float pdCoeDesRES, pdCoePreRES;
    private String pcCECla = "", pcCoeTipRES="";
    // OFE
    private float pdOfDesRES, pdOfPreRES;
    private String pcOfCla = "", pcOfTipRES="";
    public String pcDes = "",pcResum="";
    private String pcPreCla = "";
    // Para hoja de ruta
    public String pcGesCAM, pcHoja;
    public boolean plYabtnTrz=false;
    public Cliente oCliente;
    private Combo oCombo;
    Spinner spInci;
    private ArrayList<Combo> arrInci = new ArrayList<>();
    private TextView lblDes, lblRes, lblExi;
    private CheckBox chkOfe, chkCoe, chkPre;
    private Button btnOfe, btnCoe, btnPrE, btnProm, btnDto, btnImg, btnPrecio;
    private IncilinAdapter adapInc;
    private EditText etDto, etPrec;
    public ArtiDat oArtiDat;
    public boolean plSWFR;
    public String pcF10PromInt, pcF10PromExt, pcGenFun;
    public boolean plYaGrabada;
    public String pcDocDoc, pcShPedido, pcProvNota;
    public int piDeciDto, piDeciPre, piDeciCan, piProm = 0, piTarifa;
    public boolean plSRCDLin;
    public boolean plHayImg;
    private boolean plResul;
    public String pcGenEnvases,pcDos,pcShLicencia;

    /**
     * Un contenedor Activity debe implementar esta interface para que se envie (y capture) el resultado
     */
    public interface onSubmitListener {
        void setOnSubmitListener(String gasto, PedidosLin oLin, boolean plStop, boolean plConsul);
    }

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
            if (pdExi != 0) {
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
}
