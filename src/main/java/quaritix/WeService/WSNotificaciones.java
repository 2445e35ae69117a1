/*
 * Runs a notification web-service call on a background thread through ksoap2 and hands the result
 * to a listener on the UI thread. doInBackground builds a pWSNotificaciones SOAP request from the
 * constructor values. With option 1 it reads the returned list and sorts each entry into one of
 * three lists by its type code; with any other option it sends the identifiers of one entry and
 * only checks the type of the reply. Results and errors pass from the worker thread to
 * onPostExecute through instance fields: the three lists, plErrWS and pcErrWS. onPostExecute then
 * calls the delegate and appends a line to an audit file when one exists.
 */
package quaritix.WeService;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import quaritix.beans.EEOportunidades;
import quaritix.beans.MdShared;

public class WSNotificaciones extends AsyncTask<String, Integer, Integer> {

    /**
     * Callback for the result: processFinish receives the three lists and the option that was run,
     * and processFinishError receives a fixed message.
     */
    public interface AsyncResponse {
        void processFinish(ArrayList<EEOportunidades> aListaOp, ArrayList<EEOportunidades> aListaNt, ArrayList<EEOportunidades> aListaDn, int iOpcion);
        void processFinishError(String cError);
    }

    /**
     * If this stays null, results are dropped silently, because onPostExecute checks it before
     * each call. It must be set before execute so that it is in place when onPostExecute runs.
     */
    public AsyncResponse delegate = null;

    String pcShURL;
    Activity activity;
    private String pcCliente;
    private int piEmpresa;
    private int piDelegacion;
    private int piDE;
    private int piAge;
    private int piEjercicio;
    private int piOpcion;
    private String pcTipo;
    private int piId;
    private String pcAgruProm;
    private int piPres;
    private int piLoteProm;
    private String pcArticulo;

    /**
     * Built anew for each call in doInBackground; they are held as fields but only used there.
     */
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    /**
     * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns. pcErrWS stays empty when the reply body is a SoapFault rather than a
     * thrown one.
     */
    boolean plErrWS = false;
    String pcErrWS = "";

    /**
     * Scratch values for the entry being parsed; each item in the loop overwrites them.
     */
    int iOpID;
    String cOpTipo;
    String cOpCliente;
    int iOpDE;
    String cOpArticulo;
    int iOpPress;
    int iOpLotProm;
    String cOpAgru;
    String cOpDesdeFecha;
    String cOpHastaFecha;
    String cOpPermiteAnu;
    String cOpMatado;
    String cOpMess;
    String cOpManual;

    private EEOportunidades oEEOpor;

    /**
     * Filled only by option 1 and passed as they are to the delegate, so they arrive empty for any
     * other option or when the reply carries no list.
     */
    private final ArrayList<EEOportunidades> Lista_OP = new ArrayList<>();
    private final ArrayList<EEOportunidades> Lista_NT = new ArrayList<>();
    private final ArrayList<EEOportunidades> Lista_DN = new ArrayList<>();

    /**
     * iInd numbers every row across all three lists in one sequence. The lTipo flags give each
     * list its heading row once, the first time its type is seen.
     */
    int iInd = 0;
    boolean lTipo9 = false;
    boolean lTipo10 = false;
    boolean lTipo11 = false;

    /**
     * Constructor for option 1, the listing call. The per-entry fields keep their defaults and are
     * not sent.
     */
    public WSNotificaciones(String pcShURL, Activity activity, String pcCliente, int piEmpresa, int piDelegacion, int piDE, int piAge,
                            int piEjercicio, int piOpcion) {
        this.pcShURL = pcShURL;
        this.activity = activity;
        this.pcCliente = pcCliente;
        this.piEmpresa = piEmpresa;
        this.piDelegacion = piDelegacion;
        this.piDE = piDE;
        this.piAge = piAge;
        this.piEjercicio = piEjercicio;
        this.piOpcion = piOpcion;
    }

    /**
     * Constructor for the call that names a single entry. The argument named pcAgruProm is stored
     * in pcArticulo and sent as pcArticulo, while the last argument, pcAgruProm2, fills
     * pcAgruProm.
     */
    public WSNotificaciones(String pcShURL, Activity activity, String pcCliente, int piEmpresa, int piDelegacion, int piDE, int piAge,
                            int piEjercicio, int piOpcion, String pcTipo, int piId, String pcAgruProm, int piPres, int piLoteProm, String pcAgruProm2) {
        this.pcShURL = pcShURL;
        this.activity = activity;
        this.pcCliente = pcCliente;
        this.piEmpresa = piEmpresa;
        this.piDelegacion = piDelegacion;
        this.piDE = piDE;
        this.piAge = piAge;
        this.piEjercicio = piEjercicio;
        this.piOpcion = piOpcion;
        this.pcTipo = pcTipo;
        this.piId = piId;
        this.pcArticulo = pcAgruProm;
        this.piPres = piPres;
        this.piLoteProm = piLoteProm;
        this.pcAgruProm = pcAgruProm2;
    }


