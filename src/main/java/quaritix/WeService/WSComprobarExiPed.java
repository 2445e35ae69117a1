/*
 * Asks the pWSComprobarExiPed SOAP operation for per-article stock and ordered quantities for one
 * company, branch, exercise and warehouse, and builds a message listing the articles that pass its
 * check. doInBackground sends the constructor's five values, walks the rows in the second result
 * property and appends a line to pcMensaje for each qualifying row, or records an error in plErrWS
 * and pcErrWS. onPostExecute appends an audit line to a device file when that file exists, then
 * passes either the message or a fixed connection error to the optional resExisPed listener.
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

import quaritix.beans.Cliente;
import quaritix.beans.MdShared;

public class WSComprobarExiPed extends AsyncTask<String, Integer, Integer> {
    /**
     * Reset to empty at the start of each run; an empty message means no row passed the check.
     */
    String pcMensaje;
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;

    boolean plErrWS = false;
    /**
     * Goes only into the audit log; the listener receives the fixed text "Error de conexion"
     * instead.
     */
    String pcErrWS = "";

    public AsyncResponse resExisPed = null;

    String pcShURL;
    Activity activity;
    String pcWS;
    int piEmp,piDel,piEje,piAlma;

    /**
     * Only stores the values; they are sent when execute runs doInBackground.
     */
    public WSComprobarExiPed(String pcShURL, Activity activity, String pcWS, int piEmp, int piDel, int piEje, int piAlma) {
        this.pcShURL = pcShURL;
        this.activity = activity;
        this.pcWS=pcWS;
        this.piEmp=piEmp;
        this.piDel=piDel;
        this.piEje=piEje;
        this.piAlma = piAlma;
    }

    //Esto se ejecuta en el hilo
    @Override
    protected Integer doInBackground(String... params) {

        request =  new SoapObject(MdShared.NAMESPACE,"pWSComprobarExiPed");

        // Waits one second on the background thread before filling the request.
        esperarXsegundos(1);

        pcMensaje = "";

        // Property names must match the parameters of the service operation.
        request.addProperty("pcWS", pcWS);
        request.addProperty("piEmp", piEmp);
        request.addProperty("piDel", piDel);
        request.addProperty("piEje", piEje);
        request.addProperty("piAlma", piAlma);

        envelope =  new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn=true;
        envelope.setOutputSoapObject(request);

        androidHttpTransport  = new HttpTransportSE(pcShURL);

        androidHttpTransport.setXmlVersionTag( "<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;

        try {

            androidHttpTransport.call(MdShared.SOAP_ACTION+"pWSComprobarExiPed",envelope);

            // A fault returned in the body copies its faultstring into pcErrWS.
            if(envelope.bodyIn instanceof org.ksoap2.SoapFault){

                String str=((org.ksoap2.SoapFault)envelope.bodyIn).faultstring;

                envelope.setAddAdornments(false);

                plErrWS = true;
                pcErrWS = str;

            }else{

                SoapObject result = (SoapObject) envelope.bodyIn;

                if(result.getClass() == SoapObject.class){

                    String lcCodArt="";
                    String lcDesArt="";
                    String lcExiAlm = "";
                    float lfCanPed = 0;

                    // The second result property holds the rows; each row is itself a SoapObject
                    // read in order as article code, description, stock and ordered quantity.
                    SoapObject data=(SoapObject)result.getProperty(1);
                    // Recuperamos el numero de lineas que viene
                    int iNumPro = data.getPropertyCount();

                    Cliente[] p = new Cliente[iNumPro];

                    for(int j=0;j<iNumPro;j++){
                        SoapObject rs=(SoapObject)data.getProperty(j);

                        //------------------------------------------------
                        String lcTmpCodArt = rs.getProperty(0).toString();
                        // Values whose text contains "anyType" are treated as empty strings.
                        if (lcTmpCodArt.contains("anyType"))
                            lcTmpCodArt = "";

                        String lcTmpDesArt = rs.getProperty(1).toString();
                        if (lcTmpDesArt.contains("anyType"))
                            lcTmpDesArt = "";

                        String lcTmpExiAlm = rs.getProperty(2).toString();
                        if (lcTmpExiAlm.contains("anyType"))
                            lcTmpExiAlm = "";

                        // The quantity must parse as a float; otherwise NumberFormatException ends
                        // the loop and the generic catch reports the run as an error, so the lines
                        // already built are not delivered.
                        float lfTmpCanPed = Float.parseFloat(rs.getProperty(3).toString());
                        //--------------------------------------------------

                        lcCodArt = lcTmpCodArt.trim();
                        lcDesArt = lcTmpDesArt;
                        lcExiAlm = lcTmpExiAlm;
                        lfCanPed = lfTmpCanPed;

                        // A row is listed only with a non-blank code and stock strictly greater
                        // than the quantity: stock "12" with quantity 10 is listed, "10" with 10
                        // is not. A blank stock with a non-blank code makes parseFloat throw,
                        // which also ends the run as an error.
                        if (!lcCodArt.trim().equals("") && Float.parseFloat(lcExiAlm) > lfCanPed){
                            // Each match starts with a newline, so a non-empty message begins with
                            // "\n"; the number appended after the label is lfCanPed.
                            pcMensaje = pcMensaje + "\nArt: " + lcCodArt.trim() + "/" + lcDesArt + " Existencias en Almacen " + lfCanPed;
                        }

                    }

                }
                else {
                    plErrWS = true; // marcamos el flag de error
                    pcErrWS = "SoapEnvelope Error";
                }
            }
            // Reached only when the call and the parsing finish without an exception.
            androidHttpTransport.reset();
        } catch (org.ksoap2.SoapFault f) {

            // Thrown faults and any other exception both set the flag with the exception message.
            plErrWS = true;
            pcErrWS = f.getMessage().toString();
            f.printStackTrace();

        }catch (Exception e) {

            plErrWS = true;
            pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();

        }

        // The Integer result is unused; onPostExecute reads the fields.
        return  null;

    }

    //Esto se ejecuta cuando acaba doInBackground
    @Override
    protected void onPostExecute(Integer integer) {

        super.onPostExecute(integer);

        // The audit line is written first, then the listener receives the message, which may be
        // empty.
        if (!plErrWS) {

            try {

                GrabarAuditoriaWS("Comprobar Existencias CONECTADO  - ");

                if (resExisPed!=null)
                    resExisPed.FinalCorrecto(pcMensaje);

            } catch (IOException e) {
                e.printStackTrace();
            }

        }else {

            try {

                // The audit entry keeps the detailed error while the listener only gets a generic
                // text.
                GrabarAuditoriaWS("Comprobar existencias ERROR  - " + pcErrWS);

                if (resExisPed!=null)
                    resExisPed.FinalError("Error de conexion");

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void esperarXsegundos(int segundos) {
        try {
            final int MILISEGUNDOS=1000;
            Thread.sleep(segundos*MILISEGUNDOS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Appends one line "dd/MM/yyyy - HH:mm:ss - text" to the file returned by
     * MdShared.ExisteFicheroPDA and does nothing when that returns null; the FileWriter opens in
     * append mode so earlier entries stay, and write errors are printed, not rethrown.
     */
    private void GrabarAuditoriaWS(String medatos) throws IOException {

        if (MdShared.ExisteFicheroPDA(activity) == null)
            return;

        try
        {
            //Obtenemos la fecha en formato dd/MM/yyyy
            SimpleDateFormat curDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String strDate = curDate.format(new Date());

            //Obtenemos la hora en formato HH:mm:ss
            SimpleDateFormat curTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            String strTime = curTime.format(new Date());

            File file = MdShared.ExisteFicheroPDA(activity);
            PrintWriter writer = new PrintWriter(new BufferedWriter( new FileWriter(file,true)));
            writer.println(strDate+" - "+strTime+" - "+medatos);

            writer.close();
        }
        catch(IOException e)
        {
            System.out.println(e);
        }
    }

    /**
     * FinalCorrecto receives the built message; FinalError receives the fixed connection-error
     * text.
     */
    public  interface AsyncResponse {
        void FinalCorrecto(String result);
        void FinalError(String result);
    }

}
