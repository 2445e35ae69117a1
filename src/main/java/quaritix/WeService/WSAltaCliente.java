/*
 * Registers a new customer through the pWSAltaCliente SOAP operation off the UI thread and reports
 * the outcome to an optional listener. doInBackground copies the constructor's numeric keys,
 * series and every field of the ClienteNuevo into the request, calls the service and records in
 * fields whether the call failed, whether the service allowed the registration and the code it
 * returned. onPostExecute then reads those fields on the UI thread and calls one listener method
 * when respuestaWS is set. The task instance carries this state from the background step to the UI
 * step.
 */
package quaritix.WeService;

import android.app.Activity;
import android.os.AsyncTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import quaritix.beans.ClienteNuevo;
import quaritix.beans.MdShared;

public class WSAltaCliente extends AsyncTask<String, Integer, Integer>{

    /**
     * Built inside doInBackground, so these stay null until the task has run.
     */
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;

    // Variables que me indicaran si ha habido algun error en el Web Service
    boolean plErrWS = false;
    /**
     * Holds the text shown after "ERROR EN LA CONEXION "; it stays empty when a SOAP fault arrives
     * in the body, because that branch sets only the flag.
     */
    String pcErrWS = "";

    // Mensajes Y Aux
    public AsyncResponse respuestaWS = null;

    String pcShURL;
    Activity activity;
    /**
     * True only when the service's second result property trims to "0"; it stays false when the
     * call fails or the result is not a plain SoapObject.
     */
    private boolean plPuede;

    /**
     * Code returned for the new customer and passed to FinalCorrectoAltaCli; null unless a plain
     * SoapObject result was read.
     */
    private String pcCodAlta;

    /**
     * piTer is sent twice, as piTerminal and as tmpiNWTer.
     */
    int piEmpresa,piDel,piEje,piCen,piTer;
    String pcSerie,pcDoc;
    ClienteNuevo oCLiNew;

    /**
     * Only stores its arguments; nothing is sent until execute runs doInBackground, and
     * respuestaWS must be assigned before the task finishes for the result to be delivered.
     */
    public WSAltaCliente(String pcShURL, Activity activity, int piEmpresa, int piDel, int piEje, int piCen, int piTer, String pcSerie, String pcDoc, ClienteNuevo oCLiNew) {
        this.pcShURL = pcShURL;
        this.activity = activity;
        this.piEmpresa = piEmpresa;
        this.piDel = piDel;
        this.piEje = piEje;
        this.piCen = piCen;
        this.piTer = piTer;
        this.pcSerie = pcSerie;
        this.pcDoc = pcDoc;
        this.oCLiNew = oCLiNew;
    }


