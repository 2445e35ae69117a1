/*
 * Sends a batch of document records to the SOAP operation pWSRecibeDocu and reports the outcome to
 * a listener. The constructor stores the header identifiers and the record list. doInBackground
 * runs on a worker thread: it waits one second, sorts the records by getiTipo into four row tables
 * (DOC, TRZ, IVA, LEV), adds the header parameters, makes the call and leaves the outcome in
 * plErrWS, pcErrWS, plPuede and pcMenssErr. onPostExecute then runs on the UI thread, reads those
 * fields, appends an audit line and calls either processFinishWS or processFinishErrorWS on
 * delegateWS.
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

import quaritix.beans.MdShared;
import quaritix.beans.TmpRegistros;

public class WSRecibeDocu extends AsyncTask<String, Integer, Integer> {

	/**
	 * Request objects are built fresh on each doInBackground run; the *ROW fields are overwritten
	 * for every record and only hold the most recently built row.
	 */
	SoapObject request = null;
	SoapObject requestDOC = null;
	SoapObject requestTRZ = null;
	SoapObject requestIVA = null;
	SoapObject requestLEV = null;
	
	SoapObject requestDOCROW = null;
	SoapObject requestTRZROW = null;
	SoapObject requestIVAROW = null;
	SoapObject requestLEVROW = null;
	
	SoapSerializationEnvelope envelope = null;
	HttpTransportSE androidHttpTransport = null;

	/**
	 * Written on the worker thread and read in onPostExecute; AsyncTask makes background results
	 * visible to onPostExecute.
	 */
	boolean plErrWS = false;
	String pcErrWS = "";
	
	ArrayList<TmpRegistros> Lista_Registros = new ArrayList<TmpRegistros>();
	
	/**
	 * The caller must set this before execute; if it stays null, the outcome is only written to
	 * the audit file.
	 */
	public WSRecibeDocu.AsyncResponse delegateWS = null;
	
	/**
	 * Both callbacks get back the document keys given to the constructor, so the caller can tell
	 * which document finished; the success callback also gets plPendiente unchanged.
	 */
	public interface AsyncResponse {
        void processFinishWS(String cPedido, String cSer, int iEje, int iCen ,int iTer, float dNum, boolean lPendiente);
        void processFinishErrorWS(String cError, String cPedido, String cSer, int iEje, int iCen ,int iTer, float dNum);
    }	
	
	String pcShURL;
	Activity activity;
	int piEmpresa;
	int piDelegacion;
	int piEjercicioTER;
	int piTerminal;
	String pcRegGene;
	String pcPedido;
	int piCen;
	int piTer;
	float pdNum;
	int piEje;
	String pcSer;
	String pcMenssErr = "";
	int piCodErr;
	/**
	 * Set from property 1 of the response: false only when that property's text is exactly
	 * "false".
	 */
	boolean plPuede;
	/**
	 * Chooses the header: when true the series, centre and document number are sent; when false
	 * they are sent as "", 0 and 0.
	 */
	boolean plModifi = false;
	boolean plPendiente = false;
	
     public WSRecibeDocu(String ShURL, 
    		 Activity act,
    		 int Empresa,
    		 int Delegacion,
    		 int EjercicioTER,
    		 int Terminal,
    		 String cGene,
    		 ArrayList<TmpRegistros> vLista_Registros,
    		 String pedido,
    		 String pcSer1,
    		 int piEje1,
    		 int piCen1,
    		 int piTer1,
 			 float pdNum1, boolean plModifi1, boolean plPendiente1) {
    	 pcShURL = ShURL;
    	 this.activity = act;
         piEmpresa = Empresa;
         piDelegacion = Delegacion;
         piEjercicioTER = EjercicioTER;
         piTerminal = Terminal;
         pcRegGene = cGene;
         // The caller's list object is stored, not copied, and is read later on the worker thread.
         Lista_Registros = vLista_Registros;
         pcPedido = pedido;
         pcSer = pcSer1;
         piEje = piEje1;
         piCen = piCen1;		
         piTer = piTer1;		
         pdNum = pdNum1;		        
         plModifi = plModifi1; 
         plPendiente = plPendiente1;
     }
    
	@Override
	protected Integer doInBackground(String... functions) {
		
		request = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu");
		
		int i;
		
		// Blocks the worker thread for one second before anything is built or sent.
		esperarXsegundos(1);
		
		requestDOC = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpDOCParam");
		requestTRZ = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpTRZParam");
		requestIVA = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpIVAParam");
		requestLEV = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpLEVParam");
		
		// Records of types 1 and 2 both become DOC rows. Type 1 rows always send line and subline
		// 0, while type 2 rows send the record's own line numbers. Records whose type is not 1 to
		// 5 are never sent.
		for (i = 0; i < Lista_Registros.size(); i++) {
			TmpRegistros mergedata = Lista_Registros.get(i);
			if (mergedata.getiTipo()==1) {
				requestDOCROW = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpDOCRow");
				requestDOCROW.addProperty("tmpiDOCEje", mergedata.getiEjer());
				requestDOCROW.addProperty("tmpcDOCSer",  mergedata.getcSer());
				requestDOCROW.addProperty("tmpiDOCCen", mergedata.getiCentro());
				requestDOCROW.addProperty("tmpiDOCTer",  mergedata.getiTerminal());
				// The document number is sent as text made by String.valueOf.
				requestDOCROW.addProperty("tmpdDOCDoc", String.valueOf(mergedata.getdDoc()));
				requestDOCROW.addProperty("tmpcDOCCodigo", mergedata.getcCodigo());
				requestDOCROW.addProperty("tmpiDOCLinea", 0);
				requestDOCROW.addProperty("tmpiDOCSubLinea", 0);
				requestDOCROW.addProperty("tmpcDOCRegistro", mergedata.getcResgistro());
				requestDOC.addProperty("tmpDOCRow", requestDOCROW);
			}
			if (mergedata.getiTipo()==2) {
				requestDOCROW = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpDOCRow");
				requestDOCROW.addProperty("tmpiDOCEje", mergedata.getiEjer());
				requestDOCROW.addProperty("tmpcDOCSer",  mergedata.getcSer());
				requestDOCROW.addProperty("tmpiDOCCen", mergedata.getiCentro());
				requestDOCROW.addProperty("tmpiDOCTer",  mergedata.getiTerminal());
				requestDOCROW.addProperty("tmpdDOCDoc", String.valueOf(mergedata.getdDoc()));
				requestDOCROW.addProperty("tmpcDOCCodigo", mergedata.getcCodigo());
				requestDOCROW.addProperty("tmpiDOCLinea", mergedata.getiLin());
				requestDOCROW.addProperty("tmpiDOCSubLinea", mergedata.getiSubLin());
				requestDOCROW.addProperty("tmpcDOCRegistro", mergedata.getcResgistro());
				requestDOC.addProperty("tmpDOCRow", requestDOCROW);
			}
			
		}
		
		// Each table gets its own pass over the list, so the rows inside each table keep the
		// list's order.
		for (i = 0; i < Lista_Registros.size(); i++) {
			TmpRegistros mergedata = Lista_Registros.get(i);
			if (mergedata.getiTipo()==3) {
				requestTRZROW = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpTRZRow");
				requestTRZROW.addProperty("tmpiTRZEje", mergedata.getiEjer());
				requestTRZROW.addProperty("tmpcTRZSer",  mergedata.getcSer());
				requestTRZROW.addProperty("tmpiTRZCen", mergedata.getiCentro());
				requestTRZROW.addProperty("tmpiTRZTer",  mergedata.getiTerminal());
				requestTRZROW.addProperty("tmpdTRZDoc", String.valueOf(mergedata.getdDoc()));
				requestTRZROW.addProperty("tmpcTRZCodigo", mergedata.getcCodigo());
				requestTRZROW.addProperty("tmpiTRZLinea", mergedata.getiLin());
				requestTRZROW.addProperty("tmpiTRZSubLinea", mergedata.getiSubLin());
				requestTRZROW.addProperty("tmpcTRZRegistro", mergedata.getcResgistro());
				requestTRZ.addProperty("tmpTRZRow", requestTRZROW);
			}
		}
		
		for (i = 0; i < Lista_Registros.size(); i++) {
			TmpRegistros mergedata = Lista_Registros.get(i);
			if (mergedata.getiTipo()==4) {
				// Unlike DOC and TRZ rows, IVA and LEV rows carry no line or subline fields.
				requestIVAROW = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpIVARow");
				requestIVAROW.addProperty("tmpiIVAEje", mergedata.getiEjer());
				requestIVAROW.addProperty("tmpcIVASer",  mergedata.getcSer());
				requestIVAROW.addProperty("tmpiIVACen", mergedata.getiCentro());
				requestIVAROW.addProperty("tmpiIVATer",  mergedata.getiTerminal());
				requestIVAROW.addProperty("tmpdIVADoc", String.valueOf(mergedata.getdDoc()));
				requestIVAROW.addProperty("tmpcIVACodigo", mergedata.getcCodigo());
				requestIVAROW.addProperty("tmpcIVARegistro", mergedata.getcResgistro());
				requestIVA.addProperty("tmpIVARow", requestIVAROW);
			}
			
		}
		
		for (i = 0; i < Lista_Registros.size(); i++) {
			TmpRegistros mergedata = Lista_Registros.get(i);
			if (mergedata.getiTipo()==5) {
				requestLEVROW = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpLEVRow");
				requestLEVROW.addProperty("tmpiLEVEje", mergedata.getiEjer());
				requestLEVROW.addProperty("tmpcLEVSer",  mergedata.getcSer());
				requestLEVROW.addProperty("tmpiLEVCen", mergedata.getiCentro());
				requestLEVROW.addProperty("tmpiLEVTer",  mergedata.getiTerminal());
				requestLEVROW.addProperty("tmpdLEVDoc", String.valueOf(mergedata.getdDoc()));
				requestLEVROW.addProperty("tmpcLEVCodigo", mergedata.getcCodigo());
				requestLEVROW.addProperty("tmpcLEVRegistro", mergedata.getcResgistro());
				requestLEV.addProperty("tmpLEVRow", requestLEVROW);
			}
			
		}

		
		if (plModifi) {
			request.addProperty("piEmp", piEmpresa);
			request.addProperty("piDel", piDelegacion);
			request.addProperty("piEjerTermi", piEjercicioTER);
			request.addProperty("piTerminal", piTerminal);
			request.addProperty("pcSer", pcSer);
			request.addProperty("piCen", piCen);
			// The float number is sent as text, e.g. 42f becomes "42.0".
			request.addProperty("pdDoc", String.valueOf(pdNum));
			request.addProperty("pcRegGen", pcRegGene);
				
			// All four tables are attached even when a type has no records, so the service always
			// receives the four table elements.
			request.addProperty("tmpDOC", requestDOC);
			request.addProperty("tmpTRZ", requestTRZ);
			request.addProperty("tmpIVA", requestIVA);
			request.addProperty("tmpLEV", requestLEV);
		}else {
			
			request.addProperty("piEmp", piEmpresa);
			request.addProperty("piDel", piDelegacion);
			request.addProperty("piEjerTermi", piEjercicioTER);
			request.addProperty("piTerminal", piTerminal);
			request.addProperty("pcSer", "");
			request.addProperty("piCen", 0);
			// In this branch the document number is the integer 0 rather than a string.
			request.addProperty("pdDoc", 0);
			request.addProperty("pcRegGen", pcRegGene);
			
			request.addProperty("tmpDOC", requestDOC);
			request.addProperty("tmpTRZ", requestTRZ);
			request.addProperty("tmpIVA", requestIVA);
			request.addProperty("tmpLEV", requestLEV);
		}

		// Builds a SOAP 1.1 envelope; the call replaces bodyIn with the parsed response body.
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = false;
		envelope.bodyIn = true;

		envelope.setOutputSoapObject(request);
		
		androidHttpTransport = new HttpTransportSE(pcShURL);
		androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		androidHttpTransport.debug = false;
		
		try {
			
			// The SOAP action is MdShared.SOAP_ACTION followed by the operation name.
			androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSRecibeDocu", envelope);
			
			// A fault body sets the error flag but leaves pcErrWS unchanged.
			if (envelope.bodyIn instanceof SoapFault) {
				plErrWS = true;
    		} else {
    			plErrWS = false;
    			SoapObject result = (SoapObject) envelope.bodyIn;
        		
        		// Only an exact SoapObject is accepted; any subclass is treated as an envelope
        		// error.
        		if(result.getClass() == SoapObject.class)
        		{
    				// Any text other than "false", including unexpected values, counts as
    				// permission granted.
    				if (result.getProperty(1).toString().trim().equals("false")) {
    					plPuede = false;
        			}else {
        				plPuede = true;
        			}
        			
        			if (!plPuede) {
        				// Property 2 holds the error rows, each with a numeric code at index 0 and
        				// text at index 1. Each pass rebuilds pcMenssErr from pcErrWS, a newline
        				// and that row's text, so after the loop it holds only the last row. With
        				// zero rows it keeps its previous value.
        				SoapObject bsListbxl = (SoapObject) result.getProperty(2); 
            			int iContador = bsListbxl.getPropertyCount();
            			i = 0;
            			TmpRegistros bx[] = new TmpRegistros[iContador];
                		while (i < iContador) {	
            				SoapObject Romateria = (SoapObject) bsListbxl.getProperty(i);
            				
            				// A non-numeric code throws NumberFormatException, which the generic
            				// catch below turns into a connection error.
            				piCodErr = Integer.parseInt(Romateria.getProperty(0).toString());
            				pcMenssErr = pcErrWS + "\n"
            						+ Romateria.getProperty(1).toString();
	            		    i++;
            			}	
        			}else {
        				pcMenssErr = "";
        			}
        			
        		}else {
        			plErrWS = true;
        			pcErrWS = "SoapEnvelope Error";
        		}
        		
    	     }
			
			// Reached only when no exception was thrown; the catch paths skip the reset.
			androidHttpTransport.reset();
    	
		} catch (SoapFault e) {
			plErrWS = true;
			pcErrWS = String.valueOf(e.getMessage());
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
		
		// On a connection error the listener gets fixed text, and the detail from pcErrWS goes
		// only to the audit file.
		if (plErrWS) {
			try {
				GrabarAuditoriaWS("RecibeDocu ERROR  - " + pcErrWS);
				
				if (this.delegateWS != null) {
	            	delegateWS.processFinishErrorWS("ERROR EN LA CONEXION", pcPedido, pcSer, piEje,piCen,piTer,pdNum);
	            }
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}else {
    		try {
    			if (this.delegateWS != null) {
    					
    					if (plPuede){
		            		delegateWS.processFinishWS(pcPedido, pcSer, piEje, piCen, piTer, pdNum, plPendiente);
	            		}else {
	            			// When the service refuses but the message contains "TBAICORTADO", the
	            			// document is still reported as finished.
	            			if (pcMenssErr.contains("TBAICORTADO")) {
	            				delegateWS.processFinishWS(pcPedido, pcSer, piEje, piCen, piTer, pdNum, plPendiente);
	            			}else {
	            				delegateWS.processFinishErrorWS(pcMenssErr, pcPedido, pcSer, piEje,piCen,piTer,pdNum);
	            			}
	            		}
    					
    			}
    			// Logged after any callback on every non-error path, including when the service
    			// refused.
    			GrabarAuditoriaWS("RecibeDocu CONECTADO  - ");
    		
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
		
	}
	
	/**
	 * Sleeps for the given number of seconds. If interrupted, it restores the thread's interrupt
	 * flag and returns early.
	 */
	private void esperarXsegundos(int segundos) {
	    try {
	        Thread.sleep(segundos * 1000); // 1000 milissonidos = 1 segundo
	    } catch (InterruptedException e) {
	        Thread.currentThread().interrupt();
	    }
	}
	
	/**
	 * Appends one line, "dd/MM/yyyy - HH:mm:ss - text", to the file returned by
	 * MdShared.ExisteFicheroPDA. When that returns null, nothing is written.
	 */
	private void GrabarAuditoriaWS(String cTexto) throws IOException {
		
		if (MdShared.ExisteFicheroPDA(activity) ==null) {
			return;
		}
		try {
			String currentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
			String currentTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
			File fichero = MdShared.ExisteFicheroPDA(activity);
			// Opening the FileWriter with true appends, so earlier audit lines are kept.
			PrintWriter Escribir = new PrintWriter(new BufferedWriter(new FileWriter(fichero, true)));
			Escribir.println(currentDate + " - " + currentTime + " - " +cTexto);
			Escribir.close();
		} catch (IOException e) {
			// Write errors are printed and not rethrown, so the caller carries on.
			System.out.println(e);
		}
	}
}
