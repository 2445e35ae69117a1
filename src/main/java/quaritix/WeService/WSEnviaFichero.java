/*
 * Work runs in three steps inside doInBackground: read the whole file into memory and encode it,
 * fill the request with a remote folder, a prefixed file name and the encoded content, then call
 * the service and check the reply's type. Errors from any step end up in plErrWS and pcErrWS,
 * which onPostExecute reads on the UI thread to choose the delegate callback. The reply content
 * itself is not read beyond that type check.
 */
package quaritix.WeService;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import quaritix.app.FrmComm;
import quaritix.beans.MdShared;

/**
 * Uploads a file from the MiBaseDeDatos folder under the app's external files directory to
 * pWSRecibirFichero, Base64-encoded. The caller is told whether the upload failed, with its error.
 */
public class WSEnviaFichero extends AsyncTask<String, Integer, Integer> {

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrWS = false;
    String pcErrWS = "";
    /**
     * Local name inside MiBaseDeDatos; also sent as the remote name after the copy number.
     */
    String pcNomFichero="";

    // Mensajes Y Aux
    public AsyncResponse delegate = null;

    String pcShURL;
    Activity activity;
    /**
     * Prepended as digits to the remote file name.
     */
    int piNumCop;
    /**
     * Becomes the last folder of the remote path.
     */
    String pcLicencia;

    /**
     * Takes an FrmComm but stores it as an Activity, used only to find the external files
     * directory.
     */
    public WSEnviaFichero(String pcShURL, FrmComm activity, String pcNomFichero, int piNumCop, String pcLicencia) {
        this.pcShURL = pcShURL;
        this.activity = activity;
        this.pcNomFichero=pcNomFichero;
        this.piNumCop=piNumCop;
        this.pcLicencia = pcLicencia;
    }

    //Esto se ejecuta en el hilo
    @Override
    protected Integer doInBackground(String... params) {

        String pcRutaFichero;
        String lcRutaParcial1="C:\\ANDROIDCOPIAS\\";
        String lcRutaParcial2=pcLicencia;

        // Example: licence "L01" gives C:\ANDROIDCOPIAS\L01\ as the folder sent to the service.
        pcRutaFichero=lcRutaParcial1  + lcRutaParcial2 + "\\";

        try
        {
            /*SEGUNDO: SACAMOS EL FICHERO A ENVIAR*/
            String strFicheroBase64="";

            File file = new File(activity.getExternalFilesDir(null) +"/MiBaseDeDatos/" +pcNomFichero);

            try {

                //convert file into array of bytes
                FileInputStream fileInputStream = new FileInputStream(file);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
                // The buffer is sized to the whole file, so the full content is held in memory and
                // its length must fit in an int; a single read call fills it.
                byte[] bArray = new byte[(int)file.length()];

                bufferedInputStream.read(bArray);
                bufferedInputStream.close();

                // Base64.DEFAULT wraps the encoded text with line breaks.
                strFicheroBase64 =Base64.encodeToString(bArray, Base64.DEFAULT);

            }catch(IOException exception){
                // If reading fails, the error flag is set and no request is sent.
                System.err.println(exception);
                plErrWS = true;
                pcErrWS = exception.toString();
                return null;
            }
            /*FIN SEGUNDO*/

            request =  new SoapObject(MdShared.NAMESPACE, "pWSRecibirFichero");

            // Waits one second on the background thread before filling the request.
            esperarXsegundos(1);

            /*TERCERO: AÑADIMOS LOS PARAMETROS*/
            request.addProperty("pcUsuario", "WS_USER_PLACEHOLDER");
            request.addProperty("pcClaveUsuario", "WS_PASSWORD_PLACEHOLDER");
            request.addProperty("pcRutaFichero", pcRutaFichero);
            // Copy number followed directly by the local name: copy 2 of "datos.db" is sent as
            // "2datos.db".
            request.addProperty("pcNombreFichero", piNumCop + pcNomFichero);
            request.addProperty("pcFichero",strFicheroBase64);
            /*FIN TERCERO*/
        } catch (Exception e){

        }

        // SOAP 1.1 envelope without .NET conventions; the call replaces bodyIn with the parsed
        // response body.
        envelope =  new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn=true;
        envelope.setOutputSoapObject(request);

        androidHttpTransport  = new HttpTransportSE(pcShURL);

        androidHttpTransport .setXmlVersionTag( "<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport .debug = false;

        try {

            androidHttpTransport .call(MdShared.SOAP_ACTION+"pWSRecibirFichero",envelope);


            // A fault returned in the body sets plErrWS.
            if(envelope.bodyIn instanceof org.ksoap2.SoapFault){

                String str=((org.ksoap2.SoapFault)envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
                plErrWS = true;
                pcErrWS = str;

            }else{

                SoapObject result = (SoapObject) envelope.bodyIn;

                // Any reply that is not exactly a SoapObject counts as an error; its properties
                // are not read.
                if(result.getClass() != SoapObject.class){

                    plErrWS = true; // marcamos el flag de error
                    pcErrWS = "SoapEnvelope Error";

                }
            }
            androidHttpTransport.reset();
        }catch (org.ksoap2.SoapFault f) {

            plErrWS = true;
            pcErrWS = f.getMessage().toString();

            f.printStackTrace();

        }catch (Exception e) {

            plErrWS = true;
            pcErrWS = String.valueOf(e.getMessage());

            e.printStackTrace();

        }

        // Runs after the catches, so the transport is reset on the failure paths as well.
        androidHttpTransport.reset();

        return  null;
    }

    @Override
    protected void onPreExecute() {
    }

    //Esto se ejecuta cuando acaba doInBackground
    @Override
    protected void onPostExecute(Integer integer) {

        // A failure is passed on with its message, as WSNotificaciones does.
        if (delegate!=null) {
            if (plErrWS) delegate.processFinishError(pcErrWS);
            else delegate.processFinish();
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    /**
     * Blocks the calling thread; on interrupt it returns early and re-sets the interrupt flag.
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
     * processFinishError receives pcErrWS, which holds an exception text, a fault string or
     * "SoapEnvelope Error".
     */
    public  interface AsyncResponse {
        void processFinish();
        void processFinishError(String cError);
    }

}