    @Override
    protected Integer doInBackground(String... params) {

        request =  new SoapObject(MdShared.NAMESPACE,"pWSAltaCliente");

        // Pauses one second on the background thread before building the request.
        esperarXsegundos(1);

        request.addProperty("piEmpre", piEmpresa);
        request.addProperty("piDeleg", piDel);
        request.addProperty("piTerminal", piTer);
        request.addProperty("tmpiNWEje", piEje);
        request.addProperty("tmpcNWSer", pcSerie);
        request.addProperty("tmpiNWCen", piCen);
        request.addProperty("tmpiNWTer", piTer);
        // The document number, the customer code "NUEVO CLIE" and tmpiNWDE are fixed values, not
        // taken from the customer object.
        request.addProperty("tmpdNWDoc", 0);
        request.addProperty("tmpcNWCli", "NUEVO CLIE");
        request.addProperty("tmpiNWDE", 0);

        request.addProperty("tmpcNWNomFis", oCLiNew.getNomFis());
        request.addProperty("tmpcNWNomCom", oCLiNew.getNomCom());
        request.addProperty("tmpcNWTacto", oCLiNew.getPersona());
        request.addProperty("tmpcNWCif", oCLiNew.getCif());

        request.addProperty("tmpcNWSig", oCLiNew.getSigla());
        request.addProperty("tmpcNWNum", oCLiNew.getNumero());
        request.addProperty("tmpcNWDom", oCLiNew.getDomicilio());
        request.addProperty("tmpcNWCodPos", oCLiNew.getCodPos());
        request.addProperty("tmpcNWPob", oCLiNew.getPoblacion());
        request.addProperty("tmpcNWProv", oCLiNew.getProvincia());
        request.addProperty("tmpcNWTlf1", oCLiNew.getTelefono1());
        request.addProperty("tmpcNWMail", oCLiNew.getcEmail());

        request.addProperty("tmpiNWRegFis", oCLiNew.getRegimen());
        request.addProperty("tmpiNWTar", oCLiNew.getTarifa());
        request.addProperty("tmpiNWTipFac", oCLiNew.getTipoFac());
        request.addProperty("tmpiNWEstab", oCLiNew.getEstab());
        request.addProperty("tmpiNWRutRep", oCLiNew.getiRutaRep());
        request.addProperty("tmpiNWRutMov", oCLiNew.getRutaMov());
        request.addProperty("tmpcNWDias", oCLiNew.getcDiasVisita());
        request.addProperty("tmpcNWFreq", oCLiNew.getFrecuencia());

        // Latitude and longitude are always sent as 0, whatever the customer data holds.
        request.addProperty("tmpdNWLat", 0);
        request.addProperty("tmpdNWLon", 0);
        request.addProperty("tmpcNWMAper", oCLiNew.getcHoraMAper());
        request.addProperty("tmpcNWMCier", oCLiNew.getcHoraMCierr());
        request.addProperty("tmpcNWTAper", oCLiNew.getcHoraTAper());
        request.addProperty("tmpcNWTCier", oCLiNew.getcHoraTCierr());
        request.addProperty("tmpcNWMotivo", oCLiNew.getcMotivo());

        request.addProperty("tmpcNWCodBaja", oCLiNew.getcCodBaja());
        request.addProperty("tmpiNWDEBaja", oCLiNew.getiDEBaja());
        request.addProperty("tmpcNWFecAlta", oCLiNew.getcFehcaAlta());
        request.addProperty("tmpcNWCheck", oCLiNew.getcCheck());
        request.addProperty("tmpiNWAgente", oCLiNew.getiAgente());
        request.addProperty("tmpiNWForPago", oCLiNew.getForPag());

        request.addProperty("tmpcNWPDC", oCLiNew.getcPDC());
        request.addProperty("tmpcNWPDT", oCLiNew.getcPDT());

        // SOAP 1.1 envelope without .NET conventions; the call replaces bodyIn with the parsed
        // response body.
        envelope =  new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn=true;
        envelope.setOutputSoapObject(request);

        androidHttpTransport  = new HttpTransportSE(pcShURL);

        androidHttpTransport.setXmlVersionTag( "<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;

        try {
            androidHttpTransport.call(MdShared.SOAP_ACTION+"pWSAltaCliente",envelope);
            // A fault in the body sets only the error flag, so the listener receives the bare
            // connection-error prefix with an empty detail.
            if(envelope.bodyIn instanceof org.ksoap2.SoapFault){
                String str=((org.ksoap2.SoapFault)envelope.bodyIn).faultstring;

                plErrWS = true; // marcamos el flag de error

                envelope.setAddAdornments(false);
            }else{
                plErrWS = false;

                // If the body is neither a fault nor a SoapObject this cast throws, and the
                // generic catch records the exception message.
                SoapObject result = (SoapObject) envelope.bodyIn;

                // Exact class comparison: a subclass of SoapObject is treated as an envelope
                // error.
                if(result.getClass() == SoapObject.class)
                {

                    // Property 1 decides permission: for example " 0 " trims to "0" and allows the
                    // registration, while "1" or any other text refuses it.
                    if (result.getProperty(1).toString().trim().trim().equals("0"))
                        plPuede=true;
                    else
                        plPuede=false;

                    // Property 3 holds the new customer code, stored trimmed.
                    if (result.getProperty(3).toString()!=null)
                        pcCodAlta=result.getProperty(3).toString().trim();


                }
                else {
                    plErrWS = true; // marcamos el flag de error
                    pcErrWS = "SoapEnvelope Error";
                }
            }
        }catch (org.ksoap2.SoapFault f) {

            // Thrown faults and any other exception, such as a missing property index, mark the
            // call as failed; String.valueOf turns a null message into the text "null".
            plErrWS = true;
            pcErrWS = String.valueOf(f.getMessage());
            f.printStackTrace();

        }catch (Exception e) {

            plErrWS = true;
            pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();

        }

        // Placed after the catches, so the transport is reset on both the success and failure
        // paths.
        androidHttpTransport.reset();

        // The Integer result is unused; onPostExecute relies on the fields instead.
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {

        super.onPostExecute(integer);


        // Runs on the UI thread after doInBackground; the error flag decides which listener method
        // fires.
        if (plErrWS){  // hemos encontrado algun error en el Web Service

            plErrWS = false;

            try {

                // With no listener attached the outcome is dropped silently.
                if (respuestaWS!=null)
                    respuestaWS.FinalErrorAltaCli("ERROR EN LA CONEXION "+ pcErrWS);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else { // No ha habido error en el Web Service

            try {
                if (respuestaWS!=null){
                    // A call that succeeded still reports an error when the service refused the
                    // registration.
                    if (plPuede)
                        respuestaWS.FinalCorrectoAltaCli(pcCodAlta);
                    else
                        respuestaWS.FinalErrorAltaCli("ALTA NO PERMITIDA EN TERAGEST");
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Blocks the calling thread; on interrupt it returns early and re-sets the interrupt flag so
     * callers can still see it.
     */
    private void esperarXsegundos(int segundos) {
        try {
            final int MILISEGUNDOS=1000;
            Thread.sleep(segundos*MILISEGUNDOS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * FinalCorrectoAltaCli receives the new customer code despite its parameter name;
     * FinalErrorAltaCli receives a message text.
     */
    public interface AsyncResponse {
        void FinalCorrectoAltaCli(String Error);
        void FinalErrorAltaCli(String Error);
    }

}
