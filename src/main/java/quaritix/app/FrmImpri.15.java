package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.epson.epos2.printer.ReceiveListener;
import com.dravalor.port.android.BluetoothPort;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlbCirCab;
import quaritix.bbdd.GestorAlbCirLin;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliModf;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorEntrega;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorNECli;
import quaritix.bbdd.GestorPedCAB;
import quaritix.bbdd.GestorPedIVA;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorSerie;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.ClienteModif;
import quaritix.beans.Entrega;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.NEClientes;
import quaritix.beans.PedidosCab;

/**
 * Activity that reprints a document over a Bluetooth link and, on leaving, may open
 * FrmProteccionDatos; the connection flags plFind and plOpen decide whether reprinting is
 * attempted at all.
 */
public class FrmImpri extends Activity implements ReceiveListener {

	private Dialog customDialog=null;

	OutputStream mmOutputStream;
	InputStream mmInputStream;
	BluetoothSocket mmSocket;

	private ProgressDialog progress;
	
	private BluetoothPort bluetoothPort;
	
	private boolean plSWFR=false;
	private String  pcCli, pcShLicencia,pcPDC,pcPDT;

	private boolean plModFiscal=false;
	private int  piDE,piNCliDE,piXXPapel;
	
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	private GestorArt gestorART;
	private GestorGeneral gestorGEN ;
	private GestorPedCAB gesPedCAB;
	private GestorPedLIN gesPedLIN;
	private GestorPedIVA gesPedIVA;
	private GestorAgente gestorAGE;
	private GestorSerie gestorSERIE;
	private GestorTmpImp gestorIMP;
	private GestorCliente gestorCLI;
	private GestorNECli gestorNECLI;
	private GestorEntrega gestorENT;
	private GestorCliModf gestorCliMod;
	private GestorAlbCirCab gestorAlbCab;
	private GestorAlbCirLin gestorAlbLin;
	
	private General oGeneral;
    private Agente oAgente;
	private Cliente oCliente;
	private Entrega oEntrega;
	private PedidosCab oPedCab;
	private NEClientes oNECli;
	private ClienteModif oCliMod;

	private boolean plSD;
	
 	private boolean plOrdenImp=false;
 	
 	private boolean  plFind=false, plOpen=false;
	  
