/*
 * Calls the SOAP operation pWSVentasRegalos off the UI thread with the company, branch, licence,
 * customer code and piDE values given to the constructor, and turns the reply into two lists of
 * InfoCli. doInBackground builds and sends the request, then parses property 2 of the reply into
 * list_Ventas and property 3 into list_Regalos. Any failure sets plErrWS and pcErrWS instead.
 * onPostExecute then runs on the UI thread, reads those fields, reports through the
 * AsyncResponseVR callback held in respuestaWS, and appends a line to an audit file. The caller
 * must assign respuestaWS before the task finishes, or no callback is made.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import quaritix.beans.InfoCli;
import quaritix.beans.MdShared;

/**
 * The Integer result carries nothing, because doInBackground returns null. The outcome reaches
 * onPostExecute only through plErrWS, pcErrWS and the two list fields.
 */
public   class WSVentasRegalos extends AsyncTask<String,Integer,Integer> {
    Activity activity;
    String pcShURL;
    int piEmpresa;
    int piDel;
    String pcLicencia;
    String pcCodCLi;
    int piCliDE;

    /**
     * request, envelope and androidHttpTransport are all created again inside doInBackground, so
     * their starting null values are never used for a call.
     */
    SoapObject       request     = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;

    /**
     * plErrWS is set true on every failure path and false only after both lists have been parsed.
     * pcErrWS holds the text that is passed to FinalErrorVR and written to the audit line.
     */
    boolean   plErrWS = false;
    String    pcErrWS = "";
    boolean   plPuede = true;

    /**
     * Left null, the task still calls the service and writes the audit line, but nothing is told
     * of the result.
     */
    public AsyncResponseVR respuestaWS=null;

    /**
     * These float, key and name fields are scratch storage for one reply item. They are
     * overwritten for each element before its InfoCli is built, so their values only matter inside
     * the parse loops.
     */
    private float dAntVEnero,dAntVFebrero,dAntVMarzo,dAntVAbril,dAntVMayo,dAntVJunio,dAntVJulio,dAntVAgosto;
    private float dAntVSeptiembre,dAntVOctubre,dAntVNoviembre,dAntVDiciembre,dAntVMM;
    private float dVEnero,dVFebrero,dVMarzo,dVAbril,dVMayo,dVJunio,dVJulio,dVAgosto;
    private float dVSeptiembre,dVOctubre,dVNoviembre,dVDiciembre;
    private int iID;private String cKEy,cNom;
    private float dPIEnero,dPIFebrero,dPIMarzo,dPIAbril,dPIMayo,dPIJunio,dPIJulio,dPIAgosto;
    private float dPISeptiembre,dPIOctubre,dPINoviembre,dPIDiciembre;
    private float dAntPIEnero,dAntPIFebrero,dAntPIMarzo,dAntPIAbril,dAntPIMayo,dAntPIJunio,dAntPIJulio,dAntPIAgosto;
    private float dAntPISeptiembre,dAntPIOctubre,dAntPINoviembre,dAntPIDiciembre,dAntPIMM;
    private float dPEEnero,dPEFebrero,dPEMarzo,dPEAbril,dPEMayo,dPEJunio,dPEJulio,dPEAgosto;
    private float dPESeptiembre,dPEOctubre,dPENoviembre,dPEDiciembre;
    private float dAntPEEnero,dAntPEFebrero,dAntPEMarzo,dAntPEAbril,dAntPEMayo,dAntPEJunio,dAntPEJulio,dAntPEAgosto;
    private float dAntPESeptiembre,dAntPEOctubre,dAntPENoviembre,dAntPEDiciembre,dAntPEMM;
    private InfoCli oInfoCli;
    /**
     * Filled in doInBackground and handed to FinalCorrectoVR as these same list objects. On the
     * error path they may hold items parsed before the failure, but they are not delivered.
     */
    private ArrayList<InfoCli> list_Ventas=new ArrayList<>();
    private ArrayList<InfoCli> list_Regalos=new ArrayList<>();

