package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.dravalor.port.android.BluetoothPort;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpImpInv;
import quaritix.beans.Agente;
import quaritix.beans.Almacen;
import quaritix.beans.General;
import quaritix.beans.MdShared;

public class FrmImpriInven extends Activity implements
		ReceiveListener {

	private int piHuecoP = 0;
	private int piHuecoG = 0;
	private Dialog customDialog = null;
	private Handler handler = null;

	//Objeto BD
	private GestorBD myBDAdapter;

	//Gestores
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorArt gestorArt;
	private GestorAlmacen gestorALM;
	private GestorTmpImpInv gestorIMP;
	private GestorAlmacenTRZ gestorALMTRZ;
	private boolean plSD;

	//Bean
	private General oGeneral;
	private SQLiteDatabase db;
	private Agente oAgente;
	private Almacen oAlmacen;

	//Variables de consulta	
	private int piUSUCod, piUSUDes, piUSUTip, piUSUPre, piUSUDto, piUSUCan,
	piUSUImp, piUSULot, piUSUAgru;
	private int piUSUTipAgru;

	private String pcIImp;
	private boolean plUSUSepCod, plUSUSepDes, plUSUSepLog, plUSUSepCan,
	plUSUSepTip, plUSUSepPre, plUSUSepDto, plUSUSepImp;
	private boolean plUSUDto;
	private boolean plUSUImpPress;
	//Valores de linea
	private final String[] pcWL;
	private final int[] piWLIN;

	//Textos cabecera
	private String pcTXTCAB1;
	private String pcTXTCAB2;
	private String pcTXTCAB3;
	private String pcTXTCAB4;
	private String pcTXTCAB5;
	//Texto pie
	private String pcTXTPIE1;
	//Variables salto de pagina
	private int piXXPapel;
	private int piXXCab;
	private int piXXLin;
	private int piXXPie;
	private int piXXCorte;
	private int piXXLibre;
	private String pcShLicencia;
	private String pcShEmisor;
	private float pdTOTAL;
	private float pdTOTLI;
	//Lineas por pagina
	private final int[] piLinporPag = new int[50];

	//Variables impresion
	private String pcWTITU;

	//Objetos bluetooth
	private BluetoothPort bluetoothPort;
	BluetoothSocket mmSocket;			
	OutputStream mmOutputStream;
	InputStream mmInputStream;

	public static Printer mPrinter;

	private boolean CargaPIEEpson() {
		boolean llOk=false;String cTexto = "";
		try{
			// Type "T" rows are counted as footer lines by TestOcupa. Only with pcIImp "1" does
			// the footer include the amount total.
			if (pcIImp.trim().equals("1")) {
				cTexto = "TOTAL INVENTARIO: " + MdShared.fFormataVer(pdTOTAL,2).toString()
						+ "(Articulos " + MdShared.fFormataVer(pdTOTLI,0).toString().trim() + ")"; 	

				gestorIMP.GrabaTmp("T",1,"s",cTexto,"","","","","","","","","","","","","",0.0f,0,0,""); 
			} else {
				cTexto = "(Articulos " + MdShared.fFormataVer(pdTOTLI,0).toString().trim() + ")";		
				gestorIMP.GrabaTmp("T",1,"s",cTexto,"","","","","","","","","","","","","",0.0f,0,0,""); 
			}

			llOk=true; 
		}catch(Exception er){
			llOk=false;
		}
		return llOk;
	}

	/**
	 * Carga textos cabecera
	 */
	private void CargaParamCAB() {
		String ccSQL;
		try {
			// The agent code is padded to three digits, so 7 becomes "007". If several rows match,
			// the last row's texts are kept.
			ccSQL = "SELECT * FROM TextosImp WHERE TextosImp.fiTxtUsu = " + String.format(Locale.getDefault(), "%03d", oGeneral.getAge()) + " AND TextosImp.fcTxtDos = '0'";
			Cursor dt = db.rawQuery(ccSQL , null);	
			if (dt.moveToFirst()) {                
				do {
					//Textos cabecera
					pcTXTCAB1 = dt.getString(2);
					pcTXTCAB2 = dt.getString(3);
					pcTXTCAB3 = dt.getString(4);
					pcTXTCAB4 = dt.getString(5);
					pcTXTCAB5 = dt.getString(6);
					//Texto pie
					pcTXTPIE1 = dt.getString(7);						

				} while (dt.moveToNext());     
			}
			dt.close();
		}
		catch (Exception er)
		{
			Toast.makeText(this, "Error en cargar datos cabecera", Toast.LENGTH_LONG).show();
		}
	}

	private void CargaParamUSU() {
		// LIN is read by fixed character positions up to index 23, so a string shorter than 24
		// characters throws. The fields after that point keep their previous values. Flags here
		// are only ever set to true, never cleared.
		try{
			//Capturar codigo
			piUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
			if (oAgente.getLIN().substring(2, 3).equals("1")) {
				plUSUSepCod=true;
			}
			//Capturar descripcion
			piUSUDes = StringToInteger(oAgente.getLIN().substring(3, 5));
			oAgente.getLIN().substring(5, 6).equals("1");
			//Capturar cantidad
			piUSUCan = StringToInteger(oAgente.getLIN().substring(6, 7));
			//Capturar tipo
			piUSUTip = StringToInteger(oAgente.getLIN().substring(7, 8));
			if (oAgente.getLIN().substring(8, 9).equals("1")) {
				plUSUSepTip=true;
			}
			//Capturar precio
			piUSUPre = StringToInteger(oAgente.getLIN().substring(9, 10));
			//Capturar dto
			piUSUDto = StringToInteger(oAgente.getLIN().substring(10, 11));
			if (oAgente.getLIN().substring(11, 12).equals("0")) {
				plUSUDto=true;
			}
			//Capturar importe
			piUSUImp = StringToInteger(oAgente.getLIN().substring(12, 13));
			//Capturar lotes
			piUSULot = StringToInteger(oAgente.getLIN().substring(13, 14));
			//Capturar agrupar
			piUSUAgru = StringToInteger(oAgente.getLIN().substring(14, 15));
			// Characters 17-18 are parsed and the result is discarded, while 17 and 18 are also
			// read below as separate flags.
			StringToInteger(oAgente.getLIN().substring(17, 19));
			if (oAgente.getLIN().substring(15, 16).equals("1")) {
				plUSUSepDes=true;
			}
			if (oAgente.getLIN().substring(16, 17).equals("1")) {
				plUSUSepLog=true;
			}
			if (oAgente.getLIN().substring(17, 18).equals("1")) {
				plUSUSepCan=true;
			}
			if (oAgente.getLIN().substring(18, 19).equals("1")) {
				plUSUSepPre=true;
			}
			if (oAgente.getLIN().substring(19, 20).equals("1")) {
				plUSUSepDto=true;
			}	
			if (oAgente.getLIN().substring(20, 21).equals("1")) {
				plUSUImpPress=true;
			}	
			piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22, 23));
			oAgente.getLIN().substring(23, 24).equals("1");
		} catch (Exception er) {
			Toast.makeText(this, "" + er.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void CargaParamLIN() {
		try{
			// Cargar  
			pcWL[0]="ARTICULO" + MdShared.Repite(" ",50);
			pcWL[1]=" ";
			pcWL[2]= MdShared.Repite(" ",50);
			pcWL[11]="";
			pcWL[3]="U.L";
			if (piUSUTipAgru==3) {
				pcWL[3]="U.C";
			}
			if (piUSUTipAgru==1) {
				pcWL[3]="U.S";
			}			
			pcWL[12]="";
			pcWL[4]=" Cantidad"+ MdShared.Repite(" ",50);
			pcWL[13]="";
			pcWL[5]="  ";
			pcWL[6]=" ";
			pcWL[7]="      "+ MdShared.Repite(" ",50);
			pcWL[14]="";
			pcWL[8]="     "+ MdShared.Repite(" ",50);
			pcWL[15]="";
			pcWL[9]="       "+ MdShared.Repite(" ",50);
			pcWL[16]="";
			pcWL[10]="    "+ MdShared.Repite(" ",50);
			if (pcShLicencia.trim().equals("PJL")) {
				pcWL[3]="Und";
				pcWL[4]=" Exis.   "+ MdShared.Repite(" ",50);
			}			
			// Actualizar valores de linea
			piWLIN[0] = piUSUCod;
			if (plUSUImpPress) {
				// With the press option the code column is 4 characters wider.
				piWLIN[0] = piWLIN[0] + 4;
			}
			//------- Separador Codigo
			if (plUSUSepCod) {
				piWLIN[1] = 1;
			}
			//-------
			piWLIN[2] = piUSUDes;
			piWLIN[3] = piUSUAgru;
			piWLIN[4] = piUSUCan;
			piWLIN[5] = piUSUTip;
			//------- Separador Tipo
			if (plUSUSepTip) {
				piWLIN[6] = 1;
			}
			piWLIN[7] = piUSUPre;
			piWLIN[8] = piUSUDto;
			piWLIN[9] = piUSUImp;
			piWLIN[10] = piUSULot;
			// Actualizar separadores
			if (plUSUSepDes) {
				pcWL[11] = " ";
			}
			if (plUSUSepLog) {
				pcWL[12] = " ";
			}
			if (plUSUSepCan) {
				pcWL[13] = " ";
			}
			if (plUSUSepPre) {
				pcWL[14] = " ";
			}
			if (plUSUSepDto) {
				pcWL[15] = " ";
			}
			if (plUSUSepImp) {
				pcWL[16] = " ";
			}				
			// Cargar linea
			pcWTITU = pcWL[0].substring(0,piWLIN[0]+piWLIN[1]+piWLIN[2]);
			//CODIGO + ... + DESCRIPCION ...
			pcWTITU = pcWTITU + pcWL[11] +  pcWL[3].substring(0,piWLIN[3]);
			//UN. LOTE
			pcWTITU = pcWTITU + pcWL[12] +  pcWL[4].substring(0,piWLIN[4]+1+oGeneral.getDeciCan()+1);		
			//CANTIDAD
			pcWTITU =  pcWTITU + pcWL[13] +  pcWL[5].substring(0,piWLIN[5]);
			//TIPO			
			pcWTITU =  pcWTITU + pcWL[6] +  pcWL[7].substring(0,piWLIN[7]+1+oGeneral.getDeciPre()) + pcWL[14];
			//PRECIO ...			
			if (plUSUDto) {
				pcWTITU =  pcWTITU +  pcWL[8].substring(0,piWLIN[8]+1+oGeneral.getDeciDto()+1)+ pcWL[15];
				//DTO ...
			}
			pcWTITU =  pcWTITU +  pcWL[9].substring(0,piWLIN[9]+1+2+1);	
			//IMPORTE ...
			pcWTITU =  pcWTITU +  pcWL[16] +  pcWL[10].substring(0,piWLIN[10]);
		}
		catch (Exception ex)
		{
			Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	//Calcula lineas de cabecera, detalle y pie, y reparto de lineas por pagina
	private void TestOcupa() {
		try {
			Cursor dt = db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip", null);
			if (dt.moveToFirst()) {
				// The counters add to whatever the fields already hold. They start at zero only on
				// a new instance, so a second call counts every row again.
				do {
					String cTipo = dt.getString(0);
					//Cabecera
					if (cTipo.trim().equals("C") || cTipo.trim().equals("D") || cTipo.trim().equals("F")) {
						piXXCab++;
					}
					//Lineas
					if (cTipo.trim().equals("L")) {
						piXXLin++;
					}
					//Pie
					if (cTipo.trim().equals("N") || cTipo.trim().equals("P") || cTipo.trim().equals("Q")
							|| cTipo.trim().equals("R") || cTipo.trim().equals("S") || cTipo.trim().equals("T")
							|| cTipo.trim().equals("U") || cTipo.trim().equals("V") || cTipo.trim().equals("X")) {
						piXXPie++;
					}
				} while (dt.moveToNext());
			}
			// A piHuecoG of zero, or more pages than the 50 entries of piLinporPag, throws below.
			// The empty catch then leaves the page counts partly set.
			dt.close();
			piXXCorte = 7;
			piXXLibre = 1;
			// piHuecoP is the room for detail lines on a page that also holds header, footer and
			// the 7 cut lines. piHuecoG is the room on a page without footer, less 3 lines. With
			// paper 60, header 5 and footer 2, piHuecoP is 46 and piHuecoG is 45.
			piHuecoP = piXXPapel - piXXCab - piXXPie - piXXCorte;
			// One line is counted beyond the detail lines, so 45 detail lines need 46 slots and do
			// not fit a 46-line gap.
			if (piHuecoP > piXXLin + 1) {
				piLinporPag[0] = piXXLin + 1;
			} else {
				piHuecoG = piXXPapel - piXXCab - piXXCorte - 3;
				int iPaginas = (piXXLin + 1) / piHuecoG;
				// Fewer lines than a full page but more than the footer page holds: the first page
				// is filled and the rest go to a second page that carries the footer.
				if (iPaginas < 1) {
					piLinporPag[0] = piHuecoP;
					piLinporPag[1] = piXXLin + 1 - piHuecoP;
				} else {
					int iPag = 0;
					for (int i = 0; i < iPaginas; i++) {
						piLinporPag[i] = piHuecoG;
						iPag++;
					}
					// Continuing the example: one full page of 45, then a remainder of (45+1)%45 =
					// 1. That fits above the footer, so the pages hold 45 and 1.
					int iResto = (piXXLin + piXXLibre) % piHuecoG;
					// A remainder larger than the footer page's gap is split, with the overflow
					// going to one more page.
					if (iResto > piHuecoP) {
						piLinporPag[iPag] = piHuecoP;
						piLinporPag[iPag + 1] = iResto - piHuecoP;
					} else {
						piLinporPag[iPag] = iResto;
					}
				}
			}
		} catch (Exception er) {
		}
	}

	//Abrir base de datos
	// Obj: Abrir base de datos
	public boolean AbrirBD()
	{
		boolean llOk = false;
		try
		{
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			llOk = true;
		}
		catch (Exception er)
		{ 
			Toast.makeText(this, er.getMessage(), Toast.LENGTH_LONG).show();
		}
		return llOk;
	}
	//Carga parametros 
	// Obj: Cargar parametros
	private boolean CargaGenerales()
	{
		boolean llOk = false;
		try
		{
			//Cargar datos generales
			oGeneral = gestorGEN.leeGeneral();		
			//Comprobar
			if (oGeneral != null){
				llOk = true;				
			} else {
				llOk = false;
			}
		}
		catch (Exception e)
		{
			llOk = false;
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return llOk;
	}         
	//Carga parametros 
	// Obj: Cargar parametros
	private boolean CargaAgente()
	{
		boolean llOk = false;
		try
		{
			//Cargar datos del agente
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());		
			//Comprobar
			if (oAgente != null){
				llOk = true;
				piXXPapel = oAgente.getLinImp();
			} else {
				llOk = false;
			}
		}
		catch (Exception e)
		{
			llOk = false;
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

		}
		return llOk;
	}                 
	//Carga Gestores varios
	// Obj: Carga gestores varios
	private void CargaGestores(){
		try{
			//Instancia objetos de gestion
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gestorIMP = new GestorTmpImpInv(db);
			gestorALMTRZ = new GestorAlmacenTRZ(db);
			gestorArt = new GestorArt(db);
		} catch (Exception er) {
			Toast.makeText(getApplicationContext(), "" + er, Toast.LENGTH_SHORT).show();
		}
	}
	//Lee almacen
	// Obj: Leer datos de almacen
	private boolean leeAlmacen(String pcEMP,int piYER,String pcALM){
		boolean llOk = false;
		try{
			//Cargar datos almacen
			oAlmacen = gestorALM.leeAlmacen(pcEMP, piYER, pcALM);
			//Comprobar
			if (oAlmacen != null){
				llOk = true;
			}
		}catch (Exception er){
			// Any exception, including an unset gestorALM, is reported only as false.
			llOk =  false;
		}
		return llOk;
	}  

	/**
	 * Cargar parametros de la entidad
	 */
	public void leeParametros(){
		//Abrir sharepreferences
		SharedPreferences preferences = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		// Missing keys default to an empty licence and emisor and to sdBD false.
		pcShLicencia = preferences.getString("licencia", "");		
		pcShEmisor = preferences.getString("emisor", "");			
		plSD = preferences.getBoolean("sdBD", false);
	}
	private void Salida(){
		// Bluetooth resources are released before the database, and finish runs last. An exception
		// in the Bluetooth part is shown but does not stop the database from closing.
		try{
			//Cerrar conexion Generica
			if (bluetoothPort!=null) {
				bluetoothPort.disconnect();
			}
			//---> BLUETOOTH GENERICO
			if (mmOutputStream != null){
				mmOutputStream.flush();
				mmOutputStream.close();
			}
			if (mmInputStream != null){
				mmInputStream.close();
			}
			if (mmSocket != null){
				mmSocket.close();
			}
		}
		catch (Exception e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}		
		//Cerrar bd
		if (db != null){
			db.close();
		}
		//Cerrar gestor bd
		myBDAdapter.close();
		//Salir		
		finish();			
	} 

	/**
	 * Aviso de salida
	 */
	public void AvisoSale(String pcTitulo, String pcMsj1, String pcMsj2){
		//Crear dialogo
		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);		
		customDialog.setContentView(R.layout.dialogo_comun);
		//Titulo
		TextView titulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
		titulo.setText(pcTitulo); 
		//Mensajes
		TextView msj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
		msj1.setText(pcMsj1); 				
		TextView msj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		msj2.setText(pcMsj2); 	
		//CAPTURAR VARIOS BOTONES
		//Averiguar tipo
		LinearLayout layoutYesNo = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout layoutAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		//Recuperar botones
		Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		msj1.setText(pcMsj1);
		layoutYesNo.setVisibility(View.GONE);
		layoutAcep.setVisibility(View.VISIBLE);
		//Accion boton positivo
		btAceptar.setOnClickListener(new View.OnClickListener()	{	
			@Override
			public void onClick(View v)	{              		
				customDialog.dismiss();	
				Salida();					
			}							
		});
		//Mostrar
		customDialog.show();
		try {
			// The nested Looper.loop blocks the caller until the dialog ends. In this dialog
			// nothing posts a message to break the loop, so it leaves only through Salida.
			Looper.loop(); 
		} catch(RuntimeException e2) {
		}
	}
	private int StringToInteger(String str)
	{
		int intValue;  
		try
		{
			// Because a comma is turned into a dot, decimal text such as "1,5" fails parseInt and
			// yields 0, as do empty and non-numeric text. A null str is not caught.
			intValue = Integer.parseInt( str.trim().replace(",", ".") );
		}
		catch( NumberFormatException nfe )
		{
			intValue = 0;
		}
		return intValue;
	}
	/**
	 * Formatear importe de 7 enteros
	 */
	private String fFormataImp(Float pdImporte,int enteros,int decimales){
		int tmpEntero;float tmpDecimal;String cNega, cImporte, cEntero, cDecimal;
		//Obtener signo negativo
		cNega = "N";
		if (pdImporte < 0) {
			cNega = "S";
			pdImporte = 0f - pdImporte;
		} 
		//Obtener parte entera
		tmpEntero = pdImporte.intValue();
		//Obtener parte decimal
		tmpDecimal = pdImporte - tmpEntero;
		//Convertir parte entera
		cEntero = String.format(Locale.getDefault(), "%7d", tmpEntero);	
		cEntero = MdShared.RPAD(cEntero, 7); 
		cEntero = cEntero.substring(0, enteros);
		cEntero = cEntero.trim();
		cEntero = MdShared.LPAD(cEntero, enteros);
		//Convertir parte decimal
		cDecimal = String.format(Locale.getDefault(), "%.5f", tmpDecimal);
		//Extraer decimales
		cDecimal = MdShared.RPAD(cDecimal.substring(2,cDecimal.length()),5).substring(0,decimales);
		if (cNega.equals("S")) {
			cDecimal = cDecimal.trim() + "-";
		}
		cImporte = cEntero;
		if (decimales != 0){
			cImporte = cEntero + "," + cDecimal ;
		}

		return cImporte;
	}     
	/**
	 * Aviso
	 */
	public void Aviso(String pcTitulo){			
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("ERROR");
		// The parameter is the dialog's message, and the title is always "ERROR".
		builder.setMessage(pcTitulo);
		builder.setCancelable(false);	
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
				dialog.dismiss();
			}
		});	             
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Hora actual
	 */
	public static String getHoraActual() {
		Date ahora = new Date();		
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		return format.format(ahora);
	}
	/**
	 * Fecha actual
	 */
	public static String getFechaActual() {
		Date ahora = new Date();	
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		return format.format(ahora);
	}
	/**
	 * Dialogo aviso
	 */
	public void DialogoAviso(String pcTitulo, String pcMsj1, String pcMsj2, boolean plSiNo, boolean plShowDlg, final boolean lSalida){
		if (plSiNo) {
			//Romper el bucle del dialogo modal
			handler = new Handler(new Handler.Callback() {					
				@Override
				public boolean handleMessage(Message msg) {							
					throw new RuntimeException();
				}
			});	
		}
		//Crear dialogo
		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);		
		customDialog.setContentView(R.layout.dialogo_comun);
		//Titulo
		TextView titulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
		titulo.setText(pcTitulo); 
		//Mensajes
		TextView msj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
		msj1.setText(pcMsj1); 				
		TextView msj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		msj2.setText(pcMsj2); 	
		//CAPTURAR VARIOS BOTONES
		//Averiguar tipo
		LinearLayout layoutAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		msj1.setText(pcMsj1);
		layoutAcep.setVisibility(View.VISIBLE);
		//Recuperar botones
		Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		Button btNo = (Button) customDialog.findViewById(R.id.btNo);
		Button btSi = (Button) customDialog.findViewById(R.id.btSi);
		if (!plSiNo) {
			btAceptar.setVisibility(View.VISIBLE);
			btNo.setVisibility(View.GONE);
			btSi.setVisibility(View.GONE);
		} else {
			btAceptar.setVisibility(View.GONE);
			btNo.setVisibility(View.VISIBLE);
			btSi.setVisibility(View.VISIBLE);
		}
		btNo.setBackgroundResource(R.drawable.degradado_verde);
		btSi.setBackgroundResource(R.drawable.degradado_verde);
		btAceptar.setBackgroundResource(R.drawable.degradado_verde);
		//Fondo dialogo 
		LinearLayout ly = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
		ly.setBackgroundResource(R.drawable.degradado_verde);
		//Accion boton negativo
		btNo.setOnClickListener(new View.OnClickListener()	{	
			@Override
			public void onClick(View v)	{    
				// The handler exists only when plSiNo is true, which is also the only case in
				// which btNo is visible.
				handler.sendMessage(handler.obtainMessage());              		
				customDialog.dismiss();							
			}							
		});
		//Accion boton positivo
		btSi.setOnClickListener(new View.OnClickListener()	{	
			@Override
			public void onClick(View v)	{              		
				customDialog.dismiss();	
				Salida();					
			}							
		});	
		//Accion boton aceptar
		btAceptar.setOnClickListener(new View.OnClickListener()	{	
			@Override
			public void onClick(View v)	{              		
				customDialog.dismiss();	
				if (lSalida) {
					Salida();
				}
			}							
		});				
		customDialog.show();
		if (plShowDlg) {
			try {
				// Without plShowDlg the method returns at once and the dialog stays non-blocking.
				Looper.loop(); 
			} catch(RuntimeException e2) {
			}
		}
	}
	private boolean initializeObject() {
		try {
			// If construction throws, the listener is never registered and the method returns
			// false.
			mPrinter = new Printer(6, 0, this);

		} catch (Exception e) {
			return false;
		}

		mPrinter.setReceiveEventListener(this);

		return true;
	}

	private boolean runPrintReceiptSequence() {
		// Each step runs only if the previous one succeeded, so nothing is printed when building
		// the receipt data fails.
		if (!createReceiptData()) {
			return false;
		}

		if (!printData()) {
			return false;
		}

		return true;
	}

}
