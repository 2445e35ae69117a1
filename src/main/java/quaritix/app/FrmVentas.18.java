package quaritix.app;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import androidx.fragment.app.Fragment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import quaritix.WeService.WSEnvioCliente;
import quaritix.beans.MdShared;
import quaritix.uti.DialogoInci;

/**
 * Hosts three SOAP tasks that share the progress dialog, the error flag and the request, envelope
 * and transport fields below, so each task overwrites what the previous one left.
 */
public class FrmVentas extends Fragment implements DialogoInci.onSubmitListener, quaritix.WeService.WSEnvioCliente.AsyncResponse {

    boolean plErrWS;
    String pcDiasCierre;
    /**
     * Shown in onPreExecute and dismissed in onPostExecute by each task. It is not cancelable, so
     * only the task closes it.
     */
    private ProgressDialog progress;
    // Llamada WebService
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;

    AutoCompleteTextView etCliente;
    private EditText etDE;
    private SQLiteDatabase db;

    private String pcErrWS;
    private String pcShEmpresa;
    private String pcShDelegacion;
    private String pcShURL;

    /**
     * The same register number is sent to pWSBorrarNota and used for the local DELETE, so both
     * remove the same note.
     */
    private int piNumReg; // Registro de la nota a borrar

    private class WSFichero extends AsyncTask<String, Integer, Integer> {
        String pcWSCodigo;
        int piWSDe;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Conectando Web Service");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.setIndeterminate(true);
            progress.show();

            // Widgets are read here on the UI thread and copied into fields for doInBackground.
            pcWSCodigo = etCliente.getText().toString().trim();
            // Runs on the UI thread before the task starts. An empty or non-numeric DE field
            // throws NumberFormatException here.
            piWSDe = Integer.parseInt(etDE.getText().toString().trim());
            // Reset before every call so a fault or failed call never shows the days from an
            // earlier client.
            pcDiasCierre = "0000000";
        }

        @Override
        protected Integer doInBackground(String... arg0) {

            try {
                String sRuta = "";
                File file = new File(cRuta());

                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(fis);
                    //init array with file length
                    byte[] bytesArray = new byte[(int) file.length()];
                    bufferedInputStream.read(bytesArray); //read file into bytes[]
                    bufferedInputStream.close();

                    sRuta = Base64.encodeToString(bytesArray, Base64.DEFAULT);
                } catch (IOException e) {
                    // If reading fails, sRuta stays empty and the request still goes out with an
                    // empty pcFichero.
                    System.err.println(e);
                }

                request = new SoapObject(MdShared.NAMESPACE, "pWSRecibirFichero");
                esperarXsegundos(1);
                request.addProperty("pcUsuario", "ADM");
                request.addProperty("pcClaveUsuario", "CLAVE_USUARIO");
                request.addProperty("pcRutaFichero", "C:\\Gestion\\dumps\\");
                request.addProperty("pcNombreFichero", "Ejemplotxt.json");
                request.addProperty("pcFichero", sRuta);
            } catch (Exception ex) {

            }

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = false;
            envelope.bodyIn = true;
            envelope.setOutputSoapObject(request);

            androidHttpTransport = new HttpTransportSE(pcShURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            androidHttpTransport.debug = false;

            try {
                androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSRecibirFichero", envelope);

                // A fault returned in the body is not flagged as an error. It leaves the mask at
                // all zeros, which shows no closing days.
                if (envelope.bodyIn instanceof SoapFault) {
                    String str = ((SoapFault) envelope.bodyIn).faultstring;
                    envelope.setAddAdornments(false);
                    pcDiasCierre = "0000000";
                } else {
                    SoapObject objDiasCierre = (SoapObject) envelope.bodyIn;
                    // This compares exact classes, so a subclass of SoapObject is reported as an
                    // envelope error instead of being read.
                    if (objDiasCierre.getClass() == SoapObject.class) {
                        // Property 1 of the reply must be a mask of at least seven characters, one
                        // per day from Monday to Sunday. A shorter mask makes the substring calls
                        // in onPostExecute throw.
                        pcDiasCierre = objDiasCierre.getProperty(1).toString().trim();
                    } else {
                        plErrWS = true;
                        pcErrWS = "SoapEnvelope Error";
                    }
                }
            } catch (SoapFault e) {
                plErrWS = true;
                pcErrWS = e.getMessage().toString();
                e.printStackTrace();  // Error procedente del servicio
            } catch (Exception e) {
                plErrWS = true;
                pcErrWS = e.getMessage().toString();
                e.printStackTrace();
            }
            // Reached on success and on every caught failure, because neither catch rethrows.
            androidHttpTransport.reset();
            return null;
        }

