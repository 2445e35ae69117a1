package quaritix.uti;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.fragment.app.DialogFragment;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import quaritix.beans.Articulo;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosLin;

public class ArtiDialogFragment extends DialogFragment implements   DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener {

        private Button btnDto;
        Button btAceptar;

        private EditText etPrec;

        private EditText etDto;

        EditText etExDis;

        EditText etPedRec;

        EditText etPedSer;

        EditText etExFut;

        private CheckBox chkCoe;

        private CheckBox chkOfe;

        private CheckBox chkPre;

        private LinearLayout lyPulsa;

        private boolean plModPre=false;
        private boolean plModDto=false;
        private String pcOfCla="";
        private String pcCECla="";
        private float pdCoePreRES,pdOfPreRES,pdCoeDesRES,pdOfDesRES;

        private String pcCoeTipRES="";
        private String pcOfTipRES="";
        private boolean plCargandoModi;
        private Dialog DialogExistWS = null;
        public boolean plTiempo=false;



    public String pcShEmpresa,pcShURL;
    public int  piShEjercicio;
    public    int piDeciPre,piDeciDto;
    private           String pcExi="", pcExiUnd, pcEXiD,pcExiDUnd,pcExiF,pcExiFUnd,pcEPDC,pcUnEPDC,pcEPDV,pcUnEPDV,pcTrasCan,pcTrasUnd,pcEDep;
    private           String pcErrWS;
    private           boolean plErrWS;
    public            Articulo oArticulo;
    private           String pcFechaRecibir,pcFechaServir;
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport=null;

    /**
     * Fetches stock figures for oArticulo from the web service off the UI thread. Results are
     * parked in the pcExi… fields and shown by onPostExecute.
     */
    private class AsyncExisFuturo extends AsyncTask<String , Integer,Integer > {

