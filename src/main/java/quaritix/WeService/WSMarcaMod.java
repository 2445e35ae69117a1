/*
 * Sends an order's key fields to the pWSMarcaMod SOAP operation on a background thread and turns
 * the integer status it returns into a listener callback. doInBackground stores that status in
 * piRespuesta or sets plErrWS. onPostExecute first appends an audit line, then calls FinalCorrecto
 * with the order object it was given, or FinalError with a message chosen from the status.
 */
package quaritix.WeService;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;

public class WSMarcaMod extends AsyncTask<String, Integer, Integer>  {

    /**
     * Status read from response property 1: 0 means success, and 1 to 5 select specific messages
     * in onPostExecute.
     */
    private int piRespuesta;
    String pcShURL;
    Activity activity;
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrWS = false;
    String pcErrWS = "";
    int piEmpresa, piDel, piEje, piCen,piTer;
    float pdDoc;
    String pcSer;
    /**
     * Not sent to the server; on success it is handed back unchanged to FinalCorrecto.
     */
    PedidosCab oPedSel;

    /**
     * At most one of these runs per task, and only when respuestaWS is set.
     */
    public interface AsyncResponse { void FinalCorrecto(PedidosCab oPedSel); void FinalError(String ErrorOutput); }
    public WSMarcaMod.AsyncResponse respuestaWS = null;

    public WSMarcaMod(String shURL, Activity activity, int piEmpresa, int piDel, int piEje, int piCen, int piTer  , String pcSer, float pdDoc, PedidosCab oPedSel){
        this.pcShURL = shURL;
        this.activity = activity;
        this.piEmpresa = piEmpresa;
        this.piDel = piDel;
        this.piEje = piEje;
        this.piCen = piCen;
        this.piTer = piTer;
        this.pcSer = pcSer;
        this.pdDoc = pdDoc;
        this.oPedSel = oPedSel;
    };

    @Override
    protected Integer doInBackground(String... params) {
        request = new SoapObject(MdShared.NAMESPACE, "pWSMarcaMod");


        esperarXsegundos(1);

        request.addProperty("piEmp",piEmpresa);
        request.addProperty("piDel",piDel);
        request.addProperty("piEje",piEje);
        request.addProperty("pcSer",pcSer);
        request.addProperty("piCen",piCen);
        request.addProperty("piTer",piTer);
        // The float is sent as text: 1234f goes out as 1234.0, and values of 10^7 or more use
        // exponent form, for example 1.0E7.
        request.addProperty("pdDoc",String.valueOf(pdDoc));


        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);
        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;
        try {
            androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSMarcaMod", envelope);
            if (envelope.bodyIn instanceof SoapFault)
            {
                // A fault body sets the flag but leaves pcErrWS empty, so the audit line ends
                // right after the dash.
                plErrWS = true;
                String str = ((SoapFault)envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
            }
            else
            {
                SoapObject res = (SoapObject)envelope.bodyIn;
                if (res.getClass() == SoapObject.class) {
                    // A non-numeric status throws NumberFormatException, which the catch below
                    // records as an error.
                    piRespuesta = Integer.parseInt(res.getProperty(1).toString());
                    plErrWS = false;
                }else {plErrWS = true;pcErrWS = "SoapEnvelope Error";}
            }
            androidHttpTransport.reset();
        }
        catch (SoapFault e) {plErrWS = true;pcErrWS = String.valueOf(e.getMessage());e.printStackTrace();}
        catch (Exception e) {plErrWS= true;pcErrWS = String.valueOf(e.getMessage());e.printStackTrace();}

        androidHttpTransport.reset();
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        if (!(plErrWS)) {
            try {
                GrabarAuditoriaWS("MarcaMod CONECTADO  - ");
                // Status 0 returns the original order; 1 to 5 map to fixed messages, and any other
                // non-zero value produces an empty message.
                if (piRespuesta == 0) {if (respuestaWS !=null) { respuestaWS.FinalCorrecto(oPedSel); }
                }else {if (respuestaWS !=null) { respuestaWS.FinalError(piRespuesta==5?"Ya iniciada preparacion de pedido":(piRespuesta==4?"Pedido ya actualizado.":(piRespuesta==3?"Pedido esta siendo modificado.":(piRespuesta==2?"Pedido asignado a camión de reparto.":(piRespuesta==1?"Pedido no encontrado en el servidor":""))))); }
                }
            } catch (IOException e) {e.printStackTrace(); }
        }else {
            try {
                GrabarAuditoriaWS("MarcaMod ERROR  - " + pcErrWS);
                // Every failure reaches the listener as the same fixed text; the details go only
                // to the audit file.
                if (respuestaWS !=null) { respuestaWS.FinalError("Error de conexion"); }
            } catch (IOException e) {e.printStackTrace(); }
        }
    }

    private void esperarXsegundos(int segundos) {
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Appends one line of the form dd/MM/yyyy - HH:mm:ss - text, using the device locale, to the
     * file returned by MdShared.ExisteFicheroPDA, and does nothing when that returns null. Write
     * errors are printed and swallowed here.
     */
    private void GrabarAuditoriaWS(String pcText) throws IOException {
        if (MdShared.ExisteFicheroPDA(activity) == null) {
            return;
        }
        try {
            String dateToStr = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
            String hourToStr = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
            File path = MdShared.ExisteFicheroPDA(activity);
            // FileWriter opens in append mode, so earlier audit entries are kept.
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(path, true)));
            out.println(dateToStr + " - " + hourToStr + " - " + pcText);
            out.close();
        } catch (IOException e) {
            System.out.println(e);
        }
    }

}