        protected void onProgressUpdate(Integer... progresss) {
            int iProgreso;
            iProgreso = progresss[0].intValue();
            super.onProgressUpdate(progresss);
        }

        protected void onPostExecute(Integer result) {

            progress.dismiss();

            if (plErrWS) {
                // Cleared here because the flag is shared by all tasks and only set, never
                // cleared, by the calls that read the day mask.
                plErrWS = false;
                Aviso("", "(Error Web-Service)" + pcErrWS);
                progress.dismiss();
            } else {
                // When every day is zero, no dialog is shown. For example, "1100001" shows "Lunes,
                // Martes,Domingo".
                if (!pcDiasCierre.trim().equals("0000000")) {
                    StringBuilder sbCierre = new StringBuilder();

                    if (pcDiasCierre.trim().substring(0, 1).equals("1")) {
                        sbCierre.append("Lunes");
                    }

                    if (pcDiasCierre.trim().substring(1, 2).equals("1")) {
                        sbCierre.append(", Martes");
                    }
                    if (pcDiasCierre.trim().substring(2, 3).equals("1")) {
                        sbCierre.append(", Miércoles");
                    }
                    if (pcDiasCierre.trim().substring(3, 4).equals("1")) {
                        sbCierre.append(", Jueves");
                    }
                    if (pcDiasCierre.trim().substring(4, 5).equals("1")) {
                        sbCierre.append(", Viernes");
                    }
                    if (pcDiasCierre.trim().substring(5, 6).equals("1")) {
                        sbCierre.append(",Sabado");
                    }
                    if (pcDiasCierre.trim().substring(6, 7).equals("1")) {
                        sbCierre.append(",Domingo");
                    }
                    DialogoAviso("Dias de cierre", sbCierre.toString(), "", false);
                }
            }
        }
    }

    private class WSDiasCierre extends AsyncTask<String, Integer, Integer> {
        String pcWSCodigo;
        int piWSDe;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Conectando Web Service");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.setIndeterminate(true);
            progress.show();

            pcWSCodigo = etCliente.getText().toString().trim();
            piWSDe = Integer.parseInt(etDE.getText().toString().trim());
            pcDiasCierre = "0000000";
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            request = new SoapObject(MdShared.NAMESPACE, "pWSDiasCierre");
            esperarXsegundos(1);
            // The company goes out as a String and the delegation as an int.
            request.addProperty("piEmp", pcShEmpresa);
            // This parse is outside the try, so a non-numeric delegation is not reported through
            // plErrWS.
            request.addProperty("piDel", Integer.parseInt(pcShDelegacion));
            request.addProperty("pcCliCod", pcWSCodigo);
            request.addProperty("pcCliDe", piWSDe);

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = false;
            envelope.bodyIn = true;
            envelope.setOutputSoapObject(request);

            androidHttpTransport = new HttpTransportSE(pcShURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            androidHttpTransport.debug = false;

            try {
                androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSDiasCierre", envelope);

                if (envelope.bodyIn instanceof SoapFault) {
                    String str = ((SoapFault) envelope.bodyIn).faultstring;
                    envelope.setAddAdornments(false);
                    pcDiasCierre = "0000000";
                } else {
                    SoapObject objDiasCierre = (SoapObject) envelope.bodyIn;
                    if (objDiasCierre.getClass() == SoapObject.class) {
                        pcDiasCierre = objDiasCierre.getProperty(1).toString().trim();
                    } else {
                        plErrWS = true;
                        pcErrWS = "SoapEnvelope Error";
                    }
                }
            } catch (SoapFault e) {
                plErrWS = true;
                pcErrWS = e.getMessage().toString();
                e.printStackTrace();  // Error procedente del servicio
            } catch (Exception e) {
                plErrWS = true;
                pcErrWS = e.getMessage().toString();
                e.printStackTrace();
            }
            androidHttpTransport.reset();
            return null;
        }

        protected void onProgressUpdate(Integer... progresss) {
            int iProgreso;
            iProgreso = progresss[0].intValue();
            super.onProgressUpdate(progresss);
        }

        protected void onPostExecute(Integer result) {

            progress.dismiss();

            if (plErrWS) {
                plErrWS = false;
                Aviso("", "(Error Web-Service)" + pcErrWS);
                progress.dismiss();
            } else {
                String pcMsg = "";
                // For example, "1100001" shows "Lunes\nMartes\nDomingo", and "0000000" shows "No
                // hay dia de cierre".
                if (!pcDiasCierre.trim().equals("0000000")) {
                    if (pcDiasCierre.trim().substring(0, 1).equals("1")) {
                        pcMsg = pcMsg + "Lunes";
                    }

                    if (pcDiasCierre.trim().substring(1, 2).equals("1")) {
                        pcMsg = pcMsg + "\nMartes";
                    }
                    if (pcDiasCierre.trim().substring(2, 3).equals("1")) {
                        pcMsg = pcMsg + "\nMiércoles";
                    }
                    if (pcDiasCierre.trim().substring(3, 4).equals("1")) {
                        pcMsg = pcMsg + "\nJueves";
                    }
                    if (pcDiasCierre.trim().substring(4, 5).equals("1")) {
                        pcMsg = pcMsg + "\nViernes";
                    }
                    if (pcDiasCierre.trim().substring(5, 6).equals("1")) {
                        pcMsg = pcMsg + "\nSabado";
                    }
                    if (pcDiasCierre.trim().substring(6, 7).equals("1")) {
                        pcMsg = pcMsg + "\nDomingo";
                    }
                } else {
                    pcMsg = "No hay dia de cierre";
                }
                DialogoAviso("Dias de cierre", pcMsg, "", false);
            }
        }
    }

    private class WSBorrarNotas extends AsyncTask<String, Integer, Integer> {
        String pcWSCodigo;
        int piWSDe;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Conectando Web Service");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.setIndeterminate(true);
            progress.show();

            pcWSCodigo = etCliente.getText().toString().trim();
            piWSDe = Integer.parseInt(etDE.getText().toString().trim());
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            request = new SoapObject(MdShared.NAMESPACE, "pWSBorrarNota");
            esperarXsegundos(1);
            request.addProperty("piEmpre",pcShEmpresa);
            request.addProperty("piDele", Integer.parseInt(pcShDelegacion));
            request.addProperty("piReg",piNumReg);
            request.addProperty("piOpcion",1);
            request.addProperty("pcUsuario","");
            request.addProperty("pcFecha","");

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = false;
            envelope.bodyIn = true;
            envelope.setOutputSoapObject(request);

            androidHttpTransport = new HttpTransportSE(pcShURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            androidHttpTransport.debug = false;

            try {
                androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSBorrarNota", envelope);

                // Any fault in the body counts as a failed delete and blocks the local delete.
                if (envelope.bodyIn instanceof SoapFault) {
                    plErrWS = true;
                } else {
                    plErrWS = false;
                }
            } catch (SoapFault e) {
                plErrWS = true;
                pcErrWS = e.getMessage().toString();
                e.printStackTrace();  // Error procedente del servicio
            } catch (Exception e) {
                plErrWS = true;
                pcErrWS = e.getMessage().toString();
                e.printStackTrace();
            }
            androidHttpTransport.reset();
            return null;
        }

        protected void onProgressUpdate(Integer... progresss) {
            int iProgreso;
            iProgreso = progresss[0].intValue();
            super.onProgressUpdate(progresss);
        }

        protected void onPostExecute(Integer result) {

            progress.dismiss();

            // The local note is deleted only after the server accepted the delete, so a failed
            // call keeps it on the device.
            if (plErrWS) {
                plErrWS = false;
                Aviso("", "(Error Web-Service)" + pcErrWS);
                progress.dismiss();
            } else {
                // Borrar la nota en local
                try {
                    String pcString = "";
                    // piNumReg is an int, so only a number is concatenated into the statement.
                    pcString = "DELETE FROM AVISOS WHERE fiAviRegistro = " + piNumReg;
                    db.execSQL(pcString);
                    // The audit entry and confirmation run only if the DELETE did not throw.
                    GrabarAudiBorra();
                    Aviso("","NOTA BORRADA");
                } catch (Exception e) {

                }

            }
        }
    }

    /**
     * Callbacks this fragment expects from its host activity.
     */
    public interface llamadasActivity {
        void MandaMarcaVentas2(boolean pcMarca);
        void MandaRuta(int pcRuta);
    }
}