        @Override
        protected Integer doInBackground(String... params) {

            String lcURL,lcNAMESPACE,lcMETHOD_NAME,lcSOAP_ACTION;

            lcURL=pcShURL;
            lcSOAP_ACTION=MdShared.SOAP_ACTION;
            lcMETHOD_NAME="pleeexiwebservice";
            lcNAMESPACE=MdShared.NAMESPACE;

            //cargando info de Web Service
            request = new SoapObject(lcNAMESPACE,lcMETHOD_NAME);
            esperarXsegundos(1);
            request.addProperty("lcUsuario", "ADM"); //el usuario es ADM.
            request.addProperty("liEmpre",pcShEmpresa);
            request.addProperty("liDele",0);
            request.addProperty("liDeleArt",0);
            request.addProperty("liEjer",piShEjercicio);
            request.addProperty("lcArticulo",oArticulo.getCodigo());
            request.addProperty("liPre",oArticulo.getPrese());
            request.addProperty("liDeAlma",1);
            request.addProperty("liHaAlma",1);
            request.addProperty("lcAccion","A");
            request.addProperty("lfFeaRecibir",pcFechaRecibir);
            request.addProperty("lfFeaServir",pcFechaServir);

            envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // Request properties are serialized without .NET-style namespace handling.
            envelope.dotNet = false;
            envelope.bodyIn=true;

            envelope.setOutputSoapObject(request);

            androidHttpTransport = new HttpTransportSE(lcURL);
            // This XML declaration is prepended to every request body.
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

            //Notifica por logcat respuesta y solicitud cuando pones true.

            androidHttpTransport.debug = false;
            try {
                // The SOAP action is the shared action prefix followed by the method name.
                androidHttpTransport.call(lcSOAP_ACTION + lcMETHOD_NAME,
                        envelope);

                // On a SOAP fault every field gets the marker text, so the dialog shows it in
                // place of figures. plTiempo is set to true here.
                if (envelope.bodyIn instanceof SoapFault) {
                    String str= ((SoapFault) envelope.bodyIn).faultstring;
                    envelope.setAddAdornments(false);
                    pcExi="!!ERR CONNECT!!";
                    pcExiUnd="!!ERR CONNECT!!";
                    pcEXiD="!!ERR CONNECT!!";
                    pcExiDUnd="!!ERR CONNECT!!";
                    pcExiF="!!ERR CONNECT!!";
                    pcExiFUnd="!!ERR CONNECT!!";
                    pcEPDC="!!ERR CONNECT!!";
                    pcUnEPDC="!!ERR CONNECT!!";
                    pcEPDV="!!ERR CONNECT!!";
                    pcUnEPDV="!!ERR CONNECT!!";
                    pcTrasCan="!!ERR CONNECT!!";
                    pcTrasUnd="!!ERR CONNECT!!";
                    pcEDep="!!ERR CONNECT!!";

                    plTiempo=true;
                } else {
                    SoapObject result = (SoapObject) envelope.bodyIn;
                    // The 13 values are read by position, starting at index 1 and ending at 13, so
                    // this order must match the server's output order. A response with fewer
                    // properties throws, and that is handled by the generic catch below.
                    if (result.getClass() == SoapObject.class)  {
                        // las propiedades de la respuesta empiezan en el indice 1
                        int po=1;
                       pcExi=result.getProperty(po).toString().trim();po++;
                       pcExiUnd=result.getProperty(po).toString().trim();po++;
                       pcEXiD=result.getProperty(po).toString().trim();po++;
                       pcExiDUnd=result.getProperty(po).toString().trim();po++;
                       pcExiF=result.getProperty(po).toString().trim();po++;
                       pcExiFUnd=result.getProperty(po).toString().trim();po++;
                        pcEPDC=result.getProperty(po).toString().trim();po++;
                        pcUnEPDC=result.getProperty(po).toString().trim();po++;
                        pcEPDV=result.getProperty(po).toString().trim();po++;
                        pcUnEPDV=result.getProperty(po).toString().trim();po++;
                        pcTrasCan=result.getProperty(po).toString().trim();po++;
                        pcTrasUnd=result.getProperty(po).toString().trim();po++;
                        pcEDep=result.getProperty(po).toString().trim();po++;

                    } else {
                        plErrWS=true;
                        pcErrWS="SoapEnvelope Error";
                    }

                }
            } catch (SoapFault e) {
                plErrWS=true;
                pcErrWS= e.getMessage().toString();
                e.printStackTrace();
            } catch (Exception e) {
                // While plTiempo is true, an exception only records the message and no error
                // dialog is raised in onPostExecute.
                if (plTiempo==false) {
                    plErrWS=true;
                }
                pcErrWS= e.getMessage().toString();
                e.printStackTrace();
            }

            // This runs after both success and failure, because both catches swallow the
            // exception.
            androidHttpTransport.reset();
            return null;
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            int ad = progress[0];
            super.onProgressUpdate(progress);
        }
        /**
         * Runs on the UI thread. Only four of the thirteen values are displayed.
         */
        @Override
        protected void onPostExecute(Integer result) {
            lyPulsa.setEnabled(true);

            etExDis.setText(pcEXiD);
            etPedRec.setText(pcEPDC);
            etPedSer.setText(pcEPDV);
            etExFut.setText(pcExiF);
            btAceptar.setText("Aceptar");

            // The fields are cleared after display so a later run starts from empty strings.
            pcExi="";
            pcExiUnd="";
            pcEXiD="";
            pcExiDUnd="";
            pcExiF="";
            pcExiFUnd="";
            pcEPDC="";
            pcUnEPDC="";
            pcEPDV="";
            pcUnEPDV="";
            pcTrasCan="";
            pcTrasUnd="";
            pcEDep="";

            // DialogExistWS starts as null, so it must have been created before the task can end
            // with plErrWS set.
            if (plErrWS) {
                DialogExistWS.dismiss();
                plErrWS=false;
                Aviso("(Error Web-Service)"+pcErrWS);
                PonerFoco();
            }

        }

    }