    /**
     * Ignores params and returns null; the outcome travels in fields instead. Both branches send
     * the same six header properties and differ in the seven trailing ones. Option 1 sends zeros
     * and empty strings there, while any other piOpcion sends the stored entry values.
     */
    @Override
    protected Integer doInBackground(String... params) {
        String cNameSpace = MdShared.NAMESPACE;
        String cNombreWebService = "pWSNotificaciones";
        String soapAction = MdShared.SOAP_ACTION + cNombreWebService;

        if (piOpcion == 1) {
            request = new SoapObject(cNameSpace, cNombreWebService);

            // Waits one second on the worker thread before the request is filled, which adds a
            // fixed delay to every call.
            esperarXsegundos(1);

            request.addProperty("piEmp", piEmpresa);
            request.addProperty("piDel", piDelegacion);
            request.addProperty("piEjercicio", piEjercicio);
            request.addProperty("pcCliente", MdShared.LPAD(pcCliente, 10));
            // Zero-pads the DE number to three digits, so 7 becomes "007". Locale.US keeps ASCII
            // digits whatever the device locale is.
            request.addProperty("pcDE", String.format(Locale.US, "%03d", piDE));
            request.addProperty("piAgente", piAge);

            request.addProperty("piOpcion", 1);
            request.addProperty("pcTipo", "");
            request.addProperty("piID", 0);
            request.addProperty("pcArticulo", "");
            request.addProperty("piPres", 0);
            request.addProperty("piLotProm", 0);
            request.addProperty("pcAgruProm", "");

            // SOAP 1.1 envelope without .NET encoding. When call returns, bodyIn is replaced by
            // the parsed reply, which the instanceof test below then reads.
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = false;
            envelope.bodyIn = true;
            envelope.setOutputSoapObject(request);

            androidHttpTransport = new HttpTransportSE(pcShURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            androidHttpTransport.debug = false;
            try {
                // Blocking network call. Any transport or parsing failure lands in the catch
                // blocks below and sets plErrWS.
                androidHttpTransport.call(soapAction, envelope);
                if (envelope.bodyIn instanceof SoapFault) {
                    plErrWS = true;
                } else {
                    plErrWS = false;

                    SoapObject RespSoapObject = (SoapObject) envelope.bodyIn;
                    Lista_OP.clear();
                    Lista_NT.clear();
                    Lista_DN.clear();

                    // Exact class comparison, so a body whose class is a subclass of SoapObject is
                    // treated as an envelope error.
                    if (RespSoapObject.getClass()==SoapObject.class) {
                        // Atributo no devuelto
                        if (!RespSoapObject.getProperty(2).toString().equals("\n")) {
                            // Property 2 of the reply holds the list of entries. Each entry is
                            // itself a SoapObject that is read by position, properties 2 to 15.
                            SoapObject list1 = (SoapObject) RespSoapObject.getProperty(2);
                            int iCount1 = list1.getPropertyCount();
                            for (int j=0; j<iCount1; j++) {
                                SoapObject infoDetail1 = (SoapObject) list1.getProperty(j);
                                cOpTipo = infoDetail1.getProperty(2).toString();
                                // ksoap2 renders an element with no value as text containing
                                // anyType, so these checks replace it with an empty string. The
                                // numeric fields get no such check: a non-numeric value makes
                                // parseInt throw, and the generic catch turns that into an error
                                // for the whole call.
                                if (cOpTipo.contains("anyType")) cOpTipo = "";
                                iOpID = Integer.parseInt(infoDetail1.getProperty(3).toString());
                                cOpCliente = infoDetail1.getProperty(4).toString();
                                if (cOpCliente.contains("anyType")) cOpCliente = "";
                                iOpDE = Integer.parseInt(infoDetail1.getProperty(5).toString());
                                cOpArticulo = infoDetail1.getProperty(6).toString();
                                if (cOpArticulo.contains("anyType")) cOpArticulo = "";
                                iOpPress = Integer.parseInt(infoDetail1.getProperty(7).toString());
                                iOpLotProm = Integer.parseInt(infoDetail1.getProperty(8).toString());
                                cOpAgru = infoDetail1.getProperty(9).toString();
                                if (cOpAgru.contains("anyType")) cOpAgru = "";
                                cOpDesdeFecha = infoDetail1.getProperty(10).toString();
                                if (cOpDesdeFecha.contains("anyType")) cOpDesdeFecha = "";
                                cOpHastaFecha = infoDetail1.getProperty(11).toString();
                                if (cOpHastaFecha.contains("anyType")) cOpHastaFecha = "";
                                cOpPermiteAnu = infoDetail1.getProperty(12).toString();
                                if (cOpPermiteAnu.contains("anyType")) cOpPermiteAnu = "";
                                cOpMatado = infoDetail1.getProperty(13).toString();
                                if (cOpMatado.contains("anyType")) cOpMatado = "";
                                cOpMess = infoDetail1.getProperty(14).toString();
                                if (cOpMess.contains("anyType")) cOpMess = "";
                                cOpManual = infoDetail1.getProperty(15).toString();
                                if (cOpManual.contains("anyType")) cOpManual = "";

                                // The type code picks the list. A code other than OP, NT or DN is
                                // parsed but added nowhere. Trace for entries OP, OP, NT: OP
                                // heading 1, OP rows 2 and 3, NT heading 4, NT row 5, so the
                                // numbers keep rising across lists.
                                if (cOpTipo.trim().equals("OP")) {
                                    // Tipo OP (OPORTUNIDADES)(9)
                                    if (!lTipo9) {
                                        lTipo9 = true;
                                        iInd++;

                                        // Heading row: zero id, empty fields, the list label in
                                        // the message slot, 1 where data rows carry 2, and a final
                                        // flag of true where data rows carry false.
                                        EEOportunidades oEEOpor = new EEOportunidades(
                                                iInd, cOpTipo, 0, "", 0, "", 0, 0, "", "",
                                                "", "0", "0", "OPORTUNIDADES", 1, true, true);

                                        Lista_OP.add(oEEOpor);
                                    }

                                    iInd++;

                                    // Data row built from the values just parsed, numbered after
                                    // any heading added above.
                                    oEEOpor = new EEOportunidades(
                                            iInd, cOpTipo, iOpID, cOpCliente, iOpDE, cOpArticulo, iOpPress, iOpLotProm, cOpAgru, cOpDesdeFecha,
                                            cOpHastaFecha, cOpPermiteAnu, cOpMatado, cOpMess, 2, true, false);

                                    Lista_OP.add(oEEOpor);
                                }

                                // Same pattern as OP, with its own flag, list and heading label.
                                if (cOpTipo.trim().equals("NT")) {
                                    // Tipo NT (NOTAS/AVISOS)(10)
                                    if (!lTipo10) {
                                        lTipo10 = true;
                                        iInd++;

                                        EEOportunidades oEEOpor = new EEOportunidades(
                                                iInd, cOpTipo, 0, "", 0, "", 0, 0, "", "",
                                                "", "0", "0", "NOTAS/AVISOS", 1, true, true);

                                        Lista_NT.add(oEEOpor);
                                    }

                                    iInd++;

                                    oEEOpor = new EEOportunidades(
                                            iInd, cOpTipo, iOpID, cOpCliente, iOpDE, cOpArticulo, iOpPress, iOpLotProm, cOpAgru, cOpDesdeFecha,
                                            cOpHastaFecha, cOpPermiteAnu, cOpMatado, cOpMess, 2, true, false);

                                    Lista_NT.add(oEEOpor);
                                }

                                // Same pattern again; the heading label here is the type code
                                // itself.
                                if (cOpTipo.trim().equals("DN")) {
                                    // Tipo DN (11)
                                    if (!lTipo11) {
                                        lTipo11 = true;
                                        iInd++;

                                        EEOportunidades oEEOpor = new EEOportunidades(
                                                iInd, cOpTipo, 0, "", 0, "", 0, 0, "", "",
                                                "", "0", "0", "DN", 1, true, true);

                                        Lista_DN.add(oEEOpor);
                                    }

                                    iInd++;

                                    oEEOpor = new EEOportunidades(
                                            iInd, cOpTipo, iOpID, cOpCliente, iOpDE, cOpArticulo, iOpPress, iOpLotProm, cOpAgru, cOpDesdeFecha,
                                            cOpHastaFecha, cOpPermiteAnu, cOpMatado, cOpMess, 2, true, false);

                                    Lista_DN.add(oEEOpor);
                                }

                            }
                        }
                    } else {
                        // Reached when the body is not exactly a SoapObject; the lists stay
                        // cleared.
                        plErrWS = true;
                        pcErrWS = "SoapEnvelope Error";
                    }
                }
            } catch (SoapFault e) {
                plErrWS = true;
                // A SoapFault thrown by call keeps its message here. For other exceptions,
                // String.valueOf turns a null message into the text "null" instead of failing.
                pcErrWS = e.getMessage().toString();
                e.printStackTrace();
            } catch (Exception e) {
                plErrWS = true;
                pcErrWS = String.valueOf(e.getMessage());
                e.printStackTrace();
            }
            // Sits outside the try, so it runs on success and after either catch.
            androidHttpTransport.reset();
        } else {

            // Any piOpcion other than 1 runs this branch, and the request it builds always carries
            // 2.
            request = new SoapObject(cNameSpace, cNombreWebService);

            esperarXsegundos(1);

            request.addProperty("piEmp", piEmpresa);
            request.addProperty("piDel", piDelegacion);
            request.addProperty("piEjercicio", piEjercicio);
            request.addProperty("pcCliente", MdShared.LPAD(pcCliente, 10));
            request.addProperty("pcDE", String.format(Locale.US, "%03d", piDE));
            request.addProperty("piAgente", piAge);

            // Option 2 names the notification to annul. Its response is only checked for type
            // and no list is filled, so the delegate receives empty lists.
            request.addProperty("piOpcion", 2);
            request.addProperty("pcTipo", pcTipo);
            request.addProperty("piID", piId);
            request.addProperty("pcArticulo", pcArticulo);
            request.addProperty("piPres", piPres);
            request.addProperty("piLotProm", piLoteProm);
            request.addProperty("pcAgruProm", pcAgruProm);

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = false;
            envelope.bodyIn = true;
            envelope.setOutputSoapObject(request);

            androidHttpTransport = new HttpTransportSE(pcShURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            androidHttpTransport.debug = false;
            try {
                androidHttpTransport.call(soapAction, envelope);
                if (envelope.bodyIn instanceof SoapFault) {
                    plErrWS = true;
                } else {
                    plErrWS = false;

                    SoapObject RespSoapObject = (SoapObject) envelope.bodyIn;
                    // Only the class of the reply matters here; its content is not read.
                    if (RespSoapObject.getClass()==SoapObject.class) {
                        // esto no hace falta para una 2

                    } else {
                        plErrWS = true;
                        pcErrWS = "SoapEnvelope Error";
                    }
                }
            } catch (SoapFault e) {
                plErrWS = true;
                pcErrWS = e.getMessage().toString();
                e.printStackTrace();
            } catch (Exception e) {
                plErrWS = true;
                pcErrWS = String.valueOf(e.getMessage());
                e.printStackTrace();
            }
            androidHttpTransport.reset();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Runs on the UI thread. On error it writes the detail to the audit file and gives the
     * delegate only a fixed message. On success it hands over the lists first and logs afterwards,
     * so a runtime exception thrown by the delegate skips the audit line.
     */
    @Override
    protected void onPostExecute(Integer integer) {
        if (plErrWS) {
            try {
                GrabarAuditoriaWS("Notificaciones ERROR  - " + pcErrWS);
                if (delegate!=null) delegate.processFinishError("ERROR EN LA CONEXION");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (delegate!=null) delegate.processFinish(Lista_OP, Lista_NT, Lista_DN, piOpcion);
                GrabarAuditoriaWS("Notificaciones CONECTADO  - ");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {}

    /**
     * Sleeps the current thread for iSegundos times 1000 ms. If interrupted, it returns early and
     * sets the interrupt flag again so that callers can still see it.
     */
    private void esperarXsegundos(int iSegundos) {
        try {
            Thread.sleep(iSegundos * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Shows a modal notice with an Aceptar button that closes it. A cAviso that is blank after
     * trim gets the fixed default title. It creates and shows a dialog, so it must be called on
     * the UI thread and not from doInBackground.
     */
    public void Aviso(String cAviso, String cMens) {
        AlertDialog.Builder Aviso = new AlertDialog.Builder(activity);
        if (cAviso.trim().equals("")) {
            Aviso.setTitle("Teradroid (Empresa Ejemplo)");
        } else {
            Aviso.setTitle(cAviso);
        }
        Aviso.setMessage(cMens);
        Aviso.setCancelable(false);
        Aviso.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface AvisoBack,
                                        int id) {
                        AvisoBack.cancel();
                        AvisoBack.dismiss();
                    }
                });

        AlertDialog alert = Aviso.create();
        alert.show();
    }

    /**
     * Appends one line of the form date - time - text to the file returned by
     * MdShared.ExisteFicheroPDA; when that returns null, nothing is written. The FileWriter opens
     * in append mode, so earlier lines are kept, and write failures are printed and not rethrown.
     */
    private void GrabarAuditoriaWS(String cEntra) throws IOException {
        if (MdShared.ExisteFicheroPDA(activity) == null) {
            return;
        }
        try {
            String cDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
            String cTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
            File miFichero;
            miFichero = MdShared.ExisteFicheroPDA(activity);

            PrintWriter fileOut = new PrintWriter(new BufferedWriter(new FileWriter(miFichero,true)));
            fileOut.println(cDate + " - " + cTime + " - " + cEntra);
            fileOut.close();
        } catch (IOException e) {
            System.out.println(e);
        }
    }

}
