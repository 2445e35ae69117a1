package quaritix.uti;

import android.widget.CheckBox;
import androidx.fragment.app.DialogFragment;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;

public class ArtiDialogFragment extends DialogFragment implements
        DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener{
    
    public General oGeneral;
    public PedidosCab oPedidosCab;
    public Articulo oArticulo;

    public int piDeciPre;

    private int piCEApl;
    private int piCETip;
    private String pcCECla = "";
    private float pdCEVal;

    private int piOfApl;
    private int piOfTip;
    private String pcOfCla = "";
    private float pdOfVal;
    private float pdOfPor;
    private float pdOfDesRES;
    private float pdOfPreRES;
    private String pcOfTipRES ="";
    private float pdCoeDesRES;
    private float pdCoePreRES;
    private String pcCoeTipRES = "";
    private String pcOfeMensa = "";
    private float pdCoePreAJU;

    private String pcCoeDes = "";
    private String pcCoeMensa = "";

    private CheckBox chkCoe;

    public interface onSubmitListener {
        public void setOnSubmitListener(String pcAccion, PedidosLin oPedidosLin,boolean Disponible, boolean pbGuar);
    }
    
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
                        pdOfPreRES=(float)MdShared.Redondea(Pre,piDeciPre);
                        pcOfTipRES="I";
                    }else{
                        pdOfDesRES=0;
                        pdOfPreRES=(float)MdShared.Redondea(Pre - pdOfVal,piDeciPre);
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
                    pdOfPreRES=(float)MdShared.Redondea(Pre,piDeciPre);
                    pcOfTipRES="%";

                    break;
            }

        }
    }





}