    /**
     * Only stores the connection and query values; no network work happens until the task is
     * executed.
     */
    public WSVentasRegalos(Activity pActivity,String pcURL,
                           int piEmp,int piDel,String pcLi
            ,String pcCli,int piCliDE) {
        activity=pActivity;
        pcShURL=pcURL;
        piEmpresa=piEmp;
        this.piDel=piDel;
        pcLicencia=pcLi;
        pcCodCLi=pcCli;
        this.piCliDE=piCliDE;
    }
    @Override
    protected Integer doInBackground(String... strings) {



        request =  new SoapObject(MdShared.NAMESPACE,"pWSVentasRegalos");
        // Runs on the background thread, so every request waits at least one second before it is
        // sent.
        esperarXsegundos(1);
        request.addProperty("piEmp",piEmpresa);
        request.addProperty("piDel",piDel);
        request.addProperty("pcLicencia",pcLicencia);
        request.addProperty("pcCli",pcCodCLi);
        request.addProperty("piDE",piCliDE);
        // Uses SOAP 1.1 with dotNet off. The value set on bodyIn is replaced by call with the
        // parsed response body, which the type checks below read.
        envelope     = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn=true;

        envelope.setOutputSoapObject(request);

        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;
        try {
            // Blocks until the reply arrives. The SOAPAction is MdShared.SOAP_ACTION followed by
            // the operation name, so both must match what the server expects.
            androidHttpTransport.call(MdShared.SOAP_ACTION  + "pWSVentasRegalos", envelope);
            // On a SOAP fault pcErrWS takes the fault string, so the audit line and FinalErrorVR
            // receive the fault text.
            if (envelope.bodyIn instanceof SoapFault) {
                plErrWS = true;
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                pcErrWS = str;
                envelope.setAddAdornments(false);


            } else {
                // If bodyIn is neither a SoapFault nor a SoapObject, this cast throws, and the
                // generic catch records the exception message.
                SoapObject objSerializedecli = (SoapObject)envelope.bodyIn;

                // The exact class is compared, so a SoapObject subclass lands in the else branch
                // with the text "SoapEnvelope Error" rather than being parsed.
                if(objSerializedecli.getClass()== SoapObject.class) {

                    InfoCli[]  lstVentas = new InfoCli[0];
                    InfoCli[]  lstRegalos = new InfoCli[0];
                    String Resul = objSerializedecli.getProperty(1).toString();

                    SoapObject objLstVentas;
                    SoapObject objLstRegalos;
                    SoapObject objSerializable;

                    // Property 2 is optional. If reading or casting it throws, objLstVentas
                    // becomes null and lstVentas stays zero-length, so the sales loop is skipped
                    // and list_Ventas stays empty. The array is only used for its length.
                    try  {objLstVentas = (SoapObject) objSerializedecli.getProperty(2);}
                    catch (Exception ex)  { objLstVentas = null;}
                    if (objLstVentas!=null) lstVentas = new InfoCli[objLstVentas.getPropertyCount()];

                    // The gifts list follows the same rule with property 3. Its absence yields an
                    // empty list_Regalos rather than an error.
                    try  { objLstRegalos = (SoapObject) objSerializedecli.getProperty(3);}
                    catch (Exception ex)  { objLstRegalos = null;}
                    if (objLstRegalos!=null) lstRegalos = new InfoCli[objLstRegalos.getPropertyCount()];

                    // Each sales item needs at least 25 numeric properties. Indices 0–11 are the
                    // dAntV months, 12 is dAntVMM and 13–24 are the dV months. A value
                    // Float.parseFloat cannot read throws NumberFormatException into the generic
                    // catch. For example, if item 3 of 5 fails, list_Ventas keeps 2 entries but
                    // the error path is taken.
                    for(int i = 0; i < lstVentas.length; i++) {
                        objSerializable = (SoapObject) objLstVentas.getProperty(i);
                        String pcStrKeys = objSerializable.getProperty(0).toString();

                        dAntVEnero     = Float.parseFloat(objSerializable.getProperty(0).toString());
                        dAntVFebrero   = Float.parseFloat(objSerializable.getProperty(1).toString());
                        dAntVMarzo     = Float.parseFloat(objSerializable.getProperty(2).toString());
                        dAntVAbril     = Float.parseFloat(objSerializable.getProperty(3).toString());
                        dAntVMayo      = Float.parseFloat(objSerializable.getProperty(4).toString());
                        dAntVJunio     = Float.parseFloat(objSerializable.getProperty(5).toString());
                        dAntVJulio     = Float.parseFloat(objSerializable.getProperty(6).toString());
                        dAntVAgosto    = Float.parseFloat(objSerializable.getProperty(7).toString());
                        dAntVSeptiembre= Float.parseFloat(objSerializable.getProperty(8).toString());
                        dAntVOctubre   = Float.parseFloat(objSerializable.getProperty(9).toString());
                        dAntVNoviembre = Float.parseFloat(objSerializable.getProperty(10).toString());
                        dAntVDiciembre = Float.parseFloat(objSerializable.getProperty(11).toString());
                        dAntVMM        = Float.parseFloat(objSerializable.getProperty(12).toString());
                        dVEnero        = Float.parseFloat(objSerializable.getProperty(13).toString());
                        dVFebrero      = Float.parseFloat(objSerializable.getProperty(14).toString());
                        dVMarzo        = Float.parseFloat(objSerializable.getProperty(15).toString());
                        dVAbril        = Float.parseFloat(objSerializable.getProperty(16).toString());
                        dVMayo         = Float.parseFloat(objSerializable.getProperty(17).toString());
                        dVJunio        = Float.parseFloat(objSerializable.getProperty(18).toString());
                        dVJulio        = Float.parseFloat(objSerializable.getProperty(19).toString());
                        dVAgosto       = Float.parseFloat(objSerializable.getProperty(20).toString());
                        dVSeptiembre   = Float.parseFloat(objSerializable.getProperty(21).toString());
                        dVOctubre      = Float.parseFloat(objSerializable.getProperty(22).toString());
                        dVNoviembre    = Float.parseFloat(objSerializable.getProperty(23).toString());
                        dVDiciembre    = Float.parseFloat(objSerializable.getProperty(24).toString());


                        // Arguments are positional and must stay in the order the InfoCli sales
                        // constructor expects: 12 previous months, dAntVMM, then 12 current
                        // months.
                        oInfoCli=new InfoCli(iID,dAntVEnero,dAntVFebrero,dAntVMarzo,dAntVAbril,
                                dAntVMayo,dAntVJunio,dAntVJulio,dAntVAgosto,dAntVSeptiembre,dAntVOctubre,dAntVNoviembre,dAntVDiciembre,dAntVMM
                                ,dVEnero,dVFebrero,dVMarzo,dVAbril,dVMayo,dVJunio,dVJulio,dVAgosto,dVSeptiembre,dVOctubre,dVNoviembre,dVDiciembre);
                        list_Ventas.add(oInfoCli);

                    }
                    // Each gift item needs 52 properties: key at 0, name at 1, dPI at 2–13, dAntPI
                    // at 14–25 with dAntPIMM at 26, dPE at 27–38, dAntPE at 39–50 and dAntPEMM at
                    // 51. For example, dPEEnero sits at 27, which is 2 + 12 + 13.
                    for(int i = 0; i < lstRegalos.length; i++){

                        objSerializable = (SoapObject) objLstRegalos.getProperty(i);
                        String pcStrKeys = objSerializable.getProperty(0).toString();

                        cKEy=      objSerializable.getProperty(0).toString();
                        cNom=      objSerializable.getProperty(1).toString();
                        // Any key or name whose text contains "anyType" is blanked to an empty
                        // string. The numeric fields get no such guard, so such text in them fails
                        // parsing.
                        if (cKEy.contains("anyType")) cKEy="";
                        if (cNom.contains("anyType")) cNom="";



                        dPIEnero        = Float.parseFloat(objSerializable.getProperty(2).toString());
                        dPIFebrero      = Float.parseFloat(objSerializable.getProperty(3).toString());
                        dPIMarzo        = Float.parseFloat(objSerializable.getProperty(4).toString());
                        dPIAbril        = Float.parseFloat(objSerializable.getProperty(5).toString());
                        dPIMayo         = Float.parseFloat(objSerializable.getProperty(6).toString());
                        dPIJunio        = Float.parseFloat(objSerializable.getProperty(7).toString());
                        dPIJulio        = Float.parseFloat(objSerializable.getProperty(8).toString());
                        dPIAgosto       = Float.parseFloat(objSerializable.getProperty(9).toString());
                        dPISeptiembre     = Float.parseFloat(objSerializable.getProperty(10).toString());
                        dPIOctubre        = Float.parseFloat(objSerializable.getProperty(11).toString());
                        dPINoviembre       = Float.parseFloat(objSerializable.getProperty(12).toString());
                        dPIDiciembre        = Float.parseFloat(objSerializable.getProperty(13).toString());

                        dAntPIEnero        = Float.parseFloat(objSerializable.getProperty(14).toString());
                        dAntPIFebrero      = Float.parseFloat(objSerializable.getProperty(15).toString());
                        dAntPIMarzo        = Float.parseFloat(objSerializable.getProperty(16).toString());
                        dAntPIAbril        = Float.parseFloat(objSerializable.getProperty(17).toString());
                        dAntPIMayo         = Float.parseFloat(objSerializable.getProperty(18).toString());
                        dAntPIJunio        = Float.parseFloat(objSerializable.getProperty(19).toString());
                        dAntPIJulio        = Float.parseFloat(objSerializable.getProperty(20).toString());
                        dAntPIAgosto       = Float.parseFloat(objSerializable.getProperty(21).toString());
                        dAntPISeptiembre     = Float.parseFloat(objSerializable.getProperty(22).toString());
                        dAntPIOctubre        = Float.parseFloat(objSerializable.getProperty(23).toString());
                        dAntPINoviembre       = Float.parseFloat(objSerializable.getProperty(24).toString());
                        dAntPIDiciembre        = Float.parseFloat(objSerializable.getProperty(25).toString());
                        dAntPIMM        = Float.parseFloat(objSerializable.getProperty(26).toString());

                        dPEEnero        = Float.parseFloat(objSerializable.getProperty(27).toString());
                        dPEFebrero      = Float.parseFloat(objSerializable.getProperty(28).toString());
                        dPEMarzo        = Float.parseFloat(objSerializable.getProperty(29).toString());
                        dPEAbril        = Float.parseFloat(objSerializable.getProperty(30).toString());
                        dPEMayo         = Float.parseFloat(objSerializable.getProperty(31).toString());
                        dPEJunio        = Float.parseFloat(objSerializable.getProperty(32).toString());
                        dPEJulio        = Float.parseFloat(objSerializable.getProperty(33).toString());
                        dPEAgosto       = Float.parseFloat(objSerializable.getProperty(34).toString());
                        dPESeptiembre     = Float.parseFloat(objSerializable.getProperty(35).toString());
                        dPEOctubre        = Float.parseFloat(objSerializable.getProperty(36).toString());
                        dPENoviembre       = Float.parseFloat(objSerializable.getProperty(37).toString());
                        dPEDiciembre        = Float.parseFloat(objSerializable.getProperty(38).toString());

                        dAntPEEnero        = Float.parseFloat(objSerializable.getProperty(39).toString());
                        dAntPEFebrero      = Float.parseFloat(objSerializable.getProperty(40).toString());
                        dAntPEMarzo        = Float.parseFloat(objSerializable.getProperty(41).toString());
                        dAntPEAbril        = Float.parseFloat(objSerializable.getProperty(42).toString());
                        dAntPEMayo         = Float.parseFloat(objSerializable.getProperty(43).toString());
                        dAntPEJunio        = Float.parseFloat(objSerializable.getProperty(44).toString());
                        dAntPEJulio        = Float.parseFloat(objSerializable.getProperty(45).toString());
                        dAntPEAgosto       = Float.parseFloat(objSerializable.getProperty(46).toString());
                        dAntPESeptiembre     = Float.parseFloat(objSerializable.getProperty(47).toString());
                        dAntPEOctubre        = Float.parseFloat(objSerializable.getProperty(48).toString());
                        dAntPENoviembre       = Float.parseFloat(objSerializable.getProperty(49).toString());
                        dAntPEDiciembre        = Float.parseFloat(objSerializable.getProperty(50).toString());
                        dAntPEMM        = Float.parseFloat(objSerializable.getProperty(51).toString());

                        // This is the gift-item constructor, distinct from the sales one by its
                        // two leading strings. The 50 floats must keep the PI, AntPI, PE, AntPE
                        // grouping shown.
                        oInfoCli = new InfoCli(iID,cKEy, cNom,
                                dPIEnero,dPIFebrero,dPIMarzo,dPIAbril,dPIMayo,dPIJunio, dPIJulio,dPIAgosto,dPISeptiembre,dPIOctubre,dPINoviembre,dPIDiciembre,
                                dAntPIEnero,dAntPIFebrero,dAntPIMarzo,dAntPIAbril,dAntPIMayo,dAntPIJunio, dAntPIJulio,dAntPIAgosto,dAntPISeptiembre,dAntPIOctubre,dAntPINoviembre,dAntPIDiciembre,dAntPIMM,
                                dPEEnero,dPEFebrero,dPEMarzo,dPEAbril,dPEMayo,dPEJunio, dPEJulio,dPEAgosto,dPESeptiembre,dPEOctubre,dPENoviembre,dPEDiciembre,
                                dAntPEEnero,dAntPEFebrero,dAntPEMarzo,dAntPEAbril,dAntPEMayo,dAntPEJunio, dAntPEJulio,dAntPEAgosto,dAntPESeptiembre,dAntPEOctubre,dAntPENoviembre,dAntPEDiciembre,dAntPEMM);

                        list_Regalos.add(oInfoCli);
                    }
                    // Reached only when both loops finish without throwing, so success means every
                    // item of both lists parsed.
                    plErrWS = false;

                }else{
                    plErrWS =true;
                    pcErrWS="SoapEnvelope Error";
                }
            }
            // Reset here on the normal path and again after the try block, so the transport is
            // reset whether or not an exception was caught.
            androidHttpTransport.reset();

        } catch ( SoapFault soapF) {
            // Covers a SoapFault thrown by call itself, as opposed to one returned in bodyIn and
            // handled above.
            plErrWS = true;
            pcErrWS=soapF.getMessage().toString();
            soapF.printStackTrace();
        }catch ( Exception  ex) {
            plErrWS = true;
            // Falls back to toString when the exception has no message, so the audit line and
            // callback still get some text.
            pcErrWS=ex.getMessage()!=null ? ex.getMessage() : ex.toString();
            ex.printStackTrace();
        }

        androidHttpTransport.reset();
        return null;
    }
    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // On error, the audit line is written before FinalErrorVR, so an exception from
        // GrabarAuditoriaWS skips the callback.
        if (plErrWS){
            try{
                GrabarAuditoriaWS("Ventas/Regalos"+"  - "+pcErrWS);
                if (respuestaWS!=null)respuestaWS.FinalErrorVR(pcErrWS);
            }catch (IOException e) {
                e.printStackTrace();
            }

        }else {
            // On success, the callback runs before the audit write. While plPuede is true the two
            // lists go to FinalCorrectoVR; otherwise FinalErrorVR receives pcErrWS.
            try {
                if (respuestaWS!=null){
                    if (plPuede){
                        respuestaWS.FinalCorrectoVR(list_Ventas, list_Regalos);
                    }else{
                        respuestaWS.FinalErrorVR(pcErrWS);
                    }

                }
                GrabarAuditoriaWS("Ventas/Regalos "+"CONECTADO"+"  - ");


            }catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * The argument is in seconds and is multiplied to milliseconds, so 1 gives 1000 ms. If the
     * sleep is interrupted, the interrupt flag is restored and the method returns early.
     */
    private void esperarXsegundos(int numbSegundos){
        try {
            Thread.sleep(numbSegundos * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Appends one line of the form "dd/MM/yyyy - HH:mm:ss - text" to the file from
     * MdShared.ExisteFicheroPDA. When that returns null, nothing is logged.
     */
    private void GrabarAuditoriaWS(String pcTexto) throws IOException {

        if(MdShared.ExisteFicheroPDA(activity)==null) return;

        try{
            String cFecha = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
            String cHora=new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());

            // Creamos un objeto File que contendra el nombre y ruta del fichero
            File fichero = MdShared.ExisteFicheroPDA(activity);
            // FileWriter opens in append mode, so earlier audit lines are kept. The file is opened
            // and closed on each call.
            PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(fichero,true)));
            printWriter.println(cFecha+" - "+cHora+" - "+pcTexto);
            printWriter.close();
        }catch(IOException ioe){
            // Write failures are printed and swallowed here, so the IOException handlers in
            // onPostExecute only see what escapes the first ExisteFicheroPDA check.
            System.out.println(ioe);
        }
    }

    /**
     * For each run with respuestaWS set, onPostExecute calls at most one of these two methods.
     */
    public interface AsyncResponseVR {

        void FinalCorrectoVR(ArrayList<InfoCli> list_Ventas, ArrayList<InfoCli> list_Regalos);
        void FinalErrorVR(String pcMensaje);
    }
}
