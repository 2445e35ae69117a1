/*
 * Asks the SOAP operation pWSTBAIGenCodigoTBAI to generate a code and URL for one document, shows
 * the URL through MdShared.QRCodeButton and reports back to a listener. doInBackground waits one
 * second, sends the document keys, and stores the code from response property 2 and the URL from
 * property 3. It calls QRCodeButton on the worker thread. onPostExecute writes an audit line and
 * then calls RespuestaOk or RespuestaError on RespuestaTBAI, depending on plErrWS.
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

public class WSTBAIGenCodigoTBAI extends AsyncTask<String, Integer, Integer> {

	/**
	 * Filled only on a successful response and passed to RespuestaOk.
	 */
	String CodigoTBAI;	
	String UrlTBAI;
	SoapObject request = null;
	SoapSerializationEnvelope envelope = null;
	HttpTransportSE androidHttpTransport = null;

	boolean plErrWS = false;
	String pcErrWS = "";
	
	/**
	 * Must be set before execute; if it is null, only the audit line is written.
	 */
	public WSTBAIGenCodigoTBAI.interRespuesta RespuestaTBAI = null;
	
	int piEmp;
	int piDel;
	int piEje;
	String pcSer;
	int piCen;
	int piTer;
	float pdNum;
	String pcShURL;
	Activity activity;
	/**
	 * Not sent to the service; it is returned unchanged to RespuestaOk.
	 */
	boolean lPendiente = false;
	
     public WSTBAIGenCodigoTBAI(int Empresa,
    		 int Delegacion,
    		 int Ejerciocio,
    		 String Serie,
    		 int Centro,
    		 int Terminal,
 			 float Numero,String Url,
 			 Activity act,
 			 boolean lPendiente1) {
         piEmp = Empresa;
         piDel = Delegacion;
         piEje = Ejerciocio;
         pcSer = Serie;
         piCen = Centro;
         piTer = Terminal;
         pdNum=Numero;
         pcShURL=Url;
         activity= act;
         lPendiente = lPendiente1;
     }
    
	@Override
	protected Integer doInBackground(String... functions) {
		request = new SoapObject(MdShared.NAMESPACE, "pWSTBAIGenCodigoTBAI");
		
		esperarXsegundos(1);
		
		request.addProperty("piEmp", piEmp);
		request.addProperty("piDel", piDel);
		request.addProperty("piEje", piEje);
		request.addProperty("pcSer", pcSer);
		request.addProperty("piCen", piCen);
		request.addProperty("piTer", piTer);
		// Sent as text, e.g. 42f becomes "42.0".
		request.addProperty("pdNum", String.valueOf(pdNum));

		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = false;
		envelope.bodyIn = true;

		envelope.setOutputSoapObject(request);
		
		androidHttpTransport = new HttpTransportSE(pcShURL);
		androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		androidHttpTransport.debug = false;
		
		try {
			
			androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSTBAIGenCodigoTBAI", envelope);
			
			// On a fault body, the fault's faultstring becomes the error text logged in
			// onPostExecute.
			if (envelope.bodyIn instanceof SoapFault) {
				String str = ((SoapFault) envelope.bodyIn).faultstring;
				 envelope.setAddAdornments(false);
				plErrWS = true;
	        	pcErrWS = str;
    		} else {
    			
    			SoapObject result = (SoapObject) envelope.bodyIn;
        		
        		if(result.getClass() == SoapObject.class)
        		{
        			// A response with fewer than four properties throws here, and the generic
        			// catch records it as an error.
        			CodigoTBAI = result.getProperty(2).toString();
        			UrlTBAI = result.getProperty(3).toString();
        			
        			// Runs on the background thread, before onPostExecute and before the listener
        			// is told.
        			MdShared.QRCodeButton(UrlTBAI,activity);
        			
        		}else {
        			plErrWS = true;
        			pcErrWS = "SoapEnvelope Error";
        		}
        		
    	     }
			
			androidHttpTransport.reset();
    	
		} catch (SoapFault e) {
			plErrWS = true;
			pcErrWS = e.getMessage().toString();
			e.printStackTrace();
		} catch (Exception e) {
			plErrWS = true;
			pcErrWS = String.valueOf(e.getMessage());
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Integer reply) {
		super.onPostExecute(reply);
		
		// The listener only gets fixed text; the detailed message goes to the audit file.
		if (plErrWS) {
			try {
				GrabarAuditoriaWS("TABIGenCodigo ERROR  - " + pcErrWS);
				
				if (this.RespuestaTBAI != null) {
	            	RespuestaTBAI.RespuestaError("Error de conexion");
	            }
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}else {
    		try {
    			GrabarAuditoriaWS("TABIGenCodigo CONECTADO  - ");
    			if (this.RespuestaTBAI != null) {
    					// Arguments four to eight are series, exercise, centre, terminal and
    					// number, in that order, whatever the interface calls those parameters.
    					RespuestaTBAI.RespuestaOk("OK",lPendiente,CodigoTBAI,UrlTBAI,pcSer,piEje,piCen,piTer,pdNum);
	            }
    		
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
		
	}
	
	private void esperarXsegundos(int segundos) {
	    try {
	        Thread.sleep(segundos * 1000); // 1000 milissonidos = 1 segundo
	    } catch (InterruptedException e) {
	        Thread.currentThread().interrupt();
	    }
	}
	
	/**
	 * Only one of the two methods is called per run, from the UI thread.
	 */
	public interface interRespuesta {
		void RespuestaOk(String pcMenssErr,boolean lPendiente,String CodigoTBAI, String UrlTBAI, String pcSer1,
	    		 int piCli1,
	    		 int piDesti1,
	    		 int piNumero_1,
	 			 float pcNumPedi_1);
		void RespuestaError(String pcMenssErr);
   }
	
	/**
	 * Appends a timestamped line to the file from MdShared.ExisteFicheroPDA and skips writing when
	 * that returns null; write errors are printed, not rethrown.
	 */
	private void GrabarAuditoriaWS(String cTexto) throws IOException {
		
		if (MdShared.ExisteFicheroPDA(activity) ==null) {
			return;
		}

		try {
			
			String currentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
			String currentTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
						
			File fichero = MdShared.ExisteFicheroPDA(activity);
			PrintWriter Escribir = new PrintWriter(new BufferedWriter(new FileWriter(fichero, true)));
			
			Escribir.println(currentDate + " - " + currentTime + " - " +cTexto);
			Escribir.close();
		} catch (IOException e) {
			System.out.println(e);
		}
	}


}
