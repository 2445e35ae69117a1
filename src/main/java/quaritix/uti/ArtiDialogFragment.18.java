package quaritix.uti;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import java.util.ArrayList;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;

/**
 * Dialog for editing one order line. It also receives results from the traceability, text and EAN
 * sub-dialogs.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener {

    private Button btnCoe, btnOfe, btnPrE;
    private Button btnDto, btnPrecio, btnProm, btnTRZ;
    private EditText etAlm, etBas,etLog, etCom, etPrec, etUnd, etNeto, etCan, etDto, etLote, etCanTot;
    private TextView lblNomLote;

    private ArrayAdapter<String> MotivoAdapter;
    public PedidosLin oPedidosLin;
    public Articulo oArticulo;
    public PedidosCab oPedidosCab;
    public Cliente oCliente;
    public General oGeneral;
    public String pcDocDoc,pcTipoDocu,pcUsuVAR, pcShLicencia, pcProvNota,pcGesCAM, pcGenFun;
    public boolean plSWFR, plSRCDLin;
    public int piDeciCan, piDeciDto, piDeciPre;
    private boolean plCargandoModi;

    private float pdCEVal = 0, pdOfVal = 0 , pdPrePor , pdPreVal;
    private float pdOfPor , pdOfPreRES, pdOfDesRES, pdCoeDesRES = 0, pdCoePreRES, pdCoePreAJU;
    private int piOfTip, piOfApl ,piCETip, piCEApl, piPreTip;
    private String  pcCECla="", pcCoeTipRES = "", pcCoeMensa= "";
    private String  pcOfCla ="", pcOfTipRES = "";
  private String   pcOfeMensa = "", pcPreCla = "";
    public float pdPreAntes, pdDtoAntes;

    private float pdPreEPorc = 0;
    private String pcPreERefe = "";
    Spinner  spmotivo, spInci;
    private CheckBox chkCoe, chkOfe, chkPre;
    private ArrayList<Combo> arrInci = new ArrayList<Combo>();


    public interface onSubmitListener {
        void setOnSubmitListener(String X, PedidosLin oPedidosLin, boolean plPedido, boolean plActArrUbi);
    }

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

                // Outside "Pedido" documents the stored quantity goes to the total field and the
                // entry field starts at 0.
                if ((pcDocDoc.trim().equals("Pedido")== false)){
                    etCanTot.setText(fFormataVer(oPedidosLin.getCan(),piDeciCan).trim());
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
                etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciPre));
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
                // Here the total field is filled for every document type, not only outside orders.
                etCanTot.setText(fFormataVer(oPedidosLin.getCan(),piDeciCan).trim());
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
                etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciPre));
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

}
