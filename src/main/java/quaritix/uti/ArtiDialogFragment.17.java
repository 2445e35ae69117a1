package quaritix.uti;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.TmpONE;

public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener {

    DialogoTRZ TRZDialogo;

    private CheckBox chkOfe ;
    private CheckBox chkCoe ;
    private Button btnDto ;
    private EditText etPrec ;
    private EditText etDto  ;

    public float pdDtoQto ;
    public int   piDeciCan;
    public int   piDeciDto;
    public int   piDeciPre;
    public String pcLoteAnt;
    public String pcPreMinimo;
    public String pcTarifaMin;
    public String pcUsuFUN;
    public String pcShLicencia;

    private EditText etUnd  ;
    private EditText etLote ;

    private boolean plExceDto = false;
    private boolean plExcePre = false;

    public SQLiteDatabase db;

    private boolean plResul;

    public boolean plSWFR ;

    public String pcUsuExiControl ;
    public String pcUsuVAR;

    public General oGeneral;

    public TmpONE oTmpONE;

    private int piFoco ;

    public boolean plYabtnTrz=false;

    public int piProm=0 ;

    public Articulo oArticulo;
    public Cliente oCliente;
    public PedidosCab  oPedidosCab;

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
                if (((oArticulo.getTipArt().trim().equals("3") || pcUsuFUN.substring(0, 1).trim().equals("0")) && !pcPreMinimo.trim().equals("1")) || (chkOfe.getVisibility() != View.GONE && chkOfe.isChecked()) ||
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

    public interface onSubmitListener {
        void setOnSubmitListener(String pcAccion,PedidosLin oPedidoslin,boolean plExcDto,boolean plExcPre);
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
}