	private Handler handler=null;
	
	
	/**
	 * Must run after AbrirBD(), because every manager is built on db.
	 */
	private void CargaGestores(){
		try{
			gestorGEN = new GestorGeneral(db);
			gesPedCAB = new GestorPedCAB(db);
			gesPedLIN = new GestorPedLIN(db);
			gesPedIVA = new GestorPedIVA(db);
			gestorAGE = new GestorAgente(db);
			gestorSERIE = new GestorSerie(db);
			gestorIMP = new GestorTmpImp(db);
			gestorCLI = new GestorCliente(db);
			gestorNECLI = new GestorNECli(db);
			gestorENT = new GestorEntrega(db);
			gestorART = new GestorArt(db);
			gestorCliMod = new GestorCliModf(db);
			gestorAlbCab = new GestorAlbCirCab(db);
			gestorAlbLin = new GestorAlbCirLin(db);
		}catch(Exception e){
			Toast.makeText(getApplicationContext(), "CargaGestores()"+ e, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
	public boolean AbrirBD() {
		// ---abre la BBDD en modo de escritura/lectura---
		try{
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		}catch(Exception e){
			Toast.makeText(this, "AbrirBD() " + e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	
	private boolean CargaGenerales(){
		//carga datos generales
		try{
			oGeneral = gestorGEN.leeGeneral();
			return (oGeneral != null);
		}catch(Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	/**
	 * Needs oGeneral to be loaded first; it also sets the paper line count piXXPapel from the
	 * agent.
	 */
	private boolean CargaAgente(){
		// Carga datos de Agente
		try{
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			if (oAgente != null) {
				piXXPapel = oAgente.getLinImp();
				return true;
			} else
				return false;
		}catch(Exception e){
			Toast.makeText(this, "CargaAgente() " + e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	/**
	 * With plSWFR set the client is not read at all and the method reports success. The delivery
	 * data is read as well and may be null.
	 */
	private boolean CargaCliente(){
		// Carga datos de Cliente
	
    	if (plSWFR) return true;
    	
    	try{
    		oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(), "%d", piDE));
    	
	    	if (oCliente != null){	    	
		    	// The fiscal name and CIF are taken from the modified-client record only when
		    	// fiscal mode is on and such a record exists.
		    	if (plModFiscal) {
					oCliMod = gestorCliMod.DatosModificados(pcCli, piDE);
		    		if (oCliMod != null) {
						oCliente.setNomFis(oCliMod.getcMCliNomFis());
						oCliente.setCif(oCliMod.getcMCliCif());
		    		}
		    	}
		    	
		    	oEntrega = gestorENT.lee(pcCli, String.format(Locale.getDefault(), "%d", piDE));
		    	
		    	return true;
	    	}else
	    		return false;
    	}catch(Exception e){
    		Toast.makeText(this, "CargaCliente() " + e.getMessage(), Toast.LENGTH_LONG).show();
    		return false;	
    	}
	}

	
	/**
	 * A blank supplier means there is no NE client to read, which counts as success.
	 */
	private boolean CargaCliNE(){
		// Carga cliente NE
		
		if (oPedCab.getProveedor().trim().equals("")) 
			return true;
			
		try{
			oNECli = gestorNECLI.LeeNECli(oPedCab.getProveedor(), pcCli, String.format(Locale.getDefault(), "%d",piDE));
			if (oNECli==null) 
				return false;
			else
				return true;
		}catch(Exception e){
			Toast.makeText(this, "CargaCliNE() " + e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	
	/**
	 * Missing keys fall back to an empty licence and to false for both flags.
	 */
	public void leeParametros()
	{
		SharedPreferences preferencias=getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcShLicencia=preferencias.getString("licencia", "");
		plOrdenImp = preferencias.getBoolean("ImpOrden", false);
		plSD = preferencias.getBoolean("sdBD", false);
		
    }

	
	/**
	 * True only when the query returns at least one row; any error makes it false.
	 */
	private boolean TienePropios(String pcCliente, int piDE){
		
		Cursor cu;
		String lcSQL;
		boolean LHayData=true;
		
		try{
				lcSQL = "SELECT fcPropArt FROM Propios WHERE "; 
	        	lcSQL = lcSQL + "Propios.fcPropCli = ? AND ";
	        	lcSQL = lcSQL + "Propios.fiPropDE = "+ String.format(Locale.getDefault(), "%d", piDE);

	        	cu = db.rawQuery(lcSQL, new String[]{ String.valueOf(pcCli) });

	        	LHayData = cu.moveToFirst();
	        	
	        	try{
	        		if (LHayData){
	        			while (cu.moveToNext());
	        		}
	        		cu.close();
	        	}catch(Exception e){
	        		Toast.makeText(FrmImpri.this, "Error en Tiene propios", Toast.LENGTH_SHORT).show();
	        	}
		}catch(Exception e){
			LHayData=false;
			Toast.makeText(FrmImpri.this, "Error en Tiene propios", Toast.LENGTH_SHORT).show();
		}
		
		
		return LHayData;
	}
	
	
	/**
	 * Closes the printer port, streams and socket before the database, and finish() always runs
	 * last, even after FrmProteccionDatos has been started.
	 */
	private  void Salida() {

		try{
		     if (bluetoothPort!=null) bluetoothPort.disconnect();
         
			 if (mmOutputStream!=null){	
			 		mmOutputStream.flush();
			 		mmOutputStream.close();		
			 }		
			 if (mmInputStream!=null) mmInputStream.close();		
			 if (mmSocket != null) mmSocket.close();
		}catch(Exception e){
			Toast.makeText(this, "Salida() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}	
			
		if (db!=null) db.close();
		
		myBDAdapter.close();
		  
		// Impresion Reimpresion solo si no tiene fichero Protección de Datos
		if (plSWFR) {
			// Character 35 of the general "Varios" field selects the mode, so that field must be
			// at least 35 characters long. In mode 1 only pcPDC = "0" opens the data protection
			// screen; in mode 2 either pcPDC or pcPDT being "0" is enough.
			if ((oGeneral.getVarios().substring(34,35).trim().equals("1") && pcPDC.trim().equals("0")) || (oGeneral.getVarios().substring(34,35).trim().equals("2") && (pcPDC.trim().equals("0") || pcPDT.trim().equals("0")))){
				Intent in = new Intent(this, FrmProteccionDatos.class);
	        					
				Bundle extras = new Bundle();
				extras.putString("CODIGO","");  
				extras.putInt("DE", piNCliDE); 
				extras.putString("NomFis", oPedCab.getNomFis());   
				extras.putString("Cif", oPedCab.getNIF());   
				extras.putString("PTC", "0");
				extras.putString("PTT", "0");   
				extras.putInt("Ruta", oPedCab.getRutMov());
				extras.putBoolean("CLINUEVO", true);
				extras.putString("email", oPedCab.getFPed());
				
				in.putExtras(extras);
				startActivity(in);					 		
			}	
		}
		finish();
	}
	
	
	public void  AvisoSale(String TITULO, String Mensaje1,String Mensaje2){
			
			if (customDialog!=null) customDialog.dismiss();
			
			customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
    		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		customDialog.setCancelable(false);
    		customDialog.setContentView(R.layout.dialogo_comun);
        	TextView texto=(TextView) customDialog.findViewById(R.id.tvTitulo);
        	texto.setText(TITULO);
        	TextView texto2=(TextView) customDialog.findViewById(R.id.tvMsj1);
        	texto2.setText(Mensaje1);
        	TextView texto3=(TextView) customDialog.findViewById(R.id.tvMsj2);
        	texto3.setText(Mensaje2);
        	LinearLayout ly = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        	LinearLayout lyA = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        	texto2.setText(Mensaje1);
        	ly.setVisibility(View.GONE);
        	lyA.setVisibility(View.VISIBLE);
        	
        	Button btAcep=(Button) customDialog.findViewById(R.id.btAceptar);
               	
        	btAcep.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
    	    		customDialog.dismiss();
    	    		// Accept always leaves the activity through Salida(), so the dialog is a
    	    		// terminal error message.
    	    		Salida();
    	    	}
        	});
    		
        		
        	customDialog.show();
        		
        	// espera modal: el bucle sigue hasta que salta una RuntimeException
        	try {
        		Looper.loop();
        	}
        	catch(RuntimeException e2) {
        	}
		}
	
	    /**
	     * Any text with a decimal part fails parseInt and yields 0: "3,5" becomes "3.5" and
	     * returns 0.
	     */
	    private int StringToInteger(String piValor){
	    	int i=0;
	    	try {
	    	    i = Integer.parseInt(piValor.trim().replace(",","."));
	    	} catch(NumberFormatException nfe) {
	    	   
	    	}
	    	return i;
	    	
	    }

	    
	    /**
	     * Formats an absolute value; the minus sign goes after the decimals and is lost when
	     * pnDecimales is 0. pnEnteros must be 0..7 and pnDecimales 0..5, or substring throws.
	     * Example: (12.5, 7, 2) gives "     12,50" under a comma locale.
	     */
	    private String fFormataAImp(Float pnImporte, int pnEnteros, int pnDecimales){
			String lcEntero, lcDecimal,lcResultado;
			int pnCont;
			Float lnRestante;
				
			int lnSigno = 0;
			
			if (pnImporte<0){
				pnImporte=0-pnImporte;
				lnSigno = 1;
			}
			
			pnCont=pnImporte.intValue();
			lcEntero= String.format(Locale.getDefault(), "%7d", pnCont);
			lcEntero = MdShared.RPAD(lcEntero, 7);
				
			// Keeps the first pnEnteros characters of the 7-wide right-aligned number, so with
			// pnEnteros = 7 the value 12 stays "     12".
			lcEntero=lcEntero.substring(0,pnEnteros).trim();
			
			lcEntero = MdShared.LPAD(lcEntero, pnEnteros);
				
			lnRestante = pnImporte - pnCont;
							
			lcDecimal = String.format(Locale.getDefault(), "%.5f", lnRestante);
			// Drops the leading "0" and the one-character locale separator, so "0,50000" becomes
			// "50000".
			lcDecimal = lcDecimal.substring(2, lcDecimal.length());
			lcDecimal = MdShared.RPAD(lcDecimal, 5);

			lcDecimal = lcDecimal.substring(0, pnDecimales);

			if (lnSigno == 1) 
				lcDecimal = lcDecimal.trim() + "-";
			
			
			if (pnDecimales == 0)
				lcResultado = lcEntero;
			else
				lcResultado = lcEntero + "," + lcDecimal;
			
			return lcResultado;		
		}
		
		/**
		 * Same layout as fFormataAImp, but the fraction is rounded first and there is always a
		 * trailing sign column: "-" for negatives, a space otherwise. Example: (-3.25, 7, 2) gives
		 * "      3,25-".
		 */
		private String fFormataImp(Float pnImporte, int pnEnteros, int pnDecimales){
			String lcEntero, lcDecimal,lcResultado;
			int pnCont;
			Float lnRestante;
				
			int lnSigno = 0;
			
			if (pnImporte<0){
				pnImporte=0-pnImporte;
				lnSigno = 1;
			}
			
			pnCont=pnImporte.intValue();
			lcEntero= String.format(Locale.getDefault(), "%7d", pnCont);
			lcEntero = MdShared.RPAD(lcEntero, 7);
				
			lcEntero=lcEntero.substring(0,pnEnteros).trim();
			
			lcEntero = MdShared.LPAD(lcEntero, pnEnteros);
				
			lnRestante = pnImporte - pnCont;
			lnRestante = MdShared.Redondea(lnRestante, pnDecimales);
			lcDecimal = String.format(Locale.getDefault(), "%.5f", lnRestante);
			lcDecimal = lcDecimal.substring(2, lcDecimal.length());
			lcDecimal = MdShared.RPAD(lcDecimal, 5);
			
			lcDecimal = lcDecimal.substring(0, pnDecimales);

			if (pnDecimales == 0)
				lcResultado = lcEntero;
			else
				lcResultado = lcEntero + "," + lcDecimal;
			
			if (lnSigno == 1) 
				lcResultado = lcResultado  + "-";
			else
				lcResultado = lcResultado  + " ";


			return lcResultado;	
		}
		
		/**
		 * The minus sign is placed right before the integer digits and the result always ends in a
		 * space. Example: (-3.25, 7, 2) gives "     -3,25 ".
		 */
		private String fFormataDev(Float pnImporte, int pnEnteros, int pnDecimales){
			String lcEntero, lcDecimal,lcResultado;
			int pnCont;
			Float lnRestante;
				
			int lnSigno = 0;
			
			if (pnImporte<0){
				pnImporte=0-pnImporte;
				lnSigno = 1;
			}
			
			pnCont=pnImporte.intValue();
			lcEntero= String.format(Locale.getDefault(), "%7d", pnCont);
			lcEntero = MdShared.RPAD(lcEntero, 7);
				
			lcEntero=lcEntero.substring(0,pnEnteros).trim();
			if (lnSigno == 1) 
				lcEntero = "-" + lcEntero  ;  
			lcEntero = MdShared.LPAD(lcEntero, pnEnteros);
				
			lnRestante = pnImporte - pnCont;
			lnRestante = MdShared.Redondea(lnRestante, pnDecimales);
			lcDecimal = String.format(Locale.getDefault(), "%.5f", lnRestante);
			lcDecimal = lcDecimal.substring(2, lcDecimal.length());
			lcDecimal = MdShared.RPAD(lcDecimal, 5);
			
			lcDecimal = lcDecimal.substring(0, pnDecimales);

			if (pnDecimales == 0)
				lcResultado = lcEntero;
			else
				lcResultado = lcEntero + "," + lcDecimal;
			
			lcResultado = lcResultado + " ";


			return lcResultado;	
		}
			
		/**
		 * Has no sign handling, so it expects non-negative prices. The result is cut to its last
		 * pnEnteros+1+pnDecimales characters, which keeps the column width fixed.
		 */
		private String fFormataPre(Float pnImporte, int pnEnteros, int pnDecimales){
				String lcEntero, lcDecimal,lcResultado;
				int pnCont;
				Float lnRestante;
				
				pnCont=pnImporte.intValue();
				lcEntero= String.format(Locale.getDefault(), "%7d", pnCont);
				lcEntero = MdShared.RPAD(lcEntero, 7);
					
				lcEntero=lcEntero.substring(0,pnEnteros).trim();
				
				lcEntero = MdShared.LPAD(lcEntero, pnEnteros);
					
				lnRestante = pnImporte - pnCont;
								
				lcDecimal = String.format(Locale.getDefault(), "%.5f", lnRestante);
				lcDecimal = lcDecimal.substring(2, lcDecimal.length());
				lcDecimal = MdShared.RPAD(lcDecimal, 5);

				lcDecimal = lcDecimal.substring(0, pnDecimales);

				if (pnDecimales == 0) {
						lcResultado = lcEntero.substring(lcEntero.length()- pnEnteros,lcEntero.length());
				}else{
					lcResultado = lcEntero + "," + lcDecimal;
					lcResultado = lcResultado.substring(lcResultado.length() - (pnEnteros+1+pnDecimales),lcResultado.length());
				}
				return lcResultado;	
			}
	
		
	/**
	 * Fits a value to exactly pnContar characters: shorter text is left-padded with spaces and
	 * longer text keeps its rightmost characters. Example: ("ABC", 5) gives "  ABC" and ("ABCDEF",
	 * 4) gives "CDEF". A null value returns "".
	 */
	public static String Hacha(String pcValor, int pnContar) //hacha= aligera un encaja recortando un num de letras segun extension del hueco a llenar
	{
		String lcShValor="";              			
		int i;
		String lcCortar="";
		
		try{
			if (pnContar-pcValor.length()>=1) {
   				  for (i=0;i< (pnContar-pcValor.length()); i++){
   					  
   					  lcCortar=lcCortar+" ";//aplico aligeramiento si el hueco es mayor q el pcValor a mostrar
					
   				  }
   				  pcValor=lcCortar+pcValor;
			}
		}catch(Exception e){
 			  return  lcShValor; 			  
 		  }
    	
		try{
				i=pcValor.length();  	
  			    lcShValor=pcValor.substring(i-pnContar, i);//calc. inicio y final del recorte (el final es el mismo que la variable i)

		}catch(Exception e){
			// Reached when pnContar is negative; the text is then returned unchanged.
			lcShValor=pcValor;  				
		}
		
		
		return  lcShValor;  	        	
	}
		
	/**
	 * Returns how many whole multiples of units*price*grouping fit in the amount, with the
	 * amount's sign. Example: 2 units at 3 with grouping 1 gives a base of 6, so an amount of 18
	 * returns 3 and -18 returns -3. A zero base, or an amount below the base, returns 0.
	 */
	private int   Agrupacion(float pnImporte, float pnUnidades, float pnPrecio, float pnAgrupacion) {
		int lnDescto=0;
		
		try{
			Float pnBase = pnUnidades * pnPrecio * pnAgrupacion;
			
			int lnSigno = 0;
				
			if (pnImporte<0){
				pnImporte=0-pnImporte;
				lnSigno = 1;
			}
		
			if (pnImporte < pnBase || pnBase ==0)
				lnDescto = 0;
			else{
				lnDescto = Float.valueOf(pnImporte / pnBase).intValue();
				
			}
			
			if (pnBase == 0) 
				lnDescto=0;
			
			if (lnSigno == 1) 
				lnDescto= 0-lnDescto;
			
		  }catch(Exception e){
		    Toast.makeText(this, "Error en Agrupacion", Toast.LENGTH_SHORT).show();	
		  }
		return lnDescto;
	}
	
	
	public void Aviso(String Mensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("ERROR");
		builder.setMessage(Mensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {	
					dialog.cancel();
						dialog.dismiss();
				}
     	});

		AlertDialog entradaDialog = builder.create();
		entradaDialog.show();
	}

	/**
	 * Characters outside Latin-1 are already "?" after getBytes. The rebuilt string is decoded
	 * with the platform default charset.
	 */
	private String ISOESP(String pcTexto) throws UnsupportedEncodingException{
		
		 try{
		     byte[] byteText = pcTexto.getBytes("ISO-8859-1");

		       // Ñ -> N, ñ -> n
		       for (int i = 0; i < byteText.length; ++i) {
		            if (byteText[i] == (byte) 0xD1)  byteText[i] = (byte) 0x4E;
		            if (byteText[i] == (byte) 0xF1) byteText[i] = (byte) 0x6E;
		       }
		       return new String(byteText);
		    
		 }catch(Exception  U){
				Toast.makeText(this, "Error en ISOESP", Toast.LENGTH_LONG).show();
		 }	
		 return "";
	}

	private String Filtro(String pcNombreProv){
		String lcFinal="", lcResultado="";
		
		for (int i = 0; i < pcNombreProv.length(); i++)
		  {
				// Both code points 165 and 209 are printed as a plain N.
				if (pcNombreProv.charAt(i)==(char)165 ||pcNombreProv.charAt(i)==(char)209 ){
						lcFinal = lcFinal + "N";
				}else
					lcFinal = lcFinal + pcNombreProv.substring(i,i+1);
		  }
		
		for(int pnPos=0;pnPos < lcFinal.length();pnPos++){
        	 String lcLetra = "";
        	
        	 String lcCaracter = lcFinal.substring(pnPos,pnPos+1);
        	 if (lcCaracter.trim().equals("\u00e1") || lcCaracter.trim().equals("\u00e0")) lcLetra = "a";
    		 if (lcCaracter.trim().equals("\u00e9") || lcCaracter.trim().equals("\u00e8")) lcLetra = "e";
    		 if (lcCaracter.trim().equals("\u00ed") || lcCaracter.trim().equals("\u00ec")) lcLetra = "i";
    		 if (lcCaracter.trim().equals("\u00f3") || lcCaracter.trim().equals("\u00f2")) lcLetra = "o";
    		 if (lcCaracter.trim().equals("\u00fa") || lcCaracter.trim().equals("\u00f9")) lcLetra = "u";
    		 if (lcCaracter.trim().equals("\u00c1") || lcCaracter.trim().equals("\u00c0")) lcLetra = "A";
        	 if (lcCaracter.trim().equals("\u00c9") || lcCaracter.trim().equals("\u00c8")) lcLetra = "E";
        	 if (lcCaracter.trim().equals("\u00cd") || lcCaracter.trim().equals("\u00cc")) lcLetra = "I";
        	 if (lcCaracter.trim().equals("\u00d3") || lcCaracter.trim().equals("\u00d2")) lcLetra = "O";
        	 if (lcCaracter.trim().equals("\u00da") || lcCaracter.trim().equals("\u00d9")) lcLetra = "U";
        	 
        	 // Apostrophes become dots. A space trims to empty, so it maps to nothing here and is
        	 // copied through unchanged below.
        	 if (lcCaracter.trim().equals("'")) lcLetra = ".";

        	 if (!lcLetra.trim().equals(""))
        		 lcResultado = lcResultado + lcLetra;
        	 else
        		 lcResultado = lcResultado + lcFinal.substring(pnPos,pnPos+1);
        	 
        }
		
		return lcResultado;
	}
	
	public void DialogoAviso(String TITULO, String Mensaje1,String Mensaje2,boolean lConfir,boolean lPausa, boolean lSalida) {
    	
    	try{
    		if (customDialog!=null) customDialog.dismiss();
    	
    		// The handler exists only for yes/no dialogs; handling its message throws on purpose,
    		// which is what unwinds the nested Looper.loop() further down and returns control to
    		// the caller.
    		if (lConfir)
    		 handler = new Handler(new Handler.Callback() {//creo un handler para mantener en espera mi linea de comando principal sin cerrar la app
    	        public boolean handleMessage(Message msg) {
    	            throw new RuntimeException();//para salir de la espera
    	         }
    	        });
    		
    	
    		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
    		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		customDialog.setCancelable(false);
        	customDialog.setContentView(R.layout.dialogo_comun);
        	
        	TextView texto=(TextView) customDialog.findViewById(R.id.tvTitulo);
        	texto.setText(TITULO);
        	TextView texto2=(TextView) customDialog.findViewById(R.id.tvMsj1);
        	texto2.setText(Mensaje1);
        	TextView texto3=(TextView) customDialog.findViewById(R.id.tvMsj2);
        	texto3.setText(Mensaje2);
        	
        	LinearLayout lyA = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        	
        	texto2.setText(Mensaje1);
        	lyA.setVisibility(View.VISIBLE);
        	
        	final Button btAcep=(Button) customDialog.findViewById(R.id.btAceptar);
               	
        	final Button btnNo = (Button) customDialog.findViewById(R.id.btNo);
        	final Button btSi= (Button) customDialog.findViewById(R.id.btSi);
        	
        	if (!lConfir) {
        		btAcep.setVisibility(View.VISIBLE);
        		btnNo.setVisibility(View.GONE);
            	btSi.setVisibility(View.GONE);
        	}else{
        		btAcep.setVisibility(View.GONE);
        		btnNo.setVisibility(View.VISIBLE);
            	btSi.setVisibility(View.VISIBLE);
        	}
        	
			btnNo.setBackgroundResource(R.drawable.degradado_verde);
			btSi.setBackgroundResource(R.drawable.degradado_verde);
			btAcep.setBackgroundResource(R.drawable.degradado_verde);
			
			LinearLayout lySup=  (LinearLayout) customDialog.findViewById(R.id.linearLayout2); 
			lySup.setBackgroundResource(R.drawable.degradado_verde);
        	
        	btnNo.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
    	    		try{
    	    					// Posting this message is what ends the wait in Looper.loop(); the
    	    					// reprint then runs and opens a fresh confirmation dialog of its
    	    					// own.
    	    					handler.sendMessage(handler.obtainMessage());

    	    					customDialog.dismiss();
    								progress.dismiss();
		
    	    					Reimpresion();
	    
    							
    						}catch(Exception e){
	    	    				Toast.makeText(v.getContext(), "btnNO()  "+e.getMessage(),Toast.LENGTH_LONG).show();
	    	    			}
    	    	}
        	});

        	btSi.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
    	    		try{

    	    					// Yes means the print was good: no message is posted here, and
    	    					// Salida() closes everything and finishes the activity.
    	    					customDialog.dismiss();
	    	    				Salida();
    							
    						}catch(Exception e){
	    	    				Toast.makeText(v.getContext(), "btSi  "+e.getMessage(),Toast.LENGTH_LONG).show();
	    	    			}
    	    	}
        	});
    	    		
        	btAcep.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
    	    		customDialog.dismiss();
    	    		// With lSalida false, Accept only closes the dialog and the activity stays
    	    		// open.
    	    		if (lSalida) Salida();
    	    	}
        	});
    		customDialog.show();
    		
    		// espera modal: el bucle sigue hasta que el handler lanza la RuntimeException
    		if (lPausa){
    			try {
    				Looper.loop();
                }
                catch(RuntimeException e2) {
                }
    		}
		}catch(Exception e){
			Toast.makeText(this, "DialogoAviso() " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
    }
	
	
	/**
	 * Needs both a device found (plFind) and an open connection (plOpen); listening starts before
	 * the print task so no reply from the printer is lost.
	 */
	private void Reimpresion(){
        try{
        	if (plFind){
        		
        		if (plOpen){
						beginListenForData();		 
		   				new ImprimiendoBT().execute();//CODIGO BLUETOOTH
					
						// Confirm and pause are both set, so this call blocks until the user
						// answers.
						DialogoAviso("Fin Impresion", "\u00bfImpresion correcta?","",true,true, true);
	        	}else {
	        		AvisoSale("ERROR IMPRESION","No puede establecer conexion","");
	        	}
	        	
	        }else{
	        	AvisoSale("ERROR REIMPRESION","No se encuentra dispositivo","");
	        }
        }catch(Exception e){
        	Toast.makeText(this, "Reimpresion() "+e.getMessage(),Toast.LENGTH_LONG).show();
        }
	}
	
}