    /**
     * Keeps the price and discount fields in step with the coefficient, offer and tariff
     * checkboxes. The offer price wins over the coefficient price, and both win over the tariff
     * price.
     */
    class myCheckBoxChnageClicker implements CheckBox.OnCheckedChangeListener
    {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // All checkbox changes are ignored while plCargandoModi is true.
            if (!plCargandoModi) {

                // The coefficient and offer boxes only rewrite the price while plModPre is false.
                // When it is true, the typed price is kept.
                if (buttonView == chkCoe && !plModPre) {
                    if (!pcOfCla.trim().equals("")) {
                        fxOfe(false, true);    /* quito el click  */
                    }
                    // This branch is taken only when an offer class exists and its box is ticked.
                    // Otherwise only the coefficient state decides.
                    if (!pcOfCla.trim().equals("")&& chkOfe.isChecked() ) {
                        if (chkOfe.isChecked()) {
                            etPrec.setText(fFormataVer(pdOfPreRES, piDeciPre));
                            etDto.setText(fFormataVer(0, piDeciDto));
                            // "%" marks a percentage discount, and any other type is shown as an
                            // amount.
                            if (pcOfTipRES.trim().equals("%")) {
                                btnDto.setText("Dto(%)");
                            } else {
                                btnDto.setText("Dto(I)");
                            }
                            etDto.setText(fFormataVer(pdOfDesRES, piDeciDto));
                        } else if (!pcCECla.trim().equals("") && chkCoe.isChecked()) {
                            etPrec.setText(fFormataVer(pdCoePreRES, piDeciPre));
                            etDto.setText(fFormataVer(0, piDeciDto));
                            if (pcCoeTipRES.trim().equals("%")) {
                                btnDto.setText("Dto(%)");
                            } else {
                                btnDto.setText("Dto(I)");
                            }
                            etDto.setText(fFormataVer(pdCoeDesRES, piDeciDto));
                        } else {
                            etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre));
                            btnDto.setText("Dto(%)");
                            etDto.setText(fFormataVer(0, piDeciDto));
                        }
                        fxMiraCOP();

                    } else {  // puede que no tenga de ofe pero si coe
                        // With the box ticked the coefficient price and discount apply. Unticked,
                        // the tariff price applies with a zero percentage discount.
                        if (isChecked) {
                            etPrec.setText(fFormataVer(pdCoePreRES,piDeciPre));
                            if (!etDto.isEnabled() ) {
                                etDto.setText(fFormataVer(0,piDeciDto));
                            }
                            if (pcCoeTipRES.trim().equals("%")) {
                                btnDto.setText("Dto(%)");
                            } else {
                                btnDto.setText("Dto(I)");
                            }
                            etDto.setText(fFormataVer(pdCoeDesRES,piDeciDto));

                        } else {
                            etPrec.setText(fFormataVer(BuscaTarifa(),piDeciPre));
                            btnDto.setText("Dto(%)");
                            etDto.setText(fFormataVer(0,piDeciDto));
                        }
                        fxMiraCOP();
                    }
                }//fin coe
                // The offer box falls back first to the coefficient, if one exists and is ticked,
                // and then to the tariff.
                if (buttonView == chkOfe && !plModPre) {
                    if (isChecked) {
                        etPrec.setText(fFormataVer(pdOfPreRES, piDeciPre));
                        etDto.setText(fFormataVer(0, piDeciDto));
                        if (pcOfTipRES.trim().equals("%")) {
                            btnDto.setText("Dto(%)");
                        } else {
                            btnDto.setText("Dto(I)");
                        }
                        etDto.setText(fFormataVer(pdOfDesRES, piDeciDto));
                    } else if (!pcCECla.trim().equals("") && chkCoe.isChecked()) {
                        etPrec.setText(fFormataVer(pdCoePreRES, piDeciPre));
                        etDto.setText(fFormataVer(0, piDeciDto));
                        if (pcCoeTipRES.trim().equals("%")) {
                            btnDto.setText("Dto(%)");
                        } else {
                            btnDto.setText("Dto(I)");
                        }
                        etDto.setText(fFormataVer(pdCoeDesRES, piDeciDto));
                    } else {
                        etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre));
                        btnDto.setText("Dto(%)");
                        // On the tariff fallback the discount is zeroed when the field is
                        // disabled, or when plModDto is false. A discount entered while plModDto
                        // is true is kept.
                        if (!etDto.isEnabled()){
                            etDto.setText(fFormataVer(0, piDeciDto));
                        } else if  (!plModDto) {
                            etDto.setText(fFormataVer(0, piDeciDto));
                        }
                    }
                    fxMiraCOP();
                }
                // The chkPre box changes no fields itself. It only re-runs fxMiraCOP.
                if (buttonView == chkPre) {
                    fxMiraCOP();
                }
            }
        }
    }

    /**
     * Callback carrying a String, the PedidosLin and two flags back to the caller.
     */
    public interface onSubmitListener {
        void setOnSubmitListener(String p0, PedidosLin p1, boolean p2, boolean p3);
    }
}
